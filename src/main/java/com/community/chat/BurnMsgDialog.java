/*
 * Shows one chat message full screen in a dialog. Non-empty content goes into a scroll view. Empty
 * content means an image message: a blurred cached preview is shown while a background thread
 * downloads and scales the full bitmap. The worker stores the bitmap in mBmp and posts
 * MSG_SHOW_IMG to a handler, which displays it on the main thread and attaches a zoom listener
 * whose tap or downward slide posts MSG_EXIT. Screen clicks, back-key release and MSG_EXIT all
 * reach showExitDialog. In burn mode that opens a bottom confirmation sheet; otherwise it just
 * dismisses. setBurnMode must be called before showDialog for FLAG_SECURE to apply.
 */
package com.community.chat;

import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.community.other.GetDataFromServer;
import com.my.other.MyNetWorkUtil;
import com.my.other.MyVwTouchListener;
import com.my.other.PhoneSystemUtil;
import com.my.other.ViewAnimUtil;
import com.my.other.ZoomImgTouchListener;
import com.melvitro.memory.CommunityActivity;
import com.melvitro.memory.MyApplication;
import com.melvitro.memory.R;

import java.lang.ref.WeakReference;

//阅后即焚模式消息显示对话框(单次有效)
public class BurnMsgDialog
{
	/**
	 * Message codes: MSG_SHOW_IMG is sent by the download thread once mBmp is ready, MSG_EXIT by
	 * the zoom listener's tap or downward slide.
	 */
	private final int MSG_SHOW_IMG=1,MSG_EXIT=2;
	/**
	 * Read in showDialog to add FLAG_SECURE and in showExitDialog to choose between the
	 * confirmation sheet and an immediate dismiss.
	 */
	private boolean burnMode=false;
	private Dialog mDialog;
	private CommunityActivity mActivity;
	/**
	 * Copied once from the activity; every size in this class is a fraction of these values.
	 */
	private int screenWidth,screenHeight,navigationBarH;
	//聊天图片尺寸
	private int imgMT,imgMB,imgW,imgH;
	private ImageView imgVw,mImgVwLoading;
	private MarginLayoutParams imgVwParams;	
	private View mView;
	private float titleTxtSize;
	private MyChatImgHandler mMyChatImgHandler;
	/**
	 * Written by the download thread and read on the main thread by the handler and the dismiss
	 * listener.
	 */
	private volatile Bitmap mBmp;
	
	public BurnMsgDialog(CommunityActivity mActivity)
	{
		this.mActivity=mActivity;
		screenWidth=mActivity.screenWidth;
		screenHeight=mActivity.screenHeight;
		navigationBarH=mActivity.navigationBarH;
		//聊天图片高度
		imgMT=(int)(screenWidth*0.2f);
		imgMB=0;
		imgW=screenWidth;
		// The image box leaves equal space above and below, plus the navigation bar: for 1080x2340
		// with a 130 px bar, imgMT=216 and imgH=2340-432-130=1778.
		imgH=screenHeight-imgMT*2-navigationBarH;
		// appTxtSize 1, 2 and 3 give 3.3%, 3.6% and 4% of the width, and any other value also
		// gives 4%; setting 2 at width 1080 gives 38.88 px.
		titleTxtSize=MyApplication.appTxtSize==1?screenWidth*0.033f:(MyApplication.appTxtSize==2?screenWidth*0.036f:(MyApplication.appTxtSize==3?screenWidth*0.04f:screenWidth*0.04f));
		// A Handler built with no Looper argument binds to the constructing thread's Looper, so
		// the constructor must run on a thread that has one.
		mMyChatImgHandler=new MyChatImgHandler(this);
	}
	
	/**
	 * Holds the dialog weakly so a pending message does not keep it alive; messages that arrive
	 * after it has been collected are dropped.
	 */
	private static class MyChatImgHandler extends Handler
	{
		private WeakReference<BurnMsgDialog> reference;
		MyChatImgHandler(BurnMsgDialog mBurnMsgDialog)
		{
			reference=new WeakReference<BurnMsgDialog>(mBurnMsgDialog);
		}
		@Override
		public void handleMessage(Message msg)
		{			
			super.handleMessage(msg);
			BurnMsgDialog mBurnMsgDialog=reference.get();
			if(mBurnMsgDialog!=null)
				mBurnMsgDialog.handleChatImg(msg);
		}
	}
	
