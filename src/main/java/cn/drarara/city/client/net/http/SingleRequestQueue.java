package cn.drarara.city.client.net.http;

import android.content.Context;

import cn.drarara.city.client.net.volley.SSLHurlStack;
import cn.drarara.city.client.net.volley.UTF8_StringRequest;
import cn.drarara.city.client.utils.CommUtil;
import cn.drarara.city.client.utils.ToastUtils;
import cn.drarara.city.client.utils.UrlUtils;
import cn.drarara.city.client.view.DialogUtils;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.toolbox.Volley;

import java.util.Map;

public class SingleRequestQueue {
	private static RequestQueue mRequestQueue;
	public synchronized static RequestQueue getRequestQueue(Context context) {  
		if (mRequestQueue == null) {  
			String httpHead = UrlUtils.getString("HTTP_HEAD", "HTTP").toLowerCase();
			synchronized(SingleRequestQueue.class){
				if (mRequestQueue == null) {  
					if("https://".equals(httpHead)){
						SSLHurlStack stack=new SSLHurlStack(context);
						mRequestQueue = Volley.newRequestQueue(context, stack);
					}else{
						mRequestQueue = Volley.newRequestQueue(context);
					}
				}
			}
		}
		return mRequestQueue;  
	}  
	public static void sendNetPost(Context context,String url, Map<String, String> params,Listener<String> listener){
		// These helpers pass no error listener and no dialog, so failures never reach the caller.
		sendNet(context, url, params, Method.POST, listener, null, false);
	}
	public static void sendNetGet(Context context,String url, Listener<String> listener){
		sendNet(context, url, null, Method.GET, listener, null, false);
	}
	public static void sendNet(Context context,String url, final Map<String, String> params, int method, 
			Listener<String> listener, ErrorListener errorListener,boolean isLoading){
		int checkState = CommUtil.getNetState();
		if(checkState == CommUtil.NONET){  //无网状态
			ToastUtils.showToast(context, "无网络连接");
			return;
		}
		RequestQueue mQueue = SingleRequestQueue.getRequestQueue(context);   
		// Unlike NetUtils, there is no decryption or retcode handling here; the listener receives
		// the raw body.
		UTF8_StringRequest request = new UTF8_StringRequest(method, url, listener, errorListener);
		request.setmParams(params);
		request.setRetryPolicy(new DefaultRetryPolicy(CommUtil.getTimeout(), 0, 1.0f));  
		mQueue.add(request);
		if(isLoading){
			DialogUtils.startProgressDialog(context);
		}
	}
}
