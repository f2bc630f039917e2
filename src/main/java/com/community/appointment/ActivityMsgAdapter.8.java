package com.community.appointment;

import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.community.adapter.UsrHomePageAdapter;
import com.community.chat.ChatImgBigDialog;
import com.community.chat.ChatInfo;
import com.community.chat.ChatMsgAdapter;
import com.community.dialog.FilePreviewDialog;
import com.community.dialog.MyWebDialog;
import com.community.dialog.UserHomepageDialog;
import com.community.dialog.VideoPlayDialog;
import com.community.other.GetDataFromServer;
import com.community.other.HandleLocalBitmap;
import com.community.other.MyUserInfo;
import com.my.other.MyBitmapUtil;
import com.my.other.MyFileUtil;
import com.my.other.MyNetWorkUtil;
import com.my.other.MyToastUtil;
import com.my.other.MyVwTouchListener;
import com.my.other.PressedButtonUtil;
import com.my.other.SoftInputUtil;
import com.my.other.VibratorUtil;
import com.melvitro.memory.CommunityActivity;
import com.melvitro.memory.R;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import org.json.JSONObject;

public class ActivityMsgAdapter extends BaseAdapter {
	private CommunityActivity mActivity;
	
	private final int maxChatBmpL;
	
	private ConcurrentHashMap<String,ImageView> visibleImgVwHashMap;
	private int mImgvwUserIconL,msgIconL;
	
	private ChatMsgAdapter.HideInputListener mHideInputListener;
	
	private float displayTxtSize;
	
	boolean openImgLock;
	private volatile boolean deleteLock;
	private boolean eventShowing;
	private int screenWidth,navigationBarH;
	
	private RelativeLayout mainLyt;
	private RelativeLayout innerTitleLyt;
	private MyHandler myHandler;
	
	private RefreshActivityMsgListener refreshActivityMsgListener;
	private String nowTimeStr;
	
	private String invitationId,myPhone;
	
	/**
	 * Closing the big-image dialog clears openImgLock so another image can be opened.
	 */
	private class MyChatImgDialogDissmissListener implements ChatImgBigDialog.ChatImgDialogDissmissListener{
		@Override
		public void dismiss() {
			openImgLock=false;
		}
		@Override
		public void notifyData() {
			notifyDataSetChanged();
		}
	}
	
