/*
 * Classifies each vertical scroll of the configured WebView as reaching the bottom, reaching the
 * top, or ordinary movement. Each event goes both to an optional Java listener and to a matching
 * page JavaScript function loaded through postUrl. The public onScrollStatus switch turns all of
 * this off, including the base scroll handling.
 */
package cn.drarara.city.client.webview;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;

/**
 * 自定义WebView，用于监听web滚动位置，监听底部与顶部
 * 
 */
public class ScrollWebView extends MyWebView {

	private IScrollInterface listener;
	/**
	 * Checked on every scroll; false suppresses even the base onScrollChanged. It is unboxed on
	 * each check, so it must not be set to null.
	 */
	public Boolean onScrollStatus = true;

	public ScrollWebView(Context context) {
		super(context);
	}

	public ScrollWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ScrollWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * 构造WebView之后，初始JS
	 * @param mHandler
	 */
	@Override
	protected void initJSController(Handler mHandler) {
		super.initJSController(mHandler);
	}
	
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		if (onScrollStatus) {
			super.onScrollChanged(l, t, oldl, oldt);
			// Only vertical movement counts; a purely horizontal scroll leaves t equal to oldt and
			// produces no callback.
			if (t != oldt) {
				// Content height is multiplied by the scale to compare with view pixels: content
				// 1000 at scale 2.0 gives 2000, and a view 800 high scrolled to 1200 also gives
				// 2000, so the difference is 0 and this counts as the bottom.
				float webcontent = getContentHeight() * getScale();
				float webnow = getHeight() + getScrollY();
				if (Math.abs(webcontent - webnow)<1) {
					// 各浏览器刚好到了底部与顶部时，可能有1像素的差异导至回调进行多次，因此使用差异1像素的函数
					// 处于底部
					Log.i("appClient", "已经处于底端");
					if (listener != null)
						listener.onPageEnd(this, l, t, oldl, oldt);
					// Calls the page's global wvPageEnd with the four positions as numbers; the
					// top and ordinary branches follow the same pattern with wvPageTop and
					// wvScroll.
					postUrl("javascript:wvPageEnd("+l+ ", " + t + ", " +oldl+", "+oldt+");");
				} else if (getScrollY() == 0) {
					Log.i("appClient", "已经处于顶端");
					// 处于顶端
					if (listener != null)
						listener.onPageTop(this, l, t, oldl, oldt);
					postUrl("javascript:wvPageTop("+l+ ", " + t + ", " +oldl+", "+oldt+");");
				} else {
					if (listener != null)
						listener.onScrollChanged(this, l, t, oldl, oldt);
					postUrl("javascript:wvScroll(" + l + ", " + t + ", " + oldl + ", " + oldt + ");");
				}
			}
		}
	}

	/**
	 * 此处当webview出现滚动条时，才出现回调
	 * 
	 * @param scrollInterface
	 */
	public void setScrollInterface(IScrollInterface scrollInterface) {
		this.listener = scrollInterface;
	}

	/**
	 * 是否显示了滚动条
	 * 
	 * @return
	 */
	public boolean existVerticalScrollbar() {
		// Range above extent means the content is taller than the visible area; for example, 3000
		// against 800 returns true.
		return this.computeVerticalScrollRange() > this
				.computeVerticalScrollExtent();
	}
}
