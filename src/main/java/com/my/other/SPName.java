/*
 * Gathers fixed name strings in one class of public static final String fields, so callers share a
 * single spelling for each name instead of repeating literals. Every field is a compile-time
 * constant, so Java copies its value into each class that uses it, and a changed value reaches
 * only classes recompiled afterwards. All values shown are distinct, so no two fields resolve to
 * the same name.
 */
package com.my.other;

public class SPName {
    public static final String SP_FIRST_LOGIN = "SpAppFirstLogin";  // 是否是首次安装(登录)
    public static final String SP_LATEST_VERSION = "SpLatestVersion";
    public static final String SP_LOGIN_INFO = "SpLoginInfo";   // 登录信息
    public static final String SP_CLEAR_INFO = "SpClearInfo";
    public static final String SP_APP_CONFIG = "SpAppConfig"; // 配置信息
    public static final String SP_SAVE_IMG = "SpSaveImg";   // 保存图片本地的路径
    public static final String SP_ACTIVITY_INFO = "SpActivityInfo"; // 活动信息
    /**
     * A value does not always mirror its field name. SP_PROTOCOL_INFO is "SpProtocol",
     * SP_VERIFY_INFO is "SpVerifiedInfo", SP_TEXT_TRANS is "SpTxtTrans" and SP_MUTUAL_FOLLOW_INFO
     * is "SpMyMutualFollow". Search by the string value when looking for where a name is used.
     */
    public static final String SP_PROTOCOL_INFO = "SpProtocol"; // 协议信息
    public static final String SP_VERIFY_INFO = "SpVerifiedInfo";   // 验证码图片信息
    public static final String SP_APP_INFO = "SpAppInfo";   // appOffice信息
    public static final String SP_MY_USER_INFO = "SpMyUserInfo";
    public static final String SP_LOCAL_IMG_FILE_INFO = "SpLocalImgFileInfo";  // 手机本地相册搜索进来的信息
    public static final String SP_HOT_IMG_INFO = "SpHotImgInfo";
    public static final String SP_MY_IMAGE_INFO = "SpMyImageInfo"; // 我的头像
    public static final String SP_WEB_INFO = "SpWebInfo";  // 网页上的图片 信息
    public static final String SP_TEXT_TRANS = "SpTxtTrans";
    public static final String SP_GET_AUTH = "SpGetAuth";
    public static final String SP_MY_CARE_LIST_INFO = "SpMyCareListInfo";
    public static final String SP_REQUEST_PERMISSION_LOG = "SpRequestPermissionLog";    // 请求权限的记录
    public static final String SP_MUTUAL_FOLLOW_INFO = "SpMyMutualFollow";  // 互相关注

    public static final String SP_REC_SEARCH_POI = "SpRecSearchPoi";
    public static final String SP_ACTIVITY_LOCAL_IMG_BE_DELETED = "SpActivityLocalImgBeDeleted";
    public static final String SP_EMOJI_HISTORY = "SpEmojiHistory";  // 最近使用的表情
    public static final String SP_USR_EMOJI = "SpUsrEmoji";
    public static final String SP_TEENAGER = "SpTeenager";  // 青少年模式
    /**
     * The try count has its own name, so it can be read or cleared apart from the SP_TEENAGER
     * value.
     */
    public static final String SP_TEENAGER_TRY_COUNT = "SpTeenagerTryCount";  // 青少年模式尝试修改的次数
    public static final String SP_ACTIVITY_MSG_INFO = "SpActivityMsgInfo";
    public static final String SP_ACTIVITY_MSG_USR_INFO = "SpActivityMsgUsrInfo";

    public static final String SP_HINT_RECORD = "SpHintRecord";  // 记录各种首次或引导提示
    public static final String SP_REC_FIRST_ENTER_HINT = "SpRecFirstEnterHint";  // 记录关注推荐里面, 首次每天进入的提示

    public static final String SP_CHAT_INFO = "SpChatInfo";  // 进入聊天时用到
    public static final String SP_CHAT_DETAIL_INFO = "SpChatDetailInfo";
    public static final String SP_CHAT_GROUP_LIST  = "SpChatGroupList";  // 聊天群列表
    /**
     * The group list and its extra data use separate names, so either one can change without
     * rewriting the other.
     */
    public static final String SP_CHAT_GROUP_LIST_EXTRA  = "SpChatGroupListExtra";  // 群聊附带数据


    public static final String SP_CHAT_BASIC_INFO = "SpChatBasicInfo";  // 进入聊天时用到
    public static final String SP_TRANSLATE_INFO = "SpTranslateInfo";  // 翻译信息
    public static final String SP_SET_SEX = "SpSetSex";  // 设置性别
    public static final String SP_PARAMS = "SpParams";

    public static final String SP_VOICE = "SpVoice";
    public static final String SP_CITY_CHAT_GROUP_INFO = "SpCityChatGroupInfo";
    public static final String SP_PUSH_REQUEST_CODE = "SpPushRequestCode";
    public static final String SP_UPLOAD_INFO = "SpUploadInfo";

    public static final String SP_ACTIVE_USERS = "SpActiveUsers";
}
