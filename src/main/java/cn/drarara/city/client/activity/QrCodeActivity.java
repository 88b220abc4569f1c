/*
 * Shows a payment QR code built from key parameters that are either cached in shared preferences
 * or fetched from the server, and refreshes the code on a countdown. checkSecretKeyParam reuses
 * cached parameters that parse and have not expired. If they are missing, unparsable or expired,
 * it sends a request, and onSucess caches the response and generates the code. creatQRCode builds
 * and MACs the payload in a MyAsyncTask; qrcodeCallback then shows the bitmap, raises brightness
 * and starts autoRefreshRunnable, which counts down to autoRefreshNum and checks again. isCtQRCode
 * blocks overlapping generations, isDestoryed stops work after onDestroy, and scan result push
 * listeners are added in onResume and removed in onDestroy.
 */
package cn.drarara.city.client.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.drarara.city.client.AppContext;
import cn.drarara.city.client.R;
import cn.drarara.city.client.activity.base.BaseActivity;
import cn.drarara.city.client.entity.AppUserDto;
import cn.drarara.city.client.entity.BaseObject;
import cn.drarara.city.client.entity.BinFormatter;
import cn.drarara.city.client.entity.QrCodeParam;
import cn.drarara.city.client.entity.SecretKeyParam;
import cn.drarara.city.client.event.APPEvent;
import cn.drarara.city.client.event.IAPPEventListener;
import cn.drarara.city.client.event.PushEnum;
import cn.drarara.city.client.event.PushManage;
import cn.drarara.city.client.icallback.IOneParamCallback;
import cn.drarara.city.client.icallback.IOneReturnCallback;
import cn.drarara.city.client.icallback.MyAsyncTask;
import cn.drarara.city.client.net.volley.INetResult;
import cn.drarara.city.client.net.volley.NetUtils;
import cn.drarara.city.client.utils.AppSharedPreferences;
import cn.drarara.city.client.utils.CommUtil;
import cn.drarara.city.client.utils.Converter;
import cn.drarara.city.client.utils.ToastUtils;
import cn.drarara.city.client.utils.UrlUtils;
import cn.drarara.city.client.utils.qrcode.QRCodeUtil;
import cn.drarara.city.client.utils.security.PBOCDES;
import cn.drarara.city.client.view.DialogUtils;

import com.android.volley.VolleyError;
import com.ta.utdid2.android.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 
 * 二维码
 * 
 */
public class QrCodeActivity extends BaseActivity implements View.OnClickListener, INetResult{
	private LinearLayout llQRCode;
	private TextView textShow;
	private ImageView imgQRcode;
	private TextView manualRefreshQrcode;

	/**
	 * Key passed to PBOCDES.doubleDesDecrypt in creatQRCode to turn the cached secretKey into
	 * expressKey, which is the key for the payload MAC.
	 */
	private final String KEY = "FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF";
	private final String URL_QRCODEPARAM="qrcode/qrCodekey";
	private final Handler mHandler = new Handler();
	/**
	 * True from the start of creatQRCode until qrcodeCallback runs; while it is set,
	 * checkSecretKeyParam, creatQRCode and autoRefreshRunnable all return early.
	 */
	private boolean isCtQRCode = false;  
	private boolean isDestoryed = false;    
	
