/*
 * Shows another user's homepage in a full-screen dialog. It first fills a list adapter from the
 * profile bundle cached on the device, then fetches fresh profile and image data on a background
 * thread, stores it in that cache, and has the UI handler rebuild the list from the cache. Other
 * background runnables handle follow and unfollow, blacklist queries and changes, and icon
 * downloads, and post their results to a weakly referenced Handler that applies them on the main
 * thread. The fields follow, inMyBlackList and IamInBlacklist are written by those threads and
 * read by the UI. Callers construct the object, set options and listeners, then call showDialog.
 * The window appears only once the cache holds a profile, which may be after the first fetch has
 * stored one.
 */
package com.community.dialog;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.community.adapter.UsrHomePageAdapter;
import com.community.chat.ChatDialog;
import com.community.other.GetDataFromServer;
import com.community.other.HandleLocalBitmap;
import com.community.other.MyCommunityItemInfo;
import com.community.other.MyImageInfoHelper;
import com.community.other.MyUserInfo;
import com.community.subview.SubViewHomepage;
import com.community.subview.SubViewUsrList;
import com.pelnoren.subtitle.MySubTitle;
import com.my.control.PullRefreshLinearLayout;
import com.my.other.MyAppSecurityUtil;
import com.my.other.MyBitmapUtil;
import com.my.other.MyNetWorkUtil;
import com.my.other.MyOnScrollBufferAnimListener;
import com.my.other.MyProgressDialog;
import com.my.other.MyToastUtil;
import com.my.other.PhoneSystemUtil;
import com.my.other.PressedButtonUtil;
import com.my.other.ViewAnimUtil;
import com.melvitro.memory.CommunityActivity;
import com.melvitro.memory.MyApplication;
import com.melvitro.memory.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Not a Dialog subclass. It builds a layout, puts it in its own Dialog (mDialog), and keeps every
 * view and state field for that single showing. Each homepage needs a new instance, because
 * dialogShowed never resets.
 */
public class UserHomepageDialog
{
	private CommunityActivity mActivity;
	private RelativeLayout allLyt;
	private RelativeLayout mainLyt;
	private RelativeLayout innerTitleLyt;
	private LinearLayout noNetHintLyt;
	
	private TextView mNoNetHintTxt1,mNoNetHintBtn;
	private ImageView mNoNetHintImgVw;
	
	private TextView mTxtTitle;
	private TextView careBtn;
	private ImageView refreshFlag,userIconTitleImgvw;
	private ImageButton chatBtn;
	private LinearLayout titleRightLyt;
	
	private ListView mListView;
	/**
	 * Backs the adapter and is read on the main thread. In imgType 0, index 0 is always the
	 * profile header item, which careFinished and MyTitleIconListener read through get(0). For
	 * image modes, refreshListView replaces this reference with the list returned by
	 * MyImageInfoHelper.
	 */
	private CopyOnWriteArrayList<MyCommunityItemInfo> mListVwData;
	private UsrHomePageAdapter mLstVwAdapter;
	
	private PullRefreshLinearLayout mPullLyt;
	
	/**
	 * 0 builds the profile header with entrance rows. 1 and 2 build image lists and hide the title
	 * text and extra button. The IP region label is shown for 0 and 3. It is read while showDialog
	 * builds the layout, so setImgType must be called first.
	 */
	private int imgType = 0;
	/**
	 * Handed to the adapter inside showDialog, so changes made after showDialog have no effect on
	 * the adapter.
	 */
	private Boolean showDeleteBtn = false;
	private int listVwTop;
	
	private int userIconTitleImgvwL;
	private TextView ipRegionTxt; 
	
	/**
	 * The FLAG_ code passed to showDialog. clickChatBtn uses it to decide whether to dismiss
	 * instead of opening chat, and careFinished uses it to choose which caller list to refresh.
	 */
	private int userInfoListflag;
	
	/**
	 * Guards showDialogAnim so the window is shown and slides in at most once. showView(1) runs
	 * after both the cached load and the server load.
	 */
	private boolean dialogShowed = false;
	/**
	 * Colour put back on the activity's navigation bar when this dialog is dismissed. showDialog
	 * sets its own colour while the dialog is open.
	 */
	private int outerNavigationBarColor = 0xFFe8e8e8;
	
	/**
	 * Name of the icon currently loaded into the title. showIcon skips the lookup when it is asked
	 * for the same name again.
	 */
	private String userIconNameInTitle =  "";
	
	private MyUserInfo userInfo;
	
	private boolean isFromCareListItem;
	
	private Dialog mDialog;
	private UsrHomePageAdapter.RemarkRefresh mRemarkRefresh = null;
	private CommunityActivity.LeftOutListener mLeftOutListener = null;
	
	/**
	 * Mirrors the cached bundle's "isEmpty" value as of the last refreshListView. While true,
	 * showDialogAnim does nothing and getImgInfoFromSvr skips its minimum delay.
	 */
	private boolean isEmpty = true;
	
	/**
	 * Message codes handled by handleRefreshListView. Background threads send them to mHandler so
	 * that view work happens on the main thread.
	 */
	private final int PROGRESS_WAIT_VISIBLE  = 10;
	private final int PROGRESS_WAIT_GONE     = 11;
	
	private final int HF_SHOW_LOADING = 0;
	private final int HF_REFRESH_LISTVIEW = 1;
	private final int HF_SHOW_BIG_ICON = 2;
	private final int HF_SHOW_CARE_BTN = 3;
	private final int HF_CARE_SUCCESSFULLY = 4;
	private final int HF_CARE_FAILED = 5;
	private final int HF_NO_NET = 6;
	private final int HF_SHOW_TITLE_ICON = 7;
	private final int HF_CARE_LIMITED = 8;
	private final int HF_TOAST = 12;
	private final int HF_SHOW_EXTRA_OPTION = 13;
	private final int HF_HANDLE_BLACKLIST = 14;
	
	/**
	 * -1 means not yet known. refreshListView copies the cached value only while the field is
	 * still -1, so values from the server or a blacklist action take precedence. They are volatile
	 * because worker threads write them.
	 */
	private volatile int inMyBlackList = -1;
	private volatile int IamInBlacklist = -1;
	
	private SubViewUsrList.RefreshBlackList mRefreshBlackList = null;
	private SubViewUsrList.RefreshMutualFansList mRefreshMutualFansList = null;
	private SubViewUsrList.RefreshFansRanking mRefreshFansRanking = null;
	private SubViewUsrList.RefreshContactList mRefreshContactList = null;
	
	private boolean activityFlag = false;
	/**
	 * -1 unknown, 0 not following, 1 following. It is set by the server fetch, by the cache or by
	 * a follow change, and read on dismiss and when building the options sheet.
	 */
	private volatile int follow = -1;
	
	private boolean homePageInfoReady = false;
	private int screenWidth,navigationBarH;
	private int screenHeight;
	private int titleH;
	private int titleMarginTop;
	private int mImgvwUserIconL;
	
	/**
	 * Set by acquireLock and cleared in CareOrCancelRunnable's finally block, so at most one
	 * follow or unfollow request runs at a time. A request made while one is in flight is dropped.
	 */
	private volatile boolean lock = false;
	private String mUserPhone,mEncodedUserPhone;
	private String homepagePhone,encodedHomepagePhone;
	private MyProgressDialog mMyProgressDialog;
	
	/**
	 * Codes telling the dialog which screen opened it. In this class only FLAG_PHONE_CONTACT_LIST,
	 * FLAG_FANS_AND_BE_TOTALLY_LIKED_RANKING, FLAG_FRIEND_LIST and FLAG_CHAT_DIALOG change
	 * behaviour.
	 */
	public static final int FLAG_MY_FANS_LIST = 4;
	public static final int FLAG_IMG_LIKED_USER_LIST = 5;
	public static final int FLAG_PHONE_CONTACT_LIST = 3;
	
	//home page fans and liked ranking
	public static final int FLAG_FANS_AND_BE_TOTALLY_LIKED_RANKING = 9;
	//SubViewUserList mutual fans
	public static final int FLAG_FRIEND_LIST  = 13;
	public static final int FLAG_PUSH 		  = 11;
	
	public static final int FLAG_SEARCH_PHONE = 12;
	
	public static final int FLAG_CHAT_DIALOG  = 14;
	public static final int FLAG_DISCUSS_DIALOG 	= 15;
	
	public static final int FLAG_USR_REWARD_APP_LIST = 16;
	public static final int FLAG_USR_REWARD_IMG_LIST = 17;
	
	public static final int FLAG_USR_MAP_NEAR_LIST   = 18;
	public static final int FLAG_ACTIVITY_ORGANIZER  = 19;
	public static final int FLAG_ACTIVITY_APPLY_USR_LIST = 20;
	public static final int FLAG_MY_ACTIVITY_LIST = 21;
	
	public static final int FLAG_NEAR_USR_LIST = 22;
	
	public static final int FLAG_OTHER = 23;
	
	public static final int FLAG_MY_WATCH_LIST   = 24;
	public static final int FLAG_WHO_ENSHRINE_LIST = 25;
	
	public static final int FLAG_BLACKLIST = 26;
	
	public static final int FLAG_STUDY_RANK = 27;
	
	public static final int FLAG_EVENT_MEMBER = 28;
	
	public static final int FLAG_ONLINE_USR = 29;
	
	public static final int FLAG_DAZI = 30;
	
	public static final int FLAG_VISITOR = 31;
	
	/**
	 * Static, so it is shared by every instance. It is true while getImgInfoFromSvr waits for the
	 * server, and showDialog refuses to open any homepage during that time.
	 */
	public static volatile boolean runningGetInfo = false;
	
	/**
	 * It is used only after setOriginalSystemUiVisibility has set the flag below.
	 */
	private int originalSystemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
	/**
	 * Only when this is true does the dismiss listener write originalSystemUiVisibility back to
	 * the activity window.
	 */
	private boolean refreshOriginalSystemUiVisibility = false;
	
	/**
	 * Copies screen metrics, title sizes and the viewer's phone values from the activity. It also
	 * derives the encoded homepage phone that blacklist requests use, and creates the handler.
	 * Build it on the main thread, because a no-argument Handler binds to the Looper of the thread
	 * that creates it.
	 */
	public UserHomepageDialog(CommunityActivity activity, MyUserInfo userInfo)
	{
		mActivity = activity;
		this.userInfo = userInfo;
		screenWidth = mActivity.screenWidth;
		screenHeight = mActivity.screenHeight;
		titleH = mActivity.titleH;
		titleMarginTop = mActivity.titleMarginTop;
		mUserPhone = mActivity.mUserPhone;
		mEncodedUserPhone = mActivity.encodedPhone;
		mImgvwUserIconL = mActivity.mImgvwMyUserIconL;
		
		// The homepage owner's phone, from userInfo. It keys every local cache lookup and server
		// request in this class.
		homepagePhone = this.userInfo.getPhone();
		encodedHomepagePhone = MyAppSecurityUtil.encodePhone(homepagePhone);
		
		mMyProgressDialog = new MyProgressDialog(mActivity, screenWidth);
		navigationBarH = mActivity.navigationBarH;
		
		mHandler = new RefreshListViewHandler(this);
	}
	
	public void setImgType(int imgType)
	{
		this.imgType = imgType;
	}
	
	public void setShowDeleteBtn(Boolean showDeleteBtn)
	{
		this.showDeleteBtn = showDeleteBtn;
	}
	
	public void showDialog(int flag)
	{
		// Returns without doing anything if another dialog has claimed the global flag or a
		// homepage fetch is still running. This stops a second tap from opening a duplicate.
		if(MyApplication.isShowingDialog || runningGetInfo)
		{
			return;
		}
		else
		{
			MyApplication.isShowingDialog = true;
		}
		
		try
		{
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
			{
				Window window = mActivity.getWindow();
				// Replaces the activity window's whole system UI flag set with light-status-bar.
				// The earlier value comes back on dismiss only if setOriginalSystemUiVisibility
				// was called.
				window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);//dark status bar text
			}
		}
		catch(Exception e)
		{
		}
		mActivity.setNavigationBarColor(0xFFe8e8e8);
		
		this.userInfoListflag = flag;
		
		homePageInfoReady = false;
		View mView = LayoutInflater.from(mActivity).inflate(R.layout.dialog_user_homepage, null, true);
		
