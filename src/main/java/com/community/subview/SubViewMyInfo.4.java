package com.community.subview;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Message;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.pelnoren.subtitle.DrawSubtitle;
import com.edmodo.cropper.CropImageView;
import com.edmodo.cropper.cropwindow.CropOverlayView;
import com.my.control.MyHorizontalScrollView;
import com.my.other.MyBitmapUtil;
import com.my.other.MyToastUtil;
import com.my.other.PressedButtonUtil;
import com.melvitro.memory.CommunityActivity;
import com.melvitro.memory.R;

/**
 * Builds the crop-and-filter screen for the user's icon. It scales the picked image, shows a fixed
 * square crop window, and renders round filter previews on background threads.
 */
public class SubViewMyInfo {

	private CommunityActivity mActivity;
	private int navigationBarH, statusBarHeight;
	private int mLytTitleH;
	
	private int mImgVwIconL;
	private int mImgvwMyUserIconL;
	private RelativeLayout mMainLayout, mSubLayout;
	private View cropView; 
	private CropImageView mCropImageView;
	/**
	 * Replaced on each call and read from listener and filter paths, hence volatile.
	 */
	private volatile Bitmap bmp;
	private Bitmap bmpBackup; 
	/**
	 * Written on the UI thread and read by the filter threads, hence volatile.
	 */
	private volatile Bitmap iconOri;
    private int bmpW, bmpH, screenWidth;
	private TextView restoreBtn;
	
