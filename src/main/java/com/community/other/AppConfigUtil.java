/*
 * Reads and writes the per-phone display and vibration settings, each phone in its own
 * SharedPreferences file named SP_APP_CONFIG plus the phone, so accounts on one device keep
 * separate values. Getters fall back to defaults when a key is absent, and the Str variants turn
 * the stored value into the label shown in the settings. Setters commit synchronously, so a read
 * right after a write sees the new value.
 */
package com.community.other;

import android.content.Context;
import android.content.SharedPreferences;

import com.my.other.SPName;

/**
 * Each phone's app settings: text size (1 small .. 4 extra large, 2 by default), touch vibration
 * (on by default), new-message vibration (off by default) and the chat font (0 = the system's).
 */
public class AppConfigUtil {
	private static final String TEXT_SIZE = "textSize";
	private static final String TOUCH_VIBRATE = "touchVibrate";
	private static final String MSG_VIBRATE = "msgVibrate";
	private static final String CHAT_TYPEFACE = "chatTypeface";
	/**
	 * Indexed by text size minus one, so it must hold exactly four entries to match the range 1..4
	 * that getTextSize enforces.
	 */
	private static final String[] TEXT_SIZE_NAMES = { "小", "中", "大", "特大" };

	private static SharedPreferences prefs(Context context, String phone) {
		return context.getSharedPreferences(SPName.SP_APP_CONFIG + phone, Context.MODE_PRIVATE);
	}

	public static int getTextSize(Context context, String phone) {
		int size = prefs(context, phone).getInt(TEXT_SIZE, 2);
		// setTextSize stores any int, so a value outside 1..4 reads back as 2; e.g. a stored 7 or
		// 0 gives 2, which keeps the index in getTextSizeStr within 0..3.
		return size < 1 || size > 4 ? 2 : size;
	}

	public static String getTextSizeStr(Context context, String phone) {
		return TEXT_SIZE_NAMES[getTextSize(context, phone) - 1];
	}

	public static void setTextSize(Context context, String phone, int textSize) {
		prefs(context, phone).edit().putInt(TEXT_SIZE, textSize).commit();
	}

	public static boolean getTouchVibrate(Context context, String phone) {
		// Stored as an int rather than a boolean; only 1 reads as on, and an absent key counts as
		// 1.
		return prefs(context, phone).getInt(TOUCH_VIBRATE, 1) == 1;
	}

	public static String getTouchVibrateStr(Context context, String phone) {
		return getTouchVibrate(context, phone) ? "打开" : "关闭";
	}

	/** flag 1 turns it on, any other value off. */
	public static void setTouchVibrate(Context context, String phone, int flag) {
		prefs(context, phone).edit().putInt(TOUCH_VIBRATE, flag == 1 ? 1 : 0).commit();
	}

	public static boolean getMsgVibrate(Context context, String phone) {
		return prefs(context, phone).getInt(MSG_VIBRATE, 0) == 1;
	}

	public static String getMsgVibrateStr(Context context, String phone) {
		return getMsgVibrate(context, phone) ? "打开" : "关闭";
	}

	public static void setMsgVibrate(Context context, String phone, int flag) {
		prefs(context, phone).edit().putInt(MSG_VIBRATE, flag == 1 ? 1 : 0).commit();
	}

	public static int getChatTypeface(Context context, String phone) {
		return prefs(context, phone).getInt(CHAT_TYPEFACE, 0);
	}

	public static void setChatTypeface(Context context, String phone, int typeface) {
		prefs(context, phone).edit().putInt(CHAT_TYPEFACE, typeface).commit();
	}
}
