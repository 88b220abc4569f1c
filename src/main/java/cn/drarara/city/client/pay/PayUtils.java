/*
 * Runs one payment through Alipay, WeChat or UnionPay. pay stores the caller's activity, callback,
 * channel and login token in static fields and requests an order from the server. netCallBack
 * hands the returned order data to the channel's starter, which records the order number in
 * PAY_ORDCODE. Results come back through alipayResult (via m_handler), wxpayResult or
 * unionpayResult, leading to payResult on success or payCancel on failure; each reports to the
 * server and then calls done. Since all state is static, a second pay call before the first ends
 * replaces the callback and order number the first would use.
 */
package cn.drarara.city.client.pay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import cn.drarara.city.client.AppContext;
import cn.drarara.city.client.activity.LoginActivity;
import cn.drarara.city.client.entity.AppUserDto;
import cn.drarara.city.client.net.model.req.PayCancelReq;
import cn.drarara.city.client.net.model.req.PayResultReq;
import cn.drarara.city.client.net.model.req.PaymentReq;
import cn.drarara.city.client.net.volley.NetResult;
import cn.drarara.city.client.net.volley.NetUtils;
import cn.drarara.city.client.pay.alipay.PayResult;
import cn.drarara.city.client.pay.wxpay.WXInfoBean;
import cn.drarara.city.client.utils.ToastUtils;
import cn.drarara.city.client.utils.UrlUtils;

import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.android.volley.VolleyError;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.unionpay.UPPayAssistEx;

import java.net.URLEncoder;

/**
 * 支付工具
 *
 */
public class PayUtils {

    /**
     * Set only by pay and read by every later step, including payResult and payCancel.
     */
    private static IPayCallback m_ipayCallback;
    private static IPayCallback.PayType m_payType;
    private static Activity m_activity;
    private static String m_token;
    private final static int MSG_ALIPAY = 1;
    /**
     * Holds the current order number, set by the channel starter and sent in payCancel. WeChat
     * success also reports it as the order info.
     */
    private static String PAY_ORDCODE = "";// 返回的订单号
    /**
     * Holds the WeChat app id from the last WeChat order, exposed through APP_ID().
     */
    private static String app_id = "";

    public static String APP_ID() {
        return app_id;
    }

    public static String PAY_ORDCODE() {
        return PAY_ORDCODE;
    }

    /**
     * 支付
     *
     * @param activity     activity
     * @param payType      支付类型
     * @param money        支付金额
     * @param iPayCallback 回调方法
     */
    public static void pay(Activity activity, IPayCallback.PayType payType, long money, IPayCallback iPayCallback) {
        // Without a logged-in user no order is requested: AppContext.finishActivity runs and the
        // login screen opens, and the callback is never called.
        AppUserDto user = AppContext.getInstance().getAppUserDto();
        if (user == null) {
            ToastUtils.showToast(activity, "您尚未登录，请先登录！");
            AppContext.getInstance().finishActivity();
            activity.startActivity(new Intent(activity, LoginActivity.class));

        } else {
            m_token = user.getToken();
            m_ipayCallback = iPayCallback;
            m_activity = activity;
            m_payType = payType;

            //获取支付订单
            PaymentReq req = new PaymentReq();
            req.setToken(m_token);
            req.setOpFare(money);
            req.setOpdt(AppContext.getInstance().getNowTime());
            // way carries the channel id, for example 2 for WXPAY.
            req.setWay(payType.getId());

            NetUtils.create(m_activity, netCallBack).setLoading(true).send(m_payType.getUrl(), req);
        }
    }

    private static NetResult netCallBack = new NetResult() {
        @Override
        public void onSucess(Object result) {
            // The reply is used as text: a key=value string for Alipay, JSON for WeChat, and the
            // transaction number itself for UnionPay.
            String payinfo = result.toString();
            if (m_payType == IPayCallback.PayType.ALIPAY) {
                alipay(payinfo);
            } else if (m_payType == IPayCallback.PayType.WXPAY) {
                wxpay(payinfo);
            } else if (m_payType == IPayCallback.PayType.UNIONPAY) {
                unionpay(payinfo);
            } else {
                m_ipayCallback.fail(IPayCallback.PayStatus.FAIL, "-1", "未知的支付类型");
            }
        }

        @Override
        public void onError(VolleyError error) {
            // Failure to get an order is reported with GETORDER and code "-1", and done is not
            // called.
            m_ipayCallback.fail(IPayCallback.PayStatus.GETORDER, "-1", error.getMessage());
        }
    };

