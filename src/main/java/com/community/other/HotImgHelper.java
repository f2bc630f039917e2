/*
 * Records, in the SharedPreferences file SpHotImgInfo, which hot image IDs are marked for both
 * image and icon. Each ID gets two boolean flags, img plus the ID and icon plus the ID. Whichever
 * setter sets the second flag appends the ID to an underscore-separated list, which getHotImgId
 * returns; clearHotLocalRec wipes flags and list together.
 */
package com.community.other;

import android.app.Activity;
import android.content.SharedPreferences;

public class HotImgHelper {
	
	private final static String FLAG_IMG = "img";
	private final static String FLAG_ICON = "icon";
	
	/**
	 * Key of the joined ID list, for example "12_7_30" after IDs 12, 7 and 30 completed in that
	 * order.
	 */
	private static String keyHotImgIdList = "hotImgIdList";
    
    public final static synchronized void clearHotLocalRec( Activity activity ) {
        
            SharedPreferences sp = activity.getSharedPreferences( "SpHotImgInfo", Activity.MODE_PRIVATE );
            
            SharedPreferences.Editor editor = sp.edit();
            
            editor.clear();
            
            editor.commit();   
    }

    public final static synchronized String getHotImgId( Activity activity ) {

            SharedPreferences sp = activity.getSharedPreferences( "SpHotImgInfo",Activity.MODE_PRIVATE );                        
            
            String list = sp.getString(keyHotImgIdList, "");
    		
    		return list;

    }
    
    public final static synchronized boolean setHotImgIdImg( Activity activity, int hotImgId ) {
    	
    	boolean hotImgIdList_ifFirstAdd = false;
        
        try{

            SharedPreferences sp = activity.getSharedPreferences( "SpHotImgInfo", Activity.MODE_PRIVATE );            
            
            //如果已经有了该id的图片记录了，那么就不要保存
            if( sp.getBoolean(FLAG_IMG+hotImgId, false) == true ){            	
            	return hotImgIdList_ifFirstAdd;
            }
            
            SharedPreferences.Editor editor = sp.edit();   
            
            
            editor.putBoolean( FLAG_IMG+hotImgId, true );
            
            //图片和头像都已记录时，加入列表
            if( sp.getBoolean( FLAG_ICON+hotImgId, false ) == true ){
            	String hotImgIdList = sp.getString(keyHotImgIdList, "");
            	hotImgIdList += ( hotImgIdList.isEmpty() ? hotImgId : "_"+hotImgId );
            	editor.putString( keyHotImgIdList, hotImgIdList );
            }
            
            editor.commit();    
            
        } catch (Exception e){          
        }
        
        return hotImgIdList_ifFirstAdd;
    }
    
    public final static synchronized boolean setHotImgIdIcon( Activity activity, int hotImgId ) {
    	
    	boolean hotImgIdList_ifFirstAdd = false;
        
        try{

            SharedPreferences sp = activity.getSharedPreferences( "SpHotImgInfo", Activity.MODE_PRIVATE );            
            
            //如果已经有了该id的头像记录了，那么就不要保存
            if( sp.getBoolean(FLAG_ICON+hotImgId, false) == true ){            	
            	return hotImgIdList_ifFirstAdd;
            }
            
            SharedPreferences.Editor editor = sp.edit();   
            
            
            editor.putBoolean( FLAG_ICON+hotImgId, true );
            
            //图片和头像都已记录时，加入列表
            if( sp.getBoolean( FLAG_IMG+hotImgId, false ) == true ){
            	String hotImgIdList = sp.getString(keyHotImgIdList, "");
            	hotImgIdList += ( hotImgIdList.isEmpty() ? hotImgId : "_"+hotImgId );
            	editor.putString( keyHotImgIdList, hotImgIdList );
            }
            
            editor.commit();    
            
        } catch (Exception e){          
        }
        
        return hotImgIdList_ifFirstAdd;
    }
}
