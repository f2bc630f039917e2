/*
 * Holds one coupon entry built from the server list: its id, place name, coupon title,
 * coordinates, distance to the user, place type, address and region names. The constructor sets
 * every field except remain, couponDesc and deadline. The last two have setters, and remain keeps
 * its default of 0 in this class.
 */
package com.community.appointment;

/** 
 * 
 * 商户信息（优惠券）。
 *
 */
public class CouponInfo {
    
    /**
     * The straight-line distance from the user in whole meters, supplied by the caller;
     * CouponDialog sorts entries by it.
     */
    private int distance = 0;
    private String poiName = "";
    private String couponTitle = "";
    private int remain = 0;
    private double latitude = 0;
    private double longitude = 0;
    private String adress = "";
    private String poiType = "";
    private String province = "";
    private String city = "";
    private String district = "";
    private int couponId = 0;
    
    
    /**
     * Both are null until their setters are called, unlike the string fields above, which start as
     * empty strings.
     */
    private String couponDesc;
    private String deadline;
    
    

    
    public int getCouponId() {
		return couponId;
	}

	public CouponInfo(int couponId,String poiName,String couponTitle,double latitude,double longitude,int distance,String poiType,String adress,
    		String province,String city,String district){
    	
    	this.couponId = couponId;
    	this.poiName = poiName;
    	this.couponTitle = couponTitle;
    	this.latitude = latitude;
    	this.longitude = longitude;
    	this.distance = distance;
    	this.poiType = poiType;
    	this.adress = adress;
    	this.province = province;
    	this.city = city;
    	this.district = district;
    }

    public int getDistance(){
        return distance;
    }
    
    public String getPoiName(){
        return poiName;
    }
    
    public String getCouponTitle(){
        return couponTitle;
    }

    public double getRemain(){
        return remain;
    }
    
    public double getLatitude(){
        return latitude;
    }
    
    public double getLongitude(){
        return longitude;
    }
    
    public String getAdress(){
        return adress;
    }
    
    public String getpoiType(){
        return poiType;
    }
    
    public String getProvince(){
    	return province;
    }
    public String getCity(){
    	return city;
    }
    public String getDistrict(){
    	return district;
    }

	public void setDeadline(String deadline) {
		this.deadline = deadline;
	}

	public String getDeadline() {
		return deadline;
	}

	public void setCouponDesc(String couponDesc) {
		this.couponDesc = couponDesc;
	}

	public String getCouponDesc() {
		return couponDesc;
	}
    
}
