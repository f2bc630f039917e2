/*
 * Shows a bitmap in a full-screen dialog where the user can pan, pinch-zoom, double-tap zoom, tap
 * or swipe down to close, and long-press. showDialog resets the gesture state through
 * initialParams, sizes the ImageView to screenWidth by imgHeight and shows the Dialog.
 * MyTouchListener counts fingers in downCount and sends moves to onTouch1Fingers or
 * onTouch2Fingers, which rewrite the shared imageViewParam width and margins directly. When a
 * finger lifts, refreshImgLayoutParams animates the image back inside its limits and
 * RefreshAnimListener commits the final layout, with animLock blocking gestures meanwhile. A
 * single tap is confirmed by a delayed OneClickTimeTask, and a long press by a Timer task that
 * posts to MyHandler.
 */
package com.community.dialog;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.my.other.MathUtil;
import com.my.other.MyBitmapUtil;
import com.melvitro.memory.MyApplication;
import com.melvitro.memory.R;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

public class ZoomImgDialog {
	private Dialog mDialog;
	/**
	 * imgViewHeight is the image area height given to showDialog. maxW is the widest the image may
	 * rest after a gesture (screenWidth * zoomRate). titleMarginTop is applied as the top margin
	 * of the image layout.
	 */
	private int imgViewHeight, maxW, titleMarginTop=0;
	/*title的高度*/
	private int mLytTitleH;
	private int mLytBottomH;
	/**
	 * zoomRate is recomputed by each showDialog and clamped to 3..5. doubleClickZoomRate is the
	 * width factor a double tap zooms to from fit-to-width.
	 */
	private float zoomRate = 3, doubleClickZoomRate = 2;
    private Activity mActivity;
    private boolean isDialogShowing = false;
    /**
     * Opaque light-gray ARGB background by default; style is the theme handed to the Dialog
     * constructor.
     */
    private int viewBgColor = 0XFFE8E8E8, style = R.style.full_sereen_dialog;
    private boolean changeStatusBar = true;
    private int navigationBarH;
    
    private float titleTxtSize;
    private MyHandler myHandler;
    private final int MSG_HANDLE_LONG_CLICK = 0x0;
    private int windowAnimations = R.style.dialogWindowAnim4;
    private ZoomLongClickListener mZoomLongClickListener = null;
    
    /**
     * Finger count kept by the touch listener; volatile because LongClickTimeTask reads it on the
     * Timer thread.
     */
    private volatile int downCount = 0;
    private Timer longClickTimer;
    private int screenWidth;
    /**
     * Milliseconds within which a second ACTION_DOWN counts as a double tap instead of a single
     * tap.
     */
    private final int gapOf2Click = 250;
    /**
     * 1 while a first tap waits for gapOf2Click to expire; any move past the tap limit, a second
     * finger or a second tap resets it to 0.
     */
    private int clickFlag=0;
    /**
     * True from start to end of a settle or double-tap animation; moves then only update reference
     * points and double taps are ignored.
     */
    private boolean animLock = false;
    // 用来记录长按是否触发
    private boolean startRecLongClick = false;
    /**
     * Raw screen coordinates of the last ACTION_DOWN, against which drift is measured to cancel
     * the long press.
     */
    private float startRecLongClickX = 0, startRecLongClickY = 0;

    /**
     * MAGNIFY and SHRINK tell ClickTwiceAnimListener which final layout to commit after a
     * double-tap animation.
     */
    private static final int MAGNIFY = 1;
    private static final int SHRINK = 2;
    /**
     * Length in ms of every settle and double-tap animation.
     */
    private final int duration = 350;
    
    private ImageView imageView;
    /**
     * Shared layout params mutated in place by every gesture method and reapplied with
     * setLayoutParams after each change.
     */
    private ViewGroup.MarginLayoutParams imageViewParam;
    /**
     * Set when a finger lifts so the next move re-reads distance and center before taking deltas;
     * otherwise the first delta would span from the old two-finger center to the remaining finger.
     */
    private boolean isReGetPointsInfoBeforeMove = false;
    /**
     * distanceOf2Point and centerOf2Point hold the previous event's finger distance and center,
     * used to take per-event deltas; centerOfImgOffset is the image center's pixel displacement
     * from the centered position.
     */
    private float distanceOf2Point = 0, centerOf2PointX = 0, centerOf2PointY = 0,
			centerOfImgOffsetX = 0, centerOfImgOffsetY = 0;
    private int imageViewW = 0;
    /*centerOfImgOffsetY的最大值*/
    int maxCenterOfImgOffsetY = 0;
    /**
     * rateOfBmpHW is bitmap height/width and rateOfImgHW is imgViewHeight/screenWidth; every view
     * height is width * rateOfImgHW, so at fit width the view exactly fills the image area.
     */
    private float rateOfBmpHW = 1, rateOfImgHW = 1;
    /**
     * Deltas of one pixel or less are ignored in both pan handlers.
     */
    private final float step = 1.0f;
    
