/*
 * Keeps small per-device flags and values in Android SharedPreferences. Assistant profile data
 * lives in the SpAppInfo file, the protocol version in SpProtocol, and one-time-hint flags in
 * SpRecFirstEnterHint, keyed by the identity strings below. Every writer commits synchronously and
 * swallows exceptions, so a failed write is silent and readers fall back to their defaults.
 */
package com.community.other;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONObject;

public class FirstEnterHelper {
	
	/**
	 * Key names inside SpAppInfo for the assistant profile; setAssistInfo writes them and
	 * getAssistInfo reads them back.
	 */
	private final static String ASSIST_PHONE = "assistPhone";
	private final static String ASSIST_NAME = "assistName";
	private final static String ASSIST_ICON_URL = "assistIconUrl";
	private final static String ASSIST_ICON_NAME = "assistIconName";	
    private final static String REC_DATE = "recDate";    
    private final static String ENTRY_COUNT = "entryCount";
    private final static String PROTOCOL_VERION = "protocolVersion";

    /**
     * Identity keys for the one-time hints. Each names a boolean in SpRecFirstEnterHint, used
     * through setFirstEnter, setNotFirstEnter or ifFirstEnter. Changing a value makes every device
     * treat that hint as unseen again, because the old key is no longer read.
     */
    public final static String FIRST_ENTER_PUBLISH_INFO = "publishInfo";
    public final static String FIRST_ENTER_CENTER_ADD_BTN = "centerAddBtn";
    public final static String FIRST_ENTER_GAODE_MAP = "gaodeMap";
    public final static String FIRST_ENTER_BIG_IMG = "bigImgView";
    public final static String SECOND_ENTER_BIG_IMG = "bigImgView2";
    public final static String THIRD_ENTER_BIG_IMG = "bigImgView3";
    public final static String FIRST_ENTER_IF_AGREE_PROTOCOL = "ifAgreeProtocol";
    public final static String FIRST_ENTER_MY_INFO_VIEW = "myInfoView";
    public final static String FIRST_ENTER_MAIN_APP_PAGE = "enterMainAppPage";    
    public final static String FIRST_ENTER_MAIN_CHAT_PAGE = "mainChatPage";
    public final static String FIRST_ENTER_OPTIONAL_WORDS = "optionalWords";
    
    public final static String FIRST_ENTER_TAKE_VIDEO_DIALOG = "takeVideoDialog";    
    public final static String FIRST_ENTER_SEND_DISCUSS = "sendDiscuss";    
    public final static String FIRST_ENTER_CHANGE_NAME = "changeName";    
    public final static String FIRST_ENTER_APPOINTMENT_MAP = "appointMap";

    public final static String FIRST_CLICK_DISCUSS = "clickDiscussContent";
    
    public final static String FIRST_ENTER_AI_ASSISTANT = "aiAssistant";  
	
    public final static String FIRST_ENTER_CITY_MSG_CHAT = "cityMsgChat";
    public final static String FIRST_ENTER_CITY_MSG_DIALOG = "cityMsgDialog";
    public final static String FIRST_ENTER_IMG_WITH_WORDS = "imgWithWord";
    
    public final static String FIRST_ENTER_REPLY_PAID_MSG_HINT = "replyPaidMsgHint";

    /**
     * Process-wide flags kept in memory only. Nothing here writes them to preferences, and they
     * start as true each time the process starts.
     */
    public static boolean ifFirstEnterCityMsgChat = true;
    public static boolean ifFirstClickDiscuss = true;
    public static boolean ifFirstEnterMainChatPage = true;
	
	public final static synchronized void setAssistInfo( Context context, JSONObject jsonObj ) {
		
		try{
			
	    	SharedPreferences mySharedPreferences = context.getSharedPreferences( "SpAppInfo", Context.MODE_PRIVATE);	    	
	    	SharedPreferences.Editor editor = mySharedPreferences.edit();   
	    	// clear() empties the whole SpAppInfo file before the four keys are written, so any
	    	// other key stored in that file is removed too.
	    	editor.clear();
			
	    	// getString throws if a key is missing from the JSON. The exception skips commit, so
	    	// the cleared and partly filled editor is discarded and the stored values stay as they
	    	// were.
	    	editor.putString( ASSIST_PHONE, jsonObj.getString( "phone" ) );
	    	editor.putString( ASSIST_NAME, jsonObj.getString( "nickName" ) );
	    	editor.putString( ASSIST_ICON_URL, jsonObj.getString( "iconUrl" ) );
	    	editor.putString( ASSIST_ICON_NAME, jsonObj.getString( "iconName" ) );
	    	
	    	editor.commit();    	
			
		} catch (Exception e){			
		}
	}
	
