/*
 * Holds one system message for display: its type and server timestamp, fixed at construction, plus
 * text, image, topic and count fields that callers fill through setters. Text setters for time,
 * comment, address and the discussion being edited store "" for null, so their getters never
 * return null, while the other String setters store what they are given. getMySubTitle returns an
 * empty MySubTitle when none has been set.
 */
package com.community.other;

import com.pelnoren.subtitle.MySubTitle;

import java.util.ArrayList;

/**
 * @description 系统消息信息
 */
public class SystemMsgInfo {

    // 消息的类型
    private int type = 0;

    // 服务器返回的时间戳
    private String resTs = "";

    /**
     * Read back through getDate.
     */
    private int myDate = 0;
    // 显示时间
    private String myTime = "";
    // 内容
    private String comment = "";
    // 位置
    private String address = "";

    // 图片类型
    private int imgType = 3;

    // 相关条目（如归属标签）
    private MySubTitle mMySubTitle = null;

    // 图片名称
    private String imgName = "";
    // 图片网址
    private String imgUrl = "";

    // 互动编号
    private String activityId = "";
    // 讨论编号
    private int discussId = 0;

    // 讨论编辑中
    private String edittingDiscuss = "";

    // 用于预览图的展示
    private ArrayList<String> imgNameList = new ArrayList<>();
    private ArrayList<String> imgUrlList = new ArrayList<>();

    // 是否允许下载
    private boolean allowDownload = false;

    // 话题的标签
    private String topic0 = "";
    // like数目
    private int likeCount = 0;
    // 评论数目
    private int discussCount = 0;


    /**
     * Type and resTs have no setters, so they keep these values.
     */
    public SystemMsgInfo(int type, String resTs) {
        this.type = type;
        this.resTs = resTs;
    }

    public void setMyDate(int myDate) {
        this.myDate = myDate;
    }

    public int getDate() {
        return myDate;
    }

    public void setTime(String time) {
        // null becomes "", which keeps getTime from returning null.
        this.myTime = time == null ? "" : time;
    }

    public String getTime() {
        return myTime;
    }

    public void setComment(String comment) {
        this.comment = comment == null ? "" : comment;
    }

    public String getComment() {
        return comment;
    }

    public void setAddress(String address) {
        this.address = address == null ? "" : address;
    }

    public String getAddress() {
        return address;
    }

    public void setImgType(int imgType) {
        this.imgType = imgType;
    }

    public int getImgType() {
        return imgType;
    }

    public void setMySubTitle(MySubTitle myST) {
        this.mMySubTitle = myST;
    }

    public MySubTitle getMySubTitle() {
        // When none was set, each call builds a new empty MySubTitle, so changes made to the
        // returned object are not kept.
        if (mMySubTitle != null) {
            return mMySubTitle;
        }
        return new MySubTitle(0, 0, 0, "", "", "", "", "", "", "");
    }

    /**
     * Stores both values as given, null included.
     */
    public void setImgInfo(String imgName, String imgUrl) {
        this.imgName = imgName;
        this.imgUrl = imgUrl;
    }

    public void setActivityId(String activityId) {
        this.activityId = activityId;
    }

    public void setDiscussId(int discussId) {
        this.discussId = discussId;
    }

    public int getType() {
        return type;
    }

    public String getImgName() {
        return imgName;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getActivityId() {
        return activityId;
    }

    public int getDiscussId() {
        return discussId;
    }

    public String getResTs() {
        return resTs;
    }

    public void setEdittingDiscuss(String edittingDiscuss) {
        this.edittingDiscuss = edittingDiscuss == null ? "" : edittingDiscuss;
    }

    public String getEdittingDiscuss() {
        return edittingDiscuss;
    }

    public void setImgNameList(ArrayList<String> imgNameList) {
        // Stores the caller's list itself, so later changes to it show through getImgNameList.
        this.imgNameList = imgNameList;
    }

    public ArrayList<String> getImgNameList() {
        return imgNameList;
    }

    public void setImgUrlList(ArrayList<String> imgUrlList) {
        // Stores the caller's list itself, like setImgNameList.
        this.imgUrlList = imgUrlList;
    }

    public ArrayList<String> getImgUrlList() {
        return imgUrlList;
    }

    public void setAllowDownload(boolean allowFlag) {
        this.allowDownload = allowFlag;
    }

    public boolean getAllowDownload() {
        return allowDownload;
    }

    public void setTopic0(String topic0) {
        this.topic0 = topic0;
    }

    public String getTopic0() {
        return topic0;
    }

    public void setLikeCount(int lc) {
        this.likeCount = lc;
    }

    /**
     * The lowercase l is part of the name callers must use.
     */
    public int getlikeCount() {
        return likeCount;
    }

    public void setDiscussCount(int dc) {
        this.discussCount = dc;
    }

    public int getDiscussCount() {
        return discussCount;
    }

}
