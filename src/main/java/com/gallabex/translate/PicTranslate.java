package com.gallabex.translate;

import java.io.File;
import java.util.Random;

/**
 * Sends a picture to the translation service's picture interface. Its JSON answer ({error_code,
 * error_msg, data{from, to, content[], sumSrc, sumDst, pasteImg}}) reaches the callback as text.
 */
public class PicTranslate {
	public static final String URL = "https://fanyi-api.baidu.com/api/trans/sdk/picture";
	private static final String CUID = "APICUID";
	private static final String MAC = "mac";
	private Config config;

	public void setConfig(Config config) {
		this.config = config;
	}

	public void trans(HttpStringCallback callback) {
		File pic = new File(config.picPath);
		String salt = String.valueOf(new Random().nextInt(1000000000));
		HttpParams params = new HttpParams();
		params.put("image", pic);
		params.put("from", config.from);
		params.put("to", config.to);
		params.put("appid", Config.APP_ID);
		params.put("salt", salt);
		params.put("cuid", CUID);
		params.put("mac", MAC);
		params.put("version", "3");
		params.put("paste", String.valueOf(config.paste));
		params.put("erase", String.valueOf(config.erase));
		params.put("sign", sign(FileUtil.md5(pic), salt));
		new HttpClient().post(URL, params, callback, null);
	}

	/** The request's signature: md5 of appid, the picture's md5, salt, cuid, mac and the secret. */
	public static String sign(String picMd5, String salt) {
		return FileUtil.md5(Config.APP_ID + picMd5 + salt + CUID + MAC + Config.SECRET_KEY);
	}
}
