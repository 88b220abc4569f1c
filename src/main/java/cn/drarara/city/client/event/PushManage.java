/*
 * Long-polls the server's push/listen endpoint with the current user's token and routes each
 * returned message to the listeners registered under its code. listen sends a POST with a
 * 120-second timeout. onSucess parses the response as a JSON array and notifies listeners per
 * message; both onSucess and onError then call listenState, which waits a backoff delay on a
 * background task and calls listen again. The singleton's constructor starts the first poll.
 */
package cn.drarara.city.client.event;

import android.content.Context;
import android.util.Log;

import cn.drarara.city.client.AppContext;
import cn.drarara.city.client.entity.AppUserDto;
import cn.drarara.city.client.icallback.IOneParamCallback;
import cn.drarara.city.client.icallback.IOneReturnCallback;
import cn.drarara.city.client.icallback.MyAsyncTask;
import cn.drarara.city.client.net.volley.INetResult;
import cn.drarara.city.client.net.volley.NetUtils;
import cn.drarara.city.client.utils.UrlUtils;

import com.alibaba.fastjson.JSONArray;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.ta.utdid2.android.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * APP推送
 *
 *
 */
public class PushManage implements INetResult {

    private static PushManage instance;

    private AppUserDto appUser;//用户数据
    private final String URL_PUSH_LISTEN = "push/listen";//监听推送
    private final int timeout = 2 * 60 * 1000;//超时120秒
    /**
     * Counts failed polls since the last parsed response; onError raises it, and only onSucess
     * resets it to 0, and only after parsing a JSON array.
     */
    private int listenNum = 0;
    /**
     * Token of the last poll sent; cleared at the start of each listen call and set again only
     * after a request goes out. addListener compares it with the current user's token.
     */
    private String listenToken;//正在监听的用户token

    /**
     * Maps key(code), such as push/listen_7 for code 7, to the listeners for that code.
     */
    private Map<String, List<IAPPEventListener>> listeners = new HashMap<String, List<IAPPEventListener>>();

    private PushManage() {
        //监听
        listen();
    }

    public static PushManage getInstance() {
        if (instance == null) {
            // Locks only while no instance exists and checks again inside the lock, so concurrent
            // first calls construct one PushManage and start one poll.
            synchronized (PushManage.class) {
                if (instance == null) {
                    instance = new PushManage();
                }
            }
        }

        return instance;
    }

    /**
     * Reads the current user, so a logout stops polling and a new login polls with its own token.
     * Returns false while no user is available.
     */
    private boolean initAppUser() {
        appUser = AppContext.getInstance().getAppUserDto();
        return appUser != null;
    }

    /**
     * 推送管理器key值
     */
    private String key(String code) {
        return URL_PUSH_LISTEN + "_" + code;
    }

    /**
     * 消息推送的监听
     */
    private void listen() {
        // Returning here schedules no further poll. Polling resumes when listen is called again,
        // by addListener for a user whose token is not being polled.
        listenToken = null;
        if (!initAppUser() || StringUtils.isEmpty(appUser.getToken())) {
            return;
        }
        //请求服务器
        Map<String, String> params = new HashMap<>();
        params.put("token", appUser.getToken());
        Context context = AppContext.getInstance().getAppContext();
        String url = UrlUtils.server_base() + URL_PUSH_LISTEN;
        NetUtils.create(context, this).setMethod(Request.Method.POST).setLoading(false).setTimeout(timeout)
                .send(url, params);
        listenToken = appUser.getToken();
    }

    /**
     * 增加监听
     */
    public void addListener(PushEnum pushEnum, IAPPEventListener listener) {
        if (listener != null && initAppUser()) {
            // Registers under the enum's status, which must equal the code of incoming messages
            // for the listener to be called, because notifyListeners builds its key from
            // PushMsg.getCode.
            String key = key(pushEnum.getStatus());
            List<IAPPEventListener> list = null;
            if (listeners.containsKey(key)) {
                list = listeners.get(key);
            } else {
                list = new ArrayList<>();
                listeners.put(key, list);
            }

            // A listener already present for this key is not added again, so it is called once per
            // message.
            if (!list.contains(listener)) {
                list.add(listener);
            }
            // Starts a poll when none was sent for this user's token, for example after a logout
            // stopped polling or a different user logged in.
            if (listenToken == null || !listenToken.equals(appUser.getToken())) {
                listen();
            }
        }
    }

