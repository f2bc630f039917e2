/*
 * Lets the user straighten and crop one of three photo slots in a film-style editor before it is
 * filtered and captioned. The fragment tag ("crop11"/"crop12", "crop21"/"crop22" or
 * "crop31"/"crop32") picks the slot, whose original bitmap and saved rotation state are read from
 * the activity's shared data. Quarter turns, mirroring and undo re-render the image on the UI
 * thread, while seek-bar fine rotation renders on a worker thread and returns through a Handler,
 * guarded by mLock. Confirming crops to a fixed 47:20 frame, shrinks, filters and captions the
 * result, writes the image and rotation state back to the activity and asks it to remove this
 * fragment.
 */
package com.pelnoren.subtitle;

import android.app.Fragment;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.animation.AlphaAnimation;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.edmodo.cropper.CropImageView;
import com.my.filter.ImageUtilRotate;
import com.my.other.PressedButtonUtil;
import com.melvitro.memory.FilmActivity;
import com.melvitro.memory.R;

public class FilmCropFragment extends Fragment implements OnClickListener{

    private FilmActivity mFilmActivity;
    ImageUtilRotate mImageUtilRotate;
    DrawSubtitle mDrawSubtitle;
    /**
     * Quarter-turn angle in degrees; the rotate button keeps it at 0, 90, 180 or 270.
     */
    private int rotate = 0;
    /**
     * Mirror flag toggled between 0 and 1 by the reverse button.
     */
    private int reverse = 0;
    /**
     * Fine rotation in degrees taken from the seek bar as progress minus 45, so progress 45 means
     * 0 and progress 0 means -45.
     */
    private int rotateExact = 0;
    private final float pressGrayRate = 0.8f;
    private TextView restoreBtn;
    int screenRealWidth;
    int screenWidth;
    int screenHeight;
    
    SeekBar mSeekBarDegree;
    TextView mTxtDegree;
    int mCropImgVwH;
    int mCropMinLength;
    private CropImageView mCropImageView;
    
    // Shows the rotated bitmap; rotates again if the degree changed while the worker was running
    private Handler handler = new Handler(){
    	// Runs on the looper of the thread that built the fragment, so the image view is touched
    	// only there.
    	public void handleMessage(Message msg){
    		super.handleMessage(msg);
    		mCropImageView.setImageBitmap((Bitmap)msg.obj);
			if(msg.arg1 != rotateExact){
				subThreadRotate();
			}else{
				mLock = false;
			}
    	}
    };
    /**
     * True while a worker rotation is in flight; while it is set the buttons do nothing and
     * seek-bar moves only record the new degree for the handler to pick up.
     */
    private boolean mLock = false;
    private final int colorTransparent = 0;
    
	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Order matters: the activity must be known before initialRotateData reads the slot state,
		// and that state must be loaded before findView sets up the seek bar, label and restore
		// button from it.
		mImageUtilRotate = new ImageUtilRotate();
		mFilmActivity = ((FilmActivity)getActivity());
		initialRotateData();
		screenRealWidth = mFilmActivity.getRealScreenWidth();
		screenWidth = mFilmActivity.getScreenWidth();
		screenHeight = mFilmActivity.getScreenHeight();
		mCropImgVwH = (int)(screenRealWidth * 4f / 3);
		mCropMinLength = mFilmActivity.getCropMinLength();
		mDrawSubtitle = new DrawSubtitle(screenWidth);
		final View mView = inflater.inflate(R.layout.fragment_film_crop, container, false);
		
		findView(mView);
				
