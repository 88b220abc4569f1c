package cn.drarara.city.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.Service;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.Key;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;

import cn.drarara.city.client.activity.ErrorActivity;
import cn.drarara.city.client.entity.AppStartPic;
import cn.drarara.city.client.event.APPEventManager;
import cn.drarara.city.client.event.IAPPEventListener;
import cn.drarara.city.client.exception.BaseException;
import cn.drarara.city.client.exception.LogoutException;
import cn.drarara.city.client.exception.UnCeHandler;
import cn.drarara.city.client.net.api.converter.JsonResponseBodyConverter;
import cn.drarara.city.client.net.http.MultipartRequest;
import cn.drarara.city.client.net.http.NetUtils;
import cn.drarara.city.client.net.http.SingleRequestQueue;
import cn.drarara.city.client.page.PageManager;
import cn.drarara.city.client.services.UpdateDownload;
import cn.drarara.city.client.utils.AppSharedPreferences;
import cn.drarara.city.client.utils.FileHelper;
import cn.drarara.city.client.utils.SqliteData;
import cn.drarara.city.client.utils.UrlUtils;
import cn.drarara.city.client.utils.security.RSAUtil;
import cn.drarara.city.client.view.UpdateNotification;
import okhttp3.MediaType;
import okhttp3.ResponseBody;

