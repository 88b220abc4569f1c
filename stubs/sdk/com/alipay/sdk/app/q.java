package com.alipay.sdk.app;

/**
 * Stand-in for the Alipay SDK's result codes (resultStatus and memo).
 */
enum q {
    SUCCEEDED(9000, "处理成功"),
    FAILED(4000, "系统繁忙，请稍后再试"),
    CANCELED(6001, "用户取消"),
    NETWORK_ERROR(6002, "网络连接出错");

    private final int code;
    private final String memo;

    q(int code, String memo) {
        this.code = code;
        this.memo = memo;
    }

    /**
     * @return the result with this code, FAILED for an unknown one
     */
    static q a(int code) {
        for (q result : values()) {
            if (result.code == code) {
                return result;
            }
        }
        return FAILED;
    }

    int a() {
        return code;
    }

    String b() {
        return memo;
    }
}
