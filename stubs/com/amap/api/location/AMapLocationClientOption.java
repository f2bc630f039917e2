package com.amap.api.location;

/**
 * Stand-in for the AMap location SDK's client options (a GPS device, not rebuilt). Of them the stand-in
 * client follows onceLocation (one fix a start, else one every two seconds); the location always comes
 * from the settings, so the others change nothing.
 */
public class AMapLocationClientOption {

	public enum AMapLocationMode {
		Battery_Saving, Device_Sensors, Hight_Accuracy
	}

	boolean onceLocation;

	public AMapLocationClientOption setOnceLocation(boolean onceLocation) {
		this.onceLocation = onceLocation;
		return this;
	}

	public AMapLocationClientOption setLocationMode(AMapLocationMode locationMode) {
		return this;
	}

	public AMapLocationClientOption setOnceLocationLatest(boolean onceLocationLatest) {
		return this;
	}

	public AMapLocationClientOption setNeedAddress(boolean needAddress) {
		return this;
	}

	public AMapLocationClientOption setWifiScan(boolean wifiScan) {
		return this;
	}

	public AMapLocationClientOption setMockEnable(boolean mockEnable) {
		return this;
	}

	public AMapLocationClientOption setHttpTimeOut(long httpTimeOut) {
		return this;
	}

	public AMapLocationClientOption setLocationCacheEnable(boolean locationCacheEnable) {
		return this;
	}
}
