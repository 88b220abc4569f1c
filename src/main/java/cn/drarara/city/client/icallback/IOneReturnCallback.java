package cn.drarara.city.client.icallback;

/**
 * 内部类接口 无参数 有返回值
 */

public interface IOneReturnCallback {
    /**
     * Supplies a value without checked exceptions; MyAsyncTask runs it in the background.
     */
    Object callback();
}
