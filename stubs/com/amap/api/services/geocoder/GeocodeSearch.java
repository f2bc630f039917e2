package com.amap.api.services.geocoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.location.AMapLocation;

/**
 * Stand-in for the AMap search SDK's geocoding (the place service is not rebuilt): a reverse question is
 * answered on the main thread, with result code 1000, by the address that the location settings give
 * (memory.province, memory.city, memory.district, memory.township, memory.street; see AMapLocation).
 */
public class GeocodeSearch {

	/** The coordinate system of the map, as the app also names it ("autonavi"). */
	public static final String AMAP = "autonavi";

	public interface OnGeocodeSearchListener {
		void onRegeocodeSearched(RegeocodeResult result, int resultCode);

		void onGeocodeSearched(GeocodeResult result, int resultCode);
	}

	private OnGeocodeSearchListener listener;

	public GeocodeSearch(Context context) {
	}

	public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
		this.listener = listener;
	}

	public void getFromLocationAsyn(RegeocodeQuery query) {
		AMapLocation here = new AMapLocation();
		final RegeocodeResult result = new RegeocodeResult(new RegeocodeAddress(here.getProvince(),
				here.getCity(), here.getDistrict(), here.getTownship(), here.getStreet()));
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onRegeocodeSearched(result, 1000);
				}
			}
		});
	}
}
