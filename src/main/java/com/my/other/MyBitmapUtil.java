/*
 * Static helpers that make, reshape, re-encode and release Android bitmaps, each taking a bitmap,
 * drawable, view or resource and returning a new bitmap, byte array or Base64 string. Most shape
 * changes build a Matrix and pass it to Bitmap.createBitmap. Masks, backgrounds and rings are
 * drawn on a Canvas. Several methods take a flag that recycles the input once the output exists,
 * so a caller that sets it must not touch that input again. Rounded corners are delegated to
 * DrawSubtitle, and the integer format codes select the encoder in bmpToByteArray.
 */
package com.my.other;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.AnimatedImageDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;

import com.pelnoren.subtitle.DrawSubtitle;

import java.io.ByteArrayOutputStream;

public class MyBitmapUtil {

    /**
     * Format codes read by both bmpToByteArray overloads; any other value falls through to WEBP.
     */
    public final static int JPEG = 1;
    public final static int PNG = 2;
    public final static int WEBP = 3;

    /**
     * Draws two concentric filled circles on a w-by-w transparent bitmap, for example w=100 gives
     * an outer circle of radius 50 and an inner one of radius 42, leaving an 8-pixel ring of
     * colorBackground around colorBitmap.
     */
    public static Bitmap getCircleBmp(int colorBackground, int colorBitmap, int w) {
        Bitmap mCircleBmp = Bitmap.createBitmap(w, w, Bitmap.Config.ARGB_8888);
        try {
            Canvas mCanvas = new Canvas(mCircleBmp);
            Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
            p.setColor(colorBackground);
            p.setStyle(Paint.Style.FILL);
            // Integer division, so an odd w such as 101 centres at 50 with radius 50.
            mCanvas.drawCircle(w / 2, w / 2, w / 2, p);
            p = new Paint(Paint.ANTI_ALIAS_FLAG);
            p.setColor(colorBitmap);
            p.setStyle(Paint.Style.FILL);
            mCanvas.drawCircle(w / 2, w / 2, w / 2 - 8, p);
        } catch (Exception e) {
        }
        return mCircleBmp;
    }

    /**
     * Returns null if the view has zero width or height, because createBitmap throws and the
     * exception is swallowed.
     */
    public static Bitmap loadBitmapFromViewByCanvas(View view) {
        Bitmap mResultBitmap = null;
        try {
            int w = view.getWidth();
            int h = view.getHeight();
            mResultBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Canvas mCanvas = new Canvas(mResultBitmap);
            // Lays the view out at its current size so draw paints it from the bitmap's origin.
            view.layout(0, 0, w, h);
            view.draw(mCanvas);
        } catch (Exception e) {
        }
        return mResultBitmap;
    }

    /**
     * Multiplies each of R, G and B by mArgs and keeps alpha, for example mArgs=0.5 turns
     * (200,100,50) into (100,50,25). Values above 1 brighten until channels clamp at 255.
     */
    public static Bitmap getGrayBmp(Bitmap mBmpSrc, float mArgs, boolean mNeedRecycleSrc) {
        Bitmap mBmpGray = null;
        try {
            mBmpGray = Bitmap.createBitmap(mBmpSrc.getWidth(), mBmpSrc.getHeight(),
                    mBmpSrc.getConfig());
            Canvas mCanvas = new Canvas(mBmpGray);
            // Clears the new bitmap to transparent before the filtered source is drawn over it.
            mCanvas.drawColor(0);
            Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            //  创建颜色变换矩阵
            ColorMatrix mCM = new ColorMatrix();
            mCM.reset();
            mCM.set(new float[]{
                    mArgs, 0, 0, 0, 0
                    , 0, mArgs, 0, 0, 0
                    , 0, 0, mArgs, 0, 0
                    , 0, 0, 0, 1, 0});
            //  设置画笔的颜色过滤器
            mPaint.setColorFilter(new ColorMatrixColorFilter(mCM));
            mCanvas.drawBitmap(mBmpSrc, 0, 0, mPaint);
            // Recycling happens only after the draw, because the source pixels are still needed
            // until then.
            if (mNeedRecycleSrc)
                mBmpSrc.recycle();
        } catch (Exception e) {
        }
        return mBmpGray;
    }

