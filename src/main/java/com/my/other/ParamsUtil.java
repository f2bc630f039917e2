/*
 * Stores and reads two keyboard-related pixel heights in a private preferences file and holds
 * fixed layout constants used elsewhere. Height reads are clamped against the screen width passed
 * by the caller, so stored values from a different screen size are bounded on read.
 */
package com.my.other;

import android.content.Context;
import android.content.SharedPreferences;

public class ParamsUtil {
    public static final int showSoftInputDelay=300;
    public static final int keyBoardHideGap=500;

    public static final float hideKeyBoardHeightThreshold=0.25f;

    private static final String keyBoardHeight="keyBoardHeight";
    private static final String keyBoardHideHeight="keyBoardHideHeight";
    /**
     * A stored 0 or absent value falls back to 0.85 of the width, and any result is raised to at
     * least 0.4 of it. At width 1080 the default is 918 and a stored 300 becomes 432.
     */
    public static int getKeyBoardHeight(Context c,int screenWidth){
        SharedPreferences sp = c.getSharedPreferences("SpParams", Context.MODE_PRIVATE);
        int h=sp.getInt(keyBoardHeight,0);
        //未保存时使用默认键盘高度
        if(h==0)
        {
            h=(int)(defaultKeyBoardHeight *screenWidth);
        }
        return Math.max(h,(int)(minKeyBoardHeight *screenWidth));
    }
    /**
     * Capped at 0.066 of the width (71 px at 1080). An absent value gives 0, and negative stored
     * values pass through unchanged.
     */
    public static int getKeyBoardHideHeight(Context c, int screenWidth){
        SharedPreferences sp = c.getSharedPreferences("SpParams", Context.MODE_PRIVATE);
        int h=sp.getInt(ParamsUtil.keyBoardHideHeight,0);
        return Math.min(h,(int)(screenWidth*0.066f));
    }
    /**
     * commit() writes synchronously, so a getter called right after sees the new value. Failures
     * are ignored and leave the old value in place.
     */
    public static void setKeyBoardHeight(Context c,int h){
        try
        {
            SharedPreferences sp = c.getSharedPreferences("SpParams", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putInt(keyBoardHeight, h);
            editor.commit();
        }
        catch (Exception e)
        {

        }
    }
    public static void setKeyBoardHideHeight(Context c,int h){
        try
        {
            SharedPreferences sp = c.getSharedPreferences("SpParams", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putInt(keyBoardHideHeight, h);
            editor.commit();
        }
        catch (Exception e)
        {

        }
    }

    public static final float defaultKeyBoardHeight=0.85f;
    public static final float minKeyBoardHeight=0.4f;


    public static final String chatEmojiUrlHead="https://chatemoji.cdn.example/";



}
