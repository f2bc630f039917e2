/*
 * Builds and shows a full-screen list of activities fetched from the server around a given map
 * point, sorted for display. showDialog sizes the views in proportion to the screen and wires a
 * CopyOnWriteArrayList into ActivitiesNearAdapter. It then starts a background fetch and prepares
 * the Dialog without showing it. The fetch thread posts the parsed JSON list to MyHandler, whose
 * handleMy fills and sorts the list and shows the dialog with its slide-in animation only when the
 * first successful result arrives. The volatile refreshFlag and refreshThread pair records which
 * fetch owns the current refresh, so a fetch that has lost ownership, for example to the 5-second
 * pull timeout, drops its result instead of posting it.
 */
package com.community.appointment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.MarginLayoutParams;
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

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.community.dialog.AboutAppDialog;
import com.community.other.GetDataFromServer;
import com.community.other.MyUserInfo;
import com.my.control.PullRefreshLinearLayout;
import com.my.other.MyAppSecurityUtil;
import com.my.other.MyNetWorkUtil;
import com.my.other.MyOnScrollBufferAnimListener;
import com.my.other.MyToastUtil;
import com.my.other.PhoneSystemUtil;
import com.my.other.PressedButtonUtil;
import com.my.other.ViewAnimUtil;
import com.melvitro.memory.CommunityActivity;
import com.melvitro.memory.MyApplication;
import com.melvitro.memory.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActivityListDialog {
	private CommunityActivity mActivity;
	/**
	 * Passed on to the adapter inside showDialog, so it must be set before showDialog to take
	 * effect.
	 */
	private SubviewAppointmentMap.RefreshMap mRefreshMap = null;
	/**
	 * Colour the activity's navigation bar gets back on dismiss; showDialog switches it to
	 * 0xFFE8E8E8 while the dialog is open.
	 */
	private int outerNavigationBarColor = 0xFFF5F5F5;
	
	private Dialog mDialog;
	private View mView;
	private RelativeLayout mainLyt;
	private RelativeLayout innerTitleLyt;
	private ActivitiesNearAdapter mAdapter;
	/**
	 * Backing list shared with the adapter; it is cleared and refilled on the handler's thread on
	 * each successful fetch.
	 */
	private CopyOnWriteArrayList<MyActivityInfo> mListVwData;
	/**
	 * Point the query is made around and the origin of each item's center distance; set by
	 * showDialog.
	 */
	private LatLng centerLatLng;
	/**
	 * Sent as the sex query parameter; holds showDialog's otherSex argument.
	 */
	private int mySex;
	private CommunityActivity.LeftOutListener mLeftOutListener = null;
	/**
	 * Set once showDialogAnim has shown the dialog, so later successful fetches update the list
	 * without showing or animating again; setDialogShowed can clear it.
	 */
	private boolean dialogShowed = false;
	
	private int screenWidth;
	private int screenHeight;
	private String mUserPhone;
	private int titleH;
	private int titleMarginTop;
	
	private PullRefreshLinearLayout mPullLyt;
	private LinearLayout noActivityLyt;
	private ImageView loadingImgVw;
	
	private MyHandler myHandler;
	/**
	 * Message codes handled by handleMy; fetch threads post these rather than touching views
	 * themselves.
	 */
	private final int MSG_SHOW_TOAST = 1;
	private final int MSG_GET_ACTIVITY_INFO_SUCCESSFULLY = 2;
	private final int MSG_FINISH_REFRESH = 3;
	private final int MSG_GET_ACTIVITY_INFO_FAILED = 4;
	/**
	 * True while a fetch is in progress; onRefresh ignores pulls while it is set.
	 */
	private volatile boolean refreshFlag = false;
	/**
	 * The fetch thread that currently owns refreshFlag, or null when none does.
	 */
	private volatile Thread refreshThread = null;
	/**
	 * Milliseconds after which a pull-started fetch that still owns the flag is abandoned.
	 */
	private final int refreshTimeout = 5000;
	
	/**
	 * The handler is created here with no explicit looper, so it is bound to the constructing
	 * thread's looper, which is where handleMy and every view update run.
	 */
	public ActivityListDialog(CommunityActivity activity) {
		mActivity = activity;
		screenWidth = mActivity.screenWidth;
		screenHeight = mActivity.screenHeight;
		mUserPhone = mActivity.mUserPhone;
		titleH = mActivity.titleH;
		titleMarginTop = mActivity.titleMarginTop;
		
		myHandler = new MyHandler(this);
	}
	
	/**
	 * Holds the dialog weakly so pending messages do not keep it alive; messages arriving after it
	 * is collected are dropped.
	 */
	private static class MyHandler extends Handler {
		private WeakReference<ActivityListDialog> reference;
		public MyHandler(ActivityListDialog dialog){
			reference = new WeakReference<>(dialog);
		}
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			ActivityListDialog dialog = reference.get();
			if (dialog != null) {
				dialog.handleMy(msg);
			}
		}
	}
	
	/**
	 * Runs runGetActivity on a worker thread; showDialog, pull-to-refresh and the adapter's
	 * refresh callback each start a new thread with one of these.
	 */
	private static class GetActivityRunnable implements Runnable {
		private WeakReference<ActivityListDialog> reference;
		public GetActivityRunnable(ActivityListDialog dialog) {
			reference = new WeakReference<>(dialog);
		}
		@Override
		public void run() {
			reference.get().runGetActivity();
		}
	}
	
	public void setRefreshMap(SubviewAppointmentMap.RefreshMap refreshMap) {
		mRefreshMap = refreshMap;
	}
	
	public void setOuterNavigationBarColor(int color) {
		outerNavigationBarColor = color;
	}
	
	/**
	 * 显示活动列表Dialog
	 * @param center 活动中心点
	 * @param otherSex 请求所带的性别参数
	 */
	@SuppressLint("InflateParams")
	public void showDialog(LatLng center, int otherSex) {
		// The global flag blocks a second dialog while one is being opened; when it is already
		// set, the call does nothing at all.
		if (!MyApplication.isShowingDialog) {
			MyApplication.isShowingDialog = true;
			mActivity.setNavigationBarColor(0xFFE8E8E8);
			centerLatLng = center;
			mySex = otherSex;
			mView = LayoutInflater.from(mActivity).inflate(R.layout.dialog_activities_list, null, true);
			MyOnClickListener listener = new MyOnClickListener();
			
			LinearLayout allLyt = mView.findViewById(R.id.dialog_activities_list_all_lyt);
			
			RelativeLayout titleLyt = mView.findViewById(R.id.dialog_activities_list_title_lyt);
			ViewGroup.MarginLayoutParams titleLytParams = (MarginLayoutParams) titleLyt.getLayoutParams();
			titleLytParams.height = titleH;
			titleLyt.setLayoutParams(titleLytParams);
			innerTitleLyt = titleLyt.findViewById(R.id.dialog_activities_list_title_inner_lyt);
			// Sizes scale with screen width; on a 1080 px wide screen the back button is 104 px
			// wide with 32 px left padding, and the loading image is 72 px square with a 21 px
			// right margin.
			int mBackPadding = (int)(screenWidth * 0.03f);
			int mImgBtnBackW = (int)(screenWidth * 0.097f);
			ImageButton mImgBtnBack = innerTitleLyt.findViewById(R.id.dialog_activities_list_title_back);
			ViewGroup.MarginLayoutParams mImgBtnBackParams = (MarginLayoutParams) mImgBtnBack.getLayoutParams();
			mImgBtnBackParams.width = mImgBtnBackW;
			mImgBtnBack.setLayoutParams(mImgBtnBackParams);
			mImgBtnBack.setImageDrawable(PressedButtonUtil.pressedButtonDrawableC(R.drawable.community_back, mActivity));
			mImgBtnBack.setPadding(mBackPadding, 0, mBackPadding / 2, 0);
			mImgBtnBack.setOnClickListener(listener);
			int mImgBtnBkMR = (int)(screenWidth * 0.02f);
			int titleRightButtonL = (int)(mImgBtnBackW * 0.7f);
			loadingImgVw = innerTitleLyt.findViewById(R.id.dialog_activities_list_title_right);
			MarginLayoutParams titleRightButtonParams = (MarginLayoutParams) loadingImgVw.getLayoutParams();
			titleRightButtonParams.width = titleRightButtonL;
			titleRightButtonParams.height = titleRightButtonL;
			titleRightButtonParams.setMargins(0, 0, mImgBtnBkMR, 0);
			loadingImgVw.setLayoutParams(titleRightButtonParams);
			
			mainLyt = allLyt.findViewById(R.id.dialog_activities_list_main_lyt);
			// When PhoneSystemUtil.needFillBottomLyt returns true, the main layout is lifted by
			// the navigation bar height.
			if (PhoneSystemUtil.needFillBottomLyt(mActivity, screenWidth)) {
				MarginLayoutParams mainLytParams = (MarginLayoutParams) mainLyt.getLayoutParams();
				mainLytParams.bottomMargin = mActivity.navigationBarH;
				mainLyt.setLayoutParams(mainLytParams);
			}
			// No case in MyOnClickListener matches the main layout, so taps on it are consumed and
			// do nothing.
			mainLyt.setOnClickListener(listener);
			TextView mTxtTitle = innerTitleLyt.findViewById(R.id.dialog_activities_list_title_txt);
			mTxtTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth * 0.037f);
			mTxtTitle.setVisibility(View.GONE);
			
			mPullLyt = mainLyt.findViewById(R.id.dialog_activities_list_scroll);
			mPullLyt.setOnRefreshListener(new MyPullToRefreshListener());	// 刷新监听
			mPullLyt.setHeadMode(1, screenWidth);
			noActivityLyt = mainLyt.findViewById(R.id.dialog_activities_list_no_content_lyt);
			int noActivityImgL = (int)(screenWidth * 0.14f);
			int noActivityImgMB = (int)(screenWidth * 0.03f);
			ImageView noActivityImg = noActivityLyt.findViewById(R.id.dialog_activities_list_no_content_image);
			MarginLayoutParams noActivityImgParams = (MarginLayoutParams) noActivityImg.getLayoutParams();
			noActivityImgParams.width = noActivityImgL;
			noActivityImgParams.height = noActivityImgL;
			noActivityImgParams.setMargins(0, 0, 0, noActivityImgMB);
			noActivityImg.setLayoutParams(noActivityImgParams);
			noActivityImg.setAlpha(0.8f);
			float noActivityTxSize = screenWidth * 0.033f;
			TextView noActivityTx = noActivityLyt.findViewById(R.id.dialog_activities_list_no_content_txt);
			noActivityTx.setTextSize(TypedValue.COMPLEX_UNIT_PX, noActivityTxSize);
			ListView mListView = mPullLyt.findViewById(R.id.dialog_activities_list_listview);
			MarginLayoutParams mListViewParams = (MarginLayoutParams) mListView.getLayoutParams();
			mListViewParams.height = screenHeight;
			mListView.setLayoutParams(mListViewParams);
			
			// A fresh list and adapter are made on each showDialog call; the adapter gets the
			// layouts, the map refresher and a callback that reloads this list.
			mListVwData = new CopyOnWriteArrayList<>();
			mAdapter = new ActivitiesNearAdapter(mActivity, mListVwData);
			mAdapter.setFromWhere(1);
			mAdapter.setMainLyt(mainLyt);
			mAdapter.setTitleLyt(innerTitleLyt);
			mAdapter.setRefreshMap(mRefreshMap);
			mAdapter.setRefreshActivityList(new MyRefreshActivityList());
			mListView.setAdapter(mAdapter);
			mListView.setDividerHeight(0);
			AbsListView.OnScrollListener onScrollListener = new MyOnScrollBufferAnimListener(mPullLyt);
			mListView.setOnScrollListener(onScrollListener);// 滚动监听
			
			//开启Get子线程
			new Thread(new GetActivityRunnable(this)).start();
			
			// The fetch thread is already running, but its result arrives through myHandler. When
			// showDialog runs on the handler's thread, that message is processed only after this
			// method returns, so mDialog is set by then. The dialog is not shown here;
			// showDialogAnim shows it.
			mDialog = new Dialog(mActivity, R.style.subview_dialog);		// 创建自定义样式dialog
			mDialog.setContentView(mView);
			mDialog.setCanceledOnTouchOutside(true);
			mDialog.setCancelable(true);
			mDialog.setOnDismissListener(new MyDismissListener());
			Window window = mDialog.getWindow();
			WindowManager.LayoutParams lp = window.getAttributes();
			lp.width = screenWidth;
			lp.height = WindowManager.LayoutParams.MATCH_PARENT;
			window.setAttributes(lp);
			window.setWindowAnimations(R.style.dialogWindowAnim5);
			// 透明状态栏和导航栏
			try {
				// On Lollipop and later the status bar is made transparent with dark icons and
				// content is laid out under it; any failure in this block is ignored and the plain
				// layout stays.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
					window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);	//设置Window flag
					window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);  //设置系统UI元素可见性
					window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
					window.setStatusBarColor(Color.TRANSPARENT);
					// The title content is pushed down by titleMarginTop and the title bar grown
					// by the same amount, so the buttons sit below the overlapping status bar;
					// titleH 150 with titleMarginTop 60 gives a 210 px bar.
					ViewGroup.MarginLayoutParams innerTitleLytParams = (MarginLayoutParams) innerTitleLyt.getLayoutParams();
					innerTitleLytParams.topMargin = titleMarginTop;
					innerTitleLyt.setLayoutParams(innerTitleLytParams);
					titleLytParams = (MarginLayoutParams) titleLyt.getLayoutParams();
					titleLytParams.height = titleH + titleMarginTop;
					titleLyt.setLayoutParams(titleLytParams);
				}
			} catch (Exception ignored) {}
			// Schedules MyApplication.SetShowDialogFlagTimeTask on the shared timer 333 ms later.
			MyApplication.SHOW_DIALOG_FLAG_TIMER.schedule(new MyApplication.SetShowDialogFlagTimeTask(), 333);
		}
	}
	
	/**
	 * Lets the owner clear the shown flag, so the next successful fetch shows and animates the
	 * dialog again.
	 */
	public void setDialogShowed(boolean dialogShowed) {
		this.dialogShowed = dialogShowed;
	}
	
	public void setLeftOutListener(CommunityActivity.LeftOutListener listener) {
		mLeftOutListener = listener;
	}
	
	/**
	 * Does nothing if there is no dialog, it is already showing or dialogShowed is set. Otherwise
	 * it shows the dialog, slides the view in from the right, animates the title and calls the
	 * left-out listener; exceptions are swallowed.
	 */
	private void showDialogAnim() {
		try {
			if (mDialog != null && !mDialog.isShowing() && !dialogShowed) {
				dialogShowed = true;
				mDialog.show();
				Animation mAnimRightIn = AnimationUtils.loadAnimation(mActivity, R.anim.subview_right_in);  //加载动画资源文件
				mAnimRightIn.setInterpolator(new DecelerateInterpolator(ViewAnimUtil.ANIM_FACTOR));
				mView.startAnimation(mAnimRightIn);  //启动动画
				ViewAnimUtil.subShowTitleAnim(innerTitleLyt);
				if (mLeftOutListener != null)
					mLeftOutListener.leftOut();
			}
		} catch (Exception ignored) {}
	}
	
	/**
	 * Body of every fetch thread. Without network it posts a toast instead of fetching; either way
	 * it ends the pull animation when the pull layout reports status 2.
	 */
	private void runGetActivity() {
		try {
			if (MyNetWorkUtil.isNetworkAvailable(mActivity))
				refreshData();
			else {
				Message msg = new Message();
				msg.what = MSG_SHOW_TOAST;
				msg.obj = mActivity.getString(R.string.network_unusable);
				myHandler.sendMessage(msg);
			}
			// 2: 正在刷新
			if (mPullLyt.currentStatus == 2)
				myHandler.sendEmptyMessage(MSG_FINISH_REFRESH);
		} catch (Exception ignored) {} finally {
			// The flag is cleared even when the fetch throws, so the next pull can start, unless a
			// newer fetch owns it.
			if (refreshThread == null || refreshThread == Thread.currentThread()) {
				refreshThread = null;
				refreshFlag = false;
			}
		}
	}
	
	/**
	 * Claims ownership for the current thread before the slow network call, so a newer fetch or
	 * the timeout can take it away meanwhile. The response is used only if this thread still owns
	 * the flag and the body is not empty.
	 */
	private void refreshData() {
		try {
			refreshThread = Thread.currentThread();
			refreshFlag = true;
			// Query carries the phone, a security key derived from it, the center latitude and
			// longitude, and the sex parameter.
			String strUrl = "https://memory-server.example/memory/activity_on_map?phone=" + mUserPhone +
					"&security=" + MyAppSecurityUtil.createSecurityKey(mUserPhone) + "&latitude=" +
					centerLatLng.latitude + "&longitude=" + centerLatLng.longitude + "&sex=" + mySex;
			String result = GetDataFromServer.getAesStringFromServer(strUrl);
			if (refreshFlag && refreshThread == Thread.currentThread() && !result.isEmpty()) {
				// Expects an "activityOnMap" object holding status, now and list; a missing key or
				// wrong type throws and the response is dropped silently.
				JSONObject mJSONObjectAll = (JSONObject) new JSONObject(result).get("activityOnMap");
				// Only status "4400" yields data; any other status posts nothing, so the list and
				// dialog stay as they were.
				if (mJSONObjectAll.getString("status").equals("4400")) {
					// The server's "now" string is handed to the adapter from this worker thread,
					// ahead of the list message.
					mAdapter.setNowStr(mJSONObjectAll.getString("now"));
					JSONArray mArrayUsers = (JSONArray)mJSONObjectAll.get("list");
					Message msg = new Message();
					msg.what = MSG_GET_ACTIVITY_INFO_SUCCESSFULLY;
					msg.obj = mArrayUsers;
					myHandler.sendMessage(msg);
				}
			}
		} catch (Exception ignored) {}
	}
	
	/**
	 * Turns each JSON entry into a MyActivityInfo appended to mListVwData; handleMy clears the
	 * list first. Entries carrying the user's own phone are skipped. An entry with a missing field
	 * or a wrong type is skipped on its own by the per-entry catch.
	 */
	private void loadActivities(JSONArray mArrayUsers) {
		for (int i = 0; i < mArrayUsers.length(); i++) {
			try {
				JSONObject jo = (JSONObject) mArrayUsers.get(i);
				String organizerPhone = jo.getString("phone");
				if (!organizerPhone.equals(mUserPhone)) { //第一步先排除自己
					String activityId = jo.getString("id");
					double activityLatitude = jo.getDouble("latitude");
					double activityLongitude = jo.getDouble("longitude");
					String activityDate = jo.getString("date");
					int activityTime = jo.getInt("time");
					int peopleCount = jo.getInt("peopleCount");
					int payment = jo.getInt("payment");
					String desc = jo.getString("desc");
					int otherSex = jo.getInt("otherSex");
					int activityType = jo.getInt("type");
					String nickname = jo.getString("nickname");
					String sex = jo.getString("sex");
					String iconUrl = jo.getString("iconUrl");
					String iconName = jo.getString("iconName");
					String province = jo.getString("province");
					String city = jo.getString("city");
					int ifVerified = jo.getInt("ifVerified");
					int poiId = jo.getInt("poiId");
					String poiIdGaode = jo.getString("poiIdGaode");
					MyUserInfo organizer = new MyUserInfo(organizerPhone, nickname, iconUrl, iconName); //先new发起人
					organizer.setProvinceAndCity(province, city);
					organizer.setSex(sex);
					organizer.setIfVerify(ifVerified);
					// distance is measured from the user's current position held by the activity;
					// centerDistance is measured from the query point and is what the sort uses.
					float distance = AMapUtils.calculateLineDistance(
							new LatLng(mActivity.getLatitude(), mActivity.getLongitude()),
							new LatLng(activityLatitude, activityLongitude));
					float centerDistance = AMapUtils.calculateLineDistance(
							new LatLng(centerLatLng.latitude, centerLatLng.longitude),
							new LatLng(activityLatitude, activityLongitude));
					MyActivityInfo info = new MyActivityInfo(activityId, activityLatitude,
							activityLongitude, activityDate, activityTime,
							peopleCount, payment, desc, otherSex, activityType);
					info.setDistance(distance); //设置距离
					info.setCenterDistance(centerDistance);
					info.setOrganizer(organizer); //设置活动发起人属性
					info.setActivityInfoJson(jo); //最后存储成JSON
					info.setPoiId(poiId);
					info.setPoiIdGaode(poiIdGaode);
					mListVwData.add(info);
				}
			} catch (Exception ignored) {}
		}
		// Sorts a plain ArrayList copy and writes it back, because a CopyOnWriteArrayList iterator
		// rejects set, which list sorting may use.
		List<MyActivityInfo> sorted = new ArrayList<>(mListVwData);
		Collections.sort(sorted, new SortActivityByTs());
		mListVwData.clear();
		mListVwData.addAll(sorted);
	}
	
	/**
	 * Runs on the handler's thread, so all view changes from fetch results happen here.
	 */
	private void handleMy(Message msg) {
		switch (msg.what) {
			case MSG_SHOW_TOAST:	// 有消息,显示消息
				MyToastUtil.showToast(mActivity, (String) msg.obj, screenWidth);
				break;
			case MSG_FINISH_REFRESH:
				mPullLyt.finishRefreshing();
				break;
			case MSG_GET_ACTIVITY_INFO_SUCCESSFULLY:
				try {
					JSONArray mArrayUsers = (JSONArray)msg.obj;
					// Each success replaces the list rather than merging into it.
					mListVwData.clear();
					loadActivities(mArrayUsers);
					mAdapter.notifyDataSetChanged();
					// An empty result shows the no-content layout in place of the list. This
					// includes a result where every entry was the user's own or failed to parse.
					if (mListVwData.isEmpty()) {
						noActivityLyt.setVisibility(View.VISIBLE);
						mPullLyt.setVisibility(View.INVISIBLE);
					} else {
						mPullLyt.setVisibility(View.VISIBLE);
						noActivityLyt.setVisibility(View.INVISIBLE);
						mPullLyt.refreshPull();
					}
					// The first success shows the dialog; later ones only update the list, because
					// showDialogAnim checks dialogShowed.
					showDialogAnim();
				} catch (Exception ignored) {}
				break;
		}
	}
	
	/**
	 * Runs however the dialog closes: back button, back key, or a tap outside, since the dialog is
	 * cancelable.
	 */
	private class MyDismissListener implements OnDismissListener {
		@Override
		public void onDismiss(DialogInterface dialogInterface) {
			// The external listener is told first, then the title icon is hidden and the
			// navigation bar colour restored.
			if (mDismissListener != null)
				mDismissListener.onDismiss();
			ViewAnimUtil.mainHideTitleIcon(innerTitleLyt);
			mActivity.setNavigationBarColor(outerNavigationBarColor);
			// 恢复之前的状态
		}
	}
	
	private class MyOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Only the back button is handled; clicks from mainLyt fall through.
			switch (v.getId()) {
				case R.id.dialog_activities_list_title_back:
					mDialog.dismiss();
					break;
			}
		}
	}
	
	/**
	 * All keys sort ascending. For example, with the same date and time, item A with poiId 0 and
	 * item B with poiId 7 and center distance 1500 give compare(A, B) = 1, so B comes first.
	 */
	private class SortActivityByTs implements Comparator<MyActivityInfo> {
		@Override
		public int compare(MyActivityInfo lhs, MyActivityInfo rhs) {
			int poiId0 = lhs.getPoiId();
			int poiId1 = rhs.getPoiId();
			String date0 = lhs.getActivityDate();
			String date1 = rhs.getActivityDate();
			int time0 = lhs.getActivityTime();
			int time1 = rhs.getActivityTime();
			float distance0 = lhs.getCenterDistance();
			float distance1 = rhs.getCenterDistance();
			String poiIdGaode0 = lhs.getPoiIdGaode();
			String poiIdGaode1 = rhs.getPoiIdGaode();
			int result;
			// Dates compare as plain strings, character by character.
			if (!date0.equals(date1))
				result = date0.compareTo(date1);
			else {
				// With equal dates, the earlier time comes first, keeping only the sign of the
				// difference. With equal times, a poiId of 0 goes after a positive poiId whose
				// center distance is under 20000, and a non-empty poiIdGaode goes ahead of an
				// empty one.
				if (time0 != time1) {
					int r = time0 - time1;
					if (r > 0)
						result = 1;
					else if (r < 0)
						result = -1;
					else
						result = 0;
				} else if (poiId0 == 0 && poiId1 > 0 && distance1 < 20000)
					result = 1;
				else if (poiId0 > 0 && distance0 < 20000 && poiId1 == 0)
					result = -1;
				else if (poiIdGaode0.isEmpty() && !poiIdGaode1.isEmpty())
					result = 1;
				else if (!poiIdGaode0.isEmpty() && poiIdGaode1.isEmpty())
					result = -1;
				else {
					// Final tie-break: the item nearer the query point comes first, so center
					// distances 300 and 800 put the 300 item ahead.
					float r = distance0 - distance1;
					if (r > 0)
						result = 1;
					else if (r < 0)
						result = -1;
					else
						result = 0;
				}
			}
			return result;
		}
	}
	
	/**
	 * 下拉刷新监听
	 */
	private class MyPullToRefreshListener implements PullRefreshLinearLayout.PullToRefreshListener {
		private Thread t;
		
		@Override
		public void onRefresh() {
			// A pull while a fetch holds the flag is ignored. Setting the flag before the thread
			// starts keeps a second pull from slipping in.
			if (!refreshFlag) {
				refreshFlag = true;
				final Thread fetch = new Thread(new GetActivityRunnable(ActivityListDialog.this));
				// 计划任务:最后的刷新超时
				final Timer timer = new Timer();
				// After refreshTimeout ms this releases the flag and ends the pull animation, but
				// only if this pull's thread took ownership in refreshData and still holds it. The
				// late fetch then fails its ownership check and discards its result. If the fetch
				// never reached refreshData, as without network, this does nothing. The timer
				// cancels itself either way.
				timer.schedule(new TimerTask() {
					@Override
					public void run() {
						if (refreshFlag && refreshThread == fetch) {
							refreshThread = null;
							refreshFlag = false;
							if (mPullLyt.currentStatus == 2)
								myHandler.sendEmptyMessage(MSG_FINISH_REFRESH);
						}
						timer.cancel();
					}
				}, refreshTimeout);
				fetch.start();// 开启get线程
			}
		}
		
		@Override
		public void onTouchDown() {}
		
		@Override
		public void onTouchMove(MotionEvent event) {}
		
		@Override
		public void onTouchUp() {}
		
		@Override
		public void onStop() {
			if (t != null)
				t.interrupt();
		}
	}
	
	/**
	 * Given to the adapter. It starts a fetch without checking refreshFlag, and refreshData then
	 * takes ownership from any fetch still running.
	 */
	private class MyRefreshActivityList implements RefreshActivityList {
		@Override
		public void refresh() {
			new Thread(new GetActivityRunnable(ActivityListDialog.this)).start();
		}
	}
	
	/**
	 * Callback through which ActivitiesNearAdapter asks this dialog to reload its list.
	 */
	public interface RefreshActivityList {
		void refresh();
	}
	
	/**
	 * Notified first when the dialog is dismissed; may be null.
	 */
	private AboutAppDialog.MySubViewDialogDismissListener mDismissListener = null;
	
	public void setDismissListener(AboutAppDialog.MySubViewDialogDismissListener listener) {
		mDismissListener = listener;
	}
	
}
