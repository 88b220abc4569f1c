package com.alipay.sdk.app;

import android.content.Intent;
import android.net.Uri;
import android.webkit.DownloadListener;

/**
 * Stand-in for the Alipay SDK's download listener of H5AuthActivity: a download opens in the
 * system's viewer for its url.
 */
class b implements DownloadListener {
    private final H5AuthActivity activity;

    b(H5AuthActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (Exception e) {
        }
    }
}
