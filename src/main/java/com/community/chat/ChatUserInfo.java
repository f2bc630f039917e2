/*
 * A mutable record for one row of the chat list, which can be a single contact or a group. It
 * holds the icon, nickname, latest message text and time, and unread count, plus group, event and
 * share attributes. Values arrive through the constructor and setters and are read back by
 * getters, with no validation. The latest message can be stored as plain text or URL-decoded
 * first.
 */
package com.community.chat;

import java.net.URLDecoder;

public class ChatUserInfo {
	private String phone="";//用户手机号
	private int unreadNum=0;//未读信息个数
	private String iconUrl="";//图标的url链接
	private String iconName="";//图标的文件名
	private String nickname="";//昵称
	private String latestChat="";//最近聊天记录
	/**
	 * Province and city start as the literal text "null", but setProvinceAndCity turns a null
	 * argument into an empty string. Callers therefore see "null" only when that setter was never
	 * called.
	 */
	private String province="null";//省份
	private String city="null";//城市
	/**
	 * Has no initializer, so it stays 0 when the no-argument constructor is used.
	 */
	private long time;//最新消息发送的时间
	private boolean clearLatestChatFlag=false;//删除最近消息的标志
	private int ifVerify=0;//实名认证状态
	private boolean top=false;
	private boolean isGroup=false;
	private String groupDesc="";	//分组描述
	private String ownerName="";	//组主名称
	private int eventFlag=3;	//活动状态
	private int enshrinedCount=0;
	public static final int SHARE_TYPE_EVENT_ENTRY=0;//表示要发送的是活动条目链接
	public static final int SHARE_TYPE_CHAT_AND_GROUP=1;//表示要发送的是普通聊天或分组聊天记录
	public static final int SHARE_TYPE_EVENT=2;//表示要发送的是活动条目
	/**
	 * setShareType does not check its argument, so this can hold values other than the three
	 * SHARE_TYPE constants.
	 */
	private int shareType=SHARE_TYPE_CHAT_AND_GROUP;
	private int groupMemberCount=0;	//群成员个数
	private boolean groupNeedAgreement=true;//需要组主同意

	public ChatUserInfo(){

	}
	/**
	 * Stores the five arguments as given, nulls included; every other field keeps its declared
	 * default.
	 */
	public ChatUserInfo(String phone,long time,String iconUrl,String iconName,String nickname){
		this.phone=phone;
		this.time=time;
		this.iconUrl=iconUrl;
		this.iconName=iconName;
		this.nickname=nickname;
	}
	public void setProvinceAndCity(String province,String city){
    	this.province=(province==null)?"":province;
    	this.city=(city==null)?"":city;
    }
    public String getProvince(){
    	return this.province;
    }
    public String getCity(){
    	return this.city;
    }
	public void setUnreadNum(int num){
		this.unreadNum=num;
	}
	/**
	 * Decodes percent escapes and '+' as UTF-8, so "hi%20there+x" becomes "hi there x". On any
	 * exception the text becomes empty instead of keeping its old value; this includes a null
	 * argument or a malformed escape such as "%zz".
	 */
	public void setEncodedLatestChat(String latestChat){
		try {
			this.latestChat= URLDecoder.decode(latestChat, "UTF-8");
		} catch (Exception e) {
			this.latestChat="";
		}
	}
	/**
	 * Stores the text unchanged, so pass text that is already plain rather than URL-encoded.
	 */
	public void setOriLatestChat(String latestChat){
		this.latestChat=latestChat;
	}
	public String getLatestChat(){
		return this.latestChat;
	}
	public void setClearLatestChatFlag(boolean flag){
		this.clearLatestChatFlag=flag;
	}
	public boolean getClearLatestChatFlag(){
		return this.clearLatestChatFlag;
	}
	public String getPhone(){
		return this.phone;
	}
	public long getTime(){
		return this.time;
	}
	public int getUnreadNum(){
		return this.unreadNum;
	}
	public String getIconUrl(){
		return this.iconUrl;
	}
	public String getIconName(){
		return this.iconName;
	}
	public void setIconName(String iconName){
		this.iconName=iconName;
	}
	public String getNickname(){
		return this.nickname;
	}
	public void setNickname(String nickname){
		this.nickname=nickname;
	}
    public void setIfVerify(int ifVerify){
    	this.ifVerify=ifVerify;
    }
    public int getIfVerify(){
    	return this.ifVerify;
    }
    public void setTop(boolean top){
    	this.top=top;
    }
    public boolean getTop(){
    	return this.top;
    }
    public void setIsGroup(boolean isGroup){
    	this.isGroup=isGroup;
    }
    public boolean getIsGroup(){
    	return this.isGroup;
    }
 	public void setGroupDesc(String groupDesc){
		this.groupDesc=groupDesc;
	}
	public String getGroupDesc(){
		return this.groupDesc;
	}
    public void setOwnerName(String ownerName){
    	this.ownerName=ownerName;
    }
    public String getOwnerName(){
    	return this.ownerName;
    }
    public void setEventFlag(int eventFlag){
    	this.eventFlag=eventFlag;
    }
    public int getEventFlag(){
    	return this.eventFlag;
    }
    public void setEnshrinedCount(int enshrinedCount){
    	this.enshrinedCount=enshrinedCount;
    }
    public int getEnshrinedCount(){
    	return this.enshrinedCount;
    }
	public void setShareType(int shareType){
		this.shareType=shareType;
	}
	public int getShareType(){
		return this.shareType;
	}
	public void setGroupMemberCount(int groupMemberCount){
    	this.groupMemberCount=groupMemberCount;
    }
	public int getGroupMemberCount(){
		return this.groupMemberCount;
	}

	public void setGroupNeedAgreement(boolean groupNeedAgreement){
		this.groupNeedAgreement=groupNeedAgreement;
	}
	public boolean getGroupNeedAgreement(){
		return this.groupNeedAgreement;
	}
}
