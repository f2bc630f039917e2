/*
 * Holds one chat-style message record: its sender, text, content type, optional image, video,
 * location and file-size details, plus send status and recall state. String fields start as empty
 * strings, so a field that the chosen constructor leaves unset reads as empty rather than null;
 * the user field is the exception and stays null until it is supplied. Every getter except
 * getImgUrl returns the stored value unchanged.
 */
package com.community.appointment;

import com.community.other.BaiduBosStorageUtil;
import com.community.other.MyUserInfo;

public class ActivityMsgInfo {
	
	/**
	 * Boxed Boolean, so the constructors that take showTime can store null here, and a caller that
	 * unboxes the result would then throw.
	 */
	private Boolean showTime = false;
	/**
	 * Stays -1 unless one of the two constructors that take msgId sets it; there is no setter.
	 */
	private int msgId = -1;
	private String rects = "";
	private String msgStr = "";
	
	private MyUserInfo user;
	private boolean isRecall = false;
	
	/**
	 * Defaults to 1; only the twelve-argument constructor and setContentType change it.
	 */
	private int contentType = 1;
	private int localId = -1;
	private String videoOriLocalPath = "";
	private String imgName = "";
	private String imgUrl = "";
	private String locationDesc = "";
	private String locationAddr = "";
	private double latitude = 0.0;
	private double longitude = 0.0;
	
	/**
	 * Possible values of msgStatus; a new object counts as successfully sent until setStatus says
	 * otherwise.
	 */
	public static final int MSM_STATUS_SENDING = 0;
	public static final int MSM_STATUS_SUCCESS = 1;
	public static final int MSM_STATUS_FAILED = -1;
	private int msgStatus = MSM_STATUS_SUCCESS;
	
	private String poiIdGaode = "";
	private int quoteId = 0;
	private long recallTs = 0;
	private String shareExtraInfo = "";
	private String atPhoneNum = "";
	private String uniqueFlag = "";
	private boolean voicePlayed = false;
	/**
	 * -1 until setFileLengthByte is called, so a stored length of 0 stays distinguishable from one
	 * that was never set.
	 */
	private long fileLengthByte = -1;
	
	public ActivityMsgInfo() {
		
	}
	
	/**
	 * Sets only the image fields; msgId stays -1, user stays null and contentType stays 1.
	 */
	public ActivityMsgInfo(String imgName, String imgUrl) {
		this.imgName = imgName;
		this.imgUrl = imgUrl;
	}
	
	public ActivityMsgInfo(int msgId, MyUserInfo user, String msgStr, String rects, Boolean showTime) {
		this.msgId = msgId;
		this.user = user;
		this.msgStr = msgStr;
        this.rects = rects;
        this.showTime = showTime;
	}
	
	/**
	 * Fills every display field in one call; status, recall, quote, sharing and the other
	 * remaining fields keep their defaults.
	 */
	public ActivityMsgInfo(int msgId, MyUserInfo user, String msgStr, String rects,
			 Boolean showTime, int contentType, String imgName, String imgUrl, String locationDesc, String locationAddr,
			 double latitude, double longitude) {
		this.msgId = msgId;
		this.user = user;
		this.msgStr = msgStr;
        this.rects = rects;
        this.showTime = showTime;
        this.contentType = contentType;
        this.imgName = imgName;
        this.imgUrl = imgUrl;
        this.locationDesc = locationDesc;
        this.locationAddr = locationAddr;
        this.latitude = latitude;
        this.longitude = longitude;
	}
	public Boolean getShowTime() {
		return showTime;
	}
	public void setShowTime(Boolean showTime) {
		this.showTime = showTime;
	}
	
	public int getMsgId() {
		return this.msgId;
	}
	
	public String getRecTs() {
		return rects;
	}
	
	public String getMsg() {
		return msgStr;
	}
	
	public void setUser(MyUserInfo user) {
		this.user = user;
	}
	
	public MyUserInfo getUser() {
		return this.user;
	}
	
	public void setIsRecall(boolean isRecall) {
		this.isRecall = isRecall;
	}
	
	public boolean getIsRecall() {
		return this.isRecall;
	}
	
	public void setContentType(int contentType) {
		this.contentType = contentType;
	}
	
	public int getContentType() {
		return this.contentType;
	}
	
	public void setlocalId(int localId) {
		this.localId = localId;
	}
	
	public int getlocalId() {
		return this.localId;
	}
	
	public void setVideoOriLocalPath(String videoOriLocalPath) {
		this.videoOriLocalPath = videoOriLocalPath;
	}
	
	public String getVideoOriLocalPath() {
		return this.videoOriLocalPath;
	}
	
	public void setImgName(String imgName) {
		this.imgName = imgName;
	}
	
	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}
	
	public String getImgName() {
		return this.imgName;
	}
	
	public String getImgUrl() {
		// Not a plain getter: on every call the stored value is passed through
		// BaiduBosStorageUtil.transferBaiduCloudUrlStr, so the result can differ from what
		// setImgUrl stored; getImgName does no such conversion.
		return BaiduBosStorageUtil.transferBaiduCloudUrlStr(this.imgUrl);
	}
	
	public String getLocationDesc() {
		return locationDesc;
	}
	
	public String getLocationAddr() {
		return locationAddr;
	}
	
	public double getLatitude() {
		return latitude;
	}
	
	public double getLongitude() {
		return longitude;
	}
	
	public int getStatus() {
		return this.msgStatus;
	}
	
	public void setStatus(int msgStatus) {
		this.msgStatus = msgStatus;
	}
	
	public String getPoiIdGaode() {
		return poiIdGaode;
	}
	
	public void setPoiIdGaode(String poiIdGaode) {
		this.poiIdGaode = poiIdGaode;
	}
	
	public int getQuoteId() {
		return quoteId;
	}
	
	public void setQuoteId(int quoteId) {
		this.quoteId = quoteId;
	}
	
	public long getRecallTs() {
		return recallTs;
	}
	
	public void setRecallTs(long recallTs) {
		this.recallTs = recallTs;
	}
	
	public String getShareExtraInfo() {
		return shareExtraInfo;
	}
	
	public void setShareExtraInfo(String shareExtraInfo) {
		this.shareExtraInfo = shareExtraInfo;
	}
	
	public String getAtPhoneNum() {
		return atPhoneNum;
	}
	
	public void setAtPhoneNum(String atPhoneNum) {
		this.atPhoneNum = atPhoneNum;
	}
	
	public String getUniqueFlag() {
		return uniqueFlag;
	}
	
	public void setUniqueFlag(String uniqueFlag) {
		this.uniqueFlag = uniqueFlag;
	}
	
	public boolean getVoicePlayed() {
		return voicePlayed;
	}
	
	public void setVoicePlayed(boolean voicePlayed) {
		this.voicePlayed = voicePlayed;
	}
	
	public long getFileLengthByte() {
		return fileLengthByte;
	}
	
	public void setFileLengthByte(long fileLengthKb) {
		this.fileLengthByte = fileLengthKb;
	}
}
