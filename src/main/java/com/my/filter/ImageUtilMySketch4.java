/*
 * Builds a colored-pencil sketch from a photo by graying a private copy and stacking translucent
 * layers on a white canvas of the same size. Five pencil texture resources are decoded, scaled by
 * one shared factor and painted onto white w×h bitmaps. addPencilLinesBlock, addPencilLines1 and
 * black merge them with the gray copy, and ImageUtilProfile adds one more layer from that copy.
 * The style and sectionId fields, set by the constructor, steer black's alpha rule and the
 * flipping of the two coarse textures; several intermediate bitmaps are recycled once their pixels
 * have been read or drawn.
 */
package com.my.filter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;

import com.melvitro.memory.R;

import java.io.InputStream;

/**
 * 彩色铅笔画（需要相应style和sectionId的图片资源）
 */
public class ImageUtilMySketch4 {

	/**
	 * Used only to open the pencil texture raw resources inside sketch.
	 */
	private Context mContext;

	/**
	 * Style codes compared against the style field in black; any value other than SMOOTH falls
	 * into the line branch.
	 */
	public final int SMOOTH = 1;// 平滑
	public final int LINE = 2;// 线描

	/**
	 * Read only in black; the constructor always overwrites this default.
	 */
	public int style = SMOOTH;// 风格

	/**
	 * 区域Id<br>
	 * 决定粗背景素描图的翻转方式：<br>
	 * 1 不翻转<br>
	 * 2 左右翻转<br>
	 * 3 上下翻转<br>
	 * 4 上下左右都翻转<br>
	 */
	public int sectionId = 1;

	/**
	 * Stores the style code, the flip selector for the coarse textures (2 horizontal, 3 vertical,
	 * 4 both, anything else none) and the context used to open resources.
	 */
	public ImageUtilMySketch4(int style, int sectionId, Context mContext) {
		this.mContext = mContext;
		this.style = style;
		this.sectionId = sectionId;
	}