	/**
	 * Takes sourceBmp when given. Otherwise it loads from the camera or album result selected by
	 * flag. Any exception leaves the screen unchanged.
	 */
	public void showCropLyt(int flag, Intent data, Bitmap sourceBmp) {
		try {
			if(sourceBmp != null) {
				this.bmp = sourceBmp;
			} else {
				this.bmp = this.getCameraOrAlbumBitmap(flag, data);
			}
			// The camera or album may yield no bitmap. Then nothing is built or shown.
			if(bmp == null) return;
			bmpW = bmp.getWidth();
			bmpH = bmp.getHeight();
			int t = Math.min(bmpW, bmpH);
			// Upscale so the width fills the screen and the short side reaches 400 px, the same
			// minimum crop length set below. Example: screen 1080, image 720x960 gives rateW 1.5
			// and rateH 0.556, so the scale is 1.5 and the result is 1080x1440.
			if(bmpW < screenWidth || t < 400) {
				float rateW = (float)screenWidth / bmpW;
				float rateH = 400f / t;
				float rate = Math.max(rateW, rateH);
				Matrix m = new Matrix();
				m.setScale(rate, rate);
				bmp = Bitmap.createBitmap(bmp, 0, 0, bmpW, bmpH, m, true);
			} 
			// Read the size again because the scaling above may have replaced bmp.
			bmpW = bmp.getWidth();  
			bmpH = bmp.getHeight();
			// A separate mutable copy of the scaled image, made before any edits to bmp.
			bmpBackup = bmp.copy(bmp.getConfig(), true);
			MyListener listener = new MyListener();
			
			cropView = LayoutInflater.from(mActivity).inflate(R.layout.community_subview_crop, null, true);
			RelativeLayout mLytTitle = (RelativeLayout) cropView.findViewById(R.id.commty_subview_crop_lyt_title);
			RelativeLayout.LayoutParams mLytTitleParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, mLytTitleH);
			// Pushes the title bar below the status bar.
			mLytTitleParams.setMargins(0, statusBarHeight, 0, 0);
			mLytTitle.setLayoutParams(mLytTitleParams);
			
			int mImgBtnBackW = (int) (screenWidth * 0.097f);
            int mImgBtnBkPd = (int) (screenWidth * 0.03f);
            ImageButton mImgBtnBack = (ImageButton) cropView.findViewById(R.id.commty_subview_crop_btn_title_back);
            RelativeLayout.LayoutParams mImgBtnBackParams = new RelativeLayout.LayoutParams(mImgBtnBackW, RelativeLayout.LayoutParams.MATCH_PARENT);
            mImgBtnBack.setLayoutParams(mImgBtnBackParams);
            mImgBtnBack.setPadding(mImgBtnBkPd, 0, mImgBtnBkPd / 2, 0);
            mImgBtnBack.setOnClickListener(listener);
            mImgBtnBack.setImageDrawable(PressedButtonUtil.pressedButtonDrawableC(R.drawable.community_back, mActivity));
            
            int mImgBtnCttPdL = (int) (screenWidth * 0.013f);
            ImageButton mImgBtnCropOk = (ImageButton) cropView.findViewById(R.id.commty_subview_crop_btn_title_confirm);
            RelativeLayout.LayoutParams mImgBtnContentParams = new RelativeLayout.LayoutParams(mImgBtnBackW, RelativeLayout.LayoutParams.MATCH_PARENT);
            mImgBtnContentParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
            mImgBtnCropOk.setLayoutParams(mImgBtnContentParams);
            mImgBtnCropOk.setPadding(mImgBtnCttPdL, 0, mImgBtnBkPd, 0);
            mImgBtnCropOk.setOnClickListener(listener);
            mImgBtnCropOk.setImageDrawable(PressedButtonUtil.pressedButtonDrawableC(
            		R.drawable.community_subview_btn_title_ok, mActivity));
            mImgBtnCropOk.setAlpha(0.6f);
            
            int rotateBtnMT = (int) (screenWidth * 0.005f);
            int rotateBtnL = (int) (screenWidth * 0.1f);
            int mBottomLayoutH = (int) (mImgVwIconL * 1.7f);
            RelativeLayout mBottomLayout = (RelativeLayout) cropView.findViewById(R.id.commty_subview_crop_lyt_bottom);
            ViewGroup.MarginLayoutParams mBottomLayoutParams = (ViewGroup.MarginLayoutParams) mBottomLayout.getLayoutParams();
            // Room for the filter row, the rotate and flip buttons, and their top and bottom
            // margins.
            mBottomLayoutParams.height = mBottomLayoutH + rotateBtnL + rotateBtnMT * 2; 
            // Keeps the bottom controls above the navigation bar.
            mBottomLayoutParams.bottomMargin = this.navigationBarH;
            mBottomLayout.setLayoutParams(mBottomLayoutParams);
            
            HorizontalScrollView filterBtnsScrollVw = (HorizontalScrollView) mBottomLayout.findViewById(R.id.commty_subview_crop_filter_scroll);
            ViewGroup.MarginLayoutParams filterBtnsScrollVwParams = (ViewGroup.MarginLayoutParams) filterBtnsScrollVw.getLayoutParams();
            filterBtnsScrollVwParams.height = mBottomLayoutH;
            filterBtnsScrollVw.setLayoutParams(filterBtnsScrollVwParams);
            
            int btnMW = (int) (screenWidth * 0.035f);
            int p = (int) (screenWidth * 0.022f);
            ImageView rotateBtn = (ImageView) mBottomLayout.findViewById(R.id.commty_subview_crop_rotate_btn);
            ViewGroup.MarginLayoutParams rotateBtnParams = (ViewGroup.MarginLayoutParams) rotateBtn.getLayoutParams();
            rotateBtnParams.height = rotateBtnL;
            rotateBtnParams.width = rotateBtnL;
            rotateBtnParams.setMargins(0, rotateBtnMT, btnMW, 0);
            rotateBtn.setLayoutParams(rotateBtnParams);
            rotateBtn.setOnClickListener(listener);
            rotateBtn.setPadding(p, p, p, p);
            rotateBtn.setImageDrawable(PressedButtonUtil.pressedButtonDrawableC(R.drawable.img_process_rotate, mActivity));
            rotateBtn.setAlpha(0.4f);
    		
            int p1 = (int) (screenWidth * 0.022f);
            ImageView flipBtn = (ImageView) mBottomLayout.findViewById(R.id.commty_subview_crop_flip_btn);
            ViewGroup.MarginLayoutParams flipBtnParams = (ViewGroup.MarginLayoutParams) flipBtn.getLayoutParams();
            flipBtnParams.height = rotateBtnL;
            flipBtnParams.width = rotateBtnL;
            flipBtnParams.setMargins(btnMW, rotateBtnMT, 0, 0);
            flipBtn.setLayoutParams(flipBtnParams);
            flipBtn.setOnClickListener(listener);
            flipBtn.setPadding(p1, p1, p1, p1);
            flipBtn.setImageDrawable(PressedButtonUtil.pressedButtonDrawableC(R.drawable.img_process_flip, mActivity));
            flipBtn.setAlpha(0.4f);
            
            int restoreBtnPW = (int) (screenWidth * 0.02f);
            int restoreBtnPH = (int) (screenWidth * 0.01f);
            int i = (int) (screenWidth * 0.15f);
            restoreBtn = (TextView) mBottomLayout.findViewById(R.id.commty_subview_crop_restore_btn);
            ViewGroup.MarginLayoutParams restoreBtnParams = (ViewGroup.MarginLayoutParams) restoreBtn.getLayoutParams();
            restoreBtnParams.setMargins(0, (int) (screenWidth * 0.02f), 0, 0);
            restoreBtn.setLayoutParams(restoreBtnParams);
            restoreBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth * 0.03f);
            restoreBtn.setOnClickListener(listener);
            restoreBtn.setPadding(restoreBtnPW, restoreBtnPH, restoreBtnPW, restoreBtnPH);
            
