package cn.drarara.city.client.icallback;

/**
 * 内部类接口 无参数 无返回值
 */

public interface ICallback {
    /**
     * A step with no input and no result that may throw any exception.
     */
    void callback() throws Exception;
}
