/*
 * Builds drawables for buttons and a seek bar thumb by drawing onto new bitmaps with Canvas. The
 * thumb methods paint concentric ovals centered in a square whose side is 9.5% of pWidth. The
 * button methods decode or take a source bitmap and derive a pressed image, either by shrinking it
 * around its center or by scaling its RGB channels with a ColorMatrix. Each pressed image is
 * registered in a StateListDrawable next to the unmodified image. Wherever a working bitmap is
 * recycled, the drawable has been given a copy instead, so no returned drawable shows a recycled
 * bitmap.
 */
package com.my.other;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

import java.io.InputStream;

/**
 * 用于和模拟按钮点击效果工具
 * @ClassName: PressedButtonUtil
 */
public class PressedButtonUtil {

	/**
	 * 获得seekbar滑块图片
	 * @Title: getThumbDrawble 
	 * @param pWidth
	 * @param mContext
	 * @return Drawable
	 */
	public static Drawable getThumbDrawble(int pWidth, Context mContext) {
		int l;
		// Side of the square bitmap is 9.5% of pWidth truncated, e.g. 1080 gives (int)102.6 = 102;
		// a pWidth below 11 gives 0, which Bitmap.createBitmap rejects.
		l = (int) (pWidth * 0.095f);
		Bitmap mBmp = Bitmap.createBitmap(l, l, Config.ARGB_8888);
		Canvas mCanvas = new Canvas(mBmp);
		mCanvas.drawColor(Color.TRANSPARENT);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(0xff484848);
		int mThumbL = (int) (pWidth * 0.04f);
		// Inset that centers the disk: with l = 102 and a 43-pixel disk ((int)43.2), (102 - 43) /
		// 2 = 29, so the oval spans 29 to 72.
		int mThumbP = (l - mThumbL) / 2;
		int mThumbRB = mThumbP + mThumbL;
		RectF oval =new RectF( mThumbP, mThumbP, mThumbRB, mThumbRB);
		mCanvas.drawOval(oval,paint) ;
		// The lighter oval is drawn over the dark one, shrunk by strokeW on each side, which
		// leaves a dark ring strokeW wide; at pWidth 1080 that is (int)4.32 = 4 pixels.
		paint.setColor(0xfffcfcfc);
		int strokeW = (int) (pWidth * 0.004f);
		RectF oval2 =new RectF( mThumbP+strokeW, mThumbP+strokeW, mThumbRB-strokeW, mThumbRB-strokeW);
		mCanvas.drawOval(oval2,paint) ;
		return new BitmapDrawable(mContext.getResources(), mBmp);
	}
	
