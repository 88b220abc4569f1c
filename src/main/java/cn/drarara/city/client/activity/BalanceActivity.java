/*
 * Shows the logged-in user's nickname and balance, and opens the recharge and consume record pages
 * in a web view. onCreate sets the layout. init reads the user from AppContext. With no user it
 * shows a not-logged-in toast, ends the activity and opens LoginActivity. Otherwise it posts the
 * token to the balance endpoint with this activity as the callback, and onSucess writes the
 * returned value into txtBalance.
 */
package cn.drarara.city.client.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.drarara.city.client.AppContext;
import cn.drarara.city.client.R;
import cn.drarara.city.client.activity.base.BaseActivity;
import cn.drarara.city.client.entity.AppUserDto;
import cn.drarara.city.client.net.volley.INetResult;
import cn.drarara.city.client.net.volley.NetUtils;
import cn.drarara.city.client.utils.ToastUtils;
import cn.drarara.city.client.utils.UrlUtils;

import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

/**
 * 余额页面
 */
public class BalanceActivity extends BaseActivity implements INetResult {
	/**服务器url:查询余额**/
	private final String URL_BALANCE = "appuser/queryOddfare";
	
	private TextView txtBalance;
	private TextView txtNickname;
	private AppUserDto appUser;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.balance);
     
	}
	
	/**充值记录**/
	public void btnRechargeRecord(View view) {
		openWebView(UrlUtils.server_base() + UrlUtils.RECHARGE_RECORD);
	}
	
	/**消费记录**/
	public void btnConsumeRecord(View view) {
		openWebView(UrlUtils.server_base() + UrlUtils.CONSUME_RECORD);
	}
	
	/**
	 * 打开网页页面
	 * @param url
	 */
	private void openWebView(String url) {
		Intent intent = new Intent(this, WebViewActivity.class);
		Bundle bundle = new Bundle();
	    AppUserDto appUser = AppContext.getInstance().getAppUserDto();
		// The token is appended as a query parameter. With no logged-in user it is empty, e.g.
		// server_base() + RECHARGE_RECORD + "?token=".
		bundle.putString("url", url + "?token=" + (appUser == null ? "" : appUser.getToken()));
		intent.putExtras(bundle);
		startActivity(intent);
	}
	
	@Override
	protected void init() {
		setToolBarTitle(R.string.activity_title_balance);
		txtBalance = findView(R.id.txtBalance);
		txtNickname = findView(R.id.txtNickname);
		appUser = AppContext.getInstance().getAppUserDto();
		if(appUser==null) {
			ToastUtils.showToast(this, getResources().getString(R.string.tips_not_login));
			// This branch sends no balance request because there is no token to send, and it
			// redirects to LoginActivity instead.
			AppContext.getInstance().finishActivity();//结束当前的activity
			startActivity(new Intent(this, LoginActivity.class));
		} else {
			txtNickname.setText(appUser.getAppUser().getNickname());
			Map<String, String> params = new HashMap<String, String>();
			params.put("token", appUser.getToken());
			// Results come back to this activity through onSucess, onFail or onError.
			NetUtils.create(this, this).
					setLoading(true).
					send(UrlUtils.server_base() + URL_BALANCE, params);
		}
		
	}

	@Override
	public void onSucess(Object data) {
		
		// The server value is shown as-is between the currency sign and 元, e.g. data 12.5 gives
		// "￥12.5元".
		txtBalance.setText("￥"+data+"元");
	}

	@Override
	public boolean onFail(String result_code, String result_msg, Object data) {
		return true;
	}

	@Override
	public void onError(VolleyError error) {
		ToastUtils.showToast(this, error.getMessage());
	}

}
