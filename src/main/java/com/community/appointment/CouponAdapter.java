/*
 * Backs a coupon list in which each row is sized from the screen width and has three click
 * actions. Tapping the place name or title opens a map dialog and slides the host's main and title
 * layouts out; closing the map slides them back. Tapping obtain starts a worker thread that calls
 * the server and posts the outcome to MyHandler. The handler then shows a toast, triggers a
 * refresh, or opens a bottom sheet of conditions. That sheet's invite button starts a second
 * worker that fetches a time string into the shared volatile field, and the handler uses it to
 * open an invitation dialog.
 */
package com.community.appointment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.maps.model.LatLng;
import com.community.dialog.AboutAppDialog;
import com.community.other.GetDataFromServer;
import com.my.other.MyAppSecurityUtil;
import com.my.other.MyProgressDialog;
import com.my.other.MyToastUtil;
import com.my.other.NumUtil;
import com.my.other.PressedButtonUtil;
import com.melvitro.memory.CommunityActivity;
import com.melvitro.memory.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Call setMainLyt and setTitleLyt before map taps if the slide animations should play, and
 * setRefreshCoupons if a successful obtain should reload the list; each of these is skipped while
 * its field is null.
 */
public class CouponAdapter extends BaseAdapter {
	private CommunityActivity activity;
	private ArrayList<CouponInfo> mData;
	private int screenWidth;
	private RelativeLayout mainLyt=null;
	private RelativeLayout titleLyt=null;
	//handler message
	private final int MSG_TOAST = 1;
	private final int MSG_OBTAIN_SUCCESSFULLY = 2;
	private final int MSG_SHOW_CONDITIONS = 3;
	private final int MSG_SHOW_PROGRESS = 4;
	private final int MSG_HIDE_PROGRESS = 5;
	private final int MSG_GETTIME_SUCCESSFULLY=6;
	private MyHandler myHandler;
	private String mUserPhone;
	private MyProgressDialog mMyProgressDialog;
	/**
	 * Touched only from click listeners and MyHandler, so it is read and written on the handler's
	 * thread. It blocks a second invitation dialog until InviteListener clears it.
	 */
	private boolean invitatonDialogshowing=false;
	/**
	 * Written by the GetTimeRunnable worker thread and read on the handler's thread, so it is
	 * volatile. It is reset to empty before each request so a stale value can never open an
	 * invitation dialog.
	 */
	private volatile String time="";
	private CouponDialog.RefreshCoupons mRefreshCoupons;
	
