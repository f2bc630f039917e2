/*
 * Shows a full-screen sheet that lists short public messages for a province and city, and lets the
 * user post one with an optional voice clip or a picked location. Background threads run the
 * static Runnable classes, which call the run* methods; these post Message objects to MyHandler,
 * and its handleMy applies results, toasts and progress on the handler's thread. The main sheet
 * appears only after the first page arrives, through show(). Editing happens in a separate bottom
 * sheet built by showBottomDialog, which works with keyboard callbacks, an emoji panel sized to
 * the keyboard, a recording sheet and a location picker. Pending attachments are held in static
 * fields, so every instance shares them and they outlast the sheets.
 */
package com.community.dialog;

import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidubce.services.bos.BosClient;
import com.community.adapter.CityMsgAdapter;
import com.community.adapter.SysEmojiViewAdapter;
import com.community.chat.SendLocationDialog;
import com.community.other.BaiduBosStorageUtil;
import com.community.other.CityMsgItem;
import com.community.other.FirstEnterHelper;
import com.community.other.GetDataFromServer;
import com.community.other.RecordAudioHelper;
import com.my.control.PullRefreshLinearLayout;
import com.my.other.AudioUtils;
import com.my.other.DeleteTxtBtnTouchListener;
import com.my.other.EmojiUtil;
import com.my.other.KeyboardStateObserver;
import com.my.other.MyAppSecurityUtil;
import com.my.other.MyNetWorkUtil;
import com.my.other.MyOnScrollBufferAnimListener;
import com.my.other.MyProgressDialog;
import com.my.other.MyToastUtil;
import com.my.other.MyVwTouchListener;
import com.my.other.ParamsUtil;
import com.my.other.PermissionsUtil;
import com.my.other.PhoneSystemUtil;
import com.my.other.PressedButtonUtil;
import com.my.other.SoftInputUtil;
import com.my.other.StringUtil;
import com.my.other.VibratorUtil;
import com.my.other.ViewAnimUtil;
import com.melvitro.memory.CommunityActivity;
import com.melvitro.memory.MyApplication;
import com.melvitro.memory.R;

import java.io.File;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Keeps references to every view it sizes, so most methods assume showDialog or showBottomDialog
 * has already filled those fields; a still-null view raises an exception that the surrounding
 * catch swallows, and that update is skipped.
 */
public class CityMsgDialog {  //全国市区动态
	
	/**
	 * The bottom-of-list "no more content" toast appears only when more than this many items are
	 * loaded, so short lists end without it.
	 */
	public final static int SHOW_END_COUNT = 10;
	private CommunityActivity mActivity;
	private Dialog mDialog;
	private View mView;
	private Window window;
	private Dialog editLytDialog;
	private MyHandler mHandler;
	/**
	 * Pixel sizes copied from the activity. keyBoardBlockH is the height the emoji panel takes in
	 * place of the keyboard; it starts from stored keyboard heights and is recomputed each time
	 * the keyboard is reported shown.
	 */
	private int screenWidth, titleH, screenHeight, softInputExtraLengthOfXiaomi, keyBoardBlockH = 0,titleMarginTop,navigationBarH;
	private RelativeLayout mianLyt,innerTitleLyt;
	private PullRefreshLinearLayout mPullLyt;
	private ListView mListView;
	private EditText mEditDiscussText;
	private TextView myEditTxtView;
	private ImageButton submitDiscussBtn,mainSendBtn;
	private LinearLayout emojiLyt,locationLyt;
	private float myEditTxtSize;
	private CommunityActivity.LeftOutListener mLeftOutListener;
	/**
	 * Backing list shared with CityMsgAdapter; in this class only handleMsgData changes it, on the
	 * handler's thread, and the copy-on-write list lets the adapter iterate while items are
	 * appended.
	 */
	private CopyOnWriteArrayList<CityMsgItem> mListVwData;
	private CityMsgAdapter mCityMsgAdapter;
	/**
	 * edittingStr mirrors the compose text through EditChangedListener and outlives the compose
	 * sheet; showrtCityName is cityName without a trailing 市; hintStr is the placeholder text the
	 * server sends.
	 */
	private String edittingStr = "", myPhone,provinceName = "",cityName = "",showrtCityName = "",hintStr = "",encodedMyPhone;
	/**
	 * fromMinId is the fromid sent for the next page, and 0 means a fresh first page that replaces
	 * the list; sexFlag and rangeFlag are the active filters with 0 meaning all, and the temp pair
	 * holds choices in the in-class filter sheet until they are confirmed.
	 */
	private int fromMinId,sexFlag,rangeFlag,tempSexFlag,tempRangeFlag;
	/**
	 * maxCount is the page size sent as count, and a reply shorter than it ends paging;
	 * refreshTimeout is how many milliseconds the pull-to-refresh spinner may run before the
	 * watchdog timer stops it.
	 */
	private final int maxCount = 30, refreshTimeout = 5000;
	/**
	 * Message codes for MyHandler, numbered 0 through 8 in declaration order; handleMy switches on
	 * them.
	 */
	private final int MSG_SEND_MSG_SUCCESSFULLY = 0;
	private final int MSG_TOAST = MSG_SEND_MSG_SUCCESSFULLY + 1;
	private final int MSG_GET_MSG_SUCCESSFULLY = MSG_TOAST + 1, MSG_FINISH_REFRESH = MSG_GET_MSG_SUCCESSFULLY + 1;
	private final int MSG_DELETE_MSG_SUCCESSFULLY = MSG_FINISH_REFRESH + 1;
	private final int MSG_REFRESH_VOICE_DURATION = MSG_DELETE_MSG_SUCCESSFULLY + 1, MSG_REFRESH_VOICE_PLAY_DURATION = MSG_REFRESH_VOICE_DURATION + 1;
	private final int MSG_SHOW_PROGRESS = MSG_REFRESH_VOICE_PLAY_DURATION + 1, MSG_HIDE_PROGRESS = MSG_SHOW_PROGRESS + 1;
	/**
	 * Worker threads write these and the handler thread reads them, hence volatile. refreshFlag
	 * marks a fetch in progress so scroll and pull events do not start a second one;
	 * ifGotAllContent stops further paging.
	 */
	private volatile boolean ifGotAllContent = false;
	private volatile boolean refreshFlag = false;
	/**
	 * show decides whether a loaded page may pop up the main sheet. notHideDialog is raised before
	 * the voice, location or delete flows hide the keyboard, so onMyKeyboardHide does not close
	 * the compose sheet beneath them.
	 */
	private boolean show = true,notHideDialog;
	private RecordAudioHelper mRecordAudioHelper = null;
	private Timer mTimer = null;
	private long onKeyboardShowTs = 0;
	/**
	 * Pending attachment state is static, so all instances share it and it is kept after sheets
	 * close; voice and location exclude each other, and choosing one clears the other.
	 */
	private static String voiceFilePath = "";
	/**
	 * Length in seconds of the recorded clip. It stays 0 while recording, which handleMy uses to
	 * tell live ticks from a finished clip, and the playback timing thread reads it.
	 */
	private static volatile int voiceDuration = 0;
	private static double locationLatitude = 0;
	private static double locationLongitude = 0;
	private static String locationTitle = "";
	private static String locationDetail = "";
	private static String locationPoiIdGaode = "";
	private ImageView addVoiceBtn,addLocationBtn,locationInfoIcon;
	private TextView voiceToTxtBtn,extraVoiceDurationTxt,voiceTxt,locationInfotxt;
	private EditCityMsgListener mEditCityMsgListener;
	private LinearLayout waveLyt,locationInfoLyt,extraBtnsLyt,extraContentLyt;
	private Dialog recVoiceDialog;
	private LinearLayout voiceTxtLyt;
	private TextView voiceDurationTxt,voiceTitleTxt;
	private ImageButton deleteBtn,sendBtn,voiceBtn;
	private ImageButton  loadingImgVw;
	private ImageView loading;
	private ImageView configBtn,cityMsgFilter;
	private View wave1,wave2,wave3,wave4,wave5;
	private int waveH1,waveH2;
	private ViewGroup.MarginLayoutParams  wave1Params,wave2Params,wave3Params,wave4Params,wave5Params;
	/**
	 * Wall-clock time at which recording started; runRefreshVoiceTime uses it to make up for the
	 * delay before its thread begins.
	 */
	private long startRecordTs = 0;
	private ValueAnimator mValueAnimator = null;
	/**
	 * filterBtnColor2 colors filter labels whose value is not 0.
	 */
	private int filterBtnColor1 = 0xff888888,filterBtnColor2 = 0xff887755;
	/**
	 * Recording limit in seconds; both the recorder and the ticking thread stop at this count.
	 */
	private final int maxDuration = 60;
	private MyProgressDialog mMyProgressDialog;
	private AboutAppDialog.MySubViewDialogDismissListener mDismissListener = null;
	/**
	 * Navigation bar color that MyDismissListener restores on the activity when the main sheet
	 * closes.
	 */
	private int outerNavigationBarColor = 0xfff5f5f5;
	
	/**
	 * Copies screen metrics from the activity and precomputes the emoji panel height. Example: a
	 * stored keyboard height of 900, a hide height of 120 and an extra length of 0 give
	 * keyBoardBlockH 780.
	 */
	public CityMsgDialog(CommunityActivity context) {
		mActivity = context;
		screenWidth = context.screenWidth;
		titleH = context.titleH;
		screenHeight = context.screenHeight;
		titleMarginTop = context.titleMarginTop;
		myPhone = context.mUserPhone;
		encodedMyPhone = context.encodedPhone;
		navigationBarH = context.navigationBarH;
		// softInputExtraLengthOfXiaomi takes the activity's softInputExtraLengthOfTarget30 and is
		// added to every panel height computed in this class.
		softInputExtraLengthOfXiaomi = context.softInputExtraLengthOfTarget30;
		int keyBoardH = ParamsUtil.getKeyBoardHeight(mActivity, screenWidth);
		int keyBoardHideH = ParamsUtil.getKeyBoardHideHeight(mActivity, screenWidth);
		keyBoardBlockH = keyBoardH - keyBoardHideH + softInputExtraLengthOfXiaomi;
		// Compose text size is a fraction of screen width chosen by app text setting 1, 2, 3 or
		// any other value; width 1080 with setting 2 gives about 39.96 px.
		myEditTxtSize = MyApplication.appTxtSize == 1 ? screenWidth * 0.035f : MyApplication.appTxtSize == 2 ? screenWidth * 0.037f : MyApplication.appTxtSize == 3 ? screenWidth * 0.039f : screenWidth * 0.045f;

		// Built here without a looper argument, so it binds to the looper of the thread
		// constructing the dialog; the background runnables post their results to it.
		mHandler = new MyHandler(this);

		mMyProgressDialog = new MyProgressDialog(mActivity, screenWidth);

		mRecordAudioHelper = new RecordAudioHelper(mActivity, 3, myPhone, null);
	}
	
	/**
	 * Callbacks the list adapter uses; in this class only deleteMsg acts, by starting a background
	 * delete.
	 */
	public interface CityMsgListener {
		void deleteMsg(String id);
		void showBack();
	}
	
	/**
	 * Lets the host keep a draft: edittingStr fires on every text change, and sendSuccessfully
	 * fires after a post succeeds.
	 */
	public interface EditCityMsgListener {
		void edittingStr(String str);
		void sendSuccessfully();
	}
	
	public void setEditCityMsgListener(EditCityMsgListener mEditCityMsgListener) {
		this.mEditCityMsgListener = mEditCityMsgListener;
	}
	
	public void setLeftOutListener(CommunityActivity.LeftOutListener mLeftOutListener) {
		this.mLeftOutListener = mLeftOutListener;
	}
	
	/**
	 * Setting this to false stops later successful loads from showing the main sheet, though the
	 * list data is still updated.
	 */
	public void setShow(boolean show) {
		this.show = show;
	}
	
	/**
	 * Builds the main sheet for the given province and city and starts loading the first page; the
	 * sheet becomes visible only later, through show(), once that page arrives. The global
	 * isShowingDialog flag blocks re-entry, and the finally block schedules
	 * SetShowDialogFlagTimeTask 333 ms later even if building throws.
	 */
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public void showDialog(String pname,String cname) {
		try {
			if (MyApplication.isShowingDialog) return;
			MyApplication.isShowingDialog = true;
			MyClickListener listener = new MyClickListener();
			provinceName = pname;
			cityName = cname;
			// A name ending in 市 loses that character for display, so a three-character name
			// ending in 市 shows two; an empty cityName throws here, and the outer catch abandons
			// the build.
			showrtCityName = "市".equals(cityName.substring(cityName.length() - 1, cityName.length())) ? cityName.substring(0, cityName.length() - 1) : cityName;
			mView = LayoutInflater.from(mActivity).inflate(R.layout.dialog_city_msg, null, true);
			RelativeLayout titleLyt = (RelativeLayout) mView.findViewById(R.id.dialog_city_msg_lyt_title_container);
			ViewGroup.MarginLayoutParams mRelativeParams = (ViewGroup.MarginLayoutParams) titleLyt.getLayoutParams();
			mRelativeParams.height = titleH;
			titleLyt.setLayoutParams(mRelativeParams);
			innerTitleLyt = (RelativeLayout) titleLyt.findViewById(R.id.dialog_city_msg_lyt_title);
			// Sizes are fractions of screen width so the layout scales; on width 1080 the back
			// button is 104 px wide with 32 px left padding.
			int mBackPadding = (int)(screenWidth * 0.03f);
			int mImgBtnBackW = (int)(screenWidth * 0.097f);
			ImageButton mImgBtnBack = (ImageButton) innerTitleLyt.findViewById(R.id.dialog_city_msg_title_back);
			ViewGroup.MarginLayoutParams mImgBtnBackParams = (ViewGroup.MarginLayoutParams) mImgBtnBack.getLayoutParams();
			mImgBtnBackParams.width = mImgBtnBackW;
			mImgBtnBack.setLayoutParams(mImgBtnBackParams);
			mImgBtnBack.setImageDrawable(PressedButtonUtil.pressedButtonDrawableC(R.drawable.community_back, mActivity));
			mImgBtnBack.setPadding(mBackPadding, 0, mBackPadding / 2, 0);

			TextView title = (TextView) innerTitleLyt.findViewById(R.id.dialog_city_msg_title);
			title.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth * 0.036f);
			title.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

			int msgP = (int) (screenWidth * 0.02f);
			cityMsgFilter = (ImageView) innerTitleLyt.findViewById(R.id.dialog_city_msg_filter);
			ViewGroup.MarginLayoutParams cityMsgFilterParams = (ViewGroup.MarginLayoutParams) cityMsgFilter.getLayoutParams();
			cityMsgFilterParams.width = (int) (screenWidth * 0.09f);
			cityMsgFilterParams.height = (int) (screenWidth * 0.1f);
			cityMsgFilterParams.setMargins(0, 0, (int) (screenWidth * 0.02f), 0);
			cityMsgFilter.setLayoutParams(cityMsgFilterParams);
			cityMsgFilter.setPadding(msgP, msgP, msgP, msgP);
			cityMsgFilter.setOnClickListener(listener);
			cityMsgFilter.setAlpha((float) 0.88);
			cityMsgFilter.setImageDrawable(PressedButtonUtil.pressedButtonDrawableC(R.drawable.select0, mActivity));

			int shareLytH = (int) (screenWidth * 0.08f);
			locationLyt = (LinearLayout) innerTitleLyt.findViewById(R.id.dialog_city_msg_location_lyt);
			ViewGroup.MarginLayoutParams locationLytParams = (ViewGroup.MarginLayoutParams) locationLyt.getLayoutParams();
			locationLytParams.height = shareLytH;
			locationLytParams.setMargins(0, 0, (int) (screenWidth * 0.036f), 0);
			locationLyt.setLayoutParams(locationLytParams);

			int shareBtnML = (int) (screenWidth * 0.02f), shareBtnL = (int) (screenWidth * 0.04f);
			ImageView locationImg = (ImageView) locationLyt.findViewById(R.id.dialog_city_msg_location_img);
			ViewGroup.MarginLayoutParams locationImgParams = (ViewGroup.MarginLayoutParams) locationImg.getLayoutParams();
			locationImgParams.width = shareBtnL;
			locationImgParams.height = shareBtnL;
			locationImgParams.setMargins(shareBtnML, 0, 0, 0);
			locationImg.setLayoutParams(locationImgParams);
			locationImg.setAlpha((float)0.4);

			TextView cityTxt = (TextView)locationLyt.findViewById(R.id.dialog_city_msg_city_txt);
			cityTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth * 0.03f);
			cityTxt.setPadding((int)(screenWidth * 0.005f),0,(int)(screenWidth * 0.028f),0);
			cityTxt.setText(showrtCityName);

			int mImgBtnBkMR = (int)(screenWidth * 0.02f);
			// The loading icon is 0.7 of the back button width, for example 72 px when that button
			// is 104 px.
			int titleRightButtonL = (int)(mImgBtnBackW * 0.7f);
			loadingImgVw = (ImageButton) innerTitleLyt.findViewById(R.id.dialog_city_msg_title_loading);
			ViewGroup.MarginLayoutParams titleRightButtonParams = (ViewGroup.MarginLayoutParams) loadingImgVw.getLayoutParams();
			titleRightButtonParams.width = titleRightButtonL;
			titleRightButtonParams.height = titleRightButtonL;
			titleRightButtonParams.setMargins(0, 0, mImgBtnBkMR, 0);
			loadingImgVw.setLayoutParams(titleRightButtonParams);

			mianLyt = (RelativeLayout) mView.findViewById(R.id.dialog_city_msg_pull_lyt_container);

			// The list fills the screen below the title; for example, height 2340 with a 130 px
			// bar, a 150 px title and an 80 px top margin leaves 1980 px. navigationBarH still
			// holds the activity's value here, because pre-Lollipop devices zero it only further
			// down.
			int mPullLytH = screenHeight - navigationBarH - titleH - titleMarginTop;
			mPullLyt = (PullRefreshLinearLayout) mianLyt.findViewById(R.id.dialog_city_msg_pull_lyt);
			mPullLyt.setOnRefreshListener(new MyPullToRefreshListener());
			mPullLyt.setHeadMode(6, screenWidth, mPullLytH);

