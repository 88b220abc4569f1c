/*
 * Default onFail returns true, so NetUtils shows retmsg as a toast unless a subclass overrides it.
 */
package cn.drarara.city.client.net.volley;

/**
 * @Description:方便回调方法的使用
 */
public abstract class NetResult implements INetResult {
    @Override
    public boolean onFail(String retcode, String retmsg, Object result) {
        return true;
    }
}
