/*
 * Shows a full-screen dialog of study events fetched from the server, with a pull-to-refresh list,
 * an empty-state panel and title buttons that open related dialogs. showDialog builds and sizes
 * the views and starts a background fetch. runGetActivity and refreshData download the list on a
 * worker thread and post it through MyHandler. handleMy then refills the shared list on the
 * handler's thread and shows the dialog on the first successful response. refreshFlag, refreshSeq
 * and refreshTimer coordinate the first fetch, pulls, the five-second pull timeout and later
 * refetches. setRefreshMap and setIsEnglish should be called before showDialog, since it reads
 * them while building the views and the adapter.
 */
package com.community.appointment;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.maps.model.LatLng;
import com.community.dialog.AboutAppDialog;
import com.community.dialog.UserListDialog;
import com.community.dialog.UserHomepageDialog;
import com.community.other.GetDataFromServer;
import com.community.other.MyUserInfo;
import com.my.control.PullRefreshLinearLayout;
import com.my.control.PullRefreshLinearLayout.PullToRefreshListener;
import com.my.other.MyAppSecurityUtil;
import com.my.other.MyNetWorkUtil;
import com.my.other.MyOnScrollBufferAnimListener;
import com.my.other.MyToastUtil;
import com.my.other.MyVwTouchListener;
import com.my.other.PhoneSystemUtil;
import com.my.other.PressedButtonUtil;
import com.my.other.VibratorUtil;
import com.my.other.ViewAnimUtil;
import com.melvitro.memory.CommunityActivity;
import com.melvitro.memory.MyApplication;
import com.melvitro.memory.R;

import java.lang.ref.WeakReference;
import java.util.Comparator;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Not a Dialog itself: it owns mDialog and builds a new one, with new views, list and adapter, on
 * each showDialog call.
 */
public class StudyEventListDialog {
	
	private CommunityActivity mActivity;
	/**
	 * Handed to the adapter only while showDialog runs, so a later setRefreshMap does not reach an
	 * adapter that is already built.
	 */
	private SubviewAppointmentMap.RefreshMap mRefreshMap = null;;
	private PullRefreshLinearLayout mPullLyt;
	/**
	 * Every dimension in the class is a fraction of screenWidth, taken once from the activity.
	 */
	private int screenWidth;
	private int screenHeight;
	private boolean isEnglish = false;
	/**
	 * Backing list shared with mAdapter. handleMy clears and refills it on the handler's thread,
	 * and the copy-on-write type lets readers iterate while it is replaced.
	 */
	private CopyOnWriteArrayList<MyActivityInfo> mListVwData;
	private ActivitiesNearAdapter mAdapter;
	private ListView mListView;
	private RelativeLayout mainLyt;
	private Dialog mDialog;
	private View mView;
	/**
	 * Navigation bar color restored on dismiss, because showDialog switches the bar to a different
	 * gray while the dialog is open.
	 */
	private int outerNavigationBarColor=0xFFF5F5F5;
	private CommunityActivity.LeftOutListener mLeftOutListener = null;
	private String mUserPhone;
	private RelativeLayout innerTitleLyt;
	/**
	 * Set once showDialogAnim has shown the dialog and still true after dismiss, so later
	 * successful fetches update the list without reopening it unless setDialogShowed(false) is
	 * called.
	 */
	private boolean dialogShowed = false;
	/**
	 * Codes for messages that the worker threads and the pull timer post to myHandler; handleMy
	 * dispatches them.
	 */
	private final int MSG_SHOW_TOAST = 1;
	private final int MSG_GET_ACTIVITY_INFO_SUCCESSFULLY = 2;
	private final int MSG_FINISH_REFRESH = 3;
    private final int MSG_GET_ACTIVITY_INFO_FAILED = 4;
    private final int MSG_SHOW_STUDY_SITUATION = 5;
	private LinearLayout noActivityLyt;
	/**
	 * Kept so that a second situation response is ignored while a situation dialog is still
	 * visible.
	 */
	private StudySituationDialog mStudySituationDialog = null;
	private ImageView loadingImgVw;
	/**
	 * Shared by the UI thread, the fetch threads and the timeout timer. refreshData sets it, the
	 * latest runGetActivity clears it in finally and ends the pull's timer, and the pull timeout
	 * may clear it first. That last case makes a late response be dropped at the check after the
	 * download.
	 */
	private volatile boolean refreshFlag = false;
	/**
	 * Timeout timer of the latest pull. A newer pull overwrites it, and only the latest fetch
	 * cancels it in its finally block.
	 */
	private volatile Timer refreshTimer = null;
	/**
	 * Incremented at the start of each runGetActivity; a fetch whose number is no longer the
	 * latest skips the cleanup in finally.
	 */
	private final AtomicInteger refreshSeq = new AtomicInteger();
	/**
	 * Milliseconds a pull may wait before its spinner is stopped and its late response is dropped.
	 */
	private final int refreshTimeout = 5000;
    /**
     * The no-argument Handler binds to the looper of the thread running the constructor, and
     * handleMy touches views, so the object must be constructed on the UI thread.
     */
    private MyHandler myHandler;
	
	/**
	 * Title bar height and the extra top margin used under the status bar on Lollipop and later,
	 * both read from the activity.
	 */
	private int titleH,titleMarginTop;
	private AboutAppDialog.MySubViewDialogDismissListener mDismissListener = null;
	
