/*
 * Caches the last detected network type and derives a request timeout from it, alongside money
 * formatting and version-aware resource lookups. checkNet must run before getNetState and
 * getTimeout reflect the device; until then the state is -1. The resource helpers use the API 23
 * Context methods when they are available.
 */
package cn.drarara.city.client.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import java.text.DecimalFormat;

public class CommUtil {

    public static final int NONET = 0;
    public static final int WIFI = 1;
    public static final int MOBILE = 2;

    private static int netState = -1;

    /**
     * 检测当前网络状态并保存结果
     * 0：没网络；1：WIFI；2：移动网络
     */
    public static void checkNet(Context context) {
        int checkState = 0;
        ConnectivityManager cm=(ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // An available network that is neither Wi-Fi nor mobile, such as Ethernet, leaves
        // checkState at 0, reported as NONET.
        if (info != null && info.isAvailable()) {
            if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                checkState = WIFI;
            } else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                checkState = MOBILE;
            }
        } else {
            checkState = NONET;
        }
        netState = checkState;
    }

    /**
     * 获取最后一次检测的网络状态
     */
    public static int getNetState() {
        return netState;
    }

    /**
     * 获取当前网络对应的超时时间
     */
    public static int getTimeout() {
        // Wi-Fi gives 30000 ms and mobile gives 35000 ms; NONET and the unchecked -1 both fall
        // back to 10000 ms.
        int timeout = 10000;
        if (netState == WIFI) {
            timeout = 30000;
        } else if (netState == MOBILE) {
            timeout = 35000;
        }
        return timeout;
    }

    /**
     * 获取钱的显示
     * @param money 金额（分）
     */
    public static String getMoney(long money) {
        DecimalFormat df = new DecimalFormat("#0.00");
        // Divides the amount by 100 and keeps two decimals: 12345 gives 123.45 and 5 gives 0.05.
        return df.format(money / 100.0);
    }

    public final static int getColor(Context context, int id) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? context.getColor(id) : context.getResources().getColor(id);
    }

    public final static Drawable getDrawable(Context context, int id) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? context.getDrawable(id) :context.getResources().getDrawable(id);
    }

}
