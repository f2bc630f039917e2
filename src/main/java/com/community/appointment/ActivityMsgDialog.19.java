package com.community.appointment;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidubce.services.bos.BosClient;
import com.community.chat.MySocketClient;
import com.community.chat.UsrEmojiInfo;
import com.community.other.BaiduBosStorageUtil;
import com.community.other.HandleLocalBitmap;
import com.community.other.MyUserInfo;
import com.my.control.PullRefreshLinearLayout;
import com.my.other.MyAppSecurityUtil;
import com.my.other.MyFileUtil;
import com.my.other.MyNetWorkUtil;
import com.my.other.MyToastUtil;
import com.my.other.MyVwTouchListener;
import com.my.other.NumUtil;
import com.my.other.PermissionsUtil;
import com.melvitro.memory.CommunityActivity;
import com.melvitro.memory.MyApplication;
import com.melvitro.memory.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.locks.Lock;

public class ActivityMsgDialog {
	private MyHandler myHandler;
	
	private class MyTimerTask extends TimerTask{
		 @Override
		public void run() {
			 try {
				 myHandler.sendEmptyMessage(12);
			 }catch (Exception e) {}
		}
	};
	
	private int screenWidth,navigationBarH;
	private CommunityActivity mActivity;
	private Dialog mDialog;
	private volatile MyUserInfo myInfo;
	private String myPhone;
	private volatile String otherPhones;
	private MyActivityInfo myActivityInfo;
	private MySocketClient mySocketClient;
	private PullRefreshLinearLayout mPullLyt;
	private ViewGroup.MarginLayoutParams mPullLytParams;
	private volatile ArrayList<ActivityMsgInfo> msgData;
	private volatile ActivityMsgAdapter msgAdapter;
	private float optionTxtSize;
	private boolean isEventMember=true;
	
