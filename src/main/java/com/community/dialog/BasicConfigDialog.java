/*
 * Shows a full-screen settings dialog that slides in from the right, with four rows: text size,
 * touch vibration, message vibration and a chat entry. Tapping a row either opens a bottom sheet
 * of choices or opens ChatConfigDialog, which slides this dialog's content out and back in. Each
 * choice is saved through AppConfigUtil under the activity's user phone and copied into a static
 * MyApplication field. The row label is then restyled to match, and a text size change also
 * resizes every row and notifies the activity and an optional BasicConfigListener. The row view
 * fields are assigned only inside showDialog, so the listeners that touch them need showDialog to
 * have run first, and showDialog does nothing while MyApplication.isShowingDialog is true.
 */
package com.community.dialog;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.DialogInterface.OnKeyListener;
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
import android.view.ViewGroup;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.community.other.AppConfigUtil;
import com.my.other.PressedButtonUtil;
import com.my.other.VibratorUtil;
import com.my.other.ViewAnimUtil;
import com.melvitro.memory.CommunityActivity;
import com.melvitro.memory.MyApplication;
import com.melvitro.memory.R;

import java.lang.ref.WeakReference;

public class BasicConfigDialog {
	/**
	 * The only message code that handleMy switches on; MyHandler passes each message it receives
	 * to handleMy.
	 */
	private final int MSG_TOAST = 1;
	
	/**
	 * Layout metrics are copied from the activity once, at construction. Every size in this class
	 * is a fraction of screenWidth, in pixels.
	 */
	private int titleH;
	private int titleMarginTop;
	private float itemTextSize;
	private int screenWidth;
	private int navigationBarH;
	/**
	 * The key passed to every AppConfigUtil read and write here, so the stored settings are kept
	 * per user phone.
	 */
	private String myPhone;
	private CommunityActivity mActivity;
	
	private RelativeLayout mainLyt;
	private RelativeLayout innerTitleLyt;
	private TextView txtSizeTxt;
	private TextView txtSizeValue;
	private TextView touchVibrateTxt;
	private TextView touchVibrateValue;
	private TextView msgVibrateTxt;
	private TextView msgVibrateValue;
	private TextView chatTxt;
	
	/**
	 * The colour for an "on" value label, always paired with a bold typeface; closeColor is paired
	 * with a normal typeface for "off".
	 */
	private final int openColor = 0xFF555555;
	private final int closeColor = 0xFF999999;
	
	private MyHandler myHandler;
	/**
	 * Notified from MyDismissListener each time this dialog is dismissed. Null means nobody is
	 * told.
	 */
	private AboutAppDialog.MySubViewDialogDismissListener mDismissListener = null;
	
	/**
	 * Only reads the activity's metrics and the current text-size level. No views exist until
	 * showDialog runs.
	 */
	public BasicConfigDialog(CommunityActivity activity) {
		mActivity = activity;
		
		screenWidth = mActivity.screenWidth;
		
		titleMarginTop = mActivity.titleMarginTop;
		titleH = mActivity.titleH;
		navigationBarH = mActivity.navigationBarH;
		
		myPhone = mActivity.mUserPhone;
		
		myHandler = new MyHandler(this);
		
		// Maps the stored level to a pixel size. With screenWidth 1080, level 1 gives 34.02, level
		// 2 gives 36.72 and level 3 gives 41.04; any other value, including 4, falls through to
		// 43.2. ChangeTxtSizeListener repeats this formula, so the two must change together.
		itemTextSize = MyApplication.appTxtSize == 1 ? (screenWidth * 0.0315f) :
			  ( MyApplication.appTxtSize == 2 ? (screenWidth * 0.034f) :
			  ( MyApplication.appTxtSize == 3 ? (screenWidth * 0.038f) : (screenWidth * 0.04f)));
	}
	
