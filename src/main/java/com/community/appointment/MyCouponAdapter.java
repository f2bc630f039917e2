/*
 * Turns a list of CouponInfo into coupon rows for a list view. Every row element is sized as a
 * fraction of the activity's screen width, and each row draws a column of dots. Tapping a row's
 * POI name or title opens a map dialog and slides the optional main and title layouts out, then
 * slides them back when the dialog is dismissed. Tapping the use button starts a background
 * request for the coupon's conditions, and MyHandler shows the result as a bottom dialog on the
 * handler's thread. That dialog's button starts a second request, guarded by useCouponRunning; on
 * success the handler calls the RefreshCoupons callback and dismisses the dialog.
 */
package com.community.appointment;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.community.dialog.AboutAppDialog.MySubViewDialogDismissListener;
import com.community.other.GetDataFromServer;
import com.my.other.MyAppSecurityUtil;
import com.my.other.MyDateUtil;
import com.my.other.MyNetWorkUtil;
import com.my.other.NumUtil;
import com.my.other.PressedButtonUtil;
import com.melvitro.memory.CommunityActivity;
import com.melvitro.memory.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyCouponAdapter extends BaseAdapter{

	/**
	 * Rows, click listeners and the handler all look coupons up in this list by position rather
	 * than holding the CouponInfo itself.
	 */
	private ArrayList<CouponInfo> mData;
	/**
	 * Both are optional; the slide animations in LocationListener and DialogDismissListener run
	 * only when both have been set.
	 */
	private RelativeLayout mainLyt = null, titleLyt = null;
	/**
	 * Copied once from the activity; every size in this adapter is a fraction of it, applied as
	 * pixels.
	 */
	private int screenWidth;
	private MyHandler myHandler;
	/**
	 * Holds the conditions dialog shown most recently; MSG_USE_COUPON dismisses it and clears the
	 * field.
	 */
	private Dialog useCouponConditionDialog;
	/**
	 * Set on the UI thread before a use request starts and cleared in that request's finally block
	 * on the worker thread, hence volatile.
	 */
	private volatile boolean useCouponRunning = false;
	private String mUserPhone;
	private CommunityActivity activity;
	/**
	 * The what codes that MyHandler switches on.
	 */
	private final int MSG_SHOW_CONDITIONS = 3, MSG_USE_COUPON = 4;
	/**
	 * Optional callback, invoked only after a use request returns the success status.
	 */
	private CouponDialog.RefreshCoupons mRefreshCoupons;
	
	public MyCouponAdapter(CommunityActivity activity, ArrayList<CouponInfo> mData){
		this.activity = activity;
		this.mData = mData;
		this.screenWidth = activity.screenWidth;
		this.mUserPhone = activity.mUserPhone;
		// The no-argument Handler binds to the constructing thread's Looper, so the adapter must
		// be built on a thread that has one; results are delivered there.
		myHandler = new MyHandler();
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
		// The position doubles as the id, so ids follow the list order rather than the coupon.
		return position;
	}

	@TargetApi(Build.VERSION_CODES.N)
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// If any step throws, the error is rethrown rather than a half-built or null row returned.
		try{
			CouponInfo info = mData.get(position);
			CouponHolder holder;
			// Sizing and the dot column are applied only when a row is newly inflated; a recycled
			// row keeps them and gets its holder back from the tag.
			if(convertView == null){
				holder = new CouponHolder();
				convertView = LayoutInflater.from(activity).inflate(R.layout.listview_item_my_coupon, null);
				
				//外层总布局的上下间距
				int totalLayoutMT = (int)(screenWidth * 0.038f), totalLayoutMB = (int)(screenWidth * 0.01f);
				
				RelativeLayout totalLayout = (RelativeLayout)convertView.findViewById(R.id.listvw_item_my_coupon_total_lyt);
				MarginLayoutParams totalLayoutParams = (MarginLayoutParams)totalLayout.getLayoutParams();
				totalLayoutParams.setMargins(0,totalLayoutMT,0,totalLayoutMB);
				totalLayout.setLayoutParams(totalLayoutParams);
				
				//卡券布局
				int layoutMW = (int)(screenWidth * 0.055f), layoutMH = (int)(screenWidth * 0.000f);
				int dashedCircleMH = (int)(screenWidth * 0.006f), dashedLayoutW = (int)(screenWidth * 0.017f);
				int circlrCount = 8;
				RelativeLayout layout = (RelativeLayout)convertView.findViewById(R.id.listvw_item_my_coupon_lyt);
				MarginLayoutParams layoutParams = (MarginLayoutParams)layout.getLayoutParams();
				layoutParams.setMargins(layoutMW, layoutMH, layoutMW, layoutMH);
				// With screenWidth 1080, dashedCircleMH = 6 and dashedLayoutW = 18, so the height
				// is 24 + (6*2 + 18) * 8 = 264 px.
				layoutParams.height = 24 + (dashedCircleMH * 2 + dashedLayoutW) * circlrCount;
				layout.setLayoutParams(layoutParams);
				
				holder.dashedLayout = (LinearLayout)totalLayout.findViewById(R.id.listvw_item_my_coupon_dashed_lyt);
				MarginLayoutParams dashedLayoutParams = (MarginLayoutParams)holder.dashedLayout.getLayoutParams();
				// The top margin is negative (with the same numbers 0 - 9 - 6 + 12 = -3 px), so
				// the dot column starts slightly above the layout; the right margin is 30% of the
				// screen width.
				dashedLayoutParams.setMargins(0, 0 - dashedLayoutW / 2 - dashedCircleMH + 12, (int)(screenWidth * 0.3f), 0);
				dashedLayoutParams.width = dashedLayoutW;
				holder.dashedLayout.setLayoutParams(dashedLayoutParams);
				
				// The circle diameter follows the side margin: at width 1080, layoutMW is 59 and
				// 59 * 1.6 = 94.4, truncated to 94 px.
				int circleL = (int)(layoutMW * 1.6f);
				ImageView circle1 = (ImageView)convertView.findViewById(R.id.listvw_item_my_coupon_circle1);
				MarginLayoutParams circle1Params = (MarginLayoutParams)circle1.getLayoutParams();
				circle1Params.width = circleL;
				circle1Params.height = circleL;
				circle1.setLayoutParams(circle1Params);
				ImageView circle2 = (ImageView)convertView.findViewById(R.id.listvw_item_my_coupon_circle2);
				MarginLayoutParams circle2Params = (MarginLayoutParams)circle2.getLayoutParams();
				circle2Params.width = circleL;
				circle2Params.height = circleL;
				circle2.setLayoutParams(circle2Params);
				
				
				//底部空白视图，仅最后一项显示
				holder.endView = convertView.findViewById(R.id.listvw_item_my_coupon_end_view);
				MarginLayoutParams endViewParams = (MarginLayoutParams)holder.endView.getLayoutParams();
				endViewParams.height = (int)(screenWidth * 0.35f);
				holder.endView.setLayoutParams(endViewParams);
				
				//POI text
				int txtPW = (int)(screenWidth * 0.07f), textGap1 = (int)(screenWidth * 0.01f),
						poiPadding = (int)(screenWidth * 0.02f);
				holder.couponPoiLyt = (LinearLayout)layout.findViewById(R.id.listvw_item_my_coupon_poi_name_lyt);
				
				holder.couponPoiTxt = (TextView)holder.couponPoiLyt.findViewById(R.id.listvw_item_my_coupon_poi_name);
				holder.couponPoiTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth * 0.033f);
				holder.couponPoiTxt.setPadding(txtPW,0,0,0);
				
				int poiTypeTxtPH = (int)(screenWidth * 0.007f),poiTypeTxtPW = (int)(screenWidth * 0.015f);
				holder.poiTypeTxt = (TextView)holder.couponPoiLyt.findViewById(R.id.listvw_item_my_coupon_poi_type);
				holder.poiTypeTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth * 0.028f);
				holder.poiTypeTxt.setPadding(poiTypeTxtPW,poiTypeTxtPH, poiTypeTxtPW, poiTypeTxtPH + 2);
				
				int distanceWL = (int)(screenWidth * 0.009f),distanceWR = (int)(screenWidth * 0.008f);
				holder.distanceTxt = (TextView)holder.couponPoiLyt.findViewById(R.id.listvw_item_my_coupon_poi_distance);
				holder.distanceTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth * 0.026f);
				holder.distanceTxt.setPadding(distanceWL,0, distanceWR, 0);
				
				
				//卡券标题文本
				holder.couponTitleTxt = (TextView)layout.findViewById(R.id.listvw_item_my_coupon_title);
				holder.couponTitleTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX,screenWidth * 0.037f);
				holder.couponTitleTxt.setPadding(txtPW, textGap1, 0, 0);
				
				//卡券截止日期文本
				holder.deadlineTxt = (TextView)layout.findViewById(R.id.listvw_item_my_coupon_deadline);
				holder.deadlineTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX,screenWidth * 0.028f);
				holder.deadlineTxt.setPadding(txtPW, 0, 0, 0);
				
				//使用按钮
				int obtainPW = (int)(screenWidth * 0.022f),obtainPH = (int)(screenWidth * 0.015f);
				holder.useCouponTxt = (TextView)layout.findViewById(R.id.listvw_item_my_coupon_use_btn);
				holder.useCouponTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX,screenWidth * 0.03f);
				MarginLayoutParams obtainCouponTxtParams = (MarginLayoutParams)holder.useCouponTxt.getLayoutParams();
				obtainCouponTxtParams.rightMargin = (int)(screenWidth * 0.07f);
				holder.useCouponTxt.setLayoutParams(obtainCouponTxtParams);
				holder.useCouponTxt.setPadding(obtainPW, obtainPH, obtainPW + 4, obtainPH + 4);
				holder.useCouponTxt.setAlpha(0.96f);
				
				//虚线的圆点
				for(int count = circlrCount + 1;count > 0;count --){
					// Adds circlrCount + 1 dots, one more than the height formula counts; at width
					// 1080 each takes 18 + 2*6 = 30 px, so nine take 270 px.
					holder.dashedLayout.addView(getCircle(dashedLayoutW,dashedCircleMH));
				};
				
				convertView.setTag(holder);
			}else{
				holder = (CouponHolder)convertView.getTag();
			}
			// Listeners are rebound on every call because a recycled row may now show a different
			// coupon.
			LocationListener mLocationListener = new LocationListener(info);
			holder.couponPoiTxt.setOnClickListener(mLocationListener);
			holder.couponTitleTxt.setOnClickListener(mLocationListener);
			
			holder.couponPoiTxt.setText(info.getPoiName());
			holder.couponTitleTxt.setText(info.getCouponTitle());
			holder.poiTypeTxt.setText(info.getpoiType());
			holder.distanceTxt.setText(NumUtil.formatDistance(info.getDistance()));
			
			// Captures the position, not the coupon; the coupon id is read from mData only when
			// the button is tapped.
			holder.useCouponTxt.setOnClickListener(new UseCouponListener(position));
			
			// The label, a non-breaking space and the formatted date in a grey font tag form HTML,
			// so the text is parsed rather than set raw.
			String deadlineStr = new StringBuilder(activity.getString(R.string.deadline)).append("&nbsp;<font color='#ffaaaaaa'>")
					.append(MyDateUtil.transferDateFormat3(activity, info.getDeadline())).append("</font>").toString();
			// The two-argument fromHtml exists only from API 24; older releases fall back to the
			// one-argument form.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
				holder.deadlineTxt.setText(Html.fromHtml(deadlineStr, Html.FROM_HTML_MODE_LEGACY));
			}else{
				holder.deadlineTxt.setText(Html.fromHtml(deadlineStr));
			}
			
			// The spacer shows only under the last item; the else branch hides it because a
			// recycled view may have been the last row before.
			if(position == mData.size() - 1){
				if(holder.endView.getVisibility() != View.VISIBLE)
					holder.endView.setVisibility(View.VISIBLE);
			}else{
				if(holder.endView.getVisibility() == View.VISIBLE)
					holder.endView.setVisibility(View.GONE);
			}
		}catch(Exception e){
			throw new RuntimeException(e);
		}
		return convertView;
	}
	
	/**
	 * Caches the views found at inflation so rebinding a recycled row skips findViewById.
	 */
	private class CouponHolder{
		TextView couponPoiTxt,couponTitleTxt,deadlineTxt,useCouponTxt,poiTypeTxt,distanceTxt;
		LinearLayout dashedLayout;
		View endView;
		LinearLayout couponPoiLyt;
	}
	
	public void setMainLyt(RelativeLayout mainLyt) {
		this.mainLyt = mainLyt;
	}

	public void setTitleLyt(RelativeLayout titleLyt) {
		this.titleLyt = titleLyt;
	}
	
	/**
	 * Bound to one coupon per getView call, so the map shows the coupon currently displayed in
	 * that row.
	 */
	private class LocationListener implements OnClickListener{

		CouponInfo info;
		LocationListener(CouponInfo info){
			this.info = info;
		}
		@Override
		public void onClick(View v) {
			try{
				DestinationMapDialog mDestinationMapDialog = new DestinationMapDialog(activity);
				mDestinationMapDialog.setDismissListener(new DialogDismissListener());
				// The dismiss listener set above undoes the slide-out that starts below once the
				// map dialog closes.
				mDestinationMapDialog.showDialog(info.getLatitude(), info.getLongitude(), 
						6,info.getPoiName(), info.getAdress());
				
				if(mainLyt != null && titleLyt != null){
					Animation mAnimLeftOut = AnimationUtils.loadAnimation(activity, R.anim.subview_left_out);
					mainLyt.startAnimation(mAnimLeftOut);
					titleLyt.setVisibility(View.INVISIBLE);
					Animation mAnimTitleLeftOut = AnimationUtils.loadAnimation(activity, R.anim.title_left_out);
					titleLyt.startAnimation(mAnimTitleLeftOut);
				}
			}catch(Exception e){
			}
		}
	}
	
	/**
	 * Reverses LocationListener's slide-out: clears any running animations, slides the main layout
	 * back in, and makes the title visible before animating it.
	 */
	private class DialogDismissListener implements MySubViewDialogDismissListener{
		
		@Override
		public void onDismiss() {
			if(mainLyt != null && titleLyt != null){
				mainLyt.clearAnimation();
				titleLyt.clearAnimation();
				
				Animation mAnimLeftIn = AnimationUtils.loadAnimation(activity, R.anim.subview_left_in);
				mainLyt.startAnimation(mAnimLeftIn);
				titleLyt.setVisibility(View.VISIBLE);
				Animation mAnimTitleLeftIn = AnimationUtils.loadAnimation(activity, R.anim.title_left_in);
				titleLyt.startAnimation(mAnimTitleLeftIn);
			}
		}
	}
	
	/**
	 * Runs on the handler's thread after GetUseConditionsRunnable succeeds, and uses pos to read
	 * the coupon from mData again for its description and deadline. Builds a bottom dialog with
	 * one row per condition and stores it in useCouponConditionDialog so MSG_USE_COUPON can
	 * dismiss it. An exception thrown before show(), such as a condition without a "desc" string,
	 * leaves no dialog shown.
	 */
	@TargetApi(Build.VERSION_CODES.N)
	private void showConditions(JSONArray conditionsList, int pos) {
		try{
			CouponInfo info = mData.get(pos);
			useCouponConditionDialog = new Dialog(activity,R.style.bottom_dialog);
			
			View mView = LayoutInflater.from(activity).inflate(R.layout.dialog_conditions, null,true);
			
			RelativeLayout titleLyt = (RelativeLayout) mView.findViewById(R.id.dialog_conditions_lyt_title_container);
			int titleTxtPW = (int)(screenWidth * 0.18f);
			TextView titleTxt = (TextView) titleLyt.findViewById(R.id.dialog_conditions_title_txt);
			titleTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth * 0.03f);
			titleTxt.setPadding(titleTxtPW, (int)(screenWidth * 0.06f), titleTxtPW, (int)(screenWidth * 0.01f));
			titleTxt.setLineSpacing(screenWidth * 0.006f, 1.0f);
			titleTxt.setText(info.getCouponDesc());
			
			TextView deadlineTxt = (TextView) titleLyt.findViewById(R.id.dialog_conditions_deadline_txt);
			deadlineTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth * 0.03f);
			// Unlike the list row, this deadline is plain text, with no space or HTML between the
			// label and the date.
			deadlineTxt.setText(new StringBuilder(activity.getString(R.string.deadline))
			.append(MyDateUtil.transferDateFormat3(activity, info.getDeadline())).toString());
			
			int closeBtnP = (int)(screenWidth * 0.032f);
			int closeBtnL = (int)(screenWidth * 0.115f);
			ImageButton closeBtn = (ImageButton)titleLyt.findViewById(R.id.dialog_conditions_title_right);
			MarginLayoutParams closeBtnParams = (MarginLayoutParams)closeBtn.getLayoutParams();
			closeBtnParams.height = closeBtnL;
			closeBtnParams.width = closeBtnL;
			closeBtn.setLayoutParams(closeBtnParams);
			closeBtn.setPadding(closeBtnP,closeBtnP,closeBtnP,closeBtnP);
			closeBtn.setImageDrawable(PressedButtonUtil.pressedButtonDrawableC(R.drawable.close_dialog,activity));
			
			int itemsContainerMT = (int)(screenWidth * 0.035f);
			int itemsContainerMB;
			// With an empty condition list the container gets no bottom margin, only the top one.
			if(conditionsList.length() == 0){
				itemsContainerMB = 0;
			}else{
				itemsContainerMB = (int)(screenWidth * 0.06f);
			}
			LinearLayout itemsContainer = (LinearLayout)mView.findViewById(R.id.dialog_conditions_lyt_main);
			MarginLayoutParams itemsContainerParams = (MarginLayoutParams)itemsContainer.getLayoutParams();
			itemsContainerParams.setMargins(0, itemsContainerMT, 0, itemsContainerMB);
			itemsContainer.setLayoutParams(itemsContainerParams);
			
			// Each condition inflates its own item view; every status icon uses the same drawable
			// whatever the condition says.
			for(int i = 0;i < conditionsList.length();i ++){
				JSONObject jo = conditionsList.getJSONObject(i);
				String desc = jo.getString("desc");
				int statusImgL = (int)(screenWidth * 0.05f),statusImgMR = (int)(screenWidth * 0.08f),txtPH = (int)(screenWidth * 0.04f),txtPL = (int)(screenWidth * 0.085f);
				
				View item = LayoutInflater.from(activity).inflate(R.layout.item_coupon_condition, null, true);
				TextView textView = (TextView)item.findViewById(R.id.item_coupon_condition_txt);
				MarginLayoutParams textViewParams = (MarginLayoutParams)textView.getLayoutParams();
				textViewParams.setMargins(txtPL, txtPH, 0, txtPH);
				textView.setLayoutParams(textViewParams);
				textView.setText(desc);
				textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth * 0.03f);
				textView.setLineSpacing(screenWidth * 0.006f, 1.0f);
				
				ImageView statusImg = (ImageView)item.findViewById(R.id.item_coupon_condition_status);
				MarginLayoutParams statusImgParams = (MarginLayoutParams)statusImg.getLayoutParams();
				statusImgParams.height = statusImgL;
				statusImgParams.width = statusImgL;
				statusImgParams.setMargins(0, 0, statusImgMR, 0);
				statusImg.setLayoutParams(statusImgParams);
				statusImg.setImageResource(R.drawable.meet_coupon_condition1);
				statusImg.setAlpha(1.0f);
				
				itemsContainer.addView(item);
			}
			
			TextView useCouponBtn = (TextView)mView.findViewById(R.id.dialog_conditions_btn);
			useCouponBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth * 0.032f);
			MarginLayoutParams useCouponBtnParams = (MarginLayoutParams)useCouponBtn.getLayoutParams();
			useCouponBtnParams.width = (int)(screenWidth * 0.80f);
			useCouponBtnParams.height = (int)(screenWidth * 0.11f);
			useCouponBtnParams.setMargins(0, 0, 0, (int)(screenWidth * 0.09f));
			useCouponBtn.setLayoutParams(useCouponBtnParams);
			
			useCouponBtn.setText(activity.getString(R.string.use_coupon_by_merchant));
			useCouponBtn.setVisibility(View.VISIBLE);
			useCouponBtn.setPadding(0, 0, 4, 4);
			useCouponBtn.setAlpha(0.9f);
			
			//dialog的一些设置
			useCouponConditionDialog.setContentView(mView);
			useCouponConditionDialog.setCanceledOnTouchOutside(true);
			useCouponConditionDialog.setCancelable(true);
			useCouponConditionDialog.show();
			
			//把弹出的窗体的宽度设为屏幕宽度
			Window window = useCouponConditionDialog.getWindow();
			LayoutParams windowParams = window.getAttributes();
			windowParams.width = screenWidth; //设定自适应屏幕
			windowParams.gravity = Gravity.BOTTOM;   //设置位置为底部
			window.setAttributes(windowParams);
			window.setWindowAnimations(R.style.dialogWindowAnim3); //dialog弹出动画
			
			// One listener serves both buttons and tells them apart by the clicked view's id.
			ConponConditionsListener listener = new ConponConditionsListener(useCouponConditionDialog,pos);
			closeBtn.setOnClickListener(listener);
			useCouponBtn.setOnClickListener(listener);
		}catch(Exception e){
		}
	}
	
	/**
	 * Starts the conditions fetch off the UI thread, passing pos on so the dialog can find the
	 * coupon again.
	 */
	private class UseCouponListener implements OnClickListener{
		
		int pos;
		UseCouponListener(int pos){
			this.pos = pos;
		}
		
		@Override
		public void onClick(View v) {
			new Thread(new GetUseConditionsRunnable(mData.get(pos).getCouponId(),pos)).start();
		}
	}
	
	/**
	 * Keeps its own reference to the dialog it controls, and pos to find the coupon to use.
	 */
	private class ConponConditionsListener implements OnClickListener{
		
		Dialog mDialog;
		int pos;
		ConponConditionsListener(Dialog mDialog,int pos){
			this.mDialog = mDialog;
			this.pos = pos;
		}

		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.dialog_conditions_title_right:
				if(mDialog != null){
					mDialog.dismiss();
					mDialog = null;
				}
				break;
			case R.id.dialog_conditions_btn:
				// Needs a network connection and no request in flight; the flag is set here on the
				// UI thread before the thread starts, so a quick second tap fails the check.
				if(MyNetWorkUtil.isNetworkAvailable(activity) && !useCouponRunning){
					useCouponRunning = true;
					new Thread(new UseCouponRunnable(mData.get(pos).getCouponId())).start();
				}
				break;
			}
		}
	}
	
	@SuppressLint("HandlerLeak")
	private class MyHandler extends Handler{
		@Override
		public void handleMessage(Message msg){
			super.handleMessage(msg);
			switch(msg.what){
			case MSG_SHOW_CONDITIONS:
				showConditions((JSONArray) msg.obj, msg.arg1);
				break;
			case MSG_USE_COUPON:
				try{
					// The coupon list is refreshed first, then the conditions dialog is dismissed
					// and its field cleared.
					if(mRefreshCoupons != null){
						mRefreshCoupons.refresh();
					}
					
					if(useCouponConditionDialog != null){
						useCouponConditionDialog.dismiss();
						useCouponConditionDialog = null;
					}
				}catch(Exception e){
				}
				break;
			}
		}
	}
	
	/**
	 * Fetches a coupon's use conditions on a worker thread and hands them with the row position to
	 * MyHandler.
	 */
	private class GetUseConditionsRunnable implements Runnable{
		
		int couponId, pos;
		GetUseConditionsRunnable(int couponId,int pos){
			this.couponId = couponId;
			this.pos = pos;
		}
		
		@Override
		public void run() {
			try{
				// The query carries the phone, a security key derived from the phone, flag=5 and
				// the coupon id; UseCouponRunnable builds the same query with flag=6.
				String url = new StringBuilder("https://coupon-server.example/memory/coupon")
					 			.append("?phone=").append(mUserPhone)
					 			.append("&security=").append(MyAppSecurityUtil.createSecurityKey(mUserPhone))
					 			.append("&flag=5").append("&id=").append(couponId).toString();
				//获取的是AES加密后的字符串
				String result = GetDataFromServer.getAesStringFromServer(url).trim();
				// The response must hold a "coupon" object; only status "5700" posts its
				// conditionList, and any other status or exception ends the thread with no dialog.
				JSONObject mJSONObjectAll = new JSONObject(result).getJSONObject("coupon");
				String status = mJSONObjectAll.getString("status");
				if("5700".equals(status)){
					Message message = new Message();
					message.what = MSG_SHOW_CONDITIONS;
					message.arg1 = pos;
					message.obj = mJSONObjectAll.getJSONArray("conditionList");
					myHandler.sendMessage(message);
				}
			}catch(Exception e){
			}
		}
	}
	
	/**
	 * Sends the use request for one coupon and signals MyHandler only on the success status.
	 */
	private class UseCouponRunnable implements Runnable{
		
		int couponId;
		UseCouponRunnable(int couponId){
			this.couponId = couponId;
		}
		
		@Override
		public void run() {
			try{
				String url = new StringBuilder("https://coupon-server.example/memory/coupon")
					 			.append("?phone=").append(mUserPhone)
					 			.append("&security=").append(MyAppSecurityUtil.createSecurityKey(mUserPhone))
					 			.append("&flag=6").append("&id=").append(couponId).toString();
				//获取的是AES加密后的字符串
				String result = GetDataFromServer.getAesStringFromServer(url).trim();
				// Only the status is read; a match posts MSG_USE_COUPON with no payload.
				String status = new JSONObject(result).getJSONObject("coupon").getString("status");
				if("5700".equals(status)){
					Message message = new Message();
					message.what = MSG_USE_COUPON;
					myHandler.sendMessage(message);
				}
			}catch(Exception e){
			}finally{
				// Cleared whatever the outcome, so the dialog's button can start another request
				// after a failure.
				useCouponRunning = false;
			}
		}
	}
	
	/**
	 * Builds one dot for the dashed column: a square circleL by circleL view with circleMH above
	 * and below, so each dot takes circleL + 2 * circleMH px of height.
	 */
	private View getCircle(int circleL, int circleMH){
		
		View circle = new View(activity);
		circle.setBackgroundResource(R.drawable.coupon_circle);
		
		LinearLayout.LayoutParams circleParams = new LinearLayout.LayoutParams(circleL,circleL);
		circleParams.setMargins(0, circleMH, 0, circleMH);
		circle.setLayoutParams(circleParams);
		
		return circle;
	}

	/**
	 * Set by the owner before use requests; while it is null a successful use only dismisses the
	 * dialog.
	 */
	public void setRefreshCoupons(CouponDialog.RefreshCoupons mRefreshCoupons) {
		this.mRefreshCoupons = mRefreshCoupons;
	}
}
