package cn.drarara.city.client.entity;

import com.alibaba.fastjson.JSONObject;

/**
 * 页面注册的请求事件: 请求地址, 动作类型(PageManager.EVENTTYPE_*) 和动作参数
 */
public class PageEvent {

	private String url;
	private String eventType;
	private JSONObject eventParams;

	public PageEvent(String url, String eventType, JSONObject eventParams) {
		this.url = url;
		this.eventType = eventType;
		this.eventParams = eventParams;
	}

	public String getEventType() {
		return eventType;
	}

	public JSONObject getEventParams() {
		return eventParams;
	}
}
