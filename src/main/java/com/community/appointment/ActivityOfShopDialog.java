/*
 * Shows a bottom sheet listing the activities held at one point of interest, fetched from the
 * server on a background thread. setMyPoiItem must be called before showDialog, because the fetch
 * sends that item's id and does nothing when it is null. showDialog builds the views and starts
 * the fetch; getWhoEnshrine parses the JSON into MyActivityInfo objects and posts them to
 * MyHandler, whose handleMy swaps them into the list the adapter shares and reveals either the
 * list or the empty-state panel. Every dismissal, whether by back, an outside tap, a downward
 * swipe or the pull gesture, reaches the listener given to setDismissListener.
 */
package com.community.appointment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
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
import android.view.animation.AlphaAnimation;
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
import com.my.other.MyOnScrollBufferAnimListener;
import com.my.other.MyToastUtil;
import com.my.other.PhoneSystemUtil;
import com.melvitro.memory.CommunityActivity;
import com.melvitro.memory.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

//用户有关店铺的活动详情
public class ActivityOfShopDialog {
	
	private PullRefreshLinearLayout mPullLyt;
	
	private CommunityActivity mActivity;
	private Dialog mDialog;
	private AboutAppDialog.MySubViewDialogDismissListener mDismissListener = null;
	private String myPhone;
	
	private RelativeLayout noUserTotalLyt;
	private ImageView noUserImg;
	private TextView noUserTx;
	private TextView mTxtTitle;
	
	private ActivitiesNearAdapter mLstVwAdapter;
	/**
	 * The same list instance the adapter reads; after showDialog it is refilled in place (clear,
	 * then addAll) on the handler's thread and never reassigned.
	 */
	private CopyOnWriteArrayList<MyActivityInfo> mListVwData;
	
	/**
	 * Must be set before showDialog; without it getWhoEnshrine sends no request and the list stays
	 * empty.
	 */
	private MyPoiItem mPoiItem;
	
	private final int MSG_REFRESH = 1;
	private final int MSG_TOAST = 2;
	/**
	 * Built in the constructor with the no-argument Handler constructor, so it is bound to the
	 * Looper of the thread that creates this object; handleMy runs there, which must be the UI
	 * thread for its view updates.
	 */
	private MyHandler myHandler;
	
	private int titleH;
	private int titleMarginTop;
	private int navigationBarH;
	private int screenWidth;
	private int screenHeight;
	/**
	 * Sent as the phone query parameter, while the raw myPhone is what feeds the security key.
	 */
	public String encodedPhone;
	
	/**
	 * Screen metrics and phone are copied from the activity once, so later changes in the activity
	 * are not seen by this dialog.
	 */
	public ActivityOfShopDialog(CommunityActivity mActivity) {
		this.mActivity = mActivity;
		screenWidth = mActivity.screenWidth;
		titleH = mActivity.titleH;
		screenHeight = mActivity.screenHeight;
		titleMarginTop = mActivity.titleMarginTop;
		myPhone = mActivity.mUserPhone;
		navigationBarH = mActivity.navigationBarH;
		encodedPhone = mActivity.encodedPhone;
		
		myHandler = new MyHandler(this);
	}
	
	public void setMyPoiItem(MyPoiItem mPoiItem) {
		this.mPoiItem = mPoiItem;
	}
	