	/**
	 * Returns a new ARGB_8888 bitmap the size of the input, which is never written. Layers are
	 * drawn in this order and alpha: block-merged texture 255, merged middle texture 145, profile
	 * 140, then two blended coarse textures at 148 each.
	 */
	public Bitmap sketch(Bitmap bmp_org_sketch) {// 风格：素描
		// gray writes back with setPixels, which needs a mutable bitmap, so a mutable copy is
		// taken; it is recycled near the end, after every consumer has read it.
		Bitmap bmp_org = bmp_org_sketch.copy(bmp_org_sketch.getConfig(), true);
		int w = bmp_org.getWidth();
		int h = bmp_org.getHeight();
		// 1.将原图转灰度图
		gray(bmp_org);

		// 铅笔素描总体淡背景图
		Bitmap scaledPencil = null;
		// Resources are opened by id as raw streams and decoded; each stream is closed right after
		// decoding, and close failures are ignored.
		InputStream ins0 = mContext.getResources().openRawResource(
				R.drawable.pencil1_0);
		Bitmap pencilLineBmp = BitmapFactory.decodeStream(ins0, null, null);
		try {
			ins0.close();
		} catch (Exception e) {
		}
		float pencilScaledRate;// 铅笔素描图片缩放比例

		// 计算铅笔素描缩放比例，对铅笔素描做缩放
		int pencilW = pencilLineBmp.getWidth(), pencilH = pencilLineBmp
				.getHeight();
		// The larger ratio makes the scaled texture cover both dimensions: a 1080×720 photo and a
		// 540×540 texture give rateW 2.0 and rateH 1.33, so factor 2.0 and a 1080×1080 texture
		// whose lower 360 rows fall outside the canvas when drawn at the origin. Later textures
		// reuse this factor, so they fill the canvas only if they are at least as large as
		// pencil1_0.
		float rateW = w * 1.0f / pencilW;
		float rateH = h * 1.0f / pencilH;
		pencilScaledRate = rateW > rateH ? rateW : rateH;
		Matrix m = new Matrix();
		m.setScale(pencilScaledRate, pencilScaledRate);
		pencilLineBmp = Bitmap.createBitmap(pencilLineBmp, 0, 0,
				pencilLineBmp.getWidth(), pencilLineBmp.getHeight(), m, true);
		scaledPencil = Bitmap.createBitmap(w, h, Config.ARGB_8888);

		Canvas canvas = new Canvas(scaledPencil);
		// Filling white first means any transparent texture pixels read as white in the later
		// getPixels merges.
		canvas.drawColor(Color.WHITE);
		canvas.drawBitmap(pencilLineBmp, 0, 0, new Paint(Paint.ANTI_ALIAS_FLAG));// 总体淡

		// 铅笔素描细背景图
		Bitmap scaledPencilThinBmp = Bitmap.createBitmap(w, h, Config.ARGB_8888);
		InputStream ins1 = mContext.getResources().openRawResource(
				R.drawable.pencil1_1);
		pencilLineBmp = BitmapFactory.decodeStream(ins1, null, null);
		try {
			ins1.close();
		} catch (Exception e) {
		}
		Matrix m1 = new Matrix();
		m1.setScale(pencilScaledRate, pencilScaledRate);
		pencilLineBmp = Bitmap.createBitmap(pencilLineBmp, 0, 0,
				pencilLineBmp.getWidth(), pencilLineBmp.getHeight(), m1, true);
		Canvas canvas1 = new Canvas(scaledPencilThinBmp);
		canvas1.drawColor(Color.WHITE);
		canvas1.drawBitmap(pencilLineBmp, 0, 0,
				new Paint(Paint.ANTI_ALIAS_FLAG));// 细线

		// 铅笔素描背景图(总体淡&细)正常叠加到上面
		Bitmap bmp_add_pencil_line = addPencilLinesBlock(bmp_org, scaledPencil,
				scaledPencilThinBmp);
		// A mutable ARGB_8888 copy of the merged result, drawn below as the base layer.
		bmp_add_pencil_line = bmp_add_pencil_line
				.copy(Config.ARGB_8888, true);

		// 铅笔素描中淡背景图
		Bitmap scaledPencilMiddleBmp = Bitmap.createBitmap(w, h,
				Config.ARGB_8888);
		InputStream ins2 = mContext.getResources().openRawResource(
				R.drawable.pencil1_2);
		pencilLineBmp = BitmapFactory.decodeStream(ins2, null, null);
		try {
			ins2.close();
		} catch (Exception e) {
		}
		Matrix m2 = new Matrix();
		m2.setScale(pencilScaledRate, pencilScaledRate);
		pencilLineBmp = Bitmap.createBitmap(pencilLineBmp, 0, 0,
				pencilLineBmp.getWidth(), pencilLineBmp.getHeight(), m2, true);
		Canvas canvas2 = new Canvas(scaledPencilMiddleBmp);
		canvas2.drawColor(Color.WHITE);
		canvas2.drawBitmap(pencilLineBmp, 0, 0,
				new Paint(Paint.ANTI_ALIAS_FLAG));// 中线
		// 回收原始铅笔素描图片
		pencilLineBmp.recycle();

		// 铅笔素描中淡
		Bitmap bmp_add_pencil_line1 = addPencilLines1(bmp_org,
				scaledPencilMiddleBmp);

		// 基于灰度图的轮廓图
		Bitmap bmp_add_pencil_line3;
		// This layer is also built from the unblurred gray copy, so it has to run before bmp_org
		// is recycled.
		bmp_add_pencil_line3 = new ImageUtilProfile().profile(bmp_org);

		// 4.核心部分，图片处理
		Bitmap bmp_canvas = Bitmap.createBitmap(w, h, Config.ARGB_8888);// 创建与原图同画布

		Canvas cc = new Canvas(bmp_canvas);
		cc.drawColor(Color.WHITE);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// The base layer is fully opaque, so it hides the white fill of cc.
		paint.setAlpha(255);
		// 先画铅笔素描总背景淡（最底层）
		cc.drawBitmap(bmp_add_pencil_line, 0, 0, paint);

		// 执行回收
		scaledPencil.recycle();
		// Recycling is possible here because addPencilLinesBlock has already copied their pixels
		// into its own result.
		scaledPencilThinBmp.recycle();

		// Alpha stays on the shared paint until the next setAlpha, so each layer must set its own
		// before drawing.
		paint.setAlpha(145);
		cc.drawBitmap(bmp_add_pencil_line1, 0, 0, paint);

		// 再画轮廓图（中）
		paint.setAlpha(140);
		cc.drawBitmap(bmp_add_pencil_line3, 0, 0, paint);

		// 铅笔素描粗背景图3
		Bitmap bmp_pencil3 = Bitmap.createBitmap(w, h, Config.ARGB_8888);
		InputStream ins5 = mContext.getResources().openRawResource(
				R.drawable.pencil1_3);
		pencilLineBmp = BitmapFactory.decodeStream(ins5, null, null);
		try {
			ins5.close();
		} catch (Exception ex) {
		}
		Matrix m5 = new Matrix();
		m5.setScale(pencilScaledRate, pencilScaledRate);
		pencilLineBmp = Bitmap.createBitmap(pencilLineBmp, 0, 0,
				pencilLineBmp.getWidth(), pencilLineBmp.getHeight(), m5, true);
		Canvas canvas5 = new Canvas(bmp_pencil3);
		canvas5.drawColor(Color.WHITE);
		canvas5.drawBitmap(pencilLineBmp, 0, 0,
				new Paint(Paint.ANTI_ALIAS_FLAG));
		// Flipping keeps the size, so the texture still lines up pixel for pixel with bmp_org in
		// black.
		switch (sectionId) {
		case 2:
			bmp_pencil3 = reverseHorizontal(bmp_pencil3);// 左右翻转
			break;
		case 3:
			bmp_pencil3 = reverseVertical(bmp_pencil3);// 上下翻转
			break;
		case 4:
			// Flipping both axes amounts to a 180-degree rotation.
			bmp_pencil3 = reverseHorizontal(reverseVertical(bmp_pencil3));// 先上下翻转，再左右翻转
			break;
		default:
			break;
		}

		// 灰度图平滑后与粗背景图叠加
		Bitmap bmp_blend3 = black(bmp_org, bmp_pencil3);

		// black has already copied these pixels into arrays, so the texture is no longer needed.
		bmp_pencil3.recycle();

		paint.setAlpha(148);
		cc.drawBitmap(bmp_blend3, 0, 0, paint);

		// 铅笔素描粗背景图4
		Bitmap bmp_pencil4 = Bitmap.createBitmap(w, h, Config.ARGB_8888);
		InputStream ins6 = mContext.getResources().openRawResource(
				R.drawable.pencil1_4);
		pencilLineBmp = BitmapFactory.decodeStream(ins6, null, null);
		try {
			ins6.close();
		} catch (Exception ex) {
		}
		Matrix m6 = new Matrix();
		m6.setScale(pencilScaledRate, pencilScaledRate);
		pencilLineBmp = Bitmap.createBitmap(pencilLineBmp, 0, 0,
				pencilLineBmp.getWidth(), pencilLineBmp.getHeight(), m6, true);
		Canvas canvas6 = new Canvas(bmp_pencil4);
		canvas6.drawColor(Color.WHITE);
		canvas6.drawBitmap(pencilLineBmp, 0, 0,
				new Paint(Paint.ANTI_ALIAS_FLAG));
		// The scaled texture has been painted onto bmp_pencil4, so its own bitmap can go.
		pencilLineBmp.recycle();
		// Same sectionId flip as for texture 3, so both coarse layers share one orientation.
		switch (sectionId) {
		case 2:
			bmp_pencil4 = reverseHorizontal(bmp_pencil4);// 左右翻转
			break;
		case 3:
			bmp_pencil4 = reverseVertical(bmp_pencil4);// 上下翻转
			break;
		case 4:
			bmp_pencil4 = reverseHorizontal(reverseVertical(bmp_pencil4));// 先上下翻转，再左右翻转
			break;
		default:
			break;
		}

		// 灰度图平滑后与粗背景图叠加
		Bitmap bmp_blend4 = black(bmp_org, bmp_pencil4);
		bmp_pencil4.recycle();

		paint.setAlpha(148);
		cc.drawBitmap(bmp_blend4, 0, 0, paint);

		// 执行回收
		bmp_org.recycle();
		// cc has already drawn these pixels into bmp_canvas, so the blend can be recycled before
		// returning.
		bmp_blend4.recycle();

		return bmp_canvas;
	}

