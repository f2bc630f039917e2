/*
 * Builds and shows a full-width dialog that lists the user's coupons, sized from the activity's
 * screen metrics and filled in the background. showDialog inflates and sizes the title bar, back
 * button, pull-to-refresh list and empty-state view, and gives the adapter one shared list before
 * getData starts a fetch thread. GetMyCouponsRunnable requests the coupon JSON, builds CouponInfo
 * entries with their straight-line distance from the given location, sorts them nearest first and
 * posts them to MyHandler, or posts a toast text on failure. MyHandler copies the result into the
 * shared list, notifies the adapter and switches between the list and the empty-state view.
 * Adapter refreshes rerun getData with the location captured when the dialog opened.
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
import android.view.WindowManager;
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

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyCouponDialog 
{
	// 父类activity信息
	private CommunityActivity mActivity = null;
	// 屏幕宽
	private int screenWidth = 0;
	// 屏幕高
	private int screenHeight = 0;
	// 窗口监听
	private AboutAppDialog.MySubViewDialogDismissListener mDismissListener = null;
	// 自定义窗口主界面
	private RelativeLayout mainLyt = null;
	// 自定义内部标题界面
	private RelativeLayout innerTitleLyt = null;
	// 滚动条
	private PullRefreshLinearLayout mPullLyt = null;
	// 用户账号【手机号】
	private String mUserPhone = "";
	// 列表适配器
	private MyCouponAdapter mLstVwAdapter = null;
	// 列表数据
	private volatile ArrayList<CouponInfo> mData = null;
	// Handler提示信息
	private final int MSG_TOAST = 1;
	// Handler刷新列表
	private final int MSG_REFRESH = 2;
	// 自定义线程Handler
	private MyHandler myHandler = null;
	// 无当前类别优惠券布局
	private LinearLayout noCouponLyt = null;
	// 标题高度
	private int titleH = 0;
	
	MyCouponDialog(CommunityActivity activity)
	{
		mActivity = activity;
		screenWidth = mActivity.screenWidth;
		screenHeight = mActivity.screenHeight;
		mUserPhone = mActivity.mUserPhone;
		titleH = mActivity.titleH;
		// A Handler built with no Looper argument binds to the Looper of the constructing thread,
		// so this class must be constructed on the UI thread for handleMessage to touch views.
		myHandler = new MyHandler();
	}
	
	/**
	 * 描述：弹出优惠券窗口
	 * */
	public void showDialog(final AMapLocation mAMapLocation)
	{
		try
		{
			// The global flag stops a second dialog from opening while one is being shown; when it
			// is already set, the call does nothing at all.
			if(!MyApplication.isShowingDialog)
			{
				MyApplication.isShowingDialog = true;
				// 自定义对话框布局
				View mView = LayoutInflater.from(mActivity).inflate(R.layout.dialog_my_coupon_list, null, 
						true);
				
				// 自定义标题
				RelativeLayout titleLyt = (RelativeLayout)mView.findViewById(R.id.dialog_my_coupon_title_container);
				ViewGroup.MarginLayoutParams titleLytParams = (ViewGroup.MarginLayoutParams)titleLyt.getLayoutParams();
				titleLytParams.height = titleH;
				titleLyt.setLayoutParams(titleLytParams);
				innerTitleLyt = (RelativeLayout)titleLyt.findViewById(R.id.dialog_my_coupon_title_lyt);
				// 返回按钮边距
				int mBackPadding = (int)(screenWidth*0.03f);
				int mImgBtnBackW = (int)(screenWidth*0.097f);
				ImageButton mImgBtnBack = (ImageButton)innerTitleLyt.findViewById(R.id.dialog_my_coupon_title_back_btn);
				ViewGroup.MarginLayoutParams mImgBtnBackParams = (ViewGroup.MarginLayoutParams)mImgBtnBack
						.getLayoutParams();
				 mImgBtnBackParams.width = mImgBtnBackW;
				 mImgBtnBack.setLayoutParams(mImgBtnBackParams);
				mImgBtnBack.setImageDrawable(PressedButtonUtil.pressedButtonDrawableC(R.drawable.community_back, 
						mActivity));
				mImgBtnBack.setPadding(mBackPadding, 0, mBackPadding/2, 0);
				TextView mTxtTitle = (TextView)innerTitleLyt.findViewById(R.id.dialog_my_coupon_title_txt);
				// Text size is in raw pixels, 3.7% of width, so 1080 px gives about 40 px.
				mTxtTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth*0.037f);
				
				// 主界面
				mainLyt = (RelativeLayout)mView.findViewById(R.id.dialog_my_coupon_lyt_main);
				// 滚动条
				mPullLyt = (PullRefreshLinearLayout)mainLyt.findViewById(R.id.dialog_my_coupon_scroll);
				int addHeightForLongPhone = (int) (screenWidth * 0.15f);
				// The list is taller than the area under the title by 15% of the width: with
				// height 1920, titleH 150 and width 1080 this is 1920 - 150 + 162 = 1932 px.
				int mListViewH = screenHeight - titleH + addHeightForLongPhone;
				mPullLyt.setHeadMode(3, 
						screenWidth, mListViewH);
				// The adapter keeps this same list object. The handler fills it from the worker
				// thread's result and then notifies the adapter.
				mData = new ArrayList<CouponInfo>();
				// 优惠券列表适配器
				mLstVwAdapter = new MyCouponAdapter(mActivity, mData);
				// 数据刷新
				mLstVwAdapter.setRefreshCoupons(new MyRefreshCoupons(mAMapLocation));
				mLstVwAdapter.setMainLyt(mainLyt);
				mLstVwAdapter.setTitleLyt(innerTitleLyt);
				ListView mListView = (ListView)mPullLyt.findViewById(R.id.dialog_my_coupon_listview);
				mListView.setAdapter(mLstVwAdapter);
				mListView.setDividerHeight(0);
				// 无优惠券布局
				noCouponLyt = (LinearLayout)mainLyt.findViewById(R.id.dialog_my_coupon_no_coupon_lyt);
				// The empty-state icon is square at 15% of width, 162 px on a 1080 px screen.
				int noCouponImgL = (int)(screenWidth*0.15f);
				ImageView noCouponImg = (ImageView)noCouponLyt.findViewById(R.id.dialog_my_coupon_no_coupon_imgvw);
				ViewGroup.MarginLayoutParams noCouponImgParams = (ViewGroup.MarginLayoutParams)noCouponImg.getLayoutParams();
				noCouponImgParams.width = noCouponImgL;
				noCouponImgParams.height = noCouponImgL;
				noCouponImg.setLayoutParams(noCouponImgParams);
				noCouponImg.setAlpha(0.8f);
				TextView noCouponTxt = (TextView)noCouponLyt.findViewById(R.id.dialog_my_coupon_no_coupon_txt);
				noCouponTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth*0.033f);
				noCouponTxt.setPadding(0, 0, 0, (int)(screenWidth*0.05f));
				// The fetch starts only after mData, the adapter, noCouponLyt and mPullLyt are
				// assigned, because MyHandler reads all of them when the result arrives; moving
				// this call earlier could hit null fields.
				getData(mAMapLocation);
				// 弹出优惠券列表窗口
				Animation mAnimRightIn = AnimationUtils.loadAnimation(mActivity, 
						R.anim.subview_right_in);
				// The slide-in starts 88 ms late and decelerates with the shared ViewAnimUtil
				// factor.
				mAnimRightIn.setStartOffset(88);
				mAnimRightIn.setInterpolator(new DecelerateInterpolator(ViewAnimUtil.ANIM_FACTOR));
				mView.startAnimation(mAnimRightIn);
				ViewAnimUtil.subShowTitleAnim(innerTitleLyt);
			    
			    // 自定义Dialog对象
				Dialog mDialog = new Dialog(mActivity, R.style.subview_dialog);
				mDialog.setContentView(mView);
				// Back key, outside tap and the back button all end in dismiss, so
				// MyDismissListener runs on every close path.
				mDialog.setCanceledOnTouchOutside(true);
				mDialog.setCancelable(true);
				// 对话框的取消事件监听
				mDialog.setOnDismissListener(new MyDismissListener());
				mDialog.show();
				// 设置对话框窗口宽高
				Window w = mDialog.getWindow();
				WindowManager.LayoutParams lp = w.getAttributes();
				// The window spans the full screen width and the parent's height, set after show()
				// from the live window attributes.
				lp.width = screenWidth;
				lp.height = WindowManager.LayoutParams.MATCH_PARENT;
				w.setAttributes(lp);
				w.setWindowAnimations(R.style.dialogWindowAnim5); 
				// 设置点击监听
				mImgBtnBack.setOnClickListener(new MyBackListener(mDialog));
				// On success the flag is not cleared here; MyApplication.SetShowDialogFlagTimeTask
				// is queued to run 333 ms later instead.
				MyApplication.SHOW_DIALOG_FLAG_TIMER.schedule(new MyApplication.SetShowDialogFlagTimeTask(), 333);
			}
		}
		catch(Exception e)
		{
			// Resetting the flag on any setup error lets a later call try to open the dialog
			// again.
			MyApplication.isShowingDialog = false;
		}
	}
	 
	/**
	 * 描述：设置窗口取消监听
	 * */
	public void setDismissListener(AboutAppDialog.MySubViewDialogDismissListener l)
	{
		// The listener is read only at dismiss time, so it may be set before or after showDialog.
		mDismissListener = l;
	}
	
	/**
	 * 描述：返回按钮监听
	 * */
	private class MyBackListener implements View.OnClickListener
	{
		// Dialog对象
	    Dialog mDialog = null;
	    
	    MyBackListener(Dialog d)
	    {
	    	mDialog = d;
	    }
	    
		@Override
		public void onClick(View v)
		{
			// The reference is dropped after the first dismiss, so repeated taps do nothing
			// further.
			if(mDialog!=null)
			{
				mDialog.dismiss();
				mDialog = null;
			}
		}
	}
	
	/**
	 * 描述：自定义监听程序
	 * */
	private class MyOnClickListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			v.getId();
		}
	}
	
	/**
	 * 描述：获取我的优惠券数据
	 * */
	private void getData(AMapLocation mAMapLocation)
	{
		// Each call starts a new thread, so refreshes can overlap; each one builds its own list
		// and the handler copies it into the shared list.
		new Thread(new GetMyCouponsRunnable(mAMapLocation.getLatitude(), mAMapLocation.getLongitude())).start();
	}
	
	/**
	 * 描述：获取我的优惠券线程
	 * */
	private class GetMyCouponsRunnable implements Runnable
	{
		
		/**
		 * The coordinates are copied as plain doubles when the task is created, so the worker
		 * thread never reads the AMapLocation object.
		 */
		GetMyCouponsRunnable(double latitude,double longitude)
		{
			this.myLatitude = latitude;
			this.myLongitude = longitude;
		}
	@Override
	public void run()
	{
		//添加安全信息
		try
		{
			// 待请求URL
			String requestUrl = "https://app-server.example/memory/coupon?phone=" + mUserPhone +
					"&security=" + MyAppSecurityUtil.createSecurityKey(mUserPhone) + "&flag=4";
			// 发送请求
			String result = GetDataFromServer.getAesStringFromServer(requestUrl).trim();
			JSONObject mJSONObjectAll = new JSONObject(result);
			// A response without a "coupon" object throws here and ends in the catch branch below.
			JSONObject mJSONObject = (JSONObject)mJSONObjectAll.get("coupon");
			// Status "5700" carries the list. Any other status is shown as a toast with the code
			// appended. Parse or network errors are shown as a toast without a code.
			String status = mJSONObject.getString("status");
			
			// 有优惠券
			if("5700".equals(status))
			{
				// 清除数据
				ArrayList<CouponInfo> newData = new ArrayList<CouponInfo>();
				// 优惠券数据
				JSONArray data = (JSONArray)mJSONObject.get("couponList");
				// Every key read below is required; one missing or mistyped field throws, so no
				// partial list is posted. Distance is the float metre result cast to int, which
				// truncates, so 1234.9 becomes 1234.
				for(int i=0;i<data.length();i++)
				{
					// 优惠券json对象
					JSONObject jo = data.getJSONObject(i);
					// 优惠券id
					int couponId = jo.getInt("couponId");
					// 优惠券行商店名称
					String poiName = jo.getString("poiName");
					// 优惠券标题
					String couponTitle = jo.getString("couponTitle");
					// 纬度
					double latitude = jo.getDouble("latitude");
					// 经度
					double longitude = jo.getDouble("longitude");
					// 计算距离
					int distance = (int)AMapUtils.calculateLineDistance(new LatLng(latitude,longitude),
							new LatLng(myLatitude,myLongitude));
					// 商圈类型
					String poiType = jo.getString("poiType");
					// 地址
					String adress = jo.getString("poiAddress");
					// 省
					String province = jo.getString("province");
					// 市
					String city = jo.getString("city");
					// 区县
					String district = jo.getString("district");
					// 优惠券失效时间
					String deadLine = jo.getString("couponDeadLine");
					// 优惠券描述
					String couponDesc = jo.getString("couponDesc");
					// 优惠券实例
					CouponInfo couponInfo = new CouponInfo(couponId, poiName, couponTitle, 
							latitude, longitude, distance, poiType, adress, province, city, district);
					// 优惠券描述
					couponInfo.setCouponDesc(couponDesc);
					// 优惠券失效时间
					couponInfo.setDeadline(deadLine);
					// 存入优惠券信息列表
					newData.add(couponInfo);
				}
				// 排序
				Collections.sort(newData, new SortCouponByDistance());
				// 刷新列表
				Message message = new Message();
				// The worker hands over its own list and never touches mData, so the shared list
				// changes only on the handler's thread.
				message.what = MSG_REFRESH;
				message.obj = newData;
				myHandler.sendMessage(message);
			}
			else
			{
				Message message = new Message();
				message.what = MSG_TOAST;
				// 告诉用户获取数据失败
				String mGetCouponFailedTxt = mActivity.getString(R.string.get_coupon_failed);
				// The status is appended directly after the failure text, with no separator.
				message.obj = mGetCouponFailedTxt+status;
				myHandler.sendMessage(message);
			}
		}
		catch(Exception e)
		{
			Message message = new Message();
			message.what = MSG_TOAST;
			message.obj = mActivity.getString(R.string.get_coupon_failed);
			myHandler.sendMessage(message);
		}
	}
	// 当前定位【纬度】
	private double myLatitude = 0;
	// 当前定位【经度】
	private double myLongitude = 0;
	}
	
	/**
	 * 描述：刷新优惠券接口
	 * */
	private class MyRefreshCoupons implements CouponDialog.RefreshCoupons
	{
		AMapLocation mAMapLocation;
		
		MyRefreshCoupons(AMapLocation mAMapLocation)
		{
			this.mAMapLocation = mAMapLocation;
		}
		
		@Override
		public void refresh()
		{
			// Each refresh starts a separate fetch thread.
			getData(mAMapLocation);
		}	
	}
	
	/**
	 * 描述：关闭界面监听
	 * */
	private class MyDismissListener implements DialogInterface.OnDismissListener
	{
		@Override
		public void onDismiss(DialogInterface dialog)
		{
			// The outside listener is told first, then the title hide animation runs on
			// innerTitleLyt.
			if(mDismissListener!=null)
			{
				mDismissListener.onDismiss();
			}
			// 主界面标题消失动画
			ViewAnimUtil.mainHideTitleIcon(innerTitleLyt);
		}
		
	}
	
	/**
	 * 描述：按照距离对优惠券排序
	 * */
	private class SortCouponByDistance implements Comparator<CouponInfo>
	{
		@Override
		public int compare(CouponInfo o1, CouponInfo o2)
		{
			// The sign of the difference orders entries nearest first: 300 m against 1200 m gives
			// -900, so the result is -1.
			float r = o1.getDistance()-o2.getDistance();
			return r>0?1:(r<0)?-1:0;
		}
	}
	
	@SuppressLint("HandlerLeak")
	private class MyHandler extends Handler 
	{
		@Override
        public void handleMessage(Message msg) 
		{
            super.handleMessage(msg);
            // Runs on the Looper thread the handler was built on; any message code other than the
            // two handled is ignored.
            switch(msg.what)
            {
            case MSG_TOAST:
            	MyToastUtil.showToast(mActivity, (String)msg.obj, screenWidth);
            	break;
            case MSG_REFRESH:
            	try
            	{
            		// The contents are replaced in place on the list object the adapter holds, and
            		// notifyDataSetChanged must follow so the ListView redraws from it.
            		mData.clear();
            		mData.addAll((ArrayList<CouponInfo>)msg.obj);
            		mLstVwAdapter.notifyDataSetChanged();
            		// The 358 ms fade runs only when the view being shown was not already visible,
            		// so repeated refreshes that keep the same state do not flash.
            		AlphaAnimation alphaAnim = new AlphaAnimation(0,1);
            		alphaAnim.setDuration(358);
            		if(mData.isEmpty())
            		{
            			// 无优惠券提示界面
            			if(noCouponLyt.getVisibility()!=View.VISIBLE)
                		{
                			noCouponLyt.startAnimation(alphaAnim);
                		}
                		noCouponLyt.setVisibility(View.VISIBLE);
                		// INVISIBLE, not GONE, keeps the hidden view's space in the layout.
                		mPullLyt.setVisibility(View.INVISIBLE);
            		}
            		else
            		{
            			noCouponLyt.setVisibility(View.INVISIBLE);
                		if(mPullLyt.getVisibility()!=View.VISIBLE)
                		{
                			mPullLyt.startAnimation(alphaAnim);
                		}
                		mPullLyt.setVisibility(View.VISIBLE);
            		}
            	}
            	catch(Exception e)
            	{
            		
            	}
            	break;
            }
       }
	}
	

}
