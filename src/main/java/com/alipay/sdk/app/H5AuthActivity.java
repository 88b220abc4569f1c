/*
 * Shows the page named by the url intent extra in a full-screen WebView and turns its navigations
 * into a result stored in p.a. The inner WebViewClient intercepts every URL. Quit URLs store a
 * result and close the screen, the two platformapi app schemes are passed to an installed app
 * after a signature check, and anything else is loaded in place. finish is overridden to notify
 * AuthTask.a_4, so any close through it wakes a thread waiting on that lock. A 30-second timeout
 * is posted on each page start and cancelled when a page finishes or the activity is destroyed.
 */
package com.alipay.sdk.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.alipay.sdk.util.i;

import java.lang.reflect.Method;
import java.net.URLDecoder;

@SuppressLint({ "DefaultLocale"})
public class H5AuthActivity extends Activity {
    private WebView webView;
    boolean d;
    // Set by any page load error and never cleared; onBackPressed reads it to choose the
    // network-error result.
    private boolean loadFailed;
    // Created on the main looper in onCreate; it stays null if onCreate exits early, which
    // onDestroy checks for.
    private Handler handler;
    private Runnable loadTimeout = new d(this);
    // Created lazily by showLoading and cleared by dismissLoading, so each show after a dismiss
    // builds a new instance.
    com.alipay.sdk.widget.a b;

    @SuppressLint({ "SetJavaScriptEnabled"})
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String url;
        try {
            Bundle extras = getIntent().getExtras();
            // A missing extras bundle, an exception while reading it, or a url that i.b rejects
            // each end the activity at once, and finish still notifies the waiting lock.
            if (extras == null) {
                finish();
                return;
            }
            url = extras.getString("url");
        } catch (Exception e) {
            finish();
            return;
        }
        if (!i.b(url)) {
            finish();
            return;
        }
        // Must be called before setContentView, which follows a few lines later, or the platform
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.handler = new Handler(getMainLooper());
        LinearLayout webLayout = new LinearLayout(getApplicationContext());
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        webLayout.setOrientation(LinearLayout.VERTICAL);
        setContentView(webLayout, lp);
        this.webView = new WebView(getApplicationContext());
        // The same params object is reused; a weight of 1 lets the WebView take all of the
        // layout's vertical space.
        lp.weight = 1.0f;
        this.webView.setVisibility(View.VISIBLE);
        webLayout.addView(this.webView, lp);
        WebSettings webSettings = this.webView.getSettings();
        // Appends the string from i.c to the platform's default user agent rather than replacing
        // it.
        webSettings.setUserAgentString(webSettings.getUserAgentString() + i.c(getApplicationContext()));
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webSettings.setSupportMultipleWindows(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSavePassword(false);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // Raises the minimum font size by 8 over the current default; for example, 8 becomes 16.
        webSettings.setMinimumFontSize(8 + webSettings.getMinimumFontSize());
        webSettings.setAllowFileAccess(false);
        webSettings.setTextSize(WebSettings.TextSize.NORMAL);
        this.webView.setVerticalScrollbarOverlay(true);
        this.webView.setWebViewClient(new a());
        this.webView.setDownloadListener(new b(this));
        this.webView.loadUrl(url);
    	this.webView.setDownloadListener(new c(this));
        // setDomStorageEnabled is looked up by reflection, and any failure is ignored, leaving DOM
        // storage at its default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
            try {
                Method m = this.webView.getSettings().getClass().getMethod("setDomStorageEnabled", Boolean.TYPE);
                if (m != null) {
                    m.invoke(this.webView.getSettings(), true);
                }
            } catch (Exception e) {
            }
        }
        // Removes JavaScript interfaces that older WebView builds register by default, so page
        // script cannot reach them.
        try {
            this.webView.removeJavascriptInterface("searchBoxJavaBridge_");
            this.webView.removeJavascriptInterface("accessibility");
            this.webView.removeJavascriptInterface("accessibilityTraversal");
        } catch (Throwable e) {
            // 直接调用失败时改用反射移除
            try {
                Method m = this.webView.getClass().getMethod("removeJavascriptInterface");
                if (m != null) {
                    m.invoke(this.webView, "searchBoxJavaBridge_");
                    m.invoke(this.webView, "accessibility");
                    m.invoke(this.webView, "accessibilityTraversal");
                }
            } catch (Throwable e2) {
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // From KitKat on, cached content is used whenever present, even if stale, and the
            // network only when nothing is cached.
            this.webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }
    }

    @Override
    public void onBackPressed() {
        // With page history, back does nothing unless a load has failed; in that case the
        // network-error result is stored and the screen closes. With no history, the value from
        // p.a() is stored and the screen closes.
        if (this.webView.canGoBack()) {
            if (this.loadFailed) {
                q resultStat = q.a(q.NETWORK_ERROR.a());
                p.a = p.a(resultStat.a(), resultStat.b(), "");
                finish();
                return;
            }
            return;
        }
        p.a = p.a();
        finish();
    }

    @Override
    public void finish() {
        // Notifies before the platform finish, so the waiting thread is released on every close
        // through this method, including the early exits in onCreate.
        notifyAuthLock();
        super.finish();
    }

    private static void notifyAuthLock() {
        Object lock = AuthTask.a_4;
        // notify must be called while holding the lock's monitor, or Java throws
        // IllegalMonitorStateException; it wakes at most one waiting thread.
        synchronized (lock) {
            try {
                lock.notify();
            } catch (Exception e) {
            }
        }
    }

    final class a extends WebViewClient {
        private a() {
    	}

