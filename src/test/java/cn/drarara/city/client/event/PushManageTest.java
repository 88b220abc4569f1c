/*
 * Tests PushManage polling and its effects on screen, against TestServer. Listeners registered per
 * PushEnum collect the messages each poll hands on, and a later login in the same process must be
 * polled with its own token. A local HTTP server that answers 500 times the gaps between retries
 * to check the backoff. Through HomeActivity's messages tab the tests check stored times, unread
 * dots and the per-type lists in MessageListActivity, including that the table keeps only the
 * newest ten rows.
 */
package cn.drarara.city.client.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import cn.drarara.city.client.AppContext;
import cn.drarara.city.client.R;
import cn.drarara.city.client.Screen;
import cn.drarara.city.client.TestServer;
import cn.drarara.city.client.activity.HomeActivity;
import cn.drarara.city.client.activity.MessageListActivity;
import cn.drarara.city.client.activity.QrCodeActivity;
import cn.drarara.city.client.activity.QrCodeActivityTest;
import cn.drarara.city.client.utils.UrlUtils;

@RunWith(RobolectricTestRunner.class)
public class PushManageTest {

    @Before
    public void useServer() throws Exception {
        TestServer.use();
    }

    private static String token() {
        return AppContext.getInstance().getAppUserDto().getToken();
    }

    private static List<PushMsg> listen(PushEnum type) {
        // A thread-safe list, so the test can read it while it waits and the listener adds to it.
        List<PushMsg> got = new CopyOnWriteArrayList<>();
        // The PushMsg is carried as the event source.
        PushManage.getInstance().addListener(type, e -> got.add((PushMsg) e.getSource()));
        return got;
    }

    @Test
    public void pollingHandsEachMessageToTheListenersOfItsCode() throws Exception {
        PushManage.getInstance(); // first obtained before a login, as a tab opened logged out does
        QrCodeActivityTest.login("13500000011");
        List<PushMsg> recharges = listen(PushEnum.RECHARGE_TIPS), balances = listen(PushEnum.BALANCE_CHANGE_TIPS),
                consumes = listen(PushEnum.CONSUME_TIPS);
        QrCodeActivityTest.recharge(token(), "500");
        // One recharge gives both a recharge message and a balance message.
        TestServer.await(() -> recharges.size() == 1 && balances.size() == 1);
        assertEquals("您通过银联支付充值5.00元已到账", recharges.get(0).getMessage());
        assertEquals("充值5.00元，当前余额5.00元", balances.get(0).getMessage());
        QrCodeActivityTest.recharge(token(), "300"); // it polls again
        TestServer.await(() -> recharges.size() == 2 && balances.size() == 2);
        assertEquals("充值3.00元，当前余额8.00元", balances.get(1).getMessage());
        assertEquals(0, consumes.size());
        // Logging out and calling exit clears the first user, so polling must switch to the token
        // of the next login.
        TestServer.post("appuser/logout", "token", token(), "deviceId", "test"); // as the My tab logs out
        AppContext.getInstance().exit();
        QrCodeActivityTest.login("13500000015"); // the next login in this process is polled with its own token
        List<PushMsg> next = listen(PushEnum.RECHARGE_TIPS);
        QrCodeActivityTest.recharge(token(), "100");
        TestServer.await(() -> next.size() == 1);
        assertEquals("您通过银联支付充值1.00元已到账", next.get(0).getMessage());
    }

    @Test
    public void pollingBacksOffAfterErrorsAndGoesOnWhenTheServerAnswers() throws Exception {
        QrCodeActivityTest.login("13500000012");
        String token = token();
        List<Long> tries = new CopyOnWriteArrayList<>();
        // Port 0 takes a free port. Every request gets a 500 with no body (-1), and only requests
        // carrying this user's token are timed.
        HttpServer down = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        down.createContext("/", ex -> {
            if (new String(ex.getRequestBody().readAllBytes()).contains(token)) tries.add(System.currentTimeMillis());
            ex.sendResponseHeaders(500, -1);
            ex.close();
        });
        down.start();
        try {
            // From here on, the app's requests, polling included, go to the failing server.
            UrlUtils.setServerPort(String.valueOf(down.getAddress().getPort()));
            List<PushMsg> recharges = listen(PushEnum.RECHARGE_TIPS);
            long end = System.currentTimeMillis() + 40000;
            // Idles the main looper and sleeps 5 ms until 12 tries are seen, failing after 40
            // seconds. The minimum waits add up to 30 + 300 + 4000 + 5000 = 9330 ms.
            while (tries.size() < 12) {
                assertTrue("tries " + tries.size(), System.currentTimeMillis() < end);
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(5);
            }
            // the wait after the n-th error in a row: 10 ms up to 3, 100 ms up to 6, 1 s up to 10, then 5 s
            List<Long> gaps = new ArrayList<>();
            for (int i = 1; i < 12; i++) gaps.add(tries.get(i) - tries.get(i - 1));
            // The first three gaps have a combined upper bound of 300 ms, since their 10 ms floor
            // alone says little.
            assertTrue("after errors 1-3: " + gaps, gaps.get(0) + gaps.get(1) + gaps.get(2) < 300);
            for (int n = 1; n <= 11; n++) {
                // Example: after error 7 the gap must lie in [1000, 10000) ms. Gaps 1–3 and 11
                // have only a lower bound.
                long gap = gaps.get(n - 1), min = n <= 3 ? 10 : n <= 6 ? 100 : n <= 10 ? 1000 : 5000;
                assertTrue("after error " + n + ": " + gaps, gap >= min && (n <= 3 || n > 10 || gap < min * 10));
            }
            // Once requests go to TestServer again, a recharge must still reach the listener,
            // showing that polling goes on after the run of errors.
            TestServer.point();
            QrCodeActivityTest.recharge(token, "100");
            TestServer.await(() -> recharges.size() == 1);
        } finally {
            // Stopped in finally so the port is released even when an assertion fails.
            down.stop(0);
        }
    }

