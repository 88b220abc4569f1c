/*
 * Callback contract for one request: start when it is sent, getResult on success with the server
 * code and data payload, onError otherwise.
 */
package cn.drarara.city.client.net.http;

import com.android.volley.VolleyError;

import org.json.JSONException;

public interface NetResult {
	public void start();
	public void getResult(String code, Object result) throws JSONException;
    public void onError(VolleyError volleyError);
}
