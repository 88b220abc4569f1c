package cn.drarara.city.client.net.volley;

import com.android.volley.VolleyError;

/**
 * @Description:请求回调
 */
public interface INetResult {
    /**
     * 请求成功
     * @param result
     */
    void onSucess(Object result);

    /**
     * 请求失败，返回true，会用ToastUtils提示retmsg的信息，如果返回false，则不进行提示
     * @param retcode
     * @param retmsg
     * @param result
     */
    boolean onFail(String retcode, String retmsg, Object result);

    /**
     * 请求异常
     * @param error
     */
    void onError(VolleyError error);
}
