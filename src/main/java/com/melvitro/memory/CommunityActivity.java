/*
 * The launcher and main screen: once a login phone is stored it wires up the feeds, the follow
 * list, my page, the chat list, group chats and creation; without one it hands over to the login
 * screen and stops. onCreate runs startCommunity first, and the init steps after it rely on the
 * views, screen metrics, phone and socket client it sets, so they are skipped when it returns
 * false. Server requests run on new threads and post their results back with runOnUiThread, and
 * the shared lists are CopyOnWriteArrayLists that adapters read on the UI thread. The slide-in
 * views share one container and subviewFlag records which is up, which the back key uses to decide
 * what to close. A single MediaPlayer serves every voice, and a new voice stops the previous one.
 */
package com.melvitro.memory;

import android.app.Dialog;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.KeyEvent;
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
import android.widget.Adapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.community.adapter.HotTopicAdapter;
import com.community.adapter.ImagesNearAdapter;
import com.community.adapter.MyCareAdapter;
import com.community.adapter.MyInfoListAdapter;
import com.community.adapter.UsrEmojiViewAdapter;
import com.community.appointment.ActivityInfoHelper;
import com.community.appointment.ActivityMsgDialog;
import com.community.appointment.CreateActivity;
import com.community.appointment.MyActivityInfo;
import com.community.appointment.MyActivityListDailog;
import com.community.appointment.MyPoiItem;
import com.community.appointment.SearchPoiDialog;
import com.community.appointment.SubviewAppointmentMap;
import com.community.chat.ChatDialog;
import com.community.chat.ChatInfoLocalHelper;
import com.community.chat.ChatUserInfo;
import com.community.chat.MySocketClient;
import com.community.dialog.AboutAppDialog;
import com.community.dialog.AddCareDialog;
import com.community.dialog.AddGroupDialog;
import com.community.dialog.AgreeProtocolDialog;
import com.community.dialog.AlbumDialog;
import com.community.dialog.CityMsgDialog;
import com.community.dialog.DiscussDialog;
import com.community.dialog.FloatWindowListDialog;
import com.community.dialog.ImageWithWordsDialog;
import com.community.dialog.MyMsgDialog;
import com.community.dialog.SearchImgDialog;
import com.community.dialog.SelectChatDialog;
import com.community.dialog.SelectImageProcessDialog;
import com.community.dialog.SelectOptionDialog;
import com.community.dialog.SelectUsrSexDialog;
import com.community.dialog.UserHomepageDialog;
import com.community.other.AuthCodeHelper;
import com.community.other.BackEndParams;
import com.community.other.FirstEnterHelper;
import com.community.other.GetDataFromServer;
import com.community.other.MyCareItemInfo;
import com.community.other.MyCommunityItemInfo;
import com.community.other.MyImageInfoHelper;
import com.community.other.MyUserInfo;
import com.community.other.RecordAudioHelper;
import com.community.other.RefreshMutualFollowInfo;
import com.community.other.Topic;
import com.community.subview.SubViewConfig;
import com.community.subview.SubViewHomepage;
import com.community.subview.SubViewMap;
import com.community.subview.SubViewModifyUserInfoHint;
import com.community.subview.SubViewMyInfo;
import com.community.subview.SubViewSearchCare;
import com.community.subview.SubViewUsrList;
import com.gallabex.camera.MyChatTakeVideoCameraDialog;
import com.gallabex.camera.MyTransCameraDialog;
import com.my.control.BaseActivity;
import com.my.control.PullRefreshLinearLayout;
import com.my.other.AiAssistantUtil;
import com.my.other.AudioUtils;
import com.my.other.FontUtil;
import com.my.other.FullScreenUtil;
import com.my.other.KeyboardStateObserver;
import com.my.other.MyAppSecurityUtil;
import com.my.other.MyBitmapUtil;
import com.my.other.MyDateUtil;
import com.my.other.MyImageCache;
import com.my.other.MyLocation;
import com.my.other.MyNetWorkUtil;
import com.my.other.MyOnScrollBufferAnimListener;
import com.my.other.MyParamsUtil;
import com.my.other.MyToastUtil;
import com.my.other.NavigationUtil;
import com.my.other.NotificationManagerUtils;
import com.my.other.PermissionsUtil;
import com.my.other.StatusBarUtil;
import com.my.other.ViewAnimUtil;
import com.my.other.WebHelper;
import com.pelnoren.subtitle.MySubTitle;
import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The launcher and main screen. The members that each area of the app calls stand together, and the lifecycle
 * methods call each area's steps.
 */
public class CommunityActivity extends BaseActivity {

	/**
	 * The init steps after startCommunity read mainLyt, screenWidth, mUserPhone and
	 * mySocketClient, which it sets, so they must stay after it; listenGroupChatList in particular
	 * needs the socket client from there.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When nobody is logged in the activity is already finishing, so no area builds its views
		// or starts requests.
		if (!startCommunity(savedInstanceState)) return;
		initFeedLists();
		initCareListAndMyPage();
		initChatList();
		listenGroupChatList();
		initialCreateBtn();
		initTitleMsgButtons();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// A notification or shortcut reaching the running screen goes through the same action
		// handling as startup, after the login is checked again.
		handleNewIntent(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Cleared before the refresh, so the notification checks treat the app as in front from
		// here on.
		isPaused = false;
		if (mSubViewMap != null) mSubViewMap.resumeMap();
		// Reloads the chat list from the local store each time the screen returns, without asking
		// the server, and the unread badge follows it.
		refreshData4(false, true);
		if (mTextureViewListener != null) mTextureViewListener.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		isPaused = true;
		if (mSubViewMap != null) mSubViewMap.pauseMap();
		// A group-chat voice recording still running is stopped when the screen leaves the front.
		stopEventRecording();
		if (mTextureViewListener != null) mTextureViewListener.onPause();
	}

	@Override
	protected void onDestroy() {
		// Location and the message service binding are released first, then the map and the chat,
		// all before super.onDestroy.
		stopCommunity();
		if (mSubViewMap != null) mSubViewMap.destroyMap();
		onChatDestroy();
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Each handler tests its own request code, and most also the result code and a waiting
		// listener, so every result can be offered to all of them in turn.
		onDiscussCameraResult(requestCode, resultCode, data);
		onMyIconCameraResult(requestCode, resultCode, data);
		onChatCameraResult(requestCode, resultCode, data);
		onEventChatResult(requestCode, resultCode, data);
		onPictureResult(requestCode, resultCode, data);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		onLocationPermissionsResult(requestCode, grantResults);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The order decides who handles back: the main screen only when no slide-in view and no
		// activity map are up, then the slide-in view, then the activity map; only when none
		// claims it does the default finish the activity.
		if (onMainScreenKeyDown(keyCode)) return true;
		if (onSubViewKeyDown(keyCode)) return true;
		if (onActivityMapKeyDown(keyCode)) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/** Screen metrics in px, set in onCreate from the screen width. */
	public int screenWidth, screenHeight, titleH, titleMarginTop, navigationBarH;
	/**
	 * All are fractions of screenWidth, so layouts scale with the width alone; e.g. on a 1080 px
	 * wide screen chatIconL is (int)(1080 * 0.11) = 118 and itemImgW is 540.
	 */
	public int chatIconL, emojiTopGap, itemImgW, mImgvwFilmMarginH, mImgvwFilmMarginW, mImgvwMyUserIconL,
			mImgvwUserIconL, maxChatBmpL, maxChatVideoL, selectorLytH, usrImgCacheW;
	public int editTxtExtraLengthOfTarget30 = 0;
	public int softInputExtraLengthOfTarget30 = 0;
	/** The logged-in phone, and its encoded form for URLs. */
	public String mUserPhone = "";
	/**
	 * Set once in startCommunity from MyAppSecurityUtil.encodePhone; some request URLs carry it in
	 * place of the plain phone.
	 */
	public String encodedPhone = "";
	public MySocketClient mySocketClient;
	/** Which slide-in view is up: 0 is the main screen. */
	public int subviewFlag = 0;
	/**
	 * True while hideSubView's slide-out animation runs; the show methods and onSubViewKeyDown do
	 * nothing meanwhile, so a second view can't start before the first is removed.
	 */
	public boolean animLock = false;

	/** Called by the slide-in views when they slide the main layout out. */
	public static interface LeftOutListener {
		/**
		 * The main layout slides back through mainLytLeftIn when the view closes.
		 */
		void leftOut();
	}

	/**
	 * Kept from onCreate because the map views are built later and need it then.
	 */
	private Bundle savedInstanceState;
	private boolean isPaused = false;
	private KeyboardStateObserver keyboardStateObserver;
	/**
	 * Each cache lives as long as this activity and is shared through its getter with the adapters
	 * and dialogs that draw those images.
	 */
	private final MyImageCache myBlurImageCache = new MyImageCache(30);
	private final MyImageCache myChatBlurImageCache = new MyImageCache(30);
	private final MyImageCache myChatImageCache = new MyImageCache(60);
	private final MyImageCache myFilmImageCache = new MyImageCache(40);
	private final MyImageCache myIconImageCache = new MyImageCache(100);
	private final MyImageCache myShopIconImageCache = new MyImageCache(40);
	private final MyImageCache myVideoBlurImageCache = new MyImageCache(30);
	private AMapLocationClient locationClient;
	/**
	 * volatile so a fix written by the location callback is seen by reads on other threads; null
	 * until the first fix.
	 */
	private volatile AMapLocation aMapLocation;
	/**
	 * 0 and 0 mean no position yet; getRecommendPoiGaodeIdList waits for anything else, and the
	 * nearby feed sends them as they are.
	 */
	private volatile double latitude = 0, longitude = 0;
	private volatile String locatedDescStr = "";
	/**
	 * Remembers whether bindService succeeded, so stopCommunity unbinds only a connection that
	 * exists.
	 */
	private boolean msgServiceBound = false;
	/** The main screen's tab (bottom buttons 1, 2, 4, 5) and the pages of tabs 1 and 2. */
	private int mainTab = 1, firstPage = 4, secondPage = 1;
	private RelativeLayout mainLyt;
	/**
	 * Shown by setSocketStatus while the chat socket connects.
	 */
	private View titleLoading;

	/** Opens the login screen when nobody is logged in (false), else sets up the main screen (true). */
	private boolean startCommunity(Bundle savedInstanceState) {
		// Kept for getSavedInstanceState, which the map views read when they are built later.
		this.savedInstanceState = savedInstanceState;
		// The file preview server is the app's server too: host and port of the memory.server setting.
		String server = System.getProperty("memory.server", "");
		if (!server.isEmpty()) {
			String hostPort = server.substring(server.indexOf("://") < 0 ? 0 : server.indexOf("://") + 3);
			BackEndParams.FF_FILE_VIEW_WEB = hostPort.indexOf('/') < 0 ? hostPort : hostPort.substring(0, hostPort.indexOf('/'));
		}
		mUserPhone = AuthCodeHelper.getLoginPhone(this);
		// openLoginActivity finishes this activity, and false makes onCreate skip every init step.
		if (mUserPhone.isEmpty()) {
			openLoginActivity();
			return false;
		}
		encodedPhone = MyAppSecurityUtil.encodePhone(mUserPhone);
		MyApplication.readAppConfig(this, mUserPhone);
		setStatusBar();
		setContentView(R.layout.activity_community);
		keyboardStateObserver = KeyboardStateObserver.getKeyboardStateObserver(this);
		// Must run before findMainViews and the later init steps, which size their views from
		// these values.
		initScreenMetrics();
		int fromWhere = getIntent().getIntExtra("fromWhere", 0);
		MyApplication myApplication = (MyApplication) getApplication();
		// Registers this activity with the application before the socket client, which gets it
		// too, starts.
		myApplication.setCommunityActivity(this);
		mySocketClient = myApplication.getMySocketClient();
		mySocketClient.setActivity(this);
		// The first argument is 1 only right after login (fromWhere equals INTENT_FROM_LOGIN),
		// otherwise 0.
		mySocketClient.initial(fromWhere == MyParamsUtil.INTENT_FROM_LOGIN ? 1 : 0, mUserPhone);
		startMsgService(fromWhere);
		// Scheduled on every start; JobScheduler replaces a pending job with the same id 1, so
		// repeated starts keep one periodic job.
		scheduleMsgJob();
		findMainViews();
		// The permission dialog appears only when coming straight from login; on later starts a
		// denied permission just leaves location off.
		startLocation(fromWhere == MyParamsUtil.INTENT_FROM_LOGIN);
		// The action runs once every area has set up its views.
		final Intent intent = getIntent();
		// Posting defers the action to a later turn of the UI loop; calling it directly here would
		// run before initChatList and the other steps that onCreate calls after this method
		// returns.
		mainLyt.post(new Runnable() {
			@Override
			public void run() {
				handleActionBundle(intent);
			}
		});
		return true;
	}

	private boolean handleNewIntent(Intent intent) {
		// setIntent first, so later getIntent calls see the new intent; the login may have ended
		// since the screen was created, hence the second check.
		setIntent(intent);
		if (AuthCodeHelper.getLoginPhone(this).isEmpty()) {
			openLoginActivity();
			return false;
		}
		handleActionBundle(intent);
		return true;
	}

	private void openLoginActivity() {
		Intent intent = new Intent(this, CommunityLoginActivity.class);
		// CLEAR_TASK with NEW_TASK empties this task, so back on the login screen can't return
		// here; the no_anim transitions hide the switch.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
		finish();
		overridePendingTransition(R.anim.no_anim, R.anim.no_anim);
	}

	/**
	 * The actionBundle of a notification or a shortcut: 1 a chat message (objPhone, nickname, iconUrl, iconName),
	 * 2-6 news of my activities, 8 a group chat message, 10 photo translation, 11 text extraction, 12 users online,
	 * 13 the AI assistant.
	 */
	private void handleActionBundle(Intent intent) {
		try {
			// The extra is removed once read, so a later pass over the same intent object finds
			// nothing and repeats no action.
			Bundle bundle = intent == null ? null : intent.getBundleExtra("actionBundle");
			if (bundle == null) {
				return;
			}
			intent.removeExtra("actionBundle");
			int action = bundle.getInt("action", 0);
			// Actions 7, 9 and unknown values do nothing; an exception thrown by any branch is
			// swallowed by the catch below.
			switch (action) {
				case 1:
					getChatDialog(true).showDialog(new MyUserInfo(bundle.getString("objPhone", ""),
							bundle.getString("nickname", ""), bundle.getString("iconUrl", ""),
							bundle.getString("iconName", "")));
					break;
				case 2:
				case 3:
				case 4:
				case 5:
				case 6:
					new MyActivityListDailog(this).showDialog();
					break;
				case 8:
					// A group message only opens the chat tab, where groups are rows of the chat
					// list.
					switchMainTab(4);
					break;
				case 10:
				case 11:
					// Without camera permission this only asks for it; the camera is not opened
					// afterwards, as onRequestPermissionsResult handles location only.
					if (PermissionsUtil.ifCameraPermissionGranted(this)) {
						MyTransCameraDialog cameraDialog = new MyTransCameraDialog(this, 0.75f);
						if (action == 11) {
							cameraDialog.setMode(MyTransCameraDialog.EXTRACT_MODE);
						}
						cameraDialog.showDialog();
					} else {
						PermissionsUtil.requestCameraPermission(this, PermissionsUtil.RC_REQUEST_CAMERA_PERMISSIONS, screenWidth);
					}
					break;
				case 12:
					new SelectChatDialog(this).showOnlineUsrDialog();
					break;
				case 13:
					showAssistChatDialog(new MyUserInfo(AiAssistantUtil.AI_PHONE, AiAssistantUtil.AI_NAME,
							AiAssistantUtil.AI_ICON_URL, AiAssistantUtil.AI_ICON_NAME));
					break;
				default:
					break;
			}
		} catch (Exception e) {
		}
	}

	private void setStatusBar() {
		// Draws the content under a transparent status bar with dark icons; any exception leaves
		// the window as it was.
		try {
			Window window = getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
			window.setStatusBarColor(Color.TRANSPARENT);
			FullScreenUtil.fitWidow(this);
		} catch (Exception e) {
		}
	}

