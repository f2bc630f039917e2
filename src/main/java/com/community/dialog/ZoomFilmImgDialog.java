/*
 * Shows a bitmap full-width in a dialog and lets the user pan, pinch and double-tap it. showDialog
 * resets the gesture state, sizes the ImageView to screen width and plays an entrance animation
 * chosen by position and image type, then attaches ZoomTouchListener. The touch listener drives
 * onTouch1Fingers, onTouch2Fingers and clickTwice, which all edit imageViewW, the margins in
 * imageViewParam and centerOfImgOffsetX. When fingers lift, refreshImgLayoutParams animates the
 * width back into [screenWidth, maxW] and closes any gap at an edge, and the animation listeners
 * then write the final layout. While an animation runs, animLock makes drags and snap-backs wait.
 */
package com.community.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.pelnoren.subtitle.MySubTitle;
import com.my.other.MathUtil;
import com.my.other.MyBitmapUtil;
import com.melvitro.memory.CommunityActivity;
import com.melvitro.memory.R;

public class ZoomFilmImgDialog {

	/**
	 * Pixel threshold: finger movement of this size or less is ignored when panning. It is also a
	 * multiplier on the pan distance.
	 */
	private final float step = 1.0f;
	private final int duration = 350;
	/**
	 * maxW is screenWidth times this. A pinch may go up to twice maxW, but releasing the fingers
	 * scales the image back to maxW.
	 */
	private final float zoomRate = 3.0f;
	private float doubleClickZoomRate = 2.0f;

	private CommunityActivity mActivity;
	private MySubTitle mMySubTitle;
	/**
	 * maxW is the widest the image stays after release, for example 1080 * 3 = 3240.
	 */
	private int mLytBottomH, mLytTitleH, screenWidth, maxW, imgPosition, subimgContainerOuterH;

	private float subimgContainerOuterHWRate;
	private int titleBottomM;
	private ImageView imageView;
	private ViewGroup.MarginLayoutParams imageViewParam;
	/**
	 * rateOfImgWH is bitmap height over width, so height = width * rate. centerOfImgOffsetX is the
	 * image's horizontal shift from centered: it is added to leftMargin and subtracted from
	 * rightMargin.
	 */
	private float rateOfImgWH, distanceOf2Point, centerOf2PointX, centerOfImgOffsetX;
	/**
	 * downCount counts fingers down. clickFlag is 1 while a first tap waits for a second.
	 * longClickFlag is 1 while one finger rests without moving far.
	 */
	private int downCount = 0, clickFlag = 0, imageViewW = 0, longClickFlag = 0;

	/**
	 * animLock is set by the animation listeners while an animation runs; drags and snap-backs are
	 * skipped while it is set.
	 */
	private boolean animLock = false, isReGetPointsInfoBeforeMove = false, isDialogShowing = false;

	private final int gapOf2Click = 250;//两次单击间隔时间（毫秒）

	/**
	 * Holds the padded bitmap built by addBlackBelt.
	 */
	private class MyLongListener implements View.OnLongClickListener {
		Bitmap mBmp;

		MyLongListener(Bitmap bmp) {
			mBmp = bmp;
		}

		@Override
		public boolean onLongClick(View v) {
			String text = null;
			switch (imgPosition) {
				case 1:
					text = mMySubTitle.strC1;
					break;
				case 2:
					text = mMySubTitle.strC2;
					break;
				case 3:
					text = mMySubTitle.strC3;
					break;
				default:
					break;
			}
			// The long click is consumed only while longClickFlag is still 1. A move beyond 1.5%
			// of the width, a second finger or a lift clears it.
			return longClickFlag == 1;
		}
	}

	/**
	 * Keeps animLock set for the length of the entrance animation.
	 */
	private class MyAnimListener implements Animation.AnimationListener {
		@Override
		public void onAnimationEnd(Animation animation) {
			animLock = false;
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationStart(Animation animation) {
			animLock = true;
		}
	}

