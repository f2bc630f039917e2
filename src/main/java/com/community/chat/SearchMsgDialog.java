/*
 * Shows a full-height bottom dialog that searches the locally stored chat messages between the
 * current user and one target user as the user types. showDialog sizes the views from the screen
 * width and builds a SearchMsgAdapter over the shared mData list. EditChangedListener reruns the
 * query through ChatInfoLocalHelper on each edit and fades the result area in or out with
 * showResult and hideResult. MySearchDialogListener is handed to the adapter and repeats the query
 * for the current text. setIcon, setUsrInfo and setRefreshEmojiList must be called before
 * showDialog, which copies their values into the adapter.
 */
package com.community.chat;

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

import com.community.adapter.UsrEmojiViewAdapter;
import com.community.other.MyUserInfo;
import com.my.control.PullRefreshLinearLayout;
import com.my.other.MyOnScrollBufferAnimListener;
import com.my.other.MyVwTouchListener;
import com.my.other.PhoneSystemUtil;
import com.melvitro.memory.CommunityActivity;
import com.melvitro.memory.MyApplication;
import com.melvitro.memory.R;

import java.util.ArrayList;

public class SearchMsgDialog {
	private CommunityActivity mActivity;
	private Dialog mDialog;
	private int screenWidth;
	private int screenHeight;
	private int titleH;
	private int titleMarginTop;
	private int navigationBarH;
	
	private ListView mListView;
	private PullRefreshLinearLayout mPullLyt;
	private EditText searchTxt;
	
	private ArrayList<ChatInfo> mData;
	private SearchMsgAdapter mSearchMsgAdapter;
	private ChatDialog mChatDialog;
	
	private String myPhone = "";
	private String targetUsrPhone = "";
	
	private MyUserInfo targetUsrInfo = null;
	
	private UsrEmojiViewAdapter.RefreshEmojiList mRefreshEmojiList = null;
	private SearchMsgDialogListener mSearchMsgDialogListener = null;
	
	private Bitmap icon0 = null;
	private Bitmap icon1 = null;
	
	private MyUserInfo usrInfo0 = null;
	private MyUserInfo usrInfo1 = null;
	
	/**
	 * Copies the screen metrics and both phone numbers from the activity once, so later
	 * reassignments on the activity are not seen here. targetUsrInfo must be non-null because
	 * getPhone is called on it.
	 */
	public SearchMsgDialog(CommunityActivity activity, MyUserInfo targetUsrInfo, ChatDialog mChatDialog){
		this.mActivity = activity;
		this.screenWidth = activity.screenWidth;
		this.screenHeight = activity.screenHeight;
		this.titleH = activity.titleH;
		this.titleMarginTop = activity.titleMarginTop;
		this.navigationBarH = activity.navigationBarH;
		this.myPhone = mActivity.mUserPhone;
		this.targetUsrInfo = targetUsrInfo;
		this.targetUsrPhone = targetUsrInfo.getPhone();
		this.mChatDialog = mChatDialog;
	}
	
