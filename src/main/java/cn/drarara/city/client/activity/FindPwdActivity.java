/*
 * Resets a forgotten password by phone number, reusing the register layout with a relabelled
 * submit button. The code button sends type "2" with the phone number and device id to the SMS
 * endpoint. On a true reply it shows a notice and starts a background countdown thread, which
 * posts button updates to the main thread through mHandler. The reset button checks that phone,
 * password and code are all non-empty, posts them with the device id, and finishes the activity on
 * success. The counter T is shared between the countdown thread and the runnables it posts.
 */
package cn.drarara.city.client.activity;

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
 * 找回密码Activity
 */
public class FindPwdActivity extends BaseActivity implements View.OnClickListener {

	/** 服务器url:获取验证码 **/
	private final String YZM_URL = "appuser/smsAuthCode";
	
	/** 服务器url:找回密码 **/
	private final String FINDPWD_URL = "appuser/findPwd";	
	/**
	 * 手机号
	 */
	private EditText userNameText;
	/**
	 * 密码
	 */
	private EditText paswordText;
	/**
	 * 验证码
	 */
	private EditText yzmText;
	/**
	 * 找回密码按钮
	 */
	private Button registbutton;
	/**
	 * 获取验证码按钮
	 */
	private Button yzmbutton;
	/**
	 * 提示
	 */
	private TextView textShow;
	/**
	 * 60秒倒计时 秒数
	 */
	public int T = 60;
	/** handler对象 **/
	private Handler mHandler = new Handler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The register layout is reused here, and init relabels its submit button with the
		// find-password title.
		setContentView(R.layout.register);

	}

	@Override
	protected void init() {
		setToolBarTitle(R.string.findpwd_title);
		textShow = (TextView)findViewById(R.id.textShow);
		
		userNameText = (EditText) findViewById(R.id.login_edit_account);
		paswordText = (EditText) findViewById(R.id.login_edit_pwd);
		yzmText = (EditText) findViewById(R.id.editText);
		setDrawableLeft();
		registbutton = (Button) findViewById(R.id.login_btn_regist);
		registbutton.setText(R.string.findpwd_title);
		yzmbutton = (Button) findViewById(R.id.btnGetRegistCode);
		registbutton.setOnClickListener(this);
		yzmbutton.setOnClickListener(this);
	}
	
	/**
	 * 设置editText的drawableLeft图片、宽、高
	 */
	private void setDrawableLeft() {
		// All three icons share the 42 by 50 size. The code field gets the two middle arguments as
		// 0, 8, while the others get 8, 0.
		int w = 42;
		int h = 50;
		setDrawableLeft(userNameText, R.drawable.tel, 8, 0, w, h);
		setDrawableLeft(paswordText, R.drawable.pwd, 8, 0, w, h);
		setDrawableLeft(yzmText, R.drawable.code, 0, 8, w, h);
	}

	@Override
	public void onClick(View v) {
		/**
		 * 手机号
		 */
		String userName = userNameText.getText().toString();
		/**
		 * 密码
		 */
		String pasword = paswordText.getText().toString();
		/**
		 * 验证码
		 */
		String yzm = yzmText.getText().toString();
		// 点击事件响应
		switch (v.getId()) {
		// 找回密码按钮
		case R.id.login_btn_regist:
			/**找回密码**/
			sendFindPwd(userName, pasword, yzm);
			break;
		// 获取验证码按钮
		case R.id.btnGetRegistCode:
			/**发送验证码**/
			sendYzm(userName, "2");
			break;
		}
	}
	/**
	 * 发送异步请求,获取验证码
	 * 
	 * @param tel
	 * @param type
	 */
	private void sendYzm(final String tel, String type) {
		// Only emptiness is checked here. The server decides whether the number is valid and
		// answers with a Boolean.
		if (StringUtils.isEmpty(tel)) {
			Toast.makeText(this, "手机号不能为空", Toast.LENGTH_SHORT).show();
			return;
		}
		String deviceId = AppContext.getInstance().deviceId();
		Map<String, String> params = new HashMap<String, String>();
		params.put("type", type);
		params.put("phonenum", tel);
		params.put("deviceId", deviceId);
		
		NetUtils.create(this, new NetResult() {
			
			@Override
			public void onSucess(Object data) {
				// data is cast to Boolean, so the reply must be a boolean. True starts the
				// countdown. False only shows the red failure notice and leaves the button usable.
				if((Boolean) data){
					textShow.setText("验证码已发送手机:"+tel+",请注意查收");
					textShow.setTextColor(getResources().getColor(R.color.blue1));
					textShow.setVisibility(View.VISIBLE);
					/**开启定时器**/
					new Thread(new MyCountDownTimer()).start();
				}else{
					textShow.setText("验证码发送失败，请检查您的手机号是否有效");
					textShow.setTextColor(getResources().getColor(R.color.red));
					textShow.setVisibility(View.VISIBLE);
				}
			}
			
			@Override
			public void onError(VolleyError error) {
				ToastUtils.showToast(FindPwdActivity.this, error.getMessage());
			}
		})
		.setLoading(true)
		.send(UrlUtils.server_base() + YZM_URL,params);
	}
	/**
	 * 发送异步请求,找回密码
	 * 
	 * @param userName
	 * @param pasword
	 * @param yzm
	 */
	private void sendFindPwd(String userName, String pasword,String yzm) {
		// Checks run in the order phone, password, code. The first empty one shows a toast and
		// stops. No length rule is applied to the new password here.
		if (StringUtils.isEmpty(userName)) {
			Toast.makeText(this, "手机号不能为空", Toast.LENGTH_SHORT).show();
			return;
		}

		if (StringUtils.isEmpty(pasword)) {
			Toast.makeText(this, "密码不能为空", Toast.LENGTH_SHORT).show();
			return;
		}
		
		if (StringUtils.isEmpty(yzm)) {
			Toast.makeText(this, "验证码不能为空", Toast.LENGTH_SHORT).show();
			return;
		}
		String deviceId = AppContext.getInstance().deviceId();
		Map<String, String> params = new HashMap<String, String>();
		params.put("deviceId", deviceId);
		params.put("phonenum", userName);
		params.put("password", pasword);
		params.put("smsAuthCode", yzm);
		
		NetUtils.create(this, new NetResult() {
			
			@Override
			public void onSucess(Object data) {
				ToastUtils.showToast("成功");
				// On success the activity is closed through AppContext, and the returned data is
				// not used.
				AppContext.getInstance().finishActivity();
			}
			
			@Override
			public void onError(VolleyError error) {
				ToastUtils.showToast(FindPwdActivity.this, error.getMessage());
			}
			
		})
		.setLoading(true)
		.send(UrlUtils.server_base() + FINDPWD_URL,params);
	}

	
	/**
	 * 倒计时处理 多线程 runnable-->counttimer-->run()-->可点击
	 * 
	 */
	class MyCountDownTimer implements Runnable {

		@Override
		public void run() {
			// Each pass posts the current T to the button, sleeps one second, then decrements.
			// Starting at 60, the label counts 60 down to 1 over about a minute. The loop also
			// stops early once the activity is destroyed.
			while (T > 0 && !isDestroyed()) {

				mHandler.post(new Runnable() {
					@Override
					public void run() {
						// The button stays unclickable during the countdown, so a second code
						// request cannot be made from it.
						yzmbutton.setClickable(false);
						yzmbutton.setTextColor(Color.parseColor("red"));
						yzmbutton.setText(T + "秒后重新开始");
					}
				});

				try {
					Thread.sleep(1000);// sleep 1000ms
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				T--;
			}

			// After the loop, the button is made clickable again and its grey label is restored.
			mHandler.post(new Runnable() {
				@Override
				public void run() {
				
					yzmbutton.setClickable(true);
					yzmbutton.setTextColor(Color.parseColor("#666666"));
					yzmbutton.setText("获取验证码");
				}
			});
			// T goes back to 60 so the next successful request starts a full countdown.
			T = 60;
		}
	}
}
