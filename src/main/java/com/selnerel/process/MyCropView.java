/*
 * Builds an image-cropping panel: a CropImageView showing a working copy of the bitmap, a title
 * bar with close and confirm buttons, and a bottom row with two image buttons and a preview label,
 * all sized as fractions of the screen width. getMyView prepares the working bitmap, enlarging it
 * when it is narrower than the screen or its short side is below minCropLen, and records that
 * factor in magnifyRate. The shared click listener replaces the working bitmap on flip or rotate,
 * and the confirm and preview actions scale the crop back down by magnifyRate before passing it to
 * the ImgProcessBtnListener or a ZoomImgDialog. setFullMode must be called before getMyView for
 * its offsets to apply.
 */
package com.selnerel.process;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.community.dialog.ZoomImgDialog;
import com.edmodo.cropper.CropImageView;
import com.my.other.MyBitmapUtil;
import com.my.other.MyToastUtil;
import com.my.other.PressedButtonUtil;
import com.my.other.VibratorUtil;
import com.melvitro.memory.R;

public class MyCropView
{
	/**
	 * Activity used for inflating, drawables, toasts, vibration and the preview dialog.
	 */
	private Activity mContext = null;
	/**
	 * Read once in the constructor; nearly every size in the panel is a fraction of this width.
	 */
	private int screenWidth = 0;
	
	private CropImageView imageView = null;
	/**
	 * Working bitmap shown in the crop view; it is a copy or a scaled copy of the caller's bitmap,
	 * and flip and rotate replace it.
	 */
	private Bitmap cropBmp = null;
	
	/**
	 * Set only by setFullMode and read once near the end of getMyView, so calling setFullMode
	 * afterwards has no effect on an already built view.
	 */
	private boolean fullMode = false;
	private int navigationBarH = 0;
	private int titleMarginTop = 0;
	
	/**
	 * Total factor by which the working bitmap is enlarged relative to the source: 1.0 when copied
	 * unscaled, set in getMyView otherwise, and multiplied by each widening rotation; confirm and
	 * preview divide by it.
	 */
	private float magnifyRate = 1.0f;
	private int screenHeight = 0;
	/**
	 * Smallest crop edge, 30% of the screen width, e.g. 324 px on a 1080 px screen; passed to the
	 * crop view and also used to decide whether to enlarge.
	 */
	private int minCropLen = 0;
	public static final int MIN_LENGTH = 350;
	
	private ImgProcessBtnListener mImgProcessBtnListener = null;
	
	public MyCropView(Activity mContext)
	{
		this.mContext = mContext;
		
		DisplayMetrics dm = new DisplayMetrics();
		dm = this.mContext.getResources().getDisplayMetrics();
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		
		minCropLen = (int)(screenWidth * 0.3);
	}

	/**
	 * Only stores the values; getMyView applies them when it builds the view.
	 */
	public void setFullMode(int navigationBarH, int titleMarginTop)
	{
		this.navigationBarH = navigationBarH;
		this.titleMarginTop = titleMarginTop;
		fullMode = true;
	}
	