	/**
	 * Copies sizes, the phone value and title metrics once, so later changes in the activity do
	 * not reach this object.
	 */
	public StudyEventListDialog(CommunityActivity futureActivity){
		mActivity = futureActivity;
		screenWidth = mActivity.screenWidth;
		screenHeight = mActivity.screenHeight;
		mUserPhone = mActivity.mUserPhone;

		titleH = mActivity.titleH;
		titleMarginTop = mActivity.titleMarginTop;
        myHandler = new MyHandler(this);
	}
	
	public void setRefreshMap(SubviewAppointmentMap.RefreshMap refreshMap){
		this.mRefreshMap = refreshMap;
	}
	
	public void setIsEnglish(boolean isEnglish){
		this.isEnglish = isEnglish;
	}
	
	public void setOuterNavigationBarColor(int outerNavigationBarColor){
		this.outerNavigationBarColor = outerNavigationBarColor;
	}
	
	/**
	 * Returns at once if any dialog has set the global flag, so repeated taps cannot build two
	 * dialogs; otherwise it sets the flag itself.
	 */
	public void showDialog(){
	    if(MyApplication.isShowingDialog){
	        return;
	    }
        MyApplication.isShowingDialog = true;
		// MyDismissListener switches this back to outerNavigationBarColor.
		mActivity.setNavigationBarColor(0xFFE8E8E8);

		mView = LayoutInflater.from(mActivity).inflate(R.layout.dialog_activities_list, null,true);

		MyOnClickListener mListener = new MyOnClickListener();
		LinearLayout allLyt = (LinearLayout) mView.findViewById(R.id.dialog_activities_list_all_lyt);

        // 初始化标题控件
		RelativeLayout titleLyt = (RelativeLayout) mView.findViewById(R.id.dialog_activities_list_title_lyt);
		ViewGroup.MarginLayoutParams mTitleParams = (MarginLayoutParams) titleLyt.getLayoutParams();
		mTitleParams.height = titleH;
		titleLyt.setLayoutParams(mTitleParams);
		innerTitleLyt = (RelativeLayout) titleLyt.findViewById(R.id.dialog_activities_list_title_inner_lyt);
		// With screenWidth 1080: padding (int)32.4 = 32 and button width (int)104.76 = 104.
		int mBackPadding = (int)(0.030f*screenWidth);
		int mImgBtnBackW = (int)(0.097f*screenWidth);

		ImageButton mImgBtnBack = (ImageButton) innerTitleLyt.findViewById(R.id.dialog_activities_list_title_back);
		ViewGroup.MarginLayoutParams mImgBtnBackParams = (MarginLayoutParams) mImgBtnBack
				.getLayoutParams();
		mImgBtnBackParams.width = mImgBtnBackW;
		mImgBtnBack.setLayoutParams(mImgBtnBackParams);
		mImgBtnBack.setImageDrawable(PressedButtonUtil.pressedButtonDrawableC(R.drawable.community_back,
				mActivity));
		// Full padding on the left and half on the right, with no vertical padding.
		mImgBtnBack.setPadding(mBackPadding, 0, mBackPadding / 2, 0);
		mImgBtnBack.setOnClickListener(mListener);
		
		int mImgBtnBkMR = (int) (0.02f * screenWidth);
		// With screenWidth 1080 this is (int)(104*0.7f) = 72, used as both the width and height of
		// the loading image.
		int titleRightButtonL = (int)(mImgBtnBackW*0.7f);

		loadingImgVw = (ImageView) innerTitleLyt.findViewById(R.id.dialog_activities_list_title_right);
		ViewGroup.MarginLayoutParams mLoadingBtnParams = (MarginLayoutParams) loadingImgVw
				.getLayoutParams();
		mLoadingBtnParams.width = titleRightButtonL;
		mLoadingBtnParams.height = titleRightButtonL;
		mLoadingBtnParams.setMargins(0,0,mImgBtnBkMR,0);
		loadingImgVw.setLayoutParams(mLoadingBtnParams);
		
		// 发起自习控件
		int myEventImgL = (int) (0.088f * screenWidth);

		LinearLayout addEventLyt = (LinearLayout) innerTitleLyt.findViewById(R.id.dialog_activities_list_title_add_lyt);
		ViewGroup.MarginLayoutParams mAddEventLytParams = (MarginLayoutParams) addEventLyt.getLayoutParams();
		mAddEventLytParams.setMargins(0,0,(int)(0.038f*screenWidth),0);
		addEventLyt.setLayoutParams(mAddEventLytParams);
		
		addEventLyt.setVisibility(View.VISIBLE);
		addEventLyt.setOnClickListener(mListener);

		int addEventL = (int) (0.055f * screenWidth);
		int addEventP = (int) (0.01f * screenWidth);
		int addEventM = (int) (0.012f * screenWidth);
		
		ImageView addEvent = (ImageView) addEventLyt.findViewById(R.id.dialog_activities_list_title_add);
		ViewGroup.MarginLayoutParams mAddEventParams = (MarginLayoutParams) addEvent.getLayoutParams();
		mAddEventParams.width = addEventL;
		mAddEventParams.height = addEventL;
		mAddEventParams.setMargins(addEventM,addEventM,addEventM,addEventM);
		addEvent.setLayoutParams(mAddEventParams);
		addEvent.setPadding(addEventP, addEventP, addEventP, addEventP);

		
		TextView addEventTxt = (TextView) addEventLyt.findViewById(R.id.dialog_activities_list_title_add_txt);
		addEventTxt.setText("发起自习");
		addEventTxt.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX,screenWidth*0.028f);
		addEventTxt.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		addEventTxt.setPadding(0,0,(int)(screenWidth*0.03f),0);
		
