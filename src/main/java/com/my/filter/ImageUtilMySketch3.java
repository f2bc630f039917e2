/*
 * Turns a photo into a pencil-sketch bitmap by stacking semi-transparent layers on a white canvas.
 * sketch() first grays the input in place. It then loads pencil texture drawables, scales each to
 * cover the photo, and mirrors some of them by sectionId. black(), addPencilLines1() and
 * addPencilLinesBlock() each build a per-pixel layer whose color and alpha come from the texture
 * and whose strength depends on the gray level at that pixel; these layers are drawn in a fixed
 * order with fixed alphas and the result is passed to ImageUtilBlueFilm. The static preSketch() is
 * a separate step that fades the photo's border into a brightened blur of itself, and black()
 * reads the lineRate field, which sketch() changes partway through its run.
 */
package com.my.filter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;

import com.melvitro.memory.R;

import java.io.InputStream;

public class ImageUtilMySketch3 {
	/**
	 * Values for style. black() tests only for SMOOTH, so LINE and any other value take its plain
	 * alpha formula. These are instance constants, not static ones.
	 */
	public final int SMOOTH=1;
	public final int LINE=2;
	public int style=SMOOTH;
	private Context mContext;
	/**
	 * Chooses how the pencil1_3 to pencil1_6 textures are mirrored in sketch(): 2 mirrors left to
	 * right, 3 mirrors top to bottom and 4 does both; any other value leaves them as loaded.
	 */
	public int sectionId=1;
	/**
	 * Upper bound for a color channel and for alpha; the helpers clamp to it and subtract from it.
	 */
	private final int MAX_VALUE = 255;
	/**
	 * Multiplier on the average pencil color when black() computes alpha in SMOOTH style, so
	 * larger values give lower alpha.
	 */
	private float lineRate=1.15f;
	
