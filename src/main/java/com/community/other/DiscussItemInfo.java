/*
 * Carries one discussion entry for display, such as a comment, a reply or an entry of the
 * film-comment kind, told apart by the int type field. Each use picks the constructor matching its
 * data and then fills the rest through setters: like flags, reply count, reply target,
 * verification, image URL and location. Content arrives either URL-encoded or already decoded. A
 * reply can hang off the entry through replyInfo, forming a chain of the same class.
 */
package com.community.other;

import com.pelnoren.subtitle.MySubTitle;

import java.net.URLDecoder;

public class DiscussItemInfo {

	int type = 0;	
	/**
	 * -1 is kept by the no-argument, type-only and film constructors, so it marks an entry built
	 * without a discussion ID.
	 */
	int discussID = -1;
	private String phoneStr = "";
	private String nickNameStr = "";
	private String iconUrlStr = "";
	private String iconNameStr = "";
	private String recTs = "";//可能有很多含义
	private String province = "";
	private String city = "";
	private int likeCount = 0;
	private String discussContent = "";
	//专门用来给某个人回复时，保存回复给谁的信息
	private String phoneWhoReplyTo = "";
	private String nameWhoReplyTo = "";
	
	//是否有多张约会图片，如果有，这里可以是2
	private int multiImgSize = 1;
	/*电影地址URL*/
	private String mStrFilmUrl = "";
	/*电影唯一名称*/
	private String mStrFilmUniqName = "";
	/*发布的日期，如：2010 05 08, 则为20100508*/
	private int myDate = 0;
	/*发布的时间，如：15:20:35，则为152035*/
	private String myTime = "";
	/*电影字幕类*/
	private MySubTitle mMySubTitle = null;
	/*用户对于电影的评论*/
	private String comment = "";
	/**
	 * imgType stays 3 unless the film constructor supplies another value.
	 */
	private int imgType = 3;
	
	/*对于评论来说，要去获取评论本身的回复总数*/
	private int replyCount = 0;
	
	/*是否需要点赞动画*/
	private boolean isNeedAnim = false;
	
	/*我是否已经赞过了*/
	private boolean ifILike = false;
	
	/*发起人是否已经赞过了*/
	private boolean ifAuthorLike = false;
	
	/*对于直接回复本评论的回复内容，要去看看是否原创本人发起的，原创本人可以去查看别人评论*/
	private int originalId = 0;
	
	/*对于直接回复本评论的回复内容，要去看看本人的发起是什么*/
	private String myReplyInfo = "";
	/*是否认证*/
	private int ifVerify = 0;
	
	/*对于约会评论来说，这里表示的是图片的URL，对于搭讪来说，这个是空*/
	private String imgUrl = "";
	
	/*位置信息*/
	private String locationDesc = "";
    private String locationAddr = "";
    private double latitude = 0.0d;
    private double longitude = 0.0d;
    private String poiIdGaode = "";    

    /**
     * Points to another DiscussItemInfo, so replies nest as a linked chain; it stays null until
     * setReplyInfo is called.
     */
    private DiscussItemInfo replyInfo;	
    
    public void setReplyInfo( DiscussItemInfo replyInfo ) {    	
    	this.replyInfo = replyInfo;
    }
    
    public DiscussItemInfo getReplyInfo(){
    	return replyInfo;    	
    }
    
    public DiscussItemInfo () {
    	
    }
    /*对于整合电影评论而已*/
    public DiscussItemInfo( int type ) {
        this.type = type;
    }    
    
    /*对于整合电影评论而已*/
    public DiscussItemInfo( int type, MySubTitle mMySubTitle, String mStrFilmUrl, String mStrFilmUniqName, int myDate, String myTime, String comment, int imgType ) {
    	// Only type and the film fields are set here; user fields keep their empty defaults and
    	// discussID stays -1.
    	this.type = type;
    	this.mMySubTitle = mMySubTitle;
    	this.mStrFilmUrl = mStrFilmUrl;
    	this.mStrFilmUniqName = mStrFilmUniqName;
    	this.myDate = myDate;
    	this.myTime = myTime;
    	this.comment = comment;
    	this.imgType = imgType;
    }
    
    /**
     * Short form: only ID, phone, nickname and recTs are set, leaving icons, location and
     * likeCount at their defaults.
     */
    public DiscussItemInfo( int discussID, String phoneStr, String nickNameStr, String recTs ) {
	    this.discussID = discussID;
	    this.phoneStr = phoneStr;
	    this.nickNameStr = nickNameStr;
	    this.recTs = recTs;
	    
    }
    
    //评论用这个
    public DiscussItemInfo( int discussID, String phoneStr, String nickNameStr, String iconUrlStr, String iconNameStr, String recTs, int likeCount, String province, String city, int type ) {
	    this.discussID = discussID;
	    this.phoneStr = phoneStr;
	    this.nickNameStr = nickNameStr;
	    this.iconUrlStr = iconUrlStr;
	    this.iconNameStr = iconNameStr;
	    this.recTs = recTs;
	    this.likeCount = likeCount;
	    this.province = province;
	    this.city = city;
	    this.type = type;
    }
    