		// 按钮组控件
		LinearLayout btnsLyt = (LinearLayout) innerTitleLyt.findViewById(R.id.dialog_activities_list_title_btns_lyt);
		ViewGroup.MarginLayoutParams btnsLytParams = (MarginLayoutParams) btnsLyt.getLayoutParams();
		btnsLytParams.setMargins(0,0,(int)(screenWidth*0.14f),0);
		btnsLyt.setLayoutParams(btnsLytParams);
		// INVISIBLE keeps the buttons' space in the title but hides them, and invisible views
		// receive no touches.
		btnsLyt.setVisibility(View.INVISIBLE);

		// With screenWidth 1080: myEventImgL 95 and myEventImgP2 6, so each button is 89 by 95
		// with padding 25 on three sides and 19 on the inner side.
		int myEventImgP = (int) (0.024f * screenWidth);
        int myEventImgP2 = (int) (0.006f * screenWidth);
		
		ImageView rankBtn = (ImageView)btnsLyt.findViewById(R.id.dialog_activities_list_title_rank);
		ViewGroup.MarginLayoutParams rankBtnParams = (MarginLayoutParams) rankBtn.getLayoutParams();
		rankBtnParams.width = myEventImgL-myEventImgP2;
		rankBtnParams.height = myEventImgL;
		rankBtnParams.setMargins((int)(0.018f*screenWidth),0,0,0);
		rankBtn.setLayoutParams(rankBtnParams);
		rankBtn.setPadding(myEventImgP, myEventImgP, myEventImgP-myEventImgP2, myEventImgP);
		rankBtn.setOnClickListener(mListener);
		
		ImageView myEventImg = (ImageView) btnsLyt.findViewById(R.id.dialog_activities_list_title_my_events);
		ViewGroup.MarginLayoutParams myEventImgParams = (MarginLayoutParams) myEventImg.getLayoutParams();
		myEventImgParams.width = myEventImgL-myEventImgP2;
		myEventImgParams.height = myEventImgL;
		myEventImgParams.setMargins(0,0,(int)(0.018f*screenWidth),0);
		myEventImg.setLayoutParams(myEventImgParams);
		myEventImg.setPadding(myEventImgP-myEventImgP2, myEventImgP, myEventImgP, myEventImgP);
		myEventImg.setOnClickListener(mListener);

        // 主控件
		mainLyt = (RelativeLayout) allLyt.findViewById(R.id.dialog_activities_list_main_lyt);
        // On devices that need it, the body is lifted by the navigation bar height so the list is
        // not drawn under the bar.
        if(PhoneSystemUtil.needFillBottomLyt(mActivity, screenWidth)){
            ViewGroup.MarginLayoutParams mainLytParams = (MarginLayoutParams) mainLyt.getLayoutParams();
            mainLytParams.bottomMargin = mActivity.navigationBarH;
            mainLyt.setLayoutParams(mainLytParams);
        }
        // Catches taps on the body. MyOnClickListener has no case for this id, so such a tap falls
        // to default and does nothing.
        mainLyt.setOnClickListener(mListener);
		