    /**
     * Scales the bitmap so its width becomes 130 pixels and encodes it as WEBP at quality 75, for
     * example 520x400 scales by 0.25 to 130x100.
     */
    public static byte[] thumbBmpWXData(Bitmap mBmpOriginal, boolean mNeedRoundCorner) {
        float mRate = 130f / mBmpOriginal.getWidth();
        Matrix m = new Matrix();
        m.setScale(mRate, mRate);
        Bitmap mThumbBmp = Bitmap.createBitmap(mBmpOriginal, 0, 0, mBmpOriginal.getWidth(), mBmpOriginal.getHeight(), m, true);
        if (mNeedRoundCorner)
            mThumbBmp = DrawSubtitle.getRoundedRectangle(mThumbBmp, mThumbBmp != mBmpOriginal, 12);
        ByteArrayOutputStream mByteArrayOutputStream = new ByteArrayOutputStream();
        mThumbBmp.compress(Bitmap.CompressFormat.WEBP, 75, mByteArrayOutputStream);
        // createBitmap can hand back the input itself, so only a distinct thumbnail is recycled
        // here and the caller's bitmap survives.
        if (mThumbBmp != mBmpOriginal)
            mThumbBmp.recycle();
        byte[] mResultBytes = mByteArrayOutputStream.toByteArray();
        try {
            mByteArrayOutputStream.close();
        } catch (Exception e) {

        }
        return mResultBytes;
    }

    /**
     * Converts to RGB_565 (2 bytes per pixel) and shrinks it so its byte count lands near mSize
     * kilobytes, then applies mScale on top. Example: 1000x1000 is 2,000,000 bytes; mSize=32 gives
     * sqrt(32768/2000000)=0.128, so about 128x128, which is 32768 bytes.
     */
    public static Bitmap thumbBmpWX2(Bitmap mBmpOriginal, double mSize, float mScale) {
        Bitmap mBaseBmp = mBmpOriginal.copy(Bitmap.Config.RGB_565, true);
        // Byte count grows with area, so the square root turns the byte ratio into a per-side
        // scale.
        float mRate = (float) Math.sqrt(mSize * 1024 / mBaseBmp.getByteCount());
        // Bitmaps already under the budget are returned unscaled, and mScale is then not applied.
        if (mRate < 1) {
            Matrix m = new Matrix();
            m.setScale(mRate * mScale, mRate * mScale);
            Bitmap mThumbBmp = Bitmap.createBitmap(mBaseBmp, 0, 0, mBaseBmp.getWidth(), mBaseBmp.getHeight(), m, true);
            mBaseBmp.recycle();
            return mThumbBmp;
        } else
            return mBaseBmp;
    }

    /**
     * Centre-crops to a square on the shorter side, then scales by mRate. A 400x300 input takes
     * the 300x300 region starting at x=50.
     */
    public static Bitmap getSquareBmp(Bitmap mBmpOriginal, float mRate, boolean mNeedRoundCorner, int mWidthScreen) {
        int mWidth = mBmpOriginal.getWidth();
        int mHeight = mBmpOriginal.getHeight();
        Bitmap mBmpNeedCompress = null;
        Matrix m = new Matrix();
        m.setScale(mRate, mRate);
        if (mWidth > mHeight) {
            mBmpNeedCompress = Bitmap.createBitmap(mBmpOriginal, (mWidth - mHeight) / 2, 0,
                    mHeight, mHeight, m, true);
        } else if (mWidth < mHeight) {
            mBmpNeedCompress = Bitmap.createBitmap(mBmpOriginal, 0, (mHeight - mWidth) / 2,
                    mWidth, mWidth, m, true);
        } else if (mRate == 1) {
            mBmpNeedCompress = mBmpOriginal.copy(mBmpOriginal.getConfig(), true);
        } else {
            mBmpNeedCompress = Bitmap.createBitmap(mBmpOriginal, 0, 0, mWidth, mHeight, m, true);
        }
        if (mNeedRoundCorner)
            mBmpNeedCompress = DrawSubtitle.getRoundedRectangle(mBmpNeedCompress, true, mWidthScreen * 0.02f);
        return mBmpNeedCompress;
    }