	/**
	 * The context is used only by sketch() to open raw drawable resources, so it must still be
	 * valid when sketch() runs.
	 */
	public ImageUtilMySketch3(int style, int section, Context cont) {
		this.sectionId = section;
		this.style = style;
		mContext = cont;
	}
	
	
	/**
	 * 最大深度
	 * @param bm
	 * @return
	 */
	public Bitmap sketch(Bitmap bm) {
		// bmpT is the same object as bm, so gray() below rewrites the caller's bitmap, and bm is
		// recycled before sketch() returns: the caller must not use its bitmap after this call.
		Bitmap bmpT = bm;
		int w = bmpT.getWidth(), h = bmpT.getHeight();
		
		// Mode 0 averages R, G and B and writes R=G=B, which the helpers rely on when they read
		// the gray value from the red channel alone.
		gray(bmpT, 0);
		lineRate = 1.15f;
		
		InputStream is0 = mContext.getResources().openRawResource(R.drawable.pencil1_0);  
		Bitmap p = BitmapFactory.decodeStream(is0, null, null); 
		try {
			is0.close();
		} catch (Exception e) {
		}
		
		// The scale is computed from pencil1_0 only and reused for every later texture. A later
		// texture covers the canvas only if it is at least as large as pencil1_0 after scaling,
		// and any area it leaves uncovered stays white.
		int pw = p.getWidth(), ph = p.getHeight();
		
		// Uniform scale large enough for the texture to cover both dimensions; the overflow is
		// cropped when it is drawn at the origin. Example: an 800x600 photo and a 400x400 texture
		// give max(2, 1.5) = 2, so the texture becomes 800x800 and its bottom 200 rows fall
		// outside the canvas.
		float scaleWidth1 = ((float) w) / pw; 
		float scaleHeight1 = ((float) h) / ph; 
		float scale1 = Math.max(scaleWidth1, scaleHeight1);
		Matrix matrix = new Matrix(); 
		matrix.setScale(scale1, scale1); 
		// 得到新的图片 
		p = Bitmap.createBitmap(p, 0, 0, p.getWidth(), p.getHeight(), matrix, true); 
		// copy() with isMutable true gives a mutable ARGB_8888 bitmap, which replaces p.
		p=p.copy(Bitmap.Config.ARGB_8888, true);
		
		// Each texture is drawn on a white w x h bitmap so the helpers can read it with the
		// photo's own width and height.
		Bitmap p0 = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas p0_c = new Canvas(p0);
		p0_c.drawColor(Color.WHITE);
		Paint paint_p0 = new Paint(Paint.ANTI_ALIAS_FLAG);
		p0_c.drawBitmap(p, 0, 0, paint_p0);
		
		Bitmap p1 = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		InputStream is1 = mContext.getResources().openRawResource(R.drawable.pencil1_1);  
		p = BitmapFactory.decodeStream(is1, null, null); 
		try {
			is1.close();
		} catch (Exception e) {
		}
		
		Matrix matrix1 = new Matrix(); 
		matrix1.setScale(scale1, scale1); 
		// 得到新的图片 
		p = Bitmap.createBitmap(p, 0, 0, p.getWidth(), p.getHeight(), matrix1, true); 
		p=p.copy(Bitmap.Config.ARGB_8888, true);
		
		Canvas p1_c = new Canvas(p1);
		p1_c.drawColor(Color.WHITE);
		Paint paint_p1 = new Paint(Paint.ANTI_ALIAS_FLAG);
		p1_c.drawBitmap(p, 0, 0, paint_p1);
		
		Bitmap p1_2 = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		InputStream is1_2 = mContext.getResources().openRawResource(R.drawable.pencil1_2);  
		p = BitmapFactory.decodeStream(is1_2, null, null); 
		try {
			is1_2.close();
		} catch (Exception e) {
		}
		
		Matrix matrix1_2 = new Matrix(); 
		matrix1_2.setScale(scale1, scale1); 
		// 得到新的图片 
		p = Bitmap.createBitmap(p, 0, 0, p.getWidth(), p.getHeight(), matrix1_2, true); 
		p=p.copy(Bitmap.Config.ARGB_8888, true);
		
		Canvas p1_2_c = new Canvas(p1_2);
		p1_2_c.drawColor(Color.WHITE);
		Paint paint_p1_2 = new Paint(Paint.ANTI_ALIAS_FLAG);
		p1_2_c.drawBitmap(p, 0, 0, paint_p1_2);
		
		// Recycles the scaled pencil1_2 bitmap now that it has been drawn into p1_2.
		p.recycle();
		
		Bitmap mybmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvasMybmp = new Canvas(mybmp); 
		canvasMybmp.drawColor(Color.WHITE);  
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

		// Base layer at full alpha. addPencilLinesBlock shows p0 where gray is up to 55 and p1
		// where it is 56 to 134, and makes brighter pixels fully transparent.
		paint.setAlpha(MAX_VALUE); 
		Bitmap temp = addPencilLinesBlock(bm, p0, p1).copy(Bitmap.Config.ARGB_8888, true);
		canvasMybmp.drawBitmap(temp, 0, 0, paint);    
		
		// p0 and p1 are not read again after the block layer.
		p0.recycle();
		p1.recycle();
		
		// Alpha 125 of 255 is about 49 percent; addPencilLines1 shades every pixel of p1_2
		// according to its gray level.
		temp = addPencilLines1(bm, p1_2).copy(Bitmap.Config.ARGB_8888, true);
		paint.setAlpha(125); 
		canvasMybmp.drawBitmap(temp, 0, 0, paint);  
		
		// Three more gray bases, copied from the already gray bm and run through modes 1, 2 and 3.
		// Together with bm they are the four bases that every following texture pass is applied
		// to.
		Bitmap gray_lm = bm.copy(bm.getConfig(), true);
		gray(gray_lm, 1);
		Bitmap gray_mr = bm.copy(bm.getConfig(), true);
		gray(gray_mr, 2);
		Bitmap gray_ml = bm.copy(bm.getConfig(), true);
		gray(gray_ml, 3);
		
		
		// Each of the four bases goes through ImageUtilProfile.profile and is layered at alpha 40,
		// with bm's result at 60; temp is reassigned for each layer.
		temp = new ImageUtilProfile().profile(gray_lm).copy(Bitmap.Config.ARGB_8888, true);  
		paint.setAlpha(40);
		canvasMybmp.drawBitmap(temp, 0, 0, paint); 
		
		temp = new ImageUtilProfile().profile(gray_mr).copy(Bitmap.Config.ARGB_8888, true);  
		paint.setAlpha(40);
		canvasMybmp.drawBitmap(temp, 0, 0, paint); 
		
		temp = new ImageUtilProfile().profile(gray_ml).copy(Bitmap.Config.ARGB_8888, true);  
		paint.setAlpha(40);
		canvasMybmp.drawBitmap(temp, 0, 0, paint);
		
		temp = new ImageUtilProfile().profile(bm).copy(Bitmap.Config.ARGB_8888, true);  
		paint.setAlpha(60);
		canvasMybmp.drawBitmap(temp, 0, 0, paint);
		

		// Same load, scale and white-canvas steps as above, for pencil1_3. Unlike the first
		// textures, this one is mirrored by sectionId before use.
		Bitmap p1_3 = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		InputStream is1_3 = mContext.getResources().openRawResource(R.drawable.pencil1_3);  
		p = BitmapFactory.decodeStream(is1_3, null, null); 
		try {
			is1_3.close();
		} catch (Exception e) {
		}
		
		Matrix matrix1_3 = new Matrix(); 
		matrix1_3.setScale(scale1, scale1); 
		// 得到新的图片 
		p = Bitmap.createBitmap(p, 0, 0, p.getWidth(), p.getHeight(), matrix1_3, true); 
		p=p.copy(Bitmap.Config.ARGB_8888, true);
		
		Canvas p1_3_c = new Canvas(p1_3);
		p1_3_c.drawColor(Color.WHITE);
		Paint paint_p1_3 = new Paint(Paint.ANTI_ALIAS_FLAG);
		p1_3_c.drawBitmap(p, 0, 0, paint_p1_3);
		
		p.recycle();
		
		// Case 4 mirrors vertically and then horizontally, which equals a 180-degree rotation.
		// Each result is copied to a mutable ARGB_8888 bitmap.
		switch (sectionId) {
		case 2:
			p1_3 = reverseHorizontal(p1_3).copy(Bitmap.Config.ARGB_8888, true);
			break;
		case 3:
			p1_3 = reverseVertical(p1_3).copy(Bitmap.Config.ARGB_8888, true);
			break;
		case 4:
			p1_3 = reverseHorizontal(reverseVertical(p1_3).copy(Bitmap.Config.ARGB_8888, true));
			p1_3 = p1_3.copy(Bitmap.Config.ARGB_8888, true);
			break;

		default:
			break;
		}
		
		// black() darkens the texture by the base's gray band. The three channel bases go in at
		// alpha 40 and bm at 60, the pattern also used for pencil1_4 to pencil1_6.
		temp = black(gray_lm, p1_3).copy(Bitmap.Config.ARGB_8888, true);  
		paint.setAlpha(40);
		canvasMybmp.drawBitmap(temp, 0, 0, paint);  
		
		temp = black(gray_mr, p1_3).copy(Bitmap.Config.ARGB_8888, true);  
		paint.setAlpha(40);
		canvasMybmp.drawBitmap(temp, 0, 0, paint);  
		
		temp = black(gray_ml, p1_3).copy(Bitmap.Config.ARGB_8888, true);  
		paint.setAlpha(40);
		canvasMybmp.drawBitmap(temp, 0, 0, paint);  
		
		temp = black(bm, p1_3).copy(Bitmap.Config.ARGB_8888, true);  
		paint.setAlpha(60);
		canvasMybmp.drawBitmap(temp, 0, 0, paint);  
		
		p1_3.recycle();
		

		// pencil1_4, pencil1_5 and pencil1_6 repeat the pencil1_3 steps: each is mirrored by
		// sectionId and then layered over the four bases.
		Bitmap p1_4 = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		InputStream is1_4 = mContext.getResources().openRawResource(R.drawable.pencil1_4);  
		p = BitmapFactory.decodeStream(is1_4, null, null); 
		try {
			is1_4.close();
		} catch (Exception e) {
		}
		
		Matrix matrix1_4 = new Matrix(); 
		matrix1_4.setScale(scale1, scale1); 
		// 得到新的图片 
		p = Bitmap.createBitmap(p, 0, 0, p.getWidth(), p.getHeight(), matrix1_4, true); 
		p=p.copy(Bitmap.Config.ARGB_8888, true);
		
		Canvas p1_4_c = new Canvas(p1_4);
		p1_4_c.drawColor(Color.WHITE);
		Paint paint_p1_4 = new Paint(Paint.ANTI_ALIAS_FLAG);
		p1_4_c.drawBitmap(p, 0, 0, paint_p1_4);
		
		p.recycle();
		
		
		switch (sectionId) {
		case 2:
			p1_4 = reverseHorizontal(p1_4).copy(Bitmap.Config.ARGB_8888, true);
			break;
		case 3:
			p1_4 = reverseVertical(p1_4).copy(Bitmap.Config.ARGB_8888, true);
			break;
		case 4:
			p1_4 = reverseHorizontal(reverseVertical(p1_4).copy(Bitmap.Config.ARGB_8888, true));
			p1_4 = p1_4.copy(Bitmap.Config.ARGB_8888, true);
			break;

		default:
			break;
		}
		
		temp = black(gray_lm, p1_4).copy(Bitmap.Config.ARGB_8888, true);  
		paint.setAlpha(40);
		canvasMybmp.drawBitmap(temp, 0, 0, paint);  
		
		temp = black(gray_mr, p1_4).copy(Bitmap.Config.ARGB_8888, true);  
		paint.setAlpha(40);
		canvasMybmp.drawBitmap(temp, 0, 0, paint);  
		
		temp = black(gray_ml, p1_4).copy(Bitmap.Config.ARGB_8888, true);  
		paint.setAlpha(40);
		canvasMybmp.drawBitmap(temp, 0, 0, paint);  
		
		temp = black(bm, p1_4).copy(Bitmap.Config.ARGB_8888, true);  
		paint.setAlpha(60);
		canvasMybmp.drawBitmap(temp, 0, 0, paint);  
		
		p1_4.recycle();
		
		Bitmap p1_5 = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		InputStream is1_5 = mContext.getResources().openRawResource(R.drawable.pencil1_5);  
		p = BitmapFactory.decodeStream(is1_5, null, null); 
		try {
			is1_5.close();
		} catch (Exception e) {
		}
		
		Matrix matrix1_5 = new Matrix(); 
		matrix1_5.setScale(scale1, scale1); 
		// 得到新的图片 
		p = Bitmap.createBitmap(p, 0, 0, p.getWidth(), p.getHeight(), matrix1_5, true); 
		p=p.copy(Bitmap.Config.ARGB_8888, true);
		
		Canvas p1_5_c = new Canvas(p1_5);
		p1_5_c.drawColor(Color.WHITE);
		Paint paint_p1_5 = new Paint(Paint.ANTI_ALIAS_FLAG);
		p1_5_c.drawBitmap(p, 0, 0, paint_p1_5);
		
		p.recycle();
		
		switch (sectionId) {
		case 2:
			p1_5 = reverseHorizontal(p1_5).copy(Bitmap.Config.ARGB_8888, true);
			break;
		case 3:
			p1_5 = reverseVertical(p1_5).copy(Bitmap.Config.ARGB_8888, true);
			break;
		case 4:
			p1_5 = reverseHorizontal(reverseVertical(p1_5).copy(Bitmap.Config.ARGB_8888, true));
			p1_5 = p1_5.copy(Bitmap.Config.ARGB_8888, true);
			break;

		default:
			break;
		}
		
		temp = black(gray_lm, p1_5).copy(Bitmap.Config.ARGB_8888, true);  
		paint.setAlpha(40);
		canvasMybmp.drawBitmap(temp, 0, 0, paint);  
		
		temp = black(gray_mr, p1_5).copy(Bitmap.Config.ARGB_8888, true);  
		paint.setAlpha(40);
		canvasMybmp.drawBitmap(temp, 0, 0, paint);  
		
		temp = black(gray_ml, p1_5).copy(Bitmap.Config.ARGB_8888, true);  
		paint.setAlpha(40);
		canvasMybmp.drawBitmap(temp, 0, 0, paint);  
		
		temp = black(bm, p1_5).copy(Bitmap.Config.ARGB_8888, true);  
		paint.setAlpha(60);
		canvasMybmp.drawBitmap(temp, 0, 0, paint);  
		
		p1_5.recycle();
		
		Bitmap p1_6 = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		InputStream is1_6 = mContext.getResources().openRawResource(R.drawable.pencil1_6);  
		p = BitmapFactory.decodeStream(is1_6, null, null); 
		try {
			is1_6.close();
		} catch (Exception e) {
		}
		
		Matrix matrix1_6 = new Matrix(); 
		matrix1_6.setScale(scale1, scale1); 
		// 得到新的图片 
		p = Bitmap.createBitmap(p, 0, 0, p.getWidth(), p.getHeight(), matrix1_6, true); 
		p=p.copy(Bitmap.Config.ARGB_8888, true);
		
		Canvas p1_6_c = new Canvas(p1_6);
		p1_6_c.drawColor(Color.WHITE);
		Paint paint_p1_6 = new Paint(Paint.ANTI_ALIAS_FLAG);
		p1_6_c.drawBitmap(p, 0, 0, paint_p1_6);
		
		switch (sectionId) {
		case 2:
			p1_6 = reverseHorizontal(p1_6).copy(Bitmap.Config.ARGB_8888, true);
			break;
		case 3:
			p1_6 = reverseVertical(p1_6).copy(Bitmap.Config.ARGB_8888, true);
			break;
		case 4:
			p1_6 = reverseHorizontal(reverseVertical(p1_6).copy(Bitmap.Config.ARGB_8888, true));
			p1_6 = p1_6.copy(Bitmap.Config.ARGB_8888, true);
			break;

		default:
			break;
		}
		
		temp = black(gray_lm, p1_6).copy(Bitmap.Config.ARGB_8888, true);  
		paint.setAlpha(40);
		canvasMybmp.drawBitmap(temp, 0, 0, paint);  
		
		temp = black(gray_mr, p1_6).copy(Bitmap.Config.ARGB_8888, true);  
		paint.setAlpha(40);
		canvasMybmp.drawBitmap(temp, 0, 0, paint);  
		
		temp = black(gray_ml, p1_6).copy(Bitmap.Config.ARGB_8888, true);  
		paint.setAlpha(40);
		canvasMybmp.drawBitmap(temp, 0, 0, paint);  
		
		temp = black(bm, p1_6).copy(Bitmap.Config.ARGB_8888, true);  
		paint.setAlpha(60);
		canvasMybmp.drawBitmap(temp, 0, 0, paint);  
		
		p1_6.recycle();
		
		
		// From here on in this call, black() weights its alpha by 1.5. Each sketch() call starts
		// again at 1.15.
		lineRate = 1.5f;
		
		// The last two passes reuse pencil1_2 and then pencil1_1 without mirroring, with lineRate
		// at 1.5 so black() gives lower alpha. This pass uses alphas 25 and 30.
		Bitmap p1_f1 = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		InputStream is1_f1 = mContext.getResources().openRawResource(R.drawable.pencil1_2);  
		p = BitmapFactory.decodeStream(is1_f1, null, null); 
		try {
			is1_f1.close();
		} catch (Exception e) {
		}
		
		Matrix matrix1_f1 = new Matrix(); 
		matrix1_f1.setScale(scale1, scale1); 
		// 得到新的图片 
		p = Bitmap.createBitmap(p, 0, 0, p.getWidth(), p.getHeight(), matrix1_f1, true); 
		p=p.copy(Bitmap.Config.ARGB_8888, true);
		
		Canvas p1_f1_c = new Canvas(p1_f1);
		p1_f1_c.drawColor(Color.WHITE);
		Paint paint_p1_f1 = new Paint(Paint.ANTI_ALIAS_FLAG);
		p1_f1_c.drawBitmap(p, 0, 0, paint_p1_f1);
		
		
		temp = black(gray_lm, p1_f1).copy(Bitmap.Config.ARGB_8888, true);  
		paint.setAlpha(25);
		canvasMybmp.drawBitmap(temp, 0, 0, paint); 
		
		temp = black(gray_mr, p1_f1).copy(Bitmap.Config.ARGB_8888, true);  
		paint.setAlpha(25);
		canvasMybmp.drawBitmap(temp, 0, 0, paint); 
		
		temp = black(gray_ml, p1_f1).copy(Bitmap.Config.ARGB_8888, true);  
		paint.setAlpha(25);
		canvasMybmp.drawBitmap(temp, 0, 0, paint); 
		
		temp = black(bm, p1_f1).copy(Bitmap.Config.ARGB_8888, true);  
		paint.setAlpha(30);
		canvasMybmp.drawBitmap(temp, 0, 0, paint); 
		
		p1_f1.recycle();
		
		// Second final pass with pencil1_1, layered at alpha 45 for the channel bases and 60 for
		// bm.
		Bitmap p1_f2 = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		InputStream is1_f2 = mContext.getResources().openRawResource(R.drawable.pencil1_1);  
		p = BitmapFactory.decodeStream(is1_f2, null, null); 
		try {
			is1_f2.close();
		} catch (Exception e) {
		}
		
		Matrix matrix1_f2 = new Matrix(); 
		matrix1_f2.setScale(scale1, scale1); 
		// 得到新的图片 
		p = Bitmap.createBitmap(p, 0, 0, p.getWidth(), p.getHeight(), matrix1_f2, true); 
		p=p.copy(Bitmap.Config.ARGB_8888, true);
		
		Canvas p1_f2_c = new Canvas(p1_f2);
		p1_f2_c.drawColor(Color.WHITE);
		Paint paint_p1_f2 = new Paint(Paint.ANTI_ALIAS_FLAG);
		p1_f2_c.drawBitmap(p, 0, 0, paint_p1_f2);
		
		
		temp = black(gray_lm, p1_f2).copy(Bitmap.Config.ARGB_8888, true);  
		paint.setAlpha(45);
		canvasMybmp.drawBitmap(temp, 0, 0, paint);  
		
		temp = black(gray_mr, p1_f2).copy(Bitmap.Config.ARGB_8888, true);  
		paint.setAlpha(45);
		canvasMybmp.drawBitmap(temp, 0, 0, paint); 
		
		temp = black(gray_ml, p1_f2).copy(Bitmap.Config.ARGB_8888, true);  
		paint.setAlpha(45);
		canvasMybmp.drawBitmap(temp, 0, 0, paint); 
		
		temp = black(bm, p1_f2).copy(Bitmap.Config.ARGB_8888, true);  
		paint.setAlpha(60);
		canvasMybmp.drawBitmap(temp, 0, 0, paint); 
		
		p1_f2.recycle();
		
		// The finished composite goes through ImageUtilBlueFilm.process with 0.25, and that result
		// is what sketch() returns.
		mybmp = new ImageUtilBlueFilm().process(mybmp, 0.25f);
		
		// Recycles the caller's input bitmap together with the last layer and the three extra
		// bases.
		bm.recycle();
		temp.recycle();
		gray_lm.recycle();
		gray_mr.recycle();
		gray_ml.recycle();
				
		return mybmp;
	}
	
