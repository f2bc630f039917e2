package com.amap.api.location;

/**
 * Stand-in for the AMap location SDK's listener (a GPS device, not rebuilt): receives the fixes of an
 * AMapLocationClient.
 */
public interface AMapLocationListener {

	void onLocationChanged(AMapLocation location);
}
