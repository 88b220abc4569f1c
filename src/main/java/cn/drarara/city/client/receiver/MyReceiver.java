/*
 * On each broadcast, refreshes the network state through CommUtil and, when a connection exists
 * but UrlUtils.UUID is still empty, requests a key from the server via NetUtils.sendKey, passing a
 * callback with an empty body.
 */
package cn.drarara.city.client.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.drarara.city.client.icallback.ICallback;
import cn.drarara.city.client.net.http.NetUtils;
import cn.drarara.city.client.utils.CommUtil;
import cn.drarara.city.client.utils.UrlUtils;

public class MyReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(final Context context, Intent intent) {
		CommUtil.checkNet(context);
		ICallback keyCallback = new ICallback() {
			@Override
			public void callback() throws Exception {

			}
		};
		int checkState = CommUtil.getNetState();
		if (checkState != CommUtil.NONET) {
			String sid = UrlUtils.UUID;
			// Both tests only match an empty UUID; a null UUID fails both, so no key is requested.
			if (sid == "" || "".equals(sid)) {
				//判断是否获得服务器信息
				NetUtils.sendKey(context, keyCallback);
			}
		}
		
	}

}
