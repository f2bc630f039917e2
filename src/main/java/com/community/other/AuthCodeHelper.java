package com.community.other;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.melvitro.memory.MyApplication;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The login state of the app ("SpLoginInfo": isLogin and the phone the server gave at login) and the two
 * requests of the login: an SMS code for a phone, and the check of that code.
 */
public class AuthCodeHelper {

	private static final String IS_LOGIN = "isLogin";
	private static final String LOGIN_PHONE = "loginPhone";
	private static final String REAL_PHONE = "realPhone";
	private static final String REQUEST_AUTH_COUNT = "requestAuthCount";
	/** Codes one device may ask for in a day. */
	private static final int MAX_REQUEST_AUTH_EVERY_DAY = 10;

	/** The logged-in (virtual) phone, "" when nobody is logged in. */
	public static String getLoginPhone(Context context) {
		SharedPreferences sp = context.getSharedPreferences("SpLoginInfo", Activity.MODE_PRIVATE);
		return sp.getBoolean(IS_LOGIN, false) ? sp.getString(LOGIN_PHONE, "") : "";
	}

	public static boolean isCommunityLogin(Context context) {
		return !getLoginPhone(context).isEmpty();
	}

	public static void setLoginInfo(Context context, String virtualPhone) {
		SharedPreferences.Editor editor = context.getSharedPreferences("SpLoginInfo", Activity.MODE_PRIVATE).edit();
		editor.putBoolean(IS_LOGIN, true);
		editor.putString(LOGIN_PHONE, virtualPhone);
		editor.commit();
	}

	/** The phone number typed (or read from the SIM) at the last login. */
	public static String getRealPhone(Context context) {
		return context.getSharedPreferences("SpLoginInfo", Activity.MODE_PRIVATE).getString(REAL_PHONE, "");
	}

	public static void setRealPhoneInfo(Context context, String phone) {
		SharedPreferences.Editor editor = context.getSharedPreferences("SpLoginInfo", Activity.MODE_PRIVATE).edit();
		editor.putString(REAL_PHONE, phone);
		editor.commit();
	}

	public static boolean isRequestAuthAvailable(Context context) {
		return context.getSharedPreferences("SpGetAuth", Activity.MODE_PRIVATE)
				.getInt(REQUEST_AUTH_COUNT + today(), 0) < MAX_REQUEST_AUTH_EVERY_DAY;
	}

	public static void addRequestAuthCountToday(Context context) {
		SharedPreferences sp = context.getSharedPreferences("SpGetAuth", Activity.MODE_PRIVATE);
		int count = sp.getInt(REQUEST_AUTH_COUNT + today(), 0);
		SharedPreferences.Editor editor = sp.edit();
		if (count == 0) {
			// First request of the day: drop the counts of earlier days, keep the last send time.
			for (String key : sp.getAll().keySet()) {
				if (key.startsWith(REQUEST_AUTH_COUNT)) {
					editor.remove(key);
				}
			}
		}
		editor.putInt(REQUEST_AUTH_COUNT + today(), count + 1);
		editor.commit();
	}

	/** Asks the server to send a code to the phone: "1000" sent, "1003" too many, "1004" forbidden. */
	public String getAuthCode(String phone) throws Exception {
		String url = BackEndParams.HTTPS + BackEndParams.DOMAIN_NAME + "/" + BackEndParams.BACK_END_NAME + "/"
				+ BackEndParams.M_REQ_AUTH_CODE + "?" + BackEndParams.P_PHONE + "=" + URLEncoder.encode(phone, "UTF-8")
				+ "&" + BackEndParams.P_PHONE_SYSTEM + "=android&" + BackEndParams.P_VERSION_CODE + "="
				+ MyApplication.VERSION_CODE;
		return GetDataFromServer.getAesStringFromServer(url).trim();
	}

	/** Checks the code; the answer is the server's JSON {"login":{status, virtualPhone, ...}}. */
	public String isAuthCodeMatch(Context context, String phone, String authCode, String inviteCode, boolean auto)
			throws Exception {
		String url = BackEndParams.HTTPS + BackEndParams.DOMAIN_NAME + "/" + BackEndParams.BACK_END_NAME + "/"
				+ BackEndParams.M_VERIFY + "?" + BackEndParams.P_PHONE + "=" + URLEncoder.encode(phone, "UTF-8")
				+ "&" + BackEndParams.P_AUTHCODE + "=" + URLEncoder.encode(authCode, "UTF-8")
				+ "&" + BackEndParams.P_INVITATION_CODE + "=" + URLEncoder.encode(inviteCode, "UTF-8")
				+ "&" + BackEndParams.P_AUTO_LOGIN + "=" + (auto ? 1 : 0)
				+ "&" + BackEndParams.P_PHONE_SYSTEM + "=android&" + BackEndParams.P_VERSION_CODE + "="
				+ MyApplication.VERSION_CODE;
		return GetDataFromServer.getAesStringFromServer(url);
	}

	private static String today() {
		return new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(new Date());
	}
}
