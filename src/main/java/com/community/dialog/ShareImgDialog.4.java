package com.community.dialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.poisearch.PoiSearch;
import com.community.appointment.MyPoiItem;
import com.selnerel.process.LocationPoiAdapter;
import com.my.control.PullRefreshLinearLayout;
import com.my.other.MyLocation;
import com.my.other.MyNetWorkUtil;
import com.my.other.MyToastUtil;
import com.my.other.MyVwTouchListener;
import com.my.other.PhoneSystemUtil;
import com.my.other.PressedButtonUtil;
import com.my.other.StringUtil;
import com.my.other.ViewAnimUtil;
import com.melvitro.memory.CommunityActivity;
import com.melvitro.memory.R;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Builds the location picker dialogs for sharing an image. All sizes are derived from screenWidth,
 * so layouts scale with the screen rather than with dp values.
 */
public class ShareImgDialog {
	private int screenWidth, screenHeight, navigationBarH;
	private CommunityActivity mActivity;
	private ArrayList<MyPoiItem> mData;
	private double latitude, longitude;
	private AMapLocation location;
	private volatile String locatedDescStr;
	private String city, district;
	private boolean waitingForShowLocationOption;
	
	private Dialog mDialog;
	private ImageButton editLocationBtn;
	private PullRefreshLinearLayout mPoiListPullLyt;
	private LocationPoiAdapter mPoiAdapter;
	private ListView mListView;
	private LinearLayout bottomEmojiLyt;

