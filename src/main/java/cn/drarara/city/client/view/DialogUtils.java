/*
 * Keeps at most one progress dialog and one message dialog open across the app, each held in a
 * static field. Opening either kind first dismisses the current one of that kind, and the stop and
 * close methods dismiss it and clear the field. Every message dialog is built by the private show
 * method from R.layout.dialog, and the public overloads differ only in the button texts and
 * callbacks they pass. A button without a callback closes the dialog, while a button with one runs
 * it and leaves the dialog open.
 */
package cn.drarara.city.client.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import cn.drarara.city.client.R;

/**
 * 全局的加载框与信息框，各只保留一个（新开的替换旧的）。
 */
public class DialogUtils {
    /**
     * Null whenever no progress dialog is showing, because stopProgressDialog clears it after
     * dismissing.
     */
    private static CustomProgressDialog progressDialog;
    private static Dialog messageDialog;

    public interface DialogMessageClick {
        void onClick();
    }

    public static void startProgressDialog(Context context) {
        startProgressDialog(context, null);
    }

    /**
     * message 为 null 时显示布局里的默认文字。对话框只能挂在 Activity 的窗口上，
     * 其他 Context（如广播接收器）不显示。
     */
    public static void startProgressDialog(Context context, String message) {
        // This runs before the Activity check, so a call with a non-Activity context still removes
        // the previous dialog and then shows nothing.
        stopProgressDialog();
        if (!(context instanceof Activity)) {
            return;
        }
        progressDialog = CustomProgressDialog.createDialog(context);
        if (message != null) {
            progressDialog.setMessage(message);
        }
        progressDialog.show();
    }

    public static void stopProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /** 只有“确定”按钮，点击关闭 */
    public static void showMessageDialog(Context context, String message) {
        // With no cancel callback the second button and the view_dialog separator are hidden, and
        // with no sure callback the single button just closes the dialog.
        show(context, message, null, null, null, null);
    }

    /** “确定”、“取消”两个按钮 */
    public static void showMessageDialog(Activity activity, String message, DialogMessageClick sureClick, DialogMessageClick cancelClick) {
        show(activity, message, null, sureClick, null, cancelClick);
    }

    public static void showMessageDialog(Activity activity, String message, String sureText, DialogMessageClick sureClick, String cancelText, DialogMessageClick cancelClick) {
        show(activity, message, sureText, sureClick, cancelText, cancelClick);
    }

    /** 只有“确定”按钮 */
    public static void showMessageSureDialog(Activity activity, String message, DialogMessageClick sureClick) {
        show(activity, message, null, sureClick, null, null);
    }

    public static void closeMessageDialog() {
        if (messageDialog != null) {
            messageDialog.dismiss();
            messageDialog = null;
        }
    }

    /**
     * 按钮文字为 null 时用布局里的“确定”/“取消”；cancelClick 为 null 时不显示第二个按钮；
     * 点击为 null 的按钮只关闭对话框。
     */
    private static void show(Context context, String message, String sureText, DialogMessageClick sureClick,
                             String cancelText, DialogMessageClick cancelClick) {
        // Closing first keeps only one message dialog, so opening a second dialog replaces the
        // first.
        closeMessageDialog();
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog);
        ((TextView) dialog.findViewById(R.id.textview_dialog_msg)).setText(message);
        TextView sure = (TextView) dialog.findViewById(R.id.textview_dialog_sure);
        TextView cancel = (TextView) dialog.findViewById(R.id.textview_dialog_cancel);
        if (sureText != null) {
            sure.setText(sureText);
        }
        sure.setOnClickListener(listener(sureClick));
        // The cancel button and the view_dialog view are hidden together, so a one-button dialog
        // has no separator left over.
        if (cancelClick == null) {
            cancel.setVisibility(View.GONE);
            dialog.findViewById(R.id.view_dialog).setVisibility(View.GONE);
        } else {
            if (cancelText != null) {
                cancel.setText(cancelText);
            }
            cancel.setOnClickListener(listener(cancelClick));
        }
        // The field is set before show, so a listener that calls closeMessageDialog dismisses this
        // dialog.
        messageDialog = dialog;
        dialog.show();
    }

    private static View.OnClickListener listener(final DialogMessageClick click) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null callback closes the dialog; a non-null one does not close it here, so the
                // callback must call closeMessageDialog if the dialog should go away.
                if (click == null) {
                    closeMessageDialog();
                } else {
                    click.onClick();
                }
            }
        };
    }
}
