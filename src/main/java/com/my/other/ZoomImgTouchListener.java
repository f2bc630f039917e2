/*
 * Turns one-finger drags, two-finger pinches, taps, double taps, long presses and quick downward
 * swipes on an ImageView into size and position changes by rewriting its MarginLayoutParams
 * (width, height and margins) directly. onTouch dispatches each action: a down arms the single-tap
 * and long-press timers, a move goes to the one- or two-finger handler, and an up or pointer-up
 * snaps the view back within limits with an animation. Each animation's listener then commits the
 * final geometry. The shared state is imageViewW, the image-centre offsets centerOfImgOffsetX/Y,
 * the last touch reference point centerOf2PointX/Y, animLock and clickFlag. java.util.Timer tasks
 * read this state on their own threads, and takeClickFlag decides whether a pending tap becomes a
 * single or a double tap.
 */
package com.my.other;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.melvitro.memory.MyApplication;

import java.util.Timer;
import java.util.TimerTask;

public class ZoomImgTouchListener implements View.OnTouchListener {
	private final static int MAGNIFY = 1;// 放大
	private final static int SHRINK = 2;// 缩小

	/**
	 * Count of fingers on screen, kept by the pointer down/up cases and reset to 0 on ACTION_UP;
	 * handleTouchMove picks the one- or two-finger mode from it, and the timer tasks read it.
	 */
	private volatile int downCount = 0;// 按下点个数
	/**
	 * Milliseconds during which a second ACTION_DOWN, with clickFlag still 1, counts as a double
	 * tap; the same delay runs the single-click task.
	 */
	private final int gapOf2Click = 250;
	private Activity mActivity;
	private int mLytTitleH, mLytBottomH;

	/**
	 * Upper bound for the resting width; a pinch may go past it temporarily, and release animates
	 * back to it.
	 */
	private int maxW;
	/**
	 * 1 while a first tap is pending; cleared by a second down, a second finger, a drag beyond the
	 * small gap, or the one-click task, whichever reaches takeClickFlag first.
	 */
	private volatile int clickFlag = 0;
	/**
	 * True between onAnimationStart and onAnimationEnd of the listener-backed animations; while
	 * set, moves only track fingers and no new snap or double-tap animation starts.
	 */
	private boolean animLock = false;
	private Timer longClickTimer;
	/**
	 * Set when a finger lifts but others remain, so the next move re-bases the reference point
	 * first; otherwise the jump from the old two-finger centre to the remaining finger would pan
	 * the image.
	 */
	private boolean isReGetPointsInfoBeforeMove = false;
	private long touchDownTs;
	/**
	 * 触摸时两个手指的距离
	 */
	private float distanceOf2Point = 0;
	/**
	 * 触摸时手指的中心点x坐标
	 */
	private float centerOf2PointX = 0;
	/**
	 * 触摸时手指的中心点Y坐标
	 */
	private float centerOf2PointY = 0;
	/**
	 * 当前图片在移动中产生的坐标变量（因数值可能瞬间变得极大，不方便后续计算）
	 */
	private float centerOfImgOffsetX = 0;
	/**
	 * Offsets are added to the centred margins everywhere, so 0,0 means the image is centred in
	 * the viewport.
	 */
	private float centerOfImgOffsetY = 0;
	/**
	 * ImageView组件引用
	 */
	private ImageView imageView;
	/**
	 * Mutated in place and reapplied with setLayoutParams after each change, so it is the actual
	 * geometry the view is laid out with.
	 */
	private ViewGroup.MarginLayoutParams imageViewParam;
	/**
	 * 当前缩放比例
	 */
	private float zoomRate, doubleClickZoomRate;
	/**
	 * 是否处理move事件
	 */
	private boolean handleMove = true;
	/**
	 * True from ACTION_DOWN until a second finger lands; only such single-finger gestures are
	 * checked for a downward swipe.
	 */
	private Boolean onlyOneDown = true;
	private float downX = 0;
	private float downY = 0;
	private float upX = 0;
	private float upY = 0;
	private boolean startRecLongClick = false;
	private float startRecLongClickX = 0;
	private float startRecLongClickY = 0;
	/**
	 * Radius a finger may drift and still count as a long press, set to 6% of screen width, e.g.
	 * 64.8 px on a 1080 px screen.
	 */
	private final float longClickMaxDistance;

	private TouchClickListener mClickListener = null;
	/**
	 * Animation length in ms; the downward swipe must also finish within this plus 100, i.e. 450
	 * ms.
	 */
	private final int duration = 350;

