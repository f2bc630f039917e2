/*
 * Builds a full-screen dialog that lists another user's or the current user's saved places,
 * fetched from a server on a background thread. showDialog sizes the inflated layout from the
 * activity's screen metrics, sets up the window, and starts a thread that runs getWishInfo.
 * getWishInfo parses the JSON reply into MyPoiItem objects and posts them to MyHandler. handleMy
 * then swaps the adapter data, switches between the list and the empty-state layout, and calls
 * showDialogAnim, so the dialog only appears after a refresh message arrives.
 * MyApplication.isShowingDialog blocks a second showDialog call, and a timer task is scheduled 333
 * ms after each attempt.
 */
package com.community.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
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
import com.amap.api.services.core.LatLonPoint;
import com.community.appointment.CreateActivity;
import com.community.appointment.MyPoiItem;
import com.community.appointment.NearGoodShopAdapter;
import com.community.appointment.SubviewAppointmentMap.PoiItemListener;
import com.community.dialog.AboutAppDialog.MySubViewDialogDismissListener;
import com.community.other.GetDataFromServer;
import com.my.control.PullRefreshLinearLayout;
import com.my.other.MyAppSecurityUtil;
import com.my.other.MyOnScrollBufferAnimListener;
import com.my.other.MyToastUtil;
import com.my.other.PhoneSystemUtil;
import com.my.other.PressedButtonUtil;
import com.my.other.ViewAnimUtil;
import com.melvitro.memory.CommunityActivity;
import com.melvitro.memory.CommunityActivity.LeftOutListener;
import com.melvitro.memory.MyApplication;
import com.melvitro.memory.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 展示种草列表
 */
public class WishListDialog {
	
	/**
	 * Created in showDialog and null before it, which showDialogAnim checks before showing.
	 */
	private Dialog mDialog;
	private View mView;
	
	/**
	 * Holds the dialog weakly so the worker thread does not keep it reachable; if it has been
	 * collected, run does nothing.
	 */
	private static class GeiWishInfoRunnable implements Runnable{
		private WeakReference<WishListDialog> reference;
		GeiWishInfoRunnable(WishListDialog d){
			this.reference = new WeakReference<WishListDialog>(d);
		}
		@Override
		public void run() {
			final WishListDialog d = this.reference.get();
			if(d != null){
				d.getWishInfo();
			}
		}
	}
	private LeftOutListener mLeftOutListener = null;

	
	/*是否已经显示出来了*/
	private boolean dialogShowed = false;
	/**
	 * Notified from MyDismissListener whenever the dialog is dismissed, by back button, outside
	 * touch or cancel.
	 */
	private MySubViewDialogDismissListener mDismissListener = null;
	
	/**
	 * The same list instance is handed to the adapter, so it is only changed in place (clear and
	 * addAll) on the handler thread, never replaced.
	 */
	private ArrayList<MyPoiItem> mListVwData;
	private ImageButton loadingImgVw;
	private NearGoodShopAdapter mLstVwAdapter;
	private PullRefreshLinearLayout mPullLyt;
	private CommunityActivity mActivity;
	
	private RelativeLayout innerTitleLyt;
	/**
	 * Message codes handled by handleMy; MSG_REFRESH carries an ArrayList of MyPoiItem and
	 * MSG_TOAST carries a String.
	 */
	private final int MSG_REFRESH = 1;
	private final int MSG_TOAST = 2;
	/**
	 * Status bar height, added to the title height on Lollipop and later, where the content is
	 * drawn under the status bar.
	 */
	private int titleMarginTop;
	private int titleH;
	
	private MyHandler myHandler;
	/**
	 * A no-argument Handler binds to the looper of the constructing thread, so WishListDialog must
	 * be built on the UI thread for handleMy to touch views safely.
	 */
	private static class MyHandler extends Handler{
		private WeakReference<WishListDialog> reference;
		MyHandler(WishListDialog d){
			this.reference = new WeakReference<WishListDialog>(d);
		}
		@Override
		public void handleMessage(Message msg){
			super.handleMessage(msg);
			final WishListDialog d = this.reference.get();
			if(d != null){
				d.handleMy(msg);
			}
		}
	}
	
