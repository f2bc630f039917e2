/*
 * Stores user profiles, per-user image lists, mutual-follow and chat flags, a followed-user list
 * and a few timestamps in Android SharedPreferences, and rebuilds them as Bundles or item lists.
 * Profile data lives in the file "SpMyUserInfo" + myPhone + phone. The signed-in user's own
 * profile is the file where both phone slots hold myPhone, while other users' copies are kept
 * separately for each viewer. Lists are flattened into indexed keys (a base key plus the position)
 * next to a stored count, and the readers walk indexes 0..count-1 with defaults for anything
 * absent. Many setters increment the MY_INFO_FLAG counter in the same commit as their change,
 * while setMyUserInfo2Local overwrites that counter with the value carried in its Bundle. Every
 * method except localUsrInfoExists is synchronized static, so those calls run one at a time on the
 * class lock, which keeps the read-then-increment of the flag from interleaving.
 */
package com.community.other;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;

import com.community.dialog.UserHomepageDialog;
import com.pelnoren.subtitle.MySubTitle;
import com.my.other.MyToastUtil;
import com.melvitro.memory.CommunityActivity;
import com.melvitro.memory.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds only constants and static methods and keeps no state of its own; all state lives in the
 * preference files named inside each method.
 */
public class MyImageInfoHelper {
	
	public static final String NO_UPDATE_DATA = "4010";
	/**
	 * Placeholder written to the year keys when no real year is known. It is not numeric, so
	 * getLastYear's parse fails on it and falls back to LAST_YEAR_OF_FIRST_YEAR, and isImageEnd
	 * treats it as not ended.
	 */
	public static final String DEFAULT_THIS_YEAR = "thisyear";
	public static final String CLEAR = "clear";
	/**
	 * Key in the "SpUploadInfo" + myPhone file, holding a long that only getUploadLocationTs and
	 * setUploadLocationTs use.
	 */
	public static final String UPLOAD_LOCATION_TS = "uploadLocationTs";
	
	//userInfo在SharePreference中的名字
	
	public static final String MY_INFO_IS_EMPTY = "isEmpty";//本地有无数据
	
	/**
	 * Stored as an int by setMySexAndNameInfo2Local and read back by getMyInvitationCode, which
	 * defaults it to 0.
	 */
	public static final String MY_INFO_USR_ID = "usrId";//用户id
	public static final String MY_INFO_NICKNAME = "nickname";//用户自己定义的昵称
	public static final String MY_INFO_INVITATION_SEX = "invitationSex";//邀约性别要求
	public static final String MY_TOPIC_0 = "topic0";//标注一个话题
	public static final String MY_INFO_ICON_URL = "iconUrl";
	public static final String MY_INFO_ICON_NAME = "iconName";
	public static final String MY_INFO_BIRTHDAY = "birthday";
	public static final String MY_INFO_ID_CARD_NUM = "idCardNum";
	public static final String MY_INFO_REMARK = "remark";//备注
	public static final String MY_INFO_BE_CLEARED = "beCleared";
	/**
	 * Written by setMyUserInfo2Local from the Bundle and read back, with a default of 0, by
	 * getMyImg1CountFromLocal.
	 */
	public static final String MY_INFO_IMG1_COUNT = "img1Count";//type为1的照片
  	/**
  	 * Written by setMyUserInfo2Local and read back, with a default of 0, by
  	 * getMyImg2CountFromLocal.
  	 */
  	public static final String MY_INFO_IMG2_COUNT = "img2Count";//type为2的照片
	public static final String MY_INFO_WORK_COUNT = "workCount";//照片数量
	public static final String MY_INFO_QUESTION_COUNT = "questionCount";//我发起的实时邀请
	/**
	 * The three year keys are selected by imgType 0, 1 and 2 in isImageEnd and getLastYear.
	 */
	public static final String MY_INFO_YEAR = "year";//最后一年
	public static final String MY_INFO_YEAR1 = "year1";//最后一年
	public static final String MY_INFO_YEAR2 = "year2";//最后一年
	public static final String MY_INFO_I_CARE_COUNT = "iCareCount";//关注数量
	public static final String MY_INFO_CARE_ME_COUNT = "careMeCount";//被关注数量
	public static final String MY_ADDRESS = "address";//位置
	public static final String MY_INFO_SEX = "sex";//性别
	public static final String MY_INFO_GIVE_REWARD = "giveReward";//用户给了人打赏
	public static final String MY_INFO_PROVINCE = "province";//省
	public static final String MY_INFO_CITY = "city";  //城市
	public static final String MY_INFO_INTRODUCE = "introduce";  //介绍
	public static final String MY_MONEY = "money";
	public static final String MY_TOTAL_BE_LIKE_COUNT = "beLikeCount";//这个用户的图像被喜欢的次数
	public static final String MY_IMG_TOTAL_BE_LIKE_COUNT = "imgBeLikeCount";//这个用户的图像被喜欢的总次数
	public static final String MY_USR_TAG = "usrTag";//用户自定义标签
	/**
	 * Both privacy keys hold ints and are read with a default of 1 when they are absent.
	 */
	public static final String MY_PRIVACY_SEARCH_BY_PHONE = "searchByPhone";//允许别人通过手机号查自己
	public static final String MY_PRIVACY_SHOW_IN_MAP = "showInMap";//在附近显示
	public static final String MY_IMPRESSION_COUNT = "impressionCount";//有多少人知道我
	public static final String MY_WISH_LIST_COUNT = "wishListCount"; //求助列表里有几个求助
	public static final String MY_LIKE_COUNT = "likeCount";//喜欢或者不喜欢图片的总数
	public static final String MY_DISCUSS_COUNT = "discussCount";//讨论次数
	public static final String MY_IF_VERIFIED = "ifVerify";//是否经过身份认证
	public static final String MY_MUTUAL_COUNT = "mutualCount"; //互相关注的数量；
	public static final String MY_IP_REGION = "ipRegion"; //用户的ip区
	public static final String MY_FOLLOW_STATUS = "followStatus";
	public static final String MY_USR_POI_ID_GAODE = "usrPoiIdGaode";
	public static final String MY_IMG_POI_ID_GAODE = "poiGaode";
	public static final String MY_IMG_REWARD = "reward";
	/**
	 * Same string as MY_IMG_REWARD, so the image-list writers store under the very key that
	 * getMyImageInfoFromLocal reads through MY_IMG_REWARD.
	 */
	public static final String IMG_BE_REWARD="reward";
	public static final String IMG_OPEN_COUNT = "openCount";//打开次数
	/**
	 * DISCUSS_COUNT and LIKE_COUNT repeat the strings of MY_DISCUSS_COUNT and MY_LIKE_COUNT. The
	 * image-list code appends an index to them, e.g. likeCount0, inside the SpMyImageInfo files.
	 */
	public static final String DISCUSS_COUNT = "discussCount";//照片讨论次数
	public static final String LIKE_COUNT = "likeCount";//照片点赞次数
	public static final String MY_INFO_TEENAGER = "teenager";//是否未满18
	/**
	 * The group keys carry the group index as a suffix (usrGroupName0, usrGroupName1 …), and
	 * MY_USR_GROUP_COUNT records how many indexes are valid.
	 */
	public static final String MY_USR_GROUP_EVENT_ID = "usrGroupEventId";
	public static final String MY_USR_GROUP_MEMER_COUNT = "usrGroupMemberCount";
	public static final String MY_USR_GROUP_NAME = "usrGroupName";
	public static final String MY_USR_GROUP_COUNT = "usrGroupCount";
	public static final String MY_USR_CHAT_GROUP_LIST = "usrChatGroupList";
	/**
	 * Both blacklist ints read back as -1 when unknown, and setBlacklistInfo2Local treats an
	 * argument of -1 as "leave unchanged".
	 */
	public static final String MY_INFO_IN_MY_BLACKLIST = "inMyBlackList";
	public static final String MY_INFO_I_AM_IN_BLACKLIST = "IamInBlacklist";
	/**
	 * Counter that many setters raise by one or by a caller-given amount. getMyUserInfoFromLocal
	 * resets it to 0 once per profile file.
	 */
	public static final String MY_INFO_FLAG = "flag";
	
	/**
	 * Icon name that getMyUserInfoFromLocal returns together with its fixed default icon URL when
	 * no icon is stored.
	 */
	private static final String defIconName = "default_icon1.jpg";
	
	//careItem的图片信息
	//count
	public static final String MY_CARE_LIST_IS_STORDED = "isCareListStored";//本地有关注列表
	/**
	 * Written with the care list by setCareListInfo2Local. getCareListInfoFromLocal reads items
	 * only when MY_CARE_LIST_IS_STORDED is true, so a stored empty list and a never-stored list
	 * both read back as empty.
	 */
	public static final String MY_CARE_LIST_COUNT = "careListCount";//关注人的数量
	//remark
	public static final String MY_CARE_ITEM_REMARK="careRemark";
	//type
	public static final String MY_CARE_ITEM_TYPE="careType";
	//phone
	public static final String MY_CARE_ITEM_USER_PHONE="careUserPhone";
	/**
	 * Care item keys carry the item index as a suffix, for example careNickName0 or careFansCt3,
	 * in the "SpMyCareListInfo" + myPhone file.
	 */
	public static final String MY_CARE_ITEM_NICK_NAME="careNickName";
	public static final String MY_CARE_ITEM_ICON_URL="careIconUrl";
	public static final String MY_CARE_ITEM_ICON_NAME="careIconName";
	public static final String MY_CARE_ITEM_IS_OFFI="careIsOffi";
	//最后一次刷新的用户信息的日期
	public static final String MY_CARE_ITEM_REC_TS="careRecTs";
	public static final String MY_CARE_ITEM_PROVINCE="careProvince";
	public static final String MY_CARE_ITEM_CITY="careCity";
	public static final String MY_CARE_ITEM_FANS_COUNT="careFansCt";
	public static final String MY_CARE_ITEM_WORKS_COUNT="careWorksCt";
	
	
	//其他人的聊天标记后缀
	private static final String kEY_CHAT_USR_FLAG = "_chat_flag";
	
	//userimage在sharepreference中的文件名称
	public static final String MY_IMAGE_URL = "imageUrl";
	/**
	 * Image-list keys carry the item's index as a suffix, e.g. imageUrl3 or sbttC13, and
	 * MY_IMAGE_COUNT holds how many indexes are valid.
	 */
	public static final String MY_COMMENT = "comment";
	public static final String MY_REFERENCE = "refer";
 	public static final String MY_IMAGE_COUNT = "imageCount";
 	public static final String MY_IMAGE_NAME = "imageName";
 	public static final String MY_IMAGE_TYPE = "type";
 	public static final String MY_IMAGE_TIME = "recUploadImgTime";
 	public static final String MY_IMAGE_DATE = "recUploadImgDate";
 	public static final String MY_IMAGE_C1 = "sbttC1";  
 	public static final String MY_IMAGE_E1 = "sbttE1";  
  	public static final String MY_IMAGE_C2 = "sbttC2";  
	public static final String MY_IMAGE_E2 = "sbttE2";  
	public static final String MY_IMAGE_C3 = "sbttC3";  
	public static final String MY_IMAGE_E3 = "sbttE3";  
	/**
	 * extraImgName0..7 hold entries 1..8 of an item's name list, because the first entry is kept
	 * under MY_IMAGE_NAME. Entries beyond the ninth are not stored.
	 */
	public static final String MY_EXTRA_IMAGE_NAME_0 = "extraImgName0";//更多的图片名字命名规则为extraImgName0,extraImgName1,extraImgName2
	public static final String MY_EXTRA_IMAGE_NAME_1 = "extraImgName1";//更多的图片名字命名规则为extraImgName0,extraImgName1,extraImgName2
	public static final String MY_EXTRA_IMAGE_NAME_2 = "extraImgName2";//更多的图片名字命名规则为extraImgName0,extraImgName1,extraImgName2
	public static final String MY_EXTRA_IMAGE_NAME_3 = "extraImgName3";//更多的图片名字命名规则为extraImgName0,extraImgName1,extraImgName2
	public static final String MY_EXTRA_IMAGE_NAME_4 = "extraImgName4";//更多的图片名字命名规则为extraImgName0,extraImgName1,extraImgName2
	public static final String MY_EXTRA_IMAGE_NAME_5 = "extraImgName5";//更多的图片名字命名规则为extraImgName0,extraImgName1,extraImgName2
	public static final String MY_EXTRA_IMAGE_NAME_6 = "extraImgName6";//更多的图片名字命名规则为extraImgName0,extraImgName1,extraImgName2
	public static final String MY_EXTRA_IMAGE_NAME_7 = "extraImgName7";//更多的图片名字命名规则为extraImgName0,extraImgName1,extraImgName2
	/**
	 * extraImgUrl0..7 hold entries 1..8 of an item's URL list, because the first entry is kept
	 * under MY_IMAGE_URL.
	 */
	public static final String MY_EXTRA_IMAGE_URL_0 = "extraImgUrl0";//更多的图片名字命名规则为extraImgName0,extraImgName1,extraImgName2
	public static final String MY_EXTRA_IMAGE_URL_1 = "extraImgUrl1";//更多的图片名字命名规则为extraImgName0,extraImgName1,extraImgName2
	public static final String MY_EXTRA_IMAGE_URL_2 = "extraImgUrl2";//更多的图片名字命名规则为extraImgName0,extraImgName1,extraImgName2
	public static final String MY_EXTRA_IMAGE_URL_3 = "extraImgUrl3";//更多的图片名字命名规则为extraImgName0,extraImgName1,extraImgName2
	public static final String MY_EXTRA_IMAGE_URL_4 = "extraImgUrl4";//更多的图片名字命名规则为extraImgName0,extraImgName1,extraImgName2
	public static final String MY_EXTRA_IMAGE_URL_5 = "extraImgUrl5";//更多的图片名字命名规则为extraImgName0,extraImgName1,extraImgName2
	public static final String MY_EXTRA_IMAGE_URL_6 = "extraImgUrl6";//更多的图片名字命名规则为extraImgName0,extraImgName1,extraImgName2
	public static final String MY_EXTRA_IMAGE_URL_7 = "extraImgUrl7";//更多的图片名字命名规则为extraImgName0,extraImgName1,extraImgName2
	public static final String MY_ALLOW_DOWNLOAD = "allowDownload";
	
