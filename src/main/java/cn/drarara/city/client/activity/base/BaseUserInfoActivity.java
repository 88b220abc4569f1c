/*
 * Edits one field of the logged-in user's profile. saveClick copies the user's current nickname,
 * sign, realname and certno, overwrites the field named by its argument with the text box value,
 * and posts the set with id and token to the profile endpoint. On a non-null reply the returned
 * user is put into the AppContext dto, the dto is written to shared preferences under "user", and
 * the screen is closed.
 */
package cn.drarara.city.client.activity.base;

import android.os.Bundle;
import android.widget.EditText;

import cn.drarara.city.client.AppContext;
import cn.drarara.city.client.R;
import cn.drarara.city.client.entity.AppUser;
import cn.drarara.city.client.entity.AppUserDto;
import cn.drarara.city.client.entity.BaseObject;
import cn.drarara.city.client.net.volley.INetResult;
import cn.drarara.city.client.net.volley.NetUtils;
import cn.drarara.city.client.utils.AppSharedPreferences;
import cn.drarara.city.client.utils.ToastUtils;
import cn.drarara.city.client.utils.UrlUtils;

import com.android.volley.VolleyError;
import com.ta.utdid2.android.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 修改或完善个人信息
 *
 */
public class BaseUserInfoActivity extends BaseActivity implements INetResult {
    private final String URL_USERSAVE = "appuser/editUserInfo";

    private EditText nicknameText;
    private AppUserDto appUserDto; // 当前登录用户信息
    private AppUser appUser; //  appUserDto 中用户信息

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called after super.onCreate has installed the template, so this layout goes into
        // mainBody and init() then runs.
        setContentView(R.layout.userinfo);
    }

    @Override
    protected void init() {
    }

    public void saveClick(String textName) {
        nicknameText = findView(R.id.userinfotext);
        appUserDto = AppContext.getInstance().getAppUserDto();
        if (appUserDto != null) {
            appUser = appUserDto.getAppUser();
        } else {
            // Without a logged-in user nothing is sent.
            ToastUtils.showToast(R.string.tips_not_login);
            return;
        }

        Map<String, String> params = new HashMap<String, String>();
        params.put("id", appUser.getId());
        params.put("token", appUserDto.getToken());
        if (!StringUtils.isEmpty(appUser.getNickname())) {
            params.put("nickname", appUser.getNickname());
        }
        if (!StringUtils.isEmpty(appUser.getSign())) {
            params.put("sign", appUser.getSign());
        }
        if (!StringUtils.isEmpty(appUser.getRealname())) {
            params.put("realname", appUser.getRealname());
        }
        if (!StringUtils.isEmpty(appUser.getCertno())) {
            params.put("certno", appUser.getCertno());
        }
        // 要修改的内容
        params.put("" + textName, nicknameText.getText().toString());

        NetUtils.create(this, this).setLoading(true)
                .send(UrlUtils.server_base() + URL_USERSAVE, params);
    }

    @Override
    public void onSucess(Object result) {
        // 保存到持久化
        if (result != null) {
            ToastUtils.showToast("保存成功");
            AppUserDto appUser = BaseObject.formJson(result.toString(), AppUserDto.class);
            // 刷新内存中的用户信息 准备写入到 配置文件中
            appUserDto.setAppUser(appUser.getAppUser());
            AppSharedPreferences.editorPutString("user", appUserDto.toString());
            AppContext.getInstance().finishActivity(); // 退回到上一级
        }
    }

    @Override
    public boolean onFail(String code, String msg, Object result) {
        // Returns true and takes no action of its own.
        return true;
    }

    @Override
    public void onError(VolleyError error) {
        ToastUtils.showToast(this,error.getMessage());
    }
}