	private int screenWidth;
	private int screenHeight;
	private String myPhone;
	private String myEncodedPhone;
	/**
	 * Encoded phone of the user whose list is shown, compared with myEncodedPhone to pick the
	 * title and to allow refresh.
	 */
	private String objEncodedPhone;
	
	private LinearLayout noContentLyt;
	private ImageView noContentImg;
	private TextView noContentTxt;
	
	/**
	 * 构造函数
	 */
	public WishListDialog(CommunityActivity activity) {
		// Screen metrics and user identity are copied once here, so later changes in the
		// activity's fields are not seen by this dialog.
		mActivity = activity;
		this.screenWidth = activity.screenWidth;
		titleH = activity.titleH;
		this.screenHeight = activity.screenHeight;
		titleMarginTop = mActivity.titleMarginTop;
		this.myPhone = activity.mUserPhone;
		this.myEncodedPhone = activity.encodedPhone;
		navigationBarH = activity.navigationBarH;
		myHandler = new MyHandler(this);
	}
	
	private int navigationBarH;
	public void showDialog(String objPhone,String sex) {
		// If another dialog already holds the global flag, the call is ignored entirely and no
		// timer task is scheduled.
		if(!MyApplication.isShowingDialog){
			MyApplication.isShowingDialog = true;
			try {
				// Both phones are compared in encoded form, so the title choice and refresh check
				// work without the raw target phone.
				objEncodedPhone = MyAppSecurityUtil.encodePhone(objPhone);
				mView = LayoutInflater.from(mActivity).inflate(R.layout.dialog_wish_list, null,true);
				// 【View】 整个dialog版面
				RelativeLayout titleLyt = (RelativeLayout)mView.findViewById(R.id.commty_dialog_wish_list_lyt_title_container);
				MarginLayoutParams titleLytParams = (MarginLayoutParams)titleLyt.getLayoutParams();
				titleLytParams.height = titleH;
				titleLyt.setLayoutParams(titleLytParams);
				innerTitleLyt = (RelativeLayout)titleLyt.findViewById(R.id.commty_dialog_wish_list_lyt_title);
				// All sizes scale with screen width, e.g. width 1080 gives padding 32 (32.4
				// truncated) and a back button 104 wide (104.76 truncated).
				int mBackPadding  		= (int)(screenWidth*0.03f);
				int mImgBtnBackW 		= (int)(screenWidth*0.097f);
				ImageButton mImgBtnBack		= (ImageButton)innerTitleLyt.findViewById(R.id.commty_dialog_wish_list_title_back);
				MarginLayoutParams mImgBtnBackParams 		=(MarginLayoutParams) mImgBtnBack.getLayoutParams();
				mImgBtnBackParams.width = mImgBtnBackW;
				mImgBtnBack.setLayoutParams(mImgBtnBackParams);
				mImgBtnBack.setImageDrawable(PressedButtonUtil.pressedButtonDrawableC(R.drawable.community_back, mActivity));
				mImgBtnBack.setPadding(mBackPadding, 0, mBackPadding/2, 0);
				TextView  mTxtTitle	= (TextView)innerTitleLyt.findViewById(R.id.commty_dialog_wish_list_title_txt);
				mTxtTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth*0.037f);
				mTxtTitle.setVisibility(View.GONE);
				if(myEncodedPhone.equals(objEncodedPhone)){
					mTxtTitle.setText("我的种草");
				}else{
					// Sex "1" and "2" pick the gendered title; any other value, including null,
					// falls back to the neutral one.
					if("1".equals(sex)){
						mTxtTitle.setText("他的种草");
					}else if("2".equals(sex)){
						mTxtTitle.setText("她的种草");
					}else{
						mTxtTitle.setText("TA的种草");
					}
				}
				int mImgBtnBkMR = (int)(screenWidth*0.02f);
				// The right button is square at 70% of the back button width, e.g. 104 × 0.7 =
				// 72.8, stored as 72.
				int titleRightButtonL = (int)(mImgBtnBackW*0.7f);
				loadingImgVw = (ImageButton)innerTitleLyt.findViewById(R.id.commty_dialog_wish_list_title_right); 
				MarginLayoutParams titleRightButtonParams = (MarginLayoutParams)loadingImgVw.getLayoutParams();
				titleRightButtonParams.width = titleRightButtonL;
				titleRightButtonParams.height = titleRightButtonL;
				titleRightButtonParams.setMargins(0, 0, mImgBtnBkMR, 0);
				loadingImgVw.setLayoutParams(titleRightButtonParams);
				
				
				RelativeLayout mainLyt		= (RelativeLayout)mView.findViewById(R.id.commty_dialog_wish_list_lyt_main);
				// When the helper reports it is needed, the main area is lifted by the navigation
				// bar height so the list is not hidden under it.
				if(PhoneSystemUtil.needFillBottomLyt(mActivity, screenWidth)){
					MarginLayoutParams mainLytParams 	=(MarginLayoutParams) mainLyt.getLayoutParams();
					mainLytParams.bottomMargin = mActivity.navigationBarH;
					mainLyt.setLayoutParams(mainLytParams);
				}
				
				noContentLyt		= (LinearLayout)mainLyt.findViewById(R.id.commty_dialog_wish_list_no_user_lyt);
					int noUserImgL = (int)(screenWidth*0.35f);
					int noUserImgMB = (int)(screenWidth*0.012f);
					noContentImg					= (ImageView)noContentLyt.findViewById(R.id.commty_dialog_wish_list_no_user_imgvw);
						MarginLayoutParams noContentImgParams 		=(MarginLayoutParams) noContentImg.getLayoutParams();
						noContentImgParams.width = noUserImgL;
						// Keeps a 600:350 aspect ratio, e.g. width 1080 gives 378 wide and
						// 378×350/600 = 220 high after integer division.
						noContentImgParams.height = (noUserImgL*350/600);
						noContentImgParams.bottomMargin = noUserImgMB;
						noContentImg.setLayoutParams(noContentImgParams);
						noContentImg.setAlpha(0.75f);
					noContentTxt					= (TextView)noContentLyt.findViewById(R.id.commty_dialog_wish_list_no_user_txt);
					noContentTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth*0.033f);
					noContentTxt.setPadding(0, (int)(screenWidth*0.02f), 0, 0);
					noContentTxt.setText("还没有种草的地方呢");
					

				mPullLyt		= (PullRefreshLinearLayout)mainLyt.findViewById(R.id.commty_dialog_wish_list_scroll);
				//使listview额外增高屏幕宽度的0.15倍
				int addHeightForLongPhone = (int)(screenWidth*0.15f);
				// Example: height 2340, titleH 160 and width 1080 give 162 extra, so the list area
				// is 2340 − 160 + 162 = 2342.
				int mListViewH = screenHeight-titleH+addHeightForLongPhone;
				mPullLyt.setHeadMode(3, screenWidth,mListViewH);
				mListVwData = new ArrayList<MyPoiItem>();
				// The adapter reads mListVwData directly, which is why handleMy refreshes it with
				// notifyDataSetChanged instead of a new adapter.
				mLstVwAdapter = new NearGoodShopAdapter(mActivity, mListVwData);
				mLstVwAdapter.setPoiItemListener(new MyPoiItemListener());
				ListView mListView= (ListView)mPullLyt.findViewById(R.id.commty_dialog_wish_list_listview);
				mListView.setAdapter(mLstVwAdapter);
				mListView.setDividerHeight(0);
				mListView.setOnScrollListener(new MyOnScrollBufferAnimListener(mPullLyt));
				

				// Cancelable and closable by outside touch; every dismiss path runs
				// MyDismissListener.
				mDialog = new Dialog(mActivity, R.style.subview_dialog);
				mDialog.setContentView(mView);
				mDialog.setCanceledOnTouchOutside(true);
				mDialog.setCancelable(true);
				mDialog.setOnDismissListener(new MyDismissListener());

				Window w = mDialog.getWindow();
				LayoutParams lp = w.getAttributes();
				// Width is fixed to the stored screen width while height fills the parent, giving
				// a full-screen sub-view.
				lp.width = screenWidth;
				lp.height = LayoutParams.MATCH_PARENT;
				w.setAttributes(lp);

				// 设置 动画效果
				w.setWindowAnimations(R.style.dialogWindowAnim5);
				
				try{
					// On Lollipop and later the status bar is transparent and the layout extends
					// beneath it, so the title container grows by titleMarginTop and the inner
					// title is pushed down by the same amount to stay below the bar. Any exception
					// here is swallowed and the title keeps its plain height.
					if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
		
						//透明状态栏
						w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS); 
						w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS); 						
						//内容延伸到状态栏下方，状态栏使用浅色模式
						View decorView = w.getDecorView();
							int option = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
								| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
								| View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
						decorView.setSystemUiVisibility(option);
						w.setStatusBarColor(Color.TRANSPARENT);
						titleLytParams = (MarginLayoutParams)titleLyt.getLayoutParams();
						titleLytParams.height = titleH+titleMarginTop;
						titleLyt.setLayoutParams(titleLytParams);
						MarginLayoutParams innerTitleLytParams = (MarginLayoutParams)innerTitleLyt.getLayoutParams();
						innerTitleLytParams.topMargin = titleMarginTop;
						innerTitleLyt.setLayoutParams(innerTitleLytParams);
					}
				}catch(Exception e){
				}

				mImgBtnBack.setOnClickListener(new MyBackListener(mDialog));
				// The fetch starts last, after the adapter and the empty-state views exist,
				// because handleMy uses them when the result arrives.
				getWishListInfoData();

			} catch (Exception e) {}
			MyApplication.SHOW_DIALOG_FLAG_TIMER.schedule(
					new MyApplication.SetShowDialogFlagTimeTask(),333);
		}
	}
	
	/**
	 * 告诉Dialog是否已经显示，在dialogShowed变量为false时，才会去显示Dialog
	 */
	public void setDialogShowed(boolean dialogShowed){
		// showDialogAnim only shows the dialog while this is false, so passing false lets a later
		// refresh show it again.
		this.dialogShowed = dialogShowed;
	}
	
	/**
	 * 设置显示时调用的左移动画监听
	 */
	public void setLeftOutListener(LeftOutListener mLeftOutListener){
		this.mLeftOutListener = mLeftOutListener;
	}
	
	/**
	 * 显示出这个dialog，标题，按钮，等等，及其相应的背景效果等等
	 */
	private void showDialogAnim() {
		try{
			// Checking isShowing and dialogShowed means later refresh messages only update the
			// list and do not replay the show animation.
			if (mDialog != null && !mDialog.isShowing()){
				if(!dialogShowed){
					dialogShowed = true;
					mDialog.show();
					
					Animation mAnimRightIn = AnimationUtils.loadAnimation(mActivity, R.anim.subview_right_in);
					mAnimRightIn.setInterpolator(new DecelerateInterpolator(ViewAnimUtil.ANIM_FACTOR));  //减速
					mView.startAnimation(mAnimRightIn);
					
					ViewAnimUtil.subShowTitleAnim(innerTitleLyt);
					if(mLeftOutListener != null){
						// Called after the dialog is shown so the caller can slide its own view
						// out in step with the dialog sliding in.
						mLeftOutListener.leftOut();
					}
				}
			}
		}catch(Exception e){	
		}
	}
	
	//获取种草信息
	private void getWishListInfoData(){
		// Each call starts a new, uncancelled thread, so repeated refreshes can run several
		// requests at once, and the last reply to arrive wins.
		Thread mThread = new Thread(new GeiWishInfoRunnable(this));
		mThread.start();
	}
	
	public void setDismissListener(MySubViewDialogDismissListener l){
		this.mDismissListener = l;
	}
	
	
	
	//========================内部类========================
	private class MyBackListener implements OnClickListener{
		/**
		 * Keeps its own reference and clears it after dismissing, so a second tap on the back
		 * button does nothing.
		 */
		Dialog mDialog;
		MyBackListener(Dialog d){
			mDialog = d;
		}
		@Override
		public void onClick(View v) {
			if(mDialog != null){
				mDialog.dismiss();
				mDialog = null;
			}
		}
	}
	
	private class MyDismissListener implements OnDismissListener{
		@Override
		public void onDismiss(DialogInterface dialog) {
			// The external listener is told first, then the title icons are hidden by the
			// animation helper.
			if(mDismissListener != null){
				mDismissListener.onDismiss();
			}
			ViewAnimUtil.mainHideTitleIcon(innerTitleLyt);
		}
	}
	
	//==================================================
	//=============接口、处理信息、监听等
	//==================================================


	private void handleMy(Message msg){
		switch(msg.what){
		case MSG_REFRESH: //刷新布局
			try{
				// The cast is unchecked; msg.obj is always the fresh list built in getWishInfo,
				// which the worker no longer touches after posting.
				mListVwData.clear();
				mListVwData.addAll((ArrayList<MyPoiItem>) msg.obj);
				mLstVwAdapter.notifyDataSetChanged();
				// An empty reply shows the empty-state layout; INVISIBLE keeps the list's space in
				// the layout instead of collapsing it.
				if(mListVwData.isEmpty()){
					if(noContentLyt.getVisibility() != View.VISIBLE){
						noContentLyt.setVisibility(View.VISIBLE);
					}
					mPullLyt.setVisibility(View.INVISIBLE);
				}else{
					noContentLyt.setVisibility(View.INVISIBLE);
					if(mPullLyt.getVisibility() != View.VISIBLE){
						mPullLyt.setVisibility(View.VISIBLE);
					}
				}				
				// The first refresh is what makes the dialog visible at all; showDialog itself
				// only prepares it.
				showDialogAnim();
			} catch (Exception e) {
			}
			break;
		case MSG_TOAST:
			MyToastUtil.showToast(mActivity, (String)msg.obj, screenWidth);
			break;
		default:
				break;
		}
	}
	
	//【后台】获取种草列表信息（type=4）
	private void getWishInfo(){
		try {
			// The query sends the encoded own phone, a security key built from the raw phone, type
			// 4, and the encoded target phone.
			String strUrl = "https://memory-server.example/memory/wish_list?"
					+"phone="+myEncodedPhone+"&security="+MyAppSecurityUtil.createSecurityKey(myPhone)
					+ "&type=4&obphone="+objEncodedPhone;
			String result = GetDataFromServer.getAesStringFromServer(strUrl);
			// An empty reply sends no message, so the current list stays and, on first load, the
			// dialog is never shown.
			if (!result.isEmpty()) {
				JSONObject mJSONObjectAll = new JSONObject(result);
				mJSONObjectAll = (JSONObject) mJSONObjectAll.get("wishList");
				// Only the status value checked here leads to parsing; any other status leaves the
				// list unchanged.
				if("6800".equals(mJSONObjectAll.getString("status"))){
					// The list is replaced only after a successful status. A bad response therefore
					// keeps the previous entries.
					ArrayList<MyPoiItem> newData = new ArrayList<MyPoiItem>();
					JSONArray recommendPoilist = (JSONArray) mJSONObjectAll
							.get("shopList");
					// Each field is read with a throwing getter, so one missing or mistyped field
					// in any entry throws, the catch below drops the whole reply, and no message
					// is sent.
					for (int i = 0; i < recommendPoilist.length(); i++) {
						JSONObject jObject = recommendPoilist.getJSONObject(i);
						double poiLatitude = jObject.getDouble("latitude");
						double poiLongitude = jObject.getDouble("longitude");
						MyPoiItem myPoiItem = new MyPoiItem();
						myPoiItem.setTitle(jObject.getString("poiName"));
						myPoiItem.setSnippet(jObject.getString("poiAddress"));
						myPoiItem.setLatLonPoint(new LatLonPoint(poiLatitude,
								poiLongitude));
						myPoiItem.setType(jObject.getString("poiType"));
						myPoiItem.setTags(jObject.getString("poiTags"));
						myPoiItem.setRecommendKeyWord(jObject
								.getString("poiKeyWord"));
						// Every entry from this list is flagged as recommended, whatever the
						// server returns.
						myPoiItem.setRecommend(true);
						myPoiItem.setPoiIdGaode(jObject.getString("poiIdGaode"));
						myPoiItem.setTypePos(jObject.getInt("typePos"));
						myPoiItem.setConsumption(jObject.getInt("consumption"));
						myPoiItem.setProvince(jObject.getString("province"));
						myPoiItem.setCity(jObject.getString("city"));
						myPoiItem.setDistrict(jObject.getString("district"));
						myPoiItem.setPoiIconUrl(jObject.getString("poiIcon"));
						myPoiItem.setPoiId(jObject.getInt("poiId"));
						myPoiItem.setBannerUrl(jObject.getString("banner"));
						
						myPoiItem.setImgsDetailUrlList(jObject.getJSONArray("imgDetails"));
						myPoiItem.setImgsDetailDescList(jObject.getJSONArray("imgDesc"));
						myPoiItem.setHot(jObject.getInt("poiHot"));
						
						myPoiItem.setCircleIconUrl(jObject.getString("poiIconCircle"));
						myPoiItem.setMoreImgUrlList(jObject.getJSONArray("moreImgsUrl"));
						myPoiItem.setDiscountId(jObject.getInt("discountId"));
						myPoiItem.setDiscountDesc(jObject.getString("discountDesc"));
						myPoiItem.setDiscountDetail(jObject.getString("discountDetail"));
						myPoiItem.setDiscountImg(jObject.getString("discountImg"));
						
						myPoiItem.setDiscountId2(jObject.getInt("discountId2"));
						myPoiItem.setDiscountDesc2(jObject.getString("discountDesc2"));
						myPoiItem.setDiscountDetail2(jObject.getString("discountDetail2"));
						myPoiItem.setDiscountImg2(jObject.getString("discountImg2"));
						newData.add(myPoiItem);
					}
					// Posting the finished list hands it to the UI thread, where handleMy copies
					// it into the adapter's list.
					Message msg = new Message();
					msg.what = MSG_REFRESH;
					msg.obj = newData;
					myHandler.sendMessage(msg);
				}
			}
		} catch (Exception e) {}
	}
	
	
	private class MyPoiItemListener implements PoiItemListener {

		@Override
		public void updateMapCamera(LatLng mLatLng,MyPoiItem mItem) {
		}

		@Override
		public void updateMapCameraAndShowInvitationDialog(LatLng mLatLng,MyPoiItem mItem) {
			try {
				// Opens the creation screen at the item's location, with title and address joined
				// by a newline as the place text.
				CreateActivity settingDialog = new CreateActivity(mActivity);
				settingDialog.show(mLatLng, mItem.getTitle() + "\n"
						+ mItem.getSnippet(),mItem.getTypePos(),
						mItem.getProvince(), mItem.getCity(), mItem.getDistrict(),
						mItem.getPoiId(), mItem.getPoiIdGaode());
			} catch (Exception e) {}
		}

		@Override
		public void refresh() {
			// 更新数据
			if(myEncodedPhone.equals(objEncodedPhone)){
				getWishListInfoData();
			}
		}
	}

}
