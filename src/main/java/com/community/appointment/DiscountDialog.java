/*
 * Shows a bottom-anchored dialog for one discount at a place: a rounded image, a description and a
 * confirm button, plus a second bottom dialog that asks the user to confirm use. showDialog stores
 * poiId, discountId and discountImgUrl in fields that the worker threads later read. It then loads
 * the image from the shared cache or downloads it, and asks the server whether the discount was
 * already used. Worker threads never touch views; they post MSG_ codes to MyHandler, whose
 * handleMy updates the image and button on the handler's thread.
 */
package com.community.appointment;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.community.other.GetDataFromServer;
import com.pelnoren.subtitle.DrawSubtitle;
import com.my.other.MyAppSecurityUtil;
import com.my.other.MyImageCache;
import com.my.other.MyNetWorkUtil;
import com.melvitro.memory.CommunityActivity;
import com.melvitro.memory.R;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class DiscountDialog {
	
	private CommunityActivity mActivity;
	private Dialog mDialog;
	private int screenWidth;
	private String discountImgUrl = "";
	private MyImageCache mMyImageCache;
	private MyHandler myHandler;
	/**
	 * Message codes routed by handleMy: image now in the cache, use request accepted, and
	 * used-state answer carried in arg1.
	 */
	private final int MSG_REFRESH_IMG = 0;
	private final int MSG_REFRESH_BTN = 1;
	private final int MSG_USE_DISCOUNT = 2;
	/**
	 * Set in showDialog and read again by getDiscountImg, so the downloaded image matches the view
	 * size.
	 */
	private int discountImgW,discountImgH;
	private ImageView discountImg;
	private TextView confirmBtn;
	private RelativeLayout confirmLyt;
	/**
	 * Label shown while the discount is unused; also the text of the single option in the confirm
	 * dialog.
	 */
	private String confirmStr = "确认已到店使用";
	private int poiId,discountId;
	private int navigationBarH;
	private String myPhone,myEncodePhone;

	/**
	 * Copies screen width, navigation bar height and both phone values from the activity once.
	 * MyHandler is built with Handler's no-argument constructor, so it binds to the looper of the
	 * calling thread; that thread must be the main thread for handleMy to touch views.
	 */
	public DiscountDialog(CommunityActivity activity) {
		mActivity = activity;
		screenWidth = mActivity.screenWidth;
		myHandler = new MyHandler(this);
		navigationBarH = mActivity.navigationBarH;
		myPhone = activity.mUserPhone;
		myEncodePhone = activity.encodedPhone;
	}
	
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public void showDialog(int poiId,int discountId,String discountImgUrl,String discountDescStr) {
		try {
			this.poiId = poiId;
			this.discountId = discountId;
			this.discountImgUrl = discountImgUrl;
			MyOnClickListener listener = new MyOnClickListener();
			final View mView = LayoutInflater.from(mActivity).inflate(R.layout.dialog_discount, null, true);
			
			//discount_img
			discountImgW = (int)(screenWidth * 0.80f);
			// With screenWidth 1080 the image is 864 by 648 px (80% and 60% of the width); the
			// same numbers go into the resize suffix built by getDiscountImg.
			discountImgH = (int)(screenWidth * 0.60f);
			discountImg = (ImageView)mView.findViewById(R.id.dialog_discount_img);
			ViewGroup.MarginLayoutParams discountImgParams = (ViewGroup.MarginLayoutParams)discountImg.getLayoutParams();
			discountImgParams.width = discountImgW;
			discountImgParams.height = discountImgH;
			discountImgParams.setMargins(0, (int)(screenWidth * 0.16f), 0, 0);
			discountImg.setLayoutParams(discountImgParams);
			// The cache key is the plain discountImgUrl, which is the same key getDiscountImg
			// stores under, so showing the same discount again needs no download.
			Bitmap detailFromCache = mMyImageCache.getImageFromCache(discountImgUrl);
			if(detailFromCache != null) {
				discountImg.setImageBitmap(detailFromCache);
			} else {
				new Thread(new GetDiscountImgRunnable(DiscountDialog.this)).start();
			}
			
			TextView discountDesc = (TextView)mView.findViewById(R.id.dialog_discount_desc);
			discountDesc.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth * 0.029f);
			discountDesc.setLineSpacing(screenWidth * 0.012f, 1.0f);
			discountDesc.setText(discountDescStr);
			discountDesc.setPadding((int)(screenWidth * 0.133f), (int)(screenWidth * 0.066f), 0, 0);
			
			int confirmBtnMT = (int)(screenWidth * 0.120f);
			int confirmBtnMB = (int)(screenWidth * 0.100f);
			// This bottom margin is only the base value; it is enlarged after show when the window
			// draws under the navigation bar.
			confirmLyt = (RelativeLayout)mView.findViewById(R.id.dialog_discount_confirm_lyt);
			ViewGroup.MarginLayoutParams confirmLytParams = (ViewGroup.MarginLayoutParams)confirmLyt.getLayoutParams();
			confirmLytParams.height = (int)(screenWidth * 0.120f);
			confirmLytParams.setMargins(0, confirmBtnMT, 0, confirmBtnMB);
			confirmLyt.setLayoutParams(confirmLytParams);
			confirmBtn = (TextView)confirmLyt.findViewById(R.id.dialog_discount_confirm_btn);
			confirmBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.031f * screenWidth);
			confirmBtn.setOnClickListener(listener);
			confirmBtn.setAlpha(0.95f);
			confirmBtn.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			confirmBtn.setPadding((int)(screenWidth * 0.082f),0,(int)(screenWidth * 0.050f),0);
			int comfirmFlagVwL = (int)(screenWidth * 0.026f);
			View comfirmFlagVw = confirmLyt.findViewById(R.id.dialog_discount_confirm_flag);
			ViewGroup.MarginLayoutParams comfirmFlagVwParams = (ViewGroup.MarginLayoutParams)comfirmFlagVw.getLayoutParams();
			comfirmFlagVwParams.width = comfirmFlagVwL;
			comfirmFlagVwParams.height = comfirmFlagVwL;
			comfirmFlagVwParams.setMargins((int)(screenWidth * 0.04f), 0, 0, 0);
			comfirmFlagVw.setLayoutParams(comfirmFlagVwParams);
			
			
			// Runs on every showing. The confirm row is made visible and its text set only when
			// this check posts MSG_REFRESH_BTN.
			new Thread(new IfUseDiscountRunnable(DiscountDialog.this)).start();
			
			mDialog = new Dialog(mActivity,R.style.bottom_dialog);
			mDialog.setContentView(mView);
			mDialog.setCanceledOnTouchOutside(true);
			mDialog.setCancelable(true);
			mDialog.setOnDismissListener(new MyDismissListener());
			mDialog.show();

			// Window attributes are changed after show(): the window takes the full screen width
			// and is anchored at the bottom.
			Window w = mDialog.getWindow();
			WindowManager.LayoutParams lp = w.getAttributes();
			lp.width = screenWidth;
			lp.gravity = Gravity.BOTTOM; 
			w.setAttributes(lp);
			try {
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
					w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
					w.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);	        		   
					w.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
					// FLAG_TRANSLUCENT_NAVIGATION lets the content run under the navigation bar,
					// so the button's bottom margin grows by the bar's height. For example, a 108
					// px base on a 1080 screen plus a 126 px bar gives 234 px.
					confirmLytParams.setMargins(0, confirmBtnMT, 0, navigationBarH + confirmBtnMB);
					confirmLyt.setLayoutParams(confirmLytParams);
				}
			} catch(Exception e) {}
	        w.setWindowAnimations(R.style.dialogWindowAnim3);
			
			// swipe down quickly to dismiss
			MyVwTouchListener myVwTouchListener = new MyVwTouchListener();
			mView.setOnTouchListener(myVwTouchListener);
		} catch(Exception e) {}
	}
	
	/**
	 * Dismisses the dialog on a quick downward swipe over the dialog's root view. Between down and
	 * up the finger must move down more than 12% of screen width (129.6 px at 1080) within 480 ms.
	 * Raw Y compares screen positions, and returning false leaves the event to the view's own
	 * handling.
	 */
	private class MyVwTouchListener implements View.OnTouchListener {
		private long touchDownTs;
		private float downY = 0,upY = 0;
		@Override
		public boolean onTouch(View v,MotionEvent event) {
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:			
				touchDownTs = System.currentTimeMillis();
				downY = event.getRawY();
				break;
			case MotionEvent.ACTION_UP:
				try {
					long nowTs = System.currentTimeMillis();	
					upY = event.getRawY();	
					final float minY = screenWidth * 0.12f;
					if((upY - downY) > minY && (nowTs - touchDownTs) < 480) {
						if(mDialog != null) {
							mDialog.dismiss();
						}
					}
				} catch(Exception e) {}
				break;
			default:
				break;
			}
			return false;
		}
	}
	
	/**
	 * Holds the dialog weakly so the download thread does not keep it alive; if the dialog has
	 * been collected, nothing is fetched.
	 */
	private static class GetDiscountImgRunnable implements Runnable {
		private WeakReference<DiscountDialog> reference;
		
		GetDiscountImgRunnable(DiscountDialog mPoiDetailDialog) {
			reference = new WeakReference<DiscountDialog>(mPoiDetailDialog);
		}

		public void run() {
			DiscountDialog mPoiDetailDialog = reference.get();
			if(mPoiDetailDialog != null) {
				mPoiDetailDialog.getDiscountImg();
			}
		}
	}
	
	/**
	 * Starts the already-used check on a worker thread and references the dialog only weakly.
	 */
	private static class IfUseDiscountRunnable implements Runnable {
		private WeakReference<DiscountDialog> reference;
		
		public IfUseDiscountRunnable(DiscountDialog d) {
			reference = new WeakReference<DiscountDialog>(d);
		}
		
		public void run() {
			reference.get().ifUseDiscount();
		}
	}
	
	/**
	 * Runs the use request that UseDiscountListener starts, off the main thread.
	 */
	private static class UseDiscountRunnable implements Runnable {
		private WeakReference<DiscountDialog> reference;
		
		public UseDiscountRunnable(DiscountDialog d) {
			reference = new WeakReference<DiscountDialog>(d);
		}
		
		public void run() {
			reference.get().useDiscount();
		}
	}
	
	/**
	 * Runs on a worker thread and sends the same request as ifUseDiscount, but with type=2.
	 * MSG_USE_DISCOUNT is posted only when the status string of the "discount" object matches the
	 * checked value. On any other status, or on any exception, the button is left as it is.
	 */
	private void useDiscount( ) {
		try {
			String strUrl = null;
			JSONObject myAllInfoJson = null;
			JSONObject myInfoJson = null;
			
			strUrl = "https://app.example/memory/discount?"     
					+ "phone=" + myEncodePhone
					+ "&security=" + MyAppSecurityUtil.createSecurityKey(myPhone)
					+ "&discountid=" + discountId
					+ "&poiid=" + poiId
					+ "&type=2";
			String result = GetDataFromServer.getAesStringFromServer(strUrl);
			myAllInfoJson = new JSONObject(result);
			myInfoJson = (JSONObject)myAllInfoJson.get("discount");
			if("7200".equals(myInfoJson.getString("status"))) {
				Message message = new Message();
				message.what = MSG_USE_DISCOUNT;
				myHandler.sendMessage(message);
			}
		} catch(Exception e) {}
	}
	
	/**
	 * Type=1 request. The ifUse integer from the response travels to handleMy in arg1, where 0
	 * leaves the confirm button active and 1 greys it out as used.
	 */
	private void ifUseDiscount( ) {
		try {
			String strUrl = null;
			JSONObject myAllInfoJson = null;
			JSONObject myInfoJson = null;
			
			strUrl = "https://app.example/memory/discount?"     
					+ "phone=" + myEncodePhone
					+ "&security=" + MyAppSecurityUtil.createSecurityKey(myPhone)
					+ "&discountid=" + discountId
					+ "&poiid=" + poiId
					+ "&type=1";
			String result = GetDataFromServer.getAesStringFromServer(strUrl);
			myAllInfoJson = new JSONObject(result);
			myInfoJson = (JSONObject)myAllInfoJson.get("discount");
			if("7200".equals(myInfoJson.getString("status"))) {
				Message message = new Message();
				message.what = MSG_REFRESH_BTN;
				message.arg1 = myInfoJson.getInt("ifUse");
				myHandler.sendMessage(message);
			}
		} catch(Exception e) {}
	}
	
	private void getDiscountImg() {
		try {
			if (MyNetWorkUtil.isNetworkAvailable(mActivity)) {			
				String filmUrl = discountImgUrl + "@s_2,w_" + discountImgW
						+ ",h_" + discountImgH 
						+ ",f_"  + "jpg"                        
						+ ",q_" + 100;
				Bitmap mBmp = GetDataFromServer.getImageFromServer(filmUrl,screenWidth);
				mBmp = DrawSubtitle.getRoundedRectangle(mBmp, true,screenWidth * 0.016f);
				
				mMyImageCache.addBitmapToCache(discountImgUrl,mBmp);				
				Message msg = new Message();
				msg.what = MSG_REFRESH_IMG;
				myHandler.sendMessage(msg);
			}	
		} catch(Exception e) {}
	}
	
	/**
	 * Must be called before showDialog, which reads this cache at once; getDiscountImg and
	 * handleMy also use it.
	 */
	public void setMyImageCache(MyImageCache mMyImageCache) {
		this.mMyImageCache = mMyImageCache;
	}
	
	private class MyDismissListener implements DialogInterface.OnDismissListener {
		@Override
		public void onDismiss(DialogInterface dialog) {
	
		}
	}
	
	/**
	 * Static, with a weak reference, so queued messages do not keep the dialog object alive;
	 * messages that arrive after it is collected are dropped.
	 */
	private static class MyHandler extends Handler {
		private WeakReference<DiscountDialog> reference;
		
		MyHandler(DiscountDialog d) {
			reference = new WeakReference<DiscountDialog>(d);
		}
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			DiscountDialog d = reference.get();
			if(d != null) {
				d.handleMy(msg);
			}
		}
	}
	
	/**
	 * Runs on the handler's thread and is the only place where views change after showDialog
	 * returns.
	 */
	private void handleMy(Message msg) {
		switch (msg.what) {
		case MSG_REFRESH_IMG:
			Bitmap detailFromCache = mMyImageCache.getImageFromCache(discountImgUrl);
			if(detailFromCache != null) {
				discountImg.setImageBitmap(detailFromCache);
				// Fades the late-arriving image in over 300 ms instead of letting it appear
				// abruptly.
				AlphaAnimation animation = new AlphaAnimation(0.0f,1.0f);
				animation.setDuration(300);
				discountImg.startAnimation(animation);
			}
			break;
		case MSG_USE_DISCOUNT:
			confirmBtn.setText("已使用");
			confirmBtn.setTextColor(0xffaaaaaa);
			confirmBtn.setClickable(false);
			break;
		case MSG_REFRESH_BTN:
			// The row becomes visible for any ifUse value, but text and clickability change only
			// for 0 or 1; any other value keeps the layout's own text.
			confirmLyt.setVisibility(View.VISIBLE);
			if(msg.arg1 == 0) {
				confirmBtn.setText(confirmStr);
				confirmBtn.setClickable(true);
			} else
				if(msg.arg1 == 1) {
					confirmBtn.setText("已使用");
					confirmBtn.setTextColor(0xffaaaaaa);
					confirmBtn.setClickable(false);
				}
			break;
		default:
			break;
		}
	}
		
	/**
	 * Registered only on the confirm button; it opens the confirm option dialog instead of using
	 * the discount directly.
	 */
	private class MyOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch(v.getId()) {
			case R.id.dialog_discount_confirm_btn:
				showConfirmOptionDialog();
				break;
			}
		}
	}
	
	/**
	 * Dismisses the option dialog it was built with and nulls the field so later clicks skip the
	 * dismiss, then starts the use request.
	 */
	private class UseDiscountListener implements View.OnClickListener {
		private Dialog dialog;
		UseDiscountListener(Dialog dialog) {
			this.dialog = dialog;
		}
		
		@Override
		public void onClick(View v) {
			try {
				if(dialog != null) {
					dialog.dismiss();
					dialog = null;
				}
				new Thread(new UseDiscountRunnable(DiscountDialog.this)).start();
			} catch(Exception e) {}
		}
	}
	
	/**
	 * Builds a second bottom dialog; the only content added here is one bold TextView showing
	 * confirmStr, and tapping it triggers the use request. The local mDialog shadows the field, so
	 * the discount dialog stays open underneath and the swipe listener still dismisses that one.
	 */
	private void showConfirmOptionDialog() {
		final View mView = LayoutInflater.from(mActivity).inflate(R.layout.dialog_show_options, null, true);
		mView.setBackgroundResource(R.drawable.dialog_bg16);
		int containerMB = (int)(screenWidth * 0.12f);
		LinearLayout container = (LinearLayout)mView.findViewById(R.id.dialog_show_options_container);
		ViewGroup.MarginLayoutParams containerParams = (ViewGroup.MarginLayoutParams)container.getLayoutParams();
		containerParams.setMargins(0, (int)(screenWidth * 0.12f), 0, containerMB);
		container.setLayoutParams(containerParams);
	
		final Dialog mDialog = new Dialog(mActivity,R.style.bottom_dialog);

		final float txtSize = screenWidth * 0.033f;
		final int padding = (int)(screenWidth * 0.040f);
		TextView textView = new TextView(mActivity);
		textView.setTextColor(0xff666666);
		textView.setPadding(0, (int)(screenWidth * 0.15f), 0, padding);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize);
		textView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		textView.setLayoutParams(params);
		textView.setText(confirmStr);
		textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		container.addView(textView);
		
		mDialog.setContentView(mView);
		class MyDismiss implements DialogInterface.OnDismissListener {
			public void onDismiss(DialogInterface dialog) {
	
			}
		}
		mDialog.setOnDismissListener(new MyDismiss());
		mDialog.setCanceledOnTouchOutside(true);
		mDialog.setCancelable(true);
		mDialog.show();
		// The listener receives this dialog so it can dismiss it before the request starts.
		textView.setOnClickListener(new UseDiscountListener(mDialog));
		
		Window w = mDialog.getWindow();
		WindowManager.LayoutParams lp = w.getAttributes();
		lp.width = (int)(screenWidth * 1.0f);
		lp.gravity = Gravity.BOTTOM; 
		w.setAttributes(lp);
		try {
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
				w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
				w.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);	        		   
				w.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
				// On Lollipop and later the top margin set above drops to 0 and the bottom margin
				// grows by the navigation bar height, as in the main dialog.
				containerParams.setMargins(0, 0, 0, navigationBarH + containerMB);
				container.setLayoutParams(containerParams);
			}
		} catch(Exception e) {}
		w.setWindowAnimations(R.style.dialogWindowAnim3);
	}
	
}
