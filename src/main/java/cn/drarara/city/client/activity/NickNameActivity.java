/*
 * Edits the user's nickname: the field is prefilled from the AppUserDto held by AppContext, and
 * tapping save passes the key "nickname" to the base class's saveClick. Network errors are shown
 * as a toast with the Volley error message.
 */
package cn.drarara.city.client.activity;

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

public class NickNameActivity extends BaseUserInfoActivity implements View.OnClickListener {
    private EditText nicknameText;
    private TextView tvSave;
    private AppUserDto appUserDto;
    private AppUser appUser;

    @Override
    protected void init() {
        setToolBarTitle(R.string.activity_title_nickname);
        setSaveVisibility(View.VISIBLE);
        nicknameText = findView(R.id.userinfotext);
        nicknameText.setHint(R.string.content_hint_nickname);
        appUserDto = AppContext.getInstance().getAppUserDto();
        // Without a loaded user the field stays empty and shows only the hint.
        if(appUserDto != null) {
            appUser = appUserDto.getAppUser();
            nicknameText.setText(appUser.getNickname());
        }
        tvSave = findView(R.id.tv_save);
        tvSave.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_save:
                saveClick("nickname");
                break;
        }
    }

    @Override
    public void onError(VolleyError error) {
        ToastUtils.showToast(this, error.getMessage());
    }
}
