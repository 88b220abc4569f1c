/*
 * Registers a phone-number account. One button asks the server to SMS a verification code, and the
 * other submits the phone number, password and code together with the device id; success returns
 * to the login screen. After a code is sent, a background thread counts the field T down once per
 * second and posts button updates to the main thread through mHandler. When the count ends it
 * restores the button and resets T to 60.
 */
package cn.drarara.city.client.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.drarara.city.client.AppContext;
import cn.drarara.city.client.R;
import cn.drarara.city.client.activity.base.BaseActivity;
import cn.drarara.city.client.net.volley.NetResult;
import cn.drarara.city.client.net.volley.NetUtils;
import cn.drarara.city.client.utils.ToastUtils;
import cn.drarara.city.client.utils.UrlUtils;

import com.android.volley.VolleyError;
import com.ta.utdid2.android.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 功能描述：注册用户
 */

public class RegisterActivity extends BaseActivity implements View.OnClickListener {
    private TextView textShow;
    private EditText userNameText;
    private EditText paswordText;
    private EditText yzmText;
    private Button registbutton;
    private Button yzmbutton;

    /**
     * Both paths are relative and are appended to UrlUtils.server_base() when sent.
     */
    private final String YZM_URL = "appuser/smsAuthCode";
    private final String REGIST_URL = "appuser/registSms";

    /**
     * Seconds left before a new code can be requested. The countdown thread decrements it and the
     * posted UI runnables read it.
     */
    public int T = 60;
    /**
     * Created while the activity is constructed, so its posts run on the activity's thread, where
     * the button views may be touched.
     */
    private Handler mHandler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register);
    }

    @Override
    protected void init() {
        setToolBarTitle(R.string.activity_title_register);
        textShow = (TextView) findViewById(R.id.textShow);
        userNameText = (EditText) findViewById(R.id.login_edit_account);
        paswordText = (EditText) findViewById(R.id.login_edit_pwd);
        yzmText = (EditText) findViewById(R.id.editText);
        setDrawableLeft();
        registbutton = (Button) findViewById(R.id.login_btn_regist);
        yzmbutton = (Button) findViewById(R.id.btnGetRegistCode);
        registbutton.setOnClickListener(this);
        yzmbutton.setOnClickListener(this);
    }

    private void setDrawableLeft() {
        int right = 42;
        int bottom = 50;
        setDrawableLeft(userNameText, R.drawable.tel, 8, 0, right, bottom);
        setDrawableLeft(paswordText, R.drawable.pwd, 8, 0, right, bottom);
        setDrawableLeft(yzmText, R.drawable.code, 0, 8, right, bottom);
    }

    @Override
    public void onClick(View view) {
        // All three fields are read before dispatch because both branches use them.
        String userName = userNameText.getText().toString();
        String pasword = paswordText.getText().toString();
        String yzm = yzmText.getText().toString();

        switch (view.getId()) {
            case R.id.login_btn_regist:
                sendRegist(userName, pasword, yzm);
                break;
            case R.id.btnGetRegistCode:
                sendYzm(userName, "0");
                break;
        }
    }

    private void sendYzm(final String tel, String type) {
        // Only emptiness is checked here; the number's format is left to the server.
        if (StringUtils.isEmpty(tel)) {
            Toast.makeText(this, "手机号不能为空", Toast.LENGTH_SHORT).show();
        } else {
            String deviceId = AppContext.getInstance().deviceId();

            Map<String, String> params = new HashMap<>();
            params.put("type", type);   //  0 注册用户
            params.put("phonenum", tel);
            params.put("deviceId", deviceId);

            NetUtils.create(this, new NetResult() {
                @Override
                public void onSucess(Object result) {
                    // The server result is expected to be a Boolean telling whether the SMS was
                    // sent; any other type fails at this cast.
                    boolean flag = (boolean) result;
                    if (flag) {
                        textShow.setText("验证码已发送手机:" + tel + ",请注意查收");
                        textShow.setTextColor(getResources().getColor(R.color.blue1));
                        textShow.setVisibility(View.VISIBLE);

                        // Starts the countdown, which keeps the code button unclickable until the
                        // count ends.
                        new Thread(new MyCountDownTimer()).start();
                    } else {
                        textShow.setText("验证码发送失败，请检查您的手机号是否有效");
                        textShow.setTextColor(getResources().getColor(R.color.red));
                        textShow.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onError(VolleyError error) {
                    ToastUtils.showToast(RegisterActivity.this, error.getMessage());
                }
            }).setLoading(true).send(UrlUtils.server_base() + YZM_URL, params);
        }
    }

    private void sendRegist(String userName, String pasword, String yzm) {
        if (StringUtils.isEmpty(userName)) {
            Toast.makeText(this, "手机号不能为空", Toast.LENGTH_SHORT).show();
        } else if (StringUtils.isEmpty(pasword)) {
            Toast.makeText(this, "密码不能为空", Toast.LENGTH_SHORT).show();
        } else if (StringUtils.isEmpty(yzm)) {
            Toast.makeText(this, "验证码不能为空", Toast.LENGTH_SHORT).show();
        } else {
            String deviceId = AppContext.getInstance().deviceId();

            Map<String, String> params = new HashMap<>();
            params.put("deviceId", deviceId);
            params.put("phonenum", userName);
            params.put("password", pasword);
            params.put("smsAuthCode", yzm);

            NetUtils.create(this, new NetResult() {
                @Override
                public void onSucess(Object result) {
                    ToastUtils.showToast("注册成功");

                    // Closes this screen before opening login, so the user goes back to a fresh
                    // login form.
                    AppContext.getInstance().finishActivity();
                    startActivity(new Intent(RegisterActivity.this, LoginActivity.class));
                }

                @Override
                public void onError(VolleyError error) {
                    ToastUtils.showToast(RegisterActivity.this, error.getMessage());
                }
            }).setLoading(true).send(UrlUtils.server_base() + REGIST_URL, params);
        }
    }

    class MyCountDownTimer implements Runnable {
        @Override
        public void run() {
            // Stops when T reaches 0 or the activity is destroyed. Starting from 60, the button
            // shows 60 down to 1 over about a minute.
            while (T > 0 && !isDestroyed()) {

                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        yzmbutton.setClickable(false);
                        yzmbutton.setTextColor(Color.parseColor("red"));
                        yzmbutton.setText(T + "秒后重新开始");
                    }
                });

                try {
                    // An interrupt is logged and the loop goes on, so that tick is cut short.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                T--;

            }

            // Re-enables the button and restores its default text and colour, whether the count
            // finished or the activity was destroyed.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    yzmbutton.setClickable(true);
                    yzmbutton.setTextColor(Color.parseColor("#666666"));
                    yzmbutton.setText("获取验证码");
                }
            });

            // Reset so the next successful send counts from 60 again.
            T = 60;
        }
    }

}
