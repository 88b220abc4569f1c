/*
 * Appends the server result to the JSON array text held in AppContext memory under "key", then
 * stores the longer array.
 */
package cn.drarara.city.client.page.action;

import cn.drarara.city.client.AppContext;
import cn.drarara.city.client.page.BasePageAction;
import cn.drarara.city.client.page.PageManager;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

public class AddSetAction extends BasePageAction {
    public static String eventType() {
        return PageManager.EVENTTYPE_ADDSET;
    }

    @Override
    public void onAction(JSONObject object) {
        String key = object.getString("key");
        String oldJsonList = AppContext.getInstance().getData(key);
        JSONArray jsonArray = null;
        // A missing entry starts an empty array: value "x" gives ["x"], while existing ["w"]
        // becomes ["w","x"].
        if(oldJsonList == null){
            jsonArray = new JSONArray();
        }else {
            jsonArray = JSONArray.parseArray(oldJsonList);
        }

        //添加
        jsonArray.add(object.get("value"));
        AppContext.getInstance().setData(key, jsonArray.toString());
    }
}