            mCropImageView = (CropImageView) cropView.findViewById(R.id.commty_subview_crop_imgvw);
            mCropImageView.setScreenWidth(this.screenWidth);
            // Square crop window whose side can never drop below 400 px. This matches the upscale
            // above.
            mCropImageView.setMinlen(400);
            mCropImageView.setFixedAspectRatio(true);
            mCropImageView.setAspectRatio(1, 1);
            mCropImageView.setGuidelines(1);
            mCropImageView.setMyTouchActionUp(new CropViewTouchActionUp());
            mCropImageView.setCropRectRate(1.0f);
            mCropImageView.setImageBitmap(bmp);
            
            int imageViewMW = (int) (screenWidth * 0.05f);
            ViewGroup.MarginLayoutParams imageViewParams = (ViewGroup.MarginLayoutParams) mCropImageView.getLayoutParams();
            imageViewParams.setMargins(imageViewMW, 0, imageViewMW, 0);
            mCropImageView.setLayoutParams(imageViewParams);
            
            // Must run after bmp is final, because the icon and all filter previews derive from
            // it.
            this.setOriIcon();
            
            this.filterBtnLytW = (int) (screenWidth * 0.17f);
            MyHorizontalScrollView hsv = (MyHorizontalScrollView) cropView.findViewById(R.id.commty_subview_crop_filter_scroll);
            int hsvW = (int) (screenWidth * 0.92f);
            ViewGroup.MarginLayoutParams hsvParams = (ViewGroup.MarginLayoutParams) hsv.getLayoutParams();
            hsvParams.width = hsvW;
            hsv.setLayoutParams(hsvParams);
            
            this.filterContainer = (LinearLayout) cropView.findViewById(R.id.commty_subview_crop_filter_container);
            ViewGroup.MarginLayoutParams filterContainerParams = (ViewGroup.MarginLayoutParams) filterContainer.getLayoutParams();
            filterContainerParams.width = hsvW;
            filterContainer.setLayoutParams(filterContainerParams);
            // The pull animation spans 7 button widths: nine buttons are added, but positions 0
            // and 8 are hidden, leaving seven visible.
            hsv.setPullAnim(filterContainer, this.filterBtnLytW * 7, hsvW);
            
            this.fillFilterButtons();
			 
