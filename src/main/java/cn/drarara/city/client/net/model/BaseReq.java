package cn.drarara.city.client.net.model;

import cn.drarara.city.client.entity.BaseObject;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * @Description:请求的基类
 */
public class BaseReq extends BaseObject {
    private String token;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    /**
     * 请求参数: 每个非空属性(子类的属性在内)以字符串放入
     */
    public Map<String, String> toMap() {
        JSONObject json = (JSONObject) JSON.toJSON(this);
        Map<String, String> map = new HashMap<>();
        for (Map.Entry<String, Object> entry : json.entrySet()) {
            if (entry.getValue() != null) map.put(entry.getKey(), entry.getValue().toString());
        }
        return map;
    }
}