	/**
	 * Static with a weak reference, so a pending message does not keep the adapter alive. If the
	 * adapter has been collected, the message is dropped.
	 */
	private static class MyIconHandler extends Handler{
		private String iconName;
		private ImageView iconImg;
		private WeakReference<ActivityMsgAdapter> reference;
		MyIconHandler(ImageView i,String n,ActivityMsgAdapter mActivityMsgAdapter){
			iconImg=i;
			iconName=n;
			reference=new WeakReference<ActivityMsgAdapter>(mActivityMsgAdapter);
		}
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			ActivityMsgAdapter mActivityMsgAdapter=reference.get();
			if(mActivityMsgAdapter!=null)
				mActivityMsgAdapter.handleMyIcon(iconImg, iconName, msg);
		}
	}
	
	/**
	 * A changed remark only triggers a list redraw.
	 */
	private class MyRemarkRefresh implements UsrHomePageAdapter.RemarkRefresh{
		@Override
		public void refresh(String remark) {
			notifyDataSetChanged();
		}
	}
	
	/**
	 * Long press copies the given text to the clipboard and confirms in the current language.
	 */
	private class TranslateLongListener implements View.OnLongClickListener{
		String content;
		TranslateLongListener(String content){
			this.content=content;
		}
		@Override
		public boolean onLongClick(View v) {
			ClipboardManager cm = (ClipboardManager) mActivity.getApplicationContext().getSystemService(
					Context.CLIPBOARD_SERVICE);
			ClipData mClipData = ClipData.newPlainText("Label",content);
			cm.setPrimaryClip(mClipData);
			if(isEnglish)
				MyToastUtil.showToast(mActivity,"copy successfully",screenWidth);
			else
				MyToastUtil.showToast(mActivity,"复制成功",screenWidth);		
			return true;
		}	
	}
	
	
	private void showEventDialog(final JSONObject eventJo){
		if(!eventShowing){
			eventShowing=true;
			ActivityInfoDialog dialog=new ActivityInfoDialog(mActivity,eventJo,nowTimeStr);
			dialog.setForceShowChatBtn();
			dialog.setEnableDescClickable(true);
			dialog.showDialog();
			// eventShowing ignores repeated taps for 588 ms after a dialog opens. A tap after that
			// opens another dialog.
			myHandler.postDelayed(new Runnable(){
				@Override
				public void run() {
					eventShowing=false;
				}	
			}, 588);
		}
	}
	
	/**
	 * The bundle supplies "content" and "result". "content" is shown in the top box, capped at 7
	 * lines. "result" is shown in bold, capped at 15 lines, and long press copies it. Any failure
	 * while building the dialog is swallowed, and then no dialog appears.
	 */
	private void showTranslateResultDialog(final Bundle bundle){
		try{
			final View mView = LayoutInflater.from(mActivity).inflate(R.layout.dialog_show_options, null, true);
			int mTxtPading=0;

			//style
			int containerMT=(int)(screenWidth*0.12f);
			int containerMB=(int)(screenWidth*0.15f);
			
			//title
			TextView titleTxt = (TextView) mView.findViewById(R.id.dialog_show_options_title);
			titleTxt.setVisibility(View.GONE);
			int titleTxtMW=(int)(screenWidth*0.1f);
			ViewGroup.MarginLayoutParams titleTxtParams=(ViewGroup.MarginLayoutParams) titleTxt.getLayoutParams();
			titleTxtParams.setMargins(titleTxtMW, (int)(screenWidth*0.12f), titleTxtMW,  (int)(screenWidth*0.015f));
			mTxtPading=(int)(screenWidth*0.045f);
			int titleTxtPH=(int)(screenWidth*0.040f);
			titleTxt.setPadding(mTxtPading, titleTxtPH, mTxtPading, titleTxtPH);
			titleTxt.setLayoutParams(titleTxtParams);
			titleTxt.setGravity(Gravity.LEFT);
			titleTxt.setBackgroundResource(R.drawable.chat_msg_bg);
			titleTxt.setVisibility(View.VISIBLE);
			titleTxt.setText(bundle.getString("content"));
			titleTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX,screenWidth*0.033f);
			titleTxt.setLineSpacing(screenWidth*0.013f, 1);
			titleTxt.setTextColor(0xff887755);
			titleTxt.setMaxLines(7);
			titleTxt.setEllipsize(TextUtils.TruncateAt.END);
			
			//container
			LinearLayout container = (LinearLayout) mView.findViewById(R.id.dialog_show_options_container);
			ViewGroup.MarginLayoutParams containerParams=(ViewGroup.MarginLayoutParams) container.getLayoutParams();
			containerParams.setMargins(0, containerMT, 0, containerMB);
			container.setLayoutParams(containerParams);
			
			//myTxt
			mTxtPading = (int) (screenWidth * 0.05f);
			int mTxtPd_LR = (int) (screenWidth * 0.10f);
			TextView myTxt = new TextView(mActivity);
			myTxt.setText(bundle.getString("result"));
			myTxt.setTextColor(0xff666666);
			myTxt.setPadding(mTxtPd_LR, mTxtPading, mTxtPd_LR, mTxtPading);
			myTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX,displayTxtSize);
			myTxt.setGravity(Gravity.CENTER);
			LinearLayout.LayoutParams lParams2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			lParams2.gravity = Gravity.CENTER_HORIZONTAL;
			myTxt.setLayoutParams(lParams2);
			myTxt.setGravity(Gravity.LEFT);
			myTxt.setLineSpacing(screenWidth*0.013f, 1);
			myTxt.setAlpha(0.8f);
			myTxt.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			myTxt.setOnLongClickListener(new TranslateLongListener(bundle.getString("result")));
			myTxt.setMaxLines(15);
			myTxt.setEllipsize(TextUtils.TruncateAt.END);
			container.addView(myTxt);
			
			final Dialog mDialog = new Dialog(mActivity, R.style.bottom_dialog);
			//OnTouchListener
			MyVwTouchListener myVwTouchListener=new MyVwTouchListener(mDialog, screenWidth);
			mView.setClickable(true);
			mView.setOnTouchListener(myVwTouchListener);
			// The same listener is set on the text, so touches that begin on the text also reach
			// it.
			myTxt.setOnTouchListener(myVwTouchListener);
			mDialog.setContentView(mView);
			mDialog.setCanceledOnTouchOutside(true);
			mDialog.setCancelable(true);
			mDialog.show();
			
			Window w = mDialog.getWindow();
			WindowManager.LayoutParams lp = w.getAttributes();
			lp.width = (int) (screenWidth * 1.0f);
			lp.gravity = Gravity.BOTTOM;
			w.setAttributes(lp);
			
			// On API 21 and above the window draws under the system bars with a translucent
			// navigation bar. The bottom margin therefore grows by navigationBarH to keep the text
			// above that bar.
			if (Build.VERSION.SDK_INT >= 21) {
	            // 5.0以上 全透状态栏
				try{
					//沉浸式代码
					w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		            w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		            w.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
		            w.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
					
					//底部控制
					containerParams.setMargins(0, containerMT, 0,  navigationBarH+containerMB);
					container.setLayoutParams(containerParams);
				}catch(Exception e){}
	        }
			
			w.setWindowAnimations(R.style.dialogWindowAnim3);
		}catch(Exception e){}
	}
	
	private void enterHomePage(MyUserInfo user){
		try{
			UserHomepageDialog mUserHomepageDialog=new UserHomepageDialog(mActivity, user);
			mUserHomepageDialog.setRemarkRefresh(new MyRemarkRefresh());
			mUserHomepageDialog.setDismissListener(new SubViewDismissListener());
			mUserHomepageDialog.setLeftOutListener(new MyLeftOutListener(0));
			mUserHomepageDialog.showDialog(21);
			// The soft input is hidden after the homepage dialog is shown.
			if(mHideInputListener!=null)
				mHideInputListener.hide();
		}catch(Exception e){}
	}
	
	/**
	 * This makes a blocking network call and hands the result to the view through the handler.
	 * When there is no network or no bitmap comes back, no message is sent and the view keeps its
	 * current state.
	 */
	private void runGetIcon(MyUserInfo userInfo,MyIconHandler mMyIconHandler){
		String iconImgName=userInfo.getIconName();
		try{
			if (MyNetWorkUtil.isNetworkAvailable(mActivity)){
				// The suffix asks for width and height equal to mImgvwUserIconL, in webp format at
				// q_100. For example, a length of 120 gives "@s_2,w_120,h_120,f_webp,q_100".
				String iconUrl=userInfo.getIconUrl()+"@s_2,w_"+mImgvwUserIconL+",h_"+mImgvwUserIconL+",f_"+"webp"+",q_100";
				Bitmap mBmp=GetDataFromServer.getImageFromServer(iconUrl,mImgvwUserIconL);
				if(mBmp!=null){
					mActivity.getMyIconImageCache().addBitmapToCache(iconImgName, mBmp);
					Message msg=new Message();
					// The rounded icon is built from a mutable copy. The bitmap placed in the
					// cache and written to file is the one fetched from the server.
					msg.obj=MyBitmapUtil.getRoundIcon(mBmp.copy(mBmp.getConfig(), true),msgIconL);
					mMyIconHandler.sendMessage(msg);
					HandleLocalBitmap.writeImgFile(mActivity,".usrIcon"+iconImgName,mBmp,Bitmap.CompressFormat.WEBP);
				}	
			}
		}catch(Exception e){}
	}
	
	private void handleMyIcon(ImageView iconImg,String iconName,Message msg){
		try {
			// List rows are recycled, so the icon is applied only if the view is still tagged with
			// this icon name. It is also skipped once the view already has a drawable, so a late
			// result never replaces a newer image.
			if (iconName.equals(iconImg.getTag())){
				if(iconImg.getDrawable()==null){
					iconImg.setImageDrawable(PressedButtonUtil.grayButtonDrawableC((Bitmap)msg.obj,mActivity));
					ObjectAnimator objectAnimator = ObjectAnimator.ofInt(iconImg.getDrawable(), "alpha", 0, 255);
					objectAnimator.setDuration(255);
					objectAnimator.start();
				}
			}
		} catch (Exception e) {}
	}
	
	private class ClickWebListener implements View.OnClickListener{
		ActivityMsgInfo info;
		ClickWebListener(ActivityMsgInfo info){
			this.info=info;
		}
		@Override
		public void onClick(View v) {
			try{
				new VibratorUtil(mActivity).startVibrator();
				String webUrl=info.getImgUrl();
				// An empty address does nothing. The soft keyboard is hidden before the web dialog
				// opens.
				if(!webUrl.isEmpty()){
					if(SoftInputUtil.isSoftShowing(mActivity)){
						if(mHideInputListener!=null)
							mHideInputListener.hide();
					}
					MyWebDialog mMyWebDialog=new MyWebDialog(mActivity);
					mMyWebDialog.showDialog(webUrl);
				}
			}catch(Exception e){}
		}
	}
	
	private class ClickFileListener implements View.OnClickListener{ 
		ActivityMsgInfo info;
		String fileType;
		ClickFileListener(ActivityMsgInfo info,String fileType){
			this.info=info;
			this.fileType=fileType;
			
		}
		@Override
		public void onClick(View v) {
			try{
				new VibratorUtil(mActivity).startVibrator();
				// Unsupported file types show a toast instead of a preview.
				if(MyFileUtil.checkFileType(fileType)){
					String fileUrl=info.getImgUrl();
					if(!fileUrl.isEmpty()){
						if(SoftInputUtil.isSoftShowing(mActivity)){
							if(mHideInputListener!=null)
								mHideInputListener.hide();
						}
						FilePreviewDialog mFilePreviewDialog=new FilePreviewDialog(mActivity);
						mFilePreviewDialog.showDialog(info.getImgName(),info.getImgUrl(),fileType);
					}
					
				}else
					MyToastUtil.showToast(mActivity, "暂不支持预览该类型文件", screenWidth);
			}catch(Exception e){}
		}
	}
	
	/**
	 * Weak reference so a queued runnable does not hold the adapter. The work is skipped once the
	 * adapter is gone.
	 */
	private static class AddExistedEmojiRunnable implements Runnable{
		private String emojiName;
		private int emojiType;
		private WeakReference<ActivityMsgAdapter> reference;
		AddExistedEmojiRunnable(ActivityMsgAdapter mChatMsgAdapter,String emojiName,int emojiType){
			reference = new WeakReference<ActivityMsgAdapter>(mChatMsgAdapter);
			this.emojiName=emojiName;
			this.emojiType=emojiType;
		}
		@Override
		public void run() {
			ActivityMsgAdapter mGifDialog=reference.get();
			if(mGifDialog!=null)
				mGifDialog.runAddEmoji(emojiName,emojiType);
		}	
	}
	
	private static class CheckAllowShareRunnable implements Runnable{
		private String imgName;
		private WeakReference<ActivityMsgAdapter> reference;
		CheckAllowShareRunnable(String imgName,ActivityMsgAdapter mChatMsgAdapter){
			this.imgName=imgName;
			reference=new WeakReference<ActivityMsgAdapter>(mChatMsgAdapter);
		}
		@Override
		public void run() {
			reference.get().runCheckAllowShare(imgName);	
		}	
	}
	
	private class DeleteDialogListener implements View.OnClickListener{
		private Dialog mDialog;
		private ActivityMsgInfo mActivityMsgInfo;
		private int flag;
		DeleteDialogListener(Dialog mDialog,ActivityMsgInfo mActivityMsgInfo,int flag){
			this.mDialog=mDialog;
			this.mActivityMsgInfo=mActivityMsgInfo;
			this.flag=flag;
		}
		@Override
		public void onClick(View v) {
			// Flag 1 deletes on a new thread and is refused with a wait toast while deleteLock is
			// set. Flag 2 deletes the local record immediately, removes the row and refreshes the
			// list.
			if(flag==1){
				if(deleteLock)
					MyToastUtil.showToast(mActivity,mActivity.getString(R.string.wait), screenWidth);
		   		else{
		   			if(mDialog!=null){
						mDialog.dismiss();
				   		new Thread(new DeteteMsgRunnable(mActivityMsgInfo)).start();
		   			}
		   		}	
			}else if(flag==2){
				if(mDialog!=null){
					mDialog.dismiss();
					// The stored message is removed before the row leaves the adapter, so the
					// refresh does not show it again.
					ActivityMsgHelper.deleteMsg(mActivity,myPhone,invitationId,mActivityMsgInfo.getlocalId());
					removeItem(mActivityMsgInfo);
					refreshActivityMsgListener.refresh(false);
				}
			}
		}
	};
	
	public void setMainLyt(RelativeLayout l){
		mainLyt=l;
	}
	
	public void setTitleLyt(RelativeLayout l){
		innerTitleLyt=l;
	}
	
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
		throw (T) thrown;
	}
	
	/**
	 * Chat img
	 */
	private class ChatImgListener implements View.OnClickListener{
		private ImageView mImageView;
		private ActivityMsgInfo mActivityMsgInfo;
		private int imgVwW,imgVwH;
		private ViewGroup.MarginLayoutParams chatImgVwParams;
		private ChatImgListener(ImageView mImageView, ActivityMsgInfo mActivityMsgInfo, ViewGroup.MarginLayoutParams chatImgVwParams,
				int imgVwW,int imgVwH) {
			super();
			this.mImageView = mImageView;
			this.mActivityMsgInfo=mActivityMsgInfo;
			this.chatImgVwParams=chatImgVwParams;
			this.imgVwW=imgVwW;
			this.imgVwH=imgVwH;
		}

		@Override
		public void onClick(View v) {
			// With no drawable the image has not loaded yet, so a click starts loading it instead
			// of opening a viewer.
			if(mImageView.getDrawable()==null){
				MyChatImgHandler handler = new MyChatImgHandler(mImageView, ActivityMsgAdapter.this,mActivityMsgInfo);
				new Thread(new ChatImgRunnable(handler,
						mActivityMsgInfo, mImageView,ActivityMsgAdapter.this
						,imgVwW,imgVwH)).start();
			}else{
				try{
					// Only items with status 1 open anything. Content type 4 opens the image
					// viewer at the item's position in the list, and type 8 plays a video.
					if(mActivityMsgInfo.getStatus()==1){
						if(mActivityMsgInfo.getContentType()==4){
							// openImgLock allows only one big-image dialog at a time. It is
							// cleared only by MyChatImgDialogDissmissListener.dismiss.
							if(!openImgLock){
								openImgLock=true;
								
								final int[] outLocation=new int[2];  
								v.getLocationOnScreen(outLocation);
								Map<String,Object> map=getImgInfoList(mActivityMsgInfo);
								final ArrayList<ChatInfo> infoList=(ArrayList<ChatInfo>) map.get("list");
								if(!infoList.isEmpty()){
									// pos is the index of the tapped image within infoList. The
									// screen location and size of the thumbnail are passed so the
									// dialog can open from that spot.
									final int pos=(Integer) map.get("pos");
									final ChatImgBigDialog mChatImgBigDialog=new ChatImgBigDialog(mActivity,infoList,
											maxChatBmpL,mImageView, mActivityMsgInfo.getImgName(), null);
									mChatImgBigDialog.setShowChatImgListBtn(true);
									mChatImgBigDialog.setShowChatShareBtn(true);
									mChatImgBigDialog.setChatImgDialogDissmissListener(new MyChatImgDialogDissmissListener());
									mChatImgBigDialog.setShowUsr(true);
									mChatImgBigDialog.setVisibleImgVwHashMap(visibleImgVwHashMap);
									mChatImgBigDialog.setMutiTag(true);
									mChatImgBigDialog.showDialog(pos,
											outLocation[0], outLocation[1],chatImgVwParams.width,chatImgVwParams.height,
											MyBitmapUtil.drawableToBitamp(mImageView.getDrawable()),
											!SoftInputUtil.isSoftShowing(mActivity));
									if(mHideInputListener!=null)
										mHideInputListener.hide();
								}
							}
						}else if(mActivityMsgInfo.getContentType()==8){
							String imgUrl=mActivityMsgInfo.getImgUrl();
							// The video address is the image address with its last four characters
							// replaced by ".mp4". For example, "a/clip.jpg" becomes "a/clip.mp4".
							// This assumes a four-character suffix. A shorter address throws, the
							// catch swallows it, and nothing plays.
							String videoUrl=imgUrl.substring(0, imgUrl.length()-4)+".mp4";
							VideoPlayDialog mVideoPlayDialog=new VideoPlayDialog(mActivity);
							mVideoPlayDialog.setLooping(false);
							mVideoPlayDialog.showDialogNetPath(videoUrl, mActivityMsgInfo.getImgUrl());
							if(mHideInputListener!=null)
								mHideInputListener.hide();
						}
					}else{
						mActivityMsgInfo.getContentType();
					}
				}catch(Exception e){}
			}
		}
	}
	
	/**
	 * Loads the chat image off the UI thread. It does nothing if the adapter has already been
	 * collected.
	 */
	private static class ChatImgRunnable implements Runnable{
		private MyChatImgHandler mHandler;
		private ActivityMsgInfo mChatInfo;
		private ImageView ImageVw;
		private WeakReference<ActivityMsgAdapter> reference; 
		int imgVwW=0,imgVwH=0;
		ChatImgRunnable(MyChatImgHandler mHandler,ActivityMsgInfo mChatInfo,ImageView ImageVw,ActivityMsgAdapter mChatMsgAdapter,
				int imgVwW,int imgVwH){
			this.mHandler=mHandler;
			this.mChatInfo=mChatInfo;
			this.ImageVw=ImageVw;
			reference = new WeakReference<ActivityMsgAdapter>(mChatMsgAdapter);	
			this.imgVwW=imgVwW;
			this.imgVwH=imgVwH;
		}
		@Override
		public void run() {
			ActivityMsgAdapter imagesNearAdapter=reference.get(); 
			if(imagesNearAdapter!=null)
				imagesNearAdapter.getChatImg(mHandler, mChatInfo, ImageVw, imgVwW, imgVwH);
		}	
	}
	/**
	 * Delivers the loaded image on the handler's thread, keyed by the item's image name.
	 */
	private static class MyChatImgHandler extends Handler {
		private ImageView mImageView;
		private ActivityMsgInfo mChatInfo;
		private WeakReference<ActivityMsgAdapter> reference; 
		MyChatImgHandler(ImageView mImageView,ActivityMsgAdapter mChatMsgAdapter,ActivityMsgInfo mChatInfo) {
			this.mImageView = mImageView;
			this.mChatInfo=mChatInfo;
			reference = new WeakReference<ActivityMsgAdapter>(mChatMsgAdapter);
		}
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			ActivityMsgAdapter mChatMsgAdapter=reference.get();
			if(mChatMsgAdapter!=null)
				mChatMsgAdapter.handleChatImg(mImageView, mChatInfo.getImgName(), msg);
		}
	}
	
	/**
	 * Weak reference so a file-deletion task started by the adapter does not keep it alive.
	 */
	private static class DeleteLocalImgRunnable implements Runnable{
		private ActivityMsgInfo mActivityMsgInfo;
		private WeakReference<ActivityMsgAdapter> reference;
		DeleteLocalImgRunnable(ActivityMsgAdapter mChatMsgAdapter,ActivityMsgInfo mActivityMsgInfo){
			reference = new WeakReference<ActivityMsgAdapter>(mChatMsgAdapter);
			this.mActivityMsgInfo=mActivityMsgInfo;
			
		}
		@Override
		public void run() {
			ActivityMsgAdapter imagesNearAdapter=reference.get(); 
			if(imagesNearAdapter!=null)
				imagesNearAdapter.deleteLocalImg(mActivityMsgInfo);
		}
	}
}