	/**
	 * click receives imageViewW / screenWidth (1.0 at fit width) plus the current offsets; it is
	 * called from the timer thread, not the UI thread.
	 */
	public interface TouchClickListener {
		public void click(float imgWidthOfScreen, float oftX, float ofyY);

		public void downSlide(float oftX, float ofyY);

		public void longClick();
	}

	/**
	 *
	 * @param rateOfBmpHW
	 *            图片的高宽比
	 * @param imageView
	 *            对应的imageView
	 */
	public ZoomImgTouchListener(float rateOfBmpHW, ImageView imageView, ViewGroup.MarginLayoutParams imageViewParam,
								int mLytTitleH, int mLytBottomH, int imageViewW, int imgViewHeight, int screenWidth, Activity mActivity) {
		this.mActivity = mActivity;
		// With screenWidth 1080, the resting width is capped at 3240 px.
		this.maxW = (int) (screenWidth * 3.0f);
		this.animLock = false;
		this.downCount = 0;
		this.clickFlag = 0;
		this.isReGetPointsInfoBeforeMove = false;
		this.distanceOf2Point = 0;
		this.centerOf2PointX = 0;
		this.centerOf2PointY = 0;
		this.centerOfImgOffsetX = 0;
		this.centerOfImgOffsetY = 0;
		this.zoomRate = 3f;
		this.doubleClickZoomRate = 2f;
		this.imageViewW = 0;
		this.maxCenterOfImgOffsetY = 0;
		this.rateOfBmpHW = 1f;
		this.rateOfImgHW = 1f;
		this.step = 1f;
		this.imgViewHeight = 0;

		this.rateOfBmpHW = rateOfBmpHW;
		this.imageView = imageView;
		this.imageViewParam = imageViewParam;
		this.mLytTitleH = mLytTitleH;
		this.mLytBottomH = mLytBottomH;
		this.mLytBottomH = 0;

		this.imageViewW = imageViewW;
		this.screenWidth = screenWidth;
		// Derived from the screen width, so the long-press tolerance scales with display size.
		longClickMaxDistance = screenWidth * 0.06f;
		// The measured height is 0 before the view is laid out, so the passed height is used
		// instead. The height/width ratio computed next turns every later width into a height,
		// e.g. 1080 x 1620 gives 1.5.
		this.imgViewHeight = imageView.getHeight() > 0 ? imageView.getHeight() : imgViewHeight;
		this.imageViewParam.height = this.imgViewHeight;
		this.imageView.setLayoutParams(this.imageViewParam);
		// 计算imgView的高宽比
		rateOfImgHW = (float) this.imgViewHeight / this.imageViewW;
	}

	// 设置是否处理move事件
	public void setHandleMoving(boolean handleMoving) {
		this.handleMove = handleMoving;
	}

