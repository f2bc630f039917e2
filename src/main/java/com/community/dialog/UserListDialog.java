/*
 * Shows a full-screen dialog of users, where the constructor's flag picks the list to load, its
 * title and empty view, and any bottom or search button. showDialog sizes every view from the
 * screen width, then getUserInfoData starts a worker thread whose result comes back as a Message,
 * so handleMy fills mListVwData and the adapter on the handler's thread. The dialog only appears
 * when a result handler calls showDialogAnim; a failed request shows just a toast. The fans, watch
 * and image-like lists page by fromMinId while scrolling, guarded by gettingMore and
 * ifGotAllContent. Setters read by showDialog must be called before it.
 */
package com.community.dialog;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.community.adapter.MyUserListAdapter;
import com.community.appointment.ActivityInfoHelper;
import com.community.appointment.ActivityMsgAdapter;
import com.community.appointment.GroupHelper;
import com.community.appointment.MyActivityListDailog;
import com.community.other.GetDataFromServer;
import com.community.other.MyCareItemInfo;
import com.community.other.MyImageInfoHelper;
import com.community.other.MyUserInfo;
import com.community.subview.SubViewUsrList;
import com.my.control.PullRefreshLinearLayout;
import com.my.other.AlipayUtil;
import com.my.other.MyAppSecurityUtil;
import com.my.other.MyNetWorkUtil;
import com.my.other.MyOnScrollBufferAnimListener;
import com.my.other.MyToastUtil;
import com.my.other.PhoneSystemUtil;
import com.my.other.PressedButtonUtil;
import com.my.other.VibratorUtil;
import com.my.other.ViewAnimUtil;
import com.melvitro.memory.CommunityActivity;
import com.melvitro.memory.MyApplication;
import com.melvitro.memory.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Use one instance per showing: dialogShowed is set on the first display and never cleared, so on
 * later showDialog calls showDialogAnim does nothing.
 */
public class UserListDialog {
	/**
	 * Plain phone of the signed-in user, used for every security key, for local remark lookups and
	 * for comparison with targetPhone.
	 */
	private String myPhone;
	/**
	 * Encoded form of the user's phone, sent as the phone parameter by the watch list, image-like
	 * and blacklist requests, while their security key is still built from myPhone.
	 */
	private String myEncodedPhone;
	private LinearLayout noUserLyt;
	private ImageView noUserImg;
	private TextView noUserTx;
	private TextView mTxtTitle;
	private MyUserListAdapter mLstVwAdapter;
	private PullRefreshLinearLayout mPullLyt;
	private Dialog mDialog;
	private View mView;
	private RelativeLayout innerTitleLyt;
	private RelativeLayout mainLyt;
	/**
	 * Chooses the list, and is read by getUserInfoData, findBottomBtn, BottomBtnListener,
	 * MyAliPayListener and getMoreUsers, and handed to the adapter and the search dialog.
	 */
	private int flag = 0;
	private ImageButton rightTitleBtn;
	/**
	 * The same list object is given to the adapter and to the search dialog, so edits here appear
	 * only after notifyDataSetChanged; setData may supply it, otherwise showDialog creates an
	 * empty one.
	 */
	private ArrayList<MyUserInfo> mListVwData = null;
	/**
	 * Read only for the event member list: when true and the given list is not empty, one
	 * GetEventMemberRunnable fetches members after the last given id.
	 */
	private boolean getMoreInfo = false;
	/**
	 * Set true once a later page comes back with zero rows, and never reset, so from then on
	 * getMoreUsers can only show the hint.
	 */
	private volatile boolean ifGotAllContent = false;
	/**
	 * True from the start of a page request until MSG_GET_MORE_FINISHED is handled; the first load
	 * with id 0 never touches it.
	 */
	private volatile boolean gettingMore = false;
	/**
	 * Cursor for paging: the careId or likeId of the last row loaded, sent as the id of the next
	 * page; for example, a page whose last careId is 812 makes the next request ask from 812.
	 */
	private long fromMinId = 0;
	/**
	 * Time of the last "no more content" toast, which limits that toast to one per 5000 ms.
	 */
	private long showHintTs = 0;
	private CommunityActivity mActivity;
	private int screenWidth;
	private int screenHeight;
	private int titleH;
	private int titleMarginTop;
	/**
	 * Set by the first showDialogAnim, so later result messages, such as pages or a blacklist
	 * reload, do not replay the show and slide-in.
	 */
	private boolean dialogShowed = false;
	private CommunityActivity.LeftOutListener mLeftOutListener = null;
	/**
	 * Navigation bar colour restored on dismiss; while open, findBottomBtn sets 0xFFF5F5F5 or
	 * 0xFFE8E8E8 instead.
	 */
	private int outerNavigationBarColor = 0xFFF5F5F5;
	/**
	 * Sent as the img parameter of the image-like and reward image requests. With the empty
	 * default, the 11-character substring in findBottomBtn throws and is caught there, so no
	 * reward image button appears.
	 */
	private String imageName = "";
	private int navigationBarH;
	/**
	 * User whose watch, fans or mutual list is fetched; when it equals myPhone, remarks from the
	 * server are saved locally, otherwise local remarks are shown.
	 */
	private String targetPhone = "";
	private OnRewardListener mOnRewardListener = null;
	/**
	 * Taken from the reward image response and passed to mOnRewardListener whenever WHAT_SHOW_USER
	 * is handled, for any flag; it stays 0 unless that request has run.
	 */
	private int imgBeRewardCount = 0;
	private String inviteId = "";
	/**
	 * Written by GetFansDataRunnable on its worker thread and read by handleMy after the message
	 * arrives; shown in the title only above 9999.
	 */
	private int fansCount = 0;
	/**
	 * Page size sent as max by the paged requests; it is also the row count at which the event
	 * member search button and the no-more hint can appear.
	 */
	private final int countEveryTime = 15;
	/**
	 * Total likes from the image-like response, shown in the title only above 9999.
	 */
	private int imgLikedCount = 0;
	private AboutAppDialog.MySubViewDialogDismissListener mDismissListener = null;

	/**
	 * Message codes sent by worker threads to mHandler; handleMy switches on them, so each value
	 * must stay distinct.
	 */
	private final int WHAT_SHOW_USER = 1;
	private final int WHAT_NO_USER = 2;
	private final int WHAT_TOAST = 3;
	private final int WHAT_START_LOADING = 4;
	private final int WHAT_SHOW_STUDY_USR = 5;
	private final int WHAT_SHOW_EVENT_MEMBER_USR = 6;
	private final int WHAT_SHOW_ONLINE_USR = 7;
	private final int WHAT_SHOW_MUTUAL_USR = 8;
	private final int WHAT_SHOW_FANS_USER = 9;
	/**
	 * Sent from the finally block of the three paged runnables, only when their fromId is above 0.
	 */
	private final int MSG_GET_MORE_FINISHED = 10;
	private final int WHAT_SHOW_MY_WATCH_LIST = 11;
	private final int WHAT_SHOW_IMG_LIKE_USRS_LIST = 12;
	private final int WHAT_SHOW_VISITOR = 13;
	private MyHandler mHandler;
	private ActivityMsgAdapter.RefreshActivityMsgListener refreshActivityMsgListener;
	private MyActivityListDailog.RefreshActivityListListener mRefreshActivityListListener;
	/**
	 * Position captured when showDialog runs; it is sent with the nearby request and is the origin
	 * for each row's distance.
	 */
	private double myLatitude;
	private double myLongitude;

	/**
	 * Screen metrics and user identity are copied from the activity once, so later changes there
	 * are not seen. The no-argument Handler binds to the Looper of the constructing thread, so
	 * build this on the UI thread, where handleMy must run its view work.
	 */
	public UserListDialog(CommunityActivity mActivity, int flag) {
		this.mActivity = mActivity;
		this.flag = flag;
		screenWidth = mActivity.screenWidth;
		titleH = mActivity.titleH;
		screenHeight = mActivity.screenHeight;
		titleMarginTop = mActivity.titleMarginTop;
		myPhone = mActivity.mUserPhone;
		myEncodedPhone = mActivity.encodedPhone;
		navigationBarH = mActivity.navigationBarH;

		mHandler = new MyHandler(this);
	}

	/**
	 * Holds the dialog through a WeakReference so queued messages from slow requests do not keep
	 * it alive; once the dialog is collected, its messages are dropped.
	 */
	private static class MyHandler extends Handler {
		private WeakReference<UserListDialog> reference;

		public MyHandler(UserListDialog dialog) {
			reference = new WeakReference<>(dialog);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			UserListDialog dialog = reference.get();
			if (dialog != null) {
				dialog.handleMy(msg);
			}
		}
	}

	public void setRefreshActivityMsgListener(ActivityMsgAdapter.RefreshActivityMsgListener l) {
		refreshActivityMsgListener = l;
	}

	public void setRefreshActivityListListener(
			MyActivityListDailog.RefreshActivityListListener refreshActivityListListener) {
		mRefreshActivityListListener = refreshActivityListListener;
	}

	/**
	 * Implemented by MyRefreshUsrListener and given to the adapter, so the adapter can ask this
	 * dialog to re-sync the list and empty view after it edits the rows.
	 */
	public interface RefreshUsrListener {
		public void refresh();
	}

	/**
	 * Only FLAG_EVENT_MEMBER reads this, in getUserInfoData.
	 */
	public void setGetMoreInfo(boolean getMoreInfo) {
		this.getMoreInfo = getMoreInfo;
	}

	/**
	 * The list is stored as it is, so later edits by this dialog show in the caller's list too; it
	 * must be set before showDialog to be used.
	 */
	public void setData(ArrayList<MyUserInfo> listVwData) {
		this.mListVwData = listVwData;
	}