	/**
	 * Any exception during setup is swallowed silently, so a failure before mDialog.show() simply
	 * leaves no dialog on screen.
	 */
	public void showDialog(){
		try {
			View mView = LayoutInflater.from(mActivity).inflate(R.layout.dialog_search_msg, null, true);
			LinearLayout containerLayout = (LinearLayout) mView.findViewById(R.id.dialog_search_msg_container);
			
			ViewGroup.MarginLayoutParams containerLayoutParams = (ViewGroup.MarginLayoutParams)containerLayout.getLayoutParams();
			// The top margin is 8% of the screen width plus the title's top margin. For example,
			// width 1080 and titleMarginTop 60 give 86 + 60 = 146 px.
			containerLayoutParams.topMargin = (int) (screenWidth * 0.08f) + titleMarginTop;
			// When PhoneSystemUtil reports that the bottom must be filled, the navigation bar
			// height is reserved as a bottom margin.
			if (PhoneSystemUtil.needFillBottomLyt(mActivity, screenWidth)) {
				containerLayoutParams.bottomMargin = mActivity.navigationBarH;
			}
			containerLayout.setLayoutParams(containerLayoutParams);
			
			final int hideImgPW = (int)(screenWidth*0.03f);
			final int hideImgPH = (int)(screenWidth*0.025f);
			final ImageView hideImg = (ImageView) containerLayout.findViewById(R.id.dialog_search_msg_hide_btn);
			ViewGroup.MarginLayoutParams hideImgParams = (ViewGroup.MarginLayoutParams)hideImg.getLayoutParams();
			hideImgParams.height = (int)(screenWidth*0.07f);
			hideImgParams.width = (int)(screenWidth*0.12f);
			hideImg.setLayoutParams(hideImgParams);
			hideImg.setPadding(hideImgPW, hideImgPH, hideImgPW, hideImgPH);
			
			final int searchLytMW = (int)(screenWidth*0.088f);
			final int searchLytMT = (int)(screenWidth*0.066f);
			final LinearLayout searchLyt = (LinearLayout) mView.findViewById(R.id.dialog_search_msg_search_lyt);
			ViewGroup.MarginLayoutParams searchLytParams = (ViewGroup.MarginLayoutParams)searchLyt.getLayoutParams();
			searchLytParams.setMargins(searchLytMW, searchLytMT, searchLytMW, 0);
			searchLytParams.height = (int)(screenWidth*0.1f);
			searchLyt.setLayoutParams(searchLytParams);
			
			final int searchIconL = (int)(screenWidth*0.036f);
			ImageView searchIcon = (ImageView) searchLyt.findViewById(R.id.dialog_search_msg_search_img);
			ViewGroup.MarginLayoutParams searchIconParams = (ViewGroup.MarginLayoutParams)searchIcon.getLayoutParams();
			searchIconParams.setMargins((int)(screenWidth*0.04f),0,0,0);
			searchIconParams.height = searchIconL;
			searchIconParams.width = searchIconL;
			searchIcon.setLayoutParams(searchIconParams);
			searchIcon.setAlpha(0.2f);
			
			// Text size follows the app-wide size setting and is given in pixels as a fraction of
			// the screen width. Values 1 to 3 pick a step, and any other value takes the largest.
			// For example, setting 2 on a 1080 px wide screen gives 34.56 px.
			float titleContentTxtSize;
			if (MyApplication.appTxtSize == 1) {
				titleContentTxtSize = screenWidth*0.03f;
			} else if (MyApplication.appTxtSize == 2) {
				titleContentTxtSize = screenWidth*0.032f;
			} else if (MyApplication.appTxtSize == 3) {
				titleContentTxtSize = screenWidth*0.034f;
			} else {
				titleContentTxtSize = screenWidth*0.036f;
			}
			
			searchTxt = (EditText) searchLyt.findViewById(R.id.dialog_search_msg_search_txt);
			searchTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleContentTxtSize);
			searchTxt.setPadding((int)(screenWidth*0.02f), 0, 0, 0);
			searchTxt.addTextChangedListener(new EditChangedListener());
			
			mData = new ArrayList<ChatInfo>();
			
			RelativeLayout searchResultLyt = (RelativeLayout) mView.findViewById(R.id.dialog_search_msg_pull_lyt_container);
			ViewGroup.MarginLayoutParams contentLytParams = (ViewGroup.MarginLayoutParams)searchResultLyt.getLayoutParams();
			contentLytParams.setMargins(0, (int)(screenWidth*0.05f) , 0, 0);
			searchResultLyt.setLayoutParams(contentLytParams);
			
			// The adapter is built here with the icons, user infos and emoji callback as they
			// stand at this moment, which is why those setters must run before showDialog.
			mSearchMsgAdapter = new SearchMsgAdapter(mActivity,mData,targetUsrInfo,mChatDialog);
			mSearchMsgAdapter.setSearchDialogListener(new MySearchDialogListener());
			mSearchMsgAdapter.setIcon(icon0, icon1);
			mSearchMsgAdapter.setUsrInfo(usrInfo0,usrInfo1);
			mSearchMsgAdapter.setRefreshEmojiList(mRefreshEmojiList);
			// The list height is the screen height minus the top margin, the hide button height,
			// the search bar height and the search bar's top margin, plus 18% of the width. With
			// width 1080, height 2160 and a 146 px top margin: 2160 - 146 - 75 - 108 - 71 + 194 =
			// 1954 px.
			final int fixedListviewH = screenHeight - containerLayoutParams.topMargin - hideImgParams.height - searchLytParams.height - searchLytParams.topMargin + (int)(screenWidth*0.18f);
			
			mPullLyt = (PullRefreshLinearLayout) searchResultLyt.findViewById (R.id.dialog_search_msg_pull_lyt);
			// The pull layout receives the same height that the list is given below.
			mPullLyt.setHeadMode(5, screenWidth, fixedListviewH);

			mListView = (ListView) mPullLyt.findViewById (R.id.dialog_search_msg_listview);
			ViewGroup.MarginLayoutParams mListViewParams = (ViewGroup.MarginLayoutParams)mListView.getLayoutParams();
			mListViewParams.height = fixedListviewH;
			mListView.setLayoutParams (mListViewParams);
			mListView.setAdapter(mSearchMsgAdapter);
			mListView.setDividerHeight(0);
			mListView.setOnScrollListener(new MyOnScrollBufferAnimListener(mPullLyt));
			
			View touchView = searchResultLyt.findViewById(R.id.dialog_search_msg_content_touch_view);
			touchView.setOnTouchListener(new MyTouchListener());
			
			mDialog = new Dialog(mActivity, R.style.subview_dialog);
			mDialog.setContentView(mView);
			mDialog.setOnDismissListener(new MyDismiss());
			
			new MyVwTouchListener(mDialog,screenWidth);
			
			// Tapping outside or pressing back also dismisses the dialog, but that path skips the
			// hide button's keyboard hiding and delay.
			mDialog.setCanceledOnTouchOutside (true);
			mDialog.setCancelable(true);
			mDialog.show();
			
			// Size and gravity are applied after show(), making the window the full screen width
			// and height, anchored to the bottom.
			Window window = mDialog.getWindow();
			WindowManager.LayoutParams lp = window.getAttributes();
			lp.width = screenWidth;
			lp.gravity = Gravity.BOTTOM;
			lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
			window.setAttributes(lp);
			window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
			
			// Focus is taken first, and the keyboard is requested 300 ms later, which gives the
			// newly shown window time to become focused; a request made immediately may not open
			// it.
			searchTxt.requestFocus();
			searchTxt.postDelayed(new Runnable() {
				public void run() {
					InputMethodManager imm = (InputMethodManager) mActivity.getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.showSoftInput(searchTxt, InputMethodManager.SHOW_IMPLICIT);
				}
			}, 300);
			
			try {
				// From Lollipop on, the status bar becomes transparent with dark icons and content
				// is laid out behind it. Failures here are ignored so they do not abort the
				// remaining setup.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
					window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
					window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
					window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
					window.setStatusBarColor(Color.TRANSPARENT);
				}
			} catch (Exception e) {
			}
			
