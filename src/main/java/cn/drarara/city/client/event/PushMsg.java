package cn.drarara.city.client.event;

import cn.drarara.city.client.entity.BaseObject;

/**
 * 推送消息; code 为 PushEnum 的 status, time 为毫秒
 */
public class PushMsg extends BaseObject {

    private String code;
    private String title;
    private String message;
    private long time;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
