/*
 * Lets the user pan, pinch-zoom and double-tap-zoom an ImageView by rewriting its
 * MarginLayoutParams: a width, a height derived from that width through a fixed height-to-width
 * ratio, and margins that center the view and then shift it by a pan offset. Move events change
 * the width and offsets step by step, measured against the finger positions stored from the
 * previous event. When fingers lift, an animation pulls the width back between the base width and
 * three times it and closes any gap at a screen edge; the animation's listener then commits the
 * final layout. Single taps, long presses and quick downward swipes go to a click listener, the
 * first two from Timer tasks that share the tap state with the UI thread under a lock on this
 * object.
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

public class ZoomGifTouchListener implements View.OnTouchListener {

    private static final int MAGNIFY=1;
    private static final int SHRINK=2;

    private ImageView imageView;
    private ViewGroup.MarginLayoutParams imageViewParam;
    private int screenWidth;
    private int screenHeight;

    /**
     * Number of fingers down, counted from down and up actions. It is volatile because the timer
     * tasks read it on their own threads. ACTION_UP resets it to 0, and ACTION_DOWN sets it to 1
     * except on a double tap.
     */
    private volatile int downCount = 0;
    /**
     * Stays true only while no second finger has touched since ACTION_DOWN, and gates the
     * downward-swipe check on release.
     */
    private Boolean onlyOneDown;
    /**
     * Baseline distance and midpoint from the previous event. Each move is measured as a delta
     * from these values, which are then overwritten.
     */
    private float distanceOf2Point;
    private float centerOf2PointX;
    private float centerOf2PointY;
    /**
     * Pan offset in pixels, added to the left and top margins and subtracted from the right and
     * bottom margins of a centered layout. It is clamped to plus or minus maxCenterOfImgOffsetX/Y.
     */
    private float centerOfImgOffsetX;
    private float centerOfImgOffsetY;

    private boolean handleMove = true;
    private final int gapOf2Click=250;
    /**
     * Set to 1 while a first tap waits for its 250 ms timer; a second down that sees 1 is a double
     * tap. Movement, a second finger or the timer reset it to 0.
     */
    private volatile int clickFlag=0;
    /**
     * True from the start to the end of a snap-back or double-tap animation. While it is set,
     * moves only refresh the baselines and no new snap-back or double-tap starts.
     */
    private boolean animLock=false;
    private boolean isReGetPointsInfoBeforeMove;

    private float downX;
    private float downY;
    private float upX;
    private float upY;

    /**
     * True from ACTION_DOWN until any other finger action or release; the long-click task fires
     * only while it holds.
     */
    private boolean startRecLongClick;
    private float startRecLongClickX;
    private float startRecLongClickY;
    private Timer longClickTimer;
    private ZoomImgTouchListener.TouchClickListener mClickListener;

    private Activity mActivity;

    private final int duration = 350;
    private final float zoomRate = 3.0f;
    private float doubleClickZoomRate = 2.0f;
    /**
     * Current layout width, the value every zoom step changes.
     */
    private int imageViewW=0;
    /**
     * Three times the base width. Release snaps back to this size, while a pinch may reach twice
     * this value first.
     */
    private int maxW;
    /**
     * Base width: the smaller of the given width and the screen width. It is the lower snap bound
     * and the double-tap reference.
     */
    private final int oriImgW;
    int maxCenterOfImgOffsetY=0;
    int maxCenterOfImgOffsetX=0;
    private int mLytTitleH;
    private int mLytBottomH;
    private float rateOfBmpHW=1;
    /**
     * Height divided by width. Every height in this class is derived as width times this ratio.
     */
    private float rateOfImgHW=1;
    private final float step = 1;
    private final float longClickMaxDistance;
    private int imgViewHeight = 0;
    
    public ZoomGifTouchListener(float rateOfBmpHW, ImageView imageView, ViewGroup.MarginLayoutParams imageViewParam, int mLytTitleH,
    		int mLytBottomH, int imageViewW, int imgViewHeight, int screenWidth, int screenHeight, Activity mActivity){
    	super();
    	this.mActivity = mActivity;
    	// For example, a given width of 1200 on a 1080 px screen gives a base width of 1080 and a
    	// maximum of 3240.
    	maxW=(int) (Math.min(imageViewW, screenWidth) * zoomRate);
    	animLock = false;
    	oriImgW = Math.min(imageViewW, screenWidth);
    	downCount = 0;
    	onlyOneDown = true;
    	clickFlag = 0;
		isReGetPointsInfoBeforeMove = false;
		longClickTimer = null;
		distanceOf2Point = 0f;
		mClickListener = null;
		centerOf2PointX = 0f;
		centerOf2PointY = 0f;
		centerOfImgOffsetX = 0f;
		centerOfImgOffsetY = 0f;
		downX = 0f;
		downY = 0f;
		upX = 0f;
		upY = 0f;
		
    	startRecLongClick = false;
    	startRecLongClickX = 0f;
    	startRecLongClickY = 0f;
    	this.rateOfBmpHW = rateOfBmpHW;
		this.imageView=imageView;	
		this.imageViewParam=imageViewParam;
		this.mLytTitleH = mLytTitleH;
		this.mLytBottomH = mLytBottomH;
		// The bottom bar height is held at 0, so bottom margins computed below contain only the
		// centering term and the pan offset.
		this.mLytBottomH = 0;
		this.imageViewW = Math.min(imageViewW,  screenWidth);
		this.screenWidth=screenWidth;
		// Six percent of the screen width, for example 64.8 px on a 1080 px screen.
		longClickMaxDistance = screenWidth * 0.06f;
		// Uses the measured height if the view is already laid out, else the given value. This
		// height becomes the fixed box in which every later height is vertically centered.
		this.imgViewHeight = imageView.getHeight() > 0 ? imageView.getHeight() : imgViewHeight;
        imageViewParam.height=this.imgViewHeight;
        imageView.setLayoutParams(imageViewParam);
        // For example, 1620 / 1080 gives 1.5.
        rateOfImgHW = (float)this.imgViewHeight / (float)this.imageViewW;
		this.screenHeight = screenHeight;
    }
    
	public void setHandleMoving(boolean isHandleMove) {
		this.handleMove=isHandleMove;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		try{
			// Masking strips the pointer index bits, so ACTION_POINTER_DOWN and ACTION_POINTER_UP
			// match for any finger.
			switch (event.getAction()&MotionEvent.ACTION_MASK) {
	        case MotionEvent.ACTION_DOWN:
	        	startRecLongClick = true;
	        	startRecLongClickX = event.getX();
	        	startRecLongClickY = event.getY();
	        	// Raw screen coordinates are used for the swipe test; the view-relative ones above
	        	// are used for long-click drift.
	        	downX = event.getRawX();
	        	downY = event.getRawY();
	        	mCauculator = System.currentTimeMillis();
	        	onlyOneDown = true;
	        	// a second tap while the first is still pending is a double click
	        	synchronized (this) {
	        	// This break leaves the switch itself. downCount stays at the 0 set on the last
	        	// release, no timers are scheduled, and moves during this second tap are ignored
	        	// until it lifts.
	        	if (clickFlag==1) {
	        		clickFlag=0;
	        		clickTwice();
	        		break;
				}
	        	else if (clickFlag==0) {
	        		clickFlag=1;
				}	        	
	        	}
	        	downCount=1;  
	        	setCenterOf2Points(event);	 	        	
	        	// Each down gets its own Timer thread, which the task cancels after its single
	        	// run.
	        	Timer oneClickTimer = new Timer();
	        	oneClickTimer.schedule(new OneClickTimeTask(oneClickTimer), gapOf2Click);
	            // Cancels any earlier long click so at most one is pending.
	            if (longClickTimer != null) {
					longClickTimer.cancel();
	            	longClickTimer = null;
				}	        	
		        longClickTimer = new Timer();
		        // A copy is passed because the framework reuses MotionEvent objects after
		        // dispatch.
		        longClickTimer.schedule(new LongClickTimeTask(event), MyApplication.LONG_CLICK_DURATION);
	        	break;
	        case MotionEvent.ACTION_POINTER_DOWN:
	        	// A second finger rules out a long click, a single tap and a swipe, and starts a
	        	// new pinch baseline.
	        	startRecLongClick = false;
	        	onlyOneDown = false;
	        	clickFlag=0;
	        	downCount++;   
	            distanceOf2Point=MathUtil.calculateDistanceOf2Point(downCount, event);	
	        	setCenterOf2Points(event);
	    		if (longClickTimer != null) {
					longClickTimer.cancel();
	            	longClickTimer = null;
				}	        	
	            break;
	        case MotionEvent.ACTION_MOVE:
				if (handleMove) {
		            handleTouchMove(event);
				}
	            break;
	        case MotionEvent.ACTION_POINTER_UP:
	        	downCount--;
	        	startRecLongClick = false;
	        	distanceOf2Point=MathUtil.calculateDistanceOf2Point(downCount, event);
	        	setCenterOf2Points(event);	        	
	        	// The snap-back only runs if fewer than two fingers remain. Going from three
	        	// fingers to two animates nothing.
	        	refreshImgLayoutParams(event);
		    	// The pointer-up event still holds the lifting finger, so the baseline just taken
		    	// may include it. This flag makes the next move re-read the baseline from its own
		    	// pointers before computing deltas.
		    	isReGetPointsInfoBeforeMove=true;
	    		if (longClickTimer != null) {
					longClickTimer.cancel();
	            	longClickTimer = null;
				}	        	
	            break;
	        case MotionEvent.ACTION_UP:
	            downCount=0;
	        	startRecLongClick = false;
	        	
	        	refreshImgLayoutParams(event);	     
	        	
	        	// a quick, mostly vertical single-finger swipe down
	        	if (onlyOneDown) {
		        	long cauculator = System.currentTimeMillis();
					upX = event.getRawX();
					upY = event.getRawY();
					// On a 1080 px screen the drop must exceed 129.6 px, horizontal travel plus 54
					// must stay below the vertical travel, and the gesture must finish within 480
					// ms. For example, 300 down and 100 sideways gives 154 < 300, which qualifies.
					if (upY - downY > ((screenWidth *0.12f)) && Math.abs(upX - downX) + screenWidth * 0.05f < Math.abs(upY - downY) 
							&& cauculator - mCauculator < 480) {
						if (mClickListener != null) {
							mClickListener.downSlide(centerOfImgOffsetX, centerOfImgOffsetY);
						}					
					}		
	        	}
	        	
	    		if (longClickTimer != null) {
					longClickTimer.cancel();
	            	longClickTimer = null;
				}
	            break;
	       }
		} catch (Exception e) {
		}
		
		// Returning false leaves the event to the view's own handling as well.
		return false;
	}
	
	public void setClickListener(ZoomImgTouchListener.TouchClickListener mClickListener) {
		this.mClickListener=mClickListener;
	}
	
	/**
	 * Runs on its Timer thread after gapOf2Click. It holds the same lock as ACTION_DOWN, so only
	 * one of a second tap and this timeout can claim a pending tap. The click is reported only if
	 * no finger is down by then, so a press held past 250 ms is not a tap. The callback runs off
	 * the UI thread.
	 */
	private class OneClickTimeTask extends TimerTask{

		private final Timer timer;

		OneClickTimeTask(Timer timer){
			this.timer = timer;
		}

		@Override
		public void run() {
			try {
				synchronized (ZoomGifTouchListener.this) {
					if (clickFlag==1) {
						clickFlag=0;
						if (downCount==0) {
						    if (mClickListener != null) {
						    	mClickListener.click(1,centerOfImgOffsetX,centerOfImgOffsetY);
						    }
						}
					}
				}
			} finally {
				// this Timer holds only this task
				timer.cancel();
			}
		}	
	}
	
	/**
	 * Fires after the application's long-click delay on its Timer thread, and only with exactly
	 * one finger down and startRecLongClick still set. The distance compares the copied down
	 * position with the start that ACTION_DOWN recorded from the same event; drift during the
	 * press is handled by onTouch1Fingers cancelling this timer.
	 */
	private class LongClickTimeTask extends TimerTask{
		
		MotionEvent event;
		
		LongClickTimeTask(MotionEvent event){
			this.event = MotionEvent.obtain(event);
		}

		@Override
		public void run() {
			try{
				float longClickMoveDistance = (float) Math.sqrt(Math.pow(event.getX() - startRecLongClickX, 2)  + Math.pow(event.getY() - startRecLongClickY, 2));
				if(downCount==1) {
					if(startRecLongClick && longClickMoveDistance < longClickMaxDistance) {
						if (mClickListener != null) {
					    	mClickListener.longClick();
					    }		
					}		
				}	
			} catch (Exception e) {
			}			
		}	
	}
	
	/**
	 * Toggles zoom on a double tap and does nothing while animLock is set. The animation only
	 * shows the change; ClickTwiceAnimListener commits the real layout when it ends.
	 */
	private void clickTwice(){
		if (!animLock) {
			try{
			    // Zoomed in: scale back about the center, for example 1080 / 2160 = 0.5, while
			    // translating out the pan offset.
			    if (imageViewW>oriImgW) {
			    	AnimationSet mAnimationSet = new AnimationSet(true);
			    	mAnimationSet.setInterpolator(new DecelerateInterpolator());
			    	mAnimationSet.setFillAfter(true);
			    	mAnimationSet.setAnimationListener(new ClickTwiceAnimListener(SHRINK));
			    	mAnimationSet.setDuration(duration);
			    	mAnimationSet.setStartOffset(0);
			    	float scaleR=(float)oriImgW/imageViewW;
			    	ScaleAnimation mScaleAnimation = new ScaleAnimation(1, scaleR, 1, scaleR, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			    	mAnimationSet.addAnimation(mScaleAnimation);
			    	int leftMargin = imageViewParam.leftMargin - (oriImgW - imageViewW) / 2;
			    	if (centerOfImgOffsetX!=0||centerOfImgOffsetY!=0) {
			    		TranslateAnimation mTranslateAnimation = new TranslateAnimation( 0, -centerOfImgOffsetX, 0, -centerOfImgOffsetY);
				    	mAnimationSet.addAnimation(mTranslateAnimation);
					}
			    	imageView.clearAnimation();
				    imageView.startAnimation(mAnimationSet);
				}
				else if (imageViewW==oriImgW) {			
					ScaleAnimation mScaleAnimation = new ScaleAnimation(1, doubleClickZoomRate, 1, doubleClickZoomRate, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
					mScaleAnimation.setInterpolator(new DecelerateInterpolator());
					mScaleAnimation.setFillAfter(true);
					mScaleAnimation.setAnimationListener(new ClickTwiceAnimListener(MAGNIFY));
					mScaleAnimation.setDuration(duration);
					mScaleAnimation.setStartOffset(0);
				    imageView.clearAnimation();
				    imageView.startAnimation(mScaleAnimation);
				}
				
			} catch (Exception e) {
			}		
		}	
	}
	
	/**
	 * Brackets a double-tap animation with animLock; the flag selects which layout
	 * handleClickTwiceAnimEnd commits.
	 */
	private class ClickTwiceAnimListener implements Animation.AnimationListener{
		
		private int flag;
		
		ClickTwiceAnimListener(int flag){
			this.flag = flag;
		}
        
		@Override
		public void onAnimationEnd(Animation animation) {
			animLock=false;
			handleClickTwiceAnimEnd(flag);
		}

		@Override
		public void onAnimationRepeat(Animation animation) {}

		@Override
		public void onAnimationStart(Animation animation) {
			animLock=true;
		}		
	}

	private void handleClickTwiceAnimEnd(int flag) {
		try{	
			centerOfImgOffsetY=0;
			// With a base width of 1080 on a 1080 px screen, the width becomes 2160 and each side
			// margin is -540, so the image overflows both edges equally. The vertical margins
			// center the derived height in imgViewHeight below the title bar.
			if (flag == MAGNIFY){
				imageViewW=(int) (oriImgW*doubleClickZoomRate);
				int leftMargin=(screenWidth-imageViewW)/2;	
				imageViewParam.width=imageViewW;	
				int imageViewH=(int) (imageViewW*rateOfImgHW);
				imageViewParam.height=imageViewH;
				imageViewParam.leftMargin=leftMargin;
				imageViewParam.rightMargin=leftMargin;
				int top_bottomTmp=(imgViewHeight - imageViewH) / 2;
				imageViewParam.topMargin=mLytTitleH+top_bottomTmp;
				imageViewParam.bottomMargin=mLytBottomH+top_bottomTmp;
				// Clearing first stops the filled-after transform from stacking on top of the new
				// size.
				imageView.clearAnimation();
				imageView.setLayoutParams(imageViewParam);
			}
			else if (flag == SHRINK) {
			    int leftMargin=(screenWidth-oriImgW)/2;
			    imageViewW=oriImgW;
			    imageViewParam.width=imageViewW;
			    int imageViewH=(int) (imageViewW*rateOfImgHW);
			    imageViewParam.height=imageViewH;
			    imageViewParam.leftMargin=leftMargin;
			    imageViewParam.rightMargin=leftMargin;
			    imageViewParam.topMargin=mLytTitleH;
			    imageViewParam.bottomMargin=mLytBottomH;
				imageView.clearAnimation();
				imageView.setLayoutParams(imageViewParam);
				centerOfImgOffsetX=0;
			}	
		} catch (Exception e) {
		}
		
	}	
	
	/**
	 * Starts the snap-back animation on release, unless two or more fingers remain or an animation
	 * is running. RefreshAnimListener later commits the matching layout through
	 * refreshImgLayoutParamsAfterAnim.
	 */
	private void refreshImgLayoutParams(MotionEvent event) {		
		try{
	    	if (downCount<2 && !animLock) {
				AnimationSet mAnimationSet = new AnimationSet(true);
				mAnimationSet.setInterpolator(new DecelerateInterpolator());
				mAnimationSet.setFillAfter(true);
				mAnimationSet.setAnimationListener(new RefreshAnimListener());
				mAnimationSet.setDuration(duration);
				TranslateAnimation mTranslateAnimation;
				int leftMargin;
				int rightMargin;
				boolean startAnim = false;
				// Over the maximum: scale down to maxW and, if that is still wider than the
				// screen, slide away an edge gap. Otherwise recenter horizontally.
				if (imageViewW>maxW) {
					startAnim = true;
					float toScaleRate=(float)maxW/imageViewW;
					ScaleAnimation mScaleAnimation = new ScaleAnimation(1, toScaleRate, 1, toScaleRate, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
					mAnimationSet.addAnimation(mScaleAnimation);
					// These margins use the width before scaling.
					int leftOrRightMargin=(screenWidth - imageViewW) / 2;
					leftMargin=leftOrRightMargin+(int) centerOfImgOffsetX;
				    rightMargin=leftOrRightMargin-(int) centerOfImgOffsetX;	
				    if(maxW > screenWidth) {
				    	if (leftMargin>0) {
							mTranslateAnimation = new TranslateAnimation( 0, -leftMargin, 0, 0);
							mAnimationSet.addAnimation(mTranslateAnimation);
						}
					    else if (rightMargin>0) {
					    	mTranslateAnimation = new TranslateAnimation( 0, rightMargin, 0, 0);
					    	mAnimationSet.addAnimation(mTranslateAnimation);
						} 
				    }
				    else {
				    	mTranslateAnimation = new TranslateAnimation( 0, -centerOfImgOffsetX, 0, 0);
					    mAnimationSet.addAnimation(mTranslateAnimation);	
				    }
				}
				else if(imageViewW < oriImgW) {
					startAnim = true;
					float toScaleRate=(float)oriImgW/imageViewW;
					ScaleAnimation mScaleAnimation = new ScaleAnimation(1, toScaleRate, 1, toScaleRate, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
					mAnimationSet.addAnimation(mScaleAnimation);
					mTranslateAnimation = new TranslateAnimation( 0, -centerOfImgOffsetX, 0, -centerOfImgOffsetY);
				    mAnimationSet.addAnimation(mTranslateAnimation);					
				}
				else {
					// Within range, wider than the screen. For example, width 2160, screen 1080
					// and offset +600 give margins of 60 and -1140, so the image slides 60 px left
					// to close the left gap. A narrower image animates only if it is off center.
					int leftOrRightMargin=(screenWidth - imageViewW) / 2;
					leftMargin=leftOrRightMargin+(int) centerOfImgOffsetX;
				    rightMargin=leftOrRightMargin-(int) centerOfImgOffsetX;	
				    if (imageViewW > screenWidth) {
				    	if (leftMargin>0) {
				    		startAnim = true;
							mTranslateAnimation = new TranslateAnimation( 0, -leftMargin, 0, 0);
							mAnimationSet.addAnimation(mTranslateAnimation);
						}
					    else if (rightMargin>0) {
					    	startAnim = true;
					    	mTranslateAnimation = new TranslateAnimation( 0, rightMargin, 0, 0);
					    	mAnimationSet.addAnimation(mTranslateAnimation);
						}
					}
				    else {
				    	if (centerOfImgOffsetX != 0){
				    		startAnim = true;
				    	}
				    	mTranslateAnimation = new TranslateAnimation( 0, -centerOfImgOffsetX, 0, 0);
				    	mAnimationSet.addAnimation(mTranslateAnimation);
					}
				}
				// With no correction needed, nothing runs and the layout from the last move stays.
				if (startAnim) {  
					imageView.startAnimation(mAnimationSet);	
				}  
			}	
		} catch (Exception e) {
		}	
	}
	
	private class RefreshAnimListener implements Animation.AnimationListener{

		@Override
		public void onAnimationEnd(Animation animation) {
			// The layout is committed before animLock is released, so a move arriving afterwards
			// sees the final width and offsets.
			refreshImgLayoutParamsAfterAnim();
			animLock=false;
		}

		@Override
		public void onAnimationRepeat(Animation animation) {}

		@Override
		public void onAnimationStart(Animation animation) {
			animLock=true;
		}	
	}
	
	/**
	 * Mirrors the three branches of refreshImgLayoutParams, writing the real margins the animation
	 * only showed, then drops the transform.
	 */
	private void refreshImgLayoutParamsAfterAnim() {
		if (imageViewW>maxW) {
			imageViewW = maxW;
			int leftOrRightMargin=(screenWidth - imageViewW) / 2;
			int leftMargin=leftOrRightMargin+(int) centerOfImgOffsetX;
		    int rightMargin=leftOrRightMargin-(int) centerOfImgOffsetX;
		    imageViewParam.width=imageViewW;	
			int imageViewH=(int) (imageViewW*rateOfImgHW);
			imageViewParam.height=imageViewH;	
			// Unlike the animation, these margins use the width after clamping to maxW.
			if(maxW > screenWidth) {
				if (leftMargin>0) {
					imageViewParam.leftMargin=0;
	    			imageViewParam.rightMargin=rightMargin+leftMargin;
	    			centerOfImgOffsetX=-leftOrRightMargin;
				}
			    else if (rightMargin>0) {
			    	imageViewParam.leftMargin=leftMargin+rightMargin;
	    			imageViewParam.rightMargin=0;
	    			centerOfImgOffsetX=leftOrRightMargin;
				}
			    else {
			    	imageViewParam.leftMargin=leftMargin;
					imageViewParam.rightMargin=rightMargin;
			    }
			}
			else {
				centerOfImgOffsetX = 0;
				imageViewParam.leftMargin=leftOrRightMargin;
    			imageViewParam.rightMargin=leftOrRightMargin;
			}
			int top_bottomMargin = (imgViewHeight - imageViewH) / 2;
			imageViewParam.topMargin=mLytTitleH + top_bottomMargin + (int) centerOfImgOffsetY;
			imageViewParam.bottomMargin=mLytBottomH + top_bottomMargin - (int) centerOfImgOffsetY;
		}
		else if(imageViewW < oriImgW) {
			imageViewW = oriImgW;
			centerOfImgOffsetX = 0;
			imageViewParam.width=imageViewW;	
			int imageViewH=(int) (imageViewW*rateOfImgHW);
			imageViewParam.height=imageViewH;	
			int leftOrRightMargin=(screenWidth - imageViewW) / 2;
			int top_bottomMargin = (imgViewHeight - imageViewH) / 2;
			imageViewParam.topMargin=mLytTitleH + top_bottomMargin;
			imageViewParam.bottomMargin=mLytBottomH + top_bottomMargin;
    		imageViewParam.leftMargin=leftOrRightMargin;
			imageViewParam.rightMargin=leftOrRightMargin;
		}
		else {
		    int leftOrRightMargin=(screenWidth - imageViewW) / 2;
		    int leftMargin=leftOrRightMargin+(int) centerOfImgOffsetX;
		    int rightMargin=leftOrRightMargin-(int) centerOfImgOffsetX;
		    int imageViewH=(int) (imageViewW * rateOfImgHW);
		    int top_bottomMargin = (imgViewHeight - imageViewH) / 2;
		    if (imageViewW > screenWidth) {
		    	// Continuing the example of width 2160 and offset +600: left becomes 0, right
		    	// becomes -1140 + 60 = -1080, and the offset becomes 540, so 0 + 2160 - 1080 fills
		    	// the 1080 px screen.
		    	if (leftMargin>0) {
		    		imageViewParam.leftMargin=0;
	    			imageViewParam.rightMargin=rightMargin+leftMargin;
	    			centerOfImgOffsetX=-leftOrRightMargin;
				}
			    else if (rightMargin>0) {
			    	imageViewParam.leftMargin=leftMargin+rightMargin;
	    			imageViewParam.rightMargin=0;
	    			centerOfImgOffsetX=leftOrRightMargin;
				}
			}
		    else {
		    	centerOfImgOffsetX = 0;
		    	imageViewParam.leftMargin=leftOrRightMargin;
				imageViewParam.rightMargin=leftOrRightMargin;
			}
		    imageViewParam.topMargin=mLytTitleH+top_bottomMargin + (int) centerOfImgOffsetY;
		    imageViewParam.bottomMargin=mLytBottomH+top_bottomMargin - (int) centerOfImgOffsetY;
		}
		imageView.clearAnimation();
		imageView.setLayoutParams(imageViewParam);		
	}
	
	/**
	 * Dispatches a move by finger count; zero fingers or three or more are ignored.
	 */
	private void handleTouchMove(MotionEvent event) {
		try{	
			if (!animLock) {
				if (isReGetPointsInfoBeforeMove) {
					distanceOf2Point = MathUtil.calculateDistanceOf2Point(downCount, event);	
				    setCenterOf2Points(event);
				    isReGetPointsInfoBeforeMove=false;
				}
				if (downCount == 1) {
					onTouch1Fingers(event);
				}
				else if (downCount == 2) {
					onTouch2Fingers(event);
				} 
			}
			else {
				// During an animation only the baselines follow the fingers, so the first move
				// after it ends starts from the current positions and does not jump.
				distanceOf2Point = MathUtil.calculateDistanceOf2Point(downCount, event);	
				setCenterOf2Points(event);
			}
			
		} catch (Exception e) {
		}	
	}
	
	/**
	 * Resizes the image by the change in finger spread and pans it by the change in midpoint, both
	 * relative to the previous event, then stores this event as the new baseline.
	 */
	private void onTouch2Fingers(MotionEvent event){		
		try{
			float distanceOfNowTwoPoint=MathUtil.calculateDistanceOf2Point(downCount, event);
			float differenceOfTwoPointDistance = distanceOfNowTwoPoint - distanceOf2Point;
			float centerOf2PointX_Now = (event.getX(0) + event.getX(1)) / 2;
			float centerOf2PointY_Now = (event.getY(0) + event.getY(1)) / 2;
			float differenceCenterOf2PointXToLast = centerOf2PointX_Now - centerOf2PointX;
			float differenceCenterOf2PointYToLast = centerOf2PointY_Now - centerOf2PointY;
			
			if (differenceOfTwoPointDistance < 0){
				// Pinching in shrinks the width slowly. For example, with width and base width
				// 1000 and a spread change of -30, the width becomes 1000 - 1000 * 30 / 1000 / 3 =
				// 990. It never goes below half the base width.
				imageViewW=(int) (imageViewW + imageViewW * differenceOfTwoPointDistance / oriImgW / 3);
				imageViewW=imageViewW >= oriImgW / 2 ? imageViewW : oriImgW / 2;
			}
			else {
				// Spreading grows the width pixel for pixel, up to six times the base width;
				// release then animates it back to maxW.
				imageViewW=(int) (imageViewW + differenceOfTwoPointDistance);
				imageViewW = imageViewW <= oriImgW * 3 * 2 ? imageViewW : oriImgW * 3 * 2;
			}
			imageViewParam.width = imageViewW;	
			int imageViewH = (int) (imageViewW * rateOfImgHW);
			int leftMargin = (screenWidth - imageViewW) / 2;
					
			// The X limit used here comes from the previous event, while setMaxCenterOfImgOffsetY
			// below refreshes the Y limit for the new width first.
			if (maxCenterOfImgOffsetX > 0){
				if (Math.abs(differenceCenterOf2PointXToLast) > 1) {
					// Panning slows as the offset grows. For example, an offset of 540 on a 1080
					// px screen gives a rate of 0.5, so a 30 px midpoint shift adds about 4.95.
					float rate = 1 - Math.abs(centerOfImgOffsetX) / screenWidth ;
					centerOfImgOffsetX += rate * differenceCenterOf2PointXToLast * 0.33f;
				}
				if (centerOfImgOffsetX > maxCenterOfImgOffsetX) {
					centerOfImgOffsetX = maxCenterOfImgOffsetX;
				} 
				else if (-centerOfImgOffsetX > maxCenterOfImgOffsetX) {
					centerOfImgOffsetX = -maxCenterOfImgOffsetX;
				}
			}
			else {
				centerOfImgOffsetX = 0;
			}			
			imageViewParam.leftMargin = leftMargin + (int) centerOfImgOffsetX;
			imageViewParam.rightMargin = leftMargin - (int) centerOfImgOffsetX;
			setMaxCenterOfImgOffsetY();
			if (maxCenterOfImgOffsetY > 0) {
				if (Math.abs(differenceCenterOf2PointYToLast) > 1) {
					float rate = 1 - Math.abs(centerOfImgOffsetY) / oriImgW ;
					centerOfImgOffsetY += 0.33f * rate * differenceCenterOf2PointYToLast ;
				}
				if (centerOfImgOffsetY > maxCenterOfImgOffsetY) {
					centerOfImgOffsetY = maxCenterOfImgOffsetY;
				} 
				else if (-centerOfImgOffsetY > maxCenterOfImgOffsetY) {
					centerOfImgOffsetY = -maxCenterOfImgOffsetY;
				}
			}
			else {
				centerOfImgOffsetY = 0;
			}	
			imageViewParam.height = imageViewH;	
		    int top_bottomMargin=(imgViewHeight - imageViewH)/2;
		    imageViewParam.topMargin = mLytTitleH + top_bottomMargin + (int) centerOfImgOffsetY;
			imageViewParam.bottomMargin = top_bottomMargin + mLytBottomH - (int) centerOfImgOffsetY;
			imageView.setLayoutParams(imageViewParam);	  		

			distanceOf2Point = distanceOfNowTwoPoint;
			centerOf2PointX = centerOf2PointX_Now;
			centerOf2PointY = centerOf2PointY_Now;
		} catch (Exception e) {
		}
	}
	
	// 1 = moving right, 0 = moving left, -1 = no horizontal movement
	private int moveToleftOrRight(MotionEvent event){
		int eventWay = -1;
		float differenceCenterOf2PointXToLast = event.getX() - centerOf2PointX;
		if (differenceCenterOf2PointXToLast > 1) {
			eventWay = 1;
		} 
		else if (differenceCenterOf2PointXToLast < -1) {
			eventWay = 0;
		}
		return eventWay;
	}
	
	/**
	 * Pans the image by one finger's movement since the previous event, and cancels a pending tap
	 * or long click when the finger travels far enough.
	 */
	private void onTouch1Fingers(MotionEvent event) {	
		try{
			float nowPointX = event.getX();
			float nowPointY = event.getY();
			float differenceCenterXToLast = nowPointX - centerOf2PointX;
			float differenceCenterYToLast = nowPointY - centerOf2PointY;
			// Moving more than 1.5% of the screen width (16.2 px on 1080) between events cancels
			// the pending single tap.
			float acceptGap = screenWidth * 0.015f;
			if (Math.abs(differenceCenterXToLast) > acceptGap ||
					Math.abs(differenceCenterYToLast) > acceptGap) {
				clickFlag = 0;
			}
			if (maxCenterOfImgOffsetX > 0) {
				if (Math.abs(differenceCenterXToLast) > 1) {
					// While a gap shows at either side, the drag follows at 0.4 * 0.8 = 0.32 of
					// the finger's movement; otherwise it follows one to one.
					if (imageViewParam.leftMargin>0 || imageViewParam.rightMargin>0) {
						float rate = 0.4f;	
						float rate2 = 0.8f;
						centerOfImgOffsetX += rate * differenceCenterXToLast * rate2;
					}
					else {
						float rate = 1;	
						centerOfImgOffsetX += rate * differenceCenterXToLast;
					}
				}
				if (centerOfImgOffsetX > maxCenterOfImgOffsetX) {
					centerOfImgOffsetX = maxCenterOfImgOffsetX;
				} 
				else if (-centerOfImgOffsetX > maxCenterOfImgOffsetX) {
					centerOfImgOffsetX = -maxCenterOfImgOffsetX;
				}
			}
			else {
				centerOfImgOffsetX = 0;
			}
			
			int leftMargin = (screenWidth - imageViewW) / 2;
			imageViewParam.leftMargin = leftMargin + (int) centerOfImgOffsetX;
			imageViewParam.rightMargin = leftMargin - (int) centerOfImgOffsetX;		
			// The Y limit is the one last computed in setCenterOf2Points, because one-finger moves
			// do not change the width.
			if (maxCenterOfImgOffsetY > 0) {
				if (Math.abs(differenceCenterYToLast) > 1) {
					float rate = 0.8f;;
					centerOfImgOffsetY += rate * differenceCenterYToLast;
				}
				if (centerOfImgOffsetY > maxCenterOfImgOffsetY) {
					centerOfImgOffsetY = maxCenterOfImgOffsetY;
				} 
				else if (-centerOfImgOffsetY > maxCenterOfImgOffsetY) {
					centerOfImgOffsetY = -maxCenterOfImgOffsetY;
				}
			}
			else {
				centerOfImgOffsetY = 0;
			}	
			
			int imageViewH = (int) (imageViewW * rateOfImgHW);
			int top_bottomMargin = (imgViewHeight - imageViewH) / 2;
			imageViewParam.topMargin = mLytTitleH + top_bottomMargin + (int) centerOfImgOffsetY;
		    imageViewParam.bottomMargin = top_bottomMargin + mLytBottomH - (int) centerOfImgOffsetY;
			imageView.setLayoutParams(imageViewParam);	
			centerOf2PointX = nowPointX;
			centerOf2PointY = nowPointY;	
			
			// moving too far cancels the pending long click
			if(longClickTimer != null) {
				float longClickMoveDistance = (float) Math.sqrt(Math.pow(event.getX() - startRecLongClickX, 2) 
						+ Math.pow(event.getY() - startRecLongClickY, 2));
				// Drift is measured from the down position, not from the previous move, so slow
				// movement still adds up.
				if(longClickMoveDistance > longClickMaxDistance) {
					longClickTimer.cancel();
					longClickTimer = null;
				}
			}			
			
		} catch (Exception e) {
		}
		
	}
	
	/**
	 * With two or more fingers it uses pointers 0 and 1 only. With no finger counted, it keeps the
	 * old baseline. In every case it refreshes the pan limits.
	 */
	private void setCenterOf2Points(MotionEvent event) {
		try{	
			if (downCount>1) {
				centerOf2PointX = (event.getX(0) + event.getX(1)) / 2;
				centerOf2PointY = (event.getY(0) + event.getY(1)) / 2;
			}
			else if (downCount == 1) {
				centerOf2PointX = event.getX();
				centerOf2PointY = event.getY();
			}
			setMaxCenterOfImgOffsetY();
			
		} catch (Exception e) {
		}	
	}
	
	/**
	 * Computes both pan limits as half the overflow past the screen. For example, a width of 2160
	 * on a 1080 px screen allows plus or minus 540, which puts one image edge on one screen edge.
	 * The height uses the width capped at maxW and is compared with the screen height.
	 */
	private void setMaxCenterOfImgOffsetY() {
		int imageViewH = (int) ((imageViewW > maxW ? maxW : imageViewW) * rateOfImgHW);
		if (imageViewH > screenHeight) {
			maxCenterOfImgOffsetY = (imageViewH - screenHeight) / 2;
		}
		else {
			maxCenterOfImgOffsetY = 0;
		}
		if (imageViewW > screenWidth) {
			maxCenterOfImgOffsetX = (imageViewW - screenWidth) / 2;
		}
		else {
			maxCenterOfImgOffsetX = 0;
		}
	}	
	
	/**
	 * Time of the last ACTION_DOWN in milliseconds, used to time the downward swipe.
	 */
	private long mCauculator;
}
