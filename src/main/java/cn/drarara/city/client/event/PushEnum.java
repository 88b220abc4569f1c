package cn.drarara.city.client.event;

/**
 * 推送消息类型; status 即服务器推送消息的 code
 */
public enum PushEnum {
    RECHARGE_TIPS("recharge_tips"),//充值提示
    CONSUME_TIPS("consume_tips"),//消费提示
    BALANCE_CHANGE_TIPS("balance_change_tips"),//余额变动提示
    QRCODE_SCAN_FAIL("qrcode_scan_fail");//二维码扫描失败

    private final String status;

    PushEnum(String status) {
        this.status = status;
    }

    public String getStatus() {
        return status;
    }
}