    /**
     * Runs only after a channel confirms payment. The page gets SUCCESS and success first; then
     * the order info goes to PAY_RESULT with the channel id and token, and done reports whether
     * the server answered.
     */
    private static void payResult(int type, String orderInfo) {

        //回调至相应的页面的支付完成处理方法
        m_ipayCallback.progress(IPayCallback.PayStatus.SUCCESS);
        m_ipayCallback.success(orderInfo);

        //订单信息转码
        try {
            // If encoding throws, the order info is sent unencoded.
            orderInfo = URLEncoder.encode(orderInfo, "UTF-8");
        } catch (Exception e) {
        }

        //返回支付结果至服务器
        PayResultReq req = new PayResultReq();
        req.setType(type);
        req.setOrderInfo(orderInfo);
        req.setToken(m_token);
        NetUtils.create(m_activity, new NetResult() {
            @Override
            public void onSucess(Object result) {
                // 通知支付成功与否
                if (result == null) {
                    // A null reply counts as not done; any non-null reply counts as done.
                    m_ipayCallback.done(m_payType, false);
                } else {
                    m_ipayCallback.done(m_payType, true);
                }
            }

            @Override
            public void onError(VolleyError error) {
                // A network error still reports done with true, after the page has already
                // received success.
                m_ipayCallback.done(m_payType, true);
            }
        }).setLoading(true).send(PayConstants.PAY_RESULT, req);
    }

    /**
     *
     * 按照指定支付结果取消订单
     *
     * @param ordcode 订单号
     * @param payRet 支付状态
     * @param payRetDesc 状态描述
     */
    private static void payCancel(String ordcode, String payRet, String payRetDesc) {

        //回调至相应的页面的支付完成处理方法
        m_ipayCallback.progress(IPayCallback.PayStatus.CANCELPAY);

        //返回结果至服务器
        PayCancelReq req = new PayCancelReq();
        // A null description is sent as an empty string. The callback gets CANCELPAY before the
        // request and done(type, false) after it, whether the request succeeds or fails.
        req.setOutTradeNo(ordcode);
        req.setPayret(payRet);
        req.setPayretdes(payRetDesc == null ? "" : payRetDesc);
        NetUtils.create(m_activity, new NetResult() {
            @Override
            public void onSucess(Object result) {
                // 通知支付完成
                m_ipayCallback.done(m_payType, false);
            }

            @Override
            public void onError(VolleyError error) {
                m_ipayCallback.done(m_payType, false);
            }
        }).setLoading(true).send(PayConstants.PAY_CANCEL, req);
    }