			mListView = (ListView) mPullLyt.findViewById(R.id.dialog_city_msg_listview);
			ViewGroup.MarginLayoutParams mListViewParams = (ViewGroup.MarginLayoutParams) mListView.getLayoutParams();
			mListViewParams.height = mPullLytH;
			mListView.setLayoutParams(mListViewParams);
			mListVwData = new CopyOnWriteArrayList<CityMsgItem>();

			mCityMsgAdapter = new CityMsgAdapter(mActivity, mListVwData);
			mCityMsgAdapter.setTitleLyt(innerTitleLyt);
			mCityMsgAdapter.setMainLyt(mianLyt);
			mCityMsgAdapter.setMyCityMsgListener(new MyCityMsgListener());
			mListView.setAdapter(mCityMsgAdapter);
			mListView.setDividerHeight(0);
			// The scroll listener drives bounce animations on the pull layout and reports edges to
			// MyReachEdgeListener, which loads older pages.
			MyOnScrollBufferAnimListener  myOnScrollBufferAnimListener = new MyOnScrollBufferAnimListener(mPullLyt);
			myOnScrollBufferAnimListener.setReachEdgeListener(new MyReachEdgeListener());
			mListView.setOnScrollListener(myOnScrollBufferAnimListener);

			RelativeLayout editLyt = (RelativeLayout)mianLyt.findViewById(R.id.dialog_edit_my_city_msg_lyt);
			int editContainerMW = (int)(screenWidth * 0.04f),editContainerMT = (int)(screenWidth * 0.08f),editContainerMB = (int)(screenWidth * 0.09f);
			LinearLayout editContainer = (LinearLayout)editLyt.findViewById(R.id.dialog_edit_my_city_msg_container);
			ViewGroup.MarginLayoutParams editContainerParams = (ViewGroup.MarginLayoutParams) editContainer.getLayoutParams();
			editContainerParams.setMargins(editContainerMW, editContainerMT, 0, editContainerMB);
			editContainer.setLayoutParams(editContainerParams);

			int emojiBtnL = (int)(screenWidth * 0.09f),emojiBtnP = (int)(screenWidth * 0.022f);
			ImageButton emojiBtn = (ImageButton)editContainer.findViewById(R.id.dialog_edit_my_city_msg_emoji_btn);
			ViewGroup.MarginLayoutParams emojiBtnParams = (ViewGroup.MarginLayoutParams) emojiBtn.getLayoutParams();
			emojiBtnParams.width = emojiBtnL;
			emojiBtnParams.height = emojiBtnL;
			emojiBtnParams.setMargins((int)(screenWidth * 0.015f), 0, (int)(screenWidth * 0.015f), 0);
			emojiBtn.setLayoutParams(emojiBtnParams);
			emojiBtn.setPadding(emojiBtnP,emojiBtnP,emojiBtnP,emojiBtnP);

			// myEditTxtView is a read-only preview of the draft that opens the compose sheet;
			// while no draft exists, handleMsgData shows the server hint in it.
			myEditTxtView = (TextView) editContainer.findViewById(R.id.dialog_edit_my_city_msg);
			int mEditTextP = (int) (screenWidth * 0.03f);
			ViewGroup.MarginLayoutParams mEditDiscussTextParams = (ViewGroup.MarginLayoutParams) myEditTxtView.getLayoutParams();
			mEditDiscussTextParams.width = (int)(screenWidth * 0.68f);
			mEditDiscussTextParams.setMargins(0, 0, 0, 0);
			myEditTxtView.setLayoutParams(mEditDiscussTextParams);
			myEditTxtView.setPadding((int)(screenWidth * 0.033f), mEditTextP, (int)(screenWidth * 0.05f), mEditTextP);
			myEditTxtView.setTextSize(TypedValue.COMPLEX_UNIT_PX, myEditTxtSize);
			myEditTxtView.setLineSpacing(screenWidth * 0.01f, 1.0f);

			mainSendBtn = (ImageButton) editContainer.findViewById(R.id.dialog_submit_my_city_msg);
			// Send button side is 0.068 of width plus 20 px, for example 73 + 20 = 93 px on width
			// 1080.
			int submitL = (int) (screenWidth * 0.068f) + 20, submitP = (int) (screenWidth * 0.026f);
			ViewGroup.MarginLayoutParams submitDiscussBtnParams = (ViewGroup.MarginLayoutParams) mainSendBtn.getLayoutParams();
			submitDiscussBtnParams.width = submitL;
			submitDiscussBtnParams.height = submitL;
			submitDiscussBtnParams.setMargins((int)(screenWidth * 0.023f), 0, 0, 0);
			mainSendBtn.setLayoutParams(submitDiscussBtnParams);
			mainSendBtn.setPadding(submitP, submitP, submitP, submitP);
			mainSendBtn.setAlpha((float) 0.9);

			// All three controls use ShowEditListener: the preview opens the compose sheet with
			// the keyboard, the emoji button opens it with the emoji panel, and the send button
			// posts edittingStr directly.
			ShowEditListener mShowEditListener = new ShowEditListener();
			mainSendBtn.setOnClickListener(mShowEditListener);
			myEditTxtView.setOnClickListener(mShowEditListener);
			emojiBtn.setOnClickListener(mShowEditListener);

			// Resetting fromMinId and passing 0 makes handleMsgData replace the list rather than
			// append to it.
			fromMinId = 0;
			(new Thread(new GetCityMsgRunnable(this, 0))).start();

			// The dialog is configured now but shown by show() only after the first page loads.
			mDialog = new Dialog(mActivity, R.style.subview_dialog);
			mDialog.setContentView(mView);
			mDialog.setCanceledOnTouchOutside(true);
			mDialog.setCancelable(true);
			mDialog.setOnDismissListener(new MyDismissListener());
			Window w = mDialog.getWindow();
			WindowManager.LayoutParams lp = w.getAttributes();
			lp.width = screenWidth;
			lp.height = WindowManager.LayoutParams.MATCH_PARENT;
			w.setAttributes(lp);
			mImgBtnBack.setOnClickListener(new MyBackListener(mDialog));
            
