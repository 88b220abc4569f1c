package cn.drarara.city.client.net.model;

/**
 * @Description:服务器返回码
 */
public enum RetCodeEnum {
    SUCCESS("0000"),//请求成功
    INVALIDITY_AUTHORIZATION("1004");//认证过期

    private final String code;

    RetCodeEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
