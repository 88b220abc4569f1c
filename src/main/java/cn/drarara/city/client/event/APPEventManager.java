/*
 * Broadcasts APPEvents to every registered listener through a lazily created singleton.
 * notifyListeners(target) and notifyListeners(target, params) both build an APPEvent with the
 * manager as its source and pass it to the private dispatcher.
 */
package cn.drarara.city.client.event;

import android.util.Log;

import java.util.Collection;
import java.util.HashSet;

/**
 * 事件管理器
 *
 *
 */
public class APPEventManager {

    private static APPEventManager instance;
    /**
     * Created on the first addListener call; it is a HashSet, so adding the same listener twice
     * keeps one entry and the call order is unspecified.
     */
    private Collection<IAPPEventListener> listeners;

    public static APPEventManager getInstance() {
        if (instance == null) {
            instance = new APPEventManager();
        }
        return instance;
    }

    private void notifyListeners(APPEvent event) {
        if (listeners == null) {
            return;
        }
        // Dispatches over a copy, so a listener may add or remove listeners inside doEvent without
        // disturbing this loop.
        IAPPEventListener[] iappEvents = listeners.toArray(new IAPPEventListener[listeners.size()]);

        for (int i = 0; i < iappEvents.length; i++) {
            try {
                // A listener that throws is logged and skipped, and the remaining listeners still
                // receive the event.
                iappEvents[i].doEvent(event);
            } catch (Exception e) {
                Log.e("appClient", e.toString(), e);
            }
        }
    }

    /**
     * 增加监听
     *
     * @param	listener 监听
     */
    public void addListener(IAPPEventListener listener) {
        if (listeners == null) {
            listeners = new HashSet<IAPPEventListener>();
        }
        if (listener != null) {
            listeners.add(listener);
        }
    }

    /**
     * 通知监听
     *
     * @param	target 事件完成类型
     */
    public void notifyListeners(String target) {
        notifyListeners(target, null);
    }

    /**
     * 通知监听
     *
     * @param	target 事件完成类型
     * @param	params 事件参数
     */
    public void notifyListeners(String target, Object params) {
        notifyListeners(new APPEvent(target, this, params));
    }

    /**
     * 移除监听
     *
     * @param	listener 监听
     */
    public void removeListener(IAPPEventListener listener) {
        if (listeners == null){
            return;
        }
        if (listener != null) {
            listeners.remove(listener);
        }
    }
}
