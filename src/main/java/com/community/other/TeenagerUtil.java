/*
 * Runs a per-user teenager mode for a community screen, using bottom-sheet dialogs that explain
 * the mode, take a four-character passcode twice to switch it on, or take it once to switch it
 * off, plus a hint sheet that offers the mode or records that the user is an adult. Local state
 * lives in SharedPreferences files named after the user's phone string: one holds the mode flag,
 * passcode, adult flag and per-contact remind flags, the other holds today's wrong-passcode count.
 * Passcode entry moves through TextWatchers that react at four characters, then through background
 * threads that call the server. Those threads report to MyHandler, which on its own looper writes
 * the preferences, shows toasts and calls the registered TeenagerListener. Three of the dialogs
 * are gated by the shared MyApplication.isShowingDialog flag and schedule a timer task 333 ms
 * after showing.
 */
package com.community.other;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelnoren.subtitle.DrawSubtitle;
import com.my.other.MyAppSecurityUtil;
import com.my.other.MyBitmapUtil;
import com.my.other.MyToastUtil;
import com.my.other.MyVwTouchListener;
import com.melvitro.memory.CommunityActivity;
import com.melvitro.memory.MyApplication;
import com.melvitro.memory.R;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Each instance is bound to one CommunityActivity and takes its screen width, navigation bar
 * height and user phone once at construction. It keeps the three passcode dialogs and their edit
 * fields as fields, because each TextWatcher reads these fields rather than the Editable it is
 * handed.
 */
public class TeenagerUtil {

	/**
	 * Serves as the Context for preferences, inflation, input method lookups and toasts, and is
	 * the source of the values copied in the constructor.
	 */
	private CommunityActivity mActivity;
	// Handler只持有弱引用
	private MyHandler myHandler;
	/**
	 * Every size in the dialogs is a fraction of this width in pixels; with 1080 px, for example,
	 * the 0.08 factor gives an 86 px icon and 0.032 gives 34.56 px text.
	 */
	private int screenWidth;
	/**
	 * Added to the bottom margins on Lollipop and later, where the windows set
	 * FLAG_TRANSLUCENT_NAVIGATION and content can reach under the navigation bar.
	 */
	private int navigationBarH;
	/**
	 * Used as the suffix of both preference file names and as the phone query parameter of the
	 * server requests.
	 */
	private String myPhone;
	// Handler消息id
	private static final int MSG_OPEN_SUCCESSFULLY = 1;
	/**
	 * handleMy only switches on these values, so they need to stay distinct from one another, but
	 * their order carries no meaning.
	 */
	private static final int MSG_CLOSE_SUCCESSFULLY = 2;
	private static final int MSG_CLOSE_FAILED_CODE_ERR = 4;
	private static final int MSG_TOAST = 3;
	// 青少年模式相关
	private String password1 = "";
	/**
	 * passwdTxt1 belongs to the set-passcode dialog, passwdTxt2 to the confirm dialog and
	 * passwdTxt3 to the close dialog; each is reassigned whenever its dialog is rebuilt.
	 */
	private EditText passwdTxt1, passwdTxt2, passwdTxt3;
	/**
	 * Each reference is set to null after dismissal so that a later event cannot dismiss the same
	 * dialog a second time.
	 */
	private Dialog mPassWordDialog, mPassWordAgainDialog, mCloseTeenagerModeDialog;
	private static final String TEENAGER_MODE = "mode";
	private static final String TEENAGER_MODE_PASSWD = "passwd";
	/**
	 * Today's yyyyMMdd string is appended to this key, so each calendar day gets a separate
	 * counter, and reading under a new day's key starts again from zero.
	 */
	private static final String TEENAGER_MODE_TRY_COUNTY = "tryCountToday";
	private static final String TEENAGER_IS_ADULT = "adult";
	/**
	 * Used as a prefix, with the other party's phone appended, so that every chat partner has a
	 * separate flag.
	 */
	private static final String TEENAGER_MODE_CHAT_REMIND = "remind";
	/**
	 * Closing is offered only while today's count is below 5; once the server has rejected five
	 * close attempts, the close dialog is refused until the date changes.
	 */
	private final int maxTryCount = 5;

	/**
	 * MyHandler uses the no-argument Handler constructor, so it binds to the looper of the calling
	 * thread; the caller therefore needs a looper thread such as the main thread for the
	 * background results to be delivered.
	 */
	public TeenagerUtil(CommunityActivity activity) {
		this.mActivity = activity;
		this.screenWidth = activity.screenWidth;
		this.navigationBarH = activity.navigationBarH;
		this.myPhone = activity.mUserPhone;
		this.myHandler = new MyHandler(this);
	}

	// ***************************青少年模式*********************************************
	public static synchronized boolean isAdult(Context context, String userPhone) {
		// Reads the same "SpTeenager"+phone file that the mode and remind methods use, and returns
		// false when the key has never been written.
		SharedPreferences sharedPreferences = context.getSharedPreferences("SpTeenager" + userPhone, Context.MODE_PRIVATE);
		return sharedPreferences.getBoolean(TEENAGER_IS_ADULT, false);
	}