            try {
            	// On Lollipop and later, content draws behind transparent system bars, so the
            	// title grows by titleMarginTop and the compose row moves up by navigationBarH;
            	// older versions keep their bars and set navigationBarH to 0 for later layouts.
            	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                    w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    w.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                    w.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                    w.setStatusBarColor(Color.TRANSPARENT);
                    mRelativeParams = (ViewGroup.MarginLayoutParams) titleLyt.getLayoutParams();
        			mRelativeParams.height = titleH + titleMarginTop;
        			titleLyt.setLayoutParams(mRelativeParams);
        			ViewGroup.MarginLayoutParams innerTitleLytParams = (ViewGroup.MarginLayoutParams) innerTitleLyt.getLayoutParams();
        			innerTitleLytParams.topMargin = titleMarginTop;
        			innerTitleLyt.setLayoutParams(innerTitleLytParams);
        			editContainerParams.setMargins(editContainerMW, editContainerMT, 0, navigationBarH + editContainerMB);
        			editContainer.setLayoutParams(editContainerParams);
                } else {
					navigationBarH = 0;
				}
			}catch (Exception e){}
            w.setWindowAnimations(R.style.dialogWindowAnim5); 
		}catch (Exception e){
		}finally {
			// Placed in finally so the flag task is scheduled even when building fails partway.
			MyApplication.SHOW_DIALOG_FLAG_TIMER.schedule(new MyApplication.SetShowDialogFlagTimeTask(), 333);
		}
	}
	
	/**
	 * One-time notice sheet, opened from show() on first entry, saying that only each person's
	 * latest message per day is listed. It closes on an outside tap, and the root view also
	 * forwards touches to MyVwTouchListener.
	 */
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private void showRemind() {
		try {
			View mView = LayoutInflater.from(mActivity).inflate(R.layout.dialog_show_options, null, true);

			int iconL = (int) (screenWidth * 0.07f);
			int containerMT = (int) (screenWidth * 0.12f), containerMB = (int) (screenWidth * 0.188f);
			LinearLayout container = (LinearLayout) mView.findViewById(R.id.dialog_show_options_container);
			ViewGroup.MarginLayoutParams containerParams = (ViewGroup.MarginLayoutParams) container.getLayoutParams();
			containerParams.setMargins(0, containerMT, 0, containerMB);
			container.setLayoutParams(containerParams);
			Dialog mDialog = new Dialog(mActivity, R.style.bottom_dialog);

			int pH = (int) (screenWidth * 0.05f);
			int pW = (int) (screenWidth * 0.18f);
			ImageView icon = new ImageView(mActivity);
			LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(iconL, iconL);
			iconParams.gravity = Gravity.CENTER_HORIZONTAL;
			iconParams.topMargin = (int) (screenWidth * 0.06f);
			icon.setLayoutParams(iconParams);
			icon.setImageResource(R.drawable.city_msg_remind);
			icon.setAlpha((float) 0.8);
			container.addView(icon);

			TextView textView = new TextView(mActivity);
			textView.setTextColor(0xff333333);
			textView.setPadding(pW, (int) (screenWidth * 0.06f), pW, pH);
			textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.035f * screenWidth);
			textView.setGravity(Gravity.CENTER);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params.gravity = Gravity.CENTER_HORIZONTAL;
			textView.setLayoutParams(params);
			textView.setSingleLine(false);
			// This later gravity call replaces the CENTER set above, so lines align left inside
			// the centered view.
			textView.setGravity(Gravity.LEFT);
			textView.setLineSpacing(screenWidth * 0.018f, 1.0f);
			textView.setAlpha((float) 0.8);
			textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			textView.setText("仅展示每人每天最新发布的留言哦");
			container.addView(textView);

			mDialog.setContentView(mView);
			mDialog.setCanceledOnTouchOutside(true);
			mDialog.setCancelable(true);
			mDialog.show();
			Window w = mDialog.getWindow();
			WindowManager.LayoutParams lp = w.getAttributes();
			lp.width = screenWidth * 1;
			lp.gravity = Gravity.BOTTOM;
			w.setAttributes(lp);
			// Same system bar handling as the main sheet; when content draws behind the navigation
			// bar, the bottom margin grows by navigationBarH.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				try {
					w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
					w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
					w.setStatusBarColor(Color.TRANSPARENT);
					w.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
					w.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
					containerParams.setMargins(0, containerMT, 0, navigationBarH + containerMB);
					container.setLayoutParams(containerParams);
				} catch (Exception e) {
				}
			}
			w.setWindowAnimations(R.style.dialogWindowAnim3);
			MyVwTouchListener mDownDismissTouchListener = new MyVwTouchListener(mDialog, screenWidth);
			mView.setClickable(true);
			mView.setOnTouchListener(mDownDismissTouchListener);
		} catch (Exception e) {
		}
	}

	/**
	 * Writes a sex filter value onto its label: 0 uses the grey normal "all" style, 1 and 2 are
	 * bold in filterBtnColor2, and any other value leaves the label as it was.
	 */
	private void setFilterSex(TextView txt,int f) {
		switch (f) {
			case 0:
				txt.setTextColor(0xff666666);
				txt.setText("全部");
				txt.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
				break;
			case 1:
				txt.setText("小哥哥");
				txt.setTextColor(filterBtnColor2);
				txt.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
				break;
			case 2:
				txt.setText("小姐姐");
				txt.setTextColor(filterBtnColor2);
				txt.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
				break;
		}
	}

	/**
	 * Same scheme for the location range: 0 is all, 1 the same city, 2 the same province.
	 */
	private void setFilterRange(TextView txt,int f) {
		switch (f) {
			case 0:
				txt.setText("全部");
				txt.setTextColor(0xff666666);
				txt.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
				break;
			case 1:
				txt.setText("同城");
				txt.setTextColor(filterBtnColor2);
				txt.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
				break;
			case 2:
				txt.setText("同省");
				txt.setTextColor(filterBtnColor2);
				txt.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
				break;
		}
	}

	/**
	 * Builds a filter sheet in this class with a sex row, a range row and a confirm button.
	 * Choices go into tempSexFlag and tempRangeFlag, which are copied from the live flags on
	 * entry, so closing without confirming leaves sexFlag and rangeFlag unchanged; FilterListener
	 * with flag 3 commits them and reloads.
	 */
	private void setShowFilterDialog() {
		try {
			tempSexFlag = sexFlag;
			tempRangeFlag = rangeFlag;
			View mView = LayoutInflater.from(mActivity).inflate(R.layout.dialog_show_options, null, true);

			int containerMT = (int) (screenWidth * 0.12f), containerMB = (int) (screenWidth * 0.04f);
			LinearLayout container = (LinearLayout) mView.findViewById(R.id.dialog_show_options_container);
			ViewGroup.MarginLayoutParams containerParams = (ViewGroup.MarginLayoutParams) container.getLayoutParams();
			containerParams.setMargins(0, containerMT, 0, containerMB);
			container.setLayoutParams(containerParams);
			Dialog mDialog = new Dialog(mActivity, R.style.bottom_dialog);

			int paddingW = (int)(screenWidth * 0.1f);

			LinearLayout lyt = new LinearLayout(mActivity);
			lyt.setOrientation(LinearLayout.VERTICAL);
			LinearLayout.LayoutParams lytParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			lytParams.setMargins(0, 0, 0, 0);
			lytParams.gravity = Gravity.CENTER_HORIZONTAL;
			lyt.setLayoutParams(lytParams);

			TextView txt1 = new TextView(mActivity);
			txt1.setGravity(Gravity.CENTER);
			txt1.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.03f * screenWidth);
			txt1.setTextColor(0xffbbbbbb);
			txt1.setPadding(paddingW, 0, paddingW, 0);
			txt1.setText("性别");
			LinearLayout.LayoutParams txt1Params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			txt1Params.topMargin = (int) (screenWidth * 0.04f);
			txt1Params.gravity = Gravity.CENTER_HORIZONTAL;
			txt1.setLayoutParams(txt1Params);

			TextView txt2 = new TextView(mActivity);
			txt2.setGravity(Gravity.CENTER);
			txt2.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.031f * screenWidth);
			txt2.setPadding((int) (screenWidth * 0.03f), (int) (screenWidth * 0.033f), (int) (screenWidth * 0.03f), (int) (screenWidth * 0.033f));
			txt2.setText("全部");
			LinearLayout.LayoutParams txt2Params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			txt2Params.gravity = Gravity.CENTER_HORIZONTAL;
			txt2.setLayoutParams(txt2Params);
			lyt.addView(txt1);
			lyt.addView(txt2);
			setFilterSex(txt2,tempSexFlag);

			// Tapping anywhere in the row opens the picker for that row's value label.
			lyt.setOnClickListener(new FilterListener(txt2, 1, mDialog));
			container.addView(lyt);

			LinearLayout lyt1 = new LinearLayout(mActivity);
			lyt1.setOrientation(LinearLayout.VERTICAL);
			LinearLayout.LayoutParams lytParams1 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			lytParams1.setMargins(0, (int)(screenWidth * 0.025f), 0, 0);
			lytParams1.gravity = Gravity.CENTER_HORIZONTAL;
			lyt1.setLayoutParams(lytParams1);

			TextView txt11 = new TextView(mActivity);
			txt11.setGravity(Gravity.CENTER);
			txt11.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.03f * screenWidth);
			txt11.setPadding(paddingW, 0, paddingW, 0);
			txt11.setTextColor(0xffbbbbbb);
			txt11.setText("位置");
			LinearLayout.LayoutParams txt1Params1 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			txt1Params1.topMargin = (int) (screenWidth * 0.04f);
			txt1Params1.gravity = Gravity.CENTER_HORIZONTAL;
			txt11.setLayoutParams(txt1Params1);

			TextView txt21 = new TextView(mActivity);
			txt21.setGravity(Gravity.CENTER);
			txt21.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.031f * screenWidth);
			txt21.setPadding((int) (screenWidth * 0.03f), (int) (screenWidth * 0.033f), (int) (screenWidth * 0.03f), (int) (screenWidth * 0.033f));
			txt21.setText("全部");
			LinearLayout.LayoutParams txt2Params1 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			txt2Params1.gravity = Gravity.CENTER_HORIZONTAL;
			txt21.setLayoutParams(txt2Params1);
			lyt1.addView(txt11);
			lyt1.addView(txt21);
			setFilterRange(txt21,tempRangeFlag);

			lyt1.setOnClickListener(new FilterListener(txt21, 2, mDialog));
			container.addView(lyt1);

			int pW = (int) (screenWidth * 0.05f);
			int pH = (int) (screenWidth * 0.03f);
			TextView textView = new TextView(mActivity);
			textView.setTextColor(0xff333333);
			textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.033f * screenWidth);
			textView.setGravity(Gravity.CENTER);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params.gravity = Gravity.CENTER_HORIZONTAL;
			params.setMargins(0,(int)(screenWidth * 0.088f),0, (int)(screenWidth * 0.1f));
			textView.setLayoutParams(params);
			textView.setText("确定");
			textView.setPadding(pW, pH, pW, pH);
			textView.setBackgroundResource(R.drawable.city_msg_filter_btn_bg);
			textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			// Flag 3 marks the confirm button, which dismisses this sheet and applies the temp
			// flags.
			textView.setOnClickListener(new FilterListener(textView, 3, mDialog));
			container.addView(textView);

			mDialog.setContentView(mView);
			mDialog.setCanceledOnTouchOutside(true);
			mDialog.setCancelable(true);
			mDialog.show();
			Window w = mDialog.getWindow();
			WindowManager.LayoutParams lp = w.getAttributes();
			lp.width = screenWidth * 1;
			lp.gravity = Gravity.BOTTOM;
			w.setAttributes(lp);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				try {
					w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
					w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
					w.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
					w.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
					containerParams.setMargins(0, containerMT, 0, navigationBarH + containerMB);
					container.setLayoutParams(containerParams);
				} catch (Exception e) {
				}
			}
			w.setWindowAnimations(R.style.dialogWindowAnim3);
		} catch (Exception e) {
		}
	}

	/**
	 * Picker sheet opened above the filter sheet. Each option's SexFilterListener writes
	 * tempSexFlag and relabels txt, the value label in the filter sheet.
	 */
	private void showSelectSexDialog(TextView txt) {
		try {
			View mView = LayoutInflater.from(mActivity).inflate(R.layout.dialog_show_options, null, true);
			mView.setBackgroundResource(R.drawable.dialog_bg12);
			int containerMT = (int)(screenWidth * 0.08f), containerMB = (int)(screenWidth * 0.12f);

			LinearLayout container = (LinearLayout) mView.findViewById(R.id.dialog_show_options_container);
			ViewGroup.MarginLayoutParams containerParams = (ViewGroup.MarginLayoutParams) container.getLayoutParams();
			containerParams.setMargins(0, containerMT, 0, containerMB);
			container.setLayoutParams(containerParams);
			Dialog mDialog = new Dialog(mActivity, R.style.bottom_dialog);

			int pW = (int) (screenWidth * 0.05f);
			int pH = (int) (screenWidth * 0.03f);
			TextView textView = new TextView(mActivity);
			textView.setTextColor(0xff333333);
			textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.031f * screenWidth);
			textView.setGravity(Gravity.CENTER);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			params.gravity = Gravity.CENTER_HORIZONTAL;
			params.setMargins(0, (int)(screenWidth * 0.02f), 0, (int)(screenWidth * 0.02f));
			textView.setLayoutParams(params);
			textView.setText("全部");
			textView.setPadding(pW, pH, pW, pH);
			textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			textView.setOnClickListener(new SexFilterListener(txt, 0, mDialog));
			container.addView(textView);

			TextView textView1 = new TextView(mActivity);
			textView1.setTextColor(0xff333333);
			textView1.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.031f * screenWidth);
			textView1.setGravity(Gravity.CENTER);
			LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			params1.gravity = Gravity.CENTER_HORIZONTAL;
			params1.setMargins(0, (int)(screenWidth * 0.02f), 0, (int)(screenWidth * 0.02f));
			textView1.setLayoutParams(params1);
			textView1.setText("小哥哥");
			textView1.setPadding(pW, pH, pW, pH);
			textView1.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			textView1.setOnClickListener(new SexFilterListener(txt, 1, mDialog));
			container.addView(textView1);

			TextView textView2 = new TextView(mActivity);
			textView2.setTextColor(0xff333333);
			textView2.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.031f * screenWidth);
			textView2.setGravity(Gravity.CENTER);
			LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			params2.gravity = Gravity.CENTER_HORIZONTAL;
			params2.setMargins(0, (int)(screenWidth * 0.02f), 0, (int)(screenWidth * 0.02f));
			textView2.setLayoutParams(params2);
			textView2.setText("小姐姐");
			textView2.setPadding(pW, pH, pW, pH);
			textView2.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			textView2.setOnClickListener(new SexFilterListener(txt, 2, mDialog));
			container.addView(textView2);

			mDialog.setContentView(mView);
			mDialog.setCanceledOnTouchOutside(true);
			mDialog.setCancelable(true);
			mDialog.show();
			Window w = mDialog.getWindow();
			WindowManager.LayoutParams lp = w.getAttributes();
			lp.width = screenWidth * 1;
			lp.gravity = Gravity.BOTTOM;
			w.setAttributes(lp);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				try {
					w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
					w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
					w.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
					w.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
					containerParams.setMargins(0, containerMT, 0, navigationBarH + containerMB);
					container.setLayoutParams(containerParams);
				} catch (Exception e) {
				}
			}
			w.setWindowAnimations(R.style.dialogWindowAnim3);
		} catch (Exception e) {
		}
	}

	/**
	 * Range picker listing all, then same province, then same city, each handled by
	 * RangeFilterListener with values 0, 2 and 1.
	 */
	private void showSelectRangeDialog(TextView txt) {
		try {
			View mView = LayoutInflater.from(mActivity).inflate(R.layout.dialog_show_options, null, true);
			mView.setBackgroundResource(R.drawable.dialog_bg12);
			int containerMT = (int) (screenWidth * 0.08f), containerMB = (int) (screenWidth * 0.12f);

			LinearLayout container = (LinearLayout) mView.findViewById(R.id.dialog_show_options_container);
			ViewGroup.MarginLayoutParams containerParams = (ViewGroup.MarginLayoutParams) container.getLayoutParams();
			containerParams.setMargins(0, containerMT, 0, containerMB);
			container.setLayoutParams(containerParams);
			Dialog mDialog = new Dialog(mActivity, R.style.bottom_dialog);

			int pW = (int) (screenWidth * 0.05f);
			int pH = (int) (screenWidth * 0.03f);
			TextView textView = new TextView(mActivity);
			textView.setTextColor(0xff333333);
			textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.031f * screenWidth);
			textView.setGravity(Gravity.CENTER);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			params.gravity = Gravity.CENTER_HORIZONTAL;
			params.setMargins(0, (int)(screenWidth * 0.02f), 0, (int)(screenWidth * 0.02f));
			textView.setLayoutParams(params);
			textView.setText("全部");
			textView.setPadding(pW, pH, pW, pH);
			textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			textView.setOnClickListener(new RangeFilterListener(txt, 0, mDialog));
			container.addView(textView);

			// The same-province option is left out when the city and province names are equal.
			if (!cityName.equals(provinceName)) {
				TextView textView1 = new TextView(mActivity);
				textView1.setTextColor(0xff333333);
				textView1.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.031f * screenWidth);
				textView1.setGravity(Gravity.CENTER);
				LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				params1.gravity = Gravity.CENTER_HORIZONTAL;
				params1.setMargins(0, (int)(screenWidth * 0.02f), 0, (int)(screenWidth * 0.02f));
				textView1.setLayoutParams(params1);
				textView1.setText("同省");
				textView1.setPadding(pW, pH, pW, pH);
				textView1.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
				textView1.setOnClickListener(new RangeFilterListener(txt, 2, mDialog));
				container.addView(textView1);
			}

			TextView textView1 = new TextView(mActivity);
			textView1.setTextColor(0xff333333);
			textView1.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.031f * screenWidth);
			textView1.setGravity(Gravity.CENTER);
			LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			params1.gravity = Gravity.CENTER_HORIZONTAL;
			params1.setMargins(0,  (int)(screenWidth * 0.02f), 0, (int)(screenWidth * 0.02f));
			textView1.setLayoutParams(params1);
			textView1.setText("同城");
			textView1.setPadding(pW, pH, pW, pH);
			textView1.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			textView1.setOnClickListener(new RangeFilterListener(txt, 1, mDialog));
			container.addView(textView1);

			mDialog.setContentView(mView);
			mDialog.setCanceledOnTouchOutside(true);
			mDialog.setCancelable(true);
			mDialog.show();
			Window w = mDialog.getWindow();
			WindowManager.LayoutParams lp = w.getAttributes();
			lp.width = screenWidth * 1;
			lp.gravity = Gravity.BOTTOM;
			w.setAttributes(lp);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				try {
					w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
					w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
					w.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
					w.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
					containerParams.setMargins(0, containerMT, 0, navigationBarH + containerMB);
					container.setLayoutParams(containerParams);
				} catch (Exception e) {
				}
			}
			w.setWindowAnimations(R.style.dialogWindowAnim3);
		} catch (Exception e) {
		}
	}

	/**
	 * Shows the main sheet only when it is built, not already visible, and show is still true. It
	 * slides the content in, animates the title and notifies mLeftOutListener; on first entry it
	 * marks the key cityMsgDialog as entered and schedules the notice sheet 300 ms later, so later
	 * shows skip the notice.
	 */
	private void show() {
		if (mDialog != null && !mDialog.isShowing() && show) {
			mDialog.show();
			Animation mAnimRightIn = AnimationUtils.loadAnimation(mActivity, R.anim.subview_right_in);
			mAnimRightIn.setStartOffset(0);
			mAnimRightIn.setInterpolator(new DecelerateInterpolator(ViewAnimUtil.ANIM_FACTOR));
			mView.startAnimation(mAnimRightIn);
			ViewAnimUtil.subShowTitleAnim(innerTitleLyt);
			if (mLeftOutListener != null) {
				mLeftOutListener.leftOut();
			}
			if (FirstEnterHelper.ifFirstEnter(mActivity, "cityMsgDialog")) {
				FirstEnterHelper.setNotFirstEnter(mActivity, "cityMsgDialog");
				mHandler.postDelayed(new Runnable() {
					public void run() {
						showRemind();
					}
				}, 300);
			}
		}
	}
	
	/**
	 * Pull-to-refresh reloads the first page. refreshFlag prevents overlapping fetches, and a
	 * watchdog timer ends the spinner if no reply arrives within refreshTimeout.
	 */
	private class MyPullToRefreshListener implements PullRefreshLinearLayout.PullToRefreshListener {
		 
		public void onRefresh() {
			if (!refreshFlag) {
				refreshFlag = true;
				// Any earlier watchdog is cancelled so that only one timer can clear refreshFlag.
				if (mTimer != null) {
					mTimer.cancel();
					mTimer = null;
				}
		        mTimer = new Timer();
				mTimer.schedule(new TimerTask() {
	            	@Override
	            	public void run() {
	            		// Clearing refreshFlag here also makes refreshData discard a late reply,
	            		// because it checks the flag again after the network call.
	            		if (refreshFlag) {
	            			refreshFlag = false;
	            			// Finish is posted only while the layout still reports status 2, the
	            			// same check runGetCityMsg makes.
	            			if (mPullLyt.currentStatus == 2) {
								mHandler.sendEmptyMessage(MSG_FINISH_REFRESH);
	            			}
	            		}
	            	}
        		}, refreshTimeout);
				fromMinId = 0;
				(new Thread(new GetCityMsgRunnable(CityMsgDialog.this, 0))).start();
			}
		}
		 
		public void onStop() {}
		 
		public void onTouchUp() {}
		 
		public void onTouchDown() {}
		 
		public void onTouchMove(MotionEvent event) {}
	}
	
	/**
	 * Back button closes the main sheet, which triggers MyDismissListener.
	 */
	class MyBackListener implements View.OnClickListener {
		Dialog mDialog;
		MyBackListener(Dialog d) {
			mDialog = d;
		}
		@Override
		public void onClick(View v) {
			mDialog.dismiss();
		}
	}

	/**
	 * Receives choices from CityMsgFilterDialog, applies both flags together and reloads from the
	 * first page; the icon switches to select1 whenever either filter is not 0.
	 */
	public class MyCityMsgFilterListener implements CityMsgFilterDialog.CityMsgFilterListener {
		@Override
		public void selected(int sexFlag,int rangeFlag) {
			try {
				CityMsgDialog.this.sexFlag = sexFlag;
				CityMsgDialog.this.rangeFlag = rangeFlag;
				fromMinId = 0;
				(new Thread(new GetCityMsgRunnable(CityMsgDialog.this, 0))).start();
				if (sexFlag == 0 && rangeFlag == 0) {
					cityMsgFilter.setImageDrawable(PressedButtonUtil.pressedButtonDrawableC(R.drawable.select0, mActivity));
				} else {
					cityMsgFilter.setImageDrawable(PressedButtonUtil.pressedButtonDrawableC(R.drawable.select1, mActivity));
				}
			} catch (Exception e) {}
		}
	}

	/**
	 * Dispatches taps inside the compose sheet by view id.
	 */
	private class MyBottomLytListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			try {
				switch (v.getId()) {
					case R.id.dialog_city_msg_bottom_edittxt:
						// Tapping the text field hides the emoji panel so the keyboard can take
						// its place.
						emojiLyt.setVisibility(View.INVISIBLE);
						break;
					case R.id.dialog_city_msg_bottom_emoji_hide_btn:
						if (editLytDialog != null && editLytDialog.isShowing()) {
							new VibratorUtil(mActivity).startVibrator();
							editLytDialog.dismiss();
						}
						break;
					case R.id.dialog_city_msg_bottom_delete_word_btn:
						new VibratorUtil(mActivity).startVibrator();
						deleteEdittingChar();
						break;
					case R.id.dialog_city_msg_bottom_soft_input_btn:
						emojiLyt.setVisibility(View.INVISIBLE);
						new VibratorUtil(mActivity).startVibrator();
						mEditDiscussText.post(new Runnable() {
							public void run() {
								InputMethodManager imm = (InputMethodManager) mActivity.getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
								// toggleSoftInput flips the keyboard state, so after the emoji
								// panel is hidden this brings the keyboard up.
								imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
							}
						});
						break;
					case R.id.dialog_city_msg_bottom_edit_emoji_btn:
						new VibratorUtil(mActivity).startVibrator();
						showBottomDialog(true);
						break;
					case R.id.dialog_city_msg_bottom_extra_btn1:
						// notHideDialog is raised before the keyboard is hidden, or
						// onMyKeyboardHide would dismiss the compose sheet; when the keyboard is
						// open, the recording sheet opens 222 ms after the hide request.
						notHideDialog = true;
						new VibratorUtil(mActivity).startVibrator();
						if (SoftInputUtil.isSoftShowing(mActivity)) {
							hideSoftInput();
							mHandler.postDelayed(new Runnable() {
								public void run() {
									showRecordVoiceDialog();
								}
							}, 222);
						} else {
							showRecordVoiceDialog();
						}
						break;
					case R.id.dialog_city_msg_bottom_extra_btn2:
						// Same keyboard-first sequence as the voice button, opening the location
						// picker instead.
						notHideDialog = true;
						new VibratorUtil(mActivity).startVibrator();
						if (SoftInputUtil.isSoftShowing(mActivity)) {
							hideSoftInput();
							mHandler.postDelayed(new Runnable() {
								public void run() {
									showLocationDialog();
								}
							}, 222);
						} else {
							showLocationDialog();
						}
						break;
					case R.id.dialog_city_msg_voice_delete:
						// Same sequence again, opening the sheet that confirms removal of the
						// attachment.
						notHideDialog = true;
						new VibratorUtil(mActivity).startVibrator();
						if (SoftInputUtil.isSoftShowing(mActivity)) {
							hideSoftInput();
							mHandler.postDelayed(new Runnable() {
								public void run() {
									confirmToDeleteVoice();
								}
							}, 222);
						} else {
							confirmToDeleteVoice();
						}
						break;
				}
			} catch (Exception e) {}
		}
	}

	/**
	 * Inserts the tapped emoji at the cursor. With no cursor, or a cursor at or past the end, it
	 * appends; a collapsed cursor inserts in place; a selected range is replaced and the cursor
	 * set after the emoji. The emoji is also saved as this user's latest choice.
	 */
	private class MyEmojiListener implements SysEmojiViewAdapter.EmojiListener {
			
		@Override
		public void click(String emoji) {
			try {
				int selection1 = mEditDiscussText.getSelectionStart(), selection2 = mEditDiscussText.getSelectionEnd();
				Editable edit = mEditDiscussText.getEditableText();
				if (selection1 < 0 || selection1 >= edit.length()) {
					edit.append(emoji);
				} else {
					if (selection1 == selection2) {
						edit.insert(selection1, emoji);
					} else {
						edit.replace(selection1, selection2, emoji);
						mEditDiscussText.setSelection(selection1 + emoji.length());
					}
				}
				EmojiUtil.setLatestClickEmoji(mActivity, myPhone, emoji);
			} catch (Exception e) {}
		}
	}

	/**
	 * Keeps edittingStr in step with the field and passes each change to the host; clearing the
	 * field after a successful send empties edittingStr through here too.
	 */
	private class EditChangedListener implements TextWatcher {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
									  int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
								  int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			edittingStr = s.toString();
			if (mEditCityMsgListener != null) {
				mEditCityMsgListener.edittingStr(edittingStr);
			}
		}
	}
	
	/**
	 * Whenever the recording sheet closes, by any path, recorder info and the wave animation are
	 * reset and the keyboard is requested again for the compose sheet.
	 */
	class MyRecordDismissListener implements DialogInterface.OnDismissListener {
		
		@Override
		public void onDismiss(DialogInterface dialog) {
			try {
				startRecordTs = 0;
				mRecordAudioHelper.clearInfo();
				stopWaveAnim();
				showSoftInput();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Maps animator values 0..199 to bar heights: over 0..99 bars 1, 3 and 5 grow from waveH1 to
	 * waveH2 while 2 and 4 shrink, and 100..199 reverses this, so one run is a full pulse. With
	 * waveH1 15, waveH2 26 and value 50, the odd bars become 15 + 550/99 = 20 and the even bars 26
	 * - 5 = 21, using integer division.
	 */
	class WaveAnimatorUpdateListener implements ValueAnimator.AnimatorUpdateListener {

		@Override
		public void onAnimationUpdate(ValueAnimator animation) {
			int num = (int) animation.getAnimatedValue();
			if (num < 100) {
				int h1 = waveH1 + ((waveH2 - waveH1) * num / 99);
				wave1Params.height = h1;
				wave1.setLayoutParams(wave1Params);
				wave3Params.height = h1;
				wave3.setLayoutParams(wave3Params);
				wave5Params.height = h1;
				wave5.setLayoutParams(wave5Params);
				int h2 = waveH2 + ((waveH1 - waveH2) * num / 99);
				wave2Params.height = h2;
				wave2.setLayoutParams(wave2Params);
				wave4Params.height = h2;
				wave4.setLayoutParams(wave4Params);
			} else if (num < 200) {
				num = num - 100;
				int h1 = waveH2 + ((waveH1 - waveH2) * num / 99);
				wave1Params.height = h1;
				wave1.setLayoutParams(wave1Params);
				wave3Params.height = h1;
				wave3.setLayoutParams(wave3Params);
				wave5Params.height = h1;
				wave5.setLayoutParams(wave5Params);
				int h2 = waveH1 + ((waveH2 - waveH1) * num / 99);
				wave2Params.height = h2;
				wave2.setLayoutParams(wave2Params);
				wave4Params.height = h2;
				wave4.setLayoutParams(wave4Params);
			}
		}
	}
	
	/**
	 * A long press clears the whole draft, and the TextWatcher then empties edittingStr.
	 */
	private class DeleteEmojiLongClickListener implements View.OnLongClickListener {
		@Override
		public boolean onLongClick(View v) {
			mEditDiscussText.setText("");
			return true;
		}
	}
	
	/**
	 * Sending from the main row requires a non-empty edittingStr, so a voice-only post has to be
	 * sent from the compose sheet, whose MySendListener calls sendMsg directly.
	 */
	private class ShowEditListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
                case R.id.dialog_edit_my_city_msg:
                	showBottomDialog(false);
				break;
				case R.id.dialog_edit_my_city_msg_emoji_btn:
					showBottomDialog(true);
					break;
                case R.id.dialog_submit_my_city_msg:
                	if (edittingStr.isEmpty()) {
                		new VibratorUtil(mActivity).startVibrator();
                		MyToastUtil.showToast(mActivity, "内容为空呀", screenWidth);
                	}else {
                		new VibratorUtil(mActivity).startVibrator();
                		sendMsg();
                	}
                break;
			}
		}
	}
	
	private class MySendListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			new VibratorUtil(mActivity).startVibrator();
			sendMsg();
		}
	}
	
	/**
	 * Returning true consumes the key. Enter is swallowed once StringUtil.containEnterCount of the
	 * text reaches maxEnterCount, which showBottomDialog sets to 3.
	 */
	private class MyOnEditorActionListener implements TextView.OnEditorActionListener{
		
		EditText mEditText;
		int maxEnterCount;
		
		MyOnEditorActionListener(EditText editText, int maxEnterCount) {
			mEditText = editText;
			this.maxEnterCount = maxEnterCount;
		}

		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			String comment = mEditText.getText().toString();
			return (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && StringUtil.containEnterCount(comment) >= maxEnterCount);
		}
	}

	/**
	 * Only the filter icon is handled here. It opens CityMsgFilterDialog with the current flags
	 * and passes city and province only when both are non-empty.
	 */
	private class MyClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.dialog_city_msg_filter:
					new VibratorUtil(mActivity).startVibrator();
					CityMsgFilterDialog mCityMsgFilterDialog = new CityMsgFilterDialog(mActivity);
					if (!cityName.isEmpty() && !provinceName.isEmpty()) {
						mCityMsgFilterDialog.setProvinceAndCity(cityName,provinceName);
					}
					mCityMsgFilterDialog.setCityMsgFilterListener(new MyCityMsgFilterListener());
					mCityMsgFilterDialog.setShowFilterDialog(sexFlag,rangeFlag);
					break;
			}
		}
	}

	/**
	 * flag selects the action: 1 opens the sex picker, 2 the range picker, and 3 commits the temp
	 * flags, reloads from the first page and updates the filter icon.
	 */
	private class FilterListener implements View.OnClickListener {

		private TextView txt;
		private int flag;
		private Dialog mDialog;

		FilterListener(TextView txt,int flag,Dialog dialog) {
			this.txt = txt;
			this.flag = flag;
			this.mDialog = dialog;
		}

		@Override
		public void onClick(View v) {
			try {
				switch (flag) {
					case 1:
						new VibratorUtil(mActivity).startVibrator();
						showSelectSexDialog(txt);
						break;
					case 2:
						new VibratorUtil(mActivity).startVibrator();
						showSelectRangeDialog(txt);
						break;
					case 3:
						new VibratorUtil(mActivity).startVibrator();
						if (mDialog != null) {
							mDialog.dismiss();
							// The reference is nulled after dismissal, so a repeated tap skips the
							// dismiss.
							mDialog = null;
						}
						sexFlag = tempSexFlag;
						rangeFlag = tempRangeFlag;
						fromMinId = 0;
						(new Thread(new GetCityMsgRunnable(CityMsgDialog.this, 0))).start();
						if (sexFlag == 0 && rangeFlag == 0) {
							cityMsgFilter.setImageDrawable(PressedButtonUtil.pressedButtonDrawableC(R.drawable.select0, mActivity));
						} else {
							cityMsgFilter.setImageDrawable(PressedButtonUtil.pressedButtonDrawableC(R.drawable.select1, mActivity));
						}
						break;
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Dismisses the picker, stores the choice only in tempSexFlag and updates the filter sheet
	 * label; nothing reloads until confirm.
	 */
	class SexFilterListener implements View.OnClickListener {
		private TextView txt;
		private int flag;
		private Dialog dialog;

		SexFilterListener(TextView txt, int flag, Dialog dialog) {
			this.txt = txt;
			this.flag = flag;
			this.dialog = dialog;
		}

		@Override
		public void onClick(View v) {
			try {
				if (dialog != null) {
					dialog.dismiss();
					dialog = null;
				}
				tempSexFlag = flag;
				new VibratorUtil(mActivity).startVibrator();
				setFilterSex(txt, tempSexFlag);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Range counterpart of SexFilterListener, writing tempRangeFlag.
	 */
	class RangeFilterListener implements View.OnClickListener {
		private TextView txt;
		private int flag;
		private Dialog dialog;

		RangeFilterListener(TextView txt, int flag, Dialog dialog) {
			this.txt = txt;
			this.flag = flag;
			this.dialog = dialog;
		}

		@Override
		public void onClick(View v) {
			try {
				if (dialog != null) {
					dialog.dismiss();
					dialog = null;
				}
				tempRangeFlag = flag;
				new VibratorUtil(mActivity).startVibrator();
				setFilterRange(txt, tempRangeFlag);

			} catch (Exception e) {
			}
		}
	}

	/**
	 * Keyboard callbacks, registered by showBottomDialog and removed when the main sheet closes.
	 * The show time is recorded so that a hide arriving within 500 ms does not close the compose
	 * sheet.
	 */
	class MyKeyboardStateObserver implements KeyboardStateObserver.OnKeyboardVisibilityListener {
			
		@Override
		public void onKeyboardShow(int heightDifference) {
			onKeyboardShowTs = System.currentTimeMillis();
			onMyKeyboardShow(heightDifference);
		}
		@Override
		public void onKeyboardHide(int heightDifference) {
			// On width 1080 the threshold is 270 px; only a smaller difference counts as a real
			// hide.
			if (heightDifference > (int)(screenWidth * 0.25f)) {  //高度差仍较大时按键盘显示处理
				onMyKeyboardShow(heightDifference);
			}else {
				onMyKeyboardHide(heightDifference);
			}
		}
	}

	public void setOuterNavigationBarColor(int outerNavigationBarColor) {
		this.outerNavigationBarColor = outerNavigationBarColor;
	}

	public void setDismissListener(AboutAppDialog.MySubViewDialogDismissListener l) {
		mDismissListener = l;
	}
	
	/**
	 * Closing the main sheet removes the keyboard callback, notifies the host, hides the title
	 * icon and restores the navigation bar color given to setOuterNavigationBarColor.
	 */
	class MyDismissListener implements DialogInterface.OnDismissListener {
		@Override
		public void onDismiss(DialogInterface dialog) {
			mActivity.getKeyboardStateObserver().setKeyboardVisibilityListener(null);
			if (mDismissListener != null) {
				mDismissListener.onDismiss();
			}
			ViewAnimUtil.mainHideTitleIcon(innerTitleLyt);
			mActivity.setNavigationBarColor(outerNavigationBarColor);
		}
	}
	
	/**
	 * Uses window, the compose sheet's window assigned in showBottomDialog; before that sheet
	 * exists the call fails inside the catch and has no effect.
	 */
	private void hideSoftInput() {
		try {
			InputMethodManager imm = (InputMethodManager) mActivity.getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(window.getDecorView().getWindowToken(), 0);
		} catch (Exception e) {
		}
	}
	
	/**
	 * Focuses the draft field at once, but requests the keyboard 300 ms later through the field's
	 * message queue.
	 */
	private void showSoftInput() {
		try {
			mEditDiscussText.requestFocus();
			class MyRunnable implements Runnable {
				@Override
				public void run() {
					InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.showSoftInput(mEditDiscussText, InputMethodManager.SHOW_IMPLICIT);
				}
			}
			mEditDiscussText.postDelayed(new MyRunnable(), 300);
		} catch (Exception e) {
		}
	}
	
	/**
	 * Recomputes the emoji panel height from the keyboard height and stores the clamped height for
	 * later constructors. Example: width 1080 and a reported 300 px give hd 432; with a hide
	 * height of 120 and no extra length, the panel becomes 312 px.
	 */
	private void onMyKeyboardShow(int heightDifference) {
		int hd = Math.max(heightDifference, (int)(0.4f * screenWidth));  //键盘高度至少按0.4倍屏宽计算
		int keyBoardHideH = ParamsUtil.getKeyBoardHideHeight(mActivity, screenWidth);
        keyBoardBlockH = hd - keyBoardHideH + softInputExtraLengthOfXiaomi;
        ViewGroup.MarginLayoutParams emojiLytParams = (ViewGroup.MarginLayoutParams) emojiLyt.getLayoutParams();
        emojiLytParams.height = keyBoardBlockH;
        emojiLyt.setLayoutParams(emojiLytParams);
        ParamsUtil.setKeyBoardHeight(mActivity, hd);
	}
	
	/**
	 * Stores the hide height, then closes the compose sheet only if it is open, the emoji panel is
	 * not taking the keyboard's place, no voice, location or delete flow has raised notHideDialog,
	 * and the keyboard was shown more than 500 ms ago.
	 */
	private void onMyKeyboardHide(int heightDifference) {
		try {
			ParamsUtil.setKeyBoardHideHeight(mActivity, heightDifference);
			if (editLytDialog != null && editLytDialog.isShowing() && emojiLyt.getVisibility() != View.VISIBLE && !notHideDialog) {
				if (System.currentTimeMillis() - onKeyboardShowTs > 500) {
					editLytDialog.dismiss();
				}
			}
		} catch (Exception e) {
		}
	}
	
	/**
	 * Paging triggers. Reaching the next-to-last row prefetches the next page; hitting the bottom
	 * does the same, or toasts that nothing is left once everything is loaded. Either path starts
	 * a fetch only while refreshFlag is clear and the network is up.
	 */
	private class MyReachEdgeListener implements MyOnScrollBufferAnimListener.ReachEdgeListener {
		@Override
		public void head(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {}
		@Override
		public void tail(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {}
		@Override
		public void onNextToLast() {
			if (!ifGotAllContent) {
				if (MyNetWorkUtil.isNetworkAvailable(mActivity)) {
					if (!refreshFlag) {
						refreshFlag = true;
						(new Thread(new GetCityMsgRunnable(CityMsgDialog.this, fromMinId))).start();
					}
				}else {
					MyToastUtil.showToast(mActivity, mActivity.getString(R.string.network_unusable), screenWidth);
				}
			}
		}
		@Override
		public void onBottom(int speedLast) {
			mPullLyt.bufferAnimUp(speedLast);
			if (ifGotAllContent) {
				// Lists of 10 or fewer items end without the toast.
				if (mListVwData.size() > SHOW_END_COUNT) {
					MyToastUtil.showToast(mActivity, mActivity.getString(R.string.no_more_content), screenWidth);
				}
			} else {
				if (MyNetWorkUtil.isNetworkAvailable(mActivity)) {
					if (!refreshFlag) {
						refreshFlag = true;
						(new Thread(new GetCityMsgRunnable(CityMsgDialog.this, fromMinId))).start();
					}
				} else {
					MyToastUtil.showToast(mActivity, mActivity.getString(R.string.network_unusable), screenWidth);
				}
			}
		}
		@Override
		public void onTop(int speedFirst) {
			mPullLyt.bufferAnimDown(speedFirst);
		}
		@Override
		public void onScrollStateChanged(int scrollState) {}
	}
	
	/**
	 * One button steps the recorder by its status: 0 starts recording, 1 stops it, 2 plays the
	 * clip back, and other values do nothing.
	 */
	private class VoiceClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			try {
				new VibratorUtil(mActivity).startVibrator();
				if (mRecordAudioHelper.getRecordStatus() == 1) {
					clickVoiceBtn1();
				} else if (mRecordAudioHelper.getRecordStatus() == 0) {
					clickVoiceBtn0();
				} else if (mRecordAudioHelper.getRecordStatus() == 2) {
					clickVoiceBtn2();
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Buttons under the recorder: delete discards the clip and resets the sheet, config opens the
	 * playback mode choice, and send attaches the clip to the draft.
	 */
	private class VoiceHandleBtnListener implements View.OnClickListener {
		
		@Override
		public void onClick(View v) {
			try {
				new VibratorUtil(mActivity).startVibrator();
				switch (v.getId()) {
					case R.id.dialog_chat_voice_delete:
						mRecordAudioHelper.clearInfo();
						refreshVoiceLyt();
						break;
					case R.id.dialog_chat_voice_config:
						showSelectVoicePlayModeDialog();
						break;
					case R.id.dialog_chat_voice_send:
						// Sending stores the clip path in the static voiceFilePath, switches the
						// compose row from add buttons to the attachment view with its duration,
						// and clears any location, since only one attachment is kept.
						voiceFilePath = mRecordAudioHelper.getCityMsgVoiceFile();
						extraBtnsLyt.setVisibility(View.INVISIBLE);
						extraContentLyt.setVisibility(View.VISIBLE);
						extraVoiceDurationTxt.setText(String.valueOf(voiceDuration));
						waveLyt.setVisibility(View.VISIBLE);
						locationInfoLyt.setVisibility(View.GONE);
						if (recVoiceDialog != null) {
							// Dismissing runs MyRecordDismissListener, which resets the recorder
							// and requests the keyboard again.
							recVoiceDialog.dismiss();
							recVoiceDialog = null;
						}
						locationLatitude = 0;
						locationLongitude = 0;
						locationTitle = "";
						locationDetail = "";
						locationPoiIdGaode = "";
						break;
				}
			}catch (Exception e){}
		}
	}
	
	/**
	 * Resizes the emoji list to the latest keyBoardBlockH before the panel is shown over a sheet
	 * that is already open; for example, 780 minus 0.135 of width 1080 (145) leaves 635 px.
	 */
	private void refreshEmojiLyt() {
		try {
			final int emojiPullLytH = keyBoardBlockH - (int)(screenWidth * 0.135f);
			PullRefreshLinearLayout emojiPullLyt = (PullRefreshLinearLayout) emojiLyt.findViewById(R.id.dialog_city_msg_bottom_emoji_pull_lyt);
			emojiPullLyt.setHeadMode(5, screenWidth, emojiPullLytH);
			ListView emojiListVw = (ListView) emojiPullLyt.findViewById(R.id.dialog_city_msg_bottom_emoji_listview);
			ViewGroup.MarginLayoutParams emojiListVwParams = (ViewGroup.MarginLayoutParams) emojiListVw.getLayoutParams();
			emojiListVwParams.height = emojiPullLytH;
			emojiListVw.setLayoutParams(emojiListVwParams);
		}catch (Exception e) {}
	}
	
	/**
	 * Accepts a picked place only with a title, a detail and non-zero coordinates. It stores them
	 * statically, shows the title in the compose row and deletes any recorded voice file, so the
	 * post carries only the location.
	 */
	private class LocationSendListener implements SendLocationDialog.SendLocationListener {
		
		@Override
		public void sendLocation(double latitude, double longitude, String title, String detail, String poiIdGaode, String provinceName, String cityName) {
			try {
				if (title.isEmpty() || detail.isEmpty() || latitude == 0 || longitude == 0) {
					return;
				}
				locationLatitude = latitude;
				locationLongitude = longitude;
				locationTitle = title;
				locationDetail = detail;
				locationPoiIdGaode = poiIdGaode;
				extraContentLyt.setVisibility(View.VISIBLE);
				waveLyt.setVisibility(View.GONE);
				locationInfoLyt.setVisibility(View.VISIBLE);
				locationInfotxt.setText(locationTitle);
				if (!voiceFilePath.isEmpty()) {
					File file = new File(voiceFilePath);
					if (file.exists()) {
						file.delete();
					}
					voiceFilePath = "";
				}
				extraBtnsLyt.setVisibility(View.INVISIBLE);
			} catch (Exception e) {}
		}
	}
	
	/**
	 * After the location picker closes, the keyboard is requested again and notHideDialog stays
	 * raised, so keyboard changes do not close the compose sheet.
	 */
	class LocationSubViewDismissListener implements AboutAppDialog.MySubViewDialogDismissListener {
		@Override
		public void onDismiss() {
			showSoftInput();
			notHideDialog = true;
		}
	}
	
	/**
	 * Like the other runnables below, it holds the dialog only through a weak reference and
	 * forwards to the matching run method on its own thread; this one drives the playback
	 * countdown.
	 */
	private static class PlayTimeRunnable implements Runnable {

		private WeakReference<CityMsgDialog> reference;

		PlayTimeRunnable(CityMsgDialog context) {
			reference = new WeakReference<>(context);
		}

		@Override
		public void run() {
			reference.get().runPlayRefreshVoiceTime();
		}
	}
	
	/**
	 * Drives the recording second counter through runRefreshVoiceTime.
	 */
	private static class VoiceTimeRunnable implements Runnable {

		private WeakReference<CityMsgDialog> reference;

		VoiceTimeRunnable(CityMsgDialog context) {
			reference = new WeakReference<>(context);
		}

		@Override
		public void run() {
			reference.get().runRefreshVoiceTime();
		}
	}
	
	/**
	 * Fetches one page starting at fromId; 0 asks for a fresh first page that replaces the list.
	 */
	private static class GetCityMsgRunnable implements Runnable {

		private WeakReference<CityMsgDialog> reference;
		private int fromId;

		private GetCityMsgRunnable(CityMsgDialog context, int id) {
			reference = new WeakReference<>(context);
			fromId = id;
		}

		@Override
		public void run() {
			reference.get().runGetCityMsg(fromId);
		}
	}
	
	/**
	 * Posts the draft text and the optional voice file away from the UI thread.
	 */
	private static class SendMsgRunnable implements Runnable {

		private WeakReference<CityMsgDialog> reference;
		String filePath, mContent;

		SendMsgRunnable(String content, String filePath, CityMsgDialog context) {
			this.mContent = content;
			this.filePath = filePath;
			reference = new WeakReference<>(context);
		}

		@Override
		public void run() {
			reference.get().runSendMsg(mContent, filePath);
		}
	}
	
	/**
	 * Deletes one message by id; the reply then rebuilds the list.
	 */
	private static class DeleteCityMsgRunnable implements Runnable {

		private WeakReference<CityMsgDialog> reference;
		private String msgId;

		DeleteCityMsgRunnable(CityMsgDialog context, String id) {
			reference = new WeakReference<>(context);
			msgId = id;
		}

		@Override
		public void run() {
			reference.get().runDeleteCityMsg(msgId);
		}
	}
	
	/**
	 * Delete requests from the adapter go straight to a background delete.
	 */
	private class MyCityMsgListener implements CityMsgListener {
		
		@Override
		public void deleteMsg(String id) {
			(new Thread(new DeleteCityMsgRunnable(CityMsgDialog.this, id))).start();
		}

		@Override
		public void showBack() {
		}
	}
	
	/**
	 * When playback ends, the wave stops and the activity's playing-name marker is cleared, which
	 * also ends the loop in runPlayRefreshVoiceTime; the full length is shown again, and the play
	 * controls return only while the recorder status is 2.
	 */
	class MyOnCompletionListener implements MediaPlayer.OnCompletionListener {

		@Override
		public void onCompletion(MediaPlayer mp) {
			try {
				stopWaveAnim();
				mActivity.setPlayingMsgVoiceName("");
				voiceDurationTxt.setText(String.valueOf(voiceDuration));
				if (mRecordAudioHelper.getRecordStatus() == 2) {
					configBtn.setVisibility(View.VISIBLE);
					voiceTxt.setText(mActivity.getString(R.string.click_to_play));
				}
			} catch (Exception e) {
			}
		}
	}
	
	/**
	 * Static handler holding the dialog weakly, so queued messages do not keep it alive; messages
	 * that arrive after it is collected are dropped.
	 */
	private static class MyHandler extends Handler {

		private WeakReference<CityMsgDialog> reference;

		public MyHandler(CityMsgDialog context) {
			this.reference = new WeakReference<>(context);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			CityMsgDialog mMain = reference.get();
			if (null != mMain) {
				mMain.handleMy(msg);
			}
		}
	}
	
	/**
	 * Applies each worker result on the handler's thread. Any exception is swallowed, so a missing
	 * view just skips that update.
	 */
	private void handleMy(Message msg) {
		try {
			switch (msg.what) {
				case MSG_FINISH_REFRESH:
					// The watchdog is cancelled too, since the refresh has ended.
					mPullLyt.finishRefreshing();
					if (mTimer != null) {
						mTimer.cancel();
						mTimer = null;
					}
					break;
				case MSG_TOAST:
					MyToastUtil.showToast(mActivity, (String) msg.obj, screenWidth);
					break;
				case MSG_DELETE_MSG_SUCCESSFULLY:
					MyToastUtil.showToast(mActivity, "删除成功", screenWidth);
					// A delete reply carries a fresh page, handled like a first load but without
					// updating the hint.
					handleMsgData((JSONObject) msg.obj, false, 0);
					break;
				case MSG_SEND_MSG_SUCCESSFULLY:
					// A successful post clears all static attachment state and the draft before
					// rebuilding the list from the reply.
					voiceFilePath = "";
					voiceDuration = 0;
					locationLatitude = 0;
					locationLongitude = 0;
					locationTitle = "";
					locationDetail = "";
					locationPoiIdGaode = "";
					mEditDiscussText.setText("");
					MyToastUtil.showToast(mActivity, "发送成功", screenWidth);
					handleMsgData((JSONObject) msg.obj, false, 0);
					if (editLytDialog != null) {
						editLytDialog.dismiss();
					}
					if (mEditCityMsgListener != null) {
						mEditCityMsgListener.sendSuccessfully();
					}
					break;
				case MSG_GET_MSG_SUCCESSFULLY:
					// arg1 carries the request's fromid, which tells handleMsgData whether to
					// replace or append; this show() call is what makes the sheet from showDialog
					// visible.
					handleMsgData((JSONObject) msg.obj, true, msg.arg1);
					show();
					break;
				case MSG_REFRESH_VOICE_PLAY_DURATION:
					voiceDurationTxt.setText(String.valueOf(msg.arg1));
					break;
				case MSG_SHOW_PROGRESS:
					// MSG_SHOW_PROGRESS and MSG_HIDE_PROGRESS are sent only around voice uploads
					// in runSendMsg.
					mMyProgressDialog.showProgress(5000);
					break;
				case MSG_HIDE_PROGRESS:
					mMyProgressDialog.closeProgressWithMinInterval();
					break;
				case MSG_REFRESH_VOICE_DURATION:   //超过60秒时自动停止录音
					if (mRecordAudioHelper.getRecordStatus() == 1) {  //再检测一下是否在录音中
						// voiceDuration stays 0 during recording, so live ticks update the
						// counter; once a stop sets the clip length, further ticks are ignored.
						if (voiceDuration == 0) {
							voiceDurationTxt.setText(String.valueOf(msg.arg1));
						}
						// At 60 ticks recording is stopped here, as if the user had tapped stop,
						// and the clip is recorded as 60 seconds.
						if (msg.arg1 == maxDuration) {
							stopWaveAnim();
							voiceDuration = maxDuration;
							mRecordAudioHelper.stopRecord();
							voiceTxt.setText(mActivity.getString(R.string.click_to_play));
							deleteBtn.setVisibility(View.VISIBLE);
							sendBtn.setVisibility(View.VISIBLE);
							voiceBtn.setImageResource(R.drawable.start_play);
						}
					}
					break;
			}
		}catch (Exception e) {}
	}
	
	/**
	 * Removes the character before the cursor by sending a synthetic DEL key down and up to the
	 * field, so the EditText applies its own deletion rules.
	 */
	private void deleteEdittingChar() {
		final int keyCode = KeyEvent.KEYCODE_DEL;
		try {
			KeyEvent keyEventDown = new KeyEvent(KeyEvent.ACTION_DOWN, keyCode);
			KeyEvent keyEventUp = new KeyEvent(KeyEvent.ACTION_UP, keyCode);
			mEditDiscussText.onKeyDown(keyCode, keyEventDown);
			mEditDiscussText.onKeyUp(keyCode, keyEventUp);
		} catch (Exception e) {
		}
	}
	
	/**
	 * Validates the draft and then posts it on a worker thread. Text is trimmed and passed through
	 * StringUtil.removeExtraEnterAndSpace; empty text is allowed only when voiceFilePath names an
	 * existing file, so a location alone cannot be sent. Non-empty text that
	 * StringUtil.isContainFuck flags is refused with a toast.
	 */
	private void sendMsg() {
		if (MyNetWorkUtil.isNetworkAvailable(mActivity)) {
			String str = edittingStr.trim();
			String discussContent = StringUtil.removeExtraEnterAndSpace(str);
			if (voiceFilePath.isEmpty() || !(new File(voiceFilePath)).exists()) {
				if (discussContent.isEmpty()) {
					MyToastUtil.showToast(mActivity, "内容为空呀", screenWidth);
					return;
				}
			}
			if (!discussContent.isEmpty()) {
				if (!StringUtil.isContainFuck(discussContent)) {
					(new Thread(new SendMsgRunnable(discussContent, voiceFilePath, this))).start();
				}else {
					MyToastUtil.showToast(mActivity, mActivity.getString(R.string.no_4_letters_word), screenWidth);
				}
			}else {
				(new Thread(new SendMsgRunnable(discussContent, voiceFilePath, this))).start();
			}
		}else {
			MyToastUtil.showToast(mActivity, mActivity.getString(R.string.network_unusable), screenWidth);
		}
	}

	/**
	 * Merges one server page into mListVwData. fromId 0 clears the list and resets paging;
	 * otherwise, if the page's first id is not below the last id already held, the whole page is
	 * skipped. After the loop fromMinId is one below the last id, so a page ending at id 471 sets
	 * it to 470. Paging stops when a page is shorter than maxCount, fromMinId is 0 or less, or
	 * more than 3000 items are held.
	 */
	private void handleMsgData(JSONObject mJSONObject, boolean refreshHint, int fromId) {
		try {
			if (refreshHint) {
				// Only fetch replies refresh the hint; the grey preview shows it while no draft
				// exists.
				hintStr = mJSONObject.getString("editHint");
				if(edittingStr.isEmpty()){
					myEditTxtView.setTextColor(0xffaaaaaa);
					myEditTxtView.setText(hintStr);
				}
			}
			JSONArray cityMsgList = mJSONObject.getJSONArray("cityMsgList");
			if (fromId == 0) {
				ifGotAllContent = false;
				mListVwData.clear();
			}
			mCityMsgAdapter.setNowTimeStr(mJSONObject.getString("now"));
			for (int i = 0; i < cityMsgList.length(); i++) {
				JSONObject jo = cityMsgList.getJSONObject(i);
				int id = jo.getInt("id");
				if (i == 0) {
					if (mListVwData.size() > 0 && id >= mListVwData.get(mListVwData.size() - 1).getId()) {
						break;
					}
				}
				String phone = jo.getString("phone"), nickName = jo.getString("nickname"), sex = jo.getString("sex");
				String iconUrl = jo.getString("iconUrl"), iconName = jo.getString("iconName"), msgCity = jo.getString("msgCity");
				String msgId = jo.getString("msgId"), content = jo.getString("msgContent");
				int ifVerify = jo.getInt("ifVerified");
				String crtTs = jo.getString("ts"), usrProvince = jo.getString("province"), usrCity = jo.getString("city");
				String attention = jo.getString("attention");
				String voiceUrl = jo.getString("voiceUrl");
				String locationDesc = jo.getString("locationDesc");
				String locationAddr = jo.getString("locationAddr");
				double latitude = jo.getDouble("latitude");
				double longitude = jo.getDouble("longitude");
				String poiIdGaode = jo.getString("poiIdGaode");
				CityMsgItem mCityMsgItem = new CityMsgItem(id, phone, nickName, sex, iconUrl, iconName, msgCity, msgId, content, ifVerify, crtTs, usrProvince, usrCity);
				mCityMsgItem.setAttention(attention);
				mCityMsgItem.setVoiceUrl(voiceUrl);
				mCityMsgItem.setLocationInfo(locationDesc, locationAddr, latitude, longitude, poiIdGaode);
				mListVwData.add(mCityMsgItem);
				if (i == cityMsgList.length() - 1) {
					fromMinId = id;
				}
			}
			fromMinId--;
			if (cityMsgList.length() < maxCount || fromMinId <= 0 || mListVwData.size() > 3000) {
				ifGotAllContent = true;
			}
			mCityMsgAdapter.setShowCity(true);
			mCityMsgAdapter.notifyDataSetChanged();
			mPullLyt.refreshPull();
			// The list fades out when it becomes empty and fades back in when items return; the
			// fade animation runs only while the main sheet is showing.
			if (mListVwData.isEmpty()) {
				if (mPullLyt.getVisibility() == View.VISIBLE) {
					mPullLyt.setVisibility(View.INVISIBLE);
					if (mDialog != null && mDialog.isShowing()) {
						AlphaAnimation animation = new AlphaAnimation(1, 0);
						animation.setDuration(333);
						mPullLyt.startAnimation(animation);
					}
				}
			} else {
				if (mPullLyt.getVisibility() != View.VISIBLE) {
					mPullLyt.setVisibility(View.VISIBLE);
					if (mDialog != null && mDialog.isShowing()) {
						AlphaAnimation animation = new AlphaAnimation(0, 1);
						animation.setDuration(333);
						mPullLyt.startAnimation(animation);
					}
				}
				if (fromId == 0) {
					mListView.post(new Runnable() {
						public void run() {
							mListView.setSelection(0);//让listview强制从头开始滚动
						}
					});
				}
			}
		} catch (Exception e) {
		}
	}
	
	/**
	 * Requests deletion with type 4 and the current filters, fromid 0 and count maxCount, so the
	 * reply is a fresh first page. Only a status containing 7300 is acted on; other replies and
	 * errors pass silently.
	 */
	private void runDeleteCityMsg(String id) {
		try {
			String strUrl = "https://server.example/memory/city_msg?phone=" + myPhone + "&security=" + MyAppSecurityUtil.createSecurityKey(myPhone) + "&type=4&id=" + id
					+ "&from=" + 2 + "&province=" + URLEncoder.encode(provinceName, "UTF-8") + "&city=" + URLEncoder.encode(cityName, "UTF-8") +
					"&range=" + rangeFlag + "&sex=" + sexFlag + "&count=" + maxCount + "&fromid=" + 0 + "&decode=1";
			String result = GetDataFromServer.getAesStringFromServer(strUrl);
			JSONObject mJSONObject = (JSONObject) (new JSONObject(result)).get("cityMsg");
			String status = mJSONObject.getString("status");
			if(status.contains("7300")){
				Message msg = new Message();
				msg.what = MSG_DELETE_MSG_SUCCESSFULLY;
				msg.obj = mJSONObject;
				mHandler.sendMessage(msg);
			}
		} catch (Exception e) {}
	}
	
	/**
	 * Worker entry for paging: it fetches when the network is up and otherwise toasts, then posts
	 * finish-refresh if the pull layout reports status 2. refreshFlag is cleared in finally
	 * whatever happened.
	 */
	private void runGetCityMsg(int fromId) {
		try {
            if (MyNetWorkUtil.isNetworkAvailable(mActivity)) {
				refreshData(fromId);
            }else {
        		Message msg = new Message();
				msg.what = MSG_TOAST;
				msg.obj = mActivity.getString(R.string.network_unusable);
				mHandler.sendMessage(msg);
            }
            if (mPullLyt.currentStatus == 2) {
				mHandler.sendEmptyMessage(MSG_FINISH_REFRESH);
    		}
		} catch (Exception e) {}finally {
			refreshFlag = false;
		}
	}
	
	/**
	 * Requests one page with type 2 and the active filters; setting refreshFlag here also covers
	 * callers that did not set it. A reply that arrives after the watchdog cleared the flag is
	 * ignored, and only a status containing 7300 reaches the handler.
	 */
	private void refreshData(int fromId) {
		try {
			refreshFlag = true;
			String strUrl = "https://server.example/memory/city_msg?phone=" + myPhone + "&security=" + MyAppSecurityUtil.createSecurityKey(myPhone) + "&type=2&from=" + "2" +
					"&province=" + URLEncoder.encode(provinceName, "UTF-8") + "&city=" + URLEncoder.encode(cityName, "UTF-8") +
					"&range=" + rangeFlag + "&sex=" + sexFlag + "&count=" + maxCount + "&fromid=" + fromId + "&decode=1";
			String result = GetDataFromServer.getAesStringFromServer(strUrl);
			if (refreshFlag) {  //如果刚好活到这是也没超时
				JSONObject mJSONObject = (JSONObject) (new JSONObject(result)).get("cityMsg");
				String status = mJSONObject.getString("status");
				if(status.contains("7300")){
					Message msg = new Message();
					msg.what = MSG_GET_MSG_SUCCESSFULLY;
					msg.obj = mJSONObject;
					msg.arg1 = fromId;
					mHandler.sendMessage(msg);
				}
			}
		} catch (Exception e) {}
	}
	
	/**
	 * Uploads any voice file first, then posts the message with type 1, the text, the filters, the
	 * attachment fields and withmsg 1, so a success reply includes a fresh page. Each optional
	 * parameter is added only when set, and coordinates of exactly 0 are left out.
	 */
	private void runSendMsg(String mContent, String filePath) {
		boolean withVoice = false;
		try {
			String voiceName = "";//语音必须先上传，而且是同步上传！
			if (!filePath.isEmpty() && (new File(filePath)).exists()) {
				withVoice = true;
				mHandler.sendEmptyMessage(MSG_SHOW_PROGRESS);
				// The server supplies upload credentials and a time string on each send; the
				// object name joins phone, that time and voiceDuration with underscores, followed
				// by RecordAudioHelper.fomatTail, and the file is put to storage through
				// BaiduBosStorageUtil.
				String paramResult = GetDataFromServer.getAesStringFromServer("https://server.example/memory/baiduyunkey");
				JSONObject mJSONObjectAll = (JSONObject) (new JSONObject(paramResult)).get("baiduyun");
				String timeStr = mJSONObjectAll.getString("time");
				String key1 = mJSONObjectAll.getString("ACCESS_KEY_ID");
				String key2 = mJSONObjectAll.getString("SECRET_ACCESS_KEY");
				voiceName = myPhone + "_" + timeStr + "_" + voiceDuration + RecordAudioHelper.fomatTail;
				BaiduBosStorageUtil mSaveImageUtil = new BaiduBosStorageUtil();
				BosClient client = mSaveImageUtil.createBosClient("bj.bcebos.com", key1, key2);
				mSaveImageUtil.putFile(client, voiceName, new File(filePath), "audiocitymsg2");
			}
			String strUrl = "https://server.example/memory/city_msg?phone=" + myPhone + "&" + "security" + "=" + MyAppSecurityUtil.createSecurityKey(myPhone) + "&"
					+ "type" + "=" + 1 + (mContent.isEmpty() ? "" : ("&content=" + URLEncoder.encode(mContent, "UTF-8"))) + "&" + "from" + "=" + (2) + "&"
					+ "province" + "=" + (URLEncoder.encode(provinceName, "UTF-8")) + "&"
					+ "city" + "=" + (URLEncoder.encode(cityName, "UTF-8")) + "&"
					+ "withmsg" + "=" + (1) + "&"
					+ "range" + "=" + rangeFlag + "&"
					+ "sex" + "=" + sexFlag + "&" + "count" + "=" + maxCount + "&" + "fromid" + "=" + 0 + "&" + "decode" + "=" + 1 + "&" + "encode" + "=" + 0
					+ (voiceName.isEmpty() ? "" : ("&voice=" + voiceName))
					+ (locationTitle.isEmpty() ? "" : ("&locationd=" + URLEncoder.encode(locationTitle, "UTF-8")))
					+ (locationDetail.isEmpty() ? "" : ("&locationa=" + URLEncoder.encode(locationDetail, "UTF-8")))
					+ (locationLatitude == 0 ? "" : ("&latitude=" + locationLatitude))
					+ (locationLongitude == 0 ? "" : ("&longitude=" + locationLongitude))
					+ (locationPoiIdGaode.isEmpty() ? "" : ("&poiidgaode=" + locationPoiIdGaode));
			String result = GetDataFromServer.getAesStringFromServer(strUrl);
			JSONObject mJSONObject = (JSONObject) (new JSONObject(result)).get("cityMsg");
			String status = mJSONObject.getString("status");
			// Any status that does not contain 7300 is compared exactly: 7304 posts nothing, 7305,
			// 7306 and 7307 each toast their own text, and anything else toasts a generic failure.
			if (status.contains("7300")) {
				Message msg = new Message();
				msg.what = MSG_SEND_MSG_SUCCESSFULLY; 
				msg.obj = mJSONObject;
				mHandler.sendMessage(msg);
			} else if ("7304".equals(status)) {
				
			} else if ("7305".equals(status)) {
				Message msg = new Message();
				msg.what = MSG_TOAST; 
				msg.obj = "你好像被禁言了呢";
				mHandler.sendMessage(msg);
			} else if ("7306".equals(status)) {
				Message msg = new Message();
				msg.what = MSG_TOAST; 
				msg.obj = "今天已经发了太多啦";
				mHandler.sendMessage(msg);
			} else if ("7307".equals(status)) {
				Message msg = new Message();
				msg.what = MSG_TOAST; 
				msg.obj = mActivity.getString(R.string.limited_words);
				mHandler.sendMessage(msg);
			} else {
				Message msg = new Message();
				msg.what = MSG_TOAST; 
				msg.obj = "发送失败";
				mHandler.sendMessage(msg);
			}
		} catch (Exception e) {
			// Any exception, including a failed upload, shows its message as a toast.
			Message msg = new Message();
			msg.what = MSG_TOAST;
			msg.obj = e.getMessage();
			mHandler.sendMessage(msg);
		}finally {
			// The progress dialog is hidden only when it was shown for a voice upload.
			if (withVoice) {
				mHandler.sendEmptyMessage(MSG_HIDE_PROGRESS);
			}
		}
	}
	
	/**
	 * Opens only the compose sheet, seeded with a draft the host kept, without building the list
	 * sheet; it uses the same isShowingDialog guard and delayed flag task as showDialog.
	 */
	public void showEditDialog(String pname, String cname, String edittingCityMsg) {
		try {
			if (MyApplication.isShowingDialog) return;
			MyApplication.isShowingDialog = true;
			edittingStr = edittingCityMsg;
			provinceName = pname;
			cityName = cname;
			showrtCityName = "市".equals(cityName.substring(cityName.length() - 1, cityName.length())) ? cityName.substring(0, cityName.length() - 1) : cityName;
			showBottomDialog(false);
		} catch (Exception e) {
		} finally {
			MyApplication.SHOW_DIALOG_FLAG_TIMER.schedule(new MyApplication.SetShowDialogFlagTimeTask(), 333);
		}
	}
	
	/**
	 * Builds and shows the compose sheet, or, if one is already open, optionally swaps the
	 * keyboard for the emoji panel. hide true opens with the emoji panel and no keyboard request;
	 * false requests the keyboard. The sheet's window goes into window for hideSoftInput, and
	 * keyboard callbacks are registered on every call.
	 */
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private void showBottomDialog(boolean hide) {
		try {
			mActivity.getKeyboardStateObserver().setKeyboardVisibilityListener(new MyKeyboardStateObserver());
			// An open sheet is reused rather than a second one stacked; only the emoji panel
			// switch is applied.
			if (editLytDialog != null && editLytDialog.isShowing()) {
				if (hide) {
					refreshEmojiLyt();
					emojiLyt.setVisibility(View.VISIBLE);
					hideSoftInput();
				}
				return;
			}
			View mView = mActivity.getLayoutInflater().inflate(R.layout.edit_city_msg_bottom_dialog, null);

			LinearLayout editLyt = (LinearLayout) mView.findViewById(R.id.dialog_city_msg_bottom_edit_lyt);
			MyBottomLytListener listener = new MyBottomLytListener();

			final int hideImgPW = (int) (screenWidth * 0.03f), hideImgPH = (int) (screenWidth * 0.025f);
			ImageView hideImg = (ImageView) editLyt.findViewById(R.id.dialog_city_msg_bottom_emoji_hide_btn);
			ViewGroup.MarginLayoutParams hideImgParams = (ViewGroup.MarginLayoutParams) hideImg.getLayoutParams();
			hideImgParams.height = (int) (screenWidth * 0.07f);
			hideImgParams.width = (int) (screenWidth * 0.12f);
			hideImgParams.setMargins(0, (int) (screenWidth * 0.066f), 0, 0);
			hideImg.setLayoutParams(hideImgParams);
			hideImg.setPadding(hideImgPW, hideImgPH, hideImgPW, hideImgPH);
			hideImg.setOnClickListener(listener);

			LinearLayout editContainer = (LinearLayout) editLyt.findViewById(R.id.dialog_city_msg_bottom_edit_container);
			ViewGroup.MarginLayoutParams editContainerParams = (ViewGroup.MarginLayoutParams) editContainer.getLayoutParams();
			editContainerParams.setMargins((int) (screenWidth * 0.02f), (int) (screenWidth * 0.055f), 0, (int) (screenWidth * 0.05f));
			editContainer.setLayoutParams(editContainerParams);

			int emojiBtnL = (int) (screenWidth * 0.09f), emojiBtnP = (int) (screenWidth * 0.022f), btnMB = (int) (screenWidth * 0.05f);
			final ImageButton emojiBtn = (ImageButton) editContainer.findViewById(R.id.dialog_city_msg_bottom_edit_emoji_btn);
			ViewGroup.MarginLayoutParams emojiBtnParams = (ViewGroup.MarginLayoutParams) emojiBtn.getLayoutParams();
			emojiBtnParams.width = emojiBtnL;
			emojiBtnParams.height = emojiBtnL;
			emojiBtnParams.setMargins((int) (screenWidth * 0.015f), 0, (int) (screenWidth * 0.015f), btnMB);
			emojiBtn.setLayoutParams(emojiBtnParams);
			emojiBtn.setPadding(emojiBtnP, emojiBtnP, emojiBtnP, emojiBtnP);
			emojiBtn.setOnClickListener(listener);

			LinearLayout innerEditLyt = (LinearLayout) editContainer.findViewById(R.id.dialog_city_msg_bottom_edit_inner_lyt);
			ViewGroup.MarginLayoutParams innerEditLytParams = (ViewGroup.MarginLayoutParams) innerEditLyt.getLayoutParams();
			innerEditLytParams.width = (int) (screenWidth * 0.72f);
			innerEditLytParams.setMargins(0, 0, 0, 0);
			innerEditLyt.setLayoutParams(innerEditLytParams);

			RelativeLayout innerEditExtraLyt = (RelativeLayout) innerEditLyt.findViewById(R.id.dialog_city_msg_bottom_extra_lyt);
			extraBtnsLyt = (LinearLayout) innerEditExtraLyt.findViewById(R.id.dialog_city_msg_bottom_extra_btns_lyt);
			addVoiceBtn = (ImageView) extraBtnsLyt.findViewById(R.id.dialog_city_msg_bottom_extra_btn1);
			int voiceBtnL = (int) (screenWidth * 0.085f), voiceBtnP = (int) (screenWidth * 0.015f);
			ViewGroup.MarginLayoutParams voiceBtnParams = (ViewGroup.MarginLayoutParams) addVoiceBtn.getLayoutParams();
			voiceBtnParams.width = voiceBtnL;
			voiceBtnParams.height = voiceBtnL;
			voiceBtnParams.setMargins(screenWidth * 0, 0, (int) (screenWidth * 0.02f), 0);
			addVoiceBtn.setLayoutParams(voiceBtnParams);
			addVoiceBtn.setPadding(voiceBtnP, voiceBtnP, voiceBtnP, voiceBtnP);
			addVoiceBtn.setAlpha((float) 0.6);
			addVoiceBtn.setOnClickListener(listener);

			final int addLocationBtnP = (int) (screenWidth * 0.016f);
			addLocationBtn = (ImageView) extraBtnsLyt.findViewById(R.id.dialog_city_msg_bottom_extra_btn2);
			ViewGroup.MarginLayoutParams addLocationBtnParams = (ViewGroup.MarginLayoutParams) addLocationBtn.getLayoutParams();
			addLocationBtnParams.width = voiceBtnL;
			addLocationBtnParams.height = voiceBtnL;
			addLocationBtnParams.setMargins(screenWidth * 0, 0, (int) (screenWidth * 0.025f), 0);
			addLocationBtn.setLayoutParams(addLocationBtnParams);
			addLocationBtn.setPadding(addLocationBtnP, addLocationBtnP, addLocationBtnP, addLocationBtnP);
			addLocationBtn.setAlpha((float) 0.5);
			addLocationBtn.setOnClickListener(listener);

			// Add buttons show when nothing is attached, and the attachment view shows otherwise;
			// inside it, the wave part and the location part appear according to which static
			// field is set.
			extraBtnsLyt.setVisibility(voiceFilePath.isEmpty() && locationTitle.isEmpty() ? View.VISIBLE : View.INVISIBLE);

			final int extraVoiceLytMH = (int) (screenWidth * 0.015f);
			extraContentLyt = (LinearLayout) innerEditExtraLyt.findViewById(R.id.dialog_city_msg_bottom_extra_content_lyt);
			ViewGroup.MarginLayoutParams voiceDurationLytParams = (ViewGroup.MarginLayoutParams) extraContentLyt.getLayoutParams();
			voiceDurationLytParams.setMargins((int) (screenWidth * 0.03f), extraVoiceLytMH, 0, extraVoiceLytMH);
			extraContentLyt.setLayoutParams(voiceDurationLytParams);
			extraContentLyt.setVisibility(voiceFilePath.isEmpty() && locationTitle.isEmpty() ? View.INVISIBLE : View.VISIBLE);

			waveLyt = (LinearLayout) extraContentLyt.findViewById(R.id.dialog_city_msg_voice_wave_lyt);
			waveLyt.setVisibility(voiceFilePath.isEmpty() ? View.GONE : View.VISIBLE);
			int waveMW = (int) (screenWidth * 0.006f);
			// These wave sizes are locals for the static attachment preview and leave the waveH1
			// and waveH2 fields, which the recording animator uses, unchanged.
			int waveH1 = (int) (screenWidth * 0.015f);
			int waveH2 = (int) (screenWidth * 0.026f);
			int waveW = (int) (screenWidth * 0.005f);
			View extraVoiceWave1 = waveLyt.findViewById(R.id.dialog_city_msg_voice_wave_1);
			View extraVoiceWave2 = waveLyt.findViewById(R.id.dialog_city_msg_voice_wave_2);
			View extraVoiceWave3 = waveLyt.findViewById(R.id.dialog_city_msg_voice_wave_3);
			View extraVoiceWave4 = waveLyt.findViewById(R.id.dialog_city_msg_voice_wave_4);
			View extraVoiceWave5 = waveLyt.findViewById(R.id.dialog_city_msg_voice_wave_5);

			ViewGroup.MarginLayoutParams wave1Params = (ViewGroup.MarginLayoutParams) extraVoiceWave1.getLayoutParams();
			wave1Params.width = waveW;
			wave1Params.height = waveH1;
			wave1Params.setMargins((int) (screenWidth * 0.03f), 0, waveMW, 0);
			extraVoiceWave1.setLayoutParams(wave1Params);

			ViewGroup.MarginLayoutParams wave2Params = (ViewGroup.MarginLayoutParams) extraVoiceWave2.getLayoutParams();
			wave2Params.width = waveW;
			wave2Params.height = waveH2;
			wave2Params.setMargins(waveMW, 0, waveMW, 0);
			extraVoiceWave2.setLayoutParams(wave2Params);

			ViewGroup.MarginLayoutParams wave3Params = (ViewGroup.MarginLayoutParams) extraVoiceWave3.getLayoutParams();
			wave3Params.width = waveW;
			wave3Params.height = waveH1;
			wave3Params.setMargins(waveMW, 0, waveMW, 0);
			extraVoiceWave3.setLayoutParams(wave3Params);

			ViewGroup.MarginLayoutParams wave4Params = (ViewGroup.MarginLayoutParams) extraVoiceWave4.getLayoutParams();
			wave4Params.width = waveW;
			wave4Params.height = waveH2;
			wave4Params.setMargins(waveMW, 0, waveMW, 0);
			extraVoiceWave4.setLayoutParams(wave4Params);

			ViewGroup.MarginLayoutParams wave5Params = (ViewGroup.MarginLayoutParams) extraVoiceWave5.getLayoutParams();
			wave5Params.width = waveW;
			wave5Params.height = waveH1;
			wave5Params.setMargins(waveMW, 0, waveMW, 0);
			extraVoiceWave5.setLayoutParams(wave5Params);

			int voiceDurationTxtPH = (int) (screenWidth * 0.01f);
			extraVoiceDurationTxt = (TextView) extraContentLyt.findViewById(R.id.dialog_city_msg_voice_duration);
			extraVoiceDurationTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth * 0.035f);
			extraVoiceDurationTxt.setPadding((int) (screenWidth * 0.015f), voiceDurationTxtPH, 0, voiceDurationTxtPH);
			extraVoiceDurationTxt.setText("0");
			extraVoiceDurationTxt.setText(String.valueOf(voiceDuration));
			extraVoiceDurationTxt.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

			TextView extraVoiceDurationSTxt = (TextView) extraContentLyt.findViewById(R.id.dialog_city_msg_voice_duration_s);
			extraVoiceDurationSTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth * 0.033f);
			extraVoiceDurationSTxt.setPadding((int) (screenWidth * 0.003f), (int) (screenWidth * 0.0f), (int) (screenWidth * 0.02f), 0);
			extraVoiceDurationSTxt.setText("″");
			extraVoiceDurationSTxt.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

			locationInfoLyt = (LinearLayout) extraContentLyt.findViewById(R.id.dialog_city_msg_location_lyt);
			int locationInfoIconL = (int) (screenWidth * 0.04f);
			locationInfoIcon = (ImageView) locationInfoLyt.findViewById(R.id.dialog_city_msg_location_icon);
			ViewGroup.MarginLayoutParams locationInfoIconParams = (ViewGroup.MarginLayoutParams) locationInfoIcon.getLayoutParams();
			locationInfoIconParams.width = locationInfoIconL;
			locationInfoIconParams.height = locationInfoIconL;
			locationInfoIconParams.setMargins((int) (screenWidth * 0.01f), 0, (int) (screenWidth * 0.013f), 0);
			locationInfoIcon.setLayoutParams(locationInfoIconParams);
			locationInfoIcon.setAlpha((float) 0.8);

			final int locationInfotxtPH = (int) (screenWidth * 0.015f);
			locationInfotxt = (TextView) locationInfoLyt.findViewById(R.id.dialog_city_msg_location_txt);
			float locationSize = MyApplication.appTxtSize == 1 ? screenWidth * 0.032f : MyApplication.appTxtSize == 2 ? screenWidth * 0.034f : MyApplication.appTxtSize == 3 ? screenWidth * 0.036f : screenWidth * 0.04f;
			locationInfotxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, locationSize);
			locationInfotxt.setEllipsize(TextUtils.TruncateAt.END);
			locationInfotxt.setPadding(0, locationInfotxtPH, (int)(screenWidth * 0.0f), locationInfotxtPH);
			locationInfotxt.setMaxWidth((int) (screenWidth * 0.47f));
			locationInfoLyt.setVisibility(locationTitle.isEmpty() ? View.GONE : View.VISIBLE);
			locationInfotxt.setText(locationTitle);

			int deleteVoiceL = (int) (screenWidth * 0.084f), deleteVoiceP = (int) (screenWidth * 0.022f);
			ImageView deleteVoice = (ImageView) extraContentLyt.findViewById(R.id.dialog_city_msg_voice_delete);
			ViewGroup.MarginLayoutParams deleteVoiceParams = (ViewGroup.MarginLayoutParams) deleteVoice.getLayoutParams();
			deleteVoiceParams.width = deleteVoiceL;
			deleteVoiceParams.height = deleteVoiceL;
			deleteVoiceParams.setMargins(screenWidth * 0, 0, 0, 0);
			deleteVoice.setLayoutParams(deleteVoiceParams);
			deleteVoice.setPadding(deleteVoiceP, deleteVoiceP, deleteVoiceP, deleteVoiceP);
			deleteVoice.setAlpha((float) 0.3);
			deleteVoice.setOnClickListener(listener);

			mEditDiscussText = (EditText) innerEditLyt.findViewById(R.id.dialog_city_msg_bottom_edittxt);
			mEditDiscussText.setHint("仅展示每人每天最新发布的留言");
			int mEditTextP = (int) (screenWidth * 0.03f);
			ViewGroup.MarginLayoutParams mEditDiscussTextParams = (ViewGroup.MarginLayoutParams) mEditDiscussText.getLayoutParams();
			mEditDiscussTextParams.height = (int)(screenWidth * 0.4f);
			mEditDiscussTextParams.setMargins(0, 0, 0, 0);
			mEditDiscussText.setLayoutParams(mEditDiscussTextParams);
			mEditDiscussText.setPadding((int) (screenWidth * 0.033f), mEditTextP, (int)(screenWidth * 0.02f), mEditTextP);
			mEditDiscussText.setLineSpacing(screenWidth * 0.015f, 1.0f);
			mEditDiscussText.setTextSize(TypedValue.COMPLEX_UNIT_PX, myEditTxtSize);

			submitDiscussBtn = (ImageButton) editContainer.findViewById(R.id.dialog_city_msg_bottom_edittxt_send);
			submitDiscussBtn.setOnClickListener(new MySendListener());
			int submitL = (int) (screenWidth * 0.068f) + 20, submitP = (int) (screenWidth * 0.026f);
			ViewGroup.MarginLayoutParams submitDiscussBtnParams = (ViewGroup.MarginLayoutParams) submitDiscussBtn.getLayoutParams();
			submitDiscussBtnParams.width = submitL;
			submitDiscussBtnParams.height = submitL;
			submitDiscussBtnParams.setMargins((int) (screenWidth * 0.023f), 0, 0, btnMB);
			submitDiscussBtn.setLayoutParams(submitDiscussBtnParams);
			submitDiscussBtn.setPadding(submitP, submitP, submitP, submitP);
			mEditDiscussText.setTextColor(0xff333333);
			// The draft is restored with the cursor at its end before the TextWatcher is attached,
			// so restoring it does not notify the host.
			mEditDiscussText.setText(edittingStr);
			mEditDiscussText.setSelection(edittingStr.length());
			mEditDiscussText.addTextChangedListener(new EditChangedListener());
			mEditDiscussText.setOnEditorActionListener(new MyOnEditorActionListener(mEditDiscussText, 3));
			mEditDiscussText.setOnClickListener(listener);

			mView.setBackgroundResource(R.drawable.discuss_bottom_bg);
			emojiLyt = (LinearLayout) mView.findViewById(R.id.dialog_city_msg_bottom_emoji_bottom_lyt);
			ViewGroup.MarginLayoutParams emojiLytParams = (ViewGroup.MarginLayoutParams) emojiLyt.getLayoutParams();
			// The emoji panel height equals keyBoardBlockH, the space the keyboard occupies.
			emojiLytParams.height = keyBoardBlockH;
			emojiLyt.setLayoutParams(emojiLytParams);

			RelativeLayout emojkiTopLyt = (RelativeLayout) emojiLyt.findViewById(R.id.dialog_city_msg_bottom_emoji_top_lyt);
			ViewGroup.MarginLayoutParams emojkiTopLytParams = (ViewGroup.MarginLayoutParams) emojkiTopLyt.getLayoutParams();
			emojkiTopLytParams.topMargin = (int) (screenWidth * 0f);
			emojkiTopLytParams.bottomMargin = (int) (screenWidth * 0.035f);
			emojkiTopLyt.setLayoutParams(emojkiTopLytParams);

			int topBtnL = (int) (screenWidth * 0.1f), topBtnM = (int) (screenWidth * 0.3f), topBtnP = (int) (screenWidth * 0.02f);
			ImageButton softInputBtn = (ImageButton) emojkiTopLyt.findViewById(R.id.dialog_city_msg_bottom_soft_input_btn);
			ImageButton deleteEmojiBtn = (ImageButton) emojkiTopLyt.findViewById(R.id.dialog_city_msg_bottom_delete_word_btn);
			softInputBtn.setOnClickListener(listener);
			deleteEmojiBtn.setClickable(true);
			// The delete key is handled on touch by DeleteTxtBtnTouchListener rather than by
			// MyBottomLytListener.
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

			// The emoji list is the panel height minus its top button row, for example 780 - 145 =
			// 635 px on width 1080.
			final int emojiPullLytH = keyBoardBlockH - (int) (screenWidth * 0.135f);
			PullRefreshLinearLayout emojiPullLyt = (PullRefreshLinearLayout) emojiLyt.findViewById(R.id.dialog_city_msg_bottom_emoji_pull_lyt);
			// When PhoneSystemUtil.needFillBottomLyt returns true, the list is lifted by the
			// activity's navigation bar height.
			if (PhoneSystemUtil.needFillBottomLyt(mActivity, screenWidth)) {
				ViewGroup.MarginLayoutParams mainLytParams = (ViewGroup.MarginLayoutParams) emojiPullLyt.getLayoutParams();
				mainLytParams.bottomMargin = mActivity.navigationBarH;
				emojiPullLyt.setLayoutParams(mainLytParams);
			}
			emojiPullLyt.setHeadMode(5, screenWidth, emojiPullLytH);
			ListView emojiListVw = (ListView) emojiPullLyt.findViewById(R.id.dialog_city_msg_bottom_emoji_listview);
			ViewGroup.MarginLayoutParams emojiListVwParams = (ViewGroup.MarginLayoutParams) emojiListVw.getLayoutParams();
			emojiListVwParams.height = emojiPullLytH;
			emojiListVw.setLayoutParams(emojiListVwParams);
			ArrayList<EmojiUtil.EmojiLineInfo> mEmojiData = EmojiUtil.getEmojiLineInfo(mActivity, myPhone);
			SysEmojiViewAdapter myEmojiViewAdapter = new SysEmojiViewAdapter(mEmojiData, mActivity);
			myEmojiViewAdapter.setEmojiListener(new MyEmojiListener());
			emojiListVw.setAdapter(myEmojiViewAdapter);
			emojiListVw.setOnScrollListener(new MyOnScrollBufferAnimListener(emojiPullLyt));
			emojiListVw.setDividerHeight(0);
			if (hide) {
				emojiLyt.setVisibility(View.VISIBLE);
			}
			editLytDialog = new Dialog(mActivity, R.style.bottom_dialog);
			editLytDialog.setContentView(mView);
			editLytDialog.setCanceledOnTouchOutside(true);
			editLytDialog.setCancelable(true);

			editLytDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
				}
			});
			editLytDialog.show();
			window = editLytDialog.getWindow();
			WindowManager.LayoutParams lp = window.getAttributes();
			lp.width = screenWidth;
			lp.gravity = Gravity.BOTTOM;
			lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
			window.setAttributes(lp);
			// ADJUST_PAN pans the window when the keyboard opens instead of resizing the sheet.
			window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				try {
					window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
					window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
					window.setStatusBarColor(Color.TRANSPARENT);
					window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
					window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
				} catch (Exception e) {
				}
			}
			window.setWindowAnimations(R.style.dialogWindowAnim3);
			if (!hide) {
				showSoftInput();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Opens the recording sheet once audio permission is granted; without it, the permission is
	 * requested and the method returns, so the user must tap again. Each opening resets duration,
	 * recorder info and animation, and notHideDialog is lowered in finally.
	 */
	private void showRecordVoiceDialog() {
		try {
			if (!PermissionsUtil.ifRecordAudioPermissionGranted(mActivity)) {
				PermissionsUtil.requestRecordAudioPermission(mActivity, PermissionsUtil.RC_REQUEST_RECORD_AUDIO_PERMISSIONS, screenWidth);
				return;
			}
			startRecordTs = 0;
			voiceDuration = 0;
			mRecordAudioHelper.clearInfo();
			stopWaveAnim();
			// Sheet height is keyBoardBlockH clamped between 0.8 and 1.0 of the width; on width
			// 1080 a value of 780 becomes 864.
			final int voiceH = Math.min( Math.max(keyBoardBlockH, (int)(screenWidth * 0.8f)), (int)(screenWidth * 1f));
			View mView = LayoutInflater.from(mActivity).inflate(R.layout.dialog_show_options, null, true);
			mView.setBackgroundResource(R.drawable.dialog_bg22);
			int containerMT = screenWidth * 0, containerMB = screenWidth * 0;

			LinearLayout container = (LinearLayout) mView.findViewById(R.id.dialog_show_options_container);
			ViewGroup.MarginLayoutParams containerParams = (ViewGroup.MarginLayoutParams) container.getLayoutParams();
			containerParams.width = LayoutParams.MATCH_PARENT;
			containerParams.height = voiceH;
			containerParams.setMargins(0, containerMT, 0, containerMB);
			container.setLayoutParams(containerParams);
			LinearLayout view = (LinearLayout) LayoutInflater.from(mActivity).inflate(R.layout.voice_lyt, null);
			LinearLayout.LayoutParams viewParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			viewParams.gravity = Gravity.CENTER;
			view.setLayoutParams(viewParams);
			voiceTitleTxt = (TextView)view.findViewById(R.id.dialog_chat_voice_title_hint);
			voiceTitleTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth * 0.031f);
			voiceTitleTxt.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			voiceTitleTxt.setPadding(0,(int)(voiceH*0.15f),0,(int)(voiceH*0.05f));

			LinearLayout topContainer = (LinearLayout)view.findViewById(R.id.dialog_chat_voice_duration_container);
			ViewGroup.MarginLayoutParams topContainerParams = (ViewGroup.MarginLayoutParams) topContainer.getLayoutParams();
			topContainerParams.bottomMargin = (int)(voiceH*0.045f);
			topContainer.setLayoutParams(topContainerParams);

			final int loadingL = (int)(screenWidth * 0.07f);
			loading = (ImageView) topContainer.findViewById(R.id.dialog_chat_voice_loading);
			ViewGroup.MarginLayoutParams loadingParams = (ViewGroup.MarginLayoutParams) loading.getLayoutParams();
			loadingParams.width = loadingL;
			loadingParams.height = loadingL;
			loadingParams.leftMargin = (int)(screenWidth * 0.085f);
			loadingParams.rightMargin = (int)(screenWidth * 0.015f);
			loading.setLayoutParams(loadingParams);

			voiceToTxtBtn = (TextView) topContainer.findViewById(R.id.dialog_chat_voice_to_txt);
			ViewGroup.MarginLayoutParams voiceToTxtBtnParams = (ViewGroup.MarginLayoutParams) voiceToTxtBtn.getLayoutParams();
			voiceToTxtBtnParams.width = (int)(screenWidth * 0.15f);
			voiceToTxtBtnParams.height = (int)(screenWidth * 0.09f);
			voiceToTxtBtnParams.leftMargin = (int)(screenWidth * 0.02f);
			voiceToTxtBtn.setLayoutParams(voiceToTxtBtnParams);
			voiceToTxtBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth * 0.03f);
			voiceToTxtBtn.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

			LinearLayout voiceBtnsLyt = (LinearLayout)view.findViewById(R.id.dialog_chat_voice_btns_lyt);
			ViewGroup.MarginLayoutParams voiceBtnsLytParams = (ViewGroup.MarginLayoutParams) voiceBtnsLyt.getLayoutParams();
			voiceBtnsLytParams.setMargins(0,0,0, (int)(screenWidth * 0.035f));
			voiceBtnsLyt.setLayoutParams(voiceBtnsLytParams);
			final int i = (int) (screenWidth * 0.088f);
			LinearLayout centerLyt = (LinearLayout)view.findViewById(R.id.dialog_chat_voice_btn_lyt);
			ViewGroup.MarginLayoutParams centerLytParams = (ViewGroup.MarginLayoutParams) centerLyt.getLayoutParams();
			centerLytParams.width = (int)(screenWidth * 0.38f);
			centerLyt.setLayoutParams(centerLytParams);
			LinearLayout voiceDurationLyt = (LinearLayout)topContainer.findViewById(R.id.dialog_chat_voice_duration_lyt);
			ViewGroup.MarginLayoutParams voiceDurationLytParams = (ViewGroup.MarginLayoutParams) voiceDurationLyt.getLayoutParams();
			voiceDurationLyt.setLayoutParams(voiceDurationLytParams);

			int waveMW = (int) (screenWidth * 0.006f);
			// These are the fields the wave animator changes; at rest the bars alternate short and
			// tall.
			waveH1 = (int) (screenWidth * 0.015f);
			waveH2 = (int) (screenWidth * 0.026f);
			int waveW = (int) (screenWidth * 0.005f);
			wave1 = voiceDurationLyt.findViewById(R.id.dialog_chat_voice_wave_1);
			wave2 = voiceDurationLyt.findViewById(R.id.dialog_chat_voice_wave_2);
			wave3 = voiceDurationLyt.findViewById(R.id.dialog_chat_voice_wave_3);
			wave4 = voiceDurationLyt.findViewById(R.id.dialog_chat_voice_wave_4);
			wave5 = voiceDurationLyt.findViewById(R.id.dialog_chat_voice_wave_5);

			wave1Params = (ViewGroup.MarginLayoutParams) wave1.getLayoutParams();
			wave1Params.width = waveW;
			wave1Params.height = waveH1;
			wave1Params.setMargins((int) (screenWidth * 0.03f), 0, waveMW, 0);
			wave1.setLayoutParams(wave1Params);

			wave2Params = (ViewGroup.MarginLayoutParams) wave2.getLayoutParams();
			wave2Params.width = waveW;
			wave2Params.height = waveH2;
			wave2Params.setMargins(waveMW, 0, waveMW, 0);
			wave2.setLayoutParams(wave2Params);

			wave3Params = (ViewGroup.MarginLayoutParams) wave3.getLayoutParams();
			wave3Params.width = waveW;
			wave3Params.height = waveH1;
			wave3Params.setMargins(waveMW, 0, waveMW, 0);
			wave3.setLayoutParams(wave3Params);

			wave4Params = (ViewGroup.MarginLayoutParams) wave4.getLayoutParams();
			wave4Params.width = waveW;
			wave4Params.height = waveH2;
			wave4Params.setMargins(waveMW, 0, waveMW, 0);
			wave4.setLayoutParams(wave4Params);

			wave5Params = (ViewGroup.MarginLayoutParams) wave5.getLayoutParams();
			wave5Params.width = waveW;
			wave5Params.height = waveH1;
			wave5Params.setMargins(waveMW, 0, waveMW, 0);
			wave5.setLayoutParams(wave5Params);

			final int voiceDurationTxtPH = (int) (screenWidth * 0.02f);
			voiceDurationTxt = (TextView) voiceDurationLyt.findViewById(R.id.dialog_chat_voice_duration);
			voiceDurationTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth * 0.035f);
			voiceDurationTxt.setPadding((int) (screenWidth * 0.015f), voiceDurationTxtPH, 0, voiceDurationTxtPH);
			voiceDurationTxt.setText("0");
			voiceDurationTxt.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

			TextView voiceDurationSTxt = (TextView) voiceDurationLyt.findViewById(R.id.dialog_chat_voice_duration_s);
			voiceDurationSTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth * 0.033f);
			voiceDurationSTxt.setPadding((int) (screenWidth * 0.003f), (int) (screenWidth * 0.003f), (int) (screenWidth * 0.02f), 0);
			voiceDurationSTxt.setText("″");
			voiceDurationSTxt.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

			// Button sizes scale with sheet height, so 864 gives a 190 px record button with 49 px
			// padding.
			final int voiceBtnL = (int) (voiceH * 0.22f), voiceBtnP = (int)(voiceBtnL * 0.26f);
			voiceBtn = (ImageButton) centerLyt.findViewById(R.id.dialog_chat_voice_btn);
			ViewGroup.MarginLayoutParams voiceBtnParams = (ViewGroup.MarginLayoutParams) voiceBtn.getLayoutParams();
			voiceBtnParams.height = voiceBtnL;
			voiceBtnParams.width = voiceBtnL;
			voiceBtn.setLayoutParams(voiceBtnParams);
			voiceBtn.setPadding(voiceBtnP, voiceBtnP, voiceBtnP, voiceBtnP);
			voiceBtn.setBackgroundResource(R.drawable.city_msg_voice_bg);
			voiceBtn.setOnClickListener(new VoiceClickListener());
			voiceBtn.setImageResource(R.drawable.hold_and_speak);

			final int configBtnL = (int) (screenWidth * 0.088f);
			voiceTxtLyt = (LinearLayout) centerLyt.findViewById(R.id.dialog_chat_voice_txt_lyt);
			ViewGroup.MarginLayoutParams voiceTxtLytParams = (ViewGroup.MarginLayoutParams) voiceTxtLyt.getLayoutParams();
			voiceTxtLytParams.setMargins(0, (int) (voiceH*0.04f), 0, (int) (screenWidth * 0f));
			voiceTxtLyt.setLayoutParams(voiceTxtLytParams);
			voiceTxt = (TextView) voiceTxtLyt.findViewById(R.id.dialog_chat_voice_txt);
			voiceTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth * 0.031f);
			voiceTxt.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			voiceTxt.setPadding(configBtnL, 0, 0, 0);
			final int configBtnP = (int) (screenWidth * 0.022f);
			configBtn = (ImageView) voiceTxtLyt.findViewById(R.id.dialog_chat_voice_config);
			ViewGroup.MarginLayoutParams configBtnParams = (ViewGroup.MarginLayoutParams) configBtn.getLayoutParams();
			configBtnParams.width = configBtnL;
			configBtnParams.height = configBtnL;
			configBtn.setLayoutParams(configBtnParams);
			configBtn.setPadding(configBtnP, configBtnP, configBtnP, configBtnP);
			configBtn.setVisibility(View.INVISIBLE);

			// Delete and send buttons are 0.2 of the sheet height, so 864 gives 172 px with 56 px
			// padding and a 34 px top margin.
			int btnL = (int) (voiceH * 0.2f), handleBtnP = (int)(btnL * 0.33f), handleBtnMT =  (int)(btnL * 0.2f);
			deleteBtn = (ImageButton) view.findViewById(R.id.dialog_chat_voice_delete);
			ViewGroup.MarginLayoutParams deleteBtnParams = (ViewGroup.MarginLayoutParams) deleteBtn.getLayoutParams();
			deleteBtnParams.height = btnL;
			deleteBtnParams.width = btnL;
			deleteBtnParams.topMargin = handleBtnMT;
			deleteBtn.setLayoutParams(deleteBtnParams);
			deleteBtn.setPadding(handleBtnP, handleBtnP, handleBtnP, handleBtnP);

			sendBtn = (ImageButton) view.findViewById(R.id.dialog_chat_voice_send);
			ViewGroup.MarginLayoutParams sendBtnParams = (ViewGroup.MarginLayoutParams) sendBtn.getLayoutParams();
			sendBtnParams.height = btnL;
			sendBtnParams.width = btnL;
			sendBtnParams.topMargin = handleBtnMT;
			sendBtn.setLayoutParams(sendBtnParams);
			sendBtn.setPadding(handleBtnP, handleBtnP, handleBtnP, handleBtnP);

			VoiceHandleBtnListener mVoiceHandleBtnListener = new VoiceHandleBtnListener();
			deleteBtn.setOnClickListener(mVoiceHandleBtnListener);
			sendBtn.setOnClickListener(mVoiceHandleBtnListener);
			configBtn.setOnClickListener(mVoiceHandleBtnListener);

			container.addView(view);

			recVoiceDialog = new Dialog(mActivity, R.style.bottom_dialog);
			recVoiceDialog.setContentView(mView);
			// This dismiss listener resets recorder state on every close, whether by send, back or
			// an outside tap.
			recVoiceDialog.setOnDismissListener(new MyRecordDismissListener());
			recVoiceDialog.setCanceledOnTouchOutside(true);
			recVoiceDialog.setCancelable(true);
			recVoiceDialog.show();
			Window w = recVoiceDialog.getWindow();
			WindowManager.LayoutParams lp = w.getAttributes();
			lp.width = screenWidth * 1;
			lp.gravity = Gravity.BOTTOM;
			w.setAttributes(lp);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				try {
					w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
					w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
					w.setStatusBarColor(Color.TRANSPARENT);
					w.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
					w.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
					containerParams.setMargins(0, containerMT, 0, containerMB);
					container.setLayoutParams(containerParams);
				} catch (Exception e) {
				}
			}
			w.setWindowAnimations(R.style.dialogWindowAnim3);
		} catch (Exception e) {
		} finally {
			notHideDialog = false;
		}
	}

	/**
	 * Sheet with a single option that switches AudioUtils playback mode between 1 and 2; the label
	 * names the mode it switches to, and a mode other than 1 or 2 leaves it blank. The loop builds
	 * one item, so the child-count check passes and the sheet is shown.
	 */
	private void showSelectVoicePlayModeDialog() {
		try {
			final float optionTxtSize = MyApplication.appTxtSize == 1 ? screenWidth * 0.0315f : MyApplication.appTxtSize == 2 ? screenWidth * 0.033f : MyApplication.appTxtSize == 3 ? screenWidth * 0.0345f : screenWidth * 0.036f;
			View mView = LayoutInflater.from(mActivity).inflate(R.layout.dialog_show_options, null, true);
			mView.setBackgroundResource(R.drawable.dialog_bg20);

			Dialog mDialog = new Dialog(mActivity, R.style.bottom_dialog);
			MyVwTouchListener mMyVwTouchListener = new MyVwTouchListener(mDialog, screenWidth);
			mView.setOnTouchListener(mMyVwTouchListener);
			mView.setClickable(true);

			int containerMT = (int) (screenWidth * 0.1f), containerMB = (int) (screenWidth * 0.135f);
			LinearLayout container = (LinearLayout) mView.findViewById(R.id.dialog_show_options_container);
			ViewGroup.MarginLayoutParams containerParams = (ViewGroup.MarginLayoutParams) container.getLayoutParams();
			containerParams.setMargins(0, containerMT, 0, containerMB);
			container.setLayoutParams(containerParams);
			container.setOnTouchListener(mMyVwTouchListener);
			container.setClickable(true);

			int p = (int) (screenWidth * 0.06f), pW = (int) (screenWidth * 0.3f);
			int iconImgL = (int) (screenWidth * 0.05f);
			int iconImgMR = (int) (screenWidth * 0.03f);
			float alpha = (float) 0.8;

			for (int i = 0; i < 1; i++) {
				LinearLayout innerLyt = new LinearLayout(mActivity);
				LinearLayout.LayoutParams innerLytParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				innerLytParams.gravity = Gravity.CENTER_HORIZONTAL;
				innerLyt.setLayoutParams(innerLytParams);
				innerLyt.setOrientation(LinearLayout.HORIZONTAL);

				ImageView iconImg = new ImageView(mActivity);
				LinearLayout.LayoutParams iconImgParams = new LinearLayout.LayoutParams(iconImgL, iconImgL);
				iconImgParams.gravity = Gravity.CENTER_VERTICAL;
				iconImgParams.rightMargin = iconImgMR;
				iconImgParams.leftMargin = pW;
				iconImg.setLayoutParams(iconImgParams);
				iconImg.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				iconImg.setAlpha(alpha);

				TextView textView = new TextView(mActivity);
				textView.setPadding(0, p, pW, p);
				textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, optionTxtSize);
				textView.setGravity(Gravity.CENTER);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				params.gravity = Gravity.CENTER_VERTICAL;
				textView.setLayoutParams(params);
				textView.setTextColor(0xff333333);
				switch (i) {
					case 0:
						if (AudioUtils.getVoiceMode(mActivity) == 1) {
							iconImg.setImageResource(R.drawable.chat_oper_8);
							textView.setText("换成听筒模式");
						} else if (AudioUtils.getVoiceMode(mActivity) == 2) {
							iconImg.setImageResource(R.drawable.chat_oper_9);
							textView.setText("换成扬声器模式");
						}
						break;
				}
				textView.setAlpha((float) 0.8);
				textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
				innerLyt.addView(iconImg);
				innerLyt.addView(textView);

				innerLyt.setOnClickListener(new MyItemListener(mDialog, i));
				innerLyt.setOnTouchListener(mMyVwTouchListener);

				container.addView(innerLyt);
			}

			if (container.getChildCount() > 0) {
				mDialog.setContentView(mView);
				mDialog.setCanceledOnTouchOutside(true);
				mDialog.setCancelable(true);
				mDialog.show();
				Window w = mDialog.getWindow();
				WindowManager.LayoutParams lp = w.getAttributes();
				lp.width = screenWidth * 1;
				lp.gravity = Gravity.BOTTOM;
				w.setAttributes(lp);
				try {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
						w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
						w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
						w.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
						w.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
						containerParams.setMargins(0, containerMT, 0, navigationBarH + containerMB);
						container.setLayoutParams(containerParams);
					}
				} catch (Exception e) {
				}
				w.setWindowAnimations(R.style.dialogWindowAnim3);
			}
		} catch (Exception e) {
		}
	}
	
	/**
	 * flag 0 closes the sheet and flips the voice mode between 1 and 2.
	 */
	private class MyItemListener implements View.OnClickListener {

		Dialog mDialog;
		int flag;

		MyItemListener(Dialog mDialog, int flag) {
			this.mDialog = mDialog;
			this.flag = flag;
		}

		@Override
		public void onClick(View v) {
			try {
				switch (flag) {
					case 0:
						if (mDialog != null) {
							mDialog.dismiss();
							mDialog = null;
						}
						if (AudioUtils.getVoiceMode(mActivity) == 1) {
							AudioUtils.setVoiceMode(mActivity, 2, screenWidth);
						} else if (AudioUtils.getVoiceMode(mActivity) == 2) {
							AudioUtils.setVoiceMode(mActivity, 1, screenWidth);
						}
						break;
				}
			} catch (Exception e) {}
		}
	}
	
	/**
	 * Starts a recording: stops other media, resets duration and audio routing, and only if the
	 * start succeeds launches the ticking thread, the stop label and the wave. The maximum-length
	 * toast shows while AudioUtils reports the hint as not yet shown.
	 */
	private void clickVoiceBtn0() {  //0表示normal状态
		if (!AudioUtils.recordMaxDurationHintShowed(mActivity)) {
			MyToastUtil.showToast(mActivity, "最大录制时间为60秒", screenWidth);
		}
		mActivity.stopPlayMedia();
		voiceDuration = 0;
		AudioUtils.changeToNomal(mActivity);
		if (mRecordAudioHelper.startRecord(maxDuration)) {
			startRecordTs = System.currentTimeMillis();
			(new Thread(new VoiceTimeRunnable(this))).start();
			voiceTxt.setText(mActivity.getString(R.string.click_to_finish_record));
			voiceBtn.setImageResource(R.drawable.stop_record);
			startWaveAnim();
		}
		configBtn.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * Stops recording. A stop result of 2 means a usable clip: its length becomes voiceDuration
	 * and the sheet switches to playback with delete and send. Any other result is treated as too
	 * short and resets the sheet to recording.
	 */
	private void clickVoiceBtn1() {  //1表示录音状态
		if (mRecordAudioHelper.stopRecord() == 2) {  //2表示播放的状态
			voiceDuration = mRecordAudioHelper.getVoiceLength();
			voiceDurationTxt.setText(String.valueOf(voiceDuration));
			voiceTxt.setText(mActivity.getString(R.string.click_to_play));
			deleteBtn.setVisibility(View.VISIBLE);
			sendBtn.setVisibility(View.VISIBLE);
			voiceBtn.setImageResource(R.drawable.start_play);
			stopWaveAnim();
			configBtn.setVisibility(View.VISIBLE);
		}else {
			voiceDuration = 0;
			stopWaveAnim();
			voiceDurationTxt.setText("0");
			MyToastUtil.showToast(mActivity, mActivity.getString(R.string.more_than_one_second), screenWidth);
			voiceTxt.setText(mActivity.getString(R.string.click_to_record));
			voiceBtn.setImageResource(R.drawable.hold_and_speak);
			configBtn.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * Plays the helper's file through the activity; the countdown thread starts only for a clip
	 * with a known length. If playback fails to start, the play label and the full duration are
	 * restored.
	 */
	private void clickVoiceBtn2() {  //2表示播放的状态
		String path = mRecordAudioHelper.getFilePath();
		if (!path.isEmpty()) {
			if (mActivity.playRecordMedia(path, new MyOnCompletionListener())) {
				startWaveAnim();
				if (voiceDuration > 0) {
					(new Thread(new PlayTimeRunnable(this))).start();
				}
				voiceTxt.setText(mActivity.getString(R.string.click_to_stop_play));
				configBtn.setVisibility(View.INVISIBLE);
			} else {
				voiceTxt.setText(mActivity.getString(R.string.click_to_play));
				stopWaveAnim();
				voiceDurationTxt.setText(String.valueOf(voiceDuration));
				configBtn.setVisibility(View.VISIBLE);
			}
		}
	}
	
	/**
	 * Returns the recording sheet to its empty state after delete, also stopping any playback.
	 */
	private void refreshVoiceLyt() {
		try {
			voiceDuration = 0;
			voiceTxt.setText(mActivity.getString(R.string.click_to_record));
			deleteBtn.setVisibility(View.INVISIBLE);
			sendBtn.setVisibility(View.INVISIBLE);
			voiceToTxtBtn.setVisibility(View.INVISIBLE);
			voiceDurationTxt.setText("0");
			voiceBtn.setImageResource(R.drawable.hold_and_speak);
			mActivity.stopRecordPlayMedia();
			configBtn.setVisibility(View.INVISIBLE);
			stopWaveAnim();
		} catch (Exception e) {
		}
	}
	
	/**
	 * Counts seconds on a worker thread in 100 ms steps and posts one tick every ten steps, until
	 * recording stops or maxDuration ticks have been sent. threadGap is how late the thread
	 * started, and steps skip sleeping until that lag is used up: a start 250 ms late skips two
	 * sleeps and then sleeps 50 ms.
	 */
	private void runRefreshVoiceTime() {
		try {
			int d = 0;
			long nowTs = System.currentTimeMillis();
			int threadGap = (int)(nowTs - startRecordTs);
			int count = 0;
			while (mRecordAudioHelper.getRecordStatus() == 1 && d < maxDuration) {
				if (threadGap < 100) {
					Thread.sleep(100 - threadGap);
					threadGap = 0;
				}else {
					threadGap -= 100;
				}
				// The tenth step of each group posts the tick; continue skips the increment, so
				// the next group starts again from 0.
				if (count == 9) {
					count = 0;
					d++;
					Message msg = new Message();
					msg.what = MSG_REFRESH_VOICE_DURATION;
					msg.arg1 = d;               
	                mHandler.sendMessage(msg);
					continue;
				}
				count++;
			}
		} catch (Exception e) {}
	}
	
	private void runPlayRefreshVoiceTime() {  //语音播成的时间
		try {
			int d = voiceDuration;
			int playingPosition = 0;
			// Polls every 100 ms while the activity reports the playing name record. Remaining
			// seconds are rounded from the position, so a 5 s clip at 2300 ms shows 3. With 1
			// second left it waits one more second and stops, and the full length is then posted
			// back.
			while (mRecordAudioHelper.getRecordStatus() == 2 && d > 0) {
				if ("record".equals(mActivity.getPlayingMsgVoiceName())) {
					Thread.sleep(100);
					playingPosition = Math.round((float)voiceDuration - ((float)mActivity.getPlayingPosition() / 1000));
					if (d != playingPosition) {
						if (playingPosition > 0) {
							d = playingPosition;
							Message msg = new Message();
							msg.what = MSG_REFRESH_VOICE_PLAY_DURATION;
							msg.arg1 = d;    
							msg.arg2 = 1;
							mHandler.sendMessage(msg);
						}
					}
					if (playingPosition == 1) {
						Thread.sleep(1000);
						break;
					}
				} else {
					break;
				}
			}
			Message msg = new Message();
			msg.what = MSG_REFRESH_VOICE_PLAY_DURATION;
			msg.arg1 = voiceDuration;
			msg.arg2 = 0;
			mHandler.sendMessage(msg);
		} catch (Exception e) {
		}
	}
	
	/**
	 * Chooses the bar drawable for idle (0), active recording or playback (1), or an existing clip
	 * (2).
	 */
	private void setWaveBg(int wave) {
		if (wave == 0) {
			wave1.setBackgroundResource(R.drawable.wave_vw);
			wave2.setBackgroundResource(R.drawable.wave_vw);
			wave3.setBackgroundResource(R.drawable.wave_vw);
			wave4.setBackgroundResource(R.drawable.wave_vw);
			wave5.setBackgroundResource(R.drawable.wave_vw);
		} else if (wave == 1) {
			wave1.setBackgroundResource(R.drawable.wave_vw_recording);
			wave2.setBackgroundResource(R.drawable.wave_vw_recording);
			wave3.setBackgroundResource(R.drawable.wave_vw_recording);
			wave4.setBackgroundResource(R.drawable.wave_vw_recording);
			wave5.setBackgroundResource(R.drawable.wave_vw_recording);
		} else if (wave == 2) {
			wave1.setBackgroundResource(R.drawable.wave_vw_with_audio);
			wave2.setBackgroundResource(R.drawable.wave_vw_with_audio);
			wave3.setBackgroundResource(R.drawable.wave_vw_with_audio);
			wave4.setBackgroundResource(R.drawable.wave_vw_with_audio);
			wave5.setBackgroundResource(R.drawable.wave_vw_with_audio);
		}
	}
	
	/**
	 * Any earlier animator is ended first. One run plus 91 repeats of 666 ms last about 61 s, just
	 * over the 60 s recording limit.
	 */
	private void startWaveAnim() {
		try {
			if (mValueAnimator != null) {
				mValueAnimator.end();
			}
		} catch (Exception e) {}
		try {
			setWaveBg(1);
			mValueAnimator = ValueAnimator.ofInt(0, 199);
			mValueAnimator.setInterpolator(new LinearInterpolator());
			mValueAnimator.setDuration(666);
			mValueAnimator.setRepeatMode(ValueAnimator.RESTART);
			mValueAnimator.setRepeatCount(91);
			mValueAnimator.addUpdateListener(new WaveAnimatorUpdateListener());
			mValueAnimator.start();
		} catch (Exception e) {
		}
	}
	
	/**
	 * Bars go back to their rest heights only if an animator was running; they are then colored by
	 * whether a clip exists, meaning a non-zero voiceDuration.
	 */
	private void stopWaveAnim() {
		try {
			if (mValueAnimator != null && mValueAnimator.isRunning()) {
				mValueAnimator.end();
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
			} else {
				setWaveBg(2);
			}
		} catch (Exception e) {
		}
	}
	
	/**
	 * Confirm sheet for removing the current attachment; its title names voice first, then
	 * location, then a generic attachment. Confirm deletes the voice file, clears every static
	 * attachment field and brings back the add buttons; every close requests the keyboard again.
	 */
	private void confirmToDeleteVoice() {
		try {
			View mView = LayoutInflater.from(mActivity).inflate(R.layout.dialog_show_options, null, true);
			mView.setBackgroundResource(R.drawable.dialog_bg12);

			final int iconL = (int) (screenWidth * 0.08f);
			View icon = mView.findViewById(R.id.dialog_show_options_icon);
			ViewGroup.MarginLayoutParams iconParams = (ViewGroup.MarginLayoutParams) icon.getLayoutParams();
			iconParams.width = iconL;
			iconParams.height = iconL;
			iconParams.topMargin = (int) (screenWidth * 0.13f);
			icon.setLayoutParams(iconParams);
			icon.setBackgroundResource(R.drawable.dialog_confirm_icon);
			icon.setVisibility(View.VISIBLE);
			int titleMT = (int) (screenWidth * 0.06f), titleMB = (int) (screenWidth * 0f);
			TextView title = (TextView) mView.findViewById(R.id.dialog_show_options_title);
			title.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.032f * screenWidth);
			title.setPadding(0, titleMT, 0, titleMB);
			title.setVisibility(View.VISIBLE);
			title.setTextColor(0xff888888);
			if (!voiceFilePath.isEmpty()) {
				title.setText("删除语音消息");
			}else if (!locationTitle.isEmpty()) {
				title.setText("删除位置信息");
			}else {
				title.setText("删除附加信息");
			}
			title.setVisibility(View.VISIBLE);

			int containerMB = (int) (screenWidth * 0.04f);
			LinearLayout container = (LinearLayout) mView.findViewById(R.id.dialog_show_options_container);
			ViewGroup.MarginLayoutParams containerParams = (ViewGroup.MarginLayoutParams) container.getLayoutParams();
			containerParams.setMargins(0, 0, 0, containerMB);
			container.setLayoutParams(containerParams);
			Dialog mDialog = new Dialog(mActivity, R.style.bottom_dialog);

			int p1 = (int) (screenWidth * 0.07f), p2 = (int) (screenWidth * 0.11f);

			TextView textView = new TextView(mActivity);
			textView.setTextColor(0xff333333);
			textView.setPadding(0, p1, 0, p2);
			textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.033f * screenWidth);
			textView.setGravity(Gravity.CENTER);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			textView.setLayoutParams(params);
			textView.setText("确认");
			textView.setAlpha((float) 0.8);
			textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			container.addView(textView);

			class MyDeleteOnDismissListener implements DialogInterface.OnDismissListener {
				@Override
				public void onDismiss(DialogInterface dialog) {
					showSoftInput();
				}
			}

			mDialog.setOnDismissListener(new MyDeleteOnDismissListener());
			mDialog.setContentView(mView);
			mDialog.setCanceledOnTouchOutside(true);
			mDialog.setCancelable(true);
			mDialog.show();
			Window w = mDialog.getWindow();
			WindowManager.LayoutParams lp = w.getAttributes();
			lp.width = screenWidth * 1;
			lp.gravity = Gravity.BOTTOM;
			w.setAttributes(lp);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				try {
					w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
					w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
					w.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
					w.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
					containerParams.setMargins(0, 0, 0, navigationBarH + containerMB);
					container.setLayoutParams(containerParams);
				} catch (Exception e) {
				}
			}
			w.setWindowAnimations(R.style.dialogWindowAnim3);
			
			class ConfirmListener implements View.OnClickListener {
				Dialog mDialog;
				ConfirmListener(Dialog dialog) {
					mDialog = dialog;
				}
				@Override
				public void onClick(View v) {
					confirm();
				}
				
				private void confirm() {
					try {
						if (mDialog != null) {
							mDialog.dismiss();
							mDialog = null;
						}
						// voiceDuration is reset as well, so the next preview and wave colors
						// start from zero.
						voiceDuration = 0;
						extraBtnsLyt.setVisibility(View.VISIBLE);
						extraContentLyt.setVisibility(View.INVISIBLE);
						if (!voiceFilePath.isEmpty()) {
							File file = new File(voiceFilePath);
							if (file.exists()) {
								file.delete();
							}
							voiceFilePath = "";
						}
						locationTitle = "";
						locationDetail = "";
						locationLatitude = 0;
						locationLongitude = 0;
						locationPoiIdGaode = "";
					} catch (Exception e) {
					}
				}
			}

			textView.setOnClickListener(new ConfirmListener(mDialog));
		} catch (Exception e) {
		}finally {
			notHideDialog = false;
		}
	}
	
	/**
	 * Opens the location picker once location permission is granted; otherwise it requests
	 * permission and returns. Picked places arrive in LocationSendListener, and closing the picker
	 * runs LocationSubViewDismissListener.
	 */
	private void showLocationDialog() {
		try {
			if (!PermissionsUtil.ifLocationPermissionGranted(mActivity)) {
				PermissionsUtil.requestLocationPermission(mActivity, PermissionsUtil.RC_REQUEST_LOCATION_PERMISSIONS, screenWidth);
				return;
			}
			SendLocationDialog mSendLocationDialog = new SendLocationDialog(mActivity);
			mSendLocationDialog.setSendLocationListener(new LocationSendListener());
			mSendLocationDialog.setDismissFinishListener(new LocationSubViewDismissListener());
			mSendLocationDialog.setConfirmWordString("确定");
			mSendLocationDialog.showDialog();
		} catch (Exception e) {
		}
	}
}
