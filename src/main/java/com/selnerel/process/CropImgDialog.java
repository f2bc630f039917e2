/*
 * Shows a full-screen dialog where the user crops, flips, rotates and previews a bitmap, then
 * passes the cropped result to an ImgProcessBtnListener. showDialog copies or enlarges the input
 * so that it is at least screen-wide and its short side is at least minCropLen, and it records the
 * enlargement in magnifyRate. It also sizes the title bar, buttons and margins as fractions of
 * screenWidth. The click listener works on the shared cropBmp and magnifyRate fields. Rotation may
 * enlarge the image further and multiplies magnifyRate to match, while confirm and preview shrink
 * the crop by 1/magnifyRate and reject crops whose long side exceeds maxLongShortRate times the
 * short side. Every dismissal sets the activity's light status bar again and notifies the dismiss
 * listener.
 */
package com.selnerel.process;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.community.dialog.AboutAppDialog;
import com.community.dialog.ZoomImgDialog;
import com.edmodo.cropper.CropImageView;
import com.my.other.MyBitmapUtil;
import com.my.other.MyToastUtil;
import com.my.other.PressedButtonUtil;
import com.my.other.VibratorUtil;
import com.melvitro.memory.CommunityActivity;
import com.melvitro.memory.MyApplication;
import com.melvitro.memory.R;

public class CropImgDialog {
    private CommunityActivity mActivity;
    private Dialog mDialog;
	private int screenHeight;
    private int screenWidth;
    private int titleMarginTop;
    private int titleH;
    /**
     * Amount added to the bottom bar height and to the button margin when the dialog draws behind
     * the system bars on Lollipop and later.
     */
    private int navigationBarH;
    @SuppressWarnings("unused")
	private String myPhone;
    private CropImageView imageView;
    /**
     * Bitmap shown in the crop view. Each flip or rotate replaces it, and magnifyRate records its
     * scale relative to the input bitmap.
     */
    private Bitmap cropBmp;
    
    /**
     * Shortest image side the dialog allows, in pixels. It is also handed to the crop view through
     * setMinlen.
     */
    private int minCropLen;
    /**
     * Product of every enlargement applied to cropBmp, which confirm and preview divide out. It
     * starts at 1 and is only ever multiplied by factors above 1 here.
     */
    private float magnifyRate = 1.0f;//图片放大倍率
    
    private AboutAppDialog.MySubViewDialogDismissListener mDismissListener = null;
    private ImgProcessBtnListener mImgProcessBtnListener = null;
    
    /**
     * Screen metrics are copied once from the activity, so later changes to the activity's fields
     * do not reach this dialog.
     */
    public CropImgDialog(CommunityActivity activity) {
    	this.mActivity = activity;
        this.screenWidth = mActivity.screenWidth;
        this.screenHeight = mActivity.screenHeight;
        this.titleMarginTop = mActivity.titleMarginTop;
        this.titleH = mActivity.titleH;
        this.navigationBarH = mActivity.navigationBarH;
        this.myPhone = mActivity.mUserPhone;
        
        // 40% of the screen width, for example 432 px on a 1080 px screen.
        minCropLen = (int) (screenWidth * 0.4);
    }
    
