/*
 * Mutable holder for one chat message: sender phone, time, status, content type and the payload
 * for that type. The payload may be image, location, voice text, video, quote or recall data. Each
 * constructor fills a different subset, and the rest keep defaults: -1 for id, num and
 * fileLengthByte, 0 for time, and empty strings. The image and video URL getters pass the stored
 * URL through BaiduBosStorageUtil on every read. Two static factories build instances from
 * ActivityMsgInfo.
 */
package com.community.chat;

import android.graphics.Bitmap;

import com.community.appointment.ActivityMsgInfo;
import com.community.other.BaiduBosStorageUtil;
import com.community.other.MyUserInfo;

public class ChatInfo {
	
	public ChatInfo(){
		
	}
	
	/**
	 * Image, location and text fields keep their empty defaults. A type-4 item built this way has
	 * no width and height for ChatImgListDialog to parse.
	 */
	public ChatInfo(int num,long time,String phone,int status,int contentType){
		this.num=num;
		this.time=time;
		this.phone=phone;
		this.status=status;
		this.contentType=contentType;
	}
	
	/**
	 * Full form for image and location messages; id stays -1 until setId is called.
	 */
	public ChatInfo(int num,long time,String phone,
			        int status,int contentType,
			        String imgName,String imgUrl,
			        String locationDesc,String locationAddr,
			        double latitude,double longitude){
		this.num=num;
		this.time=time;
		this.phone=phone;
		this.status=status;
		this.contentType=contentType;
		this.imgName=imgName;
		this.imgUrl=imgUrl;
		this.locationDesc=locationDesc;
		this.locationAddr=locationAddr;
		this.latitude=latitude;
		this.longitude=longitude;
	}
	
	/**
	 * Used by getChatInfo; num stays -1, time stays 0 and phone stays empty.
	 */
	public ChatInfo(int contentType,String imgName,String imgUrl){
		this.contentType=contentType;
		this.imgName=imgName;
		this.imgUrl=imgUrl;
	}
	
	/**
	 * Local image entry; contentType stays 0 and no URL is set.
	 */
	public ChatInfo(String imgPath){
		this.imgPath=imgPath;
	}
	
	/**
	 * The only way to set imgBmp, since it has no setter.
	 */
	public ChatInfo(String imgPath,Bitmap imgBmp){
		this.imgPath=imgPath;
		this.imgBmp=imgBmp;
	}
	
	private long myInfoflag=0;
	private int id=-1;
    private String content="";
    /**
     * Read by ChatImgListDialog as a digit string whose first eight characters form the day key.
     */
    private long time;
    private boolean isAnim=false;
    private boolean isShowTime=false;
    private String phone="";
    
    private int num=-1;
    private int status=0;
    
    private boolean voicePlayed=false;
    private Bitmap imgBmp=null;
    
    private int contentType=0;
    /**
     * For content type 4, ChatImgListDialog takes the last two underscore-separated parts as pixel
     * width and height.
     */
    private String imgName="";
    private String imgPath="";
    /**
     * Stored as given; getImgUrl converts it on each read.
     */
    private String imgUrl="";
    
    private String locationDesc="";
    private String locationAddr="";
    private double latitude=0,longitude=0;
    private MyUserInfo myUserInfo=null;
    
    private long recallTs=0;
    private int isRecall=0;
    private int type=0;
    
    private String voiceContent="";
    private boolean showVoiceContent=false;
    private boolean showVoiceContentAnim=false;
    
    private String videoLocalPath="";
    private String videoUrl="";
    
    private String poiIdGaode="";
    
    private String shareUsrPhone="";
    private String quotePhone="";
    private int quoteId=0;
    
    private boolean enshrined=false;
    /**
     * -1 until setFileLengthByte is called.
     */
    private long fileLengthByte=-1;
    
    private boolean generatedAIMsg=false;
    
    public boolean getVoicePlayed(){
 		return voicePlayed;
 	}
 	
 	public void setVoicePlayed(boolean b){
 		voicePlayed=b;
 	}
 	
 	public Bitmap getImgBmp(){
 		return imgBmp;
 	}
    
    public void setContentType(int i){
    	contentType=i;
    }
    
    public int getContentType(){
    	return contentType;
    }
    
    public void setImgPath(String s){
    	imgPath=s;
    }
    
    public void setImgName(String s){
    	imgName=s;
    }
    
    public void setImgUrl(String s){
    	imgUrl=s;
    }
    
    public String getImgName(){
    	return imgName;
    }
    
    public String getImgPath(){
    	return imgPath;
    }
    
    public String getImgUrl(){
    	// The conversion is applied on every call and never stored, so the getter may return a
    	// different string from the one given to setImgUrl.
    	return BaiduBosStorageUtil.transferBaiduCloudUrlStr(imgUrl);
    }
    
    public String getLocationDesc(){
    	return locationDesc;
    }
    
    public String getLocationAddr(){
    	return locationAddr;
    }
    
    public double getLatitude(){
    	return latitude;
    }
    
    public double getLongitude(){
    	return longitude;
    }
    
    public MyUserInfo getMyUserInfo(){
    	return myUserInfo;
    }
    
    public void setMyUserInfo(MyUserInfo m){
    	myUserInfo=m;
    }
    
