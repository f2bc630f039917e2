/*
 * Holds the state of one row in a post feed: the poster's phone, name, avatar and remark, the
 * image URL and name, a caption object, like, comment, follow and reward counters, location and
 * region, ad and blacklist values, and view flags such as divider, like animation, icon and image
 * animation and the draft comment being edited. itemType selects the row kind and defaults to 1.
 * Most string setters map null to "", and the two comment setters URL-decode their input as UTF-8,
 * falling back to "" when decoding fails. getMySubTitle and getIntroduce change their own fields
 * when read. The image and group lists are handed out and taken in as live references, not copies.
 */
package com.community.other;

import com.community.dialog.UserHomepageDialog;
import com.pelnoren.subtitle.MySubTitle;

import java.net.URLDecoder;
import java.util.ArrayList;

public class MyCommunityItemInfo {
	
	/**
	 * Starts at 1, and every constructor except the no-argument one and the nine-argument one sets
	 * it explicitly.
	 */
	private int itemType=1;
	//用户账户
	private String phone;
	//用户发出照片时间
	private int myDate=0;
	//用户发布时间
	private String myTime="";
	//发布照片的URL
	private String mStrFilmUrl="";
	//电影的tag
	private String mStrFilmUniqName="";
	//用户头像URL
	private String mStrIconUrl="";
	//用户头像tag
	private String mStrIconUniqName="";
	//用户昵称
	private String mStrUserName="";
	//用户的备注
	private String mStrRemark="";
	//照片简介说明
	private MySubTitle mMySubTitle=null;
	//被赞次数
	private int likeCount=0;
	
	//被评论次数
	private int discussCount=0;
	
	//我点赞的状态标识
	private int isMyType=0;
	
	//是否需要滑条修饰信息
	private boolean isNeedDivider=false;
	
	//是否需要点赞动画
	private boolean isNeedLikeAnim=false;
	
	//关注数和被关注数
	private int iCareCount=0;
	private int careMeCount=0;

	//经纬度
	private double latitude=0;
	private double longitude=0;


	//是否有活动标识
	private int hotImgId=0;
	/**
	 * Starts at -1, so a value never set by setIamInBlacklist stays distinct from any 0 or
	 * positive value stored later.
	 */
	private int IamInBlacklist=-1;
	/**
	 * Also starts at -1 until setInBlacklist runs.
	 */
	private int inBlacklist=-1;
	//是否有广告
	private boolean activityFlag=false;
	private String adImgName="";
	private String adImgUrl="";
	private String adUrl="";
	
	//用户性别
	private String sexString="0";
	//用户类型
	private int userType=0;
	
	//朋友说时评论配图定义的字段
	private String comment="";
	//朋友说配图类型
	private int  imgType=3;
	//朋友说配图的地址汉字化字段描述
	private String address="";
	//朋友说配图的省份，城市
	private String province="";
	private String city="";
	//朋友说配图作者的个人说明
	private String introduce="";
	/**
	 * Starts at -1 until setBeFollowedStatus stores a value.
	 */
	private int beFollowed=-1;
	//朋友说配图的第一次作者
	private String firstAuthor="";
	//朋友说被打赏的额度
	private float money=0;
	//图片被赞数目
	private int totallyBeLikedCount=0;
	//用户正在编辑的评论，避免被回收错乱
	private String edittingDiscuss="";
	//朋友说打赏位置
	private int imgReward=0;
	///印象个数
	private int impressionCount=0;
	//朋友给赏
	private int giveReward=0;
	private int openCount=0;
	//心愿单数量
	private int wishListCount=0;
	//热门评论
	private String hotDiscussContent="";
	private String hotDiscussUsrName="";
	private int ifVerify=0;
	private String usrTag="";
	private String poiIdGaode="";
	private boolean ifPoiRecommend=false;
	//标记朋友说是否在loadAllData中被回收了
	private boolean beCleared=false;
	//用来标识控件是否需要启动动画
	private boolean animIcon=true;
	private boolean animImg=true;

	/**
	 * Starts as an empty list, but setImgNameList can replace it with any list, null included, so
	 * callers should not assume it is non-null once set.
	 */
	private ArrayList<String> imgNameList=new ArrayList<>();//富内容图片列表
	/**
	 * Same rule as the name list: initially empty, replaced by reference through setImgUrlList.
	 */
	private ArrayList<String> imgUrlList=new ArrayList<>();

