/*
 * Covers BalanceActivity, WebViewActivity and the server's record pages, RechargeActivity with
 * each payment way, and the page commands MyHandler turns into dialogs and javascript: loads.
 * Tests load a user with login, take start intents from HomeActivity's tabs with fromHomeTab, and
 * read the server with server and get. The UnionPay way needs unionPayControlAnswers to build the
 * started PayActivity and hand its result back. Successful payments are arranged first with
 * PayTask.setAnswer or UPPayAssistEx.setAnswer. Message dialogs are compared as lists of their
 * texts.
 */
package cn.drarara.city.client.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.Message;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alipay.sdk.app.PayTask;
import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import cn.drarara.city.client.AppContext;
import cn.drarara.city.client.R;
import cn.drarara.city.client.Screen;
import cn.drarara.city.client.TestServer;
import cn.drarara.city.client.event.APPEventManager;
import cn.drarara.city.client.event.IAPPEventListener;
import cn.drarara.city.client.handler.MyHandler;
import cn.drarara.city.client.pay.PayUtils;
import cn.drarara.city.client.utils.UrlUtils;
import cn.drarara.city.client.view.CustomProgressDialog;
import cn.drarara.city.client.webview.ScrollWebView;

/** Balance, the web pages, recharge with the payment stand-ins, and MyHandler's page commands. */
@RunWith(RobolectricTestRunner.class)
public class CardActivitiesTest {

    @Before
    public void server() throws Exception {
        // Runs before every test in this class.
        TestServer.use();
    }

    public static String login(String phone) throws Exception {
        // Registers the phone and loads the server's reply as the app's login, then returns the
        // token the loaded user holds.
        AppContext.getInstance().loadAppUser(TestServer.registerAndLogin(phone, "pass123"));
        return AppContext.getInstance().getAppUserDto().getToken();
    }

    private static String server(String path, String... keyValues) throws Exception {
        // Posts key and value pairs to the path and returns the reply's data field as a string,
        // such as a balance like 0.00.
        return JSON.parseObject(TestServer.post(path, keyValues)).getString("data");
    }

