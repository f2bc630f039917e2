package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the AMap location SDK's client (a GPS device, not rebuilt): startLocation reports the
 * location that the system properties give (see AMapLocation) to the listener, on the main thread, once
 * a start when the option says onceLocation, else every two seconds until stopLocation.
 */
public class AMapLocationClient {

	private static final long INTERVAL_MS = 2000;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private AMapLocationClientOption option = new AMapLocationClientOption();
	private AMapLocationListener listener;

	private final Runnable report = new Runnable() {
		@Override
		public void run() {
			if (!option.onceLocation) {
				handler.postDelayed(this, INTERVAL_MS);
			}
			if (listener != null) {
				listener.onLocationChanged(new AMapLocation());
			}
		}
	};

	public AMapLocationClient(Context context) {
	}

	/** The privacy consent that the SDK asks for; the stand-in sends nothing anywhere. */
	public static void updatePrivacyAgree(Context context, boolean agree) {
	}

	public static void updatePrivacyShow(Context context, boolean contains, boolean show) {
	}

	public void setLocationOption(AMapLocationClientOption option) {
		this.option = option;
	}

	public void setLocationListener(AMapLocationListener listener) {
		this.listener = listener;
	}

	public void startLocation() {
		handler.removeCallbacks(report);
		handler.post(report);
	}

	public void stopLocation() {
		handler.removeCallbacks(report);
	}

	/** Ends the client: no more reports, and the listener is let go. */
	public void onDestroy() {
		stopLocation();
		listener = null;
	}
}
