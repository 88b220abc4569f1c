package cn.drarara.city.client.net.volley;

import android.content.Context;

import com.android.volley.toolbox.HurlStack;

import javax.net.ssl.HttpsURLConnection;

/**
 * @Description:HTTP_HEAD 为 https:// 时使用的连接栈, 用系统默认的证书校验
 */
public class SSLHurlStack extends HurlStack {

    public SSLHurlStack(Context context) {
        super(null, HttpsURLConnection.getDefaultSSLSocketFactory());
    }
}
