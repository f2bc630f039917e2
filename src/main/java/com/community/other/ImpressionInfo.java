package com.community.other;

/**
 * A user's impression text with its ID and the value passed as rects.
 */
public class ImpressionInfo {

	private int impressionId = 0;
	
	private MyUserInfo user;	
	
	private String rects = "";
	
	private String impression = "";
	

	public ImpressionInfo( int impressionId, MyUserInfo user, String impression, String rects ) {
		
		this.impressionId = impressionId;
		this.user = user;
		this.impression = impression;
		this.rects = rects;
		
	}
	
	/**
	 * Returns impressionId.
	 */
	public int getMsgId() {
		return impressionId;
	}
	
	/**
	 * Returns the value passed as rects.
	 */
	public String getRecTs() {
		return rects;
	}	
	
	public String getImpression() {
		return impression;
	}
		
	public void setUser( MyUserInfo user ) {
		 this.user = user;
	}
	
	public MyUserInfo getUser() {
		
		return user;
	}
}
