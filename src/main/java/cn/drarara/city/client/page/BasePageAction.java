/*
 * Base for page actions: PageManager calls a subclass's onAction with the stored event parameters
 * once a matching server reply arrives.
 */
package cn.drarara.city.client.page;

import com.alibaba.fastjson.JSONObject;

public abstract class BasePageAction {

    /**
     *
     * 注册事件监听类型
     *
     * @return
     */
    public static String eventType(){
        return null;
    }

    /**
     *
     * 执行监听事件
     *
     * @param object
     */
    public abstract void onAction(JSONObject object);
}
