/*
 * Drives QrCodeActivity under Robolectric against TestServer and checks the ride code it draws.
 * Each check decodes the shown bitmap with ZXing and compares it with a rebuilt 110-hex-digit body
 * plus an 8-digit MAC. The static helpers (login, recharge, awaitCode, shown, status, storedKey,
 * scan) are also used by PushManageTest. State is shared through AppContext and
 * AppSharedPreferences: the key under "secretKeyParam" and a per-device counter under deviceId +
 * "_qrCodeNo" carry over between refreshes, so the tests edit them to force a new key or a serial
 * wrap.
 */
package cn.drarara.city.client.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Collections;

import cn.drarara.city.client.AppContext;
import cn.drarara.city.client.R;
import cn.drarara.city.client.Screen;
import cn.drarara.city.client.TestServer;
import cn.drarara.city.client.entity.BinFormatter;
import cn.drarara.city.client.entity.QrCodeParam;
import cn.drarara.city.client.utils.AppSharedPreferences;
import cn.drarara.city.client.utils.CommUtil;
import cn.drarara.city.client.utils.security.PBOCDES;

@RunWith(RobolectricTestRunner.class)
public class QrCodeActivityTest {
    /**
     * Key passed to PBOCDES.doubleDesDecrypt to recover expressKey from the stored secretKey,
     * which is then the MAC key of every code.
     */
    private static final String KEY = "FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF";

    @Before
    public void useServer() throws Exception {
        // Runs before each test so every request, from the app or from the helpers, goes to
        // TestServer.
        TestServer.use();
    }

    /** Logs the user in as LoginActivity does; push polling starts when a screen adds its listeners. */
    public static void login(String phone) throws Exception {
        AppContext.getInstance().loadAppUser(TestServer.registerAndLogin(phone, "pass123"));
    }

    /** Pays into the user's card on the server (UnionPay order, then its confirmation). */
    public static void recharge(String token, String fen) throws Exception {
        // The "data" field of the applyOrder reply is the order number that the second post
        // confirms; the two posts must run in this order.
        String tn = JSON.parseObject(TestServer.post("pay/applyOrder", "token", token, "opFare", fen, "way", "3")).getString("data");
        TestServer.post("pay/order", "token", token, "type", "3", "orderInfo", tn);
    }

