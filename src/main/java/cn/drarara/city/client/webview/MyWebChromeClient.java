/*
 * Turns each page-progress callback into an empty message on the given Handler, using one code
 * while loading and another when loading is complete.
 */
package cn.drarara.city.client.webview;

import android.os.Handler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import cn.drarara.city.client.activity.base.BaseActivity;
import cn.drarara.city.client.handler.MyHandler;

/**
 * 把网页的加载进度交给 MyHandler（加载中显示、加载完隐藏进度框）。
 */
public class MyWebChromeClient extends WebChromeClient {
	private Handler mHandler;

	public MyWebChromeClient(BaseActivity activity, Handler handler) {
		mHandler = handler;
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		super.onProgressChanged(view, newProgress);
		// For example, a progress of 40 sends handler_loading and a progress of 100 sends
		// handler_loadend.
		mHandler.sendEmptyMessage(newProgress < 100 ? MyHandler.handler_loading : MyHandler.handler_loadend);
	}
}
