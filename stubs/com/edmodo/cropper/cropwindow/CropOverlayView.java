package com.edmodo.cropper.cropwindow;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

/**
 * Stand-in for the crop window of the app's fork of the edmodo cropper library (no registry serves the
 * fork): a small working replacement. It keeps the crop rectangle in the bitmap's pixels, draws it over
 * the bitmap (shown fit-centre in a view of the same size), and lets the user move it or drag its corners
 * and (without a fixed aspect ratio) its edges, within the bitmap, keeping the aspect ratio and the minimum
 * side length that the callers set. Letting go reports to the MyCropViewTouchActionUp listener.
 */
public class CropOverlayView extends View {

	/** Told each time the user lets go of the crop window. */
	public interface MyCropViewTouchActionUp {
		void myActionUp();
	}

	private static final int LEFT = 1;
	private static final int TOP = 2;
	private static final int RIGHT = 4;
	private static final int BOTTOM = 8;
	private static final int MOVE = 16;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF crop = new RectF();
	private int bitmapWidth;
	private int bitmapHeight;
	/** 0: no guidelines, 1: while the window is dragged, 2: always. */
	private int guidelines = 1;
	private boolean fixAspectRatio;
	private int aspectRatioX = 1;
	private int aspectRatioY = 1;
	private int minLen;
	private float cropRectRate = 0.8f;
	private int screenWidth;
	private int dragging;
	private float lastX;
	private float lastY;
	private MyCropViewTouchActionUp touchActionUp;

	public CropOverlayView(Context context) {
		super(context);
		screenWidth = context.getResources().getDisplayMetrics().widthPixels;
	}

	public void setGuidelines(int guidelines) {
		this.guidelines = guidelines;
		invalidate();
	}

	public void setFixedAspectRatio(boolean fixAspectRatio) {
		this.fixAspectRatio = fixAspectRatio;
		resetCrop();
	}

	public void setAspectRatio(int aspectRatioX, int aspectRatioY) {
		this.aspectRatioX = aspectRatioX;
		this.aspectRatioY = aspectRatioY;
		if (fixAspectRatio) {
			resetCrop();
		}
	}

	public void setMinlen(int minLen) {
		this.minLen = minLen;
	}

	public void setCropRectRate(float cropRectRate) {
		this.cropRectRate = cropRectRate;
	}

	public void setScreenWidth(int screenWidth) {
		this.screenWidth = screenWidth;
		invalidate();
	}

	public void setMyTouchActionUp(MyCropViewTouchActionUp touchActionUp) {
		this.touchActionUp = touchActionUp;
	}

	/** A new bitmap size; the crop window starts again, or keeps its place when it still fits. */
	public void setBitmapSize(int width, int height, boolean resetCrop) {
		boolean sameSize = width == bitmapWidth && height == bitmapHeight;
		bitmapWidth = width;
		bitmapHeight = height;
		if (resetCrop || crop.isEmpty() || !sameSize && !new RectF(0, 0, width, height).contains(crop)) {
			resetCrop();
		}
		invalidate();
	}

	/** The crop rectangle in the bitmap's pixels. */
	public Rect getCropRect() {
		int left = Math.max(0, Math.round(crop.left));
		int top = Math.max(0, Math.round(crop.top));
		return new Rect(left, top, Math.max(left + 1, Math.min(bitmapWidth, Math.round(crop.right))),
				Math.max(top + 1, Math.min(bitmapHeight, Math.round(crop.bottom))));
	}

	private float ratio() {
		return (float) aspectRatioX / aspectRatioY;
	}

	/** Smallest width and height: the shorter side at least minLen, within the bitmap. */
	private float minWidth() {
		float min = fixAspectRatio ? minLen * Math.max(1f, ratio()) : minLen;
		return Math.min(min, fixAspectRatio ? Math.min(bitmapWidth, bitmapHeight * ratio()) : bitmapWidth);
	}

	private float minHeight() {
		return fixAspectRatio ? minWidth() / ratio() : Math.min(minLen, bitmapHeight);
	}

	/** The largest window of the aspect ratio in the bitmap, times the crop rect rate, in the centre. */
	private void resetCrop() {
		if (bitmapWidth <= 0 || bitmapHeight <= 0) {
			crop.setEmpty();
			return;
		}
		float width = bitmapWidth;
		float height = bitmapHeight;
		if (fixAspectRatio) {
			width = Math.min(width, height * ratio());
			height = width / ratio();
		}
		width = Math.max(minWidth(), Math.min(width, width * cropRectRate));
		height = fixAspectRatio ? width / ratio() : Math.max(minHeight(), Math.min(height, height * cropRectRate));
		crop.set((bitmapWidth - width) / 2, (bitmapHeight - height) / 2, (bitmapWidth + width) / 2,
				(bitmapHeight + height) / 2);
		invalidate();
	}

	private float scale() {
		return Math.min((float) getWidth() / bitmapWidth, (float) getHeight() / bitmapHeight);
	}

	/** The crop window on this view. */
	private RectF shown() {
		float scale = scale();
		float left = (getWidth() - bitmapWidth * scale) / 2;
		float top = (getHeight() - bitmapHeight * scale) / 2;
		return new RectF(left + crop.left * scale, top + crop.top * scale, left + crop.right * scale,
				top + crop.bottom * scale);
	}

