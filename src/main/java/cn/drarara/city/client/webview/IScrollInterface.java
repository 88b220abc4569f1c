/*
 * Declares the callbacks a scrolling WebView uses to report reaching the bottom, reaching the top,
 * or an ordinary scroll.
 */
package cn.drarara.city.client.webview;

import android.view.View;

/**
 * webview滚动接口
 * 
 */
public interface IScrollInterface {

	public void onPageEnd(View webView, int l, int t, int oldl, int oldt);

	public void onPageTop(View webView, int l, int t, int oldl, int oldt);

	public void onScrollChanged(View webView, int l, int t, int oldl, int oldt);
}