	/**
	 * Builds all views, then the window, then the bottom button, then starts loading; the dialog
	 * is not shown here. findBottomBtn must come after the window block because that block can
	 * zero navigationBarH, and getUserInfoData must come after the adapter exists because it calls
	 * adapter setters.
	 */
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public void showDialog() {
		// Global guard against opening two dialogs at once: while MyApplication.isShowingDialog is
		// set, the call does nothing. It is set here and SetShowDialogFlagTimeTask is scheduled
		// 333 ms later.
		if (!MyApplication.isShowingDialog) {
			MyApplication.isShowingDialog = true;
			myLatitude = mActivity.getLatitude();
			myLongitude = mActivity.getLongitude();
			mView = LayoutInflater.from(mActivity).inflate(R.layout.dialog_usr_list, null, true);
			RelativeLayout titleLyt = (RelativeLayout) mView.findViewById(R.id.commty_dialog_usr_list_lyt_title_container);
			ViewGroup.MarginLayoutParams titleLytParams = (ViewGroup.MarginLayoutParams) titleLyt.getLayoutParams();
			titleLytParams.height = titleH;
			titleLyt.setLayoutParams(titleLytParams);
			innerTitleLyt = (RelativeLayout) titleLyt
					.findViewById(R.id.commty_dialog_usr_list_lyt_title);
			// Sizes scale with the screen width; with a width of 1080, the back padding is 32 px
			// (32.4 truncated) and the back button is 104 px wide (104.76 truncated).
			int mBackPadding = (int) (0.03f * screenWidth);
			int mImgBtnBackW = (int) (0.097f * screenWidth);

			ImageButton mImgBtnBack = (ImageButton) innerTitleLyt
					.findViewById(R.id.commty_dialog_usr_list_title_back);
			ViewGroup.MarginLayoutParams mImgBtnBackParams = (ViewGroup.MarginLayoutParams) mImgBtnBack
					.getLayoutParams();
			mImgBtnBackParams.width = mImgBtnBackW;
			mImgBtnBack.setLayoutParams(mImgBtnBackParams);
			mImgBtnBack.setImageDrawable(PressedButtonUtil.pressedButtonDrawableC(
					R.drawable.community_back, mActivity));
			// Padding is full on the left and half on the right of the back icon, for example 32
			// and 16 px at width 1080.
			mImgBtnBack.setPadding(mBackPadding, 0, mBackPadding / 2, 0);

			mTxtTitle = (TextView) innerTitleLyt
					.findViewById(R.id.commty_dialog_usr_list_title_txt);
			mTxtTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					0.0345f * screenWidth);
			mTxtTitle.setPadding((int) (0.085f * screenWidth),
					(int) (0.002f * screenWidth), 0, 0);
			mTxtTitle.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

			int titleRightBtnMargin = (int) (0.02f * screenWidth);
			// The right title button is square at 85% of the back width: 104 × 0.85 = 88.4, so 88
			// px, with 21 px padding on each side at width 1080.
			int titleRightButtonL = (int) (mImgBtnBackW * 0.85f);
			rightTitleBtn = (ImageButton) innerTitleLyt
					.findViewById(R.id.commty_dialog_usr_list_title_right);
			ViewGroup.MarginLayoutParams titleRightButtonParams = (ViewGroup.MarginLayoutParams) rightTitleBtn
					.getLayoutParams();
			titleRightButtonParams.width = titleRightButtonL;
			titleRightButtonParams.height = titleRightButtonL;
			titleRightButtonParams.setMargins(0, 0, titleRightBtnMargin, 0);
			rightTitleBtn.setLayoutParams(titleRightButtonParams);
			int rightTitleBtnP = (int) (0.02f * screenWidth);
			rightTitleBtn
					.setPadding(rightTitleBtnP, rightTitleBtnP, rightTitleBtnP, rightTitleBtnP);

			mainLyt = (RelativeLayout) mView
					.findViewById(R.id.commty_dialog_usr_list_lyt_main);

			mPullLyt = (PullRefreshLinearLayout) mainLyt
					.findViewById(R.id.commty_dialog_usr_list_scroll);
			// The list is taller than the space under the title by a fifth of the width: for a
			// 2340 px screen, a 150 px title and width 1080, 2340 − 150 + 216 = 2406 px. The same
			// height goes to the pull layout's head mode and to the list view.
			int addHeightForLongPhone = (int) (0.2f * screenWidth);
			int mListViewH = screenHeight - titleH + addHeightForLongPhone;
			mPullLyt.setHeadMode(5, screenWidth, mListViewH);
			// When PhoneSystemUtil.needFillBottomLyt says so, a bottom margin of navigationBarH
			// keeps the list above the navigation bar.
			if (PhoneSystemUtil.needFillBottomLyt(mActivity, screenWidth)) {
				ViewGroup.MarginLayoutParams mainLytParams = (ViewGroup.MarginLayoutParams) mPullLyt
						.getLayoutParams();
				mainLytParams.bottomMargin = navigationBarH;
				mPullLyt.setLayoutParams(mainLytParams);
			}

			if (mListVwData == null) {
				mListVwData = new ArrayList<MyUserInfo>();
			}
			// The adapter gets the flag, both layouts and the refresh listeners, so row actions
			// such as removing a fan or unblocking a user can call back into this dialog.
			mLstVwAdapter = new MyUserListAdapter(mActivity, mListVwData, flag);
			mLstVwAdapter.setMainLyt(mainLyt);
			mLstVwAdapter.setTitleLyt(innerTitleLyt);
			mLstVwAdapter.setRefreshUsrListener(new MyRefreshUsrListener());
			mLstVwAdapter.setRefreshActivityMsgListener(refreshActivityMsgListener);
			mLstVwAdapter.setRefreshActivityListListener(mRefreshActivityListListener);
			mLstVwAdapter.setRefreshBlackListListener(new MyRefreshBlackList());
			mLstVwAdapter.setInviteId(inviteId);
			ListView mListView = (ListView) mPullLyt
					.findViewById(R.id.commty_dialog_usr_list_listview);
			mListView.setAdapter(mLstVwAdapter);
			mListView.setDividerHeight(0);
			ViewGroup.MarginLayoutParams mListViewParams = (ViewGroup.MarginLayoutParams) mListView
					.getLayoutParams();
			mListViewParams.height = mListViewH;
			mListView.setLayoutParams(mListViewParams);
			MyOnScrollBufferAnimListener mMyOnScrollBufferAnimListener = new MyOnScrollBufferAnimListener(
					mPullLyt);
			// The scroll listener drives the edge bounce on mPullLyt and calls
			// MyReachEdgeListener, which is where paging starts.
			mMyOnScrollBufferAnimListener.setReachEdgeListener(new MyReachEdgeListener());
			mListView.setOnScrollListener(mMyOnScrollBufferAnimListener);

			noUserLyt = (LinearLayout) mainLyt.findViewById(R.id.commty_dialog_usr_list_no_user_lyt);
			// The empty view's icon is a square of 14% of the width, for example 151 px at width
			// 1080.
			int noUserImgL = (int) (0.14f * screenWidth);
			int noUserImgMB = (int) (0.005f * screenWidth);
			noUserImg = (ImageView) noUserLyt.findViewById(R.id.commty_dialog_usr_list_no_user_imgvw);
			ViewGroup.MarginLayoutParams noUserImgParams = (ViewGroup.MarginLayoutParams) noUserImg
					.getLayoutParams();
			noUserImgParams.width = noUserImgL;
			noUserImgParams.height = noUserImgL;
			noUserImgParams.bottomMargin = noUserImgMB;
			noUserImg.setLayoutParams(noUserImgParams);
			noUserTx = (TextView) noUserLyt.findViewById(R.id.commty_dialog_usr_list_no_user_txt);
			noUserTx.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.033f * screenWidth);
			noUserTx.setLineSpacing(0.008f * screenWidth, 1);

			// event member list: offer search once the list is longer than one page
			if ((flag == UserHomepageDialog.FLAG_EVENT_MEMBER)
					&& (mListVwData.size() > (countEveryTime - 1))) {
				rightTitleBtn.setVisibility(View.VISIBLE);
				rightTitleBtn.setOnClickListener(new SearchClickListener());
			}