    /**
     * 移除监听
     */
    public void removeListener(PushEnum pushEnum, IAPPEventListener listener) {
        // This method and the other removal methods do nothing while no user is available, so
        // listeners registered before a logout stay registered.
        if (listener != null && initAppUser()) {
            String key = key(pushEnum.getStatus());
            List<IAPPEventListener> list = null;
            if (listeners.containsKey(key)) {
                list = listeners.get(key);
                list.remove(listener);
            }
        }
    }

    /**
     * 根据pushMsg的类型移除监听
     */
    public void removeListener(PushEnum pushEnum) {
        if (initAppUser()) {
            String key = key(pushEnum.getStatus());
            if (listeners.containsKey(key)) {
                listeners.remove(key);
            }
        }
    }

    /**
     * 清空监听
     */
    public void removeListener() {
        if (initAppUser()) {
            listeners.clear();
        }
    }

    /**
     * 通知监听
     */
    private void notifyListeners(PushMsg pushMsg) {
        if (listeners != null) {
            String key = key(pushMsg.getCode());
            // Requires a current user at delivery time; without one, the message is dropped.
            if (listeners.containsKey(key) && initAppUser()) {
                List<IAPPEventListener> list = listeners.get(key);
                IAPPEventListener[] iappEvents = new IAPPEventListener[list.size()];
                synchronized (this) {
                    iappEvents = list.toArray(iappEvents);
                }
                if (iappEvents != null && iappEvents.length > 0) {
                    //事件
                    APPEvent appEvent = new APPEvent(pushMsg.getCode(), pushMsg, null);
                    for (int i = 0; i < iappEvents.length; i++) {
                        IAPPEventListener listener = iappEvents[i];
                        try {
                            listener.doEvent(appEvent);
                        } catch (Exception e) {
                            Log.e("appClient", e.toString(), e);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onSucess(Object result) {
        JSONArray jsonArray = null;
        try {
            // If result is null or parsing throws, the exception is logged and jsonArray stays
            // null; listenNum then keeps its value, but the next poll is still scheduled.
            jsonArray = JSONArray.parseArray(result.toString());
        } catch (Exception e) {
            Log.e("appClient", e.toString(), e);
        }

        if (jsonArray != null) {
            int size = jsonArray.size();
            for (int i = 0; i < size; i++) {
                PushMsg pushMsg = PushMsg.formJson(jsonArray.get(i).toString(), PushMsg.class);
                notifyListeners(pushMsg);
            }
            listenNum = 0;
        }

        listenState();
    }

    @Override
    public boolean onFail(String code, String msg, Object result) {
        // Schedules no follow-up poll, unlike onSucess and onError.
        return false;
    }

    @Override
    public void onError(VolleyError error) {
        listenNum++;
        listenState();
    }

    /**
     * 请求服务器监听状态
     */
    private void listenState() {
        new MyAsyncTask(new IOneReturnCallback() {
            @Override
            public Object callback() {
                long sleepTime = 10;
                // Backoff by listenNum: 0 to 3 waits 10 ms, 4 to 6 waits 100 ms, 7 to 10 waits
                // 1000 ms, and above 10 waits 5000 ms. For example, a fifth straight error gives
                // listenNum 5 and a 100 ms wait.
                if (listenNum > 3 && listenNum <= 6) {
                    sleepTime = 100;
                } else if (listenNum > 6 && listenNum <= 10) {
                    sleepTime = 1000;
                } else if (listenNum > 10) {
                    sleepTime = 5000;
                }
                try {
                    Thread.sleep(sleepTime);
                } catch (InterruptedException e) {
                }

                return null;
            }
        }, new IOneParamCallback() {
            @Override
            public void callback(Object params) throws Exception {
                // Runs after the sleep and re-reads the current user, so a logout during the wait
                // ends the polling loop.
                listen();
            }
        }).execute();
    }


}
