package cn.drarara.city.client.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.Window;
import android.widget.TextView;

import cn.drarara.city.client.R;
import cn.drarara.city.client.handler.MyHandler;

/**
 * 加载中对话框：转圈加一行提示文字。触摸外部不关闭，返回键取消。
 */
public class CustomProgressDialog extends Dialog {

    public CustomProgressDialog(Context context) {
        super(context);
    }

    public static CustomProgressDialog createDialog(Context context) {
        CustomProgressDialog dialog = new CustomProgressDialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.customprogressdialog);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    public void setMessage(String message) {
        ((TextView) findViewById(R.id.id_tv_loadingmsg)).setText(message);
    }

    /**
     * 用户按返回键取消对话框时，通知 MyHandler 停止加载并返回。
     */
    public void setHandler(final Handler handler) {
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                handler.sendEmptyMessage(MyHandler.handler_stopload);
            }
        });
    }
}
