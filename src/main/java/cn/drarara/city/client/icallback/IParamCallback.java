package cn.drarara.city.client.icallback;

/**
 * 回调接口, 可传多个参数 无返回
 */

public interface IParamCallback {
    /**
     * Takes any number of arguments, including none, and returns nothing.
     */
    void callback(Object... params) throws Exception;
}
