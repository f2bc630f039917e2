/*
 * Builds the device's image list from MediaStore into a list the caller supplies, and fills the
 * caller's cache with ready-made thumbnails for the first eight entries, keyed by media id.
 * getLocalCommunityFilmBmp makes each thumbnail. It decodes a subsampled image so the shorter side
 * roughly matches the target, scales that side down to fit exactly, then centres the result on a
 * dark canvas of exactly w by h. Images too elongated, too small, or failing to decode produce
 * null and are left out of the list.
 */
package com.pelnoren.subtitle;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.provider.MediaStore;

import com.my.other.MyImageCache;

import java.io.FileInputStream;
import java.util.ArrayList;

public class MyAlbum {
	
	/**
	 * Used only for its content resolver.
	 */
	private Activity mFilmActivity = null;
	
	/**
	 * Holds a MediaStore row id and file path; the select flags start false and are not changed by
	 * this class.
	 */
	public class ImgInfo {
	    private int id;
	    private String path;
	    public boolean select1 = false;
	    public boolean select2 = false;
	    public boolean select3 = false;
	    
	    public ImgInfo(int imgId, String imgPath) {
	        this.id = imgId;
	        this.path = imgPath;
	    }
	    
	    public int getId() {
	        return this.id;
	    }
	    
	    public String getPath() {
	        return this.path;
	    }
	}
	
	public MyAlbum(Activity a) {
		mFilmActivity = a;
	}
	
