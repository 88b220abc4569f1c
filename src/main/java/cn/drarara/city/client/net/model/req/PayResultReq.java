package cn.drarara.city.client.net.model.req;

import cn.drarara.city.client.net.model.BaseReq;

/**
 * @Description:通知后台支付结果
 */
public class PayResultReq extends BaseReq {

    private int type; // 支付方式
    private String orderInfo; // 订单信息

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getOrderInfo() {
        return orderInfo;
    }

    public void setOrderInfo(String orderInfo) {
        this.orderInfo = orderInfo;
    }
}
