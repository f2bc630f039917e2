/*
 * Caches images for a community feature on the device and loads them back scaled to a requested
 * size. Most files live under the app's external files directory in per-category folders below
 * .memory/community, with dot-prefixed names usually built from MyAppSecurityUtil.getStringMD5 of
 * a key. Saves go through putBitmap2Local, which writes a .tmp file and then renames it. Static
 * per-category sets mark keys that are being saved, and several readers poll every 50 ms until the
 * mark clears; a shared ReentrantLock serialises the shop, ad, emoji and some chat calls. Readers
 * decode bounds first, then pick an inSampleSize and density pair so the decoded image lands near
 * the target length.
 */
package com.community.other;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ContentUris;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import com.community.dialog.PdfImgsDialog;
import com.my.other.MyAppSecurityUtil;
import com.my.other.MyFileUtil;
import com.my.other.PhotoUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Every member is static, so the marking sets and the lock below are shared by all callers in the
 * process. No instance state exists.
 */
public class HandleLocalBitmap {
    public static final int USER_ICON = 1;
    public static final int MY_ICON = 2;
    public static final int DEFAULT_ICON = 3;
    /**
     * Fixed file name for the single trans image in community/trans. putTransBmp2Local overwrites
     * it on each call, and deleteTransBmpFromLocal removes it and its .tmp sibling.
     */
    private static final String transImgFileName = ".trans.jpg";
    /**
     * Names of app-private internal files that writeImgFileWithQuality is writing. openFileExists
     * and the readImgFile overloads treat a marked name as absent and return false or null instead
     * of reading a half-written file.
     */
    private static volatile CopyOnWriteArraySet<String> sysSavingImgNameList = new CopyOnWriteArraySet<>();
    /**
     * MediaStore ids (as strings) that getSystemImg is decoding. A second call for the same id
     * returns null unless it passes force.
     */
    private static volatile CopyOnWriteArraySet<String> systemImgLoadingImgNameList = new CopyOnWriteArraySet<>();
    /**
     * Keys being saved by putIconBmp2Local. getLocalIconBmp sleeps in 50 ms steps while its key is
     * in this set.
     */
    private static volatile CopyOnWriteArraySet<String> iconSavingImgNameList = new CopyOnWriteArraySet<>();
    /**
     * One lock shared by getLocalCommunityShopBmp, isLocalCommunityChatBmpBig, getLocalEmojiBmp,
     * getLocalCommunityAdBmp, deleteChatBmpFromLocal and putAdImgBmp2Local, so any of these calls
     * blocks all the others for its whole file access.
     */
    private static volatile Lock lock = new ReentrantLock();
    /**
     * Keys being saved by putChatBmp2Local. The large-image variant of a chat key is the key plus
     * "l", which getLocalCommunityChatBigBmp waits on.
     */
    private static volatile CopyOnWriteArraySet<String> chatSavingImgNameList = new CopyOnWriteArraySet<>();
    /**
     * Keys being saved by putShopBmp2Local. getLocalCommunityShopBmp does not consult this set; it
     * uses the shared lock.
     */
    private static volatile CopyOnWriteArraySet<String> shopSavingImgNameList = new CopyOnWriteArraySet<>();
    /**
     * Image URLs being saved by putWebBmp2Local. A save claims the URL with add() and spins until
     * it succeeds, and getLocalWebBmp waits while the URL is present.
     */
    private static volatile CopyOnWriteArraySet<String> webSavingImgNameSet = new CopyOnWriteArraySet<>();
    /**
     * Image URLs being saved by putDiscussBmp2Local. getLocalCommunityDiscussBigBmp polls it
     * before reading.
     */
    private static volatile CopyOnWriteArraySet<String> discussSavingImgNameList = new CopyOnWriteArraySet<>();
    /**
     * Keys being saved by putFilmBmp2Local into usrWorkCache. getLocalCommunityFilmBmp,
     * getLocalBigImg and isLocalImageBig all wait on it.
     */
    private static volatile CopyOnWriteArraySet<String> hotSavingImgNameList = new CopyOnWriteArraySet<>();
    /**
     * Names being saved into community/emoji by putImgEmoji2Local or putGifEmoji2Local. Both
     * methods check and fill it, so a save of a name is skipped while the other method holds it.
     */
    private static volatile CopyOnWriteArraySet<String> chatEmojiSavingImgNameList = new CopyOnWriteArraySet<>();

    //获取本地视频路径
    public static String getLocalVideoPath(Activity mActivity, String httpUrl) {
        // Only builds the path; nothing is created or checked. The name matches the one
        // localChatVideoExists looks for, and with ".tmp" appended it matches
        // localChatTempVideoExists, so all three agree on where a given URL's video lives.
        final String encodedImageName = "." + MyAppSecurityUtil.getStringMD5(httpUrl) + ".mp4";
        String localPath = mActivity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/" + encodedImageName;
        return localPath;
    }

    public static String getImgFileName(String url) {
        //设置文件名字
        return url.replace("https://", "").replace("http://", "")
                .replace("/", "_").replace(".jpg", "")
                .replace(".png", "").replace(".", "_");
    }

    //创建缓存
    public static String createCachePath(Activity activity) {
        // Returns "" only if an exception occurs before path is assigned. Otherwise the path
        // string is returned whether or not mkdirs succeeded, and it ends with a slash so callers
        // can append a file name.
        String path = "";
        try {
            //缓存文件夹
            path = activity.getExternalFilesDir(null) + "/.memory/webview/";
            // The parent and child folders are created one at a time, and each step is skipped
            // when that folder already exists.
            File mFile1 = new File(activity.getExternalFilesDir(null), "/.memory/");
            if (!mFile1.exists()) {
                mFile1.mkdirs();
            }
            File mFile2 = new File(mFile1, "webview/");
            if (!mFile2.exists()) {
                mFile2.mkdirs();
            }
        } catch (Exception e) {

        }
        return path;
    }

    //获取图标
    public static Bitmap getLocalIconBmp(Activity activity, String name, int maxLength) {
        // Returns a square icon whose side is at most maxLength. On a missing file, a bad decode
        // or OutOfMemoryError it returns null. The saved file's aspect ratio may differ, because
        // the centre square is cropped out here.
        Bitmap mBitmap = null;
        String path;
        FileInputStream fis = null;
        String encodedImageName;
        try {
            // Waits until putIconBmp2Local has finished with this key, so the decode never sees a
            // partly written file. No timeout is applied, so the wait lasts as long as the mark
            // stays set.
            while (iconSavingImgNameList.contains(name)) {
                try {
                    Thread.sleep(50);
                } catch (Exception e) {
                }
            }
            // Must match the name putIconBmp2Local writes: a dot, the hashed key and ".jpg",
            // inside .memory/community/icon.
            encodedImageName = "." + MyAppSecurityUtil.getStringMD5(name) + ".jpg";
            path = activity.getExternalFilesDir(null) + "/.memory/community/icon/" +
                    encodedImageName;
            fis = new FileInputStream(path);
            // The first decode only fills outWidth and outHeight. They stay non-positive when the
            // file is not a decodable image, which skips the branch below and leaves null.
            BitmapFactory.Options mOptionsGetWH = new BitmapFactory.Options();
            mOptionsGetWH.inJustDecodeBounds = true;
            BitmapFactory.decodeFileDescriptor(fis.getFD(), null, mOptionsGetWH);
            int mFileW = mOptionsGetWH.outWidth;
            int mFileH = mOptionsGetWH.outHeight;
            if (mFileW > 0 && mFileH > 0) {
                BitmapFactory.Options ShrinkOptions = new BitmapFactory.Options();
                ShrinkOptions.inJustDecodeBounds = false;
                // Integer arithmetic throughout. For 3000x2000 and maxLength 300, 6,000,000 /
                // 90,000 = 66, and sqrt gives 8.12, so shrink is 8. The max with 1.0 keeps small
                // images at sample size 1.
                int shrink = (int) Math.max(Math.sqrt(mFileW * mFileH / (maxLength * maxLength)), 1.0);
                ShrinkOptions.inSampleSize = shrink;
                // Sets the density pair so the decoder scales the sampled short side to maxLength.
                // Continuing 3000x2000, inDensity = 2000 / 8 = 250 and the target is 300, a factor
                // of 1.2, so an 8x sample of 375x250 becomes 450x300.
                if (Math.min(mFileW, mFileH) > maxLength) {
                    ShrinkOptions.inScaled = true;
                    ShrinkOptions.inDensity = Math.min(mFileW, mFileH) / shrink;
                    ShrinkOptions.inTargetDensity = maxLength;
                }
                // The bounds pass set mFileW and mFileH from the file. They are reassigned here to
                // the decoded size, which is what the crop below works on.
                mBitmap = BitmapFactory.decodeFileDescriptor(fis.getFD(), null, ShrinkOptions);
                mFileW = mBitmap.getWidth();
                mFileH = mBitmap.getHeight();
                float rate;
                Matrix m = new Matrix();
                // Square input needs no crop and is rescaled only when larger than maxLength.
                // Unlike the two branches below, it keeps the decoded bitmap when it is already
                // small enough.
                if (mFileW == mFileH) {
                    rate = (float) maxLength / (float) mFileW;
                    if (rate < 1.0f) {
                        m.setScale(rate, rate);
                        mBitmap = Bitmap.createBitmap(mBitmap, 0, 0, mFileW, mFileW, m, true);
                    }
                } else if (mFileW < mFileH) {
                    rate = (float) maxLength / (float) mFileW;
                    if (rate < 1.0f) {
                        m.setScale(rate, rate);
                    }
                    mBitmap = Bitmap.createBitmap(mBitmap, 0, (mFileH - mFileW) / 2, mFileW, mFileW, m, true);
                } else {
                    rate = (float) maxLength / (float) mFileH;
                    if (rate < 1.0f) {
                        m.setScale(rate, rate);
                    }
                    mBitmap = Bitmap.createBitmap(mBitmap, (mFileW - mFileH) / 2, 0, mFileH, mFileH, m, true);
                }
            }
        } catch (Exception e) {
            // Also covers FileNotFoundException when no icon was saved for this key, so null means
            // "not cached or unreadable".
            mBitmap = null;
        } catch (OutOfMemoryError e) {
            mBitmap = null;
        } finally {
            try {
                if (fis != null) {
                    fis.close();
                }
            } catch (Exception e) {
            }
        }
        return mBitmap;
    }

    /**
     * Answers from the "SpLocalImgFileInfo" preferences only: true when a boolean true is stored
     * under fileName. The file itself is not touched, and any failure gives false.
     */
    public static boolean checkImgFileExists(Activity mActivity, String fileName) {
        boolean exists = false;
        try {
            SharedPreferences preferences = mActivity.getSharedPreferences("SpLocalImgFileInfo", Activity.MODE_PRIVATE);
            exists = preferences.getBoolean(fileName, false);
        } catch (Exception e) {
        }
        return exists;
    }

    /**
     * Full-size write at quality 100 into app-private internal storage. The same marking and
     * failure rules apply as in writeImgFileWithQuality.
     */
    public static void writeImgFile(Activity mActivity, String fileName, Bitmap bmp,
                                    Bitmap.CompressFormat format) throws IOException {
        writeImgFileWithQuality(mActivity, fileName, bmp, format, 100);
    }

    /**
     * Quality-100 write after shrinking so that the short side is at most maxShortL.
     */
    public static void writeImgFile(Activity mActivity, String fileName, Bitmap bmp,
                                    Bitmap.CompressFormat format, int maxShortL) throws IOException {
        HandleLocalBitmap.writeImgFileWithQuality(mActivity, fileName, bmp, format, maxShortL, 100);
    }

