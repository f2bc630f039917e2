/*
 * List adapter for chat-message search results: each row shows the sender's icon, name, formatted
 * time and the message text with every literal occurrence of the current keyword coloured blue.
 * Callers set the keyword, the two users' info and icons through setters, and getView reads these
 * shared fields on every bind. A row's type picks the side: 1 uses usrInfo1 and icon1, 0 uses
 * usrInfo0 and icon0. Tapping a row opens SearchMsgResultDialog at that message's num, passing
 * along the same icons, user info and listeners. Tapping the icon or the name vibrates, then after
 * 50 ms shows a user info dialog or that user's home page.
 */
package com.community.chat;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.community.adapter.UsrEmojiViewAdapter;
import com.community.dialog.UsrInfoDialog;
import com.community.other.MyUserInfo;
import com.my.other.MyDateUtil;
import com.my.other.VibratorUtil;
import com.melvitro.memory.CommunityActivity;
import com.melvitro.memory.MyApplication;
import com.melvitro.memory.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SearchMsgAdapter extends BaseAdapter{
	private CommunityActivity mActivity;
	private ArrayList<ChatInfo> mData;
	private MyHandler myHandler;
	private ChatDialog mChatDialog;
	
	private int screenWidth;
	private int screenHeight;
	private int titleH;
	private int titleMarginTop;
	private int navigationBarH;
	
	private String myPhone = "";
	private String targetUsrPhone = "";
	private MyUserInfo targetUsrInfo = null;
	
	/**
	 * Reference day handed to the time formatter; refreshTodayInfo replaces it, and a failure
	 * there keeps the previous value.
	 */
	private String today = "20450101";
	//搜索的关键字
	private String keyWord = "";
	
	/**
	 * Must be set through setUsrInfo before rows of type 0 or 1 are drawn, since their names are
	 * read without null checks; icons are null-checked.
	 */
	private MyUserInfo usrInfo0 = null;
	private MyUserInfo usrInfo1 = null;
	private Bitmap icon0 = null;
	private Bitmap icon1 = null;
	
	private SearchMsgDialog.SearchDialogListener mSearchDialogListener;
	private UsrEmojiViewAdapter.RefreshEmojiList mRefreshEmojiList = null; //刷新自定义表情列表
	
	public SearchMsgAdapter(CommunityActivity mActivity,
			ArrayList<ChatInfo> mData,
			MyUserInfo targetUsrInfo,
			ChatDialog mChatDialog
			){

		this.mActivity = mActivity;
		screenWidth = mActivity.screenWidth;
		screenHeight = mActivity.screenHeight;
		titleH = mActivity.titleH;
		titleMarginTop = mActivity.titleMarginTop;
		navigationBarH = mActivity.navigationBarH;
		myPhone = mActivity.mUserPhone;
		this.targetUsrInfo = targetUsrInfo;
		// targetUsrInfo must be non-null because its phone is read here.
		targetUsrPhone = targetUsrInfo.getPhone();
		
		this.mData = mData;
		this.mChatDialog  = mChatDialog;
		
		// Used only to post the delayed click runnables; handleMy does nothing with messages.
		myHandler = new MyHandler(this);
		
		refreshTodayInfo();
	}
	
	public void refreshTodayInfo(){
		try{today = ChatInfoLocalHelper.getTodayInfo(mActivity,myPhone);}catch(Exception e){}
	}
	
	public void setKeyWord(String keyWord){
		this.keyWord = keyWord;
	}
	
	public void setUsrInfo(MyUserInfo usrInfo0,MyUserInfo usrInfo1){
		this.usrInfo0 = usrInfo0;
		this.usrInfo1 = usrInfo1;
	}
	
	public void setIcon(Bitmap icon0,Bitmap icon1){
		this.icon0 = icon0;
		this.icon1 = icon1;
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
		return position;
	}

	private final class MyHolder {
		public LinearLayout container;
		public TextView contentTxt;
		public ImageView iconImg;
		public TextView usrNameTxt;
		public TextView recTsTxt;
		public View end;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		MyHolder mMyHolder = null;
		// Recycled rows reuse the holder from the tag, so the width-based sizing below runs only
		// once per inflated view.
		if (convertView != null) {
			mMyHolder = (MyHolder) convertView.getTag();
		} 
		else {
			mMyHolder = new MyHolder();
			convertView = LayoutInflater.from(mActivity).inflate(R.layout.listview_item_search_chat_msg,null);  
			int containerMW = (int)(0.085f*screenWidth);
			mMyHolder.container = (LinearLayout)convertView.findViewById(R.id.item_search_chat_msg_container);
			ViewGroup.MarginLayoutParams containerParams = (ViewGroup.MarginLayoutParams)mMyHolder.container.getLayoutParams();
			containerParams.setMargins(containerMW, (int)(0.09f*screenWidth), containerMW, (int)(0.04f*screenWidth));
			mMyHolder.container.setLayoutParams(containerParams);
			int txtPL = (int)(0.028f*screenWidth);
			int txtPT = (int)(00.000f*screenWidth);
			mMyHolder.contentTxt = (TextView) convertView.findViewById(R.id.item_search_chat_msg_content);
			mMyHolder.contentTxt.setPadding(txtPL,(int)(0.038f*screenWidth),(int)(0.035f*screenWidth),(int)(0.0f*screenWidth));
			mMyHolder.contentTxt.setLineSpacing(0.018f*screenWidth, 1.0f);;
			// appTxtSize 1, 2 and 3 map to 0.0345, 0.0365 and 0.0385 of the width and anything
			// else to 0.0425, e.g. size 2 at 1080 px gives 39.42 px text.
			float f = MyApplication.appTxtSize==1?0.0345f*screenWidth
					:(MyApplication.appTxtSize==2?0.0365f*screenWidth
							:(MyApplication.appTxtSize==3?0.0385f*screenWidth:0.0425f*screenWidth));
			mMyHolder.contentTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, f);
			mMyHolder.iconImg = (ImageView)convertView.findViewById(R.id.item_search_chat_msg_usr_icon) ;
			mMyHolder.usrNameTxt = (TextView)convertView.findViewById(R.id.item_search_chat_msg_usr_name);
			mMyHolder.usrNameTxt.setPadding(txtPL,txtPT,0,0);
			mMyHolder.usrNameTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX,0.030f*screenWidth);
			mMyHolder.usrNameTxt.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));//加粗字体
			mMyHolder.recTsTxt = (TextView)convertView.findViewById(R.id.item_search_chat_msg_ts);
			mMyHolder.recTsTxt.setPadding((int)(0.022f*screenWidth),txtPT,0,0);
			mMyHolder.recTsTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX,0.027f*screenWidth);
			int iconImgL = (int)(0.095f*screenWidth);
			ViewGroup.MarginLayoutParams iconImgParams = (ViewGroup.MarginLayoutParams)mMyHolder.iconImg.getLayoutParams();
			iconImgParams.width = iconImgL;
			iconImgParams.height = iconImgL;
			iconImgParams.leftMargin = 0;
			mMyHolder.iconImg.setLayoutParams(iconImgParams);
			
			mMyHolder.end = convertView.findViewById(R.id.item_search_chat_msg_end);
			ViewGroup.MarginLayoutParams endParams =  (ViewGroup.MarginLayoutParams)mMyHolder.end.getLayoutParams();
			endParams.height = (int)(0.50f*screenWidth);
			mMyHolder.end.setLayoutParams(endParams);

			convertView.setTag(mMyHolder);
		}
		// The tall spacer, half the screen width, appears only under the last row, leaving empty
		// space after the final result.
		if (position == mData.size()-1){
			mMyHolder.end.setVisibility(View.VISIBLE);
		}
		else{
			mMyHolder.end.setVisibility(View.GONE);
		}
	
		ChatInfo info = mData.get(position);

		// For any other type the icon and name keep whatever the recycled view last showed.
		if (info.getType() == 1) {
			if (icon1 != null) {
				mMyHolder.iconImg.setImageBitmap(icon1);
			}
			mMyHolder.usrNameTxt.setText(usrInfo1.getNickName());
		}
		else if (info.getType() == 0) {
			if (icon0 != null) {
				mMyHolder.iconImg.setImageBitmap(icon0);
			}
			// A non-empty remark is shown in place of the nickname.
			mMyHolder.usrNameTxt.setText((usrInfo0.getRemark().isEmpty()?usrInfo0.getNickName():usrInfo0.getRemark()));
		}
		// The time is turned into a string and formatted relative to today.
		mMyHolder.recTsTxt.setText(MyDateUtil.transferTimeFormate1(info.getTime()+"", today,true,true));		
		try{
			// 关键字按字面匹配高亮
			Pattern pattern = Pattern.compile(Pattern.quote(keyWord));
			String contentStr = info.getContent();
			Matcher matcher = pattern.matcher(contentStr);
			SpannableString spannableString = new SpannableString(contentStr);
			while (matcher.find()) {
				spannableString.setSpan(new ForegroundColorSpan(Color.rgb(85, 153, 238)),  matcher.start(),  matcher.end(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
			}
			mMyHolder.contentTxt.setMovementMethod(LinkMovementMethod.getInstance());
			mMyHolder.contentTxt.setText(spannableString);
		}catch(Exception e){ mMyHolder.contentTxt.setText(info.getContent());}
	
		// New listeners are made on every bind so a recycled view always acts on the row it
		// currently shows.
		ItemClickListener mItemClickListener = new ItemClickListener(info.getNum());
		mMyHolder.container.setOnClickListener(mItemClickListener);
		mMyHolder.contentTxt.setOnClickListener(mItemClickListener);
		mMyHolder.recTsTxt.setOnClickListener(mItemClickListener);
		IconClickListener mIconClickListener = new IconClickListener(info);
		mMyHolder.iconImg.setOnClickListener(mIconClickListener);
		NameClickListener mNameClickListener = new NameClickListener(info);
		mMyHolder.usrNameTxt.setOnClickListener(mNameClickListener);
		
		return convertView;
	}
	
	/**
	 * Holds the adapter only weakly, so pending posts do not keep it alive; once it is collected,
	 * messages are dropped.
	 */
	private static class MyHandler extends Handler {
		
		private WeakReference<SearchMsgAdapter> reference;
        
		MyHandler(SearchMsgAdapter mMy) {
            reference = new WeakReference<>(mMy);
        }
        
        @Override
        public void handleMessage(android.os.Message msg) {
        	super.handleMessage(msg);
        	try{
        		SearchMsgAdapter mMy = reference.get();
        		if (mMy==null){return;}
        		mMy.handleMy(msg);
        	}catch(Exception e){}
        }
	}
	 
	private void handleMy(Message msg){
	}
	
	private class IconClickListener implements View.OnClickListener{
		private ChatInfo info;
		
		IconClickListener(ChatInfo info){
			this.info =info;
		}
		@Override
		public void onClick(View v) {
			try{
				VibratorUtil mVibratorUtil = new VibratorUtil(mActivity);
				mVibratorUtil.startVibrator();
				class MyRunnable implements Runnable{
					private ChatInfo info;
					MyRunnable(ChatInfo info){
						this.info = info;
					}
					@Override
					public void run() {
						showUsrDialog(info);
					} 
				}
		 			
				// The dialog opens 50 ms after the vibration starts; exceptions in either step are
				// swallowed.
				myHandler.postDelayed(new MyRunnable(info), 50); 
			}catch(Exception e) {}	
		}
	}
	
	private void showUsrDialog(ChatInfo info){
		try{
			UsrInfoDialog mUsrInfoDialog = new UsrInfoDialog(mActivity,info.getPhone(),1,"",0);
			mUsrInfoDialog.setShowChatBtn();
			mUsrInfoDialog.showDialog();
		}catch(Exception e){}
	}
	
	private class NameClickListener implements View.OnClickListener{
		private ChatInfo info;
		
		NameClickListener(ChatInfo info){
			this.info =info;
		}
		@Override
		public void onClick(View v) {
			try{
				VibratorUtil mVibratorUtil = new VibratorUtil(mActivity);
				mVibratorUtil.startVibrator();
				class MyRunnable implements Runnable{
					private ChatInfo info;
					MyRunnable(ChatInfo info){
						this.info = info;
					}
					@Override
					public void run() {
						String usrPhone = info.getPhone();
						// The nickname comes from usrInfo1 for type 1 and from usrInfo0 for every
						// other type, ignoring any remark.
						mActivity.showSubViewHomePageWithoutAnim(usrPhone, info.getType() == 1 ?usrInfo1.getNickName():usrInfo0.getNickName(), 0, false, 8192);
					} 
				}
		 			
				myHandler.postDelayed(new MyRunnable(info), 50); 
			}catch(Exception e) {}	
		}
	}
	
	private class ItemClickListener implements View.OnClickListener{
		private int num;
		
		ItemClickListener(int num){
			this.num = num;
		} 

		@Override
		public void onClick(View v) {
			
			// A fresh result dialog is built per tap and given the adapter's current icons, user
			// info and listeners, so later setter calls affect only later taps.
			SearchMsgResultDialog mSearchMsgResultDialog = new SearchMsgResultDialog(mActivity,targetUsrInfo,mChatDialog);
			mSearchMsgResultDialog.setIcon(icon0, icon1);
			mSearchMsgResultDialog.setUsrInfo(usrInfo0, usrInfo1);
			mSearchMsgResultDialog.setSearchDialogListener(mSearchDialogListener);
			mSearchMsgResultDialog.setRefreshEmojiList(mRefreshEmojiList);
			mSearchMsgResultDialog.showDialog(num);
		}
	}
	
	/**
	 * Passed on unchanged to each result dialog, null included; must be set before a row is
	 * tapped.
	 */
	public void setSearchDialogListener(SearchMsgDialog.SearchDialogListener mSearchDialogListener){
		this.mSearchDialogListener = mSearchDialogListener;
	}

	public void  setRefreshEmojiList(UsrEmojiViewAdapter.RefreshEmojiList mRefreshEmojiList){
		this.mRefreshEmojiList = mRefreshEmojiList;
	}
	 
}
