/*
 * Classifies the device's vendor system by loading build.prop from Environment.getRootDirectory()
 * into a Properties object and checking it for vendor-specific keys, falling back to a reflective
 * system property read for the Flyme case. The is* checks combine that result with
 * Build.MANUFACTURER, and needFillBottomLyt picks a per-vendor test of the navigation bar against
 * the screen width. Nothing is cached, so each getSystem call re-reads and re-parses the file.
 */
package com.my.other;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;

import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Method;
import java.util.Locale;
import java.util.Properties;

/**
 * 获取设备厂商相关类
 * @ClassName: PhoneSystemUtil
 */
public class PhoneSystemUtil {
	
	/**
	 * Return codes of getSystem; SYS_UNKNOW is also what it returns when no key matches or reading
	 * fails.
	 */
	public static final int SYS_UNKNOW = 0;
	public static final int SYS_EMUI = 1;// 华为
	public static final int SYS_MIUI = 2;// 小米
	public static final int SYS_FLYME = 3;// 魅族
	public static final int SYS_OPPO = 4;// OPPO
	public static final int SYS_VIVO = 5;
	public static final int SYS_SMARTISAN = 6; // 锤子

	private static final String KEY_MIUI_VERSION_NAME = "ro.miui.ui.version.name";

	// 小米
	private static final String KEY_MIUI_INTERNAL_STORAGE = "ro.miui.internal.storage";

	private static final String KEY_MIUI_VERSION_CODE = "ro.miui.ui.version.code";

	// 华为
	private static final String KEY_EMUI_API_LEVEL = "ro.build.hw_emui_api_level";

	private static final String KEY_EMUI_VERSION = "ro.build.version.emui";

	private static final String KEY_EMUI_CONFIG_HW_SYS_VERSION = "ro.confg.hw_systemversion";

	private static final String KEY_OPPO_VERSION = "ro.build.version.opporom";

	private static final String KEY_VIVO_VERSION = "ro.vivo.os.version";

	// 锤子
	private static final String KEY_SMARTISAN_VERSION = "ro.smartisan.version";

	/**
	 * 获取系统版本
	 * @Title: getSystem 
	 * @return int 设备类型
	 */
	public static int getSystem() {
		int SYS = SYS_UNKNOW;
		try {
			Properties prop = new Properties();
			// Opening throws if the file is missing or unreadable; the outer catch then leaves SYS
			// at SYS_UNKNOW.
			FileInputStream in = new FileInputStream(new File(Environment.getRootDirectory(), "build.prop"));
			try {
				prop.load(in);
			} finally {
				// Closed in finally so the stream is released even when load throws.
				in.close();
			}
			// Branch order decides ties: a file holding both MIUI and EMUI keys is reported as
			// MIUI, and Flyme is tested only when no build.prop key matched.
			if (prop.getProperty(KEY_MIUI_VERSION_CODE, null) != null
					|| prop.getProperty(KEY_MIUI_VERSION_NAME, null) != null
					|| prop.getProperty(KEY_MIUI_INTERNAL_STORAGE, null) != null) {
				SYS = SYS_MIUI;
			} else if (prop.getProperty(KEY_EMUI_API_LEVEL, null) != null
					|| prop.getProperty(KEY_EMUI_VERSION, null) != null
					|| prop.getProperty(KEY_EMUI_CONFIG_HW_SYS_VERSION, null) != null) {
				SYS = SYS_EMUI;
			} else if (prop.getProperty(KEY_OPPO_VERSION, null) != null) {
				SYS = SYS_OPPO;
			} else if (prop.getProperty(KEY_VIVO_VERSION, null) != null) {
				SYS = SYS_VIVO;
			} else if (prop.getProperty(KEY_SMARTISAN_VERSION, null) != null) {
				SYS = SYS_SMARTISAN;
			} else if (getMeizuFlymeOSFlag().toLowerCase(Locale.US).contains("flyme")) {
				SYS = SYS_FLYME;
			}
		} catch (Exception e) {
		}
		return SYS;
	}