    /**
     * Same centre-crop as getSquareBmp, but the scale is derived so the square side becomes
     * mReSize. A 400x300 input with mReSize=150 uses rate 0.5 and gives 150x150.
     */
    public static Bitmap getMySquareBmpWithEdge(Bitmap mBmpOriginal, int mReSize,
                                                boolean mNeedRoundCorner, float mRoundCorner) {
        int mWidth = mBmpOriginal.getWidth();
        int mHeight = mBmpOriginal.getHeight();
        Bitmap mBmpNeedCompress = null;
        Matrix m = new Matrix();
        // Dividing by the shorter side makes the cropped square exactly mReSize wide after
        // scaling.
        float mRate = (mReSize / (float) Math.min(mWidth, mHeight));
        if (mWidth > mHeight) {
            m.setScale(mRate, mRate);
            mBmpNeedCompress = Bitmap.createBitmap(mBmpOriginal, (mWidth - mHeight) / 2, 0,
                    mHeight, mHeight, m, true);
        } else if (mWidth < mHeight) {
            m.setScale(mRate, mRate);
            mBmpNeedCompress = Bitmap.createBitmap(mBmpOriginal, 0, (mHeight - mWidth) / 2,
                    mWidth, mWidth, m, true);
        } else if (mRate == 1) {
            mBmpNeedCompress = mBmpOriginal.copy(mBmpOriginal.getConfig(), true);
        } else {
            m.setScale(mRate, mRate);
            mBmpNeedCompress = Bitmap.createBitmap(mBmpOriginal, 0, 0, mWidth, mHeight, m, true);
        }
        if (mNeedRoundCorner)
            mBmpNeedCompress = DrawSubtitle.getRoundedRectangleWithEdgeByRx(mBmpNeedCompress, true, mRoundCorner);
        return mBmpNeedCompress;
    }

    /**
     * Same crop and resize as getMySquareBmpWithEdge, but the corner radius is fixed at 8% of
     * mReSize, for example 12 for mReSize=150.
     */
    public static Bitmap getProcessSmallSquareBmp(Bitmap mBmpOriginal, int mReSize,
                                                  boolean mNeedRoundCorner) {
        int mWidth = mBmpOriginal.getWidth();
        int mHeight = mBmpOriginal.getHeight();
        Bitmap mBmpNeedCompress = null;
        Matrix m = new Matrix();
        float mRate = (mReSize / (float) Math.min(mWidth, mHeight));
        if (mWidth > mHeight) {
            m.setScale(mRate, mRate);
            mBmpNeedCompress = Bitmap.createBitmap(mBmpOriginal, (mWidth - mHeight) / 2, 0,
                    mHeight, mHeight, m, true);
        } else if (mWidth < mHeight) {
            m.setScale(mRate, mRate);
            mBmpNeedCompress = Bitmap.createBitmap(mBmpOriginal, 0, (mHeight - mWidth) / 2,
                    mWidth, mWidth, m, true);
        } else if (mRate == 1) {
            mBmpNeedCompress = mBmpOriginal.copy(mBmpOriginal.getConfig(), true);
        } else {
            m.setScale(mRate, mRate);
            mBmpNeedCompress = Bitmap.createBitmap(mBmpOriginal, 0, 0, mWidth, mHeight, m, true);
        }
        if (mNeedRoundCorner)
            mBmpNeedCompress = DrawSubtitle.getRoundedRectangleWithEdgeByRx(mBmpNeedCompress, true, mReSize * 0.08f);
        return mBmpNeedCompress;
    }

    /**
     * Encodes at quality 100 in the format chosen by mType. The PNG encoder is lossless and
     * ignores the quality value.
     */
    public static byte[] bmpToByteArray(final Bitmap bmp, boolean needRecycle, int mType) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        switch (mType) {
            case JPEG:
                bmp.compress(Bitmap.CompressFormat.JPEG, 100, output);
                break;
            case PNG:
                bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
                break;
            case WEBP:
                bmp.compress(Bitmap.CompressFormat.WEBP, 100, output);
                break;
            default:
                bmp.compress(Bitmap.CompressFormat.WEBP, 100, output);
                break;
        }
        // Recycling after compress is fine because the encoded bytes already sit in the stream.
        if (needRecycle) {
            bmp.recycle();
        }