	/**
	 * 合成素描
	 */
	private Bitmap black(final Bitmap bmp, final Bitmap pencil) {
		// Blurs the gray image into a mask, screens each texture pixel against that mask, and
		// scales the result down in dark areas. Both bitmaps must be at least bmp's size, since
		// getPixels reads the full width×height from each.
		int width = bmp.getWidth();
		int height = bmp.getHeight();

		int dst[] = new int[width * height];
		int dsts[] = new int[width * height];
		int dstp[] = new int[width * height];// 保存铅笔画素描图片组合
		bmp.getPixels(dst, 0, width, 0, 0, width, height);

		pencil.getPixels(dstp, 0, width, 0, 0, width, height);

		// 平滑模糊。；均值滤波 卷积核3*3 模糊半径1：平滑
		int pixelR = 0, pixelG = 0, pixelB = 0;
		int pixel;
		for (int i = 0; i < height; i++) {
			for (int k = 0; k < width; k++) {
				pixel = k + i * width;// 图像一个像素点
				// Edge pixels lack a full 3×3 neighbourhood, so they keep their own red value
				// unblurred.
				if (i == 0 || i == height - 1 || k == 0 || k == width - 1) {// 取到图像第一个行，图像最后一行
					// i=0行， i = height-1行，k列=0， k列=width-1
					pixelR = Color.red(dst[pixel]);
					pixelG = pixelR;
					pixelB = pixelR;
				} else {// 其他行和列上的点 取与其相邻的8个点 共9个点
					pixelR = Color.red(dst[k - 1 + (i - 1) * width])
							+ Color.red(dst[k + (i - 1) * width])
							+ Color.red(dst[k + 1 + (i - 1) * width])
							+ Color.red(dst[k - 1 + i * width])
							+ Color.red(dst[k + i * width])
							+ Color.red(dst[k + 1 + i * width])
							+ Color.red(dst[k - 1 + (i + 1) * width])
							+ Color.red(dst[k + (i + 1) * width])
							+ Color.red(dst[k + 1 + (i + 1) * width]);
					// Integer mean of nine values; e.g. nine reds summing to 1000 give 111.
					pixelR = pixelR / 9;
					pixelG = pixelR;
					pixelB = pixelR;
				}
				// Later steps read only the red of this mask, never its alpha.
				dsts[pixel] = Color.argb(255 - pixelR, pixelR, pixelG, pixelB);
			}
		}

		// 图像叠加 (dst=目标图像,dsts=蒙板图像,dstp=素描铅笔画图片)
		int dr, dg, db;// dr:目标图像R值
		int mr;// mr:蒙版图像R值
		int pr, pg, pb;// pr:铅笔画图片R值
		for (int i = 0; i < height; i++) {
			for (int k = 0; k < width; k++) {
				pixel = k + i * width;
				mr = Color.red(dsts[pixel]);// 灰图像

				pr = Color.red(dstp[pixel]);
				pg = Color.green(dstp[pixel]);
				pb = Color.blue(dstp[pixel]);
				// Below 85 the screened value is scaled by a factor stepping from 0.1 to 0.9
				// across bands [0,8), [8,15), [15,25) and then 10-wide bands. E.g. mr 30 and pr
				// 100: 1-30/255 ≈ 0.882, 255-155×0.882 ≈ 118.2, ×0.4 ≈ 47.
				if (mr < 8) {
					dr = (int) ((255 - (255 - pr)
							* (1 - ((float) mr / (float) 255))) * 0.1f);
					dg = (int) ((255 - (255 - pg)
							* (1 - ((float) mr / (float) 255))) * 0.1f);
					db = (int) ((255 - (255 - pb)
							* (1 - ((float) mr / (float) 255))) * 0.1f);
				} else if (mr < 15) {
					dr = (int) ((255 - (255 - pr)
							* (1 - ((float) mr / (float) 255))) * 0.2f);
					dg = (int) ((255 - (255 - pg)
							* (1 - ((float) mr / (float) 255))) * 0.2f);
					db = (int) ((255 - (255 - pb)
							* (1 - ((float) mr / (float) 255))) * 0.2f);
				} else if (mr < 25) {
					dr = (int) ((255 - (255 - pr)
							* (1 - ((float) mr / (float) 255))) * 0.3f);
					dg = (int) ((255 - (255 - pg)
							* (1 - ((float) mr / (float) 255))) * 0.3f);
					db = (int) ((255 - (255 - pb)
							* (1 - ((float) mr / (float) 255))) * 0.3f);
				} else if (mr < 35) {
					dr = (int) ((255 - (255 - pr)
							* (1 - ((float) mr / (float) 255))) * 0.4f);
					dg = (int) ((255 - (255 - pg)
							* (1 - ((float) mr / (float) 255))) * 0.4f);
					db = (int) ((255 - (255 - pb)
							* (1 - ((float) mr / (float) 255))) * 0.4f);
				} else if (mr < 45) {
					dr = (int) ((255 - (255 - pr)
							* (1 - ((float) mr / (float) 255))) * 0.5f);
					dg = (int) ((255 - (255 - pg)
							* (1 - ((float) mr / (float) 255))) * 0.5f);
					db = (int) ((255 - (255 - pb)
							* (1 - ((float) mr / (float) 255))) * 0.5f);
				} else if (mr < 55) {
					dr = (int) ((255 - (255 - pr)
							* (1 - ((float) mr / (float) 255))) * 0.6f);
					dg = (int) ((255 - (255 - pg)
							* (1 - ((float) mr / (float) 255))) * 0.6f);
					db = (int) ((255 - (255 - pb)
							* (1 - ((float) mr / (float) 255))) * 0.6f);
				} else if (mr < 65) {
					dr = (int) ((255 - (255 - pr)
							* (1 - ((float) mr / (float) 255))) * 0.7f);
					dg = (int) ((255 - (255 - pg)
							* (1 - ((float) mr / (float) 255))) * 0.7f);
					db = (int) ((255 - (255 - pb)
							* (1 - ((float) mr / (float) 255))) * 0.7f);
				} else if (mr < 75) {
					dr = (int) ((255 - (255 - pr)
							* (1 - ((float) mr / (float) 255))) * 0.8f);
					dg = (int) ((255 - (255 - pg)
							* (1 - ((float) mr / (float) 255))) * 0.8f);
					db = (int) ((255 - (255 - pb)
							* (1 - ((float) mr / (float) 255))) * 0.8f);
				} else if (mr < 85) {
					dr = (int) ((255 - (255 - pr)
							* (1 - ((float) mr / (float) 255))) * 0.9f);
					dg = (int) ((255 - (255 - pg)
							* (1 - ((float) mr / (float) 255))) * 0.9f);
					db = (int) ((255 - (255 - pb)
							* (1 - ((float) mr / (float) 255))) * 0.9f);
				} else {
					// From 85 up the screen formula applies unscaled; mr 255 yields 255 whatever
					// the texture holds.
					dr = (int) (255 - (255 - pr)
							* (1 - ((float) mr / (float) 255)));
					dg = (int) (255 - (255 - pg)
							* (1 - ((float) mr / (float) 255)));
					db = (int) (255 - (255 - pb)
							* (1 - ((float) mr / (float) 255)));
				}

				// SMOOTH takes opacity from the blurred mask, so darker source areas draw more
				// opaquely; the other branch uses 255 minus the mean of the output channels.
				if (style == SMOOTH) {// 平滑
					dst[pixel] = Color.argb(255 - mr, dr, dg, db);// 平滑阴影+素描
				} else {// 线描
					int mrg = (dr + dg + db) / 3;
					dst[pixel] = Color.argb(255 - mrg, dr, dg, db);
				}
			}
		}

		Bitmap resultBmp = Bitmap.createBitmap(width, height, Config.ARGB_8888);

		resultBmp.setPixels(dst, 0, width, 0, 0, width, height);

		return resultBmp;// 取得经过处理之后的图像
	}

