/*
 * Keeps a local copy of group activity chat messages, plus the profiles of their senders, in
 * Android SharedPreferences, and reads that copy back as ActivityMsgInfo lists for display,
 * paging, search and image browsing. Each conversation gets its own preferences file, named from
 * the account phone plus the invitation id. In that file every message fills a numbered slot, and
 * each field is stored under a key prefix followed by the slot number; KEY_MSG_COUNT is the next
 * free slot. Sender profiles live in one shared file keyed by phone, and a per-account file lists
 * the invitation ids in use. Messages are appended locally while sending, bound to server ids once
 * confirmed, merged from server lists, and hidden with a deleted flag rather than removed. Every
 * public method except getUsrNickname is static synchronized, so they all share one class lock and
 * each read-modify-write runs alone.
 */
package com.community.appointment;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;

import com.community.chat.ChatInfo;
import com.community.other.MyUserInfo;
import com.my.other.MyDateUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActivityMsgHelper {
	
	/**
	 * Slot keys are built as prefix + localId, so "msgID" + 7 holds the server id of slot 7; a
	 * slot that has not been bound to a server message holds -1 there.
	 */
	private static final String KEY_MSG_ID = "msgID";
	/**
	 * Reverse index, built as prefix + server msgId, whose value is the slot number; recall,
	 * lookup-by-id and server merges all depend on it.
	 */
	private static final String KEY_LOCAL_ID = "localID";
	private static final String KEY_MSG_UNIQUE_FLAG = "msgUniqueFlag";
	private static final String KEY_MSG_CONTENT = "msgContent";
	private static final String KEY_MSG_REPLY_ID = "msgReplyId";
	private static final String KEY_MSG_REC_TS = "msgRecTs";
	private static final String KEY_MSG_SHOW_TIME = "msgShowTime";
	private static final String KEY_MSG_USR_NICKNAME = "msgUsrNickname";
	private static final String KEY_MSG_USR_ICON_IMG_NAME = "msgUsrIconImgName";
	private static final String KEY_MSG_USR_ICON_IMG_URL = "msgUsrIconImgUrl";
	private static final String KEY_MSG_USR_SEX = "msgUsrSex";
	private static final String KEY_MSG_USR_PROVINCE = "msgUsrProvince";
	private static final String KEY_MSG_USR_CITY = "msgUsrCity";
	private static final String KEY_MSG_USR_PHONE = "msgUsrPhone";
	private static final String KEY_MSG_USR_NAME_IN_GROUP = "msgUsrNameInEventGroup";
	private static final String KEY_IS_RECALLED = "isRecalled";
	private static final String KEY_RECALLED_TS = "recalledTs";
	private static final String KEY_MSG_COUNT = "msgCount";
	private static final String KEY_MSG_STATUS = "msgStatus";
	private static final String KEY_MSG_DELETED = "msgDeleted";
	private static final String KEY_MSG_CONTENT_TYPE = "msgContentType";
	private static final String KEY_MSG_IMG_NAME = "msgImgName";
	private static final String KEY_MSG_IMG_URL = "msgImgUrl";
	private static final String KEY_MSG_LOCATION_DESC = "msgLocationDesc";
	private static final String KEY_MSG_LOCATION_ADDR = "msgLocationAddr";
	private static final String KEY_MSG_LOCATION_LATITUDE = "msgLocationLatitude";
	private static final String KEY_MSG_LOCATION_LONGITUDE = "msgLocationLongitude";
	/**
	 * Index from an image name (content type 4) or a video unique flag (content type 8) to the
	 * slot that holds it, so a send or resend of the same media can find its slot again.
	 */
	private static final String KEY_MSG_IMG_LOCAL_ID = "msgImgLocalId";
	private static final String KEY_VIDEO_LOCAL_PATH = "videoLocalPath";
	private static final String KEY_MSG_FILE_LENGTH = "fileLength";
	private static final String KEY_MSG_VOICE_PLAYED = "voicePlayed";
	private static final String KEY_MSG_LOCATION_POI_ID_GAODE = "msgLocationPoiIDGaode";
	private static final String KEY_MSG_SHARE_EXTRA_INFO = "msgShareExtraInfo";
	private static final String KEY_MSG_AT_PHONE_NUM = "atPhoneNum";
	/**
	 * In the per-account file this holds every invitation id joined by ";", and each id is also
	 * stored as its own boolean key for a fast membership test.
	 */
	private static final String KEY_INVITATION_ID = "invitationIdInfo";
	/**
	 * 15 minutes in milliseconds (15 * 60 * 1000 = 900000); a message gets a visible timestamp
	 * only when it comes more than this after the last message that showed one.
	 */
	private static final long SHOW_TIME_INTERVAL = 15 * 60 * 1000;
	/**
	 * Upper bound on how many accepted messages one getActivityMsg call adds; deleted slots and
	 * unlisted content types do not count toward it.
	 */
	public static final int GET_MSG_COUNT = 250;
	
	/**
	 * Builds a profile from the shared sender file; any field never stored comes back as "", so an
	 * unknown phone still yields a non-null MyUserInfo with empty fields.
	 */
	public synchronized static MyUserInfo getUsrInfo(Context mContext,String phone)
	{
		SharedPreferences mySharedPreferences = mContext.getSharedPreferences("SpActivityMsgUsrInfo", Context.MODE_PRIVATE);
		String nickName = mySharedPreferences.getString(KEY_MSG_USR_NICKNAME + phone, "");
		String iconImgName = mySharedPreferences.getString(KEY_MSG_USR_ICON_IMG_NAME + phone, "");
		String iconImgUrl = mySharedPreferences.getString(KEY_MSG_USR_ICON_IMG_URL + phone, "");
		String sex = mySharedPreferences.getString(KEY_MSG_USR_SEX + phone, "");
		String province = mySharedPreferences.getString(KEY_MSG_USR_PROVINCE + phone, "");
		String city = mySharedPreferences.getString(KEY_MSG_USR_CITY + phone, "");
		MyUserInfo userInfo = new MyUserInfo(phone,nickName,iconImgUrl,iconImgName);
		userInfo.setSex(sex);
		userInfo.setProvinceAndCity(province, city);
		return userInfo;
	}
	
	/**
	 * Overwrites all six profile fields for the user's phone in a single commit; any exception is
	 * swallowed, so a failed write leaves the previous values in place.
	 */
	public synchronized static void putUsrInfo(Context mContext,MyUserInfo usrInfo)
	{
		try{
			SharedPreferences mySharedPreferences = mContext.getSharedPreferences("SpActivityMsgUsrInfo", Context.MODE_PRIVATE);
			String phone = usrInfo.getPhone();
			Editor editor = mySharedPreferences.edit();
			editor.putString(KEY_MSG_USR_NICKNAME + phone, usrInfo.getNickName());
			editor.putString(KEY_MSG_USR_ICON_IMG_NAME + phone, usrInfo.getIconName());
			editor.putString(KEY_MSG_USR_ICON_IMG_URL + phone, usrInfo.getIconUrl());
			editor.putString(KEY_MSG_USR_SEX + phone, usrInfo.getSex());
			editor.putString(KEY_MSG_USR_PROVINCE + phone, usrInfo.getProvince());
			editor.putString(KEY_MSG_USR_CITY + phone, usrInfo.getCity());
			editor.commit();
		}catch(Exception e){}
	}
	
	/**
	 * The group display name is keyed by prefix + eventId + phone, so the same user can have a
	 * different name in each group.
	 */
	public synchronized static void setUsrNameInGroup(Context mContext, String eventId, String phone, String nameInGroup)
	{
		try{
			SharedPreferences mySharedPreferences = mContext.getSharedPreferences("SpActivityMsgUsrInfo", Context.MODE_PRIVATE);
			Editor editor = mySharedPreferences.edit();
			editor.putString(KEY_MSG_USR_NAME_IN_GROUP + eventId + phone, nameInGroup);
			editor.commit();
		}catch(Exception e){}
	}
	
	public synchronized static String getUsrNameInGroup(Context mContext, String eventId, String phone)
	{
		SharedPreferences mySharedPreferences = mContext.getSharedPreferences("SpActivityMsgUsrInfo", Context.MODE_PRIVATE);
		return mySharedPreferences.getString(KEY_MSG_USR_NAME_IN_GROUP + eventId + phone, "");
	}
	
	/**
	 * Writes every phone/nameInGroup pair from the array in one commit; if any element lacks
	 * either field, getString throws and nothing from this call is committed.
	 */
	public synchronized static void putUsrNameInGroup(Context mContext, String eventId, JSONArray list)
	{
		try{
			SharedPreferences mySharedPreferences = mContext.getSharedPreferences("SpActivityMsgUsrInfo", Context.MODE_PRIVATE);
			Editor editor = mySharedPreferences.edit();
			for(int i = 0; i < list.length(); i++){
				JSONObject jo = list.getJSONObject(i);
				String phone = jo.getString("phone");
				String nameInGroup = jo.getString("nameInGroup");
				editor.putString(KEY_MSG_USR_NAME_IN_GROUP + eventId + phone, nameInGroup);
			}
			editor.commit();
		}catch(Exception e){}
	}
	
	/**
	 * Wipes the shared sender file, every conversation file listed for this account, and then the
	 * account's own list file.
	 */
	public synchronized static void clearActivityMsgInfo(Context mContext, String myPhone)
	{
		try{
			SharedPreferences mySharedPreferences = mContext.getSharedPreferences("SpActivityMsgUsrInfo", Context.MODE_PRIVATE);
			Editor editor = mySharedPreferences.edit();
			editor.clear();
			editor.commit();
			mySharedPreferences = mContext.getSharedPreferences("SpActivityMsgInfo" + myPhone, Context.MODE_PRIVATE);
			// The id list has to be read before the account file is cleared at the end; otherwise
			// the conversation files could no longer be found.
			String invitationIdStr = mySharedPreferences.getString(KEY_INVITATION_ID, "");
			if(!invitationIdStr.isEmpty()){
				String[] invitationIdData = invitationIdStr.split(";");
				for(String id : invitationIdData){
					SharedPreferences sp = mContext.getSharedPreferences("SpActivityMsgInfo" + myPhone + id, Context.MODE_PRIVATE);
					Editor editor2 = sp.edit();
					editor2.clear();
					editor2.commit();
				}
			}
			// The account file is cleared last, after the loop has used its id list.
			editor = mySharedPreferences.edit();
			editor.clear();
			editor.commit();
		}catch(Exception e){}
	}
	
	/**
	 * Persists only the status of one slot and leaves any list already in memory unchanged;
	 * setChatMsgStatus also updates such a list.
	 */
	public synchronized static void setMsgStatus(Context mContext,String myPhone,String invitationId,int localId,int status)
	{
		try{
			SharedPreferences mySharedPreferences = mContext.getSharedPreferences("SpActivityMsgInfo" + myPhone + invitationId, Context.MODE_PRIVATE);
			Editor editor = mySharedPreferences.edit();
			editor.putInt(KEY_MSG_STATUS + localId, status);
			editor.commit();
		}catch(Exception e){}
	}
	
	/**
	 * Persists a slot's status and mirrors it into the given list; the same list is returned,
	 * including when an exception occurs.
	 */
	public synchronized static ArrayList<ActivityMsgInfo> setChatMsgStatus(Context c, String myPhone, String invitationId, 
			int localId, int status, ArrayList<ActivityMsgInfo> list)
	{
		try{
			SharedPreferences sp = c.getSharedPreferences("SpActivityMsgInfo" + myPhone + invitationId, Context.MODE_PRIVATE);
			Editor editor = sp.edit();
			editor.putInt(KEY_MSG_STATUS + localId, status);
			editor.commit();
			// Searches from the end, where recently added slots usually sit, and stops at the
			// first item with this localId, so only one entry is changed.
			for(int i = list.size()-1; i >= 0; i--){
				ActivityMsgInfo info = list.get(i);
				if(info.getlocalId() == localId){
					info.setStatus(status);
					break;
				}
			}
			return list;
		}catch(Exception e){}
		return list;
	}
	
	/**
	 * Resends an image identified by imgName. Returns -2 when its recorded slot already has status
	 * 1, 0 when imgName has no recorded slot, -1 on an exception, and otherwise the new slot
	 * number. The old slot is flagged deleted, a copy is appended with msg id -1 and MSM_STATUS_SENDING, and
	 * the image index moves to the new slot. Argument order is invitationId before myPhone.
	 */
	public synchronized static int reSendImg(Context mContext, String invitationId, String imgName, String myPhone)
	{
		try{
			SharedPreferences mySharedPreferences = mContext.getSharedPreferences("SpActivityMsgInfo" + myPhone + invitationId, Context.MODE_PRIVATE);
			int localId = mySharedPreferences.getInt(KEY_MSG_IMG_LOCAL_ID + imgName, -1);
			// With no recorded slot, localId is -1 and this reads "msgStatus-1", which is absent
			// and yields MSM_STATUS_SENDING.
			int status = mySharedPreferences.getInt(KEY_MSG_STATUS + localId, ActivityMsgInfo.MSM_STATUS_SENDING);
			if(status == ActivityMsgInfo.MSM_STATUS_SUCCESS){
				return -2;
			}
			// A negative localId means imgName was never indexed, so there is no slot to copy.
			if(localId >= 0){
				Editor editor = mySharedPreferences.edit();
				// The old slot is only flagged, so its number and data stay valid for other keys
				// that point at it, and readers skip it.
				editor.putBoolean(KEY_MSG_DELETED + localId, true);
				int msgCount = mySharedPreferences.getInt(KEY_MSG_COUNT, 0);
				int newLocalId = msgCount;
				editor.putInt(KEY_MSG_ID + newLocalId, -1);
				editor.putInt(KEY_MSG_CONTENT_TYPE + newLocalId, 4);
				// The index is moved to the new slot, so a later server echo or delete for this
				// image name finds the copy instead of the deleted original.
				editor.putInt(KEY_MSG_IMG_LOCAL_ID + imgName, newLocalId);
				editor.putString(KEY_MSG_IMG_NAME + newLocalId, imgName);
				editor.putString(KEY_MSG_USR_PHONE + newLocalId, myPhone);
				editor.putInt(KEY_MSG_STATUS + newLocalId, ActivityMsgInfo.MSM_STATUS_SENDING);
				// Stored in the same yyyyMMddHHmmss form that the readers parse for the show-time
				// gaps; the timestamp is local until setMyActivityMsgId replaces it with the
				// server value.
				editor.putString(KEY_MSG_REC_TS + newLocalId, (new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA)).format(new Date()));
				editor.putInt(KEY_MSG_COUNT, msgCount+1);
				editor.commit();
				return newLocalId;
			}else{
				return 0;
			}
		}catch(Exception e){}
		return -1;
	}
	
	/**
	 * Resends a video found through its uniqueFlag in the media index. It returns -2 if that slot
	 * already has MSM_STATUS_SUCCESS, 0 if the flag has no slot, -1 on an exception, and otherwise
	 * the new slot number. Note that invitationId comes before myPhone.
	 */
	public synchronized static int reSendVideo(Context mContext, String invitationId, String imgName,
			String myPhone, String videoLocalPath, String uniqueFlag)
	{
		try{
			SharedPreferences mySharedPreferences = mContext.getSharedPreferences("SpActivityMsgInfo" + myPhone + invitationId, Context.MODE_PRIVATE);
			// Videos are indexed by uniqueFlag rather than by name, which matches what
			// addMyActivityMsg writes for content type 8.
			int localId = mySharedPreferences.getInt(KEY_MSG_IMG_LOCAL_ID + uniqueFlag, -1);
			int status = mySharedPreferences.getInt(KEY_MSG_STATUS + localId, ActivityMsgInfo.MSM_STATUS_SENDING);
			if(status == ActivityMsgInfo.MSM_STATUS_SUCCESS){
				return -2;
			}
			if(localId >= 0){
				Editor editor = mySharedPreferences.edit();
				editor.putBoolean(KEY_MSG_DELETED + localId, true);
				int msgCount = mySharedPreferences.getInt(KEY_MSG_COUNT, 0);
				int newLocalId = msgCount;
				editor.putInt(KEY_MSG_ID + newLocalId, -1);
				editor.putInt(KEY_MSG_CONTENT_TYPE + newLocalId, 8);
				// The index is moved to the appended copy, so deleteVideoMsg and the server merge
				// reach the live slot.
				editor.putInt(KEY_MSG_IMG_LOCAL_ID + uniqueFlag, newLocalId);
				editor.putString(KEY_MSG_UNIQUE_FLAG + newLocalId, uniqueFlag);
				editor.putString(KEY_MSG_IMG_NAME + newLocalId, imgName);
				editor.putString(KEY_MSG_USR_PHONE + newLocalId, myPhone);
				// The local file path is kept on the new slot so the copy can be read from the
				// device again.
				editor.putString(KEY_VIDEO_LOCAL_PATH + newLocalId, videoLocalPath);
				editor.putInt(KEY_MSG_STATUS + newLocalId, ActivityMsgInfo.MSM_STATUS_SENDING);
				editor.putString(KEY_MSG_REC_TS + newLocalId, (new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA)).format(new Date()));
				editor.putInt(KEY_MSG_COUNT, msgCount+1);
				editor.commit();
				return newLocalId;
			}else{
				return 0;
			}
		}catch(Exception e){}
		return -1;
	}
	
	/**
	 * Resends the slot localId as a new message of the given contentType. It returns localId
	 * itself when that slot has already succeeded, 0 for a negative localId, -1 on an exception,
	 * and otherwise the new slot.
	 */
	public synchronized static int reSendEmoji(Context mContext, String invitationId, int localId, String myPhone, int contentType)
	{
		try{
			SharedPreferences mySharedPreferences = mContext.getSharedPreferences("SpActivityMsgInfo" + myPhone + invitationId, Context.MODE_PRIVATE);
			int status = mySharedPreferences.getInt(KEY_MSG_STATUS + localId, ActivityMsgInfo.MSM_STATUS_SENDING);
			// Unlike reSendImg, success here returns the same slot number, not -2, so the caller
			// cannot tell it from a fresh resend by the sign of the result.
			if(status == ActivityMsgInfo.MSM_STATUS_SUCCESS){
				return localId;
			}
			if(localId >= 0){
				Editor editor = mySharedPreferences.edit();
				editor.putBoolean(KEY_MSG_DELETED + localId, true);
				int msgCount = mySharedPreferences.getInt(KEY_MSG_COUNT, 0);
				int newLocalId = msgCount;
				editor.putInt(KEY_MSG_ID + newLocalId, -1);
				editor.putInt(KEY_MSG_CONTENT_TYPE + newLocalId, contentType);
				// Image name, URL and unique flag are copied from the old slot, because the caller
				// passes only the slot number.
				editor.putString(KEY_MSG_IMG_NAME + newLocalId, mySharedPreferences.getString(KEY_MSG_IMG_NAME + localId, ""));
				editor.putString(KEY_MSG_IMG_URL + newLocalId, mySharedPreferences.getString(KEY_MSG_IMG_URL + localId, ""));
				editor.putString(KEY_MSG_USR_PHONE + newLocalId, myPhone);
				editor.putString(KEY_MSG_UNIQUE_FLAG + newLocalId, mySharedPreferences.getString(KEY_MSG_UNIQUE_FLAG + localId, ""));
				editor.putInt(KEY_MSG_STATUS + newLocalId, ActivityMsgInfo.MSM_STATUS_SENDING);
				editor.putString(KEY_MSG_REC_TS + newLocalId, (new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA)).format(new Date()));
				editor.putInt(KEY_MSG_COUNT, msgCount+1);
				editor.commit();
				return newLocalId;
			}else{
				return 0;
			}
		}catch(Exception e){}
		return -1;
	}
	
	/**
	 * Works like reSendEmoji with content type 6. Name, URL and unique flag are copied from the
	 * old slot, and an already successful slot returns its own localId.
	 */
	public synchronized static int reSendVoice(Context mContext, String invitationId, int localId, String myPhone)
	{
		try{
			SharedPreferences mySharedPreferences = mContext.getSharedPreferences("SpActivityMsgInfo" + myPhone + invitationId, Context.MODE_PRIVATE);
			int status = mySharedPreferences.getInt(KEY_MSG_STATUS + localId, ActivityMsgInfo.MSM_STATUS_SENDING);
			if(status == ActivityMsgInfo.MSM_STATUS_SUCCESS){
				return localId;
			}
			if(localId >= 0){
				Editor editor = mySharedPreferences.edit();
				editor.putBoolean(KEY_MSG_DELETED + localId, true);
				int msgCount = mySharedPreferences.getInt(KEY_MSG_COUNT, 0);
				int newLocalId = msgCount;
				editor.putInt(KEY_MSG_ID + newLocalId, -1);
				editor.putInt(KEY_MSG_CONTENT_TYPE + newLocalId, 6);
				editor.putString(KEY_MSG_IMG_NAME + newLocalId, mySharedPreferences.getString(KEY_MSG_IMG_NAME + localId, ""));
				editor.putString(KEY_MSG_IMG_URL + newLocalId, mySharedPreferences.getString(KEY_MSG_IMG_URL + localId, ""));
				editor.putString(KEY_MSG_USR_PHONE + newLocalId, myPhone);
				editor.putString(KEY_MSG_UNIQUE_FLAG + newLocalId, mySharedPreferences.getString(KEY_MSG_UNIQUE_FLAG + localId, ""));
				editor.putInt(KEY_MSG_STATUS + newLocalId, ActivityMsgInfo.MSM_STATUS_SENDING);
				editor.putString(KEY_MSG_REC_TS + newLocalId, (new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA)).format(new Date()));
				editor.putInt(KEY_MSG_COUNT, msgCount+1);
				editor.commit();
				return newLocalId;
			}else{
				return 0;
			}
		}catch(Exception e){}
		return -1;
	}
	
	/**
	 * Resends a text slot with fresh content, quote id and mention phone passed by the caller;
	 * only the unique flag is copied from the old slot.
	 */
	public synchronized static int reSendWord(Context mContext, String invitationId, int localId, String myPhone,
			String msgContent, int quoteId, String atPhone)
	{
		// Stays -1 if the try block throws before a slot is chosen, so -1 is the failure result.
		int newLocalId = -1;
		try{
			SharedPreferences mySharedPreferences = mContext.getSharedPreferences("SpActivityMsgInfo" + myPhone + invitationId, Context.MODE_PRIVATE);
			int status = mySharedPreferences.getInt(KEY_MSG_STATUS + localId, ActivityMsgInfo.MSM_STATUS_SENDING);
			if(status == ActivityMsgInfo.MSM_STATUS_SUCCESS){
				return localId;
			}
			// There is no localId >= 0 guard here: a negative id flags a key such as
			// "msgDeleted-1", which no reader scans, and a new slot is still appended.
			Editor editor = mySharedPreferences.edit();
			editor.putBoolean(KEY_MSG_DELETED + localId, true);
			int msgCount = mySharedPreferences.getInt(KEY_MSG_COUNT, 0);
			newLocalId = msgCount;
			editor.putInt(KEY_MSG_ID + newLocalId, -1);
			editor.putInt(KEY_MSG_CONTENT_TYPE + newLocalId, 1);
			editor.putString(KEY_MSG_CONTENT + newLocalId, msgContent);
			editor.putInt(KEY_MSG_REPLY_ID + newLocalId, quoteId);
			editor.putString(KEY_MSG_AT_PHONE_NUM + newLocalId, atPhone);
			editor.putString(KEY_MSG_UNIQUE_FLAG + newLocalId, mySharedPreferences.getString(KEY_MSG_UNIQUE_FLAG + localId, ""));
			editor.putString(KEY_MSG_USR_PHONE + newLocalId, myPhone);
			editor.putInt(KEY_MSG_STATUS + newLocalId, ActivityMsgInfo.MSM_STATUS_SENDING);
			editor.putString(KEY_MSG_REC_TS + newLocalId, (new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA)).format(new Date()));
			editor.putInt(KEY_MSG_COUNT, msgCount+1);
			editor.commit();
		}catch(Exception e){}
		return newLocalId;
	}
	
	/**
	 * Hides the slot found through the image index; an unknown name changes nothing, and msgCount
	 * never shrinks, so slot numbers stay stable.
	 */
	public synchronized static void deleteImgMsg(Context mContext, String myPhone, String invitationId, String imgName)
	{
		try{
			SharedPreferences mySharedPreferences = mContext.getSharedPreferences("SpActivityMsgInfo" + myPhone + invitationId, Context.MODE_PRIVATE);
			int localId = mySharedPreferences.getInt(KEY_MSG_IMG_LOCAL_ID + imgName, -1);
			if(localId >= 0){
				Editor editor = mySharedPreferences.edit();
				editor.putBoolean(KEY_MSG_DELETED + localId, true);
				editor.commit();
			}
		}catch(Exception e){}
	}
	
	/**
	 * Same as deleteImgMsg, but the lookup goes through the video unique flag.
	 */
	public synchronized static void deleteVideoMsg(Context mContext, String myPhone,
			String invitationId, String uniqueFlag)
	{
		try{
			SharedPreferences mySharedPreferences = mContext.getSharedPreferences("SpActivityMsgInfo" + myPhone + invitationId, Context.MODE_PRIVATE);
			int localId = mySharedPreferences.getInt(KEY_MSG_IMG_LOCAL_ID + uniqueFlag, -1);
			if(localId >= 0){
				Editor editor = mySharedPreferences.edit();
				editor.putBoolean(KEY_MSG_DELETED + localId, true);
				editor.commit();
			}
		}catch(Exception e){}
	}
	
	/**
	 * Flags the slot deleted without checking that it exists; the paging, search and count methods
	 * all skip flagged slots.
	 */
	public synchronized static void deleteMsg(Context mContext, String myPhone, String invitationId, int localId)
	{
		try{
			SharedPreferences mySharedPreferences = mContext.getSharedPreferences("SpActivityMsgInfo" + myPhone + invitationId, Context.MODE_PRIVATE);
			Editor editor = mySharedPreferences.edit();
			editor.putBoolean(KEY_MSG_DELETED + localId, true);
			editor.commit();
		}catch(Exception e){}
	}
	
	/**
	 * Adds invitationId to the account's ";"-joined list once; the boolean key named by the id
	 * itself stops duplicates without splitting the string.
	 */
	public synchronized static void addActivityInvitationId(Context mContext, String myPhone, String invitationId)
	{
		try{
			SharedPreferences mySharedPreferences = mContext.getSharedPreferences("SpActivityMsgInfo" + myPhone, Context.MODE_PRIVATE);
			String invitationIdStr = mySharedPreferences.getString(KEY_INVITATION_ID, "");
			if(invitationIdStr.isEmpty()){
				invitationIdStr = invitationId;
				Editor editor = mySharedPreferences.edit();
				// The first id starts the list with no separator, so the string never starts with
				// ";".
				editor.putBoolean(invitationId, true);
				editor.putString(KEY_INVITATION_ID, invitationIdStr);
				editor.commit();
			}else{
				// For an id that is already listed nothing is written at all.
				boolean isInvitationIdExist = mySharedPreferences.getBoolean(invitationId, false);
				if(!isInvitationIdExist){
					invitationIdStr += ";" + invitationId;
					Editor editor = mySharedPreferences.edit();
					editor.putBoolean(invitationId, true);
					editor.putString(KEY_INVITATION_ID, invitationIdStr);
					editor.commit();
				}
			}
		}catch(Exception e){}
	}
	
	/**
	 * Records the server's confirmation of a local send: links slot and msgId both ways, marks
	 * success, and replaces the local timestamp with recTs.
	 */
	public synchronized static void setMyActivityMsgId(Context mContext, String myPhone, String invitationId,
			int localId, int msgId, String recTs)
	{
		try{
			SharedPreferences mySharedPreferences = mContext.getSharedPreferences("SpActivityMsgInfo" + myPhone + invitationId, Context.MODE_PRIVATE);
			Editor editor = mySharedPreferences.edit();
			editor.putInt(KEY_MSG_ID + localId, msgId);
			// The reverse entry is what lets later recalls and the server merge in
			// putActivityMsgToLocal find this slot by msgId instead of appending a duplicate.
			editor.putInt(KEY_LOCAL_ID + msgId, localId);
			editor.putInt(KEY_MSG_STATUS + localId, ActivityMsgInfo.MSM_STATUS_SUCCESS);
			editor.putString(KEY_MSG_REC_TS + localId, recTs);
			editor.commit();
		}catch(Exception e){}
	}
	
	/**
	 * MSM_STATUS_FAILED keeps the slot visible in getActivityMsg. It is excluded from type lists, image
	 * lists, search and search results, which all require MSM_STATUS_SUCCESS.
	 */
	public synchronized static void setMyActivityMsgSendFailed(Context mContext, String myPhone, String invitationId, int localId)
	{
		try{
			SharedPreferences mySharedPreferences = mContext.getSharedPreferences("SpActivityMsgInfo" + myPhone + invitationId, Context.MODE_PRIVATE);
			Editor editor = mySharedPreferences.edit();
			editor.putInt(KEY_MSG_STATUS + localId, ActivityMsgInfo.MSM_STATUS_FAILED);
			editor.commit();
		}catch(Exception e){}
	}
	
	/**
	 * Appends info at slot msgCount and returns that slot number. Unlike most methods here it has
	 * no try block, so an exception reaches the caller and nothing is committed.
	 */
	public synchronized static int addMyActivityMsg(Context mContext, String myPhone, String invitationId, ActivityMsgInfo info)
	{
		MyUserInfo usrInfo = info.getUser();
		SharedPreferences mySharedPreferences = mContext.getSharedPreferences("SpActivityMsgInfo" + myPhone + invitationId, Context.MODE_PRIVATE);
		Editor editor = mySharedPreferences.edit();
		// The new slot number equals the current count; for example, with 12 stored slots (0-11)
		// the message goes to slot 12 and the count becomes 13.
		int msgCount = mySharedPreferences.getInt(KEY_MSG_COUNT, 0);
		int newLocalId = msgCount;
		
		editor.putInt(KEY_MSG_REPLY_ID + newLocalId, info.getQuoteId());
		// -1 marks the slot as not yet bound to a server message until setMyActivityMsgId or
		// setMsgIdAndStatus writes the real id.
		editor.putInt(KEY_MSG_ID + newLocalId, -1);
		editor.putBoolean(KEY_IS_RECALLED + newLocalId, info.getIsRecall());
		editor.putString(KEY_MSG_CONTENT + newLocalId, info.getMsg());
		editor.putString(KEY_MSG_REC_TS + newLocalId, info.getRecTs());
		editor.putBoolean(KEY_MSG_SHOW_TIME + newLocalId, info.getShowTime());
		editor.putInt(KEY_MSG_CONTENT_TYPE + newLocalId, info.getContentType());
		editor.putString(KEY_VIDEO_LOCAL_PATH + newLocalId, info.getVideoOriLocalPath());
		editor.putString(KEY_MSG_UNIQUE_FLAG + newLocalId, info.getUniqueFlag());
		editor.putString(KEY_MSG_AT_PHONE_NUM + newLocalId, info.getAtPhoneNum());
		
		// Only content types 4 and 8 with a non-empty name or flag are indexed, and these are the
		// keys reSendImg, reSendVideo and the server merge look up.
		if(!info.getImgName().isEmpty() && info.getContentType() == 4){
			editor.putInt(KEY_MSG_IMG_LOCAL_ID + info.getImgName(), newLocalId);
		}
		if(!info.getUniqueFlag().isEmpty() && info.getContentType() == 8){
			editor.putInt(KEY_MSG_IMG_LOCAL_ID + info.getUniqueFlag(), newLocalId);
		}
		editor.putString(KEY_MSG_IMG_NAME + newLocalId, info.getImgName());
		editor.putString(KEY_MSG_IMG_URL + newLocalId, info.getImgUrl());
		editor.putString(KEY_MSG_LOCATION_DESC + newLocalId, info.getLocationDesc());
		editor.putString(KEY_MSG_LOCATION_ADDR + newLocalId, info.getLocationAddr());
		// Coordinates are stored as float, so they come back with float precision, widened to
		// double by the readers.
		editor.putFloat(KEY_MSG_LOCATION_LATITUDE + newLocalId, (float)info.getLatitude());
		editor.putFloat(KEY_MSG_LOCATION_LONGITUDE + newLocalId, (float)info.getLongitude());
		editor.putString(KEY_MSG_LOCATION_POI_ID_GAODE + newLocalId, info.getPoiIdGaode());
		editor.putString(KEY_MSG_USR_PHONE + newLocalId, usrInfo.getPhone());
		editor.putInt(KEY_MSG_STATUS + newLocalId, info.getStatus());
		// The sender profile is saved in the shared file with its own commit; the call re-enters
		// the class lock that this thread already holds.
		putUsrInfo(mContext, usrInfo);
		// The count is bumped in the same commit as the slot fields, so a reader never sees the
		// new count without the slot.
		editor.putInt(KEY_MSG_COUNT, msgCount+1);
		editor.commit();
		return newLocalId;
	}
	
	/**
	 * Persists a single voice-played flag; readers default this flag to true, and the server merge
	 * writes false for stored messages.
	 */
	public synchronized static void setVoicePlayed(Context mContext, String myPhone, String invitationId, int localId)
	{
		try{
			SharedPreferences mySharedPreferences = mContext.getSharedPreferences("SpActivityMsgInfo" + myPhone + invitationId, Context.MODE_PRIVATE);
			Editor editor = mySharedPreferences.edit();
			editor.putBoolean(KEY_MSG_VOICE_PLAYED + localId, true);
			editor.commit();
		}catch(Exception e){}
	}
	
	/**
	 * Appends slots newer than the last element of data, which must be ordered by localId with the
	 * newest last. It also refreshes the recall flags of the items already there and returns the
	 * same list, unchanged when empty.
	 */
	public synchronized static ArrayList<ActivityMsgInfo> addActivityMsgToTail(Context mContext, String myPhone,
			String invitationId, ArrayList<ActivityMsgInfo> data)
	{
		try{
			if(data.isEmpty()){
				return data;
			}
			// Baseline for timestamp gaps: the time of the newest existing item that shows its
			// time. If none shows it, ts stays 0 and the appended items keep showTime false.
			long ts = 0;
			int initialSize = data.size();
			for(int j = data.size()-1; j>=0; j--){
				ActivityMsgInfo info = data.get(j);
				Boolean showTime = info.getShowTime();
				if(showTime){
					ts = MyDateUtil.getTsLong(info.getRecTs(), "yyyyMMddHHmmss");
					break;
				}
			}
			// The last item's localId is the cut-off; only slots after it up to msgCount - 1 are
			// read.
			ActivityMsgInfo msgInfoEnd = data.get(data.size()-1);
			int lastInfoLocalId =msgInfoEnd.getlocalId(); 
	
			SharedPreferences mySharedPreferences = mContext.getSharedPreferences("SpActivityMsgInfo" + myPhone + invitationId, Context.MODE_PRIVATE);
			// Recall flags can change after a list is built (by setActivityMsgRecall or
			// putActivityRecallMsgToLocal), so they are re-read for every item already shown.
			for(ActivityMsgInfo activityMsgInfo:data){
				int localId = activityMsgInfo.getlocalId();
				boolean isRecall = mySharedPreferences.getBoolean(KEY_IS_RECALLED + localId, false);
				activityMsgInfo.setIsRecall(isRecall);
			}
			//增加新消息到消息记录尾部
			int msgCount = mySharedPreferences.getInt(KEY_MSG_COUNT, 0);
			int maxId = msgCount - 1;
			HashMap<String, MyUserInfo> usrMap = new HashMap<String, MyUserInfo>();
			// Example: last item at slot 40 with msgCount 44 gives maxId 43, so slots 41 to 43 are
			// read, and deleted ones are skipped.
			if(maxId > lastInfoLocalId){//说明有新消息
				for(int i = lastInfoLocalId+1; i <= maxId; i++) 
				{	
					boolean deleted = mySharedPreferences.getBoolean(KEY_MSG_DELETED + i, false);
					if(deleted){
						continue;
					}
					MyUserInfo usrInfo = new MyUserInfo();
					String usrPhone = mySharedPreferences.getString(KEY_MSG_USR_PHONE + i, "");
					// Profiles are cached per phone for this call, so each sender file read
					// happens once.
					if(usrMap.containsKey(usrPhone)){
						usrInfo = usrMap.get(usrPhone);
					}else{
						usrInfo = getUsrInfo(mContext,usrPhone);
						usrMap.put(usrPhone, usrInfo);
					}
					int msgId = mySharedPreferences.getInt(KEY_MSG_ID + i, 0);
					String msgStr = mySharedPreferences.getString(KEY_MSG_CONTENT + i, "");
					String resTs = mySharedPreferences.getString(KEY_MSG_REC_TS + i, "");
					boolean isRecall = mySharedPreferences.getBoolean(KEY_IS_RECALLED + i, false);
					long recallTs = mySharedPreferences.getLong(KEY_RECALLED_TS + i, 0);
					String atPhone = mySharedPreferences.getString(KEY_MSG_AT_PHONE_NUM + i, "");
					String videoLocalPath = mySharedPreferences.getString(KEY_VIDEO_LOCAL_PATH + i, "");
					long fileLength = mySharedPreferences.getLong(KEY_MSG_FILE_LENGTH + i, -1);
					
					int contentType = mySharedPreferences.getInt(KEY_MSG_CONTENT_TYPE + i, 1);
					String imgName = mySharedPreferences.getString(KEY_MSG_IMG_NAME + i, "");
					String imgUrl = mySharedPreferences.getString(KEY_MSG_IMG_URL + i, "");
					String locationDesc = mySharedPreferences.getString(KEY_MSG_LOCATION_DESC + i, "");
					String locationAddr = mySharedPreferences.getString(KEY_MSG_LOCATION_ADDR + i, "");
					double latitude = mySharedPreferences.getFloat(KEY_MSG_LOCATION_LATITUDE + i, 0);
					double longitude = mySharedPreferences.getFloat(KEY_MSG_LOCATION_LONGITUDE + i, 0);
					boolean voicePlayed = mySharedPreferences.getBoolean(KEY_MSG_VOICE_PLAYED + i, true);
					String poiIdGaode = mySharedPreferences.getString(KEY_MSG_LOCATION_POI_ID_GAODE + i, "");
					int quoteId = mySharedPreferences.getInt(KEY_MSG_REPLY_ID + i, 0);
					int status = mySharedPreferences.getInt(KEY_MSG_STATUS + i, ActivityMsgInfo.MSM_STATUS_SUCCESS);
					String shareExtraInfo = mySharedPreferences.getString(KEY_MSG_SHARE_EXTRA_INFO + i, "");
					String uniqueFlag = mySharedPreferences.getString(KEY_MSG_UNIQUE_FLAG + i, "");
					// Slots of any other content type are read but not added to the list.
					if(contentType == 4 
							|| contentType == 8 
							|| contentType == 1
							|| contentType == 5
							|| contentType == 10
							|| contentType == 11
							|| contentType == 12
							|| contentType == 15
							|| contentType == 13
							|| contentType == 14
							|| contentType == 6
							|| contentType == 16
							|| contentType == 17
							)
					{
						ActivityMsgInfo mActivityMsgInfo = new ActivityMsgInfo(msgId, usrInfo, msgStr, resTs, 
								false,
								contentType, 	
								imgName, 
								imgUrl, 
								locationDesc, 
								locationAddr, 
								latitude, 
								longitude);
						mActivityMsgInfo.setIsRecall(isRecall);
						mActivityMsgInfo.setStatus(status);
						mActivityMsgInfo.setlocalId(i);
						mActivityMsgInfo.setPoiIdGaode(poiIdGaode);
						mActivityMsgInfo.setQuoteId(quoteId);
						mActivityMsgInfo.setRecallTs(recallTs);
						mActivityMsgInfo.setShareExtraInfo(shareExtraInfo);
						mActivityMsgInfo.setUniqueFlag(uniqueFlag);
						mActivityMsgInfo.setVideoOriLocalPath(videoLocalPath);
						mActivityMsgInfo.setVoicePlayed(voicePlayed);
						mActivityMsgInfo.setAtPhoneNum(atPhone);
						mActivityMsgInfo.setFileLengthByte(fileLength);
						data.add(mActivityMsgInfo);
					}
				}
			}
			long thisMsgTs;
			boolean showTime;
			// Only the newly appended items get new showTime values; the existing items keep
			// theirs.
			if(data.size() > initialSize && ts != 0){
				for(int j = initialSize; j < data.size(); j++){
					ActivityMsgInfo activityMsgInfo = data.get(j);
					String resTs = activityMsgInfo.getRecTs();
					showTime = false;
					thisMsgTs = MyDateUtil.getTsLong(resTs, "yyyyMMddHHmmss");
					// Example with a baseline of 10:00: new items at 10:10, 10:16 and 10:20 give
					// false, true (16 min > 15, baseline moves to 10:16), and false.
					if(thisMsgTs - ts > SHOW_TIME_INTERVAL){
						ts = thisMsgTs;
						showTime = true;
					}else{
						showTime = false;
					}
					activityMsgInfo.setShowTime(showTime);
				}
				return data;
			}else{
				return data;
			}
		}catch(Exception e){
		}
		return data;
	}
	
	/**
	 * Counts the non-deleted slots after oriLastMsgLocalId; it returns 0 when that id is -1 or
	 * lower. Example: msgCount 10 and id 6 check slots 9, 8 and 7, so the result is at most 3.
	 */
	public synchronized static int getNewMsgCount(Context mContext,String myPhone,String invitationId,int oriLastMsgLocalId)
	{
		int newMsgCount = 0;
		int localId = oriLastMsgLocalId;
		if(localId > -1){
			SharedPreferences mySharedPreferences = mContext.getSharedPreferences("SpActivityMsgInfo" + myPhone + invitationId, Context.MODE_PRIVATE);
			int msgCount = mySharedPreferences.getInt(KEY_MSG_COUNT, 0);
			// Scans down from the newest slot and breaks on reaching the given id, so slots at or
			// below it are never read.
			for(int i = msgCount-1; i >= 0; i--)
			{
				if(			i <= localId		)
				{
					break;
				}
				boolean deleted = mySharedPreferences.getBoolean(KEY_MSG_DELETED + i, false);
				if(deleted){
					continue;
				}
				newMsgCount++;
			}
		}
		return newMsgCount;
	}
	
	/**
	 * Loads a page of up to GET_MSG_COUNT messages and puts them at the front of data, then
	 * recomputes showTime over the whole list. fromId -1 clears data and starts at the newest
	 * slot; any other value starts at fromId itself, which is included, and goes down to older
	 * slots.
	 */
	public synchronized static ArrayList<ActivityMsgInfo> getActivityMsg(Context mContext,String myPhone,String invitationId,
			ArrayList<ActivityMsgInfo> data,int fromId)
	{
		try{
			if(fromId == -1){
				data.clear();
			}
			SharedPreferences mySharedPreferences = mContext.getSharedPreferences("SpActivityMsgInfo" + myPhone + invitationId, Context.MODE_PRIVATE);
			int msgCount = mySharedPreferences.getInt(KEY_MSG_COUNT, 0);
			HashMap<String, MyUserInfo> usrMap = new HashMap<String, MyUserInfo>();
			int tempMaxId;
			// With fromId -1 and an empty store, tempMaxId is -1 and the loop below does not run.
			if(fromId == -1){
				tempMaxId = msgCount - 1;
			}else{
				tempMaxId = fromId;
			}
			int count = 0;
			// A fromId at or past msgCount loads nothing, but the showTime pass still runs over
			// the existing items.
			if(tempMaxId < msgCount){
				// Deleted slots and unlisted types are skipped without using up the GET_MSG_COUNT
				// budget.
				for(int i = tempMaxId; i >= 0 && count < GET_MSG_COUNT; i--) 
				{
					boolean deleted = mySharedPreferences.getBoolean(KEY_MSG_DELETED + i, false);
					if(deleted){
						continue;
					}
					MyUserInfo usrInfo = new MyUserInfo();
					String usrPhone = mySharedPreferences.getString(KEY_MSG_USR_PHONE + i, "");
					if(usrMap.containsKey(usrPhone)){
						usrInfo = usrMap.get(usrPhone);
					}else{
						usrInfo = getUsrInfo(mContext,usrPhone);
						usrMap.put(usrPhone, usrInfo);
					}
					int msgId = mySharedPreferences.getInt(KEY_MSG_ID + i, 0);
					String msgStr = mySharedPreferences.getString(KEY_MSG_CONTENT + i, "");
					String resTs = mySharedPreferences.getString(KEY_MSG_REC_TS + i, "");
					boolean isRecall = mySharedPreferences.getBoolean(KEY_IS_RECALLED + i, false);
					long recallTs = mySharedPreferences.getLong(KEY_RECALLED_TS + i, 0);
					String atPhone = mySharedPreferences.getString(KEY_MSG_AT_PHONE_NUM + i, "");
					String videoLocalPath = mySharedPreferences.getString(KEY_VIDEO_LOCAL_PATH + i, "");
					long fileLength = mySharedPreferences.getLong(KEY_MSG_FILE_LENGTH + i, -1);
					
					int contentType = mySharedPreferences.getInt(KEY_MSG_CONTENT_TYPE + i, 1);
					String imgName = mySharedPreferences.getString(KEY_MSG_IMG_NAME + i, "");
					String imgUrl = mySharedPreferences.getString(KEY_MSG_IMG_URL + i, "");
					String locationDesc = mySharedPreferences.getString(KEY_MSG_LOCATION_DESC + i, "");
					String locationAddr = mySharedPreferences.getString(KEY_MSG_LOCATION_ADDR + i, "");
					double latitude = mySharedPreferences.getFloat(KEY_MSG_LOCATION_LATITUDE + i, 0);
					double longitude = mySharedPreferences.getFloat(KEY_MSG_LOCATION_LONGITUDE + i, 0);
					boolean voicePlayed = mySharedPreferences.getBoolean(KEY_MSG_VOICE_PLAYED + i, true);
					String poiIdGaode = mySharedPreferences.getString(KEY_MSG_LOCATION_POI_ID_GAODE + i, "");
					int quoteId = mySharedPreferences.getInt(KEY_MSG_REPLY_ID + i, 0);
					// A slot with no status key counts as sent (MSM_STATUS_SUCCESS).
					int status = mySharedPreferences.getInt(KEY_MSG_STATUS + i, ActivityMsgInfo.MSM_STATUS_SUCCESS);
					String shareExtraInfo = mySharedPreferences.getString(KEY_MSG_SHARE_EXTRA_INFO + i, "");
					String uniqueFlag = mySharedPreferences.getString(KEY_MSG_UNIQUE_FLAG + i, "");
					if(contentType == 4 
							|| contentType == 8 
							|| contentType == 1
							|| contentType == 5
							|| contentType == 10
							|| contentType == 11
							|| contentType == 12
							|| contentType == 15
							|| contentType == 13
							|| contentType == 14
							|| contentType == 6
							|| contentType == 16
							|| contentType == 17
							)
					{
						ActivityMsgInfo mActivityMsgInfo = new ActivityMsgInfo(msgId, usrInfo, msgStr, resTs, 
								false,
								contentType, 	
								imgName, 
								imgUrl, 
								locationDesc, 
								locationAddr, 
								latitude, 
								longitude);
						mActivityMsgInfo.setIsRecall(isRecall);
						mActivityMsgInfo.setStatus(status);
						mActivityMsgInfo.setlocalId(i);
						mActivityMsgInfo.setPoiIdGaode(poiIdGaode);
						mActivityMsgInfo.setQuoteId(quoteId);
						mActivityMsgInfo.setRecallTs(recallTs);
						mActivityMsgInfo.setShareExtraInfo(shareExtraInfo);
						mActivityMsgInfo.setUniqueFlag(uniqueFlag);
						mActivityMsgInfo.setVideoOriLocalPath(videoLocalPath);
						mActivityMsgInfo.setVoicePlayed(voicePlayed);
						mActivityMsgInfo.setAtPhoneNum(atPhone);
						mActivityMsgInfo.setFileLengthByte(fileLength);
						// Inserting at index 0 while walking downward leaves data in ascending
						// slot order, oldest first.
						data.add(0,mActivityMsgInfo);
						count++;
					}
				}
			}
			long ts = 0;
			long thisMsgTs;
			boolean showTime;
			// The first item always shows its time and sets the baseline. After that, an item
			// shows its time only when it is more than 15 minutes after the last item that showed
			// one, so for items at 09:00, 09:10 and 09:20 the flags are true, false, true.
			for(ActivityMsgInfo activityMsgInfo : data){
				String resTs = activityMsgInfo.getRecTs();
				showTime = false;
				if(ts != 0){
					thisMsgTs = MyDateUtil.getTsLong(resTs, "yyyyMMddHHmmss");
					if(thisMsgTs - ts > SHOW_TIME_INTERVAL){
						ts = thisMsgTs;
						showTime = true;
					}else{
						showTime = false;
					}
				}else{
					showTime = true;
					ts = MyDateUtil.getTsLong(resTs, "yyyyMMddHHmmss");
				}
				activityMsgInfo.setShowTime(showTime);
			}
			return data;
		}catch(Exception e){}
		return data;
	}
	
	/**
	 * Returns in slot order every sent, non-recalled, non-deleted message of one content type.
	 * Each sender's group name is attached, using invitationId as the event id. showTime stays
	 * false from the constructor because no timing pass runs.
	 */
	public synchronized static ArrayList<ActivityMsgInfo> getActivityMsgByType(Context mContext, 
			String myPhone, String invitationId, int type)
	{
		ArrayList<ActivityMsgInfo> data = new ArrayList<ActivityMsgInfo>();
		try{
			SharedPreferences mySharedPreferences = mContext.getSharedPreferences("SpActivityMsgInfo" + myPhone + invitationId, Context.MODE_PRIVATE);
			int msgCount = mySharedPreferences.getInt(KEY_MSG_COUNT, 0);
			HashMap<String, MyUserInfo> usrMap = new HashMap<String, MyUserInfo>();
			for(int i = 0; i < msgCount; i++) 
			{
				boolean deleted = mySharedPreferences.getBoolean(KEY_MSG_DELETED + i, false);
				if(deleted){
					continue;
				}
				int contentType = mySharedPreferences.getInt(KEY_MSG_CONTENT_TYPE + i, 1);
				//只需要加载出某一类消息
				if(contentType != type){
					continue;
				}
				boolean isRecall = mySharedPreferences.getBoolean(KEY_IS_RECALLED + i, false);
				//过滤掉未发送成功的消息和撤回的消息不显示
				int status = mySharedPreferences.getInt(KEY_MSG_STATUS + i, ActivityMsgInfo.MSM_STATUS_SUCCESS);
				// Slots with no status key count as MSM_STATUS_SUCCESS because of the default used
				// on the line above.
				if(isRecall || status != ActivityMsgInfo.MSM_STATUS_SUCCESS){
					continue;
				}
				MyUserInfo usrInfo = new MyUserInfo();
				String usrPhone = mySharedPreferences.getString(KEY_MSG_USR_PHONE + i, "");
				if(usrMap.containsKey(usrPhone)){
					usrInfo = usrMap.get(usrPhone);
				}else{
					usrInfo = getUsrInfo(mContext,usrPhone);
					// The group name is set on the cached profile, so all messages from one sender
					// share the same MyUserInfo object.
					String nameInGroup = getUsrNameInGroup(mContext, invitationId, usrPhone);
					usrInfo.setNameInGroup(nameInGroup);
					usrMap.put(usrPhone, usrInfo);
				}
				int msgId = mySharedPreferences.getInt(KEY_MSG_ID + i, 0);
				String msgStr = mySharedPreferences.getString(KEY_MSG_CONTENT + i, "");
				String atPhone = mySharedPreferences.getString(KEY_MSG_AT_PHONE_NUM + i, "");
				String resTs = mySharedPreferences.getString(KEY_MSG_REC_TS + i, "");
				long fileLength = mySharedPreferences.getLong(KEY_MSG_FILE_LENGTH + i, -1);
				long recallTs = mySharedPreferences.getLong(KEY_RECALLED_TS + i, 0);
				String videoLocalPath = mySharedPreferences.getString(KEY_VIDEO_LOCAL_PATH + i, "");
				String imgName = mySharedPreferences.getString(KEY_MSG_IMG_NAME + i, "");
				String imgUrl = mySharedPreferences.getString(KEY_MSG_IMG_URL + i, "");
				String locationDesc = mySharedPreferences.getString(KEY_MSG_LOCATION_DESC + i, "");
				String locationAddr = mySharedPreferences.getString(KEY_MSG_LOCATION_ADDR + i, "");
				double latitude = mySharedPreferences.getFloat(KEY_MSG_LOCATION_LATITUDE + i, 0);
				double longitude = mySharedPreferences.getFloat(KEY_MSG_LOCATION_LONGITUDE + i, 0);
				boolean voicePlayed = mySharedPreferences.getBoolean(KEY_MSG_VOICE_PLAYED + i, true);
				String poiIdGaode = mySharedPreferences.getString(KEY_MSG_LOCATION_POI_ID_GAODE + i, "");
				int quoteId = mySharedPreferences.getInt(KEY_MSG_REPLY_ID + i, 0);
				String uniqueFlag = mySharedPreferences.getString(KEY_MSG_UNIQUE_FLAG + i, "");
				String shareExtraInfo = mySharedPreferences.getString(KEY_MSG_SHARE_EXTRA_INFO + i, "");
				ActivityMsgInfo mActivityMsgInfo = new ActivityMsgInfo(msgId, usrInfo, msgStr, resTs, 
						false,
						contentType, 	
						imgName, 
						imgUrl, 
						locationDesc, 
						locationAddr, 
						latitude, 
						longitude);
				mActivityMsgInfo.setIsRecall(isRecall);
				mActivityMsgInfo.setStatus(status);
				mActivityMsgInfo.setlocalId(i);
				mActivityMsgInfo.setPoiIdGaode(poiIdGaode);
				mActivityMsgInfo.setQuoteId(quoteId);
				mActivityMsgInfo.setRecallTs(recallTs);
				mActivityMsgInfo.setShareExtraInfo(shareExtraInfo);
				mActivityMsgInfo.setUniqueFlag(uniqueFlag);
				mActivityMsgInfo.setVideoOriLocalPath(videoLocalPath);
				mActivityMsgInfo.setVoicePlayed(voicePlayed);
				mActivityMsgInfo.setAtPhoneNum(atPhone);
				mActivityMsgInfo.setFileLengthByte(fileLength);
				data.add(mActivityMsgInfo);
			}
			return data;
		}catch(Exception e){}
		return data;
	}
	
	/**
	 * Builds a ChatInfo list of every sent, non-recalled, non-deleted type 4 message in slot
	 * order, plus the index of the one with selectedMsgId. Note that invitationId comes before
	 * myPhone here.
	 */
	public synchronized static Map<String, Object> getActivityImgMsg(Context mContext, String invitationId, 
			String myPhone, int selectedMsgId)
	{
		Map<String, Object> map = new HashMap<String, Object>();
		ArrayList<ChatInfo> list = new ArrayList<ChatInfo>();
		int pos = -1;
		try{
			SharedPreferences mySharedPreferences = mContext.getSharedPreferences("SpActivityMsgInfo" + myPhone + invitationId, Context.MODE_PRIVATE);
			//获取所有消息
			int msgCount = mySharedPreferences.getInt(KEY_MSG_COUNT, 0);
			HashMap<String, MyUserInfo> usrMap = new HashMap<String, MyUserInfo>();
			for(int i = 0; i < msgCount; i++) 
			{
				boolean deleted = mySharedPreferences.getBoolean(KEY_MSG_DELETED + i, false);
				if(deleted){
					continue;
				}
				int contentType = mySharedPreferences.getInt(KEY_MSG_CONTENT_TYPE + i, 1);
				if(contentType != 4){
					continue;
				}
				boolean isRecall = mySharedPreferences.getBoolean(KEY_IS_RECALLED + i, false);
				int status = mySharedPreferences.getInt(KEY_MSG_STATUS + i, ActivityMsgInfo.MSM_STATUS_SUCCESS);
				if(isRecall || status != ActivityMsgInfo.MSM_STATUS_SUCCESS){
					continue;
				}
				MyUserInfo usrInfo = new MyUserInfo();
				String usrPhone = mySharedPreferences.getString(KEY_MSG_USR_PHONE + i, "");
				if(usrMap.containsKey(usrPhone)){
					usrInfo = usrMap.get(usrPhone);
				}else{
					usrInfo = getUsrInfo(mContext,usrPhone);
					String nameInGroup = getUsrNameInGroup(mContext, invitationId, usrPhone);
					usrInfo.setNameInGroup(nameInGroup);
					usrMap.put(usrPhone, usrInfo);
				}
				String resTs = mySharedPreferences.getString(KEY_MSG_REC_TS + i, "");
				int msgId = mySharedPreferences.getInt(KEY_MSG_ID + i, 0);
				String imgName = mySharedPreferences.getString(KEY_MSG_IMG_NAME + i, "");
				String imgUrl = mySharedPreferences.getString(KEY_MSG_IMG_URL + i, "");
				// The stored yyyyMMddHHmmss digits are parsed directly as a long; an empty or
				// non-numeric timestamp throws and ends the loop, and the finally block still
				// returns the items gathered so far.
				ChatInfo mChatInfo = new ChatInfo(msgId, Long.parseLong(resTs), usrPhone, 1, 
						4, imgName, imgUrl, "","",0.0,0.0);
				// Type 1 marks the account's own images, and 0 marks everyone else's.
				mChatInfo.setType(myPhone.equals(usrPhone)?1:0);
				mChatInfo.setMyUserInfo(usrInfo);
				list.add(mChatInfo);
				// When msgId values repeat, as with several -1 entries, the last match wins.
				if(msgId == selectedMsgId){
					pos = list.size()-1;
				}
			}
		}catch(Exception e){
		}finally{
			// The map always has "list" and "pos": pos is -1 for an empty list, the matched index
			// if one was found, and otherwise the last index.
			map.put("list", list);
			if(list.isEmpty()){
				map.put("pos", -1);
			}else if(pos >= 0){
				map.put("pos", pos);
			}else{
				map.put("pos", list.size()-1);
			}
		}
		return map;
	}
	
	/**
	 * Clears data and fills it with sent, non-recalled, non-deleted type 1 messages whose content
	 * contains keyword (case-sensitive String.contains), newest first. An empty keyword matches
	 * all such messages.
	 */
	public synchronized static ArrayList<ActivityMsgInfo> searchActivityMsg(Context mContext, String myPhone, 
			String invitationId, String keyword, ArrayList<ActivityMsgInfo> data)
	{
		try{
			data.clear();
			SharedPreferences mySharedPreferences = mContext.getSharedPreferences("SpActivityMsgInfo" + myPhone + invitationId, Context.MODE_PRIVATE);
			int msgCount = mySharedPreferences.getInt(KEY_MSG_COUNT, 0);
			HashMap<String, MyUserInfo> usrMap = new HashMap<String, MyUserInfo>();
			// Walks down from the newest slot and appends, so the result is ordered newest to
			// oldest, which is the opposite of getActivityMsg.
			for(int i = msgCount-1; i >= 0; i--) 
			{
				boolean deleted = mySharedPreferences.getBoolean(KEY_MSG_DELETED + i, false);
				if(deleted){
					continue;
				}
				int contentType = mySharedPreferences.getInt(KEY_MSG_CONTENT_TYPE + i, 1);
				if(contentType != 1){
					continue;
				}
				boolean isRecall = mySharedPreferences.getBoolean(KEY_IS_RECALLED + i, false);
				String msgStr = mySharedPreferences.getString(KEY_MSG_CONTENT + i, "");
				String atPhone = mySharedPreferences.getString(KEY_MSG_AT_PHONE_NUM + i, "");
				long fileLength = mySharedPreferences.getLong(KEY_MSG_FILE_LENGTH + i, -1);
				int status = mySharedPreferences.getInt(KEY_MSG_STATUS + i, ActivityMsgInfo.MSM_STATUS_SUCCESS);
				// The keyword test runs before any profile is loaded, so messages that do not
				// match cost no read of the sender file.
				if(isRecall || !msgStr.contains(keyword) || status != ActivityMsgInfo.MSM_STATUS_SUCCESS){
					continue;
				}
				MyUserInfo usrInfo = new MyUserInfo();
				String usrPhone = mySharedPreferences.getString(KEY_MSG_USR_PHONE + i, "");
				if(usrMap.containsKey(usrPhone)){
					usrInfo = usrMap.get(usrPhone);
				}else{
					usrInfo = getUsrInfo(mContext,usrPhone);
					String nameInGroup = getUsrNameInGroup(mContext, invitationId, usrPhone);
					usrInfo.setNameInGroup(nameInGroup);
					usrMap.put(usrPhone, usrInfo);
				}
				int msgId = mySharedPreferences.getInt(KEY_MSG_ID + i, 0);
				String resTs = mySharedPreferences.getString(KEY_MSG_REC_TS + i, "");
				long recallTs = mySharedPreferences.getLong(KEY_RECALLED_TS + i, 0);
				String imgName = mySharedPreferences.getString(KEY_MSG_IMG_NAME + i, "");
				String imgUrl = mySharedPreferences.getString(KEY_MSG_IMG_URL + i, "");
				String locationDesc = mySharedPreferences.getString(KEY_MSG_LOCATION_DESC + i, "");
				String locationAddr = mySharedPreferences.getString(KEY_MSG_LOCATION_ADDR + i, "");
				double latitude = mySharedPreferences.getFloat(KEY_MSG_LOCATION_LATITUDE + i, 0);
				double longitude = mySharedPreferences.getFloat(KEY_MSG_LOCATION_LONGITUDE + i, 0);
				String poiIdGaode = mySharedPreferences.getString(KEY_MSG_LOCATION_POI_ID_GAODE + i, "");
				int quoteId = mySharedPreferences.getInt(KEY_MSG_REPLY_ID + i, 0);
				String shareExtraInfo = mySharedPreferences.getString(KEY_MSG_SHARE_EXTRA_INFO + i, "");
				boolean voicePlayed = mySharedPreferences.getBoolean(KEY_MSG_VOICE_PLAYED + i, true);
				String uniqueFlag = mySharedPreferences.getString(KEY_MSG_UNIQUE_FLAG + i, "");
				ActivityMsgInfo mActivityMsgInfo = new ActivityMsgInfo(msgId, usrInfo, msgStr, resTs, 
						false,
						contentType, 	
						imgName, 
						imgUrl, 
						locationDesc, 
						locationAddr, 
						latitude, 
						longitude);
				mActivityMsgInfo.setIsRecall(isRecall);
				mActivityMsgInfo.setStatus(status);
				mActivityMsgInfo.setlocalId(i);
				mActivityMsgInfo.setPoiIdGaode(poiIdGaode);
				mActivityMsgInfo.setQuoteId(quoteId);
				mActivityMsgInfo.setRecallTs(recallTs);
				mActivityMsgInfo.setShareExtraInfo(shareExtraInfo);
				mActivityMsgInfo.setUniqueFlag(uniqueFlag);
				mActivityMsgInfo.setVoicePlayed(voicePlayed);
				mActivityMsgInfo.setAtPhoneNum(atPhone);
				mActivityMsgInfo.setFileLengthByte(fileLength);
				data.add(mActivityMsgInfo);
			}
			return data;
		}catch(Exception e){}
		return data;
	}

	/**
	 * Loads the context around a search hit: all sent, non-deleted messages of the listed types
	 * within 500 slots on each side of hitLocalId, oldest first, with "pos" giving the hit's index
	 * in that list. Recalled messages are kept.
	 */
	public synchronized static HashMap<String, Object> getSearchActivityMsgResult(Context mContext, String myPhone, 
			String invitationId, int hitLocalId)
	{
		HashMap<String, Object> map = new HashMap<String, Object>();
		ArrayList<ActivityMsgInfo> msgList = new ArrayList<ActivityMsgInfo>();
		int pos = 0;
		try{
			SharedPreferences mySharedPreferences = mContext.getSharedPreferences("SpActivityMsgInfo" + myPhone + invitationId, Context.MODE_PRIVATE);
			int msgCount = mySharedPreferences.getInt(KEY_MSG_COUNT, 0);
			HashMap<String, MyUserInfo> usrMap = new HashMap<String, MyUserInfo>();
			// The window is clamped to existing slots. For example, hitLocalId 700 with msgCount
			// 900 gives slots 200 to 899.
			int maxId = Math.min(hitLocalId+500, msgCount-1);
			int minId = Math.max(hitLocalId-500, 0);
			for(int i = maxId; i >= minId; i--) 
			{
				boolean deleted = mySharedPreferences.getBoolean(KEY_MSG_DELETED + i, false);
				if(deleted){
					continue;
				}
				//过滤掉未发送成功的消息
				int status = mySharedPreferences.getInt(KEY_MSG_STATUS + i, ActivityMsgInfo.MSM_STATUS_SUCCESS);
				if(status != ActivityMsgInfo.MSM_STATUS_SUCCESS){
					continue;
				}
				MyUserInfo usrInfo = new MyUserInfo();
				String usrPhone = mySharedPreferences.getString(KEY_MSG_USR_PHONE + i, "");
				if(usrMap.containsKey(usrPhone)){
					usrInfo = usrMap.get(usrPhone);
				}else{
					usrInfo = getUsrInfo(mContext,usrPhone);
					usrMap.put(usrPhone, usrInfo);
				}
				int msgId = mySharedPreferences.getInt(KEY_MSG_ID + i, 0);
				String msgStr = mySharedPreferences.getString(KEY_MSG_CONTENT + i, "");
				String resTs = mySharedPreferences.getString(KEY_MSG_REC_TS + i, "");
				boolean isRecall = mySharedPreferences.getBoolean(KEY_IS_RECALLED + i, false);
				long recallTs = mySharedPreferences.getLong(KEY_RECALLED_TS + i, 0);
				String atPhone = mySharedPreferences.getString(KEY_MSG_AT_PHONE_NUM + i, "");
				String videoLocalPath = mySharedPreferences.getString(KEY_VIDEO_LOCAL_PATH + i, "");
				long fileLength = mySharedPreferences.getLong(KEY_MSG_FILE_LENGTH + i, -1);
				
				int contentType = mySharedPreferences.getInt(KEY_MSG_CONTENT_TYPE + i, 1);
				String imgName = mySharedPreferences.getString(KEY_MSG_IMG_NAME + i, "");
				String imgUrl = mySharedPreferences.getString(KEY_MSG_IMG_URL + i, "");
				String locationDesc = mySharedPreferences.getString(KEY_MSG_LOCATION_DESC + i, "");
				String locationAddr = mySharedPreferences.getString(KEY_MSG_LOCATION_ADDR + i, "");
				double latitude = mySharedPreferences.getFloat(KEY_MSG_LOCATION_LATITUDE + i, 0);
				double longitude = mySharedPreferences.getFloat(KEY_MSG_LOCATION_LONGITUDE + i, 0);
				boolean voicePlayed = mySharedPreferences.getBoolean(KEY_MSG_VOICE_PLAYED + i, true);
				String poiIdGaode = mySharedPreferences.getString(KEY_MSG_LOCATION_POI_ID_GAODE + i, "");
				int quoteId = mySharedPreferences.getInt(KEY_MSG_REPLY_ID + i, 0);
				String shareExtraInfo = mySharedPreferences.getString(KEY_MSG_SHARE_EXTRA_INFO + i, "");
				String uniqueFlag = mySharedPreferences.getString(KEY_MSG_UNIQUE_FLAG + i, "");
				if(contentType == 4 
						|| contentType == 8 
						|| contentType == 1
						|| contentType == 5
						|| contentType == 10
						|| contentType == 11
						|| contentType == 12
						|| contentType == 15
						|| contentType == 13
						|| contentType == 14
						|| contentType == 6
						|| contentType == 16
						|| contentType == 17
						)
				{
					ActivityMsgInfo mActivityMsgInfo = new ActivityMsgInfo(msgId, usrInfo, msgStr, resTs, 
							false,
							contentType, 	
							imgName, 
							imgUrl, 
							locationDesc, 
							locationAddr, 
							latitude, 
							longitude);
					mActivityMsgInfo.setIsRecall(isRecall);
					mActivityMsgInfo.setStatus(status);
					mActivityMsgInfo.setlocalId(i);
					mActivityMsgInfo.setPoiIdGaode(poiIdGaode);
					mActivityMsgInfo.setQuoteId(quoteId);
					mActivityMsgInfo.setRecallTs(recallTs);
					mActivityMsgInfo.setShareExtraInfo(shareExtraInfo);
					mActivityMsgInfo.setUniqueFlag(uniqueFlag);
					mActivityMsgInfo.setVideoOriLocalPath(videoLocalPath);
					mActivityMsgInfo.setVoicePlayed(voicePlayed);
					mActivityMsgInfo.setAtPhoneNum(atPhone);
					mActivityMsgInfo.setFileLengthByte(fileLength);
					// Inserting at the front while walking downward leaves the list in ascending
					// slot order.
					msgList.add(0,mActivityMsgInfo);
					// pos counts accepted entries older than the hit, which equals the hit's index
					// when the hit itself was accepted. For example, with slots 0-2 all accepted,
					// a hit at slot 3 gets pos 3.
					if(i < hitLocalId){
						pos++;
					}
				}
			}
			
			// Same timestamp pass as getActivityMsg: the first entry shows its time, and later
			// ones show it only after a gap of more than 15 minutes.
			long ts = 0;
			for(ActivityMsgInfo activityMsgInfo : msgList){
				String resTs = activityMsgInfo.getRecTs();
				boolean showTime = false;
				if(ts != 0){
					long thisMsgTs = MyDateUtil.getTsLong(resTs, "yyyyMMddHHmmss");
					if(thisMsgTs - ts > SHOW_TIME_INTERVAL){
						ts = thisMsgTs;
						showTime = true;
					}else{
						showTime = false;
					}
				}else{
					showTime = true;
					ts = MyDateUtil.getTsLong(resTs, "yyyyMMddHHmmss");
				}
				activityMsgInfo.setShowTime(showTime);
			}
		}catch(Exception e){
		}finally{
			map.put("list", msgList);
			map.put("pos", pos);
		}
		return map;
	}
	
	/**
	 * Marks a message recalled through the server-id index and stamps the current wall-clock time
	 * in milliseconds; an unknown msgId is ignored.
	 */
	public synchronized static void setActivityMsgRecall(Context mContext,String myPhone,String invitationId,int msgId)
	{
		try{
			SharedPreferences mySharedPreferences = mContext.getSharedPreferences("SpActivityMsgInfo" + myPhone + invitationId, Context.MODE_PRIVATE);
			int localId = mySharedPreferences.getInt(KEY_LOCAL_ID + msgId, -1);
			if(localId >= 0){
				Editor editor = mySharedPreferences.edit();
				editor.putBoolean(KEY_IS_RECALLED + localId, true);
				editor.putLong(KEY_RECALLED_TS + localId, System.currentTimeMillis());
				editor.commit();
			}
		}catch(Exception e){}
	}
	
	/**
	 * Returns the msgId of the newest slot that holds a positive server id and was sent by someone
	 * else, or 0 if there is none; deleted slots are not skipped.
	 */
	public synchronized static int getMaxActivityMsgId(Context mContext,String invitationId, String myPhone)
	{
		int maxMsgId = 0;
		try{
			SharedPreferences mySharedPreferences = mContext.getSharedPreferences("SpActivityMsgInfo" + myPhone + invitationId, Context.MODE_PRIVATE);
			int msgCount = mySharedPreferences.getInt(KEY_MSG_COUNT, 0);
			for(int i = msgCount-1; i >= 0; i--){
				int msgId = mySharedPreferences.getInt(KEY_MSG_ID + i, 0);
				String usrPhone = mySharedPreferences.getString(KEY_MSG_USR_PHONE + i, "");
				// Own messages are excluded, and so are unbound slots, whose id is -1, and slots
				// without an id.
				if(msgId > 0 && !usrPhone.equals(myPhone)){
					maxMsgId = msgId;
					break;
				}
			}
		}catch(Exception e){}
		return maxMsgId;
	}
	
	/**
	 * Returns one message's fields and its sender's profile as a Bundle. It returns null when
	 * msgId is not indexed or an exception occurs; deleted slots are still returned.
	 */
	public synchronized static Bundle getMsgByMsgId(Context mContext,String myPhone,String invitationId,int msgId)
	{
		Bundle bd = new Bundle();
		try{
			SharedPreferences mySharedPreferences = mContext.getSharedPreferences("SpActivityMsgInfo" + myPhone + invitationId, Context.MODE_PRIVATE);
			int localId = mySharedPreferences.getInt(KEY_LOCAL_ID + msgId, -1);
			if(localId < 0){
				return null;
			}
			boolean isRecall = mySharedPreferences.getBoolean(KEY_IS_RECALLED + localId, false);
			String msgStr = mySharedPreferences.getString(KEY_MSG_CONTENT + localId, "");
			String atPhone = mySharedPreferences.getString(KEY_MSG_AT_PHONE_NUM + localId, "");
			long fileLength = mySharedPreferences.getLong(KEY_MSG_FILE_LENGTH + localId, -1);
			String usrPhone = mySharedPreferences.getString(KEY_MSG_USR_PHONE + localId, "");
			int contentType = mySharedPreferences.getInt(KEY_MSG_CONTENT_TYPE + localId, 1);
			String imgName = mySharedPreferences.getString(KEY_MSG_IMG_NAME + localId, "");
			String imgUrl = mySharedPreferences.getString(KEY_MSG_IMG_URL + localId, "");
			String locationDesc = mySharedPreferences.getString(KEY_MSG_LOCATION_DESC + localId, "");
			String locationAddr = mySharedPreferences.getString(KEY_MSG_LOCATION_ADDR + localId, "");
			String poiIdGaode = mySharedPreferences.getString(KEY_MSG_LOCATION_POI_ID_GAODE + localId, "");
			double latitude = mySharedPreferences.getFloat(KEY_MSG_LOCATION_LATITUDE + localId, 0);
			double longitude = mySharedPreferences.getFloat(KEY_MSG_LOCATION_LONGITUDE + localId, 0);
			boolean voicePlayed = mySharedPreferences.getBoolean(KEY_MSG_VOICE_PLAYED + localId, true);
			bd.putString("msg", msgStr);
			bd.putString("phone",usrPhone);
			bd.putBoolean("isRecall", isRecall);
			bd.putString("imgName", imgName);
			bd.putString("imgUrl", imgUrl);
			bd.putString("locationDesc", locationDesc);
			bd.putString("locationAddr", locationAddr);
			bd.putString("poiIdGaode", poiIdGaode);
			bd.putDouble("latitude", latitude);
			bd.putDouble("longitude", longitude);
			bd.putInt("contentType", contentType);
			bd.putBoolean("voicePlayed", voicePlayed);
			bd.putInt("localId", localId);
			bd.putString("atPhone", atPhone);
			bd.putLong("fileLength", fileLength);
			
			//获取用户信息
			SharedPreferences usrSp = mContext.getSharedPreferences("SpActivityMsgUsrInfo", Context.MODE_PRIVATE);
			// The profile is read straight from the shared sender file and flattened into the same
			// Bundle under its own keys.
			String nickName = usrSp.getString(KEY_MSG_USR_NICKNAME + usrPhone, "");
			String iconImgName = usrSp.getString(KEY_MSG_USR_ICON_IMG_NAME + usrPhone, "");
			String iconImgUrl = usrSp.getString(KEY_MSG_USR_ICON_IMG_URL + usrPhone, "");
			String sex = usrSp.getString(KEY_MSG_USR_SEX + usrPhone, "");
			String province = usrSp.getString(KEY_MSG_USR_PROVINCE + usrPhone, "");
			String city = usrSp.getString(KEY_MSG_USR_CITY + usrPhone, "");
			bd.putString("nickName", nickName);
			bd.putString("iconImgName", iconImgName);
			bd.putString("iconImgUrl", iconImgUrl);
			bd.putString("sex", sex);
			bd.putString("province", province);
			bd.putString("city", city);
			return bd;
		}catch(Exception e){}
		return null;
	}
	
	/**
	 * Rebuilds one ActivityMsgInfo from its server id; it returns null when the id is unknown, the
	 * slot is deleted, or reading fails.
	 */
	public synchronized static ActivityMsgInfo getActivityMsgByMsgId(Context mContext, String myPhone, String invitationId, int msgId)
	{
		try{
			SharedPreferences mySharedPreferences = mContext.getSharedPreferences("SpActivityMsgInfo" + myPhone + invitationId, Context.MODE_PRIVATE);
			int i = mySharedPreferences.getInt(KEY_LOCAL_ID + msgId, -1);
			if(i < 0){
				return null;
			}
			boolean deleted = mySharedPreferences.getBoolean(KEY_MSG_DELETED + i, false);
			if(deleted){
				return null;
			}
			MyUserInfo usrInfo = new MyUserInfo();
			String usrPhone = mySharedPreferences.getString(KEY_MSG_USR_PHONE + i, "");
			usrInfo = getUsrInfo(mContext,usrPhone);
			String msgStr = mySharedPreferences.getString(KEY_MSG_CONTENT + i, "");
			String resTs = mySharedPreferences.getString(KEY_MSG_REC_TS + i, "");
			boolean isRecall = mySharedPreferences.getBoolean(KEY_IS_RECALLED + i, false);
			long recallTs = mySharedPreferences.getLong(KEY_RECALLED_TS + i, 0);
			String atPhone = mySharedPreferences.getString(KEY_MSG_AT_PHONE_NUM + i, "");
			String videoLocalPath = mySharedPreferences.getString(KEY_VIDEO_LOCAL_PATH + i, "");
			long fileLength = mySharedPreferences.getLong(KEY_MSG_FILE_LENGTH + i, -1);
			
			int contentType = mySharedPreferences.getInt(KEY_MSG_CONTENT_TYPE + i, 1);
			String imgName = mySharedPreferences.getString(KEY_MSG_IMG_NAME + i, "");
			String imgUrl = mySharedPreferences.getString(KEY_MSG_IMG_URL + i, "");
			String locationDesc = mySharedPreferences.getString(KEY_MSG_LOCATION_DESC + i, "");
			String locationAddr = mySharedPreferences.getString(KEY_MSG_LOCATION_ADDR + i, "");
			double latitude = mySharedPreferences.getFloat(KEY_MSG_LOCATION_LATITUDE + i, 0);
			double longitude = mySharedPreferences.getFloat(KEY_MSG_LOCATION_LONGITUDE + i, 0);
			boolean voicePlayed = mySharedPreferences.getBoolean(KEY_MSG_VOICE_PLAYED + i, true);
			String poiIdGaode = mySharedPreferences.getString(KEY_MSG_LOCATION_POI_ID_GAODE + i, "");
			int quoteId = mySharedPreferences.getInt(KEY_MSG_REPLY_ID + i, 0);
			int status = mySharedPreferences.getInt(KEY_MSG_STATUS + i, ActivityMsgInfo.MSM_STATUS_SUCCESS);
			String shareExtraInfo = mySharedPreferences.getString(KEY_MSG_SHARE_EXTRA_INFO + i, "");
			String uniqueFlag = mySharedPreferences.getString(KEY_MSG_UNIQUE_FLAG + i, "");
			// The msgId argument is used directly, since the reverse index guarantees that the
			// slot holds the same id.
			ActivityMsgInfo info = new ActivityMsgInfo(msgId, usrInfo, msgStr, resTs, 
					false,
					contentType, 	
					imgName, 
					imgUrl, 
					locationDesc, 
					locationAddr, 
					latitude, 
					longitude);
			info.setIsRecall(isRecall);
			info.setStatus(status);
			info.setlocalId(i);
			info.setPoiIdGaode(poiIdGaode);
			info.setQuoteId(quoteId);
			info.setRecallTs(recallTs);
			info.setShareExtraInfo(shareExtraInfo);
			info.setUniqueFlag(uniqueFlag);
			info.setVideoOriLocalPath(videoLocalPath);
			info.setVoicePlayed(voicePlayed);
			info.setAtPhoneNum(atPhone);
			info.setFileLengthByte(fileLength);
			return info;
		}catch(Exception e){}
		return null;
	}
	
	/**
	 * The only reader that is not synchronized; it reads one key and returns "" for an unknown
	 * phone.
	 */
	public static String getUsrNickname(Context mContext,String usrPhone)
	{
		SharedPreferences usrSp = mContext.getSharedPreferences("SpActivityMsgUsrInfo", Context.MODE_PRIVATE);
		return usrSp.getString(KEY_MSG_USR_NICKNAME + usrPhone, "");
	}
	
	/**
	 * Empties one conversation file; the id stays in the account's invitation list, so
	 * clearActivityMsgInfo still visits it later.
	 */
	public synchronized static void clearEventMsg(Context mContext, String myPhone, String invitationId)
	{
		try{
			SharedPreferences	mySharedPreferences = 
							mContext.getSharedPreferences("SpActivityMsgInfo" + myPhone + invitationId, Context.MODE_PRIVATE);
			Editor editor = mySharedPreferences.edit();
			editor.clear();
			editor.commit();
		}catch(Exception e){}
	}
	
	/**
	 * Binds slot and server id both ways like setMyActivityMsgId, but stores the caller's status
	 * and keeps the slot's timestamp unchanged.
	 */
	public synchronized static void setMsgIdAndStatus(Context mContext, String myPhone, String invitationId, 
			int localId, int msgId, int status)
	{
		try{
			SharedPreferences	mySharedPreferences = 
							mContext.getSharedPreferences("SpActivityMsgInfo" + myPhone + invitationId, Context.MODE_PRIVATE);
			Editor editor = mySharedPreferences.edit();
			editor.putInt(KEY_MSG_STATUS + localId, status);
			editor.putInt(KEY_LOCAL_ID + msgId, localId);
			editor.putInt(KEY_MSG_ID + localId, msgId);
			editor.commit();
		}catch(Exception e){}
	}
	
	/**
	 * Merges a server message array into the conversation and returns how many newly stored
	 * messages came from other users. Any exception resets that count to 0 and skips the final
	 * commits.
	 */
	public synchronized static int putActivityMsgToLocal(Context mContext, String invitationId, 
			JSONArray msgList, String myPhone)
	{
		int newMsgCount = 0;
		try{
			SharedPreferences	mySharedPreferences = mContext.getSharedPreferences("SpActivityMsgInfo" + myPhone + invitationId, Context.MODE_PRIVATE);
			Editor editor = mySharedPreferences.edit();
			int msgCount = mySharedPreferences.getInt(KEY_MSG_COUNT, 0);
			// An empty store is rebuilt from scratch: existing keys are wiped first and every
			// array element gets the next slot. This branch leaves newMsgCount at 0.
			if(msgCount <= 0){
				editor.clear();
				editor.commit();
				int localId = 0;
				// The array is walked from its end, so the last element takes slot 0 and the first
				// element takes the highest slot.
				for(int i = msgList.length()-1; i >= 0; i--){
					JSONObject jo = msgList.getJSONObject(i);
					String usrPhone = jo.getString("phone");
					String shareExtraInfo = jo.getString("shareExtraInfo");
					int msgId = jo.getInt("msgId");
					String msgStr = jo.getString("msg");
					String resTs = jo.getString("ts");
					boolean isRecall = false;
					isRecall = (jo.getInt("isRecall")==1);
					int contentType = jo.getInt("contentType");
					String imgName = jo.getString("imgName");
					String imgUrl = jo.getString("imgUrl");
					String locationDesc = jo.getString("locationDesc");
					String locationAddr = jo.getString("locationAddr");
					double latitude = jo.getDouble("latitude");
					double longitude = jo.getDouble("longitude");
					String poiIdGaode = jo.getString("poiIdGaode");
					String atPhoneNum = jo.getString("atPhoneNum");
					String uniqFlag = jo.getString("uniqFlag");
					// Unlike the merge branch, atPhoneNum is read unconditionally here, so every
					// element must carry it or the whole batch fails.
					long fileLength = jo.getLong("fileLengthKb");
					MyUserInfo usrInfo = new MyUserInfo("","","","");
					int replyId = 0;
					
					if(jo.has("replyId")){
						replyId = jo.getInt("replyId");
					}
					ActivityMsgInfo info = new ActivityMsgInfo(msgId, usrInfo, msgStr, resTs, 
							false,
							contentType, 	
							imgName, 
							imgUrl, 
							locationDesc, 
							locationAddr, 
							latitude, 
							longitude);
					info.setIsRecall(isRecall);
					info.setPoiIdGaode(poiIdGaode);
					info.setQuoteId(replyId);
					info.setUniqueFlag(uniqFlag);
					info.setAtPhoneNum(atPhoneNum);
					info.setFileLengthByte(fileLength);
					// Both directions of the id index are written for each slot, so recalls and
					// later merges can find it.
					editor.putInt(KEY_LOCAL_ID + msgId, localId);
					editor.putInt(KEY_MSG_ID + localId, msgId);
					editor.putInt(KEY_MSG_REPLY_ID + localId, info.getQuoteId());
					editor.putBoolean(KEY_IS_RECALLED + localId, info.getIsRecall());
					editor.putString(KEY_MSG_CONTENT + localId, info.getMsg());
					editor.putString(KEY_MSG_UNIQUE_FLAG + localId, info.getUniqueFlag());
					editor.putString(KEY_MSG_REC_TS + localId, info.getRecTs());
					editor.putBoolean(KEY_MSG_SHOW_TIME + localId, info.getShowTime());
					editor.putInt(KEY_MSG_CONTENT_TYPE + localId, info.getContentType());
					editor.putBoolean(KEY_MSG_DELETED + localId, false);
					editor.putString(KEY_MSG_IMG_NAME + localId, info.getImgName());
					editor.putString(KEY_MSG_IMG_URL + localId, info.getImgUrl());
					editor.putString(KEY_MSG_LOCATION_DESC + localId, info.getLocationDesc());
					editor.putString(KEY_MSG_LOCATION_ADDR + localId, info.getLocationAddr());
					editor.putFloat(KEY_MSG_LOCATION_LATITUDE + localId, (float)info.getLatitude());
					editor.putFloat(KEY_MSG_LOCATION_LONGITUDE + localId, (float)info.getLongitude());
					editor.putString(KEY_MSG_USR_PHONE + localId, usrPhone);
					editor.putInt(KEY_MSG_STATUS + localId, info.getStatus());
					editor.putBoolean(KEY_MSG_VOICE_PLAYED + localId, false);
					editor.putString(KEY_MSG_LOCATION_POI_ID_GAODE + localId, info.getPoiIdGaode());
					editor.putString(KEY_MSG_SHARE_EXTRA_INFO + localId, shareExtraInfo);
					editor.putString(KEY_MSG_AT_PHONE_NUM + localId, info.getAtPhoneNum());
					editor.putLong(KEY_MSG_FILE_LENGTH + localId, info.getFileLengthByte());
					localId++;
				}
				// After a full rebuild, the count equals the array length because no element is
				// skipped.
				msgCount = msgList.length();
			}else{
				// Appending starts at the current count; newLocalId only advances when a fresh
				// slot is actually taken.
				int newLocalId = msgCount;
				int extraCount = 0;
				boolean isRecall;
				for(int i = msgList.length()-1; i >= 0; i--){
					JSONObject jo = msgList.getJSONObject(i);
					String usrPhone = jo.getString("phone");
					String shareExtraInfo = jo.getString("shareExtraInfo");
					int contentType = jo.getInt("contentType");
					String atPhoneNum = "";
					if(jo.has("atPhoneNum")){
						atPhoneNum = jo.getString("atPhoneNum");
					}
					int msgId = jo.getInt("msgId");
					isRecall = false;
					isRecall = (jo.getInt("isRecall")==1);
					// A msgId already stored only gets its recall flag, MSM_STATUS_SUCCESS and deleted flag
					// refreshed. A locally deleted message therefore reappears when the server
					// sends it again.
					int localId = mySharedPreferences.getInt(KEY_LOCAL_ID + msgId, -1);
					if(localId >= 0){
						editor.putBoolean(KEY_IS_RECALLED + localId, isRecall);
						editor.putInt(KEY_MSG_STATUS + localId, ActivityMsgInfo.MSM_STATUS_SUCCESS);
						editor.putBoolean(KEY_MSG_DELETED + localId, false);
					}else{
						//跳过自己发送的、非分享的这几类消息
						if(usrPhone.equals(myPhone) && shareExtraInfo.isEmpty() && 
							(contentType == 1
							|| contentType == 13
							|| contentType == 14
							|| contentType == 6)){
							continue;
						}
						// Only messages from other users are counted, even though the account's
						// own shared or media messages may also be stored below.
						if(!usrPhone.equals(myPhone)){
							newMsgCount++;
						}
						String msgStr = jo.getString("msg");
						String resTs = jo.getString("ts");
						String uniqFlag = jo.getString("uniqFlag");
						String imgName = jo.getString("imgName");
						String imgUrl = jo.getString("imgUrl");
						String locationDesc = jo.getString("locationDesc");
						String locationAddr = jo.getString("locationAddr");
						double latitude = jo.getDouble("latitude");
						double longitude = jo.getDouble("longitude");
						int quoteId = 0;
						if(jo.has("replyId")){
							quoteId = jo.getInt("replyId");
						}
						long fileLength = jo.getLong("fileLengthKb");
						String poiIdGaode = jo.getString("poiIdGaode");
						MyUserInfo usrInfo = new MyUserInfo("","","","");
						ActivityMsgInfo info = new ActivityMsgInfo(msgId, usrInfo, msgStr, resTs, 
								false,
								contentType, 	
								imgName, 
								imgUrl, 
								locationDesc, 
								locationAddr, 
								latitude, 
								longitude);
						info.setIsRecall(isRecall);
						info.setPoiIdGaode(poiIdGaode);
						info.setQuoteId(quoteId);
						info.setUniqueFlag(uniqFlag);
						info.setAtPhoneNum(atPhoneNum);
						info.setFileLengthByte(fileLength);
						int thisMsgLocalId = newLocalId;
						// Messages from others, shared messages, and every type other than 4 and 8
						// always take a new slot.
						if(!usrPhone.equals(myPhone) || !shareExtraInfo.isEmpty() || 
								(contentType != 4 && contentType != 8)){
							extraCount++;
							newLocalId++;
						}else{
							// For the account's own type 4 or 8 message, the media index is
							// checked, so the server copy overwrites the slot the local send
							// created instead of adding a second one.
							int id = 0;
							if(contentType == 4){
								id = mySharedPreferences.getInt(KEY_MSG_IMG_LOCAL_ID + imgName, -1);
							}else if(contentType == 8){
								id = mySharedPreferences.getInt(KEY_MSG_IMG_LOCAL_ID + uniqFlag, -1);
							}
							// With no indexed slot, the message is appended like any other.
							if(id >= 0){
								thisMsgLocalId = id;
							}else{
								extraCount++;
								newLocalId++;
							}
						}
						editor.putInt(KEY_LOCAL_ID + msgId, thisMsgLocalId);
						editor.putInt(KEY_MSG_ID + thisMsgLocalId, msgId);
						editor.putBoolean(KEY_IS_RECALLED + thisMsgLocalId, info.getIsRecall());
						editor.putString(KEY_MSG_CONTENT + thisMsgLocalId, info.getMsg());
						editor.putString(KEY_MSG_REC_TS + thisMsgLocalId, info.getRecTs());
						editor.putBoolean(KEY_MSG_SHOW_TIME + thisMsgLocalId, info.getShowTime());
						editor.putInt(KEY_MSG_CONTENT_TYPE + thisMsgLocalId, info.getContentType());
						editor.putString(KEY_MSG_UNIQUE_FLAG + thisMsgLocalId, info.getUniqueFlag());
						editor.putInt(KEY_MSG_REPLY_ID + thisMsgLocalId, info.getQuoteId());
						editor.putBoolean(KEY_MSG_DELETED + thisMsgLocalId, false);
						editor.putString(KEY_MSG_IMG_NAME + thisMsgLocalId, info.getImgName());
						editor.putString(KEY_MSG_IMG_URL + thisMsgLocalId, info.getImgUrl());
						editor.putString(KEY_MSG_LOCATION_DESC + thisMsgLocalId, info.getLocationDesc());
						editor.putString(KEY_MSG_LOCATION_ADDR + thisMsgLocalId, info.getLocationAddr());
						editor.putFloat(KEY_MSG_LOCATION_LATITUDE + thisMsgLocalId, (float)info.getLatitude());
						editor.putFloat(KEY_MSG_LOCATION_LONGITUDE + thisMsgLocalId, (float)info.getLongitude());
						editor.putString(KEY_MSG_USR_PHONE + thisMsgLocalId, usrPhone);
						editor.putInt(KEY_MSG_STATUS + thisMsgLocalId, info.getStatus());
						editor.putBoolean(KEY_MSG_VOICE_PLAYED + thisMsgLocalId, false);
						editor.putString(KEY_MSG_LOCATION_POI_ID_GAODE + thisMsgLocalId, info.getPoiIdGaode());
						editor.putString(KEY_MSG_SHARE_EXTRA_INFO + thisMsgLocalId, shareExtraInfo);
						editor.putString(KEY_MSG_AT_PHONE_NUM + thisMsgLocalId, info.getAtPhoneNum());
						editor.putLong(KEY_MSG_FILE_LENGTH + thisMsgLocalId, info.getFileLengthByte());
					}
				}
				// Example: msgCount 10 with three appended messages puts them in slots 10, 11 and
				// 12 and sets the count to 13.
				msgCount += extraCount;
			}
			// Slot data is committed before the new count; the count is then written with a second
			// commit on the same editor.
			editor.commit();
			editor.putInt(KEY_MSG_COUNT, msgCount);
			editor.commit();
		}catch(Exception e){
			// A malformed element aborts the rest of the batch, and the caller sees zero new
			// messages.
			newMsgCount = 0;
		}
		return newMsgCount;
	}

	/**
	 * Marks stored messages recalled from a server list of msgIds; it does nothing on an empty
	 * store, and ids with no local slot are skipped.
	 */
	public synchronized static void putActivityRecallMsgToLocal(Context mContext, String myPhone, 
			String invitationId, JSONArray recallMsgList)
	{
		try{
			SharedPreferences	mySharedPreferences = mContext.getSharedPreferences("SpActivityMsgInfo" + myPhone + invitationId, Context.MODE_PRIVATE);
			Editor editor = mySharedPreferences.edit();
			int msgCount = mySharedPreferences.getInt(KEY_MSG_COUNT, 0);
			if(msgCount <= 0){
				return;
			}
			for(int i = 0; i < recallMsgList.length(); i++){
				JSONObject jo = recallMsgList.getJSONObject(i);
				int msgId = jo.getInt("msgId");
				int localId = mySharedPreferences.getInt(KEY_LOCAL_ID + msgId, -1);
				if(localId >= 0){
					boolean isRecallInLocal = mySharedPreferences.getBoolean(KEY_IS_RECALLED + localId, false);
					// Only slots not yet recalled are written, and each one is committed on its
					// own. Unlike setActivityMsgRecall, no recall timestamp is set.
					if(!isRecallInLocal){
						editor.putBoolean(KEY_IS_RECALLED + localId, true);
						editor.commit();
					}
				}
			}
		}catch(Exception e){}
	}
	
}
