package com.community.adapter;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.community.chat.ChatDialog;
import com.community.dialog.DiscussDialog;
import com.community.dialog.UserHomepageDialog;
import com.community.dialog.WordDialog;
import com.community.other.DiscussItemInfo;
import com.community.other.MyCommunityItemInfo;
import com.community.other.MyUserInfo;
import com.my.other.MyNetWorkUtil;
import com.my.other.MyToastUtil;
import com.my.other.NumUtil;
import com.my.other.VibratorUtil;
import com.melvitro.memory.CommunityActivity;
import com.melvitro.memory.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class DiscussAdapter extends BaseAdapter {
	private MyCommunityItemInfo imgInfoData;
	private CommunityActivity mCommunityActivity;
	private TextView discussCountTxt;
	private MyHanldler myHanldler;
	private ArrayList<DiscussItemInfo> mData;
	private boolean isGettingInfoFromServer;
	private int screenWidth;
	private View disscussDialogView;//当前评论列表被打开的dialog被保存在该变量中
	private DiscussDialog.VideoListener mVideoListener;
	private Window window;
	private boolean withImage = false;
	private String imgName;
	
	public void setDiscussDialogView(View mDiscussDialogView){
		disscussDialogView = mDiscussDialogView;
	}
	
	public void setVideoListener(DiscussDialog.VideoListener mVideoListener) {
		this.mVideoListener = mVideoListener;
	}
	
	/**
	 * All sizes scale with screenWidth. At 1080 px the icon is 75 px square with margins 48 top
	 * and 17 bottom, the text is 34.56 px, and the button is 126 px tall.
	 */
	private void showDeleteDialog(int discussID, int pos) {//删除评论的确认对话框
		View mView = mCommunityActivity.getLayoutInflater().inflate(R.layout.dialog_warning, null);
		int mImgVwMatginT = (int) (screenWidth * 0.045f);
		int mImgVwMatginB = (int) (screenWidth * 0.016f);
		int mImgVwL = (int) (screenWidth * 0.07f);
		ImageView mImgVw = (ImageView) mView.findViewById(R.id.film3_dialog_icon);
		ViewGroup.MarginLayoutParams mImgVwParams = (ViewGroup.MarginLayoutParams) mImgVw.getLayoutParams();
		mImgVwParams.width = mImgVwL;
		mImgVwParams.height = mImgVwL;
		mImgVwParams.setMargins(0, mImgVwMatginT, 0, mImgVwMatginB);
		mImgVw.setLayoutParams(mImgVwParams);
		mImgVw.setImageResource(R.drawable.film3_dialog_icon3);
		
		float mTxtSize = screenWidth * 0.032f;
		TextView mTxt1 = (TextView) mView.findViewById(R.id.film3_dialog_txt1);
		mTxt1.setText("删除这条评论吗");
		// Unit 0 is pixels, so the size is not scaled again by display density.
		mTxt1.setTextSize(0, mTxtSize);
		LinearLayout mTxt2 = (LinearLayout) mView.findViewById(R.id.film3_dialog_txtcontainer2);
		mTxt2.setVisibility(View.GONE);
		
		View mVwLine = mView.findViewById(R.id.film3_dialog_line);
		ViewGroup.MarginLayoutParams mVwLineParams = (ViewGroup.MarginLayoutParams) mVwLine.getLayoutParams();
		// The divider is a fixed 7 px high and not scaled. Its side margins reuse the icon's top
		// margin, 48 px at 1080 wide.
		mVwLineParams.height = 7;
		int mVwLineMarginT = (int) (screenWidth * 0.035f);
		mVwLineParams.setMargins(mImgVwMatginT, mVwLineMarginT, mImgVwMatginT, 0);
		mVwLine.setLayoutParams(mVwLineParams);
		
		int mBtnH = (int) (screenWidth * 0.1175f);
		Button mBtn = (Button) mView.findViewById(R.id.film3_dialog_btn_positive);
		// -1 is MATCH_PARENT, so the button spans the dialog width.
		LinearLayout.LayoutParams mBtnParams = new LinearLayout.LayoutParams(-1, mBtnH);
		mBtn.setLayoutParams(mBtnParams);
		mBtn.setTextSize(0, mTxtSize);
		ColorStateList csl = mCommunityActivity.getResources().getColorStateList(R.drawable.dialog_btn_txt_color);
		mBtn.setTextColor(csl);
		mBtn.setText("删除");
		
		AlertDialog mDialog = new AlertDialog.Builder(mCommunityActivity).setView(mView).create();
		mDialog.setCanceledOnTouchOutside(true);
		mDialog.setCancelable(true);
		mDialog.show();
		// The window width is applied after show(), once the dialog window exists. 0.6 of 1080
		// gives 648 px.
		Window w = mDialog.getWindow();
		WindowManager.LayoutParams lp = w.getAttributes();
		lp.width = (int) (screenWidth * 0.6f);
		w.setAttributes(lp);
		w.setWindowAnimations(R.style.dialogWindowAnim2);
		
		// The listener captures the dialog so it can close it only when a delete actually starts.
		// With no network or a delete already running, the dialog stays open.
		class MyListener implements View.OnClickListener {
			AlertDialog mAD;
			int discussID;
			int position;
			
			MyListener(AlertDialog dialog, int id, int pos) {
				mAD = dialog;
				this.discussID = id;
				position = pos;
			}
			
			@Override
			public void onClick(View arg0) {
				if (MyNetWorkUtil.isNetworkAvailable(mCommunityActivity)) {
					if (!isGettingInfoFromServer) {
						// The busy flag is set before the thread starts, so a second tap shows
						// "请稍等" instead of starting a second delete. DeleteListener shares the
						// same flag, so only one comment delete at a time can start from this
						// adapter.
						isGettingInfoFromServer = true;
						mAD.dismiss();
						new Thread(new DeleteDiscussRunnable(discussID,position,DiscussAdapter.this)).start();
					}else {
						MyToastUtil.showToast(mCommunityActivity, "请稍等", screenWidth);
					}
				}else {
					MyToastUtil.showToast(mCommunityActivity, mCommunityActivity.getString(R.string.network_unusable), screenWidth);
				}
			}
		}
		mBtn.setOnClickListener(new MyListener(mDialog, discussID, pos));
	}
 	
	private void enterHomepage(String accountname, String nickname,boolean isPrivateFilm) {//进入个人主页
		try {
			// Playback is paused before the homepage dialog opens over it. Any failure while
			// opening is silently ignored.
			if (mVideoListener!=null) {
				mVideoListener.pausePlaying();
			}
			MyUserInfo mMyUserInfo = new MyUserInfo(accountname, nickname);// 传递基本信息
			UserHomepageDialog mUserHomepageDialog = new UserHomepageDialog(mCommunityActivity, mMyUserInfo);
			mUserHomepageDialog.setRemarkRefresh(new MyRemarkRefresh());
			
			mUserHomepageDialog.setOuterNavigationBarColor(0xfff5f5f5);
			// Same rule as the chat dialog: for image type 31 the homepage dialog gets the current
			// flags minus bit 0x2000. Here it applies whether or not withImage is set.
			if (imgInfoData.getImgType()==31) {
				int statusBarColorSig = mCommunityActivity.getWindow().getDecorView().getSystemUiVisibility();//检测沉浸式状态
				statusBarColorSig &= (~ 0x2000);//取反
				mUserHomepageDialog.setOriginalSystemUiVisibility(statusBarColorSig);
			}
			
			if(disscussDialogView!=null){
			}
			
			mUserHomepageDialog.showDialog(15);
		} catch (Exception e) {
		}
	}
	
	/**
	 * Message codes: 1 redraws the list. 2 reports the comment as already deleted and redraws. 3
	 * reports a failed delete. 4 takes the new comment count in arg1, updates the model and
	 * counter text, then redraws. 5 hides the soft keyboard. Any exception is swallowed so a stale
	 * view cannot crash the handler.
	 */
	private void handleMy(Message msg) {
		switch (msg.what) {
		case 1:
			try {
				notifyDataSetChanged();
			} catch (Exception e) {
			}
			break;
		case 2:
			try {
				MyToastUtil.showToast(mCommunityActivity, "该评论已被删除", screenWidth);
				notifyDataSetChanged();
			} catch (Exception e) {
			}
			break;
		case 3:
			MyToastUtil.showToast(mCommunityActivity, "删除评论失败", screenWidth);
			break;
		case 4:
			try {
				int count = msg.arg1;
				imgInfoData.setDiscussCount(count);
				discussCountTxt.setText(NumUtil.transferToWan(count, false));
				MyToastUtil.showToast(mCommunityActivity, "评论删除成功", screenWidth);
				notifyDataSetChanged();
			} catch (Exception e) {
			}
			break;
		case 5://隐藏软键盘
			try {
				InputMethodManager imm = (InputMethodManager) mCommunityActivity.getApplicationContext()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(window.getDecorView().getWindowToken(), 0);
			} catch (Exception e) {
			}
			break;
		default:
			break;
		}
	}
 	
	private class MyRemarkRefresh implements UsrHomePageAdapter.RemarkRefresh{

		/**
		 * A remark edited on the user's homepage changes what rows show, so the whole list is
		 * redrawn.
		 */
		@Override
		public void refresh(String remark) {
			notifyDataSetChanged();
		}
		
	}
	
	private class EnterHomePageListener implements View.OnClickListener {
		private String phone;
		private String name;
		private boolean leftout;
		
		EnterHomePageListener(String phone, String name, boolean leftout) {
			this.phone = phone;
			this.name = name;
			this.leftout = leftout;
		}
		
		@Override
		public void onClick(View arg0) {
			enterHomepage(phone, name, leftout);
		}
	}
	
	private class DeleteListener implements View.OnClickListener {
		private Dialog mDialog;
		private int discussID,position;

		DeleteListener(Dialog dialog, int discussID,int pos) {
			mDialog = dialog;
			this.discussID = discussID;
			position = pos;
		}

		@Override
		public void onClick(View arg0) {
			if (MyNetWorkUtil.isNetworkAvailable(mCommunityActivity)) {
				// Same busy-flag rule as the confirm dialog. The thread is started before the
				// dialog is dismissed, and mDialog is nulled so a later tap does not dismiss it
				// twice.
				if (!isGettingInfoFromServer) {
					isGettingInfoFromServer = true;
					new Thread(new DeleteDiscussRunnable(discussID,position,DiscussAdapter.this)).start();
					if (mDialog != null) {
						mDialog.dismiss();
						mDialog = null;
					}
				}else {
					MyToastUtil.showToast(mCommunityActivity, "请稍等", screenWidth);
				}
			}else {
				MyToastUtil.showToast(mCommunityActivity, mCommunityActivity.getString(R.string.network_unusable), screenWidth);
			}
		}
	}
	
	/**
	 * The runnables and handlers hold the adapter only through a WeakReference, so a running
	 * thread does not by itself keep the adapter and its activity alive.
	 */
	private static class DeleteDiscussRunnable implements Runnable{
		int discussID;int position;
		private WeakReference<DiscussAdapter> reference;
		
		DeleteDiscussRunnable(int id,int pos,DiscussAdapter mDiscussAdapter){
			this.discussID = id;this.position = pos;
			reference = new WeakReference<DiscussAdapter>(mDiscussAdapter);
		}
		
		@Override
		public void run() {
			reference.get().runDeleteDiscuss(discussID,position);
		}
	}
	
	private class ChatListener implements View.OnClickListener{
		private DiscussItemInfo mDiscussItemInfo;
		ChatListener(DiscussItemInfo discussItemInfo){
			mDiscussItemInfo = discussItemInfo;
		}
		@Override
		public void onClick(View arg0) {
			try {
				new VibratorUtil(mCommunityActivity).startVibrator();
				// If a chat dialog is already open, it is dismissed first and the new one is shown
				// 288 ms later on myHanldler, not in the same click.
				if(mCommunityActivity.isChatDialogShowing()){
					ChatDialog mChatDialog = mCommunityActivity.getChatDialog(false);
					mChatDialog.dismissDialog();
					myHanldler.postDelayed(new Runnable() {
						@Override
						public void run() {
							showChatDialog();
						}
					},288);
				}else {
					showChatDialog();
				}
				
			} catch (Exception e) {
			}
		}
		private void showChatDialog() {
			try {
				ChatDialog mChatDialog = mCommunityActivity.getChatDialog(true);
				MyUserInfo mMyUserInfo = new MyUserInfo(mDiscussItemInfo.getPhone(),
						mDiscussItemInfo.getNickName(), mDiscussItemInfo.getIconUrl(),mDiscussItemInfo.getIconName());
				// Only for image type 31 without an attached image, the chat dialog receives the
				// activity's current system UI flags with bit 0x2000 cleared. For example, 0x2100
				// becomes 0x0100.
				if (imgInfoData.getImgType()==31 && !withImage) {
					int statusBarColorSig;
					statusBarColorSig = mCommunityActivity.getWindow().getDecorView().getSystemUiVisibility();//检测沉浸式状态
					statusBarColorSig &= (~ 0x2000);//取反
					mChatDialog.setOriginalSystemUiVisibility(statusBarColorSig);
				}
				mChatDialog.showDialog(mMyUserInfo);
			} catch (Exception e) {
			}
		}
		
	}
	
	private class CopyListener implements View.OnClickListener {
		private Dialog mDialog;
		private String discussContent;

		CopyListener(Dialog dialog, String discussContent) {
			mDialog = dialog;
			this.discussContent = discussContent;
		}

		@Override
		public void onClick(View arg0) {
			try {
				ClipboardManager cm = (ClipboardManager) mCommunityActivity.getApplicationContext()
						.getSystemService(Context.CLIPBOARD_SERVICE);
				// On failure the toast reports it and the dialog is left open. On success it is
				// closed and the reference dropped.
				ClipData mClipData = ClipData.newPlainText("Label", discussContent);
				cm.setPrimaryClip(mClipData);
				MyToastUtil.showToast(mCommunityActivity, "评论复制成功", screenWidth);
				if (mDialog != null) {
					mDialog.dismiss();
					mDialog = null;
				}
			} catch (Exception e) {
				MyToastUtil.showToast(mCommunityActivity, "评论复制失败", screenWidth);
			}
		}
	}
	
	private static class MyGetReplyHanldler extends Handler{
		private MyReplyAdapter myReplyAdapter;
		private WeakReference<DiscussAdapter> reference;
		MyGetReplyHanldler(MyReplyAdapter adapter,DiscussAdapter mDiscussAdapter){
			this.myReplyAdapter = adapter;
			this.reference = new WeakReference<DiscussAdapter>(mDiscussAdapter);
		}
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			DiscussAdapter adapter = reference.get();
			// A message that arrives after the adapter has been collected is dropped.
			if(adapter!=null){
				adapter.handleGetReply(myReplyAdapter, msg);
			}
		}
	}
	
	private static class DiscussImgRunnable implements Runnable{
		private MyDiscussImgHandler mHandler;
		private String imgUrl,imgName;
		private ImageView ImgVw;
		private WeakReference<DiscussAdapter> reference;
		
		DiscussImgRunnable(MyDiscussImgHandler mHandler,String imgUrl,String imgName, ImageView ImgVw,DiscussAdapter mDiscussAdapter){
			this.mHandler = mHandler;
			this.imgUrl = imgUrl;
			this.imgName = imgName;
			this.ImgVw = ImgVw;
			this.reference = new WeakReference<DiscussAdapter>(mDiscussAdapter);
		}
		
		@Override
		public void run() {
			DiscussAdapter mDiscussAdapter = reference.get();
			if(mDiscussAdapter!=null){
				mDiscussAdapter.getDiscussImg(mHandler,imgUrl,imgName,ImgVw);
			}
		}
	}
	
	private static class MyDiscussImgHandler extends Handler{
		ImageView mImageView;
		private String imgUrl;
		private WeakReference<DiscussAdapter> reference;
		
		MyDiscussImgHandler(ImageView mImageView,DiscussAdapter mDiscussAdapter,String imgUrl){
			this.mImageView = mImageView;
			this.imgUrl = imgUrl;
			this.reference = new WeakReference<DiscussAdapter>(mDiscussAdapter);
		}
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			DiscussAdapter mDiscussAdapter = reference.get();
			if(mDiscussAdapter!=null){
				mDiscussAdapter.handleDiscussImg(mImageView,imgUrl,msg);
			}
		}
	}
	
	private static class CancelLikeDiscussRunnable implements Runnable{
		private int discussID,position;
		private WeakReference<DiscussAdapter> reference;
		
		CancelLikeDiscussRunnable(int id,int pos,DiscussAdapter mDiscussAdapter){
			this.discussID = id;
			this.position = pos;
			this.reference = new WeakReference<DiscussAdapter>(mDiscussAdapter);
		}
		
		@Override
		public void run() {
			reference.get().runCancelLike(discussID,position);
		}
	}
	
	private static class GetBlurRunnable implements Runnable{
		private WeakReference<DiscussAdapter> reference;
		private String imgUrl;
		private ImageView imgVw;
		
		GetBlurRunnable(DiscussAdapter mDiscussAdapter,String imgUrl,ImageView imgVw){
			this.reference = new WeakReference<DiscussAdapter>(mDiscussAdapter);
			this.imgUrl = imgUrl;
			this.imgVw = imgVw;
		}
		
		@Override
		public void run() {
			reference.get().runGetBlur(imgUrl,imgVw);
		}
	}
	
	private static class GerReplyRunnable implements Runnable{
		private ArrayList<DiscussItemInfo> mReplyListData;
		private MyGetReplyHanldler myGetReplyHanldler;
		private int discussId;
		private WeakReference<DiscussAdapter> reference;
		
		GerReplyRunnable(ArrayList<DiscussItemInfo> mReplyListData,MyGetReplyHanldler myGetReplyHanldler,int discussId,DiscussAdapter mDiscussAdapter){
			this.mReplyListData = mReplyListData;
			this.myGetReplyHanldler = myGetReplyHanldler;
			this.discussId = discussId;
			this.reference = new WeakReference<DiscussAdapter>(mDiscussAdapter);
		}
		
		@Override
		public void run() {
			reference.get().runGetReply(myGetReplyHanldler,mReplyListData,discussId);
		}
	}
	
	/**
	 * Tied to one row position, so the listener must be rebuilt when a reused row shows a
	 * different item.
	 */
	private class EditChangedListener implements TextWatcher{
		int pos;
		private EditChangedListener(int p) {
			pos = p;
		}
		@Override
		public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
				int arg3) {
		}
		
		@Override
		public void onTextChanged(CharSequence arg0, int arg1, int arg2,
				int arg3) {
		}
		
		@Override
		public void afterTextChanged(Editable arg0) {
			// mData.get(pos) must exist and its getMyReplyInfo() must be non-null, since equals is
			// called on it. The draft is written back only when the text actually changed.
			if (!mData.get(pos).getMyReplyInfo().equals(arg0.toString())) {
				mData.get(pos).setMyReplyInfo(arg0.toString());
			}
		}
	};
	
	private class DeleteReplyListener implements View.OnClickListener {
		private Dialog mDialog;
		private ArrayList<DiscussItemInfo> mReplyData;
		private int pos;

		DeleteReplyListener(Dialog dialog, ArrayList<DiscussItemInfo> mData,int pos) {
			mDialog = dialog;
			this.mReplyData = mData;
			this.pos = pos;
		}

		@Override
		public void onClick(View arg0) {
			// Reply deletion does not read or set isGettingInfoFromServer, so each tap with the
			// network up starts its own DeleteReplyRunnable.
			if (MyNetWorkUtil.isNetworkAvailable(mCommunityActivity)) {
				new Thread(new DeleteReplyRunnable(mReplyData,pos,DiscussAdapter.this)).start();
				if (mDialog != null) {
					mDialog.dismiss();
					mDialog = null;
				}
			}else {
				MyToastUtil.showToast(mCommunityActivity, mCommunityActivity.getString(R.string.network_unusable), screenWidth);
			}
		}
	}
	
	private static class DeleteReplyRunnable implements Runnable{
		private ArrayList<DiscussItemInfo> mReplyData;
		private int pos;
		private WeakReference<DiscussAdapter> reference;
		
		DeleteReplyRunnable(ArrayList<DiscussItemInfo> mData,int pos,DiscussAdapter mDiscussAdapter){
			mReplyData = mData;
			this.pos = pos;
			this.reference = new WeakReference<DiscussAdapter>(mDiscussAdapter);
		}
		
		@Override
		public void run() {
			reference.get().runDeleteReply(mReplyData,pos);
		}
	}
	
	private class ClickWordListener implements View.OnClickListener{
		String content;
		ClickWordListener(String content){
			this.content = content;
		}
		@Override
		public void onClick(View v) {
			try {
				WordDialog mWordDialog = new WordDialog(mCommunityActivity);
				mWordDialog.showDialog(content);
			} catch (Exception e) {
			}
		}
	}
	
	private static class GetIconImageRunnable implements Runnable{
		private ImageView imgVw;
		private Handler mMyIconHandler;
		private DiscussItemInfo mDiscussItemInfo;
		private WeakReference<DiscussAdapter> reference;
		
		GetIconImageRunnable(ImageView imgVw,Handler h,DiscussItemInfo info,DiscussAdapter mDiscussAdapter){
			this.imgVw = imgVw;
			this.mMyIconHandler = h;
			this.mDiscussItemInfo = info;
			this.reference = new WeakReference<DiscussAdapter>(mDiscussAdapter);
		}
		
		@Override
		public void run() {
			reference.get().runGetIcon(imgVw,mMyIconHandler,mDiscussItemInfo);
		}
	}
	
	private class ImageInfoHolder {
		public LinearLayout mutiImgFlag;
		public ImageView mImgvwFilm;
		public ImageView videoFlag;
		public LinearLayout mItemAllLyt;
		public LinearLayout m3TxtLyt;
		public TextView mTxtSubtitleC1;
		public TextView mTxtTime, mTxtDate;
	}
	
}
