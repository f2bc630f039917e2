/*
 * Builds and shows a full-height bottom dialog that searches one event's activity messages by
 * keyword as the user types. Every edit to the search box runs searchChatContent, which asks
 * ActivityMsgHelper for matches using the phone and event id captured in the constructor, then
 * fills the list shared with SearchGroupMsgAdapter and shows or hides the pull-refresh result
 * area. The quote and refresh listeners must be set before showDialog, because showDialog hands
 * their current values to a new adapter. The adapter can call back through
 * MyRefreshSearchEventMsgListener to rerun the current query without jumping to the top. The hide
 * button and taps on the result area close the soft keyboard, and the hide button then dismisses
 * the dialog.
 */
package com.community.appointment;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.community.chat.SearchMsgDialog;
import com.community.other.MyUserInfo;
import com.my.control.PullRefreshLinearLayout;
import com.my.other.MyOnScrollBufferAnimListener;
import com.my.other.MyVwTouchListener;
import com.my.other.PhoneSystemUtil;
import com.melvitro.memory.CommunityActivity;
import com.melvitro.memory.MyApplication;
import com.melvitro.memory.R;

import java.util.ArrayList;

public class SearchGroupMsgDialog {
	private CommunityActivity mActivity;
	private Dialog mDialog;

	private ListView mListView;
	private PullRefreshLinearLayout mPullLyt;
	private EditText searchTxt;
	private String myPhone="";
	private String eventId="";
	/**
	 * Result list created in showDialog and passed to the adapter; searchChatContent clears it on
	 * empty input or replaces it with what searchActivityMsg returns.
	 */
	private ArrayList<ActivityMsgInfo> mData;// 活动信息列表内容
	private SearchGroupMsgAdapter mSearchMsgAdapter;
	private SearchMsgDialogListener mSearchMsgDialogListener = null;

	private int screenWidth;
	private int screenHeight;
	private int titleH;
	private int titleMarginTop;
	private int navigationBarH;

	private Bitmap icon0 = null;
	private Bitmap icon1 = null;
	private MyUserInfo usrInfo0 = null;
	private MyUserInfo usrInfo1 = null;

	/**
	 * Read only when showDialog builds the adapter, so setting these after showDialog does not
	 * reach an adapter that already exists.
	 */
	private ActivityMsgDialog.QuoteListener myQuoteListener;
	private ActivityMsgAdapter.RefreshActivityMsgListener refreshActivityMsgListener;

	/**
	 * Screen metrics and the user's phone are copied once here, so later changes on the activity
	 * are not seen by this dialog.
	 */
	public SearchGroupMsgDialog(CommunityActivity activity, String eventId) {
		mActivity = activity;
		screenWidth = mActivity.screenWidth;
		screenHeight = mActivity.screenHeight;
		titleH = mActivity.titleH;
		titleMarginTop = mActivity.titleMarginTop;
		navigationBarH =  mActivity.navigationBarH;
		myPhone = mActivity.mUserPhone;
		this.eventId=eventId;
	}

