/*
 * Keeps per-user chat state for activities in SharedPreferences, and also decides whether an
 * activity slot is still open and which category an activity code belongs to. Drafts and the
 * @-mentioned phone live in a file named "SpActivityInfo" plus the activity id, keyed by the
 * user's phone. Message and applicant-list timestamps live in a file named "SpActivityInfo" plus
 * the user's phone, keyed by the activity id. Timestamps arrive as "yyyyMMddHHmmss" strings and
 * are stored as epoch milliseconds, so the change checks compare against what setMsgTs or
 * setApplyingUsrListTs last saved. Every method except the slot check catches all exceptions and
 * returns its default.
 */
package com.community.appointment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class ActivityInfoHelper {

    /**
     * Appended to an activity id to form the key for the last-seen message time; hasNewMsg, both
     * hasNewAtMeMsg overloads and setMsgTs all read or write that same key.
     */
    public final static String ACTIVITY_MSG_TS = "msgTs";
    /**
     * These prefixes are joined with the user's phone, so each user on the device keeps a separate
     * draft inside one activity's file.
     */
    private final static String KEY_ENCODED_EDITTING_MSG = "encodedEdittingMsg";
    private final static String KEY_ENCODED_EDITTING_TRANSLATE_MSG = "encodedEdittingTranslateMsg";
    private final static String KEY_AT_SOMEONE_PHONE_NUM = "atSomeonePhoneNum";

    /**
     * Returns false once todayHour reaches the cutoff for the slot. For example, with eventType EVENT_FLAG_COMMON
     * and time 2, hour 12 is true and hour 13 is false. Any other eventType or time value returns
     * true.
     */
    public static boolean checkActivityAvailble(int eventType, int todayHour, int time) {
        // The default of true is what any eventType other than the two flags below returns.
        boolean bActivityAvailble = true;
        //活动时间限制
        if (eventType == MyActivityInfo.EVENT_FLAG_COMMON) {
            if ((time == 1 && todayHour >= 10)
                    || (time == 2 && todayHour >= 13)
                    || (time == 3 && todayHour >= 16)
                    || (time == 4 && todayHour >= 21)) {
                bActivityAvailble = false;
            } else {
                bActivityAvailble = true;
            }
        } else if (eventType == MyActivityInfo.EVENT_FLAG_STUDY) {
            // The study branch has no fourth slot, so for it time 4 stays available at any hour.
            if ((time == 1 && todayHour >= 12)
                    || (time == 2 && todayHour >= 13)
                    || (time == 3 && todayHour >= 17)) {
                bActivityAvailble = false;
            } else {
                bActivityAvailble = true;
            }
        }

        return bActivityAvailble;
    }

    public synchronized static String getEdittingMsg(Context mContext, String activityId, String my_phone) {
        String edittingMsg = "";
        try {
            // This file name must match the one used by the put methods exactly, or the draft
            // saved there is never found.
            SharedPreferences mySharedPreferences = mContext.getSharedPreferences("SpActivityInfo" + activityId,
                    Context.MODE_PRIVATE);

            edittingMsg = mySharedPreferences.getString(KEY_ENCODED_EDITTING_MSG + my_phone, "");
            // putEdittingMsg stores the text URL-encoded, so it is decoded here. If the stored
            // value holds a malformed escape, decode throws and the still-encoded string is
            // returned.
            edittingMsg = URLDecoder.decode(edittingMsg, "UTF-8");
        } catch (Exception ex) {

        }

        return edittingMsg;
    }

    public synchronized static String getAtSomeonePhone(Context mContext, String activityId, String my_phone) {
        String phoneNum = "";
        try {
            SharedPreferences mySharedPreferences = mContext.getSharedPreferences("SpActivityInfo" + activityId,
                    Context.MODE_PRIVATE);

            // The phone is stored as given, not encoded, and an activity with nothing saved yields
            // "".
            phoneNum = mySharedPreferences.getString(KEY_AT_SOMEONE_PHONE_NUM + my_phone, "");
        } catch (Exception ex) {

        }
        return phoneNum;
    }

    public synchronized static void putAtSomeonePhone(Context mContext, String activityId, String my_phone, String atPhone) {
        try {
            SharedPreferences mySharedPreferences = mContext.getSharedPreferences("SpActivityInfo" + activityId,
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = mySharedPreferences.edit();
            edit.putString(KEY_AT_SOMEONE_PHONE_NUM + my_phone, atPhone);
            // commit() writes synchronously before returning, so a get that follows on any thread
            // sees the value. Its boolean result is ignored.
            edit.commit();

        } catch (Exception ex) {
        }
    }

    public synchronized static void putEdittingMsg(Context mContext, String activityId, String edittingMsg, String my_phone) {
        try {
            SharedPreferences mySharedPreferences = mContext.getSharedPreferences("SpActivityInfo" + activityId,
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = mySharedPreferences.edit();

            // Encoding with UTF-8 pairs with the decode in getEdittingMsg. If encoding throws, for
            // example on a null message, nothing is written and the old draft stays.
            edit.putString(KEY_ENCODED_EDITTING_MSG + my_phone, URLEncoder.encode(edittingMsg, "UTF-8"));
            edit.commit();
        } catch (Exception ex) {

        }
    }

    public synchronized static String getEdittingTranslateMsg(Context mContext, String activityId, String my_phone) {
        String edittingMsg = "";
        try {
            SharedPreferences mySharedPreferences = mContext.getSharedPreferences("SpActivityInfo" + activityId,
                    Context.MODE_PRIVATE);

            edittingMsg = mySharedPreferences.getString(KEY_ENCODED_EDITTING_TRANSLATE_MSG + my_phone, "");
            edittingMsg = URLDecoder.decode(edittingMsg, "UTF-8");
        } catch (Exception ex) {

        }

        return edittingMsg;
    }

    public synchronized static void putEdittingTranslateMsg(Context mContext, String activityId, String edittingTranslateMsg, String my_phone) {
        try {
            SharedPreferences mySharedPreferences = mContext.getSharedPreferences("SpActivityInfo" + activityId,
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = mySharedPreferences.edit();

            // Stored under its own prefix, so the translated draft and the plain draft of one user
            // never overwrite each other.
            edit.putString(KEY_ENCODED_EDITTING_TRANSLATE_MSG + my_phone, URLEncoder.encode(edittingTranslateMsg, "UTF-8"));
            edit.commit();
        } catch (Exception ex) {

        }
    }

    /**
     * 参加活动参加人数变化检查
     *
     * @return 如果true，则有人申请加入或退出
     */
    public synchronized static boolean isApplyingUsrListChanged(Context mContext, String my_phone, String activityId, String applyUsrListTs) {
        boolean bChanged = false;
        // A null timestamp returns false without reading or writing storage.
        if (applyUsrListTs != null)
            try {
                SharedPreferences inFosp = mContext.getSharedPreferences("SpActivityInfo" + my_phone,
                        Context.MODE_PRIVATE);
                // This shares the per-phone file with the message timestamps; the "applyTs" suffix
                // keeps the two keys apart.
                String keyName = activityId + "applyTs";
                long localTs = inFosp.getLong(keyName, 0);
                // A string that does not match the pattern makes parse throw, and the catch leaves
                // the result false.
                long serverTs = (new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA)).parse(applyUsrListTs).getTime();
                // The first check for an activity only seeds the stored time, so it never reports
                // a change.
                if (localTs == 0) {// 未保存过消息时间，只需缓存当前消息时间即可
                    SharedPreferences.Editor edit = inFosp.edit();
                    edit.putLong(keyName, serverTs);
                    edit.commit();
                    bChanged = false;
                } else if (serverTs > localTs) {
                    bChanged = true;
                } else {
                    bChanged = false;
                }
            } catch (Exception ex) {

            }

        return bChanged;
    }

    public synchronized static void setApplyingUsrListTs(Context mContext, String my_phone, String activityId, String applyUsrListTs) {
        if (applyUsrListTs != null)
            try {
                long serverTs = (new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA)).parse(applyUsrListTs).getTime();
                SharedPreferences inFosp = mContext.getSharedPreferences("SpActivityInfo" + my_phone,
                        Context.MODE_PRIVATE);
                SharedPreferences.Editor edit = inFosp.edit();
                String keyName = activityId + "applyTs";
                // Overwrites unconditionally, so, unlike setMsgTs, this can also move the stored
                // time backwards.
                edit.putLong(keyName, serverTs);
                edit.commit();
            } catch (Exception ex) {

            }
    }

    /**
     * 检查是否有新消息
     */
    public synchronized static boolean hasNewMsg(Context mContext, String my_phone, String activityId, String lastMsgTs) {
        boolean bChanged = false;

        try {
            SharedPreferences inFosp = mContext.getSharedPreferences("SpActivityInfo" + my_phone,
                    Context.MODE_PRIVATE);

            String keyName = activityId + ACTIVITY_MSG_TS;
            long localTs = inFosp.getLong(keyName, 0);
            // A null or malformed lastMsgTs makes parse throw, and the result stays false.
            long serverTs = (new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA)).parse(lastMsgTs).getTime();
            if (localTs == 0) {// 未保存过消息时间，只需缓存当前消息时间即可
                SharedPreferences.Editor edit = inFosp.edit();
                edit.putLong(keyName, serverTs);
                edit.commit();
                bChanged = false;
            } else if (serverTs > localTs) {
                bChanged = true;
            } else {
                bChanged = false;
            }
        } catch (Exception ex) {

        }

        return bChanged;
    }

    /**
     * Keys of the Bundle built by hasNewAtMeMsg. A key left unset reads as false through
     * Bundle.getBoolean.
     */
    public static String KEY_NEW_MSG = "newMsg";
    public static String KEY_AT_ME_MSG = "newAtMeMsg";

    public synchronized static Bundle hasNewAtMeMsg(Context mContext, String my_phone, String activityId, String lastMsgTs) {
        // If an exception occurs before any put, the Bundle is returned empty.
        Bundle mBundle = new Bundle();
        try {
            SharedPreferences inFosp = mContext.getSharedPreferences("SpActivityInfo" + my_phone,
                    Context.MODE_PRIVATE);

            String keyName = activityId + ACTIVITY_MSG_TS;
            long localTs = inFosp.getLong(keyName, 0);
            long serverTs = (new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA)).parse(lastMsgTs).getTime();
            if (localTs == 0) {// 未保存过消息时间，只需缓存当前消息时间即可
                SharedPreferences.Editor edit = inFosp.edit();
                edit.putLong(keyName, serverTs);
                edit.commit();
                mBundle.putBoolean(KEY_NEW_MSG, false);
                mBundle.putBoolean(KEY_AT_ME_MSG, false);
            } else if (serverTs > localTs) {
                // 获取@me消息时间
                SharedPreferences sp = mContext.getSharedPreferences("SpChatGroupListExtra" + my_phone,
                        Context.MODE_PRIVATE);
                // The mention time comes from a separate per-phone file and is keyed by activity
                // id. An empty string means no mention was recorded.
                String atMeTs = sp.getString("groupAtMeTs" + activityId, "");

                if (atMeTs.isEmpty()) {
                    mBundle.putBoolean(KEY_AT_ME_MSG, false);
                } else {
                    long atTs = (new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA)).parse(atMeTs).getTime();
                    // A mention counts only if it is newer than the last-seen time. With localTs
                    // 1000, atTs 1500 gives true and atTs 800 gives false.
                    if (atTs > localTs)
                        mBundle.putBoolean(KEY_AT_ME_MSG, true);
                    else
                        mBundle.putBoolean(KEY_AT_ME_MSG, false);
                }
                // If atMeTs fails to parse, the throw skips this line, so the Bundle lacks
                // KEY_NEW_MSG even though serverTs is newer.
                mBundle.putBoolean(KEY_NEW_MSG, true);
            } else {
                mBundle.putBoolean(KEY_NEW_MSG, false);
                mBundle.putBoolean(KEY_AT_ME_MSG, false);
            }
        } catch (Exception ex) {

        }

        return mBundle;
    }

    /**
     * Same logic as the overload above, but the caller supplies the mention time instead of it
     * being read from preferences. A null atMeTs throws at isEmpty and ends with the same partial
     * Bundle.
     */
    public synchronized static Bundle hasNewAtMeMsg(Context mContext, String my_phone, String activityId, String lastMsgTs, String atMeTs) {
        Bundle mBundle = new Bundle();
        try {
            SharedPreferences inFosp = mContext.getSharedPreferences("SpActivityInfo" + my_phone,
                    Context.MODE_PRIVATE);

            String keyName = activityId + ACTIVITY_MSG_TS;
            long localTs = inFosp.getLong(keyName, 0);
            long serverTs = (new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA)).parse(lastMsgTs).getTime();
            if (localTs == 0) {// 未保存过消息时间，只需缓存当前消息时间即可
                SharedPreferences.Editor edit = inFosp.edit();
                edit.putLong(keyName, serverTs);
                edit.commit();
                mBundle.putBoolean(KEY_NEW_MSG, false);
                mBundle.putBoolean(KEY_AT_ME_MSG, false);
            } else if (serverTs > localTs) {
                if (atMeTs.isEmpty()) {
                    mBundle.putBoolean(KEY_AT_ME_MSG, false);
                } else {
                    long atTs = (new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA)).parse(atMeTs).getTime();
                    if (atTs > localTs)
                        mBundle.putBoolean(KEY_AT_ME_MSG, true);
                    else
                        mBundle.putBoolean(KEY_AT_ME_MSG, false);
                }
                mBundle.putBoolean(KEY_NEW_MSG, true);
            } else {
                mBundle.putBoolean(KEY_NEW_MSG, false);
                mBundle.putBoolean(KEY_AT_ME_MSG, false);
            }
        } catch (Exception ex) {

        }

        return mBundle;
    }

    public synchronized static void setMsgTs(Context mContext, String my_phone, String activityId, String lastMsgTs) {
        try {
            SharedPreferences inFosp = mContext.getSharedPreferences("SpActivityInfo" + my_phone,
                    Context.MODE_PRIVATE);

            String keyName = activityId + ACTIVITY_MSG_TS;
            // A missing key reads as 0, so any parsed time greater than 0 is saved on the first
            // call.
            long tsInlocol = inFosp.getLong(keyName, 0);

            long newTs = (new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA)).parse(lastMsgTs).getTime();

            SharedPreferences.Editor edit = inFosp.edit();
            // The stored time only moves forward. With 2000 stored, a late call carrying 1500
            // keeps 2000, so out-of-order updates cannot make old messages look new again.
            if(newTs > tsInlocol)
                edit.putLong(keyName, newTs);
            // When nothing was put, the commit writes no change.
            edit.commit();
        } catch (Exception ex) {

        }
    }

    public static int getActivityType(String activitycode) {
        // Five is also what codes that match none of the prefixes, or that cause an exception,
        // return.
        int type = 5;//未获取到默认为5
        try {
            // 按活动编码前缀归类
            if ("05".equals(activitycode.substring(0, 2))) {
                type = 0;
            } else if (activitycode.startsWith("0806")) {
                type = 4;
            } else if (activitycode.startsWith("0801") || activitycode.startsWith("0802")) {
                type = 3;
            } else if (activitycode.startsWith("1412") || activitycode.startsWith("1405") || activitycode.startsWith("061205")) {
                type = 1;
            } else if (activitycode.startsWith("0714")
                    || activitycode.startsWith("0601") ||
                    activitycode.startsWith("110")
                    || activitycode.startsWith("1404")
                    || activitycode.startsWith("1406")
                    || activitycode.startsWith("1407")
                    || activitycode.startsWith("0803")
                    || activitycode.startsWith("0804")
                    || activitycode.startsWith("0805")) {
                type = 2;
            }
        } catch (Exception ex) {

        }

        return type;

    }
}
