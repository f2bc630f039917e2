/*
 * Shows a full-screen dialog for picking a place to send in chat: an AMap map with a fixed centre
 * pin, and a search panel that slides up from the bottom. showDialog builds every view, creates
 * the MapView and starts a location fix on a worker thread. Each fix, each release of a map touch
 * and each keyword change calls searchPoi, whose asynchronous answer either fills the header with
 * the place under the pin or replaces the result list. The header text, together with
 * locationLatitude, locationLongitude, poiIdGaode, province and city, holds the current selection.
 * The send button passes that selection to SendLocationListener, and the exit animation then
 * dismisses the dialog and destroys the map and location client. showDialog must run before
 * anything else here, because every listener uses views it creates.
 */
package com.community.chat;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.KeyEvent;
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
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapOptions;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.community.appointment.MyPoiItem;
import com.community.dialog.AboutAppDialog;
import com.my.control.PullRefreshLinearLayout;
import com.my.other.MyEmojiInputFilter;
import com.my.other.MyLocation;
import com.my.other.MyNetWorkUtil;
import com.my.other.MyOnScrollBufferAnimListener;
import com.my.other.MyToastUtil;
import com.my.other.NumUtil;
import com.my.other.PhoneSystemUtil;
import com.my.other.PressedButtonUtil;
import com.my.other.SoftInputUtil;
import com.my.other.VibratorUtil;
import com.my.other.ViewAnimUtil;
import com.melvitro.memory.CommunityActivity;
import com.melvitro.memory.MyApplication;
import com.melvitro.memory.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * One instance drives one showing. The MapView is destroyed and the location client is released
 * only in HideSubVwAnimListener, at the end of the exit animation.
 */
public class SendLocationDialog {
	
	private RelativeLayout allLyt, innerTitleLyt, mainLyt, bottomLyt;  
	/**
	 * Kept so showResultList, hideResultList and MyAnimationListener can compare and change the
	 * panel's current bottom margin.
	 */
	private MarginLayoutParams bottomLytParams;
	private PullRefreshLinearLayout mPullLyt;
	private TextView poiTitleTxt, titlePoiDescTxt;
	private Dialog mDialog;
	private Window window;
	private EditText editPoi;
	private ImageView hideImg, deleteEditBtn;
	
	/**
	 * confirmWordString is read only inside showDialog. The other three are extras of the current
	 * selection: each header refresh or list tap overwrites them, and they stay empty until the
	 * first one.
	 */
	private String confirmWordString = "", poiIdGaode = "", province = "", city = "";
	private ImageButton myLocationBtn;
	private SendLocationPoiAdapter mPoiAdapter;
	private ArrayList<MyPoiItem> mData;
	private RelativeLayout scrollLyt;
	/**
	 * Negative bottom margin of the search panel when it is collapsed, which pushes most of the
	 * panel below the screen. A margin of 0 means expanded. showResultList and hideResultList
	 * switch between the two values.
	 */
	private int bottomMargin = 0;
	@SuppressWarnings("deprecation")
	private volatile AMap aMap;
	private MapView mMapView;
	private CommunityActivity mActivity;
	private SendLocationListener mSendLocationListener = null;
	private AMapLocationClient mLocationClient = null;
	/**
	 * Coordinates of the current selection. The send button does nothing while either one is still
	 * 0.
	 */
	private double locationLatitude = 0, locationLongitude = 0;
	private Bundle savedInstanceState;
	/**
	 * Passed to searchPoi to say what the answer updates. REFRESH_LOCATION fills the header from
	 * the first hit; REFRESH_LIST replaces mData.
	 */
	private final int ACTION_REFRESH_LOCATION = 1, ACTION_REFRESH_LIST = 2;
	private String showListKeyWord = "";
	/**
	 * Keyword of the newest list search, set before the request is sent. List answers for any
	 * other keyword are ignored.
	 */
	private String lastListKeyWord = "";
	private String locatedDescStr = "";
	private int screenWidth, screenHeight, titleH, navigationBarH, titleMarginTop;
	
	private AboutAppDialog.MySubViewDialogDismissListener mDismissFinishListener = null, mDismissListener = null;
	
	private volatile boolean animLock = false;//动画执行过程中锁定操作
	
	
	/**
	 * 选择位置
	 */
	public SendLocationDialog(CommunityActivity activity) {
		// Screen metrics are copied once, here. Every size in the dialog is then a fraction of
		// screenWidth.
		mActivity = activity;
		screenWidth = mActivity.screenWidth;
		screenHeight = mActivity.screenHeight;
		titleH = mActivity.titleH;
		navigationBarH = mActivity.navigationBarH;
		titleMarginTop = mActivity.titleMarginTop;
		// This saved state is handed to MapView.onCreate in showDialog.
		savedInstanceState = mActivity.getSavedInstanceState();
		// Default label for the send button. A different label from setConfirmWordString only
		// shows if it is set before showDialog reads this field.
		confirmWordString = mActivity.getString(R.string.send_location_msg);
	}
	
	
	/**
	 * 确定按钮文字设置
	 * @param string
	 */
	public void setConfirmWordString(String string){
		confirmWordString = string;
	}
	
	
	
	
	@SuppressWarnings("deprecation")
	public void showDialog(){	
		// The shared flag stops a second dialog from opening while one is already being shown. The
		// flag is set here, and a timer task is scheduled at the end of this block.
		if (MyApplication.isShowingDialog == false) {
			MyApplication.isShowingDialog = true;
			MyOnClickListener listener = new MyOnClickListener();
			View mView = LayoutInflater.from(mActivity).inflate(R.layout.send_location_dialog, null, true);

			allLyt = (RelativeLayout) mView.findViewById(R.id.dialog_chat_send_location_lyt_all);
			innerTitleLyt = (RelativeLayout) ((RelativeLayout) allLyt.findViewById(R.id.dialog_chat_send_location_lyt_title_container)).findViewById(R.id.dialog_chat_send_location_lyt_title);
			
			LinearLayout poiLyt = (LinearLayout) innerTitleLyt.findViewById(R.id.dialog_chat_send_location_poi_lyt);
			MarginLayoutParams poiLytParams = (MarginLayoutParams) poiLyt.getLayoutParams();
			// The header margins scale with the screen width. For example, a width of 1080 gives
			// left 54, top 71, right 324 and bottom 95 pixels.
			poiLytParams.setMargins((int) (screenWidth * 0.05f), (int) (screenWidth * 0.066f), (int) (screenWidth * 0.30f), (int) (screenWidth * 0.088f));
			poiLyt.setLayoutParams(poiLytParams);
			poiTitleTxt = (TextView) poiLyt.findViewById(R.id.dialog_chat_send_location_poi_title_txt);
			poiTitleTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth * 0.035f);
			poiTitleTxt.setPadding(0, 0, 0, (int) (screenWidth * 0.02f));
			// The header starts empty, and the send button checks for non-empty text, so nothing
			// can be sent before a place is resolved.
			poiTitleTxt.setText("");
			poiTitleTxt.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			poiTitleTxt.setLineSpacing(screenWidth * 0.012f, 1f);
			titlePoiDescTxt = (TextView) poiLyt.findViewById(R.id.dialog_chat_send_location_poi_desc_txt);
			titlePoiDescTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth * 0.03f);
			titlePoiDescTxt.setText("");
			titlePoiDescTxt.setLineSpacing(screenWidth * 0.012f, 1f);
			