	/**
	 * Clears and refills imgInfoList in place and returns that same list; mImgVwW and mImgVwH are
	 * the thumbnail size passed on to getLocalCommunityFilmBmp.
	 */
	public ArrayList<ImgInfo> getSystemPhoto(ArrayList<ImgInfo> imgInfoList, 
			int mImgVwW, int mImgVwH, MyImageCache myImageCache) {
		imgInfoList.clear();
		Cursor cursor = null;
        try  {
            String columns[] = new String[] {
                    MediaStore.Images.Media._ID,
                    MediaStore.Images.Media.DATA
            };
            cursor = mFilmActivity.getContentResolver().query(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    columns, null, null, null);
            // Walks the rows from the last one back to the first; because the sort order is null,
            // the provider's default order decides which rows come first, and an empty result
            // leaves the list empty.
            if (cursor.moveToLast()) {
                do {
                    int _id = cursor.getInt(cursor.getColumnIndex(columns[0]));
                    String imagePath = cursor.getString(cursor.getColumnIndex(columns[1]));
                    // Only the first 8 images get a thumbnail cached up front
                    if (imgInfoList.size() < 8) {
                        Bitmap bitmap = getLocalCommunityFilmBmp(imagePath, mImgVwW, mImgVwH);
                        // A null thumbnail drops the image completely, so later rows fill its
                        // place and each of the first eight entries has a cached bitmap under
                        // String.valueOf(_id).
                        if(bitmap != null) {
                            myImageCache.addBitmapToCache(String.valueOf(_id), bitmap);
                            imgInfoList.add(new ImgInfo(_id, imagePath));
                        }
                    } else {
                        imgInfoList.add(new ImgInfo(_id, imagePath));
                    }
                } while (cursor.moveToPrevious());
            }
        } catch (Exception ex) {
            // Any failure during the scan, including a null cursor, throws away partial results
            // and returns an empty list.
            imgInfoList.clear();
        } finally {
            if (cursor != null)
                cursor.close();
        }
		return imgInfoList;
	}
	
	
	/**
	 * Returns a w by h bitmap, or null when the image is rejected or any step throws.
	 */
	public static Bitmap getLocalCommunityFilmBmp(String imgPath, int w, int h) {
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(imgPath);
			final BitmapFactory.Options mOptionsGetWH = new BitmapFactory.Options();
			// This first pass only reads the dimensions, without allocating pixels.
			mOptionsGetWH.inJustDecodeBounds = true;
			int mFileW = 0;
			int mFileH = 0;
			BitmapFactory.decodeFileDescriptor(fis.getFD(), null, mOptionsGetWH);
			mFileW = mOptionsGetWH.outWidth;
			mFileH = mOptionsGetWH.outHeight;
			// Integer division rejects ratios of 3:1 and up, e.g. 3000x1000 gives 3 and is skipped
			// while 2999x1000 gives 2 and is kept; a zero side throws ArithmeticException, which
			// makes the method return null.
			int bigL = Math.max(mFileW, mFileH);
			int smallL = Math.min(mFileW, mFileH);
			// Skip images that are too elongated
			if(bigL / smallL > 2) {
				return null;
			}
			int shrink = 0;
            Bitmap mBitmap = null;
			// For landscape images the height is the shorter side, so sampling works from height:
			// with 4000x3000 and h=300, shrink=10, which the decoder rounds down to 8, giving
			// 500x375; then rateH=0.8 scales that to 400x300.
			if((float)mFileW / mFileH > 1) {
                shrink = mFileH / h;
                BitmapFactory.Options ShrinkOptions = new BitmapFactory.Options();
                ShrinkOptions.inJustDecodeBounds = false;
                ShrinkOptions.inSampleSize = shrink;
                mBitmap = BitmapFactory.decodeFileDescriptor(fis.getFD(), null, ShrinkOptions);
                if(mBitmap != null) {
                    float rateH = (float)h / mBitmap.getHeight();
                    // A rate above 1 means the decoded image is shorter than the target, and it is
                    // rejected rather than upscaled.
                    if(rateH < 1) {
                        Matrix m = new Matrix();
                        m.setScale(rateH, rateH);
                        mBitmap = Bitmap.createBitmap(mBitmap, 0, 0, mBitmap.getWidth(), 
                                mBitmap.getHeight(), m, true);
                    } else if(rateH == 1) {
                        
                    } else {
                        return null;
                    }
                } else {
                    return null;
                }
			} else {
	            // Portrait and square images sample and fit by width in the same way.
	            shrink = mFileW / w;
	            BitmapFactory.Options ShrinkOptions = new BitmapFactory.Options();
	            ShrinkOptions.inJustDecodeBounds = false;
	            ShrinkOptions.inSampleSize = shrink;
	            mBitmap = BitmapFactory.decodeFileDescriptor(fis.getFD(), null, ShrinkOptions);
	            if(mBitmap != null) {
	                float rateW = (float)w / mBitmap.getWidth();
	                if(rateW < 1) {
	                    Matrix m = new Matrix();
	                    m.setScale(rateW, rateW);
	                    mBitmap = Bitmap.createBitmap(mBitmap, 0, 0, mBitmap.getWidth(), 
	                            mBitmap.getHeight(), m, true);
	                } else if(rateW == 1) {
	                    
	                } else {
	                    return null;
	                }
	            } else {
	                return null;
	            }
	        }
            if(mBitmap != null) {
                int mBitmapW = mBitmap.getWidth();
                int mBitmapH = mBitmap.getHeight();
                // The offsets centre the image; a negative offset trims both sides equally, e.g.
                // 400x300 drawn into 300x300 starts at x=-50.
                float ww = (w - mBitmapW) * 0.5f;
                float hh = (h - mBitmapH) * 0.5f;
                if(ww == 0 && hh == 0) {
                    
                } else {
                    // Center the scaled image on a dark w x h canvas
                    Bitmap resultBmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(resultBmp);
                    canvas.drawColor(0xff1b1b1b);
                    Paint mpaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                    canvas.drawBitmap(mBitmap, ww, hh, mpaint);
                    // Only resultBmp is returned, so the intermediate bitmap is freed here.
                    mBitmap.recycle();
                    return resultBmp;
                }
            }
			// Reached unpadded only when the scaled bitmap is already exactly w by h.
			return mBitmap;
		} catch (Exception e) {
			return null;
		} finally {
			// An error while closing is ignored and does not change the result.
			if(fis != null) {
				try {
					fis.close();
				} catch (Exception e) {
					
				}
			}
		}
	}

}
