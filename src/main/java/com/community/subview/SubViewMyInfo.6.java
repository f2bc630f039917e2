package com.community.subview;

import android.animation.Animator;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.community.chat.SendLocationDialog;
import com.community.other.AuthCodeHelper;
import com.community.other.GetDataFromServer;
import com.community.other.HandleLocalBitmap;
import com.community.other.MyImageInfoHelper;
import com.my.other.MyAppSecurityUtil;
import com.my.other.MyBitmapUtil;
import com.my.other.MyNetWorkUtil;
import com.my.other.MyToastUtil;
import com.my.other.PressedButtonUtil;
import com.my.other.ZoomImgTouchListener;
import com.melvitro.memory.MyApplication;
import com.melvitro.memory.R;
import java.lang.ref.WeakReference;
import org.json.JSONObject;

/**
 * Controller for the "my info" subview: it loads the user's icon, shows it full screen on tap, and
 * opens bottom option dialogs. UI updates arrive on myHandler or on MyBigIconHandler.
 */
public class SubViewMyInfo 
{
	private com.melvitro.memory.CommunityActivity mActivity;
	
	//屏幕宽度以及屏幕底部导航条的高度
	private int screenWidth=0;
	private int navigationBarH=0;
	
	//控件
	private RelativeLayout mMainLayout;
	private RelativeLayout mSubLayout;
	private ImageView mImgVwIcon;
	private ImageView bigIconImgVw;
	private MyHandler myHandler;
	//用户自身的信息,大小适配
	private int mImgvwMyUserIconL=0;
	//个人头像图片文件
	private Bitmap      mBmpIcon = null;
	private Bitmap      mBmpBigIcon = null;
	private Bitmap      mBmpBlurBigIcon = null;
	//操作相关
	private boolean requestLock=false;
	/**
	 * Set while the big-icon background fade runs, so a second tap during the fade opens no second
	 * overlay.
	 */
	private volatile boolean animLock=false;
	private volatile boolean getServerInfo=false;
	/**
	 * True once the big-icon overlay is opened. Icon results that arrive while it is false are
	 * dropped.
	 */
	private volatile boolean showBigIcon=false;
	private String phoneStr;
	private String encodedPhone;
	
