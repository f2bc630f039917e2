/*
 * Wraps a list of emoji entries as one line, and the getter returns that same list.
 */
package com.community.chat;

import java.util.ArrayList;

public class UsrEmojiInfoLine {
    ArrayList<UsrEmojiInfo> list;
    public UsrEmojiInfoLine(ArrayList<UsrEmojiInfo> list){
        this.list = list;
    }

    public ArrayList<UsrEmojiInfo> getEmojiLine(){
        return list;
    }
}
