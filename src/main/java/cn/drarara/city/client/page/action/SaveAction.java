/*
 * Stores the server result as text in AppSharedPreferences under the event's "key".
 */
package cn.drarara.city.client.page.action;

import cn.drarara.city.client.page.BasePageAction;
import cn.drarara.city.client.page.PageManager;
import cn.drarara.city.client.utils.AppSharedPreferences;

import com.alibaba.fastjson.JSONObject;

public class SaveAction extends BasePageAction {
    public static String eventType() {
        return PageManager.EVENTTYPE_SAVE;
    }

    @Override
    public void onAction(JSONObject object) {
        String key = object.getString("key");
        String value = object.getString("value");
        // A null result or the text "null", ignoring surrounding spaces, returns early, so the
        // earlier stored value stays.
        if(value==null||"null".equals(value.trim())){
            return;
        }
        AppSharedPreferences.editorPutString(key, value);
    }
}
