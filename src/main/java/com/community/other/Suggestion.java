/*
 * Holds one suggestion entry for a chat list; only the isAnim flag can change after construction.
 */
package com.community.other;

/**
 * @description 聊天记录：建议信息
 */
public class Suggestion {

    private int id;
    private String content;
    private String type;
    private String time;
    /**
     * Callers can clear this through setIsAnim.
     */
    private boolean isAnim = false;
    /**
     * Set only through the constructor, with no setter.
     */
    private boolean isShowTime = false;

    public Suggestion(int id, String content, String type, String time, boolean isAnim, boolean isShowTime) {
        this.id = id;
        this.content = content;
        this.type = type;
        this.time = time;
        this.isAnim = isAnim;
        this.isShowTime = isShowTime;
    }

    public int getId() {
        return id;
    }

    public String getContent() {
        return content;
    }

    public String getType() {
        return type;
    }

    public String getTime() {
        return time;
    }

    public boolean getIsAnim() {
        return isAnim;
    }

    public void setIsAnim(boolean isAnim) {
        this.isAnim = isAnim;
    }

    public boolean getIsShowTime() {
        return isShowTime;
    }

}
