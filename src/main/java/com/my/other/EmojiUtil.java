package com.my.other;

import android.content.Context;
import android.content.SharedPreferences;

import com.community.chat.UsrEmojiInfo;
import com.community.chat.UsrEmojiInfoLine;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * The emoji keyboard's data: the system emoji in lines of seven (percent-encoded UTF-8, as the
 * adapters decode them), each phone's recently used ones, and each phone's own picture emoji as
 * the server last listed them (items {name, url, type 1 picture / 2 gif, note}).
 */
public class EmojiUtil {
	public static final int LINE_LENGTH = 7;
	private static final int USR_LINE_LENGTH = 4;
	private static final String KEY_HISTORY = "history";
	private static final String KEY_USR_EMOJI = "usrEmoji";
	// U+1F600..U+1F64C: 77 faces and gestures, eleven full lines.
	private static final int FIRST_EMOJI = 0x1F600, EMOJI_COUNT = 77;

	public static class EmojiLineInfo {
		private final String[] emoji;
		private final int flag;

		/** flag 1: the line of recently used emoji; 2: a line of all emoji. */
		EmojiLineInfo(String[] emoji, int flag) {
			this.emoji = emoji;
			this.flag = flag;
		}

		public String[] getEmoji() {
			return emoji;
		}

		public int getFlag() {
			return flag;
		}
	}

	private static ArrayList<String> allEmoji() {
		ArrayList<String> list = new ArrayList<String>();
		for (int i = 0; i < EMOJI_COUNT; i++) {
			list.add(encode(new String(Character.toChars(FIRST_EMOJI + i))));
		}
		return list;
	}

	private static String encode(String s) {
		try {
			return URLEncoder.encode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}

	/**
	 * The recent line first (when this phone has used any emoji; filled up to seven from the
	 * whole set), then all emoji in lines of seven.
	 */
	public static ArrayList<EmojiLineInfo> getEmojiLineInfo(Context context, String phone) {
		ArrayList<EmojiLineInfo> lines = new ArrayList<EmojiLineInfo>();
		ArrayList<String> all = allEmoji();
		ArrayList<String> recent = getHistory(context, phone);
		if (!recent.isEmpty()) {
			for (int i = 0; i < all.size() && recent.size() < LINE_LENGTH; i++) {
				if (!recent.contains(all.get(i))) {
					recent.add(all.get(i));
				}
			}
			lines.add(new EmojiLineInfo(recent.toArray(new String[0]), 1));
		}
		for (int i = 0; i + LINE_LENGTH <= all.size(); i += LINE_LENGTH) {
			lines.add(new EmojiLineInfo(all.subList(i, i + LINE_LENGTH).toArray(new String[0]), 2));
		}
		return lines;
	}

	/** The phone's recently used emoji for quick replies, null when it has used none. */
	public static EmojiLineInfo getFastReplyEmoji(Context context, String phone) {
		ArrayList<String> recent = getHistory(context, phone);
		return recent.isEmpty() ? null : new EmojiLineInfo(recent.toArray(new String[0]), 1);
	}

	/** Puts an emoji (as typed, not encoded) first in the phone's recent line. */
	public static synchronized void setLatestClickEmoji(Context context, String phone, String emoji) {
		if (emoji == null || emoji.isEmpty()) {
			return;
		}
		String encoded = encode(emoji);
		ArrayList<String> recent = getHistory(context, phone);
		recent.remove(encoded);
		recent.add(0, encoded);
		JSONArray array = new JSONArray();
		for (int i = 0; i < recent.size() && i < LINE_LENGTH; i++) {
			array.put(recent.get(i));
		}
		prefs(context, SPName.SP_EMOJI_HISTORY, phone).edit().putString(KEY_HISTORY, array.toString()).commit();
	}

	private static synchronized ArrayList<String> getHistory(Context context, String phone) {
		ArrayList<String> list = new ArrayList<String>();
		try {
			JSONArray array = new JSONArray(prefs(context, SPName.SP_EMOJI_HISTORY, phone).getString(KEY_HISTORY, "[]"));
			for (int i = 0; i < array.length(); i++) {
				list.add(array.getString(i));
			}
		} catch (Exception e) {
		}
		return list;
	}

	private static SharedPreferences prefs(Context context, String name, String phone) {
		return context.getSharedPreferences(name + phone, Context.MODE_PRIVATE);
	}

	/** Emoji and other pictographs: the symbol blocks and everything outside the basic plane's text. */
	static boolean isEmojiCodePoint(int cp) {
		return (cp >= 0x1F000 && cp <= 0x1FAFF) || (cp >= 0x2600 && cp <= 0x27BF) || (cp >= 0x2300 && cp <= 0x23FF)
				|| (cp >= 0x2B00 && cp <= 0x2BFF) || cp == 0xFE0F || cp == 0x200D
				|| cp == 0x20E3 || cp == 0x3030 || cp == 0x303D || cp == 0x3297 || cp == 0x3299 || (cp >= 0xE0020 && cp <= 0xE007F);
	}

	public static boolean isContainEmoji(String s) {
		if (s == null) {
			return false;
		}
		for (int i = 0; i < s.length(); ) {
			int cp = s.codePointAt(i);
			if (isEmojiCodePoint(cp)) {
				return true;
			}
			i += Character.charCount(cp);
		}
		return false;
	}

	/** The text without its emoji. */
	public static String filterEmoji1(String s) {
		if (s == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); ) {
			int cp = s.codePointAt(i);
			if (!isEmojiCodePoint(cp)) {
				sb.appendCodePoint(cp);
			}
			i += Character.charCount(cp);
		}
		return sb.toString();
	}

