/*
 * Shows a phone-number and password form, checks that neither field is empty, and posts both with
 * the device id to the login endpoint through NetUtils. The activity registers itself as the click
 * listener and as the INetResult receiver, so the reply arrives in onSucess or onError. A
 * successful reply is handed to AppContext to load the user. Only if that load reports success
 * does the screen announce EVENT_LOGIN, close itself and open HomeActivity.
 */
package cn.drarara.city.client.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.drarara.city.client.AppContext;
import cn.drarara.city.client.R;
import cn.drarara.city.client.activity.base.BaseActivity;
import cn.drarara.city.client.event.APPEvent;
import cn.drarara.city.client.event.APPEventManager;
import cn.drarara.city.client.net.volley.INetResult;
import cn.drarara.city.client.net.volley.NetUtils;
import cn.drarara.city.client.utils.ToastUtils;
import cn.drarara.city.client.utils.UrlUtils;

import com.android.volley.VolleyError;
import com.ta.utdid2.android.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

public class LoginActivity extends BaseActivity implements View.OnClickListener ,INetResult{

    /**
     * Relative path; sendLogin appends it to UrlUtils.server_base() to form the full request URL.
     */
    private final String URL_LOGIN = "appuser/login";
    private Button button;
    private TextView fingPwdText;
    private EditText paswordText;
    private EditText userNameText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);
    }

    @Override
    protected void init() {
        setToolBarTitle(R.string.activity_title_login);
        button = findView(R.id.login_btn_login);
        button.setOnClickListener(this);
        userNameText = (EditText) findViewById(R.id.login_edit_account);
        paswordText = (EditText) findViewById(R.id.login_edit_pwd);
        setDrawableLeft();
        setRegistVisibility(View.VISIBLE);
        setTitleHomeVisibility(View.GONE);

        fingPwdText = findView(R.id.fingpwd);
        fingPwdText.setOnClickListener(this);
    }

    /**
     * Both fields get the same 8, 0, 42, 50 arguments and differ only in the drawable, so changing
     * right or bottom here changes both together.
     */
    private void setDrawableLeft() {
        int right = 42;
        int bottom = 50;
        setDrawableLeft(userNameText, R.drawable.tel,
                8, 0, right, bottom);
        setDrawableLeft(paswordText, R.drawable.pwd,
                8, 0, right, bottom);
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.login_btn_login:
                login();
                break;
            case R.id.fingpwd:
                intent = new Intent(this, FindPwdActivity.class);
                startActivity(intent);
                break;
        }
    }

    /**
     * The phone number is checked first, so with both fields empty only the phone-number toast
     * shows and no request is sent.
     */
    private void login() {
        String userName = userNameText.getText().toString();
        String pasword = paswordText.getText().toString();
        if (StringUtils.isEmpty(userName)) {
            Toast.makeText(this, "手机号不能为空", Toast.LENGTH_SHORT).show();
        } else if (StringUtils.isEmpty(pasword)) {
            Toast.makeText(this, "密码不能为空", Toast.LENGTH_SHORT).show();
        } else {
            sendLogin(userName,pasword);
        }
    }

    /**
     * The map keys phonenum, password and deviceId are the form fields the server receives; this
     * activity is passed as both NetUtils arguments, and the loading flag is set before send.
     */
    private void sendLogin(String userName, String pasword) {
        String deviceId = AppContext.getInstance().deviceId();

        Map<String, String> params = new HashMap<String, String>();
        params.put("phonenum", userName);
        params.put("password", pasword);
        params.put("deviceId", deviceId);

        NetUtils.create(this, this).setLoading(true).send(UrlUtils.server_base() + URL_LOGIN, params);
    }
    @Override
    public void onSucess(Object result) {
        // loadAppUser receives the raw reply text and returns whether it produced a user; false
        // leads to the retry toast instead of navigation.
        boolean loginResult = AppContext.getInstance().loadAppUser(result.toString());
        if(loginResult) {
            ToastUtils.showToast("登录成功");
            // Listeners hear EVENT_LOGIN before this screen is finished and Home is started.
            APPEventManager.getInstance().notifyListeners(APPEvent.EVENT_LOGIN);
            AppContext.getInstance().finishActivity();

            startActivity(new Intent(LoginActivity.this, HomeActivity.class));
        } else {
            ToastUtils.showToast("登录失败，请稍后重试！");
        }
    }

    @Override
    public boolean onFail(String code, String msg, Object result) {
        return true;
    }

    @Override
    public void onError(VolleyError error) {
        ToastUtils.showToast(this, error.getMessage());
    }
}