	/**
	 * 按灰度分段压暗铅笔纹理
	 * pencil 铅笔
	 * @param bmp0
	 * @param pencil
	 * @return
	 */
	private Bitmap black(Bitmap bmp0, Bitmap pencil) {
		// Builds a new ARGB_8888 layer the size of bmp0. Each pixel takes the texture color,
		// lightens it by the base's gray and then darkens it by a factor chosen from the gray
		// band.
		int w = bmp0.getWidth(), h = bmp0.getHeight();  
		int[] pixels = new int[w * h];
		int[] pixels_pencil = new int[w * h];

		// Both bitmaps are read with bmp0's width and height, so pencil must be at least that
		// large or getPixels throws IllegalArgumentException. sketch() passes textures drawn on
		// canvases of exactly that size.
		bmp0.getPixels(pixels, 0, w, 0, 0, w, h);
		pencil.getPixels(pixels_pencil, 0, w, 0, 0, w, h);

		for (int i = 0; i < h; i++) {
			for (int pix = 0; pix < w; pix++) {
 
				int ii = i * w + pix;

				// Red stands for gray because the bases passed in have R=G=B.
				int gray = Color.red(pixels[ii]);// 读该点灰度
				int r, g, b;

				int r_p = Color.red(pixels_pencil[ii]);
				int g_p = Color.green(pixels_pencil[ii]);
				int b_p = Color.blue(pixels_pencil[ii]);
								
				// The shared term 255 - (255 - c)*(1 - gray/255) moves pencil channel c toward
				// white as gray rises, and the factor then darkens it. The factor is 0.04 below 5
				// and 0.06 below 8, then rises 0.06 per band of 8 up to 0.72 and 0.07 per band up
				// to 0.93 below 120. Example: gray 50 and channel 100 give 255 - 155*0.804 =
				// 130.4, and times 0.42 for the 48-55 band that is 54.
				if(gray<5){
					r = (int)((255 - (255 - r_p) * (1f - gray/255f)) * 0.04f);
					g = (int)((255 - (255 - g_p) * (1f - gray/255f)) * 0.04f);
					b = (int)((255 - (255 - b_p) * (1f - gray/255f)) * 0.04f);
					
				}else if(gray<8){
					r = (int)((255 - (255 - r_p) * (1f - gray/255f)) * .06f);
					g = (int)((255 - (255 - g_p) * (1f - gray/255f)) * .06f);
					b = (int)((255 - (255 - b_p) * (1f - gray/255f)) * .06f);
				}else if (gray < 16) {
					r = (int)((255 - (255 - r_p) * (1f - gray/255f)) * .12f);
					g = (int)((255 - (255 - g_p) * (1f - gray/255f)) * .12f);
					b = (int)((255 - (255 - b_p) * (1f - gray/255f)) * .12f);
					
				}else if(gray<24){
					r = (int)((255 - (255 - r_p) * (1f - gray/255f)) * .18f);
					g = (int)((255 - (255 - g_p) * (1f - gray/255f)) * .18f);
					b = (int)((255 - (255 - b_p) * (1f - gray/255f)) * .18f);
				}else if(gray<32){
					r = (int)((255 - (255 - r_p) * (1f - gray/255f)) * .24f);
					g = (int)((255 - (255 - g_p) * (1f - gray/255f)) * .24f);
					b = (int)((255 - (255 - b_p) * (1f - gray/255f)) * .24f);
				}else if(gray<40){
					r = (int)((255 - (255 - r_p) * (1f - gray/255f)) * .30f);
					g = (int)((255 - (255 - g_p) * (1f - gray/255f)) * .30f);
					b = (int)((255 - (255 - b_p) * (1f - gray/255f)) * .30f);
				}else if (gray < 48) {
					r = (int)((255 - (255 - r_p) * (1f - gray/255f)) * .36f);
					g = (int)((255 - (255 - g_p) * (1f - gray/255f)) * .36f);
					b = (int)((255 - (255 - b_p) * (1f - gray/255f)) * .36f);
				}else if(gray<56){
					r = (int)((255 - (255 - r_p) * (1f - gray/255f)) * .42f);
					g = (int)((255 - (255 - g_p) * (1f - gray/255f)) * .42f);
					b = (int)((255 - (255 - b_p) * (1f - gray/255f)) * .42f);
				}else if (gray < 64) {
					r = (int)((255 - (255 - r_p) * (1f - gray/255f)) * .48f);
					g = (int)((255 - (255 - g_p) * (1f - gray/255f)) * .48f);
					b = (int)((255 - (255 - b_p) * (1f - gray/255f)) * .48f);
				}else if(gray<72){
					r = (int)((255 - (255 - r_p) * (1f - gray/255f)) * .54f);
					g = (int)((255 - (255 - g_p) * (1f - gray/255f)) * .54f);
					b = (int)((255 - (255 - b_p) * (1f - gray/255f)) * .54f);
				}else if (gray < 80) {
					r = (int)((255 - (255 - r_p) * (1f - gray/255f)) * .60f);
					g = (int)((255 - (255 - g_p) * (1f - gray/255f)) * .60f);
					b = (int)((255 - (255 - b_p) * (1f - gray/255f)) * .60f);
				}else if(gray<88){
					r = (int)((255 - (255 - r_p) * (1f - gray/255f)) * .66f);
					g = (int)((255 - (255 - g_p) * (1f - gray/255f)) * .66f);
					b = (int)((255 - (255 - b_p) * (1f - gray/255f)) * .66f);
				}else if(gray<96){
					r = (int)((255 - (255 - r_p) * (1f - gray/255f)) * .72f);
					g = (int)((255 - (255 - g_p) * (1f - gray/255f)) * .72f);
					b = (int)((255 - (255 - b_p) * (1f - gray/255f)) * .72f);
				}else if (gray < 104) {
					r = (int)((255 - (255 - r_p) * (1f - gray/255f)) * .79f);
					g = (int)((255 - (255 - g_p) * (1f - gray/255f)) * .79f);
					b = (int)((255 - (255 - b_p) * (1f - gray/255f)) * .79f);
				}else if(gray<112){
					r = (int)((255 - (255 - r_p) * (1f - gray/255f)) * .86f);
					g = (int)((255 - (255 - g_p) * (1f - gray/255f)) * .86f);
					b = (int)((255 - (255 - b_p) * (1f - gray/255f)) * .86f);
				}else if (gray < 120) {
					r = (int)((255 - (255 - r_p) * (1f - gray/255f)) * .93f);
					g = (int)((255 - (255 - g_p) * (1f - gray/255f)) * .93f);
					b = (int)((255 - (255 - b_p) * (1f - gray/255f)) * .93f);
				}else {
					r = (int)(255 - (255 - r_p) * (1f - gray/255f));
					r = Math.min(MAX_VALUE, Math.max(0, r));
					g = r;
					b = r;
				}

				// SMOOTH alpha is 255 minus lineRate times the average color, capped at 255 - gray
				// and floored at 0. Continuing the example, (54,54,54) with lineRate 1.15 gives
				// 255 - 62.1 = 192.9, which is below the cap of 205, so alpha is 192; with
				// lineRate 1.5 it becomes 174. Other styles use 255 minus the plain average, which
				// here is 201.
				if(style==SMOOTH){
					pixels[ii] = Color.argb((int) Math.max(0, Math.min(MAX_VALUE-gray,MAX_VALUE - (lineRate*(r + g + b))/3)),r, g, b);
				}else{
					pixels[ii] = Color.argb(MAX_VALUE-(r + g + b)/3,r, g, b);
				}
			}
		}

		Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		bmp.setPixels(pixels, 0, w, 0, 0, w, h);
		return bmp;
	}
	

