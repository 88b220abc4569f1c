package com.alipay.sdk.app;

/**
 * Stand-in for the Alipay SDK's second download listener of H5AuthActivity: the same as b.
 */
final class c extends b {
    c(H5AuthActivity activity) {
        super(activity);
    }
}