		allLyt = (RelativeLayout)mView.findViewById(R.id.dialog_user_homepage_all_lyt);
		
		ImageView backgroundView = (ImageView)allLyt.findViewById(R.id.dialog_user_homepage_background);
		ViewGroup.MarginLayoutParams backgroundViewParams = (ViewGroup.MarginLayoutParams)backgroundView.getLayoutParams();
		// Makes the background image square, with its height equal to the screen width.
		backgroundViewParams.height = (int)(screenWidth * 1f);
		backgroundView.setLayoutParams(backgroundViewParams);
		
		RelativeLayout titleLyt = (RelativeLayout)mView.findViewById(R.id.dialog_user_homepage_title_lyt);
		ViewGroup.MarginLayoutParams titleLytParams = (ViewGroup.MarginLayoutParams)titleLyt.getLayoutParams();
		titleLytParams.height = titleH;
		titleLyt.setLayoutParams(titleLytParams);
		
		//title view
		innerTitleLyt = (RelativeLayout)mView.findViewById(R.id.dialog_user_homepage_title_inner_lyt);
		
		// Title metrics are fractions of the screen width. At 1080 px the back button is 104 px
		// wide (1080 × 0.097 = 104.76, truncated) with 32 px left padding.
		int mBackPadding = (int)(screenWidth * 0.03f);
		int mImgBtnBackW = (int)(screenWidth * 0.097f);
		
		ImageButton mImgBtnBack = (ImageButton)titleLyt.findViewById(R.id.dialog_user_homepage_title_back);
		ViewGroup.MarginLayoutParams mImgBtnBackParams = (ViewGroup.MarginLayoutParams)mImgBtnBack.getLayoutParams();
		mImgBtnBackParams.width = mImgBtnBackW;
		mImgBtnBack.setLayoutParams(mImgBtnBackParams);
		mImgBtnBack.setImageDrawable(PressedButtonUtil.pressedButtonDrawableC(R.drawable.community_back,mActivity));
		mImgBtnBack.setPadding(mBackPadding, 0, mBackPadding / 2 , 0);
		
		// At 1080 px the round title icon is 84 px square (1080 × 0.078 = 84.24).
		userIconTitleImgvwL = (int)(screenWidth * 0.078f);
		
		userIconTitleImgvw = (ImageView)innerTitleLyt.findViewById(R.id.commty_dialog_homepage_title_usr_icon_img);
		ViewGroup.MarginLayoutParams userIconTitleImgvwParams = (ViewGroup.MarginLayoutParams)userIconTitleImgvw.getLayoutParams();
		userIconTitleImgvwParams.width = userIconTitleImgvwL;
		userIconTitleImgvwParams.height = userIconTitleImgvwL;
		userIconTitleImgvwParams.rightMargin = (int)(screenWidth * 0.02f);
		userIconTitleImgvw.setLayoutParams(userIconTitleImgvwParams);
		userIconTitleImgvw.setPadding(6, 6, 6, 6);
		userIconTitleImgvw.setImageDrawable(null);
		MyTitleIconListener mMyTitleIconListener = new MyTitleIconListener();
		userIconTitleImgvw.setOnClickListener(mMyTitleIconListener);
		
