/*
 * Holds one emoji's name, URL, type and note, all set in the constructor and then only read.
 */
package com.community.chat;

public class UsrEmojiInfo {
    public static final int EMOJI_TYPE_IMG = 1;
    public static final int EMOJI_TYPE_GIF = 2;
    private String emojiName = "";
    private String emojiNote = "";
    private String emojiUrl = "";
    /**
     * Meant to be EMOJI_TYPE_IMG or EMOJI_TYPE_GIF, but the constructor stores any int unchecked.
     */
    private int emojiType = EMOJI_TYPE_IMG;

    public UsrEmojiInfo(String emojiName,String emojiUrl,int emojiType, String emojiNote){
        this.emojiName = emojiName;
        this.emojiUrl = emojiUrl;
        this.emojiType = emojiType;
        this.emojiNote = emojiNote;
    }

    public String getEmojiName(){
        return emojiName;
    }
    public String getEmojiUrl(){
        return emojiUrl;
    }
    public int getEmojiType(){return emojiType;}
    public String getEmojiNote(){return emojiNote;}
}