    /**
     * Compresses into memory first, so the file is opened only once the bytes exist. A compress
     * failure therefore leaves no new file, apart from the delete below.
     */
    public static void writeImgFileWithQuality(Activity mActivity, String fileName, Bitmap bmp,
                                               Bitmap.CompressFormat format, int quality) throws IOException {
        FileOutputStream fout = null;
        boolean marked = false;
        try {
            // add() is the atomic claim. If another call is already writing fileName, this call
            // writes nothing and returns without any signal to the caller.
            if (sysSavingImgNameList.add(fileName)) {
                marked = true;
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                bmp.compress(format, quality, baos);
                byte[] bytes = baos.toByteArray();
                // openFileOutput with MODE_PRIVATE replaces any existing file of that name in the
                // app's internal files directory.
                fout = mActivity.openFileOutput(fileName, mActivity.MODE_PRIVATE);
                fout.write(bytes);
            }
        } catch (Exception e) {
            // Any failure, including one while writing, removes the file, so readers never find a
            // truncated image under fileName.
            try {
                mActivity.deleteFile(fileName);
            } catch (Exception e1) {
            }
        } catch (OutOfMemoryError e) {
            try {
                mActivity.deleteFile(fileName);
            } catch (Exception e1) {
            }
        } finally {
            try {
                if (fout != null) {
                    fout.close();
                }
            } catch (Exception e1) {

            }
            // The mark is removed on every exit of a call that set it.
            if (marked) {
                sysSavingImgNameList.remove(fileName);
            }
        }
    }

    /**
     * Same flow as the overload above, with a downscale step first. The claim, the delete on
     * failure and the mark release are unchanged.
     */
    public static void writeImgFileWithQuality(Activity mActivity, String fileName, Bitmap bmp,
                                               Bitmap.CompressFormat format, int maxShortL, int quality) throws IOException {
        FileOutputStream fout = null;
        boolean marked = false;
        try {
            if (sysSavingImgNameList.add(fileName)) {
                marked = true;
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                int w = bmp.getWidth();
                int h = bmp.getHeight();
                int minL = Math.min(w, h);
                // Scales only when the short side exceeds maxShortL. For 2000x1500 and maxShortL
                // 750, rate is 0.5 and the stored image is 1000x750. Smaller images are compressed
                // as they are.
                if (minL > maxShortL) {
                    float rate = (float) maxShortL / minL;
                    Matrix matrix = new Matrix();
                    matrix.setScale(rate, rate);
                    Bitmap bmp2 = Bitmap.createBitmap(bmp, 0, 0, w, h, matrix, true);
                    bmp2.compress(format, quality, baos);
                } else {
                    bmp.compress(format, quality, baos);
                }
                byte[] bytes = baos.toByteArray();
                fout = mActivity.openFileOutput(fileName, mActivity.MODE_PRIVATE);
                fout.write(bytes);
            }
        } catch (Exception e) {
            try {
                mActivity.deleteFile(fileName);
            } catch (Exception e1) {
            }
        } catch (OutOfMemoryError e) {
            try {
                mActivity.deleteFile(fileName);
            } catch (Exception e1) {
            }
        } finally {
            try {
                if (fout != null) {
                    fout.close();
                }
            } catch (Exception e1) {

            }
            if (marked) {
                sysSavingImgNameList.remove(fileName);
            }
        }
    }


    /**
     * False while writeImgFileWithQuality holds the name, when the file cannot be opened, or when
     * available() reports zero bytes. A close failure is still thrown as IOException.
     */
    public static boolean openFileExists(Activity mActivity, String fileName) throws IOException {
        boolean exists = false;
        if (!sysSavingImgNameList.contains(fileName)) {
            FileInputStream fin = null;
            try {
                fin = mActivity.openFileInput(fileName);
                int length = fin.available();
                if (length > 0)
                    exists = true;
            } catch (Exception e) {
            } finally {
                if (fin != null) {
                    fin.close();
                }
            }
        }
        return exists;
    }

    /**
     * Returns null while the file is marked as being written, when it is empty or missing, or when
     * decoding fails or runs out of memory.
     */
    public static Bitmap readImgFile(Activity mActivity, String fileName) throws IOException {
        Bitmap bmp = null;
        FileInputStream fin = null;
        try {
            if (!sysSavingImgNameList.contains(fileName)) {
                fin = mActivity.openFileInput(fileName);
                int length = fin.available();
                if (length > 0) {
                    // Sizes the buffer from available() and reads it in one read call. The whole
                    // file is therefore expected to arrive in that call.
                    byte[] buffer = new byte[length];
                    fin.read(buffer);
                    bmp = BitmapFactory.decodeByteArray(buffer, 0, buffer.length);
                }
            }
        } catch (Exception e) {
            bmp = null;
        } catch (OutOfMemoryError e) {
            bmp = null;
        } finally {
            if (fin != null) {
                fin.close();
            }
        }
        return bmp;
    }

    /**
     * Like readImgFile, but scales the result so that its longer side is at most maxL. Open and
     * read errors inside are swallowed and give null.
     */
    public static Bitmap readImgFile(Activity mActivity, String fileName, int maxL) throws IOException {
        Bitmap bmpW;
        try {
            Bitmap fileBmp = null;
            if (!sysSavingImgNameList.contains(fileName)) {
                FileInputStream fin = null;
                try {
                    fin = mActivity.openFileInput(fileName);
                    int length = fin.available();
                    if (length > 0) {
                        byte[] buffer = new byte[length];
                        fin.read(buffer);
                        fileBmp = BitmapFactory.decodeByteArray(buffer, 0, buffer.length);
                    }
                } catch (Exception e) {
                } finally {
                    if (fin != null) {
                        fin.close();
                    }
                }
                if (fileBmp != null) {
                    int w = fileBmp.getWidth();
                    int h = fileBmp.getHeight();
                    // For 1200x800 and maxL 600, rate is 0.5 and the result is 600x400. When the
                    // scaled copy is made, the full-size original is recycled, so only the copy is
                    // returned.
                    if (Math.max(w, h) > maxL) {
                        float rate = (float) maxL / (float) Math.max(w, h);
                        Matrix m = new Matrix();
                        m.setScale(rate, rate);
                        bmpW = Bitmap.createBitmap(fileBmp, 0, 0, w, h, m, true);
                        fileBmp.recycle();
                    } else {
                        bmpW = fileBmp;
                    }
                } else {
                    bmpW = fileBmp;
                }
            } else {
                bmpW = null;
            }
        } catch (Exception e) {
            bmpW = null;
        } catch (OutOfMemoryError e) {
            bmpW = null;
        }
        return bmpW;
    }


    /**
     * Treats a MediaStore image id as existing when its content URI opens and its bounds decode to
     * positive sizes. Any exception, such as a deleted row or missing permission, gives false.
     */
    public static boolean checkImgExistsById(Activity activity, long id) {
        boolean exists = false;
        ParcelFileDescriptor pfd = null;
        try {
            // Ids are appended to the external images collection URI, so this works only for
            // images in that collection.
            Uri imageUri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
            if (imageUri != null) {
                if (imageUri != null)
                    pfd = activity.getContentResolver().openFileDescriptor(imageUri, "r");
                BitmapFactory.Options mOptionsGetWH = new BitmapFactory.Options();
                mOptionsGetWH.inJustDecodeBounds = true;
                BitmapFactory.decodeFileDescriptor(pfd.getFileDescriptor(), null, mOptionsGetWH);
                int mFileW = mOptionsGetWH.outWidth;
                int mFileH = mOptionsGetWH.outHeight;
                if (mFileW > 0 && mFileH > 0) {
                    exists = true;
                }
            }
        } catch (Exception e) {
            exists = false;
        } finally {
            try {
                if (pfd != null) {
                    pfd.close();
                }
            } catch (IOException e) {
            }
        }
        return exists;
    }


