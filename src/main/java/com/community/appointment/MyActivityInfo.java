/*
 * Holds one activity invitation or chat group as plain fields with getters and setters and no
 * logic of its own. Three constructors fill different subsets: the 13-argument one is the only way
 * to set autoIncrementId, status and recTime. The 10-argument one sets location, schedule and
 * description, and the chat-group one sets id, eventFlag, name and description. Several fields
 * start at sentinel values so an unset value can be told apart: distance, centerDistance and
 * needAgreement all begin at -1.
 */
package com.community.appointment;

import com.community.other.MyUserInfo;

import org.json.JSONObject;

public class MyActivityInfo {
	/**
	 * From here through recTime no field has a setter; values come only from the constructors and
	 * otherwise stay at their defaults.
	 */
	private int autoIncrementId;
	//邀约id
	private String invitationId = "";
	//纬度
	private double latitude;
	//经度
	private double longitude;
	//约会活动的日期
	private String activityDate = "";
	//约会活动的时间
	private int activityTime;
	//最大接待人数
	private int peopleCount;
	//花销支付方式
	private int payment;
	//活动描述
	private String desc = "";
	//希望能认识的异性属性
	private int otherSex;
	//活动类型
	private int activityType;
	//活动状态
	private int status;
	private String recTime = "";
	private MyUserInfo organizer;
	private boolean isFull = false;
	private String latestApplyTs = "";
	private String latestMsgTs = "";
	private int applyingCount;
	
	/**
	 * Both distances stay -1 until their setters are called, so a real distance of 0 can be told
	 * apart from no distance.
	 */
	private float distance = -1;
	private float centerDistance = -1;
	private boolean available = true;
	/**
	 * Null until setActivityInfoJson is called; the getter returns the same object the caller
	 * passed in.
	 */
	private JSONObject activityInfoJson = null;
	private String chatGroupName = "",chatGroupDesc = "";
	private int poiId = 0;
	private String atMeTs = "";
	private String poiIdGaode = "";

	//活动分类标识
	public static final int EVENT_FLAG_COMMON = 1;
	/**
	 * Possible values for eventFlag; only the chat-group constructor and setEventFlag change it
	 * from EVENT_FLAG_COMMON.
	 */
	public static final int EVENT_FLAG_STUDY = 2;
	public static final int EVENT_FLAG_GROUP = 3;
	public static final int EVENT_FLAG_USR_GROUP = 4;
	private int eventFlag = EVENT_FLAG_COMMON;
	private boolean organizerOnline = false;
	
	private boolean isEnglish = false;
	
	/**
	 * Three states: -1 means never set, 0 means set to false, 1 means set to true by
	 * setNeedAgreement.
	 */
	private int needAgreement = -1;

	public MyActivityInfo() {

	}
	
	public void setDistance(float distance) {
		this.distance = distance;
	}
	public float getDistance() {
		return distance;
	}
	
	public void setCenterDistance(float centerDistance) {
		this.centerDistance = centerDistance;
	}
	public float getCenterDistance() {
		return centerDistance;
	}
	
	/**
	 * Starts true, so an object counts as available until setAvailable(false) is called.
	 */
	public boolean getAvailable() {
		return available;
	}
	public void setAvailable(boolean available) {
		this.available = available;
	}
	
	public JSONObject getActivityInfoJson() {
		return activityInfoJson;
	}
	public void setActivityInfoJson(JSONObject activityInfoJson) {
		this.activityInfoJson = activityInfoJson;
	}
	
	public void setChatGroupName(String chatGroupName) {
		this.chatGroupName = chatGroupName;
	}
	public void setChatGroupDesc(String chatGroupDesc) {
		this.chatGroupDesc = chatGroupDesc;
	}
	public String getChatGroupName() {
		return chatGroupName;
	}
	public String getChatGroupDesc() {
		return chatGroupDesc;
	}
	
	public void setLatestMsgTs(String latestMsgTs) {
		this.latestMsgTs = latestMsgTs;
	}
	public String getLatestMsgTs() {
		return latestMsgTs;
	}
	public void setLatestApplyTs(String latestApplyTs) {
		this.latestApplyTs = latestApplyTs;
	}
	public String getLatestApplyTs() {
		return latestApplyTs;
	}
	
	public void setApplyingCount(int applyingCount) {
		this.applyingCount = applyingCount;
	}
	public int getApplyingCount() {
		return applyingCount;
	}
	