	@SuppressWarnings("deprecation")
	private void showLocationOptionsDialog() {
		try {
			// Clears the pending flag first, so a later location result does not open this dialog
			// a second time.
			waitingForShowLocationOption = false;
			View mView = LayoutInflater.from(mActivity).inflate(R.layout.dialog_select_locations, null, true);
			LinearLayout totalLyt = (LinearLayout) mView.findViewById(R.id.dialog_select_location_total_lyt);
			// This local shadows the mDialog field. hideSoftInput works on the field, not on this
			// dialog.
			Dialog mDialog = new Dialog(mActivity, R.style.bottom_dialog);
			MyVwTouchListener mMyVwTouchListener = new MyVwTouchListener(mDialog, screenWidth);
			mView.setOnTouchListener(mMyVwTouchListener);
			
			MarginLayoutParams totalLytParam = (MarginLayoutParams) totalLyt.getLayoutParams();
			totalLytParam.setMargins(0, (int)(screenWidth*0.08f), 0, (int)(screenWidth*0.11f));
			totalLyt.setLayoutParams(totalLytParam);
			
			RelativeLayout lyt1 = (RelativeLayout) mView.findViewById(R.id.dialog_select_location_lyt1);
			RelativeLayout lyt2 = (RelativeLayout) mView.findViewById(R.id.dialog_select_location_lyt2);
			RelativeLayout lyt3 = (RelativeLayout) mView.findViewById(R.id.dialog_select_location_lyt3);
			RelativeLayout lyt4 = (RelativeLayout) mView.findViewById(R.id.dialog_select_location_lyt4);
			
			int container3MW = (int) (screenWidth*0.1f);
			LinearLayout container3 = (LinearLayout) lyt3.findViewById(R.id.dialog_select_location_contianer3);
			MarginLayoutParams container3Params = (MarginLayoutParams) container3.getLayoutParams();
			container3Params.setMargins(container3MW, 0, container3MW, 0);
			container3.setLayoutParams(container3Params);
			
			float txtSize1 = screenWidth*0.03f;
			float txtSize2 = screenWidth*0.033f;
			int bottonP = (int)(screenWidth*0.04f);
			int bottonP2 = (int)(screenWidth*0.045f);
			TextView button1 = (TextView) lyt1.findViewById(R.id.dialog_select_location_btn1);
			TextView button2 = (TextView) lyt2.findViewById(R.id.dialog_select_location_btn2);
			TextView button3 = (TextView) container3.findViewById(R.id.dialog_select_location_btn3);
			TextView button4 = (TextView) lyt4.findViewById(R.id.dialog_select_location_btn4);
			button1.setPadding(0, bottonP, 0, bottonP);
			button2.setPadding(0, bottonP, 0, bottonP);
			button3.setPadding((int)(screenWidth*0.055f), bottonP, (int)(screenWidth*0.02f), bottonP);
			button4.setPadding(0, (int)(screenWidth*0.066f), 0, bottonP2);
			
			button1.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize1);
			button2.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize1);
			button3.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize1);
			button3.setLineSpacing(screenWidth*0.008f, (float)1.0);
			button4.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize2);
			
			int editLocationBtnL = (int) (screenWidth*0.036f);
			// This local ImageView shadows the editLocationBtn field, which is not assigned here.
			ImageView editLocationBtn = (ImageView) container3.findViewById(R.id.dialog_select_location_img3);
			MarginLayoutParams editLocationBtnParams = (MarginLayoutParams) editLocationBtn.getLayoutParams();
			editLocationBtnParams.height = editLocationBtnL;
			editLocationBtnParams.width = editLocationBtnL;
			editLocationBtn.setLayoutParams(editLocationBtnParams);
			editLocationBtn.setAlpha(0.5f);
			
			city = location.getCity();
			district = location.getDistrict();
			// Without a city or district only lyt4 stays visible.
			if(city == null || city.isEmpty() || district == null || district.isEmpty()){// 如果没有城市或区县
				lyt1.setVisibility(View.GONE);
				lyt2.setVisibility(View.GONE);
				lyt3.setVisibility(View.GONE);
			}else if(locatedDescStr == null || locatedDescStr.isEmpty()){
				// Set to empty so button3 never shows the text "null" after the city name.
				locatedDescStr = "";
				lyt3.setVisibility(View.GONE);
			}
			// The same touch listener is shared by the root view and all four rows.
			lyt1.setOnTouchListener(mMyVwTouchListener);
			lyt2.setOnTouchListener(mMyVwTouchListener);
			lyt3.setOnTouchListener(mMyVwTouchListener);
			lyt4.setOnTouchListener(mMyVwTouchListener);
			
			button1.setText(StringUtil.removeCityTailWord(city));
			button2.setText(StringUtil.removeCityTailWord(city)+" "+district);
			button3.setText(StringUtil.removeCityTailWord(city)+" "+locatedDescStr);
			mDialog.setContentView(mView);
			mDialog.setCanceledOnTouchOutside(true);
			mDialog.setCancelable(true);
			mDialog.show();
			Window w = mDialog.getWindow();
			WindowManager.LayoutParams lp = w.getAttributes();
			lp.width = screenWidth;
			lp.gravity = Gravity.BOTTOM;
			w.setAttributes(lp);
			
			try {
				if(Build.VERSION.SDK_INT >= 21){  
					w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);  
					w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);  
					w.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN  
							| View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);  
					w.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
					// With a translucent navigation bar the content extends under it, so the
					// bottom margin grows by navigationBarH. For example, with screenWidth 1080 it
					// is 118 + navigationBarH.
					totalLytParam = (MarginLayoutParams) totalLyt.getLayoutParams();
					totalLytParam.setMargins(0, (int)(screenWidth*0.08f), 0, (int)(screenWidth*0.11f)+navigationBarH);
					totalLyt.setLayoutParams(totalLytParam);
				}
			} catch (Exception e) {}
			w.setWindowAnimations(R.style.dialogWindowAnim3);
			
			// One click listener serves all four rows.
			LocationDialogListener l = new LocationDialogListener(mDialog);
			lyt1.setOnClickListener(l);
			lyt2.setOnClickListener(l);
			lyt3.setOnClickListener(l);
			lyt4.setOnClickListener(l);
		} catch (Exception e) {}
	}
	
	private void showEditLocationDialog(String editStr) {
		View mView = LayoutInflater.from(mActivity).inflate(R.layout.dialog_edit_my_location, null, true);
		
		int layoutMT = (int)(screenWidth*0.13f);
		int layoutMB = (int)(screenWidth*0.088f);
		int layoutMW = (int)(screenWidth*0.037f);
		LinearLayout layout = (LinearLayout) mView.findViewById(R.id.dialog_edit_my_location_lyt);
		MarginLayoutParams layoutParams = (MarginLayoutParams) layout.getLayoutParams();
		layoutParams.setMargins(layoutMW, layoutMT, layoutMW, layoutMB);
		layout.setLayoutParams(layoutParams);
		
		int descWidthRatio = (int)(screenWidth*0.55f);
		int descGapRatio = (int)(screenWidth*0.02f);
		TextView cityAndDistrictTxt = (TextView) layout.findViewById(R.id.dialog_edit_my_location_city_district);
		cityAndDistrictTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth*0.03f);
		cityAndDistrictTxt.setText(StringUtil.removeCityTailWord(city));
		cityAndDistrictTxt.setPadding(0, 0, 0, 0);
		
		int commentEditTxtPH = (int) (screenWidth*0.033f);
		int commentEditTxtPW = (int) (screenWidth*0.04f);
		int deleteImgBtnL = (int) (screenWidth*0.07f);
		EditText editAddrDesc = (EditText) layout.findViewById(R.id.dialog_edit_my_location_desc);
		editAddrDesc.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth*0.028f);
		// The right padding reserves room for the delete button drawn over the field. At
		// screenWidth 1080 that is 16 + 75 = 91 px.
		editAddrDesc.setPadding(commentEditTxtPW, commentEditTxtPH, (int)(screenWidth*0.015f)+deleteImgBtnL, commentEditTxtPH);
		editAddrDesc.setLineSpacing(screenWidth*0.008f, (float)1.0);
		MarginLayoutParams editAddrDescParams = (MarginLayoutParams) editAddrDesc.getLayoutParams();
		editAddrDescParams.width = (int) (screenWidth*0.58f);
		editAddrDescParams.setMargins((int)(screenWidth*0.03f), 0, 0, 0);
		editAddrDesc.setLayoutParams(editAddrDescParams);
		editAddrDesc.setOnEditorActionListener(new MyOnLocationEditorActionListener());
		
		int deleteImgBtnP = (int)(screenWidth*0.018f);
		class DeleteListener implements OnClickListener{
			EditText editAddrDesc;
			
			DeleteListener(EditText editAddrDesc) {
				this.editAddrDesc = editAddrDesc;
			}
			
			@Override
			public void onClick(View v) {
				editAddrDesc.setText("");
			}
			
		}
		ImageView deleteImgBtn = (ImageView) layout.findViewById(R.id.dialog_edit_my_location_delete_btn);
		MarginLayoutParams deleteImgBtnParams = (MarginLayoutParams) deleteImgBtn.getLayoutParams();
		deleteImgBtnParams.width = deleteImgBtnL;
		deleteImgBtnParams.height = deleteImgBtnL;
		deleteImgBtnParams.rightMargin = (int) (screenWidth*0.008f);
		deleteImgBtn.setLayoutParams(deleteImgBtnParams);
		deleteImgBtn.setPadding(deleteImgBtnP, deleteImgBtnP, deleteImgBtnP, deleteImgBtnP);
		deleteImgBtn.setImageDrawable(PressedButtonUtil.pressedButtonDrawable2(mActivity, R.drawable.film3_listvw_delete, 1));
		deleteImgBtn.setOnClickListener(new DeleteListener(editAddrDesc));

		int commentConfirmBtnWH = (int) (screenWidth*0.045f);
		int confirmBtnP = (int)(screenWidth*0.013f);
		int confirmLytL = (int)(screenWidth*0.1f);
		RelativeLayout confirmLyt = (RelativeLayout) layout.findViewById(R.id.dialog_edit_my_location_confirm_lyt);
		MarginLayoutParams confirmLytParams = (MarginLayoutParams) confirmLyt.getLayoutParams();
		confirmLytParams.width = confirmLytL;
		confirmLytParams.height = confirmLytL;
		confirmLytParams.leftMargin = (int) (screenWidth*0.012f);
		confirmLyt.setLayoutParams(confirmLytParams);
		
		ImageView mBtn = (ImageView) confirmLyt.findViewById(R.id.dialog_edit_my_location_confirm);
		mBtn.setPadding(confirmBtnP, confirmBtnP, confirmBtnP, confirmBtnP);
		
		int confirmBtnL = (int) (screenWidth*0.06f);
		MarginLayoutParams mBtnParams = (MarginLayoutParams) mBtn.getLayoutParams();
		mBtnParams.width = confirmBtnL;
		mBtnParams.height = confirmBtnL;
		mBtn.setLayoutParams(mBtnParams);
		
		RelativeLayout mainLyt = (RelativeLayout) mView.findViewById(R.id.dialog_edit_my_location_scroll_lyt);
		// Lifts the list above the navigation bar only on devices that need the bottom filled.
		if(PhoneSystemUtil.needFillBottomLyt(mActivity, screenWidth)){
			MarginLayoutParams mainLytParams = (MarginLayoutParams) mainLyt.getLayoutParams();
			mainLytParams.bottomMargin = navigationBarH;
			mainLyt.setLayoutParams(mainLytParams);
		}
		
		mPoiListPullLyt = (PullRefreshLinearLayout) mainLyt.findViewById(R.id.dialog_edit_my_location_scroll);
		mPoiListPullLyt.setHeadMode(2, screenWidth);
		mListView = (ListView) mPoiListPullLyt.findViewById(R.id.dialog_edit_my_location_listview);
		MarginLayoutParams mListViewParams = (MarginLayoutParams) mListView.getLayoutParams();
		// The list and the window share the same height. For example, 1920 - (int)(1080*0.18) =
		// 1920 - 194 = 1726.
		mListViewParams.height = screenHeight-(int)(screenWidth*0.18f);
		mListView.setLayoutParams(mListViewParams);
		
		mData = new ArrayList<MyPoiItem>();
		mPoiAdapter = new LocationPoiAdapter(mActivity, screenWidth, mData);
		mPoiAdapter.setLocation(latitude, longitude);
		mListView.setAdapter(mPoiAdapter);
		mListView.setDividerHeight(0);
		
		View touchVw = mainLyt.findViewById(R.id.dialog_edit_my_location_touch_vw);
		
		// The watcher is attached before setText, so the delete button's visibility already
		// matches the initial text.
		editAddrDesc.addTextChangedListener(new EditChangedListener(deleteImgBtn));
		editAddrDesc.setText(editStr);
		// Puts the cursor at the end of the prefilled text. editStr must not be null.
		editAddrDesc.setSelection(editStr.length());
		Dialog dialog = new Dialog(mActivity, R.style.bottom_dialog);
		dialog.setContentView(mView);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setCancelable(true);
		dialog.show();
		Window w = dialog.getWindow();
		WindowManager.LayoutParams lp = w.getAttributes();
		lp.width = screenWidth;
		lp.height = screenHeight-(int)(screenWidth*0.18f);
		lp.gravity = Gravity.BOTTOM;
		w.setAttributes(lp);
		mPoiAdapter.setClickLocationPoiListener(new MyClickLocationPoiListener(dialog));
		mPoiListPullLyt.setOnRefreshListener(new MyPullToRefreshListener(dialog));
		// Touching this view hides the keyboard so the POI list can be browsed.
		touchVw.setOnTouchListener(new MyPoiTouchListener(w));
		
		if(Build.VERSION.SDK_INT >= 21){  
			try {
				w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);  
				w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);  
				w.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN  
						| View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);  
				w.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
			} catch (Exception e) {}
		}
		
		// Pans the window instead of resizing it when the keyboard opens, so the list height set
		// above stays fixed.
		w.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		w.setWindowAnimations(R.style.dialogWindowAnim3);
		confirmLyt.setOnClickListener(new EditAddrDescListener(dialog, editAddrDesc));
		
		editAddrDesc.requestFocus();
		//延缓弹出输入法
		editAddrDesc.postDelayed(new ToggleSoftInputRunnable(this, editAddrDesc), 300);
		searchPoi(editStr);
	}
	
	private void searchPoi(String poi){
		try {
			if(MyNetWorkUtil.isNetworkAvailable(mActivity)){// 网络连接可用
				// Type and city are left empty, so only the circular bound below limits the
				// results.
				PoiSearch.Query query = new PoiSearch.Query(poi, "", "");
				query.setPageSize(100);// 设置每页最多返回多少条poiitem
				query.setPageNum(1);// 设置查第一页
				PoiSearch poiSearch = new PoiSearch(mActivity, query);
				poiSearch.setOnPoiSearchListener(new MyOnPoiSearchListener(poi));
				// The radius is in metres: 50000 means 50 km around the stored latitude and
				// longitude.
				poiSearch.setBound(new PoiSearch.SearchBound(new LatLonPoint(latitude, longitude), 50000));// 设置搜索区域为以当前坐标为圆心，其周围50km范围
				poiSearch.searchPOIAsyn();// 异步搜索
			}else{
				MyToastUtil.showToast(mActivity, mActivity.getString(R.string.network_unusable), screenWidth);
			}
		} catch (Exception e) {}
	}
	
	private void toggleSoftInput(EditText mEditText){
		InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(mEditText, InputMethodManager.SHOW_IMPLICIT);
	}
	
	private class MyPullToRefreshListener implements PullRefreshLinearLayout.PullToRefreshListener {
		Dialog mDialog;
		
		MyPullToRefreshListener(Dialog mDialog) {
			this.mDialog = mDialog;
		}
		
		@Override
		public void onTouchUp() {}
		
		@Override
		public void onTouchMove(MotionEvent event) {}
		
		@Override
		public void onTouchDown() {}
		
		@Override
		public void onStop() {}
		
		@Override
		public void onRefresh() {
			try {
				// Pulling to refresh closes the dialog instead of reloading the list.
				if(mDialog != null)
					mDialog.dismiss();
			} catch (Exception e) {}
		}
		
	}
	
	private class MyPoiTouchListener implements OnTouchListener {
		Window window;
		
		MyPoiTouchListener(Window window) {
			this.window = window;
		}
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Masking drops the pointer index bits, so only the plain action code is compared.
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				try {
					InputMethodManager imm = (InputMethodManager) mActivity
							.getApplicationContext().getSystemService(
									Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(window.getDecorView()
							.getWindowToken(), 0);
				} catch (Exception e) {
				}
				break;
			}
			// Returns false so the touch still reaches the views underneath.
			return false;
		}
	}

	private class EditChangedListener implements TextWatcher {
		ImageView deleteImgBtn;
		
		EditChangedListener(ImageView deleteImgBtn) {
			this.deleteImgBtn = deleteImgBtn;
		}
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {}

		@Override
		public void afterTextChanged(Editable s) {
			int phoneLength = s.toString().length();
			// The delete button is visible only while there is text.
			if(phoneLength > 0){// 如果有内容
				ViewAnimUtil.animAppearOrHide(mActivity, deleteImgBtn, 1);
			}else{// 如果没有内容
				ViewAnimUtil.animAppearOrHide(mActivity, deleteImgBtn, 0);
			}
			
			// Every edit, including the initial setText, starts a new POI search for the current
			// text.
			searchPoi(s.toString());
		}
		
	}

	private class MyOnLocationEditorActionListener implements
			OnEditorActionListener {

		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			// A null event means an IME action button, and those are passed through unchanged.
			if(event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER){// 不让按回车换行
				return true;
			}
			return false;
		}
		
	}
	
	private void hideSoftInput(){
		try {
			InputMethodManager imm = (InputMethodManager) mActivity.getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			// Any exception, including when the mDialog field has no window, is swallowed.
			imm.hideSoftInputFromWindow(mDialog.getWindow().getDecorView().getWindowToken(), 0);
		} catch (Exception e) {}
	}
	
	private void clickLocationBtn(){
		// Shows the options right away only when both a fix and its description exist. Otherwise
		// it sets the waiting flag and starts locating on a background thread.
		if(location != null && !locatedDescStr.isEmpty()){
			showLocationOptionsDialog();
		}else{
			waitingForShowLocationOption = true;
			Thread addThread = new Thread(new LocationRunnable(this));  
	        addThread.start(); 
		}
	}
	
	private void getLocation() {
		try {
			if(MyNetWorkUtil.isNetworkAvailable(mActivity)){
				// The client is created once and reused. Later calls only restart locating.
				if(mLocationClient == null){
					MyLocationListener myListener = new MyLocationListener();
					mLocationClient = new MyLocation(mActivity).getGaodeLocationClient(myListener);
				}
				mLocationClient.startLocation();
			}
		} catch (Exception e) {}
	}
	
	private Bitmap getScaledBmp(Bitmap b){
		int bmpW = b.getWidth();
		int bmpH = b.getHeight();
		int longL = Math.max(bmpW, bmpH);
		int shrinkedLongL = (int) (screenWidth*0.7f);
		Bitmap bitmap;
		// Only shrinks when the longer side exceeds 70% of the screen width. For example, with
		// screenWidth 1080 the limit is 756, so a 1512x1000 bitmap gets rate 0.5 and becomes
		// 756x500.
		if(longL > shrinkedLongL){//如果太大了
			float shrinkRate = (float)shrinkedLongL/longL;
			Matrix matrix = new Matrix();
			matrix.setScale(shrinkRate, shrinkRate);
			bitmap = Bitmap.createBitmap(b, 0, 0, bmpW, bmpH, matrix, true);
		}else{
			// Small bitmaps are copied as mutable instead of being returned as is, so the caller
			// never receives b itself.
			bitmap = b.copy(b.getConfig(), true);
		}
		return bitmap;
	}
	
	private void showEmojiDialog(){
		try {
			// Animates only when the emoji panel is not already visible, so repeated calls do not
			// replay the animation. The keyboard is hidden in either case.
			if(bottomEmojiLyt.getVisibility() != View.VISIBLE){
				Animation enterAnim = AnimationUtils.loadAnimation(mActivity, R.anim.dialog_enter_anim3);
				bottomEmojiLyt.startAnimation(enterAnim);
				bottomEmojiLyt.setVisibility(View.VISIBLE);
			}
			hideSoftInput();
		} catch (Exception e) {}
	}
	
	private static class LocationRunnable implements Runnable {
        /**
         * A weak reference keeps the worker thread from holding on to the dialog object.
         */
        private WeakReference<ShareImgDialog> reference;
        
        public LocationRunnable(ShareImgDialog showImgActivity){
        	this.reference = new WeakReference<ShareImgDialog>(showImgActivity);
        }

		@Override
		public void run() {
			reference.get().getLocation();
		}
    }
	
	/**
	 * Posted with a delay from showEditLocationDialog so the keyboard opens after the dialog
	 * window is shown.
	 */
	private static class ToggleSoftInputRunnable implements Runnable {
        private WeakReference<ShareImgDialog> reference;
        EditText mEditText;
        
        public ToggleSoftInputRunnable(ShareImgDialog showImgActivity, EditText mEditText){
        	this.reference = new WeakReference<ShareImgDialog>(showImgActivity);
        	this.mEditText = mEditText;
        }

		@Override
		public void run() {
			reference.get().toggleSoftInput(mEditText);
		}
    }
	
	private AMapLocationClient mLocationClient;
}
