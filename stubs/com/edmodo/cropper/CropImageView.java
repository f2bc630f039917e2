package com.edmodo.cropper;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.edmodo.cropper.cropwindow.CropOverlayView;

/**
 * Stand-in for the crop view of the app's fork of the edmodo cropper library (no registry serves the
 * fork): a small working replacement. It shows the bitmap fit-centre under a CropOverlayView, whose crop
 * rectangle (aspect ratio, minimum side in the bitmap's pixels, starting size as a share of the bitmap)
 * the callers set, and crops the bitmap to it. Layout attributes: the CropImageView styleable
 * (res/values/attrs_cropper.xml).
 */
public class CropImageView extends FrameLayout {

	private final ImageView imageView;
	private final CropOverlayView overlay;
	private Bitmap bitmap;

	public CropImageView(Context context) {
		this(context, null);
	}

	public CropImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		imageView = new ImageView(context);
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		overlay = new CropOverlayView(context);
		addView(overlay, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CropImageView);
		overlay.setGuidelines(a.getInteger(R.styleable.CropImageView_guidelines, 1));
		overlay.setAspectRatio(a.getInteger(R.styleable.CropImageView_aspectRatioX, 1),
				a.getInteger(R.styleable.CropImageView_aspectRatioY, 1));
		overlay.setFixedAspectRatio(a.getBoolean(R.styleable.CropImageView_fixAspectRatio, false));
		int imageResource = a.getResourceId(R.styleable.CropImageView_imageResource, 0);
		a.recycle();
		if (imageResource != 0) {
			setImageBitmap(BitmapFactory.decodeResource(getResources(), imageResource));
		}
	}

	/** Shows the bitmap with the crop window started again. */
	public void setImageBitmap(Bitmap bitmap) {
		show(bitmap, true);
	}

	/** Shows the bitmap (e.g. a filtered copy of the same size) with the crop window where it is. */
	public void setImageBitmapWithoutResetingCrop(Bitmap bitmap) {
		show(bitmap, false);
	}

	private void show(Bitmap bitmap, boolean resetCrop) {
		this.bitmap = bitmap;
		imageView.setImageBitmap(bitmap);
		overlay.setBitmapSize(bitmap == null ? 0 : bitmap.getWidth(), bitmap == null ? 0 : bitmap.getHeight(), resetCrop);
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	/** The part of the bitmap inside the crop window. */
	public Bitmap getCroppedImage() {
		Rect rect = overlay.getCropRect();
		return Bitmap.createBitmap(bitmap, rect.left, rect.top, rect.width(), rect.height());
	}

	/** The crop window in the bitmap's pixels: x, y, width, height. */
	public int[] getCroppedImageData() {
		Rect rect = overlay.getCropRect();
		return new int[] {rect.left, rect.top, rect.width(), rect.height()};
	}

	/** Guidelines: 0 none, 1 while the window is dragged, 2 always. */
	public void setGuidelines(int guidelines) {
		overlay.setGuidelines(guidelines);
	}

	public void setFixedAspectRatio(boolean fixAspectRatio) {
		overlay.setFixedAspectRatio(fixAspectRatio);
	}

	public void setAspectRatio(int aspectRatioX, int aspectRatioY) {
		overlay.setAspectRatio(aspectRatioX, aspectRatioY);
	}

	/** The crop window's shorter side stays at least this many of the bitmap's pixels. */
	public void setMinlen(int minLen) {
		overlay.setMinlen(minLen);
	}

	/** The crop window starts at this share of the largest window that fits the bitmap. */
	public void setCropRectRate(float cropRectRate) {
		overlay.setCropRectRate(cropRectRate);
	}

	/** Sizes the window's handles and lines by the screen's width. */
	public void setScreenWidth(int screenWidth) {
		overlay.setScreenWidth(screenWidth);
	}

	public void setMyTouchActionUp(CropOverlayView.MyCropViewTouchActionUp touchActionUp) {
		overlay.setMyTouchActionUp(touchActionUp);
	}
}
