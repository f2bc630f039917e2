package com.community.subview;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import com.community.dialog.ChangeNameDialog;
import com.community.other.GetDataFromServer;
import com.community.other.HandleLocalBitmap;
import com.community.other.MyCommunityItemInfo;
import com.my.other.KeyboardStateObserver.OnKeyboardVisibilityListener;
import com.my.other.MyBitmapUtil;
import com.my.other.MyNetWorkUtil;
import com.my.other.ParamsUtil;
import com.my.other.PressedButtonUtil;
import com.my.other.StringUtil;
import com.melvitro.memory.CommunityActivity;
import com.melvitro.memory.MyApplication;
import com.melvitro.memory.R;
import java.util.Timer;

public class SubViewMyInfo {
	private TextView sexTxtVw;
	private TextView nicknameTxtVw;
	private ImageView verifyImg;
	private EditText editIntroduceTxt;
	private ImageButton deleteIntroduceImgBtn;

	private ImageView mImgVwIcon;
	private MyCommunityItemInfo mMyCommunityItemInfo;
	private CommunityActivity mActivity;
	private int navigationBarH;
	private int mImgvwMyUserIconL;
	private int screenWidth;
	private Dialog editIntroduceDialog;
	private String phoneStr;
	private int keyBoardBlockH = 0;
	private int softInputExtraLengthOfXiaomi = 0;

	private Bitmap mBmpIcon = null;

	/**
	 * The icon is reloaded only when the new URL contains "default" and differs from the current
	 * one. The sex and verify fields are refreshed on every call. Any exception, including a null
	 * itemInfo or a not-yet-set mMyCommunityItemInfo, drops the rest of the refresh silently.
	 */
	public void refreshIcon(MyCommunityItemInfo itemInfo) {

		try {
			if (itemInfo.getIconUrl().contains("default")) {
				if (!itemInfo.getIconUrl().equals(
						mMyCommunityItemInfo.getIconUrl())) {

					// Stored before the loads start, so a repeated call with the same URL does not
					// load again.
					mMyCommunityItemInfo = itemInfo;
					String iconName = mMyCommunityItemInfo.getIconUniqName();
					String iconUrl = mMyCommunityItemInfo.getIconUrl();
					mBmpIcon = HandleLocalBitmap.readImgFile(mActivity,
							".usrIcon" + iconName);
					if (mBmpIcon != null) {
						mImgVwIcon.setImageDrawable(PressedButtonUtil
								.grayButtonDrawableC(MyBitmapUtil.getRoundIcon(
										mBmpIcon, mImgvwMyUserIconL), mActivity));
					} else {
						// No cached file for this name, so the icon is fetched off the UI thread.
						new Thread(new MyUsrIconSubViewRunnable(iconName,
								iconUrl)).start();
					}
					if (!HandleLocalBitmap.localIconBigImgExists(mActivity,
							iconName + "l")) {
						new Thread(new GetBlurImgRunnable(iconUrl)).start();
					}
				}
			}

			mMyCommunityItemInfo = itemInfo;
			sexTxtVw.setText(StringUtil.getSex(mMyCommunityItemInfo.getSex()));
			// Only a value of 1 changes the image; otherwise whatever the view already shows is
			// kept.
			if (mMyCommunityItemInfo.getIfVerify() == 1) {
				verifyImg.setImageResource(R.drawable.verify1);
			}
		} catch (Exception e) {
		}

	}

	private class GetBlurImgRunnable implements Runnable {
		private String iconUrl;

		private GetBlurImgRunnable(String iconUrl) {
			this.iconUrl = iconUrl;
		}

