/*
 * The "my" tab shows the login and register row when no user is logged in, or the nickname and an
 * exit button when one is. It re-reads the login state from AppContext in init and again on every
 * onResume, so it follows logins done in other screens. Exit posts the token and device id to the
 * logout endpoint; on success AppContext is told to exit and finish its activity, and
 * LoginActivity is opened. Other taps open the profile, login, register or about-page screens.
 */
package cn.drarara.city.client.activity.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.drarara.city.client.AppContext;
import cn.drarara.city.client.R;
import cn.drarara.city.client.activity.LoginActivity;
import cn.drarara.city.client.activity.MyInfoActivity;
import cn.drarara.city.client.activity.RegisterActivity;
import cn.drarara.city.client.activity.WebViewActivity;
import cn.drarara.city.client.activity.base.BaseFragment;
import cn.drarara.city.client.entity.AppUserDto;
import cn.drarara.city.client.net.volley.INetResult;
import cn.drarara.city.client.net.volley.NetUtils;
import cn.drarara.city.client.utils.ToastUtils;
import cn.drarara.city.client.utils.UrlUtils;

import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

/**
 * 我的
 *
 */
public class MyFragment extends BaseFragment implements View.OnClickListener, INetResult {
    private final String URL_LOGOUT = "appuser/logout";
    ImageView ivUserLogo;
    TextView tvNickName;
    LinearLayout llUserInfo;
    LinearLayout llOperator;
    LinearLayout ll_about;
    TextView tvLogin;
    TextView tvRegister;
    Button btnExit;
    private View mView;

    /**
     * Refreshed by initUser; exit() reads the token from it.
     */
    private AppUserDto appUser; // 当前登录用户

    @Override
    public View getRootView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated once; later calls return the cached view.
        if (mView == null)
            mView = inflater.inflate(R.layout.tab_my, container, false);
        return mView;
    }

    @Override
    public void init(View rootView) {
        //linear布局
        ivUserLogo = (ImageView) rootView.findViewById(R.id.civ_user_logo);
        tvNickName = (TextView) rootView.findViewById(R.id.tv_nickname);
        llUserInfo = (LinearLayout) rootView.findViewById(R.id.ll_user);
        llOperator = (LinearLayout) rootView.findViewById(R.id.ll_operate);

        ll_about = (LinearLayout) rootView.findViewById(R.id.ll_about);
        tvLogin = (TextView) rootView.findViewById(R.id.tv_login);
        tvRegister = (TextView) rootView.findViewById(R.id.tv_register);
        btnExit = (Button) rootView.findViewById(R.id.btnExit);

        llUserInfo.setOnClickListener(this);
        ll_about.setOnClickListener(this);
        tvRegister.setOnClickListener(this);
        tvLogin.setOnClickListener(this);
        btnExit.setOnClickListener(this);

        // Applies the login state right after the views are bound, since initUser uses them
        // directly.
        initUser();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_user: // 点击用户信息
                startActivity(new Intent(mActivity, MyInfoActivity.class));
                break;
            case R.id.tv_register: // 注册
                startActivity(new Intent(mActivity, RegisterActivity.class));
                break;
            case R.id.tv_login: // 登录
                startActivity(new Intent(mActivity, LoginActivity.class));
                break;

            case R.id.ll_about: // 关于
                // Built like the home tab's trip query but without a token: the about-page URL is
                // passed under "url".
                Intent intent = new Intent(getMyActivity(), WebViewActivity.class);
                Bundle bundle = new Bundle();
                String url = UrlUtils.server_base() + UrlUtils.ABOUT;
                bundle.putString("url", url);
                intent.putExtras(bundle);
                startActivity(intent);
                break;
            case R.id.btnExit: // 退出
                exit();
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on each return to this tab, e.g. after LoginActivity finishes, so the header
        // matches the current login.
        initUser();
    }

    private void initUser() {
        appUser = AppContext.getInstance().getAppUserDto();
        if (appUser == null) {  // 未登录状态
            llOperator.setVisibility(View.VISIBLE);

            // Only the logged-out branch touches clickability; the logged-in branch leaves it as
            // it was.
            if (llUserInfo != null) { // 设置用户信息可点击
                llUserInfo.setClickable(true);
            }
            // Exit is hidden while logged out, which keeps exit() from being reached through the
            // button without a token.
            btnExit.setVisibility(View.GONE);
        } else { // 已登录状态
            if (tvNickName != null) {
                // Assumes the dto carries a nested user object.
                tvNickName.setText(appUser.getAppUser().getNickname());
            }
            llOperator.setVisibility(View.GONE);
            btnExit.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 退出
     */
    private void exit() {
        Map<String, String> params = new HashMap<>();
        // Uses the dto from the last initUser call rather than asking AppContext again.
        params.put("token", appUser.getToken());
        params.put("deviceId", AppContext.getInstance().deviceId());

        String url = UrlUtils.server_base() + URL_LOGOUT;

        NetUtils.create(getMyActivity(), this).setLoading(true).send(url, params);
    }

    @Override
    public void onSucess(Object result) { // 退出成功
        // AppContext is told to exit and finish first, and only then is the login screen started
        // from mActivity.
        AppContext.getInstance().exit();
        AppContext.getInstance().finishActivity();
        startActivity(new Intent(mActivity, LoginActivity.class));
    }

    @Override
    public boolean onFail(String code, String msg, Object result) {
        // Returns true and takes no action of its own.
        return true;
    }

    @Override
    public void onError(VolleyError error) {
        // Shows a fixed network message and ignores the error's details.
        ToastUtils.showToast("退出失败，请检查网络！");
    }
}