	/**
	 * Builds a bottom sheet with 2 rows of 3 buttons, where num = i*3+j runs from 0 to 5. Each
	 * button passes its function code to MyExtraFunctionListener.
	 */
	private void showExtraFuncDialog() {
		try {
			float optionTxtSize;
			// Text size scales with screen width for appTxtSize values 1 to 3. Any other value
			// uses the largest factor. On a 1080-px-wide screen this gives 34.02, 35.64, 37.26 or
			// 38.88 px.
			if(MyApplication.appTxtSize==1) {
				optionTxtSize=screenWidth*0.0315F;
			}else if(MyApplication.appTxtSize==2) {
				optionTxtSize=screenWidth*0.0330F;
			}else if(MyApplication.appTxtSize==3) {
				optionTxtSize=screenWidth*0.0345F;
			}else {
				optionTxtSize=screenWidth*0.0360F;
			}
			Dialog mDialog = new Dialog(mActivity,R.style.bottom_dialog);
			MyVwTouchListener mMyVwTouchListener=new MyVwTouchListener(mDialog, screenWidth);
			View mView=LayoutInflater.from(mActivity).inflate(R.layout.dialog_show_options,null,true);
			mView.setClickable(true);
			mView.setOnTouchListener(mMyVwTouchListener);
			mView.setBackgroundResource(R.drawable.dialog_bg12);
			int containerMT=(int) (screenWidth*0.166F),containerMB=(int) (screenWidth*0.188F);
			LinearLayout.LayoutParams btnOuterContainerParams;
			LinearLayout.LayoutParams btnContainerParams;
			LinearLayout container=(LinearLayout)mView.findViewById(R.id.dialog_show_options_container);
			ViewGroup.MarginLayoutParams containerParams=(ViewGroup.MarginLayoutParams)container.getLayoutParams();
			containerParams.setMargins(0, containerMT, 0, containerMB);
			container.setLayoutParams(containerParams);
			int lytMW=(int)(screenWidth*0.06F),imgL=(int)(screenWidth*0.09F),imgMB=(int)(screenWidth*0.03F),num;
			ImageView imgIcon;
			LinearLayout.LayoutParams imgIconParams;
			TextView txtvw; 
			LinearLayout.LayoutParams txtvwParams;
			int txtColor=-9144190;
			LinearLayout btnContainer;
			LinearLayout btnOuterContainer;
			for(int i=0;i<2;i++) {
				btnOuterContainer=new LinearLayout(mActivity);
				btnOuterContainerParams=new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				btnOuterContainerParams.gravity=Gravity.CENTER_HORIZONTAL;
				// The first row gets a top margin of 0. The second row gets 10% of the screen
				// width, truncated before multiplying by i.
				btnOuterContainerParams.topMargin=(int) (screenWidth*0.1F)*i;
				btnOuterContainer.setLayoutParams(btnOuterContainerParams);
				container.addView(btnOuterContainer);
				for(int j=0;j<3;j++) {
					num=i*3+j;
					btnContainer=new LinearLayout(mActivity);
					btnContainer.setOrientation(LinearLayout.VERTICAL);
					btnContainerParams=new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					btnContainerParams.setMargins(lytMW, 0, lytMW, 0);
					btnContainer.setLayoutParams(btnContainerParams);
					imgIcon=new ImageView(mActivity);
					imgIconParams=new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					imgIconParams.width=imgL;
					imgIconParams.height=imgL;
					imgIconParams.gravity=Gravity.CENTER_HORIZONTAL;
					imgIconParams.setMargins(0, 0, 0, imgMB);
					imgIcon.setLayoutParams(imgIconParams);
					imgIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
					btnContainer.addView(imgIcon);
					txtvw=new TextView(mActivity);
					txtvw.setTextSize(TypedValue.COMPLEX_UNIT_PX,optionTxtSize);
					txtvw.setTextColor(txtColor);
					txtvw.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));	
					txtvwParams=new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					txtvwParams.gravity=Gravity.CENTER_HORIZONTAL;
					txtvw.setLayoutParams(txtvwParams);
					btnContainer.setOnTouchListener(mMyVwTouchListener);
					switch(num) {
					case 0:
						txtvw.setText("拍摄视频");
						imgIcon.setImageResource(R.drawable.chat_extra_func2);
						btnContainer.setOnClickListener(new MyExtraFunctionListener(mDialog, 2));
						break;
					case 1:
						int p=(int) (screenWidth*0.006F);
						imgIcon.setPadding(p, p, p, p);
						txtvw.setText("错题笔记");
						imgIcon.setImageResource(R.drawable.chat_extra_func5);
						btnContainer.setOnClickListener(new MyExtraFunctionListener(mDialog, 5));
						break;
					case 2:
						txtvw.setText("发送文件");
						imgIcon.setImageResource(R.drawable.chat_extra_func6);
						btnContainer.setOnClickListener(new MyExtraFunctionListener(mDialog, 6));
						break;
					case 3:
						txtvw.setText("消息收藏");
						imgIcon.setImageResource(R.drawable.chat_extra_func3);
						btnContainer.setOnClickListener(new MyExtraFunctionListener(mDialog, 3));
						break;
					case 4:
						int p1=(int) (screenWidth*0.006F);
						imgIcon.setPadding(p1, p1, p1, p1);
						txtvw.setText("文本翻译");
						imgIcon.setImageResource(R.drawable.chat_extra_func4);
						btnContainer.setOnClickListener(new MyExtraFunctionListener(mDialog, 4));
						break;
					case 5:
						// This slot is INVISIBLE rather than GONE so it still takes up space and
						// the second row lines up with the first.
						txtvw.setText("空白内容");
						imgIcon.setImageResource(R.drawable.chat_extra_func6);
						btnContainer.setOnClickListener(new MyExtraFunctionListener(mDialog, 6));
						btnContainer.setVisibility(View.INVISIBLE);
						break;
					}
					btnContainer.addView(txtvw);
					btnOuterContainer.addView(btnContainer);
				}
			}
			mDialog.setContentView(mView);
			mDialog.setCanceledOnTouchOutside(true);
			mDialog.setCancelable(true);
			mDialog.show();
			// Window attributes are set after show(), making the sheet full width and anchored to
			// the bottom.
			final Window w = mDialog.getWindow();
			WindowManager.LayoutParams lp = w.getAttributes();
			lp.width=(int) (screenWidth*1.0F);
			lp.gravity = Gravity.BOTTOM; 
			w.setAttributes(lp);
			if (Build.VERSION.SDK_INT >= 21) {  
				try {
					w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
					w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);     
					w.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
	                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
	                        | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);   
					// With a translucent navigation bar, content draws underneath it. Adding
					// navigationBarH to the bottom margin keeps the buttons above the bar.
					w.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);  
					containerParams.setMargins(0, containerMT, 0, navigationBarH+containerMB);
					container.setLayoutParams(containerParams);
				}catch (Exception e) {}
			}
			w.setWindowAnimations(R.style.dialogWindowAnim3);
		}catch (Exception e) {}
	}
	
	private File mFilePhoto;
	private RelativeLayout sendExtraContainer;
 	private ViewGroup.MarginLayoutParams sendExtraContainerParams;
 	private int sendExtraContainerH;
 	private Timer sendMsgTimer=null;
 	/**
 	 * Returns true if any message is a type 4 message that is not recalled and has status 1. An
 	 * empty list gives false.
 	 */
 	private boolean withImg() {
  		boolean withImg=false;
  		ActivityMsgInfo mActivityMsgInfo;
  		for(int i=0;i<msgData.size();i++) {
  			mActivityMsgInfo=msgData.get(i);
  			if(mActivityMsgInfo.getContentType()==4&&!mActivityMsgInfo.getIsRecall()&&mActivityMsgInfo.getStatus()==1) {
  				withImg=true;
  				break;
  			}
  		}
  		return withImg;
  	}
  	/**
  	 * Same check as withImg, but for content type 5.
  	 */
  	private boolean withLocation() {
  		boolean withLocation=false;
  		ActivityMsgInfo mActivityMsgInfo;
  		for(int i=0;i<msgData.size();i++) {
  			mActivityMsgInfo=msgData.get(i);
  			if(mActivityMsgInfo.getContentType()==5&&!mActivityMsgInfo.getIsRecall()&&mActivityMsgInfo.getStatus()==1) {
  				withLocation=true;
  				break;
  			}
  		}
  		return withLocation;
  	}
	/**
	 * MyApplication.isShowingDialog blocks repeat taps. The flag task is scheduled 333 ms later,
	 * whether permission was requested or the camera was started. Request code 8 is used for both
	 * the permission request and the capture result.
	 */
	private void intentToCamera() {
		try{
			if(!MyApplication.isShowingDialog){
				MyApplication.isShowingDialog=true;
				if(!PermissionsUtil.ifCameraPermissionGranted(mActivity)){
					PermissionsUtil.requestCameraPermission(mActivity,8,screenWidth);
				}else {
					Intent imageCaptureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					Uri uri;
					// Any earlier temp photo is deleted so a leftover file cannot be mistaken for
					// the new capture.
					mFilePhoto= new File(mActivity.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "/.chatTemp.png"); 
		  			if (mFilePhoto.exists()) {
						mFilePhoto.delete();
					}
		  			if (Build.VERSION.SDK_INT>=24) {
		  				imageCaptureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		  				uri = FileProvider.getUriForFile(mActivity,"com.melvitro.memory.fileprovider", mFilePhoto);
					}else {
						uri = Uri.fromFile(mFilePhoto);
					}
					imageCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
					mActivity.startActivityForResult(imageCaptureIntent, 8);
				}
				new Timer().schedule(new MyApplication.SetShowDialogFlagTimeTask(),333); 
			}
		}catch (Exception e) {}
	}
	/**
	 * The message is first stored locally with status 0 and shown, then sent over the socket with
	 * the same localId and unique flag. This lets a later status update find the row.
	 */
	private void clickEmoji(UsrEmojiInfo mUsrEmojiInfo) {
		 try {
	    	 if(MyNetWorkUtil.isNetworkAvailable(mActivity)) {
	    		 if(isEventMember) {
	    			 if(myInfo!=null) {
	    				String uniqContentFlag=NumUtil.getChatContentUniqueFlag();
	    				String imgName=mUsrEmojiInfo.getEmojiName();
		    			// A leading dot is stripped for the socket message and added back for the
		    			// stored content. An empty emoji name throws here, and the catch below
		    			// shows the exception message as a toast.
		    			if(".".equals(imgName.substring(0,1))){
		    				imgName=imgName.substring(1,imgName.length());
		    			}
		    			int contentType=0;
		    			// Emoji type 1 maps to content type 14 and type 2 maps to 13. Any other
		    			// type stays 0.
		    			if(1==mUsrEmojiInfo.getEmojiType()) {
		    				contentType=14;
		    			}else if(2==mUsrEmojiInfo.getEmojiType()) {
		    				contentType=13;
		    			}
		    			ActivityMsgInfo mActivityMsgInfo=new ActivityMsgInfo(-1,myInfo,"",new SimpleDateFormat("yyyyMMddHHmmss",Locale.getDefault()).format(new Date()),false,contentType,"."+imgName,mUsrEmojiInfo.getEmojiUrl(),"","",0,0);
	    				mActivityMsgInfo.setIsRecall(false);
	    				mActivityMsgInfo.setStatus(0);
	    				mActivityMsgInfo.setUniqueFlag(uniqContentFlag);
	    				int localId=ActivityMsgHelper.addMyActivityMsg(mActivity, myPhone, myActivityInfo.getInvitationId(), mActivityMsgInfo);
	    				msgData=ActivityMsgHelper.getActivityMsg(mActivity, myPhone, myActivityInfo.getInvitationId(), msgData, -1);
	    				msgAdapter.notifyDataSetChanged();
	    				scrollToEndFuc();
	    				mPullLyt.refreshPull();
	    				mySocketClient.sendActivityEmoji(myPhone,otherPhones, myActivityInfo.getInvitationId(),imgName,mUsrEmojiInfo.getEmojiType(), localId, uniqContentFlag);
	    				// Refresh ticks at 1 s and 5 s redraw the list after the send.
	    				sendMsgTimer.schedule(new MyTimerTask(),1000);
	    				sendMsgTimer.schedule(new MyTimerTask(),5000);
	    			 }
	    		 }else {
	    			 // Event flags 3 and 4 get a different "not a member" message from the other
	    			 // flags.
	    			 if(myActivityInfo.getEventFlag()==3||myActivityInfo.getEventFlag()==4) {
	    				 MyToastUtil.showToast(mActivity,mActivity.getString(R.string.not_chat_event_member),screenWidth);
		    		 }else {
		    			 MyToastUtil.showToast(mActivity,mActivity.getString(R.string.not_event_member),screenWidth);
		    		 }
	    		 }
	    	 }else {
				MyToastUtil.showToast(mActivity,mActivity.getString(R.string.network_unusable),screenWidth);
			 }
		}catch (Exception e) {
			MyToastUtil.showToast(mActivity,e.getMessage(),screenWidth);
		}
	}
	private Lock sendImgLock;
	/**
	 * When exists is true, nothing is uploaded and only the stored video name goes over the
	 * socket. Otherwise a JPEG thumbnail and the mp4 are uploaded under the same base name, and
	 * the socket message carries the thumbnail name.
	 */
	private void putVideo2Server(final int localId,final String videoPath,final Bitmap bmp,final String name,final String key1,final String key2,final String myPhoneParam,final String otherPhoneParam,final String eventId,final boolean exists,final String existsVideoName,final String existsVideoUrl,final String md5,final String uniqFlag) {
		ByteArrayOutputStream output=null;
		try {
		    if(exists) {
		    	mySocketClient.sendActivityVideo(otherPhoneParam,eventId,existsVideoName,md5,uniqFlag,localId);
		    }else {
		    	String imgName=name+".jpg";
			    String videoName=name+".mp4";
		    	output = new ByteArrayOutputStream();
	            bmp.compress(Bitmap.CompressFormat.JPEG, 100, output);
	            BaiduBosStorageUtil mSaveImageUtil=new BaiduBosStorageUtil();
	    		BosClient client;
	    		// Custom keys are used only when both are non-empty. Otherwise the client is
	    		// created without them.
	    		if(!key1.isEmpty()&&!key2.isEmpty()){
	    			client=mSaveImageUtil.createBosClient("bj.bcebos.com",key1,key2);
	    		}else{
	    			client=mSaveImageUtil.createBosClient("bj.bcebos.com");
	    		}
	    		mSaveImageUtil.putObject(client, imgName, output.toByteArray(),"event2");
	    		mSaveImageUtil.putFile(client,videoName,new File(videoPath),"event2");
	    		mySocketClient.sendActivityVideo(otherPhoneParam,eventId,imgName,md5,uniqFlag,localId);
		    }
	    }catch (Exception e) {
			// Any failure marks the local message with status -1 and posts message 12 so the list
			// redraws.
			msgData=ActivityMsgHelper.setChatMsgStatus(mActivity, myPhone, eventId, localId, -1, msgData);
			myHandler.sendEmptyMessage(12);
		}finally{
			if(output!=null){
				try{
					output.close();
				}catch(Exception e){}
			}
		}
	}
	/**
	 * sendImgLock keeps image uploads one at a time. The 60-second task posts a refresh even if
	 * the upload hangs.
	 */
	private void put2Server(final int localId,final Bitmap bmp,final String imgName,final String key1,final String key2,final String myPhoneParam,final String otherPhoneParam,final String eventId,final String uniqContentFlag) {
		ByteArrayOutputStream output=null;
		try {
			sendImgLock.lock();
			new Timer().schedule(new MyTimerTask(),60000);
			output = new ByteArrayOutputStream();
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, output);
            BaiduBosStorageUtil mSaveImageUtil=new BaiduBosStorageUtil();
    		BosClient client;
    		if(!key1.isEmpty()&&!key2.isEmpty()){
    			client=mSaveImageUtil.createBosClient("bj.bcebos.com",key1,key2);
    		}else{
    			client=mSaveImageUtil.createBosClient("bj.bcebos.com");
    		}
    		mSaveImageUtil.putObject(client, imgName, output.toByteArray(),"event2");
    		mySocketClient.sendActivityImgBmp(myPhoneParam, otherPhoneParam, eventId, imgName, uniqContentFlag, localId);
    	}catch (Exception e) {
    		// A failed upload or socket send marks the local row with status -1, the same failure
    		// status used by putVideo2Server.
    		msgData=ActivityMsgHelper.setChatMsgStatus(mActivity, myPhone, eventId, localId, -1, msgData);
			myHandler.sendEmptyMessage(12);
    	}finally{
			try{
				// The lock is released before the stream is closed. An exception from close cannot
				// skip the unlock, because it is swallowed in the same block.
				sendImgLock.unlock();
				if(output!=null){
					output.close();
				}
			}catch(Exception e){}
		}
	}
	private void put2Local(final Bitmap bmp,final String imgName) {
		HandleLocalBitmap.putChatBmp2Local(mActivity, bmp, imgName, Bitmap.CompressFormat.PNG,true);
	}
	private void putVideo2Local(final String videoUrl,final String videoPath) {
		// The cache name is "." plus the MD5 of the video URL plus ".mp4", so one URL always maps
		// to one cached file. A ".tmp" sibling is passed alongside the final name.
		String localFileName="."+MyAppSecurityUtil.getStringMD5(videoUrl)+".mp4";
		String localFileNameTmp=localFileName+".tmp";
		MyFileUtil.copyfile(new File(videoPath),new File(mActivity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS),"/"+localFileNameTmp),new File(mActivity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS),"/"+localFileName));
	}
	private boolean emojiContainerAnim;
	/**
	 * Slides the extra panel up by length pixels. Its bottomMargin runs from -sendExtraContainerH
	 * (hidden) to 0 (fully shown) and is capped at 0. For example, with a height of 600, a margin
	 * of -600 and a step of 200, the margin becomes -400. emojiContainerAnim stays true until the
	 * margin reaches 0.
	 */
	private void upExtraContainer(int length) {
		try {
			emojiContainerAnim=true;
			int b=sendExtraContainerParams.bottomMargin+length;
			if(b>0) {b=0;}
			sendExtraContainerParams.bottomMargin=b;
			sendExtraContainer.setLayoutParams(sendExtraContainerParams);
			// With more than 10 messages, the list is pushed up by the same step so the newest
			// messages stay above the panel. With 10 or fewer, the list is reset to top margin 0
			// and full height instead.
			if(msgData.size()>10) {
	  			if(mPullLytParams.topMargin>-sendExtraContainerH) {
		  			mPullLytParams.topMargin-=length;
				}else {
					mPullLytParams.topMargin=-sendExtraContainerH;
				}
	  			mPullLyt.setLayoutParams(mPullLytParams);
	  		}else {
	  			if(mPullLytParams.topMargin!=0||(mPullLytParams.height!=LinearLayout.LayoutParams.MATCH_PARENT)) {
	  				mPullLytParams.topMargin=0;
	  				mPullLytParams.height=LinearLayout.LayoutParams.MATCH_PARENT;
	  				mPullLyt.setLayoutParams(mPullLytParams);
		  		}
	  		}
			if(b==0){
				emojiContainerAnim=false;
			}
		}catch (Exception e) {}
	}
	/**
	 * Reverse of upExtraContainer. The margin is lowered by length and floored at
	 * -sendExtraContainerH, and the animation flag clears only when that floor is reached.
	 */
	private void downExtraContainer(int length) {
		try {
			emojiContainerAnim=true;
			int b=sendExtraContainerParams.bottomMargin-length;
			if(b<-sendExtraContainerH) {b=-sendExtraContainerH;}
			sendExtraContainerParams.bottomMargin=b;
			sendExtraContainer.setLayoutParams(sendExtraContainerParams);
			if(msgData.size()>10) {
	  			if(mPullLytParams.topMargin<0) {
		  			mPullLytParams.topMargin+=length;
				}else {
					mPullLytParams.topMargin=0;
				}
	  			mPullLyt.setLayoutParams(mPullLytParams);
	  		}else {
	  			if(mPullLytParams.topMargin!=0||(mPullLytParams.height!=LinearLayout.LayoutParams.MATCH_PARENT)) {
	  				mPullLytParams.topMargin=0;
	  				mPullLytParams.height=LinearLayout.LayoutParams.MATCH_PARENT;
	  				mPullLyt.setLayoutParams(mPullLytParams);
		  		}
	  		}
			if(b==-sendExtraContainerH){
				emojiContainerAnim=false;
			}
		}catch (Exception e) {}
	}
}