    /**
     * Pulls out_trade_no from the key=value&key=value order string; for example, out_trade_no="42"
     * sets PAY_ORDCODE to 42 with the quotes stripped, and without that pair the earlier value
     * stays. The blocking PayTask then runs on a new thread, and its result is posted to
     * m_handler.
     */
    private static void alipay(final String payInfo) {
        String[] strarray = payInfo.split("&");
        for (int i = 0; i < strarray.length; i++) {
            String[] each = strarray[i].split("=");
            if (TextUtils.equals(each[0], "out_trade_no")) {
                PAY_ORDCODE = each[1].replaceAll("\"", "");
                break;
            }
        }
        m_ipayCallback.progress(IPayCallback.PayStatus.PAYING);
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(m_activity);
                String result = alipay.pay(payInfo, true);
                PayResult payResult = new PayResult(result);
                Message msg = new Message();
                msg.what = MSG_ALIPAY;
                Bundle data = new Bundle();
                data.putString("status", payResult.getResultStatus());
                data.putString("info", payResult.getResult());
                msg.setData(data);
                m_handler.sendMessage(msg);
            }
        };
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * Status 9000 goes to payResult, and 8000 only reports VALIDATION_RESULT with no done call.
     * Any other status reports FAIL and cancels the order; for example, "6001" gives fail(FAIL,
     * "6001", "用户取消") and then payCancel with the same code and text.
     */
    private static void alipayResult(Bundle data) {
        String status = data.getString("status");
        String result_info = data.getString("info");
        Log.i("appClient", "支付宝支付结果：status=" + status + ", info=" + result_info);
        if (TextUtils.equals(status, "9000")) {//支付成功
            payResult(IPayCallback.PayType.ALIPAY.getId(), result_info);
        } else if (TextUtils.equals(status, "8000")) {//等待确认结果
            m_ipayCallback.progress(IPayCallback.PayStatus.VALIDATION_RESULT);
        } else {
            m_ipayCallback.progress(IPayCallback.PayStatus.FAIL);
            String msg = "支付失败";
            if (TextUtils.equals(status, "4000")) {
                msg = "订单支付失败";
            } else if (TextUtils.equals(status, "6001")) {
                msg = "用户取消";
            } else if (TextUtils.equals(status, "6002")) {
                msg = "网络连接出错";
            }
            m_ipayCallback.fail(IPayCallback.PayStatus.FAIL, status, msg);
            payCancel(PAY_ORDCODE(), status, msg);
        }
    }

    /**
     * Records the app id and order code before checking for the WeChat client, so both are set
     * even when it is missing. In that case only a toast appears and the callback hears nothing
     * more; otherwise PayReq is sent and the outcome later reaches wxpayResult.
     */
    private static void wxpay(String payinfo) {
        WXInfoBean wxbean = JSONObject.parseObject(payinfo, WXInfoBean.class);
        app_id = wxbean.getAppid();
        PAY_ORDCODE = wxbean.getOrdcode();
        IWXAPI msgApi = WXAPIFactory.createWXAPI(m_activity, wxbean.getAppid(), false);
        if (!msgApi.isWXAppInstalled()) {
            ToastUtils.showToast(m_activity, "您没有安装微信客户端，无法进行微信支付");
        } else {
            PayReq req = new PayReq();
            req.appId = wxbean.getAppid();
            req.partnerId = wxbean.getPartnerid();
            req.prepayId = wxbean.getPrepayid();
            req.packageValue = wxbean.getPackages();
            req.nonceStr = wxbean.getNoncestr();
            req.timeStamp = wxbean.getTimestamp();
            req.sign = wxbean.getSign();
            msgApi.registerApp(wxbean.getAppid());
            msgApi.sendReq(req);
            m_ipayCallback.progress(IPayCallback.PayStatus.PAYING);
        }
    }

    /**
     * Called from outside with WeChat's response. Success reports the stored order code as order
     * info; user cancel and general errors report fail and cancel the order; other codes do
     * nothing.
     */
    public static void wxpayResult(BaseResp resp) {
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                // errCode =0 成功
                payResult(IPayCallback.PayType.WXPAY.getId(), PAY_ORDCODE());
                break;

            case BaseResp.ErrCode.ERR_USER_CANCEL:
                // errCode = -2 用户取消
                m_ipayCallback.fail(IPayCallback.PayStatus.FAIL, (resp.errCode + ""), "用户取消");
                payCancel(PAY_ORDCODE(), (resp.errCode + ""), "用户取消");
                break;

            case BaseResp.ErrCode.ERR_COMM:
                //errCode = -1 //普通错误类型

                // 错误信息
                if (resp.errStr != null && !"".equals(resp.errStr.trim())) {
                    Log.e("appClient", resp.errStr);
                    m_ipayCallback.fail(IPayCallback.PayStatus.FAIL, (resp.errCode + ""), resp.errStr);
                }

                payCancel(PAY_ORDCODE(), (resp.errCode + ""), resp.errStr == null ? "支付失败" : resp.errStr);
                break;
            default:
                break;
        }
    }

    /**
     * The server reply is the transaction number itself: it is kept as PAY_ORDCODE and passed to
     * UPPayAssistEx with the "mMode" setting, and the outcome returns through unionpayResult.
     */
    private static void unionpay(String tn) {
        PAY_ORDCODE = tn;
        String mMode = UrlUtils.getString("mMode");
        UPPayAssistEx.startPay(m_activity, null, null, tn, mMode);
    }

    /**
     * Reads "pay_result" ignoring case. "success" calls payResult only when "result_data" is
     * present; "fail" and "cancel" report fail and cancel the order; any other value does nothing.
     */
    public static void unionpayResult(Intent data) {
        String str = data.getExtras().getString("pay_result");
        if ("success".equalsIgnoreCase(str)) {
            if (data.hasExtra("result_data")) {
                String result = data.getExtras().getString("result_data");
                payResult(IPayCallback.PayType.UNIONPAY.getId(), result);
            }
        } else if ("fail".equalsIgnoreCase(str)) {
            m_ipayCallback.fail(IPayCallback.PayStatus.FAIL, str, "用户取消");
            payCancel(PAY_ORDCODE(), str, "支付失败");
        } else if ("cancel".equalsIgnoreCase(str)) {
            m_ipayCallback.fail(IPayCallback.PayStatus.FAIL, str, "用户取消");
            payCancel(PAY_ORDCODE(), str, "用户取消");
        }
    }


    /**
     * Created when PayUtils loads, so it uses that thread's looper, and alipayResult runs there
     * rather than on the pay thread; only MSG_ALIPAY is acted on.
     */
    private static Handler m_handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case MSG_ALIPAY:
                    alipayResult(msg.getData());
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

}