	private void initScreenMetrics() {
		screenWidth = getResources().getDisplayMetrics().widthPixels;
		screenHeight = getResources().getDisplayMetrics().heightPixels;
		// 16% of the width; e.g. 1080 px gives (int)172.8 = 172.
		titleH = (int) (screenWidth * 0.16f);
		titleMarginTop = StatusBarUtil.getStatusBarHeight(this, screenWidth);
		navigationBarH = NavigationUtil.getNavigationBarSize(this, screenWidth);
		chatIconL = (int) (screenWidth * 0.11f);
		emojiTopGap = (int) (screenWidth * 0.02f);
		itemImgW = (int) (screenWidth * 0.5f);
		mImgvwFilmMarginW = (int) (screenWidth * 0.04f);
		mImgvwFilmMarginH = (int) (screenWidth * 0.03f);
		mImgvwMyUserIconL = (int) (screenWidth * 0.12f);
		mImgvwUserIconL = (int) (screenWidth * 0.1f);
		maxChatBmpL = (int) (screenWidth * 0.5f);
		maxChatVideoL = (int) (screenWidth * 0.45f);
		selectorLytH = (int) (screenWidth * 0.12f);
		usrImgCacheW = (int) (screenWidth * 0.5f);
	}

	/** The title, the pages of the main lists and the bottom buttons that switch them. */
	private void findMainViews() {
		mainLyt = (RelativeLayout) findViewById(R.id.commty_activity_content_main_lyt);
		View titleAll = findViewById(R.id.commty_lyt_title_all);
		// The title is pushed below the status bar by its height, since the window draws under the
		// bar.
		titleAll.setPadding(0, titleMarginTop, 0, 0);
		View title = findViewById(R.id.commty_lyt_title);
		title.getLayoutParams().height = titleH;
		titleLoading = findViewById(R.id.commty_title_loading);
		View bottomBtns = findViewById(R.id.commty_lyt_bm_btns);
		// 14% of the width plus the navigation bar, with the bar's height as bottom padding so the
		// buttons sit above it; e.g. 1080 px wide with a 126 px bar gives 151 + 126 = 277.
		bottomBtns.getLayoutParams().height = (int) (screenWidth * 0.14f) + navigationBarH;
		bottomBtns.setPadding(0, 0, 0, navigationBarH);
		// One listener serves the bottom buttons, the page tabs of both title bars, the title's
		// right button and the no-network retry button, and tells them apart by view id.
		MainTabListener listener = new MainTabListener();
		int[] ids = {R.id.commty_bottom_btn1, R.id.commty_bottom_btn2, R.id.commty_bottom_btn4,
				R.id.commty_bottom_btn5, R.id.commty_title_lyt3, R.id.commty_title_lyt4, R.id.commty_title_lyt5,
				R.id.commty_title_lyt6, R.id.commty_near_title_lyt1, R.id.commty_near_title_lyt2,
				R.id.commty_near_title_lyt3, R.id.commty_near_title_lyt4, R.id.commty_btn_title_right,
				R.id.commty_no_internet_btn};
		for (int id : ids) {
			findViewById(id).setOnClickListener(listener);
		}
		findViewById(R.id.commty_no_internet_hint).setVisibility(
				MyNetWorkUtil.isNetworkAvailable(this) ? View.GONE : View.VISIBLE);
		// Starts on tab 1 with its default page 4, before any list is loaded.
		switchMainTab(1);
	}

