/*
 * Holds app-wide settings as static fields plus the shared objects set up once per process.
 * onCreate stores the Application as the static Context, creates the shared MySocketClient, caches
 * PhoneSystemUtil.getSystem() and, when a login phone is stored, copies that user's text size,
 * vibration and chat typeface settings into the mutable statics through readAppConfig. The
 * volatile flags can be changed at run time and read from any thread, and
 * SetShowDialogFlagTimeTask resets the isShowingDialog guard when its timer fires.
 */
package com.melvitro.memory;

import android.app.Application;
import android.content.Context;

import com.community.chat.MySocketClient;
import com.community.other.AppConfigUtil;
import com.community.other.AuthCodeHelper;
import com.my.other.PhoneSystemUtil;

import java.util.Timer;
import java.util.TimerTask;

public class MyApplication extends Application {
	/***************************全局参数设定-开始***************************/
	public static final String ADMIN_PHONE = "";//请设置为自己的手机号
	public static final String OFFICIAL_PHONE = "10000000000";
	/**
	 * The one instance field; null until setCommunityActivity is called. MyJobService reads it to
	 * decide whether a push should become a notification.
	 */
	private CommunityActivity mCommunityActivity;
	public static final String PACKAGE_NAME = "com.melvitro.memory";//这里设置包名
	public static final String ADMIN_DELETE_DISCUSS_PARAM = "";
	/**
	 * 弹出全局屏蔽词窗口的密码
	 */
	public static final String ADD_HOT_PWD = "";
	/**
	 * 是否显示误导性app
	 */
	public static final boolean LOGO_360 = false;
	/**
	 * 是否出色调试信息
	 */
	public static final boolean OUTPUT_ERR_INFO = false;
	public static final int VERSION_CODE = 162;//版本号,应该与配置文件中的一致
	public static final String NOFITICATION_NAME = "搭子";//推送栏通知名称
	public static final String FILE_ROOT_PATH = "/.memory/";//文件根目录，如果修改该值，应该避免与其他app一样
	public static final String FILE_NEVER_CLEAR_ROOT_PATH = "/.shnyxp/";
	public static final String FILE_NAME_HEAD_USR_ICON = ".usrIcon";//头像的前缀
	//暂时只能局限于存储在community/chatImgCache文件夹下
	public static final String FILE_NAME_HEAD_USR_IMG = ".usrImg";
	public static final String FILE_NAME_HEAD_SYSIMG = ".sysImg";//本地图片的前缀
	public static final String FILE_NAME_HEAD_SYSVIDEO = ".sysVideo";//本地视频的前缀
	public static final String FILE_NAME_HEAD_HOT_TOPIC = ".hotTopic";//话题前缀
	public static final String FILE_NAME_HEAD_CHAT = ".chatImg";//聊天页面图片前缀
	public static final String FILE_NAME_HEAD_DISCUSS = ".discussImg";
	public static final String FILE_NAME_HEAD_EMOJI_BTN = ".chatEmojiBtn";//聊天页面表情图按钮
	//点击本地图片时，在放大显示时被显示的那张大图的前缀，用于与上边的有前缀图片区分
	public static final String LOCAL_BIG_IMG_NAME_FLAG = "l";
	public static final String LOCAL_BIG_IMG_NAME_CARD_FLAG = "card";
	public static final String FILE_NAME_HEAD_SHOP_IMG = ".shopImg";
	public static final String FILE_NAME_HEAD_SYSIMG_SMALL = ".albumImgSmall";
	public static final String FILE_NAME_HEAD_SYSVIDEO_SMALL = ".albumVideoSmall";
	public static final String FONT_PATH = "font/";//字体根目录,该目录在assetd文件夹目录下

	/**
	 * 0xff000000 in ARGB is fully opaque black; both sides of the chat use the same color.
	 */
	public static final int CHAT_LEFT_TXT_COLOR = 0xff000000;//聊天界面对方字体颜色
	public static final int CHAT_RIGHT_TXT_COLOR = 0xff000000;//聊天界面用户字体颜色
	public static final String HOT_PATH =  "community/usrWorkCache/";//用户申请存放上传文件
	public static final String ICON_PATH = "community/icon/";//头像文件夹
	public static final String CHAT_PATH = "community/chatImgCache/";//聊天相关文件
	public static final String DISCUSS_PATH = "community/discussCache/";
	public static final String TEMP_PATH = "community/temp/";//临时文件夹
	public static final String AI_AUDIO_PATH = "community/aiAudio/";//ai功能中转录音文件后的存储目录
	public static final String WEB_PATH = "community/webCache/";
	public static final boolean TEST_MODE = false;//是否允许测试
	public static boolean BIG_IMG_HINT = true;

