/*
 * Shows the signed-in user's profile fields and routes taps on each row to the screen that edits
 * it. initValue reads the user from AppContext both when the screen is set up and on every
 * onResume, so changes made while another screen was on top show up on return. When no user is
 * loaded, the text views keep whatever they showed before.
 */
package cn.drarara.city.client.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.drarara.city.client.AppContext;
import cn.drarara.city.client.R;
import cn.drarara.city.client.activity.base.BaseActivity;
import cn.drarara.city.client.entity.AppUser;
import cn.drarara.city.client.entity.AppUserDto;
import cn.drarara.city.client.utils.ToastUtils;
import cn.drarara.city.client.view.BorderRelativeLayout;

import com.ta.utdid2.android.utils.StringUtils;

public class MyInfoActivity extends BaseActivity implements
        View.OnClickListener {
    private BorderRelativeLayout pic;
    private BorderRelativeLayout nick;
    private BorderRelativeLayout sign;
    private BorderRelativeLayout tel;
    private BorderRelativeLayout name;
    private BorderRelativeLayout certno;
    private LinearLayout editPwd;
    private AppUser appUser;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.myinfo);
    }

    @Override
    public void onResume() {
        super.onResume();
        initValue();
    }

    @Override
    protected void init() {
        setToolBarTitle(R.string.activity_title_myinfo);
        initBindClick();
        initValue();
    }

    /**
     * The picture row gets this listener too, but onClick has no case for its id, so tapping it
     * does nothing.
     */
    private void initBindClick() {
        pic = findView(R.id.tx);
        nick = findView(R.id.nc);
        sign = findView(R.id.gxqm);
        tel = findView(R.id.tel);
        name = findView(R.id.xm);
        certno = findView(R.id.zjhm);
        editPwd = findView(R.id.editPwd);
        pic.setOnClickListener(this);
        nick.setOnClickListener(this);
        sign.setOnClickListener(this);
        tel.setOnClickListener(this);
        name.setOnClickListener(this);
        certno.setOnClickListener(this);
        editPwd.setOnClickListener(this);
    }

    private void initValue() {
        TextView nickNameText = findView(R.id.nc_text);
        TextView signText = findView(R.id.gxqm_text);
        TextView telText = findView(R.id.tel_text);
        TextView nameText = findView(R.id.xm_text);
        TextView certNoText = findView(R.id.zjhm_text);

        // Once a DTO exists, its AppUser must be non-null, since its getters are called below
        // without a check.
        AppUserDto appUserDto = AppContext.getInstance().getAppUserDto();
        if (appUserDto != null) {
            appUser = appUserDto.getAppUser();
            setText(nickNameText, appUser.getNickname(), 10);
            setText(signText, appUser.getSign(), 10);
            setText(telText, appUser.getPhonenum());
            setText(nameText, appUser.getRealname());
            setText(certNoText, appUser.getCertno());
        }
    }

    /**
     * Shortens long text before the empty check: callers pass 10, so a 12-character value shows
     * its first 10 characters followed by "...", while null or shorter text passes through
     * unchanged.
     */
    private void setText(TextView tv, String text, int len) {
        setText(tv, text != null && text.length() > len ? text.substring(0, 10)
                + "..." : text);
    }

    /**
     * Null or empty text shows the content_none string instead of leaving the view blank.
     */
    private void setText(TextView tv, String text) {
        if (StringUtils.isEmpty(text)) {
            tv.setText(R.string.content_none);
        } else {
            tv.setText(text);
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.nc:
                intent = new Intent(this, NickNameActivity.class);
                startActivity(intent);
                break;
            case R.id.gxqm:
                startActivity(new Intent(this, SignActivity.class));
                break;
            // The phone number has no edit screen; the tap only shows a toast.
            case R.id.tel:
                ToastUtils.showToast("手机号不允许修改！");
                break;
            case R.id.xm:
                startActivity(new Intent(this, RealNameActivity.class));
                break;
            case R.id.zjhm:
                startActivity(new Intent(this, CertNoActivity.class));
                break;
            case R.id.editPwd:
                startActivity(new Intent(this, ForgetPwdActivity.class));
                break;
        }
    }
}