	private String ipRegion="";
	private boolean allowDownload=false;
	private boolean videoDownload=false;
	private String topic0="";
	private int mutualCount=0;
	private int questionCount=0;

	/**
	 * haveFollow, fansCount and onlineGap all start at -1 and stay there until their setters run.
	 */
	private int haveFollow=-1;
	//粉丝数量
	private int fansCount=-1;

	//离线多久了
	private long onlineGap=-1;
	//群组列表
	ArrayList<UserHomepageDialog.GroupInfo> groupList=new ArrayList<>();


	public MyCommunityItemInfo(){
		
	}
	
	public MyCommunityItemInfo(int itemType){
		this.itemType=itemType;
	}

	/**
	 * Sets the kind and the sex string; sexString otherwise defaults to "0".
	 */
	public MyCommunityItemInfo(int itemType,String sexStringl){
		this.itemType=itemType;
		this.sexString=sexStringl;
	}

	/**
	 * phone is stored even when null, because getPhone maps null to "" on read. The other strings
	 * are normalised to "" here. mSubTitle may be null, and getMySubTitle will then create one.
	 */
	public MyCommunityItemInfo(String phone,int itemType,String mStrFilmUrl,String mStrFilmUniqName,
			String mStrIconUrl,String mStrIconUniqName,String mStrUserName,MySubTitle mSubTitle,int date){
		this.phone=phone;
		this.itemType=itemType;
		this.mStrFilmUrl=(mStrFilmUrl==null)?"":mStrFilmUrl;
		this.mStrFilmUniqName=(mStrFilmUniqName==null)?"":mStrFilmUniqName;
		this.mStrIconUrl=(mStrIconUrl==null)?"":mStrIconUrl;
		this.mStrIconUniqName=(mStrIconUniqName==null)?"":mStrIconUniqName;
		this.mStrUserName=(mStrUserName==null)?"":mStrUserName;
		this.mMySubTitle=mSubTitle;
		this.myDate=date;
	}

	//负责设置经纬度
	public void setLocation(double latitude,double longitude){
		this.latitude=latitude;
		this.longitude=longitude;
	}

	public double getLatitude(){
		return this.latitude;
	}

	public double getLongitude(){
		return this.longitude;
	}
	
	//负责设置本类中和好友活动有关的编码定义
	public void setHotImgId(int hotImgId){
		this.hotImgId=hotImgId;
	}

	public int getHotImgId(){
		return this.hotImgId;
	}	
	
	public void setIamInBlacklist(int IamInBlacklist){
		this.IamInBlacklist=IamInBlacklist;
	}

	public int getIamInBlacklist(){
		return this.IamInBlacklist;
	}		
	
	public void setInBlacklist(int inBlacklist){
		this.inBlacklist=inBlacklist;
	}

	public int getInBlacklist(){
		return this.inBlacklist;
	}		

	//负责设置本类中和广告有关的编码定义
	public void setActivityFlag(boolean activityFlag){
		this.activityFlag=activityFlag;
	}

	public boolean getActivityFlag(){
		return this.activityFlag;
	}

	//负责设置本类中和广告有关的编码定义
	public void setAdImgName(String adImgName){
		this.adImgName=adImgName;
	}

	public String getAdImgName(){
		return this.adImgName;
	}

	//负责设置本类中和广告有关的编码定义
	public void setAdImgUrl(String adImgUrl){
		this.adImgUrl=adImgUrl;
	}

	public String getAdImgUrl(){
		return this.adImgUrl;
	}

	//负责设置本类中和广告有关的编码定义
	public void setAdUrl(String adUrl){
		this.adUrl=adUrl;
	}

	public String getAdUrl(){
		return this.adUrl;
	}
	
	//设置评论总量
	public void setDiscussCount(int discussCount){
		this.discussCount=discussCount;
	}
	
	public int getDiscussCount(){
		return this.discussCount;
	}	
	
	//负责设置本类中和性别有关的编码定义
	public void setSex(String sexString){
		this.sexString=sexString;
	}

	public String getSex(){
		return this.sexString;
	}
	
