/*
 * Shows web pages inside a full-screen in-app dialog and gates navigation on a server-side URL
 * check. showDialog starts worker threads, and checkUrl posts the server reply to MyHandler;
 * handleWebCheckResult then either opens the page through enterWeb, which chooses a file preview
 * or showWebDialog, or shows a hint sheet that may offer a continue button. Inside the page,
 * shouldOverrideUrlLoading lets a link load directly only when its top domain is already in
 * checkedDomainSet. Otherwise it cancels the load, and LoadWebViewwMyHandler loads the link later
 * once the server reply allows it. Back navigation, full-screen video, a page options sheet, image
 * long-press actions and file downloads are handled here too, with network work on plain threads
 * and UI work sent back through handlers that hold this object only through a WeakReference.
 */
package com.community.dialog;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.community.chat.ProcessImgDialog;
import com.community.chat.ShareChatListSemiDialog;
import com.community.other.GetDataFromServer;
import com.community.other.HandleLocalBitmap;
import com.pelnoren.subtitle.Save2Local;
import com.my.other.HttpUtil;
import com.my.other.MyAppSecurityUtil;
import com.my.other.MyFileUtil;
import com.my.other.MyNetWorkUtil;
import com.my.other.MyProgressDialog;
import com.my.other.MyToastUtil;
import com.my.other.MyVwTouchListener;
import com.my.other.PermissionsUtil;
import com.my.other.PressedButtonUtil;
import com.my.other.StringUtil;
import com.my.other.VibratorUtil;
import com.my.other.ViewAnimUtil;
import com.my.other.WebHelper;
import com.melvitro.memory.CommunityActivity;
import com.melvitro.memory.MyApplication;
import com.melvitro.memory.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONObject;
import com.my.other.MyParamsUtil;

/**
 * One instance drives one browser dialog at a time: mDialog, webView, the title views and the
 * video state are single fields, so calling showWebDialog again on the same instance replaces
 * them.
 */
public class MyWebDialog 
{
	/**
	 * Source of screen metrics, the user phone, the window and every Context used here.
	 */
	private CommunityActivity mActivity;
	/**
	 * Created in the constructor; worker threads send it the MSG_ codes below so that toasts,
	 * progress and dialogs are driven from its looper.
	 */
	private MyHandler myHandler=null;
	
	/**
	 * Message codes read by handleMy. MSG_SHOW_WEB_HINT carries a Bundle with "urlContent" and the
	 * raw server "result", MSG_EDIT_IMG carries a Bitmap, and MSG_TOAST carries any object, which
	 * is shown through String.valueOf.
	 */
	private final int MSG_SHOW_PROGRESS=11;
	private final int MSG_CLOSE_PROGRESS=12;
	private final int MSG_TOAST=1;
	private final int MSG_EDIT_IMG=2;
	private final int MSG_SHOW_WEB_HINT=3;
	
	
	/**
	 * Set by showDialog from StringUtil.getHttpUrl. showWebDialog loads this value first and also
	 * uses it as the key for saved float-window state.
	 */
	private String originalWebUrl="";
	private boolean fromFloatWindow=false;
	
	/**
	 * Pixel sizes derived from screenWidth. mBackPadding, mImgBtnBackW and mImgBtnCttPdL stay zero
	 * until showWebDialog sets them.
	 */
	private int screenWidth;
	private int titleMarginTop,titleH,navigationBarH,mBackPadding,mImgBtnBackW,mImgBtnCttPdL;
	private RelativeLayout mainLyt,webViewParent;
	private RelativeLayout innerTitleLyt;
	/**
	 * refreshFlag is the loading indicator in the title. bottomBtn1 goes back and bottomBtn2 goes
	 * forward; refreshForwardAndBackBtn dims each one when it has nothing to do.
	 */
	private ImageView refreshFlag,bottomBtn1,bottomBtn2;
	/**
	 * Sent with a MyAppSecurityUtil key on every server check and used to key the user's
	 * float-window entries in WebHelper.
	 */
	private String myPhone=""; 
	private float optionTxtSize;
	private float titleTxtSize,subTitleTxtSize;
	private WebView webView;
	/**
	 * Shared by the download and image threads. They never touch it directly and instead send
	 * MSG_SHOW_PROGRESS and MSG_CLOSE_PROGRESS.
	 */
	private MyProgressDialog mMyProgressDialog;

	
	/**
	 * Toast text used when a download is larger than the size limit or has a type that
	 * MyFileUtil.checkDownloadFileType rejects.
	 */
	private String clickBrowserHint="请点击右上方在浏览器打开";
	/**
	 * Alphas used for the bottom buttons: 1.0 when the action is possible, 0.3 when it is not.
	 */
	private final float enableAlpha=1.0f;
	private final float disableAlpha=0.3f;
	/**
	 * Scroll offset to restore on the first finished page, taken from saved float-window state or
	 * setEnterScrollY. onMyPageFinished resets both to zero after one use.
	 */
	private int enterScrollX=0;
	private int enterScrollY=0;
	
	/**
	 * Full-screen video state filled by MyWebChromeClient. A non-null mCustomView means a video
	 * view is shown inside mVideoLayout, and every back action closes it before it touches page
	 * history.
	 */
	private WebChromeClient.CustomViewCallback mCustomViewCallback = null;
	private FrameLayout mVideoLayout;
	private View mCustomView = null;
	/**
	 * Page scroll saved when a video goes full screen and restored by hideVideoCustomView.
	 */
	private int scrollX=0,scrollY=0;
	private TextView titleTxt,subTitleTxt;
	/**
	 * The full-screen browser dialog. hideDialog dismisses it and sets it to null, so repeated
	 * close requests do nothing.
	 */
	private Dialog mDialog;
	
	/**
	 * Optional callback that MyDismissListener runs when the browser dialog is dismissed, before
	 * the WebView is destroyed.
	 */
	private AboutAppDialog.MySubViewDialogDismissListener mDismissListener=null;
	
	
	/**
	 * Copies screen metrics from the activity and derives the sizes. Text sizes follow
	 * MyApplication.appTxtSize: 1, 2 and 3 pick rising fractions of the width, and any other value
	 * picks the largest. For example, screenWidth 1080 with appTxtSize 2 gives titleH 183 (1080 ×
	 * 0.17 = 183.6, truncated), optionTxtSize 37.8 px and titleTxtSize 39.96 px.
	 */
	public MyWebDialog(CommunityActivity activity)
	{
		mActivity=activity;
		screenWidth=mActivity.screenWidth;
		titleMarginTop=mActivity.titleMarginTop;
		titleH=(int)(screenWidth*0.17f);
		navigationBarH=mActivity.navigationBarH; 
		myPhone=mActivity.mUserPhone;
		optionTxtSize=MyApplication.appTxtSize==1 ? screenWidth*0.033f : MyApplication.appTxtSize==2 ? screenWidth*0.035f : MyApplication.appTxtSize==3 ? screenWidth*0.037f : screenWidth*0.04f;
		titleTxtSize=MyApplication.appTxtSize==1 ? screenWidth*0.034f : MyApplication.appTxtSize==2 ? screenWidth*0.037f : MyApplication.appTxtSize==3 ? screenWidth*0.039f : screenWidth*0.042f;
		subTitleTxtSize=MyApplication.appTxtSize==1 ? screenWidth*0.03f : MyApplication.appTxtSize==2 ? screenWidth*0.033f : MyApplication.appTxtSize==3 ? screenWidth*0.035f : screenWidth*0.039f;
		mMyProgressDialog=new MyProgressDialog(mActivity,screenWidth);
		// The handler is built here, so it binds to the looper of the thread that constructs this
		// object; messages from worker threads run on that looper.
		this.myHandler=new MyHandler(this);
	}
	
	
	
	/**
	 * Top domains that have been cleared: added by showDialog before the check, by loadWebView
	 * when the server allows a link, and by MyLoadUrlClick when the user continues anyway.
	 * shouldOverrideUrlLoading lets links to these domains load with no new check. The worker
	 * threads started here never read or write this set.
	 */
	private Set<String> checkedDomainSet=new HashSet<String>();
	
	
	
	/**
	 * Handles the server reply for a link that shouldOverrideUrlLoading cancelled. Any status
	 * other than "3300", or any parse error, drops the link with nothing shown. available 1 loads
	 * the link and records its top domain. Any other value opens showHintDialog, where the
	 * continue button (offered only for 0) loads the link through MyLoadUrlClick.
	 */
	private void loadWebView(WebView mWebView,Message msg)
	{
		try
		{
			Bundle bundle=(Bundle)msg.obj;
			
			String content=bundle.getString("urlContent");
			String result=bundle.getString("result");
			
			// The reply must be a JSON object whose "checkWebAvailable" object holds status,
			// available and desc. A missing key throws, and the catch turns that into no action.
			JSONObject mJSONObjectAll=new JSONObject(result);
			JSONObject mJSONObject=(JSONObject)mJSONObjectAll.get("checkWebAvailable");
			String status=mJSONObject.getString("status");
			if("3300".equals(status))
			{
				int available=mJSONObject.getInt("available");
				
				if(available==1)
				{
					mWebView.loadUrl(content);
					
					// Recording the top domain here lets later links in the same domain load
					// without asking the server again.
					String td=HttpUtil.getTopDomainByUrl(content);
					if(!td.isEmpty())
					{
						checkedDomainSet.add(td);
					}
				}else
				{
					String desc=mJSONObject.getString("desc");
					
					MyClick myConfirmClick=new MyLoadUrlClick(mWebView,content);
					
					showHintDialog(mActivity,content,desc,available,myConfirmClick); 
				}
			}
		}catch(Exception e){}
	}
	
	
	
	/**
	 * One handler is created for each cancelled link, and it holds the WebView that asked so the
	 * reply loads into that view. It is constructed inside a WebView callback, so loadWebView runs
	 * on that thread's looper. If the MyWebDialog has already been collected, the reply is
	 * dropped.
	 */
	private static class LoadWebViewwMyHandler extends Handler
	{
		private WeakReference<MyWebDialog> reference;  
		private WebView mWebView;
		
		LoadWebViewwMyHandler(MyWebDialog dialog,WebView mWebView) 
		{  
			reference=new WeakReference<MyWebDialog>(dialog);
			this.mWebView=mWebView;
		}
		
		@Override
		public void handleMessage(Message msg)
		{
			// msg.what is not inspected: checkOverrideUrl leaves it at 0, and every message is
			// treated as a check reply.
			super.handleMessage(msg);
			
			try
			{
				MyWebDialog mMyWebDialog=reference.get();
				if(mMyWebDialog!=null) mMyWebDialog.loadWebView(mWebView,msg);
				
			}catch(Exception e){}
		}
	}
	
	
	/**
	 * Action run by the continue button of showHintDialog. MyLoadUrlClick loads a link into an
	 * existing WebView, and MyEnterWebClick opens a page from scratch.
	 */
	private interface MyClick
	{
		void confirm();
	}
	
	
	/**
	 * Used when the user continues past a hint for an in-page link. It loads the URL and adds its
	 * top domain to checkedDomainSet, so later links to that domain skip the server check.
	 */
	private class MyLoadUrlClick implements MyClick
	{
		WebView mWebView; String url;
		MyLoadUrlClick(WebView mWebView,String url){ this.mWebView=mWebView; this.url=url;}
		
		@Override
		public void confirm()
		{
			try
			{
				mWebView.loadUrl(url);
				String td=HttpUtil.getTopDomainByUrl(url);
				if(!td.isEmpty())
				{
					checkedDomainSet.add(td);
				}
			}catch(Exception e){}
		}
	}
	
	
	/**
	 * Holds the MyWebDialog only weakly, so pending or delayed messages do not keep it reachable.
	 * Once it has been collected, messages are ignored.
	 */
	private static class MyHandler extends Handler 
	{  
		private WeakReference<MyWebDialog> reference;  
		
		MyHandler(MyWebDialog dialog) 
		{  
			reference=new WeakReference<MyWebDialog>(dialog);
		}
		
