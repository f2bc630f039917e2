/*
 * Builds a full-screen dialog that lists the user's own events for one event flag, loading them
 * from the server one page at a time. showDialog inflates and sizes the views, wires the adapter
 * and the pull and scroll listeners, and starts a background GetMyActivityRunnable. The Dialog is
 * only shown once the first successful response reaches the handler. Worker threads fetch JSON and
 * post messages to MyHandler, which parses, sorts and redraws on the handler's thread.
 * refreshFlag, refreshSeq and refreshTimer coordinate a pull-to-refresh with its timeout, while
 * gettingMore, fromMinId and ifGotAllContent drive paging.
 */
package com.community.appointment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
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
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.community.chat.MySocketClient;
import com.community.dialog.AboutAppDialog;
import com.community.dialog.SelectSexDialog;
import com.community.other.GetDataFromServer;
import com.community.other.MyImageInfoHelper;
import com.community.other.MyUserInfo;
import com.my.control.PullRefreshLinearLayout;
import com.my.other.MyAppSecurityUtil;
import com.my.other.MyNetWorkUtil;
import com.my.other.MyOnScrollBufferAnimListener;
import com.my.other.MyToastUtil;
import com.my.other.NotificationManagerUtils;
import com.my.other.PhoneSystemUtil;
import com.my.other.PressedButtonUtil;
import com.my.other.ViewAnimUtil;
import com.melvitro.memory.CommunityActivity;
import com.melvitro.memory.MyApplication;
import com.melvitro.memory.R;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyFlagEventListDialog {
    /**
     * Handed to the adapter inside showDialog, so it only takes effect if set before showDialog is
     * called.
     */
    private SubviewAppointmentMap.RefreshMap mRefreshMap=null;
    /**
     * Screen metrics, title sizes, phone and socket client are copied once from the activity, so
     * the activity must already hold them when this object is constructed.
     */
    public MyFlagEventListDialog(CommunityActivity activity){
    	mActivity=activity;
    	screenWidth=mActivity.screenWidth;
    	screenHeight=mActivity.screenHeight;
    	titleH=mActivity.titleH;
    	myPhone=mActivity.mUserPhone;
    	titleMarginTop=mActivity.titleMarginTop;
    	myHandler=new MyHandler(this);
    	mySocketClient=mActivity.mySocketClient;
    }
    
    /**
     * Milliseconds a pull may wait before its timer clears refreshFlag and ends the pull
     * animation; a response that arrives later is then dropped in refreshAcivityData.
     */
    private final int refreshTimeout=5000;
    /**
     * Set by a pull and at the start of every fetch, and cleared by the pull timeout or by the
     * latest load's finally block; refreshAcivityData discards its response if the flag was
     * cleared while the request was in flight.
     */
    private volatile boolean refreshFlag=false;
    private volatile Timer refreshTimer=null;
    /**
     * Each load takes the next number when it starts, so only the most recently started load may
     * clear refreshFlag and cancel the timer.
     */
    private final AtomicInteger refreshSeq=new AtomicInteger();
    
    private CommunityActivity mActivity;
    private int screenWidth;
    private int screenHeight;
    private int titleH;
    private String myPhone;
    private int titleMarginTop;
    private MyHandler myHandler;

    private MySocketClient mySocketClient;
    
    private CommunityActivity.LeftOutListener mLeftOutListener=null;
    public void setLeftOutListener(CommunityActivity.LeftOutListener listener){
    	mLeftOutListener=listener;
    }
    public void setRefreshMap(SubviewAppointmentMap.RefreshMap mRefreshMap) {
		this.mRefreshMap = mRefreshMap;
	}
    
    /**
     * Restored on dismiss, or when the first load fails before the dialog was ever shown;
     * showDialog replaces the bar colour while the dialog is open.
     */
    private int outerNavigationBarColor=0XFFF5F5F5;
    public void setOuterNavigationBarColor(int color){
    	outerNavigationBarColor=color;
    }

    /**
     * Time of the last "no more content" toast, used to limit that toast to one every 5 seconds.
     */
    private long showHintTs=0;
    
    private Dialog mDialog=null;
    /**
     * Becomes true when showDialogAnim first shows the dialog; while false, a failure undoes the
     * state that showDialog set.
     */
    private boolean dialogShowed=false;
    private View mView;
    
    private RelativeLayout mainLyt;
    private RelativeLayout innerTitleLyt;
    private LinearLayout noActivityLyt;
    private PullRefreshLinearLayout mPullLyt;
	private ImageView loadingImgVw;

    //活动列表
    private volatile ArrayList<MyActivityInfo> mListVwData;
    private ActivityInfoAdapter mAdapter;
    /**
     * Sent as the flag query parameter and used to pick the empty-list text and the adapter's
     * flag, all of which are read in showDialog, so setEventFlag must come first.
     */
    private int eventFlag=MyActivityInfo.EVENT_FLAG_STUDY;
    /**
     * Set when a page comes back with no events and reset by a full reload; while true,
     * getMoreEvent starts no further loads.
     */
    private volatile boolean ifGotAllContent=false;
    private volatile boolean gettingMore=false;
    /**
     * The hint toast needs at least this many items in the list; the request URL separately
     * hard-codes max=15.
     */
    private final int countEveryTime=15;
	/**
	 * The autoIncrementId of the last event in the latest page's server order, sent as id for the
	 * next page; 0 requests a fresh first page.
	 */
	private int fromMinId=0;
	
	//handler的message
    private final int MSG_SHOW_TOAST=1;
	private final int MSG_GET_ACTIVITY_INFO_SUCCESSFULLY=2;
	private final int  MSG_FINISH_REFRESH=3;
	private final int MSG_GET_ACTIVITY_INFO_FAILED=4;
	private final int MSG_GET_MORE_FINISHED=5;
    
	//弹窗关闭的监听
	private AboutAppDialog.MySubViewDialogDismissListener mDismissListener=null;
	public void setDismissListener(AboutAppDialog.MySubViewDialogDismissListener l) {
		mDismissListener = l;
    }
	
	//从服务器获取活动列表线程(比如下拉刷新，刚开启时获取)，马上拉取一遍，获取最新的
	private class GetMyActivityRunnable implements Runnable{
		/**
		 * 0 means a full reload that replaces the list and may end the pull animation; any other
		 * value appends the page that follows that id.
		 */
		private int fromId=0;
    	GetMyActivityRunnable(int from){
    		fromId=from;
    	}
		@Override
		public void run() {
			// The number is taken before the request, so a load started later replaces this one as
			// the current load.
			int seq=refreshSeq.incrementAndGet();
			try{
				if(MyNetWorkUtil.isNetworkAvailable(mActivity)){
					refreshAcivityData(fromId);
				}else{
					Message msg=new Message();
					msg.what=MSG_SHOW_TOAST;
					msg.obj=mActivity.getString(R.string.network_unusable);
					myHandler.sendMessage(msg);
				}
				
				//重新获取，结束刷新
				if(fromId==0&&mPullLyt.currentStatus==2){
		    		myHandler.sendEmptyMessage(MSG_FINISH_REFRESH);
		    	}
			}catch(Exception e){
				if(fromId==0&&mPullLyt.currentStatus==2){
		    		myHandler.sendEmptyMessage(MSG_FINISH_REFRESH);
		    	}
				myHandler.sendEmptyMessage(MSG_GET_ACTIVITY_INFO_FAILED);
			}finally{
				// The latest load clears refreshFlag on every outcome, including exceptions, and
				// ends its pull's timer, so that an older, slower load cannot drop a newer one's
				// response. A page load also reports back so that gettingMore is cleared on the
				// handler thread.
				if(seq==refreshSeq.get()){
					if(fromId==0&&refreshTimer!=null){
						refreshTimer.cancel();
					}
					refreshFlag=false;
				}
				if(fromId!=0){
					myHandler.sendEmptyMessage(MSG_GET_MORE_FINISHED);
				}
			}
		}
		
	}
    /**
     * Undoes what showDialog set up: the activity's showing flag, the navigation bar colour and
     * the socket client's refresh listener. It also notifies the external listener and hides the
     * title icon.
     */
    private class MyDismissListener implements DialogInterface.OnDismissListener {
        @Override
        public void onDismiss(DialogInterface dialog) {
        	mActivity.setIsMyActivityListDialogShowing(false);
        	if(mDismissListener != null){
        		mDismissListener.onDismiss();
            }
        	ViewAnimUtil.mainHideTitleIcon(innerTitleLyt);
            mActivity.setNavigationBarColor(outerNavigationBarColor);
            mySocketClient.setRefreshMyActivityList(null);
        }
    }
    private class MyOnClickListener implements View.OnClickListener {
        Dialog mDialog;
        MyOnClickListener(Dialog d) {
            mDialog = d;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.commty_dialog_my_activity_title_back:
                	mDialog.dismiss();
                    break;
                // If the locally stored sex is neither 1 nor 2, the sex picker opens; a
                // non-numeric value makes parseInt throw, and the click does nothing.
                case R.id.commty_dialog_my_activity_hint_btn:
                	//判断性别有没有设置，没有就先选择性别
            		try{
            			String mMySexStr= MyImageInfoHelper.getMySexInfoFromLocal(mActivity,myPhone);
                		int mySex=Integer.parseInt(mMySexStr);
                		if(mySex!=1&&mySex!=2){
                			SelectSexDialog mSelectSexDialog=new SelectSexDialog (mActivity);
                            mSelectSexDialog.showDialog(false);
                		}
            		}catch(Exception e){
            		}
                    break;
                default:
                    break;
            }
        }
    }
	
	//从服务器拉取最新的活动信息
    private void refreshAcivityData(int fromId) throws Exception{
    	refreshFlag=true;
    	
    	String strUrl="https://server.example/memory/my_activities?" +
  				"phone=" + myPhone + "&security=" + MyAppSecurityUtil.createSecurityKey(myPhone) +  "&flag=" + eventFlag +  "&max=15&id="+ fromId;
    	String result= GetDataFromServer.getAesStringFromServer(strUrl);
    	
    	// refreshFlag is false here only if the pull timeout cleared it during the request; the
    	// response is then dropped without any message, and the caller's finally block still runs.
    	if(!refreshFlag){
    		return ;
    	}
    	
		JSONObject mJSONObjectAll=(JSONObject)new JSONObject(result).get("myActivity");
		String status=mJSONObjectAll.getString("status");
		
		// Only status "5100" forwards the JSON. arg1 carries fromId, so loadEventInfo knows
		// whether to clear the list; any other status posts the failure message.
		if("5100".equals(status)){
    		//更新nowstr
		    mAdapter.setNowStr(mJSONObjectAll.getString("now"));
	        
			Message msg=new Message();
			msg.what=MSG_GET_ACTIVITY_INFO_SUCCESSFULLY;
			msg.obj=mJSONObjectAll;
			msg.arg1=fromId;
			myHandler.sendMessage(msg);
			
		}else{
			//申请失败
	    	myHandler.sendEmptyMessage(MSG_GET_ACTIVITY_INFO_FAILED);
		}
    }
    
    /**
     * Runs on the handler's thread. It first maps each organizer's phone from usrList to a
     * MyUserInfo, then builds a MyActivityInfo for each event whose phone is in that map; events
     * whose organizer is missing from usrList are skipped.
     */
    private void loadEventInfo(JSONObject jsonObject,int fromId){
			try{
				JSONArray arrayList=null;
	    		JSONArray usrList=null;
	    		// Clearing here, rather than when the request starts, keeps the old rows on screen
	    		// until the new data has arrived.
	    		if(fromId==0){//如果是刷新，先将之前的清空
	    			mListVwData.clear();
	    			ifGotAllContent=false;
	    		}
				arrayList=jsonObject.getJSONArray("eventList");
				usrList=jsonObject.getJSONArray("usrList");
				MyUserInfo organizer;
				
				JSONObject jo; 
				String nickname;
				String organizerPhone;
				String province;
				String city;
				String iconUrl;
				String iconName;
				String sex;
				HashMap<String,MyUserInfo> usrMap=new HashMap<String,MyUserInfo>();
				int ifVerified;
				for(int i=0;i<usrList.length();i++){
					jo=(JSONObject)usrList.get(i);
					organizerPhone=jo.getString("phone");
					nickname=jo.getString("nickname");
					sex=jo.getString("sex");
					iconUrl=jo.getString("iconUrl");
					iconName=jo.getString("iconName");
					// These values are read and then discarded, but getInt and getString still
					// throw if a key is missing, and the catch at the end then stops parsing the
					// rest of the response.
					jo.getInt("iCareCount");
					jo.getInt("careMeCount");
					province=jo.getString("province");
					city=jo.getString("city");
					jo.getInt("workCount");
					jo.getString("introduce");
					jo.getInt("beLikeCount");
					ifVerified=jo.getInt("ifVerified");
					
					organizer=new MyUserInfo(organizerPhone,nickname,iconUrl,iconName);
					organizer.setProvinceAndCity(province, city);
					organizer.setSex(sex);
					organizer.setIfVerify(ifVerified);
					usrMap.put(organizerPhone, organizer);
				}
				double latitude;
				double longitude;
				String activityDate;
				int activityTime;
				int peopleCount;
				int payment;
				String desc;
				int otherSex;
				int activityType;
				int activityStatus;
				
				String activityId;
				String recTs;
				String atMeTs;
				String latestApplyTs;
				String latestMsgTs;
				
				boolean isFull;
				int applyingCount;
				int autoIncrementId;
				boolean agreement;
				int eventFlag;
				
				MyActivityInfo myActivityInfo;
				final LatLng myLatLng;
				// A location of exactly 0,0 counts as unknown, and no distance is set on the
				// events.
				if(mActivity.getLatitude()==0.0&&mActivity.getLongitude()==0.0){
					myLatLng=null;
				}else{
					myLatLng=new LatLng(mActivity.getLatitude(),mActivity.getLongitude());
				}
				// Only an empty page marks the end of the content; a short page that is not empty
				// leaves paging enabled.
				if(arrayList.length()==0){
					ifGotAllContent=true;
				}
				for (int i = 0; i < arrayList.length(); i++) {
					jo=(JSONObject)arrayList.get(i);
					//活动自增id
					autoIncrementId=jo.getInt("autoIncrementId");
					
					// Taken from the server's order, before sorting. For example, if a page lists
					// ids 40 down to 26, the next page request sends id=26.
					if(i==arrayList.length()-1){
						fromMinId=autoIncrementId;
					}
					
					//活动id
					activityId=jo.getString("id");
					latitude=jo.getDouble("latitude");
					longitude=jo.getDouble("longitude");
					activityDate=jo.getString("date");
					activityTime=jo.getInt("time");
					peopleCount=jo.getInt("peopleCount");
					payment=jo.getInt("payment");
					desc=jo.getString("desc");
					otherSex=jo.getInt("otherSex");
					activityType=jo.getInt("type");
					
					activityStatus=jo.getInt("status");
					recTs=jo.getString("recTs");
					
					// atMeTs is optional and defaults to an empty string; needAgreement below is
					// also optional and is left unset when absent.
					if(jo.has("atMeTs")){
						atMeTs=jo.getString("atMeTs");
					}else{
						atMeTs="";
					}
					
					organizerPhone=jo.getString("phone");
					
					//发起者是否在线
					boolean organizerOnline=jo.getBoolean("onLine");
					// Only the value 1 counts as full; the available field below follows the same
					// rule.
					if(jo.getInt("isFull")==1){
						isFull=true;
					}else{
						isFull=false;
					}
					applyingCount=jo.getInt("applyingCount");
					latestApplyTs=jo.getString("latestApplyTs");
					latestMsgTs=jo.getString("latestMsgTs");
					eventFlag=jo.getInt("eventFlag");
					if(usrMap.containsKey(organizerPhone)){
						myActivityInfo=new MyActivityInfo(autoIncrementId,activityId,latitude,longitude,activityDate,activityTime,peopleCount,
								payment, desc, otherSex, activityType, activityStatus, recTs);
						myActivityInfo.setOrganizer(usrMap.get(organizerPhone));
						myActivityInfo.setIsFull(isFull);
						myActivityInfo.setApplyingCount(applyingCount);
						myActivityInfo.setLatestApplyTs(latestApplyTs);
						myActivityInfo.setLatestMsgTs(latestMsgTs);
						myActivityInfo.setOrganizerOnline(organizerOnline);
						myActivityInfo.setAvailable(jo.getInt("available")==1);
						if(myLatLng!=null){
							myActivityInfo.setDistance(AMapUtils.calculateLineDistance(new LatLng(latitude,longitude),myLatLng));
						}
						myActivityInfo.setEventFlag(eventFlag);
						myActivityInfo.setIsEnglish(jo.getBoolean("isEnglish"));
						myActivityInfo.setAtMeTs(atMeTs);
						if(jo.has("needAgreement")){
							agreement=jo.getBoolean("needAgreement");
							myActivityInfo.setNeedAgreement(agreement);
						}
						
						mListVwData.add(myActivityInfo);
					}
				}
				//需要进行重新排列
				Collections.sort(mListVwData,new SortByTs());
			}catch(Exception e){
			}
			
    }
    /**
     * Orders available events before unavailable ones. Available events go by earlier date first
     * and unavailable ones by later date first; within the same date, the earlier time comes
     * first, then the higher autoIncrementId. For example, two events on the same date with times
     * 9 and 14 sort 9 first, and two with time 9 and ids 7 and 12 sort id 12 first.
     */
    private class SortByTs implements Comparator<MyActivityInfo>{
		@Override
		public int compare(MyActivityInfo info1, MyActivityInfo info2) {
			int ret=0;
			int available1=info1.getAvailable()?1:0;
			int available2=info2.getAvailable()?1:0;
			
			// A new formatter is made on each comparison. Dates are parsed as yyyyMMdd strings.
			SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
			
			String activityDate1=info1.getActivityDate();
			String activityDate2=info2.getActivityDate();
			
			// If a date string fails to parse, its Date keeps the current time set here, so the
			// order no longer follows that event's date.
			Date date1=new Date();
			Date date2=new Date();
			try {
				date1 = df.parse(activityDate1);
				date2 = df.parse(activityDate2);
			} catch (Exception e) {
			}
			
			int time1=info1.getActivityTime();
			int time2=info2.getActivityTime();
			
			int id1=info1.getAutoIncrementId();
			int id2=info2.getAutoIncrementId();
			
			int diff;
			
			if(available1!=available2){
				diff=available2-available1;
				if(diff>0){
					ret=1;
				}else if(diff<0){
					ret=-1;
				}else{
					ret=0;
				}
			}else{
				// Dates are first tested as strings; only different strings are compared as parsed
				// Dates.
				if(!activityDate1.equals(activityDate2)){
					if(available1==1){
						ret=date1.compareTo(date2);
					}else{
						ret=date2.compareTo(date1);
					}
				}else{
					if(time1!=time2){
						diff=time1-time2;
						if(diff>0){
							ret=1;
						}else if(diff<0){
							ret=-1;
						}else{
							ret=0;
						}
					}else{
						diff=id2-id1;
						if(diff>0){
							ret=1;
						}else if(diff<0){
							ret=-1;
						}else{
							ret=0;
						}
					}
				}
			}
			return ret;
		}
   	}
    
    private void handleMy(Message msg){
		switch (msg.what) {
        case MSG_SHOW_TOAST:
        	MyToastUtil.showToast(mActivity,(String)msg.obj, screenWidth);
        	undoShowIfNeverShown();
			break;
        case MSG_GET_MORE_FINISHED:
        	gettingMore=false;
        	break;
        case MSG_GET_ACTIVITY_INFO_SUCCESSFULLY:
        	// Parses, redraws, and then shows the dialog; showDialogAnim does nothing after the
        	// first show, so later pages and reloads only redraw.
        	loadEventInfo((JSONObject)msg.obj,msg.arg1);
        	//刷新ListView数据
        	refreshData();
        	showDialogAnim();
        	break;
		case MSG_FINISH_REFRESH:
			mPullLyt.finishRefreshing();
			break;
		case MSG_GET_ACTIVITY_INFO_FAILED:
        	MyToastUtil.showToast(mActivity, mActivity.getString(R.string.get_data_failed), screenWidth);
        	undoShowIfNeverShown();
			break;
		default:
			break;
		}
    }
    /**
     * Covers a failure before the first successful load. The dialog was never shown, so its
     * dismiss listener will not run, and the state set in showDialog is reverted here instead.
     */
    private void undoShowIfNeverShown(){
    	if(!dialogShowed){
    		mActivity.setIsMyActivityListDialogShowing(false);
    		mActivity.setNavigationBarColor(outerNavigationBarColor);
    		mySocketClient.setRefreshMyActivityList(null);
    	}
    }
	/**
	 * A static class with a weak reference, so the handler holds no implicit reference to the
	 * outer object; messages that arrive after that object has been collected are ignored.
	 */
	private static class MyHandler extends Handler{
    	private WeakReference<MyFlagEventListDialog> reference;

    	MyHandler(MyFlagEventListDialog fragment){
    		reference=new WeakReference<MyFlagEventListDialog>(fragment);
    	}
    	@Override
    	public void handleMessage(Message msg) {
    		super.handleMessage(msg);
    		MyFlagEventListDialog MyStudyEventListDialog=reference.get();
    		if(MyStudyEventListDialog!=null){
    			MyStudyEventListDialog.handleMy(msg);
    		}
    	}
    }
	private class MyPullToRefreshListener implements PullRefreshLinearLayout.PullToRefreshListener{
		private Thread t;
		
		@Override
		public void onRefresh() {
			// A pull is ignored while refreshFlag is set, so only one pull-driven load runs at a
			// time.
			if(!refreshFlag){
				refreshFlag=true;
				// Each pull gets its own timer. Whichever happens first, the timeout or the load's
				// finally block, clears refreshFlag, and the other then finds nothing to do.
				Timer timer=new Timer();
				refreshTimer=timer;
				timer.schedule(new TimerTask() {
					@Override
					public void run() {
						if(refreshFlag){
							refreshFlag=false;
							if(mPullLyt.currentStatus==2){
					    		myHandler.sendEmptyMessage(MSG_FINISH_REFRESH);
					    	}
						}
					}
				},refreshTimeout);
				
				t=new Thread(new GetMyActivityRunnable(0));
	    		t.start();
			}
		}
		@Override
		public void onTouchDown() {
		}
		@Override
		public void onTouchUp() {
		}

		@Override
		public void onTouchMove(MotionEvent event) {
		}

		@Override
		public void onStop() {
			// Interrupts only the thread from the most recent pull; loads started by showDialog,
			// paging or reGetInfo are not tracked here.
			if(t!=null){
				 t.interrupt();
			}
		}
	}
	/**
	 * onNextToLast prefetches the next page with no toast; onBottom also plays the bounce and may
	 * show the end-of-content toast.
	 */
	private class MyReachEdgeListener implements MyOnScrollBufferAnimListener.ReachEdgeListener{
		@Override
		public void head(AbsListView listView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		}
		@Override
		public void tail(AbsListView listView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		}
		@Override
		public void onScrollStateChanged(int scrollState) {
		}
		@Override
		public void onNextToLast() {
			getMoreEvent(false);
		}
		@Override
		public void onTop(int firstSpeed) {
			mPullLyt.bufferAnimDown(firstSpeed);
		}
		@Override
		public void onBottom(int lastSpeed) {
			mPullLyt.bufferAnimUp(lastSpeed);
			getMoreEvent(true);
		}
	}
	
	//我的活动列表刷新列表
	private class MyRefreshActivityListListener implements MyActivityListDailog.RefreshActivityListListener{
		@Override
		public void refresh() {
			refreshData();
		}

		@Override
		public void reGetInfo() {
			new Thread(new GetMyActivityRunnable(0)).start();
		}
	}
	
	/**
	 * Swaps between the list and the empty hint; the adapter is only notified when there are rows
	 * to show.
	 */
	private void refreshData(){
		if(mListVwData.size()==0){
			mPullLyt.setVisibility(View.INVISIBLE);
			noActivityLyt.setVisibility(View.VISIBLE);
		}else{
			if(mPullLyt.getVisibility()!=View.VISIBLE){
				mPullLyt.setVisibility(View.VISIBLE);
			}
			noActivityLyt.setVisibility(View.INVISIBLE);
			mAdapter.notifyDataSetChanged();
		}
	}
	
	//从服务器获取活动信息
	private void getMoreEvent(boolean needShowToast){
		try{
			if(!ifGotAllContent){
	    		if(!MyNetWorkUtil.isNetworkAvailable(mActivity)){
	    			return ;
	    		}
	    		if(gettingMore){
	    			return ;
	    		}
	    		gettingMore=true;
	    		new Thread(new GetMyActivityRunnable(fromMinId)).start();
	    		
			}else{
				if(needShowToast){
					// For example, with 15 or more rows and the last hint 6 seconds ago, the toast
					// shows; with 10 rows, or 3 seconds since the last hint, it does not.
					if(System.currentTimeMillis()-showHintTs>5000&&mListVwData.size()>=countEveryTime){
        				showHintTs=System.currentTimeMillis();
        				MyToastUtil.showToast(mActivity,mActivity.getString(R.string.no_more_content),screenWidth);
        			}
				}
			}
			
		}catch(Exception e){
		}
	}
	
	public void setDialogShowed(boolean dialogShowed) {
		this.dialogShowed = dialogShowed;
	}
	/**
	 * Shows the dialog with a slide-in only the first time; later calls fall through because
	 * dialogShowed is true or the dialog is already showing.
	 */
	private void showDialogAnim(){
		try{
			if(mDialog!=null&&!mDialog.isShowing()&&!dialogShowed){
				dialogShowed=true;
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
	public void setEventFlag(int eventFlag) {
		this.eventFlag = eventFlag;
	}
	
	/**
	 * The global isShowingDialog flag blocks opening while another dialog is being opened;
	 * MyApplication's timer task is scheduled 333 ms after the set-up.
	 */
	public void showDialog() {
		if(!MyApplication.isShowingDialog){
			MyApplication.isShowingDialog=true;
	        NotificationManagerUtils.cancelNotificationManager(mActivity.getApplicationContext(), myPhone, NotificationManagerUtils.ID_ACTIVITY_NEW_MSG);//取消消息
	        
	        NotificationManagerUtils.cancelNotificationManager(mActivity.getApplicationContext(), myPhone, NotificationManagerUtils.ID_ACTIVITY_NEW_USR);//取消消息
	        NotificationManagerUtils.cancelNotificationManager(mActivity.getApplicationContext(), myPhone, NotificationManagerUtils.ID_ACTIVITY_BE_ACCEPTED);//取消消息
	        NotificationManagerUtils.cancelNotificationManager(mActivity.getApplicationContext(), myPhone, NotificationManagerUtils.ID_ACTIVITY_NOT_BE_ACCEPTED);//取消消息
	        NotificationManagerUtils.cancelNotificationManager(mActivity.getApplicationContext(), myPhone, NotificationManagerUtils.ID_ACTIVITY_BE_REMOVED);//取消消息
	        

	        // Lets socket messages trigger a redraw or a reload while the dialog is open; the
	        // dismiss listener and undoShowIfNeverShown set it back to null.
	        mySocketClient.setRefreshMyActivityList(new MyRefreshActivityListListener());
	        
	        mActivity.setNavigationBarColor(0XFFE8E8E8);
	        
	    	mView=LayoutInflater.from(mActivity).inflate(R.layout.dialog_my_activity, null,true);
	    	
	    	RelativeLayout titleLyt = (RelativeLayout) mView.findViewById(R.id.commty_dialog_my_activity_lyt_title_container);
	        ViewGroup.MarginLayoutParams title_LP = (ViewGroup.MarginLayoutParams)titleLyt.getLayoutParams();
	        title_LP.height = titleH;
	        titleLyt.setLayoutParams(title_LP);
	        
	    	innerTitleLyt= (RelativeLayout) titleLyt.findViewById(R.id.commty_dialog_my_activity_lyt_title);
	    	
	        // All sizes scale with screenWidth. For example, with a width of 1080, the back
	        // padding is 32, the back button is 104 wide, and the loading image is
	        // (int)(104*0.7)=72 square with a right margin of 21.
	        final int mBackPadding = (int) (screenWidth * 0.03f);
	    	int mImgBtnBackW=(int)(screenWidth*0.097f);
	    	ImageButton mImgBtnBack=(ImageButton)innerTitleLyt.findViewById(R.id.commty_dialog_my_activity_title_back);
	    	ViewGroup.MarginLayoutParams mImgBtnBackParams=(ViewGroup.MarginLayoutParams)mImgBtnBack.getLayoutParams();
	    	mImgBtnBackParams.width=mImgBtnBackW;
	    	mImgBtnBack.setLayoutParams(mImgBtnBackParams);
	    	mImgBtnBack.setImageDrawable(PressedButtonUtil.pressedButtonDrawableC(R.drawable.community_back, mActivity));
	    	mImgBtnBack.setPadding(mBackPadding, 0, mBackPadding/2, 0);
	    	
	    	TextView mTxtTitle=(TextView)innerTitleLyt.findViewById(R.id.commty_dialog_my_activity_title_txt);
	    	mTxtTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth*0.037f);
	    	mTxtTitle.setVisibility(View.GONE);
	    	
	    	int mImgBtnBkMR=(int)(screenWidth*0.02f);
	    	int titleRightButtonL=(int)(mImgBtnBackW*0.7f);
	    	//加载的图标
	    	loadingImgVw=(ImageView)innerTitleLyt.findViewById(R.id.commty_dialog_my_activity_title_right);//放在标题后面的图片
            ViewGroup.MarginLayoutParams titleRightButtonParams=(ViewGroup.MarginLayoutParams)loadingImgVw.getLayoutParams();
            titleRightButtonParams.width=titleRightButtonL;
            titleRightButtonParams.height=titleRightButtonL;
            titleRightButtonParams.setMargins(0, 0,mImgBtnBkMR, 0);
            loadingImgVw.setLayoutParams(titleRightButtonParams);
	    	
	    	mainLyt=(RelativeLayout)mView.findViewById(R.id.commty_dialog_my_activity_lyt_main);
	    	// Adds the navigation bar height as a bottom margin when PhoneSystemUtil says the
	    	// bottom must be filled.
	    	if(PhoneSystemUtil.needFillBottomLyt(mActivity,screenWidth)){
	    		ViewGroup.MarginLayoutParams mainLytParams=(ViewGroup.MarginLayoutParams)mainLyt.getLayoutParams();
	    		mainLytParams.bottomMargin=mActivity.navigationBarH;
	    		mainLyt.setLayoutParams(mainLytParams);
	    	}
	    	
	    	noActivityLyt=(LinearLayout)mainLyt.findViewById(R.id.commty_dialog_my_activity_hint_lyt);
	    	int noActivityImgL=(int)(screenWidth*0.35f);
	    	int noActivityImgMB=(int)(screenWidth*0.005f);
	    	ImageView noActivityImg=(ImageView)noActivityLyt.findViewById(R.id.commty_dialog_my_activity_hint_imgvw);
	    	ViewGroup.MarginLayoutParams noActivityImgParams=(ViewGroup.MarginLayoutParams)noActivityImg.getLayoutParams();
	    	noActivityImgParams.width=noActivityImgL;
	    	noActivityImgParams.height=noActivityImgL;
	    	noActivityImgParams.setMargins(0, 0, 0,noActivityImgMB);
	    	noActivityImg.setLayoutParams(noActivityImgParams);
	    	noActivityImg.setAlpha(0.7f);
	    	float noActivityTxSize=screenWidth*0.033f;
	    	TextView noActivityTx=(TextView)noActivityLyt.findViewById(R.id.commty_dialog_my_activity_hint_txt);
	    	noActivityTx.setTextSize(TypedValue.COMPLEX_UNIT_PX, noActivityTxSize);
	    	noActivityTx.setPadding(0, 0, 0, (int)(screenWidth*0.066f));
	    	if(eventFlag==MyActivityInfo.EVENT_FLAG_STUDY){
	    		noActivityTx.setText(mActivity.getString(R.string.my_study_event_empty));
	    	}else if(eventFlag==MyActivityInfo.EVENT_FLAG_COMMON){
	    		noActivityTx.setText(mActivity.getString(R.string.my_common_event_empty));
	    	}
	    	
	    	int inviteBtnW=(int)(screenWidth*0.18f);
	    	int inviteBtnH=(int)(screenWidth*0.085f);
	    	int inviteBtnMT=(int)(screenWidth*0.025f);
	    	Button inviteBtn=(Button)noActivityLyt.findViewById(R.id.commty_dialog_my_activity_hint_btn);
	    	ViewGroup.MarginLayoutParams inviteBtnParams=(ViewGroup.MarginLayoutParams)inviteBtn.getLayoutParams(); 
	    	inviteBtnParams.width=inviteBtnW;
	    	inviteBtnParams.height=inviteBtnH;
	    	inviteBtnParams.setMargins(0, inviteBtnMT, 0, 0);
	    	inviteBtn.setLayoutParams(inviteBtnParams);
	    	inviteBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, noActivityTxSize);
	    	inviteBtn.setPadding(0, 0, 0, 3);
	    	
	    	mPullLyt=(PullRefreshLinearLayout)mainLyt.findViewById(R.id.commty_dialog_my_activity_scroll);
	    	mPullLyt.setOnRefreshListener(new MyPullToRefreshListener());
			mPullLyt.setHeadMode(1,screenWidth);
	    	
	    	ListView mListView=(ListView)mPullLyt.findViewById(R.id.commty_dialog_my_activity_listview);
	    	ViewGroup.MarginLayoutParams listViewLP = (ViewGroup.MarginLayoutParams) mListView.getLayoutParams();
	    	listViewLP.height=screenHeight;
	    	mListView.setLayoutParams(listViewLP);
	    	
			// The list and adapter are recreated on each showDialog call. The adapter keeps this
			// same list, so loadEventInfo's changes appear after notifyDataSetChanged.
			mListVwData=new ArrayList<MyActivityInfo>();
			mAdapter=new ActivityInfoAdapter(mActivity, mListVwData);
			mAdapter.setMainLyt(mainLyt);
			mAdapter.setTitleLyt(innerTitleLyt);
			mAdapter.setRefreshMap(mRefreshMap);
			mAdapter.setEventFlag(eventFlag);
			mAdapter.setRefreshActivityListListener(new MyRefreshActivityListListener());
			
			mListView.setAdapter(mAdapter);
			mListView.setDividerHeight(0);
			
			MyOnScrollBufferAnimListener mMyOnScrollBufferAnimListener=new MyOnScrollBufferAnimListener(mPullLyt);
	        mMyOnScrollBufferAnimListener.setReachEdgeListener(new MyReachEdgeListener());
	    	mListView.setOnScrollListener(mMyOnScrollBufferAnimListener);
	    	
	    	// The first load starts before mDialog is assigned below; showDialogAnim checks
	    	// mDialog for null before showing.
	    	new Thread(new GetMyActivityRunnable(0)).start();
	    	
	    	mDialog=new Dialog(mActivity,R.style.subview_dialog);
	    	mDialog.setContentView(mView);
	    	mDialog.setCanceledOnTouchOutside(true);
	    	mDialog.setCancelable(true);

	    	mDialog.setOnDismissListener(new MyDismissListener());
			//点击事件
	    	MyOnClickListener listener=new MyOnClickListener(mDialog);
	    	
	    	inviteBtn.setOnClickListener(listener);
	        mImgBtnBack.setOnClickListener(listener);
	        
	        Window w =mDialog.getWindow();
	        WindowManager.LayoutParams lp = w.getAttributes();
	        lp.width=screenWidth;
	        lp.height=WindowManager.LayoutParams.MATCH_PARENT;
	        w.setAttributes(lp);
	        w.setWindowAnimations(R.style.dialogWindowAnim5);
	        
	        try{
	        	// On Lollipop and later, the window draws behind a transparent status bar, so the
	        	// title is pushed down by titleMarginTop and its container grows to match; for
	        	// example, titleH 120 and titleMarginTop 60 give a height of 180.
	        	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
	                w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
	                //设置状态栏颜色
	                w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
	                w.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
							| View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
							| View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
	                w.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
	                w.setStatusBarColor(Color.TRANSPARENT);
	                
	                ViewGroup.MarginLayoutParams innerTitleLytParams=(ViewGroup.MarginLayoutParams)innerTitleLyt.getLayoutParams();
	                innerTitleLytParams.topMargin=titleMarginTop;
	                innerTitleLyt.setLayoutParams(innerTitleLytParams);
	                title_LP = (ViewGroup.MarginLayoutParams)titleLyt.getLayoutParams();
	                title_LP.height = titleH+titleMarginTop;
	                titleLyt.setLayoutParams(title_LP);
	            }
    		}catch(Exception e){
    		}
	    	// Marks the dialog as showing even before the load finishes; the dismiss listener or
	    	// undoShowIfNeverShown clears this mark again.
	    	mActivity.setIsMyActivityListDialogShowing(true);
	    	MyApplication.SHOW_DIALOG_FLAG_TIMER.schedule(new MyApplication.SetShowDialogFlagTimeTask(), 333);
		}
    }
}
