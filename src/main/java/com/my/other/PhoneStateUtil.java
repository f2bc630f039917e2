/*
 * Reads telephony details through the system TelephonyManager for an activity, returning an empty
 * string when a lookup throws.
 */
package com.my.other;

import android.app.Activity;
import android.content.Context;
import android.telephony.TelephonyManager;

public class PhoneStateUtil {
    public static String getPhoneNum(Activity activity) {
        try{
            TelephonyManager tManager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
            String phoneNum = tManager.getLine1Number();
            if(phoneNum!=null){
                // Trims whitespace and removes inner spaces so the length tests count only the
                // number's own characters.
                phoneNum = phoneNum.trim().replace(" ", "");
                // A "+86" prefix followed by 11 characters gives length 14, and substring(3,14)
                // keeps those 11.
                if("+86".equals(phoneNum.substring(0,3))
                        && phoneNum.length()==14) {
                    phoneNum = phoneNum.substring(3,14);
                    if(NumUtil.isNumeric(phoneNum)){
                        if(!"1".equals(phoneNum.substring(0,1))) {
                        }
                    }
                }else if(phoneNum.length()==11){
                    if(NumUtil.isNumeric(phoneNum)){
                        if(!"1".equals(phoneNum.substring(0,1))) {
                        }
                    }
                }
            }
        }catch(Exception e){
        }
        return "";
    }

    public static String getNetworkOperator(Activity activity) {
        String str = "";
        try {
            TelephonyManager tManager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
            // The name comes straight from the service; str stays "" if the manager cannot be
            // obtained or the call throws.
            str = tManager.getNetworkOperatorName();
        } catch (Exception e) {
        }
        return str;
    }
}
