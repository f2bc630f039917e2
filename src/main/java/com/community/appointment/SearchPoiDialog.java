/*
 * Shows a full-screen place-search dialog over a CommunityActivity and merges two sources of
 * places: AMap POI search results around a center point, and shops from the app server that carry
 * keywords and discount data. showDialog builds and sizes the views, then starts two background
 * threads: one fetches keyword chips and posts them back through MyHandler, the other fills the
 * volatile recommended-shop lists that onPoiSearched later reads. The search button, the keyboard
 * search action or a chip tap lead to searchPoi, which stores the term in a per-phone
 * SharedPreferences history, reports it to the server and runs an asynchronous AMap query. When
 * the text is empty or a search finds nothing, a hint area shows the history chips and server
 * keywords instead of the result list. setPoiItemListener and setShowSoftInput take effect only if
 * called before showDialog.
 */
package com.community.appointment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.community.other.GetDataFromServer;
import com.my.control.PullRefreshLinearLayout;
import com.my.other.MyAppSecurityUtil;
import com.my.other.MyEmojiInputFilter;
import com.my.other.MyNetWorkUtil;
import com.my.other.MyOnScrollBufferAnimListener;
import com.my.other.MyToastUtil;
import com.my.other.PhoneSystemUtil;
import com.my.other.PressedButtonUtil;
import com.my.other.ViewAnimUtil;
import com.melvitro.memory.CommunityActivity;
import com.melvitro.memory.MyApplication;
import com.melvitro.memory.R;