	/**
	 * 获取MEIZU信息
	 * @Title: getMeizuFlymeOSFlag 
	 * @return String
	 */
	private static String getMeizuFlymeOSFlag() {
		return getSystemProperty("ro.build.display.id", "");
	}

	/**
	 * 通过反射调用 android.os.SystemProperties系统隐藏方法
	 * @Title: getSystemProperty 
	 * @param propName
	 * @param defaultValue
	 * @return String
	 */
	private static String getSystemProperty(String propName, String defaultValue) {
		// android.os.SystemProperties is not in the public SDK, so it is found and called by
		// reflection; any failure along the way leaves defaultValue as the result.
		String value = defaultValue;
		try {
			Class<?> clz = Class.forName("android.os.SystemProperties");
			Method get = clz.getMethod("get", String.class, String.class);
			// get is static, so the receiver passed to invoke is ignored.
			value = (String) (get.invoke(clz, propName, defaultValue));
		} catch (Exception e) {
		}
		return value;
	}

	/**
	 * 是否小米
	 * @Title: isXiaomi 
	 * @return boolean
	 */
	public static boolean isXiaomi() {
		try {
			// True if either the build.prop classification or the manufacturer string matches, so
			// a device lacking one of the two signals is still recognized.
			return getSystem() == SYS_MIUI
					|| Build.MANUFACTURER.toLowerCase(Locale.ENGLISH).equals("xiaomi");
		} catch (Exception e) {
			return false;
		}
	}
	
	public static boolean isVivo() {
		try {
			return getSystem() == SYS_VIVO
					|| Build.MANUFACTURER.toLowerCase(Locale.ENGLISH).equals("vivo");
		} catch (Exception e) {
			return false;
		}
	}

	// 无论检测结果如何都返回 true
	public static boolean isOppoDefaultTrue() {
		try {
			if (getSystem() == SYS_OPPO
					|| Build.MANUFACTURER.toLowerCase(Locale.ENGLISH).equals("oppo")) {
				return true;
			}
			return true;
		} catch (Exception e) {
			return true;
		}
	}

	public static boolean isVivoOppoDefaultTrue() {
		try {
			int getSystem = getSystem();
			// Any exception here yields true, unlike the single-vendor checks, which return false.
			return getSystem == SYS_OPPO || getSystem == SYS_VIVO
					|| Build.MANUFACTURER.toLowerCase(Locale.ENGLISH).equals("oppo")
					|| Build.MANUFACTURER.toLowerCase(Locale.ENGLISH).equals("vivo");
		} catch (Exception e) {
			return true;
		}
	}

	/**
	 * 是否华为
	 * @Title: isHuawei 
	 * @return boolean
	 */
	public static boolean isHuawei() {
		try {
			return getSystem() == SYS_EMUI
					|| Build.MANUFACTURER.toLowerCase(Locale.ENGLISH).equals("huawei");
		} catch (Exception e) {
			return false;
		}
	}
	
    /**
     * screenWidth sets the threshold at 11% truncated, e.g. 1080 gives (int)118.8 = 118, so a bar
     * size of 126 returns true and 110 returns false.
     */
    public static boolean needFillBottomLyt(Context c,int screenWidth){
		try {
			if (isHuawei()) {// 华为 判断底部虚拟按键高度
				return NavigationUtil.getOriNavigationBarSize(c) > (int) (screenWidth*0.11f);
			}else if(PhoneSystemUtil.isXiaomi()){
				// The setting is read with 0 as its default, so a missing force_fsg_nav_bar counts
				// the same as 0 and returns true.
				return (Settings.Global.getInt(c.getContentResolver(), "force_fsg_nav_bar", 0) == 0);
			}else if (PhoneSystemUtil.getSystem() == PhoneSystemUtil.SYS_OPPO || PhoneSystemUtil.getSystem() ==PhoneSystemUtil.SYS_VIVO) {
				return NavigationUtil.getNavigationBarHeight(c) > (int) (screenWidth*0.11f);
			}else {
				return false;
			}
		} catch (Exception igno) {
		}
		// Reached only when a branch throws; the exception is swallowed and treated as false.
		return false;
	}
}
