/*
 * Lets the user inspect an image inside a pager page: one finger drags it, two fingers pinch-zoom
 * it, a double tap toggles between screen width and double width, and a single tap is reported
 * through OneClickListener after a 250 ms wait. The image geometry is kept as a width (imageViewW)
 * plus the displacement of the image centre (centerOfImgOffsetX/Y), and each change is written
 * into the shared MarginLayoutParams as width, height and four margins. When a drag or pinch ends,
 * refreshImgLayoutParams animates the image back into range, and the animation's end listener
 * commits the final layout. animLock is set while these animations run. Pager paging is switched
 * through setScroll depending on whether the image is at an edge.
 */
package com.my.other;

import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.my.control.MyViewPager;
import com.melvitro.memory.CommunityActivity;

/**
 * 缩放、拖动查看长图，以及单击关闭
 */
public class ViewPagerImgTouchListener implements View.OnTouchListener {
	/**
	 * Flags passed to ClickTwiceAnimListener; they pick which layout handleClickTwiceAnimEnd
	 * commits after the double-tap animation.
	 */
	private static final int MAGNIFY = 1;
	private static final int SHRINK = 2;
	
	private CommunityActivity mActivity;
	/**
	 * Window in ms for a second tap; it is also the delay before OneClickTimeTask checks for a
	 * single tap.
	 */
	private final int gapOf2Click = 250;
	/**
	 * A second tap, a second finger, or a drag farther than 1.5% of the screen width resets this
	 * to 0, which cancels the pending single tap.
	 */
	private int clickFlag = 0; // 1 第一次点击，0 无效点击
	
	/**
	 * Fingers currently down as counted by this listener; it is 0 after ACTION_UP and decides
	 * between dragging and pinching.
	 */
	private volatile int downCount = 0;
	/**
	 * True while a double-tap or snap-back animation runs; new animations are not started and
	 * moves only resample the touch points.
	 */
	private boolean animLock = false;
	
	/**
	 * Set when a finger lifts, so the next move re-reads spacing and centre before computing
	 * deltas and the image does not jump.
	 */
	private boolean isReGetPointsInfoBeforeMove = false;
	private float distanceOf2Point = 0;
	/**
	 * Last touch point (one finger) or midpoint of two fingers, in view coordinates; every drag
	 * delta is measured from it.
	 */
	private float centerOf2PointX = 0;
	private float centerOf2PointY = 0;
	
	/**
	 * Displacement of the image centre from the centred position in px; the margins are
	 * (screenWidth - width) / 2 plus or minus this value.
	 */
	private float centerOfImgOffsetX = 0;
	private float centerOfImgOffsetY = 0;
    
    private long touchDownTs; 
    private Boolean onlyOneDown = true;
    private float downX = 0, downY = 0;
    private float upX = 0, upY = 0;
    private int direction = -1; // 0 to left; 1 to right; -1 other
    /**
     * Set by the dismiss test on ACTION_UP and handed to oneClick by OneClickTimeTask.
     */
    private boolean dismissViewPager = false;
    
    private ImageView imageView;
    private ViewGroup.MarginLayoutParams imageViewParam;
    
	/**
	 * Heights of the title and bottom bars, added to the top and bottom margins so the image sits
	 * between them.
	 */
	private int mLytTitleH = 0;
	private int mLytBottomH = 0;
    
	private final int duration = 350;
	/**
	 * Zoom limit: maxW is three screen widths; a pinch may briefly reach twice that before the
	 * snap-back pulls it to maxW.
	 */
	private final float zoomRate = 3;
    private float doubleClickZoomRate = 2.0f;
    private int imageViewW = 0;
    private int imageViewHeight = 0;
    /**
     * Bound for |centerOfImgOffsetY|, recomputed by setMaxCenterOfImgOffsetY whenever the width or
     * touch points change.
     */
    int maxCenterOfImgOffsetY = 0;
    private float rateOfBmpHW = 1;
    /**
     * View height/width ratio, used to keep the aspect ratio whenever the width changes.
     */
    private float rateOfImgHW = 1;
    /**
     * Page index and page count; on the first or last page a swipe toward the missing neighbour
     * leaves paging off.
     */
    private int position;
    private int screenWidth;
    private MyViewPager mViewPager;
    private int dataSize;
    private int maxW;
    
