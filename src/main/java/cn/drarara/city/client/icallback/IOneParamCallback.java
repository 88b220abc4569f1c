package cn.drarara.city.client.icallback;

/**
 * 内部类接口 一个参数 无返回
 */

public interface IOneParamCallback {
    /**
     * Receives one result object; MyAsyncTask passes its background result here.
     */
    void callback(Object result) throws Exception;
}
