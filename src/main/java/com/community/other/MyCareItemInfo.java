/*
 * Holds one entry of a list of followed accounts: phone, nickname, remark, avatar URL and name, an
 * official flag, counts, region, a verification value and an itemType that defaults to 1. The
 * seven-argument constructor fills the identity and avatar fields, and the int constructor sets
 * only itemType. setIntroduce and setProvinceAndCity turn null into "", but setRemark and that
 * constructor store their arguments unchanged, null included. getIntroduce can change state,
 * because it rewrites a whitespace-only introduction to "" before returning it.
 */
package com.community.other;

public class MyCareItemInfo {
	private int itemType=1;
    private String phoneStr="";
    private String nickNameStr="";
    private String remarkStr="";
    private String iconUrlStr="";
    private String iconNameStr="";
    private boolean isOfficial=false;
    private int availableActivityCount=0;
    private int mutualFollow=0;
    private String introduce="";
    private int giveReward=0;
    private String province="";
    private String city="";
    private int positionInMain=0;
    private int fansCount=0;
    private int worksCount=0;
	private boolean isLeft=false;
    private int ifVerify=0;
    
    /**
     * Has no initializer and no setter, so it stays 0 unless the seven-argument constructor passes
     * a timestamp.
     */
    private long recUpdateTsLong;
	
    public MyCareItemInfo(){
    }
    
    /**
     * Every other field keeps its default, so strings are "" and counts are 0.
     */
    public MyCareItemInfo(int it){
		this.itemType=it;
    }
    
    public MyCareItemInfo(String phone,String nickname,String remark,String iconurl,
    		String iconname,long ts,boolean isoffi){
    	this.phoneStr=phone;
    	this.nickNameStr=nickname;
    	this.remarkStr=remark;
    	this.iconUrlStr=iconurl;
    	this.iconNameStr=iconname;
    	this.recUpdateTsLong=ts;
    	this.isOfficial=isoffi;
    }
    
    public void setAvailableActivityCount(int avAciCount){
    	this.availableActivityCount=avAciCount;
    }
    
    public int getAvailableActivityCount(){
    	return this.availableActivityCount;
    }
    
    public void setMutualFollow(int mutualFollow){
    	this.mutualFollow=mutualFollow;
    }
    
    public int getMutualFollow(){
    	return mutualFollow;
    }
    
    public void setIntroduce(String introduce){
		this.introduce=(introduce==null)?"":introduce;
	}

	public String getIntroduce(){
		// introduce cannot be null here, because its initializer and setIntroduce both replace
		// null with "". For example, "   " trims to empty, so the field is reset to "" and later
		// calls return "" directly.
		if(introduce.trim().isEmpty()){
			introduce="";
		}
		return introduce;
	}

      
	public int getGiveReward() {
		return giveReward;
	}

	public void setGiveReward(int giveReward) {
		this.giveReward = giveReward;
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
        
    public long getRecUpdateTs(){
        return this.recUpdateTsLong;
    }
    
    public boolean getIsOfficial(){
        return this.isOfficial;
    }
    
    public void setRemark(String rm){
    	this.remarkStr=rm;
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
    
    public int getItemType(){
		return this.itemType;
	}
	
	public void setItemType(int itemType){
		this.itemType=itemType;
	}
	
    public int getPositionInMain() {
		return positionInMain;
	}

	public void setPositionInMain(int positionInMain) {
		this.positionInMain = positionInMain;
	}
	
    public int getFansCount(){
        return this.fansCount;
    }
    
    public int getWorksCount(){
        return this.worksCount;
    }
    
    /**
     * Both counts change together in one call; neither has a setter of its own.
     */
    public void setFansAndWorksCount(int fansCount,int worksCount){
    	this.fansCount=fansCount;
    	this.worksCount=worksCount;
    }

	public boolean getIsLeft() {
		return isLeft;
	}

	public void setIsLeft(boolean isLeft) {
		this.isLeft = isLeft;
	}

	public void setIfVerify(int ifVerify) {
		this.ifVerify = ifVerify;
	}

	public int getIfVerify() {
		return ifVerify;
	}
	 
}
