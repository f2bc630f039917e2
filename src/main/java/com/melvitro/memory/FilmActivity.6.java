package com.melvitro.memory;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.pelnoren.subtitle.DrawSubtitle;
import com.pelnoren.subtitle.FilmDataAdmin;
import com.my.control.BaseActivity;
import com.my.other.PressedButtonUtil;

public class FilmActivity extends BaseActivity implements View.OnLongClickListener,
		View.OnClickListener {

	public int selectedImgOfAlbum = 0;
	public boolean getImgFromMyAlbumLock = false;

	public FilmDataAdmin mData;

	private DrawSubtitle mDrawSubtitle;

	private ImageButton backImgBtn;

	private Context mContext;

	public boolean ifImgVwFilled1, ifImgVwFilled2, ifImgVwFilled3;
	private int stateOfFilmActivity;
	private int screenWidth;
	public int screenRealWidth;
	public int statusBarHeight;
	private int screenHeight;
	public int mLengthBlackBelt;
	public int mImgVwH;
	private int mLayout3ImgVwMT;
	private int mCropImgVwH;
	private int mCropMinLength;
	public Typeface mTypeface;

	private int mLytBottomH;
	public ImageView mImgVw1, mImgVw2, mImgVw3;
	public ImageButton mImgBtnCamera1, mImgBtnCamera2, mImgBtnCamera3;

	private FillImgHandler mFillImgHandler;

	private MyHanldler mHandler;

	/**
	 * Shows the camera button on every slot whose ifImgVwFilled flag is false. One Animation
	 * instance is shared by all the views it starts on.
	 */
	private void cameraIconShow(boolean backBtn) {
		Animation anim = AnimationUtils.loadAnimation(mContext,
				R.anim.anim_show_from_center);
		if (ifImgVwFilled1 == false) {
			mImgBtnCamera1.setVisibility(View.VISIBLE);
			mImgBtnCamera1.startAnimation(anim);
		}
		if (ifImgVwFilled2 == false) {
			mImgBtnCamera2.setVisibility(View.VISIBLE);
			mImgBtnCamera2.startAnimation(anim);
		}
		if (ifImgVwFilled3 == false) {
			mImgBtnCamera3.setVisibility(View.VISIBLE);
			mImgBtnCamera3.startAnimation(anim);
		}
		// The back button only animates when it is not already visible, so repeat calls do not
		// replay its entrance.
		if (backBtn && backImgBtn != null
				&& backImgBtn.getVisibility() != View.VISIBLE) {
			backImgBtn.setVisibility(View.VISIBLE);
			backImgBtn.startAnimation(anim);
		}
	}

	/**
	 * Builds a dialog of action buttons under image slot num (1 to 3). Any other num still builds
	 * the dialog and sets its listeners, but never shows it.
	 */
	private void showHorizontalBtns(final int num) {
		// All sizes scale with screenWidth. At 1080 px wide, mLytMargin = 8 and mImgBtnLength =
		// 151.
		int mLytMargin = (int) (0.008f * screenWidth);
		final int mImgBtnLength = (int) (0.14f * screenWidth);
		int mImgBtnPadding = 5;
		LayoutInflater factory = getLayoutInflater();
		final View mViewButtonsDialog = factory.inflate(
				R.layout.dialog_film3_buttons, null);
		LinearLayout l1 = (LinearLayout) mViewButtonsDialog
				.findViewById(R.id.film3_lyt_1);
		LinearLayout l2 = (LinearLayout) mViewButtonsDialog
				.findViewById(R.id.film3_lyt_2);
		LinearLayout l3 = (LinearLayout) mViewButtonsDialog
				.findViewById(R.id.film3_lyt_3);
		LinearLayout l4 = (LinearLayout) mViewButtonsDialog
				.findViewById(R.id.film3_lyt_4);
		MarginLayoutParams lytParam1 = (MarginLayoutParams) l1
				.getLayoutParams();
		lytParam1.width = mImgBtnLength;
		lytParam1.height = mImgBtnLength;
		// Half a margin on each side puts adjacent cells one mLytMargin apart. That is why mViewW
		// adds two margins between three cells.
		lytParam1.setMargins(mLytMargin / 2, 5 * mLytMargin, mLytMargin / 2,
				4 * mLytMargin);
		l1.setLayoutParams(lytParam1);
		MarginLayoutParams lytParam2 = (MarginLayoutParams) l2
				.getLayoutParams();
		lytParam2.width = mImgBtnLength;
		lytParam2.height = mImgBtnLength;
		lytParam2.setMargins(mLytMargin / 2, 5 * mLytMargin, mLytMargin / 2,
				4 * mLytMargin);
		l2.setLayoutParams(lytParam2);
		MarginLayoutParams lytParam3 = (MarginLayoutParams) l3
				.getLayoutParams();
		lytParam3.width = mImgBtnLength;
		lytParam3.height = mImgBtnLength;
		lytParam3.setMargins(mLytMargin / 2, 5 * mLytMargin, mLytMargin / 2,
				4 * mLytMargin);
		l3.setLayoutParams(lytParam3);
		MarginLayoutParams lytParam4 = (MarginLayoutParams) l4
				.getLayoutParams();
		lytParam4.width = mImgBtnLength;
		lytParam4.height = mImgBtnLength;
		lytParam4.setMargins(mLytMargin / 2, 5 * mLytMargin, mLytMargin / 2,
				4 * mLytMargin);
		l4.setLayoutParams(lytParam4);
		l3.setVisibility(View.GONE);
		ImageButton mImgBtnCrop = (ImageButton) mViewButtonsDialog
				.findViewById(R.id.imgbtn_film3_dialog1);
		ImageButton mImgBtnFilter = (ImageButton) mViewButtonsDialog
				.findViewById(R.id.imgbtn_film3_dialog2);
		ImageButton mImgBtnSave = (ImageButton) mViewButtonsDialog
				.findViewById(R.id.imgbtn_film3_dialog3);
		ImageButton mImgBtnShare = (ImageButton) mViewButtonsDialog
				.findViewById(R.id.imgbtn_film3_dialog4);
		// The icon takes 68% of its cell, e.g. 151 * 0.68 = 102 px.
		int imgbtnLength = (int) (mImgBtnLength * 0.68f);
		MarginLayoutParams imgbtnCropParam = (MarginLayoutParams) mImgBtnCrop
				.getLayoutParams();
		imgbtnCropParam.width = imgbtnLength;
		imgbtnCropParam.height = imgbtnLength;
		mImgBtnCrop.setLayoutParams(imgbtnCropParam);
		MarginLayoutParams imgbtnFilterParam = (MarginLayoutParams) mImgBtnFilter
				.getLayoutParams();
		imgbtnFilterParam.width = imgbtnLength;
		imgbtnFilterParam.height = imgbtnLength;
		mImgBtnFilter.setLayoutParams(imgbtnFilterParam);
		MarginLayoutParams imgbtnSaveParam = (MarginLayoutParams) mImgBtnSave
				.getLayoutParams();
		imgbtnSaveParam.width = imgbtnLength;
		imgbtnSaveParam.height = imgbtnLength;
		mImgBtnSave.setLayoutParams(imgbtnSaveParam);
		MarginLayoutParams imgbtnShareParam = (MarginLayoutParams) mImgBtnShare
				.getLayoutParams();
		imgbtnShareParam.width = imgbtnLength;
		imgbtnShareParam.height = imgbtnLength;
		mImgBtnShare.setLayoutParams(imgbtnShareParam);

		// This padding is a fixed 5 px and does not scale with the screen.
		mImgBtnCrop.setPadding(mImgBtnPadding, mImgBtnPadding, mImgBtnPadding,
				mImgBtnPadding);
		mImgBtnFilter.setPadding(mImgBtnPadding, mImgBtnPadding,
				mImgBtnPadding, mImgBtnPadding);
		mImgBtnSave.setPadding(mImgBtnPadding, mImgBtnPadding, mImgBtnPadding,
				mImgBtnPadding);
		mImgBtnShare.setPadding(mImgBtnPadding, mImgBtnPadding,
				mImgBtnPadding, mImgBtnPadding);
		mImgBtnCrop.setImageDrawable(PressedButtonUtil.grayButtonDrawableC(
				R.drawable.film3_crop, mContext, 0.8f));
		mImgBtnFilter.setImageDrawable(PressedButtonUtil.grayButtonDrawableC(
				R.drawable.film3_filter, mContext, 0.8f));
		mImgBtnSave.setImageDrawable(PressedButtonUtil.grayButtonDrawableC(
				R.drawable.film3_save1, mContext, 0.8f));
		mImgBtnShare.setImageDrawable(PressedButtonUtil.grayButtonDrawableC(
				R.drawable.film3_share1, mContext, 0.8f));
		TextView t1 = (TextView) mViewButtonsDialog
				.findViewById(R.id.txt_film3_1);
		TextView t2 = (TextView) mViewButtonsDialog
				.findViewById(R.id.txt_film3_2);
		TextView t3 = (TextView) mViewButtonsDialog
				.findViewById(R.id.txt_film3_3);
		TextView t4 = (TextView) mViewButtonsDialog
				.findViewById(R.id.txt_film3_4);
		// At 1080 px wide, labels are 32.4 px with a 4 px top padding.
		float t = 0.030f * screenWidth;
		int paddingT = (int) (screenWidth * 0.004f);
		t1.setTextSize(TypedValue.COMPLEX_UNIT_PX, t);
		t2.setTextSize(TypedValue.COMPLEX_UNIT_PX, t);
		t3.setTextSize(TypedValue.COMPLEX_UNIT_PX, t);
		t4.setTextSize(TypedValue.COMPLEX_UNIT_PX, t);
		t1.setPadding(0, paddingT, 0, 0);
		t2.setPadding(0, paddingT, 0, 0);
		t3.setPadding(0, paddingT, 0, 0);
		t4.setPadding(0, paddingT, 0, 0);
		// three buttons are visible (the third layout is hidden)
		int mViewW = (int) (((mImgBtnLength * 3) + (mLytMargin * 2)) * 1.12f);
		final Dialog mSingleImageButtomsDialog = new Dialog(mContext,
				R.style.window_dialog);
		mSingleImageButtomsDialog.setContentView(mViewButtonsDialog);
		mSingleImageButtomsDialog.setCanceledOnTouchOutside(true);
		mSingleImageButtomsDialog.setCancelable(true);
		switch (num) {
		case 1:
			mSingleImageButtomsDialog.show();
			Window w1 = mSingleImageButtomsDialog.getWindow();
			WindowManager.LayoutParams lp1 = w1.getAttributes();
			lp1.gravity = Gravity.TOP;
			lp1.width = mViewW;
			// Each case adds one mLengthBlackBelt + mImgVwH over the one before, so the dialog
			// sits 0.2 image heights below the top of slot num. For example, with belt 40, image
			// 300, margin 0 and status bar 60, y is 160, 500 and 840.
			lp1.y = (int) (mLengthBlackBelt + 0.2f * mImgVwH) + mLayout3ImgVwMT
					+ statusBarHeight;
			w1.setAttributes(lp1);
			w1.setWindowAnimations(R.style.dialogWindowAnim2);
			break;

		case 2:// 中间圖片
			mSingleImageButtomsDialog.show();
			Window w2 = mSingleImageButtomsDialog.getWindow();
			WindowManager.LayoutParams lp2 = w2.getAttributes();
			lp2.gravity = Gravity.TOP;
			lp2.y = (int) (2 * mLengthBlackBelt + 1.2f * mImgVwH)
					+ mLayout3ImgVwMT + statusBarHeight;
			lp2.width = mViewW;
			w2.setAttributes(lp2);
			w2.setWindowAnimations(R.style.dialogWindowAnim2);
			break;

		case 3:
			mSingleImageButtomsDialog.show();
			Window w3 = mSingleImageButtomsDialog.getWindow();
			WindowManager.LayoutParams lp3 = w3.getAttributes();
			lp3.gravity = Gravity.TOP;
			lp3.y = (int) (3 * mLengthBlackBelt + 2.2f * mImgVwH)
					+ mLayout3ImgVwMT + statusBarHeight;
			lp3.width = mViewW;
			w3.setAttributes(lp3);
			w3.setWindowAnimations(R.style.dialogWindowAnim2);
			break;
		}
		// All four buttons share num and the dialog, so each handler knows which slot it acts on
		// and can close the dialog.
		mImgBtnCrop.setOnClickListener(new SingleImgButtonsListener(num,
				mSingleImageButtomsDialog));
		mImgBtnFilter.setOnClickListener(new SingleImgButtonsListener(num,
				mSingleImageButtomsDialog));
		mImgBtnSave.setOnClickListener(new SingleImgButtonsListener(num,
				mSingleImageButtomsDialog));
		mImgBtnShare.setOnClickListener(new SingleImgButtonsListener(num,
				mSingleImageButtomsDialog));

	}

	/**
	 * One-digit values take a single slot. Two-digit values such as 12 or 23 take two slots in
	 * order, the second under the keys c2 and e2. Other values leave the bundle empty.
	 */
	private void showFilm1ShareDialog(int share) {
		Bundle b3 = new Bundle();
		switch (share) {
		case 1:
			b3.putString("c1", mData.stringC1);
			b3.putString("e1", mData.stringE1);
			String wechatString = mData.stringC1;
			break;
		case 2:
			b3.putString("c1", mData.stringC2);
			b3.putString("e1", mData.stringE2);
			String wechatString2 = mData.stringC2;
			break;
		case 3:
			b3.putString("c1", mData.stringC3);
			b3.putString("e1", mData.stringE3);
			String wechatString3 = mData.stringC3;
			break;
		case 12:
			b3.putString("c1", mData.stringC1);
			b3.putString("e1", mData.stringE1);
			b3.putString("c2", mData.stringC2);
			b3.putString("e2", mData.stringE2);
			String wechatString12 = mData.stringC1 + "\n" + mData.stringC2;
			break;
		case 13:
			b3.putString("c1", mData.stringC1);
			b3.putString("e1", mData.stringE1);
			b3.putString("c2", mData.stringC3);
			b3.putString("e2", mData.stringE3);
			String wechatString13 = mData.stringC1 + "\n" + mData.stringC3;
			break;
		case 23:
			b3.putString("c1", mData.stringC2);
			b3.putString("e1", mData.stringE2);
			b3.putString("c2", mData.stringC3);
			b3.putString("e2", mData.stringE3);
			String wechatString23 = mData.stringC2 + "\n" + mData.stringC3;
			break;

		default:
			break;
		}

	}

	@Override
	public void onClick(View v) {
		// A filled slot in state 1 opens its action buttons. Otherwise, in state 9, tapping a slot
		// selects it, but only when it is not already selected and getImgFromMyAlbumLock is not
		// held.
		switch (v.getId()) {
		case R.id.imgvw1:
			if (ifImgVwFilled1 && stateOfFilmActivity == 1) {
				showHorizontalBtns(1);
			} else {
				if (stateOfFilmActivity == 9
						&& selectedImgOfAlbum != 1
						&& !getImgFromMyAlbumLock) {
					selectedImgOfAlbum = 1;
					showSelectImgFlag(true);

				}
			}
			break;
		case R.id.imgvw2:
			if (ifImgVwFilled2 && stateOfFilmActivity == 1) {
				showHorizontalBtns(2);
			} else {
				if (stateOfFilmActivity == 9
						&& selectedImgOfAlbum != 2
						&& !getImgFromMyAlbumLock) {
					selectedImgOfAlbum = 2;
					showSelectImgFlag(true);
				}
			}
			break;
		case R.id.imgvw3:
			if (ifImgVwFilled3 && stateOfFilmActivity == 1) {
				showHorizontalBtns(3);
			} else {
				if (stateOfFilmActivity == 9
						&& selectedImgOfAlbum != 3
						&& !getImgFromMyAlbumLock) {
					selectedImgOfAlbum = 3;
					showSelectImgFlag(true);
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		event.getAction();
		// Returning false leaves every touch on the activity unconsumed.
		return false;
	}

	@Override
	protected void onStart() {
		super.onStart();
		Log.d("Film", "start onStart~~~");
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		Log.d("Film", "start onRestart~~~");
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.d("Film", "start onResume~~~");
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.d("Film", "start onPause~~~");
	}

	@Override
	protected void onStop() {
		super.onStop();
		Log.d("Film", "start onStop~~~");
	}

	@Override
	protected void onDestroy() {
		// The content is replaced before super.onDestroy() releases the activity.
		setContentView(R.layout.view_null);
		super.onDestroy();
		// Removing every queued callback and message keeps handler work from running on views
		// after the activity is destroyed.
		if (mFillImgHandler != null) {
			mFillImgHandler.removeCallbacksAndMessages(null);
		}
		if (mHandler != null) {
			mHandler.removeCallbacksAndMessages(null);
		}
	}

	public int getScreenWidth() {
		return screenWidth;
	}

	public int getRealScreenWidth() {
		return screenRealWidth;
	}

	public int getScreenHeight() {
		return screenHeight;
	}

	public int getCropImgVwH() {
		return mCropImgVwH;
	}

	public int getCropMinLength() {
		return mCropMinLength;
	}

	public int getLytBottomH() {
		return mLytBottomH;
	}

	/** 显示toast 信息 **/
	public void showToast(String message) {
		// Text size and padding scale with screenWidth. At 1080 px wide that gives 35.6 px text
		// with 32 px vertical and 54 px horizontal padding.
		Toast mTosat = new Toast(mContext);
		View mView = LayoutInflater.from(mContext).inflate(R.layout.toast_view,
				null, true);
		TextView mTxtVw = (TextView) mView.findViewById(R.id.txt_toast);
		mTxtVw.setText(message);
		float size = 0.033f * screenWidth;
		mTxtVw.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
		int paddingH = (int) (screenWidth * 0.03f);
		int paddingW = (int) (screenWidth * 0.05f);
		mTxtVw.setPadding(paddingW, paddingH, paddingW, paddingH);
		mTosat.setView(mView);
		mTosat.setDuration(Toast.LENGTH_SHORT);
		mTosat.show();
	}

	/**
	 * Redraws all three slots from mData. A filled slot gets its cropped, filtered bitmap with
	 * subtitles. An empty slot gets a subtitle-only image and shows its camera button. Camera
	 * visibility of filled slots is left unchanged.
	 */
	public void refresh3Image() {
		// 刷新图片
		if (ifImgVwFilled1) {
			mImgVw1.setImageBitmap(mDrawSubtitle.drawSubtitle(
					mData.mBmpCroppedFiltered1, mData.stringC1, mData.stringE1,
					0, 0, mTypeface));
		} else {
			mImgVw1.setImageBitmap(mDrawSubtitle.drawSubtitleEmptyImage(
					mData.stringC1, mData.stringE1, 0, 0, mTypeface));
			mImgBtnCamera1.setVisibility(View.VISIBLE);
		}
		if (ifImgVwFilled2) {
			mImgVw2.setImageBitmap(mDrawSubtitle.drawSubtitle(
					mData.mBmpCroppedFiltered2, mData.stringC2, mData.stringE2,
					0, 0, mTypeface));
		} else {
			mImgVw2.setImageBitmap(mDrawSubtitle.drawSubtitleEmptyImage(
					mData.stringC2, mData.stringE2, 0, 0, mTypeface));
			mImgBtnCamera2.setVisibility(View.VISIBLE);
		}
		if (ifImgVwFilled3) {
			mImgVw3.setImageBitmap(mDrawSubtitle.drawSubtitle(
					mData.mBmpCroppedFiltered3, mData.stringC3, mData.stringE3,
					0, 0, mTypeface));
		} else {
			mImgVw3.setImageBitmap(mDrawSubtitle.drawSubtitleEmptyImage(
					mData.stringC3, mData.stringE3, 0, 0, mTypeface));
			mImgBtnCamera3.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

	}

	/** 隐藏手机自带键盘 **/
	public void hideSoftInput() {
		// The decor view's token targets whichever view in this window holds the keyboard.
		InputMethodManager imm = (InputMethodManager) getApplicationContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(),
				0);
	}

}
