package com.alipay.sdk.app;

/**
 * Stand-in for the Alipay SDK's load timeout of H5AuthActivity: a page still loading after 30
 * seconds stops showing the loading dialog.
 */
final class d implements Runnable {
    private final H5AuthActivity activity;

    d(H5AuthActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity.b != null) {
            activity.b.b();
            activity.b = null;
        }
    }
}