	/**
	 * 左右反转
	 */
	private Bitmap reverseHorizontal(Bitmap bmp) {
		Matrix matrix = new Matrix();
		// The matrix negates x; createBitmap places the transformed bounds into a new bitmap of
		// the same size, so no translation term is needed.
		float[] mirrorY = { -1, 0, 0, 0, 1, 0, 0, 0, 1 };
		matrix.setValues(mirrorY);
		return Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(),
				matrix, true);
	}

	/**
	 * 上下反转
	 */
	private Bitmap reverseVertical(Bitmap bmp) {
		Matrix matrix = new Matrix();
		// Same approach, with y negated instead of x.
		float[] mirrorY = { 1, 0, 0, 0, -1, 0, 0, 0, 1 };
		matrix.setValues(mirrorY);
		return Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(),
				matrix, true);
	}

	/**
	 * 添加铅笔素描<br>
	 * 按铅笔素描映射公式合成灰度图与铅笔素描图
	 */
	private Bitmap addPencilLines1(final Bitmap bmp, final Bitmap pencil) {
		// Applies S = 255 - (255 - P) × (1 - G/255) per channel, where G is the gray red and P the
		// texture colour: black gray keeps the texture and white gray gives white. E.g. G 128, P
		// 60: 195×0.498 ≈ 97.1, so the result is 157.
		int width = bmp.getWidth();
		int height = bmp.getHeight();
		int dst[] = new int[width * height];
		int dstp[] = new int[width * height];// 保存铅笔画素描图片组合
		pencil.getPixels(dstp, 0, width, 0, 0, width, height);
		bmp.getPixels(dst, 0, width, 0, 0, width, height);
		int pixel_canvas = 0;
		for (int i = 0; i < height; i++) {
			for (int k = 0; k < width; k++) {
				pixel_canvas = k + i * width;
				// 1.得到原画像素的rgb数值(从已经转化为灰度图的原图)
				int mr = Color.red(dst[pixel_canvas]);// 灰图像

				// 2.得到铅笔画像对应像素的rgb数值
				int pixel_pencil = dstp[pixel_canvas];// 从画布上对应位置拾取铅笔画素描
				int pr = Color.red(pixel_pencil);
				int pg = Color.green(pixel_pencil);
				int pb = Color.blue(pixel_pencil);

				// 3.应用铅笔画素描映射转换公式：S(像素RGB颜色值) = 255 - (255 - B(像素RGB颜色值)) * (1 -
				// F(像素RGB颜色值) / 255)
				pr = (int) (255 - (255 - pr)
						* (1 - ((float) mr / (float) 255)));
				pg = (int) (255 - (255 - pg)
						* (1 - ((float) mr / (float) 255)));
				pb = (int) (255 - (255 - pb)
						* (1 - ((float) mr / (float) 255)));

				// For inputs in 0–255 the formula already stays in range, so the clamp changes
				// nothing for such inputs.
				pr = Math.min(255, Math.max(0, pr));
				pg = Math.min(255, Math.max(0, pg));
				pb = Math.min(255, Math.max(0, pb));
				dst[pixel_canvas] = Color.argb(255, pr, pg, pb);
			}
		}
		Bitmap resultBmp = Bitmap
				.createBitmap(width, height, Config.ARGB_8888);
		resultBmp.setPixels(dst, 0, width, 0, 0, width, height);
		return resultBmp;// 取得经过处理之后的图像
	}

	/**
	 * 根据灰度原图 + 铅笔淡和粗合成铅笔图，混合为铅笔画像 <br>
	 * 混合规则：0-55使用粗铅笔 56-134用淡铅笔 135~255 白色
	 */
	private Bitmap addPencilLinesBlock(final Bitmap bmp, final Bitmap pencil,
			final Bitmap pencil_thin) {
		// Only the red channel of the gray copy decides; pencil and pencil_thin must be at least
		// bmp's size. E.g. gray 55 reads pencil and gray 100 reads pencil_thin.
		int width = bmp.getWidth();
		int height = bmp.getHeight();
		int dst[] = new int[width * height];
		int dstp[] = new int[width * height];// 保存铅笔画素描图片组合(粗线)
		int dstpt[] = new int[width * height];// 保存铅笔画素描图片组合(淡线)
		pencil.getPixels(dstp, 0, width, 0, 0, width, height);
		pencil_thin.getPixels(dstpt, 0, width, 0, 0, width, height);
		bmp.getPixels(dst, 0, width, 0, 0, width, height);
		int pixel_canvas = 0;
		for (int i = 0; i < height; i++) {
			for (int k = 0; k < width; k++) {
				pixel_canvas = k + i * width;
				// 1.得到原画像素的灰度数值(从已经转化为灰度图的原图)
				int mr = Color.red(dst[pixel_canvas]);// 灰图像

				int pr, pg, pb;
				if (mr <= 55) {// 2.得到铅笔画像对应像素的rgb数值
					int pixel_pencil = dstp[pixel_canvas];// 从画布上对应位置拾取粗铅笔画素描
					pr = Color.red(pixel_pencil);
					pg = Color.green(pixel_pencil);
					pb = Color.blue(pixel_pencil);
				} else if (mr < 135) {// 使用轻笔
					// 淡线
					int pixel_pencil_thin = dstpt[pixel_canvas];// 从画布上对应位置拾取淡铅笔画素描
					pr = Color.red(pixel_pencil_thin);
					pg = Color.green(pixel_pencil_thin);
					pb = Color.blue(pixel_pencil_thin);
				} else {// 非此区域全部为白色
					pr = pg = pb = 255;
				}

				// Channels from Color.red, green and blue are already 0–255, so this clamp leaves
				// them unchanged.
				pr = Math.min(255, Math.max(0, pr));
				pg = Math.min(255, Math.max(0, pg));
				pb = Math.min(255, Math.max(0, pb));
				dst[pixel_canvas] = Color.argb(255, pr, pg, pb);
			}
		}
		Bitmap resultBmp = Bitmap
				.createBitmap(width, height, Config.ARGB_8888);
		resultBmp.setPixels(dst, 0, width, 0, 0, width, height);
		return resultBmp;// 取得经过处理之后的图像
	}

	/**
	 * 灰度化(RGB求平均)，直接修改传入的图片
	 */
	private void gray(final Bitmap bmp) {
		// Averages the channels with integer division, e.g. (200, 100, 50) gives 116, and replaces
		// the original alpha with 255. bmp must be mutable for setPixels.
		int width = bmp.getWidth();
		int height = bmp.getHeight();
		int dst[] = new int[width * height];
		bmp.getPixels(dst, 0, width, 0, 0, width, height);
		int pixR = 0;
		int pixG = 0;
		int pixB = 0;
		int pixel = 0;
		int newR = 0;
		for (int i = 0; i < height; i++) {
			for (int k = 0; k < width; k++) {
				pixel = k + i * width;
				pixR = Color.red(dst[pixel]);
				pixG = Color.green(dst[pixel]);
				pixB = Color.blue(dst[pixel]);
				newR = pixR + pixG + pixB;
				newR /= 3;// 算出灰度值

				// 将灰度值赋给原RGB数组
				dst[pixel] = Color.argb(255, newR, newR, newR);
			}
		}
		bmp.setPixels(dst, 0, width, 0, 0, width, height);// 把像素写回原图
	}
}
