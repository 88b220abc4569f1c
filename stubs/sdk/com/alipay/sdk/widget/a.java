package com.alipay.sdk.widget;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * Stand-in for the Alipay SDK's loading dialog.
 */
public class a {
    private final ProgressDialog dialog;

    public a(Context context, String message) {
        dialog = new ProgressDialog(context);
        dialog.setMessage(message);
    }

    /** 显示 */
    public void a() {
        dialog.show();
    }

    /** 关闭 */
    public void b() {
        dialog.dismiss();
    }
}