	//大图标显示处理
	private static class MyBigIconHandler extends Handler 
	{   
		private WeakReference<SubViewMyInfo> reference;
		private ImageView mImgVwIcon=null;
		private RelativeLayout mView=null;
		private int imgVwMT=0;
		public MyBigIconHandler(ImageView imgVw,RelativeLayout mView,int imgVwMT,SubViewMyInfo activity) 
		{
			this.mImgVwIcon=imgVw;
			this.mView=mView;
			this.imgVwMT=imgVwMT;
			reference=new WeakReference<SubViewMyInfo>(activity);
		}
		
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			SubViewMyInfo cmnySubView=reference.get();
			if(cmnySubView!=null)
			{
				cmnySubView.handleMyBigIcon(msg, mImgVwIcon, mView, imgVwMT);
			}
		}
	}
	
	//判断实名信息
	//flag==1发送认证状态和性别(what=3)，flag==2仅发送认证状态(what=2)
	private void ifVerify(int flag)
	{	
		try
		{
			// The phone goes out in encoded form, but the security key is built from the raw
			// phoneStr.
			String strUrl = "https://app-server.example/memory/verify_real_name?phone="+encodedPhone
					+"&security="+MyAppSecurityUtil.createSecurityKey(phoneStr)
					+"&type=0";
			String result = GetDataFromServer.getAesStringFromServer(strUrl);
			JSONObject mJSONObject=new JSONObject(result);
			// A missing or non-object "verify" throws here and lands in the catch, so no message
			// is sent.
			JSONObject mJSONObjectAll=(JSONObject) mJSONObject.get("verify");
			if("7000".equals(mJSONObjectAll.getString("status")))
			{
				int ifVerified=mJSONObjectAll.getInt("ifVerified");
				String realSex=mJSONObjectAll.getString("realSex");
			    if(flag==1)
			    {
			    	Message message=new Message();
					message.what=3;
					message.arg1=ifVerified;
					message.obj=realSex;
					myHandler.sendMessage(message);
			    }
			    else if(flag==2) 
			    {
			    	Message message=new Message();
					message.what=2;
					message.arg1=ifVerified;
					myHandler.sendMessage(message);
			    }
			}
		}
		catch (Exception e)
		{
			
		}
		finally
		{
		    // Cleared even after failure, so a later verify request can start.
		    getServerInfo=false;
		}
	}
	
	//显示复制手机号选项
    @TargetApi(Build.VERSION_CODES.LOLLIPOP) 
	private void showCopyPhoneDialog()
	{  
    	try
    	{
    		//获取选项菜单以及相关的选项
		    View mView = LayoutInflater.from(mActivity).inflate(R.layout.dialog_show_options, null, true);
		    View line=mView.findViewById(R.id.dialog_show_options_divider);
		    line.setVisibility(View.GONE);
			// Margins are 10% of screen width, e.g. 1080 px wide gives 108 px above and below.
			int containerMT=(int) (screenWidth*0.1f);
			int containerMB=(int) (screenWidth*0.1f);
			LinearLayout container=(LinearLayout) mView.findViewById(R.id.dialog_show_options_container);
			LinearLayout.MarginLayoutParams containerParams = (ViewGroup.MarginLayoutParams) container.getLayoutParams();
			containerParams.setMargins(0, containerMT, 0, containerMB);
			container.setLayoutParams(containerParams);
			//字体大小
			float txtSize=0;
			// appTxtSize 1 to 3 pick growing sizes, e.g. 1080 * 0.032 = 34.56 px. Any other value
			// falls to the largest, 0.038.
			if(MyApplication.appTxtSize==1)
			{
		    	txtSize=screenWidth*0.032f;
			}
			else if(MyApplication.appTxtSize==2)
			{
			    txtSize=screenWidth*0.034f;
			}
			else if(MyApplication.appTxtSize==3)
			{
			    txtSize=screenWidth*0.036f;
			}
			else
			{
			    txtSize=screenWidth*0.038f;
			}
			//初始化底部呼出对话框
			final Dialog mDialog = new Dialog(mActivity,R.style.bottom_dialog);
			int p=(int) (screenWidth*0.04f);
			TextView textView = new TextView(mActivity);  
			textView.setTextColor(mActivity.getResources().getColorStateList(R.drawable.community_option_btn_txt));
			textView.setPadding(0, p, 0, p);
			textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,txtSize);
			textView.setGravity(Gravity.CENTER);
			LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		    textView.setLayoutParams(params);
			textView.setAlpha(0.8f);
			textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			textView.setText("复制手机号");
			
			class CopyListener implements View.OnClickListener
			{
			    private Dialog mDialog=null;
			    CopyListener(Dialog dialog)
			    {
					mDialog=dialog;
				}
				
				@Override
				public void onClick(View v)
				{
					try
					{
						mDialog.dismiss();
						
						@SuppressWarnings("deprecation")
						ClipboardManager cm = (ClipboardManager)mActivity.getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE); 
						// Copies the phone from AuthCodeHelper, not phoneStr.
						ClipData mClipData = ClipData.newPlainText("Label",AuthCodeHelper.getRealPhone(mActivity)); 
						cm.setPrimaryClip(mClipData);
						
						MyToastUtil.showToast(mActivity,"复制成功",screenWidth);
					}
				    catch (Exception e)
					{
						
					}	
				}
			}
			container.addView(textView);
			textView.setOnClickListener(new CopyListener(mDialog));
		    
		    mDialog.setContentView(mView);
			mDialog.setCanceledOnTouchOutside(true);
			mDialog.setCancelable(true);
			mDialog.show();
			
			//设置对话框的宽
			Window w = mDialog.getWindow();
		    WindowManager.LayoutParams lp = w.getAttributes();
		    // Only takes effect after show(), once the dialog window exists. It spans full width
		    // and sits at the bottom.
		    lp.width = (int) (screenWidth*1.0f);
		    lp.gravity = Gravity.BOTTOM; 
			w.setAttributes(lp);
			//5.0及以上设置透明状态栏和导航栏
			if(Build.VERSION.SDK_INT>=21)
			{
				try
				{
				    //5.0支持
					w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
					w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
					w.setStatusBarColor(android.graphics.Color.TRANSPARENT);
					w.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
							                               | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
							                               | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
					w.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
					// With a translucent navigation bar the dialog draws under it, so the bar
					// height is added to the bottom margin to keep the option visible.
					containerParams.setMargins(0, containerMT, 0, (navigationBarH+containerMB));
					container.setLayoutParams(containerParams);
				}
				catch(Exception e)
				{
				    
				}  
			}
			w.setWindowAnimations(R.style.dialogWindowAnim3);
    	}
    	catch(Exception e)
    	{
    		
    	}
	}
    
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private void showVerifyShopOption()
	{  
		try
		{
			//获取选项菜单以及相关的选项
		    View mView = LayoutInflater.from(mActivity).inflate(R.layout.dialog_show_options, null, true);
		    mView.setBackgroundResource(R.drawable.dialog_bg5);
			// Same layout as the copy dialog, with larger margins: 1080 px wide gives 129 px on
			// top and 162 px at the bottom.
			int containerMT=(int) (screenWidth*0.12f);
			int containerMB=(int) (screenWidth*0.15f);
			LinearLayout container=(LinearLayout) mView.findViewById(R.id.dialog_show_options_container);
			LinearLayout.MarginLayoutParams containerParams = (ViewGroup.MarginLayoutParams) container.getLayoutParams();
			containerParams.setMargins(0, containerMT, 0, containerMB);
			container.setLayoutParams(containerParams);
			//字体大小
			float txtSize=0;
			if(MyApplication.appTxtSize==1)
			{
		    	txtSize=screenWidth*0.03f;
			}
			else if(MyApplication.appTxtSize==2)
			{
			    txtSize=screenWidth*0.033f;
			}
			else if(MyApplication.appTxtSize==3)
			{
			    txtSize=screenWidth*0.036f;
			}
			else
			{
			    txtSize=screenWidth*0.04f;
			}

			//初始化底部呼出对话框
			final Dialog mDialog = new Dialog(mActivity,R.style.bottom_dialog);
			int p=(int) (screenWidth*0.04f);
			TextView textView = new TextView(mActivity);  
			textView.setTextColor(Color.parseColor("#333333"));
			textView.setPadding(0, p, 0, p);
			textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,txtSize);
			textView.setGravity(Gravity.CENTER);
			LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		    textView.setLayoutParams(params);
			textView.setAlpha(0.8f);
			textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			textView.setText(mActivity.getString(R.string.merchant_verify));
			
			class OptionListener implements View.OnClickListener
			{
			    private Dialog mDialog=null;
			    OptionListener(Dialog dialog)
			    {
					mDialog=dialog;
				}
				
				@Override
				public void onClick(View v)
				{
					try
					{
						mDialog.dismiss();

						//显示发送地理位置信息的对话框
						SendLocationDialog mSendLocationDialog=new SendLocationDialog(mActivity);
						mSendLocationDialog.setConfirmWordString("确定");
						//设置发送地理位置信息的监听器
						mSendLocationDialog.setSendLocationListener(new MySendLocationListener());
						//显示
						mSendLocationDialog.showDialog();
					}
				    catch (Exception e)
					{
						
					}	
				}
			}
			container.addView(textView);
			textView.setOnClickListener(new OptionListener(mDialog));
		    
		    mDialog.setContentView(mView);
			mDialog.setCanceledOnTouchOutside(true);
			mDialog.setCancelable(true);
			mDialog.show();
			
			//设置对话框的宽
			Window w = mDialog.getWindow();
		    WindowManager.LayoutParams lp = w.getAttributes();
		    lp.width = (int) (screenWidth*1.0f);
		    lp.gravity = Gravity.BOTTOM; 
			w.setAttributes(lp);
			//5.0及以上设置透明状态栏和导航栏
			if(Build.VERSION.SDK_INT>=21)
			{
				try
				{
				    //5.0支持
					w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
					w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
					w.setStatusBarColor(android.graphics.Color.TRANSPARENT);
					w.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
							                               | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
							                               | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
					w.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
					containerParams.setMargins(0, containerMT, 0, (navigationBarH+containerMB));
					container.setLayoutParams(containerParams);
				}
				catch(Exception e)
				{
				    
				}  
			}
			w.setWindowAnimations(R.style.dialogWindowAnim3);
		}
		catch(Exception e)
		{
			
		}
	}
	
	//请求我的资金信息
	private void clickMyMoney()
	{
		if(MyNetWorkUtil.isNetworkAvailable(mActivity))
		{
			// At most one money request thread starts while requestLock is true. This method never
			// clears it.
			if(!requestLock)
			{
				requestLock=true;
				new Thread(new GetMyMoneyInfoRunnable()).start();
			}
		}
		else
		{
            MyToastUtil.showToast(mActivity,mActivity.getString(R.string.network_unusable),screenWidth);
		}
	}
	
	/**
	 * Only what==1, the small round icon from mBmpIcon, is handled. Other codes are ignored.
	 */
	private void handlerMyCmnySubView(Message msg)
	{
		switch (msg.what)
		{
		   //处理用户自身头像
		   case 1:
			 try
			 {
				//设置圆角位图
				Bitmap roundIcon=MyBitmapUtil.getRoundIcon(mBmpIcon,mImgvwMyUserIconL);
				mImgVwIcon.setImageDrawable(PressedButtonUtil.grayButtonDrawableC(roundIcon, mActivity));
			 }
			 catch(Exception e)
			 {
				 
			 }
			 break;
		   default:
		       break;
		}
	}
	
	private class ShowBigIconAnimatorListener implements Animator.AnimatorListener
	{
		@Override
		public void onAnimationStart(Animator animation)
		{
			animLock=true;
		}

		@Override
		public void onAnimationEnd(Animator animation)
		{
			animLock=false;
		}

		@Override
		public void onAnimationCancel(Animator animation)
		{
			
		}

		@Override
		public void onAnimationRepeat(Animator animation)
		{
			
		}
	}
	
	//按宽度缩小位图，不放大
	private Bitmap scaleIconBitmap(Bitmap b,int width)
    {
    	float scaleWidth=((float)width) / (b.getWidth());
		Bitmap bb;
		if(scaleWidth<1)
		{
			Matrix m = new Matrix();
			m.setScale(scaleWidth,scaleWidth);
			bb=Bitmap.createBitmap(b,0,0,b.getWidth(),b.getHeight(),m,true);
		}
		else
		{
			bb=b.copy(b.getConfig(), true);
		}
		return bb; 
    }
	
	/**
	 * Applies icon results from the loader thread: what 2 is the full icon, what 3 the blurred
	 * one. Nothing happens once the overlay is closed.
	 */
	private void handleMyBigIcon(Message msg,ImageView mIconBigImg,RelativeLayout mView,int imgVwMT)
	{
		try
		{	
			if(showBigIcon)
			{
				switch (msg.what)
				{
				   case 2:
					   // Must be read before setImageBitmap. Only an empty ImageView fades in, so
					   // replacing the blurred icon with the full one doesn't flash.
					   boolean imgAnim=mIconBigImg.getDrawable()==null;
					   mIconBigImg.setImageBitmap(mBmpBigIcon);
					   //图标动画
					   if(imgAnim)
					   {
						   ObjectAnimator objectAnimator=ObjectAnimator.ofInt(mIconBigImg.getDrawable(), "alpha", 0,255);
						   objectAnimator.setDuration(222);
						   objectAnimator.start();
					   }
					   //触摸事件
					   ZoomImgTouchListener mZoomImgTouchListener=new ZoomImgTouchListener((float) mBmpBigIcon.getHeight()/mBmpBigIcon.getWidth(),mIconBigImg,
							   (ViewGroup.MarginLayoutParams) mIconBigImg.getLayoutParams(),imgVwMT,0,screenWidth,screenWidth,screenWidth,mActivity);
					   mZoomImgTouchListener.setClickListener(new MyTouchClickListener());
					   mView.setOnTouchListener(mZoomImgTouchListener);
					   break;
				   case 3:
					   // A null blurred icon leaves the view as it is.
					   if(mBmpBlurBigIcon!=null)
					   {
						   boolean imgAnim_1 = mIconBigImg.getDrawable() == null;
						   mIconBigImg.setImageBitmap(mBmpBlurBigIcon);
						   ZoomImgTouchListener mZoomImgTouchListener_1=new ZoomImgTouchListener((float) mBmpBlurBigIcon.getHeight()/mBmpBlurBigIcon.getWidth(),mIconBigImg,
								   (ViewGroup.MarginLayoutParams) mIconBigImg.getLayoutParams(),imgVwMT,0,screenWidth,screenWidth,screenWidth,mActivity);
						   mZoomImgTouchListener_1.setClickListener(new MyTouchClickListener());
						   mView.setOnTouchListener(mZoomImgTouchListener_1);
						   //如果当前没有显示图标
						   if(imgAnim_1)
						   {
							   ObjectAnimator objectAnimator=ObjectAnimator.ofInt(mIconBigImg.getDrawable(), "alpha", 0,255);
							   objectAnimator.setDuration(222);
							   objectAnimator.start();
						   }
					   }
					   break;
				   default:
				       break;
				}
			}
		} 
		catch (Exception e)
		{
			
		}
	}
	
	/**
	 * A long press sends 5 to myHandler. A tap or a downward slide both send 6.
	 */
	private class MyTouchClickListener implements ZoomImgTouchListener.TouchClickListener
	{
		@Override
		public void longClick()
		{
			myHandler.sendEmptyMessage(5);
		}

		@Override
		public void click(float scaleRate,float offsetX,float offsetY)
		{
			myHandler.sendEmptyMessage(6);
		}

		@Override
		public void downSlide(float offsetX,float offsetY)
		{
			myHandler.sendEmptyMessage(6);
		}
	}
		
	private void showBigIcon()
	{
		// subviewFlag 4 is set below while the overlay is up. This check stops a second overlay
		// from opening.
		if(mActivity.subviewFlag!=4)
		{
			showBigIcon=true;
			//初始化一个view，用于容纳大图标
			RelativeLayout mView = new RelativeLayout(mActivity);
			mView.setClickable(true);
			RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
			mView.setLayoutParams(params1);
			
			mView.setBackgroundColor(Color.parseColor("#E8E8E8"));
			//bigIconImgVw容器以及图标
			int imgVwMT=(int) (screenWidth*0.488f);
			bigIconImgVw = new ImageView(mActivity);
			RelativeLayout.LayoutParams bigIconImgVwParams=new RelativeLayout.LayoutParams(screenWidth,screenWidth);
			bigIconImgVwParams.setMargins(0,imgVwMT, 0, 0);
			bigIconImgVw.setLayoutParams(bigIconImgVwParams);
			bigIconImgVw.setScaleType(ImageView.ScaleType.FIT_CENTER);
			bigIconImgVw.setClickable(false);
			bigIconImgVw.setBackgroundColor(Color.TRANSPARENT);
			
			Bundle b=MyImageInfoHelper.getMyUserInfoFromLocal(mActivity, phoneStr, phoneStr);
			final String iconUrl=b.getString("iconUrl");
			final String iconName=b.getString("iconName");
					
			mView.addView(bigIconImgVw);

			if((mMainLayout!=null)&&(mSubLayout!=null))
			{
				// Nothing is added while the fade runs, but showBigIcon has already been set.
				if(!animLock)
				{
					mActivity.subviewFlag=4;

					mSubLayout.addView(mView);

					if(mBmpBigIcon==null)
					{
						// The big icon is stored locally under iconName with "l" appended. It is
						// loaded only once and kept in mBmpBigIcon.
						mBmpBigIcon=HandleLocalBitmap.getLocalIconBmp(mActivity, iconName+"l", screenWidth);
					}
					if(mBmpBigIcon!=null)
					{
						bigIconImgVw.setImageBitmap(mBmpBigIcon);
						bigIconImgVw.startAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.big_icon_show));
						ZoomImgTouchListener mZoomImgTouchListener=new ZoomImgTouchListener((float) mBmpBigIcon.getHeight()/mBmpBigIcon.getWidth(),bigIconImgVw,
								(ViewGroup.MarginLayoutParams) bigIconImgVw.getLayoutParams(),imgVwMT,0,screenWidth,screenWidth,screenWidth,mActivity);
						mZoomImgTouchListener.setClickListener(new MyTouchClickListener());
						mView.setOnTouchListener(mZoomImgTouchListener);
					}
					else
					{
						// With no full icon, the blurred one, if any, is shown at once. The loader
						// thread then posts the real one through MyBigIconHandler.
						if(mBmpBlurBigIcon!=null)
						{
							bigIconImgVw.setImageBitmap(mBmpBlurBigIcon);
							bigIconImgVw.startAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.big_icon_show));
							ZoomImgTouchListener mZoomImgTouchListener=new ZoomImgTouchListener((float) mBmpBlurBigIcon.getHeight()/mBmpBlurBigIcon.getWidth(),bigIconImgVw,
									(ViewGroup.MarginLayoutParams) bigIconImgVw.getLayoutParams(),imgVwMT,0,screenWidth,screenWidth,screenWidth,mActivity);
							mZoomImgTouchListener.setClickListener(new MyTouchClickListener());
							mView.setOnTouchListener(mZoomImgTouchListener);
						}
						
						MyBigIconHandler bigIconHandler=new MyBigIconHandler(bigIconImgVw,mView,imgVwMT,this);
             			new Thread(new ShowBigIconRunnable(bigIconHandler,iconName,iconUrl)).start();
					}
					
					//背景色动画
					ObjectAnimator objectAnimator=ObjectAnimator.ofInt(mView.getBackground(), "Color",Color.parseColor("#00E8E8E8"), Color.parseColor("#E8E8E8"));
					objectAnimator.addListener(new ShowBigIconAnimatorListener());
					objectAnimator.setDuration(222);
					objectAnimator.setEvaluator(new ArgbEvaluator());
					objectAnimator.start();
					
					mSubLayout.setVisibility(View.VISIBLE);
				}
			}
		}
	}
}