	// 显示消息搜索窗口
	public void showDialog(MyActivityInfo myActivityInfo) {

		// If any step throws, the rest of the setup is skipped and the exception is swallowed, so
		// no dialog may appear.
		try {
			View mView = LayoutInflater.from(mActivity).inflate(
					R.layout.dialog_search_msg, null, true);

			/***************************************
			 ********** 消息主窗体 ********
			 ***************************************/
			LinearLayout containerLayout = (LinearLayout) mView
					.findViewById(R.id.dialog_search_msg_container);
			LinearLayout.MarginLayoutParams containerLayoutParams = (LinearLayout.MarginLayoutParams) containerLayout
					.getLayoutParams();
			// Top margin is 8% of screen width plus the activity's title offset; for a width of
			// 1080 and an offset of 0 this is 86 px.
			containerLayoutParams.topMargin = (int) (screenWidth * 0.08F)+titleMarginTop;

			// The bottom margin is set to the navigation bar height only when needFillBottomLyt
			// reports it is needed; otherwise the layout's own margin stays.
			if (PhoneSystemUtil.needFillBottomLyt(mActivity,screenWidth)) {
				containerLayoutParams.bottomMargin = mActivity.navigationBarH;
			}
			containerLayout.setLayoutParams(containerLayoutParams);

			/***************************************
			 ********** 隐藏键盘和窗体按钮 ********
			 ***************************************/
			int hideImgPW = (int) (screenWidth * 0.03F);
			int hideImgPH = (int) (screenWidth * 0.025F);
			ImageView hideImg = (ImageView) containerLayout
					.findViewById(R.id.dialog_search_msg_hide_btn);
			ViewGroup.MarginLayoutParams hideImgParams = (ViewGroup.MarginLayoutParams) hideImg
					.getLayoutParams();
			// The hide button is sized from screen width: for 1080 it is 129 by 75 px, with 32 px
			// horizontal and 27 px vertical padding.
			hideImgParams.height = (int) (screenWidth * 0.07F);
			hideImgParams.width = (int) (screenWidth * 0.12F);
			hideImg.setLayoutParams(hideImgParams);
			hideImg.setPadding(hideImgPW, hideImgPH, hideImgPW, hideImgPH);

			/***************************************
			 ********** 消息搜索输入框 ********
			 ***************************************/
			int searchLytMW = (int) (screenWidth * 0.088F);
			int searchLytMT = (int) (screenWidth * 0.066F);
			LinearLayout searchLyt = (LinearLayout) mView
					.findViewById(R.id.dialog_search_msg_search_lyt);
			ViewGroup.MarginLayoutParams searchLytParams = (ViewGroup.MarginLayoutParams) searchLyt
					.getLayoutParams();
			searchLytParams.setMargins(searchLytMW, searchLytMT, searchLytMW,
					0);
			searchLytParams.height = (int) (screenWidth * 0.1F);
			searchLyt.setLayoutParams(searchLytParams);

			int searchIconL = (int) (screenWidth * 0.036F);
			ImageView searchIcon = (ImageView) searchLyt
					.findViewById(R.id.dialog_search_msg_search_img);
			ViewGroup.MarginLayoutParams searchIconParams = (ViewGroup.MarginLayoutParams) searchIcon
					.getLayoutParams();
			searchIconParams.setMargins((int) (screenWidth * 0.04F), 0, 0, 0);
			searchIconParams.height = searchIconL;
			searchIconParams.width = searchIconL;
			searchIcon.setLayoutParams(searchIconParams);
			searchIcon.setAlpha(0.2F);

			float titleContentTxtSize;
			// Text size in pixels follows the app-wide size setting 1, 2 or 3, and any other value
			// takes the largest; for width 1080 and setting 2 this is 34.56 px.
			if (MyApplication.appTxtSize == 1) {
				titleContentTxtSize = screenWidth * 0.03F;
			} else if (MyApplication.appTxtSize == 2) {
				titleContentTxtSize = screenWidth * 0.032F;
			} else if (MyApplication.appTxtSize == 3) {
				titleContentTxtSize = screenWidth * 0.034F;
			} else {
				titleContentTxtSize = screenWidth * 0.036F;
			}

			searchTxt = (EditText) searchLyt
					.findViewById(R.id.dialog_search_msg_search_txt);
			searchTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					titleContentTxtSize);
			searchTxt.setPadding((int) (screenWidth * 0.02F), 0, 0, 0);
			// Every edit triggers a full new search, so a query runs on each typed or deleted
			// character.
			searchTxt.addTextChangedListener(new EditChangedListener());

			/***************************************
			 ********** 消息显示列表 ********
			 ***************************************/
			mData = new ArrayList<ActivityMsgInfo>();
			RelativeLayout searchResultLyt = (RelativeLayout) mView
					.findViewById(R.id.dialog_search_msg_pull_lyt_container);
			ViewGroup.MarginLayoutParams contentLytParams = (ViewGroup.MarginLayoutParams) searchResultLyt
					.getLayoutParams();
			contentLytParams.setMargins(0, (int) (screenWidth * 0.05F), 0, 0);
			searchResultLyt.setLayoutParams(contentLytParams);

			mSearchMsgAdapter = new SearchGroupMsgAdapter(mActivity, mData,myActivityInfo);
			mSearchMsgAdapter.setSearchDialogListener(new MySearchDialogListener());
			mSearchMsgAdapter.setRefreshActivityMsgListener(refreshActivityMsgListener);
			mSearchMsgAdapter.setQuoteListener(myQuoteListener);
			mSearchMsgAdapter.setRefreshSearchEventMsgListener(new MyRefreshSearchEventMsgListener());
			// The list height is the screen height minus the space above it, plus 18% of width;
			// e.g. 1080 by 1920 with no title offset gives 1920-86-75-108-71=1580, then +194 =
			// 1774 px.
			int pullLytH = screenHeight - containerLayoutParams.topMargin
					- hideImgParams.height - searchLytParams.height
					- searchLytParams.topMargin;
			pullLytH = pullLytH + (int) (screenWidth * 0.18F);

			mPullLyt = (PullRefreshLinearLayout) searchResultLyt
					.findViewById(R.id.dialog_search_msg_pull_lyt);
			mPullLyt.setHeadMode(5,
					screenWidth, pullLytH);
			mListView = (ListView) mPullLyt
					.findViewById(R.id.dialog_search_msg_listview);
			ViewGroup.MarginLayoutParams mListViewParams = (ViewGroup.MarginLayoutParams) mListView
					.getLayoutParams();
			mListViewParams.height = pullLytH;
			mListView.setLayoutParams(mListViewParams);
			mListView.setAdapter(mSearchMsgAdapter);
			mListView.setDividerHeight(0);

			mListView.setOnScrollListener(new MyOnScrollBufferAnimListener(
					mPullLyt));

			View touchView = searchResultLyt
					.findViewById(R.id.dialog_search_msg_content_touch_view);
			touchView.setOnTouchListener(new MyTouchListener());

			mDialog = new Dialog(mActivity, R.style.subview_dialog);
			mDialog.setContentView(mView);
			mDialog.setOnDismissListener(new MyDismiss());
			new MyVwTouchListener(mDialog,
					screenWidth);
			mDialog.setCanceledOnTouchOutside(true);
			mDialog.setCancelable(true);
			mDialog.show();
			// Window attributes are changed after show(); ADJUST_RESIZE shrinks the window when
			// the keyboard opens so the list stays above it.
			Window window = mDialog.getWindow();
			WindowManager.LayoutParams lp = window.getAttributes();
			lp.width = screenWidth;
			lp.gravity = Gravity.BOTTOM;
			lp.height = WindowManager.LayoutParams.MATCH_PARENT;
			window.setAttributes(lp);
			window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
			
			// Focus is taken at once, but the keyboard request is posted 300 ms later on the
			// search box so it runs on the UI thread after the dialog window is attached.
			searchTxt.requestFocus();
			searchTxt.postDelayed(new Runnable() {
				@Override
				public void run() {
					InputMethodManager imm = (InputMethodManager) mActivity
							.getApplicationContext().getSystemService(
									Context.INPUT_METHOD_SERVICE);
					imm.showSoftInput(searchTxt,
							InputMethodManager.SHOW_IMPLICIT);
				}
			}, 300);

			try {
				// On Lollipop and later the dialog draws behind a transparent status bar with dark
				// icons; any failure here is ignored and the dialog keeps its default bars.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
					window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
					window.getDecorView().setSystemUiVisibility(
							View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
									| View.SYSTEM_UI_FLAG_LAYOUT_STABLE
									| View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
					window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
					window.setStatusBarColor(Color.TRANSPARENT);
				}
			} catch (Exception e) {
			}

			window.setWindowAnimations(R.style.dialogWindowAnim3);

			MyClickListener mClickListener = new MyClickListener();

			// Only the hide button uses this click listener; the switch in MyClickListener handles
			// just that id.
			hideImg.setOnClickListener(mClickListener);
		} catch (Exception e) {
		}

	}

	public void setSearchMsgDialogListener(
			SearchMsgDialogListener mSearchMsgDialogListener) {
		this.mSearchMsgDialogListener = mSearchMsgDialogListener;
	}

	public interface SearchMsgDialogListener {
		public void dismiss();
	}

	private class MyDismiss implements DialogInterface.OnDismissListener {

		@Override
		public void onDismiss(DialogInterface dialog) {

		}

	}

	// 输入监听
	private class EditChangedListener implements TextWatcher {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		/**
		 * The whole current text is searched with top set to true, so each new result set is
		 * scrolled back to its first row.
		 */
		@Override
		public void afterTextChanged(Editable s) {
			String editStr = s.toString();
			searchChatContent(editStr,true);
		}

	}

	private class MyClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			try {
				switch (v.getId()) {
				// The keyboard is hidden first and the dismiss is delayed 166 ms; mDialog is then
				// set to null, and the null check stops a later delayed run from dismissing twice.
				case R.id.dialog_search_msg_hide_btn:
					
					InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);   
		            imm.hideSoftInputFromWindow(mDialog.getWindow().getDecorView().getWindowToken(),0);  
					
					
					searchTxt.postDelayed(new Runnable() {
			        	   @Override
			        	   public void run() {
			        		   if (mDialog != null) {
			        			   mDialog.dismiss();
			        		   }
								mDialog = null;				
			        	   }
			        }, 166);
			       
					break;
				}
			} catch (Exception e) {
			}
		}

	}

	private void showResult() {
		// The fade-in runs only on the change from hidden to visible, so repeated searches with
		// results do not restart the animation.
		if (mPullLyt.getVisibility() != View.VISIBLE) {
			mPullLyt.setVisibility(View.VISIBLE);
			AlphaAnimation animation = new AlphaAnimation(0.0f, 1.0f);
			animation.setDuration(333);
			mPullLyt.startAnimation(animation);
		}
	}

	private void hideResult() {
		// INVISIBLE keeps the result area's layout space, so the search row above it does not move
		// when results vanish.
		mPullLyt.setVisibility(View.INVISIBLE);
	}

	public void setIcon(Bitmap icon0, Bitmap icon1) {
		this.icon0 = icon0;
		this.icon1 = icon1;
	}

	public void setUsrInfo(MyUserInfo usrInfo0, MyUserInfo usrInfo1) {
		this.usrInfo0 = usrInfo0;
		this.usrInfo1 = usrInfo1;
	}

	public void setQuoteListener(ActivityMsgDialog.QuoteListener listener) {
		myQuoteListener = listener;
	}

	public void setRefreshActivityMsgListener(ActivityMsgAdapter.RefreshActivityMsgListener listener){
		refreshActivityMsgListener = listener;
	}
	
	private class MyTouchListener implements View.OnTouchListener {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// ACTION_MASK strips the pointer index bits so multi-touch down events match too;
			// returning false lets the touch continue to the views behind.
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				try {
					InputMethodManager imm = (InputMethodManager) mActivity
							.getApplicationContext().getSystemService(
									Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(mDialog.getWindow()
							.getDecorView().getWindowToken(), 0);

				} catch (Exception e) {
				}
				break;
			case MotionEvent.ACTION_CANCEL:
				break;
			case MotionEvent.ACTION_UP:
				break;
			default:
				break;
			}

			return false;
		}

	}

	private class MySearchDialogListener implements
		SearchMsgDialog.SearchDialogListener {

		@Override
		public void refresh() {

		}
	}

	/**
	 * Sets the adapter's keyword first, then either clears everything for empty input or queries
	 * and refreshes; top decides whether the list jumps back to row 0.
	 */
	private void searchChatContent(String editStr,boolean top) {
		try {
			mSearchMsgAdapter.setKeyWord(editStr);
			
			if (editStr.isEmpty()) {
				hideResult();
				mData.clear();
				mSearchMsgAdapter.notifyDataSetChanged();
				mListView.setSelection(0);
			} else {
				// The current list is passed in and the returned list is kept; when it is empty
				// the result area is hidden without notifying the adapter.
				mData = ActivityMsgHelper.searchActivityMsg(mActivity,myPhone,eventId, editStr, mData);

				if (mData.isEmpty()) {
					hideResult();
				} else {
					showResult();
					mSearchMsgAdapter.notifyDataSetChanged();
					mPullLyt.refreshPull();

					if(top){
						// Posted so the selection is applied after the list has laid out the rows
						// from notifyDataSetChanged.
						mListView.post(new Runnable() {
						    @Override
						    public void run() {
						    	mListView.setSelection(0);
						    }
						});
					}
				}
			}
		} catch (Exception e) {
		}
	}
	
	/**
	 * Lets the adapter ask this dialog to repeat the current search, for example after message
	 * data changes.
	 */
	public interface RefreshSearchEventMsgListener{
		void refresh();
	}
	
	private class MyRefreshSearchEventMsgListener implements RefreshSearchEventMsgListener{

		@Override
		public void refresh() {
			// Reruns the search with whatever text is in the box and top false, so the list keeps
			// its scroll position.
			searchChatContent(searchTxt.getEditableText().toString(),false);
		}
		
	}
}