	/**
	 * Builds and sizes every view before setContentView, shows the dialog, then adjusts the window
	 * and system bars. If the global isShowingDialog flag is already set, the call returns without
	 * doing anything, so a second tap cannot open a second copy.
	 */
	public void showDialog() {
		if (!MyApplication.isShowingDialog) {
			MyApplication.isShowingDialog = true;
			mActivity.setNavigationBarColor(0xFFE8E8E8);
			
			MyClickListener listener = new MyClickListener();
			// With a null root the attachToRoot flag has no effect, and the inflated layout root
			// is returned unattached.
			View mView = LayoutInflater.from(mActivity).inflate(R.layout.dialog_basic_config, null, true);
			LinearLayout allLyt = (LinearLayout) mView.findViewById(R.id.dialog_basic_config_all_lyt);
			
			RelativeLayout titleLyt = (RelativeLayout) mView.findViewById(R.id.dialog_basic_config_title_lyt);
			MarginLayoutParams titleLytParams = (MarginLayoutParams) titleLyt.getLayoutParams();
			// The first height is just the title bar. On Lollipop and later it is raised again
			// below by titleMarginTop, once the content is drawn under the status bar.
			titleLytParams.height = titleH;
			titleLyt.setLayoutParams(titleLytParams);
			
			innerTitleLyt = (RelativeLayout) titleLyt.findViewById(R.id.dialog_basic_config_title_inner_lyt);
			
			// With screenWidth 1080, the back button is (int)104.76 = 104 px wide, with 32 px of
			// left padding and 16 px of right padding (half of 32).
			int mBackPadding = (int) (screenWidth*0.03f);
			int mImgBtnBackW = (int) (screenWidth*0.097f);
			ImageButton mImgBtnBack = (ImageButton) innerTitleLyt.findViewById(R.id.dialog_basic_config_title_back);
			MarginLayoutParams mImgBtnBackParams = (MarginLayoutParams) mImgBtnBack.getLayoutParams();
			mImgBtnBackParams.width = mImgBtnBackW;
			mImgBtnBack.setLayoutParams(mImgBtnBackParams);
			mImgBtnBack.setImageDrawable( PressedButtonUtil.pressedButtonDrawableC(R.drawable.community_back, mActivity ) );
			mImgBtnBack.setPadding(mBackPadding, 0, mBackPadding / 2, 0);
			
			{
				mainLyt = (RelativeLayout) allLyt.findViewById(R.id.dialog_basic_config_main_lyt);
				{
					// Rows get side margins of 3% of the width. The first row has a 10% top margin
					// and later rows have 8%, and each row is 16.6% tall. Labels get an 8% left
					// padding and values a 6.5% right padding. At 1080 px this gives 32, 108, 86,
					// 179, 86 and 70 px.
					int mLytUpdateMW = (int) (screenWidth*0.03f);
					int txtSizeLytMW = (int) (screenWidth*0.08f);
					
					RelativeLayout txtSizeLyt = (RelativeLayout) mainLyt.findViewById(R.id.dialog_basic_config_textsize_lyt);
					MarginLayoutParams teenagerLytParams = (MarginLayoutParams) txtSizeLyt.getLayoutParams();
					teenagerLytParams.setMargins(mLytUpdateMW, (int) (screenWidth*0.1f), mLytUpdateMW, 0);
					teenagerLytParams.height = (int) (screenWidth*0.166f);
					txtSizeLyt.setLayoutParams(teenagerLytParams);
					// All four rows share one MyClickListener, which tells them apart by view id.
					txtSizeLyt.setOnClickListener(listener);
					
					txtSizeTxt = (TextView) txtSizeLyt.findViewById(R.id.dialog_basic_config_textsize_txt);
					txtSizeTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, itemTextSize);
					txtSizeTxt.setPadding(txtSizeLytMW, 0, 0, 0);
					
					txtSizeValue = (TextView) txtSizeLyt.findViewById(R.id.dialog_basic_config_textsize_value);
					txtSizeValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, itemTextSize);
					txtSizeValue.setPadding(0, 0, (int) (screenWidth*0.065f), 0);
					// The value text is the string AppConfigUtil returns. For the vibration rows,
					// the colour and weight come separately from the boolean getters.
					txtSizeValue.setText( AppConfigUtil.getTextSizeStr( mActivity,  myPhone ) );
					
					RelativeLayout touchVibrateLyt = (RelativeLayout) mainLyt.findViewById(R.id.dialog_basic_config_touch_vibrate_lyt);
					MarginLayoutParams teenagerLytParams1 = (MarginLayoutParams) touchVibrateLyt.getLayoutParams();
					teenagerLytParams1.setMargins(mLytUpdateMW, (int) (screenWidth*0.08f), mLytUpdateMW, 0);
					teenagerLytParams1.height = (int) (screenWidth*0.166f);
					touchVibrateLyt.setLayoutParams(teenagerLytParams1);
					touchVibrateLyt.setOnClickListener(listener);

					touchVibrateTxt = (TextView) touchVibrateLyt.findViewById(R.id.dialog_basic_config_touch_vibrate_txt);
					touchVibrateTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, itemTextSize);
					touchVibrateTxt.setPadding(txtSizeLytMW, 0, 0, 0);
					
					touchVibrateValue = (TextView) touchVibrateLyt.findViewById(R.id.dialog_basic_config_touch_vibrate_value);
					touchVibrateValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, itemTextSize);
					touchVibrateValue.setPadding(0, 0, (int) (screenWidth*0.065f), 0);
					touchVibrateValue.setText( AppConfigUtil.getTouchVibrateStr( mActivity,  myPhone ) );
					// On shows openColor in bold and off shows closeColor in normal weight.
					// ChangeTouchVibrateListener applies the same rule after a change.
					if (AppConfigUtil.getTouchVibrate(mActivity, myPhone)) {
						touchVibrateValue.setTextColor( openColor );
	                	touchVibrateValue.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
	                } else {
	                	touchVibrateValue.setTextColor( closeColor );
	                	touchVibrateValue.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
	                }
					
					RelativeLayout msgVibrateLyt = (RelativeLayout) mainLyt.findViewById(R.id.dialog_basic_config_msg_vibrate_lyt);
					MarginLayoutParams teenagerLytParams2 = (MarginLayoutParams) msgVibrateLyt.getLayoutParams();
					teenagerLytParams2.setMargins(mLytUpdateMW, (int) (screenWidth*0.08f), mLytUpdateMW, 0);
					teenagerLytParams2.height = (int) (screenWidth*0.166f);
					msgVibrateLyt.setLayoutParams(teenagerLytParams2);
					msgVibrateLyt.setOnClickListener(listener);

