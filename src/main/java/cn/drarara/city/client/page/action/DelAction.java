/*
 * Deletes the data under "key", trying AppContext memory first.
 */
package cn.drarara.city.client.page.action;

import cn.drarara.city.client.AppContext;
import cn.drarara.city.client.page.BasePageAction;
import cn.drarara.city.client.page.PageManager;
import cn.drarara.city.client.utils.AppSharedPreferences;

import com.alibaba.fastjson.JSONObject;

public class DelAction extends BasePageAction {
    public static String eventType() {
        return PageManager.EVENTTYPE_DEL;
    }

    @Override
    public void onAction(JSONObject object) {
        String key = object.getString("key");
        String removeData = AppContext.getInstance().removeData(key);
        // Preferences are touched only when memory held nothing for the key, so if memory had a
        // value, a copy in preferences under that key stays.
        if (removeData == null) {
            // 内存中没有时，删除本地保存的数据
            if (AppSharedPreferences.getString(key, null) != null){
                AppSharedPreferences.remove(key);
            }
        }
    }
}