	/**
	 * Uses the same square as getThumbDrawble but a 4.8% disk overlaid by ovals each inset one
	 * more pixel, up to 8; at pWidth 1080 the disk is 51 pixels at inset 25, and the final oval
	 * spans 33 to 68.
	 */
	public static Drawable getThumbDrawble2(int pWidth, Context mContext) {
		int l = (int) (pWidth * 0.095f);
		Bitmap mBmp = Bitmap.createBitmap(l, l, Config.ARGB_8888);
		Canvas mCanvas = new Canvas(mBmp);
		mCanvas.drawColor(Color.TRANSPARENT);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// The alpha byte of these colors is 0x01, so each layer adds only a faint tint, and the
		// overlapping layers stack toward the center.
		paint.setColor(0x017f7f7f);
		int mThumbL = (int) (pWidth * 0.048f);
		int mThumbP = (l - mThumbL) / 2;
		int mThumbRB = mThumbP + mThumbL;
		RectF oval =new RectF( mThumbP, mThumbP, mThumbRB, mThumbRB);
		mCanvas.drawOval(oval,paint);   
		paint.setColor(0x017f7f7f);
		int strokeW = 1;
		RectF oval2 =new RectF( mThumbP+strokeW, mThumbP+strokeW, mThumbRB-strokeW, mThumbRB-strokeW);
		mCanvas.drawOval(oval2,paint) ;

		paint.setColor(0x017f7f7f);
		int strokeW2 = 2;
		RectF oval22 =new RectF( mThumbP+strokeW2, mThumbP+strokeW2, mThumbRB-strokeW2, mThumbRB-strokeW2);
		mCanvas.drawOval(oval22,paint) ;

		paint.setColor(0x017f7f7f);
		int strokeW3 = 3;
		RectF oval23 =new RectF( mThumbP+strokeW3, mThumbP+strokeW3, mThumbRB-strokeW3, mThumbRB-strokeW3);
		mCanvas.drawOval(oval23,paint) ;


		paint.setColor(0x01777777);
		int strokeW4 = 4;
		RectF oval24 =new RectF( mThumbP+strokeW4, mThumbP+strokeW4, mThumbRB-strokeW4, mThumbRB-strokeW4);
		mCanvas.drawOval(oval24,paint) ;

		paint.setColor(0x01666666);
		int strokeW5 = 5;
		RectF oval25 =new RectF( mThumbP+strokeW5, mThumbP+strokeW5, mThumbRB-strokeW5, mThumbRB-strokeW5);
		mCanvas.drawOval(oval25,paint) ;

		paint.setColor(0x01444444);
		int strokeW6 = 6;
		RectF oval26 =new RectF( mThumbP+strokeW6, mThumbP+strokeW6, mThumbRB-strokeW6, mThumbRB-strokeW6);
		mCanvas.drawOval(oval26,paint) ;

		paint.setColor(0x01333333);
		int strokeW7 = 7;
		RectF oval27 =new RectF( mThumbP+strokeW7, mThumbP+strokeW7, mThumbRB-strokeW7, mThumbRB-strokeW7);
		mCanvas.drawOval(oval27,paint) ;

		// The fully opaque oval is drawn last so it covers the inner part of every earlier layer,
		// leaving only the outer 8-pixel band of faint rings visible.
		paint.setColor(0xffefefef);
		int strokeW8 = 8;
		RectF oval28 =new RectF( mThumbP+strokeW8, mThumbP+strokeW8, mThumbRB-strokeW8, mThumbRB-strokeW8);
		mCanvas.drawOval(oval28,paint) ;
		return new BitmapDrawable(mContext.getResources(), mBmp);
	}
	
	/**
	 * Draws a single solid gray dot 1.8% of pWidth across, centered in the same 9.5% square; at
	 * pWidth 1080 that is 19 pixels at inset 41.
	 */
	public static Drawable getThumbDrawble3(int pWidth, Context mContext) {
		int l = (int) (pWidth * 0.095f);
		Bitmap mBmp = Bitmap.createBitmap(l, l, Config.ARGB_8888);
		Canvas mCanvas = new Canvas(mBmp);
		mCanvas.drawColor(Color.TRANSPARENT);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(0xff888888);
		int mThumbL = (int) (pWidth * 0.018f);
		int mThumbP = (l - mThumbL) / 2;
		int mThumbRB = mThumbP + mThumbL;
		RectF oval =new RectF( mThumbP, mThumbP, mThumbRB, mThumbRB);
		mCanvas.drawOval(oval,paint) ;
		return new BitmapDrawable(mContext.getResources(), mBmp);
	}


