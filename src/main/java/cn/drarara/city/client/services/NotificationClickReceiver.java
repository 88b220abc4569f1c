/*
 * Receives notification-bar broadcasts; onReceive has an empty body, so delivery has no effect.
 */
package cn.drarara.city.client.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 通知栏广播接收
 * 
 */
public class NotificationClickReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
