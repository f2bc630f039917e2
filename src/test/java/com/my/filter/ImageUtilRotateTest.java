/*
 * Checks ImageUtilRotate.rotate on a marked 40 x 20 bitmap: in these calls the second argument is
 * a quarter-turn angle, the third a mirror flag and the fourth a fine turn in degrees. The tests
 * trace where the red corner mark lands, what size comes out, and that the source bitmap is
 * neither recycled nor changed.
 */
package com.my.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageUtilRotateTest {

	/** 40 x 20, blue, with a red 4 x 4 mark in the top left corner. */
	private static Bitmap marked() {
		Bitmap bmp = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
		bmp.eraseColor(Color.BLUE);
		for (int y = 0; y < 4; y++) {
			for (int x = 0; x < 4; x++) {
				bmp.setPixel(x, y, Color.RED);
			}
		}
		return bmp;
	}

	@Test
	public void quarterTurnsAndMirrorMoveTheCornerMark() {
		Bitmap src = marked();
		ImageUtilRotate util = new ImageUtilRotate();

		// A 90-degree turn swaps the size to 20 x 40; clockwise, (x, y) goes to (19 - y, x), so
		// the mark at x 0..3, y 0..3 moves to x 16..19, y 0..3 and (18, 1) is red.
		Bitmap r90 = util.rotate(src, 90, 0, 0);
		assertEquals(20, r90.getWidth());
		assertEquals(40, r90.getHeight());
		assertEquals(Color.RED, r90.getPixel(18, 1));

		Bitmap r180 = util.rotate(src, 180, 0, 0);
		// At 180 degrees (x, y) goes to (39 - x, 19 - y), so the mark fills x 36..39, y 16..19 and
		// (38, 18) is red.
		assertEquals(Color.RED, r180.getPixel(38, 18));

		// The mirror alone flips left and right: the width stays 40, the mark moves to x 36..39
		// and the old corner (1, 1) turns blue.
		Bitmap mirrored = util.rotate(src, 0, 1, 0);
		assertEquals(40, mirrored.getWidth());
		assertEquals(Color.RED, mirrored.getPixel(38, 1));
		assertEquals(Color.BLUE, mirrored.getPixel(1, 1));

		// Mirrored, the crop screen steps 0 -> 270: the mark then sits bottom right.
		Bitmap r270m = util.rotate(src, 270, 1, 0);
		// In the 20 x 40 result the bottom-right block is x 16..19, y 36..39, which holds (18,
		// 38).
		assertEquals(Color.RED, r270m.getPixel(18, 38));

		// After every call the source must still be usable and still red at its corner.
		assertFalse(src.isRecycled());
		assertEquals(Color.RED, src.getPixel(1, 1));
	}

	@Test
	public void fineTurnKeepsTheSizeAndLeavesNoEmptyCorner() {
		Bitmap src = Bitmap.createBitmap(60, 30, Bitmap.Config.ARGB_8888);
		src.eraseColor(Color.GREEN);
		// A fine turn of 15 degrees must keep the 60 x 30 size, and each corner pixel must be
		// nearly opaque (alpha above 200), so the turned picture has to fill the frame instead of
		// leaving transparent corners.
		Bitmap turned = new ImageUtilRotate().rotate(src, 0, 0, 15);
		assertEquals(60, turned.getWidth());
		assertEquals(30, turned.getHeight());
		for (int[] p : new int[][] { { 0, 0 }, { 59, 0 }, { 0, 29 }, { 59, 29 } }) {
			assertTrue(Color.alpha(turned.getPixel(p[0], p[1])) > 200);
		}
		assertFalse(src.isRecycled());
	}
}