	/**
	 * 自动推送时间间隔-单位毫秒
	 */
	public static final int PUSH_INTEVAL1 = 2700000;
	/**
	 * 强制推送时间间隔
	 */
	public static final int PUSH_INTEVAL2 = 3600000;

	public static final int SEARCH_NEAR_USRS_RANGE = 50;
	public static final int SEARCH_RANGE = 50;

	/**
	 * Set once in onCreate from PhoneSystemUtil.getSystem(); any read before that sees 0.
	 */
	private static int androidSystem = 0;
	/**
	 * 是否在评论页面显示和聊天界面一样的额外表情按钮
	 */
	public static final boolean EXTRA_EMOTION_MODE = true;
	/**
	 * 是否优化下拉刷新动画
	 */
	public static final boolean OPTIMIZE_PULL_ANIM = true;
	public static final boolean PULL_BUFFER_ANIM = true;
	/**
	 * 表情按钮质量设定
	 */
	public static final int EMOJI_QUALITY = 85;
	public static final String smallImgQuality = "q_100";
	public static final int localImgFormat = 1;

	public static final long CHAT_FILE_MB_SIZE_LIMIT = 50;
	public static final long WEB_FILE_MB_SIZE_LIMIT = 50;
	/**
	 * 聊天需要限制视屏宽高比为宽/高：为了让显示效果友好一些
	 */
	public static final float CHAT_VIDEO_SIZE_WH_RATE_LIMIT = 2f;
	/**
	 * 聊天视频大小限制-单位MB
	 */
	public static final int CHAT_VIDEO_SIZE_MB_LIMIT = 35;
	/**
	 * Equal to the chat video limits above (ratio 2, 35) yet held apart, so changing one pair
	 * leaves the other as it is.
	 */
	public static final float SHARE_VIDEO_SIZE_WH_RATE_LIMIT = 2f;
	public static final int SHARE_VIDEO_SIZE_MB_LIMIT = 35;
	/**
	 * 同MyApplication获得Context
	 */
	private static Context mContext;
	/**
	 * 全局聊天socket
	 */
	private static MySocketClient mySocketClient;
	/**
	 * 重新设计动画的因子
	 */
	public static final float SHOW_ANIM_FACTOR = 1.5f;

	public static final boolean RESET_BTN = false;

	/**
	 * Volatile, like the flags below it, so a value written on one thread is seen by readers on
	 * another without locking.
	 */
	public static volatile boolean MAP_ENTRANCE = false;
	/**
	 * 用于判断是否激活支付功能
	 */
	public static volatile boolean SHOW_VERIFY_FLAG = false;
	/**
	 * 用户聊天是否支付
	 */
	public static volatile boolean PAY_TO_CHAT= false;
	/**
	 * 回复聊天支付的奖励
	 */
	public static volatile double REPLY_PAY_TO_CHAT_REWAOD = 0;
	/**
	 * 指示是否需要显示打赏水印
	 */
	public static volatile boolean SHOW_WATER_MARK = false;
	/**
	 * 最大提现额度-默认-单位:元
	 */
	public static volatile int MAX_WITHDRAW = 10;
	/**
	 * 打赏图片，打赏者和被打赏者平分费用：百分比值，默认0.8
	 */
	public static volatile float REWARD_IMG_RATE = 0.8f;
	/**
	 * 主要用于TEST_MODE限制打赏下载次数，该版本在上线之前暂时不使用
	 */
	public static boolean EVENT_VERIFY_LIMIT = false;
	/**
	 * 验证用户是否用于验证得到支付独立功能的唯一参数，如果收到服务器验证正常，修改为true。
	 */
	public static boolean VERIFY = true;
	/**
	 * 消息阅后即焚
	 */
	public static boolean BURN_MSG = false;
	/**
	 * 用来调整最初计算的键盘的高度计算，对应软件盘的高度，经过处理后，只会有一行单词显示在键盘上面。该系数主要用来对最初的软件盘高度进大行扩展计算。
	 */
	public static float keyboardRate = 0.5f;
	/***************************标记是否正在显示Dialog兼容弱网络环境下自动化测试时的双击弹出两次弹框-开始***************************/
	/**
	 * 标记是否正在显示Dialog兼容弱网络环境下自动化测试时的双击弹出两次弹框
	 */
	public static volatile boolean isShowingDialog = false;
	/** The one timer thread that runs every dialog's SetShowDialogFlagTimeTask. */
	public static final Timer SHOW_DIALOG_FLAG_TIMER = new Timer(true);
	/***************************标记是否正在显示Dialog兼容弱网络环境下自动化测试时的双击弹出两次弹框-结束***************************/
	/**
	 * 标记是否激励用户安装APP动态加载入口，默认不开放，只有点活动广告才允许本阐述改为true
	 */
	public static volatile boolean REWARD_APP_ENTRANCE = false;
	/**
	 * 标记是否激励用户上传打赏文件，默认不开放，只有点活动广告才允许本阐述改为true,简单的来说就是没有广告就有些调动，一般不会用到
	 */
	public static volatile boolean REWARD_IMG_ENTRANCE = false;
	/***************************加密混淆标记-开始***************************/
	public static final String COMPANY = "";
	/***************************加密混淆标记-结束***************************/
	public static int MAX_UPLOAD_IMG_SIZE = 3000000;
	/**
	 * 3,000,000 bytes is about 2.86 MiB; the blur and text-image caps below work out to roughly
	 * 1.14 MiB and 1.72 MiB.
	 */
	public static int MAX_CHAT_IMG__MAX_SIZE = 3000000;//本单位是byte
	public static int MAX_BLUR_IMG__MAX_SIZE = 1200000;//本单位是byte
	public static int MAX_ADD_TXT_IMG_SIZE = 1800000;//本单位是byte
	/**
	 * 长按门槛时间
	 */
	public static int LONG_CLICK_DURATION = 666;
	//有关论坛字体大小参数设定
	/**
	 *暂时支持1,2,3
	 */
	public static int appTxtSize = 2;

