/*
 * Configures a WebView for in-app pages. One initSetting call turns on JavaScript and DOM storage,
 * picks the cache mode from a debug flag, and points database and app cache at a private
 * directory. It then installs the page and chrome clients and calls the initJSController hook
 * last, which subclasses override. postUrl queues page loads onto the view's UI thread.
 */
package cn.drarara.city.client.webview;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.WebSettings;
import android.webkit.WebView;

import cn.drarara.city.client.activity.base.BaseActivity;
import cn.drarara.city.client.utils.UrlUtils;

public class MyWebView extends WebView {
	/**
	 * Set only by initSetting and null until then, so initSetting must run before the activity is
	 * used.
	 */
	protected BaseActivity mActivity;
	/**
	 * Appended to the absolute path of the activity's files directory to form the one directory
	 * shared by the database and the app cache.
	 */
	private static final String APP_CACAHE_DIRNAME = "/webcache"; // web缓存目录

	public MyWebView(Context context) {
		super(context);
	}

	public MyWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void initSetting(BaseActivity activity, Handler mHandler) {
		mActivity = activity;
		WebSettings webSettings = getSettings();
		webSettings.setSaveFormData(false);
		// 设置支持Javascript
		webSettings.setJavaScriptEnabled(true);
		// 设置不支持缩放
		webSettings.setSupportZoom(false);
		webSettings.setDefaultTextEncodingName("UTF-8");
		// File URLs may be loaded, but on API 16 and later a file page's script may not read other
		// file URLs or cross-origin content.
		webSettings.setAllowFileAccess(true);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			webSettings.setAllowFileAccessFromFileURLs(false);
			webSettings.setAllowUniversalAccessFromFileURLs(false);
		}
		// With mode.debug true every load bypasses the cache, so changed pages show at once;
		// otherwise normal HTTP caching rules apply.
		if (UrlUtils.getBoolean("mode.debug")) {
			webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		} else {
			webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
		}
		// 设置是否支持DOM storage API
		webSettings.setDomStorageEnabled(true);
		webSettings.setDatabaseEnabled(true);
		String cacheDirPath = mActivity.getFilesDir().getAbsolutePath()
				+ APP_CACAHE_DIRNAME;
		Log.i("appClient", "cacheDirPath=" + cacheDirPath);
		webSettings.setDatabasePath(cacheDirPath);
		webSettings.setAppCachePath(cacheDirPath);
		webSettings.setAppCacheEnabled(true);
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
			webSettings.setLoadsImagesAutomatically(true); // 支持自动加载图片
		} else {
			webSettings.setLoadsImagesAutomatically(false); // 不自动加载图片
		}
		// 设置WebViewClient - 主要用于处理一些handling、request notification
		setWebViewClient(new MyWebViewClient(activity, this));
		// 设置WebChromeClient- 主要处理解析，渲染网页等浏览器做的事情
		MyWebChromeClient webChrome = new MyWebChromeClient(activity, mHandler);
		setWebChromeClient(webChrome);
		// Runs after both clients are installed, so an override sees a fully configured view; the
		// base version does nothing.
		initJSController(mHandler);
	}

	protected void initJSController(Handler mHandler) {
	}
	
	/**
	 * True once getUrl returns a non-blank string; null or a whitespace-only URL gives false.
	 */
	public boolean isLoaded(){
		String currUrl = getUrl();
		return currUrl != null && !"".equals(currUrl.trim());
	}

	/**
	 * Can be called from any thread: View.post runs the load later on the UI thread, and an
	 * exception from loadUrl is logged with the URL instead of propagating.
	 */
	public void postUrl(final String url) {
		this.post(new Runnable() {
			public void run() {
				try {
					loadUrl(url);
				} catch (Exception e) {
					Log.e("appClient", "url: " + url + ", error : ", e);
				}
			}
		});
	}
}
