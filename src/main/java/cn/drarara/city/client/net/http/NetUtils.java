/*
 * Sends Volley string requests through the shared queue from SingleRequestQueue and turns the
 * server's JSON envelope into NetResult callbacks. Replies pass through transResult, which
 * decrypts with the key stored in KEY_MAP under the current UrlUtils.UUID token and then parses
 * JSON. A retcode of "0000" goes to getResult, "1004" closes the current activity and opens
 * LoginActivity, and anything else is toasted and reported as an error. In this file only sendKey
 * fills KEY_MAP and sets the token, so replies are decrypted only after it has succeeded. The
 * remaining helpers check the signing certificate, refresh the start-page picture and convert JSON
 * into maps.
 */
package cn.drarara.city.client.net.http;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.database.Cursor;
import android.util.Log;

import cn.drarara.city.client.AppContext;
import cn.drarara.city.client.activity.LoginActivity;
import cn.drarara.city.client.entity.AppStartPic;
import cn.drarara.city.client.icallback.ICallback;
import cn.drarara.city.client.icallback.ICursorCallback;
import cn.drarara.city.client.net.volley.UTF8_StringRequest;
import cn.drarara.city.client.utils.ANSI99MacUtils;
import cn.drarara.city.client.utils.AppSharedPreferences;
import cn.drarara.city.client.utils.CommUtil;
import cn.drarara.city.client.utils.FileHelper;
import cn.drarara.city.client.utils.SqliteData;
import cn.drarara.city.client.utils.ToastUtils;
import cn.drarara.city.client.utils.UrlUtils;
import cn.drarara.city.client.utils.date.DateUtil;
import cn.drarara.city.client.utils.security.RSAUtil;
import cn.drarara.city.client.view.DialogUtils;

