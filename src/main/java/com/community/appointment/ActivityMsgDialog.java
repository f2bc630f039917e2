package com.community.appointment;

import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.community.adapter.UsrEmojiViewAdapter;
import com.community.chat.MySocketClient;
import com.community.chat.UsrEmojiInfoLine;
import com.community.dialog.AboutAppDialog;
import com.community.dialog.AlbumDialog;
import com.community.other.MyUserInfo;
import com.community.other.RecordAudioHelper;
import com.my.control.MyHorizontalScrollView;
import com.my.control.MyViewPager;
import com.my.control.PullRefreshLinearLayout;
import com.my.other.MyProgressDialog;
import com.my.other.MyVwTouchListener;
import com.my.other.ParamsUtil;
import com.melvitro.memory.CommunityActivity;
import com.melvitro.memory.MyApplication;
import com.melvitro.memory.R;
import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import android.text.InputFilter;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import com.community.chat.ChatMsgAdapter;
import com.my.other.DeleteTxtBtnTouchListener;
import com.my.other.MyDateUtil;
import com.my.other.MyEnglishInputFilter;
import com.my.other.MyOnScrollBufferAnimListener;
import com.my.other.PressedButtonUtil;
import com.my.other.ViewAnimUtil;
import android.net.Uri;
import android.os.Bundle;
import android.view.ViewGroup.LayoutParams;
import com.baidubce.services.bos.BosClient;
import com.community.other.BaiduBosStorageUtil;
import com.community.other.GetDataFromServer;
import com.community.other.MyImageInfoHelper;
import com.my.other.EmojiUtil;
import com.my.other.MyAppSecurityUtil;
import com.my.other.MyFileUtil;
import java.util.Locale;
import org.json.JSONArray;
import org.json.JSONObject;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.ImageDecoder;
import android.graphics.drawable.AnimatedImageDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;
import com.community.adapter.SysEmojiViewAdapter;
import com.community.other.HandleLocalBitmap;
import com.pelnoren.subtitle.DrawSubtitle;
import com.my.other.EmojiKeyWord;
import com.my.other.MyBitmapUtil;
import com.my.other.PhoneSystemUtil;
import com.my.other.SoftInputUtil;
import com.my.other.StringUtil;
import com.my.other.VideoUtil;
import com.my.other.VibratorUtil;
import java.net.URLEncoder;
import android.text.Editable;
import android.text.TextWatcher;
import com.community.dialog.TextTransDialog;
import com.my.other.MyToastUtil;
import com.pelnoren.subtitle.BaiduTranslate;
import com.my.other.NumUtil;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimerTask;
import android.view.animation.AlphaAnimation;
import android.view.animation.TranslateAnimation;
import com.community.chat.SendLocationDialog;
import com.community.dialog.UserListDialog;
import android.content.res.ColorStateList;
import com.community.adapter.UsrHomePageAdapter;
import com.community.dialog.UserHomepageDialog;
import com.my.other.MyNetWorkUtil;
import com.community.chat.ChatInfoLocalHelper;
import android.view.animation.AccelerateInterpolator;
import com.community.chat.ChatInfo;
import com.community.chat.UsrEmojiInfo;
import com.my.other.AudioUtils;
import com.my.other.MyParamsUtil;
import android.app.Activity;
import android.media.MediaPlayer;
import android.content.Intent;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import com.my.other.PermissionsUtil;
import java.io.ByteArrayOutputStream;
import android.content.ClipData;
import android.content.ClipboardManager;
import com.community.chat.ProcessImgDialog;
import java.util.concurrent.ConcurrentHashMap;
import com.community.dialog.UsrInfoDialog;
import com.community.other.MD5Utils;
import android.widget.BaseAdapter;
import com.community.chat.CollectedMsgUsrListDialog;
import com.gallabex.camera.MyChatTakeVideoCameraDialog;
import com.my.other.KeyboardStateObserver;
import com.tool.questions.QuestionCollectionDialog;
import android.support.v4.view.ViewPager;
import com.community.chat.ChatDialog;
import android.support.v4.view.PagerAdapter;
import android.view.MotionEvent;
import android.widget.AbsListView;
import com.community.chat.ChatImgListDialog;
import com.community.dialog.VideoDialog;

/**
 * <p>
 * Class: 聊天窗口
 * </p>
 */
public class ActivityMsgDialog {

	private CommunityActivity mActivity;

	private LinearLayout voiceTxtLyt;
	private TextView voiceTxt;
	private ImageView hideImg;

	private int bottomsLength = 0;
	int onlineVwL = 0;
	private int softInputExtraLengthOfXiaomi = 0;

	private ValueAnimator downExtraContainerAnim;
	private ValueAnimator upExtraContainerAnim;

	private EditText mEditMsgText;// 消息
	private LinearLayout extraRightLyt, unreadLyt;
	private RelativeLayout sendExtraBtnsLyt;
	private TextView unreadTxt;
	private RelativeLayout sendExtraContainer;
	private LinearLayout smallIconLyt;
	private ImageButton sendBtn;
	private Timer sendMsgTimer = null;
	private int oriLastMsgLocalId = -1;// 消息ID
	private String atPhone = "";

	private ImageView emojiBtn0, emojiBtn1;
	/**
	 * The selected emoji tab is fully opaque, and the other is drawn at 30%.
	 */
	private final float emojiBtnAlphaSeleted = 1.0f;
	private final float emojiBtnAlphaUnSeleted = 0.3f;

	private MyHorizontalScrollView memberHoriScrollView;
	private RelativeLayout memberLyt;

	private MyActivityInfo myActivityInfo;
	private ListView mListView;
	/**
	 * Volatile makes a replaced list reference visible to other threads. It does not guard changes
	 * made inside the list.
	 */
	private volatile ArrayList<ActivityMsgInfo> msgData;

	private volatile ActivityMsgAdapter msgAdapter;// 消息列表适配器
	private AboutAppDialog.MySubViewDialogDismissListener mDismissListener;

	private Window mainDialogWindow;
	private View mainTopVw;
	private RelativeLayout mainLyt;
	private PullRefreshLinearLayout mPullLyt;
	private MarginLayoutParams mPullLytParams;
	private LinearLayout oriTxtLyt;
	private LinearLayout memberContainer;
	private ImageButton deleteEmojiBtn;
	private AlbumDialog mAlbumDialog;
	private Dialog mDialog;
	private File mFilePhoto;

	private int screenWidth, screenHeight;
	private int titleH, titleMarginTop, navigationBarH;
	private int keyBoardBlockH = 0;
	private int chatKeyBoardBlockH = 0;
	private int listvwH = 0;
	private RelativeLayout titleLyt;
	private ImageButton mImgBtnBack;
	private TextView groupNameTxt;
	private TextView dateTxt;

	private String myPhone;
	private int mImgvwUserIconL;
	private MySocketClient mySocketClient;
	private LinearLayout editLyt;
	private Dialog editLytDialog;
	private ImageView bigEditImg;
	private ImageButton deleteBtn, submitDiscussBtn, voiceBtn;
	private EditText mEditDiscussText;
	// 消息相关
	private int smallImgVwL, smallImgVwMH, smallImgVwMW, smallImgVwMWE;
	private int usrInfoW;
	private int editTxtExtraLengthOfTarget30;
	private final int maxChatBmpL;
	private int hsvW;
	private float countTxtSize, optionTxtSize, editTxtSize, titleTxtSize;
	boolean showNotMemberDialog = false;
	private int emojiTopGap = 0;
	private long getMsgInfoTs = 0L;

	private MyProgressDialog mMyProgressDialog;
	private Timer downTimer;
	private Timer upTimer;

	private PullRefreshLinearLayout usrEmojiPullLyt;
	private ListView usrEmojiListVw;
	private ArrayList<UsrEmojiInfoLine> usrEmojiData = new ArrayList<>();
	private UsrEmojiViewAdapter myEmojiViewAdapter = null;

	private TextView durationTxt;
	private int studyDuratuionMin = 0;
	private StudyTimeDialog mStudyTimeDialog;
	private LinearLayout studyLyt;

	private LinearLayout quoteEmojiLyt;
	private Dialog mSelectLanDialog;
	private TextView lanTxt;
	private LinearLayout languageLyt;

	private int editDialogFlag = 0;
	private String transLanCode = "en";
	private int transFlag = 0;
	private final int transMaxStrLength = 200;// 显示最大长度
	private String transOriStr = "";

	private boolean keyboardShowing = false;
	private Window editWindow;
	private LinearLayout editContainer;

	private int beforeMsgCount = 0;
	private boolean reachBottom = false;

	private LinearLayout beforeMsgLyt;
	private TextView beforeMsgTxt;

	private TextView voiceDurationTxt;
	private ImageView durationImg;
	private LinearLayout transTxtVoiceDurationLyt;
	private TextView voiceTitleTxt;
	private TextView voiceToTxtBtn;

	private Lock lock = new ReentrantLock();

	private ImageView extraInfoBtn;

	private ArrayList<View> views;
	private MyViewPager mViewPager;

	private RelativeLayout relativeEmojiLyt;

	private RelativeLayout innerTitleLyt;
	private ImageView userInfoBtn;

	private volatile String otherPhones = "";
	private volatile boolean myLock = false;
	int unreadMsgNum = 0;
	private String latestMsgTs = "";

	private LinearLayout adressLyt;
	private ImageView studyAi;
	private volatile MyUserInfo myInfo = null;
	private boolean allowChat = true;
	private String rejectChatReason = "";

	private LinearLayout onlineCountLyt, groupMemCountLyt;
	private TextView onlineCountTxt, groupMemCountTxt;

	private View blockVw;
	private MarginLayoutParams blockVwParams;
	private RelativeLayout mainEmojiLyt;
	private MarginLayoutParams sendExtraContainerParams;
	private int sendExtraContainerH = 0;
	private LinearLayout onLineLyt;
	private RelativeLayout voiceLyt;

	private LinearLayout atSomeoneLyt;
	private TextView atSomeoneTxt2;

	private boolean reachLastestMsgFisrtTime = false;
	private int runGetMsgCount = 0;

	private boolean animDown = true;
	private boolean animUp = true;

	private volatile String nowStr = "";

	private Timer hideRelativeEmojiTimer = null;

	private int recordMode = -1;
	private int voiceStatus = 0;

	private boolean moveOutAndStopRecord = false;
	private ValueAnimator mValueAnimatorInVoice2TxtDialog = null;
	private long startRecordTs = 0;
	private final int maxDuration = 60;

	private ValueAnimator mValueAnimator = null;
	private ImageView loading, loadingImgVw;
	private View wave1, wave2, wave3, wave4, wave5;
	private MarginLayoutParams wave1Params, wave2Params, wave3Params, wave4Params, wave5Params;
	private int waveH1, waveH2;
	private MyHandler myHandler;
	private volatile int voiceDuration = 0;

	private final int FLAG_EMOJI = 1;
	private final int FLAG_VOICE = 2;

	private final int gapUp = 3;
	private final int gapDown = 3;

	/**
	 * A fair lock: waiting threads acquire it in arrival order, so queued image sends are not
	 * overtaken.
	 */
	private Lock sendImgLock = new ReentrantLock(true);

	private RecordAudioHelper mRecordAudioHelper = null;

	private int selectorLytH = 0;

	/**
	 * Handler message codes. handleMy dispatches on what.what, so every value must stay distinct.
	 */
	private final int MSG_SHOW_TOAST = 1;
	private final int MSG_SEND_SUCCESSFULLY = 2;
	private final int MSG_GET_MSG_SUCCESSFULLY = 3;
	private final int MSG_FILL_MEMBER = 4;
	private final int MSG_FINISH_REFRESH = 5;
	private final int MSG_CLEAR_MEMBER = 6;
	private final int MSG_REMOVE_MEMBER_FINISHED = 7;
	private final int MSG_ADD_EXTRA_MEMBER = 8;

	private final int MSG_UP_EXTRA_CONTAINER = 9;
	private final int MSG_DOWN_EXTRA_CONTAINER = 10;

	private final int MSG_GET_ALL_CHAT_USR_INFO = 11;

	private final int MSG_NOTIFY = 12;
	private final int MSG_TEST = 13;

	private final int MSG_REFRESH_HSV_LYT = 14;

	private final int MSG_QUOTE_DIALOG_DISMISS = 15;

	private final int MSG_SHOW_TRANSLATE_RESULT = 16;

	private final int MSG_SET_FAILD = 17;

	private final int MSG_REFRESH_MEMBER_COUNT = 18;

	private final int MSG_SHOW_MSG_BEFORE = 19;

	private final int MSG_REFRESH_TIME_PAGE = 20;

	private final int MSG_REFRESH_EMOJI = 21;
	private final int MSG_HIDE_RELATIVE_EMOJI = 22;

	private final int MSG_REFRESH_VOICE_PLAY_DURATION = 23;
	private final int MSG_REFRESH_VOICE_DURATION = 24;
	private final int MSG_REFRESH_VOICE_PLAY_DURATION_IN_VOICE_2_TXT = 25;

	private final int MSG_SHOW_PROGRESS = 26, MSG_HIDE_PROGRESS = 27, MSG_CHECK_FILE = 28;
	private final int MSG_BURN_DIALOG_DISMISS = 29;
	private final int MSG_AI_REPLY = 30;
	private final int MSG_GET_MORE_CHAT_MSG = 31;
	private final int MSG_HIDE_LOADING = 32;
	private ArrayList<String> onLinePhonesList = new ArrayList<String>();

	private boolean emojiContainerAnim = false;
	private Bitmap myIcon = null;
	/**
	 * Copy-on-write lets this list be iterated while another thread changes it without a
	 * ConcurrentModificationException. Each change copies the whole list.
	 */
	private CopyOnWriteArrayList<String> showingUsrPhoneList = new CopyOnWriteArrayList<>();
	private int memberIconL = 0;
	private int chatGroupMemberCount = 0;
	private int memberCount = 0;

	private boolean isEventMember = true;

	private HashMap<String, Integer> phoneDurationMap;

	/**
	 * Screen and keyboard metrics are copied from the activity once, here. Later changes in the
	 * activity are not seen by this dialog.
	 */
	public ActivityMsgDialog(CommunityActivity context) {
		mActivity = context;

		screenWidth = mActivity.screenWidth;
		screenHeight = mActivity.screenHeight;
		emojiTopGap = mActivity.emojiTopGap;

		titleH = mActivity.titleH;
		myPhone = mActivity.mUserPhone;
		titleMarginTop = mActivity.titleMarginTop;
		navigationBarH = mActivity.navigationBarH;

		myHandler = new MyHandler(this);

		mImgvwUserIconL = mActivity.mImgvwUserIconL;
		// Member icons are 10% of the width, 108 px on a 1080 px screen.
		memberIconL = (int) (screenWidth * 0.1f);

		mySocketClient = mActivity.mySocketClient;

		// The small icon side and its margins below are fixed width fractions. At 1080 px they
		// come to 62, 19, 10 and 27 px after truncation.
		smallImgVwL = (int) (screenWidth * 0.058f);

		smallImgVwMH = (int) (screenWidth * 0.018f);
		smallImgVwMW = (int) (screenWidth * 0.01f);
		smallImgVwMWE = (int) (screenWidth * 0.025f);

		onlineVwL = (int) (screenWidth * 0.04f);

		usrInfoW = (int) (screenWidth * 0.26f);

		int keyBoardH = ParamsUtil.getKeyBoardHeight(mActivity, screenWidth);
		// Bottom bar length is 12.5% of the screen width, so a 1080 px width gives 135.
		bottomsLength = (int) (screenWidth * 0.125f);
		int keyBoardHideH = ParamsUtil.getKeyBoardHideHeight(mActivity, screenWidth);
		softInputExtraLengthOfXiaomi = mActivity.softInputExtraLengthOfTarget30;
		editTxtExtraLengthOfTarget30 = mActivity.editTxtExtraLengthOfTarget30;
		// Height the chat keyboard area covers above the input bar. It deducts the bottom bar, the
		// hidden keyboard height and the navigation bar, then adds the device extra and
		// emojiTopGap. Example: keyBoardH 900, bottomsLength 135, keyBoardHideH 0, navigationBarH
		// 120, extra 0 and gap 0 give 645.
		chatKeyBoardBlockH = keyBoardH - bottomsLength - keyBoardHideH - navigationBarH + softInputExtraLengthOfXiaomi
				+ emojiTopGap;
		// Unlike chatKeyBoardBlockH, this keeps the bottom bar, navigation bar and emojiTopGap.
		// The same inputs as above give 900.
		keyBoardBlockH = keyBoardH - keyBoardHideH + softInputExtraLengthOfXiaomi;

		// Chat images are limited to 35% of the width, 378 px at a 1080 px width.
		maxChatBmpL = (int) (screenWidth * 0.35f);

		// The horizontal scroll view spans 95% of the width, 1026 px at 1080.
		hsvW = (int) (screenWidth * 0.95f);
		// Text sizes are picked by appTxtSize tiers 1 to 3. Any other value, including 0 or
		// negatives, falls to the largest size. Example: width 1080 and tier 2 give 37.8 px.
		optionTxtSize = MyApplication.appTxtSize == 1 ? screenWidth * 0.033f
				: MyApplication.appTxtSize == 2 ? screenWidth * 0.035f
						: MyApplication.appTxtSize == 3 ? screenWidth * 0.037f : screenWidth * 0.039f;

		editTxtSize = MyApplication.appTxtSize == 1 ? screenWidth * 0.0345f
				: MyApplication.appTxtSize == 2 ? screenWidth * 0.038f
						: MyApplication.appTxtSize == 3 ? screenWidth * 0.042f : screenWidth * 0.044f;
		titleTxtSize = MyApplication.appTxtSize == 1 ? screenWidth * 0.033f
				: MyApplication.appTxtSize == 2 ? screenWidth * 0.036f
						: MyApplication.appTxtSize == 3 ? screenWidth * 0.04f : screenWidth * 0.042f;
		selectorLytH = mActivity.selectorLytH;
		countTxtSize = MyApplication.appTxtSize == 1 ? screenWidth * 0.03f
				: MyApplication.appTxtSize == 2 ? screenWidth * 0.032f
						: MyApplication.appTxtSize == 3 ? screenWidth * 0.034f : screenWidth * 0.036f;

		mMyProgressDialog = new MyProgressDialog(mActivity, screenWidth);

		phoneDurationMap = new HashMap<>();

	}

	public RecordAudioHelper getRecordAudioHelper() {
		return mRecordAudioHelper;
	}

	public MyActivityInfo getActivityInfo() {
		return myActivityInfo;
	}

	/**
	 * Handler自己实现 避免内存泄漏
	 */
	private static class MyHandler extends Handler {
		private WeakReference<ActivityMsgDialog> reference;

		MyHandler(ActivityMsgDialog mainDialog) {
			reference = new WeakReference<>(mainDialog);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// This is null after the dialog is collected. The message is then ignored.
			ActivityMsgDialog mainDialog = reference.get();
			if (mainDialog != null) {
				mainDialog.handleMy(msg);
			}
		}
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private void showNotMemberRemind() {
		try {
			// With a null root the attach flag has no effect, and the inflated view stays
			// unattached until setContentView.
			View mView = LayoutInflater.from(mActivity).inflate(R.layout.dialog_show_options, null, true);
			int iconL = (int) (screenWidth * 0.08f);
			int containerMT = (int) (screenWidth * 0.1f);
			int containerMB = (int) (screenWidth * 0.18f);
			LinearLayout container = (LinearLayout) mView.findViewById(R.id.dialog_show_options_container);
			MarginLayoutParams containerParams = (MarginLayoutParams) container.getLayoutParams();
			containerParams.setMargins(0, containerMT, 0, containerMB);
			container.setLayoutParams(containerParams);

			// This local variable hides the mDialog field, so the field is never changed by this
			// reminder.
			Dialog mDialog = new Dialog(mActivity, R.style.bottom_dialog);
			int pH = (int) (screenWidth * 0.05f);
			int pW = (int) (screenWidth * 0.18f);

			ImageView icon = new ImageView(mActivity);
			LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(iconL, iconL);
			iconParams.gravity = Gravity.CENTER_HORIZONTAL;
			iconParams.topMargin = (int) (screenWidth * 0.06f);
			icon.setLayoutParams(iconParams);

			icon.setImageResource(R.drawable.not_in_event);

			icon.setAlpha(0.8f);
			container.addView(icon);

			TextView textView = new TextView(mActivity);
			textView.setTextColor(Color.parseColor("#333333"));
			textView.setPadding(pW, pH, pW, pH);
			textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth * 0.035f);

			textView.setGravity(Gravity.CENTER);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			params.gravity = Gravity.CENTER_HORIZONTAL;
			textView.setLayoutParams(params);
			textView.setSingleLine(false);
			// This later call replaces the CENTER gravity set above, so the text lines start at
			// the left edge inside the padding.
			textView.setGravity(Gravity.LEFT);
			textView.setLineSpacing(screenWidth * 0.018f, 1.0f);
			textView.setAlpha(0.8f);

			textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			// myActivityInfo must already be set. If it is null, the outer catch takes the
			// exception and no reminder is shown. EVENT_FLAG_GROUP and EVENT_FLAG_USR_GROUP get the chat-specific text;
			// every other flag gets the general one.
			if (myActivityInfo.getEventFlag() == MyActivityInfo.EVENT_FLAG_GROUP || myActivityInfo.getEventFlag() == MyActivityInfo.EVENT_FLAG_USR_GROUP) {
				textView.setText(mActivity.getString(R.string.not_chat_event_member));
			} else {
				textView.setText(mActivity.getString(R.string.not_event_member));
			}

			container.addView(textView);

			mDialog.setContentView(mView);
			mDialog.setCanceledOnTouchOutside(true);
			mDialog.setCancelable(true);
			mDialog.show();
			Window w = mDialog.getWindow();
			WindowManager.LayoutParams lp = w.getAttributes();
			// Full screen width and bottom gravity make the reminder a sheet anchored to the
			// bottom edge.
			lp.width = (int) (screenWidth * 1.0f);
			lp.gravity = Gravity.BOTTOM;
			w.setAttributes(lp);
			// setStatusBarColor exists only from Lollipop on, so the status-bar styling stays
			// behind this check.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				// 透明状态栏
				try {
					w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
					w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

					w.setStatusBarColor(Color.TRANSPARENT);
					w.getDecorView()
							.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
									| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
					w.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

					// With a translucent navigation bar the content can extend under it. The
					// bottom margin therefore grows by navigationBarH to keep the text above the
					// bar. If the try fails before this line, the margins set earlier stay in
					// place.
					containerParams.setMargins(0, containerMT, 0, navigationBarH + containerMB);
					container.setLayoutParams(containerParams);
				} catch (Exception e) {
				}

			}
			// Handle window animations
			w.setWindowAnimations(R.style.dialogWindowAnim3); // 添加动画
			MyVwTouchListener mDownDismissTouchListener = new MyVwTouchListener(mDialog, screenWidth);
			// Making the root clickable lets it consume the touch sequence, so the listener keeps
			// getting the events after the first down.
			mView.setClickable(true);
			mView.setOnTouchListener(mDownDismissTouchListener);

		} catch (Exception e) {
		}
	}
	
	private void refreshOnlineLyt()
	{
		try
		{
			// Flags are rebuilt from scratch on each call, one per small icon and in the same
			// order, so repeated refreshes never stack duplicates.
			onLineLyt.removeAllViews();
			int minVisibleMemberNum = smallIconLyt.getChildCount();
			String usrPhone ;
			
			if(minVisibleMemberNum>0)
			{
				for(int i=0;i<minVisibleMemberNum;i++)
				{
					ImageView icon = (ImageView)smallIconLyt.getChildAt(i);
					// A missing tag becomes the string "null", so usrPhone is never null here.
					usrPhone = String.valueOf(icon.getTag());
					
					// Center the online flag under its small icon
					int allLength = smallImgVwL + smallImgVwMW*2 - onlineVwL;
					// With icon width 40, margin 5 and flag width 21, allLength is 29, giving 14
					// left and 15 right; each flag slot then stays as wide as its icon slot.
					int lengthLeft = allLength/2;
					int lengthRight = allLength - lengthLeft;
					
					ImageView onlineVw = new ImageView(mActivity);
					onlineVw.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
					LinearLayout.LayoutParams imgVwLP = new LinearLayout.LayoutParams(onlineVwL, onlineVwL);
					imgVwLP.setMargins(lengthLeft, 0, lengthRight, 0);
					onlineVw.setLayoutParams(imgVwLP);
					if(myActivityInfo.getEventFlag() == MyActivityInfo.EVENT_FLAG_STUDY)
					{
						// The current user always shows as online, even when absent from
						// onLinePhonesList.
						if(onLinePhonesList.contains(usrPhone) || usrPhone.equals(myPhone))
						{
							onlineVw.setImageResource(R.drawable.study_online);
						}
						else
						{
							onlineVw.setImageResource(R.drawable.study_offline);
						}
					}						
					else
					{
						if(onLinePhonesList.contains(usrPhone) || usrPhone.equals(myPhone))
						{
							onlineVw.setImageResource(R.drawable.event_online);
						}
						else
						{
							onlineVw.setImageResource(R.drawable.event_offline);
						}
					}						
					
					onLineLyt.addView(onlineVw);							
				}
			}
			
			int bigImgVwCount = memberContainer.getChildCount();
			if(minVisibleMemberNum>0)
			{
				for(int i=0;i<bigImgVwCount;i++)
				{
					LinearLayout bigImgLyt = (LinearLayout)memberContainer.getChildAt(i);
					ImageView onlineFlagImgVw = (ImageView)bigImgLyt.findViewById(R.id.member_online_flag_imgvw);
					usrPhone = String.valueOf(onlineFlagImgVw.getTag());
					// Only EVENT_FLAG_COMMON and EVENT_FLAG_STUDY change a big flag; other flags leave it unchanged.
					if(myActivityInfo.getEventFlag() == MyActivityInfo.EVENT_FLAG_STUDY)
					{
						if(onLinePhonesList.contains(usrPhone) || usrPhone.equals(myPhone))
						{
							onlineFlagImgVw.setImageResource(R.drawable.study_online);
						}
						else
						{
							onlineFlagImgVw.setImageResource(R.drawable.study_offline);
						}
					}
					else if(myActivityInfo.getEventFlag() == MyActivityInfo.EVENT_FLAG_COMMON)
					{
						if(onLinePhonesList.contains(usrPhone) || usrPhone.equals(myPhone))
						{
							onlineFlagImgVw.setImageResource(R.drawable.event_online);
						}
						else
						{
							onlineFlagImgVw.setImageResource(R.drawable.event_offline);
						}
					}
				}
			}
		}
		catch(Exception e)
		{
			
		}
		
	}
	
	public void getNewMsg(boolean updateMsgTime)
	{
		// EVENT_FLAG_GROUP and EVENT_FLAG_USR_GROUP mark a private event, which passes 0 as the last argument instead of 1.
		boolean isAPrivateEvent = (myActivityInfo.getEventFlag() ==MyActivityInfo.EVENT_FLAG_GROUP ||myActivityInfo.getEventFlag() ==MyActivityInfo.EVENT_FLAG_USR_GROUP);				
		int maxMsgID = ActivityMsgHelper.getMaxActivityMsgId(mActivity, myActivityInfo.getInvitationId(),myPhone);
		new Thread(new GetMsgRunnable(0,false,ActivityMsgDialog.this,updateMsgTime, maxMsgID, false, (isAPrivateEvent?0:1))).start();
	}
	private boolean clickEditTxt=false;
	private String durationMinString="";

	/**
	 * 在后台线程中加载用户表情，只弱引用对话框
	 */
	private static class GerUsrEmojiRunnable implements Runnable{

		private WeakReference<ActivityMsgDialog> reference;
		int minDuration;

		GerUsrEmojiRunnable(ActivityMsgDialog dialog,int minDuration){
			reference=new WeakReference<ActivityMsgDialog>(dialog);
			this.minDuration=minDuration;
		}

		@Override
		public void run() {
			reference.get().runGetUsrEmoji(minDuration);
		}
	}

	/**
	 * Builds the chat window for one activity, loads its stored messages, starts the server fetch
	 * and shows it. screenWidth, titleH, mActivity, mySocketClient and myPhone must already be
	 * set. A null mySocketClient throws at the nowStr read and ends in the catch.
	 */
	public void showDialog(MyActivityInfo myActivityInfo){
		// Only one dialog may open at a time; a call made while MyApplication.isShowingDialog is
		// set returns here and does nothing else. Setting the flag right away blocks a second tap
		// from building a second window.
		if(MyApplication.isShowingDialog){
			return;
		}
		MyApplication.isShowingDialog=true;
		try{
			this.myActivityInfo=myActivityInfo;
			// This suffix goes after study durations and follows the room's language.
			if(myActivityInfo.getIsEnglish()){
				durationMinString=" min";
			}else{
				durationMinString="分钟";
			}
			mActivity.setGroupDialog(ActivityMsgDialog.this);
			mActivity.setMyEventMsgListener(new MyEventListener());
			mActivity.stopPlayMedia();
			recordMode=-1;
			// A Timer from an earlier opening is cancelled first so its thread does not keep
			// running. A cancelled Timer cannot take new tasks, so a fresh one is always created.
			if(sendMsgTimer!=null){
				sendMsgTimer.cancel();
				sendMsgTimer=null;
			}
			sendMsgTimer=new Timer();

			// A new recorder is made on every opening, tied to this invitation, and handed to the
			// activity.
			mRecordAudioHelper=new RecordAudioHelper(mActivity, RecordAudioHelper.FLAG_EVENT,myPhone,mySocketClient);
			mRecordAudioHelper.setEventId(myActivityInfo.getInvitationId());
			mActivity.setEventRecordAudioHelper(mRecordAudioHelper);

			clickEditTxt=false;
			// Registers this invitation id before any messages are loaded.
			ActivityMsgHelper.addActivityInvitationId(mActivity,myPhone, myActivityInfo.getInvitationId());

			/**
			 * 定义系统窗口的变量
			 */
			View mView=LayoutInflater.from(mActivity).inflate(R.layout.dialog_activity_msg, null,true);

			//对标题栏的设置
			titleLyt=(RelativeLayout)mView.findViewById(R.id.dialog_activity_msg_title_lyt);
			innerTitleLyt=(RelativeLayout)titleLyt.findViewById(R.id.dialog_activity_msg_title_inner_lyt);
			// This params object is kept in scope because the SDK 21+ branch below adds
			// titleMarginTop to it. That happens once the window draws behind the status bar.
			ViewGroup.MarginLayoutParams innerTitleLytParams=(ViewGroup.MarginLayoutParams) innerTitleLyt.getLayoutParams();
			innerTitleLyt.setLayoutParams(innerTitleLytParams);

			onlineCountLyt=(LinearLayout)innerTitleLyt.findViewById(R.id.dialog_activity_msg_title_online_count_lyt);
			View onlineCountVw=onlineCountLyt.findViewById(R.id.dialog_activity_msg_title_online_count_vw);
			// The online dot is 1.3% of the screen width; at a width of 1080 it is 14 px square.
			int onlineFlagL=(int)(screenWidth*0.013f);
			ViewGroup.MarginLayoutParams onlineCountVwParams=(ViewGroup.MarginLayoutParams) onlineCountVw.getLayoutParams();
			onlineCountVwParams.width=onlineFlagL;
			onlineCountVwParams.height=onlineFlagL;
			onlineCountVwParams.setMargins((int)(screenWidth*0.03f), 0, 0, 0);
			onlineCountVw.setLayoutParams(onlineCountVwParams);
			onlineCountTxt=(TextView)onlineCountLyt.findViewById(R.id.dialog_activity_msg_title_online_count_txt);
			onlineCountTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, countTxtSize);
			onlineCountTxt.setPadding((int)(screenWidth*0.015f), 0, 0, 0);

			int mBackPadding=(int)(screenWidth*0.03f);
			int mImgBtnBackW=(int)(screenWidth*0.097f);
			mImgBtnBack=(ImageButton)innerTitleLyt.findViewById(R.id.dialog_activity_msg_title_back);
			RelativeLayout.LayoutParams mImgBtnBackParams=new RelativeLayout.LayoutParams(mImgBtnBackW, titleH);
			// EVENT_FLAG_GROUP and EVENT_FLAG_USR_GROUP take the same branch everywhere in this method. The back button is
			// centred vertically, the group name is shown, the small icon row is GONE and
			// withChatUsr is 0.
			if(myActivityInfo.getEventFlag()==MyActivityInfo.EVENT_FLAG_GROUP||myActivityInfo.getEventFlag()==MyActivityInfo.EVENT_FLAG_USR_GROUP){
				mImgBtnBackParams.addRule(RelativeLayout.CENTER_VERTICAL,RelativeLayout.TRUE);//设置为垂直居中
			}
			mImgBtnBackParams.leftMargin=(int)(screenWidth*0.01f);
			mImgBtnBack.setLayoutParams(mImgBtnBackParams);
			mImgBtnBack.setImageDrawable(PressedButtonUtil.pressedButtonDrawableC(R.drawable.community_back, mActivity));
			mImgBtnBack.setPadding(mBackPadding, 0, mBackPadding/2, 0);

			// The title's right icon is 0.7 of the back button width. At a width of 1080, 104
			// becomes 72.
			int titleRightButtonL=(int)(mImgBtnBackW*0.7f);

			loadingImgVw=(ImageView) innerTitleLyt.findViewById(R.id.dialog_activity_msg_title_right);
			ViewGroup.MarginLayoutParams titleRightButtonParams=(ViewGroup.MarginLayoutParams) loadingImgVw.getLayoutParams();
			titleRightButtonParams.width=titleRightButtonL;
			titleRightButtonParams.height=titleRightButtonL;
			titleRightButtonParams.setMargins(0, (int)(screenWidth*0.027f), (int)(screenWidth*0.11f), 0);
			loadingImgVw.setLayoutParams(titleRightButtonParams);
			ViewAnimUtil.startLoading(mActivity, loadingImgVw);

			int studyAiL=(int)(screenWidth*0.085f);
			int studyAiP=(int)(screenWidth*0.011f);
			studyAi=(ImageView)innerTitleLyt.findViewById(R.id.dialog_activity_msg_title_ai);
			ViewGroup.MarginLayoutParams studyAiParams=(ViewGroup.MarginLayoutParams) studyAi.getLayoutParams();
			studyAiParams.width=studyAiL;
			studyAiParams.height=studyAiL;
			studyAiParams.setMargins(0,(int)(screenWidth*0.018f), (int)(screenWidth*0.115f), 0);
			studyAi.setLayoutParams(studyAiParams);
			studyAi.setPadding(studyAiP, studyAiP, studyAiP, studyAiP);
			studyAi.setAlpha(0.7f);
			if(myActivityInfo.getEventFlag()==MyActivityInfo.EVENT_FLAG_STUDY){
				studyAi.setVisibility(View.VISIBLE);
				// EVENT_FLAG_STUDY moves the loading spinner further left, with a right margin of 0.215 of
				// the width instead of 0.11. That keeps it clear of studyAi, which ends at 0.115 +
				// 0.085 = 0.2 of the width from the right.
				titleRightButtonParams.setMargins(	0, (int)(screenWidth*0.027f), (int)(screenWidth*0.215f), 0);
				loadingImgVw.setLayoutParams(titleRightButtonParams);
			}

			int mImgBtnCttPdL=(int)(screenWidth*0.018f);
			int userInfoBtnP=(int)(screenWidth*0.023f);
			userInfoBtn=(ImageView)innerTitleLyt.findViewById(R.id.dialog_activity_msg_title_usr_info);
			ViewGroup.MarginLayoutParams userInfoBtnParams=(ViewGroup.MarginLayoutParams) userInfoBtn.getLayoutParams();
			userInfoBtnParams.width=mImgBtnBackW;
			userInfoBtnParams.height=titleH;
			userInfoBtnParams.rightMargin=(int)(screenWidth*0.018f);
			userInfoBtn.setLayoutParams(userInfoBtnParams);
			userInfoBtn.setPadding(userInfoBtnP, 0, userInfoBtnP, 0);
			userInfoBtn.setAlpha(0.45f);
			userInfoBtn.setImageDrawable(PressedButtonUtil.pressedButtonDrawableC(R.drawable.activity_users, mActivity));
			userInfoBtn.setVisibility(View.GONE);

			extraInfoBtn=(ImageView)innerTitleLyt.findViewById(R.id.dialog_activity_msg_title_info);
			ViewGroup.MarginLayoutParams extraInfoBtnParams=(ViewGroup.MarginLayoutParams) extraInfoBtn.getLayoutParams();
			extraInfoBtnParams.width=mImgBtnBackW;
			extraInfoBtnParams.height=titleH;
			extraInfoBtnParams.rightMargin=(int)(screenWidth*0.01f);
			extraInfoBtn.setLayoutParams(extraInfoBtnParams);
			extraInfoBtn.setPadding(mImgBtnCttPdL, 0, mBackPadding, 0);
			extraInfoBtn.setImageDrawable(PressedButtonUtil.pressedButtonDrawableC(R.drawable.community_subview_btn_title_content, mActivity));


			adressLyt=(LinearLayout)innerTitleLyt.findViewById(R.id.dialog_activity_msg_title_address_lyt);
			studyLyt=(LinearLayout)innerTitleLyt.findViewById(R.id.dialog_activity_msg_title_study_duration_lyt);
			ViewGroup.MarginLayoutParams studyLytParams=(ViewGroup.MarginLayoutParams)studyLyt.getLayoutParams();
			studyLytParams.setMargins(0,(int)(screenWidth*0.0f), 0, (int)(screenWidth*0.015f));
			studyLyt.setLayoutParams(studyLytParams);
			int durationImgL=(int)(screenWidth*0.036f);
			int durationImgMH=(int)(screenWidth*0.035f);
			durationImg=(ImageView)studyLyt.findViewById(R.id.dialog_activity_msg_title_study_duration_img);
			ViewGroup.MarginLayoutParams durationImgParams=(ViewGroup.MarginLayoutParams)durationImg.getLayoutParams();
			durationImgParams.width=durationImgL;
			durationImgParams.height=durationImgL;
			durationImgParams.setMargins((int)(screenWidth*0.03f), durationImgMH, 0, durationImgMH);
			durationImg.setLayoutParams(durationImgParams);
			durationImg.setAlpha(0.9f);
			// INVISIBLE keeps the duration row's space in the title while it is not shown, and the
			// rotation on its icon starts now.
			if(myActivityInfo.getEventFlag()==MyActivityInfo.EVENT_FLAG_STUDY){
				studyLyt.setVisibility(View.INVISIBLE);
				Animation anim = AnimationUtils.loadAnimation(mActivity, R.anim.study_rotate);
		        LinearInterpolator lin = new LinearInterpolator();
		        anim.setInterpolator(lin);
		        durationImg.startAnimation(anim);
			}

			durationTxt=(TextView)studyLyt.findViewById(R.id.dialog_activity_msg_title_study_duration_txt);
			durationTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth*0.031f);
			durationTxt.setPadding((int)(screenWidth*0.015f), 0, (int)(screenWidth*0.035f), 0);

			int durationRightL=(int)(screenWidth*0.038f);
			ImageView durationRight=(ImageView)studyLyt.findViewById(R.id.dialog_activity_msg_title_study_duration_arrow_right);
			ViewGroup.MarginLayoutParams durationRightParams=(ViewGroup.MarginLayoutParams)durationRight.getLayoutParams();
			durationRightParams.width=durationRightL;
			durationRightParams.height=durationRightL;
			// The negative left margin pulls the arrow back over the text's right padding (0.025
			// of the width against 0.035).
			durationRightParams.setMargins(-(int)(screenWidth*0.025f)	, 0, (int)(screenWidth*0.03f), 0);
			durationRight.setLayoutParams(durationRightParams);
			durationRight.setAlpha(0.66f);
			// The arrow shows only for non-English rooms. The row gets a click listener under the
			// same rule, and only for EVENT_FLAG_STUDY.
			if(!myActivityInfo.getIsEnglish()){
				durationRight.setVisibility(View.VISIBLE);
			}

			dateTxt=(TextView)adressLyt.findViewById(R.id.dialog_activity_msg_title_date_txt);
			dateTxt.setBackgroundColor(0x0);
			dateTxt.setPadding((int)(screenWidth*0.01f),(int)(screenWidth*0.022f), (int)(screenWidth*0.26f), 0);
			dateTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth*0.033f);
			dateTxt.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			/**
			 * 设置日期
			 */
			String activityDateStr=myActivityInfo.getActivityDate();
			// Reads as the day (with the year added when it is not the current year), then the
			// date, then the activity time, joined by spaces.
			String dateStr=(ActivityAdapterHelper.getDayStrWithYearIfNotThisYear("", activityDateStr)+" "
					+ActivityAdapterHelper.getDateStr(activityDateStr, mActivity, "", false)+" "+MyDateUtil.getTimeOfActivity(myActivityInfo.getActivityTime()));
			dateTxt.setText(dateStr);
			dateTxt.setVisibility(View.GONE);

			TextView adressTxt=(TextView)adressLyt.findViewById(R.id.dialog_activity_msg_title_address_txt);
			adressTxt.setBackgroundColor(0x0);
			adressTxt.setPadding((int)(screenWidth*0.01f),(int)(screenWidth*0.015f), (int)(screenWidth*0.2f), 0);
			adressTxt.setLineSpacing(screenWidth*0.013f,1.0f);
			adressTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth*0.03f);
			adressTxt.setText(myActivityInfo.getDesc());
			adressTxt.setVisibility(View.GONE);

			groupMemCountLyt=(LinearLayout)innerTitleLyt.findViewById(R.id.dialog_activity_msg_title_group_mem_count_lyt);
			ViewGroup.MarginLayoutParams groupMemCountLytParams=(ViewGroup.MarginLayoutParams)groupMemCountLyt.getLayoutParams();
			groupMemCountLytParams.leftMargin=(int)(screenWidth*0.022f);
			groupMemCountLyt.setLayoutParams(groupMemCountLytParams);

			ImageView groupUsrCountImg=(ImageView)groupMemCountLyt.findViewById(R.id.dialog_activity_msg_title_group_mem_count_img);
			// appTxtSize 1, 2 and 3 pick growing sizes, and any other value gets the largest. At a
			// width of 1080 the icon is 32, 33, 34 or 35 px.
			int groupUsrCountImgL=(int) (MyApplication.appTxtSize==1?screenWidth*0.030f:
				MyApplication.appTxtSize==2?screenWidth*0.031f:(MyApplication.appTxtSize==3?screenWidth*0.032f:screenWidth*0.033f));
			int groupUsrCountImgMH=(int)(screenWidth*0.009f);
			ViewGroup.MarginLayoutParams groupUsrCountImgParams=(ViewGroup.MarginLayoutParams) groupUsrCountImg.getLayoutParams();
			groupUsrCountImgParams.width=groupUsrCountImgL;
			groupUsrCountImgParams.height=groupUsrCountImgL;
			groupUsrCountImgParams.setMargins((int)(screenWidth*0.013f), groupUsrCountImgMH, 0, groupUsrCountImgMH);
			groupUsrCountImg.setLayoutParams(groupUsrCountImgParams);
			groupUsrCountImg.setAlpha(0.7f);
			groupMemCountTxt=(TextView)groupMemCountLyt.findViewById(R.id.dialog_activity_msg_title_group_mem_count_txt);
			if(myActivityInfo.getEventFlag()==MyActivityInfo.EVENT_FLAG_GROUP||myActivityInfo.getEventFlag()==MyActivityInfo.EVENT_FLAG_USR_GROUP){
				int groupNameTxtPH=(int)(screenWidth*0.05f);
				groupNameTxt=(TextView)innerTitleLyt.findViewById(R.id.dialog_activity_msg_title_group_name_txt);
				groupNameTxt.setText(myActivityInfo.getChatGroupName());
				groupNameTxt.setPadding(0, groupNameTxtPH, 0, groupNameTxtPH);
				float groupNameTxtSize;
				if(MyApplication.appTxtSize==1){
					groupNameTxtSize=(screenWidth*0.033f);
				}else if(MyApplication.appTxtSize==2){
					groupNameTxtSize=(screenWidth*0.035f);
				}else if(MyApplication.appTxtSize==3){
					groupNameTxtSize=(screenWidth*0.037f);
				}else{
					groupNameTxtSize=(screenWidth*0.039f);
				}
				groupNameTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, groupNameTxtSize);
				groupNameTxt.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
				ViewGroup.MarginLayoutParams groupNameTxtParams=(ViewGroup.MarginLayoutParams) groupNameTxt.getLayoutParams();
				groupNameTxtParams.setMargins(-(int)(screenWidth*0.015f), 0, 0, 0);
				groupNameTxt.setLayoutParams(groupNameTxtParams);
				groupNameTxt.setVisibility(View.VISIBLE);

				// The same four-step scale is used for the member count text; at a width of 1080
				// it gives 30.24, 32.4, 34.56 or 36.72 px.
				float f=(MyApplication.appTxtSize==1?screenWidth*0.028f:
					MyApplication.appTxtSize==2?screenWidth*0.030f:(MyApplication.appTxtSize==3?screenWidth*0.032f:screenWidth*0.034f));
				groupMemCountTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, f);

				int i1=(int)(screenWidth*0.02f);
				int groupMemCountTxtPH=(int)(screenWidth*0.009f);
				groupMemCountTxt.setPadding((int)(screenWidth*0.005f), groupMemCountTxtPH, (int)(screenWidth*0.018f), groupMemCountTxtPH);
			}

			smallIconLyt=(LinearLayout)innerTitleLyt.findViewById(R.id.dialog_activity_msg_title_icon_lyt);
			smallIconLyt.setBackgroundColor(0x0);
			ViewGroup.MarginLayoutParams smallIconLytParams=(ViewGroup.MarginLayoutParams)smallIconLyt.getLayoutParams();
			// The row's height is the icon height plus its top and bottom margins.
			smallIconLytParams.height=smallImgVwL+smallImgVwMH*2;
			smallIconLytParams.setMargins((int)(screenWidth*0.01f)-smallImgVwMWE/2,(int)(screenWidth*0.03f), 0, 0);
			smallIconLyt.setLayoutParams(smallIconLytParams);
			// GONE frees the space for EVENT_FLAG_GROUP and EVENT_FLAG_USR_GROUP. INVISIBLE keeps the row's height reserved
			// for every other flag.
			if(myActivityInfo.getEventFlag()==MyActivityInfo.EVENT_FLAG_GROUP||myActivityInfo.getEventFlag()==MyActivityInfo.EVENT_FLAG_USR_GROUP){
				smallIconLyt.setVisibility(View.GONE);
			}else{
				smallIconLyt.setVisibility(View.INVISIBLE);
			}


			onLineLyt=(LinearLayout)innerTitleLyt.findViewById(R.id.dialog_activity_msg_title_online_lyt);
			ViewGroup.MarginLayoutParams onLineLytParams=(ViewGroup.MarginLayoutParams)onLineLyt.getLayoutParams();
			onLineLytParams.height=onlineVwL;
			onLineLytParams.setMargins((int)(screenWidth*0.01f)-smallImgVwMWE/2,(int)(screenWidth*0.000f), 0, (int)(screenWidth*0.03f));
			onLineLyt.setLayoutParams(onLineLytParams);


			/**
			 * ...................主体内容部分.................
			 */
			mainLyt=(RelativeLayout)mView.findViewById(R.id.dialog_activity_msg_main_lyt);
			mainTopVw=mainLyt.findViewById(R.id.dialog_activity_msg_main_lyt_top);

			//成员列表行
			memberLyt=(RelativeLayout)mView.findViewById(R.id.dialog_activity_msg_member_scroll_lyt);
			memberHoriScrollView=(MyHorizontalScrollView) memberLyt.findViewById(R.id.dialog_activity_msg_member_scroll);
			ViewGroup.MarginLayoutParams memberHoriScrollViewParams=(ViewGroup.MarginLayoutParams) memberHoriScrollView.getLayoutParams();
			memberHoriScrollViewParams.width=hsvW;
			memberHoriScrollView.setLayoutParams(memberHoriScrollViewParams);

			memberContainer=(LinearLayout)memberHoriScrollView.findViewById(R.id.dialog_activity_msg_member_lyt);
			ViewGroup.MarginLayoutParams memberContainerParams=(ViewGroup.MarginLayoutParams)memberContainer.getLayoutParams();
			memberContainerParams.width=hsvW;
			memberContainer.setLayoutParams(memberContainerParams);

			int hideImgPH=(int)(screenWidth*0.025f);
			hideImg=(ImageView)memberLyt.findViewById(R.id.dialog_activity_msg_member_hide_btn);
			ViewGroup.MarginLayoutParams hideImgParams=(ViewGroup.MarginLayoutParams)hideImg.getLayoutParams();
			hideImgParams.height=(int)(screenWidth*0.07f);
			hideImgParams.width=(int)(screenWidth*0.12f);
			// For example, at a width of 1080 the top margin is 345 px, or 345 + 216 = 561 px for
			// EVENT_FLAG_STUDY.
			hideImgParams.topMargin=(int)(screenWidth*0.32f)+(myActivityInfo.getEventFlag()==MyActivityInfo.EVENT_FLAG_STUDY?(int)(screenWidth*0.2f):0);
			hideImgParams.bottomMargin=-(int)(screenWidth*0.04f);
			hideImg.setLayoutParams(hideImgParams);
			hideImg.setPadding(0, hideImgPH, 0, hideImgPH);

			//下拉刷新的框架
			RelativeLayout pullLytContainer=(RelativeLayout)mainLyt.findViewById(R.id.dialog_activity_msg_pull_lyt_container);
			mPullLyt=(PullRefreshLinearLayout)pullLytContainer.findViewById(R.id.dialog_activity_msg_pull_lyt);
			mPullLyt.setOnRefreshListener(new MyPullToRefreshListener(),1);
			mPullLytParams=(ViewGroup.MarginLayoutParams)mPullLyt.getLayoutParams();
			mPullLyt.setLayoutParams(mPullLytParams);
			mPullLyt.setHeadMode(2,screenWidth);

			mListView=(ListView)mPullLyt.findViewById(R.id.dialog_activity_msg_listview);
			// The post runs after the first layout pass, when getHeight returns the measured size.
			// If the height is still 0, listvwH keeps its old value and the list height is left
			// alone. Otherwise the list is pinned to exactly the pull layout's height.
			mPullLyt.post(	new Runnable() {
				@Override
				public void run() {
					int h=mPullLyt.getHeight();
					if(h>0){
						listvwH=h;
						mPullLyt.setHeadMode(5,screenWidth,h);

						ViewGroup.MarginLayoutParams mListViewParams=(ViewGroup.MarginLayoutParams)mListView.getLayoutParams();
						mListViewParams.height=h;
						mListView.setLayoutParams(mListViewParams);
					}
				}
			}	);
			//为聊天界面增加数据
			msgData=new ArrayList<ActivityMsgInfo>();
			msgAdapter=new ActivityMsgAdapter(mActivity,msgData, myActivityInfo, maxChatBmpL,mListView);
			msgAdapter.setMainLyt(mainLyt);
			msgAdapter.setTitleLyt(innerTitleLyt);
			msgAdapter.setRefreshActivityMsgListener(new MyRefreshActivityMsgListener());
			msgAdapter.setHideInputListener(new MyHideInputListener());
			msgAdapter.setQuoteListener(new MyQuoteListener());
			msgAdapter.setChatDialogListener(new MyChatDialogListener());
			msgAdapter.setIsEnglish(myActivityInfo.getIsEnglish());
			// The adapter uses the socket client's current time string to format message times.
			msgAdapter.setNowTimeStr(mySocketClient.nowStr);
			msgAdapter.setRefreshEmojiList(new MyRefreshEmojiList());
			mListView.setAdapter(msgAdapter);
			mListView.setDividerHeight(0);

			//编辑行，包含@消息、编辑框、选择emoji、语音录制
			editLyt=(LinearLayout)mainLyt.findViewById(R.id.dialog_activity_msg_edit_lyt);

			int atSomeoneTxtPH=(int)(screenWidth*0.01f);
			atSomeoneLyt=(LinearLayout)editLyt.findViewById(R.id.dialog_activity_msg_at_someone_container);
			ViewGroup.MarginLayoutParams atSomeoneLytParams=(ViewGroup.MarginLayoutParams)atSomeoneLyt.getLayoutParams();
			atSomeoneLytParams.setMargins((int)(screenWidth*0.145f), (int)(screenWidth*0.025f), 0, -(int)(screenWidth*0.035f));
			atSomeoneLyt.setLayoutParams(atSomeoneLytParams);
			LinearLayout atSomeoneTxtLyt=(LinearLayout)atSomeoneLyt.findViewById(R.id.dialog_activity_msg_at_someone_txt_container);

			TextView atSomeoneTxt1=(TextView)atSomeoneTxtLyt.findViewById(R.id.dialog_activity_msg_at_someone_txt1);
			atSomeoneTxt2=(TextView)atSomeoneTxtLyt.findViewById(R.id.dialog_activity_msg_at_someone_txt2);
			atSomeoneTxt1.setTextSize(TypedValue.COMPLEX_UNIT_PX, editTxtSize);
			atSomeoneTxt2.setTextSize(TypedValue.COMPLEX_UNIT_PX, optionTxtSize);
			atSomeoneTxt1.setPadding((int)(screenWidth*0.025f), atSomeoneTxtPH, 0, atSomeoneTxtPH);
			atSomeoneTxt2.setPadding((int)(screenWidth*0.006f), atSomeoneTxtPH, (int)(screenWidth*0.03f), atSomeoneTxtPH);
			atSomeoneTxt1.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			atSomeoneTxt2.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			atSomeoneTxt1.setText("@");

			ImageView atSomeoneDelete=(ImageView)atSomeoneLyt.findViewById(R.id.dialog_activity_msg_at_someone_delete);
			int deleteL=(int)(screenWidth*0.084f);
			int deleteP=(int)(screenWidth*0.022f);
			ViewGroup.MarginLayoutParams atSomeoneDeleteParams=(ViewGroup.MarginLayoutParams)atSomeoneDelete.getLayoutParams();
			atSomeoneDeleteParams.width=deleteL;
			atSomeoneDeleteParams.height=deleteL;
			atSomeoneDeleteParams.setMargins((int)(screenWidth*0.0f), 0, 0, 0);
			atSomeoneDelete.setLayoutParams(atSomeoneDeleteParams);
			atSomeoneDelete.setPadding(deleteP, deleteP, deleteP, deleteP);
			atSomeoneDelete.setAlpha(0.3f);

			refreshAtInfoLyt();

			//编辑行
			editContainer=(LinearLayout)editLyt.findViewById(R.id.dialog_activity_msg_edit_container);
			ViewGroup.MarginLayoutParams editContainerParams=(ViewGroup.MarginLayoutParams)editContainer.getLayoutParams();
			editContainerParams.setMargins((int)(screenWidth*0.035f), (int)(screenWidth*0.033f), 0, (int)(screenWidth*0.0f));
			editContainer.setLayoutParams(editContainerParams);
			RelativeLayout editLeftLyt=(RelativeLayout)editContainer.findViewById(R.id.dialog_activity_msg_extra_lyt);
			ViewGroup.MarginLayoutParams editLeftLytParams=(ViewGroup.MarginLayoutParams)editLeftLyt.getLayoutParams();
			editLeftLytParams.setMargins(0, 0, (int)(screenWidth*0.015f), 0);
			editLeftLyt.setLayoutParams(editLeftLytParams);

			int chatExtraBtnL=(int)(screenWidth*0.09f);
			int chatExtraBtnP=(int)(screenWidth*0.022f);
			ImageButton chatExtraBtn=(ImageButton)editLeftLyt.findViewById(R.id.dialog_activity_msg_emoji);
			ViewGroup.MarginLayoutParams chatExtraBtnParams=(ViewGroup.MarginLayoutParams)chatExtraBtn.getLayoutParams();
			chatExtraBtnParams.width=chatExtraBtnL;
			chatExtraBtnParams.height=chatExtraBtnL;
			chatExtraBtnParams.setMargins(0, 0, 0, (int)(screenWidth*0.01f));
			chatExtraBtn.setLayoutParams(chatExtraBtnParams);
			chatExtraBtn.setPadding(chatExtraBtnP, chatExtraBtnP, chatExtraBtnP, chatExtraBtnP);


			int bigEditImgL=(int)(screenWidth*0.08f);
			int bigEditImgP=(int)(screenWidth*0.016f);
			bigEditImg=(ImageView)editLeftLyt.findViewById(R.id.dialog_activity_msg_big_edit);
			ViewGroup.MarginLayoutParams bigEditImgParams=(ViewGroup.MarginLayoutParams)bigEditImg.getLayoutParams();
			bigEditImgParams.width=bigEditImgL;
			bigEditImgParams.height=bigEditImgL;
			bigEditImgParams.topMargin=(int)(screenWidth*0.025f);
			bigEditImgParams.setMargins(0, 0, 0, 0);
			bigEditImg.setLayoutParams(bigEditImgParams);
			bigEditImg.setPadding(bigEditImgP, bigEditImgP, bigEditImgP, bigEditImgP);

			mEditMsgText=(EditText)editContainer.findViewById(R.id.dialog_activity_msg_edittxt);
			int mEditTextP=(int)(screenWidth*0.035f);
			ViewGroup.MarginLayoutParams mEditMsgTextParams=(ViewGroup.MarginLayoutParams)mEditMsgText.getLayoutParams();
			mEditMsgTextParams.width=(int)(screenWidth*0.7f);
			mEditMsgTextParams.setMargins(0, (int)(screenWidth*0.02f), (int)(screenWidth*0.01f), 0);
			mEditMsgText.setLayoutParams(mEditMsgTextParams);
			mEditMsgText.setPadding((int)(screenWidth*0.03f), mEditTextP, (int)(screenWidth*0.05f), mEditTextP);
			mEditMsgText.setLineSpacing(screenWidth*0.013f,1.0f);
			mEditMsgText.setTextSize(TypedValue.COMPLEX_UNIT_PX, editTxtSize);
			mEditMsgText.setOnEditorActionListener(new MyOnEditorActionListener(mEditMsgText,9));
			if(myActivityInfo.getEventFlag()==MyActivityInfo.EVENT_FLAG_STUDY){
				if(myActivityInfo.getIsEnglish()){
					mEditMsgText.setHint("chat in English");
					// Only English rooms with EVENT_FLAG_STUDY filter the input and cap it at 300
					// characters. No length filter is set here for any other room.
					mEditMsgText.setFilters(new InputFilter[]{
							new MyEnglishInputFilter(),
							new InputFilter.LengthFilter(300)});
				}else{
					mEditMsgText.setHint("请勿在自习室大声喧哗");
				}
			}else if(myActivityInfo.getEventFlag()==MyActivityInfo.EVENT_FLAG_GROUP||myActivityInfo.getEventFlag()==MyActivityInfo.EVENT_FLAG_USR_GROUP||myActivityInfo.getEventFlag()==MyActivityInfo.EVENT_FLAG_COMMON){
				mEditMsgText.setHint("要做文明礼貌的好宝宝哦");
			}

			int submitChatBtnLytL=(int)(screenWidth*0.1f);
			RelativeLayout submitChatBtnLyt=(RelativeLayout)editContainer.findViewById(R.id.dialog_activity_msg_submit_btn_lyt);
			ViewGroup.MarginLayoutParams submitChatBtnLytParams=(ViewGroup.MarginLayoutParams)submitChatBtnLyt.getLayoutParams();
			submitChatBtnLytParams.width=(int)(screenWidth*0.115f);
			submitChatBtnLytParams.height=submitChatBtnLytL;
			submitChatBtnLytParams.bottomMargin=(int)(screenWidth*0.01f);
			submitChatBtnLyt.setLayoutParams(submitChatBtnLytParams);
			int submitChatBtnL=(int)(screenWidth*0.063f);
			ImageView submitMsgBtn=(ImageView)submitChatBtnLyt.findViewById(R.id.dialog_activity_msg_submit_btn);
			ViewGroup.MarginLayoutParams submitChatBtnParams=(ViewGroup.MarginLayoutParams)submitMsgBtn.getLayoutParams();
			submitChatBtnParams.width=submitChatBtnL;
			submitChatBtnParams.height=submitChatBtnL;
			submitMsgBtn.setLayoutParams(submitChatBtnParams);

			int confirmBtnP=(int)(screenWidth*0.013f);
			submitMsgBtn.setPadding(confirmBtnP, confirmBtnP, confirmBtnP, confirmBtnP);
			submitMsgBtn.setAlpha(0.8f);

			//附加发送按钮行
			sendExtraBtnsLyt=(RelativeLayout)editLyt.findViewById(R.id.dialog_activity_msg_send_extra_btns_lyt);
			ViewGroup.MarginLayoutParams sendExtraBtnsLytParams=(ViewGroup.MarginLayoutParams)sendExtraBtnsLyt.getLayoutParams();
			sendExtraBtnsLytParams.height=(int)(screenWidth*0.100f);
			sendExtraBtnsLytParams.topMargin=(int)(screenWidth*0.020f);
			sendExtraBtnsLytParams.bottomMargin=(int)(screenWidth*0.04f);
			sendExtraBtnsLytParams.leftMargin=(int)(screenWidth*0.035f);
			sendExtraBtnsLyt.setLayoutParams(sendExtraBtnsLytParams);

			LinearLayout sendExtraBtnsContainer=(LinearLayout)sendExtraBtnsLyt.findViewById(R.id.dialog_activity_msg_send_extra_btns_container);
			int subSendExtraBtnP2=(int)(screenWidth*0.02f);
			int subSendExtraBtnP=(int)(screenWidth*0.025f);
			ImageButton subSendExtraBtn0=(ImageButton)sendExtraBtnsContainer.findViewById(R.id.dialog_activity_msg_send_extra_btn0);
			ImageButton subSendExtraBtn1=(ImageButton)sendExtraBtnsContainer.findViewById(R.id.dialog_activity_msg_send_extra_btn1);
			ImageButton subSendExtraBtn2=(ImageButton)sendExtraBtnsContainer.findViewById(R.id.dialog_activity_msg_send_extra_btn2);
			ImageButton subSendExtraBtn3=(ImageButton)sendExtraBtnsContainer.findViewById(R.id.dialog_activity_msg_send_extra_btn3);
			ImageButton subSendExtraBtn5=(ImageButton)sendExtraBtnsContainer.findViewById(R.id.dialog_activity_msg_send_extra_btn5);
			subSendExtraBtn0.setAlpha(0.66f);
			subSendExtraBtn1.setAlpha(0.5f);
			subSendExtraBtn2.setAlpha(0.5f);
			subSendExtraBtn3.setAlpha(0.5f);
			subSendExtraBtn5.setAlpha(0.5f);
			int emojiBtnP=(int)(screenWidth*0.024f);
			subSendExtraBtn0.setPadding(emojiBtnP, emojiBtnP, emojiBtnP, emojiBtnP);
			subSendExtraBtn1.setPadding(subSendExtraBtnP2, subSendExtraBtnP2, subSendExtraBtnP2, subSendExtraBtnP2);
			subSendExtraBtn2.setPadding(subSendExtraBtnP2, subSendExtraBtnP2, subSendExtraBtnP2, subSendExtraBtnP2);
			subSendExtraBtn3.setPadding(subSendExtraBtnP, subSendExtraBtnP, subSendExtraBtnP, subSendExtraBtnP);
			subSendExtraBtn5.setPadding(subSendExtraBtnP2, subSendExtraBtnP2, subSendExtraBtnP2, subSendExtraBtnP2);
			subSendExtraBtn0.setImageDrawable(PressedButtonUtil.pressedButtonDrawableC(R.drawable.chat_extra0, mActivity));
			subSendExtraBtn1.setImageDrawable(PressedButtonUtil.pressedButtonDrawableC(R.drawable.chat_extra1, mActivity));
			subSendExtraBtn2.setImageDrawable(PressedButtonUtil.pressedButtonDrawableC(R.drawable.chat_extra2, mActivity));
			subSendExtraBtn3.setImageDrawable(PressedButtonUtil.pressedButtonDrawableC(R.drawable.chat_extra3, mActivity));
			subSendExtraBtn5.setImageDrawable(PressedButtonUtil.pressedButtonDrawableC(R.drawable.chat_extra5, mActivity));

			int subSendExtraBtnL=(int)(screenWidth*0.1f);
			int subSendExtraBtnMW=(int)(screenWidth*0.018f);
			ViewGroup.MarginLayoutParams subSendExtraBtn0Params=(ViewGroup.MarginLayoutParams)subSendExtraBtn0.getLayoutParams();
			ViewGroup.MarginLayoutParams subSendExtraBtn1Params=(ViewGroup.MarginLayoutParams)subSendExtraBtn1.getLayoutParams();
			ViewGroup.MarginLayoutParams subSendExtraBtn2Params=(ViewGroup.MarginLayoutParams)subSendExtraBtn2.getLayoutParams();
			ViewGroup.MarginLayoutParams subSendExtraBtn3Params=(ViewGroup.MarginLayoutParams)subSendExtraBtn3.getLayoutParams();
			ViewGroup.MarginLayoutParams subSendExtraBtn5Params=(ViewGroup.MarginLayoutParams)subSendExtraBtn5.getLayoutParams();
			subSendExtraBtn0Params.width=subSendExtraBtnL;
			subSendExtraBtn0Params.height=subSendExtraBtnL;
			subSendExtraBtn0Params.setMargins(subSendExtraBtnMW, 0, subSendExtraBtnMW, 0);
			subSendExtraBtn1Params.width=subSendExtraBtnL;
			subSendExtraBtn1Params.height=subSendExtraBtnL;
			subSendExtraBtn1Params.setMargins(subSendExtraBtnMW, 0, subSendExtraBtnMW, 0);
			subSendExtraBtn2Params.width=subSendExtraBtnL;
			subSendExtraBtn2Params.height=subSendExtraBtnL;
			subSendExtraBtn2Params.setMargins(subSendExtraBtnMW, 0, subSendExtraBtnMW, 0);
			subSendExtraBtn3Params.width=subSendExtraBtnL;
			subSendExtraBtn3Params.height=subSendExtraBtnL;
			subSendExtraBtn3Params.setMargins(subSendExtraBtnMW, 0, subSendExtraBtnMW, 0);
			subSendExtraBtn5Params.width=subSendExtraBtnL;
			subSendExtraBtn5Params.height=subSendExtraBtnL;
			subSendExtraBtn5Params.setMargins(subSendExtraBtnMW, 0, subSendExtraBtnMW, 0);

			subSendExtraBtn1.setLayoutParams(subSendExtraBtn1Params);
			subSendExtraBtn2.setLayoutParams(subSendExtraBtn2Params);
			subSendExtraBtn3.setLayoutParams(subSendExtraBtn3Params);
			subSendExtraBtn5.setLayoutParams(subSendExtraBtn5Params);

			/**
			 * .................送出内容框...................
			 */
			mainEmojiLyt=(RelativeLayout)editLyt.findViewById(R.id.dialog_activity_msg_extra_container);
			ViewGroup.MarginLayoutParams mainEmojiLytParams=(ViewGroup.MarginLayoutParams)mainEmojiLyt.getLayoutParams();
			// A negative top margin of emojiTopGap pulls the extra container up over the row
			// above.
			mainEmojiLytParams.topMargin=-emojiTopGap;
			mainEmojiLyt.setLayoutParams(mainEmojiLytParams);

			// The extra panel is as tall as chatKeyBoardBlockH. Its negative bottom margin of the
			// same size pushes it entirely below the bottom edge, so it starts hidden. For
			// example, a height of 800 gets bottomMargin -800.
			sendExtraContainerH=chatKeyBoardBlockH;

			blockVw=mainEmojiLyt.findViewById(R.id.dialog_activity_msg_block_vw);
			blockVwParams=(ViewGroup.MarginLayoutParams)blockVw.getLayoutParams();
			// The spacer above the extra panel starts at height 0, so the edit row sits on the
			// bottom edge.
			blockVwParams.height=0;
			blockVw.setLayoutParams(blockVwParams);
			//表情的那个position：relate的框
			sendExtraContainer=(RelativeLayout)mainLyt.findViewById(R.id.dialog_activity_msg_send_extra_container);
			sendExtraContainerParams=(ViewGroup.MarginLayoutParams)sendExtraContainer.getLayoutParams();
			sendExtraContainerParams.height=sendExtraContainerH;
			sendExtraContainerParams.bottomMargin=-sendExtraContainerH;
			sendExtraContainer.setLayoutParams(sendExtraContainerParams);

			mViewPager=(MyViewPager) sendExtraContainer.findViewById(R.id.dialog_activity_msg_emoji_viewpager);
			mViewPager.setScroll(true);	mViewPager.setClipToPadding(false);
			mViewPager.setClipChildren(false);	mViewPager.setPadding(0, 0, 0, 0);
			mViewPager.setPageMargin(0);	mViewPager.setOnPageChangeListener(new MyOnPageChangeListener());
			mViewPager.setAdapter(new MyPagerAdapter());
			mViewPager.setCurrentItem(0);

			RelativeLayout selectorLyt=(RelativeLayout)sendExtraContainer.findViewById(R.id.dialog_activity_msg_emoji_selector_lyt);
			ViewGroup.MarginLayoutParams selectorLytParams=(ViewGroup.MarginLayoutParams)selectorLyt.getLayoutParams();
			selectorLytParams.height=selectorLytH;
			selectorLyt.setLayoutParams(selectorLytParams);
			LinearLayout selectorContainer=(LinearLayout)selectorLyt.findViewById(R.id.dialog_activity_msg_emoji_selector_container);
			ViewGroup.MarginLayoutParams selectorContainerParams=(ViewGroup.MarginLayoutParams)selectorContainer.getLayoutParams();
			selectorLytParams.height=selectorLytH;
			selectorContainer.setLayoutParams(selectorContainerParams);
			int emojiSelectorBtnMT=(int)(screenWidth*0.01f);
			int p=(int)(screenWidth*0.023f);
			emojiBtn0=(ImageView)selectorContainer.findViewById(R.id.dialog_activity_msg_emoji_selector_btn0);
			ViewGroup.MarginLayoutParams emojiBtnParams=(ViewGroup.MarginLayoutParams)emojiBtn0.getLayoutParams();
			emojiBtnParams.height=selectorLytH;
			emojiBtnParams.width=selectorLytH;
			emojiBtnParams.setMargins((int)(screenWidth*0.066f), emojiSelectorBtnMT, 0, 0);
			emojiBtn0.setLayoutParams(emojiBtnParams);
			emojiBtn0.setPadding(p, p, p, p);
			emojiBtn0.setAlpha(1.0f);

			p=(int)(screenWidth*0.028f);
			emojiBtn1=(ImageView)selectorContainer.findViewById(R.id.dialog_activity_msg_emoji_selector_btn1);
			ViewGroup.MarginLayoutParams emojiBtnParams1=(ViewGroup.MarginLayoutParams)emojiBtn1.getLayoutParams();
			emojiBtnParams1.height=selectorLytH;
			emojiBtnParams1.width=selectorLytH;
			emojiBtnParams1.setMargins((int)(screenWidth*0.03f), emojiSelectorBtnMT, 0, 0);
			emojiBtn1.setLayoutParams(emojiBtnParams1);
			emojiBtn1.setPadding(p, p, p, p);
			emojiBtn1.setAlpha(0.3f);

			// User emojis load off the UI thread with a minDuration of 700; the runnable keeps
			// only a weak reference to this dialog.
			new Thread(new GerUsrEmojiRunnable(ActivityMsgDialog.this,700)).start();

			//发送语音的框
			voiceLyt=(RelativeLayout)sendExtraContainer.findViewById(R.id.dialog_activity_msg_voice_lyt);

			extraRightLyt=(LinearLayout)sendExtraBtnsLyt.findViewById(R.id.dialog_activity_msg_send_extra_btns_emoji_container);
			ViewGroup.MarginLayoutParams extraRightLytParams=(ViewGroup.MarginLayoutParams)extraRightLyt.getLayoutParams();
			extraRightLytParams.setMargins(0,0, 0, 0);
			extraRightLyt.setLayoutParams(extraRightLytParams);

			int rightBtnL=(int)(screenWidth*0.1f);
			int rightBtnP=(int)(screenWidth*0.020f);
			int rightBtnP2=(int)(screenWidth*0.025f);
			deleteEmojiBtn=(ImageButton)extraRightLyt.findViewById(R.id.dialog_activity_msg_delete_emoji_btn);
			ImageButton hideEmojiLytBtn=(ImageButton)extraRightLyt.findViewById(R.id.dialog_activity_msg_hide_emoji_lyt_btn);
			deleteEmojiBtn.setAlpha(0.5f);
			hideEmojiLytBtn.setAlpha(0.5f);
			deleteEmojiBtn.setPadding(rightBtnP,rightBtnP,rightBtnP,rightBtnP);
			hideEmojiLytBtn.setPadding(rightBtnP2,rightBtnP2,rightBtnP2,rightBtnP2);
			ViewGroup.MarginLayoutParams deleteEmojiBtnParams=(ViewGroup.MarginLayoutParams)deleteEmojiBtn.getLayoutParams();
			ViewGroup.MarginLayoutParams hideEmojiLytBtnParams=(ViewGroup.MarginLayoutParams)hideEmojiLytBtn.getLayoutParams();
			deleteEmojiBtnParams.width=rightBtnL;
			deleteEmojiBtnParams.height=rightBtnL;
			hideEmojiLytBtnParams.width=rightBtnL;
			hideEmojiLytBtnParams.height=rightBtnL;
			hideEmojiLytBtnParams.setMargins((int)(screenWidth*0.01f), 0, (int)(screenWidth*0.035f), 0);
			deleteEmojiBtn.setLayoutParams(deleteEmojiBtnParams);
			hideEmojiLytBtn.setLayoutParams(hideEmojiLytBtnParams);
			deleteEmojiBtn.setImageDrawable(PressedButtonUtil.pressedButtonDrawableC(R.drawable.delete_emoji, mActivity));
			hideEmojiLytBtn.setImageDrawable(PressedButtonUtil.pressedButtonDrawableC(R.drawable.hide_emoji_lyt, mActivity));

			unreadLyt=(LinearLayout)mainLyt.findViewById(R.id.dialog_activity_msg_unread_lyt);
			ViewGroup.MarginLayoutParams unreadLytParams=(ViewGroup.MarginLayoutParams)unreadLyt.getLayoutParams();
			unreadLytParams.setMargins(0,0,0,(int)(screenWidth*0.288f));
			unreadLyt.setLayoutParams(unreadLytParams);
			int imgL=(int)(screenWidth*0.040f);
			ImageView unreadImg=(ImageView)unreadLyt.findViewById(R.id.dialog_activity_msg_unread_img);
			ViewGroup.MarginLayoutParams unreadImgParams=(ViewGroup.MarginLayoutParams)unreadImg.getLayoutParams();
			unreadImgParams.width=imgL;
			unreadImgParams.height=imgL;
			unreadImgParams.setMargins((int)(screenWidth*0.038f),0, (int)(screenWidth*0.013f), 0);
			unreadImg.setLayoutParams(unreadImgParams);
			int unreadTxtPH=(int)(screenWidth*0.030f);
			unreadTxt=(TextView)unreadLyt.findViewById(R.id.dialog_activity_msg_unread_txt);
			unreadTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth*0.031f);
			unreadTxt.setPadding(0, unreadTxtPH, (int)(screenWidth*0.048f), unreadTxtPH);

			relativeEmojiLyt=(RelativeLayout)mainLyt.findViewById(R.id.dialog_activity_msg_relative_emoji_lyt);
			ViewGroup.MarginLayoutParams relativeEmojiLytParams=(ViewGroup.MarginLayoutParams)relativeEmojiLyt.getLayoutParams();
			// The emoji preview sits keyBoardBlockH plus 0.22 of the width above the bottom edge.
			relativeEmojiLytParams.setMargins(0,0,(int)(screenWidth*0.066f), keyBoardBlockH+(int)(screenWidth*0.22f));
			relativeEmojiLyt.setLayoutParams(relativeEmojiLytParams);

			beforeMsgLyt=(LinearLayout)mainLyt.findViewById(R.id.dialog_activity_msg_before_lyt);
			ViewGroup.MarginLayoutParams beforeMsgLytParams=(ViewGroup.MarginLayoutParams)beforeMsgLyt.getLayoutParams();
			beforeMsgLytParams.setMargins(0, (int)(screenWidth*0.06f),0,0);
			beforeMsgLyt.setLayoutParams(beforeMsgLytParams);
			imgL=(int)(screenWidth*0.040f);
			ImageView beforeMsgImg=(ImageView)beforeMsgLyt.findViewById(R.id.dialog_activity_msg_before_img);
			ViewGroup.MarginLayoutParams beforeMsgImgParams=(ViewGroup.MarginLayoutParams)beforeMsgImg.getLayoutParams();
			beforeMsgImgParams.width=imgL;
			beforeMsgImgParams.height=imgL;
			beforeMsgImgParams.setMargins((int)(screenWidth*0.038f),0, (int)(screenWidth*0.013f), 0);
			beforeMsgImg.setLayoutParams(beforeMsgImgParams);
			unreadTxtPH=(int)(screenWidth*0.030f);
			beforeMsgTxt=(TextView)beforeMsgLyt.findViewById(R.id.dialog_activity_msg_before_txt);
			float beforeMsgTxtSize;
			if(MyApplication.appTxtSize==1){
				beforeMsgTxtSize=(screenWidth*0.031f);
			}else if(MyApplication.appTxtSize==2){
				beforeMsgTxtSize=(screenWidth*0.034f);
			}else if(MyApplication.appTxtSize==3){
				beforeMsgTxtSize=(screenWidth*0.038f);
			}else{
				beforeMsgTxtSize=(screenWidth*0.040f);
			}		
			beforeMsgTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX,beforeMsgTxtSize);
			beforeMsgTxt.setPadding(0, unreadTxtPH, (int)(screenWidth*0.048f), unreadTxtPH);

			MyOnScrollBufferAnimListener myOnScrollBufferAnimListener=new MyOnScrollBufferAnimListener(mPullLyt);
			myOnScrollBufferAnimListener.setReachEdgeListener(new MyReachEdgeListener());
			mListView.setOnScrollListener(myOnScrollBufferAnimListener);

			submitChatBtnLyt.setOnClickListener(new MySendListener());

			mEditMsgText.addTextChangedListener(new EditChangedListener());
			mEditMsgText.setOnClickListener(new OnEditTextListener());
			mEditMsgText.requestFocus();

			mySocketClient.setRefreshActivityMsg(new MyRefreshActivityMsg());
			// Restores the unsent draft saved for this invitation and places the cursor at its
			// end.
			mEditMsgText.setText(ActivityInfoHelper
					.getEdittingMsg(mActivity,myActivityInfo.getInvitationId(), myPhone));
			mEditMsgText.setSelection(mEditMsgText.getEditableText().toString().length());
			mActivity.getKeyboardStateObserver().setKeyboardVisibilityListener(new MyKeyboardStateObserver());

			Animation mAnimRightIn= AnimationUtils.loadAnimation(mActivity, R.anim.subview_right_in);
			// The slide-in waits 88 ms before it starts.
			mAnimRightIn.setStartOffset(88);
			mAnimRightIn.setInterpolator(new DecelerateInterpolator(ViewAnimUtil.ANIM_FACTOR));
			mView.startAnimation(mAnimRightIn);

			/**
			 * 创建窗口并显示
			 */		
			mDialog=new Dialog(mActivity,R.style.subview_dialog);
			mDialog.setContentView(mView);
			mDialog.setCanceledOnTouchOutside(true);
			mDialog.setCancelable(true);
			mDialog.setOnDismissListener(new MyDismissListener());
			mDialog.setOnKeyListener(new MyDialogKeyListener());

			// Stored messages are read before the server fetch starts. With none, the pull layout
			// stays INVISIBLE and oriLastMsgLocalId keeps its default of -1.
			msgData=ActivityMsgHelper
					.getActivityMsg(mActivity,myPhone, myActivityInfo.getInvitationId(), msgData, -1);
			if(msgData.isEmpty()){
				mPullLyt.setVisibility(View.INVISIBLE);
			}else{
				msgAdapter.notifyDataSetChanged();
				mPullLyt.refreshPull();
				scrollToEndFuc();
				mPullLyt.setVisibility(View.VISIBLE);
				// The local id of the newest stored message is kept here and given to the adapter.
				// It is only set when at least one stored message exists.
				oriLastMsgLocalId=msgData.get(msgData.size()-1).getlocalId();
				msgAdapter.setOriLastMsgLocalId(oriLastMsgLocalId);
			}

			// Marks when this message fetch began.
			getMsgInfoTs=System.currentTimeMillis();
			Thread thread;

			// EVENT_FLAG_GROUP and EVENT_FLAG_USR_GROUP ask for no chat-user data (0); every other flag asks for it (1).
			int withChatUsr;
			if(myActivityInfo.getEventFlag()==MyActivityInfo.EVENT_FLAG_GROUP||myActivityInfo.getEventFlag()==MyActivityInfo.EVENT_FLAG_USR_GROUP){
				withChatUsr=0;
			}else{
				withChatUsr=1;
			}
			(thread=new Thread(new GetMsgRunnable(600, true, this, true,
					ActivityMsgHelper.getMaxActivityMsgId(mActivity,myActivityInfo.getInvitationId(), myPhone),
					myActivityInfo.getEventFlag()==MyActivityInfo.EVENT_FLAG_GROUP||myActivityInfo.getEventFlag()==MyActivityInfo.EVENT_FLAG_USR_GROUP,withChatUsr))).start();
			// One listener instance serves every clickable view below.
			MyOnClickListener listener=new MyOnClickListener(mDialog);

			mImgBtnBack.setOnClickListener(listener);
			unreadLyt.setOnClickListener(listener);
			chatExtraBtn.setOnClickListener(listener);
			hideImg.setOnClickListener(listener);

			mainTopVw.setOnClickListener(listener);
			userInfoBtn.setOnClickListener(listener);
			adressLyt.setOnClickListener(listener);
			extraInfoBtn.setOnClickListener(listener);
			smallIconLyt.setOnClickListener(listener);
			beforeMsgLyt.setOnClickListener(listener);

			deleteEmojiBtn.setClickable(true);
			deleteEmojiBtn.setOnTouchListener(new DeleteTxtBtnTouchListener(mEditMsgText,mActivity));
			hideEmojiLytBtn.setOnClickListener(listener);

			subSendExtraBtn0.setOnClickListener(listener);
			subSendExtraBtn1.setOnClickListener(listener);
			subSendExtraBtn2.setOnClickListener(listener);
			subSendExtraBtn3.setOnClickListener(listener);
			subSendExtraBtn5.setOnClickListener(listener);

			emojiBtn0.setOnClickListener(listener);
			emojiBtn1.setOnClickListener(listener);
			studyAi.setOnClickListener(listener);
			bigEditImg.setOnClickListener(listener);
			atSomeoneDelete.setOnClickListener(listener);

			if(myActivityInfo.getEventFlag()==MyActivityInfo.EVENT_FLAG_STUDY&&!myActivityInfo.getIsEnglish()){
				studyLyt.setOnClickListener(listener);
			}

			mainDialogWindow=mDialog.getWindow();
			// The keyboard stays hidden when the window opens, even though the edit box asked for
			// focus. ADJUST_PAN shifts the window instead of resizing it when the keyboard
			// appears.
			mainDialogWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
					| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
			WindowManager.LayoutParams lp=mainDialogWindow.getAttributes();
			// The window is as wide as screenWidth and fills the full height.
			lp.width=screenWidth;//设置宽度                              
			lp.height=WindowManager.LayoutParams.MATCH_PARENT;//设置高度 
			mainDialogWindow.setAttributes(lp);

			// On API 21 and up, the window draws under transparent system bars. The title is
			// pushed down by titleMarginTop, and the bottom rows grow by navigationBarH so they
			// clear the navigation bar. Any exception from these window calls is swallowed,
			// leaving the default bars and margins.
			try{
				if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
					mainDialogWindow.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
					mainDialogWindow.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
					mainDialogWindow.getDecorView().setSystemUiVisibility(
							View.SYSTEM_UI_FLAG_LAYOUT_STABLE
							| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
							| View.SYSTEM_UI_FLAG_IMMERSIVE
							| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
							| View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
					mainDialogWindow.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
					mainDialogWindow.setStatusBarColor(Color.TRANSPARENT);
					innerTitleLytParams.topMargin=titleMarginTop;
					innerTitleLyt.setLayoutParams(innerTitleLytParams);
					// For example, at a width of 1080 the bottom margin is 43 plus navigationBarH.
					// The same navigationBarH is added to the selector row height below.
					sendExtraBtnsLytParams.bottomMargin=(int)(screenWidth*0.040f)+navigationBarH;
					sendExtraBtnsLyt.setLayoutParams(sendExtraBtnsLytParams);
					selectorLytParams.height=selectorLytH+navigationBarH;
					selectorLyt.setLayoutParams(selectorLytParams);
				}

				//学习场景禁止息屏
				if(myActivityInfo.getEventFlag()==MyActivityInfo.EVENT_FLAG_STUDY){
					mainDialogWindow.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				}
			}catch (Exception e) {
			}

			mainDialogWindow.setWindowAnimations(R.style.dialogWindowAnim5);
			// These are static fields on MySocketClient. Every instance sees this event's id and
			// flag as soon as they are set, before the window is shown.
			MySocketClient.eventId=myActivityInfo.getInvitationId();
			MySocketClient.eventType=myActivityInfo.getEventFlag();
			mySocketClient.setEventChatListener(new MyEventChatListener());
			mDialog.show();
			// Called after show, because the focus request on the edit box could otherwise raise
			// the keyboard.
			hideSoftInput();
		}catch (Exception e) {
			mActivity.setMyEventMsgListener(null);
		}
		// This is outside the try, so the SetShowDialogFlagTimeTask is scheduled 333 ms later
		// whether setup succeeded or threw. It is not scheduled when the early return above was
		// taken.
		MyApplication.SHOW_DIALOG_FLAG_TIMER.schedule(new MyApplication.SetShowDialogFlagTimeTask(), 333);
	}

	private class MyHideInputListener implements ChatMsgAdapter.HideInputListener{

		@Override
		public void hide() {
			hideSoftInput();
		}
	}

	/**
	 * Lets the adapter write into the edit box and move the list.
	 */
	private class MyChatDialogListener implements ChatMsgAdapter.ChatDialogListener{

		@Override
		public void setEditTxt(String str) {
			// An empty string leaves the edit box as it is. A null throws inside the try and is
			// dropped.
			try {
				if(!str.isEmpty()){
					mEditMsgText.setText(str);
					mEditMsgText.setSelection(str.length());
				}
			} catch (Exception e) {
			}
		}

		@Override
		public void setEditTxtAddStr(String str) {
		}

		@Override
		public void setItemPosition(final int p) {
			try {
				class MyRunnable implements Runnable{
					int p;
					MyRunnable(int p){
						this.p=p;
					}
					@Override
					public void run() {
						mListView.setSelection(p);
					}	
				}				
				myHandler.post(new MyRunnable(p));
				mPullLyt.refreshPull();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Click handler for a confirm button: closes the dialog it was given, then the chat dialog
	 * held in mDialog. Both references are nulled, so a repeated click does nothing, and
	 * isShowing() reports false afterwards.
	 */
	private class DismissDialogListener implements View.OnClickListener
	{
		private Dialog hintDialog;
		DismissDialogListener(Dialog hintDialog)
		{
			this.hintDialog = hintDialog;
		}
		@Override
		public void onClick(View v) {
			try {
				if(hintDialog != null)
				{
					hintDialog.dismiss();
					hintDialog = null;
				}
				if(mDialog != null)
				{
					mDialog.dismiss();
					mDialog = null;
				}
			}catch (Exception e) {}
		}
	}

	/**
	 * Restores the stored @ target for this invitation. The name comes from the local remark
	 * first, then the group name, then the nickname. If none resolves, the stored phone is cleared
	 * so the target is not restored again.
	 */
	private void refreshAtInfoLyt()
	{
		try {
			atPhone = ActivityInfoHelper.getAtSomeonePhone(mActivity, myActivityInfo.getInvitationId(), myPhone);
			if(atPhone.isEmpty())
			{
				atSomeoneLyt.setVisibility(View.GONE);
			}else
			{
				String nickName = MyImageInfoHelper.getMyRemarkInfoFromLocal(mActivity, myPhone, atPhone);
				if(nickName.isEmpty())
				{
					nickName = ActivityMsgHelper.getUsrNameInGroup(mActivity, myActivityInfo.getInvitationId(), atPhone);
					if(nickName.isEmpty())
					{
						nickName = ActivityMsgHelper.getUsrNickname(mActivity, atPhone);
					}
				}

				if(nickName.isEmpty())
				{
					atSomeoneLyt.setVisibility(View.GONE);
					ActivityInfoHelper.putAtSomeonePhone(mActivity, myActivityInfo.getInvitationId(), myPhone, "");
					atPhone = "";
				}else
				{
					atSomeoneTxt2.setText(nickName);
					atSomeoneLyt.setVisibility(View.VISIBLE);
				}
			}

		}catch (Exception e) {}
	}

	private void clearAtInfoLyt()
	{
		try {
			atPhone = "";
			ActivityInfoHelper.putAtSomeonePhone(mActivity, myActivityInfo.getInvitationId(), myPhone, "");
			atSomeoneLyt.setVisibility(View.GONE);
		}catch (Exception e) {}
	}

	/**
	 * Uses the same name lookup as refreshAtInfoLyt, but persists the phone only when a name is
	 * found. Otherwise it clears both the stored value and the label.
	 */
	private void addAtInfoLyt(String phone)
	{
		try {
			String nickName = MyImageInfoHelper.getMyRemarkInfoFromLocal(mActivity, myPhone, phone);
			if(nickName.isEmpty())
			{
				nickName = ActivityMsgHelper.getUsrNameInGroup(mActivity, myActivityInfo.getInvitationId(), phone);
				if(nickName.isEmpty())
				{
					nickName = ActivityMsgHelper.getUsrNickname(mActivity, phone);
				}
			}

			if(nickName.isEmpty())
			{
				atSomeoneLyt.setVisibility(View.GONE);
				atSomeoneTxt2.setText("");
				ActivityInfoHelper.putAtSomeonePhone(mActivity, myActivityInfo.getInvitationId(), myPhone, "");
				atPhone = "";
			}else
			{
				atPhone = phone;
				atSomeoneTxt2.setText(nickName);
				ActivityInfoHelper.putAtSomeonePhone(mActivity, myActivityInfo.getInvitationId(), myPhone, phone);
				atSomeoneLyt.setVisibility(View.VISIBLE);
			}
		}catch (Exception e) {}
	}
	/**
	 * Blocks the calling thread for the request and any padding sleep. Any failure is swallowed,
	 * and no message is sent.
	 */
	private void runGetUsrEmoji(int minDuration) {
		try {
			long startTs = System.currentTimeMillis();

			String strUrl = "https://appserver.example/memory/usr_emoji" + "?phone=" + myPhone +
					"&" + "security=" + MyAppSecurityUtil.createSecurityKey(myPhone) + "&type=1";
			String strUrlResult = GetDataFromServer.getAesStringFromServer(strUrl);

			JSONObject mJSONObjectAll = (JSONObject) new JSONObject(strUrlResult).get("usrEmoji");
			String addEmojiStatus = mJSONObjectAll.getString("status");

			// wait so the request takes at least minDuration
			long endTs = System.currentTimeMillis();
			long gap = endTs - startTs;
			if(minDuration > gap)
			{
				try {
					Thread.sleep(minDuration - gap);
				}catch (Exception e) {}
			}
			// Only status "1400" stores the emoji list and posts MSG_REFRESH_EMOJI.
			if("1400".equals(addEmojiStatus))
			{
				JSONArray emojiJA = mJSONObjectAll.getJSONArray("emojiList");
				EmojiUtil.setUsrEmoji(mActivity, myPhone, emojiJA);
				myHandler.sendEmptyMessage(MSG_REFRESH_EMOJI);
			}

		}catch (Exception e) {}

	}

	/**
	 * Dims the unselected emoji tab. Positions other than 0 and 1 leave both alphas unchanged.
	 */
	private void showEmojiBtn(int pos)
	{
		if(pos == 0)
		{
			emojiBtn0.setAlpha(1f);
			emojiBtn1.setAlpha(0.3f);
		}else if(pos == 1)
		{
			emojiBtn0.setAlpha(0.3f);
			emojiBtn1.setAlpha(1f);
		}
	}

	/**
	 * Runs the server check and upload synchronously. Messages reach myHandler in this order: 26
	 * only when an upload is about to start, 28 with the Bundle only when status is "3300", and 27
	 * always, from the finally block, even when an exception is swallowed.
	 */
	private void checkFileExits(Uri uri, String fileName, String fileMd5, String fileType)
	{
		try {
			String strUrl = "https://appserver.example/memory/check_file_exists" + "?phone=" + myPhone +
					"&" + "security=" + MyAppSecurityUtil.createSecurityKey(myPhone) + "&md5=" + fileMd5.toLowerCase(Locale.getDefault()) +
					"&type=" + fileType.toLowerCase(Locale.getDefault());

			String result = GetDataFromServer.getAesStringFromServer(strUrl);
			// An empty reply skips straight to the 27 message from finally.
			if(!result.isEmpty())
			{
				Bundle bd = new Bundle();
				bd.putString("fileName", fileName);
				bd.putString("fileMd5", fileMd5);
				bd.putString("fileType", fileType);
				bd.putString("result", result);

				JSONObject mJSONObjectAll = (JSONObject) new JSONObject(result).get("checkFileExists");
				String status = mJSONObjectAll.getString("status");
				if("3300".equals(status))
				{
					String key1 = mJSONObjectAll.getString("ACCESS_KEY_ID");
					String key2 = mJSONObjectAll.getString("SECRET_ACCESS_KEY");
					boolean exists = mJSONObjectAll.getBoolean("exists");

					// The object key is the MD5 plus an optional extension: md5 "abc" with type
					// "png" gives "abc.png", and an empty type gives "abc".
					String uniqueFileName = fileMd5 + (fileType.isEmpty() ? "" : "." + fileType);

					// The upload happens only when the server reports the file missing. Otherwise
					// the size in the Bundle comes from the server instead of the local Uri.
					if(!exists)
					{
						myHandler.sendEmptyMessage(MSG_SHOW_PROGRESS);

						BaiduBosStorageUtil mSaveImageUtil = new BaiduBosStorageUtil();
						BosClient c = mSaveImageUtil.createBosClient("bj.bcebos.com", key1, key2);
						mSaveImageUtil.putObject(c, uniqueFileName, MyFileUtil.uriToByteArray(mActivity, uri), "chatfiles2");

						long fileLengthKb = MyFileUtil.getFileSizeMbFromUri(mActivity, uri);
						bd.putLong("fileLengthKb", fileLengthKb);
					}else
					{
						long fileLengthKb = mJSONObjectAll.getLong("fileLengthKb");
						bd.putLong("fileLengthKb", fileLengthKb);
					}

					Message message = new Message();
					message.what = MSG_CHECK_FILE;
					message.obj = bd;
					myHandler.sendMessage(message);
				}
			}
		}catch (Exception e) {
		}finally {
			myHandler.sendEmptyMessage(MSG_HIDE_PROGRESS);
		}
	}

	private void showDismissRemindDialog()
	{
		try {
			View mView = LayoutInflater.from(mActivity).inflate(R.layout.dialog_show_options, null, true);

			// All sizes scale with screenWidth. At 1080 px the icon is 86 px square with a 129 px
			// top margin.
			int iconL = (int)(screenWidth * 0.08f);
			int icon_mT = (int)(screenWidth * 0.12f);
			View icon = mView.findViewById(R.id.dialog_show_options_icon);
			MarginLayoutParams params = (MarginLayoutParams) icon.getLayoutParams();
			params.width = iconL;
			params.height = iconL;
			params.topMargin = icon_mT;
			icon.setLayoutParams(params);
			icon.setBackgroundResource(R.drawable.dialog_confirm_icon);
			icon.setVisibility(View.VISIBLE);

			int titleMT = (int)(screenWidth * 0.06f);
			int titleMB = (int)(screenWidth * 0.0f);
			TextView title = (TextView) mView.findViewById(R.id.dialog_show_options_title);
			title.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth * 0.032f);
			title.setPadding(0, titleMT, 0, titleMB);
			title.setVisibility(View.VISIBLE);
			title.setTextColor(Color.GRAY);
			title.setText("停止计时并离开自习室");
			title.setVisibility(View.VISIBLE);

			int containerMB = (int)(screenWidth * 0.04f);
			LinearLayout container = (LinearLayout) mView.findViewById(R.id.dialog_show_options_container);
			MarginLayoutParams containerParams = (MarginLayoutParams) container.getLayoutParams();
			containerParams.setMargins(0, 0, 0, containerMB);
			container.setLayoutParams(containerParams);

			// This local dialog hides the mDialog field. The listener below dismisses it and the
			// chat dialog together.
			final Dialog mDialog = new Dialog(mActivity,R.style.bottom_dialog);
			int p1 = (int)(screenWidth * 0.07f);
			int p2 = (int)(screenWidth * 0.11f);
			TextView textView = new TextView(mActivity);
			textView.setTextColor(0xFF333333);
			textView.setPadding(0, p1, 0, p2);
			textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth * 0.033f);
			textView.setGravity(Gravity.CENTER);
			LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			textView.setLayoutParams(params2);
			textView.setText("确定");
			textView.setAlpha(0.8f);
			textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			container.addView(textView);

			mDialog.setContentView(mView);
			mDialog.setCanceledOnTouchOutside(true);
			mDialog.setCancelable(true);
			mDialog.show();
			Window w = mDialog.getWindow();
			WindowManager.LayoutParams lp = w.getAttributes();
			// The window is laid out at full screen width and anchored to the bottom, with the
			// size set after show().
			lp.width = (int)(screenWidth * 1f);
			lp.gravity = Gravity.BOTTOM;
			w.setAttributes(lp);

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				try {
					//底部虚拟键盘
					w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
					w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
					w.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
					w.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

					// The translucent navigation bar lets the window draw under the bar, so the
					// bottom margin grows by navigationBarH to keep the button above it.
					containerParams.setMargins(0, 0, 0, containerMB + navigationBarH);
					container.setLayoutParams(containerParams);
				}catch (Exception e) {}
			}

			w.setWindowAnimations(R.style.dialogWindowAnim3); //添加动画
			textView.setOnClickListener(new DismissDialogListener(mDialog));
		}catch (Exception e) {}
	}

	public boolean isShowing()
	{
		return mDialog != null && mDialog.isShowing();
	}

	private void setListviewMatchParent()
	{
		try {
			MarginLayoutParams listvwParams = (MarginLayoutParams) mListView.getLayoutParams();
			listvwParams.height = LayoutParams.MATCH_PARENT;
			mListView.setLayoutParams(listvwParams);
		}catch (Exception e) {}
	}

	/**
	 * Does nothing until listvwH has been set to a positive height.
	 */
	private void setListviewFixed()
	{
		try {
			if (listvwH > 0) {
				MarginLayoutParams listvwParams = (MarginLayoutParams) mListView.getLayoutParams();
				listvwParams.height = listvwH;
				mListView.setLayoutParams(listvwParams);
			}
		}catch (Exception e) {}
	}

	private void refreshEmojiLyt() {
		try {
			MarginLayoutParams emojiLytParams = (MarginLayoutParams) quoteEmojiLyt.getLayoutParams();
			emojiLytParams.height = keyBoardBlockH;
			quoteEmojiLyt.setLayoutParams(emojiLytParams);

			// The pull area is the keyboard block minus 16.6% of the width. With a block of 800
			// and a width of 1080, this gives 800 - 179 = 621 px.
			int emojiPullLytH = keyBoardBlockH - (int) (screenWidth * 0.166f);
			PullRefreshLinearLayout emojiPullLyt = (PullRefreshLinearLayout) quoteEmojiLyt.findViewById(R.id.dialog_chat_bottom_emoji_pull_lyt);
			emojiPullLyt.setHeadMode(5, screenWidth, emojiPullLytH);

			ListView emojiListVw = (ListView) emojiPullLyt.findViewById(R.id.dialog_chat_bottom_emoji_listview);
			MarginLayoutParams emojiListVwParams = (MarginLayoutParams) emojiListVw.getLayoutParams();
			emojiListVwParams.height = emojiPullLytH;
			emojiListVw.setLayoutParams(emojiListVwParams);
		}catch (Exception e) {}
	}

    /**
     * ImageDecoder and AnimatedImageDrawable need API 28. Their use below is guarded by a runtime
     * version check.
     */
    @TargetApi(Build.VERSION_CODES.P)
    public void showMsgQuoteDialog(final boolean showEmoji,
                                     final ActivityMsgInfo msgInfo,
                                     final String editMsg) {
        // Any exception while building or showing the dialog is swallowed. A failure partway
        // through can leave fields such as mEditDiscussText or quoteEmojiLyt set from this call
        // while no dialog is shown.
        try {

            setListviewMatchParent();

            sendExtraBtnsLyt.setVisibility(View.INVISIBLE);
            sendExtraContainer.setVisibility(View.INVISIBLE);

            // When the dialog is already up, it is not rebuilt; a call with showEmoji only reveals
            // the emoji panel and hides the keyboard. A call without showEmoji changes nothing
            // here.
            if(editLytDialog != null && editLytDialog.isShowing()) {
                if(showEmoji) {
                    refreshEmojiLyt();

                    quoteEmojiLyt.setVisibility(View.VISIBLE);
                    hideSoftInput();
                    // If the keyboard is still reported as showing after hideSoftInput, it is
                    // hidden again through the dialog's own window token, because the dialog
                    // window holds the input focus.
                    if(SoftInputUtil.isSoftShowing(mActivity)) {
                        InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(editLytDialog.getWindow().getDecorView().getWindowToken(), 0);
                    }

                }
            } else {
                // Everything below builds a new dialog. It runs only when none is showing.
                editDialogFlag = 1;
                MyBottomLytListener btnListener = new MyBottomLytListener();
                View mView = mActivity.getLayoutInflater().inflate(R.layout.edit_chat_bottom_dialog, null);

                int hideImgLength = (int) (screenWidth * 0.07f);
                int hideImgMLength = (int) (screenWidth * 0.12f);
                // titleMarginTop is added because the window is laid out under the status bar (see
                // LAYOUT_FULLSCREEN below).
                int hideImgMTop = (int) (screenWidth * 0.066f) + titleMarginTop;
                int hideImgPW = (int) (screenWidth * 0.03f);
                int hideImgPH = (int) (screenWidth * 0.025f);
                ImageView hideImg = (ImageView)mView.findViewById(R.id.dialog_chat_bottom_hide_btn);
                ViewGroup.MarginLayoutParams hideImgParams = (ViewGroup.MarginLayoutParams) hideImg.getLayoutParams();
                hideImgParams.height = hideImgLength;
                hideImgParams.width = hideImgMLength;
                hideImgParams.topMargin = hideImgMTop;
                hideImg.setLayoutParams(hideImgParams);
                hideImg.setPadding(hideImgPW, hideImgPH, hideImgPW, hideImgPH);
                hideImg.setVisibility(View.VISIBLE);
                hideImg.setOnClickListener(btnListener);

                TextView titleTxt = (TextView) mView.findViewById(R.id.dialog_chat_bottom_title_txt);
                titleTxt.setVisibility(View.GONE);
                int emotionHeight = 0;
                // If the content type matches no branch below, this stays 1 and emotionHeight
                // stays 0, so the height formula reserves only the fixed image allowance.
                int quoteLytType = 1; // 1: Img, 2: Location, 3: Voice, 4: Txt

                int maxQuoteImgL = (int) (screenWidth * 0.28f);
                int maxQuoteEmojiL = (int) (screenWidth * 0.23f);
                if(msgInfo.getContentType() == 4 || msgInfo.getContentType() == 8 || msgInfo.getContentType() == 13
                        || msgInfo.getContentType() == 14 || EmojiKeyWord.getEmojiMap().containsKey(msgInfo.getMsg())) {
                    String imgName = msgInfo.getImgName();
                    RelativeLayout quoteImgLyt = (RelativeLayout) mView.findViewById(R.id.dialog_chat_bottom_quote_img_lyt);

                    ViewGroup.MarginLayoutParams fl_params1 = (ViewGroup.MarginLayoutParams) quoteImgLyt.getLayoutParams();
                    int quoteImgTopMargin = (int) (screenWidth * 0.045f);
                    int quoteImgBottomMargin = (int) (screenWidth * 0.02f);
                    fl_params1.setMargins(0, quoteImgTopMargin, 0, quoteImgBottomMargin);

                    // A message whose text is a key of the emoji map is shown as a fixed square of
                    // 0.23 screen widths. It never reaches the image name parsing, so such
                    // messages need no usable image name.
                    if (EmojiKeyWord.getEmojiMap().containsKey(msgInfo.getMsg())) {

                        emotionHeight = maxQuoteEmojiL;
                        fl_params1.width = maxQuoteEmojiL;
                        fl_params1.height = maxQuoteEmojiL;
                    } else {
                        int imgWidth, imgHeight, startIndex;
                        // The image name carries its own size. The second-to-last "_" part is the
                        // width, and the last part up to the first "." is the height, so
                        // "a_320_240.jpg" gives 320 x 240. A name with fewer parts or non-numeric
                        // fields throws here and ends the whole method through the outer catch.
                        String[] params = imgName.split("_");
                        int arrayLength = params.length;
                        startIndex = arrayLength - 2;
                        imgWidth = Integer.parseInt(params[startIndex]);
                        imgHeight = Integer.parseInt(params[++startIndex].split("\\.")[0]);
                        int maxImgLength = Math.max(imgWidth, imgHeight);

                        // Images smaller than the limit keep their natural pixel size. An image
                        // whose longer side equals the limit goes to the scaling branch, which
                        // yields the same size.
                        if (maxQuoteImgL > maxImgLength) {
                            fl_params1.width = imgWidth;
                            fl_params1.height = imgHeight;
                            emotionHeight = imgHeight;

                        } else {

                            // The longer side is set to maxQuoteImgL and the shorter side is
                            // scaled in proportion with integer division. With screenWidth 1080
                            // the limit is 302, so a 600 x 400 image becomes 302 x 201.
                            int imgVwWidth, imgVwHeight;
                            if (imgWidth >= imgHeight){
                                imgVwWidth = maxQuoteImgL;
                            } else {
                                imgVwWidth = maxQuoteImgL * imgWidth / imgHeight;
                            }
                            if (imgHeight >= imgWidth){
                                imgVwHeight = maxQuoteImgL;
                            } else {
                                imgVwHeight = maxQuoteImgL * imgHeight / imgWidth;
                            }
                            // emotionHeight feeds the edit box height formula, so it must be the
                            // height actually given to the quote view.
                            emotionHeight = imgVwHeight;

                            fl_params1.width = imgVwWidth;
                            fl_params1.height = imgVwHeight;

                        }

                        if (msgInfo.getContentType() == 8) {
                            // For content type 8 the part before the width holds the total time
                            // passed to VideoUtil. If parsing or layout fails, the duration label
                            // is left as inflated and the quote still shows.
                            startIndex = arrayLength - 3;
                            try {
                                int videoTotalTime = Integer.parseInt(params[startIndex]);

                                int durationPW = (int) (screenWidth * 0.02f);
                                int durationPH = (int) (screenWidth * 0.01f);
                                int durationMR = (int) (screenWidth * 0.01f);
                                int durationMB = (int) (screenWidth * 0.013f);

                                TextView videoDurationTxt = (TextView) quoteImgLyt.findViewById(R.id.dialog_chat_bottom_quote_video_flag);
                                ViewGroup.MarginLayoutParams params1 = (ViewGroup.MarginLayoutParams) videoDurationTxt.getLayoutParams();
                                params1.setMargins(0, 0, durationMR, durationMB);
                                videoDurationTxt.setLayoutParams(params1);
                                videoDurationTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth * 0.025f);
                                videoDurationTxt.setVisibility(View.VISIBLE);
                                videoDurationTxt.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                                videoDurationTxt.setPadding(durationPW, durationPH, durationPW, durationPH);
                                videoDurationTxt.setText(VideoUtil.getVideoDurationS(videoTotalTime));
                            } catch(Exception e) {

                            }
                        }
                    }

                    quoteImgLyt.setLayoutParams(fl_params1);
                    quoteImgLyt.setVisibility(View.VISIBLE);

                    ImageView quoteImg = (ImageView) quoteImgLyt.findViewById(R.id.dialog_chat_bottom_quote_img);

                    // This repeats the emoji map test made above, so the size chosen there and the
                    // picture chosen here always agree.
                    if (EmojiKeyWord.getEmojiMap().containsKey(msgInfo.getMsg())) {
                        int emojiId = EmojiKeyWord.getEmojiMap().get(msgInfo.getMsg());
                        Bitmap bitmap = MyBitmapUtil.getBitmap(mActivity, emojiId);
                        quoteImg.setImageBitmap(bitmap);
                    } else if (msgInfo.getContentType() == 13 || msgInfo.getContentType() == 14) {
                        File file = GetDataFromServer.checkEmojiFile(mActivity,imgName);
                        if (file.exists()) {
                            // Only content type 13 on API 28 or later is decoded with
                            // ImageDecoder, which can return an animated drawable that must be
                            // started to play. Type 14, and type 13 on older systems, get a still
                            // bitmap bounded by maxQuoteImgL. If the file does not exist, the
                            // quote image stays empty.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && msgInfo.getContentType() == 13) {
                                ImageDecoder.Source source = ImageDecoder.createSource(file);
                                Drawable drawable = ImageDecoder.decodeDrawable(source);
                                quoteImg.setImageDrawable(drawable);
                                if(drawable instanceof AnimatedImageDrawable)
                                    ((AnimatedImageDrawable)drawable).start();

                            }else {
                                Bitmap tmp = HandleLocalBitmap.getLocalEmojiBmp(mActivity, file, maxQuoteImgL);
                                quoteImg.setImageBitmap(tmp);
                            }
                        }
                    } else {

                        // The in-memory cache is tried first. On a miss, the file is read under
                        // the ".chatImg" prefixed name. If both fail, no image is set.
                        Bitmap map = mActivity.getMyChatImageCache().getImageFromCache(imgName);
                        if (map != null) {
                            map = DrawSubtitle.getRoundedRectangleWithEdge(map, false, screenWidth);
                            quoteImg.setImageBitmap(map);
                        } else {
                            imgName = ".chatImg" + imgName;
                            map = HandleLocalBitmap.readImgFile(mActivity, imgName);
                            if (map != null) {
                                map = DrawSubtitle.getRoundedRectangleWithEdge(map, false, screenWidth);
                                quoteImg.setImageBitmap(map);
                            }
                        }
                    }

                } else if(msgInfo.getContentType() == 5) {
                    quoteLytType = 2;

                    int locationLytHPadding = (int) (screenWidth * 0.15f);

                    LinearLayout quoteLoactionLyt = (LinearLayout) mView.findViewById(R.id.dialog_chat_bottom_quote_location_lyt);
                    ViewGroup.MarginLayoutParams fl_params4 = (ViewGroup.MarginLayoutParams) quoteLoactionLyt.getLayoutParams();
                    int quoteLoactionTopMargin = (int) (screenWidth * 0.045f);
                    int quoteLoactionBottomMargin = (int) (screenWidth * 0.02f);
                    fl_params4.setMargins(locationLytHPadding, quoteLoactionTopMargin, locationLytHPadding, quoteLoactionBottomMargin);
                    quoteLoactionLyt.setLayoutParams(fl_params4);
                    quoteLoactionLyt.setVisibility(View.VISIBLE);

                    int locationTxtPadding = (int) (screenWidth * 0.045f);
                    int locationTxtPH = (int) (screenWidth * 0.02f);
                    TextView locationTitle = (TextView) mView.findViewById(R.id.dialog_chat_bottom_location_desc);
                    TextView locationDesc = (TextView) mView.findViewById(R.id.dialog_chat_bottom_location_adress);
                    locationTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTxtSize);
                    locationDesc.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTxtSize);
                    locationTitle.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                    locationTitle.setEllipsize(TextUtils.TruncateAt.END);
                    locationDesc.setEllipsize(TextUtils.TruncateAt.END);
                    locationTitle.setPadding(locationTxtPadding, locationTxtPH, locationTxtPadding, (int) (screenWidth * 0.025f));
                    locationDesc.setPadding(locationTxtPadding, 0, locationTxtPadding, locationTxtPH);
                    locationTitle.setText(msgInfo.getLocationDesc());
                    locationDesc.setText(msgInfo.getLocationAddr());

                } else if(msgInfo.getContentType() == 6) {
                    quoteLytType = 3;
                    // A voice duration is the last "_" part of the image name up to the first ".".
                    // It is shown as a plain number followed by the seconds mark.
                    String[] values = msgInfo.getImgName().split("_");
                    int totalTime = Integer.parseInt(values[values.length - 1].split("\\.")[0]);
                    LinearLayout voiceLyt = (LinearLayout) mView.findViewById(R.id.dialog_chat_bottom_voice_lyt);
                    ViewGroup.MarginLayoutParams fl_params5 = (ViewGroup.MarginLayoutParams) voiceLyt.getLayoutParams();
                    int quoteImgTopMargin = (int) (screenWidth * 0.055f);
                    int quoteImgBottomMargin = (int) (screenWidth * 0.03f);
                    fl_params5.setMargins(0, quoteImgTopMargin, 0, quoteImgBottomMargin);
                    voiceLyt.setLayoutParams(fl_params5);

                    // The five wave bars alternate short and tall heights. Only the first bar has
                    // a wider left margin, which sets it off from the edge of the layout.
                    int waveLineMLR = (int) (screenWidth * 0.005f);
                    int waveLine1H = (int) (screenWidth * 0.015f);
                    int waveLine2H = (int) (screenWidth * 0.026f);
                    int waveLineW = (int) (screenWidth * 0.006f);
                    View wave1 = voiceLyt.findViewById(R.id.dialog_chat_bottom_voice_wave_1);
                    View wave2 = voiceLyt.findViewById(R.id.dialog_chat_bottom_voice_wave_2);
                    View wave3 = voiceLyt.findViewById(R.id.dialog_chat_bottom_voice_wave_3);
                    View wave4 = voiceLyt.findViewById(R.id.dialog_chat_bottom_voice_wave_4);
                    View wave5 = voiceLyt.findViewById(R.id.dialog_chat_bottom_voice_wave_5);
                    ViewGroup.MarginLayoutParams fl_params6 = (ViewGroup.MarginLayoutParams) wave1.getLayoutParams();
                    fl_params6.width = waveLineW;
                    fl_params6.height = waveLine1H;
                    fl_params6.setMargins((int) (screenWidth * 0.03f), 0, waveLineMLR, 0);
                    wave1.setLayoutParams(fl_params6);
                    fl_params6 = (ViewGroup.MarginLayoutParams) wave2.getLayoutParams();
                    fl_params6.width = waveLineW;
                    fl_params6.height = waveLine2H;
                    fl_params6.setMargins(waveLineMLR, 0, waveLineMLR, 0);
                    wave2.setLayoutParams(fl_params6);
                    fl_params6 = (ViewGroup.MarginLayoutParams) wave3.getLayoutParams();
                    fl_params6.width = waveLineW;
                    fl_params6.height = waveLine1H;
                    fl_params6.setMargins(waveLineMLR, 0, waveLineMLR, 0);
                    wave3.setLayoutParams(fl_params6);
                    fl_params6 = (ViewGroup.MarginLayoutParams) wave4.getLayoutParams();
                    fl_params6.width = waveLineW;
                    fl_params6.height = waveLine2H;
                    fl_params6.setMargins(waveLineMLR, 0, waveLineMLR, 0);
                    wave4.setLayoutParams(fl_params6);
                    fl_params6 = (ViewGroup.MarginLayoutParams) wave5.getLayoutParams();
                    fl_params6.width = waveLineW;
                    fl_params6.height = waveLine1H;
                    fl_params6.setMargins(waveLineMLR, 0, waveLineMLR, 0);
                    wave5.setLayoutParams(fl_params6);

                    int voiceDurationPV = (int) (screenWidth * 0.02f);
                    TextView voiceDuration = (TextView) voiceLyt.findViewById(R.id.dialog_chat_bottom_voice_duration);
                    voiceDuration.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth * 0.035f);
                    voiceDuration.setPadding((int) (screenWidth * 0.015f), voiceDurationPV, 0,  voiceDurationPV);
                    voiceDuration.setText(String.valueOf(totalTime));
                    voiceDuration.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                    TextView voiceS = (TextView) voiceLyt.findViewById(R.id.dialog_chat_bottom_voice_duration_s);
                    voiceS.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth * 0.033f);

                    voiceS.setPadding((int) (screenWidth * 0.003f), (int) (screenWidth * 0.003f), (int) (screenWidth * 0.02f), 0);
                    voiceS.setText("″");
                    voiceS.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                    voiceLyt.setVisibility(View.VISIBLE);
                } else if(msgInfo.getContentType() == 1) {
                    quoteLytType = 4;
                    TextView titleDescTxt = (TextView) mView.findViewById(R.id.dialog_chat_bottom_title_desc_txt);
                    titleDescTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTxtSize);
                    titleDescTxt.setTextColor(Color.rgb(136, 119, 85));
                    titleDescTxt.setGravity(Gravity.LEFT);
                    titleDescTxt.setSingleLine();
                    titleDescTxt.setEllipsize(TextUtils.TruncateAt.END);
                    int titleTxtPH = (int) (screenWidth * 0.12f);
                    titleDescTxt.setPadding(titleTxtPH, (int) (screenWidth * 0.08f), titleTxtPH, (int) (screenWidth * 0.02f));
                    titleDescTxt.setText(msgInfo.getMsg());
                    titleDescTxt.setVisibility(View.VISIBLE);
                }

                LinearLayout editLyt = (LinearLayout) mView.findViewById(R.id.dialog_chat_bottom_edit_lyt);
                LinearLayout editContainer = (LinearLayout) editLyt.findViewById(R.id.dialog_chat_bottom_edit_container);
                ViewGroup.MarginLayoutParams editLytParams = (ViewGroup.MarginLayoutParams) editContainer.getLayoutParams();
                editLytParams.setMargins((int) (screenWidth * 0.02f), (int) (screenWidth * 0.05f), 0, (int) (screenWidth * 0.05f));
                editContainer.setLayoutParams(editLytParams);

                int emotionBtnLength = (int) (screenWidth * 0.09f);
                int emotionBtnPadding = (int) (screenWidth * 0.022f);
                int btnMB = (int) (screenWidth * 0.05f);
                ImageButton emotionBtn = (ImageButton) editContainer.findViewById(R.id.dialog_chat_bottom_emoji_btn);
                ViewGroup.MarginLayoutParams emotionBtnParams = (ViewGroup.MarginLayoutParams) emotionBtn.getLayoutParams();
                emotionBtnParams.width = emotionBtnLength;
                emotionBtnParams.height = emotionBtnLength;
                emotionBtnParams.setMargins((int) (screenWidth * 0.015f),  0, (int) (screenWidth * 0.015f), btnMB);
                emotionBtn.setLayoutParams(emotionBtnParams);
                emotionBtn.setPadding(emotionBtnPadding, emotionBtnPadding, emotionBtnPadding, emotionBtnPadding);
                emotionBtn.setOnClickListener(btnListener);

                RelativeLayout mEditTxtLyt = (RelativeLayout) editContainer.findViewById(R.id.dialog_chat_bottom_edittxt_lyt);
                mEditDiscussText = (EditText) mEditTxtLyt.findViewById(R.id.dialog_chat_bottom_edittxt);
                ViewGroup.MarginLayoutParams viewGroup;
                int mEditTextP = (int) (screenWidth * 0.03f);

                viewGroup = (ViewGroup.MarginLayoutParams) mEditDiscussText.getLayoutParams();

                viewGroup.width = (int) (screenWidth * 0.72f);
                // keyBoardBlockH is subtracted so the box ends above the space later taken by the
                // keyboard or the emoji panel, which has the same height.
                int targetH = (screenHeight - titleMarginTop - navigationBarH - keyBoardBlockH);
                // The edit box takes whatever height the other parts leave. Start from
                // screenHeight minus the top offset, the navigation bar and the keyboard block,
                // then subtract a fixed allowance for the quoted item chosen by quoteLytType. Add
                // editTxtExtraLengthOfTarget30 last. For example, with screenHeight 2340,
                // titleMarginTop 80, navigationBarH 130 and keyBoardBlockH 900, targetH is 1230. A
                // text quote with screenWidth 1080 and titleTxtSize 40 then subtracts 286 + 40 =
                // 326, which leaves 904 before the extra length.
                viewGroup.height = editTxtExtraLengthOfTarget30 + (targetH - (quoteLytType == 1 ? ((int) (screenWidth * 0.215f) + emotionHeight) : (quoteLytType == 2 ? ((int) (screenWidth * 0.31f + titleTxtSize * 2f)) : quoteLytType == 3 ? ((int) (screenWidth * 0.325f)) : ((int) (screenWidth * 0.265f + titleTxtSize)))));

                viewGroup.setMargins(0, 0, 0, 0);

                mEditDiscussText.setLayoutParams(viewGroup);
                mEditDiscussText.setPadding((int) (screenWidth * 0.033f), mEditTextP, (int) (screenWidth * 0.033f), (int) (screenWidth * 0.06f));
                mEditDiscussText.setLineSpacing(screenWidth  * 0.015f, 1f);
                mEditDiscussText.setTextSize(TypedValue.COMPLEX_UNIT_PX, editTxtSize);
                if (myActivityInfo.getIsEnglish()) {
                    mEditDiscussText.setHint("reply this message");
                } else {
                    mEditDiscussText.setHint("回复引用");
                }

                // setFilters replaces any filters set in the layout. In English mode the text is
                // passed through MyEnglishInputFilter and capped at 300 characters. In the other
                // mode this code sets no length cap.
                if(myActivityInfo.getIsEnglish()) {
                    InputFilter[] filters = new InputFilter[2];//数组用于存放若干种过滤器
                    filters[0] = new MyEnglishInputFilter();
                    filters[1] = new InputFilter.LengthFilter(300);
                    mEditDiscussText.setFilters(filters);
                }
                submitDiscussBtn = (ImageButton) editContainer.findViewById(R.id.dialog_chat_bottom_edittxt_send);
                int submitBtnLength = (int) (screenWidth * 0.068f) + 20;
                int submitBtnPadding = (int) (screenWidth * 0.026f);
                ViewGroup.MarginLayoutParams submitBtnParams = (ViewGroup.MarginLayoutParams) submitDiscussBtn.getLayoutParams();
                submitBtnParams.width = submitBtnLength;
                submitBtnParams.height = submitBtnLength;

                submitBtnParams.setMargins((int) (screenWidth * 0.023f),  0, 0, btnMB);

                submitDiscussBtn.setLayoutParams(submitBtnParams);
                submitDiscussBtn.setPadding(submitBtnPadding, submitBtnPadding, submitBtnPadding, submitBtnPadding);
                // The send listener is built with this msgInfo, so the reply is always tied to the
                // message that opened this dialog.
                submitDiscussBtn.setOnClickListener(new MySendQuoteMsgListener(msgInfo));
                submitDiscussBtn.setAlpha(0.9f);
                mEditDiscussText.setOnClickListener(btnListener);
                // The Enter action is swallowed once the text already holds 9 line breaks.
                mEditDiscussText.setOnEditorActionListener(new MyOnEditorActionListener(mEditDiscussText, 9));

                try {
                    // An empty editMsg carries over the draft from the main message box. Otherwise
                    // the given text is used, and the cursor is placed at its end in both cases. A
                    // null editMsg throws inside this try, and the box stays empty.
                    if (editMsg.isEmpty()) {
                        String content = mEditMsgText.getEditableText().toString();
                        mEditDiscussText.setText(content);
                        mEditDiscussText.setSelection(content.length());
                    } else {
                        mEditDiscussText.setText(editMsg);
                        mEditDiscussText.setSelection(editMsg.length());
                    }
                } catch (Exception e) {

                }
                mView.setBackgroundResource(R.drawable.discuss_bottom_bg);


                quoteEmojiLyt = (LinearLayout) mView.findViewById(R.id.dialog_chat_bottom_emoji_lyt);
                ViewGroup.MarginLayoutParams fl_params3 = (ViewGroup.MarginLayoutParams) quoteEmojiLyt.getLayoutParams();
                // The emoji panel is given the keyboard block height, so switching between the
                // keyboard and the panel leaves the edit box in place.
                fl_params3.height = keyBoardBlockH;
                quoteEmojiLyt.setLayoutParams(fl_params3);



                int hideImgLLength = (int) (screenWidth * 0.07f);
                int hideImgMLLength = (int) (screenWidth * 0.12f);
                int hideImgPLW = (int) (screenWidth * 0.03f);
                int hideImgPLH = (int) (screenWidth * 0.025f);
                RelativeLayout emotionTopLyt = (RelativeLayout) quoteEmojiLyt.findViewById(R.id.dialog_chat_bottom_emoji_top_lyt);
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) emotionTopLyt.getLayoutParams();
                params.topMargin = (int) (screenWidth * 0.0f);
                params.bottomMargin = (int) (screenWidth * 0.066f);
                emotionTopLyt.setLayoutParams(params);

                hideImg = (ImageView) emotionTopLyt.findViewById(R.id.dialog_chat_bottom_emoji_hide_btn);
                params = (ViewGroup.MarginLayoutParams) hideImg.getLayoutParams();
                params.height = hideImgLLength;
                params.width = hideImgMLLength;
                hideImg.setLayoutParams(params);
                hideImg.setPadding(hideImgPLW, hideImgPLH, hideImgPLW, hideImgPLH);
                hideImg.setVisibility(View.INVISIBLE);
                hideImg.setOnClickListener(btnListener);

                int topBtnLength = (int) (screenWidth * 0.1f);
                int topBtnMRLL = (int) (screenWidth * 0.3f);
                int topPadding = (int) (screenWidth * 0.02f);

                ImageButton softInputBtn = (ImageButton) emotionTopLyt.findViewById(R.id.dialog_chat_bottom_soft_input_btn);
                ImageButton deleteEmojiBtn = (ImageButton) emotionTopLyt.findViewById(R.id.dialog_chat_bottom_delete_word_btn);
                softInputBtn.setOnClickListener(btnListener);

                deleteEmojiBtn.setClickable(true);
                // The delete button acts on the quote reply box through its touch listener rather
                // than a click listener.
                deleteEmojiBtn.setOnTouchListener(new DeleteTxtBtnTouchListener(mEditDiscussText, mActivity));
                params = (ViewGroup.MarginLayoutParams) deleteEmojiBtn.getLayoutParams();
                params.width = topBtnLength;
                params.height = topBtnLength;
                params.rightMargin = topBtnMRLL;
                deleteEmojiBtn.setLayoutParams(params);

                params = (ViewGroup.MarginLayoutParams) softInputBtn.getLayoutParams();
                params.width = topBtnLength;
                params.height = topBtnLength;
                params.leftMargin = topBtnMRLL;
                softInputBtn.setLayoutParams(params);

                softInputBtn.setImageDrawable(PressedButtonUtil.pressedButtonDrawableC(R.drawable.soft_input, mActivity));
                deleteEmojiBtn.setImageDrawable(PressedButtonUtil.pressedButtonDrawableC(R.drawable.delete_emoji, mActivity));
                softInputBtn.setPadding(topPadding, topPadding, topPadding, topPadding);
                deleteEmojiBtn.setPadding(topPadding, topPadding, topPadding, topPadding);
                softInputBtn.setAlpha(0.62f);
                deleteEmojiBtn.setAlpha(0.5f);

                // The emoji list gets the panel height minus 0.166 screen widths, which is kept
                // for the top bar holding the hide, delete and keyboard buttons.
                int emotionListViewHeight = keyBoardBlockH - (int) (screenWidth * 0.166f);
                PullRefreshLinearLayout mainLayout = (PullRefreshLinearLayout) quoteEmojiLyt.findViewById(R.id.dialog_chat_bottom_emoji_pull_lyt);
                // On devices that need it, the navigation bar height is added as a bottom margin
                // so the list is not drawn under the bar.
                if (PhoneSystemUtil.needFillBottomLyt(mActivity, screenWidth)) {
                    ViewGroup.MarginLayoutParams mainLytParams = (ViewGroup.MarginLayoutParams) mainLayout.getLayoutParams();
                    mainLytParams.bottomMargin = mActivity.navigationBarH;
                    mainLayout.setLayoutParams(mainLytParams);
                }
                mainLayout.setHeadMode(5, screenWidth, emotionListViewHeight);

                ListView emojiListVw = (ListView)mainLayout.findViewById(R.id.dialog_chat_bottom_emoji_listview);
                ViewGroup.MarginLayoutParams params0 = (ViewGroup.MarginLayoutParams) emojiListVw.getLayoutParams();
                params0.height = emotionListViewHeight;
                emojiListVw.setLayoutParams(params0);
                ArrayList<EmojiUtil.EmojiLineInfo> mEmojiData = EmojiUtil.getEmojiLineInfo(mActivity, myPhone);
                SysEmojiViewAdapter sysEmotionViewAdapter = new SysEmojiViewAdapter(mEmojiData, mActivity);
                sysEmotionViewAdapter.setEmojiListener(new MyBurnMsgEmojiListener());
                emojiListVw.setAdapter(sysEmotionViewAdapter);
                emojiListVw.setOnScrollListener(new MyOnScrollBufferAnimListener(mainLayout));
                emojiListVw.setDividerHeight(0);

                if (showEmoji) {
                    quoteEmojiLyt.setVisibility(View.VISIBLE);
                }

                editLytDialog = new android.app.Dialog(mActivity, R.style.subview_dialog);
                editLytDialog.setContentView(mView);
                editLytDialog.setCanceledOnTouchOutside(true);
                editLytDialog.setCancelable(true);
                editLytDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {

                    }
                });
                editLytDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // Dismissal, including cancel by back or by an outside touch, always sends
                        // MSG_QUOTE_DIALOG_DISMISS to myHandler.
                        myHandler.sendEmptyMessage(MSG_QUOTE_DIALOG_DISMISS);
                    }
                });

                editLytDialog.show();

                // The window is set to full width and full height with bottom gravity. The dialog
                // therefore covers the screen, and the heights computed above decide where the
                // content sits.
                editWindow = editLytDialog.getWindow();
                WindowManager.LayoutParams lp = editWindow.getAttributes();
                lp.width = screenWidth; // 宽度为屏幕全宽
                lp.gravity = Gravity.BOTTOM; // 底部
                lp.height = WindowManager.LayoutParams.MATCH_PARENT; // 高度为屏幕全高
                editWindow.setAttributes(lp);

                // These flags make the status bar transparent with dark icons and let the layout
                // extend beneath it. That is why top margins above add titleMarginTop.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) { // like API21
                    try {
                        editWindow.clearFlags(
                                WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                        editWindow.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                        editWindow.setStatusBarColor(Color.TRANSPARENT);

                        View decorView = editWindow.getDecorView();
                        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);

                        editWindow.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                        editWindow.setStatusBarColor(Color.TRANSPARENT);

                    } catch (Exception e) {

                    }
                }

                // ADJUST_PAN moves the window instead of resizing it, so the fixed edit box height
                // computed above is not shrunk when the keyboard opens.
                editWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
                editWindow.setWindowAnimations(R.style.dialogWindowAnim3);


                // The keyboard request is delayed by 300 ms so the dialog window exists and can
                // hold focus. A showSoftInput call before that may be ignored.
                class MyRunnable implements Runnable {

                    boolean showEmoji;

                    MyRunnable(boolean showEmoji) {
                        this.showEmoji = showEmoji;
                    }

                    @Override
                    public void run() {
                        // When the dialog opens on the emoji panel, no focus or keyboard is
                        // requested. Otherwise blockVw is grown to chatKeyBoardBlockH to reserve
                        // room for the keyboard.
                        if (!showEmoji) {
                            mEditDiscussText.requestFocus();
                            InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.showSoftInput(mEditDiscussText, InputMethodManager.SHOW_IMPLICIT);
                            blockVwParams.height = chatKeyBoardBlockH;
                            blockVw.setLayoutParams(blockVwParams);
                        }
                    }
                }
                mEditDiscussText.postDelayed(new MyRunnable(showEmoji), 300L);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Sends 26 before the request and 27 in the finally block, so 27 follows on every path:
     * success, another status, an empty reply or any exception.
     */
    private void runAiReply(String content){
        try {
            myHandler.sendEmptyMessage(MSG_SHOW_PROGRESS);
            // Only content is URL-encoded (UTF-8, spaces become '+'), so text with '&' or '='
            // cannot split the query.
            String aiAnUrl = "https://app-server.example/memory/ai_content?phone=" + myPhone + "&security=" + MyAppSecurityUtil.createSecurityKey(myPhone) + "&flag=" + 3 + "&content=" + URLEncoder.encode(content, "UTF-8");
            String resultStr = GetDataFromServer.getAesStringFromServer(aiAnUrl);
            JSONObject jsonObject = new JSONObject(resultStr);
            // A missing or non-object "aiContent" throws here; the catch swallows it and message
            // 27 is still sent.
            JSONObject aiContent = (JSONObject) jsonObject.get("aiContent");
            String status = aiContent.getString("status");
            if ("5200".equals(status)) {
                String finalRestr = aiContent.getString("content");
                // An empty reply under status "5200" sends no MSG_AI_REPLY.
                if (!finalRestr.isEmpty()) {
                    Message msg = new Message();
                    msg.what = MSG_AI_REPLY;
                    msg.obj = finalRestr;
                    myHandler.sendMessage(msg);
                }
            }
        } catch (Exception e) {
        } finally {
            myHandler.sendEmptyMessage(MSG_HIDE_PROGRESS);
        }
    }

    private class SelectLanDialogListener implements View.OnClickListener{

        @Override
        public void onClick(View view) {
            try {
                switch (view.getId()){
                    case R.id.dialog_select_many_items_hide_btn:
                        // The null check and reset make a second tap on the hide button a no-op
                        // instead of dismissing twice.
                        if (mSelectLanDialog!=null){
                            new VibratorUtil(mActivity).startVibrator();
                            mSelectLanDialog.dismiss();
                            mSelectLanDialog=null;
                        }
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
            }
        }
    }

    private ArrayList<String> getLanguage(){

        // A new list is built on each call and handed to MyItemAdapter unchanged.
        ArrayList<String> lanData = new ArrayList<>();
        lanData.add("en");
        lanData.add("zh");
        lanData.add("cht");
        lanData.add("jp");
        lanData.add("kor");
        lanData.add("fra");
        lanData.add("de");
        lanData.add("ru");
        lanData.add("th");
        lanData.add("vie");
        lanData.add("swe");
        lanData.add("el");
        lanData.add("fin");
        lanData.add("pl");
        lanData.add("hu");
        lanData.add("spa");
        lanData.add("it");
        lanData.add("ara");
        lanData.add("pt");
        lanData.add("wyw");

        return lanData;
    }


    private void showTranLanDialog(){

        try {

            View mView = LayoutInflater.from(mActivity).inflate(R.layout.dialog_select_many_items, null, true);

            SelectLanDialogListener mSelectLanDialogListener = new SelectLanDialogListener();

            /* Set the hide button style */
            ImageView hideImg = (ImageView) mView.findViewById(R.id.dialog_select_many_items_hide_btn);
            // All sizes scale with screen width; at 1080 px the padding is 32 px horizontally and
            // 27 px vertically.
            int hpw =(int) (screenWidth*0.03f);
            int hph =(int) (screenWidth*0.025f);
            int hmt = (int) (screenWidth*0.055f);

            ViewGroup.MarginLayoutParams hideImgPs = (ViewGroup.MarginLayoutParams) hideImg.getLayoutParams();
            // At 1080 px this is 75 px high and 129 px wide; the casts truncate.
            hideImgPs.height = (int) (screenWidth*0.07f);
            hideImgPs.width = (int) (screenWidth*0.12f);
            hideImgPs.topMargin = (int) (screenWidth*0.066f);

            hideImg.setLayoutParams(hideImgPs);
            hideImg.setPadding(hpw,hph,hpw,hph);
            hideImg.setBackgroundResource(R.drawable.hide_btn_bg);
            hideImg.setImageResource(R.drawable.arrow_down);
            hideImg.setOnClickListener(mSelectLanDialogListener);
            /*************** End of hide button style***********************/

            /* Set the listview style */
            int mListViewH = screenHeight - navigationBarH - titleMarginTop - (int) (screenWidth*0.55f);

            int cl = (int) (screenWidth*0.05f);

            LinearLayout ll = (LinearLayout) mView.findViewById(R.id.dialog_select_many_items_container);
            ViewGroup.MarginLayoutParams llParams = (ViewGroup.MarginLayoutParams) ll.getLayoutParams();

            // The container, pull layout and list all get the same height, so the list fills its
            // parent exactly.
            llParams.height = mListViewH;
            llParams.setMargins(0,(int) (screenWidth*0.05f),0,cl);

            ll.setLayoutParams(llParams);


            PullRefreshLinearLayout mPullLyt = (PullRefreshLinearLayout) ll.findViewById(R.id.dialog_select_many_items_scroll);
            mPullLyt.setHeadMode(5, screenWidth, mListViewH);

            MyItemAdapter myItemAdapter = new MyItemAdapter(getLanguage());

            ListView mListView = (ListView) mPullLyt.findViewById(R.id.dialog_select_many_items_listview);
            mListView.setAdapter(myItemAdapter);
            mListView.setDividerHeight(0);

            ViewGroup.MarginLayoutParams ps = (ViewGroup.MarginLayoutParams) mListView.getLayoutParams();
            ps.height = mListViewH;
            mListView.setLayoutParams(ps);

            mListView.setOnScrollListener(new MyOnScrollBufferAnimListener(mPullLyt));
            /************** End of listview style *******************/

            mSelectLanDialog = new Dialog(mActivity, R.style.bottom_dialog);
            mSelectLanDialog.setContentView(mView);
            mSelectLanDialog.setCanceledOnTouchOutside(true);
            mSelectLanDialog.setCancelable(true);
            mSelectLanDialog.show();

            // Window attributes are set after show(), so the dialog is already visible when it is
            // stretched to full width and pinned to the bottom.
            Window w = mSelectLanDialog.getWindow();

            WindowManager.LayoutParams lp = w.getAttributes();
            lp.width = (int) (screenWidth * 1.0f);
            lp.gravity = Gravity.BOTTOM;
            w.setAttributes(lp);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {//21后有效果. 设置透明状态栏
                try {
                    w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                    w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    w.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                    // With a translucent navigation bar the content extends under it. The bottom
                    // margin therefore grows by the bar height, for example 126 + 54 = 180 px.
                    w.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                    llParams.bottomMargin = navigationBarH+cl;
                    ll.setLayoutParams(llParams);
                } catch (Exception e) {
                }

            }

            w.setWindowAnimations(R.style.dialogWindowAnim3);

        } catch (Exception e) {
        }

    }

    /**
     * This blocks further line breaks. Once the text's enter count reaches maxEnterCount, an Enter
     * key event is consumed. Editor actions that arrive without a KeyEvent are never consumed.
     */
    private class MyOnEditorActionListener implements TextView.OnEditorActionListener{
        EditText mEditText;
        int maxEnterCount;
        MyOnEditorActionListener(EditText mEditText,int maxEnterCount){
            this.mEditText=mEditText;
            this.maxEnterCount=maxEnterCount;
        }

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            boolean result=false;
            String comment=mEditText.getText().toString();
            // A null event comes from IME action buttons, and those are passed through.
            if(event!=null && event.getKeyCode()==KeyEvent.KEYCODE_ENTER) {
                if(StringUtil.containEnterCount(comment)>=maxEnterCount) {
                    result = true;
                }
            }
            return result;
        }
    }

    private class TranslateChineseEditChangedListener implements TextWatcher{
        EditText mEditText;
        TranslateChineseEditChangedListener(EditText mEditText){
            this.mEditText=mEditText;
        }
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
        @Override
        public void afterTextChanged(Editable s) {
            try {
                // Drafts are saved only while the original text is selected (transFlag 0). They
                // are keyed by invitation id and myPhone. Errors are swallowed so typing is never
                // interrupted.
                if(transFlag==0) {
                    String content = mEditText.getEditableText().toString();
                    ActivityInfoHelper.putEdittingTranslateMsg(mActivity, myActivityInfo.getInvitationId(),content,myPhone);
                }
            }catch (Exception e){
            }
        }
    }

    /**
     * This builds and shows the full-screen translate input dialog, optionally with the emoji
     * panel open instead of the keyboard. Any exception while building is shown as a toast with
     * its message.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void showTranslateDialog(boolean showEmoji){
        try {
            setListviewMatchParent();
            //底部两个按钮整体不可见
            sendExtraBtnsLyt.setVisibility(View.INVISIBLE);
            sendExtraContainer.setVisibility(View.INVISIBLE);
            // A second call while the dialog is already showing does not rebuild anything. It can
            // only switch to the emoji panel and then returns. With showEmoji false, only the two
            // bottom layouts above get hidden.
            if (editLytDialog != null && editLytDialog.isShowing()){
                if(showEmoji){
                    refreshEmojiLyt();
                    quoteEmojiLyt.setVisibility(View.VISIBLE);
                    // After hideSoftInput, the keyboard is checked again and closed with the
                    // dialog window's token. The keyboard belongs to the dialog window, not to the
                    // activity.
                    hideSoftInput();
                    if(SoftInputUtil.isSoftShowing(mActivity)){
                        InputMethodManager imm=(InputMethodManager)mActivity.getSystemService(mActivity.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(editLytDialog.getWindow().getDecorView().getWindowToken(), 0);
                    }
                }
                return;
            }
            // Every newly built dialog starts with the original text selected, so draft saving is
            // active.
            transFlag=0;
            editDialogFlag=2;
            MyBottomLytListener listener=new MyBottomLytListener();
            TransListener mTransListener=new TransListener();
            //加载bottom布局
            View mView = mActivity.getLayoutInflater().inflate(R.layout.edit_chat_bottom_dialog, null);
            ////////////////////////////////////////////////////////顶部收起按钮
            int topHideImgPW = (int) (screenWidth * 0.03f);
            int topHideImgPH = (int) (screenWidth * 0.025f);
            //收起按钮
            ImageView topHideImg = (ImageView) mView.findViewById(R.id.dialog_chat_bottom_hide_btn);
            ViewGroup.MarginLayoutParams topHideImgParams = (ViewGroup.MarginLayoutParams) topHideImg.getLayoutParams();
            topHideImgParams.height = (int) (screenWidth * 0.07f);
            topHideImgParams.width = (int) (screenWidth * 0.12f);
            topHideImgParams.topMargin =(int) (screenWidth * 0.066f)+titleMarginTop;
            topHideImg.setLayoutParams(topHideImgParams);
            topHideImg.setPadding(topHideImgPW, topHideImgPH, topHideImgPW, topHideImgPH);
            topHideImg.setVisibility(View.VISIBLE);
            topHideImg.setOnClickListener(listener);
            int titleSpacing=(int)(screenWidth*0.15f);
            //去掉标题
            TextView titleTxt = (TextView) mView.findViewById(R.id.dialog_chat_bottom_title_txt);
            TextView titleDescTxt = (TextView) mView.findViewById(R.id.dialog_chat_bottom_title_desc_txt);
            titleTxt.setVisibility(View.GONE);
            titleDescTxt.setVisibility(View.GONE);
            int titleTxtPW = (int) (screenWidth * 0.045f);
            int titleTxtPH = (int) (screenWidth * 0.04f);
            titleDescTxt.setPadding(titleTxtPW, titleTxtPH, titleTxtPW, titleTxtPH);
            ////////////////////////////////////////////////////////////中间评论按钮部分布局
            LinearLayout editLyt = (LinearLayout) mView.findViewById(R.id.dialog_chat_bottom_edit_lyt);
            //主参数
            LinearLayout editContainer = (LinearLayout) editLyt.findViewById(R.id.dialog_chat_bottom_edit_container);
            ViewGroup.MarginLayoutParams editContainerParams = (ViewGroup.MarginLayoutParams) editContainer.getLayoutParams();
            editContainerParams.setMargins((int) (screenWidth * 0.02f), (int) (screenWidth * 0.05f), 0, (int) (screenWidth * 0.05f));
            editContainer.setLayoutParams(editContainerParams);
            //表情按钮,left
            int emojiBtnL = (int) (screenWidth * 0.09f);
            int emojiBtnP = (int) (screenWidth * 0.022f);
            int btnMB = (int) (screenWidth * 0.05f);
            ImageButton emojiBtn = (ImageButton) editContainer.findViewById(R.id.dialog_chat_bottom_emoji_btn);
            ViewGroup.MarginLayoutParams emojiBtnParams = (ViewGroup.MarginLayoutParams) (emojiBtn.getLayoutParams());
            emojiBtnParams.width = emojiBtnL;
            emojiBtnParams.height = emojiBtnL;
            emojiBtnParams.setMargins((int) (screenWidth * 0.015f), 0, (int) (screenWidth * 0.015f), btnMB);
            emojiBtn.setLayoutParams(emojiBtnParams);
            emojiBtn.setPadding(emojiBtnP, emojiBtnP, emojiBtnP, emojiBtnP);
            emojiBtn.setOnClickListener(listener);
            //输入框： edittext
            mEditDiscussText = (EditText) editContainer.findViewById(R.id.dialog_chat_bottom_edittxt);
            int mEditTextP = (int) (screenWidth * 0.03f);
            ViewGroup.MarginLayoutParams mEditDiscussTextParams = (ViewGroup.MarginLayoutParams) mEditDiscussText.getLayoutParams();
            mEditDiscussTextParams.width = (int) (screenWidth * 0.7f);
            // The edit box fills the screen height minus the top offset, the navigation bar, the
            // keyboard area and 0.155 of the width, plus editTxtExtraLengthOfTarget30. For
            // example, 2340 - 80 - 0 - 800 - 167 = 1293 px before the extra.
            mEditDiscussTextParams.height = screenHeight - titleMarginTop - navigationBarH -keyBoardBlockH
                    - (int) (screenWidth * 0.155f)+editTxtExtraLengthOfTarget30;
            mEditDiscussTextParams.setMargins(0, 0, 0, 0);
            mEditDiscussText.setLayoutParams(mEditDiscussTextParams);
            mEditDiscussText.setPadding((int) (screenWidth * 0.033f), mEditTextP, (int) (screenWidth * 0.033f), mEditTextP);
            mEditDiscussText.setLineSpacing(screenWidth * 0.015f, 1.0f);
            mEditDiscussText.setTextSize(TypedValue.COMPLEX_UNIT_PX, editTxtSize);
            // This caps input at 200 characters. The filter also runs on setText, so a longer
            // stored draft is shortened when it is restored.
            mEditDiscussText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(200)});
            if (myActivityInfo.getIsEnglish()) {
                mEditDiscussText.setHint("请输入内容");
            } else {
                mEditDiscussText.setHint("请输入内容");
            }
            // Up to 9 enter counts are allowed before Enter is swallowed.
            mEditDiscussText.setOnEditorActionListener(new MyOnEditorActionListener(mEditDiscussText,9));
            //原文和译文：translate lyt
            //原文
            oriTxtLyt = (LinearLayout) editContainer.findViewById(R.id.dialog_chat_bottom_trans_lyt1);
            ViewGroup.MarginLayoutParams languageLytParams = (ViewGroup.MarginLayoutParams) oriTxtLyt.getLayoutParams();
            languageLytParams.setMargins((int) (screenWidth * 0.015f), 0, 0, 0);
            oriTxtLyt.setLayoutParams(languageLytParams);
            oriTxtLyt.setOnClickListener(mTransListener);
            //语言标识image
            int lanImgL = (int) (screenWidth * 0.025f);
            ImageView lanImg = (ImageView) oriTxtLyt.findViewById(R.id.dialog_chat_bottom_trans_lan_img1);
            lanImg.setAlpha(0.6f);
            ViewGroup.MarginLayoutParams lanImgParams = (ViewGroup.MarginLayoutParams) lanImg.getLayoutParams();
            lanImgParams.width = lanImgL;
            lanImgParams.height = lanImgL;
            lanImgParams.setMargins((int) (screenWidth * 0.01f), 0, (int) (screenWidth * 0.01f), 0);
            lanImg.setLayoutParams(lanImgParams);
            //语言txt
            int lanTxtPW = (int) (screenWidth * 0.0f);
            int lanTxtPH = (int) (screenWidth * 0.01f);
            TextView oriTxt = (TextView) oriTxtLyt.findViewById(R.id.dialog_chat_bottom_trans_lan_txt1);
            oriTxt.setPadding(lanTxtPW, lanTxtPH, lanTxtPW, lanTxtPH);
            oriTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, (screenWidth * 0.03f));
            oriTxt.setText("原文");
            oriTxt.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            ViewGroup.MarginLayoutParams lanTxtParams = (ViewGroup.MarginLayoutParams) oriTxt.getLayoutParams();
            lanTxtParams.setMargins(0, (int) (screenWidth * 0.035f), 0, (int) (screenWidth * 0.035f));
            oriTxt.setLayoutParams(lanTxtParams);
            //译文txt
            languageLyt = (LinearLayout) editContainer.findViewById(R.id.dialog_chat_bottom_trans_lyt2);
            ViewGroup.MarginLayoutParams languageLytParams1 = (ViewGroup.MarginLayoutParams) languageLyt.getLayoutParams();
            languageLytParams1.setMargins(0, (int) (screenWidth * 0.0f), 0, 0);
            languageLyt.setLayoutParams(languageLytParams1);
            languageLyt.setVisibility(View.VISIBLE);
            languageLyt.setOnClickListener(mTransListener);
            //语言标识image
             lanImgL = (int) (screenWidth * 0.025f);
            ImageView lanImg1 = (ImageView) languageLyt.findViewById(R.id.dialog_chat_bottom_trans_lan_img2);
            lanImg1.setAlpha(0.6f);
            ViewGroup.MarginLayoutParams lanImgParams1 = (ViewGroup.MarginLayoutParams) lanImg1.getLayoutParams();
            lanImgParams1.width = lanImgL;
            lanImgParams1.height = lanImgL;
            lanImgParams1.setMargins((int) (screenWidth * 0.01f), 0, (int) (screenWidth * 0.01f), 0);
            lanImg1.setLayoutParams(lanImgParams1);
            //语言txt
             lanTxtPW = (int) (screenWidth * 0.0f);
             lanTxtPH = (int) (screenWidth * 0.01f);
            lanTxt = (TextView) languageLyt.findViewById(R.id.dialog_chat_bottom_trans_lan_txt2);
            lanTxt.setPadding(lanTxtPW, lanTxtPH, lanTxtPW, lanTxtPH);
            lanTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, (screenWidth * 0.03f));
            // The target language is read from the stored default under the key
            // "chatDefaultLanCode", and its label is shown next to the original text option.
            transLanCode=TextTransDialog.getDefaultLanguage(mActivity,"chatDefaultLanCode");
            lanTxt.setText(TextTransDialog.getLanTxt(transLanCode));
            lanTxt.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            ViewGroup.MarginLayoutParams lanTxtParams1 = (ViewGroup.MarginLayoutParams) lanTxt.getLayoutParams();
            lanTxtParams1.setMargins(0, (int) (screenWidth * 0.035f), 0, (int) (screenWidth * 0.035f));
            lanTxt.setLayoutParams(lanTxtParams1);
            //发送按钮
            submitDiscussBtn =(ImageButton) editContainer.findViewById(R.id.dialog_chat_bottom_edittxt_send);
            // The 20 px is added on top of the scaled size. For example, screenWidth 1080 gives 73
            // + 20 = 93 px.
            int submitL = (int) (screenWidth * 0.068f)+20;
            ViewGroup.MarginLayoutParams submitDiscussBtnParams = (ViewGroup.MarginLayoutParams) submitDiscussBtn.getLayoutParams();
            submitDiscussBtnParams.width = submitL;
            submitDiscussBtnParams.height = submitL;
            submitDiscussBtnParams.setMargins((int) (screenWidth * 0.023f), 0, 0, btnMB);
            submitDiscussBtn.setLayoutParams(submitDiscussBtnParams);
            int submitP = (int) (screenWidth * 0.012f);
            submitDiscussBtn.setPadding(submitP, submitP, submitP, submitP);
            submitDiscussBtn.setBackgroundColor(0);
            submitDiscussBtn.setImageResource(R.drawable.translate_to_en);
            //有保留的edittext内容
            String editingContent = ActivityInfoHelper.getEdittingTranslateMsg(mActivity, myActivityInfo.getInvitationId(),myPhone);
            mEditDiscussText.setText(editingContent);
            // setSelection sits in its own try. A null draft makes length() throw, and a draft
            // longer than 200 characters is cut by the LengthFilter, which leaves the caret index
            // out of range. Either way the text stays and only the caret placement is skipped.
            try {
                mEditDiscussText.setSelection(editingContent.length());
            }catch (Exception e){}
            mEditDiscussText.addTextChangedListener(new TranslateChineseEditChangedListener(mEditDiscussText));
            mEditDiscussText.setOnClickListener(listener);
            mView.setBackgroundResource(R.drawable.discuss_bottom_bg);
            /////////////////////////////////////////////////////////底部话题上的表情布局
            quoteEmojiLyt = (LinearLayout) mView.findViewById(R.id.dialog_chat_bottom_emoji_lyt);
            ViewGroup.MarginLayoutParams emojiLytParams = (ViewGroup.MarginLayoutParams) quoteEmojiLyt.getLayoutParams();
            // The emoji panel is given exactly keyBoardBlockH. The edit box height also subtracts
            // keyBoardBlockH, so swapping the keyboard for the panel does not move the edit box.
            emojiLytParams.height = keyBoardBlockH;
            quoteEmojiLyt.setLayoutParams(emojiLytParams);
            int hideImgPW = (int) (screenWidth * 0.03f);
            int hideImgPH = (int) (screenWidth * 0.025f);
            //一个单独是顶部布局
            RelativeLayout emojkiTopLyt = (RelativeLayout) quoteEmojiLyt.findViewById(R.id.dialog_chat_bottom_emoji_top_lyt);
            ViewGroup.MarginLayoutParams emojkiTopLytParams = (ViewGroup.MarginLayoutParams) emojkiTopLyt.getLayoutParams();
            emojkiTopLytParams.topMargin = (int) (screenWidth * 0.0f);
            emojkiTopLytParams.bottomMargin = (int) (screenWidth * 0.066f);
            emojkiTopLyt.setLayoutParams(emojkiTopLytParams);
            //收起按钮
            ImageView hideImg = (ImageView) emojkiTopLyt.findViewById(R.id.dialog_chat_bottom_emoji_hide_btn);
            ViewGroup.MarginLayoutParams hideImgParams = (ViewGroup.MarginLayoutParams) hideImg.getLayoutParams();
            hideImgParams.height = (int) (screenWidth * 0.07f);
            hideImgParams.width = (int) (screenWidth * 0.12f);
            hideImg.setLayoutParams(hideImgParams);
            hideImg.setPadding(hideImgPW, hideImgPH, hideImgPW, hideImgPH);
            hideImg.setVisibility(View.INVISIBLE);
            hideImg.setOnClickListener(listener);
            int topBtnL = (int) (screenWidth * 0.1f);
            int topBtnM = (int) (screenWidth * 0.3f);
            int topBtnP = (int) (screenWidth * 0.02f);
            //输入法和清除按钮
            ImageButton softInputBtn = (ImageButton) emojkiTopLyt.findViewById(R.id.dialog_chat_bottom_soft_input_btn);
            ImageButton deleteEmojiBtn = (ImageButton) emojkiTopLyt.findViewById(R.id.dialog_chat_bottom_delete_word_btn);
            softInputBtn.setOnClickListener(listener);
            deleteEmojiBtn.setClickable(true);
            deleteEmojiBtn.setOnTouchListener(new DeleteTxtBtnTouchListener(mEditDiscussText, mActivity));
            ViewGroup.MarginLayoutParams deleteEmojiBtnParams = (ViewGroup.MarginLayoutParams) deleteEmojiBtn.getLayoutParams();
            deleteEmojiBtnParams.width = topBtnL;
            deleteEmojiBtnParams.height = topBtnL;
            deleteEmojiBtnParams.rightMargin = topBtnM;
            deleteEmojiBtn.setLayoutParams(deleteEmojiBtnParams);
            ViewGroup.MarginLayoutParams softInputBtnParams = (ViewGroup.MarginLayoutParams) softInputBtn.getLayoutParams();
            softInputBtnParams.width = topBtnL;
            softInputBtnParams.height = topBtnL;
            softInputBtnParams.leftMargin = topBtnM;
            softInputBtn.setLayoutParams(softInputBtnParams);
            //设置按钮image
            softInputBtn.setImageDrawable(PressedButtonUtil.pressedButtonDrawableC(R.drawable.soft_input, mActivity));
            deleteEmojiBtn.setImageDrawable(PressedButtonUtil.pressedButtonDrawableC(R.drawable.delete_emoji, mActivity));
            softInputBtn.setPadding(topBtnP, topBtnP, topBtnP, topBtnP);
            deleteEmojiBtn.setPadding(topBtnP, topBtnP, topBtnP, topBtnP);
            softInputBtn.setAlpha(0.62f);
            deleteEmojiBtn.setAlpha(0.5f);
            //////////////////////////////////////////////////////////////////////真正的表情部分，包含下拉刷新
            int emojiPullLytH = keyBoardBlockH - (int) (screenWidth * 0.166f);
            PullRefreshLinearLayout emojiPullLyt = (PullRefreshLinearLayout) quoteEmojiLyt.findViewById(R.id.dialog_chat_bottom_emoji_pull_lyt);
            // On devices that need it, the emoji list is lifted by the activity's navigation bar
            // height so the bar does not cover it.
            if (PhoneSystemUtil.needFillBottomLyt(mActivity,screenWidth)){
                ViewGroup.MarginLayoutParams mainLytParams=(ViewGroup.MarginLayoutParams)emojiPullLyt.getLayoutParams();
                mainLytParams.bottomMargin=mActivity.navigationBarH;
                emojiPullLyt.setLayoutParams(mainLytParams);
            }
            emojiPullLyt.setHeadMode(5, screenWidth, emojiPullLytH);
            ListView emojiListVw = (ListView) emojiPullLyt.findViewById(R.id.dialog_chat_bottom_emoji_listview);
            ViewGroup.MarginLayoutParams emojiListVwParams = (ViewGroup.MarginLayoutParams) emojiListVw.getLayoutParams();
            emojiListVwParams.height = emojiPullLytH;
            emojiListVw.setLayoutParams(emojiListVwParams);
            // Emoji rows are loaded per myPhone.
            ArrayList<EmojiUtil.EmojiLineInfo> mEmojiData=EmojiUtil.getEmojiLineInfo(mActivity,myPhone);
            SysEmojiViewAdapter myEmojiViewAdapter = new SysEmojiViewAdapter(mEmojiData, mActivity);
            myEmojiViewAdapter.setEmojiListener(new MyBurnMsgEmojiListener());
            emojiListVw.setAdapter(myEmojiViewAdapter);
            emojiListVw.setOnScrollListener(new MyOnScrollBufferAnimListener(emojiPullLyt));
            emojiListVw.setDividerHeight(0);
            ////////////////////////////////////////////////////////////////////
            if(showEmoji){
                // On a fresh build, the emoji panel is shown before the dialog appears, and the
                // keyboard is not opened.
                quoteEmojiLyt.setVisibility(View.VISIBLE);
            }
            //设置整个弹出窗口
            editLytDialog = new Dialog(mActivity, R.style.subview_dialog);
            editLytDialog.setContentView(mView);
            editLytDialog.setCanceledOnTouchOutside(true);
            editLytDialog.setCancelable(true);
            editLytDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                }
            });
            editLytDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // myHandler gets MSG_QUOTE_DIALOG_DISMISS on every dismissal. A cancel from the back key or an
                    // outside touch also ends in a dismissal.
                    myHandler.sendEmptyMessage(MSG_QUOTE_DIALOG_DISMISS);
                }
            });
            editLytDialog.show();
            editWindow = editLytDialog.getWindow();
            submitDiscussBtn.setOnClickListener(new TranslateListener(editLytDialog,mEditDiscussText));
            WindowManager.LayoutParams lp = editWindow.getAttributes();
            // The window spans the full width and height, anchored at the bottom, so the bottom
            // layout and the emoji panel sit at the screen edge.
            lp.width = screenWidth;
            lp.gravity = Gravity.BOTTOM;
            lp.height = WindowManager.LayoutParams.MATCH_PARENT;
            editWindow.setAttributes(lp);
            // The status bar is made transparent with dark icons, and the layout extends under it.
            // That is why titleMarginTop is added to the top margin of the hide button.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                try {
                    editWindow.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                    editWindow.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    editWindow.setStatusBarColor(Color.TRANSPARENT);
                    editWindow.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR|View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN|View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                    editWindow.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                    editWindow.setStatusBarColor(Color.TRANSPARENT);
                }catch (Exception e){
                }
            }
            // With ADJUST_PAN the window is not resized when the keyboard opens. Room for the
            // keyboard is already reserved through keyBoardBlockH in the edit box height.
            editWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
            editWindow.setWindowAnimations(R.style.dialogWindowAnim3);
            class MyRunnable implements Runnable {
                boolean showEmoji;
                MyRunnable(boolean showEmoji){
                    this.showEmoji=showEmoji;
                }

                @Override
                public void run() {
                    if(!this.showEmoji) {
                        mEditDiscussText.requestFocus();
                        InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(mActivity.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(mEditDiscussText, InputMethodManager.SHOW_IMPLICIT);
                    }
                }
            }
            // The delay gives the newly shown dialog window time to attach before focus is
            // requested. showSoftInput on a view that has no window focus yet may not open the
            // keyboard. The keyboard is opened only when the emoji panel was not asked for.
            mEditDiscussText.postDelayed(new MyRunnable(showEmoji), 300);
        }catch (Exception e){
            MyToastUtil.showToast(mActivity,e.getMessage(),screenWidth);
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void showTranslateDialog(final String content) {
        final View mView = LayoutInflater.from(mActivity).inflate(R.layout.dialog_show_options, null, true);
        // 标题
        TextView titleTxt = (TextView) mView.findViewById(R.id.dialog_show_options_title);

        // 内容距离顶部距离
        int containerMT = (int) (screenWidth * 0.04f);
        // 内容距离底部距离
        int containerMB = (int) (screenWidth * 0.15f);
        // A null content throws here. An empty content hides the title and widens the top margin
        // from 0.04 to 0.1 of the screen width.
        if(!content.isEmpty()){
            // 内容左右距离屏幕边缘的距离
            int titleTxtMW = (int) (screenWidth * 0.15f);
            final ViewGroup.MarginLayoutParams titleTxtParams = (ViewGroup.MarginLayoutParams) titleTxt.getLayoutParams();
            // All sizes scale with screenWidth. At 1080 px the side margins are 162, the top is
            // 172 and the bottom is 16.
            titleTxtParams.setMargins(titleTxtMW, (int) (screenWidth * 0.16f), titleTxtMW, (int) (screenWidth * 0.015f));
            // 内容与边框的距离
            int titleTxtPadding = (int) (screenWidth * 0.045f);
            // 内容上下间隔
            int titleTxtLineGap = (int) (screenWidth * 0.04f);
            // Zero padding overrides whatever padding the layout file gives the title.
            titleTxt.setPadding(0, 0, 0, 0);
            titleTxt.setLayoutParams(titleTxtParams);
            titleTxt.setGravity(Gravity.LEFT);
            titleTxt.setVisibility(View.VISIBLE);
            titleTxt.setText(content);
            titleTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.033f * screenWidth);
            titleTxt.setLineSpacing(screenWidth * 0.015f, 1.0f);
            titleTxt.setTextColor(0xFF887755);
            // 最大显示行数
            titleTxt.setMaxLines(12);
            // 最大显示行数以后的文本省略为"..."
            titleTxt.setEllipsize(TextUtils.TruncateAt.END);
        }else{
            titleTxt.setVisibility(View.GONE);
            containerMT = (int) (screenWidth * 0.1f);
        }
        final LinearLayout container = (LinearLayout) mView.findViewById(R.id.dialog_show_options_container);
        final ViewGroup.MarginLayoutParams containerParams = (ViewGroup.MarginLayoutParams) container.getLayoutParams();
        // These base margins stay in effect if the flag setup below is skipped or throws.
        containerParams.setMargins(0, containerMT, 0, containerMB);
        container.setLayoutParams(containerParams);

        float txtSize = 0.03f * screenWidth;

        final Dialog mDialog = new Dialog(mActivity, R.style.bottom_dialog);

        // One listener instance is shared by both options and the root view, all bound to this
        // dialog.
        MyVwTouchListener myVwTouchListener = new MyVwTouchListener(mDialog, screenWidth);

        // 字体上下间隔距离
        int padV = (int) (screenWidth * 0.05f);
        final TextView textView = new TextView(mActivity);
        textView.setTextColor(0xFF333333);
        textView.setPadding(0, padV, 0, padV);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize);
        textView.setGravity(Gravity.CENTER);
        final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        textView.setLayoutParams(params);
        textView.setAlpha(0.80f);
        textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        textView.setText("翻译成英文");
        // Each option carries the full content, its target language code and the dialog it belongs
        // to.
        textView.setOnClickListener(new TranslateContentListener(content, "en", mDialog));
        textView.setOnTouchListener(myVwTouchListener);
        container.addView(textView);

        final TextView textView1 = new TextView(mActivity);
        textView1.setTextColor(0xFF333333);
        textView1.setPadding(0, padV, 0, padV);
        textView1.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize);
        textView1.setGravity(Gravity.CENTER);
        final LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        textView1.setLayoutParams(params1);
        textView1.setAlpha(0.80f);
        textView1.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        textView1.setText("翻译成中文");
        textView1.setOnClickListener(new TranslateContentListener(content,"zh", mDialog));
        textView1.setOnTouchListener(myVwTouchListener);
        container.addView(textView1);

        mView.setClickable(true);
        mView.setOnTouchListener(myVwTouchListener);

        mDialog.setContentView(mView);
        mDialog.setCanceledOnTouchOutside(true);
        mDialog.setCancelable(true);
        // Width and gravity are set on the window only after show().
        mDialog.show();

        Window w = mDialog.getWindow();
        WindowManager.LayoutParams lp = w.getAttributes();
        lp.width = (int) (screenWidth * 1.0f);
        lp.gravity = Gravity.BOTTOM;
        w.setAttributes(lp);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Any failure here is swallowed, so the dialog keeps its base margins.
            try {
                // 取消状态栏透明
                w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                // 添加Flag把状态栏设置为可绘制模式
                w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                // 设置状态栏颜色为透明
                w.setStatusBarColor(Color.TRANSPARENT);
                // 布局延伸到状态栏下，状态栏使用浅色模式
                w.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                // 导航栏半透明
                w.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                // 有导航栏时重新调整容器的bottomMargin
                containerParams.setMargins(0, containerMT, 0, navigationBarH + containerMB);
                // Because the navigation bar is translucent, navigationBarH is added to the bottom
                // margin so the options are not drawn under it.
                container.setLayoutParams(containerParams);
            } catch (Exception e) {
            }
        }
        w.setWindowAnimations(R.style.dialogWindowAnim3);
    }

    /**
     * The source language is left as "auto". On any exception no message is sent and the activity
     * shows nothing.
     */
    private void translate(String info, String to){
        try {
            BaiduTranslate mBaiduTransApi = new BaiduTranslate();
            // 翻译之后的内容
            String resultString = mBaiduTransApi.translateHttpClientGet(info,
                    "auto",
                    to);
            // 生成Message
            Bundle mBundle = new Bundle();
            // The handler receives the original text, the target code and the result under these
            // three keys.
            mBundle.putString("content", info);
            mBundle.putString("toLan", to);
            mBundle.putString("result", resultString);
            Message msg = new Message();
            msg.obj = mBundle;
            msg.what = MSG_SHOW_TRANSLATE_RESULT;
            // 通知活动显示结果
            myHandler.sendMessage(msg);
        } catch (Exception e) {
        }
    }

    /**
     * Carries one outgoing message to a background thread, where it calls runSendMsg with the
     * values captured at construction.
     */
    private static class SendMsgRunnable implements Runnable {
        String myMsgStr;
        int localId;
        int quoteMsgId;
        String uniqueFlag;
        String atPhoneNum;
        /**
         * Held weakly so the background send thread does not keep this dialog, and the activity it
         * refers to, reachable. The fields above are copies fixed when the runnable is created.
         */
        private WeakReference<ActivityMsgDialog> reference;

        SendMsgRunnable(String s, int localId, int quoteMsgId, String uniqueFlag, ActivityMsgDialog d, String atPhoneNum) {
            myMsgStr = s;
            this.localId = localId;
            this.quoteMsgId = quoteMsgId;
            this.uniqueFlag = uniqueFlag;
            this.atPhoneNum = atPhoneNum;
            this.reference = new WeakReference<>(d);
        }

        @Override
        public void run() {
            reference.get().runSendMsg(myMsgStr,localId,quoteMsgId,uniqueFlag,atPhoneNum);
        }
    }

    /**
     * Send button of the translate editor. It always vibrates first and does nothing more if the
     * text is empty.
     */
    public class SendTranlateResultListener implements View.OnClickListener {

        EditText mEditText;
        Dialog mDialog;

        SendTranlateResultListener(EditText mEditText, Dialog mDialog) {
            this.mEditText = mEditText;
            this.mDialog = mDialog;
        }

        @Override
        public void onClick(View v) {
            try {
                new VibratorUtil(mActivity).startVibrator();
                Editable mEditable = mEditText.getEditableText();
                String content = mEditable.toString();
                if (!content.isEmpty()) {
                    if (mDialog != null) {
                        // This listener dismisses the dialog at most once, because the field is
                        // nulled afterwards.
                        mDialog.dismiss();
                        mDialog = null;
                    }
                    sendWordMsg(content, false);
                    // This runs only after a non-empty send, so an empty edit box leaves the
                    // stored draft untouched.
                    ActivityInfoHelper.putEdittingTranslateMsg(mActivity, myActivityInfo.getInvitationId(), "", myPhone);
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Opens the full-height bottom editor prefilled with result. If the editor is already open, it
     * only brings up the emoji panel when showEmoji is true. All exceptions are swallowed, so a
     * failure can leave the views set up only partway.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void showTranslateResultDialog(boolean showEmoji, String result) {
        try {
            setListviewMatchParent();

            sendExtraBtnsLyt.setVisibility(View.INVISIBLE);
            sendExtraContainer.setVisibility(View.INVISIBLE);
            // While the dialog is already open, nothing is rebuilt and the new result text is not
            // applied. Only the emoji panel is brought up, and only when showEmoji is true.
            if (editLytDialog != null && editLytDialog.isShowing()) {
                if (showEmoji) {
                    refreshEmojiLyt();
                    quoteEmojiLyt.setVisibility(View.VISIBLE);
                    hideSoftInput();
                    // If the keyboard is still up, it is hidden again through the dialog's own
                    // window token, because the dialog window holds the input focus while it is
                    // shown.
                    if (SoftInputUtil.isSoftShowing(mActivity)) {
                        InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(editLytDialog.getWindow().getDecorView().getWindowToken(), 0);
                    }
                }
            } else {
                this.editDialogFlag = 3;

                MyBottomLytListener listener = new MyBottomLytListener();

                View mView = mActivity.getLayoutInflater().inflate(R.layout.edit_translate_bottom_dialog, null);

                int topHideImgPW = (int) (screenWidth * 0.030f);
                final int topHideImgPH = (int) (screenWidth * 0.025f);
                ImageView topHideImg = (ImageView) mView.findViewById(R.id.dialog_translate_bottom_hide_btn);
                ViewGroup.MarginLayoutParams topHideImgParams = (ViewGroup.MarginLayoutParams) topHideImg.getLayoutParams();
                topHideImgParams.height = (int) (screenWidth * 0.07f);
                topHideImgParams.width = (int) (screenWidth * 0.12f);
                // The window is laid out full screen under the status bar (flags set below), so
                // titleMarginTop is added to keep this button below it.
                topHideImgParams.topMargin = (int) (screenWidth * 0.07f) + this.titleMarginTop;
                topHideImg.setLayoutParams(topHideImgParams);
                topHideImg.setPadding(topHideImgPW, topHideImgPH, topHideImgPW, topHideImgPH);
                topHideImg.setVisibility(View.VISIBLE);
                topHideImg.setOnClickListener(listener);

                //标题
                int i1 = (int) (screenWidth * 0.15f);
                TextView titleTxt = (TextView) mView.findViewById(R.id.dialog_translate_bottom_title_txt);
                TextView titleDescTxt = (TextView) mView.findViewById(R.id.dialog_translate_bottom_title_desc_txt);
                titleTxt.setVisibility(View.GONE);
                titleDescTxt.setVisibility(View.GONE);
                int titleTxtPW = (int) (screenWidth * 0.045f);
                final int titleTxtPH = (int) (screenWidth * 0.040f);
                titleDescTxt.setPadding(titleTxtPW, titleTxtPH, titleTxtPW, titleTxtPH);

                //输入框
                LinearLayout editLyt = (LinearLayout) mView.findViewById(R.id.dialog_translate_bottom_edit_lyt);
                LinearLayout editContainer = (LinearLayout) editLyt.findViewById(R.id.dialog_translate_bottom_edit_container);
                ViewGroup.MarginLayoutParams editContainerParams = (ViewGroup.MarginLayoutParams) editContainer.getLayoutParams();
                editContainerParams.setMargins((int) (screenWidth * 0.02f), (int) (screenWidth * 0.035f), 0, (int) (screenWidth * 0.05f));
                editContainer.setLayoutParams(editContainerParams);

                int emojiBtnL = (int) (screenWidth * 0.09f);
                int emojiBtnP = (int) (screenWidth * 0.022f);
                int btnMB = (int) (screenWidth * 0.05f);
                ImageButton emojiBtn = (ImageButton) editContainer.findViewById(R.id.dialog_translate_bottom_emoji_btn);
                ViewGroup.MarginLayoutParams emojiBtnParams = (ViewGroup.MarginLayoutParams) emojiBtn.getLayoutParams();
                emojiBtnParams.width = emojiBtnL;
                emojiBtnParams.height = emojiBtnL;
                emojiBtnParams.setMargins((int) (screenWidth * 0.015f), 0, (int) (screenWidth * 0.015f), btnMB);
                emojiBtn.setLayoutParams(emojiBtnParams);
                emojiBtn.setPadding(emojiBtnP, emojiBtnP, emojiBtnP, emojiBtnP);
                emojiBtn.setOnClickListener(listener);

                mEditDiscussText = (EditText) editContainer.findViewById(R.id.dialog_translate_bottom_edittxt);
                int mEditTextP = (int) (screenWidth * 0.03f);
                ViewGroup.MarginLayoutParams mEditDiscussTextParams = (ViewGroup.MarginLayoutParams) mEditDiscussText.getLayoutParams();
                mEditDiscussTextParams.width = (int) (screenWidth * 0.71f);
                // The edit box gets whatever height is left after the title offset, the navigation
                // bar, the keyboard block and the 14% button row, plus
                // editTxtExtraLengthOfTarget30. For example, width 1080, height 2340,
                // titleMarginTop 80, navigationBarH 130, keyBoardBlockH 900 and an extra of 0 give
                // 2340 - 80 - 130 - 900 - 151 = 1079 px.
                mEditDiscussTextParams.height = screenHeight - this.titleMarginTop - this.navigationBarH - keyBoardBlockH - (int) (screenWidth * 0.14f) + this.editTxtExtraLengthOfTarget30;
                mEditDiscussTextParams.setMargins(0, 0, 0, 0);
                mEditDiscussText.setLayoutParams(mEditDiscussTextParams);
                mEditDiscussText.setPadding((int) (screenWidth * 0.033f), mEditTextP, (int) (screenWidth * 0.033f), mEditTextP);
                mEditDiscussText.setLineSpacing(screenWidth * 0.015f, 1.0f);
                mEditDiscussText.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.editTxtSize);
                mEditDiscussText.setHint("");
                if (myActivityInfo.getIsEnglish()) {
                    // Both branches limit input to 400 chars. English activities also pass input
                    // through MyEnglishInputFilter first.
                    mEditDiscussText.setFilters(new InputFilter[]{new MyEnglishInputFilter(), new InputFilter.LengthFilter(400)});
                } else {
                    mEditDiscussText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(400)});
                }

                submitDiscussBtn = (ImageButton) editContainer.findViewById(R.id.dialog_translate_bottom_edittxt_send);
                // The fixed 20 px is added after scaling, so the button grows less than in
                // proportion to the width: width 1080 gives 73 + 20 = 93 px, and width 720 gives
                // 48 + 20 = 68 px.
                int submitL = (int) (screenWidth * 0.068f) + 20;
                int submitP = (int) (screenWidth * 0.026f);
                ViewGroup.MarginLayoutParams submitDiscussBtnParams = (ViewGroup.MarginLayoutParams) submitDiscussBtn.getLayoutParams();
                submitDiscussBtnParams.width = submitL;
                submitDiscussBtnParams.height = submitL;
                submitDiscussBtnParams.setMargins((int) (screenWidth * 0.023f), 0, 0, btnMB);
                submitDiscussBtn.setLayoutParams(submitDiscussBtnParams);
                submitDiscussBtn.setPadding(submitP, submitP, submitP, submitP);
                submitDiscussBtn.setAlpha((float) 0.9);

                mEditDiscussText.setOnClickListener(listener);
                mEditDiscussText.setText(result);
                mEditDiscussText.setOnEditorActionListener(new MyOnEditorActionListener(mEditDiscussText, 9));
                try {
                    // Puts the cursor at the end of the preset text. The length filter also runs
                    // on setText, so a result longer than 400 chars is cut and this index can pass
                    // the end. That exception is caught here, and only the cursor placement is
                    // lost.
                    mEditDiscussText.setSelection(Math.min(result.length(), 500));
                } catch (Exception e) {
                }

                mView.setBackgroundResource(R.drawable.discuss_bottom_bg);

                quoteEmojiLyt = (LinearLayout) mView.findViewById(R.id.dialog_translate_bottom_emoji_lyt);
                ViewGroup.MarginLayoutParams emojiLytParams = (ViewGroup.MarginLayoutParams) quoteEmojiLyt.getLayoutParams();
                // The emoji panel takes exactly keyBoardBlockH. The same amount is subtracted from
                // the edit box height, so the panel and the edit box fit the window together.
                emojiLytParams.height = keyBoardBlockH;
                quoteEmojiLyt.setLayoutParams(emojiLytParams);

                //表情布局
                int hideImgPW = (int) (screenWidth * 0.030f);
                int hideImgPH = (int) (screenWidth * 0.025f);
                RelativeLayout emojkiTopLyt = (RelativeLayout) quoteEmojiLyt.findViewById(R.id.dialog_translate_bottom_emoji_top_lyt);
                ViewGroup.MarginLayoutParams emojkiTopLytParams = (ViewGroup.MarginLayoutParams) emojkiTopLyt.getLayoutParams();
                emojkiTopLytParams.topMargin = (int) (screenWidth * 0.000f);
                emojkiTopLytParams.bottomMargin = (int) (screenWidth * 0.066f);
                emojkiTopLyt.setLayoutParams(emojkiTopLytParams);
                ImageView hideImg = (ImageView) emojkiTopLyt.findViewById(R.id.dialog_translate_bottom_emoji_hide_btn);
                ViewGroup.MarginLayoutParams hideImgParams = (ViewGroup.MarginLayoutParams) hideImg.getLayoutParams();
                hideImgParams.height = (int) (screenWidth * 0.07f);
                hideImgParams.width = (int) (screenWidth * 0.12f);
                hideImg.setLayoutParams(hideImgParams);
                hideImg.setPadding(hideImgPW, hideImgPH, hideImgPW, hideImgPH);
                hideImg.setVisibility(View.INVISIBLE);
                hideImg.setOnClickListener(listener);

                int topBtnL = (int) (screenWidth * 0.100f);
                int topBtnM = (int) (screenWidth * 0.300f);
                int topBtnP = (int) (screenWidth * 0.020f);
                ImageButton softInputBtn = (ImageButton) emojkiTopLyt.findViewById(R.id.dialog_translate_bottom_soft_input_btn);
                ImageButton deleteEmojiBtn = (ImageButton) emojkiTopLyt.findViewById(R.id.dialog_translate_bottom_delete_word_btn);
                softInputBtn.setOnClickListener(listener);

                deleteEmojiBtn.setClickable(true);
                // The delete button works through touches rather than clicks, by way of
                // DeleteTxtBtnTouchListener on this edit box.
                deleteEmojiBtn.setOnTouchListener(new DeleteTxtBtnTouchListener(mEditDiscussText, mActivity));

                ViewGroup.MarginLayoutParams deleteEmojiBtnParams = (ViewGroup.MarginLayoutParams) deleteEmojiBtn.getLayoutParams();
                deleteEmojiBtnParams.width = topBtnL;
                deleteEmojiBtnParams.height = topBtnL;
                deleteEmojiBtnParams.rightMargin = topBtnM;
                deleteEmojiBtn.setLayoutParams(deleteEmojiBtnParams);

                ViewGroup.MarginLayoutParams softInputBtnParams = (ViewGroup.MarginLayoutParams) softInputBtn.getLayoutParams();
                softInputBtnParams.width = topBtnL;
                softInputBtnParams.height = topBtnL;
                softInputBtnParams.leftMargin = topBtnM;
                softInputBtn.setLayoutParams(softInputBtnParams);

                softInputBtn.setImageDrawable(PressedButtonUtil.pressedButtonDrawableC(R.drawable.soft_input, mActivity));
                deleteEmojiBtn.setImageDrawable(PressedButtonUtil.pressedButtonDrawableC(R.drawable.delete_emoji, mActivity));

                softInputBtn.setPadding(topBtnP, topBtnP, topBtnP, topBtnP);
                deleteEmojiBtn.setPadding(topBtnP, topBtnP, topBtnP, topBtnP);

                softInputBtn.setAlpha((float) 0.62);
                deleteEmojiBtn.setAlpha((float) 0.5);

                // The list height is the keyboard block minus the 16.6% top bar. With
                // keyBoardBlockH 900 and width 1080 that is 900 - 179 = 721 px. keyBoardBlockH
                // starts at 0, so it has to hold a measured value before this dialog is built, or
                // this height goes negative.
                int emojiPullLytH = keyBoardBlockH - (int) (screenWidth * 0.166f);
                PullRefreshLinearLayout emojiPullLyt = (PullRefreshLinearLayout) quoteEmojiLyt.findViewById(R.id.dialog_translate_bottom_emoji_pull_lyt);
                // On devices where PhoneSystemUtil asks for the bottom to be filled, the list is
                // lifted by the activity's navigation bar height.
                if (PhoneSystemUtil.needFillBottomLyt(mActivity, screenWidth)) {
                    ViewGroup.MarginLayoutParams mainLytParams = (ViewGroup.MarginLayoutParams) emojiPullLyt.getLayoutParams();
                    mainLytParams.bottomMargin = mActivity.navigationBarH;
                    emojiPullLyt.setLayoutParams(mainLytParams);
                }
                emojiPullLyt.setHeadMode(5, screenWidth, emojiPullLytH);
                ListView emojiListVw = (ListView) emojiPullLyt.findViewById(R.id.dialog_translate_bottom_emoji_listview);
                ViewGroup.MarginLayoutParams emojiListVwParams = (ViewGroup.MarginLayoutParams) emojiListVw.getLayoutParams();
                emojiListVwParams.height = emojiPullLytH;
                emojiListVw.setLayoutParams(emojiListVwParams);

                ArrayList<EmojiUtil.EmojiLineInfo> mEmojiData = EmojiUtil.getEmojiLineInfo(mActivity, this.myPhone);
                SysEmojiViewAdapter myEmojiViewAdapter = new SysEmojiViewAdapter(mEmojiData, mActivity);
                myEmojiViewAdapter.setEmojiListener(new MyBurnMsgEmojiListener());
                emojiListVw.setAdapter(myEmojiViewAdapter);
                emojiListVw.setOnScrollListener(new MyOnScrollBufferAnimListener(emojiPullLyt));
                emojiListVw.setDividerHeight(0);

                if (showEmoji) {
                    quoteEmojiLyt.setVisibility(View.VISIBLE);
                }

                editLytDialog = new Dialog(mActivity, R.style.subview_dialog);
                editLytDialog.setContentView(mView);
                editLytDialog.setCanceledOnTouchOutside(true);
                editLytDialog.setCancelable(true);
                editLytDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                    }
                });
                editLytDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // Every way of closing ends here: the send button, the back key and an
                        // outside touch. Cancelling a dialog also dismisses it, which is why
                        // onCancel can stay empty.
                        myHandler.sendEmptyMessage(MSG_QUOTE_DIALOG_DISMISS);
                    }
                });
                editLytDialog.show();

                // The window spans the full screen width and full height and is anchored at the
                // bottom.
                editWindow = editLytDialog.getWindow();
                WindowManager.LayoutParams lp = editWindow.getAttributes();
                lp.width = screenWidth;
                lp.gravity = Gravity.BOTTOM;
                lp.height = LinearLayout.LayoutParams.MATCH_PARENT;
                editWindow.setAttributes(lp);

                // This block only styles the status bar, and any failure is swallowed so the
                // dialog stays usable. setStatusBarColor needs API 21, hence the version check.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    try {
                        editWindow.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                        editWindow.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                        editWindow.setStatusBarColor(Color.TRANSPARENT);
                        editWindow.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                        editWindow.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                        editWindow.setStatusBarColor(Color.TRANSPARENT);
                    } catch (Exception e) {
                    }
                }
                // The window pans instead of resizing, so the keyboard does not shrink it and the
                // pixel heights computed above stay valid.
                editWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
                editWindow.setWindowAnimations(R.style.dialogWindowAnim3);

                class MyRunnable implements Runnable {
                    boolean showEmoji;
                    MyRunnable(boolean showEmoji) { this.showEmoji = showEmoji; }
                    public void run() {
                        if (!showEmoji) {
                            mEditDiscussText.requestFocus();
                            InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.showSoftInput(mEditDiscussText, InputMethodManager.SHOW_IMPLICIT);
                        }
                    }
                }
                // The delay lets the newly shown window attach and give the EditText focus first.
                // showSoftInput has no effect on a view that is not focused in a visible window.
                // The keyboard is only requested when the emoji panel is not being shown.
                mEditDiscussText.postDelayed(new MyRunnable(showEmoji), 300);

                submitDiscussBtn.setOnClickListener(new SendTranlateResultListener(mEditDiscussText, editLytDialog));
            }
        } catch (Exception e) {
        }
    }

    //发送引用回复的文字消息
    private void sendQuoteWords(String content, ActivityMsgInfo info) {
        // Sends content as a reply that quotes info. Non-members only get a toast, and members
        // whose myInfo is not loaded yet get nothing at all.
        try {
            if (isEventMember) {
                if (myInfo != null) {
                    String contentStr = StringUtil.deleteFirstAndEndEnter(content);
                    this.animUp = false;
                    this.animDown = false;

                    String uniqContentFlag = NumUtil.getChatContentUniqueFlag();

                    // Fourteen-digit timestamp, from the year down to the second. Locale.CHINA
                    // keeps the digits ASCII whatever the device locale is.
                    final SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA);
                    // The record is stored locally first, with id -1 and MSM_STATUS_SENDING, so it appears
                    // at once. The network send happens afterwards on its own thread.
                    ActivityMsgInfo mActivityMsgInfo = new ActivityMsgInfo(-1, myInfo, contentStr, sdf.format(new Date()),
                            false, 1, "", "", "", "", 0.0, 0.0);
                    mActivityMsgInfo.setIsRecall(false);
                    mActivityMsgInfo.setStatus(ActivityMsgInfo.MSM_STATUS_SENDING);
                    mActivityMsgInfo.setUniqueFlag(uniqContentFlag);
                    mActivityMsgInfo.setQuoteId(info.getMsgId());
                    int localId = ActivityMsgHelper.addMyActivityMsg(mActivity, myPhone, myActivityInfo.getInvitationId(), mActivityMsgInfo);
                    //及时上屏
                    msgData = ActivityMsgHelper.getActivityMsg(mActivity, myPhone, myActivityInfo.getInvitationId(), msgData, -1);
                    msgAdapter.notifyDataSetChanged();
                    scrollToEndFuc();
                    mPullLyt.refreshPull();

                    // The local row id, the quoted message id and the unique flag go to the sender
                    // thread, together with the same trimmed text that was stored locally.
                    new Thread(new SendMsgRunnable(contentStr,localId,info.getMsgId(),uniqContentFlag,this,"")).start();
                    // Two delayed ticks, at 1 s and 5 s, each post MSG_NOTIFY to myHandler. They
                    // fire whether or not the send has finished.
                    sendMsgTimer.schedule(new MyTimerTask(), 1000);
                    sendMsgTimer.schedule(new MyTimerTask(), 5000);
                }
            } else {
                // EVENT_FLAG_GROUP and EVENT_FLAG_USR_GROUP select a different toast text from all other flags.
                if (myActivityInfo.getEventFlag() == MyActivityInfo.EVENT_FLAG_GROUP || myActivityInfo.getEventFlag() == MyActivityInfo.EVENT_FLAG_USR_GROUP) {
                    MyToastUtil.showToast(mActivity, mActivity.getString(R.string.not_chat_event_member), screenWidth);
                } else {
                    MyToastUtil.showToast(mActivity, mActivity.getString(R.string.not_event_member), screenWidth);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Deletes the way a backspace key press would, by feeding a DEL down and up pair straight to
     * the EditText. With nothing before the cursor, nothing changes.
     */
    private void deleteBurnMsgEdittingChar() {
        try {
            int keyCode = KeyEvent.KEYCODE_DEL;
            KeyEvent keyEventDown = new KeyEvent(KeyEvent.ACTION_DOWN, keyCode);
            KeyEvent keyEventUp = new KeyEvent(KeyEvent.ACTION_UP, keyCode);
            mEditDiscussText.onKeyDown(keyCode, keyEventDown);
            mEditDiscussText.onKeyUp(keyCode, keyEventUp);
        } catch (Exception e) {
        }
    }

    /**
     * Runs on the Timer's thread and only posts MSG_NOTIFY to myHandler.
     */
    private class MyTimerTask extends TimerTask {
        public void run() {
            try {
                myHandler.sendEmptyMessage(MSG_NOTIFY);
            } catch (Exception e) {
            }
        }
    }
	
	private class ManagerUserListener implements View.OnClickListener{
		@Override
		public void onClick(View v){
			// Any failure while opening the member list is swallowed, so the click does nothing.
			try{
				showApplyUsrs();
			}catch(Exception ne){
			}
		}
	}

	/**
	 * 打开位置
	 */
	private void showLocationDialog(){
		try{
			final SendLocationDialog mSendLocationDialog = new SendLocationDialog(mActivity);
			mSendLocationDialog.setSendLocationListener(new MySendLocationListener());
			mSendLocationDialog.setDismissListener(new SubViewDismissListener());
			mSendLocationDialog.showDialog();
			
			if(mainLyt != null && innerTitleLyt != null){
				// The main layout and inner title slide out 88 ms after the location dialog is
				// shown. The title is made invisible first so it does not show again once its
				// animation ends.
				Animation mAnimLeftOut = AnimationUtils.loadAnimation(mActivity, R.anim.subview_left_out);
				mAnimLeftOut.setStartOffset(88);
				mainLyt.startAnimation(mAnimLeftOut);
				innerTitleLyt.setVisibility(View.INVISIBLE);
				
				Animation mAnimTitleLeftOut = AnimationUtils.loadAnimation(mActivity, R.anim.title_left_out);
				mAnimTitleLeftOut.setStartOffset(88);
				innerTitleLyt.startAnimation(mAnimTitleLeftOut);
			}
		}catch(Exception ne){
		}
	}
	
	/**
	 * 显示键盘时表情等内容的尺寸，动画
	 */
	private void modifyWhenShowKeyBoard(int softInputHeight){
		this.animUp = false;
		sendExtraBtnsLyt.setVisibility(View.INVISIBLE);
		sendExtraContainer.setVisibility(View.INVISIBLE);
		int keyboardHideHeight = ParamsUtil.getKeyBoardHideHeight(mActivity, screenWidth);
		// The blank spacer under the chat list is the keyboard height minus the bottom bars, the
		// navigation bar and the stored hide height, plus the extra length and the emoji gap. For
		// example, 800 - 120 - 96 - 0 + 0 + 10 gives 594. keyBoardBlockH leaves out only the bars
		// and the gap.
		chatKeyBoardBlockH = softInputHeight - bottomsLength - navigationBarH - keyboardHideHeight + softInputExtraLengthOfXiaomi + emojiTopGap;
		keyBoardBlockH = softInputHeight - keyboardHideHeight + softInputExtraLengthOfXiaomi;
		blockVwParams.height = chatKeyBoardBlockH;
		blockVw.setLayoutParams(blockVwParams);
		
		// The adapter is refreshed before scrolling so the scroll goes to the end of the list at
		// its new, shorter height.
		msgAdapter.notifyDataSetChanged();
		scrollToEndFuc();
		
		// The emoji panel is given exactly the spacer height, so switching from the keyboard to
		// the panel does not shift the list.
		sendExtraContainerH = chatKeyBoardBlockH;
		ViewGroup.MarginLayoutParams emojiListVwParams;
		final int emojiListVwH = sendExtraContainerH;
		final PullRefreshLinearLayout pullLyt = (PullRefreshLinearLayout) sendExtraContainer.findViewById(R.id.dialog_activity_msg_emoji_pull_lyt);
		pullLyt.setHeadMode(5, screenWidth, emojiListVwH);
		final ListView emojiListVw = (ListView) pullLyt.findViewById(R.id.dialog_activity_msg_emoji_listview);		
		emojiListVwParams = (ViewGroup.MarginLayoutParams) emojiListVw.getLayoutParams();
		emojiListVwParams.height = emojiListVwH;
		emojiListVw.setLayoutParams(emojiListVwParams);
		
		// Set only after every size is applied. If an earlier step throws, the flag stays as it
		// was.
		keyboardShowing = true;
	}
	
	/**
	 * 键盘显示时操作
	 */
	private void onMyKeyboardShow(int softInputHeight){
		try{
			// Enforces a minimum keyboard height of 40% of the screen width, so a small or zero
			// reported height still yields a usable panel. For example, with a 1080 px screen
			// anything below 432 becomes 432. The clamped value is what gets stored and passed on.
			softInputHeight = Math.max(softInputHeight, (int)(0.4f * this.screenWidth));
			ParamsUtil.setKeyBoardHeight(mActivity, softInputHeight);
			this.modifyWhenShowKeyBoard(softInputHeight);			
			this.setListviewMatchParent();
		}catch(Exception ne){
		}
	}

	/**
	 * 键盘消失时操作
	 */
	private void onMyKeyboardHide(int softInputHeight){
		try{
			// While the edit dialog is open, a keyboard hide only reopens that dialog in the mode
			// given by editDialogFlag. The chat bottom area and the stored hide height are left
			// unchanged.
			if(editLytDialog != null && editLytDialog.isShowing()){
				keyboardShowing = false;
				if(editDialogFlag == 1){
					showMsgQuoteDialog(true, null, "");
				}else if(editDialogFlag == 2){
					showTranslateDialog(true);
				}else if(editDialogFlag == 3){
					showTranslateResultDialog(true, "");
				}
			}else{
				this.onKeyBoardHide();
				try{
					ParamsUtil.setKeyBoardHideHeight(mActivity, softInputHeight);
					this.animDown = false;
					this.animUp = false;
					if(sendExtraContainerParams.bottomMargin == 0){
						this.setListviewMatchParent();
					}
					// -sendExtraContainerH means the extra panel is fully hidden below the input,
					// and 0 means fully shown. Any margin in between, such as during an animation,
					// triggers neither branch.
					if(sendExtraContainerParams.bottomMargin == -sendExtraContainerH){
						// The list height is read after the next layout pass, once the keyboard
						// space is gone. The margin is checked again because the panel may have
						// moved meanwhile.
						mPullLyt.post(new Runnable(){
							@Override
							public void run(){
								if(sendExtraContainerParams.bottomMargin == -sendExtraContainerH){
									int tmpListvwH = mPullLyt.getHeight();
									// A height of 0 means the view is not measured yet. The last
									// good listvwH is kept instead.
									if(tmpListvwH > 0){
										listvwH = tmpListvwH;
									}
									setListviewFixed();
								}
							}   			
						});
					}
				}catch(Exception ne){					
				}
			}
		}catch(Exception ne){			
		}
	}
	
	/**
	 * 显示新消息条
	 */
	private void showBeforeMsgLyt(){
		try{
			if(beforeMsgCount > 0){
				// The slide-in runs only when the bar is not yet visible, so
				// later count updates change the text without replaying the animation.
				if(beforeMsgLyt.getVisibility() != View.VISIBLE){
					TranslateAnimation slideAnim = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF
							, 1.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f
								,TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
			        //时间 
					slideAnim.setDuration(333);
			        //开始动画
					beforeMsgLyt.startAnimation(slideAnim);
					beforeMsgLyt.setVisibility(LinearLayout.VISIBLE);
				}
				if(myActivityInfo.getIsEnglish()){
					beforeMsgTxt.setText(beforeMsgCount + " new messages");
				}else{
					beforeMsgTxt.setText(beforeMsgCount + "条新消息");
				}
			}else{
				beforeMsgLyt.setVisibility(LinearLayout.INVISIBLE);
			}
			
		}catch(Exception ne){
			
		}
	}
	
	/**
	 * 填充组员头像按钮
	 */
	private void fillMemberInfoButton(){

		LinearLayout mView = (LinearLayout) LayoutInflater.from(mActivity).inflate(R.layout.activity_member, null);
		
		int containerLytMT = (int)(0.0f * screenWidth);
		int containerLytML = 0;
		int containerLytMR = 0;
		int containerLytMB = (int)(0.09f * screenWidth);

		RelativeLayout containerLyt;
		containerLyt = (RelativeLayout) mView.findViewById(R.id.member_container);
		ViewGroup.MarginLayoutParams subViewParams;
		subViewParams = (ViewGroup.MarginLayoutParams) containerLyt.getLayoutParams();
		subViewParams.width = usrInfoW;
		subViewParams.setMargins(containerLytML, containerLytMT, containerLytMR, containerLytMB);
		containerLyt.setLayoutParams(subViewParams);
		
		TextView mTextView;
		int mTextViewPT = (int)(0.01f * screenWidth);
		int mTextViewPL = (int)(0.015f * screenWidth);
		int mTextViewPB = (int)(0.038f * screenWidth);
		mTextView = (TextView) containerLyt.findViewById(R.id.member_name_txt);
		mTextView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		
		mTextView.setAlpha(0.77f);
		
		mTextView.setVisibility(TextView.INVISIBLE);
		// Text sizes are set in pixels as a fraction of the screen width, so the member row scales
		// with the screen instead of the system font size.
		mTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.029f * screenWidth);
		mTextView.setPadding(0, mTextViewPT, 0, mTextViewPB);
	
			int filterIconP = (int)(0.015f * screenWidth);
			ImageButton filterIcon;
			filterIcon = (ImageButton) containerLyt.findViewById(R.id.member_icon_imgbtn);
			ViewGroup.MarginLayoutParams filterIconParams;
			filterIconParams = (ViewGroup.MarginLayoutParams) filterIcon.getLayoutParams();
			
			filterIconParams.width = memberIconL;
			filterIconParams.height = memberIconL;
			filterIcon.setLayoutParams(filterIconParams);
			filterIcon.setPadding(filterIconP, filterIconP, filterIconP, filterIconP);
			filterIcon.setBackgroundResource(R.drawable.add_activity_member_circle);

			filterIcon.setImageDrawable(null);
			filterIcon.setImageDrawable(PressedButtonUtil.pressedButtonDrawableC(R.drawable.activity_msg_add_usr, mActivity));			
			
			filterIcon.setAlpha(1.0f);
			filterIcon.setOnClickListener(new ManagerUserListener());
		
		if(this.myActivityInfo.getEventFlag() == MyActivityInfo.EVENT_FLAG_STUDY){
			int studyDurationPW = (int) (screenWidth * 0.03f);
			int studyDurationPH = (int) (screenWidth * 0.02f);
			TextView studyDuration;
			studyDuration = (TextView) containerLyt.findViewById(R.id.member_study_duration);
			studyDuration.setTag("");
			studyDuration.setVisibility(TextView.INVISIBLE);
			studyDuration.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.029f * screenWidth);
			studyDuration.setPadding(studyDurationPW, studyDurationPH, studyDurationPW, studyDurationPH);
			ViewGroup.MarginLayoutParams studyDurationParams = (ViewGroup.MarginLayoutParams) studyDuration.getLayoutParams();
			studyDurationParams.setMargins(0, 0, 0, 0);
			studyDuration.setLayoutParams(studyDurationParams);
		}
		
		memberContainer.addView(mView);
	}
	
	/**
	 * 新消息条显示隐藏动画
	 */
	private void hideBeforeMsgLyt(){
		try{
			// The bar is marked INVISIBLE before the slide-out starts. A second call while it is
			// leaving does nothing.
			if(beforeMsgLyt.getVisibility() == View.VISIBLE){
				beforeMsgLyt.setVisibility(LinearLayout.INVISIBLE);
				TranslateAnimation anima = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF
						, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 1.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f
							,TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
		        // 动画持续时间
				anima.setDuration(188);
		        // 开始动画
				beforeMsgLyt.startAnimation(anima);
			}
		}catch(Exception ne){
			
		}
	}
	
	/**
	 * 表情等内容的渐显动画
	 */
	private void showBtnsLyt(){
		try{
			// The fade-in runs only once, on the change from hidden to visible.
			if(sendExtraBtnsLyt.getVisibility() != View.VISIBLE){
				sendExtraBtnsLyt.setVisibility(View.VISIBLE);
				AlphaAnimation alpha = new AlphaAnimation(0, 1);
				alpha.setDuration(250);
				alpha.setInterpolator(new LinearInterpolator());
				sendExtraBtnsLyt.startAnimation(alpha);
			}
		}catch(Exception ne){
		}
	}

	/**
	 * 关闭虚拟键盘
	 */
	private void hideSoftInput(){
		try{
			// The hide request is sent only when a soft keyboard is reported as showing.
			if(SoftInputUtil.isSoftShowing(mActivity)){
				InputMethodManager imm = (InputMethodManager) mActivity.getApplicationContext()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(mDialog.getWindow().getDecorView().getWindowToken(), 0);		
			}
		}catch(Exception ne){			
		}
	}
	
	/**
	 * 键盘消失时表情等内容的尺寸，动画
	 */
	private void onKeyBoardHide(){
		try{
			this.showBtnsLyt();
			sendExtraContainer.setVisibility(View.VISIBLE);
			// Collapsing the spacer to 0 gives the keyboard's space back to the list.
			blockVwParams.height = 0;
			blockVw.setLayoutParams(blockVwParams);
			this.keyboardShowing = false;
		}catch(Exception ne){
		}
	}
	
	/**
	 * 打开组员列表
	 */
	private void showApplyUsrs(){
		try{
			String invitationId = myActivityInfo.getInvitationId();
			UserListDialog mUserListDialog = new UserListDialog(mActivity, UserHomepageDialog.FLAG_ACTIVITY_APPLY_USR_LIST);
			mUserListDialog.setInviteId(invitationId);
			mUserListDialog.setDismissListener(new SubViewDismissListener());
			mUserListDialog.setRefreshActivityMsgListener(new MyRefreshActivityMsgListener());
			mUserListDialog.setLeftOutListener(new MyLeftOutListener(0));
			mUserListDialog.showDialog();
		}catch(Exception ne){
		}
	}
	private class NameListener implements View.OnClickListener{
		private TextView nameTxt;
		private JSONObject jo;
		NameListener(JSONObject jo,TextView nameTxt){
			this.jo=jo;
			this.nameTxt=nameTxt;
		}
		@Override
		public void onClick(View v) {
			enterHomePage(jo, nameTxt);
		}
	}
	private class MyRemarkRefresh implements UsrHomePageAdapter.RemarkRefresh{
		private TextView nameTxt;
		private String nickName;
		MyRemarkRefresh(TextView nameTxt,String nickName){
			this.nameTxt=nameTxt;
			this.nickName=nickName;
		}
		@Override
		public void refresh(String remarkName) {
			try{
				// A null remarkName throws here and is swallowed, leaving the shown name
				// unchanged.
				if(remarkName.isEmpty())nameTxt.setText(nickName);
				else nameTxt.setText(remarkName);
			}catch(Exception e){};
		}
	}
	private class MyIconLongListener implements View.OnLongClickListener{
		private JSONObject jo;
		MyIconLongListener(JSONObject jo){this.jo=jo;}
		@Override
		public boolean onLongClick(View v) {
			try{
				// the organizer's phone is the first 11 characters of the invitation id
				String ognizerPhone=myActivityInfo.getInvitationId().substring(0, 11);
				String phone=jo.getString("phone");
				if(myPhone.equals(ognizerPhone)&&!myPhone.equals(phone)){
					showRemoveMemberDialog(phone);
				}
			}catch(Exception e){};
			return false;
		}
	}
	/**
	 * Adds one member from its JSON. The fields phone, ifVerified, nickname, iconUrl and iconName
	 * are required. Any exception aborts the rest of this member and shows its message as a toast.
	 */
	private void fillMemberButton(JSONObject jo){
		try{
			String phone=jo.getString("phone");
			ImageView smallImgVw=new ImageView(mActivity);
			smallImgVw.setClickable(false);
			LinearLayout.LayoutParams params;
			params=new LinearLayout.LayoutParams(smallImgVwL, smallImgVwL);
			params.setMargins(smallImgVwMW, smallImgVwMH, smallImgVwMW, smallImgVwMH);
			params.gravity= Gravity.CENTER_VERTICAL;
			smallImgVw.setLayoutParams(params);
			// The small icon, online flag and duration view are all tagged with the member's
			// phone.
			smallImgVw.setTag(phone);
			smallIconLyt.addView(smallImgVw);
			int ifVerified=jo.getInt("ifVerified");
			String nickName=jo.getString("nickname");
			String remark=MyImageInfoHelper.getMyRemarkInfoFromLocal(mActivity, myPhone, phone);
			String iconUrl=jo.getString("iconUrl"),iconName=jo.getString("iconName");
			ViewGroup.MarginLayoutParams Parmas;
			ViewGroup.MarginLayoutParams lp_rl;
			LinearLayout mView=(LinearLayout)LayoutInflater.from(mActivity).inflate(R.layout.activity_member,null);
			int containerLytMT=0,containerLytMB=(int)(screenWidth*0.09f),containerLytML=0,containerLytMR=0;
			RelativeLayout containerLyt=(RelativeLayout)mView.findViewById(R.id.member_container);
			Parmas=(ViewGroup.MarginLayoutParams)containerLyt.getLayoutParams();
			Parmas.width= usrInfoW;
			Parmas.setMargins(containerLytML, containerLytMT, containerLytMR, containerLytMB);
			containerLyt.setLayoutParams(Parmas);
			ImageView verifyImg=(ImageView)containerLyt.findViewById(R.id.member_verified);
			int verifyImgP=(int)(screenWidth*0.002f);
			lp_rl=(ViewGroup.MarginLayoutParams) verifyImg.getLayoutParams();
			lp_rl.width=(int)(screenWidth*0.040f);
			lp_rl.height=(int)(screenWidth*0.040f);
			lp_rl.setMargins((int)(screenWidth*0.151f), 0, 0, 0);
			verifyImg.setLayoutParams(lp_rl);
			verifyImg.setPadding(verifyImgP, verifyImgP, verifyImgP, verifyImgP);
			// The badge shows only when the member is verified and the app-wide flag is on.
			// INVISIBLE keeps its space in the layout.
			if(ifVerified==1&&MyApplication.SHOW_VERIFY_FLAG)verifyImg.setVisibility(View.VISIBLE);
			else verifyImg.setVisibility(View.INVISIBLE);
			int mTextViewPT=(int)(0.010f*screenWidth),mTextViewPW=(int)(0.015f*screenWidth),mTextViewPB=(int)(0.038f*screenWidth);
			TextView mTextView=(TextView)containerLyt.findViewById(R.id.member_name_txt);
			mTextView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			mTextView.setAlpha(0.77f);
			// A local remark name takes precedence over the nickname. An empty remark falls back
			// to the nickname.
			if(remark.isEmpty())mTextView.setText(nickName);
			else mTextView.setText(remark);
			mTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,0.029f*screenWidth);
			mTextView.setPadding(0, mTextViewPT, 0, mTextViewPB);
			ImageButton filterIcon=(ImageButton)containerLyt.findViewById(R.id.member_icon_imgbtn);
			Parmas=(ViewGroup.MarginLayoutParams) filterIcon.getLayoutParams();
			Parmas.width=memberIconL;
			Parmas.height=memberIconL;
			filterIcon.setLayoutParams(Parmas);
			filterIcon.setPadding(6, 6, 6, 6);
			filterIcon.setBackgroundResource(R.drawable.community_icon_shadow_circle);
			filterIcon.setImageDrawable(null);
			ColorStateList csl=mActivity.getResources().getColorStateList(R.drawable.community_usr_name_txt);
			mTextView.setTextColor(csl);
			filterIcon.setOnClickListener(new IconListener(jo, smallImgVw,filterIcon,mTextView));
			mTextView.setOnClickListener(new NameListener(jo, mTextView));
			MyIconLongListener longListener=new MyIconLongListener(jo);
			filterIcon.setOnLongClickListener(longListener);
			mTextView.setOnLongClickListener(longListener);
			// Icons are looked up in the memory cache first, then in the local file, which is
			// promoted to the cache on a hit, and only then fetched over the network.
			Bitmap imgIconFromCache=mActivity.getMyIconImageCache().getImageFromCache(iconName);
			if(imgIconFromCache!=null){
				filterIcon.setImageDrawable(PressedButtonUtil.grayButtonDrawableC(MyBitmapUtil.getRoundIcon(imgIconFromCache, memberIconL),mActivity));
				smallImgVw.setImageBitmap(MyBitmapUtil.getRoundIcon(MyBitmapUtil.scaleBitmap(imgIconFromCache, smallImgVwL),smallImgVwL));
			}else{
				imgIconFromCache=HandleLocalBitmap.readImgFile(mActivity, ".usrIcon"+iconName);
				if(imgIconFromCache!=null){
					mActivity.getMyIconImageCache().addBitmapToCache(iconName, imgIconFromCache);
					filterIcon.setImageDrawable(PressedButtonUtil.grayButtonDrawableC(MyBitmapUtil.getRoundIcon(imgIconFromCache, memberIconL),mActivity));
					smallImgVw.setImageBitmap(MyBitmapUtil.getRoundIcon(MyBitmapUtil.scaleBitmap(imgIconFromCache, smallImgVwL),smallImgVwL));
				}else{
					IconHandler handler=new IconHandler(smallImgVw,filterIcon, this);
					new Thread(new UsrIconRunnable(handler, iconName, iconUrl,this)).start();
				}
			}
			// The first member added gets the organizer-flag styling, so the organizer must be
			// passed to fillMemberButton before anyone else.
			if(memberContainer.getChildCount()==0){
				int authorTxtPW=(int)(screenWidth*0.008f)+6;
				int authorTxtPH=(int)(screenWidth*0.002f)+6;
				TextView organizerFlagTxt=(TextView)containerLyt.findViewById(R.id.member_flag_txt);
				organizerFlagTxt.setPadding(authorTxtPW, authorTxtPH, authorTxtPW, authorTxtPH);
				organizerFlagTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX,screenWidth*0.024f);
				organizerFlagTxt.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
				lp_rl=(ViewGroup.MarginLayoutParams) organizerFlagTxt.getLayoutParams();
				lp_rl.setMargins(0,(int)(screenWidth*0.050f), (int)(screenWidth*0.020f), 0);
				organizerFlagTxt.setLayoutParams(lp_rl);
			}
			// The online flag is shown for EVENT_FLAG_COMMON and EVENT_FLAG_STUDY. The study duration is shown only
			// for EVENT_FLAG_STUDY.
			if(myActivityInfo.getEventFlag()==MyActivityInfo.EVENT_FLAG_COMMON||myActivityInfo.getEventFlag()==MyActivityInfo.EVENT_FLAG_STUDY){
				int onlineFlagImgVwL=(int)(screenWidth*0.04f);
				ImageView onlineFlagImgVw=(ImageView)containerLyt.findViewById(R.id.member_online_flag_imgvw);
				onlineFlagImgVw.setTag(phone);
				lp_rl=(ViewGroup.MarginLayoutParams) onlineFlagImgVw.getLayoutParams();
				lp_rl.width=onlineFlagImgVwL;
				lp_rl.height=onlineFlagImgVwL;
				lp_rl.setMargins(0, 0, 0, mTextViewPB);
				onlineFlagImgVw.setLayoutParams(lp_rl);
				onlineFlagImgVw.setVisibility(View.VISIBLE);
			}
			if(myActivityInfo.getEventFlag()==MyActivityInfo.EVENT_FLAG_STUDY){
				int studyDurationPW=(int)(screenWidth*0.03f);
				int studyDurationPH=(int)(screenWidth*0.02f);
				TextView studyDuration=(TextView)containerLyt.findViewById(R.id.member_study_duration);
				studyDuration.setTag(phone);
				// Members with no recorded heartbeats get an invisible duration, which keeps the
				// card height the same as the others.
				if(phoneDurationMap.containsKey(phone)){
					// one heartbeat every 5 seconds, shown in minutes
					int heartBeatCount=phoneDurationMap.get(phone);
					// Integer division truncates. For example, 180 heartbeats is 900 s, shown as
					// 15, while 11 heartbeats (55 s) shows 0.
					studyDuration.setText(heartBeatCount*5/60+durationMinString);
					studyDuration.setVisibility(View.VISIBLE);
				}else{
					studyDuration.setVisibility(View.INVISIBLE);
				}
				studyDuration.setTextSize(TypedValue.COMPLEX_UNIT_PX,0.029f*screenWidth);
				studyDuration.setPadding(studyDurationPW, studyDurationPH, studyDurationPW, studyDurationPH);
				lp_rl=(ViewGroup.MarginLayoutParams) studyDuration.getLayoutParams();
				lp_rl.setMargins(0, 0, 0, mTextViewPB);
				studyDuration.setLayoutParams(lp_rl);
			}
			memberContainer.addView(mView);
		}catch(Exception e){
			MyToastUtil.showToast(mActivity, e.getMessage(),screenWidth);
		}
	}
	/**
	 * Static, holding the dialog only weakly, so a pending icon message does not keep the dialog
	 * alive. If the dialog has been collected, the message is dropped.
	 */
	private static class IconHandler extends Handler{
		private WeakReference<ActivityMsgDialog> reference;
		ImageView smallImgVw;
		ImageButton mImgVwIcon;
		IconHandler(ImageView smallImgVw,ImageButton mImgVwIcon,ActivityMsgDialog cta){
			this.smallImgVw=smallImgVw;
			this.mImgVwIcon=mImgVwIcon;
			reference=new WeakReference<ActivityMsgDialog>(cta);
		}
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			ActivityMsgDialog cta=reference.get();
			if(cta!=null)cta.handleIcon(smallImgVw, mImgVwIcon, msg);
		}
	}
	private void showRemoveMemberDialog(String obPhone){
		View mView = LayoutInflater.from(mActivity).inflate(R.layout.dialog_show_options, null,true);
		int mAppIconWH=(int)(screenWidth*0.080f);
		View icon=mView.findViewById(R.id.dialog_show_options_icon);
		ViewGroup.MarginLayoutParams mlp=(ViewGroup.MarginLayoutParams)icon.getLayoutParams();
		mlp.width=mAppIconWH;mlp.height=mAppIconWH;
		mlp.topMargin=(int)(screenWidth*0.12f);
		icon.setLayoutParams(mlp);
		icon.setBackgroundResource(R.drawable.dialog_confirm_icon);
		icon.setVisibility(View.VISIBLE);
		int mPadding=(int)(screenWidth*0.060f);
		TextView title=(TextView)mView.findViewById(R.id.dialog_show_options_title);
		title.setTextSize(TypedValue.COMPLEX_UNIT_PX,screenWidth*0.032f);
		title.setPadding(0, mPadding, 0, 0);
		title.setVisibility(View.VISIBLE);
		title.setText(mActivity.getString(R.string.sure_remove_from_activity));
		title.setTextColor(Color.GRAY);
		int containerMB=(int)(screenWidth*0.04f);
		LinearLayout container=(LinearLayout)mView.findViewById(R.id.dialog_show_options_container);
		ViewGroup.MarginLayoutParams myParams=(ViewGroup.MarginLayoutParams)container.getLayoutParams();
		myParams.setMargins(0, 0, 0, containerMB);
		container.setLayoutParams(myParams);
		Dialog mDialog = new Dialog(mActivity,R.style.bottom_dialog);
		int p1=(int)(screenWidth*0.07f),p2=(int)(screenWidth*0.11f);
		TextView textView=new TextView(mActivity);
		textView.setTextColor(0xFF333333);
		textView.setPadding(0, p1, 0, p2);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,screenWidth*0.033f);
		textView.setGravity(Gravity.CENTER);
		LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		textView.setLayoutParams(params);
		textView.setText("\u786e\u8ba4");
		textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		textView.setAlpha(0.8f);
		// The listener keeps the dialog so it can dismiss it before starting the removal.
		textView.setOnClickListener(new RemoveMemberListener(mDialog,obPhone));
		container.addView(textView);
		mDialog.setContentView(mView);
		mDialog.setCanceledOnTouchOutside(true);
		mDialog.setCancelable(true);
	    mDialog.show();
	    Window w = mDialog.getWindow();
	    WindowManager.LayoutParams lp=w.getAttributes();
	    // The dialog spans the full screen width and is pinned to the bottom. The window
	    // attributes are changed after show().
	    lp.width = (int)(screenWidth*1f);
	    lp.gravity=Gravity.BOTTOM;
        w.setAttributes(lp);
        try{
        	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                w.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN| View.SYSTEM_UI_FLAG_LAYOUT_STABLE| View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                w.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                // With a translucent navigation bar the dialog draws behind it. The bar height is
                // added to the bottom margin so the confirm button stays above it.
                myParams.setMargins(0, 0, 0, navigationBarH+containerMB);
                container.setLayoutParams(myParams);
            }
        }catch(Exception e){}
        w.setWindowAnimations(R.style.dialogWindowAnim3);
	}
	private class RemoveMemberListener implements View.OnClickListener{
		private Dialog mDialog;
		private String obPhone;
		RemoveMemberListener(Dialog mDialog,String obPhone){
			this.mDialog=mDialog;
			this.obPhone=obPhone;
		}
		@Override
		public void onClick(View v) {
			// While a removal request is running, a confirm only shows the wait toast.
			if(myLock)MyToastUtil.showToast(mActivity, mActivity.getString(R.string.wait),screenWidth);
			else{
				if(mDialog!=null){
					// The dialog is dismissed on the main thread before the network work starts on
					// its own thread.
					mDialog.dismiss();
					new Thread(new RemoveMemberRunnable(obPhone, ActivityMsgDialog.this)).start();
				}
			}
		}
	}
	/**
	 * Runs on a worker thread. myLock is volatile so the click handler on the main thread sees the
	 * change.
	 */
	private void runRemoveMember(String usrPhone){
		try{
			myLock=true;
			String security=MyAppSecurityUtil.createSecurityKey(myPhone);
			String strUrl="https://service.example/memory/agree?phone="+myPhone+"&security="+security
					+"&id="+myActivityInfo.getInvitationId()+"&obphone="+usrPhone+"&flag=2";
			String resultJson=GetDataFromServer.getAesStringFromServer(strUrl);
			JSONObject jsonObject=new JSONObject(resultJson);
			String status=((JSONObject)jsonObject.get("agreeToJoinActivity")).getString("status");
			// Only status 5000 counts as a removal and goes on to notify the socket. 5005 posts
			// the activity-past text as MSG_SHOW_TOAST, and any other status returns without feedback.
			if("5000".equals(status))myHandler.sendEmptyMessage(MSG_REMOVE_MEMBER_FINISHED);
			else if("5005".equals(status)){
				Message msg=new Message();
				msg.what=MSG_SHOW_TOAST;
				msg.obj=mActivity.getString(R.string.activity_past);
				myHandler.sendMessage(msg);
				return;
			}else return;
			// The socket notification is sent only after a successful removal, and its failure is
			// ignored.
			try {
				mActivity.mySocketClient.notifyOthersBeRemovedFromActivity(usrPhone);
			} catch(Exception e){
			}
		}catch(Exception e){
		}finally{
			// Runs on every exit path, including the early returns and swallowed exceptions, so
			// later confirms are not blocked for good.
			myLock=false;
		}
	}
	/**
	 * Holds the dialog weakly for the same reason. If it is collected before the thread runs,
	 * nothing is fetched.
	 */
	private static class UsrIconRunnable implements Runnable {
		private WeakReference<ActivityMsgDialog> reference;
		private IconHandler mHandler;
		private String iconName,iconUrl;
		UsrIconRunnable(IconHandler mHandler,String iconName,String iconUrl,ActivityMsgDialog cta){
			this.mHandler=mHandler;
			this.iconName=iconName;
			this.iconUrl=iconUrl;
			reference=new WeakReference<ActivityMsgDialog>(cta);
		}
		@Override
		public void run() {
			ActivityMsgDialog cta=reference.get();
			if(cta!=null)cta.runUserIcon(mHandler,iconName,iconUrl);
		}
	}
	private void runUserIcon(IconHandler mHandler,String iconName,String iconUrl){
		try{
			if(MyNetWorkUtil.isNetworkAvailable(mActivity)){
				// Appends the resize and format options to the URL. With mImgvwUserIconL = 120 the
				// suffix is "@s_2,w_120,h_120,f_webp,q_100".
				iconUrl+="@s_2,w_"+mImgvwUserIconL+",h_"+mImgvwUserIconL+",f_"+"webp"+",q_100";
				Bitmap mBmp=GetDataFromServer.getImageFromServer(iconUrl,mImgvwUserIconL);
				if(mBmp!=null){
					mActivity.getMyIconImageCache().addBitmapToCache(iconName, mBmp);
					Message msg=new Message();
					msg.what=1;
					// The handler gets its own mutable copy. That way the bitmap shown in the
					// views is a separate instance from the one stored in the cache and written to
					// disk.
					msg.obj=mBmp.copy(mBmp.getConfig(), true);
					// The copy is posted before the file write, so the icon appears without
					// waiting for the disk.
					mHandler.sendMessage(msg);
					HandleLocalBitmap.writeImgFile(mActivity,".usrIcon"+iconName,mBmp,Bitmap.CompressFormat.WEBP);
				}
			}
		}catch(Exception e){
		}
	}
	/**
	 * Runs on the main thread through IconHandler. Message 1 carries a Bitmap for both icon views,
	 * and message 2 carries a String for a toast.
	 */
	private void handleIcon(ImageView smallImgVw,ImageButton mImgVwIcon,Message msg){
		try{
			if(msg.what==1){
				Bitmap bitmap=(Bitmap)msg.obj;
				mImgVwIcon.setImageDrawable(PressedButtonUtil.grayButtonDrawableC(MyBitmapUtil.getRoundIcon(bitmap, memberIconL),mActivity));
				smallImgVw.setImageBitmap(MyBitmapUtil.getRoundIcon(MyBitmapUtil.scaleBitmap(bitmap, smallImgVwL),smallImgVwL));
			}else if(msg.what==2){
				MyToastUtil.showToast(mActivity,(String)msg.obj,screenWidth);
			}
		}catch(Exception e){}
	}
	private void enterHomePage(JSONObject jo,TextView nameTxt){
		try{
			String phone=jo.getString("phone");
			String nickName=jo.getString("nickname");
			MyImageInfoHelper.getMyRemarkInfoFromLocal(mActivity, myPhone, phone);
			String iconUrl=jo.getString("iconUrl"),iconName=jo.getString("iconName");
			String province=jo.getString("province"),city=jo.getString("city");
			MyUserInfo info=new MyUserInfo(phone, nickName, iconUrl, iconName);
			info.setProvinceAndCity(province, city);
			// The remark refresh callback updates this member's name text when a remark is changed
			// from the homepage dialog.
			UserHomepageDialog mUserHomepageDialog=new UserHomepageDialog(mActivity,info);
			mUserHomepageDialog.setRemarkRefresh(new MyRemarkRefresh(nameTxt, nickName));
			mUserHomepageDialog.setDismissListener(new SubViewDismissListener());
			mUserHomepageDialog.setLeftOutListener(new MyLeftOutListener(0));
			mUserHomepageDialog.showDialog(UserHomepageDialog.FLAG_OTHER);
		}catch(Exception e){}
	}
	

	//发送消息
	private boolean sendWordMsg(String sendText,boolean ifDeleteText) {
		boolean sendSuccess = false;
		// Non-members only get a toast. EVENT_FLAG_GROUP and EVENT_FLAG_USR_GROUP pick a different text.
		if(isEventMember){
			if(!sendText.trim().isEmpty()){
				// With no user info yet, the method returns false without any message.
				if(myInfo!=null){
					if(MyNetWorkUtil.isNetworkAvailable(mActivity)){
						String msgStr = StringUtil.deleteFirstAndEndEnter(sendText);
						animUp = false;
	            		animDown = false;
						hideRelativeEmojiLytImmediately();//隐藏表情栏
						if(ifDeleteText)
							mEditMsgText.setText("");
						String uniqContentFlag = NumUtil.getChatContentUniqueFlag();
						// The local send time is 14 digits, year first, down to seconds.
						ActivityMsgInfo mActivityMsgInfo = new ActivityMsgInfo(-1, myInfo, msgStr, new SimpleDateFormat("yyyyMMddHHmmss",Locale.CHINA ).format(new Date()), false, 1, "", "", "", "", 0, 0);
						mActivityMsgInfo.setIsRecall(false);
						mActivityMsgInfo.setStatus(ActivityMsgInfo.MSM_STATUS_SENDING);
						mActivityMsgInfo.setUniqueFlag(uniqContentFlag);
						mActivityMsgInfo.setAtPhoneNum(atPhone);
						// The local id ties this row to the server reply, which later sets its
						// msgId or marks it failed.
						int localId = ActivityMsgHelper.addMyActivityMsg(mActivity, myPhone, myActivityInfo.getInvitationId(), mActivityMsgInfo);
						
						// Reloads after 88 ms so the list shows the message just written to local
						// storage.
						myHandler.postDelayed(new Runnable(){

							@Override
							public void run() {
								msgData = ActivityMsgHelper.getActivityMsg(mActivity, myPhone, myActivityInfo.getInvitationId(), msgData,-1);
								msgAdapter.notifyDataSetChanged();
								scrollToEndFuc();
								mPullLyt.refreshPull();
								msgData.isEmpty();
							}
							}, 88);
						// atPhone is read here, before clearAtInfoLyt runs on the next line, so
						// the sender thread keeps the mention chosen for this message.
						new Thread(new SendMsgRunnable(msgStr,localId,0,uniqContentFlag,this, atPhone)).start();
						clearAtInfoLyt();
						// A TimerTask instance can be scheduled only once, so each delay gets its
						// own task; MSG_NOTIFY is posted about 1 s and again about 5 s after
						// sending.
						sendMsgTimer.schedule(new MyTimerTask(), 1000);
						sendMsgTimer.schedule(new MyTimerTask(), 5000);
						sendSuccess = true;
					}else{
						 MyToastUtil.showToast(mActivity, mActivity.getString(R.string.network_unusable),screenWidth);
					}	
				}
			}else{
				 MyToastUtil.showToast(mActivity, "不能发送空白消息",screenWidth);
			}
		}else{
			if(myActivityInfo.getEventFlag()==MyActivityInfo.EVENT_FLAG_GROUP || myActivityInfo.getEventFlag()==MyActivityInfo.EVENT_FLAG_USR_GROUP){
				MyToastUtil.showToast(mActivity, mActivity.getString(R.string.not_chat_event_member),screenWidth);
			}else{
				MyToastUtil.showToast(mActivity, mActivity.getString(R.string.not_event_member),screenWidth);
			}
		}
		return sendSuccess;
		
    }

	
	/**
	 * Fetches the profiles of message senders with flag 7 and caches each one. Without network it
	 * does nothing, and all errors are ignored.
	 */
	private void runGetAllMsgUsrInfo() {
		try{
			if(MyNetWorkUtil.isNetworkAvailable(mActivity)){
				String postResult;
				JSONObject jsonObject ;
				String invitationId = myActivityInfo.getInvitationId();
				String strUrl = "https://service.example/memory/activities_msg?phone=" + myPhone
						+ "&"+ "security"+"="+MyAppSecurityUtil.createSecurityKey(myPhone)
						+ "&" + "id" + "=" + invitationId
						+ "&" + "flag" + "=" + "7";
				postResult = GetDataFromServer.getAesStringFromServer(strUrl);
				jsonObject = new JSONObject(postResult);
				JSONObject mJSONObject = (JSONObject) jsonObject.get("activityMsg");
				String status = mJSONObject.getString("status");
				
				if(status.contains("5200")){
					JSONArray msgUsrList = mJSONObject.getJSONArray("msgUsrList");
					for(int i=0;i<msgUsrList.length();i++){
						JSONObject jo =  msgUsrList.getJSONObject(i);
						String usrPhone = jo.getString("phone"); 
						String nickname = jo.getString("nickname");
						String sex = jo.getString("sex");
						String iconUrl = jo.getString("iconUrl");
						String iconName = jo.getString("iconName");
						String province = jo.getString("province");
						String city = jo.getString("city");
						MyUserInfo usrInfo = new MyUserInfo(usrPhone,nickname,iconUrl,iconName);
						usrInfo.setSex(sex);
						usrInfo.setProvinceAndCity(province, city);
						ActivityMsgHelper.putUsrInfo(mActivity, usrInfo);
					}
				}	
			}
		} catch (Exception e){
		}
	}
	
	
	
	/**
	 * 查看成员是否改变，并刷新消息
	 */
	private void runFreshAndGetMsg(final int minDuration, final boolean scrollToEnd,final int msgIdStart,final boolean reGetAllMsg,final JSONArray memberList) {
		try{
			if(MyNetWorkUtil.isNetworkAvailable(mActivity)){
				// Skipped while no members are shown yet or the server list is empty.
				if(!showingUsrPhoneList.isEmpty() && memberList.length()>0){
					String usrPhoneNum;
					boolean sameMember = true;
					// For EVENT_FLAG_COMMON and EVENT_FLAG_STUDY the member list is always treated as changed.
					// Otherwise it counts as unchanged only if the sizes match and every phone is
					// already shown.
					if(myActivityInfo.getEventFlag() == MyActivityInfo.EVENT_FLAG_COMMON || myActivityInfo.getEventFlag() == MyActivityInfo.EVENT_FLAG_STUDY){
						sameMember = false;
					}else{
						if(memberList.length() == showingUsrPhoneList.size()){
							for(int i=0;i<memberList.length();i++){
								usrPhoneNum = memberList.getString(i);
								if(!showingUsrPhoneList.contains(usrPhoneNum)){
									sameMember = false;
									break;
								}
							}
						}else{
							sameMember = false;
						}
					}
					// Fetches at most once every 3000 ms; calls inside that window only rebuild
					// otherPhones below.
					if((System.currentTimeMillis() - getMsgInfoTs) > 3000){
						getMsgInfoTs =  System.currentTimeMillis();
						// withChatUsr is 0 for EVENT_FLAG_GROUP and EVENT_FLAG_USR_GROUP and 1 otherwise.
						refreshMsgData(minDuration,!sameMember,scrollToEnd,msgIdStart, reGetAllMsg,((myActivityInfo.getEventFlag()==MyActivityInfo.EVENT_FLAG_GROUP || myActivityInfo.getEventFlag()==MyActivityInfo.EVENT_FLAG_USR_GROUP)?0:1));
					}
					// Rebuilt from the list without our own phone: members A, me, B give "A;B".
					otherPhones = "";
					for(int i=0;i<memberList.length();i++){
						usrPhoneNum = memberList.getString(i);
						if(!usrPhoneNum.equals(myPhone)){
							otherPhones += (otherPhones.length()==0?usrPhoneNum:(";" + usrPhoneNum));
						}
					}
				}			
			}
			// MSG_FINISH_REFRESH is sent while the pull layout's status is 2, even when there is no
			// network.
			if (mPullLyt.currentStatus==2){
				myHandler.sendEmptyMessage(MSG_FINISH_REFRESH);
			}
		} catch (Exception e) {
		}
	}
	

	//抓取消息，包括有新消息，
	private void runGetMsg(final int minDuration, final boolean ifRefreshMember, final boolean scrollToEnd,final int msgIdStart,final boolean reGetAllMsg, final int withChatUsr) {
		try{
			if(MyNetWorkUtil.isNetworkAvailable(mActivity)){
				refreshMsgData(minDuration,ifRefreshMember,scrollToEnd,msgIdStart, reGetAllMsg,withChatUsr);
			}
			if (mPullLyt.currentStatus==2){
				myHandler.sendEmptyMessage(MSG_FINISH_REFRESH);
			}
		} catch (Exception e) {
		}
	}
	
	private void refreshMsgData(final int minDuration, final boolean ifRefreshMember, final boolean scrollToEnd,final int msgIdStart,final boolean reGetAllChatUsrInfo,final int withChatUsr) throws Exception {
		long startTs = System.currentTimeMillis();
		String postResult;
		JSONObject jsonObject ;
		String invitationId = myActivityInfo.getInvitationId();
		
		int imgContentCount = 0;
		String strUrl = "https://service.example/memory/activities_msg?phone=" + myPhone
				+ "&"+ "security"+"="+MyAppSecurityUtil.createSecurityKey(myPhone)
				+ "&" + "id" + "=" + invitationId
				+ "&" + "flag" + "=" + "2"
				+ "&" + "msgidstart" + "=" + msgIdStart
				+ "&" + "maximglength" + "=" + maxChatBmpL
				+ "&" + "decode" + "=" + "1"
				+ "&" + "withchatusr" + "=" + withChatUsr;
		postResult = GetDataFromServer.getAesStringFromServer(strUrl);
		jsonObject = new JSONObject(postResult);
		JSONObject mJSONObject = (JSONObject) jsonObject.get("activityMsg");
		String status = mJSONObject.getString("status");
		// Only a status containing 5200 is processed; any other status leaves all fields
		// unchanged.
		if(status.contains("5200")){
			runGetMsgCount++;
			boolean reachLastestMsg = mJSONObject.getBoolean("reachLastestMsg");
			allowChat = mJSONObject.getBoolean("allowChat");
			rejectChatReason = mJSONObject.getString("rejectChatReason");

			String groupName = mJSONObject.getString("groupName");
			String groupDesc = mJSONObject.getString("groupDesc");
			myActivityInfo.setChatGroupName(groupName);
			myActivityInfo.setChatGroupDesc(groupDesc);
			ChatInfoLocalHelper.setGroupNameAndDesc(mActivity,myPhone,invitationId,groupName,groupDesc);

			chatGroupMemberCount = mJSONObject.getInt("groupMemberCount");
			myHandler.sendEmptyMessage(MSG_REFRESH_MEMBER_COUNT);
			nowStr = mJSONObject.getString("now");
			msgAdapter.setNowTimeStr(mJSONObject.getString("now"));
			//获取所有成员
			if(ifRefreshMember){
				JSONArray memberList = mJSONObject.getJSONArray("memberList");
				memberCount = memberList.length();
				String usrPhone,nickname,sex,iconUrl,iconName,province,city;
				otherPhones = "";
				showingUsrPhoneList.clear();
				for(int i=0;i<memberList.length();i++){
					JSONObject jo =  memberList.getJSONObject(i);
					usrPhone = jo.getString("phone"); 
					if(usrPhone.equals(myPhone)){
						nickname = jo.getString("nickname");
						sex = jo.getString("sex");
						iconUrl = jo.getString("iconUrl");
						iconName = jo.getString("iconName");
						province = jo.getString("province");
						city = jo.getString("city");
						myInfo = new MyUserInfo(usrPhone,nickname,iconUrl,iconName);
						myInfo.setSex(sex);
						myInfo.setProvinceAndCity(province,city);
						ActivityMsgHelper.putUsrInfo(mActivity, myInfo);
						mRecordAudioHelper.setMyUserInfo(myInfo);
					}else{
						otherPhones += (otherPhones.length()==0?usrPhone:(";" + usrPhone));
					}
					//记录本地当前显示用户
					showingUsrPhoneList.add(usrPhone);
				}
				Message msg = new Message();
				msg.what = MSG_FILL_MEMBER;
				msg.obj = memberList;
				myHandler.sendMessage(msg);
			}
			//获取未被获取的用户
			JSONArray msgUsrList = mJSONObject.getJSONArray("msgUsrList");
			String usrPhone,nickname,sex,iconUrl,iconName,province,city;
			for(int i=0;i<msgUsrList.length();i++){
				JSONObject jo =  msgUsrList.getJSONObject(i);
				usrPhone = jo.getString("phone"); 
				nickname = jo.getString("nickname");
				sex = jo.getString("sex");
				iconUrl = jo.getString("iconUrl");
				iconName = jo.getString("iconName");
				province = jo.getString("province");
				city = jo.getString("city");
				MyUserInfo usrInfo = new MyUserInfo(usrPhone,nickname,iconUrl,iconName);
				usrInfo.setSex(sex);
				usrInfo.setProvinceAndCity(province, city);
				ActivityMsgHelper.putUsrInfo(mActivity, usrInfo);
			}
			JSONArray recallMsgList = mJSONObject.getJSONArray("recallMsgList");
			//保存已撤回的消息
			if(recallMsgList.length()>0){
				ActivityMsgHelper.putActivityRecallMsgToLocal(mActivity, myPhone, invitationId, recallMsgList);
			}

			JSONArray msgList = mJSONObject.getJSONArray("msgList");
			//写入聊天内容
			if(msgList.length() > 0){
				unreadMsgNum += ActivityMsgHelper.putActivityMsgToLocal(mActivity, invitationId, msgList, myPhone);
			}
			//对最新的几张图片写入缓存
			if(msgIdStart>=0 && msgList.length()>0){
				String imgContent;
				String imgName;
				JSONObject jo;
				Bitmap mBmp;
				for(int i=msgList.length()-1 ;i>=0;i--){
					jo =  msgList.getJSONObject(i);
					imgContent = jo.getString("imgContent");
					imgName = jo.getString("imgName");
					if(!imgContent.isEmpty()){
						imgContentCount++;
						try {
							mBmp = MyBitmapUtil.stringToBmp(imgContent);
							mActivity.getMyChatImageCache().addBitmapToCache(imgName,mBmp);
							new Thread(new PutSmallImgToLocalRunnable(mBmp,imgName,this)).start();
	
						} catch (Exception e) {
						}
						if(imgContentCount>2){
							break;
						}
					}
				}
			}
			// A scroll to the end counts as reading everything. The latest timestamp is stored
			// locally only when nothing is unread. Otherwise it is kept in latestMsgTs.
			if(scrollToEnd)
				unreadMsgNum = 0;
			if(unreadMsgNum == 0){
				ActivityInfoHelper.setMsgTs(mActivity,myPhone,invitationId,mJSONObject.getString("latestMsgTs"));
			}else{
				latestMsgTs = mJSONObject.getString("latestMsgTs");
			}
			
			if(myActivityInfo.getEventFlag() == MyActivityInfo.EVENT_FLAG_GROUP || myActivityInfo.getEventFlag() == MyActivityInfo.EVENT_FLAG_USR_GROUP){
				//更新本地群聊最新消息时间
				ChatInfoLocalHelper.setChatGroupLatestMsgTs(mActivity, myPhone, invitationId, mJSONObject.getString("latestMsgTs"));
			}
			// Pads the call to at least minDuration: with minDuration 800 and a 300 ms fetch, this
			// sleeps 500 ms. It blocks the calling thread, so this method must not run on the main
			// thread.
			long gap = System.currentTimeMillis() - startTs;
			if(minDuration>gap){
				try {
					Thread.sleep(minDuration-gap);
				} catch (Exception e) {
				}
			}					
			Message message = new Message();
			message.what = MSG_GET_MSG_SUCCESSFULLY;
			message.arg1 = (scrollToEnd?1:0);
			// The unread count goes to the handler only when the view is not scrolled to the end.
			message.arg2 = (scrollToEnd?0:unreadMsgNum);
			myHandler.sendMessage(message);
			//如果存在其它用户发来的消息，则通知handler
			if(msgList.length() > 0 && msgIdStart>0){
				JSONObject jo;
				for(int i=msgList.length()-1 ;i>=0;i--){
					jo =  msgList.getJSONObject(i);
					usrPhone = jo.getString("phone");
					if(!myPhone.equals(usrPhone)){
						myHandler.sendEmptyMessage(MSG_REFRESH_TIME_PAGE);
						break;
					}
				}
			}
			// Counts other users' messages until the newest message is first reached. Counting
			// starts only when the first fetch that reached this branch brings more than 9 such
			// messages, then keeps adding: 12 on the first fetch and 5 on the next gives 17.
			if(!reachLastestMsgFisrtTime && msgIdStart>0){
				int otherUsrMsgCount = 0; 
				for(int i=0;i<msgList.length();i++){
					JSONObject jo =  msgList.getJSONObject(i);
					if(!myPhone.equals(jo.getString("phone")))
						otherUsrMsgCount++;
				}
				if(beforeMsgCount>0){
					beforeMsgCount+=otherUsrMsgCount;
				}else if(runGetMsgCount == 1 && otherUsrMsgCount>9){
					beforeMsgCount=otherUsrMsgCount;
				}
				if(beforeMsgCount>0 && reachLastestMsg){
					myHandler.sendEmptyMessage(MSG_SHOW_MSG_BEFORE);
					msgAdapter.setShowNewMsgFlag(true);
				}
			}
			//获取所有未获取的用户信息
			if(reGetAllChatUsrInfo)
				myHandler.sendEmptyMessage(MSG_GET_ALL_CHAT_USR_INFO);
			//是否已到达最新消息
			if (!reachLastestMsg){
				myHandler.sendEmptyMessage(MSG_GET_MORE_CHAT_MSG);
			}else{
				myHandler.sendEmptyMessage(MSG_HIDE_LOADING);
				reachLastestMsgFisrtTime = true;
			}
		}

	}
	
	

	private void runPutSmallImgToLocal(Bitmap bmp,String imgname){
		try {
			// Stored under ".chatImg" plus the image name as WEBP. Write errors are ignored.
			HandleLocalBitmap.writeImgFile(mActivity,".chatImg" + imgname,bmp,Bitmap.CompressFormat.WEBP);
		} catch (Exception e2) {
		}
	}

	/*
	 * 发送语音消息，成功后若有其它成员，则使用socket通知
	 */
	private void runSendVoice(int localId,String imgName,String uniqueFlag) {
		try{
			String postResult;
			JSONObject jsonObject ;
			String invitationId = myActivityInfo.getInvitationId();
			
			String strUrl = "https://service.example/memory/activities_msg?phone=" + myPhone
					+ "&"+ "security"+"="+MyAppSecurityUtil.createSecurityKey(myPhone)
					+ "&" + "id" + "=" + invitationId
					+ "&" + "flag" + "=" + "6"
					+ "&" + "img" + "=" + imgName
					+ "&" + "uniqueflag" + "=" + uniqueFlag;
			String sendEesult = GetDataFromServer.getAesStringFromServer(strUrl);
			jsonObject = new JSONObject(sendEesult);
			JSONObject mJSONObject = (JSONObject) jsonObject.get("activityMsg");
			String status = mJSONObject.getString("status");
			
			// Here the status must equal 5200 exactly. Other users are notified over the socket
			// only when there is at least one other member.
			if("5200".equals(status)){
				if(otherPhones.length()>0){
					try {
						mySocketClient.notifyOthersToGetActivityMsg(otherPhones, myActivityInfo.getInvitationId(), MySocketClient.ACTIVITY_MSG_FLAG_EXTRA);
					} catch (Exception e) {
					}
				}
				int msgId = mJSONObject.getInt("msgId");
				String sendTs = mJSONObject.getString("now");
				msgAdapter.setNowTimeStr(sendTs);
				ActivityInfoHelper.setMsgTs(mActivity,myPhone,invitationId,mJSONObject.getString("latestMsgTs"));
				ActivityMsgHelper.setMyActivityMsgId(mActivity, myPhone, invitationId,localId,msgId, sendTs);

				if(myActivityInfo.getEventFlag() == MyActivityInfo.EVENT_FLAG_GROUP || myActivityInfo.getEventFlag() == MyActivityInfo.EVENT_FLAG_USR_GROUP){
					//更新本地群聊最新消息时间
					ChatInfoLocalHelper.setChatGroupLatestMsgTs(mActivity, myPhone, invitationId, mJSONObject.getString("latestMsgTs"));
				}

				Message message = new Message();
				message.what = MSG_GET_MSG_SUCCESSFULLY;
				message.arg1 = 1;
				message.arg2 = 0;
				myHandler.sendMessage(message);
			}else if("5205".equals(status)){
				Message message = new Message();
				message.what=MSG_SHOW_TOAST;
				message.obj=mActivity.getString(R.string.activity_msg_limited);
				myHandler.sendMessage(message);
			}else if("5201".equals(status)){
				Message message = new Message();
				message.what=MSG_SHOW_TOAST;
				if(myActivityInfo.getEventFlag()==MyActivityInfo.EVENT_FLAG_GROUP || myActivityInfo.getEventFlag()==MyActivityInfo.EVENT_FLAG_USR_GROUP){
					message.obj=mActivity.getString(R.string.not_chat_event_member);
				}else{
					message.obj=mActivity.getString(R.string.not_event_member);
				}
				myHandler.sendMessage(message);
			}else if("5207".equals(status)){
				Message message = new Message();
				message.what=MSG_SHOW_TOAST;
				message.obj=mActivity.getString(R.string.limited_words);
				myHandler.sendMessage(message);
			}else if("5202".equals(status)){
				Message message = new Message();
				message.what=MSG_SHOW_TOAST;
				message.obj=mActivity.getString(R.string.i_am_chat_black_usr);
				myHandler.sendMessage(message);
			}else{
				Message message = new Message();
				message.what=MSG_SHOW_TOAST;
				message.obj=mActivity.getString(R.string.activity_send_msg_failed);
				myHandler.sendMessage(message);
			}

			// Every status other than 5200 marks the local message as failed. MSG_SET_FAILD carries
			// its local id.
			if(!"5200".equals(status)){
				ActivityMsgHelper.setMyActivityMsgSendFailed(mActivity, myPhone, invitationId,localId);
				Message msg = new Message();
				msg.what = MSG_SET_FAILD;
				msg.arg1 = localId;
				myHandler.sendMessage(msg);
			}

		} catch (Exception e) {
		}
	}

    private class ClickRelativeEmojiListener implements View.OnClickListener {

        UsrEmojiInfo usrEmojiInfo;

        ClickRelativeEmojiListener(UsrEmojiInfo usrEmojiInfo) {
            this.usrEmojiInfo = usrEmojiInfo;
        }

        @Override
        public void onClick(View v) {

            try {

                VibratorUtil vibrator = new VibratorUtil(mActivity);
                vibrator.startVibrator();

                hideRelativeEmojiLytImmediately();

                mEditMsgText.setText("");

                clickEmoji(usrEmojiInfo);

            } catch (Exception ignored) {
            }
        }
    }

    private void scrollToEndFuc() {

        try {

            int datasize = msgData.size();

            if (datasize > 1) {

                animUp = false;
                animDown = false;

                mListView.setSelection(datasize - 1);
            }

         } catch (Exception ignored) {}
    }

    public void setNow(String now) {
        nowStr = now;
    }

    /**
     * Sends one message to the server and routes the outcome to myHandler. Any status other than
     * "5200" marks the local copy (sendMsgId) as failed and posts MSG_SET_FAILD with that id in arg1.
     */
    private void runSendMsg(final String myMsgStr, final int sendMsgId, final int quoteMsgId, final String sendMsgUniqueFlag,
                            final String atPhoneNum) {

        try {

            String invitationId = myActivityInfo.getInvitationId();

            // The "at" parameter is added only when this is not a reply (quoteMsgId == 0) and
            // atPhoneNum is not empty. atPhoneNum must not be null, because isEmpty() is called on
            // it.
            String serverUrl = "https://app-server.example/memory/activities_msg" + "?phone=" + myPhone + "&" +

                    "security" + "=" + MyAppSecurityUtil.createSecurityKey(myPhone) + "&" +

                    "id" + "=" + invitationId + "&" +

                    "msg" + "=" + URLEncoder.encode(myMsgStr, "UTF-8") + "&" +

                    "flag" + "=" + "1" + "&" +

                    "reply" + "=" + quoteMsgId + "&" +

                    "encode" + "=" + "0" + "&" +

                    "uniqueflag" + "=" + sendMsgUniqueFlag + (quoteMsgId == 0 && !atPhoneNum.isEmpty() ? "&at=" + atPhoneNum : "");

            String returnContent = GetDataFromServer.getAesStringFromServer(serverUrl);

            JSONObject mJSONObject = new JSONObject(returnContent);

            mJSONObject = (JSONObject) mJSONObject.get("activityMsg");

            String status = mJSONObject.getString("status");

            if ("5200".equals(status)) {

                // Other members are told to fetch only when there is someone to tell. A failed
                // notify is swallowed so that the local success is still recorded below.
                if (otherPhones.length() > 0) {

                    try {
                        mySocketClient.notifyOthersToGetActivityMsg(otherPhones, myActivityInfo.getInvitationId(), MySocketClient.ACTIVITY_MSG_FLAG_EXTRA);
                    } catch (Exception ignored) {}
                }

                int msgId = mJSONObject.getInt("msgId");

                // The server's latest timestamp is stored per user and invitation, so the
                // in-memory copy is cleared.
                ActivityInfoHelper.setMsgTs(mActivity, myPhone, invitationId, mJSONObject.getString("latestMsgTs"));

                latestMsgTs = "";

                String now = mJSONObject.getString("now");

                msgAdapter.setNowTimeStr(now);

                //可以标记为发送成功
                ActivityMsgHelper.setMyActivityMsgId(mActivity, myPhone, myActivityInfo.getInvitationId(), sendMsgId, msgId, now);

                // EVENT_FLAG_GROUP and EVENT_FLAG_USR_GROUP also keep the chat-group timestamp in step.
                if (myActivityInfo.getEventFlag() == MyActivityInfo.EVENT_FLAG_GROUP || myActivityInfo.getEventFlag() == MyActivityInfo.EVENT_FLAG_USR_GROUP) {
                    ChatInfoLocalHelper.setChatGroupLatestMsgTs(mActivity, myPhone, invitationId, mJSONObject.getString("latestMsgTs"));
                }

                Message message = new Message();
                message.what = MSG_GET_MSG_SUCCESSFULLY;
                message.arg1 = 1;
                message.arg2 = 0;
                myHandler.sendMessage(message);

            } else if ("5205".equals(status)) {

                Message message = new Message();
                message.what = MSG_SHOW_TOAST;
                message.obj = mActivity.getString(R.string.activity_msg_limited);

                myHandler.sendMessage(message);
            } else if ("5201".equals(status)) {

                Message message = new Message();
                message.what = MSG_SHOW_TOAST;

                // EVENT_FLAG_GROUP and EVENT_FLAG_USR_GROUP get the chat-group wording for the same 5201 status.
                if (myActivityInfo.getEventFlag() == MyActivityInfo.EVENT_FLAG_GROUP || myActivityInfo.getEventFlag() == MyActivityInfo.EVENT_FLAG_USR_GROUP) {
                    message.obj = mActivity.getString(R.string.not_chat_event_member);
                } else {
                    message.obj = mActivity.getString(R.string.not_event_member);
                }

                myHandler.sendMessage(message);
            } else if ("5207".equals(status)) {

                Message message = new Message();
                message.what = MSG_SHOW_TOAST;
                message.obj = mActivity.getString(R.string.limited_words);

                myHandler.sendMessage(message);
            } else if ("5202".equals(status)) {

                Message message = new Message();
                message.what = MSG_SHOW_TOAST;
                message.obj = mActivity.getString(R.string.i_am_chat_black_usr);

                myHandler.sendMessage(message);
            } else {

                Message message = new Message();
                message.what = MSG_SHOW_TOAST;
                message.obj = mActivity.getString(R.string.activity_send_msg_failed);

                myHandler.sendMessage(message);
            }

            // Runs after every non-success branch above, so each of them ends with the message
            // marked failed.
            if (!"5200".equals(status)) {

                ActivityMsgHelper.setMyActivityMsgSendFailed(mActivity, myPhone, invitationId, sendMsgId);

                Message msg = new Message();
                msg.what = MSG_SET_FAILD;
                msg.arg1 = sendMsgId;
                myHandler.sendMessage(msg);
            }

        } catch (Exception ignored) {}
    }

    //展示聊天成员的列表
    private void showMemberDialog(ArrayList<MyUserInfo> mListVwData, int ct) {

        if (ct < 25) {

            if (!mListVwData.isEmpty()) {

                UserListDialog mUserListDialog = new UserListDialog(mActivity, UserHomepageDialog.FLAG_EVENT_MEMBER);
                mUserListDialog.setDismissListener(new SubViewDismissListener());
                mUserListDialog.setLeftOutListener(new MyLeftOutListener(0));
                mUserListDialog.setInviteId(myActivityInfo.getInvitationId());
                mUserListDialog.setData(mListVwData);
                // More members can be loaded only if fewer than chatGroupMemberCount are held and
                // the last entry is not flagged as the end.
                mUserListDialog.setGetMoreInfo(mListVwData.size() < chatGroupMemberCount && !mListVwData.get(mListVwData.size() - 1).getEnd());
                mUserListDialog.showDialog();
            } else {

                class MyRunnable implements Runnable {

                    ArrayList<MyUserInfo> mListVwData;
                    int ct;

                    MyRunnable(ArrayList<MyUserInfo> mListVwData, int ct) {
                        this.mListVwData = mListVwData;
                        this.ct = ct;
                    }

                    public void run() {
                        showMemberDialog(mListVwData, ct);
                    }
                }

                myHandler.postDelayed(new MyRunnable(mListVwData, ct + 1), 200);
            }
        }
    }

    /**
     * Keeps only messages of the given contentType that are not recalled and have MSM_STATUS_SUCCESS, in
     * their original order.
     */
    private ArrayList<ChatInfo> getChatInfoListByEventInfoList(ArrayList<ActivityMsgInfo> imgData, int contentType) {

        ArrayList<ChatInfo> dataList = new ArrayList<>();

        for (int i = 0; i < imgData.size(); i++) {

            ActivityMsgInfo info = imgData.get(i);

            if (info.getContentType() == contentType && !info.getIsRecall() && info.getStatus() == ActivityMsgInfo.MSM_STATUS_SUCCESS) {

                String imgUrl = info.getImgUrl();
                String videoUrl = "";

                if (!imgUrl.isEmpty()) {
                    // The video URL swaps the last four characters for ".mp4", e.g. "x/a.jpg"
                    // becomes "x/a.mp4". This assumes a four-character extension.
                    videoUrl = imgUrl.substring(0, imgUrl.length() - 4) + ".mp4";
                }

                // recTs must be numeric. A NumberFormatException is not caught here and escapes to
                // the caller.
                long msgTime = Long.parseLong(info.getRecTs());

                String phone = info.getUser().getPhone();

                ChatInfo mChatInfo = new ChatInfo(
                        0,
                        msgTime,
                        phone,
                        1,
                        contentType,
                        info.getImgName(),
                        info.getImgUrl(),
                        info.getLocationDesc(),
                        info.getLocationAddr(),
                        info.getLatitude(),
                        info.getLongitude()
                );

                mChatInfo.setType(myPhone.equals(phone) ? 1 : 0);

                mChatInfo.setMyUserInfo(info.getUser());

                mChatInfo.setPoiIdGaode(info.getPoiIdGaode());

                mChatInfo.setVideoUrl(videoUrl);

                // Only content type 16 carries a file length.
                if (info.getContentType() == 16) {
                    mChatInfo.setFileLengthByte(info.getFileLengthByte());
                }

                dataList.add(mChatInfo);
            }
        }

        return dataList;
    }

    //根据输入内容，更新快速选择表情
    @TargetApi(Build.VERSION_CODES.P)
    public void checkEmojiNote(String msgStr) {

        try {

            if (clickEditTxt && (editLytDialog == null || !editLytDialog.isShowing())) {

                ArrayList<UsrEmojiInfo> dataRecList = EmojiUtil.getKeyWordUsrEmoji(mActivity, myPhone, msgStr);

                if (!dataRecList.isEmpty()) {

                    LinearLayout emojiInnerLyt;

                    // relativeEmojiLyt always holds a single horizontal row at index 0. It is
                    // created on first use and reused afterwards.
                    if (relativeEmojiLyt.getChildCount() == 0) {

                        int emojiInnerLytMH = (int)(screenWidth * 0.03f);
                        int emojiInnerLytMW = (int)(screenWidth * 0.025f);

                        emojiInnerLyt = new LinearLayout(mActivity);
                        emojiInnerLyt.setOrientation(LinearLayout.HORIZONTAL);

                        RelativeLayout.LayoutParams emojiInnerLytParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);

                        emojiInnerLytParams.setMargins(emojiInnerLytMW,emojiInnerLytMH,emojiInnerLytMW,emojiInnerLytMH);
                        emojiInnerLyt.setLayoutParams(emojiInnerLytParams);

                        relativeEmojiLyt.addView(emojiInnerLyt);
                    } else {
                        emojiInnerLyt = (LinearLayout) relativeEmojiLyt.getChildAt(0);
                    }

                    // Each emoji is a square of 26.6% of the screen width, e.g. 287 px on a 1080
                    // px screen, with 1.5% (16 px) side margins.
                    int emojiL = (int) (screenWidth * 0.266f);
                    int emojiMW = (int)(screenWidth * 0.015f);

                    for (int i = 0;i < dataRecList.size();i++) {

                        UsrEmojiInfo usrEmojiInfo = dataRecList.get(i);

                        String hashKey = usrEmojiInfo.getEmojiName();

                        boolean addEmoji = true;

                        // The row is matched by position. A child whose tag equals the emoji name
                        // is kept, a differing one is removed and rebuilt.
                        if (emojiInnerLyt.getChildCount() > i) {

                            ImageView emojiVw = (ImageView) emojiInnerLyt.getChildAt(i);
                            String existHashKey = String.valueOf(emojiVw.getTag());

                            if (existHashKey.equals(hashKey)) {
                                addEmoji = false;
                            } else {
                                emojiInnerLyt.removeViewAt(i);
                            }
                        }

                        if (addEmoji) {

                            File emojiFile = GetDataFromServer.checkEmojiFile(mActivity, hashKey);

                            ImageView emojiVw = new ImageView(mActivity);

                            emojiVw.setTag(hashKey);
                            emojiVw.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

                            LinearLayout.LayoutParams emojiVwParams = new LinearLayout.LayoutParams(emojiL,emojiL);

                            emojiVwParams.gravity = Gravity.CENTER_VERTICAL;
                            emojiVwParams.setMargins(emojiMW,0,emojiMW,0);
                            emojiVw.setLayoutParams(emojiVwParams);

                            // An emoji whose file is missing is skipped, so later emojis can shift
                            // left.
                            if (emojiFile.exists()) {

                                emojiVw.setOnClickListener(new ClickRelativeEmojiListener(usrEmojiInfo));

                                // Math.min keeps the insert index within range when earlier
                                // entries were skipped.
                                emojiInnerLyt.addView(emojiVw,Math.min(emojiInnerLyt.getChildCount(),i));

                                // Type 2 emojis are decoded as possibly animated drawables only on
                                // API 28 and above. Everything else goes through a scaled bitmap.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && usrEmojiInfo.getEmojiType() == UsrEmojiInfo.EMOJI_TYPE_GIF) {

                                    Drawable drawable = ImageDecoder.decodeDrawable(ImageDecoder.createSource(emojiFile));

                                    emojiVw.setImageDrawable(drawable);

                                    if (drawable instanceof  AnimatedImageDrawable) {
                                        AnimatedImageDrawable mAnimatedImageDrawable = (AnimatedImageDrawable) drawable;
                                        mAnimatedImageDrawable.start();
                                    }
                                } else {
                                    Bitmap emojiBmp = HandleLocalBitmap.getLocalEmojiBmp(mActivity, emojiFile, emojiL);
                                    emojiVw.setImageBitmap(emojiBmp);
                                }
                            }
                        }
                    }

                    // Drops leftover children when the new list is shorter than the old row.
                    while (emojiInnerLyt.getChildCount() > dataRecList.size()) {
                        emojiInnerLyt.removeViewAt(emojiInnerLyt.getChildCount() - 1);
                    }

                    if (emojiInnerLyt.getChildCount() > 0) {
                        showRelativeEmojiLyt();
                    } else {
                        hideRelativeEmojiLyt();
                    }

                } else {
                    hideRelativeEmojiLyt();
                }
            }

        } catch (Exception ignored) {}
    }

    private void hideRelativeEmojiLytImmediately() {

        try {

            // Unlike hideRelativeEmojiLyt, this stops any running fade and empties the row at
            // once. This way the next suggestion starts from an empty row.
            relativeEmojiLyt.setVisibility(View.INVISIBLE);
            relativeEmojiLyt.clearAnimation();
            relativeEmojiLyt.removeAllViews();

        } catch (Exception ignored) {}
    }

    private void hideRelativeEmojiLyt() {

        try {

            // Fades out only when visible, so repeated calls do not restart the animation.
            if (relativeEmojiLyt.getVisibility() == View.VISIBLE) {

                AlphaAnimation a = new AlphaAnimation(1.0f, 0.0f);
                a.setInterpolator(new AccelerateInterpolator());
                a.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {}

                    @Override
                    public void onAnimationRepeat(Animation animation) {}

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Children are removed only after the 333 ms fade, so the emojis stay
                        // drawn while they fade.
                        relativeEmojiLyt.removeAllViews();
                    }
                });
                a.setDuration(333);
                relativeEmojiLyt.startAnimation(a);
                // The view is set invisible at the same time; the running animation still draws it
                // until it ends.
                relativeEmojiLyt.setVisibility(View.INVISIBLE);
            }

        } catch (Exception ignored) {}
    }

    private void showRelativeEmojiLyt() {

        try {

            // Every call restarts the 3 s countdown, so the row hides 3 s after the last update.
            if (hideRelativeEmojiTimer != null) {
                hideRelativeEmojiTimer.cancel();
                hideRelativeEmojiTimer = null;
            }

            hideRelativeEmojiTimer = new Timer();

            class EmojiTimerTask extends TimerTask {
                @Override
                public void run() {

                    // Runs on the Timer thread, so it only posts MSG_HIDE_RELATIVE_EMOJI to myHandler instead of
                    // touching views.
                    myHandler.sendEmptyMessage(MSG_HIDE_RELATIVE_EMOJI);
                }
            }

            hideRelativeEmojiTimer.schedule(new EmojiTimerTask(), 3000L);

            // Fades in only from a hidden state, so updates while visible do not flicker.
            if (relativeEmojiLyt.getVisibility() != View.VISIBLE) {

                AlphaAnimation a = new AlphaAnimation(0.0f, 1.0f);
                a.setDuration(333);
                relativeEmojiLyt.startAnimation(a);
                relativeEmojiLyt.setVisibility(View.VISIBLE);
            }

        } catch (Exception ignored) {}
    }

    public void setDismissListener(AboutAppDialog.MySubViewDialogDismissListener dismissListener) {
        mDismissListener = dismissListener;
    }

    /**
     * Slides the member panel down from one own height above its place over 222 ms. Top-bar
     * controls are hidden while it is open.
     */
    private void showMemberScollLyt() {

        memberLyt.setVisibility(View.VISIBLE);
        mainTopVw.setVisibility(View.VISIBLE);

        userInfoBtn.setVisibility(View.INVISIBLE);
        extraInfoBtn.setVisibility(View.INVISIBLE);

        studyAi.setVisibility(View.INVISIBLE);
        adressLyt.setVisibility(View.INVISIBLE);
        mImgBtnBack.setVisibility(View.INVISIBLE);

        smallIconLyt.setVisibility(View.INVISIBLE);
        onLineLyt.setVisibility(View.INVISIBLE);

        // Only EVENT_FLAG_STUDY keeps studyLyt's space (INVISIBLE). Other flags collapse it (GONE).
        if (myActivityInfo.getEventFlag() == MyActivityInfo.EVENT_FLAG_STUDY) {
            studyLyt.setVisibility(View.INVISIBLE);
        } else {
            studyLyt.setVisibility(View.GONE);
        }

        TranslateAnimation a1 = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, -1f, Animation.RELATIVE_TO_SELF, 0f
        );

        a1.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}

            @Override
            public void onAnimationRepeat(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation) {
                // hideImg appears only once the slide has finished.
                hideImg.setVisibility(View.VISIBLE);
            }
        });

        a1.setDuration(222);
        memberLyt.startAnimation(a1);

        AlphaAnimation a2 = new AlphaAnimation(0.0f, 1.0f);
        a2.setDuration(222);
        mainTopVw.startAnimation(a2);

        AlphaAnimation a3 = new AlphaAnimation(1.0f, 0.0f);
        a3.setDuration(222);
        extraInfoBtn.startAnimation(a3);

        AlphaAnimation a4 = new AlphaAnimation(1.0f, 0.0f);
        a4.setDuration(222);
        studyAi.startAnimation(a4);
    }

    /**
     * Reverses showMemberScollLyt with a faster 122 ms slide back up by one own height.
     */
    private void hideMemberScollLyt() {

        memberLyt.setVisibility(View.INVISIBLE);
        mainTopVw.setVisibility(View.INVISIBLE);
        hideImg.setVisibility(View.INVISIBLE);

        extraInfoBtn.setVisibility(View.VISIBLE);
        studyAi.setVisibility(View.VISIBLE);
        adressLyt.setVisibility(View.VISIBLE);
        mImgBtnBack.setVisibility(View.VISIBLE);

        smallIconLyt.setVisibility(View.VISIBLE);
        onLineLyt.setVisibility(View.VISIBLE);

        // studyLyt is shown again only for EVENT_FLAG_STUDY, matching the GONE state used for other flags.
        if (myActivityInfo.getEventFlag() == MyActivityInfo.EVENT_FLAG_STUDY) {
            studyLyt.setVisibility(View.VISIBLE);
        }

        TranslateAnimation a1 = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, -1f
        );
        a1.setDuration(122);
        memberLyt.startAnimation(a1);

        AlphaAnimation a2 = new AlphaAnimation(1.0f, 0.0f);
        a2.setDuration(122);
        mainTopVw.startAnimation(a2);

        AlphaAnimation a3 = new AlphaAnimation(0.0f, 1.0f);
        a3.setDuration(122);
        extraInfoBtn.startAnimation(a3);

        AlphaAnimation a4 = new AlphaAnimation(0.0f, 1.0f);
        a4.setDuration(122);
        studyAi.startAnimation(a4);
    }

    /**
     * Puts the layout back into its no-keyboard state: collapses the spacer, shows the buttons and
     * extra container, and clears the keyboard flag.
     */
    private void modifyAfterHideKeyboard() {

        try {

            animUp = false;

            blockVwParams.height = 0;

            blockVw.setLayoutParams(blockVwParams);

            showBtnsLyt();

            sendExtraContainer.setVisibility(View.VISIBLE);

            keyboardShowing = false;

            // Only a container that was shifted by the keyboard is restored. Its list is refreshed
            // and scrolled to the end before the height and margin are reset.
            if (sendExtraContainerParams.bottomMargin != 0) {

                msgAdapter.notifyDataSetChanged();

                scrollToEndFuc();

                sendExtraContainerParams.height = sendExtraContainerH;
                sendExtraContainerParams.bottomMargin = 0;

                sendExtraContainer.setLayoutParams(sendExtraContainerParams);
            }

        } catch (Exception ignored) {}
    }
	
	/**
	 * Vibrates on every click, then acts on record status 0, 1 or 2. Any other status only
	 * vibrates, and any exception is dropped silently.
	 */
	private class VoiceClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			try {
				VibratorUtil mVibratorUtil = new VibratorUtil(mActivity);
				mVibratorUtil.startVibrator();
				if (mRecordAudioHelper.getRecordStatus() == 1) {
					clickVoiceBtn1();
				}else if (mRecordAudioHelper.getRecordStatus() == 0) {
					clickVoiceBtn0();
				}else if (mRecordAudioHelper.getRecordStatus() == 2) {
					clickVoiceBtn2();
				}
			} catch (Exception e) {
			}
		}
	}
	
	//录音
	
	// Builds the voice panel for the current record mode, sized from the screen width.
	private void addVoiceLyt(){
		try {
			voiceLyt.setVisibility(View.VISIBLE);
			int sysRecordMode = AudioUtils.getRecordMode(mActivity);
			// The panel is rebuilt only when the system record mode differs from the cached one or
			// the panel is empty. Otherwise the existing views, listeners and helper state are
			// kept untouched. recordMode starts at -1, and a mode other than RECORD_MODE_CLICK or RECORD_MODE_PRESS adds nothing,
			// so the panel stays empty and is rebuilt again on every call.
			if (sysRecordMode != recordMode || voiceLyt.getChildCount() == 0) {
				// The order matters: old views are dropped and the cached mode and helper info are
				// reset before new views are inflated. That way no stale listener or info survives
				// a mode switch.
				voiceLyt.removeAllViews();
				recordMode = sysRecordMode;
				mRecordAudioHelper.clearInfo();
				refreshVoiceLyt();
				// RECORD_MODE_CLICK: tapping the voice button drives recording through VoiceClickListener,
				// and delete, send and to-text are wired as click buttons.
				if (recordMode == AudioUtils.RECORD_MODE_CLICK) {//点击长按说话
					LinearLayout lyt1 = (LinearLayout) LayoutInflater.from(mActivity).inflate(R.layout.voice_lyt, null);
					voiceTitleTxt = (TextView) lyt1.findViewById(R.id.dialog_chat_voice_title_hint);
					// Sizes are raw pixels taken as fractions of screenWidth, so screenWidth must
					// be in pixels. At 1080: text size 33.48 px, bottom padding 54.
					voiceTitleTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX,screenWidth*0.031f);
					voiceTitleTxt.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
					voiceTitleTxt.setPadding(0,0, 0, (int)(screenWidth*0.05f));
					LinearLayout voiceDurationContainer1 = (LinearLayout) lyt1.findViewById(R.id.dialog_chat_voice_duration_container);
					MarginLayoutParams voiceDurationContainerParams1 = (MarginLayoutParams) voiceDurationContainer1.getLayoutParams();
					voiceDurationContainerParams1.bottomMargin = (int)(screenWidth*0.066f);
					voiceDurationContainer1.setLayoutParams(voiceDurationContainerParams1);
					int loadingL1 = (int)(screenWidth*0.07f);
					loading = (ImageView) voiceDurationContainer1.findViewById(R.id.dialog_chat_voice_loading);
					MarginLayoutParams loadingParams1 = (MarginLayoutParams) loading.getLayoutParams();
					loadingParams1.width = loadingL1;
					loadingParams1.height = loadingL1;
					loadingParams1.leftMargin = (int)(screenWidth*0.085f);
					loadingParams1.rightMargin = (int)(screenWidth*0.015f);
					loading.setLayoutParams(loadingParams1);
					voiceToTxtBtn = (TextView) voiceDurationContainer1.findViewById(R.id.dialog_chat_voice_to_txt);
					MarginLayoutParams voiceToTxtBtnParams1 = (MarginLayoutParams)voiceToTxtBtn.getLayoutParams();
					voiceToTxtBtnParams1.width = (int)(screenWidth*0.15f);
					voiceToTxtBtnParams1.height = (int)(screenWidth*0.09f);
					voiceToTxtBtnParams1.leftMargin = (int)(screenWidth*0.02f);
					voiceToTxtBtn.setLayoutParams(voiceToTxtBtnParams1);
					voiceToTxtBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX,screenWidth*0.03f);
					voiceToTxtBtn.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
					LinearLayout voiceDurationLyt = (LinearLayout) voiceDurationContainer1.findViewById(R.id.dialog_chat_voice_duration_lyt);
					MarginLayoutParams voiceDurationLytParams = (MarginLayoutParams) voiceDurationLyt.getLayoutParams();
					voiceDurationLyt.setLayoutParams(voiceDurationLytParams);
					// The layout is inflated with a null root, so the layout_ attributes on its
					// root element are not applied. These params are what centre it inside
					// voiceLyt.
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
					params.addRule(RelativeLayout.CENTER_IN_PARENT,RelativeLayout.TRUE);
					lyt1.setLayoutParams(params);
					LinearLayout voiceBtnsLyt = (LinearLayout) lyt1.findViewById(R.id.dialog_chat_voice_btns_lyt);
					MarginLayoutParams voiceBtnsLytParams = (MarginLayoutParams) voiceBtnsLyt.getLayoutParams();
					voiceBtnsLytParams.setMargins(0, 0, 0, (int)(screenWidth*0.05f));
					voiceBtnsLyt.setLayoutParams(voiceBtnsLytParams);
					int l = (int)(screenWidth*0.088f);
					int p;
					LinearLayout voiceBtnLyt1 = (LinearLayout) lyt1.findViewById(R.id.dialog_chat_voice_btn_lyt);
					MarginLayoutParams voiceBtnLytParams = (MarginLayoutParams) voiceBtnLyt1.getLayoutParams();
					voiceBtnLytParams.width = (int)(screenWidth*0.38f);
					voiceBtnLyt1.setLayoutParams(voiceBtnLytParams);
					// The five bars alternate short, tall, short, tall, short heights. For a 1080
					// px width: gap 6, bar width 5, short 16, tall 28, first left margin 32. The
					// two heights are kept in fields so they outlive this method.
					int waveW = (int)(screenWidth*0.006f);
					waveH1 = (int)(screenWidth*0.015f);
					waveH2 = (int)(screenWidth*0.026f);
					int waveW1 = (int)(screenWidth*0.005f);
					wave1 = voiceDurationLyt.findViewById(R.id.dialog_chat_voice_wave_1);
					wave2 = voiceDurationLyt.findViewById(R.id.dialog_chat_voice_wave_2);
					wave3 = voiceDurationLyt.findViewById(R.id.dialog_chat_voice_wave_3);
					wave4 = voiceDurationLyt.findViewById(R.id.dialog_chat_voice_wave_4);
					wave5 = voiceDurationLyt.findViewById(R.id.dialog_chat_voice_wave_5);
					wave1Params = (MarginLayoutParams) wave1.getLayoutParams();
					wave1Params.width = waveW1;
					wave1Params.height = waveH1;
					wave1Params.setMargins((int)(screenWidth*0.03f), 0, waveW, 0);
					wave1.setLayoutParams(wave1Params);
					wave2Params = (MarginLayoutParams) wave2.getLayoutParams();
					wave2Params.width = waveW1;
					wave2Params.height = waveH2;
					wave2Params.setMargins(waveW, 0, waveW, 0);
					wave2.setLayoutParams(wave2Params);
					wave3Params = (MarginLayoutParams) wave3.getLayoutParams();
					wave3Params.width = waveW1;
					wave3Params.height = waveH1;
					wave3Params.setMargins(waveW, 0, waveW, 0);
					wave3.setLayoutParams(wave3Params);
					wave4Params = (MarginLayoutParams) wave4.getLayoutParams();
					wave4Params.width = waveW1;
					wave4Params.height = waveH2;
					wave4Params.setMargins(waveW, 0, waveW, 0);
					wave4.setLayoutParams(wave4Params);
					wave5Params = (MarginLayoutParams) wave5.getLayoutParams();
					wave5Params.width = waveW1;
					wave5Params.height = waveH1;
					wave5Params.setMargins(waveW, 0, waveW, 0);
					wave5.setLayoutParams(wave5Params);
					int p1 = (int)(screenWidth*0.02f);
					voiceDurationTxt = (TextView) voiceDurationLyt.findViewById(R.id.dialog_chat_voice_duration);
					voiceDurationTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX,screenWidth*0.035f);
					voiceDurationTxt.setPadding((int)(screenWidth*0.015f),p1,0,p1);
					// The duration counter starts at "0". The next text view holds the seconds
					// mark.
					voiceDurationTxt.setText("0");
					voiceDurationTxt.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
					TextView voiceDurationSTxt = (TextView) voiceDurationLyt.findViewById(R.id.dialog_chat_voice_duration_s);
					voiceDurationSTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX,screenWidth*0.033f);
					voiceDurationSTxt.setPadding((int)(screenWidth*0.003f),(int)(screenWidth*0.003f),(int)(screenWidth*0.02f),0);
					voiceDurationSTxt.setText("″");
					voiceDurationSTxt.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
					// The voice button is sized from chatKeyBoardBlockH, not the screen width, so
					// it stays 0 by 0 while that field is still 0. For 800: side 200, padding 52.
					l = (int)(chatKeyBoardBlockH*0.25f);
					p = (int)(l*0.26f);
					voiceBtn = (ImageButton) voiceBtnLyt1.findViewById(R.id.dialog_chat_voice_btn);
					MarginLayoutParams voiceBtnParams = (MarginLayoutParams) voiceBtn.getLayoutParams();
					voiceBtnParams.height = l;
					voiceBtnParams.width = l;
					voiceBtn.setLayoutParams(voiceBtnParams);
					voiceBtn.setPadding(p, p, p, p);
					voiceBtn.setOnClickListener(new VoiceClickListener());
					voiceBtn.setImageResource(R.drawable.hold_and_speak);
					// l is reused as the config icon side and as the left padding of voiceTxt, so
					// the text is offset by exactly the icon width. That is 95 px at width 1080.
					l = (int)(screenWidth*0.088f);
					p = (int)(screenWidth*0.02f);
					voiceTxtLyt = (LinearLayout) voiceBtnLyt1.findViewById(R.id.dialog_chat_voice_txt_lyt);
					MarginLayoutParams voiceTxtLytParams1 = (MarginLayoutParams) voiceTxtLyt.getLayoutParams();
					// The bottom margin adds navigationBarH so the row sits above the navigation
					// bar.
					voiceTxtLytParams1.setMargins(0, p, 0, navigationBarH+p);
					voiceTxtLyt.setLayoutParams(voiceTxtLytParams1);
					voiceTxt = (TextView) voiceTxtLyt.findViewById(R.id.dialog_chat_voice_txt);
					voiceTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX,screenWidth*0.031f);
					voiceTxt.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
					voiceTxt.setPadding(l,0,0,0);
					p = (int)(screenWidth*0.022f);
					ImageView voiceConfigBtn = (ImageView)voiceTxtLyt.findViewById(R.id.dialog_chat_voice_config);
					MarginLayoutParams voiceConfigBtnParams = (MarginLayoutParams) voiceConfigBtn.getLayoutParams();
					voiceConfigBtnParams.width = l;
					voiceConfigBtnParams.height = l;
					voiceConfigBtn.setLayoutParams(voiceConfigBtnParams);
					voiceConfigBtn.setPadding(p,p,p,p);
					// In RECORD_MODE_CLICK the delete and send buttons are slightly smaller and pushed down.
					// For chatKeyBoardBlockH 800: side 176, padding 58, top margin 35.
					l = (int)(chatKeyBoardBlockH*0.22f);
					p = (int)(l*0.33f);
					int m =  (int)(l*0.2f);
					deleteBtn = (ImageButton) lyt1.findViewById(R.id.dialog_chat_voice_delete);
					MarginLayoutParams deleteBtnParams = (MarginLayoutParams) deleteBtn.getLayoutParams();
					deleteBtnParams.height = l;
					deleteBtnParams.width = l;
					deleteBtnParams.topMargin = m;
					deleteBtn.setLayoutParams(deleteBtnParams);
					deleteBtn.setPadding(p, p, p, p);
					sendBtn = (ImageButton) lyt1.findViewById(R.id.dialog_chat_voice_send);
					MarginLayoutParams sendBtnParams = (MarginLayoutParams) sendBtn.getLayoutParams();
					sendBtnParams.height = l;
					sendBtnParams.width = l;
					sendBtnParams.topMargin = m;
					sendBtn.setLayoutParams(sendBtnParams);
					sendBtn.setPadding(p, p, p, p);
					// A single instance serves delete, send, to-text and config, so its onClick
					// receives all four views.
					VoiceHandleBtnListener mVoiceHandleBtnListener = new VoiceHandleBtnListener();
					deleteBtn.setOnClickListener(mVoiceHandleBtnListener);
					sendBtn.setOnClickListener(mVoiceHandleBtnListener);
					voiceToTxtBtn.setOnClickListener(mVoiceHandleBtnListener);
					voiceConfigBtn.setOnClickListener(mVoiceHandleBtnListener);
					voiceLyt.addView(lyt1);
					// Each rebuild installs a new record listener after the panel has been
					// attached.
					mRecordAudioHelper.setRecordListener(new MyRecordListener());
				}else if (recordMode == AudioUtils.RECORD_MODE_PRESS) {//按住说话，松开发送
					LinearLayout lyt1 = (LinearLayout) LayoutInflater.from(mActivity).inflate(R.layout.voice_lyt, null);
					voiceTitleTxt = (TextView) lyt1.findViewById(R.id.dialog_chat_voice_title_hint);
					voiceTitleTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX,screenWidth*0.031f);
					voiceTitleTxt.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
					voiceTitleTxt.setPadding(0,0, 0, (int)(screenWidth*0.05f));
					// The title is set for the hold-to-talk mode. RECORD_MODE_CLICK keeps the title text from
					// the layout.
					voiceTitleTxt.setText("松开发送");
					LinearLayout voiceDurationContainer1 = (LinearLayout) lyt1.findViewById(R.id.dialog_chat_voice_duration_container);
					MarginLayoutParams voiceDurationContainerParams1 = (MarginLayoutParams) voiceDurationContainer1.getLayoutParams();
					voiceDurationContainerParams1.bottomMargin = (int)(screenWidth*0.066f);
					voiceDurationContainer1.setLayoutParams(voiceDurationContainerParams1);
					int loadingL1 = (int)(screenWidth*0.07f);
					loading = (ImageView) voiceDurationContainer1.findViewById(R.id.dialog_chat_voice_loading);
					MarginLayoutParams loadingParams1 = (MarginLayoutParams) loading.getLayoutParams();
					loadingParams1.width = loadingL1;
					loadingParams1.height = loadingL1;
					loadingParams1.leftMargin = (int)(screenWidth*0.085f);
					loadingParams1.rightMargin = (int)(screenWidth*0.015f);
					loading.setLayoutParams(loadingParams1);
					voiceToTxtBtn = (TextView) voiceDurationContainer1.findViewById(R.id.dialog_chat_voice_to_txt);
					MarginLayoutParams voiceToTxtBtnParams1 = (MarginLayoutParams)voiceToTxtBtn.getLayoutParams();
					voiceToTxtBtnParams1.width = (int)(screenWidth*0.15f);
					voiceToTxtBtnParams1.height = (int)(screenWidth*0.09f);
					voiceToTxtBtnParams1.leftMargin = (int)(screenWidth*0.02f);
					voiceToTxtBtn.setLayoutParams(voiceToTxtBtnParams1);
					voiceToTxtBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX,screenWidth*0.03f);
					voiceToTxtBtn.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
					LinearLayout voiceDurationLyt = (LinearLayout) voiceDurationContainer1.findViewById(R.id.dialog_chat_voice_duration_lyt);
					MarginLayoutParams voiceDurationLytParams = (MarginLayoutParams) voiceDurationLyt.getLayoutParams();
					voiceDurationLyt.setLayoutParams(voiceDurationLytParams);
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
					params.addRule(RelativeLayout.CENTER_IN_PARENT,RelativeLayout.TRUE);
					lyt1.setLayoutParams(params);
					LinearLayout voiceBtnsLyt = (LinearLayout) lyt1.findViewById(R.id.dialog_chat_voice_btns_lyt);
					MarginLayoutParams voiceBtnsLytParams = (MarginLayoutParams) voiceBtnsLyt.getLayoutParams();
					voiceBtnsLytParams.setMargins(0, 0, 0, (int)(screenWidth*0.05f));
					voiceBtnsLyt.setLayoutParams(voiceBtnsLytParams);
					int l = (int)(screenWidth*0.088f);
					int p;
					LinearLayout voiceBtnLyt1 = (LinearLayout) lyt1.findViewById(R.id.dialog_chat_voice_btn_lyt);
					MarginLayoutParams voiceBtnLytParams = (MarginLayoutParams) voiceBtnLyt1.getLayoutParams();
					voiceBtnLytParams.width = (int)(screenWidth*0.38f);
					voiceBtnLyt1.setLayoutParams(voiceBtnLytParams);
					int waveW = (int)(screenWidth*0.006f);
					waveH1 = (int)(screenWidth*0.015f);
					waveH2 = (int)(screenWidth*0.026f);
					int waveW1 = (int)(screenWidth*0.005f);
					wave1 = voiceDurationLyt.findViewById(R.id.dialog_chat_voice_wave_1);
					wave2 = voiceDurationLyt.findViewById(R.id.dialog_chat_voice_wave_2);
					wave3 = voiceDurationLyt.findViewById(R.id.dialog_chat_voice_wave_3);
					wave4 = voiceDurationLyt.findViewById(R.id.dialog_chat_voice_wave_4);
					wave5 = voiceDurationLyt.findViewById(R.id.dialog_chat_voice_wave_5);
					wave1Params = (MarginLayoutParams) wave1.getLayoutParams();
					wave1Params.width = waveW1;
					wave1Params.height = waveH1;
					wave1Params.setMargins((int)(screenWidth*0.03f), 0, waveW, 0);
					wave1.setLayoutParams(wave1Params);
					wave2Params = (MarginLayoutParams) wave2.getLayoutParams();
					wave2Params.width = waveW1;
					wave2Params.height = waveH2;
					wave2Params.setMargins(waveW, 0, waveW, 0);
					wave2.setLayoutParams(wave2Params);
					wave3Params = (MarginLayoutParams) wave3.getLayoutParams();
					wave3Params.width = waveW1;
					wave3Params.height = waveH1;
					wave3Params.setMargins(waveW, 0, waveW, 0);
					wave3.setLayoutParams(wave3Params);
					wave4Params = (MarginLayoutParams) wave4.getLayoutParams();
					wave4Params.width = waveW1;
					wave4Params.height = waveH2;
					wave4Params.setMargins(waveW, 0, waveW, 0);
					wave4.setLayoutParams(wave4Params);
					wave5Params = (MarginLayoutParams) wave5.getLayoutParams();
					wave5Params.width = waveW1;
					wave5Params.height = waveH1;
					wave5Params.setMargins(waveW, 0, waveW, 0);
					wave5.setLayoutParams(wave5Params);
					int p1 = (int)(screenWidth*0.02f);
					voiceDurationTxt = (TextView) voiceDurationLyt.findViewById(R.id.dialog_chat_voice_duration);
					voiceDurationTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX,screenWidth*0.035f);
					voiceDurationTxt.setPadding((int)(screenWidth*0.015f),p1,0,p1);
					voiceDurationTxt.setText("0");
					voiceDurationTxt.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
					TextView voiceDurationSTxt = (TextView) voiceDurationLyt.findViewById(R.id.dialog_chat_voice_duration_s);
					voiceDurationSTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX,screenWidth*0.033f);
					voiceDurationSTxt.setPadding((int)(screenWidth*0.003f),(int)(screenWidth*0.003f),(int)(screenWidth*0.02f),0);
					voiceDurationSTxt.setText("″");
					voiceDurationSTxt.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
					l = (int)(chatKeyBoardBlockH*0.25f);
					p = (int)(l*0.26f);
					voiceBtn = (ImageButton) voiceBtnLyt1.findViewById(R.id.dialog_chat_voice_btn);
					MarginLayoutParams voiceBtnParams = (MarginLayoutParams) voiceBtn.getLayoutParams();
					voiceBtnParams.height = l;
					voiceBtnParams.width = l;
					voiceBtn.setLayoutParams(voiceBtnParams);
					voiceBtn.setPadding(p, p, p, p);
					voiceBtn.setImageResource(R.drawable.press_and_speak);
					l = (int)(screenWidth*0.088f);
					p = (int)(screenWidth*0.02f);
					voiceTxtLyt = (LinearLayout) voiceBtnLyt1.findViewById(R.id.dialog_chat_voice_txt_lyt);
					MarginLayoutParams voiceTxtLytParams1 = (MarginLayoutParams) voiceTxtLyt.getLayoutParams();
					voiceTxtLytParams1.setMargins(0, p, 0, navigationBarH+p);
					voiceTxtLyt.setLayoutParams(voiceTxtLytParams1);
					voiceTxt = (TextView) voiceTxtLyt.findViewById(R.id.dialog_chat_voice_txt);
					voiceTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX,screenWidth*0.031f);
					voiceTxt.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
					voiceTxt.setPadding(l,0,0,0);
					voiceTxt.setText("按住说话");
					p = (int)(screenWidth*0.022f);
					ImageView voiceConfigBtn = (ImageView)voiceTxtLyt.findViewById(R.id.dialog_chat_voice_config);
					MarginLayoutParams voiceConfigBtnParams = (MarginLayoutParams) voiceConfigBtn.getLayoutParams();
					voiceConfigBtnParams.width = l;
					voiceConfigBtnParams.height = l;
					voiceConfigBtn.setLayoutParams(voiceConfigBtnParams);
					voiceConfigBtn.setPadding(p,p,p,p);
					l = (int)(chatKeyBoardBlockH*0.25f);
					p = (int)(l*0.36f);
					// In this mode the delete and send buttons match the voice button size, and a
					// negative top margin of two thirds of their side pulls them up. For
					// chatKeyBoardBlockH 800: l 200, padding 72, margin -132.
					int m =  -(int)(l*0.66f);
					deleteBtn = (ImageButton) lyt1.findViewById(R.id.dialog_chat_voice_delete);
					MarginLayoutParams deleteBtnParams = (MarginLayoutParams) deleteBtn.getLayoutParams();
					deleteBtnParams.height = l;
					deleteBtnParams.width = l;
					deleteBtnParams.topMargin = m;
					deleteBtn.setLayoutParams(deleteBtnParams);
					deleteBtn.setPadding(p, p, p, p);
					sendBtn = (ImageButton) lyt1.findViewById(R.id.dialog_chat_voice_send);
					MarginLayoutParams sendBtnParams = (MarginLayoutParams) sendBtn.getLayoutParams();
					sendBtnParams.height = l;
					sendBtnParams.width = l;
					sendBtnParams.topMargin = m;
					sendBtn.setLayoutParams(sendBtnParams);
					sendBtn.setPadding(p, p, p, p);
					// In this mode the send button shows the to-text image and background.
					sendBtn.setImageResource(R.drawable.voice_to_txt_btn);
					sendBtn.setBackgroundResource(R.drawable.voice_to_txt_bg);
					// In this mode only the config button gets the shared click listener. Delete,
					// send and to-text get no click handler here.
					VoiceHandleBtnListener mVoiceHandleBtnListener = new VoiceHandleBtnListener();
					voiceConfigBtn.setOnClickListener(mVoiceHandleBtnListener);
					// Here the voice button is driven by touch rather than click, so
					// VoiceClickListener is never attached in this mode. Both sizes passed are
					// 0.25 of chatKeyBoardBlockH, matching the delete/send side and the voice
					// button side.
					voiceBtn.setOnTouchListener(new VoicePressTouchListener(l,(int)(chatKeyBoardBlockH*0.25f)));
					voiceLyt.addView(lyt1);
					mRecordAudioHelper.setRecordListener(new MyRecordListener());
				}
			}
		} catch (Exception e) {
		}
	}

    /*
     * 松开语音转文本
     */
    private void touchUpToVoiceToText() {
        try {
            voiceDuration=0;
            voiceDurationTxt.setText("0");
            stopWaveAnim();
            // The progress dialog with 10000 is shown only when the conversion was started.
            if (mRecordAudioHelper.runGetVoiceTxt()) {
                mMyProgressDialog.showProgress(10000);
            }
        } catch (Exception ignored) {}
    }

    /*
     * 松开删除录音
     */
    private void touchUpDeleteRecord() {
        try {
            mRecordAudioHelper.clearInfo();
            voiceDuration=0;
            voiceDurationTxt.setText("0");
            mActivity.stopRecordPlayMedia();
            stopWaveAnim();
        } catch (Exception ignored) {}
    }


    /*
     * 按下按钮录音
     */
    private void pressToRecord() {
        // The 60 second hint is shown only while AudioUtils reports it has not been shown yet.
        if (!AudioUtils.recordMaxDurationHintShowed(mActivity)) {
            MyToastUtil.showToast(mActivity, "最大录制时间为60秒",screenWidth);
        }
        // Playback is stopped and the list refreshed before recording so no item still appears to
        // be playing.
        mActivity.stopPlayMedia();
        msgAdapter.notifyDataSetChanged();
        voiceDuration=0;
        AudioUtils.changeToNomal(mActivity);
        // The limit passed here matches the 60 second hint above; timing and wave animation start
        // only if recording actually began.
        if (mRecordAudioHelper.startRecord(60)) {
            startRecordTs=System.currentTimeMillis();
            new Thread(new ActivityMsgDialog.VoiceTimeRunnable(this)).start();
            startWaveAnim();
        }
    }

    /*
     * 松开停止录音
     */
    private void touchUpToStopRecord() {
        try {
            // Once a stop has been handled this flag is set, so a second touch-up does not stop
            // the helper again.
            if (!moveOutAndStopRecord){
                int recordStatus=mRecordAudioHelper.stopRecord();
                stopWaveAnim();
                // Status 2 is the only state that keeps the recording; touchUpToSend also requires
                // it before sending.
                if ( recordStatus == 2) {
                    voiceDuration=mRecordAudioHelper.getVoiceLength();
                    voiceDurationTxt.setText(String.valueOf(voiceDuration));
                    moveOutAndStopRecord=true;
                } else {
                    voiceDuration=0;
                    voiceDurationTxt.setText("0");
                    MyToastUtil.showToast(mActivity,mActivity.getString(R.string.more_than_one_second),screenWidth);
                    // Any other status discards the clip, shows the string resource hint and
                    // resets the panel to its idle look with voiceStatus -2.
                    voiceStatus=-2;
                    voiceTitleTxt.setVisibility(View.INVISIBLE);
                    voiceTxtLyt.setVisibility(View.VISIBLE);
                    deleteBtn.setVisibility(View.INVISIBLE);
                    sendBtn.setVisibility(View.INVISIBLE);
                    voiceBtn.setAlpha(1.0f);
                }
            }
        } catch (Exception ignored) {}
    }

    /*
     * 语音录音发送
     */
    private void touchUpToSend(){
        try{
            // Sending is ignored unless the helper still holds a finished recording (status 2).
            if (mRecordAudioHelper.getRecordStatus() == 2){
                voiceDuration=0;
                voiceDurationTxt.setText("0");
                if (mRecordAudioHelper.sendVoice()){
                    // Only a successful send arms the one-shot task, which posts MSG_NOTIFY to
                    // myHandler 60000 ms later.
                    sendMsgTimer.schedule(new ActivityMsgDialog.MyTimerTask(),60000);
                }
            }
        }catch(Exception ignored){}
    }


    private void showSelectVoicePlayModeDialog(){
        try{
            View mView= LayoutInflater.from(mActivity).inflate(R.layout.dialog_show_options, null, true);
            // This local dialog shadows the mDialog field; the row listeners dismiss this one, not
            // the panel.
            Dialog mDialog= new Dialog(mActivity, R.style.bottom_dialog);
            MyVwTouchListener mMyVwTouchListener=new MyVwTouchListener(mDialog,screenWidth);
            mView.setOnTouchListener(mMyVwTouchListener);
            mView.setClickable(true);

            // All sizes scale with screen width; at 1080 px: top margin 108, bottom 145, row
            // padding 64, side inset 324, icon 54, icon gap 32.
            final int containerMT=(int)(screenWidth*0.1f);
            final int containerMB=(int)(screenWidth*0.135f);
            final LinearLayout container= (LinearLayout) mView.findViewById(R.id.dialog_show_options_container);
            ViewGroup.MarginLayoutParams containerParams= (ViewGroup.MarginLayoutParams)container.getLayoutParams();
            containerParams.setMargins(0,containerMT,0,containerMB);
            container.setLayoutParams(containerParams);
            container.setOnTouchListener(mMyVwTouchListener);
            container.setClickable(true);
            final int p=(int)(screenWidth*0.06f);
            final int pW=(int)(screenWidth*0.3f);
            final int iconImgL=(int)(screenWidth*0.05f);
            final int iconImgMR=(int)(screenWidth*0.03f);

            float alpha=0.8f;
            // Row 0 toggles the voice playback mode, row 1 toggles the record mode; both modes use
            // values 1 and 2, and any other value leaves the row without icon or text.
            for (int ii=0;ii<2;ii++){
                LinearLayout innerLyt=new LinearLayout(mActivity);
                LinearLayout.LayoutParams innerLytParams=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                innerLytParams.gravity= Gravity.CENTER_HORIZONTAL;
                innerLyt.setLayoutParams(innerLytParams);
                innerLyt.setOrientation(LinearLayout.HORIZONTAL);
                ImageView iconImg=new ImageView(mActivity);
                LinearLayout.LayoutParams iconImgParams=new LinearLayout.LayoutParams(iconImgL,iconImgL);
                iconImgParams.gravity=Gravity.CENTER_VERTICAL;
                iconImgParams.rightMargin=iconImgMR;
                iconImgParams.leftMargin=pW;
                iconImg.setLayoutParams(iconImgParams);
                iconImg.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                iconImg.setAlpha(alpha);
                TextView textView=new TextView(mActivity);
                textView.setPadding(0,p,pW,p);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, optionTxtSize);
                textView.setGravity(Gravity.CENTER);
                LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                params.gravity=Gravity.CENTER_VERTICAL;
                textView.setLayoutParams(params);
                textView.setTextColor(0xFF333333);
                switch (ii){
                    case 0:
                        if (AudioUtils.getVoiceMode(mActivity)==AudioUtils.VOICE_MODE_NOMAL){
                            iconImg.setImageResource(R.drawable.chat_oper_8);
                            textView.setText("换成听筒模式");
                        }else if (AudioUtils.getVoiceMode(mActivity)==AudioUtils.VOICE_MODE_CALL){
                            iconImg.setImageResource(R.drawable.chat_oper_9);
                            textView.setText("换成扬声器模式");
                        }
                        break;
                    case 1:
                        if (AudioUtils.getRecordMode(mActivity)==AudioUtils.RECORD_MODE_CLICK){
                            iconImg.setImageResource(R.drawable.record_mode_2);
                            textView.setText("换成按住松开模式");
                        }else if (AudioUtils.getRecordMode(mActivity)==AudioUtils.RECORD_MODE_PRESS){
                            iconImg.setImageResource(R.drawable.record_mode_1);
                            textView.setText("换成点击录音模式");
                        }
                        break;
                    default:
                        break;
                }
                textView.setAlpha(0.8f);
                textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                innerLyt.addView(iconImg);
                innerLyt.addView(textView);
                class MyItemListener implements View.OnClickListener{
                    Dialog mDialog;int flag;
                    MyItemListener(Dialog d, int t){
                        mDialog=d;
                        flag=t;
                    }
                    @Override
                    public void onClick(View v) {
                        try{
                            switch (flag){
                                case 0:
                                    // The listener's reference is cleared after dismissing so a
                                    // repeated click does not dismiss again.
                                    if (mDialog!=null){
                                        mDialog.dismiss();
                                        mDialog=null;
                                    }
                                    if (AudioUtils.getVoiceMode(mActivity)==AudioUtils.VOICE_MODE_NOMAL){
                                        AudioUtils.setVoiceMode(mActivity,2,screenWidth);
                                    }else if (AudioUtils.getVoiceMode(mActivity)==AudioUtils.VOICE_MODE_CALL){
                                        AudioUtils.setVoiceMode(mActivity,1,screenWidth);
                                    }
                                    // The list is refreshed so items pick up the new playback
                                    // mode.
                                    msgAdapter.notifyDataSetChanged();
                                    break;
                                case 1:
                                    // The record mode cannot change while the helper reports
                                    // status 1; a toast is shown instead.
                                    if (mRecordAudioHelper.getRecordStatus() != 1){
                                        if (mDialog!=null){
                                            mDialog.dismiss();
                                            mDialog=null;
                                        }
                                        if (AudioUtils.getRecordMode(mActivity)==AudioUtils.RECORD_MODE_CLICK){
                                            AudioUtils.setRecordMode(mActivity,AudioUtils.RECORD_MODE_PRESS);
                                            // The voice layout is rebuilt so the panel matches the
                                            // new record mode.
                                            addVoiceLyt();
                                        }else if (AudioUtils.getRecordMode(mActivity)==AudioUtils.RECORD_MODE_PRESS){
                                            AudioUtils.setRecordMode(mActivity,AudioUtils.RECORD_MODE_CLICK);
                                            addVoiceLyt();
                                        }
                                    }else{
                                        MyToastUtil.showToast(mActivity,mActivity.getString(R.string.stop_record_before_play),screenWidth);
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }catch (Exception ignored){}
                    }
                }
                innerLyt.setOnClickListener(new MyItemListener(mDialog,ii));
                innerLyt.setOnTouchListener(mMyVwTouchListener);
                container.addView(innerLyt);
            }

            if (container.getChildCount()>0){
                mDialog.setContentView(mView);
                mDialog.setCanceledOnTouchOutside(true);
                mDialog.setCancelable(true);
                mDialog.show();
                Window w = mDialog.getWindow();
                WindowManager.LayoutParams lp = w.getAttributes();
                // The window spans the full screen width and sits at the bottom.
                lp.width = (int)(screenWidth * 1.0f);
                lp.gravity = Gravity.BOTTOM;
                w.setAttributes(lp);
                try{
                    // Window flags are adjusted after show(), when getWindow() has its attributes.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                        w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                        w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                        w.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE |View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN|View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                        // With a translucent navigation bar the content draws beneath it, so the
                        // bottom margin grows by navigationBarH to keep the last row above the
                        // bar.
                        w.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                        containerParams.setMargins(0,containerMT,0,navigationBarH+containerMB);
                        container.setLayoutParams(containerParams);
                    }
                }catch(Exception ignored){}
                w.setWindowAnimations(R.style.dialogWindowAnim3);
            }
        }catch(Exception ignored){}
    }

    /**
     * Every size is a fraction of screenWidth, so the layout scales with screen width. Any
     * exception, such as a missing screen field or a null mRecordAudioHelper when needOriVoiceBtn
     * is true, silently aborts before the dialog is shown.
     */
    private void showSendVoiceTxtDialog(String content, boolean needOriVoiceBtn){
        try {
            View mView= LayoutInflater.from(mActivity).inflate(R.layout.dialog_send_voice_txt, null, true);
            mView.setBackgroundColor(0xFFF5F5F5);

            // Top bar
            RelativeLayout dialogTopLyt= mView.findViewById(R.id.dialog_send_voice_txt_top_lyt);
            ViewGroup.MarginLayoutParams dialogTopLytParams= (ViewGroup.MarginLayoutParams)dialogTopLyt.getLayoutParams();
            // For a width of 1080, this adds 95 px below titleMarginTop.
            dialogTopLytParams.topMargin= (titleMarginTop+(int)(0.088f*screenWidth));
            dialogTopLyt.setLayoutParams(dialogTopLytParams);

            int pW= (int)(0.03f*screenWidth);
            int pH= (int)(0.025f*screenWidth);
            ImageView hideImg = dialogTopLyt.findViewById(R.id.dialog_send_voice_hide);
            ViewGroup.MarginLayoutParams hideImgParams= (ViewGroup.MarginLayoutParams)hideImg.getLayoutParams();
            hideImgParams.height = (int)(0.07f*screenWidth);
            hideImgParams.width = (int)(0.12f*screenWidth);
            hideImg.setLayoutParams(hideImgParams);
            hideImg.setPadding(pW, pH, pW, pH);

            TextView sendOriVoiceBtn = dialogTopLyt.findViewById(R.id.dialog_send_ori_voice_btn);

            transTxtVoiceDurationLyt = dialogTopLyt.findViewById(R.id.dialog_send_voice_txt_duration_lyt);
            if(needOriVoiceBtn){
                int myP1= (int)(0.035f*screenWidth);
                int myP2= (int)(0.025f*screenWidth);
                sendOriVoiceBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.032f*screenWidth);
                sendOriVoiceBtn.setVisibility(View.VISIBLE);
                sendOriVoiceBtn.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                sendOriVoiceBtn.setPadding(myP1, myP2, myP1, myP2);
                ViewGroup.MarginLayoutParams sendOriVoiceBtnParams= (ViewGroup.MarginLayoutParams)sendOriVoiceBtn.getLayoutParams();
                sendOriVoiceBtnParams.setMargins(0, 0, (int)(0.05f*screenWidth), 0);
                sendOriVoiceBtn.setLayoutParams(sendOriVoiceBtnParams);

                // The period of time of the voice message
                ViewGroup.MarginLayoutParams voiceDurationLytParams= (ViewGroup.MarginLayoutParams)transTxtVoiceDurationLyt.getLayoutParams();
                voiceDurationLytParams.leftMargin= (int)(0.07f*screenWidth);
                transTxtVoiceDurationLyt.setLayoutParams(voiceDurationLytParams);
                transTxtVoiceDurationLyt.setVisibility(View.VISIBLE);

                int vWaveMW= (int)(0.006f*screenWidth);
                int vWaveW= (int)(0.005f*screenWidth);

                View mVwV1= transTxtVoiceDurationLyt.findViewById(R.id.dialog_send_voice_txt_wave_1);
                View mVwV2= transTxtVoiceDurationLyt.findViewById(R.id.dialog_send_voice_txt_wave_2);
                View mVwV3= transTxtVoiceDurationLyt.findViewById(R.id.dialog_send_voice_txt_wave_3);
                View mVwV4= transTxtVoiceDurationLyt.findViewById(R.id.dialog_send_voice_txt_wave_4);
                View mVwV5= transTxtVoiceDurationLyt.findViewById(R.id.dialog_send_voice_txt_wave_5);
                ViewGroup.MarginLayoutParams VwV1ML =(ViewGroup.MarginLayoutParams)mVwV1.getLayoutParams();
                VwV1ML.width= vWaveW;
                VwV1ML.height= waveH1;
                VwV1ML.setMargins((int)(0.03f*screenWidth), 0, vWaveMW, 0);
                mVwV1.setLayoutParams(VwV1ML);
                ViewGroup.MarginLayoutParams VwV2ML =(ViewGroup.MarginLayoutParams)mVwV2.getLayoutParams();
                VwV2ML.width= vWaveW;
                VwV2ML.height= waveH2;
                VwV2ML.setMargins(vWaveMW, 0, vWaveMW, 0);
                mVwV2.setLayoutParams(VwV2ML);
                ViewGroup.MarginLayoutParams VwV3ML =(ViewGroup.MarginLayoutParams)mVwV3.getLayoutParams();
                VwV3ML.width= vWaveW;
                VwV3ML.height= waveH1;
                VwV3ML.setMargins(vWaveMW, 0, vWaveMW, 0);
                mVwV3.setLayoutParams(VwV3ML);
                ViewGroup.MarginLayoutParams VwV4ML =(ViewGroup.MarginLayoutParams)mVwV4.getLayoutParams();
                VwV4ML.width= vWaveW;
                VwV4ML.height= waveH2;
                VwV4ML.setMargins(vWaveMW, 0, vWaveMW, 0);
                mVwV4.setLayoutParams(VwV4ML);
                ViewGroup.MarginLayoutParams VwV5ML =(ViewGroup.MarginLayoutParams)mVwV5.getLayoutParams();
                VwV5ML.width= vWaveW;
                VwV5ML.height= waveH1;
                VwV5ML.setMargins(vWaveMW, 0, vWaveMW, 0);
                mVwV5.setLayoutParams(VwV5ML);

                int voiceDurationTxtP= (int)(0.02f*screenWidth);
                TextView voiceDurationTxt = transTxtVoiceDurationLyt.findViewById(R.id.dialog_send_voice_txt_voice_duration);
                voiceDurationTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.035f*screenWidth);
                voiceDurationTxt.setPadding((int)(0.015f*screenWidth), voiceDurationTxtP, 0, voiceDurationTxtP);
                // The voice length is shown as a bare number, followed by the ″ sign set below;
                // the countdown uses the same whole-second unit.
                voiceDurationTxt.setText(String.valueOf(mRecordAudioHelper.getVoiceLength()));
                voiceDurationTxt.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

                TextView voiceDurationTxtS= transTxtVoiceDurationLyt.findViewById(R.id.dialog_send_voice_txt_voice_duration_s);
                voiceDurationTxtS.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.033f*screenWidth);
                voiceDurationTxtS.setPadding((int)(0.003f*screenWidth), (int)(0.003f*screenWidth), (int)(0.02f*screenWidth), 0);
                voiceDurationTxtS.setText("″");
                voiceDurationTxtS.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            }


            // Words edit
            int editTxtML= (int)(0.05f*screenWidth), editTxtMT= (int)(0.03f*screenWidth),
                    editTxtMB= (int)(0.03f*screenWidth);
            int editTxtPW= (int)(0.03f*screenWidth), editTxtPH= (int)(0.033f*screenWidth);
            EditText contentTxt= mView.findViewById(R.id.dialog_send_voice_txt_edittxt);
            ViewGroup.MarginLayoutParams contentTxtParams= (ViewGroup.MarginLayoutParams)contentTxt.getLayoutParams();
            // The edit box fills what is left of the screen. For example, with height 2340,
            // titleMarginTop 80, navigationBarH 120, keyBoardBlockH 900 and width 1080 (0.4 × 1080
            // = 432), the height is 2340 - 80 - 120 - 900 - 432 = 808.
            contentTxtParams.height = screenHeight -titleMarginTop -navigationBarH -keyBoardBlockH -
                    (int)(0.4f*screenWidth);
            contentTxtParams.setMargins(editTxtML, editTxtMT, editTxtML, editTxtMB);
            contentTxt.setLayoutParams(contentTxtParams);
            contentTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, editTxtSize);
            contentTxt.setLineSpacing(0.018f*screenWidth, 1);
            contentTxt.setText(content);
            // Puts the cursor after the prefilled text. A null content throws here, and the outer
            // catch then leaves the dialog unshown.
            contentTxt.setSelection(content.length());
            contentTxt.setPadding(editTxtPW, editTxtPH, editTxtPW, editTxtPH);
            // Allows at most 9 line breaks in the edit box.
            contentTxt.setOnEditorActionListener(new MyOnEditorActionListener(contentTxt, 9));


            // OK button
            int cfmBtnPW= (int)(0.045f*screenWidth), cfmBtnPH= (int)(0.03f*screenWidth);
            TextView sendTxtMsgBtn= mView.findViewById(R.id.dialog_send_voice_txt_txt_btn);
            sendTxtMsgBtn.setPadding(cfmBtnPW, cfmBtnPH, cfmBtnPW+4, cfmBtnPH+4);
            sendTxtMsgBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.032f*screenWidth);
            sendTxtMsgBtn.setAlpha(0.8f);
            sendTxtMsgBtn.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            ViewGroup.MarginLayoutParams mBtnParams= (ViewGroup.MarginLayoutParams)sendTxtMsgBtn.getLayoutParams();
            mBtnParams.bottomMargin= (int)(0f*screenWidth);
            mBtnParams.topMargin= (int)(0.055f*screenWidth);
            sendTxtMsgBtn.setLayoutParams(mBtnParams);
            sendTxtMsgBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.033f*screenWidth);

            Dialog mDialog = new Dialog(mActivity, R.style.bottom_dialog);
            mDialog.setContentView(mView);

            // Only the variant with the original-voice section stops playback when the dialog is
            // dismissed, by any route.
            if(needOriVoiceBtn){
                class VoiceToTxtDismissListener implements DialogInterface.OnDismissListener {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        mActivity.stopRecordPlayMedia();
                    }
                }

                VoiceToTxtDismissListener myls = new VoiceToTxtDismissListener();
                mDialog.setOnDismissListener(myls);
            }

            mDialog.setCanceledOnTouchOutside(true);
            mDialog.setCancelable(true);
            mDialog.show();


            // Window size and gravity are set after show so the dialog spans the full screen width
            // and height, anchored at the bottom.
            Window w=mDialog.getWindow();
            WindowManager.LayoutParams lp = w.getAttributes();
            lp.width = screenWidth;
            lp.gravity=Gravity.BOTTOM;
            lp.height= WindowManager.LayoutParams.MATCH_PARENT;
            w.setAttributes(lp);

            // Draws behind transparent system bars with dark status-bar icons. If any of these
            // calls fails, the dialog stays as it is.
            if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.LOLLIPOP){
                try {
                    w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                    w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    w.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE|View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN|View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                    w.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                }catch (Exception e){
                    // Empty
                }
            }
            // The window pans instead of resizing for the keyboard; the edit box height above
            // already leaves out keyBoardBlockH.
            w.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
            w.setWindowAnimations(R.style.dialogWindowAnim3);

            // One listener instance serves all four clickable views and receives the dialog, edit
            // box and window.
            SendVoiceTxtClickListener mListener= new SendVoiceTxtClickListener(mDialog, contentTxt, w);
            sendTxtMsgBtn.setOnClickListener(mListener);
            hideImg.setOnClickListener(mListener);
            sendOriVoiceBtn.setOnClickListener(mListener);

            transTxtVoiceDurationLyt.setOnClickListener(mListener);

            // Focus is taken before the delayed request, so the keyboard opens for this edit box.
            contentTxt.requestFocus();
            // Show the soft keyboard once the dialog has been laid out
            Runnable keyboardRunnable = new Runnable() {
                @Override
                public void run() {
                    try{
                        InputMethodManager imm = (InputMethodManager)mActivity.getSystemService(Activity.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(contentTxt, InputMethodManager.SHOW_IMPLICIT);
                    }catch (Exception e){
                    }
                }
            };

            contentTxt.postDelayed(keyboardRunnable, 300);
        }catch (Exception e){
        }
    }

    /**
     * Index 0, 1 or 2 picks one drawable for all five bars; any other index leaves them unchanged.
     * Before the dialog has set transTxtVoiceDurationLyt, the lookup fails and the caught
     * exception makes this do nothing.
     */
    private void setWaveBgInVoice2TxtDialog(int bgIndex){
        try {
            View mVwV1= transTxtVoiceDurationLyt.findViewById(R.id.dialog_send_voice_txt_wave_1);
            View mVwV2= transTxtVoiceDurationLyt.findViewById(R.id.dialog_send_voice_txt_wave_2);
            View mVwV3= transTxtVoiceDurationLyt.findViewById(R.id.dialog_send_voice_txt_wave_3);
            View mVwV4= transTxtVoiceDurationLyt.findViewById(R.id.dialog_send_voice_txt_wave_4);
            View mVwV5= transTxtVoiceDurationLyt.findViewById(R.id.dialog_send_voice_txt_wave_5);
            if(bgIndex== 0) {
                mVwV1.setBackgroundResource(R.drawable.wave_vw);
                mVwV2.setBackgroundResource(R.drawable.wave_vw);
                mVwV3.setBackgroundResource(R.drawable.wave_vw);
                mVwV4.setBackgroundResource(R.drawable.wave_vw);
                mVwV5.setBackgroundResource(R.drawable.wave_vw);
            }else if(bgIndex== 1) {
                mVwV1.setBackgroundResource(R.drawable.wave_vw_recording);
                mVwV2.setBackgroundResource(R.drawable.wave_vw_recording);
                mVwV3.setBackgroundResource(R.drawable.wave_vw_recording);
                mVwV4.setBackgroundResource(R.drawable.wave_vw_recording);
                mVwV5.setBackgroundResource(R.drawable.wave_vw_recording);
            }else if(bgIndex== 2) {
                mVwV1.setBackgroundResource(R.drawable.wave_vw_with_audio);
                mVwV2.setBackgroundResource(R.drawable.wave_vw_with_audio);
                mVwV3.setBackgroundResource(R.drawable.wave_vw_with_audio);
                mVwV4.setBackgroundResource(R.drawable.wave_vw_with_audio);
                mVwV5.setBackgroundResource(R.drawable.wave_vw_with_audio);
            }
        }catch (Exception e){
        }
    }

    private void startWaveAnimInVoice2TxtDialog(){
        try {
            // Any earlier animator is ended first, so only one animator drives the wave bars at a
            // time.
            if (mValueAnimatorInVoice2TxtDialog != null) {
                mValueAnimatorInVoice2TxtDialog.end();
            }
        }catch (Exception e){
        }

        try {
            setWaveBgInVoice2TxtDialog(1);

            View mVwV1= transTxtVoiceDurationLyt.findViewById(R.id.dialog_send_voice_txt_wave_1);
            View mVwV2= transTxtVoiceDurationLyt.findViewById(R.id.dialog_send_voice_txt_wave_2);
            View mVwV3= transTxtVoiceDurationLyt.findViewById(R.id.dialog_send_voice_txt_wave_3);
            View mVwV4= transTxtVoiceDurationLyt.findViewById(R.id.dialog_send_voice_txt_wave_4);
            View mVwV5= transTxtVoiceDurationLyt.findViewById(R.id.dialog_send_voice_txt_wave_5);
            ViewGroup.MarginLayoutParams VwV1ML =(ViewGroup.MarginLayoutParams)mVwV1.getLayoutParams();
            ViewGroup.MarginLayoutParams VwV2ML =(ViewGroup.MarginLayoutParams)mVwV2.getLayoutParams();
            ViewGroup.MarginLayoutParams VwV3ML =(ViewGroup.MarginLayoutParams)mVwV3.getLayoutParams();
            ViewGroup.MarginLayoutParams VwV4ML =(ViewGroup.MarginLayoutParams)mVwV4.getLayoutParams();
            ViewGroup.MarginLayoutParams VwV5ML =(ViewGroup.MarginLayoutParams)mVwV5.getLayoutParams();

            // Repeats 91 times after the first run, so the animator runs 92 cycles of 666 ms each,
            // about 61.3 s in total (92 × 666 = 61272 ms), unless it is ended earlier.
            mValueAnimatorInVoice2TxtDialog = ValueAnimator.ofInt(0, 199);
            mValueAnimatorInVoice2TxtDialog.setInterpolator(new LinearInterpolator());
            mValueAnimatorInVoice2TxtDialog.setDuration(666);
            mValueAnimatorInVoice2TxtDialog.setRepeatMode(ValueAnimator.RESTART);
            mValueAnimatorInVoice2TxtDialog.setRepeatCount(91);
            mValueAnimatorInVoice2TxtDialog.addUpdateListener(new WaveAnimatorUpdateListenerInVoice2TxtDialog(mVwV1, mVwV2, mVwV3, mVwV4, mVwV5,
                    VwV1ML, VwV2ML, VwV3ML, VwV4ML, VwV5ML));

            mValueAnimatorInVoice2TxtDialog.start();
        }catch (Exception e){
        }
    }

    private void stopWaveAnimInVoice2TxtDialog(){
        try {
            // Only a running animator is ended and cleared. Bars 1, 3 and 5 then go back to waveH1
            // and bars 2 and 4 to waveH2, the same resting pattern the dialog lays out.
            if (mValueAnimatorInVoice2TxtDialog != null && mValueAnimatorInVoice2TxtDialog.isRunning()) {
                mValueAnimatorInVoice2TxtDialog.end();
                mValueAnimatorInVoice2TxtDialog = null;

                View mVwV1= transTxtVoiceDurationLyt.findViewById(R.id.dialog_send_voice_txt_wave_1);
                View mVwV2= transTxtVoiceDurationLyt.findViewById(R.id.dialog_send_voice_txt_wave_2);
                View mVwV3= transTxtVoiceDurationLyt.findViewById(R.id.dialog_send_voice_txt_wave_3);
                View mVwV4= transTxtVoiceDurationLyt.findViewById(R.id.dialog_send_voice_txt_wave_4);
                View mVwV5= transTxtVoiceDurationLyt.findViewById(R.id.dialog_send_voice_txt_wave_5);
                ViewGroup.MarginLayoutParams VwV1ML =(ViewGroup.MarginLayoutParams)mVwV1.getLayoutParams();
                ViewGroup.MarginLayoutParams VwV2ML =(ViewGroup.MarginLayoutParams)mVwV2.getLayoutParams();
                ViewGroup.MarginLayoutParams VwV3ML =(ViewGroup.MarginLayoutParams)mVwV3.getLayoutParams();
                ViewGroup.MarginLayoutParams VwV4ML =(ViewGroup.MarginLayoutParams)mVwV4.getLayoutParams();
                ViewGroup.MarginLayoutParams VwV5ML =(ViewGroup.MarginLayoutParams)mVwV5.getLayoutParams();

                VwV1ML.height= waveH1; mVwV1.setLayoutParams(VwV1ML);
                VwV3ML.height= waveH1; mVwV3.setLayoutParams(VwV3ML);
                VwV5ML.height= waveH1; mVwV5.setLayoutParams(VwV5ML);
                VwV2ML.height= waveH2; mVwV2.setLayoutParams(VwV2ML);
                VwV4ML.height= waveH2; mVwV4.setLayoutParams(VwV4ML);
            }

            // The background is set even when nothing was running: pattern 0 when there is no
            // voice, pattern 2 otherwise.
            int vduration= mRecordAudioHelper.getVoiceLength();
            if(vduration== 0){
                setWaveBgInVoice2TxtDialog(0);
            }else{
                setWaveBgInVoice2TxtDialog(2);
            }
        }catch (Exception e){
        }
    }

    /**
     * Sleeps between polls, so it blocks the calling thread for about the whole playback. The UI
     * updates go through myHandler.
     */
    private void runPlayRefreshVoiceTimeInVoice2TxtDialog(){
        try {
            int originalVoiceDuration = mRecordAudioHelper.getVoiceLength();
            int d = originalVoiceDuration;
            int playingPosition;
            // Polls every 100 ms while the status stays 2, the length is positive and the playing
            // name is still "record". With a length of 0 the loop never runs and only the
            // restoring message is sent.
            while (mRecordAudioHelper.getRecordStatus() == 2 && d > 0 && "record".equals(mActivity.getPlayingMsgVoiceName())) {
                Thread.sleep(100); // 0.1s

                // Whole seconds left, rounded. For example, a length of 8 with a playing position
                // of 2600 ms gives 8 - 2.6 = 5.4, which rounds to 5.
                playingPosition = Math.round(originalVoiceDuration - ((float) mActivity.getPlayingPosition() / 1000));
                // Posts only when the whole-second value changes and is still positive, so the
                // handler gets at most one message per second step. d never drops to 0 here.
                if (d != playingPosition && playingPosition > 0) {
                    d = playingPosition;
                    Message mMsg1 = new Message();
                    mMsg1.what = MSG_REFRESH_VOICE_PLAY_DURATION_IN_VOICE_2_TXT;
                    mMsg1.arg1 = d;
                    mMsg1.arg2 = 1;
                    myHandler.sendMessage(mMsg1);
                }

                // When one second is left, the loop waits a further second so the last value stays
                // shown, then leaves without polling again.
                if (playingPosition == 1) {
                    Thread.sleep(1000);
                    break;
                }
            }

            // After the loop, one message always restores the original length, with arg2 0 instead
            // of the 1 used while counting down. An exception, including an interrupt during
            // sleep, skips this message because the catch covers the whole method.
            Message mMsg2 = new Message();
            mMsg2.what = MSG_REFRESH_VOICE_PLAY_DURATION_IN_VOICE_2_TXT;
            mMsg2.arg1 = originalVoiceDuration;
            mMsg2.arg2 = 0;
            myHandler.sendMessage(mMsg2);
        }catch (Exception e){
        }
    }

	private class UpExtraContainerAnimatorUpdateListener implements ValueAnimator.AnimatorUpdateListener{

		private int maxValue;
		UpExtraContainerAnimatorUpdateListener(int maxValue){
			this.maxValue = maxValue;
		}
		@Override
		public void onAnimationUpdate(ValueAnimator animation) {

			try{
				int num = (Integer) animation.getAnimatedValue();
				// The margin moves from -H (fully hidden below) to 0 (fully shown). For example,
				// with H = 600 and maxValue = 200, num 100 gives -300.
				sendExtraContainerParams.bottomMargin = -sendExtraContainerH + (sendExtraContainerH*num)/this.maxValue;
				sendExtraContainer.setLayoutParams(sendExtraContainerParams);
				if (sendExtraContainer.getVisibility() != View.VISIBLE) {
					sendExtraContainer.setVisibility(View.VISIBLE);
				}
			}
			catch(Exception e){}                        					

		}

	}

	private class MyOnCompletionListener implements MediaPlayer.OnCompletionListener {

		@Override
		public void onCompletion(MediaPlayer mp) {

			try{
		        stopWaveAnim();
                
                mActivity.setPlayingMsgVoiceName("");
                
                voiceDurationTxt.setText(String.valueOf(voiceDuration));
                
                // status 2: the recorded voice is available for playing
                if (mRecordAudioHelper.getRecordStatus() == 2) {
                        voiceTxt.setText(mActivity.getString(R.string.click_to_play));  
                }                   
			}
			catch(Exception e)
			{}

		}

	}

	private void playRecordVoiceInVoice2TxtDialog() {

		int dura = mRecordAudioHelper.getVoiceLength();		

		String path = mRecordAudioHelper.getFilePath();

		// An empty path means there is no recording, so nothing plays.
		if (!path.isEmpty()) {

			class CompletionListenerInVoice2TxtDialog implements MediaPlayer.OnCompletionListener {

				@Override
				public void onCompletion(MediaPlayer mp) {

					try{									
						mActivity.setPlayingMsgVoiceName("");

						TextView txt = transTxtVoiceDurationLyt.findViewById(R.id.dialog_send_voice_txt_voice_duration);
						txt.setText(String.valueOf(mRecordAudioHelper.getVoiceLength()));                    
					}
					catch(Exception e)
					{}

				}

			}

			boolean played = mActivity.playRecordMedia(path, new CompletionListenerInVoice2TxtDialog());

			if (played) {

				startWaveAnimInVoice2TxtDialog();

				// The countdown runs only for a positive length. Otherwise the label just shows
				// the stored length when playback fails.
				if (dura > 0) {

					new Thread(new PlayTimeRunnableInVoice2TxtDialog(this)).start();
				}
			}
			else {

				stopWaveAnimInVoice2TxtDialog();

				TextView txt = transTxtVoiceDurationLyt.findViewById(R.id.dialog_send_voice_txt_voice_duration);

				txt.setText(String.valueOf(dura));
			}
		}
	}

	private static class PlayTimeRunnableInVoice2TxtDialog implements Runnable {   

		/**
		 * The counting threads hold the dialog only weakly, so a running thread does not keep it
		 * alive.
		 */
		private WeakReference <ActivityMsgDialog> reference;

		PlayTimeRunnableInVoice2TxtDialog(ActivityMsgDialog d) {

			reference = new WeakReference<ActivityMsgDialog>(d);
		}

		public void run() {

			reference.get().runPlayRefreshVoiceTimeInVoice2TxtDialog();       
		} 

	}

	private void refreshVoiceLyt() {

		try{			
			if (AudioUtils.getRecordMode(mActivity) == AudioUtils.RECORD_MODE_CLICK) {

				voiceDuration = 0;

				voiceTxt.setText(mActivity.getString(R.string.click_to_record));

				deleteBtn.setVisibility(View.INVISIBLE);
				sendBtn.setVisibility(View.INVISIBLE);
				voiceToTxtBtn.setVisibility(View.INVISIBLE);

				voiceDurationTxt.setText("0");

				voiceBtn.setImageResource(R.drawable.hold_and_speak);

				mActivity.stopRecordPlayMedia();

				stopWaveAnim();

				ViewAnimUtil.hideLoading(loading, 188);
			}
			else {
				AudioUtils.getRecordMode(mActivity);
			}
		}
		catch(Exception e){}

	}

	//按钮1
	private void clickVoiceBtn1() {

		// status 2: recording finished successfully
		if (mRecordAudioHelper.stopRecord() == 2) {			

			voiceDuration = mRecordAudioHelper.getVoiceLength();	

			//修改录制时长
			voiceDurationTxt.setText(String.valueOf(voiceDuration));
			
			//描述
			voiceTxt.setText(mActivity.getString(R.string.click_to_play));

			//显示操作按钮
			deleteBtn.setVisibility(View.VISIBLE);
			sendBtn.setVisibility(View.VISIBLE);

			// The voice-to-text button is offered only for recordings of 60 s or less.
			if (voiceDuration <= 60) {
				voiceToTxtBtn.setVisibility(View.VISIBLE);
			}
			else {
				voiceToTxtBtn.setVisibility(View.INVISIBLE);
			}

			//修改图标
			voiceBtn.setImageResource(R.drawable.start_play);  

			stopWaveAnim();
		}
		else {

			// Any stop status other than 2 discards the recording. The toast text names a
			// one-second minimum.
			voiceDuration = 0;
			
			stopWaveAnim();

			voiceDurationTxt.setText("0");

			MyToastUtil.showToast(mActivity, mActivity.getString(R.string.more_than_one_second), screenWidth);

			//描述
			voiceTxt.setText(mActivity.getString(R.string.click_to_record));

			//修改图标
			voiceBtn.setImageResource(R.drawable.hold_and_speak);
		}

	}

	//按钮0
	private void clickVoiceBtn0() {

		boolean created = AudioUtils.recordMaxDurationHintShowed(mActivity);

		// The maximum-duration hint is shown until recordMaxDurationHintShowed reports it as
		// shown.
		if (!created) {

			MyToastUtil.showToast(mActivity, "\u6700\u5927\u5f55\u5236\u65f6\u95f4\u4e3a60\u79d2", screenWidth);
		}

		mActivity.stopPlayMedia();
		
		// List rows are redrawn after message playback is stopped.
		msgAdapter.notifyDataSetChanged();
		
		voiceDuration = 0;
		
		AudioUtils.changeToNomal(mActivity);

		if (mRecordAudioHelper.startRecord(60)) {

			startRecordTs = System.currentTimeMillis();
			
			// counts the recorded seconds off the UI thread
			new Thread(new VoiceTimeRunnable(this)).start();     

			//描述
			voiceTxt.setText(mActivity.getString(R.string.click_to_finish_record));

			//修改图标
			voiceBtn.setImageResource(R.drawable.stop_record);

			startWaveAnim();
		}
	}

	//按钮2
	private void clickVoiceBtn2() {

		//播放
		String path = mRecordAudioHelper.getFilePath();		

		if (!path.isEmpty()) {
			boolean played = mActivity.playRecordMedia(path, new MyOnCompletionListener());

			if (played) {

				startWaveAnim();	
				
				// The countdown thread starts only when a recorded length is known.
				if (voiceDuration > 0) {
					
					new Thread(new PlayTimeRunnable(this)).start();
				}
				
				//描述
				voiceTxt.setText(mActivity.getString(R.string.click_to_stop_play));                        
			}
			else {

				//描述
				voiceTxt.setText(mActivity.getString(R.string.click_to_play));	
				
				stopWaveAnim();
				
				//修改录制时长
				voiceDurationTxt.setText(String.valueOf(voiceDuration));
			}
		}
	}

	private void runRefreshVoiceTime() {

		try{
			int ms = 100;

			int showTime =0;
			
			int count = 0;
			
			long nowTs = System.currentTimeMillis();
			
			// This is the delay between recording start and this thread starting. The first ticks
			// skip or shorten their sleep to absorb it. For example, a 250 ms gap skips two sleeps
			// (250, then 150, then 50 left) and the third sleeps 50 ms, keeping ticks aligned with
			// the recording start.
			int threadGap = (int)(nowTs - startRecordTs);

			// status 1: recording; ticks every 100 ms, reports once per second, 60 s at most
			while (mRecordAudioHelper.getRecordStatus() == 1 && 
					showTime < 60) {

				if (threadGap < ms) {
				    Thread.sleep(ms - threadGap);
				    
				    threadGap = 0;
				}
				else {
					threadGap = threadGap - ms;
				}
				
				// Ten ticks of 100 ms make one second, so MSG_REFRESH_VOICE_DURATION carries the elapsed whole
				// seconds. The loop stops at 60, the same limit given to startRecord.
				if (count == 9) {
					count = 0;
					
				    showTime++;
				    
				    Message msg = new Message();
                    msg.what = MSG_REFRESH_VOICE_DURATION;
                    msg.arg1 = showTime;
                    
                    myHandler.sendMessage(msg);
				}
				else {
					count++;
				}
			}
		}
		catch (Exception e) {}

	}

	private static class PlayTimeRunnable implements Runnable {   

		private WeakReference <ActivityMsgDialog> reference;

		PlayTimeRunnable(ActivityMsgDialog d) {

			reference = new WeakReference<ActivityMsgDialog>(d);
		}

		public void run() {

			reference.get().runPlayRefreshVoiceTime();       
		} 

	}

	private void runPlayRefreshVoiceTime() {

		try{

			int d = voiceDuration;
			int playingPosition;
            
			// status 2: the recorded voice is playing
            while (mRecordAudioHelper.getRecordStatus() == 2 && 
                d > 0 && "record".equals(mActivity.getPlayingMsgVoiceName())) {

                Thread.sleep(100);

                // This is the remaining whole seconds, rounded. For example, a 10 s voice at
                // position 3400 ms gives 10 - 3.4 = 6.6, which rounds to 7.
                playingPosition = Math.round(voiceDuration - (float)mActivity.getPlayingPosition()/1000);

                // A message is sent only when the shown second changes and is still positive, so
                // the handler gets at most one update per second.
                if (d != playingPosition && playingPosition > 0) {                    
                    d = playingPosition;

                    Message msg = new Message();
                    msg.what = MSG_REFRESH_VOICE_PLAY_DURATION;
                    msg.arg1 = d;
                    msg.arg2 = 1;

                    myHandler.sendMessage(msg);
                }

                //display once again
                if (playingPosition == 1) {
                        Thread.sleep(1000);                        
                        break;
                }
            }

			// The final message always restores the full duration. arg2 is 0 here and 1 for
			// in-progress countdown updates.
			Message msg = new Message();
            msg.what = MSG_REFRESH_VOICE_PLAY_DURATION;
            msg.arg1 = voiceDuration;
            msg.arg2 = 0;

            myHandler.sendMessage(msg);
		}
		catch(Exception e){}

	}
	
	private void setWaveBg(int waveFlag) {
		
		if (waveFlag == 0) {
			wave1.setBackgroundResource(R.drawable.wave_vw);
			wave2.setBackgroundResource(R.drawable.wave_vw);
			wave3.setBackgroundResource(R.drawable.wave_vw);
			wave4.setBackgroundResource(R.drawable.wave_vw);
			wave5.setBackgroundResource(R.drawable.wave_vw);
		}
		else if (waveFlag == 1) {
			wave1.setBackgroundResource(R.drawable.wave_vw_recording);
			wave2.setBackgroundResource(R.drawable.wave_vw_recording);
			wave3.setBackgroundResource(R.drawable.wave_vw_recording);
			wave4.setBackgroundResource(R.drawable.wave_vw_recording);
			wave5.setBackgroundResource(R.drawable.wave_vw_recording);
		}
		else if (waveFlag == 2) {
			wave1.setBackgroundResource(R.drawable.wave_vw_with_audio);
			wave2.setBackgroundResource(R.drawable.wave_vw_with_audio);
			wave3.setBackgroundResource(R.drawable.wave_vw_with_audio);
			wave4.setBackgroundResource(R.drawable.wave_vw_with_audio);
			wave5.setBackgroundResource(R.drawable.wave_vw_with_audio);
		}
	}
	
	private void startWaveAnim() {
		
        try{
            // Any previous animator is ended before a new one is made, so two listeners never
            // resize the waves at once.
            if (mValueAnimator != null) {
		        mValueAnimator.end();
            }
		}
		catch(Exception e){}
        
        try{
    		wave1.setBackgroundResource(R.drawable.wave_vw_recording);
            wave2.setBackgroundResource(R.drawable.wave_vw_recording);
            wave3.setBackgroundResource(R.drawable.wave_vw_recording);
            wave4.setBackgroundResource(R.drawable.wave_vw_recording);
            wave5.setBackgroundResource(R.drawable.wave_vw_recording);
		    
		    // The wave animation runs 92 times (91 repeats) at 666 ms each, about 61.3 s, so it
		    // outlasts the 60 s recording limit passed to startRecord.
		    mValueAnimator = ValueAnimator.ofInt(0, 199);
            mValueAnimator.setInterpolator(new LinearInterpolator());
            mValueAnimator.setDuration(666);
            mValueAnimator.setRepeatMode(ValueAnimator.RESTART);
            mValueAnimator.setRepeatCount(91);
		    
		    mValueAnimator.addUpdateListener(new WaveAnimatorUpdateListener());
		    
		    mValueAnimator.start();
		}
		catch(Exception e){}
		
	}
	
	private void stopWaveAnim() {
		
        try{
            // Heights are reset only for a running animation. The background always follows
            // voiceDuration: the plain background when nothing is recorded, the audio background
            // otherwise.
            if (mValueAnimator != null && mValueAnimator.isRunning()) {
                mValueAnimator.end();
			
			    // The animator is cleared so the next start builds a new one.
			    mValueAnimator = null;
            
                wave1Params.height = waveH1;
                wave1.setLayoutParams(wave1Params);
            
                wave3Params.height = waveH1;
                wave3.setLayoutParams(wave3Params);
            
                wave5Params.height = waveH1;
                wave5.setLayoutParams(wave5Params); 
            
                wave2Params.height = waveH2;
                wave2.setLayoutParams(wave2Params);
        
                wave4Params.height = waveH2;
                wave4.setLayoutParams(wave4Params);
			}
		    
            if (voiceDuration == 0) {
            	setWaveBg(0);
            }
            else {
            	setWaveBg(2);
            }
		}
		catch(Exception e){}
		
	}
	
	private void clearVoiceLyt() {

		try{			
			voiceDuration = 0;
			
		    mRecordAudioHelper.clearInfo();			
            
			// The voice views are removed here; FLAG_VOICE adds them back through addVoiceLyt.
			voiceLyt.removeAllViews();
            mActivity.stopRecordPlayMedia();
			
			stopWaveAnim();
		}
		catch(Exception e){}

	}

	private void showExtraLyt(int flag) {

		try{
			if (flag == FLAG_EMOJI) {
				voiceLyt.setVisibility(View.INVISIBLE);
				deleteEmojiBtn.setVisibility(View.VISIBLE);
				// Switching to the emoji panel discards any recording and playback.
				clearVoiceLyt();
			}
			else if (flag == FLAG_VOICE) {			
				addVoiceLyt();
				deleteEmojiBtn.setVisibility(View.INVISIBLE);
			}

			setListviewMatchParent();
			// The panel takes the keyboard block height, so switching between keyboard and panel
			// keeps the list area the same size.
			sendExtraContainerH = chatKeyBoardBlockH;
			sendExtraContainerParams.height = sendExtraContainerH;
			sendExtraContainer.setLayoutParams(sendExtraContainerParams);
			extraRightLyt.setVisibility(View.VISIBLE);

			// When the keyboard is open, it is hidden first and the layout is adjusted afterwards.
			// Otherwise the container is raised only if it is not already at margin 0.
			if (SoftInputUtil.isSoftShowing(mActivity)) {
				hideSoftInput();

				modifyAfterHideKeyboard();
			}
			else {
				int y = sendExtraContainerParams.bottomMargin;

				if (sendExtraContainerParams.bottomMargin != 0) {
					showExtraContainer();
				}
			}
		}
		catch(Exception e){}


	}

	private void showExtraContainer() {
		
		try{
			msgAdapter.notifyDataSetChanged();
			scrollToEndFuc();
			
			// This check avoids restarting a slide-up that is already in progress.
			if (upExtraContainerAnim == null || !upExtraContainerAnim.isRunning()) {

				// The slide-up animation runs only from the fully hidden position. Any partial
				// position snaps straight to 0.
				if (sendExtraContainerParams.bottomMargin == -sendExtraContainerH) {
					upExtraContainerAnim = ValueAnimator.ofInt(0, 200);
					upExtraContainerAnim.setInterpolator(new DecelerateInterpolator());
					upExtraContainerAnim.setDuration(250);
					upExtraContainerAnim.setRepeatCount(0);							
					upExtraContainerAnim.addUpdateListener(new UpExtraContainerAnimatorUpdateListener(200));

					upExtraContainerAnim.start();
				}
				else {

					sendExtraContainer.setVisibility(View.VISIBLE);
					sendExtraContainerParams.bottomMargin = 0;

					sendExtraContainer.setLayoutParams(sendExtraContainerParams);
				}
			}
		}
		catch(Exception e){}
	}

	// asks the handler to raise the extra container
	private void runUpExtraContainer() {
		
        Message msg = new Message();
		// MSG_UP_EXTRA_CONTAINER raises the container; arg1 is 3 for both raise and lower requests.
		msg.what = MSG_UP_EXTRA_CONTAINER;
		msg.arg1 = 3;

		myHandler.sendMessage(msg);
	}

	private void deleteEdittingChar() {
		
		try {
			// A full down/up key pair is sent so the edit text handles one complete delete
			// keystroke at the cursor.
			int keyCode = KeyEvent.KEYCODE_DEL;
			KeyEvent keyEventDown = new KeyEvent(KeyEvent.ACTION_DOWN, keyCode);
			KeyEvent keyEventUp   = new KeyEvent(KeyEvent.ACTION_UP, keyCode);
			
			mEditMsgText.onKeyDown(keyCode, keyEventDown);
			mEditMsgText.onKeyUp(keyCode, keyEventUp);		
		}
		catch(Exception e){}

	}

	private void hideExtraContainer() {
		
		try{
			extraRightLyt.setVisibility(View.INVISIBLE);
			
			showBtnsLyt();
			
			// Mode 0 covers a down animation already running or a container already fully hidden,
			// and does nothing. Mode 1 means the container is fully shown and slides down. Mode 2
			// means it is partly shown and snaps hidden.
			int caseMode = 0;
            
            if (downExtraContainerAnim != null && downExtraContainerAnim.isRunning()) {
                caseMode = 0;
            }
            else if (sendExtraContainerParams.bottomMargin == 0) {
            	caseMode = 1;
            }
            else if (sendExtraContainerParams.bottomMargin != -sendExtraContainerH) {
                caseMode = 2;
            }
            
            if (caseMode == 1) {
            	downExtraContainerAnim = ValueAnimator.ofInt(0, 200);
				downExtraContainerAnim.setInterpolator(new DecelerateInterpolator());
				downExtraContainerAnim.setDuration(222);
				downExtraContainerAnim.setRepeatCount(0);							
				downExtraContainerAnim.addUpdateListener(new DownExtraContainerAnimatorUpdateListener(200));

				downExtraContainerAnim.start();
            }
            else if (caseMode == 2) { 
                
                sendExtraContainerParams.bottomMargin = -sendExtraContainerH;
				sendExtraContainer.setLayoutParams(sendExtraContainerParams);
				sendExtraContainer.setVisibility(View.INVISIBLE);
                
                // The list height is measured 50 ms later, after layout. A non-positive height
                // keeps the previous listvwH.
                if (blockVwParams.height == 0) {					
                    mPullLyt.postDelayed(new Runnable(){
				        @Override
				        public void run() {
					       int h = mPullLyt.getHeight();
					
					       if (h > 0) {
					       	   listvwH = h;
					       }
					
					       setListviewFixed();
				        }
				    }, 50);
                }
                
                clearVoiceLyt();
            }
		}
		catch(Exception e){}

	}

	// asks the handler to lower the extra container
	private void runDownExtraContainer() {

		Message msg = new Message();
		msg.what = MSG_DOWN_EXTRA_CONTAINER;
		msg.arg1 = 3;

		myHandler.sendMessage(msg);
	}

	private void showUnreadInfo() {
		
		try{
			msgAdapter.notifyDataSetChanged();
			
		    scrollToEndFuc();
			
			unreadLyt.setVisibility(View.GONE);

			reachBottom = true;
			unreadMsgNum = 0;

			// The newest timestamp is stored as the read marker, then cleared so it is written
			// only once.
			if (!latestMsgTs.isEmpty()) {
				ActivityInfoHelper.setMsgTs(mActivity, myPhone, myActivityInfo.getInvitationId(), latestMsgTs);    
				latestMsgTs = "";					
			}
		}
		catch (Exception e) {}

	}

	private void jumpToMsg(final int gap) {

		class MyRunnable implements Runnable {

			int gapCount;
			MyRunnable(int gap) {
				gapCount = gap;
			}
			public void run() {

				try{
					// The target row is counted back from the end and clamped at 0. For example,
					// 50 messages with gap 12 selects row 38.
					mListView.setSelection(Math.max(msgData.size()-gapCount, 0));
				}
				catch(Exception e)
				{}

			}

		}

		// The selection is posted to the handler so it runs after the adapter refresh already
		// queued.
		myHandler.post(new MyRunnable(gap));

	}

	private void jumpToBeforeMsg() {


		try{

			if (beforeMsgCount > 0) {


				int jumpCount = ActivityMsgHelper.getNewMsgCount(mActivity, myPhone, myActivityInfo.getInvitationId(), oriLastMsgLocalId);

				// load older messages until the list holds more than the jump target
				while (msgData.size() <= jumpCount) {

					ActivityMsgInfo info = msgData.get(0);
					
					int fromId = info.getlocalId() - 1;
					
					if (fromId < 0) {
						break;
					}
					
					int size1 = msgData.size();

					msgData = ActivityMsgHelper.getActivityMsg(mActivity, myPhone, myActivityInfo.getInvitationId(), msgData, fromId);

					int size2 = msgData.size();

					if (size1 >= size2) {
						break;
					}

				}

				msgAdapter.notifyDataSetChanged();

				jumpToMsg(jumpCount);

				mPullLyt.refreshPull();

				// The count is cleared so the jump to earlier messages happens only once.
				beforeMsgCount = 0;

				hideBeforeMsgLyt();

			}

		}
		catch(Exception e)
		{}

	}

	private void clickAlbumBtn() {

		mAlbumDialog = mActivity.createAlbumDialog();
		mAlbumDialog.setActivityChatListener(new MyActivityChatListener());
		mAlbumDialog.setDismissListener(new SubViewDismissListener());	
		mAlbumDialog.setSimpleImgMode(false);
		mAlbumDialog.setOperationFlag(MyParamsUtil.RC_OPEN_ALBUM_FOR_ACTIVITY_CHAT);
		mAlbumDialog.setMaxSelectedCount(15);
		mAlbumDialog.setVideoSendListener(new MyVideoSendListener());
		mAlbumDialog.showDialog();

		if (mainLyt != null && innerTitleLyt != null) {
			Animation mAnimLeftOut =  AnimationUtils.loadAnimation(mActivity, R.anim.subview_left_out);
			// Page and title share the same 88 ms offset so they slide out together.
			mAnimLeftOut.setStartOffset(88);
			mainLyt.startAnimation(mAnimLeftOut);

			Animation mAnimTitleLeftOut =  AnimationUtils.loadAnimation(mActivity, R.anim.title_left_out);
			mAnimTitleLeftOut.setStartOffset(88);
			innerTitleLyt.startAnimation(mAnimTitleLeftOut);
		}

	}

	/** Mirrors the text of the big edit box back into the normal message box. */
	private class BigEditChangedListener implements TextWatcher {

		@Override
		public void beforeTextChanged(CharSequence s, int start,
				int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start,
				int before, int count) {
		}

		/**
		 * Each change copies the whole big-box text into mEditMsgText and moves that box's cursor
		 * to the end. Any failure is ignored, so the two boxes can then differ.
		 */
		@Override
		public void afterTextChanged(Editable s) {
			try {
				String content = mEditDiscussText.getEditableText()
						.toString();
				mEditMsgText.setText(content);
				mEditMsgText.setSelection(content.length());
			} catch (Exception e) {
			}
		}
	}
	
	/**
	 * Content that is empty after trimming is refused with a toast. Content that is accepted is
	 * sent untrimmed. The dialog closes only when sendWordMsg reports success, so a failed send
	 * keeps the text for another try.
	 */
	private class MySendBigEditMsgListener implements View.OnClickListener {

		MySendBigEditMsgListener(){
		}
		
		@Override
		public void onClick(View v) {
			try {
				String contentStr = mEditDiscussText.getEditableText()
						.toString();
				if (!contentStr.trim().isEmpty()) {
					boolean r = sendWordMsg(contentStr, true);
					if (r) {
						if (editLytDialog != null && editLytDialog.isShowing()) {
							editLytDialog.dismiss();
							// Clearing the reference makes the next showBigEditDialog call build a
							// fresh dialog.
							editLytDialog=null;
						}
					}
				} else {
					MyToastUtil.showToast(mActivity,
							mActivity.getString(R.string.content_empty),
							screenWidth);
				}
			} catch (Exception e) {

			}
		}

	}

	/**
	 * If the dialog is already showing, only extraShow does anything: it opens the emoji panel and
	 * hides the keyboard. Otherwise a new dialog is built and shown. Any exception ends the call
	 * silently and can leave the dialog half set up.
	 */
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public void showBigEditDialog(boolean extraShow) {
		try {

			setListviewMatchParent();
			
			sendExtraBtnsLyt.setVisibility(View.INVISIBLE);
			sendExtraContainer.setVisibility(View.INVISIBLE);
				
			if (editLytDialog != null && editLytDialog.isShowing()) {

				if (extraShow) {

					refreshEmojiLyt();
					quoteEmojiLyt.setVisibility(View.VISIBLE);

					hideSoftInput();

					// The keyboard is bound to the dialog's window, so it is also hidden through
					// that window's token.
					if (SoftInputUtil.isSoftShowing(mActivity)) {
						InputMethodManager imm = (InputMethodManager) mActivity
								.getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(editLytDialog.getWindow()
								.getDecorView().getWindowToken(), 0);
					}

				}
			} else {
				editDialogFlag = 3;

				hideSoftInput();

				MyBottomLytListener listener = new MyBottomLytListener();
				View mView = mActivity.getLayoutInflater().inflate(
						R.layout.edit_chat_bottom_dialog, null);

				int topHideImgPW = (int) (screenWidth * 0.03f);
				int topHideImgPH = (int) (screenWidth * 0.025f);

				ImageView topHideImg = (ImageView) mView
						.findViewById(R.id.dialog_chat_bottom_hide_btn);

				ViewGroup.MarginLayoutParams topHideImgParams = (ViewGroup.MarginLayoutParams) topHideImg
						.getLayoutParams();
				topHideImgParams.height = (int) (screenWidth * 0.07f);
				topHideImgParams.width = (int) (screenWidth * 0.12f);
				topHideImgParams.topMargin = (int) (screenWidth * 0.066f)
						+ titleMarginTop;
				topHideImg.setLayoutParams(topHideImgParams);
				topHideImg.setPadding(topHideImgPW, topHideImgPH,
						topHideImgPW, topHideImgPH);
				topHideImg.setVisibility(View.VISIBLE);

				int i1 = (int) (screenWidth * 0.13f);

				TextView titleTxt = (TextView) mView
						.findViewById(R.id.dialog_chat_bottom_title_txt);
				TextView titleDescTxt = (TextView) mView
						.findViewById(R.id.dialog_chat_bottom_title_desc_txt);
				titleTxt.setVisibility(View.GONE);
				titleDescTxt.setVisibility(View.GONE);

				// These locals share names with fields of this class. The fields are not assigned
				// here.
				LinearLayout editLyt = (LinearLayout) mView
						.findViewById(R.id.dialog_chat_bottom_edit_lyt);
				LinearLayout editContainer = (LinearLayout) editLyt
						.findViewById(R.id.dialog_chat_bottom_edit_container);
				ViewGroup.MarginLayoutParams editContainerParams = (ViewGroup.MarginLayoutParams) editContainer
						.getLayoutParams();
				editContainerParams.setMargins((int) (screenWidth * 0.02f),
						(int) (screenWidth * 0.05f), 0,
						(int) (screenWidth * 0.05f));
				editContainer.setLayoutParams(editContainerParams);

				int emojiBtnL = (int) (screenWidth * 0.09f);
				int emojiBtnP = (int) (screenWidth * 0.022f);
				int btnMB = (int) (screenWidth * 0.05f);

				ImageButton emojiBtn = (ImageButton) editContainer
						.findViewById(R.id.dialog_chat_bottom_emoji_btn);
				ViewGroup.MarginLayoutParams emojiBtnParams = (ViewGroup.MarginLayoutParams) emojiBtn
						.getLayoutParams();
				emojiBtnParams.width = emojiBtnL;
				emojiBtnParams.height = emojiBtnL;
				emojiBtnParams.setMargins((int) (screenWidth * 0.015f), 0,
						(int) (screenWidth * 0.015f), btnMB);
				emojiBtn.setLayoutParams(emojiBtnParams);
				emojiBtn.setPadding(emojiBtnP, emojiBtnP, emojiBtnP, emojiBtnP);
				emojiBtn.setOnClickListener(listener);

				mEditDiscussText = (EditText) editContainer
						.findViewById(R.id.dialog_chat_bottom_edittxt);
				int mEditTextP = (int) (screenWidth * 0.03f);
				ViewGroup.MarginLayoutParams mEditDiscussTextParams = (ViewGroup.MarginLayoutParams) mEditDiscussText
						.getLayoutParams();
				mEditDiscussTextParams.width = (int) (screenWidth * 0.72f);
				// The height is whatever is left of the screen after the title offset, the
				// navigation bar, the keyboard block and 15% of the width, plus
				// editTxtExtraLengthOfTarget30. For example, width 1080, height 2340, title 80,
				// bar 130, block 800 and extra 0 gives 2340-80-130-800-162 = 1168 px. The result
				// must stay positive, because -1 and -2 would be read as MATCH_PARENT and
				// WRAP_CONTENT.
				mEditDiscussTextParams.height = screenHeight
						- titleMarginTop
						- navigationBarH
						- keyBoardBlockH
						- ((int) (screenWidth * 0.15f))+editTxtExtraLengthOfTarget30;
				mEditDiscussTextParams.setMargins(0, 0, 0, 0);
				mEditDiscussText.setLayoutParams(mEditDiscussTextParams);
				mEditDiscussText.setPadding(
						(int) (screenWidth * 0.033f), mEditTextP,
						(int) (screenWidth * 0.033f), mEditTextP);
				mEditDiscussText.setLineSpacing(screenWidth * 0.015f, 1.0f);

				// editTxtSize is in pixels, not sp, so it is not scaled by the user's font
				// setting.
				mEditDiscussText.setTextSize(TypedValue.COMPLEX_UNIT_PX, editTxtSize);
				mEditDiscussText 
						.setHint(mActivity.getString(R.string.input_chat_text));				
				// At most 9 line breaks can be typed with the enter key.
				mEditDiscussText.setOnEditorActionListener(new MyOnEditorActionListener(mEditDiscussText,9));
				

				submitDiscussBtn = (ImageButton) editContainer
						.findViewById(R.id.dialog_chat_bottom_edittxt_send);
				// The button is 6.8% of the width plus a fixed 20 px. For example, a width of 1080
				// gives 73 + 20 = 93 px.
				int submitL = ((int) (screenWidth * 0.068f))+20;
				int submitP = (int) (screenWidth * 0.026f);

				ViewGroup.MarginLayoutParams submitDiscussBtnParams = (ViewGroup.MarginLayoutParams) submitDiscussBtn
						.getLayoutParams();
				submitDiscussBtnParams.width = submitL;
				submitDiscussBtnParams.height = submitL;
				submitDiscussBtnParams.setMargins((int) (screenWidth * 0.023f),
						0, 0, btnMB);
				submitDiscussBtn.setLayoutParams(submitDiscussBtnParams);
				submitDiscussBtn.setPadding(submitP, submitP, submitP, submitP);
				submitDiscussBtn
						.setOnClickListener(new MySendBigEditMsgListener());
				submitDiscussBtn.setAlpha(0.9f);

				String content = mEditMsgText.getEditableText().toString();
				mEditDiscussText.setText(content);
			
				// getSelectionStart() is -1 when the small box has no cursor, and setSelection
				// then throws. The error is swallowed and the cursor stays where setText left it.
				try {
					int selection1 = mEditMsgText.getSelectionStart();
					int selection2 = mEditMsgText.getSelectionEnd();
					mEditDiscussText.setSelection(selection1, selection2);
				} catch (Exception e) {
				}

				// The mirror listener is attached only after the text and selection are seeded.
				// Attached earlier, the seeding would write the same text straight back into
				// mEditMsgText.
				mEditDiscussText.addTextChangedListener(new BigEditChangedListener());

				mEditDiscussText.setOnClickListener(listener);

				mView.setBackgroundColor(0xfff5f5f5);
				quoteEmojiLyt = (LinearLayout) mView
						.findViewById(R.id.dialog_chat_bottom_emoji_lyt);
				ViewGroup.MarginLayoutParams emojiLytParams = (ViewGroup.MarginLayoutParams) quoteEmojiLyt
						.getLayoutParams();
				// The emoji panel is exactly as tall as the keyboard block, so switching between
				// keyboard and emoji panel keeps the edit box in place.
				emojiLytParams.height = keyBoardBlockH;
				quoteEmojiLyt.setLayoutParams(emojiLytParams);

				int hideImgPW = (int) (screenWidth * 0.03f);
				int hideImgPH = (int) (screenWidth * 0.025f);

				RelativeLayout emojkiTopLyt = (RelativeLayout) quoteEmojiLyt
						.findViewById(R.id.dialog_chat_bottom_emoji_top_lyt);

				ViewGroup.MarginLayoutParams emojkiTopLytParams = (ViewGroup.MarginLayoutParams) emojkiTopLyt
						.getLayoutParams();
				emojkiTopLytParams.topMargin = (int) (screenWidth * 0.0f);
				emojkiTopLytParams.bottomMargin = ((int) (screenWidth * 0.066f)) ;
				emojkiTopLyt.setLayoutParams(emojkiTopLytParams);

				ImageView hideImg = (ImageView) emojkiTopLyt
						.findViewById(R.id.dialog_chat_bottom_emoji_hide_btn);

				ViewGroup.MarginLayoutParams hideImgParams = (ViewGroup.MarginLayoutParams) hideImg
						.getLayoutParams();
				hideImgParams.height = ((int) (screenWidth * 0.07f));
				hideImgParams.width = (int) (screenWidth * 0.12f);
				hideImg.setLayoutParams(hideImgParams);

				hideImg.setPadding(hideImgPW, hideImgPH, hideImgPW, hideImgPH);

				hideImg.setOnClickListener(listener);

				// INVISIBLE rather than GONE, so the button keeps its space in the top row.
				hideImg.setVisibility(View.INVISIBLE);

				topHideImg.setOnClickListener(listener);

				int topBtnL = (int) (screenWidth * 0.1f);
				int topBtnM = (int) (screenWidth * 0.3f);
				int topBtnP = (int) (screenWidth * 0.02f);

				ImageButton softInputBtn = (ImageButton) emojkiTopLyt
						.findViewById(R.id.dialog_chat_bottom_soft_input_btn);
				ImageButton deleteEmojiBtn = (ImageButton) emojkiTopLyt
						.findViewById(R.id.dialog_chat_bottom_delete_word_btn);

				softInputBtn.setOnClickListener(listener);

				deleteEmojiBtn.setClickable(true);
				deleteEmojiBtn.setOnTouchListener(new DeleteTxtBtnTouchListener(
						mEditDiscussText, mActivity));

				ViewGroup.MarginLayoutParams deleteEmojiBtnParams = (ViewGroup.MarginLayoutParams) deleteEmojiBtn
						.getLayoutParams();
				deleteEmojiBtnParams.width = topBtnL;
				deleteEmojiBtnParams.height = topBtnL;
				deleteEmojiBtnParams.rightMargin = topBtnM;
				deleteEmojiBtn.setLayoutParams(deleteEmojiBtnParams);

				ViewGroup.MarginLayoutParams softInputBtnParams = (ViewGroup.MarginLayoutParams) softInputBtn
						.getLayoutParams();
				softInputBtnParams.width = topBtnL;
				softInputBtnParams.height = topBtnL;
				softInputBtnParams.leftMargin = topBtnM;
				softInputBtn.setLayoutParams(softInputBtnParams);

				softInputBtn
						.setImageDrawable(PressedButtonUtil
								.pressedButtonDrawableC(R.drawable.soft_input,
										mActivity));
				deleteEmojiBtn
						.setImageDrawable(PressedButtonUtil
								.pressedButtonDrawableC(R.drawable.delete_emoji,
										mActivity));

				softInputBtn.setPadding(topBtnP, topBtnP, topBtnP, topBtnP);
				deleteEmojiBtn.setPadding(topBtnP, topBtnP, topBtnP, topBtnP);

				softInputBtn.setAlpha(0.62f);
				deleteEmojiBtn.setAlpha(0.5f);

				// The list gets the panel height minus its top row. For example, 800 -
				// (int)(1080*0.166) = 800 - 179 = 621 px.
				int emojiPullLytH = keyBoardBlockH
						- ((int) (screenWidth * 0.166f));
				
				PullRefreshLinearLayout emojiPullLyt = (PullRefreshLinearLayout) quoteEmojiLyt
						.findViewById(R.id.dialog_chat_bottom_emoji_pull_lyt);
				
				// Lifts the emoji list above the navigation bar when needFillBottomLyt asks for
				// it.
				if (PhoneSystemUtil.needFillBottomLyt(mActivity, screenWidth)) {
					ViewGroup.MarginLayoutParams mainLytParams = (ViewGroup.MarginLayoutParams) emojiPullLyt
							.getLayoutParams();
					mainLytParams.bottomMargin = mActivity.navigationBarH;
					emojiPullLyt.setLayoutParams(mainLytParams);
				}
				
				emojiPullLyt.setHeadMode(5, screenWidth,
						emojiPullLytH);
				
				
				ListView emojiListVw = (ListView) emojiPullLyt
						.findViewById(R.id.dialog_chat_bottom_emoji_listview);
				ViewGroup.MarginLayoutParams emojiListVwParams = (ViewGroup.MarginLayoutParams) emojiListVw
						.getLayoutParams();
				emojiListVwParams.height = emojiPullLytH;
				emojiListVw.setLayoutParams(emojiListVwParams);

				ArrayList<EmojiUtil.EmojiLineInfo> mEmojiData = EmojiUtil
						.getEmojiLineInfo(mActivity, myPhone);
				// This local adapter is separate from the myEmojiViewAdapter field, which keeps
				// its old value.
				SysEmojiViewAdapter myEmojiViewAdapter = new SysEmojiViewAdapter(
						mEmojiData, mActivity);
				myEmojiViewAdapter.setEmojiListener(new MyBurnMsgEmojiListener());
				emojiListVw.setAdapter(myEmojiViewAdapter);
				emojiListVw.setOnScrollListener(new MyOnScrollBufferAnimListener(
						emojiPullLyt));
				emojiListVw.setDividerHeight(0);
				// The emoji panel is made visible before show(), so it appears with the first
				// frame.
				if (extraShow) {
					quoteEmojiLyt.setVisibility(View.VISIBLE);
				}
				editLytDialog = new Dialog(mActivity,
						R.style.subview_dialog);
				editLytDialog.setContentView(mView);
				editLytDialog.setCanceledOnTouchOutside(true);
				editLytDialog.setCancelable(true);


				editLytDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {

					}
				});
				editLytDialog
						.setOnDismissListener(new DialogInterface.OnDismissListener() {

							@Override
							public void onDismiss(DialogInterface dialog) {
								// Every way of closing the dialog ends here, whether by sending,
								// the back key or a touch outside.
								myHandler.sendEmptyMessage(MSG_BURN_DIALOG_DISMISS);
							}
						});
				// Size and gravity are applied to the window after show(): full screen width and
				// height, anchored at the bottom.
				editLytDialog.show();
				editWindow = editLytDialog.getWindow();
				WindowManager.LayoutParams lp = editWindow.getAttributes();

				lp.width = screenWidth;
				lp.gravity = Gravity.BOTTOM;
				lp.height = ViewGroup.LayoutParams.MATCH_PARENT;

				editWindow.setAttributes(lp);

				// setStatusBarColor exists only from API 21. The light status bar flag takes
				// effect only from API 23.
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
					try {
						editWindow
								.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
						editWindow
								.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
						editWindow.getDecorView().setSystemUiVisibility(
								View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
										| View.SYSTEM_UI_FLAG_LAYOUT_STABLE
										| View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
						editWindow
								.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
						editWindow.setStatusBarColor(Color.TRANSPARENT);
					} catch (Exception e) {

					}
				}

				// With pan, the keyboard shifts the window instead of resizing it, so the computed
				// edit height stays as set.
				editWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

				editWindow
						.setWindowAnimations(R.style.dialogWindowAnim3);
				mEditDiscussText.requestFocus();

				// opens the soft keyboard after the dialog is laid out, unless the emoji panel is shown
				class MyRunnable implements Runnable {

					boolean showEmoji;

					MyRunnable(boolean showEmoji) {
						this.showEmoji = showEmoji;
					}

					@Override
					public void run() {
						if (!showEmoji) {
							InputMethodManager imm = (InputMethodManager) mActivity
									.getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.showSoftInput(mEditDiscussText,
									InputMethodManager.SHOW_IMPLICIT);

							blockVwParams.height = chatKeyBoardBlockH;
							blockVw.setLayoutParams(blockVwParams);
						}
					}

				}

				// The 300 ms delay lets the dialog window attach before the keyboard is requested.
				// With extraShow the emoji panel takes the keyboard's place, so neither the
				// keyboard nor the block view is touched.
				mEditDiscussText.postDelayed(new MyRunnable(extraShow), 300);
				
			}
		} catch (Exception e) {

		}

	}
	
	/**
	 * Builds a bottom sheet with 2 rows of 3 buttons, where num = i*3+j runs from 0 to 5. Each
	 * button passes its function code to MyExtraFunctionListener.
	 */
	private void showExtraFuncDialog() {
		try {
			float optionTxtSize;
			// Text size scales with screen width for appTxtSize values 1 to 3. Any other value
			// uses the largest factor. On a 1080-px-wide screen this gives 34.02, 35.64, 37.26 or
			// 38.88 px.
			if(MyApplication.appTxtSize==1) {
				optionTxtSize=screenWidth*0.0315F;
			}else if(MyApplication.appTxtSize==2) {
				optionTxtSize=screenWidth*0.0330F;
			}else if(MyApplication.appTxtSize==3) {
				optionTxtSize=screenWidth*0.0345F;
			}else {
				optionTxtSize=screenWidth*0.0360F;
			}
			Dialog mDialog = new Dialog(mActivity,R.style.bottom_dialog);
			MyVwTouchListener mMyVwTouchListener=new MyVwTouchListener(mDialog, screenWidth);
			View mView=LayoutInflater.from(mActivity).inflate(R.layout.dialog_show_options,null,true);
			mView.setClickable(true);
			mView.setOnTouchListener(mMyVwTouchListener);
			mView.setBackgroundResource(R.drawable.dialog_bg12);
			int containerMT=(int) (screenWidth*0.166F),containerMB=(int) (screenWidth*0.188F);
			LinearLayout.LayoutParams btnOuterContainerParams;
			LinearLayout.LayoutParams btnContainerParams;
			LinearLayout container=(LinearLayout)mView.findViewById(R.id.dialog_show_options_container);
			ViewGroup.MarginLayoutParams containerParams=(ViewGroup.MarginLayoutParams)container.getLayoutParams();
			containerParams.setMargins(0, containerMT, 0, containerMB);
			container.setLayoutParams(containerParams);
			int lytMW=(int)(screenWidth*0.06F),imgL=(int)(screenWidth*0.09F),imgMB=(int)(screenWidth*0.03F),num;
			ImageView imgIcon;
			LinearLayout.LayoutParams imgIconParams;
			TextView txtvw; 
			LinearLayout.LayoutParams txtvwParams;
			int txtColor=-9144190;
			LinearLayout btnContainer;
			LinearLayout btnOuterContainer;
			for(int i=0;i<2;i++) {
				btnOuterContainer=new LinearLayout(mActivity);
				btnOuterContainerParams=new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				btnOuterContainerParams.gravity=Gravity.CENTER_HORIZONTAL;
				// The first row gets a top margin of 0. The second row gets 10% of the screen
				// width, truncated before multiplying by i.
				btnOuterContainerParams.topMargin=(int) (screenWidth*0.1F)*i;
				btnOuterContainer.setLayoutParams(btnOuterContainerParams);
				container.addView(btnOuterContainer);
				for(int j=0;j<3;j++) {
					num=i*3+j;
					btnContainer=new LinearLayout(mActivity);
					btnContainer.setOrientation(LinearLayout.VERTICAL);
					btnContainerParams=new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					btnContainerParams.setMargins(lytMW, 0, lytMW, 0);
					btnContainer.setLayoutParams(btnContainerParams);
					imgIcon=new ImageView(mActivity);
					imgIconParams=new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					imgIconParams.width=imgL;
					imgIconParams.height=imgL;
					imgIconParams.gravity=Gravity.CENTER_HORIZONTAL;
					imgIconParams.setMargins(0, 0, 0, imgMB);
					imgIcon.setLayoutParams(imgIconParams);
					imgIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
					btnContainer.addView(imgIcon);
					txtvw=new TextView(mActivity);
					txtvw.setTextSize(TypedValue.COMPLEX_UNIT_PX,optionTxtSize);
					txtvw.setTextColor(txtColor);
					txtvw.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));	
					txtvwParams=new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					txtvwParams.gravity=Gravity.CENTER_HORIZONTAL;
					txtvw.setLayoutParams(txtvwParams);
					btnContainer.setOnTouchListener(mMyVwTouchListener);
					switch(num) {
					case 0:
						txtvw.setText("拍摄视频");
						imgIcon.setImageResource(R.drawable.chat_extra_func2);
						btnContainer.setOnClickListener(new MyExtraFunctionListener(mDialog, 2));
						break;
					case 1:
						int p=(int) (screenWidth*0.006F);
						imgIcon.setPadding(p, p, p, p);
						txtvw.setText("错题笔记");
						imgIcon.setImageResource(R.drawable.chat_extra_func5);
						btnContainer.setOnClickListener(new MyExtraFunctionListener(mDialog, 5));
						break;
					case 2:
						txtvw.setText("发送文件");
						imgIcon.setImageResource(R.drawable.chat_extra_func6);
						btnContainer.setOnClickListener(new MyExtraFunctionListener(mDialog, 6));
						break;
					case 3:
						txtvw.setText("消息收藏");
						imgIcon.setImageResource(R.drawable.chat_extra_func3);
						btnContainer.setOnClickListener(new MyExtraFunctionListener(mDialog, 3));
						break;
					case 4:
						int p1=(int) (screenWidth*0.006F);
						imgIcon.setPadding(p1, p1, p1, p1);
						txtvw.setText("文本翻译");
						imgIcon.setImageResource(R.drawable.chat_extra_func4);
						btnContainer.setOnClickListener(new MyExtraFunctionListener(mDialog, 4));
						break;
					case 5:
						// This slot is INVISIBLE rather than GONE so it still takes up space and
						// the second row lines up with the first.
						txtvw.setText("空白内容");
						imgIcon.setImageResource(R.drawable.chat_extra_func6);
						btnContainer.setOnClickListener(new MyExtraFunctionListener(mDialog, 6));
						btnContainer.setVisibility(View.INVISIBLE);
						break;
					}
					btnContainer.addView(txtvw);
					btnOuterContainer.addView(btnContainer);
				}
			}
			mDialog.setContentView(mView);
			mDialog.setCanceledOnTouchOutside(true);
			mDialog.setCancelable(true);
			mDialog.show();
			// Window attributes are set after show(), making the sheet full width and anchored to
			// the bottom.
			final Window w = mDialog.getWindow();
			WindowManager.LayoutParams lp = w.getAttributes();
			lp.width=(int) (screenWidth*1.0F);
			lp.gravity = Gravity.BOTTOM; 
			w.setAttributes(lp);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {  
				try {
					w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
					w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);     
					w.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
	                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
	                        | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);   
					// With a translucent navigation bar, content draws underneath it. Adding
					// navigationBarH to the bottom margin keeps the buttons above the bar.
					w.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);  
					containerParams.setMargins(0, containerMT, 0, navigationBarH+containerMB);
					container.setLayoutParams(containerParams);
				}catch (Exception e) {}
			}
			w.setWindowAnimations(R.style.dialogWindowAnim3);
		}catch (Exception e) {}
	}
 	/**
 	 * Returns true if any message is a type 4 message that is not recalled and has MSM_STATUS_SUCCESS. An
 	 * empty list gives false.
 	 */
 	private boolean withImg() {
  		boolean withImg=false;
  		ActivityMsgInfo mActivityMsgInfo;
  		for(int i=0;i<msgData.size();i++) {
  			mActivityMsgInfo=msgData.get(i);
  			if(mActivityMsgInfo.getContentType()==4&&!mActivityMsgInfo.getIsRecall()&&mActivityMsgInfo.getStatus()==ActivityMsgInfo.MSM_STATUS_SUCCESS) {
  				withImg=true;
  				break;
  			}
  		}
  		return withImg;
  	}
  	/**
  	 * Same check as withImg, but for content type 5.
  	 */
  	private boolean withLocation() {
  		boolean withLocation=false;
  		ActivityMsgInfo mActivityMsgInfo;
  		for(int i=0;i<msgData.size();i++) {
  			mActivityMsgInfo=msgData.get(i);
  			if(mActivityMsgInfo.getContentType()==5&&!mActivityMsgInfo.getIsRecall()&&mActivityMsgInfo.getStatus()==ActivityMsgInfo.MSM_STATUS_SUCCESS) {
  				withLocation=true;
  				break;
  			}
  		}
  		return withLocation;
  	}
	/**
	 * MyApplication.isShowingDialog blocks repeat taps. The flag task is scheduled 333 ms later,
	 * whether permission was requested or the camera was started. Request code 8 is used for both
	 * the permission request and the capture result.
	 */
	private void intentToCamera() {
		try{
			if(!MyApplication.isShowingDialog){
				MyApplication.isShowingDialog=true;
				if(!PermissionsUtil.ifCameraPermissionGranted(mActivity)){
					PermissionsUtil.requestCameraPermission(mActivity,PermissionsUtil.RC_REQUEST_CAMERA_PERMISSIONS,screenWidth);
				}else {
					Intent imageCaptureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					Uri uri;
					// Any earlier temp photo is deleted so a leftover file cannot be mistaken for
					// the new capture.
					mFilePhoto= new File(mActivity.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "/.chatTemp.png"); 
		  			if (mFilePhoto.exists()) {
						mFilePhoto.delete();
					}
		  			if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.N) {
		  				imageCaptureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		  				uri = FileProvider.getUriForFile(mActivity,"com.melvitro.memory.fileprovider", mFilePhoto);
					}else {
						uri = Uri.fromFile(mFilePhoto);
					}
					imageCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
					mActivity.startActivityForResult(imageCaptureIntent, MyParamsUtil.RC_OPEN_CAMERA_FOR_ACTIVITY_CHAT);
				}
				MyApplication.SHOW_DIALOG_FLAG_TIMER.schedule(new MyApplication.SetShowDialogFlagTimeTask(), 333); 
			}
		}catch (Exception e) {MyApplication.isShowingDialog = false;}
	}
	/**
	 * The message is first stored locally with MSM_STATUS_SENDING and shown, then sent over the socket with
	 * the same localId and unique flag. This lets a later status update find the row.
	 */
	private void clickEmoji(UsrEmojiInfo mUsrEmojiInfo) {
		 try {
	    	 if(MyNetWorkUtil.isNetworkAvailable(mActivity)) {
	    		 if(isEventMember) {
	    			 if(myInfo!=null) {
	    				String uniqContentFlag=NumUtil.getChatContentUniqueFlag();
	    				String imgName=mUsrEmojiInfo.getEmojiName();
		    			// A leading dot is stripped for the socket message and added back for the
		    			// stored content. An empty emoji name throws here, and the catch below
		    			// shows the exception message as a toast.
		    			if(".".equals(imgName.substring(0,1))){
		    				imgName=imgName.substring(1,imgName.length());
		    			}
		    			int contentType=0;
		    			// Emoji type 1 maps to content type 14 and type 2 maps to 13. Any other
		    			// type stays 0.
		    			if(1==mUsrEmojiInfo.getEmojiType()) {
		    				contentType=14;
		    			}else if(2==mUsrEmojiInfo.getEmojiType()) {
		    				contentType=13;
		    			}
		    			ActivityMsgInfo mActivityMsgInfo=new ActivityMsgInfo(-1,myInfo,"",new SimpleDateFormat("yyyyMMddHHmmss",Locale.getDefault()).format(new Date()),false,contentType,"."+imgName,mUsrEmojiInfo.getEmojiUrl(),"","",0,0);
	    				mActivityMsgInfo.setIsRecall(false);
	    				mActivityMsgInfo.setStatus(ActivityMsgInfo.MSM_STATUS_SENDING);
	    				mActivityMsgInfo.setUniqueFlag(uniqContentFlag);
	    				int localId=ActivityMsgHelper.addMyActivityMsg(mActivity, myPhone, myActivityInfo.getInvitationId(), mActivityMsgInfo);
	    				msgData=ActivityMsgHelper.getActivityMsg(mActivity, myPhone, myActivityInfo.getInvitationId(), msgData, -1);
	    				msgAdapter.notifyDataSetChanged();
	    				scrollToEndFuc();
	    				mPullLyt.refreshPull();
	    				mySocketClient.sendActivityEmoji(myPhone,otherPhones, myActivityInfo.getInvitationId(),imgName,mUsrEmojiInfo.getEmojiType(), localId, uniqContentFlag);
	    				// Refresh ticks at 1 s and 5 s redraw the list after the send.
	    				sendMsgTimer.schedule(new MyTimerTask(),1000);
	    				sendMsgTimer.schedule(new MyTimerTask(),5000);
	    			 }
	    		 }else {
	    			 // EVENT_FLAG_GROUP and EVENT_FLAG_USR_GROUP get a different "not a member" message from the other
	    			 // flags.
	    			 if(myActivityInfo.getEventFlag()==MyActivityInfo.EVENT_FLAG_GROUP||myActivityInfo.getEventFlag()==MyActivityInfo.EVENT_FLAG_USR_GROUP) {
	    				 MyToastUtil.showToast(mActivity,mActivity.getString(R.string.not_chat_event_member),screenWidth);
		    		 }else {
		    			 MyToastUtil.showToast(mActivity,mActivity.getString(R.string.not_event_member),screenWidth);
		    		 }
	    		 }
	    	 }else {
				MyToastUtil.showToast(mActivity,mActivity.getString(R.string.network_unusable),screenWidth);
			 }
		}catch (Exception e) {
			MyToastUtil.showToast(mActivity,e.getMessage(),screenWidth);
		}
	}
	/**
	 * When exists is true, nothing is uploaded and only the stored video name goes over the
	 * socket. Otherwise a JPEG thumbnail and the mp4 are uploaded under the same base name, and
	 * the socket message carries the thumbnail name.
	 */
	private void putVideo2Server(final int localId,final String videoPath,final Bitmap bmp,final String name,final String key1,final String key2,final String myPhoneParam,final String otherPhoneParam,final String eventId,final boolean exists,final String existsVideoName,final String existsVideoUrl,final String md5,final String uniqFlag) {
		ByteArrayOutputStream output=null;
		try {
		    if(exists) {
		    	mySocketClient.sendActivityVideo(otherPhoneParam,eventId,existsVideoName,md5,uniqFlag,localId);
		    }else {
		    	String imgName=name+".jpg";
			    String videoName=name+".mp4";
		    	output = new ByteArrayOutputStream();
	            bmp.compress(Bitmap.CompressFormat.JPEG, 100, output);
	            BaiduBosStorageUtil mSaveImageUtil=new BaiduBosStorageUtil();
	    		BosClient client;
	    		// Custom keys are used only when both are non-empty. Otherwise the client is
	    		// created without them.
	    		if(!key1.isEmpty()&&!key2.isEmpty()){
	    			client=mSaveImageUtil.createBosClient("bj.bcebos.com",key1,key2);
	    		}else{
	    			client=mSaveImageUtil.createBosClient("bj.bcebos.com");
	    		}
	    		mSaveImageUtil.putObject(client, imgName, output.toByteArray(),"event2");
	    		mSaveImageUtil.putFile(client,videoName,new File(videoPath),"event2");
	    		mySocketClient.sendActivityVideo(otherPhoneParam,eventId,imgName,md5,uniqFlag,localId);
		    }
	    }catch (Exception e) {
			// Any failure marks the local message with MSM_STATUS_FAILED and posts MSG_NOTIFY so the list
			// redraws.
			msgData=ActivityMsgHelper.setChatMsgStatus(mActivity, myPhone, eventId, localId, ActivityMsgInfo.MSM_STATUS_FAILED, msgData);
			myHandler.sendEmptyMessage(MSG_NOTIFY);
		}finally{
			if(output!=null){
				try{
					output.close();
				}catch(Exception e){}
			}
		}
	}
	/**
	 * sendImgLock keeps image uploads one at a time. The 60-second task posts a refresh even if
	 * the upload hangs.
	 */
	private void put2Server(final int localId,final Bitmap bmp,final String imgName,final String key1,final String key2,final String myPhoneParam,final String otherPhoneParam,final String eventId,final String uniqContentFlag) {
		ByteArrayOutputStream output=null;
		try {
			sendImgLock.lock();
			new Timer().schedule(new MyTimerTask(),60000);
			output = new ByteArrayOutputStream();
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, output);
            BaiduBosStorageUtil mSaveImageUtil=new BaiduBosStorageUtil();
    		BosClient client;
    		if(!key1.isEmpty()&&!key2.isEmpty()){
    			client=mSaveImageUtil.createBosClient("bj.bcebos.com",key1,key2);
    		}else{
    			client=mSaveImageUtil.createBosClient("bj.bcebos.com");
    		}
    		mSaveImageUtil.putObject(client, imgName, output.toByteArray(),"event2");
    		mySocketClient.sendActivityImgBmp(myPhoneParam, otherPhoneParam, eventId, imgName, uniqContentFlag, localId);
    	}catch (Exception e) {
    		// A failed upload or socket send marks the local row with MSM_STATUS_FAILED, the same failure
    		// status used by putVideo2Server.
    		msgData=ActivityMsgHelper.setChatMsgStatus(mActivity, myPhone, eventId, localId, ActivityMsgInfo.MSM_STATUS_FAILED, msgData);
			myHandler.sendEmptyMessage(MSG_NOTIFY);
    	}finally{
			try{
				// The lock is released before the stream is closed. An exception from close cannot
				// skip the unlock, because it is swallowed in the same block.
				sendImgLock.unlock();
				if(output!=null){
					output.close();
				}
			}catch(Exception e){}
		}
	}
	private void put2Local(final Bitmap bmp,final String imgName) {
		HandleLocalBitmap.putChatBmp2Local(mActivity, bmp, imgName, Bitmap.CompressFormat.PNG,true);
	}
	private void putVideo2Local(final String videoUrl,final String videoPath) {
		// The cache name is "." plus the MD5 of the video URL plus ".mp4", so one URL always maps
		// to one cached file. A ".tmp" sibling is passed alongside the final name.
		String localFileName="."+MyAppSecurityUtil.getStringMD5(videoUrl)+".mp4";
		String localFileNameTmp=localFileName+".tmp";
		MyFileUtil.copyfile(new File(videoPath),new File(mActivity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS),"/"+localFileNameTmp),new File(mActivity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS),"/"+localFileName));
	}
	/**
	 * Slides the extra panel up by length pixels. Its bottomMargin runs from -sendExtraContainerH
	 * (hidden) to 0 (fully shown) and is capped at 0. For example, with a height of 600, a margin
	 * of -600 and a step of 200, the margin becomes -400. emojiContainerAnim stays true until the
	 * margin reaches 0.
	 */
	private void upExtraContainer(int length) {
		try {
			emojiContainerAnim=true;
			int b=sendExtraContainerParams.bottomMargin+length;
			if(b>0) {b=0;}
			sendExtraContainerParams.bottomMargin=b;
			sendExtraContainer.setLayoutParams(sendExtraContainerParams);
			// With more than 10 messages, the list is pushed up by the same step so the newest
			// messages stay above the panel. With 10 or fewer, the list is reset to top margin 0
			// and full height instead.
			if(msgData.size()>10) {
	  			if(mPullLytParams.topMargin>-sendExtraContainerH) {
		  			mPullLytParams.topMargin-=length;
				}else {
					mPullLytParams.topMargin=-sendExtraContainerH;
				}
	  			mPullLyt.setLayoutParams(mPullLytParams);
	  		}else {
	  			if(mPullLytParams.topMargin!=0||(mPullLytParams.height!=LinearLayout.LayoutParams.MATCH_PARENT)) {
	  				mPullLytParams.topMargin=0;
	  				mPullLytParams.height=LinearLayout.LayoutParams.MATCH_PARENT;
	  				mPullLyt.setLayoutParams(mPullLytParams);
		  		}
	  		}
			if(b==0){
				emojiContainerAnim=false;
			}
		}catch (Exception e) {}
	}
	/**
	 * Reverse of upExtraContainer. The margin is lowered by length and floored at
	 * -sendExtraContainerH, and the animation flag clears only when that floor is reached.
	 */
	private void downExtraContainer(int length) {
		try {
			emojiContainerAnim=true;
			int b=sendExtraContainerParams.bottomMargin-length;
			if(b<-sendExtraContainerH) {b=-sendExtraContainerH;}
			sendExtraContainerParams.bottomMargin=b;
			sendExtraContainer.setLayoutParams(sendExtraContainerParams);
			if(msgData.size()>10) {
	  			if(mPullLytParams.topMargin<0) {
		  			mPullLytParams.topMargin+=length;
				}else {
					mPullLytParams.topMargin=0;
				}
	  			mPullLyt.setLayoutParams(mPullLytParams);
	  		}else {
	  			if(mPullLytParams.topMargin!=0||(mPullLytParams.height!=LinearLayout.LayoutParams.MATCH_PARENT)) {
	  				mPullLytParams.topMargin=0;
	  				mPullLytParams.height=LinearLayout.LayoutParams.MATCH_PARENT;
	  				mPullLyt.setLayoutParams(mPullLytParams);
		  		}
	  		}
			if(b==-sendExtraContainerH){
				emojiContainerAnim=false;
			}
		}catch (Exception e) {}
	}

	/**
	 * Makes the member strip scroll only when its content is wider than the visible width, where
	 * it needs a pull animation.
	 */
	private void setHsvLyt() {
		try {
			// One slot of usrInfoW per member. The organizer of an event that needs agreement gets
			// one extra slot for the button added by fillMemberInfoButton. For example, with
			// usrInfoW 120 and 5 members the width is 600, or 720 with the extra slot. Against
			// hsvW 700, only the 720 case scrolls.
			int hsvContentW = usrInfoW * memberCount;
			if (myPhone.equals(myActivityInfo.getOrganizer().getPhone())
					&& myActivityInfo.getNeedAgreement() == 1) {
				hsvContentW += usrInfoW;
			}
			if (hsvContentW > hsvW) {
				memberHoriScrollView.setPullAnim(memberContainer, hsvContentW,
						hsvW);
			} else {
				memberHoriScrollView.setPullAnim(false);
			}
		} catch (Exception ignore) {
		}
	}

	/**
	 * Fills the big edit field with a translation. This happens only while the edit dialog is
	 * showing in translation mode (flag 2).
	 */
	private void getTranslatedResult(String result) {
		try {
			if (editDialogFlag == 2 && editLytDialog != null
					&& editLytDialog.isShowing()) {
				// Input filters are cleared before setText, so no earlier filter applies to the
				// translated text.
				mEditDiscussText.setFilters(new InputFilter[] {});
				transFlag = 1;
				mEditDiscussText.setText(result);
				// Kept in its own try so that a failed selection still lets the layout switch
				// below run.
				try {
					mEditDiscussText.setSelection(result.length());
				} catch (Exception ignored) {
				}
				oriTxtLyt.setVisibility(View.VISIBLE);
				languageLyt.setVisibility(View.INVISIBLE);
				// Padding is 2.6% of the screen width. For example, 1080 px gives 28 px.
				int submitP = (int) (screenWidth * 0.026f);
				submitDiscussBtn.setPadding(submitP, submitP, submitP, submitP);
				submitDiscussBtn
						.setBackgroundResource(R.drawable.send_circle_bg);
				submitDiscussBtn.setImageResource(R.drawable.send);
			}
		} catch (Exception ignored) {
		}
	}

	/**
	 * Sends a file message for event members. Other users get a toast instead, with a different
	 * text for EVENT_FLAG_GROUP and EVENT_FLAG_USR_GROUP.
	 */
	private void sendFile(String fileName, String time, String key1, String key2, String md5,
			String fileType, boolean exists, long fileLengthKb) {
		try {
			// The server name is the md5 plus the extension, so identical content maps to the same
			// name. An empty fileType adds no dot.
			String uniqueFileName = md5 + (fileType.isEmpty() ? "" : ("." + fileType));
			String fileUrl = "http://chatfiles.example/"
					+ uniqueFileName;
			if (isEventMember) {
				showUnreadInfo();
				mySocketClient.sendActivityFileMsg(
						myActivityInfo.getInvitationId(), fileName, fileUrl,
						fileLengthKb, otherPhones, exists ? "" : md5);
			} else {
				if (myActivityInfo.getEventFlag() == MyActivityInfo.EVENT_FLAG_GROUP
						|| myActivityInfo.getEventFlag() == MyActivityInfo.EVENT_FLAG_USR_GROUP) {
					MyToastUtil.showToast(mActivity,
							mActivity.getString(R.string.not_chat_event_member),
							screenWidth);
				} else {
					MyToastUtil.showToast(mActivity,
							mActivity.getString(R.string.not_event_member),
							screenWidth);
				}
			}
		} catch (Exception ignored) {
		}
	}

	/**
	 * Handles messages from this dialog's handler by their what code. Any exception ends the
	 * handling of that message silently, so later steps in the same case are skipped.
	 */
	private void handleMy(Message msg) {
		try {
			switch (msg.what) {
			case MSG_SHOW_TOAST:
				MyToastUtil
						.showToast(mActivity, (String) msg.obj, screenWidth);
				break;
			case MSG_SEND_SUCCESSFULLY:
				mEditMsgText.setText("");
				break;
			case MSG_GET_MSG_SUCCESSFULLY:
				try {
					msgAdapter.setOtherPhones(otherPhones);
					if (msg.arg1 == 1) {
						// arg1 == 1 reloads the whole list and scrolls to the end. Otherwise a
						// full load happens only while the list is still empty, and later updates
						// are appended to the tail.
						msgData = ActivityMsgHelper.getActivityMsg(mActivity,
								myPhone, myActivityInfo.getInvitationId(),
								msgData, -1);
						msgAdapter.notifyDataSetChanged();
						mPullLyt.refreshPull();
						scrollToEndFuc();
					} else {
						if (msgData.isEmpty()) {
							msgData = ActivityMsgHelper.getActivityMsg(
									mActivity, myPhone,
									myActivityInfo.getInvitationId(), msgData,
									-1);
							msgAdapter.notifyDataSetChanged();
							mPullLyt.refreshPull();
						} else {
							msgData = ActivityMsgHelper
									.addActivityMsgToTail(mActivity, myPhone,
											myActivityInfo.getInvitationId(),
											msgData);
							msgAdapter.notifyDataSetChanged();
							mPullLyt.refreshPull();
						}
					}
					// The list fades in only the first time it has data. After that it is already
					// visible.
					if (!msgData.isEmpty() && mPullLyt.getVisibility() != View.VISIBLE) {
						AlphaAnimation fadeIn = new AlphaAnimation(0f, 1f);
						fadeIn.setDuration(333);
						mPullLyt.startAnimation(fadeIn);
						mPullLyt.setVisibility(View.VISIBLE);
					}
					// arg2 carries the count of unread new messages. Zero or less hides the hint.
					if (msg.arg2 > 0) {
						unreadLyt.setVisibility(View.VISIBLE);
						unreadTxt.setText(msg.arg2 + "条新消息");
					} else {
						unreadLyt.setVisibility(View.INVISIBLE);
					}
					String activityDateStr = myActivityInfo.getActivityDate();
					String dateStr = ActivityAdapterHelper
							.getDayStrWithYearIfNotThisYear(nowStr,
									activityDateStr)
							+ " "
							+ ActivityAdapterHelper.getDateStr(
									activityDateStr, mActivity, "", false)
							+ " "
							+ MyDateUtil.getTimeOfActivity(myActivityInfo
									.getActivityTime());
					dateTxt.setText(dateStr);
					if (myActivityInfo.getEventFlag() == MyActivityInfo.EVENT_FLAG_GROUP
							|| myActivityInfo.getEventFlag() == MyActivityInfo.EVENT_FLAG_USR_GROUP) {
						mActivity.refreshData4(
								false, false);
					}
					// The own icon is read from the local cache written by runGetMyIcon. The
					// network fetch runs only on a cache miss, and it runs on a separate thread.
					if (myIcon == null && myInfo != null) {
						Bitmap imgIconFromCache = HandleLocalBitmap
								.readImgFile(
										mActivity,
										".usrIcon"
												+ myInfo.getIconName());
						if (imgIconFromCache != null) {
							myIcon = MyBitmapUtil.getRoundIcon(
									imgIconFromCache, mActivity.chatIconL);
						} else {
							new Thread(new GetMyIconRunnable(this)).start();
						}
					}
				} catch (Exception ignored) {
				}
				break;
			case MSG_FILL_MEMBER:
				try {
					// For EVENT_FLAG_COMMON and EVENT_FLAG_STUDY the member strip is rebuilt. Both containers are
					// cleared first so that a repeated message does not duplicate buttons. Any
					// other flag only shows the member count.
					if (myActivityInfo.getEventFlag() == MyActivityInfo.EVENT_FLAG_COMMON
							|| myActivityInfo.getEventFlag() == MyActivityInfo.EVENT_FLAG_STUDY) {
						memberContainer.removeAllViews();
						smallIconLyt.removeAllViews();
						JSONArray memberList = (JSONArray) msg.obj;
						for (int i = 0; i < memberList.length(); i++) {
							JSONObject jo = memberList.getJSONObject(i);
							fillMemberButton(jo);
						}
						refreshOnlineLyt();
						// Fades in only when neither the small icons nor the full member layout is
						// already visible.
						if (smallIconLyt.getVisibility() != View.VISIBLE && memberLyt.getVisibility() != View.VISIBLE) {
							AlphaAnimation fadeIn = new AlphaAnimation(0f, 1f);
							fadeIn.setDuration(333);
							smallIconLyt.startAnimation(fadeIn);
							smallIconLyt.setVisibility(View.VISIBLE);
						}
						if (myPhone.equals(myActivityInfo.getOrganizer()
								.getPhone())
								&& myActivityInfo.getNeedAgreement() == 1) {
							fillMemberInfoButton();
						}
						setHsvLyt();
					} else {
						JSONArray memberList = (JSONArray) msg.obj;
						if (memberList.length() > 0) {
							showMemCountLyt();
							groupMemCountTxt.setText(String.valueOf(memberList
									.length()));
						}
					}
					// Requested in every branch of this case, after the list is applied.
					mySocketClient.getEventChatMemberInfo();
				} catch (Exception ignored) {
				}
				break;
			case MSG_FINISH_REFRESH:
				mPullLyt.finishRefreshing();
				break;
			case MSG_CLEAR_MEMBER:
				otherPhones = "";
				memberContainer.removeAllViews();
				smallIconLyt.removeAllViews();
				onLineLyt.removeAllViews();
				break;
			case MSG_REMOVE_MEMBER_FINISHED:
				boolean isLocalNew = false;
				boolean calIsLocalNew = true;
				boolean isManageForward = false;
				// The last argument is 0 for EVENT_FLAG_GROUP and EVENT_FLAG_USR_GROUP and 1 for any other flag.
				new Thread(new GetMsgRunnable(0, calIsLocalNew,
						this, isLocalNew, ActivityMsgHelper.getMaxActivityMsgId(
								mActivity, myActivityInfo.getInvitationId(),
								myPhone), isManageForward,
						(myActivityInfo.getEventFlag() == MyActivityInfo.EVENT_FLAG_GROUP || myActivityInfo
								.getEventFlag() == MyActivityInfo.EVENT_FLAG_USR_GROUP) ? 0 : 1)).start();
				break;
			case MSG_ADD_EXTRA_MEMBER:
				fillMemberInfoButton();
				break;
			case MSG_UP_EXTRA_CONTAINER:
				upExtraContainer(msg.arg1);
				break;
			case MSG_DOWN_EXTRA_CONTAINER:
				downExtraContainer(msg.arg1);
				break;
			case MSG_GET_ALL_CHAT_USR_INFO:
				new Thread(new GetAllChatUsrInfoRunnable(this)).start();
				break;
			case MSG_NOTIFY:
				msgAdapter.notifyDataSetChanged();
				mPullLyt.refreshPull();
				break;
			case MSG_TEST:
				ClipboardManager cm = (ClipboardManager) mActivity
						.getApplicationContext().getSystemService(
								Context.CLIPBOARD_SERVICE);
				ClipData mClipData = ClipData.newPlainText("Label",
						(String) msg.obj);
				cm.setPrimaryClip(mClipData);
				break;
			case MSG_REFRESH_HSV_LYT:
				setHsvLyt();
				break;
			case MSG_QUOTE_DIALOG_DISMISS:
				// If the soft keyboard is open, it is hidden after 138 ms. Otherwise
				// onKeyBoardHide runs at once. Case 29 does the same through myHandler.
				if (SoftInputUtil.isSoftShowing(mActivity)) {
					mEditMsgText.postDelayed(new Runnable() {

						@Override
						public void run() {
							InputMethodManager imm = (InputMethodManager) mActivity
									.getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(
									mainDialogWindow.getDecorView()
											.getWindowToken(), 0);
						}
					}, 138);
				} else {
					onKeyBoardHide();
				}
				break;
			case MSG_SHOW_TRANSLATE_RESULT:
				Bundle mBundle = (Bundle) msg.obj;
				String content = mBundle.getString("content");
				String result = mBundle.getString("result");
				String toLan = mBundle.getString("toLan");
				// The result is stored through TextTransDialog before it is written into the edit
				// field.
				TextTransDialog.setTransResult(mActivity, content, toLan, result);
				getTranslatedResult(result);
				break;
			case MSG_SET_FAILD:
				// Searches from the newest message and stops at the first local id that matches.
				// MSM_STATUS_FAILED is set on that entry only. The list is refreshed even when nothing
				// matched.
				if (!msgData.isEmpty()) {
					for (int i = msgData.size() - 1; i >= 0; i--) {
						ActivityMsgInfo mActivityMsgInfo = msgData.get(i);
						if (mActivityMsgInfo.getlocalId() == msg.arg1) {
							mActivityMsgInfo.setStatus(ActivityMsgInfo.MSM_STATUS_FAILED);
							break;
						}
					}
				}
				msgAdapter.notifyDataSetChanged();
				mPullLyt.refreshPull();
				break;
			case MSG_REFRESH_MEMBER_COUNT:
				if (chatGroupMemberCount > 0
						&& (myActivityInfo.getEventFlag() == MyActivityInfo.EVENT_FLAG_GROUP || myActivityInfo
								.getEventFlag() == MyActivityInfo.EVENT_FLAG_USR_GROUP)) {
					showMemCountLyt();
					groupMemCountTxt.setText(String
							.valueOf(chatGroupMemberCount));
				}
				break;
			case MSG_SHOW_MSG_BEFORE:
				showBeforeMsgLyt();
				break;
			case MSG_REFRESH_TIME_PAGE:
				if (mStudyTimeDialog != null) {
					mStudyTimeDialog.showNewMsgHint();
				}
				break;
			case MSG_REFRESH_EMOJI:
				try {
					JSONArray emojiList = (JSONArray) msg.obj;
					EmojiUtil.setUsrEmoji(mActivity, myPhone, emojiList);
					if (myEmojiViewAdapter != null && mDialog != null
							&& mDialog.isShowing()) {
						usrEmojiData = EmojiUtil.getUsrEmoji(mActivity,
								myPhone, usrEmojiData);
						myEmojiViewAdapter.notifyDataSetChanged();
						usrEmojiListVw.setSelection(0);
						usrEmojiPullLyt.refreshPull();
					}
				} catch (Exception ignored) {
				}
				break;
			case MSG_HIDE_RELATIVE_EMOJI:
				hideRelativeEmojiLyt();
				break;
			case MSG_REFRESH_VOICE_PLAY_DURATION:
				voiceDurationTxt.setText(String.valueOf(msg.arg1));
				int countDownFlag = msg.arg2;
				break;
			case MSG_REFRESH_VOICE_DURATION:
				if (mRecordAudioHelper.getRecordStatus() == 1) {
					// The duration text is updated here only while voiceDuration is still 0.
					if (voiceDuration == 0) {
						voiceDurationTxt.setText(String.valueOf(msg.arg1));
					}
					// At 60 the recording is ended. RECORD_MODE_CLICK stops it here and shows the play,
					// delete, send and voice-to-text controls. RECORD_MODE_PRESS ends it through the same
					// path as lifting the finger.
					if (msg.arg1 == 60) {
						stopWaveAnim();
						voiceDuration = 60;
						if (AudioUtils.getRecordMode(mActivity) == AudioUtils.RECORD_MODE_CLICK) {
							mRecordAudioHelper.stopRecord();
							voiceTxt.setText(mActivity
									.getString(R.string.click_to_play));
							deleteBtn.setVisibility(View.VISIBLE);
							sendBtn.setVisibility(View.VISIBLE);
							voiceToTxtBtn.setVisibility(View.VISIBLE);
							voiceBtn.setImageResource(R.drawable.start_play);
						} else if (AudioUtils.getRecordMode(mActivity) == AudioUtils.RECORD_MODE_PRESS) {
							touchUpToStopRecord();
						}
					}
				}
				break;
			case MSG_REFRESH_VOICE_PLAY_DURATION_IN_VOICE_2_TXT:
				TextView txt = (TextView) transTxtVoiceDurationLyt
						.findViewById(R.id.dialog_send_voice_txt_voice_duration);
				txt.setText(String.valueOf(msg.arg1));
				// arg2 == 0 stops the wave animation in the voice-to-text dialog.
				if (msg.arg2 == 0) {
					stopWaveAnimInVoice2TxtDialog();
				}
				break;
			case MSG_SHOW_PROGRESS:
				mMyProgressDialog.showProgress(60000);
				break;
			case MSG_HIDE_PROGRESS:
				mMyProgressDialog.closeProgressWithMinInterval();
				break;
			case MSG_CHECK_FILE:
				Bundle bd = (Bundle) msg.obj;
				String fileName = bd.getString("fileName");
				String result2 = bd.getString("result");
				String fileMd5Last = bd.getString("fileMd5");
				String fileTypeLast = bd.getString("fileType");
				long fileLengthKb = bd.getLong("fileLengthKb");
				// A malformed response throws here and the message is dropped without any toast.
				// Only status "3300" leads to sending the file. Every other status shows a failure
				// toast.
				JSONObject mJSONObjectAll = (JSONObject) new JSONObject(result2).get("checkFileExists");
				String status = mJSONObjectAll.getString("status");
				if ("3300".equals(status)) {
					String timeStr = mJSONObjectAll.getString("time");
					String key1 = mJSONObjectAll.getString("ACCESS_KEY_ID");
					String key2 = mJSONObjectAll.getString("SECRET_ACCESS_KEY");
					boolean exists = mJSONObjectAll.getBoolean("exists");
					sendFile(fileName, timeStr, key1, key2, fileMd5Last, fileTypeLast, exists, fileLengthKb);
				} else {
					MyToastUtil.showToast(mActivity, "发送失败", screenWidth);
				}
				break;
			case MSG_BURN_DIALOG_DISMISS:
				if (SoftInputUtil.isSoftShowing(mActivity)) {
					myHandler.postDelayed(new Runnable() {

						@Override
						public void run() {
							InputMethodManager imm = (InputMethodManager) mActivity
									.getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(
									mainDialogWindow.getDecorView()
									.getWindowToken(), 0);
						}
					}, 138);
				} else {
					onKeyBoardHide();
				}
				break;
			case MSG_AI_REPLY:
				String aiReply = String.valueOf(msg.obj);
				mEditDiscussText.setText(aiReply);
				mEditDiscussText.setSelection(aiReply.length());
				break;
			case MSG_GET_MORE_CHAT_MSG:
				new Thread(new GetMsgRunnable(0,
						false, this, true,
						ActivityMsgHelper.getMaxActivityMsgId(mActivity,
								myActivityInfo.getInvitationId(), myPhone),
						false, 0)).start();
				break;
			case MSG_HIDE_LOADING:
				ViewAnimUtil.hideLoading(loadingImgVw, 350);
				break;
			}
		} catch (Exception ignored) {
		}
	}

	/**
	 * The visibility check makes the fade-in run only once, even if this method is called
	 * repeatedly.
	 */
	private void showMemCountLyt() {
		try {
			if (groupMemCountLyt.getVisibility() != View.VISIBLE) {
				groupMemCountLyt.setVisibility(View.VISIBLE);
				AlphaAnimation fadeIn = new AlphaAnimation(0f, 1f);
				fadeIn.setDuration(222);
				groupMemCountLyt.startAnimation(fadeIn);
			}
		} catch (Exception ignored) {
		}
	}

	/**
	 * Runs on a background thread. Without a network, myIcon stays null and the fetch is tried
	 * again on the next list update.
	 */
	private void runGetMyIcon() {
		try {
			String iconImgName = myInfo.getIconName();
			if (MyNetWorkUtil.isNetworkAvailable(mActivity)) {
				// Requests a square image of mImgvwUserIconL pixels per side in webp format.
				String iconUrl = myInfo.getIconUrl()
						+ "?x-bce-process=image/resize,m_fill,w_" + mImgvwUserIconL
						+ ",h_" + mImgvwUserIconL
						+ "/quality,q_100/format,f_" + "webp";
				Bitmap mBmp = GetDataFromServer.getImageFromServer(iconUrl,
						mImgvwUserIconL);
				if (mBmp != null) {
					myIcon = MyBitmapUtil.getRoundIcon(mBmp, mActivity.chatIconL);
					// Cached under the same ".usrIcon" name that the list update reads. This lets
					// later openings skip the network.
					HandleLocalBitmap.writeImgFile(mActivity,
							".usrIcon" + iconImgName, mBmp,
							Bitmap.CompressFormat.WEBP);
				}
			}
		} catch (Exception ignored) {
		}
	}

	private void showMsgData() {
		try {
			msgAdapter.notifyDataSetChanged();
		} catch (Exception ignored) {
		}
	}

	public interface ActivityChatListener {
		public void showProcessImgDialog(Intent data, int type);

		public ProcessImgDialog showProcessMutiImgDialog(
				ArrayList<String> photos, int photoSize,
				ConcurrentHashMap<String, Long> cacheInputMsg);
	}

	/**
	 * Holds only a weak reference, so a thread that is still pending does not keep the dialog
	 * alive.
	 */
	private static class GetAllChatUsrInfoRunnable implements Runnable {
		private WeakReference<ActivityMsgDialog> reference;

		GetAllChatUsrInfoRunnable(ActivityMsgDialog view) {
			reference = new WeakReference<>(view);
		}

		@Override
		public void run() {
			reference.get().runGetAllMsgUsrInfo();
		}
	}

	private static class GetMyIconRunnable implements Runnable {
		private WeakReference<ActivityMsgDialog> reference;

		public GetMyIconRunnable(ActivityMsgDialog mActivityMsgDialog) {
			reference = new WeakReference<>(mActivityMsgDialog);
		}

		@Override
		public void run() {
			reference.get().runGetMyIcon();
		}

	}

	/**
	 * Carries the file details to checkFileExits on a worker thread through a weak reference to
	 * the dialog.
	 */
	private static class CheckFileExitsRunnable implements Runnable {
		private Uri uri;
		private String fileName;
		private String fileMd5;
		private String fileType;
		private WeakReference<ActivityMsgDialog> reference;

		private CheckFileExitsRunnable(Uri uri, String fileName,
				String fileMd5, String fileType, ActivityMsgDialog d) {
			this.uri = uri;
			this.fileName = fileName;
			this.fileMd5 = fileMd5;
			this.fileType = fileType;
			reference = new WeakReference<ActivityMsgDialog>(d);
		}

		@Override
		public void run() {
			reference.get().checkFileExits(uri, fileName, fileMd5, fileType);
		}
	}

    private class IconListener implements View.OnClickListener {

        private JSONObject jo;

        private ImageButton filterIcon;
        private ImageView smallImgVw;

        private TextView nameTxt;

        IconListener(JSONObject jo, ImageView smallImgVw, ImageButton filterIcon, TextView nameTxt) {
            this.jo = jo;
            this.smallImgVw = smallImgVw;
            this.filterIcon = filterIcon;
            this.nameTxt = nameTxt;
        }

        @Override
        public void onClick(View v) {
            try {
                String phone = jo.getString("phone");
                // The value is discarded, but getString throws when "nickname" is absent. That
                // ends the click through the empty catch, as any other missing key above or below
                // does.
                jo.getString("nickname");
                String remark = MyImageInfoHelper.getMyRemarkInfoFromLocal(mActivity, myPhone, phone);
                String iconUrl = jo.getString("iconUrl");
                String iconName = jo.getString("iconName");
                String province = jo.getString("province");
                String city = jo.getString("city");
                // A null drawable sends the first click into loading the icon. Only a click after
                // the icon is set opens the user info dialog.
                if (this.filterIcon.getDrawable() == null) {
                    // icon not loaded yet: load it first
                    IconHandler handler = new IconHandler(this.smallImgVw, this.filterIcon, ActivityMsgDialog.this);
                    // A new thread is started per click on an unloaded icon. Repeated clicks
                    // before it finishes start more loads.
                    new Thread(new UsrIconRunnable(handler, iconName, iconUrl, ActivityMsgDialog.this)).start();
                } else {
                    // The user's local remark is passed along with the phone, and 1 and 0 are
                    // passed unchanged as given.
                    UsrInfoDialog mUsrInfoDialog = new UsrInfoDialog(mActivity, phone, 1, remark, 0);
                    mUsrInfoDialog.setProvinceAndCity(province, city);
                    // The listener keeps the same JSON object and name view, so entering the home
                    // page uses the data of the clicked row.
                    mUsrInfoDialog.setEnterHomePageDialogListener(new MyEnterHomePageDialogListener(jo, nameTxt));
                    mUsrInfoDialog.setShowChatBtn();
                    mUsrInfoDialog.showDialog();
                }
            } catch (Exception e) {
            }
        }
    }

    private class MyEnterHomePageDialogListener implements UsrInfoDialog.EnterHomePageDialogListener {

        private JSONObject jo;
        private TextView nameTxt;

        MyEnterHomePageDialogListener(JSONObject jo, TextView nameTxt) {
            this.jo = jo;
            this.nameTxt = nameTxt;
        }

        @Override
        public void enter() {
            ActivityMsgDialog.this.enterHomePage(jo, nameTxt);
        }
    }

    private class ConfirmSendFileListener implements View.OnClickListener {

        Dialog mConfirmDialog;
        Uri uri;
        String fileName;
        String fileType;

        ConfirmSendFileListener(Dialog mConfirmDialog, Uri uri, String fileName, String fileType) {
            this.mConfirmDialog = mConfirmDialog;
            this.uri = uri;
            this.fileName = fileName;
            this.fileType = fileType;
        }

        @Override
        public void onClick(View v) {
            try {
                new VibratorUtil(mActivity).startVibrator();
                long fileSize = MyFileUtil.getFileSizeMbFromUri(mActivity, uri);
                // The size is read before the existence check, so both run even when the file is
                // missing. Any exception ends the click silently.
                if (!MyFileUtil.doesFileExist(mActivity, uri)) {
                    MyToastUtil.showToast(mActivity, "\u6587\u4ef6\u4e0d\u5b58\u5728", screenWidth);
                } else if (fileSize > 52428800L) {
                    // 50MB limit
                    MyToastUtil.showToast(mActivity, "\u4ec5\u652f\u6301\u53d1\u900150MB\u4ee5\u4e0b\u6587\u4ef6", screenWidth);
                } else if (fileName.length() > 99) {
                    MyToastUtil.showToast(mActivity, "\u6587\u4ef6\u540d\u8fc7\u957f", screenWidth);
                } else {
                    String md5String = MD5Utils.calculateMD5(mActivity, uri);
                    // A hex MD5 digest is 32 characters. Any other length is treated as a failed
                    // hash and nothing is sent.
                    if (md5String.length() == 32) {
                        if (MyNetWorkUtil.isNetworkAvailable(mActivity)) {
                            // The check runs off the UI thread. The confirm dialog closes only
                            // after the thread starts, so on a network failure it stays open and
                            // the user can retry.
                            new Thread(new CheckFileExitsRunnable(uri, fileName, md5String, fileType, ActivityMsgDialog.this)).start();
                            if (mConfirmDialog != null) {
                                mConfirmDialog.dismiss();
                                // This is nulled after dismissing so a repeated click does not
                                // dismiss it again.
                                mConfirmDialog = null;
                            }
                        } else {
                            MyToastUtil.showToast(mActivity, mActivity.getString(R.string.network_unusable), screenWidth);
                        }
                    } else {
                        MyToastUtil.showToast(mActivity, "\u6587\u4ef6\u5f02\u5e38", screenWidth);
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    private class DownExtraContainerAnimatorUpdateListener implements ValueAnimator.AnimatorUpdateListener {

        private int maxValue;

        DownExtraContainerAnimatorUpdateListener(int maxValue) {
            this.maxValue = maxValue;
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            try {
                // slides the extra container down; hides it when the animation reaches its end
                int num = (Integer) animation.getAnimatedValue();
                // On the last frame the container is made invisible before its final margin is
                // applied, so it never shows in the fully lowered spot.
                if (num == maxValue) {
                    sendExtraContainer.setVisibility(View.INVISIBLE);
                }
                // Integer math gives a margin from 0 at the start down to -sendExtraContainerH at
                // the end. For example, with a height of 600 and maxValue 100, num 50 gives -300
                // and num 100 gives -600, which puts the container fully below its parent.
                // Multiplying before dividing keeps precision, and maxValue must not be zero.
                sendExtraContainerParams.bottomMargin = -sendExtraContainerH * num / maxValue;
                sendExtraContainer.setLayoutParams(sendExtraContainerParams);
                // The end-of-animation work runs once, on the frame where num reaches maxValue
                // exactly.
                if (num == maxValue) {
                    if (blockVwParams.height == 0) {
                        // The height is read in a posted task, after the margin change has been
                        // laid out. A height of 0 keeps the previous listvwH rather than
                        // overwriting it.
                        mPullLyt.post(() -> {
                            int h = mPullLyt.getHeight();
                            if (h > 0) {
                                listvwH = h;
                            }
                            setListviewFixed();
                        });
                    }
                    // Voice layout state is cleared only after the container has finished sliding
                    // out.
                    clearVoiceLyt();
                }
            } catch (Exception e) {
            }
        }
    }

    private static class DownExtraContainerTimerTask extends TimerTask {

        private WeakReference<ActivityMsgDialog> reference;

        DownExtraContainerTimerTask(ActivityMsgDialog a) {
            reference = new WeakReference<>(a);
        }

        @Override
        public void run() {
            // The task does nothing if the dialog has already been collected.
            ActivityMsgDialog d = reference.get();
            if (d != null) {
                d.runDownExtraContainer();
            }
        }
    }

    private class EditChangedListener implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            try {
                String content = mEditMsgText.getEditableText().toString();
                checkEmojiNote(content.trim());
                // The untrimmed text is saved as the draft for this invitation and phone on every
                // change. Only the emoji check sees the trimmed text.
                ActivityInfoHelper.putEdittingMsg(ActivityMsgDialog.this.mActivity, myActivityInfo.getInvitationId(), content, ActivityMsgDialog.this.myPhone);
                // A block view height of 0 is the only case that triggers re-fixing the list
                // height.
                if (blockVwParams.height == 0) {
                    mPullLyt.post(() -> {
                        // This is checked inside the posted task because the container may still
                        // be sliding when the text changes. The list is fixed only once the margin
                        // equals the end value set by the slide-down animation.
                        if (sendExtraContainerParams.bottomMargin == -sendExtraContainerH) {
                            int h = mPullLyt.getHeight();
                            if (h > 0) {
                                listvwH = h;
                            }
                            setListviewFixed();
                        }
                    });
                }
                // This is posted so getLineCount reflects the new text after layout. More than two
                // lines shows bigEditImg, and two or fewer hides it.
                myHandler.post(() -> {
                    try {
                        if (mEditMsgText.getLineCount() > 2) {
                            bigEditImg.setVisibility(View.VISIBLE);
                        } else {
                            bigEditImg.setVisibility(View.INVISIBLE);
                        }
                    } catch (Exception e) {
                    }
                });
            } catch (Exception e) {
            }
        }

    }

    private static class FreshAndGetMsgRunnable implements Runnable {

        private int minDuration = 0;
        private WeakReference<ActivityMsgDialog> reference;
        private boolean scrollToEnd;
        private int msgIdStart;
        private boolean reGetAllChatUsrInfo;
        private JSONArray memberList;

        FreshAndGetMsgRunnable(int minDuration, ActivityMsgDialog d, boolean scrollToEnd, int msgIdStart,
                boolean reGetAllChatUsrInfo, JSONArray memberList) {
            this.minDuration = minDuration;
            reference = new WeakReference<>(d);
            this.scrollToEnd = scrollToEnd;
            this.msgIdStart = msgIdStart;
            this.reGetAllChatUsrInfo = reGetAllChatUsrInfo;
            this.memberList = memberList;
        }

        @Override
        public void run() {
            reference.get().runFreshAndGetMsg(minDuration, scrollToEnd, msgIdStart, reGetAllChatUsrInfo, memberList);
        }
    }

    private static class GetMsgRunnable implements Runnable {

        private int minDuration = 0;
        private boolean ifRefreshMember;
        private WeakReference<ActivityMsgDialog> reference;
        private boolean scrollToEnd;
        private int msgIdStart;
        private boolean reGetAllChatUsrInfo;
        private int withChatUsr;

        GetMsgRunnable(int minDuration, boolean ifRefreshMember, ActivityMsgDialog d, boolean scrollToEnd,
                int msgIdStart, boolean reGetAllChatUsrInfo, int withChatUsr) {
            this.minDuration = minDuration;
            this.ifRefreshMember = ifRefreshMember;
            reference = new WeakReference<>(d);
            this.scrollToEnd = scrollToEnd;
            this.msgIdStart = msgIdStart;
            this.reGetAllChatUsrInfo = reGetAllChatUsrInfo;
            this.withChatUsr = withChatUsr;
        }

        @Override
        public void run() {
            reference.get().runGetMsg(minDuration, ifRefreshMember, scrollToEnd, msgIdStart, reGetAllChatUsrInfo, withChatUsr);
        }
    }

    class MyActivityChatListener implements ActivityChatListener {

        @Override
        public void showProcessImgDialog(Intent data, int flag) {
            try {
                // Only flag 8 with an existing photo file opens the processing dialog. Every other
                // call does nothing.
                if (flag == 8 && mFilePhoto != null) {
                    ProcessImgDialog mProcessImgDialog = new ProcessImgDialog(mActivity);
                    mProcessImgDialog.setDismissListener(new SubViewDismissListener());
                    mProcessImgDialog.setProcessImgListener(new MyProcessImgListener());
                    mProcessImgDialog.setFilePhoto(mFilePhoto);
                    mProcessImgDialog.showDialog(data, flag, false);
                }
            } catch (Exception ignored) {
            }
        }

        @Override
        public ProcessImgDialog showProcessMutiImgDialog(ArrayList<String> selectedPathList, int flag, ConcurrentHashMap<String, Long> selectedImgpathIdMap) {
            ProcessImgDialog mProcessImgDialog = null;
            // Only flag 7 builds a dialog. Callers get null for any other flag, or when
            // construction throws.
            if (flag == 7) {
                try {
                    mProcessImgDialog = new ProcessImgDialog(mActivity);
                    mProcessImgDialog.setImgPathList(selectedPathList);
                    mProcessImgDialog.setSelectedPathIdMap(selectedImgpathIdMap);
                    mProcessImgDialog.setSimpleImgMode(false);
                    mProcessImgDialog.setDismissListener(new SubViewDismissListener());
                    mProcessImgDialog.setProcessImgListener(new MyProcessImgListener());
                    mProcessImgDialog.showDialog(null, flag, true);
                } catch (Exception ignored) {
                }
            }
            return mProcessImgDialog;
        }
    }

    private class DeleteEmojiLongClickListener implements View.OnLongClickListener {

        @Override
        public boolean onLongClick(View v) {
            // A long press clears the whole input. Returning true consumes the event, so no click
            // follows it.
            mEditMsgText.setText("");
            return true;
        }
    }

    private class GetAIReplyClickListener implements View.OnClickListener {

        String content;

        GetAIReplyClickListener(String content) {
            this.content = content;
        }

        @Override
        public void onClick(View v) {
            new VibratorUtil(ActivityMsgDialog.this.mActivity).startVibrator();
            // The keyboard is hidden first, and the request starts 300 ms later, after it has had
            // time to close. Without a visible keyboard the request starts at once.
            if (SoftInputUtil.isSoftShowing(ActivityMsgDialog.this.mActivity)) {
                InputMethodManager imm = (InputMethodManager) ActivityMsgDialog.this.mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                // This needs editLytDialog to have a window. A failure here throws out of onClick,
                // since there is no catch.
                imm.hideSoftInputFromWindow(ActivityMsgDialog.this.editLytDialog.getWindow().getDecorView().getWindowToken(), 0);
                ActivityMsgDialog.this.myHandler.postDelayed(() -> new Thread(new GetAiReplyRunnable(ActivityMsgDialog.this, content)).start(), 300);
            } else {
                new Thread(new GetAiReplyRunnable(ActivityMsgDialog.this, content)).start();
            }
        }
    }

    private static class GetAiReplyRunnable implements Runnable {

        private WeakReference<ActivityMsgDialog> reference;

        private String content;

        GetAiReplyRunnable(ActivityMsgDialog d, String content) {
            reference = new WeakReference<>(d);
            this.content = content;
        }

        @Override
        public void run() {
            reference.get().runAiReply(this.content);
        }
    }
	
	private class MyBottomLytListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			try {
				switch (v.getId()) {
                    case R.id.dialog_chat_bottom_hide_btn:
                    case R.id.dialog_chat_bottom_emoji_hide_btn:
                    case R.id.dialog_translate_bottom_hide_btn:
                    case R.id.dialog_translate_bottom_emoji_hide_btn: {
                        new VibratorUtil(mActivity).startVibrator();
                        // 隐藏
                        if (editLytDialog != null && editLytDialog.isShowing()) {
                            // If the soft keyboard is up, it is hidden first and the dialog is
                            // dismissed 188 ms later. Otherwise the dialog is dismissed at once;
                            // both paths null the field.
                            if (SoftInputUtil.isSoftShowing(mActivity)) {
                                InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(editLytDialog.getWindow().getDecorView().getWindowToken(), 0);
                                myHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        editLytDialog.dismiss();
                                        editLytDialog = null;
                                    }
                                }, 188);
                            } else {
                                editLytDialog.dismiss();
                                editLytDialog = null;
                            }
                        }
                        break;
                    }
                    case R.id.dialog_chat_bottom_emoji_btn:
                    case R.id.dialog_translate_bottom_emoji_btn: {
                        new VibratorUtil(mActivity).startVibrator();
                        // 点击表情按钮
                        if (editDialogFlag == 1) {
                            showMsgQuoteDialog(true, null, "");
                        } else if (editDialogFlag == 2) {
                            showTranslateDialog(true);
                        } else if (editDialogFlag == 3) {
                            showTranslateResultDialog(true, "");
                        }
                        break;
                    }
                    case R.id.dialog_chat_bottom_edittxt: // edittext
                    case R.id.dialog_translate_bottom_edittxt: {
                        quoteEmojiLyt.setVisibility(View.INVISIBLE);
                        break;
                    }
                    case R.id.dialog_chat_bottom_soft_input_btn:
                    case R.id.dialog_translate_bottom_soft_input_btn: {
                        quoteEmojiLyt.setVisibility(View.INVISIBLE);
                        // The toggle is posted to the edit view's queue, so it runs after this
                        // click has been handled. It flips the keyboard between shown and hidden.
                        mEditDiscussText.post(new Runnable() {
                            @Override
                            public void run() {
                                InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                            }
                        });
                        break;
                    }
                    case R.id.dialog_chat_bottom_delete_word_btn:
                    case R.id.dialog_translate_bottom_delete_word_btn: {
                        deleteBurnMsgEdittingChar();
                        break;
                    }
                }
			} catch (Exception ignored) {}
		}
	}
	
	private class MyEmojiListener implements SysEmojiViewAdapter.EmojiListener{
		@Override
		public void click(String emoji) {
			try {
				int selection1 = mEditMsgText.getSelectionStart();
				int selection2 = mEditMsgText.getSelectionEnd();
				// EditText按钮中的内容 
				Editable edit = mEditMsgText.getEditableText();
				// A selection inside the text inserts at the cursor or replaces the selected
				// range. A cursor at the end or no selection (-1) appends. For example, replacing
				// 2..5 with a two-char emoji leaves the cursor at 4.
				if (selection1 >= 0 && selection1 < edit.length()) {
					if (selection1 == selection2) {
						// 光标在文字中间
						edit.insert(selection1, emoji);
					} else {
						// 将光标选择中的内容改为表情
						edit.replace(selection1, selection2, emoji);
						mEditMsgText.setSelection(selection1 + emoji.length());
					}
				} else {
					edit.append(emoji);
				}
				// The clicked emoji is stored as the latest one for this phone.
				EmojiUtil.setLatestClickEmoji(mActivity, myPhone, emoji);
			} catch (Exception ignored) {}
		}
	}
	
	private class MyBurnMsgEmojiListener implements SysEmojiViewAdapter.EmojiListener {
		@Override
		public void click(String emoji) {
			try {
				int selection1 = mEditDiscussText.getSelectionStart();
				int selection2 = mEditDiscussText.getSelectionEnd();
				// EditText按钮中的内容 
				Editable edit = mEditDiscussText.getEditableText();
				// Same insert, replace and append rules as the message box, applied to the
				// discussion box.
				if (selection1 >= 0 && selection1 < edit.length()) {
					if (selection1 == selection2) {
						// 光标在文字中间
						edit.insert(selection1, emoji);
					} else {
						// 将光标选择中的内容改为表情
						edit.replace(selection1, selection2, emoji);
						mEditDiscussText.setSelection(selection1 + emoji.length());
					}
				} else {
					edit.append(emoji);
				}
				EmojiUtil.setLatestClickEmoji(mActivity, myPhone, emoji);
			} catch (Exception ignored) {}
		}
	}
	
	private class MyEventChatListener implements MySocketClient.EventChatListener{
		@Override
		public void refreshMyDuration(String invitationId, JSONArray onLineInfoList, boolean isMember, JSONArray memberList,
				String nowStr, int chatGroupMemberCount, JSONArray nameInGroupList, int chatGroupOnlineCount) {
			try {
				// Socket updates for other invitations are ignored, so only the event shown in
				// this dialog refreshes the views.
				if (!invitationId.equals(myActivityInfo.getInvitationId())) {
                    return;
                }
				ActivityMsgHelper.putUsrNameInGroup(mActivity, myActivityInfo.getInvitationId(), nameInGroupList);
				// Only a positive count overwrites the stored member count; a zero or negative
				// value keeps the last known one.
				if (chatGroupMemberCount > 0) {
                    ActivityMsgDialog.this.chatGroupMemberCount = chatGroupMemberCount;
                }
				// The full check applies only to flags other than 3 and 4. The event is full once
				// the member list length reaches the people count, so equal also counts as full.
				if (myActivityInfo.getEventFlag() != MyActivityInfo.EVENT_FLAG_GROUP && myActivityInfo.getEventFlag() != MyActivityInfo.EVENT_FLAG_USR_GROUP) {
					// 聊天群不需要人数校验
					if (memberList.length() >= myActivityInfo.getPeopleCount()) {
                        myActivityInfo.setIsFull(true);
                    } else {
                        myActivityInfo.setIsFull(false);
                    }
				}
				
				// 聊天群的在线人数
				if (chatGroupOnlineCount > 0 && (myActivityInfo.getEventFlag() == MyActivityInfo.EVENT_FLAG_GROUP || myActivityInfo.getEventFlag() == MyActivityInfo.EVENT_FLAG_USR_GROUP)) {
					onlineCountTxt.setText(chatGroupOnlineCount + "人在线");
					if (onlineCountLyt.getVisibility() != View.VISIBLE) {
						onlineCountLyt.setVisibility(View.VISIBLE);
						AlphaAnimation animation = new AlphaAnimation(0.0f, 1.0f);
						animation.setDuration(333);
						onlineCountLyt.startAnimation(animation);
					}
				} else {
					onlineCountLyt.setVisibility(View.GONE);
				}
				// 聊天群成员的数量
				if (chatGroupMemberCount > 0 && (myActivityInfo.getEventFlag() == MyActivityInfo.EVENT_FLAG_GROUP || myActivityInfo.getEventFlag() == MyActivityInfo.EVENT_FLAG_USR_GROUP)) {
					showMemCountLyt();
					groupMemCountTxt.setText(String.valueOf(chatGroupMemberCount));
				}
				if (!nowStr.isEmpty()) {	// 刷新时间
					msgAdapter.setNowTimeStr(nowStr);
					msgAdapter.notifyDataSetChanged();
				}
				// Once a refresh reports non-membership, the input area is hidden and
				// isEventMember becomes false. Nothing here sets it back to true.
				if (!isMember) {
					// 不是成员，隐藏输入区域
					isEventMember = isMember;
					editLyt.setVisibility(View.GONE);
					sendExtraBtnsLyt.setVisibility(View.GONE);
					// The flag makes the not-member reminder appear at most once for this dialog.
					if (!showNotMemberDialog) {
						showNotMemberDialog = true;
						showNotMemberRemind();
					}

					if (myActivityInfo.getEventFlag() != MyActivityInfo.EVENT_FLAG_GROUP) {
						myActivityInfo.getEventFlag();
					}
				}

                if (myActivityInfo.getEventFlag() == MyActivityInfo.EVENT_FLAG_COMMON || myActivityInfo.getEventFlag() == MyActivityInfo.EVENT_FLAG_STUDY) {
					// The online list is rebuilt on every update, but phoneDurationMap is never
					// cleared. A phone missing from a later list keeps its last heartbeat count.
					onLinePhonesList.clear();	// 每次清空一次
					for(int i=0; i<onLineInfoList.length(); i++) {
						JSONObject jo = onLineInfoList.getJSONObject(i);
						String phone = jo.getString("phone");
						int heartBeatCount = jo.getInt("heartBeatCount");
						phoneDurationMap.put(phone, heartBeatCount);
						if (jo.getBoolean("onLine")) {
							onLinePhonesList.add(phone);
						}
						if (phone.equals(myPhone) && myActivityInfo.getEventFlag() == MyActivityInfo.EVENT_FLAG_STUDY) {
							// 更新自己的学习时长
							if (memberLyt.getVisibility() != View.VISIBLE && studyLyt.getVisibility() != View.VISIBLE) {
								studyLyt.setVisibility(View.VISIBLE);
							}
							// Study minutes come from the heartbeat count as count*5/60 with
							// integer division, so partial minutes are dropped. For example, 25
							// heartbeats give 125/60 = 2 minutes and 11 heartbeats give 0.
							studyDuratuionMin = (heartBeatCount*5) / 60;
							if (myActivityInfo.getIsEnglish()) {
								durationTxt.setText("duration "+studyDuratuionMin+" min");
							} else {
								durationTxt.setText("自习时长"+studyDuratuionMin+"分钟");
								if (mStudyTimeDialog != null) {
									mStudyTimeDialog.setDuration(studyDuratuionMin);
								}
							}
						}
					}

					if (myActivityInfo.getEventFlag() == MyActivityInfo.EVENT_FLAG_STUDY) {
						int memberCount = memberContainer.getChildCount();
						if (memberCount > 0) {
							for (int j = 0; j < memberCount; j++) {
								View childAt = memberContainer.getChildAt(j);
								// Each row is wrapped on its own, so a row without a duration view
								// or tag is skipped without stopping the rest.
								try {// 转换可能出现的异常
									TextView usrDurationTxt = (TextView) childAt.findViewById(R.id.member_study_duration);
									String usrPhone = String.valueOf(usrDurationTxt.getTag());
									if (phoneDurationMap.containsKey(usrPhone)) {
										usrDurationTxt.setVisibility(View.VISIBLE);
										int heartBeatCount = phoneDurationMap.get(usrPhone);
										// Same formula as the own-duration line: heartbeat count *
										// 5 / 60, truncated. The view's tag must hold the member's
										// phone for the map lookup to match.
										usrDurationTxt.setText(heartBeatCount * 5 / 60 + durationMinString);
									}
								} catch (Exception ignored) {}
							}
						}
					}
					refreshOnlineLyt();
				}
				// After every update, messages above the largest locally stored message id are
				// fetched on a new thread, keeping socket handling off that work.
				new Thread(new FreshAndGetMsgRunnable(0, ActivityMsgDialog.this, false, ActivityMsgHelper
						.getMaxActivityMsgId(mActivity, myActivityInfo.getInvitationId(), myPhone), false, memberList)).start();
			} catch (Exception ignored) {}
		}
	}
	
	private class MyDialogKeyListener implements DialogInterface.OnKeyListener{
		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			// Only ACTION_UP is handled, so one back press acts once. The order is: close the
			// member panel first, ask for confirmation when the event flag is EVENT_FLAG_STUDY, otherwise dismiss.
			if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                if (memberLyt.getVisibility() == View.VISIBLE) {
                    hideMemberScollLyt();
                } else {
                    if (myActivityInfo.getEventFlag() == MyActivityInfo.EVENT_FLAG_STUDY) {
                        showDismissRemindDialog();
                    } else {
                        if (mDialog != null) {
                            mDialog.dismiss();
                            mDialog = null;
                        }
                    }
                }
				return true;
			}
			return false;
		}
	}
	
	private class MyDismissListener implements DialogInterface.OnDismissListener{
		@Override
		public void onDismiss(DialogInterface dialog) {
			try {
				mActivity.stopPlayMedia();
				mActivity.setEventRecordAudioHelper(null);
				mySocketClient.setEventChatListener(null);
				MySocketClient.eventId = "";
				MySocketClient.eventType = 1;
				mActivity.getKeyboardStateObserver().setKeyboardVisibilityListener(null);
                mySocketClient.setRefreshActivityMsg(null);
				if (mDismissListener != null) {
                    mDismissListener.onDismiss();
                }
				ViewAnimUtil.mainHideTitleIcon(innerTitleLyt);
				mStudyTimeDialog = null;
				
				mActivity.getMyChatBlurImageCache().clearAllCache();
				
				mActivity.setMyEventMsgListener(null);
				if (sendMsgTimer != null) {
					sendMsgTimer.cancel();
					sendMsgTimer = null;
				}
				if (myIcon != null) {
					myIcon.recycle();
					myIcon = null;
				}
			} catch (Exception ignored) {}
		}
	}
	
	private class MyChatGroupExtraDialogListener implements ChatGroupExtraInfoDialog.ChatGroupExtraDialogListener{
		@Override
		public void quitGroup(String invitationId) {
			try {
				// Setting the flag first keeps the not-member reminder from appearing while the
				// group is being left. The dismiss follows 100 ms later.
				showNotMemberDialog = true;
				myHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (mDialog != null) {
							mDialog.dismiss();
							mDialog = null;
						}
					}
				}, 100);
				ChatInfoLocalHelper.quitGroup(mActivity, myPhone, invitationId);

				mActivity.refreshData4(false, false);
			} catch (Exception ignored) {}
		}
	}
	
	private class MyEditGroupInfoListener implements EditGroupInfoDialog.EditGroupInfoListener {
		@Override
		public void editGroupInfo(String groupName, String groupDesc) {
			try {
				groupNameTxt.setText(groupName);
			} catch (Exception ignored) {}
		}

		@Override
		public void editNeedAgreement(boolean needAgreement) {
		}
	}

    private class MyRefreshEmojiList implements UsrEmojiViewAdapter.RefreshEmojiList
    {
        @Override
        public void refresh() {
            try{
                if(myEmojiViewAdapter != null){
                    // getUsrEmoji gets the current list and its result replaces the field. The
                    // list is then scrolled back to the first row.
                    usrEmojiData = EmojiUtil.getUsrEmoji(mActivity, myPhone, usrEmojiData);
                    myEmojiViewAdapter.notifyDataSetChanged();

                    usrEmojiListVw.setSelection(0);
                    usrEmojiPullLyt.refreshPull();
                }
            }catch (Exception e){}
        }
    }

    private class SelectLanListener implements View.OnClickListener {
        TextView txt;
        SelectLanListener(TextView txt)
        {
            this.txt = txt;
        }
        @Override
        public void onClick(View v) {
            try{
                // The language picker is closed first and its field cleared, so a later tap finds
                // no stale dialog.
                if(mSelectLanDialog != null){
                    mSelectLanDialog.dismiss();
                    mSelectLanDialog = null;
                }
                // The tag holds the language code set in getView. It is shown, then saved under
                // "chatDefaultLanCode" as the new default.
                transLanCode = String.valueOf(txt.getTag());
                lanTxt.setText(TextTransDialog.getLanTxt(transLanCode));

                TextTransDialog.setDefaultLanguage(mActivity, "chatDefaultLanCode", transLanCode);
            }catch (Exception e){}
        }
    }

    /**
     * Callbacks the host uses to reload the emoji list and to show the send-file sheet for a
     * picked file.
     */
    public interface MyEventMsgListener
    {
        void refreshEmoji();
        void showSendFileDialog(Intent data);
    }

    private class MyEventListener implements MyEventMsgListener
    {
        @Override
        public void refreshEmoji()
        {
            try{
                if(myEmojiViewAdapter != null){
                    usrEmojiData = EmojiUtil.getUsrEmoji(mActivity, myPhone, usrEmojiData);
                    myEmojiViewAdapter.notifyDataSetChanged();

                    usrEmojiListVw.setSelection(0);
                    usrEmojiPullLyt.refreshPull();
                }
            }catch (Exception e){}
        }
        @Override
        public void showSendFileDialog(Intent data)
        {
            // Any failure here, such as a null Uri or a failed name lookup, ends the method
            // silently with no dialog shown.
            try{
                if(data != null){
                    Uri uri = data.getData();
                    String fileName = MyFileUtil.getFileNameFromUri(mActivity, uri);

                    //---------------------UI详情
                    View mView = LayoutInflater.from(mActivity).inflate(R.layout.dialog_show_options, null, true);
                    mView.setBackgroundResource(R.drawable.dialog_bg12);

                    // All sizes scale with screen width. At 1080 px this gives an 81 px icon, 54
                    // px top and bottom padding, 194 px side padding, a 108 px top margin and a
                    // 140 px bottom margin.
                    int rLen = (int) (screenWidth*0.075f);
                    int paddingTB = (int) (screenWidth*0.05f);
                    int paddingLR = (int) (screenWidth*0.18f);

                    int topDp = (int) (screenWidth*0.1f);
                    int bottomDp = (int) (screenWidth*0.13f);

                    LinearLayout container = (LinearLayout) mView.findViewById(R.id.dialog_show_options_container);
                    ViewGroup.MarginLayoutParams containerParams = (ViewGroup.MarginLayoutParams) container.getLayoutParams();
                    containerParams.setMargins(0, topDp, 0, bottomDp);
                    container.setLayoutParams(containerParams);

                    // This local dialog shadows the mDialog field. The confirm listener and the
                    // touch listener get this one, not the field.
                    final Dialog mDialog = new Dialog(mActivity, R.style.bottom_dialog);

                    Typeface typeface = Typeface.defaultFromStyle(Typeface.BOLD);

                    //增加icon
                    ImageView icon = new ImageView(mActivity);
                    LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams( rLen, rLen );
                    iconParams.gravity = Gravity.CENTER_HORIZONTAL;
                    iconParams.topMargin = (int) (screenWidth*0.06f);
                    icon.setLayoutParams(iconParams);
                    icon.setAlpha(0.8f);

                    boolean checkFile = true;

                    String fileType = MyFileUtil.getFileExtension(fileName);
                    MyFileUtil.setFileIcon(icon, fileType);

                    if(checkFile){
                        container.addView(icon);
                    }else{
                        MyToastUtil.showToast(mActivity,"暂不支持该类型文件", screenWidth);
                        return;
                    }

                    //增加文件名
                    TextView textView = new TextView(mActivity);
                    textView.setTextColor(Color.GRAY);
                    textView.setPadding(paddingLR,paddingTB,paddingLR,paddingTB);

                    // The text is 3.5% of screen width, about 37 px at 1080.
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,0.035f*screenWidth);
                    textView.setGravity(Gravity.CENTER);
                    LinearLayout.LayoutParams muBut = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
                    );
                    muBut.gravity = Gravity.CENTER_HORIZONTAL;
                    textView.setLayoutParams(muBut);
                    textView.setSingleLine(false);
                    textView.setGravity(Gravity.LEFT);
                    textView.setLineSpacing(screenWidth*0.018f,1f);
                    textView.setTypeface(typeface);

                    textView.setText(fileName);
                    container.addView(textView);

                    //增加确认
                    TextView textView1 = new TextView(mActivity);
                    textView1.setTextColor(0xFF111111);
                    textView1.setPadding(0,paddingTB,0,paddingTB);

                    textView1.setTextSize(TypedValue.COMPLEX_UNIT_PX,0.037f*screenWidth);
                    textView1.setGravity(Gravity.CENTER);
                    LinearLayout.LayoutParams muBut1 = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
                    );
                    textView1.setLayoutParams(muBut1);

                    textView1.setTypeface(typeface);
                    textView1.setText("确认发送");

                    textView1.setOnClickListener(new ConfirmSendFileListener(mDialog, uri, fileName, fileType));
                    container.addView(textView1);

                    mDialog.setContentView(mView);
                    mDialog.setCanceledOnTouchOutside(true);
                    mDialog.setCancelable(true);
                    mDialog.show();

                    // Window attributes are changed after show(), on the window the dialog is now
                    // using.
                    Window w = mDialog.getWindow();
                    WindowManager.LayoutParams lp = w.getAttributes();
                    // The sheet spans the full screen width and sits at the bottom.
                    lp.width = (int)(screenWidth * 1.0f);
                    lp.gravity = Gravity.BOTTOM;
                    w.setAttributes(lp);

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        try {
                            w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                            w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                            w.setStatusBarColor(Color.TRANSPARENT);
                            w.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                    | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                            w.addFlags( WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

                            // With a translucent navigation bar the window draws under it, so the
                            // bottom margin grows by navigationBarH. At 1080 px wide with a 126 px
                            // bar this is 140 + 126 = 266 px.
                            containerParams.setMargins(0, topDp, 0, navigationBarH+bottomDp);
                            container.setLayoutParams(containerParams);
                        }catch (Exception e){}
                    }

                    w.setWindowAnimations(R.style.dialogWindowAnim3);

                    MyVwTouchListener mDownDismissTouchListener = new MyVwTouchListener(mDialog, screenWidth);
                    // The root view is made clickable so it keeps receiving the touch sequence
                    // handed to the touch listener.
                    mView.setClickable(true);
                    mView.setOnTouchListener(mDownDismissTouchListener);
                }
            }catch (Exception e){}
        }
    }

    private class MyExtraFunctionListener implements View.OnClickListener
    {
        Dialog mDialog;
        int flag;
        MyExtraFunctionListener(Dialog mDialog, int flag)
        {
            this.mDialog = mDialog;
            this.flag = flag;
        }
        @Override
        public void onClick(View v) {
            try{
                VibratorUtil mVibratorUtil = new VibratorUtil(mActivity);
                mVibratorUtil.startVibrator();

                // The listener drops its own dialog reference, so a second tap does not dismiss it
                // again.
                if(mDialog != null){
                    mDialog.dismiss();
                    mDialog = null;
                }
                Intent intent;
                switch (flag)
                {
                    case 3://收藏消息
                        // Collected messages open only once myIcon is loaded. Otherwise the tap
                        // does nothing beyond closing the menu.
                        if(myIcon != null) {
                            CollectedMsgUsrListDialog mCollectedMsgUsrListDialog = new CollectedMsgUsrListDialog(mActivity);
                            mCollectedMsgUsrListDialog.setRefreshEmojiList(new MyRefreshEmojiList());
                            mCollectedMsgUsrListDialog.setMyIcon(myIcon);
                            mCollectedMsgUsrListDialog.showDialog();
                        }
                        break;
                    case 4://翻译
                        showTranslateDialog(false);
                        break;
                    case 6://发送文件
                        // Without storage permission only the request (code 7) is made and no
                        // picker opens on this tap.
                        if(!PermissionsUtil.ifStoragePermissionGranted(mActivity))
                        {
                            PermissionsUtil.requestStoragePermission(mActivity, PermissionsUtil.RC_REQUEST_STORAGE_PERMISSIONS, screenWidth);
                            break;
                        }
                        intent = new Intent(Intent.ACTION_GET_CONTENT);
                        intent.setType("*/*");
                        intent.addCategory(Intent.CATEGORY_OPENABLE);
                        // The picked file comes back through mActivity's onActivityResult under
                        // request code RC_OPEN_FILE_FOR_EVENT_CHAT.
                        mActivity.startActivityForResult(intent, MyParamsUtil.RC_OPEN_FILE_FOR_EVENT_CHAT);
                        break;
                    case 2://发送视频
                        // Camera permission is checked before audio. Each tap requests at most one
                        // missing permission (codes 8 and 11), and the recorder opens only when
                        // both are granted.
                        if(!PermissionsUtil.ifCameraPermissionGranted(mActivity))
                        {
                            PermissionsUtil.requestCameraPermission(mActivity, PermissionsUtil.RC_REQUEST_CAMERA_PERMISSIONS, screenWidth);
                            break;
                        }
                        if(!PermissionsUtil.ifRecordAudioPermissionGranted(mActivity))
                        {
                            PermissionsUtil.requestRecordAudioPermission(mActivity, PermissionsUtil.RC_REQUEST_RECORD_AUDIO_PERMISSIONS, screenWidth);
                            break;
                        }
                        MyChatTakeVideoCameraDialog mChatTakeVideoCameraDialog = new MyChatTakeVideoCameraDialog(mActivity);
                        mChatTakeVideoCameraDialog.setVideoSendListener(new MyVideoSendListener());
                        mChatTakeVideoCameraDialog.showdialog();
                        break;
                    case 5://问题
                        QuestionCollectionDialog mQuestionCollectionDialog = new QuestionCollectionDialog(mActivity, myPhone);
                        mQuestionCollectionDialog.showDialog();
                        break;
                    default:
                        break;
                }
            }catch (Exception e){
            }
        }
    }

    /**
     * Keyboard callbacks forwarded to onMyKeyboardShow and onMyKeyboardHide. A large hide
     * difference is routed to the show handler.
     */
    private class MyKeyboardStateObserver implements KeyboardStateObserver.OnKeyboardVisibilityListener
    {
        @Override
        public void onKeyboardShow(int heightDifference)
        {
            onMyKeyboardShow(heightDifference);
        }
        @Override
        public void onKeyboardHide(int heightDifference)
        {
            // A hide event whose height difference is still above a quarter of the screen width is
            // treated as the keyboard being shown. At 1080 px wide the cutoff is 270 px.
            if(heightDifference > (int) (screenWidth*0.25f)){
                onMyKeyboardShow(heightDifference);
            }else{
                onMyKeyboardHide(heightDifference);
            }
        }
    }

    /**
     * Plays the left-out animations on the main and title layouts when both exist.
     */
    private class MyLeftOutListener implements CommunityActivity.LeftOutListener
    {
        int startOffset;
        MyLeftOutListener(int startOffset)
        {
            this.startOffset = startOffset;
        }
        @Override
        public void leftOut() {
            try{
                if(mainLyt != null && innerTitleLyt != null)
                {
                    Animation mAnimLeftOut = AnimationUtils.loadAnimation(mActivity, R.anim.subview_left_out);
                    // Both layouts share the same start offset, so content and title slide out
                    // together.
                    mAnimLeftOut.setStartOffset(startOffset);
                    mainLyt.startAnimation(mAnimLeftOut);

                    Animation mAnimTitleLeftOut = AnimationUtils.loadAnimation(mActivity, R.anim.title_left_out);
                    mAnimTitleLeftOut.setStartOffset(startOffset);
                    innerTitleLyt.startAnimation(mAnimTitleLeftOut);
                }
            }catch (Exception e){}
        }
    }

    private class MyItemAdapter extends BaseAdapter
    {
        ArrayList<String> languageData;
        MyItemAdapter(ArrayList<String> languageData){
            this.languageData = languageData;
        }
        @Override
        public int getCount() {
            return languageData.size();
        }
        @Override
        public Object getItem(int position) {
            return languageData.get(position);
        }
        @Override
        public long getItemId(int position) {
            return position;
        }
        @Override
        public View getView(int position, View v, ViewGroup parent) {
            MyHolder myHolder;
            // Recycled rows reuse the holder stored in the view's tag. Only new rows are inflated
            // and styled.
            if (v != null) {
                myHolder = (MyHolder) v.getTag();
            } else {
                myHolder = new MyHolder();
                v = LayoutInflater.from(mActivity).inflate(R.layout.listview_item_txt,null);
                myHolder.txt = v.findViewById(R.id.listvw_item_txt);

                int pW = (int) (screenWidth * 0.2);
                int p = (int) (screenWidth * 0.04);
                myHolder.txt.setPadding(pW, p, pW, p);
                myHolder.txt.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                myHolder.txt.setTextSize(TypedValue.COMPLEX_UNIT_PX,optionTxtSize);

                v.setTag(myHolder);
            }
            // The code goes on the text view's tag because SelectLanListener reads it from there.
            myHolder.txt.setTag(languageData.get(position));
            myHolder.txt.setText(TextTransDialog.getLanTxt(languageData.get(position)));
            myHolder.txt.setOnClickListener(new SelectLanListener(myHolder.txt));

            // Only the last row gets a bottom margin of 10% of width (108 px at 1080). Other rows
            // reset it to 0, because a recycled view may carry the last row's margin.
            if(position == (languageData.size() -1 )){
                ViewGroup.MarginLayoutParams txtParams = (ViewGroup.MarginLayoutParams) myHolder.txt.getLayoutParams();
                txtParams.bottomMargin = (int) (screenWidth*0.1);
                myHolder.txt.setLayoutParams(txtParams);
            }else{
                ViewGroup.MarginLayoutParams txtParams = (ViewGroup.MarginLayoutParams) myHolder.txt.getLayoutParams();
                txtParams.bottomMargin = 0;
                myHolder.txt.setLayoutParams(txtParams);
            }
            return v;
        }
    }
    private final class MyHolder{
        TextView txt;
    }


    /**
     * Every branch runs inside one catch-all, so any exception, such as a null myActivityInfo,
     * nowStr or rejectChatReason, ends the click without any visible effect.
     */
    private class MyOnClickListener implements View.OnClickListener {
        Dialog mDialog;

        MyOnClickListener(Dialog d) {
            mDialog = d;
        }

        @Override
        public void onClick(View v) {
            try {
                switch (v.getId()) {
                    case R.id.dialog_activity_msg_main_lyt_top:
                    case R.id.dialog_activity_msg_member_hide_btn:
                        hideMemberScollLyt();
                        break;
                    case R.id.dialog_activity_msg_title_back:
                        // An event flag of EVENT_FLAG_STUDY asks for confirmation instead of closing. Any other
                        // flag dismisses at once, and clearing mDialog makes a repeated back tap
                        // do nothing.
                        if (myActivityInfo.getEventFlag() == MyActivityInfo.EVENT_FLAG_STUDY) {
                            showDismissRemindDialog();
                            hideSoftInput();
                        } else {
                            if (mDialog != null) {
                                mDialog.dismiss();
                                mDialog = null;
                            }
                        }
                        break;
                    case R.id.dialog_activity_msg_title_address_txt:
                    case R.id.dialog_activity_msg_title_info:
                        if (myActivityInfo.getEventFlag() == MyActivityInfo.EVENT_FLAG_GROUP
                            || myActivityInfo.getEventFlag() == MyActivityInfo.EVENT_FLAG_USR_GROUP) {
                            // EVENT_FLAG_GROUP and EVENT_FLAG_USR_GROUP open the group-detail dialog with the member count and
                            // membership state. Every other flag opens the simpler info dialog.
                            ChatGroupExtraInfoDialog mChatGroupExtraInfoDialog =
                                new ChatGroupExtraInfoDialog(mActivity, myActivityInfo);
                            mChatGroupExtraInfoDialog.setRefreshActivityMsgListener(
                                new MyRefreshActivityMsgListener());
                            mChatGroupExtraInfoDialog.setChatGroupExtraDialogListener(
                                new MyChatGroupExtraDialogListener());
                            mChatGroupExtraInfoDialog.setQuoteListener(new MyQuoteListener());
                            mChatGroupExtraInfoDialog.setEditGroupInfoListener(
                                new MyEditGroupInfoListener());
                            mChatGroupExtraInfoDialog.showDialog(
                                chatGroupMemberCount, isEventMember, myInfo);
                        }
                        else {
                            // An empty nowStr falls back to the current time in the same 14-digit
                            // yyyyMMddHHmmss form: four digits of year, then two each for month,
                            // day, hour, minute and second. A null nowStr throws here and ends the
                            // click in the outer catch.
                            ActivitySimpleInfoDialog mActivitySimpleInfoDialog =
                                new ActivitySimpleInfoDialog(mActivity, myActivityInfo,
                                    (nowStr.isEmpty()
                                        ?new SimpleDateFormat("yyyyMMddHHmmss",
                                        Locale.CHINA).format(new Date())
                                        :nowStr), maxChatBmpL);
                            mActivitySimpleInfoDialog.setRefreshActivityMsgListener(
                                new MyRefreshActivityMsgListener());
                            mActivitySimpleInfoDialog.setQuoteListener(new MyQuoteListener());
                            mActivitySimpleInfoDialog.showDialog();
                        }
                        hideSoftInput();
                        break;
                    case R.id.dialog_activity_msg_title_usr_info:
                    case R.id.dialog_activity_msg_title_icon_lyt:
                        showMemberScollLyt();
                        hideSoftInput();
                        break;
                    case R.id.dialog_activity_msg_title_study_duration_lyt:
                        mStudyTimeDialog = new StudyTimeDialog(mActivity);
                        mStudyTimeDialog.showDialog(studyDuratuionMin);
                        hideSoftInput();
                        break;
                    case R.id.dialog_activity_msg_emoji:
                        new VibratorUtil(mActivity).startVibrator();
                        // The keyboard listener is installed before the panel is shown, so later
                        // keyboard changes move the emoji layout.
                        mActivity.getKeyboardStateObserver().setKeyboardVisibilityListener(
                            new MyKeyboardStateObserver());
                        showExtraLyt(FLAG_EMOJI);
                        break;
                    case R.id.dialog_activity_msg_send_extra_btn0:
                        new VibratorUtil(mActivity).startVibrator();
                        if (allowChat) {
                            showExtraFuncDialog();
                        } else if (!rejectChatReason.isEmpty()) {
                            MyToastUtil.showToast(
                                mActivity, rejectChatReason, screenWidth);
                        }
                        break;
                    case R.id.dialog_activity_msg_send_extra_btn1:
                        new VibratorUtil(mActivity).startVibrator();
                        // The permission check comes before allowChat. A tap without storage
                        // permission only issues the request, and the album opens on a later tap
                        // once it is granted.
                        if (!PermissionsUtil.ifStoragePermissionGranted(mActivity)) {
                            PermissionsUtil.requestStoragePermission(mActivity,
                                7, screenWidth);
                        } else {
                            if (allowChat) {
                                clickAlbumBtn();
                            } else if (!rejectChatReason.isEmpty()) {
                                MyToastUtil.showToast(
                                    mActivity, rejectChatReason, screenWidth);
                            }
                        }
                        break;
                    case R.id.dialog_activity_msg_send_extra_btn2:
                        new VibratorUtil(mActivity).startVibrator();
                        // The chat listener is registered before allowChat is checked, so it is
                        // set even when the camera is not opened.
                        mActivity.setActivityChatListener(new MyActivityChatListener());
                        if (allowChat) {
                            intentToCamera();
                        } else if (!rejectChatReason.isEmpty()) {
                            MyToastUtil.showToast(
                                mActivity, rejectChatReason, screenWidth);
                        }
                        break;
                    case R.id.dialog_activity_msg_send_extra_btn3:
                        new VibratorUtil(mActivity).startVibrator();
                        if (!PermissionsUtil.ifLocationPermissionGranted(mActivity)) {
                            PermissionsUtil.requestLocationPermission(mActivity,
                                5, screenWidth);
                        } else {
                            if (allowChat) {
                                showLocationDialog();
                            } else if (!rejectChatReason.isEmpty()) {
                                MyToastUtil.showToast(
                                    mActivity, rejectChatReason, screenWidth);
                            }
                        }
                        break;
                    case R.id.dialog_activity_msg_send_extra_btn5:
                        try {
                            new VibratorUtil(mActivity).startVibrator();
                            if (!PermissionsUtil.ifRecordAudioPermissionGranted(mActivity)) {
                                PermissionsUtil.requestRecordAudioPermission(mActivity,
                                    11, screenWidth);
                            } else {
                                if (allowChat) {
                                    // Recording needs both the audio permission and allowChat. The
                                    // listener is set only when the voice panel will actually
                                    // open.
                                    mActivity.getKeyboardStateObserver()
                                        .setKeyboardVisibilityListener(
                                            new MyKeyboardStateObserver());
                                    showExtraLyt(FLAG_VOICE);
                                } else if (!rejectChatReason.isEmpty()) {
                                    MyToastUtil.showToast(
                                        mActivity, rejectChatReason, screenWidth);
                                }
                            }
                        } catch (Exception e) {}
                        break;
                    case R.id.dialog_activity_msg_delete_emoji_btn:
                        new VibratorUtil(mActivity).startVibrator();
                        deleteEdittingChar();
                        break;
                    case R.id.dialog_activity_msg_hide_emoji_lyt_btn:
                        new VibratorUtil(mActivity).startVibrator();
                        hideExtraContainer();
                        break;
                    case R.id.dialog_activity_msg_emoji_selector_btn0:
                        new VibratorUtil(mActivity).startVibrator();
                        // The page is set before the highlight. onPageSelected also calls
                        // showEmojiBtn, so the same index may be applied twice.
                        mViewPager.setCurrentItem(0);
                        showEmojiBtn(0);
                        break;
                    case R.id.dialog_activity_msg_emoji_selector_btn1:
                        new VibratorUtil(mActivity).startVibrator();
                        mViewPager.setCurrentItem(1);
                        showEmojiBtn(1);
                        break;
                    case R.id.dialog_activity_msg_unread_lyt:
                        showUnreadInfo();
                        break;
                    case R.id.dialog_activity_msg_before_lyt:
                        jumpToBeforeMsg();
                        break;
                    case R.id.dialog_activity_msg_at_someone_delete:
                        new VibratorUtil(mActivity).startVibrator();
                        clearAtInfoLyt();
                        break;
                    case R.id.dialog_activity_msg_big_edit:
                        new VibratorUtil(mActivity).startVibrator();
                        showBigEditDialog(false);
                        break;
                    case R.id.dialog_activity_msg_title_ai:
                        new VibratorUtil(mActivity).startVibrator();
                        // This opens a one-to-one chat with a fixed user built here, not taken
                        // from myInfo.
                        MyUserInfo usrTmp = new MyUserInfo("00000311388", "小搭",
                            "https://icons.example/00000311388_icon_20240313131944.jpg",
                            ".00000311388_icon_20240313131944.jpg");
                        // The passed true is handed to getChatDialog, and the bar colour is set
                        // before showDialog so the dialog opens with that colour already applied.
                        ChatDialog mChatDialog = mActivity.getChatDialog(true);
                        mChatDialog.setOuterNavigationBarColor(0xfff5f5f5);
                        mChatDialog.showDialog(usrTmp);
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {}
        }

    }

    private class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int arg0) {}

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {}

        @Override
        public void onPageSelected(int arg0) {
            try {
                // The position is read back from the pager instead of using the callback argument,
                // so the highlight follows the pager's current item.
                int pos = mViewPager.getCurrentItem();
                showEmojiBtn(pos);
            } catch (Exception e) {}
        }

    }

    private class MyQuoteListener implements QuoteListener {

        @Override
        public void showQuoteDialog(ActivityMsgInfo info, String activityKey) {
            showMsgQuoteDialog(false, info, activityKey);
        }

        @Override
        public void sendQuoteMsg(String msg, ActivityMsgInfo info) {
            sendQuoteWords(msg, info);
        }
    }


	private class MyReachEdgeListener implements
	MyOnScrollBufferAnimListener.ReachEdgeListener {

		@Override
		public void onNextToLast() {

		}

		@Override
		public void onTop(int speedFirst) {
			if (animDown)
				mPullLyt.bufferAnimDown(speedFirst);
			// Load earlier messages when the list is scrolled to the top
			if (lock.tryLock()) {
				try {
					// Earlier history is loaded only once the list already holds at least 250
					// messages. Shorter lists are never extended from here.
					if (msgData.size() >= 250) {
						ActivityMsgInfo info = msgData.get(0);
						// Loading starts just below the oldest shown local id. A negative result
						// means nothing older exists, so no query runs.
						int fromId = info.getlocalId() - 1;
						if (fromId >= 0) {
							int size1 = msgData.size();
							msgData = ActivityMsgHelper.getActivityMsg(mActivity,
									myPhone, myActivityInfo.getInvitationId(),
									msgData, fromId);
							msgAdapter.notifyDataSetChanged();
							mPullLyt.refreshPull();
							int size2 = msgData.size();
							// Keeps the previously first message in view after older rows are
							// prepended. For example, 250 rows before and 300 after gives
							// selection 50.
							int pos = size2 - size1;
							if (pos > 0)
								mListView.setSelection(pos);
						}
					}
				} catch (Exception e) {
				} finally {
					lock.unlock();
				}
			}
		}

		@Override
		public void onBottom(int speedLast) {
			if (animUp)
				mPullLyt.bufferAnimUp(speedLast);
		}

		@Override
		public void head(AbsListView listView, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			try {
				if (beforeMsgCount > 0) {
					try {
						// The "earlier messages" hint is cleared once the user scrolls up to or
						// past the last message that existed when the dialog opened.
						if (oriLastMsgLocalId > -1
								&& msgData.get(firstVisibleItem).getlocalId() <= oriLastMsgLocalId) {
							beforeMsgCount = 0;
							hideBeforeMsgLyt();
						}
					} catch (Exception e) {
					}
				}
				if ((firstVisibleItem + visibleItemCount) == totalItemCount) {
					View lastItemView = listView
							.getChildAt(listView.getChildCount() - 1);
					// The list counts as at the bottom only when the last child sits flush with
					// the list's bottom edge. A list too short to scroll also counts as at the
					// bottom.
					if (lastItemView != null
							&& listView.getBottom() == lastItemView.getBottom()) {
						reachBottom = true;
					} else if (totalItemCount > visibleItemCount) {
						reachBottom = false;
					} else {
						reachBottom = true;
					}
					unreadMsgNum = 0;
					if (unreadLyt.getVisibility() == View.VISIBLE)
						unreadLyt.setVisibility(View.GONE);
					// An empty string means there is no new timestamp to save. Clearing it after
					// saving writes each timestamp only once.
					if (!latestMsgTs.isEmpty()) {
						ActivityInfoHelper
						.setMsgTs(
								mActivity,
								myPhone,
								myActivityInfo.getInvitationId(),
								latestMsgTs);
						latestMsgTs = "";
					}
				} else {
					reachBottom = false;
				}
				mPullLyt.refreshPull();
			} catch (Exception e) {
			}
		}

		@Override
		public void tail(AbsListView listView, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {


		}

		@Override
		public void onScrollStateChanged(int scrollState) {


		}
	}

	private class MyPullToRefreshListener implements PullRefreshLinearLayout.PullToRefreshListener {
		@Override
		public void onTouchDown() {
			// Edge bounce animations stay off while a finger is down and are enabled again on
			// release, so only a fling can bounce at the edges.
			animDown = false;
			animUp = false;
		}

		@Override
		public void onTouchMove(MotionEvent event) {
			animDown = false;
			animUp = false;
			hideExtraContainer();
			hideSoftInput();
			hideRelativeEmojiLyt();
		}

		@Override
		public void onTouchUp() {
			hideExtraContainer();
			hideSoftInput();
			animDown = true;
			animUp = true;
		}

		@Override
		public void onStop() {


		}

		@Override
		public void onRefresh() {

		}
	}

	/**
	 * 引用消息监听器
	 */
	public static interface QuoteListener {
		public void showQuoteDialog(ActivityMsgInfo mActivityMsgInfo,
				String msg);

		public void sendQuoteMsg(String msg,
				ActivityMsgInfo mActivityMsgInfo);
	}

	private class MyProcessImgListener implements
	ProcessImgDialog.ProcessImgListener {

		@Override
		public void clearBurnImgList() {
		}

		@Override
		public void confirmImg(Bitmap bmp) {
		}

		@Override
		public void sendImg(Bitmap bmp, String time, ImageView imgVw,
				boolean changeCursor, boolean burnAfterReading,
				String mPathFileName,
				String mPathFileName4ForwardRotate) {
			try {
				if (!MyNetWorkUtil.isNetworkAvailable(mActivity)) {
					MyToastUtil.showToast(mActivity,
							mActivity.getString(R.string.network_unusable),
							screenWidth);
				} else {
					if (isEventMember) {
						if (myInfo != null) {
							// For example, with time 20240101120000 and a 640x480 bitmap, the name
							// is phone_20240101120000_640_480.jpg. The dot-prefixed form is used
							// as the cache and local file key.
							String imgName = myPhone + "_" + time + "_"
									+ bmp.getWidth() + "_" + bmp.getHeight() + ".jpg";
							Bitmap scaledBmp = MyBitmapUtil.scaleBitmap(bmp, maxChatBmpL);
							mActivity.getMyChatImageCache().addBitmapToCache("."+imgName, scaledBmp);
							String uniqContentFlag = NumUtil
									.getChatContentUniqueFlag();
							// Local id -1, type 4 and MSM_STATUS_SENDING describe an unsent image message.
							// The timestamp uses a fixed locale so its format doesn't depend on
							// the device settings.
							ActivityMsgInfo mActivityMsgInfo = new ActivityMsgInfo(
									-1,
									myInfo,
									"",
									new SimpleDateFormat(
											"yyyyMMddHHmmss", Locale.CHINA)
									.format(new Date()),
									false,
									4,
									"."+imgName,
									"",
									"",
									"",
									0.0,
									0.0);
							mActivityMsgInfo.setIsRecall(false);
							mActivityMsgInfo
							.setUniqueFlag(uniqContentFlag);
							mActivityMsgInfo.setStatus(ActivityMsgInfo.MSM_STATUS_SENDING);
							// The local id returned here is handed to the upload thread so that
							// thread can refer to this stored row.
							int localId = ActivityMsgHelper
									.addMyActivityMsg(mActivity,
											myPhone,
											myActivityInfo.getInvitationId(),
											mActivityMsgInfo);
							if (changeCursor) {
								// Passing -1 reloads from the newest message, so the new image
								// appears at the end before scrolling there.
								msgData = ActivityMsgHelper
										.getActivityMsg(
												mActivity,
												myPhone,
												myActivityInfo.getInvitationId(),
												msgData, -1);
								msgAdapter.notifyDataSetChanged();
								scrollToEndFuc();
								mPullLyt.refreshPull();
								msgData.isEmpty();
							}
							// Each worker thread gets its own bitmap copy. The full-size copy is
							// saved under the same key plus an "l" suffix.
							new Thread(new PutBmp2LocalRunnable(bmp.copy(
									bmp.getConfig(), true),
									"."+imgName + "l", ActivityMsgDialog.this))
							.start();
							new Thread(
									new PutSmallImgToLocalRunnable(
											scaledBmp.copy(bmp.getConfig(), true),
											"."+imgName,
											ActivityMsgDialog.this)).start();
							new Thread(new PutBmp2Server(localId, bmp
									.copy(bmp.getConfig(), true), imgName,
									mPathFileName,
									mPathFileName4ForwardRotate, myPhone,
									otherPhones, myActivityInfo
									.getInvitationId(), uniqContentFlag,
									ActivityMsgDialog.this)).start();
							if (imgVw != null)
								MyBitmapUtil.setImageViewNull(imgVw);
						}
					} else if (myActivityInfo.getEventFlag() != MyActivityInfo.EVENT_FLAG_GROUP
							&& myActivityInfo.getEventFlag() != MyActivityInfo.EVENT_FLAG_USR_GROUP) {
						MyToastUtil
						.showToast(
								mActivity,
								mActivity
								.getString(R.string.not_event_member),
								screenWidth);
					} else {
						MyToastUtil
						.showToast(
								mActivity,
								mActivity
								.getString(R.string.not_chat_event_member),
								screenWidth);
					}
				}
			} catch (Exception e) {
			}
		}

		@Override
		public void completed() {
			if (mAlbumDialog != null)
				mAlbumDialog.dismissDialog(true, false);
		}
	}

	/**
	 * This runnable holds only a weak reference, so a queued save doesn't keep a discarded dialog
	 * alive. If the dialog is gone, nothing is saved.
	 */
	private static class PutBmp2LocalRunnable implements Runnable {
		private Bitmap bmp;
		private String name;
		private WeakReference<ActivityMsgDialog> reference;

		PutBmp2LocalRunnable(Bitmap bmp, String name,
				ActivityMsgDialog mChatDialog) {
			this.bmp = bmp;
			this.name = name;
			reference = new WeakReference<>(mChatDialog);
		}

		@Override
		public void run() {
			ActivityMsgDialog mChatDialog = reference.get();
			if (mChatDialog != null) {
				mChatDialog.put2Local(bmp, name);

			}
		}
	}

	private static class PutSmallImgToLocalRunnable implements Runnable {
		private Bitmap bmp;
		private String imgName;
		private WeakReference<ActivityMsgDialog> reference;

		PutSmallImgToLocalRunnable(Bitmap bmp, String imgName,
				ActivityMsgDialog mChatDialog) {
			this.bmp = bmp;
			this.imgName = imgName;
			reference = new WeakReference<>(mChatDialog);
		}

		@Override
		public void run() {
			ActivityMsgDialog mChatDialog = reference.get();
			if (mChatDialog != null) {
				mChatDialog.runPutSmallImgToLocal(bmp, imgName);
			}
		}
	}

	/**
	 * Both emoji pages are inflated up front and kept in views. Page 0 holds the system emoji and
	 * page 1 the user's own emoji.
	 */
	private class MyPagerAdapter extends PagerAdapter {
		MyPagerAdapter() {
			views = new ArrayList<>();
			View mView = LayoutInflater.from(mActivity).inflate(
					R.layout.emoji_view_pager_item, null, true);
			views.add(mView);
			mView = LayoutInflater.from(mActivity).inflate(
					R.layout.emoji_view_pager_item, null, true);
			views.add(mView);
		}

		@Override
		public int getCount() {
			return views.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The view is only detached from the container. It stays in views and is added back by
			// instantiateItem.
			try {
				View view = views.get(position);
				container.removeView(view);
			} catch (Exception e) {
			}
		}

		@Override
		public View instantiateItem(ViewGroup container, int pos) {
			PullRefreshLinearLayout emojiPullLyt;
			ListView emojiListVw;
			ViewGroup.MarginLayoutParams emojiListVwParams, mainLytParams;
			View mView = views.get(pos);
			// The list height is the extra container height minus the selector row. It loses the
			// navigation bar height as well when the bottom must be filled. For example, 800 - 100
			// - 48 = 652.
			int emojiListVwH = sendExtraContainerH - selectorLytH;
			boolean needFillBottomLyt = PhoneSystemUtil
					.needFillBottomLyt(mActivity,
							screenWidth);
			// Page 0 holds the system emoji, page 1 the user's own emoji
			if (pos == 0) {
				emojiPullLyt = (PullRefreshLinearLayout) mView
						.findViewById(R.id.viewpager_chat_emoji_pull_lyt);
				mainLytParams = (ViewGroup.MarginLayoutParams) emojiPullLyt
						.getLayoutParams();
				if (needFillBottomLyt) {
					mainLytParams.bottomMargin = mActivity.navigationBarH;
					emojiPullLyt.setLayoutParams(mainLytParams);
					emojiListVwH -= mActivity.navigationBarH;
				}
				emojiPullLyt.setHeadMode(5, screenWidth, emojiListVwH);
				emojiListVw = (ListView) emojiPullLyt.findViewById(R.id.viewpager_chat_emoji_listview);
				emojiListVwParams = (ViewGroup.MarginLayoutParams) emojiListVw.getLayoutParams();
				emojiListVwParams.height = emojiListVwH;
				emojiListVw.setLayoutParams(emojiListVwParams);
				ArrayList<EmojiUtil.EmojiLineInfo> mData = EmojiUtil.getEmojiLineInfo(mActivity, myPhone);
				SysEmojiViewAdapter myEmojiViewAdapter = new SysEmojiViewAdapter(mData, mActivity);
				myEmojiViewAdapter.setEmojiListener(new MyEmojiListener());
				emojiListVw.setAdapter(myEmojiViewAdapter);
				emojiListVw.setOnScrollListener(new MyOnScrollBufferAnimListener(emojiPullLyt));
				emojiListVw.setDividerHeight(0);
			} else if (pos == 1) {
				// Page 1 keeps its pull layout, list and adapter in fields because
				// MyRefreshEmojiList refreshes them later.
				usrEmojiPullLyt = (PullRefreshLinearLayout) mView
						.findViewById(R.id.viewpager_chat_emoji_pull_lyt);
				mainLytParams = (ViewGroup.MarginLayoutParams) usrEmojiPullLyt
						.getLayoutParams();
				if (needFillBottomLyt) {
					mainLytParams.bottomMargin = mActivity.navigationBarH;
					usrEmojiPullLyt.setLayoutParams(mainLytParams);
					emojiListVwH -= mActivity.navigationBarH;
				}
				usrEmojiPullLyt.setHeadMode(5, screenWidth, emojiListVwH);

				usrEmojiListVw = (ListView) mView
						.findViewById(R.id.viewpager_chat_emoji_listview);
				emojiListVwParams = (ViewGroup.MarginLayoutParams) usrEmojiListVw
						.getLayoutParams();
				emojiListVwParams.height = emojiListVwH;
				usrEmojiListVw.setLayoutParams(emojiListVwParams);
				usrEmojiData = EmojiUtil.getUsrEmoji(mActivity, myPhone, usrEmojiData);
				myEmojiViewAdapter = new UsrEmojiViewAdapter(usrEmojiData, mActivity);
				myEmojiViewAdapter.setEmojiListener(new MyUsrEmojiListener());
				myEmojiViewAdapter.setRefreshEmojiList(new MyRefreshEmojiList());
				usrEmojiListVw.setAdapter(myEmojiViewAdapter);
				usrEmojiListVw.setOnScrollListener(new MyOnScrollBufferAnimListener(usrEmojiPullLyt));
				usrEmojiListVw.setDividerHeight(0);
			}
			container.addView(mView);
			return mView;
		}
	}

	private class MyUsrEmojiListener implements UsrEmojiViewAdapter.UsrEmojiListener {
		@Override
		public void click(UsrEmojiInfo mUsrEmojiInfo) {
			clickEmoji(mUsrEmojiInfo);
		}
	}

    public interface RefreshActivityMsg {
        void refresh(String invitationId, int flag);
        void notifyAdpter();
    }

    /**
     * Same pattern as SendMsgRunnable, for a recorded voice clip passed to runSendVoice.
     */
    private static class SendVoiceRunnable implements Runnable {
        private int localId;
        private String imgName;
        private String uniqueFlag;
        private WeakReference<ActivityMsgDialog> reference;

        SendVoiceRunnable(int localId, String imgName, String uniqueFlag, ActivityMsgDialog dialog) {
            this.localId = localId;
            this.imgName = imgName;
            this.uniqueFlag = uniqueFlag;
            reference = new WeakReference<ActivityMsgDialog>(dialog);
        }

        @Override
        public void run() {
            reference.get().runSendVoice(localId, imgName, uniqueFlag);
        }
    }


    private class MyRecordListener implements RecordAudioHelper.RecordListener {
        @Override
        public void reresh() {
            // Any exception ends the refresh silently at the step that failed; earlier steps stay
            // applied.
            try {
                animUp = false;
                animDown = false;
                mPullLyt.refreshPull();
                msgData = ActivityMsgHelper.getActivityMsg(mActivity, myPhone, myActivityInfo.getInvitationId(), msgData, -1);
                msgAdapter.notifyDataSetChanged();
                mListView.setSelection(msgData.size() - 1);
                unreadLyt.setVisibility(View.GONE);
                unreadMsgNum = 0;
                // The stored timestamp is persisted only when one is pending, then cleared so the
                // next refresh does not write it again.
                if (!latestMsgTs.isEmpty()) {
                    ActivityInfoHelper.setMsgTs(mActivity, myPhone, myActivityInfo.getInvitationId(), latestMsgTs);
                    latestMsgTs = "";
                }
            } catch (Exception ex) {}
        }

        @Override
        public void showVoiceTxtDialog(String content, boolean fromServer) {
            try {
                // Only record modes 1 and 2 are handled; in any other mode the converted text is
                // dropped.
                if (AudioUtils.getRecordMode(mActivity) == AudioUtils.RECORD_MODE_CLICK) {
                    // In RECORD_MODE_CLICK a server result is shown only while the loading view is still
                    // visible; once it is hidden, a late server result just hides it again and is
                    // discarded. Local results (fromServer false) are always shown.
                    if (loading.getVisibility() == View.VISIBLE || !fromServer) {
                        ViewAnimUtil.hideLoading(loading, 188);
                        if (!content.isEmpty()) {
                            // Converted text is capped at 150 characters, so a 200-character
                            // result keeps its first 150.
                            if (content.length() > 150) {
                                content = content.substring(0, 150);
                            }
                            showSendVoiceTxtDialog(content, false);
                        } else {
                            // An empty conversion result shows this toast instead of the send
                            // dialog.
                            MyToastUtil.showToast(mActivity, "\u8f6c\u6362\u4e0d\u6210\u529f",
                                    screenWidth);
                        }
                    } else {
                        ViewAnimUtil.hideLoading(loading, 188);
                    }
                } else if (AudioUtils.getRecordMode(mActivity) == AudioUtils.RECORD_MODE_PRESS) {
                    // RECORD_MODE_PRESS uses the progress dialog rather than the loading view, and opens the
                    // send dialog with true instead of false.
                    mMyProgressDialog.closeProgressWithMinInterval();
                    if (!content.isEmpty()) {
                        if (content.length() > 150) {
                            content = content.substring(0, 150);
                        }
                        showSendVoiceTxtDialog(content, true);
                    } else {
                        MyToastUtil.showToast(mActivity, "\u8f6c\u6362\u4e0d\u6210\u529f",
                                screenWidth);
                    }
                }
            } catch (Exception ex) {}
        }

        @Override
        public void rereshAdapterNow(String now) {
            msgAdapter.setNowTimeStr(now);
        }

        @Override
        public void sendVoice2Server(int localId, String imgName, String uniqueFlag) {
            // Each send starts its own thread; the dialog is held only weakly by the runnable.
            new Thread(new SendVoiceRunnable(localId, imgName, uniqueFlag, ActivityMsgDialog.this)).start();
        }
    }
    private class MyRefreshActivityMsg implements RefreshActivityMsg {
        @Override
        public void refresh(String invitationId, int flag) {
            try {
                // Refresh requests for any other invitation are ignored, so one dialog only
                // reloads its own messages.
                if (myActivityInfo.getInvitationId().equals(invitationId)) {
                    // EVENT_FLAG_GROUP and EVENT_FLAG_USR_GROUP fetch with withChatUsr 0; every other flag uses 1.
                    int withChatUsr = (myActivityInfo.getEventFlag() == MyActivityInfo.EVENT_FLAG_GROUP ||
                            myActivityInfo.getEventFlag() == MyActivityInfo.EVENT_FLAG_USR_GROUP) ? 0 : 1;
                    // With flag 0 the fetch starts from the highest message id stored locally for
                    // this invitation; any other flag passes -1 instead.
                    if (flag == 0) {
                        new Thread(new GetMsgRunnable(0, false,
                                ActivityMsgDialog.this, reachBottom,
                                ActivityMsgHelper.getMaxActivityMsgId(mActivity, myActivityInfo.getInvitationId(), myPhone), false, withChatUsr)).start();
                    } else {
                        new Thread(new GetMsgRunnable(0, false,
                                ActivityMsgDialog.this, reachBottom,
                                -1, false, withChatUsr)).start();
                    }
                }
            } catch (Exception ex) {}
        }

        @Override
        public void notifyAdpter() {
            try {
                msgAdapter.notifyDataSetChanged();
            } catch (Exception e) {}
        }
    }

    private class MyRefreshActivityMsgListener implements ActivityMsgAdapter.RefreshActivityMsgListener {
        @Override
        public void refresh(Boolean scrollToEnd) {
            try {
                msgAdapter.notifyDataSetChanged();
                if (scrollToEnd) {
                    scrollToEndFuc();
                }
                mPullLyt.refreshPull();
            } catch (Exception ex) {}
        }

        @Override
        public void reGetInfo(int flag) {
            int withChatUsr = (myActivityInfo.getEventFlag() == MyActivityInfo.EVENT_FLAG_GROUP ||
                    myActivityInfo.getEventFlag() == MyActivityInfo.EVENT_FLAG_USR_GROUP) ? 0 : 1;
            if (flag == 0) {
                // Unlike MyRefreshActivityMsg.refresh, this passes true as the second argument;
                // the id choice by flag is otherwise the same.
                new Thread(new GetMsgRunnable(0, true, ActivityMsgDialog.this,
                        reachBottom, ActivityMsgHelper.getMaxActivityMsgId(mActivity,
                        myActivityInfo.getInvitationId(), myPhone), false, withChatUsr)).start();
            } else {
                new Thread(new GetMsgRunnable(0, true,
                        ActivityMsgDialog.this, reachBottom, -1, false, withChatUsr)).start();
            }
        }

        @Override
        public void sendMsg(String msg, int localPicId, int quoteId, String uniqueFlag) {
            // Text sent from the adapter never carries an at-phone value; it is always the empty
            // string.
            new Thread(new SendMsgRunnable(msg, localPicId, quoteId, uniqueFlag, ActivityMsgDialog.this, "")).start();
        }

        @Override
        public boolean showImgListView() {
            boolean showLyt = true;
            ArrayList<ActivityMsgInfo> mData = ActivityMsgHelper.getActivityMsgByType(mActivity,
                    myPhone, myActivityInfo.getInvitationId(), 4);
            // The same type code goes to both the query and the conversion; a mismatch would list
            // entries of one type as another.
            ArrayList<ChatInfo> imgList = getChatInfoListByEventInfoList(mData, 4);
            if (imgList.size() > 0) {
                ChatImgListDialog mChatImgListDialog = new ChatImgListDialog(mActivity, imgList, maxChatBmpL);
                mChatImgListDialog.setDismissListener(new SubViewDismissListener());
                mChatImgListDialog.setShowUsr(true);
                mChatImgListDialog.setShare2OtherUsr(true);
                // Opens on the last entry of the list, so at least one entry must exist, which the
                // size check ensures.
                mChatImgListDialog.showDialog(imgList.size() - 1, null);

                // The slide-out animations run only when both layouts exist; each starts 88 ms
                // after being triggered.
                if (mainLyt != null && innerTitleLyt != null) {
                    Animation mAnimLeftOut = AnimationUtils.loadAnimation(mActivity,
                            R.anim.subview_left_out);
                    mAnimLeftOut.setStartOffset(88);
                    mainLyt.startAnimation(mAnimLeftOut);
                    Animation mAnimTitleLeftOut = AnimationUtils.loadAnimation(mActivity,
                            R.anim.title_left_out);
                    mAnimTitleLeftOut.setStartOffset(88);
                    innerTitleLyt.startAnimation(mAnimTitleLeftOut);
                }
            } else {
                // With no matching messages nothing opens and false is returned, so the caller can
                // keep its own layout hidden.
                MyToastUtil.showToast(mActivity, mActivity.getString(R.string.no_event_chat_img_info),
                        screenWidth);
                showLyt = false;
            }
            return showLyt;
        }

        @Override
        public boolean showLocationListView() {
            boolean showLyt = true;
            ArrayList<ActivityMsgInfo> mData = ActivityMsgHelper.getActivityMsgByType(mActivity,
                    myPhone, myActivityInfo.getInvitationId(), 5);
            ArrayList<ChatInfo> imgList = getChatInfoListByEventInfoList(mData, 5);
            if (imgList.size() > 0) {
                ChatImgListDialog mChatImgListDialog = new ChatImgListDialog(mActivity, imgList, maxChatBmpL);
                mChatImgListDialog.setDismissListener(new SubViewDismissListener());
                mChatImgListDialog.setShowUsr(true);
                mChatImgListDialog.setShare2OtherUsr(true);
                mChatImgListDialog.showDialog(imgList.size() - 1, null);

                if (mainLyt != null && innerTitleLyt != null) {
                    Animation mAnimLeftOut = AnimationUtils.loadAnimation(mActivity,
                            R.anim.subview_left_out);
                    mAnimLeftOut.setStartOffset(88);
                    mainLyt.startAnimation(mAnimLeftOut);
                    Animation mAnimTitleLeftOut = AnimationUtils.loadAnimation(mActivity,
                            R.anim.title_left_out);
                    mAnimTitleLeftOut.setStartOffset(88);
                    innerTitleLyt.startAnimation(mAnimTitleLeftOut);
                }
            } else {
                MyToastUtil.showToast(mActivity, mActivity.getString(R.string.no_event_chat_location_info),
                        screenWidth);
                showLyt = false;
            }
            return showLyt;
        }

        @Override
        public void showMemberList(ArrayList<MyUserInfo> mListVwData) {
            showMemberDialog(mListVwData, 0);
        }

        @Override
        public void sendVoice(int localId, String imgName, String uniqueFlag) {
            new Thread(new SendVoiceRunnable(localId, imgName, uniqueFlag, ActivityMsgDialog.this)).start();
        }

        @Override
        public void longClickUsrIcon(String phone) {
            addAtInfoLyt(phone);
        }

        @Override
        public boolean showVideoListView() {
            boolean showLyt = true;
            ArrayList<ActivityMsgInfo> mData = ActivityMsgHelper.getActivityMsgByType(mActivity,
                    myPhone, myActivityInfo.getInvitationId(), 8);
            ArrayList<ChatInfo> imgList = getChatInfoListByEventInfoList(mData, 8);
            if (imgList.size() > 0) {
                ChatImgListDialog mChatImgListDialog = new ChatImgListDialog(mActivity, imgList, maxChatBmpL);
                mChatImgListDialog.setDismissListener(new SubViewDismissListener());
                mChatImgListDialog.setShowUsr(true);
                mChatImgListDialog.setShare2OtherUsr(true);
                mChatImgListDialog.showDialog(imgList.size() - 1, null);

                if (mainLyt != null && innerTitleLyt != null) {
                    Animation mAnimLeftOut = AnimationUtils.loadAnimation(mActivity,
                            R.anim.subview_left_out);
                    mAnimLeftOut.setStartOffset(88);
                    mainLyt.startAnimation(mAnimLeftOut);
                    Animation mAnimTitleLeftOut = AnimationUtils.loadAnimation(mActivity,
                            R.anim.title_left_out);
                    mAnimTitleLeftOut.setStartOffset(88);
                    innerTitleLyt.startAnimation(mAnimTitleLeftOut);
                }
            } else {
                MyToastUtil.showToast(mActivity, mActivity.getString(R.string.no_event_chat_video_info),
                        screenWidth);
                showLyt = false;
            }
            return showLyt;
        }

        @Override
        public boolean showFileListView() {
            boolean showLyt = true;
            // Here any exception while querying or opening the list also reports false, unlike the
            // image, location and video variants.
            try {
                ArrayList<ActivityMsgInfo> mData = ActivityMsgHelper.getActivityMsgByType(mActivity,
                        myPhone, myActivityInfo.getInvitationId(), 16);
                ArrayList<ChatInfo> imgList = getChatInfoListByEventInfoList(mData, 16);
                if (imgList.size() > 0) {
                    ChatImgListDialog mChatImgListDialog = new ChatImgListDialog(mActivity, imgList, maxChatBmpL);
                    mChatImgListDialog.setDismissListener(new SubViewDismissListener());
                    mChatImgListDialog.setShowUsr(true);
                    mChatImgListDialog.setShare2OtherUsr(true);
                    mChatImgListDialog.showDialog(imgList.size() - 1, null);

                    if (mainLyt != null && innerTitleLyt != null) {
                        Animation mAnimLeftOut = AnimationUtils.loadAnimation(mActivity,
                                R.anim.subview_left_out);
                        mAnimLeftOut.setStartOffset(88);
                        mainLyt.startAnimation(mAnimLeftOut);
                        Animation mAnimTitleLeftOut = AnimationUtils.loadAnimation(mActivity,
                                R.anim.title_left_out);
                        mAnimTitleLeftOut.setStartOffset(88);
                        innerTitleLyt.startAnimation(mAnimTitleLeftOut);
                    }
                } else {
                    MyToastUtil.showToast(mActivity, mActivity.getString(R.string.no_event_chat_file_info),
                            screenWidth);
                    showLyt = false;
                }
            } catch (Exception ex) {
                showLyt = false;
            }
            return showLyt;
        }

        @Override
        public boolean showWebListView() {
            boolean showLyt = true;
            try {
                ArrayList<ActivityMsgInfo> mData = ActivityMsgHelper.getActivityMsgByType(mActivity,
                        myPhone, myActivityInfo.getInvitationId(), 17);
                ArrayList<ChatInfo> imgList = getChatInfoListByEventInfoList(mData, 17);
                if (imgList.size() > 0) {
                    ChatImgListDialog mChatImgListDialog = new ChatImgListDialog(mActivity, imgList, maxChatBmpL);
                    mChatImgListDialog.setDismissListener(new SubViewDismissListener());
                    mChatImgListDialog.setShowUsr(true);
                    mChatImgListDialog.setShare2OtherUsr(true);
                    mChatImgListDialog.showDialog(imgList.size() - 1, null);

                    if (mainLyt != null && innerTitleLyt != null) {
                        Animation mAnimLeftOut = AnimationUtils.loadAnimation(mActivity,
                                R.anim.subview_left_out);
                        mAnimLeftOut.setStartOffset(88);
                        mainLyt.startAnimation(mAnimLeftOut);
                        Animation mAnimTitleLeftOut = AnimationUtils.loadAnimation(mActivity,
                                R.anim.title_left_out);
                        mAnimTitleLeftOut.setStartOffset(88);
                        innerTitleLyt.startAnimation(mAnimTitleLeftOut);
                    }
                } else {
                    MyToastUtil.showToast(mActivity, mActivity.getString(R.string.no_event_chat_file_info),
                            screenWidth);
                    showLyt = false;
                }
            } catch (Exception ex) {
                showLyt = false;
            }
            return showLyt;
        }

        @Override
        public void reGetLocalMsg() {
            try {
                // Reloads from local storage only; unlike reresh it keeps the current scroll
                // position.
                msgData = ActivityMsgHelper.getActivityMsg(mActivity, myPhone, myActivityInfo.getInvitationId(), msgData, -1);
                msgAdapter.notifyDataSetChanged();
                mPullLyt.refreshPull();
            } catch (Exception e) {}
        }
    }
    
    private class MyVideoSendListener implements VideoDialog.VideoSendListener
    {
        @Override
        public void sendVideo(String path,String time,String key1,String key2,int w, int h,int duration,boolean burn,VideoDialog videoDialog,boolean checkSize,boolean exists,String existsVideoName,String existsVideoUrl,String md5)
        {
            try 
            {
                File file = new File(path);
                long fileSize=0;
                if(checkSize)
                {
                    // Integer division rounds down to whole MiB, so any file under 36 MiB counts
                    // as 35 or less and passes the check below. For example, 37,748,736 bytes is
                    // 36 MiB and is rejected. When checkSize is false the size stays 0 and the
                    // limit is skipped.
                    fileSize=(file.length()/1024)/1024;
                }
                
                if(file.exists())
                {
                    if(duration>0)
                    {
                        if(fileSize<=35)
                        {
                            // The longer side may be at most twice the shorter, whichever way
                            // round. 1920x1080 passes because 1920 <= 2160, but 2400x1080 is
                            // refused.
                            if(Math.max(w, h)<=Math.min(w, h)*2.0f)
                            {
                                ActivityMsgInfo mActivityMsgInfo;
                                int localId;
                                String imgName;
                                String videoName;
                                String urlHead="https://media.cdn.example/";
                                String videoUrl;
                                String name;
                                String uniqContentFlag;
                                
                                // Open pickers are closed before the message is built, so they are
                                // gone whether or not a later step throws.
                                if(mAlbumDialog!=null)
                                {
                                    mAlbumDialog.dismissDialog(true, false);
                                }
                                
                                if(videoDialog!=null)
                                {
                                    videoDialog.dismissDialog();
                                }
                                
                                uniqContentFlag=NumUtil.getChatContentUniqueFlag();
                                if(exists)
                                {
                                    // reuse the already uploaded video's name without its extension
                                    name=existsVideoName.substring(0,existsVideoName.length()-4);
                                }
                                else
                                {
                                    // A fresh upload is named from phone, time, duration, width
                                    // and height. For example, phone "p", time "t", duration 12
                                    // and 720x1280 give "p_t_12_720_1280".
                                    name=myPhone+"_"+time+"_"+duration+"_"+w+"_"+h;
                                }
                                
                                imgName=name+".jpg";
                                videoName=name+".mp4";
                                if(exists)
                                {
                                    // The last four characters of the stored URL are replaced by
                                    // ".mp4", so the URL always matches videoName's extension. A
                                    // name or URL shorter than four characters throws, and the
                                    // outer catch shows the exception message as a toast.
                                    videoUrl=existsVideoUrl.substring(0,existsVideoUrl.length()-4)+".mp4";
                                }
                                else
                                {
                                    videoUrl=urlHead+videoName;
                                }
                                
                                // The cover name gets a leading "." and is used as the cache key
                                // here, in the memory cache and in the small-image write. All
                                // three must stay identical or the list cannot find the cover.
                                mActivityMsgInfo=new ActivityMsgInfo(-1,myInfo,"",new SimpleDateFormat("yyyyMMddHHmmss",Locale.CHINA).format(new Date()),false,8,"."+imgName,videoUrl,"","",0.0,0.0);
                                mActivityMsgInfo.setIsRecall(false);
                                mActivityMsgInfo.setStatus(ActivityMsgInfo.MSM_STATUS_SENDING);
                                mActivityMsgInfo.setVideoOriLocalPath(path);
                                mActivityMsgInfo.setUniqueFlag(uniqContentFlag);

                                // The message is stored locally before any upload starts. The
                                // returned localId is what the upload thread uses to update this
                                // row later.
                                localId=ActivityMsgHelper.addMyActivityMsg(mActivity, myPhone,myActivityInfo.getInvitationId(), mActivityMsgInfo);

                                final Bitmap bmpBitmap=VideoUtil.getVideoCoverPhoto(path);
                                Bitmap scaledBmp=MyBitmapUtil.scaleBitmap(bmpBitmap,maxChatBmpL);

                                mActivity.getMyChatImageCache().addBitmapToCache("."+imgName, scaledBmp);

                                // The list is reloaded from local storage so the new message shows
                                // immediately, before the upload finishes.
                                msgData=ActivityMsgHelper.getActivityMsg(mActivity, myPhone, myActivityInfo.getInvitationId(), msgData,-1);
                                msgAdapter.notifyDataSetChanged();
                                scrollToEndFuc();
                                
                                mPullLyt.refreshPull();
                                msgData.isEmpty();
                                // The upload gets the original full-size cover. The two local
                                // writes below each get their own copy, so no two threads share
                                // one bitmap.
                                new Thread(new PutVideo2Server(localId,path,bmpBitmap,name,key1,key2,myPhone,otherPhones,myActivityInfo.getInvitationId(),exists,existsVideoName,existsVideoUrl,md5,uniqContentFlag,ActivityMsgDialog.this)).start();
                                new Thread(new PutVideo2LocalRunnable(videoUrl,path,ActivityMsgDialog.this)).start();
                                // The full-size copy is saved under the cover name with "l"
                                // appended, which keeps it apart from the small one saved under
                                // the plain name.
                                new Thread(new PutBmp2LocalRunnable(bmpBitmap.copy(bmpBitmap.getConfig(), true),"."+imgName+"l",ActivityMsgDialog.this)).start();
                                // The scaled copy is made with the original bitmap's config, not
                                // the scaled bitmap's.
                                new Thread(new PutSmallImgToLocalRunnable(scaledBmp.copy(bmpBitmap.getConfig(), true),"."+imgName,ActivityMsgDialog.this)).start();
                                Timer timer=new Timer();
                                // Each send creates its own Timer, which posts MSG_NOTIFY once, 60
                                // seconds later.
                                timer.schedule(new MyTimerTask(), 60000);
                            }
                            else
                            {
                                MyToastUtil.showToast(mActivity, "\u6682\u4e0d\u652f\u6301\u8be5\u957f\u5bbd\u6bd4\u7684\u89c6\u9891",screenWidth);
                            }
                        }
                        else 
                        {
                            MyToastUtil.showToast(mActivity,"\u4ec5\u652f\u6301\u53d1\u900135M\u4ee5\u4e0b\u89c6\u9891",screenWidth);
                        }
				    }
                    else
                    {
                        MyToastUtil.showToast(mActivity,"\u89c6\u9891\u65f6\u957f\u987b\u5927\u4e8e1\u79d2",screenWidth);
                    }
                }
        		else
        		{
        		    MyToastUtil.showToast(mActivity,"\u89c6\u9891\u4e0d\u5b58\u5728",screenWidth);
        		}
		    }
			catch (Exception e)
			{
			    MyToastUtil.showToast(mActivity,e.getMessage(),screenWidth);
            }
        }
        
        @Override
        public void dismissAlbumDialog()
        {
            try
            {
                mAlbumDialog.dismissDialog(true, false);
            }
            catch(Exception e){}
        }
    }
    
    private class OnEditTextListener implements View.OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            clickEditTxt=true;
            // A new visibility listener is installed on every tap of the edit box, replacing the
            // previous one.
            mActivity.getKeyboardStateObserver().setKeyboardVisibilityListener(new MyKeyboardStateObserver());
            setListviewMatchParent();
            ActivityMsgDialog.this.animUp=false;
            sendExtraBtnsLyt.setVisibility(View.INVISIBLE);
            sendExtraContainer.setVisibility(View.INVISIBLE);
            // The block view takes the stored keyboard height at once, so the last messages are
            // not covered while the keyboard slides in.
            blockVwParams.height=chatKeyBoardBlockH;
            blockVw.setLayoutParams(blockVwParams);
            scrollToEndFuc();
        }
    }
    
    private class MySendListener implements View.OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            try
            {
                new VibratorUtil(mActivity).startVibrator();
                String msgStr=mEditMsgText.getText().toString();
                sendWordMsg(msgStr,true);
            }
            catch(Exception e){}
        }
    }
    
    private class MyTouchListener implements View.OnTouchListener
    {
        @Override
        public boolean onTouch(View v, MotionEvent event)
        {
            // ACTION_MASK strips the pointer index, so a first-finger down always hides the
            // keyboard.
            switch (event.getAction() & MotionEvent.ACTION_MASK)
            {
                case MotionEvent.ACTION_DOWN:
                    hideSoftInput();
            }
            // Returning false leaves the touch unconsumed, so scrolling and clicks on the view
            // still work.
            return false;
        }
    }
    
    private class MySendLocationListener implements SendLocationDialog.SendLocationListener
    {
        @Override
        public void sendLocation(double lat, double lon, String desc,String adress,String poiIdGaode,String province,String city)
        {
            // Only members send. Non-members get one of two messages, chosen by whether the event
            // flag is EVENT_FLAG_GROUP or EVENT_FLAG_USR_GROUP.
            if(isEventMember)
            {
                // Unread info is shown before the location is handed to the socket client.
                showUnreadInfo();
                mySocketClient.sendActivityLocationMsg(myActivityInfo.getInvitationId(), desc, adress, lat, lon, otherPhones, poiIdGaode);
            }
            else if(myActivityInfo.getEventFlag()!=MyActivityInfo.EVENT_FLAG_GROUP&&myActivityInfo.getEventFlag()!=MyActivityInfo.EVENT_FLAG_USR_GROUP)
            {
                MyToastUtil.showToast(mActivity,mActivity.getString(R.string.not_event_member),screenWidth);
            }
            else
            {
                MyToastUtil.showToast(mActivity,mActivity.getString(R.string.not_chat_event_member),screenWidth);
            }
        }
    }
    
    private class QuoteEditChangedListener implements TextWatcher
    {
        TextView extraBtn;
        
        QuoteEditChangedListener(TextView extraBtn)
        {
            this.extraBtn=extraBtn;
        }
        
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after){}
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count){}
        
        @Override
        public void afterTextChanged(Editable s)
        {
            try
            {
                // The extra button shows only while the field is empty and hides as soon as
                // anything is typed.
                if(s.toString().isEmpty())
                {
                    extraBtn.setVisibility(View.VISIBLE);
                }
                else
                {
                    extraBtn.setVisibility(View.INVISIBLE);
                }
            }
            catch(Exception e){}
        }
    }
    
    private class MySendQuoteMsgListener implements View.OnClickListener
    {
        private ActivityMsgInfo info;
        MySendQuoteMsgListener(ActivityMsgInfo info)
        {
            this.info=info;
        }
        
        @Override
        public void onClick(View v)
        {
            new VibratorUtil(mActivity).startVibrator();

            // Quote replies are refused with no network. The content check below runs only when a
            // network is available.
            if(MyNetWorkUtil.isNetworkAvailable(mActivity))
            {
                String contentStr=mEditDiscussText.getEditableText().toString();
                if(!contentStr.trim().isEmpty())
                {
                    // Unlike the plain send, the dialog is closed before sending, whatever the
                    // send's outcome.
                    if(editLytDialog!=null)
                    { 
                        editLytDialog.dismiss();
                        editLytDialog=null;
                    }
                    sendQuoteWords(contentStr,info);
                }
                else
                {
                    MyToastUtil.showToast(mActivity,mActivity.getString(R.string.content_empty),screenWidth);
                }
            }
            else
            {
                MyToastUtil.showToast(mActivity,mActivity.getString(R.string.network_unusable),screenWidth);
            }
        }
    }
    
    private static class PutBmp2Server implements Runnable
    {
        private int localId;
        private Bitmap bmp;
        private String imgName;
        private String key1;
        private String key2;
        private String myPhone;
        private String otherPhones;
        private String eventId;
        private String uniqContentFlag;
        private WeakReference<ActivityMsgDialog> reference;
        PutBmp2Server(int localId,Bitmap bmp,String imgName,String key1,String key2,String myPhone,String otherPhones,String eventId,String uniqContentFlag,ActivityMsgDialog mChatDialog)
        {
            this.localId=localId;
            this.bmp=bmp;
            this.imgName=imgName;
            this.key1=key1;
            this.key2=key2;
            this.myPhone=myPhone;
            this.otherPhones=otherPhones;
            this.eventId=eventId;
            this.uniqContentFlag=uniqContentFlag;
            this.reference=new WeakReference<>(mChatDialog);
        }
        
        @Override
        public void run()
        {
            ActivityMsgDialog mChatDialog=reference.get();
            if(mChatDialog!=null)
            {
                mChatDialog.put2Server(localId,bmp,imgName,key1,key2,myPhone,otherPhones,eventId,uniqContentFlag);
            }
        }
    }
    
    private static class PutVideo2LocalRunnable implements Runnable
    {
        private String videoUrl;
        private String videoPath;
        private WeakReference<ActivityMsgDialog> reference;
        PutVideo2LocalRunnable(String videoUrl,String videoPath,ActivityMsgDialog mChatDialog)
        {
            this.videoUrl=videoUrl;
            this.videoPath=videoPath;
            this.reference=new WeakReference<>(mChatDialog);
        }
        
        @Override
        public void run()
        {
            ActivityMsgDialog mChatDialog=reference.get();
            if(mChatDialog!=null)
            {
                mChatDialog.putVideo2Local(videoUrl,videoPath);
            }
        }
    }
    
    private static class PutVideo2Server implements Runnable
    {
        private int localId;
        private String videoPath;
        private Bitmap bmp;
        private String name;
        private String key1;
        private String key2;
        private String myPhone;
        private String otherPhones;
        private String eventId;
        boolean exists;
        String existsVideoName;
        String existsVideoUrl;
        String md5;
        String uniqFlag;
        private WeakReference<ActivityMsgDialog> reference;
        PutVideo2Server(int localId,String videoPath,Bitmap bmp,String name,String key1,String key2,String myPhone,String otherPhones,String eventId,boolean exists,String existsVideoName,String existsVideoUrl,String md5,String uniqFlag,ActivityMsgDialog mChatDialog)
        {
            this.localId=localId;
            this.videoPath=videoPath;
            this.bmp=bmp;
            this.name=name;
            this.key1=key1;
            this.key2=key2;
            this.myPhone=myPhone;
            this.otherPhones=otherPhones;
            this.eventId=eventId;
            this.exists=exists;
            this.existsVideoName=existsVideoName;
            this.existsVideoUrl=existsVideoUrl;
            this.md5=md5;
            this.uniqFlag=uniqFlag;
            this.reference=new WeakReference<>(mChatDialog);
        }
        
        @Override
        public void run()
        {
            ActivityMsgDialog mChatDialog=reference.get();
            if(mChatDialog!=null)
            {
                mChatDialog.putVideo2Server(localId,videoPath,bmp,name,key1,key2,myPhone,otherPhones,eventId,exists,existsVideoName,existsVideoUrl,md5,uniqFlag);
            }
        }
    }
    
    private static class RemoveMemberRunnable implements Runnable
    {
        private String usrPhone;
        private WeakReference<ActivityMsgDialog> reference;
        RemoveMemberRunnable(String usrPhone,ActivityMsgDialog d)
        {
            this.usrPhone=usrPhone;
            this.reference=new WeakReference<>(d);
        }
        
        @Override
        public void run()
        {
            reference.get().runRemoveMember(usrPhone);
        }
    }
	
	/**
	 * Both dismiss callbacks restore the same state. Any running animation is cleared first, and
	 * the title is made visible before its slide-in starts.
	 */
	private class SubViewDismissListener  implements UserHomepageDialog.MyHomePageDialogDismissListener,AboutAppDialog.MySubViewDialogDismissListener
	{
		@Override
		public void onDismiss(boolean isInMyCareList) 
		{
			if(mainLyt!=null&&innerTitleLyt!=null)
			{
				mainLyt.clearAnimation();
				innerTitleLyt.clearAnimation();
				
				Animation mAnimLeftIn =AnimationUtils.loadAnimation(mActivity, R.anim.subview_left_in);
				mainLyt.startAnimation(mAnimLeftIn);
				innerTitleLyt.setVisibility(View.VISIBLE);
				mAnimLeftIn =AnimationUtils.loadAnimation(mActivity, R.anim.title_left_in);
				innerTitleLyt.startAnimation(mAnimLeftIn); 
			}
		}
		@Override
		public void onDismiss() 
		{
			if(mainLyt!=null&&innerTitleLyt!=null)
			{
				mainLyt.clearAnimation();
				innerTitleLyt.clearAnimation();
				
				Animation mAnimLeftIn =AnimationUtils.loadAnimation(mActivity, R.anim.subview_left_in);
				mainLyt.startAnimation(mAnimLeftIn);
				innerTitleLyt.setVisibility(View.VISIBLE);
				mAnimLeftIn =AnimationUtils.loadAnimation(mActivity, R.anim.title_left_in);
				innerTitleLyt.startAnimation(mAnimLeftIn); 
			}
		}			
	}

	private class TranslateListener implements View.OnClickListener {
		Dialog mDialog;
		EditText mEditText;
		
		TranslateListener(Dialog mDialog,EditText mEditText) {
			this.mDialog = mDialog;
			this.mEditText=mEditText;
		}
		
		@Override
		public void onClick(View v) {
			try{
				(new VibratorUtil(mActivity)).startVibrator();
				String content = mEditText.getEditableText().toString().trim();
				if(!content.isEmpty()) {
					// transFlag 0 means the field holds source text to translate. 1 means it holds
					// a result ready to send.
					if(transFlag==0){
						transOriStr = content;
						// A non-empty cached result is used directly, with no network call and no
						// change to the daily count.
						String result = TextTransDialog.getTransResult(mActivity, content, transLanCode).trim();
						if(result.isEmpty()) {
							// The daily "event" count goes up before the thread starts, so a
							// translation that later fails still uses up one of the day's
							// allowance.
							if(BaiduTranslate.getTranslateCountToday(mActivity, myPhone,"event")< BaiduTranslate.EVENT_MAX_EVERY_DAY){
								BaiduTranslate.addTranslateCountToday(mActivity, myPhone,"event");
								new Thread(new TranslateRunnable(content,transLanCode,ActivityMsgDialog.this)).start();
							}else{
								MyToastUtil.showToast(mActivity,"翻译次数达到每日限制",screenWidth);
							}
						}else{
							getTranslatedResult(result);
						}
					}else if(transFlag ==1){
						if(SoftInputUtil.isSoftShowing(mActivity)) {//如果键盘在显示,则先隐藏键盘，再隐藏dialog
							InputMethodManager imm =(InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(editLytDialog.getWindow().getDecorView().getWindowToken(), 0);
							//延迟的原因：由键盘高度改变所致
							myHandler.postDelayed(new Runnable() {
								@Override
								public void run() {
									//隐藏dialog
									editLytDialog.dismiss();
									// The dialog field is cleared only inside the delayed run,
									// after the keyboard has gone.
									editLytDialog =null;
								}
							}, 188);
						}else{//如果键盘没显示，则直接隐藏dialog
							//隐藏dialog
							editLytDialog.dismiss();
							editLytDialog = null;
						}
						//发送结果
						sendWordMsg(content,false);
						// After sending, the stored draft for this invitation and phone is cleared
						// to "".
						ActivityInfoHelper.putEdittingTranslateMsg(mActivity, myActivityInfo.getInvitationId(),"",myPhone);
					}
				}
			}catch(Exception e){
				//"翻译文本错误";
			}
		}	
	}

	/**
	 * This runs the translation off the UI thread. It holds the dialog weakly.
	 */
	private static class TranslateRunnable implements Runnable{
		private String info ;
		private String toLan ;
		private WeakReference<ActivityMsgDialog> reference;

		TranslateRunnable(String info,String toLan,ActivityMsgDialog context){
			this.info =info;
			this.toLan = toLan;
			reference = new WeakReference<ActivityMsgDialog>(context);
		}
		@Override
		public void run() {
			reference.get().translate(info, toLan);
		}
	}
	
	private class SendVoiceTxtClickListener implements View.OnClickListener {
		Dialog mDialog;
		EditText contentTxt;
		Window w;
		SendVoiceTxtClickListener(Dialog mDialog, EditText contentTxt, Window w) {
			this.mDialog = mDialog;
			this.contentTxt = contentTxt;
			this.w = w;
		}

		@Override
		public void onClick(View v) {
			try{
				(new VibratorUtil(mActivity)).startVibrator();
				switch(v.getId()) {
					case R.id.dialog_send_voice_txt_txt_btn://原文
						if (SoftInputUtil.isSoftShowing(mActivity)) {
							InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
							// The keyboard is hidden before dismiss, while the dialog's window
							// token is still valid.
							imm.hideSoftInputFromWindow(mDialog.getWindow().getDecorView().getWindowToken(), 0);
						}
						mDialog.dismiss();
						//发送消息
						sendWordMsg(contentTxt.getEditableText().toString(), false);
						//清除录音缓存
						mRecordAudioHelper.clearInfo();
						refreshVoiceLyt();
						break;
					case R.id.dialog_send_ori_voice_btn: //语音
						if ((MyNetWorkUtil.isNetworkAvailable(mActivity)) && (myInfo != null)) {
							if (SoftInputUtil.isSoftShowing(mActivity)) {
								InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
								imm.hideSoftInputFromWindow(mDialog.getWindow().getDecorView().getWindowToken(), 0);
							}
							//隐藏输入框
							mDialog.dismiss();
							refreshVoiceLyt();
							//发送,根据结果判断是否启动定时器
							if (mRecordAudioHelper.sendVoice()) {
								//开启发送消息定时器
								sendMsgTimer.schedule(new MyTimerTask(), 60000L);
							}
						}
						break;
					case R.id.dialog_send_voice_txt_duration_lyt://录音文件播放
						playRecordVoiceInVoice2TxtDialog();
						break;
					case R.id.dialog_send_voice_hide://隐藏窗口
						// "input_method" is the same key as Context.INPUT_METHOD_SERVICE.
						InputMethodManager imm = (InputMethodManager) mActivity.getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(w.getDecorView().getWindowToken(), 0);
						mDialog.dismiss();
						break;
				}
			}catch(Exception e){
				//"点击语音文字转换功能处，错误";
			}
		}
	}
	
	private class TransListener implements View.OnClickListener {		
		@Override
		public void onClick(View v) {
			try{
				(new VibratorUtil(mActivity)).startVibrator();
				switch (v.getId()) {
					case R.id.dialog_chat_bottom_trans_lyt1:
						transFlag =0;
						// The filter is set before setText, so the restored text is cut to 200
						// characters as well.
						mEditDiscussText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(200)});
						mEditDiscussText.setText(transOriStr);
						try{
							// If transOriStr is null, or is longer than the 200-character filter
							// lets setText keep, this index is invalid. The exception is
							// swallowed, and the text is still shown.
							mEditDiscussText.setSelection(transOriStr.length());
						}catch(Exception e){
							//"处理输入光标错误";
						}
						oriTxtLyt.setVisibility(View.INVISIBLE);
						languageLyt.setVisibility(View.VISIBLE);
						//设置按钮
						int submitP = (int) (screenWidth * 0.012f);
						submitDiscussBtn.setPadding(submitP, submitP, submitP, submitP);
						submitDiscussBtn.setBackgroundColor(0);
						submitDiscussBtn.setImageResource(R.drawable.translate_to_en);
						break;
					case R.id.dialog_chat_bottom_trans_lyt2:
						if(SoftInputUtil.isSoftShowing(mActivity)) {//如果键盘在显示,则先隐藏键盘，再显示对话框
							InputMethodManager imm =(InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(editLytDialog.getWindow().getDecorView().getWindowToken(), 0);
							//延迟的原因：由键盘高度改变所致
							myHandler.postDelayed(new Runnable() {
								@Override
								public void run() {
									showTranLanDialog();
								}
							}, 250);
						}else {//如果键盘没显示，则直接显示对话框
							showTranLanDialog();
						}
						break;
				}
			}catch(Exception e){
				// "语言转换按钮，点击事件错误";
			}
		}
	}

	private static class UpExtraContainerTimerTask extends TimerTask
	{
		private WeakReference<ActivityMsgDialog> reference;
		
		UpExtraContainerTimerTask(ActivityMsgDialog context)
		{
			super();
			reference = new WeakReference<ActivityMsgDialog>(context);
		}
		
		@Override
		public void run()
		{
			ActivityMsgDialog context = reference.get();
			// If the dialog has already been collected, the tick does nothing.
			if (context != null) 
			{
				context.runUpExtraContainer();
			}
		}	
	}
	private class TranslateContentListener implements View.OnClickListener {
		private String info;
		private String toLanguage;
		private Dialog dialog;
		
		private TranslateContentListener(String info,String toLanguage,Dialog dialog){
			this.info = info;
			this.toLanguage = toLanguage;
			this.dialog = dialog;
		}
		@Override
		public void onClick(View v) {
			try{
				if(MyNetWorkUtil.isNetworkAvailable(mActivity)){
					if(BaiduTranslate.getTranslateCountToday(mActivity, myPhone,"word")< BaiduTranslate.WORD_MAX_EVERY_DAY){
						if(dialog != null){
							dialog.dismiss();
							dialog = null;
						}
						new Thread(new TranslateRunnable(info,toLanguage,ActivityMsgDialog.this)).start();
						// Unlike the "event" path, the "word" count goes up only after the thread
						// has been started. It is checked only when the network is available.
						BaiduTranslate.addTranslateCountToday(mActivity, myPhone,"word");
					}else{
						MyToastUtil.showToast(mActivity,"翻译次数达到每日限制",screenWidth);
					}
				}else{
					MyToastUtil.showToast(mActivity, mActivity.getString(R.string.network_unusable), screenWidth);
				}
			}catch(Exception e){
				//"翻译界面点击事件错误";
			}
		}

	}

	private class VoiceHandleBtnListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			try{
				new VibratorUtil(mActivity).startVibrator();
				switch (v.getId()) {
				case R.id.dialog_chat_voice_to_txt:
					if(MyNetWorkUtil.isNetworkAvailable(mActivity)){
						// The loading spinner appears only when the conversion request was
						// started.
						if(mRecordAudioHelper.runGetVoiceTxt()){
							loading.setVisibility(View.VISIBLE);
							ViewAnimUtil.startLoading(mActivity, loading);
						}
					}
					break;
				case R.id.dialog_chat_voice_delete:
					mRecordAudioHelper.clearInfo();
					refreshVoiceLyt();
					break;
				case R.id.dialog_chat_voice_config:
					showSelectVoicePlayModeDialog();
					break;
				case R.id.dialog_chat_voice_send:
					if(MyNetWorkUtil.isNetworkAvailable(mActivity) && myInfo!=null){
						refreshVoiceLyt();
						if(mRecordAudioHelper.sendVoice()){
							// The timeout task is scheduled only when sendVoice reports success,
							// and after 60 seconds it posts MSG_NOTIFY.
							sendMsgTimer.schedule(new MyTimerTask(),60000);
						}
					}
					break;
				default:
					break;
				}
			}catch (Exception e){}
		}

	}

	private class VoicePressTouchListener implements View.OnTouchListener{

		int deleteLocation[]=new int[2];
		int voice2txtLocation[]=new int[2];
		int voiceLocation[]=new int[2];

		final float disAlpha=0.6f;
		final float alpha=1.0f;

		/**
		 * These are the side lengths of the square hit areas: btnL for delete and send, voiceBtnL
		 * for the voice button.
		 */
		int btnL;
		int voiceBtnL;
		
		VoicePressTouchListener(int btnL,int voiceBtnL){
			this.btnL=btnL;
			this.voiceBtnL=voiceBtnL;
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			try{

				switch (event.getAction()&MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_DOWN:
					new VibratorUtil(mActivity).startVibrator();
					moveOutAndStopRecord=false;
					voiceTitleTxt.setVisibility(View.VISIBLE);
					voiceTitleTxt.setText("松开发送");
					voiceStatus=0;
					voiceTxtLyt.setVisibility(View.INVISIBLE);
					deleteBtn.setVisibility(View.VISIBLE);
					sendBtn.setVisibility(View.VISIBLE);

					// Positions are captured once per press, after the buttons were made visible,
					// and every later move is compared against these values.
					sendBtn.getLocationOnScreen(voice2txtLocation);
					deleteBtn.getLocationOnScreen(deleteLocation);
					voiceBtn.getLocationOnScreen(voiceLocation);
					voiceBtn.setAlpha(0.6f);
					deleteBtn.setAlpha(0.6f);
					sendBtn.setAlpha(0.6f);

					pressToRecord();
					break;
				case MotionEvent.ACTION_UP:
					voiceTitleTxt.setVisibility(View.INVISIBLE);
					voiceTxtLyt.setVisibility(View.VISIBLE);
					deleteBtn.setVisibility(View.INVISIBLE);
					sendBtn.setVisibility(View.INVISIBLE);

					voiceBtn.setAlpha(alpha);
					// Status 0 stops recording before sending. Statuses -1 and 1 act on a
					// recording already stopped during ACTION_MOVE.
					if(voiceStatus==0){
						touchUpToStopRecord();
						touchUpToSend();
					}else if(voiceStatus==-1){
						touchUpDeleteRecord();
					}else if(voiceStatus==1){
						touchUpToVoiceToText();
					}

					break;
				case MotionEvent.ACTION_MOVE:
					if(voiceStatus>=-1){
						float x = event.getRawX();
						float y = event.getRawY();

						// Hit boxes compare raw screen coordinates with the locations taken at
						// ACTION_DOWN, so each is a square of side voiceBtnL or btnL, and its
						// edges count as outside.
						if(x>voiceLocation[0] && x<voiceLocation[0]+voiceBtnL && y>voiceLocation[1] && y<voiceLocation[1]+voiceBtnL){
							// Alpha doubles as the current-zone flag, so this branch runs once per
							// entry and the vibration does not repeat on every move event.
							if(voiceBtn.getAlpha()!=disAlpha){
								new VibratorUtil(mActivity).startVibrator();
								voiceBtn.setAlpha(disAlpha);
								deleteBtn.setAlpha(disAlpha);
								sendBtn.setAlpha(disAlpha);
								voiceTitleTxt.setVisibility(View.VISIBLE);
								voiceTitleTxt.setText("松开发送");
								voiceStatus=0;
							}
						}else{
							// Any move outside the voice button stops recording, even before it
							// reaches a target zone.
							touchUpToStopRecord();

							// voice2txtLocation holds sendBtn's position, and hovering there
							// selects status 1, convert to text.
							if(x>voice2txtLocation[0] && x<voice2txtLocation[0]+btnL && y>voice2txtLocation[1] && y<voice2txtLocation[1]+btnL){
								if(sendBtn.getAlpha()!=alpha){
									new VibratorUtil(mActivity).startVibrator();
									sendBtn.setAlpha(alpha);
									deleteBtn.setAlpha(disAlpha);
									voiceBtn.setAlpha(alpha);
									voiceTitleTxt.setVisibility(View.VISIBLE);
									voiceTitleTxt.setText("转成文字");
									voiceStatus=1;
								}

							}else if(x>deleteLocation[0] && x<deleteLocation[0]+btnL && y>deleteLocation[1] && y<deleteLocation[1]+btnL){
								if(deleteBtn.getAlpha()!=alpha){
									new VibratorUtil(mActivity).startVibrator();
									voiceBtn.setAlpha(alpha);
									deleteBtn.setAlpha(alpha);
									sendBtn.setAlpha(disAlpha);
									voiceTitleTxt.setVisibility(View.VISIBLE);
									voiceTitleTxt.setText("取消发送");
									voiceStatus=-1;
								}
							}
						}
						
					}
					break;
				}

			}catch (Exception e){}
			// Consuming every event keeps MOVE and UP coming to this listener for the whole press,
			// even when a step above threw.
			return true;
		}

	}


	private class WaveAnimatorUpdateListenerInVoice2TxtDialog implements ValueAnimator.AnimatorUpdateListener{

		View txtWave1;
		View txtWave2;
		View txtWave3;
		View txtWave4;
		View txtWave5;

		ViewGroup.MarginLayoutParams txtWave1Params;
		ViewGroup.MarginLayoutParams txtWave2Params;
		ViewGroup.MarginLayoutParams txtWave3Params;
		ViewGroup.MarginLayoutParams txtWave4Params;
		ViewGroup.MarginLayoutParams txtWave5Params;
		
		WaveAnimatorUpdateListenerInVoice2TxtDialog(View txtWave1,View txtWave2,View txtWave3,View txtWave4,View txtWave5,
				ViewGroup.MarginLayoutParams txtWave1Params,ViewGroup.MarginLayoutParams txtWave2Params,ViewGroup.MarginLayoutParams txtWave3Params,ViewGroup.MarginLayoutParams txtWave4Params,ViewGroup.MarginLayoutParams txtWave5Params){
			this.txtWave1=txtWave1;
			this.txtWave2=txtWave2;
			this.txtWave3=txtWave3;
			this.txtWave4=txtWave4;
			this.txtWave5=txtWave5;
			
			this.txtWave1Params=txtWave1Params;
			this.txtWave2Params=txtWave2Params;
			this.txtWave3Params=txtWave3Params;
			this.txtWave4Params=txtWave4Params;
			this.txtWave5Params=txtWave5Params;
		}

		@Override
		public void onAnimationUpdate(ValueAnimator animation) {

			int num=(Integer) animation.getAnimatedValue();
			// num runs over 0..199 in two halves. In 0..99 the odd waves grow from waveH1 to
			// waveH2 while the even waves shrink, and dividing by 99 makes num=99 land exactly on
			// waveH2. For example, waveH1=10, waveH2=40 and num=33 give val1=10+30*33/99=20 and
			// val2=30, with integer math truncating.
			if(num<100){
				int val1=waveH1+(waveH2-waveH1)*num/(100-1);
				int val2=waveH2+(waveH1-waveH2)*num/(100-1);

				txtWave1Params.height=val1;
				txtWave1.setLayoutParams(txtWave1Params);
				txtWave2Params.height=val2;
				txtWave2.setLayoutParams(txtWave2Params);

				txtWave3Params.height=val1;
				txtWave3.setLayoutParams(txtWave3Params);
				txtWave4Params.height=val2;
				txtWave4.setLayoutParams(txtWave4Params);

				txtWave5Params.height=val1;
				txtWave5.setLayoutParams(txtWave5Params);
			}else if(num<200){
				int val2=waveH2+(waveH1-waveH2)*(num-100)/(100-1);
				int val1=waveH1+(waveH2-waveH1)*(num-100)/(100-1);

				txtWave1Params.height=val2;
				txtWave1.setLayoutParams(txtWave1Params);
				txtWave2Params.height=val1;
				txtWave2.setLayoutParams(txtWave2Params);

				txtWave3Params.height=val2;
				txtWave3.setLayoutParams(txtWave3Params);
				txtWave4Params.height=val1;
				txtWave4.setLayoutParams(txtWave4Params);

				txtWave5Params.height=val2;
				txtWave5.setLayoutParams(txtWave5Params);
			}
		}

	}

	private class WaveAnimatorUpdateListener implements ValueAnimator.AnimatorUpdateListener{
		
		@Override
		public void onAnimationUpdate(ValueAnimator animation) {

			int num=(Integer) animation.getAnimatedValue();
			// This is the same interpolation as the Voice2Txt listener, applied to this dialog's
			// own wave views.
			if(num<100){
				int val1=waveH1+(waveH2-waveH1)*num/(100-1);
				int val2=waveH2+(waveH1-waveH2)*num/(100-1);

				wave1Params.height=val1;
				wave1.setLayoutParams(wave1Params);
				wave2Params.height=val2;
				wave2.setLayoutParams(wave2Params);

				wave3Params.height=val1;
				wave3.setLayoutParams(wave3Params);
				wave4Params.height=val2;
				wave4.setLayoutParams(wave4Params);

				wave5Params.height=val1;
				wave5.setLayoutParams(wave5Params);
			}else if(num<200){
				int val2=waveH2+(waveH1-waveH2)*(num-100)/(100-1);
				int val1=waveH1+(waveH2-waveH1)*(num-100)/(100-1);

				wave1Params.height=val2;
				wave1.setLayoutParams(wave1Params);
				wave2Params.height=val1;
				wave2.setLayoutParams(wave2Params);

				wave3Params.height=val2;
				wave3.setLayoutParams(wave3Params);
				wave4Params.height=val1;
				wave4.setLayoutParams(wave4Params);

				wave5Params.height=val2;
				wave5.setLayoutParams(wave5Params);
			}
		}

	}

	private static class VoiceTimeRunnable implements Runnable{

		/**
		 * The weak reference lets a posted runnable outlive the dialog without keeping it in
		 * memory, and once the dialog is collected, run does nothing.
		 */
		private WeakReference<ActivityMsgDialog> reference;

		VoiceTimeRunnable(ActivityMsgDialog mActivityDialog){
			reference=new WeakReference<ActivityMsgDialog>(mActivityDialog);
		}

		@Override
		public void run() {
			ActivityMsgDialog dialog=reference.get();
			if(dialog!=null){
				dialog.runRefreshVoiceTime();
			}
		}
		
	}}
