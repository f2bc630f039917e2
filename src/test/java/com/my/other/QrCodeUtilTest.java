/*
 * Checks QrCodeUtil.syncDecodeQRCode: a code that ZXing's QRCodeWriter encodes is drawn into a 300
 * x 300 bitmap pixel by pixel and must decode to the same text, and a white bitmap with no code
 * must give null.
 */
package com.my.other;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QrCodeUtilTest {

	@Test
	public void qrCodeInAPictureIsRead() throws Exception {
		BitMatrix matrix = new QRCodeWriter().encode("https://memory.example/memory/share?img=abc", BarcodeFormat.QR_CODE, 300, 300);
		Bitmap bmp = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
		for (int y = 0; y < 300; y++) {
			for (int x = 0; x < 300; x++) {
				// Set modules become black and the rest white, so the bitmap holds the matrix with
				// full contrast.
				bmp.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
			}
		}
		assertEquals("https://memory.example/memory/share?img=abc", QrCodeUtil.syncDecodeQRCode(bmp));

		Bitmap blank = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
		blank.eraseColor(Color.WHITE);
		assertNull(QrCodeUtil.syncDecodeQRCode(blank));
	}
}