		@Override
		public void handleMessage(Message msg) 
		{  
			super.handleMessage(msg);  
			
			try
			{
				MyWebDialog mMyWebDialog=reference.get();
				if(mMyWebDialog!=null) mMyWebDialog.handleMy(msg);
				
			}catch(Exception e){}
		}
	}
	
	
	/**
	 * Dispatches on msg.what and ignores codes it does not know. Worker threads send
	 * MSG_SHOW_PROGRESS before their work and MSG_CLOSE_PROGRESS in a finally block, so each
	 * progress display they start is followed by a close request.
	 */
	private void handleMy(Message msg)
	{
		switch(msg.what) 
		{          
			case MSG_TOAST:
			{          
				MyToastUtil.showToast(mActivity,String.valueOf(msg.obj),screenWidth);
				
			};break;
			
			case MSG_SHOW_PROGRESS:
			{
				// The progress dialog is shown with a 60000 argument; what that value limits is
				// decided inside MyProgressDialog.
				mMyProgressDialog.showProgress(60000);
				
			};break;
			
			case MSG_CLOSE_PROGRESS:
			{
				mMyProgressDialog.closeProgressWithMinInterval();
				
			};break;
			
			case MSG_EDIT_IMG:
			{
				Bitmap mBmp=(Bitmap)msg.obj;
				showProcessImgDialog(mBmp);
				
			};break;
			
			case MSG_SHOW_WEB_HINT:
			{
				Bundle bundle=(Bundle)msg.obj;
				handleWebCheckResult(bundle);
				
			};break; 
		}
	}
	
	
	
	/**
	 * Same reply format as loadWebView, but for the page passed to showDialog. available 1 opens
	 * it through enterWeb; other values show the hint sheet, whose continue button calls enterWeb
	 * through MyEnterWebClick. Nothing is added to checkedDomainSet here, because showDialog
	 * already added the top domain before the check started.
	 */
	private void handleWebCheckResult(Bundle bundle)
	{
		try
		{
			String content=bundle.getString("urlContent");
			String result=bundle.getString("result");
			
			JSONObject mJSONObjectAll=new JSONObject(result);
			JSONObject mJSONObject=(JSONObject)mJSONObjectAll.get("checkWebAvailable");
			String status=mJSONObject.getString("status");
			if("3300".equals(status))
			{
				int available=mJSONObject.getInt("available");
				
				if(available==1)
				{
					enterWeb(content);
					
				}else
				{
					String desc=mJSONObject.getString("desc");
					
					MyClick myConfirmClick=new MyEnterWebClick(content);
					
					showHintDialog(mActivity,content,desc,available,myConfirmClick); 
				}
			}
		}catch(Exception e){}
	}
	
	
	