    /**
     * Returns the rotation reported by PhotoUtil.readPictureDegree for the MediaStore image whose
     * id is the string path. A non-numeric path makes Long.parseLong throw, and the method falls
     * back to 0.
     */
    private static int getImgDegree(Activity activity, String path) {
        int degree = 0;
        ParcelFileDescriptor pfd = null;
        try {
            Uri imageUri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, Long.parseLong(path));
            if (imageUri != null) {
                // The descriptor is opened only for the degree read and is closed in finally.
                // Callers open their own descriptor again for decoding.
                pfd = activity.getContentResolver().openFileDescriptor(imageUri, "r");
            }
            if (pfd != null) {
                //获取图片方向
                degree = PhotoUtil.readPictureDegree(pfd.getFileDescriptor());
            }
        } catch (Exception e) {
        } finally {
            try {
                if (pfd != null) {
                    pfd.close();
                }
            } catch (IOException e) {
            }
        }
        return degree;
    }

    /**
     * Fills mPdfImgInfo with a bitmap of about width w, built from a MediaStore image id, plus its
     * scale. The info is marked unavailable when the image is too elongated or cannot be decoded.
     * The same object is always returned.
     */
    public static PdfImgsDialog.PdfImgInfo getPdfSystemImg(Activity activity, String path, int w,
                                                           PdfImgsDialog.PdfImgInfo mPdfImgInfo) {
        Bitmap mBitmap = null;
        ParcelFileDescriptor pfd = null;
        //获取系统图片方向
        int degree = getImgDegree(activity, path);
        try {
            //根据绝对路径和ContentUris获取图片Uri
            Uri imageUri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, Long.parseLong(path));
            if (imageUri != null) {
                //通过ContentResolver获取图片描述
                pfd = activity.getContentResolver().openFileDescriptor(imageUri, "r");
            }
            //  FileDescriptor描述对象
            if (pfd != null) {
                FileDescriptor mFileDescriptor = pfd.getFileDescriptor();
                BitmapFactory.Options mOptionsGetWH = new BitmapFactory.Options();
                mOptionsGetWH.inJustDecodeBounds = true;
                BitmapFactory.decodeFileDescriptor(mFileDescriptor, null, mOptionsGetWH);
                int outWidth = mOptionsGetWH.outWidth;
                int outHeight = mOptionsGetWH.outHeight;
                int mFileW;
                int mFileH;
                // degree / 90 gives 1 for 90 and 3 for 270. In those cases the displayed width is
                // the stored height, so the target width applies to the side that ends up
                // horizontal.
                int d = degree / 90;
                if (d == 1 || d == 3) {
                    //原图片的宽度和高度转置
                    mFileW = mOptionsGetWH.outHeight;
                    mFileH = mOptionsGetWH.outWidth;
                } else {
                    //原图片的宽度和高度不变
                    mFileW = mOptionsGetWH.outWidth;
                    mFileH = mOptionsGetWH.outHeight;
                }

                if (mFileW > 0 && mFileH > 0) {

                    // Images whose long side is more than five times the short side are rejected:
                    // no bitmap is decoded and setAvailable(false) is called.
                    float imgLongShortRate = (float) Math.max(mFileW, mFileH) / (float) Math.min(mFileW, mFileH);
                    if (imgLongShortRate > 5) {
                        mPdfImgInfo.setAvailable(false);
                    } else {
                        //设定图片最大宽度
                        int maxL = w;
                        // rateHW = H/W makes the shrink term W*H / (maxL*maxL*H/W) = (W/maxL)
                        // squared, so shrink comes out near W/maxL. For W 4000, H 3000 and maxL
                        // 1000: 12,000,000 / 750,000 = 16, and sqrt gives shrink 4.
                        float rateHW = (float) mFileH / (float) mFileW;
                        //新建BitmapFactory对象
                        BitmapFactory.Options mShrinkOptions = new BitmapFactory.Options();
                        mShrinkOptions.inJustDecodeBounds = false;
                        //取得缩放的比例
                        int shrink = (int) Math.max(Math.sqrt(mFileW * mFileH / (maxL * maxL * rateHW))
                                , 1);
                        mShrinkOptions.inSampleSize = shrink;
                        // When the width exceeds maxL, inDensity = W/shrink and the target is
                        // maxL, so the sampled width is scaled to maxL. In the example, 4000 / 4 =
                        // 1000 against 1000 leaves the 1000x750 sample unchanged.
                        if (mFileW > maxL) {
                            // 使用目标密度的方法
                            mShrinkOptions.inScaled = true;
                            //原图片密度值,代表原图片在哪种手机中的密度与实际该手机密度之比,以此判断原图为多少英寸的图片
                            mShrinkOptions.inDensity = mFileW / shrink;
                            //将生成的图片密度值和屏幕密度值相同
                            mShrinkOptions.inTargetDensity = maxL;
                        }
                        mBitmap = BitmapFactory.decodeFileDescriptor(mFileDescriptor, null, mShrinkOptions);
                        //旋转图片
                        if (degree != 0) {
                            // Rotation happens after scaling, so the swap above is what keeps the
                            // final width close to maxL.
                            mBitmap = PhotoUtil.rotaingImageView(degree, mBitmap);
                        }
                        //获取小图缩放比例
                        mPdfImgInfo.setSmallBmp(mBitmap);
                        // The scale is taken from the final rotated bitmap's size, so it matches
                        // what setSmallBmp holds.
                        mPdfImgInfo.setImgScale(mBitmap.getWidth(), mBitmap.getHeight());
                    }
                }
            }
        } catch (Exception e) {
            mBitmap = null;
        } finally {
            try {
                if (pfd != null) {
                    pfd.close();
                }
            } catch (IOException e) {
            }
        }
        // A null bitmap from any path, including an exception or the elongation rejection, always
        // ends with the info marked unavailable.
        if (mBitmap == null) {
            mPdfImgInfo.setAvailable(false);
        }
        return mPdfImgInfo;
    }

    /**
     * Same sizing as getPdfSystemImg, but it returns the bitmap itself and enlarges it when it is
     * narrower than w. It returns null for images more than 5:1 or on any exception.
     */
    public static Bitmap getPdfSystemImgBmp(Activity activity, String path, int w, boolean scale) {
        Bitmap mBitmap = null;
        ParcelFileDescriptor pfd = null;
        //获取系统图片方向
        int degree = getImgDegree(activity, path);
        try {
            //根据绝对路径和ContentUris获取图片Uri
            Uri imageUri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, Long.parseLong(path));
            if (imageUri != null) {
                //通过ContentResolver获取图片描述
                pfd = activity.getContentResolver().openFileDescriptor(imageUri, "r");
            }
            //  FileDescriptor描述对象
            if (pfd != null) {
                FileDescriptor mFileDescriptor = pfd.getFileDescriptor();
                BitmapFactory.Options mOptionsGetWH = new BitmapFactory.Options();
                mOptionsGetWH.inJustDecodeBounds = true;
                BitmapFactory.decodeFileDescriptor(mFileDescriptor, null, mOptionsGetWH);
                int outWidth = mOptionsGetWH.outWidth;
                int outHeight = mOptionsGetWH.outHeight;
                int mFileW;
                int mFileH;
                int d = degree / 90;
                if (d == 1 || d == 3) {
                    //原图片的宽度和高度转置
                    mFileW = mOptionsGetWH.outHeight;
                    mFileH = mOptionsGetWH.outWidth;
                } else {
                    //原图片的宽度和高度不变
                    mFileW = mOptionsGetWH.outWidth;
                    mFileH = mOptionsGetWH.outHeight;
                }

                if (mFileW > 0 && mFileH > 0) {

                    float imgLongShortRate = (float) Math.max(mFileW, mFileH) / (float) Math.min(mFileW, mFileH);
                    // Same 5:1 cut-off as getPdfSystemImg; such images give null here instead of a
                    // flag.
                    if (imgLongShortRate > 5) {
                        mBitmap = null;
                    } else {
                        //设定图片最大宽度
                        int maxL = w;
                        float rateHW = (float) mFileH / (float) mFileW;
                        //新建BitmapFactory对象
                        BitmapFactory.Options mShrinkOptions = new BitmapFactory.Options();
                        mShrinkOptions.inJustDecodeBounds = false;
                        //取得缩放的比例
                        int shrink = (int) Math.max(Math.sqrt(mFileW * mFileH / (maxL * maxL * rateHW))
                                , 1);
                        mShrinkOptions.inSampleSize = shrink;
                        if (mFileW > maxL) {
                            // 使用目标密度的方法
                            mShrinkOptions.inScaled = true;
                            //原图片密度值,代表原图片在哪种手机中的密度与实际该手机密度之比,以此判断原图为多少英寸的图片
                            mShrinkOptions.inDensity = mFileW / shrink;
                            //将生成的图片密度值和屏幕密度值相同
                            mShrinkOptions.inTargetDensity = maxL;
                        }
                        mBitmap = BitmapFactory.decodeFileDescriptor(mFileDescriptor, null, mShrinkOptions);
                        //旋转图片
                        if (degree != 0) {
                            mBitmap = PhotoUtil.rotaingImageView(degree, mBitmap);
                        }
                        //宽度不足时放大到目标宽度
                        if (mBitmap.getWidth() < maxL) {
                            // The decoded width can be below maxL when the source is small. For
                            // 800 wide and maxL 1000, rate is 1.25 and both sides grow by that
                            // factor. The smaller bitmap is recycled once the copy exists.
                            float rate = (float) maxL / (float) mBitmap.getWidth();
                            Matrix m = new Matrix();
                            m.setScale(rate, rate);
                            Bitmap b = Bitmap.createBitmap(mBitmap, 0, 0, mBitmap.getWidth(), mBitmap.getHeight(), m, true);
                            mBitmap.recycle();
                            mBitmap = b;
                        }
                    }
                }
            }
        } catch (Exception e) {
            mBitmap = null;
        } finally {
            try {
                if (pfd != null) {
                    pfd.close();
                }
            } catch (IOException e) {
            }
        }
        return mBitmap;
    }

    /**
     * Decodes a MediaStore image by id so that its short side is near minLength, optionally
     * centre-cropped to a square and then rotated to its stored orientation. Returns null when the
     * same id is already loading (unless force), on a bad id, or on any error or OutOfMemoryError.
     */
    @TargetApi(Build.VERSION_CODES.O)
    public static Bitmap getSystemImg(Activity activity, String path, int minLength, boolean force, boolean square) {
        Bitmap mBitmap = null;
        ParcelFileDescriptor pfd = null;
        boolean process = false;
        try {
            //根据绝对路径和ContentUris获取图片Uri
            Uri imageUri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, Long.parseLong(path));
            if (imageUri != null) {
                //通过ContentResolver获取图片描述
                pfd = activity.getContentResolver().openFileDescriptor(imageUri, "r");
            }
            //  FileDescriptor描述对象
            if (pfd != null && (!systemImgLoadingImgNameList.contains(path) || force)) {
                // process records that this call went ahead, so finally removes the id. With
                // force, the call proceeds even while the id is marked, and its finally still
                // removes the mark.
                process = true;
                if (!systemImgLoadingImgNameList.contains(path)) {
                    systemImgLoadingImgNameList.add(path);
                }
                BitmapFactory.Options mOptionsGetWH = new BitmapFactory.Options();
                mOptionsGetWH.inJustDecodeBounds = true;
                BitmapFactory.decodeFileDescriptor(pfd.getFileDescriptor(), null, mOptionsGetWH);
                int mFileW = mOptionsGetWH.outWidth;
                int mFileH = mOptionsGetWH.outHeight;
                if (mFileW > 0 && mFileH > 0) {
                    // The long-to-short ratio is capped at 3, so very tall images are sized as if
                    // they were 3:1 and the sample size stays small enough to keep the long side
                    // detailed.
                    float longShortRate = (float) Math.max(mFileW, mFileH) / (float) Math.min(mFileW, mFileH);
                    int longImgLimit = 3;
                    longShortRate = Math.min(longShortRate, longImgLimit);
                    BitmapFactory.Options mShrinkOptions = new BitmapFactory.Options();
                    //新建BitmapFactory对象
                    mShrinkOptions.inJustDecodeBounds = false;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                        mShrinkOptions.outConfig = Bitmap.Config.ARGB_8888;
                    //取得缩放的比例
                    int shrink = (int) Math.max(Math.sqrt(mFileW * mFileH / (minLength * longShortRate * minLength))
                            , 1);
                    // With the ratio at most 3, W*H/ratio equals the short side squared, so shrink
                    // is about short/minLength. For 4000x3000 and minLength 750: 12,000,000 /
                    // (750*1.333*750) = 16, and sqrt gives 4.
                    mShrinkOptions.inSampleSize = shrink;
                    // Maps the sampled short side to minLength. In the example, inDensity = 3000 /
                    // 4 = 750 and the target is 750, so the 1000x750 sample is kept as is.
                    if (Math.min(mFileW, mFileH) > minLength) {
                        // 使用目标密度的方法
                        mShrinkOptions.inScaled = true;
                        //原图片密度值,代表原图片在哪种手机中的密度与实际该手机密度之比,以此判断原图为多少英寸的图片
                        mShrinkOptions.inDensity = Math.min(mFileW, mFileH) / shrink;
                        //将生成的图片密度值和屏幕密度值相同
                        mShrinkOptions.inTargetDensity = minLength;
                    } else {
                        // A small short side is kept, but a very long side is limited to
                        // 3*minLength, only when minLength is over 1000. For 1000x8000 and
                        // minLength 1200: shrink 1, the long side 8000 exceeds 3600, and the
                        // result is 450x3600.
                        int bigLengthLimit = minLength * longImgLimit;
                        if (Math.max(mFileW, mFileH) > bigLengthLimit && minLength > 1000) {
                            mShrinkOptions.inScaled = true;
                            mShrinkOptions.inDensity = Math.max(mFileW, mFileH) / shrink;
                            mShrinkOptions.inTargetDensity = bigLengthLimit;
                        }
                    }
                    // Square mode crops the centre of the decoded bitmap with an identity matrix.
                    // An already square bitmap is copied as a mutable bitmap, and the decoded
                    // source is always recycled afterwards.
                    if (square) {
                        Bitmap bmp = BitmapFactory.decodeFileDescriptor(pfd.getFileDescriptor(), null, mShrinkOptions);
                        if (bmp != null) {
                            mFileW = bmp.getWidth();
                            mFileH = bmp.getHeight();
                            Matrix m = new Matrix();
                            if (mFileW < mFileH) {
                                mBitmap = Bitmap.createBitmap(bmp, 0, (mFileH - mFileW) / 2, mFileW, mFileW, m, true);
                            } else if (mFileW > mFileH) {
                                mBitmap = Bitmap.createBitmap(bmp, (mFileW - mFileH) / 2, 0, mFileH, mFileH, m, true);
                            } else {
                                mBitmap = bmp.copy(bmp.getConfig(), true);
                            }
                            bmp.recycle();
                        }
                    } else {
                        mBitmap = BitmapFactory.decodeFileDescriptor(pfd.getFileDescriptor(), null, mShrinkOptions);
                    }
                    //旋转图片
                    int degree = PhotoUtil.readPictureDegree(pfd.getFileDescriptor());
                    // Rotation is applied after any crop, so a square stays square while a
                    // rectangle swaps its sides for 90 and 270 degrees.
                    if (degree != 0) {
                        mBitmap = PhotoUtil.rotaingImageView(degree, mBitmap);
                    }
                }
            }
        } catch (Exception e) {
            mBitmap = null;
        } catch (OutOfMemoryError e) {
            mBitmap = null;
        } finally {
            // The loading mark is cleared only by a call that set process, before the descriptor
            // is closed.
            if (process) {
                systemImgLoadingImgNameList.remove(path);
            }
            try {
                if (pfd != null) {
                    pfd.close();
                }
            } catch (IOException e) {
            }
        }
        return mBitmap;
    }

    /**
     * 按fileName保存bmp,过程是先保存到tmp文件中,若成功,再改名为最终文件
     */
    public static void putIconBmp2Local(Activity activity, Bitmap bmp, String name, int flag,
                                        Bitmap.CompressFormat format, boolean recycle) {
        // Skips the save when the key is already marked. The finally removes the key on every
        // exit, so readers stop waiting after this call ends.
        try {
            if (!iconSavingImgNameList.contains(name)) {
                iconSavingImgNameList.add(name);
                String encodedImageName;
                encodedImageName = "." + MyAppSecurityUtil.getStringMD5(name) + ".jpg";
                // Folders are created one level at a time: .memory, then community, then icon.
                // putBitmap2Local expects the target folder to exist.
                File mFileTemp = new File(activity.getExternalFilesDir(null), "/.memory/");
                if (!mFileTemp.exists()) {
                    mFileTemp.mkdirs();
                }
                File mFileCmnty = new File(mFileTemp, "community/");
                if (!mFileCmnty.exists()) {
                    mFileCmnty.mkdirs();
                }
                File mFileIcon = new File(mFileCmnty, "icon/");
                if (!mFileIcon.exists()) {
                    mFileIcon.mkdirs();
                }
                // The file name is a dot, the hashed key and ".jpg", matching getLocalIconBmp and
                // localIconBigImgExists. The format argument decides the actual encoding, whatever
                // the extension says.
                putBitmap2Local(bmp, mFileIcon, encodedImageName, format, recycle);
            }
        } catch (Exception e) {
        } finally {
            iconSavingImgNameList.remove(name);
        }
    }

    /**
     * Writes bmp at quality 100 to name + ".tmp" in directory, then renames it to name through
     * MyFileUtil.renameFile, so the final name only appears after the write step. With recycle
     * true the bitmap is recycled before return, and callers must not use it again.
     */
    public static void putBitmap2Local(Bitmap bmp, File directory, String name,
                                       Bitmap.CompressFormat format, boolean recycle) {
        String tmpName = name + ".tmp";
        File mFile = new File(directory, tmpName);
        FileOutputStream outStream = null;
        try {
            outStream = new FileOutputStream(mFile);
            bmp.compress(format, 100, outStream);
        } catch (Exception e) {
            // A failed open or compress deletes the temp file and nulls mFile, which stops the
            // rename below so no broken file replaces the final name.
            try {
                mFile.delete();
                mFile = null;
            } catch (Exception e1) {

            }
        } finally {
            if (mFile != null) {
                MyFileUtil.renameFile(directory, tmpName, name);
            }
            if (outStream != null)
                try {
                    outStream.close();
                } catch (Exception e) {
                }
            // Recycling happens on every exit, including failures, whenever recycle is true.
            if (recycle && bmp != null) {
                try {
                    bmp.recycle();
                } catch (Exception e) {

                }
            }
        }
    }

    /**
     * 按fileName保存bmp,过程是先保存到tmp文件中,若成功,再改名为最终文件
     */
    public static String putBitmap2Local(Bitmap bmp, File directory, String name,
                                         Bitmap.CompressFormat format, boolean recycle, int quality) {
        // Same temp-then-rename flow as the overload above, with a caller-chosen quality. It
        // returns the final file's absolute path.
        String filePath = "";
        String tmpName = name + ".tmp";
        File mFile = new File(directory, tmpName);
        FileOutputStream outStream = null;
        try {
            outStream = new FileOutputStream(mFile);
            bmp.compress(format, quality, outStream);
        } catch (Exception e) {
            try {
                mFile.delete();
                mFile = null;
            } catch (Exception e1) {

            }
        } finally {
            try {
                if (mFile != null) {
                    MyFileUtil.renameFile(directory, tmpName, name);
                }

                // The returned path is built after the rename attempt whether the write succeeded
                // or failed. It stays empty only if this block throws.
                File finalFile = new File(directory, name);
                filePath = finalFile.getAbsolutePath();
            } catch (Exception e2) {

            }
            if (outStream != null)
                try {
                    outStream.close();
                } catch (Exception e) {
                }
            if (recycle && bmp != null) {
                try {
                    bmp.recycle();
                } catch (Exception e) {

                }
            }
        }
        return filePath;
    }

    /**
     * 从本地获取Bitmap
     */
    public static Bitmap getLocalCommunityChatBmp(Activity activity, String name, int w, int h) {
        // Loads a chat image scaled toward a w by h box and returns null when it is missing or
        // undecodable. The caller must pass positive w and h, since both appear in divisions.
        Bitmap mBitmap = null;
        FileInputStream fis = null;
        String path;
        String encodedImageName;
        try {
            // Waits while putChatBmp2Local is saving this key, so the file read below is complete.
            while (chatSavingImgNameList.contains(name)) {
                try {
                    Thread.sleep(50);
                } catch (Exception e) {
                }
            }
            encodedImageName = "." + MyAppSecurityUtil.getStringMD5(name) + ".jpg";
            path = activity.getExternalFilesDir(null) + "/.memory/community/" + "chatImgCache/" +
                    encodedImageName;
            BitmapFactory.Options mOptionsGetWH = new BitmapFactory.Options();
            mOptionsGetWH.inJustDecodeBounds = true;
            fis = new FileInputStream(path);
            BitmapFactory.decodeFileDescriptor(fis.getFD(), null, mOptionsGetWH);
            int mFileW = mOptionsGetWH.outWidth;
            int mFileH = mOptionsGetWH.outHeight;
            if (mFileW > 0 && mFileH > 0) {
                BitmapFactory.Options mShrinkOptions = new BitmapFactory.Options();
                mShrinkOptions.inJustDecodeBounds = false;
                // Integer division. For 2000x1000 in a 500x250 box: 2,000,000 / 125,000 = 16, and
                // sqrt gives 4.
                int shrink = Math.max((int) Math.sqrt(mFileW * mFileH / (w * h)), 1);
                mShrinkOptions.inSampleSize = shrink;
                // The short side is matched to the box's short side first. Otherwise only an
                // overlong long side is scaled down. In the example, inDensity 250 and target 250
                // give 500x250. For 300x1200 in a 400x400 box, shrink is 1 and the long side maps
                // 1200 to 400, giving 100x400.
                if (Math.min(mFileW, mFileH) > Math.min(w, h)) {
                    // 使用目标密度的方法
                    mShrinkOptions.inScaled = true;
                    mShrinkOptions.inDensity = Math.min(mFileW, mFileH) / shrink;
                    mShrinkOptions.inTargetDensity = Math.min(w, h);
                } else if (Math.max(mFileW, mFileH) > Math.max(w, h)) {
                    mShrinkOptions.inScaled = true;
                    mShrinkOptions.inDensity = Math.max(mFileW, mFileH) / shrink;
                    mShrinkOptions.inTargetDensity = Math.max(w, h);
                }
                mBitmap = BitmapFactory.decodeFileDescriptor(fis.getFD(), null, mShrinkOptions);
            }
        } catch (Exception e) {
            mBitmap = null;
        } finally {
            try {
                if (fis != null) {
                    fis.close();
                }
            } catch (Exception e) {
            }
        }
        return mBitmap;
    }

    /**
     * Stores a shop image under "." + name + ".jpg" without hashing, so name must be usable as a
     * file name. The save is skipped while the name is marked.
     */
    public static void putShopBmp2Local(Activity activity, Bitmap bmp, String name,
                                        Bitmap.CompressFormat format, boolean recycle) {
        try {
            if (!shopSavingImgNameList.contains(name)) {
                shopSavingImgNameList.add(name);
                File filmAlbum;
                File mFileCmnty;
                File mFileFilmDirectory;
                String encodedImageName;
                filmAlbum = new File(activity.getExternalFilesDir(null), "/.memory/");
                if (!filmAlbum.exists()) {
                    filmAlbum.mkdirs();
                }
                mFileCmnty = new File(filmAlbum, "community/");
                if (!mFileCmnty.exists()) {
                    mFileCmnty.mkdirs();
                }
                mFileFilmDirectory = new File(mFileCmnty, "shopImgCache/");
                if (!mFileFilmDirectory.exists()) {
                    mFileFilmDirectory.mkdirs();
                }
                // This unhashed name is the one getLocalCommunityShopBmp rebuilds.
                encodedImageName = "." + name + ".jpg";
                putBitmap2Local(bmp, mFileFilmDirectory, encodedImageName, format, recycle);
            }
        } catch (Exception e) {
        } finally {
            shopSavingImgNameList.remove(name);
        }
    }

    /**
     * 从本地获取Bitmap
     */
    public static Bitmap getLocalCommunityShopBmp(Activity activity, String name, int maxShortLength) {
        // Reads the shop image under the shared lock, with the same 3:1-capped sizing as
        // getSystemImg. It does not wait on shopSavingImgNameList.
        Bitmap mBitmap = null;
        String path;
        FileInputStream fis = null;
        String encodedImageName;
        try {
            // lock() is the first statement in try, so the unlock in finally always pairs with a
            // lock that was taken.
            lock.lock();
            encodedImageName = "." + name + ".jpg";
            path = activity.getExternalFilesDir(null) + "/.memory/community/" + "shopImgCache/" +
                    encodedImageName;
            BitmapFactory.Options mOptionsGetWH = new BitmapFactory.Options();
            mOptionsGetWH.inJustDecodeBounds = true;
            fis = new FileInputStream(path);
            BitmapFactory.decodeFileDescriptor(fis.getFD(), null, mOptionsGetWH);
            int mFileW = mOptionsGetWH.outWidth;
            int mFileH = mOptionsGetWH.outHeight;
            if (mFileW > 0 && mFileH > 0) {
                float longShortRate = (float) Math.max(mFileW, mFileH) / (float) Math.min(mFileW, mFileH);
                int longImgLimit = 3;
                longShortRate = Math.min(longShortRate, longImgLimit);
                BitmapFactory.Options mShrinkOptions = new BitmapFactory.Options();
                //新建BitmapFactory对象
                mShrinkOptions.inJustDecodeBounds = false;
                //取得缩放的比例
                int shrink = Math.max(1, (int) Math.sqrt(mFileW * mFileH / (maxShortLength * maxShortLength * longShortRate)));
                mShrinkOptions.inSampleSize = shrink;
                if (Math.min(mFileW, mFileH) > maxShortLength) {
                    // 使用目标密度的方法
                    mShrinkOptions.inScaled = true;
                    //原图片密度值,代表原图片在哪种手机中的密度与实际该手机密度之比,以此判断原图为多少英寸的图片
                    mShrinkOptions.inDensity = Math.min(mFileW, mFileH) / shrink;
                    //将生成的图片密度值和屏幕密度值相同
                    mShrinkOptions.inTargetDensity = maxShortLength;
                } else {
                    int bigLengthLimit = maxShortLength * longImgLimit;
                    // Applies the 3x-long-side limit only for targets above 1000, as in
                    // getSystemImg. Smaller targets leave long images at the sampled size.
                    if (Math.max(mFileW, mFileH) > bigLengthLimit && maxShortLength > 1000) {
                        mShrinkOptions.inScaled = true;
                        mShrinkOptions.inDensity = Math.max(mFileW, mFileH) / shrink;
                        mShrinkOptions.inTargetDensity = bigLengthLimit;
                    }
                }
                mBitmap = BitmapFactory.decodeFileDescriptor(fis.getFD(), null, mShrinkOptions);
            }
        } catch (Exception e) {
            mBitmap = null;
        } finally {
            lock.unlock();
            try {
                if (fis != null) {
                    fis.close();
                }
            } catch (Exception e) {
            }
        }
        return mBitmap;
    }

    //判断本地是否有大图
    public static boolean isLocalCommunityChatBmpBig(Activity activity, String name, int smallImgMaxL) {
        // True when the large chat variant of name (hashed from name + "l") exists and its bounds
        // decode to positive sizes. The check runs under the shared lock and does not wait on the
        // chat saving marks.
        boolean r = false;
        String path;
        String encodedImageName;
        FileInputStream fis = null;
        try {
            lock.lock();
            // The "l" suffix selects the large copy. getLocalCommunityChatBigBmp and
            // localChatImgExists use the same naming.
            encodedImageName = "." + MyAppSecurityUtil.getStringMD5(name + "l") + ".jpg";
            path = activity.getExternalFilesDir(null) + "/.memory/community/" + "chatImgCache/" +
                    encodedImageName;
            BitmapFactory.Options mOptionsGetWH = new BitmapFactory.Options();
            mOptionsGetWH.inJustDecodeBounds = true;
            fis = new FileInputStream(path);
            BitmapFactory.decodeFileDescriptor(fis.getFD(), null, mOptionsGetWH);
            int mFileW = mOptionsGetWH.outWidth;
            int mFileH = mOptionsGetWH.outHeight;
            if (mFileW > 0 && mFileH > 0) {
                r = true;
            }
        } catch (Exception e) {
        } finally {
            lock.unlock();
            try {
                if (fis != null) {
                    fis.close();
                }
            } catch (Exception e) {
            }
        }
        return r;
    }

    //判断本地是否有聊天图片
    public static boolean localChatImgExists(Activity activity, String name) {
        // Only checks that the large chat file (name + "l") exists, without decoding or locking. A
        // finished save is visible because the final name appears only after the rename.
        File mFile;
        boolean exists = false;
        try {
            String encodedImageName = "." + MyAppSecurityUtil.getStringMD5(name + "l") + ".jpg";
            String path = activity.getExternalFilesDir(null) + "/.memory/community/chatImgCache/" +
                    encodedImageName;
            mFile = new File(path);
            exists = mFile.exists();
        } catch (Exception e) {

        }
        return exists;
    }


    //判断本地是否有聊天临时视频
    public static boolean localChatTempVideoExists(Activity activity, String videoUrl) {
        // Looks for the ".mp4.tmp" form of the video path that getLocalVideoPath builds.
        File mFile;
        boolean exists = false;
        try {
            String encodedImageName = "." + MyAppSecurityUtil.getStringMD5(videoUrl) + ".mp4.tmp";
            mFile = new File(activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "/" + encodedImageName);
            exists = mFile.exists();
        } catch (Exception e) {

        }
        return exists;
    }

    //判断本地是否有聊天视频
    public static boolean localChatVideoExists(Activity activity, String videoUrl) {
        // Looks for the final ".mp4" file at exactly the path getLocalVideoPath returns.
        File mFile;
        boolean exists = false;
        try {
            String encodedImageName = "." + MyAppSecurityUtil.getStringMD5(videoUrl) + ".mp4";
            mFile = new File(activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "/" + encodedImageName);
            exists = mFile.exists();
        } catch (Exception e) {

        }
        return exists;
    }

    //从本地获取大图
    @TargetApi(Build.VERSION_CODES.O)
    public static Bitmap getLocalCommunityChatBigBmp(Activity activity, String name, int maxShortL) {
        // Loads the large chat image for name, scaled so that its short side is at most maxShortL.
        // It returns null if the file is missing, undecodable, or if name does not end in
        // "_width_height".
        Bitmap mBitmap = null;
        String path;
        String encodedImageName;
        FileInputStream fis = null;
        try {
            // Waits on the large-variant key, the one a putChatBmp2Local call with name + "l"
            // marks.
            while (chatSavingImgNameList.contains(name + "l")) {
                try {
                    Thread.sleep(50);
                } catch (Exception e) {
                }
            }
            //路径
            encodedImageName = "." + MyAppSecurityUtil.getStringMD5(name + "l") + ".jpg";
            path = activity.getExternalFilesDir(null) + "/.memory/community/chatImgCache/" +
                    encodedImageName;
            BitmapFactory.Options mOptionsGetWH = new BitmapFactory.Options();
            //只是解码图片边缘区域,并不是真的把图片加载到内存中
            mOptionsGetWH.inJustDecodeBounds = true;
            fis = new FileInputStream(path);
            //拿到解码后的图片宽和高
            BitmapFactory.decodeFileDescriptor(fis.getFD(), null, mOptionsGetWH);
            int mFileW = mOptionsGetWH.outWidth;
            int mFileH = mOptionsGetWH.outHeight;
            if (mFileW > 0 && mFileH > 0) {
                // Takes the last two "_" parts of name as integers, cutting the last at its first
                // dot. For "pic_640_480.jpg" that gives 640 and 480. A name without numeric parts
                // there throws, and the result is null.
                int p = name.split("_").length;
                int chatW = Integer.parseInt(name.split("_")[p - 2]);
                int chatH = Integer.parseInt(name.split("_")[p - 1].split("\\.")[0]);
                //图片的长短变化比
                float longShortRate = (float) Math.max(mFileW, mFileH) / (float) Math.min(mFileW, mFileH);
                int longImgLimit = 3;
                longShortRate = Math.min(longShortRate, longImgLimit);
                //真正将原始图片加载进来
                BitmapFactory.Options mShrinkOptions = new BitmapFactory.Options();
                //新建BitmapFactory对象
                mShrinkOptions.inJustDecodeBounds = false;
                //取得缩放的比例
                int shrink = (int) Math.max(Math.sqrt(mFileW * mFileH / (maxShortL * longShortRate * maxShortL)), 1);
                // Same capped-ratio sampling as getSystemImg. For 4000x3000 and maxShortL 750,
                // shrink is 4 and the density pair 750 to 750 leaves the sample at 1000x750.
                mShrinkOptions.inSampleSize = shrink;
                //短边超过上限时按短边缩放
                if (Math.min(mFileW, mFileH) > maxShortL) {
                    mShrinkOptions.inScaled = true;
                    mShrinkOptions.inDensity = Math.min(mFileW, mFileH) / shrink;
                    mShrinkOptions.inTargetDensity = maxShortL;
                } else {
                    int bigLengthLimit = maxShortL * longImgLimit;
                    // Beyond 3x the short-side target, the long side is capped only when maxShortL
                    // is over 1000.
                    if (Math.max(mFileW, mFileH) > bigLengthLimit && maxShortL > 1000) {
                        mShrinkOptions.inScaled = true;
                        mShrinkOptions.inDensity = Math.max(mFileW, mFileH) / shrink;
                        mShrinkOptions.inTargetDensity = bigLengthLimit;
                    }
                }
                mBitmap = BitmapFactory.decodeFileDescriptor(fis.getFD(), null, mShrinkOptions);
                int bmpW = mBitmap.getWidth();
                int bmpH = mBitmap.getHeight();
                // A final exact cap, since the sampled size can still exceed the target. A decoded
                // 1100x800 with maxShortL 720 gives rate 0.9 and becomes 990x720. Smaller results
                // are left alone.
                float rate = (float) maxShortL / Math.min(bmpW, bmpH);
                if (rate < 1) {
                    mBitmap = Bitmap.createScaledBitmap(mBitmap, (int) (bmpW * rate), (int) (bmpH * rate), true);
                }
            }
        } catch (Exception e) {
            mBitmap = null;
        } finally {
            try {
                if (fis != null) {
                    fis.close();
                }
            } catch (Exception e) {
            }
        }
        return mBitmap;
    }

    /**
     * 存储网页图片
     */
    public static String putWebBmp2Local(Activity activity, Bitmap bmp, String imgUrl, boolean recycle) {
        // Saves a web image as PNG at quality 100 in community/webCache and returns its path. It
        // returns "" when an exception occurs before putBitmap2Local returns.
        String filePath = "";
        try {
            // A second save of the same URL waits until the mark is free, and the finally block
            // removes it. getLocalWebBmp waits while the mark is present.
            while (!webSavingImgNameSet.add(imgUrl)) {
                try {
                    Thread.sleep(50);
                } catch (Exception e) {
                }
            }
            // The ".png" name must match getLocalWebBmp, which rebuilds it from the same URL.
            String encodedImageName = "." + MyAppSecurityUtil.getStringMD5(imgUrl) + ".png";
            File filmAlbum = new File(activity.getExternalFilesDir(null), "/.memory/");
            if (!filmAlbum.exists()) {
                filmAlbum.mkdirs();
            }
            File mFileCmnty = new File(filmAlbum, "community/");
            if (!mFileCmnty.exists()) {
                mFileCmnty.mkdirs();
            }
            File mFileFilmDirectory = new File(mFileCmnty, "webCache/");
            if (!mFileFilmDirectory.exists()) {
                mFileFilmDirectory.mkdirs();
            }
            filePath = putBitmap2Local(bmp, mFileFilmDirectory, encodedImageName, Bitmap.CompressFormat.PNG, recycle, 100);
        } catch (Exception e) {
            // The return inside catch still runs the finally, so the URL mark is always released.
            return "";
        } finally {
            webSavingImgNameSet.remove(imgUrl);
        }
        return filePath;
    }

    /**
     * 从本地获取网页图片
     */
    public static Bitmap getLocalWebBmp(Activity activity, String imgUrl, int maxShortL) {
        // Reads a cached web image with the capped-ratio sampling and a final exact short-side
        // cap, like getLocalCommunityChatBigBmp without the name parsing.
        Bitmap mBitmap = null;
        String path;
        FileInputStream fis = null;
        String encodedImageName;
        try {
            // Waits while putWebBmp2Local holds this URL.
            while (webSavingImgNameSet.contains(imgUrl)) {
                try {
                    Thread.sleep(50);
                } catch (Exception e) {
                }
            }
            encodedImageName = "." + MyAppSecurityUtil.getStringMD5(imgUrl) + ".png";
            path = activity.getExternalFilesDir(null) + "/.memory/"
                    + "community/webCache/" +
                    encodedImageName;
            BitmapFactory.Options mOptionsGetWH = new BitmapFactory.Options();
            mOptionsGetWH.inJustDecodeBounds = true;
            fis = new FileInputStream(path);
            BitmapFactory.decodeFileDescriptor(fis.getFD(), null, mOptionsGetWH);
            int mFileW = mOptionsGetWH.outWidth;
            int mFileH = mOptionsGetWH.outHeight;
            if (mFileW > 0 && mFileH > 0) {
                float longShortRate = (float) Math.max(mFileW, mFileH) / (float) Math.min(mFileW, mFileH);
                int longImgLimit = 3;
                longShortRate = Math.min(longShortRate, longImgLimit);
                //真正将原始图片加载进来
                BitmapFactory.Options mShrinkOptions = new BitmapFactory.Options();
                //新建BitmapFactory对象
                mShrinkOptions.inJustDecodeBounds = false;
                //取得缩放的比例
                int shrink = Math.max(1, (int) Math.sqrt(mFileW * mFileH / (maxShortL * longShortRate * maxShortL)));
                // The 3:1 cap limits how large shrink grows for long images. For 1000x6000 and
                // maxShortL 500, the ratio becomes 3, 6,000,000 / 750,000 = 8, and sqrt gives
                // shrink 2.
                mShrinkOptions.inSampleSize = shrink;
                if (Math.min(mFileW, mFileH) > maxShortL) {
                    // 使用目标密度的方法
                    mShrinkOptions.inScaled = true;
                    //原图片密度值,代表原图片在哪种手机中的密度与实际该手机密度之比,以此判断原图为多少英寸的图片
                    mShrinkOptions.inDensity = Math.min(mFileW, mFileH) / shrink;
                    //将生成的图片密度值和屏幕密度值相同
                    mShrinkOptions.inTargetDensity = maxShortL;
                } else {
                    int bigLengthLimit = maxShortL * longImgLimit;
                    if (Math.max(mFileW, mFileH) > bigLengthLimit && maxShortL > 1000) {
                        mShrinkOptions.inScaled = true;
                        mShrinkOptions.inDensity = Math.max(mFileW, mFileH) / shrink;
                        mShrinkOptions.inTargetDensity = bigLengthLimit;
                    }
                }
                mBitmap = BitmapFactory.decodeFileDescriptor(fis.getFD(), null, mShrinkOptions);

                int bmpW = mBitmap.getWidth();
                int bmpH = mBitmap.getHeight();
                // After decoding, a short side above maxShortL is rescaled with
                // createScaledBitmap. The rate is maxShortL over the decoded short side.
                float rate = (float) maxShortL / Math.min(bmpW, bmpH);
                if (rate < 1) {
                    mBitmap = Bitmap.createScaledBitmap(mBitmap, (int) (bmpW * rate), (int) (bmpH * rate), true);
                }
            }
        } catch (Exception e) {
            mBitmap = null;
        } finally {
            try {
                if (fis != null) {
                    fis.close();
                }
            } catch (Exception e) {
            }
        }
        return mBitmap;
    }

    //从本地获取大图
    public static Bitmap getLocalCommunityDiscussBigBmp(Activity activity, String imgUrl, int maxShortL) {
        // Reads a discuss image by URL with the same sizing as getLocalWebBmp, but from
        // discussCache and with a ".jpg" name. The final cap uses a Matrix instead of
        // createScaledBitmap.
        Bitmap mBitmap = null;
        String path;
        String encodedImageName;
        FileInputStream fis = null;
        try {
            // Waits while putDiscussBmp2Local holds this URL.
            while (discussSavingImgNameList.contains(imgUrl)) {
                try {
                    Thread.sleep(50);
                } catch (Exception e) {
                }
            }
            encodedImageName = "." + MyAppSecurityUtil.getStringMD5(imgUrl) + ".jpg";
            path = activity.getExternalFilesDir(null) + "/.memory/"
                    + "community/discussCache/" +
                    encodedImageName;
            BitmapFactory.Options mOptionsGetWH = new BitmapFactory.Options();
            mOptionsGetWH.inJustDecodeBounds = true;
            fis = new FileInputStream(path);
            BitmapFactory.decodeFileDescriptor(fis.getFD(), null, mOptionsGetWH);
            int mFileW = mOptionsGetWH.outWidth;
            int mFileH = mOptionsGetWH.outHeight;
            if (mFileW > 0 && mFileH > 0) {
                float longShortRate = (float) Math.max(mFileW, mFileH) / (float) Math.min(mFileW, mFileH);
                int longImgLimit = 3;
                longShortRate = Math.min(longShortRate, longImgLimit);
                //真正将原始图片加载进来
                BitmapFactory.Options mShrinkOptions = new BitmapFactory.Options();
                //新建BitmapFactory对象
                mShrinkOptions.inJustDecodeBounds = false;
                //取得缩放的比例
                int shrink = Math.max(1, (int) Math.sqrt(mFileW * mFileH / (maxShortL * longShortRate * maxShortL)));
                mShrinkOptions.inSampleSize = shrink;
                if (Math.min(mFileW, mFileH) > maxShortL) {
                    // 使用目标密度的方法
                    mShrinkOptions.inScaled = true;
                    //原图片密度值,代表原图片在哪种手机中的密度与实际该手机密度之比,以此判断原图为多少英寸的图片
                    mShrinkOptions.inDensity = Math.min(mFileW, mFileH) / shrink;
                    //将生成的图片密度值和屏幕密度值相同
                    mShrinkOptions.inTargetDensity = maxShortL;
                } else {
                    int bigLengthLimit = maxShortL * longImgLimit;
                    if (Math.max(mFileW, mFileH) > bigLengthLimit && maxShortL > 1000) {
                        mShrinkOptions.inScaled = true;
                        mShrinkOptions.inDensity = Math.max(mFileW, mFileH) / shrink;
                        mShrinkOptions.inTargetDensity = bigLengthLimit;
                    }
                }
                mBitmap = BitmapFactory.decodeFileDescriptor(fis.getFD(), null, mShrinkOptions);

                int bmpW = mBitmap.getWidth();
                int bmpH = mBitmap.getHeight();
                // Rate below 1 only when the decoded short side is still above maxShortL. For a
                // decoded 900x1200 with maxShortL 720, rate is 0.8, giving 720x960.
                float rate = (float) maxShortL / Math.min(bmpW, bmpH);
                if (rate < 1) {
                    Matrix m = new Matrix();
                    m.setScale(rate, rate);
                    mBitmap = Bitmap.createBitmap(mBitmap, 0, 0, bmpW, bmpH, m, true);
                }
            }
        } catch (Exception e) {
            mBitmap = null;
        } finally {
            try {
                if (fis != null) {
                    fis.close();
                }
            } catch (Exception e) {
            }
        }
        return mBitmap;
    }

    /**
     * 存储discuss图片
     */
    public static void putDiscussBmp2Local(Activity activity, Bitmap bmp, String imgUrl,
                                           Bitmap.CompressFormat format, boolean recycle) {
        // Saves a discuss image under the hashed URL with a ".jpg" name in discussCache. The save
        // is skipped while that URL is already being saved, and the finally removes the mark.
        try {
            if (!discussSavingImgNameList.contains(imgUrl)) {
                discussSavingImgNameList.add(imgUrl);
                File filmAlbum;
                File mFileCmnty;
                File mFileFilmDirectory;
                String encodedImageName;
                filmAlbum = new File(activity.getExternalFilesDir(null), "/.memory/");
                if (!filmAlbum.exists()) {
                    filmAlbum.mkdirs();
                }
                mFileCmnty = new File(filmAlbum, "community/");
                if (!mFileCmnty.exists()) {
                    mFileCmnty.mkdirs();
                }
                mFileFilmDirectory = new File(mFileCmnty, "discussCache/");
                if (!mFileFilmDirectory.exists()) {
                    mFileFilmDirectory.mkdirs();
                }
                encodedImageName = "." + MyAppSecurityUtil.getStringMD5(imgUrl) + ".jpg";
                putBitmap2Local(bmp, mFileFilmDirectory, encodedImageName, format, recycle);
            }
        } catch (Exception e) {
        } finally {
            discussSavingImgNameList.remove(imgUrl);
        }
    }

    /**
     * 从本地获取网络图片
     */
    public static Bitmap getLocalCommunityFilmBmp(Activity activity, String name, int w, int h) {
        // Loads a usrWorkCache image scaled toward a w by h box, with the same rules and
        // arithmetic as getLocalCommunityChatBmp but waiting on the hot saving marks.
        Bitmap mBitmap = null;
        String path;
        FileInputStream fis = null;
        String encodedImageName;
        try {
            // putFilmBmp2Local marks this key while it writes, and this loop waits for it to
            // finish.
            while (hotSavingImgNameList.contains(name)) {
                try {
                    Thread.sleep(50);
                } catch (Exception e) {
                }
            }
            encodedImageName = "." + MyAppSecurityUtil.getStringMD5(name) + ".jpg";
            path = activity.getExternalFilesDir(null) + "/.memory/"
                    + "community/usrWorkCache/" +
                    encodedImageName;
            BitmapFactory.Options mOptionsGetWH = new BitmapFactory.Options();
            //只是解码图片边缘区域,并不是真的把图片加载到内存中
            mOptionsGetWH.inJustDecodeBounds = true;
            fis = new FileInputStream(path);
            //拿到解码后的图片宽和高
            BitmapFactory.decodeFileDescriptor(fis.getFD(), null, mOptionsGetWH);
            int mFileW = mOptionsGetWH.outWidth;
            int mFileH = mOptionsGetWH.outHeight;
            if (mFileW > 0 && mFileH > 0) {
                //真正将原始图片加载进来
                BitmapFactory.Options mShrinkOptions = new BitmapFactory.Options();
                //新建BitmapFactory对象
                mShrinkOptions.inJustDecodeBounds = false;
                //取得缩放的比例
                int shrink = Math.max((int) Math.sqrt(mFileW * mFileH / (w * h)), 1);
                // For 1600x1200 in an 800x600 box: 1,920,000 / 480,000 = 4, and sqrt gives shrink
                // 2. The short side 1200 exceeds 600, so inDensity 600 and target 600 keep the
                // 800x600 sample.
                mShrinkOptions.inSampleSize = shrink;
                if (Math.min(mFileW, mFileH) > Math.min(w, h)) {
                    mShrinkOptions.inScaled = true;
                    //原图片密度值,代表原图片在哪种手机中的密度与实际该手机密度之比,以此判断原图为多少英寸的图片
                    mShrinkOptions.inDensity = Math.min(mFileW, mFileH) / shrink;
                    //将生成的图片密度值和屏幕密度值相同
                    mShrinkOptions.inTargetDensity = Math.min(w, h);
                } else if (Math.max(mFileW, mFileH) > Math.max(w, h)) {
                    mShrinkOptions.inScaled = true;
                    mShrinkOptions.inDensity = Math.max(mFileW, mFileH) / shrink;
                    mShrinkOptions.inTargetDensity = Math.max(w, h);
                }
                mBitmap = BitmapFactory.decodeFileDescriptor(fis.getFD(), null, mShrinkOptions);
            }
        } catch (Exception e) {
            mBitmap = null;
        } finally {
            try {
                if (fis != null) {
                    fis.close();
                }
            } catch (Exception e) {
            }
        }
        return mBitmap;
    }

    /**
     * Plain existence check on the icon path used by putIconBmp2Local and getLocalIconBmp, with no
     * waiting and no decode.
     */
    public static boolean localIconBigImgExists(Activity activity, String name) {
        boolean exists = false;
        try {
            String encodedImageName = "." + MyAppSecurityUtil.getStringMD5(name) + ".jpg";
            String path = activity.getExternalFilesDir(null) + "/.memory/" + "community/icon/" +
                    encodedImageName;
            File file = new File(path);
            exists = file.exists();
        } catch (Exception e) {
        }
        return exists;
    }

    //判断本地是否有作品大图
    public static boolean localBigImgExists(Activity activity, String name) {
        // Existence check on the usrWorkCache file for name, the same path putFilmBmp2Local
        // writes.
        boolean exists = false;
        try {
            String encodedImageName = "." + MyAppSecurityUtil.getStringMD5(name) + ".jpg";
            File mFile = new File(activity.getExternalFilesDir(null), "/.memory/" +
                    "community/usrWorkCache/" + encodedImageName);
            exists = mFile.exists();
        } catch (Exception e) {
        }
        return exists;
    }

    //判断本地是否有话题大图
    public static boolean localDiscussBigImgExists(Activity activity, String url) {
        // Existence check on the discussCache file for the URL, the same path putDiscussBmp2Local
        // writes.
        File file;
        boolean exists = false;
        try {
            String encodedImageName = "." + MyAppSecurityUtil.getStringMD5(url) + ".jpg";
            file = new File(activity.getExternalFilesDir(null)
                    , "/.memory/" + "community/discussCache/" + encodedImageName);
            exists = file.exists();
        } catch (Exception e) {

        }
        return exists;
    }

    //从本地获取作品大图
    public static Bitmap getLocalBigImg(Activity activity, String name, int maxShortL) {
        // Reads a usrWorkCache image with the capped-ratio sampling and density scaling. Unlike
        // the web and discuss readers, there is no final exact cap, so the short side can end
        // slightly above maxShortL.
        Bitmap mBitmap = null;
        String path;
        FileInputStream fis = null;
        String encodedImageName;
        try {
            // Waits on the same hot marks that putFilmBmp2Local sets.
            while (hotSavingImgNameList.contains(name)) {
                try {
                    Thread.sleep(50);
                } catch (Exception e) {
                }
            }
            encodedImageName = "." + MyAppSecurityUtil.getStringMD5(name) + ".jpg";
            path = activity.getExternalFilesDir(null) + "/.memory/" +
                    "community/usrWorkCache/" + encodedImageName;
            BitmapFactory.Options mOptionsGetWH = new BitmapFactory.Options();
            //仅测量图片边缘区域,并不是真的将图片加载到内存中
            mOptionsGetWH.inJustDecodeBounds = true;
            fis = new FileInputStream(path);
            BitmapFactory.decodeFileDescriptor(fis.getFD(), null, mOptionsGetWH);
            int mFileW = mOptionsGetWH.outWidth;
            int mFileH = mOptionsGetWH.outHeight;
            if (mFileW > 0 && mFileH > 0) {
                //真正将原始图片加载进来
                BitmapFactory.Options mShrinkOptions = new BitmapFactory.Options();
                //新建BitmapFactory对象
                mShrinkOptions.inJustDecodeBounds = false;
                float longShortRate = (float) Math.max(mFileW, mFileH) / (float) Math.min(mFileW, mFileH);
                int longImgLimit = 3;
                longShortRate = Math.min(longShortRate, longImgLimit);
                //取得缩放的比例
                int shrink = (int) Math.max(Math.sqrt(mFileW * mFileH / (maxShortL * longShortRate * maxShortL)), 1);
                // For 3000x3000 and maxShortL 1000, the ratio is 1, 9,000,000 / 1,000,000 = 9, and
                // sqrt gives shrink 3. inDensity = 3000 / 3 = 1000 against target 1000 keeps the
                // sampled size.
                mShrinkOptions.inSampleSize = shrink;
                if (Math.min(mFileW, mFileH) > maxShortL) {
                    // 使用目标密度的方法
                    mShrinkOptions.inScaled = true;
                    //原图片密度值,代表原图片在哪种手机中的密度与实际该手机密度之比,以此判断原图为多少英寸的图片
                    mShrinkOptions.inDensity = Math.min(mFileW, mFileH) / shrink;
                    //将生成的图片密度值和屏幕密度值相同
                    mShrinkOptions.inTargetDensity = maxShortL;
                } else {
                    int bigLengthLimit = maxShortL * longImgLimit;
                    if (Math.max(mFileW, mFileH) > bigLengthLimit && maxShortL > 1000) {
                        mShrinkOptions.inScaled = true;
                        mShrinkOptions.inDensity = Math.max(mFileW, mFileH) / shrink;
                        mShrinkOptions.inTargetDensity = bigLengthLimit;
                    }
                }
                mBitmap = BitmapFactory.decodeFileDescriptor(fis.getFD(), null, mShrinkOptions);
            }
        } catch (Exception e) {
            mBitmap = null;
        } finally {
            try {
                if (fis != null) {
                    fis.close();
                }
            } catch (Exception e) {
            }
        }
        return mBitmap;
    }

    /**
     * 从本地获取Emoji
     */
    public static Bitmap getLocalEmojiBmp(Activity activity, File file, int maxL) {
        // Decodes an emoji file given directly so that its longer side is near maxL. The decode
        // runs under the shared lock, and any failure gives null.
        Bitmap mBitmap = null;
        FileInputStream fis = null;
        try {
            // The shared lock is taken before the file is opened and released in finally, after
            // which the stream is closed.
            lock.lock();
            fis = new FileInputStream(file);
            BitmapFactory.Options mOptionsGetWH = new BitmapFactory.Options();
            //仅解码图片边缘区域
            mOptionsGetWH.inJustDecodeBounds = true;
            BitmapFactory.decodeFileDescriptor(fis.getFD(), null, mOptionsGetWH);
            int mFileW = mOptionsGetWH.outWidth;
            int mFileH = mOptionsGetWH.outHeight;
            if (mFileW > 0 && mFileH > 0) {
                BitmapFactory.Options mShrinkOptions = new BitmapFactory.Options();
                //新建BitmapFactory对象
                mShrinkOptions.inJustDecodeBounds = false;
                //取得缩放的比例
                int shrink = (int) Math.max(Math.sqrt(mFileW * mFileH / (maxL * maxL)), 1);
                // For 512x256 and maxL 128: 131,072 / 16,384 = 8, and sqrt gives shrink 2. The
                // long side 512 exceeds 128, so inDensity 256 and target 128 halve the 256x128
                // sample to 128x64.
                mShrinkOptions.inSampleSize = shrink;
                if (Math.max(mFileW, mFileH) > maxL) {
                    // 使用目标密度的方法
                    mShrinkOptions.inScaled = true;
                    //原图片密度值,代表原图片在哪种手机中的密度与实际该手机密度之比,以此判断原图为多少英寸的图片
                    mShrinkOptions.inDensity = Math.max(mFileW, mFileH) / shrink;
                    //将生成的图片密度值和屏幕密度值相同
                    mShrinkOptions.inTargetDensity = maxL;
                }
                mBitmap = BitmapFactory.decodeFileDescriptor(fis.getFD(), null, mShrinkOptions);
            }
        } catch (Exception e) {
            mBitmap = null;
        } finally {
            lock.unlock();
            try {
                if (fis != null) {
                    fis.close();
                }
            } catch (Exception e) {
            }
        }
        return mBitmap;
    }

    //广告
    public static Bitmap getLocalCommunityAdBmp(Activity activity, String name, int w) {
        // Loads an ad image so that its width is near w, under the shared lock that
        // putAdImgBmp2Local also takes. It returns null if the image is missing or undecodable.
        Bitmap mBitmap = null;
        FileInputStream fis = null;
        String path;
        String encodedImageName;
        try {
            lock.lock();
            encodedImageName = "." + MyAppSecurityUtil.getStringMD5(name) + ".jpg";
            path = activity.getExternalFilesDir(null) + "/.memory/" + "community/adImgCache/" +
                    encodedImageName;
            fis = new FileInputStream(path);
            BitmapFactory.Options mOptionsGetWH = new BitmapFactory.Options();
            //仅仅解码图片边缘区域
            mOptionsGetWH.inJustDecodeBounds = true;
            BitmapFactory.decodeFileDescriptor(fis.getFD(), null, mOptionsGetWH);
            int mFileW = mOptionsGetWH.outWidth;
            int mFileH = mOptionsGetWH.outHeight;
            if (mFileW > 0 && mFileH > 0) {
                //真正将原始图片加载进来
                BitmapFactory.Options mShrinkOptions = new BitmapFactory.Options();
                //新建BitmapFactory对象
                mShrinkOptions.inJustDecodeBounds = false;
                //取得缩放的比例
                int shrink = (int) Math.max(Math.sqrt(mFileW * mFileH / (w * w)), 1);
                // For 2000x1000 and w 500: 2,000,000 / 250,000 = 8, and sqrt gives shrink 2. The
                // width 2000 exceeds 500, so inDensity 1000 and target 500 give 500x250.
                mShrinkOptions.inSampleSize = shrink;
                if (mFileW > w) {
                    // 使用目标密度的方法
                    mShrinkOptions.inScaled = true;
                    //原图片密度值,代表原图片在哪种手机中的密度与实际该手机密度之比,以此判断原图为多少英寸的图片
                    mShrinkOptions.inDensity = mFileW / shrink;
                    //将生成的图片密度值和屏幕密度值相同
                    mShrinkOptions.inTargetDensity = w;
                }
                mBitmap = BitmapFactory.decodeFileDescriptor(fis.getFD(), null, mShrinkOptions);
            }
        } catch (Exception e) {
            mBitmap = null;
        } finally {
            lock.unlock();
            try {
                if (fis != null) {
                    fis.close();
                }
            } catch (Exception e) {
            }
        }
        return mBitmap;
    }

    //存储作品图片
    public static void putFilmBmp2Local(Activity activity, Bitmap bmp, String name,
                                        Bitmap.CompressFormat format, boolean recycle) {
        // Saves a usrWorkCache image under the hashed key, marking the key so that the film
        // readers wait. The finally removes the mark, even after the early return in catch.
        try {
            if (!hotSavingImgNameList.contains(name)) {
                hotSavingImgNameList.add(name);
                File filmAlbum;
                File mFileCmnty;
                File mFileFilmDirectory;
                String encodedImageName;
                filmAlbum = new File(activity.getExternalFilesDir(null), "/.memory/");
                if (!filmAlbum.exists()) {
                    filmAlbum.mkdirs();
                }
                mFileCmnty = new File(filmAlbum, "community/");
                if (!mFileCmnty.exists()) {
                    mFileCmnty.mkdirs();
                }
                mFileFilmDirectory = new File(mFileCmnty, "usrWorkCache/");
                if (!mFileFilmDirectory.exists()) {
                    mFileFilmDirectory.mkdirs();
                }
                encodedImageName = "." + MyAppSecurityUtil.getStringMD5(name) + ".jpg";
                putBitmap2Local(bmp, mFileFilmDirectory, encodedImageName, format, recycle);
            }
        } catch (Exception e) {
            return;
        } finally {
            hotSavingImgNameList.remove(name);
        }
    }

    /**
     * 存储Emoji
     */
    public static File putImgEmoji2Local(Activity activity, Bitmap bmp, String name, boolean recycle) {
        // Saves an emoji as WEBP at quality 85 under "." + name in community/emoji and returns
        // that File. It returns null when the name is already marked or an exception occurs.
        File file = null;
        try {
            if (!chatEmojiSavingImgNameList.contains(name)) {
                chatEmojiSavingImgNameList.add(name);
                File filmAlbum;
                File mFileCmnty;
                File mFileFilmDirectory;
                filmAlbum = new File(activity.getExternalFilesDir(null), "/.memory/");
                if (!filmAlbum.exists()) {
                    filmAlbum.mkdirs();
                }
                mFileCmnty = new File(filmAlbum, "community/");
                if (!mFileCmnty.exists()) {
                    mFileCmnty.mkdirs();
                }
                mFileFilmDirectory = new File(mFileCmnty, "emoji/");
                if (!mFileFilmDirectory.exists()) {
                    mFileFilmDirectory.mkdirs();
                }
                // No extension is added, so the stored name is exactly "." + name, which
                // putGifEmoji2Local also uses.
                putBitmap2Local(bmp, mFileFilmDirectory,
                        "." + name, Bitmap.CompressFormat.WEBP, recycle, 85);
                // The File is built after putBitmap2Local returns, whether or not that write
                // succeeded.
                file = new File(mFileFilmDirectory, "." + name);
            }
        } catch (Exception e) {
        } finally {
            chatEmojiSavingImgNameList.remove(name);
        }
        return file;
    }

    /**
     * 存储Gif Emoji
     */
    public static void putGifEmoji2Local(Activity activity, File sourceFile, String name) {
        // Copies an existing GIF file into community/emoji under "." + name. MyFileUtil.copyfile
        // receives both the ".tmp" file and the final file.
        try {
            if (!chatEmojiSavingImgNameList.contains(name)) {
                chatEmojiSavingImgNameList.add(name);
                File filmAlbum;
                File mFileCmnty;
                File mFileFilmDirectory;
                filmAlbum = new File(activity.getExternalFilesDir(null), "/.memory/");
                if (!filmAlbum.exists()) {
                    filmAlbum.mkdirs();
                }
                mFileCmnty = new File(filmAlbum, "community/");
                if (!mFileCmnty.exists()) {
                    mFileCmnty.mkdirs();
                }
                mFileFilmDirectory = new File(mFileCmnty, "emoji/");
                if (!mFileFilmDirectory.exists()) {
                    mFileFilmDirectory.mkdirs();
                }
                String tmpFileName = "." + name + ".tmp";
                String fileName = "." + name;

                File mTmpFile = new File(mFileFilmDirectory, tmpFileName);
                File mFile = new File(mFileFilmDirectory, fileName);

                // Uses the same final name as putImgEmoji2Local, so a GIF and a still emoji with
                // the same name overwrite each other.
                MyFileUtil.copyfile(sourceFile, mTmpFile, mFile);
            }
        } catch (Exception e) {
        } finally {
            chatEmojiSavingImgNameList.remove(name);
        }
    }

    /**
     * Writes the single trans image as JPEG at the given quality and returns its path. Each call
     * replaces the previous image because the name is fixed.
     */
    public static String putTransBmp2Local(Activity activity, Bitmap bmp, boolean recycle, int quality) {
        String filePath = "";
        try {
            File filmAlbum;
            File mFileCmnty;
            File mFileFilmDirectory;
            String encodedImageName;
            filmAlbum = new File(activity.getExternalFilesDir(null), "/.memory/");
            if (!filmAlbum.exists()) {
                filmAlbum.mkdirs();
            }
            mFileCmnty = new File(filmAlbum, "community/");
            if (!mFileCmnty.exists()) {
                mFileCmnty.mkdirs();
            }
            mFileFilmDirectory = new File(mFileCmnty, "trans/");
            if (!mFileFilmDirectory.exists()) {
                mFileFilmDirectory.mkdirs();
            }
            encodedImageName = transImgFileName;
            File tansTempFile = new File(mFileFilmDirectory, encodedImageName);
            // The old file is deleted before the new write, so a failed write leaves no trans
            // image instead of a stale one.
            if (tansTempFile.exists()) {
                tansTempFile.delete();
            }
            filePath = putBitmap2Local(bmp, mFileFilmDirectory, encodedImageName, Bitmap.CompressFormat.JPEG, recycle, quality);
        } catch (Exception e) {
        }
        return filePath;
    }

    /**
     * Reads community/trans/"." + name with the capped-ratio sampling and a final short-side cap.
     * Passing "trans.jpg" reads the image putTransBmp2Local writes.
     */
    public static Bitmap getTransBmpFromLocal(Activity activity, String name, int maxShortL) {
        Bitmap mBitmap = null;
        FileInputStream fis = null;
        try {
            // The dot is added here, so callers pass the name without it, as
            // putTransResultBmp2Local also expects.
            String path = activity.getExternalFilesDir(null) + "/.memory/" + "community/trans/"
                    + "." + name;
            BitmapFactory.Options mOptionsGetWH = new BitmapFactory.Options();
            mOptionsGetWH.inJustDecodeBounds = true;
            fis = new FileInputStream(path);
            BitmapFactory.decodeFileDescriptor(fis.getFD(), null, mOptionsGetWH);
            int mFileW = mOptionsGetWH.outWidth;
            int mFileH = mOptionsGetWH.outHeight;
            if (mFileW > 0 && mFileH > 0) {
                float longShortRate = (float) Math.max(mFileW, mFileH) / (float) Math.min(mFileW, mFileH);
                int longImgLimit = 3;
                longShortRate = Math.min(longShortRate, longImgLimit);
                //真正将原始图片加载进来
                BitmapFactory.Options mShrinkOptions = new BitmapFactory.Options();
                //新建BitmapFactory对象
                mShrinkOptions.inJustDecodeBounds = false;
                //取得缩放的比例
                int shrink = Math.max(1, (int) Math.sqrt(mFileW * mFileH / (maxShortL * longShortRate * maxShortL)));
                mShrinkOptions.inSampleSize = shrink;
                if (Math.min(mFileW, mFileH) > maxShortL) {
                    // 使用目标密度的方法
                    mShrinkOptions.inScaled = true;
                    //原图片密度值,代表原图片在哪种手机中的密度与实际该手机密度之比,以此判断原图为多少英寸的图片
                    mShrinkOptions.inDensity = Math.min(mFileW, mFileH) / shrink;
                    //将生成的图片密度值和屏幕密度值相同
                    mShrinkOptions.inTargetDensity = maxShortL;
                } else {
                    int bigLengthLimit = maxShortL * longImgLimit;
                    if (Math.max(mFileW, mFileH) > bigLengthLimit && maxShortL > 1000) {
                        mShrinkOptions.inScaled = true;
                        mShrinkOptions.inDensity = Math.max(mFileW, mFileH) / shrink;
                        mShrinkOptions.inTargetDensity = bigLengthLimit;
                    }
                }
                mBitmap = BitmapFactory.decodeFileDescriptor(fis.getFD(), null, mShrinkOptions);
                int bmpW = mBitmap.getWidth();
                int bmpH = mBitmap.getHeight();
                float rate = (float) maxShortL / Math.min(bmpW, bmpH);
                if (rate < 1) {
                    Matrix m = new Matrix();
                    m.setScale(rate, rate);
                    mBitmap = Bitmap.createBitmap(mBitmap, 0, 0, bmpW, bmpH, m, true);
                }
            }
        } catch (Exception e) {
            mBitmap = null;
        } finally {
            try {
                if (fis != null) {
                    fis.close();
                }
            } catch (Exception e) {
            }
        }
        return mBitmap;
    }

    /**
     * Saves a result image as JPEG at quality 100 under "." + name in community/trans and returns
     * its path, or "" on an exception before the save returns.
     */
    public static String putTransResultBmp2Local(Activity activity, Bitmap bmp, String name, boolean recycle) {
        String filePath = "";
        try {
            File filmAlbum;
            File mFileCmnty;
            File mFileFilmDirectory;
            filmAlbum = new File(activity.getExternalFilesDir(null), "/.memory/");
            if (!filmAlbum.exists()) {
                filmAlbum.mkdirs();
            }
            mFileCmnty = new File(filmAlbum, "community/");
            if (!mFileCmnty.exists()) {
                mFileCmnty.mkdirs();
            }
            mFileFilmDirectory = new File(mFileCmnty, "trans/");
            if (!mFileFilmDirectory.exists()) {
                mFileFilmDirectory.mkdirs();
            }
            filePath = putBitmap2Local(bmp, mFileFilmDirectory, "." + name, Bitmap.CompressFormat.JPEG, recycle, 100);
        } catch (Exception e) {
        }
        return filePath;
    }

    /**
     * Removes only the fixed trans file and its ".tmp" sibling. Images saved by
     * putTransResultBmp2Local under other names stay. The folders are created first, so the method
     * also works on a fresh install.
     */
    public static void deleteTransBmpFromLocal(Activity activity) {
        try {
            File filmAlbum;
            File mFileCmnty;
            File mFileFilmDirectory;
            filmAlbum = new File(activity.getExternalFilesDir(null), "/.memory/");
            if (!filmAlbum.exists()) {
                filmAlbum.mkdirs();
            }
            mFileCmnty = new File(filmAlbum, "community/");
            if (!mFileCmnty.exists()) {
                mFileCmnty.mkdirs();
            }
            mFileFilmDirectory = new File(mFileCmnty, "trans/");
            if (!mFileFilmDirectory.exists()) {
                mFileFilmDirectory.mkdirs();
            }
            // The ".tmp" name matches the temp file putBitmap2Local uses, so a leftover from an
            // interrupted save is removed too.
            String tempFileName = transImgFileName + ".tmp";
            File bmpFile = new File(mFileFilmDirectory, transImgFileName);
            File tmpBmpFile = new File(mFileFilmDirectory, tempFileName);
            if (bmpFile.exists()) {
                bmpFile.delete();
            }
            if (tmpBmpFile.exists()) {
                tmpBmpFile.delete();
            }
        } catch (Exception e) {
        }
    }

    /**
     * 存储聊天图片
     */
    public static void putChatBmp2Local(Activity activity, Bitmap bmp, String name,
                                        Bitmap.CompressFormat format, boolean recycle) {
        // Saves a chat image under the hashed key in chatImgCache. Callers pass name + "l" for the
        // large copy that the big-image readers look for.
        try {
            if (!chatSavingImgNameList.contains(name)) {
                chatSavingImgNameList.add(name);
                File filmAlbum;
                File mFileCmnty;
                File mFileFilmDirectory;
                String encodedImageName;
                filmAlbum = new File(activity.getExternalFilesDir(null), "/.memory/");
                if (!filmAlbum.exists()) {
                    filmAlbum.mkdirs();
                }
                mFileCmnty = new File(filmAlbum, "community/");
                if (!mFileCmnty.exists()) {
                    mFileCmnty.mkdirs();
                }
                mFileFilmDirectory = new File(mFileCmnty, "chatImgCache/");
                if (!mFileFilmDirectory.exists()) {
                    mFileFilmDirectory.mkdirs();
                }
                // The hash of the key as passed, so "x" and "x" + "l" produce two separate files.
                encodedImageName = "." + MyAppSecurityUtil.getStringMD5(name) + ".jpg";
                putBitmap2Local(bmp, mFileFilmDirectory, encodedImageName, format, recycle);
            }
        } catch (Exception e) {
        } finally {
            chatSavingImgNameList.remove(name);
        }
    }

    //删除聊天图片
    public static void deleteChatBmpFromLocal(Activity activity, String name) {
        // Deletes the small chat image for name under the shared lock. It does not wait on chat
        // saving marks, and the large "l" copy is left in place.
        try {
            lock.lock();
            String encodedImageName = "." + MyAppSecurityUtil.getStringMD5(name) + ".jpg";
            File mFile = new File(activity.getExternalFilesDir(null) + "/.memory/" + "community/chatImgCache/",
                    encodedImageName);
            if (mFile.exists()) {
                mFile.delete();
            }
        } catch (Exception e) {
        } finally {
            lock.unlock();
        }
    }

    /**
     * Saves an ad image as PNG under a hashed ".jpg" name in adImgCache, while holding the shared
     * lock that getLocalCommunityAdBmp also takes.
     */
    public static void putAdImgBmp2Local(Activity activity, Bitmap bmp, String name, boolean recycle) {
        try {
            lock.lock();
            File filmAlbum = new File(activity.getExternalFilesDir(null), "/.memory/");
            if (!filmAlbum.exists()) {
                filmAlbum.mkdirs();
            }
            File mFileCmnty = new File(filmAlbum, "community/");
            if (!mFileCmnty.exists()) {
                mFileCmnty.mkdirs();
            }
            File mFileFilmDirectory = new File(mFileCmnty, "adImgCache/");
            if (!mFileFilmDirectory.exists()) {
                mFileFilmDirectory.mkdirs();
            }
            String encodedImageName = "." + MyAppSecurityUtil.getStringMD5(name) + ".jpg";
            // The ".jpg" extension is only a name. The bytes are PNG, and getLocalCommunityAdBmp
            // decodes them by content.
            putBitmap2Local(bmp, mFileFilmDirectory, encodedImageName, Bitmap.CompressFormat.PNG, recycle);
        } catch (Exception e) {
        } finally {
            lock.unlock();
        }
    }

    //判断图片是否是大图
    public static boolean isLocalImageBig(Activity activity, String name, int iconW, int iconH, int type) {
        // True when the large usrWorkCache copy (hashed from name + "l") has positive decoded
        // bounds. It returns false when that copy is missing or unreadable.
        FileInputStream fis = null;
        String encodedImageName;
        boolean result = false;
        try {
            // Waits on the plain name, while the file checked below is the "l" variant. A save
            // marked under name + "l" does not delay this check.
            while (hotSavingImgNameList.contains(name)) {
                try {
                    Thread.sleep(50);
                } catch (Exception e) {
                }
            }
            //路径
            encodedImageName = "." + MyAppSecurityUtil.getStringMD5(name + "l") + ".jpg";
            // The same usrWorkCache folder as putFilmBmp2Local, so a film save with key name + "l"
            // produces the file checked here.
            fis = new FileInputStream(activity.getExternalFilesDir(null) + "/.memory/community/usrWorkCache/" + encodedImageName);
            BitmapFactory.Options mOptionsGetWH = new BitmapFactory.Options();
            //只是解码图片边缘区域
            mOptionsGetWH.inJustDecodeBounds = true;
            BitmapFactory.decodeFileDescriptor(fis.getFD(), null, mOptionsGetWH);
            int mFileW = mOptionsGetWH.outWidth;
            int mFileH = mOptionsGetWH.outHeight;
            if (mFileW > 0 && mFileH > 0) {
                result = true;
            }
        } catch (Exception e) {
            result = false;
        } finally {
            try {
                if (fis != null) {
                    fis.close();
                }
            } catch (Exception e) {
            }
        }
        return result;
    }
}