			window.setWindowAnimations(R.style.dialogWindowAnim3);
			
			final MyClickListener listener = new MyClickListener();
			hideImg.setOnClickListener(listener);
		} catch (Exception e) {
		}
	}
	
	public void setRefreshEmojiList(UsrEmojiViewAdapter.RefreshEmojiList mRefreshEmojiList) {
		this.mRefreshEmojiList = mRefreshEmojiList;
	}
	
	public void setSearchMsgDialogListener(SearchMsgDialogListener mSearchMsgDialogListener) {
		this.mSearchMsgDialogListener = mSearchMsgDialogListener;
	}
	
	private class MyDismiss implements DialogInterface.OnDismissListener{
		@Override
		public void onDismiss(DialogInterface dialog) {
		}
	}
	
	private class MySearchDialogListener implements SearchDialogListener{
		@Override
		public void refresh() {
			// The result area is re-shown even before the query runs, and the query then uses
			// whatever text is currently in the search box.
			showResult();
			mData = ChatInfoLocalHelper.searchChatDetialInfo(mActivity, myPhone, targetUsrPhone, searchTxt.getEditableText().toString(), mData);
			mSearchMsgAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Callback given to the search adapter; SearchMsgResultDialog also accepts one and calls
	 * refresh when it is dismissed.
	 */
	public interface SearchDialogListener{
		public abstract void refresh();
	}
	
	public interface SearchMsgDialogListener{
		public abstract void dismiss();
	}
	
	// Hides the soft keyboard when the result area is touched
	private class MyTouchListener implements View.OnTouchListener {
		@Override
        public boolean onTouch(View v, MotionEvent event) {
            // Masking removes the pointer-index bits, so only the first finger's down event hides
            // the keyboard.
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
            	try {
            		InputMethodManager imm = (InputMethodManager) mActivity.getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    				imm.hideSoftInputFromWindow(mDialog.getWindow().getDecorView().getWindowToken(), 0);
				} catch (Exception e) {
				}
				break;
			}
			// Returning false leaves the touch unconsumed instead of swallowing it here.
			return false;
		}
	}
	
	private class MyClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			try {
				switch (v.getId()) {
				case R.id.dialog_search_msg_hide_btn:
					// The keyboard is hidden first, and the dismissal follows 166 ms later. The
					// null check inside the delayed task makes a second queued run do nothing once
					// mDialog has been cleared.
					InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(mDialog.getWindow().getDecorView().getWindowToken(), 0);
					searchTxt.postDelayed(new Runnable() {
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
	
	private class EditChangedListener implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }
        
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
        
        @Override
        public void afterTextChanged(Editable s) {
        	try {
        		// Input is trimmed, so whitespace alone counts as empty and clears the results.
        		// The adapter receives the same trimmed keyword.
        		String editStr = s.toString().trim();
    			mSearchMsgAdapter.setKeyWord(editStr);
    			
        		if (editStr.isEmpty()) {
        			hideResult();
        			mData.clear();
        			mSearchMsgAdapter.notifyDataSetChanged();
        			mListView.setSelection(0);
				} else {
					// The helper is passed the current list, and its return value replaces mData.
					mData = ChatInfoLocalHelper.searchChatDetialInfo(mActivity, myPhone, targetUsrPhone, editStr, mData);
					// With no matches, only the result area is hidden.
					if (mData.isEmpty()) {
						hideResult();
					} else {
						showResult();
						mSearchMsgAdapter.notifyDataSetChanged();
						mPullLyt.refreshPull();
						// setSelection is posted so that it runs after the list has handled the
						// data change, which returns the view to the top for each new query.
						mListView.post(new Runnable() {
							@Override
							public void run() {
								mListView.setSelection(0);
							}
						});
					}
				}
			} catch (Exception e) {
			}
        }
    }
	
	private void showResult() {
		// Both helpers animate only when the visibility actually changes, so repeated calls in the
		// same state cause no flicker. Each fade lasts 333 ms.
		boolean wasVisible = mPullLyt.getVisibility() == View.VISIBLE;
		mPullLyt.setVisibility(View.VISIBLE);
		if (!wasVisible) {
			AlphaAnimation animation = new AlphaAnimation(0f, 1f);
	        animation.setDuration(333);
	        mPullLyt.startAnimation (animation);
		}
	}
	
	private void hideResult() {
		boolean wasVisible = mPullLyt.getVisibility() == View.VISIBLE;
		// INVISIBLE rather than GONE keeps the result area's fixed-height space in the layout.
		mPullLyt.setVisibility(View.INVISIBLE);
		if (wasVisible) {
			AlphaAnimation animation = new AlphaAnimation(1f, 0f);
	        animation.setDuration(333);
	        mPullLyt.startAnimation (animation);
		}
	}
	
	public void setIcon(Bitmap icon0, Bitmap icon1){
		this.icon0 = icon0;
		this.icon1 = icon1;
	}
	
	public void setUsrInfo(MyUserInfo usrInfo0, MyUserInfo usrInfo1){
		this.usrInfo0 = usrInfo0;
		this.usrInfo1 = usrInfo1;
	}
}
