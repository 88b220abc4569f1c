package cn.drarara.city.client.webview;

import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.drarara.city.client.activity.ErrorActivity;
import cn.drarara.city.client.activity.base.BaseActivity;

/**
 * 页面在本 WebView 内打开；主页面加载失败时改开错误页。
 */
public class MyWebViewClient extends WebViewClient {
	private BaseActivity mActivity;

	public MyWebViewClient(BaseActivity activity, MyWebView webView) {
		mActivity = activity;
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		super.onReceivedError(view, errorCode, description, failingUrl);
		mActivity.startActivity(new Intent(mActivity, ErrorActivity.class));
		mActivity.finish();
	}
}