		return mView;
	}
	
	private void findView(View view){
		view.setClickable(true);
		
		// Sizes below are fractions of the real screen width; with a width of 1080 px the top
		// margin is 54 px.
		mCropImageView = (CropImageView)view.findViewById(R.id.cropview_film3);
		mCropImageView.setScreenWidth(screenWidth);
		MarginLayoutParams mCropImageViewParams = (MarginLayoutParams)mCropImageView.getLayoutParams();
		mCropImageViewParams.topMargin = (int)(screenRealWidth * 0.05f);
		mCropImageView.setLayoutParams(mCropImageViewParams);
		mCropImageView.setFixedAspectRatio(true);
		// The crop frame is locked to 47:20, the same ratio getCropMinLength uses to size its
		// smallest crop.
		mCropImageView.setAspectRatio(47, 20);
		mCropImageView.setGuidelines(1);
		refreshImageView();
		
		// With a 1080 px width: button height 129, bottom blank 432, so the bottom layout is 561
		// px high.
		int restoreBtnH = (int)(screenRealWidth * 0.12f);
		int lengthOfBottomBlank = (int)(screenRealWidth * 0.40f);
		RelativeLayout mLytBottom = (RelativeLayout)view.findViewById(R.id.lyt_frgmt_film3_crop_bottom);
		MarginLayoutParams mLytBottomParams = (MarginLayoutParams)mLytBottom.getLayoutParams();
		mLytBottomParams.height = lengthOfBottomBlank + restoreBtnH;
		mLytBottom.setLayoutParams(mLytBottomParams);
				
		int restoreBtnPW = (int)(screenRealWidth * 0.025f);
		restoreBtn = (TextView)mLytBottom.findViewById(R.id.btn_frgmt_film3_crop_undo);
		MarginLayoutParams restoreBtnParams = (MarginLayoutParams)restoreBtn.getLayoutParams();
		restoreBtnParams.height = restoreBtnH;
		restoreBtn.setLayoutParams(restoreBtnParams);
		restoreBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenRealWidth * 0.031f);
		restoreBtn.setPadding(restoreBtnPW, 0, restoreBtnPW, 0);
		restoreBtn.setOnClickListener(this);
		initialRestoreBtn();
		
		// With a 1080 px width the regulate row is 241 px high and 918 px wide, making the seek
		// bar 440 px wide.
		int mLytBottomRegulateH = (int)(lengthOfBottomBlank * 0.56f);
		int mLytBottomRegulateW = (int)(screenRealWidth * 0.85f);
		LinearLayout mLytBottomRegulate = (LinearLayout)mLytBottom.findViewById(R.id.lyt_frgmt_film3_crop_regulate);
		MarginLayoutParams mLytBottomRegulateParams = (MarginLayoutParams)mLytBottomRegulate.getLayoutParams();
		mLytBottomRegulateParams.height = mLytBottomRegulateH; 
		mLytBottomRegulate.setLayoutParams(mLytBottomRegulateParams);
		
		int mSeekBarDegreeW = (int)(mLytBottomRegulateW * 0.48f);
		mSeekBarDegree = (SeekBar)mLytBottomRegulate.findViewById(R.id.skbr_frgmt_film3_crop_degree);
		mTxtDegree = (TextView)mLytBottomRegulate.findViewById(R.id.txt_frgmt_film3_crop_degree);
		MarginLayoutParams mSeekBarDegreeParams = (MarginLayoutParams)mSeekBarDegree.getLayoutParams();
		mSeekBarDegreeParams.width = mSeekBarDegreeW;
		mSeekBarDegree.setLayoutParams(mSeekBarDegreeParams);
		// The listener is attached before setProgress below, so if that call changes the progress,
		// onProgressChanged fires and starts a worker rotation for the restored degree.
		mSeekBarDegree.setOnSeekBarChangeListener(new MyOnSeekBarChangeListener());
		mSeekBarDegree.setProgress(rotateExact + 45);
		
		mSeekBarDegree.setThumb(PressedButtonUtil.getThumbDrawble(screenRealWidth, mFilmActivity));
		
		mTxtDegree.setPadding(0, (int)(screenRealWidth * 0.035f), 0, 0);
		float mTextSize = screenRealWidth * 0.03f;
		mTxtDegree.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
		mTxtDegree.setTextColor(Color.GRAY);
		mTxtDegree.setText("" + rotateExact);
		
		ImageButton mImgBtnRotate = (ImageButton) mLytBottomRegulate.findViewById(R.id.rotate_frgmt_film3_crop);
		ImageButton mImgBtnReverse = (ImageButton) mLytBottomRegulate.findViewById(R.id.reverse_frgmt_film3_crop);
		int mImgBtnRotateL = (int)(screenRealWidth * 0.093f);
		int btnMW = (int)(screenRealWidth * 0.018f);
		MarginLayoutParams mImgBtnRotateParams = (MarginLayoutParams)mImgBtnRotate.getLayoutParams();
		mImgBtnRotateParams.width = mImgBtnRotateL; 
		mImgBtnRotateParams.height = mImgBtnRotateL;
		mImgBtnRotateParams.setMargins(btnMW, 0, btnMW, 0);
		mImgBtnRotate.setLayoutParams(mImgBtnRotateParams);
		MarginLayoutParams mImgBtnReverseParams = (MarginLayoutParams)mImgBtnReverse.getLayoutParams();
		mImgBtnReverseParams.width = mImgBtnRotateL; 
		mImgBtnReverseParams.height = mImgBtnRotateL;
		mImgBtnReverseParams.setMargins(btnMW, 0, btnMW, 0);
		mImgBtnReverse.setLayoutParams(mImgBtnReverseParams);
		
		int mImgBtnP = (int)(screenRealWidth * 0.017f);
		mImgBtnRotate.setPadding(mImgBtnP, mImgBtnP, mImgBtnP, mImgBtnP);
		mImgBtnReverse.setPadding(mImgBtnP, mImgBtnP, mImgBtnP, mImgBtnP);
		mImgBtnRotate.setAlpha(0.7f);
		mImgBtnReverse.setAlpha(0.7f);
		
		mImgBtnRotate.setImageDrawable(PressedButtonUtil.pressedButtonDrawableC(R.drawable.film3_rotate, mFilmActivity));
		mImgBtnReverse.setImageDrawable(PressedButtonUtil.pressedButtonDrawableC(R.drawable.film3_reverse, mFilmActivity));
		
		mImgBtnRotate.setOnClickListener(this);
		mImgBtnReverse.setOnClickListener(this);
		
		ImageButton mImgBtnYes = (ImageButton)mLytBottom.findViewById(R.id.imgbtn_film3_get_cropped);
		int mImgBtnYesH = (int)(lengthOfBottomBlank * 0.22f);
		int mImgBtnYesP = (int)(mImgBtnYesH * 0.15f);
		MarginLayoutParams mImgBtnYesParams = (MarginLayoutParams)mImgBtnYes.getLayoutParams();
		mImgBtnYesParams.height = mImgBtnYesH;
		mImgBtnYesParams.width = mImgBtnYesH;
		mImgBtnYesParams.setMargins(0, (int)(lengthOfBottomBlank * 0.11f), 0, 0);
		mImgBtnYes.setLayoutParams(mImgBtnYesParams);
		mImgBtnYes.setPadding(mImgBtnYesP, mImgBtnYesP, mImgBtnYesP, mImgBtnYesP);
		mImgBtnYes.setImageDrawable(PressedButtonUtil.pressedButtonDrawable2(mFilmActivity, R.drawable.imgbtn_yes, 1));
		mImgBtnYes.setOnClickListener(this);
		
		// The divider keeps its 7 px height and margins in the layout while invisible, because
		// INVISIBLE still reserves the space.
		int marginW = (int)(screenRealWidth * 0.045f);		
		View mVwLine2 = view.findViewById(R.id.line2_frgmt_film3_crop);
		MarginLayoutParams mVwLine2Params = (MarginLayoutParams)mVwLine2.getLayoutParams();
		mVwLine2Params.height = 7;
		mVwLine2Params.setMargins(marginW, 0, marginW, 0);
		mVwLine2.setLayoutParams(mVwLine2Params);
		mVwLine2.setVisibility(View.INVISIBLE);
		
	}
	
	private void initialRestoreBtn(){
		// The restore button is shown only when at least one of the three transforms differs from
		// zero.
		if(rotate == 0 && reverse == 0 && rotateExact == 0){
			restoreBtn.setVisibility(View.INVISIBLE);
		}else{
			restoreBtn.setVisibility(View.VISIBLE);
		}
	}
	
	private void initialRotateData(){
		// A tag matching none of the three slot pairs leaves all transforms at 0.
		if(getTag().equals("crop11") || getTag().equals("crop12")){
			rotate = mFilmActivity.mData.rotate1;
			reverse = mFilmActivity.mData.reverse1;
			rotateExact = mFilmActivity.mData.rotateExact1;
		}else if(getTag().equals("crop21") || getTag().equals("crop22")){
			rotate = mFilmActivity.mData.rotate2;
			reverse = mFilmActivity.mData.reverse2;
			rotateExact = mFilmActivity.mData.rotateExact2;
		}else if(getTag().equals("crop31") || getTag().equals("crop32")){
			rotate = mFilmActivity.mData.rotate3;
			reverse = mFilmActivity.mData.reverse3;
			rotateExact = mFilmActivity.mData.rotateExact3;
		}
	}
	
	/**
	 * Renders synchronously on the calling thread from the untouched original bitmap, applying
	 * quarter turn, mirror and fine degree together, so repeated calls never compound earlier
	 * rotations.
	 */
	private void refreshImageView(){
		if(getTag().equals("crop11") || getTag().equals("crop12")){
			mCropImageView.setMinlen(getCropMinLength(1));
			mCropImageView.setImageBitmap(mImageUtilRotate.rotate(mFilmActivity.mData.mBmpOri1, rotate, reverse, rotateExact));
		}else if(getTag().equals("crop21") || getTag().equals("crop22")){
			mCropImageView.setMinlen(getCropMinLength(2));
			mCropImageView.setImageBitmap(mImageUtilRotate.rotate(mFilmActivity.mData.mBmpOri2, rotate, reverse, rotateExact));
		}else if(getTag().equals("crop31") || getTag().equals("crop32")){
			mCropImageView.setMinlen(getCropMinLength(3));
			mCropImageView.setImageBitmap(mImageUtilRotate.rotate(mFilmActivity.mData.mBmpOri3, rotate, reverse, rotateExact));
		}
	}
	
	/**
	 * Returns the smaller of the activity's minimum crop length and the height of a 47:20 crop
	 * spanning the bitmap's shorter side. Example: a 1000x800 bitmap gives 800 * 20 / 47 = 340
	 * with integer division, so a configured minimum of 400 becomes 340. Any exception, such as
	 * from a missing bitmap, falls back to the configured minimum.
	 */
	private int getCropMinLength(int num){
		int minlength = mCropMinLength;
		try{
			int l;
			Bitmap mBitmap;
			switch (num) {
			case 1:
				mBitmap = mFilmActivity.mData.mBmpOri1;
				break;
			case 2:
				mBitmap = mFilmActivity.mData.mBmpOri2;
				break;
			case 3:
				mBitmap = mFilmActivity.mData.mBmpOri3;
				break;
			default:
				mBitmap = mFilmActivity.mData.mBmpOri1;
				break;
			}
			l = Math.min(mBitmap.getWidth(), mBitmap.getHeight());
			minlength = Math.min(mCropMinLength, l * 20 / 47);
		}catch (Exception e) {
		}
		return minlength;
	}
	
	private void subThreadRotate(){
		// Set before the thread starts, so a seek-bar change arriving meanwhile does not start a
		// second worker.
		mLock = true;
		new Thread(){
			public void run(){
				Message mMessage = new Message();
				// The degree is captured once here and used for the rotation, so the handler can
				// compare it with the live rotateExact; e.g. if this worker renders 5 but the user
				// has moved on to 12, the handler shows the 5 result and starts again with 12.
				mMessage.arg1 = rotateExact;
				Bitmap mBitmap = null;
				if (getTag().equals("crop11") || getTag().equals("crop12")) {
					mBitmap = mImageUtilRotate.rotate(mFilmActivity.mData.mBmpOri1,
							rotate, reverse, mMessage.arg1);
				} else if (getTag().equals("crop21")
						|| getTag().equals("crop22")) {
					mBitmap = mImageUtilRotate.rotate(mFilmActivity.mData.mBmpOri2,
							rotate, reverse, mMessage.arg1);
				} else if (getTag().equals("crop31")
						|| getTag().equals("crop32")) {
					mBitmap = mImageUtilRotate.rotate(mFilmActivity.mData.mBmpOri3,
							rotate, reverse, mMessage.arg1);
				}
				mMessage.obj = mBitmap;
				// Hands the bitmap to the handler so the view update and mLock release happen on
				// its thread.
				handler.sendMessage(mMessage);
	    	}
	    }.start();
	}
	
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rotate_frgmt_film3_crop:
			if (!mLock) {
				setSeekBarMiddle();
				// When mirrored the angle steps down by 90 instead of up; 270 + 90 wraps to 0 and
				// 0 - 90 wraps to 270.
				if (reverse == 0) {
					rotate += 90;
					if (rotate == 360) {
						rotate = 0;
					}
				} else if (reverse == 1) {
					rotate -= 90;
					if (rotate == -90) {
						rotate = 270;
					}
				}
				refreshImageView();
				showRestoreBtn(true, true);
			}
			break;
			
		case R.id.reverse_frgmt_film3_crop:
			if (!mLock) {
				// Resetting the degree moves the seek bar to 45, which may fire the listener and
				// start a worker rotation at 0 before the synchronous refresh below.
				setSeekBarMiddle();
				if (reverse == 0) {
					reverse = 1;
				} else if (reverse == 1) {
					reverse = 0;
				}
				refreshImageView();
				showRestoreBtn(true, true);
			}
			break;
			
		case R.id.btn_frgmt_film3_crop_undo:
			// Undo does nothing when every transform is already zero, so the restore button is not
			// hidden twice.
			if (!mLock && (rotate != 0 || reverse != 0 || rotateExact != 0)) {
				rotate = 0;
				reverse = 0;
				rotateExact = 0;
				refreshImageView();
				// Moving to progress 45 fires the listener if the bar was elsewhere, which sets
				// rotateExact back to 0 and redraws; it also calls showRestoreBtn(true), so the
				// hide call comes after it.
				mSeekBarDegree.setProgress(45);
				showRestoreBtn(false, true);
			}
			break;
		case R.id.imgbtn_film3_get_cropped:
			if (!mLock) {
				if (getTag().equals("crop11") || getTag().equals("crop12")) {
					mFilmActivity.mData.mBmpCropped1 = mCropImageView
							.getCroppedImage();
					int w = mFilmActivity.mData.mBmpCropped1.getWidth();
					int h = mFilmActivity.mData.mBmpCropped1.getHeight();
					// Crops wider than the real screen width are scaled down uniformly; e.g. a
					// 2160x919 crop on a 1080 px screen uses rate 0.5 and becomes about 1080x460.
					if (w > screenRealWidth) {
						float rate = (float) screenRealWidth / w;
						Matrix m = new Matrix();
						m.setScale(rate, rate);
						mFilmActivity.mData.mBmpCropped1 = Bitmap
								.createBitmap(mFilmActivity.mData.mBmpCropped1, 0, 0,
										w, h, m, true);
					}
					// The scaled crop is kept unfiltered in mBmpCropped1 and the filtered copy
					// separately, then captions are drawn onto the filtered copy for display.
					mFilmActivity.mData.mBmpCroppedFiltered1 = mDrawSubtitle
							.filmFilter(mFilmActivity.mData.mBmpCropped1,
									mFilmActivity.mData.filter1, mFilmActivity.mData.filterRate1);
					mFilmActivity.mImgVw1.setImageBitmap(mDrawSubtitle
							.drawSubtitle(mFilmActivity.mData.mBmpCroppedFiltered1,
									mFilmActivity.mData.stringC1, mFilmActivity.mData.stringE1, 0, 0, mFilmActivity.mTypeface));
					mFilmActivity.mImgVw1.setVisibility(View.INVISIBLE);
					mFilmActivity.mImgBtnCamera1.setVisibility(View.INVISIBLE);
					// The current transforms are saved back to the slot so reopening the crop for
					// this slot restores the same rotation, mirror and degree.
					mFilmActivity.ifImgVwFilled1 = true;
					mFilmActivity.mData.rotate1 = rotate;
					mFilmActivity.mData.reverse1 = reverse;
					mFilmActivity.mData.rotateExact1 = rotateExact;
					mFilmActivity.removeCropFragment(1, 1);
					
				} else if (getTag().equals("crop21") || getTag().equals("crop22")) {
					// Same steps as slot 1, using the slot 2 bitmaps, filter, captions and views.
					mFilmActivity.mData.mBmpCropped2 = mCropImageView
							.getCroppedImage();
					int w = mFilmActivity.mData.mBmpCropped2.getWidth();
					int h = mFilmActivity.mData.mBmpCropped2.getHeight();
					if (w > screenRealWidth) {
						float rate = (float) screenRealWidth / w;
						Matrix m = new Matrix();
						m.setScale(rate, rate);
						mFilmActivity.mData.mBmpCropped2 = Bitmap
								.createBitmap(mFilmActivity.mData.mBmpCropped2, 0, 0,
										w, h, m, true);
					}
					mFilmActivity.mData.mBmpCroppedFiltered2 = mDrawSubtitle
							.filmFilter(mFilmActivity.mData.mBmpCropped2,
									mFilmActivity.mData.filter2, mFilmActivity.mData.filterRate2);
					mFilmActivity.mImgVw2.setImageBitmap(mDrawSubtitle
							.drawSubtitle(mFilmActivity.mData.mBmpCroppedFiltered2,
									mFilmActivity.mData.stringC2, mFilmActivity.mData.stringE2, 0, 0, mFilmActivity.mTypeface));
					mFilmActivity.mImgVw2.setVisibility(View.INVISIBLE);
					mFilmActivity.mImgBtnCamera2.setVisibility(View.INVISIBLE);
					mFilmActivity.ifImgVwFilled2 = true;
					mFilmActivity.mData.rotate2 = rotate;
					mFilmActivity.mData.reverse2 = reverse;
					mFilmActivity.mData.rotateExact2 = rotateExact;
					mFilmActivity.removeCropFragment(2, 1);
				} else if (getTag().equals("crop31") || getTag().equals("crop32")) {
					// Same steps as slot 1, using the slot 3 bitmaps, filter, captions and views.
					mFilmActivity.mData.mBmpCropped3 = mCropImageView
							.getCroppedImage();
					int w = mFilmActivity.mData.mBmpCropped3.getWidth();
					int h = mFilmActivity.mData.mBmpCropped3.getHeight();
					if (w > screenRealWidth) {
						float rate = (float) screenRealWidth / w;
						Matrix m = new Matrix();
						m.setScale(rate, rate);
						mFilmActivity.mData.mBmpCropped3 = Bitmap
								.createBitmap(mFilmActivity.mData.mBmpCropped3, 0, 0,
										w, h, m, true);
					}
					mFilmActivity.mData.mBmpCroppedFiltered3 = mDrawSubtitle
							.filmFilter(mFilmActivity.mData.mBmpCropped3,
									mFilmActivity.mData.filter3, mFilmActivity.mData.filterRate3);
					mFilmActivity.mImgVw3.setImageBitmap(mDrawSubtitle
							.drawSubtitle(mFilmActivity.mData.mBmpCroppedFiltered3,
									mFilmActivity.mData.stringC3, mFilmActivity.mData.stringE3, 0, 0, mFilmActivity.mTypeface));
					mFilmActivity.mImgVw3.setVisibility(View.INVISIBLE);
					mFilmActivity.mImgBtnCamera3.setVisibility(View.INVISIBLE);
					mFilmActivity.ifImgVwFilled3 = true;
					mFilmActivity.mData.rotate3 = rotate;
					mFilmActivity.mData.reverse3 = reverse;
					mFilmActivity.mData.rotateExact3 = rotateExact;
					mFilmActivity.removeCropFragment(3, 1);
				}
			}
			break;

		default:
			break;
		}
	}
    
    /**
     * Changes visibility only when it differs from the request, so the fade runs once per real
     * change: 388 ms to fade in, 188 ms to fade out. Any exception, such as before the button
     * exists, is swallowed.
     */
    private void showRestoreBtn(boolean show , boolean anim) {
    		try {
    			if(show){
    				if(restoreBtn.getVisibility() != View.VISIBLE){
    					restoreBtn.setVisibility(View.VISIBLE);
    					if(anim){
    						AlphaAnimation alphaHideAnim = new AlphaAnimation(0, 1);
	    					alphaHideAnim.setDuration(388);
	    					restoreBtn.startAnimation(alphaHideAnim);
    					}
    					
    				}
    			}else{
    				if(restoreBtn.getVisibility() == View.VISIBLE){
    					restoreBtn.setVisibility(View.INVISIBLE);
    					if(anim){
    						AlphaAnimation alphaHideAnim = new AlphaAnimation(1, 0);
	    					alphaHideAnim.setDuration(188);
	    					restoreBtn.startAnimation(alphaHideAnim);
    					}
    					
    				}
    			}
			} catch (Exception e) {
		}
	}
    
    /**
     * The field is cleared first so the degree is already 0 even when the bar is at 45 and
     * setProgress triggers no callback.
     */
    private void setSeekBarMiddle(){
    		rotateExact = 0;
    		mSeekBarDegree.setProgress(45);
    }
    
    /**
     * Turns seek-bar progress into a fine rotation and starts a worker render when none is
     * running.
     */
    private class MyOnSeekBarChangeListener implements OnSeekBarChangeListener{

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			// Runs for user drags and for programmatic setProgress calls alike, since fromUser is
			// not checked.
			int p = progress - 45;
			mTxtDegree.setText("" + p);
			// Stored even while locked; the handler then sees a mismatch with its captured degree
			// and renders again with this value.
			rotateExact = p;
			if(!mLock){
				subThreadRotate();
    			showRestoreBtn(true, true);
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			
		}
    	
    }

}
