/*
 * A vertical LinearLayout that inserts a generated header (a status text and a status icon) above
 * its ListView child and implements pull-to-refresh by changing the header's top margin. Before
 * the first layout, setHeadMode derives every size from a reference width. onLayout hides the
 * header and installs this layout as the list's touch listener. onTouch asks setIsAbleToPull
 * whether the list sits at its top or bottom, then either lets the list scroll or turns finger
 * movement into damped margin changes and a status value. On release that status decides whether
 * the header animates to margin 0 and fires onRefresh, or slides back to -hideHeaderHeight;
 * finishRefreshing ends a refresh.
 */
package com.my.control;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.my.other.VibratorUtil;
import com.my.other.ViewAnimUtil;
import com.melvitro.memory.R;

import java.io.InputStream;

/**
 * Registers itself as the ListView's OnTouchListener rather than overriding touch interception, so
 * every gesture on the list passes through onTouch first.
 */
public class PullRefreshLinearLayout extends LinearLayout implements View.OnTouchListener {
	/**
	 * Callbacks raised from onTouch and from the refresh animation; every call site checks
	 * mListener for null, so a listener is optional.
	 */
	public static interface PullToRefreshListener {
		public void onRefresh();

		public void onTouchDown();

		public void onTouchMove(MotionEvent mMotionEvent);

		public void onTouchUp();

		public void onStop();
	}
	
	/**
	 * Header created in the constructor; it always sits at child index 0, and its top margin is
	 * the single value that shows or hides it.
	 */
	public RelativeLayout  mVwHeader;
	
	public TextView  mTxtStatus;
	
	public ImageView mImgStatus;
	
    public static final int PULL_REFRESH_ID_CHAT_MSG = 1;
	
	/**
	 * Side length in pixels of the square status icon, 5% of the reference width (54 for 1080);
	 * setRefreshIconDegree draws into a bitmap of this size.
	 */
	int  mImgStatusL;
	
	/**
	 * Assigned only in onLayout; onTouch, the animations and the tasks all read and write
	 * topMargin through this one object, so none of them work before the first layout.
	 */
	private ViewGroup.MarginLayoutParams mHeaderParams;
	
	private ListView mListView;
	
	/**
	 * Icon decoded and pre-scaled to mImgStatusL by head modes 1 and 4; it is the source for each
	 * rotated frame.
	 */
	private Bitmap loadingIconBitmap;
	
	/**
	 * Status codes: 4 while the header is pulled but still partly hidden, 5 once its margin is
	 * above 0, 2 while refreshing, 3 when idle or hidden.
	 */
	public  static final int STATUS_PULL_TO_REFRESH = 4;
	public  static final int STATUS_REFRESHING      = 2;
	public  static final int STATUS_REFRESH_FINISHED= 3;
	public  static final int STATUS_RELEASE_TO_REFRESH = 5;

	public  int currentStatus = STATUS_REFRESH_FINISHED;
	
	/**
	 * When false (head modes 2, 3 and 5), releasing past the threshold only snaps the header back
	 * and the icon never appears.
	 */
	private boolean isToDoRefresh = true;
	
	/**
	 * Decelerate factor shared by the refresh, hide and finish slide animations.
	 */
	private final float animFactor = 2.2f;
	
	private int loadingIconResource = R.drawable.pull_refresh;
	/**
	 * Per-step sizes for the background margin loops, scaled from a 1080-pixel reference; see
	 * initialParam for the values at 1080.
	 */
	private int refreshScale;
	private int refreshStep;
	private int pullStepScale;
	private int minPullStep;
	/**
	 * Header height in pixels; -hideHeaderHeight is the fully hidden top margin and the base of
	 * most margin arithmetic.
	 */
	private int hideHeaderHeight;
	/**
	 * Set by head modes 5 and 6 to keep the list at listviewHeight instead of restoring
	 * MATCH_PARENT when the list leaves its top.
	 */
	private Boolean fixListViewH = false;
	private int listviewHeight = 0;
	private boolean isLvHvariable = false;
	/**
	 * Tracks whether the list currently carries the fixed height, so setListviewCertainH only
	 * rewrites layout params on a real change.
	 */
	private boolean listviewbeSetCertainH = false;
	private Context mContext;
	private boolean loadOnce = false;
	/**
	 * Vertical movement since the previous MOVE event; in the pull branch it is damped before
	 * being added to the margin.
	 */
	private float distance;
	/**
	 * Raw Y of the previous event; 0 means unset, so the first MOVE after DOWN, a pointer change
	 * or UP yields a distance of 0.
	 */
	private float yDown = 0;
	/**
	 * Polled by the background margin loops, which stop stepping as soon as a new finger goes
	 * down.
	 */
	private boolean isFingerDown = false;
	private Boolean optimizePullFeel = true;
	private boolean touchEnable = true;
	private int screenWidth;
	
	/**
	 * When false, a release past the threshold only calls onRefresh and leaves the header where
	 * the finger left it.
	 */
	private Boolean ifPopBack = true;

	/**
	 * Recomputed by setIsAbleToPull on each event and cleared by refreshPull on each UP.
	 */
	private boolean ableToPullDown = false;
	private boolean ableToPullUp = false;
	private boolean showPullUpAnim = true;
	private boolean firstCheckAbleToPull = true;
	/**
	 * Scales upward pulls when the list's last row ends high; computed in setIsAbleToPull within
	 * 0.5 to 1.
	 */
	private float pullUpRate = 1;
	
	/**
	 * Sleep between margin steps in the background tasks, about one frame at 60 Hz.
	 */
	private int scrollBackSleepMS = 17;
	
