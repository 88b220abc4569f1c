/*
 * Edits the logged-in user's signature on the shared user-info layout. The field is prefilled from
 * the cached AppUserDto, and the save action delegates to the base class's saveClick with the key
 * "sign".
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
import cn.drarara.city.client.utils.ToastUtils;

import com.android.volley.VolleyError;

/**
 * 功能描述：签名信息
 */

public class SignActivity extends BaseUserInfoActivity implements View.OnClickListener {
    private EditText nicknameText;
    private TextView tvSave;

    private AppUser appUser;
    private AppUserDto appUserDto;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.userinfo);
    }

    @Override
    protected void init() {
        setToolBarTitle(R.string.activity_title_sign);
        setSaveVisibility(View.VISIBLE);
        nicknameText = findView(R.id.userinfotext);
        nicknameText.setHint(R.string.content_hint_sign);

        appUserDto = AppContext.getInstance().getAppUserDto();
        // With no logged-in user, the field stays empty and appUser stays null.
        if (appUserDto != null) {
            appUser = appUserDto.getAppUser();
            nicknameText.setText(appUser.getSign());
        }

        tvSave = findView(R.id.tv_save);
        tvSave.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_save:
                saveClick("sign");
                break;
            default:
                break;
        }
    }

    /**
     * Reports a failed save request as a toast with Volley's message.
     */
    @Override
    public void onError(VolleyError error) {
        ToastUtils.showToast(this, error.getMessage());
    }
}
