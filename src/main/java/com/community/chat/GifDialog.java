/*
 * Shows a full-screen dialog that previews an emoji image file and offers a button to add it to
 * the user's emoji list. On API 28 and above a GIF is decoded as a possibly animated drawable;
 * otherwise a bitmap is loaded. The image is centred, and a zoom touch listener dismisses the
 * dialog on a downward slide. The add button starts a background thread that talks to the server:
 * chat mode registers an existing emoji by name, while album mode checks the size, looks the file
 * up by MD5, uploads it to object storage if it is new, registers it, then sends a rendered bitmap
 * to a picture translation service. Worker threads report back only through MyHandler messages, so
 * showDialog must run first to set the mode, file and measured size they use.
 */
package com.community.chat;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ImageDecoder;
import android.graphics.Typeface;
import android.graphics.drawable.AnimatedImageDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidubce.services.bos.BosClient;
import com.community.adapter.UsrEmojiViewAdapter;
import com.community.dialog.AboutAppDialog;
import com.community.dialog.AlbumDialog;
import com.community.other.BaiduBosStorageUtil;
import com.community.other.GetDataFromServer;
import com.community.other.HandleLocalBitmap;
import com.community.other.MD5Utils;
import com.gallabex.translate.Config;
import com.gallabex.translate.HttpStringCallback;
import com.gallabex.translate.PicTranslate;
import com.my.other.EmojiUtil;
import com.my.other.MyAppSecurityUtil;
import com.my.other.MyBitmapUtil;
import com.my.other.MyNetWorkUtil;
import com.my.other.MyProgressDialog;
import com.my.other.MyToastUtil;
import com.my.other.ViewAnimUtil;
import com.my.other.ZoomGifTouchListener;
import com.my.other.ZoomImgTouchListener;
import com.melvitro.memory.CommunityActivity;
import com.melvitro.memory.R;

import java.io.File;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONObject;

public class GifDialog
{
	/**
	 * Created in showDialog and set to null by dissmissDialog, so a second dismiss message does
	 * nothing.
	 */
	private Dialog mDialog;
	
	private RelativeLayout loadingLyt;

	private CommunityActivity mActivity;

	private String myPhone="";

	private MyProgressDialog mMyProgressDialog;

	/**
	 * Screen metrics are copied from the activity once, in the constructor, and are not refreshed
	 * afterwards.
	 */
	private int screenWidth;
	private int screenHeight;
	private int navigationBarH;
	private int titleMarginTop;
	private int startY;
	private ImageView imgVw;
	private ViewGroup.MarginLayoutParams imgVwParams;
	/**
	 * Intrinsic size of the decoded drawable or bitmap. Besides layout, it drives the album-mode
	 * size limits and is written into the uploaded object name.
	 */
	private int imgVwW;
	private int imgVwH;
	private int imgVwMT;
	private int imgVwMB;
	private View mView;
	private String filePath;

	private UsrEmojiViewAdapter.RefreshEmojiList mRefreshEmojiList;
	private int emojiType;
	private String emojiName="";
	private int mode;

	private volatile Bitmap bigIconBmp=null;
	private volatile Bitmap blurBigIconBmp=null;
	private File emojiFile;
	
	private int imgCenterY;
	
	/**
	 * Holds the dialog weakly so that queued messages do not keep it alive; if it has been
	 * collected, messages are dropped.
	 */
	private static class MyHandler extends Handler
	{
		private WeakReference<GifDialog> reference;
		
