/*
 * Reads the active network from ConnectivityManager to tell whether the device is connected and
 * whether by Wi-Fi or otherwise; a missing service, a null context or any exception counts as no
 * network.
 */
package com.my.other;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The state of the device's network connection.
 */
public class MyNetWorkUtil {

	public static final int NETWORK_NONE = 0;
	public static final int NETWORK_MOBILE = 1;
	public static final int NETWORK_WIFI = 2;

	public static boolean isNetworkAvailable(Context context) {
		NetworkInfo info = activeNetwork(context);
		return info != null && info.isConnected();
	}

	/** NETWORK_WIFI (2), NETWORK_MOBILE (1) or NETWORK_NONE (0). */
	public static int getNetWorkType(Context context) {
		NetworkInfo info = activeNetwork(context);
		if (info == null || !info.isConnected()) {
			return NETWORK_NONE;
		}
		// Every connected type other than TYPE_WIFI, not only cellular, is reported as
		// NETWORK_MOBILE.
		return info.getType() == ConnectivityManager.TYPE_WIFI ? NETWORK_WIFI : NETWORK_MOBILE;
	}

	private static NetworkInfo activeNetwork(Context context) {
		try {
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			return cm == null ? null : cm.getActiveNetworkInfo();
		} catch (Exception e) {
			return null;
		}
	}
}