    private static String get(String url) throws Exception {
        // Fetches a server page directly, outside any WebView, decoding it as UTF-8.
        return new String(new URL(url).openStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    /** The shown message dialog's texts, or an empty list. */
    private static List<String> dialog() {
        // The latest dialog may already be dismissed; only one still showing counts, otherwise the
        // list is empty.
        Dialog d = ShadowDialog.getLatestDialog();
        return d == null || !d.isShowing() ? new ArrayList<>() : Screen.texts(d.getWindow().getDecorView());
    }

    private static void clickInDialog(String text) {
        // The idle afterwards runs whatever the click posted, such as a javascript: load or the
        // dialog's dismissal.
        Screen.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text).performClick();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Intent fromHomeTab(int tab) {
        // Each call builds a fresh HomeActivity; the tab click only records a start, and that
        // intent is returned without starting anything.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(tab).performClick();
        return shadowOf(home).getNextStartedActivity();
    }

    private static void assertOpensLogin(Activity activity) {
        // How a screen that needs a login reacts without one: a toast, a LoginActivity start, and
        // finishing itself.
        assertEquals("您尚未登录，请先登录！", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void balanceTabShowsNicknameBalanceAndRecordPages() throws Exception {
        // The same intent is used twice, first logged out and then logged in.
        Intent open = fromHomeTab(R.id.ll_ye);
        assertEquals(BalanceActivity.class.getName(), open.getComponent().getClassName());
        assertOpensLogin(Robolectric.buildActivity(BalanceActivity.class, open).setup().get());

        String token = login("13600000001");
        // The amount is in cents: 1250 shows as a balance of 12.50 and a record of +12.50.
        QrCodeActivityTest.recharge(token, "1250");
        BalanceActivity balance = Robolectric.buildActivity(BalanceActivity.class, open).setup().get();
        TextView shown = balance.findViewById(R.id.txtBalance);
        // The balance arrives from an asynchronous request, so the test waits for the text instead
        // of reading it at once.
        TestServer.await(() -> shown.getText().toString().equals("￥12.50元"));
        assertEquals("用户0001", ((TextView) balance.findViewById(R.id.txtNickname)).getText().toString());

        // Both record links are server pages with the token as a query parameter; the recharge
        // page lists the 12.50 and the spending page has no entries.
        Screen.clickText(balance, "充值记录");
        String cz = shadowOf(balance).getNextStartedActivity().getStringExtra("url");
        assertEquals(UrlUtils.server_base() + "html/cz_query.html?token=" + token, cz);
        Screen.clickText(balance, "消费记录");
        Intent xf = shadowOf(balance).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), xf.getComponent().getClassName());
        assertEquals(UrlUtils.server_base() + "html/xf_query.html?token=" + token, xf.getStringExtra("url"));
        assertTrue(get(cz).contains("+12.50"));
        assertTrue(get(xf.getStringExtra("url")).contains("暂无记录"));
    }

    @Test
    public void webViewLoadsTripPageWithProgressDialogOrOpensErrorPage() throws Exception {
        String token = login("13600000002");
        QrCodeActivityTest.recharge(token, "300");
        // The ll_cx tab opens the trip query page for the loaded token.
        Intent open = fromHomeTab(R.id.ll_cx);
        String url = UrlUtils.server_base() + "html/transQuery.html?token=" + token;
        assertEquals(url, open.getStringExtra("url"));

        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, open).setup().get();
        // The progress dialog is shown as soon as the activity is created and stays until the page
        // reports 100.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof CustomProgressDialog && progress.isShowing());
        assertTrue(Screen.texts(progress.getWindow().getDecorView()).contains("正在加载..."));
        ScrollWebView view = web.findViewById(R.id.webview);
        // Lets the posted loadUrl run so the shadow has a last loaded URL.
        idle();
        ShadowWebView shadow = shadowOf(view);
        assertEquals(url, shadow.getLastLoadedUrl());
        // Driving the WebChromeClient directly: progress 40 leaves the dialog up, progress 100
        // dismisses it.
        shadow.getWebChromeClient().onProgressChanged(view, 40);
        idle();
        assertTrue(progress.isShowing());
        shadow.getWebChromeClient().onProgressChanged(view, 100);
        idle();
        assertFalse(progress.isShowing());
        String page = get(url);
        // The trip page lists the earlier 300-cent recharge as +3.00.
        assertTrue(page.contains("充值(银联支付)") && page.contains("+3.00"));

        // With no url extra, even with a title, the activity starts ErrorActivity and finishes.
        for (Intent noUrl : new Intent[]{new Intent(), new Intent().putExtra("title", "x")}) {
            WebViewActivity empty = Robolectric.buildActivity(WebViewActivity.class, noUrl).setup().get();
            assertEquals(ErrorActivity.class.getName(), shadowOf(empty).getNextStartedActivity().getComponent().getClassName());
            assertTrue(empty.isFinishing());
        }
    }

    @Test
    public void pageCommandsShowDialogsAndCallThePage() throws Exception {
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class,
                new Intent().putExtra("url", UrlUtils.server_base() + UrlUtils.ABOUT)).setup().get();
        Dialog progress = ShadowDialog.getLatestDialog();
        // The handler field is private, so it is read reflectively.
        MyHandler handler = ReflectionHelpers.getField(web, "mHandler");
        ShadowWebView page = shadowOf((ScrollWebView) web.findViewById(R.id.webview));
        // loadend hides the progress dialog and loading shows it again; the closing loadend hides
        // it before the dialog checks.
        handler.sendEmptyMessage(MyHandler.handler_loadend);
        idle();
        assertFalse(progress.isShowing());
        handler.sendEmptyMessage(MyHandler.handler_loading);
        idle();
        assertTrue(progress.isShowing());
        handler.sendEmptyMessage(MyHandler.handler_loadend);

        // An alert's button loads javascript:, the callback and a semicolon, so saved(1) becomes
        // javascript:saved(1); and the dialog closes.
        send(handler, MyHandler.handler_alert, "msg", "已保存", "callback", "saved(1)");
        assertEquals(List.of("已保存", "确定"), dialog());
        clickInDialog("确定");
        assertEquals("javascript:saved(1);", page.getLastLoadedUrl());
        assertTrue(dialog().isEmpty());

        // With callback2 a single space, cancel loads nothing new: the last URL is still the
        // alert's.
        send(handler, MyHandler.handler_confirm, "msg", "确认删除？", "callback1", "del()", "callback2", " ");
        assertEquals(List.of("确认删除？", "确定", "取消"), dialog());
        clickInDialog("取消");
        assertEquals("javascript:saved(1);", page.getLastLoadedUrl());
        // Without callback2 the confirm dialog's OK button runs callback1.
        send(handler, MyHandler.handler_confirm, "msg", "确认删除？", "callback1", "del()");
        clickInDialog("确定");
        assertEquals("javascript:del();", page.getLastLoadedUrl());

        // The phone number is passed to setPhonenum unquoted.
        send(handler, MyHandler.handler_setphonenum, "phonenum", "13600000003");
        assertEquals("javascript:setPhonenum(13600000003);", page.getLastLoadedUrl());
        // uphead reads an int state rather than a string, so its message is built by hand instead
        // of through send.
        Message head = handler.obtainMessage(MyHandler.handler_uphead);
        head.getData().putInt("state", 1);
        handler.sendMessage(head);
        idle();
        assertEquals("javascript:getData('user/picupload', 1);", page.getLastLoadedUrl());
        // noticepic and chatpic pass the result unquoted, as JSON, while repairimg wraps it in
        // single quotes.
        send(handler, MyHandler.handler_noticepic, "result", "{\"n\":1}");
        assertEquals("javascript:getData('notice/picUpload', {\"n\":1});", page.getLastLoadedUrl());
        send(handler, MyHandler.handler_chatpic, "result", "{\"c\":2}");
        assertEquals("javascript:getData('user/chatpic', {\"c\":2});", page.getLastLoadedUrl());
        send(handler, MyHandler.handler_repairimg, "result", "a.png");
        assertEquals("javascript:getData('upload/picUpload', 'a.png');", page.getLastLoadedUrl());

        // The forced-logout dialog's relogin button raises an event_relogin event to every
        // APPEventManager listener; this listener is removed again right after the click.
        List<String> events = new ArrayList<>();
        IAPPEventListener relogin = e -> events.add(e.getEventTarget());
        APPEventManager.getInstance().addListener(relogin);
        send(handler, MyHandler.handler_loginBreak);
        assertEquals(List.of("对不起，您已被迫下线，如非本人操作请及时修改密码！", "确定", "重新登录"), dialog());
        clickInDialog("重新登录");
        APPEventManager.getInstance().removeListener(relogin);
        assertEquals(List.of("event_relogin"), events);
        assertTrue(dialog().isEmpty());

        // Sending loading, loadurl and stopload to a handler with neither must not throw.
        MyHandler gone = new MyHandler(web, null, null); // as once the web view and dialog are collected
        for (int what : new int[]{MyHandler.handler_loading, MyHandler.handler_loadurl, MyHandler.handler_stopload}) send(gone, what);

        List<String> loads = new ArrayList<>();
        // Records loadUrl calls instead of loading; it is added to the activity's content so the
        // work postUrl posts is run by the idle below, and exactly one load of the same URL must
        // result.
        ScrollWebView counted = new ScrollWebView(web) {
            @Override
            public void loadUrl(String url) {
                loads.add(url);
            }
        };
        web.addContentView(counted, new ViewGroup.LayoutParams(1, 1));
        counted.postUrl("javascript:wvPageTop(0, 0, 0, 0);");
        idle();
        assertEquals(List.of("javascript:wvPageTop(0, 0, 0, 0);"), loads);
    }