    /**
     * Stores the starting geometry. For example, with a 1080 px screen, a 1080 px width and a 1600
     * px height, rateOfImgHW is about 1.48 and maxW is 3240.
     */
    public ViewPagerImgTouchListener(
    		float rateOfBmpHW, 
    		ImageView iv, 
    		ViewGroup.MarginLayoutParams imageViewParam,
    		int mLytTitleH,
        	int mLytBottomH,
        	int imageViewW,
        	int imageViewHeight,
        	int position,
        	int screenWidth,
        	MyViewPager mViewPager,
        	int dataSize)
    {
    	this.imageViewHeight = 0;
    	this.imageViewW = 0;
    	this.maxCenterOfImgOffsetY = 0;
    	this.rateOfBmpHW = 1;
    	this.rateOfImgHW = 1;
    	
    	this.clickFlag = 0;
    	this.animLock = false;
    	this.downCount = 0;
    	this.isReGetPointsInfoBeforeMove = false;
    	this.distanceOf2Point = 0;
    	this.centerOf2PointX = 0;;
    	this.centerOf2PointY = 0;
    	this.centerOfImgOffsetX = 0;
    	this.centerOfImgOffsetY = 0;
    	
    	imageView = iv;
    	this.imageViewParam = imageViewParam;
    	// getHeight is 0 before the view has been laid out, so the passed height is used then.
    	this.imageViewHeight = iv.getHeight() != 0 ? iv.getHeight() : imageViewHeight;
    	this.imageViewParam.height = this.imageViewHeight;
    	imageView.setLayoutParams(this.imageViewParam);
        
        
    	this.rateOfBmpHW = rateOfBmpHW;
    	this.mLytTitleH = mLytTitleH;
    	this.mLytBottomH = mLytBottomH;
    	this.imageViewW = imageViewW;
    	this.position = position;
    	this.screenWidth = screenWidth;
    	this.mViewPager = mViewPager;
    	this.dataSize = dataSize;

		// Uses the passed width, so the ratio stays consistent with imageViewW even when the view
		// has not been measured.
		rateOfImgHW = (float)this.imageViewHeight / (float)imageViewW;
		
		maxW = (int)(screenWidth*zoomRate);
    }

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		try {
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_DOWN:
					dismissViewPager = false;
					direction = -1;
					// Paging is turned off on every press; ACTION_MOVE decides again whether the
					// pager may scroll.
					mViewPager.setScroll(false);
					downX = event.getRawX();
					downY = event.getRawY();
					
					touchDownTs = System.currentTimeMillis();
					onlyOneDown = true;
					
					// A press while the first tap is still pending counts as a double tap; the
					// break skips setting downCount and posting another tap check.
					if (clickFlag == 1) {
						clickFlag = 0;
						clickTwice();
						break;
					} else if (clickFlag == 0) {
						clickFlag = 1;
					}
					downCount = 1;
					setCenterOf2Points(event);
					// The task is posted to the view and runs after 250 ms, so oneClick is called
					// on the main thread.
					imageView.postDelayed(new OneClickTimeTask(), gapOf2Click);
					break;
				case MotionEvent.ACTION_MOVE:
					// Direction comes from the x change since the last sampled point, with a dead
					// zone of 1 px.
					direction = moveToleftOrRight(event);
					// At screen width the pager may scroll, except on the first page dragging
					// right or the last page dragging left. Because && binds tighter than ||, the
					// last-page test applies whatever downCount is.
					if (imageViewParam.width == screenWidth) {
						if (downCount == 1 && position == 0 && direction == 1
								|| position == dataSize-1 && direction == 0) {
							mViewPager.setScroll(false);
						} else {
							mViewPager.setScroll(true);
						}
					} else {
						// When zoomed, paging is allowed only with one finger, when the left edge
						// is flush (leftMargin 0) while dragging right or the right edge is flush
						// while dragging left.
						if (downCount == 1 && (imageViewParam.leftMargin == 0 && direction == 1 || imageViewParam.rightMargin == 0 && direction == 0)) {
							mViewPager.setScroll(true);
						} else {
							mViewPager.setScroll(false);
						}
					}
					
					
					
					// With any finger count other than one, the move is always handled. With one
					// finger it is handled when the image is wider than the screen, when a
					// boundary page blocks paging, or when no flush edge matches the drag
					// direction.
					if (
							(downCount == 1 && imageViewParam.width > screenWidth)
						  || downCount > 1
						  || (imageViewParam.width == screenWidth && downCount == 1 && 
								  (position == 0 && direction == 1
								  || position == dataSize-1 && direction == 0))
						  || downCount != 1
						  || ((imageViewParam.leftMargin != 0 || direction != 1) 
							  && (imageViewParam.rightMargin != 0 || direction != 0))
						  )
						handleTouchMove(event);
					
					break;

				case MotionEvent.ACTION_UP:  
					// Cleared before the refresh, because refreshImgLayoutParams only snaps back
					// when fewer than two fingers are down.
					downCount = 0;
					refreshImgLayoutParams(event);
					if (onlyOneDown) {
						long nowTs = System.currentTimeMillis();               
						upY = event.getRawY();
						upX = event.getRawX();
						
						// Dismiss on a fast downward swipe or a quick tap. For a 1080 px screen
						// the swipe must go more than 216 px down within 480 ms, with its vertical
						// travel exceeding its horizontal travel by 64.8 px. The tap must move
						// under 21.6 px on both axes and last under 188 ms.
						if ((upY - downY) > 0.2F*screenWidth && nowTs-touchDownTs < 480 && Math.abs(upY-downY) > Math.abs(upX-downX)+0.06F*screenWidth
								||
							Math.abs(upY-downY) < 0.02F*screenWidth && Math.abs(upX-downX) < 0.02F*screenWidth  && nowTs-touchDownTs < 188) {
							dismissViewPager = true;
						}
					}
					
					break;  
				case MotionEvent.ACTION_OUTSIDE:  
					break;  
				case MotionEvent.ACTION_POINTER_DOWN:  
					// A second finger rules out both a single tap and a swipe-to-dismiss for this
					// gesture.
					onlyOneDown = false;
					clickFlag = 0;
					downCount = ++downCount;
					distanceOf2Point = MathUtil.calculateDistanceOf2Point(downCount, event);
					setCenterOf2Points(event);
					break;  
				case MotionEvent.ACTION_POINTER_UP:  
					// Recounts the fingers and resamples spacing and centre, then snaps back if
					// only one finger remains.
					downCount = --downCount;
					distanceOf2Point = MathUtil.calculateDistanceOf2Point(downCount, event);
					setCenterOf2Points(event);
					
					refreshImgLayoutParams(event);
					// The event still lists the lifting pointer, so the next move samples the
					// points again before computing deltas.
					isReGetPointsInfoBeforeMove = true;

					break;  
            }
		
		} catch (Exception e) {
			Log.e("chat", e.getMessage());
		}

		return false;
	}
	
	private OneClickListener mOneClickListener;
	
	/**
	 * 回调单击事件
	 */
	public interface OneClickListener {
		void oneClick(boolean dismissV);
	}
	
	/*
	 * 回调单击事件
	 */
	public void setOneClickListener(OneClickListener mOneClickListener) {
		this.mOneClickListener = mOneClickListener;
	}
	
	/**
	 * 250毫秒内2次点击图像
	 */
	private void clickTwice() {
		if (animLock == false)
		try {
			if (imageViewW > screenWidth) {
				AnimationSet mAnimation = new AnimationSet(true);
				mAnimation.setInterpolator(new DecelerateInterpolator());
				mAnimation.setFillAfter(true);
				mAnimation.setAnimationListener(new ClickTwiceAnimListener(SHRINK));
				mAnimation.setDuration(duration);
				mAnimation.setStartOffset(0);
				
				// For example, a 2160 px wide image on a 1080 px screen gives a scale of 0.5.
				float scaleR = (float)screenWidth/(float)imageViewW;
				ScaleAnimation mScaleAnimation = new ScaleAnimation(1, scaleR, 1, scaleR, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
				mAnimation.addAnimation(mScaleAnimation);
				// d is how far the left margin sits from the centred margin. With width 2160 the
				// centred margin is -540, so a leftMargin of -300 gives d = 240 and a shift of
				// -240.
				final int d = imageViewParam.leftMargin - (screenWidth-imageViewW)/2;
				if (d != 0 || centerOfImgOffsetY != 0) {
					TranslateAnimation mTranslateAnimation = new TranslateAnimation(0, -d, 0, -centerOfImgOffsetY);
					mAnimation.addAnimation(mTranslateAnimation);
				}
				
				imageView.clearAnimation();
				imageView.startAnimation(mAnimation);
				
				
			} else if (imageViewW == screenWidth) {
				ScaleAnimation mScaleAnimation = new ScaleAnimation(1, doubleClickZoomRate, 1, doubleClickZoomRate, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
				mScaleAnimation.setInterpolator(new DecelerateInterpolator());
				mScaleAnimation.setFillAfter(true);
				mScaleAnimation.setAnimationListener(new ClickTwiceAnimListener(MAGNIFY));
				mScaleAnimation.setDuration(duration);
				mScaleAnimation.setStartOffset(0);
				
				imageView.clearAnimation();
				imageView.startAnimation(mScaleAnimation);
			}
		} catch (Exception e) {
			Log.e("chat", e.getMessage());
		}
	}
	
	/**
	 * Holds animLock for the length of the animation and commits the matching layout when it ends.
	 */
	private class ClickTwiceAnimListener implements Animation.AnimationListener {
		private int flag;
		ClickTwiceAnimListener(int flag) { this.flag = flag; }
		
		@Override
		public void onAnimationStart(Animation animation) {  
			animLock = true;
		}
		
		@Override
		public void onAnimationEnd(Animation animation) {
			animLock = false;
			handleClickTwiceAnimEnd(flag);
		}
		
		@Override
		public void onAnimationRepeat(Animation animation) {}
	}
	
	/**
	 * 250毫秒内2次点击图像后的动画后的LayoutParams处理
	 */
	private void handleClickTwiceAnimEnd(int flag) {
		try {
			// Both outcomes recentre the image vertically.
			centerOfImgOffsetY = 0;
			if (flag == MAGNIFY) {
				imageViewW = (int) (screenWidth*doubleClickZoomRate);
				int imageViewMW = (screenWidth - imageViewW) / 2;
				imageViewParam.width = imageViewW;
				
				int imageViewH = (int)(imageViewW*rateOfImgHW);
				imageViewParam.height = imageViewH;
				imageViewParam.leftMargin = imageViewMW;
				imageViewParam.rightMargin = imageViewMW;
				
				final int marginH = (imageViewHeight-imageViewH)/2;
				imageViewParam.topMargin = mLytTitleH + marginH;
				imageViewParam.bottomMargin = mLytBottomH + marginH;
				
				imageView.clearAnimation();
				imageView.setLayoutParams(imageViewParam);
			}
			else if (flag == SHRINK) {
				imageViewW = screenWidth;
				imageViewParam.width = imageViewW;
				
				int imageViewH = (int)(imageViewW*rateOfImgHW);
				imageViewParam.height = imageViewH;
				imageViewParam.leftMargin = 0;
				imageViewParam.rightMargin = 0;
				
				imageViewParam.topMargin = mLytTitleH;
				imageViewParam.bottomMargin = mLytBottomH;
				
				imageView.clearAnimation();
				imageView.setLayoutParams(imageViewParam);
				
				centerOfImgOffsetX = 0;
				// Only SHRINK turns paging back on; after MAGNIFY the next move decides.
				mViewPager.setScroll(true);
			}
		} catch (Exception e) {
			Log.e("chat", e.getMessage());
		}
	}

	
	/**
	 * 拖动后，刷新imageview的LayoutParams数据，同时弹出超框后回滚。
	 */
	private void refreshImgLayoutParams(MotionEvent event) {
		try {
			if (downCount < 2 && animLock == false) {
				AnimationSet mAnimation = new AnimationSet(true);  
				mAnimation.setInterpolator(new DecelerateInterpolator());
				mAnimation.setFillAfter(true);
				mAnimation.setAnimationListener(new RefreshAnimListener());
				mAnimation.setDuration(duration);
				
				if (imageViewW > maxW) {
					float toScaleRate = ((float)maxW)/((float)imageViewW);
					// 以图像中心为轴缩回到最大宽度
					ScaleAnimation mScaleAnimation = new ScaleAnimation(1, toScaleRate, 1, toScaleRate, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
					mAnimation.addAnimation(mScaleAnimation);
					
					// Margins are computed for the target width maxW. For example, with a 1080 px
					// screen the side margin is -1080, so an offset of 1200 leaves a 120 px gap on
					// the left and the image slides 120 px left.
					int imageViewMW = (screenWidth - maxW) / 2;
					int leftMargin = imageViewMW + (int)centerOfImgOffsetX;
					int rightMargin = imageViewMW - (int)centerOfImgOffsetX;
					
					if (leftMargin > 0) {
						TranslateAnimation mTranslateAnimation = new TranslateAnimation(0, -leftMargin, 0, 0);
						mAnimation.addAnimation(mTranslateAnimation);
						mViewPager.setScroll(true);
					} else if (rightMargin > 0) {
						TranslateAnimation mTranslateAnimation = new TranslateAnimation(0, rightMargin, 0, 0);
						mAnimation.addAnimation(mTranslateAnimation);
						mViewPager.setScroll(true);
					}
					
				} else if (imageViewW < screenWidth) {
					float toScaleRate = ((float)screenWidth)/((float)imageViewW);
					ScaleAnimation mScaleAnimation = new ScaleAnimation(1, toScaleRate, 1, toScaleRate, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
					mAnimation.addAnimation(mScaleAnimation);
					
					TranslateAnimation mTranslateAnimation = new TranslateAnimation(0, -centerOfImgOffsetX, 0, -centerOfImgOffsetY);
					mAnimation.addAnimation(mTranslateAnimation);
					
					mViewPager.setScroll(true);
				} else {
					int imageViewMW = (screenWidth - imageViewW) / 2;
					int leftMargin = imageViewMW + (int)centerOfImgOffsetX;
					int rightMargin = imageViewMW - (int)centerOfImgOffsetX;
					
					if (leftMargin > 0) {
						TranslateAnimation mTranslateAnimation = new TranslateAnimation(0, -leftMargin, 0, 0);
						mAnimation.addAnimation(mTranslateAnimation);
						mViewPager.setScroll(true);
					} else if (rightMargin > 0) {
						TranslateAnimation mTranslateAnimation = new TranslateAnimation(0, rightMargin, 0, 0);
						mAnimation.addAnimation(mTranslateAnimation);
						mViewPager.setScroll(true);
					}
				}
				
				// RefreshAnimListener commits the layout when this animation ends.
				imageView.startAnimation(mAnimation);
			}
			
		} catch (Exception e) {
			Log.e("chat", e.getMessage());
		}
	}
	
	/**
	 * Commits the layout before releasing animLock, so moves keep only resampling until the real
	 * params are in place.
	 */
	private class RefreshAnimListener implements Animation.AnimationListener {
		@Override
		public void onAnimationStart(Animation animation) {
			animLock = true;
		}
		
		@Override
		public void onAnimationEnd(Animation animation) {
			refreshImgLayoutParamsAfterAnim();
			animLock = false;
		}
		
		@Override
		public void onAnimationRepeat(Animation animation) {}
	}
	
	/**
	 * 拖动后，刷新layoutparams
	 */
	private void refreshImgLayoutParamsBeforeAnim() {
		try {
			if (imageViewW > maxW) {
				int imageViewMW = (screenWidth - imageViewW) / 2;
				int leftMargin = imageViewMW + (int)centerOfImgOffsetX;
				int rightMargin = imageViewMW - (int)centerOfImgOffsetX;
				// A positive margin means a gap on that side; the gap is moved into the opposite
				// margin so that edge becomes flush.
				if (leftMargin > 0) {
					imageViewParam.leftMargin = 0;
					imageViewParam.rightMargin = rightMargin+leftMargin;
				} else if (rightMargin > 0) {
					imageViewParam.leftMargin = leftMargin+rightMargin;
					imageViewParam.rightMargin = 0;
				} else {
					imageViewParam.leftMargin = leftMargin;
					imageViewParam.rightMargin = rightMargin;
				}
				
			} else if (imageViewW < screenWidth) {
				imageViewParam.leftMargin = 0;
				imageViewParam.rightMargin = 0;
				mViewPager.setScroll(true);
			} else {
				int imageViewMW = (screenWidth - imageViewW) / 2;
				int leftMargin = imageViewMW + (int)centerOfImgOffsetX;
				int rightMargin = imageViewMW - (int)centerOfImgOffsetX;
				if (leftMargin > 0) {
					imageViewParam.leftMargin = 0;
					imageViewParam.rightMargin = rightMargin+leftMargin;
				} else if (rightMargin > 0) {
					imageViewParam.leftMargin = leftMargin+rightMargin;
					imageViewParam.rightMargin = 0;
				}
			}
			
			imageView.setLayoutParams(imageViewParam);
		} catch (Exception e) {
			Log.e("chat", e.getMessage());
		}
	}
	
	/**
	 * 刷新layoutparams，回滚后
	 */
	private void refreshImgLayoutParamsAfterAnim() {
		try {			
			if (imageViewW > maxW) {
				imageViewW = maxW;
				int imageViewMW = (screenWidth - imageViewW) / 2;
				int leftMargin = imageViewMW + (int)centerOfImgOffsetX;
				int rightMargin = imageViewMW - (int)centerOfImgOffsetX;
				
				imageViewParam.width = imageViewW;
				
				int imageViewH = (int)(imageViewW*rateOfImgHW);
				imageViewParam.height = imageViewH;
				
				if (leftMargin > 0) {
					imageViewParam.leftMargin = 0;
					imageViewParam.rightMargin = rightMargin+leftMargin;
					centerOfImgOffsetX = -imageViewMW;
				} else if (rightMargin > 0) {
					imageViewParam.leftMargin = leftMargin+rightMargin;
					imageViewParam.rightMargin = 0;
					centerOfImgOffsetX = imageViewMW;
				} else {
					imageViewParam.leftMargin = leftMargin;
					imageViewParam.rightMargin = rightMargin;
				}
				
				final int marginH = (imageViewHeight-imageViewH)/2;
				imageViewParam.topMargin = mLytTitleH + marginH + (int)centerOfImgOffsetY;
				imageViewParam.bottomMargin = mLytBottomH + marginH - (int)centerOfImgOffsetY;
				
			} else if (imageViewW < screenWidth) {
				imageViewW = screenWidth;
				centerOfImgOffsetX = 0;
				imageViewParam.width = imageViewW;
				
				int imageViewH = (int)(imageViewW*rateOfImgHW);
				imageViewParam.height = imageViewH;
				
				final int marginH = (imageViewHeight-imageViewH)/2;
				imageViewParam.topMargin = mLytTitleH + marginH;
				imageViewParam.bottomMargin = mLytBottomH + marginH;
				
				imageViewParam.leftMargin = 0;
				imageViewParam.rightMargin = 0;
			} else {
				int imageViewMW = (screenWidth - imageViewW) / 2;
				int leftMargin = imageViewMW + (int)centerOfImgOffsetX;
				int rightMargin = imageViewMW - (int)centerOfImgOffsetX;
				
				int imageViewH = (int)(imageViewW*rateOfImgHW);
				final int marginH = (imageViewHeight-imageViewH)/2;
				if (leftMargin > 0) {
					imageViewParam.leftMargin = 0;
					imageViewParam.rightMargin = rightMargin+leftMargin;
					centerOfImgOffsetX = -imageViewMW;
				} else if (rightMargin > 0) {
					imageViewParam.leftMargin = leftMargin+rightMargin;
					imageViewParam.rightMargin = 0;
					centerOfImgOffsetX = imageViewMW;
				}
				
				imageViewParam.topMargin = mLytTitleH + marginH + (int)centerOfImgOffsetY;
				imageViewParam.bottomMargin = mLytBottomH + marginH - (int)centerOfImgOffsetY;
			}
			
			// Drops the fill-after transform so the new params are not scaled or shifted a second
			// time.
			imageView.clearAnimation();
			imageView.setLayoutParams(imageViewParam);
		} catch (Exception e) {
			Log.e("chat", e.getMessage());
		}
	}
	
	/**
	 * During an animation the points are only resampled, so deltas from the animated period are
	 * not applied afterwards.
	 */
	private void handleTouchMove(MotionEvent event) {
		try {
			if (animLock == false) {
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
				// animLock == true;
				distanceOf2Point = MathUtil.calculateDistanceOf2Point(downCount, event);
				setCenterOf2Points(event);
			}
			
		} catch (Exception e) {
			Log.e("chat", e.getMessage());
		}
	}
	
	/**
	 * 拖动图像
	 */
	private void onTouch1Fingers(MotionEvent event) {
		try {
			final float pointX = event.getX();
			final float pointY = event.getY();
			
			float offsetX = pointX - centerOf2PointX;
			float offsetY = pointY - centerOf2PointY;
			
			// About 16 px on a 1080 px screen; a larger move means a drag, not a tap.
			float gap = 0.015F*screenWidth;
			if (Math.abs(offsetX) > gap || Math.abs(offsetY) > gap) {
				clickFlag = 0;
			}
			
			if (Math.abs(offsetX) > 1) {
				// While a side gap is showing, the drag is damped to 0.32 of the finger movement,
				// giving resistance past the edge.
				if (imageViewParam.leftMargin > 0 || imageViewParam.rightMargin > 0) {
					centerOfImgOffsetX += 0.4F*offsetX*0.8F;
				} else {
					centerOfImgOffsetX += offsetX*1;
				}
			} 
			
			int imageViewMW = (screenWidth - imageViewW) / 2;
			imageViewParam.leftMargin = imageViewMW + (int)centerOfImgOffsetX;
			imageViewParam.rightMargin = imageViewMW - (int)centerOfImgOffsetX;
			
			if (Math.abs(offsetY) > 1) {
				// Vertical damping is max(0.8, 1 - |offset| / screenWidth); at an offset of 540 on
				// a 1080 px screen the factor is 0.8.
				centerOfImgOffsetY += offsetY*Math.max(0.8F, 1.0F-Math.abs(centerOfImgOffsetY)/screenWidth);
			}
			
			// Clamps the vertical offset so the image cannot move past half of its excess height.
			if (centerOfImgOffsetY > maxCenterOfImgOffsetY)
				centerOfImgOffsetY = maxCenterOfImgOffsetY;
			else if (-centerOfImgOffsetY > maxCenterOfImgOffsetY)
				centerOfImgOffsetY = -maxCenterOfImgOffsetY;
		
			int imageViewH = (int)(imageViewW*rateOfImgHW);
			final int marginH = (imageViewHeight-imageViewH)/2;
			imageViewParam.topMargin = mLytTitleH + marginH + (int)centerOfImgOffsetY;
			imageViewParam.bottomMargin = mLytBottomH + marginH - (int)centerOfImgOffsetY;
			
			imageView.setLayoutParams(imageViewParam);
			
			// Saved as the base for the next move's delta.
			centerOf2PointX = pointX;
			centerOf2PointY = pointY;
		} catch (Exception e) {
			Log.e("chat", e.getMessage());
		}
	}
	
	/**
	 * -1: no direction, but floats is small 
	 * 0: to left
	 * 1: to right
	 */
	private int moveToleftOrRight(MotionEvent event) {
		// Uses the first pointer's x only; moves within 1 px return -1.
		int d = -1;
		final float pointX = event.getX();
		float offsetX = pointX - centerOf2PointX;
		if (offsetX > 1) {			
			d = 1;
		} else if (offsetX < -1) {
			d = 0;
		}
		return d;
	}
	
	/**
	 * 拖动、缩放图像
	 */
	private void onTouch2Fingers(MotionEvent event) {
		try {
			final float d = MathUtil.calculateDistanceOf2Point(downCount, event);
			float offsetD = d - distanceOf2Point;   // 增量>0为放大，缩小为负值
			
			float centerX = (event.getX(0) + event.getX(1)) / 2;
			float centerY = (event.getY(0) + event.getY(1)) / 2;
			
			float offsetX = centerX - centerOf2PointX;
			float offsetY = centerY - centerOf2PointY;
			
			// Shrinking changes the width by width * offsetD / screenWidth / 2, and the result
			// never drops below a third of the screen. For example, at 1080 px with fingers 100 px
			// closer, the width drops by 50 to 1030.
			if (offsetD < 0) {
				imageViewW += imageViewW*offsetD/screenWidth/2;
				imageViewW = imageViewW < (screenWidth/3) ? (screenWidth/3) : imageViewW;
			} else {
				// Growing speeds up as the image widens: at twice the screen width the factor is
				// 1.25, so a 100 px spread adds 125 px. The width is capped at six screen widths.
				imageViewW += (1+((float)imageViewW/screenWidth-1)/4)*offsetD;
				imageViewW = imageViewW > (screenWidth*zoomRate*2) ? (int)(screenWidth*zoomRate*2) : imageViewW;
			}
				
			imageViewParam.width = imageViewW;
			
			final int imageViewH = (int)(imageViewW*rateOfImgHW);
			
			int imageViewMW = (screenWidth - imageViewW) / 2;
			// The midpoint pans the image at a third of its movement, damped further as the offset
			// grows.
			if (Math.abs(offsetX) > 1) {
				final float offsetRate = Math.abs(centerOfImgOffsetX)/screenWidth;
				centerOfImgOffsetX += offsetX*0.33F*(1-offsetRate);
			}
			imageViewParam.leftMargin = imageViewMW + (int)centerOfImgOffsetX;
			imageViewParam.rightMargin = imageViewMW - (int)centerOfImgOffsetX;
			
			// Recomputed before clamping because the width has just changed.
			setMaxCenterOfImgOffsetY();
			
			if (Math.abs(offsetY) > 1) {
				final float offsetRate = Math.abs(centerOfImgOffsetY)/screenWidth;
				centerOfImgOffsetY += 0.33F*offsetY*(1-offsetRate);
			}
			
			if (centerOfImgOffsetY > maxCenterOfImgOffsetY)
				centerOfImgOffsetY = maxCenterOfImgOffsetY;
			else if (-centerOfImgOffsetY > maxCenterOfImgOffsetY)
				centerOfImgOffsetY = -maxCenterOfImgOffsetY;
			
			imageViewParam.height = imageViewH;
			
			final int marginH = (imageViewHeight-imageViewH)/2;
			imageViewParam.topMargin = mLytTitleH + marginH + (int)centerOfImgOffsetY;
			imageViewParam.bottomMargin = mLytBottomH + marginH - (int)centerOfImgOffsetY;
			
			imageView.setLayoutParams(imageViewParam);
			
			// Saved as the base for the next move's delta.
			distanceOf2Point = d;
			centerOf2PointX = centerX;
			centerOf2PointY = centerY;
		} catch (Exception e) {
			Log.e("chat", e.getMessage());
		}
	}
	
	
	/**
	 * Exceptions such as a missing second pointer are ignored; the vertical bound is refreshed
	 * either way.
	 */
	private void setCenterOf2Points(MotionEvent event) {
		try {
			if (downCount > 1) {
				centerOf2PointX = (event.getX(0) + event.getX(1)) / 2;
				centerOf2PointY = (event.getY(0) + event.getY(1)) / 2;
			} else if (downCount == 1) {
				centerOf2PointX = event.getX();
				centerOf2PointY = event.getY();
			}
			
			setMaxCenterOfImgOffsetY();
		} catch (Exception e) {}
	}
	
	/**
	 * Limits the vertical offset to half of how much the visible bitmap is taller than the
	 * viewport, using a width capped at maxW. For example, width 2160, rateOfImgHW 1.48 and
	 * rateOfBmpHW 1.0 give a visible height of 2160; against a 1600 px viewport that is 560 over,
	 * so the limit is 280.
	 */
	private void setMaxCenterOfImgOffsetY() {
		int w = (imageViewW > maxW) ? maxW : imageViewW;
		final int imageViewH = (int)(w*rateOfImgHW);
		final int visualBitmapH = (rateOfBmpHW > rateOfImgHW) ? imageViewH : (int)(w*rateOfBmpHW);
		final int H = visualBitmapH - imageViewHeight;
		if (H > 0 ) {
			maxCenterOfImgOffsetY = Math.abs(H/2);
		} else {
			maxCenterOfImgOffsetY = 0;
		}
	}
	
	/**
	 * 单击
	 */
	private class OneClickTimeTask implements Runnable {
		@Override
		public void run() {
			if (clickFlag == 1) {
				clickFlag = 0;
				if (downCount == 0 && mOneClickListener != null) {
					mOneClickListener.oneClick(dismissViewPager);
				}
			}
		}
	}
	
}