	/**
	 * bottomH is the bottom bar height in pixels before any navigation bar space is added. Any
	 * exception, such as a null bitmap, is shown as a toast and the view is returned as far as it
	 * was set up.
	 */
	public View getMyView(Bitmap bitmap, int bottomH)
	{
		View mView = LayoutInflater.from(mContext).inflate(R.layout.subview_img_process_crop, null, true);
		try
		{
			int bmpW = bitmap.getWidth();
			int bmpH = bitmap.getHeight();
			int shortL = Math.min(bmpW, bmpH);
			// The source is used at its own size only when it already fills the screen width and
			// its short side reaches minCropLen; the mutable copy keeps later flips and rotations
			// off the caller's bitmap.
			if(bmpW >= screenWidth && shortL >= minCropLen)
			{
				cropBmp = bitmap.copy(bitmap.getConfig(), true);
			}
			else
			{		
				// Taking the larger of the two rates meets both limits at once, and in this branch
				// at least one rate exceeds 1. Example on a 1080 px screen: an 800x600 bitmap
				// gives rate1 1.35 and rate2 0.54, so magnifyRate is 1.35 and the working bitmap
				// becomes 1080x810.
				float rate1 = (float)screenWidth / (float)bmpW;//放大倍率，大于1时放大，小于1时缩小
				float rate2 = (float)minCropLen / (float)shortL;
				magnifyRate = Math.max(rate1, rate2);
				
				Matrix matrix = new Matrix();
				matrix.setScale(magnifyRate, magnifyRate);//设置缩放Matrix
				cropBmp = Bitmap.createBitmap(bitmap, 0, 0, bmpW, bmpH, matrix, true);
			}
			
			imageView = (CropImageView)mView.findViewById(R.id.subview_crop_imgvw);
			imageView.setScreenWidth(screenWidth);
			imageView.setFixedAspectRatio(false);
			imageView.setGuidelines(2);
			imageView.setMinlen(minCropLen);
			imageView.setCropRectRate(1.0f);
			imageView.setImageBitmap(cropBmp);
			
			// The crop view gets side margins of 5% of the screen width.
			float imgVwMR = 0.05f;
			int imageViewMW = (int)(screenWidth * imgVwMR);
			ViewGroup.MarginLayoutParams imageViewParams = (ViewGroup.MarginLayoutParams) imageView.getLayoutParams();
			imageViewParams.setMargins(imageViewMW, 0, imageViewMW, 0);
			imageView.setLayoutParams(imageViewParams);
		    
			
			// Title bar height is 16% of the width (172 px at 1080) and is reused as the width of
			// the close and confirm buttons.
			float titleH_rate = 0.16f;
			int titleH = (int)(screenWidth * titleH_rate);
			RelativeLayout titleLyt = (RelativeLayout)mView.findViewById(R.id.subview_crop_title_bar_lyt);
			ViewGroup.MarginLayoutParams titleLytParams = (ViewGroup.MarginLayoutParams) titleLyt.getLayoutParams();
			titleLytParams.height = titleH;
			titleLytParams.bottomMargin = (int)(screenWidth * 0.028f);
			titleLyt.setLayoutParams(titleLytParams);
			
			// One listener serves all five clickable views and dispatches on the view id.
			MyClickListener listener = new MyClickListener();
			
			float closeBtnPL_rate = 0.042f;
			float closeBtnPR_rate = 0.065f;
			int closeBtnPL = (int)(screenWidth * closeBtnPL_rate);
			int closeBtnPR = (int)(screenWidth * closeBtnPR_rate);
			
			ImageButton closeBtn = (ImageButton)titleLyt.findViewById(R.id.subview_crop_title_close);
			ViewGroup.MarginLayoutParams closeBtnParams = (ViewGroup.MarginLayoutParams) closeBtn.getLayoutParams();
			closeBtnParams.width = titleH;
			closeBtn.setLayoutParams(closeBtnParams);
			closeBtn.setImageDrawable(PressedButtonUtil.pressedButtonDrawableC(R.drawable.img_process_close_light, mContext));
			closeBtn.setPadding(closeBtnPL, 0, closeBtnPR, 0);
			closeBtn.setOnClickListener(listener);
			closeBtn.setAlpha(0.88f);
			
			
			float confirmBtnPL_rate = 0.065f;
			float confirmBtnPR_rate = 0.037f;
			int confirmBtnPL = (int)(screenWidth * confirmBtnPL_rate);
			int confirmBtnPR = (int)(screenWidth * confirmBtnPR_rate);
			
			ImageButton confirmBtn = (ImageButton)titleLyt.findViewById(R.id.subview_crop_title_confirm);
			ViewGroup.MarginLayoutParams confirmBtnParams = (ViewGroup.MarginLayoutParams) confirmBtn.getLayoutParams();
			confirmBtnParams.width = titleH;
			confirmBtn.setLayoutParams(confirmBtnParams);
			confirmBtn.setImageDrawable(PressedButtonUtil.pressedButtonDrawableC(R.drawable.img_process_confirm_light, mContext));
			confirmBtn.setPadding(confirmBtnPL, 0, confirmBtnPR, 0);
			confirmBtn.setOnClickListener(listener);
			confirmBtn.setAlpha(0.9f);
			
		    
		    // The bottom bar height comes from the caller rather than from the screen width.
		    RelativeLayout bottomLyt = (RelativeLayout)mView.findViewById(R.id.subview_crop_bottom_lyt);
			ViewGroup.MarginLayoutParams bottomLytParams = (ViewGroup.MarginLayoutParams)bottomLyt.getLayoutParams();
			bottomLytParams.height = bottomH;
			bottomLyt.setLayoutParams(bottomLytParams);
			
			
			float btnsContainerMB_rate = 0.07f;//下外边距
			int btnsContainerMB = (int)(screenWidth * btnsContainerMB_rate);
			
			float btn1L_rate = 0.10f;
			float btn1MW_rate = 0.03f;
			float btn1P_rate = 0.02f;
			// Both bottom buttons are squares 10% of the width wide, with 3% side margins and 2%
			// padding.
			int btnL = (int)(screenWidth * btn1L_rate);
			int btn1MW = (int)(screenWidth * btn1MW_rate);
			int btnP = (int)(screenWidth * btn1P_rate);
			LinearLayout btnsContainer = (LinearLayout)bottomLyt.findViewById(R.id.subview_crop_btns_container);
			ViewGroup.MarginLayoutParams btnsContainerParams = (ViewGroup.MarginLayoutParams) btnsContainer.getLayoutParams();
			btnsContainerParams.setMargins(0, 0, 0, btnsContainerMB);
			btnsContainer.setLayoutParams(btnsContainerParams);
			
			
			// ----------------------左边的按钮---------------------- //
			ImageButton btn1 = (ImageButton)btnsContainer.findViewById(R.id.subview_crop_btn1);
			ImageButton btn2 = (ImageButton)btnsContainer.findViewById(R.id.subview_crop_btn2);
			ViewGroup.MarginLayoutParams btn1Params = (ViewGroup.MarginLayoutParams) btn1.getLayoutParams();
			btn1Params.width = btnL;
			btn1Params.height = btnL;
			btn1Params.setMargins(btn1MW, 0, btn1MW, 0);
			btn1.setLayoutParams(btn1Params);
			btn1.setPadding(btnP, btnP, btnP, btnP);
			btn1.setImageDrawable(PressedButtonUtil.pressedButtonDrawableC(R.drawable.img_process_flip_light, mContext));
			btn1.setOnClickListener(listener);
			btn1.setAlpha(0.7f);

			// ----------------------中间的按钮---------------------- //
			ViewGroup.MarginLayoutParams btn2Params = (ViewGroup.MarginLayoutParams) btn2.getLayoutParams();
			btn2Params.width = btnL;
			btn2Params.height = btnL;
			btn2Params.setMargins(btn1MW, 0, btn1MW, 0);
			btn2.setLayoutParams(btn2Params);
			btn2.setPadding(btnP, btnP, btnP, btnP);
			btn2.setImageDrawable(PressedButtonUtil.pressedButtonDrawableC(R.drawable.img_process_rotate_light, mContext));
			btn2.setOnClickListener(listener);
			btn2.setAlpha(0.7f);
			
			float preViewPW_rate = 0.035f;
			float preViewPH_rate = 0.025f;
			int preViewPW = (int)(screenWidth * preViewPW_rate);
			int preViewPH = (int)(screenWidth * preViewPH_rate);
			
			TextView preView = (TextView)btnsContainer.findViewById(R.id.subview_crop_preview);
			preView.setPadding(preViewPW, preViewPH, preViewPW, preViewPH);
			ViewGroup.MarginLayoutParams preViewParams = (ViewGroup.MarginLayoutParams) preView.getLayoutParams();
			preViewParams.setMargins((int)(screenWidth * 0.05f), 0, btn1MW, 0);
			preView.setLayoutParams(preViewParams);
			// Text size is given in raw pixels so that it scales with screen width like the rest
			// of the panel.
			preView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.032f*screenWidth);
			preView.setOnClickListener(listener);
			
			// The same params objects are set again with the title top offset and the navigation
			// bar height added; e.g. bottomH 200 and navigationBarH 126 give a 326 px bottom bar,
			// with the button row raised 126 px above its usual 7% margin.
			if(this.fullMode == true)
			{
				titleLytParams.height = titleH;
				titleLytParams.bottomMargin = (int)(screenWidth * 0.028f);
				titleLytParams.topMargin = titleMarginTop;
				titleLyt.setLayoutParams(titleLytParams);
				
				bottomLytParams.height = navigationBarH + bottomH;
				bottomLyt.setLayoutParams(bottomLytParams);
				btnsContainerParams.setMargins(0, 0, 0, (navigationBarH + btnsContainerMB));
				btnsContainer.setLayoutParams(btnsContainerParams);
			}
		}
		catch(Exception e)
		{
			MyToastUtil.showToast(mContext, e.getMessage(), screenWidth);
		}
		