    private static void send(MyHandler handler, int what, String... keyValues) {
        Message m = handler.obtainMessage(what);
        // keyValues holds key, value pairs; an odd count throws ArrayIndexOutOfBoundsException on
        // the last key.
        for (int i = 0; i < keyValues.length; i += 2) m.getData().putString(keyValues[i], keyValues[i + 1]);
        handler.sendMessage(m);
        idle();
    }

    private static RechargeActivity recharge() {
        return Robolectric.buildActivity(RechargeActivity.class).setup().get();
    }

    /** The UnionPay control started for a result gives its answer back to the activity. */
    private static void unionPayControlAnswers(Activity r) throws InterruptedException {
        // Waits for the startActivityForResult aimed at the UnionPay PayActivity, builds that
        // activity from the same intent, and passes its result code and intent back through
        // receiveResult.
        TestServer.await(() -> {
            ShadowActivity.IntentForResult next = shadowOf(r).peekNextStartedActivityForResult();
            return next != null && next.intent.getComponent().getClassName().equals(PayActivity.class.getName());
        });
        Intent control = shadowOf(r).getNextStartedActivityForResult().intent;
        PayActivity pay = Robolectric.buildActivity(PayActivity.class, control).setup().get();
        shadowOf(r).receiveResult(control, shadowOf(pay).getResultCode(), shadowOf(pay).getResultIntent());
    }

    private static void awaitDialog(String text) throws InterruptedException {
        TestServer.await(() -> dialog().contains(text));
    }

    /** The order of the last payment was cancelled on the server: paying it now is refused. */
    private static void assertCancelled(String token, int way) throws Exception {
        // PayUtils.PAY_ORDCODE gives the last order's code; the tests pass way 1 after the default
        // way and 3 after UnionPay.
        String reply = TestServer.post("pay/order", "token", token, "type", String.valueOf(way), "orderInfo", PayUtils.PAY_ORDCODE());
        assertEquals("订单已取消", JSON.parseObject(reply).getString("retmsg"));
    }