					msgVibrateTxt = (TextView) msgVibrateLyt.findViewById(R.id.dialog_basic_config_msg_vibrate_txt);
					msgVibrateTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, itemTextSize);
					msgVibrateTxt.setPadding(txtSizeLytMW, 0, 0, 0);
					
					msgVibrateValue = (TextView) msgVibrateLyt.findViewById(R.id.dialog_basic_config_msg_vibrate_value);
					msgVibrateValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, itemTextSize);
					msgVibrateValue.setPadding(0, 0, (int) (screenWidth*0.065f), 0);
					msgVibrateValue.setText( AppConfigUtil.getMsgVibrateStr( mActivity,  myPhone ) );
					if (AppConfigUtil.getMsgVibrate(mActivity, myPhone)) {
						msgVibrateValue.setTextColor( openColor );
	                	msgVibrateValue.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
	                } else {
	                	msgVibrateValue.setTextColor( closeColor );
	                	msgVibrateValue.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
	                }
					
					RelativeLayout chatLyt = (RelativeLayout) mainLyt.findViewById(R.id.dialog_basic_config_chat_lyt);
					MarginLayoutParams chatLytParams = (MarginLayoutParams) chatLyt.getLayoutParams();
					chatLytParams.setMargins(mLytUpdateMW, (int) (screenWidth*0.08f), mLytUpdateMW, 0);
					chatLytParams.height = (int) (screenWidth*0.166f);
					chatLyt.setLayoutParams(chatLytParams);
					chatLyt.setOnClickListener(listener);
					
					chatTxt = (TextView) chatLyt.findViewById(R.id.dialog_basic_config_chat_txt);
					chatTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, itemTextSize);
					chatTxt.setPadding(txtSizeLytMW, 0, 0, 0);
					
					// The chat row shows a square icon instead of a value: 4.5% of the width (48
					// px at 1080). Its right margin equals the value labels' right padding, so its
					// right edge lines up with theirs.
					int chatImgL = (int) (screenWidth*0.045f);
					ImageView chatImg = (ImageView) chatLyt.findViewById(R.id.dialog_basic_config_chat_img);
					MarginLayoutParams chatImgParams = (MarginLayoutParams) chatImg.getLayoutParams();
					chatImgParams.setMargins(0, 0, (int) (screenWidth*0.065f), 0);
					chatImgParams.height = chatImgL;
					chatImgParams.width = chatImgL;
					chatImg.setLayoutParams(chatImgParams);
				}
			}
			
			// A touch outside, the back key and the back button all end in dismiss(), so each path
			// reaches MyDismissListener.
			Dialog mDialog = new Dialog(mActivity, R.style.subview_dialog);
	        mDialog.setContentView(mView);
	        mDialog.setCanceledOnTouchOutside(true);
	        mDialog.setCancelable(true);
	        mDialog.setOnDismissListener(new MyDismissListener());
	        mDialog.setOnKeyListener(new MyDialogKeyListener());
			mDialog.show();
	        
	        // Window width is set to the measured screen width and height to match parent. This
	        // happens after show().
	        Window w = mDialog.getWindow();
	        android.view.WindowManager.LayoutParams lp = w.getAttributes();
			lp.width = screenWidth;
	        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
			w.setAttributes(lp);
			
			// On Lollipop and later, content is laid out under a transparent status bar with light
			// status icons. The title bar is then made taller by titleMarginTop, and the inner
			// title is pushed down by the same amount so it sits below the status bar. Any
			// exception is ignored, so the dialog still shows.
			try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
					w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
					w.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
					w.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
					w.setStatusBarColor(0x00000000);
					
					titleLytParams.height = titleH+titleMarginTop;
					titleLyt.setLayoutParams(titleLytParams);
					
					MarginLayoutParams innerTitleLytParams = (MarginLayoutParams) innerTitleLyt.getLayoutParams();
					innerTitleLytParams.topMargin = titleMarginTop;
					innerTitleLyt.setLayoutParams(innerTitleLytParams);
                }
            } catch (Exception e) { }
			
			// The window animation style covers the window itself. The content also slides in from
			// the right, using a decelerate interpolator whose factor is ViewAnimUtil.ANIM_FACTOR.
			w.setWindowAnimations(R.style.dialogWindowAnim5);
			Animation mAnimRightIn = AnimationUtils.loadAnimation(mActivity, R.anim.subview_right_in);
			mAnimRightIn.setInterpolator(new DecelerateInterpolator( ViewAnimUtil.ANIM_FACTOR ));
			allLyt.startAnimation(mAnimRightIn);
			
			// The listener is given the dialog only now, after it has been created, so the back
			// button can dismiss it.
			mImgBtnBack.setOnClickListener( new MyBackListener(mDialog) );
			
			// Runs MyApplication.SetShowDialogFlagTimeTask 333 ms after showing, on the app's shared
			// timer thread rather than the UI thread.
			MyApplication.SHOW_DIALOG_FLAG_TIMER.schedule(new MyApplication.SetShowDialogFlagTimeTask(), 333);
		}
	}
	
	/**
	 * Dismisses its dialog on the first click, then drops the reference, so later clicks do
	 * nothing.
	 */
	private class MyBackListener implements OnClickListener{
		Dialog mDialog;
		MyBackListener(Dialog dialog){
			mDialog = dialog;
		}
		@Override
		public void onClick(View v) {
			if (mDialog!=null) {
				mDialog.dismiss();
				mDialog = null;
			}
		}
	}
	
	/**
	 * Opens the sub-dialog that matches the clicked row's id. Any exception is swallowed, so a
	 * failure leaves the settings dialog as it was.
	 */
	private class MyClickListener implements OnClickListener{
		@Override
		public void onClick(View v) {
			try {
				switch (v.getId()) {
				case R.id.dialog_basic_config_textsize_lyt:
					showChangeTextSizeDialog();
					break;
				case R.id.dialog_basic_config_touch_vibrate_lyt:
					showTouchVibrateDialog();
					break;
				case R.id.dialog_basic_config_msg_vibrate_lyt:
					showMsgVibrateDialog();
					break;
				case R.id.dialog_basic_config_chat_lyt:
					showChatConfigDialog();
					break;
				}
			} catch (Exception e) {
				
			}
		}
	}
	
	/**
	 * When the chat sub-dialog closes, slides this dialog's main content and title back in from
	 * the left. Running animations are cleared first, so the earlier left-out animation cannot
	 * keep playing. The null check covers the case where showDialog has not assigned the views.
	 */
	private class MyConfigSubViewDialogDismissListener implements AboutAppDialog.MySubViewDialogDismissListener{
		@Override
		public void onDismiss() {
			try {
				if (mainLyt!=null && innerTitleLyt!=null) {
					mainLyt.clearAnimation();
					innerTitleLyt.clearAnimation();
					
					Animation mAnimLeftIn = AnimationUtils.loadAnimation(mActivity, R.anim.subview_left_in);
					mainLyt.startAnimation(mAnimLeftIn);
					Animation mAnimTitleLeftIn = AnimationUtils.loadAnimation(mActivity, R.anim.title_left_in);
					innerTitleLyt.startAnimation(mAnimTitleLeftIn);
				}
			} catch (Exception e) {
				
			}
		}
	}
	
	/**
	 * Opens the child dialog first, then slides this dialog's content and title out to the left
	 * straight away. MyConfigSubViewDialogDismissListener plays the reverse when the child closes.
	 * mainLyt and innerTitleLyt must already be set, which holds because this is reached only from
	 * a row click.
	 */
	private void showChatConfigDialog() {
		ChatConfigDialog mChatConfigDialog = new ChatConfigDialog(mActivity);
		mChatConfigDialog.setDismissListener(new MyConfigSubViewDialogDismissListener());
		mChatConfigDialog.showDialog();
		
		Animation mAnimLeftOut = AnimationUtils.loadAnimation(mActivity, R.anim.subview_left_out);
		// A zero start offset here overrides any offset the animation resource declares.
		mAnimLeftOut.setStartOffset(0);
		mainLyt.startAnimation(mAnimLeftOut);
		
		Animation mAnimTitleLeftOut = AnimationUtils.loadAnimation(mActivity, R.anim.title_left_out);
		mAnimTitleLeftOut.setStartOffset(0);
		innerTitleLyt.startAnimation(mAnimTitleLeftOut);
	}
	
	/**
	 * Builds a bottom sheet with a grey title and four choices, levels 1 to 4, each handled by a
	 * ChangeTxtSizeListener. These are the same levels the itemTextSize formula reads. Each choice
	 * is drawn at a size that grows with its level: 3.3%, 4%, 4.5% and 5% of the width. The whole
	 * body sits in one try, so any failure shows no sheet.
	 */
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private void showChangeTextSizeDialog() {
		try {
			View mView = LayoutInflater.from(mActivity).inflate(R.layout.dialog_show_options, null, true);
			TextView title = (TextView) mView.findViewById(R.id.dialog_show_options_title);
			{
				// The title is 3.2% of the width, with 18% side margins and a 12% top margin; at
				// 1080 px that is 34.56 px text and 194 px margins.
				title.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth*0.032f);
				final int txtPadA = (int) (screenWidth*0.04f), txtPadB = (int) (screenWidth*0.033f);
				int titleTxtMW = (int) (screenWidth*0.18f);
				MarginLayoutParams titleTxtParams = (MarginLayoutParams) title.getLayoutParams();
				titleTxtParams.setMargins(titleTxtMW, (int) (screenWidth*0.12f), titleTxtMW, (int) (screenWidth*0.015f));
				title.setLayoutParams(titleTxtParams);
				title.setGravity(Gravity.LEFT);
				title.setVisibility(View.VISIBLE);
				title.setText("选择字体大小");
				title.setTextColor(0xFF888888);
			}
			
			// The container has a 3.5% top margin and a 12% bottom margin. On Lollipop and later
			// the bottom margin grows by the navigation bar height, because translucent navigation
			// lets the sheet extend under that bar.
			int containerMT = (int) (screenWidth*0.035f);
			int containerMB = (int) (screenWidth*0.12f);
			LinearLayout container = (LinearLayout) mView.findViewById(R.id.dialog_show_options_container);
			MarginLayoutParams containerParams = (MarginLayoutParams) container.getLayoutParams();
			containerParams.setMargins(0, containerMT, 0, containerMB);
			container.setLayoutParams(containerParams);
			
			// The dialog is created before the options so that each option's listener can hold it
			// and dismiss it on click.
			Dialog mDialog = new Dialog(mActivity, R.style.bottom_dialog);
			
			// Vertical padding on each side of every option: (int)(1080*0.045) = 48 px at 1080.
			int p = (int) (screenWidth*0.045f);
			
			TextView textView = new TextView(mActivity);
	    	textView.setTextColor(0xFF333333);
	    	textView.setPadding(0, p, 0, p);
	    	textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.033f*screenWidth);
	    	textView.setGravity(Gravity.CENTER);
	    	LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
	                LinearLayout.LayoutParams.MATCH_PARENT,
	                LinearLayout.LayoutParams.WRAP_CONTENT);
	    	textView.setLayoutParams(params);
	    	textView.setText("小");
	    	container.addView(textView);
			// Level 1 is the smallest choice. Every option also gets 0.8 alpha and bold text.
			textView.setOnClickListener( new ChangeTxtSizeListener(mDialog, 1) );
			textView.setAlpha(0.8f);
			textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			
			TextView textView1 = new TextView(mActivity);
	    	textView1.setTextColor(0xFF333333);
	    	textView1.setPadding(0, p, 0, p);
	    	textView1.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.04f*screenWidth);
	    	textView1.setGravity(Gravity.CENTER);
	    	LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
	                LinearLayout.LayoutParams.MATCH_PARENT,
	                LinearLayout.LayoutParams.WRAP_CONTENT);
	    	textView1.setLayoutParams(params1);
	    	textView1.setText("中");
	    	container.addView(textView1);
	    	textView1.setOnClickListener( new ChangeTxtSizeListener(mDialog, 2) );
			textView1.setAlpha(0.8f);
			textView1.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
	    	
			TextView textView2 = new TextView(mActivity);
			textView2.setTextColor(0xFF333333);
			textView2.setPadding(0, p, 0, p);
			textView2.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.045f*screenWidth);
			textView2.setGravity(Gravity.CENTER);
	    	LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
	                LinearLayout.LayoutParams.MATCH_PARENT,
	                LinearLayout.LayoutParams.WRAP_CONTENT);
	    	textView2.setLayoutParams(params2);
	    	textView2.setText("大");
	    	container.addView(textView2);
	    	textView2.setOnClickListener( new ChangeTxtSizeListener(mDialog, 3) );
			textView2.setAlpha(0.8f);
			textView2.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			
			TextView textView3 = new TextView(mActivity);
			textView3.setTextColor(0xFF333333);
			textView3.setPadding(0, p, 0, p);
			textView3.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.05f*screenWidth);
			textView3.setGravity(Gravity.CENTER);
	    	LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(
	                LinearLayout.LayoutParams.MATCH_PARENT,
	                LinearLayout.LayoutParams.WRAP_CONTENT);
	    	textView3.setLayoutParams(params3);
	    	textView3.setText("特大");
	    	container.addView(textView3);
	    	textView3.setOnClickListener( new ChangeTxtSizeListener(mDialog, 4) );
			textView3.setAlpha(0.8f);
			textView3.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			
			// Content is set only after all options have been added to the container. Window
			// attributes are changed only after show().
			mDialog.setContentView(mView);
			mDialog.setCanceledOnTouchOutside(true);
			mDialog.setCancelable(true);
			mDialog.show();
			Window w = mDialog.getWindow();
			android.view.WindowManager.LayoutParams lp = w.getAttributes();
			// Full width with bottom gravity anchors the sheet to the bottom edge of the screen.
			lp.width = (int) (1.0f*screenWidth);
			lp.gravity = Gravity.BOTTOM;
			w.setAttributes(lp);
			
			if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				try {
					w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
					w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
					w.setStatusBarColor(0x00000000);
					w.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
					w.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
					
					// For example, a 129 px bottom margin at 1080 px becomes 129 plus
					// navigationBarH, which keeps the last option above the navigation bar.
					containerParams.setMargins(0, containerMT, 0, containerMB+navigationBarH);
					container.setLayoutParams(containerParams);
				} catch (Exception e) {
					
				}
			}
			
			// Sets the window animation style for this bottom sheet.
			w.setWindowAnimations(R.style.dialogWindowAnim3);
		} catch (Exception e) {
			
		}
	}
	
	/**
	 * Same bottom-sheet layout as the text-size picker, but with two equal-sized choices at 3.4%
	 * of the width. "On" passes flag 1 and "off" passes flag 0 to ChangeTouchVibrateListener.
	 */
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private void showTouchVibrateDialog() {
		try {
			View mView = LayoutInflater.from(mActivity).inflate(R.layout.dialog_show_options, null, true);
			TextView title = (TextView) mView.findViewById(R.id.dialog_show_options_title);
			{
				title.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth*0.032f);
				final int txtPadA = (int) (screenWidth*0.04f), txtPadB = (int) (screenWidth*0.033f);
				int titleTxtMW = (int) (screenWidth*0.18f);
				MarginLayoutParams titleTxtParams = (MarginLayoutParams) title.getLayoutParams();
				titleTxtParams.setMargins(titleTxtMW, (int) (screenWidth*0.12f), titleTxtMW, (int) (screenWidth*0.015f));
				title.setLayoutParams(titleTxtParams);
				title.setGravity(Gravity.LEFT);
				title.setVisibility(View.VISIBLE);
				title.setText("是否打开点击振感");
				title.setTextColor(0xFF888888);
			}
			
			int containerMT = (int) (screenWidth*0.035f);
			int containerMB = (int) (screenWidth*0.12f);
			LinearLayout container = (LinearLayout) mView.findViewById(R.id.dialog_show_options_container);
			MarginLayoutParams containerParams = (MarginLayoutParams) container.getLayoutParams();
			containerParams.setMargins(0, containerMT, 0, containerMB);
			container.setLayoutParams(containerParams);
			
			Dialog mDialog = new Dialog(mActivity, R.style.bottom_dialog);
			
			int p = (int) (screenWidth*0.045f);
			
			TextView textView = new TextView(mActivity);
	    	textView.setTextColor(0xFF333333);
	    	textView.setPadding(0, p, 0, p);
	    	textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.034f*screenWidth);
	    	textView.setGravity(Gravity.CENTER);
	    	LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
	                LinearLayout.LayoutParams.MATCH_PARENT,
	                LinearLayout.LayoutParams.WRAP_CONTENT);
	    	textView.setLayoutParams(params);
	    	textView.setText("打开");
	    	container.addView(textView);
			textView.setOnClickListener( new ChangeTouchVibrateListener(mDialog, 1) );
			textView.setAlpha(0.8f);
			textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			
			TextView textView1 = new TextView(mActivity);
	    	textView1.setTextColor(0xFF333333);
	    	textView1.setPadding(0, p, 0, p);
	    	textView1.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.034f*screenWidth);
	    	textView1.setGravity(Gravity.CENTER);
	    	LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
	                LinearLayout.LayoutParams.MATCH_PARENT,
	                LinearLayout.LayoutParams.WRAP_CONTENT);
	    	textView1.setLayoutParams(params1);
	    	textView1.setText("关闭");
	    	container.addView(textView1);
	    	textView1.setOnClickListener( new ChangeTouchVibrateListener(mDialog, 0) );
			textView1.setAlpha(0.8f);
			textView1.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			
			mDialog.setContentView(mView);
	        mDialog.setCanceledOnTouchOutside(true);
	        mDialog.setCancelable(true);
			mDialog.show();
			Window w = mDialog.getWindow();
			android.view.WindowManager.LayoutParams lp = w.getAttributes();
			lp.width = (int) (1.0f*screenWidth);
			lp.gravity = Gravity.BOTTOM;
			w.setAttributes(lp);
			
			if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				try {
					w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
					w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
					w.setStatusBarColor(0x00000000);
					w.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
					w.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
					
					containerParams.setMargins(0, containerMT, 0, containerMB+navigationBarH);
					container.setLayoutParams(containerParams);
				} catch (Exception e) {
					
				}
			}
			
			w.setWindowAnimations(R.style.dialogWindowAnim3);
		} catch (Exception e) {
			
		}
	}
	
	/**
	 * Applies a touch-vibration choice: 1 means on and 0 means off. The flag is stored as given,
	 * and MyApplication.touchVibrate becomes true only for exactly 1.
	 */
	private class ChangeTouchVibrateListener implements OnClickListener{
		private Dialog mDialog;
		private int flag = 1;
		ChangeTouchVibrateListener(Dialog dialog, int flag){
			mDialog = dialog;
			this.flag = flag;
		}
		
		@Override
		public void onClick(View v) {
			try {
				// The sheet is dismissed once and its reference cleared, so a repeated click does
				// not dismiss it again.
				if (mDialog!=null) {
					mDialog.dismiss();
					mDialog = null;
				}
				// The value is saved before the label is refreshed below, because the label text
				// is read back from AppConfigUtil rather than taken from the flag.
				AppConfigUtil.setTouchVibrate(mActivity, myPhone, flag);
				MyApplication.touchVibrate = flag == 1;
				
				if (flag == 1) {
                	touchVibrateValue.setTextColor( openColor );
                	touchVibrateValue.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                	// Turning vibration on runs the vibrator once right away; turning it off does
                	// not.
                	new VibratorUtil(mActivity).startVibrator();
                } else {
                	touchVibrateValue.setTextColor( closeColor );
                	touchVibrateValue.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                }
			
				touchVibrateValue.setText( AppConfigUtil.getTouchVibrateStr( mActivity,  myPhone ) );
			} catch (Exception e) {
				
			}
		}
	}
	
	/**
	 * Same two-choice sheet as the touch-vibration picker, but it feeds ChangeMsgVibrateListener
	 * and uses slightly smaller option padding.
	 */
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private void showMsgVibrateDialog() {
		try {
			View mView = LayoutInflater.from(mActivity).inflate(R.layout.dialog_show_options, null, true);
			TextView title = (TextView) mView.findViewById(R.id.dialog_show_options_title);
			{
				title.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth*0.032f);
				final int txtPadA = (int) (screenWidth*0.04f), txtPadB = (int) (screenWidth*0.033f);
				int titleTxtMW = (int) (screenWidth*0.18f);
				MarginLayoutParams titleTxtParams = (MarginLayoutParams) title.getLayoutParams();
				titleTxtParams.setMargins(titleTxtMW, (int) (screenWidth*0.12f), titleTxtMW, (int) (screenWidth*0.015f));
				title.setLayoutParams(titleTxtParams);
				title.setGravity(Gravity.LEFT);
				title.setVisibility(View.VISIBLE);
				title.setText("是否打开消息振动");
				title.setTextColor(0xFF888888);
			}
			
			int containerMT = (int) (screenWidth*0.035f);
			int containerMB = (int) (screenWidth*0.12f);
			LinearLayout container = (LinearLayout) mView.findViewById(R.id.dialog_show_options_container);
			MarginLayoutParams containerParams = (MarginLayoutParams) container.getLayoutParams();
			containerParams.setMargins(0, containerMT, 0, containerMB);
			container.setLayoutParams(containerParams);
			
			Dialog mDialog = new Dialog(mActivity, R.style.bottom_dialog);
			
			// The padding here is 4% of the width (43 px at 1080), compared with 4.5% in the other
			// two sheets.
			int p = (int) (screenWidth*0.04f);
			
			TextView textView = new TextView(mActivity);
	    	textView.setTextColor(0xFF333333);
	    	textView.setPadding(0, p, 0, p);
	    	textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.034f*screenWidth);
	    	textView.setGravity(Gravity.CENTER);
	    	LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
	                LinearLayout.LayoutParams.MATCH_PARENT,
	                LinearLayout.LayoutParams.WRAP_CONTENT);
	    	textView.setLayoutParams(params);
	    	textView.setText("打开");
	    	container.addView(textView);
			textView.setOnClickListener( new ChangeMsgVibrateListener(mDialog, 1) );
			textView.setAlpha(0.8f);
			textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			
			TextView textView1 = new TextView(mActivity);
	    	textView1.setTextColor(0xFF333333);
	    	textView1.setPadding(0, p, 0, p);
	    	textView1.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.034f*screenWidth);
	    	textView1.setGravity(Gravity.CENTER);
	    	LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
	                LinearLayout.LayoutParams.MATCH_PARENT,
	                LinearLayout.LayoutParams.WRAP_CONTENT);
	    	textView1.setLayoutParams(params1);
	    	textView1.setText("关闭");
	    	container.addView(textView1);
	    	textView1.setOnClickListener( new ChangeMsgVibrateListener(mDialog, 0) );
			textView1.setAlpha(0.8f);
			textView1.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			
			mDialog.setContentView(mView);
	        mDialog.setCanceledOnTouchOutside(true);
	        mDialog.setCancelable(true);
			mDialog.show();
			Window w = mDialog.getWindow();
			android.view.WindowManager.LayoutParams lp = w.getAttributes();
			lp.width = (int) (1.0f*screenWidth);
			lp.gravity = Gravity.BOTTOM;
			w.setAttributes(lp);
			
			if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				try {
					w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
					w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
					w.setStatusBarColor(0x00000000);
					w.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
					w.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
					
					containerParams.setMargins(0, containerMT, 0, containerMB+navigationBarH);
					container.setLayoutParams(containerParams);
				} catch (Exception e) {
					
				}
			}
			
			w.setWindowAnimations(R.style.dialogWindowAnim3);
		} catch (Exception e) {
			
		}
	}
	
	/**
	 * Same flow as ChangeTouchVibrateListener: dismiss, save, copy into MyApplication.msgVibrate,
	 * then restyle. The difference is that turning it on runs the message vibration pattern
	 * instead of the touch one.
	 */
	private class ChangeMsgVibrateListener implements OnClickListener{
		private Dialog mDialog;
		private int flag = 1;
		ChangeMsgVibrateListener(Dialog dialog, int flag){
			mDialog = dialog;
			this.flag = flag;
		}
		
		@Override
		public void onClick(View v) {
			try {
				if (mDialog!=null) {
					mDialog.dismiss();
					mDialog = null;
				}
				AppConfigUtil.setMsgVibrate(mActivity, myPhone, flag);
				MyApplication.msgVibrate = flag == 1;
				
				if (flag == 1) {
                	msgVibrateValue.setTextColor( openColor );
                	msgVibrateValue.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                	new VibratorUtil(mActivity).startMsgVibrator();
                } else {
                	msgVibrateValue.setTextColor( closeColor );
                	msgVibrateValue.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                }
				msgVibrateValue.setText( AppConfigUtil.getMsgVibrateStr( mActivity,  myPhone ) );
			} catch (Exception e) {
				
			}
		}
	}
	
	/**
	 * Applies a text-size level from 1 to 4. It saves the level, updates the global level, and
	 * resizes every row label on this dialog.
	 */
	private class ChangeTxtSizeListener implements OnClickListener{
		private Dialog mDialog;
		private int textsize = 1;
		ChangeTxtSizeListener(Dialog dialog, int textsize){
			mDialog = dialog;
			this.textsize = textsize;
		}
		
		@Override
		public void onClick(View v) {
			try {
				if (mDialog!=null) {
					mDialog.dismiss();
					mDialog = null;
				}
				// The level is saved before getTextSizeStr is called, so the string read back
				// describes the new level.
				AppConfigUtil.setTextSize(mActivity, myPhone, textsize);
				String textsizeStr = AppConfigUtil.getTextSizeStr( mActivity, myPhone );
				// The global level must be set before the formula below reads it; otherwise the
				// labels would be sized for the old level.
				MyApplication.appTxtSize = textsize;
				txtSizeValue.setText( textsizeStr );
				// The activity is told to refresh its adapter-backed views for the new size.
				mActivity.notifyChangeTextSizeAdapter();
				
				// Same mapping as the constructor. For example, choosing level 3 on a 1080 px
				// screen gives 41.04 px, which is applied to all seven row labels.
				float txtsize = MyApplication.appTxtSize == 1 ? (screenWidth * 0.0315f) :
					  ( MyApplication.appTxtSize == 2 ? (screenWidth * 0.034f) :
					  ( MyApplication.appTxtSize == 3 ? (screenWidth * 0.038f) : (screenWidth * 0.04f)));
				txtSizeTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtsize);
				txtSizeValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtsize);
				touchVibrateTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtsize);
				touchVibrateValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtsize);
				msgVibrateTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtsize);
				msgVibrateValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtsize);
				chatTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtsize);
				
				// Forwards the new pixel size to the registered listener, if there is one.
				if (mBasicConfigListener!=null) {
					mBasicConfigListener.refreshTxtsize( txtsize );
				}
			} catch (Exception e) {
				
			}
			
		}
	}
	
	/**
	 * Optional callback for text-size changes. Null means no one is notified.
	 */
	private BasicConfigListener mBasicConfigListener;
	
	public void setBasicConfigListener(BasicConfigListener listener) {
		mBasicConfigListener = listener;
	}
	
	/**
	 * Receives the new row text size in pixels, not in scaled units.
	 */
	public interface BasicConfigListener{
		void refreshTxtsize(float txtsize);
	}
	
	/**
	 * The no-argument Handler constructor binds to the looper of the creating thread, which is the
	 * thread running this class's constructor. The dialog is held weakly, so queued messages do
	 * not keep it reachable, and messages arriving after it is collected are dropped.
	 */
	private static class MyHandler extends Handler {
		private WeakReference<BasicConfigDialog> reference;

        MyHandler(BasicConfigDialog basicConfigDialog) {
            reference = new WeakReference<BasicConfigDialog>(basicConfigDialog);
        }

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			BasicConfigDialog d = reference.get();
			if (d != null) {
				d.handleMy(msg);
			}
		}
	}
	
	/**
	 * Dispatches a message delivered by MyHandler according to its what code.
	 */
	private void handleMy(Message msg) {
		switch (msg.what) {
		case MSG_TOAST:
			
			break;
		}
	}
	
	/**
	 * The listener is read only when the dialog is dismissed, so it can be set at any point before
	 * that.
	 */
	public void setDismissListener(AboutAppDialog.MySubViewDialogDismissListener listener) {
		mDismissListener = listener;
	}
	
	/**
	 * Runs on every dismissal: back button, back key or outside touch. It tells the parent
	 * listener first, then passes the inner title to ViewAnimUtil.mainHideTitleIcon.
	 */
	private class MyDismissListener implements OnDismissListener{
		@Override
		public void onDismiss(DialogInterface dialog) {
			if (mDismissListener!=null) {
				mDismissListener.onDismiss();
			}
			ViewAnimUtil.mainHideTitleIcon(innerTitleLyt);
		}
	}
	
	/**
	 * For the back key, the down event returns false and is left to the dialog's default handling.
	 * The up event dismisses the dialog and returns true, which consumes it. Every other key
	 * returns false.
	 */
	private class MyDialogKeyListener implements OnKeyListener{
		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				try {
					if (event.getAction() == KeyEvent.ACTION_UP) {
						if (dialog!=null) {
							dialog.dismiss();
						}
						return true;
					} else {
						return false;
					}
				} catch (Exception e) {
					return false;
				}
			}
			return false;
		}
	}
	
	/**
	 * Plays the same left slide-out on the content and title as showChatConfigDialog, but delayed
	 * by startOffset milliseconds. mainLyt and innerTitleLyt must already be set by showDialog.
	 */
	private class MyLeftOutListener implements CommunityActivity.LeftOutListener{
		int startOffset = 0;
		MyLeftOutListener(int startOffset){
			this.startOffset = startOffset;
		}
		
		@Override
		public void leftOut() {
			try {
				Animation mAnimLeftOut = AnimationUtils.loadAnimation(mActivity, R.anim.subview_left_out);
				mAnimLeftOut.setStartOffset(startOffset);
				mainLyt.startAnimation(mAnimLeftOut);
				
				Animation mAnimTitleLeftOut = AnimationUtils.loadAnimation(mActivity, R.anim.title_left_out);
				mAnimTitleLeftOut.setStartOffset(startOffset);
				innerTitleLyt.startAnimation(mAnimTitleLeftOut);
			} catch (Exception e) {
				
			}
		}
	}
	
	/**
	 * Like MyConfigSubViewDialogDismissListener, but it also makes the inner title visible again.
	 * It has no null check and no try, so it must run only after showDialog has assigned mainLyt
	 * and innerTitleLyt.
	 */
	private class SubViewDismissListener implements AboutAppDialog.MySubViewDialogDismissListener{
		@Override
		public void onDismiss() {
			mainLyt.clearAnimation();
			innerTitleLyt.clearAnimation();
			
			Animation mAnimLeftIn = AnimationUtils.loadAnimation(mActivity, R.anim.subview_left_in);
			mainLyt.startAnimation(mAnimLeftIn);
			innerTitleLyt.setVisibility(View.VISIBLE);
			Animation mAnimTitleLeftIn = AnimationUtils.loadAnimation(mActivity, R.anim.title_left_in);
			innerTitleLyt.startAnimation(mAnimTitleLeftIn);
		}
	}
}