		MyHandler(GifDialog gifDialog)
		{
			reference=new WeakReference<GifDialog>(gifDialog);
		}
		
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			GifDialog gifDialog=reference.get();
			if(gifDialog!=null){gifDialog.handleMy(msg);}
		}
	}
	/**
	 * Runs on the handler's looper thread, which is the only place the worker threads touch views,
	 * toasts or the progress dialog. A failure is shown as a toast with its message.
	 */
	private void handleMy(Message msg)
	{
		try
		{
			switch(msg.what)
			{
				case MSG_WHAT_DISMISS_DIALOG:
					this.dissmissDialog();
					break;
				case MSG_WHAT_ADD_EMOJI:
					// The success path dismisses this dialog first, then refreshes the caller's
					// emoji list and closes a showing album dialog after a short delay.
					this.dissmissDialog();
					if(mRefreshEmojiList!=null) 
					{
						mRefreshEmojiList.refresh();
					}
					AlbumDialog mAlbumDialog=mActivity.getAlbumDialog();
					if(mAlbumDialog!=null&&mAlbumDialog.isShowing()) 
					{
						mAlbumDialog.dismissDialogDelay(R.style.dialogWindowAnim7,10);
					}
					MyToastUtil.showToast(mActivity,mActivity.getString(R.string.add_emoji_successfully),this.screenWidth);
					break;
				case MSG_WHAT_TOAST:
					MyToastUtil.showToast(mActivity,String.valueOf(msg.obj),this.screenWidth);
					break;
				case MSG_WHAT_SHOW_PROGRESS:
					// Shown by the upload path before the storage upload; its finally block always
					// sends the matching hide message.
					mMyProgressDialog.showProgress(60000);
					break;
				//隐藏进度条
				case MSG_WHAT_HIDE_PROGRESS:
					mMyProgressDialog.closeProgressWithMinInterval();
					break;
			}
		}
		catch(Exception e)
		{
			MyToastUtil.showToast(mActivity,e.getMessage(),this.screenWidth);
		}
	}
	
	private AboutAppDialog.MySubViewDialogDismissListener mDismissListener;
	/**
	 * Message codes shared by the worker threads and handleMy; they must stay distinct.
	 */
	private final int MSG_WHAT_DISMISS_DIALOG=1;
	private final int MSG_WHAT_ADD_EMOJI=2;
	private final int MSG_WHAT_TOAST=3;
	private final int MSG_WHAT_SHOW_PROGRESS=4;
	private final int MSG_WHAT_HIDE_PROGRESS=5;
	
	/**
	 * The handler is created here and binds to the constructing thread's looper, so the
	 * constructor must run on a thread that has a looper, normally the UI thread.
	 */
	public GifDialog(CommunityActivity activity) 
	{
		mDismissListener=null;
		bigIconBmp=null;
		blurBigIconBmp=null;
		mRefreshEmojiList=null;

		this.mActivity=activity;
		this.myPhone=mActivity.mUserPhone;
		this.screenWidth=mActivity.screenWidth;
		this.screenHeight=mActivity.screenHeight;
		this.navigationBarH=mActivity.navigationBarH;
		this.titleMarginTop=mActivity.titleMarginTop;
		myHandler=new MyHandler(this);
		mMyProgressDialog=new MyProgressDialog(mActivity,this.screenWidth);
	}	
	
	
	/**
	 * Apply only in ALBUM_MODE: the longer side may not exceed MAX and the shorter side may not be
	 * below MIN. For example, 900x300 is too large, 600x150 is too small and 400x300 passes.
	 */
	public static final int MAX_GIF_LENGTH=800;
	
	public static final int MIN_GIF_LENGTH=180;
	

	/**
	 * Selects which add path addEmoji takes; any other value makes the add button do nothing.
	 */
	public static final int ALBUM_MODE=1;
	public static final int CHAT_MODE=2;
	
	private MyHandler myHandler;
	/**
	 * Stores its arguments for the add path, builds the view and then shows the dialog. Window
	 * attributes are applied only after show(), because the window is sized then.
	 */
	@TargetApi(Build.VERSION_CODES.P)
	public void showDialog(File emojiFile,String filePath,int emojiType,int mode,String emojiName)
	{
		try
		{
			this.mode=mode;
			this.emojiName=emojiName;
			this.emojiType=emojiType;
			this.emojiFile=emojiFile;
			this.filePath=filePath;
			MyClickListener listener=new MyClickListener();
			
			mView=LayoutInflater.from(mActivity).inflate(R.layout.dialog_gif,null, true);

			imgVw=(ImageView)mView.findViewById(R.id.dialog_gif_img);
			// GIF表情在API 28及以上用ImageDecoder解码以播放动画
			if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.P&&emojiType==UsrEmojiInfo.EMOJI_TYPE_GIF)
			{
				// createSource reads the file; if the result is an AnimatedImageDrawable it must
				// be started explicitly, otherwise only the first frame appears.
				Drawable d=ImageDecoder.decodeDrawable(ImageDecoder.createSource(emojiFile));
				imgVw.setImageDrawable(d);		
				imgVwW=d.getIntrinsicWidth();
				imgVwH=d.getIntrinsicHeight();
				if(d instanceof AnimatedImageDrawable) 
				{
					((AnimatedImageDrawable)d).start();
				}

			}
			else
			{
				// Fallback for non-GIF types or older APIs; the bitmap is scaled by the helper
				// using screenWidth, so imgVwW/H are the scaled size.
				Bitmap bmp=HandleLocalBitmap.getLocalEmojiBmp(mActivity,emojiFile,screenWidth);
				imgVwW=bmp.getWidth();
				imgVwH=bmp.getHeight();
				imgVw.setImageBitmap(bmp);				
			}

			// Centres the image with equal margins. With a screen of 1080x2000 and an image of
			// 400x400, top and bottom are 800, left and right are 340, and imgCenterY is 1000. An
			// image larger than the screen gets negative margins.
			imgVwMT=(screenHeight-imgVwH)/2;
			imgVwMB=(screenHeight-imgVwH)/2;
			imgVwParams=(ViewGroup.MarginLayoutParams)imgVw.getLayoutParams();
			imgVwParams.width=imgVwW;
			imgVwParams.height=imgVwH;
			imgVwParams.topMargin=imgVwMT;
			imgVwParams.bottomMargin=imgVwMB;
			imgVwParams.leftMargin=(screenWidth-imgVwW)/2;
			imgVwParams.rightMargin=(screenWidth-imgVwW)/2;
			imgVw.setLayoutParams(imgVwParams);
			imgVw.setClickable(false);
			this.imgCenterY=imgVwMT+imgVwH/2;

			// Bottom gap below the add bar is 20% of the width, for example 216 px on a 1080 px
			// screen; it is raised again below when the layout extends behind the navigation bar.
			int shareLytMB=(int)(this.screenWidth*0.2f);
			LinearLayout shareLyt=(LinearLayout)mView.findViewById(R.id.dialog_gif_share_lyt);
			shareLyt.setOnClickListener(listener);
			ViewGroup.MarginLayoutParams shareLytParams=(ViewGroup.MarginLayoutParams)shareLyt.getLayoutParams();
			shareLytParams.setMargins(0,0,0,shareLytMB);
			shareLyt.setLayoutParams(shareLytParams);
			shareLyt.setVisibility(View.VISIBLE);
			
			int shareBtnML=(int)(this.screenWidth*0.025f);
			int shareBtnL=(int)(this.screenWidth*0.022f);
			View shareBtn=shareLyt.findViewById(R.id.dialog_gif_share_flag);
			ViewGroup.MarginLayoutParams shareBtnParams=(ViewGroup.MarginLayoutParams)shareBtn.getLayoutParams();
			shareBtnParams.width=shareBtnL;
			shareBtnParams.height=shareBtnL;
			shareBtnParams.setMargins(shareBtnML,0,0,0);//左上右下
			shareBtn.setLayoutParams(shareBtnParams);

			int nextTxPH=(int)(this.screenWidth*0.02f);
			TextView basicShareTxt=(TextView)shareLyt.findViewById(R.id.dialog_gif_share_txt);
			basicShareTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX,this.screenWidth*0.032f);
			basicShareTxt.setPadding((int)(this.screenWidth*0.011f),nextTxPH,(int)(this.screenWidth*0.035f),nextTxPH);
			basicShareTxt.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			basicShareTxt.setAlpha(0.88f);
			basicShareTxt.setText(mActivity.getString(R.string.add_2_emoji));
			
			MyTouchClickListener myTouchClickListener=new MyTouchClickListener();

			// The zoom listener receives the aspect ratio (height/width) and the same initial
			// geometry, so it can scale and move imgVw from its centred position.
			ZoomGifTouchListener mZoomImgTouchListener=new ZoomGifTouchListener((float)imgVwH/(float)imgVwW,imgVw,imgVwParams,imgVwMT,imgVwMB,imgVwW,imgVwH,screenWidth,screenHeight,mActivity);	
			mZoomImgTouchListener.setClickListener(myTouchClickListener);
			mView.setOnTouchListener(mZoomImgTouchListener);
			
			
		
			mView.setClickable(true);
			
			mDialog=new Dialog(mActivity,R.style.subview_dialog);
			mDialog.setContentView(mView);
			mDialog.setOnDismissListener(new MyDismissListener());
			mDialog.setCanceledOnTouchOutside(true);
			mDialog.setCancelable(true);
			mDialog.show();	
			Window w=mDialog.getWindow();
			WindowManager.LayoutParams lp=w.getAttributes();
			lp.width=screenWidth;
			lp.height=WindowManager.LayoutParams.MATCH_PARENT;
			w.setAttributes(lp);
			try 
			{
				// On Lollipop and above the content is laid out behind the status and navigation
				// bars, so the add bar is lifted by navigationBarH. If this fails it is ignored
				// and the bar keeps the base margin.
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) 
				{
					w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
					w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
					w.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR|View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN|View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
					w.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
					w.setStatusBarColor(Color.TRANSPARENT);
					shareLytParams.setMargins(0,0,0,this.navigationBarH+shareLytMB);
					shareLyt.setLayoutParams(shareLytParams);
				}
			}
			catch (Exception e) {}
			// The window animation covers the window's transitions, while the right-in animation
			// slides the content view in on first show.
			w.setWindowAnimations(R.style.dialogWindowAnim5); //添加动画
			Animation rightInAnimation=AnimationUtils.loadAnimation(mActivity,R.anim.subview_right_in); 
			rightInAnimation.setInterpolator(new DecelerateInterpolator(ViewAnimUtil.ANIM_FACTOR)); 
			mView.startAnimation(rightInAnimation); 
		}
		catch(Exception e)
		{
			MyToastUtil.showToast(mActivity,e.getMessage(),this.screenWidth);
		}
	}
	
	
	public boolean isShowingDialog()
	{
		return mDialog!=null&&mDialog.isShowing();
	}
	
	
	/**
	 * Like the handler, both runnables hold the dialog weakly, so a collected dialog makes the
	 * thread a no-op.
	 */
	private static class AddExistedEmojiRunnable implements Runnable
	{
		private WeakReference<GifDialog> reference;
		
		AddExistedEmojiRunnable(GifDialog mGifDialog)
		{
			reference=new WeakReference<GifDialog>(mGifDialog);
		}
		
		@Override
		public void run()
		{
			GifDialog mGifDialog=reference.get();
			if(mGifDialog!=null) {mGifDialog.runAddEmoji();}
		}
	}
	
	
	private static class AddLocalGifFileEmojiRunnable implements Runnable
	{
		private WeakReference<GifDialog> reference;
		
		AddLocalGifFileEmojiRunnable(GifDialog mGifDialog)
		{
			reference=new WeakReference<GifDialog>(mGifDialog);
		}
		
		@Override
		public void run()
		{
			GifDialog mGifDialog=reference.get();
			if(mGifDialog!=null) {mGifDialog.runAddLocalGifFileEmoji();}
		}
	}

	/**
	 * Called from the add button on the UI thread. Network work is always started on a new thread,
	 * while the album-mode checks run here first.
	 */
	private void addEmoji()
	{
		try
		{
			if(this.mode==GifDialog.CHAT_MODE)
			{
				new Thread(new AddExistedEmojiRunnable(this)).start();		
			}
			else if(this.mode==GifDialog.ALBUM_MODE)
			{
				// Checks run in order: too large, too small, then file length. Only the first
				// failing check is reported.
				if(Math.max(this.imgVwW,this.imgVwH)>MAX_GIF_LENGTH)
				{
					MyToastUtil.showToast(mActivity,"gif尺寸过大",this.screenWidth);
				}
				else if(Math.min(this.imgVwW,this.imgVwH)<MIN_GIF_LENGTH)
				{
					MyToastUtil.showToast(mActivity,"gif尺寸过小",this.screenWidth);
				}
				else if(this.emojiFile.length()>11664000L)
				{
					MyToastUtil.showToast(mActivity,"仅支持10M以内gif",this.screenWidth);
				}
				else
				{
					new Thread(new AddLocalGifFileEmojiRunnable(this)).start();					
				}
			}
		}
		catch(Exception e) {}
	}

	public void setRefreshEmojiList(UsrEmojiViewAdapter.RefreshEmojiList mRefreshEmojiList)
	{
		this.mRefreshEmojiList=mRefreshEmojiList;
	}
	/**
	 * Registers an already stored emoji by emojiName (type=2). Status 1400 saves the returned list
	 * locally and triggers the success message, 1405 shows the count-limit toast, and any other
	 * status is silent.
	 */
	private void runAddEmoji()
	{
		try
		{
			if(MyNetWorkUtil.isNetworkAvailable(mActivity))
			{
				// The security parameter is derived from the phone value by MyAppSecurityUtil and
				// is sent on every request in this class.
				String addEmojiUrl="https://app-server.example/memory/usr_emoji?phone="+this.myPhone+"&security="+MyAppSecurityUtil.createSecurityKey(this.myPhone)+"&type=2&emojitype="+this.emojiType+"&name="+this.emojiName;
				String addEmojiResult=GetDataFromServer.getAesStringFromServer(addEmojiUrl);
				JSONObject addEmojiResultJo=(JSONObject)(new JSONObject(addEmojiResult)).get("usrEmoji");
				String addEmojiStatus=addEmojiResultJo.getString("status");
				if("1400".equals(addEmojiStatus))
				{
					JSONArray emojiList=addEmojiResultJo.getJSONArray("emojiList");
					EmojiUtil.setUsrEmoji(mActivity,this.myPhone,emojiList);//保存最新表情包列表到本地
					this.myHandler.sendEmptyMessage(this.MSG_WHAT_ADD_EMOJI);								
				}
				else 
				{
					if("1405".equals(addEmojiStatus))//用户表情包数量越界
					{
						Message msg=new Message();
						msg.what=this.MSG_WHAT_TOAST;
						msg.obj=String.valueOf(mActivity.getString(R.string.emoji_count_limited));		
						this.myHandler.sendMessage(msg);
					}
				}		
			}
			else
			{
				Message msg=new Message();
				msg.what=this.MSG_WHAT_TOAST;
				msg.obj=String.valueOf(mActivity.getString(R.string.network_unusable));
				this.myHandler.sendMessage(msg);
			}
		}
		catch(Exception e)
		{
			this.myHandler.obtainMessage(MSG_WHAT_TOAST,String.valueOf(e.getMessage())).sendToTarget();
		}
	}

	
	/**
	 * Album path on a worker thread: it checks by MD5 (type=3), then either reuses the server's
	 * list or uploads, registers and sends the image for translation.
	 */
	private void runAddLocalGifFileEmoji()
	{
		try
		{
			if(!MyNetWorkUtil.isNetworkAvailable(mActivity))
			{
				Message msg=new Message();
				msg.what=this.MSG_WHAT_TOAST;
				msg.obj=String.valueOf(mActivity.getString(R.string.network_unusable));
				this.myHandler.sendMessage(msg);
				return;
			}
			// With an empty filePath nothing is sent and no message is posted, so the user gets no
			// feedback.
			if(!this.filePath.isEmpty())
			{					
				// The MD5 of the file at filePath lets the server decide whether the user already
				// owns this image.
				String md5String=MD5Utils.calculateMD5(this.filePath);
				StringBuilder checkEmojiUrlsb=new StringBuilder();
				checkEmojiUrlsb.append("https://app-server.example/memory/usr_emoji?").append("phone").append("=").append(this.myPhone).append("&").append("security").append("=").append(MyAppSecurityUtil.createSecurityKey(this.myPhone)).append("&").append("type").append("=").append(3).append("&").append("emojitype").append("=").append(this.emojiType).append("&").append("md5").append("=").append(md5String);
				String checkEmojiUrl=checkEmojiUrlsb.toString();
				String result=GetDataFromServer.getAesStringFromServer(checkEmojiUrl);
				JSONObject mJSONObjectAll=(JSONObject)(new JSONObject(result)).get("usrEmoji");
				String checkEmojiStatus=mJSONObjectAll.getString("status");
				if("1400".equals(checkEmojiStatus))
				{	
					// If the image already exists, no upload happens; the returned list is saved
					// and the success message is sent.
					if(mJSONObjectAll.getBoolean("exists"))//有图了
					{					
						JSONArray emojiList=mJSONObjectAll.getJSONArray("emojiList");
						EmojiUtil.setUsrEmoji(mActivity,this.myPhone,emojiList);//保存最新表情包列表到本地
						this.myHandler.sendEmptyMessage(MSG_WHAT_ADD_EMOJI);								
					}
					else //用户没有该表情
					{				
						// In the new-image branch the server supplies a time string for the object
						// name and, optionally, storage access keys.
						String timeStr=mJSONObjectAll.getString("now");
						String key1=mJSONObjectAll.getString("ACCESS_KEY_ID");
						String key2=mJSONObjectAll.getString("SECRET_ACCESS_KEY");
						try
						{						
							this.myHandler.sendEmptyMessage(MSG_WHAT_SHOW_PROGRESS);
							
							StringBuilder emojiNameSb=new StringBuilder();
							// The object name is phone_now_e_width_height.gif, so for phone p,
							// time t and a 400x300 image it is p_t_e_400_300.gif; the same name is
							// later sent with the note request.
							emojiNameSb.append(this.myPhone).append("_").append(timeStr).append("_").append("e").append("_").append(this.imgVwW).append("_").append(this.imgVwH).append(".gif");
							String imgName=emojiNameSb.toString();

							BaiduBosStorageUtil mSaveImageUtil=new BaiduBosStorageUtil();
							BosClient c;
							// If either key is empty, the client created without explicit keys is
							// used instead.
							if(!key1.isEmpty()&&!key2.isEmpty())
							{
								c=mSaveImageUtil.createBosClient("bj.bcebos.com",key1,key2);
							}
							else
							{
								c=mSaveImageUtil.createBosClient("bj.bcebos.com");
							}
							// Uploads to the chatemoji2 bucket, then keeps a local copy under the
							// same object name.
							mSaveImageUtil.putFile(c,imgName,this.emojiFile,"chatemoji2");
													
							HandleLocalBitmap.putGifEmoji2Local(mActivity,this.emojiFile,imgName);

							//添加表情
							String addEmojiUrl="https://app-server.example/memory/usr_emoji?"+"phone"+"="+this.myPhone+"&"+"security"+"="+MyAppSecurityUtil.createSecurityKey(this.myPhone)+"&"+"type"+"="+2+"&"+"emojitype"+"="+this.emojiType+"&"+"name"+"="+imgName+"&"+"md5"+"="+md5String;
							String addEmojiResult=GetDataFromServer.getAesStringFromServer(addEmojiUrl);
							JSONObject addEmojiResultJo=(JSONObject)(new JSONObject(addEmojiResult)).get("usrEmoji");
							String addEmojiStatus=addEmojiResultJo.getString("status");
							if("1400".equals(addEmojiStatus))
							{
								JSONArray emojiList=addEmojiResultJo.getJSONArray("emojiList");
								EmojiUtil.setUsrEmoji(mActivity,this.myPhone,emojiList);//保存最新表情包列表到本地
								this.myHandler.sendEmptyMessage(MSG_WHAT_ADD_EMOJI);								
							}
							
							// A static bitmap of the emoji is written to a temporary local file,
							// and that path is handed to the translation config; trans then
							// completes asynchronously through the callback.
							Bitmap emojiBmp=HandleLocalBitmap.getLocalEmojiBmp(mActivity,this.emojiFile,this.screenWidth);
							String filePath=HandleLocalBitmap.putTransBmp2Local(mActivity,emojiBmp,true,100);
							
							Config mConfig=new Config();
							mConfig.pic(filePath);		
							mConfig.erase(0);
							mConfig.paste(1);

							PicTranslate mPicTranslate=new PicTranslate();
							mPicTranslate.setConfig(mConfig);
							MyHttpStringCallback mHttpStringCallbackTemp=new MyHttpStringCallback(imgName);
							mPicTranslate.trans(mHttpStringCallbackTemp);								
						}
						catch(Exception e)
						{
							this.myHandler.obtainMessage(MSG_WHAT_TOAST,String.valueOf(e.getMessage())).sendToTarget();
						}
						catch(OutOfMemoryError e)
						{
							this.myHandler.obtainMessage(MSG_WHAT_TOAST,String.valueOf(e.getMessage())).sendToTarget();
						}
						finally
						{
							// Pairs with the show message above on every exit from this block,
							// including failures.
							this.myHandler.sendEmptyMessage(MSG_WHAT_HIDE_PROGRESS);
						}
					}
				}
				else if("1405".equals(checkEmojiStatus))//用户表情包数量越界
				{
					// The count-limit status from the MD5 check stops the flow before any upload.
					Message msg=new Message();
					msg.what=this.MSG_WHAT_TOAST;
					msg.obj=String.valueOf(mActivity.getString(R.string.emoji_count_limited));		
					this.myHandler.sendMessage(msg);	
				}
			}

		}
		catch(Exception e)
		{
			this.myHandler.obtainMessage(MSG_WHAT_TOAST,String.valueOf(e.getMessage())).sendToTarget();
		}
	}
	
	
	/**
	 * Only the add bar's id is handled; clicks from any other view are ignored.
	 */
	private class MyClickListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{		
			switch(v.getId()) 
			{       
				case R.id.dialog_gif_share_lyt:
					addEmoji();
					break;  
			} 	
		}
	}
	/**
	 * Runs for every way the dialog closes (back key, outside touch or dissmissDialog): it
	 * releases the image from imgVw and then notifies the external listener.
	 */
	private class MyDismissListener implements DialogInterface.OnDismissListener
	{
		@Override
		public void onDismiss(DialogInterface dialog)
		{
			try
			{
				MyBitmapUtil.setImageViewNull(GifDialog.this.imgVw);
				if(mDismissListener!=null) 
				{
					mDismissListener.onDismiss();
				}
			}
			catch(Exception e) {}
		}
	}
	
	/**
	 * Must run on the UI thread, so workers reach it only through MSG_WHAT_DISMISS_DIALOG or
	 * MSG_WHAT_ADD_EMOJI. Nulling mDialog makes repeated calls harmless.
	 */
	private void dissmissDialog()
	{
		try
		{
			if(this.mDialog!=null)
			{
				this.mDialog.dismiss();
				this.mDialog=null;
			}
		}
		catch(Exception e) {}
	}
	
	
	public void setBlurBigIconBmp(Bitmap blurBigIconBmp)
	{
		this.blurBigIconBmp=blurBigIconBmp;
	}
	
	
	private class MyVwTouchListener implements View.OnTouchListener
	{
		private float downX;
		private float downY;
		private float upX; 
		private float upY;
		private long touchDownTs;
		
		MyVwTouchListener()
		{
			this.downX=0;
			this.downY=0;
			this.upX=0; 
			this.upY=0;
		}
		
		@Override
		public boolean onTouch(View v, MotionEvent event)
		{
			//返回false表示该控件不对该事件进行处理，会传给下方控件
			switch(event.getAction()&MotionEvent.ACTION_MASK)
			{
				case MotionEvent.ACTION_DOWN:
					this.touchDownTs=System.currentTimeMillis();	
					this.downY=event.getRawY();
					this.downX=event.getRawX();
					break;	
				case MotionEvent.ACTION_UP:
				{
					long nowTs=System.currentTimeMillis();
					this.upY=event.getRawY();  
					this.upX=event.getRawX();  
					if((Math.abs(this.upY-this.downY)<GifDialog.this.screenWidth*0.02f&&Math.abs(this.upX-this.downX)<GifDialog.this.screenWidth*0.02f&&nowTs-this.touchDownTs<188)//点击
							||(this.upY-this.downY>0.12f*GifDialog.this.screenWidth&&nowTs-this.touchDownTs<480))
					{
						dissmissDialog();
					}
					break;  
				}
			}
			return false;
		}
	}
	
	
	
	/**
	 * Of the zoom listener's gestures, only the downward slide acts, closing the dialog; click and
	 * long click are ignored.
	 */
	private class MyTouchClickListener implements ZoomImgTouchListener.TouchClickListener
	{
		@Override
		public void click(float scaleRate, float offsetX, float offsetY) {}

		@Override
		public void longClick(){}

		@Override
		public void downSlide(float offsetX, float offsetY) 
		{
			dissmissDialog();
		}
		
	}
	
	

	/**
	 * Must be set before the dialog closes, because MyDismissListener reads the field at dismiss
	 * time.
	 */
	public void setDismissListener(AboutAppDialog.MySubViewDialogDismissListener mDismissListener)
	{
		this.mDismissListener=mDismissListener;
	}
	
	
	/**
	 * Carries the uploaded object name so the translation result can be attached to that emoji.
	 */
	private class MyHttpStringCallback extends HttpStringCallback
	{
		String imgName;
		
		
		
		MyHttpStringCallback(String imgName)
		{
			super();
			this.imgName=imgName;
		}


		@Override 
		protected void onSuccess(String response) 
		{
			try
			{
				super.onSuccess(response);
				// The reply must have error_msg equal to "success". A missing error_code field
				// throws, which skips the note request but still reaches the finally block.
				JSONObject mJSONObject=new JSONObject(response);
				String status=mJSONObject.getString("error_msg");
				mJSONObject.getString("error_code");
				if("success".equals(status))
				{
					JSONObject data=mJSONObject.getJSONObject("data");
					String sumSrc=data.getString("sumSrc");

					StringBuilder addEmojiUrl=new StringBuilder();
					// The summary text is URL-encoded as UTF-8 and sent as a type=6 note for
					// imgName; the server's reply is ignored.
					addEmojiUrl.append("https://app-server.example/memory/usr_emoji?").append("phone").append("=").append(GifDialog.this.myPhone).append("&").append("security").append("=").append(MyAppSecurityUtil.createSecurityKey(GifDialog.this.myPhone)).append("&").append("type").append("=").append(6).append("&note=").append(URLEncoder.encode(sumSrc,"UTF-8")).append("&name=").append(this.imgName);
					GetDataFromServer.getAesStringFromServer(addEmojiUrl.toString());
				}
			}
			catch(Exception e){}
			finally
			{
				// The temporary bitmap file is deleted whether the response parsed or not.
				HandleLocalBitmap.deleteTransBmpFromLocal(mActivity);
			}
		} 
		@Override
		protected void onFailure(Throwable t)
		{
			// The failure path also deletes the temporary file, so it is removed on both outcomes.
			HandleLocalBitmap.deleteTransBmpFromLocal(mActivity);
		}
	}
}
