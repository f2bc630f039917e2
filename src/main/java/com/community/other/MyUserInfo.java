/*
 * Holds profile data for one user as shown in lists: phone, nickname, remark, avatar URL and name,
 * contact name, care-list membership, region, like and reward totals, works count, location and
 * distance, group nickname, user id and online gap. The constructors fill only identity, avatar
 * and care-list fields, and everything else is set afterwards through setters. setProvinceAndCity
 * is the only setter that turns null into ""; every other setter stores its argument unchanged.
 * The static getMyUserInfo builds an instance from a ChatUserInfo by copying its phone, nickname,
 * icon URL and icon name.
 */
package com.community.other;

import com.community.chat.ChatUserInfo;

public class MyUserInfo {
    private String phoneStr="";
    private String nickNameStr="";
    private String remarkStr="";
    private String iconUrlStr="";
    private String iconNameStr="";
    private String contactNameStr="";
    private boolean isInMyCareList=false;
    private int careMeCount=0;
	//性别
	private String sex="";
	//省份
    private String province="";
    //城市
    private String city="";
    //被赞总额
    private int totallyBeLikeCount=0;
    //处理被喜欢时的系统时间
    public String  recTime="";
    //打赏总额
    private int rewardAppAmout=0;
    //作品数
    private int worksCount=0;
    //活动状态
    private int activityStatus=-1;
    //经纬度
    private double latitude=0;
    private double longitude=0;
    //距离
    private float distance=0;
    //给赏
    private int giveRewad=0;
    private int ifVerify=0;
	private int flag=0;
	private String poiIdGaode="";
	private int studyDuration=0;

	//群内扩展的名称
	private String nameInGroup="";
	/**
	 * Starts at -1 until setUsrId stores an id.
	 */
	private long usrId=-1;
	//个人说明
	private String introduce="";
	//是否关注了对方
	private int haveFollow=-1;
	/**
	 * Starts at -1 until setOnlineGap runs; haveFollow above uses the same -1 start.
	 */
	private long onlineGap=-1;
	/**
	 * Stays false unless setEnd is called.
	 */
	private boolean end=false;
    
    public MyUserInfo(){
    	
    }
    
    /**
     * Sets only phone and nickname; remark, icon, contact name and region stay "".
     */
    public MyUserInfo(String phone,String nickname){
        this.phoneStr=phone;
        this.nickNameStr=nickname;
    }
    
    public MyUserInfo(String phone,String nickname,String iconurl,String iconname){
        this.phoneStr=phone;
        this.nickNameStr=nickname;
        this.iconUrlStr=iconurl;
        this.iconNameStr=iconname;
    }

    /**
     * Stores all seven arguments as given, with no null mapping.
     */
    public MyUserInfo(String phone,String nickname,String remark,
    		String iconurl,String iconname,boolean isInMyCareList,String contactNameStr){
        this.phoneStr=phone;
        this.nickNameStr=nickname;
        this.remarkStr=remark;
        this.iconUrlStr=iconurl;
        this.iconNameStr=iconname;
        this.isInMyCareList=isInMyCareList;
        this.contactNameStr=contactNameStr;
    }
    
    //设置性别
    public void setSex(String sex){
    	this.sex=sex;
    }
    
    //获取性别
    public String getSex(){
	   return this.sex;
	}
    
    public void setRemark(String rmk){
    	this.remarkStr=rmk;
    }
    
    public void setCareMeCount(int c){
    	this.careMeCount=c;
	}
	
	public int getCareMeCount(){
		return this.careMeCount;
	}
    
    public void setIconUrl(String iconUrl){
        this.iconUrlStr=iconUrl;
    }
    
    public void setIconName(String iconName){
        this.iconNameStr=iconName;
    }
    
    public String getPhone(){
        return this.phoneStr;
    }
    
    public String getNickName(){
        return this.nickNameStr;
    }
    
    public String getRemark(){
        return this.remarkStr;
    }
    
    public String getIconUrl(){
        return this.iconUrlStr;
    }
    
    public String getIconName(){
        return this.iconNameStr;
    }
    
