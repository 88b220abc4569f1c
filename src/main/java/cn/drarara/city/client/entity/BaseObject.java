package cn.drarara.city.client.entity;

import com.alibaba.fastjson.JSON;

/**
 * JSON 实体基类: toString 给出对象的 JSON, formJson 把 JSON 读回对象
 */
public class BaseObject {

	public static <T> T formJson(String json, Class<T> clazz) {
		return JSON.parseObject(json, clazz);
	}

	@Override
	public String toString() {
		return JSON.toJSONString(this);
	}
}
