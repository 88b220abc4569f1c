/*
 * Stores the server result in AppContext memory under "key", replacing any earlier value.
 */
package cn.drarara.city.client.page.action;

import cn.drarara.city.client.AppContext;
import cn.drarara.city.client.page.BasePageAction;
import cn.drarara.city.client.page.PageManager;

import com.alibaba.fastjson.JSONObject;

public class SetAction extends BasePageAction {
    public static String eventType() {
        return PageManager.EVENTTYPE_SET;
    }

    @Override
    public void onAction(JSONObject object) {
        String key = object.getString("key");
        // There is no check here, so a missing "value" passes null to setData.
        String value = object.getString("value");
        AppContext.getInstance().setData(key, value);
    }
}
