package cn.drarara.city.client.activity;

import android.os.Bundle;

import cn.drarara.city.client.R;
import cn.drarara.city.client.activity.base.BaseActivity;

/**
 * 功能描述：出错页面
 */
public class ErrorActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.error);
    }

    @Override
    protected void init() {
        setToolBarTitle(R.string.error_title);
    }
}