	/**
	 * Bitmap height/width ratio, compared with rateOfImgHW only when computing the vertical pan
	 * limit.
	 */
	private float rateOfBmpHW;
	private float rateOfImgHW;
	private final float step;
	private int imageViewW;
	private int imgViewHeight;

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		try {
			// Masking strips the pointer-index bits so multi-touch down/up events match the
			// POINTER cases.
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
				// 手指按下
				case MotionEvent.ACTION_DOWN:
					startRecLongClick = true;
					startRecLongClickX = event.getX();
					startRecLongClickY = event.getY();
					downX = event.getRawX();
					downY = event.getRawY();
					touchDownTs = System.currentTimeMillis();
					onlyOneDown = true;
					// A true result means an earlier down is still pending inside 250 ms, so this
					// is a double tap; the break also skips arming a long press for it.
					if (takeClickFlag()) {
						clickTwice();
						break;
					} else {
						if (clickFlag == 0) {
							clickFlag = 1;
						}
						// 第一个点按下
						downCount = 1;
						// 存储中心点位置
						setCenterOf2Points(event);
						// Each tap gets its own one-shot Timer; the task cancels its timer after
						// running so the timer thread ends.
						final Timer oneClickTimer = new Timer();
						oneClickTimer.schedule(new OneClickTimeTask() {
							@Override
							public void run() {
								super.run();
								oneClickTimer.cancel();
							}
						}, gapOf2Click);
					}

					// Drops any earlier long-press timer so only the newest down can fire
					// longClick.
					if (longClickTimer != null) {
						longClickTimer.cancel();
						longClickTimer = null;
					}

					// 长按
					longClickTimer = new Timer();
					// The task fires after MyApplication.LONG_CLICK_DURATION unless an up, a
					// second finger or a far drag cancels it first.
					longClickTimer.schedule(new LongClickTimeTask(event), MyApplication.LONG_CLICK_DURATION);
					break;
				// 手指松开
				case MotionEvent.ACTION_UP:
					// 第一个点松开
					downCount = 0;
					startRecLongClick = false;
					// Runs before the swipe check so the image snaps back within bounds whether or
					// not a swipe is reported.
					refreshImgLayoutParams(event);

					if (onlyOneDown) {
						final long nowTs = System.currentTimeMillis();
						upX = event.getRawX();
						upY = event.getRawY();
						// Raw screen coordinates are used because the view itself moves during the
						// drag. On a 1080 px screen this needs a drop over 129.6 px, vertical
						// travel exceeding horizontal by 54 px, under 450 ms, and the image at
						// exactly fit width.
						if (upY - downY > screenWidth * 0.12f && Math.abs(upX - downX) + screenWidth * 0.05f < Math.abs(upY - downY)
								&& nowTs - touchDownTs < duration + 100l && mClickListener != null && (imageViewW == screenWidth)) {
							mClickListener.downSlide(centerOfImgOffsetX, centerOfImgOffsetY);
						}
					}

					if (longClickTimer != null) {
						longClickTimer.cancel();
						longClickTimer = null;
					}
					break;
				// 手指移动
				case MotionEvent.ACTION_MOVE:
					if (handleMove) {
						handleTouchMove(event);
					}
					break;
				// 有non-primary手指按下（即当前已经有手指按在屏幕上）
				case MotionEvent.ACTION_POINTER_DOWN:
					// A second finger ends any pending tap or long press; the reference distance
					// and centre are re-based so the first pinch move measures change from here.
					startRecLongClick = false;
					onlyOneDown = false;

					clickFlag = 0;
					downCount++;
					// 计算两个手指间的距离
					distanceOf2Point = MathUtil.calculateDistanceOf2Point(downCount, event);
					// 存储中心点位置
					setCenterOf2Points(event);
					if (longClickTimer != null) {
						longClickTimer.cancel();
						longClickTimer = null;
					}
					break;
				// 一个手指放开（即当前还有手指按在屏幕上，比如3个手指，其中一个放开，剩余2个在屏幕上）
				case MotionEvent.ACTION_POINTER_UP:
					// Decremented before recomputing so the reference is taken from the fingers
					// that remain.
					downCount--;
					startRecLongClick = false;
					// 计算两个手指间的距离
					distanceOf2Point = MathUtil.calculateDistanceOf2Point(downCount, event);
					// 存储中心点位置
					setCenterOf2Points(event);
					refreshImgLayoutParams(event);

					// The event still lists the lifting pointer, so the next move re-reads the
					// reference from the remaining fingers.
					isReGetPointsInfoBeforeMove = true;
					if (longClickTimer != null) {
						longClickTimer.cancel();
						longClickTimer = null;
					}
					break;

				default:
					break;
			}
		} catch (Exception e) {
		}
		// Returning false leaves the event to the view's own handling as well.
		return false;
	}

	/**
	 * 添加点击监听器
	 *
	 */
	public void setClickListener(TouchClickListener listener) {
		this.mClickListener = listener;
	}

	/**
	 * 双击：已放大则缩回屏幕宽度，否则放大
	 *
	 */
	private void clickTwice() {
		// Ignored while a snap or zoom animation runs, so two animations never fight over the
		// layout.
		if (!animLock) {
			try {
				// 图片放大操作
				if (imageViewW > screenWidth) {
					AnimationSet set = new AnimationSet(true);
					set.setInterpolator(new DecelerateInterpolator());
					set.setFillAfter(true);
					set.setAnimationListener(new ClickTwiceAnimListener(SHRINK));
					set.setDuration(duration);
					set.setStartOffset(0);
					// 缩小
					float scaleR = (float) screenWidth / imageViewW;
					ScaleAnimation sa = new ScaleAnimation(1.0f, scaleR, 1.0f, scaleR, ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
							ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
					set.addAnimation(sa);

					// d is the left margin's distance from the centred margin, i.e. the horizontal
					// offset; the translation undoes it and the vertical offset together with the
					// shrink.
					int d = imageViewParam.leftMargin - (screenWidth - imageViewW) / 2;
					if (d != 0 || centerOfImgOffsetY != 0) {
						TranslateAnimation ta = new TranslateAnimation(0, -d, 0, -centerOfImgOffsetY);
						set.addAnimation(ta);
					}
					imageView.clearAnimation();
					imageView.startAnimation(set);
				} else if (imageViewW == screenWidth) {
					ScaleAnimation sa = new ScaleAnimation(1.0f, doubleClickZoomRate, 1.0f, doubleClickZoomRate,
							ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
					sa.setInterpolator(new DecelerateInterpolator());
					sa.setFillAfter(true);
					sa.setAnimationListener(new ClickTwiceAnimListener(MAGNIFY));
					sa.setDuration(duration);
					sa.setStartOffset(0);
					imageView.clearAnimation();
					imageView.startAnimation(sa);
				}
			} catch (Exception e) {
			}

		}
	}

	/**
	 * 双击动画执行完毕后的属性重置
	 *
	 */
	private class ClickTwiceAnimListener implements Animation.AnimationListener {
		/**
		 * Records which geometry, MAGNIFY or SHRINK, the end callback commits.
		 */
		private int flag;

		ClickTwiceAnimListener(int flag) {
			this.flag = flag;
		}

		@Override
		public void onAnimationStart(Animation arg0) {
			animLock = true;
		}

		@Override
		public void onAnimationRepeat(Animation arg0) {
		}

		@Override
		public void onAnimationEnd(Animation arg0) {
			// Unlocks before committing; the commit itself clears the fill-after transform.
			animLock = false;
			handleClickTwiceAnimEnd(flag);
		}
	}

	private int screenWidth;

	private void handleClickTwiceAnimEnd(int flag) {
		try {
			// Zeroed for both outcomes because neither layout below adds a vertical offset term.
			centerOfImgOffsetY = 0;
			// 由于放大和缩小是从中心开始的，所以左、右边距是一样的
			if (flag == MAGNIFY) {
				// E.g. screenWidth 1080 and rate 2: width 2160, side margins (1080 - 2160) / 2 =
				// -540, height 2160 x rateOfImgHW, and the vertical margins split the difference
				// from imgViewHeight.
				imageViewW = (int) (screenWidth * doubleClickZoomRate);
				int imageViewMW = (screenWidth - imageViewW) / 2;

				imageViewParam.width = imageViewW;
				int imageViewH = (int) (imageViewW * rateOfImgHW);
				imageViewParam.height = imageViewH;
				imageViewParam.leftMargin = imageViewMW;
				imageViewParam.rightMargin = imageViewMW;

				int marginH = (imgViewHeight - imageViewH) / 2;
				imageViewParam.topMargin = mLytTitleH + marginH;
				imageViewParam.bottomMargin = mLytBottomH + marginH;
				imageView.clearAnimation();
				imageView.setLayoutParams(imageViewParam);
			} else if (flag == SHRINK) {
				imageViewW = screenWidth;
				imageViewParam.width = imageViewW;
				int imageViewH = (int) (imageViewW * rateOfImgHW);
				imageViewParam.height = imageViewH;
				imageViewParam.leftMargin = 0;
				imageViewParam.rightMargin = 0;
				imageViewParam.topMargin = mLytTitleH;
				imageViewParam.bottomMargin = mLytBottomH;
				imageView.clearAnimation();
				imageView.setLayoutParams(imageViewParam);
				centerOfImgOffsetX = 0;

			}
		} catch (Exception e) {
		}

	}

	// 手指离开屏幕，恢复图片原大小动画
	private void refreshImgLayoutParams(MotionEvent event) {

		try {
			// Snap-back happens only when at most one finger remains and no animation is running;
			// this is why the POINTER_UP case also calls it.
			if (downCount < 2 && !animLock) {
				// 强制恢复图片原宽度和高度，且图片水平和垂直方向上居中
				AnimationSet set = new AnimationSet(true);
				set.setInterpolator(new DecelerateInterpolator());
				set.setFillAfter(true);
				set.setAnimationListener(new RefreshAnimListener());
				set.setDuration(duration);
				// 避免没有任何动画确执行RefreshAnimListener
				boolean showAnim = false;

				// 图片放大操作
				if (imageViewW > maxW) {
					// Over the cap, e.g. 4000 px with maxW 3240 scales by 0.81. The edge checks
					// below use the target width's margins, so the translation matches the size
					// the image lands at.
					showAnim = true;// 产生了动画
					float width = maxW;

					// 缩小至最大值
					float toScaleRate = width / imageViewW;
					ScaleAnimation sa = new ScaleAnimation(1.0f, toScaleRate, 1.0f, toScaleRate, ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
							ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
					set.addAnimation(sa);

					// For a wide image this is negative, e.g. (1080 - 3240) / 2 = -1080. An offset
					// of 1200 gives leftMargin 120 > 0, a gap on the left, so the image shifts
					// left by 120.
					int imageViewMW = (int) (screenWidth - width) / 2;
					int leftMargin = imageViewMW + (int) centerOfImgOffsetX;
					int rightMargin = imageViewMW - (int) centerOfImgOffsetX;

					// 判断是否图片边缘是否在屏幕边缘外，若在外，则恢复
					if (leftMargin > 0) {
						TranslateAnimation ta = new TranslateAnimation(0, -leftMargin, 0, 0);
						set.addAnimation(ta);
					} else if (rightMargin > 0) {
						TranslateAnimation ta = new TranslateAnimation(0, rightMargin, 0, 0);
						set.addAnimation(ta);
					}
				} else if (imageViewW < screenWidth) {
					// Narrower than the screen: it scales back to fit width and translates both
					// offsets back to zero, re-centring it.
					showAnim = true;
					// 需要放大到屏幕宽度的操作
					float toScaleRate = (float) screenWidth / imageViewW;
					ScaleAnimation sa = new ScaleAnimation(1.0f, toScaleRate, 1.0f, toScaleRate, ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
							ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
					set.addAnimation(sa);

					// 移动到中心位置
					TranslateAnimation ta = new TranslateAnimation(0, -centerOfImgOffsetX, 0, -centerOfImgOffsetY);
					set.addAnimation(ta);
				} else {
					// Between fit and cap, only a horizontal gap is corrected; the vertical offset
					// was already clamped during moves.
					int imageViewMW = (screenWidth - imageViewW) / 2;
					int leftMargin = imageViewMW + (int) centerOfImgOffsetX;
					int rightMargin = imageViewMW - (int) centerOfImgOffsetX;

					// 判断是否图片边缘是否在屏幕边缘外，若在外，则恢复
					if (leftMargin > 0) {
						showAnim = true;
						TranslateAnimation ta = new TranslateAnimation(0, -leftMargin, 0, 0);
						set.addAnimation(ta);
					} else if (rightMargin > 0) {
						showAnim = true;
						TranslateAnimation ta = new TranslateAnimation(0, rightMargin, 0, 0);
						set.addAnimation(ta);
					}
				}

				if (showAnim) {
					imageView.startAnimation(set);
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * 移动动画，当手势离开屏幕时执行，将屏幕内的图片居中
	 *
	 */
	private class RefreshAnimListener implements Animation.AnimationListener {
		/**
		 * The commit runs before unlocking so no move can read half-updated params.
		 */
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
	 * 动画结束后按最终位置和大小更新布局参数
	 *
	 */
	private void refreshImgLayoutParamsAfterAnim() {
		// Mirrors refreshImgLayoutParams' three cases. It writes the real width and margins and
		// rewrites centerOfImgOffsetX, so later drags start from the snapped position rather than
		// the pre-snap one.
		if (imageViewW > maxW) {
			imageViewW = maxW;
			float width = maxW;
			int imageViewMW = (int) (screenWidth - width) / 2;
			int leftMargin = imageViewMW + (int) centerOfImgOffsetX;
			int rightMargin = imageViewMW - (int) centerOfImgOffsetX;

			imageViewParam.width = imageViewW;
			int imageViewH = (int) (imageViewW * rateOfImgHW);
			imageViewParam.height = imageViewH;
			if (leftMargin > 0) {
				imageViewParam.leftMargin = 0;
				imageViewParam.rightMargin = rightMargin + leftMargin;
				// E.g. imageViewMW -1080 makes the offset 1080, and leftMargin = -1080 + 1080 = 0
				// matches the params just set.
				centerOfImgOffsetX = -imageViewMW;
			} else if (rightMargin > 0) {
				imageViewParam.leftMargin = leftMargin + rightMargin;
				imageViewParam.rightMargin = 0;
				centerOfImgOffsetX = imageViewMW;
			} else {
				imageViewParam.leftMargin = leftMargin;
				imageViewParam.rightMargin = rightMargin;
			}

			int marginH = (imgViewHeight - imageViewH) / 2;
			imageViewParam.topMargin = mLytTitleH + marginH + (int) centerOfImgOffsetY;
			imageViewParam.bottomMargin = mLytBottomH + marginH - (int) centerOfImgOffsetY;
		} else if (imageViewW < screenWidth) {
			// Fit width always resets the horizontal offset; the vertical offset is not added
			// here, matching the translation back to centre.
			imageViewW = screenWidth;
			centerOfImgOffsetX = 0;
			imageViewParam.width = imageViewW;
			int imageViewH = (int) (imageViewW * rateOfImgHW);
			imageViewParam.height = imageViewH;

			int marginH = (imgViewHeight - imageViewH) / 2;
			imageViewParam.topMargin = mLytTitleH + marginH;
			imageViewParam.bottomMargin = mLytBottomH + marginH;

			imageViewParam.leftMargin = 0;
			imageViewParam.rightMargin = 0;
		} else {
			int imageViewMW = (screenWidth - imageViewW) / 2;
			int leftMargin = imageViewMW + (int) centerOfImgOffsetX;
			int rightMargin = imageViewMW - (int) centerOfImgOffsetX;
			int imageViewH = (int) (imageViewW * rateOfImgHW);
			int marginH = (imgViewHeight - imageViewH) / 2;

			// 判断是否图片边缘是否在屏幕边缘外，若在外，则恢复
			if (leftMargin > 0) {
				imageViewParam.leftMargin = 0;
				imageViewParam.rightMargin = rightMargin + leftMargin;
				centerOfImgOffsetX = -imageViewMW;
			} else if (rightMargin > 0) {
				imageViewParam.leftMargin = leftMargin + rightMargin;
				imageViewParam.rightMargin = 0;
				centerOfImgOffsetX = imageViewMW;
			}

			imageViewParam.topMargin = mLytTitleH + marginH + (int) centerOfImgOffsetY;
			imageViewParam.bottomMargin = mLytBottomH + marginH - (int) centerOfImgOffsetY;
		}
		// Clearing the fill-after transform at the same moment the real layout is applied keeps
		// the image from being moved twice.
		imageView.clearAnimation();
		imageView.setLayoutParams(imageViewParam);
	}

	/**
	 * Synchronized test-and-clear, so the timer thread and the UI thread cannot both consume one
	 * pending tap: exactly one of single click or double tap wins.
	 */
	private synchronized boolean takeClickFlag() {
		if (clickFlag == 1) {
			clickFlag = 0;
			return true;
		}
		return false;
	}

	/**
	 * Runs 250 ms after a down on the timer thread. It reports a click only if the tap was not
	 * consumed and every finger has lifted.
	 */
	private class OneClickTimeTask extends TimerTask {
		@Override
		public void run() {
			if (takeClickFlag()) {
				if (downCount == 0 && mClickListener != null) {
					mClickListener.click((float) imageViewW / screenWidth, centerOfImgOffsetX, centerOfImgOffsetY);
				}
			}
		}

	}

	private class LongClickTimeTask extends TimerTask {
		private MotionEvent event;

		LongClickTimeTask(MotionEvent event) {
			// The event is copied because the framework reuses dispatched MotionEvents; the copy
			// keeps the down coordinates for the delayed task.
			this.event = MotionEvent.obtain(event);
		}

		@Override
		public void run() {
			try {
				float moveDistance = (float) Math
						.sqrt(Math.pow(event.getX() - startRecLongClickX, 2) + Math.pow(event.getY() - startRecLongClickY, 2));
				// Fires only while exactly one finger is down and no up or second finger has ended
				// the tracking.
				if (downCount == 1 && startRecLongClick && moveDistance < longClickMaxDistance && mClickListener != null) {
					mClickListener.longClick();
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Largest allowed |centerOfImgOffsetY|, recomputed by setMaxCenterOfImgOffsetY whenever the
	 * width or reference point changes.
	 */
	int maxCenterOfImgOffsetY = 0;

	/**
	 * While locked, the reference points are still updated so the first move after unlock does not
	 * see a large stale delta. Three or more fingers are ignored.
	 */
	private void handleTouchMove(MotionEvent event) {
		try {
			if (!animLock) {
				// 若是从两个手指变为一个手指时，重新记录第一个手指的位置、两个手指的中间点位置、两指间的距离
				if (isReGetPointsInfoBeforeMove) {
					distanceOf2Point = MathUtil.calculateDistanceOf2Point(downCount, event);
					setCenterOf2Points(event);

					isReGetPointsInfoBeforeMove = false;
				}
				if (downCount == 1) {
					onTouch1Fingers(event);
				} else if (downCount == 2) {
					onTouch2Fingers(event);
				}
			} else {
				// 禁止响应Touch时，也要同时移动两个手指位置
				distanceOf2Point = MathUtil.calculateDistanceOf2Point(downCount, event);
				setCenterOf2Points(event);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * 双指缩放和移动图片
	 *
	 */
	private void onTouch2Fingers(MotionEvent event) {
		// A pinch resizes and pans in one step; the resulting width is cast back to int by the
		// compound assignments.
		try {
			// 计算两指间的距离变化
			float d = MathUtil.calculateDistanceOf2Point(downCount, event);
			float offsetD = d - distanceOf2Point;

			float centerX = (event.getX(0) + event.getX(1)) / 2;
			float centerY = (event.getY(0) + event.getY(1)) / 2;
			float offsetX = centerX - centerOf2PointX;
			float offsetY = centerY - centerOf2PointY;

			if (offsetD < 0) {
				// Pinching in shrinks in proportion to the current width, e.g. width 1080 on a
				// 1080 screen with fingers 100 px closer gives -50, so 1030; the floor is a third
				// of the screen.
				imageViewW += imageViewW * offsetD / screenWidth / 2;
				if (imageViewW < screenWidth / 3) {
					imageViewW = screenWidth / 3;
				}
			} else {
				// Zooming out speeds up as the image grows, e.g. width 2160 gives stepRate 1.25,
				// so 100 px adds 125; the hard cap is 6x screen width, and release snaps back to
				// maxW.
				float stepRate = 1 + ((float) imageViewW / screenWidth - 1) / 4;
				imageViewW += stepRate * offsetD;
				int max = (int) (screenWidth * 3.0f * 2);
				if (imageViewW > max) {
					imageViewW = max;
				}
			}

			imageViewParam.width = imageViewW;
			int imageViewH = (int) (imageViewW * rateOfImgHW);
			int imageViewMW = (screenWidth - imageViewW) / 2;

			if (Math.abs(offsetX) > 1) {
				// The pan is damped by 0.33 and further as the offset grows, e.g. an offset of 540
				// on a 1080 screen halves the step.
				centerOfImgOffsetX += 0.33f * offsetX * (1 - Math.abs(centerOfImgOffsetX) / screenWidth);
			}

			// 计算新的margin 放大的过程不断更新marginLeft和marginRight
			imageViewParam.leftMargin = imageViewMW + (int) centerOfImgOffsetX;
			imageViewParam.rightMargin = imageViewMW - (int) centerOfImgOffsetX;
			// Recomputed from the new width before clamping, so the vertical limit matches the
			// size just set.
			setMaxCenterOfImgOffsetY();
			if (Math.abs(offsetY) > 1) {
				centerOfImgOffsetY += 0.33f * offsetY * (1 - Math.abs(centerOfImgOffsetY) / screenWidth);
			}

			// 限制Y轴坐标的值
			if (centerOfImgOffsetY > maxCenterOfImgOffsetY) {
				centerOfImgOffsetY = maxCenterOfImgOffsetY;
			} else if (-centerOfImgOffsetY > maxCenterOfImgOffsetY) {
				centerOfImgOffsetY = -maxCenterOfImgOffsetY;
			}

			imageViewParam.height = imageViewH;
			int marginH = (imgViewHeight - imageViewH) / 2;
			imageViewParam.topMargin = mLytTitleH + marginH + (int) centerOfImgOffsetY;
			imageViewParam.bottomMargin = mLytBottomH + marginH - (int) centerOfImgOffsetY;

			imageView.setLayoutParams(imageViewParam);

			// Stored as the new reference, so each move applies only the change since the previous
			// event.
			distanceOf2Point = d;
			centerOf2PointX = centerX;
			centerOf2PointY = centerY;
		} catch (Exception e) {
		}
	}

	/**
	 * <返回-1表示没有移动 1表示向右移动，0向左移动>
	 *
	 */
	private int moveToleftOrRight(MotionEvent event) {
		// Compares the current x with the reference; a movement within ±1 px counts as no
		// movement.
		float offsetX = event.getX() - centerOf2PointX;
		int direction = -1;
		if (offsetX > 1) {
			direction = 1;
		} else if (offsetX < (-1)) {
			direction = 0;
		}
		return direction;
	}

	private void onTouch1Fingers(MotionEvent event) {
		try {
			float pointX = event.getX();
			float pointY = event.getY();
			float offsetX = pointX - centerOf2PointX;
			float offsetY = pointY - centerOf2PointY;
			final float gap = (screenWidth * 0.015f);
			// Moving more than 1.5% of screen width (16.2 px on 1080) cancels a pending tap or
			// double tap.
			if (Math.abs(offsetX) > gap || Math.abs(offsetY) > gap) {
				clickFlag = 0;
			}

			// 移动图片
			if (Math.abs(offsetX) > 1) {
				// When an edge is already inside the screen, the drag slows to 0.32 of the finger
				// movement as resistance; release snaps the edge back.
				if (imageViewParam.leftMargin > 0 || imageViewParam.rightMargin > 0) {
					centerOfImgOffsetX += 0.4f * offsetX * 0.8f;
				} else {
					centerOfImgOffsetX += 1f * offsetX;
				}
			}

			int imageViewMW = (screenWidth - imageViewW) / 2;
			imageViewParam.leftMargin = imageViewMW + (int) centerOfImgOffsetX;
			imageViewParam.rightMargin = imageViewMW - (int) centerOfImgOffsetX;
			if (Math.abs(offsetY) > 1) {
				// Vertical drag follows at 0.8 and is then clamped to the limit from
				// setMaxCenterOfImgOffsetY.
				centerOfImgOffsetY += 0.8f * offsetY;
			}

			// 优化Y轴坐标值
			if (centerOfImgOffsetY > maxCenterOfImgOffsetY) {
				centerOfImgOffsetY = maxCenterOfImgOffsetY;
			} else if (-centerOfImgOffsetY > maxCenterOfImgOffsetY) {
				centerOfImgOffsetY = -maxCenterOfImgOffsetY;
			}

			int imageViewH = (int) (imageViewW * rateOfImgHW);
			int marginH = (imgViewHeight - imageViewH) / 2;
			imageViewParam.topMargin = mLytTitleH + marginH + (int) centerOfImgOffsetY;
			imageViewParam.bottomMargin = mLytBottomH + marginH - (int) centerOfImgOffsetY;

			imageView.setLayoutParams(imageViewParam);

			// The reference becomes this event's point, so offsets are per-event deltas, not
			// totals since down.
			centerOf2PointX = pointX;
			centerOf2PointY = pointY;

			// 长按判断
			if (longClickTimer != null) {
				// A drift beyond longClickMaxDistance from the down point cancels the long-press
				// timer.
				float moveDistance = (float) Math
						.sqrt(Math.pow(event.getX() - startRecLongClickX, 2) + Math.pow(event.getY() - startRecLongClickY, 2));
				if (moveDistance > longClickMaxDistance) {
					longClickTimer.cancel();
					longClickTimer = null;
				}
			}
		} catch (Exception e) {
		}

	}

	/**
	 * With two or more fingers, pointers 0 and 1 define the centre; with one finger, its own
	 * position is used. It also refreshes the vertical limit.
	 */
	private void setCenterOf2Points(MotionEvent event) {
		try {
			if (downCount > 1) {
				float x1 = event.getX(0);
				float y1 = event.getY(0);
				float x2 = event.getX(1);
				float y2 = event.getY(1);
				centerOf2PointX = (x1 + x2) / 2;
				centerOf2PointY = (y1 + y2) / 2;
			} else if (downCount == 1) {
				centerOf2PointX = event.getX();
				centerOf2PointY = event.getY();
			}
			setMaxCenterOfImgOffsetY();
		} catch (Exception e) {
		}

	}

	/**
	 * 设置图片垂直方向的最大、最小移动距离坐标值
	 *
	 */
	private void setMaxCenterOfImgOffsetY() {
		// The width is capped at maxW so the limit reflects the resting size the image snaps to,
		// not a temporary overshoot.
		int w = 0;
		if (imageViewW > maxW) {
			w = maxW;
		} else {
			w = imageViewW;
		}
		// 图片实际显示的高度
		int imageViewH = (int) (w * rateOfImgHW);
		// When rateOfBmpHW > rateOfImgHW the view's own height is used, otherwise the bitmap's
		// height at width w. E.g. w 3240 with bitmap ratio 0.75 gives 2430; against imgViewHeight
		// 1620, the limit is 405.
		int visualBitmapH = (rateOfBmpHW > rateOfImgHW ? imageViewH : (int) (w * rateOfBmpHW));
		if (visualBitmapH - imgViewHeight > 0) {
			maxCenterOfImgOffsetY = Math.abs((visualBitmapH - imgViewHeight) / 2);
		} else {
			maxCenterOfImgOffsetY = 0;
		}
	}

}
