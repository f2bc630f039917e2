package com.community.other;

/**
 * A user's impression text with its ID and its record time (recTs).
 */
public class ImpressionInfo {

	private int impressionId = 0;
	
	private MyUserInfo user;	
	
	private String recTs = "";
	
	private String impression = "";
	

	public ImpressionInfo( int impressionId, MyUserInfo user, String impression, String recTs ) {
		
		this.impressionId = impressionId;
		this.user = user;
		this.impression = impression;
		this.recTs = recTs;
		
	}
	
	/**
	 * Returns impressionId.
	 */
	public int getImpressionId() {
		return impressionId;
	}
	
	/**
	 * Returns the record time, recTs.
	 */
	public String getRecTs() {
		return recTs;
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