	public final static synchronized MyUserInfo getAssistInfo( Context context ) {		
    	// Returns a MyUserInfo with empty strings for any field not yet stored, so a profile
    	// object comes back even before setAssistInfo has succeeded.
    	SharedPreferences mySharedPreferences = context.getSharedPreferences( "SpAppInfo",Context.MODE_PRIVATE);	    		
		String phone = mySharedPreferences.getString( ASSIST_PHONE, "" );
		String nickName = mySharedPreferences.getString( ASSIST_NAME, "" );
		String iconUrl = mySharedPreferences.getString( ASSIST_ICON_URL, "" );
		String iconName = mySharedPreferences.getString( ASSIST_ICON_NAME, "" );
		MyUserInfo myUserInfo = new MyUserInfo( phone, nickName, iconUrl, iconName );		
		return myUserInfo;
	}
	
    public final static void setProtocolVersion( Context context, int version ) {
        try{        
            SharedPreferences mySharedPreferences = context.getSharedPreferences( "SpProtocol", Context.MODE_PRIVATE);        
            SharedPreferences.Editor editor = mySharedPreferences.edit();   
            
            
            editor.putInt(  PROTOCOL_VERION, version );
            
            editor.commit();        
            
        } catch (Exception e){          
        }
    }
    
    public final static int getProtocolVersion( Context context ) {
        
        // The default of 1 covers both a missing key and a failure while reading the preferences.
        int version = 1;

        try{

            SharedPreferences mySharedPreferences = context.getSharedPreferences( "SpProtocol",Context.MODE_PRIVATE);                        
            
            version = mySharedPreferences.getInt( PROTOCOL_VERION, 1 );                        
            
        } catch (Exception e){          
        }
        
        return version;

    }
	
    public final static synchronized void setFirstEnter( Context context, String identity ) {
        
        try{

            SharedPreferences mySharedPreferences = context.getSharedPreferences( "SpRecFirstEnterHint", Context.MODE_PRIVATE);    
            
            SharedPreferences.Editor editor = mySharedPreferences.edit();   
            
            
            // Storing true marks the hint as pending again. ifFirstEnter already reads true for an
            // absent key, so this only changes the result after setNotFirstEnter has written
            // false.
            editor.putBoolean( identity, true );
            
            editor.commit();    
            
        } catch (Exception e){          
        }
        
    }

    public final static void setNotFirstEnter( Context context, String identity ) {
        
        try{

            SharedPreferences mySharedPreferences = context.getSharedPreferences( "SpRecFirstEnterHint", Context.MODE_PRIVATE);    
            
            SharedPreferences.Editor editor = mySharedPreferences.edit();   
            
            
            // Writing false is what makes ifFirstEnter report the hint as already seen from then
            // on.
            editor.putBoolean( identity, false );
            
            editor.commit();    
            
        } catch (Exception e){          
        }
        
    }
    
    public final static boolean ifFirstEnter( Context context, String identity ) {
        
        boolean ifFirst = false;
        
        try{

            SharedPreferences mySharedPreferences = context.getSharedPreferences( "SpRecFirstEnterHint", Context.MODE_PRIVATE);                        
            
            // An identity never written reads as true, so every hint counts as first-time until
            // setNotFirstEnter records it; if reading throws, the result is false instead.
            ifFirst = mySharedPreferences.getBoolean( identity, true );                        
            
        } catch (Exception e){          
        }
        
        return ifFirst;
        
    }
    
    public final static boolean showPublishHint( Context context ) {
        
        boolean ifFirst = false;
        
        
        // Unlike ifFirstEnter, this reads without a try block, so a failure reaches the caller;
        // otherwise the result equals ifFirstEnter with FIRST_ENTER_PUBLISH_INFO.
        SharedPreferences mySharedPreferences = context.getSharedPreferences( "SpRecFirstEnterHint", Context.MODE_PRIVATE);                        
        
        ifFirst = mySharedPreferences.getBoolean( FirstEnterHelper.FIRST_ENTER_PUBLISH_INFO, true );                        
            
        return ifFirst;
        
    }
    
}
