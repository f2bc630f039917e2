/*
 * Builds a one-shot, high-accuracy location client from the AMap SDK for the stored Context, with
 * the caller's listener already attached. The caller must start the returned client itself and
 * must handle a null result.
 */
package com.my.other;

import android.content.Context;
import android.util.Log;

import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;

public class MyLocation {

    private Context mContext = null;

    public MyLocation(Context c) {
        mContext = c;
    }

    /**
     * Returns null when the client constructor throws. If a later option call throws, the client
     * built so far comes back without all its options or its listener. The client is only
     * configured here, not started.
     */
    public AMapLocationClient getGaodeLocationClient(AMapLocationListener mLocationListener) {

        //高德
        AMapLocationClient mLocationClient = null;
        try {
            AMapLocationClient.updatePrivacyAgree(mContext, true);
            AMapLocationClient.updatePrivacyShow(mContext, true, true);
            mLocationClient = new AMapLocationClient(mContext);
            AMapLocationClientOption mLocationOption = new AMapLocationClientOption();
            mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            mLocationOption.setOnceLocation(true);
            mLocationOption.setOnceLocationLatest(true);
            mLocationOption.setNeedAddress(true);
            mLocationOption.setWifiScan(false);
            mLocationOption.setMockEnable(true);
            // Network timeout in milliseconds, here ten seconds.
            mLocationOption.setHttpTimeOut(10000);
            mLocationOption.setLocationCacheEnable(true);
            mLocationClient.setLocationOption(mLocationOption);
            mLocationClient.setLocationListener(mLocationListener);
        } catch (Exception e) {
            Log.e("Memory", "Memory" + e.getMessage());
        }
        return mLocationClient;
    }
}
