package com.my.other;

import android.content.Context;

import java.io.File;

/**
 * Fonts downloaded on demand (font1.ttf ...) live in the app's external files under .shnyxp/font/,
 * where MyToolsDialog, ChatConfigDialog and AddTxtToImgDialog write them.
 */
public class FontUtil {

	public static File getFontFile(Context context, String fontName) {
		return new File(new File(context.getExternalFilesDir(null), "/.shnyxp/font/"), fontName);
	}

	/** A font counts once its download has been renamed to its final name and is not empty. */
	public static boolean checkFontExists(Context context, String fontName) {
		File file = getFontFile(context, fontName);
		return file.exists() && file.length() > 0;
	}
}
