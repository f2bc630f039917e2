/*
 * Shows a full-width bottom dialog that lists the given strings as tappable rows, with a hide
 * button and four option buttons: select all, copy, edit and share. Each row's selection state
 * lives in its view tag ("0" or "1") and decides its text colour. selectAll and checkBottomBtns
 * rebuild selectedStrBuilder from those tags and enable or fade the copy, edit and share buttons
 * to match. copy, edit and share all read that builder. showDialog must run first, because it
 * builds the views that every other method uses; dismissing the dialog forwards to an optional
 * listener.
 */
package com.community.dialog;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.community.chat.ChatInfo;
import com.community.chat.ShareChatListSemiDialog;
import com.my.other.MyToastUtil;
import com.my.other.VibratorUtil;
import com.melvitro.memory.CommunityActivity;
import com.melvitro.memory.MyApplication;
import com.melvitro.memory.R;

import java.util.ArrayList;

public class TranslatedWordDialog {

	private CommunityActivity mActivity;
	/**
	 * Created by showDialog and set back to null by dismissDialog, so dismissing twice does
	 * nothing.
	 */
	private Dialog mDialog;

	/**
	 * These view references are filled only in showDialog; the selection methods rely on them and
	 * fail silently inside their try blocks if it never ran.
	 */
	private ImageView img1, img2, img3, img4;
	private LinearLayout subLyt1, subLyt2, subLyt3, subLyt4, contentLyt;
	private TextView txt1, txt2, txt3, txt4;

	private String myPhone = "";

	private int screenWidth = 0;
	private int screenHeight = 0;
	private int titleMarginTop = 0;
	private int navigationBarH = 0;

	private int cameraW = 0;
	private int cameraH = 0;

	/**
	 * Text sizes are pixel values from the screen width and MyApplication.appTxtSize, applied with
	 * COMPLEX_UNIT_PX.
	 */
	private float optionTxtSize = 0;
	private float titleTxtSize = 0;
	private float contentTxtSize = 0;

	/**
	 * A disabled option button is faded to 0.35 alpha and also made non-clickable.
	 */
	private final float selectedBtnAlpha = 1.0f;
	private final float unselectedBtnAlpha = 0.35f;
	/**
	 * Selected rows are drawn black and unselected rows grey; the row's tag always mirrors this
	 * colour.
	 */
	private final int selectedColor = 0xFF000000;
	private final int unselectedColor = 0xFF888888;

	/**
	 * Flipped by selectAll and recomputed by checkBottomBtns, so a select-all tap after the user
	 * has picked every row by hand clears them all.
	 */
	private boolean allSelected = false;

	/**
	 * Holds the selected rows' text joined by "\n" in layout order, rebuilt after each selection
	 * change.
	 */
	private StringBuilder selectedStrBuilder = new StringBuilder();

	private AboutAppDialog.MySubViewDialogDismissListener mDismissListener = null;

	public TranslatedWordDialog(CommunityActivity mActivity) {
		this.mActivity = mActivity;
		this.screenWidth = mActivity.screenWidth;
		this.screenHeight = mActivity.screenHeight;
		this.titleMarginTop = mActivity.titleMarginTop;
		this.navigationBarH = mActivity.navigationBarH;
		// 手机号
		myPhone = mActivity.mUserPhone;
		cameraW = screenWidth;
		// Height is 4/3 of the width with integer division, e.g. 1080 wide gives 1440.
		cameraH = screenWidth * 4 / 3;
		// 设置 选项文字大小
		optionTxtSize = (MyApplication.appTxtSize == 1 ? screenWidth * 0.0315f
				: (MyApplication.appTxtSize == 2 ? screenWidth * 0.0335f
						: (MyApplication.appTxtSize == 3 ? screenWidth * 0.0355f : screenWidth * 0.0385f)));
		// 设置 标题文字 大小
		titleTxtSize = (MyApplication.appTxtSize == 1 ? screenWidth * 0.033f
				: (MyApplication.appTxtSize == 2 ? screenWidth * 0.036f : (MyApplication.appTxtSize == 3 ? screenWidth * 0.040f : screenWidth * 0.042f)));
		// Levels 1, 2 and 3 map to 3.5%, 3.7% and 4.0% of the width, and any other value maps to
		// 4.5%; e.g. 1080 px at level 2 gives 39.96 px.
		contentTxtSize = (MyApplication.appTxtSize == 1 ? screenWidth * 0.035f
				: (MyApplication.appTxtSize == 2 ? screenWidth * 0.037f : (MyApplication.appTxtSize == 3 ? screenWidth * 0.040f : screenWidth * 0.045f)));
	}