        byte[] result = output.toByteArray();
        try {
            output.close();
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Same as the other overload, but the caller picks the quality, 0 to 100, for JPEG and WEBP.
     */
    public static byte[] bmpToByteArray(final Bitmap bmp, boolean needRecycle, int mType, int mQuality) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        switch (mType) {
            case JPEG:
                bmp.compress(Bitmap.CompressFormat.JPEG, mQuality, output);
                break;
            case PNG:
                bmp.compress(Bitmap.CompressFormat.PNG, mQuality, output);
                break;
            case WEBP:
                bmp.compress(Bitmap.CompressFormat.WEBP, mQuality, output);
                break;
            default:
                bmp.compress(Bitmap.CompressFormat.WEBP, mQuality, output);
                break;
        }
        if (needRecycle) {
            bmp.recycle();
        }

        byte[] result = output.toByteArray();
        try {
            output.close();
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Decodes Base64 text, the reverse of bmpToString, and returns null for empty input or bytes
     * that are not an image.
     */
    public static Bitmap stringToBmp(String mBase64Pic) {
        byte[] mDecode = Base64.decode(mBase64Pic, Base64.DEFAULT);
        return Bytes2Bimap(mDecode);
    }

    /**
     * Encodes as JPEG at quality 100, which drops any transparency, and returns Base64 text.
     * Base64.DEFAULT inserts line breaks in long output.
     */
    public static String bmpToString(Bitmap bmp, boolean needRecycle) {
        ByteArrayOutputStream output = null;
        String result = null;
        try {
            output = new ByteArrayOutputStream();
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, output);
            if (needRecycle) {
                bmp.recycle();
            }
            result = Base64.encodeToString(output.toByteArray(), Base64.DEFAULT);
        } catch (Exception e) {
            // Any failure during encoding yields an empty string rather than null.
            result = "";
        } finally {
            try {
                output.close();
            } catch (Exception e) {
            }
        }
        return result;
    }

    public static Bitmap Bytes2Bimap(byte[] b) {
        // Returns null for a zero-length array without calling the decoder.
        if (b.length != 0) {
            return BitmapFactory.decodeByteArray(b, 0, b.length);
        } else {
            return null;
        }
    }

    /**
     * Centre-crops to a 2.35:1 frame, then caps the width at mMaxLength. Example: 1920x1080 is
     * narrower than 2.35, so the height becomes (int)(1920/2.35)=817, starting at y=131. A
     * 3000x1000 input instead keeps the height and crops the width to 2350, starting at x=325.
     */
    public static Bitmap getCropFilmFormat(Bitmap mOriginalBmp, int mMaxLength) {
        Bitmap mBmpResult = null;
        int mBmpW = mOriginalBmp.getWidth();
        int mBmpH = mOriginalBmp.getHeight();
        if (((float) mBmpW / mBmpH > 2.35f)) {
            int mReSizeW = (int) (mBmpH * 2.35f);
            mBmpResult = Bitmap.createBitmap(mOriginalBmp, (mBmpW - mReSizeW) / 2, 0, mReSizeW, mBmpH);
        } else if (((float) mBmpW / mBmpH < 2.35f)) {
            int mReSizeH = (int) (mBmpW / 2.35f);
            mBmpResult = Bitmap.createBitmap(mOriginalBmp, 0, (mBmpH - mReSizeH) / 2, mBmpW, mReSizeH);
        } else {
            // An exact 2.35 ratio only copies, into ARGB_8888.
            mBmpResult = mOriginalBmp.copy(Bitmap.Config.ARGB_8888, true);
        }
        int rW = mBmpResult.getWidth();
        // Only shrinks. With mMaxLength=960, a 1920-wide crop scales by 0.5.
        if (rW > mMaxLength) {
            float mRate = mMaxLength / (float) rW;
            Matrix m = new Matrix();
            m.setScale(mRate, mRate);
            mBmpResult = Bitmap.createBitmap(mBmpResult, 0, 0, mBmpResult.getWidth(), mBmpResult.getHeight(), m, true);
        }
        return mBmpResult;
    }

    /**
     * Stretches the image to mTargetW square, ignoring its aspect ratio, and masks it to a circle.
     */
    public static Bitmap getRoundIcon(Bitmap mOriginalBmp, int mTargetW) {
        int mBmpW = mOriginalBmp.getWidth();
        int mBmpH = mOriginalBmp.getHeight();
        float mRateW = mTargetW / (float) mBmpW;
        float mRateH = mTargetW / (float) mBmpH;
        Matrix mMatrix = new Matrix();
        mMatrix.setScale(mRateW, mRateH);
        Bitmap mBase = Bitmap.createBitmap(mOriginalBmp, 0, 0, mBmpW, mBmpH, mMatrix, true);
        Bitmap mBmpResult = Bitmap.createBitmap(mTargetW, mTargetW, Bitmap.Config.ARGB_8888);
        Canvas mCanvas = new Canvas(mBmpResult);
        Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setFilterBitmap(true);
        mPaint.setDither(true);
        mCanvas.drawARGB(0, 0, 0, 0);
        // The opaque circle must be drawn first: SRC_IN then keeps bitmap pixels only where this
        // circle already has alpha, and everything outside stays transparent.
        mCanvas.drawCircle(mTargetW / 2f, mTargetW / 2f, mTargetW / 2f, mPaint);
        mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        Rect mRect = new Rect(0, 0, mTargetW, mTargetW);
        mCanvas.drawBitmap(mBase, mRect, mRect, mPaint);
        return mBmpResult;
    }

    /**
     * Like getRoundIcon, but the mask circle is half a pixel smaller and a thin ring is stroked
     * around it.
     */
    public static Bitmap getRoundIconWithEdge(Bitmap mOriginalBmp, int mTargetW) {
        float r = mTargetW * 0.5f;
        int mBmpW = mOriginalBmp.getWidth();
        int mBmpH = mOriginalBmp.getHeight();
        float mRateW = mTargetW / (float) mBmpW;
        float mRateH = mTargetW / (float) mBmpH;
        Matrix mMatrix = new Matrix();
        mMatrix.setScale(mRateW, mRateH);
        Bitmap mBase = Bitmap.createBitmap(mOriginalBmp, 0, 0, mBmpW, mBmpH, mMatrix, true);
        Bitmap mBmpResult = Bitmap.createBitmap(mTargetW, mTargetW, Bitmap.Config.ARGB_8888);
        Canvas mCanvas = new Canvas(mBmpResult);
        Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setFilterBitmap(true);
        mPaint.setDither(true);
        mCanvas.drawARGB(0, 0, 0, 0);
        mCanvas.drawCircle(r, r, r - 0.5f, mPaint);
        mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        Rect mRect = new Rect(0, 0, mTargetW, mTargetW);
        if (mBase != null)
            mCanvas.drawBitmap(mBase, mRect, mRect, mPaint);
        else
            mCanvas.drawBitmap(mOriginalBmp, mRect, mRect, mPaint);
        // The scaled copy is only an intermediate, so it is freed unless createBitmap returned the
        // original.
        if (mBase != null && mBase != mOriginalBmp)
            mBase.recycle();
        RectF bodyRect = new RectF();
        bodyRect.left = 0;
        bodyRect.top = 0;
        bodyRect.right = mTargetW;
        bodyRect.bottom = mTargetW;
        Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Alpha 0x44 makes the gray ring about a quarter opaque.
        mLinePaint.setColor(0x44444444);
        mLinePaint.setStrokeWidth(0.5f);
        mLinePaint.setStyle(Paint.Style.STROKE);
        // Drawn after the masked image so the ring sits on top of the image's edge.
        mCanvas.drawCircle(r, r, r, mLinePaint);


        return mBmpResult;
    }

    /**
     * Scales uniformly so the longer side equals mTargetLength, up or down. For example 800x600
     * with a target of 400 gives rate 0.5 and 400x300.
     */
    public static Bitmap scaleBitmap(Bitmap mBitmap, int mTargetLength) {
        int mOriginalW = mBitmap.getWidth();
        int mOriginalH = mBitmap.getHeight();
        int mBaseLength = Math.max(mOriginalW, mOriginalH);
        float mRate = mTargetLength / (float) mBaseLength;
        Matrix m = new Matrix();
        m.setScale(mRate, mRate);
        mBitmap = Bitmap.createBitmap(mBitmap, 0, 0, mOriginalW, mOriginalH, m, true);
        return mBitmap;
    }

    /**
     * Scales each axis to its target independently, but only when the flag is set and at least one
     * axis is larger than its target. Otherwise the input object is returned unchanged.
     */
    public static Bitmap scaleBitmap(Bitmap mBitmap, int mTargetWidth, int mTargetHeight, boolean mNeedLessThanMaxSize) {
        int mOriginalW = mBitmap.getWidth();
        int mOriginalH = mBitmap.getHeight();
        float mRateX = mTargetWidth / (float) mOriginalW;
        float mRateY = mTargetHeight / (float) mOriginalH;
        // Because both rates are applied once scaling is triggered, 2000x500 with targets
        // 1000x1000 becomes 1000x1000, shrinking x by 0.5 and stretching y by 2.
        if (mNeedLessThanMaxSize && (mRateX < 1 || mRateY < 1)) {
            Matrix m = new Matrix();
            m.setScale(mRateX, mRateY);
            mBitmap = Bitmap.createBitmap(mBitmap, 0, 0, mOriginalW, mOriginalH, m, true);
        }
        return mBitmap;
    }

    @TargetApi(Build.VERSION_CODES.O)
    public static Bitmap getBitmap(Context mContext, int mResId) {
        Bitmap mBitmap = null;
        try {
            BitmapFactory.Options mOptions = new BitmapFactory.Options();
            // A full pixel decode rather than a bounds-only pass. Any exception returns null.
            mOptions.inJustDecodeBounds = false;
            mBitmap = BitmapFactory.decodeResource(mContext.getResources(), mResId, mOptions);
        } catch (Exception e) {
        }
        return mBitmap;
    }

    /**
     * Detaches the drawable without recycling it. Errors, including OutOfMemoryError, are ignored.
     */
    public static void setImageViewNull(ImageView mImgVw) {
        if (mImgVw != null) {
            try {
                mImgVw.setImageDrawable(null);
            } catch (Exception | OutOfMemoryError e) {
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.Q)
    public static void recycleImageView(ImageView mImgVw) {
        if (mImgVw != null) {
            try {
                Drawable drawable = mImgVw.getDrawable();
                // The drawable is detached before its bitmap is recycled, so the view is not left
                // holding a recycled bitmap to draw.
                mImgVw.setImageDrawable(null);

                if (drawable != null) {
                    if (drawable instanceof BitmapDrawable) {
                        Bitmap mRecycleBitmap = ((BitmapDrawable) drawable).getBitmap();
                        if (mRecycleBitmap != null) {
                            // The isRecycled check makes repeated calls on shared bitmaps
                            // harmless.
                            if (!mRecycleBitmap.isRecycled())
                                mRecycleBitmap.recycle();
                        }
                    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        // Animated drawables are stopped rather than recycled.
                        if (drawable instanceof AnimatedImageDrawable) {
                            AnimatedImageDrawable d = (AnimatedImageDrawable) drawable;
                            d.stop();
                        }
                    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        if (drawable instanceof StateListDrawable) {
                            StateListDrawable mStateListDrawable = (StateListDrawable) drawable;
                            Drawable mTmpDrawable;
                            Bitmap mRecycleBitmap;
                            for (int i = 0; i < mStateListDrawable.getStateCount(); i++) {
                                mTmpDrawable = mStateListDrawable.getStateDrawable(i);
                                if (mTmpDrawable instanceof BitmapDrawable) {
                                    mRecycleBitmap = ((BitmapDrawable) mTmpDrawable).getBitmap();
                                    if (mRecycleBitmap != null) {
                                        if (!mRecycleBitmap.isRecycled())
                                            mRecycleBitmap.recycle();
                                    }
                                }
                            }
                        }
                    }
                }

            } catch (Exception e) {
            } catch (OutOfMemoryError e) {
            }
        }
    }

    /**
     * Paints mBgColor first and draws the source over it, so transparent source pixels show the
     * colour. The result is ARGB_8888 at the source size.
     */
    public static Bitmap setBackgroundForBitmap(int mBgColor, Bitmap mSrc, boolean mRecycleSrc) {
        Bitmap mResultBmp = Bitmap.createBitmap(mSrc.getWidth(), mSrc.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(mResultBmp);
        canvas.drawColor(mBgColor);
        canvas.drawBitmap(mSrc, 0, 0, new Paint(Paint.ANTI_ALIAS_FLAG));
        if (mRecycleSrc)
            mSrc.recycle();
        return mResultBmp;
    }

    /**
     * Rotates about the origin, and createBitmap sizes the result to the rotated bounds, so 90 or
     * 270 degrees swaps width and height. On any exception the input is returned unchanged.
     */
    public static Bitmap adjustPhotoRotation(Bitmap bm,
                                             final int orientationDegree) {
        try {
            Matrix m = new Matrix();
            m.postRotate(orientationDegree);
            bm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(),
                    m, true);
        } catch (Exception e) {
        }
        return bm;
    }

    public static Bitmap adjustPhotoRotation(Bitmap bm,
                                             final int orientationDegree, boolean mNeedRecycleOriginal) {
        Bitmap mBitmap = null;
        try {
            Matrix m = new Matrix();
            m.postRotate(orientationDegree);
            mBitmap = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(),
                    m, true);
            // The original is recycled only when a distinct rotated bitmap exists, since
            // createBitmap may return the input itself.
            if (mNeedRecycleOriginal && bm != null && mBitmap != bm)
                bm.recycle();
        } catch (Exception e) {
            // On failure the caller gets its own bitmap back, and it is not recycled.
            mBitmap = bm;
        }
        return mBitmap;
    }

    /**
     * The matrix negates x, mirroring left to right. createBitmap shifts the mirrored image back
     * into positive coordinates, and any failure returns the input.
     */
    public static Bitmap flip1(Bitmap bmp) {
        try {
            float[] mirrorY = {-1, 0, 0, 0, 1, 0, 0, 0, 1};
            Matrix matrix = new Matrix();
            matrix.setValues(mirrorY);
            bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
        } catch (Exception e) {}
        return bmp;
    }

    /**
     * Mirrors left to right with postScale(-1,1), then copies the result onto a fresh ARGB_8888
     * bitmap of the same size and frees the intermediate.
     */
    public static Bitmap flip2(Bitmap bmp) {
        int w = bmp.getWidth();
        int h = bmp.getHeight();
        Bitmap newb = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);// 创建一个新的和SRC长度宽度一样的位图
        Canvas cv = new Canvas(newb);
        Matrix m = new Matrix();
        m.postScale(-1, 1); // 镜像水平翻转
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Bitmap newbmp = Bitmap.createBitmap(bmp, 0, 0, w, h, m, true);
        cv.drawBitmap(
                newbmp,
                new Rect(0, 0, newbmp.getWidth(), newbmp
                        .getHeight()),
                new Rect(0, 0, w, h), paint);
        newbmp.recycle();
        return newb;
    }

    /**
     * Renders at the drawable's intrinsic size. Drawables without one report -1, which makes
     * createBitmap throw, so the method returns null.
     */
    public static Bitmap drawableToBitamp(Drawable drawable) {
        Bitmap bitmap = null;
        try {
            int width = drawable.getIntrinsicWidth();
            int height = drawable.getIntrinsicHeight();
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, width, height);
            drawable.draw(canvas);
        } catch (Exception e) {
        }
        return bitmap;
    }