	/**
	 * imgId must name a decodable bitmap resource: the normal state uses the resource's drawable,
	 * while the pressed state decodes the raw stream separately, and a null decode makes getWidth
	 * throw.
	 */
	public static StateListDrawable pressedButtonDrawableC(int imgId, Context mContext) {
		StateListDrawable mSLDrawable = new StateListDrawable();
		Drawable mDrawableNormal = mContext.getResources().getDrawable(imgId);
		InputStream ins = mContext.getResources().openRawResource(imgId);
		Bitmap mBitmapPress = BitmapFactory.decodeStream(ins, null, null);
		try {
			ins.close();
		} catch (Exception e) {
		}
		int w = mBitmapPress.getWidth();
		int h = mBitmapPress.getHeight();
		Bitmap mBmp = Bitmap.createBitmap(w, h, Config.ARGB_8888);
		Canvas mCanvas = new Canvas(mBmp);
		mCanvas.drawColor(Color.TRANSPARENT);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		Matrix m = new Matrix();
		// Shrinks to 94% and offsets by 3% on each axis so the smaller image stays centered: a
		// 100x100 image becomes 94x94 drawn at (3, 3).
		m.setScale(0.94f, 0.94f);
		mBitmapPress = Bitmap.createBitmap(mBitmapPress, 0, 0, w, h, m, true);
		mCanvas.drawBitmap(mBitmapPress, w * 0.03f, h * 0.03f, paint);
		// A copy is wrapped because mBmp is recycled before returning.
		Drawable mDrawablePressed = new BitmapDrawable(mContext.getResources(),mBmp.copy(Config.ARGB_8888, true));
		// StateListDrawable uses the first entry whose states match, so the pressed entry must
		// come first and the empty set last as the catch-all.
		mSLDrawable.addState(new int[] { android.R.attr.state_pressed },mDrawablePressed);
		mSLDrawable.addState(new int[] { -android.R.attr.state_pressed },mDrawableNormal);
		mSLDrawable.addState(new int[] {}, mDrawableNormal);
		// Neither recycled bitmap is referenced by the returned drawables.
		mBitmapPress.recycle();
		mBmp.recycle();
		return mSLDrawable;
	}

	/**
	 * Same pressed effect with a caller-chosen scale; the normal state wraps oriBmp itself, so the
	 * caller must not recycle it while the drawable is in use.
	 */
	public static StateListDrawable pressedButtonDrawableC(Bitmap oriBmp, Context mContext,float scale) {
		StateListDrawable mSLDrawable = new StateListDrawable();
		Drawable mDrawableNormal = new BitmapDrawable(mContext.getResources(),oriBmp);
		Bitmap mBitmapPress = oriBmp.copy(oriBmp.getConfig(),true);
		int w = mBitmapPress.getWidth();
		int h = mBitmapPress.getHeight();
		Bitmap mBmp = Bitmap.createBitmap(w, h, Config.ARGB_8888);
		Canvas mCanvas = new Canvas(mBmp);
		mCanvas.drawColor(Color.TRANSPARENT);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		Matrix m = new Matrix();
		m.setScale(scale, scale);
		mBitmapPress = Bitmap.createBitmap(mBitmapPress, 0, 0, w, h, m, true);
		// Offsetting by (1 - scale) / 2 of each side centers the scaled image, e.g. scale 0.9 on a
		// 200-pixel width gives 180 pixels drawn at x = 10.
		mCanvas.drawBitmap(mBitmapPress, w * (1.0f-scale)*0.5f, h * (1.0f-scale)*0.5f, paint);
		mBitmapPress.recycle();
		// mBmp is wrapped directly and not recycled, since the pressed drawable draws from it.
		Drawable mDrawablePressed = new BitmapDrawable(mContext.getResources(),mBmp);
		mSLDrawable.addState(new int[] { android.R.attr.state_pressed },mDrawablePressed);
		mSLDrawable.addState(new int[] { -android.R.attr.state_pressed },mDrawableNormal);
		mSLDrawable.addState(new int[] {}, mDrawableNormal);
		return mSLDrawable;
	}

	/**
	 * Decodes the resource with default options and returns the bitmap, or null when the stream
	 * cannot be decoded; a failure to close the stream is ignored.
	 */
	public static Bitmap readBitmapFromResource(Resources resources, int resourcesId, int width, int height) {
		InputStream iStream = resources.openRawResource(resourcesId);
		Bitmap bitmap = BitmapFactory.decodeStream(iStream, null, null);
		try {
			iStream.close();
		} catch (Exception e) {
		}
		return bitmap;
	}

