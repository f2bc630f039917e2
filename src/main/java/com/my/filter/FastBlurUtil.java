package com.my.filter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import com.tool.subtitle.SubtitleLine;

import java.util.ArrayList;

/**
 * Blur, grey and blend steps for backgrounds, and subtitle text drawn over a picture. A flag
 * canReuseInBitmap (or recycle...) lets a step write into (or free) the given bitmap; otherwise the
 * result is a new bitmap and the input stays as it was.
 */
public class FastBlurUtil {

	/**
	 * A blur of about the given radius in px: three box blurs in a row, each along the rows and then
	 * the columns, come close to a Gaussian blur. A radius under 1 leaves the picture sharp.
	 */
	public static Bitmap doBlur(Bitmap sentBitmap, int radius, boolean canReuseInBitmap) {
		Bitmap bitmap = writable(sentBitmap, canReuseInBitmap);
		if (radius < 1) {
			return bitmap;
		}
		int w = bitmap.getWidth(), h = bitmap.getHeight();
		int[] pix = new int[w * h];
		bitmap.getPixels(pix, 0, w, 0, 0, w, h);
		int box = Math.max(1, radius / 2);
		int[] tmp = new int[w * h];
		for (int pass = 0; pass < 3; pass++) {
			boxBlur(pix, tmp, w, h, box, 1, w);
			boxBlur(tmp, pix, h, w, box, w, 1);
		}
		bitmap.setPixels(pix, 0, w, 0, 0, w, h);
		return bitmap;
	}

	/**
	 * One box blur along lines of the picture: lines of length len (step apart within a line),
	 * count lines (lineStep apart). Edge pixels repeat beyond the border.
	 */
	private static void boxBlur(int[] src, int[] dst, int len, int count, int r, int step, int lineStep) {
		int size = 2 * r + 1;
		for (int line = 0; line < count; line++) {
			int base = line * lineStep;
			int sa = 0, sr = 0, sg = 0, sb = 0;
			for (int i = -r; i <= r; i++) {
				int c = src[base + clamp(i, len) * step];
				sa += c >>> 24;
				sr += (c >> 16) & 0xff;
				sg += (c >> 8) & 0xff;
				sb += c & 0xff;
			}
			for (int i = 0; i < len; i++) {
				dst[base + i * step] = ((sa / size) << 24) | ((sr / size) << 16) | ((sg / size) << 8) | (sb / size);
				int out = src[base + clamp(i - r, len) * step];
				int in = src[base + clamp(i + r + 1, len) * step];
				sa += (in >>> 24) - (out >>> 24);
				sr += ((in >> 16) & 0xff) - ((out >> 16) & 0xff);
				sg += ((in >> 8) & 0xff) - ((out >> 8) & 0xff);
				sb += (in & 0xff) - (out & 0xff);
			}
		}
	}

	private static int clamp(int i, int len) {
		return i < 0 ? 0 : (i >= len ? len - 1 : i);
	}

	private static Bitmap writable(Bitmap bmp, boolean reuse) {
		if (reuse && bmp.isMutable() && bmp.getConfig() == Bitmap.Config.ARGB_8888) {
			return bmp;
		}
		return bmp.copy(Bitmap.Config.ARGB_8888, true);
	}

	/** Moves every colour toward its grey by rate (0 keeps the colours, 1 is all grey). */
	public static Bitmap gray(Bitmap bmp, float rate, boolean canReuseInBitmap) {
		Bitmap bitmap = writable(bmp, canReuseInBitmap);
		int w = bitmap.getWidth(), h = bitmap.getHeight();
		int[] pix = new int[w * h];
		bitmap.getPixels(pix, 0, w, 0, 0, w, h);
		for (int i = 0; i < pix.length; i++) {
			int c = pix[i];
			int r = Color.red(c), g = Color.green(c), b = Color.blue(c);
			int grey = (r * 299 + g * 587 + b * 114) / 1000;
			pix[i] = Color.argb(Color.alpha(c), (int) (r + (grey - r) * rate), (int) (g + (grey - g) * rate),
					(int) (b + (grey - b) * rate));
		}
		bitmap.setPixels(pix, 0, w, 0, 0, w, h);
		return bitmap;
	}

	/**
	 * The original over its blurred background: the upper part shows the original, which fades
	 * into the background from 45% to 75% of the height, leaving the lower part to the subtitles.
	 */
	public static Bitmap mix(Bitmap ori, Bitmap blur, boolean recycleOri, boolean canReuseInBitmap) {
		Bitmap bitmap = writable(blur, canReuseInBitmap);
		int w = bitmap.getWidth(), h = bitmap.getHeight();
		Bitmap top = ori.getWidth() == w && ori.getHeight() == h ? ori : Bitmap.createScaledBitmap(ori, w, h, true);
		int[] pix = new int[w * h];
		int[] oriPix = new int[w * h];
		bitmap.getPixels(pix, 0, w, 0, 0, w, h);
		top.getPixels(oriPix, 0, w, 0, 0, w, h);
		if (top != ori) {
			top.recycle();
		}
		int fadeFrom = (int) (h * 0.45f), fadeTo = Math.max(fadeFrom + 1, (int) (h * 0.75f));
		for (int y = 0; y < h; y++) {
			float a = y <= fadeFrom ? 1f : (y >= fadeTo ? 0f : 1f - (float) (y - fadeFrom) / (fadeTo - fadeFrom));
			for (int x = 0; x < w; x++) {
				int i = y * w + x;
				int o = oriPix[i], b = pix[i];
				pix[i] = Color.argb(255, (int) (Color.red(o) * a + Color.red(b) * (1 - a)),
						(int) (Color.green(o) * a + Color.green(b) * (1 - a)),
						(int) (Color.blue(o) * a + Color.blue(b) * (1 - a)));
			}
		}
		bitmap.setPixels(pix, 0, w, 0, 0, w, h);
		if (recycleOri) {
			ori.recycle();
		}
		return bitmap;
	}

	/**
	 * The subtitle lines (Chinese line, English line below it) centred in the lower part of the
	 * picture, white with a dark shadow, in the film font when the app has it.
	 */
	public static Bitmap addTxt(Context context, Bitmap bmp, ArrayList<SubtitleLine> lines, boolean canReuseInBitmap) {
		Bitmap bitmap = writable(bmp, canReuseInBitmap);
		if (lines == null || lines.isEmpty()) {
			return bitmap;
		}
		int w = bitmap.getWidth(), h = bitmap.getHeight();
		Canvas canvas = new Canvas(bitmap);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.WHITE);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setShadowLayer(w * 0.006f, 0, w * 0.003f, 0xaa000000);
		try {
			paint.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/fz.TTF"));
		} catch (Exception e) {
		}
		float chSize = w * 0.05f, enSize = w * 0.034f, gap = w * 0.025f;
		float blockH = 0;
		for (SubtitleLine line : lines) {
			blockH += chSize + enSize + gap * 2;
		}
		float y = Math.max(h * 0.55f, h - blockH - h * 0.05f);
		for (SubtitleLine line : lines) {
			paint.setTextSize(chSize);
			y += chSize;
			canvas.drawText(line.getChineseLine(), w / 2f, y, paint);
			paint.setTextSize(enSize);
			y += enSize + gap;
			canvas.drawText(line.getEnglishLine(), w / 2f, y, paint);
			y += gap;
		}
		return bitmap;
	}
}