	private class MainTabListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.commty_bottom_btn1: switchMainTab(1); break;
				case R.id.commty_bottom_btn2: switchMainTab(2); break;
				case R.id.commty_bottom_btn4: switchMainTab(4); break;
				// The mine tab also offers the first-visit profile hint and fetches my counts
				// again.
				case R.id.commty_bottom_btn5: switchMainTab(5); showSubViewModifyUserInfoHint(); reGetMyInfo(false, false); break;
				// A page tab records its page first, so switchMainTab both shows that page's list
				// and marks its tab.
				case R.id.commty_title_lyt3: firstPage = 3; switchMainTab(1); break;
				case R.id.commty_title_lyt4: firstPage = 4; switchMainTab(1); break;
				case R.id.commty_title_lyt5: firstPage = 5; switchMainTab(1); break;
				case R.id.commty_title_lyt6: firstPage = 6; switchMainTab(1); break;
				case R.id.commty_near_title_lyt1: secondPage = 1; switchMainTab(2); break;
				case R.id.commty_near_title_lyt2: secondPage = 2; switchMainTab(2); break;
				case R.id.commty_near_title_lyt3: secondPage = 3; switchMainTab(2); break;
				case R.id.commty_near_title_lyt4: secondPage = 4; switchMainTab(2); break;
				case R.id.commty_btn_title_right: onTitleRightClick(); break;
				case R.id.commty_no_internet_btn:
					findViewById(R.id.commty_no_internet_hint).setVisibility(
							MyNetWorkUtil.isNetworkAvailable(CommunityActivity.this) ? View.GONE : View.VISIBLE);
					break;
				default: break;
			}
		}
	}

	/** Shows the page of a bottom button (1 home, 2 discover, 4 chats, 5 mine) and marks the chosen tabs. */
	private void switchMainTab(int tab) {
		// Read later by onTitleRightClick to choose what the right button does.
		mainTab = tab;
		show(R.id.commty_lyt_first_page_lyt, tab == 1);
		show(R.id.commty_first_title_lyt, tab == 1);
		show(R.id.commty_lyt_second_page_lyt, tab == 2);
		show(R.id.commty_near_title_lyt, tab == 2);
		show(R.id.commty_lyt_scroll_4, tab == 4);
		show(R.id.commty_lyt_scroll_5, tab == 5);
		// The right button hides only on tab 1's pages 5 and 6, the hot feed and the topics.
		show(R.id.commty_btn_title_right, tab != 1 || firstPage == 3 || firstPage == 4);
		((ImageView) findViewById(R.id.commty_btn_title_right)).setImageResource(
				tab == 5 ? R.drawable.community_settings : R.drawable.commty_title_add);
		// The text title replaces the page tabs on the chat and mine tabs; on other tabs it is
		// hidden, so its text doesn't matter there.
		show(R.id.commty_txt_title, tab == 4 || tab == 5);
		((TextView) findViewById(R.id.commty_txt_title)).setText(tab == 4 ? R.string.main_tab_chat : R.string.main_tab_mine);
		// Each row is {page, list, tab text, underline}; markTab shows the chosen page's list and
		// underline and greys and hides the rest.
		int[][] pages = {
				{3, R.id.commty_first_page_scroll_3, R.id.commty_title_txt3, R.id.commty_title_line3},
				{4, R.id.commty_first_page_scroll_4, R.id.commty_title_txt4, R.id.commty_title_line4},
				{5, R.id.commty_first_page_scroll_5, R.id.commty_title_txt5, R.id.commty_title_line5},
				{6, R.id.commty_first_page_scroll_6, R.id.commty_title_txt6, R.id.commty_title_line6}};
		for (int[] page : pages) {
			markTab(page, page[0] == firstPage);
		}
		int[][] nearPages = {
				{1, R.id.commty_second_page_scroll_1, R.id.commty_near_title_txt1, R.id.commty_near_title_line1},
				{2, R.id.commty_second_page_scroll_2, R.id.commty_near_title_txt2, R.id.commty_near_title_line2},
				{3, R.id.commty_second_page_scroll_3, R.id.commty_near_title_txt3, R.id.commty_near_title_line3},
				{4, R.id.commty_second_page_scroll_4, R.id.commty_near_title_txt4, R.id.commty_near_title_line4}};
		for (int[] page : nearPages) {
			markTab(page, page[0] == secondPage);
		}
		int[][] buttons = {{1, R.id.commty_bottom_btn1_top, R.id.commty_bottom_txt1},
				{2, R.id.commty_bottom_btn2_top, R.id.commty_bottom_txt2},
				{4, R.id.commty_bottom_btn4_top, R.id.commty_bottom_txt4},
				{5, R.id.commty_bottom_btn5_top, R.id.commty_bottom_txt5}};
		for (int[] button : buttons) {
			// The chosen bottom button is opaque with dark text, the others at 35% alpha with grey
			// text.
			findViewById(button[1]).setAlpha(button[0] == tab ? 1f : 0.35f);
			((TextView) findViewById(button[2])).setTextColor(button[0] == tab ? 0xff222222 : 0xff999999);
		}
	}

	/** The title's right button: add friends on the follow list, nearby users on the nearby feed, a chat, settings. */
	private void onTitleRightClick() {
		switch (mainTab) {
			case 1:
				// Page 4 (the nearby feed) goes to nearby users, page 3 (follows) to adding
				// friends; pages 5 and 6 hide the button, so they never reach this switch.
				if (firstPage == 4) {
					showSelectUsrSexDialog();
				} else {
					showAddCareDialog();
				}
				break;
			case 2: showSelectUsrSexDialog(); break;
			case 4: new SelectChatDialog(this).showDialog(); break;
			case 5: showSubViewConfig(); break;
			default: break;
		}
	}

	private void markTab(int[] page, boolean chosen) {
		show(page[1], chosen);
		((TextView) findViewById(page[2])).setTextColor(chosen ? 0xff222222 : 0xff999999);
		// INVISIBLE rather than GONE keeps the underline's space, so the tab texts don't shift
		// when the choice changes.
		findViewById(page[3]).setVisibility(chosen ? View.VISIBLE : View.INVISIBLE);
	}

	private void show(int id, boolean visible) {
		findViewById(id).setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	/** MyService polls the server for system messages and pushes while the app runs. */
	private void startMsgService(int fromWhere) {
		try {
			Intent intent = new Intent(this, MyService.class);
			intent.putExtra("screenWidth", screenWidth);
			intent.putExtra("myPhone", mUserPhone);
			intent.putExtra("fromWhere", fromWhere);
			// Both started and bound: the started service keeps running after unbind, and the
			// binding lets the connection call startGetMsg.
			startService(intent);
			msgServiceBound = bindService(intent, msgServiceConnection, Context.BIND_AUTO_CREATE);
		} catch (Exception e) {
		}
	}

	private final ServiceConnection msgServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// Only a MyBinder starts polling; any other binder is ignored.
			if (service instanceof MyService.MyBinder) {
				((MyService.MyBinder) service).startGetMsg();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
		}
	};

	/** MyJobService fetches pushes now and then while the app is not running. */
	private void scheduleMsgJob() {
		try {
			JobScheduler scheduler = (JobScheduler) getSystemService(Context.JOB_SCHEDULER_SERVICE);
			// Every 15 minutes on any network, the shortest period JobScheduler allows; failures
			// to schedule are ignored.
			scheduler.schedule(new JobInfo.Builder(1, new ComponentName(this, MyJobService.class))
					.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
					.setPeriodic(15 * 60 * 1000L).build());
		} catch (Exception e) {
		}
	}

	/** Starts a location fix when allowed; asks for the permission only right after login. */
	private void startLocation(boolean askPermission) {
		try {
			if (!PermissionsUtil.ifLocationPermissionGranted(this)) {
				if (askPermission) {
					PermissionsUtil.requestLocationPermission(this, PermissionsUtil.RC_REQUEST_LOCATION_PERMISSIONS, screenWidth);
				}
				return;
			}
			// The client is made once and reused by later calls, e.g. after the permission is
			// granted; stopCommunity clears it so the next call makes a new one.
			if (locationClient == null) {
				locationClient = new MyLocation(this).getGaodeLocationClient(new MainLocationListener());
			}
			if (locationClient != null) {
				locationClient.startLocation();
			}
		} catch (Exception e) {
		}
	}

	private class MainLocationListener implements AMapLocationListener {
		@Override
		public void onLocationChanged(AMapLocation location) {
			if (location == null) {
				return;
			}
			// Tested before the field is set, so only the first fix loads the nearby feed; later
			// fixes move the position but don't reload it.
			boolean firstFix = aMapLocation == null;
			aMapLocation = location;
			setLatLng(location.getLatitude(), location.getLongitude());
			// City and district are joined with no separator and read by getLocatedDescStr.
			locatedDescStr = location.getCity() + location.getDistrict();
			// Every fix is reported on its own thread, so repeated fixes send repeated updates.
			new Thread(new UpdateLocationRunnable(location)).start();
			if (firstFix) {
				// The nearby feed's first page, now asked with the place.
				nearFeedList.load(true);
			}
		}
	}

	/** Tells the server where the user is, for the nearby lists and the map. */
	private class UpdateLocationRunnable implements Runnable {
		private final AMapLocation location;

		UpdateLocationRunnable(AMapLocation location) {
			this.location = location;
		}

		@Override
		public void run() {
			try {
				// Province, city and district are URL-encoded as they may be non-ASCII; a null one
				// makes encode throw and the update is dropped in the catch.
				String url = BackEndParams.HTTPS + BackEndParams.DOMAIN_NAME + "/" + BackEndParams.BACK_END_NAME + "/"
						+ BackEndParams.M_UPDATE_LOCATION_INFO + "?phone=" + encodedPhone + "&security="
						+ MyAppSecurityUtil.createSecurityKey(mUserPhone)
						+ "&latitude=" + location.getLatitude() + "&longitude=" + location.getLongitude()
						+ "&province=" + URLEncoder.encode(location.getProvince(), "UTF-8")
						+ "&city=" + URLEncoder.encode(location.getCity(), "UTF-8")
						+ "&district=" + URLEncoder.encode(location.getDistrict(), "UTF-8");
				// The reply is not read; a failed update is not retried.
				GetDataFromServer.getAesStringFromServer(url);
			} catch (Exception e) {
			}
		}
	}

	private void onLocationPermissionsResult(int requestCode, int[] grantResults) {
		// Only the location request is handled here; other permission results end without action.
		if (requestCode == PermissionsUtil.RC_REQUEST_LOCATION_PERMISSIONS && grantResults.length > 0
				&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			// false, since the permission is granted now and there is nothing to ask.
			startLocation(false);
		}
	}

	private void stopCommunity() {
		try {
			if (locationClient != null) {
				// stopLocation before onDestroy, and the field cleared so a later startLocation
				// builds a fresh client.
				locationClient.stopLocation();
				locationClient.onDestroy();
				locationClient = null;
			}
			if (msgServiceBound) {
				unbindService(msgServiceConnection);
				msgServiceBound = false;
			}
		} catch (Exception e) {
		}
	}

	/** Back on the main screen sends the app to the background; a slide-in view handles its own. */
	private boolean onMainScreenKeyDown(int keyCode) {
		if (keyCode == KeyEvent.KEYCODE_BACK && subviewFlag == 0 && appointmentMapView == null) {
			// true keeps the activity alive in the background instead of letting back finish it.
			moveTaskToBack(true);
			return true;
		}
		return false;
	}

	public boolean isSocketAvailable() {
		return mySocketClient != null && mySocketClient.isSocketAvailable();
	}

	/** Shows the title's loading sign while the chat socket is (re)connecting. */
	public void setSocketStatus(final boolean connecting) {
		// Called from the socket's thread, so the view change is posted to the UI thread;
		// INVISIBLE keeps the title's layout steady.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (titleLoading != null) {
					titleLoading.setVisibility(connecting ? View.VISIBLE : View.INVISIBLE);
				}
			}
		});
	}

	/** True between onPause and onResume. */
	public boolean getIsPaused() {
		return isPaused;
	}

	public Bundle getSavedInstanceState() {
		return savedInstanceState;
	}

	public void setNavigationBarColor(int color) {
		try {
			getWindow().setNavigationBarColor(color);
		} catch (Exception e) {
		}
	}

	/** The navigation bar of the white dialogs and slide-in views. */
	public void setDialogNavigationBarColor() {
		setNavigationBarColor(Color.WHITE);
	}

	/** Light status-bar icons over a dark title. */
	public void setTitleDarkMode() {
		View decor = getWindow().getDecorView();
		// Clears only the light-status-bar bit and keeps the other flags, e.g. those set by
		// setStatusBar.
		decor.setSystemUiVisibility(decor.getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
	}

	/** Dark status-bar icons over a light title. */
	public void setTitleLightMode() {
		View decor = getWindow().getDecorView();
		decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
	}

	public MyImageCache getMyBlurImageCache() {
		return myBlurImageCache;
	}

	public MyImageCache getMyChatBlurImageCache() {
		return myChatBlurImageCache;
	}

	public MyImageCache getMyChatImageCache() {
		return myChatImageCache;
	}

	public MyImageCache getMyFilmImageCache() {
		return myFilmImageCache;
	}

	public MyImageCache getMyIconImageCache() {
		return myIconImageCache;
	}

	public MyImageCache getMyShopIconImageCache() {
		return myShopIconImageCache;
	}

	public MyImageCache getMyVideoBlurImageCache() {
		return myVideoBlurImageCache;
	}

	/** One observer of the soft keyboard for the whole screen; its users set and clear its listener. */
	public KeyboardStateObserver getKeyboardStateObserver() {
		return keyboardStateObserver;
	}

	/** The last location fix, null before the first. */
	public AMapLocation getAMapLocation() {
		return aMapLocation;
	}

	/** 0 while unknown. */
	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	/** City and district of the last fix, "" before it. */
	public String getLocatedDescStr() {
		return locatedDescStr;
	}

	/** A place picked on a map stands for the user's position. */
	public void setLatLng(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	/** Redraws the main lists after MyApplication.appTxtSize changed. */
	public void notifyChangeTextSizeAdapter() {
		int[] ids = {R.id.commty_first_page_listvw_3, R.id.commty_first_page_listvw_4, R.id.commty_first_page_listvw_5,
				R.id.commty_first_page_listvw_6, R.id.commty_second_page_listvw_1, R.id.commty_second_page_listvw_2,
				R.id.commty_second_page_listvw_3, R.id.commty_second_page_listvw_4, R.id.commty_listvw_4,
				R.id.commty_listvw_5};
		for (int id : ids) {
			ListView listView = (ListView) findViewById(id);
			// An adapter wrapped in a HeaderViewListAdapter is not a BaseAdapter, so such a list
			// is left as it is here; notifyMainLists unwraps it.
			if (listView != null && listView.getAdapter() instanceof BaseAdapter) {
				((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
			}
		}
	}

	public void showToast(String s) {
		MyToastUtil.showToast(this, s, screenWidth);
	}

	public void setTxtInClipboard(String s) {
		ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
		clipboard.setPrimaryClip(ClipData.newPlainText("Label", s));
	}

	/** Slides the main layout partly out to the left, under a slide-in view. */
	public void mainLytLeftOut(int startOffset) {
		Animation anim = AnimationUtils.loadAnimation(this, R.anim.subview_left_out);
		anim.setStartOffset(startOffset);
		// fillAfter keeps the main layout at the animation's end position until mainLytLeftIn
		// starts a new animation.
		anim.setFillAfter(true);
		mainLyt.startAnimation(anim);
	}

	/** Slides the main layout back. */
	public void mainLytLeftIn() {
		Animation anim = AnimationUtils.loadAnimation(this, R.anim.subview_left_in);
		anim.setInterpolator(new DecelerateInterpolator(ViewAnimUtil.ANIM_FACTOR));
		mainLyt.startAnimation(anim);
	}

	/** True while the hot list is emptied for a refresh; BigImageDialog opens nothing meanwhile. */
	public boolean clearHotJunkFlag = false;
	private DiscussDialog.DiscussListener mDiscussListener;
	private ImageWithWordsDialog.ChangeImgOfCardListener mChangeImgOfCardListener;
	/** The first page's feed: nearby images (tab 4), hot images (tab 5), hot topics (tab 6). */
	private FeedList hotFeedList, nearFeedList;
	/**
	 * Shared with HotTopicAdapter; loadHotTopics replaces its contents in one step on the UI
	 * thread.
	 */
	private final CopyOnWriteArrayList<Topic> hotTopicData = new CopyOnWriteArrayList<Topic>();
	private HotTopicAdapter mHotTopicAdapter;
	private PullRefreshLinearLayout topicPullLyt;
	/**
	 * Set by a pull so loadHotTopics folds the topic header when its request ends; loads not
	 * started by a pull leave the header alone.
	 */
	private boolean topicPulled = false;
	/** Request code of DiscussDialog's camera. */
	private static final int REQUEST_DISCUSS_CAMERA = 23;

	/** Binds the feed lists of the first page and loads them. */
	private void initFeedLists() {
		// true reads the hot list and pages by hotImgId; false reads the nearby list with the
		// current position and pages by imgId.
		hotFeedList = new FeedList(true, R.id.commty_first_page_scroll_5, R.id.commty_first_page_listvw_5);
		nearFeedList = new FeedList(false, R.id.commty_first_page_scroll_4, R.id.commty_first_page_listvw_4);
		topicPullLyt = (PullRefreshLinearLayout) findViewById(R.id.commty_first_page_scroll_6);
		ListView topicListView = (ListView) findViewById(R.id.commty_first_page_listvw_6);
		mHotTopicAdapter = new HotTopicAdapter(this, hotTopicData);
		topicListView.setAdapter(mHotTopicAdapter);
		topicListView.setDividerHeight(0);
		topicPullLyt.setHeadMode(1, screenWidth);
		// null makes the shared listener reload the topics instead of a feed list.
		topicPullLyt.setOnRefreshListener(new FeedRefreshListener(null));
		// With the permission granted the nearby feed waits for the first fix in
		// MainLocationListener, so its first page carries a position.
		if (!PermissionsUtil.ifLocationPermissionGranted(this)) {
			// No fix will come to give the place: the nearby feed's first page is asked without it.
			nearFeedList.load(true);
		}
		hotFeedList.load(true);
		loadHotTopics();
	}

	/** One list of works of the feed, paged by the cursor its module reads (imgId, or hotImgId for hot). */
	private class FeedList implements MyOnScrollBufferAnimListener.ReachEdgeListener {
		private final boolean hot;
		private final CopyOnWriteArrayList<MyCommunityItemInfo> data = new CopyOnWriteArrayList<MyCommunityItemInfo>();
		private final ImagesNearAdapter adapter;
		private final PullRefreshLinearLayout pullLyt;
		/**
		 * Guards against a second request while one is in flight, e.g. when onBottom and
		 * onNextToLast fire together; set in load and cleared in showPage.
		 */
		private volatile boolean loading = false;
		/** A pull started the load: the header goes back when it ends. */
		private boolean pulled = false;
		/**
		 * Set when a page came back shorter than PAGE; later pages are then not asked for until a
		 * refresh.
		 */
		private boolean gotAll = false;
		/**
		 * The id of the last item received; the next page starts from it. A refresh asks from 0
		 * instead.
		 */
		private int cursor = 0;
		/**
		 * Items asked per request, also the length that tells a full page from the last one.
		 */
		private static final int PAGE = 10;

		FeedList(boolean hot, int pullLytId, int listViewId) {
			this.hot = hot;
			pullLyt = (PullRefreshLinearLayout) findViewById(pullLytId);
			ListView listView = (ListView) findViewById(listViewId);
			adapter = new ImagesNearAdapter(CommunityActivity.this, data);
			adapter.setMainLyt(mainLyt);
			View title = findViewById(R.id.commty_lyt_title);
			if (title instanceof RelativeLayout) {
				adapter.setTitleLyt((RelativeLayout) title);
			}
			listView.setAdapter(adapter);
			listView.setDividerHeight(0);
			pullLyt.setHeadMode(1, screenWidth);
			// Each list gets its own listener bound to it, so a pull reloads only that list.
			pullLyt.setOnRefreshListener(new FeedRefreshListener(this));
			// The scroll listener drives the pull layout's bounce and calls back onTop, onBottom
			// and onNextToLast through ReachEdgeListener.
			MyOnScrollBufferAnimListener scrollListener = new MyOnScrollBufferAnimListener(pullLyt);
			scrollListener.setReachEdgeListener(this);
			listView.setOnScrollListener(scrollListener);
		}

		/** A first page (refresh) replaces the list, a later one is added after it. */
		void load(final boolean refresh) {
			// A refresh runs even after gotAll, since new items may have come; a next page is
			// skipped once the end was reached.
			if (loading || (!refresh && gotAll)) {
				return;
			}
			// Without a network the header is folded back, so a pulled list doesn't stay in its
			// refreshing state.
			if (!MyNetWorkUtil.isNetworkAvailable(CommunityActivity.this)) {
				endPull();
				showToast(getString(R.string.network_unusable));
				return;
			}
			// Set before the thread starts, so another call on the UI thread sees it at once.
			loading = true;
			// Only a hot refresh raises clearHotJunkFlag; showPage lowers it whatever the result.
			if (refresh && hot) {
				clearHotJunkFlag = true;
			}
			// Built on the UI thread with the cursor and position as they are now; a refresh
			// starts from 0.
			final String url = feedUrl(hot, refresh ? 0 : cursor, PAGE);
			new Thread(new Runnable() {
				@Override
				public void run() {
					final ArrayList<MyCommunityItemInfo> page = new ArrayList<MyCommunityItemInfo>();
					int lastCursor = 0;
					boolean ok = false;
					String today = "";
					try {
						// The object is hotImage or nearImgs by list; a parse error, a missing
						// field or a status other than 6300 leaves ok false.
						JSONObject reply = new JSONObject(GetDataFromServer.getAesStringFromServer(url))
								.getJSONObject(hot ? "hotImage" : "nearImgs");
						if ("6300".equals(reply.getString("status"))) {
							today = reply.optString("today");
							JSONArray imgList = reply.getJSONArray("imgList");
							for (int i = 0; i < imgList.length(); i++) {
								JSONObject jo = imgList.getJSONObject(i);
								page.add(parseWork(jo));
								// Overwritten by each item, so it ends as the id of the last one;
								// e.g. ids 57, 52, 48 give 48.
								lastCursor = jo.getInt(hot ? "hotImgId" : "imgId");
							}
							ok = true;
						}
					} catch (Exception e) {
					}
					final int newCursor = lastCursor;
					final boolean success = ok;
					final String newToday = today;
					// The results go to the UI thread, which alone touches data and the adapter.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							showPage(success, page, refresh, newCursor, newToday);
						}
					});
				}
			}).start();
		}

		/** A failed request leaves the list as it was. */
		private void showPage(boolean success, ArrayList<MyCommunityItemInfo> page, boolean refresh, int newCursor,
				String today) {
			// Run before the success check, so a failed request still frees the list for the next
			// load and folds the header.
			loading = false;
			endPull();
			if (refresh && hot) {
				clearHotJunkFlag = false;
			}
			if (!success) {
				return;
			}
			// The old items are dropped only now, after the new page arrived, so a failed refresh
			// keeps them on screen.
			if (refresh) {
				data.clear();
			}
			data.addAll(page);
			// e.g. 10 items means more may follow and 7 means the end; a last page of exactly 10
			// needs one more, empty, request to set gotAll.
			gotAll = page.size() < PAGE;
			// An empty page yields 0 and keeps the old cursor.
			if (newCursor > 0) {
				cursor = newCursor;
			}
			// The server's date is kept by the adapter for formatting times; an empty one keeps
			// the previous date.
			if (!today.isEmpty()) {
				adapter.setToday(today);
			}
			adapter.notifyDataSetChanged();
		}

		private void endPull() {
			// Only a load started by a pull folds the header.
			if (pulled) {
				pulled = false;
				pullLyt.finishRefreshing();
			}
		}

		@Override
		public void onScrollStateChanged(int state) {
		}

		@Override
		public void head(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		}

		@Override
		public void tail(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		}

		@Override
		public void onNextToLast() {
			load(false);
		}

		@Override
		public void onTop(int speed) {
			pullLyt.bufferAnimDown(speed);
		}

		@Override
		public void onBottom(int speed) {
			pullLyt.bufferAnimUp(speed);
			// The end notice appears only on a list longer than one page, so a short list doesn't
			// show it on every bounce.
			if (gotAll && data.size() > PAGE) {
				showToast(getString(R.string.no_more_content));
			}
			// Also tries a next page; load returns at once when the end was reached or a request
			// is in flight.
			load(false);
		}
	}

	/** Pulling a feed list down loads its first page again; null is the hot topic list. */
	private class FeedRefreshListener implements PullRefreshLinearLayout.PullToRefreshListener {
		private final FeedList feedList;

		FeedRefreshListener(FeedList feedList) {
			this.feedList = feedList;
		}

		@Override
		public void onRefresh() {
			// pulled is set before load, so the header folds when the request ends, or at once
			// when there is no network.
			if (feedList != null) {
				feedList.pulled = true;
				feedList.load(true);
			} else {
				topicPulled = true;
				loadHotTopics();
			}
		}

		@Override
		public void onTouchDown() {
		}

		@Override
		public void onTouchMove(MotionEvent event) {
		}

		@Override
		public void onTouchUp() {
		}

		@Override
		public void onStop() {
		}
	}

	/** get_near_imgs around my place, or get_hot_image, from the cursor on (0: the first page). */
	private String feedUrl(boolean hot, int from, int count) {
		// The count and the decoded flag are the same for both lists; only the start parameter
		// and, for nearby, the position differ.
		String url = BackEndParams.HTTPS + BackEndParams.DOMAIN_NAME + "/" + BackEndParams.BACK_END_NAME + "/"
				+ (hot ? BackEndParams.M_GET_HOT_IMAGE : BackEndParams.M_NEAR_IMAGES) + "?phone=" + mUserPhone
				+ "&security=" + MyAppSecurityUtil.createSecurityKey(mUserPhone) + "&" + BackEndParams.P_COUNT + "="
				+ count + "&" + BackEndParams.P_DECODED_MSG + "=1";
		if (hot) {
			return url + "&" + BackEndParams.P_GET_HOT_START_ID + "=" + from;
		}
		// The position goes as it is, 0 and 0 before the first fix.
		return url + "&id=" + from + "&" + BackEndParams.P_LATITUDE + "=" + getLatitude() + "&"
				+ BackEndParams.P_LONGITUDE + "=" + getLongitude();
	}

	/** A work of the feed replies, as ImagesNearAdapter shows it (item type 1). */
	private MyCommunityItemInfo parseWork(JSONObject jo) throws Exception {
		// getString and getInt throw on a missing key, so one incomplete item fails the whole page
		// in load's catch; the opt fields may be absent.
		String phone = jo.getString("phone");
		String nickName = jo.getString("nickname");
		String imageName = jo.getString("imageName");
		String imageUrl = jo.getString("imageUrl");
		ArrayList<String> imgNameList = new ArrayList<String>();
		ArrayList<String> imgUrlList = new ArrayList<String>();
		imgNameList.add(imageName);
		imgUrlList.add(imageUrl);
		// Up to 8 extra images, extraImgName0..7 with their URLs; a pair is kept only when both
		// parts are present, so names and URLs stay aligned by index.
		for (int i = 0; i < 8; i++) {
			String name = jo.optString("extraImgName" + i);
			String url = jo.optString("extraImgUrl" + i);
			if (!name.isEmpty() && !url.isEmpty()) {
				imgNameList.add(name);
				imgUrlList.add(url);
			}
		}
		// Three subtitle pairs c1/e1 to c3/e3; absent ones become empty strings.
		MySubTitle subTitle = new MySubTitle(0, 0, 0, jo.optString("c1"), jo.optString("e1"), jo.optString("c2"),
				jo.optString("e2"), jo.optString("c3"), jo.optString("e3"), "");
		// Item type 1; an empty nickname is replaced by a fixed display name.
		MyCommunityItemInfo info = new MyCommunityItemInfo(phone, 1, imageUrl, imageName, jo.getString("iconUrl"),
				jo.getString("iconName"), nickName.isEmpty() ? "memory" : nickName, subTitle,
				jo.getInt("recUploadImgDate"));
		info.setLikeInfo(jo.optInt("isMyType"), jo.getInt("likeCount"), false);
		info.setDiscussCount(jo.getInt("discussCount"));
		info.setProvinceAndCity(jo.getString("province"), jo.getString("city"));
		info.setTime(jo.getString("recUploadImgTime"));
		info.setDecodedComment(jo.getString("comment"));
		info.setFirstAuthor(phone);
		info.setImgType(jo.getInt("type"));
		info.setAddress(jo.getString("address"));
		info.setSex(jo.getString("sex"));
		info.setIntroduce(jo.getString("introduce"));
		info.setImgNameList(imgNameList);
		info.setImgUrlList(imgUrlList);
		info.setAllowDownload(jo.getBoolean("allowDownload"));
		info.setTopic0(jo.getString("topic0"));
		info.setPoiIdGaode(jo.getString("poiGaode"));
		// The boolean is stored as 1 or 0.
		info.setHaveFollow(jo.getBoolean("haveFollowed") ? 1 : 0);
		info.setFansCount(jo.getInt("fansCount"));
		info.setOnlineGap(jo.getLong("onlineGap"));
		info.setHotImgId(jo.optInt("hotImgId"));
		info.setHotDiscussContent(jo.optString("hotDiscussContent"));
		info.setHotDiscussUsrName(jo.optString("hotDiscussUsrName"));
		info.setIfVerify(jo.optInt("ifVerified"));
		info.setUsrTag(jo.optString("usrTag"));
		return info;
	}

	/** The hot topics (hot_topic), each opening its works in SearchImgDialog through HotTopicAdapter. */
	private void loadHotTopics() {
		final String url = BackEndParams.HTTPS + BackEndParams.DOMAIN_NAME + "/" + BackEndParams.BACK_END_NAME + "/"
				+ BackEndParams.M_HOT_TOPIC + "?phone=" + mUserPhone + "&security="
				+ MyAppSecurityUtil.createSecurityKey(mUserPhone);
		new Thread(new Runnable() {
			@Override
			public void run() {
				final ArrayList<Topic> topics = new ArrayList<Topic>();
				boolean ok = false;
				try {
					// Status 1600 is the only success; any other reply or a parse error leaves the
					// shown topics unchanged.
					JSONObject reply = new JSONObject(GetDataFromServer.getAesStringFromServer(url)).getJSONObject("hotTopic");
					if ("1600".equals(reply.getString("status"))) {
						JSONArray list = reply.getJSONArray("topicList");
						for (int i = 0; i < list.length(); i++) {
							JSONObject jo = list.getJSONObject(i);
							topics.add(new Topic(jo.getString("topic"), jo.getString("topicDesc"),
									jo.getString("topicImgName"), jo.getString("topicImgUrl")));
						}
						ok = true;
					}
				} catch (Exception e) {
				}
				final boolean success = ok;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// The header folds whatever the result, but only when a pull started the
						// load.
						if (topicPulled) {
							topicPulled = false;
							topicPullLyt.finishRefreshing();
						}
						if (success) {
							// Cleared and refilled in one step on the UI thread, so no draw sees
							// the list empty between them.
							hotTopicData.clear();
							hotTopicData.addAll(topics);
							mHotTopicAdapter.notifyDataSetChanged();
						}
					}
				});
			}
		}).start();
	}

	/**
	 * The group of a theme topic (1 games, 2 reading, 3 early sleep), offered once by SearchImgDialog: the server's
	 * official group for it (get_study_group with the theme as type) may be joined through AddGroupDialog.
	 */
	public void showThemeGroupDialog(final int theme) {
		final String url = BackEndParams.HTTPS + BackEndParams.DOMAIN_NAME + "/" + BackEndParams.BACK_END_NAME + "/"
				+ BackEndParams.M_GET_STUDY_GROUP + "?phone=" + mUserPhone + "&security="
				+ MyAppSecurityUtil.createSecurityKey(mUserPhone) + "&type=" + theme;
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					final JSONObject info = new JSONObject(GetDataFromServer.getAesStringFromServer(url))
							.getJSONObject("studyGroupInfo");
					// The join dialog appears only when the status is 4500 and eventGroupStatus is
					// 0; any other answer shows nothing.
					if ("4500".equals(info.getString("status")) && info.getInt("eventGroupStatus") == 0) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// Absent id, name or description fields reach the dialog as empty
								// strings.
								new AddGroupDialog(CommunityActivity.this).showAddGroupDialog(
										info.optString("studyGroupEventId"), info.optString("studyGroupName"),
										info.optString("studyGroupDesc"));
							}
						});
					}
				} catch (Exception e) {
				}
			}
		}).start();
	}

	public void setChangeImgOfCardListener(ImageWithWordsDialog.ChangeImgOfCardListener listener) {
		mChangeImgOfCardListener = listener;
	}

	/** The comment editor waiting for the photo of its camera (request 23); null when it closes. */
	public void setDiscussListener(DiscussDialog.DiscussListener listener) {
		mDiscussListener = listener;
	}

	private void onDiscussCameraResult(int requestCode, int resultCode, Intent data) {
		// The camera result reaches the editor only while it has registered itself and the photo
		// was taken.
		if (requestCode == REQUEST_DISCUSS_CAMERA && resultCode == RESULT_OK && mDiscussListener != null) {
			mDiscussListener.getCaramaPhoto(data);
		}
	}

	/** The slide-in views (my info, settings, home pages, user lists, the map), one at a time in commty_subview_container. */
	private RelativeLayout subviewLyt;
	private SubViewMyInfo mSubViewMyInfo;
	private SubViewConfig mSubViewConfig;
	private SubViewHomepage mSubViewHomepage;
	private SubViewUsrList mSubViewUsrList;
	private SubViewSearchCare mSubViewSearchCare;
	/**
	 * Kept so showWarnDialog's flag 5 can read rows through the search list's adapter.
	 */
	private View mSubViewSearchCareView;
	/**
	 * While it exists its map follows the activity's resume, pause and destroy.
	 */
	private SubViewMap mSubViewMap;
	private SubViewModifyUserInfoHint mSubViewModifyUserInfoHint;
	/**
	 * Made by CheckProtocolRunnable; the back key on flag 21 shows it again.
	 */
	private AgreeProtocolDialog mAgreeProtocolDialog;
	/** The like list of one of my works (SubViewUsrList flag 5), shown over my page. */
	private View myWorkLikeListView;
	/** True while list 2 (the follow list) is being fetched. */
	public boolean refreshFlag2 = false;
	/** List 2: my follow list (tab 3 of the first page), row 0 is the search row. */
	private final CopyOnWriteArrayList<MyCareItemInfo> listVwData2 = new CopyOnWriteArrayList<MyCareItemInfo>();
	/**
	 * Reads listVwData2 directly, so the list must be changed on the UI thread before it is
	 * notified.
	 */
	private MyCareAdapter mMyCareAdapter;
	private ListView listVw2;
	private PullRefreshLinearLayout carePullLyt;
	/**
	 * Set by a pull so refreshData2 folds the header when its request ends.
	 */
	private boolean carePulled = false;
	/** List 5: my page, row 0 is my profile. */
	private final CopyOnWriteArrayList<MyCommunityItemInfo> listVwData5 = new CopyOnWriteArrayList<MyCommunityItemInfo>();
	private MyInfoListAdapter mMyInfoListAdapter;
	private ListView listVw5;
	/**
	 * Set by saveMyInfo from the server's activityFlag and copied into each row of my page by
	 * fillListVwData5.
	 */
	private boolean myActivityFlag = false;
	/** Swipe state of the care rows, by MyCareAdapter's from (1 main, 2 search). */
	private final boolean[] careItemLeftPop = new boolean[3];
	/**
	 * -1 means no row swiped open; both arrays are indexed by from, so from must be 0, 1 or 2.
	 */
	private final int[] careItemLeftPopPos = {-1, -1, -1};
	/** Hot reward points; nothing in this build grants them. */
	private int hotReward = 0;

	/** Binds the follow list (a pull fetches it again) and my page, and loads them from the local cache and the server. */
	private void initCareListAndMyPage() {
		subviewLyt = (RelativeLayout) findViewById(R.id.commty_subview_container);
		listVw2 = (ListView) findViewById(R.id.commty_first_page_listvw_3);
		// The cached list shows at once; refreshData2 below replaces it with the server's.
		MyImageInfoHelper.getCareListInfoFromLocal(this, mUserPhone, listVwData2);
		// Row 0 must be the search row (type 0); an empty cache or one without it gets it inserted
		// at the top.
		if (listVwData2.isEmpty() || listVwData2.get(0).getItemType() != 0) {
			listVwData2.add(0, new MyCareItemInfo(0));
		}
		mMyCareAdapter = new MyCareAdapter(this, listVwData2, MyCareAdapter.FROM_MAIN_CARE);
		listVw2.setAdapter(mMyCareAdapter);
		carePullLyt = (PullRefreshLinearLayout) findViewById(R.id.commty_first_page_scroll_3);
		carePullLyt.setHeadMode(1, screenWidth);
		// Overrides only onRefresh, keeping the empty touch callbacks, so a pull reloads the
		// follow list instead of the topics.
		carePullLyt.setOnRefreshListener(new FeedRefreshListener(null) {
			@Override
			public void onRefresh() {
				carePulled = true;
				refreshData2(false, 0);
			}
		});
		listVw5 = (ListView) findViewById(R.id.commty_listvw_5);
		mMyInfoListAdapter = new MyInfoListAdapter(this, listVwData5, 1, 0);
		mMyInfoListAdapter.setMainLyt(mainLyt);
		View title = findViewById(R.id.commty_lyt_title);
		if (title instanceof RelativeLayout) {
			mMyInfoListAdapter.setTitleLyt((RelativeLayout) title);
		}
		listVw5.setAdapter(mMyInfoListAdapter);
		// My page is built from the local profile first; reGetMyInfo then fetches it and redraws.
		updateListViewData5InUIThread(true, false);
		reGetMyInfo(false, false);
		refreshData2(false, 0);
		new Thread(new CheckProtocolRunnable()).start();
	}

	/** Back closes the slide-in view that is up; true when it was handled. */
	private boolean onSubViewKeyDown(int keyCode) {
		// While a slide-out runs back falls through to the other handlers.
		if (keyCode != KeyEvent.KEYCODE_BACK || animLock) {
			return false;
		}
		// Flags not listed, e.g. 0, 6, 10, 19 and 20, return false so the next handler gets the
		// key.
		switch (subviewFlag) {
			case 1:
			case 3:
			case 7:
			case 11:
				hideSubView();
				return true;
			case 2:
				hideSubView();
				// Closing my profile editor rebuilds my page from the local store, so edits show.
				updateListViewData5InUIThread(true, false);
				return true;
			case 4:
				// Closes only the enlarged icon, leaving the slide-in view up.
				mSubViewMyInfo.dissmissBigIconDialog();
				return true;
			case 5:
				hideHomePageBigFilm();
				return true;
			case 8:
			case 13:
				hideHomePageBigFilm();
				return true;
			case 9:
				mSubViewHomepage.hideBigIcon();
				return true;
			case 12:
				hideMapUserHomePage();
				return true;
			case 14:
				mSubViewMap.hideHomePageBigIcon();
				return true;
			case 15:
				hideSubViewSearchCare();
				return true;
			case 16:
				hideSubViewSearchCareHomePage();
				return true;
			case 17:
				hideSubViewSearchCareHomePageBigFilm();
				return true;
			case 18:
				mSubViewSearchCare.hideHomePageBigIcon();
				return true;
			case 21:
				// The agreement view slides out without hideSubView, and its dialog is shown again
				// rather than the screen being left.
				subviewFlag = 0;
				subviewLyt.startAnimation(AnimationUtils.loadAnimation(this, R.anim.subview_right_out));
				subviewLyt.setVisibility(View.INVISIBLE);
				mAgreeProtocolDialog.showDialog();
				return true;
			default:
				return false;
		}
	}

	/** The camera picture of my new icon goes to the crop view of my profile. */
	private void onMyIconCameraResult(int requestCode, int resultCode, Intent data) {
		// Mode 1 passes the camera intent; cropMyIcon uses mode 2 with a bitmap.
		if (requestCode == MyParamsUtil.RC_OPEN_CAMERA && resultCode == RESULT_OK && mSubViewMyInfo != null) {
			mSubViewMyInfo.showCropLyt(1, data, null);
		}
	}

	private void showSubView(View v, int flag) {
		// Clearing a running animation and the old child first lets one slide-in view replace
		// another directly.
		subviewLyt.clearAnimation();
		subviewLyt.removeAllViews();
		subviewLyt.addView(v);
		subviewLyt.setVisibility(View.VISIBLE);
		Animation anim = AnimationUtils.loadAnimation(this, R.anim.subview_right_in);
		anim.setInterpolator(new DecelerateInterpolator(ViewAnimUtil.ANIM_FACTOR));
		subviewLyt.startAnimation(anim);
		// The main layout slides left at the same time.
		mainLytLeftOut(0);
		// Set last; the back-key handlers read it.
		subviewFlag = flag;
	}

	/** Closes the slide-in view and brings the main screen back. */
	public void hideSubView() {
		// Ignored while a slide-out already runs, so a double back doesn't start a second one.
		if (subviewLyt == null || animLock) {
			return;
		}
		Animation anim = AnimationUtils.loadAnimation(this, R.anim.subview_right_out);
		anim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				animLock = true;
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				animLock = false;
				// The view and every slide-in object are dropped only when the animation ends, so
				// the view stays drawn while it slides; a map's resources are destroyed here too.
				subviewLyt.removeAllViews();
				if (mSubViewMap != null) {
					mSubViewMap.destroyMap();
				}
				mSubViewMyInfo = null;
				mSubViewConfig = null;
				mSubViewHomepage = null;
				mSubViewUsrList = null;
				mSubViewSearchCare = null;
				mSubViewSearchCareView = null;
				mSubViewMap = null;
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		});
		subviewLyt.startAnimation(anim);
		// INVISIBLE at once; a parent still draws an animating child, so the slide-out stays
		// visible until it ends.
		subviewLyt.setVisibility(View.INVISIBLE);
		mainLytLeftIn();
		// Back to 0 before the animation ends; during it onSubViewKeyDown declines because of
		// animLock and back reaches onMainScreenKeyDown.
		subviewFlag = 0;
		setNavigationBarColor(Color.WHITE);
	}

	public void showSubViewMyInfo(MyCommunityItemInfo info) {
		// Each show method does nothing while a slide-out runs.
		if (animLock) {
			return;
		}
		mSubViewMyInfo = new SubViewMyInfo(this, info);
		// Flag 2: closing it by back rebuilds my page.
		showSubView(mSubViewMyInfo.getCommunityMyInfoView(), 2);
	}

	/** A picture picked in the album for my icon (AlbumDialog operation 2) opens the crop view of my profile. */
	public void cropMyIcon(Bitmap bmp) {
		if (mSubViewMyInfo != null) {
			mSubViewMyInfo.showCropLyt(2, null, bmp);
		}
	}

	/** Settings: the title button of my page. */
	public void showSubViewConfig() {
		if (animLock) {
			return;
		}
		mSubViewConfig = new SubViewConfig(this);
		showSubView(mSubViewConfig.getCommunityConfigView(), 1);
	}

	/** A user's homepage from the main lists; mine (my works of imgType 1 or 2) or another user's (imgType 0). */
	public void showSubViewHomePage(String phone, String nickname, int imgType, boolean mine) {
		if (animLock) {
			return;
		}
		String remark = MyImageInfoHelper.getMyRemarkInfoFromLocal(this, mUserPhone, phone);
		mSubViewHomepage = new SubViewHomepage(this, phone, nickname, 0, remark, 0, !mine, mine ? 2 : 0, imgType);
		mSubViewHomepage.setFromWhere(2);
		showSubView(mSubViewHomepage.getHomepageView(), 7);
	}

	/** A user's homepage opened over a dialog, which restores the given system UI flags when it closes. */
	public void showSubViewHomePageWithoutAnim(String phone, String nickname, int imgType, boolean mine,
			int systemUiVisibility) {
		// Unlike showSubViewHomePage this opens a dialog, not a slide-in view, so subviewFlag and
		// the main layout stay as they are.
		UserHomepageDialog dialog = new UserHomepageDialog(this, new MyUserInfo(phone, nickname));
		dialog.setImgType(imgType);
		dialog.setOriginalSystemUiVisibility(systemUiVisibility);
		dialog.showDialog(UserHomepageDialog.FLAG_OTHER);
	}

	public void setHomePageTitleName(String name) {
		// Both may exist, and each one that does gets the name.
		if (mSubViewHomepage != null) {
			mSubViewHomepage.setTitleName(name);
		}
		if (mSubViewMap != null) {
			mSubViewMap.setHomePageTitle(name);
		}
	}

	/** The users who liked one of my works, over my page. */
	public void showSubViewMyWorkLikeInfo(String imgName) {
		if (animLock) {
			return;
		}
		mSubViewUsrList = new SubViewUsrList(this, 5, imgName);
		// Kept so hideHomePageBigFilm can tell this list (flag 5) from a big film.
		myWorkLikeListView = mSubViewUsrList.getUsrListView();
		showSubView(myWorkLikeListView, 5);
	}

	public void hideHomePageBigFilm() {
		// Flag 5 with the like list up closes the whole slide-in view; otherwise the map's big
		// film closes if the map exists, else the homepage's.
		if (subviewFlag == 5 && myWorkLikeListView != null) {
			myWorkLikeListView = null;
			hideSubView();
		} else if (mSubViewMap != null) {
			mSubViewMap.hideHomePageBigFilm();
		} else if (mSubViewHomepage != null) {
			mSubViewHomepage.hideBigFilm();
		}
	}

	/** Contacts (3), user rankings (9) and friends (13). */
	public void showSubViewUsrList(int flag) {
		if (animLock) {
			return;
		}
		mSubViewUsrList = new SubViewUsrList(this, flag);
		// Every list shares flag 3, so back simply closes it.
		showSubView(mSubViewUsrList.getUsrListView(), 3);
	}

	/** The add-friend menu of the follow list. */
	public void showAddCareDialog() {
		new AddCareDialog(this).showAddFriendsDialog();
	}

	public void showSubViewSearchCare() {
		if (animLock) {
			return;
		}
		// Gets the follow list itself, so it searches the current rows; refreshData2 and
		// removeFromCareList tell it to refresh.
		mSubViewSearchCare = new SubViewSearchCare(this, listVwData2);
		mSubViewSearchCareView = mSubViewSearchCare.getSearchCareView();
		// No animation and no subviewFlag set here; the main layout is hidden rather than slid
		// out.
		subviewLyt.removeAllViews();
		subviewLyt.addView(mSubViewSearchCareView);
		subviewLyt.setVisibility(View.VISIBLE);
		mainLyt.setVisibility(View.INVISIBLE);
	}

	public void hideSubViewSearchCare() {
		if (subviewLyt == null) {
			return;
		}
		// Undoes showSubViewSearchCare without animation and returns subviewFlag to 0.
		mainLyt.setVisibility(View.VISIBLE);
		subviewLyt.removeAllViews();
		subviewLyt.setVisibility(View.INVISIBLE);
		mSubViewSearchCare = null;
		mSubViewSearchCareView = null;
		subviewFlag = 0;
		setNavigationBarColor(Color.WHITE);
	}

	public void showSubViewSearchCareHomePage(String phone, String nickname, long ts, String remark, int position,
			boolean fromCareList, int userType) {
		if (mSubViewSearchCare != null) {
			mSubViewSearchCare.showHomePage(phone, nickname, ts, remark, position, fromCareList, userType);
		}
	}

	public void hideSubViewSearchCareHomePage() {
		if (mSubViewSearchCare != null) {
			mSubViewSearchCare.hideHomePage();
		}
	}

	public void hideSubViewSearchCareHomePageBigFilm() {
		if (mSubViewSearchCare != null) {
			mSubViewSearchCare.hideHomePageBigFilm();
		}
	}

	/** Nearby users on the map. */
	public void showSubViewMap() {
		if (animLock) {
			return;
		}
		mSubViewMap = new SubViewMap(this);
		showSubView(mSubViewMap.getMapView(getSavedInstanceState()), 11);
	}

	/** Nearby users: the sex row of SelectUsrSexDialog opens the map (its requests carry no sex). */
	public void showSelectUsrSexDialog() {
		SelectUsrSexDialog dialog = new SelectUsrSexDialog(this);
		dialog.setShowSearchUsrBtn();
		// The chosen sex is not passed on; every choice opens the same map.
		dialog.setSelectUsrSexLintener(new SelectUsrSexDialog.SelectNearUsrSexLintener() {
			@Override
			public void selected(int sex) {
				showSubViewMap();
			}
		});
		dialog.showSelectSexDialog();
	}

	public void hideMapUserHomePage() {
		if (mSubViewMap != null) {
			mSubViewMap.hideHomePage();
		}
	}

	/** The first visit of my page shows the hint to complete my profile over it. */
	public void showSubViewModifyUserInfoHint() {
		// Only from the main screen and only once: the mark is cleared before the hint shows, so
		// the hint never appears a second time even if it fails below.
		if (subviewLyt == null || subviewFlag != 0
				|| !FirstEnterHelper.ifFirstEnter(this, FirstEnterHelper.FIRST_ENTER_MY_INFO_VIEW)) {
			return;
		}
		FirstEnterHelper.setNotFirstEnter(this, FirstEnterHelper.FIRST_ENTER_MY_INFO_VIEW);
		Bundle b = MyImageInfoHelper.getMyUserInfoFromLocal(this, mUserPhone, mUserPhone);
		mSubViewModifyUserInfoHint = new SubViewModifyUserInfoHint(this);
		// A missing key in the stored profile reaches getView as null.
		final View hint = mSubViewModifyUserInfoHint.getView(b.getString("iconUrl"), b.getString("iconName"));
		mSubViewModifyUserInfoHint.setSubViewModifyUserInfoHintListener(
				new SubViewModifyUserInfoHint.SubViewModifyUserInfoHintListener() {
					@Override
					public void clickIcon() {
						closeHint();
					}

					@Override
					public void clickConfirm() {
						closeHint();
					}

					private void closeHint() {
						// Both taps stop the hint's animation, take it off the screen and open my
						// profile editor when my page has its profile row.
						mSubViewModifyUserInfoHint.clearMyAnimation();
						((ViewGroup) hint.getParent()).removeView(hint);
						if (!listVwData5.isEmpty()) {
							showSubViewMyInfo(listVwData5.get(0));
						}
					}
				});
		((ViewGroup) mainLyt.getParent()).addView(hint);
	}

	public void refreshData2(final boolean keepPosition, final int position) {
		// Nothing to load before login.
		if (mUserPhone.isEmpty()) {
			return;
		}
		// Raised until the reply reaches the UI thread, whether or not it succeeded.
		refreshFlag2 = true;
		new Thread(new Runnable() {
			@Override
			public void run() {
				final CopyOnWriteArrayList<MyCareItemInfo> list = getCareListFromServer();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						refreshFlag2 = false;
						// The header folds whatever the result, but only after a pull.
						if (carePulled) {
							carePulled = false;
							carePullLyt.finishRefreshing();
						}
						// null means failure; the shown list and its cache stay as they were.
						if (list == null) {
							return;
						}
						listVwData2.clear();
						listVwData2.addAll(list);
						// Saved to the cache that initCareListAndMyPage shows first at the next
						// start.
						MyImageInfoHelper.setCareListInfo2Local(CommunityActivity.this, mUserPhone, listVwData2);
						if (mMyCareAdapter != null) {
							mMyCareAdapter.notifyDataSetChanged();
							// keepPosition scrolls back to the given row after the redraw.
							if (keepPosition) {
								listVw2.setSelection(position);
							}
						}
						if (mSubViewSearchCare != null) {
							mSubViewSearchCare.refreshData();
						}
					}
				});
			}
		}).start();
	}

	/** The whole follow list from get_my_care_list, headed by the search row; null on failure. */
	private CopyOnWriteArrayList<MyCareItemInfo> getCareListFromServer() {
		try {
			String url = "https://app-server.example/memory/get_my_care_list?phone=" + encodedPhone
					+ "&security=" + MyAppSecurityUtil.createSecurityKey(mUserPhone)
					+ "&obphone=" + mUserPhone + "&extra=0&max=1000&id=0";
			// Runs on refreshData2's thread; only status 1300 is success, and a missing field
			// fails the whole list.
			JSONObject jo = new JSONObject(GetDataFromServer.getAesStringFromServer(url)).getJSONObject("MyCareList");
			if (!"1300".equals(jo.getString("status"))) {
				return null;
			}
			if (mMyCareAdapter != null) {
				// The date is handed to the adapter here, on the worker thread, before the rows
				// change.
				mMyCareAdapter.setToday(jo.getString("today"));
			}
			CopyOnWriteArrayList<MyCareItemInfo> list = new CopyOnWriteArrayList<MyCareItemInfo>();
			// Row 0 is the search row, as initCareListAndMyPage also ensures.
			list.add(new MyCareItemInfo(0));
			JSONArray array = jo.getJSONArray("list");
			for (int i = 0; i < array.length(); i++) {
				JSONObject u = array.getJSONObject(i);
				// Phones come encoded and are decoded here; the encoded phone inside the icon URL
				// and name is replaced by the plain one.
				String phone = MyAppSecurityUtil.decodePhone(u.getString("phone"));
				MyCareItemInfo info = new MyCareItemInfo(phone, u.getString("nickName"), u.optString("remark"),
						u.getString("iconUrl").replace(u.getString("phone"), phone),
						u.getString("iconName").replace(u.getString("phone"), phone), u.optLong("followTs"), false);
				info.setProvinceAndCity(u.optString("province"), u.optString("city"));
				info.setFansAndWorksCount(u.optInt("careMeCount"), u.optInt("workCount"));
				info.setIntroduce(u.optString("introduce"));
				info.setGiveReward(u.optInt("giveReward"));
				info.setIfVerify(u.optInt("ifVerified"));
				list.add(info);
			}
			return list;
		} catch (Exception e) {
			return null;
		}
	}

	public boolean getIsCareItemLeftPop(int from) {
		// from must be 0..2; MyCareAdapter uses 1 and 2.
		return careItemLeftPop[from];
	}

	public void setIsCareItemLeftPop(boolean pop, int from, int position) {
		careItemLeftPop[from] = pop;
		careItemLeftPopPos[from] = position;
	}

	/** Unfollows the user of a care row, then takes the row out of the follow list (from 4) or the search (5). */
	public void removeFromCareList(final int from, final MyCareItemInfo info) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Only status 1200 counts as done; anything else shows update_failed and
					// leaves the row.
					String url = "https://app-server.example/memory/care?phone=" + mUserPhone + "&security="
							+ MyAppSecurityUtil.createSecurityKey(mUserPhone) + "&flag=3&carephone=" + info.getPhone();
					JSONObject jo = new JSONObject(GetDataFromServer.getAesStringFromServer(url)).getJSONObject("care");
					if (!"1200".equals(jo.getString("status"))) {
						showToastInUIThread(getString(R.string.update_failed));
						return;
					}
					// The local follow status and remark are cleared on this worker thread before
					// the rows change.
					MyImageInfoHelper.setFollowStatus(CommunityActivity.this, mUserPhone, info.getPhone(), 0);
					MyImageInfoHelper.setMyRemarkInfo2Local(CommunityActivity.this, mUserPhone, info.getPhone(), "");
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// Removed by equality with the row given, not by position, so a reload
							// meanwhile doesn't remove a different row.
							listVwData2.remove(info);
							notifyListViewDataAndSaveLocalCache2();
							// The search view refreshes only when the unfollow came from it (from
							// 5).
							if (from == 5 && mSubViewSearchCare != null) {
								mSubViewSearchCare.refreshData();
							}
							refreshList1DataInfo();
							refreshList4DataInfo();
						}
					});
				} catch (Exception e) {
					// A network or parse error shows network_unusable; the row stays.
					showToastInUIThread(getString(R.string.network_unusable));
				}
			}
		}).start();
	}

	private void showToastInUIThread(final String s) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				showToast(s);
			}
		});
	}

	/** Redraws the follow list (remarks are read from the local store) and saves it. */
	public void notifyListViewDataAndSaveLocalCache2() {
		for (MyCareItemInfo info : listVwData2) {
			// Only user rows (type 1) carry remarks; row 0 is the search row.
			if (info.getItemType() == 1) {
				info.setRemark(MyImageInfoHelper.getMyRemarkInfoFromLocal(this, mUserPhone, info.getPhone()));
			}
		}
		MyImageInfoHelper.setCareListInfo2Local(this, mUserPhone, listVwData2);
		if (mMyCareAdapter != null) {
			mMyCareAdapter.notifyDataSetChanged();
		}
	}

	public void setCareListRemark(int position, String remark) {
		// A position out of range is ignored, but the list is still redrawn and saved.
		try {
			listVwData2.get(position).setRemark(remark);
		} catch (Exception e) {
		}
		notifyListViewDataAndSaveLocalCache2();
	}

	public void refreshSearchCareData() {
		if (mSubViewSearchCare != null) {
			mSubViewSearchCare.refreshData();
		}
	}

	public void removeItemInSearchCareUsrList(int index) {
		if (mSubViewSearchCare != null) {
			mSubViewSearchCare.removeItem(index);
		}
	}

	public void refreshContactUsrList() {
		if (mSubViewUsrList != null) {
			mSubViewUsrList.refreshContactList();
		}
	}

	/** A fan less: my counts are fetched again. */
	public void doAfterRemoveFan() {
		reGetMyInfo(false, false);
	}

	/** Remarks and follows changed: the main feed (list 1) redraws. */
	public void refreshList1DataInfo() {
		notifyMainLists(R.id.commty_first_page_listvw_3, R.id.commty_first_page_listvw_4,
				R.id.commty_first_page_listvw_5, R.id.commty_first_page_listvw_6);
	}

	/** Remarks changed: the chat list (list 4) redraws. */
	public void refreshList4DataInfo() {
		notifyMainLists(R.id.commty_listvw_4);
	}

	/** A like changed in the big image of the main feed. */
	public void refreshLikeInfo() {
		refreshList1DataInfo();
	}

	/** A like changed in the big image of my works. */
	public void refreshMyWorkLikeInfo() {
		if (mSubViewHomepage != null) {
			mSubViewHomepage.refreshMyWorkData();
		}
	}

	private void notifyMainLists(int... ids) {
		for (int id : ids) {
			View v = findViewById(id);
			// ids whose view is missing or not a ListView are skipped.
			if (v instanceof ListView) {
				Adapter adapter = ((ListView) v).getAdapter();
				// Lists with header or footer views wrap their adapter; the wrapped one is
				// notified.
				if (adapter instanceof HeaderViewListAdapter) {
					adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
				}
				if (adapter instanceof BaseAdapter) {
					((BaseAdapter) adapter).notifyDataSetChanged();
				}
			}
		}
	}

	public CopyOnWriteArrayList<MyCommunityItemInfo> getMyInfoData() {
		return listVwData5;
	}

	/** Rebuilds my page from my profile in the local store; toTop scrolls it back to the top. */
	public void updateListViewData5InUIThread(final boolean reload, final boolean toTop) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Without reload the rows are rebuilt only when there are none yet.
				if (reload || listVwData5.isEmpty()) {
					fillListVwData5();
				}
				if (mMyInfoListAdapter != null) {
					mMyInfoListAdapter.notifyDataSetChanged();
					if (toTop) {
						listVw5.setSelection(0);
					}
				}
			}
		});
	}

	private void fillListVwData5() {
		Bundle b = MyImageInfoHelper.getMyUserInfoFromLocal(this, mUserPhone, mUserPhone);
		// Row 0 is my profile (type 2) from the local store; missing int keys read 0 and string
		// keys null.
		MyCommunityItemInfo info = new MyCommunityItemInfo(mUserPhone, 2, "", "", b.getString("iconUrl"),
				b.getString("iconName"), b.getString("nickname"), null, 0);
		info.setCareCount(b.getInt("iCareCount"), b.getInt("careMeCount"));
		info.setProvinceAndCity(b.getString("province"), b.getString("city"));
		info.setTotallyBeLikedCount(b.getInt("beLikeCount"));
		info.setIntroduce(b.getString("introduce"));
		info.setImpressionCount(b.getInt("impressionCount"));
		info.setGiveReward(b.getInt("giveReward"));
		info.setSex(b.getString("sex"));
		info.setWishListCount(b.getInt("wishListCount"));
		info.setIfVerify(b.getInt("ifVerify"));
		info.setUsrTag(b.getString("usrTag"));
		info.setPoiIdGaode(b.getString("usrPoiIdGaode"));
		info.setIpRegion(b.getString("ipRegion"));
		info.setMutualCount(b.getInt("mutualCount"));
		info.setQuestionCount(b.getInt("questionCount"));
		info.setMoney(b.getFloat("money"));
		// Cleared and refilled in one UI step, so no draw sees the list empty.
		listVwData5.clear();
		listVwData5.add(info);
		// Then six rows of types 4 to 9, each given my sex, my wish and question counts and
		// myActivityFlag.
		for (int type = 4; type <= 9; type++) {
			MyCommunityItemInfo row = new MyCommunityItemInfo(type, b.getString("sex"));
			row.setWishListCount(b.getInt("wishListCount"));
			row.setQuestionCount(b.getInt("questionCount"));
			row.setActivityFlag(myActivityFlag);
			listVwData5.add(row);
		}
	}

	/**
	 * Fetches my profile again (get_image_info of myself), keeps it in the local store and redraws my page;
	 * myInfo also redraws my profile view, works my works.
	 */
	public void reGetMyInfo(final boolean myInfo, final boolean works) {
		if (mUserPhone.isEmpty()) {
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String url = "https://app-server.example/memory/get_image_info?phone=" + mUserPhone + "&security="
							+ MyAppSecurityUtil.createSecurityKey(mUserPhone) + "&obphone=" + mUserPhone
							+ "&year=thisyear&flag=0&version=162&imgtype=0&from=2&video=1&decode=1";
					String result = GetDataFromServer.getAesStringFromServer(url);
					// A reply of five characters or fewer is taken as no data and changes nothing.
					if (result.length() <= 5) {
						return;
					}
					// The profile sits under a key equal to my phone.
					JSONObject all = new JSONObject(result).getJSONObject(mUserPhone);
					// Saved before the redraw, so fillListVwData5 reads the new values from the
					// store.
					saveMyInfo(all.getJSONObject("param"), all.getInt("follow"));
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							fillListVwData5();
							if (mMyInfoListAdapter != null) {
								mMyInfoListAdapter.notifyDataSetChanged();
							}
							if (myInfo && mSubViewMyInfo != null) {
								// listVwData5 was just refilled, so row 0 exists.
								mSubViewMyInfo.refreshIcon(listVwData5.get(0));
							}
							if (works && mSubViewHomepage != null) {
								mSubViewHomepage.refreshMyWorkData();
							}
						}
					});
				} catch (Exception e) {
				}
			}
		}).start();
	}

	/** The keys of my profile as UserHomepageDialog stores a profile. */
	private void saveMyInfo(JSONObject param, int follow) throws Exception {
		// Any missing key throws, and reGetMyInfo's catch skips the whole save, leaving the stored
		// profile as it was.
		Bundle b = new Bundle();
		String[] strings = {"nickname", "iconUrl", "iconName", "sex", "province", "city", "idCardNum", "introduce",
				"usrTag", "ipRegion", "usrPoiIdGaode"};
		for (String key : strings) {
			b.putString(key, param.getString(key));
		}
		String[] ints = {"flag", "questionCount", "iCareCount", "careMeCount", "workCount", "img1Count", "img2Count",
				"giveReward", "beLikeCount", "imgBeLikeCount", "searchByPhone", "showInMap", "impressionCount",
				"wishListCount", "ifVerify", "inMyBlackList", "IamInBlacklist", "mutualCount"};
		for (String key : ints) {
			b.putInt(key, param.getInt(key));
		}
		b.putBoolean("isEmpty", false);
		b.putBoolean("teenager", param.getBoolean("teenager"));
		b.putFloat("money", (float) param.getDouble("money"));
		// My own remark is empty, and the follow value from the reply is kept.
		b.putString("remark", "");
		b.putInt("followStatus", follow);
		// Set before the store write; fillListVwData5 copies it into the rows.
		myActivityFlag = param.getInt("activityFlag") == 1;
		ArrayList<UserHomepageDialog.GroupInfo> groups = new ArrayList<UserHomepageDialog.GroupInfo>();
		JSONArray groupList = param.getJSONArray("usrChatGroupList");
		for (int i = 0; i < groupList.length(); i++) {
			JSONObject g = groupList.getJSONObject(i);
			groups.add(new UserHomepageDialog.GroupInfo(g.getString("usrGroupEventId"), g.getString("usrGroupName"),
					g.getInt("usrGroupMemberCount")));
		}
		MyImageInfoHelper.setMyUserInfo2Local(this, b, mUserPhone, mUserPhone, groups);
	}

	public void doAfterUpdateName() {
		updateListViewData5InUIThread(true, false);
	}

	public void doAfterUpdateSex() {
		updateListViewData5InUIThread(true, false);
	}

	/** Leaves this account: the local login and profile are cleared and the login screen opens. */
	public void logoutThisAccount(boolean showHint) {
		if (showHint) {
			showToast(getString(R.string.logged_out));
		}
		// This phone's community data is cleared before the login screen replaces the task.
		MyImageInfoHelper.clearCmntyData(this, mUserPhone);
		Intent intent = new Intent(this, CommunityLoginActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
		finish();
	}

	/** Asks before logging out. */
	public void showExitDialog() {
		SelectOptionDialog dialog = new SelectOptionDialog(this);
		dialog.setOuterNavigationBarColor(Color.WHITE);
		dialog.showDialog(getString(R.string.logout), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				logoutThisAccount(false);
			}
		});
	}

	/** Asks before deleting one of my works (delete_my_work), shown in the homepage of my works. */
	public void showDeleteConfirmDialog(final int position, final int imgType) {
		if (mSubViewHomepage == null) {
			return;
		}
		// The item is read when the sheet opens, so a later confirm deletes that item even if the
		// list changed meanwhile.
		final MyCommunityItemInfo info = mSubViewHomepage.getMyWorkInfo(position);
		new SelectOptionDialog(this).showDialog(getString(R.string.delete_my_work), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new Thread(new DeleteMyWorkRunnable(info, position, imgType)).start();
			}
		});
	}

	private class DeleteMyWorkRunnable implements Runnable {
		private final MyCommunityItemInfo info;
		private final int position, imgType;

		DeleteMyWorkRunnable(MyCommunityItemInfo info, int position, int imgType) {
			this.info = info;
			this.position = position;
			this.imgType = imgType;
		}

		@Override
		public void run() {
			try {
				String name = info.getFilmUniqName();
				// The first character of the unique name is dropped in the request; e.g. a name
				// xabc sends abc.
				String url = "https://app-server.example/memory/delete_my_work?phone=" + mUserPhone + "&security="
						+ MyAppSecurityUtil.createSecurityKey(mUserPhone) + "&img=" + name.substring(1);
				// Only the exact reply 5000 counts as deleted; anything else shows delete_failed.
				if (!"5000".equals(GetDataFromServer.getAesStringFromServer(url).trim())) {
					showToastInUIThread(getString(R.string.delete_failed));
					return;
				}
				// The local store is updated first, with the position, the like count and the
				// type, then the homepage row goes.
				MyImageInfoHelper.deleteMyImage(CommunityActivity.this, mUserPhone, position, info.getlikeCount(), imgType);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (mSubViewHomepage != null) {
							mSubViewHomepage.removeMyWorkItem(position);
						}
					}
				});
				// Called on this worker thread; reGetMyInfo starts its own thread.
				reGetMyInfo(false, false);
			} catch (Exception e) {
				showToastInUIThread(getString(R.string.network_unusable));
			}
		}
	}

	/** Asks the user to create a work: a subtitle film (true) or an image (false). */
	public void showGoToCreateWorkDialog(boolean film) {
		// Flag 2 or 3 of showWarnDialog, which don't read position.
		showWarnDialog(getString(R.string.go_to_create_work), getString(R.string.go_to), null, film ? 2 : 3, 0, 0);
	}

	/**
	 * A confirm sheet with msg and one button: flag 2 creates a subtitle film, 3 an image work, 4 unfollows row
	 * position of the follow list, 5 row position of the search in it.
	 */
	public void showWarnDialog(String msg, String btn, ColorStateList btnColor, final int flag, final int position,
			int x) {
		final Dialog dialog = new Dialog(this, R.style.bottom_dialog);
		View v = getLayoutInflater().inflate(R.layout.dialog_warning, null);
		((TextView) v.findViewById(R.id.film3_dialog_txt1)).setText(msg);
		// The second text line is hidden, so the sheet shows a single message.
		v.findViewById(R.id.film3_dialog_txt2).setVisibility(View.GONE);
		Button button = (Button) v.findViewById(R.id.film3_dialog_btn_positive);
		button.setText(btn);
		if (btnColor != null) {
			button.setTextColor(btnColor);
		}
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The sheet closes before the action runs.
				dialog.dismiss();
				if (flag == 2) {
					intentToFilm3Activity();
				} else if (flag == 3) {
					openAlumForImgProcess();
				} else if (flag == 4 && position < listVwData2.size()) {
					// The row is looked up when the button is tapped, after checking it still
					// exists.
					removeFromCareList(4, listVwData2.get(position));
				} else if (flag == 5 && mSubViewSearchCareView != null) {
					// Flag 5 reads the row through the search list's adapter, since its positions
					// differ from the follow list's.
					ListView list = (ListView) mSubViewSearchCareView.findViewById(R.id.commty_subview_search_care_listvw);
					removeFromCareList(5, (MyCareItemInfo) list.getAdapter().getItem(position));
				}
			}
		});
		dialog.setContentView(v);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
		Window w = dialog.getWindow();
		WindowManager.LayoutParams lp = w.getAttributes();
		// Full width at the bottom, set after show so they apply to the shown window.
		lp.width = screenWidth;
		lp.gravity = Gravity.BOTTOM;
		w.setAttributes(lp);
		w.setWindowAnimations(R.style.dialogWindowAnim3);
	}

	public int getHotReward() {
		return hotReward;
	}

	/** A newer user agreement than the one accepted is shown for acceptance (protocol_v). */
	private class CheckProtocolRunnable implements Runnable {
		@Override
		public void run() {
			try {
				// A reply that isn't a number throws, and no dialog shows.
				final int version = Integer.parseInt(GetDataFromServer.getAesStringFromServer(
						"https://app-server.example/memory/protocol_v").trim());
				// Only a version above the accepted one opens the dialog; equal or lower does
				// nothing.
				if (version > FirstEnterHelper.getProtocolVersion(CommunityActivity.this)) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							mAgreeProtocolDialog = new AgreeProtocolDialog(CommunityActivity.this, subviewLyt, version);
							mAgreeProtocolDialog.showDialog();
						}
					});
				}
			} catch (Exception e) {
			}
		}
	}

	/** Request code of the camera photo taken in the chat (ChatDialog.REQUEST_CHAT_CAMERA). */
	private static final int REQUEST_CHAT_CAMERA = ChatDialog.REQUEST_CHAT_CAMERA;
	private ChatDialog mChatDialog = null;
	/**
	 * Refilled from the local store by refreshData4 and read by ChatUsrListAdapter.
	 */
	private final CopyOnWriteArrayList<ChatUserInfo> chatUsrList = new CopyOnWriteArrayList<>();
	private ChatUsrListAdapter chatUsrListAdapter = null;
	/**
	 * The one MediaPlayer for every voice; stopPlayMedia releases it and sets it to null.
	 */
	private MediaPlayer voicePlayer = null;
	/**
	 * Compared by callers to tell whether their voice is the one playing.
	 */
	private volatile String playingMsgVoiceName = "";
	private VoicePlayerListener mVoicePlayerListener = null;
	/**
	 * Written by the font-loading thread and read while drawing chats, hence volatile.
	 */
	private volatile Typeface chatTypeface = null;
	private volatile boolean downloadFontFlag = false;
	private UsrEmojiViewAdapter.AddUsrEmojiListener mAddUsrEmojiListener = null;
	/**
	 * Icon names with a download in flight, so each icon is fetched by one thread at a time.
	 */
	private final ConcurrentHashMap<String, Boolean> requestedChatIcons = new ConcurrentHashMap<>();

	/** Told when the shared voice player stops. */
	public static interface VoicePlayerListener {
		void finish();
	}

	/** The one chat screen, made on first use; needShowAnim: whether its next opening slides in. */
	public ChatDialog getChatDialog(boolean needShowAnim) {
		// needShowAnim is set on every call, so the last caller's value applies to the next
		// opening.
		if (mChatDialog == null) {
			mChatDialog = new ChatDialog(this);
		}
		mChatDialog.setNeedShowAnim(needShowAnim);
		return mChatDialog;
	}

	public boolean isChatDialogShowing() {
		return mChatDialog != null && mChatDialog.isShowing();
	}

	/** Opens the chat with the AI assistant. */
	public void showAssistChatDialog(MyUserInfo assistant) {
		ChatDialog dialog = getChatDialog(true);
		// The navigation bar colour is set before the dialog shows.
		dialog.setOuterNavigationBarColor(0xfff5f5f5);
		dialog.showDialog(assistant);
	}

	/** New messages or results arrived: the open chat reloads (newMsgs counts them as unread when scrolled up). */
	public void refreshChatDialog(boolean newMsgs, boolean scrollToEnd) {
		// Nothing happens while the chat screen is closed.
		if (isChatDialogShowing()) {
			mChatDialog.getDetailDataAndRefresh(newMsgs, scrollToEnd);
		}
	}

	/** The server's date changed the date labels: the lists redraw (called from the socket thread). */
	public void refreshChatUsrToday() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (chatUsrListAdapter != null) {
					chatUsrListAdapter.refreshToday();
				}
				refreshChatDialog(false, false);
			}
		});
	}

	/**
	 * Reloads the main chat list (list 4) from the local store: conversations and chat groups, pinned and
	 * newest first, with the unread total on the chat tab. reGetInfo first asks the server which partners
	 * are mutual followers and which chat groups I am in; updateBadge also refreshes the tab's unread count.
	 */
	public void refreshData4(boolean reGetInfo, boolean updateBadge) {
		// Returns until initChatList has made the adapter, and before login.
		if (chatUsrListAdapter == null || mUserPhone.isEmpty()) {
			return;
		}
		// Refills chatUsrList from the local store on the UI thread before the redraw.
		ChatInfoLocalHelper.getChatUserInfo(this, mUserPhone, chatUsrList, true, true, true);
		chatUsrListAdapter.notifyDataSetChanged();
		int unread = 0;
		// e.g. unread counts 3 and 120 give 123, shown as 99+.
		for (ChatUserInfo u : chatUsrList) {
			unread += u.getUnreadNum();
		}
		TextView unreadTxt = (TextView) findViewById(R.id.commty_bottom_unread_num_txt4);
		unreadTxt.setText(unread > 99 ? "99+" : String.valueOf(unread));
		// INVISIBLE keeps the badge's place in the bottom bar.
		unreadTxt.setVisibility(unread > 0 ? View.VISIBLE : View.INVISIBLE);
		// The empty-list hint shows only when the chat tab is the visible one and there are no
		// rows.
		boolean listShown = findViewById(R.id.commty_lyt_scroll_4).getVisibility() == View.VISIBLE;
		findViewById(R.id.cmnty_chatlist_empty_lyt).setVisibility(listShown && chatUsrList.isEmpty() ? View.VISIBLE : View.GONE);
		// The mutual-follow flags are fetched and the listener redraws when they come; my chat
		// groups are fetched on another thread.
		if (reGetInfo) {
			RefreshMutualFollowInfo info = new RefreshMutualFollowInfo(this);
			info.setRefreshMutualFollowInfoListener(new RefreshMutualFollowInfo.RefreshMutualFollowInfoListener() {
				@Override
				public void refresh() {
					if (chatUsrListAdapter != null) {
						chatUsrListAdapter.notifyDataSetChanged();
					}
				}
			});
			info.getInfo(chatUsrList);
			new Thread(new GetMyChatGroupsRunnable()).start();
		}
	}

	private class GetMyChatGroupsRunnable implements Runnable {
		@Override
		public void run() {
			getMyChatGroups();
		}
	}

	/** My chat groups from the server become rows of the chat list (runs off the UI thread). */
	private void getMyChatGroups() {
		try {
			String url = "https://chat-server.example/memory/my_activities?phone=" + mUserPhone + "&security="
					+ MyAppSecurityUtil.createSecurityKey(mUserPhone) + "&flag=3&online=0&max=100&id=0";
			JSONObject all = new JSONObject(GetDataFromServer.getAesStringFromServer(url)).getJSONObject("myActivity");
			// Only status 5100 is handled, and only events whose eventFlag is 3 are stored.
			if ("5100".equals(all.getString("status"))) {
				JSONArray events = all.getJSONArray("eventList");
				for (int i = 0; i < events.length(); i++) {
					JSONObject event = events.getJSONObject(i);
					if (event.optInt("eventFlag") == 3) {
						String id = event.getString("id");
						// The group name falls back to desc when groupName is absent.
						ChatInfoLocalHelper.setGroupNameAndDesc(this, mUserPhone, id, event.optString("groupName",
								event.optString("desc")), event.optString("groupDesc"));
						ChatInfoLocalHelper.setChatGroupLatestMsgTs(this, mUserPhone, id, event.optString("latestMsgTs"));
					}
				}
				// The chat list reloads once after all groups are stored; reGetInfo false keeps
				// this from starting another fetch.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						refreshData4(false, true);
					}
				});
			}
		} catch (Exception e) {
		}
	}

	private void initChatList() {
		ListView listView = (ListView) findViewById(R.id.commty_listvw_4);
		chatUsrListAdapter = new ChatUsrListAdapter();
		listView.setAdapter(chatUsrListAdapter);
		// The font load starts first; refreshData4 with true then also fetches mutual follows and
		// groups.
		refreshChatTypeface();
		refreshData4(true, true);
	}

	/** The camera photo taken in the chat goes to its image editor. */
	private void onChatCameraResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_CHAT_CAMERA && resultCode == RESULT_OK && mChatDialog != null) {
			mChatDialog.showProcessImgDialogByCamera(data);
		}
	}

	/** A chat message notification is shown unless the app is in front with that chat open. */
	public boolean checkIfPushChatNotification(String objPhone) {
		// e.g. in front with the chat of A open, a message from A is not notified but one from B
		// is.
		return isPaused || !isChatDialogShowing() || !objPhone.equals(mChatDialog.getTargetUsrPhone());
	}

	/** News of my activities are notified while the app is in the background; in front it vibrates. */
	public boolean checkIfPushActivityNotification() {
		return isPaused;
	}

	/** A group message is notified unless the app is in front with a group chat open. */
	public boolean checkIfPushChatGroupNotification() {
		return isPaused || !isEventMsgDialogShowing();
	}

	/** An image was pushed to the hot list (mine, or one for everybody): a notification tells it. */
	public void pushImg(final int imgHotId) {
		// Called off the UI thread, so the notification is posted through it.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Bundle bundle = new Bundle();
				bundle.putInt("action", NotificationManagerUtils.ID_IMG);
				bundle.putInt("imgHotId", imgHotId);
				NotificationManagerUtils.startNotificationManager(getApplicationContext(), null,
						getString(R.string.push_img_title), getString(R.string.push_img_content), R.drawable.icon_small,
						mUserPhone, NotificationManagerUtils.ID_IMG, bundle);
			}
		});
	}

	/**
	 * Plays a chat voice from its local file, or else from its URL, in the one shared player; an earlier
	 * voice stops first. False when it can't be played.
	 */
	public boolean playChatMediaOfMsg(String url, String localPath, String voiceName, VoicePlayerListener listener) {
		// Stopping first calls the earlier voice's listener, so its view resets before the new
		// voice starts.
		stopPlayMedia();
		try {
			AudioUtils.refreshVoiceMode(this);
			voicePlayer = new MediaPlayer();
			// A local file is used only when the path is set and the file exists; e.g. a deleted
			// local copy falls back to the URL.
			boolean local = localPath != null && !localPath.isEmpty() && new File(localPath).exists();
			// The URL goes through toServerUrl, like the other requests.
			voicePlayer.setDataSource(local ? localPath : GetDataFromServer.toServerUrl(url));
			voicePlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					stopPlayMedia();
				}
			});
			// A local file prepares synchronously; a URL prepares asynchronously and starts in
			// onPrepared, so this method doesn't wait for the network.
			if (local) {
				voicePlayer.prepare();
				voicePlayer.start();
			} else {
				voicePlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
					@Override
					public void onPrepared(MediaPlayer mp) {
						mp.start();
					}
				});
				voicePlayer.prepareAsync();
			}
			// Set only after preparing started; on failure the new listener is never called and
			// false is returned.
			playingMsgVoiceName = voiceName;
			mVoicePlayerListener = listener;
			return true;
		} catch (Exception e) {
			stopPlayMedia();
			return false;
		}
	}

	public void stopPlayMedia() {
		// The listener is taken and cleared before finish, so a finish that starts another voice
		// or stops again isn't called twice.
		VoicePlayerListener listener = mVoicePlayerListener;
		mVoicePlayerListener = null;
		playingMsgVoiceName = "";
		if (voicePlayer != null) {
			try {
				// stop can throw in some player states, e.g. before preparing ends; release runs
				// anyway.
				voicePlayer.stop();
			} catch (Exception e) {
			}
			voicePlayer.release();
			voicePlayer = null;
		}
		if (listener != null) {
			listener.finish();
		}
	}

	/** The name the playing voice was started with, "" when none plays. */
	public String getPlayingMsgVoiceName() {
		return playingMsgVoiceName;
	}

	public void setPlayingMsgVoiceName(String name) {
		playingMsgVoiceName = name;
	}

	/** ms into the playing voice. */
	public int getPlayingPosition() {
		try {
			// 0 when nothing plays or the player rejects the call in its current state.
			return voicePlayer == null ? 0 : voicePlayer.getCurrentPosition();
		} catch (Exception e) {
			return 0;
		}
	}

	/** The chosen chat font (MyApplication.CHAT_TYPEFACE 1-3), null for the system font. */
	public Typeface getChatTypeface() {
		return chatTypeface;
	}

	/** Loads the chosen chat font from its downloaded file, off the UI thread, and redraws the chats. */
	public void refreshChatTypeface() {
		final int flag = MyApplication.CHAT_TYPEFACE;
		// Values outside 1..3, 0 included, mean the system font.
		if (flag < 1 || flag > 3) {
			clearChatTypeface();
			return;
		}
		// Raised before the thread starts, so getDownloadFontFlag is true at once.
		downloadFontFlag = true;
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// A file not yet downloaded gives null, i.e. the system font, without an
					// error.
					File file = FontUtil.getFontFile(CommunityActivity.this, "font" + flag + ".ttf");
					chatTypeface = file.exists() ? Typeface.createFromFile(file) : null;
				} catch (Exception e) {
					chatTypeface = null;
				} finally {
					// Cleared in finally, so a failed load doesn't leave the flag up.
					downloadFontFlag = false;
				}
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						refreshChatDialog(false, false);
					}
				});
			}
		}).start();
	}

	public void clearChatTypeface() {
		chatTypeface = null;
		refreshChatDialog(false, false);
	}

	/** True while the chat font is being loaded. */
	public boolean getDownloadFontFlag() {
		return downloadFontFlag;
	}

	public void setAddUsrEmojiListener(UsrEmojiViewAdapter.AddUsrEmojiListener listener) {
		mAddUsrEmojiListener = listener;
	}

	/** Adds an image to my emoji collection through the emoji list that is showing. */
	public void addUsrEmojiBmp(Bitmap bmp) {
		if (mAddUsrEmojiListener != null) {
			mAddUsrEmojiListener.addEmoji(bmp);
		}
	}

	private void onChatDestroy() {
		// The voice stops and its listener runs before the chat screen closes without animation.
		stopPlayMedia();
		if (mChatDialog != null) {
			mChatDialog.dismissDialogWithOutAnim();
		}
	}

	/** The rows of the main chat list: avatar, name, latest message, time and unread count. */
	private class ChatUsrListAdapter extends BaseAdapter {
		/**
		 * The date used to format row times; refreshToday reloads it when the server's date
		 * changes.
		 */
		private String today = ChatInfoLocalHelper.getTodayInfo(CommunityActivity.this, mUserPhone);

		void refreshToday() {
			today = ChatInfoLocalHelper.getTodayInfo(CommunityActivity.this, mUserPhone);
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return chatUsrList.size();
		}

		@Override
		public Object getItem(int position) {
			return chatUsrList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled, and every field below is set on each call, so nothing from an
			// earlier row remains.
			if (convertView == null) {
				convertView = LayoutInflater.from(CommunityActivity.this).inflate(R.layout.community_chat_user_item, parent, false);
			}
			final ChatUserInfo info = chatUsrList.get(position);
			// Groups have no remark; a user row shows my remark for them when one exists, else the
			// nickname.
			String remark = info.getIsGroup() ? "" : MyImageInfoHelper.getMyRemarkInfoFromLocal(CommunityActivity.this,
					mUserPhone, info.getPhone());
			((TextView) convertView.findViewById(R.id.commty_my_chat_name)).setText(
					remark == null || remark.isEmpty() ? info.getNickname() : remark);
			((TextView) convertView.findViewById(R.id.commty_my_chat_latest_info_txt)).setText(info.getLatestChat());
			// A time of 0 or less shows nothing.
			String time = info.getTime() > 0 ? MyDateUtil.transferTimeFormate1(String.valueOf(info.getTime()), today, false, true) : "";
			((TextView) convertView.findViewById(R.id.commty_my_chat_update_time)).setText(time);
			TextView unread = (TextView) convertView.findViewById(R.id.commty_my_chat_unread_num_txt);
			// e.g. 150 unread shows 99+; 0 hides the count.
			unread.setText(info.getUnreadNum() > 99 ? "99+" : String.valueOf(info.getUnreadNum()));
			unread.setVisibility(info.getUnreadNum() > 0 ? View.VISIBLE : View.INVISIBLE);
			convertView.findViewById(R.id.commty_my_chat_verified).setVisibility(info.getIfVerify() == 1 ? View.VISIBLE : View.GONE);
			convertView.findViewById(R.id.commty_my_chat_ai_flag).setVisibility(
					AiAssistantUtil.AI_PHONE.equals(info.getPhone()) ? View.VISIBLE : View.GONE);
			convertView.findViewById(R.id.commty_my_chat_group_owner).setVisibility(info.getIsGroup() ? View.VISIBLE : View.GONE);
			convertView.findViewById(R.id.commty_my_chat_mutual_follow).setVisibility(!info.getIsGroup()
					&& MyImageInfoHelper.checkChatUsrFlag(CommunityActivity.this, mUserPhone, info.getPhone()) == 1
					? View.VISIBLE : View.GONE);
			ImageView icon = (ImageView) convertView.findViewById(R.id.commty_my_chat_icon_imgvw);
			// A missing icon is set to null, leaving it blank until the download's redraw.
			Bitmap bmp = getMyIconImageCache().getImageFromCache(info.getIconName());
			icon.setImageBitmap(bmp);
			// putIfAbsent returns null only for the first caller, so scrolling past the same row
			// doesn't start more downloads.
			if (bmp == null && !info.getIconUrl().isEmpty() && requestedChatIcons.putIfAbsent(info.getIconName(), true) == null) {
				new Thread(new ChatUsrIconRunnable(info.getIconUrl(), info.getIconName())).start();
			}
			convertView.findViewById(R.id.commty_my_chat_btn).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (info.getIsGroup()) {
						// A group row opens the group's chat with type 3; a user row opens the one
						// chat screen.
						new ActivityMsgDialog(CommunityActivity.this).showDialog(new MyActivityInfo(info.getPhone(), 3,
								info.getNickname(), info.getGroupDesc()));
					} else {
						getChatDialog(true).showDialog(new MyUserInfo(info.getPhone(), info.getNickname(),
								info.getIconUrl(), info.getIconName()));
					}
				}
			});
			return convertView;
		}
	}

	/** Fetches a partner's avatar into the icon cache, then redraws the chat list. */
	private class ChatUsrIconRunnable implements Runnable {
		private final String url, name;

		ChatUsrIconRunnable(String url, String name) {
			this.url = url;
			this.name = name;
		}

		@Override
		public void run() {
			// Downloaded at about chatIconL, rounded to that size and cached under the name
			// getView looks up.
			Bitmap bmp = GetDataFromServer.getImageFromServer(url, chatIconL);
			if (bmp != null) {
				getMyIconImageCache().addBitmapToCache(name, MyBitmapUtil.getRoundIcon(bmp, chatIconL));
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (chatUsrListAdapter != null) {
							chatUsrListAdapter.notifyDataSetChanged();
						}
					}
				});
			}
			// Removed whether or not the download worked, so a failed icon is tried again at the
			// next draw.
			requestedChatIcons.remove(name);
		}
	}

	private ActivityMsgDialog groupDialog = null;
	private boolean isMyActivityListDialogShowing = false;
	private SubviewAppointmentMap mSubviewAppointmentMap = null;
	/**
	 * Non-null while the activity map covers the screen; onMainScreenKeyDown and
	 * onActivityMapKeyDown test it.
	 */
	private View appointmentMapView = null;
	private ActivityMsgDialog.ActivityChatListener mActivityChatListener = null;
	private ActivityMsgDialog.MyEventMsgListener myEventMsgListener = null;
	private RecordAudioHelper eventRecordAudioHelper = null;
	/**
	 * Filled by a worker thread while callers read it, hence a copy-on-write list.
	 */
	private final List<String> recommendPoiGaodeIdList = new CopyOnWriteArrayList<>();
	/**
	 * volatile as it is cleared on the worker thread after a failure.
	 */
	private volatile boolean recommendPoiRequested = false;

	public ActivityMsgDialog getGroupDialog() {
		return groupDialog;
	}

	public void setGroupDialog(ActivityMsgDialog groupDialog) {
		this.groupDialog = groupDialog;
	}

	public boolean isEventMsgDialogShowing() {
		return groupDialog != null && groupDialog.isShowing();
	}

	public void setIsMyActivityListDialogShowing(boolean showing) {
		isMyActivityListDialogShowing = showing;
	}

	/**
	 * Group and event chats are rows of the main chat list, so a change of them reloads that list, and my groups
	 * from the server: a group joined without opening its chat has its name only there.
	 */
	public void refreshGroupChatList(boolean reGetInfo) {
		refreshData4(reGetInfo, true);
		// With reGetInfo true refreshData4 already fetches the groups, so only the false case
		// starts a fetch here; either way one fetch runs.
		if (!reGetInfo) {
			new Thread(new GetMyChatGroupsRunnable()).start();
		}
	}

	/** After an own event was created, cancelled or left. */
	public void doAfterChangeActivity() {
		refreshGroupChatList(false);
	}

	/** The activity map: a subview over the main screen, closed by its back button or the back key. */
	public void enterActivityMap(Dialog dialog) {
		try {
			// Only one map at a time; a call while it is up only dismisses the dialog.
			if (appointmentMapView == null) {
				int mySex = 0;
				try {
					// A stored sex that isn't a number leaves 0.
					mySex = Integer.parseInt(MyImageInfoHelper.getMySexInfoFromLocal(this, mUserPhone));
				} catch (Exception e) {
				}
				mSubviewAppointmentMap = new SubviewAppointmentMap(this);
				mSubviewAppointmentMap.setDismissListener(new SubviewAppointmentMap.SubviewDismissListener() {
					@Override
					public void onDismiss() {
						hideActivityMap();
					}
				});
				// Added to the window's content view, so it covers the main layout and the
				// slide-in views.
				appointmentMapView = mSubviewAppointmentMap.getView(getSavedInstanceState(), mySex);
				((ViewGroup) findViewById(android.R.id.content)).addView(appointmentMapView,
						new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
				appointmentMapView.startAnimation(AnimationUtils.loadAnimation(this, R.anim.subview_right_in));
			}
			// The calling dialog closes after the map is added, also when the map was already up.
			if (dialog != null) {
				dialog.dismiss();
			}
		} catch (Exception e) {
		}
	}

	private void hideActivityMap() {
		if (appointmentMapView != null) {
			((ViewGroup) findViewById(android.R.id.content)).removeView(appointmentMapView);
			// Cleared so the next enterActivityMap builds a new map and back no longer stops here.
			appointmentMapView = null;
			mSubviewAppointmentMap = null;
		}
	}

	/** Search a place around me; a place picked for an invitation opens the invitation there. */
	public void showSearchPoiDialog() {
		SearchPoiDialog dialog = new SearchPoiDialog(this);
		dialog.setPoiItemListener(new SubviewAppointmentMap.PoiItemListener() {
			@Override
			public void updateMapCamera(LatLng mLatLng, MyPoiItem mPoiItem) {
			}

			@Override
			public void updateMapCameraAndShowInvitationDialog(LatLng mLatLng, MyPoiItem mPoiItem) {
				LatLonPoint point = mPoiItem.getLatLonPoint();
				String desc = mPoiItem.getSnippet() == null || mPoiItem.getSnippet().isEmpty() ? mPoiItem.getTitle()
						: mPoiItem.getTitle() + "\n" + mPoiItem.getSnippet();
				// A negative type position means none was picked, so the type comes from the
				// place's type code.
				int type = mPoiItem.getTypePos() >= 0 ? mPoiItem.getTypePos()
						: ActivityInfoHelper.getActivityType(mPoiItem.getTypeCode());
				new CreateActivity(CommunityActivity.this).show(new LatLng(point.getLatitude(), point.getLongitude()), desc,
						type, mPoiItem.getProvince(), mPoiItem.getCity(), mPoiItem.getDistrict(), mPoiItem.getPoiId(),
						mPoiItem.getPoiIdGaode());
			}

			@Override
			public void refresh() {
			}
		});
		// Centred on the current position, 0 and 0 before a fix.
		dialog.showDialog(new LatLng(getLatitude(), getLongitude()));
	}

	/** Gaode ids of the recommended shops around me, loaded once a location is known. */
	public List<String> getRecommendPoiGaodeIdList() {
		// One request starts once a position other than 0, 0 is known; until it answers the list
		// returned is empty.
		if (!recommendPoiRequested && (getLatitude() != 0 || getLongitude() != 0)) {
			// Set before the thread, so repeated calls don't start another request.
			recommendPoiRequested = true;
			// Copied so the request sends the values just checked.
			final double lat = getLatitude(), lng = getLongitude();
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						String result = GetDataFromServer.getAesStringFromServer("https://app.example/memory/rcmd_poi?phone="
								+ mUserPhone + "&security=" + MyAppSecurityUtil.createSecurityKey(mUserPhone)
								+ "&latitude=" + lat + "&longitude=" + lng);
						JSONObject all = new JSONObject(result).getJSONObject("recommendPoi");
						if ("5600".equals(all.getString("status"))) {
							JSONArray list = all.getJSONArray("poiList");
							for (int i = 0; i < list.length(); i++) {
								recommendPoiGaodeIdList.add(list.getJSONObject(i).getString("poiIdGaode"));
							}
						}
					} catch (Exception e) {
						// A failed request lets the next call try again; a reply with another
						// status than 5600 does not.
						recommendPoiRequested = false;
					}
				}
			}).start();
		}
		// The same list is returned each time and fills later, so callers see the ids when they
		// read it again.
		return recommendPoiGaodeIdList;
	}

	public void setActivityChatListener(ActivityMsgDialog.ActivityChatListener listener) {
		mActivityChatListener = listener;
	}

	public void setMyEventMsgListener(ActivityMsgDialog.MyEventMsgListener listener) {
		myEventMsgListener = listener;
	}

	/** Event voice messages play in the shared voice player. */
	public boolean playEventMediaOfMsg(String url, String localPath, String voiceName, VoicePlayerListener listener) {
		return playChatMediaOfMsg(url, localPath, voiceName, listener);
	}

	/** Plays a recording not yet sent, in the shared voice player under the name "record". */
	public boolean playRecordMedia(String path, final MediaPlayer.OnCompletionListener listener) {
		// An empty URL and the name record, so stopRecordPlayMedia stops only this recording.
		return playChatMediaOfMsg("", path, "record", new VoicePlayerListener() {
			@Override
			public void finish() {
				// The completion listener gets null for the player, and is also called when
				// another voice stops this one.
				listener.onCompletion(null);
			}
		});
	}

	public void stopRecordPlayMedia() {
		if ("record".equals(getPlayingMsgVoiceName())) {
			stopPlayMedia();
		}
	}

	public void setEventRecordAudioHelper(RecordAudioHelper helper) {
		eventRecordAudioHelper = helper;
	}

	private void listenGroupChatList() {
		if (mySocketClient != null) {
			mySocketClient.setRefreshGroupChatListListener(new MySocketClient.RefreshGroupChatListListener() {
				@Override
				public void refreshGroupChatList() {
					CommunityActivity.this.refreshGroupChatList(false);
				}

				@Override
				public void notification(String eventId) {
					try {
						// A group notification is pushed unless that group's chat is the one open;
						// any failure is dropped.
						if (!(isEventMsgDialogShowing() && groupDialog.getActivityInfo().getInvitationId().equals(eventId))) {
							mySocketClient.pushNotification(new JSONObject().put("type", 8), CommunityActivity.this);
						}
					} catch (Exception e) {
					}
				}
			});
		}
	}

	private void stopEventRecording() {
		// Only a helper whose status is 1 is stopped.
		if (eventRecordAudioHelper != null && eventRecordAudioHelper.getRecordStatus() == 1) {
			eventRecordAudioHelper.stopRecord();
		}
	}

	/** The camera photo of a group chat and the file picked to send into it. */
	private void onEventChatResult(int requestCode, int resultCode, Intent data) {
		// Cancelled results reach neither listener.
		if (resultCode != RESULT_OK) {
			return;
		}
		// The camera listener is used once and cleared; the file listener stays set.
		if (requestCode == MyParamsUtil.RC_OPEN_CAMERA_FOR_ACTIVITY_CHAT && mActivityChatListener != null) {
			mActivityChatListener.showProcessImgDialog(data, 8);
			mActivityChatListener = null;
		} else if (requestCode == MyParamsUtil.RC_OPEN_FILE_FOR_EVENT_CHAT && myEventMsgListener != null) {
			myEventMsgListener.showSendFileDialog(data);
		}
	}

	private boolean onActivityMapKeyDown(int keyCode) {
		if (keyCode == KeyEvent.KEYCODE_BACK && appointmentMapView != null) {
			hideActivityMap();
			return true;
		}
		return false;
	}

	/** Request code of the system picker that openAlumForImgProcess starts. */
	private static final int REQUEST_PICK_IMG_FOR_PROCESS = 31;
	/** Request code of the camera that QuestionCollectionDialog starts for its SelectAlbumImgListener. */
	private static final int REQUEST_TAKE_PIC = 21;

	public int albumSelection = 0;
	private AlbumDialog mAlbumDialog = null;
	private MyTransCameraDialog.SelectAlbumImgListener mSelectAlbumImgListener = null;
	private MyChatTakeVideoCameraDialog.TextureViewListener mTextureViewListener = null;

	private void initialCreateBtn() {
		View createBtn = findViewById(R.id.commty_bottom_create_btn);
		// Skipped when the layout has no create button.
		if (createBtn != null) {
			createBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					new SelectImageProcessDialog(CommunityActivity.this).showDialog(true);
				}
			});
		}
	}

	public AlbumDialog createAlbumDialog() {
		// Each call makes a new album dialog, kept for getAlbumDialog.
		mAlbumDialog = new AlbumDialog(this);
		return mAlbumDialog;
	}

	public AlbumDialog getAlbumDialog() {
		return mAlbumDialog;
	}

	/** The create menu's "my album": pick images or a video to post as a work. */
	public void enterMyAlbumDialog(Dialog dialog) {
		if (dialog != null) {
			dialog.dismiss();
		}
		// Without storage permission this only asks for it; the album is not opened afterwards.
		if (!PermissionsUtil.ifStoragePermissionGranted(this)) {
			PermissionsUtil.requestStoragePermission(this, PermissionsUtil.RC_REQUEST_STORAGE_PERMISSIONS, screenWidth);
			return;
		}
		AlbumDialog album = createAlbumDialog();
		album.setSimpleImgMode(false);
		album.setOperationFlag(MyParamsUtil.RC_OPEN_ALBUM_FOR_IMG_PROCESS);
		album.showDialog();
	}

	/** Posting a work under a topic from its search page. */
	public void enterTopicMyAlbumDialog(String topic, SearchImgDialog.RefreshSearchImgListenr listener) {
		if (!PermissionsUtil.ifStoragePermissionGranted(this)) {
			PermissionsUtil.requestStoragePermission(this, PermissionsUtil.RC_REQUEST_STORAGE_PERMISSIONS, screenWidth);
			return;
		}
		AlbumDialog album = createAlbumDialog();
		album.setSimpleImgMode(false);
		album.setOperationFlag(MyParamsUtil.RC_OPEN_ALBUM_FOR_IMG_PROCESS);
		// As in enterMyAlbumDialog, plus the fixed topic and the search page's listener.
		album.setTopicFixed(topic);
		album.setRefreshSearchImgListenr(listener);
		album.showDialog();
	}

	/** Starts the film (three frames with subtitles) editor without a subtitle bundle. */
	public void intentToFilm3Activity() {
		startActivity(new Intent(this, FilmActivity.class));
		// This screen finishes as the editor starts.
		finish();
		overridePendingTransition(R.anim.fragment_right_in, R.anim.fragment_left_out);
	}

	/** Picks one image from the system album and opens it in BasicProcessActivity. */
	public void openAlumForImgProcess() {
		if (!PermissionsUtil.ifStoragePermissionGranted(this)) {
			PermissionsUtil.requestStoragePermission(this, PermissionsUtil.RC_REQUEST_STORAGE_PERMISSIONS, screenWidth);
			return;
		}
		// The pick returns to onPictureResult under REQUEST_PICK_IMG_FOR_PROCESS.
		startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI),
				REQUEST_PICK_IMG_FOR_PROCESS);
	}

	public void setSelectAlbumImgListener(MyTransCameraDialog.SelectAlbumImgListener listener) {
		mSelectAlbumImgListener = listener;
	}

	/** The camera tool waiting for an image picked in the album (operation flags 11, 12, 15, 16, 18). */
	public MyTransCameraDialog.SelectAlbumImgListener getSelectAlbumImgListener() {
		return mSelectAlbumImgListener;
	}

	public void setTextureViewListener(MyChatTakeVideoCameraDialog.TextureViewListener listener) {
		mTextureViewListener = listener;
	}

	/** The card waiting for a picture picked in the album (operation flag 4). */
	public ImageWithWordsDialog.ChangeImgOfCardListener getChangeImgOfCardListener() {
		return mChangeImgOfCardListener;
	}

	private void onPictureResult(int requestCode, int resultCode, Intent data) {
		if (resultCode != RESULT_OK) {
			return;
		}
		// The camera writes the photo into the file the caller gave it, so data may be null here.
		if (requestCode == REQUEST_TAKE_PIC && mSelectAlbumImgListener != null) {
			// The photo went to the file the caller chose, so data is passed on even when it is
			// null.
			mSelectAlbumImgListener.takePic(data);
		} else if (requestCode == REQUEST_PICK_IMG_FOR_PROCESS && data != null && data.getData() != null) {
			// The picked URI is turned into a file path through the DATA column; an empty cursor
			// or a missing column throws and is dropped.
			try (Cursor cursor = getContentResolver().query(data.getData(), null, null, null, null)) {
				cursor.moveToFirst();
				String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
				BitmapFactory.Options bounds = new BitmapFactory.Options();
				// Only the size is read, without decoding pixels, and sent with the path.
				bounds.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(path, bounds);
				Intent intent = new Intent(this, BasicProcessActivity.class);
				intent.putExtra("imgPath", path);
				intent.putExtra("imgW", bounds.outWidth);
				intent.putExtra("imgH", bounds.outHeight);
				startActivity(intent);
			} catch (Exception e) {
			}
		}
	}

	/** The title's buttons of the city message board, the floating web pages and the system messages. */
	private void initTitleMsgButtons() {
		TitleMsgButtonListener listener = new TitleMsgButtonListener();
		View cityMsgBtn = findViewById(R.id.commty_btn_title_city_msg_filter);
		// The city message button is always shown; the floating-window button follows
		// setFloatWindowFlag.
		cityMsgBtn.setVisibility(View.VISIBLE);
		cityMsgBtn.setOnClickListener(listener);
		findViewById(R.id.commty_btn_title_float_window).setOnClickListener(listener);
		findViewById(R.id.commty_btn_title_msg).setOnClickListener(listener);
		setFloatWindowFlag();
	}

	private class TitleMsgButtonListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.commty_btn_title_city_msg_filter: enterCityMsgDialog(null); break;
				case R.id.commty_btn_title_float_window: new FloatWindowListDialog(CommunityActivity.this).showDialog(); break;
				case R.id.commty_btn_title_msg: enterMyMsgDialog(); break;
				default: break;
			}
		}
	}

	/** Slides the main layout out under a city message or system message dialog, and back when it closes. */
	private class MainLytSlideListener implements LeftOutListener, AboutAppDialog.MySubViewDialogDismissListener {
		@Override
		public void leftOut() {
			mainLytLeftOut(0);
		}

		@Override
		public void onDismiss() {
			mainLytLeftIn();
		}
	}

	/** The system messages; the title's message button turns until MyMsgDialog has them (endMsgAnimation). */
	private void enterMyMsgDialog() {
		// The message button turns until MyMsgDialog calls endMsgAnimation.
		ViewAnimUtil.startLoading(this, findViewById(R.id.commty_btn_title_msg));
		MyMsgDialog dialog = new MyMsgDialog(this);
		// One object serves both callbacks, so the main layout slides out as the dialog opens and
		// back on dismiss.
		MainLytSlideListener slide = new MainLytSlideListener();
		dialog.setLeftOutListener(slide);
		dialog.setDismissListener(slide);
		dialog.showDialog();
	}

	/** The messages are shown: the message button stops turning and the badges go, as the messages are read now. */
	public void endMsgAnimation() {
		findViewById(R.id.commty_btn_title_msg).clearAnimation();
		handleSysMsgView(0);
	}

	/** MyService's poll of the unread system messages: badges on the title's message button and on "mine". */
	public void handleSysMsgView(int newMsgCount) {
		int[] badges = {R.id.commty_title_right_flag, R.id.commty_bottom_sys_msg_hint_imgvw};
		for (int id : badges) {
			View badge = findViewById(id);
			if (badge != null) {
				// e.g. 3 new messages show both badges and 0 hides them; a badge not in the layout
				// is skipped.
				badge.setVisibility(newMsgCount > 0 ? View.VISIBLE : View.INVISIBLE);
			}
		}
	}

	/** The title's floating-window button shows while saved floating web pages exist. */
	public void setFloatWindowFlag() {
		View button = findViewById(R.id.commty_btn_title_float_window);
		if (button != null) {
			button.setVisibility(WebHelper.hasFloatWindowWeb(this, mUserPhone) ? View.VISIBLE : View.GONE);
		}
	}

	/** The city message board of the last location fix's city; the create menu's dialog closes first. */
	public void enterCityMsgDialog(Dialog dialog) {
		if (dialog != null) {
			dialog.dismiss();
		}
		// Without permission it asks and stops; a later grant starts location through
		// onRequestPermissionsResult but doesn't open the board.
		if (!PermissionsUtil.ifLocationPermissionGranted(this)) {
			PermissionsUtil.requestLocationPermission(this, PermissionsUtil.RC_REQUEST_LOCATION_PERMISSIONS, screenWidth);
			return;
		}
		AMapLocation location = getAMapLocation();
		// A fix without a city shows the locating hint.
		if (location == null || location.getCity() == null || location.getCity().isEmpty()) {
			showToast(getString(R.string.city_msg_locating));
			return;
		}
		CityMsgDialog cityMsgDialog = new CityMsgDialog(this);
		MainLytSlideListener slide = new MainLytSlideListener();
		cityMsgDialog.setLeftOutListener(slide);
		cityMsgDialog.setDismissListener(slide);
		cityMsgDialog.showDialog(location.getProvince(), location.getCity());
	}

	/** A city message's voice plays from its URL in the shared voice player, named by the URL; tapped again it stops. */
	public boolean playCityMsgMediaOfMsg(String url, VoicePlayerListener listener) {
		// The URL is the voice's name, so tapping the playing voice stops it and returns false;
		// any other voice starts, stopping the previous one.
		if (url.equals(getPlayingMsgVoiceName())) {
			stopPlayMedia();
			return false;
		}
		return playChatMediaOfMsg(url, "", url, listener);
	}
}