	//原创的第一个作者image相关参数
	public static final String FIRST_AUTHOR ="firstAuthor";
	/**
	 * isImageEnd compares a stored year with FIRST_YEAR_OF_MY_APP_STR. getLastYear returns
	 * LAST_YEAR_OF_FIRST_YEAR when the stored year cannot be parsed.
	 */
	public static final int LAST_YEAR_OF_FIRST_YEAR  = 2017;
	public static final int FIRST_YEAR_OF_MY_APP_INT = 2018;
	public static final String FIRST_YEAR_OF_MY_APP_STR = "2018";
	
	/**
	 * Reads the signed-in user's own profile, with myPhone in both phone slots. The result is true
	 * only when MY_IF_VERIFIED is exactly 1, so 0, an absent key, any other value or any exception
	 * all give false.
	 */
	public synchronized static boolean isVerified(Context c, String myPhone) {
		boolean verified = false;
		try {
			SharedPreferences mySharedPreferences = c.getSharedPreferences("SpMyUserInfo" + myPhone+ myPhone, Activity.MODE_PRIVATE);
			if (mySharedPreferences.getInt(MY_IF_VERIFIED, 0) == 1)
				verified = true;
			else
				verified = false;
		}
		catch(Exception e){}
		return verified;
	}
	
	/**
	 * Reads the teenager boolean from the user's own profile; it defaults to false when absent or
	 * when reading fails.
	 */
	public synchronized static boolean amITeenager(Context c, String myPhone) {
		boolean teenager = false;
		try {
			SharedPreferences mySharedPreferences = c.getSharedPreferences("SpMyUserInfo" + myPhone+ myPhone, Activity.MODE_PRIVATE);
			teenager = mySharedPreferences.getBoolean(MY_INFO_TEENAGER, false);
		}
		catch(Exception e){}
		return teenager;
	}
	
	/**
	 * Returns the stored count from the own profile, or 0 when it is absent or the read throws.
	 */
	public synchronized static int getQuestionCount(Context c, String myPhone) {
		int questionCount = 0;
		try {
			SharedPreferences mySharedPreferences = c.getSharedPreferences("SpMyUserInfo" + myPhone+ myPhone, Activity.MODE_PRIVATE);
			questionCount = mySharedPreferences.getInt(MY_INFO_QUESTION_COUNT, 0);
		}
		catch(Exception e){}
		return questionCount;
	}
	
