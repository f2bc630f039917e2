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
			// exception and no reminder is shown. Event flags 3 and 4 get the chat-specific text;
			// every other flag gets the general one.
			if (myActivityInfo.getEventFlag() == 3 || myActivityInfo.getEventFlag() == 4) {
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

}
