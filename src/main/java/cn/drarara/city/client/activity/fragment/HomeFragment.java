/*
 * Home tab with four tiles that open the recharge, ride-code, balance and trip-query screens. The
 * trip query goes through WebViewActivity with a URL carrying the login token. The root view is
 * inflated once and reused on later getRootView calls.
 */
package cn.drarara.city.client.activity.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.drarara.city.client.AppContext;
import cn.drarara.city.client.R;
import cn.drarara.city.client.activity.BalanceActivity;
import cn.drarara.city.client.activity.QrCodeActivity;
import cn.drarara.city.client.activity.RechargeActivity;
import cn.drarara.city.client.activity.WebViewActivity;
import cn.drarara.city.client.activity.base.BaseFragment;
import cn.drarara.city.client.entity.AppUserDto;
import cn.drarara.city.client.utils.UrlUtils;

/**
 * 主页
 *
 */
public class HomeFragment extends BaseFragment implements View.OnClickListener {
    private View mView;
    private LinearLayout ll_cz, ll_cx, ll_ccm, ll_ye;

    @Override
    public View getRootView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Caching keeps the same view, and any state in it, across repeated view creation for this
        // fragment.
        if (mView == null)
            mView = inflater.inflate(R.layout.tab_home, container, false);
        return mView;
    }

    @Override
    public void init(View rootView) {
        //linear布局
        ll_cz = (LinearLayout) rootView.findViewById(R.id.ll_cz);
        ll_ccm = (LinearLayout) rootView.findViewById(R.id.ll_ccm);
        ll_cx = (LinearLayout) rootView.findViewById(R.id.ll_cx);
        ll_ye = (LinearLayout) rootView.findViewById(R.id.ll_ye);

        ll_cz.setOnClickListener(this);
        ll_ccm.setOnClickListener(this);
        ll_cx.setOnClickListener(this);
        ll_ye.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {

        // Only these four ids start a screen; any other view falls to default and is ignored.
        switch (v.getId()) {
            case R.id.ll_cz: //充值
                startActivity(new Intent(getMyActivity(), RechargeActivity.class));
                break;

            case R.id.ll_ccm: //乘车码
                startActivity(new Intent(getMyActivity(), QrCodeActivity.class));
                break;

            case R.id.ll_cx: //出行查询
                Intent intent = new Intent(getMyActivity(), WebViewActivity.class);
                Bundle bundle = new Bundle();
                AppUserDto appUser = AppContext.getInstance().getAppUserDto();
                // Left empty when nobody is logged in, giving a URL ending in "?token=" with no
                // value; with token abc it ends in "?token=abc".
                String token = "";
                if(appUser != null){
                    token = appUser.getToken();
                }
                String url = UrlUtils.server_base() + UrlUtils.TRANSACTION_RECORD + "?token=" + token;
                // WebViewActivity is handed the address under the key "url".
                bundle.putString("url", url);
                intent.putExtras(bundle);
                startActivity(intent);
                break;

            case R.id.ll_ye:  //余额查询
                startActivity(new Intent(getMyActivity(), BalanceActivity.class));
                break;

            default:
                break;
        }

    }

}
