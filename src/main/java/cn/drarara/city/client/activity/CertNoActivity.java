/*
 * Edits the user's certificate number on the shared user-info layout, reusing its single text
 * field with a certno hint. init fills the field from the logged-in user in AppContext when one
 * exists. The save button runs checkData, then passes the field name "certno" to saveClick from
 * the base class.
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

public class CertNoActivity extends BaseUserInfoActivity implements View.OnClickListener{
	private AppUserDto appUserDto;
	private AppUser appUser;
	private EditText nicknameText;
	private TextView tvSave;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.userinfo);
	}
	
	
	@Override
	protected void init() {
		
		setToolBarTitle(R.string.activity_title_certno);
		setSaveVisibility(View.VISIBLE);
		nicknameText = findView(R.id.userinfotext);
		nicknameText.setHint(R.string.content_hint_certno);
		appUserDto = AppContext.getInstance().getAppUserDto();
		
		if(appUserDto !=null){
			appUser = appUserDto.getAppUser();
			nicknameText.setText(appUser.getCertno());
		}
		tvSave = findView(R.id.tv_save);
		tvSave.setOnClickListener(this);
		
	}

	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		
			case R.id.tv_save:
				// An invalid number stops here with a toast, and saveClick is not reached.
				if(!checkData(nicknameText.getText().toString())){
						ToastUtils.showToast("证件号码不合法");
						return;
				}							
			    saveClick("certno");
				break;
			
			default:
				break;
		}
	}


	/**
	 * Empty input passes. Only non-empty input must satisfy CheckDataUtil.checkCertno, so a blank
	 * value is still handed to saveClick.
	 */
	private boolean checkData(String certNo) {
		boolean result = true;
		if(!StringUtils.isEmpty(certNo) && !CheckDataUtil.checkCertno(certNo)){
			result = false;
		}
		return result;
	}



	@Override
	public void onError(VolleyError error) {
		ToastUtils.showToast(this, error.getMessage());
	}
}
