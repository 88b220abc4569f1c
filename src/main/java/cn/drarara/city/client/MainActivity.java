/*
 * Launch screen that either enters the app directly or, when UrlUtils reports "mode.debug" true,
 * shows a form for the server host, port, root, home page and app id. The form is prefilled from
 * the JSON saved under "main_info" or, if there is none, from UrlUtils. The enter button pushes
 * the edited values into UrlUtils, saves them back as JSON and then calls enterApp. enterApp
 * closes the newest activity tracked by AppContext and starts StartPageActivity. The other buttons
 * run test actions: a file download, a popup and opening ErrorActivity.
 */
package cn.drarara.city.client;

import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;

import cn.drarara.city.client.activity.ErrorActivity;
import cn.drarara.city.client.activity.GuideActivity;
import cn.drarara.city.client.activity.StartPageActivity;
import cn.drarara.city.client.activity.base.BaseActivity;
import cn.drarara.city.client.utils.AppSharedPreferences;
import cn.drarara.city.client.utils.Constants;
import cn.drarara.city.client.utils.FileHelper;
import cn.drarara.city.client.utils.UrlUtils;
import cn.drarara.city.client.view.SelectPicPopupWindow;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;

public class MainActivity extends BaseActivity {
	// 自定义布局文件
	protected Resources resources;
	/**
	 * 界面自定义控件
	 */
	SelectPicPopupWindow menuWindow;

	private EditText  txtIP,txtPort,txtRoot,txtHome,txtAppid,txtTcpPort;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// 是否设置模板
		isTemplate = false;
		super.onCreate(savedInstanceState);

		boolean isDebug = UrlUtils.getBoolean("mode.debug");


		if (isDebug){
			// Debug mode also resets the stored "picversion" to "0" before showing the form.
			AppSharedPreferences.putAppInfo("picversion", "0");
			setContentView(R.layout.main);
			debugMain();
		}else {
			runMain();
		}

	}

	@Override
	protected void init() {

	}

	/**
	 * 调试模式加载
	 */
	private void debugMain(){
		resources = getResources();

		txtIP=(EditText)findViewById(R.id.txtIP);
		txtPort=(EditText)findViewById(R.id.txtPort);
		txtRoot=(EditText)findViewById(R.id.txtRoot);
		txtHome=(EditText)findViewById(R.id.txtHome);
		txtAppid=(EditText)findViewById(R.id.txtAppid);
        txtTcpPort=(EditText)findViewById(R.id.txtTcp);

		String mainInfo = AppSharedPreferences.getAppInfo("main_info");
		// With no saved "main_info", the fields show UrlUtils' current server values and an empty
		// app id. Otherwise each field is read back from the keys written by btnEnterClick.
		if(mainInfo==null){
			txtIP.setText(UrlUtils.serverHost());
			txtPort.setText(UrlUtils.serverPort());
			txtRoot.setText(UrlUtils.serverRoot());
			txtHome.setText(UrlUtils.serverMain());
			txtAppid.setText("");
		}else{
			JSONObject jsonObject = JSON.parseObject(mainInfo);
			txtIP.setText(jsonObject.getString("ip"));
			txtPort.setText(jsonObject.getString("port"));
			txtRoot.setText(jsonObject.getString("root"));
			txtHome.setText(jsonObject.getString("home"));
			txtAppid.setText(jsonObject.getString("appid"));
		}
	}

	/**
	 * 自主调用进入
	 */
	private void runMain(){
		enterApp();
	}

	public void btnEnterClick(View view){
		// UrlUtils is updated before enterApp so the next screens use the typed server settings.
		// The same values are saved so the form shows them on the next debug launch.
		UrlUtils.setServerHost(txtIP.getText().toString());
		UrlUtils.setServerPort(txtPort.getText().toString());
		UrlUtils.setServerRoot(txtRoot.getText().toString());
		UrlUtils.setServerMain(txtHome.getText().toString());
		UrlUtils.setServerAppid(txtAppid.getText().toString());

		JSONObject jsonObject = new JSONObject();
		jsonObject.put("ip",txtIP.getText().toString());
		jsonObject.put("port",txtPort.getText().toString());
		jsonObject.put("root",txtRoot.getText().toString());
		jsonObject.put("home",txtHome.getText().toString());
		jsonObject.put("appid",txtAppid.getText().toString());
		AppSharedPreferences.putAppInfo("main_info", jsonObject.toJSONString());

		enterApp();
	}


	private void enterApp(){
		String isFirst = "noFirst";
		// Finishes the last activity in AppContext's stack before starting the next screen, so at
		// least one activity must be tracked there.
		AppContext.getInstance().finishActivity();
		if(isFirst==null) {
			startActivity(new Intent(this, GuideActivity.class));
		}else{
			startActivity(new Intent(this, StartPageActivity.class));
		}

	}

	public void btnPayClick(View view) {
		// Downloads a fixed file from the configured server into "/startpage/" under its own name; failures are only printed.
		String url = UrlUtils.server_base() + "file/nos?f=nos_1487051254361";
		String name = "nos_1487051254361";
		String wjj = "/startpage/";

		try {
			FileHelper.getInstance().downLoadFile(url,wjj,name);
			System.out.print("sssss");
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	public void btnTestClick(View view){
	}

	public void btnSocketClick(View view){
		menuWindow = new SelectPicPopupWindow(MainActivity.this, new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				menuWindow.dismiss();
				switch (v.getId()){
				}
			}
		});
		// The popup is anchored to the txtIP view, which exists only in the debug layout, and
		// shown at the bottom centre. Any click on it only dismisses it.
		menuWindow.showAtLocation((View) findViewById(R.id.txtIP), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	public void btnErrorClick(View view){
		Intent intent = new Intent(this,ErrorActivity.class);
		startActivity(intent);
	}

	/**
	 * 检查升级任务
	 */
  	private class UpdateAddress extends AsyncTask<String, Void, Double> {

  		/**
  		 * Fetches the text at params[0] and parses it as a version number, so "1.2" gives 1.2. An
  		 * IOException while reading yields 0.0, while non-numeric text makes parseDouble throw
  		 * NumberFormatException.
  		 */
  		@Override
  		protected Double doInBackground(String... params) {
  			Log.e(AppContext.TAG,"开始获取程序版本号！");
  			String version;
  			try {
  				version = Constants.getStringByUrl(params[0],AppContext.getInstance().getAppContext());
  			} catch (IOException e) {
  				Log.e(AppContext.TAG,"读取网络数据异常！");
  				return 0.0;
  			}

  			return Double.parseDouble(version);
  		}
  	}

}