		mTxtTitle = (TextView)innerTitleLyt.findViewById(R.id.commty_dialog_homepage_title_txt);
		mTxtTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth * 0.037f);		
		
		if(imgType == 1)
		{
			mTxtTitle.setText(mActivity.getString(R.string.film_img));
			mTxtTitle.setVisibility(View.VISIBLE);
			mTxtTitle.setVisibility(View.GONE);
		}
		else if(imgType == 2)
		{
			mTxtTitle.setText(mActivity.getString(R.string.img_and_words));
			mTxtTitle.setVisibility(View.VISIBLE);
			mTxtTitle.setVisibility(View.GONE);
		}
		
		LinearLayout extraLayout = (LinearLayout)innerTitleLyt.findViewById(R.id.commty_dialog_homepage_extra_lyt);
		ViewGroup.MarginLayoutParams extraLayoutParams = (ViewGroup.MarginLayoutParams)extraLayout.getLayoutParams();
		extraLayoutParams.setMargins(0, 0, (int)(screenWidth * 0.022f), 0);
		extraLayout.setLayoutParams(extraLayoutParams);
		
		ipRegionTxt = (TextView)extraLayout.findViewById(R.id.commty_dialog_homepage_ipregion);
		
		int ipRegionPW = (int)(screenWidth * 0.028f);
		int ipRegionPH = (int)(screenWidth * 0.015f);
		
		// Text size step for the IP region label. Steps 1 to 3 give 0.027, 0.029 and 0.031 of the
		// width, and any other value uses 0.032. At 1080 px these are 29.16, 31.32, 33.48 and
		// 34.56 px.
		if(MyApplication.appTxtSize == 1)
		{
			ipRegionTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth * 0.027f);
		}
		else if(MyApplication.appTxtSize == 2)
		{
			ipRegionTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth * 0.029f);
		}
		else if(MyApplication.appTxtSize == 3)
		{
			ipRegionTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth * 0.031f);
		}
		else
		{
			ipRegionTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth * 0.032f);
		}
		
		ipRegionTxt.setPadding(ipRegionPW, ipRegionPH, ipRegionPW, ipRegionPH);
		ipRegionTxt.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		
		ViewGroup.MarginLayoutParams ipRegionParams = (ViewGroup.MarginLayoutParams)ipRegionTxt.getLayoutParams();
		ipRegionParams.setMargins(0, 0, (int)(screenWidth * 0.01f), 0);
		ipRegionTxt.setLayoutParams(ipRegionParams);
		
		//refresh image
		int mImgBtnBkMR = (int)(screenWidth * 0.013f);
		// Right-side title icons are 70% of the back button width, so a 104 px back button gives
		// 72 px (72.8 truncated).
		int titleRightButtonL = (int)(mImgBtnBackW * 0.7f);		
		
		refreshFlag = (ImageView)extraLayout.findViewById(R.id.commty_dialog_homepage_refresh);
		
		ViewGroup.MarginLayoutParams refreshFlagParams = (ViewGroup.MarginLayoutParams)refreshFlag.getLayoutParams();
		refreshFlagParams.width = titleRightButtonL;
		refreshFlagParams.height = titleRightButtonL;
		refreshFlagParams.setMargins(0, 0, mImgBtnBkMR, 0);
		
		refreshFlag.setLayoutParams(refreshFlagParams);
		
		int mImgBtnCttPdL = (int)(screenWidth * 0.018f);
		
		//extra information button
		ImageButton extraBtn = (ImageButton)extraLayout.findViewById(R.id.commty_dialog_homepage_extra_btn);
		ViewGroup.MarginLayoutParams extraInfoBtnParams = (ViewGroup.MarginLayoutParams)extraBtn.getLayoutParams();
		extraInfoBtnParams.width = mImgBtnBackW;
		extraInfoBtnParams.leftMargin = (int)(screenWidth * 0f);
		extraBtn.setLayoutParams(extraInfoBtnParams);
		extraBtn.setPadding(mImgBtnCttPdL, 0, mBackPadding, 0);
		extraBtn.setImageDrawable(PressedButtonUtil.pressedButtonDrawableC(R.drawable.community_subview_btn_title_content,mActivity));
		ExtraListener mExtraListener = new ExtraListener();
		extraBtn.setOnClickListener(mExtraListener);
		extraBtn.setAlpha(0.8f);
		
		// The extra options button, which leads to unfollow and blacklist, is hidden for image
		// modes, for two fixed phone values, and when viewers open their own homepage.
		if(imgType == 1 || imgType == 2)
		{
			extraBtn.setVisibility(View.GONE);
		}
		
		if(homepagePhone.equals("10000000000") || homepagePhone.equals("00000311388") || mUserPhone.equals(homepagePhone))
		{
			extraBtn.setVisibility(View.GONE);
		}
		
		titleRightLyt = (LinearLayout)innerTitleLyt.findViewById(R.id.commty_dialog_homepage_title_right_lyt);
		ViewGroup.MarginLayoutParams titleRightLytParams = (ViewGroup.MarginLayoutParams)titleRightLyt.getLayoutParams();
		titleRightLytParams.setMargins(0, 0, (int)(screenWidth * 0.031f), 0);
		titleRightLyt.setLayoutParams(titleRightLytParams);
		
		int careBtnPH = (int)(screenWidth * 0.016f);
		int careBtnPW = (int)(screenWidth * 0.022f);
		
		careBtn = (TextView)titleRightLyt.findViewById(R.id.commty_dialog_homepage_title_care);
		ViewGroup.MarginLayoutParams careBtnParams = (ViewGroup.MarginLayoutParams)careBtn.getLayoutParams();
		careBtnParams.setMargins(0, 0, (int)(screenWidth * 0.017f), 0);
		careBtn.setLayoutParams(careBtnParams);
		careBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth * 0.026f);
		careBtn.setPadding(careBtnPW, careBtnPH, careBtnPW, careBtnPH);
		MyCareListener mCareListener = new MyCareListener();
		careBtn.setOnClickListener(mCareListener);
		careBtn.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		careBtn.setAlpha(0.9f);
		
		int chatBtnH = (int)(screenWidth * 0.12f);
		int chatBtnW = (int)(screenWidth * 0.09f);
		int chatBtnPH = (int)(screenWidth * 0.033f);
		int chatBtnPW = (int)(screenWidth * 0.018f);
		
		chatBtn = (ImageButton)titleRightLyt.findViewById(R.id.commty_dialog_homepage_title_chat);
		ViewGroup.MarginLayoutParams chatBtnParams = (ViewGroup.MarginLayoutParams)chatBtn.getLayoutParams();
		chatBtnParams.width = chatBtnW;
		chatBtnParams.height = chatBtnH;
		
		chatBtn.setLayoutParams(chatBtnParams);
		chatBtn.setImageDrawable(PressedButtonUtil.pressedButtonDrawableC(R.drawable.cmnt_homepage_chat,mActivity));
		chatBtn.setPadding(chatBtnPW, chatBtnPH, chatBtnPW, chatBtnPH);
		chatBtn.setAlpha(0.7f);
		
		mainLyt = (RelativeLayout)allLyt.findViewById(R.id.dialog_user_homepage_main_lyt);
		// When PhoneSystemUtil says the bottom needs filling, the main layout is raised by the
		// navigation bar height so the list ends above that bar.
		if(PhoneSystemUtil.needFillBottomLyt(mActivity, screenWidth))
		{
			ViewGroup.MarginLayoutParams mainLytParams = (ViewGroup.MarginLayoutParams)mainLyt.getLayoutParams();
			mainLytParams.bottomMargin = mActivity.navigationBarH;
			mainLyt.setLayoutParams(mainLytParams);
		}
		
		mPullLyt = (PullRefreshLinearLayout)mainLyt.findViewById(R.id.commty_dialog_homepage_scroll);
		MyPullToRefreshListener mListener = new MyPullToRefreshListener();
		mPullLyt.setOnRefreshListener(mListener);
		int mListViewH ;
		// List height. In profile mode it is two screen heights minus the title; at height 2340
		// and title 150 that gives 4530. Image modes use one screen minus the title plus 15% of
		// the width; at width 1080 that gives 2352. The pull layout's head mode gets the same
		// value.
		if(imgType != 1 && imgType != 2)
		{
			mListViewH = screenHeight - titleH + screenHeight;
			mPullLyt.setHeadMode(5, screenWidth, mListViewH);
			mPullLyt.setShowPullUpAnim(false);
		}
		else
		{
			mListViewH = screenHeight - titleH + (int)(screenWidth * 0.15f);
			mPullLyt.setHeadMode(5, screenWidth, mListViewH);
		}
		
		mListVwData = new CopyOnWriteArrayList<MyCommunityItemInfo>();
		mListView = (ListView)mPullLyt.findViewById(R.id.commty_dialog_homepage_listview);
		ViewGroup.MarginLayoutParams mListViewParams = (ViewGroup.MarginLayoutParams)mListView.getLayoutParams();
		mListViewParams.height = mListViewH;
		mListView.setLayoutParams(mListViewParams);
		
		// The adapter shares mListVwData and receives mRefreshBeLikedCountList and mRemarkRefresh
		// here. Their setters must therefore be called before showDialog to take effect.
		mLstVwAdapter = new UsrHomePageAdapter(mActivity,mListVwData,homepagePhone,-1,false,0);
		mLstVwAdapter.setRefreshBeLikeCountList(mRefreshBeLikedCountList);
		mLstVwAdapter.setMainLyt(mainLyt);
		mLstVwAdapter.setTitleLyt(innerTitleLyt);
		mLstVwAdapter.setRefreshHomepageListener(new MyRefreshHomepageListener());
		mLstVwAdapter.setFromWhere(5);
		
		if(mRemarkRefresh != null)
		{
			mLstVwAdapter.setRemarkRefresh(mRemarkRefresh);
		}
		mLstVwAdapter.setFollowListener(new MyFollowListener());
		
		mLstVwAdapter.setShowDeleteBtn(showDeleteBtn);
		
		mListView.setAdapter(mLstVwAdapter);
		// Scrolling the list drives MyOnScrollBufferAnimListener, which is given the pull layout.
		mListView.setOnScrollListener(new MyOnScrollBufferAnimListener(mPullLyt));
		mListView.setDividerHeight(0);
		
		noNetHintLyt = (LinearLayout)mainLyt.findViewById(R.id.commty_dialog_homepage_no_internet_hint);
		
		int mNoNetHintImgVwL = (int)(screenWidth * 0.30f);
		
		mNoNetHintImgVw = (ImageView)noNetHintLyt.findViewById(R.id.commty_dialog_homepage_no_internet_hint_image);
		ViewGroup.MarginLayoutParams mNoNetHintImgVwParams = (ViewGroup.MarginLayoutParams)mNoNetHintImgVw.getLayoutParams();
		mNoNetHintImgVwParams.width = mNoNetHintImgVwL;
		mNoNetHintImgVwParams.height = mNoNetHintImgVwL;		
		mNoNetHintImgVw.setLayoutParams(mNoNetHintImgVwParams);		
		mNoNetHintImgVw.setAlpha(0.75f);
		
		mNoNetHintTxt1 = (TextView)noNetHintLyt.findViewById(R.id.commty_dialog_homepage_no_internet_hint_txt1);
		mNoNetHintTxt1.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth * 0.033f);
		mNoNetHintTxt1.setPadding(0, (int)(screenWidth * 0.01f), 0, 0);
		
		int mNoNetHintBtnMT = (int)(screenWidth * 0.05f);
		
		mNoNetHintBtn = (TextView)noNetHintLyt.findViewById(R.id.commty_dialog_homepage_no_internet_btn);
		
		int mNoNetHintBtnPH = (int)(screenWidth * 0.025f);
		int mNoNetHintBtnPW = (int)(screenWidth * 0.035f);

		ViewGroup.MarginLayoutParams mNoNetHintBtnParams = (ViewGroup.MarginLayoutParams)mNoNetHintBtn.getLayoutParams();
		mNoNetHintBtnParams.setMargins(0, mNoNetHintBtnMT, 0, (int)(screenWidth * 0.08f));
		mNoNetHintBtn.setLayoutParams(mNoNetHintBtnParams);
		mNoNetHintBtn.setPadding(mNoNetHintBtnPW, mNoNetHintBtnPH, mNoNetHintBtnPW, mNoNetHintBtnPH);
		mNoNetHintBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth * 0.030f);
		
		mNoNetHintTxt1.setText(mActivity.getResources().getString(R.string.network_unusable));				
		mNoNetHintImgVw.setImageResource(R.drawable.community_refresh);
		mNoNetHintBtn.setText(mActivity.getResources().getString(R.string.click_refresh));	
		mNoNetHintBtn.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		
		//dialog properties
		mDialog = new Dialog(mActivity,R.style.subview_dialog);
		mDialog.setContentView(mView);
		mDialog.setCanceledOnTouchOutside(true);
		mDialog.setCancelable(true);
		MyDismissListener mDismissListener = new MyDismissListener();
		mDialog.setOnDismissListener(mDismissListener);
		
		Window w = mDialog.getWindow();
		WindowManager.LayoutParams lp = w.getAttributes();		
		lp.width = screenWidth;
		lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
		w.setAttributes(lp);
		w.setWindowAnimations(R.style.dialogWindowAnim5);
		// transparent status bar, content drawn below it
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
        	try
        	{
	            w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
	            w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
	            w.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
	            w.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
	            w.setStatusBarColor(0x00000000); // 设置透明
	            
	            ViewGroup.MarginLayoutParams innerTitleLytParams = (ViewGroup.MarginLayoutParams)innerTitleLyt.getLayoutParams();
				innerTitleLytParams.topMargin = titleMarginTop;
				innerTitleLyt.setLayoutParams(innerTitleLytParams);
				
				titleLytParams = (ViewGroup.MarginLayoutParams)titleLyt.getLayoutParams();
				titleLytParams.height = titleH + titleMarginTop;
				titleLyt.setLayoutParams(titleLytParams);
        	}
        	catch(Exception e)
        	{
        		
        	}
        }
		
		mImgBtnBack.setOnClickListener(new MyBackListener());
		chatBtn.setOnClickListener(new MyChatListener());
		
		//show locally cached information first
		refreshListView(false);
			
		fillData();
		
		// The timer task class is handed to MyApplication's shared timer to run 333 ms after
		// setup.
		MyApplication.SHOW_DIALOG_FLAG_TIMER.schedule(new MyApplication.SetShowDialogFlagTimeTask(), 333);
	}
	
	/**
	 * Shows the window only when it exists, is not already showing, has cached data and has not
	 * been shown before. Then it starts the slide-in and tells mLeftOutListener so the caller can
	 * react.
	 */
	private void showDialogAnim()
	{
		try
		{
			if(mDialog != null && !mDialog.isShowing() && !isEmpty && !dialogShowed)
			{
				dialogShowed = true;
				mDialog.show();
				
				Animation mAnimRightIn = AnimationUtils.loadAnimation(mActivity, R.anim.subview_right_in);
				mAnimRightIn.setInterpolator(new DecelerateInterpolator(ViewAnimUtil.ANIM_FACTOR));
				allLyt.startAnimation(mAnimRightIn);
				
				if(mLeftOutListener != null)
				{
					mLeftOutListener.leftOut();
				}				
			}
		}
		catch(Exception ex)
		{
			
		}
	}
	
	public void setOuterNavigationBarColor(int outerNavigationBarColor)
	{
		this.outerNavigationBarColor = outerNavigationBarColor;
	}
	
	public void setRemarkRefresh(UsrHomePageAdapter.RemarkRefresh mRemarkRefresh)
	{
		this.mRemarkRefresh = mRemarkRefresh;
	}
	
	/**
	 * Reports the final follow state to the caller only when it is known: true for 1, false for 0,
	 * and nothing while still -1. Then it hides the title icon and restores the navigation bar
	 * colour and, if recorded, the system UI flags.
	 */
	private class MyDismissListener implements DialogInterface.OnDismissListener
	{
		public void onDismiss(DialogInterface dialog)
		{
			try
			{
				if(mDismissListener != null)
				{
					if (follow == 1)
					{
						mDismissListener.onDismiss(true);
					}
					else if (follow == 0)
					{
						mDismissListener.onDismiss(false);
					}
				}
				ViewAnimUtil.mainHideTitleIcon(innerTitleLyt);
				mActivity.setNavigationBarColor(outerNavigationBarColor);
			}
			catch(Exception e)
			{
				
			}
			
			try
			{
				if(refreshOriginalSystemUiVisibility && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
				{
					Window window = mActivity.getWindow();
					window.getDecorView().setSystemUiVisibility(originalSystemUiVisibility);
				}				
			}
			catch(Exception e)
			{
				
			}
		}
	}
	
	/**
	 * Used only in image modes. It looks for the named icon in the activity's memory cache and
	 * falls back to GetTitleIconRunnable on a worker thread when the cache misses.
	 */
	private void showIcon(String iconName, String iconUrl)
	{
		if(imgType == 1 || imgType == 2 )
		{
			userIconTitleImgvw.setVisibility(View.VISIBLE);
			
			if(!userIconNameInTitle.equals(iconName))
			{
				userIconNameInTitle = iconName;
				
				Bitmap imgIconFromCache = mActivity.getMyIconImageCache().getImageFromCache(userIconNameInTitle);
				if(imgIconFromCache != null)
				{
					userIconTitleImgvw.setImageDrawable(PressedButtonUtil.grayButtonDrawableC(MyBitmapUtil.getRoundIcon(imgIconFromCache, userIconTitleImgvwL), mActivity));
				}
				else
				{
					new Thread(new GetTitleIconRunnable(iconUrl, userIconNameInTitle)).start();
				}
			}
		}
	}
	
	/**
	 * Loads the title icon on a worker thread. It tries the local file first, then the network if
	 * available, adds the result to the memory cache, and posts a rounded copy with
	 * HF_SHOW_TITLE_ICON. A network download is also written to local storage after posting.
	 */
	private class GetTitleIconRunnable implements Runnable
	{
		String titleIconUrl;
		String titleIconName;	
		
		GetTitleIconRunnable(String titleIconUrl,String titleIconName)
		{
			this.titleIconUrl = titleIconUrl;
			this.titleIconName = titleIconName;
		}
		
		public void run()
		{
			try
			{
				Bitmap mBmp = HandleLocalBitmap.getLocalIconBmp(mActivity, titleIconName, mImgvwUserIconL);
				
				if(mBmp == null)
				{
					if(MyNetWorkUtil.isNetworkAvailable(mActivity))
					{
						// Appends resize options to the stored URL. With mImgvwUserIconL at 120
						// the suffix is "@s_2,w_120,h_120,f_webp,q_100".
						String iconUrl = this.titleIconUrl + "@s_2,w_" + mImgvwUserIconL + ",h_" + mImgvwUserIconL + ",f_" + "webp" + ",q_100";
						mBmp = GetDataFromServer.getImageFromServer(iconUrl,mImgvwUserIconL);
						
						if (mBmp != null)
						{
							mActivity.getMyIconImageCache().addBitmapToCache(titleIconName, mBmp);
							
							Message msg = new Message();
							msg.what = HF_SHOW_TITLE_ICON;
							// Rounds a mutable copy, so the bitmap kept in the memory cache and
							// saved to disk is not the one passed to the view.
							msg.obj = MyBitmapUtil.getRoundIcon(mBmp.copy(mBmp.getConfig(), true),userIconTitleImgvwL);
															
							mHandler.sendMessage(msg);
							
							HandleLocalBitmap.putIconBmp2Local(mActivity, mBmp, titleIconName, 1,Bitmap.CompressFormat.WEBP,false);
						}
					}
				}
				else
				{
					mActivity.getMyIconImageCache().addBitmapToCache(titleIconName, mBmp);
					
					Message msg = new Message();
					msg.what = HF_SHOW_TITLE_ICON;
					msg.obj = MyBitmapUtil.getRoundIcon(mBmp,userIconTitleImgvwL);
														
					mHandler.sendMessage(msg);
				}
			}
			catch(Exception e)
			{
				
			}
		}
	}
	
	public void setLeftOutListener(CommunityActivity.LeftOutListener mLeftOutListener)
	{
		this.mLeftOutListener = mLeftOutListener;
	}
	
	/**
	 * Rebuilds the list from the local cache on the main thread. With cached data it builds a
	 * header item from the bundle, then entrance rows. Without cached data but with network it
	 * adds a blank placeholder header, and in image modes it adds nothing and waits for the server
	 * load. Offline with no cache it shows the no-network hint. ifHideLoadIcon stops the title
	 * spinner after a successful rebuild.
	 */
	private void refreshListView(boolean ifHideLoadIcon)
	{				
		mListVwData.clear();
		
		boolean clear = MyImageInfoHelper.getIfClear(mActivity, homepagePhone);
		
		Bundle b = MyImageInfoHelper.getMyUserInfoFromLocal(mActivity, mUserPhone, homepagePhone);
		isEmpty = b.getBoolean("isEmpty");
		
		if(!isEmpty)
		{
    		try
    		{    			    			
    			String ipRegion = b.getString("ipRegion");
    			String usrPoiIdGaode = b.getString("usrPoiIdGaode");
    			
    			// The IP region label appears only in modes 0 and 3, and only with a non-empty
    			// region from the cache.
    			if((imgType == 0 || imgType == 3)  && !ipRegion.isEmpty())
    			{
    				ipRegionTxt.setVisibility(View.VISIBLE);
    				ipRegionTxt.setText("IP属地 " + ipRegion);
    			}
    			else
    			{
    				ipRegionTxt.setVisibility(View.GONE);
    			}
    			
    			String nicknameInLocal = b.getString("nickname");
    			
    			String iconUrl = b.getString("iconUrl");
    			String iconName = b.getString("iconName");
    			
    			userInfo.setIconUrl(iconUrl);
    			userInfo.setIconName(iconName);
    			
    			String remarkStr = b.getString("remark");
    			int icc = b.getInt("iCareCount");
    			int cmc = b.getInt("careMeCount");
    			String introduce = b.getString("introduce");
    			String province = b.getString("province");
    			String city = b.getString("city");
    			b.getInt("imgBeLikeCount");
    			int beLikeCount = b.getInt("beLikeCount");
    			int impressionCount = b.getInt("impressionCount");
    			String sex = b.getString("sex");
    			int gevReward = b.getInt("giveReward");
    			int wishListCount = b.getInt("wishListCount");
    			
    			int mutualCount = b.getInt("mutualCount");
    			
    			follow = b.getInt("followStatus");
    			    			
    			// Takes the cached blacklist state only while the field is unknown (-1). A value
    			// already fetched or changed this session is kept.
    			inMyBlackList = inMyBlackList == -1 ? b.getInt("inMyBlackList") : inMyBlackList;
        		IamInBlacklist = IamInBlacklist == -1 ? b.getInt("IamInBlacklist") : IamInBlacklist;
    			
    			int ifVerify = b.getInt("ifVerify");
    			
    			boolean teenager = b.getBoolean("teenager");
    			int questionCount = b.getInt("questionCount");
    			
    			String usrTag = b.getString("usrTag");
    			
    			// Groups are stored as indexed keys. A count of 2 reads usrGroupEventId0 and
    			// usrGroupEventId1, and likewise for the name and member count; missing keys
    			// default to "" and 0.
    			int groupCount = b.getInt("usrGroupCount");
    			ArrayList<GroupInfo> groupList = new ArrayList<GroupInfo>();				
    			for(int i = 0; i < groupCount; i++)
    			{
    				String eventId = b.getString("usrGroupEventId" + i,"");
    				String groupName = b.getString("usrGroupName" + i,"");
    				int usrCount = b.getInt("usrGroupMemberCount" + i,0);
    				
    				GroupInfo mGroupInfo = new GroupInfo(eventId, groupName, usrCount);
    				groupList.add(mGroupInfo);
    			}
    			
    			// Item type 2 is the profile header. It collects every cached field, including
    			// follow and blacklist state, so the adapter can draw buttons and counts.
    			MyCommunityItemInfo info = new MyCommunityItemInfo(homepagePhone, 2, "", "",iconUrl, iconName, nicknameInLocal, null, 0);
    			info.setCareCount(icc, cmc);
    			info.setProvinceAndCity(province, city);
    			info.setRemark(remarkStr);
    			info.setTotallyBeLikedCount(beLikeCount);
    			info.setIntroduce(introduce);
    			info.setImpressionCount(impressionCount);
    			info.setGiveReward(gevReward);
    			info.setSex(sex);
    			info.setWishListCount(wishListCount);
    			info.setIfVerify(ifVerify);
    			info.setUsrTag(usrTag);
    			info.setBeFollowedStatus(follow);
    			info.setIamInBlacklist(IamInBlacklist);
    			info.setInBlacklist(inMyBlackList);
    			info.setCleared(clear);
    			info.setPoiIdGaode(usrPoiIdGaode);
    			
    			info.setMutualCount(mutualCount);
    			
    			info.setGroupList(groupList);
    			
    			// Profile mode list: the header, then only when IamInBlacklist is 0 and the
    			// account is not cleared, a type-5 row. For someone else's page a type-9 study row
    			// (teenager) or type-8 wish-list row follows, then a type-6 activity row. A
    			// non-teen stranger gives 4 items, one's own page gives 2, and a blocked or
    			// unknown state gives only the header.
    			if(imgType == 0)    			
    			{
    				mListVwData.add(info);
        			
        			if(IamInBlacklist == 0 && !clear)
        			{
	        			mListVwData.add(new MyCommunityItemInfo(5));
	        			
	        			if(!mUserPhone.equals(homepagePhone))
	        			{
	        				if(teenager)
	        				{
	        					//study rank entrance for teenagers
	        					MyCommunityItemInfo wishListItem = new MyCommunityItemInfo(9,sex);
	        					wishListItem.setQuestionCount(questionCount);
	        					
	        					mListVwData.add(wishListItem);
	        				}
	        				else
	        				{
	        					//wish list entrance
	        					MyCommunityItemInfo wishListItem = new MyCommunityItemInfo(8,sex);
	        					wishListItem.setWishListCount(wishListCount);
	        					
	        					mListVwData.add(wishListItem);
	        				}
	        				
	        				//show activity entrance
	        				MyCommunityItemInfo activityInfo = new MyCommunityItemInfo(6,sex);
	        				activityInfo.setActivityFlag(activityFlag);
	        				mListVwData.add(activityInfo);
	        			}
        			}
    			}
    			else if((imgType == 1 || imgType == 2))
    			{
    				// Image modes let MyImageInfoHelper fill the list from cached images, with
    				// info as context, and use the list it returns.
    				mListVwData = MyImageInfoHelper.getMyImageInfoFromLocal(mActivity, homepagePhone, imgType, mListVwData, info);
    			}
    			
    			mLstVwAdapter.notifyDataSetChanged();
    			
    			// Shows the list or an empty hint, and may open the window for the first time now
    			// that isEmpty is false.
    			showView(1);
    			
    			if(ifHideLoadIcon)
    			{
    				ViewAnimUtil.hideLoading(refreshFlag, 188);
    			}
    		}
    		catch(Exception e)
    		{    			
    			
    		}    		
		}
		else
		{
			// No cache yet: with network, profile mode shows a placeholder header with empty
			// fields and default sex "0". While IamInBlacklist is still -1, only that header is
			// added.
			if(MyNetWorkUtil.isNetworkAvailable(mActivity))
			{
				if(imgType == 0)
				{
					MyCommunityItemInfo info = new MyCommunityItemInfo(homepagePhone, 2, "", "","", "", "", null, 0);
					info.setCleared(clear);
					mListVwData.add(info);
					
					if(IamInBlacklist == 0 && !clear)
        			{
	        			mListVwData.add(new MyCommunityItemInfo(5));
	        			
	        			if(!mUserPhone.equals(homepagePhone))
	        			{
		        	    	MyCommunityItemInfo wishListItem = new MyCommunityItemInfo(8,"0");
		        	    	wishListItem.setWishListCount(0);
		        	    	
		        	    	mListVwData.add(wishListItem);
		        	    	
		        	    	MyCommunityItemInfo activityInfo = new MyCommunityItemInfo(6,"0");
		        	    	activityInfo.setActivityFlag(activityFlag);
		        	    	
		        	    	mListVwData.add(activityInfo);
	        			}
        			}
					
					mLstVwAdapter.notifyDataSetChanged();
					
					showView(1);
				}
			}
			else
			{
				// Offline with no cached profile: shows the no-network hint with a retry button.
				// The window itself stays hidden because isEmpty is true.
				showView(3);
			}
		}		
	}
	
	/**
	 * A static Handler that holds the dialog only through a WeakReference, so queued messages do
	 * not keep the dialog object alive. Messages that arrive after collection are dropped.
	 */
	private static class RefreshListViewHandler extends Handler
    {
    	private WeakReference<UserHomepageDialog> reference;
    	
    	RefreshListViewHandler(UserHomepageDialog dialog)
    	{
    		reference = new WeakReference<UserHomepageDialog>(dialog);
    	}
    	
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			
			UserHomepageDialog dialog = reference.get();
			if(dialog != null)
			{
				dialog.handleRefreshListView(msg);
			}
		}
    }
	
	private RefreshListViewHandler mHandler;
	
	/**
	 * Runs on the main thread and applies what worker threads report. For HF_REFRESH_LISTVIEW,
	 * arg1 1 rebuilds the list from the cache the fetch has just written and asks the activity to
	 * update its own list. arg1 2 only stops the title spinner.
	 */
	private void handleRefreshListView(Message msg)
	{
		switch(msg.what)
		{
			case HF_REFRESH_LISTVIEW:
			{
	  	    	try
	  	    	{
	  	    		if(msg.arg1 == 1)
	  	    		{	
	  	    			refreshListView(true);
	  	    			
	  	    			mActivity.updateListViewData5InUIThread(false,false);
	  	    		}
	  	    		else if(msg.arg1 == 2)
	  	    		{
	  	    			ViewAnimUtil.hideLoading(refreshFlag, 188);
	  	    		}
	  	    	}
	  	    	catch(Exception e)
	  	    	{
	  	    		
	  	    	}
				
				break;
			}
			case HF_CARE_LIMITED:
			{
				MyToastUtil.showToast(mActivity, mActivity.getString(R.string.care_limited), screenWidth);
				break;
			}
			case HF_SHOW_EXTRA_OPTION:
			{
				try
				{
					showExtraOption();
				}
				catch(Exception e)
				{
					
				}
				
				break;
			}
			case PROGRESS_WAIT_VISIBLE:
			{
				mMyProgressDialog.showProgress();
				break;
			}
			case PROGRESS_WAIT_GONE:
			{
				mMyProgressDialog.closeProgressWithMinInterval();
				break;
			}
			case HF_SHOW_LOADING:
			{
				showView(2);
				break;
			}
			case HF_CARE_SUCCESSFULLY:
			{
				careFinished(true);				
				break;
			}
			case HF_CARE_FAILED:
			{
				careFinished(false);
				break;
			}
			case HF_SHOW_TITLE_ICON:
			{
				userIconTitleImgvw.setImageDrawable(PressedButtonUtil.grayButtonDrawableC((Bitmap)msg.obj, mActivity));
				break;
			}
			case HF_TOAST:
			{
				try
				{
					MyToastUtil.showToast(mActivity, (String)msg.obj, screenWidth);
				}
				catch(Exception e)
				{
					
				}
				
				break;
			}
			// arg1 1 means the user was added to the blacklist and 0 means removed, matching
			// BlacklistRunnable's inOrOut. After the toast, a registered blacklist screen is told
			// to reload.
			case HF_HANDLE_BLACKLIST:
			{
				if(msg.arg1 == 1)
				{
					//加入黑名单
					MyToastUtil.showToast(mActivity, "成功拉入黑名单",screenWidth);
				}
				else if(msg.arg1 == 0)
				{
					//移出黑名单
					MyToastUtil.showToast(mActivity, "成功移出黑名单",screenWidth);
				}
				
				if(mRefreshBlackList != null)
				{
					mRefreshBlackList.refresh();
				}
				
				break;
			}
	  	    
			default:
			{
				break;
			}
		}
	}
	
	/**
	 * Builds a bottom sheet in code. It holds an unfollow row only when follow is 1, then a
	 * blacklist row whose text, colour and action depend on inMyBlackList: 1 offers removal, 0
	 * offers adding. It is reached only after CheckBlacklistRunnable has refreshed that field.
	 */
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private void showExtraOption()
	{
		try
		{
			LayoutInflater inflater = LayoutInflater.from(mActivity);
			View mView = inflater.inflate(R.layout.dialog_show_options, null, true);
			
			int containerMT = (int)(screenWidth * 0.1f);
			int containerMB = (int)(screenWidth * 0.12f);
			LinearLayout container = (LinearLayout)mView.findViewById(R.id.dialog_show_options_container);
			ViewGroup.MarginLayoutParams containerParams = (ViewGroup.MarginLayoutParams)container.getLayoutParams();
			containerParams.setMargins(0, containerMT, 0, containerMB);
			container.setLayoutParams(containerParams);
			
			// A separate sheet dialog that shadows the mDialog field. It is passed to the row
			// listeners so each click can close it.
			final Dialog mDialog = new Dialog(mActivity, R.style.bottom_dialog);
			
			float txtSize = screenWidth * 0.032f;
			
			int btnW = (int)(screenWidth * 0.88f);
			int pH = (int)(screenWidth * 0.066f);
			
			if(follow == 1)
			{
				int mBtnUnFollowMT = (int)(screenWidth * 0.04f);
				
				TextView textView = new TextView(mActivity);
				textView.setTextColor(0xBB888888);
				textView.setPadding(0, pH, 0, pH);
				textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize);
				textView.setGravity(Gravity.CENTER);
												
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(btnW, LinearLayout.LayoutParams.WRAP_CONTENT);
				params.gravity = Gravity.CENTER_HORIZONTAL;
				params.bottomMargin = (int)(screenWidth * 0.05f);
				textView.setLayoutParams(params);
									
				textView.setText("取消关注");
				textView.setOnClickListener(new UnfollowListener(mDialog));
				textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
				
				textView.setBackgroundResource(R.drawable.ellipse_activity_dialog_inner_bg);
				
				container.addView(textView);
			}
									
			int mBtnInOrOutMT = (int)(screenWidth * 0.045f);
			
			TextView textView = new TextView(mActivity);
			textView.setPadding(0, pH, 0, pH);
			textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize);
			textView.setGravity(Gravity.CENTER);
			
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(btnW, LinearLayout.LayoutParams.WRAP_CONTENT);
			params.gravity = Gravity.CENTER_HORIZONTAL;
			textView.setLayoutParams(params);
			
			textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			
			if(inMyBlackList == 1)
			{
				textView.setText("移出黑名单");
				textView.setTextColor(0xBB4070D0);
				textView.setOnClickListener(new BlacklistListener(mDialog, 0));
			}
			else if(inMyBlackList == 0)
			{
				textView.setText("加入黑名单");
				textView.setTextColor(0xFF666666);
				textView.setOnClickListener(new BlacklistListener(mDialog, 1));
			}
			
			textView.setBackgroundResource(R.drawable.ellipse_activity_dialog_inner_bg);
			
			container.addView(textView);
			
			mDialog.setContentView(mView);
			mDialog.setCanceledOnTouchOutside(true);
			mDialog.setCancelable(true);
			
			// The window is shown before its attributes are changed, then pinned to the bottom at
			// full screen width.
			mDialog.show();
			
			Window w = mDialog.getWindow();
			WindowManager.LayoutParams lp = w.getAttributes();
			
			lp.width = (int)(screenWidth * 1f);
			
			lp.gravity = Gravity.BOTTOM;
			
			w.setAttributes(lp);
			
			// transparent status bar, options kept above the navigation bar
	        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
	        {
	        	try
	        	{
		            w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		            w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		            w.setStatusBarColor(0x00000000); // 设置透明
		            w.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
		            w.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		            
		            // With a translucent navigation bar the sheet would run under it, so the
		            // bottom margin grows by navigationBarH. For example, 129 px (0.12 × 1080
		            // truncated) plus a 126 px bar gives 255.
		            containerParams.setMargins(0, containerMT, 0, this.navigationBarH + containerMB);
					container.setLayoutParams(containerParams);
	        	}
	        	catch(Exception e)
	        	{
	        		
	        	}
	        }
			
			w.setWindowAnimations(R.style.dialogWindowAnim3);
		}
		catch(Exception e)
		{
			
		}
	}
	
	/**
	 * Starts the change and closes the sheet only when the network is available. Offline, a tap
	 * does nothing and the sheet stays open.
	 */
	private class BlacklistListener implements View.OnClickListener
	{
		private Dialog mDialog;
		private int inOrOut;
		
		private BlacklistListener(Dialog mDialog, int inOrOutFlag)
		{
			this.mDialog = mDialog;
			this.inOrOut = inOrOutFlag;
		}
		
		@Override
		public void onClick(View v)
		{
			try
			{
				if(MyNetWorkUtil.isNetworkAvailable(mActivity))
				{
					new Thread(new BlacklistRunnable(inOrOut)).start();
					mDialog.dismiss();
				}
			}
			catch(Exception e)
			{
				
			}
		}
	}
	
	/**
	 * Sends the blacklist change: inOrOut 1 sends type=1 and 0 sends type=2. On status "7400" it
	 * updates inMyBlackList, posts HF_HANDLE_BLACKLIST and persists both flags. On "7406" it posts
	 * a toast, and any other status or an exception posts nothing.
	 */
	private class BlacklistRunnable implements Runnable
	{
		private int inOrOut;
		
		BlacklistRunnable(int inOrOut)
		{
			this.inOrOut = inOrOut;
		}
		
		@Override
		public void run()
		{
			try
			{
				String strUrl = "";
				
				if(inOrOut == 1)
				{
					strUrl = "https://app-host.example/memory/blacklist?phone=" + mEncodedUserPhone + "&security=" + MyAppSecurityUtil.createSecurityKey(mUserPhone) + "&type=" + 1 + "&obphone=" + encodedHomepagePhone;
				}
				else if(inOrOut == 0)
				{
					strUrl = "https://app-host.example/memory/blacklist?phone=" + mEncodedUserPhone + "&security=" + MyAppSecurityUtil.createSecurityKey(mUserPhone) + "&type=" + 2 + "&obphone=" + encodedHomepagePhone;
				}
				
				String resultJson = GetDataFromServer.getAesStringFromServer(strUrl);
				
				JSONObject mJSONObjectAll = new JSONObject(resultJson);
				JSONObject myResultObj = (JSONObject)mJSONObjectAll.get("blackList");

				String status = myResultObj.getString("status");
				
				if("7400".equals(status))
				{
					inMyBlackList = inOrOut;
					
					Message msg = new Message();
					msg.what = HF_HANDLE_BLACKLIST;
					msg.arg1 = inOrOut;				
					
					mHandler.sendMessage(msg);
					
					MyImageInfoHelper.setBlacklistInfo2Local(mActivity, mUserPhone, homepagePhone, inMyBlackList, IamInBlacklist);
				}
				else if("7406".equals(status))
				{
					Message msg = new Message();
					msg.what = HF_TOAST;
					msg.obj = "黑名单数量达到上限";
					
					mHandler.sendMessage(msg);
				}
			}
			catch(Exception e)
			{
				
			}
		}
	}
	
	/**
	 * The adapter calls this to follow, unfollow or chat from rows in the list. MyFollowListener
	 * is the implementation handed to it in showDialog.
	 */
	public interface FollowListener
	{
		void follow();
		void unfollow();
		void chat();
	}
	
	/**
	 * Sends follow (flag=2) or unfollow (flag=3) while holding the lock. On "1200" it updates
	 * follow and its cached copy before posting HF_CARE_SUCCESSFULLY, so careFinished can read the
	 * new state. "1210" posts the limit toast and other statuses post a failure. An exception
	 * posts nothing.
	 */
	private class CareOrCancelRunnable implements Runnable
	{
		private Boolean followOrNot;
		
		CareOrCancelRunnable(Boolean followOrNot)
		{
			this.followOrNot = followOrNot;
		}
		
		public void run()
		{
			if(acquireLock())
			{
				
				try
				{
					String strUrl;
					
					if(followOrNot)
					{
						strUrl = "https://app-host.example/memory/care?phone=" + mUserPhone + "&security=" + MyAppSecurityUtil.createSecurityKey(mUserPhone) + "&flag=2&carephone=" + homepagePhone;
					}
					else
					{
						strUrl = "https://app-host.example/memory/care?phone=" + mUserPhone + "&security=" + MyAppSecurityUtil.createSecurityKey(mUserPhone) + "&flag=3&carephone=" + homepagePhone;
					}
					
					String resultJson = GetDataFromServer.getAesStringFromServer(strUrl);
					
					JSONObject mJSONObjectAll = new JSONObject(resultJson);
					JSONObject myResultObj = (JSONObject)mJSONObjectAll.get("care");
					
					String status = myResultObj.getString("status");
					
					if ("1200".equals(status))
					{
						if(followOrNot)
						{
							follow = 1;
							MyImageInfoHelper.setFollowStatus(mActivity, mUserPhone, homepagePhone, 1);
						}
						else
						{
							follow = 0;
							MyImageInfoHelper.setFollowStatus(mActivity, mUserPhone, homepagePhone, 0);
						}
						
						mHandler.sendEmptyMessage(HF_CARE_SUCCESSFULLY);
					}
					else if("1210".equals(status))
					{
						mHandler.sendEmptyMessage(HF_CARE_LIMITED);
					}					
					else
					{
						mHandler.sendEmptyMessage(HF_CARE_FAILED);
					}			
				}
				catch(Exception e)
				{
					
				}
				finally
				{
					// Released in finally so that a failed or thrown request still lets the next
					// follow or unfollow run.
					lock = false;
				}
			}
		}
	}
	
	/**
	 * Runs on the main thread after a follow change, choosing its branch from the follow value the
	 * worker just set. Unfollow clears the local remark, decrements the header's fan count and
	 * tells mRemarkRefresh. Follow increments that count. Both then update userInfo. It needs the
	 * header at index 0 of the list.
	 */
	private void careFinished(boolean careSucceed)
	{
		try
		{
			if(careSucceed)
			{
				if(follow == 0)
				{
					MyToastUtil.showToast(mActivity, "取消关注成功", screenWidth);
					MyImageInfoHelper.setMyRemarkInfo2Local(mActivity, mUserPhone, homepagePhone, "");
					mActivity.refreshList1DataInfo();
					
					MyCommunityItemInfo info = mListVwData.get(0);
	        		info.setRemark("");
	        		info.modifyCareMeCount(-1);
	        		info.setBeFollowedStatus(follow);
	        		
	        		mLstVwAdapter.setIsFromCareList(false);
	        		mLstVwAdapter.notifyDataSetChanged();
					
					if(mRemarkRefresh != null)
					{
						mRemarkRefresh.refresh("");
					}
					
					userInfo.setIsInMyCareList(false);
					userInfo.setRemark("");
				}
				else if(follow == 1)
				{
					MyToastUtil.showToast(mActivity, "关注成功", screenWidth);
					
					MyCommunityItemInfo info = mListVwData.get(0);
	        		info.setRemark("");
	        		info.modifyCareMeCount(1);
	        		info.setBeFollowedStatus(follow);
					
					mLstVwAdapter.setIsFromCareList(true);
					mLstVwAdapter.notifyDataSetChanged();
					
					userInfo.setIsInMyCareList(true);
					userInfo.setRemark("");
				}
				
				// With network, the activity's data is refreshed, and the list that opened this
				// homepage is reloaded according to userInfoListflag. For example, flag 3 (contact
				// list) calls mRefreshContactList.
				if(MyNetWorkUtil.isNetworkAvailable(mActivity))
				{
					mActivity.refreshData2(false, 0);
				
					switch(userInfoListflag)
	        		{
	        			case UserHomepageDialog.FLAG_FANS_AND_BE_TOTALLY_LIKED_RANKING:
	        			{
	        				if(mRefreshFansRanking != null)
	        				{
	        					mRefreshFansRanking.refresh();
	        				}
	        				
	        				break;
	        			}
	        			case UserHomepageDialog.FLAG_PHONE_CONTACT_LIST:
	        			{
	        				if(mRefreshContactList != null)
	        				{
	        					mRefreshContactList.refresh();
	        				}
	        				
	        				break;
	        			}
	        			case UserHomepageDialog.FLAG_FRIEND_LIST:
	        			{
	        				if(mRefreshMutualFansList != null)
	        				{
	        					mRefreshMutualFansList.refresh();
	        				}
	        				
	        				break;
	        			}
	        			default:
	        			{
	        				break;
	        			}
	        		}
				}
			}
			else
			{
	        	MyToastUtil.showToast(mActivity, "请求不成功", screenWidth);
	        }
		}
		catch(Exception e)
		{
			
		}		
	}
	
	/**
	 * A synchronized test-and-set. The first caller gets true and later callers get false until
	 * the runnable clears lock. Because lock is volatile, that clear is seen without locking.
	 */
	private synchronized boolean acquireLock()
	{
		if(lock)
		{
			return false;
		}
		lock = true;
		return true;
	}
	
	private class MyCareListener implements View.OnClickListener
	{		
		@Override
		public void onClick(View v)
		{			
		}
	}
		
	private class MyChatListener implements View.OnClickListener
	{		
		@Override
		public void onClick(View v)
		{
			clickChatBtn();
		}
	}
	
	/**
	 * If the homepage was opened from the chat dialog, dismissing returns there. Otherwise it
	 * takes the activity's chat dialog; if that dialog is already open, it is closed without
	 * animation and reopened through mHandler.post, so the dismissal completes before the new
	 * showing.
	 */
	private void clickChatBtn()
	{
		try
		{
			if(userInfoListflag == UserHomepageDialog.FLAG_CHAT_DIALOG)
			{
				mDialog.dismiss();
			}
			else
			{
				final ChatDialog mChatDialog = mActivity.getChatDialog(false);
				
				if(mChatDialog.isShowing())
				{
					mChatDialog.dismissDialogWithOutAnim();
					
					mHandler.post(new Runnable()
					{					    
				        @Override
				        public void run()
				        {
				        	showChatDialog(mChatDialog);
				        }
				    });
				}
				else
				{
					showChatDialog(mChatDialog);
				}
			}			
		}
		catch(Exception e)
		{
			
		}
	}
	
	/**
	 * Opens chat for this user and slides the homepage content and title out to the left.
	 * SubViewDismissListener reverses this when chat closes.
	 */
	private void showChatDialog(ChatDialog mChatDialog)
	{
		try
		{
			mChatDialog.setEnterFromUserHome(true);
			mChatDialog.setDismissListener(new SubViewDismissListener());
			mChatDialog.showDialog(this.userInfo);
			
			if(mainLyt != null && innerTitleLyt != null)
			{
				Animation mAnimLeftOut = AnimationUtils.loadAnimation(mActivity, R.anim.subview_left_out);
				mainLyt.startAnimation(mAnimLeftOut);
				
				innerTitleLyt.setVisibility(View.INVISIBLE);
				Animation mAnimTitleLeftOut = AnimationUtils.loadAnimation(mActivity, R.anim.title_left_out);
				innerTitleLyt.startAnimation(mAnimTitleLeftOut);
			}
		}
		catch(Exception e)
		{
			
		}
	}
	
	/**
	 * Clears the left-out animations before starting the left-in ones, so the content and title
	 * return to view.
	 */
	private class SubViewDismissListener implements AboutAppDialog.MySubViewDialogDismissListener
	{
		@Override
		public void onDismiss()
		{
			if(mainLyt != null && innerTitleLyt != null)
			{
				mainLyt.clearAnimation();
				innerTitleLyt.clearAnimation();
				
				Animation mAnimLeftIn = AnimationUtils.loadAnimation(mActivity, R.anim.subview_left_in);
				mainLyt.startAnimation(mAnimLeftIn);
				
				innerTitleLyt.setVisibility(View.VISIBLE);
				Animation mAnimTitleLeftIn = AnimationUtils.loadAnimation(mActivity, R.anim.title_left_in);
				innerTitleLyt.startAnimation(mAnimTitleLeftIn);
			}			
		}
	}
	
	/**
	 * The adapter asks for a reload: a server fetch starts if the network is available.
	 * notifyDataSetChanged redraws the current data at once, and the rebuilt list arrives later
	 * through HF_REFRESH_LISTVIEW.
	 */
	private class MyRefreshHomepageListener implements SubViewHomepage.RefreshHomepageListener
	{
		@Override
		public void refresh()
		{	
			try
			{				
				if (MyNetWorkUtil.isNetworkAvailable(mActivity))
		  		{
					new Thread(new GetUsrImgInfoFromSvrRunnable("thisyear", true)).start();
		  		}
				
				mLstVwAdapter.notifyDataSetChanged();
			}
			catch(Exception e)
			{
				
			}
		}
	}
	
	
	/**
	 * Does not open the sheet directly. It first asks the server for the current blacklist state,
	 * and the sheet appears only if that query succeeds.
	 */
	private class ExtraListener implements View.OnClickListener
	{	
		@Override
		public void onClick(View v)
		{
			try
			{
				new Thread(new CheckBlacklistRunnable()).start();
			}
			catch(Exception e)
			{
				
			}
		}
	}
	
	//查询黑名单
	private class CheckBlacklistRunnable implements Runnable
	{		
		@Override
		public void run()
		{								
			try
			{
				String strUrl;
	       		
				strUrl = "https://app-host.example/memory/blacklist?phone=" + mEncodedUserPhone + "&security=" + MyAppSecurityUtil.createSecurityKey(mUserPhone) + "&type=" + 4 + "&obphone=" + encodedHomepagePhone;
	        
	       		String result = GetDataFromServer.getAesStringFromServer(strUrl);
	       		
				JSONObject mJSONObjectAll = new JSONObject(result);
				JSONObject mJSONObjectResult = (JSONObject)mJSONObjectAll.get("blackList");
				
				String status = mJSONObjectResult.getString("status");
				
				if ("7400".equals(status))
				{
					Message msg = new Message();
					msg.what = HF_SHOW_EXTRA_OPTION;
					
					inMyBlackList = mJSONObjectResult.getInt("inMyBlackList");
					IamInBlacklist = mJSONObjectResult.getInt("IamInBlacklist");
					
					MyImageInfoHelper.setBlacklistInfo2Local(mActivity, mUserPhone, homepagePhone, inMyBlackList, IamInBlacklist);
					
					mHandler.sendMessage(msg);
				}
			}
			catch(Exception e)
			{
				
			}					  				
		}
	}
	
	/**
	 * Opens the activity's album picker for image processing.
	 */
	private class ShareImgListener implements View.OnClickListener
	{		
		@Override
		public void onClick(View v)
		{				        		
			mActivity.openAlumForImgProcess();			
		}
	}
	
	/**
	 * Dismisses the dialog, which runs MyDismissListener exactly as a back press or outside tap
	 * would.
	 */
	private class MyBackListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			try
			{
				mDialog.dismiss();
			}
			catch(Exception e)
			{
				
			}
		}
	}
	
	private class MyFollowListener implements UserHomepageDialog.FollowListener
	{
		@Override
		public void follow()
		{
			if (MyNetWorkUtil.isNetworkAvailable(mActivity))
			{
				new Thread(new CareOrCancelRunnable(true)).start();
			}
		}	
		
		@Override
		public void unfollow()
		{
			if (MyNetWorkUtil.isNetworkAvailable(mActivity))
			{
				new Thread(new CareOrCancelRunnable(false)).start();
			}
		}
		
		@Override
		public void chat()
		{
			clickChatBtn();
		}
	}
	
	//取消关注事件
	private class UnfollowListener implements View.OnClickListener
	{
		private Dialog mDialog;
		
		UnfollowListener(Dialog mDialog)
		{
			this.mDialog = mDialog;
		}
		
		@Override
		public void onClick(View v)
		{
			try
			{
				if(MyNetWorkUtil.isNetworkAvailable(mActivity))
				{
					new Thread(new CareOrCancelRunnable(false)).start();
					mDialog.dismiss();
				}
			}
			catch(Exception e)
			{
				
			}
		}
	}
	
	/**
	 * Records the activity's system UI flags so dismissal can restore them. It must be called
	 * before the dialog is dismissed.
	 */
	public void setOriginalSystemUiVisibility(int systemUiVisibility)
	{
		originalSystemUiVisibility = systemUiVisibility;
		refreshOriginalSystemUiVisibility = true;
	}		
	
	private class ResetListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			new Thread(new ResetIconRunnable()).start();
		}		
	}
	
	/**
	 * Sends a reset request for the homepage owner's icon, using a key built from the owner's
	 * phone. A toast is posted only when the raw response equals "s".
	 */
	private class ResetIconRunnable implements Runnable
	{	
		@Override
		public void run()
		{
			try
			{
				String strUrl;
				
				strUrl = "https://app-host.example/memory/reset_info?phone=" + homepagePhone + "&security=" + MyAppSecurityUtil.createResetInfoSecurityKey(homepagePhone) + "&flag=1";
				String result = GetDataFromServer.getAesStringFromServer(strUrl);
				
				if("s".equals(result))
				{
					Message msg = new Message();
					msg.what = HF_TOAST;
					msg.obj = "reset icon successfully";
					
					mHandler.sendMessage(msg);
				}
			}
			catch(Exception e)
			{
				
			}
		}
	}
	
	/**
	 * Receives true if the viewer follows the user when the dialog closes and false if not. It is
	 * not called while follow is still unknown.
	 */
	public interface MyHomePageDialogDismissListener
	{
		void onDismiss(boolean careFlag);
	}
	
	private MyHomePageDialogDismissListener mDismissListener = null;
	
	public void setDismissListener(MyHomePageDialogDismissListener mDismissListener)
	{
		this.mDismissListener = mDismissListener;
	}
	
	/**
	 * Passed to the adapter during showDialog, so its setter must be called before showDialog.
	 */
	private SubViewUsrList.RefreshBeLikedCountList mRefreshBeLikedCountList = null;
	
	public void setRefreshBeLikedCountList(SubViewUsrList.RefreshBeLikedCountList mRefreshBeLikedCountList)
	{
		this.mRefreshBeLikedCountList = mRefreshBeLikedCountList;
	}
	
	public void setRefreshBlackList(SubViewUsrList.RefreshBlackList mRefreshBlackList)
	{
		this.mRefreshBlackList = mRefreshBlackList;
	}
	
	public void setRefreshMutualFansList(SubViewUsrList.RefreshMutualFansList mRefreshMutualFansList)
	{
		this.mRefreshMutualFansList = mRefreshMutualFansList;
	}
	
	public void setRefreshFansRanking(SubViewUsrList.RefreshFansRanking mRefreshFansRanking)
	{
		this.mRefreshFansRanking = mRefreshFansRanking;
	}
	
	public void setRefreshContactList(SubViewUsrList.RefreshContactList mRefreshContactList)
	{
		this.mRefreshContactList = mRefreshContactList;
	}
	
	/**
	 * true gives the white-on-blue follow style, false the grey unfollow style.
	 */
	private void setCareBtnStyle(boolean isCareStyle)
	{
		if(isCareStyle)
		{
			careBtn.setTextColor(0xFFffffff);
			careBtn.setBackgroundResource(R.drawable.community_homepage_care_blue_btn_bg);
			careBtn.setText("关注");		
		}
		else
		{
			careBtn.setTextColor(0xFF999999);
			careBtn.setBackgroundResource(R.drawable.community_homepage_care_btn_bg);
			careBtn.setText("取消关注");
		}
	}
	
	private void showCareBtn()
	{
	}
		
	/**
	 * Asks the server (flag=5) whether each user follows the other. An empty response is skipped
	 * before parsing. On "1200" the two values go into arg1 and arg2 of an HF_SHOW_CARE_BTN
	 * message.
	 */
	private class GetCareInfoFromSvrRunnable implements Runnable
	{		
		@Override
		public void run()
		{								
			try
			{
				String strUrl;	
	       			       		
	       		strUrl = "https://app-host.example/memory/care?phone=" + mUserPhone + "&security=" + MyAppSecurityUtil.createSecurityKey(mUserPhone) + "&flag=5&carephone=" + homepagePhone;
	        
	       		String resultJson = GetDataFromServer.getAesStringFromServer(strUrl);
	       		
	       		if (!resultJson.isEmpty())
				{
	       			JSONObject mJSONObjectAll = new JSONObject(resultJson);
					JSONObject mJSONObjectResult = (JSONObject)mJSONObjectAll.get("care");
	       			
					String status = mJSONObjectResult.getString("status");
					
					if ("1200".equals(status))
					{
						Message msg = new Message();
						msg.arg1 = mJSONObjectResult.getInt("isInMyCareList");
						msg.arg2 = mJSONObjectResult.getInt("isInMyFansList");
						msg.what = HF_SHOW_CARE_BTN;
						
						mHandler.sendMessage(msg);
					}
				}				
			}
			catch(Exception e)
			{
				
			}					  				
		}
	}
	
	/**
	 * Starts the background fetch only when the network is available. Offline, whatever
	 * refreshListView has shown stays as it is.
	 */
	private void fillData()
	{		
		if(MyNetWorkUtil.isNetworkAvailable(mActivity))
		{
			new Thread(new GetUsrImgInfoFromSvrRunnable("thisyear", true)).start();
			
			if(!homepagePhone.equals(mUserPhone))
			{
				showCareBtn();
			}	
		}
	}
	
	private class GetUsrImgInfoFromSvrRunnable implements Runnable
	{
		private String year;
		private boolean isHead;
		
		GetUsrImgInfoFromSvrRunnable(String year, boolean isHead)
		{
			this.year = year;
			this.isHead = isHead;
		}
		
		@Override
		public void run()
		{
			try
			{
				getImgInfoFromSvr(this.year, this.isHead);
			}
			catch(Exception e)
			{
				
			}
			
		}		
	}
	
	/**
	 * Fetches the profile and image list for homepagePhone. It updates follow and blacklist state,
	 * writes a bundle with the same keys refreshListView reads into the local cache, and stores
	 * the parsed images. Then it posts HF_REFRESH_LISTVIEW so the main thread rebuilds the list
	 * from that cache. Any exception or OutOfMemoryError is swallowed, and runningGetInfo is reset
	 * in finally.
	 */
	private void getImgInfoFromSvr(String year, boolean isHead) throws Exception
	{
		try
        {
			runningGetInfo = true;
			
			long startTs = System.currentTimeMillis();
			
			if(isHead)
			{
				Bundle localBundle = MyImageInfoHelper.getMyUserInfoFromLocal(mActivity, mUserPhone, homepagePhone);
				localBundle.getInt("flag");
			}
			
			int flag = 0;
			
			String strUrl = "https://app-host.example/memory/get_image_info?phone=" + mUserPhone + "&security=" + MyAppSecurityUtil.createSecurityKey(mUserPhone) + "&obphone=" + homepagePhone + "&year=" + year + "&flag=" + flag + "&version=162&imgtype=" + imgType + "&from=2&video=1&decode=1";
	       		
       		String result = GetDataFromServer.getAesStringFromServer(strUrl);
       		
       		// Cleared as soon as the response arrives, so showDialog is blocked only during the
       		// network wait and not during parsing.
       		runningGetInfo = false;
       		
       		// A response longer than five characters is treated as JSON data. Shorter responses
       		// are status codes such as "4010", which are handled below.
       		if (result.length() > 5)
			{
				JSONObject mJSONObjectResult = new JSONObject(result);
				JSONObject mJSONObjectAll = (JSONObject)mJSONObjectResult.get(homepagePhone);
				JSONObject mJSONObjectParam = (JSONObject)mJSONObjectAll.get("param");
					 
				JSONArray mJsonArraySbtt = (JSONArray)mJSONObjectAll.get("sbtts");
				
				follow = mJSONObjectAll.getInt("follow");
				
				String yearInDB = mJSONObjectParam.getString("year");
				
				int flagInDB = mJSONObjectParam.getInt("flag");
				String nicknameInDB = mJSONObjectParam.getString("nickname");
				
				String iconUrl = mJSONObjectParam.getString("iconUrl");
				String iconName = mJSONObjectParam.getString("iconName");
				int questionCount = mJSONObjectParam.getInt("questionCount");
				boolean teenager = mJSONObjectParam.getBoolean("teenager");
				
				inMyBlackList = mJSONObjectParam.getInt("inMyBlackList");
				IamInBlacklist = mJSONObjectParam.getInt("IamInBlacklist");
				int mutualCount = mJSONObjectParam.getInt("mutualCount");
				
				int beClear = mJSONObjectParam.getInt("beCleared");
				// Stores whether the account has been cleared. refreshListView reads this flag to
				// drop entrance rows and marks the header as cleared.
				MyImageInfoHelper.setClearFlag(mActivity, homepagePhone, beClear == 1);
				
				userInfo.setIconUrl(iconUrl);
				userInfo.setIconName(iconName);
				
				String province = mJSONObjectParam.getString("province");
				String city = mJSONObjectParam.getString("city");
				String idCardNum = mJSONObjectParam.getString("idCardNum");
				int iCare = mJSONObjectParam.getInt("iCareCount");
				int careMe = mJSONObjectParam.getInt("careMeCount");
				int workCount = mJSONObjectParam.getInt("workCount");
				int img1Count = mJSONObjectParam.getInt("img1Count");
				int img2Count = mJSONObjectParam.getInt("img2Count");
				int giveReward = mJSONObjectParam.getInt("giveReward");
				String introduce = mJSONObjectParam.getString("introduce");
				float money = (float)mJSONObjectParam.getDouble("money");
				int beLikeCount = mJSONObjectParam.getInt("beLikeCount");
				int imgBeLikeCount = mJSONObjectParam.getInt("imgBeLikeCount");
				
				int searchByPhone = mJSONObjectParam.getInt("searchByPhone");
    			int showInMap = mJSONObjectParam.getInt("showInMap");
    			
    			int impressionCount = mJSONObjectParam.getInt("impressionCount");
    			
    			String sex = mJSONObjectParam.getString("sex");
    			
    			int wishListCount = mJSONObjectParam.getInt("wishListCount");
    			
    			int ifVerify = mJSONObjectParam.getInt("ifVerify");
    			
    			String usrTag = mJSONObjectParam.getString("usrTag");
    			
    			String ipRegion = mJSONObjectParam.getString("ipRegion");
    			
    			String myUsrPoiIdGaode = mJSONObjectParam.getString("usrPoiIdGaode");
    			
    			activityFlag = mJSONObjectParam.getInt("activityFlag") == 1;
    			
    			JSONArray groupList = mJSONObjectParam.getJSONArray("usrChatGroupList");				
				ArrayList<GroupInfo> usrGroupList = new ArrayList<GroupInfo>();				
				for(int i = 0; i < groupList.length(); i++)
				{
					try
					{
						JSONObject jo = groupList.getJSONObject(i);
						
						GroupInfo mGroupInfo = new GroupInfo(jo.getString("usrGroupEventId"), jo.getString("usrGroupName"), jo.getInt("usrGroupMemberCount"));
						usrGroupList.add(mGroupInfo);
					}
					catch(Exception e)
					{
						
					}
				}
				
				Bundle b = new Bundle();
				
    			b.putBoolean("isEmpty", false);
    			
    			// Uses this.imgType because the item loop below declares a local imgType for each
    			// image. The year goes under "year", "year1" or "year2" depending on mode.
    			switch(this.imgType)
    			{
    				case 0:
    				{
    					b.putString("year", yearInDB);
    					break;
    				}
    				case 1:
    				{
    					b.putString("year1", yearInDB);
    					break;
    				}
    				case 2:
    				{
    					b.putString("year2", yearInDB);
    					break;
    				}
    				default:
    				{
    					b.putString("year", yearInDB);
    					break;
    				}    				
    			}
    			
    			b.putInt("flag", flagInDB);
    			b.putString("nickname", nicknameInDB);
    			// The remark comes from the viewer's local store, not the server, so a refresh
    			// keeps the viewer's own note.
    			b.putString("remark", MyImageInfoHelper.getMyRemarkInfoFromLocal(mActivity, mUserPhone, homepagePhone));
    			b.putString("iconUrl", iconUrl);
    			b.putString("iconName", iconName);    			
    			b.putString("province", province);
    			b.putString("city", city);
    			b.putInt("iCareCount", iCare);
    			b.putInt("careMeCount", careMe);
    			b.putInt("workCount", workCount);
    			b.putBoolean("teenager", teenager);
    			b.putInt("img1Count", img1Count);
    			b.putInt("img2Count", img2Count);
    			b.putInt("questionCount", questionCount);
    			b.putString("idCardNum", idCardNum);
    			b.putString("introduce", introduce);
    			b.putFloat("money", money);
    			b.putInt("beLikeCount", beLikeCount);
    			b.putInt("imgBeLikeCount", imgBeLikeCount);
    			b.putInt("searchByPhone", searchByPhone);
    			b.putInt("showInMap", showInMap);
    			b.putInt("impressionCount", impressionCount);
    			b.putString("sex", sex);
    			b.putInt("giveReward", giveReward);
    			b.putInt("wishListCount", wishListCount);
    			b.putInt("ifVerify", ifVerify);
    			b.putString("usrTag", usrTag);
    			
    			b.putInt("inMyBlackList", inMyBlackList);
    			b.putInt("IamInBlacklist", IamInBlacklist);
    			
    			b.putString("ipRegion", ipRegion);
    			b.putString("usrPoiIdGaode", myUsrPoiIdGaode);
    			
    			b.putInt("followStatus", follow);
    			
    			b.putInt("mutualCount", mutualCount);
				
    			// The group list is persisted alongside the bundle, and refreshListView reads it
    			// back through the indexed usrGroup keys.
    			MyImageInfoHelper.setMyUserInfo2Local(mActivity, b, mUserPhone, homepagePhone, usrGroupList);
    			
    			ArrayList<MyCommunityItemInfo> list = new ArrayList<MyCommunityItemInfo>();
    			
    			// Each entry becomes a type-1 item. The main image is always first, then each
    			// non-empty extra name or URL is added, so a list holds 1 to 9 entries. Names and
    			// URLs are filtered separately. For example, two non-empty extra names give 3
    			// names.
    			for (int i = 0; i < mJsonArraySbtt.length(); i++)
    			{
    				JSONObject jo = (JSONObject)mJsonArraySbtt.get(i);

    				String urlStr = jo.getString("imageUrl");
    				int imgType = jo.getInt("type");
    				int date = jo.getInt("recUploadImgDate");
    				String time = jo.getString("recUploadImgTime");
    				String imgNameStr = jo.getString("imageName");
    				
    				String comment = jo.getString("comment");
    				String c1 = jo.getString("sbttC1");
    				String e1 = jo.getString("sbttE1");
    				String c2 = jo.getString("sbttC2");
    				String e2 = jo.getString("sbttE2");
    				String c3 = jo.getString("sbttC3");
    				String e3 = jo.getString("sbttE3");
    				
    				String reference = jo.getString("refer");
    				
    				String address = jo.getString("address");
    				
    				int reward = jo.getInt("reward");
    				
    				int openCount = jo.getInt("openCount");
    				
    				String imgPoiIdGaode = jo.getString("poiGaode");
    				
    				String extraImgName0 = jo.getString("extraImgName0");
    				String extraImgName1 = jo.getString("extraImgName1");
    				String extraImgName2 = jo.getString("extraImgName2");
    				String extraImgName3 = jo.getString("extraImgName3");
    				String extraImgName4 = jo.getString("extraImgName4");
    				String extraImgName5 = jo.getString("extraImgName5");
    				String extraImgName6 = jo.getString("extraImgName6");
    				String extraImgName7 = jo.getString("extraImgName7");
    				
    				String extraImgUrl0 = jo.getString("extraImgUrl0");
    				String extraImgUrl1 = jo.getString("extraImgUrl1");
    				String extraImgUrl2 = jo.getString("extraImgUrl2");
    				String extraImgUrl3 = jo.getString("extraImgUrl3");
    				String extraImgUrl4 = jo.getString("extraImgUrl4");
    				String extraImgUrl5 = jo.getString("extraImgUrl5");
    				String extraImgUrl6 = jo.getString("extraImgUrl6");
    				String extraImgUrl7 = jo.getString("extraImgUrl7");
    				
    				boolean allowDownload = jo.getBoolean("allowDownload");
    				
    				String topic0 = jo.getString("topic0");
    				
    				ArrayList<String> imgNameList = new ArrayList<String>();
    				ArrayList<String> imgUrlList = new ArrayList<String>();
    				
    				imgNameList.add(imgNameStr);
    				imgUrlList.add(urlStr);
    				
    				if(!extraImgName0.isEmpty())
    				{
    					imgNameList.add(extraImgName0);
    				}
    				
    				if(!extraImgName1.isEmpty())
    				{
    					imgNameList.add(extraImgName1);
    				}
    				
    				if(!extraImgName2.isEmpty())
    				{
    					imgNameList.add(extraImgName2);
    				}
    				
    				if(!extraImgName3.isEmpty())
    				{
    					imgNameList.add(extraImgName3);
    				}
    				
    				if(!extraImgName4.isEmpty())
    				{
    					imgNameList.add(extraImgName4);
    				}
    				
    				if(!extraImgName5.isEmpty())
    				{
    					imgNameList.add(extraImgName5);
    				}
    				
    				if(!extraImgName6.isEmpty())
    				{
    					imgNameList.add(extraImgName6);
    				}
    				
    				if(!extraImgName7.isEmpty())
    				{
    					imgNameList.add(extraImgName7);
    				}
    				
    				if(!extraImgUrl0.isEmpty())
    				{
    					imgUrlList.add(extraImgUrl0);
    				}
    				
    				if(!extraImgUrl1.isEmpty())
    				{
    					imgUrlList.add(extraImgUrl1);
    				}
    				
    				if(!extraImgUrl2.isEmpty())
    				{
    					imgUrlList.add(extraImgUrl2);
    				}
    				
    				if(!extraImgUrl3.isEmpty())
    				{
    					imgUrlList.add(extraImgUrl3);
    				}
    				
    				if(!extraImgUrl4.isEmpty())
    				{
    					imgUrlList.add(extraImgUrl4);
    				}
    				
    				if(!extraImgUrl5.isEmpty())
    				{
    					imgUrlList.add(extraImgUrl5);
    				}
    				
    				if(!extraImgUrl6.isEmpty())
    				{
    					imgUrlList.add(extraImgUrl6);
    				}
    				
    				if(!extraImgUrl7.isEmpty())
    				{
    					imgUrlList.add(extraImgUrl7);
    				}
    				
    				// Holds the three caption pairs plus the reference text for one image.
    				MySubTitle mMySubTitle = new MySubTitle(0,0,0,c1,e1,c2,e2,c3,e3,reference);
    				MyCommunityItemInfo mMyCommunityItemInfo = new MyCommunityItemInfo(homepagePhone,1,urlStr,imgNameStr,"","","",mMySubTitle,date);					    				
    				
    				mMyCommunityItemInfo.setTime(time);
    				
    				mMyCommunityItemInfo.setLikeCount(jo.getInt("likeCount"));
    				
    				mMyCommunityItemInfo.setDiscussCount(jo.getInt("discussCount"));
    				
    				mMyCommunityItemInfo.setDecodedComment(comment);
    				
    				mMyCommunityItemInfo.setImgType(imgType);
    				
    				mMyCommunityItemInfo.setAddress(address);
    				
    				mMyCommunityItemInfo.setFirstAuthor(jo.getString("firstAuthor"));
    				
    				mMyCommunityItemInfo.setImgReward(reward);
    				mMyCommunityItemInfo.setOpenCount(openCount);
    				
    				mMyCommunityItemInfo.setPoiIdGaode(imgPoiIdGaode);
    				
    				mMyCommunityItemInfo.setImgNameList(imgNameList);
    				mMyCommunityItemInfo.setImgUrlList(imgUrlList);
    				
    				mMyCommunityItemInfo.setAllowDownload(allowDownload);
    				
    				mMyCommunityItemInfo.setTopic0(topic0);
    				
    				list.add(mMyCommunityItemInfo);
    			}
    			
    			// A head load replaces the stored list, and any other load appends to it. Profile
    			// mode 0 is stored under type 2, the same slot as image mode 2.
    			if(isHead)
				{
    				MyImageInfoHelper.setMyImageInfo2Local(mActivity, list, homepagePhone, this.imgType == 0 ? 2 : this.imgType);
				}
				else
				{
					MyImageInfoHelper.addMyImageInfo2Local(mActivity, list, homepagePhone, this.imgType == 0 ? 2 : this.imgType);
				}
				
				long endTs = System.currentTimeMillis();
				
				//keep a minimum delay before refreshing when local data is already shown
				if(!isEmpty && endTs - startTs < 753L)
				{
					try
					{						
						Thread.sleep(753L - (endTs - startTs));
					}
					catch(Exception e)
					{
						
					}
				}
				
				Message msg = new Message();
				msg.what = HF_REFRESH_LISTVIEW;
				msg.arg1 = 1;
				
				mHandler.sendMessage(msg);
				
				// After the rebuild is queued, a cleared account also gets a toast.
				if(beClear == 1)
				{
					Message msg1 = new Message();
					msg1.what = HF_TOAST;
					msg1.obj = mActivity.getString(R.string.target_account_be_cleared);
					
					mHandler.sendMessage(msg1);
				}
			}
			
			// A "4010" response only stops the title spinner, and the list stays as it is.
			if(result.equals("4010"))
			{
				Message msg = new Message();
				msg.what = HF_REFRESH_LISTVIEW;
				msg.arg1 = 2;
				
				mHandler.sendMessage(msg);
			}        						
        }
        catch(OutOfMemoryError OOM)
        {
        	
        }
        catch(Exception e)
        {
        	
        }
        finally
        {
        	runningGetInfo = false;
        }
	}
	
	/**
	 * An immutable record of one chat group: event id, name and member count. It is built from the
	 * cached indexed keys or from the server's usrChatGroupList.
	 */
	public static class GroupInfo
	{
		private String eventId;
		private String name;
		private int count;
		
		public GroupInfo(String eventId, String name, int count)
		{
			this.eventId = eventId;
			this.name = name;
			this.count = count;
		}
		
		public String getEventId()
		{
			return eventId;
		}
		
		public String getGroupName()
		{
			return name;
		}
		
		public int getUsrCount()
		{
			return count;
		}
	}
	
	private class MyOnScrollListener implements AbsListView.OnScrollListener
	{
		private int previousFirstVisibleItem = 0;
		private int previousLastVisibleItem = 0;
		private int speedLast = 0;
		private int speedFirst = 0;
		private long previousEventTimeFirst = 0;
		private long previousEventTimeLast = 0;
		
		private int firstViewTop = 0;
		private int secondViewTop = 0;
		private int lastViewBottom = 0;
		private int secondlastViewBottom = 0;
		
	    @Override
	    public void onScrollStateChanged(AbsListView view, int scrollState) 
	    {
	    	
	    }
	    
	    
	    @Override
	    public void onScroll(AbsListView listView, final int firstVisibleItem, final int visibleItemCount, final int totalItemCount)
	    {
	    	
	    }
	}
	
	/**
	 * If the title has no icon yet, a tap reloads the icon name and URL from the cache and fetches
	 * the icon. Once an icon is shown, a tap opens UsrInfoDialog with the remark, province and
	 * city from header item 0.
	 */
	private class MyTitleIconListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			if(userIconTitleImgvw.getDrawable() == null)
			{
				Bundle b = MyImageInfoHelper.getMyUserInfoFromLocal(mActivity, mUserPhone, homepagePhone);
				
				String iconUrl = b.getString("iconUrl");				
				userIconNameInTitle = b.getString("iconName");
				
				new Thread(new GetTitleIconRunnable(iconUrl, userIconNameInTitle)).start();
			}
			else
			{
				UsrInfoDialog mUsrInfoDialog = new UsrInfoDialog(mActivity, homepagePhone, 10,mListVwData.get(0).getRemark(), 0);			
				mUsrInfoDialog.setProvinceAndCity(mListVwData.get(0).getProvince(),mListVwData.get(0).getCity());
				mUsrInfoDialog.showDialog();
			}
		}
	}
	
	/**
	 * Mode 1 shows the list, or an empty-state or no-network hint, then tries to open the window.
	 * Mode 2 starts the title spinner. Mode 3 shows the no-network hint with a retry button.
	 */
	private void showView(int flag)
	{
		switch(flag)
  		{
  			case 1:
  			{				
  				if(mListVwData.size() > 0)
  				{
  					ViewAnimUtil.showAfterLoadingHide(mPullLyt, 358, 0);
  					noNetHintLyt.setVisibility(View.INVISIBLE);
  				}
  				else
  				{
  					if(MyNetWorkUtil.isNetworkAvailable(mActivity))
					{
	  					// Places the hint 37% of the way down the area below the title. With
	  					// height 2340, title 150 and margin 72, the top margin is 783 (783.66
	  					// truncated).
	  					int noNetHintLytH = (int)((screenHeight - titleH - titleMarginTop) * 0.37f);					
	  					ViewGroup.MarginLayoutParams noNetHintLytParam = (ViewGroup.MarginLayoutParams)noNetHintLyt.getLayoutParams();
	  					noNetHintLytParam.setMargins(0, noNetHintLytH, 0, 0);
	  					noNetHintLyt.setLayoutParams(noNetHintLytParam);
	  					
	  					noNetHintLyt.setVisibility(View.VISIBLE);
	  					mPullLyt.setVisibility(View.INVISIBLE);
	  					
						// Image modes with no images swap the refresh image for a larger create
						// image (0.37 of the width), hide the button and show the no-content text.
						if(imgType == 1 || imgType == 2)
						{
							mNoNetHintImgVw.setImageResource(R.drawable.go_to_create);
							
							int mNoNetHintImgVwL = (int)(screenWidth * 0.37f);
							
							ViewGroup.MarginLayoutParams mNoNetHintImgVwParams = (ViewGroup.MarginLayoutParams)mNoNetHintImgVw.getLayoutParams();
							mNoNetHintImgVwParams.width = mNoNetHintImgVwL;
							mNoNetHintImgVwParams.height = mNoNetHintImgVwL;		
							mNoNetHintImgVw.setLayoutParams(mNoNetHintImgVwParams);
							mNoNetHintImgVw.setAlpha(0.75f);
							
							mNoNetHintBtn.setVisibility(View.GONE);
							mNoNetHintTxt1.setVisibility(View.VISIBLE);
							mNoNetHintTxt1.setText(mActivity.getString(R.string.no_content));							
														
							mNoNetHintTxt1.setPadding(0, (int)(screenWidth * 0.035f), 0, (int)(screenWidth * 0.000f));
						}
					}
  					else
  					{
  						// Offline with an empty list, the no-network hint is shown. showDialogAnim
  						// still runs afterwards, but it shows nothing while isEmpty is true.
  						showView(3);
  					}
  				}
  				
  				showDialogAnim();
  				
  				break;
  			}
  			case 2:
  			{
  				ViewAnimUtil.startLoading(mActivity, refreshFlag);
  				
  				break;
  			}
  			case 3:
  			{
  				int noNetHintLytH = (int)((screenHeight - titleH - titleMarginTop) * 0.37f);					
				ViewGroup.MarginLayoutParams noNetHintLytParam = (ViewGroup.MarginLayoutParams)noNetHintLyt.getLayoutParams();
				noNetHintLytParam.setMargins(0, noNetHintLytH, 0, 0);
				noNetHintLyt.setLayoutParams(noNetHintLytParam);
				
  				mNoNetHintTxt1.setText(mActivity.getString(R.string.network_unusable));
  				mNoNetHintImgVw.setImageResource(R.drawable.community_refresh);
  				mNoNetHintBtn.setText(mActivity.getString(R.string.click_refresh));
  				
  				noNetHintLyt.setVisibility(View.VISIBLE);
  				
  				RefreshListener mRefreshListener = new RefreshListener();
  				mNoNetHintBtn.setOnClickListener(mRefreshListener);
  				
  				mPullLyt.setVisibility(View.INVISIBLE);
  				
  				ViewAnimUtil.hideLoading(refreshFlag, 188);
  				
  				int mNoNetHintImgVwL = (int)(screenWidth * 0.30f);
				
				ViewGroup.MarginLayoutParams mNoNetHintImgVwParams = (ViewGroup.MarginLayoutParams)mNoNetHintImgVw.getLayoutParams();
				mNoNetHintImgVwParams.width = mNoNetHintImgVwL;
				mNoNetHintImgVwParams.height = mNoNetHintImgVwL;		
				mNoNetHintImgVw.setLayoutParams(mNoNetHintImgVwParams);
				mNoNetHintImgVw.setAlpha(0.75f);
				
				mNoNetHintTxt1.setPadding(0, (int)(screenWidth * 0.01f), 0, 0);
  				
  				break;
  			}
  			
  			default:
  			{
  				break;
  			}
  		}
	}
	
	/**
	 * Retries the server fetch. On success the handler rebuilds the list, and showView(1) hides
	 * this hint again.
	 */
	private class RefreshListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			if(MyNetWorkUtil.isNetworkAvailable(mActivity))
			{
				new Thread(new GetUsrImgInfoFromSvrRunnable("thisyear", true)).start();				
			}
			else
			{
				MyToastUtil.showToast(mActivity, "网络不可用", screenWidth);
			}
		}
	}
	
	/**
	 * Pull gestures on the list start no reload here. Reloads come from MyRefreshHomepageListener
	 * and RefreshListener.
	 */
	private class MyPullToRefreshListener implements PullRefreshLinearLayout.PullToRefreshListener
	{	
		public MyPullToRefreshListener()
		{
			
		}
		
		public void onTouchMove(MotionEvent ev)
		{
			
		}

		public void onRefresh()
		{
		}
		
		public void onStop()
		{
		}

		public void onTouchUp()
		{
			
		}

		public void onTouchDown()
		{
			
		}
	}
}