		@Override
		public void run() {
			if (MyNetWorkUtil.isNetworkAvailable(mActivity)) {
				try {
					// Asks the server for a square fill crop at screen width, quality 50, as WebP.
					// For a width of 1080 the URL ends in
					// "?x-bce-process=image/resize,m_fill,w_1080,h_1080,limit_1/quality,Q_50/format,f_webp".
					String urlBlur = iconUrl + "?x-bce-process=image/resize,m_fill,w_"
							+ screenWidth + ",h_" + screenWidth
							+ ",limit_1/quality,Q_50/format,f_"
							+ "webp";
					// Written from this worker thread. On any failure the field keeps its previous
					// value.
					mBmpBlurBigIcon = GetDataFromServer.getImageFromServer(urlBlur,
							screenWidth);
				} catch (Exception e) {
				}

			}
		}
	}

	@TargetApi(21)
	private void showEditIntroduceDialog() {
		// While the global flag is set, further calls do nothing. It is set here, and the timer
		// task at the end is scheduled 333 ms later, regardless of when the dialog is dismissed.
		if (!MyApplication.isShowingDialog) {
			MyApplication.isShowingDialog = true;
			mActivity.getKeyboardStateObserver().setKeyboardVisibilityListener(
					new MyKeyboardStateObserver());

			int mVwLineMarginW = (int) (screenWidth * 0.045f);
			int mVwLineMarginT = (int) (screenWidth * 0.035f);

			View mView = mActivity.getLayoutInflater().inflate(
					R.layout.dialog_edit_introduce, null);

			// appTxtSize 1 to 3 pick a size, and any other value gets the largest. At width 1080
			// that is 33.48, 35.64, 38.88 or 41.04 px.
			float mTxtSize;
			if (MyApplication.appTxtSize == 1) {
				mTxtSize = (float) (screenWidth * 0.031f);
			} else if (MyApplication.appTxtSize == 2) {
				mTxtSize = (float) (screenWidth * 0.033f);
			} else if (MyApplication.appTxtSize == 3) {
				mTxtSize = (float) (screenWidth * 0.036f);
			} else {
				mTxtSize = (float) (screenWidth * 0.038f);
			}

			TextView mTxt1;
			mTxt1 = (TextView) mView.findViewById(R.id.dialog_edit_introduce_txt0);
			mTxt1.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTxtSize);
			mTxt1.setPadding(0, (int) (screenWidth * 0.115f), 0,
					(int) (screenWidth * 0.06f));
			mTxt1.setText("修改我的介绍");

			int editNicknameTxtW = (int) (screenWidth * 0.8f);
			int i1 = (int) (screenWidth * 0.1f);
			int editNicknameTxtMW = (int) (screenWidth * 0.035f);
			int editTxtPH = (int) (screenWidth * 0.035f);
			int deleteImgBtnL = (int) (screenWidth * 0.07f);

			editIntroduceTxt = (EditText) mView
					.findViewById(R.id.dialog_edit_introduce_edittxt);
			MarginLayoutParams editIntroduceTxtParams = (MarginLayoutParams) editIntroduceTxt
					.getLayoutParams();
			editIntroduceTxtParams.width = editNicknameTxtW;
			editIntroduceTxt.setLayoutParams(editIntroduceTxtParams);
			editIntroduceTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTxtSize);
			// The extra right padding keeps text from running under the clear button.
			editIntroduceTxt.setPadding(editNicknameTxtMW, editTxtPH,
					editNicknameTxtMW + deleteImgBtnL, editTxtPH);
			String contentStr = mMyCommunityItemInfo.getIntroduce();
			editIntroduceTxt.setText(contentStr);
			// Puts the cursor at the end. A null introduction throws here, and nothing in this
			// method catches it.
			editIntroduceTxt.setSelection(contentStr.length());
			editIntroduceTxt.setMinLines(4);
			editIntroduceTxt.setOnEditorActionListener(new MyOnEditorActionListener());