	/**
	 * Derives adulthood from the stored ID number: characters 6..13 are taken as yyyyMMdd, 18 is
	 * added to the year, and that date must lie before now. Example: a birth part of 20050315
	 * gives "20230315", so the person counts as adult once that midnight has passed. An empty
	 * number gives false without parsing. A string shorter than 14 characters or a non-numeric
	 * year throws, is caught, and also gives false.
	 */
	public synchronized static boolean isVerifiedAndAdult(Context c, String myPhone) {
		boolean adult = false;
		try {
			SharedPreferences mySharedPreferences = c.getSharedPreferences("SpMyUserInfo" + myPhone+ myPhone, Activity.MODE_PRIVATE);
			String idCardNum = mySharedPreferences.getString(MY_INFO_ID_CARD_NUM, "");
			if (!idCardNum.isEmpty()) {
				//身份证号第7到14位是出生日期yyyyMMdd
				String birthDateStr = idCardNum.substring(6, 14);
				int birthYear = Integer.parseInt(birthDateStr.substring(0, 4));
				int adultYear = birthYear + 18;
				String adultDateStr = adultYear + birthDateStr.substring(4, 8);
				// SimpleDateFormat is lenient by default, so a date that does not exist in the
				// adult year rolls forward instead of failing. For example, a birth part of
				// 20040229 becomes 20220229, which parses as 1 March 2022.
				Date adultDate = new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).parse(adultDateStr);
				adult = adultDate.before(new Date());
			}
		}
		catch(Exception e){}
		return adult;
	}
	
	/**
	 * Rebuilds the group list from the indexed keys of the profile that myPhone holds for phone.
	 * Missing fields become "" and 0. On an exception it returns the groups read so far, possibly
	 * none, never null.
	 */
	public synchronized static ArrayList<UserHomepageDialog.GroupInfo> getUsrGroupInfoFromLocal(Context c, 
			String myPhone, 
			String phone) {
		ArrayList<UserHomepageDialog.GroupInfo> list = new ArrayList<UserHomepageDialog.GroupInfo>();
		try {
			SharedPreferences mySharedPreferences = c.getSharedPreferences("SpMyUserInfo" + myPhone+ phone, Activity.MODE_PRIVATE);
			int groupCount = mySharedPreferences.getInt(MY_USR_GROUP_COUNT, 0);
			for (int i=0; i<groupCount; i++){
				String eventId = mySharedPreferences.getString(MY_USR_GROUP_EVENT_ID + i, "");
				String groupName = mySharedPreferences.getString(MY_USR_GROUP_NAME + i, "");
				int usrCount = mySharedPreferences.getInt(MY_USR_GROUP_MEMER_COUNT + i, 0);
				UserHomepageDialog.GroupInfo mGroupInfo = new UserHomepageDialog.GroupInfo(eventId, groupName, usrCount);
				list.add(mGroupInfo);
			}
		}
		catch(Exception e){}
		return list;
	}
	
	/**
	 * Copies each stored profile field into a new Bundle under the same key name, with fixed
	 * defaults for absent ones: nickname "memory", sex "0", blacklist and follow status -1, year
	 * keys DEFAULT_THIS_YEAR, counts 0. There is no try/catch, so a key stored with another type
	 * makes the typed getter throw to the caller.
	 */
	public synchronized static Bundle getMyUserInfoFromLocal(Context c, 
			String myPhone, 
			String phone) {
		Bundle b = new Bundle();
		SharedPreferences mySharedPreferences = c.getSharedPreferences("SpMyUserInfo" + myPhone+ phone, Activity.MODE_PRIVATE);
		//首次运行此版本时把flag重置为0
		boolean versionFirst = mySharedPreferences.getBoolean("162", true);
		if (versionFirst){
			Editor editor= mySharedPreferences.edit();
			editor.putBoolean("162", false);
			editor.putInt(MY_INFO_FLAG, 0);
			// The reset is committed before the remaining fields are read, so setters called
			// afterwards increment from 0.
			editor.commit();
			b.putInt(MY_INFO_FLAG, 0);
		}
		else
			b.putInt(MY_INFO_FLAG, mySharedPreferences.getInt(MY_INFO_FLAG, 0));
		// MY_INFO_IS_EMPTY reads as true for a file that has never been written.
		b.putBoolean(MY_INFO_IS_EMPTY, mySharedPreferences.getBoolean(MY_INFO_IS_EMPTY, true));
		b.putString(MY_INFO_YEAR, mySharedPreferences.getString(MY_INFO_YEAR, DEFAULT_THIS_YEAR));
		b.putString(MY_INFO_YEAR1, mySharedPreferences.getString(MY_INFO_YEAR1, DEFAULT_THIS_YEAR));
		b.putString(MY_INFO_YEAR2, mySharedPreferences.getString(MY_INFO_YEAR2, DEFAULT_THIS_YEAR));
		b.putString(MY_INFO_NICKNAME, mySharedPreferences.getString(MY_INFO_NICKNAME, "memory"));
		b.putInt(MY_INFO_IN_MY_BLACKLIST, mySharedPreferences.getInt(MY_INFO_IN_MY_BLACKLIST, -1));
		b.putInt(MY_INFO_I_AM_IN_BLACKLIST, mySharedPreferences.getInt(MY_INFO_I_AM_IN_BLACKLIST, -1));
		b.putFloat(MY_MONEY, mySharedPreferences.getFloat(MY_MONEY, 0.0f));
		b.putInt(MY_TOTAL_BE_LIKE_COUNT, mySharedPreferences.getInt(MY_TOTAL_BE_LIKE_COUNT, 0));
		b.putInt(MY_IMG_TOTAL_BE_LIKE_COUNT, mySharedPreferences.getInt(MY_IMG_TOTAL_BE_LIKE_COUNT, 0));
		b.putString(MY_INFO_SEX, mySharedPreferences.getString(MY_INFO_SEX, "0"));
		b.putString(MY_INFO_PROVINCE, mySharedPreferences.getString(MY_INFO_PROVINCE, ""));
		b.putString(MY_INFO_ID_CARD_NUM, mySharedPreferences.getString(MY_INFO_ID_CARD_NUM, ""));
		b.putString(MY_INFO_CITY, mySharedPreferences.getString(MY_INFO_CITY, ""));
		b.putString(MY_INFO_INTRODUCE, mySharedPreferences.getString(MY_INFO_INTRODUCE, ""));
		b.putString(MY_INFO_REMARK, mySharedPreferences.getString(MY_INFO_REMARK, ""));
		// A fixed default icon URL and defIconName are returned together when no icon has been
		// stored.
		b.putString(MY_INFO_ICON_URL, mySharedPreferences.getString(MY_INFO_ICON_URL, "http://icons.example/default_icons/default_1.jpg"));
		b.putString(MY_INFO_ICON_NAME, mySharedPreferences.getString(MY_INFO_ICON_NAME, defIconName));
		b.putInt(MY_INFO_I_CARE_COUNT, mySharedPreferences.getInt(MY_INFO_I_CARE_COUNT, 0));
		b.putInt(MY_INFO_CARE_ME_COUNT, mySharedPreferences.getInt(MY_INFO_CARE_ME_COUNT, 0));
		b.putInt(MY_INFO_WORK_COUNT, mySharedPreferences.getInt(MY_INFO_WORK_COUNT, 0));
		b.putInt(MY_INFO_QUESTION_COUNT, mySharedPreferences.getInt(MY_INFO_QUESTION_COUNT, 0));
		b.putInt(MY_IMPRESSION_COUNT, mySharedPreferences.getInt(MY_IMPRESSION_COUNT, 0));
		b.putInt(MY_INFO_GIVE_REWARD, mySharedPreferences.getInt(MY_INFO_GIVE_REWARD, 0));
		b.putInt(MY_WISH_LIST_COUNT, mySharedPreferences.getInt(MY_WISH_LIST_COUNT, 0));
		b.putInt(MY_IF_VERIFIED, mySharedPreferences.getInt(MY_IF_VERIFIED, 0));
		b.putString(MY_USR_TAG, mySharedPreferences.getString(MY_USR_TAG, ""));
		b.putString(MY_IP_REGION, mySharedPreferences.getString(MY_IP_REGION, ""));
		b.putInt(MY_FOLLOW_STATUS, mySharedPreferences.getInt(MY_FOLLOW_STATUS, -1));
		b.putInt(MY_MUTUAL_COUNT, mySharedPreferences.getInt(MY_MUTUAL_COUNT, 0));
		b.putString(MY_USR_POI_ID_GAODE, mySharedPreferences.getString(MY_USR_POI_ID_GAODE, ""));
		b.putBoolean(MY_INFO_TEENAGER, mySharedPreferences.getBoolean(MY_INFO_TEENAGER, false));
		//小组信息
		int groupCount = mySharedPreferences.getInt(MY_USR_GROUP_COUNT, 0);
		b.putInt(MY_USR_GROUP_COUNT, groupCount);
		for (int i=0; i<groupCount; i++){
			b.putString(MY_USR_GROUP_EVENT_ID + i, mySharedPreferences.getString(MY_USR_GROUP_EVENT_ID + i, ""));
			b.putString(MY_USR_GROUP_NAME + i, mySharedPreferences.getString(MY_USR_GROUP_NAME + i, ""));
			b.putInt(MY_USR_GROUP_MEMER_COUNT + i, mySharedPreferences.getInt(MY_USR_GROUP_MEMER_COUNT + i, 0));
		}
		return b;
	}
	
	/**
	 * Returns -1 when no follow status was ever stored. Unlike the setter there is no try/catch.
	 */
	public synchronized static int getFollowStatus(Context c, String myPhone, String phone) {
		SharedPreferences mySharedPreferences = c.getSharedPreferences("SpMyUserInfo" + myPhone+ phone, Activity.MODE_PRIVATE);
		return mySharedPreferences.getInt(MY_FOLLOW_STATUS, -1);
	}
	
	/**
	 * Overwrites the follow status without touching the flag. Failures are swallowed, leaving the
	 * old value.
	 */
	public synchronized static void setFollowStatus(Context c, String myPhone, String phone, int status) {
		try {
			SharedPreferences mySharedPreferences = c.getSharedPreferences("SpMyUserInfo" + myPhone+ phone, Activity.MODE_PRIVATE);
			Editor editor= mySharedPreferences.edit();
			editor.putInt(MY_FOLLOW_STATUS, status);
			editor.commit();
		}
		catch(Exception e){}
	}
	
	/**
	 * The three count readers return 0 when the key is absent. None of them catches exceptions.
	 */
	public synchronized static int getMyWorkCountFromLocal(Context c, String myPhone, String phone) {
		SharedPreferences mySharedPreferences = c.getSharedPreferences("SpMyUserInfo" + myPhone+ phone, Activity.MODE_PRIVATE);
		int workCount = mySharedPreferences.getInt(MY_INFO_WORK_COUNT, 0);
		return workCount;
	}
	
	public synchronized static int getMyImg1CountFromLocal(Context c, String myPhone, String phone) {
		SharedPreferences mySharedPreferences = c.getSharedPreferences("SpMyUserInfo" + myPhone+ phone, Activity.MODE_PRIVATE);
		int img1Count = mySharedPreferences.getInt(MY_INFO_IMG1_COUNT, 0);
		return img1Count;
	}
	
	public synchronized static int getMyImg2CountFromLocal(Context c, String myPhone, String phone) {
		SharedPreferences mySharedPreferences = c.getSharedPreferences("SpMyUserInfo" + myPhone+ phone, Activity.MODE_PRIVATE);
		int img2Count = mySharedPreferences.getInt(MY_INFO_IMG2_COUNT, 0);
		return img2Count;
	}
	
	/**
	 * Reads, increments and writes the flag in one method; for example, stored 4 becomes 5, and an
	 * absent flag becomes 1. The class lock keeps two calls through this class from reading the
	 * same value.
	 */
	public synchronized static void addInfoFlag(Context c, String myPhone, String phone) {
		SharedPreferences mySharedPreferences = c.getSharedPreferences("SpMyUserInfo" + myPhone+ phone, Activity.MODE_PRIVATE);
		int flag = mySharedPreferences.getInt(MY_INFO_FLAG, 0);
		flag = flag + 1;
		Editor editor= mySharedPreferences.edit();
		editor.putInt(MY_INFO_FLAG, flag);
		editor.commit();
	}
	
	//传入-1表示不修改该项
	public synchronized static void setBlacklistInfo2Local(Context c, 
			String myPhone, 
			String phone,
			int inMyBlackList,
			int IamInBlacklist) {
		// Writes only the arguments that differ from -1. Example: (1, -1) sets inMyBlackList to 1
		// and keeps the stored IamInBlacklist. Passing -1 for both still commits, leaving the file
		// unchanged.
		try {
			SharedPreferences mySharedPreferences = c.getSharedPreferences("SpMyUserInfo" + myPhone+ phone, Activity.MODE_PRIVATE);
			Editor editor= mySharedPreferences.edit();
			if (inMyBlackList != -1)
				editor.putInt(MY_INFO_IN_MY_BLACKLIST, inMyBlackList);
			if (IamInBlacklist != -1)
				editor.putInt(MY_INFO_I_AM_IN_BLACKLIST, IamInBlacklist);
			editor.commit();
		}
		catch(Exception e){}
	}
	
	/**
	 * Returns -1 when the value was never stored. Callers must treat -1 as unknown rather than as
	 * yes or no.
	 */
	public synchronized static int getIfIamInBlacklist(Context c, String myPhone, String phone) {
		SharedPreferences mySharedPreferences = c.getSharedPreferences("SpMyUserInfo" + myPhone+ phone, Activity.MODE_PRIVATE);
		return mySharedPreferences.getInt(MY_INFO_I_AM_IN_BLACKLIST, -1);
	}

	/**
	 * Writes a whole profile from a Bundle, plus the group list, in a single commit. Missing
	 * Bundle values arrive as 0, false, 0.0f or null. putString with null removes the key, so such
	 * strings read back as their defaults later. The three year keys are written only when
	 * non-null, and a missing blacklist entry is stored as 0, not -1.
	 */
	public synchronized static void setMyUserInfo2Local(Context c, 
			Bundle b,
			String myPhone, 
			String phone,
			ArrayList<UserHomepageDialog.GroupInfo> usrGroupList) {
		try {
			String ipRegion = b.getString(MY_IP_REGION);
			String usrPoiIdGaode = b.getString(MY_USR_POI_ID_GAODE);
			boolean isEmpty = b.getBoolean(MY_INFO_IS_EMPTY);
			String year = b.getString(MY_INFO_YEAR);
			String year1 = b.getString(MY_INFO_YEAR1);
			String year2 = b.getString(MY_INFO_YEAR2);
			// The flag from the Bundle replaces the stored counter outright instead of being added
			// to it.
			int flag = b.getInt(MyImageInfoHelper.MY_INFO_FLAG);
			int questionCount = b.getInt(MY_INFO_QUESTION_COUNT);
			
			String nickname = b.getString(MY_INFO_NICKNAME);
			String remark = b.getString(MY_INFO_REMARK);
			String userIconUrl = b.getString(MY_INFO_ICON_URL);
			String userIconName = b.getString(MY_INFO_ICON_NAME);
			String sex = b.getString(MY_INFO_SEX);
			boolean teenager = b.getBoolean(MY_INFO_TEENAGER);
			String province = b.getString(MY_INFO_PROVINCE);
			String city = b.getString(MY_INFO_CITY);
			String idCardNum = b.getString(MY_INFO_ID_CARD_NUM);
			String introduce = b.getString(MY_INFO_INTRODUCE);
			float money = b.getFloat(MY_MONEY);
			int beLikeCount = b.getInt(MY_TOTAL_BE_LIKE_COUNT);
			int imgBeLikeCount = b.getInt(MY_IMG_TOTAL_BE_LIKE_COUNT);
			int searchByPhone = b.getInt(MY_PRIVACY_SEARCH_BY_PHONE);
			int showInMap = b.getInt(MY_PRIVACY_SHOW_IN_MAP);
			int impressionCount = b.getInt(MY_IMPRESSION_COUNT);
			int wishListCount = b.getInt(MY_WISH_LIST_COUNT);
			int inMyBlackList = b.getInt(MY_INFO_IN_MY_BLACKLIST);
			int IamInBlacklist = b.getInt(MY_INFO_I_AM_IN_BLACKLIST);
			
			int mutualCount = b.getInt(MY_MUTUAL_COUNT);
			int ifVerify = b.getInt(MY_IF_VERIFIED);
			
			int follow = b.getInt(MY_FOLLOW_STATUS);
			String usrTag = b.getString(MY_USR_TAG);
			int icc = b.getInt(MY_INFO_I_CARE_COUNT);
			int cmc = b.getInt(MY_INFO_CARE_ME_COUNT);
			int workCount = b.getInt(MY_INFO_WORK_COUNT);
			int img1Count = b.getInt(MY_INFO_IMG1_COUNT);
			int img2Count = b.getInt(MY_INFO_IMG2_COUNT);
			
			int giveReward = b.getInt(MY_INFO_GIVE_REWARD);
			
			SharedPreferences mySharedPreferences = c.getSharedPreferences("SpMyUserInfo" + myPhone+ phone, Activity.MODE_PRIVATE);
			Editor editor= mySharedPreferences.edit();
			editor.putBoolean(MY_INFO_IS_EMPTY, isEmpty);
			// Guarding the year keys lets a Bundle without them keep the stored years that
			// isImageEnd and getLastYear rely on.
			if (year != null) {
				editor.putString(MY_INFO_YEAR, year);
			}
			if (year1 != null) {
				editor.putString(MY_INFO_YEAR1, year1);
			}
			if (year2 != null) {
				editor.putString(MY_INFO_YEAR2, year2);
			}
			editor.putInt(MyImageInfoHelper.MY_INFO_FLAG, flag);
			
			editor.putString(MY_INFO_NICKNAME, nickname);
			editor.putString(MY_INFO_SEX, sex);
			editor.putString(MY_INFO_PROVINCE, province);
			editor.putString(MY_INFO_CITY, city);
			editor.putString(MY_INFO_INTRODUCE, introduce);
			editor.putFloat(MY_MONEY, money);
			editor.putInt(MY_TOTAL_BE_LIKE_COUNT, beLikeCount);
			editor.putInt(MY_IMG_TOTAL_BE_LIKE_COUNT, imgBeLikeCount);
			editor.putString(MY_INFO_REMARK, remark);
			editor.putString(MY_INFO_ICON_URL, userIconUrl);
			editor.putString(MY_INFO_ICON_NAME, userIconName);
			editor.putInt(MY_INFO_I_CARE_COUNT, icc);
			editor.putInt(MY_INFO_CARE_ME_COUNT, cmc);
			editor.putInt(MY_INFO_WORK_COUNT, workCount);
			editor.putInt(MY_INFO_QUESTION_COUNT, questionCount);
			editor.putInt(MY_MUTUAL_COUNT, mutualCount);
			editor.putInt(MY_INFO_IMG1_COUNT, img1Count);
			editor.putInt(MY_INFO_IMG2_COUNT, img2Count);
			editor.putString(MY_INFO_ID_CARD_NUM, idCardNum);
			editor.putString(MY_IP_REGION, ipRegion);
			editor.putString(MY_USR_POI_ID_GAODE, usrPoiIdGaode);
			editor.putBoolean(MY_INFO_TEENAGER, teenager);
			
			editor.putInt(MY_INFO_IN_MY_BLACKLIST, inMyBlackList);
			editor.putInt(MY_INFO_I_AM_IN_BLACKLIST, IamInBlacklist);
			editor.putInt(MY_PRIVACY_SEARCH_BY_PHONE, searchByPhone);
			editor.putInt(MY_PRIVACY_SHOW_IN_MAP, showInMap);
			editor.putInt(MY_IMPRESSION_COUNT, impressionCount);
			editor.putInt(MY_WISH_LIST_COUNT, wishListCount);
			editor.putInt(MY_IF_VERIFIED, ifVerify);
			editor.putString(MY_USR_TAG, usrTag);
			editor.putInt(MY_INFO_GIVE_REWARD, giveReward);

			editor.putInt(MY_FOLLOW_STATUS, follow);
			//小组信息
			editor.putInt(MY_USR_GROUP_COUNT, usrGroupList.size());
			for (int i=0; i<usrGroupList.size(); i++){
				UserHomepageDialog.GroupInfo mGroupInfo = usrGroupList.get(i);
				editor.putString(MY_USR_GROUP_EVENT_ID + i, mGroupInfo.getEventId());
				editor.putString(MY_USR_GROUP_NAME + i, mGroupInfo.getGroupName());
				editor.putInt(MY_USR_GROUP_MEMER_COUNT + i, mGroupInfo.getUsrCount());
			}
			// One commit for every field: if anything above threw, none of the changes are
			// applied.
			editor.commit();
		}
		catch(Exception e){
			// The exception's message is shown as a toast rather than rethrown, so callers get no
			// failure signal.
			MyToastUtil.showToast(c, e.getMessage(), 1064);
		}
	}
	
	/**
	 * Sets the impression count directly, without touching the flag. Errors are ignored.
	 */
	public synchronized static void setImpressionCount(Context c, 
			String myPhone,
			String phone,
			int count) {
		try{
			SharedPreferences mySharedPreferences = c.getSharedPreferences("SpMyUserInfo" + myPhone+ phone, Activity.MODE_PRIVATE);
			Editor editor= mySharedPreferences.edit();
			editor.putInt(MyImageInfoHelper.MY_IMPRESSION_COUNT, count);
			editor.commit();
		}
			catch(Exception e){}
	}
	
	/**
	 * Returns 1 when the setting was never stored.
	 */
	public synchronized static int getMySearchByPhoneInfo(Context c, String myPhone,String phone){
		SharedPreferences mySharedPreferences = c.getSharedPreferences("SpMyUserInfo" + myPhone+ phone, Activity.MODE_PRIVATE);
		int searchByPhone = mySharedPreferences.getInt(MyImageInfoHelper.MY_PRIVACY_SEARCH_BY_PHONE, 1);
		return searchByPhone;
		
	}
	
	/**
	 * Stores i. When addFlag is true, the flag is also incremented in the same commit, so the two
	 * change together.
	 */
	public synchronized static void setMySearchByPhoneInfo(Context c, String myPhone,String phone, int i, boolean addFlag){
		SharedPreferences mySharedPreferences = c.getSharedPreferences("SpMyUserInfo" + myPhone+ phone, Activity.MODE_PRIVATE);
		Editor editor= mySharedPreferences.edit();
		if (addFlag){
			int flag = mySharedPreferences.getInt(MY_INFO_FLAG, 0);
			flag = flag + 1;
			editor.putInt(MY_INFO_FLAG, flag);
		}	
		editor.putInt(MyImageInfoHelper.MY_PRIVACY_SEARCH_BY_PHONE, i);
		editor.commit();
	}
	
	/**
	 * Returns 1 when the setting was never stored.
	 */
	public synchronized static int getIsShowedInMapInfo(Context c, String myPhone,String phone){
		SharedPreferences mySharedPreferences = c.getSharedPreferences("SpMyUserInfo" + myPhone+ phone, Activity.MODE_PRIVATE);
		int showInMap = mySharedPreferences.getInt(MyImageInfoHelper.MY_PRIVACY_SHOW_IN_MAP, 1);
		return showInMap;
		
	}
	
	/**
	 * Same pattern as setMySearchByPhoneInfo: the value and an optional flag increment go into one
	 * commit.
	 */
	public synchronized static void setIsShowedInMapInfo(Context c, String myPhone,String phone, int i, boolean addFlag){
		SharedPreferences mySharedPreferences = c.getSharedPreferences("SpMyUserInfo" + myPhone+ phone, Activity.MODE_PRIVATE);
		Editor editor= mySharedPreferences.edit();
		if (addFlag){
			int flag = mySharedPreferences.getInt(MY_INFO_FLAG, 0);
			flag = flag + 1;
			editor.putInt(MY_INFO_FLAG, flag);
		}	
		editor.putInt(MyImageInfoHelper.MY_PRIVACY_SHOW_IN_MAP, i);
		editor.commit();
	}
	
	/**
	 * Always increments the flag by one together with the new icon URL and name. There is no
	 * try/catch.
	 */
	public synchronized static void setMyUserIconInfo2Local(Context c, 
			String myPhone, 
			String phone,
			String userIconUrl,
			String userIconName) {
		SharedPreferences mySharedPreferences = c.getSharedPreferences("SpMyUserInfo" + myPhone+ phone, Activity.MODE_PRIVATE);
		int flag = mySharedPreferences.getInt(MY_INFO_FLAG, 0);
		flag = flag + 1;
		Editor editor= mySharedPreferences.edit();
		editor.putInt(MY_INFO_FLAG, flag);
		editor.putString(MyImageInfoHelper.MY_INFO_ICON_URL, userIconUrl);
		editor.putString(MyImageInfoHelper.MY_INFO_ICON_NAME, userIconName);
		editor.commit();
	}

	/**
	 * Replaces the stored money value and increments the flag by one in the same commit.
	 */
	public synchronized static void setMoneyInfo2Local(Context c, 
			String myPhone, 
			String phone,
			float money) {
		SharedPreferences mySharedPreferences = c.getSharedPreferences("SpMyUserInfo" + myPhone+ phone, Activity.MODE_PRIVATE);
		int flag = mySharedPreferences.getInt(MY_INFO_FLAG, 0);
		flag = flag + 1;
		Editor editor= mySharedPreferences.edit();
		editor.putInt(MY_INFO_FLAG, flag);
		editor.putFloat(MyImageInfoHelper.MY_MONEY, money);
		editor.commit();
	}
	
	/**
	 * Reads the chat flag that setChatUsrFlag stored for targetPhone. It gives 0 for an unknown
	 * phone, and also after either setMutualFollowInfo rebuilds the file, because both clear it.
	 */
	public synchronized static int checkChatUsrFlag(Context c, String myPhone, String targetPhone){
		SharedPreferences mySharedPreferences = c.getSharedPreferences("SpMyMutualFollow" + myPhone, Activity.MODE_PRIVATE);
		int result = mySharedPreferences.getInt(targetPhone + MyImageInfoHelper.kEY_CHAT_USR_FLAG, 0);
		return result;
	}
	
	/**
	 * True only for phones marked by setMutualFollowInfo or by setChatUsrFlag with flag 1. Absent
	 * phones give false.
	 */
	public synchronized static boolean checkMutualFollow(Context c, String myPhone, String targetPhone){
		SharedPreferences mySharedPreferences = c.getSharedPreferences("SpMyMutualFollow" + myPhone, Activity.MODE_PRIVATE);
		boolean result = mySharedPreferences.getBoolean(targetPhone, false);
		return result;
	}

	/**
	 * Rebuilds the mutual-follow file from the list. clear() first wipes every key, including chat
	 * flags, then each listed phone is stored as true. A duplicate phone just overwrites the same
	 * key.
	 */
	public synchronized static void setMutualFollowInfo(Context c, 
			String myPhone, 
			ArrayList<MyUserInfo> mListVwData) {
		try {
			SharedPreferences mySharedPreferences = c.getSharedPreferences("SpMyMutualFollow" + myPhone, Activity.MODE_PRIVATE);
			Editor editor= mySharedPreferences.edit();
			editor.clear();
			for(MyUserInfo myUserInfo : mListVwData){
				editor.putBoolean(myUserInfo.getPhone(), true);
			}
			editor.commit();
		}
		catch(Exception e){}
	}
	
	/**
	 * Rebuilds the file from an array of objects with phone, remark and flag. Each flag is stored
	 * under phone + "_chat_flag", and flag 1 also marks the phone as mutual. An element that is
	 * not a JSONObject, or lacks one of the three fields, throws before the commit, so the file
	 * keeps its previous content.
	 */
	public synchronized static void setChatUsrFlag(Context c, 
			String myPhone, 
			JSONArray jsonArray) {
		try {
			SharedPreferences mySharedPreferences = c.getSharedPreferences("SpMyMutualFollow" + myPhone, Activity.MODE_PRIVATE);
			Editor editor= mySharedPreferences.edit();
			editor.clear();
			for(int i=0; i<jsonArray.length(); i++){
				JSONObject jo = (JSONObject) jsonArray.get(i);
				String usrPhone = jo.getString("phone");
				// The remark is read but not stored; its only effect is that an element without
				// "remark" makes getString throw.
				jo.getString("remark");
				int flag = jo.getInt("flag");
				if (flag == 1)
					editor.putBoolean(usrPhone, true);
				editor.putInt(usrPhone + MyImageInfoHelper.kEY_CHAT_USR_FLAG, flag);
			}
			editor.commit();
		}
		catch(Exception e){}
	}
	
	/**
	 * Clears the file and marks each phone of mutualList as true, leaving no chat flags behind.
	 */
	public synchronized static void setMutualFollowInfo(Context c, 
			String myPhone, 
			ArrayList<MyUserInfo> mutualList, 
			ArrayList<MyUserInfo> followList, 
			ArrayList<MyUserInfo> fansList) {
		try {
			SharedPreferences mySharedPreferences = c.getSharedPreferences("SpMyMutualFollow" + myPhone, Activity.MODE_PRIVATE);
			Editor editor= mySharedPreferences.edit();
			editor.clear();
			for(MyUserInfo myUserInfo : mutualList){
				editor.putBoolean(myUserInfo.getPhone(), true);
			}
			editor.commit();
		}
		catch(Exception e){}
	}
	
	/**
	 * The flag grows by flagAdd only when flagAdd is positive; 0 or a negative value leaves it
	 * unchanged. The nickname is always written.
	 */
	public synchronized static void setMyNickNameInfo2Local(Context c, 
			String myPhone,
			String phone,
			String nickname,int flagAdd) {
		try{
			SharedPreferences mySharedPreferences = c.getSharedPreferences("SpMyUserInfo" + myPhone+ phone, Activity.MODE_PRIVATE);
			Editor editor = mySharedPreferences.edit();
			if (flagAdd > 0){
				int flag = mySharedPreferences.getInt(MY_INFO_FLAG, 0);
				flag = flag + flagAdd;
				editor.putInt(MY_INFO_FLAG, flag);
			}
			editor.putString(MyImageInfoHelper.MY_INFO_NICKNAME, nickname);
			editor.commit();
		}
		catch(Exception e){}
	}
	
	/**
	 * Writes remark and nickname in one commit, with no flag change. Errors are ignored.
	 */
	public synchronized static void setMyNickNameAndRemarkInfo2Local(Context c, 
			String myPhone,
			String phone,
			String nickname,
			String remark) {
		try{
			SharedPreferences mySharedPreferences = c.getSharedPreferences("SpMyUserInfo" + myPhone+ phone, Activity.MODE_PRIVATE);
			Editor editor= mySharedPreferences.edit();
			editor.putString(MyImageInfoHelper.MY_INFO_REMARK, remark);
			editor.putString(MyImageInfoHelper.MY_INFO_NICKNAME, nickname);
			editor.commit();
		}
		catch(Exception e){}
	}
	
	/**
	 * Returns "" when no nickname is stored for phone, unlike getMyUserInfoFromLocal, which
	 * defaults to "memory".
	 */
	public synchronized static String getMyNickNameInfo2Local(Context c, 
			String myPhone,
			String phone) {
		SharedPreferences mySharedPreferences = c.getSharedPreferences("SpMyUserInfo" + myPhone+ phone, Activity.MODE_PRIVATE);
		String defaultStr= "";
		String myNickName = mySharedPreferences.getString(MyImageInfoHelper.MY_INFO_NICKNAME, defaultStr);
		return myNickName;
	}
	
	/**
	 * Reads sex from the own profile, with myPhone in both phone slots, defaulting to "0".
	 */
	public synchronized static String getMySexInfoFromLocal(Context c, 
			String myPhone) {
		SharedPreferences mySharedPreferences = c.getSharedPreferences("SpMyUserInfo" + myPhone+ myPhone, Activity.MODE_PRIVATE);
		String defaultStr= "0";
		String mySex = mySharedPreferences.getString(MyImageInfoHelper.MY_INFO_SEX, defaultStr);
		return mySex;
	}
	
	/**
	 * Reads sex from the copy that myPhone holds for objPhone, defaulting to "0".
	 */
	public synchronized static String getUsrSexInfoFromLocal(Context c, 
			String myPhone,
			String objPhone) {
		SharedPreferences mySharedPreferences = c.getSharedPreferences("SpMyUserInfo" + myPhone+ objPhone, Activity.MODE_PRIVATE);
		String defaultStr= "0";
		String usrSex = mySharedPreferences.getString(MyImageInfoHelper.MY_INFO_SEX, defaultStr);
		return usrSex;
	}
	
	/**
	 * Builds the code from the stored user id followed by the eleventh character of myPhone.
	 * Example: id 52 and a phone whose eleventh character is 7 give "527". With no id stored the
	 * id part is 0. A phone shorter than 11 characters makes substring throw, so "" is returned.
	 */
	public synchronized static String getMyInvitationCode(Context c, 
			String myPhone) {
		String defaultStr= "";
		try{
			SharedPreferences mySharedPreferences = c.getSharedPreferences("SpMyUserInfo" + myPhone+ myPhone, Activity.MODE_PRIVATE);
			int defualt= 0;
			int myUsrId = mySharedPreferences.getInt(MyImageInfoHelper.MY_INFO_USR_ID, defualt);
			defaultStr = myUsrId + myPhone.substring(10, 11);
		}
		catch(Exception e){}
		return defaultStr;
	}
	
	/**
	 * Reads the birthday string from the own profile, "" when absent.
	 */
	public synchronized static String getBirthday(Context c, 
			String myPhone) {
		SharedPreferences mySharedPreferences = c.getSharedPreferences("SpMyUserInfo" + myPhone+ myPhone, Activity.MODE_PRIVATE);
		String defaultStr= "";
		String myBirstday = mySharedPreferences.getString(MyImageInfoHelper.MY_INFO_BIRTHDAY, defaultStr);
		return myBirstday;
	}
	
	/**
	 * Writes sex, nickname, user id and birthday to the own profile in one commit, without
	 * touching the flag.
	 */
	public synchronized static void setMySexAndNameInfo2Local(Context c, 
			String myPhone,
			String sex,
			String nickname,
			int usrId,
			String birthday){
		try{
			SharedPreferences mySharedPreferences = c.getSharedPreferences("SpMyUserInfo" + myPhone+ myPhone, Activity.MODE_PRIVATE);
			Editor editor= mySharedPreferences.edit();
			editor.putString(MyImageInfoHelper.MY_INFO_SEX, sex);
			editor.putString(MyImageInfoHelper.MY_INFO_NICKNAME, nickname);
			editor.putInt(MyImageInfoHelper.MY_INFO_USR_ID, usrId);
			editor.putString(MyImageInfoHelper.MY_INFO_BIRTHDAY, birthday);
			editor.commit();
		}
		catch(Exception e){}
	}
	
	/**
	 * addFlag is added unconditionally, so 0 leaves the flag as is and a negative value lowers it.
	 */
	public synchronized static void setMySexInfo2Local(Context c, 
			String myPhone,
			String sex,
			int addFlag) {
		SharedPreferences mySharedPreferences = c.getSharedPreferences("SpMyUserInfo" + myPhone+ myPhone, Activity.MODE_PRIVATE);
		int flag = mySharedPreferences.getInt(MY_INFO_FLAG, 0);
		flag = flag + addFlag;
		Editor editor= mySharedPreferences.edit();
		editor.putInt(MY_INFO_FLAG, flag);
		editor.putString(MyImageInfoHelper.MY_INFO_SEX, sex);
		editor.commit();
	}
	
	/**
	 * Returns 0 when no invitation sex is stored.
	 */
	public synchronized static int getMyInvitationSexInfoFromLocal(Context c, 
			String myPhone,
			String phone) {
		SharedPreferences mySharedPreferences = c.getSharedPreferences("SpMyUserInfo" + myPhone+ phone, Activity.MODE_PRIVATE);
		int myInvitationSex = mySharedPreferences.getInt(MyImageInfoHelper.MY_INFO_INVITATION_SEX, 0);
		return myInvitationSex;
	}
	
	/**
	 * Stores the invitation sex without touching the flag.
	 */
	public synchronized static void setMyInvitationSexInfo2Local(Context c, 
			String myPhone,
			String phone,
			int sex) {
		SharedPreferences mySharedPreferences = c.getSharedPreferences("SpMyUserInfo" + myPhone+ phone, Activity.MODE_PRIVATE);
		Editor editor= mySharedPreferences.edit();
		editor.putInt(MyImageInfoHelper.MY_INFO_INVITATION_SEX, sex);
		editor.commit();
	}

	/**
	 * Stores province and city together and increments the flag by one in the same commit.
	 */
	public synchronized static void setMyProAndCity2Local(Context c, 
			String myPhone, 
			String phone,
			String province,
			String city) {
		SharedPreferences mySharedPreferences = c.getSharedPreferences("SpMyUserInfo" + myPhone+ phone, Activity.MODE_PRIVATE);
		int flag = mySharedPreferences.getInt(MY_INFO_FLAG, 0);
		flag = flag + 1;
		Editor editor= mySharedPreferences.edit();
		editor.putInt(MY_INFO_FLAG, flag);
		editor.putString(MyImageInfoHelper.MY_INFO_PROVINCE, province);
		editor.putString(MyImageInfoHelper.MY_INFO_CITY, city);
		editor.commit();
	}

	/**
	 * True only when both the given province and city exactly equal those stored in the copy that
	 * myPhone holds for phone. An empty province, or one equal to the localized R.string.secret
	 * text, returns false before any read. A null province throws, is caught and gives false.
	 */
	public synchronized static boolean isSameCity(Context context, 
			String myPhone,
			String phone, 
			String province, 
			String city) {
		boolean isSame = false;
		//如果不打开信息公开，返回false
		try{
			String secretStr = context.getString(R.string.secret);
			if (province.isEmpty() || province.equals(secretStr))
				return false;
			SharedPreferences mySharedPreferences = context.getSharedPreferences("SpMyUserInfo" + myPhone + phone, Activity.MODE_PRIVATE);
			String storedProvince = mySharedPreferences.getString(MyImageInfoHelper.MY_INFO_PROVINCE, "");
			String storedCity = mySharedPreferences.getString(MyImageInfoHelper.MY_INFO_CITY, "");
			if (storedProvince.equals(province) && storedCity.equals(city))
				isSame = true;
		}
		catch(Exception e){}
		return isSame;
	}

	/**
	 * Stores the introduction and increments the flag by one. setUserIntroduce2Local below writes
	 * the same key without the increment.
	 */
	public synchronized static void setMyIntroduce2Local(Context c, 
			String myPhone, 
			String phone,
			String introduce) {
		SharedPreferences mySharedPreferences = c.getSharedPreferences("SpMyUserInfo" + myPhone+ phone, Activity.MODE_PRIVATE);
		int flag = mySharedPreferences.getInt(MY_INFO_FLAG, 0);
		flag = flag + 1;
		Editor editor= mySharedPreferences.edit();
		editor.putInt(MY_INFO_FLAG, flag);
		editor.putString(MyImageInfoHelper.MY_INFO_INTRODUCE, introduce);
		editor.commit();
	}
	
	/**
	 * Writes the introduction without changing the flag.
	 */
	public synchronized static void setUserIntroduce2Local(Context c, 
			String myPhone, 
			String phone,
			String introduce) {
		SharedPreferences mySharedPreferences = c.getSharedPreferences("SpMyUserInfo" + myPhone+ phone, Activity.MODE_PRIVATE);
		Editor editor= mySharedPreferences.edit();
		editor.putString(MyImageInfoHelper.MY_INFO_INTRODUCE, introduce);
		editor.commit();
	}

	/**
	 * Replaces the stored money with the given value; nothing is added to the old amount. The flag
	 * moves by addFlag whenever it is non-zero, including negative values.
	 */
	public synchronized static void changeMyMoney(Context c, 
			String myPhone, 
			String phone,
			int addFlag,
			float money) {
		SharedPreferences mySharedPreferences = c.getSharedPreferences("SpMyUserInfo" + myPhone+ phone, Activity.MODE_PRIVATE);
		Editor editor= mySharedPreferences.edit();
		if (addFlag != 0){
			int flag = mySharedPreferences.getInt(MY_INFO_FLAG, 0);
			flag = flag + addFlag;
			editor.putInt(MY_INFO_FLAG, flag);
		}
		editor.putFloat(MyImageInfoHelper.MY_MONEY, money);
		editor.commit();
	}

	/**
	 * Returns "" when no introduction is stored.
	 */
	public synchronized static String getUserIntroduce2Local(Context c, 
			String myPhone, 
			String phone) {
		SharedPreferences mySharedPreferences = c.getSharedPreferences("SpMyUserInfo" + myPhone+ phone, Activity.MODE_PRIVATE);
		String defaultStr= "";
		String myIntroduce = mySharedPreferences.getString(MyImageInfoHelper.MY_INFO_INTRODUCE, defaultStr);
		return myIntroduce;
	}
	
	/**
	 * Stores the remark alone, without changing the flag.
	 */
	public synchronized static void setMyRemarkInfo2Local(Context c, 
			String myPhone, 
			String phone,
			String remark) {
		SharedPreferences mySharedPreferences = c.getSharedPreferences("SpMyUserInfo" + myPhone+ phone, Activity.MODE_PRIVATE);
		Editor editor= mySharedPreferences.edit();
		editor.putString(MyImageInfoHelper.MY_INFO_REMARK, remark);
		editor.commit();
	}
	
	/**
	 * Writes the same two keys as setMyNickNameAndRemarkInfo2Local but has no try/catch, so
	 * failures reach the caller.
	 */
	public synchronized static void setNicknameAndRemarkInfo2Local(Context c, 
			String myPhone, 
			String phone,
			String nickname,
			String remark) {
		SharedPreferences mySharedPreferences = c.getSharedPreferences("SpMyUserInfo" + myPhone+ phone, Activity.MODE_PRIVATE);
		Editor editor= mySharedPreferences.edit();
		editor.putString(MyImageInfoHelper.MY_INFO_NICKNAME, nickname);
		editor.putString(MyImageInfoHelper.MY_INFO_REMARK, remark);
		editor.commit();
	}
	
	/**
	 * Returns "" when no remark is stored.
	 */
	public synchronized static String getMyRemarkInfoFromLocal(Context c, 
			String myPhone,
			String phone) {
		SharedPreferences mySharedPreferences = c.getSharedPreferences("SpMyUserInfo" + myPhone+ phone, Activity.MODE_PRIVATE);
		String defaultStr= "";
		String myRemark = mySharedPreferences.getString(MyImageInfoHelper.MY_INFO_REMARK, defaultStr);
		return myRemark;
	}
	
	/**
	 * Reads the long from the "SpUploadInfo" + myPhone file, 0 when never set.
	 */
	public synchronized static long getUploadLocationTs(Context c, 
			String myPhone) {
		SharedPreferences mySharedPreferences = c.getSharedPreferences("SpUploadInfo" + myPhone, Activity.MODE_PRIVATE);
		long defaultLong = 0;
		long result = mySharedPreferences.getLong(MyImageInfoHelper.UPLOAD_LOCATION_TS, defaultLong);
		return result;
	}
	
	/**
	 * Stores the timestamp as given, with no check against the previous value. Errors are ignored.
	 */
	public synchronized static void setUploadLocationTs(Context c, 
			String myPhone,
			long ts) {
		try {
			SharedPreferences mySharedPreferences = c.getSharedPreferences("SpUploadInfo" + myPhone, Activity.MODE_PRIVATE);
			Editor editor= mySharedPreferences.edit();
			editor.putLong(MyImageInfoHelper.UPLOAD_LOCATION_TS, ts);
			editor.commit();
		}
		catch(Exception e){}
	}
	
	/**
	 * Kept in its own "SpClearInfo" + phone file, so clearing profile or image files does not
	 * reset it. Defaults to false.
	 */
	public synchronized static boolean getIfClear(Context c, String phone){
		SharedPreferences mySharedPreferences = c.getSharedPreferences("SpClearInfo" + phone, Activity.MODE_PRIVATE);
		boolean defaultBoolean = false;
		return mySharedPreferences.getBoolean(MyImageInfoHelper.CLEAR, defaultBoolean);
	}
	
	/**
	 * Overwrites the clear marker. Nothing in this class reads it except getIfClear.
	 */
	public synchronized static void setClearFlag(Context c, String phone, boolean clear){
		SharedPreferences mySharedPreferences = c.getSharedPreferences("SpClearInfo" + phone, Activity.MODE_PRIVATE);
		Editor editor= mySharedPreferences.edit();
		editor.putBoolean(MyImageInfoHelper.CLEAR, clear);
		editor.commit();
	}

	/**
	 * Replaces a user's whole stored image list. imgtype 0 uses "SpMyImageInfo" + phone, and any
	 * other type appends "_" + type (type 2 gives "SpMyImageInfo" + phone + "_2"). clear() drops
	 * every old key first, so extras left by a longer earlier list cannot leak into the new
	 * entries.
	 */
	public synchronized static void setMyImageInfo2Local(Context c, 
			ArrayList<MyCommunityItemInfo> list, 
			String phone,
			int imgtype) {
		String spName;
		if (imgtype == 0)
			spName = "SpMyImageInfo" + phone;
		else
			spName = "SpMyImageInfo" + phone + "_" + imgtype;
		SharedPreferences mySharedPreferences = c.getSharedPreferences(spName, Activity.MODE_PRIVATE);
		Editor editor= mySharedPreferences.edit();
		editor.clear();
		editor.putInt(MyImageInfoHelper.MY_IMAGE_COUNT, list.size());
		for (int i=0; i<list.size(); i++){
			MyCommunityItemInfo mMyCommunityItemInfo = list.get(i);
			// A null subtitle throws here with no catch, so the exception reaches the caller and
			// nothing is committed.
			MySubTitle mMySubTitle = mMyCommunityItemInfo.getMySubTitle();
			editor.putString(MyImageInfoHelper.MY_IMAGE_URL + i, mMyCommunityItemInfo.getFilmUrl());
			editor.putInt(MyImageInfoHelper.MY_IMAGE_TYPE + i, mMyCommunityItemInfo.getImgType());
			editor.putString(MyImageInfoHelper.MY_IMAGE_NAME + i, mMyCommunityItemInfo.getFilmUniqName());
			editor.putInt(MyImageInfoHelper.MY_IMAGE_DATE + i, mMyCommunityItemInfo.getDate());
			editor.putString(MyImageInfoHelper.MY_IMAGE_TIME + i, mMyCommunityItemInfo.getTime());
			editor.putInt(MyImageInfoHelper.LIKE_COUNT + i, mMyCommunityItemInfo.getlikeCount());
			editor.putInt(MyImageInfoHelper.MY_DISCUSS_COUNT + i, mMyCommunityItemInfo.getDiscussCount());
			editor.putString(MyImageInfoHelper.MY_IMAGE_C1 + i, mMySubTitle.strC1);
			editor.putString(MyImageInfoHelper.MY_IMAGE_E1 + i, mMySubTitle.strE1);
			editor.putString(MyImageInfoHelper.MY_IMAGE_C2 + i, mMySubTitle.strC2);
			editor.putString(MyImageInfoHelper.MY_IMAGE_E2 + i, mMySubTitle.strE2);
			editor.putString(MyImageInfoHelper.MY_IMAGE_C3 + i, mMySubTitle.strC3);
			editor.putString(MyImageInfoHelper.MY_IMAGE_E3 + i, mMySubTitle.strE3);
			editor.putString(MyImageInfoHelper.MY_REFERENCE + i, mMySubTitle.strReference);
			editor.putString(MyImageInfoHelper.MY_COMMENT + i, mMyCommunityItemInfo.getComment());
			editor.putString(MyImageInfoHelper.MY_ADDRESS + i, mMyCommunityItemInfo.getAddress());
			editor.putString(MyImageInfoHelper.FIRST_AUTHOR + i, mMyCommunityItemInfo.getFirstAuthor());
			editor.putInt(MyImageInfoHelper.IMG_BE_REWARD + i, mMyCommunityItemInfo.getImgReward());
			editor.putInt(MyImageInfoHelper.IMG_OPEN_COUNT + i, mMyCommunityItemInfo.getOpenCount());
			editor.putString(MyImageInfoHelper.MY_IMG_POI_ID_GAODE + i, mMyCommunityItemInfo.getPoiIdGaode());
			// Only entries from index 1 on are written as extras. Example: three names store
			// entries 1 and 2 under extraImgName0 and extraImgName1, and extraImgName2..7 stay
			// absent.
			ArrayList<String> imgNameList=mMyCommunityItemInfo.getImgNameList();
			ArrayList<String> imgUrlList= mMyCommunityItemInfo.getImgUrlList();
			if (imgNameList.size()>1)
				editor.putString(MyImageInfoHelper.MY_EXTRA_IMAGE_NAME_0 + i, imgNameList.get(1));
			if (imgNameList.size()>2)
				editor.putString(MyImageInfoHelper.MY_EXTRA_IMAGE_NAME_1 + i, imgNameList.get(2));
			if (imgNameList.size()>3)
				editor.putString(MyImageInfoHelper.MY_EXTRA_IMAGE_NAME_2 + i, imgNameList.get(3));
			if (imgNameList.size()>4)
				editor.putString(MyImageInfoHelper.MY_EXTRA_IMAGE_NAME_3 + i, imgNameList.get(4));
			if (imgNameList.size()>5)
				editor.putString(MyImageInfoHelper.MY_EXTRA_IMAGE_NAME_4 + i, imgNameList.get(5));
			if (imgNameList.size()>6)
				editor.putString(MyImageInfoHelper.MY_EXTRA_IMAGE_NAME_5 + i, imgNameList.get(6));
			if (imgNameList.size()>7)
				editor.putString(MyImageInfoHelper.MY_EXTRA_IMAGE_NAME_6 + i, imgNameList.get(7));
			if (imgNameList.size()>8)
				editor.putString(MyImageInfoHelper.MY_EXTRA_IMAGE_NAME_7 + i, imgNameList.get(8));
			
			if (imgUrlList.size()>1)
				editor.putString(MyImageInfoHelper.MY_EXTRA_IMAGE_URL_0 + i, imgUrlList.get(1));
			if (imgUrlList.size()>2)
				editor.putString(MyImageInfoHelper.MY_EXTRA_IMAGE_URL_1 + i, imgUrlList.get(2));
			if (imgUrlList.size()>3)
				editor.putString(MyImageInfoHelper.MY_EXTRA_IMAGE_URL_2 + i, imgUrlList.get(3));
			if (imgUrlList.size()>4)
				editor.putString(MyImageInfoHelper.MY_EXTRA_IMAGE_URL_3 + i, imgUrlList.get(4));
			if (imgUrlList.size()>5)
				editor.putString(MyImageInfoHelper.MY_EXTRA_IMAGE_URL_4 + i, imgUrlList.get(5));
			if (imgUrlList.size()>6)
				editor.putString(MyImageInfoHelper.MY_EXTRA_IMAGE_URL_5 + i, imgUrlList.get(6));
			if (imgUrlList.size()>7)
				editor.putString(MyImageInfoHelper.MY_EXTRA_IMAGE_URL_6 + i, imgUrlList.get(7));
			if (imgUrlList.size()>8)
				editor.putString(MyImageInfoHelper.MY_EXTRA_IMAGE_URL_7 + i, imgUrlList.get(8));
			editor.putBoolean(MyImageInfoHelper.MY_ALLOW_DOWNLOAD + i, mMyCommunityItemInfo.getAllowDownload());
			editor.putString(MyImageInfoHelper.MY_TOPIC_0 + i, mMyCommunityItemInfo.getTopic0());
		}
		editor.commit();
		
	}

	/**
	 * Appends items after the stored count without clearing the file, using the same file naming
	 * by imgtype as setMyImageInfo2Local. Example: a stored count of 3 and two new items write
	 * indexes 3 and 4, then store a count of 5.
	 */
	public synchronized static void addMyImageInfo2Local (Context c, 
			ArrayList<MyCommunityItemInfo> list, 
			String phone,
			int imgtype) {
		String spName;
		if (imgtype == 0)
			spName = "SpMyImageInfo" + phone;
		else
			spName = "SpMyImageInfo" + phone + "_" + imgtype;
		SharedPreferences mySharedPreferences = c.getSharedPreferences(spName, Activity.MODE_PRIVATE);
		int count = mySharedPreferences.getInt(MyImageInfoHelper.MY_IMAGE_COUNT, 0);
		Editor editor= mySharedPreferences.edit();
		editor.putInt(MyImageInfoHelper.MY_IMAGE_COUNT, list.size()+ count);
		for (int i=count; i<(list.size()+ count); i++){
			MyCommunityItemInfo mMyCommunityItemInfo = list.get(i-count);
			MySubTitle mMySubTitle = mMyCommunityItemInfo.getMySubTitle();
			editor.putString(MyImageInfoHelper.MY_IMAGE_URL + i, mMyCommunityItemInfo.getFilmUrl());
			editor.putInt(MyImageInfoHelper.MY_IMAGE_TYPE + i, mMyCommunityItemInfo.getImgType());
			editor.putString(MyImageInfoHelper.MY_IMAGE_NAME + i, mMyCommunityItemInfo.getFilmUniqName());
			editor.putInt(MyImageInfoHelper.MY_IMAGE_DATE + i, mMyCommunityItemInfo.getDate());
			editor.putString(MyImageInfoHelper.MY_IMAGE_TIME + i, mMyCommunityItemInfo.getTime());
			editor.putInt(MyImageInfoHelper.LIKE_COUNT + i, mMyCommunityItemInfo.getlikeCount());
			editor.putInt(MyImageInfoHelper.MY_DISCUSS_COUNT + i, mMyCommunityItemInfo.getDiscussCount());
			
			editor.putString(MyImageInfoHelper.MY_IMAGE_C1 + i, mMySubTitle.strC1);
			editor.putString(MyImageInfoHelper.MY_IMAGE_E1 + i, mMySubTitle.strE1);
			editor.putString(MyImageInfoHelper.MY_IMAGE_C2 + i, mMySubTitle.strC2);
			editor.putString(MyImageInfoHelper.MY_IMAGE_E2 + i, mMySubTitle.strE2);
			editor.putString(MyImageInfoHelper.MY_IMAGE_C3 + i, mMySubTitle.strC3);
			editor.putString(MyImageInfoHelper.MY_IMAGE_E3 + i, mMySubTitle.strE3);
			editor.putString(MyImageInfoHelper.MY_REFERENCE + i, mMySubTitle.strReference);
			
			
			editor.putString(MyImageInfoHelper.MY_COMMENT + i, mMyCommunityItemInfo.getComment());
			editor.putString(MyImageInfoHelper.MY_ADDRESS + i, mMyCommunityItemInfo.getAddress());
			editor.putString(MyImageInfoHelper.FIRST_AUTHOR + i, mMyCommunityItemInfo.getFirstAuthor());
			editor.putInt(MyImageInfoHelper.IMG_BE_REWARD + i, mMyCommunityItemInfo.getImgReward());
			editor.putInt(MyImageInfoHelper.IMG_OPEN_COUNT + i, mMyCommunityItemInfo.getOpenCount());
			editor.putString(MyImageInfoHelper.MY_IMG_POI_ID_GAODE + i, mMyCommunityItemInfo.getPoiIdGaode());
			ArrayList<String> imgNameList=mMyCommunityItemInfo.getImgNameList();
			ArrayList<String> imgUrlList= mMyCommunityItemInfo.getImgUrlList();
			// An index being appended may still hold extra-image keys left behind, since
			// deleteMyImage moves entries down but leaves the old last index's keys. Removing them
			// first and then putting the present ones leaves exactly this item's extras, because a
			// later put on the same editor wins over the removal.
			editor.remove(MyImageInfoHelper.MY_EXTRA_IMAGE_NAME_0 + i);
			editor.remove(MyImageInfoHelper.MY_EXTRA_IMAGE_NAME_1 + i);
			editor.remove(MyImageInfoHelper.MY_EXTRA_IMAGE_NAME_2 + i);
			editor.remove(MyImageInfoHelper.MY_EXTRA_IMAGE_NAME_3 + i);
			editor.remove(MyImageInfoHelper.MY_EXTRA_IMAGE_NAME_4 + i);
			editor.remove(MyImageInfoHelper.MY_EXTRA_IMAGE_NAME_5 + i);
			editor.remove(MyImageInfoHelper.MY_EXTRA_IMAGE_NAME_6 + i);
			editor.remove(MyImageInfoHelper.MY_EXTRA_IMAGE_NAME_7 + i);
			editor.remove(MyImageInfoHelper.MY_EXTRA_IMAGE_URL_0 + i);
			editor.remove(MyImageInfoHelper.MY_EXTRA_IMAGE_URL_1 + i);
			editor.remove(MyImageInfoHelper.MY_EXTRA_IMAGE_URL_2 + i);
			editor.remove(MyImageInfoHelper.MY_EXTRA_IMAGE_URL_3 + i);
			editor.remove(MyImageInfoHelper.MY_EXTRA_IMAGE_URL_4 + i);
			editor.remove(MyImageInfoHelper.MY_EXTRA_IMAGE_URL_5 + i);
			editor.remove(MyImageInfoHelper.MY_EXTRA_IMAGE_URL_6 + i);
			editor.remove(MyImageInfoHelper.MY_EXTRA_IMAGE_URL_7 + i);
			if (imgNameList.size()>1)
				editor.putString(MyImageInfoHelper.MY_EXTRA_IMAGE_NAME_0 + i, imgNameList.get(1));
			if (imgNameList.size()>2)
				editor.putString(MyImageInfoHelper.MY_EXTRA_IMAGE_NAME_1 + i, imgNameList.get(2));
			if (imgNameList.size()>3)
				editor.putString(MyImageInfoHelper.MY_EXTRA_IMAGE_NAME_2 + i, imgNameList.get(3));
			if (imgNameList.size()>4)
				editor.putString(MyImageInfoHelper.MY_EXTRA_IMAGE_NAME_3 + i, imgNameList.get(4));
			if (imgNameList.size()>5)
				editor.putString(MyImageInfoHelper.MY_EXTRA_IMAGE_NAME_4 + i, imgNameList.get(5));
			if (imgNameList.size()>6)
				editor.putString(MyImageInfoHelper.MY_EXTRA_IMAGE_NAME_5 + i, imgNameList.get(6));
			if (imgNameList.size()>7)
				editor.putString(MyImageInfoHelper.MY_EXTRA_IMAGE_NAME_6 + i, imgNameList.get(7));
			if (imgNameList.size()>8)
				editor.putString(MyImageInfoHelper.MY_EXTRA_IMAGE_NAME_7 + i, imgNameList.get(8));
			
			if (imgUrlList.size()>1)
				editor.putString(MyImageInfoHelper.MY_EXTRA_IMAGE_URL_0 + i, imgUrlList.get(1));
			if (imgUrlList.size()>2)
				editor.putString(MyImageInfoHelper.MY_EXTRA_IMAGE_URL_1 + i, imgUrlList.get(2));
			if (imgUrlList.size()>3)
				editor.putString(MyImageInfoHelper.MY_EXTRA_IMAGE_URL_2 + i, imgUrlList.get(3));
			if (imgUrlList.size()>4)
				editor.putString(MyImageInfoHelper.MY_EXTRA_IMAGE_URL_3 + i, imgUrlList.get(4));
			if (imgUrlList.size()>5)
				editor.putString(MyImageInfoHelper.MY_EXTRA_IMAGE_URL_4 + i, imgUrlList.get(5));
			if (imgUrlList.size()>6)
				editor.putString(MyImageInfoHelper.MY_EXTRA_IMAGE_URL_5 + i, imgUrlList.get(6));
			if (imgUrlList.size()>7)
				editor.putString(MyImageInfoHelper.MY_EXTRA_IMAGE_URL_6 + i, imgUrlList.get(7));
			if (imgUrlList.size()>8)
				editor.putString(MyImageInfoHelper.MY_EXTRA_IMAGE_URL_7 + i, imgUrlList.get(8));
			editor.putBoolean(MyImageInfoHelper.MY_ALLOW_DOWNLOAD + i, mMyCommunityItemInfo.getAllowDownload());
			editor.putString(MyImageInfoHelper.MY_TOPIC_0 + i, mMyCommunityItemInfo.getTopic0());
		}
		editor.commit();
	}
	
	/**
	 * Returns the stored MY_INFO_IS_EMPTY value itself, false when the key is absent or the read
	 * throws. This is the one method here that is not synchronized.
	 */
	public static boolean localUsrInfoExists(Context c, String myPhone, String usrPhone){
		boolean r = false;
		try{
			SharedPreferences mySharedPreferences = c.getSharedPreferences("SpMyUserInfo" + myPhone+ usrPhone, Activity.MODE_PRIVATE);
			r = mySharedPreferences.getBoolean(MyImageInfoHelper.MY_INFO_IS_EMPTY, false);
		}
		catch(Exception e){}
		return r;
	}
	
	
	//从本地读取用户的图片列表，填充到list中并返回
	public synchronized static CopyOnWriteArrayList<MyCommunityItemInfo> getMyImageInfoFromLocal(CommunityActivity c, String phone, int imgtype, CopyOnWriteArrayList<MyCommunityItemInfo> list, MyCommunityItemInfo usrInfo) {
		// Refills the caller's list in place and returns that same list. The owner's name comes
		// from usrInfo's remark when non-empty, else its user name, and every item gets the same
		// owner name and icon. A null usrInfo leaves all three as "".
		try {
			String usrNickName = "";
			String usrIconName = "";
			String usrIconUrl = "";
			if (usrInfo != null){
				if (usrInfo.getRemark().isEmpty())
					usrNickName = usrInfo.getUserName();
				else
					usrNickName = usrInfo.getRemark();
				usrIconName = usrInfo.getIconUniqName();
				usrIconUrl = usrInfo.getIconUrl();
			}
			// Clearing first makes the list hold only stored entries. If a read throws midway, the
			// catch returns the entries added so far.
			list.clear();
			String spName;
			if (imgtype == 0)
				spName = "SpMyImageInfo" + phone;
			else
				spName = "SpMyImageInfo" + phone + "_" + imgtype;
			SharedPreferences mySharedPreferences = c.getSharedPreferences(spName, Activity.MODE_PRIVATE);
			int userImageCount = mySharedPreferences.getInt(MyImageInfoHelper.MY_IMAGE_COUNT, 0);
			for (int i=0; i<userImageCount; i++){
				String  urlStr           =mySharedPreferences.getString(MyImageInfoHelper.MY_IMAGE_URL + i, "");
				// Type 3 is the default when the key is missing, the same default deleteMyImage
				// uses when moving entries.
				int imgType            =mySharedPreferences.getInt(MyImageInfoHelper.MY_IMAGE_TYPE + i, 3);
				String  imgNameStr       =mySharedPreferences.getString(MyImageInfoHelper.MY_IMAGE_NAME + i, "");
				int date                = mySharedPreferences.getInt(MyImageInfoHelper.MY_IMAGE_DATE + i, 0);
				String time = mySharedPreferences.getString(MyImageInfoHelper.MY_IMAGE_TIME + i, "");
				String c1            = mySharedPreferences.getString(MyImageInfoHelper.MY_IMAGE_C1 + i, "");
				String e1            = mySharedPreferences.getString(MyImageInfoHelper.MY_IMAGE_E1 + i, "");
				String c2            = mySharedPreferences.getString(MyImageInfoHelper.MY_IMAGE_C2 + i, "");
				String e2            = mySharedPreferences.getString(MyImageInfoHelper.MY_IMAGE_E2 + i, "");
				String c3            = mySharedPreferences.getString(MyImageInfoHelper.MY_IMAGE_C3 + i, "");
				String e3            = mySharedPreferences.getString(MyImageInfoHelper.MY_IMAGE_E3 + i, "");
				String reference = mySharedPreferences.getString(MyImageInfoHelper.MY_REFERENCE + i, "");
				MySubTitle mMySubTitle = new MySubTitle(0, 0, 0, c1, e1, c2, e2, c3, e3, reference);
				ArrayList<String> imgNameList = new ArrayList<String>();
				ArrayList<String> imgUrlList= new ArrayList<String>();
				imgNameList.add(imgNameStr);
				imgUrlList.add(urlStr);
				
				String extraImgName0 = mySharedPreferences.getString(MyImageInfoHelper.MY_EXTRA_IMAGE_NAME_0 + i, "");
				String extraImgName1 = mySharedPreferences.getString(MyImageInfoHelper.MY_EXTRA_IMAGE_NAME_1 + i, "");
				String extraImgName2 = mySharedPreferences.getString(MyImageInfoHelper.MY_EXTRA_IMAGE_NAME_2 + i, "");
				String extraImgName3 = mySharedPreferences.getString(MyImageInfoHelper.MY_EXTRA_IMAGE_NAME_3 + i, "");
				String extraImgName4 = mySharedPreferences.getString(MyImageInfoHelper.MY_EXTRA_IMAGE_NAME_4 + i, "");
				String extraImgName5 = mySharedPreferences.getString(MyImageInfoHelper.MY_EXTRA_IMAGE_NAME_5 + i, "");
				String extraImgName6 = mySharedPreferences.getString(MyImageInfoHelper.MY_EXTRA_IMAGE_NAME_6 + i, "");
				String extraImgName7 = mySharedPreferences.getString(MyImageInfoHelper.MY_EXTRA_IMAGE_NAME_7 + i, "");
				String extraImgUrl0 = mySharedPreferences.getString(MyImageInfoHelper.MY_EXTRA_IMAGE_URL_0 + i, "");
				String extraImgUrl1 = mySharedPreferences.getString(MyImageInfoHelper.MY_EXTRA_IMAGE_URL_1 + i, "");
				String extraImgUrl2 = mySharedPreferences.getString(MyImageInfoHelper.MY_EXTRA_IMAGE_URL_2 + i, "");
				String extraImgUrl3 = mySharedPreferences.getString(MyImageInfoHelper.MY_EXTRA_IMAGE_URL_3 + i, "");
				String extraImgUrl4 = mySharedPreferences.getString(MyImageInfoHelper.MY_EXTRA_IMAGE_URL_4 + i, "");
				String extraImgUrl5 = mySharedPreferences.getString(MyImageInfoHelper.MY_EXTRA_IMAGE_URL_5 + i, "");
				String extraImgUrl6 = mySharedPreferences.getString(MyImageInfoHelper.MY_EXTRA_IMAGE_URL_6 + i, "");
				String extraImgUrl7 = mySharedPreferences.getString(MyImageInfoHelper.MY_EXTRA_IMAGE_URL_7 + i, "");
				boolean allowDownload= mySharedPreferences.getBoolean(MyImageInfoHelper.MY_ALLOW_DOWNLOAD + i, false);
				String topic0 = mySharedPreferences.getString(MyImageInfoHelper.MY_TOPIC_0 + i, "");
				// Empty extras are skipped, so the rebuilt lists are packed without gaps, and an
				// item with no extras gets one-element lists.
				if (!extraImgName0.isEmpty())
					imgNameList.add(extraImgName0);
				if (!extraImgName1.isEmpty())
					imgNameList.add(extraImgName1);
				if (!extraImgName2.isEmpty())
					imgNameList.add(extraImgName2);
				if (!extraImgName3.isEmpty())
					imgNameList.add(extraImgName3);
				if (!extraImgName4.isEmpty())
					imgNameList.add(extraImgName4);
				if (!extraImgName5.isEmpty())
					imgNameList.add(extraImgName5);
				if (!extraImgName6.isEmpty())
					imgNameList.add(extraImgName6);
				if (!extraImgName7.isEmpty())
					imgNameList.add(extraImgName7);
				
				if (!extraImgUrl0.isEmpty())
					imgUrlList.add(extraImgUrl0);
				if (!extraImgUrl1.isEmpty())
					imgUrlList.add(extraImgUrl1);
				if (!extraImgUrl2.isEmpty())
					imgUrlList.add(extraImgUrl2);
				if (!extraImgUrl3.isEmpty())
					imgUrlList.add(extraImgUrl3);
				if (!extraImgUrl4.isEmpty())
					imgUrlList.add(extraImgUrl4);
				if (!extraImgUrl5.isEmpty())
					imgUrlList.add(extraImgUrl5);
				if (!extraImgUrl6.isEmpty())
					imgUrlList.add(extraImgUrl6);
				if (!extraImgUrl7.isEmpty())
					imgUrlList.add(extraImgUrl7);

				// The stored image's own name and URL become the item's main image, matching entry
				// 0 of the rebuilt lists.
				MyCommunityItemInfo mMyCommunityItemInfo = new MyCommunityItemInfo(phone, 1, urlStr, imgNameStr, usrIconUrl, usrIconName, usrNickName, mMySubTitle, date);
				mMyCommunityItemInfo.setTime(time);
				mMyCommunityItemInfo.setLikeCount(mySharedPreferences.getInt(MyImageInfoHelper.LIKE_COUNT + i, 0));
				mMyCommunityItemInfo.setDiscussCount(mySharedPreferences.getInt(MyImageInfoHelper.MY_DISCUSS_COUNT + i, 0));
				mMyCommunityItemInfo.setDecodedComment(mySharedPreferences.getString(MyImageInfoHelper.MY_COMMENT + i, ""));
				mMyCommunityItemInfo.setAddress(mySharedPreferences.getString(MyImageInfoHelper.MY_ADDRESS + i, ""));
				mMyCommunityItemInfo.setImgType(imgType);
				mMyCommunityItemInfo.setFirstAuthor(mySharedPreferences.getString(MyImageInfoHelper.FIRST_AUTHOR + i, ""));
				mMyCommunityItemInfo.setImgReward(mySharedPreferences.getInt(MyImageInfoHelper.MY_IMG_REWARD + i, 0));
				mMyCommunityItemInfo.setOpenCount(mySharedPreferences.getInt(MyImageInfoHelper.IMG_OPEN_COUNT + i, 0));
				mMyCommunityItemInfo.setPoiIdGaode(mySharedPreferences.getString(MyImageInfoHelper.MY_IMG_POI_ID_GAODE + i, ""));
				// The item is marked as recommended when its stored POI id appears in the
				// activity's getRecommendPoiGaodeIdList; this is why the method needs a
				// CommunityActivity rather than a plain Context.
				mMyCommunityItemInfo.setIfPoiRecommend(c.getRecommendPoiGaodeIdList().contains(mySharedPreferences.getString(MyImageInfoHelper.MY_IMG_POI_ID_GAODE + i, "")));
				mMyCommunityItemInfo.setImgNameList(imgNameList);
				mMyCommunityItemInfo.setImgUrlList(imgUrlList);
				
				mMyCommunityItemInfo.setAllowDownload(allowDownload);
				mMyCommunityItemInfo.setTopic0(topic0);
				
				list.add(mMyCommunityItemInfo);
			}
		}
		catch(Exception e){
			
		}
    	return list;
    }
	
	/**
	 * imgType 0, 1 or 2 selects the year key, and any other type leaves "" and returns false. True
	 * only when the stored year is exactly "2018". An absent key yields "thisyear" and so false.
	 */
	public synchronized static boolean isImageEnd(Context c, String phone, String obPhone, int imgType) {
		boolean isEnd = false;
		SharedPreferences mySharedPreferences = c.getSharedPreferences("SpMyUserInfo" + phone + obPhone, Activity.MODE_PRIVATE);
		String yearString = "";
		switch (imgType){
		case 0:
			yearString = mySharedPreferences.getString(MyImageInfoHelper.MY_INFO_YEAR, MyImageInfoHelper.DEFAULT_THIS_YEAR);
			break;
		case 1:
			yearString = mySharedPreferences.getString(MyImageInfoHelper.MY_INFO_YEAR1, MyImageInfoHelper.DEFAULT_THIS_YEAR);
			break;
		case 2:
			yearString = mySharedPreferences.getString(MyImageInfoHelper.MY_INFO_YEAR2, MyImageInfoHelper.DEFAULT_THIS_YEAR);
			break;
		default:break;
		}
		if (yearString.equals(MyImageInfoHelper.FIRST_YEAR_OF_MY_APP_STR))
			isEnd = true;
		return isEnd; 
    }

	/**
	 * Returns the stored year minus one as a string. Example: "2021" gives "2020". An absent key
	 * defaults to "2018" and gives "2017". A year that cannot be parsed, such as "thisyear", or an
	 * unknown imgType (which leaves "") gives LAST_YEAR_OF_FIRST_YEAR, "2017".
	 */
	public synchronized static String getLastYear(Context c, String phone, String obPhone, int imgType) {
		SharedPreferences mySharedPreferences = c.getSharedPreferences("SpMyUserInfo" + phone + obPhone, Activity.MODE_PRIVATE);
		String yearString = "";
		switch (imgType){
		case 0:
			yearString = mySharedPreferences.getString(MyImageInfoHelper.MY_INFO_YEAR, MyImageInfoHelper.FIRST_YEAR_OF_MY_APP_STR);
			break;
		case 1:
			yearString = mySharedPreferences.getString(MyImageInfoHelper.MY_INFO_YEAR1, MyImageInfoHelper.FIRST_YEAR_OF_MY_APP_STR);
			break;
		case 2:
			yearString = mySharedPreferences.getString(MyImageInfoHelper.MY_INFO_YEAR2, MyImageInfoHelper.FIRST_YEAR_OF_MY_APP_STR);
			break;
		default:break;
		}
		int result = MyImageInfoHelper.LAST_YEAR_OF_FIRST_YEAR;
		try {
			result = Integer.parseInt(yearString);
			result -= 1;
		}
		catch(Exception e){}
		return String.valueOf(result);
    }
	
	/**
	 * Removes position pos by copying each later entry one slot down and lowering the count.
	 * Example: count 4 and pos 1 copy slot 2 to 1 and slot 3 to 2, then store count 3; slot 3's
	 * keys remain but lie past the count. When pos is count-1 or beyond, nothing is copied and
	 * only the count drops.
	 */
	public synchronized static void deleteMyImage(Context c, String phone, int pos, int likeCount, int imgtype){
		int imagePos = pos;
		String spName;
		if (imgtype == 0)
			spName = "SpMyImageInfo" + phone;
		else
			spName = "SpMyImageInfo" + phone + "_" + imgtype;
		SharedPreferences mySharedPreferences = c.getSharedPreferences(spName, Activity.MODE_PRIVATE);
		int count = mySharedPreferences.getInt(MyImageInfoHelper.MY_IMAGE_COUNT, 0);
		Editor editor= mySharedPreferences.edit();
		// Each read comes from the committed file, which the pending puts do not change, so every
		// copy sees the original value of the slot above.
		for (int i=imagePos; i<count-1; i++){
			editor.putString(MyImageInfoHelper.MY_IMAGE_URL + i, mySharedPreferences.getString(MyImageInfoHelper.MY_IMAGE_URL + (i+1), ""));
			editor.putInt(MyImageInfoHelper.MY_IMAGE_TYPE + i, mySharedPreferences.getInt(MyImageInfoHelper.MY_IMAGE_TYPE + (i+1), 3));
			editor.putString(MyImageInfoHelper.MY_IMAGE_NAME + i, mySharedPreferences.getString(MyImageInfoHelper.MY_IMAGE_NAME + (i+1), ""));
			editor.putInt(MyImageInfoHelper.MY_IMAGE_DATE + i, mySharedPreferences.getInt(MyImageInfoHelper.MY_IMAGE_DATE + (i+1), 0));
			editor.putString(MyImageInfoHelper.MY_IMAGE_TIME + i, mySharedPreferences.getString(MyImageInfoHelper.MY_IMAGE_TIME + (i+1), ""));
			editor.putInt(MyImageInfoHelper.LIKE_COUNT + i, mySharedPreferences.getInt(MyImageInfoHelper.LIKE_COUNT + (i+1), 0));
			editor.putInt(MyImageInfoHelper.MY_DISCUSS_COUNT + i, mySharedPreferences.getInt(MyImageInfoHelper.MY_DISCUSS_COUNT + (i+1), 0));
			editor.putString(MyImageInfoHelper.MY_COMMENT + i, mySharedPreferences.getString(MyImageInfoHelper.MY_COMMENT + (i+1), ""));
			editor.putString(MyImageInfoHelper.MY_ADDRESS + i, mySharedPreferences.getString(MyImageInfoHelper.MY_ADDRESS + (i+1), ""));
			editor.putString(MyImageInfoHelper.MY_IMAGE_C1 + i, mySharedPreferences.getString(MyImageInfoHelper.MY_IMAGE_C1 + (i+1), ""));
			editor.putString(MyImageInfoHelper.MY_IMAGE_E1 + i, mySharedPreferences.getString(MyImageInfoHelper.MY_IMAGE_E1 + (i+1), ""));
			editor.putString(MyImageInfoHelper.MY_IMAGE_C2 + i, mySharedPreferences.getString(MyImageInfoHelper.MY_IMAGE_C2 + (i+1), ""));
			editor.putString(MyImageInfoHelper.MY_IMAGE_E2 + i, mySharedPreferences.getString(MyImageInfoHelper.MY_IMAGE_E2 + (i+1), ""));
			editor.putString(MyImageInfoHelper.MY_IMAGE_C3 + i, mySharedPreferences.getString(MyImageInfoHelper.MY_IMAGE_C3 + (i+1), ""));
			editor.putString(MyImageInfoHelper.MY_IMAGE_E3 + i, mySharedPreferences.getString(MyImageInfoHelper.MY_IMAGE_E3 + (i+1), ""));
			editor.putString(MyImageInfoHelper.MY_REFERENCE + i, mySharedPreferences.getString(MyImageInfoHelper.MY_REFERENCE + (i+1), ""));
			editor.putString(MyImageInfoHelper.FIRST_AUTHOR + i, mySharedPreferences.getString(MyImageInfoHelper.FIRST_AUTHOR + (i+1), ""));
			editor.putInt(MyImageInfoHelper.IMG_BE_REWARD + i, mySharedPreferences.getInt(MyImageInfoHelper.IMG_BE_REWARD + (i+1), 0));
			editor.putInt(MyImageInfoHelper.IMG_OPEN_COUNT + i, mySharedPreferences.getInt(MyImageInfoHelper.IMG_OPEN_COUNT + (i+1), 0));
			editor.putString(MyImageInfoHelper.MY_IMG_POI_ID_GAODE + i, mySharedPreferences.getString(MyImageInfoHelper.MY_IMG_POI_ID_GAODE + (i+1), ""));
			// Absent extras are copied down as "", which getMyImageInfoFromLocal treats as no
			// extra.
			editor.putString(MyImageInfoHelper.MY_EXTRA_IMAGE_NAME_0 + i, mySharedPreferences.getString(MyImageInfoHelper.MY_EXTRA_IMAGE_NAME_0 + (i+1), ""));
			editor.putString(MyImageInfoHelper.MY_EXTRA_IMAGE_NAME_1 + i, mySharedPreferences.getString(MyImageInfoHelper.MY_EXTRA_IMAGE_NAME_1 + (i+1), ""));
			editor.putString(MyImageInfoHelper.MY_EXTRA_IMAGE_NAME_2 + i, mySharedPreferences.getString(MyImageInfoHelper.MY_EXTRA_IMAGE_NAME_2 + (i+1), ""));
			editor.putString(MyImageInfoHelper.MY_EXTRA_IMAGE_NAME_3 + i, mySharedPreferences.getString(MyImageInfoHelper.MY_EXTRA_IMAGE_NAME_3 + (i+1), ""));
			editor.putString(MyImageInfoHelper.MY_EXTRA_IMAGE_NAME_4 + i, mySharedPreferences.getString(MyImageInfoHelper.MY_EXTRA_IMAGE_NAME_4 + (i+1), ""));
			editor.putString(MyImageInfoHelper.MY_EXTRA_IMAGE_NAME_5 + i, mySharedPreferences.getString(MyImageInfoHelper.MY_EXTRA_IMAGE_NAME_5 + (i+1), ""));
			editor.putString(MyImageInfoHelper.MY_EXTRA_IMAGE_NAME_6 + i, mySharedPreferences.getString(MyImageInfoHelper.MY_EXTRA_IMAGE_NAME_6 + (i+1), ""));
			editor.putString(MyImageInfoHelper.MY_EXTRA_IMAGE_NAME_7 + i, mySharedPreferences.getString(MyImageInfoHelper.MY_EXTRA_IMAGE_NAME_7 + (i+1), ""));
			editor.putString(MyImageInfoHelper.MY_EXTRA_IMAGE_URL_0 + i, mySharedPreferences.getString(MyImageInfoHelper.MY_EXTRA_IMAGE_URL_0 + (i+1), ""));
			editor.putString(MyImageInfoHelper.MY_EXTRA_IMAGE_URL_1 + i, mySharedPreferences.getString(MyImageInfoHelper.MY_EXTRA_IMAGE_URL_1 + (i+1), ""));
			editor.putString(MyImageInfoHelper.MY_EXTRA_IMAGE_URL_2 + i, mySharedPreferences.getString(MyImageInfoHelper.MY_EXTRA_IMAGE_URL_2 + (i+1), ""));
			editor.putString(MyImageInfoHelper.MY_EXTRA_IMAGE_URL_3 + i, mySharedPreferences.getString(MyImageInfoHelper.MY_EXTRA_IMAGE_URL_3 + (i+1), ""));
			editor.putString(MyImageInfoHelper.MY_EXTRA_IMAGE_URL_4 + i, mySharedPreferences.getString(MyImageInfoHelper.MY_EXTRA_IMAGE_URL_4 + (i+1), ""));
			editor.putString(MyImageInfoHelper.MY_EXTRA_IMAGE_URL_5 + i, mySharedPreferences.getString(MyImageInfoHelper.MY_EXTRA_IMAGE_URL_5 + (i+1), ""));
			editor.putString(MyImageInfoHelper.MY_EXTRA_IMAGE_URL_6 + i, mySharedPreferences.getString(MyImageInfoHelper.MY_EXTRA_IMAGE_URL_6 + (i+1), ""));
			editor.putString(MyImageInfoHelper.MY_EXTRA_IMAGE_URL_7 + i, mySharedPreferences.getString(MyImageInfoHelper.MY_EXTRA_IMAGE_URL_7 + (i+1), ""));
			editor.putBoolean(MyImageInfoHelper.MY_ALLOW_DOWNLOAD + i, mySharedPreferences.getBoolean(MyImageInfoHelper.MY_ALLOW_DOWNLOAD + (i+1), false));
			editor.putString(MyImageInfoHelper.MY_TOPIC_0 + i, mySharedPreferences.getString(MyImageInfoHelper.MY_TOPIC_0 + (i+1), ""));
		}
		// The guard keeps the count from going below 0 when the list is already empty.
		if (count > 0)
			editor.putInt(MyImageInfoHelper.MY_IMAGE_COUNT, count-1);
		editor.commit();
	}
	
	/**
	 * Signs out locally: it wipes the own profile file, stores isLogin false in "SpLoginInfo" and
	 * wipes the care list. Image lists, other users' profile copies and the mutual-follow file are
	 * left alone. The three commits are separate, so a failure between them leaves a partial
	 * state.
	 */
	public synchronized static void clearCmntyData(Context c, String myPhone){
		SharedPreferences mySharedPreferences2 = c.getSharedPreferences("SpMyUserInfo" + myPhone+ myPhone, Activity.MODE_PRIVATE);
		Editor editor2 = mySharedPreferences2.edit();
		editor2.clear();
		editor2.commit();
		
		SharedPreferences mySharedPreferences3 = c.getSharedPreferences("SpLoginInfo", Activity.MODE_PRIVATE);
		Editor editor3 = mySharedPreferences3.edit();
		editor3.putBoolean("isLogin", false);
		editor3.commit();
		
		SharedPreferences mySharedPreferences5 = c.getSharedPreferences("SpMyCareListInfo" + myPhone, Activity.MODE_PRIVATE);
		Editor editor5 = mySharedPreferences5.edit();
		editor5.clear();
		editor5.commit();
	}
	
	/**
	 * Replaces the stored care list. The stored marker is set to true even for an empty list.
	 */
	public synchronized static void setCareListInfo2Local(Context c, 
			String myPhone, 
			CopyOnWriteArrayList<MyCareItemInfo> list) {
		try{
			SharedPreferences mySharedPreferences = c.getSharedPreferences("SpMyCareListInfo" + myPhone, Activity.MODE_PRIVATE);
			Editor editor= mySharedPreferences.edit();
			editor.clear();
			int count = list.size();
			editor.putInt(MyImageInfoHelper.MY_CARE_LIST_COUNT, count);
			editor.putBoolean(MyImageInfoHelper.MY_CARE_LIST_IS_STORDED, true);
			for(int i=0; i<count; i++){
				MyCareItemInfo info = list.get(i);
				editor.putInt(MyImageInfoHelper.MY_CARE_ITEM_TYPE+i, info.getItemType());                //type
				editor.putString(MyImageInfoHelper.MY_CARE_ITEM_USER_PHONE+i, info.getPhone());          //phone
				editor.putString(MyImageInfoHelper.MY_CARE_ITEM_NICK_NAME+i, info.getNickName());        //nickname
				editor.putString(MyImageInfoHelper.MY_CARE_ITEM_REMARK+i, info.getRemark());        //remark
				editor.putString(MyImageInfoHelper.MY_CARE_ITEM_ICON_URL+i, info.getIconUrl());          //iconurl
				editor.putString(MyImageInfoHelper.MY_CARE_ITEM_ICON_NAME+i, info.getIconName());        //icon name
				editor.putLong(MyImageInfoHelper.MY_CARE_ITEM_REC_TS+i, info.getRecUpdateTs());       //最后刷新时间的日期
				editor.putBoolean(MyImageInfoHelper.MY_CARE_ITEM_IS_OFFI+i, info.getIsOfficial()); //是否为官方账号
				editor.putString(MyImageInfoHelper.MY_CARE_ITEM_PROVINCE+i, info.getProvince());
				editor.putString(MyImageInfoHelper.MY_CARE_ITEM_CITY+i, info.getCity());
				editor.putInt(MyImageInfoHelper.MY_CARE_ITEM_FANS_COUNT+i, info.getFansCount());
				editor.putInt(MyImageInfoHelper.MY_CARE_ITEM_WORKS_COUNT+i, info.getWorksCount());
			}
			editor.commit();
		}catch (Exception e){
			
			// On any failure, for example a null item, the first edit was never committed. This
			// fresh edit then wipes the file, so the reader sees no stored list and returns an
			// empty one.
			SharedPreferences mySharedPreferences = c.getSharedPreferences("SpMyCareListInfo" + myPhone, Activity.MODE_PRIVATE);
			Editor editor= mySharedPreferences.edit();
			editor.clear();
			editor.commit();
		
		}
	}
		
	/**
	 * Refills the caller's list in place and returns it. When the stored marker is absent or
	 * false, the list comes back empty.
	 */
	public synchronized static CopyOnWriteArrayList<MyCareItemInfo> getCareListInfoFromLocal(Context c, 
			String myPhone, CopyOnWriteArrayList<MyCareItemInfo> list) {
		try{
			list.clear();
			SharedPreferences mySharedPreferences = c.getSharedPreferences("SpMyCareListInfo" + myPhone, Activity.MODE_PRIVATE);
			if (mySharedPreferences.getBoolean(MY_CARE_LIST_IS_STORDED, false)){
				int count =mySharedPreferences.getInt(MY_CARE_LIST_COUNT, 0);
				for(int i=0; i<count; i++){
					int type=        mySharedPreferences.getInt    (MY_CARE_ITEM_TYPE+i       ,  0);
					String carePhone = mySharedPreferences.getString(MY_CARE_ITEM_USER_PHONE+i, "");
					String careNickName= mySharedPreferences.getString(MY_CARE_ITEM_NICK_NAME+i , "");
					String careIconUrl=  mySharedPreferences.getString(MY_CARE_ITEM_ICON_URL+i , "");
					String careIconName= mySharedPreferences.getString(MY_CARE_ITEM_ICON_NAME+i, "");
					// An absent official marker reads as true, and a missing timestamp falls back
					// to the fixed long below.
					boolean isOfficial = mySharedPreferences.getBoolean(MY_CARE_ITEM_IS_OFFI+i, true);
					String  careRemark  =mySharedPreferences.getString(MY_CARE_ITEM_REMARK+i  , "");
					String provinceStr=  mySharedPreferences.getString(MY_CARE_ITEM_PROVINCE+i, "");
					String cityStr    =mySharedPreferences.getString(MY_CARE_ITEM_CITY+i,"");
					int fansCount = mySharedPreferences.getInt(MY_CARE_ITEM_FANS_COUNT+i, 0);
					int worksCount = mySharedPreferences.getInt(MY_CARE_ITEM_WORKS_COUNT+i, 0);
					long careUpdateTs=   mySharedPreferences.getLong   (MY_CARE_ITEM_REC_TS+i   , 20150101000000l);
					MyCareItemInfo mMyCareItemInfo = new MyCareItemInfo(carePhone, careNickName, careRemark, careIconUrl, careIconName, careUpdateTs, isOfficial);
					mMyCareItemInfo.setProvinceAndCity(provinceStr, cityStr);
					mMyCareItemInfo.setFansAndWorksCount(fansCount, worksCount);
					mMyCareItemInfo.setItemType(type);
					list.add(mMyCareItemInfo);
				}
				return list;
			}
		}
		catch(Exception e){
			// On an exception the list is cleared instead of returned partly filled, so callers
			// get either every stored item or none.
			list.clear();
		}
		return list;
	}
}