    /**
     * bottomH sets the bottom bar height. The whole body is skipped while
     * MyApplication.isShowingDialog is set, and any exception is swallowed, so a failure shows
     * nothing and raises nothing.
     */
    @TargetApi(Build.VERSION_CODES.M)
	@SuppressWarnings("deprecation")
	public void showDialog(Bitmap bitmap, int bottomH) {
        try {
            // The flag is set before any other work, so a second call made meanwhile returns at
            // once.
            if (!MyApplication.isShowingDialog) {
                MyApplication.isShowingDialog = true;
                try {
                    // On Marshmallow and later, only the light-status-bar bit of the activity's
                    // decor is cleared and the other visibility bits are kept. MyDismissListener
                    // sets it again later.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        Window window = mActivity.getWindow();
                        int flag = window.getDecorView().getSystemUiVisibility();
                        flag &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                        window.getDecorView().setSystemUiVisibility(flag);
                    }
                } catch (Exception e) {
                }
                
                MyClickListener listener = new MyClickListener();
                View mView = LayoutInflater.from(mActivity).inflate(R.layout.subview_img_process_crop, null, true);
             
                
                int bmpW = bitmap.getWidth();
                int bmpH = bitmap.getHeight();
                int shortL = Math.min(bmpW, bmpH);
                // The input is used unscaled only when its width reaches the screen width and its
                // short side reaches minCropLen. Failing either check leads to enlargement.
                if (bmpW >= screenWidth && shortL >= minCropLen) {
                	//图片宽度大于等于屏幕宽度 且短边大于最小裁剪边长
                	cropBmp = bitmap.copy(bitmap.getConfig(), true);
                }
                else {
                    //需将图片放大
                	float rate1 = (float) screenWidth / bmpW;
                	// The larger ratio wins, so both limits hold. With screenWidth 1080
                	// (minCropLen 432), an 800x600 image gives rate1 1.35 and rate2 0.72, so it is
                	// scaled by 1.35 to 1080x810. A 1200x300 image gives rate1 0.9 and rate2 1.44,
                	// so it becomes 1728x432. On this path at least one ratio is above 1.
                	float rate2 = (float) minCropLen / shortL;
                	magnifyRate = Math.max(rate1, rate2);
                	//设置图片放大参数
                	Matrix matrix = new Matrix();
                    matrix.setScale(magnifyRate, magnifyRate);
                    // The last argument turns on bilinear filtering, which smooths the enlarged
                    // pixels.
                    cropBmp = Bitmap.createBitmap(bitmap, 0, 0, bmpW, bmpH, matrix, true);
                }
                
                imageView = (CropImageView) mView.findViewById(R.id.subview_crop_imgvw);
                imageView.setScreenWidth(screenWidth);
                imageView.setFixedAspectRatio(false);
                imageView.setGuidelines(2);
                imageView.setMinlen(minCropLen);
                imageView.setCropRectRate(1.0f);
                imageView.setImageBitmap(cropBmp);

                //imgvw
                int imageViewMW = (int) (screenWidth * 0.05f);
                ViewGroup.MarginLayoutParams imageViewParams = (ViewGroup.MarginLayoutParams) imageView.getLayoutParams();
                imageViewParams.setMargins(imageViewMW, 0, imageViewMW, 0);
                imageView.setLayoutParams(imageViewParams);
                
                //title bar
                int titleH = (int) (screenWidth * 0.16f);
                RelativeLayout titleLyt = (RelativeLayout) mView.findViewById(R.id.subview_crop_title_bar_lyt);
                MarginLayoutParams titleLytParams = (MarginLayoutParams) titleLyt.getLayoutParams();
                titleLytParams.height = titleH;
                titleLytParams.bottomMargin = (int) (screenWidth * 0.028f);
                titleLyt.setLayoutParams(titleLytParams);
                //close
                int closeBtnPL = (int) (screenWidth * 0.042f);
                int closeBtnPR = (int) (screenWidth * 0.065f);
                ImageButton closeBtn = (ImageButton) titleLyt.findViewById(R.id.subview_crop_title_close);
                MarginLayoutParams closeBtnParams = (MarginLayoutParams) closeBtn.getLayoutParams();
                closeBtnParams.width = titleH;
                closeBtn.setLayoutParams(closeBtnParams);
                Drawable drawable = PressedButtonUtil.pressedButtonDrawableC(R.drawable.img_process_close_light, mActivity);
                closeBtn.setImageDrawable(drawable);
                closeBtn.setPadding(closeBtnPL, 0, closeBtnPR, 0);
                closeBtn.setOnClickListener(listener);
                closeBtn.setAlpha(0.88f);
                //confirm
                int confirmBtnPL = (int) (screenWidth * 0.065f);
                int confirmBtnPR = (int) (screenWidth * 0.037f);
                ImageButton confirmBtn = (ImageButton) titleLyt.findViewById(R.id.subview_crop_title_confirm);
                MarginLayoutParams confirmBtnParams = (MarginLayoutParams) confirmBtn.getLayoutParams();
                confirmBtnParams.width = titleH;
                confirmBtn.setLayoutParams(confirmBtnParams);
                drawable = PressedButtonUtil.pressedButtonDrawableC(R.drawable.img_process_confirm_light, mActivity);
                confirmBtn.setImageDrawable(drawable);
                confirmBtn.setPadding(confirmBtnPL, 0, confirmBtnPR, 0);
                confirmBtn.setOnClickListener(listener);
                confirmBtn.setAlpha(0.9f);
                
                //bottom lyt
                RelativeLayout bottomLyt = (RelativeLayout) mView.findViewById(R.id.subview_crop_bottom_lyt);
                MarginLayoutParams bottomLytParams = (MarginLayoutParams) bottomLyt.getLayoutParams();
                // bottomH comes from the caller. On Lollipop and later it is raised by
                // navigationBarH further down.
                bottomLytParams.height = bottomH;
                bottomLyt.setLayoutParams(bottomLytParams);
                
                // The flip and rotate buttons are squares 10% of the screen width with 2% padding,
                // for example 108 px and 21 px on a 1080 px screen.
                int btnL = (int) (screenWidth * 0.1f);
                int btnMW = (int) (screenWidth * 0.03f);
                int btnP = (int) (screenWidth * 0.02f);
                int btnsContainerMB = (int) (screenWidth * 0.07f);
                LinearLayout btnsContainer = (LinearLayout) bottomLyt.findViewById(R.id.subview_crop_btns_container);
                MarginLayoutParams btnsContainerParams = (MarginLayoutParams) btnsContainer.getLayoutParams();
                btnsContainerParams.setMargins(0, 0, 0, btnsContainerMB);
                btnsContainer.setLayoutParams(btnsContainerParams);
                //btns
                ImageButton btn1 = (ImageButton) btnsContainer.findViewById(R.id.subview_crop_btn1);
                ImageButton btn2 = (ImageButton) btnsContainer.findViewById(R.id.subview_crop_btn2);
                //btn1
                MarginLayoutParams btnParams = (MarginLayoutParams) btn1.getLayoutParams();
                btnParams.width = btnL;
                btnParams.height = btnL;
                btnParams.setMargins(btnMW, 0, btnMW, 0);
                btn1.setLayoutParams(btnParams);
                btn1.setPadding(btnP, btnP, btnP, btnP);
                drawable = PressedButtonUtil.pressedButtonDrawableC(R.drawable.img_process_flip_light, mActivity);
                btn1.setImageDrawable(drawable);
                btn1.setOnClickListener(listener);
                btn1.setAlpha(0.7f);
                //btn2
                btnParams = (MarginLayoutParams) btn2.getLayoutParams();
                btnParams.width = btnL;
                btnParams.height = btnL;
                btnParams.setMargins(btnMW, 0, btnMW, 0);
                btn2.setLayoutParams(btnParams);
                btn2.setPadding(btnP, btnP, btnP, btnP);
                drawable = PressedButtonUtil.pressedButtonDrawableC(R.drawable.img_process_rotate_light, mActivity);
                btn2.setImageDrawable(drawable);
                btn2.setOnClickListener(listener);
                btn2.setAlpha(0.7f);
                
                //preview
                int preViewPW = (int) (screenWidth * 0.035f);
                int preViewPH = (int) (screenWidth * 0.025f);
                TextView preView = (TextView) btnsContainer.findViewById(R.id.subview_crop_preview);
                preView.setPadding(preViewPW, preViewPH, preViewPW, preViewPH);
                MarginLayoutParams preViewParams = (MarginLayoutParams) preView.getLayoutParams();
                preViewParams.setMargins((int)(screenWidth * 0.05f), 0, btnMW, 0);
                preView.setLayoutParams(preViewParams);
                // The text is 3.2% of the screen width in pixels.
                preView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.032f * screenWidth);
                preView.setOnClickListener(listener);
                
                // Touching outside the dialog cancels it, which also dismisses it and so reaches
                // MyDismissListener.
                mDialog = new Dialog(mActivity, R.style.subview_dialog);
                mDialog.setContentView(mView);
                mDialog.setCanceledOnTouchOutside(true);
                mDialog.setCancelable(true);
                mDialog.setOnDismissListener(new MyDismissListener());
                mDialog.setOnKeyListener(new MyDialogKeyListener());
        		
                mDialog.show();
        		
        		Window w = mDialog.getWindow();
                WindowManager.LayoutParams lp = w.getAttributes();
                lp.width = screenWidth;//设置dialog宽为屏幕宽
                lp.height = LayoutParams.MATCH_PARENT;//设置dialog高
                w.setAttributes(lp);//设置生效
                try {
                    // On Lollipop and later, the dialog's content is laid out full screen under a
                    // transparent status bar and a translucent navigation bar, and the
                    // light-status-bar flag is requested.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                        w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                        //status bar
                        int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                        w.getDecorView().setSystemUiVisibility(flags);
                        //navigation bar
                        w.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                        w.setStatusBarColor(Color.TRANSPARENT);
                        
                        // Because the content now extends under both bars, the title is pushed
                        // down by titleMarginTop, and the bottom bar and button margin grow by
                        // navigationBarH. For example, bottomH 200 with a 126 px navigation bar
                        // gives a 326 px bottom bar.
                        titleLytParams.topMargin = titleMarginTop;
                		titleLyt.setLayoutParams(titleLytParams);
                		bottomLytParams.height = navigationBarH + bottomH;
        				bottomLyt.setLayoutParams(bottomLytParams);
        				btnsContainerParams.setMargins(0, 0, 0, navigationBarH + btnsContainerMB);
                        btnsContainer.setLayoutParams(btnsContainerParams);
                    }
                } catch (Exception e) {
                }
                w.setWindowAnimations(R.style.dialogWindowAnim15);