    public boolean getIsInMyCareList(){
        return this.isInMyCareList;
    }
    
    public String getContactNameStr(){
    	return this.contactNameStr;
    }
    
    public void setIsInMyCareList(boolean is){
    	this.isInMyCareList=is;
    }
    
    /*负责设置本类中和城市有关的编码定义*/
    public void setProvinceAndCity(String province,String city){
		// Null becomes "", so getProvince and getCity never return null.
		this.province=(province==null)?"":province;
		this.city=(city==null)?"":city;
    }
    public String getProvince(){
    	return this.province;
    }
    
    public String getCity(){
    	return this.city;
    }

	//负责设置被赞总额
	public void setTotallyBeLikeCount(int i){
		this.totallyBeLikeCount=i;
	}

	public int getTotallyBeLikeCount(){
		return this.totallyBeLikeCount;
	}

	//负责设置处理被喜欢时的系统时间
	public void setRecTime(String i){
		// recTime is also public, so code can change it without this setter; both paths write the
		// same field.
		this.recTime=i;
	}

	public String getRecTime(){
		return this.recTime;
	}

	public void setRewardAmount(int rewardAppAmout) {
		this.rewardAppAmout=rewardAppAmout;
	}

	public int getRewardAmount() {
		return rewardAppAmout;
	}

	public int getWorksCount() {
		return worksCount;
	}

	public void setWorksCount(int c){
		this.worksCount=c;
	}

	//用户的活动状态
	public void setActivityStatus(int s){
		this.activityStatus=s;
	}

	public int getActivityStatus(){
		return this.activityStatus;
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

	public void setDistance(float distance){
		this.distance=distance;
	}

	public float getDistance(){
		return this.distance;
	}

	public void setGiveReward(int giveRewad) {
		// Writes the field spelled giveRewad, which getGiveReward reads back.
		this.giveRewad = giveRewad;
	}

	public int getGiveReward() {
		return giveRewad;
	}	
	
	public void setIfVerify(int ifVerify) {
		this.ifVerify = ifVerify;
	}

	public int getIfVerify() {
		return ifVerify;
	}

	public void setFlag(int flag){
		this.flag=flag;
	}
	
	public int getFlag(){
		return this.flag;
	}

	public void setPoiIdGaode(String poiIdGaode){
		this.poiIdGaode=poiIdGaode;
	}

	public String getPoiIdGaode(){
		return this.poiIdGaode;
	}

	public void setStudyDuration(int studyDuration){
		this.studyDuration=studyDuration;
	}

	public int getStudyDuration(){
		return this.studyDuration;
	}

	public void setNameInGroup(String nameInGroup){
		this.nameInGroup=nameInGroup;
	}

	public String getNameInGroup(){
		return this.nameInGroup;
	}

	public void setUsrId(long usrId){
		this.usrId=usrId;
	}

	public long getUsrId(){
		return this.usrId;
	}

	public void setIntroduce(String introduce){
		// Stores the text as given; getIntroduce neither trims it nor maps null, so null or
		// whitespace comes back unchanged.
		this.introduce=introduce;
	}

	public String getIntroduce(){
		return this.introduce;
	}

	public void setHaveFollow(int haveFollow){
		this.haveFollow=haveFollow;
	}

	public int getHaveFollow(){
		return this.haveFollow;
	}

	public void setOnlineGap(long onlineGap){
		this.onlineGap=onlineGap;
	}

	public long getOnlineGap(){
		return this.onlineGap;
	}

	public void setEnd(boolean end){
		this.end=end;
	}

	public boolean getEnd(){
		return this.end;
	}

	public static MyUserInfo getMyUserInfo(ChatUserInfo mChatUserInfo){
    	// Requires a non-null mChatUserInfo, since its getters are called directly. Remark,
    	// care-list flag, contact name and all counts keep their defaults in the new object.
    	MyUserInfo myUserInfo=new MyUserInfo(mChatUserInfo.getPhone(),
    			mChatUserInfo.getNickname(), mChatUserInfo.getIconUrl(),
	            mChatUserInfo.getIconName());
    	return myUserInfo;
    }
}