			TextView shareTxt = (TextView) innerTitleLyt.findViewById(R.id.dialog_chat_send_location_btn);
			int confirmBtnPW = (int) (screenWidth * 0.035f);
			int confirmBtnPH = (int) (screenWidth * 0.025f);
			shareTxt.setPadding(confirmBtnPW, confirmBtnPH, confirmBtnPW, confirmBtnPH);
			shareTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth * 0.031f);
			shareTxt.setAlpha(0.88f);
			shareTxt.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			shareTxt.setOnClickListener(listener);
			MarginLayoutParams shareTxtParams = (MarginLayoutParams) shareTxt.getLayoutParams();
			shareTxtParams.setMargins(0, 0, (int) (screenWidth * 0.04f), 0);
			shareTxt.setLayoutParams(shareTxtParams);
			shareTxt.setText(confirmWordString);
			
			mainLyt = (RelativeLayout) allLyt.findViewById(R.id.dialog_chat_send_location_lyt_mian);
			/*地图*/
			RelativeLayout mapContainer = (RelativeLayout) mainLyt.findViewById(R.id.dialog_chat_send_location_lyt_map_container);
			AMapOptions mapOptions = new AMapOptions();
			// Until a location fix arrives, the camera opens at the activity's last stored
			// coordinates, at zoom 14.
			mapOptions.camera(new CameraPosition(new LatLng(mActivity.getLatitude(), mActivity.getLongitude()), 14f, 0f, 0f));
			mMapView = new MapView(mActivity, mapOptions);
			RelativeLayout.LayoutParams mMapViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			mMapView.setLayoutParams(mMapViewParams);
			mapContainer.addView(mMapView);
			// onCreate has to be called before getMap is used. The only other map lifecycle call
			// made here is onDestroy, in HideSubVwAnimListener.
			mMapView.onCreate(savedInstanceState);
			aMap = mMapView.getMap();
			setMapAppearance(aMap.getUiSettings());
			setMyLocation();
			aMap.setOnMapTouchListener(new MyMapTouchListener());
			/*中心点*/
			int pinImgVwL = (int) (screenWidth * 0.12f);
			// The pin is centred in the map container and is not clickable, so touches pass
			// through to the map. The camera target under the pin is the centre for every search
			// made from this dialog.
			ImageView pinImgVw = new ImageView(mActivity);
			RelativeLayout.LayoutParams pinImgVwParams = new RelativeLayout.LayoutParams(pinImgVwL, pinImgVwL);
			pinImgVwParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
			pinImgVw.setLayoutParams(pinImgVwParams);
			pinImgVw.setBackgroundColor(Color.TRANSPARENT);
			pinImgVw.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			pinImgVw.setImageResource(R.drawable.pin);
			pinImgVw.setClickable(false);
			mapContainer.addView(pinImgVw);
			
			// Panel height is the larger of the screen height minus 0.7 widths, and 1.05 widths.
			// Example with 1080 x 2340: 2340 - 756 = 1584 against 1134, which gives 1584. When the
			// bottom must be filled, it becomes 1584 + 54 - navigationBarH.
			int resultLytH = Math.max((int) ((screenHeight - screenWidth * 0.7f)), (int) (screenWidth * 1.05f));
			if (PhoneSystemUtil.needFillBottomLyt(mActivity, screenWidth)) {
				resultLytH += (int) (screenWidth * 0.05f);
				resultLytH -= navigationBarH;
			}
			// Collapsed margin is minus the panel height, for example -1584. It is lowered by
			// another navigationBarH when the bottom needs filling. On Lollipop and later the try
			// block below replaces this value.
			bottomMargin = - resultLytH;
			if (PhoneSystemUtil.needFillBottomLyt(mActivity, screenWidth)) {
				bottomMargin = bottomMargin - navigationBarH;
			}
			bottomLyt = (RelativeLayout) mainLyt.findViewById(R.id.dialog_chat_send_location_bottom_lyt);
			bottomLytParams = (MarginLayoutParams) bottomLyt.getLayoutParams();
			bottomLytParams.bottomMargin = bottomMargin;
			bottomLyt.setLayoutParams(bottomLytParams);
			/*我的位置按钮*/
			int myLocationBtnL = (int) (screenWidth * 0.10f);
			int myLocationBtnP = (int) (screenWidth * 0.03f);
			int myLocationBtnMR = (int) (screenWidth * 0.03f);
			myLocationBtn = (ImageButton) bottomLyt.findViewById(R.id.dialog_chat_send_location_my_location);
			MarginLayoutParams myLocationBtnParams = (MarginLayoutParams) myLocationBtn.getLayoutParams();
			myLocationBtnParams.width = myLocationBtnL;
			myLocationBtnParams.height = myLocationBtnL;
			myLocationBtnParams.setMargins(0, (int) (screenWidth * 0.03f), myLocationBtnMR, 0);
			myLocationBtn.setLayoutParams(myLocationBtnParams);
			myLocationBtn.setPadding(myLocationBtnP, myLocationBtnP, (int) (myLocationBtnP * 1.1f), myLocationBtnP);
			myLocationBtn.setImageDrawable(PressedButtonUtil.pressedButtonDrawableC(R.drawable.map_jump_to_my_location, mActivity));
			myLocationBtn.setOnClickListener(listener);
			/*hide*/
			int hideImgPW = (int) (screenWidth * 0.03f);
			int hideImgPH = (int) (screenWidth * 0.025f);
			// The hide button is shown only while the panel is expanded. showResultList and
			// hideResultList toggle it.
			hideImg = (ImageView) bottomLyt.findViewById(R.id.dialog_chat_send_location_hide_search);
			MarginLayoutParams hideImgParams = (MarginLayoutParams) hideImg.getLayoutParams();
			hideImgParams.height = (int) (screenWidth * 0.070f);
			hideImgParams.width = (int) (screenWidth * 0.12f);
			hideImgParams.topMargin = (int) (screenWidth * 0.18f);
			hideImg.setLayoutParams(hideImgParams);
			hideImg.setPadding(hideImgPW, hideImgPH, hideImgPW, hideImgPH);
			hideImg.setOnClickListener(listener);
			hideImg.setVisibility(View.INVISIBLE);
			
			int editPoiPW = (int) (screenWidth * 0.035f);
			int editPoiPT = (int) (screenWidth * 0.03f);
			int editPoiMW = (int) (screenWidth * 0.088f);
			LinearLayout searhResultLyt = (LinearLayout) bottomLyt.findViewById(R.id.dialog_chat_send_location_search_result_lyt);
			MarginLayoutParams searhResultLytParams = (MarginLayoutParams) searhResultLyt.getLayoutParams();
			searhResultLytParams.setMargins(0, (int) (screenWidth * 0.21f), 0, 0);
			searhResultLyt.setLayoutParams(searhResultLytParams);
			
			RelativeLayout editLyt = (RelativeLayout) searhResultLyt.findViewById(R.id.dialog_chat_send_location_edit_lyt);
			MarginLayoutParams editLytParams = (MarginLayoutParams) editLyt.getLayoutParams();
			editLytParams.setMargins(editPoiMW, (int) (screenWidth * 0.09f), editPoiMW, (int) (screenWidth * 0.05f));
			editLyt.setLayoutParams(editLytParams);
			
			editPoi = (EditText) editLyt.findViewById(R.id.dialog_chat_send_location_edit);
			editPoi.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth * 0.03f);
			editPoi.setPadding((int) (screenWidth * 0.096f), editPoiPT, editPoiPW, editPoiPT);
			// Search text is limited to 12 characters, and emoji are filtered out before they
			// reach the text watcher.
			editPoi.setFilters(new InputFilter[] { new MyEmojiInputFilter(), new InputFilter.LengthFilter(12)});
			editPoi.setOnEditorActionListener(new MyOnEditorActionListener());
			editPoi.setOnClickListener(listener);
			editPoi.requestFocus();
			
			int editIconL = (int) (screenWidth * 0.036f);
			int editIconML = (int) (screenWidth * 0.04f);
			ImageView editIcon = (ImageView) editLyt.findViewById(R.id.dialog_chat_send_location_edit_search_icon);
			MarginLayoutParams editIconParams = (MarginLayoutParams) editIcon.getLayoutParams();
			editIconParams.setMargins(editIconML, 0, 0, 0);
			editIconParams.height = editIconL;
			editIconParams.width = editIconL;
			editIcon.setLayoutParams(editIconParams);
			editIcon.setPadding(0, 0, 0, 0);
			editIcon.setAlpha(0.2f);
			/*删除按钮*/
			int deleteImgBtnP = (int) (screenWidth * 0.018f);
			int deleteImgBtnL = (int) (screenWidth * 0.07f);
			deleteEditBtn = (ImageView) editLyt.findViewById(R.id.dialog_chat_send_location_edit_delete);
			MarginLayoutParams deleteEditBtnParams = (MarginLayoutParams) deleteEditBtn.getLayoutParams();
			deleteEditBtnParams.width = deleteImgBtnL;
			deleteEditBtnParams.height = deleteImgBtnL;
			deleteEditBtnParams.rightMargin = (int) (screenWidth * 0.02f);
			deleteEditBtn.setLayoutParams(deleteEditBtnParams);
			deleteEditBtn.setPadding(deleteImgBtnP, deleteImgBtnP, deleteImgBtnP, deleteImgBtnP);
			deleteEditBtn.setImageDrawable(PressedButtonUtil.pressedButtonDrawable2(mActivity, R.drawable.film3_listvw_delete, 1));
			deleteEditBtn.setOnClickListener(listener);
			
			scrollLyt = (RelativeLayout) searhResultLyt.findViewById(R.id.dialog_chat_send_location_scroll_lyt);
			MarginLayoutParams scrollLytParams = (MarginLayoutParams) scrollLyt.getLayoutParams();
			// The scroll area, the pull layout and the list all use resultLytH as their height, so
			// the list fills exactly the part of the panel that slides in.
			scrollLytParams.height = resultLytH;
			int mListViewH = resultLytH;
			if (PhoneSystemUtil.needFillBottomLyt(mActivity, screenWidth)) {
				scrollLytParams.bottomMargin = navigationBarH;
			}
			scrollLyt.setLayoutParams(scrollLytParams);
			mPullLyt = (PullRefreshLinearLayout) scrollLyt.findViewById(R.id.dialog_chat_send_location_scroll);
			mPullLyt.setHeadMode(5, screenWidth, mListViewH);
			ListView mListView = (ListView) mPullLyt.findViewById(R.id.dialog_chat_send_location_listview);
			MarginLayoutParams mListViewParams = (MarginLayoutParams) mListView.getLayoutParams();
			mListViewParams.height = mListViewH;
			mListView.setLayoutParams(mListViewParams);
			// mData is the adapter's only data source. List search answers replace its contents,
			// and emptying the search field clears it.
			mData = new ArrayList<MyPoiItem>();
			mPoiAdapter = new SendLocationPoiAdapter();
			mListView.setAdapter(mPoiAdapter);
			mListView.setDividerHeight(0);
			mListView.setOnScrollListener(new MyOnScrollBufferAnimListener(mPullLyt));
			
			
			// The watcher is added after the adapter exists because its first action may clear
			// mData. The delete button's setText("") also goes through it.
			editPoi.addTextChangedListener(new EditChangedListener());
			
			mDialog = new Dialog(mActivity, R.style.subview_dialog);
			mDialog.setContentView(mView);
			// Both touching outside the dialog and the default back handling are disabled.
			// DialogOnKeyListener handles back instead, so it can play the exit animation.
			mDialog.setCanceledOnTouchOutside(false);
			mDialog.setCancelable(false);
			mDialog.setOnKeyListener(new DialogOnKeyListener());
			mDialog.show();
			// getWindow is read after show(), and the width is then forced to the full screen.
			window = mDialog.getWindow();
			WindowManager.LayoutParams lp = window.getAttributes();
			lp.width = screenWidth;
			lp.height = WindowManager.LayoutParams.MATCH_PARENT;
			window.setAttributes(lp);
			window.setWindowAnimations(R.style.dialogWindowAnim7);
			try{
				// On Lollipop and later the layout runs under transparent system bars, so the
				// title gets titleMarginTop and the collapsed margin gains navigationBarH back.
				// Example: -1584 + 126 = -1458.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
					window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
					window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
					window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
					window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
					window.setStatusBarColor(Color.TRANSPARENT);
					bottomMargin = - resultLytH + navigationBarH;
					if (PhoneSystemUtil.needFillBottomLyt(mActivity, screenWidth)) {
						bottomMargin = bottomMargin - navigationBarH;
					}
					bottomLytParams.bottomMargin = bottomMargin;
					bottomLyt.setLayoutParams(bottomLytParams);
					MarginLayoutParams innerTitleLytParams = (MarginLayoutParams) innerTitleLyt.getLayoutParams();
					innerTitleLytParams.topMargin = titleMarginTop;
					innerTitleLyt.setLayoutParams(innerTitleLytParams);
				}
			}catch(Exception e){}
			// The keyboard stays hidden at first, even though the search field was given focus
			// above. Adjust-pan keeps the layout from being resized when the keyboard opens.
			window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
			
			/*动画*/
			Animation mAnimRightIn = AnimationUtils.loadAnimation(mActivity, R.anim.subview_right_in);
			mAnimRightIn.setInterpolator(new DecelerateInterpolator(ViewAnimUtil.ANIM_FACTOR));
			allLyt.startAnimation(mAnimRightIn);
			
			
			/*位置*/
			new Thread(new LocationRunnable(this)).start();
			
			// The shared timer runs MyApplication's task 333 ms after opening.
			MyApplication.SHOW_DIALOG_FLAG_TIMER.schedule(new MyApplication.SetShowDialogFlagTimeTask(), 333);
		}
	}
	
	
	/**
	 * Handles clicks for every button and for the search field, using the view id.
	 */
	private class MyOnClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// Tapping the field expands the panel and searches around the camera target. An empty
			// keyword uses radius 1000 and any text uses 30000, the same values the text watcher
			// uses.
			case R.id.dialog_chat_send_location_edit:
				showResultList();
				LatLng mLatLng = aMap.getCameraPosition().target;
				String keyWord = editPoi.getEditableText().toString();
				searchPoi(keyWord,  mLatLng.latitude, mLatLng.longitude, keyWord.isEmpty() ? 1000 : 30000, ACTION_REFRESH_LIST);
				break;
			case R.id.dialog_chat_send_location_edit_delete:
				// Clearing the text fires EditChangedListener, which empties the list, hides this
				// button and runs a nearby search.
				editPoi.setText("");
				break;
			case R.id.dialog_chat_send_location_hide_search:
				new VibratorUtil(mActivity).startVibrator();
				hideResultList();
				break;
			case R.id.dialog_chat_send_location_my_location:
				// Asks for a fresh location fix. The fix moves the camera and refills the header,
				// and the panel collapses so the map is visible.
				new Thread(new LocationRunnable(SendLocationDialog.this)).start();
				hideResultList();
				break;
			case R.id.dialog_chat_send_location_btn:
				// Sending needs a registered listener, non-zero coordinates and non-empty title
				// and description. If any is missing, the tap is ignored silently.
				if (mSendLocationListener != null && 
						locationLatitude != 0 && locationLongitude != 0 && 
						!poiTitleTxt.getText().toString().isEmpty() && !titlePoiDescTxt.getText().toString().isEmpty()) {
					new VibratorUtil(mActivity).startVibrator();
					mSendLocationListener.sendLocation(locationLatitude, locationLongitude, 
							poiTitleTxt.getText().toString(), titlePoiDescTxt.getText().toString(), poiIdGaode, province, city);
					// The exit animation runs after the listener has received the place.
					dialogDismiss();
				}
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * Back is consumed on its ACTION_UP to start the animated dismissal. Every other key,
	 * including back's ACTION_DOWN, returns false; the dialog is not cancelable, so back's default
	 * handling does not close it.
	 */
	private class DialogOnKeyListener implements DialogInterface.OnKeyListener {
		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			boolean result = true;// 返回true，不执行默认行为
			if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
				dialogDismiss();
			} else {
				result = false;// 返回false，执行默认行为
			}
			return result;
		}
	}

	
	/**
	 * Expands the panel. A margin of 0 means it is already expanded, so repeated taps do nothing.
	 */
	private void showResultList() {
		if (bottomLytParams.bottomMargin != 0) {
			bottomLytParams.bottomMargin = 0;
			bottomLyt.setLayoutParams(bottomLytParams);
			
			// The layout is moved to its final place first. The animation then starts
			// -bottomMargin pixels lower (for example 1458) and slides up to 0, so the panel
			// appears to rise from its collapsed position.
			TranslateAnimation translateAnim = new TranslateAnimation(0, 0, -bottomMargin , 0);
			translateAnim.setDuration(333);
			bottomLyt.startAnimation(translateAnim);
			
			hideImg.setVisibility(View.VISIBLE);
			scrollLyt.setVisibility(View.VISIBLE);
			myLocationBtn.setVisibility(View.INVISIBLE);
		}
	}

	
	/**
	 * Collapses the panel unless its margin is already the collapsed value. The keyboard is hidden
	 * first so the panel is not left floating above it.
	 */
	private void hideResultList() {
		if (bottomLytParams.bottomMargin != bottomMargin) {
			hideSoftInput();
			
			// The animation moves the panel down by -bottomMargin. fillAfter holds it at that spot
			// until MyAnimationListener moves the real margin there.
			TranslateAnimation translateAnim = new TranslateAnimation(0, 0, 0, -bottomMargin);
			translateAnim.setAnimationListener(new MyAnimationListener());
			translateAnim.setDuration(188);
			translateAnim.setFillAfter(true);
			bottomLyt.startAnimation(translateAnim);
			
			hideImg.setVisibility(View.INVISIBLE);
			scrollLyt.setVisibility(View.INVISIBLE);
		}
	}
	
	
	private void hideSoftInput() {
		try{
			if (SoftInputUtil.isSoftShowing(mActivity)) {
				InputMethodManager imm = (InputMethodManager) mActivity.getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);  //强制隐藏键盘  
				imm.hideSoftInputFromWindow(window.getDecorView().getWindowToken(), 0);
			}
		}catch(Exception e){}
	}
	
	private class MyAnimationListener implements Animation.AnimationListener {
		@Override
		public void onAnimationStart(Animation animation) {}
		@Override
		public void onAnimationEnd(Animation animation) {			
			// The real margin now matches where the animation ended. clearAnimation then drops the
			// retained translation; otherwise the offset would be applied twice and the panel
			// would sit off-screen.
			bottomLytParams.bottomMargin = bottomMargin;
			bottomLyt.setLayoutParams(bottomLytParams);
			
			bottomLyt.clearAnimation();
			// The my-location button comes back only after the panel has fully collapsed, because
			// showResultList hid it.
			myLocationBtn.setVisibility(View.VISIBLE);
		}
		@Override
		public void onAnimationRepeat(Animation animation) {}
	}
	
	
	
	
	/**
	 * Receives the chosen place: its coordinates, the header title and description, and the
	 * selection's poi id, province and city.
	 */
	public interface SendLocationListener{
		public void sendLocation(double lat, double lon, String title, String desc, String poiId,String province, String city);
	}
	
	public void setSendLocationListener(SendLocationListener mSendLocationListener){
		this.mSendLocationListener = mSendLocationListener;
	}
	
	
	
	
	
	
	/**
	 * Holds the dialog weakly so the short-lived worker thread does not keep it reachable.
	 */
	private static class LocationRunnable implements Runnable{
		
		private WeakReference<SendLocationDialog> reference;
		
		public LocationRunnable(SendLocationDialog di) {
			reference = new WeakReference<SendLocationDialog>(di);
		}
		
		@Override
		public void run() {
			reference.get().getLocation();
		}
	}
	
	
	/**
	 * Does nothing when the network check fails, and any exception from the location client is
	 * ignored.
	 */
	private void getLocation() {
		try {
			if (MyNetWorkUtil.isNetworkAvailable(mActivity)) {
				// The client is built once and reused by later my-location taps.
				// HideSubVwAnimListener destroys it and sets it to null.
				if (mLocationClient == null) {
					MyLocation myLoc = new MyLocation(mActivity);
					mLocationClient = myLoc.getGaodeLocationClient(new MyLocationListener());
				}
	    		// MyLocationListener stops the client after each callback, so each startLocation
	    		// call gives one update.
	    		mLocationClient.startLocation();
			}
		} catch (Exception e) {}
	}
	
	/**
	 * Turns one location fix into a header refresh and a camera move, then stops the client.
	 */
	private class MyLocationListener implements AMapLocationListener{
		@Override
		public void onLocationChanged(AMapLocation location) {
			try{
				if (location != null) {
					double lat = location.getLatitude();
					double lng = location.getLongitude();
					// Searches radius 300 around the fix with REFRESH_LOCATION, so the header
					// shows the nearest place. The selection coordinates become the fix itself.
					searchPoi("",lat,  lng, 300, ACTION_REFRESH_LOCATION);
					/*地图移动*/
					CameraUpdate mCameraUpdate = CameraUpdateFactory.newCameraPosition(new CameraPosition(new LatLng(lat, lng), 14, 0, 0));
					aMap.animateCamera(mCameraUpdate, 188, new AMap.CancelableCallback() {

						@Override
						public void onCancel() {}

						@Override
						public void onFinish() {}
					});
					// The activity stores the fix. The adapter measures row distances from it, and
					// the next dialog opens its camera there.
					mActivity.setLatLng(lat, lng);
				}
				if (mLocationClient != null) {
					mLocationClient.stopLocation();
				}
			} catch (Exception e) {}
		}
		
	}

	
	/**
	 * Caches one list row's views in the row's tag, so recycled rows skip findViewById and sizing.
	 */
	private class MyPoiHolder{
		TextView detailTxt, locationTxt, poiTypeTxt, titleTxt;
		LinearLayout txtLyt, locationLyt, tagsLyt;
		RelativeLayout itemLyt;
		View endView;
	}
	
	
	/**
	 * Presents mData as list rows. Each bind sets the title, the snippet, a distance and a
	 * trailing spacer.
	 */
	private class SendLocationPoiAdapter extends BaseAdapter{
	
		public SendLocationPoiAdapter() {}
		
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
		public View getView(int position, View convertView, ViewGroup parent) {
			MyPoiItem mPoiItem = mData.get(position);
			MyPoiHolder myHolder = null;
			// A recycled row already has its holder and sizing, so only the binding below runs
			// again.
			if (convertView != null) {
				myHolder = (MyPoiHolder) convertView.getTag();
			} else {
				myHolder = new MyPoiHolder();
				convertView = LayoutInflater.from(mActivity).inflate(R.layout.listview_item_poi, null);
				
				myHolder.itemLyt = (RelativeLayout) convertView.findViewById(R.id.listvw_item_poi_lyt);
				
				int itemPad = (int) (screenWidth * 0.03f);
				int layoutMW = (int) (screenWidth * 0.033f);
				MarginLayoutParams layoutParams = (MarginLayoutParams)myHolder.itemLyt.getLayoutParams();
				layoutParams.setMargins(layoutMW, 0, layoutMW, 0);
				myHolder.itemLyt.setLayoutParams(layoutParams);
				
				int itemMarginL = (int) (screenWidth * 0.04f);
				int itemMarginT = (int) (screenWidth * 0.030f);
				int itemIconL = (int) (screenWidth * 0.07f);
				int itemEndL = (int) (screenWidth * 0.082f);
				int itemGap = (int) (screenWidth * 0.01f);
				
				int txtLytMT = (int) (screenWidth * 0.048f);
				int txtLytMB = (int) (screenWidth * 0.068f);
				int txtLytMR = (int) (screenWidth * 0.280f);
				
				myHolder.txtLyt = (LinearLayout) convertView.findViewById(R.id.listvw_item_poi_txt_lyt);
				MarginLayoutParams txtLytParams = (MarginLayoutParams) myHolder.txtLyt.getLayoutParams();
				txtLytParams.setMargins((int) (screenWidth * 0.042f), txtLytMT, txtLytMR, txtLytMB);
				myHolder.txtLyt.setLayoutParams(txtLytParams);
				myHolder.titleTxt = (TextView) myHolder.txtLyt.findViewById(R.id.listvw_item_poi_title_txt);
				myHolder.titleTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth * 0.033f);
				myHolder.titleTxt.setPadding((int) (screenWidth * 0.018f), 0, (int) (screenWidth * 0.020f), 0);
				myHolder.titleTxt.setLineSpacing(screenWidth * 0.006f, 1f);
				myHolder.titleTxt.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
				myHolder.titleTxt.setAlpha(0.77f);
				
				int poiTypeTxtPH = (int) (screenWidth * 0.012f);
				int poiTypeTxtPW = (int) (screenWidth * 0.000f);
				myHolder.poiTypeTxt = (TextView) myHolder.txtLyt.findViewById(R.id.listvw_item_poi_type);
				myHolder.poiTypeTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth * 0.028f);
				myHolder.poiTypeTxt.setPadding(poiTypeTxtPW, poiTypeTxtPH, poiTypeTxtPW, poiTypeTxtPH + 2);
				myHolder.poiTypeTxt.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
				myHolder.poiTypeTxt.setVisibility(View.GONE);
				
				myHolder.detailTxt = (TextView) myHolder.txtLyt.findViewById(R.id.listvw_item_poi_detail_txt);
				myHolder.detailTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth * 0.028f);
				myHolder.detailTxt.setLineSpacing(screenWidth * 0.018f, 1f);
				myHolder.detailTxt.setPadding((int) (screenWidth * 0.016f), (int) (screenWidth * 0.018f), (int) (screenWidth * 0.030F), 0);
				
				LinearLayout totalTagsLyt = (LinearLayout) myHolder.txtLyt.findViewById(R.id.listvw_item_poi_tags_total_lyt);
				myHolder.tagsLyt = (LinearLayout) totalTagsLyt.findViewById(R.id.listvw_item_poi_tags_lyt);
				MarginLayoutParams tagsLytParams = (MarginLayoutParams) myHolder.tagsLyt.getLayoutParams();
				tagsLytParams.setMargins(0, (int) (screenWidth * 0.018f), 0, (int) (screenWidth * 0.015f));
				myHolder.tagsLyt.setLayoutParams(tagsLytParams);
				myHolder.tagsLyt.setVisibility(View.GONE);
				
				// The distance views are prepared only if the activity had non-zero coordinates
				// when the row was inflated. Otherwise locationTxt stays null and the binding
				// below skips it.
				if (mActivity.getLatitude() != 0 && mActivity.getLongitude() != 0) {
					myHolder.locationLyt = (LinearLayout) myHolder.itemLyt.findViewById(R.id.listvw_item_poi_location_lyt);
					MarginLayoutParams locationLytParams = (MarginLayoutParams) myHolder.locationLyt.getLayoutParams();
					locationLytParams.setMargins(0, 0, (int) (screenWidth * 0.025f), 0);
					myHolder.locationLyt.setLayoutParams(locationLytParams);
					
					int locationImgMH = (int)(screenWidth * 0.02f);
					int locationImgL = (int) (screenWidth * 0.045f);
					int locationImgP = (int) (screenWidth * 0.008f);
					ImageView locationBtn = (ImageView) myHolder.locationLyt.findViewById(R.id.listvw_item_poi_location_img);
					MarginLayoutParams locationBtnParams = (MarginLayoutParams) locationBtn.getLayoutParams();
					locationBtnParams.height = locationImgL;
					locationBtnParams.width = locationImgL;
					locationBtnParams.setMargins(locationImgMH, locationImgMH, 0, locationImgMH);
					locationBtn.setLayoutParams(locationBtnParams);
					locationBtn.setPadding(locationImgP, locationImgP, locationImgP, locationImgP);
					locationBtn.setAlpha(0.75f);
					myHolder.locationTxt = (TextView) myHolder.locationLyt.findViewById(R.id.listvw_item_poi_location_txt);
					myHolder.locationTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth * 0.029f);
					myHolder.locationTxt.setPadding((int) (screenWidth * 0.013f), 0, (int) (screenWidth * 0.026), 0);
					myHolder.locationLyt.setVisibility(View.VISIBLE);
					myHolder.locationLyt.setClickable(false);
				}
				
				myHolder.endView = convertView.findViewById(R.id.listvw_item_poi_end);
				MarginLayoutParams endParams = (MarginLayoutParams) myHolder.endView.getLayoutParams();
				endParams.height = (int) (screenWidth * 0.400f);
				myHolder.endView.setLayoutParams(endParams);
				
				convertView.setTag(myHolder);
			}
			
			myHolder.titleTxt.setText(mPoiItem.getTitle());
			
			String snippet = mPoiItem.getSnippet();
			myHolder.detailTxt.setText(snippet);
			
			if (mActivity.getLatitude() != 0 && mActivity.getLongitude() != 0 && myHolder.locationTxt != null) {
				LatLonPoint mLatLonPoint = mPoiItem.getLatLonPoint();
				// Straight-line distance from the activity's stored location to the place, cut
				// down to an int before NumUtil formats it.
				int distance = (int) AMapUtils.calculateLineDistance(new LatLng(mActivity.getLatitude(), mActivity.getLongitude()), new LatLng(mLatLonPoint.getLatitude(), mLatLonPoint.getLongitude()));
				myHolder.locationTxt.setText(NumUtil.formatDistance(distance));
			}
			
			// A tall blank spacer appears only after the final row. The explicit GONE branch is
			// needed because rows are recycled between positions.
			if (position == mData.size() - 1) {
				if (myHolder.endView.getVisibility() != View.VISIBLE) {
					myHolder.endView.setVisibility(View.VISIBLE);
				}
			} else {
				if (myHolder.endView.getVisibility() != View.GONE) {
					myHolder.endView.setVisibility(View.GONE);
				}
			}
			
			// New listeners are attached on every bind so that a recycled row acts on its current
			// item, not the one it was built for.
			myHolder.itemLyt.setOnClickListener(new PoiItemClickListener(mPoiItem));
			myHolder.itemLyt.setOnTouchListener(new MyTouchListener());
			
			return convertView;
		}
	}
	
	
	/**
	 * Makes the tapped result the selection and centres the map on it.
	 */
	private class PoiItemClickListener implements View.OnClickListener{
		
		private MyPoiItem myPoiItem;
		
		PoiItemClickListener(MyPoiItem myPoiItem){
			this.myPoiItem = myPoiItem;
		}

		@Override
		public void onClick(View v) {
			try{
				poiTitleTxt.setText(myPoiItem.getTitle());
				titlePoiDescTxt.setText(myPoiItem.getSnippet());
				poiIdGaode = myPoiItem.getPoiIdGaode();
				// In this case the coordinates come from the place's own point, not from a search
				// centre as in a header refresh.
				locationLatitude = myPoiItem.getLatLonPoint().getLatitude();
				locationLongitude = myPoiItem.getLatLonPoint().getLongitude();
				province = myPoiItem.getProvince();
				city = myPoiItem.getCity();
				// Zoom 15, one step closer than the zoom 14 used for a location fix.
				CameraUpdate mCameraUpdate = CameraUpdateFactory.newCameraPosition(new CameraPosition(new LatLng(locationLatitude, locationLongitude), 15, 0, 0));
				aMap.animateCamera(mCameraUpdate, 188, new AMap.CancelableCallback() {
					@Override
					public void onCancel() {}
					@Override
					public void onFinish() {}
				});
			}catch(Exception e){}
		}
	}
	
	
	/** Enter only hides the keyboard: the text watcher already searches as the text changes. */
	private class MyOnEditorActionListener implements TextView.OnEditorActionListener {
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			// Returning true consumes every editor action, so the field keeps its text and focus.
			hideSoftInput();
			return true;
		}
	}
	
	/**
	 * Runs a search whenever the text changes, so results follow typing without pressing enter.
	 */
	private class EditChangedListener implements TextWatcher{
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,	int after) {}
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {}

		@Override
		public void afterTextChanged(Editable s) {
			try{
				// Text is trimmed, so whitespace alone counts as empty.
				String editStr = s.toString().trim();
				
				// With no keyword, the list is cleared at once so old matches don't linger. The
				// list then refills with places within radius 1000 of the camera target, and the
				// delete button hides (mode 0).
				if (editStr.isEmpty()) {
					mData.clear();
					mPoiAdapter.notifyDataSetChanged();
					ViewAnimUtil.animAppearOrHide((Context) mActivity, deleteEditBtn, 0);
					LatLng mLatLng = aMap.getCameraPosition().target;
					searchPoi("", mLatLng.latitude, mLatLng.longitude, 1000, ACTION_REFRESH_LIST);
				} else {
					LatLng mLatLng = aMap.getCameraPosition().target;
					// A keyword searches a wider radius, 30000, around the camera target, and the
					// delete button is shown (mode 1).
					searchPoi(editStr,  mLatLng.latitude, mLatLng.longitude, 30000, ACTION_REFRESH_LIST);
					ViewAnimUtil.animAppearOrHide((Context) mActivity, deleteEditBtn, 1);
				}
			}catch(Exception e){}
		}
	}
	
	
	/**
	 * Closes the keyboard when a finger touches a result row. Returning false lets the row's click
	 * still happen.
	 */
	private class MyTouchListener implements View.OnTouchListener{
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				hideSoftInput();
				break;
			}
			return false;
		}
	}
	
	
	/**
	 * A touch that starts on the map collapses the panel. Releasing the touch searches radius 300
	 * around the camera target, so the header names the place under the pin.
	 */
	private class MyMapTouchListener implements AMap.OnMapTouchListener{
		@Override
		public void onTouch(MotionEvent event) {
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_DOWN:
					hideResultList();
					break;
				case MotionEvent.ACTION_UP:
					LatLng mLatLng = aMap.getCameraPosition().target;
					searchPoi("",  mLatLng.latitude, mLatLng.longitude, 300, ACTION_REFRESH_LOCATION);
					break;
			}
		}
	}
	
	
	
	
	/**
	 * 地点搜索
	 * @param poi
	 * @param latitude
	 * @param longitude
	 * @param range
	 * @param action
	 */
	private void searchPoi(String poi, double latitude, double longitude, int range, int action) {
		// Sends one asynchronous page of up to 15 places within range of the given point. The
		// listener is told the point, the action and the keyword, so it can decide what the answer
		// updates. Without network access, only a toast is shown.
		try {
			if (MyNetWorkUtil.isNetworkAvailable(mActivity)) {
				//keyWord表示搜索字符串，
				//第二个参数表示poi搜索类型，二者选填其一,
				//cityCode表示poi搜索区域，空字符串代表全国
				if (action == ACTION_REFRESH_LIST) {
					// Recorded before the request goes out, so any answer that arrives later for
					// an older keyword fails the check in the listener.
					lastListKeyWord = poi;
				}
				PoiSearch.Query query = new PoiSearch.Query(poi , "" , "");
				//设置每页最多返回多少条poiitem
				query.setPageSize(15);								
				//设置查第一页
				query.setPageNum(1); 
				PoiSearch poiSearch = new PoiSearch(mActivity, query);
				//设置搜索监听器
				poiSearch.setOnPoiSearchListener(new MyOnPoiSearchListener(query, latitude, longitude, action, poi));
				//设置搜索区域(点)
				poiSearch.setBound(new PoiSearch.SearchBound(new LatLonPoint(latitude, longitude), range));
				// The call returns at once. The answer arrives later in MyOnPoiSearchListener.
				poiSearch.searchPOIAsyn(); 
			} else {
				MyToastUtil.showToast(mActivity, mActivity.getString(R.string.network_unusable), screenWidth);
			}
		} catch (Exception e) {}
	}
	
	
	
	/**
	 * Carries the context of one request, so its answer updates only what that request was for.
	 */
	private class MyOnPoiSearchListener implements PoiSearch.OnPoiSearchListener{
		
		private PoiSearch.Query query;
		private double lat = 0.0, lon = 0.0;
		private int action;
		private String keyWord = "";
		MyOnPoiSearchListener(PoiSearch.Query query, double latitude, double longitude, int action, String keyWord){
			this.query = query;
			this.lat = latitude;
			this.lon = longitude;
			this.action = action;
			this.keyWord = keyWord;
		}
		@Override
		public void onPoiItemSearched(PoiItem item, int resultCode) {}
		@Override
		public void onPoiSearched(PoiResult poiResult, int resultCode) {
			try{
				// Only result code 1000 is handled. Any other code, or a missing result or query,
				// leaves the header and list as they are.
				if (resultCode == 1000) {
					if (poiResult != null && poiResult.getQuery() != null) {
						// The answer's query must equal the one this listener was made with.
						if (poiResult.getQuery().equals(query)) {
							//搜到的poi列表
							ArrayList<PoiItem> list = poiResult.getPois();
							if (action == ACTION_REFRESH_LOCATION) {
								// An empty result makes get(0) throw. The catch below ignores it,
								// so the header keeps its previous place.
								PoiItem item = list.get(0);
								poiTitleTxt.setText(item.getTitle());
								titlePoiDescTxt.setText(item.getCityName() + item.getSnippet());
								poiIdGaode = item.getPoiId();
								// The selection coordinates are the search centre (the fix or the
								// pin), not the first hit's own point.
								locationLatitude = lat;
								locationLongitude = lon;
								province = item.getProvinceName();
								city = item.getCityName();
							} else if(action == ACTION_REFRESH_LIST && keyWord.equals(lastListKeyWord)){
								// Only the newest list search's answer is taken, and it replaces
								// mData entirely, so results from an older keyword never mix with
								// the new ones.
								showListKeyWord = keyWord;
								mData.clear();
								for (PoiItem poiItem : list) {
									String snippet = poiItem.getSnippet();
									String title = poiItem.getTitle();
									
									// Places with no title or no snippet are skipped, so the list
									// can hold fewer than 15 rows.
									if (snippet != null && !snippet.isEmpty() && title != null && !title.isEmpty()) {
										MyPoiItem myPoiItem = new MyPoiItem();
										myPoiItem.setPoiIdGaode(poiItem.getPoiId());
										// The city name is put in front of the snippet, matching
										// the header description built for REFRESH_LOCATION.
										myPoiItem.setSnippet(poiItem.getCityName() + snippet);
										myPoiItem.setTitle(title);
										myPoiItem.setLatLonPoint(poiItem.getLatLonPoint());
										myPoiItem.setDistance(poiItem.getDistance());
										myPoiItem.setTypeCode(poiItem.getTypeCode());
										myPoiItem.setProvince(poiItem.getProvinceName());
										myPoiItem.setCity(poiItem.getCityName());
										mData.add(myPoiItem);
									}
								}
								mPoiAdapter.notifyDataSetChanged();
							}
						}
					}
				}
			}catch(Exception e){}
		}
	}
	
	
	
	private class MyOnGeocodeSearchListener implements GeocodeSearch.OnGeocodeSearchListener{
		@Override
		public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int resultCode) {
			try {
				regeocodeResult.getRegeocodeAddress();
			} catch (Exception e) {}
		}
	    @Override
	    public void onGeocodeSearched(GeocodeResult geocodeResult, int resultCode) {}
	}
	
	
	
	
	
	/**
	 * 初始化地图属性
	 */
	private void setMapAppearance(UiSettings uiSettings) {
		// Turns off the map's built-in zoom, compass, my-location and scale controls; this dialog
		// uses its own my-location button.
		uiSettings.setZoomControlsEnabled(false);
		uiSettings.setCompassEnabled(false);
		uiSettings.setMyLocationButtonEnabled(false);
		uiSettings.setScaleControlsEnabled(false);
		uiSettings.setLogoPosition(0);
	}
	
	
	private void setMyLocation() {
		MyLocationStyle myLocationStyle = new MyLocationStyle();//初始化定位蓝点样式类
		// The location dot refreshes every 5000 ms. Its stroke and fill colours are transparent,
		// so no accuracy circle is drawn.
		myLocationStyle.interval(5000);
		myLocationStyle.strokeColor(Color.TRANSPARENT);
		myLocationStyle.radiusFillColor(Color.TRANSPARENT);
		myLocationStyle.myLocationType(5);
		myLocationStyle.showMyLocation(true);//设置是否显示定位小蓝点，用于满足只想使用定位，不想使用定位小蓝点的场景，设置false以后图面上不再有定位蓝点的概念，但是会持续回调位置信息。
		aMap.setMyLocationStyle(myLocationStyle);//设置定位蓝点的Style
		aMap.setMyLocationEnabled(true);// 设置为true表示启动显示定位蓝点，false表示隐藏定位蓝点并不进行定位，默认是false。
	}
	
	
	
	/**
	 * 设置dialog退出(隐藏)
	 * **/
	public void setDismissFinishListener(AboutAppDialog.MySubViewDialogDismissListener listener){
		// Called only after the exit animation, once the dialog is dismissed and the map is
		// destroyed.
		this.mDismissFinishListener = listener;
	}
	
	/**
	 * 设置dialog退出(隐藏)
	 * **/
	public void setDismissListener(AboutAppDialog.MySubViewDialogDismissListener listener){
		// Called at the moment the exit animation starts, before the dialog is gone.
		this.mDismissListener = listener;
	}
	
	
	/**
	 * dialog退出(隐藏)
	 * **/
	@SuppressWarnings("deprecation")
	private void dialogDismiss() {
		// The lock lets only the first dismiss request run until the animation ends, so repeated
		// back presses or taps do not start a second exit.
		if (animLock == false) {
			animLock = true;
			
			Animation mAnimRightOut = AnimationUtils.loadAnimation(mActivity, R.anim.subview_right_out);
			mAnimRightOut.setAnimationListener(new HideSubVwAnimListener());
			allLyt.startAnimation(mAnimRightOut);
			// The title icons get their own hide animation while the whole layout slides out.
			ViewAnimUtil.mainHideTitleIcon(innerTitleLyt);
			
			if (mDismissListener != null) {
				mDismissListener.onDismiss();
			}
		}
	}
	
	/***关闭subview动画***/
	private class HideSubVwAnimListener implements Animation.AnimationListener{
		@Override
		public void onAnimationStart(Animation animation) {}
		@Override
		public void onAnimationEnd(Animation animation) {
			
			// The lock is released before teardown.
			animLock = false;
			
			// The dialog is dismissed first. The map and location client are then destroyed, and
			// the finish listener runs last.
			mDialog.dismiss();
			mMapView.onDestroy();
			if (mLocationClient != null) {
				mLocationClient.onDestroy();
				mLocationClient = null;
			}
			
			if (mDismissFinishListener != null) {
				mDismissFinishListener.onDismiss();
			}
		}
		@Override
		public void onAnimationRepeat(Animation animation) {}
	}

}
