/*
 * Builds and shows a full-width report dialog in which the user picks one of eight reasons, slides
 * to a detail page, optionally types a description and submits it. showReportDialog inflates
 * dialog_report, sizes its views from screenWidth and fills itemsLyt through addItems and addItem.
 * Tapping a reason stores reportType and calls showSubmitLyt, while the back button or back key
 * returns through showItemLyt or dismisses. Submit starts SubmitRunnable on a new thread, which
 * queries the server and posts the outcome to MyHandler; MyHandler then calls handleMy on the
 * handler's thread. showReportDialog must run before any listener fires, because the listeners use
 * the views and window it assigns.
 */
package com.community.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.community.other.GetDataFromServer;
import com.my.other.MyAppSecurityUtil;
import com.my.other.MyNetWorkUtil;
import com.my.other.MyToastUtil;
import com.my.other.PressedButtonUtil;
import com.my.other.ViewAnimUtil;
import com.melvitro.memory.CommunityActivity;
import com.melvitro.memory.MyApplication;
import com.melvitro.memory.R;

import java.lang.ref.WeakReference;
import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * One instance serves one reported object, fixed at construction by invitationId and objectType,
 * and it builds its dialog only when showReportDialog is called.
 */
public class ReportDialog {

	private Dialog mDialog;
	private Window window;

	private CommunityActivity mActivity;
	private int screenWidth;
	private String mUserPhone;
	private String invitationId;

	private int reportType;// 用来记录举报的原因类型
	// （0）色情低俗；（1）政治敏感；（2）违法犯罪；（3）垃圾广告；（4）造谣传谣；（5）侮辱谩骂；（6）网络诈骗；（7）侵犯权益；
	private int objectType;// 用来记录 被举报对象的类型，见 OBJECT_TYPE_* 常量
	/**
	 * Message codes that SubmitRunnable posts and handleMy switches on.
	 */
	private final int MSG_SUBMIT_SUCCESSFULLY = 1;
	private final int MSG_TOAST = 0;
	private int titleH;
	private int titleMarginTop;

	/**
	 * Shared by showItemLyt and showSubmitLyt, so both slide directions use the same 550 ms
	 * deceleration.
	 */
	private float animFactor = 1.5f;// 切换动画减速插值器的系数
	private int duration = 550;

	// 放置标题部分的Relativlayout 和 提交按钮
	private RelativeLayout innerTitleLyt;
	private TextView submit;

	// 主体框架 所有内容都添加都上
	private RelativeLayout mainLyt;

	// 放置举报原因选项的layout
	private LinearLayout itemsLyt;

	// 放提交举报的layout
	private LinearLayout submitLyt;

	// 放提交举报的第二标题文字
	private TextView reportReasonTitle2;

	// 放提交举报详情的放置文字框
	private EditText editDetailText;

	private MyHandler myHandler;
	/**
	 * Sent unchanged as the obtype query parameter, so the server receives the caller's choice as
	 * a plain integer.
	 */
	public static final int OBJECT_TYPE_IMG = 0;
	public static final int OBJECT_TYPE_ACTIVITY = 1;
	public static final int OBJECT_TYPE_CHAT = 2;
	public static final int OBJECT_TYPE_WEB = 3;

	/**
	 * Stays null unless setDismissListener is called, and MyDismissListener checks for null before
	 * using it.
	 */
	private AboutAppDialog.MySubViewDialogDismissListener mDismissListener = null;

	/**
	 * 
	 * @param activity
	 * @param invitationId
	 * @param objectType
	 *            被举报对象的类型，见 OBJECT_TYPE_* 常量
	 */
	public ReportDialog(CommunityActivity activity, String invitationId,
			int objectType) {
		// The activity's layout metrics and phone are copied once here, so later changes to those
		// activity fields are not seen by this dialog.
		mActivity = activity;
		screenWidth = mActivity.screenWidth;
		mUserPhone = mActivity.mUserPhone;
		this.invitationId = invitationId;
		titleH = mActivity.titleH;
		this.objectType = objectType;
		titleMarginTop = mActivity.titleMarginTop;
		// Handler's no-argument constructor binds to the current thread's Looper, so the
		// constructor has to run on the main thread for handleMy to touch views.
		myHandler = new MyHandler(this);
	}