	public void setUserType(int userType){
		this.userType=userType;
	}

	public int getUserType(){
		return this.userType;
	}
	
    public boolean getIsNeedDivider(){
    	return this.isNeedDivider;
    }
    
    public void setIsNeedDivider(boolean isNeedDivider){
    	this.isNeedDivider=isNeedDivider;
    }
	
    public String getPhone(){
    	// Maps null to "" on each read but leaves the field itself null.
    	return (this.phone==null)?"":this.phone;
    }
	public void setItemType(int type){
		this.itemType=type;
	}
	
	public int getItemType(){
		return this.itemType;
	}
	
	public void setFilmUrl(String Url){
		this.mStrFilmUrl=(Url==null)?"":Url;
	}
	
	public String getFilmUrl(){
		return this.mStrFilmUrl;
	}
	
	public void setFilmUniqName(String uniqName){
		this.mStrFilmUniqName=(uniqName==null)?"":uniqName;
	}
	
	public String getFilmUniqName(){
		return this.mStrFilmUniqName;
	}
	
	public String getIconUrl(){
		return this.mStrIconUrl;
	}
	
	public void setIconUrl(String iconUrl){
		this.mStrIconUrl=(iconUrl==null)?"":iconUrl;
	}
	
	public String getIconUniqName(){
		return this.mStrIconUniqName;
	}
	
	public void setIconUniqName(String uniqName){
		this.mStrIconUniqName=(uniqName==null)?"":uniqName;
	}
	
	public String getUserName(){
		return this.mStrUserName;
	}
	
	public void setUserName(String userName){
		this.mStrUserName=(userName==null)?"":userName;
	}
	
	public MySubTitle getMySubTitle(){
		// Creates an empty MySubTitle on the first call when none was given and keeps it, so later
		// calls return the same object and edits made through it persist.
		if(mMySubTitle==null){
			mMySubTitle=new MySubTitle();
		}
		return mMySubTitle;
	}
	
	public int getDate(){
		return this.myDate;
	}
	
	/**
	 * Sets the like state, like count and animation flag together.
	 */
	public void setLikeInfo(int isMyType,int likeCount,boolean isNeedLikeAnim){
		this.isMyType=isMyType;
		this.likeCount=likeCount;
		this.isNeedLikeAnim=isNeedLikeAnim;
	}
	
	public int getIsMyType(){
		return this.isMyType;
	}
	
	public void setLikeCount(int likeCount){
		this.likeCount=likeCount;
	}
	
	public int getlikeCount(){
		return this.likeCount;
	}
	
	public void setTime(String Time){
		this.myTime=(Time==null)?"":Time;
	}
	
	public String getTime(){
		return this.myTime;
	}
	
	public void setCareCount(int iCare,int careMe){
		iCareCount=iCare;
		careMeCount=careMe;
	}
	
	public int getICareCount(){
		return iCareCount;
	}
	
	public int getCareMeCount(){
		return careMeCount;
	}
	
	//负责更新被关注数
	public void modifyCareMeCount(int step){
		// step may be negative. For example, careMeCount 5 with step -1 becomes 4, and nothing
		// stops the count going below 0.
		careMeCount+=step;
	}
	
	public boolean getIsNeedLikeAnim(){
		return isNeedLikeAnim;
	}
	
	public void setIsNeedLikeAnim(boolean isNeedLikeAnim){
		this.isNeedLikeAnim=isNeedLikeAnim;
	}
	
	public void setRemark(String remark){
		// Stored as given, null included; getRemark returns "" for null.
		this.mStrRemark=remark;
	}
	
	public String getRemark(){
		return (this.mStrRemark==null)?"":this.mStrRemark;
	}
	    
    /*负责将编码格式的朋友说配图评论解码后设置*/
    public void setEncodedComment(String comment){
		// Null is first turned into "" so that decode always receives a string.
		this.comment=(comment==null)?"":comment;
		try{
			// Decodes percent escapes and turns "+" into a space. For example, "a%20b+c" becomes
			// "a b c".
			this.comment=URLDecoder.decode(this.comment,"UTF-8");
		}catch(Exception e){
			// A malformed escape such as "%zz" makes decode throw. The comment is then cleared to
			// "" rather than kept in its encoded form.
			this.comment="";
		}
    }
    