	private void handleChatImg(Message msg)
	{
		try
		{
			switch(msg.what)
			{
				case MSG_SHOW_IMG:
					// Fades in only when nothing was shown yet, i.e. no blurred preview was
					// cached; replacing a preview swaps without animation.
					boolean isbmpNull=imgVw.getDrawable()==null;
					imgVw.setImageBitmap(mBmp);
					if(isbmpNull)
					{
						ObjectAnimator objectAnimator = ObjectAnimator.ofInt(imgVw.getDrawable(), "alpha", new int[]{0,255});
						objectAnimator.setDuration(288);
						objectAnimator.start();
					}
					mImgVwLoading.clearAnimation();
					mImgVwLoading.setVisibility(View.GONE);
					//单击关闭和缩放图片
					float r=(float)mBmp.getHeight()/(float)mBmp.getWidth();
					ZoomImgTouchListener mZoomImgTouchListener=new ZoomImgTouchListener(r,imgVw,imgVwParams,imgMT,imgMB,imgW,imgH,screenWidth,mActivity);
					mZoomImgTouchListener.setClickListener(new MyTouchClickListener());
					mView.setOnTouchListener(mZoomImgTouchListener);
					// Touches now go to the zoom listener, whose tap callback posts MSG_EXIT in
					// place of ScreenClickListener.
					mView.setOnClickListener(null);
				break;
				case MSG_EXIT:
					showExitDialog();
				break;
			}
		}
		catch(Exception e){}
	}
	
	public void setBurnMode(boolean burnMode)
	{
		this.burnMode=burnMode;
	}
	