	/**
	 * The pressed state is the image with each RGB channel multiplied by rate and alpha unchanged;
	 * results clamp to 0-255, so a rate above 1 brightens and a rate below 1 darkens.
	 */
	public static StateListDrawable grayButtonDrawableC(int imgId, Context mContext,float rate) {
		StateListDrawable mSLDrawable = new StateListDrawable();
		Drawable mDrawableNormal = mContext.getResources().getDrawable(imgId);
		InputStream ins = mContext.getResources().openRawResource(imgId);
		Bitmap mBitmapPress = BitmapFactory.decodeStream(ins, null, null);
		try {
			ins.close();
		} catch (Exception e) {
		}
		int w = mBitmapPress.getWidth();
		int h = mBitmapPress.getHeight();
		Bitmap mBmp = Bitmap.createBitmap(w, h, Config.ARGB_8888);
		Canvas mCanvas = new Canvas(mBmp);
		mCanvas.drawColor(Color.TRANSPARENT);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		ColorMatrix mCM = new ColorMatrix();
		mCM.reset();
		// Row-major 4x5 matrix with rows for R, G, B and A output: rate on the diagonal of the
		// first three, 1 for alpha, zero offsets. With rate 0.8, pixel (200, 100, 50, 255) becomes
		// (160, 80, 40, 255).
		mCM.set(new float[] { rate, 0, 0, 0, 0, 0, rate, 0,
				0, 0, 0, 0, rate, 0, 0, 0, 0, 0, 1, 0 });
		paint.setColorFilter(new ColorMatrixColorFilter(mCM));
		mCanvas.drawBitmap(mBitmapPress, 0, 0, paint);
		Drawable mDrawablePressed = new BitmapDrawable(mContext.getResources(),
				mBmp.copy(Config.ARGB_8888, true));
		mSLDrawable.addState(new int[] { android.R.attr.state_pressed },
				mDrawablePressed);
		mSLDrawable.addState(new int[] { -android.R.attr.state_pressed },
				mDrawableNormal);
		mSLDrawable.addState(new int[] {}, mDrawableNormal);
		// When the pressed state ends, the pressed image fades out over 80 ms.
		mSLDrawable.setExitFadeDuration(80);
		mBitmapPress.recycle();
		mBmp.recycle();
		return mSLDrawable;
	}
	
	/**
	 * Returns a new bitmap in bmp's config with RGB scaled by rate, using the same matrix as
	 * grayButtonDrawableC; bmp is not modified, and both bitmaps stay with the caller.
	 */
	public static Bitmap getGrayBitmap(Bitmap bmp,float rate) {
		int w = bmp.getWidth();
		int h = bmp.getHeight();
		Bitmap mBmpGray = Bitmap.createBitmap(w, h, bmp.getConfig());
		Canvas mCanvas = new Canvas(mBmpGray);
		mCanvas.drawColor(Color.TRANSPARENT);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		ColorMatrix mCM = new ColorMatrix();
		mCM.reset();
		mCM.set(new float[] { rate, 0, 0, 0, 0, 0, rate, 0, 0,
				0, 0, 0, rate, 0, 0, 0, 0, 0, 1, 0 });
		paint.setColorFilter(new ColorMatrixColorFilter(mCM));
		mCanvas.drawBitmap(bmp, 0, 0, paint);
		return mBmpGray;
	}

