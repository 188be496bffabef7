/*
 * Wraps an AMap location client set up for one high-accuracy fix. getInstance builds a helper
 * whose configure creates the client and options, sets the listener and requests a single
 * location. start begins locating, and stop stops and destroys the client and clears the static
 * listener. Because that static field is cleared, the next getInstance call builds a new helper.
 */
package com.jalsatro.feihuaclient.utils;

import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.jalsatro.feihuaclient.global.FeiHuaClientAplicaton;

/**
 * 高德地图定位工具类
 */
public class LocationHelper {

    private AMapLocationClient locationClient = null;
    private AMapLocationClientOption locationOption = null;
    private static LocationHelper instance;
    /**
     * Static so getInstance can compare the caller's listener with the one last configured.
     */
    private static AMapLocationListener listener;

    /**
     * A new helper and client are built whenever the listener differs from the last one, or after
     * stop. The same listener gets the cached helper back until then.
     */
    public static LocationHelper getInstance(AMapLocationListener locationListener) {
        if (listener != locationListener) {
            instance = new LocationHelper(locationListener);
        }
        return instance;
    }

    private LocationHelper(AMapLocationListener locationListener) {
        configure(locationListener);
    }


    /**
     * 初始化并且设置定位参数
     *
     * @param locationListener 位置信息回调监听
     */
    private void configure(AMapLocationListener locationListener) {
        if (locationClient == null) {
            locationClient = new AMapLocationClient(FeiHuaClientAplicaton.getAppContext());
        }

        // Set here, so the static listener always names the most recently built helper's listener.
        listener = locationListener;
        //设置定位回调监听
        locationClient.setLocationListener(listener);

        if (locationOption == null) {
            locationOption = new AMapLocationClientOption();
        }
        //设置定位模式为高精度模式(同时使用GPS和网络定位)
        locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //单次定位
        locationOption.setOnceLocation(true);
        //给定位客户端对象设置定位参数
        locationClient.setLocationOption(locationOption);

    }


    /**
     * 启动定位
     */
    public void start() {
        LogUtils2.log("MasterList",locationClient.toString());
        if (locationClient != null) {
            locationClient.startLocation();
        }
    }


    /**
     * 停止定位
     */
    public void stop() {
        if (locationClient != null) {
            locationClient.stopLocation();
            // After onDestroy this client is not started again. A new helper comes from
            // getInstance.
            locationClient.onDestroy();
        }
        listener = null;
    }

}
