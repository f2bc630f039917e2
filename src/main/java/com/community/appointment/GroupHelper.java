/*
 * Remembers, per user phone and per city, whether a one-time dialog has been shown: each phone
 * gets its own private preferences file, and the city is a boolean key that reads false until
 * setDialogShowed writes true.
 */
package com.community.appointment;

import android.content.Context;
import android.content.SharedPreferences;

public class GroupHelper {
	
	public synchronized static boolean dialogShowed(Context c,String phone,String city) {
		SharedPreferences mySharedPreferences = c.getSharedPreferences("SpCityChatGroupInfo" + phone,
				Context.MODE_PRIVATE); 
		return mySharedPreferences.getBoolean(city, false);
	}
	public synchronized static void setDialogShowed(Context c,String phone,String city) {
		try {
			SharedPreferences mySharedPreferences = c.getSharedPreferences("SpCityChatGroupInfo" + phone,
					Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = mySharedPreferences.edit();//获取编辑器
			editor.putBoolean(city, true);
			editor.commit();//提交修改
		} catch(Exception e) {}
	}

}