	/**
	 * 按灰度混合铅笔层
	 * pencil 铅笔
	 * @param bmp0
	 * @param pencil
	 * @return
	 */
	private Bitmap addPencilLines1(Bitmap bmp0, Bitmap pencil) {
		// Works like black() without the gray bands. The texture color is lightened toward white
		// by the base's gray, and alpha is the smaller of 255 - gray and 255 minus the average
		// result.
		int w = bmp0.getWidth(), h = bmp0.getHeight();  

		int[] pixels = new int[w * h];
		int[] pixels_pencil = new int[w * h];

		pencil.getPixels(pixels_pencil, 0, w, 0, 0, w, h);
		bmp0.getPixels(pixels, 0, w, 0, 0, w, h);

		for (int i = 0; i < h; i++) {
			for (int pix = 0; pix < w; pix++) {
 
				int ii = i * w + pix;

				int gray = Color.red(pixels[ii]);// 读该点灰度
				int r, g, b;

				int color = pixels_pencil[ii];
				int r_p = Color.red(color);
				int g_p = Color.green(color);
				int b_p = Color.blue(color);
							
				// Example: gray 200 and channel 0 give 255 - 255*(1 - 200/255) = 200, and if all
				// channels match, alpha is min(55, 55) = 55. A white texture pixel gives 255 and
				// alpha 0 at any gray.
				r = (int)(255 - (255 - r_p) * (1f - gray/255f));
				g = (int)(255 - (255 - g_p) * (1f - gray/255f));
				b = (int)(255 - (255 - b_p) * (1f - gray/255f));

				r = Math.min(MAX_VALUE, Math.max(0, r));
				g = Math.min(MAX_VALUE, Math.max(0, g));
				b = Math.min(MAX_VALUE, Math.max(0, b));
				pixels[ii] = Color.argb(Math.min(MAX_VALUE-gray,MAX_VALUE - (r + g + b) / 3), r, g, b);
			}
		}

		Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		bmp.setPixels(pixels, 0, w, 0, 0, w, h);
		return bmp;
	}
	