		return mView;
	}
	
	
	/*----------------------------------------接口-------------------------------------*/
	public void setImgProcessBtnListener(ImgProcessBtnListener listener)
	{
		this.mImgProcessBtnListener = listener;
	}
	

	/*------------------------------------监听器------------------------------------------*/
	private class MyClickListener implements View.OnClickListener
	{
		@Override
		public void onClick(View view)
		{
			// Close and confirm vibrate only when a listener is set; the other three buttons
			// always vibrate.
			switch(view.getId())
			{
				case R.id.subview_crop_title_close:
				{
					if(mImgProcessBtnListener != null)
					{
						VibratorUtil mVibratorUtil = new VibratorUtil(mContext);
						mVibratorUtil.startVibrator();
						mImgProcessBtnListener.close();
					}
				}
				break;
				case R.id.subview_crop_title_confirm:
				{
					if(mImgProcessBtnListener != null)
					{
						VibratorUtil mVibratorUtil = new VibratorUtil(mContext);
						mVibratorUtil.startVibrator();
						// The crop is taken from the working bitmap, so its size is in enlarged
						// pixels.
						Bitmap croppedBmp = imageView.getCroppedImage();
						// Undo the enlargements from getMyView and rotation so the result is back at
						// source resolution. Example: a 540 px crop taken at magnifyRate 1.35 becomes
						// 400 px.
						if(magnifyRate > 1.0f)
						{
							float shrinkRate = 1.0f / magnifyRate;
							Matrix matrix = new Matrix();
							matrix.setScale(shrinkRate, shrinkRate);
							croppedBmp = Bitmap.createBitmap(croppedBmp, 0, 0, croppedBmp.getWidth(), croppedBmp.getHeight(), matrix, true);						
						}
						// The working bitmap is left as it is, so the user can crop again after
						// confirming.
						mImgProcessBtnListener.confirm(croppedBmp);
					}
				}
				break;
				case R.id.subview_crop_btn1:
				{
					VibratorUtil mVibratorUtil = new VibratorUtil(mContext);
					mVibratorUtil.startVibrator();
					// magnifyRate is not changed by a flip.
					cropBmp = MyBitmapUtil.flip1(cropBmp);
					imageView.setImageBitmap(cropBmp);
				}
				break;
				case R.id.subview_crop_btn2:
				{
					VibratorUtil mVibratorUtil = new VibratorUtil(mContext);
					mVibratorUtil.startVibrator();
					// Example: a 1080x810 working bitmap at rate 1.35 turns into 810x1080, so
					// rate1 is about 1.333, magnifyRate becomes 1.8 and the bitmap 1080x1440. A
					// result at least as wide as the screen is kept as it is, with magnifyRate
					// unchanged.
					cropBmp = MyBitmapUtil.adjustPhotoRotation(cropBmp, -90);
					// Rotating can leave the bitmap narrower than the screen, so it is scaled up
					// again until its width fills the screen. magnifyRate grows by the same factor.
					if(cropBmp.getWidth() < screenWidth)
					{
						float rate1 = (float)screenWidth / (float)cropBmp.getWidth();
						magnifyRate *= rate1;
						Matrix matrix = new Matrix();
						matrix.setScale(rate1, rate1);
						cropBmp = Bitmap.createBitmap(cropBmp, 0, 0, cropBmp.getWidth(), cropBmp.getHeight(), matrix, true);
					}
					imageView.setImageBitmap(cropBmp);
				}
				break;
				case R.id.subview_crop_preview:
				{
					VibratorUtil mVibratorUtil = new VibratorUtil(mContext);
					mVibratorUtil.startVibrator();
					
					// Same down-scaling as confirm, so the preview shows what confirm would
					// deliver.
					Bitmap croppedBmp = imageView.getCroppedImage();
					if(magnifyRate > 1.0f)
					{
						float shrinkRate = 1.0f / magnifyRate;
						Matrix matrix = new Matrix();
						matrix.setScale(shrinkRate, shrinkRate);
						croppedBmp = Bitmap.createBitmap(croppedBmp, 0, 0, croppedBmp.getWidth(), croppedBmp.getHeight(), matrix, true);						
					}
					
					// 15% of the screen width (162 px at 1080) is passed twice, along with the
					// width and the navigation bar height.
					ZoomImgDialog mZoomSingleImgDialog = new ZoomImgDialog(mContext, (int)(screenWidth*0.15f), (int)(screenWidth*0.15f), screenWidth, navigationBarH);
					mZoomSingleImgDialog.setChangeStatusBar(false);
					mZoomSingleImgDialog.setViewBgColor(0xff111111);
					// Shown height is the screen height minus twice that 15% value, e.g. 1920 −
					// 324 = 1596 px.
					mZoomSingleImgDialog.showDialog(croppedBmp, (screenHeight - (int)(screenWidth * 0.15f)*2));
				}
				break;
				default:
				break;
			}
		}
	}
}