	public void showReportDialog() {

		// The app-wide flag makes a second call a no-op while any flagged dialog is showing. This
		// method never clears the flag itself; its only follow-up is the task scheduled after
		// show.
		if (MyApplication.isShowingDialog) {
			return;
		}

		MyApplication.isShowingDialog = true;

		try {
			// Dark status bar icons on the activity window from API 23 onward; any failure is
			// swallowed so the dialog still opens.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				Window window = mActivity.getWindow();
				window.getDecorView().setSystemUiVisibility(
						View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
			}
		} catch (Exception e) {
		}

		MyOnClickListener listener = new MyOnClickListener();

		View mView = LayoutInflater.from(mActivity).inflate(
				R.layout.dialog_report, null, true);
		LinearLayout allLyt = (LinearLayout) mView
				.findViewById(R.id.dialog_report_all_lyt);

		// 标题部分
		RelativeLayout titleLyt = (RelativeLayout) mView
				.findViewById(R.id.dialog_report_title_lyt);
		ViewGroup.MarginLayoutParams titleLytParams = (ViewGroup.MarginLayoutParams) titleLyt
				.getLayoutParams();
		// Base title height; on Lollipop and later it grows by titleMarginTop after the window is
		// set up.
		titleLytParams.height = titleH;
		titleLyt.setLayoutParams(titleLytParams);

		innerTitleLyt = (RelativeLayout) titleLyt
				.findViewById(R.id.dialog_report_title_inner_lyt);
		// With screenWidth 1080 the back padding is 32 px and the button width is 104 px (1080 ×
		// 0.097 = 104.76, truncated), giving left padding 32 and right padding 16.
		int mBackPadding = (int) (screenWidth * 0.03f);
		int mImgBtnBackW = (int) (screenWidth * 0.097f);
		ImageButton mImgBtnBack = (ImageButton) innerTitleLyt
				.findViewById(R.id.dialog_report_title_back);
		ViewGroup.MarginLayoutParams mImgBtnBackParams = (ViewGroup.MarginLayoutParams) mImgBtnBack
				.getLayoutParams();
		mImgBtnBackParams.width = mImgBtnBackW;
		mImgBtnBack.setLayoutParams(mImgBtnBackParams);
		mImgBtnBack
				.setImageDrawable(PressedButtonUtil.pressedButtonDrawableC(
						R.drawable.community_back, mActivity));
		mImgBtnBack.setPadding(mBackPadding, 0, mBackPadding / 2, 0);
		mImgBtnBack.setOnClickListener(listener);
		// 主体框架 所有内容都添加都上
		mainLyt = (RelativeLayout) allLyt
				.findViewById(R.id.dialog_report_main_lyt);
		// Tapping empty space in the body closes the keyboard through the shared listener.
		mainLyt.setOnClickListener(listener);

		TextView mTxtTitle = (TextView) innerTitleLyt
				.findViewById(R.id.dialog_report_title_txt);
		// Text sizes are pixel fractions of the screen width, e.g. 1080 × 0.037 ≈ 40 px, so the
		// dialog scales with the device instead of with sp settings.
		mTxtTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth * 0.037f);

