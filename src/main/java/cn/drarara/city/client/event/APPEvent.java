/*
 * Wraps an application event with a string target naming its kind, the source that EventObject
 * requires, and an optional payload; the constants declared here are target values.
 */
package cn.drarara.city.client.event;

import java.util.EventObject;

/**
 * App中的事件
 *
 */
public class APPEvent extends EventObject {

    //登录超时
    public static final String EVENT_RELOGIN = "event_relogin";
    //登录的推广
    public static final String EVENT_LOGIN = "event_get_login";
    //离线退出
    public static final String EVENT_LOGOUT = "event_get_logout";
    //重新登陆后推出登陆
    public static final String EVENT_LOGINBREAK_LOGOUT = "event_loginBreak_logout";
    //用户认证资料更新
    public static final String EVENT_USER_UPDATE = "event_user_update";
    //用户信息更新
    public static final String EVENT_USER_HEAD = "event_user_head";
    //服务端消息推送事件
    public static final String EVENT_SERVERMSG_RECEIVED = "event_servermsg_received";

    //更新界面上的数据
    public static final String EVENT_PAGEDATA_UPDATE = "event_pagedata_update";

    //总的到达消息
    public static final String EVENT_NOTIFICATION_MSG = "event_notification_msg";

    /**
     * Carries the kind of event separately from the source, so one source can send events of many
     * kinds.
     */
    private String eventTarget;
    private Object eventParams;

    /**
     * EventObject's constructor rejects a null source, so target and params may be null but source
     * may not.
     */
    public APPEvent(String target, Object source, Object params) {
        super(source);
        eventTarget = target;
        eventParams = params;
    }

    public String getEventTarget() {
        return eventTarget;
    }

    public Object getParams() {
        return eventParams;
    }
}
