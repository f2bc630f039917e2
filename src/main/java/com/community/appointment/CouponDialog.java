/*
 * Shows a full-width sub-view dialog that lists coupons near the user's location, sorted nearest
 * first. showDialog inflates and sizes the views from screen width, gives the adapter the shared
 * mData list, starts a background fetch and the slide-in animations, then shows the dialog.
 * GetCouponsRunnable requests coupons for the location's city on a worker thread and parses each
 * entry into a CouponInfo with its straight-line distance from the user. It sorts the entries and
 * posts the list to MyHandler, which replaces mData and switches between the list and the empty
 * view. The adapter can start another fetch through RefreshCoupons. The title's right button opens
 * MyCouponDialog and slides this view out, then back in when that dialog is dismissed.
 */
package com.community.appointment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.community.dialog.AboutAppDialog;
import com.community.other.GetDataFromServer;
import com.my.control.PullRefreshLinearLayout;
import com.my.other.MyAppSecurityUtil;
import com.my.other.MyToastUtil;
import com.my.other.PressedButtonUtil;
import com.my.other.ViewAnimUtil;
import com.melvitro.memory.CommunityActivity;
import com.melvitro.memory.MyApplication;
import com.melvitro.memory.R;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONObject;

public class CouponDialog {

	private CommunityActivity mActivity;
	
	private int screenWidth;
	private int screenHeight;
	private String mUserPhone;
	/**
	 * Title bar height taken from the activity; it sets the title container height and is
	 * subtracted when sizing the pull-refresh list.
	 */
	private int titleH;
	
	private RelativeLayout innerTitleLyt;
	private RelativeLayout mainLyt;
	private LinearLayout noCouponLyt;
	private PullRefreshLinearLayout mPullLyt;
	private CouponAdapter mLstVwAdapter; 
	/**
	 * The same list object the adapter holds, so it is only cleared and refilled in place, on the
	 * handler's thread. The worker builds a separate list and hands it over in a message.
	 */
	private volatile ArrayList<CouponInfo> mData;
	
	/**
	 * Stays null unless setDismissListener is called; onDismiss then skips the callback.
	 */
	private AboutAppDialog.MySubViewDialogDismissListener mDismissListener = null;
	
	private final int MSG_TOAST = 1;
    private final int MSG_REFRESH = 2;
    