	public CouponAdapter(CommunityActivity activity,ArrayList<CouponInfo> data){
		this.activity = activity;
		this.mData=data;
		screenWidth = activity.screenWidth;
		mUserPhone = activity.mUserPhone;
		// A Handler built with no Looper binds to the current thread's looper, so the adapter must
		// be constructed on the UI thread for the posted messages to touch views.
		myHandler=new MyHandler();
		mMyProgressDialog = new MyProgressDialog(activity,screenWidth);
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View v, ViewGroup parent) {
		
		try {
			CouponInfo info=mData.get(position);
			CouponHolder holder;
	        if (v == null) {
	        	holder = new CouponHolder();
	            v = LayoutInflater.from(activity).inflate(R.layout.listview_item_coupon, null);
	    		
	            // All sizes are fractions of screenWidth in pixels. For example, with a width of
	            // 1080 the top margin is (int)41.04 = 41 and the bottom margin is (int)10.8 = 10.
	            int totalLayoutMT = (int)(screenWidth*0.038f);
	    		int totalLayoutMB = (int)(screenWidth*0.010f);
	    		RelativeLayout totalLayout = (RelativeLayout) v.findViewById(R.id.listvw_item_coupon_total_lyt);
	    		MarginLayoutParams totalLayoutParams = (MarginLayoutParams)totalLayout.getLayoutParams();
	    		totalLayoutParams.setMargins(0, totalLayoutMT, 0, totalLayoutMB);
	    		totalLayout.setLayoutParams(totalLayoutParams);
	    		
	    		
	    		int layoutMW = (int)(screenWidth*0.055f);
	    		int layoutMH = (int)(screenWidth*0.00f);
	    		int dashedCircleMH = (int)(screenWidth*0.006f);
	    		int dashedLayoutW = (int)(screenWidth*0.017f);
	    		int circlrCount=8;
	    		RelativeLayout layout = (RelativeLayout) v.findViewById(R.id.listvw_item_coupon_lyt);
	    		MarginLayoutParams layoutParams = (MarginLayoutParams)layout.getLayoutParams();
	    		layoutParams.setMargins(layoutMW, layoutMH, layoutMW, layoutMH);
	    		// Height fits eight stacked circles plus a fixed 24 px. With a width of 1080,
	    		// dashedCircleMH is 6 and dashedLayoutW is 18, so each circle takes 6*2+18 = 30
	    		// and the height is 8*30+16+8 = 264.
	    		layoutParams.height = circlrCount*(dashedCircleMH*2+dashedLayoutW)+4*4+8;
	    		layout.setLayoutParams(layoutParams);
	    		
	    		holder.dashedLayout = (LinearLayout) totalLayout.findViewById(R.id.listvw_item_coupon_dashed_lyt);
	    		MarginLayoutParams dashedLayoutParams = (MarginLayoutParams)holder.dashedLayout.getLayoutParams();
	    		// The negative top margin pulls the dotted column up over the row edge. With a
	    		// width of 1080 it is -18/2-6+12 = -3, and the right margin is (int)324.0 = 324.
	    		dashedLayoutParams.setMargins(0, -dashedLayoutW/2-dashedCircleMH+12,(int) (screenWidth*0.3f), 0);
	    		dashedLayoutParams.width = dashedLayoutW;
	    		holder.dashedLayout.setLayoutParams(dashedLayoutParams);
	    		
	    		// Derived from the side margin rather than screenWidth directly. With a width of
	    		// 1080, layoutMW is 59 and circleL is (int)94.4 = 94.
	    		int circleL = (int)(layoutMW*1.6f);
	    		ImageView circle1 = (ImageView) v.findViewById(R.id.listvw_item_coupon_circle1);
	    		MarginLayoutParams circle1Params = (MarginLayoutParams)circle1.getLayoutParams();
	    		circle1Params.width = circleL;
	    		circle1Params.height = circleL;
	    		circle1.setLayoutParams(circle1Params);
	    		ImageView circle2 = (ImageView) v.findViewById(R.id.listvw_item_coupon_circle2);
	    		MarginLayoutParams circle2Params = (MarginLayoutParams)circle2.getLayoutParams();
	    		circle2Params.width = circleL;
	    		circle2Params.height = circleL;
	    		circle2.setLayoutParams(circle2Params);
	    		holder.endView = v.findViewById(R.id.listvw_item_coupon_end_view);
	    		MarginLayoutParams endViewParams = (MarginLayoutParams)holder.endView.getLayoutParams();
	    		// The end spacer is only made visible for the last row (see below), giving the
	    		// list extra space after its final coupon.
	    		endViewParams.height = (int)(screenWidth*0.35f);
	    		holder.endView.setLayoutParams(endViewParams);

	    		int txtPW = (int)(screenWidth*0.070f);
	    		holder.couponPoiLyt = (LinearLayout) layout.findViewById(R.id.listvw_item_coupon_poi_name_lyt);
	    		MarginLayoutParams couponPoiLytParams = (MarginLayoutParams)holder.couponPoiLyt.getLayoutParams();
	    		couponPoiLytParams.bottomMargin  = (int)(screenWidth*0.010f);
	    		holder.couponPoiLyt.setLayoutParams(couponPoiLytParams);
	    		
	    		holder.couponPoiTxt = (TextView) holder.couponPoiLyt.findViewById(R.id.listvw_item_coupon_poi_name);
	    		holder.couponPoiTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX,screenWidth*0.033f);
	    		holder.couponPoiTxt.setPadding(txtPW, 0, 0, 0);
	    		
	    		int poiTypeTxtPH = (int)(screenWidth*0.007f);
	    		int poiTypeTxtPW = (int)(screenWidth*0.015f);
	    		holder.poiTypeTxt = (TextView) holder.couponPoiLyt.findViewById(R.id.listvw_item_coupon_poi_type);
	    		holder.poiTypeTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX,screenWidth*0.028f);
	    		holder.poiTypeTxt.setPadding(poiTypeTxtPW, poiTypeTxtPH, poiTypeTxtPW, poiTypeTxtPH+2);
	    		
	    		int distanceWL = (int)(screenWidth*0.009f);
	    		int distanceWR = (int)(screenWidth*0.008f);
	    		holder.distanceTxt = (TextView) holder.couponPoiLyt.findViewById(R.id.listvw_item_coupon_poi_distance);
	    		holder.distanceTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX,screenWidth*0.026f);
	    		holder.distanceTxt.setPadding(distanceWL, 0, distanceWR, 0);
	    		
