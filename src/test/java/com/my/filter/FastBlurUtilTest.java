/*
 * Checks FastBlurUtil.doBlur on a 100 x 10 bitmap that is black left of column 50 and white from
 * it on: with false the test expects a new bitmap and an untouched source, with true the source
 * itself blurred and returned.
 */
package com.my.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FastBlurUtilTest {

	@Test
	public void blurSoftensAnEdgeAndLeavesFlatPartsAlone() {
		Bitmap bmp = Bitmap.createBitmap(100, 10, Bitmap.Config.ARGB_8888);
		for (int x = 0; x < 100; x++) {
			for (int y = 0; y < 10; y++) {
				bmp.setPixel(x, y, x < 50 ? Color.BLACK : Color.WHITE);
			}
		}
		Bitmap copy = FastBlurUtil.doBlur(bmp, 10, false);
		assertNotSame(bmp, copy);
		assertEquals(Color.BLACK, bmp.getPixel(49, 5));
		// A radius of 10 mixes both sides at the edge column, so its red channel must land
		// strictly between 60 and 200, neither 0 nor 255.
		int edge = Color.red(copy.getPixel(49, 5));
		assertTrue(edge > 60 && edge < 200);
		// Columns 5 and 95 lie more than 10 pixels from the edge, so their blur window sees one
		// color only and must stay exactly black or white.
		assertEquals(Color.BLACK, copy.getPixel(5, 5));
		assertEquals(Color.WHITE, copy.getPixel(95, 5));

		// The in-place run must give the same edge value that the copy got.
		assertSame(bmp, FastBlurUtil.doBlur(bmp, 10, true));
		assertEquals(edge, Color.red(bmp.getPixel(49, 5)));
	}
}
