/*
 * Removes the element at "index" from the JSON array text in AppContext memory under "key", then
 * stores the shorter array.
 */
package cn.drarara.city.client.page.action;

import cn.drarara.city.client.AppContext;
import cn.drarara.city.client.page.BasePageAction;
import cn.drarara.city.client.page.PageManager;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

public class RemoveSetAction extends BasePageAction {
    public static String eventType() {
        return PageManager.EVENTTYPE_REMOVESET;
    }

    @Override
    public void onAction(JSONObject object) {
        String key = object.getString("key");
        String oldJsonList = AppContext.getInstance().getData(key);
        // A missing entry stays missing; otherwise [1,2,3] with index 2 is stored as [1,2], and an
        // absent "index" reads as 0.
        if(oldJsonList != null){
            JSONArray jsonArray = JSONArray.parseArray(oldJsonList);
            //删除
            jsonArray.remove(object.getIntValue("index"));
            AppContext.getInstance().setData(key, jsonArray.toString());
        }
    }
}
