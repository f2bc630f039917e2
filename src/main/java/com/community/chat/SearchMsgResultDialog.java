/*
 * Shows a bottom dialog with the chat between the current user and the target user, scrolled to a
 * position chosen by showDialog's num argument. showDialog switches the activity window to
 * fullscreen with a non-light status bar. It then loads a message list and position from
 * ChatInfoLocalHelper and shows them through a ChatMsgAdapter in search-result mode. Dismissal
 * runs MyDismiss, which calls the SearchDialogListener so the search dialog reruns its query, and
 * restores the activity's window flags. setIcon and setRefreshEmojiList only take effect if called
 * before showDialog.
 */
package com.community.chat;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.community.adapter.UsrEmojiViewAdapter;
import com.community.other.MyUserInfo;
import com.my.control.PullRefreshLinearLayout;
import com.my.other.MyOnScrollBufferAnimListener;
import com.my.other.PhoneSystemUtil;
import com.melvitro.memory.CommunityActivity;
import com.melvitro.memory.R;

import java.util.ArrayList;
import java.util.HashMap;

public class SearchMsgResultDialog {
	private CommunityActivity mActivity;
	private Dialog mDialog;
	private int screenWidth;
	private int screenHeight;
	private int titleH;
	private int titleMarginTop;
	private int navigationBarH;
	
	private ArrayList<ChatInfo> mData;
	private SearchMsgDialog.SearchDialogListener mSearchDialogListener;
	
	private String myPhone = "";
	private String targetUsrPhone = "";

	private ChatDialog mChatDialog;

	private MyUserInfo targetUsrInfo = null;
	private MyUserInfo usrInfo0 = null;
	private MyUserInfo usrInfo1 = null;

	private UsrEmojiViewAdapter.RefreshEmojiList mRefreshEmojiList = null;
	
	private Bitmap icon0 = null;
	private Bitmap icon1 = null;
	
	private int maxChatBmpL;
	
	public SearchMsgResultDialog(CommunityActivity activity, MyUserInfo targetUsrInfo, ChatDialog mChatDialog){
		this.mActivity = activity;
		this.screenWidth = activity.screenWidth;
		this.screenHeight = activity.screenHeight;
		this.titleH = activity.titleH;
		this.titleMarginTop = activity.titleMarginTop;
		this.navigationBarH = activity.navigationBarH;
		this.myPhone = mActivity.mUserPhone;
		this.targetUsrInfo = targetUsrInfo;
		this.targetUsrPhone = targetUsrInfo.getPhone();
		this.maxChatBmpL = mActivity.maxChatBmpL;
		this.mChatDialog = mChatDialog;
	}

	public void setUsrInfo(MyUserInfo usrInfo0, MyUserInfo usrInfo1){
		this.usrInfo0 = usrInfo0;
		this.usrInfo1 = usrInfo1;
	}
	
	public void showDialog(int num){
		try {
			// From Android M on, the activity window goes fullscreen and loses the light status
			// bar flag before the dialog is built. This is undone on dismissal, or in the catch
			// below when setup fails and no dialog is showing.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
				final Window window = mActivity.getWindow();
				int flag = window.getDecorView().getSystemUiVisibility();
				flag = flag & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
				window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
				window.getDecorView().setSystemUiVisibility(flag);}
		} catch (Exception e) {
		}
		