import com.alibaba.fastjson.JSON;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NetUtils implements Listener<String>, ErrorListener{
	/**
	 * Maps a token to the DES key the server returned for it; sendKey adds entries and transResult
	 * looks up the one for UrlUtils.UUID.
	 */
	public static final Map<String,String> KEY_MAP = new HashMap<String, String>();
	public Context context;
	/**
	 * May be null; every callback path checks it, so a NetUtils without one still sends requests
	 * but reports nothing.
	 */
	NetResult netResult;
	public NetUtils(Context context){
		this.context = context;
	}
	public NetUtils(Context context,NetResult netResult){
		this.context = context;
		this.netResult = netResult;
	}
	/**
	 * start() is called after the static sendData returns, including when it returned early for
	 * lack of network.
	 */
	public void sendDatas(String url, Map<String, String> params, int method) {
		NetUtils.sendData(context, url, params, method, this, this);
		if(netResult!=null){
			netResult.start();
		}
	}
	@Override
	public void onErrorResponse(VolleyError error) {
		// The dialog is closed whether or not one was opened for this request; Volley's error
		// reaches the NetResult unchanged.
		DialogUtils.stopProgressDialog();
		onError(error);
		
	}
	@Override
	public void onResponse(String data) {
		DialogUtils.stopProgressDialog();
		// A null result means the body was empty, or was not valid JSON after decryption.
		JSONObject json = transResult(data);
		if(json==null){
			onError(new VolleyError("返回数据空字符串"));
		}else{
			try {
				String code = json.getString("retcode");
				String retmsg = json.getString("retmsg");
				// Only "0000" delivers a payload; getResult receives null when the envelope has no
				// data field.
				if("0000".equals(code)){
					Object o = null;
					if(json.has("data")){
						o = json.get("data");
					}
					if(netResult != null){
						netResult.getResult(json.getString("retcode"),o);
					}
				}else if("1004".equals(code)){
					AppContext.getInstance().exit();
					Activity activity=AppContext.getInstance().getLastActivity();
					AppContext.getInstance().finishActivity();
					activity.startActivity(new Intent(activity,LoginActivity.class));
				}else{
					ToastUtils.showToast(context, retmsg);
					onError(new VolleyError(retmsg));
				}
			} catch (JSONException e) {
				e.printStackTrace();
				onError(new VolleyError("数据异常"));
			}
		}
	}
	private void onError(VolleyError error){
		if(netResult != null){
			netResult.onError(error);
		}
	}
	public static JSONObject transResult(String data){
		JSONObject json=null;
		// An empty or blank body is treated as a lost session: exit is called and null is
		// returned.
		if(data!=null&&!"".equals(data.trim())){
			// Decrypt with the key negotiated for the current token, if any
			String key = KEY_MAP.get(UrlUtils.UUID);
			if(key!=null){
				try {
					// If decryption throws, only the message is logged and the original text goes
					// on to be parsed as is.
					data = ANSI99MacUtils.tDecryptDES(key, data);
				} catch (Exception e) {
					if(e.getMessage()!=null&&!"".equals(e.getMessage().trim())){
						Log.e("appClient",e.getMessage());
					}
				}
			}
			try {
				json = new JSONObject(data);
			} catch (JSONException e) {
				Log.e("appClient","数据异常:"+e.getMessage());
			}
		}else{
			AppContext.getInstance().exit();
		}
		return json;
	}
	public static void sendData(final Context context, String url, final Map<String, String> params, int method, 
			Listener<String> listener, ErrorListener errorListener){
		sendData(context, url, params, method, listener, errorListener, true);
	}
	/**
	 * @param context
	 * @param url
	 * @param params
	 * @param method 0:get;1:post
	 * @param listener
	 * @param errorListener
	 * @param isLoading
	 */
	public static void sendData(final Context context, String url, final Map<String, String> params, int method, 
			Listener<String> listener, ErrorListener errorListener, boolean isLoading){
		int checkState = CommUtil.getNetState();
		String getKeyNet=AppSharedPreferences.getAppInfo("getKeyNet");
		// The no-network check is skipped only when the stored "getKeyNet" value is "false";
		// otherwise an offline device gets a toast and no request is queued.
		if(!(getKeyNet=="false"||"false".equals(getKeyNet))){
			if(checkState == CommUtil.NONET){  //无网状态
				ToastUtils.showToast(context, "无网络连接");
				return;
			}
		}
		RequestQueue mQueue = SingleRequestQueue.getRequestQueue(context);   
		// getParams is where Volley reads the form body from, so params only matter for methods
		// that carry a body.
		UTF8_StringRequest request = new UTF8_StringRequest(method, url, listener, errorListener){
			@Override
            protected Map<String, String> getParams() throws AuthFailureError {
		        return params;  
			}
		};
		// A retry count of 0 means a single attempt within the timeout, so the backoff multiplier
		// has no effect.
		request.setRetryPolicy(new DefaultRetryPolicy(CommUtil.getTimeout(), 0, 1.0f));  
		mQueue.add(request);
		// The dialog opens after queuing; only NetUtils's own listeners close it, so callers
		// passing other listeners with isLoading true must close it themselves.
		if(isLoading){
			DialogUtils.startProgressDialog(context);
		}
	}
	public void sendData(String url, Map<String, String> data,int method){
		sendData(url,data,method,true);
	}
	public void sendData(String url, Map<String, String> data,int method,boolean isLoading){
		NetUtils.sendData(context, url, data, method, this, this,isLoading);
		if(netResult!=null){
			netResult.start();
		}
	}
	/**
	 * Defaults to no progress dialog, whereas the instance sendData defaults to showing one.
	 */
	public static void sendData(final Context context,final NetResult netResult, String url,final Map<String, String> params,int method){
		sendData(context, netResult, url, params, method, false);
	}
	public static void sendData(final Context context,final NetResult netResult, String url,final Map<String, String> params,int method,final boolean isLoading){
		sendData(context,netResult,url,params,method,isLoading,CommUtil.getTimeout());
	}
	/**
	 * Builds its own listeners around netResult and, unlike the overloads above, always checks the
	 * network and calls start() before queuing.
	 */
	public static void sendData(final Context context,final NetResult netResult, String url,final Map<String, String> params,int method,final boolean isLoading,int timeout){
		/*************  无网显示*******************start*********/

		int checkState = CommUtil.getNetState();
		if(checkState == CommUtil.NONET){  //无网状态
			ToastUtils.showToast(context, "无网络连接");
			return;
		}
		/*************  无网显示*******************end*********/
		if(isLoading){
			DialogUtils.startProgressDialog(context);
		}
		if(netResult != null){
			netResult.start();
		}
		RequestQueue mQueue = SingleRequestQueue.getRequestQueue(context);
		UTF8_StringRequest request = new UTF8_StringRequest(method, url, 
				new Listener<String>() {
					@Override
					public void onResponse(String data) {
						if(isLoading){
							DialogUtils.stopProgressDialog();
						}
						JSONObject json = transResult(data);
						if(json==null){
							if(netResult != null)
							netResult.onError(new VolleyError("返回数据空字符串"));
						}else{
							try {
								String code = json.getString("retcode");
								String retmsg = json.getString("retmsg");
								if("0000".equals(code)){
									Object o = null;
									if(json.has("data")){
										o = json.get("data");
									}
									if(netResult != null){
										netResult.getResult(code,o);
									}
								}else if("1004".equals(code)){
									// Unlike the instance handler, the server message is shown
									// before returning to login.
									ToastUtils.showToast(context, retmsg);
									AppContext.getInstance().exit();
									Activity activity=AppContext.getInstance().getLastActivity();
									AppContext.getInstance().finishActivity();
									activity.startActivity(new Intent(activity,LoginActivity.class));
								}else{
									ToastUtils.showToast(context, retmsg);
									if(netResult != null)
									netResult.onError(new VolleyError(retmsg));
								}
							} catch (JSONException e) {
								if(netResult != null)
								netResult.onError(new VolleyError("数据异常"));
							}
						}
					}

				}
				, new ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError volleyError) {
						if(isLoading){
							DialogUtils.stopProgressDialog();
						}
						// The real error is only logged; the NetResult receives a fixed retry
						// message instead.
						Log.e("appClient",volleyError.getMessage(),volleyError);
						if(netResult != null)
						netResult.onError(new VolleyError("请求失败，请稍后重试！"));
					}
					
				}
				);
		// Params go in through setmParams on UTF8_StringRequest instead of a getParams override as
		// in the other sendData.
		request.setmParams(params);
		// The timeout passed here replaces CommUtil.getTimeout() for this request only.
		request.setRetryPolicy(new DefaultRetryPolicy(timeout, 0, 1.0f));  
		mQueue.add(request);
	}
	/**
	 * A fresh RSA pair is made per call and only the public half is sent; the reply is decrypted
	 * with the private half and must be JSON holding token and key.
	 */
	public static void sendKey(final Context context,final ICallback keyCallback){
		try {
			Map<String, Object> keyMap = RSAUtil.genKeyPair();
			final String pubkey = RSAUtil.getPublicKey(keyMap);
			final String prikey = RSAUtil.getPrivateKey(keyMap);

			Map<String, String> params = new HashMap<String, String>();
			params.put("pubkey", pubkey);
			sendData(context, UrlUtils.server_base() + "security/getkey", params, Request.Method.POST, new Listener<String>() {

				@Override
				public void onResponse(String s) {
					try {
						String result=RSAUtil.decryptByPrivateKey(s, prikey);
						JSONObject json=new JSONObject(result);
						String token = json.getString("token");
						String key = json.getString("key");
						// Once the token is set, transResult decrypts later replies with this key.
						UrlUtils.UUID=token;
						KEY_MAP.put(token, key);
						if(keyCallback!=null){
							keyCallback.callback();
						}
					} catch (Exception e) {
						ToastUtils.showToast(context, e.getMessage());
					}
					
				}
			}, new ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError volleyError) {
					if(volleyError.getMessage()!=null&&!"".equals(volleyError.getMessage())){
						Log.e("appClient",volleyError.getMessage());
					}
					// The callback also runs on failure, so whatever waits on the exchange goes on
					// without a new key.
					try {
						if(keyCallback!=null){
							keyCallback.callback();
						}
					} catch (Exception e) {
						ToastUtils.showToast(context, e.getMessage());
					}
				}
			}, false);
		} catch (Exception e) {
			// If key generation throws, it is only printed and the callback is never called.
			e.printStackTrace();
		}
	}
	/**
	 * JSON字符串转Map<String, String>
	 * @param jsonStr
	 * @return
	 */
	public static Map<String, String> getMapForJson(String jsonStr){
		JSONObject jsonObject ;
		Map<String, String> map = null;
		try {
			jsonObject = new JSONObject(jsonStr);

			Iterator<String> keyIter= jsonObject.keys();
			map = new HashMap<String, String>();
			String key ;
                   
			while (keyIter.hasNext()) {
				key = keyIter.next();
				map.put(key, jsonObject.getString(key));
			}
               
		} catch (Exception e) {
			e.printStackTrace();
			map = null;
		}
		return map;
	}
	/**
	 * JSON字符串转list<Map<String, String>>
	 * @param jsonStr
	 * @return
	 */
	public static List<Map<String, String>> getlistForJson(String jsonStr){
		List<Map<String, String>> list = null;
		try {
			JSONArray jsonArray = new JSONArray(jsonStr);
			list = new ArrayList<Map<String,String>>();
			for(int i=0; i<jsonArray.length(); i++) {
			    // Each element must be an object; a non-object element throws, leaving the list
			    // with only the elements before it. If jsonStr is not an array, null is returned.
			    JSONObject jsonObj = (JSONObject) jsonArray.get(i);
			    list.add(getMapForJson(jsonObj.toString()));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}
	/**
	 * Hashes the app's first signing certificate with SHA-1 and posts it; keyCallback runs once
	 * the request ends, on success or failure, whatever the reply says.
	 */
	public static void checkSign(final Context context, final ICallback keyCallback){
		PackageManager pm = context.getPackageManager();
		String packageName = context.getPackageName();
		int flags = PackageManager.GET_SIGNATURES;
		PackageInfo packageInfo = null;
		try {
			packageInfo = pm.getPackageInfo(packageName, flags);
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}
		Signature[] signatures = packageInfo.signatures;
		byte[] cert = signatures[0].toByteArray();
		InputStream input = new ByteArrayInputStream(cert);
		CertificateFactory cf = null;
		try {
			cf = CertificateFactory.getInstance("X509");
		} catch (CertificateException e1) {
			e1.printStackTrace();
		}
		X509Certificate c = null;
		try {
			c = (X509Certificate) cf.generateCertificate(input);
		} catch (CertificateException e1) {
			e1.printStackTrace();
		}
		try {
			MessageDigest md = MessageDigest.getInstance("SHA1");
			// The digest is formatted as colon-separated uppercase hex, e.g. bytes 0x0A, 0xFF give
			// "0A:FF".
			String hexString = byte2HexFormatted(md.digest(c.getEncoded()));
			Map<String, String> param = new HashMap<String, String>();
			param.put("hexString", hexString);
			sendData(context, UrlUtils.server_base() + "security/checkSign", param, Request.Method.POST,
					new Listener<String>() {
				@Override
				public void onResponse(String s) {
					try {
						keyCallback.callback();
					} catch (Exception e) {
					}
				}
			}, new ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError volleyError) {
							if(volleyError.getMessage()!=null&&!"".equals(volleyError.getMessage())){
								Log.e("appClient",volleyError.getMessage());
							}
							try {
								if(keyCallback!=null){
									keyCallback.callback();
								}
							} catch (Exception e) {
							}
						}
					}, false);
		} catch (NoSuchAlgorithmException e1) {
			e1.printStackTrace();
		} catch (CertificateEncodingException e1) {
			e1.printStackTrace();
		}

	}
	/**
	 * Turn a byte array into 'hex' string form.
	 * @param arr
	 * @return a hex representation.
	 */
	private static String byte2HexFormatted(byte[] arr) // byte[]转16进制字符串形式(助手方法)。
	{
		StringBuilder str = new StringBuilder(arr.length * 2);

		for (int i = 0; i < arr.length; i++) {
			// toHexString sign-extends negative bytes, e.g. -1 gives "ffffffff"; keeping the last
			// two digits yields "ff", while one-digit results such as "5" are padded to "05".
			String h = Integer.toHexString(arr[i]);
			int l = h.length();

			if (l == 1)
				h = "0" + h;

			if (l > 2)
				h = h.substring(l - 2, l);

			str.append(h.toUpperCase());

			// Colons go only between pairs, so three bytes give "AB:CD:EF" with none at the end.
			if (i < (arr.length - 1))
				str.append(':');
		}

		return str.toString();
	}
	/**
	 * Sends the stored picture version; the reply is parsed directly with fastjson, not through
	 * transResult, and the picture record is read from "objson".
	 */
	public static void compPicVersion(final Context context){
		Map<String, String> param = new HashMap<String, String>();
		param.put("picVersion", AppSharedPreferences.getAppInfo("picversion"));
		sendData(context, UrlUtils.server_base() + "security/comPicVersion", param, Request.Method.POST, new Listener<String>() {

			@Override
			public void onResponse(String s) {
				try {
					if(!"".equals(s)){
						com.alibaba.fastjson.JSONObject json = JSON.parseObject(s);
						AppStartPic pic=AppStartPic.formJson(json.get("objson").toString(), AppStartPic.class);

						// The file name is the text between the first and second "=" of the
						// picture URL, e.g. "...?file=a.jpg" gives "a.jpg"; a URL with no "="
						// throws and is caught below.
						String name=pic.getPicUrl().split("=")[1];
						String wjj="/startpage/";
						String picpath=FileHelper.getInstance().getPath() + "download" + wjj +name;
						File file=new File(picpath);
						File dir=new File(FileHelper.getInstance().getPath() + "download" + wjj);
						// A name such as "../x" that would resolve outside download/startpage is
						// ignored, and the table is left untouched.
						if(!isInsideFolder(dir, file)){
							return;
						}
						FileHelper.getInstance().downLoadFile(pic.getPicUrl(), wjj, name);
						// The stored record is replaced only now that the new picture is here.
						SqliteData.doSql("DROP TABLE IF EXISTS app_start_pic");
						// The table is rebuilt to hold one row; picurl is column index 5, which
						// downLoad reads back.
						String creat_table="create table app_start_pic(id varchar(36) primary key, picpath varchar(200),starttime varchar(50),endtime varchar(50),picversion integer,picurl varchar(200));";
						SqliteData.doSql(creat_table);
						// Quotes are doubled so server values cannot break out of the SQL literals
						String insert="insert into app_start_pic(id,picpath,starttime,endtime,picversion,picurl) values('"+String.valueOf(pic.getId()).replace("'", "''")+"','"+picpath.replace("'", "''")+"','"+ DateUtil.DateToString(pic.getStarttime(),"yyyy-MM-dd HH:mm:ss")+"','"+DateUtil.DateToString(pic.getEndtime(),"yyyy-MM-dd HH:mm:ss")+"','"+pic.getPicVersion()+"','"+pic.getPicUrl().replace("'", "''")+"')";
						SqliteData.doSql(insert);
					}
				} catch (Exception e) {
					// Anything that throws before the DROP leaves the previous row in place;
					// errors are only printed.
					e.printStackTrace();
				}

			}
		}, new ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				if(volleyError.getMessage()!=null&&!"".equals(volleyError.getMessage())){
					Log.e("appClient",volleyError.getMessage());
				}
			}
		}, false);
	}
	/**
	 * Downloads again the picture recorded in app_start_pic, using the URL from the first row;
	 * nothing happens when there is no row.
	 */
	public static void downLoad() {
		String picurl=SqliteData.queryData("app_start_pic", new ICursorCallback<String>() {
			@Override
			public String callback(Cursor cursor) throws Exception {
				if(cursor.moveToFirst()){
					for(int i=0;i<cursor.getCount();i++){
						// Returns on the first pass, so only the first row's picurl at index 5 is
						// used.
						return cursor.getString(5);
					}
				}
				return "";
			}
		});
		if (picurl == null || "".equals(picurl)) {
			return;
		}
		// Same name rule and downLoadFile arguments as compPicVersion, so the same file is
		// written.
		String name=picurl.split("=")[1];
		String wjj="/startpage/";
		try {
			File dir=new File(FileHelper.getInstance().getPath() + "download" + wjj);
			if(!isInsideFolder(dir, new File(dir, name))){
				return;
			}
			FileHelper.getInstance().downLoadFile(picurl, wjj, name);
			System.out.print("sssss");
		} catch (Exception e) {
			Log.e("appClient", e.getMessage(),e);
		}
	}
	private static boolean isInsideFolder(File base, File file) throws IOException {
		// Canonical paths resolve ".." and links, so /d/startpage/../a becomes /d/a and fails; the
		// added separator also makes a sibling such as /d/startpage2 fail.
		String basePath = base.getCanonicalPath() + File.separator;
		return file.getCanonicalPath().startsWith(basePath);
	}


}
