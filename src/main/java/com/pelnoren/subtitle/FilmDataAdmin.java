/*
 * Keeps per-slot state for three numbered slots (1 to 3): each slot has bitmaps at three stages
 * (original, cropped, cropped and filtered), integer settings, a float rate, and a pair of
 * strings. The bitmap setters store a mutable ARGB_8888 copy of what they receive, and the getters
 * hand back that stored reference. The recycle methods free one slot's bitmap and null the field.
 * Setters overwrite without recycling, so callers should recycle a slot before setting it again,
 * or the old copy stays unrecycled until it is garbage collected.
 */
package com.pelnoren.subtitle;

import android.graphics.Bitmap;

public class FilmDataAdmin {
	
	/**
	 * Integer settings for each slot, all starting at 0; the numeric suffix picks slot 1, 2 or 3.
	 */
	public int rotate1 = 0;
	public int rotate2 = 0;
	public int rotate3 = 0;
	
	public int reverse1 = 0;
	public int reverse2 = 0;
	public int reverse3 = 0;
	
	public int rotateExact1 = 0;
	public int rotateExact2 = 0;
	public int rotateExact3 = 0;
	
	/**
	 * Once set through a setter, these hold copies that belong to this object rather than to the
	 * caller.
	 */
	public Bitmap mBmpOri1 = null;
	public Bitmap mBmpOri2 = null;
	public Bitmap mBmpOri3 = null;
	
	public Bitmap mBmpCropped1 = null;
	public Bitmap mBmpCropped2 = null;
	public Bitmap mBmpCropped3 = null;
	
	/**
	 * These have no setter or getter in this class; they are assigned through the public fields
	 * and freed by recycleBmpCroppedFiltered.
	 */
	public Bitmap mBmpCroppedFiltered1 = null;
	public Bitmap mBmpCroppedFiltered2 = null;
	public Bitmap mBmpCroppedFiltered3 = null;
	
	/**
	 * Every slot starts with a rate of 0.6.
	 */
	public float filterRate1 = 0.6f;
	public float filterRate2 = 0.6f;
	public float filterRate3 = 0.6f;
	
	public int filter1 = 0;
	public int filter2 = 0;
	public int filter3 = 0;
	
	public String stringC1 = "";
	public String stringE1 = "";
	public String stringC2 = "";
	public String stringE2 = "";
	public String stringC3 = "";
	public String stringE3 = "";
	
	public String stringR = "";
	
	public FilmDataAdmin() {
	    
	}
	
	/**
	 * Recycles the slot's original bitmap and nulls the field, so a repeated call does nothing and
	 * getBitmapOri returns null; a num outside 1 to 3 is ignored.
	 */
	public void recycleBmpOri(int num) {
		switch(num) {
		case 1:
			if(mBmpOri1 != null) {
				mBmpOri1.recycle();
				mBmpOri1 = null;
			}
			break;
		case 2:
			if(mBmpOri2 != null) {
				mBmpOri2.recycle();
				mBmpOri2 = null;
			}
			break;
		case 3:
			if(mBmpOri3 != null) {
				mBmpOri3.recycle();
				mBmpOri3 = null;
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Same pattern as recycleBmpOri, applied to the cropped bitmaps.
	 */
	public void recycleBmpCropped(int num) {
		switch(num) {
		case 1:
			if(mBmpCropped1 != null) {
				mBmpCropped1.recycle();
				mBmpCropped1 = null;
			}
			break;
		case 2:
			if(mBmpCropped2 != null) {
				mBmpCropped2.recycle();
				mBmpCropped2 = null;
			}
			break;
		case 3:
			if(mBmpCropped3 != null) {
				mBmpCropped3.recycle();
				mBmpCropped3 = null;
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Same pattern, applied to the filtered bitmaps, which are otherwise reached only through the
	 * public fields.
	 */
	public void recycleBmpCroppedFiltered(int num) {
		switch(num) {
		case 1:
			if(mBmpCroppedFiltered1 != null) {
				mBmpCroppedFiltered1.recycle();
				mBmpCroppedFiltered1 = null;
			}
			break;
		case 2:
			if(mBmpCroppedFiltered2 != null) {
				mBmpCroppedFiltered2.recycle();
				mBmpCroppedFiltered2 = null;
			}
			break;
		case 3:
			if(mBmpCroppedFiltered3 != null) {
				mBmpCroppedFiltered3.recycle();
				mBmpCroppedFiltered3 = null;
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Copying lets the caller recycle b afterwards without affecting this slot; a null b throws
	 * NullPointerException, and any previous mBmpOri1 is replaced without being recycled.
	 */
	public void setBitmapOri1(Bitmap b) {
		mBmpOri1 = b.copy(Bitmap.Config.ARGB_8888, true);
	}
	
	public void setBitmapOri2(Bitmap b) {
		mBmpOri2 = b.copy(Bitmap.Config.ARGB_8888, true);
	}
	
	public void setBitmapOri3(Bitmap b) {
		mBmpOri3 = b.copy(Bitmap.Config.ARGB_8888, true);
	}
	
	public void setBitmapCropped1(Bitmap b) {
		mBmpCropped1 = b.copy(Bitmap.Config.ARGB_8888, true);
	}
	
	public void setBitmapCropped2(Bitmap b) {
		mBmpCropped2 = b.copy(Bitmap.Config.ARGB_8888, true);
	}

	public void setBitmapCropped3(Bitmap b) {
		mBmpCropped3 = b.copy(Bitmap.Config.ARGB_8888, true);
	}
	
	/**
	 * Returns the stored reference itself, so recycling the result also recycles this slot's
	 * bitmap.
	 */
	public Bitmap getBitmapOri1() {
		return mBmpOri1;
	} 

	public Bitmap getBitmapOri2() {
		return mBmpOri2;
	} 

	public Bitmap getBitmapOri3() {
		return mBmpOri3;
	} 

	public Bitmap getBitmapCropped1() {
		return mBmpCropped1;
	}

	public Bitmap getBitmapCropped2() {
		return mBmpCropped2;
	}
	
	public Bitmap getBitmapCropped3() {
		return mBmpCropped3;
	}
	
	/**
	 * The string setters store the reference as given, null included.
	 */
	public void setStringC1(String s) {
		stringC1 = s;
	}
	
	public void setStringE1(String s) {
		stringE1 = s;
	}
	
	public void setStringC2(String s) {
		stringC2 = s;
	}
	
	public void setStringE2(String s) {
		stringE2 = s;
	}
	
	public void setStringC3(String s) {
		stringC3 = s;
	}
	
	public void setStringE3(String s) {
		stringE3 = s;
	}
	
	public String getStringC1() {
		return stringC1;
	}
	
	public String getStringE1() {
		return stringE1;
	}
	
	public String getStringC2() {
		return stringC2;
	}
	
	public String getStringE2() {
		return stringE2;
	}
	
	public String getStringC3() {
		return stringC3;
	}
	
	public String getStringE3() {
		return stringE3;
	}

}