    public void setLocationInfo(String desc,String addr,double lat,double lon){
    	locationDesc=desc;
    	locationAddr=addr;
    	latitude=lat;
    	longitude=lon;
    }
    
    public long getRecallTs(){
    	return recallTs;
    }
    
    public void setRecallTs(long l){
    	recallTs=l;
    }
    
    public void setIsRecall(int i){
    	isRecall=i;
    }
    
    public int getIsRecall(){
    	return isRecall;
    }
    
    public void setStatus(int i){
    	status=i;
    }
    
    public void setContent(String s){
	     // The assignment stores null as null; the empty default is not restored.
	     try{
		     content=s;
	     }catch(Exception e){
		     content="";
	     }
    }
    
    public int getStatus(){
    	return status;
    }
    
    public int getNum(){
    	return num;
    }
    
    public void setMyInfoFlag(long l){
    	myInfoflag=l;
    }
    
    public long getMyInfoFlag(){
    	return myInfoflag;
    }
    
    public void setType(int s){
		 type=s;
	}
	
	public int getType(){
		return type;
	}
    
    public void setId(int s){
		 id=s;
	}
	
	public int getId(){
		return id;
	}
	
	public String getContent(){
		return content;
	}
	
	public long getTime(){
		return time;
	}
	
	public boolean getIsAnim(){
		return isAnim;
	}
	
	public void setIsAnim(boolean b){
		isAnim=b;
	}
	
	public boolean getIsShowTime(){
		return isShowTime;
	}
	
	public void setIsShowTime(boolean b){
		isShowTime=b;
	}
	
	public String getPhone(){
		return phone;
	}
	
	public void setVoiceContent(String s){
		voiceContent=s;
	}
	
	public String getVoiceContent(){
		return voiceContent;
	}
	
	public void setShowVoiceContent(boolean b){
		showVoiceContent=b;
	}
	
	public boolean getShowVoiceContent(){
		return showVoiceContent;
	}
	
	public void setShowVoiceContentAnim(boolean b){
		showVoiceContentAnim=b;
	}
	
	public boolean getShowVoiceContentAnim(){
		return showVoiceContentAnim;
	}
	
	public String getVideoLocalPath(){
		return videoLocalPath;
	}
	
	public void setVideoLocalPath(String s){
		videoLocalPath=s;
	}
	
	public String getVideoUrl(){
    	// Like getImgUrl, the stored value is converted on every read.
    	return BaiduBosStorageUtil.transferBaiduCloudUrlStr(videoUrl);
    }
	
	public void setVideoUrl(String s){
		videoUrl=s;
	}
	
	public String getPoiIdGaode(){
		return poiIdGaode;
	}
	
	public void setPoiIdGaode(String s){
		poiIdGaode=s;
	}
	
	public String getShareUsrPhone(){
		return shareUsrPhone;
	}
	
	public void setShareUsrPhone(String s){
		shareUsrPhone=s;
	}
	
	public String getQuotePhone(){
		return quotePhone;
	}
	
	public void setQuotePhone(String s){
		quotePhone=s;
	}
	
	public int getQuoteId(){
		return quoteId;
	}
	
	public void setQuoteId(int i){
		quoteId=i;
	}
	
	public boolean getEnshrined(){
		return enshrined;
	}
	
	public void setEnshrined(boolean b){
		enshrined=b;
	}
	
	public long getFileLengthByte(){
		return fileLengthByte;
	}
	
	public void setFileLengthByte(long l){
		fileLengthByte=l;
	}
	
	public boolean getGeneratedAIMsg(){//true：该信息是AI自动生成的
		return generatedAIMsg;
	}
	
	public void setGeneratedAIMsg(boolean b){
		generatedAIMsg=b;
	}
	
	/**
	 * Copies content, place id, location and file size from the activity message. Sender, time and
	 * num keep their defaults.
	 */
	public static ChatInfo getChatInfo(ActivityMsgInfo info){
		
		ChatInfo mChatInfo=new ChatInfo(info.getContentType(),info.getImgName(),info.getImgUrl());
		mChatInfo.setContent(info.getMsg());
		mChatInfo.setPoiIdGaode(info.getPoiIdGaode());
		mChatInfo.setLocationInfo(info.getLocationDesc(),info.getLocationAddr(),info.getLatitude(),info.getLongitude());
		mChatInfo.setFileLengthByte(info.getFileLengthByte());
		// For video (content type 8) the URL is the image URL minus its last four characters plus
		// ".mp4", e.g. "a/clip.jpg" becomes "a/clip.mp4". A URL shorter than four characters
		// throws.
		if(info .getContentType()==8){
			mChatInfo.setVideoUrl(info.getImgUrl().substring(0,info.getImgUrl().length()-4)+".mp4");
		}
		
	    return mChatInfo;
	}
	
	public static ChatInfo getQuestionChatInfo(ActivityMsgInfo info){
		
		// Only the content type and the share extra text are carried over; image fields stay
		// empty.
		ChatInfo mChatInfo=new ChatInfo(info.getContentType(),"","");
		mChatInfo.setContent(info.getShareExtraInfo());
		
	    return mChatInfo;
	}
}