	/**
	 * 按灰度混合两个铅笔层
	 * pencil 铅笔 ,  pencil_thin 细铅笔
	 * @param bmp0
	 * @param pencil
	 * @param pencil_thin
	 * @return
	 */
	private Bitmap addPencilLinesBlock(Bitmap bmp0, Bitmap pencil, Bitmap pencil_thin) {
		// Picks, per pixel, which texture to show from the base's gray value and builds a new
		// layer the size of bmp0. Both textures must be at least that size.
		int w = bmp0.getWidth(), h = bmp0.getHeight();  

		int[] pixels = new int[w * h];
		int[] pixels_pencil = new int[w * h];
		int[] pixels_pencil_thin = new int[w * h];

		pencil.getPixels(pixels_pencil, 0, w, 0, 0, w, h);
		pencil_thin.getPixels(pixels_pencil_thin, 0, w, 0, 0, w, h);
		bmp0.getPixels(pixels, 0, w, 0, 0, w, h);

		for (int i = 0; i < h; i++) {
			for (int pix = 0; pix < w; pix++) {
 
				int ii = i * w + pix;

				int gray = Color.red(pixels[ii]);// 读该点灰度
				int r, g, b;
				
				// Gray 0-55 shows pencil, 56-134 shows pencil_thin, and 135 and above becomes
				// white.
				if (gray <= 55) {
					int color = pixels_pencil[ii];
					int r_p = Color.red(color);
					int g_p = Color.green(color);
					int b_p = Color.blue(color);
								
					r = r_p;
					g = g_p;
					b = b_p;
				}else if(gray < 135){
					int color = pixels_pencil_thin[ii];
					int r_p = Color.red(color);
					int g_p = Color.green(color);
					int b_p = Color.blue(color);
					
					r = r_p;
					g = g_p;
					b = b_p;
				} else {
					// White makes the alpha formula below give 255 - 255 = 0, so these pixels are
					// fully transparent and the layer leaves bright areas untouched.
					r = 255;
					g = 255;
					b = 255;
				}

				r = Math.min(MAX_VALUE, Math.max(0, r));
				g = Math.min(MAX_VALUE, Math.max(0, g));
				b = Math.min(MAX_VALUE, Math.max(0, b));
				// Alpha is capped by 255 - gray, so the texture shows more strongly over darker
				// base pixels. Example: gray 40 and a texture pixel averaging 100 give min(215,
				// 155) = 155.
				pixels[ii] = Color.argb(Math.min(MAX_VALUE-gray,MAX_VALUE - (r + g + b) / 3), r, g, b);
			}
		}

		Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		bmp.setPixels(pixels, 0, w, 0, 0, w, h);
		return bmp;
	}

