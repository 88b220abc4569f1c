/*
 * Appends the server result to a JSON array kept as text in AppSharedPreferences under the event's
 * "key", then writes the array back.
 */
package cn.drarara.city.client.page.action;

import cn.drarara.city.client.page.BasePageAction;
import cn.drarara.city.client.page.PageManager;
import cn.drarara.city.client.utils.AppSharedPreferences;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

public class AddSaveAction extends BasePageAction {
    public static String eventType() {
        return PageManager.EVENTTYPE_ADDSAVE;
    }

    @Override
    public void onAction(JSONObject object) {
        String key = object.getString("key");
        String oldJsonList = AppSharedPreferences.getString(key, null);
        JSONArray jsonArray = null;
        // With nothing stored a new array starts, so an empty slot plus value "b" becomes ["b"],
        // while stored ["a"] becomes ["a","b"].
        if(oldJsonList == null){
            jsonArray = new JSONArray();
        }else {
            jsonArray = JSONArray.parseArray(oldJsonList);
        }

        //添加
        jsonArray.add(object.get("value"));

        AppSharedPreferences.editorPutString(key, jsonArray.toString());
    }
}