    public ZoomImgDialog(Activity activity, int mLytBottomH, int mLytTitleH, int screenWidth, int navigationBarH){
    	this.mActivity = activity;
    	this.mLytBottomH = mLytBottomH;
    	this.mLytTitleH = mLytTitleH;
    	this.screenWidth = screenWidth;
    	// Long-press results are routed through this handler so the listener runs on the handler's
    	// looper thread rather than on the Timer thread.
    	myHandler = new MyHandler(this);
    	titleTxtSize = MyApplication.appTxtSize==1?(screenWidth*0.033f):(MyApplication.appTxtSize==2?(screenWidth*0.036f):(MyApplication.appTxtSize==3?(screenWidth*0.04f):(screenWidth*0.042f)));  
    	
    	this.navigationBarH = navigationBarH;
    }
    /**
     * 遮罩布局顶部到屏幕顶部的距离
     * @param px  数值单位为像素
     */
    public void setTitleMarginTop(int px){
    	this.titleMarginTop = px;
    }
    /**
     * 设置dialog背景色，默认为浅灰色
     * @param bgDialog
     */
    public void setViewBgColor(int bgDialog){
    	viewBgColor = bgDialog;
    }
    /**
     * 设置dialog风格
     * @param style
     */
    public void setDialogStyle(int style){
    	this.style = style;
    }
    