		// The dialog height is the screen height minus 20% of the width. For example, a 1080 x
		// 2160 screen gives 2160 - 216 = 1944 px.
		try {final int dialogH = screenHeight - (int)(screenWidth*0.2f);
			View mView = LayoutInflater.from(mActivity).inflate(R.layout.dialog_search_msg_result, null, true);
			
			RelativeLayout containerLayout = (RelativeLayout) mView.findViewById(R.id.dialog_search_msg_result_lyt_container);
			ViewGroup.MarginLayoutParams containerLayoutParams = (ViewGroup.MarginLayoutParams)containerLayout.getLayoutParams();
			containerLayoutParams.topMargin = (int) (screenWidth * 0.035f);
			if (PhoneSystemUtil.needFillBottomLyt(mActivity, screenWidth)) {
				containerLayoutParams.bottomMargin = mActivity.navigationBarH;
			}
			containerLayout.setLayoutParams(containerLayoutParams);
			
			final int hideImgPW = (int)(screenWidth*0.03f);
			final int hideImgPH = (int)(screenWidth*0.025f);
			final ImageView hideImg = (ImageView) mView.findViewById(R.id.dialog_search_msg_result_hide_btn);
			ViewGroup.MarginLayoutParams hideImgParams = (ViewGroup.MarginLayoutParams)hideImg.getLayoutParams();
			hideImgParams.height = (int)(screenWidth*0.07f);
			hideImgParams.width = (int)(screenWidth*0.12f);
			hideImg.setLayoutParams(hideImgParams);
			hideImg.setPadding(hideImgPW, hideImgPH, hideImgPW, hideImgPH);
			
			// The returned map's "list" entry holds the messages to show, and its "pos" entry is
			// the index that setSelection scrolls to. A missing "pos" fails the int unboxing and
			// lands in the outer catch.
			HashMap<String, Object> map = ChatInfoLocalHelper.searchChatDetialInfoNearby(mActivity,myPhone,targetUsrPhone,num);
			
			mData = (ArrayList<ChatInfo>) map.get("list");
			int pos = (int) map.get("pos");
			
			ChatMsgAdapter mAdapter = new ChatMsgAdapter(mActivity,mData,mChatDialog,targetUsrInfo, maxChatBmpL);
			// Icons are set per index, 0 and 1, matching the two Bitmaps stored by setIcon.
			mAdapter.setIcon(icon0, 0);
			mAdapter.setIcon(icon1, 1);
			mAdapter.setRefreshEmojiList(mRefreshEmojiList);
			mAdapter.setSearchResultMode(true);
			
			// The list fills the dialog window below the hide button and the container's margins.
			final int fixedListviewH = dialogH - hideImgParams.height - containerLayoutParams.topMargin
					- containerLayoutParams.bottomMargin;
			
			PullRefreshLinearLayout mPullLyt = (PullRefreshLinearLayout) containerLayout.findViewById (R.id.dialog_search_msg_result_pull_lyt);
			// Continuing the example with no bottom margin, the list height is 1944 - 75 - 37 =
			// 1832 px, and the pull layout gets the same value.
			mPullLyt.setHeadMode(5, screenWidth, fixedListviewH);

			ListView mListView = (ListView) mPullLyt.findViewById (R.id.dialog_search_msg_result_listview);
			ViewGroup.MarginLayoutParams mListViewParams = (ViewGroup.MarginLayoutParams)mListView.getLayoutParams();
			mListViewParams.height = fixedListviewH;
			mListView.setLayoutParams (mListViewParams);
			mListView.setAdapter(mAdapter);
			mListView.setDividerHeight(0);
			mListView.setOnScrollListener(new MyOnScrollBufferAnimListener(mPullLyt));
			// The selection is applied before the dialog is shown, so the list opens at pos.
			mListView.setSelection(pos);
			
			mDialog = new Dialog(mActivity, R.style.bottom_dim_dialog);
			mDialog.setContentView(mView);
			mDialog.setOnDismissListener(new MyDismiss());
			
			mDialog.setCanceledOnTouchOutside (true);
			mDialog.setCancelable(true);
			mDialog.show();
			
			Window window = mDialog.getWindow();
			WindowManager.LayoutParams lp = window.getAttributes();
			// Unlike the search dialog, this window uses the fixed dialogH, leaving a strip of 20%
			// of the screen width above it.
			lp.height = dialogH;
			lp.width = screenWidth;
			lp.gravity = Gravity.BOTTOM;
			window.setAttributes(lp);
			window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
			
			try {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
					window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
					window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
					window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
				}
			} catch (Exception e) {
			}
			
			window.setWindowAnimations(R.style.dialogWindowAnim3);
			
			final MyClickListener listener = new MyClickListener();
			hideImg.setOnClickListener(listener);
		} catch (Exception e) {
			// MyDismiss never runs for a dialog that was not shown, so the activity's fullscreen
			// and status bar flags are restored here instead.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && (mDialog == null || !mDialog.isShowing())) {
				final Window window = mActivity.getWindow();
				window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
				window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
			}
		}
	}
	
	public void setRefreshEmojiList(UsrEmojiViewAdapter.RefreshEmojiList mRefreshEmojiList) {
		this.mRefreshEmojiList = mRefreshEmojiList;
	}
	
	private class MyDismiss implements DialogInterface.OnDismissListener{
		@Override
		public void onDismiss(DialogInterface dialog) {
			// The listener is asked to refresh first, so the search dialog reruns its query before
			// the activity window is restored. This runs for the hide button, the back key and
			// outside taps alike.
			if(mSearchDialogListener != null){
				mSearchDialogListener.refresh();
			}
			try {
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
					final Window window = mActivity.getWindow();
					window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
					window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);}
			} catch (Exception e) {
			}
		}
	}
	
	private class MyClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.dialog_search_msg_result_hide_btn:
				// Dismissing triggers MyDismiss, which performs the refresh and the window
				// restore.
				mDialog.dismiss();
				mDialog = null;
				break;
			}
		}
	}
	
	public void setIcon(Bitmap icon0, Bitmap icon1){
		this.icon0 = icon0;
		this.icon1 = icon1;
	}
	
	public void setSearchDialogListener(SearchMsgDialog.SearchDialogListener mSearchDialogListener) {
		this.mSearchDialogListener = mSearchDialogListener;
	}
}
