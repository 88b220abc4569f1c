/*
 * A WebViewClient with no overrides, so every callback keeps the platform's default behaviour.
 */
package cn.drarara.city.client.webview;

import android.webkit.WebViewClient;

import cn.drarara.city.client.activity.base.BaseActivity;

/**
 * 页面内的链接在本 WebView 内打开。
 */
public class MyWebViewClient extends WebViewClient {
	public MyWebViewClient(BaseActivity activity, MyWebView webView) {
	}
}