    /**
     * Built in the constructor with the no-argument Handler constructor, so it posts to the Looper
     * of the thread that created this object.
     */
    private MyHandler myHandler;

	
	public CouponDialog(CommunityActivity activity)
	{
		mActivity = activity;
		screenWidth = mActivity.screenWidth;
		screenHeight = mActivity.screenHeight;
		mUserPhone = mActivity.mUserPhone;
		titleH = mActivity.titleH;
		myHandler = new MyHandler();
		
	}
	
	
	public void showDialog(AMapLocation mAMapLocation)
	{
		try
		{
			// App-wide guard against opening a second dialog at once. It is set here, and cleared
			// in the catch if building the dialog throws, so a later call can try again.
			if(!MyApplication.isShowingDialog)
			{
				MyApplication.isShowingDialog = true;
				final MyOnClickListener listener = new MyOnClickListener(mAMapLocation);
				@SuppressLint("InflateParams")
				View mView = LayoutInflater.from(mActivity).inflate(R.layout.dialog_coupon_list,null, true);
	
				RelativeLayout titleLyt = (RelativeLayout)mView.findViewById(R.id.dialog_coupon_title_container);
				ViewGroup.MarginLayoutParams titleLytParams = (ViewGroup.MarginLayoutParams) titleLyt.getLayoutParams();
				titleLytParams.height = titleH;
				titleLyt.setLayoutParams(titleLytParams);
				
				innerTitleLyt = (RelativeLayout) titleLyt.findViewById(R.id.dialog_coupon_title_lyt);
		    	// Sizes are fractions of screen width; for a width of 1080 px the back padding is
		    	// 32 px and the back button width is 104 px.
		    	int mBackPadding = (int)(screenWidth * 0.03F);
		    	int mImgBtnBackW = (int)(screenWidth * 0.097F);
		    	
		    	ImageButton mImgBtnBack = (ImageButton) innerTitleLyt.findViewById(R.id.dialog_coupon_title_back_btn);
		    	ViewGroup.MarginLayoutParams mImgBtnBackParams = (ViewGroup.MarginLayoutParams)mImgBtnBack.getLayoutParams();
		    	mImgBtnBackParams.width = mImgBtnBackW;
		    	mImgBtnBack.setLayoutParams(mImgBtnBackParams); 
		    	mImgBtnBack.setImageDrawable(PressedButtonUtil.pressedButtonDrawableC(R.drawable.community_back, mActivity));
				mImgBtnBack.setPadding(mBackPadding, 0, mBackPadding/2, 0);
				
				
				int myActivityBtnP = (int) (screenWidth * 0.035F);
				TextView myCouponBtn = (TextView) innerTitleLyt.findViewById(R.id.dialog_coupon_title_right);
				myCouponBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth * 0.033F);
				myCouponBtn.setPadding(myActivityBtnP, 0, myActivityBtnP, 0);
				myCouponBtn.setOnClickListener(listener);
				
				mainLyt = (RelativeLayout)mView.findViewById(R.id.dialog_coupon_lyt_main);
				
				mPullLyt = (PullRefreshLinearLayout)mainLyt.findViewById(R.id.dialog_coupon_scroll);
				int addHeightForLongPhone = (int) (screenWidth * 0.15F);
				// Example: width 1080, height 1920, titleH 150 gives 1920 - 150 + 162 = 1932 px
				// passed to setHeadMode.
				int mListViewH = screenHeight - titleH + addHeightForLongPhone;
				mPullLyt.setHeadMode(3,screenWidth,mListViewH);
				
				mData = new ArrayList<>();
				mLstVwAdapter = new CouponAdapter(mActivity,mData);
				// Lets the adapter trigger a fresh fetch using the same location that opened the
				// dialog.
				mLstVwAdapter.setRefreshCoupons(new MyRefreshCoupons(mAMapLocation));
				
				mLstVwAdapter.setTitleLyt(innerTitleLyt);
				mLstVwAdapter.setMainLyt(mainLyt);
				
				ListView mListView = (ListView)mPullLyt.findViewById(R.id.dialog_coupon_listview);
				mListView.setAdapter(mLstVwAdapter);
				mListView.setDividerHeight(0);

				noCouponLyt = (LinearLayout)mainLyt.findViewById(R.id.dialog_coupon_no_coupon_lyt);
				int noCouponImgL = (int) (screenWidth * 0.15F);
				ImageView noCouponImg = (ImageView)noCouponLyt.findViewById(R.id.dialog_coupon_no_coupon_imgvw);
				ViewGroup.MarginLayoutParams noCouponImgParams =  (ViewGroup.MarginLayoutParams) noCouponImg.getLayoutParams();
				noCouponImgParams.width = noCouponImgL;
				noCouponImgParams.height = noCouponImgL;
				noCouponImg.setLayoutParams(noCouponImgParams);
				noCouponImg.setAlpha(0.8F);
				
				TextView noCouponTxt = (TextView) noCouponLyt.findViewById(R.id.dialog_coupon_no_coupon_txt);
				noCouponTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth * 0.033F);
				noCouponTxt.setPadding(0, 0, 0, (int)(screenWidth * 0.05F));

				// The fetch starts before the dialog is shown; the list stays empty until
				// MSG_REFRESH arrives.
				getData(mAMapLocation);
				
				Animation mAnimRightIn = AnimationUtils.loadAnimation(mActivity, R.anim.subview_right_in);
				
				mAnimRightIn.setStartOffset(88);
				mAnimRightIn.setInterpolator(new DecelerateInterpolator(ViewAnimUtil.ANIM_FACTOR));
	        	mView.startAnimation(mAnimRightIn);
	        	ViewAnimUtil.subShowTitleAnim(innerTitleLyt);
				
				
				Dialog mDialog = new Dialog(mActivity, R.style.subview_dialog);
		    	mDialog.setContentView(mView);
		    	mDialog.setCanceledOnTouchOutside(true);
		    	mDialog.setCancelable(true);
		        // Runs for every dismissal path: the back button, a touch outside, or the system
		        // back key.
		        mDialog.setOnDismissListener(new MyDismissListener());
		        mDialog.show();
		        
		        // Window attributes are set after show(), making the window exactly screen width
		        // wide and full height.
		        Window dialogWindow = mDialog.getWindow();
		        android.view.WindowManager.LayoutParams layoutParams = dialogWindow.getAttributes();  
		        layoutParams.width = screenWidth;
		        layoutParams.height = android.view.WindowManager.LayoutParams.MATCH_PARENT;
		        dialogWindow.setAttributes(layoutParams);
		        dialogWindow.setWindowAnimations(R.style.dialogWindowAnim5);
		        
		        mImgBtnBack.setOnClickListener(new MyBackListener(mDialog));

		        // Schedules MyApplication.SetShowDialogFlagTimeTask 333 ms later on the shared
		        // timer; isShowingDialog is not reset anywhere in this class except the catch.
		        MyApplication.SHOW_DIALOG_FLAG_TIMER.schedule(new MyApplication.SetShowDialogFlagTimeTask(),333);
			}
		}
		catch(Exception e){ MyApplication.isShowingDialog = false; }
	}

	
	private void getData(AMapLocation mAMapLocation)
	{
		// Each call starts a new thread, so repeated refreshes can run at the same time and each
		// posts its own result.
		new Thread(new GetCouponsRunnable(mAMapLocation.getCity(),mAMapLocation.getLatitude(),mAMapLocation.getLongitude())).start();
	}

	
	
	public void setDismissListener(AboutAppDialog.MySubViewDialogDismissListener dimsl)
	{
		this.mDismissListener = dimsl;
	}
	
	
	private class MyDismissListener implements DialogInterface.OnDismissListener
	{
		@Override
		public void onDismiss(DialogInterface dialog)
		{
			if(mDismissListener != null)
        	{
        		mDismissListener.onDismiss();
        	}
			
			// Plays the title hide animation after the external listener has been notified.
			ViewAnimUtil.mainHideTitleIcon(innerTitleLyt);
		}
	}
	
	private class SortCouponByDistance implements Comparator<CouponInfo>
    {
        public int compare(CouponInfo o1, CouponInfo o2)
        {
            // Subtracts the two int distances and maps the sign to -1, 0 or 1. Example: 120 and
            // 450 give -330, so -1 and the 120 m coupon sorts first.
            float f =o1.getDistance() - o2.getDistance();
            return (f>0 ? 1 : (f<0 ? -1 : 0));
        }
    }
	
	
	private class GetCouponsRunnable implements Runnable
	{
		private String city;
		private double myLatitude;
		private double myLongitude;
		
		GetCouponsRunnable(String city,double latitude ,double longitude)
		{
			this.city = city;
			this.myLatitude = latitude;
			this.myLongitude = longitude;
		}
		
		public void run()
		{
			try
			{
				// The query carries the phone, a security key derived from it, the URL-encoded
				// city and flag=1.
				String strUrl = "https://api.example/memory/coupon?phone="+mUserPhone
						+ "&security=" + MyAppSecurityUtil.createSecurityKey(mUserPhone)
						+ "&city=" + URLEncoder.encode(city, "UTF-8") + "&flag=1";
				String result = GetDataFromServer.getAesStringFromServer(strUrl).trim();
				JSONObject mJSONObjectAll = (JSONObject) new JSONObject(result).get("coupon");
		    	// Only status "5700" is parsed as a coupon list; any other status becomes a toast
		    	// that shows the status value.
		    	if("5700".equals(mJSONObjectAll.getString("status")))
   		    	{
		    		ArrayList<CouponInfo> newData = new ArrayList<>();
		    		JSONArray poiList = (JSONArray) mJSONObjectAll.get("couponList");
		    		for(int i = 0; i < poiList.length(); i++)
		    		{
		    			JSONObject jo = poiList.getJSONObject(i);
		    			int couponId = jo.getInt("couponId");
		    			String poiName = jo.getString("poiName");
		    			String couponTitle = jo.getString("couponTitle");
		    			double latitude = jo.getDouble("latitude");
		    			double longitude = jo.getDouble("longitude");
		    			// The user's coordinates were captured when the runnable was built, and
		    			// the result is truncated to whole meters.
		    			int distance = (int) AMapUtils.calculateLineDistance(new LatLng(latitude,longitude), new LatLng(myLatitude,myLongitude));
		    			String poiType = jo.getString("poiType");
		    			String adress = jo.getString("poiAddress");
		    			String province = jo.getString("province");
		    			String city = jo.getString("city");
		    			String district = jo.getString("district");
		    			CouponInfo couponInfo = new CouponInfo(couponId,poiName,couponTitle,latitude,longitude,distance,poiType,adress,province,city,district);
		    			newData.add(couponInfo);
		    		}
		    		
		    		// Nearest coupons come first; equal distances give 0, and Collections.sort
		    		// keeps their server order.
		    		Collections.sort(newData, new SortCouponByDistance());

					Message message = new Message();
		            message.what = MSG_REFRESH;
		            message.obj = newData;
		            myHandler.sendMessage(message);

		    	}
		    	else
		    	{
		    		Message message = new Message();
		            message.what = MSG_TOAST;
		            // The localized failure text with the raw status string appended.
		            message.obj = mActivity.getString(R.string.get_coupon_failed) + mJSONObjectAll.getString("status");
		    		myHandler.sendMessage(message);
		    	}
			}catch(Exception e)
			{
			}
		}
	}
	
	
	/**
	 * Runs on the thread that built CouponDialog. MSG_TOAST carries its text in obj, while
	 * MSG_REFRESH carries the new coupon list in obj and copies it into mData.
	 */
	@SuppressLint("HandlerLeak")
	private class MyHandler extends Handler{
        @Override
        public void handleMessage(Message msg){
            super.handleMessage(msg);
            switch(msg.what){
	            case MSG_TOAST:
	            	MyToastUtil.showToast(mActivity,(String) msg.obj,screenWidth);
	                break;
	            case MSG_REFRESH:
	            	try
	            	{
		            	// Cleared and refilled rather than replaced, because the adapter keeps its
		            	// own reference to mData.
		            	mData.clear();
		            	mData.addAll((ArrayList<CouponInfo>) msg.obj);
		            	mLstVwAdapter.notifyDataSetChanged();
		            	AlphaAnimation alphaAnim = new AlphaAnimation(0,1);
			    		alphaAnim.setDuration(358);
		            	// An empty result shows the no-coupon view and hides the list, and a
		            	// non-empty one does the reverse.
		            	if(mData.isEmpty())
		            	{
		            		if(noCouponLyt.getVisibility() != View.VISIBLE)
		            		{
		            			noCouponLyt.startAnimation(alphaAnim);
		            		}
		            		noCouponLyt.setVisibility(View.VISIBLE);
		            		mPullLyt.setVisibility(View.INVISIBLE);
		            	}
		            	else
		            	{
		            		noCouponLyt.setVisibility(View.INVISIBLE);
		            		
		            		// Fades in only when the view was hidden, so a refresh of an already
		            		// visible list does not flash.
		            		if(mPullLyt.getVisibility() != View.VISIBLE)
		            		{
		            			mPullLyt.startAnimation(alphaAnim);
		            		}
		            		mPullLyt.setVisibility(View.VISIBLE);
		            	}
	            	}catch(Exception ex){}
	                break;
            }
        }
	}
	
	
	
	private class MyOnClickListener implements View.OnClickListener
	{
		AMapLocation mAMapLocation;
		
		private MyOnClickListener(AMapLocation mAMapLocation) {
			this.mAMapLocation = mAMapLocation;
        }

		@Override
		public void onClick(View v)
		{
			// Only the title's right text button uses this listener, so every other id falls
			// through.
			switch (v.getId())
			{
				case R.id.dialog_coupon_title_right:
					try
					{	
						// Opens the nested coupon dialog first, then slides this dialog's body and
						// title out to the left. SubViewDismissListener plays them back in.
						MyCouponDialog mMyCouponDialog = new MyCouponDialog(mActivity);
						mMyCouponDialog.setDismissListener(new SubViewDismissListener());
						mMyCouponDialog.showDialog(mAMapLocation);
						
						if(mainLyt != null && innerTitleLyt != null)
						{
							Animation mAnimLeftOut = AnimationUtils.loadAnimation(mActivity, R.anim.subview_left_out);
		        			mAnimLeftOut.setStartOffset(88);
							mainLyt.startAnimation(mAnimLeftOut);
							Animation mAnimTitleLeftOut = AnimationUtils.loadAnimation(mActivity, R.anim.title_left_out);
							mAnimTitleLeftOut.setStartOffset(88);
							innerTitleLyt.startAnimation(mAnimTitleLeftOut);
						}
					}catch(Exception ex){}
		        	
					break;
			}	
		}
	}
	
	
	private class MyRefreshCoupons implements RefreshCoupons
	{
		
		AMapLocation mAMapLocation;
		
		MyRefreshCoupons(AMapLocation mAMapLocation)
		{
			this.mAMapLocation = mAMapLocation;
		}
		
		@Override
		public void refresh() {
			getData(mAMapLocation);
		}
		
	}
	
	
	private class MyBackListener implements View.OnClickListener{
		
		Dialog mDialog;
		
		MyBackListener(Dialog mDialog)
		{
			this.mDialog = mDialog;
		}
		
        @Override
        public void onClick(View v){

        	if(mDialog!=null)
        	{
        		mDialog.dismiss();
        		// Clearing the reference makes repeated taps after the first dismissal do nothing.
        		mDialog = null;
        	}
        }
	}
	
	
	public interface RefreshCoupons
	{
		public void refresh();
	}
	
	
	private class SubViewDismissListener implements AboutAppDialog.MySubViewDialogDismissListener
	{
		
		@Override
		public void onDismiss()
		{
			if(mainLyt != null && innerTitleLyt != null)
    		{
    			// Cancels any left-out animation still pending before the left-in animations
    			// reverse it.
    			mainLyt.clearAnimation();
    			innerTitleLyt.clearAnimation();
    			Animation mAnimLeftIn = AnimationUtils.loadAnimation(mActivity, R.anim.subview_left_in);
    			mainLyt.startAnimation(mAnimLeftIn);
    			Animation mAnimTitleLeftIn = AnimationUtils.loadAnimation(mActivity, R.anim.title_left_in);
        		innerTitleLyt.startAnimation(mAnimTitleLeftIn);
    		}
		}
		
	}
	
}
