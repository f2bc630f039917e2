package com.pelnoren.subtitle;

import android.content.Context;
import android.content.SharedPreferences;

import com.community.other.GetDataFromServer;
import com.gallabex.translate.Config;
import com.gallabex.translate.FileUtil;
import com.gallabex.translate.Language;
import com.my.other.SPName;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

/**
 * Text translation through the translation service's text interface, each phone's daily counts
 * of the translation kinds ("img", "word", "mix", "event", "removeWrite") against their limits,
 * and the texts found and translated in pictures, kept by picture address.
 */
public class BaiduTranslate {
	public static final String URL = "https://fanyi-api.baidu.com/api/trans/vip/translate";
	public static final int IMG_MAX_EVERY_DAY = 20;
	public static final int WORD_MAX_EVERY_DAY = 100;
	public static final int MIX_MAX_EVERY_DAY = 50;
	public static final int EVENT_MAX_EVERY_DAY = 100;
	public static final int REMOVE_WRITE_MAX_EVERY_DAY = 10;

	private static final String COUNT = "count:";
	private static final String IMG_TXT = "imgTxt:";
	private static final String TRANS_TXT = "transTxt:";
	private static final String IMG_EMPTY = "imgEmpty:";
	// The subtitle buttons 1..4 translate into these languages.
	private static final String[] SUBTITLE_LANGUAGES = { Language.EN, Language.ZH, Language.JP, Language.KOR };

	/**
	 * The text translated from one language ("auto" to detect it) into another, its lines joined
	 * by line breaks. Blocking; throws when the service answers an error.
	 */
	public String translateHttpClientGet(String q, String from, String to) throws Exception {
		String salt = String.valueOf(new Random().nextInt(1000000000));
		String sign = FileUtil.md5(Config.APP_ID + q + salt + Config.SECRET_KEY);
		String url = URL + "?q=" + URLEncoder.encode(q, "UTF-8") + "&from=" + from + "&to=" + to + "&appid="
				+ Config.APP_ID + "&salt=" + salt + "&sign=" + sign;
		HttpURLConnection conn = (HttpURLConnection) new URL(GetDataFromServer.toServerUrl(url)).openConnection();
		String body;
		try {
			conn.setConnectTimeout(8000);
			conn.setReadTimeout(15000);
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) > 0; ) {
				bytes.write(buffer, 0, n);
			}
			in.close();
			body = new String(bytes.toByteArray(), "UTF-8");
		} finally {
			conn.disconnect();
		}
		JSONObject json = new JSONObject(body);
		if (json.has("error_code") && !"52000".equals(json.optString("error_code"))) {
			throw new Exception(json.optString("error_code") + " " + json.optString("error_msg"));
		}
		JSONArray results = json.getJSONArray("trans_result");
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < results.length(); i++) {
			if (i > 0) {
				sb.append('\n');
			}
			sb.append(results.getJSONObject(i).getString("dst"));
		}
		return sb.toString();
	}

	/** A subtitle line translated into language 1 English, 2 Chinese, 3 Japanese or 4 Korean. */
	public String translate(String text, int language) throws Exception {
		return translateHttpClientGet(text, "auto", SUBTITLE_LANGUAGES[language - 1]);
	}

	private static String today() {
		return new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(new Date());
	}

	private static SharedPreferences counts(Context context, String phone) {
		return context.getSharedPreferences(SPName.SP_TRANSLATE_INFO + phone, Context.MODE_PRIVATE);
	}

	/** How many translations of the kind the phone has made today. */
	public static synchronized int getTranslateCountToday(Context context, String phone, String type) {
		return counts(context, phone).getInt(COUNT + type + today(), 0);
	}

	/** One more translation of the kind today; the counts of earlier days are dropped. */
	public static synchronized void addTranslateCountToday(Context context, String phone, String type) {
		SharedPreferences sp = counts(context, phone);
		String today = today();
		SharedPreferences.Editor editor = sp.edit();
		for (String key : sp.getAll().keySet()) {
			if (key.startsWith(COUNT) && !key.endsWith(today)) {
				editor.remove(key);
			}
		}
		editor.putInt(COUNT + type + today, sp.getInt(COUNT + type + today, 0) + 1);
		editor.commit();
	}

	private static SharedPreferences images(Context context) {
		return context.getSharedPreferences(SPName.SP_TRANSLATE_INFO, Context.MODE_PRIVATE);
	}

	/**
	 * Keeps the text found in a picture and its translation. A picture where nothing was found
	 * keeps a single space, so that it reads as searched (see getImgWords).
	 */
	public static synchronized void setImgTransInfo(Context context, String imgUrl, String imgTxt, String transTxt) {
		images(context).edit().putString(IMG_TXT + imgUrl, imgTxt == null || imgTxt.isEmpty() ? " " : imgTxt)
				.putString(TRANS_TXT + imgUrl, transTxt == null ? "" : transTxt).commit();
	}

	/** "" when the picture's text was never searched; blank when nothing was found. */
	public static synchronized String getImgWords(Context context, String imgUrl) {
		return images(context).getString(IMG_TXT + imgUrl, "");
	}

	public static synchronized String getImgTransWords(Context context, String imgUrl) {
		return images(context).getString(TRANS_TXT + imgUrl, "");
	}

	/** Marks a picture where the service recognised no text at all. */
	public static synchronized void setImgEmpty(Context context, String imgUrl) {
		images(context).edit().putBoolean(IMG_EMPTY + imgUrl, true).commit();
	}

	public static synchronized boolean getImgEmpty(Context context, String imgUrl) {
		return images(context).getBoolean(IMG_EMPTY + imgUrl, false);
	}
}