    /** Waits for a QR image other than the one shown before, and reads it back as the generated, unrotated code it is. */
    public static String awaitCode(QrCodeActivity qr, Bitmap before) throws Exception {
        ImageView img = qr.findViewById(R.id.qwmimg);
        // Compares bitmaps by identity, so passing the previously shown bitmap waits for a newly
        // drawn one, and passing null accepts the first image that appears.
        TestServer.await(() -> img.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) img.getDrawable()).getBitmap() != before);
        Bitmap b = ((BitmapDrawable) img.getDrawable()).getBitmap();
        int[] px = new int[b.getWidth() * b.getHeight()];
        b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        // PURE_BARCODE fits because the image is the generated code itself, with no rotation or
        // background to search through.
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(b.getWidth(), b.getHeight(), px))),
                Collections.singletonMap(DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText();
    }

    /**
     * Returns the current bitmap so it can be passed to awaitCode as the one a refresh must
     * replace.
     */
    static Bitmap shown(QrCodeActivity qr) {
        return ((BitmapDrawable) ((ImageView) qr.findViewById(R.id.qwmimg)).getDrawable()).getBitmap();
    }

    static String status(QrCodeActivity qr) {
        return ((TextView) qr.findViewById(R.id.refareQrcode)).getText().toString();
    }

    static JSONObject storedKey() {
        return JSON.parseObject(AppSharedPreferences.getString("secretKeyParam", null));
    }

    /**
     * The fare of 200 fen is what the balance messages in PushManageTest later show as 2.00 yuan;
     * retmsg is the server's verdict, such as "成功" or a refusal text.
     */
    public static String scan(String content) throws Exception {
        return JSON.parseObject(TestServer.post("terminal/scan", "content", content, "fare", "200")).getString("retmsg");
    }

    @Test
    public void rideCodeFromHomeTabShowsMacedCodeAndRefreshes() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ((View) Screen.withText(home.getWindow().getDecorView(), "乘车码").getParent()).performClick();
        Intent toQr = shadowOf(home).getNextStartedActivity();
        assertEquals(QrCodeActivity.class.getName(), toQr.getComponent().getClassName());

        // Opened while logged out, the activity toasts and starts LoginActivity instead of drawing
        // a code.
        QrCodeActivity out = Robolectric.buildActivity(QrCodeActivity.class, toQr).setup().get();
        assertEquals("您尚未登录，请先登录！", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), shadowOf(out).getNextStartedActivity().getComponent().getClassName());

        login("13500000001");
        // The same intent is reused after login to show that only the login state changed.
        QrCodeActivity qr = Robolectric.buildActivity(QrCodeActivity.class, toQr).setup().get();
        String code = awaitCode(qr, null);
        JSONObject key = storedKey();
        String express = key.getString("expressKey");
        assertEquals(PBOCDES.doubleDesDecrypt(KEY, key.getString("secretKey")), express);
        String deviceId = AppContext.getInstance().deviceId();
        // Characters 100 to 108 hold the creation time in seconds as 8 hex digits; it must lie
        // within a minute of the clock.
        long created = Long.parseLong(code.substring(100, 108), 16);
        assertTrue(Math.abs(created - System.currentTimeMillis() / 1000) < 60);
        // Rebuilds the body field by field: 10 fixed digits, onlineno (16), deviceId (32),
        // failTime in seconds as 8 hex digits, 16 fixed digits, random (8), 10 fixed digits,
        // creation time (8) and serial "01". This gives random at 82–90, time at 100–108 and
        // serial at 108–110. The fixed stretches follow the layout shown in
        // binFormatterAndPbocRules.
        String data = "0100015A64" + key.getString("onlineno") + deviceId + String.format("%08X", key.getLongValue("failTime") / 1000)
                + "1388A8C000000000" + key.getString("random") + "000000000A" + code.substring(100, 108) + "01";
        assertEquals(110, data.length());
        // The code is the body followed by the first 8 hex digits of the 3DES MAC over it, 118
        // characters in all.
        assertEquals(data + PBOCDES.PBOC3DesMac(data, express).substring(0, 8), code);
        assertEquals("60秒后自动刷新", status(qr));

        // the countdown runs; when the refresh time is up a new code comes, the stored key reused (same random)
        AppContext.getInstance().setSysTime(30_000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        int left = Integer.parseInt(status(qr).replace("秒后自动刷新", ""));
        assertTrue(left + " left", left > 20 && left <= 30);
        AppContext.getInstance().setSysTime(61_000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        code = awaitCode(qr, shown(qr));
        // A timed refresh keeps the same stored key, so random is unchanged, and the serial moves
        // from 01 to 02.
        assertEquals(key.getString("random"), code.substring(82, 90));
        assertEquals("02", code.substring(108, 110));

        // manual refresh; an expired key is fetched again
        key.put("failTime", System.currentTimeMillis() - 1);
        AppSharedPreferences.editorPutString("secretKeyParam", key.toJSONString());
        Screen.clickText(qr, "手动刷新");
        code = awaitCode(qr, shown(qr));
        assertNotEquals(key.getString("random"), code.substring(82, 90));
        assertEquals(storedKey().getString("random"), code.substring(82, 90));
        assertTrue(storedKey().getLongValue("failTime") > System.currentTimeMillis());
        assertEquals("03", code.substring(108, 110));

        // the serial number per device goes on in hex and wraps after FF
        AppSharedPreferences.editorPutInt(deviceId + "_qrCodeNo", 9);
        Screen.clickText(qr, "手动刷新");
        assertEquals("0A", awaitCode(qr, shown(qr)).substring(108, 110));
        AppSharedPreferences.editorPutInt(deviceId + "_qrCodeNo", 255);
        Screen.clickText(qr, "手动刷新");
        assertEquals("00", awaitCode(qr, shown(qr)).substring(108, 110));
    }

    @Test
    public void noNetworkShowsNetworkErrorTip() throws Exception {
        login("13500000002");
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        CommUtil.checkNet(RuntimeEnvironment.getApplication());
        QrCodeActivity qr = Robolectric.buildActivity(QrCodeActivity.class).setup().get();
        assertTrue(Screen.texts(qr.getWindow().getDecorView()).contains("网络不可用，请检查网络设置"));
        assertEquals("乘车码准备中…", status(qr));
        // No key was fetched, so nothing is stored.
        assertEquals(null, AppSharedPreferences.getString("secretKeyParam", null));
    }

    @Test
    public void terminalChargesShownCodeAndScreenFollowsPushes() throws Exception {
        login("13500000003");
        String token = AppContext.getInstance().getAppUserDto().getToken();
        // A balance of 1000 fen covers the 200 fen fare charged by scan.
        recharge(token, "1000");
        ActivityController<QrCodeActivity> first = Robolectric.buildActivity(QrCodeActivity.class).setup();
        assertEquals("成功", scan(awaitCode(first.get(), null)));
        // After a paid scan the activity opens XfcgActivity and finishes itself; it is torn down
        // before the result screen is built.
        TestServer.await(() -> shadowOf(first.get()).peekNextStartedActivity() != null);
        Intent paid = shadowOf(first.get()).getNextStartedActivity();
        assertEquals(XfcgActivity.class.getName(), paid.getComponent().getClassName());
        assertTrue(first.get().isFinishing());
        first.pause().stop().destroy();

        XfcgActivity xfcg = Robolectric.buildActivity(XfcgActivity.class, paid).setup().get();
        Screen.clickText(xfcg, "返回乘车码");
        // Back from the result screen, the per-device counter goes on, so the new code carries
        // serial 02.
        QrCodeActivity qr = Robolectric.buildActivity(QrCodeActivity.class, shadowOf(xfcg).getNextStartedActivity()).setup().get();
        String code = awaitCode(qr, null);
        assertEquals("02", code.substring(108, 110));

        // a tampered code fails the MAC; the screen shows the failure it is pushed
        char c = code.charAt(30);
        assertEquals("二维码校验失败", scan(code.substring(0, 30) + (c == '0' ? '1' : '0') + code.substring(31)));
        TestServer.await(() -> "扫码失败，请重新刷码".equals(status(qr)));

        // a code whose key fails within a second is refused once that second is past
        JSONObject key = storedKey();
        // The key is set to expire one second from now; a fresh code is still drawn with the full
        // 60-second countdown, yet the server refuses it once that second has passed.
        long failTime = System.currentTimeMillis() + 1000;
        key.put("failTime", failTime);
        AppSharedPreferences.editorPutString("secretKeyParam", key.toJSONString());
        Screen.clickText(qr, "手动刷新");
        code = awaitCode(qr, shown(qr));
        assertEquals("60秒后自动刷新", status(qr));
        // Waits 10 ms beyond failTime so the scan falls on the expired side.
        TestServer.await(() -> System.currentTimeMillis() > failTime + 10);
        assertEquals("二维码已过期，请刷新", scan(code));
        TestServer.await(() -> "扫码失败，请重新刷码".equals(status(qr)));
    }

    @Test
    public void binFormatterAndPbocRules() throws Exception {
        // Decimal values such as ptLength 90, countNum 100 and limitSingle 1000 come out as hex
        // 5A, 64 and 03E8; failTime 1525829131 becomes 5AF24E0B.
        QrCodeParam p = new QrCodeParam();
        p.setVersion("01");
        p.setAlgorithmStatus("00");
        p.setKeyNo("01");
        p.setPtLength("90");
        p.setCountNum("100");
        p.setOnlineno("111");
        p.setDeviceId("555");
        p.setFailTime("1525829131");
        p.setLimitSingle("1000");
        p.setUsefulTime("43200");
        p.setPtInfo("444");
        p.setRandom("333");
        p.setReservedField("00000000");
        p.setUserLength("10");
        p.setQrCodeCreatTime("1525785931");
        p.setQrCodeNo("10");
        // order by annotation (deviceId 7th though declared later), decimal fields as hex, left "0" fill to width
        assertEquals("0100015A64" + "0000000000000111" + "00000000000000000000000000000555" + "5AF24E0B" + "03E8" + "A8C0"
                + "00000444" + "00000333" + "00000000" + "0A" + "5AF1A54B" + "0A", BinFormatter.serialize(p));
        p.setQrCodeNo("256");
        assertEquals("100", BinFormatter.serialize(p).substring(108)); // too wide is not cut: the app wraps first
        p.setCountNum("");
        assertEquals("", BinFormatter.serialize(p)); // an empty decimal field fails the whole code

        // Fixed input and output pairs pin down the 2-key 3DES decryption and the MAC that the
        // ride code relies on.
        assertEquals("DB261B7B15BEF834", PBOCDES.doubleDesDecrypt("0123456789ABCDEFFEDCBA9876543210", "1122334455667788"));
        assertEquals("3E8047D5041FAA78", PBOCDES.PBOC3DesMac("0102030405060708090A0B0C0D", "0123456789ABCDEFFEDCBA9876543210"));
    }
}
