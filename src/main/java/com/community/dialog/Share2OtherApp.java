/*
 * Builds and shows a bottom-sheet share dialog for one of three item kinds, then sends each tapped
 * row to a follow-up action. The caller constructs it with the activity, calls the setters that
 * match the chosen share type (content info, event info or place item), and then calls showDialog.
 * The setters must run first because the click listener reads those fields only when a row is
 * tapped. Tapping the chat row opens a chat-list dialog with a kind code and an id. The copy-link
 * row starts a worker thread that asks the server for a link, and its result comes back through a
 * weakly held Handler that copies the link to the clipboard or shows a toast.
 */
package com.community.dialog;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.community.appointment.MyActivityInfo;
import com.community.appointment.MyPoiItem;
import com.community.chat.ShareChatListSemiDialog;
import com.community.other.GetDataFromServer;
import com.community.other.MyCommunityItemInfo;
import com.my.other.MyAppSecurityUtil;
import com.my.other.MyNetWorkUtil;
import com.my.other.MyToastUtil;
import com.my.other.MyVwTouchListener;
import com.my.other.ShareUtil;
import com.my.other.VibratorUtil;
import com.melvitro.memory.CommunityActivity;
import com.melvitro.memory.MyApplication;
import com.melvitro.memory.R;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class Share2OtherApp {
	
	
	/**
	 * The share type decides which rows are shown and which item field the click handler reads:
	 * CONTENT reads info, EVENT reads myActivityInfo and SHOP reads mPoiItem.
	 */
	public static final int SHARE_TYPE_CONTENT = 1;
	public static final int SHARE_TYPE_EVENT = 2;
	public static final int SHARE_TYPE_SHOP = 3;
	/**
	 * Defaults to content, so a caller that never calls setShareType shares content and must have
	 * set info.
	 */
	private int shareType = SHARE_TYPE_CONTENT;
	
	private int contentType = 0;
	
	private CommunityActivity mActivity;
    ShareUtil mShareUtil;
    
    /**
     * These layout metrics are copied from the activity once, in the constructor. Every size
     * computed in showDialog is a fraction of screenWidth in pixels.
     */
    private int screenWidth;
    private int titleMarginTop;
    private int titleH;
    private int navigationBarH; 
    
	private MyActivityInfo myActivityInfo = null;

    private MyCommunityItemInfo info;
    
    private MyPoiItem mPoiItem;
    
    private String myPhone;
    
    private boolean light = false;
    
    public void setImgInfo(MyCommunityItemInfo info){
    	this.info = info;
    }
    
    public void setContentType(int contentType){
    	this.contentType = contentType;
    }
    
    public void setPoiInfo(MyPoiItem mPoiItem){
    	this.mPoiItem = mPoiItem;
    }
    
    public void setShareType(int shareType){
    	this.shareType = shareType;
    }
    
    public void setEventInfo(MyActivityInfo myActivityInfo){
    	this.myActivityInfo = myActivityInfo;
    }
    
    public void setLight(boolean light){
    	this.light = light;
    }
	
	/**
	 * The activity must already hold its screen metrics and user phone, because they are read here
	 * once and are not refreshed later.
	 */
	public Share2OtherApp(CommunityActivity activity) {
		this.mActivity = activity;
        screenWidth = this.mActivity.screenWidth;
        titleMarginTop = this.mActivity.titleMarginTop;
        titleH = this.mActivity.titleH;
        navigationBarH = this.mActivity.navigationBarH;
        myPhone = activity.mUserPhone;
        mShareUtil = new ShareUtil(activity);
        // A no-argument Handler binds to the Looper of the thread running this constructor. That
        // thread therefore needs a Looper, and link results are delivered on it.
        myHandler = new MyHandler(this);
	}
	
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public void showDialog() {
		// Reentry guard shared app-wide: while the flag is set this method does nothing, so a
		// second tap before the reset below runs opens no second dialog. The flag is set here
		// before any view work; the reset is posted even if inflation throws.
		if (!MyApplication.isShowingDialog) {
			MyApplication.isShowingDialog = true;
			try {
	    	// Because the root is null, the attach flag has no effect and the inflated view stays
	    	// detached until setContentView.
	    	View mView = LayoutInflater.from(mActivity).inflate(R.layout.dialog_share_2_other_app, null, true);
			if(light){
				mView.setBackgroundResource(R.drawable.dialog_bg12);
			}
			//顶部
	    	View top = mView.findViewById(R.id.dialog_share_2_other_app_top);
			MarginLayoutParams topPaeams = (MarginLayoutParams) top.getLayoutParams();
			// The header height is 14% of the screen width; for example, 1080 px gives (int)151.2
			// = 151.
			topPaeams.height = (int)(screenWidth * 0.14f);
			top.setLayoutParams(topPaeams);
			
			TextView topTxtBtn1 = (TextView)mView.findViewById(R.id.dialog_share_2_other_app_btn1);
			TextView topTxtBtn2= (TextView)mView.findViewById(R.id.dialog_share_2_other_app_btn2);
			
			//分享区域
			int shareLytMT = (int)(screenWidth * 0.0f);
			// The bottom margin is applied only inside the Lollipop block below, where it is added
			// to the navigation bar height. The top margin is always 0.
			int shareLytMB = (int)(screenWidth * 0.165f);
			
			LinearLayout shareLyt = (LinearLayout) mView.findViewById(R.id.dialog_share_2_other_app_lyt);
			MarginLayoutParams shareLytPaeams = (MarginLayoutParams) shareLyt.getLayoutParams();
			// This writes back the unchanged params; the real margins are set later, once the
			// window flags are known.
			shareLyt.setLayoutParams(shareLytPaeams);
			
			LinearLayout shareLyt0 = (LinearLayout) shareLyt.findViewById(R.id.dialog_share_2_other_app_inner_lyt0);
			LinearLayout shareLyt1 = (LinearLayout) shareLyt.findViewById(R.id.dialog_share_2_other_app_inner_lyt1);
			LinearLayout shareLyt2 = (LinearLayout) shareLyt.findViewById(R.id.dialog_share_2_other_app_inner_lyt2);
			LinearLayout shareLyt3 = (LinearLayout) shareLyt.findViewById(R.id.dialog_share_2_other_app_inner_lyt3);
			LinearLayout shareLyt4 = (LinearLayout) shareLyt.findViewById(R.id.dialog_share_2_other_app_inner_lyt4);
			
			// This left margin is given only to the copy-link row, and only for content shares.
			int shareInnerLytMW = (int)(screenWidth * 0.088f);
			
			ImageView img0 = (ImageView) shareLyt0.findViewById(R.id.dialog_share_2_other_app_inner_img0);
			ImageView img1 = (ImageView) shareLyt1.findViewById(R.id.dialog_share_2_other_app_inner_img1);
			ImageView img2 = (ImageView) shareLyt2.findViewById(R.id.dialog_share_2_other_app_inner_img2);
			ImageView img3 = (ImageView) shareLyt3.findViewById(R.id.dialog_share_2_other_app_inner_img3);
			ImageView img4 = (ImageView) shareLyt4.findViewById(R.id.dialog_share_2_other_app_inner_img4);
			
			// Icons are square at 9.5% of the width; 1080 px gives (int)102.6 = 102.
			int imgL = (int)(screenWidth * 0.095f);
			MarginLayoutParams img0Params = (MarginLayoutParams) img0.getLayoutParams();
			img0Params.width = imgL;
			img0Params.height = imgL;
			img0.setLayoutParams(img0Params);
			img0.setAlpha(0.9f);
			
			MarginLayoutParams img1Params = (MarginLayoutParams) img1.getLayoutParams();
			img1Params.width = imgL;
			img1Params.height = imgL;
			img1.setLayoutParams(img1Params);
			
			MarginLayoutParams img2Params = (MarginLayoutParams) img2.getLayoutParams();
			img2Params.width = imgL;
			img2Params.height = imgL;
			img2.setLayoutParams(img2Params);
			
			MarginLayoutParams img3Params = (MarginLayoutParams) img3.getLayoutParams();
			img3Params.width = imgL;
			img3Params.height = imgL;
			img3.setLayoutParams(img3Params);
			
			MarginLayoutParams img4Params = (MarginLayoutParams) img4.getLayoutParams();
			img4Params.width = imgL;
			img4Params.height = imgL;
			img4.setLayoutParams(img4Params);
			
			float txtSize;
			// Text size levels 1 to 3 pick growing fractions, and any other value takes the
			// largest. For example, level 2 at 1080 px gives 35.64 px.
			if(MyApplication.appTxtSize == 1){
				txtSize = screenWidth * 0.030f;
			}else if(MyApplication.appTxtSize == 2){
				txtSize = screenWidth * 0.033f;
			}else if(MyApplication.appTxtSize == 3){
				txtSize = screenWidth * 0.036f;
			}else{
				txtSize = screenWidth * 0.037f;
			}
			int txtPT = (int)(screenWidth * 0.018f);
			
			TextView txt0 = (TextView) shareLyt0.findViewById(R.id.dialog_share_2_other_app_inner_txt0);
			TextView txt1 = (TextView) shareLyt1.findViewById(R.id.dialog_share_2_other_app_inner_txt1);
			TextView txt2 = (TextView) shareLyt2.findViewById(R.id.dialog_share_2_other_app_inner_txt2);
			TextView txt3 = (TextView) shareLyt3.findViewById(R.id.dialog_share_2_other_app_inner_txt3);
			TextView txt4 = (TextView) shareLyt4.findViewById(R.id.dialog_share_2_other_app_inner_txt4);
			
			// Pixel units make the text scale with screen width rather than with display density.
			txt0.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize);
			txt1.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize);
			txt2.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize);
			txt3.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize);
			txt4.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize);
			
			txt0.setPadding(0, txtPT, 0, 0);
			txt1.setPadding(0, txtPT, 0, 0);
			txt2.setPadding(0, txtPT, 0, 0);
			txt3.setPadding(0, txtPT, 0, 0);
			txt4.setPadding(0, txtPT, 0, 0);
			
			txt0.setText("分享到聊天");
			txt1.setText("微信");
			txt2.setText("朋友圈");
			txt3.setText("QQ");
			txt4.setText("复制链接");
			
			//隐藏微信、朋友圈和QQ
			shareLyt1.setVisibility(View.GONE);
			shareLyt2.setVisibility(View.GONE);
			shareLyt3.setVisibility(View.GONE);
			
			txt0.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			txt4.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			//设置字体
			float shareSize;
			// These sizes overwrite the ones set just above for txt0 and txt4, so the earlier
			// txtSize remains only on txt1 to txt3.
			if(MyApplication.appTxtSize == 1){
				shareSize = screenWidth * 0.0315f;
			}else if(MyApplication.appTxtSize == 2){
				shareSize = screenWidth * 0.033f;
			}else if (MyApplication.appTxtSize == 3) {
				shareSize = screenWidth * 0.035f;
			}else{
				shareSize = screenWidth * 0.037f;
			}
			txt0.setTextSize(TypedValue.COMPLEX_UNIT_PX, shareSize);
			txt0.setTextColor(0xFF333333);
			txt4.setTextSize(TypedValue.COMPLEX_UNIT_PX, shareSize);
			txt4.setTextColor(0xFF333333);
				
			android.app.Dialog mDialog = new Dialog(mActivity, R.style.bottom_dialog);
		    // A single touch listener instance is shared by all five rows and the root view.
		    MyVwTouchListener myVwTouchListener = new MyVwTouchListener(mDialog, screenWidth);
		    shareLyt0.setOnTouchListener(myVwTouchListener);
		    shareLyt1.setOnTouchListener(myVwTouchListener);
		    shareLyt2.setOnTouchListener(myVwTouchListener);
		    shareLyt3.setOnTouchListener(myVwTouchListener);
		    shareLyt4.setOnTouchListener(myVwTouchListener);
		    mView.setOnTouchListener(myVwTouchListener);
		    mView.setClickable(true);
		    
		    // One click listener holds the dialog reference, so its dismiss-then-null step runs at
		    // most once across all rows.
		    MyClickListener myClickListener = new MyClickListener(mDialog);
		    shareLyt0.setOnClickListener(myClickListener);
		    shareLyt1.setOnClickListener(myClickListener);
		    shareLyt2.setOnClickListener(myClickListener);
		    shareLyt3.setOnClickListener(myClickListener);
		    shareLyt4.setOnClickListener(myClickListener);
		    
		    //分享至聊天
		    if(shareType == SHARE_TYPE_SHOP || shareType == SHARE_TYPE_CONTENT || shareType == SHARE_TYPE_EVENT){
		    	shareLyt0.setVisibility(View.VISIBLE);
		    }
		    
		    // The copy-link row appears only for content shares. Its left margin is 8.8% of the
		    // width, so 1080 px gives 95.
		    if(shareType == SHARE_TYPE_CONTENT){
		    	//分享至复制链接
			    shareLyt4.setVisibility(View.VISIBLE);
			    MarginLayoutParams shareLyt4Params = (MarginLayoutParams) shareLyt4.getLayoutParams();
			    shareLyt4Params.setMargins(shareInnerLytMW, 0, 0, 0);
			    shareLyt4.setLayoutParams(shareLyt4Params);
		    }
		    
		    //分享商圈时的顶部按钮
		    if(shareType == SHARE_TYPE_SHOP){
		    	//顶部按钮区
		    	int p = (int)(screenWidth * 0.05f);
		    	float btnTxtSize = screenWidth * 0.030f;
		    	
		    	topTxtBtn1.setTextColor(0xFF333333);
		    	topTxtBtn2.setTextColor(0xFF333333);
				
		    	topTxtBtn1.setText("在这种草的人");
		    	topTxtBtn2.setText("在这里的活动");
		    	
				topTxtBtn1.setTextSize(TypedValue.COMPLEX_UNIT_PX, btnTxtSize);
				topTxtBtn2.setTextSize(TypedValue.COMPLEX_UNIT_PX, btnTxtSize);
				topTxtBtn1.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
				topTxtBtn2.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		    	
				topTxtBtn1.setOnClickListener(myClickListener);
				topTxtBtn2.setOnClickListener(myClickListener);
				
				topTxtBtn1.setPadding(p, p, p, p);
				topTxtBtn2.setPadding(p, p, p, p);
		    }
		    
			mDialog.setContentView(mView);
			mDialog.setCanceledOnTouchOutside(true);
			mDialog.setCancelable(true);
			// Width and gravity are set on the shown window so that it spans the full screen width
			// and sits at the bottom.
			mDialog.show();
			
			Window w = mDialog.getWindow();
			android.view.WindowManager.LayoutParams lp = w.getAttributes();
			lp.width = screenWidth;
			lp.gravity = Gravity.BOTTOM;
			w.setAttributes(lp);
			
			// The window is drawn edge to edge with a translucent navigation bar. Content then
			// extends under that bar, so the share row's bottom margin becomes navigationBarH plus
			// 16.5% of the width; for example, 126 + 178 = 304 at 1080 px. If any call here
			// throws, the rest of the block is skipped and the inflated margins stay.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				try {
					w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
					w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
					w.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
					w.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
					shareLytPaeams.setMargins(0, shareLytMT, 0, navigationBarH + shareLytMB);
					shareLyt.setLayoutParams(shareLytPaeams);
					w.setStatusBarColor(Color.TRANSPARENT);
				} catch (Exception ignored) {
				}
			}
			
	        w.setWindowAnimations(R.style.dialogWindowAnim3);
			} finally {
			//延迟333毫秒再将标志变成默认的false
	        MyApplication.SHOW_DIALOG_FLAG_TIMER.schedule(new MyApplication.SetShowDialogFlagTimeTask(), 333);
			}
		}
	}
	
	/**
	 * Each case vibrates first and then acts on the current shareType. Any exception, including a
	 * null item field, is caught silently at the end.
	 */
	private class MyClickListener implements View.OnClickListener {
		private Dialog mDialog;
		
		MyClickListener(Dialog mDialog) {
			this.mDialog = mDialog;
		}
		
		@Override
		public void onClick(View v) {
			try {
				switch (v.getId()) {
				//分享至聊天
				case R.id.dialog_share_2_other_app_inner_lyt0:
					new VibratorUtil(mActivity).startVibrator();
					// The dialog is dismissed before the chat list opens, and the reference is
					// nulled so a later tap does not dismiss it again.
					if(mDialog != null){
						mDialog.dismiss();
						mDialog = null;
					}
					
					// Each type passes its own kind code (5, 10 or 12) and its own id to the
					// chat-list dialog.
					if (shareType == SHARE_TYPE_SHOP) {
						ShareChatListSemiDialog mShareChatListSemiDialog = new ShareChatListSemiDialog(mActivity);
			            mShareChatListSemiDialog.setPoiInfo(mPoiItem);
			            mShareChatListSemiDialog.setContentType(5);
			            mShareChatListSemiDialog.showDialog();
						
					}else if(shareType == SHARE_TYPE_CONTENT){

						// The first character of the name is dropped, so "xabc" becomes "abc". A
						// null or empty name throws after the dialog is already dismissed, and the
						// exception is swallowed.
						String imgName = info.getFilmUniqName();
						ShareChatListSemiDialog mShareChatListSemiDialog = new ShareChatListSemiDialog(mActivity);
			            mShareChatListSemiDialog.setContentType(10);
			            mShareChatListSemiDialog.setImgName(imgName.substring(1, imgName.length()));
			            mShareChatListSemiDialog.showDialog();
			            
					}else if(shareType == SHARE_TYPE_EVENT){
						//分享活动邀贴
						ShareChatListSemiDialog mShareChatListSemiDialog = new ShareChatListSemiDialog(mActivity);
			            mShareChatListSemiDialog.setContentType(12);
			            mShareChatListSemiDialog.setImgName(myActivityInfo.getInvitationId());
			            mShareChatListSemiDialog.showDialog();
					}
					break;
					// 分享至微信
				case R.id.dialog_share_2_other_app_inner_lyt1:
					// These three external-share branches leave the share dialog open.
					new VibratorUtil(mActivity).startVibrator();
					
					if(shareType == SHARE_TYPE_CONTENT){
						// 分享至微信
						mShareUtil.shareWebWechat(info, ShareUtil.WECHAT_FRIEND);
					}else if(shareType == SHARE_TYPE_EVENT){
						mShareUtil.shareEventWebWechat(myActivityInfo, ShareUtil.WECHAT_FRIEND);
					}else if(shareType == SHARE_TYPE_SHOP){
						mShareUtil.shareShopWebWechat(mPoiItem, ShareUtil.WECHAT_FRIEND);
					}
			        
					break;
					// 分享至微信圈
				case R.id.dialog_share_2_other_app_inner_lyt2:
					new VibratorUtil(mActivity).startVibrator();

					if(shareType == SHARE_TYPE_CONTENT){
						// 分享至微信圈
						mShareUtil.shareWebWechat(info, ShareUtil.WECHAT_MOMENT);
					}else if(shareType == SHARE_TYPE_EVENT){
						mShareUtil.shareEventWebWechat(myActivityInfo, ShareUtil.WECHAT_MOMENT);
					}else if(shareType == SHARE_TYPE_SHOP){
						mShareUtil.shareShopWebWechat(mPoiItem, ShareUtil.WECHAT_MOMENT);
					}
			        
					break;
					// 分享至QQ
				case R.id.dialog_share_2_other_app_inner_lyt3:
					new VibratorUtil(mActivity).startVibrator();

					if(shareType == SHARE_TYPE_CONTENT){
						// 分享至QQ
						mShareUtil.shareWebToQQWithImgPath(info);
					}else if(shareType == SHARE_TYPE_EVENT){
						mShareUtil.shareEventWebToQQWithImgPath(myActivityInfo);
					}else if(shareType == SHARE_TYPE_SHOP){
						mShareUtil.shareShopWebToQQWithImgPath(mPoiItem);
					}
			        
					break;
					
					//复制链接
				case R.id.dialog_share_2_other_app_inner_lyt4:
					new VibratorUtil(mActivity).startVibrator();

					// When the device is offline, a toast is shown and the dialog stays open, so
					// the user can tap the row again.
					if(!MyNetWorkUtil.isNetworkAvailable(mActivity)){
						MyToastUtil.showToast(mActivity, mActivity.getString(R.string.network_unusable), screenWidth);
					}else{
						//隐藏
						if(mDialog != null){
							mDialog.dismiss();
							mDialog = null;
						}
						
						// Only content shares request a link; for the other types this tap just
						// closes the dialog.
						if(shareType == SHARE_TYPE_CONTENT){
							String imgName = info.getFilmUniqName();
							imgName = imgName.substring(1,info.getFilmUniqName().length());
							
							// The network request runs off the UI thread, and its result returns
							// only through myHandler messages.
							new Thread(new GetLinkRunnable(Share2OtherApp.this, shareType, imgName )).start();
						}
					}
					
					break;
					
				default:
					break;
				}
			} catch (Exception ignored) {
			}
		}
	}
	
	/**
	 * Field initializers run before the constructor body, so this null does not overwrite the
	 * handler that the constructor assigns.
	 */
	private MyHandler myHandler = null;

	/**
	 * Message codes: MSG_TOAST carries text to show, and MSG_COPY_LINK carries the link to copy.
	 */
	private final static int MSG_TOAST = 1;
	private final static int MSG_COPY_LINK = 2;

	/**
	 * The handler is static and keeps only a weak reference, so queued messages do not hold the
	 * dialog owner alive. If the owner has been collected, the message is dropped.
	 */
	private static class MyHandler extends Handler {
		private WeakReference<Share2OtherApp> reference;

		MyHandler(Share2OtherApp mShare2OtherApp) {
			reference = new WeakReference<>(mShare2OtherApp);
		}

		@Override
		public void handleMessage(Message msg) {
			try {
				Share2OtherApp mShare2OtherApp = reference.get();
				if (mShare2OtherApp != null) {
					mShare2OtherApp.handleMy(msg);
				}
			} catch (Exception ignored) {
			}
		}
	}
	
	/**
	 * Carries the share type flag and the trimmed image name to the worker thread.
	 */
	private static class GetLinkRunnable implements Runnable {
	    private WeakReference<Share2OtherApp> reference;
	    int flag;
	    String content;
		
		GetLinkRunnable(Share2OtherApp mShare2OtherApp, int flag, String content) {
			reference = new WeakReference<>(mShare2OtherApp);
			this.flag = flag;
			this.content = content;
		}

		@Override
		public void run() {
			reference.get().runGetLink(flag, content);
		}
	}
	/**
	 * This runs on the worker thread. The request URL carries the phone, a security key derived
	 * from it, the flag and the image name. The response must contain a nested "shareLink" object.
	 * Any exception, whether from the network, decryption or missing keys, is posted back as a
	 * toast showing its message.
	 */
	private void runGetLink(int flag, String content){
		try {
			String strUrl = "https://api.example/memory/get_share_link?phone=" + myPhone + "&security="
					+ MyAppSecurityUtil.createSecurityKey(myPhone)
					        + "&flag=" + flag
					        + "&img=" + content;
			String result = GetDataFromServer.getAesStringFromServer(strUrl);
			
			JSONObject mJSONObjectAll = new JSONObject(result);
			mJSONObjectAll = (JSONObject) mJSONObjectAll.get("shareLink");
			String status = mJSONObjectAll.getString("status");

			// Only status "5200" posts a copy message; any other status posts nothing, so the user
			// sees no feedback.
			if (status.equals("5200")) {
				String copyContent = mJSONObjectAll.getString("copyContent");
				
				Message msg = new Message();
				msg.what = MSG_COPY_LINK;
				msg.obj = copyContent;
				myHandler.sendMessage(msg);
			}
		} catch (Exception e) {
			Message msg = new Message();
			msg.what = MSG_TOAST;
			msg.obj = e.getMessage();
			myHandler.sendMessage(msg);
		}
	}
	/**
	 * This runs on the handler's thread. It puts the link on the system clipboard as a plain-text
	 * clip, passes the same text to the activity, then shows a success toast. Unknown message
	 * codes are ignored.
	 */
	private void handleMy(Message msg) {
		try {
			switch (msg.what) {
			case MSG_TOAST:
				MyToastUtil.showToast(mActivity, String.valueOf(msg.obj), screenWidth);
				break;
				
			case MSG_COPY_LINK:
				String linkStr = String.valueOf(msg.obj);
				ClipboardManager cm = (ClipboardManager) mActivity.getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
				ClipData mClipData = ClipData.newPlainText("Label", linkStr);
				cm.setPrimaryClip(mClipData);
				mActivity.setTxtInClipboard(linkStr);
				MyToastUtil.showToast(mActivity, "复制链接成功", screenWidth);
				break;
			}
		} catch (Exception ignored) {
		}
	}

}
