/*
 * Builds a PDF with one page per image, sizing each page to its bitmap, and saves it to Downloads.
 * On Android Q and newer it writes through a MediaStore Downloads entry; on older versions it
 * writes a plain file under external storage. Both methods return the generated file name, or an
 * empty string if any step throws. Each method creates its own stream and document and closes both
 * in finally, each close in its own try so that one failure does not skip the other.
 */
package com.my.other;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.pdf.PdfDocument;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import com.community.other.HandleLocalBitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * The annotation only tells lint that Q-level calls are allowed; the runtime SDK check below still
 * picks the storage branch.
 */
@TargetApi(Build.VERSION_CODES.Q)
public class PdfUtil {
    //传人一个图片链表，生成PDF
    public static String createPdfFile(Activity mActivity, ArrayList<String> imgList) {

        // 开始生pdf
        // 1.图片生成Bitmap
        OutputStream fos = null;
        PdfDocument mDocument = null;
        String pdfName = "";
        try {
            //pdf pdfName 这里用日期月时分秒yymmddhhmmss为name
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
            // The name is fourteen digits running from year to second, so two calls within the
            // same second produce the same name, and the pre-Q branch's FileOutputStream then
            // replaces the earlier file.
            pdfName = sdf.format(new Date());

            pdfName += ".pdf";
            mDocument = new PdfDocument();

            // Used only as the MediaStore relative path on Q and newer; the older branch builds
            // its own Download path.
            String icalDir = Environment.DIRECTORY_DOWNLOADS;
            // Page numbers are the loop index starting at 0; an empty list skips the loop and a
            // document with no pages is still written.
            for (int i = 0; i < imgList.size(); i++) {
                //借用获得图片本身大小给pdf文件
                Bitmap mBitmap = HandleLocalBitmap.getPdfSystemImgBmp(mActivity, imgList.get(i), 1080, true);
                //传pageInfo
                PdfDocument.PageInfo mPageInfo = new PdfDocument.PageInfo.Builder(mBitmap.getWidth(), mBitmap.getHeight(), i).create();
                //开启页
                PdfDocument.Page mPage = mDocument.startPage(mPageInfo);
                //mPage的画布
                Canvas mCanvas = mPage.getCanvas();
                //画布底色透明
                mCanvas.drawColor(Color.TRANSPARENT);
                //画布密度
                mCanvas.setDensity(Bitmap.DENSITY_NONE);
                //画上图片
                mCanvas.drawBitmap(mBitmap, 0, 0, new Paint(Paint.ANTI_ALIAS_FLAG));

                // This method obtained the bitmap from the helper and does not use it after
                // drawing, so it is recycled before the next image is loaded.
                mBitmap.recycle();
                //结束页
                mDocument.finishPage(mPage);

            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ContentValues mContentValues = new ContentValues();
                mContentValues.put(MediaStore.Downloads.DISPLAY_NAME, pdfName);
                mContentValues.put(MediaStore.Downloads.MIME_TYPE, "application/pdf");
                mContentValues.put(MediaStore.Downloads.RELATIVE_PATH, icalDir);
                Uri external = MediaStore.Downloads.EXTERNAL_CONTENT_URI;
                // Creates the Downloads row from the name, MIME type and path above; if insert
                // returns null, opening the stream fails and the catch returns an empty name.
                Uri mUri = mActivity.getContentResolver().insert(external, mContentValues);
                fos = mActivity.getContentResolver().openOutputStream(mUri);

            } else {
                // The directory is created if absent; a failed mkdirs surfaces as an exception
                // from the FileOutputStream below.
                File filePath = new File(Environment.getExternalStorageDirectory() + "/Download/");
                if (!filePath.exists()) {
                    filePath.mkdirs();
                }
                File mFile = new File(filePath, pdfName);
                fos = new FileOutputStream(mFile);
            }
            //保存文件
            mDocument.writeTo(fos);

        } catch (Exception e) {

            // Any failure in loading, drawing or writing ends here and the caller sees an empty
            // string.
            pdfName = "";
        } finally {
            // The stream is closed before the document, and each close swallows its own exception.
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (Exception e) {

            }
            try {
                if (mDocument != null) {
                    mDocument.close();
                }
            } catch (Exception e) {

            }
        }
        return pdfName;

    }

    //传入一个Bitmap链表，生成PDF
    public static String createPdfFileByBmp(Activity mActivity, ArrayList<Bitmap> imgList) {

        // 开始生pdf
        OutputStream fos = null;
        PdfDocument mDocument = null;
        String pdfName = "";
        try {
            //pdf pdfName 这里用日期月时分秒yymmddhhmmss为name
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
            pdfName = sdf.format(new Date());

            pdfName += ".pdf";
            mDocument = new PdfDocument();

            String icalDir = Environment.DIRECTORY_DOWNLOADS;
            // Same page layout as the path-based method, but the bitmaps come straight from the
            // caller.
            for (int i = 0; i < imgList.size(); i++) {
                //借用获得图片本身大小给pdf文件
                Bitmap mBitmap = imgList.get(i);
                //传pageInfo
                PdfDocument.PageInfo mPageInfo = new PdfDocument.PageInfo.Builder(mBitmap.getWidth(), mBitmap.getHeight(), i).create();
                //开启页
                PdfDocument.Page mPage = mDocument.startPage(mPageInfo);
                //mPage的画布
                Canvas mCanvas = mPage.getCanvas();
                //画布底色透明
                mCanvas.drawColor(Color.TRANSPARENT);
                //画布密度
                mCanvas.setDensity(Bitmap.DENSITY_NONE);
                //画上图片
                mCanvas.drawBitmap(mBitmap, 0, 0, new Paint(Paint.ANTI_ALIAS_FLAG));

                //结束页
                mDocument.finishPage(mPage);

            }

            // Storage choice, naming and cleanup match the path-based method exactly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ContentValues mContentValues = new ContentValues();
                mContentValues.put(MediaStore.Downloads.DISPLAY_NAME, pdfName);
                mContentValues.put(MediaStore.Downloads.MIME_TYPE, "application/pdf");
                mContentValues.put(MediaStore.Downloads.RELATIVE_PATH, icalDir);
                Uri external = MediaStore.Downloads.EXTERNAL_CONTENT_URI;
                Uri mUri = mActivity.getContentResolver().insert(external, mContentValues);
                fos = mActivity.getContentResolver().openOutputStream(mUri);

            } else {
                File filePath = new File(Environment.getExternalStorageDirectory() + "/Download/");
                if (!filePath.exists()) {
                    filePath.mkdirs();
                }
                File mFile = new File(filePath, pdfName);
                fos = new FileOutputStream(mFile);
            }
            //保存文件
            mDocument.writeTo(fos);

        } catch (Exception e) {

            // An empty string signals failure to the caller, as in the path-based method.
            pdfName = "";
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (Exception e) {

            }
            try {
                if (mDocument != null) {
                    mDocument.close();
                }
            } catch (Exception e) {

            }
        }
        return pdfName;

    }

}