		TextView mTxtTitle = (TextView) innerTitleLyt.findViewById(R.id.dialog_activities_list_title_txt);
		mTxtTitle.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX,screenWidth*0.037f);
		mTxtTitle.setVisibility(View.GONE);

		mPullLyt = (PullRefreshLinearLayout) mainLyt.findViewById(R.id.dialog_activities_list_scroll);
		mPullLyt.setOnRefreshListener(new MyPullToRefreshListener());
		mPullLyt.setHeadMode(1,screenWidth);

		noActivityLyt = (LinearLayout) mainLyt.findViewById(R.id.dialog_activities_list_no_content_lyt);
	
		int noActivityImgL = (int) (0.14f * screenWidth);
		int noActivityImgMB = (int) (0.03f * screenWidth);

		ImageView noActivityImg = (ImageView) noActivityLyt.findViewById(R.id.dialog_activities_list_no_content_image);
		ViewGroup.MarginLayoutParams noActivityImgParams = (MarginLayoutParams) noActivityImg
				.getLayoutParams();
		noActivityImgParams.width = noActivityImgL;
		noActivityImgParams.height = noActivityImgL;
		noActivityImgParams.setMargins(0, 0, 0, noActivityImgMB);
		noActivityImg.setLayoutParams(noActivityImgParams);		
		noActivityImg.setAlpha(0.8f);
		
		float noActivityTxSize = 0.033f * screenWidth;

		TextView noActivityTx = (TextView) noActivityLyt.findViewById(R.id.dialog_activities_list_no_content_txt);
		noActivityTx.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, noActivityTxSize);
		// Chosen once here from isEnglish, so setIsEnglish must come before showDialog for the
		// empty panel to follow it.
		if(isEnglish){
			noActivityTx.setText("no available event");
			noActivityImg.setImageResource(R.drawable.study_en);
		}else{
			noActivityTx.setText("没有组团中的自习活动");
			noActivityImg.setImageResource(R.drawable.study);
		}
		
		mListView = (ListView) mPullLyt.findViewById(R.id.dialog_activities_list_listview);
		ViewGroup.MarginLayoutParams mListViewParams = (MarginLayoutParams) mListView
				.getLayoutParams();
		mListViewParams.height = screenHeight;
		mListView.setLayoutParams(mListViewParams);
		
		// The list and adapter are new on every showDialog call, so nothing from an earlier
		// showing is kept.
		mListVwData = new CopyOnWriteArrayList<MyActivityInfo>();
		
		mAdapter = new ActivitiesNearAdapter(mActivity,mListVwData);
		mAdapter.setFromWhere(1);
		mAdapter.setMainLyt(mainLyt);
		mAdapter.setTitleLyt(innerTitleLyt);
		// The adapter gets whatever mRefreshMap holds at this moment, which is null if
		// setRefreshMap was not called first.
		mAdapter.setRefreshMap(mRefreshMap);
		// Lets the adapter ask for a refetch through MyRefreshActivityList.
		mAdapter.setRefreshActivityList(new MyRefreshActivityList());
		
		mListView.setAdapter(mAdapter);
		mListView.setDividerHeight(0);
        mListView.setOnScrollListener(new MyOnScrollBufferAnimListener(mPullLyt));
        
        // The fetch starts before mDialog exists. Its result is handled on the handler's thread,
        // so when showDialog runs on that thread the message cannot be processed before mDialog is
        // assigned below. The dialog is not shown here: handleMy shows it when the first
        // successful list arrives, so with no network only the toast appears.
        new Thread(new GetActivityRunnable(this)).start();
		        
		mDialog = new Dialog(mActivity, R.style.subview_dialog);
		mDialog.setContentView(mView);
		mDialog.setCanceledOnTouchOutside(true);
		mDialog.setCancelable(true);

		mDialog.setOnDismissListener(new MyDismissListener());
		
		Window w = mDialog.getWindow();
		WindowManager.LayoutParams lp = w.getAttributes();
		lp.width = (int) (1.0f * screenWidth); 
		lp.height = WindowManager.LayoutParams.MATCH_PARENT;
		w.setAttributes(lp);
		w.setWindowAnimations(R.style.dialogWindowAnim5);
		// The window draws under a transparent status bar with dark icons. The inner title is
		// pushed down by titleMarginTop and the outer title grows by the same amount, so the
		// visible bar keeps height titleH. Exceptions are swallowed and may leave only part of
		// these changes applied.
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
				w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
				w.getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
				w.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
				w.setStatusBarColor(Color.TRANSPARENT);
				
				mTitleParams = (MarginLayoutParams) innerTitleLyt.getLayoutParams();
				mTitleParams.topMargin = titleMarginTop;
				innerTitleLyt.setLayoutParams(mTitleParams);
				
				mTitleParams = (MarginLayoutParams) titleLyt.getLayoutParams();
				mTitleParams.height = titleH+titleMarginTop;
				titleLyt.setLayoutParams(mTitleParams);
			}
		} catch (Exception ex) {
		}
		
		// Nothing in this class clears MyApplication.isShowingDialog; this task, run 333 ms later,
		// is the only follow-up to the flag set at the top.
		MyApplication.SHOW_DIALOG_FLAG_TIMER.schedule(new MyApplication.SetShowDialogFlagTimeTask(),333);
	}
	
	public void setDialogShowed(boolean dialogShowed){
		this.dialogShowed = dialogShowed;
	}
	
	public void setLeftOutListener(CommunityActivity.LeftOutListener tempLeftOutListener){
		mLeftOutListener = tempLeftOutListener;
	}
	
	/**
	 * Called after each successful list but acts only when the dialog is not already showing and
	 * was not shown before. leftOut lets the opener slide its own content out while this dialog
	 * slides in from the right.
	 */
	private void showDialogAnim(){
		try{
			if(mDialog!=null&&!mDialog.isShowing()&&!dialogShowed){
				dialogShowed = true;
				mDialog.show();

				Animation mAnimRightIn = AnimationUtils.loadAnimation(mActivity, R.anim.subview_right_in);
				mAnimRightIn.setInterpolator(new DecelerateInterpolator(ViewAnimUtil.ANIM_FACTOR));
		        mView.startAnimation(mAnimRightIn);
		        ViewAnimUtil.subShowTitleAnim(innerTitleLyt);

				if(mLeftOutListener!=null){
					mLeftOutListener.leftOut();
				}
			}
		}catch(Exception e){
		}
	}
	
	/**
	 * Runs on a worker thread for every list fetch. With no network it posts a toast instead of
	 * fetching. In either case a pull still in refreshing status is finished afterwards.
	 */
	private void runGetActivity(){
		int seq = refreshSeq.incrementAndGet();
		try{
			if (MyNetWorkUtil.isNetworkAvailable(mActivity)) {
				refreshData();
			} else {
				Message msg = new Message();
				msg.what = MSG_SHOW_TOAST;
				msg.obj = mActivity.getString(R.string.network_unusable);
				myHandler.sendMessage(msg);
			}
			// 2 为刷新中状态
			if(mPullLyt.currentStatus==2){
				myHandler.sendEmptyMessage(MSG_FINISH_REFRESH);
			}
		}catch(Exception e){
		}finally{
			// Cleared in finally so that a thrown exception cannot leave pulls blocked for good,
			// and only by the latest fetch, so that an older one cannot drop a newer response.
			if(seq == refreshSeq.get()){
				if(refreshTimer != null){
					refreshTimer.cancel();
				}
				refreshFlag = false;
			}
		}
	}
    
    /**
     * Worker-thread fetch with flag=situation, started by the add button. Only a status equal to
     * the compared code posts the object; any other status or a parse error is dropped silently,
     * and then the tap only vibrates.
     */
    private void getMyStudySituation(){
        try {
            
            String strUrl = "https://studyapp.example/memory/get_event_by_flag"
                +"?phone="+mUserPhone
                +"&"+"security"+"="+MyAppSecurityUtil.createSecurityKey(mUserPhone)
                +"&"+"flag"+"="+"situation";
            String result = GetDataFromServer.getAesStringFromServer(strUrl);
            JSONObject mJSONObjectAll = (JSONObject)((new JSONObject(result)).get("eventList"));
            
            if(mJSONObjectAll.getString("status").equals("4400")){
                Message msg = new Message();
                msg.what = MSG_SHOW_STUDY_SITUATION;
                msg.obj = mJSONObjectAll;
                myHandler.sendMessage(msg);
                return;
            }
            
        }catch (Exception e) {
        }
    }
	
	/**
	 * Sets refreshFlag itself, so fetches that were not started by a pull also make onRefresh
	 * ignore pulls until runGetActivity clears the flag.
	 */
	private void refreshData(){
		try {
			
			refreshFlag = true;
			
			String strUrl = "https://studyapp.example/memory/get_event_by_flag"
				+"?phone="+mUserPhone
				+"&"+"security"+"="+MyAppSecurityUtil.createSecurityKey(mUserPhone)
				+"&"+"flag"+"="+"study"
				+"&"+"english"+"="+(isEnglish?"1":"0");
			String result = GetDataFromServer.getAesStringFromServer(strUrl);
			// Example: a pull at time 0 whose reply arrives after 7 s. The timer cleared
			// refreshFlag at 5 s, so this returns and the list stays as it was.
			if(!refreshFlag||result.isEmpty())return;
			JSONObject mJSONObjectAll = (JSONObject)((new JSONObject(result)).get("eventList"));
			
			if(mJSONObjectAll.getString("status").equals("4400")){
				// setNowStr runs here on the worker thread, before the list message is handled on
				// the handler's thread.
				mAdapter.setNowStr(mJSONObjectAll.getString("now"));
				JSONArray mArrayUsers = (JSONArray) mJSONObjectAll.get("list");
				
				Message msg = new Message();
				msg.what = MSG_GET_ACTIVITY_INFO_SUCCESSFULLY;
				// The order value travels in arg1, and handleMy turns date titles on only when it
				// is 1.
				msg.arg1 = mJSONObjectAll.getInt("order");
				msg.obj = mArrayUsers;
				myHandler.sendMessage(msg);
				
				return;
			}
			
		} catch (Exception e) {
		}
	}
	
    /**
     * Entry point for every list fetch: first show, pull, adapter refresh and map refresh. It
     * holds the dialog weakly and calls runGetActivity on the thread that runs it.
     */
    private static class GetActivityRunnable implements Runnable{
        private WeakReference<StudyEventListDialog> reference;
        
        public GetActivityRunnable(StudyEventListDialog activity){
            reference = new WeakReference<StudyEventListDialog>(activity);
        }
        @Override
        public void run(){
        	reference.get().runGetActivity();
        }
    }
    
    /**
     * Same pattern for the situation fetch that the add button starts.
     */
    private static class GetMyStudySituationRunnable implements Runnable{
        private WeakReference<StudyEventListDialog> reference;
        
        public GetMyStudySituationRunnable(StudyEventListDialog activity){
            reference = new WeakReference<StudyEventListDialog>(activity);
        }
        @Override
        public void run(){
        	reference.get().getMyStudySituation();
        }
    }
    
	/**
	 * Appends one MyActivityInfo per element without clearing first; handleMy does the clearing.
	 * Each element has its own try, so an element with a missing required key or a wrong type is
	 * skipped and the rest still load. For example, three elements where the second lacks
	 * poiIdGaode give two rows. atMeTs and needAgreement are optional.
	 */
	private void loadActivities(JSONArray mArrayUsers){
		for (int i = 0; i < mArrayUsers.length(); i++) {
			try {
				
				JSONObject jo = (JSONObject) mArrayUsers.get(i);
				
				String organizerPhone = jo.getString("phone");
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
				String atMeTs = "";
				if(jo.has("atMeTs")){
					atMeTs = jo.getString("atMeTs");
				}
				boolean organizerOnline = jo.getBoolean("onLine");
				
				MyUserInfo organizer = new MyUserInfo(organizerPhone,nickname,iconUrl,iconName);
				organizer.setProvinceAndCity(province, city);
				organizer.setSex(sex);
				organizer.setIfVerify(ifVerified);
				
				// Both distances are zero for every row, since no location is used in this list.
				float distance = 0;
				float centerDistance = 0;
				
				MyActivityInfo tempActivityInfo = new MyActivityInfo(activityId, activityLatitude, activityLongitude,
						activityDate, activityTime, peopleCount, payment, desc, otherSex,activityType);
				
				tempActivityInfo.setDistance(distance);
				tempActivityInfo.setCenterDistance(centerDistance);
				tempActivityInfo.setOrganizer(organizer);
				// The raw element is stored alongside the parsed fields.
				tempActivityInfo.setActivityInfoJson(jo);
				tempActivityInfo.setPoiId(poiId);
				tempActivityInfo.setPoiIdGaode(poiIdGaode);
				tempActivityInfo.setEventFlag(MyActivityInfo.EVENT_FLAG_STUDY);
				tempActivityInfo.setOrganizerOnline(organizerOnline);
				tempActivityInfo.setIsEnglish(isEnglish);
				tempActivityInfo.setAtMeTs(atMeTs);
				if(jo.has("needAgreement")){
					tempActivityInfo.setNeedAgreement(jo.getBoolean("needAgreement"));
				}
				mListVwData.add(tempActivityInfo);
				
			}catch (Exception e) {
			}
		}
	}
	
	/**
	 * Static with a weak reference, so a queued message does not keep the dialog object reachable;
	 * messages that arrive after it is collected are dropped.
	 */
	private static class MyHandler extends Handler{
        private WeakReference<StudyEventListDialog> reference;
        
        public MyHandler(StudyEventListDialog activity){
            reference = new WeakReference<StudyEventListDialog>(activity);
        }
        
        @Override
        public void handleMessage(Message msg){
            super.handleMessage(msg);
            StudyEventListDialog d = reference.get();
            if(d==null)return;
            d.handleMy(msg);
        }
    }
	
	private void handleMy(Message msg){
		try{
			switch (msg.what) {
			case MSG_SHOW_TOAST:
				MyToastUtil.showToast(mActivity, (String)(msg.obj),screenWidth);
				break;
			case MSG_GET_ACTIVITY_INFO_SUCCESSFULLY:
			    {
				final JSONArray mJSONArray = (JSONArray)(msg.obj);
				// An order of 1 shows date titles, and any other value hides them.
				mAdapter.setShowDateTitle(msg.arg1==1?true:false);
	    		// Clear and reload run on the handler's thread and replace the whole list with the
	    		// latest response instead of merging into it.
	    		mListVwData.clear();
	    		loadActivities(mJSONArray);
	    		mAdapter.notifyDataSetChanged();
	    		
    			// An empty list, including one where every element failed to parse, shows the
    			// no-event panel in place of the list.
    			if(mListVwData.isEmpty()){
    				noActivityLyt.setVisibility(View.VISIBLE);
    				mPullLyt.setVisibility(View.INVISIBLE);
    			}else{
    				mPullLyt.setVisibility(View.VISIBLE);
    				noActivityLyt.setVisibility(View.INVISIBLE);
    				mListView.setSelection(0);
    				mPullLyt.refreshPull();
    			}
    			
				// Called on each success; the guards in showDialogAnim let only the first call
				// show the dialog.
				showDialogAnim();
			    }
				break;
			case MSG_FINISH_REFRESH:
				
				mPullLyt.finishRefreshing();
				
				break;
            case MSG_SHOW_STUDY_SITUATION:
                // Only one situation dialog is kept open at a time.
                if(mStudySituationDialog!=null&&mStudySituationDialog.isShowing()){
                    break;
                }
                mStudySituationDialog = new StudySituationDialog(mActivity);
                mStudySituationDialog.setIsEnglish(isEnglish);
                mStudySituationDialog.setInviteListener(new MyInviteListener());
                mStudySituationDialog.showDialog((JSONObject)msg.obj);
                break;
			default:
				break;
			}
		}catch(Exception e){
		}
	}
	
	/**
	 * Called from the situation dialog to start creating a study event. CreateActivity opens with
	 * a fixed coordinate and the study flag and receives MyRefreshMap, whose refresh refetches
	 * this list and shows the success sheet.
	 */
	private class MyInviteListener implements StudySituationDialog.InviteListener{

        @Override
        public void invite(){
            try{
                CreateActivity mCreateActivity = new CreateActivity(mActivity);
                mCreateActivity.setMyRefreshMap(new MyRefreshMap());
                mCreateActivity.setEventFlag(MyActivityInfo.EVENT_FLAG_STUDY);
                mCreateActivity.setIsEnglish(isEnglish);
                mCreateActivity.show(new LatLng(39.916527,116.397128),"",1,"","","",0, "");
            }catch(Exception e){
            }
        }
	    
	}
	
	private class MyOnClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.dialog_activities_list_title_back:
				mDialog.dismiss();
				break;
			// The add button does not open creation directly. It fetches the user's study
			// situation, and the situation dialog that handleMy opens offers the invite that leads
			// to CreateActivity.
			case R.id.dialog_activities_list_title_add_lyt:
				new VibratorUtil(mActivity).startVibrator();
				new Thread(new GetMyStudySituationRunnable(StudyEventListDialog.this)).start();
				break;
			// The rank list opens only when the network is available; otherwise a toast is shown.
			case R.id.dialog_activities_list_title_rank:
			    try {
			        new VibratorUtil(mActivity).startVibrator();
                    if(MyNetWorkUtil.isNetworkAvailable(mActivity)){
                        UserListDialog mUserListDialog = new UserListDialog(mActivity,UserHomepageDialog.FLAG_STUDY_RANK);
                        // Both child dialogs get SubViewDismissListener, which slides this dialog
                        // back in when they close, and MyLeftOutListener(0), which slides it out
                        // without delay when they open.
                        mUserListDialog.setDismissListener(new SubViewDismissListener());
                        mUserListDialog.setLeftOutListener(new MyLeftOutListener(0));
                        mUserListDialog.showDialog();
                    }else{
                        MyToastUtil.showToast(mActivity, mActivity.getString(R.string.network_unusable),screenWidth);
                    }
                } catch (Exception e) {
                }
				break;
			case R.id.dialog_activities_list_title_my_events:
				new VibratorUtil(mActivity).startVibrator();
				MyFlagEventListDialog myActivityDailog = new MyFlagEventListDialog(mActivity);
				myActivityDailog.setDismissListener(new SubViewDismissListener());
				myActivityDailog.setLeftOutListener(new MyLeftOutListener(0));
				myActivityDailog.showDialog();
				break;
			default:
				break;
			}
		}
	}
	
	private class MyPullToRefreshListener implements PullToRefreshListener {
		
		/**
		 * Thread of the latest pull only; onStop interrupts that thread and none of the other
		 * fetch threads.
		 */
		private Thread t;
		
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
			if(t!=null)t.interrupt();
		}
		@Override
		public void onRefresh() {
			// Any fetch in progress has set refreshFlag, so a pull during one is ignored instead
			// of starting a second download.
			if(refreshFlag){
			    return;
			}else{
			    refreshFlag = true;
			}
			
			// A new Timer per pull. If runGetActivity finishes first, it cancels this timer
			// through refreshTimer; otherwise the task below ends the pull after refreshTimeout.
			final Timer timer = new Timer();
			refreshTimer = timer;
			timer.schedule(new TimerTask() {
                
                @Override
                public void run(){
                	// Rechecks the flag because the fetch may already have cleared it, and stops
                	// the spinner only if it is still in refreshing status. It then cancels its
                	// own timer thread in both cases.
                	if(refreshFlag){
                		refreshFlag = false;
                		if(mPullLyt.currentStatus==2){
                			myHandler.sendEmptyMessage(MSG_FINISH_REFRESH);
                		}
                	}
                	timer.cancel();
                }
            }, refreshTimeout);
			
			// Started after refreshTimer is assigned, so the fetch's finally block finds this
			// pull's timer.
			t = new Thread(new GetActivityRunnable(StudyEventListDialog.this));
			t.start();
		}
	}
	
	/**
	 * Given to the adapter; each refresh starts an independent fetch thread through the same
	 * runnable.
	 */
	private class MyRefreshActivityList implements ActivityListDialog.RefreshActivityList{

		@Override
		public void refresh() {
			new Thread(new GetActivityRunnable(StudyEventListDialog.this)).start();
		}
	}
	
	/**
	 * Given to CreateActivity; refresh refetches the list and then shows the bottom success sheet.
	 */
	private class MyRefreshMap implements SubviewAppointmentMap.RefreshMap{
    
        @Override
        public void refresh() {
            try{
                new Thread(new GetActivityRunnable(StudyEventListDialog.this)).start();
                showRemind();
            }catch(Exception e){
            }
        }
	}
	
	/**
	 * Undoes showDialog's changes to the activity. The parent callback runs first, then the title
	 * icons are hidden and the navigation bar color is restored.
	 */
	private class MyDismissListener implements DialogInterface.OnDismissListener{

		@Override
		public void onDismiss(DialogInterface dialog) {
			if(mDismissListener!=null){
				mDismissListener.onDismiss();	
			}
			ViewAnimUtil.mainHideTitleIcon(innerTitleLyt);
			mActivity.setNavigationBarColor(outerNavigationBarColor);
		}
		
	}
	
	/**
	 * The null checks cover a child closing before showDialog has built the views. Earlier
	 * animations are cleared so the slide-in starts cleanly.
	 */
	private class SubViewDismissListener implements AboutAppDialog.MySubViewDialogDismissListener{

		@Override
		public void onDismiss() {
			try{
				if(null == mainLyt || null == innerTitleLyt)
					return;
				mainLyt.clearAnimation();
				innerTitleLyt.clearAnimation();
				
				Animation mAnimLeftIn = AnimationUtils.loadAnimation(mActivity, R.anim.subview_left_in);
				mainLyt.startAnimation(mAnimLeftIn);
				
				Animation mAnimTitleLeftIn = AnimationUtils.loadAnimation(mActivity, R.anim.title_left_in);
				innerTitleLyt.startAnimation(mAnimTitleLeftIn);
			}catch(Exception e){
			}
		}
		
	}
	
	/**
	 * startOffset is the delay in milliseconds before both slide-out animations; both callers in
	 * this class pass 0.
	 */
	private class MyLeftOutListener implements CommunityActivity.LeftOutListener{
		
		int startOffset;
		
		MyLeftOutListener(int tempStartOff){
			startOffset = tempStartOff;
		}
		
		@Override
		public void leftOut(){
			try{
				if(null == mainLyt || null == innerTitleLyt)
					return;
				
				Animation mAnimLeftOut = AnimationUtils.loadAnimation(mActivity, R.anim.subview_left_out);
				mAnimLeftOut.setStartOffset(startOffset);
		        mainLyt.startAnimation(mAnimLeftOut);
				
		        Animation mAnimTitleLeftOut = AnimationUtils.loadAnimation(mActivity, R.anim.title_left_out);
		        mAnimTitleLeftOut.setStartOffset(startOffset);
				innerTitleLyt.startAnimation(mAnimTitleLeftOut);
				
			}catch(Exception e){
			}
		}
	}
	
	
	/**
	 * Orders events by date string, then by time. Dates compare as plain strings, so the order is
	 * chronological only when all dates share one fixed, zero-padded layout. With equal dates,
	 * times 9 and 14 give 9-14 = -5, so the result is -1. An exception shows its message as a
	 * toast and counts the pair as equal.
	 */
	private class SortActivityByTs implements Comparator<MyActivityInfo>{
    	
        @Override
        public int compare(MyActivityInfo paramT1, MyActivityInfo paramT2){
            int result = 0;
            try{
                String activityDate1 = paramT1.getActivityDate();
                String activityDate2 = paramT2.getActivityDate();
                int time1 = paramT1.getActivityTime();
                int time2 = paramT2.getActivityTime();
                
                if(!(activityDate1.equals(activityDate2))){
                    result = activityDate1.compareTo(activityDate2);
                }else if(time1!=time2){
                    int r = time1-time2;
                    if(r>0){result = 1;
                    }else if(r<0){result = -1;
                    }else{result = 0;}
                }else{
                    result = 0;
                }
                
            }catch(Exception e){
                MyToastUtil.showToast(mActivity, e.getMessage(), screenWidth);
            }
            return result;
        }
    }
	
	/**
	 * Bottom sheet confirming a created study event. The local mView and mDialog shadow the
	 * fields, so this sheet leaves the list dialog's views and window untouched.
	 */
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private void showRemind(){
	    
	    try {
	        
	        View mView = LayoutInflater.from(mActivity).inflate(R.layout.dialog_show_options, null,true);
	        
	        // With screenWidth 1080 the icon is 86 px square and sits 172 px below the top.
	        int iconL = (int)(0.08f*screenWidth);
	        
	        ImageView icon = (ImageView) mView.findViewById(R.id.dialog_show_options_img);
	        ViewGroup.MarginLayoutParams iconParams = (MarginLayoutParams) icon.getLayoutParams();
	        iconParams.width = iconL;
	        iconParams.height = iconL;
	        iconParams.topMargin = (int)(0.16f*screenWidth);
	        icon.setLayoutParams(iconParams);
	        icon.setImageResource(R.drawable.study_event_success);
	        icon.setAlpha(0.8f);
	        icon.setVisibility(View.VISIBLE);
	        
	        int titleMT = (int)(0.06f*screenWidth);
	        int titleMB = (int)(0.0f*screenWidth);
	        TextView title = (TextView) mView.findViewById(R.id.dialog_show_options_title);
	        title.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX,0.032f*screenWidth);
	        title.setPadding(0, titleMT, 0, titleMB);
	        title.setVisibility(View.VISIBLE);
            title.setTextColor(0xff887755);
	        if(isEnglish){
	        	title.setText("set up successfully");
	        }else{
	        	title.setText("发起自习成功");
	        }
	        
	        title.setVisibility(View.VISIBLE);
	        title.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
	        
	        
	        int containerMT = (int)(0.025f*screenWidth);
	        int containerMB = (int)(0.2f*screenWidth);
	        LinearLayout container = (LinearLayout) mView.findViewById(R.id.dialog_show_options_container);
	        ViewGroup.MarginLayoutParams containerParams = (MarginLayoutParams) container.getLayoutParams();
	        containerParams.setMargins(0,containerMT,0,containerMB);
	        container.setLayoutParams(containerParams);
	        
	        Dialog mDialog = new Dialog(mActivity,R.style.bottom_dialog);
	        
	        int pH = (int)(0.05f*screenWidth);
	        int pW = (int)(0.10f*screenWidth);
	        TextView textView = new TextView(mActivity);
	        textView.setTextColor(0xff333333);
            textView.setPadding(pW, pH, pW, pH);
            textView.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX,0.033f*screenWidth);
            textView.setGravity(Gravity.CENTER);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER_HORIZONTAL;
            textView.setLayoutParams(params);
            textView.setSingleLine(false);
            // This LEFT gravity replaces the CENTER set above, so text lines are left aligned
            // while params still center the view horizontally.
            textView.setGravity(Gravity.LEFT);
            textView.setLineSpacing(screenWidth*0.018f, 1.0f);
            container.addView(textView);
            textView.setAlpha(0.8f);
            textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            textView.setText(mActivity.getString(R.string.my_study_path));
	        
	        mDialog.setContentView(mView);
	        mDialog.setCanceledOnTouchOutside(true);
	        mDialog.setCancelable(true);
	        // Window attributes are set after show(): the sheet spans the full screen width and
	        // sits at the bottom.
	        mDialog.show();

	        Window w = mDialog.getWindow();
	        WindowManager.LayoutParams lp = w.getAttributes();
	        lp.width = (int)(1.0f*screenWidth);
	        lp.gravity = Gravity.BOTTOM;
	        w.setAttributes(lp);
	        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
	            try{
	                w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
	                w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
	                w.setStatusBarColor(Color.TRANSPARENT);
	                w.getDecorView().setSystemUiVisibility(
	                           View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
	                           | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
	                           | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
	                w.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
	                // The same container margins are applied again after the window flags change.
	                containerParams.setMargins(0,containerMT,0,containerMB);
	                container.setLayoutParams(containerParams);
	            }catch(Exception e){
	            }
	        }
	        w.setWindowAnimations(R.style.dialogWindowAnim3);
            
            // Touches on the sheet's root go to MyVwTouchListener, which is built with this
            // sheet's dialog; setClickable makes the root receive the whole gesture.
            MyVwTouchListener mDownDismissTouchListener = new MyVwTouchListener(mDialog,screenWidth);
            mView.setClickable(true);
            mView.setOnTouchListener(mDownDismissTouchListener);
            
	    } catch (Exception e) {
	    }
	}
	
	/**
	 * Parent callback that MyDismissListener runs first when this dialog closes.
	 */
	public void setDismissListener(AboutAppDialog.MySubViewDialogDismissListener tempListener){
		mDismissListener = tempListener;
	}
}