	/**
	 * Builds a bottom sheet from dialog_show_options containing an icon, the server's desc text
	 * and, only when available is 0, a continue button. The parameter mActivity and the locals
	 * screenWidth and navigationBarH shadow the fields of the same names, so the sheet is sized
	 * from the activity that is passed in.
	 */
	private void showHintDialog(CommunityActivity mActivity,String content,String desc,int available,MyClick myConfirmClickListener)
	{
		try
    	{
			View mView=LayoutInflater.from(mActivity).inflate(R.layout.dialog_show_options,null,true);
			mView.setBackgroundResource(R.drawable.dialog_bg20);
			
			int screenWidth=mActivity.screenWidth;
	    	int navigationBarH=mActivity.navigationBarH;
	    	
			int iconL=(int)(screenWidth*0.07f);
			int containerMT=(int)(screenWidth*0.1f);
			int containerMB=(int)(screenWidth*0.166f);
			
			LinearLayout container=(LinearLayout)mView.findViewById(R.id.dialog_show_options_container);
			MarginLayoutParams containerParams=(MarginLayoutParams)container.getLayoutParams();
	    	containerParams.setMargins(0, containerMT, 0, containerMB);
	    	container.setLayoutParams(containerParams);
			
	    	Dialog mDialog=new Dialog(mActivity, R.style.bottom_dialog);
	    	
	    	// Sizes follow appTxtSize like the constructor, but with larger fractions. For
	    	// example, screenWidth 1080 with appTxtSize 3 gives 43.2 px message text and 45.36 px
	    	// button text.
	    	float optionTxtSize=MyApplication.appTxtSize==1 ? screenWidth*0.035f : MyApplication.appTxtSize==2 ? screenWidth*0.038f : MyApplication.appTxtSize==3 ? screenWidth*0.04f : screenWidth*0.045f;
	    	float btnTxtSize=MyApplication.appTxtSize==1 ? screenWidth*0.037f : MyApplication.appTxtSize==2 ? screenWidth*0.04f : MyApplication.appTxtSize==3 ? screenWidth*0.042f : screenWidth*0.05f;
	    	
	    	int pH=(int)(screenWidth*0.05f);
			int pW=(int)(screenWidth*0.18f);
	    	
	    	ImageView icon=new ImageView(mActivity);
			LinearLayout.LayoutParams iconParams=new LinearLayout.LayoutParams(iconL,iconL);
			iconParams.gravity=Gravity.CENTER_HORIZONTAL;
			iconParams.topMargin=(int)(screenWidth*0.06f);
			icon.setLayoutParams(iconParams);
			icon.setImageResource(R.drawable.city_msg_remind);
			icon.setAlpha(0.8f);
			container.addView(icon);
			
			TextView textView=new TextView(mActivity);
			textView.setTextColor(0xff111111);
			// The wide side padding (18% of the width, 194 px at 1080) keeps the multi-line desc
			// text in a narrow centered column.
			textView.setPadding(pW, (int)(screenWidth*0.06f), pW, pH);
			textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, optionTxtSize);
			textView.setGravity(Gravity.CENTER);
			LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
			params.gravity=Gravity.CENTER_HORIZONTAL;
			textView.setLayoutParams(params);
			textView.setSingleLine(false); 
			textView.setGravity(Gravity.CENTER_HORIZONTAL);
			textView.setLineSpacing(screenWidth*0.022f, 1f);
			
			textView.setAlpha(0.8f);  
			textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			textView.setText(desc); container.addView(textView); 
			
			// Any value other than 0 shows the message with no button, so the page cannot be
			// opened from this sheet.
			if(available==0)
			{
				int btnPW=(int)(screenWidth*0.1f);
				int btnPH=(int)(screenWidth*0.04f);
				
				TextView textView1=new TextView(mActivity);
				textView1.setTextColor(0xffda5442);
				textView1.setPadding(btnPW,btnPH,btnPW,btnPH);
				textView1.setTextSize(TypedValue.COMPLEX_UNIT_PX,btnTxtSize);
				textView1.setGravity(Gravity.CENTER);
				LinearLayout.LayoutParams params1=new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
				params1.gravity=Gravity.CENTER_HORIZONTAL; 
				params1.setMargins(0, (int)(screenWidth*0.01f), 0, 0);
				textView1.setLayoutParams(params1);
				textView1.setSingleLine(true);
				textView1.setGravity(Gravity.CENTER_HORIZONTAL);
				textView1.setAlpha(0.8f);
				textView1.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
				textView1.setText("继续访问");
				
				// MyConfirmClickListener dismisses this sheet before running the MyClick action it
				// wraps.
				textView1.setOnClickListener(new MyConfirmClickListener(mDialog,myConfirmClickListener));
				textView1.setBackgroundResource(R.drawable.white_ellipse_bg5);
				container.addView(textView1);  
			}
			
			mDialog.setContentView(mView);
			mDialog.setCanceledOnTouchOutside(true);
			mDialog.setCancelable(true);
			mDialog.show();
			
			// After show(), the sheet window is stretched to the full screen width and anchored to
			// the bottom of the screen.
			Window w=mDialog.getWindow();
			WindowManager.LayoutParams lp=w.getAttributes();
			lp.width=(int)(screenWidth*1.0f);
			lp.gravity=Gravity.BOTTOM;
			w.setAttributes(lp);
			
			// On Lollipop and later the sheet is laid out behind translucent status and navigation
			// bars. navigationBarH is therefore added to the container's bottom margin so the last
			// row stays above the navigation bar.
			if(android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.LOLLIPOP) 
	    	{
	    		try
	    		{
	    			w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);//取消设置透明状态栏,使 ContentView 内容不再覆盖状态栏
	    	        w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);//需要设置这个 flag 才能设置状态栏
	    	        w.setStatusBarColor(Color.TRANSPARENT);//设置透明状态栏,这样才能让 ContentView 向上
		    	    w.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE|View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN|View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);//设置布局全屏显示（including status bar），状态栏使用深色图标
	    	        w.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);//透明导航栏
	    	    	containerParams.setMargins(0, containerMT, 0, containerMB+navigationBarH);
					container.setLayoutParams(containerParams);
	    		}catch(Exception e){}
	    	}
			
			w.setWindowAnimations(R.style.dialogWindowAnim3);
			
			MyVwTouchListener mDownDismissTouchListener=new MyVwTouchListener(mDialog,screenWidth);
			mView.setClickable(true);
			mView.setOnTouchListener(mDownDismissTouchListener);
    	}catch(Exception e){}
	}
	
	
	/**
	 * Sets its dialog reference to null after dismissing it, so a second click skips the dismiss
	 * but still runs the action. Exceptions thrown by the action are swallowed.
	 */
	private class MyConfirmClickListener implements View.OnClickListener
	{
		Dialog mDialog; MyClick myClick;
		
		MyConfirmClickListener(Dialog mDialog,MyClick myClick){ this.mDialog=mDialog; this.myClick=myClick;}
		
		@Override
		public void onClick(View v)
		{
			try
			{
				if(mDialog!=null)
				{
					mDialog.dismiss(); mDialog=null;
				}
				
				myClick.confirm();
				
			}catch(Exception e){}
		}
	}
	
	
	/**
	 * Continue action for the page passed to showDialog; it goes through enterWeb again, so a file
	 * link still ends up in the file preview.
	 */
	private class MyEnterWebClick implements MyClick
	{
		String url;
		
		MyEnterWebClick(String url){ this.url=url;}

		@Override
		public void confirm()
		{
			enterWeb(url); 
		}
	}
	
	
	private void enterWeb(String content)   
	{
		try
		{
			String fileType=MyFileUtil.getFileExtension(content);
			String fileName="";
			
			boolean showFile=false;
			
			if(!fileType.isEmpty() && MyFileUtil.checkFileType(fileType) && content.contains("/"))
			{
				String[] splitedStr=content.split("/");
				// split drops trailing empty strings, so a URL ending in "/" yields its previous
				// segment as the last element.
				if(splitedStr.length>1)
				{
					fileName=splitedStr[splitedStr.length-1];
					if(!fileName.contains("?") && !fileName.contains("=") && !fileName.isEmpty())
					{
						showFile=true;
					}
				}
			}
			
			if(showFile)
			{
				FilePreviewDialog mFilePreviewDialog=new FilePreviewDialog(mActivity);
				mFilePreviewDialog.showDialog(fileName,content,fileType);
				
			}else
			{
				showWebDialog(content);
			}
		}catch(Exception e){}
	}
	
	
	
	/**
	 * Runs on a worker thread from CheckUrlRunnable. Sends the URL, encoded as UTF-8, with the
	 * phone, its MyAppSecurityUtil key and flag 1 to the server's check endpoint. A non-empty
	 * reply is posted to MyHandler as MSG_SHOW_WEB_HINT; an empty reply or any exception ends the
	 * flow with nothing shown to the user.
	 */
	private void checkUrl(String urlContent)
	{
		try
		{
        	String strUrl="https://app.example/memory/check_web_url?phone="+myPhone+"&security="+MyAppSecurityUtil.createSecurityKey(myPhone)+"&web="+URLEncoder.encode(urlContent, "UTF-8")+"&flag="+1;
            String result=GetDataFromServer.getAesStringFromServer(strUrl);
            if(result.length()>0)
    		{
            	Bundle bundle=new Bundle();
    			bundle.putString("urlContent",urlContent);
    			bundle.putString("result",result);
    			Message msg=new Message(); msg.what=MSG_SHOW_WEB_HINT; msg.obj=bundle;
    			myHandler.sendMessage(msg);
    		}
		}catch(Exception e){}
	}
	
	
	/**
	 * Runs on a worker thread and reports each top domain at most once per instance. The
	 * synchronized check-and-add means that, among concurrent threads for the same domain, only
	 * the first continues. That thread pings the full URL and, only if the ping succeeds, sends
	 * the bare domain with flag 2. The reply is ignored.
	 */
	private void checkAvailableUrl(String urlContent)
	{
		try
		{
			String urlDomain=HttpUtil.getUrlDomain(urlContent);
			String urlTopDomain=HttpUtil.getTopDomain(urlDomain);
			
			boolean isNewDomain;
			synchronized(checkedAvailableDomainSet)
			{
				// An empty top domain is never stored or reported. A domain is stored before the
				// ping, so a failed ping still marks it as handled.
				isNewDomain=!urlTopDomain.isEmpty() && !checkedAvailableDomainSet.contains(urlTopDomain);
				if(isNewDomain) checkedAvailableDomainSet.add(urlTopDomain);
			}
			
			if(isNewDomain)
			{
				
				if(HttpUtil.isPingSuccess(urlContent))
				{
					String strUrl="https://app.example/memory/check_web_url?phone="+myPhone+"&security="+MyAppSecurityUtil.createSecurityKey(myPhone)+"&web="+URLEncoder.encode(urlDomain, "UTF-8")+"&flag="+2;
		            GetDataFromServer.getAesStringFromServer(strUrl);
				}
			}
		}catch(Exception e){}
	}
	
	
	/**
	 * Worker for checkAvailableUrl. The dialog is held weakly, so the work is skipped if the
	 * dialog has been collected before the thread runs.
	 */
	private static class CheckAvailableUrlRunnable implements Runnable
	{
		private WeakReference<MyWebDialog> reference;
		private String urlContent;
		
		CheckAvailableUrlRunnable(String urlContent,MyWebDialog mMyWebDialog)
		{
			reference=new WeakReference<MyWebDialog>(mMyWebDialog);
			this.urlContent=urlContent;
		}
		
		public void run()
		{
			try
			{
				MyWebDialog mMyWebDialog=reference.get();
				if(mMyWebDialog!=null)
				{
					mMyWebDialog.checkAvailableUrl(urlContent);
				}
			}catch(Exception e){}
		}
	}
	
	
	
	/**
	 * Worker for checkUrl, started by showDialog. It holds the dialog weakly, like the other
	 * runnables here.
	 */
	private static class CheckUrlRunnable implements Runnable
	{
		private WeakReference<MyWebDialog> reference;
		private String urlContent;
		
		CheckUrlRunnable(String urlContent,MyWebDialog mMyWebDialog)
		{
			reference=new WeakReference<MyWebDialog>(mMyWebDialog);
			this.urlContent=urlContent;
		}
		
		public void run()
		{
			try
			{
				MyWebDialog mMyWebDialog=reference.get();
				if(mMyWebDialog!=null)
				{
					mMyWebDialog.checkUrl(urlContent);
				}
			}catch(Exception e){}
		}
	}
	
	
	/**
	 * Same request as checkUrl, but the reply goes to the per-link LoadWebViewwMyHandler rather
	 * than MyHandler, with what left at its default of 0.
	 */
	private void checkOverrideUrl(String urlContent,LoadWebViewwMyHandler handler)
	{
		try
		{
        	String strUrl="https://app.example/memory/check_web_url?phone="+myPhone+"&security="+MyAppSecurityUtil.createSecurityKey(myPhone)+"&web="+URLEncoder.encode(urlContent, "UTF-8")+"&flag="+1;
            String result=GetDataFromServer.getAesStringFromServer(strUrl);
            if(result.length()>0)
    		{
            	Bundle bundle=new Bundle();
    			bundle.putString("urlContent",urlContent);
    			bundle.putString("result",result);
    			Message msg=new Message(); msg.obj=bundle;
    			handler.sendMessage(msg);
    		}
		}catch(Exception e){}
	}
	
	
	/**
	 * Worker for checkOverrideUrl. It carries the per-link handler so the reply loads into the
	 * WebView that requested it.
	 */
	private static class CheckOverrideUrlRunnable implements Runnable
	{
		private WeakReference<MyWebDialog> reference;
		private String urlContent; private LoadWebViewwMyHandler handler;
		
		CheckOverrideUrlRunnable(String urlContent,MyWebDialog mMyWebDialog,LoadWebViewwMyHandler handler)
		{
			reference=new WeakReference<MyWebDialog>(mMyWebDialog);
			this.urlContent=urlContent; this.handler=handler;
		}
		
		public void run()
		{
			try
			{
				MyWebDialog mMyWebDialog=reference.get();
				if(mMyWebDialog!=null)
				{
					mMyWebDialog.checkOverrideUrl(urlContent,handler);
				}
			}catch(Exception e){}
		}
	}
	
	
	/**
	 * Runs on every dismissal of the browser dialog: close button, back key or a touch outside. If
	 * the current page is in the user's float-window list, its entry is written again from the
	 * live WebView. The listener is notified next, and webView.destroy() must stay last because
	 * the float-window step still reads the WebView.
	 */
	private class MyDismissListener implements DialogInterface.OnDismissListener
	{
		@Override
		public void onDismiss(DialogInterface dialog)
		{
			try
			{
				String webUrl=webView.getUrl();
				
				if(WebHelper.checkFloatWindowWeb(mActivity,myPhone,webUrl))
				{
					WebHelper.addFloatWindowWeb(mActivity,myPhone,webView);
				}
				
				if(mDismissListener!=null)
				{
					mDismissListener.onDismiss();
				}
				
				// Hides the title icons of innerTitleLyt through ViewAnimUtil before the WebView
				// is destroyed.
				ViewAnimUtil.mainHideTitleIcon(innerTitleLyt);
				webView.destroy();
				
			}catch(Exception e){}
		}
	}
	
	
	
	/**
	 * Public entry point. Without network it shows only a toast. With network it starts the
	 * availability report and the check on separate threads; the page opens later, when checkUrl's
	 * reply reaches MyHandler. An empty top domain shows a toast and skips the check, although the
	 * availability report thread has already started.
	 */
	public void showDialog(String url)
	{
		try
		{
			// Result of StringUtil.getHttpUrl. The check, the float-window lookup and the first
			// loadUrl all use this converted form, while the top domain below is taken from the
			// raw url argument.
			originalWebUrl=StringUtil.getHttpUrl(url); 
			
			if(MyNetWorkUtil.isNetworkAvailable(mActivity))
			{
				new Thread(new CheckAvailableUrlRunnable(originalWebUrl,this)).start();
				
				String topDomain=HttpUtil.getTopDomainByUrl(url);
				if(!topDomain.isEmpty())
				{
					// Added before the server replies, so links within the same top domain load
					// directly once the page is open.
					checkedDomainSet.add(topDomain);
					new Thread(new CheckUrlRunnable(originalWebUrl,this)).start();
				}else
				{
					MyToastUtil.showToast(mActivity,"无法访问",mActivity.screenWidth);
				}
			}else
			{
				MyToastUtil.showToast(mActivity,mActivity.getString(R.string.network_unusable),mActivity.screenWidth);
			}
		}catch(Exception e){}
	}
	
	
	/**
	 * Builds and shows the full-screen browser. While MyApplication.isShowingDialog is set, the
	 * method returns at once; otherwise it sets the flag. SetShowDialogFlagTimeTask is scheduled
	 * 333 ms later outside the try, so it is scheduled even when building the dialog throws.
	 */
	private void showWebDialog(String url)
	{
		if(MyApplication.isShowingDialog) return;
    	MyApplication.isShowingDialog=true;
		
    	try
    	{
    		// A saved float-window entry for originalWebUrl supplies the scroll offset to restore.
    		// When an entry exists, its values replace any offset set through setEnterScrollY.
    		Bundle mBundle=WebHelper.getFloatWindowWebByUrl(mActivity,myPhone,originalWebUrl);
        	if(mBundle!=null)
        	{
        		enterScrollX=mBundle.getInt("webFloatWindowScrollXKey");
        		enterScrollY=mBundle.getInt("webFloatWindowScrollYKey");
        		fromFloatWindow=true;
        	}

        	mActivity.setNavigationBarColor(0xffe8e8e8);
			
	    	MyClickListener myClickListener=new MyClickListener();
	    	
	    	View mView=LayoutInflater.from(mActivity).inflate(R.layout.dialog_my_web_view,null,true);
			
	    	LinearLayout allLyt=(LinearLayout)mView.findViewById(R.id.dialog_my_web_all_lyt);
	    	
	    	RelativeLayout titleLyt=(RelativeLayout)mView.findViewById(R.id.dialog_my_web_title_lyt);
	    	MarginLayoutParams titleLytParams=(MarginLayoutParams)titleLyt.getLayoutParams();
	    	titleLytParams.height=titleH; titleLyt.setLayoutParams(titleLytParams);
	    	
	    	innerTitleLyt=(RelativeLayout)titleLyt.findViewById(R.id.dialog_my_web_title_inner_lyt);
	    	
	    	// Title sizes at screenWidth 1080: back padding 32 px, back and extra-info buttons 104
	    	// px wide (1080 × 0.097 = 104.76, truncated).
	    	mBackPadding=(int)(screenWidth*0.03f);
			mImgBtnBackW=(int)(screenWidth*0.097f);
	    	ImageButton mImgBtnBack=(ImageButton)innerTitleLyt.findViewById(R.id.dialog_my_web_title_back);
	    	MarginLayoutParams mImgBtnBackParams=(MarginLayoutParams)mImgBtnBack.getLayoutParams();
	    	mImgBtnBackParams.width=mImgBtnBackW;
	    	mImgBtnBack.setLayoutParams(mImgBtnBackParams);
			mImgBtnBack.setImageDrawable(PressedButtonUtil.pressedButtonDrawableC(R.drawable.close_web,mActivity));
	    	mImgBtnBack.setPadding(mBackPadding,0,mBackPadding/2,0); mImgBtnBack.setOnClickListener(myClickListener);
	    	
	    	mImgBtnCttPdL=(int)(screenWidth*0.018f);
	    	ImageButton extraInfoBtn=(ImageButton)innerTitleLyt.findViewById(R.id.dialog_my_web_title_extra_info);
	    	MarginLayoutParams extraInfoBtnParams=(MarginLayoutParams)extraInfoBtn.getLayoutParams();
	    	extraInfoBtnParams.width=mImgBtnBackW; extraInfoBtnParams.rightMargin=(int)(screenWidth*0.01f); 
	    	extraInfoBtn.setLayoutParams(extraInfoBtnParams);
	    	extraInfoBtn.setPadding(mImgBtnCttPdL,0,mBackPadding,0); 
	    	extraInfoBtn.setImageDrawable(PressedButtonUtil.pressedButtonDrawableC(R.drawable.community_subview_btn_title_content,mActivity));
	    	extraInfoBtn.setAlpha(0.8f);
	    	extraInfoBtn.setOnClickListener(myClickListener); 
	    	
	    	// The loading indicator is started here and hidden in onMyPageFinished; a reload from
	    	// the options sheet starts it again. showExtraDialog treats a visible indicator as a
	    	// page still loading.
	    	int titleRightButtonL=(int)(screenWidth*0.068f);
	    	refreshFlag=(ImageView)innerTitleLyt.findViewById(R.id.dialog_my_web_title_refresh);
	    	MarginLayoutParams refreshFlagParams=(MarginLayoutParams)refreshFlag.getLayoutParams();
	    	refreshFlagParams.width=titleRightButtonL; refreshFlagParams.height=titleRightButtonL;
	    	refreshFlagParams.setMargins(0, 0, (int)(screenWidth*0.13f), 0); refreshFlag.setLayoutParams(refreshFlagParams);
	    	ViewAnimUtil.startLoading(mActivity,refreshFlag);
	    	
	    	titleTxt=(TextView)innerTitleLyt.findViewById(R.id.dialog_my_web_title_txt); 
	    	titleTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX,titleTxtSize);
	    	titleTxt.setText("");
	    	titleTxt.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
	    	titleTxt.setMaxWidth((int)(screenWidth*0.6f)); titleTxt.setEllipsize(TextUtils.TruncateAt.END);
	    	
	    	subTitleTxt=(TextView)innerTitleLyt.findViewById(R.id.dialog_my_web_sub_title_txt);
	    	subTitleTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX,subTitleTxtSize);
	    	subTitleTxt.setMaxWidth((int)(screenWidth*0.65f)); subTitleTxt.setEllipsize(TextUtils.TruncateAt.END);
	    	subTitleTxt.setPadding(0, (int)(screenWidth*0.008f), 0, 0);
	    	
	    	mainLyt=(RelativeLayout)allLyt.findViewById(R.id.dialog_my_web_main_lyt);
	    	
			webViewParent=(RelativeLayout)mainLyt.findViewById(R.id.dialog_my_web_webview_parent);
			webView=(WebView)webViewParent.findViewById(R.id.dialog_my_web_webview);
			// The WebView stays invisible until the first onMyPageFinished, so the page is not
			// seen before the saved scroll offset is applied.
			webView.setVisibility(View.INVISIBLE);
			setWebView(webView);
			// All clients and listeners are attached before loadUrl, so the first load already
			// goes through MyWebViewClient and MyWebChromeClient.
			webView.setWebViewClient(new MyWebViewClient());
			webView.setOnLongClickListener(new WebViewLongListener());
			webView.setDownloadListener(new MyDownloadListener());
			webView.setWebChromeClient(new MyWebChromeClient());
			webView.loadUrl(originalWebUrl); 
			
			mVideoLayout=(FrameLayout)mView.findViewById(R.id.dialog_my_web_video);
	    	
	    	// The bottom bar is navigationBarH taller than its button row, so the buttons sit
	    	// above the navigation bar. At 1080 the button row is 145 px (145.8, truncated).
	    	int bottomLytH=(int)(screenWidth*0.135f);
			RelativeLayout bottomLyt=(RelativeLayout)mainLyt.findViewById(R.id.dialog_my_web_bottom_lyt);
			MarginLayoutParams bottomLytParams=(MarginLayoutParams)bottomLyt.getLayoutParams(); bottomLytParams.height=navigationBarH+bottomLytH;
	    	bottomLyt.setLayoutParams(bottomLytParams);
			LinearLayout bottomBtnsLyt=(LinearLayout)bottomLyt.findViewById(R.id.dialog_my_web_bottom_btns_lyt);
			MarginLayoutParams bottomBtnsLytParams=(MarginLayoutParams)bottomBtnsLyt.getLayoutParams(); bottomBtnsLytParams.height=bottomLytH;
			bottomBtnsLyt.setLayoutParams(bottomBtnsLytParams);
			
			int bottomBtnL=(int)(screenWidth*0.12f);
			int bottomBtnMW=(int)(screenWidth*0.05f);
			int bottomBtnGap=(int)(screenWidth*0.03f);
			int bottomBtnP=(int)(screenWidth*0.027f);
			bottomBtn1=(ImageView)bottomLyt.findViewById(R.id.dialog_my_web_bottom_btn1);
			bottomBtn2=(ImageView)bottomLyt.findViewById(R.id.dialog_my_web_bottom_btn2);
			
			MarginLayoutParams bottomBtn1Params=(MarginLayoutParams)bottomBtn1.getLayoutParams();
			bottomBtn1Params.width=bottomBtnL;
			bottomBtn1Params.height=bottomBtnL;
			bottomBtn1Params.setMargins(bottomBtnMW, 0, bottomBtnMW, 0);
			bottomBtn1.setLayoutParams(bottomBtn1Params);
			bottomBtn1.setPadding(bottomBtnP, bottomBtnP, bottomBtnP, bottomBtnP);
			
			MarginLayoutParams bottomBtn2Params=(MarginLayoutParams)bottomBtn2.getLayoutParams();
			bottomBtn2Params.width=bottomBtnL;
			bottomBtn2Params.height=bottomBtnL;
			bottomBtn2Params.setMargins(bottomBtnMW, 0, bottomBtnMW, 0);
			bottomBtn2.setLayoutParams(bottomBtn2Params);
			bottomBtn2.setPadding(bottomBtnP, bottomBtnP, bottomBtnP, bottomBtnP);
			
			bottomBtn1.setOnClickListener(myClickListener);
			bottomBtn2.setOnClickListener(myClickListener);
			// Called right after setup, when there is no history yet and no video, so both buttons
			// start dimmed.
			refreshForwardAndBackBtn();
	    	
			mDialog=new Dialog(mActivity,R.style.subview_dialog);
	    	mDialog.setContentView(mView);  
	    	mDialog.setCanceledOnTouchOutside(true);
	    	mDialog.setCancelable(true);
	    	// Dismissal and the back key are routed through MyDismissListener and
	    	// MyDialogKeyListener, so history, video and cleanup are handled on every way out.
	    	mDialog.setOnDismissListener(new MyDismissListener());
	    	mDialog.setOnKeyListener(new MyDialogKeyListener());
	    	mDialog.show();
	    	Window w=mDialog.getWindow();
			WindowManager.LayoutParams lp=w.getAttributes();
			lp.width=screenWidth; lp.height=WindowManager.LayoutParams.MATCH_PARENT;
			w.setAttributes(lp);
			
	    	try 
	    	{
	    		if(android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.LOLLIPOP) 
	        	{
	    			w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);//取消设置透明状态栏,使 ContentView 内容不再覆盖状态栏
	    	        w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);//需要设置这个 flag 才能设置状态栏
		    	    w.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE|View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN|View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);//设置布局全屏显示（including status bar），状态栏使用深色图标
	    	        w.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);//透明导航栏
	                w.setStatusBarColor(Color.TRANSPARENT);//设置透明状态栏,这样才能让 ContentView 向上
	                
	                // Because the layout extends under the status bar on Lollipop and later, the
	                // title bar grows by titleMarginTop and its inner layout is pushed down by the
	                // same amount.
	                titleLytParams.height=titleH+titleMarginTop; titleLyt.setLayoutParams(titleLytParams);
	                MarginLayoutParams innerTitleLytParams=(MarginLayoutParams)innerTitleLyt.getLayoutParams();
	        		innerTitleLytParams.topMargin=titleMarginTop; innerTitleLyt.setLayoutParams(innerTitleLytParams);
	    		}
			}catch(Exception e){}
	    	
			w.setWindowAnimations(R.style.dialogWindowAnim5);
			
			Animation mAnimRightIn=AnimationUtils.loadAnimation(mActivity,R.anim.subview_right_in);
	    	// The slide-in animation is applied to the content layout; the window animation set
	    	// just above is a separate animation.
	    	mAnimRightIn.setInterpolator(new DecelerateInterpolator(ViewAnimUtil.ANIM_FACTOR)); 
	    	allLyt.startAnimation(mAnimRightIn);
    	}catch(Exception e){}
    	
		MyApplication.SHOW_DIALOG_FLAG_TIMER.schedule(new MyApplication.SetShowDialogFlagTimeTask(), 333);
	}
	
	
	/**
	 * Shared by the title and bottom buttons, and each click vibrates first. The back button
	 * closes a full-screen video before it steps back in history, in the same order as
	 * MyDialogKeyListener.
	 */
	private class MyClickListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			try
			{
				//震动
				VibratorUtil mVibratorUtil=new VibratorUtil(mActivity);
				mVibratorUtil.startVibrator();
				
				switch(v.getId())
				{
	    			case R.id.dialog_my_web_title_back:
	    			{
	    				hideDialog();
	    				
	    			};break;
					
	    			case R.id.dialog_my_web_title_extra_info:
	    			{
	    				showExtraDialog();
	    				
	    			};break;
					
					case R.id.dialog_my_web_bottom_btn1:
					{
						if(mCustomView!=null) hideVideoCustomView();
						else if(webView.canGoBack()) webView.goBack();
						refreshForwardAndBackBtn();
						
					};break;
					
					// Forward does nothing when there is no forward history; the alpha refresh
					// still runs so the button state matches the WebView.
					case R.id.dialog_my_web_bottom_btn2:
					{
						if(webView.canGoForward()) webView.goForward();
						refreshForwardAndBackBtn();
						
					};break;
				}
				
			}catch(Exception e){}
		}
	}
	
	
	/**
	 * flag is the row index from showExtraDialog (0 to 5). The sheet is dismissed before the
	 * action, and every action reads the WebView's current URL at click time, not the URL that
	 * opened the dialog.
	 */
	private class ExtraItemClickListener implements View.OnClickListener
    {
    	Dialog mDialog; int flag;
    	ExtraItemClickListener(Dialog mDialog,int flag){this.mDialog=mDialog; this.flag=flag;}
    	
		@Override 
		public void onClick(View v)
		{
			try
			{
				if(mDialog!=null)
				{
					mDialog.dismiss(); mDialog=null;
				}
				
				switch(flag)
	        	{
					case 0:
					{
						String currentUrl=webView.getUrl(); 
						
						// Copies the current page URL to the system clipboard as plain text and
						// confirms with a toast.
						ClipboardManager cm=(ClipboardManager)(mActivity.getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE));
						ClipData mClipData=ClipData.newPlainText("Label",currentUrl);
						cm.setPrimaryClip(mClipData);
						
						MyToastUtil.showToast(mActivity,"复制成功",screenWidth);
						
					};break;
					
	        		case 1:
	        		{
	        			// Reloads the page and restarts the loading indicator, which
	        			// onMyPageFinished hides again.
	        			webView.reload();
						ViewAnimUtil.startLoading(mActivity,refreshFlag);
	        			
	        		};break;
	        		
	        		case 2: //举报该链接
					{
						String currentUrl=webView.getUrl(); 
						
						// Opens ReportDialog for the current URL with type argument 3.
						ReportDialog mReportDialog=new ReportDialog(mActivity,currentUrl,3);
						mReportDialog.showReportDialog();
						
					};break;
					
					case 3: //浏览器打开
					{
						String currentUrl=webView.getUrl(); 
						
						// Hands the current URL to whichever app handles ACTION_VIEW for it,
						// normally an external browser.
						Intent intent=new Intent("android.intent.action.VIEW",Uri.parse(currentUrl));
						mActivity.startActivity(intent);
						
					};break;
					
					case 4: //转发到聊天
					{
						String webTitle=webView.getTitle();
		    			String webUrl=webView.getUrl(); 
		    			
		    			// Sharing to chat needs both a title and a URL. ShareChatListSemiDialog
		    			// receives content type 17, the title as the image name, and the URL.
		    			if(!webTitle.isEmpty() && !webUrl.isEmpty())
		    			{
		    				ShareChatListSemiDialog mShareChatListSemiDialog=new ShareChatListSemiDialog(mActivity);
		    				
							mShareChatListSemiDialog.setContentType(17);
							mShareChatListSemiDialog.setImgName(webTitle);
							mShareChatListSemiDialog.setWebUrl(webUrl);
							mShareChatListSemiDialog.showDialog();
		    			}
					};break;
					
					case 5: //添加到浮窗或移除出浮窗
					{
						String webUrl=webView.getUrl(); 
						// Toggles the page's membership in the float-window list and then calls
						// setFloatWindowFlag so the activity can update its float-window state.
						if(WebHelper.checkFloatWindowWeb(mActivity,myPhone,webUrl))
						{
							WebHelper.deleteFloatWindowWeb(mActivity,myPhone,webUrl);
							MyToastUtil.showToast(mActivity,"成功移除出浮窗",screenWidth);
							
						}else
						{
							WebHelper.addFloatWindowWeb(mActivity,myPhone,webView);
							MyToastUtil.showToast(mActivity,"成功添加到浮窗",screenWidth);
						}
						
						mActivity.setFloatWindowFlag();
						 
					};break;
	        	}
				
			}catch(Exception e){}
		}
    }
	
	
	/**
	 * Builds the page options sheet with six rows in one loop. The row index is handed to
	 * ExtraItemClickListener, so row order and the listener's switch must stay aligned. Rows 4 and
	 * 5 are left out while the title or URL is empty or the loading indicator is visible.
	 */
	private void showExtraDialog()
	{
		try
    	{
			View mView=LayoutInflater.from(mActivity).inflate(R.layout.dialog_show_options,null,true);
			mView.setClickable(true);
	    	
			int containerMT=(int)(screenWidth*0.1f);
			int containerMB=(int)(screenWidth*0.12f);
			
			LinearLayout container=(LinearLayout)mView.findViewById(R.id.dialog_show_options_container);
			MarginLayoutParams containerParams=(MarginLayoutParams)container.getLayoutParams();
	    	containerParams.setMargins(0, containerMT, 0, containerMB);
	    	container.setLayoutParams(containerParams);
	    	
	    	float txtSize=optionTxtSize;
			
			Dialog mDialog=new Dialog(mActivity,R.style.bottom_dialog);
			
			// The same MyVwTouchListener is set on the root, the container and every row, so
			// touches anywhere on the sheet reach it together with this dialog.
			MyVwTouchListener myVwTouchListener=new MyVwTouchListener(mDialog,screenWidth);
			mView.setOnTouchListener(myVwTouchListener);
			container.setOnTouchListener(myVwTouchListener);
			
			int p=(int)(screenWidth*0.05f);
			int pW=(int)(screenWidth*0.3f);
			
			int iconImgL=(int)(screenWidth*0.05f);
			int iconImgMR=(int)(screenWidth*0.03f);
			
			for(int i=0;i<6;i++)
			{
				LinearLayout innerLyt=new LinearLayout(mActivity);
				LinearLayout.LayoutParams innerLytParams=new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
				innerLytParams.gravity=Gravity.CENTER_HORIZONTAL; 
				innerLyt.setLayoutParams(innerLytParams);
				innerLyt.setOrientation(LinearLayout.HORIZONTAL);
				
				int imgP=(int)(screenWidth*0f);
				ImageView iconImg=new ImageView(mActivity);
				LinearLayout.LayoutParams iconImgParams=new LinearLayout.LayoutParams(iconImgL,iconImgL);
				// Rows are centered by margins: the icon gets a left margin of 30% of the width
				// and the text an equal right padding, 324 px each at screenWidth 1080.
				iconImgParams.gravity=Gravity.CENTER_VERTICAL; iconImgParams.rightMargin=iconImgMR; iconImgParams.leftMargin=pW;
				iconImg.setLayoutParams(iconImgParams);
				iconImg.setScaleType(ScaleType.CENTER_INSIDE);
				iconImg.setPadding(imgP, imgP, imgP, imgP);
				iconImg.setAlpha(0.6f);
				
				TextView textView=new TextView(mActivity);
				textView.setTextColor(0xff111111);
				textView.setPadding(0, p, pW, p);
				textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,txtSize);
				textView.setGravity(Gravity.CENTER);
				LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
				params.gravity=Gravity.CENTER_VERTICAL;
				textView.setLayoutParams(params); textView.setAlpha(0.8f);
				textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
				
				switch(i)
				{
					case 0:
					{
						iconImg.setImageResource(R.drawable.chat_oper_10);
						textView.setText("复制该链接");
						
					};break;
					
					case 1:
					{
						iconImg.setImageResource(R.drawable.chat_oper_11);
						textView.setText("刷新该页面");
						
					};break;
					
					case 2:
					{
						iconImg.setImageResource(R.drawable.chat_oper_13);
						textView.setText("举报该链接");
						
					};break;
					
					case 3:
					{
						iconImg.setImageResource(R.drawable.chat_oper_12);
						textView.setText("浏览器打开");
						
					};break;
					
					case 4:
					{
						iconImg.setImageResource(R.drawable.chat_oper_3);
						textView.setText("转发到聊天");
						
					};break;
					
					case 5:
					{
						iconImg.setImageResource(R.drawable.chat_oper_14);
						String webUrl=webView.getUrl(); 
						// Row 5's label depends on whether the current URL is already a
						// float-window entry; an existing entry gets red text and the remove
						// wording.
						if(WebHelper.checkFloatWindowWeb(mActivity,myPhone,webUrl))
						{
							textView.setText("移除出浮窗");
							textView.setTextColor(0xffda5442);
							
						}else
						{
							textView.setText("添加到浮窗");
						}
						
					};break;
	        	}
				
				innerLyt.addView(iconImg);
				innerLyt.addView(textView);
				
				ExtraItemClickListener myExtraItemClickListener=new ExtraItemClickListener(mDialog,i);
				innerLyt.setOnClickListener(myExtraItemClickListener);
				innerLyt.setOnTouchListener(myVwTouchListener);
		    	
		    	String webTitle=webView.getTitle();
    			String webUrl=webView.getUrl(); 
		    	
				// Rows 0 to 3 are always added. Rows 4 and 5 need a finished page with a title and
				// a URL, since their actions use both.
				if(i==4 || i==5)
				{
					if(webTitle.isEmpty() || webUrl.isEmpty() || refreshFlag.getVisibility()==View.VISIBLE) continue;
					container.addView(innerLyt);
				}else container.addView(innerLyt);
			}
			
			mDialog.setContentView(mView);
			mDialog.setCanceledOnTouchOutside(true);
			mDialog.setCancelable(true);
			mDialog.show();
			
			Window w=mDialog.getWindow();
			WindowManager.LayoutParams lp=w.getAttributes();
			lp.width=(int)(screenWidth*1.0f);
			lp.gravity=Gravity.BOTTOM;
			w.setAttributes(lp);
			
			if(android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.LOLLIPOP) 
	    	{
	    		try
	    		{
	    			w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);//取消设置透明状态栏,使 ContentView 内容不再覆盖状态栏
	    	        w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);//需要设置这个 flag 才能设置状态栏
	    	        w.setStatusBarColor(Color.TRANSPARENT);//设置透明状态栏,这样才能让 ContentView 向上
		    	    w.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE|View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN|View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);//设置布局全屏显示（including status bar），状态栏使用深色图标
	    	        w.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);//透明导航栏
	    	    	containerParams.setMargins(0, containerMT, 0, containerMB+navigationBarH);
					container.setLayoutParams(containerParams);
	    		}catch(Exception e){}
	    	}
			
			w.setWindowAnimations(R.style.dialogWindowAnim3);
			
    	}catch(Exception e){}
	}
	
	
	
	/**
	 * Handles only the back key, and only on ACTION_UP. It closes a full-screen video first, then
	 * steps back in history, and closes the dialog only when there is no history left. Returning
	 * true for the UP event stops the dialog's default back handling from dismissing it as well.
	 */
	private class MyDialogKeyListener implements DialogInterface.OnKeyListener
	{
		@Override
		public boolean onKey(DialogInterface dialog,int keyCode,KeyEvent event)
		{
			try
			{
				if(keyCode==KeyEvent.KEYCODE_BACK && event.getAction()==KeyEvent.ACTION_UP)
				{
					if(mCustomView!=null)
					{
						hideVideoCustomView(); refreshForwardAndBackBtn();
						
					}else if(webView.canGoBack())
					{
						webView.goBack(); refreshForwardAndBackBtn();
					}else
					{
						hideDialog();
					}
					return true;
				}
				return false;
				
			}catch(Exception e)
			{
				return false;
			}
		}
	}
	
	
	/**
	 * Shows "provided by <domain>" under the title when HttpUtil finds a domain in the URL, and
	 * hides that line otherwise.
	 */
	private void refreshWebDomain(String url)
	{
		try
		{
			String domain=HttpUtil.getUrlDomain(url);
			
			if(!domain.isEmpty())
			{
				subTitleTxt.setVisibility(View.VISIBLE); subTitleTxt.setText("网页由 "+domain+" 提供");
			}else
			{
				subTitleTxt.setVisibility(View.GONE);
			}
		}catch(Exception e){}
	}
	
	
	/**
	 * Sets the vertical scroll applied on the first finished page. It must be called before
	 * showDialog, and a saved float-window entry for the same URL overrides it.
	 */
	public void setEnterScrollY(int enterScrollY)
	{
		this.enterScrollY=enterScrollY;
	}
	
	
	/**
	 * Finishes a page load: applies the one-time entry scroll, reveals the WebView, hides the
	 * indicator after 188 ms (the ViewAnimUtil argument), and updates title, domain line and
	 * button states. The two try blocks keep a scroll failure from blocking the UI update.
	 */
	private void onMyPageFinished(WebView view,String url)
	{
		try
		{
			webView.scrollTo(enterScrollX, enterScrollY);
			// Resetting both values makes the restore happen once; every later page finish calls
			// scrollTo(0, 0).
			enterScrollX=0; enterScrollY=0;
		}catch(Exception e){}
		
		try
		{
			if(webView.getVisibility()!=View.VISIBLE) webView.setVisibility(View.VISIBLE);
			ViewAnimUtil.hideLoading(refreshFlag,188);
			
			String webTitle=view.getTitle();
			titleTxt.setText(webTitle); 
			refreshWebDomain(url);
			
			refreshForwardAndBackBtn();
			
		}catch(Exception e){}
	}
	
	
	
	/**
	 * WebView callbacks that update the title bar, the bottom buttons and the URL check for
	 * in-page navigation.
	 */
	private class MyWebViewClient extends WebViewClient
	{
		@Override
		public void onPageFinished(WebView view, String url)
		{
			super.onPageFinished(view, url);

			// With no offset to restore, the page is finished at once. Otherwise the same work,
			// including the scrollTo, runs 100 ms later through myHandler.
			if(enterScrollY==0 && enterScrollX==0)
			{
				onMyPageFinished(view, url);
				
			}else
			{
				class MyRunnable implements Runnable 
				{
					WebView view; String url;
					
					MyRunnable(WebView view,String url){ this.view=view; this.url=url;}
					
					@Override
					public void run()
					{
						onMyPageFinished(view, url);
					}
				}
				
				myHandler.postDelayed(new MyRunnable(view,url), 100);
			}
		}
		
		
		@Override
        public void onReceivedError(WebView view, int errorCode, String description,String failingUrl)
		{
        }
		
		
		/**
		 * Called for every resource the page loads, so the title and buttons update while the page
		 * is still loading, not only when it finishes.
		 */
		@Override
		public void onLoadResource (WebView view, String url)
		{
			super.onLoadResource (view, url);
			
			try
			{
				String webTitle=view.getTitle();
				titleTxt.setText(webTitle); 
				refreshForwardAndBackBtn();
				
			}catch(Exception e){}
		}
		
		
		/**
		 * Returning true cancels the load. Only http(s) links whose top domain is in
		 * checkedDomainSet return false and load normally. Non-http schemes, offline taps and
		 * links with an empty top domain are dropped. An unchecked domain is cancelled now and
		 * loaded later by LoadWebViewwMyHandler if the server allows it; for example, a link to a
		 * new domain shows nothing until the reply arrives.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request)
		{
			boolean overrideLoad=true;
			
			String url=request.getUrl().toString();
			
			// Links with other schemes fall through with overrideLoad still true, so the WebView
			// does not load them.
			if(url.startsWith("https://") || url.startsWith("http://"))
			{
				if(MyNetWorkUtil.isNetworkAvailable(mActivity))
				{
					// The availability report runs for every http(s) link, whether or not its
					// domain has been checked; checkAvailableUrl removes the repeats.
					new Thread(new CheckAvailableUrlRunnable(url,MyWebDialog.this)).start();
					
					String topDomain=HttpUtil.getTopDomainByUrl(url);
					if(!topDomain.isEmpty())
					{
						if(checkedDomainSet.contains(topDomain))
						{
							overrideLoad=false;
							
						}else
						{
							//未检查过的域名先由服务器检查,结果返回后再加载
							LoadWebViewwMyHandler mLoadWebViewwMyHandler=new LoadWebViewwMyHandler(MyWebDialog.this,view);
							new Thread(new CheckOverrideUrlRunnable(url,MyWebDialog.this,mLoadWebViewwMyHandler)).start();
						}
					}
				}else
				{
					MyToastUtil.showToast(mActivity,mActivity.getString(R.string.network_unusable),mActivity.screenWidth); 
				}
			}
			
			return overrideLoad;
		}
		
		@Override
		public void onScaleChanged(WebView view, float oldScale, float newScale)
		{
        	super.onScaleChanged(view, oldScale, newScale);
		} 
	}
	
	
	/**
	 * Chooses the download path by size. More than 52428800 bytes (50 × 1024 × 1024) shows the
	 * browser hint. Any smaller value, including -1 when the server sends no length, opens
	 * showDownloadHintDialog.
	 */
	private class MyDownloadListener implements DownloadListener
	{
		@Override
		public void onDownloadStart(String url,String userAgent,String contentDisposition,String mimetype,long contentLength)
		{
			try
			{
				if(contentLength>52428800)
				{
					MyToastUtil.showToast(mActivity,clickBrowserHint,screenWidth);
					
				}else
				{
					showDownloadHintDialog(url,contentLength);
				}
				
			}catch(Exception e){}
		}
	}
	
	
	private class MyDownloadDismissListener implements DialogInterface.OnDismissListener
	{
		@Override
		public void onDismiss(DialogInterface dialog)
		{
		}
	}
	
	
	/**
	 * The confirm button of the download sheet. Without storage permission it requests it and
	 * leaves the sheet open, so a second tap after granting starts the download. With permission
	 * it dismisses the sheet and downloads on a new thread.
	 */
	private class ConfirmSendFileListener implements View.OnClickListener
	{
		private Dialog mDialog; private String fileName; private String fileType; private String fileUrl;
		
		ConfirmSendFileListener(Dialog mDialog,String fileName,String fileType,String fileUrl){ this.mDialog=mDialog; this.fileName=fileName; this.fileType=fileType; this.fileUrl=fileUrl;}
		
		@Override
		public void onClick(View v)
		{
			try
			{
				if(PermissionsUtil.ifStoragePermissionGranted(mActivity))
				{
					if(mDialog!=null)
					{
						mDialog.dismiss(); mDialog=null;
					}
					
					// An empty file name is replaced by a name built from the URL and file type
					// through MyFileUtil.createMd5FileNameByUrl.
					new Thread(new FileDownloadRunnable(MyWebDialog.this,(fileName.isEmpty() ? MyFileUtil.createMd5FileNameByUrl(fileUrl,fileType) : fileName),fileUrl)).start();
					
				}else
				{
					PermissionsUtil.requestStoragePermission(mActivity,PermissionsUtil.RC_REQUEST_STORAGE_PERMISSIONS,screenWidth);
				}
			}catch(Exception e){}
		}
	}
	
	
	/**
	 * Runs runFileDownload on a worker thread; the dialog is held through a WeakReference.
	 */
	private static class FileDownloadRunnable implements Runnable
	{
		private WeakReference<MyWebDialog> reference;
		private String fileName; private String fileUrl;
		
		FileDownloadRunnable(MyWebDialog mMyWebDialog,String fileName,String fileUrl)
		{
			reference=new WeakReference<MyWebDialog>(mMyWebDialog);
			this.fileName=fileName; this.fileUrl=fileUrl;
		}
		
		public void run()
		{
			reference.get().runFileDownload(fileName,fileUrl);
		}
	}
	
	
	@TargetApi(Build.VERSION_CODES.Q)
	private void runFileDownload(String fileName,String fileUrl)
	{
		File tempFile=null;
    	File file=null;
    	HttpURLConnection conn=null;
    	InputStream is=null;
    	
		try 
		{
			myHandler.sendEmptyMessage(MSG_SHOW_PROGRESS);
			
			// The download URL is first passed through GetDataFromServer.toServerUrl, so the
			// request goes to the converted address.
			URL url=new URL(GetDataFromServer.toServerUrl(fileUrl));
			conn=(HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(5000);
			
			String tempFileName=fileName+".tmp";
			File downloadDir=mActivity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
			File tempTarget=new File(downloadDir,"/"+tempFileName);
			File target=new File(downloadDir,"/"+fileName);
			// Both paths must stay inside downloadDir after canonicalization; a name that climbs
			// out of it, such as "../x", throws here before any file is touched.
			if(!isInsideDir(downloadDir,tempTarget) || !isInsideDir(downloadDir,target))
			{
				throw new IOException("Invalid file name: "+fileName);
			}
			tempFile=tempTarget;
			file=target;
			
			// Removes leftovers from an earlier attempt with the same name so the copy starts from
			// an empty file.
			tempFile.delete(); file.delete();
			
			is=conn.getInputStream();
			FileOutputStream fos=new FileOutputStream(tempFile);
			BufferedInputStream bis=new BufferedInputStream(is);
			byte[] buffer=new byte[1024];
			
			int len;
			
			// Copies in 1024-byte chunks. This inner finally closes the streams before the outer
			// finally renames the temp file.
			try
			{
				while ((len = bis.read(buffer)) != -1)
				{
					fos.write(buffer, 0, len);
				}
				
			}
			finally
			{
				if(fos!=null)fos.close(); 
				if(bis!=null)bis.close();
				if(is!=null)is.close(); 
			}
			
		}catch(Exception e)
		{
			// A failure after both File objects are set deletes the partial output and nulls them,
			// so the outer finally skips the publish step. A failure before that, such as a bad
			// URL or a rejected name, leaves them null anyway.
			if(tempFile!=null && file!=null)
			{
				try
				{
					tempFile.delete(); 
					file.delete();
					if(is!=null)is.close();
					
				}catch(Exception e1){}
				tempFile=null; file=null;
			}
		}
		finally
		{
			try
			{
				if(tempFile!=null && file!=null)
				{
					// The temp file becomes the final private file; everything below works from
					// file.
					tempFile.renameTo(file);
					
					if(Build.VERSION.SDK_INT<Build.VERSION_CODES.Q)
					{
						// Before Q, the file is copied into an app_files folder at the external
						// storage root. The name is checked again against that folder; if the
						// check fails, nothing is copied and no toast is sent, but the private
						// copies are still deleted below.
						File directory=new File(Environment.getExternalStorageDirectory().getAbsolutePath(),"/app_files/");
						File finalFile=new File(directory,fileName);
						if(isInsideDir(directory,finalFile))
						{
							MyFileUtil.copyfile(file,finalFile);
							
							Message msg=new Message(); msg.what=MSG_TOAST;
							msg.obj="文件路径为：app_files/"+fileName;
							myHandler.sendMessage(msg);
						}
						
					}else
					{
						// From Q on, a Downloads row is inserted with the file name as display
						// name under the Download relative path, and the bytes are copied into the
						// returned Uri.
						ContentValues values=new ContentValues();
						values.put(MediaStore.Downloads.DISPLAY_NAME,fileName);
						values.put(MediaStore.Downloads.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS);
						Uri uri=mActivity.getContentResolver().insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI,values);
					
						MyFileUtil.copyfile(mActivity, file, uri);
						
						Message msg=new Message(); msg.what=MSG_TOAST;
						msg.obj="文件路径为：Download/"+fileName;
						myHandler.sendMessage(msg);
					}
					
					// The private copies are removed after publishing, so only the public copy
					// remains.
					tempFile.delete();
					file.delete();
				}
			}catch(Exception e){}
			finally
			{
				if(conn!=null)conn.disconnect();
				// Always disconnects and requests the progress close, whether the download
				// succeeded, failed or was rejected.
				myHandler.sendEmptyMessage(MSG_CLOSE_PROGRESS);
			}
		}
	}
	
	
	/**
	 * Compares canonical paths, so "..", "." and symbolic links are resolved before the check. The
	 * trailing separator stops sibling folders from matching: with dir "/d/Download",
	 * "/d/Download2/a" fails, and so does "/d/Download/../a", which becomes "/d/a". A null dir
	 * always fails.
	 */
	private static boolean isInsideDir(File dir,File f) throws IOException
	{
		if(dir==null) return false;
		String base=dir.getCanonicalPath();
		if(!base.endsWith(File.separator)) base=base+File.separator;
		return f.getCanonicalPath().startsWith(base);
	}
	
	
	/**
	 * Builds the download confirmation sheet for file types accepted by
	 * MyFileUtil.checkDownloadFileType; other types only show the browser hint. The sheet shows a
	 * type icon, the size text, the file name if it is non-empty, the source domain if one is
	 * found, and a confirm button wired to ConfirmSendFileListener.
	 */
	private void showDownloadHintDialog(String fileUrl,long contentLength)
	{
		try
		{
			String fileName=MyFileUtil.getFileNameByUrl(fileUrl);
			String fileType=MyFileUtil.getFileExtension(fileName);
			
			if(MyFileUtil.checkDownloadFileType(fileType))
			{
				View mView=LayoutInflater.from(mActivity).inflate(R.layout.dialog_show_options,null,true);
				mView.setBackgroundResource(R.drawable.dialog_bg22);
				
				int iconL=(int)(screenWidth*0.075f);
				int containerMT=(int)(screenWidth*0.1f);
				int containerMB=(int)(screenWidth*0.13f);
				
				LinearLayout container=(LinearLayout)mView.findViewById(R.id.dialog_show_options_container);
				MarginLayoutParams containerParams=(MarginLayoutParams)container.getLayoutParams();
		    	containerParams.setMargins(0, containerMT, 0, containerMB);
		    	container.setLayoutParams(containerParams);
				
		    	Dialog mDialog=new Dialog(mActivity, R.style.bottom_dialog);
		    	
		    	int pH=(int)(screenWidth*0.04f);
				int pW=(int)(screenWidth*0.18f);
		    	
		    	ImageView icon=new ImageView(mActivity);
				LinearLayout.LayoutParams iconParams=new LinearLayout.LayoutParams(iconL,iconL);
				iconParams.gravity=Gravity.CENTER_HORIZONTAL;
				iconParams.topMargin=(int)(screenWidth*0.06f);
				icon.setLayoutParams(iconParams);
				icon.setAlpha(0.8f);
				
				MyFileUtil.setFileIcon(icon,fileType);
				container.addView(icon);
				
				TextView textView=new TextView(mActivity);
				textView.setTextColor(0xffa0a0a0);
				textView.setPadding(pW, pH, pW, pH);
				textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.0335f*screenWidth);
				textView.setGravity(Gravity.CENTER);
				LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
				params.gravity=Gravity.CENTER_HORIZONTAL;
				textView.setLayoutParams(params);
				textView.setSingleLine(true);
				textView.setGravity(Gravity.CENTER);
				textView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
				// Size text comes from MyFileUtil.getFileSizeStr with contentLength as passed in,
				// including -1 when the length is unknown.
				textView.setText(MyFileUtil.getFileSizeStr(contentLength,true)); container.addView(textView);  
				
				if(!fileName.isEmpty())
				{
					TextView textView1=new TextView(mActivity);
					textView1.setTextColor(0xff666666);
					textView1.setPadding(pW, 0, pW, pH);
					textView1.setTextSize(TypedValue.COMPLEX_UNIT_PX,0.0355f*screenWidth);
					textView1.setGravity(Gravity.CENTER);
					LinearLayout.LayoutParams params1=new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
					params1.gravity=Gravity.CENTER_HORIZONTAL;
					textView1.setLayoutParams(params1);
					textView1.setSingleLine(false); 
					textView1.setGravity(Gravity.LEFT);
					textView1.setLineSpacing(screenWidth*0.018f, 1f);
					textView1.setMaxLines(3);
					textView1.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
					textView1.setText(fileName); container.addView(textView1);  
				}
				
				String domain=HttpUtil.getUrlDomain(fileUrl);
				
				if(!domain.isEmpty())
				{
					TextView textView1=new TextView(mActivity);
					textView1.setTextColor(0xffa0a0a0);
					textView1.setPadding(pW, 0, pW, pH);
					textView1.setTextSize(TypedValue.COMPLEX_UNIT_PX,0.034f*screenWidth);
					textView1.setGravity(Gravity.CENTER);
					LinearLayout.LayoutParams params1=new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
					params1.gravity=Gravity.CENTER_HORIZONTAL;
					textView1.setLayoutParams(params1);
					textView1.setSingleLine(false); 
					textView1.setGravity(Gravity.LEFT);
					textView1.setMaxLines(2);
					textView1.setLineSpacing(screenWidth*0.018f, 1f);
					textView1.setText("文件由 "+domain+" 提供"); container.addView(textView1);  
				}
				
				int btnPW=(int)(screenWidth*0.05f);
				int btnPH=(int)(screenWidth*0.035f);
				
				TextView textView1=new TextView(mActivity);
				textView1.setTextColor(0xff000000);
				textView1.setPadding(btnPW,btnPH,btnPW,btnPH);
				textView1.setTextSize(TypedValue.COMPLEX_UNIT_PX,0.037f*screenWidth);
				textView1.setGravity(Gravity.CENTER);
				LinearLayout.LayoutParams params1=new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
				params1.gravity=Gravity.CENTER_HORIZONTAL; 
				params1.setMargins(0, (int)(screenWidth*0.07f), 0, 0);
				textView1.setLayoutParams(params1);
				textView1.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
				textView1.setBackgroundResource(R.drawable.white_ellipse_bg5);
				textView1.setText("确认下载");
				
				// The confirm button receives this sheet so it can dismiss it once permission is
				// granted.
				textView1.setOnClickListener(new ConfirmSendFileListener(mDialog,fileName,fileType,fileUrl));
				container.addView(textView1); 
				
				mDialog.setContentView(mView);
				mDialog.setCanceledOnTouchOutside(true);
				mDialog.setCancelable(true);
				mDialog.setOnDismissListener(new MyDownloadDismissListener());
				mDialog.show();
				
				Window w=mDialog.getWindow();
				WindowManager.LayoutParams lp=w.getAttributes();
				lp.width=(int)(screenWidth*1.0f);
				lp.gravity=Gravity.BOTTOM;
				w.setAttributes(lp);
				
				if(android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.LOLLIPOP) 
		    	{
		    		try
		    		{
		    			w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);//取消设置透明状态栏,使 ContentView 内容不再覆盖状态栏
		    	        w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);//需要设置这个 flag 才能设置状态栏
		    	        w.setStatusBarColor(Color.TRANSPARENT);//设置透明状态栏,这样才能让 ContentView 向上
		    	        w.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE|View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN|View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);//设置布局全屏显示（including status bar），状态栏使用深色图标
		    	        w.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);//透明导航栏
		    	    	containerParams.setMargins(0, containerMT, 0, containerMB+navigationBarH);
						container.setLayoutParams(containerParams);
		    		}catch(Exception e){}
		    	}
				
				w.setWindowAnimations(R.style.dialogWindowAnim3);
				
				MyVwTouchListener mDownDismissTouchListener=new MyVwTouchListener(mDialog,screenWidth);
				mView.setClickable(true);
				mView.setOnTouchListener(mDownDismissTouchListener);
				
			}else
			{
				MyToastUtil.showToast(mActivity,clickBrowserHint,screenWidth);
			}
		}catch(Exception e){}
	}
	
	
	/**
	 * Dismissing triggers MyDismissListener, which saves float-window state, notifies the listener
	 * and destroys the WebView.
	 */
	private void hideDialog()
	{
		try 
		{
			if(mDialog!=null)
			{
				mDialog.dismiss();
				mDialog=null;
			}
		}catch(Exception e){}
	}
	
	
	/**
	 * Only image hits are handled, by opening the save/send sheet and consuming the long press.
	 * Every other hit type, and any exception, returns false so the WebView's default long-press
	 * handling still runs.
	 */
	private class WebViewLongListener implements View.OnLongClickListener
	{
		@Override
		public boolean onLongClick(View v)
		{
			try
			{
				WebView.HitTestResult result=((WebView)v).getHitTestResult();
				
				if(null==result) return false;
				
				int type=result.getType();
				switch(type)
				{
					case WebView.HitTestResult.IMAGE_TYPE:
					{
						String imgurl=result.getExtra();
						showImgOptionDialog(imgurl);
						
						return true;
					}
					
					case WebView.HitTestResult.EDIT_TEXT_TYPE:
					{
						return false;
					}
					
					case WebView.HitTestResult.SRC_ANCHOR_TYPE:
					{
						return false;
					}
				}
				
			}catch(Exception e){}
			return false;
		}
	}
	
	
	/**
	 * flag is the row index from showImgOptionDialog: 0 saves the image and 1 opens it in the
	 * image editor. The sheet is dismissed first.
	 */
	private class OptionListener implements View.OnClickListener
	{
		Dialog mDialog; String imgUrl; int flag;
		OptionListener(Dialog mDialog,String imgUrl,int flag){this.mDialog=mDialog; this.imgUrl=imgUrl; this.flag=flag;}
		
		@Override
		public void onClick(View v)
		{
			try
			{
				if(mDialog!=null)
				{
					mDialog.dismiss(); mDialog=null;
				}
				
				switch(flag)
	        	{
	        		case 0: //保存图片到手机
					{
						saveImgByUrl(imgUrl);
						
	        		};break;
	        		
	        		case 1: //发送图片到聊天
	        		{
	        			editImgByUrl(imgUrl);
	        			
					};break;
	        	}
				
			}catch(Exception e){}
		}
	}
	
	
	/**
	 * Two-row bottom sheet for a long-pressed image. The row index passed to OptionListener must
	 * match the order of the labels set in the loop.
	 */
	private void showImgOptionDialog(String imgUrl)
	{
		try
		{
			View mView=LayoutInflater.from(mActivity).inflate(R.layout.dialog_show_options,null,true);
			mView.setBackgroundResource(R.drawable.dialog_bg20);
	    	
	    	int containerMT=(int)(screenWidth*0.12f);
			int containerMB=(int)(screenWidth*0.15f);
			
			LinearLayout container=(LinearLayout)mView.findViewById(R.id.dialog_show_options_container);
			MarginLayoutParams containerParams=(MarginLayoutParams)container.getLayoutParams();
	    	containerParams.setMargins(0, containerMT, 0, containerMB);
	    	container.setLayoutParams(containerParams);
			
			// Uses bottom_dim_dialog, while the other sheets in this class use bottom_dialog.
			Dialog mDialog=new Dialog(mActivity,R.style.bottom_dim_dialog);
			
			MyVwTouchListener mVwTouchListener=new MyVwTouchListener(mDialog,screenWidth);
			mView.setOnTouchListener(mVwTouchListener);
			container.setOnTouchListener(mVwTouchListener);
			container.setClickable(true);
			mView.setClickable(true);
	    	
			int p=(int)(screenWidth*0.055f);
			
			for(int i=0;i<2;i++)
			{
				TextView textView=new TextView(mActivity);
				textView.setTextColor(0xff333333);
				textView.setPadding(0, p, 0, p);
				textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,optionTxtSize);
				textView.setGravity(Gravity.CENTER);
				LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
				textView.setLayoutParams(params);
				switch(i)
				{
					case 0:
	        		{
						textView.setText("保存图片到手机");
						
	        		};break;
					
					case 1:
	        		{
						textView.setText("发送图片到聊天");
						
	        		};break;
	        	}
		    	container.addView(textView);
		    	
		    	textView.setOnClickListener(new OptionListener(mDialog,imgUrl,i));
		    	
		    	textView.setAlpha(0.8f);  
				textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
				textView.setOnTouchListener(mVwTouchListener);
			}

			mDialog.setContentView(mView);
			mDialog.setCanceledOnTouchOutside(true);
			mDialog.setCancelable(true);
			mDialog.show();
			
			Window w=mDialog.getWindow();
			WindowManager.LayoutParams lp=w.getAttributes();
			lp.width=(int)(screenWidth*1.0f);
			lp.gravity=Gravity.BOTTOM;
			w.setAttributes(lp);
			
			if(android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.LOLLIPOP) 
	    	{
	    		try
	    		{
	    			w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);//取消设置透明状态栏,使 ContentView 内容不再覆盖状态栏
	    	        w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);//需要设置这个 flag 才能设置状态栏
	    	        w.setStatusBarColor(Color.TRANSPARENT);//设置透明状态栏,这样才能让 ContentView 向上
	    	        w.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE|View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN|View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);//设置布局全屏显示（including status bar），状态栏使用深色图标
	    	        w.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);//透明导航栏
	    	    	containerParams.setMargins(0, containerMT, 0, containerMB+navigationBarH);
					container.setLayoutParams(containerParams);
	    		}catch(Exception e){}
	    	}
			
			w.setWindowAnimations(R.style.dialogWindowAnim3);
			
		}catch(Exception e){}
	}
	
	
	/**
	 * Configures the WebView: JavaScript and DOM storage on, wide viewport with overview mode,
	 * pinch zoom without on-screen controls, default caching, local file access off, multiple
	 * windows off and UTF-8 as the default text encoding.
	 */
	private void setWebView(WebView mWebView)
	{
		try
		{ 
			webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
			WebSettings mWebSettings=mWebView.getSettings();
			mWebSettings.setJavaScriptEnabled(true);
			mWebSettings.setLoadsImagesAutomatically(true);
			mWebSettings.setUseWideViewPort(true);
			mWebSettings.setLoadWithOverviewMode(true);
			mWebSettings.setDomStorageEnabled(true);
			mWebSettings.setBlockNetworkImage(false);
			mWebSettings.setBlockNetworkLoads(false);
			
			if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP)
			{
				mWebSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
			}
			
			mWebSettings.setLoadWithOverviewMode(true);
			mWebSettings.setSupportZoom(true);
			mWebSettings.setBuiltInZoomControls(true);
			// Built-in zoom stays on so pinch gestures work, while the on-screen zoom buttons are
			// hidden.
			mWebSettings.setDisplayZoomControls(false);
			
			mWebSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
			mWebSettings.setAppCacheEnabled(true);
			//禁止访问本地文件
			mWebSettings.setAllowFileAccess(false);
			mWebSettings.setAllowUniversalAccessFromFileURLs(false);
			mWebSettings.setAllowFileAccessFromFileURLs(false);
			//禁止多窗口
			mWebSettings.setSupportMultipleWindows(false);
			mWebSettings.setJavaScriptCanOpenWindowsAutomatically(true);
			mWebSettings.setDefaultTextEncodingName("utf-8"); 
			
		}catch(Exception e){}
	}
	
	
	/**
	 * Handles full-screen video. While a video view is shown, the page is disabled, mCustomView is
	 * set and the bottom back button closes the video.
	 */
	private class MyWebChromeClient extends WebChromeClient
	{
		@Override
        public void onShowCustomView(View view, CustomViewCallback callback)
		{
            super.onShowCustomView(view, callback);
            
            try
            {
	            // A second request while a video is already full screen is refused by telling the
	            // new callback its view is hidden.
	            if(mCustomView!=null)
	            {
	            	callback.onCustomViewHidden();
	            	
	            }else
	            {
	            	// The page scroll is saved so hideVideoCustomView can put the page back where
	            	// it was.
	            	scrollX=webView.getScrollX();
		            scrollY=webView.getScrollY();
		            
		            webView.setEnabled(false);
		            mCustomView=view; mCustomView.setVisibility(View.VISIBLE);
		            mCustomViewCallback=callback; mVideoLayout.addView(mCustomView);
					
					FrameLayout.LayoutParams videoVwParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT);
					// The video sits below the status bar area and above the navigation bar: the
					// top margin is titleMarginTop plus 6% of the width (65 px at 1080), and the
					// bottom margin is navigationBarH.
					videoVwParams.setMargins(0, titleMarginTop+(int)(screenWidth*0.06f), 0, navigationBarH); view.setLayoutParams(videoVwParams);
					
					int closeBtnL=(int)(screenWidth*0.1f);
					int closeBtnP=(int)(screenWidth*0.03f);
					ImageView closeBtn=new ImageView(mActivity);
					closeBtn.setScaleType(ScaleType.CENTER_INSIDE);
					closeBtn.setImageResource(R.drawable.close_web_video);
					FrameLayout.LayoutParams closeBtnParams = new FrameLayout.LayoutParams(closeBtnL,closeBtnL);
					// The close button sits near the top-left with a 108 px touch box at 1080, and
					// its top margin is 2.5% of the width less than titleMarginTop.
					closeBtnParams.setMargins(0, titleMarginTop-(int)(screenWidth*0.025f), 0, 0); closeBtn.setLayoutParams(closeBtnParams);
					closeBtn.setPadding(closeBtnP, closeBtnP, closeBtnP, closeBtnP);
					
					closeBtn.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							hideVideoCustomView();
							refreshForwardAndBackBtn();
						}
					});
					
					mVideoLayout.addView(closeBtn);
					
		            mVideoLayout.setVisibility(View.VISIBLE);
		            mVideoLayout.bringToFront();
					
					refreshForwardAndBackBtn();
					
					try
					{
						if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M) 
			        	{
							Window window=mActivity.getWindow();
							// On Marshmallow and later, the light-status-bar flag is cleared on
							// the activity window, which gives light status icons over the video;
							// hideVideoCustomView sets it again.
							int flag=(window.getDecorView().getSystemUiVisibility()) & (~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR); 
							window.getDecorView().setSystemUiVisibility(flag); 
			        	}
					}catch(Exception e){}
	            }
	            
            }catch(Exception e){}
        }
		
		/**
		 * Called when the page or the system leaves full screen. It uses the same teardown as the
		 * close button, but only while a video is shown.
		 */
		@Override
        public void onHideCustomView()
		{
            super.onHideCustomView();
            
            try
            {
	            if(mCustomView!=null) hideVideoCustomView();
	            
            }catch(Exception e){}
        }
	}
	
	
	/**
	 * Re-enables the page and notifies the WebView callback at once, while the scroll restore and
	 * the removal of the video layer run 100 ms later on myHandler. mCustomView stays non-null
	 * until that delayed step, so back actions in the meantime still treat a video as shown.
	 */
	private void hideVideoCustomView()
	{
		try
		{
			webView.setEnabled(true);
			
			myHandler.postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					try
					{
						webView.scrollTo(scrollX, scrollY);
						
					}catch(Exception e){}
					finally
					{
						scrollX=0; scrollY=0;
					}
					
					try
					{
						// Removing every child of mVideoLayout also removes the close button added
						// in onShowCustomView.
						mCustomView.setEnabled(false);
						mCustomView.setVisibility(View.GONE);
		    			mVideoLayout.setVisibility(View.GONE); 
		    			mVideoLayout.removeAllViews();
						mCustomView=null;
						
					}catch(Exception e){}
					
					refreshForwardAndBackBtn();
				}
				
			}, 100);
			
		}catch(Exception e){}
		
		try
		{
			mCustomViewCallback.onCustomViewHidden();
			
		}catch(Exception e){}
		
		try
		{
			if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M) 
        	{
				Window window=mActivity.getWindow();
				// This sets the decor view's flags to SYSTEM_UI_FLAG_LIGHT_STATUS_BAR alone,
				// replacing any other system UI flags on the activity window.
				window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        	}
			
		}catch(Exception e){}
	}
	
	
	/**
	 * Back is enabled while a video is shown or history exists, and forward only when forward
	 * history exists. This runs after every navigation, load and video change so the alphas match
	 * the WebView.
	 */
	private void refreshForwardAndBackBtn()
	{
		try
		{
			if(mCustomView!=null || webView.canGoBack())
			{
				bottomBtn1.setAlpha(enableAlpha);
				
			}else
			{
				bottomBtn1.setAlpha(disableAlpha);
			}
			
			if(webView.canGoForward())
			{
				bottomBtn2.setAlpha(enableAlpha);
			}else
			{
				bottomBtn2.setAlpha(disableAlpha);
			}
			
		}catch(Exception e){}
	}
	
	
	/**
	 * Opens the long-pressed image in the editor. A cached copy from HandleLocalBitmap, requested
	 * at 1.35 × screenWidth (1458 px at 1080), is used at once; otherwise the image is downloaded
	 * on a worker thread when the network is available.
	 */
	private void editImgByUrl(String imgUrl)
	{
		try
		{
			Bitmap bmp=HandleLocalBitmap.getLocalWebBmp(mActivity,imgUrl,(int)(screenWidth*1.35f));
			
			if(bmp!=null)
			{
				showProcessImgDialog(bmp);
				
			}else
			{
				if(MyNetWorkUtil.isNetworkAvailable(mActivity))
				{
					new Thread(new GetWebImgAndEditRunnable(MyWebDialog.this,imgUrl)).start();
					
				}else
				{
					MyToastUtil.showToast(mActivity,mActivity.getString(R.string.network_unusable),screenWidth);
				}
			}
			
		}catch(Exception e){}
	}
	
	
	/**
	 * Saves the long-pressed image. Storage permission is checked first and requested if missing;
	 * the method then uses the cached bitmap directly or downloads it on a worker thread, which
	 * shows the success toast itself.
	 */
	private void saveImgByUrl(String imgUrl)
	{
		try
		{
			if(PermissionsUtil.ifStoragePermissionGranted(mActivity))
			{
				Bitmap bmp=HandleLocalBitmap.getLocalWebBmp(mActivity,imgUrl,(int)(screenWidth*1.35f));
				if(bmp!=null)
				{
					new Save2Local(screenWidth,mActivity).saveImageWithoutCheckPermission(bmp,screenWidth,true);
					
				}else
				{
					if(MyNetWorkUtil.isNetworkAvailable(mActivity))
					{
						new Thread(new GetWebImgAndSaveRunnable(MyWebDialog.this,imgUrl)).start();
						
					}else
					{
						MyToastUtil.showToast(mActivity,mActivity.getString(R.string.network_unusable),screenWidth);
					}
				}
				
			}else
			{
				PermissionsUtil.requestStoragePermission(mActivity,PermissionsUtil.RC_REQUEST_STORAGE_PERMISSIONS,screenWidth);
			}
			
		}catch(Exception e){}
	}
	
	
	/**
	 * Worker for getChatImgAndEdit, holding the dialog weakly.
	 */
	private static class GetWebImgAndEditRunnable implements Runnable
	{
		private WeakReference<MyWebDialog> reference;
		private String ImgUrl;
		
		GetWebImgAndEditRunnable(MyWebDialog mMyWebDialog,String imgUrl)
		{
			reference=new WeakReference<MyWebDialog>(mMyWebDialog);
			ImgUrl=imgUrl;
		}
		
		public void run()
		{
			try
			{
				MyWebDialog mMyWebDialog=reference.get();
				if(mMyWebDialog!=null)
				{
					mMyWebDialog.getChatImgAndEdit(ImgUrl);
				}
			}catch(Exception e){}
		}
	}
	
	
	/**
	 * Worker for getChatImgAndSave, holding the dialog weakly.
	 */
	private static class GetWebImgAndSaveRunnable implements Runnable
	{
		private WeakReference<MyWebDialog> reference;
		private String ImgUrl;
		
		GetWebImgAndSaveRunnable(MyWebDialog mMyWebDialog,String imgUrl)
		{
			reference=new WeakReference<MyWebDialog>(mMyWebDialog);
			ImgUrl=imgUrl;
		}
		
		public void run()
		{
			try
			{
				MyWebDialog mMyWebDialog=reference.get();
				if(mMyWebDialog!=null)
				{
					mMyWebDialog.getChatImgAndSave(ImgUrl);
				}
			}catch(Exception e){}
		}
	}
	
	
	/**
	 * Runs on a worker thread. It downloads the image at 1.35 × screenWidth and posts it as
	 * MSG_EDIT_IMG so the editor opens on the handler thread; the progress close is sent in
	 * finally.
	 */
	private void getChatImgAndEdit(String imgUrl)
	{
		myHandler.sendEmptyMessage(MSG_SHOW_PROGRESS);
		
		Bitmap mBmp=null;
		
		try
		{
			mBmp=GetDataFromServer.getImageFromServer(imgUrl,(int)(screenWidth*1.35));
			
			Message msg=new Message(); msg.what=MSG_EDIT_IMG; msg.obj=mBmp;
			myHandler.sendMessage(msg);
			
		}catch(Exception e){} 
		finally
		{
			myHandler.sendEmptyMessage(MSG_CLOSE_PROGRESS);
		}
		
		if(mBmp!=null)
		{
			// The bitmap that was posted to the editor is not passed to the cache; a mutable copy
			// is stored instead, so a later lookup by editImgByUrl or saveImgByUrl finds it.
			HandleLocalBitmap.putWebBmp2Local(mActivity,mBmp.copy(mBmp.getConfig(),true),imgUrl,true);
		}
	}
	
	
	/**
	 * Runs on a worker thread. The success toast is sent from finally, after the progress close,
	 * and only when the image was saved.
	 */
	private void getChatImgAndSave(String imgUrl)
	{
		myHandler.sendEmptyMessage(MSG_SHOW_PROGRESS);
		boolean saved=false;
		
		Bitmap mBmp=null;
		
		try
		{
			mBmp=GetDataFromServer.getImageFromServer(imgUrl,(int)(screenWidth*1.35));
			if(mBmp!=null)
			{
				// saveBmpInRunnable's result decides whether the success toast is sent; a null
				// download leaves saved false.
				saved=new Save2Local(screenWidth,mActivity).saveBmpInRunnable(mBmp);
			}
			
		}catch(Exception e){} 
		finally
		{
			myHandler.sendEmptyMessage(MSG_CLOSE_PROGRESS);
			
			if(saved)
			{
				Message msg=new Message(); msg.what=MSG_TOAST; msg.obj="保存成功";
				myHandler.sendMessage(msg);
			}
		}
		
		// Caches a mutable copy even when the save failed, so a retry can use the local copy
		// without downloading again.
		if(mBmp!=null)
		{
			HandleLocalBitmap.putWebBmp2Local(mActivity,mBmp.copy(mBmp.getConfig(),true),imgUrl,true);
		}
	}
	
	
	/**
	 * Opens ProcessImgDialog in simple image mode with the bitmap and
	 * MyParamsUtil.RC_LONG_CLICK_FOR_IMG_PROCESS as its request code.
	 */
	private void showProcessImgDialog(Bitmap bmp)
	{
		try
		{
			ProcessImgDialog mProcessImgDialog=new ProcessImgDialog(mActivity);
			mProcessImgDialog.setSimpleImgMode(true);
			mProcessImgDialog.setBitmap(bmp);
			mProcessImgDialog.showDialog(null,MyParamsUtil.RC_LONG_CLICK_FOR_IMG_PROCESS,true);
			
		}catch(Exception e){}
	}
	
	
	/**
	 * The listener runs from MyDismissListener after the float-window save and before the WebView
	 * is destroyed; null disables it.
	 */
	public void setDismissListener(AboutAppDialog.MySubViewDialogDismissListener l)
	{
		mDismissListener=l;
	}
	
	
	/**
	 * Top domains already reported by checkAvailableUrl. Unlike checkedDomainSet, this set is used
	 * from worker threads, so every access is synchronized on the set itself.
	 */
	private Set<String> checkedAvailableDomainSet=new HashSet<String>();
}