	public PullRefreshLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);

		mContext = context;
		
		// The header is built in code, so the layout's first XML child ends up at index 1, which
		// is where onLayout looks for the ListView.
		mVwHeader = new RelativeLayout(context);
		mTxtStatus = new TextView(context);
		RelativeLayout.LayoutParams mTxtStatusParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		mTxtStatusParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		mTxtStatus.setLayoutParams(mTxtStatusParams);
		mImgStatus = new ImageView(context);
		mVwHeader.addView(mTxtStatus);
		mVwHeader.addView(mImgStatus);
		
		this.setOrientation(LinearLayout.VERTICAL);
		this.addView(mVwHeader, 0);
	}
	
	/**
	 * Only modes 1 and 2 are recognised here; any other value falls back to mode 2, a header
	 * without icon or refresh.
	 */
	public void setHeadMode(int headMode, int reference){
		initialParam(reference);
		switch(headMode){
			case 1:
				initializeHead1(reference);
				break;
			case 2:
				initializeHead2(reference);
				break;
			default:
				initializeHead2(reference);
		}
	}
	
	/**
	 * Modes 3 to 6 also take a list height: 3 and 4 switch the list to that height while it is at
	 * its top (4 adds the icon and refresh), and 5 and 6 are the same but keep that height
	 * afterwards.
	 */
	public void setHeadMode(int headMode, int reference, int listviewHeight){
		initialParam(reference);
		switch(headMode){
			case 1:
				initializeHead1(reference);
				break;
			case 2:
				initializeHead2(reference);
				break;
			case 3:
				initializeHead3(reference,listviewHeight);
				break;
			case 4:
				initializeHead4(reference,listviewHeight);
				break;
			case 5:
				initializeHead5(reference,listviewHeight);
				break;
			case 6:
				initializeHead6(reference,listviewHeight);
				break;
			default:
				initializeHead2(reference);
		}
	}
	
	/**
	 * Sizes scale linearly from a 1080-pixel reference; for reference 1080: minPullStep 2,
	 * pullStepScale 19, refreshStep 21, refreshScale 18.
	 */
	private void initialParam(int reference){
		try {
			screenWidth = reference;
			minPullStep = screenWidth * 2 / 1080;
			// Integer division gives 0 below a 540-pixel reference; clamping to 1 keeps the hide
			// loops always moving toward their end.
			minPullStep = (minPullStep>=1) ? minPullStep : 1;
			pullStepScale = screenWidth * 19 / 1080;
			refreshStep = minPullStep + pullStepScale;
			refreshScale = screenWidth * 18 / 1080;
		} catch (Exception e) {}
	}
	
	private void initializeHead1(int reference){
		try {
			// The header is 14% of the reference, 151 pixels at 1080, and starts fully hidden by
			// an equal negative top margin.
			hideHeaderHeight = (int) (reference * 0.14f);
			LayoutParams mVwHead1Params = new LayoutParams(
					LayoutParams.MATCH_PARENT, hideHeaderHeight);
			mVwHead1Params.setMargins(0, - hideHeaderHeight, 0, 0);
			mVwHeader.setLayoutParams(mVwHead1Params);
			
			// Text size is in raw pixels (3.3% of the reference), so it follows the given width
			// rather than the density.
			mTxtStatus.setTextSize(TypedValue.COMPLEX_UNIT_PX, reference * 0.033f);
			mTxtStatus.setTextColor(Color.GRAY);
			mTxtStatus.setVisibility(View.INVISIBLE);
			
			mImgStatusL = (int) (screenWidth * 0.05f);
			
			// Decoding the icon here means the rotation code never has to scale it; the stream is
			// closed afterwards, and a close failure is ignored.
			InputStream ins = getResources().openRawResource(loadingIconResource);
			loadingIconBitmap = BitmapFactory.decodeStream(ins,null,null);
			try {
				ins.close();
			} catch (Exception e) {}
			
			int bmpW = loadingIconBitmap.getWidth();
			int bmpH = loadingIconBitmap.getHeight();
	    	Matrix mMatrix=new Matrix();  
	    	float resX = ((float)mImgStatusL)/bmpW;
	    	float resY = ((float)mImgStatusL)/bmpH;
	    	mMatrix.setScale(resX, resY);  
	    	// The icon is resized to an mImgStatusL square (resX and resY differ for non-square
	    	// sources) before it is used as the rotation source.
	    	loadingIconBitmap=Bitmap.createBitmap(loadingIconBitmap,0,0,bmpW, bmpH, mMatrix, true);  
	    	RelativeLayout.LayoutParams mImgStatusParams = new RelativeLayout.LayoutParams(mImgStatusL, mImgStatusL);
			mImgStatusParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
	    	mImgStatus.setLayoutParams(mImgStatusParams);
	    	mImgStatus.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
	    	mImgStatus.setBackgroundColor(Color.TRANSPARENT);
			
	    	isToDoRefresh = true;
		} catch (Exception e) {}
	}
	
	/**
	 * Mode 2 hides text and icon and disables refresh, so the header only gives elastic pull
	 * feedback.
	 */
	private void initializeHead2(int reference){
		int headerHeight = (int) (reference * 0.14f);
		try {
			hideHeaderHeight = headerHeight;
			LayoutParams mVwHead1Params = new LayoutParams(
					LayoutParams.MATCH_PARENT, hideHeaderHeight);
			mVwHead1Params.setMargins(0, - hideHeaderHeight, 0, 0);
			mVwHeader.setLayoutParams(mVwHead1Params);
			
			mTxtStatus.setVisibility(View.INVISIBLE);
			mImgStatus.setVisibility(View.INVISIBLE);
			
			isToDoRefresh = false;
		} catch (Exception e) {}
	}
	
	private void initializeHead3(int reference,int listviewHeight){
		try {
			isLvHvariable = true;
			this.listviewHeight = listviewHeight;
			// A non-zero hideHeaderHeight set earlier through setHideHeaderHeight is kept;
			// otherwise 14% of the reference is used.
			hideHeaderHeight = (hideHeaderHeight==0) ? (int)(reference * 0.14f) : hideHeaderHeight;
			LayoutParams mVwHead1Params = new LayoutParams(
					LayoutParams.MATCH_PARENT, hideHeaderHeight);
			mVwHead1Params.setMargins(0, - hideHeaderHeight, 0, 0);
			mVwHeader.setLayoutParams(mVwHead1Params);
			
			mTxtStatus.setVisibility(View.INVISIBLE);
			mImgStatus.setVisibility(View.INVISIBLE);
			
			isToDoRefresh = false;
		} catch (Exception e) {}
	}
	
	private void initializeHead5(int reference,int listviewHeight){
		try {
			initializeHead3(reference,listviewHeight);
			fixListViewH = true;
		} catch (Exception e) {}
	}
	
	/**
	 * Only takes effect on the header if called before head mode 3 or 4, which read it when they
	 * size the header; onLayout also replaces it with the measured header height on the first
	 * changed layout.
	 */
	public void setHideHeaderHeight(int hideHeaderHeight) {
		this.hideHeaderHeight = hideHeaderHeight;
	}
	
	private void initializeHead4(int reference,int listviewHeight){
		try {
			isLvHvariable = true;
			this.listviewHeight = listviewHeight;
			hideHeaderHeight = (hideHeaderHeight==0) ? (int)(reference * 0.14f) : hideHeaderHeight;
			LayoutParams mVwHead1Params = new LayoutParams(
					LayoutParams.MATCH_PARENT, hideHeaderHeight);
			mVwHead1Params.setMargins(0, - hideHeaderHeight, 0, 0);
			mVwHeader.setLayoutParams(mVwHead1Params);
			
			mTxtStatus.setVisibility(View.INVISIBLE);
			
			// Same icon setup as mode 1, plus the variable list height from initializeHead3's
			// first lines.
			mImgStatusL = (int) (screenWidth * 0.05f);
			
			InputStream ins = getResources().openRawResource(loadingIconResource);
			loadingIconBitmap = BitmapFactory.decodeStream(ins,null,null);
			try {
				ins.close();
			} catch (Exception e) {}
			
			int bmpW = loadingIconBitmap.getWidth();
			int bmpH = loadingIconBitmap.getHeight();
	    	Matrix mMatrix=new Matrix();  
	    	float resX = ((float)mImgStatusL)/bmpW;
	    	float resY = ((float)mImgStatusL)/bmpH;
	    	mMatrix.setScale(resX, resY);  
	    	loadingIconBitmap=Bitmap.createBitmap(loadingIconBitmap,0,0,bmpW, bmpH, mMatrix, true);  
	    	RelativeLayout.LayoutParams mImgStatusParams = new RelativeLayout.LayoutParams(mImgStatusL, mImgStatusL);
			mImgStatusParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
	    	mImgStatus.setLayoutParams(mImgStatusParams);
	    	mImgStatus.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
	    	mImgStatus.setBackgroundColor(Color.TRANSPARENT);
			
	    	isToDoRefresh = true;
		} catch (Exception e) {}
	}
	
	private void initializeHead6(int reference,int listviewHeight){
		initializeHead4(reference,listviewHeight);
		fixListViewH = true;
	}
	
	/**
	 * Assumes mListView is already set by onLayout and that its params are margin params.
	 */
	private void setListViewH(int height){
		ViewGroup.MarginLayoutParams linearParams =(ViewGroup.MarginLayoutParams) mListView.getLayoutParams();
		linearParams.height = height;
		mListView.setLayoutParams(linearParams);		
	}
	
	/**
	 * Redraws the icon rotated by degree, about the top-left corner, into a new mImgStatusL
	 * square; does nothing while the icon is hidden, and any failure is swallowed.
	 */
	private void setRefreshIconDegree(int degree){
		try{
			if(mImgStatus.getVisibility()==View.VISIBLE){
				Bitmap bmp;  
	            Canvas canvas;  
	            Matrix matrix;  
	              
	            bmp = Bitmap.createBitmap(mImgStatusL, mImgStatusL, Bitmap.Config.ARGB_8888);  
	            canvas = new Canvas(bmp);
	            matrix = new Matrix();
	              
	            matrix.setRotate(degree);  
	              
	            int bW = loadingIconBitmap.getWidth();  
	            int bH = loadingIconBitmap.getHeight();  
	              
	            // A rotation makes the output bitmap's bounding box larger than the source (up to
	            // about 1.41 times at 45 degrees), so the next step shifts it back by half the
	            // growth.
	            Bitmap bitmap = Bitmap.createBitmap(loadingIconBitmap, 0,0,bW,bH,matrix,true);
	              
	            int bW2 = bitmap.getWidth();  
	            int bH2 = bitmap.getHeight();  
	              
	            // center the rotated (larger) bitmap on the icon canvas
	            canvas.drawBitmap(bitmap, (bW - bW2)/2, (bH - bH2)/2, new Paint(Paint.ANTI_ALIAS_FLAG));  
	              
	            mImgStatus.setImageBitmap(bmp); 
			}
		} catch(Exception e) {}
	}
	
	/**
	 * On the first layout that reports a change, this measures the header, hides it, and adopts
	 * child 1 as the ListView; loadOnce stops later layouts from resetting a pulled header. A
	 * failed cast is caught, leaving mListView unset.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		try {
			super.onLayout(changed, l, t, r, b);
			if (changed && !loadOnce) {
				
				hideHeaderHeight = mVwHeader.getHeight();

				mHeaderParams = (ViewGroup.MarginLayoutParams) mVwHeader
						.getLayoutParams();
				mHeaderParams.topMargin = -hideHeaderHeight;
				mVwHeader.setLayoutParams(mHeaderParams);
				View lv = getChildAt(1);
				mListView = (ListView) lv; 
				// Touch focus is removed from the list so presses do not leave rows highlighted
				// while the header is dragged.
				mListView.setOnTouchListener(this);
				mListView.setPressed(false);
				mListView.setFocusable(false);
	            mListView.setFocusableInTouchMode(false);

				loadOnce = true;
			}
		} catch (Exception e) {}
	}
	
	/**
	 * Reinstalls this layout as the list's touch listener, for when other code has replaced it.
	 */
	public void refreshListViewListener(){
		mListView.setOnTouchListener(this);
	}
	
	public void setOptimizePullFeel(Boolean optimizePullFeel) {
		this.optimizePullFeel = optimizePullFeel;
	}
	
	public void setAbleToPullUp(boolean ableToPullUp) {
		this.ableToPullUp = ableToPullUp;
	}

	public void setTouchEnable(boolean touchEnable) {
		this.touchEnable = touchEnable;
	}
	
	/**
	 * Three branches: the list is neither at top nor bottom, the header hide animation is running,
	 * or a pull is possible. Only the last moves the header; the first two track the finger,
	 * report it, and snap the header hidden.
	 */
	@Override
	public boolean onTouch(View v, android.view.MotionEvent event) {
		try {
			// Returning true with touch disabled consumes the event, so the list does not scroll
			// either.
			if(!touchEnable){
				return true;
			}
			// Must come before the branch choice, since it refreshes ableToPullDown and
			// ableToPullUp from the list's current scroll position.
			setIsAbleToPull(event);
			if (!ableToPullDown && !ableToPullUp){
				switch (event.getAction() & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_DOWN:
					if(currentStatus!=STATUS_REFRESHING){
						mImgStatus.clearAnimation();
					}
					// yDown is reset on every down, so stale coordinates from a previous gesture
					// never produce a jump.
					yDown = 0;
					isFingerDown = true;
					if (mListener != null) {
						mListener.onTouchDown();
					}
					break;
				case MotionEvent.ACTION_POINTER_DOWN:
					if(currentStatus!=STATUS_REFRESHING){
						mImgStatus.clearAnimation();
					}
					yDown = 0;
					isFingerDown = true;
					break;
				case MotionEvent.ACTION_MOVE:
					if(currentStatus!=STATUS_REFRESHING){
						mImgStatus.clearAnimation();
					}
					float yTouch = event.getRawY();
					// The first MOVE only records the starting point; this gives a distance of 0.
					if (yDown == 0) {
						yDown = yTouch;
					}
					distance = yTouch - yDown;
					// Listeners get onTouchMove only for steps of 8 pixels or more.
					if (Math.abs(distance) >= 8 && mListener != null) {
						mListener.onTouchMove(event);
					}
					if (Math.abs(distance) >= 1) {
						
						// For the chat-message id the header is snapped hidden only on upward
						// moves; other ids snap it on any move of at least one pixel.
						if(mId==PULL_REFRESH_ID_CHAT_MSG){
							if (distance<0) {
								setHeadLytToTop();
							}
						} else {
							setHeadLytToTop();
						}
						yDown = yTouch;
					}
					break;
				case MotionEvent.ACTION_UP:
					yDown = 0;
					isFingerDown = false;
					
					if (mListener != null) {
						mListener.onTouchUp();
					}
					
					// Clears both pull flags so the next gesture re-evaluates them.
					refreshPull();
					break;
				case MotionEvent.ACTION_POINTER_UP:
					yDown = 0;
					break;
				}
			} else if(hideHeaderByAnimFlag) {
				switch (event.getAction() & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_DOWN:
					if(currentStatus!=STATUS_REFRESHING){
						mImgStatus.clearAnimation();
					}
					yDown = 0;
					isFingerDown = true;
					if (mListener != null) {
						mListener.onTouchDown();
					}
					break;
				case MotionEvent.ACTION_POINTER_DOWN:
					if(currentStatus!=STATUS_REFRESHING){
						mImgStatus.clearAnimation();
					}
					yDown = 0;
					isFingerDown = true;
					break;
				case MotionEvent.ACTION_MOVE:
					if(currentStatus!=STATUS_REFRESHING){
						mImgStatus.clearAnimation();
					}
					float yTouch = event.getRawY();
					if (yDown == 0) {
						yDown = yTouch;
					}
					distance = yTouch - yDown;
					if (Math.abs(distance) >= 8 && mListener != null) {
						mListener.onTouchMove(event);
					}
					if (Math.abs(distance) >= 1) {
						
						if(mId==PULL_REFRESH_ID_CHAT_MSG){
							if (distance<0) {
								setHeadLytToTop();
							}
						} else {
							setHeadLytToTop();
						}
						yDown = yTouch;
					}
					break;
				case MotionEvent.ACTION_UP:
					yDown = 0;
					isFingerDown = false;
					
					if (mListener != null) {
						mListener.onTouchUp();
					}
					
					refreshPull();
					break;
				case MotionEvent.ACTION_POINTER_UP:
					yDown = 0;
					break;
				}
			} else {
				switch (event.getAction() & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_DOWN:
					if(currentStatus!=STATUS_REFRESHING){
						mImgStatus.clearAnimation();
					}
					yDown = 0;
					isFingerDown = true;
					if (mListener != null) {
						mListener.onTouchDown();
					}
					break;
				case MotionEvent.ACTION_POINTER_DOWN:
					if(currentStatus!=STATUS_REFRESHING){
						mImgStatus.clearAnimation();
					}
					yDown = 0;
					isFingerDown = true;
					break;
				case MotionEvent.ACTION_MOVE:
					if(currentStatus!=STATUS_REFRESHING){
						mImgStatus.clearAnimation();
					}
					float yTouch = event.getRawY();
					if (yDown == 0) {
						yDown = yTouch;
					}
					distance = yTouch - yDown;
					// Unlike the other branches, yDown is advanced on every MOVE, so distance is
					// always the step since the last event.
					yDown = yTouch;
					if (Math.abs(distance) >= 8 && mListener != null) {
						mListener.onTouchMove(event);
					}
					if (Math.abs(distance) >= 0.1f) {
						if (distance > 0) {
							// Downward pulls get stiffer as the margin grows; with threshold 151
							// (at 1080), a 10-pixel move adds 4 at margin -100 and 2.38 at margin
							// 200.
							if (optimizePullFeel) {
								int headerThreshold = (int)(screenWidth * 0.14f);
								if (mHeaderParams.topMargin < 0) {
									distance *= 0.4f;
								} else if (mHeaderParams.topMargin < headerThreshold) {
									distance *= 0.3125f;
								} else if (mHeaderParams.topMargin < headerThreshold * 2) {
									distance *= 0.238f;
								} else if (mHeaderParams.topMargin < headerThreshold * 3) {
									distance *= 0.192f;
								} else if (mHeaderParams.topMargin < headerThreshold * 10) {
									distance *= 0.161f;
								} else if (mHeaderParams.topMargin < headerThreshold * 13) {
									distance *= 0.131f;
								} else {
									distance *= 0.05f;
								}


							} else {
								// Without optimized feel, every downward step is scaled by a flat
								// 0.6.
								distance *= 0.6f;
							}

						} else {
							// An upward move drops the fixed list height right away, so pulling up
							// operates on the full-height list.
							setListviewCertainH(false);
							int headerThreshold = (int)(screenWidth * 0.14f);
							
							// Upward pulls also stiffen with distance: at margin -200 (between
							// -151 and -302) a step is scaled by 0.4, then by pullUpRate.
							if (mHeaderParams.topMargin > -headerThreshold) {
								distance *= 0.6f;
							} else if (mHeaderParams.topMargin > -headerThreshold * 2) {
								distance *= 0.4f;
							} else if (mHeaderParams.topMargin > -headerThreshold * 3) {
								distance *= 0.3f;
							} else if (mHeaderParams.topMargin > -headerThreshold * 4) {
								distance *= 0.25f;
							} else if (mHeaderParams.topMargin > -headerThreshold * 6) {
								distance *= 0.2f;
							} else if (mHeaderParams.topMargin > -headerThreshold * 10) {
								distance *= 0.15f;
							} else {
								distance *= 0.05f;
							}
							
							distance *= pullUpRate;
						}

						// A pull-down-only gesture that would push the margin above the hidden
						// position is clamped there, marked finished, and returned as false so the
						// list scrolls normally.
						float newTopMargin = mHeaderParams.topMargin + distance;
						if(ableToPullDown && !ableToPullUp){
							if (newTopMargin < - hideHeaderHeight){
								if(mHeaderParams.topMargin!=-hideHeaderHeight){
									mHeaderParams.topMargin = -hideHeaderHeight;
									mVwHeader.setLayoutParams(mHeaderParams);
								}
								currentStatus = STATUS_REFRESH_FINISHED;
								return false;
							}
						}
						
						// The status comes from the margin before this step is added; it vibrates
						// once on entering the release state, and only if the icon is showing.
						if (mHeaderParams.topMargin > 0) {
							if(currentStatus!=STATUS_RELEASE_TO_REFRESH){
								if(mImgStatus.getVisibility()==View.VISIBLE){
									new VibratorUtil(mContext).startVibrator();
								}
							}
							currentStatus = STATUS_RELEASE_TO_REFRESH;
						} else {
							currentStatus = STATUS_PULL_TO_REFRESH;
						}
						
						// The compound assignment casts the float sum back to int, truncating
						// toward zero, so 200 plus 2.38 becomes 202.
						mHeaderParams.topMargin += distance;
						mVwHeader.setLayoutParams(mHeaderParams);
						
						if(isToDoRefresh){
							if (mHeaderParams.topMargin >= 0){
								if (mImgStatus.getVisibility() != View.VISIBLE) {
									ViewAnimUtil.showPullLoadingView(mImgStatus);
									mImgStatus.setVisibility(View.VISIBLE);
								}
									
								// The icon turns half a degree per pixel of exposed header: at
								// margin 49 with a header of 151, the degree is (49 + 151) / 2 =
								// 100.
								int degree = (mHeaderParams.topMargin + hideHeaderHeight)/2;
								setRefreshIconDegree(degree);
								
							} else {
								// Pulled back above 0, a visible icon fades out over 88 ms.
								if (mImgStatus.getVisibility() == View.VISIBLE) {
									AlphaAnimation a = new AlphaAnimation(1, 0);
									a.setDuration(88);
									mImgStatus.startAnimation(a);
									mImgStatus.setVisibility(View.INVISIBLE);
								}
							}
						}
						
					}
					break;
				case MotionEvent.ACTION_UP:
					yDown = 0;
					isFingerDown = false;
					// refreshing keeps the release status until its animation ends, so the check
					// below still consumes this UP; hideHeader and finishRefreshing set the
					// finished status, and the UP then falls through to false.
					if(ifPopBack){
						if (currentStatus == STATUS_RELEASE_TO_REFRESH) {
							if(isToDoRefresh){
								refreshing();
							} else {
								finishRefreshing();
							}
						} else if (currentStatus == STATUS_PULL_TO_REFRESH) {
							hideHeader();
						}  else if (currentStatus == STATUS_REFRESH_FINISHED) {
							finishRefreshing();
						}
					} else {
						// With ifPopBack false, release only notifies the listener and leaves the
						// header where it is.
						if (currentStatus == STATUS_RELEASE_TO_REFRESH) {
							if (mListener != null) {
								mListener.onRefresh();
							}
						} else if (currentStatus == STATUS_PULL_TO_REFRESH) {
							hideHeader();
						}  else if (currentStatus == STATUS_REFRESH_FINISHED) {
							finishRefreshing();
						}
					}
					if (mListener != null) {
						mListener.onTouchUp();
					}
					refreshPull();
					break;
				case MotionEvent.ACTION_POINTER_UP:
					yDown = 0;
					break;
				}
				
				// Returning true while pulling consumes the event so the list does not scroll
				// under the moving header.
				if(currentStatus == STATUS_PULL_TO_REFRESH
						|| currentStatus == STATUS_RELEASE_TO_REFRESH){
					updateMyHeaderView();
					return true;
				}
			}
			
			return false;
		} catch (Exception e) {
			return false;
		}
	}
	
	public void setIfPopBack(Boolean ifPopBack) {
		this.ifPopBack = ifPopBack;
	}
	
	public void clearLoadingImgAnimation(){
		mImgStatus.clearAnimation();
	}
	
	private void updateMyHeaderView(){
		
	}
	
	/**
	 * Called on each UP so pull permission is always rebuilt from the list position at the next
	 * event.
	 */
	public void refreshPull(){
		ableToPullDown = false;
		ableToPullUp = false;
	}

	public void setShowPullUpAnim(boolean showPullUpAnim) {
		this.showPullUpAnim = showPullUpAnim;
	}
	
	/**
	 * Decides which pull is possible. Pull-down needs the first row fully at the top, or an empty
	 * list; pull-up needs showPullUpAnim with the header hidden and the last row visible, or the
	 * header already above its hidden position.
	 */
	private void setIsAbleToPull(MotionEvent event) {
		// Only the first call samples whether the list was given a positive fixed height in its
		// layout params.
		if(firstCheckAbleToPull){
			firstCheckAbleToPull = false;
			if(mListView.getLayoutParams().height>0){
				listviewbeSetCertainH = true;
			} else {
				listviewbeSetCertainH = false;
			}
		}
		
		int mDataCount = mListView.getCount();
		if (mDataCount > 0) {
			int firstVisiblePos = mListView.getFirstVisiblePosition();
			if (firstVisiblePos == 0) {
				View firstVisibleChild = mListView.getChildAt(0);
				if (firstVisibleChild != null) {
					// Reaching the exact top switches the list to its fixed height in variable
					// modes; leaving the top restores it.
					if (firstVisibleChild.getTop() == 0) {
						setListviewCertainH(true);
						ableToPullDown = true;
					} else {
						setListviewCertainH(false);
						ableToPullDown = false;
					}
				} else {
					setListviewCertainH(false);
					ableToPullDown = false;
				}
			} else {
				setListviewCertainH(false);
				ableToPullDown = false;
			}
			
			// With showPullUpAnim false, ableToPullUp keeps its value from the last refreshPull or
			// setAbleToPullUp.
			if(showPullUpAnim){
				if(mHeaderParams.topMargin == - hideHeaderHeight){
					int visibleCount = mListView.getChildCount();
					// True only when the last adapter row is among the visible children.
					if(firstVisiblePos + visibleCount == mDataCount){
						
						View lastVisibleChild = mListView.getChildAt(visibleCount-1);
						if (lastVisibleChild != null
								&& lastVisibleChild.getBottom() <= mListView
										.getBottom()) {
							
							int rateThreshold = (int) (screenWidth * 1.2f);
							if(lastVisibleChild.getBottom() > rateThreshold){
								pullUpRate = 1;
							} else {
								// pullUpRate rises linearly from 0.5 to 1 with the last row's
								// bottom: with a threshold of 1296 (1.2 times 1080), a bottom of
								// 648 gives 0.75.
								pullUpRate = lastVisibleChild.getBottom() * 0.5f/rateThreshold + 0.5f;
							}
							
							ableToPullUp = true;
						} else {
							ableToPullUp = false;
						}
					} else {
						ableToPullUp = false;
					}
				} else if(mHeaderParams.topMargin < - hideHeaderHeight){
					ableToPullUp = true;
				} else {
					ableToPullUp = false;
				}
			}
		} else {
			// An empty list always allows pull-down and never pull-up.
			ableToPullDown = true;
			ableToPullUp = false;
		}
	}
	
	/**
	 * Snaps the header hidden without animation; the check avoids a layout pass when it is already
	 * hidden.
	 */
	private void setHeadLytToTop(){
		if(mHeaderParams.topMargin!=-hideHeaderHeight){
			mHeaderParams.topMargin = -hideHeaderHeight;
			mVwHeader.setLayoutParams(mHeaderParams);
		}
	}
	
	/**
	 * Delegates to finishRefreshing, so the hide is animated and the status is set to finished.
	 */
	private void setHeadLytToTopSmoothly(){
		if(mHeaderParams.topMargin!=-hideHeaderHeight){
			finishRefreshing();
		}
	}
	
	/**
	 * Applies only in variable-height modes; leaving the top restores MATCH_PARENT unless the mode
	 * keeps the fixed height.
	 */
	private void setListviewCertainH(boolean flag){
		if(flag){
			if(isLvHvariable && !listviewbeSetCertainH){
				listviewbeSetCertainH = true;
				setListViewH(listviewHeight);
			}
		} else {
			if(isLvHvariable && listviewbeSetCertainH && !fixListViewH){
				listviewbeSetCertainH = false;
				setListViewH(LayoutParams.MATCH_PARENT);
			}
		}
	}
	
	
	/**
	 * Steps the header margin down toward 0 off the UI thread and applies each step on the UI
	 * thread; reaching 0 starts the spinner and fires onRefresh.
	 */
	class RefreshingTask extends AsyncTask<Void, Integer, Integer> {
		protected void onProgressUpdate(Integer... topMargin) {
			updateMyHeaderView();
			
			mHeaderParams.topMargin = topMargin[0];
			mVwHeader.setLayoutParams(mHeaderParams);
			
			if(isToDoRefresh){
				int degree = (mHeaderParams.topMargin + hideHeaderHeight)/2;
				setRefreshIconDegree(degree);
			}
		}

		@Override
		protected Integer doInBackground(Void... params) {
			int topMargin = mHeaderParams.topMargin;
			while (true) {
				try {
					// Each step removes refreshStep plus a part proportional to the margin: at
					// 1080 with a header of 151, margin 200 becomes 200 - 21 - 23 = 156, then 117,
					// and so on until 0.
					topMargin = topMargin - refreshStep - refreshScale * topMargin / hideHeaderHeight;
					if (topMargin <= 0) {
						topMargin = 0;
						break;
					}
					publishProgress(topMargin);
					SystemClock.sleep(scrollBackSleepMS);
					// A new touch stops the loop early; the returned margin is then non-zero, so
					// onPostExecute does nothing.
					if(isFingerDown){
						break;
					}
				} catch (Exception e) {
					topMargin = 0;
					break;
				}
			}
			return topMargin;
		}

		@Override
		protected void onPostExecute(Integer topMargin) {
			// Only a run that reached 0 switches to refreshing.
			if (topMargin == 0){
				mHeaderParams.topMargin = topMargin;
				mVwHeader.setLayoutParams(mHeaderParams);
				
				startRotate();
					
				currentStatus = STATUS_REFRESHING;
				mTxtStatus.setText("正在刷新");
				
				if (mListener != null) {
					mListener.onRefresh();
				}
			}
		}
	}
	
	/**
	 * The same animation instance runs on both the header and the list, so onAnimationEnd can
	 * arrive more than once; the refresh flag lets onRefresh fire once.
	 */
	private class MyRefreshAnimListener implements Animation.AnimationListener{
		private boolean refresh = false;
		
		public void onAnimationStart(Animation animation) {
		}

		public void onAnimationEnd(Animation animation) {
			if(!refresh){
				refresh = true;
				
				currentStatus = STATUS_REFRESHING;
				
				if (mListener != null) {
					mListener.onRefresh();
				}
			}
		}

		public void onAnimationRepeat(Animation animation) {
		}
	
	}

	/**
	 * The refresh path goes through refreshByAnim.
	 */
	private void refreshing() {
			refreshByAnim();
	}
	
	/**
	 * Puts the header at margin 0 immediately, then slides header and list from their old offset
	 * to 0, so nothing visibly jumps; MyRefreshAnimListener sets the refreshing status at the end.
	 */
	private void refreshByAnim(){
		
		int currentTop = mHeaderParams.topMargin;
		mHeaderParams.topMargin = 0;
		mVwHeader.setLayoutParams(mHeaderParams);
		TranslateAnimation ta = new TranslateAnimation(0,0, currentTop, 0);
		// Duration grows with pull distance: a margin of 200 at width 1080 gives 200 * 140 / 1080
		// + 460 = 485 ms.
		int duration = currentTop * 140 / screenWidth + 460;
		ta.setDuration(duration);
		ta.setAnimationListener(new MyRefreshAnimListener());
		ta.setInterpolator(new DecelerateInterpolator(animFactor));
		
		mVwHeader.startAnimation(ta);
		mListView.startAnimation(ta);
		
		startRotate();
	}
	
	public void setLoadingIconResource(int loadingIconResource) {
		this.loadingIconResource = loadingIconResource;
	}
	
	/**
	 * Spins the original icon resource indefinitely, one turn per 1300 ms, about its centre,
	 * replacing any rotated frame drawn during the pull.
	 */
	private void startRotate(){
		RotateAnimation ra = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF,  
                0.5f, Animation.RELATIVE_TO_SELF, 0.5f);  
		mImgStatus.setImageResource(loadingIconResource);
		
		ra.setDuration(1300);
		ra.setRepeatMode(Animation.RESTART);
		ra.setRepeatCount(Animation.INFINITE);
		ra.setInterpolator(new LinearInterpolator());
		
		mImgStatus.startAnimation(ra); 
	}
	
	/**
	 * Set while the downward overscroll bounce runs; reset at the end of the bounce, on failure,
	 * and when the hide slide starts.
	 */
	private Boolean bufferAnimDownFlag = false;
	
	/**
	 * Overscroll bounce for a negative speed: the list moves down by a distance that grows with
	 * the speed, then BufferAnimDownListener brings it back.
	 */
	public void bufferAnimDown(float speed){
		if(speed<0){
			try {
				float s = Math.max(-6000, speed);
				// The offset is negative and capped by the -6000 speed limit: speed -3000 at width
				// 1080 gives (int)(-129.6) = -129, and -6000 or beyond gives -259.
				int offsetPx = (int)(4e-5f * screenWidth * s);
				if(offsetPx<0){
					bufferAnimDownFlag = true;
					mHeaderParams.topMargin = - hideHeaderHeight;
					mVwHeader.setLayoutParams(mHeaderParams);
					TranslateAnimation ta = new TranslateAnimation(0,0, 0, - offsetPx);
					// The outbound duration is 0.08 of the width, scaled by 6000/|speed| held
					// within 0.8 to 1: 86 ms at -3000, 69 ms at -12000.
					int duration = (int) (Math.max(Math.min((-6000f/speed),1f),0.8f) * 0.08f * screenWidth);
					ta.setDuration(duration);
					ta.setAnimationListener(new BufferAnimDownListener(offsetPx));
					ta.setInterpolator(new DecelerateInterpolator());
					
					mListView.startAnimation(ta);
				}
			} catch (Exception e) {
				bufferAnimDownFlag = false;
			}
			
		}
	}
	
	/**
	 * Mirror of bufferAnimDown for positive speeds: the list moves up by the offset, then
	 * BufferAnimUpListener brings it back.
	 */
	public void bufferAnimUp(float speed){
		if(speed>0){
			try {
				float s = Math.min(6000, speed);
				int offsetPx = (int)(screenWidth * s * 4e-5f);
				if(offsetPx>0){
					mHeaderParams.topMargin = - hideHeaderHeight;
					mVwHeader.setLayoutParams(mHeaderParams);
					TranslateAnimation ta = new TranslateAnimation(0,0, 0, - offsetPx);
					int duration = (int) (Math.max(Math.min((6000f/speed),1f),0.8f) * 0.08f * screenWidth);
					ta.setDuration(duration);
					ta.setAnimationListener(new BufferAnimUpListener(offsetPx));
					ta.setInterpolator(new DecelerateInterpolator());
					
					mListView.startAnimation(ta);
				}
			} catch (Exception e) {}
			
		}
	}
	
	/**
	 * Hiding always goes through the animated path.
	 */
	public void hideHeader(){
			hideHeaderByAnim();
	}

	/**
	 * Marks the status finished, snaps the margin to hidden, then slides header and list from
	 * their old offset; the listener marks the slide as running.
	 */
	private void hideHeaderByAnim() {
		currentStatus = STATUS_REFRESH_FINISHED;
		int currentTop = mHeaderParams.topMargin;
		// Distance from the current margin to the hidden margin: at margin 100 with a header of
		// 151 the slide covers 251 pixels over 251 * 140 / 1080 + 580 = 612 ms.
		int offsetDistance = (currentTop + hideHeaderHeight);
		mHeaderParams.topMargin = - hideHeaderHeight;
		mVwHeader.setLayoutParams(mHeaderParams);
		// An already hidden header starts no animation, so the hide-running flag is never set.
		if(offsetDistance!=0){
			if(bufferAnimDownFlag){
				bufferAnimDownFlag = false;
			}
			
			TranslateAnimation ta = new TranslateAnimation(0,0, offsetDistance,0);
			int duration = offsetDistance * 140 / screenWidth + 580;
			ta.setDuration(duration);
			ta.setAnimationListener(new MyHideAnimListener());
			ta.setInterpolator(new DecelerateInterpolator(animFactor));
			
			mVwHeader.startAnimation(ta);
			mListView.startAnimation(ta);
		}
		
	}
	
	/**
	 * Written by animation callbacks and read in onTouch to route events away from the pull logic
	 * while the header slides.
	 */
	private volatile boolean hideHeaderByAnimFlag = false;
	
	/**
	 * Marks the hide slide as running between start and end, and stops the icon's animation on the
	 * first end.
	 */
	private class MyHideAnimListener implements Animation.AnimationListener{
		private boolean refresh = false;
		
		public void onAnimationStart(Animation animation) {
			hideHeaderByAnimFlag = true;
		}

		public void onAnimationEnd(Animation animation) {
			hideHeaderByAnimFlag = false;
			if(!refresh){
				refresh = true;
				try {
					mImgStatus.clearAnimation();
				} catch (Exception e) {}
			}
		}

		public void onAnimationRepeat(Animation animation) {
		}
	
	}
	
	
		/**
		 * Background counterpart of the hide slide: steps the margin down to -hideHeaderHeight and
		 * then sets the finished status.
		 */
		private class HideHeaderTask extends AsyncTask<Void, Integer, Integer> {

			protected void onProgressUpdate(Integer... topMargin) {
				mHeaderParams.topMargin = topMargin[0];
				mVwHeader.setLayoutParams(mHeaderParams);
				
				if(isToDoRefresh){
					int degree = (mHeaderParams.topMargin + hideHeaderHeight)/2;
					setRefreshIconDegree(degree);
				}
			}

			@Override
			protected Integer doInBackground(Void... params) {
				int topMargin = mHeaderParams.topMargin;
				while (true) {
					try {
						// The step shrinks as the header closes: at 1080 with a header of 151,
						// margin 0 goes to -21, then to -21 - 2 - 16 = -39, and so on.
						topMargin = topMargin - minPullStep - pullStepScale * (hideHeaderHeight + topMargin) / hideHeaderHeight;
						if (topMargin <= - hideHeaderHeight) {
							topMargin = - hideHeaderHeight;
							break;
						}
						publishProgress(topMargin);
						SystemClock.sleep(scrollBackSleepMS);
						if(isFingerDown){
							break;
						}
					} catch (Exception e) {
						topMargin = - hideHeaderHeight;
						break;
					}
				}
				return topMargin;
			}

			@Override
			protected void onPostExecute(Integer topMargin) {
				// A run stopped by a touch ends above the hidden margin and leaves the status
				// unchanged.
				if(topMargin == - hideHeaderHeight){
					mHeaderParams.topMargin = topMargin;
					mVwHeader.setLayoutParams(mHeaderParams);
					currentStatus = STATUS_REFRESH_FINISHED;
					mTxtStatus.setText("下拉刷新");
				}
			}
		}

	private PullToRefreshListener mListener;
	
	/**
	 * Compared with PULL_REFRESH_ID_CHAT_MSG in onTouch to choose when the header snaps hidden.
	 */
	private int mId = 0;

	public void setOnRefreshListener(PullToRefreshListener listener, int id) {
		mListener = listener;
		mId = id;
	}
	
	public void setOnRefreshListener(PullToRefreshListener listener) {
		mListener = listener;
	}
	
	/**
	 * Only changes the status; the header is not moved.
	 */
	public void setFinishedStatus(){
		currentStatus = STATUS_REFRESH_FINISHED;
	}

	/**
	 * For ending a refresh: sets the finished status, then slides the header hidden and fades out
	 * the icon.
	 */
	public void finishRefreshing() {
		currentStatus = STATUS_REFRESH_FINISHED;
		finishRefreshingByAnim();
	}
	
	/**
	 * True only while the list's current animation has started and not ended, so this covers the
	 * refresh, hide and bounce animations.
	 */
	public boolean isRunningAnim(){
		Animation ts = mListView.getAnimation();
		if(ts==null){
			return false;
		} else if(!ts.hasStarted() || ts.hasEnded()){
			return false;
		} else {
			return true;
		}
	}
	
	/**
	 * Unlike hideHeaderByAnim this always starts an animation, even with a zero offset, and has no
	 * listener, so it does not set the hide-running flag.
	 */
	private void finishRefreshingByAnim(){
		int currentTop = mHeaderParams.topMargin;
		int offsetDistance = (currentTop + hideHeaderHeight);
		mHeaderParams.topMargin = - hideHeaderHeight;
		mVwHeader.setLayoutParams(mHeaderParams);
		TranslateAnimation ta = new TranslateAnimation(0,0, offsetDistance,0);
		int duration = offsetDistance * 140 / screenWidth + 580;
		ta.setDuration(duration);
		ta.setInterpolator(new DecelerateInterpolator(animFactor));
		
		mVwHeader.startAnimation(ta);
		mListView.startAnimation(ta);
		
		// Clearing the spinner first lets the 88 ms fade replace it.
		if(mImgStatus.getVisibility()==View.VISIBLE){
			mImgStatus.clearAnimation();
			AlphaAnimation a = new AlphaAnimation(1,0);
			a.setDuration(88);
			mImgStatus.startAnimation(a);
			mImgStatus.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Runs the return leg of the downward bounce when the outbound leg ends, and clears the bounce
	 * flag when that leg also ends.
	 */
	private class BufferAnimDownListener implements Animation.AnimationListener{
		private int backDistance = 0;
		
		BufferAnimDownListener(int backDistance){
			this.backDistance = backDistance;
		}
		
		@Override
		public void onAnimationEnd(Animation animation) {
			try {
				TranslateAnimation ta = new TranslateAnimation(0,0, -backDistance,0);
				// backDistance is negative here, so the product is positive: -129 at width 1080
				// gives 106 + 333 = 439 ms.
				int duration = backDistance * -888 / screenWidth + 333;
				ta.setDuration(duration);
				ta.setInterpolator(new DecelerateInterpolator());
				ta.setAnimationListener(new BufferAnimDownListener2());
				
				mListView.startAnimation(ta);
			} catch (Exception e) {
				bufferAnimDownFlag = false;
			}
		}

		@Override
		public void onAnimationRepeat(Animation animation) {	
		}

		@Override
		public void onAnimationStart(Animation animation) {
		}
	
	}
	
	private class BufferAnimDownListener2 implements Animation.AnimationListener{
		@Override
		public void onAnimationEnd(Animation animation) {
			bufferAnimDownFlag = false;
		}

		@Override
		public void onAnimationRepeat(Animation animation) {	
		}

		@Override
		public void onAnimationStart(Animation animation) {	
		}
	
	}
	
	/**
	 * Return leg of the upward bounce, from -backDistance back to 0.
	 */
	private class BufferAnimUpListener implements Animation.AnimationListener{
		private int backDistance = 0;
		
		BufferAnimUpListener(int backDistance){
			this.backDistance = backDistance;
		}
		
		@Override
		public void onAnimationEnd(Animation animation) {
			try {
				TranslateAnimation ta = new TranslateAnimation(0,0, -backDistance,0);
				// For an offset of 129 at width 1080: 129 * 888 / 1080 + 333 = 439 ms.
				int duration = backDistance * 888 / screenWidth + 333;
				ta.setDuration(duration);
				ta.setInterpolator(new DecelerateInterpolator());
				
				mListView.startAnimation(ta);
			} catch (Exception e) {}
		}

		@Override
		public void onAnimationRepeat(Animation animation) {	
		}

		@Override
		public void onAnimationStart(Animation animation) {
		}
	
	}
	
	/**
	 * Background counterpart of finishRefreshingByAnim: shows the finished text, steps the margin
	 * to hidden with the same step rule as HideHeaderTask, then restores the list height.
	 */
	private class FinishRefreshTask extends AsyncTask<Void, Integer, Integer> {
		protected void onProgressUpdate(Integer... topMargin) {
			// -10000 marks the initial "finished" text update
			if(topMargin[0] != -10000){
				mHeaderParams.topMargin = topMargin[0];
				mVwHeader.setLayoutParams(mHeaderParams);
			} else {
				mTxtStatus.setText("刷新完成");
			}
		}

		@Override
		protected void onPreExecute() {
		}
		
		@Override
		protected Integer doInBackground(Void... params) {
			publishProgress(-10000);
			int topMargin = mHeaderParams.topMargin;
			// Steps only while the status is finished; otherwise the current margin is returned
			// unchanged.
			if(currentStatus == STATUS_REFRESH_FINISHED){
				try {
					while (true) {
						topMargin = topMargin - minPullStep - pullStepScale * (hideHeaderHeight + topMargin) / hideHeaderHeight;
						if (topMargin <= - hideHeaderHeight) {
							topMargin = - hideHeaderHeight;
							break;
						}
						publishProgress(topMargin);
						SystemClock.sleep(scrollBackSleepMS);
						if(isFingerDown){
							break;
						}
					}
				} catch (Exception e) {
					topMargin = - hideHeaderHeight;
				}
			}
			return topMargin;
		}

		@Override
		protected void onPostExecute(Integer topMargin) {
			// The list height is restored even when a touch stopped the loop early.
			setListviewCertainH(false);
			if(currentStatus == STATUS_REFRESH_FINISHED){
				if(topMargin == - hideHeaderHeight){
					mHeaderParams.topMargin = topMargin;
					mVwHeader.setLayoutParams(mHeaderParams);
					
					mTxtStatus.setText("下拉刷新");
				}
			}
		}
	}
}