        @Override
        public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            H5AuthActivity.this.loadFailed = true;
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public final void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Each SSL error is recorded as a statistic event before it is handled.
            com.alipay.sdk.app.statistic.a.a("net", "SSLAUTHError", "证书错误");
            if (H5AuthActivity.this.d) {
                handler.proceed();
                H5AuthActivity.this.d = false;
                return;
            }
            H5AuthActivity.this.runOnUiThread(new e(this, handler));
        }

        @Override
        public final boolean shouldOverrideUrlLoading(WebView view, String url) {
            // The method always returns true, so the WebView never navigates on its own: ordinary
            // URLs are reloaded explicitly through view.loadUrl, and an empty URL is dropped.
            if (!TextUtils.isEmpty(url)) {
                // The two app-scheme prefixes are compared case-insensitively by lowercasing both
                // sides.
                if (!url.toLowerCase().startsWith("alipays://platformapi/startApp?".toLowerCase()) && !url.toLowerCase().startsWith("intent://platformapi/startapp?".toLowerCase())) {
                    // An exact match on either plain quit URL stores the value from p.a(), and no
                    // result text is parsed.
                    if (TextUtils.equals(url, "sdklite://h5quit") || TextUtils.equals(url, "http://m.alipay.com/?action=h5quit")) {
                        p.a = p.a();
                        H5AuthActivity.this.finish();
                    } else if (url.startsWith("sdklite://h5quit?result=")) {
                        try {
                            String endCode = url.substring(url.indexOf("sdklite://h5quit?result=") + "sdklite://h5quit?result=".length());
                            int endCodeInt = Integer.parseInt(endCode.substring(endCode.lastIndexOf("&end_code=") + "&end_code=".length()));
                            if (endCodeInt == q.SUCCEEDED.a()) {
                                // Only on success is the whole URL percent-decoded, and the text
                                // between the result= prefix and the last &end_code= is kept as
                                // the value, abc in the example; other codes store the FAILED
                                // status with empty text.
                                String decodedUrl = URLDecoder.decode(url);
                                String value = decodedUrl.substring(decodedUrl.indexOf("sdklite://h5quit?result=") + "sdklite://h5quit?result=".length(), decodedUrl.lastIndexOf("&end_code="));
                                q resultStat = q.a(endCodeInt);
                                p.a = p.a(resultStat.a(), resultStat.b(), value);
                            } else {
                                q resultStat = q.a(q.FAILED.a());
                                p.a = p.a(resultStat.a(), resultStat.b(), "");
                            }
                        } catch (Exception e) {
                            p.a = p.b();
                        }
                        // Whatever result was stored, h is then run on the UI thread.
                        h quitRunnable = new h(H5AuthActivity.this);
                        H5AuthActivity.this.runOnUiThread(quitRunnable);
                    } else {
                        view.loadUrl(url);
                    }
                } else {
                    try {
                        // 校验支付宝客户端签名后再跳转
                        i.a appDetail = i.a(H5AuthActivity.this, "com.eg.android.AlipayGphone");
                        if (appDetail != null) {
                            String sign = i.a(appDetail.a);
                            if (sign != null && !TextUtils.equals(sign, "b6cbad6cbd5ed0d209afc69ad3b7a617efaae9b3c47eabe0be42d924936fa78c8001b1fd74b079e5ff9690061dacfa4768e981a526b9ca77156ca36251cf2f906d105481374998a7e6e6e18f75ca98b8ed2eaf86ff402c874cca0a263053f22237858206867d210020daa38c48b20cc9dfd82b44a51aeb5db459b22794e2d649")) {
                                com.alipay.sdk.app.statistic.a.a("biz", "ClientSignError", sign);
                            } else {
                                String alipayUrl = url;
                                if (url.startsWith("intent://platformapi/startapp")) {
                                    // Only the prefix is rewritten to the app scheme, so the query
                                    // after the question mark is kept unchanged.
                                    alipayUrl = url.replaceFirst("intent://platformapi/startapp\\?", "alipays://platformapi/startApp?");
                                }
                                Intent alipayIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(alipayUrl));
                                H5AuthActivity.this.startActivity(alipayIntent);
                            }
                        }
                    } catch (Throwable e2) {
                    }
                }
            }
            return true;
        }

        @Override
        public final void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Each page start shows the loading dialog and posts another timeout; removeCallbacks
            // in onPageFinished clears every pending post of it at once.
            H5AuthActivity.this.showLoading();
            // 30秒后仍未加载完成则执行回调
            H5AuthActivity.this.handler.postDelayed(H5AuthActivity.this.loadTimeout, 30000L);
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public final void onPageFinished(WebView view, String url) {
            H5AuthActivity.this.dismissLoading();
            H5AuthActivity.this.handler.removeCallbacks(H5AuthActivity.this.loadTimeout);
        }
    }

    private void showLoading() {
        // The dialog is created once with the loading text; if a() throws, the reference is
        // dropped so the next call builds a fresh one.
        if (this.b == null) {
            this.b = new com.alipay.sdk.widget.a(this, "正在加载");
        }
        try {
            this.b.a();
        } catch (Exception e) {
            this.b = null;
        }
    }

    private void dismissLoading() {
        if (this.b != null) {
            this.b.b();
        }
        // Cleared even when nothing was created, so the next showLoading always starts with a new
        // instance.
        this.b = null;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (this.handler != null) {
            // Cancels any pending timeout so it cannot run after the activity is destroyed.
            this.handler.removeCallbacks(this.loadTimeout);
        }
        if (this.webView != null) { 
            // Child views are removed before destroy, any throw from destroy is ignored, and the
            // field is then nulled so the destroyed view is not reused.
            this.webView.removeAllViews();
            try {
            	this.webView.destroy();
            } catch (Throwable e) {
            }
            this.webView = null;
        }
    }
}
