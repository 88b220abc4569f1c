/*
 * Wraps one shared Baidu LocationClient that reports one location result per request to a
 * caller-supplied listener. A public request stores the listener, resets the retry budget and
 * starts the client or asks it for a new fix. The SDK calls the inner listener, which checks the
 * result and posts a message. The handler turns message 0 into onSuccess, 2 into onFail and 3 into
 * another request. The listener, retry count and coordinate flag are shared instance state, so
 * each new request replaces the previous caller's listener.
 */
package com.pelvalor.android.weight.utils.baidumap;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

public class BaiduLoacationUtil {
    LocationClient mLocClient;
    private MyLocationListenner myListener = new MyLocationListenner();
    private int try_count=3;
    /**
     * Volatile so that the double-checked locking below never hands another thread a partly built
     * instance.
     */
    private static volatile BaiduLoacationUtil instance;
    private IGetLocationListener getLocationListener;
    private boolean isGoogleLoc=false;

    /**
     * Only the context from the first call builds the client; contexts passed later are ignored.
     */
    public static BaiduLoacationUtil getInstance(Context context) {
        if (instance == null) {
            synchronized (BaiduLoacationUtil.class) {
                if (instance == null) {
                    instance = new BaiduLoacationUtil(context);
                }
            }
        }
        return instance;
    }

    private BaiduLoacationUtil(Context context) {
        mLocClient = new LocationClient(context);
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);// 打开gps
        option.setCoorType("bd09ll"); // 设置坐标类型
        // The scan span is in milliseconds, so 300000 asks for a periodic fix every five minutes
        // once the client is started.
        option.setScanSpan(300000);
        option.setAddrType("all");// 返回的定位结果包含详细地址信息
        option.setIsNeedAddress(true);// 返回的定位结果包含地址信息
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        mLocClient.registerLocationListener(myListener);
        mLocClient.setLocOption(option);

    }

    public void getLoaction(IGetLocationListener getLocationListener){
        isGoogleLoc=false;
        try_count=3;
        this.getLocationListener=getLocationListener;
        getLoaction();
    }

    public void getGoogleLoaction(IGetLocationListener getLocationListener){
        isGoogleLoc=true;
        try_count=3;
        this.getLocationListener=getLocationListener;
        getLoaction();
    }

    /**
     * Starting the client produces the first fix; when it is already running, requestLocation asks
     * for another one instead.
     */
    private void getLoaction() {
        if (!mLocClient.isStarted()) {
            mLocClient.start();
        }else {
            mLocClient.requestLocation();
        }
    }

    /**
     * Built with the no-argument constructor, so it is tied to the looper of the thread that first
     * creates the singleton, and every listener callback runs there.
     */
    Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(msg.what==0){
                if(getLocationListener!=null){
                    getLocationListener.onSuccess((BDLocation) msg.obj);
                }
            }else if(msg.what==2){
                if(getLocationListener!=null){
                    getLocationListener.onFail();
                }
            }else if(msg.what==3){
                // A retry reuses the current listener and coordinate flag and leaves try_count as
                // already decremented.
                getLoaction();
            }
        }
    };

    /**
     * 实现实位回调监听
     */
    public class MyLocationListenner implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            //Receive Location
            if (location == null) {
                handler.sendEmptyMessage(2);
                return;
            }

            //定位类型为63时，在剩余次数内重新定位
            if(location.getLocType() == 63){
                // try_count is 3 at each request, so two type-63 results retry and the third fails.
                if(--try_count > 0) {
                    handler.sendEmptyMessage(3);
                } else {
                    handler.sendEmptyMessage(2);
                }
                return;
            }
            double lLatitude = location.getLatitude();
            double lLongitude = location.getLongitude();
            //如果经纬度是0，则失败
            if(lLongitude==0||lLatitude==0){
                handler.sendEmptyMessage(2);
                return;
            }
            if(isGoogleLoc){//是google坐标系统
                // The converted pair comes back as latitude at index 0 and longitude at index 1.
                // It is written into the same BDLocation, so onSuccess receives the converted
                // values.
                double[] lat_lng= BaiDuMapUtil.baiduToGaode(lLatitude,lLongitude);
                lLatitude = lat_lng[0];
                lLongitude = lat_lng[1];
                location.setLatitude(lLatitude);
                location.setLongitude(lLongitude);
            }
            Message msg=new Message();
            msg.what=0;
            msg.obj=location;
            handler.sendMessage(msg);
        }

    }
}