    public String getPhoneWhoReplyTo(){
    	
    	return phoneWhoReplyTo;
    }
    
    public void setPhoneWhoReplyTo( String phoneWhoReplyTo ){
    	this.phoneWhoReplyTo = phoneWhoReplyTo;    	
    }
    
    public String getNameWhoReplyTo(){
    	
    	return nameWhoReplyTo;
    }
    
    public void setNameWhoReplyTo( String nameWhoReplyTo ){
    	this.nameWhoReplyTo = nameWhoReplyTo;    	
    }    
	
    public void setMultiImgSize( int size ){
    	multiImgSize = size;    	
    }
    
    public int getMultiImgSize(){
    	return multiImgSize;
    }

    public String getFilmUrl() {
        // A null film URL passed to the film constructor is read back as an empty string, so
        // callers need no null check.
        return mStrFilmUrl==null ? "" : mStrFilmUrl;
    }
	
    public String getFilmUniqName() {
        return mStrFilmUniqName==null ? "" : mStrFilmUniqName;
    }
    
    public  int getDate() {
    	return myDate;
    }
    
    public String getTime() {
    	return myTime;
    }
    
    public MySubTitle getMySubTitle() {
    	// Creates an empty MySubTitle on first access when none was supplied, so this getter never
    	// returns null; the same instance is kept for later calls.
    	if( mMySubTitle == null ) mMySubTitle = new MySubTitle();
    	return mMySubTitle;    	
    }
    
    public String getComment() {
    	return comment;
    }
    
    public int getImgType() {
    	return imgType;
    }
    
    public void setReplyCount( int count ){
    	replyCount = count;    	
    }
    
    public int getReplyCount(){    	
    	return replyCount;    	
    }
    
    /**
     * The flag is carried between setting and reading; the getter does not reset it.
     */
    public void setIsNeedAnim( boolean needAnim ){
    	isNeedAnim = needAnim;    	
    }
    
    public boolean getIsNeedAnim( ){
    	return isNeedAnim;    	
    }    
	
	public int getDiscussId(){		
		return discussID;		
	}
    
	public void setIfILike( int like ){
		// Only the value 1 marks the entry as liked by the current user; 0, -1 or any other number
		// clears the flag.
		if( like == 1 )
	    	ifILike = true;
		else 
	    	ifILike = false;		
	}	
    
	public boolean getIfILike( ){					
		return ifILike;		
	}
    
	public void setIfAuthorLike( int like ){
		// Same mapping as setIfILike: 1 becomes true, anything else false.
		if( like == 1 )
			ifAuthorLike = true;
		else
			ifAuthorLike = false;		
	}
    
	public boolean getIfAuthorLike( ){							
		return ifAuthorLike;		
	}
	
	//首先解码
	public void setEncodedDiscussContent( String discussContent ){
		try {
			// URL-decodes with UTF-8, so "a%20b+c" becomes "a b c". A malformed escape such as a
			// lone % throws and leaves the content empty rather than keeping the raw text.
			this.discussContent = URLDecoder.decode(discussContent, "UTF-8");
		} catch (Exception e) {
			this.discussContent = "";
		}
	}
	
	public void setDecodedDiscussContent( String discussContent ){
		// Stores the text as given, for callers that already hold decoded content. Passing this
		// text to the encoded setter would decode it a second time.
		this.discussContent = discussContent;		
	}
	
	public String getDiscussContent(){							
		return discussContent;		
	}
    
	public int getType(){							
		return type;		
	}
	
	public String getPhone(){							
		return phoneStr;		
	}
	
	public String getNickName(){							
		return nickNameStr;		
	}
	
	public String getIconUrl(){							
		return iconUrlStr;		
	}
	
	public String getIconName(){							
		return iconNameStr;		
	}
	
	public String getRecUpdateTs(){							
		return recTs;		
	}
	
	public String getProvince(){							
		return province;		
	}
	
	public String getCity(){							
		return city;		
	}
	
	public int getLikeCount(){							
		return likeCount;		
	}
	
	public void setLikeCount( int count ){							
		likeCount = count;		
	}

	public int getOriginalId() {
		return originalId;
	}

	public void setOriginalId(int originalId) {
		this.originalId = originalId;
	}

	public void setMyReplyInfo(String myReplyInfo) {
		this.myReplyInfo = myReplyInfo;		
	}
	
	public String getMyReplyInfo( ){							
		return myReplyInfo;		
	}	

	public void setIfVerify(int ifVerify) {
		this.ifVerify = ifVerify;
	}
	
	public int getIfVerify( ){							
		return ifVerify;		
	}
	
	public void setDiscussImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}
	
	public String getDiscussImgUrl(){							
		return imgUrl;		
	}
	
    /**
     * Sets all five location fields together; latitude and longitude read 0.0 until this is
     * called.
     */
    public void setLocationInfo(String locationDesc, String locationAddr, double latitude, double longitude,
            String poiGaodeId) {
        this.locationDesc = locationDesc;
        this.locationAddr = locationAddr;
        this.latitude = latitude;
        this.longitude = longitude;
        this.poiIdGaode = poiGaodeId;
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
	
    public String getPoiIdGaode() {
        return poiIdGaode;
    }
    
}
