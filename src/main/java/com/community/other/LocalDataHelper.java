/*
 * Stores two values in SharedPreferences. The latest version number goes in SpLatestVersion.
 * SpActiveUsers holds, for each phone, the last day that phone was recorded, which lets
 * isFirstEnterToday answer true once per calendar day.
 */
package com.community.other;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class LocalDataHelper {
	
	public static final String ACTIVE_DATE = "date";
	public static final String LATEST_VERSION = "latestVersion";

	public final static void setLastestVersion( Context context, int lastestVersion ) {

            SharedPreferences mySharedPreferences = context.getSharedPreferences( "SpLatestVersion", Context.MODE_PRIVATE);               
            SharedPreferences.Editor editor = mySharedPreferences.edit();   
            
            editor.putInt( LATEST_VERSION, lastestVersion );
            
            editor.commit();   
	}
	
	public final static int getLatestVersion( Context context ) {
        		
		int lastestVersion = 0;		
		
		SharedPreferences mySharedPreferences = context.getSharedPreferences( "SpLatestVersion",Context.MODE_PRIVATE );                        
				
		// 0 is returned when no version has been stored.
		lastestVersion = mySharedPreferences.getInt( LATEST_VERSION, 0 );                        
		
		return lastestVersion;
	}
	
	public final static boolean isFirstEnterToday( Context context, String phone ) {
		
		boolean ifActiveToday = false;//默认是未激活的状态
		
		try {
			Format df12 = new SimpleDateFormat("yyyyMMdd", Locale.CHINA );	
	        SharedPreferences mySharedPreferences = context.getSharedPreferences( "SpActiveUsers", Context.MODE_PRIVATE);                        			
	        //如果今天未激活，那么激活一下
			
			String todayDateStr  = df12.format( new Date() );
			
			// The stored value is the yyyyMMdd string of the last recorded day. When it differs
			// from today, including when none exists for this phone, today is written and true
			// returned, so a second call on the same day returns false. Days follow the device's
			// default time zone.
			if( !todayDateStr.equals( mySharedPreferences.getString( phone, "" ) ) ) {

				SharedPreferences.Editor editor = mySharedPreferences.edit(); 
			
				editor.putString( phone, todayDateStr );				
				editor.commit();   
	            ifActiveToday = true;				
	            
			}

		} catch ( Exception e ) {

		}
		
		return ifActiveToday;
	}

}