    /*负责直接设置已解码的朋友说配图评论*/
    public void setDecodedComment(String comment){
		// Stores the text without decoding, so anything passed here that is still encoded keeps
		// its escapes.
		this.comment=(comment==null)?"":comment;
    }
    
    public String getComment(){
		return this.comment;
    }
    
    /*
     * 负责将本照片的type进行设置
     * */
    public void setImgType(int imgType){
    	this.imgType=imgType;
    }
    
    /*功能：负责将照片的type返回
     * */
    public int getImgType(){
    	return this.imgType;
    }
    
    /*负责设置本类中和地址有关的汉子表达*/
    public void setAddress(String address){
		this.address=(address==null)?"":address;
    }
    
    public String getAddress(){
    	return this.address;
    }
    
    /*负责设置本类中和城市有关的编码定义*/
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
    
    public void setIntroduce(String introduce){
    	this.introduce=(introduce==null)?"":introduce;
    }
    
    public String getIntroduce(){
    	// Resets a whitespace-only introduction to "". introduce is never null here, because the
    	// initializer and setIntroduce both avoid null.
    	if(this.introduce.trim().isEmpty()){
    		this.introduce="";
    	}
    	return this.introduce;
    }
    
    //负责设置是否被对方关注过
    public void setBeFollowedStatus(int beFollowed){
    	this.beFollowed=beFollowed;
    }
    
    //负责返回是否被对方关注过
    public int getBeFollowedStatus(){
    	return this.beFollowed;
    }
    
    //负责设置该片段的第一次作者
    public void setFirstAuthor(String firstAuthor){
		this.firstAuthor=(firstAuthor==null)?"":firstAuthor;
    }
    
    //负责返回该片段的第一次作者
    public String getFirstAuthor(){
    		return this.firstAuthor;
    }
    
    //负责设置该片段的被打赏额
    public void setMoney(float money){
    	this.money=money;
    }
    
    //负责返回该片段的被打赏额
    public float getMoney(){
    	return this.money;
    }
    
    //负责获取本片段被赞的数目
    public int getTotallyBeLikedCount(){
    	return this.totallyBeLikedCount;
    }
    
    //负责设置本片段被赞的数目
    public void setTotallyBeLikedCount(int beLikeCount){
    	this.totallyBeLikedCount=beLikeCount;
    }
    
    /*
     * 负责累加本片段被赞的数目
     * */
    public void addTotallyBeLikedCount(int offset){
    	// offset may be negative, so this counter can also be decreased or pushed below 0.
    	this.totallyBeLikedCount+=offset;
    }
    
    /*负责设置正在编辑中的朋友说配图评论*/
    public void setEdittingDiscuss(String edittingDiscuss){
     	// Trims the draft, so "  hi " is stored as "hi" and whitespace alone becomes "".
     	this.edittingDiscuss=(edittingDiscuss!=null)?edittingDiscuss.trim():"";
    }
    
    public String getEdittingDiscuss(){
     	return this.edittingDiscuss;
    }
    
    /*负责设置本片段的朋友说打赏位置*/
    public void setImgReward(int imgReward){
    	this.imgReward=imgReward;
    }
    
    public int getImgReward(){
		return this.imgReward;
    }

	public void setImpressionCount(int count){
		this.impressionCount=count;
	}

	public int getImpressionCount(){
		return this.impressionCount;
	}
   
	public void setGiveReward(int giveReward) {
		this.giveReward = giveReward;
	}

	public int getGiveReward() {
		return giveReward;
	}

	public void setOpenCount(int openCount) {
		this.openCount=openCount;
	}

	public int getOpenCount() {
		return openCount;
	}	

	public void setWishListCount(int wishListCount) {
		this.wishListCount=wishListCount;
	}

	public int getWishListCount() {
		return wishListCount;
	}
	
	public void setHotDiscussContent(String content){
		this.hotDiscussContent=(content!=null)?content:"";
		try{
			// Skips decoding when the content is empty, so an empty input stays "".
			if(!this.hotDiscussContent.isEmpty()){
				// Uses the same UTF-8 URL decoding as setEncodedComment.
				this.hotDiscussContent=URLDecoder.decode(this.hotDiscussContent,"UTF-8");
			}
		}catch(Exception e){
			// On a decoding error the content is cleared rather than kept raw.
			this.hotDiscussContent="";
		}
	}
		
