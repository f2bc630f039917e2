package com.community.chat;

import android.content.Context;
import android.content.SharedPreferences;

import com.community.other.MyUserInfo;
import com.my.other.AiAssistantUtil;
import com.melvitro.memory.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Local store of the one-to-one chats in SharedPreferences: per account and partner the messages
 * ("SpChatDetailInfo" + myPhone + "_" + otherPhone, one JSON text a message under "msg" + num, num
 * counting up from 1), per account the conversation rows ("SpChatUserInfo" + myPhone) and the rest
 * ("SpChatOtherInfo" + myPhone: today, my info, group timestamps, AI voice flags). Every public method
 * is synchronized on the class, because the socket thread writes while the screens read. Methods that
 * return a list fill the caller's list and return it.
 */
public class ChatInfoLocalHelper {

	private static final String SP_DETAIL = "SpChatDetailInfo";
	private static final String SP_USER = "SpChatUserInfo";
	private static final String SP_OTHER = "SpChatOtherInfo";
	private static final String SP_DELETED_IMG = "SpChatDeletedImg";
	private static final String KEY_MAX_NUM = "maxNum";
	private static final String KEY_MSG = "msg";
	private static final String KEY_SERVER_ID = "id";
	private static final String KEY_TODAY = "today";
	private static final String KEY_MY_INFO = "myInfo";
	private static final String KEY_GROUP = "group";
	private static final String KEY_AI_VOICE = "aiVoice";
	/** Messages a page of history holds. */
	public static final int GET_MSG_COUNT = 20;
	/** A message shows its time when it is more than 15 minutes after the last message that showed it. */
	private static final long SHOW_TIME_INTERVAL = 15 * 60 * 1000;

	private static SharedPreferences detailSp(Context context, String myPhone, String otherPhone) {
		return context.getSharedPreferences(SP_DETAIL + myPhone + "_" + otherPhone, Context.MODE_PRIVATE);
	}

	private static SharedPreferences userSp(Context context, String myPhone) {
		return context.getSharedPreferences(SP_USER + myPhone, Context.MODE_PRIVATE);
	}

	private static SharedPreferences otherSp(Context context, String myPhone) {
		return context.getSharedPreferences(SP_OTHER + myPhone, Context.MODE_PRIVATE);
	}

	private static String nowTimeStr() {
		return new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(new Date());
	}

	private static JSONObject getMsgJson(SharedPreferences sp, int num) {
		try {
			String s = sp.getString(KEY_MSG + num, "");
			return s.isEmpty() ? null : new JSONObject(s);
		} catch (Exception e) {
			return null;
		}
	}

	private static void putMsgJson(SharedPreferences sp, JSONObject jo) throws Exception {
		sp.edit().putString(KEY_MSG + jo.getInt("num"), jo.toString()).commit();
	}

	private static ChatInfo toChatInfo(JSONObject jo) {
		ChatInfo info = new ChatInfo(jo.optInt("num"), jo.optLong("time"), jo.optString("phone"),
				jo.optInt("status"), jo.optInt("contentType"), jo.optString("imgName"), jo.optString("imgUrl"),
				jo.optString("locationDesc"), jo.optString("locationAddr"), jo.optDouble("latitude", 0),
				jo.optDouble("longitude", 0));
		info.setType(jo.optInt("type"));
		info.setId(jo.optInt("id"));
		info.setContent(jo.optString("content"));
		info.setIsRecall(jo.optInt("isRecall"));
		info.setRecallTs(jo.optLong("recallTs"));
		info.setVoicePlayed(jo.optBoolean("voicePlayed"));
		info.setVideoLocalPath(jo.optString("videoLocalPath"));
		info.setVideoUrl(jo.optString("videoUrl"));
		info.setPoiIdGaode(jo.optString("poiIdGaode"));
		info.setShareUsrPhone(jo.optString("shareUsrPhone"));
		info.setQuotePhone(jo.optString("quotePhone"));
		info.setQuoteId(jo.optInt("quoteId"));
		info.setFileLengthByte(jo.optLong("fileLengthByte", -1));
		info.setGeneratedAIMsg(jo.optBoolean("genAi"));
		info.setEnshrined(jo.optBoolean("enshrined"));
		return info;
	}