    @Test
    public void rechargeUnpaidEachWayFailsAndCancelsTheOrder() throws Exception {
        // Recharge also needs a login: without one it shows the toast, opens LoginActivity and
        // finishes.
        Intent open = fromHomeTab(R.id.ll_cz);
        assertEquals(RechargeActivity.class.getName(), open.getComponent().getClassName());
        assertOpensLogin(Robolectric.buildActivity(RechargeActivity.class, open).setup().get());

        String token = login("13600000004");
        RechargeActivity r = recharge();
        TextView money = r.findViewById(R.id.txtMoney);
        // The 50 button sets the amount to 50.0. With no answer arranged the payment comes back
        // cancelled: a failure dialog and toast, the amount reset to 0.0, and the server order
        // cancelled.
        Screen.clickText(r, "50元");
        assertEquals("50.0元", money.getText().toString());
        Screen.clickText(r, "立即充值");
        awaitDialog("充值失败！");
        assertEquals("支付失败：用户取消", ShadowToast.getTextOfLatestToast());
        assertEquals("0.0元", money.getText().toString());
        assertCancelled(token, 1);

        ((RadioButton) r.findViewById(R.id.rbWxpay)).setChecked(true);
        // The WeChat way without its client installed ends at a toast before any payment.
        Screen.clickText(r, "20元");
        Screen.clickText(r, "立即充值");
        TestServer.await(() -> "您没有安装微信客户端，无法进行微信支付".equals(ShadowToast.getTextOfLatestToast()));

        ((RadioButton) r.findViewById(R.id.rbUnionpay)).setChecked(true);
        ((EditText) r.findViewById(R.id.txtSelect6)).setText("30");
        // Typing in the other-amount field updates the shown amount at once: 30 shows as 30.0.
        assertEquals("30.0元", money.getText().toString());
        Screen.clickText(r, "立即充值");
        unionPayControlAnswers(r);
        awaitDialog("充值失败！");
        assertEquals("支付失败：用户取消", ShadowToast.getTextOfLatestToast());
        assertEquals("0.0元", money.getText().toString());
        // After a failed payment the way goes back to the default Alipay button.
        assertTrue(((RadioButton) r.findViewById(R.id.rbAlipay)).isChecked());
        assertCancelled(token, 3);
        // No unpaid attempt credited anything: the balance is still 0.00.
        assertEquals("0.00", server("appuser/queryOddfare", "token", token));
    }

    @Test
    public void paidAlipayRechargeCreditsBalanceAndQueuesMessages() throws Exception {
        String token = login("13600000005");
        RechargeActivity r = recharge();
        Screen.clickText(r, "100元");
        // An answer with resultStatus 9000 makes the Alipay payment succeed. The balance is then
        // 100.00, and the server's push queue holds both the recharge and the balance-change
        // messages.
        PayTask.setAnswer("resultStatus={9000};memo={};result={success=\"true\"}");
        Screen.clickText(r, "立即充值");
        awaitDialog("充值成功！");
        assertEquals("100.00", server("appuser/queryOddfare", "token", token));
        String pushes = server("push/listen", "token", token);
        assertTrue(pushes, pushes.contains("recharge_tips") && pushes.contains("balance_change_tips"));
    }

    @Test
    public void amountMustBePositiveAndIsSentInWholeCents() throws Exception {
        String token = login("13600000006");
        RechargeActivity r = recharge();
        EditText other = r.findViewById(R.id.txtSelect6);
        // Blank, zero, non-numeric and negative amounts are all refused with the same toast before
        // any dialog appears.
        for (String typed : new String[]{"", "0", "abc", "-5"}) {
            other.setText(typed);
            Screen.clickText(r, "立即充值");
            assertEquals("请输入充值金额！", ShadowToast.getTextOfLatestToast());
            assertNull(ShadowDialog.getLatestDialog());
        }
        ((RadioButton) r.findViewById(R.id.rbUnionpay)).setChecked(true);
        // 0.29 * 100 in double arithmetic is 28.999999999999996, so this amount checks the cent
        // conversion: the balance must read exactly 0.29.
        other.setText("0.29");
        UPPayAssistEx.setAnswer("success", "{\"sign\":\"x\"}");
        Screen.clickText(r, "立即充值");
        unionPayControlAnswers(r);
        awaitDialog("充值成功！");
        assertEquals("0.29", server("appuser/queryOddfare", "token", token));
    }
}
