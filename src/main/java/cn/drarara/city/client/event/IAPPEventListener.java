package cn.drarara.city.client.event;

import java.util.EventListener;

/**
 * APP 事件监听类
 *
 *
 */
public interface IAPPEventListener extends EventListener {

    /**
     * 事件处理回调
     *
     * @param	pagedata APPEvent
     */
    void doEvent(APPEvent pagedata);

}