	public String getHotDiscussContent(){
		return this.hotDiscussContent;
	}
	
	public void setHotDiscussUsrName(String name){
		this.hotDiscussUsrName=(name==null)?"":name;
	}
		
	public String getHotDiscussUsrName(){
		return this.hotDiscussUsrName;
	}

	public void setIfVerify(int ifVerify) {
		this.ifVerify = ifVerify;
	}

	public int getIfVerify() {
		return ifVerify;
	}
	
	public void setUsrTag(String usrTag) {
		// usrTag, poiIdGaode, ipRegion and topic0 are stored as given, unlike the name and URL
		// setters, so each can become null.
		this.usrTag = usrTag;
	}

	public String getUsrTag() {
		return usrTag;
	}

	public void setPoiIdGaode(String poiIdGaode){
		this.poiIdGaode=poiIdGaode;
	}

	public String getPoiIdGaode(){
		return this.poiIdGaode;
	}
	
	public void setIfPoiRecommend(boolean ifPoiRecommend){
		this.ifPoiRecommend=ifPoiRecommend;
	}
	
	public boolean getIfPoiRecommend(){
		return this.ifPoiRecommend;
	}

	//负责朋友说是否在loadAllData中被回收了标识修改
	public void setCleared(boolean beCleared){
		this.beCleared=beCleared;
	}

	//负责返回朋友说是否在loadAllData中被回收了标识状态
	public boolean getCleared(){
		return this.beCleared;
	}

	public void setIconAnim(boolean animIcon){
		this.animIcon=animIcon;
	}

	public boolean getIconAnim(){
		return this.animIcon;
	}

	public void setImgAnim(boolean animImg){
		this.animImg=animImg;
	}

	public boolean getImgAnim(){
		return this.animImg;
	}
	
	public void setImgNameList(ArrayList<String> imgNameList){
		// Keeps the caller's list itself, so later changes to that list show through this object.
		this.imgNameList=imgNameList;
	}

	public ArrayList<String> getImgNameList(){
		return this.imgNameList;
	}
	
	public void setImgUrlList(ArrayList<String> imgUrlList){
		this.imgUrlList=imgUrlList;
	}

	public ArrayList<String> getImgUrlList(){
		return this.imgUrlList;
	}

	public void setIpRegion(String ipRegion){
		this.ipRegion=ipRegion;
	}

	public String getIpRegion(){
		return this.ipRegion;
	}
	
	public void setAllowDownload(boolean allowDownload){
		this.allowDownload=allowDownload;
	}

	public boolean getAllowDownload(){
		return this.allowDownload;
	}
	
	public void setVideoDownload(boolean videoDownload){
		this.videoDownload=videoDownload;
	}

	public boolean getVideoDownload(){
		return this.videoDownload;
	}

	public void setTopic0(String topic0){
		this.topic0=topic0;
	}

	public String getTopic0(){
		return this.topic0;
	}

	public void setMutualCount(int mutualCount){
		this.mutualCount=mutualCount;
	}

	public int getMutualCount(){
		return this.mutualCount;
	}

	public void setQuestionCount(int questionCount){
		this.questionCount=questionCount;
	}

	public int getQuestionCount(){
		return this.questionCount;
	}

	public void setHaveFollow(int haveFollow){
		this.haveFollow=haveFollow;
	}

	public int getHaveFollow(){
		return this.haveFollow;
	}

	public void setFansCount(int fansCount){
		this.fansCount=fansCount;
	}

	public int getFansCount(){
		return this.fansCount;
	}	

	public void setOnlineGap(long onlineGap){
		this.onlineGap=onlineGap;
	}

	public long getOnlineGap(){
		return this.onlineGap;
	}

	public void setGroupList(ArrayList<UserHomepageDialog.GroupInfo> groupList){
		// Stores the reference as given, and getGroupList returns the same live list.
		this.groupList=groupList;
	}

	public ArrayList<UserHomepageDialog.GroupInfo> getGroupList(){
		return this.groupList;
	}
}
