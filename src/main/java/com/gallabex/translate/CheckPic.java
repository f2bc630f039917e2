/*
 * Returns a bitmap whose longer side is at most 2000 px, scaling down proportionally; it returns
 * null for a null input or when the shorter side is under 100 px.
 */
package com.gallabex.translate;

import android.graphics.Bitmap;
import android.graphics.Matrix;

public class CheckPic {
    public static Bitmap check(Bitmap bmp,boolean doRecycle){
        if (bmp == null)return null;

        Bitmap dstBmp=null;
        int w = bmp.getWidth();
        int h = bmp.getHeight();
        int my_w = Math.max(w, h);
        // A short side under 100 replaces the measure, which forces the rejection branch; a
        // 3000x50 image gives 50 and returns null instead of being scaled.
        my_w = Math.min(w,h)<100? Math.min(w,h):my_w;
        if (my_w > 2000){
            float scale = 2000f/my_w;
            Matrix matrix = new Matrix();
            matrix.setScale(scale, scale);
            dstBmp = Bitmap.createBitmap(bmp, 0, 0, w, h, matrix, true);
            // The input is recycled only when a scaled copy or null is returned, never in the
            // pass-through branch, where the same object comes back.
            if (doRecycle)
                bmp.recycle();
        }else if (my_w<100){
            if (doRecycle)
                bmp.recycle();
        }else{
            dstBmp = bmp;
        }
        return dstBmp;
    }
}
