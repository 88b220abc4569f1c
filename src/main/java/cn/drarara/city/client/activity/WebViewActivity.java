/*
 * Displays a web page whose URL arrives in the "url" intent extra. It posts the URL into a
 * ScrollWebView while a custom progress dialog is shown. MyHandler is given both the web view and
 * the dialog, and the dialog is given the handler back, which ties the two together. A missing
 * extras bundle or URL opens ErrorActivity instead and closes this screen.
 */
package cn.drarara.city.client.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import cn.drarara.city.client.R;
import cn.drarara.city.client.activity.base.BaseActivity;
import cn.drarara.city.client.handler.MyHandler;
import cn.drarara.city.client.view.CustomProgressDialog;
import cn.drarara.city.client.webview.ScrollWebView;

/**
 * 功能描述：webview页面
 */
public class WebViewActivity extends BaseActivity {

    private MyHandler mHandler;
    private ScrollWebView mWebView;

    private CustomProgressDialog progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.webview);
    }

    @Override
    protected void onDestroy() {
        // Removes child views before destroying the web view. Failures are only logged, so
        // teardown still reaches super.onDestroy.
        if (mWebView != null) {
            try {
                mWebView.removeAllViews();
                mWebView.destroy();
            } catch (Exception e) {
                Log.e("appClient", e.getMessage());
            }
            mWebView = null;
        }
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        progressDialog = null;
        super.onDestroy();
    }

    @Override
    protected void init() {
        setToolBarTitle("");

        mWebView = findView(R.id.webview);

        // 定制的进度条
        progressDialog = CustomProgressDialog.createDialog(this);
        // The dialog must exist before the handler, since the handler takes it in its constructor
        // and then is set back on it.
        mHandler = new MyHandler(this, mWebView, progressDialog);
        progressDialog.setHandler(mHandler);

        // Settings and the handler are applied before any URL is posted.
        mWebView.initSetting(this, mHandler);

        progressDialog.setMessage("正在加载...");
        // The dialog is shown before the URL check, so on the error path it stays up until
        // onDestroy dismisses it.
        progressDialog.show();
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            String url = bundle.getString("url");
            if (url != null) {
                mWebView.postUrl(url);
            } else {
                Intent intent = new Intent(this, ErrorActivity.class);
                startActivity(intent);
                finish();
            }
        } else {
            Intent intent = new Intent(this, ErrorActivity.class);
            startActivity(intent);
            finish();
        }
    }

}