	public void setIsFull(boolean isFull) {
		this.isFull = isFull;
	}
	public boolean getIsFull() {
		return isFull;
	}
	
	public int getOtherSex() {
		return otherSex;
	}
	public int getAutoIncrementId() {
		return autoIncrementId;
	}
	public String getInvitationId() {
		return invitationId;
	}
	public double getLatitude() {
		return latitude;
	}
	public double getLongitude() {
		return longitude;
	}
	public String getActivityDate() {
		return activityDate;
	}
	public int getActivityTime() {
		return activityTime;
	}
	public int getPeopleCount() {
		return peopleCount;
	}
	public int getPayment() {
		return payment;
	}
	public void setDesc(String desc) {
		this.desc = desc;
	}
	public String getDesc() {
		return desc;
	}
	public int getActivityType() {
		return activityType;
	}
	public int getStatus() {
		return status;
	}
	//接收时间
	public String getRecTime() {
		return recTime;
	}
	
	public void setOrganizer(MyUserInfo organizer) {
		this.organizer = organizer;
	}
	public MyUserInfo getOrganizer() {
		return organizer;
	}
	
	public void setPoiId(int poiId) {
		this.poiId = poiId;
	}
	public int getPoiId() {
		return poiId;
	}

	public void setAtMeTs(String atMeTs) {
		this.atMeTs = atMeTs;
	}
	public String getAtMeTs() {
		return atMeTs;
	}
	
	public void setPoiIdGaode(String poiIdGaode) {
		this.poiIdGaode = poiIdGaode;
	}
	public String getPoiIdGaode() {
		return poiIdGaode;
	}
	
	/**
	 * The only constructor that sets autoIncrementId, status and recTime; eventFlag and every
	 * field declared after recTime keep their defaults.
	 */
	public MyActivityInfo(int autoIncrementId, String invitationId,
			double latitude, double longitude, String activityDate,
			int activityTime, int peopleCount,int payment,
			String desc, int otherSex, int activityType,int status,String recTime) {
		super();
		this.autoIncrementId = autoIncrementId;
		this.invitationId = invitationId;
		this.latitude = latitude;
		this.longitude = longitude;
		this.activityDate = activityDate;
		this.activityTime = activityTime;
		this.peopleCount = peopleCount;
		this.payment = payment;
		this.desc = desc;
		this.otherSex = otherSex;
		this.activityType = activityType;
		this.status = status;
		this.recTime = recTime;
	}
	
	/**
	 * Leaves autoIncrementId and status at 0 and recTime empty, because no setter exists for them.
	 */
	public MyActivityInfo(String invitationId,double latitude,
			double longitude,String activityDate,
			int activityTime,int peopleCount,int payment,
			String desc,int otherSex,int activityType) {
		this.invitationId = invitationId;
		this.latitude = latitude;
		this.longitude = longitude;
		this.activityDate = activityDate;
		this.activityTime = activityTime;
		this.peopleCount = peopleCount;
		this.payment = payment;
		this.desc = desc;
		this.otherSex = otherSex;
		this.activityType = activityType;
	}

	//聊天群创建
	public MyActivityInfo(String invitationId,int eventFlag,String chatGroupName,String chatGroupDesc) {
		this.invitationId = invitationId;
		this.eventFlag = eventFlag;
		this.chatGroupName = chatGroupName;
		this.chatGroupDesc = chatGroupDesc;
	}

	public void setEventFlag(int eventFlag) {
		this.eventFlag = eventFlag;
	}
	public int getEventFlag() {
		return eventFlag;
	}
	
	public void setOrganizerOnline(boolean organizerOnline) {
		this.organizerOnline = organizerOnline;
	}
	public boolean getOrganizerOnline() {
		return organizerOnline;
	}
	
	public void setIsEnglish(boolean isEnglish) {
		this.isEnglish = isEnglish;
	}
	public boolean getIsEnglish() {
		return isEnglish;
	}
	
	/**
	 * Turns the boolean into 0 or 1, so after any call getNeedAgreement never returns -1 again.
	 */
	public void setNeedAgreement(boolean needAgreement) {
		this.needAgreement = 0;
		if (needAgreement) {
			this.needAgreement = 1;
		}
	}
	public int getNeedAgreement() {
		return needAgreement;
	}
}
