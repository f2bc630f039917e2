/*
 * Stateless helpers for formatting counts and distances, checking and spacing eleven-digit phone
 * strings, and producing random ids and numeric codes. Each method works only on its arguments,
 * the clock or a random source.
 */
package com.my.other;

import java.security.SecureRandom;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NumUtil {


    /**
     * Fourteen timestamp digits followed by a random value from 0 to 99999999, which is not
     * zero-padded, so the total length varies between 15 and 22 characters.
     */
    public static String getChatContentUniqueFlag(){
        Random mRandom=new Random();
        return new StringBuilder(new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(new Date())).append(String.valueOf(Math.abs(mRandom.nextLong()%100000000))).toString();
    }
    /**
     * Integer division by 100, so 250 gives 2. Any value up to 99, including negatives, gives 0.
     */
    public static int getLevel(int giveReward){
        if(giveReward>99)
        {
            return giveReward/100;
        }
        return 0;
    }

    /**
     * Returns the input with every space removed; a null argument throws.
     */
    public static String addSpaceToPhoneNum(String str){
        String phone=str.replace(" ","");
        return phone;
    }
    /**
     * Distances in meters. Under 1000 m they stay in meters, 1000–9999 m are truncated to one
     * decimal km, and 10000–100000 m are rounded to whole km. Any negative value also gives
     * "<100m".
     */
    public static String formatDistance(int distance){
        String result="";
        if(distance< 100)
        {
            result="<100m";
        }
        else if(distance< 1000)
        {
            result=new StringBuilder(String.valueOf(distance)).append("m").toString();
        }
        else if(distance< 10000)
        {
            // 2345 → 23 → 2.3 → "2.3km": the last two digits are dropped, not rounded.
            int d=distance/100;
            result=new StringBuilder(String.valueOf(d/10f)).append("km").toString();
        }
        else if(distance<= 100000)
        {
            // Adding 500 before dividing rounds half up: 12600 → 13100 → "13km".
            int d=(distance+500)/1000;
            result=new StringBuilder(String.valueOf(d)).append("km").toString();
        }
        else
        {
            result=">100km";
        }
        return result;
    }

    /**
     * Same rounding to whole km as formatDistance. For example, 1499 → 1999/1000 → "1km", and
     * everything below 1000, negatives included, shows "<1km".
     */
    public static String userDistance(int distance){
        String result="";
        if(distance< 1000)
        {
            result="<1km";
        }
        else if(distance<= 100000)
        {
            int d=(distance+500)/1000;
            result=new StringBuilder(String.valueOf(d)).append("km").toString();
        }
        else
        {
            result=">100km";
        }
        return result;
    }

    /**
     * Values 1000 and up are scaled to one decimal with a k or w suffix. Values from 1 to 999 are
     * shown as they are, and zero or negatives give "" or "0" depending on the flag.
     */
    public static String transferToWan(int i,boolean isEmptyIfZero){
        String s;
        if(i>9999)
        {
            float j=(float)i/10000f;
            // The ".0" pattern keeps exactly one decimal using DecimalFormat's default half-even
            // rounding, so 12345 → "1.2w" and 1500 → "1.5k".
            DecimalFormat decimalFormat=new DecimalFormat(".0");
            String p=decimalFormat.format(j);
            s=new StringBuilder(String.valueOf(p)).append("w").toString();
        }
        else if(i>999)
        {
            float j=(float)i/1000f;
            DecimalFormat decimalFormat=new DecimalFormat(".0");
            String p=decimalFormat.format(j);
            s=new StringBuilder(String.valueOf(p)).append("k").toString();
        }
        else
        {
            if(i>0)
            {
                s=String.valueOf(i);
            }
            else
            {
                if(isEmptyIfZero)
                {
                    s="";
                }
                else
                {
                    s="0";
                }
            }
        }
        return s;
    }

    /**
     * The star allows zero digits, so an empty string counts as numeric. Only ASCII 0–9 pass, and
     * null throws.
     */
    public static boolean isNumeric(String str) {
        Pattern pattern = Pattern.compile("[0-9]*");
        Matcher isNum = pattern.matcher(str);
        return isNum.matches();
    }
    /**
     * 客户端验证手机号码
     */
    public static boolean checkPhoneNumberFormatStrict(String phone) {
        try
        {
            // Requires exactly 11 ASCII digits starting with "1". A null argument throws inside
            // the try and returns false.
            if(phone.length()==11&&isNumeric(phone)&&"1".equals(phone.substring(0,1)))
                return true;
        }
        catch (Exception e)
        {

        }
        return false;
    }
    /**
     * Same length and digit check without the leading-digit rule; unlike the strict version, a
     * null argument throws.
     */
    public static boolean checkPhoneNumberFormat(String phone) {
        if(phone.length()==11&&isNumeric(phone))
            return true;
        return false;
    }

    /**
     * Needs at least 11 characters, or substring throws, and anything past index 11 is dropped.
     * For example, "13812345678" becomes "138 1234 5678".
     */
    public static String seperatePhoneNum(String phone){
        return new StringBuilder(phone.substring(0, 3)).append(" ").append(phone.substring(3, 7)).append(" ").append(phone.substring(7, 11)).toString();
    }
    /**
     * @param digit 产生的随机数字数
     */
    public static String createRandomNumberCode(int digit){
        Random random=new SecureRandom();
        // For digit 6, max is 1000000 and the code falls in 0–999999, then is zero-padded to six
        // characters ("004217"). Only digit values 1 to 9 keep the power of ten within int range.
        int max=(int)Math.pow(10,digit);
        int code= random.nextInt(max);
        return String.format("%0" + digit + "d", code);
    }
}
