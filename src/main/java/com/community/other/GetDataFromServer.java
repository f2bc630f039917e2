package com.community.other;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;

import com.my.other.EncryptionUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Requests of the app to its server.
 */
public class GetDataFromServer {

	/** Cleared by a closing screen to stop getImageFromServerWithProgress. */
	public static volatile boolean getingImg = false;

	/**
	 * The setting memory.server (e.g. http://127.0.0.1:18080) points the app at this machine: a URL of the
	 * app's own hosts (*.example) or of the outside services it calls goes there with the same path and query;
	 * an object-storage URL (https://&lt;bucket&gt;....bcebos.com/&lt;key&gt;) goes to /bos/&lt;bucket&gt;/&lt;key&gt;.
	 * Without the setting, or for any other host, the URL stays as written.
	 */
	public static String toServerUrl(String url) {
		String server = System.getProperty("memory.server", "");
		int from = url == null ? -1 : url.indexOf("://") + 3;
		if (server.isEmpty() || from < 3) {
			return url;
		}
		int to = from;
		while (to < url.length() && "/?#".indexOf(url.charAt(to)) < 0) {
			to++;
		}
		String host = url.substring(from, to).replaceAll(":.*", "");
		// Sent as a device's HTTP stack sends it: spaces and non-ASCII characters percent-encoded in UTF-8.
		StringBuilder rest = new StringBuilder();
		for (byte b : url.substring(to).getBytes(StandardCharsets.UTF_8)) {
			rest.append(b < 0 || b == ' ' ? String.format("%%%02X", b & 0xff) : String.valueOf((char) b));
		}
		if (host.endsWith("bcebos.com")) {
			return server + "/bos/" + host.substring(0, host.indexOf('.')) + rest;
		}
		if (host.endsWith(".example") || host.endsWith("youdao.com") || host.endsWith("baidubce.com")
				|| host.endsWith("fanyi-api.baidu.com")) {
			return server + rest;
		}
		return url;
	}

	/** GET of the URL; the body is the AES text of the answer. Returns the plain text, "" on failure. */
	public static String getAesStringFromServer(String url) {
		try {
			String body = getStringFromServer(url).trim();
			return body.isEmpty() ? "" : EncryptionUtil.decryptByAES(body, "YOUR_AES_KEY_16B");
		} catch (Exception e) {
			return "";
		}
	}

	/** GET of the URL; the body as it is, "" on failure. */
	public static String getStringFromServer(String url) {
		byte[] bytes = getBytesFromServer(url, null);
		return bytes == null ? "" : new String(bytes, StandardCharsets.UTF_8);
	}

	/** Downloads an image, decoded with its long side cut down by powers of two to about maxLen; null on failure. */
	public static Bitmap getImageFromServer(String url, int maxLen) {
		return decode(getBytesFromServer(url, null), maxLen);
	}

	/**
	 * As getImageFromServer, posting what=4 with the percent read in arg1 to the handler. It stops and gives null
	 * when getingImg is cleared meanwhile.
	 */
	public static Bitmap getImageFromServerWithProgress(String url, int maxLen, Handler handler) {
		getingImg = true;
		return decode(getBytesFromServer(url, handler), maxLen);
	}

	/** The local file of an emoji (it may not exist yet). */
	public static File checkEmojiFile(Activity activity, String imgName) {
		File dir = new File(activity.getExternalFilesDir(null), "/.memory/community/emoji/");
		return new File(dir, "." + imgName);
	}

	/** Downloads an emoji to its checkEmojiFile path, through a temporary file. */
	public static void getEmojiFileFromServer(Activity activity, String url, String imgName) {
		try {
			byte[] bytes = getBytesFromServer(url, null);
			if (bytes == null) {
				return;
			}
			File file = checkEmojiFile(activity, imgName);
			file.getParentFile().mkdirs();
			File tmp = new File(file.getParentFile(), file.getName() + ".tmp");
			try (FileOutputStream out = new FileOutputStream(tmp)) {
				out.write(bytes);
			}
			tmp.renameTo(file);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static byte[] getBytesFromServer(String url, Handler handler) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(toServerUrl(url)).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			int total = conn.getContentLength();
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int lastPercent = -1;
			for (int n; (n = in.read(buffer)) > 0; ) {
				out.write(buffer, 0, n);
				if (handler != null) {
					if (!getingImg) {
						in.close();
						return null;
					}
					int percent = total > 0 ? (int) (out.size() * 100L / total) : 0;
					if (percent != lastPercent) {
						lastPercent = percent;
						Message msg = new Message();
						msg.what = 4;
						msg.arg1 = percent;
						handler.sendMessage(msg);
					}
				}
			}
			in.close();
			return out.toByteArray();
		} catch (Exception e) {
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private static Bitmap decode(byte[] bytes, int maxLen) {
		if (bytes == null || bytes.length == 0) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
		int longSide = Math.max(options.outWidth, options.outHeight);
		int sample = 1;
		while (maxLen > 0 && longSide / (sample * 2) >= maxLen) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
	}
}