                // The MyApplication task is scheduled on the shared timer 333 ms after the dialog
                // is shown. This method itself never clears isShowingDialog.
                MyApplication.SHOW_DIALOG_FLAG_TIMER.schedule(new MyApplication.SetShowDialogFlagTimeTask(), 333);
            }
        }
        catch(Exception e) {
        }
    }
    
    /**
     * Dispatches clicks by view id. Each case reads or replaces the cropBmp, magnifyRate and
     * mDialog fields that showDialog set up.
     */
    private class MyClickListener implements View.OnClickListener {
        public void onClick(View v) {
            switch (v.getId()) {
            // Setting mDialog to null after dismissing makes the back key handler and later close
            // taps skip the dismiss call.
            case R.id.subview_crop_title_close: { 
            	new VibratorUtil(mActivity).startVibrator();
                if (mDialog != null) {
                	mDialog.dismiss();
                	mDialog = null;
                }
                break;
            }
            case R.id.subview_crop_title_confirm: { 
            	// Without a listener, confirm does nothing: no crop is taken and the dialog stays
            	// open.
            	if (mImgProcessBtnListener != null) {
                    Bitmap croppedBmp = imageView.getCroppedImage(); 
                    int w = croppedBmp.getWidth();
                    int h = croppedBmp.getHeight();
                    int longL = Math.max(w, h);
                    int shortL = Math.min(w, h);
                        // Rejects elongated crops. With the default rate of 2.5, 1000x400 passes
                        // (1000 <= 1000), but 1000x399 fails, and then only a toast appears while
                        // the dialog stays open.
                        if (longL <= shortL * maxLongShortRate) {
                        	// The dialog is dismissed before the listener receives the bitmap.
                        	if (mDialog != null) {
                            	mDialog.dismiss();
                            	mDialog = null;
                            }
                        	new VibratorUtil(mActivity).startVibrator();
                        	// Undoes all enlargement, so the result is at the input bitmap's
                        	// scale. With magnifyRate 1.35, a 1080x810 crop becomes 800x600.
                        	if (magnifyRate > 1.0f) {
                        		//进行缩小
                        	    Matrix matrix = new Matrix();
                        	    float shrinkRate = 1.0f / magnifyRate;
                        	    matrix.setScale(shrinkRate, shrinkRate);
                        	    croppedBmp = Bitmap.createBitmap(croppedBmp, 0, 0, croppedBmp.getWidth(), croppedBmp.getHeight(), matrix, true);
                        	}
                        	mImgProcessBtnListener.confirm(croppedBmp);
                        }
                        else {
                        	MyToastUtil.showToast(mActivity, "长宽比例过大", screenWidth);
                        }
            	}
                break;
            }
            case R.id.subview_crop_btn1: {//翻转
            	new VibratorUtil(mActivity).startVibrator();
            	// magnifyRate is not touched here.
            	cropBmp = MyBitmapUtil.flip1(cropBmp);
            	imageView.setImageBitmap(cropBmp);
                break;
            }
            case R.id.subview_crop_btn2: {//旋转
            	new VibratorUtil(mActivity).startVibrator();
            	cropBmp = MyBitmapUtil.adjustPhotoRotation(cropBmp, -90);
            	
            	// After rotating, the image is enlarged again whenever its width is below the
            	// screen width. Otherwise magnifyRate stays the same.
            	if (cropBmp.getWidth() < screenWidth) {
            		int minLen1 = screenWidth;
            		//图片放大参数
            		float rate = (float)minLen1 / cropBmp.getWidth();
            		magnifyRate *= rate;
                	Matrix matrix = new Matrix();
                    matrix.setScale(rate, rate);
                    cropBmp = Bitmap.createBitmap(cropBmp, 0, 0, cropBmp.getWidth(), cropBmp.getHeight(), matrix, true);
            	}
            	imageView.setImageBitmap(cropBmp);
                
                break;
            }
            case R.id.subview_crop_preview: {//预览效果
            	new VibratorUtil(mActivity).startVibrator();
            	// Applies the same ratio check and shrink as confirm, but this dialog stays open
            	// and no listener is needed.
            	Bitmap croppedBmp = imageView.getCroppedImage(); 
            	int w = croppedBmp.getWidth();
                int h = croppedBmp.getHeight();
                int longL = Math.max(w, h);
                int shortL = Math.min(w, h);
                    if (longL <= shortL * maxLongShortRate) {
                    	if (magnifyRate > 1.0f) {
                    		//进行缩小
                    	    Matrix matrix = new Matrix();
                    	    float shrinkRate = 1.0f / magnifyRate;
                    	    matrix.setScale(shrinkRate, shrinkRate);
                    	    croppedBmp = Bitmap.createBitmap(croppedBmp, 0, 0, croppedBmp.getWidth(), croppedBmp.getHeight(), matrix, true);
                    	}
            			// Passes 15% of the screen width twice (162 px on a 1080 px screen), and
            			// showDialog then gets screenHeight minus twice that value, for example
            			// 2340 - 324 = 2016.
            			ZoomImgDialog mZoomSingleImgDialog = new ZoomImgDialog(
                            	mActivity, (int) (screenWidth * 0.15f), (int) (screenWidth * 0.15f), screenWidth, navigationBarH);
                        mZoomSingleImgDialog.setChangeStatusBar(false);
                        mZoomSingleImgDialog.setViewBgColor(0xff111111);
                        mZoomSingleImgDialog.showDialog(croppedBmp, screenHeight - (int) (screenWidth * 0.15f) * 2);
            		}
                    else {
                    	MyToastUtil.showToast(mActivity, "长宽比例过大", screenWidth);
                    }
            	break;
            }
            default: {
                break;
            }
            }
        }
    }
    
    //监听Dialog disMiss
    private class MyDismissListener implements DialogInterface.OnDismissListener {
    	@TargetApi(Build.VERSION_CODES.M)
		@Override
    	public void onDismiss(DialogInterface dialog) {
    		try {
    			// Sets the activity decor's visibility to exactly the light-status-bar flag, which
    			// replaces any other visibility flags and sets again the bit that showDialog
    			// cleared.
    			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
    				Window window = mActivity.getWindow();
    				//设置状态栏字体黑色
    				window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    			}
    		} catch (Exception e) {
    		}
    		// Runs for every dismissal: close, confirm, back key or outside touch.
    		if (mDismissListener != null) {
    			mDismissListener.onDismiss();
    		}
    	}
    }
    
    //监听手机返回建
    private class MyDialogKeyListener implements DialogInterface.OnKeyListener {
    	/**
    	 * Only the back key's release is consumed; it dismisses the dialog and returns true. The
    	 * back key's press and every other key return false and go on to the dialog's default
    	 * handling.
    	 */
    	@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
    		try {
				 if (keyCode == KeyEvent.KEYCODE_BACK){
			     		if (event.getAction() == KeyEvent.ACTION_UP)  {
			     			if (mDialog != null) {
			                    mDialog.dismiss();
			                    mDialog = null;
			                }
			     			
			     			return true;
			     		}
			     	}
			} catch (Exception e) {
			}
    		return false;
		}
    }
    
    /**
     * Both listeners are read only when their events fire, so they can be set before or after
     * showDialog.
     */
    public void setDismissListener(AboutAppDialog.MySubViewDialogDismissListener listener) {
        this.mDismissListener = listener;
    }
    public void setImgProcessBtnListener(ImgProcessBtnListener listener) {
        this.mImgProcessBtnListener = listener;
    }
    
    /**
     * Largest allowed ratio of a crop's long side to its short side. Confirm and preview read it
     * at click time.
     */
    private float maxLongShortRate = 2.5f;
    public void setMaxLongShortRate(float maxLongShortRate) {
    	this.maxLongShortRate = maxLongShortRate;
    }
    
}