	/**
	 * Inflates a fresh view on every call and replaces mView, imgVw, mImgVwLoading and mDialog.
	 */
	public void showDialog(ChatInfo info,int windowAnimations)
	{
		try
		{
			mView=LayoutInflater.from(mActivity).inflate(R.layout.burn_msg_dialog,null,true);
			mView.setClickable(true);
			OnClickListener mScreenClickListener=new ScreenClickListener();
			int titleMarginTop=(int)(screenWidth*0.18f);
			ScrollView mScrollView=(ScrollView)mView.findViewById(R.id.burn_msg_dialog_scroll);
			//布局参数
			MarginLayoutParams mScrollViewParams=(MarginLayoutParams)mScrollView.getLayoutParams();
			// Either the scroll view stops above the navigation bar, or the text's bottom padding
			// at 152 adds navigationBarH, so the text clears the bar in both cases.
			boolean needFillBottomLyt=PhoneSystemUtil.needFillBottomLyt(mActivity,screenWidth);
			if(needFillBottomLyt)
				mScrollViewParams.setMargins(0,titleMarginTop,0,navigationBarH);
			else
				mScrollViewParams.setMargins(0,titleMarginTop,0,0);
			mScrollView.setLayoutParams(mScrollViewParams);
			LinearLayout mScrollViewLyt=(LinearLayout)mScrollView.findViewById(R.id.burn_msg_dialog_scroll_lyt);
			int burnTxtPW=(int)(screenWidth*0.066f);
			// Same size steps as the title but larger, and here an unmatched appTxtSize gets its
			// own 6%.
			float contentTxtSize=MyApplication.appTxtSize==1?screenWidth*0.0465f:(MyApplication.appTxtSize==2?screenWidth*0.05f:(MyApplication.appTxtSize==3?screenWidth*0.055f:screenWidth*0.06f));
			TextView burnTxt=(TextView)mScrollView.findViewById(R.id.burn_msg_content_txt);
			burnTxt.setLineSpacing(screenWidth*0.03f,1);//行间距
			burnTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX,contentTxtSize);
			burnTxt.setPadding(burnTxtPW,(int)(screenWidth*0.066f),burnTxtPW,(int)(screenWidth*0.13f)+(needFillBottomLyt?0:navigationBarH));
			burnTxt.setTextColor(0xff000000);
			mView.setOnClickListener(mScreenClickListener);
			burnTxt.setOnClickListener(mScreenClickListener);//打开此View触屏事件，可将事件传递到父布局
			mScrollViewLyt.setOnClickListener(mScreenClickListener);//打开此View触屏事件，可将事件传递到父布局
			//聊天图片
			imgVw=(ImageView)mView.findViewById(R.id.burn_msg_content_img);
			//布局参数
			imgVwParams=(MarginLayoutParams)imgVw.getLayoutParams();
			imgVwParams.width=imgW;
			imgVwParams.height=imgH;
			imgVwParams.setMargins(0,imgMT,0,imgMB);
			imgVw.setLayoutParams(imgVwParams);
			int mImgVwLoadingW=(int)(screenWidth*0.088f);
			mImgVwLoading=(ImageView)mView.findViewById(R.id.burn_msg_content_img_loading);
			//布局
			MarginLayoutParams mImgVwLoadingParams=(MarginLayoutParams)mImgVwLoading.getLayoutParams();		
			mImgVwLoadingParams.width=mImgVwLoadingW;
			mImgVwLoadingParams.height=mImgVwLoadingW;
			// Centres the spinner in the image box: at width 1080 it is 95 px wide, so top = 216 +
			// 889 - 47 = 1058.
			mImgVwLoadingParams.topMargin=imgMT+imgH/2-mImgVwLoadingW/2;
			mImgVwLoading.setLayoutParams(mImgVwLoadingParams);
			mImgVwLoading.setAlpha(0.5f);
			// Empty content marks an image message; for text the image view is INVISIBLE, not
			// GONE, so it still takes up layout space.
			if(info.getContent().isEmpty())
			{
				imgVw.setVisibility(View.VISIBLE);
				mImgVwLoading.setVisibility(View.VISIBLE);
				ViewAnimUtil.startLoading(mActivity,mImgVwLoading);
				//显示模糊预览图片
				if(mActivity.getMyChatBlurImageCache().isImageExistsInCache(info.getImgUrl()))
				{
					Bitmap blurBmp=mActivity.getMyChatBlurImageCache().getImageFromCache(info.getImgUrl());
					if(blurBmp!=null)
						imgVw.setImageBitmap(blurBmp);
				}
				//直出原聊天图片
				if(MyNetWorkUtil.isNetworkAvailable(mActivity))
					new Thread(new ChatImgRunnable(info,this)).start();
			}
			else
			{
				mScrollView.setVisibility(View.VISIBLE);
				burnTxt.setText(info.getContent());
				imgVw.setVisibility(View.INVISIBLE);
			}
			mDialog=new Dialog(mActivity,R.style.subview_dialog);
			mDialog.setContentView(mView);
			mDialog.setCanceledOnTouchOutside(true);//点击外部取消
			mDialog.setCancelable(true);//可以用“返回键”取消
			mDialog.setOnDismissListener(new MyDismissListener());//消失事件
			mDialog.setOnKeyListener(new MyDialogKeyListener());//监听点退出事件
			// Window size and flags are set after show(), which creates the window; the width is
			// the full screen width and the height matches the parent.
			mDialog.show();
			Window w = mDialog.getWindow();
			LayoutParams lp = w.getAttributes();
			lp.width = screenWidth;
			lp.height = LayoutParams.MATCH_PARENT;
			w.setAttributes(lp);
			// From Lollipop on, content is laid out behind a transparent status bar and a
			// translucent navigation bar.
			if(android.os.Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP)
			{
				w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
				w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
				w.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
				w.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
				w.setStatusBarColor(Color.TRANSPARENT);
			}
			//阅后即焚模式屏蔽截图
			if(burnMode)
				w.addFlags(WindowManager.LayoutParams.FLAG_SECURE);
			w.setWindowAnimations(windowAnimations);
		}
		catch(Exception e){}
	}
	
	//获取聊天图片
	private void getChatImg(ChatInfo mChatInfo)
	{
		try
		{
			mChatInfo.getImgName();
			// Upper limit for the bitmap's shorter side: 1.35 screen widths.
			int myMaxShortL=(int)(screenWidth*1.35f);
			//直出原聊天图片
			if(!mChatInfo.getImgUrl().isEmpty())
			{
				// The query asks for at most min(2000, 2×width) on each side: width 1080 gives
				// 2000 because 2160 exceeds the cap, while width 720 gives 1440.
				String filmUrl=mChatInfo.getImgUrl()+"?x-bce-process=image/resize,m_lfit,w_"+Math.min(2000,(int)(screenWidth*2.0f))+",h_"+Math.min(2000,(int)(screenWidth*2.0f))+",limit_1";
				mBmp=GetDataFromServer.getImageFromServer(filmUrl,(int)(screenWidth*1.95f));
				if(mBmp!=null)
				{
					// At width 1080 the limit is 1458; a 2000x1500 download gives rate 0.972 and
					// becomes 1944x1458, while a shorter side at or below 1458 leaves the bitmap
					// unscaled.
					float rate=(float)myMaxShortL/Math.min(mBmp.getWidth(),mBmp.getHeight());
					if(rate<1.0f)
					{
						Matrix m=new Matrix();
						m.setScale(rate,rate);
						mBmp=Bitmap.createBitmap(mBmp,0,0,mBmp.getWidth(),mBmp.getHeight(),m,true);
					}
					// Posted only when decoding succeeded; on null the spinner stays and no zoom
					// listener is attached.
					mMyChatImgHandler.sendEmptyMessage(MSG_SHOW_IMG);
				}
			}
		}
		catch(Exception e){}
	}
	
	//退出消息显示对话框
	private void showExitDialog()
	{
		try
		{		
			if(burnMode)
			{
				View mView = LayoutInflater.from(mActivity).inflate(R.layout.dialog_show_options,null,true);
				Dialog mDialog=new Dialog(mActivity,R.style.bottom_dialog);
				// One touch listener, bound to the sheet dialog, is shared by the sheet's views.
				MyVwTouchListener myVwTouchListener=new MyVwTouchListener(mDialog,screenWidth);
				//点击弹出页面，此处可防止触屏后触屏事件传递到后面的页面
				mView.setClickable(true);
				mView.setOnTouchListener(myVwTouchListener);
				//图标
				int iconL=(int)(screenWidth*0.08f);
				View icon=mView.findViewById(R.id.dialog_show_options_icon);
				//布局
				MarginLayoutParams iconParams=(MarginLayoutParams)icon.getLayoutParams();
				iconParams.width=iconL;
				iconParams.height=iconL;
				iconParams.topMargin=(int)(screenWidth*0.12f);
				icon.setLayoutParams(iconParams);
				icon.setBackgroundResource(R.drawable.burn_exit_icon);
				icon.setVisibility(View.VISIBLE);
				icon.setClickable(true);
				icon.setOnTouchListener(myVwTouchListener);
				//标题
				int titleMT=(int)(screenWidth*0.06f);
				int titleMB=(int)(screenWidth*0f);
				TextView title=(TextView)mView.findViewById(R.id.dialog_show_options_title);			
				title.setTextSize(TypedValue.COMPLEX_UNIT_PX,titleTxtSize);
				title.setPadding(0,titleMT,0,titleMB);
				title.setVisibility(View.VISIBLE);
				title.setTextColor(0xff888888);
				title.setText("该消息只允许单次阅读");
				title.setClickable(true);
				title.setVisibility(View.VISIBLE);
				title.setOnTouchListener(myVwTouchListener);
				int containerMB=(int)(screenWidth*0.04f);
				LinearLayout container=(LinearLayout)mView.findViewById(R.id.dialog_show_options_container);
				//布局
				MarginLayoutParams containerParams=(MarginLayoutParams)container.getLayoutParams();
				containerParams.setMargins(0,0,0,containerMB);
				container.setLayoutParams(containerParams);
				container.setClickable(true);
				container.setOnTouchListener(myVwTouchListener);
				int p1=(int)(screenWidth*0.07f);
				int p2=(int)(screenWidth*0.11f);
				// The sheet's single button, added at runtime; its click listener is attached
				// after the window is set up.
				TextView textView=new TextView(mActivity);
				textView.setTextColor(0xff111111);
				textView.setPadding(0,p1,0,p2);
				textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,titleTxtSize);
				textView.setGravity(Gravity.CENTER);
				LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT); 
				textView.setLayoutParams(params);
				textView.setText("确定");
				textView.setAlpha(0.8f);
				textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));//设置粗体
				textView.setOnTouchListener(myVwTouchListener);
				container.addView(textView);
				mDialog.setContentView(mView);
				mDialog.setCanceledOnTouchOutside(true);//点击外部取消
				mDialog.setCancelable(true);//可以用“返回键”取消
				mDialog.show();
				Window w=mDialog.getWindow();
				LayoutParams lp=w.getAttributes();
				lp.width=(int)(screenWidth*1.0f);
				lp.gravity=Gravity.BOTTOM;
				w.setAttributes(lp);
				if(android.os.Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP)
				{
					try
					{
						w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
						w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
						w.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN|View.SYSTEM_UI_FLAG_LAYOUT_STABLE|View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
						w.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);//内容设置padding
						// With a translucent navigation bar the button area is lifted by the bar
						// height, e.g. 43 + 130 = 173 px at width 1080.
						containerParams.setMargins(0,0,0,navigationBarH+containerMB);
						container.setLayoutParams(containerParams);
					}
					catch(Exception e){}
				}
				w.setWindowAnimations(R.style.dialogWindowAnim3);
				textView.setOnClickListener(new DismissDialogListener(mDialog));//点击消失
			}
			else
			{
				// Outside burn mode there is no confirmation: the message dialog closes at once
				// and the field is cleared.
				mDialog.dismiss();
				mDialog=null;
			}
		}
		catch(Exception e){}
	}
	
	private class ViewLongClickListener implements OnLongClickListener
	{
		@Override
		public boolean onLongClick(View v)
		{
			return true;
		}
	}
	
	//点击屏幕关闭
	private class ScreenClickListener implements OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			showExitDialog();
		}
	}
	
	/**
	 * Acts only on release of the back key and returns true, so the dialog's own cancel-on-back
	 * never runs and exit always goes through showExitDialog.
	 */
	private class MyDialogKeyListener implements OnKeyListener
	{
		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
		{
			try
			{
				if(keyCode==KeyEvent.KEYCODE_BACK && event.getAction()==KeyEvent.ACTION_UP)
				{
					showExitDialog();
					return true;
				}
				return false;
			}
			catch (Exception e)
			{
				return false;
			}
		}
	}
	   
	/**
	 * Confirm action of the burn-mode sheet: closes the sheet, then the message dialog, then
	 * releases the bitmap.
	 */
	private class DismissDialogListener implements OnClickListener
	{
		Dialog exitDialog;
		private DismissDialogListener(Dialog exitDialog)
		{
			this.exitDialog=exitDialog;
		}
		public void onClick(View v)
		{
			try
			{
				exitDialog.dismiss();
				exitDialog=null;
				mDialog.dismiss();
				mDialog=null;
				// The image view drops its drawable before recycle() so it is never asked to draw
				// a recycled bitmap.
				imgVw.setImageDrawable(null);
				if(mBmp!=null)
				{
					mBmp.recycle();
					mBmp=null;
				}
			}
			catch(Exception e){}
		}
	}
	
	private class MyDismissListener implements DialogInterface.OnDismissListener
	{
		@Override
		public void onDismiss(DialogInterface dialog)
		{
		}
	}
	
	/**
	 * Both tap and downward slide post MSG_EXIT; long press does nothing.
	 */
	private class MyTouchClickListener implements ZoomImgTouchListener.TouchClickListener
	{
		@Override
		public void click(float r,float left,float bottom)
		{
			// Posted through the handler so the exit runs as a separate main-thread message.
			mMyChatImgHandler.sendEmptyMessage(MSG_EXIT);
		}
		@Override
		public void downSlide(float offsetX,float offsetY)
		{
			mMyChatImgHandler.sendEmptyMessage(MSG_EXIT);
		}
		@Override
		public void longClick()
		{
		}
	}
	
	/**
	 * Holds the ChatInfo strongly and the dialog only weakly; if the dialog is collected before
	 * the thread runs, no download happens.
	 */
	private static class ChatImgRunnable implements Runnable
	{
		private ChatInfo mChatInfo;
		private WeakReference<BurnMsgDialog> reference;
		ChatImgRunnable(ChatInfo mChatInfo,BurnMsgDialog mChatImgBigDialog)
		{
			this.mChatInfo=mChatInfo;
			reference=new WeakReference<BurnMsgDialog>(mChatImgBigDialog);
		}
		@Override
		public void run()
		{
			BurnMsgDialog mBurnMsgDialog=reference.get();
			if(mBurnMsgDialog!=null)
				mBurnMsgDialog.getChatImg(mChatInfo);
		}
	}
}
