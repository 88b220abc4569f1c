package cn.drarara.city.client;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import cn.drarara.city.client.event.PushManage;
import cn.drarara.city.client.net.volley.SingleRequestQueue;
import cn.drarara.city.client.utils.AppSharedPreferences;
import cn.drarara.city.client.utils.SqliteData;
import cn.drarara.city.client.utils.UrlUtils;

/** The server stand-in of stubs/server, started once per test JVM on a free loopback port. */
public final class TestServer {
    private static int port;
    private static final List<String> output = new CopyOnWriteArrayList<>();

    public static synchronized int start() throws Exception {
        if (port == 0) {
            try (ServerSocket s = new ServerSocket(0)) { port = s.getLocalPort(); }
            String java = System.getProperty("java.home") + "/bin/java";
            Process p = new ProcessBuilder(java, "stubs/server/CityServer.java", String.valueOf(port))
                    .redirectErrorStream(true).start();
            Runtime.getRuntime().addShutdownHook(new Thread(p::destroy));
            CountDownLatch ready = new CountDownLatch(1);
            Thread reader = new Thread(() -> {
                try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream(), StandardCharsets.UTF_8))) {
                    for (String line; (line = r.readLine()) != null; ) {
                        output.add(line);
                        if (line.contains("listening")) ready.countDown();
                    }
                } catch (Exception ignored) {
                }
            });
            reader.setDaemon(true);
            reader.start();
            if (!ready.await(60, TimeUnit.SECONDS)) throw new IllegalStateException("server did not start: " + output);
        }
        return port;
    }

    /**
     * Points the app (already created by Robolectric) at the running server, as a new app process: the
     * statics an earlier test left (cached preferences and the user read from them, the open database,
     * the push manager and its held poll) are dropped.
     */
    public static void use() throws Exception {
        point();
        PushManage push = (PushManage) field(PushManage.class, "instance").get(null);
        String token = push == null ? null : (String) field(PushManage.class, "listenToken").get(push);
        if (token != null) post("appuser/logout", "token", token, "deviceId", "test");
        SingleRequestQueue.getRequestQueue(AppContext.getInstance()).cancelAll(request -> true);
        field(PushManage.class, "instance").set(null, null);
        field(AppSharedPreferences.class, "sharedPreferences").set(null, null);
        field(AppSharedPreferences.class, "appConfigSp").set(null, null);
        field(SqliteData.class, "db").set(null, null);
        AppContext.getInstance().exit();
    }

    /** Points the app at the running server (again, after a test pointed it elsewhere). */
    public static void point() throws Exception {
        UrlUtils.setServerHost("127.0.0.1");
        UrlUtils.setServerPort(String.valueOf(start()));
    }

    private static Field field(Class<?> c, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    /** The last SMS code the gateway stand-in wrote for that phone number. */
    public static String smsCode(String phone) {
        String code = null;
        for (String line : output) {
            if (line.startsWith("SMS " + phone + " ")) code = line.substring(line.lastIndexOf(' ') + 1);
        }
        return code;
    }

    /** A form post straight to the server, as another party (the terminal, a test) sends it. */
    public static String post(String path, String... keyValues) throws Exception {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < keyValues.length; i += 2) {
            if (body.length() > 0) body.append('&');
            body.append(keyValues[i]).append('=').append(URLEncoder.encode(keyValues[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(UrlUtils.server_base() + path).openConnection();
        c.setDoOutput(true);
        try (OutputStream o = c.getOutputStream()) { o.write(body.toString().getBytes(StandardCharsets.UTF_8)); }
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    /** A user registered straight on the server (SMS code from its output); returns the login reply's data. */
    public static String registerAndLogin(String phone, String password) throws Exception {
        post("appuser/smsAuthCode", "type", "0", "phonenum", phone, "deviceId", "test");
        await(() -> smsCode(phone) != null); // the output reader may not have the SMS line yet
        post("appuser/registSms", "deviceId", "test", "phonenum", phone, "password", password, "smsAuthCode", smsCode(phone));
        return com.alibaba.fastjson.JSON.parseObject(post("appuser/login", "phonenum", phone, "password", password,
                "deviceId", "test")).getString("data");
    }

    /** Runs the main looper until the condition holds (replies come back on it). */
    public static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    private TestServer() {
    }
}
