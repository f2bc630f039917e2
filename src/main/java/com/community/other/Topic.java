/*
 * Holds one topic's text, description and image name and URL, all set by the constructor and
 * exposed only through getters, so a Topic does not change after it is built.
 */
package com.community.other;

/**
 * @description 存储话题的信息
 */
public class Topic {

    // 话题（如：#有趣就是生活#）
    private String topic = "";
    // 话题含义
    private String topicDesc = "";

    // 话题相关图片名称
    private String topicImgName = "";
    // 话题相关图片url
    private String topicImgUrl = "";


    /**
     * Overwrites the "" defaults with whatever is passed, null included.
     */
    public Topic(String topic, String topicDesc, String topicImgName, String topicImgUrl) {

        this.topic = topic;
        this.topicDesc = topicDesc;
        this.topicImgName = topicImgName;
        this.topicImgUrl = topicImgUrl;
    }


    public String getTopic() {
        return topic;
    }

    public String getTopicDesc() {
        return topicDesc;
    }

    public String getTopicImgName() {
        return topicImgName;
    }

    public String getTopicImgUrl() {
        return topicImgUrl;
    }

}
