package com.alipay.sdk.app;

/**
 * Stand-in for the Alipay SDK's quit step of H5AuthActivity: closes the screen once the result
 * is stored.
 */
final class h implements Runnable {
    private final H5AuthActivity activity;

    h(H5AuthActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.finish();
    }
}
