/*
 * Decodes a QR code from a bitmap with ZXing and turns a scan's text into what the user sees.
 * syncDecodeQRCode gives the text or null. handleQrCodeResult shows a toast when there is no text;
 * otherwise it shows a SelectOptionsDialog whose items and listeners lists are built side by side,
 * with opening offered only for http or https text and copying always offered.
 */
package com.my.other;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

public class QrCodeUtil {
	/** The text of the QR code in the picture, null when there is none. Blocking: call off the UI thread. */
	public static String syncDecodeQRCode(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		try {
			int w = bitmap.getWidth(), h = bitmap.getHeight();
			// One int per pixel, so w*h ints are held at once; getPixels fills them row by row
			// with stride w.
			int[] pixels = new int[w * h];
			bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
			Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
			hints.put(DecodeHintType.POSSIBLE_FORMATS, Collections.singletonList(BarcodeFormat.QR_CODE));
			// TRY_HARDER spends more time for a better chance on hard pictures; any failure to
			// find a code, NotFoundException included, falls to the catch and gives null.
			hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
			hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
			Result result = new MultiFormatReader().decode(
					new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels))), hints);
			return result.getText();
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Shows what a scan found: nothing ("null", as the callers pass a missing result) gives a
	 * toast; text is shown with a choice to copy it, and a web address also to open it.
	 */
	public static void handleQrCodeResult(final Activity activity, final String text) {
		final int screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
		if (text == null || text.trim().isEmpty() || "null".equals(text)) {
			MyToastUtil.showToast(activity, "未识别到二维码", screenWidth);
			return;
		}
		ArrayList<String> items = new ArrayList<String>();
		ArrayList<SelectOptionsDialog.OptionListener> listeners = new ArrayList<SelectOptionsDialog.OptionListener>();
		// Trimmed once, so the link test, the dialog title, the opened address and the copied text
		// all use the same string.
		final String content = text.trim();
		// items and listeners pair by index, so each item is added together with its listener.
		if (content.startsWith("http://") || content.startsWith("https://")) {
			items.add("打开链接");
			listeners.add(new SelectOptionsDialog.OptionListener() {
				@Override
				public void click() {
					try {
						// With no app to handle ACTION_VIEW, startActivity throws, and the toast
						// below reports it.
						activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(content)));
					} catch (Exception e) {
						MyToastUtil.showToast(activity, "无法打开", screenWidth);
					}
				}
			});
		}
		items.add("复制");
		listeners.add(new SelectOptionsDialog.OptionListener() {
			@Override
			public void click() {
				ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
				cm.setPrimaryClip(ClipData.newPlainText("qrcode", content));
				MyToastUtil.showToast(activity, "已复制", screenWidth);
			}
		});
		SelectOptionsDialog dialog = new SelectOptionsDialog(activity, screenWidth,
				NavigationUtil.getNavigationBarSize(activity, screenWidth));
		dialog.setTitle(content);
		dialog.showDialog(items, listeners);
	}
}