	/**
	 * 灰度化 , flag_gray 0 标准灰度化 1 绿+蓝 2 红+蓝 3 红+绿
	 * @param bm
	 * @param flag_gray
	 */
	private void gray(Bitmap bm, int flag_gray) {
		// Rewrites bm in place with one opaque gray value per pixel, so bm must be mutable for
		// setPixels to succeed.
		int w = bm.getWidth(), h = bm.getHeight();  
		int[] pixels = new int[w * h];
		bm.getPixels(pixels, 0, w, 0, 0, w, h);
		for (int i = 0; i < h; i++) {
			for (int pix = 0; pix < w; pix++) {
				int ii = i * w + pix;//第i行第pix列的点
				int pixColor = pixels[ii];
				int pixR = Color.red(pixColor);
				int pixG = Color.green(pixColor);
				int pixB = Color.blue(pixColor);

				int gray=0;
				// Mode 0 and unknown modes average all three channels; modes 1, 2 and 3 each
				// average two channels and drop one. Example: (200, 100, 50) gives 116 in mode 0,
				// 75 in mode 1, 125 in mode 2 and 150 in mode 3.
				switch (flag_gray) {
				case 0:
					
					gray= (pixR+pixG+pixB)/3;
					
					break;
				case 1:
					
					gray = (int) (pixR * 0 + pixG * 0.5f + pixB * 0.5f);

					break;
				case 2:
					
					gray = (int) (pixR * 0.5f + pixG * 0 + pixB * 0.5f);
					
					break;
				case 3:
					
					gray = (int) (pixR * 0.5f + pixG * 0.5f + pixB * 0);
					
					
					break;
					

				default:
					
					gray= (pixR+pixG+pixB)/3;
					break;
				}

				// The original alpha is discarded and every pixel becomes fully opaque.
				pixels[ii] = Color.argb(255, gray, gray, gray);
			}
		}
		bm.setPixels(pixels, 0, w, 0, 0, w, h);  
	}
	