import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchPoiDialog {
	
	private CommunityActivity mActivity;
	private Dialog mDialog;
	private EditText editPoi;
	private RelativeLayout recPoiLyt;
	private PullRefreshLinearLayout mPullLyt;
	private ListView mListView;
	private PoiAdapter mPoiAdapter;
	/**
	 * Backing list of the result ListView, shared with PoiAdapter; it is cleared and refilled in
	 * place so the adapter keeps the same reference, and every change is followed by
	 * notifyDataSetChanged on the main thread.
	 */
	private ArrayList<MyPoiItem> mData;
	private TextView searchResultHint;
	private ImageView deleteEditBtn;
	private LinearLayout recPoiContentLyt;
	private LinearLayout recommendPoiContentLyt;
	private LinearLayout hintLyt;
	private Window window;
	/**
	 * Center for both the recommended-shop distance filter and the 50 km AMap search bound; set
	 * from the camera position passed to showDialog, so searchPoi must not run before showDialog.
	 */
	private LatLng searchCenterPoint;
	private SubviewAppointmentMap.PoiItemListener mPoiItemListener;
	
	private final int MSG_TOAST = 0;
	private final int UPDATE_POI_INFO = 1;
	private final int UPDATE_POI_KEYWORD = 2;
	/**
	 * Counter bumped on every text change; EditFlagTimerTask compares its captured value against
	 * this to tell whether the user typed again in the meantime.
	 */
	private int editFlag = 0;
	/**
	 * Radius in meters, compared with AMapUtils.calculateLineDistance results, within which a
	 * recommended shop is offered by keyword match; shops beyond it only appear when AMap itself
	 * returns them.
	 */
	private final int recommendPoiRange = 5000;
	/**
	 * Fraction of screenWidth used both as the width of the two chip containers and as the row
	 * width that the chip wrapping code fills, so the two must stay equal.
	 */
	private final float recPoiContentLytRate = 0.88f;
	private int screenWidth, screenHeight;
	/**
	 * SharedPreferences keys: spKeyRecCount holds how many history slots are used, and slots are
	 * stored as spKeyRecNum followed by 1 to maxRecCount, with slot 1 oldest and slot count
	 * newest.
	 */
	private String spKeyRecCount = "count", spKeyRecNum = "recNum";
	private final int maxRecCount = 20;
	private String myPhone;
	private int titleMarginTop;
	private int outerNavigationBarColor = 0xfff5f5f5;
	private boolean showSoftInput = true;
	
	/**
	 * Written only by GetRecommendPoiRunnable, which swaps in whole new lists; volatile makes the
	 * new references visible to the main thread that reads them in onPoiSearched.
	 */
	private volatile ArrayList<MyPoiItem> recommendPoiList;
	/**
	 * Every recommended shop the server returned, regardless of distance, used to swap an AMap
	 * result for the server's richer record when the AMap id matches.
	 */
	private volatile ArrayList<MyPoiItem> allRecommendPoiList;
	/**
	 * AMap ids of allRecommendPoiList in the same order, kept as strings so onPoiSearched can test
	 * membership before scanning allRecommendPoiList.
	 */
	private volatile ArrayList<String> allRecommendPoiIdGaodeList;
	
	private MyHandler myHandler;
	
	/**
	 * Copies screen metrics and the user's phone from the activity once; all sizes below are
	 * fractions of screenWidth, and the phone keys both the history file and server requests.
	 */
	public SearchPoiDialog(CommunityActivity activity) {
		mActivity = activity;
		
		screenWidth = mActivity.screenWidth;
		screenHeight = mActivity.screenHeight;
		myPhone = activity.mUserPhone;
		titleMarginTop = mActivity.titleMarginTop;
		
		// Created here so it binds to the Looper of the thread constructing this object, which is
		// where background results are delivered and views updated.
		myHandler = new MyHandler(this);
	}
	
	/**
	 * Read only when the dialog is dismissed, so this may be called before or after showDialog.
	 */
	public void setOuterNavigationBarColor(int color) {
		outerNavigationBarColor = color;
	}
	
	public void showDialog(LatLng cameraLatlng) {
		
		// Application-wide flag so a second dialog cannot open while one is showing; it is set
		// true here and handed to MyApplication's timer task scheduled at the end of this method.
		if(MyApplication.isShowingDialog) {
			return;
		}else {
			MyApplication.isShowingDialog = true;
		}
		
		// Temporary navigation bar color while the dialog is up; MyDismiss restores
		// outerNavigationBarColor.
		mActivity.setNavigationBarColor(0xffe8e8e8);
		
		this.searchCenterPoint = cameraLatlng;
		
		MyClickListener listener = new MyClickListener();
		View mView = LayoutInflater.from(mActivity).inflate(R.layout.dialog_search_poi, null, true);
		
		// Title height is 9.5% of screen width, e.g. 1080 px wide gives 102 px; the close button
		// is a square of the same side.
		int titleHeight = (int)(screenWidth * 0.095f);
		RelativeLayout titleLyt = (RelativeLayout) mView.findViewById(R.id.dialog_search_poi_lyt_title_container);
		ViewGroup.MarginLayoutParams pp = (ViewGroup.MarginLayoutParams)titleLyt.getLayoutParams();
		pp.height = titleHeight;
		titleLyt.setLayoutParams(pp);
		
		int p = (int)(screenWidth * 0.022f);
		ImageButton closeBtn = (ImageButton) titleLyt.findViewById(R.id.dialog_search_poi_title_right);
		ViewGroup.MarginLayoutParams p5 = (ViewGroup.MarginLayoutParams)closeBtn.getLayoutParams();
		p5.height = titleHeight;
		p5.width = titleHeight;
		closeBtn.setLayoutParams(p5);
		closeBtn.setPadding(p, p, p, p);
		closeBtn.setImageDrawable(PressedButtonUtil.pressedButtonDrawableC(R.drawable.close_dialog, mActivity));
		closeBtn.setOnClickListener(listener);
		// The close button is wired but hidden, so the dialog is closed by back or by touching
		// outside.
		closeBtn.setVisibility(View.INVISIBLE);
		
		RelativeLayout mainLyt = (RelativeLayout) mView.findViewById(R.id.dialog_search_poi_lyt_main);
		// Adds a bottom margin of the navigation bar height when PhoneSystemUtil reports that the
		// layout would otherwise sit under it.
		if(PhoneSystemUtil.needFillBottomLyt(mActivity, screenWidth)) {
			ViewGroup.MarginLayoutParams pp5 = (ViewGroup.MarginLayoutParams)mainLyt.getLayoutParams();
			pp5.bottomMargin = mActivity.navigationBarH;
			mainLyt.setLayoutParams(pp5);
		}
		
		int defaultWidth = (int)(screenWidth * 0.066f);
		int defaultHeight = (int)(screenWidth * 0.015f);
		int m1 = (int)(screenWidth * 0.025f);
		int m2 = (int)(screenWidth * 0.088f);
		RelativeLayout editLyt = (RelativeLayout) mainLyt.findViewById(R.id.dialog_search_poi_edit_lyt);
		ViewGroup.MarginLayoutParams p7 = (ViewGroup.MarginLayoutParams)editLyt.getLayoutParams();
		p7.setMargins(defaultWidth, defaultHeight, defaultWidth, m1);
		p7.height = m2;
		editLyt.setLayoutParams(p7);
		
		int p3 = (int)(screenWidth * 0.036f);
		defaultHeight = (int)(screenWidth * 0.04f);
		ImageView editIcon = (ImageView) editLyt.findViewById(R.id.dialog_search_poi_edit_icon);
		ViewGroup.MarginLayoutParams p10 = (ViewGroup.MarginLayoutParams)editIcon.getLayoutParams();
		p10.setMargins(defaultHeight, 0, 0, 0);
		p10.height = p3;
		p10.width = p3;
		editIcon.setLayoutParams(p10);
		editIcon.setPadding(0, 0, 0, 0);
		editIcon.setAlpha(0.2f);
		
		defaultHeight = (int)(screenWidth * 0.096f);
		editPoi = (EditText) editLyt.findViewById(R.id.dialog_search_poi_edit_poi);
		editPoi.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth * 0.03f);
		editPoi.setPadding(defaultHeight, 0, 0, 0);
		//设置输入表情的过滤 
		editPoi.setFilters(new InputFilter[]{new MyEmojiInputFilter(), new InputFilter.LengthFilter(12)
		});
		// The keyboard's search action runs the same trimmed-text search as the search button.
		editPoi.setOnEditorActionListener(new MyOnEditorActionListener());
		
		int p2 = (int)(screenWidth * 0.018f);
		int p4 = (int)(screenWidth * 0.07f);
		deleteEditBtn = (ImageView) editLyt.findViewById(R.id.dialog_search_poi_edit_delete);
		ViewGroup.MarginLayoutParams p9 = (ViewGroup.MarginLayoutParams)deleteEditBtn.getLayoutParams();
		p9.width = p4;
		p9.height = p4;
		p9.rightMargin = (int)(screenWidth * 0.008f);
		deleteEditBtn.setLayoutParams(p9);
		deleteEditBtn.setPadding(p2,p2,p2,p2);
		deleteEditBtn.setImageDrawable(PressedButtonUtil.pressedButtonDrawable2(mActivity, R.drawable.film3_listvw_delete, 1));
		// Clearing the text triggers EditChangedListener, which empties the results and brings
		// back the hint area.
		deleteEditBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				editPoi.setText("");
			}
		});
		
		defaultHeight = (int)(screenWidth * 0.02f);
		defaultWidth = (int)(screenWidth * 0.028f);
		TextView searchBtn = (TextView) editLyt.findViewById(R.id.dialog_search_poi_search_btn);
		searchBtn.setPadding(defaultWidth, defaultHeight, defaultWidth, defaultHeight);
		searchBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth* 0.03f);
		ViewGroup.MarginLayoutParams p8 = (ViewGroup.MarginLayoutParams)searchBtn.getLayoutParams();
		p8.leftMargin = (int)(screenWidth * 0.022f);
		p8.rightMargin = (int)(screenWidth * 0.015f);
		searchBtn.setLayoutParams(p8);
		searchBtn.setOnClickListener(listener);
		searchBtn.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));  
		searchBtn.setAlpha(0.8f);
		
		defaultWidth = (int)(screenWidth * 0.025f);
		View line = mainLyt.findViewById(R.id.dialog_search_poi_line);
		ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)line.getLayoutParams();
		params.setMargins(defaultWidth, 0, defaultWidth, 0);
		params.height = 7;
		line.setLayoutParams(params);
		line.setVisibility(View.GONE);
		
		hintLyt = (LinearLayout) mainLyt.findViewById(R.id.dialog_search_poi_hint_lyt);
		
		defaultHeight = (int)(screenWidth * 0.065f);
		int defaultHeight2 = (int)(screenWidth * 0.015f);
		searchResultHint = (TextView) hintLyt.findViewById(R.id.dialog_search_poi_result_hint);
		searchResultHint.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth * 0.033f);
		searchResultHint.setPadding(0, defaultHeight, 0, defaultHeight2);
		
		recPoiLyt = (RelativeLayout) hintLyt.findViewById(R.id.dialog_search_poi_record_lyt);
		ViewGroup.MarginLayoutParams pm = (ViewGroup.MarginLayoutParams)recPoiLyt.getLayoutParams();
		pm.topMargin = (int)(screenWidth * 0.06f);
		recPoiLyt.setLayoutParams(pm);
		
		defaultHeight = (int)(screenWidth * 0.1f);
		TextView recPoiTitle = (TextView) recPoiLyt.findViewById(R.id.dialog_search_poi_record_title);
		ViewGroup.MarginLayoutParams pm2 = (ViewGroup.MarginLayoutParams)recPoiTitle.getLayoutParams();
		pm2.height = defaultHeight;
		pm2.leftMargin = (int)(screenWidth * 0.08f);
		recPoiTitle.setLayoutParams(pm2);
		recPoiTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth * 0.035f);
		
		p2 = (int)(screenWidth * 0.029f);
		ImageView poiRecDeletebtn = (ImageView) recPoiLyt.findViewById(R.id.dialog_search_poi_record_delete);
		ViewGroup.MarginLayoutParams p12 = (ViewGroup.MarginLayoutParams)poiRecDeletebtn.getLayoutParams();
		p12.rightMargin = (int)(screenWidth * 0.05f);
		p12.height = defaultHeight;
		p12.width = defaultHeight;
		poiRecDeletebtn.setLayoutParams(p12);
		poiRecDeletebtn.setImageDrawable(PressedButtonUtil.pressedButtonDrawableC(R.drawable.delete_search, mActivity));
		poiRecDeletebtn.setPadding(p2, p2, p2, p2);
		poiRecDeletebtn.setOnClickListener(listener);
		poiRecDeletebtn.setAlpha(0.4f);
		
		// Container for history chips; refreshSearchRecPoiLyt fills it with one horizontal
		// LinearLayout per row.
		recPoiContentLyt = (LinearLayout) recPoiLyt.findViewById(R.id.dialog_search_poi_record_content_lyt);
		
		defaultHeight2 = (int)(screenWidth * 0.01f);
		ViewGroup.MarginLayoutParams p11 = (ViewGroup.MarginLayoutParams)recPoiContentLyt.getLayoutParams();
		p11.setMargins(0, (int)(screenWidth * 0.02f), 0, defaultHeight2);
		p11.width = (int)(screenWidth * recPoiContentLytRate);
		recPoiContentLyt.setLayoutParams(p11);
		
		RelativeLayout recommendPoiLyt = (RelativeLayout) hintLyt.findViewById(R.id.dialog_search_poi_recommend_lyt);
		ViewGroup.MarginLayoutParams pm3 = (ViewGroup.MarginLayoutParams)recommendPoiLyt.getLayoutParams();
		pm3.topMargin = (int)(screenWidth * 0.06f);
		recommendPoiLyt.setLayoutParams(pm3);
		
		TextView recommendPoiTitle = (TextView) recommendPoiLyt.findViewById(R.id.dialog_search_poi_recommend_title);
		ViewGroup.MarginLayoutParams pm4 = (ViewGroup.MarginLayoutParams)recommendPoiTitle.getLayoutParams();
		pm4.height = defaultHeight;
		pm4.leftMargin = (int)(screenWidth * 0.08f);
		recommendPoiTitle.setLayoutParams(pm4);
		recommendPoiTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth * 0.035f);
		
		recommendPoiContentLyt = (LinearLayout) recommendPoiLyt.findViewById(R.id.dialog_search_poi_recommend_content_lyt);
		ViewGroup.MarginLayoutParams p13 = (ViewGroup.MarginLayoutParams)recommendPoiContentLyt.getLayoutParams();
		p13.setMargins(0, (int)(screenWidth * 0.02f), 0, defaultHeight2);
		p13.width = (int)(screenWidth * recPoiContentLytRate);
		recommendPoiContentLyt.setLayoutParams(p13);
		
		// Keyword chips load in the background; the result reaches addRecommendPoiLyt through
		// MyHandler because views may only be changed on the main thread.
		new Thread(new GetRecommendPoiKeyWordRunnable()).start();
		
		mPullLyt = (PullRefreshLinearLayout) mainLyt.findViewById(R.id.dialog_search_poi_edit_poi_scroll);
		mPullLyt.setHeadMode(2, screenWidth);
		
		View touchView = mainLyt.findViewById(R.id.dialog_search_poi_touch_view);
		touchView.setOnTouchListener(new MyTouchListener());
		
		//绑定listview
		mData = new ArrayList<MyPoiItem>();
		mListView = (ListView) mPullLyt.findViewById(R.id.dialog_search_poi_edit_poi_listview);
		
		ViewGroup.MarginLayoutParams pp10 = (ViewGroup.MarginLayoutParams)mListView.getLayoutParams();
		// The list fills the screen below the title and the search box, using the unpadded title
		// height computed above.
		pp10.height = screenHeight - titleHeight - m2;
		mListView.setLayoutParams(pp10);
		
		mPoiAdapter = new PoiAdapter(mActivity, mData);
		// Passes whatever listener was set beforehand; a listener set after showDialog never
		// reaches this adapter.
		mPoiAdapter.setPoiItemListener(mPoiItemListener);
		mListView.setAdapter(mPoiAdapter);
		mListView.setDividerHeight(0);
		
		mListView.setOnScrollListener(new MyOnScrollBufferAnimListener(mPullLyt));
		
		editPoi.addTextChangedListener(new EditChangedListener());
		
		// Starts in hint mode; the history block appears only if the stored count is nonzero.
		showHintView(false);
		
		// Empty lists first, so a search answered before the recommendation thread finishes simply
		// merges no recommended shops.
		recommendPoiList = new ArrayList<MyPoiItem>();
		allRecommendPoiList = new ArrayList<MyPoiItem>();
		allRecommendPoiIdGaodeList = new ArrayList<String>();
		// Runs in the background while the user types. Searches include recommended shops only
		// after this thread has finished adding them.
		new Thread(new GetRecommendPoiRunnable(searchCenterPoint.latitude, searchCenterPoint.longitude)).start();
		
        mDialog = new Dialog(mActivity, R.style.subview_dialog);
        mDialog.setContentView(mView);
        
        // Restores the caller's navigation bar color however the dialog closes.
        class MyDismiss implements DialogInterface.OnDismissListener{

			@Override
			public void onDismiss(DialogInterface dialog) {
				mActivity.setNavigationBarColor(outerNavigationBarColor);
			}
        }
        mDialog.setOnDismissListener(new MyDismiss());
        
        mDialog.setCanceledOnTouchOutside(true);
        mDialog.setCancelable(true);
        mDialog.show();
        
        window = mDialog.getWindow();
        
        // On Lollipop and later the window draws under a transparent status bar, so the title
        // grows by titleMarginTop to keep its content below it; any exception leaves the default
        // window styling and title height.
        try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
				window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
				window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN|View.SYSTEM_UI_FLAG_LAYOUT_STABLE|View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
				
				window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
	            window.setStatusBarColor(0);
	            
	            pp = (ViewGroup.MarginLayoutParams)titleLyt.getLayoutParams();
        		pp.height = titleMarginTop + titleHeight;
        		titleLyt.setLayoutParams(pp);
			}
		} catch (Exception e) {}
        
        // The adapter receives the Dialog only after it exists, so item handlers can work with the
        // open dialog.
        mPoiAdapter.setMyDialog(mDialog);
        
        WindowManager.LayoutParams lp = window.getAttributes();
        // Full screen width and parent height, overriding the dialog style's default window size.
        lp.width = screenWidth;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
        window.setWindowAnimations(R.style.dialogWindowAnim12);
        
        // The keyboard request is posted 300 ms later rather than made at once, so it runs after
        // show() has put the window on screen.
        if(showSoftInput) {
        	editPoi.requestFocus();
	        editPoi.postDelayed(new Runnable() {  
	            public void run() {   
	            	InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);     
	                imm.showSoftInput(editPoi,InputMethodManager.SHOW_IMPLICIT);  
	            }  
	        }, 300);
        }
        
        MyApplication.SHOW_DIALOG_FLAG_TIMER.schedule(new MyApplication.SetShowDialogFlagTimeTask(), 333);
	}
	
	/**
	 * Hides the keyboard when a touch starts on the touch view and returns false so the touch
	 * still reaches other handlers.
	 */
	private class MyTouchListener implements View.OnTouchListener{

		@Override
		public boolean onTouch(View v, MotionEvent e) {
			
			switch (e.getAction() & MotionEvent.ACTION_MASK) {
			    case MotionEvent.ACTION_DOWN:
					try{
						// Exceptions from the input manager are swallowed so a failed hide never
						// breaks touch handling.
						InputMethodManager imm = (InputMethodManager) mActivity.getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);   
						imm.hideSoftInputFromWindow(window.getDecorView().getWindowToken(), 0);
					}catch(Exception e1) {}
        	}
			
			return false;
		}
		
	}
	
	public void setShowSoftInput(boolean showSoftInput) {
		this.showSoftInput = showSoftInput;
	}
	

	/**
	 * Fetches the server keyword array and posts it to the handler; without network or on any
	 * parse or request failure nothing is posted and the keyword area stays empty.
	 */
	private class GetRecommendPoiKeyWordRunnable implements Runnable{

		@Override
		public void run() {
			
			try {
				boolean isNetwork = MyNetWorkUtil.isNetworkAvailable(mActivity);
				if(isNetwork) {
					
					String strUrl = "https://app.example/memory/search_poi_recommend";
					String result = GetDataFromServer.getAesStringFromServer(strUrl);
					JSONObject mJSONObject = new JSONObject(result);
					JSONObject mJSONObjectAll = mJSONObject.getJSONObject("searchPoi");
					JSONArray list = mJSONObjectAll.getJSONArray("keyword");
					
					Message msg = new Message();
					msg.what = UPDATE_POI_KEYWORD;
					msg.obj = list;
					myHandler.sendMessage(msg);
				}
			}catch(Exception e1) {}
		}
		
	}
	
	/**
	 * Lays out keyword chips in wrapping rows: each chip is measured, its width plus side margins
	 * is compared with the space left in the current row, and it starts a new row when it does not
	 * fit. Example with screenWidth 1080: row width 950, margin 7; chips measuring 200, 300 and
	 * 500 give widths 214, 314 and 514; the first leaves 736, the second fits and leaves 422, the
	 * third does not and opens row two with 436 left.
	 */
	private void addRecommendPoiLyt(JSONArray keywordList) {
		
		try {
			// Removes earlier chips so a repeated call rebuilds rather than appends.
			recommendPoiContentLyt.removeAllViews();
			ArrayList<String> list = new ArrayList<String>();
			for(int i=0;i<keywordList.length();i++) {
				String poi = keywordList.getString(i);
				list.add(poi);
			}
		
			int line = 0;  //记录当前是第几行
			int leftSpace = 0;
			for (int i = 0; i < list.size(); i++) { 
				String poi = list.get(i);
				
				int mW = (int)(screenWidth * 0.007);
				int mH = (int)(screenWidth * 0.015);
				int pH = (int)(screenWidth * 0.018);//垂直
				int pW = (int)(screenWidth * 0.03);//水平
				
				TextView textView = new TextView(mActivity); 
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				params.setMargins(mW, mH, mW, mH);
				textView.setLayoutParams(params);
				textView.setSingleLine();
				textView.setTextColor(Color.GRAY);
				textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth * 0.032f);
				textView.setText(poi);
				textView.setPadding(pW, pH, pW, pH+2);
				textView.setBackgroundResource(R.drawable.search_rec_info_bg);
				// Each chip keeps its own keyword; tapping it fills the box, moves the cursor to
				// the end and searches, and setText also fires EditChangedListener, which shows
				// the delete button.
				class MyListener implements View.OnClickListener{
					
					String poi;
					public MyListener(String p) {
						poi = p;
					}
					@Override
					public void onClick(View v) {
						try {
							editPoi.setText(poi);
							editPoi.setSelection(poi.length());
							searchPoi(poi);
						} catch (Exception e) {}
					}
					
				}
				textView.setOnClickListener(new MyListener(poi));
				
				// measure(0,0) uses unspecified size specs, giving the chip's natural single-line
				// width before it is attached.
				textView.measure(0,0); 
				int textViewW = textView.getMeasuredWidth() + mW*2;
				
				if(i==0) {
					LinearLayout childLyt = new LinearLayout(mActivity);
			        childLyt.setOrientation(LinearLayout.HORIZONTAL);
			        
			        LinearLayout.LayoutParams p1 = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
			        childLyt.setLayoutParams(p1);
			        childLyt.addView(textView);
					recommendPoiContentLyt.addView(childLyt);
					
					// A chip wider than the row still gets a row of its own; leftSpace then goes
					// negative, so the next chip always opens a new row.
					leftSpace = (int)(screenWidth *recPoiContentLytRate) - textViewW;
				} else { //若第一个放不下则放到第二行
					if(leftSpace >= textViewW) {
						// line indexes the last row added, which stays in step because rows are
						// only ever appended.
						LinearLayout rootLayout = (LinearLayout) recommendPoiContentLyt.getChildAt(line);
				        rootLayout.addView(textView);
				        
				        leftSpace = leftSpace - textViewW;
						
					}else {
						line++;
						
						LinearLayout childLyt = new LinearLayout(mActivity);
						childLyt.setOrientation(LinearLayout.HORIZONTAL);
				        LinearLayout.LayoutParams p1 = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.WRAP_CONTENT,
								LinearLayout.LayoutParams.WRAP_CONTENT);
				        childLyt.setLayoutParams(p1);
				        childLyt.addView(textView);
						recommendPoiContentLyt.addView(childLyt);
						
						leftSpace = (int)(screenWidth * recPoiContentLytRate) - textViewW;
						
					}
					
				}
			}
			
			// Fades the whole keyword block in over 188 ms once all rows are built.
			AlphaAnimation anim = new AlphaAnimation(0,1.0f);
		    anim.setDuration(188);
		    recommendPoiContentLyt.startAnimation(anim);	
		    
		}catch(Exception e1) {}
	}
	
	
	/**
	 * Rebuilds the history chips from SharedPreferences with the same row wrapping as
	 * addRecommendPoiLyt, newest search first; no fade is applied here.
	 */
	private void refreshSearchRecPoiLyt() {
		
		try {
			recPoiContentLyt.removeAllViews();
			
			// Blank strings from cleared or missing slots are still turned into empty chips;
			// showHintView only calls this when the count is nonzero.
			ArrayList<String> list = getRecPoi();
			int line = 0;  //记录当前是第几行
			int leftSpace = 0;
			for (int i = 0; i < list.size(); i++) { 
				String poi = list.get(i);
				
				int mW = (int)(screenWidth * 0.007);
				int mH = (int)(screenWidth * 0.015);
				int pH = (int)(screenWidth * 0.018);//垂直
				int pW = (int)(screenWidth * 0.03);//水平
				
				TextView textView = new TextView(mActivity); 
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				params.setMargins(mW, mH, mW, mH);
				textView.setLayoutParams(params);
				textView.setSingleLine();
				textView.setTextColor(Color.GRAY);
				textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth * 0.032f);
				textView.setText(poi);
				textView.setPadding(pW, pH, pW, pH+2);
				textView.setBackgroundResource(R.drawable.search_rec_info_bg);
				class MyListener implements View.OnClickListener{
					
					String poi;
					public MyListener(String p) {
						poi = p;
					}
					@Override
					public void onClick(View v) {
						try {
							editPoi.setText(poi);
							editPoi.setSelection(poi.length());
							searchPoi(poi);
						} catch (Exception e) {}
					}
					
				}
				textView.setOnClickListener(new MyListener(poi));
				
				textView.measure(0,0); 
				int textViewW = textView.getMeasuredWidth() + mW*2;
				
				if(i==0) {
					LinearLayout childLyt = new LinearLayout(mActivity);
			        childLyt.setOrientation(LinearLayout.HORIZONTAL);
			        
			        LinearLayout.LayoutParams p1 = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
			        childLyt.setLayoutParams(p1);
			        childLyt.addView(textView);
					recPoiContentLyt.addView(childLyt);
					
					leftSpace = (int)(screenWidth *recPoiContentLytRate) - textViewW;
				} else { //若第一个放不下则放到第二行
					if(leftSpace >= textViewW) {
						LinearLayout rootLayout = (LinearLayout) recPoiContentLyt.getChildAt(line);
				        rootLayout.addView(textView);
				        
				        leftSpace = leftSpace - textViewW;
						
					}else {
						line++;
						
						LinearLayout childLyt = new LinearLayout(mActivity);
						childLyt.setOrientation(LinearLayout.HORIZONTAL);
				        LinearLayout.LayoutParams p1 = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.WRAP_CONTENT,
								LinearLayout.LayoutParams.WRAP_CONTENT);
				        childLyt.setLayoutParams(p1);
				        childLyt.addView(textView);
						recPoiContentLyt.addView(childLyt);
						
						leftSpace = (int)(screenWidth * recPoiContentLytRate) - textViewW;
						
					}
					
				}
			}
		    
		}catch(Exception e) {}
	}
	
	/**
	 * Static so it holds no implicit reference to the dialog; the WeakReference lets the dialog
	 * object be collected while messages are queued, in which case the message is dropped.
	 */
	private static class MyHandler extends Handler {  
		  
        private WeakReference<SearchPoiDialog> reference;  
  
        public MyHandler(SearchPoiDialog d) {  
            reference = new WeakReference<SearchPoiDialog>(d);  
        }  
  
        @Override  
        public void handleMessage(android.os.Message msg) {  
            super.handleMessage(msg);  
            SearchPoiDialog d = reference.get();  
            if (d != null) {  
                d.handleMy(msg);  
            }  
        }  
          
      }
	
	/**
	 * Runs on the handler's thread and dispatches by message type: a toast, a background report of
	 * a search term, or building the keyword chips.
	 */
	private void handleMy(Message msg) {
		
		switch (msg.what) {
			case MSG_TOAST:
				MyToastUtil.showToast(mActivity, (String)msg.obj, screenWidth);
				break;
			case UPDATE_POI_INFO:
					// Reporting needs network, and the network call itself runs on a new thread,
					// not on the handler thread.
					boolean isNetwork = MyNetWorkUtil.isNetworkAvailable(mActivity);
					if(isNetwork) {
						String searchPoiStr = (String) msg.obj;
						
						new Thread(new RecordSearchInfoRunnable(searchPoiStr)).start();
					}
				break;
			case UPDATE_POI_KEYWORD:
					JSONArray jsonArr = (JSONArray) msg.obj;
					addRecommendPoiLyt(jsonArr);
				break;
			default:
				break;
		}
			
		
	}
	
	/**
	 * Stored only; showDialog hands it to the adapter, so it must be called first.
	 */
	public void setPoiItemListener(SubviewAppointmentMap.PoiItemListener mPoiItemListener) {
		this.mPoiItemListener = mPoiItemListener;
	}
	
	/**
	 * Reads slots from count down to 1, so the list is newest first; with count 0 it returns an
	 * empty list.
	 */
	private ArrayList<String> getRecPoi(){
		ArrayList<String> list = new ArrayList<String>();
		SharedPreferences mySharedPreferences= mActivity.getSharedPreferences("SpRecSearchPoi"+myPhone, 
       			Activity.MODE_PRIVATE);
		int count = mySharedPreferences.getInt(spKeyRecCount, 0);
		for(int i=count;i>=1;i--) {
			String RecKeyNum = spKeyRecNum + i;
			String RecPoi = mySharedPreferences.getString(RecKeyNum, "");
			list.add(RecPoi);
		}
		
		return list;
	}
	/**
	 * Resets the count to 0 and blanks all 20 slots in a single commit, so getRecPoi and ifRecPoi
	 * then see an empty history.
	 */
	private void clearPoiRecord() {
		try {
			SharedPreferences mySharedPreferences= mActivity.getSharedPreferences("SpRecSearchPoi"+myPhone, 
	       			Activity.MODE_PRIVATE);
		   	SharedPreferences.Editor editor = mySharedPreferences.edit();
		   	
		   	editor.putInt(spKeyRecCount, 0);
		   	for(int i=1;i<=maxRecCount;i++) {
		   		String RecKeyNum = spKeyRecNum + i;
		   		editor.putString(RecKeyNum , "");
		   	}
	   	
	   	editor.commit();
		}catch(Exception e) {}
	}
	/**
	 * True when at least one search is stored; showHintView uses it to decide whether the history
	 * block is shown.
	 */
	private boolean ifRecPoi() {
		boolean ifRecPoi = true;
		
		SharedPreferences mySharedPreferences= mActivity.getSharedPreferences("SpRecSearchPoi"+myPhone, 
       			Activity.MODE_PRIVATE);
		int count = mySharedPreferences.getInt(spKeyRecCount, 0);
		if(count == 0) ifRecPoi = false;
		
		return ifRecPoi;
	}
	/**
	 * Keeps at most 20 distinct terms, oldest in slot 1 and newest in slot count. A new term is
	 * appended, or, when full, slots 2 to 20 move down one and the term goes in slot 20, dropping
	 * the oldest. A repeated term moves to the newest slot: with A, B, C stored and A searched,
	 * the result is B, C, A.
	 */
	private void setSearchPoiRecord(String poi) {
		try {
			SharedPreferences mySharedPreferences= mActivity.getSharedPreferences("SpRecSearchPoi"+myPhone, 
			       			Activity.MODE_PRIVATE);
			int count = mySharedPreferences.getInt(spKeyRecCount, 0);
			boolean existFlag = false;
			int existRecNum = 0;
			for(int i=1;i<=count;i++) {
				String RecKeyNum = spKeyRecNum + i;
				String RecPoi = mySharedPreferences.getString(RecKeyNum, "");
				// With duplicate slots the last match wins, since the loop does not stop at the
				// first.
				if(RecPoi.equals(poi)){
					existFlag = true;
					existRecNum = i;
				}
			}
			
			SharedPreferences.Editor editor = mySharedPreferences.edit();
			if(!existFlag) {
				// The full case leaves the count at 20 and only shifts values.
				if(count == 20) {
					for(int i=1;i<maxRecCount;i++) {
						editor.putString(spKeyRecNum + i, 
								mySharedPreferences.getString(spKeyRecNum + (i+1), ""));
					}
					editor.putString(spKeyRecNum + maxRecCount, poi);
				}else if(count < 20){
					int num = count + 1;
					editor.putInt(spKeyRecCount, num);
					editor.putString(spKeyRecNum + num, poi);
				}
			}else {
				//记录位于第i个且总长度为count，这种情况
				if(existRecNum < count){
					//e.g.记录位于20个中的第17个
					for(int i=existRecNum;i<count;i++) {
						editor.putString(spKeyRecNum + (i), 
								mySharedPreferences.getString(spKeyRecNum + (i+1), ""));
					}
					editor.putString(spKeyRecNum + count, poi);
				}
			}
			editor.commit();
		}catch(Exception e) {}
		
	}
	
	/**
	 * With network, records the term locally, reports it in the background and starts an
	 * asynchronous AMap query; without network it only shows a toast and records nothing.
	 */
	private void searchPoi(String poi) {
		
		try {
			boolean isNetwork = MyNetWorkUtil.isNetworkAvailable(mActivity);
			if(isNetwork) {
				setSearchPoiRecord(poi);
				new Thread(new RecordSearchInfoRunnable(poi)).start();
				
				// 第一个参数表示搜索字符串，第二个参数表示POI搜索类型，第三个参数表示POI搜索区域（空字符串代表全国）
				PoiSearch.Query query = new PoiSearch.Query(poi, "", "");
				
				// Requests extended POI fields, at most 100 items from the first page; later pages
				// are never fetched.
				query.setExtensions("all");
				query.setPageSize(100);// 设置每页最多返回多少条poiitem
				query.setPageNum(1);// 设置查询页码
				PoiSearch poiSearch = new PoiSearch(mActivity, query);
				// The listener keeps this exact term, which onPoiSearched matches against
				// recommended-shop keywords.
				poiSearch.setOnPoiSearchListener(new MyOnPoiSearchListener(poi));
				// Limits results to a 50 000 m circle around the dialog's center point, ten times
				// recommendPoiRange.
				poiSearch.setBound(new PoiSearch.SearchBound(new LatLonPoint(
						searchCenterPoint.latitude,searchCenterPoint.longitude), 50000));
				poiSearch.searchPOIAsyn();// 异步搜索
				
			}else {
				MyToastUtil.showToast(mActivity, mActivity.getString(R.string.network_unusable), screenWidth);
			}
		}catch(Exception e) {}
	}
	
	/**
	 * Entry point for the search button and the keyboard action; it trims the text, and blank
	 * input resets to the hint view without a query.
	 */
	private void searchPoi() {
		
		try {
			String editStr = editPoi.getText().toString().trim();
			if(editStr.isEmpty()) {
				mData.clear();
				mPoiAdapter.notifyDataSetChanged();
				searchResultHint.setVisibility(View.GONE);
				showHintView(true);
				
				return;
			}
			
			searchPoi(editStr);
		} catch (Exception e) {}
		
	}
	
	/**
	 * Receives AMap results on the callback thread chosen by the library and rebuilds mData for
	 * the adapter.
	 */
	private class MyOnPoiSearchListener implements PoiSearch.OnPoiSearchListener{

		private String searchKey;
		
		MyOnPoiSearchListener(String searchKey){
			this.searchKey = searchKey;
		}
		
		@Override
		public void onPoiItemSearched(PoiItem poiItem, int i) {}

		/**
		 * Builds the list in this order. First come recommended shops within range whose
		 * semicolon-separated keyword list contains the exact search text, already sorted by
		 * distance. Then come the map results in their own order. Only shops the recommendation
		 * thread has finished adding by the time this runs are merged, so an early reply shows no
		 * recommended shops.
		 */
		@Override
		public void onPoiSearched(PoiResult result, int i) {
			
			try {
				mData.clear();
				
				//加入jsut now推荐商铺信息
				ArrayList<String> recommendPoiNameList = new ArrayList<String>();
				if(!recommendPoiList.isEmpty()) {
					try {
						for (MyPoiItem poiItem : recommendPoiList) {
							// A recommended shop matches only when the whole search text equals
							// one of its keywords; e.g. keywords coffee;tea match a search for tea
							// but not te.
							String[] recommendKeyWordArr = poiItem.getRecommendKeyWord().split(";");
							boolean ifKeyWord = false;
							for(String recKeyWord : recommendKeyWordArr) {
								if(searchKey.equals(recKeyWord)) {
									ifKeyWord = true;
									break;
								}
							}
							
							if(ifKeyWord) {
								mData.add(poiItem);
								recommendPoiNameList.add(poiItem.getPoiIdGaode());
							}
						}
					}catch(Exception e) {}
					
				}
				
				//从server获取到just now数据后再处理search结果
				ArrayList<PoiItem> list = result.getPois();
				for (PoiItem poiItem : list) {
					
					String add = poiItem.getSnippet();
					String name = poiItem.getTitle();
					// Map results without an address or a name are dropped, since both are needed
					// to build a row.
					if(add==null || add.isEmpty() || name==null || name.isEmpty()) {
						continue;
					}
					if(recommendPoiNameList.contains(poiItem.getPoiId())) {
						continue;
					}
					
					//该商铺是参与推荐商铺的，则需要将高德获取到的与自身的商铺信息匹配起来
					if(allRecommendPoiIdGaodeList.contains(poiItem.getPoiId())) {
						//找到商铺信息所在位置
						for (MyPoiItem myPoiItem : allRecommendPoiList) {
							if(myPoiItem.getPoiIdGaode().equals(poiItem.getPoiId())) {
								mData.add(myPoiItem);
								break;
							}
						}
						
						continue;
						
					}
					
					try {
						Float.parseFloat(poiItem.getPoiExtension().getmRating());
					}catch (Exception e) {}
					
					// Plain map results carry only id, title, address, position, distance and type
					// code; none of the recommendation fields are set.
					MyPoiItem myPoiItem = new MyPoiItem();
					myPoiItem.setPoiIdGaode(poiItem.getPoiId());
					myPoiItem.setSnippet(add);
					myPoiItem.setTitle(name);
					myPoiItem.setLatLonPoint(poiItem.getLatLonPoint());
					myPoiItem.setDistance(poiItem.getDistance());
					myPoiItem.setTypeCode(poiItem.getTypeCode());
					mData.add(myPoiItem);
				}
				
				mPoiAdapter.notifyDataSetChanged();
				
				// With no rows the hint area shows again with the no-result text visible;
				// otherwise the list replaces the hint area.
				if(mData.size() == 0) {
					searchResultHint.setVisibility(View.VISIBLE);
					showHintView(true);
				}else {
					showResultList(true);
				}
				
			}catch(Exception e) {
				mPoiAdapter.notifyDataSetChanged();
				searchResultHint.setVisibility(View.VISIBLE);
				showHintView(true);
			}
			
		}
		
	}
	
	/**
	 * Watches the search box: it bumps editFlag on every change, toggles the delete button, and on
	 * empty text resets results and returns to the hint view; typing alone starts no search.
	 */
	private class EditChangedListener implements TextWatcher{

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {}

		@Override
		public void afterTextChanged(Editable s) {
			
			try {
				editFlag++;
				
				String editStr = editPoi.getText().toString();
				if(editStr.isEmpty()) {
					
					// The third argument selects hide (0) or show (1) for the delete button.
					ViewAnimUtil.animAppearOrHide(mActivity, deleteEditBtn, 0);
					
					mData.clear();
					mPoiAdapter.notifyDataSetChanged();
					searchResultHint.setVisibility(View.GONE);
					showHintView(true);
				}else {
					
					ViewAnimUtil.animAppearOrHide(mActivity, deleteEditBtn, 1);
				}
			}catch(Exception e) {}
		}
	}
	
	/**
	 * Carries the editFlag value and text from when it was created; it sends UPDATE_POI_INFO only
	 * if editFlag is unchanged since then, so only the last of a burst of edits acts, and only
	 * while the dialog is showing.
	 */
	private class EditFlagTimerTask extends TimerTask{

		private int flag;
		private String poi;
		
		private EditFlagTimerTask(int flag, String poi) {
			this.flag = flag;
			this.poi = poi;
		}
		
		@Override
		public void run() {
			
			try {
				if(flag == editFlag) {
					//用户停顿一段时间后再更新该poi的信息
					if(mDialog!=null && mDialog.isShowing()) {
						Message msg = new Message();
						msg.what = UPDATE_POI_INFO;
						msg.obj = poi;
						myHandler.sendMessage(msg);
					}
				}
			}catch(Exception e) {}
		}
		
	}
	
	/**
	 * Reports a search term with the user's current province, city and district to the server; it
	 * sends nothing unless the activity has a location with nonzero coordinates and non-empty
	 * region names, and the reply is ignored.
	 */
	private class RecordSearchInfoRunnable implements Runnable{

		String poi;
		RecordSearchInfoRunnable(String poi){
			this.poi = poi;
		}
		@Override
		public void run() {
			try {
				AMapLocation location = mActivity.getAMapLocation();
				// A null province, city or district throws here and is swallowed by the catch, so
				// the report is simply skipped.
				if(location != null && mActivity.getLatitude() != 0 && 
						mActivity.getLongitude() != 0 && !location.getProvince().isEmpty() && 
						!location.getCity().isEmpty() && !location.getDistrict().isEmpty()){
					
					// The term and region names are URL-encoded in UTF-8 because they may contain
					// non-ASCII text; the security value is derived from the phone.
					String strUrl = "https://app.example/memory/record_search_poi?" +
							"phone="+myPhone + "&security="+MyAppSecurityUtil.createSecurityKey(myPhone) +
							"&poi="+ URLEncoder.encode(poi, "UTF-8") + "&latitude="+location.getLatitude() + 
							"&longitude="+location.getLongitude() +
							"&province="+URLEncoder.encode(location.getProvince(), "UTF-8") +
							"&city="+URLEncoder.encode(location.getCity(), "UTF-8") +
							"&district="+URLEncoder.encode(location.getDistrict(), "UTF-8");
					
					GetDataFromServer.getAesStringFromServer(strUrl);
				}
			}catch(Exception e) {}
		}
		
	}
	
	private class MyOnEditorActionListener implements TextView.OnEditorActionListener{

		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			// Returns true only for the search action, consuming it; other actions fall through to
			// default handling.
			boolean flag = false;
			
			if (actionId == EditorInfo.IME_ACTION_SEARCH) {
				
				searchPoi();
				flag = true;
			}
			return flag;
		}
		
	}
	
	/**
	 * One listener shared by the close, search and clear-history buttons, dispatched by view id.
	 */
	private class MyClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			
			switch(v.getId()){
				case R.id.dialog_search_poi_title_right:
					if(mDialog != null) mDialog.dismiss();
					break;
				case R.id.dialog_search_poi_search_btn:
					
					searchPoi();
					break;
				case R.id.dialog_search_poi_record_delete:
					
					clearPoiRecord();
					// After clearing, showHintView reads a count of 0 and hides the history block.
					showHintView(false);
					break;
			}
			
		}
		
	}
	
	/**
	 * Swaps to the result list; the anim argument has no effect.
	 */
	private void showResultList(boolean anim) {
		
		mPullLyt.setVisibility(View.VISIBLE);
		hintLyt.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * Swaps to the hint area and re-reads history each time, so chips reflect any search just
	 * recorded.
	 */
	private void showHintView(boolean anim) {
		
		mPullLyt.setVisibility(View.INVISIBLE);
		hintLyt.setVisibility(View.VISIBLE);
	
		if(ifRecPoi()) {
			refreshSearchRecPoiLyt();
			recPoiLyt.setVisibility(View.VISIBLE);
		}else {
			recPoiLyt.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Fetches recommended shops around the center given at creation and publishes three lists: all
	 * shops, their AMap ids, and the shops under recommendPoiRange sorted nearest first.
	 */
	private class GetRecommendPoiRunnable implements Runnable{

		private double latitude;
		private double longitude;
		
		GetRecommendPoiRunnable(double latitude,double longitude){
			this.latitude = latitude;
			this.longitude = longitude;
		}
		
		@Override
		public void run() {
			
			try {
				boolean isNetwork = MyNetWorkUtil.isNetworkAvailable(mActivity);
				if(isNetwork) {
					
					String strUrl = "https://app.example/memory/rcmd_poi?phone="+myPhone+
							"&security="+ MyAppSecurityUtil.createSecurityKey(myPhone)+
							"&latitude="+latitude+"&longitude="+longitude;
					
					String result = GetDataFromServer.getAesStringFromServer(strUrl);

					JSONObject mJSONObject = new JSONObject(result);
					JSONObject mJSONObjectAll = mJSONObject.getJSONObject("recommendPoi");
					String status = mJSONObjectAll.getString("status");
					
					// Only this status value leads to parsing; any other leaves the three lists
					// empty.
					if(status.equals("5600")) {
						JSONArray recommendPoilist = (JSONArray) mJSONObjectAll.get("poiList");
						int length = recommendPoilist.length();
						ArrayList<MyPoiItem> allList = new ArrayList<MyPoiItem>();
						ArrayList<String> idList = new ArrayList<String>();
						ArrayList<MyPoiItem> nearList = new ArrayList<MyPoiItem>();
						
						try {
						for(int i=0;i<length;i++) {
							JSONObject jObject = recommendPoilist.getJSONObject(i);
							
							double poiLatitude = jObject.getDouble("latitude");
                            double poiLongitude = jObject.getDouble("longitude");
                            
                            // Straight-line distance in meters from the search center, truncated
                            // to int; e.g. 4999.7 becomes 4999, which is inside the 5000 m range.
                            int distance = (int) AMapUtils.calculateLineDistance(new LatLng(latitude, longitude), 
                            		new LatLng(poiLatitude, poiLongitude));
							
							MyPoiItem myPoiItem = new MyPoiItem();
							myPoiItem.setDistance(distance);
							myPoiItem.setTitle(jObject.getString("poiName"));
							myPoiItem.setSnippet(jObject.getString("poiAddress"));
							myPoiItem.setLatLonPoint(new LatLonPoint(poiLatitude, poiLongitude));
							myPoiItem.setType(jObject.getString("poiType"));
							myPoiItem.setTags(jObject.getString("poiTags"));
							myPoiItem.setRecommendKeyWord(jObject.getString("poiKeyWord"));
							
							//增加是否是参与推荐商铺的标志
							myPoiItem.setRecommend(true);
							myPoiItem.setPoiIdGaode(jObject.getString("poiIdGaode"));
							
							//列表样式
							myPoiItem.setTypePos(jObject.getInt("typePos"));
							myPoiItem.setConsumption(jObject.getInt("consumption"));
							
							myPoiItem.setProvince(jObject.getString("province"));
							myPoiItem.setCity(jObject.getString("city"));
							myPoiItem.setDistrict(jObject.getString("district"));
							
							myPoiItem.setPoiId(jObject.getInt("poiId"));
							myPoiItem.setBannerUrl(jObject.getString("banner"));
							myPoiItem.setImgsDetailUrlList(jObject.getJSONArray("imgDetails"));
							myPoiItem.setImgsDetailDescList(jObject.getJSONArray("imgDesc"));
							myPoiItem.setHot(jObject.getInt("poiHot"));
							myPoiItem.setCircleIconUrl(jObject.getString("poiIconCircle"));
							myPoiItem.setMoreImgUrlList(jObject.getJSONArray("moreImgsUrl"));
							
							//优惠券
							myPoiItem.setDiscountId(jObject.getInt("discountId"));
							myPoiItem.setDiscountDesc(jObject.getString("discountDesc"));
							myPoiItem.setDiscountDetail(jObject.getString("discountDetail"));
							myPoiItem.setDiscountImg(jObject.getString("discountImg"));
							
							myPoiItem.setDiscountId2(jObject.getInt("discountId2"));
							myPoiItem.setDiscountDesc2(jObject.getString("discountDesc2"));
							myPoiItem.setDiscountDetail2(jObject.getString("discountDetail2"));
							myPoiItem.setDiscountImg2(jObject.getString("discountImg2"));
							
							idList.add(jObject.getString("poiIdGaode"));
							allList.add(myPoiItem);//所有推荐商铺都记录之后再通过定位以及对比poi匹配好后显示
							
							if(distance < recommendPoiRange/*范围内的才添加*/) {
								nearList.add(myPoiItem);
							}
						}
						} finally {
							//按距离从小到大
							Collections.sort(nearList, new SortPoiByDistance());
							// Each field gets a new list object rather than being filled in place,
							// so a reader on the main thread never iterates a list while it grows.
							allRecommendPoiList = allList;
							allRecommendPoiIdGaodeList = idList;
							recommendPoiList = nearList;
						}
					}
					
				}
			}catch(Exception e) {}
		
		}
 		
	}
	
	/**
	 * Orders by ascending distance; e.g. 120 against 80 gives 1, so the 80 m shop comes first, and
	 * equal distances give 0, which Collections.sort keeps in server order.
	 */
	private class SortPoiByDistance implements Comparator<MyPoiItem> {
		@Override
		public int compare(MyPoiItem info1, MyPoiItem info2) {
			
			float distance1 = info1.getDistance();
			float distance2 = info2.getDistance();
			if(distance1 != distance2){
				return (distance1-distance2)>0 ? 1 : -1;
			}

			return 0;
		}
	}
	
}