	public CommunityActivity getCommunityActivity() {
		return mCommunityActivity;
	}

	/**
	 * Replaces the held activity; after a null is set, MyJobService notifies for every push type
	 * it handles, as it then has no screen to ask.
	 */
	public void setCommunityActivity(CommunityActivity mCommunityActivity) {
		this.mCommunityActivity = mCommunityActivity;
	}

	public static final String FONT_NAME1 = "font1.ttf";//字体名称
	public static final String FONT_NAME2 = "font2.ttf";//字体名称
	public static final String FONT_NAME3 = "font3.ttf";//字体名称
	public static final int APP_NUM = 2;//App类型数量,2:搭子; 1:版聊
	public static boolean touchVibrate = true;//触屏震动
	public static boolean msgVibrate = false;//新消息震动
	public static int MAX_LINE = 2;//最少显示两行信息
	public static boolean voiceCallModeHint = false;//语音消息更改听筒提示
	/**
	 * 语音转文字设定为多少秒
	 */
	public static final int VOICE_TO_TXT_DURATION = 60;
	/**
	 * 语音转文字的时间是否显示过
	 */
	public static boolean voiceRecordMaxDurationHintShowed = false;
	/**
	 * 语音转文字的存储
	 */
	public static int voiceMode = -1;
	public static int recordMode = -1;
	/**
	 * Overwritten by readAppConfig; keeps 0 when no login phone was stored at startup.
	 */
	public static int CHAT_TYPEFACE = 0;

	/**
	 * Returns the value cached by onCreate, not a fresh query of the system.
	 */
	public static int getAndroidSystem() {
		return androidSystem;
	}

	/**
	 * Creates the client on first call and caches it in a static, so every later call returns that
	 * same object; onCreate makes the first call, before any activity starts.
	 */
	public MySocketClient getMySocketClient() {
		if (mySocketClient == null) {
			mySocketClient = new MySocketClient(this);
		}
		return mySocketClient;
	}

	/**
	 * Null until onCreate runs; afterwards the Application itself, which lives as long as the
	 * process.
	 */
	public static Context getContext() {
		return mContext;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Set first so getContext() already returns a value for everything called below.
		mContext = this;
		getMySocketClient();
		androidSystem = PhoneSystemUtil.getSystem();
		// The result must be non-null, since isEmpty is called on it; an empty phone skips
		// readAppConfig and leaves the field defaults.
		String phone = AuthCodeHelper.getLoginPhone(this);
		if (!phone.isEmpty()) {
			readAppConfig(this, phone);
		}
	}

	/**
	 * Loads the settings of the logged-in user into the fields above.
	 */
	public static void readAppConfig(Context context, String phone) {
		// Public and static, so it can be rerun for another phone; each of the four values is
		// looked up per phone and overwrites the current one.
		appTxtSize = AppConfigUtil.getTextSize(context, phone);
		touchVibrate = AppConfigUtil.getTouchVibrate(context, phone);
		msgVibrate = AppConfigUtil.getMsgVibrate(context, phone);
		CHAT_TYPEFACE = AppConfigUtil.getChatTypeface(context, phone);
	}

	/**
	 * Clears isShowingDialog when it fires. A TimerTask can be scheduled only once, so each
	 * scheduling needs a new instance.
	 */
	public static class SetShowDialogFlagTimeTask extends TimerTask {

		@Override
		public void run() {
			// The flag is volatile, so this write on the timer thread is seen by a later check on
			// any other thread.
			isShowingDialog = false;
		}
	}
}
