package com.alipay.sdk.app.statistic;

import android.util.Log;

/**
 * Stand-in for the Alipay SDK's event statistics: an event is only logged.
 */
public class a {

    public static void a(String type, String name, String detail) {
        Log.w("AlipaySDK", type + "/" + name + ": " + detail);
    }
}