    @TargetApi(Build.VERSION_CODES.M)
	public void showDialog(Bitmap bitmap, int imgHeight){
    	try {
    		// Repeated calls are ignored until onDismiss, or a failed setup, clears the flag.
    		if(!isDialogShowing){
    			isDialogShowing = true;
    		    // Ratio of bitmap height to width clamped to 3..5: a 1000x4000 bitmap gives 4,
    		    // 1000x500 gives 3, 1000x8000 gives 5. With screenWidth 1080 and zoomRate 4, maxW
    		    // becomes 4320.
    		    zoomRate = Math.min(Math.max(3, (float)bitmap.getHeight()/bitmap.getWidth()), 5);
	    		maxW = (int) ((float)screenWidth * zoomRate);
	    		
	    		try {
					// Clears the light-status-bar flag on the activity window while the dialog is
					// up; errors here are swallowed so they cannot block showing the image.
					if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
						Window window = mActivity.getWindow();
						int uiOption = window.getDecorView().getSystemUiVisibility();
						uiOption = uiOption&~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
						window.getDecorView().setSystemUiVisibility(uiOption);
					}
				} catch (Exception e) {
				}
	    		
	    		imgViewHeight = imgHeight;
				// Must follow the imgViewHeight assignment because initialParams derives
				// rateOfImgHW from it.
				initialParams(bitmap);
	    		 
			    //得到加载view
			    View mView = mActivity.getLayoutInflater().inflate(R.layout.zoom_img_dialog, null);	   
			    // The listener returns false, but because the view is clickable its own
			    // onTouchEvent consumes ACTION_DOWN, so the rest of the gesture keeps reaching the
			    // listener.
			    mView.setOnTouchListener(new MyTouchListener());
			    mView.setClickable(true);
			    //加载布局
			    RelativeLayout imgLyt = (RelativeLayout)mView.findViewById(R.id.zoom_img_lyt);
			    ViewGroup.MarginLayoutParams imMarginLayoutParams = (ViewGroup.MarginLayoutParams)imgLyt.getLayoutParams();
			    imMarginLayoutParams.setMargins(0, titleMarginTop, 0, 0);
			    imgLyt.setLayoutParams(imMarginLayoutParams);
			    
			    //页面背景色
			    mView.setBackgroundColor(viewBgColor);
			    
			    imageView = (ImageView)imgLyt.findViewById(R.id.zoom_img);
			    imageView.setImageBitmap(bitmap);
				imageViewParam = (ViewGroup.MarginLayoutParams)imageView.getLayoutParams();
				// initialParams zeroed imageViewW; every gesture starts from fit-to-width, which
				// clickTwice detects as imageViewW == screenWidth.
				imageViewW = screenWidth;
				imageViewParam.width = imageViewW;
				imageViewParam.height = imgViewHeight;
				imageViewParam.setMargins(0, mLytTitleH, 0, mLytBottomH);
				imageView.setLayoutParams(imageViewParam);
			    
				mDialog = new Dialog(mActivity,style);
				mDialog.setContentView(mView);
				mDialog.setCanceledOnTouchOutside(true);// 设置点击Dialog外部任意区域关闭Dialog
				mDialog.setCancelable(true);// 设置点击返回按钮关闭dialog
				mDialog.setOnDismissListener(new MyDismissListener());
				mDialog.show();
				
				// These window flags are applied after show(), when the dialog window exists, to
				// draw a transparent status bar over the content.
				Window w = mDialog.getWindow();
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
				    w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
				    w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
	                w.setStatusBarColor(0);// 把状态栏设置完全透明
	                w.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
	                
	                w.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
	                w.setStatusBarColor(Color.TRANSPARENT);
			    }
				
			    // 设置好宽高后，再show就没用了
				WindowManager.LayoutParams lp = w.getAttributes();
				lp.width = screenWidth;
				lp.height = WindowManager.LayoutParams.MATCH_PARENT;
			    w.setAttributes(lp);
			    // Window animation used for the dialog's enter and exit.
			    w.setWindowAnimations(windowAnimations);
    		}
    	}catch (Exception e) {  
	    	// Resetting the flag lets a later call try again after any failure during setup.
	    	isDialogShowing = false;
	    }
	}
    /**
     * 返回dialog是否正在显示
     * @return
     */
    public boolean isShowing() {
        // False before the first show and after dialogDismiss, which nulls mDialog.
        return mDialog != null && mDialog.isShowing();
    }
    
    public void setWindowAnimations(int windowAnimations){
    	this.windowAnimations = windowAnimations;
    }
    /**
     * 关闭dialog后是否改变状态栏前景色
     * @param changeStatusBar
     */
    public void setChangeStatusBar(boolean changeStatusBar){
    	this.changeStatusBar = changeStatusBar;
    }
    
    private DialogDismissListener mDialogDismissListener;
    
    public interface DialogDismissListener{
    	void dismiss();
    }
    
    /**
     * 设置dismiss事件监听器
     * @param mDialogDismissListener
     */
    public void setDialogDismissListener(DialogDismissListener mDialogDismissListener){
    	this.mDialogDismissListener = mDialogDismissListener;
    }
    /**
     * Runs on any dismissal (tap, swipe, back key, outside touch): notifies the callback, allows a
     * new showDialog, releases the image view through MyBitmapUtil and, if enabled, replaces the
     * decor's UI visibility with only the light-status-bar flag.
     */
    private class MyDismissListener implements DialogInterface.OnDismissListener {
		@TargetApi(Build.VERSION_CODES.M)
		@Override
		public void onDismiss(DialogInterface dialog) {
			try {
				if(mDialogDismissListener!=null){
					mDialogDismissListener.dismiss();
				}
				isDialogShowing = false;
				
				MyBitmapUtil.setImageViewNull(imageView);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && changeStatusBar) {
		            Window window = mActivity.getWindow();
		            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
		        }
			}catch (Exception e) {  
		    	
		    } 
		}
	}
    
    /**
     * Holds the dialog weakly so a queued long-click message does not keep it reachable; a
     * collected dialog makes the message a no-op.
     */
    private static class MyHandler extends Handler {
		private WeakReference<ZoomImgDialog> reference;

		public MyHandler(ZoomImgDialog reference) {
			this.reference = new WeakReference<ZoomImgDialog>(reference);
		}

		@Override
		public void handleMessage(Message msg) {
			// 处理消息
			super.handleMessage(msg);
			ZoomImgDialog actsyn = reference.get();
			if (actsyn == null)
				return;
			actsyn.handlerMy(msg);
		}
	}
    
    /**
     * Only MSG_HANDLE_LONG_CLICK is handled; exceptions from the callback are swallowed.
     */
    private void handlerMy(Message msg) {
		try {
			switch (msg.what) {
			case MSG_HANDLE_LONG_CLICK:
				if(mZoomLongClickListener!=null){
					mZoomLongClickListener.longClick();
				}
				break;
			}
		} catch (Exception e) {
		}
	}
    /**
     * Posted with View.postDelayed after a tap; the weak reference lets a collected dialog skip
     * the check.
     */
    private static class OneClickTimeTask implements Runnable {
		private WeakReference<ZoomImgDialog> reference;

		public OneClickTimeTask(ZoomImgDialog reference) {
			this.reference = new WeakReference<ZoomImgDialog>(reference);
		}

		@Override
		public void run() {
			ZoomImgDialog anim = reference.get();
			if (anim == null) {
				return;
			}
			anim.oneClickTimeTask();
		}
	}
    
    /**
     * Runs on the main thread gapOf2Click ms after a tap. clickFlag still 1 means no second tap,
     * move or second finger came; the dialog closes only if no finger is down.
     */
    private void oneClickTimeTask(){
		// 延迟时间到，如果标志位为1，说明单击没有执行
		if(clickFlag==1){
			clickFlag=0;
			if(downCount==0){
				//dialog关闭
				dialogDismiss();
			}
		}
	}
    
    /**
     * Nulling mDialog makes repeat calls no-ops, so a tap timer and a swipe both closing cannot
     * dismiss twice; dismiss() triggers MyDismissListener.
     */
    private void dialogDismiss(){
    	if(mDialog!=null){
    		mDialog.dismiss();
    		mDialog = null;
    	}
    }
    
    
    /**
     * 长按回调函数
     * 
     */
	public interface ZoomLongClickListener {
		void longClick();
	}
	
	/**
	 * 设置长按事件监听器
	 * @param mZoomLongClickListener
	 */
	public void setZoomLongClickListener(ZoomLongClickListener mZoomLongClickListener){
		this.mZoomLongClickListener = mZoomLongClickListener;
	}
	

	/**
	 * Commits the end state of the animation built by refreshImgLayoutParams into imageViewParam
	 * and then clears the animation, so the fillAfter transform is not applied on top of the new
	 * layout. It uses the same three width cases as the animation.
	 */
	private void refreshImgLayoutParamsAfterAnim() {
		if (imageViewW > maxW) {
			imageViewW = maxW;

			// Example, screenWidth 1080, maxW 3240, width 4000 clamped to 3240: imageViewMW =
			// -1080; with offset +1200, MWL = 120 > 0, so leftMargin 0, rightMargin -2160 and
			// offset becomes 1080, putting the left edge on the screen edge.
			int imageViewMW = (screenWidth - imageViewW) / 2;
			int imageViewMWL = imageViewMW + (int) centerOfImgOffsetX;
			int imageViewMWR = imageViewMW - (int) centerOfImgOffsetX;

			imageViewParam.width = imageViewW;
			int imageViewH = (int) (imageViewW * rateOfImgHW);
			imageViewParam.height = imageViewH;

			if (imageViewMWL > 0) {
				imageViewParam.leftMargin = 0;
				imageViewParam.rightMargin = imageViewMWR + imageViewMWL;
				centerOfImgOffsetX = -imageViewMW;
			} else if (imageViewMWR > 0) {
				imageViewParam.leftMargin = imageViewMWL + imageViewMWR;
				imageViewParam.rightMargin = 0;
				centerOfImgOffsetX = imageViewMW;
			} else {
				imageViewParam.leftMargin = imageViewMWL;
				imageViewParam.rightMargin = imageViewMWR;
			}
			// 第二步，处理y轴
			int imageViewMH = (imgViewHeight - imageViewH) / 2;
			imageViewParam.topMargin = mLytTitleH + imageViewMH
					+ (int) centerOfImgOffsetY;
			imageViewParam.bottomMargin = mLytBottomH + imageViewMH
					- (int) centerOfImgOffsetY;
		} else if (imageViewW < screenWidth) {
			// Too narrow: back to full width centered horizontally; vertical margins use no offset
			// here.
			imageViewW = screenWidth;
			centerOfImgOffsetX = 0;
			imageViewParam.width = imageViewW;
			int imageViewH = (int) (imageViewW * rateOfImgHW);
			imageViewParam.height = imageViewH;
			int imageViewMH = (imgViewHeight - imageViewH) / 2;
			imageViewParam.topMargin = mLytTitleH + imageViewMH;
			imageViewParam.bottomMargin = mLytBottomH + imageViewMH;
			imageViewParam.leftMargin = 0;
			imageViewParam.rightMargin = 0;
		} else {
			// 第一步，处理x轴
			int imageViewMW = (screenWidth - imageViewW) / 2;
			int imageViewMWL = imageViewMW + (int) centerOfImgOffsetX;
			int imageViewMWR = imageViewMW - (int) centerOfImgOffsetX;

			int imageViewH = (int) (imageViewW * rateOfImgHW);

			int imageViewMH = (imgViewHeight - imageViewH) / 2;
			if (imageViewMWL > 0) {
				imageViewParam.leftMargin = 0;
				imageViewParam.rightMargin = imageViewMWR + imageViewMWL;
				centerOfImgOffsetX = -imageViewMW;
			} else if (imageViewMWR > 0) {
				imageViewParam.leftMargin = imageViewMWL + imageViewMWR;
				imageViewParam.rightMargin = 0;
				centerOfImgOffsetX = imageViewMW;
			}

			// 第二步，处理y轴
			imageViewParam.topMargin = mLytTitleH + imageViewMH
					+ (int) centerOfImgOffsetY;
			imageViewParam.bottomMargin = mLytBottomH + imageViewMH
					- (int) centerOfImgOffsetY;
		}
		imageView.clearAnimation();
		imageView.setLayoutParams(imageViewParam);
	}

	/**
	 * Builds a decelerating settle animation when fewer than two fingers remain and no animation
	 * runs: scale down to maxW, scale up to screenWidth, or just slide. Scales pivot on the view
	 * center, and edges are then aligned by translations.
	 */
	private void refreshImgLayoutParams(MotionEvent event) {
		try {
			if (downCount < 2 && !animLock) {
				AnimationSet anS = new AnimationSet(true);
				// 先设置一些全局东西
				anS.setInterpolator(new DecelerateInterpolator());
				anS.setFillAfter(true);
				anS.setAnimationListener(new RefreshAnimListener());
				anS.setDuration(duration);
				if (imageViewW > maxW) {
					// 先缩放，后平移
					// 该图片放大倍数
					float toScaleRate = (float)maxW / imageViewW;

					ScaleAnimation ani = new ScaleAnimation(1.0f,toScaleRate, 1.0f, toScaleRate, Animation.RELATIVE_TO_SELF,0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
					anS.addAnimation(ani);

					// 中间位置矫正，imageView中虚拟位置（固定不变）
					int imageViewMW = (screenWidth - maxW) / 2;
					int imageViewMWL = imageViewMW + (int) centerOfImgOffsetX; // off-set of left
					int imageViewMWR = imageViewMW - (int) centerOfImgOffsetX; // off-set of right
					if (imageViewMWL > 0) {
						// A positive MWL means a gap at the left edge, so the image slides left by
						// that gap; MWR works the same way to the right.
						TranslateAnimation ani2 = new TranslateAnimation(0,-imageViewMWL, 0, 0);
						anS.addAnimation(ani2);
					} else if (imageViewMWR > 0) {
						TranslateAnimation ani2 = new TranslateAnimation(0,imageViewMWR, 0, 0);
						anS.addAnimation(ani2);
					}
				} else if (imageViewW < screenWidth) {
					// 计算该图片放大倍数
					float toScaleRate = (float)screenWidth / imageViewW;

					ScaleAnimation ani = new ScaleAnimation(1.0f, toScaleRate,1.0f, toScaleRate, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
					anS.addAnimation(ani);
					TranslateAnimation ani2 = new TranslateAnimation(0,-centerOfImgOffsetX, 0, -centerOfImgOffsetY);
					anS.addAnimation(ani2);
				} else {
					// 中间位置矫正,imageView中虚拟位置（固定不变）
					int imageViewMW = (screenWidth - imageViewW) / 2;

					int imageViewMWL = imageViewMW + (int) centerOfImgOffsetX; // off-set of left
					int imageViewMWR = imageViewMW - (int) centerOfImgOffsetX; // off-set of right
					if (imageViewMWL > 0) {
						TranslateAnimation ani1 = new TranslateAnimation(0,-imageViewMWL, 0, 0);
						anS.addAnimation(ani1);
					} else if (imageViewMWR > 0) {
						TranslateAnimation ani = new TranslateAnimation(0,imageViewMWR, 0, 0);
						anS.addAnimation(ani);
					}
				}
				imageView.startAnimation(anS);
			}
		} catch (Exception e) {}
	}
	/**
	 * 为了处理图片在y轴的偏移，算法放在这里
	 */
	private void setMaxCenterOfImgOffsetY(){
		int w;
		if(imageViewW>maxW){
			w = maxW;
		}else{
			w = imageViewW;
		}
		// 图片显示高度
		int imageViewH = (int)((float)w*rateOfImgHW);
		int imageViewH1;
		// Example with screenWidth 1080 and imgViewHeight 1620 (rateOfImgHW 1.5) at w 2160: a
		// bitmap ratio of 2 uses 3240, giving a limit of 810; a ratio of 1 uses 2160, giving 270.
		// At w 1080 and ratio 1 the result is negative, so vertical panning is blocked.
		if(rateOfBmpHW>rateOfImgHW){
			//本身图就只有那样高，虽然可能宽放大了
			imageViewH1 = imageViewH;
		}else{
			// 根据宽等比例计算过来的真实bitmap高度
			imageViewH1 = (int)((float)w*rateOfBmpHW);
		}
		//当前bitmap的显示高度比imgView高度要高
		if(imageViewH1-imgViewHeight>0){	
			maxCenterOfImgOffsetY = Math.abs((imageViewH1-imgViewHeight)/2);
		}else{
			maxCenterOfImgOffsetY = 0;
		}
	}
	/**
	 * 计算两点的中心点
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
		} catch (Exception e) {
		}
	}
	
	/**
	 * Pans with one finger. Each delta is taken from the previous event's point, which is stored
	 * at the end of the method.
	 */
	private void onTouch1Fingers(MotionEvent event) {
		try {
			float x = event.getX();
			float y = event.getY();
			float changeX = x - centerOf2PointX;
			float changeY = y - centerOf2PointY;
			
			// Example: 1080 * 0.015 = 16.2 px of movement turns a pending tap into a drag, so
			// oneClickTimeTask will not close the dialog.
			float tapMoveLimit = screenWidth*0.015f;
			if (Math.abs(changeX) > tapMoveLimit
					|| Math.abs(changeY) > tapMoveLimit) {
				clickFlag = 0;
			}
			if (Math.abs(changeX) > 1 * step) {
				// A positive margin means an edge has pulled inside the screen; further drag then
				// moves at 0.32 of the finger speed for a rubber-band feel.
				if (imageViewParam.leftMargin > 0
						|| imageViewParam.rightMargin > 0) {
					
					centerOfImgOffsetX += 0.4f * changeX * 0.8f; // 衰减
				} else {
					centerOfImgOffsetX += 1.0f * changeX; // 不衰减
				}
			}
			int imageViewMW=(screenWidth-imageViewW)/2;
			// 虚拟的,假设图片宽高均没有处理过
			imageViewParam.leftMargin = imageViewMW + (int) centerOfImgOffsetX;
			imageViewParam.rightMargin = imageViewMW - (int) centerOfImgOffsetX;
			if (Math.abs(changeY) > 1 * step) {
				centerOfImgOffsetY += 0.8f * changeY;
			}
			// Vertical offset is clamped symmetrically to plus or minus maxCenterOfImgOffsetY.
			if(centerOfImgOffsetY>maxCenterOfImgOffsetY){
				centerOfImgOffsetY = maxCenterOfImgOffsetY;
			}else if(-centerOfImgOffsetY>maxCenterOfImgOffsetY){
				centerOfImgOffsetY = -maxCenterOfImgOffsetY;	
			}
			int imageViewH1 = (int) (imageViewW * rateOfImgHW);
			int imageViewMH = (imgViewHeight - imageViewH1) / 2;
			imageViewParam.topMargin = mLytTitleH + imageViewMH
					+ (int) centerOfImgOffsetY;
			imageViewParam.bottomMargin = mLytBottomH + imageViewMH
					- (int) centerOfImgOffsetY;
			imageView.setLayoutParams(imageViewParam);
			centerOf2PointX = x;
			centerOf2PointY = y;
		} catch (Exception e) {}
	}

	/**
	 * While animLock is set, only the reference distance and center are refreshed, so that when
	 * the animation ends the next delta starts from the latest finger positions.
	 */
	private void handleTouchMove(MotionEvent event) {
		try {
			if (!animLock) {
				if (isReGetPointsInfoBeforeMove) {
					distanceOf2Point = MathUtil
							.calculateDistanceOf2Point(downCount, event);
					setCenterOf2Points(event);
					isReGetPointsInfoBeforeMove = false;
				}
				if (downCount == 1) {
					onTouch1Fingers(event);
				} else if (downCount == 2) {
					onTouch2Fingers(event);
				}
			} else {
				distanceOf2Point = MathUtil
						.calculateDistanceOf2Point(downCount, event);
				setCenterOf2Points(event);
			}
		} catch (Exception e) {
		}
	}
	/**
	 * Resets all gesture state for a new image; imgViewHeight must already hold the new height.
	 */
	private void initialParams(Bitmap bmp){
		animLock=false;
		rateOfImgHW = (float)imgViewHeight/screenWidth;
		rateOfBmpHW = (float)bmp.getHeight()/bmp.getWidth();
		downCount = 0;
		clickFlag = 0;
		isReGetPointsInfoBeforeMove = false;
		distanceOf2Point = 0;
		centerOf2PointX = 0;
		centerOf2PointY = 0;
		centerOfImgOffsetX = 0;
		centerOfImgOffsetY = 0;
		imageViewW = 0;
	}
	/**
	 * Pinch zoom plus two-finger pan; the width changes by the change in finger distance since the
	 * previous event.
	 */
	private void onTouch2Fingers(MotionEvent event) {
		try {
			float tmpDistance = MathUtil.calculateDistanceOf2Point(
					downCount, event);
			float changeDistance = tmpDistance - distanceOf2Point;
			float tmpCenterX = (event.getX(0) + event.getX(1)) / 2;
			float tmpCenterY = (event.getY(0) + event.getY(1)) / 2;
			float changeCenterX = tmpCenterX - centerOf2PointX;
			float changeCenterY = tmpCenterY - centerOf2PointY;
			if(changeDistance<0){
				// 最小值为屏幕宽度的1/3
				imageViewW = (int) (imageViewW + imageViewW*changeDistance/screenWidth/2);
				int ww = screenWidth/3;
				imageViewW = ww>=imageViewW?ww:imageViewW;
			}else{
				// Growing gains speed with size: factor 1 at screen width, 1.25 at twice screen
				// width. The cap is twice maxW; release then animates back down to maxW.
				imageViewW = (int) (imageViewW + changeDistance * (1 + ((float)imageViewW/screenWidth - 1)/4 ));
				int ww = (int) (screenWidth*zoomRate*2);
				imageViewW = ww<=imageViewW?ww:imageViewW;
			}

			imageViewParam.width = imageViewW;
			int imageViewH = (int) (imageViewW * rateOfImgHW);
			//中间位置矫正，imageView中虚拟位置（固定不变）
			int imageViewMW = (screenWidth - imageViewW) / 2;
			// 滑动之后x轴位置变化
			if (Math.abs(changeCenterX) > 1 * step) {
				// Horizontal pan is damped more the farther the center already is from the middle,
				// reaching zero gain at an offset of one screen width.
				centerOfImgOffsetX += 0.33f * changeCenterX * (1 - Math.abs(centerOfImgOffsetX) / screenWidth); // 衰减
			}
			imageViewParam.leftMargin = imageViewMW + (int) centerOfImgOffsetX;
			imageViewParam.rightMargin = imageViewMW - (int) centerOfImgOffsetX;
			setMaxCenterOfImgOffsetY();
			float value = 1 - Math.abs(centerOfImgOffsetY) / screenWidth;
			// Vertical gain is never below 0.8 of the 0.33 base.
			value = value>=0.8f?value:0.8f;
			if (Math.abs(changeCenterY) > 1 * step) {
				centerOfImgOffsetY += 0.33f * changeCenterY * value; // 衰减
			}
			if(centerOfImgOffsetY>maxCenterOfImgOffsetY){
				centerOfImgOffsetY = maxCenterOfImgOffsetY;
			}else if(-centerOfImgOffsetY>maxCenterOfImgOffsetY){
				centerOfImgOffsetY = -maxCenterOfImgOffsetY;	
			}
			imageViewParam.height = imageViewH;
			int imageViewMH = (imgViewHeight - imageViewH) / 2;
			imageViewParam.topMargin = mLytTitleH + imageViewMH
					+ (int) centerOfImgOffsetY;
			imageViewParam.bottomMargin = mLytBottomH + imageViewMH
					- (int) centerOfImgOffsetY;

			imageView.setLayoutParams(imageViewParam);

			distanceOf2Point = tmpDistance;
			centerOf2PointX = tmpCenterX;
			centerOf2PointY = tmpCenterY;
		} catch (Exception e) {}
	}
	// 放大或缩小
	private void clickTwice() {
		try {
			if (!animLock) {
				// 定义放大倍数
				float toScaleRate;
				// imageViewW>screenWidth，需要矫正和缩小，改变centerOfImgOffsetY，centerOfImgOffsetX
				if (imageViewW>screenWidth) {
					// 该图片放大倍数
					toScaleRate = (float)screenWidth / imageViewW;

					ScaleAnimation ani = new ScaleAnimation(1.0f, toScaleRate,1.0f, toScaleRate, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
					AnimationSet anS = new AnimationSet(true);
					// 先设置一些全局东西
					anS.setInterpolator(new DecelerateInterpolator());
					anS.setFillAfter(true);
					anS.setAnimationListener(new ClickTwiceAnimListener(SHRINK));
					anS.setDuration(duration);
					anS.setStartOffset(0);
					anS.addAnimation(ani);

					// 中间位置矫正，imageView中虚拟位置（固定不变）
					int imageViewMW = (screenWidth - imageViewW) / 2;
					// off-set of left
					int imageViewMWL = imageViewParam.leftMargin - imageViewMW;
					//y轴调整幅度
					boolean flag = imageViewMWL!=0||centerOfImgOffsetY!=0?true:false;
					if (flag) {
						TranslateAnimation ani1 = new TranslateAnimation(0,-imageViewMWL, 0, -centerOfImgOffsetY);
						anS.addAnimation(ani1);
					}
					imageView.clearAnimation();
					imageView.startAnimation(anS);
				} else if (imageViewW == screenWidth) {
					toScaleRate = doubleClickZoomRate;
					ScaleAnimation ani = new ScaleAnimation(1.0f, toScaleRate,
							1.0f, toScaleRate, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
					ani.setInterpolator(new DecelerateInterpolator());
					ani.setFillAfter(true);
					ani.setAnimationListener(new ClickTwiceAnimListener(MAGNIFY));
					ani.setDuration(duration);
					ani.setStartOffset(0);
					imageView.clearAnimation();
					imageView.startAnimation(ani);
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Holds animLock for the whole double-tap animation and commits the matching final layout when
	 * it ends.
	 */
	private class ClickTwiceAnimListener implements Animation.AnimationListener {
		int type;
		
		ClickTwiceAnimListener(int type){
			this.type = type;
		}
		
		@Override
		public void onAnimationStart(Animation animation) {
			animLock = true;
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			handleClickTwiceAnimEnd(type);
			animLock = false;
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}
	}
	
	/**
	 * Turns the finished double-tap animation into real layout params and clears the transform.
	 */
	private void handleClickTwiceAnimEnd(int type) {
		try {
			// 清除y轴上的偏移量
			centerOfImgOffsetY =  0;
			ViewGroup.MarginLayoutParams layoutParameter;
			if (type == MAGNIFY) {
				// Example: 1080 * 2 = 2160 wide, with margins of -540 on each side, so it stays
				// centered.
				imageViewW = (int) (screenWidth * doubleClickZoomRate);

				// 以中心扩散法处理
				int imageViewWDifTmp = (screenWidth - imageViewW) / 2;
				imageViewParam.width = imageViewW;
				int imageViewH = (int) (imageViewW * rateOfImgHW);
				imageViewParam.height = imageViewH;
				imageViewParam.leftMargin = imageViewWDifTmp;
				imageViewParam.rightMargin = imageViewWDifTmp;

				int imageViewMH = (imgViewHeight - imageViewH) / 2;
				imageViewParam.topMargin = mLytTitleH + imageViewMH;
				imageViewParam.bottomMargin = mLytBottomH + imageViewMH;
				layoutParameter = imageViewParam;

				imageView.clearAnimation();
				imageView.setLayoutParams(layoutParameter);

			} else if (type == SHRINK) {
				imageViewW = screenWidth;
				layoutParameter = imageViewParam;
				layoutParameter.width = imageViewW;
				int imageViewH = (int) (imageViewW * rateOfImgHW);
				layoutParameter.height = imageViewH;
				layoutParameter.leftMargin = 0;
				layoutParameter.rightMargin = 0;
				// Top and bottom margins need no centering here: at width screenWidth the height
				// is screenWidth * rateOfImgHW, which is about imgViewHeight, so the centering
				// term is zero.
				layoutParameter.topMargin = mLytTitleH;
				layoutParameter.bottomMargin = mLytBottomH;

				imageView.clearAnimation();
				imageView.setLayoutParams(layoutParameter);
				centerOfImgOffsetX = 0;
			}
		} catch (Exception e) {
		}
	}
	/**
	 * Locks gestures during a settle animation and commits its end layout before unlocking.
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
		public void onAnimationRepeat(Animation animation) {
		}
	}

	/**
	 * Turns raw touches into tap, double tap, long press, swipe-to-close, pan and pinch, updating
	 * the dialog's shared gesture fields.
	 */
	private class MyTouchListener implements View.OnTouchListener {

		private float downY = 0;
		private float upY = 0, downX = 0, upX = 0;
		private long touchDownTs = 0;
		private Boolean onlyOneDown = true;
		/**
		 * Computed once when the listener is built; e.g. 1080 * 0.06 = 64.8 px of drift cancels
		 * the long press.
		 */
		private final float longClickMoveLimit = screenWidth*0.06f;
		@Override
		public boolean onTouch(View v, final MotionEvent event) {
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				startRecLongClickX = event.getRawX();
				startRecLongClickY = event.getRawY();
				// 开始记录长按事件
				startRecLongClick = true;
				downY = event.getRawY();
				downX = event.getRawX();
				touchDownTs = System.currentTimeMillis();
				onlyOneDown = true;
				// A down within gapOf2Click of a tap is a double tap; downCount stays 0 from the
				// previous ACTION_UP, so moves during this second tap neither pan nor pinch.
				if (clickFlag == 1) {
					clickFlag = 0;
					// 双击
					clickTwice();
				} else {
					if(clickFlag==0){
						clickFlag = 1;
					}
					downCount = 1;
					setCenterOf2Points(event);

					// 处理单击事件，开启一个倒计时，如果单击立刻隐藏，如果是双击不处理
					v.postDelayed(new OneClickTimeTask(ZoomImgDialog.this), gapOf2Click);
					// Cancelling the previous timer keeps at most one long-press check pending.
					if (longClickTimer != null) {
						longClickTimer.cancel();
						longClickTimer = null;
					}
					longClickTimer = new Timer();
					// 到点之后由另外一个线程判断是否触发长按事件，如果到时间手指还是停在那里,就触发长按
					longClickTimer.schedule(new LongClickTimeTask(event), MyApplication.LONG_CLICK_DURATION);
				}
				break;
			case MotionEvent.ACTION_UP:
				startRecLongClick = false;
				downCount = 0;
				// With downCount now 0 the settle animation may run.
				refreshImgLayoutParams(event);
				if(onlyOneDown){
					long touchMoveTs = System.currentTimeMillis();
					upY = event.getRawY();
					upX = event.getRawX();
					// Swipe down to close, e.g. on a 1080 screen: more than 129.6 px down, under
					// 480 ms, vertical travel beating horizontal by over 86.4 px, and the image
					// not enlarged beyond its area.
					if(upY-downY>screenWidth*0.12f&&touchMoveTs-touchDownTs<480&&Math.abs(upY-downY)>Math.abs(upX-downX)+screenWidth*0.08f&&imageViewParam.width<=screenWidth&&imageViewParam.height<=imgViewHeight){
						//dialog关闭
						dialogDismiss();
					}
				}
				break;
			// A second finger ends tap and long-press detection; the new reference distance and
			// center give the first pinch move a zero delta.
			case MotionEvent.ACTION_POINTER_DOWN:
				startRecLongClick = false;
				onlyOneDown = false;
				clickFlag = 0;
				downCount++;
				distanceOf2Point = MathUtil.calculateDistanceOf2Point(downCount, event);
				setCenterOf2Points(event);
				break;
			case MotionEvent.ACTION_POINTER_UP:
				startRecLongClick = false;
				downCount--;
				distanceOf2Point = MathUtil.calculateDistanceOf2Point(downCount, event);
				setCenterOf2Points(event);
				refreshImgLayoutParams(event);
				//不重新获取一些点信息会由2-1跳1，导致bug突然冒出
				isReGetPointsInfoBeforeMove = true;
				break;
			case MotionEvent.ACTION_MOVE:
				handleTouchMove(event);
				try {
					// Drift past the limit while one finger is down cancels the pending long
					// press.
					if (downCount == 1 && longClickTimer != null) {
						float movedDistance = (float) Math.sqrt(Math.pow(event.getRawX() - startRecLongClickX, 2) + 
									Math.pow(event.getRawY() - startRecLongClickY, 2));
						if(movedDistance>longClickMoveLimit){
							longClickTimer.cancel();
							longClickTimer = null;
						}
					}
				} catch (Exception e) {
				}
				break;
			}
			return false;
		}

		/**
		 * Copies the down event with MotionEvent.obtain before it is handed to another thread. run
		 * then checks, on the Timer thread, that one finger is still down and no lift or second
		 * finger cleared startRecLongClick, and posts to myHandler.
		 */
		private class LongClickTimeTask extends TimerTask {
			private MotionEvent event;

			LongClickTimeTask(MotionEvent event) {
				this.event = MotionEvent.obtain(event);
			}

			@Override
			public void run() {
				try{
					// 判断该事件发生时是否有手指按下
					float movedDistance = (float) Math.sqrt(Math.pow(event.getRawX() - startRecLongClickX, 2)+ Math.pow(event.getRawY() - startRecLongClickY, 2));
					//移动距离小于阈值才处理
					if (downCount == 1
							&& startRecLongClick&&movedDistance<longClickMoveLimit) {
						myHandler.sendEmptyMessage(MSG_HANDLE_LONG_CLICK);
					}
				}catch (Exception e) {
				}
			}
		}
	}
}