	/**
	 * Fixed-rate variant that scales RGB by 0.96, e.g. a channel value of 250 becomes 240; the
	 * normal state wraps oriBmp itself, which remains the caller's.
	 */
	public static StateListDrawable grayButtonDrawableC(Bitmap oriBmp, Context mContext) {
		StateListDrawable mSLDrawable = new StateListDrawable();
		Drawable mDrawableNormal = new BitmapDrawable(mContext.getResources(),oriBmp);
		Bitmap mBitmapPress = oriBmp.copy(oriBmp.getConfig(),true);
		int w = mBitmapPress.getWidth();
		int h = mBitmapPress.getHeight();
		Bitmap mBmpGray = Bitmap.createBitmap(w, h, oriBmp.getConfig());
		Canvas mCanvas = new Canvas(mBmpGray);
		mCanvas.drawColor(Color.TRANSPARENT);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		ColorMatrix mCM = new ColorMatrix();
		mCM.reset();
		mCM.set(new float[] { 0.96f, 0, 0, 0, 0, 0, 0.96f, 0,
				0, 0, 0, 0, 0.96f, 0, 0, 0, 0, 0, 1, 0 });
		paint.setColorFilter(new ColorMatrixColorFilter(mCM));
		mCanvas.drawBitmap(mBitmapPress, 0, 0, paint);
		Drawable mDrawablePressed = new BitmapDrawable(mContext.getResources(),
				mBmpGray);
		mSLDrawable.addState(new int[] { android.R.attr.state_pressed },
				mDrawablePressed);
		mSLDrawable.addState(new int[] { -android.R.attr.state_pressed },
				mDrawableNormal);
		mSLDrawable.addState(new int[] {}, mDrawableNormal);
		// Exit fade of 50 ms, shorter than the 80 ms of the resource-based variant.
		mSLDrawable.setExitFadeDuration(50);
		mBitmapPress.recycle();
		return mSLDrawable;
	}

	/**
	 * Decodes src once, downsampled by mask through inSampleSize, and builds both states from that
	 * bitmap; e.g. mask 2 turns a 400x400 image into 200x200, and values of 1 or less decode at
	 * full size.
	 */
	public static StateListDrawable pressedButtonDrawable2(Context mContext,
			int src, int mask) {
		StateListDrawable mSLDrawable = new StateListDrawable();
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = false;
		options.inSampleSize = mask;
		InputStream ins = mContext.getResources().openRawResource(src);
		Bitmap mBmpNormal = BitmapFactory.decodeStream(ins, null, options);
		try {
			ins.close();
		} catch (Exception e) {
		}
		// Wraps a copy so the drawable stays independent of mBmpNormal, which is reassigned to the
		// scaled bitmap below and then recycled.
		Drawable mDrawableNormal = new BitmapDrawable(mContext.getResources(),
				mBmpNormal.copy(Config.ARGB_8888, true));
		int w = mBmpNormal.getWidth();
		int h = mBmpNormal.getHeight();
		Bitmap mBmpPressed = Bitmap.createBitmap(w, h, Config.ARGB_8888);
		Canvas mCanvas = new Canvas(mBmpPressed);
		mCanvas.drawColor(Color.TRANSPARENT);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		Matrix m = new Matrix();
		m.setScale(0.94f, 0.94f);
		// Applies the same 94% shrink and 3% centering offset as pressedButtonDrawableC; w and h
		// were read before this reassignment, so the offset uses the decoded size.
		mBmpNormal = Bitmap.createBitmap(mBmpNormal, 0, 0,
				mBmpNormal.getWidth(), mBmpNormal.getHeight(), m, true);
		mCanvas.drawBitmap(mBmpNormal, w * 0.03f, h * 0.03f, paint);
		Drawable mDrawablePressed = new BitmapDrawable(mContext.getResources(),
				mBmpPressed.copy(Config.ARGB_8888, true));
		mSLDrawable.addState(new int[] { android.R.attr.state_pressed },
				mDrawablePressed);
		mSLDrawable.addState(new int[] { -android.R.attr.state_pressed },
				mDrawableNormal);
		mSLDrawable.addState(new int[] {}, mDrawableNormal);
		// Both recycled bitmaps were copied into the drawables before this point.
		mBmpNormal.recycle();
		mBmpPressed.recycle();
		return mSLDrawable;
	}

}
