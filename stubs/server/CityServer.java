/*
 * Stand-in for the app's server (no server of this app can be had):
 * a small working replacement that keeps users, SMS codes, tokens, balances, ride-code keys, orders and
 * push messages in memory, plus the SMS gateway (codes go to stdout) and a bus terminal call
 * (terminal/scan). Payments are stand-ins too: pay/order is taken as the payment's confirmation.
 * Run: java stubs/server/CityServer.java <port> [root]   (JDK 17, listens on 127.0.0.1, root "city")
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.X509EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class CityServer {
    static final String SUCCESS = "0000", EXPIRED = "1004", FAIL = "9999";
    static final long SMS_TTL = 5 * 60_000L, TOKEN_TTL = 30L * 24 * 3600_000, USEFUL_TIME = 12 * 3600_000L,
            LISTEN_WAIT = 30_000L, PIC_DAYS = 30L * 24 * 3600_000;
    static final long LIMIT_SINGLE = 5000, DEFAULT_FARE = 200; // 分
    static final int COUNT_NUM = 100;
    static final String TRANSFER_MASTER = "FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF", PIC_VERSION = "1",
            PIC_NAME = "nos_1487051254361", WX_APPID = "wxcitystandin0001", WX_PARTNER = "1900000001",
            WX_MERCHANT_KEY = "citystandinmerchantkey0000000001";
    static final String[] WAYS = {"", "支付宝", "微信支付", "银联支付"};
    static final SecureRandom RND = new SecureRandom();
    static final Object LOCK = new Object();

    static class User {
        String id, phone, pwd, nickname, sign, realname, certno, onlineno;
        byte[] key = random(16); // 乘车码过渡密钥
        long balance; // 分
        final List<Map<String, Object>> pushes = new ArrayList<>();
        final List<Rec> recs = new ArrayList<>();
    }

    record Session(User user, long expires) {}

    record Rec(long time, boolean recharge, long amount, long balance, String detail) {}

    static class Order {
        String no, state = "UNPAID";
        User user;
        int way;
        long fare;
    }

    record Code(String code, long expires) {}

    record Raw(int status, String type, byte[] body) {}

    static final Map<String, User> byPhone = new HashMap<>(), byOnlineno = new HashMap<>();
    static final Map<String, Session> sessions = new HashMap<>();
    static final Map<String, Code> codes = new HashMap<>();
    static final Map<String, Order> orders = new LinkedHashMap<>();
    static final Map<String, String> keySessions = new HashMap<>(); // security/getkey: token -> key
    static final Set<String> scanned = new HashSet<>();
    static int seq;

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8792;
        String root = args.length > 1 ? args[1] : "city";
        String ctx = "/" + root + "/";
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext(ctx, ex -> {
            try (ex) {
                Object r;
                try {
                    Map<String, String> q = params(ex);
                    String path = ex.getRequestURI().getPath().substring(ctx.length());
                    synchronized (LOCK) {
                        r = route(path, q, ex, ctx);
                    }
                } catch (Exception e) {
                    System.err.println(ex.getRequestURI() + ": " + e);
                    r = new Raw(400, "application/json;charset=UTF-8", json(reply(FAIL, "请求参数有误", null)).getBytes(StandardCharsets.UTF_8));
                }
                Raw raw = r instanceof Raw ? (Raw) r : new Raw(200, "application/json;charset=UTF-8", json(r).getBytes(StandardCharsets.UTF_8));
                ex.getResponseHeaders().set("Content-Type", raw.type());
                ex.sendResponseHeaders(raw.status(), raw.body().length == 0 ? -1 : raw.body().length);
                ex.getResponseBody().write(raw.body());
            }
        });
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        out("CityServer listening on 127.0.0.1:" + port);
    }

    static Object route(String path, Map<String, String> q, HttpExchange ex, String ctx) throws Exception {
        long now = System.currentTimeMillis();
        switch (path) {
            case "app/nowTime":
                return ok(now);
            case "appuser/smsAuthCode":
                return smsAuthCode(q, now);
            case "appuser/registSms":
                return regist(q, now);
            case "appuser/login":
                return login(q, now);
            case "appuser/findPwd":
                return findPwd(q, now);
            case "security/getkey":
                return getKey(q);
            case "security/checkSign":
                return q.getOrDefault("hexString", "").matches("([0-9A-F]{2}:){19}[0-9A-F]{2}") ? ok(true) : fail("签名格式不正确");
            case "security/comPicVersion":
                return picVersion(q, ex, ctx, now);
            case "pay/cancelOrder":
                return cancelOrder(q);
            case "terminal/scan":
                return scan(q, now);
            case "html/about.html":
                return page("关于", "<p>城市一卡通：乘车码乘车、余额查询、在线充值（支付宝、微信支付、银联支付）。</p>"
                        + "<p>服务器时间：" + time(now) + "</p>");
            default:
        }
        if (path.startsWith("file/")) {
            return file("file/nos".equals(path) ? q.getOrDefault("f", "") : path.substring(5));
        }
        Session s = session(q.get("token"), now);
        switch (path) {
            case "appuser/editPwd":
            case "appuser/editUserInfo":
            case "appuser/queryOddfare":
            case "appuser/logout":
            case "qrcode/qrCodekey":
            case "push/listen":
            case "pay/applyOrder":
            case "pay/order":
                if (s == null) return reply(EXPIRED, "登录已过期，请重新登录", null);
                break;
            case "html/transQuery.html":
            case "html/cz_query.html":
            case "html/xf_query.html":
                if (s == null) return new Raw(401, "text/html;charset=UTF-8", html("登录已过期", "<p>登录已过期，请重新登录</p>"));
                break;
            default:
                return new Raw(404, "application/json;charset=UTF-8", json(reply(FAIL, "接口不存在：" + path, null)).getBytes(StandardCharsets.UTF_8));
        }
        User u = s.user();
        switch (path) {
            case "appuser/editPwd":
                return editPwd(q, u);
            case "appuser/editUserInfo":
                if (!u.id.equals(q.get("id"))) return fail("用户不匹配");
                for (String k : new String[]{"nickname", "sign", "realname", "certno"}) {
                    String v = q.get(k);
                    if (v == null) continue;
                    switch (k) {
                        case "nickname" -> u.nickname = v;
                        case "sign" -> u.sign = v;
                        case "realname" -> u.realname = v;
                        default -> u.certno = v;
                    }
                }
                return ok(dto(q.get("token"), u));
            case "appuser/queryOddfare":
                return ok(yuan(u.balance));
            case "appuser/logout":
                sessions.remove(q.get("token"));
                LOCK.notifyAll();
                return ok(true);
            case "qrcode/qrCodekey":
                return ok(map("onlineno", u.onlineno, "random", hex(random(4)), "failTime", now + USEFUL_TIME,
                        "secretKey", hex(des("DESede", Cipher.ENCRYPT_MODE, k1k2k1(unhex(TRANSFER_MASTER)), u.key)),
                        "countNum", COUNT_NUM, "limitSingle", LIMIT_SINGLE, "usefulTime", USEFUL_TIME, "ptInfo", "00000000"));
            case "push/listen":
                long end = now + LISTEN_WAIT, left;
                while (u.pushes.isEmpty() && (left = end - System.currentTimeMillis()) > 0 && sessions.get(q.get("token")) == s) {
                    LOCK.wait(left);
                }
                List<Object> msgs = new ArrayList<>(u.pushes);
                u.pushes.clear();
                return ok(msgs);
            case "pay/applyOrder":
                return applyOrder(q, u, now);
            case "pay/order":
                return payOrder(q, u, now);
            case "html/transQuery.html":
                return records("交易查询", u, null);
            case "html/cz_query.html":
                return records("充值记录", u, true);
            default:
                return records("消费记录", u, false);
        }
    }

    // ---------------- users ----------------

    static Object smsAuthCode(Map<String, String> q, long now) {
        String type = q.get("type"), phone = q.get("phonenum");
        if (!"0".equals(type) && !"2".equals(type)) return fail("验证码类型不正确");
        if (!mobile(phone)) return ok(false);
        if ("0".equals(type) && byPhone.containsKey(phone)) return fail("该手机号已注册");
        if ("2".equals(type) && !byPhone.containsKey(phone)) return fail("该手机号未注册");
        String code = String.format("%06d", RND.nextInt(1_000_000));
        codes.put(type + ":" + phone, new Code(code, now + SMS_TTL));
        out("SMS " + phone + " " + code);
        return ok(true);
    }

    /** 核对并用掉验证码；返回出错提示，正确时返回 null */
    static String useCode(String type, String phone, String given, long now) {
        Code c = codes.get(type + ":" + phone);
        if (c == null || c.expires() < now) return "验证码已失效，请重新获取";
        if (!c.code().equals(given)) return "验证码不正确";
        codes.remove(type + ":" + phone);
        return null;
    }

    static Object regist(Map<String, String> q, long now) throws Exception {
        String phone = q.get("phonenum"), pwd = q.get("password");
        if (!mobile(phone)) return fail("手机号格式不正确");
        if (byPhone.containsKey(phone)) return fail("该手机号已注册");
        if (pwd == null || pwd.length() < 6) return fail("密码最少6位");
        String err = useCode("0", phone, q.get("smsAuthCode"), now);
        if (err != null) return fail(err);
        User u = new User();
        u.id = hex(random(16));
        u.phone = phone;
        u.pwd = sha256(pwd);
        u.nickname = "用户" + phone.substring(7);
        String stamp = new SimpleDateFormat("yyMMddHHmmss").format(new Date(now));
        do {
            u.onlineno = stamp + String.format("%04d", seq++ % 10000);
        } while (byOnlineno.containsKey(u.onlineno));
        byPhone.put(phone, u);
        byOnlineno.put(u.onlineno, u);
        return ok(map("id", u.id, "phonenum", phone, "onlineno", u.onlineno));
    }

    static Object login(Map<String, String> q, long now) throws Exception {
        User u = byPhone.get(q.get("phonenum"));
        if (u == null || !u.pwd.equals(sha256(q.getOrDefault("password", "")))) return fail("手机号或密码错误");
        String token = hex(random(16));
        sessions.put(token, new Session(u, now + TOKEN_TTL));
        return ok(dto(token, u));
    }

    static Object findPwd(Map<String, String> q, long now) throws Exception {
        String phone = q.get("phonenum"), pwd = q.get("password");
        User u = byPhone.get(phone);
        if (u == null) return fail("该手机号未注册");
        if (pwd == null || pwd.length() < 6) return fail("密码最少6位");
        String err = useCode("2", phone, q.get("smsAuthCode"), now);
        if (err != null) return fail(err);
        u.pwd = sha256(pwd);
        return ok(true);
    }

    static Object editPwd(Map<String, String> q, User u) throws Exception {
        String newPwd = q.get("newPwd");
        if (!u.id.equals(q.get("uuid"))) return fail("用户不匹配");
        if (!u.pwd.equals(sha256(q.getOrDefault("oldPwd", "")))) return fail("旧密码输入不正确");
        if (newPwd == null || newPwd.length() < 6) return fail("密码最少6位");
        if (!newPwd.equals(q.get("confirmPwd"))) return fail("两次输入密码不一致");
        u.pwd = sha256(newPwd);
        return ok(u.pwd);
    }

    static Session session(String token, long now) {
        Session s = token == null ? null : sessions.get(token);
        if (s != null && s.expires() < now) {
            sessions.remove(token);
            s = null;
        }
        return s;
    }

    static Map<String, Object> dto(String token, User u) {
        return map("token", token,
                "appUser", map("id", u.id, "phonenum", u.phone, "nickname", u.nickname, "password", u.pwd,
                        "sign", u.sign, "realname", u.realname, "certno", u.certno),
                "cityOnlineInfo", map("id", u.id, "onlineno", u.onlineno, "oddfareacc", yuan(u.balance)));
    }

    // ---------------- security (older code) ----------------

    /** 用送来的 RSA 公钥加密 {"token","key"}（PKCS1 分块），Base64 原样返回 */
    static Object getKey(Map<String, String> q) throws Exception {
        PublicKey pub = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(q.get("pubkey"))));
        String token = hex(random(16)), key = hex(random(16));
        keySessions.put(token, key);
        byte[] plain = json(map("token", token, "key", key)).getBytes(StandardCharsets.UTF_8);
        Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        c.init(Cipher.ENCRYPT_MODE, pub);
        int block = ((java.security.interfaces.RSAPublicKey) pub).getModulus().bitLength() / 8 - 11;
        java.io.ByteArrayOutputStream bo = new java.io.ByteArrayOutputStream();
        for (int i = 0; i < plain.length; i += block) bo.write(c.doFinal(plain, i, Math.min(block, plain.length - i)));
        return new Raw(200, "text/plain;charset=UTF-8", Base64.getEncoder().encode(bo.toByteArray()));
    }

    /** 客户端版本不同时返回当前启动页图片 {"objson": AppStartPic}，相同时回空 */
    static Object picVersion(Map<String, String> q, HttpExchange ex, String ctx, long now) {
        if (PIC_VERSION.equals(q.get("picVersion"))) return new Raw(200, "text/plain;charset=UTF-8", new byte[0]);
        String url = "http://" + ex.getRequestHeaders().getFirst("Host") + ctx + "file/nos?f=" + PIC_NAME;
        return map("objson", map("id", PIC_VERSION, "picUrl", url, "starttime", now, "endtime", now + PIC_DAYS, "picVersion", PIC_VERSION));
    }

    // ---------------- pay ----------------

    static Object applyOrder(Map<String, String> q, User u, long now) throws Exception {
        int way = Integer.parseInt(q.getOrDefault("way", "0"));
        long fare = Long.parseLong(q.getOrDefault("opFare", "0"));
        if (way < 1 || way > 3) return fail("不支持的支付方式");
        if (fare <= 0) return fail("充值金额不正确");
        Order o = new Order();
        o.no = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(now)) + String.format("%07d", seq++ % 10_000_000);
        o.user = u;
        o.way = way;
        o.fare = fare;
        orders.put(o.no, o);
        if (way == 1) {
            // The order string that the Alipay mobile SDK pays with normally also carries the
            // partner and seller ids, plus a sign with its sign_type. This one has only four
            // quoted fields and no sign, so no Alipay trade can come from it.
            return ok("out_trade_no=\"" + o.no + "\"&subject=\"账户充值\"&body=\"" + u.onlineno + "\"&total_fee=\"" + yuan(fare) + "\"");
        }
        // A UnionPay tn is issued by UnionPay's back end when a trade is submitted to it. Here the
        // order number itself is handed out as the tn.
        if (way == 3) return ok(o.no); // 银联交易流水号 tn
        // WeChat Pay issues the prepay id from its unified-order call. Here the id is made locally
        // as "wx" plus the order number, so WeChat holds no order for it, though the sign below
        // follows WeChat's app-payment rule (fields in name order, then &key=, then MD5).
        String nonce = hex(random(16)), ts = String.valueOf(now / 1000), prepay = "wx" + o.no;
        String sign = hex(MessageDigest.getInstance("MD5").digest(("appid=" + WX_APPID + "&noncestr=" + nonce + "&package=Sign=WXPay&partnerid="
                + WX_PARTNER + "&prepayid=" + prepay + "&timestamp=" + ts + "&key=" + WX_MERCHANT_KEY).getBytes(StandardCharsets.UTF_8)));
        return ok(map("appid", WX_APPID, "ordcode", o.no, "partnerid", WX_PARTNER, "prepayid", prepay,
                "packages", "Sign=WXPay", "noncestr", nonce, "timestamp", ts, "sign", sign));
    }

    /**
     * 支付结果通知：orderInfo 中含有该用户某笔订单的订单号即为该笔；不含任何订单号时（如银联的
     * result_data 未带 tn）取该用户同一支付方式最近一笔未付订单。该笔记为已付款并入账。
     */
    static Object payOrder(Map<String, String> q, User u, long now) {
        String info = q.getOrDefault("orderInfo", "");
        try {
            info = URLDecoder.decode(info, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            // 未转码的原样使用
        }
        int type = Integer.parseInt(q.getOrDefault("type", "0"));
        Order o = null;
        for (Order x : orders.values()) {
            if (x.user != u || x.way != type) continue;
            if (info.contains(x.no)) {
                o = x;
                break;
            }
            if ("UNPAID".equals(x.state)) o = x;
        }
        if (o == null) return fail("订单不存在");
        if ("PAID".equals(o.state)) return fail("订单已支付");
        if (!"UNPAID".equals(o.state)) return fail("订单已取消");
        o.state = "PAID";
        u.balance += o.fare;
        u.recs.add(new Rec(now, true, o.fare, u.balance, WAYS[o.way]));
        push(u, "recharge_tips", "充值提示", "您通过" + WAYS[o.way] + "充值" + yuan(o.fare) + "元已到账", now);
        push(u, "balance_change_tips", "余额变动提示", "充值" + yuan(o.fare) + "元，当前余额" + yuan(u.balance) + "元", now);
        return ok(map("outTradeNo", o.no, "opFare", o.fare, "oddFare", yuan(u.balance)));
    }

    static Object cancelOrder(Map<String, String> q) {
        Order o = orders.get(q.getOrDefault("outTradeNo", ""));
        if (o == null) return fail("订单不存在");
        if ("PAID".equals(o.state)) return fail("订单已支付，不能取消");
        o.state = "CANCELLED";
        return ok(true);
    }

    // ---------------- ride-code terminal ----------------

    /**
     * 终端扫码：content 为二维码文字（QrCodeParam 的 110 位十六进制 + MAC 前 8 位），fare 为票价（分）。
     * 版式：version 2, algorithmStatus 2, keyNo 2, ptLength 2, countNum 2, onlineno 16, deviceId 32,
     * failTime 8（秒）, limitSingle 4（分）, usefulTime 4（秒）, ptInfo 8, random 8, reserved 8, userLength 2,
     * qrCodeCreatTime 8（秒）, qrCodeNo 2+（其余）。
     */
    static Object scan(Map<String, String> q, long now) throws Exception {
        String content = q.getOrDefault("content", "").trim().toUpperCase();
        long fare = Long.parseLong(q.getOrDefault("fare", String.valueOf(DEFAULT_FARE)));
        if (content.length() < 118 || !content.matches("[0-9A-F]+")) return fail("无法识别的二维码");
        String data = content.substring(0, content.length() - 8), mac = content.substring(content.length() - 8);
        User u = byOnlineno.get(data.substring(10, 26));
        if (u == null) return fail("无效的乘车码：账户不存在");
        String err = null;
        if (!mac(data.length() % 2 == 0 ? data : data + "0", u.key).startsWith(mac)) err = "二维码校验失败";
        else if (Long.parseLong(data.substring(58, 66), 16) * 1000 < now) err = "二维码已过期，请刷新";
        else if (fare <= 0 || fare > Long.parseLong(data.substring(66, 70), 16)) err = "超出单笔限额";
        else if (scanned.contains(content)) err = "二维码已使用，请刷新";
        else if (u.balance < fare) err = "余额不足，请充值";
        if (err != null) {
            push(u, "qrcode_scan_fail", "乘车码扫码失败", err, now);
            return fail(err);
        }
        scanned.add(content);
        u.balance -= fare;
        u.recs.add(new Rec(now, false, fare, u.balance, "乘车"));
        push(u, "consume_tips", "消费提示", "乘车扣款" + yuan(fare) + "元", now);
        push(u, "balance_change_tips", "余额变动提示", "乘车消费" + yuan(fare) + "元，当前余额" + yuan(u.balance) + "元", now);
        return ok(map("onlineno", u.onlineno, "fare", fare, "oddFare", yuan(u.balance)));
    }

    static void push(User u, String code, String title, String message, long now) {
        u.pushes.add(map("code", code, "title", title, "message", message, "time", now));
        LOCK.notifyAll();
    }

    // ---------------- pages and files ----------------

    static Raw records(String title, User u, Boolean recharge) {
        StringBuilder sb = new StringBuilder("<table border=\"1\" cellspacing=\"0\"><tr><th>时间</th><th>类型</th><th>金额(元)</th><th>余额(元)</th></tr>");
        int n = 0;
        for (int i = u.recs.size() - 1; i >= 0; i--) {
            Rec r = u.recs.get(i);
            if (recharge != null && recharge != r.recharge()) continue;
            n++;
            sb.append("<tr><td>").append(time(r.time())).append("</td><td>").append(r.recharge() ? "充值(" + r.detail() + ")" : "消费(" + r.detail() + ")")
                    .append("</td><td>").append(r.recharge() ? "+" : "-").append(yuan(r.amount())).append("</td><td>").append(yuan(r.balance())).append("</td></tr>");
        }
        sb.append("</table>");
        return page(title, "<p>卡号：" + u.onlineno + "　余额：" + yuan(u.balance) + "元</p>" + (n == 0 ? "<p>暂无记录</p>" : sb.toString()));
    }

    static Raw page(String title, String body) {
        return new Raw(200, "text/html;charset=UTF-8", html(title, body));
    }

    static byte[] html(String title, String body) {
        return ("<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><meta name=\"viewport\" content=\"width=device-width\"><title>"
                + title + "</title></head><body><h3>" + title + "</h3>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8);
    }

    /** 文件：名字为字母数字._-，以 missing 开头的不存在；内容为由名字推出的固定 4096 字节 */
    static Raw file(String name) throws Exception {
        if (!name.matches("[A-Za-z0-9._-]+") || name.startsWith("missing")) {
            return new Raw(404, "text/plain;charset=UTF-8", ("文件不存在：" + name).getBytes(StandardCharsets.UTF_8));
        }
        byte[] body = new byte[4096];
        MessageDigest md = MessageDigest.getInstance("SHA-256");
        for (int i = 0; i < body.length; i += 32) {
            System.arraycopy(md.digest((name + "#" + i).getBytes(StandardCharsets.UTF_8)), 0, body, i, 32);
        }
        return new Raw(200, "application/octet-stream", body);
    }

    // ---------------- helpers ----------------

    static Map<String, Object> reply(String code, String msg, Object data) {
        return map("code", code, "retcode", code, "retmsg", msg, "data", data);
    }

    static Map<String, Object> ok(Object data) {
        return reply(SUCCESS, "成功", data);
    }

    static Map<String, Object> fail(String msg) {
        return reply(FAIL, msg, null);
    }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static String json(Object o) {
        if (o == null) return "null";
        if (o instanceof Number || o instanceof Boolean) return o instanceof BigDecimal b ? b.toPlainString() : o.toString();
        if (o instanceof Map<?, ?> m) {
            StringBuilder sb = new StringBuilder("{");
            for (Map.Entry<?, ?> e : m.entrySet()) sb.append(sb.length() > 1 ? "," : "").append(json(e.getKey().toString())).append(':').append(json(e.getValue()));
            return sb.append('}').toString();
        }
        if (o instanceof Collection<?> c) {
            StringBuilder sb = new StringBuilder("[");
            for (Object e : c) sb.append(sb.length() > 1 ? "," : "").append(json(e));
            return sb.append(']').toString();
        }
        StringBuilder sb = new StringBuilder("\"");
        for (char ch : o.toString().toCharArray()) {
            if (ch == '"' || ch == '\\') sb.append('\\').append(ch);
            else if (ch < 0x20) sb.append(String.format("\\u%04x", (int) ch));
            else sb.append(ch);
        }
        return sb.append('"').toString();
    }

    static Map<String, String> params(HttpExchange ex) throws Exception {
        Map<String, String> q = new HashMap<>();
        String body;
        try (InputStream in = ex.getRequestBody()) {
            body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        for (String part : (ex.getRequestURI().getRawQuery() == null ? "" : ex.getRequestURI().getRawQuery() + "&").concat(body).split("&")) {
            if (part.isEmpty()) continue;
            int i = part.indexOf('=');
            String k = i < 0 ? part : part.substring(0, i), v = i < 0 ? "" : part.substring(i + 1);
            q.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return q;
    }

    static boolean mobile(String phone) {
        return phone != null && phone.matches("1\\d{10}");
    }

    static BigDecimal yuan(long fen) {
        return BigDecimal.valueOf(fen, 2);
    }

    static String time(long ms) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(ms));
    }

    static String sha256(String s) throws Exception {
        return hex(MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8))).toLowerCase();
    }

    static byte[] random(int n) {
        byte[] b = new byte[n];
        RND.nextBytes(b);
        return b;
    }

    static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02X", x & 0xFF));
        return sb.toString();
    }

    static byte[] unhex(String s) {
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++) b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        return b;
    }

    static byte[] k1k2k1(byte[] k) {
        byte[] r = Arrays.copyOf(k, 24);
        System.arraycopy(k, 0, r, 16, 8);
        return r;
    }

    static byte[] des(String alg, int mode, byte[] key, byte[] data) throws Exception {
        Cipher c = Cipher.getInstance(alg + "/ECB/NoPadding");
        c.init(mode, new SecretKeySpec(key, alg));
        return c.doFinal(data);
    }

    /** PBOC MAC（ISO 9797-1 算法3）：补 80 00..，左 8 字节 DES-CBC，末块右 8 字节解密再左 8 字节加密，大写十六进制 */
    static String mac(String hexData, byte[] key) throws Exception {
        byte[] d = unhex(hexData), k1 = Arrays.copyOf(key, 8), k2 = Arrays.copyOfRange(key, 8, 16);
        byte[] buf = Arrays.copyOf(d, (d.length / 8 + 1) * 8), r = new byte[8];
        buf[d.length] = (byte) 0x80;
        for (int i = 0; i < buf.length; i += 8) {
            for (int j = 0; j < 8; j++) r[j] ^= buf[i + j];
            r = des("DES", Cipher.ENCRYPT_MODE, k1, r);
        }
        return hex(des("DES", Cipher.ENCRYPT_MODE, k1, des("DES", Cipher.DECRYPT_MODE, k2, r)));
    }

    static void out(String line) {
        System.out.println(line);
        System.out.flush();
    }
}
