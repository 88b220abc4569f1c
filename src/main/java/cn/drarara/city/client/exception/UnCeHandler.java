/*
 * Shows a short message to the user and then closes the app's activities when a thread dies with
 * an uncaught exception. The constructor saves whatever handler is the thread default at that
 * moment. uncaughtException sends the error to that saved handler only if handleException declines
 * it. Otherwise it waits two seconds so the message can appear, then calls finishActivity on the
 * application.
 */
package cn.drarara.city.client.exception;

import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import cn.drarara.city.client.AppContext;
import cn.drarara.city.client.utils.ToastUtils;

/**
 * 异常处理类
 */


public class UnCeHandler implements Thread.UncaughtExceptionHandler {

    //系统默认的UncaughtException处理类
    private Thread.UncaughtExceptionHandler mDefaultHandler;

    AppContext application;

    /**
     * 构造函数。
     */
    public UnCeHandler(AppContext application) {
        this.application = application;
        mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    }


    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        Log.e("appClient", "error : ", ex);
        // handleException returns false only for a null Throwable, so any real exception takes the
        // else branch. The else branch also runs when no default handler was saved.
        if (!handleException(ex) && mDefaultHandler != null) {
            // 如果用户没有处理则让系统默认的异常处理器来处理
            mDefaultHandler.uncaughtException(thread, ex);
        } else {
            try {
                // 让线程停止一会是为了显示Toast信息给用户，然后结束Activity
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                Log.e("appClient", "error : ", e);
            }
            application.finishActivity();

        }
    }

    /**
     * 自定义错误处理,用Toast提示用户.
     *
     * @param ex
     * @return true:如果处理了该异常信息;否则返回false.
     */
    private boolean handleException(Throwable ex) {
        if (ex == null) {
            return false;
        }
        // 使用Toast来显示异常信息
        new Thread() {
            @Override
            public void run() {
                Looper.prepare();
                ToastUtils.showToast(application.getApplicationContext(), "很抱歉,程序出现异常,即将退出.", Toast.LENGTH_SHORT);
                Looper.loop();
            }
        }.start();

        return true;
    }
}