	/**
	 * Only ever writes true; nothing in this class sets the flag back to false. commit() writes
	 * synchronously, and any exception is swallowed, which leaves the flag unchanged.
	 */
	public static synchronized void setAdult(Context context, String userPhone) {
		try {
			SharedPreferences sharedPreferences = context.getSharedPreferences("SpTeenager" + userPhone, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putBoolean(TEENAGER_IS_ADULT, true);
			editor.commit();
		} catch (Exception e) {
		}
	}

	// 今日口令尝试次数加一
	public static int addTryCountToday(Context context, String userPhone) {
		// Returns the new count after incrementing. If opening or reading the preferences throws,
		// it returns 0. Example: a stored value of 2 becomes 3 and 3 is returned.
		int tryCountToday = 0;
		try {
			SharedPreferences sharedPreferences = context.getSharedPreferences("SpTeenagerTryCount" + userPhone,
					Context.MODE_PRIVATE);
			// Uses the device's default time zone, so the day boundary that resets the counter
			// follows local midnight.
			SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
			Date curDate = new Date();
			String strToday = formatter.format(curDate);
			tryCountToday = sharedPreferences.getInt(TEENAGER_MODE_TRY_COUNTY + strToday, 0);
			SharedPreferences.Editor editor = sharedPreferences.edit();
			// A count of 0 under today's key means this is the first failure of the day, so the
			// whole file is wiped first to drop the counters of earlier days, and the file then
			// holds only today's key.
			if (tryCountToday == 0) {// 当天首次记录时清除以前日期的记录
				editor.clear();
				editor.commit();
			}
			// The first failure of a day goes 0 → 1; the fifth takes the count to 5, which equals
			// maxTryCount.
			tryCountToday = tryCountToday + 1;
			editor.putInt(TEENAGER_MODE_TRY_COUNTY + strToday, tryCountToday);
			editor.commit();
		} catch (Exception e) {
		}
		return tryCountToday;
	}

	// 今日口令尝试次数
	public static synchronized int getTryCountToday(Context context, String userPhone) {
		// Builds the key in the same way as addTryCountToday and returns 0 when nothing has been
		// recorded today, so a new day reads as zero even before the old keys are cleared.
		SharedPreferences sharedPreferences = context.getSharedPreferences("SpTeenagerTryCount" + userPhone,
				Context.MODE_PRIVATE);
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
		Date curDate = new Date();
		String strToday = formatter.format(curDate);
		return sharedPreferences.getInt(TEENAGER_MODE_TRY_COUNTY + strToday, 0);
	}

	/**
	 * Writes the passcode and the mode in one commit so that both change together; the close path
	 * passes false with an empty passcode.
	 */
	public static synchronized void setTeenagerMode(Context context, String userPhone, boolean mode, String passwd) {
		try {
			SharedPreferences sharedPreferences = context
					.getSharedPreferences("SpTeenager" + userPhone, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putString(TEENAGER_MODE_PASSWD, passwd);
			editor.putBoolean(TEENAGER_MODE, mode);
			editor.commit();
		} catch (Exception e) {
		}
	}

	/**
	 * Returns false when the user's file has no mode key, so teenager mode is off by default.
	 */
	public static synchronized boolean getTeenagerMode(Context context, String userPhone) {
		SharedPreferences sharedPreferences = context
				.getSharedPreferences("SpTeenager" + userPhone, Context.MODE_PRIVATE);
		return sharedPreferences.getBoolean(TEENAGER_MODE, false);
	}

	/**
	 * Returns false until setTeenagerRemind has been called for this particular objPhone under
	 * this user.
	 */
	public static synchronized boolean getTeenagerRemind(Context context, String userPhone, String objPhone) {
		SharedPreferences sharedPreferences = context.getSharedPreferences("SpTeenager" + userPhone,
				Context.MODE_PRIVATE);
		return sharedPreferences.getBoolean(TEENAGER_MODE_CHAT_REMIND + objPhone, false);
	}

	/**
	 * Sets the per-contact flag to true; this class has no way to clear it.
	 */
	public static synchronized void setTeenagerRemind(Context context, String userPhone, String objPhone) {
		try {
			SharedPreferences sharedPreferences = context
					.getSharedPreferences("SpTeenager" + userPhone, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putBoolean(TEENAGER_MODE_CHAT_REMIND + objPhone, true);
			editor.commit();
		} catch (Exception e) {
		}
	}

	/**
	 * Builds the description sheet with a title, three lines of restrictions and a single action
	 * button. The button's text, colours and JumpToOpenOrCloseDialogListener flag depend on the
	 * mode currently stored: 0 leads to the close flow and 1 to the open flow.
	 */
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public void showTeenageModeDescDialog() {
		try {
			// When another dialog has raised the shared flag, the call does nothing, so sheets are
			// not stacked on top of each other.
			if (!MyApplication.isShowingDialog) {
				MyApplication.isShowingDialog = true;
				Dialog mDialog = new Dialog(mActivity, R.style.bottom_dialog);
				View mView = LayoutInflater.from(mActivity).inflate(R.layout.dialog_show_options, null,true);
				// This single listener instance goes on the root view and on every child below, so
				// touches on any part of the sheet reach it.
				MyVwTouchListener myVwTouchListener = new MyVwTouchListener(mDialog,screenWidth);
				mView.setClickable(true);
				mView.setOnTouchListener(myVwTouchListener);
				// With a width of 1080 px the icon is 86 px square and sits 145 px below the top.
				int iconL = (int) (screenWidth * 0.08F);
				View icon=mView.findViewById(R.id.dialog_show_options_icon);
				ViewGroup.MarginLayoutParams iconParams = (ViewGroup.MarginLayoutParams) icon
						.getLayoutParams();
				iconParams.width = iconL;
				iconParams.height = iconL;
				iconParams.topMargin = (int) (screenWidth * 0.135F);
				icon.setLayoutParams(iconParams);
				icon.setBackgroundResource(R.drawable.teenager_mode_desc);
				icon.setAlpha(0.66F);
				icon.setVisibility(View.VISIBLE);
				icon.setClickable(true);
				icon.setOnTouchListener(myVwTouchListener);
				TextView titleTxt=(TextView) mView.findViewById(R.id.dialog_show_options_title);
				int containerMT=(int) (screenWidth * 0.045F);
				int containerMB=(int) (screenWidth * 0.09F);
				// The title gets a 0.2-width margin on both sides (216 px each at 1080), which
				// leaves it about 60% of the width.
				int titleTxtMW = (int) (screenWidth * 0.2F);
				ViewGroup.MarginLayoutParams titleTxtParams = (ViewGroup.MarginLayoutParams)titleTxt
						.getLayoutParams();
				titleTxtParams.setMargins(titleTxtMW, (int) (screenWidth * 0.02F),
						titleTxtMW, (int) (screenWidth * 0.03f));
				int titlePadTop = (int) (screenWidth * 0.045F);
				int titlePadBottom = (int) (screenWidth * 0.03F);
				titleTxt.setPadding(0, 0, 0, 0);
				titleTxt.setLayoutParams(titleTxtParams);
				titleTxt.setVisibility(View.VISIBLE);
				titleTxt.setText("青少年模式");
				titleTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.035F * screenWidth);
				titleTxt.setTextColor(0xff887755);
				titleTxt.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
				titleTxt.setClickable(true);
				titleTxt.setOnTouchListener(myVwTouchListener);
				int containerMW= (int) (screenWidth * 0.066F);
				LinearLayout container=(LinearLayout)mView.findViewById(R.id.dialog_show_options_container);
				ViewGroup.MarginLayoutParams containerParams = (ViewGroup.MarginLayoutParams)container
						.getLayoutParams();
				containerParams.setMargins(containerMW,containerMT,containerMW,containerMB);
				container.setLayoutParams(containerParams);
				// Shared by the three text lines: 34.56 px at 1080 px.
				float txtSize = screenWidth * 0.032F;
				container.setBackgroundResource(R.drawable.teenager_item_bg);
				container.setClickable(true);
				container.setOnTouchListener(myVwTouchListener);
				//第一个文本
				int textPad = (int)(0.03f * screenWidth);
				// Zero horizontal padding, so the text starts at the edge of its 0.7-width column
				// (756 px at 1080), which is centred in the container.
				int textPadW = (int)(0.0f * screenWidth);
				int textViewW = (int) (screenWidth * 0.7F);
				int textViewMT = (int) (screenWidth * 0.08F);
				TextView textView=new TextView(mActivity);
				textView.setTextColor(0xff666666);
				textView.setPadding(textPadW,textPad,textPadW,textPad);
				textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,txtSize);
				textView.setGravity(Gravity.CENTER);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(textViewW,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				params.gravity=Gravity.CENTER_HORIZONTAL;
				// Only the first line has a top margin and only the third has a bottom margin, so
				// the three lines sit as one block with space around it.
				params.setMargins(0,textViewMT, 0, 0);
				textView.setLayoutParams(params);
				textView.setLineSpacing(0.018f * screenWidth,1.0f);
				textView.setText("人工严选展示内容");
				// The gravity set here replaces the CENTER set earlier, so the text is
				// left-aligned inside the centred column.
				textView.setGravity(Gravity.LEFT);
				container.addView(textView);
				//第二个文本
				TextView textView1=new TextView(mActivity);
				textView1.setTextColor(0xff666666);
				textView1.setPadding(textPadW,textPad,textPadW,textPad);
				textView1.setTextSize(TypedValue.COMPLEX_UNIT_PX,txtSize);
				textView1.setGravity(Gravity.CENTER);
				LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(textViewW,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				params1.gravity=Gravity.CENTER_HORIZONTAL;
				textView1.setLayoutParams(params1);
				textView1.setLineSpacing(0.018f * screenWidth,1.0f);
				textView1.setText("不开放附近相关功能");
				textView1.setGravity(Gravity.LEFT);
				container.addView(textView1);
				//第三个文本
				TextView textView2=new TextView(mActivity);
				textView2.setTextColor(0xff666666);
				textView2.setPadding(textPadW,textPad,textPadW,textPad);
				textView2.setTextSize(TypedValue.COMPLEX_UNIT_PX,txtSize);
				textView2.setGravity(Gravity.CENTER);
				LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(textViewW,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				params2.gravity=Gravity.CENTER_HORIZONTAL;
				params2.setMargins(0, 0, 0, textViewMT);
				textView2.setLayoutParams(params2);
				textView2.setLineSpacing(0.018f * screenWidth,1.0f);
				textView2.setText("不开放陌生人私信功能");
				textView2.setGravity(Gravity.LEFT);
				container.addView(textView2);

				TextView btn=(TextView) mView.findViewById(R.id.dialog_show_options_btn);
				btn.setVisibility(View.VISIBLE);
				float btnTxtSize = screenWidth * 0.033f;
				int btnMT = (int) (screenWidth * 0.01F);
				int btnMB = (int) (screenWidth * 0.2F);
				int btnPW = (int) (screenWidth * 0.07F);
				int btnPH = (int) (screenWidth * 0.04F);
				btn.setPadding(btnPW, btnPH, btnPW, btnPH);
				btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, btnTxtSize);
				btn.setAlpha(0.7f);
				ViewGroup.MarginLayoutParams btnParams = (ViewGroup.MarginLayoutParams) btn.getLayoutParams();
				btnParams.setMargins(0, btnMT, 0, btnMB);
				btn.setLayoutParams(btnParams);
				btn.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
               // Reads the stored mode every time the sheet opens, so the button always matches
               // what is saved in the preferences.
               if(getTeenagerMode(mActivity, mActivity.mUserPhone)){
            	   btn.setText("关闭青少年模式");
            	   btn.setTextColor(0xff888888);
            	   btn.setBackgroundResource(R.drawable.reject_bg);
            	   btn.setOnClickListener(new JumpToOpenOrCloseDialogListener(mDialog,0));
               }else{
            	   btn.setTextColor(0xffffffff);
            	   btn.setBackgroundResource(R.drawable.agree_bg);
            	   btn.setText("开启青少年模式");
            	   btn.setOnClickListener(new JumpToOpenOrCloseDialogListener(mDialog,1));
               }
               btn.setClickable(true);
				btn.setOnTouchListener(myVwTouchListener);
				mDialog.setContentView(mView);// 自定义布局应该在这里添加，要在dialog.show()的前面
				mDialog.setCanceledOnTouchOutside(true); // 外部点击事件
				mDialog.setCancelable(true); // 可以用“返回键”取消
				mDialog.show();
				// The window attributes are adjusted after show(); the sheet is made full width
				// and anchored to the bottom.
				Window w = mDialog.getWindow();
				WindowManager.LayoutParams lp = w.getAttributes();
				lp.width = (int) (screenWidth * 1.0F);
				lp.gravity = Gravity.BOTTOM;
				w.setAttributes(lp);
				// On Lollipop and later the window draws behind a transparent status bar and a
				// translucent navigation bar, so the button's bottom margin grows by the bar
				// height: at 1080 px, 216 px plus a 126 px bar gives 342 px.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					try {
						w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
						w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
						w.setStatusBarColor(Color.TRANSPARENT);
						w.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
								View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
						w.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
						btnParams.setMargins(0, btnMT, 0, navigationBarH+btnMB);
						btn.setLayoutParams(btnParams);
					} catch (Exception e) {
					}
				}
				w.setWindowAnimations(R.style.dialogWindowAnim3);
				// Schedules MyApplication.SetShowDialogFlagTimeTask on the shared timer 333 ms
				// after the sheet is shown.
				MyApplication.SHOW_DIALOG_FLAG_TIMER.schedule(
						new MyApplication.SetShowDialogFlagTimeTask(),
						333);
			}
		} catch (Exception e) {
			// If building the sheet fails, the flag is lowered here so that later dialogs are not
			// blocked.
			MyApplication.isShowingDialog = false;
		}
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public void showOpenTeenagerModeDialog() {
		try {
			if (!MyApplication.isShowingDialog) {
				MyApplication.isShowingDialog = true;
				View mView = mActivity.getLayoutInflater().inflate(R.layout.dialog_submit_teenager_code, null);
				ImageView iconImg=(ImageView)mView.findViewById(R.id.dialog_teenager_code_img);
				int iconImgL=(int)(screenWidth*0.08f);
				ViewGroup.MarginLayoutParams iconImgParams = (ViewGroup.MarginLayoutParams) iconImg.getLayoutParams();
				iconImgParams.width=iconImgL;
				iconImgParams.height=iconImgL;
				iconImgParams.setMargins(0,(int)(screenWidth*0.15f),0,(int)(screenWidth*0.04f));
				iconImg.setLayoutParams(iconImgParams);
				iconImg.setBackgroundResource(R.drawable.teenager_mode_desc);
				iconImg.setAlpha(0.66f);
				// The icon is sized and styled but then set to GONE, so it takes up no space in
				// this sheet.
				iconImg.setVisibility(View.GONE);
				TextView mTxtTitle=(TextView)mView.findViewById(R.id.dialog_teenager_code_txt_title);
				mTxtTitle.setText("设置口令");
				mTxtTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth*0.05f);
				mTxtTitle.setPadding(0,(int)(screenWidth*0.15f),0,(int)(screenWidth*0.0f));
				mTxtTitle.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
				TextView mTxt1=(TextView)mView.findViewById(R.id.dialog_teenager_code_txt);
				mTxt1.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth*0.03f);
				mTxt1.setPadding(0,(int)(screenWidth*0.04f),0,(int)(screenWidth*0.088f));
				mTxt1.setText("此口令用于关闭青少年模式");
				int bgMW=(int) (0.015F * screenWidth); // 每个文本框左右外边间距
				int editNicknameTxtH = (int) (0.11f * screenWidth);
				// The field covers the row of four cells exactly: each cell is H wide with bgMW on
				// both sides. At 1080 px, bgMW = 16 and H = 118, so the width is 8×16 + 4×118 =
				// 600 px.
				int editNicknameTxtW =8*bgMW+ 4*editNicknameTxtH;
				int editNicknameTxtMW = (int) (0.04f * screenWidth);
				float mTxtSize = screenWidth * 0.038f;
				passwdTxt1 = (EditText) mView.findViewById(R.id.dialog_teenager_code_edit);
				ViewGroup.MarginLayoutParams passwdTxtParams = (ViewGroup.MarginLayoutParams)passwdTxt1
						.getLayoutParams();
				passwdTxtParams.width=editNicknameTxtW;
				passwdTxtParams.height=editNicknameTxtH;
				passwdTxtParams.setMargins(editNicknameTxtMW,0,editNicknameTxtMW,0);
				passwdTxt1.setLayoutParams(passwdTxtParams);
				passwdTxt1.setTextSize(TypedValue.COMPLEX_UNIT_PX,mTxtSize);
				// setLetterSpacing takes ems; 0.00267 × 1080 ≈ 2.88 em, which spreads the four
				// characters across the cells.
				passwdTxt1.setLetterSpacing(0.00267f * screenWidth);
				// Above Android Q the field gets a left inset of 0.057 of the width (61 px at
				// 1080); on Q and below the inset is 0.
				passwdTxt1.setPadding(
						android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.Q ?
								(int)(0.057f * screenWidth) : (int)(0.0f * screenWidth),0,0,0);
				passwdTxt1.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
				passwdTxt1.setClickable(true);
                View bg=mView.findViewById(R.id.dialog_teenager_code_edit_bg1);
				ViewGroup.MarginLayoutParams bgParams = (ViewGroup.MarginLayoutParams)bg
						.getLayoutParams();
				bgParams.width=editNicknameTxtH;
				bgParams.height=editNicknameTxtH;
				bgParams.setMargins(bgMW, 0, bgMW, 0);
				bg.setLayoutParams(bgParams);
				bg=mView.findViewById(R.id.dialog_teenager_code_edit_bg2);
				ViewGroup.MarginLayoutParams bgParams1 = (ViewGroup.MarginLayoutParams)bg
						.getLayoutParams();
				bgParams1.width=editNicknameTxtH;
				bgParams1.height=editNicknameTxtH;
				bgParams1.setMargins(bgMW, 0, bgMW, 0);
				bg.setLayoutParams(bgParams1);
				bg=mView.findViewById(R.id.dialog_teenager_code_edit_bg3);
				ViewGroup.MarginLayoutParams bgParams2 = (ViewGroup.MarginLayoutParams)bg
						.getLayoutParams();
				bgParams2.width=editNicknameTxtH;
				bgParams2.height=editNicknameTxtH;
				bgParams2.setMargins(bgMW, 0, bgMW, 0);
				bg.setLayoutParams(bgParams2);
				bg=mView.findViewById(R.id.dialog_teenager_code_edit_bg4);
				ViewGroup.MarginLayoutParams bgParams3 = (ViewGroup.MarginLayoutParams)bg
						.getLayoutParams();
				bgParams3.width=editNicknameTxtH;
				bgParams3.height=editNicknameTxtH;
				bgParams3.setMargins(bgMW, 0, bgMW, 0);
				bg.setLayoutParams(bgParams3);
				TextView mBtn=(TextView)mView.findViewById(R.id.dialog_teenager_code_submit);
				int confirmBtnPW = (int) (0.045f * screenWidth);
				int confirmBtnPH = (int) (0.03f * screenWidth);
				mBtn.setPadding(confirmBtnPW,confirmBtnPH,confirmBtnPW+4,confirmBtnPH+4);
				mBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX,screenWidth*0.032f);
				mBtn.setAlpha(0.8f);
				mBtn.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
				// At 1080 px the bottom margin is 918 px, which makes the sheet tall and keeps the
				// content high on the screen.
				int btnMB=(int)(0.85f * screenWidth);
				ViewGroup.MarginLayoutParams mBtnParams=(ViewGroup.MarginLayoutParams)mBtn
						.getLayoutParams();
				mBtnParams.topMargin=(int)(0.055f * screenWidth);
				mBtnParams.bottomMargin=btnMB;
				mBtn.setLayoutParams(mBtnParams);
				mPassWordDialog = new Dialog(mActivity, R.style.bottom_dialog);
				mPassWordDialog.setContentView(mView);// 自定义布局应该在这里添加，要在dialog.show()的前面
				mPassWordDialog.setCanceledOnTouchOutside(true); // 外部点击事件
				mPassWordDialog.setCancelable(true); // 可以用“返回键”取消
				mPassWordDialog.show();
				Window w = mPassWordDialog.getWindow();
				// From now on, reaching four characters dismisses this dialog and opens
				// InputAgainDialog.
				EditChangedListener mEditChangedListener = new EditChangedListener();
				passwdTxt1.addTextChangedListener(mEditChangedListener);
				mPassWordDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

					@Override
					public void onDismiss(DialogInterface dialog) {
					}
				});
				WindowManager.LayoutParams lp = w.getAttributes();
				lp.width = screenWidth;
				lp.gravity = Gravity.BOTTOM;
				w.setAttributes(lp);
				// ADJUST_PAN shifts the window when the keyboard opens, so the focused field stays
				// in view.
				w.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					try {
						w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
						w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
						w.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
								| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
						w.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
						mBtnParams.bottomMargin=navigationBarH+btnMB;
						mBtn.setLayoutParams(mBtnParams);
					} catch (Exception e) {
					}
				}
				w.setWindowAnimations(R.style.dialogWindowAnim3);
				// The field takes focus first; the keyboard request is posted on the field 300 ms
				// later so that it runs after the dialog window has been shown.
				passwdTxt1.requestFocus();
				class MyRunnable implements Runnable {
					@Override
					public void run() {
						InputMethodManager imm = (InputMethodManager) mActivity.
								getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.showSoftInput(passwdTxt1, InputMethodManager.SHOW_IMPLICIT);
					}
				}
				passwdTxt1.postDelayed(new MyRunnable(), 300);
				MyApplication.SHOW_DIALOG_FLAG_TIMER.schedule(
						new MyApplication.SetShowDialogFlagTimeTask(),
						333);
			}
		} catch (Exception e) {
			// Lowers the shared flag when building fails, as the other gated dialogs do.
			MyApplication.isShowingDialog = false;
		}
	}

	/**
	 * A static class holding only a weak reference, so queued messages do not keep the
	 * TeenagerUtil reachable. If the instance has already been collected, the message is dropped.
	 */
	private static class MyHandler extends Handler {
		private WeakReference<TeenagerUtil> reference = null;

		MyHandler(TeenagerUtil mTeenagerUtil) {
			reference = new WeakReference<>(mTeenagerUtil);
		}

		/**
		 * Runs on the looper the handler was created on, which is where the preference writes,
		 * toasts and listener callbacks in handleMy take place.
		 */
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			try {
				if (reference != null) {
					TeenagerUtil mTeenagerUtil = reference.get();
					if (mTeenagerUtil != null) {
						mTeenagerUtil.handleMy(msg);
					}
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Carries out the outcome of each background request on the handler's thread. Success cases
	 * save the mode locally before calling the listener, so a listener that reads getTeenagerMode
	 * sees the new value.
	 */
	private void handleMy(Message msg) {
		try {
			switch (msg.what) {
				case MSG_OPEN_SUCCESSFULLY:
					MyToastUtil.showToast(mActivity, "开启青少年模式", screenWidth);
					// msg.obj carries the passcode that was sent to the server, and it is stored
					// next to the mode flag.
					setTeenagerMode(mActivity, this.myPhone, true, String.valueOf(msg.obj));
					if(mTeenagerListener!=null){
						mTeenagerListener.open();
					}
					break;
				case MSG_CLOSE_SUCCESSFULLY:
					MyToastUtil.showToast(mActivity, "关闭青少年模式", screenWidth);
					setTeenagerMode(mActivity, this.myPhone, false, "");
					if(mTeenagerListener!=null){
						mTeenagerListener.close();
					}
					break;
				case MSG_CLOSE_FAILED_CODE_ERR:
					// Only passcodes the server rejects are counted. Example: a count of 2 becomes
					// 3, leaving 5 − 3 = 2 tries, so the toast shows "今日剩余2次尝试机会"; on the fifth
					// failure the count reaches 5 and the "已用完" text is shown instead.
					int todayTryCount= addTryCountToday(mActivity, myPhone);
					int leftTryCount=maxTryCount-todayTryCount;
					String hintString="口令错误，";
					if(leftTryCount>0){
						hintString=hintString+"今日剩余"+leftTryCount+"次尝试机会";
					}else{
						hintString=hintString+"今日尝试次数已用完";
					}
					MyToastUtil.showToast(mActivity,hintString, screenWidth);
					break;
				case MSG_TOAST:
					// Used for failure messages sent from the background threads.
					MyToastUtil.showToast(mActivity, String.valueOf(msg.obj), screenWidth);
					break;
				default:
					break;
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Click handler for the description sheet's button: flag 1 starts setting a passcode, flag 0
	 * starts the close flow.
	 */
	private class JumpToOpenOrCloseDialogListener implements OnClickListener {
		Dialog mDialog;
		int flag;

		JumpToOpenOrCloseDialogListener(Dialog mDialog, int flag) {
			this.mDialog = mDialog;
			this.flag = flag;
		}

		@Override
		public void onClick(View v) {
			try {
				// The sheet is dismissed and its reference cleared before the next dialog opens,
				// so a repeated click cannot dismiss it again.
				if (mDialog != null) {
					mDialog.dismiss();
					mDialog = null;
				}
				if (flag == 1) {
					showOpenTeenagerModeDialog();
				} else if (flag == 0) {
					// The counter is checked before the close dialog opens, so once five
					// rejections have been recorded today no passcode can be submitted.
					int todayTryCount= getTryCountToday(mActivity, myPhone);
					if(todayTryCount<maxTryCount){
						closeTeenagerModeDialog();
					}else{
						MyToastUtil.showToast(mActivity, "口令错误次数达到今日限制", screenWidth);
					}
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Watches passwdTxt1. The flow moves on only when the text is exactly four characters long, so
	 * a paste that jumps past four does not trigger it.
	 */
	private class EditChangedListener implements TextWatcher {

		public void onTextChanged(CharSequence s, int start, int before,
								  int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
									  int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			try {
				String contentString = passwdTxt1.getEditableText().toString();
				if (contentString.length() == 4) {
					// Kept in a field because the confirm step runs in a different dialog and
					// compares against this value.
					password1 = contentString;
					if (mPassWordDialog != null) {
						mPassWordDialog.dismiss();
						mPassWordDialog = null;
					}
					// InputAgainDialog does not check isShowingDialog, so it opens even while the
					// flag raised by the first dialog is still set.
					InputAgainDialog();
				}
			} catch (Exception e) {
			}
		}
	}
    // 第二步 再次输入
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public void InputAgainDialog() {
		try {
			View mView = mActivity.getLayoutInflater().inflate(R.layout.dialog_submit_teenager_code, null);
			ImageView iconImg=(ImageView)mView.findViewById(R.id.dialog_teenager_code_img);
			int iconImgL=(int)(screenWidth*0.08f);
			ViewGroup.MarginLayoutParams iconImgParams = (ViewGroup.MarginLayoutParams) iconImg.getLayoutParams();
			iconImgParams.width=iconImgL;
			iconImgParams.height=iconImgL;
			iconImgParams.setMargins(0,(int)(screenWidth*0.15f),0,(int)(screenWidth*0.04f));
			iconImg.setLayoutParams(iconImgParams);
			iconImg.setBackgroundResource(R.drawable.teenager_mode_desc);
			iconImg.setAlpha(0.66f);
            iconImg.setVisibility(View.GONE);
			TextView mTxtTitle=(TextView)mView.findViewById(R.id.dialog_teenager_code_txt_title);
			mTxtTitle.setText("再次输入口令");
			mTxtTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth*0.05f);
			mTxtTitle.setPadding(0,(int)(screenWidth*0.15f),0,(int)(screenWidth*0.088f));
			mTxtTitle.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			TextView mTxt1=(TextView)mView.findViewById(R.id.dialog_teenager_code_txt);
			mTxt1.setVisibility(View.GONE);
			int bgMW=(int) (0.015F * screenWidth); // 每个文本框左右外边间距
			int editNicknameTxtH = (int) (0.11f * screenWidth);
			int editNicknameTxtW =8*bgMW+ 4*editNicknameTxtH;
			int editNicknameTxtMW = (int) (0.04f * screenWidth);
			float mTxtSize = screenWidth * 0.038f;
			passwdTxt2 = (EditText) mView.findViewById(R.id.dialog_teenager_code_edit);
			ViewGroup.MarginLayoutParams passwdTxtParams = (ViewGroup.MarginLayoutParams)passwdTxt2
					.getLayoutParams();
			passwdTxtParams.width=editNicknameTxtW;
			passwdTxtParams.height=editNicknameTxtH;
			passwdTxtParams.setMargins(editNicknameTxtMW,0,editNicknameTxtMW,0);
			passwdTxt2.setLayoutParams(passwdTxtParams);
			passwdTxt2.setTextSize(TypedValue.COMPLEX_UNIT_PX,mTxtSize);
			passwdTxt2.setLetterSpacing(0.00267f * screenWidth);
			passwdTxt2.setPadding(
					android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.Q ?
							(int)(0.057f * screenWidth) : (int)(0.0f * screenWidth),0,0,0);
			passwdTxt2.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			passwdTxt2.setClickable(true);
			View bg=mView.findViewById(R.id.dialog_teenager_code_edit_bg1);
			ViewGroup.MarginLayoutParams bgParams = (ViewGroup.MarginLayoutParams)bg
					.getLayoutParams();
			bgParams.width=editNicknameTxtH;
			bgParams.height=editNicknameTxtH;
			bgParams.setMargins(bgMW, 0, bgMW, 0);
			bg.setLayoutParams(bgParams);
			bg=mView.findViewById(R.id.dialog_teenager_code_edit_bg2);
			ViewGroup.MarginLayoutParams bgParams1 = (ViewGroup.MarginLayoutParams)bg
					.getLayoutParams();
			bgParams1.width=editNicknameTxtH;
			bgParams1.height=editNicknameTxtH;
			bgParams1.setMargins(bgMW, 0, bgMW, 0);
			bg.setLayoutParams(bgParams1);
			bg=mView.findViewById(R.id.dialog_teenager_code_edit_bg3);
			ViewGroup.MarginLayoutParams bgParams2 = (ViewGroup.MarginLayoutParams)bg
					.getLayoutParams();
			bgParams2.width=editNicknameTxtH;
			bgParams2.height=editNicknameTxtH;
			bgParams2.setMargins(bgMW, 0, bgMW, 0);
			bg.setLayoutParams(bgParams2);
			bg=mView.findViewById(R.id.dialog_teenager_code_edit_bg4);
			ViewGroup.MarginLayoutParams bgParams3 = (ViewGroup.MarginLayoutParams)bg
					.getLayoutParams();
			bgParams3.width=editNicknameTxtH;
			bgParams3.height=editNicknameTxtH;
			bgParams3.setMargins(bgMW, 0, bgMW, 0);
			bg.setLayoutParams(bgParams3);
			// In this dialog the watcher is attached before show(), unlike the first step, which
			// attaches it afterwards.
			EditAgainChangedListener mEditChangedListener = new EditAgainChangedListener();
			passwdTxt2.addTextChangedListener(mEditChangedListener);
			TextView mBtn=(TextView)mView.findViewById(R.id.dialog_teenager_code_submit);
			int confirmBtnPW = (int) (0.045f * screenWidth);
			int confirmBtnPH = (int) (0.03f * screenWidth);
			mBtn.setPadding(confirmBtnPW,confirmBtnPH,confirmBtnPW+4,confirmBtnPH+4);
			mBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX,screenWidth*0.032f);
			mBtn.setAlpha(0.8f);
			mBtn.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			int btnMB=(int)(0.85f * screenWidth);
			ViewGroup.MarginLayoutParams mBtnParams=(ViewGroup.MarginLayoutParams)mBtn
					.getLayoutParams();
			mBtnParams.topMargin=(int)(0.055f * screenWidth);
			mBtnParams.bottomMargin=btnMB;
			mBtn.setLayoutParams(mBtnParams);
			mPassWordAgainDialog = new Dialog(mActivity, R.style.bottom_dialog);
			//对话框添加布局
			mPassWordAgainDialog.setContentView(mView);
			mPassWordAgainDialog.setCanceledOnTouchOutside(true);
			mPassWordAgainDialog.setCancelable(true);
			mPassWordAgainDialog.show();
			// Declared final because of the local MyRunnable below; the window setup that follows
			// matches the first step.
			final Window w = mPassWordAgainDialog.getWindow();
			mPassWordAgainDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
				}
			});
			WindowManager.LayoutParams lp = w.getAttributes();
			lp.width = screenWidth;
			lp.gravity = Gravity.BOTTOM;
			w.setAttributes(lp);
			w.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				try {
					w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
					w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
					w.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
							| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
					w.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
					mBtnParams.bottomMargin=navigationBarH+btnMB;
					mBtn.setLayoutParams(mBtnParams);
				} catch (Exception e) {
				}
			}
			w.setWindowAnimations(R.style.dialogWindowAnim3);
			passwdTxt2.requestFocus();
			class MyRunnable implements Runnable {
				@Override
				public void run() {
					InputMethodManager imm = (InputMethodManager) mActivity.
							getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.showSoftInput(passwdTxt2, InputMethodManager.SHOW_IMPLICIT);
				}
			}
			// Uses the same 300 ms delayed keyboard request as the first step, this time aimed at
			// passwdTxt2.
			passwdTxt2.postDelayed(new MyRunnable(), 300);
		} catch (Exception e) {
		}
	}

	/**
	 * Watches passwdTxt2 and compares its four characters with password1. A match starts the
	 * server request; a mismatch shows a toast and empties the field so the user can try the
	 * confirmation again.
	 */
	private class EditAgainChangedListener implements TextWatcher {

		public void onTextChanged(CharSequence s, int start, int before,
								  int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
									  int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			try {
				String contentString2 = passwdTxt2.getEditableText().toString();
				if (contentString2.length() == 4) {
					if(contentString2.equals(password1)){
						// The request runs on a new plain thread, because the network call cannot
						// run on the UI thread; its result comes back through myHandler.
						new Thread(new OpenTeenagerModeRunnable(TeenagerUtil.this,password1)).start();
						if (mPassWordAgainDialog != null) {
							mPassWordAgainDialog.dismiss();
							mPassWordAgainDialog = null;
						}
					}else {
						MyToastUtil.showToast(mActivity,"两次口令输入不一致", screenWidth);
                        // Clearing the field fires afterTextChanged again with length 0, which
                        // does nothing.
                        passwdTxt2.setText("");
					}
				}
			} catch (Exception e) {
			}
		}

	}

	/**
	 * Runs off the UI thread and holds the TeenagerUtil only weakly, together with the confirmed
	 * passcode.
	 */
	private static class OpenTeenagerModeRunnable implements Runnable {
		private WeakReference<TeenagerUtil> reference = null;
		private String passwd = "";

		OpenTeenagerModeRunnable(TeenagerUtil mTeenagerUtil, String passwd) {
			reference = new WeakReference<>(mTeenagerUtil);
			this.passwd = passwd;
		}

		public void run() {
			reference.get().runOpenTeenagerMode(passwd);
		}
	}

	/**
	 * Sends the phone, a security key from MyAppSecurityUtil, flag=open and the passcode as query
	 * parameters, then reads status from the "teenagerMode" object in the JSON reply. Only success
	 * posts a message; any other status is ignored, and an exception posts the failure toast.
	 */
	private void runOpenTeenagerMode(String passwd) {
		try {
			String strUrl = "https://app-server.example/memory/teenager" + "?phone="
					+ myPhone + "&security="
					+ MyAppSecurityUtil.createSecurityKey(myPhone)
					+ "&flag=open&code=" + passwd;
			String result = GetDataFromServer.getAesStringFromServer(strUrl);
			JSONObject jsonObjectTotal = new JSONObject(result);
			JSONObject jsonObject = (JSONObject) jsonObjectTotal
					.get("teenagerMode");
			String status = jsonObject
					.getString("status");
			// 状态为6200时表示操作成功
			if ("6200".equals(status)) {
				Message msg = new Message();
				msg.what = MSG_OPEN_SUCCESSFULLY;
				msg.obj = passwd;
				// Nothing local changes on this thread; the mode and passcode are saved when
				// handleMy receives this message.
				myHandler.sendMessage(msg);
			}
		} catch (Exception e) {
			Message msg = new Message();
			msg.what = MSG_TOAST;
			msg.obj = "开启青少年模式失败";
			myHandler.sendMessage(msg);
		}
	}

	// 关闭青少年密码输入对话框
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public void closeTeenagerModeDialog() {
		try {
			if (!MyApplication.isShowingDialog) {
				MyApplication.isShowingDialog = true;
				View mView = mActivity.getLayoutInflater().inflate(R.layout.dialog_submit_teenager_code, null);
				ImageView iconImg=(ImageView)mView.findViewById(R.id.dialog_teenager_code_img);
				int iconImgL=(int)(screenWidth*0.08f);
				ViewGroup.MarginLayoutParams iconImgParams = (ViewGroup.MarginLayoutParams) iconImg.getLayoutParams();
				iconImgParams.width=iconImgL;
				iconImgParams.height=iconImgL;
				iconImgParams.setMargins(0,(int)(screenWidth*0.15f),0,(int)(screenWidth*0.04f));
				iconImg.setLayoutParams(iconImgParams);
				iconImg.setBackgroundResource(R.drawable.teenager_mode_desc);
				iconImg.setAlpha(0.66f);
				iconImg.setVisibility(View.GONE);
				TextView mTxtTitle=(TextView)mView.findViewById(R.id.dialog_teenager_code_txt_title);
				mTxtTitle.setText("请输入关闭口令");
				mTxtTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth*0.05f);
				mTxtTitle.setPadding(0,(int)(screenWidth*0.15f),0,(int)(screenWidth*0.088f));
				mTxtTitle.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
				TextView mTxt1=(TextView)mView.findViewById(R.id.dialog_teenager_code_txt);
				mTxt1.setVisibility(View.GONE);
				int bgMW=(int) (0.015F * screenWidth); // 每个文本框左右外边间距
				int editNicknameTxtH = (int) (0.11f * screenWidth);
				int editNicknameTxtW =8*bgMW+ 4*editNicknameTxtH;
				int editNicknameTxtMW = (int) (0.04f * screenWidth);
				float mTxtSize = screenWidth * 0.038f;
				passwdTxt3 = (EditText) mView.findViewById(R.id.dialog_teenager_code_edit);
				ViewGroup.MarginLayoutParams passwdTxtParams = (ViewGroup.MarginLayoutParams)passwdTxt3
						.getLayoutParams();
				passwdTxtParams.width=editNicknameTxtW;
				passwdTxtParams.height=editNicknameTxtH;
				passwdTxtParams.setMargins(editNicknameTxtMW,0,editNicknameTxtMW,0);
				passwdTxt3.setLayoutParams(passwdTxtParams);
				passwdTxt3.setTextSize(TypedValue.COMPLEX_UNIT_PX,mTxtSize);
				passwdTxt3.setLetterSpacing(0.00267f * screenWidth);
				passwdTxt3.setPadding(
						android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.Q ?
								(int)(0.057f * screenWidth) : (int)(0.0f * screenWidth),0,0,0);
				passwdTxt3.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
				passwdTxt3.setClickable(true);
				View bg=mView.findViewById(R.id.dialog_teenager_code_edit_bg1);
				ViewGroup.MarginLayoutParams bgParams = (ViewGroup.MarginLayoutParams)bg
						.getLayoutParams();
				bgParams.width=editNicknameTxtH;
				bgParams.height=editNicknameTxtH;
				bgParams.setMargins(bgMW, 0, bgMW, 0);
				bg.setLayoutParams(bgParams);
				bg=mView.findViewById(R.id.dialog_teenager_code_edit_bg2);
				ViewGroup.MarginLayoutParams bgParams1 = (ViewGroup.MarginLayoutParams)bg
						.getLayoutParams();
				bgParams1.width=editNicknameTxtH;
				bgParams1.height=editNicknameTxtH;
				bgParams1.setMargins(bgMW, 0, bgMW, 0);
				bg.setLayoutParams(bgParams1);
				bg=mView.findViewById(R.id.dialog_teenager_code_edit_bg3);
				ViewGroup.MarginLayoutParams bgParams2 = (ViewGroup.MarginLayoutParams)bg
						.getLayoutParams();
				bgParams2.width=editNicknameTxtH;
				bgParams2.height=editNicknameTxtH;
				bgParams2.setMargins(bgMW, 0, bgMW, 0);
				bg.setLayoutParams(bgParams2);
				bg=mView.findViewById(R.id.dialog_teenager_code_edit_bg4);
				ViewGroup.MarginLayoutParams bgParams3 = (ViewGroup.MarginLayoutParams)bg
						.getLayoutParams();
				bgParams3.width=editNicknameTxtH;
				bgParams3.height=editNicknameTxtH;
				bgParams3.setMargins(bgMW, 0, bgMW, 0);
				bg.setLayoutParams(bgParams3);
				// Attached before show(), so the fourth character typed sends the close request
				// straight away.
				CloseListener mEditChangedListener = new CloseListener();
				passwdTxt3.addTextChangedListener(mEditChangedListener);
				TextView mBtn=(TextView)mView.findViewById(R.id.dialog_teenager_code_submit);
				int confirmBtnPW = (int) (0.045f * screenWidth);
				int confirmBtnPH = (int) (0.03f * screenWidth);
				mBtn.setPadding(confirmBtnPW,confirmBtnPH,confirmBtnPW+4,confirmBtnPH+4);
				mBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX,screenWidth*0.032f);
				mBtn.setAlpha(0.8f);
				mBtn.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
				int btnMB=(int)(0.85f * screenWidth);
				ViewGroup.MarginLayoutParams mBtnParams=(ViewGroup.MarginLayoutParams)mBtn
						.getLayoutParams();
				mBtnParams.topMargin=(int)(0.055f * screenWidth);
				mBtnParams.bottomMargin=btnMB;
				mBtn.setLayoutParams(mBtnParams);
				mCloseTeenagerModeDialog = new Dialog(mActivity, R.style.bottom_dialog);
				//对话框添加布局
				mCloseTeenagerModeDialog.setContentView(mView);
				mCloseTeenagerModeDialog.setCanceledOnTouchOutside(true);
				mCloseTeenagerModeDialog.setCancelable(true);
				mCloseTeenagerModeDialog.show();
				final Window w = mCloseTeenagerModeDialog.getWindow();
				mCloseTeenagerModeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
					}
				});
				WindowManager.LayoutParams lp = w.getAttributes();
				lp.width = screenWidth;
				lp.gravity = Gravity.BOTTOM;
				w.setAttributes(lp);
				w.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					try {
						w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
						w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
						w.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
								| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
						w.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
						mBtnParams.bottomMargin=navigationBarH+btnMB;
						mBtn.setLayoutParams(mBtnParams);
					} catch (Exception e) {
					}
				}
				w.setWindowAnimations(R.style.dialogWindowAnim3);
				// Focus and a delayed keyboard request, as in the other passcode sheets.
				passwdTxt3.requestFocus();
				class MyRunnable implements Runnable {
					@Override
					public void run() {
						InputMethodManager imm = (InputMethodManager) mActivity.
								getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.showSoftInput(passwdTxt3, InputMethodManager.SHOW_IMPLICIT);
					}
				}
				passwdTxt3.postDelayed(new MyRunnable(), 300);
				MyApplication.SHOW_DIALOG_FLAG_TIMER.schedule(
						new MyApplication.SetShowDialogFlagTimeTask(),
						333);
			}
		} catch (Exception e) {
			// Lowers the shared flag when building fails, so later dialogs can still open.
			MyApplication.isShowingDialog = false;
		}
	}

	/**
	 * Watches passwdTxt3. At exactly four characters it starts the close request on a new thread
	 * and dismisses the sheet, so every submission leads to one server call.
	 */
	private class CloseListener implements TextWatcher {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			String contentString = passwdTxt3.getEditableText().toString();
			if (contentString.length() == 4) {
				//执行关闭操作
				new Thread(new CloseTeenagerModeRunnable(TeenagerUtil.this, contentString)).start();
				if (mCloseTeenagerModeDialog != null) {
					mCloseTeenagerModeDialog.dismiss();
					mCloseTeenagerModeDialog = null;
				}
			}
		}
		
	}

	/**
	 * Carries the typed close code to a background thread and holds the TeenagerUtil only weakly.
	 */
	private static class CloseTeenagerModeRunnable implements Runnable {
		private WeakReference<TeenagerUtil> reference = null;
		private String passwd = "";

		CloseTeenagerModeRunnable(TeenagerUtil mTeenagerUtil, String passwd) {
			reference = new WeakReference<>(mTeenagerUtil);
			this.passwd = passwd;
		}

		public void run() {
			reference.get().runCloseTeenagerMode(passwd);
		}
	}

	/**
	 * Builds the request in the same way as the open call but with flag=close. A success status
	 * leads to the mode being cleared on the handler thread, and a wrong-passcode status leads to
	 * the daily counter being incremented there. Any other status or an exception produces no
	 * message and no toast.
	 */
	private void runCloseTeenagerMode(String passwd) {
		try {
			String strUrl = "https://app-server.example/memory/teenager" + "?phone="
					+ myPhone + "&security="
					+ MyAppSecurityUtil.createSecurityKey(myPhone)
					+ "&flag=close&code=" + passwd;
			String result = GetDataFromServer.getAesStringFromServer(strUrl);
			JSONObject jsonObjectTotal = new JSONObject(result);
			JSONObject jsonObject = (JSONObject) jsonObjectTotal
					.get("teenagerMode");
			String status = jsonObject
					.getString("status");
			// 状态为6200时表示操作成功，6205表示口令错误
			if ("6200".equals(status)) {
				Message msg = new Message();
				msg.what = MSG_CLOSE_SUCCESSFULLY;
				myHandler.sendMessage(msg);
			}else if("6205".equals(status)){
				Message msg = new Message();
				msg.what = MSG_CLOSE_FAILED_CODE_ERR;
				myHandler.sendMessage(msg);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Sheet with a banner, an explanation text and two buttons: "青少年模式" leads to the description
	 * sheet, and "我已经成年" records the adult flag. It does not check or raise isShowingDialog.
	 */
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public void showTeenageModeHintDialog() {
		try {
			Dialog mDialog = new Dialog(mActivity, R.style.bottom_dialog);
            View mView = LayoutInflater.from(mActivity).
					inflate(R.layout.dialog_show_options, null,true);
			MyVwTouchListener myVwTouchListener = new MyVwTouchListener(mDialog,screenWidth);
			mView.setClickable(true);
			mView.setOnTouchListener(myVwTouchListener);
			int containerMT=(int) (screenWidth * 0.12F);
			int containerMB=(int) (screenWidth * 0.166F);
			LinearLayout container=(LinearLayout)mView.findViewById(R.id.dialog_show_options_container);
			ViewGroup.MarginLayoutParams containerParams = (ViewGroup.MarginLayoutParams)container
					.getLayoutParams();
			containerParams.setMargins(0,containerMT,0,containerMB);
			container.setLayoutParams(containerParams);
			float txtSize = screenWidth * 0.032F;
			container.setClickable(true);
			container.setOnTouchListener(myVwTouchListener);
			//第一个图片
			int hintPad = (int)(0.03f * screenWidth);
			int hintPadZero = (int)(0.0f * screenWidth);
			int hintTextW = (int) (screenWidth * 0.7F);
			int hintMarginTop = (int) (screenWidth * 0.08F);
			ImageView bannerImgVw = new ImageView(mActivity);
			bannerImgVw.setScaleType(ScaleType.CENTER_INSIDE);
			int bannerImgVwW = (int) (screenWidth * 0.9F);
			// The banner keeps a 0.438 height-to-width ratio: at 1080 px it is 972 × 425 px, and
			// CENTER_INSIDE fits the image within that box.
			int bannerImgVwH =(int)(bannerImgVwW*0.438f);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(bannerImgVwW,
					bannerImgVwH);
			params.gravity = Gravity.CENTER_HORIZONTAL;
			bannerImgVw.setLayoutParams(params);
			Bitmap bmpBitmap = BitmapFactory.decodeResource(mActivity.getResources(),
					R.drawable.teenager_banner);
			bannerImgVw.setAlpha(0.85f);
			// The decoded resource is passed to DrawSubtitle.getRoundedRectangle with 20f and
			// true, and the result is what the view displays.
			bannerImgVw.setImageBitmap(DrawSubtitle.
					getRoundedRectangle(bmpBitmap, true,20f));
			bannerImgVw.setClickable(true);
			bannerImgVw.setOnTouchListener(myVwTouchListener);
			container.addView(bannerImgVw);
			//第二个文本
			int descMW= (int) (screenWidth * 0.088F);
			TextView textView=new TextView(mActivity);
			textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,0.0325f * screenWidth);
			textView.setGravity(Gravity.CENTER);
			LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			params1.gravity=Gravity.CENTER_HORIZONTAL;
			textView.setLayoutParams(params1);
			textView.setLineSpacing(0.015f * screenWidth,1.0f);
			textView.setTextColor(0xff707070);
			textView.setText("为呵护青少年茁壮健康成长，我们推出了青少年模式。如果你尚未成年，请让你的监护人设置该模式！");
			textView.setGravity(Gravity.LEFT);
			// Side padding of 0.088 of the width (95 px at 1080) keeps the left-aligned paragraph
			// away from the screen edges.
			textView.setPadding(descMW,(int)(screenWidth * 0.066F),
					descMW,(int)(screenWidth * 0.12F));
			textView.setClickable(true);
			textView.setOnTouchListener(myVwTouchListener);
			container.addView(textView);
			//第三个按钮
			int btnPW = (int) (screenWidth * 0.07F);
			int btnPH = (int) (screenWidth * 0.04F);
			TextView textView1=new TextView(mActivity);
			textView1.setTextSize(TypedValue.COMPLEX_UNIT_PX,txtSize);
			textView1.setGravity(Gravity.CENTER);
			LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			params2.gravity=Gravity.CENTER_HORIZONTAL;
			textView1.setLayoutParams(params2);
			textView1.setTextColor(0xffffffff);
			textView1.setBackgroundResource(R.drawable.agree_bg);
			textView1.setText("青少年模式");
			textView1.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			textView1.setAlpha(0.7F);
			textView1.setPadding(btnPW, btnPH, btnPW, btnPH);
			// The dialog is passed in so the listener can dismiss it before acting on its flag.
			textView1.setOnClickListener(new HintListener(1,mDialog));
			textView1.setOnTouchListener(myVwTouchListener);
			container.addView(textView1);
			//第四个按钮
			TextView textView2=new TextView(mActivity);
			textView2.setTextSize(TypedValue.COMPLEX_UNIT_PX,txtSize);
			textView2.setGravity(Gravity.CENTER);
			LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			params3.topMargin=(int) (screenWidth * 0.05F);
			params3.gravity=Gravity.CENTER_HORIZONTAL;
			textView2.setLayoutParams(params3);
			textView2.setTextColor(0xff887755);
			textView2.setBackgroundResource(R.drawable.reject_bg);
			textView2.setText("我已经成年");
			textView2.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			textView2.setAlpha(0.88f);
			textView2.setPadding(btnPW, btnPH, btnPW, btnPH);
			textView2.setOnClickListener(new HintListener(2,mDialog));
			textView2.setOnTouchListener(myVwTouchListener);
			container.addView(textView2);
			// 对话框关闭时释放横幅图片
			class MyOnDismissListener implements DialogInterface.OnDismissListener {
				ImageView imgvw;

				MyOnDismissListener(ImageView imgvw) {
					this.imgvw = imgvw;
				}

				@Override
				public void onDismiss(DialogInterface dialog) {
					try {
						MyBitmapUtil.setImageViewNull(imgvw);
					} catch (Exception e) {
					}
				}
			}
			// Registered before show(), so dismissal by a button, by a touch outside or by the
			// back key all reach it.
			mDialog.setOnDismissListener(new MyOnDismissListener(bannerImgVw));
			mDialog.setContentView(mView);// 自定义布局应该在这里添加，要在dialog.show()的前面
			mDialog.setCanceledOnTouchOutside(true); // 外部点击事件
			mDialog.setCancelable(true); // 可以用“返回键”取消
			mDialog.show();
			Window w = mDialog.getWindow();
			WindowManager.LayoutParams lp = w.getAttributes();
			lp.width = (int) (screenWidth*1.0f);
			lp.gravity = Gravity.BOTTOM;
			w.setAttributes(lp);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				try {
					w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
					w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
					w.setStatusBarColor(Color.TRANSPARENT);
					w.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
							| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
					w.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
					containerParams = (ViewGroup.MarginLayoutParams)container
							.getLayoutParams();
					// Here the container's bottom margin, not a button's, is the one extended by
					// the navigation bar height.
					containerParams.setMargins(0,containerMT, 0,navigationBarH+containerMB);
				} catch (Exception e) {
				}
			}
			w.setWindowAnimations(R.style.dialogWindowAnim3);
		} catch (Exception e) {
			// Unlike the gated dialogs, a failure here is shown to the user as a toast of the
			// exception message.
			MyToastUtil.showToast(mActivity, e.getMessage(), screenWidth);
		}
	}

	/**
	 * Click handler for the hint sheet's buttons: flag 1 opens the description sheet and flag 2
	 * saves the adult flag for this user. Any other flag only dismisses the sheet.
	 */
	private class HintListener implements OnClickListener {
		Dialog mDialog;
		int flag=0;
		HintListener(int flag,Dialog mDialog){
			this.mDialog=mDialog;
			this.flag=flag;
		}
		@Override
		public void onClick(View v) {
			try{
				if (mDialog != null) {
					mDialog.dismiss();
					mDialog = null;
				}
				switch (flag){
		        case 1:
		        	showTeenageModeDescDialog();
		        	break;
		        case 2:
		        	TeenagerUtil.setAdult(mActivity, myPhone);
		        	break;
		        }
			}catch (Exception e){
		}
	   }
	}
	//-----------------------提供回调---------------------

	private  TeenagerListener mTeenagerListener=null;
	/**
	 * Only one listener is kept, and each call replaces the previous one; passing null is allowed
	 * because handleMy checks for null before calling.
	 */
	public void setTeenagerListener(TeenagerListener teenagerListener){
		this.mTeenagerListener=teenagerListener;
	}
	/**
	 * Called on the handler's thread after a successful server response, once the new mode has
	 * already been written to the preferences.
	 */
	public interface TeenagerListener{
		void open();
		void close();
	}
}
