package cn.drarara.city.client.activity;

import android.content.Intent;
import android.os.Bundle;

import cn.drarara.city.client.activity.base.BaseActivity;

/**
 * 功能描述：首次运行的引导页，本版本没有引导内容，直接进入启动页
 */
public class GuideActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        isTemplate = false;
        super.onCreate(savedInstanceState);
        startActivity(new Intent(this, StartPageActivity.class));
        finish();
    }

    @Override
    protected void init() {
    }
}
