/*
 * Interface for objects that release their resources through destory().
 */
package cn.drarara.city.client.icallback;

/**
 *
 * 统一做一些 对象销毁动作
 *
 */

public interface IDestory {
    void destory();
}
