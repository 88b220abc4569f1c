/*
 * Loads server settings and other keys from the config.properties asset and builds service URLs
 * from them. init must run before getString, the typed getters or isDebug read prop, or they throw
 * NullPointerException; LogUtil calls isDebug on every log. init copies ten server fields out of
 * the properties, and the setters can later replace some of those copies. The typed getters always
 * read the loaded properties directly.
 */
package cn.drarara.city.client.utils;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * 服务器地址
 *
 */
public class UrlUtils {
    /**
     * 关于
     */
    public static final String ABOUT = "html/about.html";

    /**
     * 交易查询
     */
    public static final String TRANSACTION_RECORD = "html/transQuery.html";

    /**
     * 充值查询
     */
    public static final String RECHARGE_RECORD = "html/cz_query.html";

    /**
     * 消费查询
     */
    public static final String CONSUME_RECORD = "html/xf_query.html";

    /**
     * UUID
     */
    public static String UUID = "";
    private static final String config_file = "config.properties";
    /**
     * This is null until init runs; an asset that fails to load leaves it empty, not null.
     */
    private static Properties prop;
    /**
     * These are copied from prop by init. Setters for eight of them can replace the values
     * afterwards, and a later init reloads all ten from the asset.
     */
    private static String server_host;
    private static String server_port;
    private static String server_root;
    private static String server_main;
    private static String server_login;
    private static String server_regist;
    private static String server_appid;
    private static String server_rpid;
    private static String server_customerCode;
    private static String server_customerunitcode;

    public static String serverHost() {
        return server_host;
    }

    public static String serverPort() {
        return server_port;
    }

    public static String serverRoot() {
        return server_root;
    }

    public static String serverMain() {
        return server_main;
    }

    /**
     * Returns the raw configured login path, whereas server_login() puts the server base in front
     * of it.
     */
    public static String serverLogin() {
        return server_login;
    }

    public static String serverRegist() {
        return server_regist;
    }

    public static String serverAppid() {
        return server_appid;
    }

    public static String serverRpid() {
        return server_rpid;
    }

    public static String serverCustomerunitcode() {
        return server_customerunitcode;
    }

    public static String servercustomerCode() {
        return server_customerCode;
    }

    public static void setServerHost(String host) {
        server_host = host;
    }

    public static void setServerPort(String port) {
        server_port = port;
    }

    public static void setServerRoot(String root) {
        server_root = root;
    }

    public static void setServerMain(String main) {
        server_main = main;
    }

    public static void setServerAppid(String appid) {
        server_appid = appid;
    }

    public static void setServerRpid(String rpid) {
        server_rpid = rpid;
    }

    public static void setServercustomerCode(String customerCode) {
        server_customerCode = customerCode;
    }

    public static void setServerCustomerunitcode(String customerunitcode) {
        server_customerunitcode = customerunitcode;
    }

    public static void init(Context context) {
        prop = new Properties(); //属性集合对象
        try {
            AssetManager assetManager = context.getAssets();
            InputStream is = assetManager.open(config_file);
            prop.load(is); //将属性文件流装载到Properties对象中
            is.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        server_host = prop.getProperty("server_host");
        server_port = prop.getProperty("server_port");
        server_root = prop.getProperty("server_root");
        server_main = prop.getProperty("server_main");
        server_login = prop.getProperty("server_login");
        server_regist = prop.getProperty("server_regist");
        server_appid = prop.getProperty("server_appid");
        server_rpid = prop.getProperty("server_rpid");
        server_customerCode = prop.getProperty("server_customerCode");
        server_customerunitcode = prop.getProperty("server_customerunitcode");
    }

    /**
     * 获取正式服地址
     *
     * @return host + root
     */
    public static final String server_base() {
        // HTTP_HEAD must be configured, because a null value makes the StringBuffer constructor
        // throw. After the head come host:port/ and then root/ when root is not blank: host h,
        // port 8080 and root app give h:8080/app/, and a blank root gives h:8080/.
        StringBuffer sb = new StringBuffer(getString("HTTP_HEAD"));
        sb.append(server_host + ":" + server_port + "/");
        if (server_root != null && !("").equals(server_root.trim())) {
            sb.append(server_root + "/");
        }
        return sb.toString();
    }

    /**
     * 获取正式服应用地址
     *
     * @return serverBase + main
     */
    public static final String server_url() {
        // server_base always ends with a slash, so the path is appended directly: base h:8080/app/
        // and main index give h:8080/app/index.
        return server_base() + server_main;
    }

    /**
     * 获取登录地址
     *
     * @return serverBase + login
     */
    public static final String server_login() {
        return server_base() + server_login;
    }

    /**
     * 获取注册地址
     *
     * @return serverBase + regist
     */
    public static final String server_regist() {
        return server_base() + server_regist;
    }

    /**
     * 判断当前是否是调试模式
     */
    public static boolean isDebug() {
        // True only when mode.debug is present and equals true, ignoring case; a missing key or
        // any other text means false.
        return getBoolean("mode.debug", false);
    }

    public static String getString(String key) {
        return getString(key, null);
    }

    public static int getInt(String key) {
        return getInt(key, 0);
    }

    public static double getDouble(String key) {
        return getDouble(key, 0d);
    }

    public static long getLong(String key) {
        return getLong(key, 0l);
    }

    public static boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    public static String getString(String key, String defV) {
        return prop.getProperty(key, defV);
    }

    public static int getInt(String key, int defV) {
        // A missing key, or text Integer.valueOf cannot parse, keeps defV: 12 gives 12, while abc,
        // 12 with a trailing space and 99999999999 all give defV.
        String value = getString(key);
        if (value != null) {
            try {
                defV = Integer.valueOf(value);
            } catch (Exception e) {
            }
        }
        return defV;
    }

    public static double getDouble(String key, double defV) {
        String value = getString(key);
        if (value != null) {
            try {
                // Double.valueOf trims surrounding whitespace and accepts exponents, so 1e3 with
                // spaces around it gives 1000.0.
                defV = Double.valueOf(value);
            } catch (Exception e) {
            }
        }
        return defV;
    }

    public static long getLong(String key, long defV) {
        String value = getString(key);
        if (value != null) {
            try {
                defV = Long.valueOf(value);
            } catch (Exception e) {
            }
        }
        return defV;
    }

    public static boolean getBoolean(String key, boolean defV) {
        String value = getString(key);
        if (value != null) {
            try {
                // Boolean.valueOf never throws, so any present value overrides defV: yes or 1
                // gives false even when defV is true, and only a missing key returns defV.
                defV = Boolean.valueOf(value);
            } catch (Exception e) {
            }
        }
        return defV;
    }

}