	/** Which edges a touch at x, y takes: a corner, an edge (free ratio only), the whole window, or none. */
	private int handleAt(float x, float y) {
		RectF window = shown();
		float reach = screenWidth * 0.06f;
		int edges = 0;
		if (y > window.top - reach && y < window.bottom + reach) {
			edges |= Math.abs(x - window.left) < reach ? LEFT : Math.abs(x - window.right) < reach ? RIGHT : 0;
		}
		if (x > window.left - reach && x < window.right + reach) {
			edges |= Math.abs(y - window.top) < reach ? TOP : Math.abs(y - window.bottom) < reach ? BOTTOM : 0;
		}
		boolean corner = (edges & (LEFT | RIGHT)) != 0 && (edges & (TOP | BOTTOM)) != 0;
		if (edges != 0 && (corner || !fixAspectRatio)) {
			return edges;
		}
		return window.contains(x, y) ? MOVE : 0;
	}

	private void drag(float dx, float dy) {
		if (dragging == MOVE) {
			dx = Math.max(-crop.left, Math.min(bitmapWidth - crop.right, dx));
			dy = Math.max(-crop.top, Math.min(bitmapHeight - crop.bottom, dy));
			crop.offset(dx, dy);
		} else if (fixAspectRatio) {
			float anchorX = (dragging & LEFT) != 0 ? crop.right : crop.left;
			float anchorY = (dragging & TOP) != 0 ? crop.bottom : crop.top;
			float movedX = (dragging & LEFT) != 0 ? crop.left + dx : crop.right + dx;
			float movedY = (dragging & TOP) != 0 ? crop.top + dy : crop.bottom + dy;
			float width = Math.abs(dx) >= Math.abs(dy * ratio()) ? Math.abs(movedX - anchorX)
					: Math.abs(movedY - anchorY) * ratio();
			float maxWidth = Math.min((dragging & LEFT) != 0 ? anchorX : bitmapWidth - anchorX,
					((dragging & TOP) != 0 ? anchorY : bitmapHeight - anchorY) * ratio());
			width = Math.min(maxWidth, Math.max(minWidth(), width));
			float height = width / ratio();
			crop.left = (dragging & LEFT) != 0 ? anchorX - width : anchorX;
			crop.right = crop.left + width;
			crop.top = (dragging & TOP) != 0 ? anchorY - height : anchorY;
			crop.bottom = crop.top + height;
		} else {
			if ((dragging & LEFT) != 0) {
				crop.left = Math.max(0, Math.min(crop.right - minWidth(), crop.left + dx));
			}
			if ((dragging & RIGHT) != 0) {
				crop.right = Math.min(bitmapWidth, Math.max(crop.left + minWidth(), crop.right + dx));
			}
			if ((dragging & TOP) != 0) {
				crop.top = Math.max(0, Math.min(crop.bottom - minHeight(), crop.top + dy));
			}
			if ((dragging & BOTTOM) != 0) {
				crop.bottom = Math.min(bitmapHeight, Math.max(crop.top + minHeight(), crop.bottom + dy));
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || bitmapWidth <= 0 || bitmapHeight <= 0) {
			return false;
		}
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				dragging = handleAt(event.getX(), event.getY());
				if (dragging == 0) {
					return false;
				}
				getParent().requestDisallowInterceptTouchEvent(true);
				break;
			case MotionEvent.ACTION_MOVE:
				if (dragging != 0) {
					drag((event.getX() - lastX) / scale(), (event.getY() - lastY) / scale());
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (dragging != 0) {
					dragging = 0;
					if (event.getActionMasked() == MotionEvent.ACTION_UP && touchActionUp != null) {
						touchActionUp.myActionUp();
					}
				}
				break;
			default:
				break;
		}
		lastX = event.getX();
		lastY = event.getY();
		invalidate();
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (bitmapWidth <= 0 || bitmapHeight <= 0 || crop.isEmpty()) {
			return;
		}
		RectF window = shown();
		float scale = scale();
		float left = (getWidth() - bitmapWidth * scale) / 2;
		float top = (getHeight() - bitmapHeight * scale) / 2;
		float right = left + bitmapWidth * scale;
		float bottom = top + bitmapHeight * scale;
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(0x99000000);
		canvas.drawRect(left, top, right, window.top, paint);
		canvas.drawRect(left, window.bottom, right, bottom, paint);
		canvas.drawRect(left, window.top, window.left, window.bottom, paint);
		canvas.drawRect(window.right, window.top, right, window.bottom, paint);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(0xCCFFFFFF);
		paint.setStrokeWidth(Math.max(1, screenWidth * 0.002f));
		if (guidelines == 2 || guidelines == 1 && dragging != 0) {
			for (int i = 1; i < 3; i++) {
				float x = window.left + window.width() * i / 3;
				float y = window.top + window.height() * i / 3;
				canvas.drawLine(x, window.top, x, window.bottom, paint);
				canvas.drawLine(window.left, y, window.right, y, paint);
			}
		}
		canvas.drawRect(window, paint);
		paint.setColor(0xFFFFFFFF);
		paint.setStrokeWidth(Math.max(2, screenWidth * 0.008f));
		float corner = Math.min(screenWidth * 0.05f, Math.min(window.width(), window.height()) / 2);
		for (float x : new float[] {window.left, window.right}) {
			for (float y : new float[] {window.top, window.bottom}) {
				float towardX = x == window.left ? corner : -corner;
				float towardY = y == window.top ? corner : -corner;
				canvas.drawLine(x, y, x + towardX, y, paint);
				canvas.drawLine(x, y, x, y + towardY, paint);
			}
		}
	}
}
