/*
 * Lets the logged-in user edit their real name in the shared userinfo layout; on save, the text is
 * length-checked and passed to BaseUserInfoActivity's saveClick under the "realname" field key.
 */
package cn.drarara.city.client.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.drarara.city.client.AppContext;
import cn.drarara.city.client.R;
import cn.drarara.city.client.activity.base.BaseUserInfoActivity;
import cn.drarara.city.client.entity.AppUser;
import cn.drarara.city.client.entity.AppUserDto;
import cn.drarara.city.client.utils.CheckDataUtil;
import cn.drarara.city.client.utils.ToastUtils;

import com.android.volley.VolleyError;
import com.ta.utdid2.android.utils.StringUtils;

/**
 * 
 * 实名认证
 * 
 */
public class RealNameActivity extends BaseUserInfoActivity implements View.OnClickListener{
	private EditText nicknameText;
	private TextView tvSave;
	
	private AppUserDto appUserDto;
	private AppUser appUser;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.userinfo);
	}
	
	@Override
	protected void init() {
		setToolBarTitle(R.string.activity_title_realname);
		setSaveVisibility(View.VISIBLE);
		
		nicknameText = findView(R.id.userinfotext);
		nicknameText.setHint(R.string.content_hint_realname);
	    
		appUserDto = AppContext.getInstance().getAppUserDto();
		// Without a logged-in user the field stays empty.
		if(appUserDto != null){
			appUser = appUserDto.getAppUser();
			nicknameText.setText(appUser.getRealname());
		}

		tvSave = findView(R.id.tv_save);
		tvSave.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.tv_save:
			if(checkData(nicknameText.getText().toString())){
				saveClick("realname");
			}else {
				ToastUtils.showToast("“真实姓名“超过最大长度");
			}
			break;

		default:
			break;
		}
	}
	
	/**
	 * Empty input passes so the name can be cleared; otherwise the result of CheckDataUtil.isMax
	 * against 64 decides whether saveClick runs or the too-long toast is shown.
	 */
	private boolean checkData(String str){
		if(StringUtils.isEmpty(str)){
			return true;
		}
		return CheckDataUtil.isMax(CheckDataUtil.length(str), 64);
	}
	
	@Override
	public void onError(VolleyError error) {
		// Network errors while saving are shown as a toast with the error message.
		ToastUtils.showToast(RealNameActivity.this, error.getMessage());
	}
}