			// Both the back key and a touch outside cancel the dialog, and every dismiss goes
			// through MyDismissListener.
			mDialog = new Dialog(mActivity, R.style.subview_dialog);
			mDialog.setContentView(mView);
			mDialog.setCanceledOnTouchOutside(true);
			mDialog.setCancelable(true);
			mDialog.setOnDismissListener(new MyDismissListener());
			final Window window = mDialog.getWindow();
			WindowManager.LayoutParams attrs = window.getAttributes();
			// The window spans the full screen width and the full height.
			attrs.width = screenWidth;
			attrs.height = WindowManager.LayoutParams.MATCH_PARENT;
			window.setAttributes(attrs);
			try {
				// From Lollipop on, the window draws a transparent status bar and lays out under
				// it, so the title container grows by titleMarginTop and the inner title moves
				// down by the same amount to stay below the status bar; for example, a 150 px
				// title with a 72 px margin becomes 222 px. Any exception here is ignored.
				if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
					window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
					window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
							| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
					window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
					window.setStatusBarColor(Color.TRANSPARENT);
					titleLytParams = (ViewGroup.MarginLayoutParams) titleLyt.getLayoutParams();
					titleLytParams.height = titleH + titleMarginTop;
					titleLyt.setLayoutParams(titleLytParams);
					ViewGroup.MarginLayoutParams innerTitleLytParams = (ViewGroup.MarginLayoutParams) innerTitleLyt
							.getLayoutParams();
					innerTitleLytParams.topMargin = titleMarginTop;
					innerTitleLyt.setLayoutParams(innerTitleLytParams);
				} else {
					// Below Lollipop no bottom inset is kept, so the bottom button gets neither
					// extra height nor padding for a navigation bar.
					navigationBarH = 0;
				}
			} catch (Exception e) {
			}
			findBottomBtn(mView);
			window.setWindowAnimations(R.style.dialogWindowAnim5);
			mImgBtnBack.setOnClickListener(new MyBackListener(mDialog));
			// Starts the request for the chosen list; a result handler shows the dialog later.
			getUserInfoData();
			// The timer task runs 333 ms after the views and load are set up.
			MyApplication.SHOW_DIALOG_FLAG_TIMER.schedule(new MyApplication.SetShowDialogFlagTimeTask(), 333);
		}// end of showing dialog judgment
	}// end of method showDialog

	/**
	 * Paging applies only to the fans, image-liked and watch lists. At most one request runs at a time, because
	 * gettingMore stays set until MSG_GET_MORE_FINISHED is handled. Once a later page comes back
	 * empty, only the hint can show.
	 */
	private void getMoreUsers(boolean showHint) {
		try {
			// only the fans, image likes and watch lists are paged
			if ((flag == UserHomepageDialog.FLAG_MY_FANS_LIST) || (flag == UserHomepageDialog.FLAG_MY_WATCH_LIST)
					|| (flag == UserHomepageDialog.FLAG_IMG_LIKED_USER_LIST)) {
				// Once a later page came back empty, no further request is made and only the hint
				// below can show.
				if (!ifGotAllContent) {
					if (MyNetWorkUtil.isNetworkAvailable(mActivity)) {
						// Without a network nothing starts and gettingMore stays false, so the
						// next scroll to the edge tries again.
						if (!gettingMore) {
							gettingMore = true;
							switch (flag) {
								case UserHomepageDialog.FLAG_MY_FANS_LIST:
									new Thread(new GetFansDataRunnable(fromMinId))
											.start();
									break;
								case UserHomepageDialog.FLAG_IMG_LIKED_USER_LIST:
									new Thread(new GetWhoLikeImgDataRunnable(fromMinId))
											.start();
									break;
								case UserHomepageDialog.FLAG_MY_WATCH_LIST:
									new Thread(new GetMyWatchListRunnable(fromMinId))
											.start();
									break;
								default:
									break;
							}
						}
					}
				} else {
					// The hint needs the bottom edge (showHint), 5000 ms since the last hint, and
					// at least 15 rows; a list of 8 users therefore never shows it.
					if (showHint && (System.currentTimeMillis() - showHintTs > 5000)
							&& (mListVwData.size() >= countEveryTime)) {
						showHintTs = System.currentTimeMillis();
						MyToastUtil.showToast(mActivity,
								mActivity.getString(R.string.no_more_content), screenWidth);
					}
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Shows the dialog only once per instance and only if it was built and is not showing: it sets
	 * the activity's status bar style, shows, slides the content in from the right with a
	 * decelerating curve, animates the title and then calls mLeftOutListener.
	 */
	private void showDialogAnim() {
		try {
			if ((mDialog != null) && (!mDialog.isShowing()) && (!dialogShowed)) {
				try {
					// From Android M on, the activity's decor view gets only the light status bar
					// flag, which replaces any other system UI flags it had.
					if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
						Window window = mActivity.getWindow();
						window.getDecorView().setSystemUiVisibility(
								View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
					}
				} catch (Exception e) {
				}
				// Set before showing, so later result messages that call this method skip the
				// whole block.
				dialogShowed = true;
				mDialog.show();
				Animation mAnimRightIn = AnimationUtils.loadAnimation(mActivity, R.anim.subview_right_in);
				mAnimRightIn.setStartOffset(0);
				mAnimRightIn.setInterpolator(new DecelerateInterpolator(ViewAnimUtil.ANIM_FACTOR));
				mView.startAnimation(mAnimRightIn);
				ViewAnimUtil.subShowTitleAnim(innerTitleLyt);
				// leftOut is called after the slide-in starts, and only on this first display.
				if (mLeftOutListener != null) {
					mLeftOutListener.leftOut();
				}
			}
		} catch (Exception e) {
		}
	}

	public void setLeftOutListener(CommunityActivity.LeftOutListener leftOutListener) {
		mLeftOutListener = leftOutListener;
	}

	/**
	 * Must be set before the dialog is dismissed to take effect, since MyDismissListener reads it
	 * then.
	 */
	public void setOuterNavigationBarColor(int outerNavigationBarColor) {
		this.outerNavigationBarColor = outerNavigationBarColor;
	}

	/**
	 * The two reward lists both go on past the switch to the image reward block. Every other flag only
	 * sets the navigation bar colour and returns.
	 */
	private void findBottomBtn(View v) {
		switch (flag) {
			case UserHomepageDialog.FLAG_USR_REWARD_APP_LIST:
				try {
					mActivity.setNavigationBarColor(0xFFF5F5F5);
					// Button height is 17.5% of the width plus the navigation bar, for example 189
					// + 126 = 315 px; its bottom padding of 126 px keeps the text above the bar.
					int bottomBtnH = (int) (0.175f * screenWidth) + navigationBarH;
					Button bottomBtn = (Button) mView
							.findViewById(R.id.commty_dialog_usr_list_bottom_btn);
					bottomBtn.setText(mActivity.getString(R.string.reward_app));
					bottomBtn.setVisibility(View.VISIBLE);
					ViewGroup.MarginLayoutParams bottomBtnParams = (ViewGroup.MarginLayoutParams) bottomBtn
							.getLayoutParams();
					bottomBtnParams.height = bottomBtnH;
					bottomBtn.setLayoutParams(bottomBtnParams);
					bottomBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.033f * screenWidth);
					bottomBtn.setPadding(0, 0, 0, navigationBarH);
					bottomBtn.setOnClickListener(new BottomBtnListener());
					ViewGroup.MarginLayoutParams mPullLytParams = (ViewGroup.MarginLayoutParams) mPullLyt
							.getLayoutParams();
					// The list's bottom margin is 10 px less than the button height, for example
					// 305 px, so the list ends 10 px under the button's top edge.
					mPullLytParams.setMargins(0, 0, 0, bottomBtnH - 10);
					mPullLyt.setLayoutParams(mPullLytParams);
				} catch (Exception e) {
				}
				break;
			case UserHomepageDialog.FLAG_USR_REWARD_IMG_LIST:
				break;
			default:
				// Every other flag only gets the grey navigation bar and no bottom button.
				mActivity.setNavigationBarColor(0xFFE8E8E8);
				return;
		}//end of switch
		try {
			mActivity.setNavigationBarColor(0xFFF5F5F5);
			// the first 11 characters of the image name are the owner's phone
			String imgUsrPhone = imageName.substring(0, 11);
			// No reward button on the user's own image; any other owner gets the reward image
			// button with the same sizing as the reward app button.
			if (!imgUsrPhone.equals(myPhone)) {
				int bottomBtnH = (int) (0.175f * screenWidth) + navigationBarH;
				Button bottomBtn = (Button) v
						.findViewById(R.id.commty_dialog_usr_list_bottom_btn);
				bottomBtn.setVisibility(View.VISIBLE);
				bottomBtn.setText(mActivity.getString(R.string.reward_img));
				ViewGroup.MarginLayoutParams bottomBtnParams = (ViewGroup.MarginLayoutParams) bottomBtn
						.getLayoutParams();
				bottomBtnParams.height = bottomBtnH;
				bottomBtn.setLayoutParams(bottomBtnParams);
				bottomBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.033f * screenWidth);
				bottomBtn.setOnClickListener(new BottomBtnListener());
				bottomBtn.setPadding(0, 0, 0, navigationBarH);
				ViewGroup.MarginLayoutParams mPullLytParams = (ViewGroup.MarginLayoutParams) mPullLyt
						.getLayoutParams();
				mPullLytParams.setMargins(0, 0, 0, bottomBtnH - 10);
				mPullLyt.setLayoutParams(mPullLytParams);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Dispatches a bottom button tap by flag; the button is made visible only for the two reward
	 * flags, so other flags never reach this.
	 */
	private class BottomBtnListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (flag) {
				case UserHomepageDialog.FLAG_USR_REWARD_APP_LIST:
					showRewardAppDialog();
					break;
				case UserHomepageDialog.FLAG_USR_REWARD_IMG_LIST:
					showRewardImgDialog();
					break;
			}
		}
	}

	/**
	 * The reward image dialog receives the first 26 characters of imageName and the same pay
	 * listener as the reward app dialog.
	 */
	private void showRewardImgDialog() {
		RewardImgDialog rewardDialog = new RewardImgDialog(mActivity);
		rewardDialog.setAliPayListener(new MyAliPayListener());
		rewardDialog.showDialog(imageName.substring(0, 26));
	}

	private void showRewardAppDialog() {
		RewardAppDialog rewardDialog = new RewardAppDialog(mActivity);
		rewardDialog.setAliPayListener(new MyAliPayListener());
		rewardDialog.showDialog();
	}

	/**
	 * After any pay callback, the ranking for the current flag is reloaded on a new thread; the
	 * result string is not examined, and the reload sends WHAT_START_LOADING before replacing the
	 * list.
	 */
	private class MyAliPayListener implements AlipayUtil.AliPayListener {
		@Override
		public void onPay(String result) {
			switch (flag) {
				case UserHomepageDialog.FLAG_USR_REWARD_APP_LIST:
					new Thread(new GetUsrsRewardAPPListRunnable()).start();
					break;
				case UserHomepageDialog.FLAG_USR_REWARD_IMG_LIST:
					new Thread(new GetUsrsRewardImgListRunnable()).start();
					break;
			}
		}
	}

	/**
	 * Read by findBottomBtn and the image requests, so it must be set before showDialog.
	 */
	public void setImageName(String imageName) {
		this.imageName = imageName;
	}

	/**
	 * Read by the watch, fans and mutual requests, so it must be set before showDialog.
	 */
	public void setTargetPhone(String targetPhone) {
		this.targetPhone = targetPhone;
	}

	/**
	 * Receives imgBeRewardCount each time WHAT_SHOW_USER is handled.
	 */
	public interface OnRewardListener {
		public void refreshRewardCount(int countNew);
	}

	public void setOnRewardListener(OnRewardListener onRewardListener) {
		mOnRewardListener = onRewardListener;
	}

	/**
	 * Passed to the adapter in showDialog and to the search dialog, and sent by the event member
	 * and apply-list requests; it must be set before showDialog.
	 */
	public void setInviteId(String inviteId) {
		this.inviteId = inviteId;
	}

	/**
	 * Vibrates, then opens a search dialog over the same list object; removals made there come
	 * back through MyRefreshUserInfoListener. It is wired only for the event member list with 15
	 * or more rows.
	 */
	private class SearchClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			try {
				new VibratorUtil(mActivity).startVibrator();
				SearchUsrFromDataDialog mSearchUsrFromDataDialog = new SearchUsrFromDataDialog(
						mActivity, flag);
				mSearchUsrFromDataDialog.setInviteId(inviteId);
				mSearchUsrFromDataDialog
						.setRefreshUserInfoListener(new MyRefreshUserInfoListener());
				mSearchUsrFromDataDialog.setDataBeSearched(mListVwData);
				mSearchUsrFromDataDialog.showDialog();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Orders by distance, nearest first: for 120.5 and 300 the difference is −179.5, so −1. Equal
	 * distances return 0, and because Collections.sort is stable, such rows keep the server's
	 * order.
	 */
	private class SortUsrByDistance implements Comparator<MyUserInfo> {
		@Override
		public int compare(MyUserInfo info1, MyUserInfo info2) {
			float distance = info1.getDistance() - info2.getDistance();
			if (distance > 0) {
				return 1;
			} else if (distance < 0) {
				return -1;
			}
			return 0;
		}
	}

	/**
	 * The back button takes the same dismiss path as a cancel, so MyDismissListener runs either
	 * way.
	 */
	private class MyBackListener implements View.OnClickListener {
		Dialog mDialog;

		MyBackListener(Dialog dialog) {
			mDialog = dialog;
		}

		@Override
		public void onClick(View v) {
			mDialog.dismiss();
		}
	}

	/**
	 * On every dismiss, mDismissListener is told first, then mainHideTitleIcon runs on the inner
	 * title and the outer navigation bar colour is restored.
	 */
	private class MyDismissListener implements DialogInterface.OnDismissListener {
		@Override
		public void onDismiss(DialogInterface dialog) {
			if (mDismissListener != null) {
				mDismissListener.onDismiss();
			}
			ViewAnimUtil.mainHideTitleIcon(innerTitleLyt);
			mActivity.setNavigationBarColor(outerNavigationBarColor);
		}
	}

	public void setDismissListener(AboutAppDialog.MySubViewDialogDismissListener mySubViewDialogDismissListener) {
		this.mDismissListener = mySubViewDialogDismissListener;
	}

	/**
	 * For each flag, sets the title, the empty text and image, then starts that list's worker
	 * thread. MyRefreshBlackList calls it again; a flag with no case starts nothing, so the dialog
	 * is never shown.
	 */
	private void getUserInfoData() {
		switch (flag) {
			case UserHomepageDialog.FLAG_BLACKLIST:
				mTxtTitle.setText(mActivity.getString(R.string.blacklist));
				noUserTx.setText(mActivity.getString(R.string.no_usr_in_blacklist));
				noUserImg.setImageResource(R.drawable.no_blacklist_usrs);
				new Thread(new GetBlacklistRunnable()).start();
				break;
			case UserHomepageDialog.FLAG_EVENT_MEMBER:
				mTxtTitle.setText("");
				noUserTx.setText("");
				noUserImg.setImageResource(R.drawable.no_study_rank_usrs);
				// FLAG_EVENT_MEMBER loads nothing of its own; it uses the list given to setData. With an
				// empty list, no load starts and showDialogAnim is not called here.
				if (!mListVwData.isEmpty()) {
					mLstVwAdapter.notifyDataSetChanged();
					mPullLyt.setVisibility(View.VISIBLE);
					noUserLyt.setVisibility(View.INVISIBLE);
					showDialogAnim();
					// The extra member page is fetched only after the dialog is shown with the
					// given rows, and its result is appended.
					if (getMoreInfo) {
						new Thread(new GetEventMemberRunnable()).start();
					}
				}
				break;
			case UserHomepageDialog.FLAG_NEAR_USR_LIST:
				mTxtTitle.setText(mActivity.getString(R.string.near_usrs));
				noUserTx.setText(mActivity.getString(R.string.no_near_usrs));
				noUserImg.setImageResource(R.drawable.no_near_usrs);
				new Thread(new GetUsrNearRunnable()).start();
				break;
			case UserHomepageDialog.FLAG_MY_FANS_LIST:
				mTxtTitle.setText(mActivity.getString(R.string.my_fans_list));
				noUserTx.setText(mActivity.getString(R.string.no_fans));
				noUserImg.setImageResource(R.drawable.no_fans_usrs);
				// The adapter may remove fans, and each removal comes back through
				// MyRefreshFansList; the first page uses id 0, so its result replaces the list.
				mLstVwAdapter.setAllowToRemoveFan();
				mLstVwAdapter.setRefreshFansList(new MyRefreshFansList());
				new Thread(new GetFansDataRunnable(0)).start();
				break;
			case UserHomepageDialog.FLAG_IMG_LIKED_USER_LIST:
				mTxtTitle.setText(mActivity.getString(R.string.like_list));
				noUserTx.setText(mActivity.getString(R.string.no_likes));
				noUserImg.setImageResource(R.drawable.no_likes_usrs);
				new Thread(new GetWhoLikeImgDataRunnable(0)).start();
				break;
			case UserHomepageDialog.FLAG_MY_WATCH_LIST:
				// The literal title is set directly rather than from a string resource.
				mTxtTitle.setText("关注列表");
				noUserTx.setText(mActivity.getString(R.string.you_care_no_one));
				noUserImg.setImageResource(R.drawable.no_care_usrs);
				new Thread(new GetMyWatchListRunnable(0)).start();
				break;
			case UserHomepageDialog.FLAG_USR_REWARD_IMG_LIST:
				mTxtTitle.setText(R.string.reward_list);
				noUserTx.setText(mActivity.getString(R.string.no_usrs_reward_img));
				noUserImg.setImageResource(R.drawable.no_reward_usrs);
				new Thread(new GetUsrsRewardImgListRunnable()).start();
				break;
			case UserHomepageDialog.FLAG_USR_REWARD_APP_LIST:
				mTxtTitle.setText(R.string.reward_app_usrs_list);
				noUserTx.setText(mActivity.getString(R.string.no_usrs_reward_app));
				noUserImg.setImageResource(R.drawable.no_reward_usrs);
				new Thread(new GetUsrsRewardAPPListRunnable()).start();
				break;
			case UserHomepageDialog.FLAG_ACTIVITY_APPLY_USR_LIST:
				mTxtTitle.setText(mActivity.getString(R.string.apply_usrs_list_title));
				noUserTx.setText(mActivity.getString(R.string.no_apply_usrs));
				noUserImg.setImageResource(R.drawable.no_apply_usrs);
				new Thread(new GetActivityApplyUsrsListRunnable()).start();
				break;
			case UserHomepageDialog.FLAG_STUDY_RANK:
				mTxtTitle.setText(mActivity.getString(R.string.study_rank));
				// The second setText replaces the resource title just set, so the literal is what
				// shows.
				mTxtTitle.setText("自习排行榜");
				noUserTx.setText("");
				noUserImg.setImageResource(R.drawable.no_study_rank_usrs);
				new Thread(new GetStudyRankRunnable()).start();
				break;
			case UserHomepageDialog.FLAG_ONLINE_USR:
				mTxtTitle.setText("活捉搭子");
				noUserTx.setText("");
				noUserImg.setImageResource(R.drawable.no_study_rank_usrs);
				new Thread(new GetOnlineUsrRunnable()).start();
				break;
			case UserHomepageDialog.FLAG_DAZI:
				mTxtTitle.setText("互粉搭子");
				noUserTx.setText("还没有互粉搭子呢");
				noUserImg.setImageResource(R.drawable.no_mutual_follow_usrs);
				new Thread(new GetMutualRunnable()).start();
				break;
			case UserHomepageDialog.FLAG_VISITOR:
				mTxtTitle.setText("访客");
				noUserTx.setText("还没有人访问我的主页呢");
				noUserImg.setImageResource(R.drawable.no_visitors);
				new Thread(new GetVisitorRunnable()).start();
				break;
		}// end of switch
	}//end of method getUserInfoData

	/**
	 * Appends one member page after the given list. The end-flag guard allows one append only: the
	 * new last row is marked end, so a later result is ignored. An empty page just marks the
	 * current last row. Exceptions are shown as a toast with their message.
	 */
	private void handleEventMemberUsr(JSONArray jsonArray) {
		try {
			if (!mListVwData.get(mListVwData.size() - 1).getEnd()) {
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jo = (JSONObject) jsonArray.get(i);
					String phone = jo.getString("phone");
					int careMeCount = jo.getInt("careMeCount");
					String nickname = jo.getString("nickname");
					String iconUrl = jo.getString("iconUrl");
					String iconName = jo.getString("iconName");
					String province = jo.getString("province");
					String city = jo.getString("city");
					int ifVerified = jo.getInt("ifVerified");
					String sex = jo.getString("sex");
					String introduce = jo.getString("introduce");
					String nameInGroup = "";
					// Only nameInGroup is optional; every other key is required, and a missing one
					// throws, leaving the rows added so far without an end mark or adapter
					// refresh.
					if (jo.has("nameInGroup")) {
						nameInGroup = jo.getString("nameInGroup");
					}
					long onlineGap = jo.getLong("onlineGap");
					boolean haveFollowed = jo.getBoolean("haveFollowed");
					// Remarks for members always come from the local store.
					String remark = MyImageInfoHelper.getMyRemarkInfoFromLocal(mActivity, myPhone, phone);
					MyUserInfo mUserInfo = new MyUserInfo(phone, nickname, remark, iconUrl, iconName,
							false, "");
					mUserInfo.setProvinceAndCity(province, city);
					mUserInfo.setIfVerify(ifVerified);
					mUserInfo.setSex(sex);
					mUserInfo.setNameInGroup(nameInGroup);
					mUserInfo.setIntroduce(introduce);
					mUserInfo.setCareMeCount(careMeCount);
					mUserInfo.setOnlineGap(onlineGap);
					mUserInfo.setHaveFollow(haveFollowed ? 1 : 0);
					mListVwData.add(mUserInfo);
				}//end for
				mListVwData.get(mListVwData.size() - 1).setEnd(true);
				mLstVwAdapter.notifyDataSetChanged();
				mPullLyt.refreshPull();
				mPullLyt.setVisibility(View.VISIBLE);
				noUserLyt.setVisibility(View.INVISIBLE);
			}
		} catch (Exception e) {
			MyToastUtil.showToast(mActivity, e.getMessage(), screenWidth);
		}
	}

	/**
	 * Replaces the list with the mutual-follow rows, shows the list or the empty view by size,
	 * then shows the dialog.
	 */
	private void handleMutualUsr(JSONArray jsonArray) {
		try {
			mListVwData.clear();
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jo = (JSONObject) jsonArray.get(i);
				String phone = jo.getString("phone");
				String nickname = jo.getString("nickName");
				String iconUrl = jo.getString("iconUrl");
				String iconName = jo.getString("iconName");
				String province = jo.getString("province");
				String city = jo.getString("city");
				String remark = jo.getString("remark");
				int ifVerified = jo.getInt("ifVerified");
				String sex = jo.getString("sex");
				String introduce = jo.getString("introduce");
				// For the user's own list, the server remark is saved locally; for someone else's
				// list, the local remark is used.
				if (myPhone.equals(targetPhone)) {
					MyImageInfoHelper.setMyRemarkInfo2Local(mActivity, myPhone, phone, remark);
				} else {
					remark = MyImageInfoHelper.getMyRemarkInfoFromLocal(mActivity, myPhone, phone);
				}
				MyUserInfo mUserInfo = new MyUserInfo(phone, nickname, remark, iconUrl, iconName,
						false, "");
				mUserInfo.setProvinceAndCity(province, city);
				mUserInfo.setIfVerify(ifVerified);
				mUserInfo.setSex(sex);
				mUserInfo.setIntroduce(introduce);
				boolean haveFollowed = jo.getBoolean("haveFollowed");
				int fansCount = jo.getInt("careMeCount");
				long onlineGap = jo.getLong("onlineGap");
				mUserInfo.setHaveFollow(haveFollowed ? 1 : 0);
				mUserInfo.setCareMeCount(fansCount);
				mUserInfo.setOnlineGap(onlineGap);
				mListVwData.add(mUserInfo);
			}
			mLstVwAdapter.notifyDataSetChanged();
			if (mListVwData.isEmpty()) {
				mPullLyt.setVisibility(View.INVISIBLE);
				noUserLyt.setVisibility(View.VISIBLE);
			} else {
				mPullLyt.setVisibility(View.VISIBLE);
				noUserLyt.setVisibility(View.INVISIBLE);
			}
			showDialogAnim();
		} catch (Exception e) {
			MyToastUtil.showToast(mActivity, e.getMessage(), screenWidth);
		}
	}

	/**
	 * Same flow as the mutual list, except remarks are always read from the local store.
	 */
	private void handleVisitor(JSONArray jsonArray) {
		try {
			mListVwData.clear();
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jo = (JSONObject) jsonArray.get(i);
				String phone = jo.getString("phone");
				String nickname = jo.getString("nickName");
				String iconUrl = jo.getString("iconUrl");
				String iconName = jo.getString("iconName");
				String province = jo.getString("province");
				String city = jo.getString("city");
				String remark = MyImageInfoHelper.getMyRemarkInfoFromLocal(mActivity, myPhone, phone);
				int ifVerified = jo.getInt("ifVerified");
				String sex = jo.getString("sex");
				String introduce = jo.getString("introduce");
				MyUserInfo mUserInfo = new MyUserInfo(phone, nickname, remark, iconUrl, iconName,
						false, "");
				mUserInfo.setProvinceAndCity(province, city);
				mUserInfo.setIfVerify(ifVerified);
				mUserInfo.setSex(sex);
				mUserInfo.setIntroduce(introduce);
				boolean haveFollowed = jo.getBoolean("haveFollowed");
				int fansCount = jo.getInt("careMeCount");
				long onlineGap = jo.getLong("onlineGap");
				mUserInfo.setHaveFollow(haveFollowed ? 1 : 0);
				mUserInfo.setCareMeCount(fansCount);
				mUserInfo.setOnlineGap(onlineGap);
				mListVwData.add(mUserInfo);
			}
			mLstVwAdapter.notifyDataSetChanged();
			if (mListVwData.isEmpty()) {
				mPullLyt.setVisibility(View.INVISIBLE);
				noUserLyt.setVisibility(View.VISIBLE);
			} else {
				mPullLyt.setVisibility(View.VISIBLE);
				noUserLyt.setVisibility(View.INVISIBLE);
			}
			showDialogAnim();
		} catch (Exception e) {
			MyToastUtil.showToast(mActivity, e.getMessage(), screenWidth);
		}
	}

	/**
	 * Replaces the list with online users and always shows the list, even when it is empty, since
	 * no empty view is used here. Exceptions are dropped without a toast.
	 */
	private void handleOnlieUsr(JSONArray jsonArray) {
		try {
			mListVwData.clear();
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jo = (JSONObject) jsonArray.get(i);
				String phone = jo.getString("phone");
				String nickname = jo.getString("nickname");
				String iconUrl = jo.getString("iconUrl");
				String iconName = jo.getString("iconName");
				String province = jo.getString("province");
				String city = jo.getString("city");
				int ifVerified = jo.getInt("ifVerified");
				String sex = jo.getString("sex");
				String introduce = jo.getString("introduce");
				String remark = MyImageInfoHelper.getMyRemarkInfoFromLocal(mActivity, myPhone, phone);
				MyUserInfo mUserInfo = new MyUserInfo(phone, nickname, remark, iconUrl, iconName,
						false, "");
				mUserInfo.setProvinceAndCity(province, city);
				mUserInfo.setIfVerify(ifVerified);
				mUserInfo.setSex(sex);
				mUserInfo.setIntroduce(introduce);
				boolean haveFollowed = jo.getBoolean("haveFollowed");
				int fansCount = jo.getInt("careMeCount");
				long onlineGap = jo.getLong("onlineGap");
				mUserInfo.setHaveFollow(haveFollowed ? 1 : 0);
				mUserInfo.setCareMeCount(fansCount);
				mUserInfo.setOnlineGap(onlineGap);
				mListVwData.add(mUserInfo);
			}//end for
			mLstVwAdapter.notifyDataSetChanged();
			mPullLyt.setVisibility(View.VISIBLE);
			noUserLyt.setVisibility(View.INVISIBLE);
			showDialogAnim();
			// With a network, the theme group dialog is offered once per phone and chat topic,
			// since GroupHelper records that it was shown.
			if (MyNetWorkUtil.isNetworkAvailable(mActivity)) {
				String chatTopic = mActivity.getString(R.string.chat_topic);
				// offer the chat group dialog only once per topic
				if (!GroupHelper.dialogShowed(mActivity, myPhone, chatTopic)) {
					mActivity.showThemeGroupDialog(4);
					GroupHelper.setDialogShowed(mActivity, myPhone, chatTopic);
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Stores each user's studyDurationS on the row; empty arrays never reach this, because
	 * GetStudyRankRunnable sends WHAT_NO_USER for them.
	 */
	private void handleStudyRankUsr(JSONArray jsonArray) {
		try {
			mListVwData.clear();
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jo = (JSONObject) jsonArray.get(i);
				String phone = jo.getString("phone");
				String nickname = jo.getString("nickname");
				String iconUrl = jo.getString("iconUrl");
				String iconName = jo.getString("iconName");
				String province = jo.getString("province");
				String city = jo.getString("city");
				int ifVerified = jo.getInt("ifVerified");
				int studyS = jo.getInt("studyDurationS");
				String remark = MyImageInfoHelper.getMyRemarkInfoFromLocal(mActivity, myPhone, phone);
				MyUserInfo mUserInfo = new MyUserInfo(phone, nickname, remark, iconUrl, iconName,
						false, "");
				mUserInfo.setProvinceAndCity(province, city);
				mUserInfo.setIfVerify(ifVerified);
				mUserInfo.setStudyDuration(studyS);
				mListVwData.add(mUserInfo);
			}//end for
			mLstVwAdapter.notifyDataSetChanged();
			mPullLyt.setVisibility(View.VISIBLE);
			noUserLyt.setVisibility(View.INVISIBLE);
			showDialogAnim();

		} catch (Exception e) {
		}
	}

	/**
	 * Accepts any status string that contains 4900, not only one equal to it.
	 */
	private class GetOnlineUsrRunnable implements Runnable {
		@Override
		public void run() {
			try {
				String strUrl = "https://app-server.example/memory/get_online_usr?phone=" + myPhone
						+ "&" + "security=" + MyAppSecurityUtil.createSecurityKey(myPhone);
				String result = GetDataFromServer.getAesStringFromServer(strUrl);
				JSONObject mJSONObject = (JSONObject) (new JSONObject(result)).get("activeUsr");
				if (mJSONObject.getString("status").contains("4900")) {
					Message msg = new Message();
					msg.obj = mJSONObject.getJSONArray("list");
					msg.what = WHAT_SHOW_ONLINE_USR;
					mHandler.sendMessage(msg);
				} else {
					Message msg = new Message();
					msg.obj = mActivity.getString(R.string.get_data_failed);
					msg.what = WHAT_TOAST;
					mHandler.sendMessage(msg);
				}
			} catch (Exception e) {
				// Any exception, whether network, parsing or a missing key, gives the same failure
				// toast.
				Message msg = new Message();
				msg.obj = mActivity.getString(R.string.get_data_failed);
				msg.what = WHAT_TOAST;
				mHandler.sendMessage(msg);
			}
		}
	}

	/**
	 * Fetches the mutual list of targetPhone; only a status equal to 3700 is shown.
	 */
	private class GetMutualRunnable implements Runnable {
		@Override
		public void run() {
			try {
				String strUrl = "https://app-server.example/memory/chat_list?phone=" + myPhone
						+ "&security=" + MyAppSecurityUtil.createSecurityKey(myPhone)
						+ "&type=4"
						+ "&obphone=" + targetPhone;
				String result = GetDataFromServer.getAesStringFromServer(strUrl);
				JSONObject mJSONObject = (JSONObject) (new JSONObject(result)).get("chatList");
				String mStatus = mJSONObject.getString("status");
				if (("3700").equals(mStatus)) {
					Message msg = new Message();
					msg.obj = mJSONObject.getJSONArray("list");
					msg.what = WHAT_SHOW_MUTUAL_USR;
					mHandler.sendMessage(msg);
				} else {
					Message msg = new Message();
					msg.obj = mActivity.getString(R.string.get_data_failed);
					msg.what = WHAT_TOAST;
					mHandler.sendMessage(msg);
				}
			} catch (Exception e) {
				Message msg = new Message();
				msg.obj = mActivity.getString(R.string.get_data_failed);
				msg.what = WHAT_TOAST;
				mHandler.sendMessage(msg);
			}
		}
	}

	/**
	 * Fetches the visitors of the signed-in user; only a status equal to 1600 is shown.
	 */
	private class GetVisitorRunnable implements Runnable {
		@Override
		public void run() {
			try {
				String strUrl = "https://app-server.example/memory/visitor?phone=" + myPhone
						+ "&security=" + MyAppSecurityUtil.createSecurityKey(myPhone);
				String result = GetDataFromServer.getAesStringFromServer(strUrl);
				JSONObject mJSONObject = (JSONObject) (new JSONObject(result)).get("myVisitorList");
				String mStatus = mJSONObject.getString("status");
				if (("1600").equals(mStatus)) {
					Message msg = new Message();
					msg.obj = mJSONObject.getJSONArray("list");
					msg.what = WHAT_SHOW_VISITOR;
					mHandler.sendMessage(msg);
				} else {
					Message msg = new Message();
					msg.obj = mActivity.getString(R.string.get_data_failed);
					msg.what = WHAT_TOAST;
					mHandler.sendMessage(msg);
				}
			} catch (Exception e) {
				Message msg = new Message();
				msg.obj = mActivity.getString(R.string.get_data_failed);
				msg.what = WHAT_TOAST;
				mHandler.sendMessage(msg);
			}
		}
	}

	/**
	 * Asks for members after the usrId of the last row and hands the page to
	 * WHAT_SHOW_EVENT_MEMBER_USR. It reads the last row, so the list must not be empty, which
	 * getUserInfoData ensures before starting it.
	 */
	private class GetEventMemberRunnable implements Runnable {
		@Override
		public void run() {
			try {
				long startTs = System.currentTimeMillis();
				long lastItemId = mListVwData.get(mListVwData.size() - 1).getUsrId();
				String strUrl = "https://app-server.example/memory/activities_msg?phone=" + myPhone
						+ "&security=" + MyAppSecurityUtil.createSecurityKey(myPhone)
						+ "&id=" + inviteId
						+ "&flag=3"
						+ "&fromid=" + lastItemId;
				String result = GetDataFromServer.getAesStringFromServer(strUrl);
				long endTs = System.currentTimeMillis();
				JSONObject mJSONObject = (JSONObject) (new JSONObject(result)).get("activityMsg");
				if (mJSONObject.getString("status").contains("5200")) {
					Message msg = new Message();
					msg.obj = mJSONObject.getJSONArray("memberList");
					// For example, a 200 ms request is delivered 450 ms later, and a 900 ms one at
					// once, because max clamps −250 to 0.
					msg.what = WHAT_SHOW_EVENT_MEMBER_USR;
					// keep the loading visible for at least 650 ms
					mHandler.sendMessageDelayed(msg, Math.max(0, 650 - endTs + startTs));
				} else {
					Message msg = new Message();
					msg.obj = mActivity.getString(R.string.get_data_failed);
					msg.what = WHAT_TOAST;
					mHandler.sendMessage(msg);
				}
			} catch (Exception e) {
				Message msg = new Message();
				msg.obj = mActivity.getString(R.string.get_data_failed);
				msg.what = WHAT_TOAST;
				mHandler.sendMessage(msg);
			}
		}
	}

	/**
	 * Only a status equal to 4400 is accepted.
	 */
	private class GetStudyRankRunnable implements Runnable {
		@Override
		public void run() {
			try {
				String strUrl = "https://app-server.example/memory/get_event_by_flag?phone=" + myPhone
						+ "&security=" + MyAppSecurityUtil.createSecurityKey(myPhone) + "&flag=studyrank";
				String result = GetDataFromServer.getAesStringFromServer(strUrl);
				JSONObject mJO = (JSONObject) (new JSONObject(result)).get("eventList");
				String mStatus = mJO.getString("status");
				if (("4400").equals(mStatus)) {
					JSONArray jsonArray = mJO.getJSONArray("list");
					// An empty ranking goes to WHAT_NO_USER, which shows the empty view.
					if (jsonArray.length() != 0) {
						Message msg = new Message();
						msg.what = WHAT_SHOW_STUDY_USR;
						msg.obj = jsonArray;
						mHandler.sendMessage(msg);
					} else {
						mHandler.sendEmptyMessage(WHAT_NO_USER);
					}
				} else {
					Message msg = new Message();
					msg.obj = mActivity.getString(R.string.get_data_failed);
					msg.what = WHAT_TOAST;
					mHandler.sendMessage(msg);
				}
			} catch (Exception e) {
				Message msg = new Message();
				msg.obj = mActivity.getString(R.string.get_data_failed);
				msg.what = WHAT_TOAST;
				mHandler.sendMessage(msg);
			}
		}
	}

	/**
	 * fromId here is msg.arg1, 0 for the first page and 1 for later ones, not a real id: 0 clears
	 * the list and 1 appends. fromMinId takes the last careId. A parsing exception stops the loop
	 * silently and keeps the rows added before it.
	 */
	private void loadMyWatchListInfo(JSONArray mArrayCare, int fromId) {
		try {
			if (fromId == 0) {
				mListVwData.clear();
			}
			for (int i = 0; i < mArrayCare.length(); i++) {
				JSONObject jo = (JSONObject) mArrayCare.get(i);
				long careId = jo.getLong("careId");
				if (i == mArrayCare.length() - 1) {
					fromMinId = careId;
				}
				String enCarePhone = jo.getString("phone");
				// Phones arrive encoded; the decoded phone replaces the encoded one in the icon
				// URL and icon name too.
				String carePhone = MyAppSecurityUtil.decodePhone(enCarePhone);
				String careNickName = jo.getString("nickName");
				String careIconUrl = jo.getString("iconUrl").replace(enCarePhone, carePhone);
				String careIconName = jo.getString("iconName").replace(enCarePhone, carePhone);
				String provinceStr = jo.getString("province");
				String cityStr = jo.getString("city");
				int careMeCount = jo.getInt("careMeCount");
				// workCount and giveReward are read and dropped, but getInt still throws if either
				// is missing, so both act as required keys.
				jo.getInt("workCount");
				jo.getInt("giveReward");
				String introduce = jo.getString("introduce");
				String followTs = jo.getString("followTs");
				int ifVerified = jo.getInt("ifVerified");
				long onlineGap = jo.getLong("onlineGap");
				boolean haveFollowed = jo.getBoolean("haveFollowed");
				String sex = jo.getString("sex");
				String remark = jo.getString("remark");
				// Remarks are synced the same way as in handleMutualUsr.
				if (myPhone.equals(targetPhone)) {
					MyImageInfoHelper.setMyRemarkInfo2Local(mActivity, myPhone, carePhone, remark);
				} else {
					remark = MyImageInfoHelper.getMyRemarkInfoFromLocal(mActivity, myPhone, carePhone);
				}
				MyUserInfo mUserInfo = new MyUserInfo(carePhone, careNickName, remark, careIconUrl,
						careIconName, false, "");
				mUserInfo.setProvinceAndCity(provinceStr, cityStr);
				mUserInfo.setRecTime(followTs);
				mUserInfo.setIfVerify(ifVerified);
				mUserInfo.setSex(sex);
				mUserInfo.setCareMeCount(careMeCount);
				mUserInfo.setIntroduce(introduce);
				mUserInfo.setOnlineGap(onlineGap);
				mUserInfo.setHaveFollow(haveFollowed ? 1 : 0);
				mListVwData.add(mUserInfo);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * fromId is 0 for the first page, from getUserInfoData, and fromMinId for later ones, from
	 * getMoreUsers.
	 */
	private class GetMyWatchListRunnable implements Runnable {
		long fromId;

		GetMyWatchListRunnable(long fromId) {
			this.fromId = fromId;
		}

		@Override
		public void run() {
			try {
				String mURL = "https://app-server.example/memory/get_my_care_list?phone=" + myEncodedPhone
						+ "&security=" + MyAppSecurityUtil.createSecurityKey(myPhone)
						+ "&obphone=" + targetPhone + "&extra=0" + "&max=" + countEveryTime + "&id=" + fromId;
				String result = GetDataFromServer.getAesStringFromServer(mURL);
				JSONObject mJO = (JSONObject) (new JSONObject(result)).get("MyCareList");
				String mStatus = mJO.getString("status");
				if ("1300".equals(mStatus)) {
					String today = mJO.getString("today");
					// setToday is called before the message is sent, so the adapter has the date
					// when it redraws.
					mLstVwAdapter.setToday(today);
					JSONArray mArrayCare = (JSONArray) mJO.get("list");
					Message msg = new Message();
					msg.what = WHAT_SHOW_MY_WATCH_LIST;
					msg.obj = mArrayCare;
					// Only whether this is a later page travels with the message; the real cursor
					// is already kept in fromMinId.
					msg.arg1 = (fromId > 0) ? 1 : 0;
					mHandler.sendMessage(msg);
				} else {
					Message msg = new Message();
					msg.obj = mActivity.getString(R.string.get_data_failed);
					msg.what = WHAT_TOAST;
					mHandler.sendMessage(msg);
				}
			} catch (Exception e) {
				Message msg = new Message();
				msg.obj = mActivity.getString(R.string.get_data_failed);
				msg.what = WHAT_TOAST;
				mHandler.sendMessage(msg);
			} finally {
				// Sent even after a failure so gettingMore opens again; it is limited to fromId
				// above 0 because only those requests set gettingMore.
				if (fromId > 0) {
					mHandler.sendEmptyMessage(MSG_GET_MORE_FINISHED);
				}
			}
		}
	}

	/**
	 * Fetches a page of targetPhone's fans; only status 1600 is shown, and any other outcome gives
	 * the fans-specific failure toast.
	 */
	private class GetFansDataRunnable implements Runnable {
		long fromId;

		GetFansDataRunnable(long fromId) {
			this.fromId = fromId;
		}

		@Override
		public void run() {
			try {
				String strUrl = "https://app-server.example/memory/get_my_fans_list?phone=" + myPhone
						+ "&security=" + MyAppSecurityUtil.createSecurityKey(myPhone)
						+ "&obphone=" + targetPhone
						+ "&max=" + countEveryTime + "&id=" + fromId;
				String result = GetDataFromServer.getAesStringFromServer(strUrl);
				JSONObject mJO = (JSONObject) (new JSONObject(result)).get("MyFansList");
				String mStatus = mJO.getString("status");
				// today is read before the status check, so a response without it fails into the
				// catch block.
				String today = mJO.getString("today");
				mLstVwAdapter.setToday(today);
				if ("1600".equals(mStatus)) {
					fansCount = mJO.getInt("fansCount");
					JSONArray jsonArray = mJO.getJSONArray("list");
					Message msg = new Message();
					msg.what = WHAT_SHOW_FANS_USER;
					msg.obj = jsonArray;
					msg.arg1 = (fromId > 0) ? 1 : 0;
					mHandler.sendMessage(msg);
				} else {
					Message msg = new Message();
					msg.obj = mActivity.getString(R.string.get_fans_list_failed);
					msg.what = WHAT_TOAST;
					mHandler.sendMessage(msg);
				}
			} catch (Exception e) {
				Message msg = new Message();
				msg.obj = mActivity.getString(R.string.get_fans_list_failed);
				msg.what = WHAT_TOAST;
				mHandler.sendMessage(msg);
			} finally {
				// Same rule as in GetMyWatchListRunnable: only paged requests clear gettingMore.
				if (fromId > 0) {
					mHandler.sendEmptyMessage(MSG_GET_MORE_FINISHED);
				}
			}
		}
	}

	/**
	 * Same contract as loadMyWatchListInfo: fromId is 0 or 1, and fromMinId takes the last careId.
	 * Phones are used as received, without decoding, and recTime comes from likeTs.
	 */
	private void loadFansInfo(JSONArray jsonArray, int fromId) {
		try {
			if (fromId == 0) {
				mListVwData.clear();
			}
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jo = (JSONObject) jsonArray.get(i);
				long careId = jo.getLong("careId");
				if (i == jsonArray.length() - 1) {
					fromMinId = careId;
				}
				String phone = jo.getString("phone");
				String nickname = jo.getString("nickName");
				String iconUrl = jo.getString("iconUrl");
				String iconName = jo.getString("iconName");
				String province = jo.getString("province");
				String city = jo.getString("city");
				String recTime = jo.getString("likeTs");
				int ifVerified = jo.getInt("ifVerified");
				String sex = jo.getString("sex");
				String remark = MyImageInfoHelper.getMyRemarkInfoFromLocal(mActivity, myPhone, phone);
				MyUserInfo mUserInfo = new MyUserInfo(phone, nickname, remark, iconUrl, iconName,
						false, "");
				mUserInfo.setProvinceAndCity(province, city);
				mUserInfo.setRecTime(recTime);
				mUserInfo.setIfVerify(ifVerified);
				mUserInfo.setSex(sex);
				String introduce = jo.getString("introduce");
				int careMeCount = jo.getInt("careMeCount");
				long onlineGap = jo.getLong("onlineGap");
				boolean haveFollowed = jo.getBoolean("haveFollowed");

				mUserInfo.setCareMeCount(careMeCount);
				mUserInfo.setIntroduce(introduce);
				mUserInfo.setOnlineGap(onlineGap);
				mUserInfo.setHaveFollow(haveFollowed ? 1 : 0);
				mListVwData.add(mUserInfo);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Fetches who liked imageName, a page at a time; only status 1700 is shown.
	 */
	private class GetWhoLikeImgDataRunnable implements Runnable {
		long fromId;

		GetWhoLikeImgDataRunnable(long fromId) {
			this.fromId = fromId;
		}

		@Override
		public void run() {
			try {
				String strUrl = "https://app-server.example/memory/get_likes_info?phone=" + myEncodedPhone
						+ "&security=" + MyAppSecurityUtil.createSecurityKey(myPhone)
						+ "&img=" + imageName
						+ "&max=" + countEveryTime + "&id=" + fromId;
				String result = GetDataFromServer.getAesStringFromServer(strUrl);
				JSONObject mJO = (JSONObject) (new JSONObject(result)).get("ImgLikesInfo");
				String mStatus = mJO.getString("status");
				String today = mJO.getString("today");
				mLstVwAdapter.setToday(today);
				if ("1700".equals(mStatus)) {
					JSONArray jsonArray = mJO.getJSONArray("list");
					// The total like count is stored for the title, which shows it only above
					// 9999.
					imgLikedCount = mJO.getInt("likeCount");
					Message msg = new Message();
					msg.what = WHAT_SHOW_IMG_LIKE_USRS_LIST;
					msg.obj = jsonArray;
					msg.arg1 = (fromId > 0) ? 1 : 0;
					mHandler.sendMessage(msg);
				} else {
					Message msg = new Message();
					msg.obj = mActivity.getString(R.string.get_like_list_failed);
					msg.what = WHAT_TOAST;
					mHandler.sendMessage(msg);
				}
			} catch (Exception e) {
				Message msg = new Message();
				msg.obj = mActivity.getString(R.string.get_like_list_failed);
				msg.what = WHAT_TOAST;
				mHandler.sendMessage(msg);
			} finally {
				if (fromId > 0) {
					mHandler.sendEmptyMessage(MSG_GET_MORE_FINISHED);
				}
			}
		}
	}

	/**
	 * Same contract as loadFansInfo, but the cursor is the last likeId and phones are decoded,
	 * with the icon URL and name rewritten to the decoded phone.
	 */
	private void loadImgLikeUsrList(JSONArray jsonArray, int fromId) {
		try {
			if (fromId == 0) {
				mListVwData.clear();
			}
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jo = (JSONObject) jsonArray.get(i);
				long likeId = jo.getLong("likeId");
				if (i == jsonArray.length() - 1) {
					fromMinId = likeId;
				}
				String enPhone = jo.getString("phone");
				String phone = MyAppSecurityUtil.decodePhone(enPhone);
				String nickname = jo.getString("nickName");
				String iconUrl = jo.getString("iconUrl").replace(enPhone, phone);
				String iconName = jo.getString("iconName").replace(enPhone, phone);
				String province = jo.getString("province");
				String city = jo.getString("city");
				String recTime = jo.getString("likeTs");
				String sex = jo.getString("sex");
				int ifVerified = jo.getInt("ifVerified");
				String remark = MyImageInfoHelper.getMyRemarkInfoFromLocal(mActivity, myPhone, phone);
				MyUserInfo mUserInfo = new MyUserInfo(phone, nickname, remark, iconUrl, iconName,
						false, "");
				mUserInfo.setProvinceAndCity(province, city);
				mUserInfo.setRecTime(recTime);
				mUserInfo.setIfVerify(ifVerified);
				mUserInfo.setSex(sex);
				String introduce = jo.getString("introduce");
				int careMeCount = jo.getInt("careMeCount");
				long onlineGap = jo.getLong("onlineGap");
				boolean haveFollowed = jo.getBoolean("haveFollowed");
				mUserInfo.setCareMeCount(careMeCount);
				mUserInfo.setIntroduce(introduce);
				mUserInfo.setOnlineGap(onlineGap);
				mUserInfo.setHaveFollow(haveFollowed ? 1 : 0);
				mListVwData.add(mUserInfo);
			}
		} catch (Exception e) {
		}
	}
	/**
	 * Builds the nearby list on the worker thread: it drops users from the local care list,
	 * computes each distance, sorts nearest first, then sends WHAT_SHOW_USER or WHAT_NO_USER.
	 */
	private class GetUsrNearRunnable implements Runnable {
		@Override
		public void run() {
			try {
				// The request carries the position captured in showDialog and fixed range, max and
				// type values.
				String strUrl = "https://app-server.example/memory/get_users_on_map?phone=" + myPhone
						+ "&security=" + MyAppSecurityUtil.createSecurityKey(myPhone)
						+ "&latitude=" + myLatitude
						+ "&longitude=" + myLongitude
						+ "&range=50"
						+ "&max=500"
						+ "&type=near";
				String result = GetDataFromServer.getAesStringFromServer(strUrl);
				// An empty response gives the failure toast without parsing.
				if (!result.isEmpty()) {
					JSONObject mJSONObjectAll = (JSONObject) (new JSONObject(result)).get("UsersOnMap");
					String status = mJSONObjectAll.getString("status");
					if ("1800".equals(status)) {
						CopyOnWriteArrayList<MyCareItemInfo> careList = new CopyOnWriteArrayList<>();
						// The local care list is loaded once per request and used only to leave
						// out users already in it.
						careList = MyImageInfoHelper.getCareListInfoFromLocal(mActivity, myPhone, careList);
						JSONArray mArrayUsers = (JSONArray) mJSONObjectAll.get("list");
						for (int i = 0; i < mArrayUsers.length(); i++) {
							JSONObject jo = (JSONObject) mArrayUsers.get(i);
							String phone = jo.getString("phone");
							double latitude = jo.getDouble("latitude");
							double longitude = jo.getDouble("longitude");
							String iconUrl = jo.getString("iconUrl");
							String iconName = jo.getString("iconName");
							String nickname = jo.getString("nickname");
							String sex = jo.getString("sex");
							String province = jo.getString("province");
							String city = jo.getString("city");
							int giveRewad = jo.getInt("giveReward");
							MyUserInfo mUserInfo = new MyUserInfo(phone, nickname, iconUrl, iconName);
							mUserInfo.setProvinceAndCity(province, city);
							mUserInfo.setSex(sex);
							mUserInfo.setLocation(latitude, longitude);
							mUserInfo.setGiveReward(giveRewad);
							// filter out care list
							boolean inCareList = false;
							for (MyCareItemInfo info : careList) {
								if (phone.equals(info.getPhone())) {
									inCareList = true;
									break;
								}
							}
							if (!inCareList) {
								String remark = MyImageInfoHelper.getMyRemarkInfoFromLocal(mActivity, myPhone, phone);
								// Distance is computed with AMapUtils.calculateLineDistance
								// between the row's position and the captured one, only for rows
								// that are kept, for SortUsrByDistance.
								float distance = AMapUtils.calculateLineDistance(new LatLng(latitude, longitude), new LatLng(myLatitude, myLongitude));
								mUserInfo.setDistance(distance);
								mUserInfo.setRemark(remark);
								mListVwData.add(mUserInfo);
							}
						}
						if (mListVwData.size() != 0) {
							// If every row was filtered out, WHAT_NO_USER is sent even though the
							// server returned users.
							Collections.sort(mListVwData, new SortUsrByDistance());
							mHandler.sendEmptyMessage(WHAT_SHOW_USER);
						} else {
							mHandler.sendEmptyMessage(WHAT_NO_USER);
						}
					} else {
						Message msg = new Message();
						msg.obj = mActivity.getString(R.string.get_near_usrs_failed);
						msg.what = WHAT_TOAST;
						mHandler.sendMessage(msg);
					}
				} else {
					Message msg = new Message();
					msg.obj = mActivity.getString(R.string.get_near_usrs_failed);
					msg.what = WHAT_TOAST;
					mHandler.sendMessage(msg);
				}
			} catch (Exception e) {
				Message msg = new Message();
				msg.obj = mActivity.getString(R.string.get_near_usrs_failed);
				msg.what = WHAT_TOAST;
				mHandler.sendMessage(msg);
			}
		}// end of method run
	}// end of class GetUsrNearRunnable

	/**
	 * Fetches the applicants of the event with inviteId; only status 4900 is shown.
	 */
	private class GetActivityApplyUsrsListRunnable implements Runnable {
		@Override
		public void run() {
			try {
				// Sent before the request, so the title button can show loading while it runs.
				mHandler.sendEmptyMessage(WHAT_START_LOADING);
				String strUrl = "https://app-server.example/memory/apply_usrs?phone="
						+ myPhone + "&security=" + MyAppSecurityUtil.createSecurityKey(myPhone)
						+ "&id=" + inviteId;
				String result = GetDataFromServer.getAesStringFromServer(strUrl);
				JSONObject mJO = (JSONObject) (new JSONObject(result)).get("applyUsers");
				String mStatus = mJO.getString("status");
				if (("4900").equals(mStatus)) {
					mLstVwAdapter.setToday(mJO.getString("today"));
					mListVwData.clear();
					String latestApplyTs = mJO.getString("latestApplyTs");
					// The latest apply time is saved per phone and inviteId through
					// ActivityInfoHelper before the rows are parsed.
					ActivityInfoHelper.setApplyingUsrListTs(mActivity, myPhone, inviteId,
							latestApplyTs);
					JSONArray jsonArray = (JSONArray) mJO.get("list");
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jo = (JSONObject) jsonArray.get(i);
						String phone = jo.getString("phone");
						String nickname = jo.getString("nickname");
						String iconUrl = jo.getString("iconUrl");
						String iconName = jo.getString("iconName");
						String province = jo.getString("province");
						String city = jo.getString("city");
						int careMeCount = jo.getInt("careMeCount");
						// Read and dropped, but still required: a missing key throws into the
						// failure toast.
						jo.getInt("iCareCount");
						int totallyBeLikedCount = jo.getInt("beLikeCount");
						jo.getInt("workCount");
						String recTime = jo.getString("applyTs");
						int ifVerified = jo.getInt("ifVerified");
						int activityStatus = jo.getInt("activityStatus");
						String remark = MyImageInfoHelper.getMyRemarkInfoFromLocal(mActivity, myPhone,
								phone);
						MyUserInfo mUserInfo = new MyUserInfo(phone, nickname, remark, iconUrl,
								iconName, false, "");
						mUserInfo.setCareMeCount(careMeCount);
						mUserInfo.setTotallyBeLikeCount(totallyBeLikedCount);
						mUserInfo.setProvinceAndCity(province, city);
						mUserInfo.setActivityStatus(activityStatus);
						mUserInfo.setRecTime(recTime);
						mUserInfo.setIfVerify(ifVerified);
						mListVwData.add(mUserInfo);
					}
					if (jsonArray.length() != 0) {
						mHandler.sendEmptyMessage(WHAT_SHOW_USER);
					} else {
						mHandler.sendEmptyMessage(WHAT_NO_USER);
					}
				} else {
					Message msg = new Message();
					msg.obj = mActivity.getString(R.string.get_data_failed);
					msg.what = WHAT_TOAST;
					mHandler.sendMessage(msg);
				}
			} catch (Exception e) {
				Message msg = new Message();
				msg.obj = mActivity.getString(R.string.get_data_failed);
				msg.what = WHAT_TOAST;
				mHandler.sendMessage(msg);
			}
		}
	}

	/** Puts a list built on a worker thread in place of the shown one on the UI thread, and tells its adapter. */
	private void replaceListOnUiThread(final ArrayList<MyUserInfo> newList) {
		// The post is queued on the same handler before the WHAT_SHOW_USER or WHAT_NO_USER that
		// callers send right after, so the replacement runs first and the show handler sees the
		// new rows.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mListVwData.clear();
				mListVwData.addAll(newList);
				mLstVwAdapter.notifyDataSetChanged();
			}
		});
	}

	/**
	 * Fetches the blacklist; only status 7400 is accepted, and the rows come from a blackList
	 * array inside the blackList object.
	 */
	private class GetBlacklistRunnable implements Runnable {
		@Override
		public void run() {
			try {
				String strUrl = "https://app-server.example/memory/blacklist?phone=" + myEncodedPhone
						+ "&security=" + MyAppSecurityUtil.createSecurityKey(myPhone)
						+ "&type=3";
				String result = GetDataFromServer.getAesStringFromServer(strUrl);
				JSONObject mJO = (JSONObject) (new JSONObject(result)).get("blackList");
				String mStatus = mJO.getString("status");
				if (("7400").equals(mStatus)) {
					// Rows are built in a fresh list on the worker thread and only swapped into
					// mListVwData through replaceListOnUiThread.
					ArrayList<MyUserInfo> newList = new ArrayList<MyUserInfo>();
					JSONArray jsonArray = mJO.getJSONArray("blackList");
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jo = (JSONObject) jsonArray.get(i);
						String enPhone = jo.getString("phone");
						String phone = MyAppSecurityUtil.decodePhone(enPhone);
						String nickname = jo.getString("nickname");
						String iconUrl = jo.getString("iconUrl").replace(enPhone, phone);
						String iconName = jo.getString("iconName").replace(enPhone, phone);
						String province = jo.getString("province");
						String city = jo.getString("city");
						int ifVerified = jo.getInt("ifVerified");
						String remark = MyImageInfoHelper.getMyRemarkInfoFromLocal(mActivity, myPhone, phone);
						MyUserInfo mUserInfo = new MyUserInfo(phone, nickname, remark, iconUrl, iconName,
								false, "");
						mUserInfo.setProvinceAndCity(province, city);
						mUserInfo.setIfVerify(ifVerified);
						newList.add(mUserInfo);
					}//end for
					replaceListOnUiThread(newList);
					if (jsonArray.length() != 0) {
						mHandler.sendEmptyMessage(WHAT_SHOW_USER);
					} else {
						mHandler.sendEmptyMessage(WHAT_NO_USER);
					}
				} else {
					Message msg = new Message();
					msg.obj = mActivity.getString(R.string.get_data_failed);
					msg.what = WHAT_TOAST;
					mHandler.sendMessage(msg);
				}
			} catch (Exception e) {
				Message msg = new Message();
				msg.obj = mActivity.getString(R.string.get_data_failed);
				msg.what = WHAT_TOAST;
				mHandler.sendMessage(msg);
			}
		}
	}

	/**
	 * Fetches the reward ranking of imageName, sorts it with SortByRewardAmount and swaps it in;
	 * only status 4000 is shown.
	 */
	private class GetUsrsRewardImgListRunnable implements Runnable {
		@Override
		public void run() {
			try {
				mHandler.sendEmptyMessage(WHAT_START_LOADING);
				String strUrl = "https://app-server.example/memory/reward_img_rank?phone="
						+ myPhone
						+ "&security=" + MyAppSecurityUtil.createSecurityKey(myPhone)
						+ "&img=" + imageName;
				String result = GetDataFromServer.getAesStringFromServer(strUrl);
				JSONObject mJO = (JSONObject) (new JSONObject(result)).get("usrsRewardImgRank");
				String mStatus = mJO.getString("status");
				// The total is read before the status check, so a missing reward key fails into
				// the toast even when the status is good.
				imgBeRewardCount = mJO.getInt("reward");
				if (("4000").equals(mStatus)) {
					mLstVwAdapter.setRankFlag(0);
					ArrayList<MyUserInfo> newList = new ArrayList<MyUserInfo>();
					JSONArray jsonArray = (JSONArray) mJO.get("userInfoList");
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jo = (JSONObject) jsonArray.get(i);
						String phone = jo.getString("phone");
						int reward = jo.getInt("rewardImg");
						String nickname = jo.getString("nickName");
						String iconUrl = jo.getString("iconUrl");
						String iconName = jo.getString("iconName");
						String province = jo.getString("province");
						String city = jo.getString("city");
						int careMeCount = jo.getInt("careMeCount");
						jo.getInt("iCareCount");
						int totallyBeLikedCount = jo.getInt("beLikeCount");
						jo.getInt("workCount");
						int ifVerified = jo.getInt("ifVerified");
						String remark = MyImageInfoHelper.getMyRemarkInfoFromLocal(mActivity, myPhone,
								phone);
						MyUserInfo mUserInfo = new MyUserInfo(phone, nickname, remark, iconUrl,
								iconName, false, "");
						mUserInfo.setCareMeCount(careMeCount);
						mUserInfo.setTotallyBeLikeCount(totallyBeLikedCount);
						mUserInfo.setProvinceAndCity(province, city);
						mUserInfo.setRewardAmount(reward);
						mUserInfo.setIfVerify(ifVerified);
						newList.add(mUserInfo);
					}
					// Sorted before the swap, so the adapter never sees the unsorted order.
					Collections.sort(newList, new SortByRewardAmount());
					replaceListOnUiThread(newList);
					if (jsonArray.length() != 0) {
						mHandler.sendEmptyMessage(WHAT_SHOW_USER);
					} else {
						mHandler.sendEmptyMessage(WHAT_NO_USER);
					}
				} else {
					Message msg = new Message();
					msg.obj = mActivity.getString(R.string.get_data_failed);
					msg.what = WHAT_TOAST;
					mHandler.sendMessage(msg);
				}
			} catch (Exception e) {
				Message msg = new Message();
				msg.obj = mActivity.getString(R.string.get_data_failed);
				msg.what = WHAT_TOAST;
				mHandler.sendMessage(msg);
			}
		}//end of method run
	}//end of inner class GetUsrsRewardImgListRunnable

	/**
	 * Same flow as the reward image ranking, without an image parameter; it needs status 3900 and
	 * reads rewardAPP per row, and it leaves imgBeRewardCount unchanged.
	 */
	private class GetUsrsRewardAPPListRunnable implements Runnable {
		@Override
		public void run() {
			try {
				mHandler.sendEmptyMessage(WHAT_START_LOADING);
				String strUrl = "https://app-server.example/memory/reward_app_rank?phone="
						+ myPhone + "&security=" + MyAppSecurityUtil.createSecurityKey(myPhone);
				String result = GetDataFromServer.getAesStringFromServer(strUrl);
				JSONObject mJO = (JSONObject) (new JSONObject(result)).get("usrsRewardAppRank");
				String mStatus = mJO.getString("status");
				if (("3900").equals(mStatus)) {
					mLstVwAdapter.setRankFlag(0);
					ArrayList<MyUserInfo> newList = new ArrayList<MyUserInfo>();
					JSONArray jsonArray = (JSONArray) mJO.get("userInfoList");
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jo = (JSONObject) jsonArray.get(i);
						String phone = jo.getString("phone");
						int reward = jo.getInt("rewardAPP");
						String nickname = jo.getString("nickName");
						String iconUrl = jo.getString("iconUrl");
						String iconName = jo.getString("iconName");
						String province = jo.getString("province");
						String city = jo.getString("city");
						int careMeCount = jo.getInt("careMeCount");
						jo.getInt("iCareCount");
						int totallyBeLikedCount = jo.getInt("beLikeCount");
						jo.getInt("workCount");
						int ifVerified = jo.getInt("ifVerified");
						String remark = MyImageInfoHelper.getMyRemarkInfoFromLocal(mActivity, myPhone,
								phone);
						MyUserInfo mUserInfo = new MyUserInfo(phone, nickname, remark, iconUrl,
								iconName, false, "");
						mUserInfo.setCareMeCount(careMeCount);
						mUserInfo.setTotallyBeLikeCount(totallyBeLikedCount);
						mUserInfo.setProvinceAndCity(province, city);
						mUserInfo.setRewardAmount(reward);
						mUserInfo.setIfVerify(ifVerified);
						newList.add(mUserInfo);
					}
					Collections.sort(newList, new SortByRewardAmount());
					replaceListOnUiThread(newList);
					if (jsonArray.length() != 0) {
						mHandler.sendEmptyMessage(WHAT_SHOW_USER);
					} else {
						mHandler.sendEmptyMessage(WHAT_NO_USER);
					}
				} else {
					Message msg = new Message();
					msg.obj = mActivity.getString(R.string.get_data_failed);
					msg.what = WHAT_TOAST;
					mHandler.sendMessage(msg);
				}
			} catch (Exception e) {
				Message msg = new Message();
				msg.obj = mActivity.getString(R.string.get_data_failed);
				msg.what = WHAT_TOAST;
				mHandler.sendMessage(msg);
			}
		}//end of method run
	}//end of inner class GetUsrsRewardAPPListRunnable

	/**
	 * Sorts descending by reward amount, then by careMeCount, then by totallyBeLikeCount, and ties
	 * on all three return 0. For rewards 5 and 8, the difference is 3, so 1 and the 8 comes first;
	 * for equal rewards with 10 and 40 fans, the 40 comes first.
	 */
	private class SortByRewardAmount implements Comparator<MyUserInfo> {
		@Override
		public int compare(MyUserInfo info1, MyUserInfo info2) {
			if (info1.getRewardAmount() != info2.getRewardAmount()) {
				long reward = info2.getRewardAmount() - info1.getRewardAmount();
				return (reward > 0) ? 1 : ((reward < 0) ? -1 : 0);
			}
			if (info1.getCareMeCount() != info2.getCareMeCount()) {
				long fans = info2.getCareMeCount() - info1.getCareMeCount();
				return (fans > 0) ? 1 : ((fans < 0) ? -1 : 0);
			}
			if (info1.getTotallyBeLikeCount() != info2.getTotallyBeLikeCount()) {
				long being = info2.getTotallyBeLikeCount() - info1.getTotallyBeLikeCount();
				return (being > 0) ? 1 : ((being < 0) ? -1 : 0);
			}
			return 0;
		}
	}

	private class MyReachEdgeListener implements MyOnScrollBufferAnimListener.ReachEdgeListener {
		@Override
		public void onNextToLast() {
			// One row before the end, the next page is prefetched without the hint.
			getMoreUsers(false);
		}

		@Override
		public void onTop(int speedFirst) {
			mPullLyt.bufferAnimDown(speedFirst);
		}

		@Override
		public void onBottom(int speedLast) {
			// At the bottom edge the list bounces and a page load is tried with the hint allowed.
			mPullLyt.bufferAnimUp(speedLast);
			getMoreUsers(true);
		}

		@Override
		public void head(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

		}

		@Override
		public void tail(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

		}

		@Override
		public void onScrollStateChanged(int scrollState) {

		}
	}

	/**
	 * Runs on the handler's thread and is the only place that applies results to views; each case
	 * matches one message code.
	 */
	private void handleMy(Message msg) {
		switch (msg.what) {
			case WHAT_NO_USER:
				try {
					// The empty view is revealed, loading on the title button is hidden and the
					// list is hidden, all before the dialog is shown.
					ViewAnimUtil.showAfterLoadingHide(noUserLyt, 358, 0);
					ViewAnimUtil.hideLoading(rightTitleBtn, 350);
					mLstVwAdapter.notifyDataSetChanged();
					mPullLyt.setVisibility(View.INVISIBLE);
					// The image-like list also clears its title when empty.
					switch (flag) {
						case UserHomepageDialog.FLAG_IMG_LIKED_USER_LIST:
							mTxtTitle.setText("");
							break;
					}
					showDialogAnim();
				} catch (Exception e) {
				}
				break;
			case WHAT_SHOW_USER:
				try {
					ViewAnimUtil.hideLoading(rightTitleBtn, 350);
					mLstVwAdapter.notifyDataSetChanged();
					mPullLyt.setVisibility(View.VISIBLE);
					noUserLyt.setVisibility(View.INVISIBLE);
					// Called for every flag, passing imgBeRewardCount, which is 0 unless the
					// reward image request set it.
					if (mOnRewardListener != null) {
						mOnRewardListener.refreshRewardCount(imgBeRewardCount);
					}
					switch (flag) {
						case UserHomepageDialog.FLAG_MY_FANS_LIST:
							// Counts above 9999 replace the title, for example 12000 gives "12000
							// " followed by the my_fans text; smaller counts keep the title from
							// getUserInfoData.
							if (fansCount > 9999) {
								mTxtTitle.setText(fansCount + " " + mActivity.getString(R.string.my_fans));
							}
							break;
						case UserHomepageDialog.FLAG_IMG_LIKED_USER_LIST:
							if (imgLikedCount > 9999) {
								mTxtTitle.setText(mActivity.getString(R.string.liked_count)
										+ " " + imgLikedCount);
							}
							break;
					}
					showDialogAnim();
				} catch (Exception e) {
				}
				break;
			case WHAT_TOAST:
				try {
					String msgString = (String) msg.obj;
					MyToastUtil.showToast(mActivity, msgString, screenWidth);
					ViewAnimUtil.hideLoading(rightTitleBtn, 350);
				} catch (Exception e) {
				}
				break;
			case WHAT_START_LOADING:
				// Loading starts only when the right title button is not already visible.
				if (rightTitleBtn.getVisibility() != View.VISIBLE) {
					ViewAnimUtil.startLoading(mActivity, rightTitleBtn);
				}
				break;
			case WHAT_SHOW_STUDY_USR:
				// jsonArray is declared in this case and reused by later cases, since a switch
				// shares one scope; fromId below works the same way.
				JSONArray jsonArray = (JSONArray) msg.obj;
				handleStudyRankUsr(jsonArray);
				break;
			case WHAT_SHOW_EVENT_MEMBER_USR:
				jsonArray = (JSONArray) msg.obj;
				handleEventMemberUsr(jsonArray);
				break;
			case WHAT_SHOW_ONLINE_USR:
				jsonArray = (JSONArray) msg.obj;
				handleOnlieUsr(jsonArray);
				break;
			case WHAT_SHOW_MUTUAL_USR:
				jsonArray = (JSONArray) msg.obj;
				handleMutualUsr(jsonArray);
				break;
			case WHAT_SHOW_FANS_USER:
				jsonArray = (JSONArray) msg.obj;
				int fromId = msg.arg1;
				loadFansInfo(jsonArray, fromId);
				// A first page picks the empty view or the list and shows the dialog. A later page
				// only refreshes, and zero rows there mark the list as fully loaded.
				if (fromId == 0) {
					if (mListVwData.isEmpty()) {
						ViewAnimUtil.showAfterLoadingHide(noUserLyt, 358, 0);
						ViewAnimUtil.hideLoading(rightTitleBtn, 350);
						mPullLyt.setVisibility(View.INVISIBLE);
					} else {
						ViewAnimUtil.hideLoading(rightTitleBtn, 350);
						mLstVwAdapter.notifyDataSetChanged();
						mPullLyt.setVisibility(View.VISIBLE);
						noUserLyt.setVisibility(View.INVISIBLE);
						if (fansCount > 9999) {
							mTxtTitle.setText(fansCount + " " + mActivity.getString(R.string.my_fans));
						}
					}
					showDialogAnim();
				} else {
					if (jsonArray.length() == 0) {
						ifGotAllContent = true;
					}
					mLstVwAdapter.notifyDataSetChanged();
					mPullLyt.refreshPull();
				}
				break;
			case MSG_GET_MORE_FINISHED: {
				// The finished message is sent after the page message by the same runnable, so new
				// rows are appended before another page may start.
				gettingMore = false;
			}
			break;
			case WHAT_SHOW_MY_WATCH_LIST: {
				jsonArray = (JSONArray) msg.obj;
				// Same handling as the fans page, without a title count.
				fromId = msg.arg1;
				loadMyWatchListInfo(jsonArray, fromId);
				if (fromId == 0) {
					if (mListVwData.isEmpty()) {
						ViewAnimUtil.showAfterLoadingHide(noUserLyt, 358, 0);
						ViewAnimUtil.hideLoading(rightTitleBtn, 350);
						mPullLyt.setVisibility(View.INVISIBLE);
					} else {
						ViewAnimUtil.hideLoading(rightTitleBtn, 350);
						mLstVwAdapter.notifyDataSetChanged();
						mPullLyt.setVisibility(View.VISIBLE);
						noUserLyt.setVisibility(View.INVISIBLE);
					}
					showDialogAnim();
				} else {
					if (jsonArray.length() == 0) {
						ifGotAllContent = true;
					}
					mLstVwAdapter.notifyDataSetChanged();
					mPullLyt.refreshPull();
				}
			}//end of case WHAT_SHOW_MY_WATCH_LIST
			break;
			case WHAT_SHOW_IMG_LIKE_USRS_LIST: {
				jsonArray = (JSONArray) msg.obj;
				fromId = msg.arg1;
				// Same handling as the fans page, with the like count in the title above 9999.
				loadImgLikeUsrList(jsonArray, fromId);
				if (fromId == 0) {
					if (mListVwData.isEmpty()) {
						ViewAnimUtil.showAfterLoadingHide(noUserLyt, 358, 0);
						ViewAnimUtil.hideLoading(rightTitleBtn, 350);
						mPullLyt.setVisibility(View.INVISIBLE);
					} else {
						ViewAnimUtil.hideLoading(rightTitleBtn, 350);
						mLstVwAdapter.notifyDataSetChanged();
						mPullLyt.setVisibility(View.VISIBLE);
						noUserLyt.setVisibility(View.INVISIBLE);
						if (imgLikedCount > 9999) {
							mTxtTitle.setText(mActivity.getString(R.string.liked_count)
									+ " " + imgLikedCount);
						}
					}
					showDialogAnim();
				} else {
					if (jsonArray.length() == 0) {
						ifGotAllContent = true;
					}
					mLstVwAdapter.notifyDataSetChanged();
					mPullLyt.refreshPull();
				}
			}//end of case WHAT_SHOW_IMG_LIKE_USRS_LIST
			break;
			case WHAT_SHOW_VISITOR:
				jsonArray = (JSONArray) msg.obj;
				handleVisitor(jsonArray);
				break;
		}//end of switch
	}//end of method handleMy

	/**
	 * Re-syncs visibility after the adapter changed the rows: an empty list shows the empty view,
	 * otherwise the list is shown. The 500 ms fade runs only on the view that was hidden.
	 */
	private class MyRefreshUsrListener implements RefreshUsrListener {
		@Override
		public void refresh() {
			AlphaAnimation alphaAnim = new AlphaAnimation(0.0F, 1.0F);
			alphaAnim.setDuration(500);
			if (mListVwData.isEmpty()) {
				if (noUserLyt.getVisibility() != View.VISIBLE) {
					noUserLyt.setVisibility(View.VISIBLE);
					noUserLyt.startAnimation(alphaAnim);
				}
				mPullLyt.setVisibility(View.INVISIBLE);
			} else {
				noUserLyt.setVisibility(View.INVISIBLE);
				if (mPullLyt.getVisibility() != View.VISIBLE) {
					mPullLyt.setVisibility(View.VISIBLE);
					mPullLyt.startAnimation(alphaAnim);
				}
			}
			mLstVwAdapter.notifyDataSetChanged();
		}//end of method refresh()
	}//end of inner class MyRefreshUsrListener

	/**
	 * Implemented by MyRefreshUserInfoListener and given to the search dialog, which reports each
	 * removed user by phone.
	 */
	public interface RefreshUserInfoListener {
		public void removeUsr(String phone);
	}

	private class MyRefreshUserInfoListener implements RefreshUserInfoListener {
		@Override
		public void removeUsr(String phoneNumber) {
			try {
				for (MyUserInfo myUserInfo : mListVwData) {
					if (myUserInfo.getPhone().equals(phoneNumber)) {
						mListVwData.remove(myUserInfo);
						// Only the first row with that phone is removed; continuing the for-each
						// after remove could make the iterator throw
						// ConcurrentModificationException.
						break;
					}
				}
				mLstVwAdapter.notifyDataSetChanged();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Removes the first row whose phone matches, then calls doAfterRemoveFan on the activity even
	 * when no row matched.
	 */
	private class MyRefreshFansList implements SubViewUsrList.RefreshFansList {
		@Override
		public void removeFans(String phone) {
			for (MyUserInfo myUserInfo : mListVwData) {
				if (phone.equals(myUserInfo.getPhone())) {
					mListVwData.remove(myUserInfo);
					mLstVwAdapter.notifyDataSetChanged();
					break;
				}
			}
			mActivity.doAfterRemoveFan();
		}

		@Override
		public void refresh() {

		}
	}

	private class MyRefreshBlackList implements SubViewUsrList.RefreshBlackList {
		@Override
		public void refresh() {
			try {
				// Reruns the blacklist flow: the texts are reset and a fresh GetBlacklistRunnable
				// swaps in the new rows; the dialog is already shown, so showDialogAnim skips.
				getUserInfoData();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * When a sub-dialog opened over this one closes, the main layout and the title slide back in
	 * from the left, and the title is made visible again.
	 */
	private class SubViewDismissListener implements AboutAppDialog.MySubViewDialogDismissListener {
		@Override
		public void onDismiss() {
			mainLyt.clearAnimation();
			innerTitleLyt.clearAnimation();
			Animation mAnimLeftIn = AnimationUtils.loadAnimation(mActivity, R.anim.subview_left_in);
			mainLyt.startAnimation(mAnimLeftIn);
			innerTitleLyt.setVisibility(View.VISIBLE);
			Animation mAnimTitleLeftIn = AnimationUtils.loadAnimation(mActivity,
					R.anim.title_left_in);
			innerTitleLyt.startAnimation(mAnimTitleLeftIn);
		}
	}
}
