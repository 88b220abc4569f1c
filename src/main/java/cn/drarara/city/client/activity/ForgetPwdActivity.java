/*
 * Changes the logged-in user's password after checking the old one locally. The confirm button
 * runs editPwd. It loads the user from AppContext, compares the SHA-256 of the typed old password
 * with the stored one, and requires a new password of at least 6 characters that matches its
 * confirmation. sendDate then posts all three values with the user id and token. On success, the
 * returned string is stored as the user's password, the user is saved to shared preferences under
 * "user", and the activity finishes.
 */
package cn.drarara.city.client.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.drarara.city.client.AppContext;
import cn.drarara.city.client.R;
import cn.drarara.city.client.activity.base.BaseActivity;
import cn.drarara.city.client.entity.AppUser;
import cn.drarara.city.client.entity.AppUserDto;
import cn.drarara.city.client.net.volley.INetResult;
import cn.drarara.city.client.net.volley.NetUtils;
import cn.drarara.city.client.utils.AppSharedPreferences;
import cn.drarara.city.client.utils.ToastUtils;
import cn.drarara.city.client.utils.UrlUtils;
import cn.drarara.city.client.utils.security.MD5Util;

import com.android.volley.VolleyError;
import com.ta.utdid2.android.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

public class ForgetPwdActivity  extends BaseActivity implements INetResult,View.OnClickListener{
	
	private final String URL_EDITPWD = "appuser/editPwd";
	private AppUserDto appUserDto;
	private AppUser appUser;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forgetpwd);
	}
	
	@Override
	protected void init() {
		setToolBarTitle(R.string.activity_title_editpwd);
		Button button = findView(R.id.confirm_btn);
		button.setOnClickListener(this);

	}

	@Override
	public void onSucess(Object data) {
		// A null result changes nothing. Otherwise the returned value becomes the password that
		// the next editPwd check compares against.
		if(data !=null && data !=""){
			String str = data.toString();	
			appUser.setPassword(str);
			appUserDto.setAppUser(appUser);
			// The user is saved as appUserDto.toString(), so the stored form depends on that
			// method.
			AppSharedPreferences.editorPutString("user", appUserDto.toString());
			ToastUtils.showToast("修改成功");
			AppContext.getInstance().finishActivity();	
		}
	}

	@Override
	public boolean onFail(String result_code, String result_msg, Object data) {
		return true;
	}
	
	@Override
	public void onError(VolleyError error) {
		ToastUtils.showToast(this, error.getMessage());
	}
	
	private void editPwd() {

		EditText oldPwdText = findView(R.id.old_pwd);
		EditText newPwdText = findView(R.id.new_pwd);
		EditText confirmPwdText = findView(R.id.confirm_pwd);
		String oldPwd = oldPwdText.getText().toString();
		String newPwd = newPwdText.getText().toString();
		String confirmPwd = confirmPwdText.getText().toString();																															
		
		// appUserDto and appUser are set here and read later by sendDate and onSucess, so editPwd
		// must run before either of them.
		appUserDto = AppContext.getInstance().getAppUserDto();
		
		if(appUserDto !=null){
			appUser = appUserDto.getAppUser();
		}else{
			ToastUtils.showToast(R.string.tips_not_login);
			return ;
		}

		
		if(StringUtils.isEmpty(oldPwd)){
			ToastUtils.showToast("旧密码不能为空");
			return ;
		}else{
			try {
				String oldPwdSHA256=MD5Util.sha256(oldPwd);
				// The stored password is compared with the SHA-256 of the typed one, so
				// getPassword() must hold that hash form.
				if(!oldPwdSHA256.equals(appUser.getPassword())){
					ToastUtils.showToast("旧密码输入不正确");
					return ;
				}
			} catch (Exception e) {
				// The old password could not be checked, so nothing is changed.
				ToastUtils.showToast("旧密码输入不正确");
				return ;
			}

		}
		
		if(StringUtils.isEmpty(newPwd)){
			ToastUtils.showToast("新密码不能为空");
			return ;
		}else if(newPwd.length() < 6){
			ToastUtils.showToast("密码最少6位");
			return ;
		}
		
		if(StringUtils.isEmpty(confirmPwd)){
			ToastUtils.showToast("确认密码不能为空");
			return ;
		}
		if(!newPwd.equals(confirmPwd)){
			ToastUtils.showToast("两次输入密码不一致");
			return ;
		}
		
		sendDate(oldPwd,newPwd,confirmPwd);
	}

	public void sendDate(String oldPwd,String newPwd,String confirmPwd){
		Map<String, String> params = new HashMap<String, String>();
		params.put("oldPwd", oldPwd);
		params.put("newPwd", newPwd);
		params.put("confirmPwd", confirmPwd);
		params.put("uuid", appUser.getId());
		params.put("token", appUserDto.getToken());
	
			NetUtils.create(this, this)
					.setLoading(true)
					.send(UrlUtils.server_base() + URL_EDITPWD, params);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.confirm_btn:
			editPwd();
			break;

		default:
			break;
		}
	}
}