/** The remaining entry points: network receiver, update service, crash handler, debug buttons, pages, old helpers. */
@RunWith(RobolectricTestRunner.class)
public class EntryPointsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private void setNetwork(boolean on) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(on ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    private int queuedKeyRequests() {
        int[] n = {0};
        SingleRequestQueue.getRequestQueue(app).cancelAll(r -> {
            if (r.getUrl().endsWith("security/getkey")) n[0]++;
            return false;
        });
        return n[0];
    }

    private void broadcastNetworkChange() {
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void networkChangeWithoutUuidRunsKeyExchange() throws Exception {
        TestServer.use();
        UrlUtils.UUID = "";
        setNetwork(false);
        broadcastNetworkChange();
        assertEquals(0, queuedKeyRequests());
        assertEquals("", UrlUtils.UUID);

        setNetwork(true);
        broadcastNetworkChange();
        TestServer.await(() -> !"".equals(UrlUtils.UUID));
        assertTrue(UrlUtils.UUID.matches("[0-9A-F]{32}"));
        assertTrue(NetUtils.KEY_MAP.get(UrlUtils.UUID).matches("[0-9A-F]{32}"));

        // a UUID already there: no new exchange
        String uuid = UrlUtils.UUID;
        broadcastNetworkChange();
        assertEquals(0, queuedKeyRequests());
        assertEquals(uuid, UrlUtils.UUID);
        UrlUtils.UUID = ""; // static: later tests start without the exchanged key
        NetUtils.KEY_MAP.clear();
    }

    @Test
    public void rsaDecryptsEveryBlockOfTheReplyAndRefusesAnotherKey() throws Exception {
        Map<String, Object> keys = RSAUtil.genKeyPair();
        byte[] plain = new byte[300];
        for (int i = 0; i < plain.length; i++) plain[i] = (byte) ('a' + i % 26);
        Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        c.init(Cipher.ENCRYPT_MODE, (Key) keys.get("RSAPublicKey"));
        java.io.ByteArrayOutputStream enc = new java.io.ByteArrayOutputStream();
        for (int i = 0; i < plain.length; i += 117) enc.write(c.doFinal(plain, i, Math.min(117, plain.length - i)));
        String reply = java.util.Base64.getEncoder().encodeToString(enc.toByteArray());
        assertEquals(new String(plain, StandardCharsets.UTF_8), RSAUtil.decryptByPrivateKey(reply, RSAUtil.getPrivateKey(keys)));
        try {
            RSAUtil.decryptByPrivateKey(reply, RSAUtil.getPrivateKey(RSAUtil.genKeyPair()));
            fail("decrypted under another key");
        } catch (Exception expected) {
        }
    }

    private UpdateDownload startUpdate(String url) {
        ServiceController<UpdateDownload> sc = Robolectric.buildService(UpdateDownload.class,
                new Intent().putExtra("url", url)).create();
        // not sc.startCommand, which idles the main looper: a quick download could end before the progress is read
        sc.get().onStartCommand(sc.getIntent(), 0, 1);
        return sc.get();
    }

    @Test
    public void updateServiceDownloadsAndAsksToInstall() throws Exception {
        TestServer.use();
        UpdateDownload service = startUpdate("file/city-2.0.apk");
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification progress = shadowOf(nm).getNotification(2);
        List<String> texts = Screen.texts(progress.contentView.apply(app, null));
        assertEquals(List.of("正在下载", "0%"), texts);
        assertEquals("开始下载...", ShadowToast.getTextOfLatestToast());

        TestServer.await(() -> shadowOf(service).isStoppedBySelf());
        assertNull(shadowOf(nm).getNotification(2));
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        File apk = new File(install.getData().getPath());
        assertEquals(new File(FileHelper.getInstance().getPath() + "download"), apk.getParentFile());
        assertTrue(apk.getName().matches("huichengtong_\\d+\\.apk"));
        assertEquals(4096, apk.length());
    }

    @Test
    public void updateServiceFailsOnMissingFileOrRefusingServer() throws Exception {
        TestServer.use();
        int closed;
        try (ServerSocket s = new ServerSocket(0)) { closed = s.getLocalPort(); }
        for (String url : new String[]{"file/missing.apk", "http://127.0.0.1:" + closed + "/city/file/a.apk"}) {
            UpdateDownload service = startUpdate(url);
            TestServer.await(() -> shadowOf(service).isStoppedBySelf());
            assertEquals(url, "下载失败，请稍候重试！", ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(app).getNextStartedActivity());
        }
        UpdateDownload restarted = Robolectric.buildService(UpdateDownload.class).create().get();
        assertEquals(Service.START_NOT_STICKY, restarted.onStartCommand(null, 0, 1)); // a sticky restart has no intent
        assertTrue(shadowOf(restarted).isStoppedBySelf());
    }

    @Test
    public void updateNotificationPostsWhatCallersPrepare() throws Exception {
        UpdateNotification un = new UpdateNotification(app);
        un.noti_update("file/city-2.0.apk");
        un.showNotification("新版本", "发现新版本", "点击下载");
        Notification n = shadowOf(un.getNManager()).getNotification(0);
        assertEquals("发现新版本", shadowOf(n).getContentTitle());
        Intent start = shadowOf(n.contentIntent).getSavedIntent();
        assertTrue(shadowOf(n.contentIntent).isServiceIntent());
        assertEquals(UpdateDownload.class.getName(), start.getComponent().getClassName());
        assertEquals("file/city-2.0.apk", start.getStringExtra("url"));

        File apk = new File(FileHelper.getInstance().getPath(), "a.apk");
        un.noti_install(apk);
        un.showNotification("下载完成", "下载完成", "点击安装");
        PendingIntent install = shadowOf(un.getNManager()).getNotification(1).contentIntent;
        assertTrue(shadowOf(install).isActivityIntent());
        assertEquals(apk.getPath(), shadowOf(install).getSavedIntent().getData().getPath());

        un.show("提示", "标题", "内容", new Intent(app, MainActivity.class));
        Notification shown = shadowOf(un.getNManager()).getNotification(1);
        assertEquals("内容", shadowOf(shown).getContentText());
        assertEquals(MainActivity.class.getName(), shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
        un.show("提示", "标题", "内容", new Intent(app, MainActivity.class).putExtra("page", "2"));
        PendingIntent again = shadowOf(un.getNManager()).getNotification(1).contentIntent;
        assertEquals("2", shadowOf(again).getSavedIntent().getStringExtra("page"));
    }

    @Test
    public void startPictureIsStoredWithItsUrlAndDownloadedAgainFromIt() throws Exception {
        TestServer.use();
        NetUtils.downLoad(); // nothing stored yet
        AppSharedPreferences.putAppInfo("picversion", "0");
        NetUtils.compPicVersion(app);
        String[] url = new String[1];
        TestServer.await(() -> (url[0] = SqliteData.query("app_start_pic", "select picurl from app_start_pic",
                c -> c.moveToFirst() ? c.getString(0) : null)) != null);
        assertTrue(url[0], url[0].endsWith("/city/file/nos?f=nos_1487051254361"));
        File pic = new File(FileHelper.getInstance().getPath() + "download/startpage/nos_1487051254361");
        assertTrue(pic.delete());
        NetUtils.downLoad();
        assertEquals(4096, pic.length());
    }

    @Test
    public void uncaughtExceptionShowsToastAndFinishesTopActivity() throws Exception {
        ErrorActivity top = Robolectric.buildActivity(ErrorActivity.class).setup().get();
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        assertTrue(handler instanceof UnCeHandler);
        Thread worker = new Thread(() -> handler.uncaughtException(Thread.currentThread(), new IllegalStateException("boom")));
        worker.start();
        TestServer.await(() -> !worker.isAlive());
        assertEquals("很抱歉,程序出现异常,即将退出.", ShadowToast.getTextOfLatestToast());
        assertTrue(top.isFinishing());
    }

    @Test
    public void debugButtonsDownloadPickAndShowError() throws Exception {
        TestServer.use();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        File pic = new File(FileHelper.getInstance().getPath() + "download/startpage/nos_1487051254361");
        Screen.clickText(main, "下载测试文件");
        assertEquals(4096, pic.length());

        for (int id : new int[]{R.id.btn_take_photo, R.id.btn_pick_photo, R.id.btn_cancel}) {
            Screen.clickText(main, "选择图片");
            assertTrue(main.menuWindow.isShowing());
            main.menuWindow.getContentView().findViewById(id).performClick();
            assertFalse(main.menuWindow.isShowing());
        }

        Screen.clickText(main, "错误页面");
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(ErrorActivity.class.getName(), next.getComponent().getClassName());
        ErrorActivity error = Robolectric.buildActivity(ErrorActivity.class, next).setup().get();
        assertTrue(Screen.texts(error.getWindow().getDecorView()).contains("出错了"));
    }

    @Test
    public void fileHelperFailsWithoutLeavingAFile() throws Exception {
        TestServer.use();
        File missing = new File(FileHelper.getInstance().getPath() + "download/startpage/missing.png");
        try {
            FileHelper.getInstance().downLoadFile(UrlUtils.server_base() + "file/missing.png", "/startpage/", "missing.png");
            fail("no error for a missing file");
        } catch (IOException expected) {
        }
        assertFalse(missing.exists());
    }

    private final List<Object> updates = new ArrayList<>();
    private final IAPPEventListener recorder = e -> {
        if ("event_pagedata_update".equals(e.getEventTarget())) updates.add(e.getParams());
    };

    private void serverMessage(String url, String result) {
        JSONObject msg = new JSONObject();
        msg.put("url", url);
        msg.put("result", result);
        APPEventManager.getInstance().notifyListeners("event_servermsg_received", msg);
    }

    private void regist(String url, String type, String params) {
        PageManager.getInstance().registEvent(url, type, JSON.parseObject(params));
    }

    @Test
    public void pageEventRunsRegisteredActionAndSendsUpdate() throws Exception {
        APPEventManager.getInstance().addListener(recorder);
        try {
            regist("appuser/queryOddfare", PageManager.EVENTTYPE_SET, "{\"key\":\"balance\"}");
            serverMessage("appuser/queryOddfare", "12.50");
            assertEquals("12.50", AppContext.getInstance().getData("balance"));
            assertEquals(List.of("balance"), updates);
        } finally {
            APPEventManager.getInstance().removeListener(recorder);
        }
    }

    @Test
    public void pageActionsUpdateMemoryAndSavedData() throws Exception {
        APPEventManager.getInstance().addListener(recorder);
        try {
            AppContext ctx = AppContext.getInstance();
            serverMessage("u/none", "x"); // not registered: nothing
            regist("u/save", PageManager.EVENTTYPE_SAVE, "{\"key\":\"s\"}");
            serverMessage("u/save", "v1");
            serverMessage("u/save", "v2"); // a registration runs once
            assertEquals("v1", AppSharedPreferences.getString("s", null));
            regist("u/save", PageManager.EVENTTYPE_SAVE, "{\"key\":\"s\"}");
            serverMessage("u/save", "null"); // "null" is not saved
            assertEquals("v1", AppSharedPreferences.getString("s", null));

            for (String v : new String[]{"a", "b", "c"}) {
                regist("u/addSet", PageManager.EVENTTYPE_ADDSET, "{\"key\":\"list\"}");
                serverMessage("u/addSet", v);
                regist("u/addSave", PageManager.EVENTTYPE_ADDSAVE, "{\"key\":\"saved\"}");
                serverMessage("u/addSave", v);
            }
            regist("u/removeSet", PageManager.EVENTTYPE_REMOVESET, "{\"key\":\"list\",\"index\":1}");
            serverMessage("u/removeSet", "");
            regist("u/removeSave", PageManager.EVENTTYPE_REMOVESAVE, "{\"key\":\"saved\",\"index\":0}");
            serverMessage("u/removeSave", "");
            assertEquals("[\"a\",\"c\"]", ctx.getData("list"));
            assertEquals("[\"b\",\"c\"]", AppSharedPreferences.getString("saved", null));

            regist("u/del", PageManager.EVENTTYPE_DEL, "{\"key\":\"list\"}");
            serverMessage("u/del", ""); // in memory: removed there, saved data kept
            regist("u/del", PageManager.EVENTTYPE_DEL, "{\"key\":\"saved\"}");
            serverMessage("u/del", ""); // not in memory: the saved data goes
            assertNull(ctx.getData("list"));
            assertNull(AppSharedPreferences.getString("saved", null));
            assertEquals("v1", AppSharedPreferences.getString("s", null));
            assertEquals(12, updates.size()); // every run registration, once each
        } finally {
            APPEventManager.getInstance().removeListener(recorder);
        }
    }

    @Test
    public void multipartBodyMatchesItsContentType() throws Exception {
        MultipartRequest req = new MultipartRequest("http://127.0.0.1/up", s -> { }, e -> { });
        File f = File.createTempFile("head", ".png");
        Files.write(f.toPath(), new byte[]{1, 2, 3});
        req.addStringPart("nickname", "小明");
        req.addBinaryPart("raw", new byte[]{9});
        req.addFilePart("head", f);
        String type = req.getBodyContentType();
        assertTrue(type, type.matches("multipart/form-data;boundary=[-_0-9a-zA-Z]{30}"));
        String b = "--" + type.substring(type.indexOf('=') + 1);
        String expected = b + "\r\nContent-Type: text/plain; charset=UTF-8\r\nContent-Disposition: form-data; name=\"nickname\"\r\n"
                + "Content-Transfer-Encoding: 8bit\r\n\r\n小明\r\n"
                + b + "\r\nContent-Type: application/octet-stream\r\nContent-Disposition: form-data; name=\"raw\"; filename=\"no-file\"\r\n"
                + "Content-Transfer-Encoding: binary\r\n\r\n\u0009\r\n"
                + b + "\r\nContent-Type: application/octet-stream\r\nContent-Disposition: form-data; name=\"head\"; filename=\"" + f.getName() + "\"\r\n"
                + "Content-Transfer-Encoding: binary\r\n\r\n\u0001\u0002\u0003\r\n"
                + b + "--\r\n";
        assertEquals(expected, new String(req.getBody(), StandardCharsets.UTF_8));
    }

    private static <T> T convert(Class<T> type, String body) throws IOException {
        return new JsonResponseBodyConverter<T>(type).convert(ResponseBody.create(MediaType.parse("application/json"), body));
    }

    @Test
    public void jsonConverterReadsDataAndThrowsOnFailure() throws Exception {
        AppStartPic pic = convert(AppStartPic.class,
                "{\"retcode\":\"00\",\"retmsg\":\"success\",\"data\":{\"id\":\"7\",\"picUrl\":\"file/nos?f=p\",\"picVersion\":\"2\"}}");
        assertEquals("7", pic.getId());
        assertEquals("file/nos?f=p", pic.getPicUrl());
        assertEquals("token1", convert(String.class, "{\"retcode\":\"00\",\"retmsg\":\"success\",\"data\":\"token1\"}"));
        assertNull(convert(String.class, "{\"retcode\":\"00\",\"retmsg\":\"success\"}"));
        String[][] failures = {{"{\"retcode\":\"01\",\"retmsg\":\"手机号已注册\"}", "手机号已注册"},
                {"{\"retcode\":\"00\",\"retmsg\":\"fail\"}", "fail"}, {"<html>", "数据格式不正确"}};
        for (String[] f : failures) {
            try {
                convert(String.class, f[0]);
                fail(f[0]);
            } catch (BaseException e) {
                assertFalse(e instanceof LogoutException);
                assertEquals(f[1], e.getMessage());
            }
        }
        try {
            convert(String.class, "");
            fail("empty body");
        } catch (LogoutException expected) {
        }
    }
}
