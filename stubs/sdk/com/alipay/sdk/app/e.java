package com.alipay.sdk.app;

import android.webkit.SslErrorHandler;
import android.webkit.WebViewClient;

/**
 * Stand-in for the Alipay SDK's certificate-error step of H5AuthActivity: the page with a bad
 * certificate is not loaded.
 */
final class e implements Runnable {
    private final SslErrorHandler handler;

    e(WebViewClient client, SslErrorHandler handler) {
        this.handler = handler;
    }

    @Override
    public void run() {
        handler.cancel();
    }
}
