/*
 * Shows a full-width dialog over CommunityActivity with a list of past suggestions loaded from a
 * server, plus an input box and a send button. showDialog inflates the layout, sizes each view
 * from the activity's screen metrics, starts the first fetch and opens the window. Network calls
 * run on plain threads (GetSuggestionRunnable and SendSuggestionRunnable). Each thread parses the
 * JSON reply into a new list and posts it through MyHanldler, so the shared list, the adapter and
 * the loading spinner are changed on the handler's thread. Two boolean locks keep fetches and
 * sends from overlapping.
 */
package com.community.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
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
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.community.adapter.SuggestionAdaper;
import com.community.dialog.AboutAppDialog.MySubViewDialogDismissListener;
import com.community.other.GetDataFromServer;
import com.community.other.Suggestion;
import com.my.control.PullRefreshLinearLayout;
import com.my.control.PullRefreshLinearLayout.PullToRefreshListener;
import com.my.other.MyAppSecurityUtil;
import com.my.other.MyDateUtil;
import com.my.other.MyNetWorkUtil;
import com.my.other.MyToastUtil;
import com.my.other.PressedButtonUtil;
import com.my.other.StringUtil;
import com.my.other.ViewAnimUtil;
import com.melvitro.memory.CommunityActivity;
import com.melvitro.memory.MyApplication;
import com.melvitro.memory.R;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SuggestionDialog {
	private ListView mListView;
	private PullRefreshLinearLayout mPullLyt;
	private EditText mEditSuggestionText;
	private RelativeLayout innerTitleLyt;
	private CommunityActivity mActivity;
	private SuggestionAdaper mSuggestionAdaper;
	private String mUserPhone;
	/**
	 * This is the list given to the adapter's constructor. The handler refills it in place with
	 * clear and addAll, and never reassigns it.
	 */
	private ArrayList<Suggestion> mListVwData;
	private Window window;
	private ImageButton titleRightButton;
	private TextView submitSuggestionBtn;
	/**
	 * Set on the UI thread in MySendListener and cleared in SendSuggestionRunnable's finally
	 * block. While it is true, further sends are answered with a toast.
	 */
	private boolean sendSuggestionLock = false;
	/**
	 * Set in fillData before the fetch thread starts and cleared in that thread's finally block.
	 * It blocks a second fetch, and it also blocks sending while a fetch is running.
	 */
	private boolean getSuggestionLock = false;
	private int screenWidth;
	private int screenHeight;
	private int titleMarginTop;
	private int navigationBarH;
	private int titleH;
	private MyHanldler myHanldler;
	
	/**
	 * One hour. A list item shows its timestamp only when it comes more than this long after the
	 * last item that showed one.
	 */
	private final int showTimeOffset = 3600000; // ms
	
	private final int MSG_SEND_SUGGESTION_SUCCESSFULLY = 1;
	private final int MSG_GET_SUGGESTION_SUCCESSFULLY = 2;
	private final int MSG_SHOW_PULL_LYT = 3;
	private final int MSG_SEND_TOO_MUCH = 4;
	private final int MSG_TOAST = 5;
	private final int MSG_SHOW_LOADING = 6;
	private final int MSG_HIDE_LOADING = 7;
	
	private MySubViewDialogDismissListener mDismissListener = null;
	
	public SuggestionDialog(CommunityActivity activity) {
		mActivity = activity;
		screenWidth = mActivity.screenWidth;
		screenHeight = mActivity.screenHeight;
		titleMarginTop = mActivity.titleMarginTop;
		navigationBarH = mActivity.navigationBarH;
		titleH = mActivity.titleH;
		mUserPhone = mActivity.mUserPhone;
		// Handler() with no arguments binds to the Looper of the constructing thread. The
		// constructor must therefore run on the UI thread, so that handleMessage can touch views.
		myHanldler = new MyHanldler();
	}
	
	public void showDialog() {
		// MyApplication.isShowingDialog is shared across the app. If another dialog already holds
		// it, this call does nothing.
		if (!MyApplication.isShowingDialog) {
			MyApplication.isShowingDialog = true;
		}else {
			return;
		}
		View mView = LayoutInflater.from(mActivity).inflate(R.layout.dialog_suggestion, null, true);
		RelativeLayout allLyt = (RelativeLayout) mView.findViewById(R.id.dialog_suggestion_all_lyt);
		
		RelativeLayout titleLyt = (RelativeLayout) allLyt.findViewById(R.id.dialog_suggestion_title_lyt);
		MarginLayoutParams titleLytParams = (MarginLayoutParams) titleLyt.getLayoutParams();
		titleLytParams.height = titleH;
		titleLyt.setLayoutParams(titleLytParams);
		
		innerTitleLyt = (RelativeLayout) mView.findViewById(R.id.dialog_suggestion_title_inner_lyt);
		// Every size below is a fraction of screenWidth. For example, at 1080 px the back button
		// is 104 px wide (1080 × 0.097 = 104.76, truncated) and the right title button is 72 px
		// square (104 × 0.7 = 72.8, truncated).
		int mBackPadding = (int) (screenWidth * 0.03f);
		int mImgBtnBackW = (int) (screenWidth * 0.097f);
		ImageButton mImgBtnBack = (ImageButton) innerTitleLyt.findViewById(R.id.dialog_suggestion_title_back); 
		MarginLayoutParams mImgBtnBackParams = (MarginLayoutParams) mImgBtnBack.getLayoutParams();
		mImgBtnBackParams.width = mImgBtnBackW;
		mImgBtnBack.setLayoutParams(mImgBtnBackParams);
		mImgBtnBack.setImageDrawable(PressedButtonUtil.pressedButtonDrawableC(R.drawable.community_back, mActivity));
		mImgBtnBack.setPadding(mBackPadding, 0, mBackPadding/2, 0);
		
		TextView mTxtTitle = (TextView) innerTitleLyt.findViewById(R.id.dialog_suggestion_title_txt);
		mTxtTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth * 0.037f);
		
		int mImgBtnBkMR = (int) (screenWidth * 0.02f);
		int titleRightButtonL = (int) (mImgBtnBackW * 0.7f);
		// The right title button also hosts the loading animation, through
		// ViewAnimUtil.startLoading and hideLoading.
		titleRightButton = (ImageButton) innerTitleLyt.findViewById(R.id.dialog_suggestion_title_right); 
		MarginLayoutParams mImgBtnCameraParams = (MarginLayoutParams) titleRightButton.getLayoutParams();
		mImgBtnCameraParams.width = titleRightButtonL;
		mImgBtnCameraParams.height = titleRightButtonL;
		mImgBtnCameraParams.setMargins(0, 0, mImgBtnBkMR, 0);
		titleRightButton.setLayoutParams(mImgBtnCameraParams);
		
		int addHeightForLongPhone = (int) (screenWidth * 0.15f);
		// The pull layout's height is the screen minus the top margin, plus 15% of the width. For
		// example, 1920 − 60 + 162 gives 2022 px at a width of 1080.
		int mListViewH = screenHeight - titleMarginTop + addHeightForLongPhone;
		mPullLyt = (PullRefreshLinearLayout) mView.findViewById(R.id.dialog_suggestion_pull_lyt);
		mPullLyt.setHeadMode(3, screenWidth, mListViewH);
		mPullLyt.setOnRefreshListener(new MyPullToRefreshListener());
		
        //初始化
		mListView = (ListView) mView.findViewById(R.id.dialog_suggestion_listview);
		mListVwData = new ArrayList<Suggestion>();
		mSuggestionAdaper = new SuggestionAdaper(mActivity, mListVwData);
		mListView.setAdapter(mSuggestionAdaper);
		mListView.setDividerHeight(0);
		mListView.setOnScrollListener(new MyOnScrollListener());
		
		//初始化数据
		fillData();
		
		LinearLayout editContainer = (LinearLayout) allLyt.findViewById(R.id.dialog_edit_my_suggestion_container);
		MarginLayoutParams editContainerParams = (MarginLayoutParams) editContainer.getLayoutParams();
		// These margins are set first for the non-Lollipop case. The Lollipop branch below
		// replaces the bottom margin.
		editContainerParams.setMargins((int) (screenWidth * 0.06f), (int) (screenWidth * 0.053f), 0, (int) (screenWidth * 0.063f));
		editContainer.setLayoutParams(editContainerParams);
		
		mEditSuggestionText = (EditText) editContainer.findViewById(R.id.dialog_edit_my_suggestion);
		submitSuggestionBtn = (TextView) editContainer.findViewById(R.id.dialog_submit_my_suggestion); 
		
		int mEditTextP = (int) (screenWidth * 0.03f);
		MarginLayoutParams mEditSuggestionTextParams = (MarginLayoutParams) mEditSuggestionText.getLayoutParams();
		mEditSuggestionTextParams.width = (int)(screenWidth * 0.69f);
		mEditSuggestionTextParams.setMargins(0, 0, (int) (screenWidth * 0.033f), 0);
		mEditSuggestionText.setLayoutParams(mEditSuggestionTextParams);
		mEditSuggestionText.setPadding((int) (screenWidth * 0.03f), mEditTextP, (int) (screenWidth * 0.05f), mEditTextP);
		mEditSuggestionText.setLineSpacing(screenWidth * 0.006f, 1f);
		mEditSuggestionText.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth * 0.032f);
		mEditSuggestionText.addTextChangedListener(new EditChangedListener());
		mEditSuggestionText.setOnClickListener(new OnEditTextListener());
		
		int titleBtnPadding = (int) (screenWidth * 0.03f);
		int titleBtnMargin = (int) (screenWidth * 0.02f);
		int confirmBtnPW = (int) (screenWidth * 0.045f);
		int confirmBtnPH = (int) (screenWidth * 0.03f);
		submitSuggestionBtn.setPadding(confirmBtnPW, confirmBtnPH, confirmBtnPW, confirmBtnPH);
		submitSuggestionBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth * 0.032f);
		submitSuggestionBtn.setAlpha(0.8f);
		submitSuggestionBtn.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		submitSuggestionBtn.setOnClickListener(new MySendListener());
		
		// The dialog holds no reference in a field. Only MyBackListener keeps it, so it can be
		// dismissed.
		Dialog mDialog = new Dialog(mActivity, R.style.subview_dialog);
			
		mDialog.setContentView(mView);
		mDialog.setCanceledOnTouchOutside(true);
		mDialog.setCancelable(true);
		mDialog.setOnDismissListener(new MyDismissListener());
		mDialog.show();
		
		window = mDialog.getWindow();  
		WindowManager.LayoutParams lp;
		lp = window.getAttributes();
		// The window attributes are applied after show(), because getWindow only has a useful
		// window once the dialog has been shown.
		lp.width = screenWidth;
		lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
		window.setAttributes(lp);
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				// From Lollipop on, the window draws behind a transparent status bar and a
				// translucent navigation bar. The title therefore grows by titleMarginTop with its
				// inner part pushed down the same amount, and the input row's bottom margin gains
				// navigationBarH so the bar does not cover it.
				window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
				window.getDecorView().setSystemUiVisibility( View.SYSTEM_UI_FLAG_LAYOUT_STABLE | 
				View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
				window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
				window.setStatusBarColor(0);
				
				titleLytParams.height = titleH + titleMarginTop;
				titleLyt.setLayoutParams(titleLytParams);
				MarginLayoutParams innerTitleLytParams = (MarginLayoutParams) innerTitleLyt.getLayoutParams();
				innerTitleLytParams.topMargin = titleMarginTop;
				innerTitleLyt.setLayoutParams(innerTitleLytParams);
				
				editContainerParams.setMargins((int) (screenWidth * 0.06f), (int) (screenWidth * 0.053f), 0, (int) (screenWidth * 0.063f) + navigationBarH);
				editContainer.setLayoutParams(editContainerParams);
			}
		}catch(Exception e) {
		}
		window.setWindowAnimations(R.style.dialogWindowAnim5);
		// ADJUST_PAN makes the keyboard shift the window rather than resize it, so the list height
		// computed above stays the same.
		window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		
		Animation mAnimRightIn = AnimationUtils.loadAnimation(mActivity, R.anim.subview_right_in);
		mAnimRightIn.setInterpolator(new DecelerateInterpolator(ViewAnimUtil.ANIM_FACTOR));
		// The slide-in from the right starts 88 ms late, after the window animation has begun.
		mAnimRightIn.setStartOffset(88);
		allLyt.startAnimation(mAnimRightIn);
		
		mImgBtnBack.setOnClickListener(new MyBackListener(mDialog));
		// The shared flag set at the top is handed to MyApplication's timer task, which runs 333
		// ms later.
		MyApplication.SHOW_DIALOG_FLAG_TIMER.schedule(new MyApplication.SetShowDialogFlagTimeTask(), 333);
	}
	
	private void hideSoftInput() {
		try {
			InputMethodManager imm = (InputMethodManager) mActivity.getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE); 
			// Uses the dialog window's token, so this must only be called after showDialog has
			// assigned window. Any failure is ignored.
			imm.hideSoftInputFromWindow(window.getDecorView().getWindowToken(), 0); 
		}catch(Exception e) {
		}
	}
	
	private void fillData() {
		// With no network the user only gets a toast, and neither the lock nor the spinner is
		// touched. If a fetch is already running, the call does nothing.
		if (MyNetWorkUtil.isNetworkAvailable(mActivity)) {
			if (!getSuggestionLock) {
				getSuggestionLock = true;
				ViewAnimUtil.startLoading(mActivity, titleRightButton);
				new Thread(new GetSuggestionRunnable()).start();
			}
		}else {
			MyToastUtil.showToast(mActivity, mActivity.getString(R.string.network_unusable), screenWidth);
		}
	}
	
	private class EditChangedListener implements TextWatcher {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,int after) {
		}
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
		
		@Override
		public void afterTextChanged(Editable s) {
		}
	}
	
	/**
	 * Runs on every dismissal (back button, outside touch or cancel). It notifies the listener
	 * registered through setDismissListener, then hides the title icons.
	 */
	private class MyDismissListener implements OnDismissListener {
		@Override
		public void onDismiss(DialogInterface dialog) {
			if(mDismissListener != null) {
				mDismissListener.onDismiss();
			}
			ViewAnimUtil.mainHideTitleIcon(innerTitleLyt);
		}
	}
	
	private class MySendListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Empty text after trimming and cleanup is dropped without a message. Each rejection
			// path below gives its own toast instead.
			String suggestionContent = mEditSuggestionText.getText().toString().trim();
			suggestionContent = StringUtil.removeExtraEnterAndSpace(suggestionContent);
			if (!suggestionContent.isEmpty()) {
				if (!StringUtil.isContainFuck(suggestionContent)) {
					if (MyNetWorkUtil.isNetworkAvailable(mActivity)) {
						// A send is refused while either a send or a fetch is in flight, because
						// both threads replace the whole list when they finish.
						if (!sendSuggestionLock && !getSuggestionLock) {
							sendSuggestionLock = true;
							ViewAnimUtil.startLoading(mActivity, titleRightButton);
							new Thread(new SendSuggestionRunnable(suggestionContent)).start();
						}else {
							MyToastUtil.showToast(mActivity, "^o^\n请您稍等", screenWidth);
						}
					}else {
						MyToastUtil.showToast(mActivity, mActivity.getString(R.string.network_unusable), screenWidth);
					}
				}else {
					MyToastUtil.showToast(mActivity, "^o^\n请文明用词", screenWidth);
				}
			}
		}
	}
	
	private class MyBackListener implements View.OnClickListener  {
		Dialog mDialog;
		
		MyBackListener(Dialog dialog) {
			mDialog = dialog;
		}
		
		@Override
		public void onClick(View v) {
			mDialog.dismiss();
		}
	}
	
	private class GetSuggestionRunnable implements Runnable {
		@Override
		public void run() {
			try {
				// The phone number and a key from MyAppSecurityUtil are put straight into the
				// query string. The reply is read through
				// GetDataFromServer.getAesStringFromServer.
				String strUrl = "https://memory-app.example/memory/get_suggestion?phone=" + mUserPhone + 
						"&security=" + MyAppSecurityUtil.createSecurityKey(mUserPhone);
				String result = GetDataFromServer.getAesStringFromServer(strUrl);
				JSONObject mJSONObject = (JSONObject) (new JSONObject(result)).get("suggestion");
				String status = mJSONObject.getString("status");
				// Only a status containing 2600 is treated as success. Any other status, and any
				// exception from the network, JSON or decoding steps, ends in the same failure
				// toast, with arg1 = 1 so the spinner stops.
				if (status.contains("2600")) {
					ArrayList<Suggestion> newListData = new ArrayList<Suggestion>();
					
					JSONArray jsonArray = (JSONArray) mJSONObject.get("suggestionList");
					// The adapter gets the server's "today" value from this worker thread, before
					// the list itself is swapped in on the UI thread.
					mSuggestionAdaper.setToday(mJSONObject.getString("today"));
					long lastTime = 0;
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jo = (JSONObject) jsonArray.get(i);
						String recTimeStamp = jo.getString("ts");
						boolean isShowTime = false;
						// Index 0 keeps isShowTime false. Index 1 sets the reference time and
						// shows it if the parsed value is nonzero. Later items show only when more
						// than an hour has passed. For example, with index 1 at 10:00, an item at
						// 10:30 is skipped, and an item at 11:31 shows its time and becomes the
						// new reference.
						if (i == 1) {
							lastTime = MyDateUtil.getTime(recTimeStamp);
							if (lastTime != 0) {
								isShowTime = true;
							}
						}else if (i > 1){
							long time = MyDateUtil.getTime(recTimeStamp);
							if (time - lastTime > showTimeOffset) {
								lastTime = time;
								isShowTime = true;
							}
						}
						Suggestion suggestion = 
								new Suggestion(jo.getInt("id"), URLDecoder.decode(jo.getString("content"), "UTF-8"), 
										jo.getString("type"), recTimeStamp, false, isShowTime);
						newListData.add(suggestion);
					}
					
					Message msg = new Message();
					msg.what = MSG_GET_SUGGESTION_SUCCESSFULLY;
					// The list is built privately here and handed over whole. mListVwData is only
					// changed inside handleMessage.
					msg.obj = newListData;
					myHanldler.sendMessage(msg);
				}else {
					Message msg = new Message();
					msg.what = MSG_TOAST;
					msg.arg1 = 1;
					msg.obj = "获取失败";
					myHanldler.sendMessage(msg);
				}
			} catch (Exception e) {
				Message msg = new Message();
				msg.what = MSG_TOAST;
				msg.arg1 = 1;
				msg.obj = "获取失败";
				myHanldler.sendMessage(msg);
			}finally {
				// Runs on every path, including failure, so a later fetch is never blocked for
				// good.
				getSuggestionLock = false;
			}
		}
	}
	
	private class SendSuggestionRunnable implements Runnable{
		String suggestionContent;
		
		SendSuggestionRunnable(String suggestionContent) {
			this.suggestionContent = suggestionContent;
		}
		@Override
		public void run() {
			try {
				String strUrl = "https://memory-app.example/memory/send_suggestion?phone=" + mUserPhone + 
						"&security=" + MyAppSecurityUtil.createSecurityKey(mUserPhone) + "&usr=u&suggestion=" + URLEncoder.encode(URLEncoder.encode(suggestionContent, "UTF-8"), "UTF-8");
				String result = GetDataFromServer.getAesStringFromServer(strUrl);
				JSONObject mJSONObject = (JSONObject) (new JSONObject(result)).get("suggestion");
				String status = mJSONObject.getString("status");
				// This reply carries the full list, not just the new entry, and it is parsed the
				// same way as in GetSuggestionRunnable.
				if (status.contains("2500")) {
					// mListVwData is read here on the worker thread. Entries at or beyond its
					// current size are flagged to animate. For example, with 5 old items and 6
					// returned, only index 5 animates.
					int oriSize = mListVwData.size();
					ArrayList<Suggestion> newListData = new ArrayList<Suggestion>();
					
					JSONArray jsonArray = (JSONArray) mJSONObject.get("suggestionList");
					mSuggestionAdaper.setToday(mJSONObject.getString("today"));
					long lastTime = 0;
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jo = (JSONObject) jsonArray.get(i);
						boolean isAnim = false;
						if (i >= oriSize) {
							isAnim = true;
						}
						boolean isShowTime = false;
						String recTimeStamp = jo.getString("ts");
						if (i == 1) {
							lastTime = MyDateUtil.getTime(recTimeStamp);
							if (lastTime != 0) {
								isShowTime = true;
							}
						}else if ( i > 1){
							long time = MyDateUtil.getTime(recTimeStamp);
							if (time - lastTime > showTimeOffset) {
								lastTime = time;
								isShowTime = true;
							}
						}
						Suggestion suggestion = 
								new Suggestion(jo.getInt("id"), URLDecoder.decode(jo.getString("content"), "UTF-8"), 
										jo.getString("type"), recTimeStamp, isAnim, isShowTime);
						newListData.add(suggestion);
					}
					
					Message msg = new Message();
					msg.what = MSG_SEND_SUGGESTION_SUCCESSFULLY;
					msg.obj = newListData;
					myHanldler.sendMessage(msg);
				}else if (status.contains("2504")){
					Message msg = new Message();
					msg.what = MSG_TOAST;
					msg.arg1 = 1;
					msg.obj = "请勿频繁发送";
					myHanldler.sendMessage(msg);
				}else if (status.contains("2507")) {
					myHanldler.sendEmptyMessage(MSG_SEND_TOO_MUCH);
				}else {
					Message msg = new Message();
					msg.what = MSG_TOAST;
					msg.arg1 = 1;
					msg.obj = "发送失败";
					myHanldler.sendMessage(msg);
				}
			} catch (Exception e) {
				Message msg = new Message();
				msg.what = MSG_TOAST;
				msg.arg1 = 1;
				msg.obj = "发送失败";
				myHanldler.sendMessage(msg);
			}finally {
				// Released on every path. sendSuggestionLock is a plain boolean that is written
				// here and read on the UI thread.
				sendSuggestionLock = false;
			}
		}
	}
	
	public void setDismissListener(MySubViewDialogDismissListener listener) {
		mDismissListener = listener;
	}
	
	private class OnEditTextListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
        	// The selection is posted so it runs after any pending layout, which brings the last
        	// row into view as the keyboard opens.
        	mListView.post(new Runnable() {
				@Override
				public void run() {
					// Select the last row so it will scroll into view...
					mListView.setSelection(mListVwData.size() - 1);
				}
			});
		}
	}
	
	private class MyOnScrollListener implements OnScrollListener{
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}

		@Override
		public void onScroll(AbsListView listView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			// The list counts as at the bottom only when the last visible index reaches the total
			// and the last child's bottom edge lines up with the list's bottom edge.
			int lastItem = firstVisibleItem + visibleItemCount;  
	        if(lastItem == totalItemCount && totalItemCount > 0) {
	        	try {
	        		View lastItemView = listView.getChildAt(listView.getChildCount() - 1);
	        		if (lastItemView == null || listView.getBottom() != lastItemView.getBottom()) {
					}else {
			        	MyNetWorkUtil.isNetworkAvailable(mActivity);
				    }
	        	}catch(Exception e) {
	        	}
	        }
		}
	}
	
	private class MyPullToRefreshListener implements PullToRefreshListener {
		@Override
		public void onRefresh() {
			
		}

		@Override
		public void onStop() {
			
		}

		@Override
		public void onTouchDown() {
			// Pressing on the pull layout closes the keyboard. The other callbacks do nothing.
			hideSoftInput();
		}

		@Override
		public void onTouchMove(MotionEvent event) {

		}

		@Override
		public void onTouchUp() {

		}
	}
	
	/**
	 * Every case runs on the Looper of the constructing thread. This is the only place where
	 * views, the shared list and the adapter are updated with network results.
	 */
	@SuppressLint("HandlerLeak")
	private class MyHanldler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what) {
			case MSG_SHOW_PULL_LYT:
				ViewAnimUtil.show(mPullLyt, 350);
				break;
			case MSG_SEND_TOO_MUCH:
				MyToastUtil.showToast(mActivity, "客官您今天说了那么多\n明儿再来吐槽吧", screenWidth);
				ViewAnimUtil.hideLoading(titleRightButton, 188);
				break;
			case MSG_SEND_SUGGESTION_SUCCESSFULLY:
				// A successful send clears the input, closes the keyboard and refills the list
				// from the server's copy, then smooth-scrolls to the newest row.
				hideSoftInput();
				mEditSuggestionText.setText("");
				mListVwData.clear();
				mListVwData.addAll((ArrayList<Suggestion>) msg.obj);
				mSuggestionAdaper.notifyDataSetChanged();
				mListView.smoothScrollToPosition(mListVwData.size()-1);
				ViewAnimUtil.hideLoading(titleRightButton, 188);
				break;
			case MSG_GET_SUGGESTION_SUCCESSFULLY:
				mListVwData.clear();
				mListVwData.addAll((ArrayList<Suggestion>) msg.obj);
				mSuggestionAdaper.notifyDataSetChanged();
       			// The selection is posted so it runs after notifyDataSetChanged has laid out the
       			// rows. Only after that does MSG_SHOW_PULL_LYT fade the pull layout in over 350
       			// ms.
       			mListView.post(new Runnable() {
    				@Override
    				public void run() {
    					// Select the last row so it will scroll into view...
    					mListView.setSelection(mListVwData.size() - 1);
    					myHanldler.sendEmptyMessage(MSG_SHOW_PULL_LYT);
    				}
    			});
       			
       			ViewAnimUtil.hideLoading(titleRightButton, 188);
				break;
			case MSG_TOAST:
				String string = (String)msg.obj;
				MyToastUtil.showToast(mActivity, string, screenWidth);
				// arg1 = 1 marks toasts sent by the network threads, which must also stop the
				// spinner that was started before the thread was launched.
				if(msg.arg1 == 1) {
					ViewAnimUtil.hideLoading(titleRightButton, 188);
				}
				break;
			case MSG_SHOW_LOADING:
				ViewAnimUtil.startLoading(mActivity, titleRightButton);
				break;
			case MSG_HIDE_LOADING:
				ViewAnimUtil.hideLoading(titleRightButton, 188);
				break;
			}
		}
	}
}