	private static long toMillis(long time) {
		try {
			return new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).parse(String.valueOf(time)).getTime();
		} catch (Exception e) {
			return 0;
		}
	}

	/** Marks which messages of the list show their time. */
	private static void setShowTime(List<ChatInfo> list) {
		long lastShown = 0;
		for (ChatInfo info : list) {
			long ts = toMillis(info.getTime());
			boolean show = lastShown == 0 || ts - lastShown > SHOW_TIME_INTERVAL;
			info.setIsShowTime(show);
			if (show) {
				lastShown = ts;
			}
		}
	}

	/** Stores one message and returns its local num, or 0 when a received message with this server id is already stored. */
	public static synchronized int addChatDetialInfo(Context context, String myPhone, String otherPhone, int type,
			String content, long time, int id, int contentType, int isRecall, String imgName, String imgUrl,
			String uniqueFlag, String locationDesc, String locationAddr, double latitude, double longitude,
			String videoLocalPath, String videoUrl, String poiIdGaode, String shareUsrPhone, String quotePhone,
			int quoteId, long fileLengthByte, boolean genAi) {
		try {
			SharedPreferences sp = detailSp(context, myPhone, otherPhone);
			if (type == 0 && id > 0 && sp.contains(KEY_SERVER_ID + id)) {
				return 0;
			}
			int num = sp.getInt(KEY_MAX_NUM, 0) + 1;
			JSONObject jo = new JSONObject();
			jo.put("num", num);
			jo.put("type", type);
			jo.put("phone", type == 1 ? myPhone : otherPhone);
			jo.put("status", type == 1 ? 0 : 1);
			jo.put("content", content);
			jo.put("time", time);
			jo.put("id", id);
			jo.put("contentType", contentType);
			jo.put("isRecall", isRecall);
			jo.put("imgName", imgName);
			jo.put("imgUrl", imgUrl);
			jo.put("uniqueFlag", uniqueFlag);
			jo.put("locationDesc", locationDesc);
			jo.put("locationAddr", locationAddr);
			jo.put("latitude", latitude);
			jo.put("longitude", longitude);
			jo.put("videoLocalPath", videoLocalPath);
			jo.put("videoUrl", videoUrl);
			jo.put("poiIdGaode", poiIdGaode);
			jo.put("shareUsrPhone", shareUsrPhone);
			jo.put("quotePhone", quotePhone);
			jo.put("quoteId", quoteId);
			jo.put("fileLengthByte", fileLengthByte);
			jo.put("genAi", genAi);
			SharedPreferences.Editor editor = sp.edit();
			editor.putString(KEY_MSG + num, jo.toString());
			editor.putInt(KEY_MAX_NUM, num);
			if (type == 0 && id > 0) {
				editor.putInt(KEY_SERVER_ID + id, num);
			}
			editor.commit();
			return num;
		} catch (Exception e) {
			return 0;
		}
	}

	private static JSONObject getUserJson(SharedPreferences sp, String phone) {
		try {
			String s = sp.getString(phone, "");
			return s.isEmpty() ? null : new JSONObject(s);
		} catch (Exception e) {
			return null;
		}
	}

	private static ChatUserInfo toChatUserInfo(JSONObject jo) {
		ChatUserInfo u = new ChatUserInfo(jo.optString("phone"), jo.optLong("time"), jo.optString("iconUrl"),
				jo.optString("iconName"), jo.optString("nickname"));
		u.setProvinceAndCity(jo.optString("province", "null"), jo.optString("city", "null"));
		u.setUnreadNum(jo.optInt("unreadNum"));
		u.setOriLatestChat(jo.optString("latestChat"));
		u.setClearLatestChatFlag(jo.optBoolean("clearLatestChat"));
		u.setIfVerify(jo.optInt("ifVerify"));
		u.setTop(jo.optBoolean("top"));
		return u;
	}

	/** Adds or updates the conversation row of u's phone: latest text and time, profile, unread count. */
	public static synchronized void addChatUserInfo(Context context, String myPhone, ChatUserInfo u,
			int unreadIncrement, int msgId) {
		try {
			SharedPreferences sp = userSp(context, myPhone);
			JSONObject jo = getUserJson(sp, u.getPhone());
			if (jo == null) {
				jo = new JSONObject();
				jo.put("phone", u.getPhone());
			}
			jo.put("time", u.getTime() > 0 ? u.getTime() : Long.parseLong(nowTimeStr()));
			jo.put("latestChat", u.getLatestChat() == null ? "" : u.getLatestChat());
			jo.put("clearLatestChat", false);
			if (!u.getIconUrl().isEmpty()) {
				jo.put("iconUrl", u.getIconUrl());
				jo.put("iconName", u.getIconName());
			}
			if (!u.getNickname().isEmpty()) {
				jo.put("nickname", u.getNickname());
			}
			if (!"null".equals(u.getProvince())) {
				jo.put("province", u.getProvince());
				jo.put("city", u.getCity());
			}
			jo.put("unreadNum", jo.optInt("unreadNum") + unreadIncrement);
			if (msgId > 0) {
				jo.put("latestMsgId", msgId);
			}
			sp.edit().putString(u.getPhone(), jo.toString()).commit();
		} catch (Exception e) {
		}
	}

	/** Clears the unread count of a conversation, once its messages are shown. */
	public static synchronized void clearUnreadNum(Context context, String myPhone, String otherPhone) {
		try {
			SharedPreferences sp = userSp(context, myPhone);
			JSONObject jo = getUserJson(sp, otherPhone);
			if (jo != null && jo.optInt("unreadNum") != 0) {
				jo.put("unreadNum", 0);
				sp.edit().putString(otherPhone, jo.toString()).commit();
			}
		} catch (Exception e) {
		}
	}

	/** The phones of my chat partners, comma-separated, for the server to send their profiles; "" when none. */
	public static synchronized String getChatUserInfo(Context context, String myPhone) {
		StringBuilder sb = new StringBuilder();
		try {
			for (String phone : userSp(context, myPhone).getAll().keySet()) {
				if (sb.length() > 0) {
					sb.append(',');
				}
				sb.append(phone);
			}
		} catch (Exception e) {
		}
		return sb.toString();
	}

	/**
	 * Fills the list with my conversations, the newest first (pinned ones first when topFirst), with the
	 * AI assistant only when withAssistant and with my chat groups when withGroups.
	 */
	public static synchronized CopyOnWriteArrayList<ChatUserInfo> getChatUserInfo(Context context, String myPhone,
			CopyOnWriteArrayList<ChatUserInfo> list, boolean withGroups, boolean withAssistant, boolean topFirst) {
		ArrayList<ChatUserInfo> all = new ArrayList<>();
		try {
			for (Object value : userSp(context, myPhone).getAll().values()) {
				ChatUserInfo u = toChatUserInfo(new JSONObject(String.valueOf(value)));
				if (withAssistant || !AiAssistantUtil.AI_PHONE.equals(u.getPhone())) {
					all.add(u);
				}
			}
			if (withGroups) {
				SharedPreferences sp = otherSp(context, myPhone);
				for (Map.Entry<String, ?> entry : sp.getAll().entrySet()) {
					if (entry.getKey().startsWith(KEY_GROUP)) {
						JSONObject jo = new JSONObject(String.valueOf(entry.getValue()));
						if (!jo.optBoolean("quit")) {
							ChatUserInfo g = new ChatUserInfo(jo.getString("groupId"), jo.optLong("latestMsgTs"), "", "",
									jo.optString("name"));
							g.setIsGroup(true);
							g.setGroupDesc(jo.optString("desc"));
							g.setEventFlag(3);
							all.add(g);
						}
					}
				}
			}
			Collections.sort(all, new Comparator<ChatUserInfo>() {
				@Override
				public int compare(ChatUserInfo a, ChatUserInfo b) {
					if (topFirst && a.getTop() != b.getTop()) {
						return a.getTop() ? -1 : 1;
					}
					return Long.compare(b.getTime(), a.getTime());
				}
			});
		} catch (Exception e) {
		}
		list.clear();
		list.addAll(all);
		return list;
	}

	/** Updates nickname, avatar, place and verification of my partners from the server's answer. */
	public static synchronized void refreshChatMsgUsrInfo(Context context, String myPhone, JSONArray chatUsrsInfo) {
		try {
			SharedPreferences sp = userSp(context, myPhone);
			SharedPreferences.Editor editor = sp.edit();
			for (int i = 0; i < chatUsrsInfo.length(); i++) {
				JSONObject info = chatUsrsInfo.getJSONObject(i);
				JSONObject jo = getUserJson(sp, info.getString("phone"));
				if (jo != null) {
					jo.put("nickname", info.optString("nickName", jo.optString("nickname")));
					jo.put("iconUrl", info.optString("iconUrl", jo.optString("iconUrl")));
					jo.put("iconName", info.optString("iconName", jo.optString("iconName")));
					jo.put("province", info.optString("province", jo.optString("province", "null")));
					jo.put("city", info.optString("city", jo.optString("city", "null")));
					jo.put("ifVerify", info.optInt("ifVerify", jo.optInt("ifVerify")));
					editor.putString(info.getString("phone"), jo.toString());
				}
			}
			editor.commit();
		} catch (Exception e) {
		}
	}

	public static synchronized void setMyInfo(Context context, String myPhone, MyUserInfo me) {
		try {
			JSONObject jo = new JSONObject();
			jo.put("phone", me.getPhone());
			jo.put("nickName", me.getNickName());
			jo.put("iconUrl", me.getIconUrl());
			jo.put("iconName", me.getIconName());
			jo.put("province", me.getProvince());
			jo.put("city", me.getCity());
			otherSp(context, myPhone).edit().putString(KEY_MY_INFO, jo.toString()).commit();
		} catch (Exception e) {
		}
	}

	/** My profile as the socket last sent it, null before that. */
	public static synchronized MyUserInfo getMyInfo(Context context, String myPhone) {
		try {
			JSONObject jo = new JSONObject(otherSp(context, myPhone).getString(KEY_MY_INFO, ""));
			MyUserInfo me = new MyUserInfo(myPhone, jo.optString("nickName"), jo.optString("iconUrl"),
					jo.optString("iconName"));
			me.setProvinceAndCity(jo.optString("province"), jo.optString("city"));
			return me;
		} catch (Exception e) {
			return null;
		}
	}

	public static synchronized void setTodayInfo(Context context, String myPhone, String today) {
		otherSp(context, myPhone).edit().putString(KEY_TODAY, today).commit();
	}

	/** The server's date (yyyyMMdd), or this device's before the server has told it. */
	public static synchronized String getTodayInfo(Context context, String myPhone) {
		String today = otherSp(context, myPhone).getString(KEY_TODAY, "");
		return today.isEmpty() ? nowTimeStr().substring(0, 8) : today;
	}

	/** The result of a send: chatFlag is myPhone + targetPhone + num; status 1 is sent, any other a refusal. */
	public static synchronized void setSendMsgStatus(Context context, String chatFlag, String serverTime,
			int sendStatus, int msgId, int contentType, String url) {
		try {
			SharedPreferences sp = detailSp(context, chatFlag.substring(0, 11), chatFlag.substring(11, 22));
			JSONObject jo = getMsgJson(sp, Integer.parseInt(chatFlag.substring(22)));
			if (jo == null) {
				return;
			}
			jo.put("status", sendStatus);
			if (sendStatus == 1) {
				jo.put("id", msgId);
				jo.put("contentType", contentType);
				if (serverTime != null && !serverTime.isEmpty()) {
					jo.put("time", Long.parseLong(serverTime));
				}
				if (url != null && !url.isEmpty()) {
					jo.put("imgUrl", url);
				}
			}
			putMsgJson(sp, jo);
		} catch (Exception e) {
		}
	}

	public static synchronized String getSendMsgContent(Context context, String chatFlag) {
		try {
			JSONObject jo = getMsgJson(detailSp(context, chatFlag.substring(0, 11), chatFlag.substring(11, 22)),
					Integer.parseInt(chatFlag.substring(22)));
			return jo == null ? "" : jo.optString("content");
		} catch (Exception e) {
			return "";
		}
	}

	private static void setMsgField(Context context, String myPhone, String otherPhone, int num, String key,
			Object value) {
		try {
			SharedPreferences sp = detailSp(context, myPhone, otherPhone);
			JSONObject jo = getMsgJson(sp, num);
			if (jo != null) {
				jo.put(key, value);
				putMsgJson(sp, jo);
			}
		} catch (Exception e) {
		}
	}

	/** Stores the status of message num and sets it on that message of the list, which it returns. */
	public static synchronized ArrayList<ChatInfo> setChatMsgStatus(Context context, String myPhone,
			String otherPhone, int num, int status, ArrayList<ChatInfo> list) {
		setMsgField(context, myPhone, otherPhone, num, "status", status);
		for (ChatInfo info : list) {
			if (info.getNum() == num) {
				info.setStatus(status);
			}
		}
		return list;
	}

	public static synchronized void setChatMsgStatus(Context context, String myPhone, String otherPhone, int num,
			int status) {
		setMsgField(context, myPhone, otherPhone, num, "status", status);
	}

	/**
	 * Removes message num. A deletion by the user (hardDelete) also takes the text of the conversation row
	 * away when it was the newest message; a message that is about to be sent again keeps it.
	 */
	public static synchronized void removeChatDetial(Context context, String myPhone, String otherPhone, int num,
			boolean hardDelete) {
		try {
			SharedPreferences sp = detailSp(context, myPhone, otherPhone);
			JSONObject jo = getMsgJson(sp, num);
			if (jo == null) {
				return;
			}
			SharedPreferences.Editor editor = sp.edit();
			editor.remove(KEY_MSG + num);
			if (jo.optInt("type") == 0 && jo.optInt("id") > 0) {
				editor.remove(KEY_SERVER_ID + jo.optInt("id"));
			}
			editor.commit();
			if (hardDelete && num == sp.getInt(KEY_MAX_NUM, 0)) {
				SharedPreferences usp = userSp(context, myPhone);
				JSONObject u = getUserJson(usp, otherPhone);
				if (u != null) {
					u.put("latestChat", "");
					u.put("clearLatestChat", true);
					usp.edit().putString(otherPhone, u.toString()).commit();
				}
			}
		} catch (Exception e) {
		}
	}

	public static synchronized String getChatContentUniqueFlag(Context context, String myPhone, String otherPhone,
			int num) {
		JSONObject jo = getMsgJson(detailSp(context, myPhone, otherPhone), num);
		return jo == null ? "" : jo.optString("uniqueFlag");
	}

	/** Marks the message with this server id as recalled: one I sent (byMe 1) or one they sent (byMe 0). */
	public static synchronized void setChatRecall(Context context, String myPhone, String otherPhone,
			int serverMsgId, int byMe) {
		try {
			SharedPreferences sp = detailSp(context, myPhone, otherPhone);
			for (int num = sp.getInt(KEY_MAX_NUM, 0); num > 0; num--) {
				JSONObject jo = getMsgJson(sp, num);
				if (jo != null && jo.optInt("id") == serverMsgId && jo.optInt("type") == byMe) {
					jo.put("isRecall", 1);
					jo.put("recallTs", System.currentTimeMillis());
					putMsgJson(sp, jo);
					if (num == sp.getInt(KEY_MAX_NUM, 0) && byMe == 0) {
						SharedPreferences usp = userSp(context, myPhone);
						JSONObject u = getUserJson(usp, otherPhone);
						if (u != null) {
							u.put("latestChat", context.getString(R.string.the_other_recall_a_msg));
							usp.edit().putString(otherPhone, u.toString()).commit();
						}
					}
					return;
				}
			}
		} catch (Exception e) {
		}
	}

	/** The message that a quote names by its sender and server id, null when it is not stored. */
	public static synchronized ChatInfo getQuoteInfo(Context context, String myPhone, String otherPhone,
			String quotePhone, int quoteId) {
		SharedPreferences sp = detailSp(context, myPhone, otherPhone);
		for (int num = sp.getInt(KEY_MAX_NUM, 0); num > 0; num--) {
			JSONObject jo = getMsgJson(sp, num);
			if (jo != null && jo.optInt("id") == quoteId && quotePhone.equals(jo.optString("phone"))) {
				return toChatInfo(jo);
			}
		}
		return null;
	}

	/** Puts the page of messages before and at fromNum in front of the list, and returns it. */
	public static synchronized ArrayList<ChatInfo> getChatDetialInfo(ArrayList<ChatInfo> list, Context context,
			String myPhone, String otherPhone, int fromNum) {
		SharedPreferences sp = detailSp(context, myPhone, otherPhone);
		ArrayList<ChatInfo> page = new ArrayList<>();
		for (int num = Math.min(fromNum, sp.getInt(KEY_MAX_NUM, 0)); num > 0 && page.size() < GET_MSG_COUNT; num--) {
			JSONObject jo = getMsgJson(sp, num);
			if (jo != null) {
				page.add(0, toChatInfo(jo));
			}
		}
		list.addAll(0, page);
		setShowTime(list);
		return list;
	}

	/** Fills the list with the messages from fromNum on (all of them for 1), and returns it. */
	public static synchronized ArrayList<ChatInfo> getChatDetialInfoFrom(ArrayList<ChatInfo> list, Context context,
			String myPhone, String otherPhone, int fromNum) {
		SharedPreferences sp = detailSp(context, myPhone, otherPhone);
		list.clear();
		for (int num = Math.max(fromNum, 1); num <= sp.getInt(KEY_MAX_NUM, 0); num++) {
			JSONObject jo = getMsgJson(sp, num);
			if (jo != null) {
				list.add(toChatInfo(jo));
			}
		}
		setShowTime(list);
		return list;
	}

	/** The newest local num of a conversation, 0 when it has none. */
	public static synchronized int getMaxNum(Context context, String myPhone, String otherPhone) {
		return detailSp(context, myPhone, otherPhone).getInt(KEY_MAX_NUM, 0);
	}

	private static ArrayList<ChatInfo> getAll(Context context, String myPhone, String otherPhone) {
		return getChatDetialInfoFrom(new ArrayList<ChatInfo>(), context, myPhone, otherPhone, 1);
	}

	private static boolean isImg(ChatInfo info) {
		return info.getIsRecall() == 0 && (info.getContentType() == 4 || info.getContentType() == 8);
	}

	/** All image and video messages of the conversation ("list") and the index of message num among them ("pos"). */
	public static synchronized Map<String, Object> getChatImgDetialInfo(Context context, String myPhone,
			String otherPhone, String imgName, int num) {
		ArrayList<ChatInfo> imgs = new ArrayList<>();
		int pos = 0;
		for (ChatInfo info : getAll(context, myPhone, otherPhone)) {
			if (isImg(info)) {
				if (info.getNum() == num) {
					pos = imgs.size();
				}
				imgs.add(info);
			}
		}
		Map<String, Object> map = new HashMap<>();
		map.put("list", imgs);
		map.put("pos", pos);
		return map;
	}

	/** The messages around num ("list", up to a page each side) and the index of num in it ("pos"). */
	public static synchronized HashMap<String, Object> searchChatDetialInfoNearby(Context context, String myPhone,
			String otherPhone, int num) {
		ArrayList<ChatInfo> all = getAll(context, myPhone, otherPhone);
		int index = 0;
		for (int i = 0; i < all.size(); i++) {
			if (all.get(i).getNum() == num) {
				index = i;
			}
		}
		int from = Math.max(0, index - GET_MSG_COUNT);
		ArrayList<ChatInfo> list = new ArrayList<>(all.subList(from, Math.min(all.size(), index + GET_MSG_COUNT + 1)));
		setShowTime(list);
		HashMap<String, Object> map = new HashMap<>();
		map.put("list", list);
		map.put("pos", index - from);
		return map;
	}

	/** Fills the list with the text messages holding the keyword, the newest first, and returns it. */
	public static synchronized ArrayList<ChatInfo> searchChatDetialInfo(Context context, String myPhone,
			String otherPhone, String keyword, ArrayList<ChatInfo> list) {
		list.clear();
		if (keyword == null || keyword.trim().isEmpty()) {
			return list;
		}
		for (ChatInfo info : getAll(context, myPhone, otherPhone)) {
			int t = info.getContentType();
			if (info.getIsRecall() == 0 && (t == 1 || t == 2 || t == 3) && info.getContent().contains(keyword.trim())) {
				list.add(0, info);
			}
		}
		return list;
	}

	public static synchronized boolean getChatEnshrined(Context context, String myPhone, String otherPhone, int num) {
		JSONObject jo = getMsgJson(detailSp(context, myPhone, otherPhone), num);
		return jo != null && jo.optBoolean("enshrined");
	}

	public static synchronized void setChatEnshrined(Context context, String myPhone, String otherPhone, int num,
			boolean enshrined) {
		setMsgField(context, myPhone, otherPhone, num, "enshrined", enshrined);
	}

	/** Fills the list with the kept (favourite) messages of the conversation and returns it. */
	public static synchronized ArrayList<ChatInfo> getEnshrinedChatDetialInfo(Context context, String myPhone,
			String otherPhone, ArrayList<ChatInfo> list) {
		list.clear();
		for (ChatInfo info : getAll(context, myPhone, otherPhone)) {
			if (info.getEnshrined() && info.getIsRecall() == 0) {
				list.add(info);
			}
		}
		setShowTime(list);
		return list;
	}

	/** Fills the list with the partners of whom I kept messages, each with the count, and returns it. */
	public static synchronized CopyOnWriteArrayList<ChatUserInfo> getCollectedMsgUsrList(Context context,
			String myPhone, CopyOnWriteArrayList<ChatUserInfo> list) {
		CopyOnWriteArrayList<ChatUserInfo> users = getChatUserInfo(context, myPhone,
				new CopyOnWriteArrayList<ChatUserInfo>(), false, true, false);
		list.clear();
		for (ChatUserInfo u : users) {
			int count = 0;
			for (ChatInfo info : getAll(context, myPhone, u.getPhone())) {
				if (info.getEnshrined() && info.getIsRecall() == 0) {
					count++;
				}
			}
			if (count > 0) {
				u.setEnshrinedCount(count);
				list.add(u);
			}
		}
		return list;
	}

	public static synchronized void setVoicePlayed(Context context, String myPhone, String otherPhone, int num) {
		setMsgField(context, myPhone, otherPhone, num, "voicePlayed", true);
	}

	/** Remembers that the spoken answer of AI message msgId is stored on the server. */
	public static synchronized void setAiVoice(Context context, String myPhone, String otherPhone, int msgId) {
		otherSp(context, myPhone).edit().putBoolean(KEY_AI_VOICE + otherPhone + "_" + msgId, true).commit();
	}

	public static synchronized boolean getAiVoice(Context context, String myPhone, String otherPhone, int msgId) {
		return otherSp(context, myPhone).getBoolean(KEY_AI_VOICE + otherPhone + "_" + msgId, false);
	}

	private static JSONObject getGroupJson(SharedPreferences sp, String groupId) throws Exception {
		String s = sp.getString(KEY_GROUP + groupId, "");
		JSONObject jo = s.isEmpty() ? new JSONObject() : new JSONObject(s);
		jo.put("groupId", groupId);
		return jo;
	}

	private static void setGroupField(Context context, String myPhone, String groupId, String key, Object value) {
		try {
			SharedPreferences sp = otherSp(context, myPhone);
			JSONObject jo = getGroupJson(sp, groupId);
			jo.put(key, value);
			if (!"quit".equals(key)) {
				jo.put("quit", false);
			}
			sp.edit().putString(KEY_GROUP + groupId, jo.toString()).commit();
		} catch (Exception e) {
		}
	}

	/** The time (yyyyMMddHHmmss) of the newest message of a chat group. */
	public static synchronized void setChatGroupLatestMsgTs(Context context, String myPhone, String groupId,
			String ts) {
		try {
			setGroupField(context, myPhone, groupId, "latestMsgTs", Long.parseLong(ts));
		} catch (NumberFormatException e) {
		}
	}

	/** The time (yyyyMMddHHmmss) of the newest message of a chat group, 0 when none is known. */
	public static synchronized long getChatGroupLatestMsgTs(Context context, String myPhone, String groupId) {
		try {
			return getGroupJson(otherSp(context, myPhone), groupId).optLong("latestMsgTs");
		} catch (Exception e) {
			return 0;
		}
	}

	/** The time (yyyyMMddHHmmss) up to which I have read a chat group. */
	public static synchronized void setChatGroupResdMsgTs(Context context, String myPhone, String groupId,
			String ts) {
		try {
			setGroupField(context, myPhone, groupId, "readMsgTs", Long.parseLong(ts));
		} catch (NumberFormatException e) {
		}
	}

	public static synchronized void quitGroup(Context context, String myPhone, String groupId) {
		setGroupField(context, myPhone, groupId, "quit", true);
	}

	public static synchronized void setGroupNameAndDesc(Context context, String myPhone, String groupId,
			String name, String desc) {
		setGroupField(context, myPhone, groupId, "name", name);
		setGroupField(context, myPhone, groupId, "desc", desc);
	}

	/** Remembers that I deleted the local copy of a group chat image. */
	public static synchronized void setLocalImgBeDeleted(Context context, String invitationId, String imgName) {
		context.getSharedPreferences(SP_DELETED_IMG, Context.MODE_PRIVATE).edit()
				.putBoolean(invitationId + "_" + imgName, true).commit();
	}

	public static synchronized boolean getLocalImgBeDeleted(Context context, String invitationId, String imgName) {
		return context.getSharedPreferences(SP_DELETED_IMG, Context.MODE_PRIVATE)
				.getBoolean(invitationId + "_" + imgName, false);
	}
}
