/*
 * Runs on a Looper and turns numbered messages into actions on the activity, its web view and a
 * progress dialog. Callers put a MyHandler constant in msg.what and the arguments in the Bundle
 * (keys "url", "state", "msg", "callback", "callback1", "callback2", "phonenum", "result").
 * handleMessage reads those values and shows or hides the dialog, opens dialogs through
 * DialogUtils, or builds "javascript:..." strings and passes them to MyWebView.postUrl. The three
 * targets are held only through weak references. Any message that arrives after one of them has
 * been collected does nothing, and so does a what value with no case.
 */
package cn.drarara.city.client.handler;

import android.app.Activity;
import android.app.PendingIntent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import cn.drarara.city.client.event.APPEvent;
import cn.drarara.city.client.event.APPEventManager;
import cn.drarara.city.client.view.CustomProgressDialog;
import cn.drarara.city.client.view.DialogUtils;
import cn.drarara.city.client.webview.MyWebView;

import java.lang.ref.WeakReference;

public class MyHandler extends Handler {
    public final static int handler_loading = 0;//显示 刷新dialog
    public final static int handler_loadend = 1;//隐藏 刷新dialog
    public final static int handler_loadurl = 2;//调用URL
    public final static int handler_uphead = 3;//调用上传头像
    public final static int handler_stopload = 4;//停止加载并返回
    public final static int handler_alert = 5;//信息确认框
    public final static int handler_confirm = 6;//系统确认框
    public final static int handler_setphonenum = 7;//设置账号
    public final static int handler_homePage = 8;

    public final static int handler_loginBreak = 9;//被迫下线提示

    public final static int handler_noticepic = 10;//图片转base64之后结果(通知中上传图片）
    public final static int handler_chatpic = 11;//图片转base64之后结果(聊天中上传图片）

    public final static int handler_identitymsg = 13;//底部菜单点击爱复印角色变更
    public final static int handler_repairimg = 14;//repair中upImageUrl

    public final static String noticeUrl = "";
    private WeakReference<MyWebView> mWebView;
    private WeakReference<Activity> mActivity;
    private WeakReference<CustomProgressDialog> progressDialog;

    private PendingIntent pendingIntent;

    public MyHandler(Activity activity, MyWebView webView, CustomProgressDialog progressDialog) {
        /* 使用弱引用避免Handler泄露.这里的泛型参数可以不是Activity，也可以是其他Context的子类 */
        mActivity = new WeakReference<>(activity);
        mWebView = new WeakReference<>(webView);
        this.progressDialog = new WeakReference<>(progressDialog);
    }

