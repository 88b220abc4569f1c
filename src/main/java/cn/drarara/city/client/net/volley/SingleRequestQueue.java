/*
 * Keeps one lazily created, process-wide Volley RequestQueue and offers static helpers that send
 * string requests on it. getRequestQueue chooses a queue backed by SSLHurlStack or Volley's
 * default stack from the configured HTTP_HEAD value. sendNet checks connectivity, builds a
 * UTF8_StringRequest with the shared timeout and no retries, queues it, and can show a progress
 * dialog. sendNetPost and sendNetGet call sendNet with no error listener and no dialog.
 */
package cn.drarara.city.client.net.volley;

import android.content.Context;

import cn.drarara.city.client.utils.CommUtil;
import cn.drarara.city.client.utils.ToastUtils;
import cn.drarara.city.client.utils.UrlUtils;
import cn.drarara.city.client.view.DialogUtils;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.Volley;

import java.util.Map;

/**
 * @Description:发送请求类
 */
public class SingleRequestQueue {
    private static RequestQueue mRequestQueue;

    public static synchronized RequestQueue getRequestQueue(Context context) {
        if (mRequestQueue == null) {
            String httpHeader = UrlUtils.getString("HTTP_HEAD", "HTTP").toLowerCase();
            synchronized (SingleRequestQueue.class) {
                if (mRequestQueue == null) {
                    if ("https://".equals(httpHeader)) {
                        SSLHurlStack stack = new SSLHurlStack(context);
                        mRequestQueue = Volley.newRequestQueue(context, stack);
                    } else {
                        mRequestQueue = Volley.newRequestQueue(context);
                    }
                }
            }
        }
        return mRequestQueue;
    }

    public static void sendNetPost(Context context, String url, Map<String, String> params, final Response.Listener<String> listener) {
        sendNet(context, url, params, Request.Method.POST, listener, null, false);
    }

    public static void sendNetGet(Context context, String url, final Response.Listener<String> listener) {
        sendNet(context, url, null, Request.Method.GET, listener, null, false);
    }


    /**
     * @param context       上下文
     * @param url           访问的URL
     * @param params        参数
     * @param method        http请求方式 Post or Get
     * @param listener      监听
     * @param errorListener 错误监听
     * @param isLoading     是否显示加载框
     */
    public static void sendNet(Context context, String url, Map<String, String> params, int method, final Response.Listener<String> listener, Response.ErrorListener errorListener, boolean isLoading) {
        int netState = CommUtil.getNetState();
        // With no network, only a toast is shown; neither listener is called and nothing is
        // queued.
        if (netState == CommUtil.NONET) { // 无网络
            ToastUtils.showToast(context, "无网络连接");
        } else {
            RequestQueue requestQueue = getRequestQueue(context);

            UTF8_StringRequest utf8StringRequest = new UTF8_StringRequest(method, url, listener, errorListener);
            utf8StringRequest.setmParams(params);
            // Timeout comes from CommUtil, with zero retries and a backoff multiplier of 1.0.
            utf8StringRequest.setRetryPolicy(new DefaultRetryPolicy(CommUtil.getTimeout(), 0, 1.0f));
            requestQueue.add(utf8StringRequest);
            if (isLoading) DialogUtils.startProgressDialog(context);
        }
    }


}