	/** Keeps the phone's own emoji list as the server sent it. */
	public static synchronized void setUsrEmoji(Context context, String phone, JSONArray emojiList) {
		prefs(context, SPName.SP_USR_EMOJI, phone).edit()
				.putString(KEY_USR_EMOJI, emojiList == null ? "[]" : emojiList.toString()).commit();
	}

	private static synchronized ArrayList<UsrEmojiInfo> getUsrEmojiList(Context context, String phone) {
		ArrayList<UsrEmojiInfo> list = new ArrayList<UsrEmojiInfo>();
		try {
			JSONArray array = new JSONArray(prefs(context, SPName.SP_USR_EMOJI, phone).getString(KEY_USR_EMOJI, "[]"));
			for (int i = 0; i < array.length(); i++) {
				JSONObject item = array.getJSONObject(i);
				list.add(new UsrEmojiInfo(item.optString("name"), item.optString("url"),
						item.optInt("type", UsrEmojiInfo.EMOJI_TYPE_IMG), item.optString("note")));
			}
		} catch (Exception e) {
		}
		return list;
	}

	/**
	 * Refills the caller's list (the one its adapter holds) with the phone's emoji in lines of
	 * four; the first place of the first line is left for the adapter's "add" button.
	 */
	public static ArrayList<UsrEmojiInfoLine> getUsrEmoji(Context context, String phone, ArrayList<UsrEmojiInfoLine> lines) {
		if (lines == null) {
			lines = new ArrayList<UsrEmojiInfoLine>();
		}
		ArrayList<UsrEmojiInfo> emoji = getUsrEmojiList(context, phone);
		emoji.add(0, new UsrEmojiInfo("", "", UsrEmojiInfo.EMOJI_TYPE_IMG, ""));
		lines.clear();
		for (int i = 0; i < emoji.size(); i += USR_LINE_LENGTH) {
			lines.add(new UsrEmojiInfoLine(new ArrayList<UsrEmojiInfo>(
					emoji.subList(i, Math.min(i + USR_LINE_LENGTH, emoji.size())))));
		}
		return lines;
	}

	/** The phone's emoji whose note (the words on the picture) the text contains, or that contain the text. */
	public static ArrayList<UsrEmojiInfo> getKeyWordUsrEmoji(Context context, String phone, String text) {
		ArrayList<UsrEmojiInfo> result = new ArrayList<UsrEmojiInfo>();
		String t = text == null ? "" : text.trim();
		if (t.isEmpty()) {
			return result;
		}
		for (UsrEmojiInfo info : getUsrEmojiList(context, phone)) {
			String note = info.getEmojiNote().trim();
			if (!note.isEmpty() && (t.contains(note) || note.contains(t))) {
				result.add(info);
			}
		}
		return result;
	}
}