	private class MyClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			
		}
	}
	
	public void showDialog() {
		try {
			// The sheet fills the screen below the title bar, with the navigation bar height added
			// back. Example: screenHeight 2000, navigationBarH 100, titleH 150, titleMarginTop 60
			// gives 100 + 2000 - 150 - 60 + 1 = 1891 px.
			int dialogH = navigationBarH + screenHeight - titleH - titleMarginTop + 1;
			
			View mView = LayoutInflater.from(mActivity).inflate(R.layout.activity_list_semi_dialog, null, true);
			MyClickListener listener = new MyClickListener();
			
			mTxtTitle = (TextView) mView.findViewById(R.id.activity_list_semi_dialog_title_txt);
			mTxtTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth * 0.033f);
			mTxtTitle.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			mTxtTitle.setPadding(0, (int)(screenWidth * 0.088f), 0, (int)(screenWidth * 0.066f));
			mTxtTitle.setTextColor(0xff666666);
			
			RelativeLayout mainLyt = (RelativeLayout) mView.findViewById(R.id.activity_list_semi_dialog_main_lyt);
			
			mPullLyt = (PullRefreshLinearLayout) mainLyt.findViewById(R.id.activity_list_semi_dialog_scroll);
			mPullLyt.setOnRefreshListener(new MyPullToRefreshListener());
			// The pull layout is given a height 15% of screen width taller than the sheet; at
			// width 1080 that adds 162 px, so 1891 becomes 2053.
			int addHeightForLongPhone = (int) (screenWidth * 0.15f);
			int mListViewH = dialogH + addHeightForLongPhone;
			mPullLyt.setHideHeaderHeight((int) (screenWidth * 0.02f));
			mPullLyt.setOptimizePullFeel(false);
			mPullLyt.setLoadingIconResource(R.drawable.empty);
			mPullLyt.setHeadMode(4, screenWidth, mListViewH);
			mPullLyt.setIfPopBack(false);
			
			// A fresh list and adapter on each showDialog call; the handler fills this list later.
			mListVwData = new CopyOnWriteArrayList<>();
			mLstVwAdapter = new ActivitiesNearAdapter(mActivity, mListVwData);
			// The adapter calls this back to reload, which reruns the same background fetch.
			mLstVwAdapter.setRefreshActivityList(new MyRefreshActivityList());
			mLstVwAdapter.setVerifyBgRes(R.drawable.verify_flag_bg_f5);
			mLstVwAdapter.setEnableDescClickable(false);
			
			ListView mListView = (ListView) mPullLyt.findViewById(R.id.activity_list_semi_dialog_listview);
			mListView.setAdapter(mLstVwAdapter);
			mListView.setDividerHeight(0);
			mListView.setOnScrollListener(new MyOnScrollBufferAnimListener(mPullLyt));
			
			// Where PhoneSystemUtil reports that the bottom needs filling, a bottom margin equal
			// to the navigation bar height lifts the content above it.
			if (PhoneSystemUtil.needFillBottomLyt(mActivity, screenWidth)) {
				ViewGroup.MarginLayoutParams mainLytParams = (ViewGroup.MarginLayoutParams) mainLyt.getLayoutParams();
				mainLytParams.bottomMargin = mActivity.navigationBarH;
				mainLyt.setLayoutParams(mainLytParams);
			}
			
			noUserTotalLyt = (RelativeLayout) mView.findViewById(R.id.activity_list_semi_dialog_no_user_total_lyt);
			LinearLayout noUserLyt = (LinearLayout) noUserTotalLyt.findViewById(R.id.activity_list_semi_dialog_no_user_lyt);
			int noUserImgL = (int) (screenWidth * 0.14f);
			int noUserImgMB = (int) (screenWidth * 0.03f);
			noUserImg = (ImageView) noUserLyt.findViewById(R.id.activity_list_semi_dialog_no_user_imgvw);
			ViewGroup.MarginLayoutParams noUserImgParams = (ViewGroup.MarginLayoutParams) noUserImg.getLayoutParams();
			noUserImgParams.width = noUserImgL;
			noUserImgParams.height = noUserImgL;
			noUserImgParams.bottomMargin = noUserImgMB;
			noUserImg.setLayoutParams(noUserImgParams);
			noUserImg.setAlpha(0.8f);
			
			noUserTx = (TextView) noUserLyt.findViewById(R.id.activity_list_semi_dialog_no_user_txt);
			noUserTx.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth * 0.033f);
			
			mDialog = new Dialog(mActivity, R.style.bottom_dialog);
			mDialog.setContentView(mView);
			mDialog.setOnDismissListener(new MyDismiss());
			mDialog.setCanceledOnTouchOutside(true);
			mDialog.setCancelable(true);
			// The dialog is shown first; the width, height and bottom gravity are then applied to
			// the window of the shown dialog.
			mDialog.show();
			
			Window w = mDialog.getWindow();
			WindowManager.LayoutParams lp = w.getAttributes();
			lp.width = screenWidth;
			lp.height = dialogH;
			lp.gravity = Gravity.BOTTOM;
			w.setAttributes(lp);
			
			try {
				// Lays the sheet under a transparent status bar with dark status icons, and pads
				// the empty-state text by the navigation bar height so it is not covered. A
				// failure here is swallowed, so the dialog still appears with the default window
				// style.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {  //判断当前的系统是不是5.0
					w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);  
					w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
					w.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);  
					w.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
					w.setStatusBarColor(Color.TRANSPARENT);
					noUserTx.setPadding(0, 0, 0, navigationBarH);
				}
			} catch (Exception ex) {}
			
			w.setWindowAnimations(R.style.dialogWindowAnim3);  //添加动画
			
			// The touch listener returns false, so a downward swipe can close the sheet while the
			// click listener still receives the tap.
			noUserTotalLyt.setOnTouchListener(new MyVwTouchListener(mDialog));
			
			noUserTotalLyt.setOnClickListener(listener);
			
			// The fetch starts only after every view exists, because the refresh in handleMy
			// touches mPullLyt, noUserTotalLyt and mTxtTitle.
			getData();
			
		} catch (Exception e) {
			
		}
	}
	
	public void setDismissListener(AboutAppDialog.MySubViewDialogDismissListener l) {
		mDismissListener = l;
	}
	
	/**
	 * Forwards each dismissal, whatever caused it, to the listener set with setDismissListener, if
	 * there is one.
	 */
	private class MyDismiss implements DialogInterface.OnDismissListener {
		@Override
		public void onDismiss(DialogInterface dialog) {
			try {
				if (mDismissListener != null) {
					mDismissListener.onDismiss();
				}
			} catch (Exception e) {}
		}
	}
	
	/**
	 * The title and the empty-state text and image are set before the fetch, so whichever panel
	 * handleMy reveals already has its content.
	 */
	private void getData() {
		mTxtTitle.setText("活动列表");
		
		noUserImg.setImageResource(R.drawable.no_activity_of_shop);
		noUserTx.setText("还没有人在这里发起活动呢");
		
		new Thread(new WhoEnshrineRunnable(this)).start();
	}
	
	/**
	 * Holds only a weak reference, so a running request does not keep the dialog alive; if the
	 * dialog has been collected, run does nothing.
	 */
	private static class WhoEnshrineRunnable implements Runnable {
		private WeakReference<ActivityOfShopDialog> reference;
		
		WhoEnshrineRunnable(ActivityOfShopDialog mPoiDetailDialog) {
			reference = new WeakReference<>(mPoiDetailDialog);
		}
		
		@Override
		public void run() {
			ActivityOfShopDialog mUsrListSemiDialog = reference.get();
			if (mUsrListSemiDialog != null) {
				mUsrListSemiDialog.getWhoEnshrine();
			}
		}
	}
	
	private void getWhoEnshrine() {
		try {
			// With no item, an empty response, or a status other than "6900", nothing is posted
			// and the screen keeps whatever it already shows.
			if (mPoiItem != null) {
				String strUrl = "https://memory.example/memory/activity_of_shop?phone="+encodedPhone+"&security="+ MyAppSecurityUtil.createSecurityKey(myPhone) + "&poiid=" + mPoiItem.getPoiId();
				
				String result = GetDataFromServer.getAesStringFromServer(strUrl);
				if (!result.isEmpty()) {
					// The response must be an object whose activityOfShop member holds a status
					// string and, for the accepted status, a list array.
					JSONObject mJSONObjectAll = (JSONObject) new JSONObject(result).get("activityOfShop");
					
					if ("6900".equals(mJSONObjectAll.getString("status"))) {
						// The new list is built here and handed to the UI thread in the refresh
						// message. A JSON error partway through keeps the list shown and sends no
						// refresh.
						ArrayList<MyActivityInfo> newData = new ArrayList<>();
						
						JSONArray jsonArray = mJSONObjectAll.getJSONArray("list");
						// Every key is read with a strict getter, so one missing or mistyped field
						// throws, abandons the whole list and posts nothing.
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jo = (JSONObject) jsonArray.get(i);
							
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
							
							String organizerPhone = jo.getString("phone");
							String nickname = jo.getString("nickname");
							String sex = jo.getString("sex");
							String iconUrl = jo.getString("iconUrl");
							String iconName = jo.getString("iconName");
							String province = jo.getString("province");
							String city = jo.getString("city");
							int ifVerified = jo.getInt("ifVerified");
							
							MyUserInfo organizer = new MyUserInfo(organizerPhone, nickname, iconUrl, iconName);
							organizer.setProvinceAndCity(province,city);
							organizer.setSex(sex);
							organizer.setIfVerify(ifVerified);
							
							// Straight-line distance from the activity's current position, read
							// again for each item, to the activity's coordinates; it is stored on
							// the info for the adapter to show.
							float distance = AMapUtils.calculateLineDistance(new LatLng(mActivity.getLatitude(), mActivity.getLongitude()),
									new LatLng(activityLatitude, activityLongitude));
							
							MyActivityInfo info = new MyActivityInfo(activityId, activityLatitude, activityLongitude, activityDate, activityTime, peopleCount, payment, desc, otherSex, activityType);
							info.setDistance(distance);
							info.setOrganizer(organizer);
							// The raw JSON object is kept on each item alongside the parsed
							// fields.
							info.setActivityInfoJson(jo);
							newData.add(info);
						}
						
						// An empty list is posted too, and that is what switches the screen to the
						// empty-state panel.
						Message msg = new Message();
						msg.what = MSG_REFRESH;
						msg.obj = newData;
						myHandler.sendMessage(msg);
					}
				}
			}
		} catch (Exception e) {}
	}
	
	/**
	 * The weak reference means a queued message does not keep a dismissed dialog alive; messages
	 * that arrive after it is collected are dropped.
	 */
	private static class MyHandler extends Handler {
		private WeakReference<ActivityOfShopDialog> reference;
		
		MyHandler(ActivityOfShopDialog d) {
			reference = new WeakReference<>(d);
		}
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			ActivityOfShopDialog d = reference.get();
			if (d != null) {
				d.handleMy(msg);
			}
		}
	}
	
	private void handleMy(Message msg) {
		switch (msg.what) {
			case MSG_REFRESH: {
				try {
					// Clearing and refilling happen on the same thread that draws the list, since
					// the adapter reads this same CopyOnWriteArrayList.
					mListVwData.clear();
					mListVwData.addAll((ArrayList<MyActivityInfo>) msg.obj);
					// One 388 ms fade-in serves whichever panel becomes visible; it plays only
					// when that panel was not already visible, so a repeat refresh in the same
					// state does not flash.
					AlphaAnimation a = new AlphaAnimation(0,1);
					a.setDuration(388);
					
					// A non-empty list hides the empty-state panel, notifies the adapter and shows
					// the title; an empty one hides the list and reveals the empty-state panel.
					if (mListVwData.size() > 0) {
						if (mPullLyt.getVisibility() != View.VISIBLE) {
							mPullLyt.setVisibility(View.VISIBLE);
							mPullLyt.startAnimation(a);
						}
						noUserTotalLyt.setVisibility(View.INVISIBLE);
						mLstVwAdapter.notifyDataSetChanged();
						mTxtTitle.setVisibility(View.VISIBLE);
					} else {
						mPullLyt.setVisibility(View.INVISIBLE);
						if (noUserTotalLyt.getVisibility() != View.VISIBLE) {
							noUserTotalLyt.setVisibility(View.VISIBLE);
							noUserTotalLyt.startAnimation(a);
						}
					}
				} catch (Exception ignored) {}
				
				break;
			}
			
			case MSG_TOAST: {
				// msg.obj must be a String, because it is cast before being shown as a toast.
				MyToastUtil.showToast(mActivity, (String)msg.obj, screenWidth);
				break;
			}
		}
	}
	
	/**
	 * Pulling the list down closes the sheet instead of reloading it; the other callbacks do
	 * nothing.
	 */
	private class MyPullToRefreshListener implements PullRefreshLinearLayout.PullToRefreshListener {
		@Override
		public void onRefresh() {
			try {
				if (mDialog != null) {
					mDialog.dismiss();
				}
			} catch (Exception e) {}
		}
		
		@Override
		public void onStop() {}
		
		@Override
		public void onTouchDown() {}
		
		@Override
		public void onTouchMove(MotionEvent event) {}
		
		@Override
		public void onTouchUp() {}
	}
	
	/**
	 * Closes the sheet on a quick downward swipe over the empty-state panel: the release must land
	 * more than 12% of screen width below the press, within 480 ms. At width 1080 the threshold is
	 * 129.6 px, so a 200 px drag over 300 ms closes the sheet, while the same drag over 600 ms
	 * does not.
	 */
	private class MyVwTouchListener implements View.OnTouchListener {
		private float downY = 0;
		private float upY = 0;
		private long touchDownTs;
		Dialog mDialog;
		
		MyVwTouchListener(Dialog mDialog) {
			this.mDialog = mDialog;
		}
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_DOWN:
					touchDownTs = System.currentTimeMillis();
					
					downY = event.getRawY();
					break;
					
				case MotionEvent.ACTION_UP:
					try {
						long nowTs = System.currentTimeMillis();
						
						upY = event.getRawY();
						if (upY - downY > screenWidth * 0.12f && nowTs - touchDownTs < 480 && mDialog != null) {
							mDialog.dismiss();
						}
					} catch (Exception ignored) {}
					
					break;
			}
			
			// Returning false leaves the event unconsumed, so the click listener and default
			// handling still run.
			return false;
		}
	}
	
	private class MyRefreshActivityList implements ActivityListDialog.RefreshActivityList {
		@Override
		public void refresh() {
			// Starts a new background fetch whose result replaces the list through the same
			// refresh message.
			new Thread(new WhoEnshrineRunnable(ActivityOfShopDialog.this)).start();
		}
	}
	
	private class MyRefreshUsrList implements RefreshSemiDialogData {
		@Override
		public void refreshOnSubViewDismiss() {
			
		}
	}
	
	public interface RefreshSemiDialogData {
		void refreshOnSubViewDismiss();
	}
}
