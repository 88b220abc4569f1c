/*
 * Links pending page requests to server replies. A page registers a URL with an action type and
 * parameters. When an app event reports a server message for that URL, the entry is removed and
 * the reply's result is added to its parameters as "value". The matching action then updates
 * memory or preferences, and a page-data-update event is sent with "key". The single instance
 * subscribes to app events in its constructor, so replies are handled only after getInstance has
 * first run.
 */
package cn.drarara.city.client.page;

import cn.drarara.city.client.entity.PageEvent;
import cn.drarara.city.client.event.APPEvent;
import cn.drarara.city.client.event.APPEventManager;
import cn.drarara.city.client.event.IAPPEventListener;
import cn.drarara.city.client.page.action.AddSaveAction;
import cn.drarara.city.client.page.action.AddSetAction;
import cn.drarara.city.client.page.action.DelAction;
import cn.drarara.city.client.page.action.RemoveSaveAction;
import cn.drarara.city.client.page.action.RemoveSetAction;
import cn.drarara.city.client.page.action.SaveAction;
import cn.drarara.city.client.page.action.SetAction;

import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 页面事件通信器
 *
 */
public class PageManager implements IAPPEventListener {

    //单例模式
    private static PageManager instance;

    /**
     * registEvent's eventType must equal one of these names to find an action in pageActionMap.
     */
    public static final String EVENTTYPE_SET = "set";
    public static final String EVENTTYPE_SAVE = "save";
    public static final String EVENTTYPE_DEL = "del";
    public static final String EVENTTYPE_ADDSET = "addSet";
    public static final String EVENTTYPE_REMOVESET = "removeSet";
    public static final String EVENTTYPE_ADDSAVE = "addSave";
    public static final String EVENTTYPE_REMOVESAVE = "removeSave";


    /**
     * The first call builds the manager, which also registers the listener and the seven actions.
     */
    public static PageManager getInstance() {
        if (instance == null) {
            synchronized (PageManager.class) {
                if (instance == null) {
                    instance = new PageManager();
                }
            }
        }
        return instance;
    }

    /**
     * Keyed by request URL, so registering the same URL again replaces the earlier pending event.
     */
    private Map<String, PageEvent> events = new HashMap<>();
    private Map<String, BasePageAction> pageActionMap = new HashMap<>();

    private PageManager() {
        //注册页面事件监听
        APPEventManager.getInstance().addListener(this);

        //注册动作类型
        pageActionMap.put(EVENTTYPE_SET, new SetAction());
        pageActionMap.put(EVENTTYPE_SAVE, new SaveAction());
        pageActionMap.put(EVENTTYPE_DEL, new DelAction());
        pageActionMap.put(EVENTTYPE_ADDSET, new AddSetAction());
        pageActionMap.put(EVENTTYPE_REMOVESET, new RemoveSetAction());
        pageActionMap.put(EVENTTYPE_ADDSAVE, new AddSaveAction());
        pageActionMap.put(EVENTTYPE_REMOVESAVE, new RemoveSaveAction());
    }

    /**
     * 注册请求服务判断事件
     * @param url
     * @param eventType
     * @param eveParams
     */
    public void registEvent(String url, String eventType, JSONObject eveParams) {
        events.put(url, new PageEvent(url, eventType, eveParams));
    }

    /**
     * 执行请求服务判断事件
     * @param url
     * @return
     */
    public PageEvent doEvent(String url) {
        // The event is removed as it is returned, so each registration is handled by one reply at
        // most; an unknown URL gives null.
        if (events.containsKey(url)) {
            return events.remove(url);
        }
        return null;
    }

    @Override
    public void doEvent(APPEvent event) {
        String evt = event.getEventTarget();
        //请求成功后,执行对应的页面动作
        if (APPEvent.EVENT_SERVERMSG_RECEIVED.equals(evt)) {
            JSONObject json = (JSONObject) event.getParams();
            String url = json.getString("url");
            PageEvent pageEvent = doEvent(url);
            if (pageEvent != null) {
                JSONObject params = pageEvent.getEventParams();
                String result = json.getString("result");
                // Writes into the registered params object itself, so the action sees the reply as
                // "value" beside the page's own "key" and, for remove actions, "index".
                params.put("value", result);
                BasePageAction action = pageActionMap.get(pageEvent.getEventType());
                action.onAction(params);

                //发送页面数据更新通知
                String key = params.getString("key");
                // Sent after the action has run, so listeners of this key read updated data.
                APPEventManager.getInstance().notifyListeners(APPEvent.EVENT_PAGEDATA_UPDATE, key);
            }
        }
    }
}