			int deleteImgBtnP = (int) (screenWidth * 0.018f);
			deleteIntroduceImgBtn = (ImageButton) mView
					.findViewById(R.id.dialog_edit_introduce_delete_btn);
			MarginLayoutParams deleteImgBtnParams = (MarginLayoutParams) deleteIntroduceImgBtn
					.getLayoutParams();
			deleteImgBtnParams.width = deleteImgBtnL;
			deleteImgBtnParams.height = deleteImgBtnL;
			deleteIntroduceImgBtn.setLayoutParams(deleteImgBtnParams);
			deleteIntroduceImgBtn.setPadding(deleteImgBtnP, deleteImgBtnP,
					deleteImgBtnP, deleteImgBtnP);
			deleteIntroduceImgBtn.setImageDrawable(PressedButtonUtil
					.pressedButtonDrawable2(mActivity,
							R.drawable.film3_listvw_delete, 1));
			deleteIntroduceImgBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					editIntroduceTxt.setText("");
				}
			});
			// Must match the rule in IntroduceEditChangedListener. INVISIBLE keeps the button's
			// space in the layout.
			if (editIntroduceTxt.getText().length() > 0) {
				deleteIntroduceImgBtn.setVisibility(View.VISIBLE);
			} else {
				deleteIntroduceImgBtn.setVisibility(View.INVISIBLE);
			}
			editIntroduceTxt.addTextChangedListener(new IntroduceEditChangedListener());
			editIntroduceTxt.setLineSpacing(screenWidth * 0.015f, (float) 1.000);

			View mVwLine = mView.findViewById(R.id.dialog_edit_introduce_line);
			MarginLayoutParams mVwLineParams = (MarginLayoutParams) mVwLine
					.getLayoutParams();
			// Raw pixels, not scaled with the screen.
			mVwLineParams.height = 7;
			mVwLineParams.setMargins(mVwLineMarginW, mVwLineMarginT,
					mVwLineMarginW, 0);
			mVwLine.setLayoutParams(mVwLineParams);

			int confirmBtnPW = (int) (screenWidth * 0.045f);
			int confirmBtnPH = (int) (screenWidth * 0.03f);
			TextView mBtn = (TextView) mView
					.findViewById(R.id.dialog_edit_introduce_btn_positive);
			mBtn.setPadding(confirmBtnPW, confirmBtnPH, confirmBtnPW + 4,
					confirmBtnPH + 4);
			// Replaced by the size set after the layout params below.
			mBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth * 0.032f);
			mBtn.setAlpha((float) 0.8);
			mBtn.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			// Uses keyBoardBlockH from earlier keyboard events, not from this dialog's keyboard.
			// At width 1080 with a block height of 0, the margin is 37 px.
			int bottomL = keyBoardBlockH
					+ (int) (screenWidth * 0.035f);
			MarginLayoutParams mBtnParams = (MarginLayoutParams) mBtn
					.getLayoutParams();
			mBtnParams.bottomMargin = bottomL;
			mBtnParams.topMargin = (int) (screenWidth * 0.02f);
			mBtn.setLayoutParams(mBtnParams);
			mBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth * 0.033f);

			editIntroduceDialog = new Dialog(mActivity, R.style.bottom_dialog);

			editIntroduceDialog.setContentView(mView);

			editIntroduceDialog.setCanceledOnTouchOutside(true); // 外部点击取消
			editIntroduceDialog.setCancelable(true);

			editIntroduceDialog.show();
			final Window w = editIntroduceDialog.getWindow();

			class MyOnDismissListener implements
					DialogInterface.OnDismissListener {
				@Override
				public void onDismiss(DialogInterface dialog) {
				}
			}
			editIntroduceDialog.setOnDismissListener(new MyOnDismissListener());

			final WindowManager.LayoutParams lp = w.getAttributes();
			lp.width = screenWidth;

			lp.gravity = Gravity.BOTTOM; // 此处可以设置dialog显示的位置
			w.setAttributes(lp);
			w.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
			// With a translucent navigation bar the dialog draws beneath it, so the bar height is
			// added to keep the button above it. If anything here throws, the margin stays at
			// bottomL.
			if (Build.VERSION.SDK_INT >= 21) {
				try {
					w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
					w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
					w.setStatusBarColor(Color.TRANSPARENT);
					w.getDecorView()
							.setSystemUiVisibility(
									View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
											| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
											| View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
					w.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
					mBtnParams.bottomMargin = navigationBarH+bottomL;
					mBtn.setLayoutParams(mBtnParams);

				} catch (Exception e) {

				}
			}

			w.setWindowAnimations(R.style.dialogWindowAnim3); // 添加动画

			mBtn.setOnClickListener(new UpdateIntroduceListener());
			editIntroduceTxt.requestFocus();
			// 显示软键盘
			editIntroduceTxt.postDelayed(new Runnable() {
				@Override
				public void run() {
					InputMethodManager imm = (InputMethodManager) mActivity
							.getApplicationContext().getSystemService(
									Context.INPUT_METHOD_SERVICE);
					imm.showSoftInput(editIntroduceTxt, InputMethodManager.SHOW_IMPLICIT);
				}
			}, 300);
			Timer timer = new Timer();
			timer.schedule(new MyApplication.SetShowDialogFlagTimeTask(), 333); // 毫秒
		}

	}

	private class MyKeyboardStateObserver implements OnKeyboardVisibilityListener {
		@Override
		public void onKeyboardShow(int heightDifference) {
			onMyKeyboardShow(heightDifference);
		}

		@Override
		public void onKeyboardHide(int heightDifference) {
			// A hide event with a height difference above a quarter of the screen width is treated
			// as a show. At width 1080 the threshold is 270 px.
			if (heightDifference > (int) (screenWidth * 0.25f)) {
				onMyKeyboardShow(heightDifference);
			} else {
				onMyKeyboardHide(heightDifference);
			}
		}
	}

	private void onMyKeyboardHide(int heightDifference) {
		try {
			// Saves the height difference while hidden as the baseline for onMyKeyboardShow.
			ParamsUtil.setKeyBoardHideHeight(mActivity, heightDifference);
		} catch (Exception e) {
		}

	}

	private void onMyKeyboardShow(int heightDifference) {
		try {
			// The height is at least 40% of screen width, 432 px at width 1080. For example, hd
			// 800 with baseline 126 and no extra gives keyBoardBlockH 674.
			int hd = Math.max(heightDifference, (int) (0.40f * screenWidth));
			int keyBoardHideH = ParamsUtil.getKeyBoardHideHeight(mActivity,
					screenWidth);

			keyBoardBlockH = hd - keyBoardHideH
					+ softInputExtraLengthOfXiaomi;
			ParamsUtil.setKeyBoardHeight(mActivity, hd);
		} catch (Exception e) {
		}

	}

	private class MyOnEditorActionListener implements
			TextView.OnEditorActionListener {
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			// Consumes the action only when the text already holds a line break and the event is
			// an Enter key. Otherwise default handling proceeds.
			return v.getText().toString().contains("\n")
					&& event.getKeyCode() == KeyEvent.KEYCODE_ENTER;
		}
	}

	private class IntroduceEditChangedListener implements TextWatcher {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			if (!s.toString().isEmpty()) {
				deleteIntroduceImgBtn.setVisibility(View.VISIBLE);
			} else {
				deleteIntroduceImgBtn.setVisibility(View.INVISIBLE);
			}
		}
	}

	private class MyOnChangeName implements
			ChangeNameDialog.OnChangeName {
		@Override
		public void change(String name) {
			if (name.isEmpty()) {
				nicknameTxtVw.setText("");
			} else {
				nicknameTxtVw.setText(name);
			}

		}
	}

	private void showEditNickNameDialog() {
		// Seeds the dialog from the shown nickname rather than mMyCommunityItemInfo, and the
		// callback writes back only to that view.
		String currentName = nicknameTxtVw.getText().toString();
		final ChangeNameDialog mChangeNameDialog = new ChangeNameDialog(
				mActivity, screenWidth, currentName, phoneStr);

		mChangeNameDialog.setOnChangeName(new MyOnChangeName());
		mChangeNameDialog.setIfFillRandomName(false);
		mChangeNameDialog.showDialog();
	}

}