    /**
     * Renders at intrinsic size, then scales down so the width is at most mMaxW, for example 1200
     * wide with mMaxW=600 uses rate 0.5. Narrower results are not enlarged.
     */
    public static Bitmap drawableToBitamp(Drawable drawable, int mMaxW) {
        Bitmap bitmap = null;
        try {
            int width = drawable.getIntrinsicWidth();
            int height = drawable.getIntrinsicHeight();
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, width, height);
            drawable.draw(canvas);
            float mRate = mMaxW / (float) bitmap.getWidth();
            if (mRate < 1) {
                Matrix matrix = new Matrix();
                matrix.setScale(mRate, mRate);
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            }
        } catch (Exception e) {
        }
        return bitmap;
    }

    public static Bitmap drawableToBitampLimitMaxLength(Drawable drawable, int mMaxLength) {
        Bitmap bitmap = null;
        try {
            int width = drawable.getIntrinsicWidth();
            int height = drawable.getIntrinsicHeight();
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, width, height);
            drawable.draw(canvas);
            // Uses the longer side, so 800x1600 with mMaxLength=400 scales by 0.25 to 200x400.
            float mRate = (mMaxLength) / (float) Math.max(bitmap.getWidth(), bitmap.getHeight());
            if (mRate < 1) {
                Matrix matrix = new Matrix();
                matrix.setScale(mRate, mRate);
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            }
        } catch (Exception e) {
        }
        return bitmap;
    }

}
