/*
 * Splash screen that records the local start time, asks the server for its current time, and
 * stores that time in AppContext. It then sends the user to login or home depending on whether a
 * cached user exists. Both a successful reply and a network error continue to the next screen; on
 * error the device clock takes the place of the server time.
 */
package cn.drarara.city.client.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.drarara.city.client.AppContext;
import cn.drarara.city.client.R;
import cn.drarara.city.client.activity.base.BaseActivity;
import cn.drarara.city.client.entity.AppUserDto;
import cn.drarara.city.client.net.volley.INetResult;
import cn.drarara.city.client.net.volley.NetUtils;
import cn.drarara.city.client.utils.UrlUtils;

import com.android.volley.Request;
import com.android.volley.VolleyError;

/**
 * 功能描述：启动页
 */
public class StartPageActivity extends BaseActivity implements INetResult {

    private final String URL_TIMING = "app/nowTime";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        isTemplate = false;
        super.onCreate(savedInstanceState);

        setContentView(R.layout.startpage);
    }

    @Override
    protected void init() {
        setTitleHomeVisibility(View.GONE);

        timing();
    }

    private void timing() {
        long nowTime = System.currentTimeMillis();
        // Start time is stored before the request is sent, so it is taken from the device clock at
        // launch.
        AppContext.getInstance().setStartTime(nowTime);
        String url = UrlUtils.server_base() + URL_TIMING;
        int timeout = 5000;

        // A GET request with a 5000 ms timeout, so a slow network delays startup by at most that
        // long before onError takes over.
        NetUtils.create(this, this).setMethod(Request.Method.GET).setLoading(true).setTimeout(timeout).send(url);
    }

    @Override
    public void onSucess(Object result) {
        // The result must be a Long holding the server time in milliseconds, or this cast fails.
        long sysTime = (long) result;
        AppContext.getInstance().setSysTime(sysTime);
        openStartActivity();
    }

    @Override
    public boolean onFail(String code, String msg, Object result) {
        return true;
    }

    @Override
    public void onError(VolleyError error) {
        // Falls back to the device clock so startup still continues without the server time.
        AppContext.getInstance().setSysTime(System.currentTimeMillis());
        openStartActivity();
    }

    private void openStartActivity() {
        // Both branches finish this splash activity before starting the next one.
        AppUserDto appUser = AppContext.getInstance().getAppUserDto();
        if (appUser == null) {
            // 用户未登录
            AppContext.getInstance().finishActivity();
            startActivity(new Intent(this, LoginActivity.class));
        } else {
            // 用户已登录

            AppContext.getInstance().finishActivity();

            startActivity(new Intent(this, HomeActivity.class));
        }
    }

}