    /**
     * Replaces the web view target, so later messages, including dialog callbacks that run later,
     * use the new view.
     */
    public void setWebView(MyWebView webView) {
        this.mWebView = new WeakReference<>(webView);
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        // Messages are dropped while the handling thread is interrupted, or once the activity, web
        // view or dialog has been collected.
        if (!Thread.currentThread().isInterrupted() && mActivity.get() != null && mWebView.get() != null
                && progressDialog.get() != null) {
            switch (msg.what) {
                case handler_loading:
                    if (!progressDialog.get().isShowing()) {//显示 刷新dialog
                        progressDialog.get().show();
                    }
                    break;
                case handler_loadend:
                    if (progressDialog.get().isShowing()) {//隐藏 刷新dialog
                        progressDialog.get().hide();
                    }
                    break;
                // The Bundle string under "url" is passed to postUrl unchanged.
                case handler_loadurl:
                    String url = msg.getData().getString("url");
                    mWebView.get().postUrl(url);//调用URL
                    break;
                // The int under "state" becomes the second argument, e.g. state 1 gives
                // "javascript:getData('user/picupload', 1);".
                case handler_uphead:
                    int state = msg.getData().getInt("state");
                    mWebView.get().postUrl("javascript:getData('user/picupload', " + state + ");");
                    break;
                // Stops loading and hides the dialog before going back, so the spinner does not
                // stay up for the page being left.
                case handler_stopload:
                    mWebView.get().stopLoading();
                    if (progressDialog.get().isShowing()) {//隐藏 刷新dialog
                        progressDialog.get().hide();
                    }
                    mWebView.get().goBack();
                    break;
                // Shows the "msg" text with a single button. On click, a non-blank "callback" such
                // as "refresh()" becomes "javascript:refresh();". A null or whitespace-only
                // callback runs no script, but the dialog still closes.
                case handler_alert://信息确认框
                    Bundle bundleAlert = msg.getData();
                    final String callback = bundleAlert.getString("callback");
                    DialogUtils.showMessageSureDialog(mActivity.get(), bundleAlert.getString("msg"), new DialogUtils.DialogMessageClick() {
                        @Override
                        public void onClick() {
                            if (callback != null && !"".equals(callback.trim())) {
                                String urlStr = "javascript:" + callback + ";";
                                mWebView.get().postUrl(urlStr);
                            }
                            DialogUtils.closeMessageDialog();
                        }
                    });
                    break;
                // Two-button dialog. The first listener runs "callback1" and the second runs
                // "callback2", each only when non-blank, and both close the dialog.
                case handler_confirm://系统确认框
                    Bundle bundleConfirm = msg.getData();
                    final String callback1 = bundleConfirm.getString("callback1");
                    final String callback2 = bundleConfirm.getString("callback2");
                    DialogUtils.showMessageDialog(mActivity.get(), bundleConfirm.getString("msg"), new DialogUtils.DialogMessageClick() {
                        @Override
                        public void onClick() {
                            if (callback1 != null && !"".equals(callback1.trim())) {
                                String urlStr = "javascript:" + callback1 + ";";
                                mWebView.get().postUrl(urlStr);
                            }
                            DialogUtils.closeMessageDialog();
                        }
                    }, new DialogUtils.DialogMessageClick() {
                        @Override
                        public void onClick() {
                            if (callback2 != null && !"".equals(callback2.trim())) {
                                String urlStr = "javascript:" + callback2 + ";";
                                mWebView.get().postUrl(urlStr);
                            }
                            DialogUtils.closeMessageDialog();
                        }
                    });
                    break;
                // The "phonenum" value goes inside setPhonenum(...) exactly as given, with no
                // quotes added.
                case handler_setphonenum:
                    String phonenum = msg.getData().getString("phonenum");
                    mWebView.get().postUrl("javascript:setPhonenum(" + phonenum + ");");
                    break;
                // Forced-logout notice with a fixed text. The first button only closes the dialog,
                // and the second also raises EVENT_RELOGIN.
                case handler_loginBreak:
                    String message = "对不起，您已被迫下线，如非本人操作请及时修改密码！";
                    DialogUtils.showMessageDialog(mActivity.get(), message, "确定", new DialogUtils.DialogMessageClick() {
                        @Override
                        public void onClick() {
                            DialogUtils.closeMessageDialog();
                        }
                    }, "重新登录", new DialogUtils.DialogMessageClick() {
                        @Override
                        public void onClick() {
                            // Listeners registered for EVENT_RELOGIN run before the dialog
                            // closes.
                            APPEventManager.getInstance().notifyListeners(APPEvent.EVENT_RELOGIN);
                            DialogUtils.closeMessageDialog();
                        }
                    });
                    break;
                // The "result" string goes into the call without quotes, e.g. {a:1} gives
                // "javascript:getData('notice/picUpload', {a:1});".
                case handler_noticepic:
                    String result = msg.getData().getString("result");
                    //调用上传通知图片方法
                    mWebView.get().postUrl("javascript:getData('notice/picUpload', " + result + ");");
                    break;
                // Same form as the notice picture case, with the 'user/chatpic' path.
                case handler_chatpic:
                    String result1 = msg.getData().getString("result");
                    //调用上传聊天图片方法
                    mWebView.get().postUrl("javascript:getData('user/chatpic', " + result1 + ");");
                    break;
                case handler_homePage:
                    break;
                // Unlike the two picture cases above, here "result" is wrapped in single quotes,
                // so the page gets a JavaScript string.
                case handler_repairimg://repair中上传图片
                    String imageInfo = msg.getData().getString("result");
                    mWebView.get().postUrl("javascript:getData('upload/picUpload', '"+imageInfo+"');");
                    break;
            }
        }
    }
}
