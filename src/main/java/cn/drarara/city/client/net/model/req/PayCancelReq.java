/*
 * Request bean extending BaseReq that carries a trade number plus a payment result and its
 * description, through plain getters and setters.
 */
package cn.drarara.city.client.net.model.req;

import cn.drarara.city.client.net.model.BaseReq;

/**
 * @Description:通知后台交易结果
 */
public class PayCancelReq extends BaseReq {
    /**
     * All three fields stay null until they are set.
     */
    private String outTradeNo;
    private String payret; //支付结果
    private String payretdes; //支付结果的描述

    public String getOutTradeNo() {
        return outTradeNo;
    }

    public void setOutTradeNo(String outTradeNo) {
        this.outTradeNo = outTradeNo;
    }

    public String getPayret() {
        return payret;
    }

    public void setPayret(String payret) {
        this.payret = payret;
    }

    public String getPayretdes() {
        return payretdes;
    }

    public void setPayretdes(String payretdes) {
        this.payretdes = payretdes;
    }
}