		int submitMW = (int) (screenWidth * 0.04f);
		int submitMH = (int) (screenWidth * 0.01f);
		submit = (TextView) innerTitleLyt
				.findViewById(R.id.dialog_report_title_submit);
		submit.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth * 0.034f);
		submit.setPadding(submitMW, submitMH, submitMW, submitMH);
		submit.setOnClickListener(listener);
		submit.setAlpha(0.88f);
		submit.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

		// Both pages share width 1015 px and top margin 54 px at screenWidth 1080, so they line up
		// during the slide.
		int lytW = (int) (screenWidth * 0.94f);
		int lytTM = (int) (screenWidth * 0.05f);
		// 放置举报原因选项的layout
		itemsLyt = (LinearLayout) mainLyt
				.findViewById(R.id.dialog_report_items_lyt);
		ViewGroup.MarginLayoutParams itemsLytParams = (ViewGroup.MarginLayoutParams) itemsLyt
				.getLayoutParams();
		itemsLytParams.width = lytW;
		itemsLytParams.topMargin = lytTM;
		itemsLyt.setLayoutParams(itemsLytParams);
		int itemsLytP = (int) (screenWidth * 0.02f);
		itemsLyt.setPadding(0, itemsLytP, 0, itemsLytP);
		// Must follow the assignment of itemsLyt, because addItem appends each row to it.
		addItems();
		// 放提交举报的layout
		submitLyt = (LinearLayout) mainLyt
				.findViewById(R.id.dialog_report_submit_lyt);
		ViewGroup.MarginLayoutParams submitLytParams = (ViewGroup.MarginLayoutParams) submitLyt
				.getLayoutParams();
		submitLytParams.width = lytW;
		submitLytParams.topMargin = lytTM;
		submitLyt.setLayoutParams(submitLytParams);

		LinearLayout reportDescTitleLyt = (LinearLayout) submitLyt
				.findViewById(R.id.dialog_report_reason_lyt);
		int txtLeftM = (int) (screenWidth * 0.055f);
		ViewGroup.MarginLayoutParams reportDescTitleLytParams = (ViewGroup.MarginLayoutParams) reportDescTitleLyt
				.getLayoutParams();
		reportDescTitleLytParams.setMargins(txtLeftM,
				(int) (screenWidth * 0.07f), 0, 0);
		reportDescTitleLyt.setLayoutParams(reportDescTitleLytParams);
		float reasonTxtSize = screenWidth * 0.031f;

		TextView reportReasonTitle1 = (TextView) reportDescTitleLyt
				.findViewById(R.id.dialog_report_reason_txt1);
		// 放提交举报的第二标题文字
		reportReasonTitle2 = (TextView) reportDescTitleLyt
				.findViewById(R.id.dialog_report_reason_txt2);
		reportReasonTitle2.setPadding((int) (screenWidth * 0.02f), 0, 0, 0);
		reportReasonTitle1.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				reasonTxtSize);
		reportReasonTitle2.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				reasonTxtSize);

		View line = submitLyt.findViewById(R.id.dialog_report_desc_line);
		ViewGroup.MarginLayoutParams lineParams = (ViewGroup.MarginLayoutParams) line
				.getLayoutParams();
		lineParams.height = (int) (screenWidth * 0.05f);
		lineParams.setMargins(txtLeftM, 0, txtLeftM, 0);
		line.setLayoutParams(lineParams);
		// INVISIBLE rather than GONE, so the line still reserves its 5% height as spacing.
		line.setVisibility(View.INVISIBLE);

		TextView reportDescTitle = (TextView) submitLyt
				.findViewById(R.id.dialog_report_desc_title);
		reportDescTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, reasonTxtSize);
		reportDescTitle.setPadding(txtLeftM, 0, 0, 0);

		// 放提交举报详情的放置文字框
		editDetailText = (EditText) submitLyt
				.findViewById(R.id.dialog_report_desc_edit);
		editDetailText.setTextSize(TypedValue.COMPLEX_UNIT_PX, reasonTxtSize);
		ViewGroup.MarginLayoutParams editTextParams = (ViewGroup.MarginLayoutParams) editDetailText
				.getLayoutParams();
		// Fixed description box height, e.g. 270 px at screenWidth 1080.
		editTextParams.height = (int) (screenWidth * 0.25f);
		editTextParams.setMargins(txtLeftM, (int) (screenWidth * 0.04f),
				txtLeftM, (int) (screenWidth * 0.08f));
		editDetailText.setLayoutParams(editTextParams);
		editDetailText.setLineSpacing(screenWidth * 0.013f, 1f);

		mDialog = new Dialog(mActivity, R.style.subview_dialog);
		mDialog.setContentView(mView);
		mDialog.setCanceledOnTouchOutside(true);
		mDialog.setCancelable(true);
		mDialog.setOnKeyListener(new MyDialogKeyListener());
		mDialog.setOnDismissListener(new MyDismissListener());
		// Window attributes are changed after show, once getWindow returns the shown window.
		mDialog.show();

		// The field is assigned here and read by hideSoftInput, so hiding the keyboard needs
		// showReportDialog to have run.
		window = mDialog.getWindow();
		android.view.WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = screenWidth;
		lp.height = WindowManager.LayoutParams.MATCH_PARENT;
		window.setAttributes(lp);

		// On Lollipop and later the status bar is transparent and content is laid out beneath it.
		// The title bar therefore grows by titleMarginTop and the inner title is pushed down by
		// the same amount, keeping the back and submit controls below the status bar.
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
				window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
				window.getDecorView()
						.setSystemUiVisibility(
								View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
										| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
										| View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
				window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
				window.setStatusBarColor(0);
				titleLytParams.height = (titleH + titleMarginTop);
				titleLyt.setLayoutParams(titleLytParams);
				ViewGroup.MarginLayoutParams innerTitleLytParams = (ViewGroup.MarginLayoutParams) innerTitleLyt
						.getLayoutParams();
				innerTitleLytParams.topMargin = titleMarginTop;
				innerTitleLyt.setLayoutParams(innerTitleLytParams);
			}
		} catch (Exception e) {
		}
		window.setWindowAnimations(R.style.dialogWindowAnim5);

		// The whole content view slides in from the right, using the shared ANIM_FACTOR
		// deceleration rather than this class's animFactor.
		Animation mAnimRightIn = AnimationUtils.loadAnimation(mActivity,
				R.anim.subview_right_in);
		mAnimRightIn.setInterpolator(new DecelerateInterpolator(
				ViewAnimUtil.ANIM_FACTOR));
		mAnimRightIn.setStartOffset(0);
		mView.startAnimation(mAnimRightIn);
		MyApplication.SHOW_DIALOG_FLAG_TIMER.schedule(new MyApplication.SetShowDialogFlagTimeTask(), 333);
	}

	/**
	 * The pos argument is the reason code later sent as rptype, so the order here must match the
	 * code list on reportType.
	 */
	private void addItems() {
		addItem("色情低俗", 0);
		addItem("政治敏感", 1);
		addItem("违法犯罪", 2);
		addItem("垃圾广告", 3);
		addItem("造谣传谣", 4);
		addItem("侮辱谩骂", 5);
		addItem("网络诈骗", 6);
		addItem("侵犯权益", 7);
	}

	/**
	 * Runs on the handler's thread. MSG_TOAST re-enables the submit button that onClick disabled
	 * and shows msg.obj as a String. Success dismisses first, which triggers MyDismissListener,
	 * and then shows the success toast.
	 */
	private void handleMy(Message msg) {
		try {
			switch (msg.what) {
			case MSG_TOAST:
				submit.setEnabled(true);
				MyToastUtil.showToast(mActivity, (String) msg.obj, screenWidth);
				break;
			case MSG_SUBMIT_SUCCESSFULLY:
				try {
					mDialog.dismiss();
					MyToastUtil
							.showToast(
									mActivity,
									mActivity
											.getString(R.string.submit_report_successfully),
									screenWidth);
				} catch (Exception e) {
				}
				break;
			}
		} catch (Exception e) {
		}
	}

	/**
	 * One instance is shared by the back button, body layout and submit text, and it dispatches on
	 * the clicked view's id.
	 */
	private class MyOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.dialog_report_main_lyt:
				hideSoftInput();
				break;
			case R.id.dialog_report_title_back:
				// While the detail page is visible, back steps back to the reason list instead of
				// closing the dialog.
				if (submitLyt.getVisibility() == View.VISIBLE) {
					showItemLyt();
				} else {
					mDialog.dismiss();
				}

				break;
			case R.id.dialog_report_title_submit:
				// The button is disabled only when a request really starts, so it stays disabled
				// until a MSG_TOAST re-enables it or success dismisses the dialog.
				if (MyNetWorkUtil.isNetworkAvailable(mActivity)) {
					submit.setEnabled(false);
					new Thread(new SubmitRunnable()).start();
				} else {
					MyToastUtil.showToast(mActivity,
							mActivity.getString(R.string.network_unusable),
							screenWidth);
				}
				break;
			}
		}
	}

	/**
	 * Binds each row's displayed reason text to its numeric code.
	 */
	private class ReportItemListener implements View.OnClickListener {

		private int pos;
		private String reason;

		ReportItemListener(String reason, int pos) {
			this.pos = pos;
			this.reason = reason;
		}

		@Override
		public void onClick(View v) {
			// reportType is written here on the main thread and read later by SubmitRunnable on
			// its own thread, so the last reason picked before submitting is the one sent.
			reportType = pos;
			reportReasonTitle2.setText(reason);
			showSubmitLyt();
		}
	}

	/**
	 * Each row is a transparent full-size Button with a right-aligned arrow inside a
	 * RelativeLayout whose height is 0.135 × screenWidth, e.g. 145 px at 1080.
	 */
	private void addItem(String reason, int pos) {
		RelativeLayout itemLyt = new RelativeLayout(mActivity);
		LinearLayout.LayoutParams itemLytParam = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				(int) (screenWidth * 0.135f));
		itemLyt.setLayoutParams(itemLytParam);

		Button button = new Button(mActivity);
		RelativeLayout.LayoutParams buttonParam = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		button.setLayoutParams(buttonParam);
		button.setBackgroundColor(Color.TRANSPARENT);
		button.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth * 0.031f);
		button.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		button.setTextColor(0xff484848);
		button.setPadding((int) (screenWidth * 0.06f), 0, 0, 0);
		button.setText(reason);
		itemLyt.addView(button);

		int arrowImgH = (int) (screenWidth * 0.029f);
		// Keeps the arrow's 74:127 aspect ratio: at 1080 the height is 31 px and the width is 18
		// px (31 × 74 / 127 ≈ 18.06).
		int arrowImgW = (int) (arrowImgH * 74f / 127f);
		ImageView arrowImg = new ImageView(mActivity);
		RelativeLayout.LayoutParams arrowImgParam = new RelativeLayout.LayoutParams(
				arrowImgW, arrowImgH);
		arrowImgParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,
				RelativeLayout.TRUE);
		arrowImgParam.addRule(RelativeLayout.CENTER_VERTICAL,
				RelativeLayout.TRUE);
		arrowImgParam.rightMargin = (int) (screenWidth * 0.046f);
		arrowImg.setLayoutParams(arrowImgParam);
		arrowImg.setImageResource(R.drawable.cmnty_myinfo_right_arrow);
		itemLyt.addView(arrowImg);

		button.setOnClickListener(new ReportItemListener(reason, pos));
		itemsLyt.addView(itemLyt);

	}

	/**
	 * Acts only on the ACTION_UP of the back key and consumes it, so the dialog's own back
	 * handling does not also cancel it. Other keys return false and keep their default behavior.
	 */
	private class MyDialogKeyListener implements DialogInterface.OnKeyListener {
		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			boolean r = false;
			if (keyCode == KeyEvent.KEYCODE_BACK
					&& event.getAction() == KeyEvent.ACTION_UP) {
				if (submitLyt.getVisibility() == View.VISIBLE) {
					showItemLyt();
				} else {
					dialog.dismiss();
				}
				r = true;
			}
			return r;
		}
	}

	/**
	 * Reverses showSubmitLyt: the list slides in from the left edge (-screenWidth to 0), the
	 * detail page slides out to the right, and submit fades out over 258 ms. Visibility is set
	 * before the animations, so the views rest in their final state once the animations end.
	 */
	private void showItemLyt() {
		try {
			itemsLyt.setVisibility(View.VISIBLE);
			submitLyt.setVisibility(View.INVISIBLE);
			TranslateAnimation aTransLyt = new TranslateAnimation(-screenWidth,
					0, 0, 0);
			aTransLyt.setInterpolator(new DecelerateInterpolator(animFactor));
			aTransLyt.setDuration(duration);
			itemsLyt.setAnimation(aTransLyt);

			TranslateAnimation aTransLyt2 = new TranslateAnimation(0,
					screenWidth, 0, 0);
			aTransLyt2.setInterpolator(new DecelerateInterpolator(animFactor));
			aTransLyt2.setDuration(duration);
			submitLyt.setAnimation(aTransLyt2);

			submit.setVisibility(View.INVISIBLE);
			AlphaAnimation animFadeOut = new AlphaAnimation(1, 0);
			animFadeOut.setDuration(258);
			submit.startAnimation(animFadeOut);

			hideSoftInput();
		} catch (Exception e) {
		}
	}

	/**
	 * Uses the dialog window's token rather than the activity's, because the EditText focus lives
	 * in the dialog window.
	 */
	private void hideSoftInput() {
		InputMethodManager imm = (InputMethodManager) mActivity
				.getApplicationContext().getSystemService(
						Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(window.getDecorView().getWindowToken(), 0);
	}

	/**
	 * The list slides out to the left while the detail page enters from the right. editDetailText
	 * is not cleared, so text typed earlier remains after picking another reason. Callers set
	 * reportReasonTitle2 before calling this method.
	 */
	private void showSubmitLyt() {
		itemsLyt.setVisibility(View.INVISIBLE);
		submitLyt.setVisibility(View.VISIBLE);
		TranslateAnimation aTransLyt = new TranslateAnimation(0, -screenWidth,
				0, 0);
		aTransLyt.setInterpolator(new DecelerateInterpolator(animFactor));
		aTransLyt.setDuration(duration);
		itemsLyt.setAnimation(aTransLyt);

		TranslateAnimation aTransLyt2 = new TranslateAnimation(screenWidth, 0,
				0, 0);
		aTransLyt2.setInterpolator(new DecelerateInterpolator(animFactor));
		aTransLyt2.setDuration(duration);
		submitLyt.setAnimation(aTransLyt2);

		submit.setVisibility(View.VISIBLE);
		AlphaAnimation animFadeOut = new AlphaAnimation(0, 1);
		animFadeOut.setDuration(258);
		submit.startAnimation(animFadeOut);
	}

	/**
	 * Runs on a new thread per submit tap; every path ends by posting exactly one message to
	 * myHandler.
	 */
	private class SubmitRunnable implements Runnable {
		@Override
		public void run() {
			try {
				String reportDetail = editDetailText.getText().toString()
						.trim();
				// phone and security are inserted as they are, id and desc are UTF-8 URL-encoded,
				// and obtype and rptype are integers. For example, reporting an image for reason 3
				// ends with obtype=0&rptype=3.
				String strUrl = "https://memory.example/memory/report?phone=" + mUserPhone
						+ "&security="
						+ MyAppSecurityUtil.createSecurityKey(mUserPhone)
						+ "&id=" + URLEncoder.encode(invitationId, "UTF-8")
						+ "&desc=" + URLEncoder.encode(reportDetail, "UTF-8")
						+ "&obtype=" + objectType + "&rptype=" + reportType;
				String result = GetDataFromServer.getAesStringFromServer(strUrl);
				// If invitationId is null, the response is not JSON, or the "report" object is
				// missing, an exception ends the run. The failure toast is posted in that case,
				// and the dialog stays open.
				JSONObject jsonObject = new JSONObject(result);
				// The status is nested inside a "report" object of the reply.
				jsonObject = (JSONObject) jsonObject.get("report");
				String status = jsonObject.getString("status");
				// Only the status string "5500" counts as success; any other status posts the same
				// failure toast as the exception path.
				if ("5500".equals(status)) {
					myHandler.sendEmptyMessage(MSG_SUBMIT_SUCCESSFULLY);
				} else {
					Message msg = new Message();
					msg.what = MSG_TOAST;
					msg.obj = mActivity.getString(R.string.submit_report_failed);
					myHandler.sendMessage(msg);
				}
			} catch (Exception e) {
				myHandler.obtainMessage(MSG_TOAST,
						mActivity.getString(R.string.submit_report_failed)).sendToTarget();
			}
		}

	}

	/**
	 * Can be set at any time before the dialog is dismissed, because MyDismissListener reads the
	 * field only when dismissal happens.
	 */
	public void setDismissListener(
			AboutAppDialog.MySubViewDialogDismissListener mDismissListener) {
		this.mDismissListener = mDismissListener;
	}

	/**
	 * Runs on every dismissal path: outside touch, back key, back button and successful submit. It
	 * notifies the external listener first and then passes innerTitleLyt to
	 * ViewAnimUtil.mainHideTitleIcon.
	 */
	private class MyDismissListener implements DialogInterface.OnDismissListener {
		@Override
		public void onDismiss(DialogInterface dialog) {
			if (mDismissListener != null) {
				mDismissListener.onDismiss();
			}
			ViewAnimUtil.mainHideTitleIcon(innerTitleLyt);
		}
	}

	/**
	 * Static with a WeakReference, so messages still queued after a submit do not keep the dialog
	 * object reachable; if it has been collected, the message is dropped.
	 */
	private static class MyHandler extends Handler {
		private WeakReference<ReportDialog> reference;

		MyHandler(ReportDialog mReportDialog) {
			reference = new WeakReference<>(mReportDialog);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			try {
				ReportDialog mReportDialog = reference.get();
				if (mReportDialog != null) {
					mReportDialog.handleMy(msg);
				}
			} catch (Exception e) {
			}
		}
	}
}
