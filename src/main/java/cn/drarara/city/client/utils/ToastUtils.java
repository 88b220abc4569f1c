/*
 * Shows short messages through one Toast that is created on first use and reused afterwards. Every
 * overload funnels into the six-argument version, which fills in the application context,
 * LENGTH_SHORT, gravity -1 and zero offsets. cancelToast hides that shared instance.
 */
package cn.drarara.city.client.utils;

import android.content.Context;
import android.support.annotation.StringRes;
import android.util.Log;
import android.widget.Toast;

import cn.drarara.city.client.AppContext;

/**
 * 吐司工具类
 *
 */
public class ToastUtils {
    /**
     * 复用的 Toast 实例
     */
    private static Toast mToast;

    /**
     * 弹出 toasts 提示
     *
     * @param resId
     */

    public static void showToast(@StringRes int resId) {
        Context context = AppContext.getInstance().getAppContext();
        showToast(context, context.getString(resId));
    }


    public static void showToast(String msg) {
        showToast(AppContext.getInstance().getAppContext(), msg);
    }


    public static void showToast(String msg, int duration) {
        showToast(AppContext.getInstance().getAppContext(), msg, duration);
    }

    public static void showToast(Context context, String msg) {
        showToast(context, msg, Toast.LENGTH_SHORT);
    }

    public static void showToast(Context context, String msg, int duration) {
        showToast(context, msg, duration, -1);
    }

    public static void showToast(Context context, String msg, int duration, int gravity) {
        showToast(context, msg, duration, gravity, 0, 0);
    }

    public static void showToast(Context context, String msg, int duration, int gravity, int xOffset, int yOffset) {
        // Null, blank and over-50-character messages are dropped silently; a 51-character message
        // shows nothing.
        if (msg == null || ("").equals(msg.trim()) || msg.length() > 50) {
            return;
        }
        // The first call's context creates the toast; later calls change only text and duration,
        // so a different context passed later is not used.
        if (mToast == null) {
            mToast = Toast.makeText(context, msg, duration);
        } else {
            // If the reused toast rejects the new text, the error is logged and nothing is shown.
            try {
                mToast.setText(msg);
                mToast.setDuration(duration);
            } catch (Exception e) {
                Log.e("appClient", "ToastUtils line:84: " + e.getMessage());
                return;
            }
        }
        // Only gravity -1 with both offsets at zero keeps the current placement. Any other value
        // is stored on the shared toast and stays for later default calls.
        if (gravity == -1 && xOffset == 0 && yOffset == 0) {
            mToast.show();
        } else {
            mToast.setGravity(gravity, xOffset, yOffset);
            mToast.show();
        }
    }

    public static void cancelToast() {
        if (mToast != null) {
            mToast.cancel();
        }
    }

}
