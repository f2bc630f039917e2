package com.gallabex.translate;

/**
 * One picture translation: the picture file, the languages (from any to Chinese unless set), and
 * whether the service erases the text (erase) and pastes the translation into the picture (paste).
 */
public class Config {
	// The account of the translation service (its picture and text interfaces share it). The
	// real keys are not in the code: placeholders, which the stand-in service signs with too.
	public static final String APP_ID = "YOUR_BAIDU_FANYI_APPID";
	public static final String SECRET_KEY = "YOUR_BAIDU_FANYI_SECRET";

	String picPath = "";
	String from = "auto";
	String to = Language.ZH;
	int erase = 0;
	int paste = 0;

	public void pic(String localPath) {
		picPath = localPath;
	}

	public void erase(int erase) {
		this.erase = erase;
	}

	public void paste(int paste) {
		this.paste = paste;
	}

	public void lang(String from, String to) {
		this.from = from;
		this.to = to;
	}
}
