/*
 * Holds one city message: the constructor fixes the poster and message fields, while attention,
 * voice URL and the location block are filled in afterwards through setters. Getters return fields
 * as stored, except the city name, which loses a trailing 市 when read.
 */
package com.community.other;

public class CityMsgItem {

	private int id;

	/**
	 * Every string defaults to empty, but the constructor assigns its arguments directly, so a
	 * null argument replaces the empty default; attention, voiceUrl and the location strings keep
	 * their defaults until their setters run.
	 */
	private String phone = "";
	private String nickName = "";
	private String sex = "0";
	private String iconUrl = "";
	private String iconName = "";
	private String msgCity = "";
	private String msgId = "";
	private String content = "";
	private int ifVerify = 0;
	private String crtTs = "";
	private String usrProvince = "";
	private String usrCity = "";	
	private String attention = "";
    private String voiceUrl = "";
    private String locationDesc = "";
    private String locationAddr = "";
    /**
     * Latitude and longitude read as 0.0 when setLocationInfo was never called.
     */
    private double latitude = 0.0d;
    private double longitude = 0.0d;
    private String poiIdGaode = "";


	public CityMsgItem( int id, String phone, String nickName, String sex,
						String iconUrl, String iconName, String msgCity, String msgId, String content, int ifVerify,
						String crtTs, String usrProvince, String usrCity ) {
		
		this.id = id;
		this.phone = phone;
		this.nickName = nickName;
		this.sex = sex;
		this.iconUrl = iconUrl;
		this.iconName = iconName;
		this.msgCity = msgCity;
		this.msgId = msgId;
		this.content = content;
		this.ifVerify = ifVerify;
		this.crtTs = crtTs;
		this.usrProvince = usrProvince;
	    this.usrCity = usrCity;
	}
	
	public String getAttention() {
		return attention;
	}


	public void setAttention(String attention) {
		this.attention = attention;
	}
	
	
	public int getId(){
		return id;
	}
	
	public String getSex(){
		return sex;
	}
	
	public String getPhone(){
		return phone;
	}
	
	public String getNickName(){
		return nickName;
	}	
	
	public String getIconUrl(){
		return iconUrl;
	}
	
	public String getIconName(){
		return iconName;
	}
	
	//去掉结尾的“市”
	public String getMsgCity(){
        // The isEmpty check keeps substring(-1, 0) from throwing on an empty city. For a
        // two-character name ending in 市 the result is just the first character, and names without
        // that suffix come back unchanged. A null msgCity from the constructor would throw here.
        return !msgCity.isEmpty() && "市".equals(msgCity.substring(msgCity.length()-1, msgCity.length())) ? msgCity.substring(0, msgCity.length()-1) : msgCity;
	}
	
	public String getMsgId(){
		return msgId;
	}
	
	public String getContent(){
		return content;
	}
	
	public int getIfVerify(){
		return ifVerify;
	}
	
	public String getCrtTs(){
		return crtTs;
	}
	
	public String getUsrProvince(){
		return usrProvince;
	}
	
	public String getUsrCity(){
		return usrCity;
	}

	public String getVoiceUrl() {
		return voiceUrl;
	}

	public void setVoiceUrl(String voiceUrl) {
		this.voiceUrl = voiceUrl;
	}

    /**
     * Sets all five location fields at once; none of them has a setter of its own.
     */
    public void setLocationInfo(String locationDesc, String locationAddr, double latitude, double longitude,
            String poiIdGaode) {
        this.locationDesc = locationDesc;
        this.locationAddr = locationAddr;
        this.latitude = latitude;
        this.longitude = longitude;
        this.poiIdGaode = poiIdGaode;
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