			// Without both layouts the crop view is built but never attached.
			if(mMainLayout != null && mSubLayout != null) {
				mMainLayout.setVisibility(View.INVISIBLE);
				mSubLayout.setVisibility(View.VISIBLE);
				mSubLayout.addView(cropView);
			}
		} catch (Exception e) {
			
		}
	}
	
	private void setOriIcon() {
		try {
			int w = bmp.getWidth(), h = bmp.getHeight();
			// l is the shorter side. rate shrinks that square to the icon side length.
			int l = (int) (Math.min(w, h) * 1.0f);
			float rate = (float) mImgvwMyUserIconL / l;
			if(w > h) {
				Matrix m = new Matrix();
				m.setScale(rate, rate); 
				// Because the factor is 1.0, gap is 0, so this takes a centred square. Example:
				// 1200x900 starts at x=150 with side 900, scaled by mImgvwMyUserIconL/900.
				int gap = (h - (int) (h * 1.0f)) / 2;
				iconOri = Bitmap.createBitmap(bmp, (w - h) / 2 + gap, gap, (int) (h * 1.0f), (int) (h * 1.0f), m, true);
			} else {
				Matrix m = new Matrix();
				m.setScale(rate, rate); 
				int gap = (w - (int) (w * 1.0f)) / 2;
				iconOri = Bitmap.createBitmap(bmp, gap, gap + (h - w) / 2, (int) (w * 1.0f), (int) (w * 1.0f), m, true);
			}
		} catch(Exception e) {
			
		}
	}
	
	private void resetFilterIconBmpWithoutResetingCrop() {
		try {
			int[] data = mCropImageView.getCroppedImageData();
			// data holds the crop's x, y, width and height in bmp pixels, in the argument order
			// createBitmap expects.
			iconOri = Bitmap.createBitmap(bmp, data[0], data[1], data[2], data[3]);
			int w = iconOri.getWidth(), h = iconOri.getHeight();
			float rateX = (float)mImgvwMyUserIconL / w, rateY = (float)mImgvwMyUserIconL / h;
			Matrix m = new Matrix();
			// X and Y are scaled separately so the icon is exactly mImgvwMyUserIconL on both
			// sides. With the 1:1 crop the two rates match.
			m.setScale(rateX, rateY);
			iconOri = Bitmap.createBitmap(iconOri, 0, 0, w, h, m, true); 
		}catch(Exception e) {
			MyToastUtil.showToast(mActivity, e.getMessage(), screenWidth);
		}
		// Rebuild previews for filters 1..8 from the new icon, one thread each. Each result
		// reaches the handler tagged by its filter number. Position 0 is the original and is not
		// filtered.
		for(int i = 1; i <= 8; i++) {
			new Thread(new FilterIconRunnable(i)).start();
		}
	}
	 
	/**
	 * Crop restore path: the icon returns to the centred square of the whole image before the
	 * previews are redrawn.
	 */
	private void resetFilterIconBmpAfterResetingCrop() { 
		this.setOriIcon();
		for(int i = 1; i <= 8; i++) {
			new Thread(new FilterIconRunnable(i)).start();
		}
	}
	
	private int selectedIconFilter;
	int unSelectedColor;  
	private int filterBtnLytW;
	private LinearLayout filterContainer;
	private void fillFilterButtons() {
		this.selectedIconFilter = 0;
		this.fillFilterButton("原图", 0);
		this.fillFilterButton("文艺效果", 1);
		this.fillFilterButton("电影效果", 2);
		this.fillFilterButton("日系效果", 3);
		this.fillFilterButton("胶片效果", 4); 
		this.fillFilterButton("苦涩风沙", 5);
		this.fillFilterButton("黑白艺术", 6);
		this.fillFilterButton("黑白胶片", 7);
		this.fillFilterButton("素描效果", 8);
	} 
	
	private void fillFilterButton(String descpt, int position) {   
		float mTextSize = screenWidth * 0.03f; 
		LinearLayout mView = (LinearLayout) LayoutInflater.from(mActivity).inflate(R.layout.icon_filter_lyt, null);
		
		RelativeLayout containerLyt = (RelativeLayout) mView.findViewById(R.id.icon_filter_lyt);
		ViewGroup.MarginLayoutParams containerLytParams = (ViewGroup.MarginLayoutParams) containerLyt.getLayoutParams();
		containerLytParams.width = this.filterBtnLytW;
		containerLyt.setLayoutParams(containerLytParams);
		
		int selectedVwL = (int) (screenWidth * 0.05f);
		ImageView selectedVw = (ImageView) mView.findViewById(R.id.icon_filter_selected_vw);
		ViewGroup.MarginLayoutParams selectedVwParams = (ViewGroup.MarginLayoutParams) selectedVw.getLayoutParams();
		selectedVwParams.width = selectedVwL;
		selectedVwParams.height = selectedVwL;
		// Centres the marker vertically on the icon button, which is mImgVwIconL + 6 tall.
		selectedVwParams.topMargin = (this.mImgVwIconL + 6 - selectedVwL) / 2;
		selectedVw.setLayoutParams(selectedVwParams);
		selectedVw.setVisibility(View.VISIBLE);
		selectedVw.setAlpha(0f);
		
		int mTextViewPT = (int) (screenWidth * 0.005f);
		TextView mTextView = (TextView) containerLyt.findViewById(R.id.icon_filter_descpt);
		mTextView.setText(descpt);
		mTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
		mTextView.setPadding(0, mTextViewPT, 0, 0);
		
		int filterIconP = (int) (screenWidth * 0.004f) + 6;
		ImageButton filterIcon = (ImageButton) containerLyt.findViewById(R.id.icon_filter_img);
	    ViewGroup.MarginLayoutParams filterIconParams = (ViewGroup.MarginLayoutParams) filterIcon.getLayoutParams();
	    // The button is 6 px larger than the icon and its padding also includes 6, so the round
	    // icon sits inside the button background.
	    filterIconParams.width = this.mImgVwIconL + 6;
	    filterIconParams.height = this.mImgVwIconL + 6;
	    filterIcon.setLayoutParams(filterIconParams);
	    filterIcon.setPadding(filterIconP, filterIconP, filterIconP, filterIconP);
	    filterIcon.setImageBitmap(MyBitmapUtil.getRoundIcon(iconOri, mImgvwMyUserIconL));
	    // the first and last filters are kept in the container but hidden
	    if(position == 0 || position == 8) {
	    	mView.setVisibility(View.GONE);
	    } else {   
	    	// Only visible buttons start a preview thread here. Hidden ones keep the unfiltered
	    	// round icon.
	    	new Thread(new FilterIconRunnable(position)).start(); 
	    	filterIcon.setBackgroundResource(R.drawable.community_filter_btn);   
	    	mTextView.setTextColor(this.unSelectedColor);
	    } 
	    IconFilterBtnListener mIconFilterBtnListener = new IconFilterBtnListener(position);
		filterIcon.setOnClickListener(mIconFilterBtnListener); 
		mTextView.setOnClickListener(mIconFilterBtnListener);
		this.filterContainer.addView(mView);
	}
	
	private void setIconFilterBtnSelected(int position) {
		// Picking the already-selected filter only makes sure its marker shows. Since selection
		// starts at 0, this also covers the first pick of position 0.
		if(position != this.selectedIconFilter) {
			// The child index equals the filter position only because fillFilterButtons adds
			// buttons 0..8 in order into an empty container. Keep that order when adding or
			// removing filters.
			LinearLayout iconLyt = (LinearLayout) this.filterContainer.getChildAt(this.selectedIconFilter);
			ImageView selectedVw = (ImageView) iconLyt.findViewById(R.id.icon_filter_selected_vw);
			selectedVw.setAlpha(0f);
			iconLyt = (LinearLayout) this.filterContainer.getChildAt(position);
			selectedVw = (ImageView) iconLyt.findViewById(R.id.icon_filter_selected_vw);
			selectedVw.setAlpha(1.0f);
			this.selectedIconFilter = position;
		} else {
			LinearLayout iconLyt = (LinearLayout) this.filterContainer.getChildAt(position);
			ImageView selectedVw = (ImageView) iconLyt.findViewById(R.id.icon_filter_selected_vw);
			selectedVw.setAlpha(1.0f);
		}
	}
	 
	private class FilterIconRunnable implements Runnable {
		int filterNum = 0;
		FilterIconRunnable(int param) {
			this.filterNum = param;
		}
		@Override
		public void run() {
			Message msg = new Message();
			// what carries the filter number so the handler can tell which button the rounded
			// bitmap belongs to.
			msg.what = this.filterNum;
			Bitmap resultBitmap = new DrawSubtitle(screenWidth).communityIconFilter(iconOri, this.filterNum,
					SubViewMyInfo.this.defaultRateOfFilter(this.filterNum), mActivity, 1);
			msg.obj = MyBitmapUtil.getRoundIcon(resultBitmap, mImgvwMyUserIconL);
			mFilterIconHandler.sendMessage(msg);
		}
	}
	
	/**
	 * Every time the user lets go of the crop window, the previews are regenerated from the new
	 * crop and the restore button appears.
	 */
	private class CropViewTouchActionUp implements CropOverlayView.MyCropViewTouchActionUp {

		@Override
		public void myActionUp() {
			SubViewMyInfo.this.resetFilterIconBmpWithoutResetingCrop();
			SubViewMyInfo.this.showRestoreBtn(true);
		}
		
	}
}
