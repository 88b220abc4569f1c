/*
 * Removes the element at the event's "index" from the JSON array stored in AppSharedPreferences
 * under "key", then writes it back.
 */
package cn.drarara.city.client.page.action;

import cn.drarara.city.client.page.BasePageAction;
import cn.drarara.city.client.page.PageManager;
import cn.drarara.city.client.utils.AppSharedPreferences;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

public class RemoveSaveAction extends BasePageAction {
    public static String eventType() {
        return PageManager.EVENTTYPE_REMOVESAVE;
    }

    @Override
    public void onAction(JSONObject object) {
        String key = object.getString("key");
        String oldJsonList = AppSharedPreferences.getString(key, null);
        // With nothing stored, there is nothing to remove and preferences stay unchanged.
        if(oldJsonList != null){
            JSONArray jsonArray = JSONArray.parseArray(oldJsonList);
            //删除
            jsonArray.remove(object.getIntValue("index"));
            AppSharedPreferences.editorPutString(key, jsonArray.toString());
        }
    }
}