	private AppUserDto appUser;
	/**
	 * Time in milliseconds, on the getNowTime clock, at which the shown code auto refreshes;
	 * assembleQrCodeDates sets it to the creation time plus qrcode_authRefresh_time.
	 */
	private long autoRefreshNum = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// FLAG_SECURE keeps the window out of screenshots and non-secure displays, so the payment
		// code cannot be captured that way.
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
		setContentView(R.layout.qrcode);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		PushManage.getInstance().addListener(PushEnum.CONSUME_TIPS, qrcodeScanSuccess);
		PushManage.getInstance().addListener(PushEnum.QRCODE_SCAN_FAIL, qrcodeScanFail);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Set first so that pending countdown ticks and async callbacks that check it stop instead
		// of touching a finished activity.
		isDestoryed = true;
		PushManage.getInstance().removeListener(PushEnum.CONSUME_TIPS, qrcodeScanSuccess);
		PushManage.getInstance().removeListener(PushEnum.QRCODE_SCAN_FAIL, qrcodeScanFail);
	}
	
	@Override
	protected void init() {
		setToolBarTitle(R.string.activity_title_qrcode);
		
		llQRCode = findView(R.id.ll_qrCode);
		textShow = findView(R.id.refareQrcode);
		manualRefreshQrcode = findView(R.id.manualRefreshQrcode);
		imgQRcode = findView(R.id.qwmimg);
		manualRefreshQrcode.setOnClickListener(this);
		
		appUser = AppContext.getInstance().getAppUserDto();
		// Without a logged-in user there is no token for the key request, so the user gets a toast
		// and is sent to LoginActivity.
		if(appUser == null){
			ToastUtils.showToast(QrCodeActivity.this,
					getResources().getString(R.string.tips_not_login));
			AppContext.getInstance().finishActivity();
			startActivity(new Intent(QrCodeActivity.this,LoginActivity.class));
		}else {
			checkSecretKeyParam();
		}
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.manualRefreshQrcode:
			checkSecretKeyParam();
			break;
		default:
			break;
		}
	}
	
	//检测二维码密钥参数
	private void checkSecretKeyParam(){
		if(isDestoryed || isCtQRCode){
			return;
		}
		
		String secretKeyParam = AppSharedPreferences.getString("secretKeyParam",null);
		if(secretKeyParam == null || "".equals(secretKeyParam.trim())){
			getSecretKeyParam();
		}else {
			SecretKeyParam keyParam = null;
			try {
				keyParam = BaseObject.formJson(secretKeyParam, SecretKeyParam.class);
			} catch (Exception e) {
				Log.e("appClient","密钥解析失败，secretKeyParam="+secretKeyParam);
			}
			
			if(keyParam == null){
				getSecretKeyParam();
			}else {
				
				//返回毫秒数
				long time = AppContext.getInstance().getNowTime();
				// getFailTime is an expiry in milliseconds, and any positive difference counts as
				// expired; e.g. now 1000500 and failTime 1000000 give 500 > 0, so fresh parameters
				// are fetched.
				if(time-keyParam.getFailTime()>0){
					getSecretKeyParam();
				}else {
					creatQRCode(keyParam);	
				}
			}
		}
		
		
	}
	
	//从服务端获取密钥参数
	private void getSecretKeyParam(){
		int checkState = CommUtil.getNetState();
		String getKeyNet = AppSharedPreferences.getAppInfo("getKeyNet");
		// Shows the network error and sends no request only when there is no network and the
		// getKeyNet app info is not "false"; in every other case the request goes out.
		if(getKeyNet != "false" && !"false".equals(getKeyNet) && checkState == CommUtil.NONET){
			tipInfoLayout.setNetworkError();
			
		}else{
			Map<String,String> params = new HashMap<>();
			// appUser is non-null here because init only reaches checkSecretKeyParam after a
			// successful login check.
			params.put("token", appUser.getToken());
			String url = UrlUtils.server_base() + URL_QRCODEPARAM;
	        // The activity is passed both as context and as INetResult, so the response arrives in
	        // onSucess, onFail or onError below.
	        NetUtils.create(QrCodeActivity.this, QrCodeActivity.this).setLoading(true).send(url, params);
		}
	}
	
	//生成二维码数据并显示在界面
	private void creatQRCode(final SecretKeyParam keyParam){
		if(isDestoryed || isCtQRCode){
			return ;
		}
		
		// Set before the background work starts, so a manual refresh tap or countdown tick during
		// generation is ignored.
		isCtQRCode = true;
		DialogUtils.startProgressDialog(QrCodeActivity.this,
					getResources().getString(R.string.tips_qrcode_update2));
		textShow.setText(R.string.tips_qrcode_update2);
		
		new MyAsyncTask(new IOneReturnCallback() {
			
			@Override
			public Object callback() {
				// If any step throws, content stays null, creatQrcode returns null and
				// qrcodeCallback shows the error icon.
				String content = null;
				try {
					QrCodeParam qrCodeParam = assembleQrCodeDates(keyParam);
					String data = BinFormatter.serialize(qrCodeParam);
					
					String secretKey = keyParam.getSecretKey();
					String expressKey = keyParam.getExpressKey();
					// expressKey is derived only once per parameter set and written back to
					// preferences, so later codes from the same cache skip the decryption.
					if(StringUtils.isEmpty(expressKey)){
						expressKey = PBOCDES.doubleDesDecrypt(KEY, secretKey);						
						keyParam.setExpressKey(expressKey);
						AppSharedPreferences.editorPutString("secretKeyParam", keyParam.toString());
					}
					
					String mac = PBOCDES.PBOC3DesMac(data, expressKey);
					
					// The payload is the serialized data followed by the first 8 characters of the
					// MAC.
					content = data+mac.substring(0, 8);
				} catch (Exception e) {
					// Dropping the cached parameters after a failure makes the next check fetch
					// fresh ones from the server.
					AppSharedPreferences.remove("secretKeyParam");
				}
				return creatQrcode(content);
			}
		}, qrcodeCallback).execute();
	}
	
	
	/**
	 * Clears isCtQRCode first so later refreshes can run. A null bitmap shows the error icon and
	 * hands brightness back to the system. A real bitmap is shown at full brightness and starts
	 * the countdown.
	 */
	private IOneParamCallback qrcodeCallback = new IOneParamCallback() {
		
		@Override
		public void callback(Object params) throws Exception {
			isCtQRCode = false;
			Bitmap bitmap = (Bitmap) params;
			if(bitmap == null){
				imgQRcode.setImageResource(R.drawable.sdk_virtual_card_icon_error);		
				changeAppBrightness(-1);
			}else {
				imgQRcode.setImageBitmap(bitmap);
				changeAppBrightness(255);
				autoRefreshQrcode();
			}
			DialogUtils.stopProgressDialog();
		}
	};
	
	//重置app亮度
	private void changeAppBrightness(int brightness) {   
	    Window window = getWindow();   
	    WindowManager.LayoutParams lp = window.getAttributes();   
	    // -1 restores the system brightness and lets the screen sleep. Other values are clamped to
	    // at least 1 and scaled to 0..1, e.g. 255 becomes 1.0 and 0 becomes 1/255, and the screen
	    // is kept on.
	    if (brightness == -1) {   
	        lp.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE; 
	        llQRCode.setKeepScreenOn(false);
	    }else{   
	    	brightness = brightness <= 0 ? 1 : brightness;   
	    	lp.screenBrightness = (brightness * 1f) / 255f;  
	    	llQRCode.setKeepScreenOn(true);
	    }   
	    window.setAttributes(lp);   
	} 
	
	
	//倒计时结束后自动刷新二维码
	private void autoRefreshQrcode(){
		// Runs the first tick at once; the runnable then reposts itself through mHandler each
		// second.
		autoRefreshRunnable.run();
	}
	
	private Runnable autoRefreshRunnable = new Runnable() {
		@Override
		public void run() {		
			// Stops the countdown once the activity is destroyed or a new code is being generated.
			if(isDestoryed || isCtQRCode){
				mHandler.removeCallbacks(this);
				return ;
			}
			long nowTime = AppContext.getInstance().getNowTime();	
			
			// Remaining seconds are rounded to the nearest second; e.g. 29600 ms left gives 29
			// with remainder 600 > 499, so 30 is shown.
			if(autoRefreshNum>nowTime){
				long offTime = autoRefreshNum-nowTime;
				int count = (int) (offTime / 1000);
				if(offTime%1000>499){   
					count++;
				}
				String msg = count+getResources().getString(R.string.tips_qrcode_autoRefresh);
				textShow.setText(msg);
				mHandler.postDelayed(this,1000);
			}else {
				// When the refresh time is reached, checkSecretKeyParam reuses the cached
				// parameters or fetches new ones.
				mHandler.removeCallbacks(this);
				checkSecretKeyParam();
			}
		}
	};
	
	//组装二维码数据(原生)
	private QrCodeParam assembleQrCodeDate(SecretKeyParam keyParam){
		QrCodeParam qrCodeParam = new QrCodeParam();
		qrCodeParam.setVersion("01");
		qrCodeParam.setAlgorithmStatus("00");
		qrCodeParam.setKeyNo("01");
		qrCodeParam.setOnlineno(Converter.coverString(keyParam.getOnlineno(), 16));
		qrCodeParam.setRandom(keyParam.getRandom());
		
		long failTime = keyParam.getFailTime() / 1000;
		qrCodeParam.setFailTime(Converter.toHexString(failTime, 8));
		qrCodeParam.setCountNum(Converter.toHexString(keyParam.getCountNum(), 2));
		String deviceId = AppContext.getInstance().deviceId();
		qrCodeParam.setDeviceId(Converter.coverString(deviceId,32));
		qrCodeParam.setLimitSingle(Converter.toHexString(keyParam.getLimitSingle(), 4));
		long userfulTime = keyParam.getUsefulTime() / 1000;
		qrCodeParam.setUsefulTime(Converter.toHexString(userfulTime, 4));
		qrCodeParam.setPtInfo(Converter.coverString(keyParam.getPtInfo(), 8));
		qrCodeParam.setReservedField("00000000");
		qrCodeParam.setPtLength(Converter.toHexString(90,2));//透传信息长度固定为90
		
		long nowTime = AppContext.getInstance().getNowTime();
		long ctdt = nowTime / 1000;
		qrCodeParam.setQrCodeCreatTime(Converter.toHexString(ctdt, 8));//设置二维码创建时间
		
		// Per-device serial number kept in preferences; it is incremented and reset to 0 once its
		// Converter.toHexString form is longer than two characters, so it stays within the
		// two-character field.
		int qrCodeNo = AppSharedPreferences.getInt(deviceId+"_qrCodeNo", 0);//二维码流水号
		qrCodeNo++;
		String qrCodeNoHex = Converter.toHexString(qrCodeNo);
		if(qrCodeNoHex.length()>2){
			qrCodeNo = 0;
		}
		qrCodeParam.setQrCodeNo(Converter.toHexString(qrCodeNo, 2));//设置流水号
		AppSharedPreferences.editorPutInt(deviceId+"_qrCodeNo", qrCodeNo);
		
		qrCodeParam.setUserLength(Converter.toHexString(10, 2));
		
		//更新autoRefreshNum
		long authRefreshTime = Long.parseLong(getResources().getString(R.string.qrcode_authRefresh_time));
		autoRefreshNum = nowTime + authRefreshTime;
		
		return qrCodeParam;
	}
	
	//组装二维码数据(非原生)
	private QrCodeParam assembleQrCodeDates(SecretKeyParam keyParam){
		QrCodeParam qrCodeParam = new QrCodeParam();
		qrCodeParam.setVersion("01");
		qrCodeParam.setAlgorithmStatus("00");
		qrCodeParam.setKeyNo("01");
		qrCodeParam.setOnlineno(keyParam.getOnlineno());
		qrCodeParam.setRandom(keyParam.getRandom());
		
		long failTime = keyParam.getFailTime() / 1000;
		qrCodeParam.setFailTime(String.valueOf(failTime));
		qrCodeParam.setCountNum(String.valueOf(keyParam.getCountNum()));
		String deviceId = AppContext.getInstance().deviceId();
		qrCodeParam.setDeviceId(deviceId);
		qrCodeParam.setLimitSingle(String.valueOf( keyParam.getLimitSingle()));
		long userfulTime = keyParam.getUsefulTime() / 1000;
		qrCodeParam.setUsefulTime(String.valueOf(userfulTime));
		qrCodeParam.setPtInfo(keyParam.getPtInfo());
		qrCodeParam.setReservedField("00000000");
		qrCodeParam.setPtLength("90");//透传信息长度固定为90
		
		long nowTime = AppContext.getInstance().getNowTime();
		long ctdt = nowTime / 1000;
		qrCodeParam.setQrCodeCreatTime(String.valueOf(ctdt));//设置二维码创建时间
		
		int qrCodeNo = AppSharedPreferences.getInt(deviceId+"_qrCodeNo", 0);//二维码流水号
		qrCodeNo++;
		String qrCodeNoHex = Converter.toHexString(qrCodeNo);
		if(qrCodeNoHex.length()>2){
			qrCodeNo = 0;
		}
		qrCodeParam.setQrCodeNo(String.valueOf(qrCodeNo));//设置流水号
		AppSharedPreferences.editorPutInt(deviceId+"_qrCodeNo", qrCodeNo);
		
		qrCodeParam.setUserLength("10");
		
		//更新autoRefreshNum
		long authRefreshTime = Long.parseLong(getResources().getString(R.string.qrcode_authRefresh_time));
		autoRefreshNum = nowTime + authRefreshTime;
		
		return qrCodeParam;
	}
	
	//生成二维码
	private Bitmap creatQrcode(String content) {
		// Null or empty content gives no bitmap, which makes the callback show the error icon.
		if(StringUtils.isEmpty(content)){
			return null;
		}
		// The code is a square two thirds of screenWidth wide, e.g. 1080 gives 720.
		return QRCodeUtil.createQRCode(content,
				screenWidth * 2 / 3, screenWidth * 2 / 3);
	}
	
	//二维码扫描成功回调
	private IAPPEventListener qrcodeScanSuccess = new IAPPEventListener() {
		@Override
		public void doEvent(APPEvent appEvent) {
			// The push event is handed to mHandler before any view is touched; on success the
			// activity closes and XfcgActivity opens.
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					textShow.setText(R.string.tips_qrcode_result_success);
					ToastUtils.showToast(QrCodeActivity.this, 
							getResources().getString(R.string.tips_qrcode_result_success));
					
					AppContext.getInstance().finishActivity(QrCodeActivity.this);					
					startActivity(new Intent(QrCodeActivity.this,XfcgActivity.class));
				}
			});
		}
	};

	//二维码扫描失败回调
	private IAPPEventListener qrcodeScanFail = new IAPPEventListener() {
		@Override
		public void doEvent(APPEvent appEvent) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					textShow.setText(R.string.tips_qrcode_result_fail);
					ToastUtils.showToast(QrCodeActivity.this, 
							getResources().getString(R.string.tips_qrcode_result_fail));
				}
			});
		}
	};

	@Override
	public void onSucess(Object result) {		
		// The server response is cached as the new parameter set before generation, so later
		// refreshes can reuse it until it expires.
		SecretKeyParam secretKeyParam = BaseObject.formJson(result.toString(), SecretKeyParam.class);
		AppSharedPreferences.editorPutString("secretKeyParam", secretKeyParam.toString());
		creatQRCode(secretKeyParam);
	}

	@Override
	public boolean onFail(String code, String msg,Object result) {
		return true;
	}

	@Override
	public void onError(VolleyError error) {
		// Network errors show a toast and the error icon in place of the code.
		ToastUtils.showToast(QrCodeActivity.this, error.getMessage());
		
		//显示错误二维码
		imgQRcode.setImageResource(R.drawable.sdk_virtual_card_icon_error);		
	}
}
