/*
 * Wraps Volley string requests in a fluent configuration object that also serves as the request's
 * success and error listener. A caller creates an instance, sets the callback, loading flag,
 * method (POST by default) and timeout, then calls send, which queues a UTF8_StringRequest on
 * SingleRequestQueue's shared queue. Responses are parsed into ResponseMsg and handled by code:
 * success goes to onSucess, an expired authorization sends the user to LoginActivity, and any
 * other code goes to onFail with an optional toast. Parse failures and transport errors both reach
 * onError.
 */
package cn.drarara.city.client.net.volley;

import android.app.Activity;
import android.content.Context;

import cn.drarara.city.client.AppContext;
import cn.drarara.city.client.activity.LoginActivity;
import cn.drarara.city.client.net.model.BaseReq;
import cn.drarara.city.client.net.model.ResponseMsg;
import cn.drarara.city.client.net.model.RetCodeEnum;
import cn.drarara.city.client.utils.CommUtil;
import cn.drarara.city.client.utils.IntentUtils;
import cn.drarara.city.client.utils.LogUtil;
import cn.drarara.city.client.utils.ToastUtils;
import cn.drarara.city.client.view.DialogUtils;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.Map;

public class NetUtils implements Response.Listener<String>, Response.ErrorListener {
    private Context context;

    /**
     * send reads this flag to show the progress dialog, and both callbacks read it to dismiss the
     * dialog, so set it before send.
     */
    private boolean isLoading = false;
    private int method = Request.Method.POST;
    /**
     * Taken from CommUtil when the instance is constructed.
     */
    private int timeout = CommUtil.getTimeout();
    private INetResult netResult;

    private NetUtils(Context context) {
        this.context = context;
    }

    /**
     * Uses the application context from AppContext.
     */
    public static NetUtils create() {
        return create(AppContext.getInstance());
    }

    public static NetUtils create(Context context) {
        return new NetUtils(context);
    }

    public static NetUtils create(Context context, INetResult netResult) {
        return new NetUtils(context).setNetResult(netResult);
    }

    public NetUtils setNetResult(INetResult netResult) {
        this.netResult = netResult;
        return this;
    }

    public NetUtils setLoading(boolean isLoading) {
        this.isLoading = isLoading;
        return this;
    }

    public NetUtils setMethod(int method) {
        this.method = method;
        return this;
    }

    public NetUtils setTimeout(int timeout) {
        this.timeout = timeout;
        return this;
    }

    @Override
    public void onResponse(String response) {
        // The dialog is dismissed before parsing, so it closes even when parsing fails.
        if (isLoading) DialogUtils.stopProgressDialog();

        ResponseMsg responseMsg = null;
        try {
            responseMsg =  transResult(response);
        } catch (Exception e) {
            LogUtil.e("解析返回的数据异常，data=" + response + ", error=" + e.getMessage(), e);
        }
        // A null result covers both a parse exception and a blank response, in which case
        // transResult has already called exit. In either case the callback receives a VolleyError.
        if (responseMsg == null) {
            onError(new VolleyError("返回数据格式不正确"));
        } else {
            onResponse(responseMsg);
        }
    }

    private void onResponse(ResponseMsg responseMsg) {
        String code = responseMsg.getCode();
        String retCode = responseMsg.getRetcode();
        String retMsg = responseMsg.getRetmsg();
        Object result = responseMsg.getData();
        // SUCCESS is checked against code only. The authorization check then matches either code
        // or retcode, and in that branch netResult gets no callback.
        if (RetCodeEnum.SUCCESS.getCode().equals(code)) { // 请求成功
            if (netResult != null) netResult.onSucess(result);
        } else if (RetCodeEnum.INVALIDITY_AUTHORIZATION.getCode().equals(code) || RetCodeEnum.INVALIDITY_AUTHORIZATION.getCode().equals(retCode)) { // 认证过期
            AppContext.getInstance().exit();
            // The last activity is read after exit(). It is then finished and also used as the
            // context that starts LoginActivity.
            Activity activity = AppContext.getInstance().getLastActivity();
            AppContext.getInstance().finishActivity(activity);
            IntentUtils.startActivity(activity, LoginActivity.class);
        } else {
            // A toast appears only when a callback exists and its onFail returns true.
            if (netResult != null && netResult.onFail(retCode, retMsg, result)) {
                ToastUtils.showToast(context, retMsg);
            }
        }
    }

    private ResponseMsg transResult(String data) {
        ResponseMsg responseMsg = null;
        // Whitespace-only data also counts as blank: "  " triggers exit and returns null.
        if (data == null || "".equals(data.trim())) {  //返回空数据时退出
            AppContext.getInstance().exit();
        } else {
            responseMsg = ResponseMsg.formJson(data, ResponseMsg.class);
        }
        return responseMsg;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        if (isLoading) DialogUtils.stopProgressDialog();
        onError(error);
    }

    private void onError(VolleyError error) {
        if (netResult != null) netResult.onError(error);
    }

    public void send(String url) {
        // The cast picks the Map overload, because a bare null would match both the BaseReq and
        // the Map versions and fail to compile.
        send(url, (Map<String, String>) null);
    }

    public void send(String url, BaseReq baseReq) {
        if (baseReq == null) {
            send(url, (Map<String, String>) null);
        } else {
            send(url, baseReq.toMap());
        }
    }

    public void send(String url, Map<String, String> params) {
        RequestQueue mRequestQueue = SingleRequestQueue.getRequestQueue(context);
        UTF8_StringRequest utf8StringRequest = new UTF8_StringRequest(method, url, this, this);
        // Null or empty maps are not passed to the request.
        if (params != null && params.size() > 0) utf8StringRequest.setmParams(params);
        // Timeout is in milliseconds, with zero retries and a backoff multiplier of 1.0.
        utf8StringRequest.setRetryPolicy(new DefaultRetryPolicy(timeout, 0, 1.0f));
        mRequestQueue.add(utf8StringRequest);
        // The dialog is started after the request is queued and is stopped in onResponse or
        // onErrorResponse.
        if (isLoading) DialogUtils.startProgressDialog(context);
    }
}
