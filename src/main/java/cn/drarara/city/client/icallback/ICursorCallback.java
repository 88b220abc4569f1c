/*
 * Callback that maps a database Cursor to a value of type T.
 */
package cn.drarara.city.client.icallback;

import android.database.Cursor;

/**
 * 内部类接口 一个cursor参数 有返回值
 */

public interface ICursorCallback<T> {
    T callback(Cursor cursor) throws Exception;
}
