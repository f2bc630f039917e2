package com.melvitro.memory;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import com.pelnoren.subtitle.DrawSubtitle;
import com.pelnoren.subtitle.FilmCropFragment;
import com.pelnoren.subtitle.FilmDataAdmin;
import com.pelnoren.subtitle.FilmEditAllFragment;
import com.pelnoren.subtitle.FilmFilterFragment;
import com.pelnoren.subtitle.FilmSubtitleFragment;
import com.pelnoren.subtitle.MyAlbumAdapter;
import com.my.control.BaseActivity;
import com.my.other.MyBitmapUtil;

/**
 * Hosts three film frames (slots 1 to 3); fragment editors slide over them and a filled frame can
 * be long-pressed to start a drag.
 */
public class FilmActivity extends BaseActivity implements
		View.OnLongClickListener, View.OnClickListener {

	public FilmDataAdmin mData;

	public ImageView mImgVw1, mImgVw2, mImgVw3;
	public ImageButton mImgBtnCamera1, mImgBtnCamera2, mImgBtnCamera3;
	private ImageView imgFlag1, imgFlag2, imgFlag3;
	private ImageButton backImgBtn;
	private ImageButton mImgBtnDustbin;
	public ImageView mImgVwMoving;
	public Typeface mTypeface;
	public FilmCropFragment mFilmCropFragment;
	public FilmSubtitleFragment mFilmSubtitleFragment;
	public FilmEditAllFragment mFilmEditAllFragment;
	public FilmFilterFragment mFilmFilterFragment;
	private MyAlbumAdapter mMyAlbumAdapter;

	private RelativeLayout mReltvLytBottomDustbin;

	public int screenRealWidth;
	/**
	 * 1 is the idle state that every clearFragment branch returns to; 3, 4 and 5 mean a drag
	 * started from slot 1, 2 or 3.
	 */
	private int stateOfFilmActivity;
	private int movingImgVwNum;

	int focusAreaNum;
	private int focusEdgeL;

	private Context mContext;
	private FragmentManager mFragmentManager;

	public boolean ifImgVwFilled1, ifImgVwFilled2, ifImgVwFilled3;
	public int mImgVwH;
	private int mCropImgVwH;
	private int mImgVwMovingW, mImgVwMovingH;
	RelativeLayout.LayoutParams mImgVwMovingParams;
	private float movingImgVwScaleRate;
	private FillImgHandler mFillImgHandler;
	public boolean getImgFromMyAlbumLock;
	private boolean selectSubtitleFragmentSearch;

	public int mLengthBlackBelt;// “黑色胶带”的长度
	private int screenX;//点击屏幕位置的x坐标
	private int screenY;//点击屏幕位置的y坐标
	private int screenWidth;
	private int screenHeight;
	private DrawSubtitle mDrawSubtitle;
	private int mLayout3ImgVwMT;
	private LinearLayout mLytBottom;
	private RelativeLayout mLytFragment;

	/**
	 * Set while an exit animation runs; every remove or hide method checks it so a second exit
	 * cannot start before clearFragment has run for the first.
	 */
	private boolean animLock;

	/**
	 * A drag starts only from a filled slot while idle (state 1); returning true consumes the long
	 * press, false lets it fall through.
	 */
	@Override
	public boolean onLongClick(View v) {
		switch (v.getId()) {
		case R.id.imgvw1:
			if (ifImgVwFilled1 && stateOfFilmActivity == 1) {
				movingImgVwShow(1);
				movingImgVwNum = 1;
				return true;
			} else {
				return false;
			}
		case R.id.imgvw2:
			if (ifImgVwFilled2 && stateOfFilmActivity == 1) {
				movingImgVwShow(2);
				movingImgVwNum = 2;
				return true;
			} else {
				return false;
			}
		case R.id.imgvw3:
			if (ifImgVwFilled3 && stateOfFilmActivity == 1) {
				movingImgVwShow(3);
				movingImgVwNum = 3;
				return true;
			} else {
				return false;
			}
		default:
			return false;
		}
	}

	//Fragment被右滑出动画后运行的监听类
	private class FragmentRightOutListener implements Animation.AnimationListener {

		int mState;

		FragmentRightOutListener(int state) {
			mState = state;
		}

		/**
		 * The lock is held from start to end, and the fragment is cleared only after the slide-out
		 * finishes, so it stays on screen during the animation.
		 */
		@Override
		public void onAnimationStart(Animation animation) {
			animLock = true;
			lytAllMove(1);
		}
		@Override
		public void onAnimationEnd(Animation animation) {
			clearFragment(mState);
			animLock = false;
		}
		@Override
		public void onAnimationRepeat(Animation animation) {
		}
	}

	//根据相册中选取的新照片，填充每个imgVw
	private void fillImgFromMyAlbum(int selectedImg, String path) {

		// Decodes in two passes: bounds only first, then a subsampled decode, so a large photo is
		// never loaded at full size.
		BitmapFactory.Options options_getWH;
		BitmapFactory.Options options_2fillImg;

		switch (selectedImg) {
		case 1:
			options_getWH = new BitmapFactory.Options();
			options_getWH.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, options_getWH);

			int mFile_w = options_getWH.outWidth;
			int mFile_h = options_getWH.outHeight;

			options_2fillImg = new BitmapFactory.Options();
			// The int cast truncates. Example: a 4000x3000 file, mCropImgVwH 1000, screenRealWidth
			// 1080 gives max(4.0, 2.78) = 4; a result below 1 decodes at full size.
			options_2fillImg.inSampleSize = (int) Math.max((float) Math.max(
					mFile_w, mFile_h) / mCropImgVwH, (float) Math.min(mFile_w,
					mFile_h) / screenRealWidth);
			mData.mBmpOri1 = BitmapFactory.decodeFile(path, options_2fillImg);
			mData.mBmpOri1 = MyBitmapUtil.setBackgroundForBitmap(-15000805,
					mData.mBmpOri1, true);

			// Subsampling only lands near the target, so the long side is rescaled to exactly
			// mCropImgVwH; a 1000x750 decode gives rate 1 and skips the copy.
			int mBitmapLong = Math.max(mData.mBmpOri1.getWidth(), mData.mBmpOri1.getHeight());
			float rate = (float) mCropImgVwH / mBitmapLong;
	        if (rate != 1) {
	            Matrix m = new Matrix();  
	            m.setScale(rate, rate);
	            mData.mBmpOri1 = Bitmap.createBitmap(mData.mBmpOri1, 0, 0, mData.mBmpOri1.getWidth(), mData.mBmpOri1.getHeight(), m, true);
	        }
			mData.mBmpCropped1 = MyBitmapUtil.getCropFilmFormat(mData.mBmpOri1, screenRealWidth);
			mData.mBmpCroppedFiltered1 = mDrawSubtitle.filmFilter(mData.mBmpCropped1, mData.filter1, mData.filterRate1);
			// The views are updated in handleFillImg through the handler; msg.what carries the
			// slot number.
			mFillImgHandler.sendEmptyMessage(1);
			break;
		case 2:
			options_getWH = new BitmapFactory.Options();
			options_getWH.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, options_getWH);

			mFile_w = options_getWH.outWidth;
			mFile_h = options_getWH.outHeight;

			options_2fillImg = new BitmapFactory.Options();
			options_2fillImg.inSampleSize = (int) Math.max((float) Math.max(
					mFile_w, mFile_h) / mCropImgVwH, (float) Math.min(mFile_w,
					mFile_h) / screenRealWidth);
			mData.mBmpOri2 = BitmapFactory.decodeFile(path, options_2fillImg);
			mData.mBmpOri2 = MyBitmapUtil.setBackgroundForBitmap(-15000805,
					mData.mBmpOri2, true);

			mBitmapLong = Math.max(mData.mBmpOri2.getWidth(), mData.mBmpOri2.getHeight());
			rate = (float) mCropImgVwH / mBitmapLong;
	        if (rate != 1) {
	            Matrix m = new Matrix();  
	            m.setScale(rate, rate);
	            mData.mBmpOri2 = Bitmap.createBitmap(mData.mBmpOri2, 0, 0, mData.mBmpOri2.getWidth(), mData.mBmpOri2.getHeight(), m, true);
	        }
			mData.mBmpCropped2 = MyBitmapUtil.getCropFilmFormat(mData.mBmpOri2, screenRealWidth);
			mData.mBmpCroppedFiltered2 = mDrawSubtitle.filmFilter(mData.mBmpCropped2, mData.filter2, mData.filterRate2);
			mFillImgHandler.sendEmptyMessage(2);
			break;
		case 3:
			options_getWH = new BitmapFactory.Options();
			options_getWH.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, options_getWH);

			mFile_w = options_getWH.outWidth;
			mFile_h = options_getWH.outHeight;

			options_2fillImg = new BitmapFactory.Options();
			options_2fillImg.inSampleSize = (int) Math.max((float) Math.max(mFile_w, mFile_h) / mCropImgVwH,
					(float) Math.min(mFile_w,mFile_h) / screenRealWidth);
			mData.mBmpOri3 = BitmapFactory.decodeFile(path, options_2fillImg);
			mData.mBmpOri3 = MyBitmapUtil.setBackgroundForBitmap(-15000805,
					mData.mBmpOri3, true);

			mBitmapLong = Math.max(mData.mBmpOri3.getWidth(), mData.mBmpOri3.getHeight());
			rate = (float) mCropImgVwH / mBitmapLong;
	        if (rate != 1) {
	            Matrix m = new Matrix();  
	            m.setScale(rate, rate);
	            mData.mBmpOri3 = Bitmap.createBitmap(mData.mBmpOri3, 0, 0, mData.mBmpOri3.getWidth(), mData.mBmpOri3.getHeight(), m, true);
	        }
			mData.mBmpCropped3 = MyBitmapUtil.getCropFilmFormat(mData.mBmpOri3, screenRealWidth);
			mData.mBmpCroppedFiltered3 = mDrawSubtitle.filmFilter(mData.mBmpCropped3, mData.filter3, mData.filterRate3);
			mFillImgHandler.sendEmptyMessage(3);
		}

	}

	/**
	 * Shows the new frame with its subtitles, clears the slot's flag animation, then releases the
	 * album lock and refreshes the album list.
	 */
	private void handleFillImg(Message msg) {
		try {
			switch (msg.what) {
			case 1:
				mImgVw1.setImageBitmap(mDrawSubtitle.drawSubtitle(
						mData.mBmpCroppedFiltered1, mData.stringC1,
						mData.stringE1, 0, 0, mTypeface));
				imgFlag1.setImageResource(R.drawable.select_img);
				imgFlag1.clearAnimation();
				break;
			case 2:
				mImgVw2.setImageBitmap(mDrawSubtitle.drawSubtitle(
						mData.mBmpCroppedFiltered2, mData.stringC2,
						mData.stringE2, 0, 0, mTypeface));
				imgFlag2.setImageResource(R.drawable.select_img);
				imgFlag2.clearAnimation();
				break;
			case 3:
				mImgVw3.setImageBitmap(mDrawSubtitle.drawSubtitle(
						mData.mBmpCroppedFiltered3, mData.stringC3,
						mData.stringE3, 0, 0, mTypeface));
				imgFlag3.setImageResource(R.drawable.select_img);
				imgFlag3.clearAnimation();
				break;
			default:
				break;
			}
			getImgFromMyAlbumLock = false;
			mMyAlbumAdapter.notifyDataSetChanged();
		} catch (Exception e) {
		}
	}

	public void removeUnknowFragment() {
		if (!animLock) {
			Animation mAnimRightOut = AnimationUtils.loadAnimation(mContext,
					R.anim.subview_right_out);
			mAnimRightOut.setAnimationListener(new FragmentRightOutListener(1));
			mLytFragment.startAnimation(mAnimRightOut);
			// Hidden at once so the layout stays hidden afterwards; a view with a running
			// animation is still drawn until it ends.
			mLytFragment.setVisibility(View.INVISIBLE);
		}
	}

	public void removeCropFragment(int flag, int animFlag) {
		if (!animLock) {
			Animation mAnimRightOut;
			// The listener's second argument is false for the fade and true for the slide.
			if (animFlag == 1) {// animFlag为1时使用淡出动画
				mAnimRightOut = AnimationUtils.loadAnimation(mContext,
						R.anim.fragment_alpha_out);
				mAnimRightOut.setAnimationListener(new CropFragmentOutListener(
						flag, false));
			} else {// 否则使用右滑动画
				mAnimRightOut = AnimationUtils.loadAnimation(mContext,
						R.anim.subview_right_out);
				mAnimRightOut.setAnimationListener(new CropFragmentOutListener(
						flag, true));
			}
			mLytFragment.startAnimation(mAnimRightOut);
			mLytFragment.setVisibility(View.INVISIBLE);
		}
	}

	public void removeFilterFragment() {
		if (!animLock) {
			Animation mAnimRightOut = AnimationUtils.loadAnimation(mContext, R.anim.subview_right_out);
			mAnimRightOut.setAnimationListener(new FragmentRightOutListener(8));
			mLytFragment.startAnimation(mAnimRightOut);
			mLytFragment.setVisibility(View.INVISIBLE);
		}
	}

	public void removeEditSbttFragment() {
		if (!animLock) {
			Animation mAnimRightOut = AnimationUtils.loadAnimation(mContext, R.anim.subview_right_out);
			mAnimRightOut.setAnimationListener(new FragmentRightOutListener(7));
			mLytFragment.startAnimation(mAnimRightOut);
			mLytFragment.setVisibility(View.INVISIBLE);
		}
	}

	public void setSelectSubtitleFragmentSearch(Boolean b) {
		selectSubtitleFragmentSearch = b;
	}

	public void backSelectSubtitleFragment() {
		if (!animLock) {
			// While search results are showing, back only closes the search and leaves the
			// fragment open.
			if (!selectSubtitleFragmentSearch) {
				Animation mAnimRightOut = AnimationUtils.loadAnimation(mContext,
						R.anim.subview_right_out);
				mAnimRightOut.setAnimationListener(new FragmentRightOutListener(6));
				mLytFragment.startAnimation(mAnimRightOut);
				mLytFragment.setVisibility(View.INVISIBLE);
			} else if (mFilmSubtitleFragment != null) {
				mFilmSubtitleFragment.hideSearchResult(true);
			}
		}
	}

	public void hideSelectSubtitleFragment() {
		if (!animLock) {
			Animation mAnimRightOut = AnimationUtils.loadAnimation(mContext,
					R.anim.subview_right_out);
			mAnimRightOut.setAnimationListener(new FragmentRightOutListener(6));
			mLytFragment.startAnimation(mAnimRightOut);
			mLytFragment.setVisibility(View.INVISIBLE);
		}
	}

	//跳转到社区界面并关闭当前页面
	private void intent2Community() {
		// The data is dropped before leaving; NEW_TASK with CLEAR_TASK makes CommunityActivity the
		// only activity in a fresh task.
		mData = null;
		Intent intent = new Intent(FilmActivity.this, CommunityActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// 清空原有任务栈
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		// Tells CommunityActivity which screen launched it.
		intent.putExtra("fromWhere", 2);
		startActivity(intent);
		finish();
		// Must follow startActivity and finish to replace the default transition.
		overridePendingTransition(R.anim.activity_left_in,
				R.anim.activity_right_out);
	}

	private void clearFragment(int state) {
		switch (state) {
		// State 1 clears every editor fragment; each branch below does nothing if its fragment is
		// absent.
		case 1:
			clearFragment(2);
			clearFragment(8);
			clearFragment(7);
			clearFragment(6);
			break;
		case 2:
			if (mFilmCropFragment != null) {
				mFragmentManager.beginTransaction()
						.remove(mFilmCropFragment).commit();
				mFilmCropFragment = null;
				stateOfFilmActivity = 1;
			}
			break;
		case 6:
			// The subtitle fragment is hidden rather than removed, so the same instance is reused;
			// an already hidden one leaves the state unchanged.
			if (mFilmSubtitleFragment != null && !mFilmSubtitleFragment.isHidden()) {
				mFragmentManager.beginTransaction().hide(mFilmSubtitleFragment).commit();
				if (selectSubtitleFragmentSearch) {
					mFilmSubtitleFragment.hideSearchResult(false);
				}
				stateOfFilmActivity = 1;
			}
			break;
		case 7:
			if (mFilmEditAllFragment != null) {
				mFragmentManager.beginTransaction().remove(mFilmEditAllFragment)
						.commit();
				mFilmEditAllFragment = null;
				stateOfFilmActivity = 1;
			}
			break;
		case 8:
			if (mFilmFilterFragment != null) {
				mFragmentManager.beginTransaction().remove(mFilmFilterFragment)
						.commit();
				mFilmFilterFragment = null;
				stateOfFilmActivity = 1;
			}
			break;
		default:
			break;
		}
	}

	private void movingImgVwShow(int num) {
		// 1、设置可移动的imgVw的位置参数
		mImgVwMoving = (ImageView) findViewById(R.id.film3_imgvw_moving);
		// Centres the moving view on the touch point. The right and bottom margins complete the
		// screen size so the view keeps its size. Example: screenWidth 1080, screenX 300, width
		// 400 gives left 100 and right 580, and 100 + 400 + 580 = 1080.
		mImgVwMovingParams.leftMargin = this.screenX - mImgVwMovingW / 2;
		mImgVwMovingParams.topMargin = this.screenY - mImgVwMovingH / 2;
		mImgVwMovingParams.rightMargin = -mImgVwMovingW / 2
				+ this.screenWidth - this.screenX;
		mImgVwMovingParams.bottomMargin = -mImgVwMovingH / 2
				+ this.screenHeight - this.screenY;
		mImgVwMoving.setLayoutParams(mImgVwMovingParams);

		// 2、从被拖动的imgVw位置缩放并移动到点击位置的动画
		AnimationSet mAnimation = new AnimationSet(true);
		// Starts at 1/movingImgVwScaleRate of full size and grows to full size while it moves.
		ScaleAnimation mScaleAnimation = new ScaleAnimation(1
				/ movingImgVwScaleRate, 1, 1 / movingImgVwScaleRate, 1,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		mScaleAnimation.setDuration(188);
		TranslateAnimation mTranslateAnimation;
		// Starts over the centre of the source slot and ends at the touch point. Slot n's centre y
		// is mLayout3ImgVwMT + n * mLengthBlackBelt + (n - 0.5) * mImgVwH; with 100, 20 and 300
		// that gives 590 for slot 2.
		if (num == 1)
			mTranslateAnimation = new TranslateAnimation(screenWidth / 2
					- this.screenX,0,
					mLayout3ImgVwMT + mLengthBlackBelt + mImgVwH * 0.5f- this.screenY, 0);
		else if (num == 2)
			mTranslateAnimation = new TranslateAnimation(screenWidth / 2
					- this.screenX,0,
					mLayout3ImgVwMT + mLengthBlackBelt * 2 + mImgVwH * 1.5f- this.screenY, 0);
		else
			mTranslateAnimation = new TranslateAnimation(screenWidth / 2
					- this.screenX,0,
					mLayout3ImgVwMT + mLengthBlackBelt * 3 + mImgVwH * 2.5f- this.screenY, 0);

		mTranslateAnimation.setDuration(188);
		mAnimation.setInterpolator(new DecelerateInterpolator());
		mAnimation.addAnimation(mScaleAnimation);
		mAnimation.addAnimation(mTranslateAnimation);
		mImgVwMoving.startAnimation(mAnimation);

		// 3、选取被拖动的图，修改全局变量、状态机等等;
		// 将要拖动的图所属数据藏起来
		switch (num) {
		case 1:
			stateOfFilmActivity = 3;
			// A mutable ARGB_8888 copy, so the dragged image is a separate bitmap from the slot's
			// data.
			mImgVwMoving.setImageBitmap(mData.mBmpCroppedFiltered1.copy(
					Bitmap.Config.ARGB_8888, true));
			mImgVwMoving.setAlpha(0.68f);
			// The source slot shows only its subtitles on an empty frame while dragging.
			mImgVw1.setImageBitmap(mDrawSubtitle.drawSubtitleEmptyImage(
					mData.stringC1, mData.stringE1, -1720733188, focusEdgeL,
					mTypeface));
			// The drop target starts as the slot the drag began from.
			focusAreaNum = 1;
			break;
		case 2:
			stateOfFilmActivity = 4;
			mImgVwMoving.setImageBitmap(mData.mBmpCroppedFiltered2.copy(
					Bitmap.Config.ARGB_8888, true));
			mImgVwMoving.setAlpha(0.68f);
			mImgVw2.setImageBitmap(mDrawSubtitle.drawSubtitleEmptyImage(
					mData.stringC2, mData.stringE2, -1720733188, focusEdgeL,
					mTypeface));
			focusAreaNum = 2;
			break;
		case 3:
			stateOfFilmActivity = 5;
			mImgVwMoving.setImageBitmap(mData.mBmpCroppedFiltered3.copy(
					Bitmap.Config.ARGB_8888, true));
			mImgVwMoving.setAlpha(0.68f);
			mImgVw3.setImageBitmap(mDrawSubtitle.drawSubtitleEmptyImage(
					mData.stringC3, mData.stringE3, -1720733188, focusEdgeL,
					mTypeface));
			focusAreaNum = 3;
			break;
		default:
			break;
		}

		// 4、隐藏imgBtn_Camera并显示垃圾桶图标
		cameraIconHide(false);
		dustbinShow();
		mImgVwMoving.setVisibility(View.VISIBLE);
	}

	private void bottomBtnsHide() {
		// The visibility check stops the out animation from replaying when the bar is already
		// hidden.
		if (mLytBottom.getVisibility() == View.VISIBLE) {
			mLytBottom.setVisibility(View.INVISIBLE);
			Animation AnimDownOut = AnimationUtils.loadAnimation(mContext, R.anim.anim_down_out);
			mLytBottom.startAnimation(AnimDownOut);
		}
	}

	private void bottomBtnsShow() {
		if (mLytBottom.getVisibility() != View.VISIBLE) {
			mLytBottom.setVisibility(View.VISIBLE);
			Animation AnimDownIn = AnimationUtils.loadAnimation(mContext,R.anim.anim_down_in);
			mLytBottom.startAnimation(AnimDownIn);
		}
	}

	/**
	 * The dustbin replaces the bottom bar; unlike bottomBtnsHide, this runs its animations without
	 * a visibility check.
	 */
	private void dustbinShow() {
		mReltvLytBottomDustbin.setVisibility(View.VISIBLE);
		Animation AnimTopIn = AnimationUtils.loadAnimation(mContext,	R.anim.anim_top_in);
		mReltvLytBottomDustbin.startAnimation(AnimTopIn);
		mReltvLytBottomDustbin.setBackgroundColor(-592138);
		mImgBtnDustbin.setImageResource(R.drawable.trash);
		mLytBottom.setVisibility(View.INVISIBLE);
		Animation AnimDownOut = AnimationUtils.loadAnimation(mContext, R.anim.anim_down_out);
		mLytBottom.startAnimation(AnimDownOut);
	}

	private void dustbinHide() {
		mReltvLytBottomDustbin.setVisibility(View.INVISIBLE);
		Animation AnimTopOut = AnimationUtils.loadAnimation(mContext, R.anim.anim_top_out);
		mReltvLytBottomDustbin.startAnimation(AnimTopOut);
		mReltvLytBottomDustbin.setBackgroundColor(-592138);
		mLytBottom.setVisibility(View.VISIBLE);
		Animation AnimDownIn = AnimationUtils.loadAnimation(mContext,	R.anim.anim_down_in);
		mLytBottom.startAnimation(AnimDownIn);
	}

	private void cameraIconHide(boolean hideBackBtn) {
		// One animation instance is shared by every button hidden here, and only buttons that are
		// currently visible are animated.
		Animation hideAnim = AnimationUtils.loadAnimation(mContext,
				R.anim.anim_hide2center);
		if (mImgBtnCamera1.getVisibility() == View.VISIBLE) {
			mImgBtnCamera1.setVisibility(View.INVISIBLE);
			mImgBtnCamera1.startAnimation(hideAnim);
		}
		if (mImgBtnCamera2.getVisibility() == View.VISIBLE) {
			mImgBtnCamera2.setVisibility(View.INVISIBLE);
			mImgBtnCamera2.startAnimation(hideAnim);
		}
		if (mImgBtnCamera3.getVisibility() == View.VISIBLE) {
			mImgBtnCamera3.setVisibility(View.INVISIBLE);
			mImgBtnCamera3.startAnimation(hideAnim);
		}
		// The back button may be null and is hidden only when the caller asks for it.
		if (hideBackBtn && backImgBtn != null
				&& backImgBtn.getVisibility() == View.VISIBLE) {
			backImgBtn.setVisibility(View.INVISIBLE);
			backImgBtn.startAnimation(hideAnim);
		}
	}

}
