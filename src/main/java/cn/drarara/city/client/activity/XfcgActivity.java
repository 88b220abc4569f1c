/*
 * Confirms a successful payment. Its go-back button closes this screen through AppContext and
 * opens the QR code screen again.
 */
package cn.drarara.city.client.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.drarara.city.client.AppContext;
import cn.drarara.city.client.R;
import cn.drarara.city.client.activity.base.BaseActivity;

/**
 * 功能描述：消费成功界面
 */

public class XfcgActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xfcg);
    }

    @Override
    protected void init() {
        setToolBarTitle(R.string.tips_qrcode_result_success);
    }

    public void btnGobackClick(View view) {
        // Closes this screen before opening the scanner, so pressing back does not return here.
        AppContext.getInstance().finishActivity(this);
        startActivity(new Intent(this, QrCodeActivity.class));
    }
}