	    		holder.couponTitleTxt = (TextView) layout.findViewById(R.id.listvw_item_coupon_title);
	    		holder.couponTitleTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX,screenWidth*0.037f);
	    		holder.couponTitleTxt.setPadding(txtPW, 0, 0, 0);
	
	    		int obtainPW = (int)(screenWidth*0.022f);
	    		int obtainPH = (int)(screenWidth*0.015f);
	    		holder.obtainCouponTxt = (TextView) layout.findViewById(R.id.listvw_item_coupon_obtain_btn);
	    		holder.obtainCouponTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX,screenWidth*0.030f);
	    		MarginLayoutParams obtainCouponTxtParams = (MarginLayoutParams)holder.obtainCouponTxt.getLayoutParams();
	    		obtainCouponTxtParams.rightMargin = (int)(screenWidth*0.07f);
	    		holder.obtainCouponTxt.setLayoutParams(obtainCouponTxtParams);
	    		holder.obtainCouponTxt.setPadding(obtainPW, obtainPH, obtainPW+4, obtainPH+4);
	    		holder.obtainCouponTxt.setAlpha(0.96f);
	    		// The pre-increment makes the loop run nine times, adding nine circles, while the
	    		// height above was computed for eight.
	    		for(circlrCount++;circlrCount>0;circlrCount--){
	    			holder.dashedLayout.addView(getCircle(dashedLayoutW,dashedCircleMH));
	    		}
	    		v.setTag(holder);
	        }else{
	        	holder = (CouponHolder) v.getTag();
	        }
			// Listeners are recreated on each bind because a recycled holder would otherwise keep
			// the listeners, and the coupon data, of the row it last showed.
			LocationListener mLocationListener=new LocationListener(info);
			holder.couponPoiTxt.setOnClickListener(mLocationListener);
			holder.couponTitleTxt.setOnClickListener(mLocationListener);
			
			holder.couponPoiTxt.setText(info.getPoiName());
			holder.couponTitleTxt.setText(info.getCouponTitle());
			holder.poiTypeTxt.setText(info.getpoiType());
			holder.distanceTxt.setText(NumUtil.formatDistance(info.getDistance()));
		    // Position and coupon id are captured now; the position is later used by
		    // InviteListener to read mData, so the list must not change between the click and the
		    // invite.
		    holder.obtainCouponTxt.setOnClickListener(new ObtainListener(position,info.getCouponId()));
		    // Recycled views may carry either visibility, so both branches are needed to keep the
		    // spacer on the last row only.
		    if(position==mData.size()-1){
		    	if(holder.endView.getVisibility()!=View.VISIBLE){
		    		holder.endView.setVisibility(View.VISIBLE);
		    	}
		    }else{
		    	if(holder.endView.getVisibility()==View.VISIBLE){
		    		holder.endView.setVisibility(View.GONE);
		    	}
		    }
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		return v;
	}
	public void setMainLyt(RelativeLayout l){
		mainLyt=l;
	}
	public void setTitleLyt(RelativeLayout l){
		titleLyt=l;
	}
	public void setRefreshCoupons(CouponDialog.RefreshCoupons l){
		mRefreshCoupons=l;
	}
	/**
	 * Builds a bottom-sheet dialog with one row per condition object, each of which must have
	 * "condition", "eligible" and "desc". A missing key throws inside the loop and the empty catch
	 * drops the whole dialog, so nothing is shown.
	 */
	private void showConditions(int pos,JSONArray conditionsList){
		try {
			final Dialog mDialog;
			View mView;
			mDialog = new Dialog(activity, R.style.bottom_dialog);
			mView = LayoutInflater.from(activity).inflate(R.layout.dialog_conditions, null, true);
			
			int titleLytH = (int)(screenWidth*0.115f);
			RelativeLayout titleLyt = (RelativeLayout) mView.findViewById(R.id.dialog_conditions_lyt_title_container);
			MarginLayoutParams titleLytParams = (MarginLayoutParams)titleLyt.getLayoutParams();
			titleLytParams.height = titleLytH;
			titleLyt.setLayoutParams(titleLytParams);
			
			TextView titleTxt = (TextView) titleLyt.findViewById(R.id.dialog_conditions_title_txt);
			titleTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX,screenWidth*0.030f);
			titleTxt.setPadding(0, (int)(screenWidth*0.060f), 0, 0);
			titleTxt.setText(activity.getString(R.string.conditions_get_coupon));
			titleTxt.setTextColor(Color.GRAY);
			
			int closeBtnP = (int)(screenWidth*0.032f);
			ImageButton closeBtn = (ImageButton) titleLyt.findViewById(R.id.dialog_conditions_title_right);
			MarginLayoutParams closeBtnParams = (MarginLayoutParams)closeBtn.getLayoutParams();
			closeBtnParams.height = titleLytH;
			closeBtnParams.width = titleLytH;
			closeBtn.setLayoutParams(closeBtnParams);
			closeBtn.setPadding(closeBtnP, closeBtnP, closeBtnP, closeBtnP);
			closeBtn.setImageDrawable(PressedButtonUtil.pressedButtonDrawableC(R.drawable.close_dialog,activity));

			
			int itemsContainerMT = (int)(screenWidth*0.035f);
			int itemsContainerMB = (int)(screenWidth*0.095f);
			LinearLayout itemsContainer = (LinearLayout) mView.findViewById(R.id.dialog_conditions_lyt_main);
			MarginLayoutParams itemsContainerParams = (MarginLayoutParams)itemsContainer.getLayoutParams();
			itemsContainerParams.setMargins(0, itemsContainerMT, 0, itemsContainerMB);
			itemsContainer.setLayoutParams(itemsContainerParams);
		
			// An empty array still shows the dialog with only its title and close button.
			for (int i = 0; i < conditionsList.length(); i++) {
				
				JSONObject jo = conditionsList.getJSONObject(i);
				String condition = jo.getString("condition");
				int eligible = jo.getInt("eligible");
				String desc = jo.getString("desc");
				
				int statusImgL = (int)(screenWidth*0.05f);
		    	int statusImgMR = (int)(screenWidth*0.080f);
		    	int txtPH = (int)(screenWidth*0.040f);
	    		int txtPL = (int)(screenWidth*0.085f);
				
				View item = LayoutInflater.from(activity).inflate(R.layout.item_coupon_condition, null, true);
				TextView textView = (TextView) item.findViewById(R.id.item_coupon_condition_txt);
				MarginLayoutParams textViewParams = (MarginLayoutParams)textView.getLayoutParams();
				textViewParams.setMargins(txtPL, txtPH, 0, txtPH);
		    	textView.setLayoutParams(textViewParams);
				textView.setText(desc);
				textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,screenWidth*0.03f);
				textView.setLineSpacing(screenWidth*0.006f, 1.0f);
				ImageView statusImg = (ImageView) item.findViewById(R.id.item_coupon_condition_status);
				TextView inviteBtn = (TextView) item.findViewById(R.id.item_coupon_condition_invite);
				MarginLayoutParams statusImgParams = (MarginLayoutParams)statusImg.getLayoutParams();
		    	statusImgParams.height = statusImgL;
		    	statusImgParams.width = statusImgL;
		    	statusImgParams.setMargins(0, 0, statusImgMR, 0);
		    	statusImg.setLayoutParams(statusImgParams);
				// Only an eligible value of exactly 1 counts as met; any other number gets the
				// dimmed icon.
				if(1==eligible){
					statusImg.setImageResource(R.drawable.meet_coupon_condition1);
					statusImg.setAlpha(1.0f);
				}else{
					statusImg.setImageResource(R.drawable.meet_coupon_condition2);
					statusImg.setAlpha(0.5f);
					//not eligible for this condition
					if("c".equals(condition)){
						int inviteBtnML = (int)(screenWidth*0.015f);
			    		int inviteBtnPH = (int)(screenWidth*0.015f);
			    		int inviteBtnPW = (int)(screenWidth*0.025f);
			    		inviteBtn.setPadding(inviteBtnPW, inviteBtnPH, inviteBtnPW+4, inviteBtnPH+4);
			    		MarginLayoutParams inviteBtnParams = (MarginLayoutParams)inviteBtn.getLayoutParams();
			    		inviteBtnParams.setMargins(inviteBtnML, 4, 0, 0);
			    		inviteBtn.setLayoutParams(inviteBtnParams);
			    		inviteBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX,screenWidth*0.028f);
			    		inviteBtn.setVisibility(View.VISIBLE);
			    		inviteBtn.setAlpha(0.9f);
			    		// The same Dialog is passed so that inviting also closes this sheet.
			    		inviteBtn.setOnClickListener(new InviteListener(pos,mDialog));
					}
				}
			
				itemsContainer.addView(item);
			}
			mDialog.setContentView(mView);
			mDialog.setCanceledOnTouchOutside(true);
			mDialog.setCancelable(true);
			// The window width, gravity and animation are applied after show(), once getWindow()
			// refers to a displayed window, stretching the sheet to the full screen width at the
			// bottom.
			mDialog.show();
			Window w = mDialog.getWindow();
			WindowManager.LayoutParams lp = w.getAttributes();
			lp.width=screenWidth;
			lp.gravity=Gravity.BOTTOM;
			w.setAttributes(lp);
			w.setWindowAnimations(R.style.dialogWindowAnim3);
			ConponConditionsListener listener = new ConponConditionsListener(mDialog);
			closeBtn.setOnClickListener(listener);
		} catch (Exception e) {
		}
	}
	/**
	 * Makes one square dot with vertical margins, so each occupies circleL+2*circleMH of height,
	 * the same unit used in the row height formula.
	 */
	private View getCircle(int circleL,int circleMH){
		View circle = new View(activity);
		circle.setBackgroundResource(R.drawable.coupon_circle);
		LinearLayout.LayoutParams circleParams = new LinearLayout.LayoutParams(circleL,circleL);
		circleParams.setMargins(0, circleMH, 0, circleMH);
		circle.setLayoutParams(circleParams);
		return circle;
	}
	/**
	 * Worker that fetches a time string for the invitation. It always posts either a success
	 * message carrying the coupon or a hide-progress message, so the progress dialog it opens is
	 * never left without a follow-up.
	 */
	private class GetTimeRunnable implements Runnable{
		CouponInfo mCouponInfo;
		
		GetTimeRunnable(CouponInfo mCouponInfo){
			this.mCouponInfo=mCouponInfo;
		}

		@Override
		public void run() {
			try {
				// Progress is shown through the handler because this runs off the UI thread.
				myHandler.sendEmptyMessage(MSG_SHOW_PROGRESS);

				time="";
				String strUrl = "https://memory-server.example/memory/get_time";
				String result = GetDataFromServer.getAesStringFromServer(strUrl);
				// A whitespace-only response trims to empty and is treated as a failure.
				time=result.trim();
				if(!time.isEmpty()){
					Message message = new Message();
					message.what = MSG_GETTIME_SUCCESSFULLY;
					message.obj = mCouponInfo;
					myHandler.sendMessage(message);
				}else{
					myHandler.sendEmptyMessage(MSG_HIDE_PROGRESS);
				}
			} catch (Exception e) {
				time="";
				myHandler.sendEmptyMessage(MSG_HIDE_PROGRESS);
			}
		}
		
	}
	/**
	 * Worker for the obtain request. It parses the "coupon" object and posts one message for each
	 * recognised status; any other status, or a parse or network exception, posts nothing, so the
	 * user sees no response.
	 */
	private class ObtainCouponRunnable implements Runnable{
		int pos,couponId;
		
		ObtainCouponRunnable(int pos,int couponId){
			this.pos=pos;
			this.couponId = couponId;
		}

		@Override
		public void run() {
			try {
				// The query carries the user's phone, a key from MyAppSecurityUtil for that phone,
				// flag 3 and the coupon id.
				String url = "https://memory-server.example/memory/coupon?phone="+mUserPhone+"&security="+MyAppSecurityUtil.createSecurityKey(mUserPhone)+"&flag=3&id="+couponId;
				String result = GetDataFromServer.getAesStringFromServer(url).trim();
				JSONObject mJSONObjectAll;
				mJSONObjectAll = new JSONObject(result);
				mJSONObjectAll = mJSONObjectAll.getJSONObject("coupon");
				
				String status = mJSONObjectAll.getString("status");
				// For the first status value, "obtain" decides between success and the conditions
				// sheet. In the sheet case, "conditionList" is passed as the message object and
				// the row position as arg1.
				if("5700".equals(status)){
					int obtain = mJSONObjectAll.getInt("obtain");
					if(obtain==1){
						//obtain coupon successfully
						Message message = new Message();
						message.what = MSG_OBTAIN_SUCCESSFULLY;
						myHandler.sendMessage(message);
					}else{
						//if not meet the conditions to receive coupons
						Message message = new Message();
						message.what = MSG_SHOW_CONDITIONS;
						message.arg1 = pos;
						message.obj = mJSONObjectAll.getJSONArray("conditionList");
						myHandler.sendMessage(message);
					}
				}else if("5707".equals(status)){
					//Toast: you already have this coupon
					Message message = new Message();
					message.what = MSG_TOAST;
					message.obj = activity.getString(R.string.already_have_this_coupon);
					myHandler.sendMessage(message);
				}else if("5705".equals(status)){
					//NO coupons left to be obtained
					Message message = new Message();
					message.what = MSG_TOAST;
					message.obj = activity.getString(R.string.no_coupon_left);
					myHandler.sendMessage(message);
				}
			} catch (Exception e) {
			}
		}
		
	}
	/**
	 * Reverses the slide-out that LocationListener starts, running when the map dialog is
	 * dismissed.
	 */
	private class UsrlistDismissListener implements AboutAppDialog.MySubViewDialogDismissListener{
		
		UsrlistDismissListener(){
			
		}
		
		@Override
		public void onDismiss() {
			// bring the coupon and title back so animation could be played
			if(mainLyt!=null&&titleLyt!=null){
				// clearAnimation drops any leftover slide-out state before the slide-in starts.
				mainLyt.clearAnimation();
				titleLyt.clearAnimation();
				Animation mAnimLeftIn = AnimationUtils.loadAnimation(activity,R.anim.subview_left_in);
				mainLyt.startAnimation(mAnimLeftIn);
				titleLyt.setVisibility(View.VISIBLE);
				Animation mAnimTitleLeftIn = AnimationUtils.loadAnimation(activity,R.anim.title_left_in);
				titleLyt.startAnimation(mAnimTitleLeftIn);
			}
		}
		
	}
	/**
	 * Opens the map dialog for one coupon's coordinates, name and address, and hides the title
	 * while the main layout slides out. Both layouts must be set, or only the dialog appears.
	 */
	private class LocationListener implements View.OnClickListener{
		CouponInfo info;
		
		LocationListener(CouponInfo info){
			this.info=info;
		}

		@Override
		public void onClick(View v) {
			try {
				DestinationMapDialog mDestinationMapDialog = new DestinationMapDialog(activity);
				mDestinationMapDialog.setDismissListener(new UsrlistDismissListener());
				// The value 6 is passed through unchanged to DestinationMapDialog.showDialog.
				mDestinationMapDialog.showDialog(info.getLatitude(), info.getLongitude(),6,info.getPoiName(), info.getAdress());
				if(mainLyt!=null&&titleLyt!=null){
					Animation mAnimLeftOut = AnimationUtils.loadAnimation(activity,R.anim.subview_left_out);
					mainLyt.startAnimation(mAnimLeftOut);
					titleLyt.setVisibility(View.INVISIBLE);
					Animation mAnimTitleLeftOut = AnimationUtils.loadAnimation(activity,R.anim.title_left_out);
					titleLyt.startAnimation(mAnimTitleLeftOut);
				}
			} catch (Exception e) {
			}
		}
		
	}
	private class ObtainListener implements View.OnClickListener{
		int pos,couponId;
		
		ObtainListener(int pos,int couponId){
			this.pos=pos;
			this.couponId = couponId;
		}

		@Override
		public void onClick(View v) {
			// Each tap starts a fresh thread; nothing here stops repeated taps from sending
			// several requests.
			new Thread(new ObtainCouponRunnable(pos,couponId)).start();
		}
		
	}
	private class InviteListener implements View.OnClickListener{
		int pos;
		Dialog mDialog;
		
		InviteListener(int pos,Dialog mDialog){
			this.pos=pos;
			this.mDialog=mDialog;
		}

		@Override
		public void onClick(View v) {
			try {
				// Clearing the flag first lets the upcoming time result open a new invitation
				// dialog even if one was flagged before.
				invitatonDialogshowing=false;
				new Thread(new GetTimeRunnable(mData.get(pos))).start();
				if(mDialog!=null){
					mDialog.dismiss();
					// Nulling the field makes a second tap skip the dismiss call on this listener.
					mDialog=null;
				}
			} catch (Exception e) {
			}
		}
	
	}
	/**
	 * Only the close button is wired to this listener, so the default branch does nothing.
	 */
	private class ConponConditionsListener implements View.OnClickListener {
		private Dialog mDialog;
		ConponConditionsListener(Dialog mDialog){
			this.mDialog=mDialog;
		}
		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.dialog_conditions_title_right:
				if(mDialog!=null){
					mDialog.dismiss();
					mDialog=null;
				}
				break;
			default:
				break;
			}
		}
		
	}
	@SuppressLint("HandlerLeak")
	private class MyHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
				case MSG_SHOW_CONDITIONS:
					try {
						showConditions(msg.arg1,(JSONArray) msg.obj);
					} catch (Exception e) {
					}
					break;
				case MSG_OBTAIN_SUCCESSFULLY:
					try {
						MyToastUtil.showToast(activity,activity.getString(R.string.obtain_coupon_successfully),screenWidth);
						if(mRefreshCoupons!=null){
							mRefreshCoupons.refresh();
						}
					} catch (Exception e) {
					}
					break;
				case MSG_TOAST:
					MyToastUtil.showToast(activity,(String) msg.obj,screenWidth);
					break;
				case MSG_SHOW_PROGRESS:
					// Paired with the hide message or the success branch below, which closes it
					// with closeProgressWithMinInterval.
					mMyProgressDialog.showProgress(5000);
					break;
				case MSG_HIDE_PROGRESS:
					mMyProgressDialog.closeProgressWithMinInterval();
					break;
				case MSG_GETTIME_SUCCESSFULLY:
					try {
						CouponInfo info = (CouponInfo) msg.obj;
						// The invitation opens only if a time string is present, the progress
						// dialog is still showing and no invitation is flagged. Otherwise the
						// message is ignored and progress is left to MyProgressDialog.
						if(!time.isEmpty()&&mMyProgressDialog.isShowing()&&!invitatonDialogshowing){
							invitatonDialogshowing=true;
							LatLng destinationLatLng = new LatLng(info.getLatitude(),info.getLongitude());
							InvitationDialog dialog = new InvitationDialog(activity);
							// The place name and address are joined with a newline as one label.
							dialog.showDialog(time, destinationLatLng, info.getPoiName()+"\n"+info.getAdress(), info.getProvince(),info.getCity(),info.getDistrict());
							mMyProgressDialog.closeProgressWithMinInterval();
						}
					} catch (Exception e) {
					}
				default:
					break;
			}
		}
		
	}
	/**
	 * Caches a row's views after the first inflate so rebinding needs no findViewById calls.
	 * dashedLayout already holds its circles, so they are added only once per view.
	 */
	private class CouponHolder{
		TextView couponPoiTxt;
		TextView poiTypeTxt;
		TextView distanceTxt;
		TextView obtainCouponTxt;
		TextView couponTitleTxt;
		LinearLayout couponPoiLyt;
		LinearLayout dashedLayout;
		View endView;
	}
}