	/**
	 * 水平反转（左右颠倒）
	 * @param bmp
	 * @return
	 */
	private Bitmap reverseHorizontal(Bitmap bmp){
		Matrix m = new Matrix();
		// Row-major 3x3 matrix with an x scale of -1. createBitmap shifts the flipped bounds back
		// to the origin, so the result is a new bitmap of the same size, mirrored left to right.
		m.setValues(new float[] { -1, 0, 0, 0, 1, 0, 0, 0, 1 });
		Bitmap bmp1 = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(),
				bmp.getHeight(), m, true);
		
		return bmp1;
	}

	/**
	 * 垂直反转（上下颠倒）
	 * @param bmp
	 * @return
	 */
	private Bitmap reverseVertical(Bitmap bmp){
		Matrix m = new Matrix();
		// Same as reverseHorizontal but with a y scale of -1, so the image flips top to bottom.
		m.setValues(new float[] { 1, 0, 0, 0, -1, 0, 0, 0, 1 });
		Bitmap bmp1 = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(),
				bmp.getHeight(), m, true);
		
		return bmp1;
	}
	
	/**
	 * 预处理
	 * @param bm
	 * @return
	 */
	public static Bitmap preSketch(Bitmap bm){
		// Static and independent of the instance. Returns a new opaque bitmap in which the photo
		// shows fully in the interior and fades near the edges into a brightened, blurred copy of
		// itself.
		int w = bm.getWidth(), h = bm.getHeight();
		
		int mini = Math.min(w, h);

		// The blur radius is 1.2 percent of the shorter side, so a side of 800 gives 9. The
		// blurred bitmap is read as w x h below, so it must be at least that size.
		Bitmap mybmp_blur_c = FastBlurUtil.doBlur(bm, (int) (mini*0.012f), false);
		
		
		int[] pixels_blur_c = new int[w*h];
		int[] pixels = new int[w*h];
		
		
		
		bm.getPixels(pixels, 0, w, 0, 0, w, h);
		
		mybmp_blur_c.getPixels(pixels_blur_c, 0, w, 0, 0, w, h);
		
		// Its pixels are already copied into the array, so the blurred bitmap is recycled at once.
		mybmp_blur_c.recycle();

		// 边缘渐变区宽度
		int gap = (int) (mini*0.16f);
		
		float lumi = 1;
		
		// multi is the extra brightness given to the blur at the very edge.
		float multi = 0.25f;
		
		for (int i = 0; i < h; i++) {
			for (int pix = 0; pix < w; pix++) {
				int ii = i * w + pix;

				int color = pixels[ii];
				
				int originalR =  Color.red(color);
				int originalG = Color.green(color);
				int originalB = Color.blue(color);
				
				

				// The distance to the nearest edge is the smallest of the four distances, computed
				// as two pairwise minimums.
				int disMin=(Math.min(i, pix));
				int disMin2=(Math.min(h-1-i, w-1-pix));
				
				
				
				// Alpha rises linearly from 0 at the edge to 255 at gap pixels in, where gap is 16
				// percent of the shorter side. gap is 0 when the shorter side is under 7 pixels,
				// and this integer division then throws ArithmeticException. Example: a shorter
				// side of 800 gives gap 128, so a pixel 32 in from the edge gets 32*255/128 = 63.
				int valAlpha =  (Math.min(disMin, disMin2))*255/(gap);
				valAlpha = valAlpha>255?255:valAlpha;
				
				int colorBlur =  pixels_blur_c[ii];
				
				int r = Color.red(colorBlur);
				int g = Color.green(colorBlur);
				int b = Color.blue(colorBlur);
				
				// lumi falls from 1.25 at the edge to 1.0 where valAlpha reaches 255. At valAlpha
				// 63 it is 1 + 0.753*0.25 = 1.188, so a blurred channel of 200 becomes 237;
				// results over 255 are capped.
				lumi = 1f + (1-valAlpha/255f)*multi;
				
				// The original pixel keeps its color but takes the edge-fade alpha, so it can be
				// drawn over the blur.
				pixels[ii] = Color.argb(valAlpha, originalR, originalG, originalB);
				
				int valR=(int) (r*lumi>255 ? 255 : r*lumi);
				
				int valG=(int) (g*lumi>255 ? 255 : g*lumi);
				
				int valB=(int) (b*lumi>255 ? 255 : b*lumi);
				
				
				pixels_blur_c[ii] = Color.argb(255, valR, valG, valB);

			}
		}
		
		Bitmap rst= Bitmap.createBitmap(w,h, Bitmap.Config.ARGB_8888);  
		Canvas canvasRst = new Canvas(rst);  
		canvasRst.drawColor(Color.WHITE);   
		
		
		Bitmap src = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		src.setPixels(pixels_blur_c, 0, w, 0, 0, w, h);
		
		
		// The opaque brightened blur is drawn first and the faded original on top; both rects
		// equal the bitmap size, so nothing is scaled. Drawing them in the other order would let
		// the opaque blur cover the original completely.
		canvasRst.drawBitmap(src, new Rect(0, 0, src.getWidth(), src.getHeight()), new Rect(0, 0,
				rst.getWidth(), rst.getHeight()), new Paint(Paint.ANTI_ALIAS_FLAG));
		
		
		src.recycle();
		
		src = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		src.setPixels(pixels, 0, w, 0, 0, w, h);
		
		
		canvasRst.drawBitmap(src, new Rect(0, 0, src.getWidth(), src.getHeight()), new Rect(0, 0,
				rst.getWidth(), rst.getHeight()), new Paint(Paint.ANTI_ALIAS_FLAG));
		
		
		src.recycle();
		
		return rst;
	}

}
