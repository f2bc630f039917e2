/*
 * Fetches the user's study statistics from a server on a background thread and shows them in a
 * bottom-anchored dialog whose views are all built in code. Calling showDialog() with no arguments
 * starts a thread that runs getMyStudySituation, which requests and parses the server reply. When
 * the reply's status is "4400", it posts the "eventList" object to MyHandler. MyHandler is bound
 * to the looper of the thread that constructed this object and passes the message to handleMy,
 * which calls showDialog(JSONObject) to build and show the views. Every size is a fraction of
 * screenWidth, which is copied from the activity in the constructor.
 */
package com.community.appointment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.community.other.GetDataFromServer;
import com.my.other.MyAppSecurityUtil;
import com.my.other.MyVwTouchListener;
import com.melvitro.memory.CommunityActivity;
import com.melvitro.memory.R;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class StudyDetailedDataDialog {
	// activity
	private CommunityActivity mActivity;
	/**
	 * Carries the parsed server result from the worker thread back to the looper thread that
	 * created this object, so view creation happens there.
	 */
	private MyHandler myHandler;
	// my phone
	private String myPhone;
	// screen info
	private int screenWidth;
	private int titleMarginTop;
	private int titleH;
	/**
	 * On API 21 and above, where the dialog window draws behind a translucent navigation bar, this
	 * height is added to the container's bottom margin.
	 */
	private int navigationBarH;
	// Msg
	private final int MSG_SHOW_STUDY_SITUATION = 1;
	// dialog
	private Dialog mDialog;

	/**
	 * Copies the screen metrics and phone number once, so later changes in the activity are not
	 * seen here. The handler is created here with the no-argument Handler constructor, so the
	 * constructing thread must have a Looper; without one, Handler throws.
	 */
	public StudyDetailedDataDialog(CommunityActivity activity) {
		mActivity = activity;
		screenWidth = mActivity.screenWidth;
		titleMarginTop = mActivity.titleMarginTop;
		titleH = mActivity.titleH;
		navigationBarH = mActivity.navigationBarH;
		myPhone = mActivity.mUserPhone;
		myHandler = new MyHandler(this);
	}

	// 获取自己自习情况
	private static class GetMyStudySituationRunnable implements Runnable {
		/**
		 * A weak reference, so the worker thread does not by itself keep the dialog object
		 * reachable.
		 */
		private WeakReference<StudyDetailedDataDialog> reference;

		public GetMyStudySituationRunnable(StudyDetailedDataDialog studyDialog) {
			reference = new WeakReference<StudyDetailedDataDialog>(studyDialog);
		}

		@Override
		public void run() {
			// Runs the blocking network request on this worker thread instead of the caller's
			// thread.
			reference.get().getMyStudySituation();

		}
	}

	/**
	 * Each call starts a new thread. On success, each call builds a new Dialog and assigns it to
	 * mDialog, replacing any earlier reference.
	 */
	public void showDialog() {
		(new Thread(new GetMyStudySituationRunnable(this))).start();
	}
	//对话框
	public boolean isShowing() {
		// Returns false until a fetch has succeeded far enough for showDialog(JSONObject) to
		// assign mDialog.
		if (mDialog == null)
			return false;
		return mDialog.isShowing();
	}

	/**
	 * Builds the full view tree from the server object. It reads the int keys heartBeatCount,
	 * leftTimes, eventCount and needMinutes, and reads studyDaysCount only when present. If a
	 * required key is missing, getInt throws and the outer catch swallows it, so the dialog is
	 * never shown. By then mDialog may already be assigned and the navigation bar colour already
	 * changed.
	 */
	public void showDialog(JSONObject situationJson) {
		try {
			// set navigation bar color
			mActivity.setNavigationBarColor(0xfff5f5f5);
			View mView = LayoutInflater.from(mActivity).inflate(
					R.layout.dialog_show_options, null, true);
			mView.setClickable(true);

			// The container's vertical margins scale with width. For example, a screenWidth of
			// 1080 gives containerMT 108 and containerMB 145 (145.8 truncated). The bottom margin
			// is recomputed below on newer APIs.
			int containerMT = (int) (screenWidth * 0.1f);
			int containerMB = (int) (screenWidth * 0.135f);
			LinearLayout container = (LinearLayout) mView
					.findViewById(R.id.dialog_show_options_container);
			MarginLayoutParams containerParams = (MarginLayoutParams) container
					.getLayoutParams();
			containerParams.setMargins(0, containerMT, 0, containerMB);
			container.setLayoutParams(containerParams);
			container.setClickable(true);

			// The dialog is created before the views are filled because the touch listener below
			// needs the dialog instance. It is attached to the root and the container further
			// down.
			mDialog = new Dialog(mActivity, R.style.bottom_dialog);
			MyVwTouchListener myVwTouchListener = new MyVwTouchListener(
					mDialog, screenWidth);

			// text
			float titleTxtSize = 0.032f * screenWidth;
			// Every layout size is derived from screenWidth. At 1080 px, btnLytW is 864, iconL is
			// 59, rightMR is 64 and numTxtSize is 48.6. All text sizes are applied as raw pixels
			// with COMPLEX_UNIT_PX.
			int btnW = (int) (screenWidth * 0.88f);
			int innerGapSmall = (int) (screenWidth * 0.042f);
			int innerGapMedium = (int) (screenWidth * 0.066f);
			int outerGapLarge = (int) (screenWidth * 0.09f);
			int color = 0xff888888;
			float btnTxtSize = screenWidth * 0.032f;
			int btnLytW = (int) (screenWidth * 0.8f);
			int btnLytMH1 = (int) (screenWidth * 0.088f);
			int btnLytMH2 = (int) (screenWidth * 0.04f);
			int spaceXL = (int) (screenWidth * 0.07f);
			int txtPL = (int) (screenWidth * 0.02f);
			int txtGap = (int) (screenWidth * 0.008f);
			int iconL = (int) (screenWidth * 0.055f);
			int rightMR = (int) (screenWidth * 0.06f);
			float iconAlpha = 0.5f;
			int iconML = (int) (screenWidth * 0.06f);
			int numColor = 0xff555555;
			float numTxtSize = screenWidth * 0.045f;
			// title
			{
				// Adds a centred hint line at the top of the container, above the statistics
				// panels.
				TextView textView = new TextView(mActivity);
				LinearLayout.LayoutParams textViewParams = new LinearLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				textViewParams.gravity = Gravity.CENTER_HORIZONTAL;
				textViewParams.topMargin = (int) (screenWidth * 0.05f);
				textViewParams.bottomMargin = (int) (screenWidth * 0.03f);
				textView.setLayoutParams(textViewParams);
				textView.setTextColor(0xff887755);
				textView.setPadding(0, 0, 0, 0);
				textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, btnTxtSize);
				textView.setText("每自习60分钟可增加1次发起自习场次");
				container.addView(textView);
			}
			// situation
			{
				{
					// The first rounded panel holds the study-duration row and, if the server
					// sends it, the study-days row.
					LinearLayout subContainer;
					subContainer = new LinearLayout(mActivity);
					subContainer.setOrientation(LinearLayout.VERTICAL);
					container.addView(subContainer);
					subContainer
							.setBackgroundResource(R.drawable.ellipse_activity_dialog_inner_bg);
					LinearLayout.LayoutParams subContainerParams = new LinearLayout.LayoutParams(
							LayoutParams.WRAP_CONTENT,
							LayoutParams.WRAP_CONTENT);
					subContainerParams.gravity = Gravity.CENTER_HORIZONTAL;
					subContainerParams.topMargin = (int) (screenWidth * 0.05f);
					subContainer.setLayoutParams(subContainerParams);
					// 自习时长
					{
						// Each row is a RelativeLayout btnLytW wide. A label group is pinned left
						// and a value group is pinned right, both vertically centred. This first
						// row gets the larger margin btnLytMH1 on top and the smaller btnLytMH2
						// below; the second row reverses them, so the panel's outer edges get the
						// wider spacing.
						RelativeLayout btnLyt = new RelativeLayout(mActivity);
						LinearLayout.LayoutParams btnLytParams = new LinearLayout.LayoutParams(
								btnLytW, LayoutParams.WRAP_CONTENT);
						btnLytParams
								.setMargins(0, btnLytMH1, 0, btnLytMH2);
						btnLyt.setLayoutParams(btnLytParams);
						subContainer.addView(btnLyt);
						// inner
						{
							// This is the label group: a semi-transparent icon followed by the
							// label text, offset from the left by iconML.
							LinearLayout innerLyt = new LinearLayout(mActivity);
							RelativeLayout.LayoutParams innerLytParams = new RelativeLayout.LayoutParams(
									LayoutParams.WRAP_CONTENT,
									LayoutParams.WRAP_CONTENT);
							innerLytParams.addRule(RelativeLayout.CENTER_VERTICAL,
									RelativeLayout.TRUE);
							innerLyt.setLayoutParams(innerLytParams);
							innerLyt.setOrientation(LinearLayout.HORIZONTAL);
							btnLyt.addView(innerLyt);
							{
								ImageView icon = new ImageView(mActivity);
								icon.setScaleType(ScaleType.CENTER_INSIDE);
								icon.setImageResource(R.drawable.situation1);
								LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(
										iconL, iconL);
								iconParams.gravity = Gravity.CENTER_VERTICAL;
								iconParams.leftMargin = iconML;
								icon.setLayoutParams(iconParams);
								icon.setAlpha(iconAlpha);
								innerLyt.addView(icon);
							}
							{
								TextView textView = new TextView(mActivity);
								LinearLayout.LayoutParams textViewParams = new LinearLayout.LayoutParams(
										LayoutParams.WRAP_CONTENT,
										LayoutParams.WRAP_CONTENT);
								textViewParams.gravity = Gravity.CENTER_VERTICAL;
								textView.setLayoutParams(textViewParams);
								textView.setTextColor(color);
								textView.setPadding(txtPL, 0, 0, 0);
								textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
										btnTxtSize);
								textView.setText("自习时长");
								innerLyt.addView(textView);
							}
						}
						// inner
						int studyMin = situationJson.getInt("heartBeatCount")
								* 5 / 60;
						{
							LinearLayout innerLyt = new LinearLayout(mActivity);
							RelativeLayout.LayoutParams innerLytParams = new RelativeLayout.LayoutParams(
									LayoutParams.WRAP_CONTENT,
									LayoutParams.WRAP_CONTENT);
							innerLytParams.addRule(RelativeLayout.CENTER_VERTICAL,
									RelativeLayout.TRUE);
							// ALIGN_PARENT_RIGHT plus the rightMR margin places the number and its
							// unit against the row's right edge, opposite the label.
							innerLytParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,
									RelativeLayout.TRUE);
							innerLytParams.setMargins(0, 0, rightMR, 0);
							innerLyt.setLayoutParams(innerLytParams);
							innerLyt.setOrientation(LinearLayout.HORIZONTAL);
							btnLyt.addView(innerLyt);
							{
								TextView textView = new TextView(mActivity);
								LinearLayout.LayoutParams textViewParams = new LinearLayout.LayoutParams(
										LayoutParams.WRAP_CONTENT,
										LayoutParams.WRAP_CONTENT);
								textViewParams.gravity = Gravity.CENTER_VERTICAL;
								textView.setLayoutParams(textViewParams);
								textView.setTextColor(numColor);
								textView.setPadding(0, 0, 0, 0);
								textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
										numTxtSize);
								// The number is bold and uses the larger numTxtSize; the unit text
								// after it uses the regular size, with a small gap of txtGap.
								textView.setText(String.valueOf(studyMin));
								textView.setTypeface(Typeface
										.defaultFromStyle(Typeface.BOLD));
								innerLyt.addView(textView);
							}
							{
								TextView textView = new TextView(mActivity);
								LinearLayout.LayoutParams textViewParams = new LinearLayout.LayoutParams(
										LayoutParams.WRAP_CONTENT,
										LayoutParams.WRAP_CONTENT);
								textViewParams.gravity = Gravity.CENTER_VERTICAL;
								textView.setLayoutParams(textViewParams);
								textView.setTextColor(color);
								textView.setPadding(txtGap, 0, 0, 0);
								textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
										btnTxtSize);
								textView.setText("分钟");
								innerLyt.addView(textView);
							}
						}
					}
					// 自习天数
					if(situationJson.has("studyDaysCount"))
					{
						// This row is added only when studyDaysCount exists. Without it, the first
						// panel has one row, and that row keeps only the small btnLytMH2 bottom
						// margin.
						RelativeLayout btnLyt1 = new RelativeLayout(mActivity);
						LinearLayout.LayoutParams btnLytParams1 = new LinearLayout.LayoutParams(
								btnLytW, LayoutParams.WRAP_CONTENT);
						btnLytParams1.setMargins(0, btnLytMH2, 0, btnLytMH1);
						btnLyt1.setLayoutParams(btnLytParams1);
						subContainer.addView(btnLyt1);
						// inner
						{
							LinearLayout innerLyt = new LinearLayout(mActivity);
							RelativeLayout.LayoutParams innerLytParams = new RelativeLayout.LayoutParams(
									LayoutParams.WRAP_CONTENT,
									LayoutParams.WRAP_CONTENT);
							innerLytParams.addRule(RelativeLayout.CENTER_VERTICAL,
									RelativeLayout.TRUE);
							innerLyt.setLayoutParams(innerLytParams);
							innerLyt.setOrientation(LinearLayout.HORIZONTAL);
							btnLyt1.addView(innerLyt);
							{
								ImageView icon = new ImageView(mActivity);
								icon.setScaleType(ScaleType.CENTER_INSIDE);
								icon.setImageResource(R.drawable.situation5);
								LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(
										iconL, iconL);
								iconParams.gravity = Gravity.CENTER_VERTICAL;
								iconParams.leftMargin = iconML;
								icon.setLayoutParams(iconParams);
								icon.setAlpha(iconAlpha);
								innerLyt.addView(icon);
							}
							{
								TextView textView = new TextView(mActivity);
								LinearLayout.LayoutParams textViewParams = new LinearLayout.LayoutParams(
										LayoutParams.WRAP_CONTENT,
										LayoutParams.WRAP_CONTENT);
								textViewParams.gravity = Gravity.CENTER_VERTICAL;
								textView.setLayoutParams(textViewParams);
								textView.setTextColor(color);
								textView.setPadding(txtPL, 0, 0, 0);
								textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
										btnTxtSize);
								textView.setText("自习天数");
								innerLyt.addView(textView);
							}
						}
						// inner
						{
							LinearLayout innerLyt = new LinearLayout(mActivity);
							RelativeLayout.LayoutParams innerLytParams = new RelativeLayout.LayoutParams(
									LayoutParams.WRAP_CONTENT,
									LayoutParams.WRAP_CONTENT);
							innerLytParams.addRule(RelativeLayout.CENTER_VERTICAL,
									RelativeLayout.TRUE);
							innerLytParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,
									RelativeLayout.TRUE);
							innerLytParams.setMargins(0, 0, rightMR, 0);
							innerLyt.setLayoutParams(innerLytParams);
							innerLyt.setOrientation(LinearLayout.HORIZONTAL);
							btnLyt1.addView(innerLyt);
							{
								TextView textView = new TextView(mActivity);
								LinearLayout.LayoutParams textViewParams = new LinearLayout.LayoutParams(
										LayoutParams.WRAP_CONTENT,
										LayoutParams.WRAP_CONTENT);
								textViewParams.gravity = Gravity.CENTER_VERTICAL;
								textView.setLayoutParams(textViewParams);
								textView.setTextColor(numColor);
								textView.setPadding(0, 0, 0, 0);
								textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
										numTxtSize);
								textView.setText(String.valueOf(situationJson.getInt("studyDaysCount")));
								textView.setTypeface(Typeface
										.defaultFromStyle(Typeface.BOLD));
								innerLyt.addView(textView);
							}
							{
								TextView textView = new TextView(mActivity);
								LinearLayout.LayoutParams textViewParams = new LinearLayout.LayoutParams(
										LayoutParams.WRAP_CONTENT,
										LayoutParams.WRAP_CONTENT);
								textViewParams.gravity = Gravity.CENTER_VERTICAL;
								textView.setLayoutParams(textViewParams);
								textView.setTextColor(color);
								textView.setPadding(txtGap, 0, 0, 0);
								textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
										btnTxtSize);
								textView.setText("天");
								innerLyt.addView(textView);
							}
						}
					}
				}
				// leftTimes is read before the second panel is built because it decides both the
				// icon and the number shown. If the key is missing, the exception leaves only the
				// title and first panel attached, and the dialog is never shown.
				int leftCount = situationJson.getInt("leftTimes");
				{
					LinearLayout subContainer;
					subContainer = new LinearLayout(mActivity);
					subContainer.setOrientation(LinearLayout.VERTICAL);
					container.addView(subContainer);
					subContainer
							.setBackgroundResource(R.drawable.ellipse_activity_dialog_inner_bg);
					LinearLayout.LayoutParams subContainerParams = new LinearLayout.LayoutParams(
							LayoutParams.WRAP_CONTENT,
							LayoutParams.WRAP_CONTENT);
					subContainerParams.gravity = Gravity.CENTER_HORIZONTAL;
					subContainerParams.topMargin = (int) (screenWidth * 0.05f);
					subContainer.setLayoutParams(subContainerParams);
					// 自习场次
					{
						// The row layout mirrors the duration row: btnLytMH1 above and btnLytMH2
						// below, since this is the first row of the second panel.
						RelativeLayout btnLyt = new RelativeLayout(mActivity);
						LinearLayout.LayoutParams btnLytParams = new LinearLayout.LayoutParams(
								btnLytW, LayoutParams.WRAP_CONTENT);
						btnLytParams
								.setMargins(0, btnLytMH1, 0, btnLytMH2);
						btnLyt.setLayoutParams(btnLytParams);
						subContainer.addView(btnLyt);
						// inner
						{
							LinearLayout innerLyt = new LinearLayout(mActivity);
							RelativeLayout.LayoutParams innerLytParams = new RelativeLayout.LayoutParams(
									LayoutParams.WRAP_CONTENT,
									LayoutParams.WRAP_CONTENT);
							innerLytParams.addRule(RelativeLayout.CENTER_VERTICAL,
									RelativeLayout.TRUE);
							innerLyt.setLayoutParams(innerLytParams);
							innerLyt.setOrientation(LinearLayout.HORIZONTAL);
							btnLyt.addView(innerLyt);
							{
								ImageView icon = new ImageView(mActivity);
								icon.setScaleType(ScaleType.CENTER_INSIDE);
								icon.setImageResource(R.drawable.situation2);
								LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(
										iconL, iconL);
								iconParams.gravity = Gravity.CENTER_VERTICAL;
								iconParams.leftMargin = iconML;
								icon.setLayoutParams(iconParams);
								icon.setAlpha(iconAlpha);
								innerLyt.addView(icon);
							}
							{
								TextView textView = new TextView(mActivity);
								LinearLayout.LayoutParams textViewParams = new LinearLayout.LayoutParams(
										LayoutParams.WRAP_CONTENT,
										LayoutParams.WRAP_CONTENT);
								textViewParams.gravity = Gravity.CENTER_VERTICAL;
								textView.setLayoutParams(textViewParams);
								textView.setTextColor(color);
								textView.setPadding(txtPL, 0, 0, 0);
								textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
										btnTxtSize);
								textView.setText("已发起自习数");
								innerLyt.addView(textView);
							}
						}
						// inner
						{
							LinearLayout innerLyt = new LinearLayout(mActivity);
							RelativeLayout.LayoutParams innerLytParams = new RelativeLayout.LayoutParams(
									LayoutParams.WRAP_CONTENT,
									LayoutParams.WRAP_CONTENT);
							innerLytParams.addRule(RelativeLayout.CENTER_VERTICAL,
									RelativeLayout.TRUE);
							innerLytParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,
									RelativeLayout.TRUE);
							innerLytParams.setMargins(0, 0, rightMR, 0);
							innerLyt.setLayoutParams(innerLytParams);
							innerLyt.setOrientation(LinearLayout.HORIZONTAL);
							btnLyt.addView(innerLyt);
							{
								TextView textView = new TextView(mActivity);
								LinearLayout.LayoutParams textViewParams = new LinearLayout.LayoutParams(
										LayoutParams.WRAP_CONTENT,
										LayoutParams.WRAP_CONTENT);
								textViewParams.gravity = Gravity.CENTER_VERTICAL;
								textView.setLayoutParams(textViewParams);
								textView.setTextColor(numColor);
								textView.setPadding(0, 0, 0, 0);
								textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
										numTxtSize);
								// The count of sessions already started comes straight from
								// eventCount, with no conversion.
								textView.setText(String.valueOf(situationJson.getInt("eventCount")));
								textView.setTypeface(Typeface
										.defaultFromStyle(Typeface.BOLD));
								innerLyt.addView(textView);
							}
							{
								TextView textView = new TextView(mActivity);
								LinearLayout.LayoutParams textViewParams = new LinearLayout.LayoutParams(
										LayoutParams.WRAP_CONTENT,
										LayoutParams.WRAP_CONTENT);
								textViewParams.gravity = Gravity.CENTER_VERTICAL;
								textView.setLayoutParams(textViewParams);
								textView.setTextColor(color);
								textView.setPadding(txtGap, 0, 0, 0);
								textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
										btnTxtSize);
								textView.setText("场次");
								innerLyt.addView(textView);
							}
						}
					}
					// 可发起自习数
					{
						// The last row of the second panel uses the reversed margins so the
						// panel's bottom edge gets the wider btnLytMH1 spacing.
						RelativeLayout btnLyt2 = new RelativeLayout(mActivity);
						LinearLayout.LayoutParams btnLytParams2 = new LinearLayout.LayoutParams(
								btnLytW, LayoutParams.WRAP_CONTENT);
						btnLytParams2.setMargins(0, btnLytMH2, 0, btnLytMH1);
						btnLyt2.setLayoutParams(btnLytParams2);
						subContainer.addView(btnLyt2);
						// Extra padding for this icon only, so its drawable renders slightly
						// smaller inside the same iconL box. For example, a width of 1080 gives 3
						// px on each side.
						int iconPadding = (int) (screenWidth*0.003f);
						// inner
						{
							LinearLayout innerLyt = new LinearLayout(mActivity);
							RelativeLayout.LayoutParams innerLytParams = new RelativeLayout.LayoutParams(
									LayoutParams.WRAP_CONTENT,
									LayoutParams.WRAP_CONTENT);
							innerLytParams.addRule(RelativeLayout.CENTER_VERTICAL,
									RelativeLayout.TRUE);
							innerLyt.setLayoutParams(innerLytParams);
							innerLyt.setOrientation(LinearLayout.HORIZONTAL);
							btnLyt2.addView(innerLyt);
							{
								ImageView icon = new ImageView(mActivity);
								icon.setScaleType(ScaleType.CENTER_INSIDE);
								// Chooses situation3 when at least one start remains, and
								// situation4 when leftCount is zero or negative.
								if (leftCount > 0) {
									icon.setImageResource(R.drawable.situation3);
								} else {
									icon.setImageResource(R.drawable.situation4);
								}
								LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(
										iconL, iconL);
								iconParams.gravity = Gravity.CENTER_VERTICAL;
								iconParams.leftMargin = iconML;
								icon.setLayoutParams(iconParams);
								icon.setAlpha(iconAlpha);
								innerLyt.addView(icon);
								// Padding set after addView still takes effect because setPadding
								// requests a new layout.
								icon.setPadding(iconPadding, iconPadding, iconPadding, iconPadding);
							}
							{
								TextView textView = new TextView(mActivity);
								LinearLayout.LayoutParams textViewParams = new LinearLayout.LayoutParams(
										LayoutParams.WRAP_CONTENT,
										LayoutParams.WRAP_CONTENT);
								textViewParams.gravity = Gravity.CENTER_VERTICAL;
								textView.setLayoutParams(textViewParams);
								textView.setTextColor(color);
								textView.setPadding(txtPL, 0, 0, 0);
								textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
										btnTxtSize);
								textView.setText("可发起自习数");
								innerLyt.addView(textView);
							}
						}
						// inner
						{
							LinearLayout innerLyt = new LinearLayout(mActivity);
							RelativeLayout.LayoutParams innerLytParams = new RelativeLayout.LayoutParams(
									LayoutParams.WRAP_CONTENT,
									LayoutParams.WRAP_CONTENT);
							innerLytParams.addRule(RelativeLayout.CENTER_VERTICAL,
									RelativeLayout.TRUE);
							innerLytParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,
									RelativeLayout.TRUE);
							innerLytParams.setMargins(0, 0, rightMR, 0);
							innerLyt.setLayoutParams(innerLytParams);
							innerLyt.setOrientation(LinearLayout.HORIZONTAL);
							btnLyt2.addView(innerLyt);
							{
								TextView textView = new TextView(mActivity);
								LinearLayout.LayoutParams textViewParams = new LinearLayout.LayoutParams(
										LayoutParams.WRAP_CONTENT,
										LayoutParams.WRAP_CONTENT);
								textViewParams.gravity = Gravity.CENTER_VERTICAL;
								textView.setLayoutParams(textViewParams);
								textView.setTextColor(numColor);
								textView.setPadding(0, 0, 0, 0);
								textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
										numTxtSize);
								textView.setText(String.valueOf(leftCount));
								textView.setTypeface(Typeface
										.defaultFromStyle(Typeface.BOLD));
								innerLyt.addView(textView);
							}
							{
								TextView textView = new TextView(mActivity);
								LinearLayout.LayoutParams textViewParams = new LinearLayout.LayoutParams(
										LayoutParams.WRAP_CONTENT,
										LayoutParams.WRAP_CONTENT);
								textViewParams.gravity = Gravity.CENTER_VERTICAL;
								textView.setLayoutParams(textViewParams);
								textView.setTextColor(color);
								textView.setPadding(txtGap, 0, 0, 0);
								textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
										btnTxtSize);
								textView.setText("场次");
								innerLyt.addView(textView);
							}
						}
					}
				}
				// go on
				{
					// The server supplies the remaining minutes directly; the value is placed into
					// the hint sentence without checking.
					int needMinutes = situationJson.getInt("needMinutes");
					TextView textView = new TextView(mActivity);
					LinearLayout.LayoutParams textViewParams = new LinearLayout.LayoutParams(
							LayoutParams.WRAP_CONTENT,
							LayoutParams.WRAP_CONTENT);
					textViewParams.topMargin = (int) (screenWidth * 0.08f);
					textViewParams.bottomMargin = (int) (screenWidth * 0.08f);
					textViewParams.gravity = Gravity.CENTER_HORIZONTAL;
					textView.setLayoutParams(textViewParams);
					textView.setTextColor(0xffaaaaaa);
					textView.setPadding(0, 0, 0, 0);
					textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, btnTxtSize);
					textView.setText("继续自习" + needMinutes + "分钟可增加1次发起场次");
					container.addView(textView);
				}
				// empty bottom container
				{
					// Adds a child-less panel btnW wide with the same rounded background below the
					// hint, so only its background shows.
					LinearLayout subContainer;
					subContainer = new LinearLayout(mActivity);
					subContainer.setOrientation(LinearLayout.VERTICAL);
					container.addView(subContainer);
					LinearLayout.LayoutParams subContainerParams = new LinearLayout.LayoutParams(
							btnW, LayoutParams.WRAP_CONTENT);
					subContainerParams.gravity = Gravity.CENTER_HORIZONTAL;
					subContainerParams.topMargin = (int) (screenWidth * 0.05f);
					subContainer.setLayoutParams(subContainerParams);
					subContainer
							.setBackgroundResource(R.drawable.ellipse_activity_dialog_inner_bg);
				}
			}
			int btnH = (int) (screenWidth * 0.085f);
			int btnIconL = (int) (screenWidth * 0.052f);
			int btnMT = (int) (screenWidth * 0.08f);
			int btnTxtGap = (int) (screenWidth * 0.028f);
			int btnMB = (int) (screenWidth * 0.05f);
			// The same listener is attached to the root view and the container. Both were made
			// clickable above, so touches on either are delivered to it.
			mView.setOnTouchListener(myVwTouchListener);
			container.setOnTouchListener(myVwTouchListener);

			// The content view must be set before show(), while the window attributes are changed
			// only after show().
			mDialog.setContentView(mView);

			// A local class so it can reach mActivity. It restores the darker navigation bar
			// colour on every dismissal, whether by an outside touch, the back key or a direct
			// dismiss call.
			class MyDismiss implements DialogInterface.OnDismissListener {
				@Override
				public void onDismiss(DialogInterface dialog) {
					mActivity.setNavigationBarColor(0xffe8e8e8);
				}
			}
			mDialog.setOnDismissListener(new MyDismiss());

			// 点击空白可以关闭对话框
			mDialog.setCanceledOnTouchOutside(true);
			// Together with the outside-touch setting above, this lets the back key close the
			// dialog as well.
			mDialog.setCancelable(true);

			// Shown before the window is adjusted; the setAttributes call below then updates the
			// already visible window.
			mDialog.show();

			Window window = mDialog.getWindow();
			WindowManager.LayoutParams layoutParams = window.getAttributes();
			// Makes the window span the full screen width and anchors it to the bottom edge.
			layoutParams.width = (int) (screenWidth * 1.0f);
			layoutParams.gravity = Gravity.BOTTOM;
			window.setAttributes(layoutParams);
			try {
				// On API 21 and above, the window draws its own system-bar backgrounds, lays out
				// behind the status and navigation bars and uses a light status bar. Because
				// content now extends under the translucent navigation bar, the container's bottom
				// margin grows by navigationBarH, for example 145 + 126 = 271. A failure in this
				// block is swallowed separately so the animation line below still runs.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
					window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
					window.getDecorView().setSystemUiVisibility(
							View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
									| View.SYSTEM_UI_FLAG_LAYOUT_STABLE
									| View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
					window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
					containerParams = (MarginLayoutParams) container
							.getLayoutParams();
					containerParams.setMargins(0, containerMT, 0, navigationBarH
							+ containerMB);
					container.setLayoutParams(containerParams);
				}
			} catch (Exception e) {

			}
			// The window animation is set after show(), so it takes effect for later transitions
			// such as dismissal.
			window.setWindowAnimations(R.style.dialogWindowAnim3);
		} catch (Exception e) {

		}
	}

	/**
	 * Runs on the handler's looper thread. Only MSG_SHOW_STUDY_SITUATION is handled, and its obj
	 * must be the JSONObject posted by getMyStudySituation.
	 */
	private void handleMy(Message msg) {
		switch (msg.what) {
		case MSG_SHOW_STUDY_SITUATION:
			showDialog((JSONObject) msg.obj);
			break;
		default:
			break;

		}
	}

	/**
	 * Runs on the worker thread. It builds a query from the phone number, a key from
	 * MyAppSecurityUtil and a fixed flag, then makes a blocking request. The reply must contain an
	 * "eventList" object; otherwise the cast or the lookup throws. Any status other than "4400", a
	 * network error or a parse error is swallowed, so nothing is shown and the caller is not told.
	 */
	private void getMyStudySituation() {
		try {
			String strUrl = "https://api.example/memory/get_event_by_flag?phone="
					+ myPhone + "&security="
					+ MyAppSecurityUtil.createSecurityKey(myPhone) + "&flag="
					+ "situation";
			String result = GetDataFromServer.getAesStringFromServer(strUrl);
			// The reply string is parsed as JSON; a null or malformed result throws and ends the
			// method in the catch.
			JSONObject json = new JSONObject(result);
			JSONObject eventListJson = (JSONObject) json.get("eventList");
			String status = eventListJson.getString("status");
			// Only this status posts a message, and the whole eventList object is passed on as the
			// data that showDialog(JSONObject) reads its keys from.
			if (status.equals("4400")) {
				// The message is queued on MyHandler, which moves dialog creation off this worker
				// thread onto the handler's looper thread.
				Message msg = new Message();
				msg.what = MSG_SHOW_STUDY_SITUATION;
				msg.obj = eventListJson;
				myHandler.sendMessage(msg);
			}
		} catch (Exception e) {

		}
	}

	/**
	 * A static nested class with a weak reference, so queued messages do not keep the dialog
	 * object reachable.
	 */
	private static class MyHandler extends Handler {
		private WeakReference<StudyDetailedDataDialog> reference;

		MyHandler(StudyDetailedDataDialog studyDialog) {
			reference = new WeakReference<StudyDetailedDataDialog>(studyDialog);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			StudyDetailedDataDialog d = reference
					.get();
			// If the dialog object has been collected before the message arrives, the message is
			// dropped without effect.
			if (d != null) {
				d.handleMy(msg);
			}

		}
	}
}