	/**
	 * The snap-back animation only changes how the view is drawn, so when it ends this writes the
	 * matching real layout and then releases the lock.
	 */
	private class RefreshAnimListener implements Animation.AnimationListener {
		@Override
		public void onAnimationEnd(Animation animation) {
			refreshImgLayoutParamsAfterAnim();
			animLock = false;
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationStart(Animation animation) {
			animLock = true;
		}
	}

	/**
	 * Turns the drawn result of a double-tap animation into real layout params. clearAnimation
	 * runs before setLayoutParams, so the fill-after transform is not applied again on top of the
	 * new size.
	 */
	private class ClickTwiceAnimListener implements Animation.AnimationListener {
		public static final int MAGNIFY = 1;
		public static final int SHRINK = 2;
		int flag;

		ClickTwiceAnimListener(int type) {
			flag = type;
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			if (flag == MAGNIFY) {
				// With screenWidth 1080 and rate 2: width 2160, each margin (1080 - 2160) / 2 =
				// -540, so the image stays centered.
				imageViewW = (int) (screenWidth * doubleClickZoomRate);
				int imageViewMW = (screenWidth - imageViewW) / 2;
				imageViewParam.width = imageViewW;
				int imageViewH = (int) (imageViewW * rateOfImgWH);
				imageViewParam.height = imageViewH;
				imageViewParam.leftMargin = imageViewMW;
				imageViewParam.rightMargin = imageViewMW;
				imageView.clearAnimation();
				imageView.setLayoutParams(imageViewParam);
			} else if (flag == SHRINK) {
				imageViewW = screenWidth;
				imageViewParam.width = imageViewW;
				int imageViewH = (int) (imageViewW * rateOfImgWH);
				imageViewParam.height = imageViewH;
				imageViewParam.leftMargin = 0;
				imageViewParam.rightMargin = 0;
				imageView.clearAnimation();
				imageView.setLayoutParams(imageViewParam);
				// The shrunk image is centered, so the next pan starts from zero offset.
				centerOfImgOffsetX = 0;
			}
			animLock = false;
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationStart(Animation animation) {
			animLock = true;
		}
	}

	/**
	 * @param activity
	 * @param bottomH      bottom margin of the image layout
	 * @param hwRate       height/width rate of the image container
	 * @param containerH   height of the image container
	 * @param titleBottomM
	 */
	public ZoomFilmImgDialog(CommunityActivity activity, int bottomH, float hwRate, int containerH, int titleBottomM) {
		mActivity = activity;
		mLytTitleH = mActivity.titleH;
		screenWidth = mActivity.screenWidth;
		// Example: screenWidth 1080 gives maxW 3240.
		maxW = (int) (screenWidth * zoomRate);
		mLytBottomH = bottomH;
		subimgContainerOuterHWRate = hwRate;
		subimgContainerOuterH = containerH;
		this.titleBottomM = titleBottomM;
	}

