package com.my.other;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.FileDescriptor;

public class PhotoUtil {
	/**
	 * The rotation (0, 90, 180 or 270) that the picture's EXIF orientation asks for; 0 when the
	 * file has none or can't be read.
	 */
	public static int readPictureDegree(FileDescriptor fd) {
		try {
			ExifInterface exif = new ExifInterface(fd);
			switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			default:
				return 0;
			}
		} catch (Exception e) {
			return 0;
		}
	}

	/** The bitmap turned clockwise by degree, as a new bitmap; the given one is recycled. */
	public static Bitmap rotaingImageView(int degree, Bitmap bitmap) {
		if (degree % 360 == 0) {
			return bitmap;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(degree);
		Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		if (rotated != bitmap) {
			bitmap.recycle();
		}
		return rotated;
	}
}
