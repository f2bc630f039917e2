package com.my.other;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * What the app keeps from its first start: a random id of this installation, sent as the device id.
 */
public class FirstLoging {

	private static final String DEVICE_ID = "deviceId";

	public static synchronized String getDeviceId(Context context) {
		SharedPreferences sp = context.getSharedPreferences(SPName.SP_FIRST_LOGIN, Context.MODE_PRIVATE);
		String id = sp.getString(DEVICE_ID, "");
		if (id.isEmpty()) {
			id = UUID.randomUUID().toString().replace("-", "");
			sp.edit().putString(DEVICE_ID, id).commit();
		}
		return id;
	}
}