    private static TextView label(HomeActivity home, int id) {
        return home.findViewById(id);
    }

    private static int dot(HomeActivity home, int id) {
        return home.findViewById(id).getVisibility();
    }

    /**
     * Clicks a message row, builds the MessageListActivity from the intent it starts and returns
     * all texts on that screen.
     */
    private static List<String> openRow(HomeActivity home, int row) {
        home.findViewById(row).performClick();
        Intent list = shadowOf(home).getNextStartedActivity();
        return Screen.texts(Robolectric.buildActivity(MessageListActivity.class, list).setup().get().getWindow().getDecorView());
    }

    @Test
    public void messagesTabStoresPushedMessagesAndListsThemByType() throws Exception {
        QrCodeActivityTest.login("13500000013");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Switches HomeActivity to the messages tab, where the row labels, dots and rows live.
        home.findViewById(R.id.community_tab_dy).performClick();
        assertTrue(openRow(home, R.id.xf_message).contains("暂无数据"));

        QrCodeActivityTest.recharge(token(), "1000");
        // Waits until both the recharge time and the balance time are filled in, as one recharge
        // yields both messages.
        TestServer.await(() -> label(home, R.id.cz_time).length() > 0 && label(home, R.id.ye_time).length() > 0);
        String czTime = label(home, R.id.cz_time).getText().toString();
        long shown = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(czTime).getTime();
        assertTrue(czTime, Math.abs(shown - System.currentTimeMillis()) < 60000);
        // Unread dots show for recharge and balance, but not for payment until a ride is charged.
        assertEquals(View.VISIBLE, dot(home, R.id.v_dot_cz));
        assertEquals(View.VISIBLE, dot(home, R.id.v_dot_ye));
        assertEquals(View.GONE, dot(home, R.id.v_dot_xf));

        // a ride paid with the ride code opened from the home tab
        ((View) Screen.withText(home.getWindow().getDecorView(), "乘车码").getParent()).performClick();
        QrCodeActivity qr = Robolectric.buildActivity(QrCodeActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        assertEquals("成功", QrCodeActivityTest.scan(QrCodeActivityTest.awaitCode(qr, null)));
        TestServer.await(() -> label(home, R.id.xf_time).length() > 0 && dot(home, R.id.v_dot_xf) == View.VISIBLE);
        String xfTime = label(home, R.id.xf_time).getText().toString();

        List<String> payments = openRow(home, R.id.xf_message);
        // Opening a type's list hides its unread dot.
        assertEquals(View.GONE, dot(home, R.id.v_dot_xf));
        assertTrue(payments.toString(), payments.containsAll(List.of("消费消息", "消费提示", xfTime, "乘车扣款2.00元")));
        List<String> balances = openRow(home, R.id.ye_message);
        // The balance list holds both the 10.00 recharge and the 2.00 ride fare, which leaves
        // 8.00.
        assertTrue(balances.toString(), balances.containsAll(List.of("充值10.00元，当前余额10.00元", "乘车消费2.00元，当前余额8.00元")));

        // the tab opened anew shows the stored times
        HomeActivity again = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertEquals(czTime, label(again, R.id.cz_time).getText().toString());
        assertEquals(xfTime, label(again, R.id.xf_time).getText().toString());
    }

    @Test
    public void messageTableKeepsTheNewestTenRows() throws Exception {
        QrCodeActivityTest.login("13500000014");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        long base = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse("2026-01-01 08:00").getTime();
        // Calls the private notifyListeners directly to inject 11 recharge messages one minute
        // apart (第0笔 at 08:00 to 第10笔 at 08:10) without the server.
        java.lang.reflect.Method notify = PushManage.class.getDeclaredMethod("notifyListeners", PushMsg.class);
        notify.setAccessible(true); // as a poll's reply hands its messages on
        for (int i = 0; i <= 10; i++) {
            notify.invoke(PushManage.getInstance(), PushMsg.formJson("{\"code\":\"recharge_tips\",\"title\":\"充值提示\",\"message\":\"第"
                    + i + "笔\",\"time\":" + (base + i * 60000L) + "}", PushMsg.class));
        }
        // Runs what is queued on the main looper before the labels are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2026-01-01 08:10:00", label(home, R.id.cz_time).getText().toString());
        List<String> rows = openRow(home, R.id.cz_message);
        List<String> kept = new ArrayList<>();
        for (String t : rows) if (t.matches("第\\d+笔")) kept.add(t);
        // Newest first and ten rows only: 第0笔, the oldest of the 11, is dropped.
        assertEquals(List.of("第10笔", "第9笔", "第8笔", "第7笔", "第6笔", "第5笔", "第4笔", "第3笔", "第2笔", "第1笔"), kept);
        HomeActivity again = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertEquals("2026-01-01 08:10:00", label(again, R.id.cz_time).getText().toString());
    }
}