	/**
	 * 
	 * 显示对话框
	 * 
	 * @return void
	 */
	@TargetApi(Build.VERSION_CODES.M)
	public void showDialog(ArrayList<String> contenList) {

		// From API 23 the activity window gets dark status bar icons; any failure here is ignored.
		try {
			if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				Window window = mActivity.getWindow();
				window.getDecorView().setSystemUiVisibility(
						android.view.View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
			}
		} catch (Exception e) {
		}

		// Any exception while building leaves the dialog unshown, with no error reported.
		try {

			MyOnClickListener myOnClickListener = new MyOnClickListener();

			View mView = mActivity.getLayoutInflater().inflate(
					R.layout.dialog_translate_img_word, null);

			// The padding widens the hide button's touch area; at 1080 px the box is 129 by 75
			// with 32 px side padding and 27 px top and bottom padding.
			int hideImgPW = (int) (screenWidth * 0.03f);
			int hideImgPH = (int) (screenWidth * 0.025f);
			ImageView hideImg = (ImageView) mView
					.findViewById(R.id.dialog_trans_img_hide_btn);
			ViewGroup.MarginLayoutParams hideImgParams = (ViewGroup.MarginLayoutParams) hideImg
					.getLayoutParams();
			hideImgParams.height = (int) (screenWidth * 0.07f);
			hideImgParams.width = (int) (screenWidth * 0.12f);
			// The activity's titleMarginTop is added so the button sits below the top inset.
			hideImgParams.topMargin = titleMarginTop
					+ (int) (screenWidth * 0.05f);
			hideImgParams.bottomMargin = (int) (screenWidth * 0.035f);
			hideImg.setLayoutParams(hideImgParams);
			hideImg.setPadding(hideImgPW, hideImgPH, hideImgPW, hideImgPH);
			hideImg.setOnClickListener(myOnClickListener);

			LinearLayout bottomLyt = (LinearLayout) mView
					.findViewById(R.id.dialog_trans_img_word_bottom_lyt);
			ViewGroup.MarginLayoutParams bottomLytParams = (ViewGroup.MarginLayoutParams) bottomLyt
					.getLayoutParams();
			bottomLytParams.topMargin = (int) (screenWidth * 0.05f);
			// This is the base bottom margin; on API 21 and above it is raised by navigationBarH
			// further down.
			bottomLytParams.bottomMargin = (int) (screenWidth * 0.065f);
			bottomLyt.setLayoutParams(bottomLytParams);
			int subLyt1MW = (int) (screenWidth * 0.05f);
			subLyt1 = (LinearLayout) bottomLyt
					.findViewById(R.id.dialog_trans_img_word_bottom_sub_lyt1);
			subLyt2 = (LinearLayout) bottomLyt
					.findViewById(R.id.dialog_trans_img_word_bottom_sub_lyt2);
			subLyt3 = (LinearLayout) bottomLyt
					.findViewById(R.id.dialog_trans_img_word_bottom_sub_lyt3);
			subLyt4 = (LinearLayout) bottomLyt
					.findViewById(R.id.dialog_trans_img_word_bottom_sub_lyt4);
			subLyt1.setOnClickListener(myOnClickListener);
			subLyt2.setOnClickListener(myOnClickListener);
			subLyt3.setOnClickListener(myOnClickListener);
			subLyt4.setOnClickListener(myOnClickListener);

			// 按钮初始状态
			subLyt1.setClickable(true);
			// These must come after setOnClickListener, which makes a view clickable again; copy,
			// edit and share stay off until something is selected.
			subLyt2.setClickable(false);
			subLyt3.setClickable(false);
			subLyt4.setClickable(false);
			subLyt2.setAlpha(unselectedBtnAlpha);
			subLyt3.setAlpha(unselectedBtnAlpha);
			subLyt4.setAlpha(unselectedBtnAlpha);

			ViewGroup.MarginLayoutParams subLyt1Params = (ViewGroup.MarginLayoutParams) subLyt1
					.getLayoutParams();
			subLyt1Params.setMargins(subLyt1MW, 0, subLyt1MW, 0);
			subLyt1.setLayoutParams(subLyt1Params);
			ViewGroup.MarginLayoutParams subLyt2Params = (ViewGroup.MarginLayoutParams) subLyt2
					.getLayoutParams();
			subLyt2Params.setMargins(subLyt1MW, 0, subLyt1MW, 0);
			subLyt2.setLayoutParams(subLyt2Params);
			ViewGroup.MarginLayoutParams subLyt3Params = (ViewGroup.MarginLayoutParams) subLyt3
					.getLayoutParams();
			subLyt3Params.setMargins(subLyt1MW, 0, subLyt1MW, 0);
			subLyt3.setLayoutParams(subLyt3Params);
			ViewGroup.MarginLayoutParams subLyt4Params = (ViewGroup.MarginLayoutParams) subLyt4
					.getLayoutParams();
			subLyt4Params.setMargins(subLyt1MW, 0, subLyt1MW, 0);
			subLyt4.setLayoutParams(subLyt4Params);

			img1 = (ImageView) subLyt1
					.findViewById(R.id.dialog_trans_img_word_bottom_sub_img1);
			img2 = (ImageView) subLyt2
					.findViewById(R.id.dialog_trans_img_word_bottom_sub_img2);
			img3 = (ImageView) subLyt3
					.findViewById(R.id.dialog_trans_img_word_bottom_sub_img3);
			img4 = (ImageView) subLyt4
					.findViewById(R.id.dialog_trans_img_word_bottom_sub_img4);

			// Icons are square; at 1080 px each is 64 px with a 16 px bottom margin.
			int imgL = (int) (screenWidth * 0.060f);
			int imgMB = (int) (screenWidth * 0.015f);
			ViewGroup.MarginLayoutParams img1Params = (ViewGroup.MarginLayoutParams) img1
					.getLayoutParams();
			img1Params.width = imgL;
			img1Params.height = imgL;
			img1Params.bottomMargin = imgMB;
			img1.setLayoutParams(img1Params);
			ViewGroup.MarginLayoutParams img2Params = (ViewGroup.MarginLayoutParams) img2
					.getLayoutParams();
			img2Params.width = imgL;
			img2Params.height = imgL;
			img2Params.bottomMargin = imgMB;
			img2.setLayoutParams(img2Params);
			ViewGroup.MarginLayoutParams img3Params = (ViewGroup.MarginLayoutParams) img3
					.getLayoutParams();
			img3Params.width = imgL;
			img3Params.height = imgL;
			img3Params.bottomMargin = imgMB;
			img3.setLayoutParams(img3Params);
			ViewGroup.MarginLayoutParams img4Params = (ViewGroup.MarginLayoutParams) img4
					.getLayoutParams();
			img4Params.width = imgL;
			img4Params.height = imgL;
			img4Params.bottomMargin = imgMB;
			img4.setLayoutParams(img4Params);

			txt1 = (TextView) subLyt1
					.findViewById(R.id.dialog_trans_img_word_bottom_sub_txt1);
			txt2 = (TextView) subLyt2
					.findViewById(R.id.dialog_trans_img_word_bottom_sub_txt2);
			txt3 = (TextView) subLyt3
					.findViewById(R.id.dialog_trans_img_word_bottom_sub_txt3);
			txt4 = (TextView) subLyt4
					.findViewById(R.id.dialog_trans_img_word_bottom_sub_txt4);
			txt1.setTextSize(TypedValue.COMPLEX_UNIT_PX, optionTxtSize);
			txt2.setTextSize(TypedValue.COMPLEX_UNIT_PX, optionTxtSize);
			txt3.setTextSize(TypedValue.COMPLEX_UNIT_PX, optionTxtSize);
			txt4.setTextSize(TypedValue.COMPLEX_UNIT_PX, optionTxtSize);

			contentLyt = (LinearLayout) mView
					.findViewById(R.id.dialog_trans_img_word_lyt);
			try {
				// Each string becomes its own TextView, starting grey with tag "0". A null list
				// throws inside this inner try, so the dialog still opens with no rows.
				for (int i = 0; i < contenList.size(); i++) {
					int pW = (int) (screenWidth * 0.035f);
					int pH = (int) (screenWidth * 0.035f);
					int mW = (int) (screenWidth * 0.05f);
					int mH = (int) (screenWidth * 0.03f);
					TextView contentTxt = new TextView(mActivity);
					contentTxt.setPadding(pW, pH, pW, pH);
					contentTxt.setBackgroundColor(0x08000000); // 浅色半透明背景
					LinearLayout.LayoutParams contentTxtParams = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					contentTxtParams.setMargins(mW, mH, mW, mH);
					contentTxt.setLayoutParams(contentTxtParams);
					contentTxt.setTextColor(unselectedColor);
					contentTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX,
							contentTxtSize);
					// Only "0" and "1" are acted on by ContentClickListener; any other tag would
					// leave the row stuck.
					contentTxt.setTag("0"); // 0则设置灰色，1则设置黑色
					contentTxt.setLineSpacing(screenWidth * 0.02f, 1.0f);
					// Each row gets its own listener that holds that row's TextView.
					contentTxt.setOnClickListener(new ContentClickListener(
							contentTxt));
					contentTxt.setText(contenList.get(i));
					contentLyt.addView(contentTxt);
				}
			} catch (Exception e) {
			}

			mDialog = new Dialog(mActivity, R.style.bottom_dialog);
			mDialog.setContentView(mView);
			// Touching outside and pressing back both dismiss, and both reach MyOnDismissListener.
			mDialog.setCanceledOnTouchOutside(true);
			mDialog.setOnDismissListener(new MyOnDismissListener());

			// 返回键 可用
			mDialog.setCancelable(true);

			mDialog.show();
			Window w = mDialog.getWindow();
			WindowManager.LayoutParams lp = w.getAttributes();
			// Changes to lp take effect only at setAttributes below: full screen width,
			// match-parent height, anchored to the bottom.
			lp.width = screenWidth;
			lp.height = WindowManager.LayoutParams.MATCH_PARENT;
			lp.gravity = Gravity.BOTTOM;
			// 适配底部虚拟按键
			try {
				// From API 21 the status bar becomes transparent and the navigation bar
				// translucent, so content can extend under the navigation bar. The bottom margin
				// therefore grows by navigationBarH; e.g. 126 + 70 = 196 px at 1080 wide.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					int flagTranslucentNavigation = WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION;
					w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);// 取消设置透明状态栏
					w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);// 需要设置这个才能设置状态栏颜色
					w.getDecorView()
							.setSystemUiVisibility(
									View.SYSTEM_UI_FLAG_LAYOUT_STABLE
											| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
											| View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
					w.addFlags(flagTranslucentNavigation);
					w.setStatusBarColor(Color.TRANSPARENT); // 设置透明状态栏
					bottomLytParams.bottomMargin = navigationBarH
							+ (int) (screenWidth * 0.065f);
					bottomLyt.setLayoutParams(bottomLytParams);
				}
			} catch (Exception e) {
			}
			w.setAttributes(lp);

			// 弹框动画效果
			w.setWindowAnimations(R.style.dialogWindowAnim3);

		} catch (Exception e) {
		}

	}

	/**
	 * 
	 * 关闭当前对话框
	 * 
	 * @return void
	 */
	private void dismissDialog() {
		try {
			// Nulling the field makes later calls no-ops until showDialog creates a new dialog.
			if (null != mDialog) {
				mDialog.dismiss();
				mDialog = null;
			}
		} catch (Exception e) {
		}
	}

	/**
	 * 
	 * 全选
	 * 
	 * @return void
	 */
	private void selectAll() {
		try {

			// The new flag is applied to every row, overriding individual selections either way.
			if (allSelected) {
				allSelected = false;
			} else {
				allSelected = true;
			}

			int selectedCount = 0;
			selectedStrBuilder.setLength(0);
			for (int i = 0; i < contentLyt.getChildCount(); i++) {
				TextView txtVw = (TextView) contentLyt.getChildAt(i);
				if (allSelected) {
					// 选中
					txtVw.setTag("1"); // 0则设置灰色，1则设置黑色
					selectedCount++;
					selectedStrBuilder
							.append((selectedStrBuilder.length() == 0 ? ""
									: "\n"))
							.append(txtVw.getText());
					// 选中内容设置为黑色
					txtVw.setTextColor(selectedColor);
					txtVw.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
				} else {
					// 取消全选
					txtVw.setTag("0"); // 0则设置灰色，1则设置黑色
					// In the deselect branch the count and text are cleared on each pass, so both
					// stay empty at the end.
					selectedCount = 0;
					selectedStrBuilder.setLength(0);
					// 选中内容设置为普通和灰色
					txtVw.setTextColor(unselectedColor);
					txtVw.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
				}
			}

			// With nothing selected all three buttons are disabled. Otherwise copy and edit are
			// enabled, and share depends on the limits below.
			if (selectedCount <= 0 || selectedStrBuilder.length() <= 0) {
				// 所选为空
				subLyt2.setAlpha(unselectedBtnAlpha);
				subLyt2.setClickable(false);
				subLyt3.setAlpha(unselectedBtnAlpha);
				subLyt3.setClickable(false);
				subLyt4.setAlpha(unselectedBtnAlpha);
				subLyt4.setClickable(false);
			} else {
				// 所选不为空时可用复制
				subLyt2.setAlpha(selectedBtnAlpha);
				subLyt2.setClickable(true);
				subLyt3.setAlpha(selectedBtnAlpha);
				subLyt3.setClickable(true);

				// 超出分享限制
				if (selectedCount > 10 || selectedStrBuilder.length() >= 500) {
					subLyt4.setAlpha(unselectedBtnAlpha);
					subLyt4.setClickable(false);
				} else {
					subLyt4.setAlpha(selectedBtnAlpha);
					subLyt4.setClickable(true);
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * 
	 * 选择文字后，判断所选文字个数，控制按钮可用
	 * 
	 * @return void
	 */
	private void checkBottomBtns() {
		try {

			// The rebuild goes in child order, so the joined text follows on-screen order rather
			// than tap order.
			int selectedCount = 0;
			selectedStrBuilder.setLength(0);
			for (int i = 0; i < contentLyt.getChildCount(); i++) {
				TextView txtVw = (TextView) contentLyt.getChildAt(i);
				if ("1".equals(txtVw.getTag())) {
					selectedCount++;
					selectedStrBuilder
							.append((selectedStrBuilder.length() == 0 ? ""
									: "\n"))
							.append(txtVw.getText());
				}
			}

			// This keeps allSelected in step with the rows; with zero rows, 0 equals 0 and sets it
			// true.
			if (selectedCount == contentLyt.getChildCount()) {
				allSelected = true;
			} else {
				allSelected = false;
			}

			// The same rules as in selectAll: with nothing selected all three are disabled,
			// otherwise copy and edit are enabled and share is checked against the limits.
			if (selectedCount <= 0 || selectedStrBuilder.length() <= 0) {
				// 所选为空
				subLyt2.setAlpha(unselectedBtnAlpha);
				subLyt2.setClickable(false);
				subLyt3.setAlpha(unselectedBtnAlpha);
				subLyt3.setClickable(false);
				subLyt4.setAlpha(unselectedBtnAlpha);
				subLyt4.setClickable(false);
			} else {
				// 所选不为空时可用复制
				subLyt2.setAlpha(selectedBtnAlpha);
				subLyt2.setClickable(true);
				subLyt3.setAlpha(selectedBtnAlpha);
				subLyt3.setClickable(true);

				// 超出分享限制
				if (selectedCount > 10 || selectedStrBuilder.length() >= 500) {
					subLyt4.setAlpha(unselectedBtnAlpha);
					subLyt4.setClickable(false);
				} else {
					subLyt4.setAlpha(selectedBtnAlpha);
					subLyt4.setClickable(true);
				}
			}

		} catch (Exception e) {
		}
	}

	/**
	 * 
	 * 复制所选文字
	 * 
	 * @return void
	 */
	private void copySelectedTxt() {
		try {

			// The buttons are already disabled when empty, and this guard also blocks an empty
			// copy. The clipboard gets the joined text, and a toast confirms it.
			if (selectedStrBuilder.length() > 0) {
				ClipboardManager cm = (ClipboardManager) mActivity
						.getApplicationContext().getSystemService(
								Context.CLIPBOARD_SERVICE);
				ClipData mClipData = ClipData.newPlainText("Label",
						selectedStrBuilder.toString());
				cm.setPrimaryClip(mClipData);
				MyToastUtil.showToast(mActivity, "复制成功", screenWidth);
			}

		} catch (Exception e) {
		}
	}

	/**
	 * 
	 * 分享所选
	 * 
	 * @return void
	 */
	private void shareSelectedTxt() {
		try {

			// The joined text goes into a ChatInfo's content and opens the share list with content
			// type 1; this dialog stays open underneath.
			if (selectedStrBuilder.length() > 0) {
				// 文字
				ChatInfo info = new ChatInfo();
				info.setContent(selectedStrBuilder.toString());
				ShareChatListSemiDialog mShareChatListSemiDialog = new ShareChatListSemiDialog(
						mActivity);
				mShareChatListSemiDialog.setChatInfo(info);
				mShareChatListSemiDialog.setContentType(1);
				mShareChatListSemiDialog.showDialog();
			}

		} catch (Exception e) {
		}
	}

	/**
	 * 
	 * 编辑所选
	 * 
	 * @return void
	 */
	private void editSelectedTxt() {
		try {

			// Opens CopyTxtDialog in full screen, pre-filled with the joined selection.
			if (selectedStrBuilder.length() > 0) {

				CopyTxtDialog mCopyTxtDialog = new CopyTxtDialog(mActivity);
				mCopyTxtDialog.setFullScreen();
				mCopyTxtDialog.showDialog(selectedStrBuilder.toString());
			}

		} catch (Exception e) {
		}
	}

	// 点击事件
	private class MyOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Each handled id vibrates first and then runs its action; any other id is ignored.
			switch (v.getId()) {

			case R.id.dialog_trans_img_hide_btn:
				new VibratorUtil(mActivity).startVibrator();
				dismissDialog();
				break;

			case R.id.dialog_trans_img_word_bottom_sub_lyt1:
				new VibratorUtil(mActivity).startVibrator();
				selectAll();
				break;

			case R.id.dialog_trans_img_word_bottom_sub_lyt2:
				new VibratorUtil(mActivity).startVibrator();
				copySelectedTxt();
				break;

			case R.id.dialog_trans_img_word_bottom_sub_lyt3:
				new VibratorUtil(mActivity).startVibrator();
				editSelectedTxt();
				break;

			case R.id.dialog_trans_img_word_bottom_sub_lyt4:
				new VibratorUtil(mActivity).startVibrator();
				shareSelectedTxt();
				break;

			default:
				break;
			}
		}
	}

	/**
	 * Toggles one row between selected and unselected, then recomputes the buttons.
	 */
	private class ContentClickListener implements View.OnClickListener {
		TextView mTextView;

		ContentClickListener(TextView textView) {
			mTextView = textView;
		}

		@Override
		public void onClick(View v) {
			try {

				new VibratorUtil(mActivity).startVibrator();
				// Both branches set NORMAL typeface, so only the colour and tag change.
				if ("1".equals(mTextView.getTag())) {
					// 0则设置灰色，1则设置黑色
					// 设置灰色
					mTextView.setTag("0");
					mTextView.setTextColor(unselectedColor);
					mTextView
							.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
				} else if ("0".equals(mTextView.getTag())) {
					mTextView.setTag("1");
					// 设置黑色
					mTextView.setTextColor(selectedColor);
					mTextView
							.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
				}
				// Runs after every toggle so the builder, allSelected and the button states match
				// the tags.
				checkBottomBtns();

			} catch (Exception e) {
			}
		}
	}

	// 设置对话框关闭时的监听
	public void setDismissListener(AboutAppDialog.MySubViewDialogDismissListener l) {
		// Called on every dismissal, whether from the hide button, an outside touch or the back
		// key.
		mDismissListener = l;
	}

	private class MyOnDismissListener implements DialogInterface.OnDismissListener {

		@Override
		public void onDismiss(DialogInterface dialog) {
			// The listener is optional; without one the dismissal has no further effect.
			if (null != mDismissListener) {
				mDismissListener.onDismiss();
			}
		}

	}

}
