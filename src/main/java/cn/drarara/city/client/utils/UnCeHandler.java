/*
 * Logs any uncaught exception, shows a short toast from a helper thread, waits two seconds and
 * then calls the application's finishActivity. Only a null throwable goes to the default handler
 * captured when this object was created, and only if there was one.
 */
package cn.drarara.city.client.utils;

import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import cn.drarara.city.client.AppContext;

public class UnCeHandler implements Thread.UncaughtExceptionHandler {

	// 记录程序初始的handler
	private Thread.UncaughtExceptionHandler mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();

	AppContext application;

	public UnCeHandler(AppContext application) {
		this.application = application;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Thread.UncaughtExceptionHandler#uncaughtException(java.lang.Thread,
	 * java.lang.Throwable)
	 */
	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		Log.e("appClient", "error : ", ex);
		if (!handleException(ex) && mDefaultHandler != null) {// 没有处理不代表没有处理完，处理完后还是会进来
			mDefaultHandler.uncaughtException(thread, ex);
		} else {
			try {
				// The pause gives the toast thread time to show its message before the activities
				// are finished.
				Thread.sleep(2000);
			} catch (InterruptedException e) {
				Log.e("appClient", "error : ", e);
			}
			application.finishActivity();
		}
	}

	private boolean handleException(Throwable ex) {
		if (ex == null) {
			return false;
		} else {
			new Thread() {
				@Override
				public void run() {
					// A toast needs a Looper on its thread, and loop keeps this thread alive to
					// process the toast.
					Looper.prepare();
					ToastUtils.showToast(application.getApplicationContext(), "很抱歉,程序出现异常,即将退出.",
							Toast.LENGTH_SHORT);
					Looper.loop();
				}
			}.start();
			return true;
		}
	}

}