	public void showDialog(Bitmap bmp, Bitmap bgBmp, int position, MySubTitle mySub, int imgType) {
		try {
			// A second call while the dialog is open is ignored. MyDismissListener clears the flag
			// again.
			if (!isDialogShowing) {
				isDialogShowing = true;
				imgPosition = position;
				mMySubTitle = mySub;
				// Must run before sizing, because rateOfImgWH is used a few lines below.
				initialParams(bmp);
				View mView = mActivity.getLayoutInflater().inflate(R.layout.community_zoom_img_dialog, null);
				mView.setBackground(new BitmapDrawable(mActivity.getResources(), bgBmp));
				RelativeLayout imgLyt = (RelativeLayout) mView.findViewById(R.id.dialog_zoom_img_lyt);
				ViewGroup.MarginLayoutParams imgLytParams = (ViewGroup.MarginLayoutParams) imgLyt.getLayoutParams();
				// The top margin clears the title height plus its gap, and the bottom margin
				// leaves mLytBottomH free.
				imgLytParams.setMargins(0, mLytTitleH + titleBottomM, 0, mLytBottomH);
				imgLyt.setLayoutParams(imgLytParams);

				imageView = (ImageView) imgLyt.findViewById(R.id.dialog_zoom_img);
				imageViewParam = (ViewGroup.MarginLayoutParams) imageView.getLayoutParams();
				imageViewW = screenWidth;
				imageViewParam.width = imageViewW;
				// For an 800x600 bitmap the rate is 0.75, so at width 1080 the height is 810.
				int imageViewH = (int) (imageViewW * rateOfImgWH);
				imageViewParam.height = imageViewH;
				imageView.setLayoutParams(imageViewParam);
				imageView.setImageBitmap(bmp);
				Dialog mDialog = new Dialog(mActivity, R.style.subview_dialog);
				mDialog.setContentView(mView);
				mDialog.setCanceledOnTouchOutside(true);
				mDialog.setCancelable(true);
				mDialog.setOnDismissListener(new MyDismissListener());
				mDialog.show();
				Window w = mDialog.getWindow();
				WindowManager.LayoutParams lp = w.getAttributes();
				// The dialog window is forced to screen width and full height.
				lp.width = screenWidth;
				lp.height = WindowManager.LayoutParams.MATCH_PARENT;
				w.setAttributes(lp);
				w.setWindowAnimations(R.style.dialogWindowAnim4);
				// vertical offset and scale the opening animation starts from
				float film3HWRate = 1.5453703f;
				// Example: container 1000 and screenWidth 1080 give 1000 / 1080 / 1.5453703 ≈
				// 0.599. The entrance scale starts from this factor.
				float rate = (float) subimgContainerOuterH / screenWidth / film3HWRate;
				int mAnimYOffset = 0;
				// With screenWidth 1080: (int)(459.57) = 459 plus 111240 / 1504 = 73 gives 532 for
				// type 3, and 266 for type 2. Other types get 0.
				if (imgType == 3) {
					mAnimYOffset = (int) (screenWidth * 20.0f / 47.0f) + screenWidth * 103 / 1504;
				} else if (imgType == 2) {
					mAnimYOffset = ((int) (screenWidth * 20.0f / 47.0f) + screenWidth * 103 / 1504) / 2;
				}
				if (subimgContainerOuterHWRate < film3HWRate) {
					// The compound assignment truncates back to int, so 532 * 0.599 becomes 318.
					mAnimYOffset *= rate;
				}
				// Position 1 slides in from above (negative start) or fades in for types 1 and 11.
				// Position 2 fades for type 3, slides up for type 2, and may only scale otherwise.
				// Position 3 always slides up. Any other position gets no entrance animation.
				if (imgPosition == 1) {
					AnimationSet mAnimation = new AnimationSet(true);
					mAnimation.setInterpolator(new DecelerateInterpolator(2.0f));
					mAnimation.setAnimationListener(new MyAnimListener());
					if (imgType == 1 || imgType == 11) {
						AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
						alphaAnimation.setDuration(300);
						mAnimation.addAnimation(alphaAnimation);
					} else {
						TranslateAnimation mTranslateAnimation = new TranslateAnimation(0, 0, -mAnimYOffset, 0);
						mTranslateAnimation.setDuration(550);
						mAnimation.addAnimation(mTranslateAnimation);
						if (subimgContainerOuterHWRate < film3HWRate) {
							ScaleAnimation mScaleAnimation = new ScaleAnimation(rate, 1, rate, 1, TranslateAnimation.RELATIVE_TO_SELF, 0.5f, TranslateAnimation.RELATIVE_TO_SELF, 0.5f);
							mScaleAnimation.setDuration(550);
							mAnimation.addAnimation(mScaleAnimation);
						}
					}
					imageView.startAnimation(mAnimation);
				} else if (imgPosition == 2) {
					AnimationSet mAnimation = new AnimationSet(true);
					mAnimation.setInterpolator(new DecelerateInterpolator(2.0f));
					mAnimation.setAnimationListener(new MyAnimListener());
					if (subimgContainerOuterHWRate < film3HWRate) {
						ScaleAnimation mScaleAnimation = new ScaleAnimation(rate, 1, rate, 1, TranslateAnimation.RELATIVE_TO_SELF, 0.5f, TranslateAnimation.RELATIVE_TO_SELF, 0.5f);
						mScaleAnimation.setDuration(300);
						mAnimation.addAnimation(mScaleAnimation);
					}
					if (imgType == 3) {
						AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
						alphaAnimation.setDuration(300);
						mAnimation.addAnimation(alphaAnimation);
					} else if (imgType == 2) {
						TranslateAnimation mTranslateAnimation = new TranslateAnimation(0, 0, mAnimYOffset, 0);
						mTranslateAnimation.setDuration(550);
						mAnimation.addAnimation(mTranslateAnimation);
					}
					imageView.startAnimation(mAnimation);
				} else if (imgPosition == 3) {
					AnimationSet mAnimation = new AnimationSet(true);
					mAnimation.setInterpolator(new DecelerateInterpolator(2.0f));
					mAnimation.setAnimationListener(new MyAnimListener());
					TranslateAnimation mTranslateAnimation = new TranslateAnimation(0, 0, mAnimYOffset, 0);
					mTranslateAnimation.setDuration(550);
					mAnimation.addAnimation(mTranslateAnimation);
					if (subimgContainerOuterHWRate < film3HWRate) {
						ScaleAnimation mScaleAnimation = new ScaleAnimation(rate, 1, rate, 1, TranslateAnimation.RELATIVE_TO_SELF, 0.5f, TranslateAnimation.RELATIVE_TO_SELF, 0.5f);
						mScaleAnimation.setDuration(550);
						mAnimation.addAnimation(mScaleAnimation);
					}
					imageView.startAnimation(mAnimation);
				}
				// ZoomTouchListener returns false, so the view still handles the events itself,
				// and that is what fires the long click listener.
				mView.setOnTouchListener(new ZoomTouchListener(mDialog));
				mView.setOnLongClickListener(new MyLongListener(addBlackBelt(bmp)));
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Pads the bitmap with dark bands above and below.
	 *
	 * @param bitmap
	 * @return
	 */
	private Bitmap addBlackBelt(Bitmap bitmap) {
		// For a 1504-wide bitmap each band is 103 px, so the height grows by 206 and the original
		// is drawn 103 px down.
		int bmpW = bitmap.getWidth();
		int mLengthBlackBelt = bmpW * 103 / 1504;
		int mImgVwH = bitmap.getHeight();
		int mBmpH = mImgVwH + mLengthBlackBelt * 2;
		Bitmap mBmp = Bitmap.createBitmap(bmpW, mBmpH, Bitmap.Config.ARGB_8888);
		Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
		Canvas mCanvas = new Canvas(mBmp);
		mCanvas.drawColor(0xff1b1b1b);
		mCanvas.drawBitmap(bitmap, 0, mLengthBlackBelt, p);
		return mBmp;
	}

	/**
	 * The dialog object is reused across showings, so the gesture state from the last showing is
	 * reset here.
	 */
	private void initialParams(Bitmap bmp) {
		animLock = false;
		rateOfImgWH = (float) bmp.getHeight() / bmp.getWidth();
		downCount = 0;
		clickFlag = 0;
		longClickFlag = 0;
		isReGetPointsInfoBeforeMove = false;
		distanceOf2Point = 0.0f;
		centerOf2PointX = 0.0f;
		centerOfImgOffsetX = 0.0f;
		imageViewW = 0;
	}

	private class MyDismissListener implements DialogInterface.OnDismissListener {

		@Override
		public void onDismiss(DialogInterface dialog) {
			// Clears the guard so the next showDialog call can open the dialog again.
			MyBitmapUtil.setImageViewNull(imageView);
			isDialogShowing = false;
		}
	}

	/**
	 * Double click: shrink back to screen width, or magnify.
	 */
	private void clickTwice() {
		// Ignored while any animation runs.
		if (!animLock) {
			try {
				// Any width above the screen shrinks back and exactly screen width magnifies. A
				// narrower width only occurs mid-pinch, and then nothing happens.
				if (imageViewW > screenWidth) {
					AnimationSet mAnimation = new AnimationSet(true);
					mAnimation.setInterpolator(new DecelerateInterpolator());
					mAnimation.setFillAfter(true);
					mAnimation.setAnimationListener(new ClickTwiceAnimListener(ClickTwiceAnimListener.SHRINK));
					mAnimation.setDuration(duration);

					// Example: 1080 / 2160 = 0.5 halves the image around its center.
					float scaleR = (float) screenWidth / imageViewW;
					ScaleAnimation mScaleAnimation = new ScaleAnimation(1.0f, scaleR, 1.0f, scaleR, TranslateAnimation.RELATIVE_TO_SELF, 0.5f, TranslateAnimation.RELATIVE_TO_SELF, 0.5f);
					mAnimation.addAnimation(mScaleAnimation);

					// d is how far the left margin sits from where a centered image of the
					// current width would put it. With screenWidth 1080 and width 2160 that
					// reference is -540, so a leftMargin of -540 gives d = 0 and no slide.
					int d = imageViewParam.leftMargin - (screenWidth - imageViewW) / 2;

					if (d != 0) {
						// Sliding by -d brings the image back to center while it shrinks. The
						// SHRINK listener then zeroes the offset.
						TranslateAnimation mTranslateAnimation = new TranslateAnimation(0, -d, 0, 0);
						mAnimation.addAnimation(mTranslateAnimation);
					}
					imageView.startAnimation(mAnimation);
				} else if (imageViewW == screenWidth) {
					// Scales around the center, and fillAfter keeps the enlarged look until the
					// MAGNIFY listener writes the real size.
					ScaleAnimation mScaleAnimation = new ScaleAnimation(1.0f, doubleClickZoomRate, 1.0f, doubleClickZoomRate,
							TranslateAnimation.RELATIVE_TO_SELF, 0.5f, TranslateAnimation.RELATIVE_TO_SELF, 0.5f);
					mScaleAnimation.setInterpolator(new DecelerateInterpolator());
					mScaleAnimation.setFillAfter(true);
					mScaleAnimation.setAnimationListener(new ClickTwiceAnimListener(ClickTwiceAnimListener.MAGNIFY));
					mScaleAnimation.setDuration(duration);

					imageView.startAnimation(mScaleAnimation);
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Stores the x coordinate of the touch center.
	 *
	 * @param event
	 */
	private void setCenterOf2Points(MotionEvent event) {
		// With two or more fingers this uses the midpoint of the first two; with one, its x. With
		// none, the stored value stays.
		try {
			if (downCount > 1) {
				centerOf2PointX = (event.getX(0) + event.getX(1)) / 2;
			} else if (downCount == 1) {
				centerOf2PointX = event.getX();
			}
		} catch (Exception e) {
		}
	}

	private void onTouch2Fingers(MotionEvent event) {
		try {
			float d, offsetD, centerX, offsetX;
			d = MathUtil.calculateDistanceOf2Point(downCount, event);
			// Positive when the fingers spread, negative when they pinch together.
			offsetD = d - distanceOf2Point;
			centerX = (event.getX(0) + event.getX(1)) / 2;
			offsetX = centerX - centerOf2PointX;
			if (offsetD < 0) {//zoom out
				// The shrink is proportional to the current width: at 1080, offsetD -40 gives 1080
				// - 20 = 1060. The int field truncates, and the floor is a third of the screen,
				// 360 at 1080.
				imageViewW += imageViewW * offsetD / screenWidth / 2;
				int min = (screenWidth / 3);
				imageViewW = imageViewW >= min ? imageViewW : min;
			} else {
				// The growth factor rises with width: 1 at screen width, 1.5 at three times it.
				// The cap of twice maxW is temporary until the fingers lift.
				imageViewW += offsetD * (1 + 1.0f / 4 * ((float) imageViewW / screenWidth - 1));
				int max = (int) (screenWidth * zoomRate * 2);
				imageViewW = imageViewW <= max ? imageViewW : max;
			}
			imageViewParam.width = imageViewW;
			int imageViewH = (int) (imageViewW * rateOfImgWH);
			int imageViewMW = (screenWidth - imageViewW) / 2;
			if (Math.abs(offsetX) > step) {
				// The pan is damped as the offset nears the screen width and scaled by 0.33. From
				// offset 0, a 30 px midpoint move adds 9.9.
				centerOfImgOffsetX += offsetX * (1 - Math.abs(centerOfImgOffsetX) / screenWidth) * step * 0.33f;
			}
			imageViewParam.leftMargin = imageViewMW + (int) centerOfImgOffsetX;
			imageViewParam.rightMargin = imageViewMW - (int) centerOfImgOffsetX;
			imageViewParam.height = imageViewH;
			imageView.setLayoutParams(imageViewParam);
			// Stores this frame's values so the next move measures only the new change.
			distanceOf2Point = d;
			centerOf2PointX = centerX;
		} catch (Exception e) {
		}
	}

	private void onTouch1Fingers(MotionEvent event) {
		try {
			float pointX = event.getX();
			float offsetX = pointX - centerOf2PointX;
			// At 1080 wide the limit is 16.2 px. Beyond it the touch is a drag, not a tap or a
			// long press.
			if (Math.abs(offsetX) > screenWidth * 0.015f) {// moved too far to count as a click
				clickFlag = 0;
				longClickFlag = 0;
			}
			if (Math.abs(offsetX) > step) {
				// When the image covers both edges (both margins ≤ 0), it follows the finger 1:1.
				// Otherwise a gap is showing and the pan is slowed to 0.32 of the motion.
				if (imageViewParam.leftMargin <= 0 && imageViewParam.rightMargin <= 0) {
					centerOfImgOffsetX += offsetX * step;
				} else {
					centerOfImgOffsetX += 0.4f * offsetX * (4.0f / 5.0f);
				}
			}
			int imageViewMW = (screenWidth - imageViewW) / 2;
			imageViewParam.leftMargin = imageViewMW + (int) centerOfImgOffsetX;
			imageViewParam.rightMargin = imageViewMW - (int) centerOfImgOffsetX;
			imageView.setLayoutParams(imageViewParam);
			// Stores the position so the next move uses only the new motion.
			centerOf2PointX = pointX;
		} catch (Exception e) {
		}
	}

	// refresh image parameters after fingers are lifted
	private void refreshImgLayoutParams(MotionEvent event) {
		try {
			// Runs after the last finger lifts or when one finger remains, and never during
			// another animation.
			if (downCount < 2 && !animLock) {
				AnimationSet mAnimation = new AnimationSet(true);
				mAnimation.setInterpolator(new DecelerateInterpolator());
				mAnimation.setFillAfter(true);
				mAnimation.setAnimationListener(new RefreshAnimListener());
				mAnimation.setDuration(duration);
				// Example: maxW 3240 on a 1080 screen gives imageViewMW -1080. An offset of 1500
				// makes leftMargin 420, so the image slides 420 left to close the gap.
				if (imageViewW > maxW) {
					float toScaleRate = (float) maxW / imageViewW;
					ScaleAnimation mScaleAnimation = new ScaleAnimation(1, toScaleRate, 1, toScaleRate, TranslateAnimation.RELATIVE_TO_SELF, 0.5f, TranslateAnimation.RELATIVE_TO_SELF, 0.5f);
					mAnimation.addAnimation(mScaleAnimation);

					int imageViewMW = (screenWidth - maxW) / 2;
					int leftMargin = imageViewMW + (int) centerOfImgOffsetX;
					int rightMargin = imageViewMW - (int) centerOfImgOffsetX;
					if (leftMargin > 0) {
						TranslateAnimation mTranslateAnimation = new TranslateAnimation(0, -leftMargin, 0, 0);
						mAnimation.addAnimation(mTranslateAnimation);
					} else if (rightMargin > 0) {
						TranslateAnimation mTranslateAnimation = new TranslateAnimation(0, rightMargin, 0, 0);
						mAnimation.addAnimation(mTranslateAnimation);
					}
				} else if (imageViewW < screenWidth) {
					float toScaleRate = (float) screenWidth / imageViewW;
					ScaleAnimation mScaleAnimation = new ScaleAnimation(1, toScaleRate, 1, toScaleRate, TranslateAnimation.RELATIVE_TO_SELF, 0.5f, TranslateAnimation.RELATIVE_TO_SELF, 0.5f);
					mAnimation.addAnimation(mScaleAnimation);

					TranslateAnimation mTranslateAnimation = new TranslateAnimation(0, -centerOfImgOffsetX, 0, 0);
					mAnimation.addAnimation(mTranslateAnimation);
				} else {
					int imageViewMW = (screenWidth - imageViewW) / 2;
					int leftMargin = imageViewMW + (int) centerOfImgOffsetX;
					int rightMargin = imageViewMW - (int) centerOfImgOffsetX;
					if (leftMargin > 0) {
						TranslateAnimation mTranslateAnimation = new TranslateAnimation(0, -leftMargin, 0, 0);
						mAnimation.addAnimation(mTranslateAnimation);
					} else if (rightMargin > 0) {
						TranslateAnimation mTranslateAnimation = new TranslateAnimation(0, rightMargin, 0, 0);
						mAnimation.addAnimation(mTranslateAnimation);
					}
				}
				imageView.startAnimation(mAnimation);
			}
		} catch (Exception e) {
		}
	}

	private void refreshImgLayoutParamsAfterAnim() {
		// Follows the same three branches as refreshImgLayoutParams, so the final layout matches
		// what the animation showed.
		if (imageViewW > maxW) {
			imageViewW = maxW;
			int imageViewMW = (screenWidth - imageViewW) / 2;
			int leftMargin = imageViewMW + (int) centerOfImgOffsetX;
			int rightMargin = imageViewMW - (int) centerOfImgOffsetX;

			imageViewParam.width = imageViewW;
			int imageViewH = (int) (imageViewW * rateOfImgWH);
			imageViewParam.height = imageViewH;
			// Pins the left edge at 0 and puts the gap into the right margin, keeping the sum at 2
			// * imageViewMW. Example: margins 420 and -2580 become 0 and -2160, and the offset
			// becomes 1080.
			if (leftMargin > 0) {
				imageViewParam.leftMargin = 0;
				imageViewParam.rightMargin = rightMargin + leftMargin;
				centerOfImgOffsetX = -imageViewMW;
			} else if (rightMargin > 0) {
				imageViewParam.leftMargin = leftMargin + rightMargin;
				imageViewParam.rightMargin = 0;
				centerOfImgOffsetX = imageViewMW;
			} else {
				imageViewParam.leftMargin = leftMargin;
				imageViewParam.rightMargin = rightMargin;
			}
		} else if (imageViewW < screenWidth) {
			imageViewW = screenWidth;
			centerOfImgOffsetX = 0;

			imageViewParam.width = imageViewW;
			int imageViewH = (int) (imageViewW * rateOfImgWH);
			imageViewParam.height = imageViewH;
			imageViewParam.leftMargin = 0;
			imageViewParam.rightMargin = 0;
		} else {
			int imageViewMW = (screenWidth - imageViewW) / 2;
			int leftMargin = imageViewMW + (int) centerOfImgOffsetX;
			int rightMargin = imageViewMW - (int) centerOfImgOffsetX;
			if (leftMargin > 0) {
				imageViewParam.leftMargin = 0;
				imageViewParam.rightMargin = rightMargin + leftMargin;
				centerOfImgOffsetX = -imageViewMW;
			} else if (rightMargin > 0) {
				imageViewParam.leftMargin = leftMargin + rightMargin;
				imageViewParam.rightMargin = 0;
				centerOfImgOffsetX = imageViewMW;
			}
		}
		// Drops the fill-after transform so the new size is not scaled a second time.
		imageView.clearAnimation();
		imageView.setLayoutParams(imageViewParam);
	}

	private class ZoomTouchListener implements View.OnTouchListener {
		Dialog mDialog;

		ZoomTouchListener(Dialog dialog) {
			mDialog = dialog;
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Masking the action also catches the second-finger down and up events.
			switch (event.getAction() & MotionEvent.ACTION_MASK) {

				case MotionEvent.ACTION_DOWN:
					try {
						longClickFlag = 1;
						// A down while the first tap is still waiting counts as a double tap.
						if (clickFlag == 1) {
							clickFlag = 0;
							clickTwice();
						} else if (clickFlag == 0) {
							clickFlag = 1;
						}
						downCount = 1;
						setCenterOf2Points(event);
						// a single click without a second one dismisses the dialog
						v.postDelayed(new Runnable() {
							@Override
							public void run() {
								// After 250 ms, if no second tap came and the finger is up, the
								// dialog closes. mDialog is nulled so a later runnable cannot
								// dismiss it again.
								if (clickFlag == 1) {
									clickFlag = 0;
									if (downCount == 0 && mDialog != null) {
										mDialog.dismiss();
										mDialog = null;
									}
								}
							}
						}, gapOf2Click);
					} catch (Exception e) {
					}
					break;
				case MotionEvent.ACTION_UP:
					// Lifting the last finger starts the snap-back.
					longClickFlag = 0;
					downCount = 0;
					refreshImgLayoutParams(event);
					break;
				case MotionEvent.ACTION_POINTER_DOWN:
					// A second finger cancels any tap or long press, and the distance and center
					// are set now so the first pinch move does not jump.
					longClickFlag = 0;
					clickFlag = 0;
					downCount += 1;
					distanceOf2Point = MathUtil.calculateDistanceOf2Point(downCount, event);
					setCenterOf2Points(event);
					break;
				case MotionEvent.ACTION_MOVE:
					try {
						if (!animLock) {
							if (isReGetPointsInfoBeforeMove) {// whether to recalculate points' information before moving
								distanceOf2Point = MathUtil.calculateDistanceOf2Point(downCount, event);
								setCenterOf2Points(event);
								isReGetPointsInfoBeforeMove = false;
							}
							// Three or more fingers are tracked but move nothing.
							if (downCount == 1) {
								onTouch1Fingers(event);
							} else if (downCount == 2) {
								onTouch2Fingers(event);
							}
						} else {
							// During an animation the points are still tracked, so when the lock
							// is released the next move does not jump.
							distanceOf2Point = MathUtil.calculateDistanceOf2Point(downCount, event);
							setCenterOf2Points(event);
						}
					} catch (Exception e) {
					}
					break;
				case MotionEvent.ACTION_POINTER_UP:
					longClickFlag = 0;
					downCount -= 1;
					// In ACTION_POINTER_UP the lifted finger is still in the event, so the next
					// move takes fresh values through isReGetPointsInfoBeforeMove.
					distanceOf2Point = MathUtil.calculateDistanceOf2Point(downCount, event);
					setCenterOf2Points(event);
					refreshImgLayoutParams(event);
					isReGetPointsInfoBeforeMove = true;
					break;
				default:
					break;
			}
			// Returning false leaves the events to the view as well, which is what makes
			// long-click detection work.
			return false;
		}

	}

}
