/*
 * Builds and saves images to the device's photo storage on worker threads, while a progress dialog
 * and a toast report the outcome on the caller's thread. Each public save entry point checks
 * storage permission, or asks for it through PermissionsUtil, then hands the bitmap to a
 * RunnableSave on a new Thread. The runnable posts message code 1 to show progress, writes the
 * image, then posts code 2 with a result string. MySaveLocalHandler routes both codes back to
 * handleMy. checkAndSaveImage also keeps a per-phoneNumber SharedPreferences flag for each image
 * URL, and it offers a bottom dialog when that image was saved before.
 */
package com.pelnoren.subtitle;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.my.other.MyProgressDialog;
import com.my.other.MyToastUtil;
import com.my.other.MyVwTouchListener;
import com.my.other.PermissionsUtil;
import com.melvitro.memory.MyApplication;
import com.melvitro.memory.R;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.Locale;

/**
 * The instance must be built on a thread with a Looper, normally the main thread. Each
 * MySaveLocalHandler uses the default Handler constructor, which binds to the Looper of the thread
 * that creates it, and handleMy touches UI objects from there.
 */
@TargetApi(Build.VERSION_CODES.Q)
public class Save2Local {

    /**
     * Format codes for RunnableSave1; each selects both the file extension and the
     * Bitmap.CompressFormat used.
     */
    public static final int JPEG = 10;// .jpg： JPEG==10
    public static final int PNG = 11;// .png： PNG==11
    public static final int WEBP = 12;// .webp WEBP==12

    /**
     * Same values as the message codes 1 and 2 that the runnables send and handleMy switches on;
     * the message code sites use the literals directly.
     */
    private final int PROGRESS_WAIT_VISIBLE = 1;
    private final int PROGRESS_WAIT_GONE = 2;

    /**
     * Screen width in pixels, fixed at construction. It sizes the composed film bitmap in
     * createFinalWork, the progress dialog and the toast text.
     */
    private int screenRealWidth;

    private Activity mActivity;

    /**
     * Shared by every save started from this instance: code 1 shows it and code 2 closes it.
     */
    private MyProgressDialog mMyProgressDialog;

    /**
     * Passed to showProgress on each code 1 message, so set it before starting a save for it to
     * take effect.
     */
    private boolean progressFullSeceen = false;

    /**
     * Writes the bitmap to external storage under dir1/dir2/name plus extension, then asks the
     * media scanner to index the file. It reports through the same two-message protocol as
     * RunnableSave.
     */
    private class RunnableSave1 implements Runnable {
        Bitmap mBmp;
        Handler mHandler;
        String mStrDirectory1;
        String mStrDirectory2;
        String mStrImageName;
        int format;

        RunnableSave1(Bitmap b, int f, String s1, String s2, Handler h, String name) {
            mBmp = b;
            format = f;
            mStrDirectory1 = s1;
            mStrDirectory2 = s2;
            mHandler = h;
            mStrImageName = name;
        }

        /**
         * Runs on a worker thread; only the handler messages reach the UI thread.
         */
        public void run() {
            Message msg0 = new Message();
            msg0.what = 1;
            mHandler.sendMessage(msg0);
            // 指定图片文件夹
            File file1 = new File(Environment.getExternalStorageDirectory(),
                    mStrDirectory1);
            // mkdir creates a single level, so the outer folder must exist before the inner one is
            // made just below.
            if (!file1.exists()) {
                file1.mkdir();
            }
            File file2 = new File(file1, mStrDirectory2);
            if (!file2.exists()) {
                file2.mkdir();
            }
            // 根据不同的格式选择导出不同的扩展名的图片
            FileOutputStream outStream = null;
            // Set to false by any exception while opening, compressing or scanning; that choice
            // picks the second toast string instead of the first.
            boolean saved = true;
            try {
                File fileName;
                // Example: format PNG with name "a" writes "a.png" with PNG data at quality 100.
                switch (format) {
                    case PNG:
                        fileName = new File(file2, mStrImageName + ".png");
                        outStream = new FileOutputStream(fileName);
                        mBmp.compress(Bitmap.CompressFormat.PNG, 100, outStream);
                        break;
                    case JPEG:
                        fileName = new File(file2, mStrImageName + ".jpg");
                        outStream = new FileOutputStream(fileName);
                        mBmp.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
                        break;
                    case WEBP:
                        fileName = new File(file2, mStrImageName + ".webp");
                        outStream = new FileOutputStream(fileName);
                        mBmp.compress(Bitmap.CompressFormat.WEBP, 100, outStream);
                        break;
                    default:
                        fileName = new File(file2, mStrImageName + ".png");
                        outStream = new FileOutputStream(fileName);
                        mBmp.compress(Bitmap.CompressFormat.WEBP, 100, outStream);
                        break;
                }
                // Scanning runs only when the write path threw no exception, so a failed save is
                // not indexed.
                MediaScannerConnection.scanFile(mActivity, new String[]{fileName.toString()}, null, null);
            } catch (Exception e) {
                saved = false;
            } finally {
                // The stream closes whether the write succeeded or not; errors during close are
                // dropped and do not change saved.
                try {
                    if (outStream != null)
                        outStream.close();
                } catch (Exception e) {
                }
            }
            // 关闭进度条，显示Toast
            Message msg1 = new Message();
            msg1.what = 2;
            // The chosen string travels in msg.obj, and handleMy shows it as the toast text.
            String strTxt = saved ? "\u4fdd\u5b58\u6210\u529f" : "\u4fdd\u5b58\u5931\u8d25";
            msg1.obj = strTxt;
            mHandler.sendMessage(msg1);
        }
    }

    /**
     * The worker used by every public save method: it optionally shows progress, stores the bitmap
     * through saveBmpInRunnable, then reports the result.
     */
    private class RunnableSave implements Runnable {
        Bitmap mBmp;
        Handler mHandler;
        private boolean showLoading;
        /**
         * When true, the runnable takes ownership of the bitmap and recycles it after the save.
         * The caller must not draw or reuse it afterwards.
         */
        private boolean recycle=false;

        RunnableSave(Bitmap b, Handler h, boolean showLoading,boolean recycle) {
            mBmp = b;
            mHandler = h;
            this.showLoading = showLoading;
            this.recycle=recycle;
        }

        /**
         * Order matters here. Message 2 is queued before the recycle, but the compress call has
         * already finished by then, so recycling cannot cut off the write.
         */
        public void run() {
            if (showLoading) {
                Message msg0 = new Message();
                msg0.what = 1;
                mHandler.sendMessage(msg0);
            }
            // Picks the MediaStore or direct-file path by API level. A false result selects the
            // second toast string.
            boolean r = saveBmpInRunnable(mBmp);
            // 关闭进度条，显示Toast
            Message msg1 = new Message();
            msg1.what = 2;
            msg1.obj = r ? "\u4fdd\u5b58\u6210\u529f" : "\u4fdd\u5b58\u5931\u8d25";
            mHandler.sendMessage(msg1);
            // Recycling happens on the worker thread right after the result is posted; setting the
            // field to null only drops this runnable's reference.
            if (recycle){
                mBmp.recycle();
                mBmp=null;
            }
        }
    }

    /**
     * The weak reference lets Save2Local and its Activity be collected while messages are still
     * queued. If that happens, handleMessage finds null and drops the message.
     */
    private static class MySaveLocalHandler extends Handler {// 静态嵌套的Handler，用弱引用持有Save2Local
        private WeakReference<Save2Local> reference;

        MySaveLocalHandler(Save2Local save2Local) {
            reference = new WeakReference<Save2Local>(save2Local);
        }

        /**
         * Runs on the Looper thread where the handler was created. Exceptions from handleMy are
         * caught and dropped, so a failed toast or dialog call does not crash that thread.
         */
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                Save2Local mSave2Local = reference.get();
                if (mSave2Local != null)
                    mSave2Local.handleMy(msg);
            } catch (Exception e) {
            }
        }
    }

    /**
     * The progress dialog is created once here and reused for every later save.
     */
    public Save2Local(int screenWidth, Activity activity) {
        screenRealWidth = screenWidth;
        mActivity = activity;
        mMyProgressDialog = new MyProgressDialog(mActivity, screenRealWidth);
    }

    /**
     * Composes a letterboxed frame: a dark canvas with the subtitled picture drawn between equal
     * top and bottom bars. The caller owns the returned bitmap.
     */
    private Bitmap createFinalWork(int num, FilmDataAdmin aFilmDataAdmin, Typeface mTypeface) {
        // 上下加黑边并绘制字幕
        DrawSubtitle mDrawSubtitle = new DrawSubtitle(screenRealWidth);
        // Example with width 1504: each bar is 1504*103/1504 = 103 px, the picture area is
        // 1504*20/47 = 640 px, and the bitmap is 1504 x 846. Integer division truncates for other
        // widths.
        int mLengthBlackBelt = screenRealWidth * 103 / 1504;
        int mImgVwW = screenRealWidth;
        int mImgVwH = screenRealWidth * 20 / 47;
        int mBmpW = mImgVwW;
        int mBmpH = mImgVwH + mLengthBlackBelt * 2;
        Bitmap mBmp = Bitmap.createBitmap(mBmpW, mBmpH, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Bitmap mBmpElement;
        Canvas mCanvas = new Canvas(mBmp);
        // Fills the whole canvas, so both bars keep this color wherever the drawn element does not
        // cover them.
        mCanvas.drawColor(0xFF1B1B1B);
        // 根据num选择数组元素并绘制字幕
        switch (num) {
            // num 1 to 3 picks the matching cropped image and its two text fields from
            // aFilmDataAdmin.
            case 1:
                mBmpElement = mDrawSubtitle.drawSubtitle(aFilmDataAdmin.mBmpCroppedFiltered1,
                        aFilmDataAdmin.stringC1, aFilmDataAdmin.stringE1, 0, 0, mTypeface);
                break;
            case 2:
                mBmpElement = mDrawSubtitle.drawSubtitle(aFilmDataAdmin.mBmpCroppedFiltered2,
                        aFilmDataAdmin.stringC2, aFilmDataAdmin.stringE2, 0, 0, mTypeface);
                break;
            case 3:
                mBmpElement = mDrawSubtitle.drawSubtitle(aFilmDataAdmin.mBmpCroppedFiltered3,
                        aFilmDataAdmin.stringC3, aFilmDataAdmin.stringE3, 0, 0, mTypeface);
                break;
            // Any other num, including 0 or negatives, falls back to set 1.
            default:
                mBmpElement = mDrawSubtitle.drawSubtitle(aFilmDataAdmin.mBmpCroppedFiltered1,
                        aFilmDataAdmin.stringC1, aFilmDataAdmin.stringE1, 0, 0, mTypeface);
                break;
        }
        // The element is placed at y = bar height, so its top edge sits right under the top bar.
        mCanvas.drawBitmap(mBmpElement, 0, mLengthBlackBelt, paint);
        // The intermediate bitmap from drawSubtitle is recycled right after drawing, so this
        // method owns it and it must not be returned or cached.
        mBmpElement.recycle();

        return mBmp;
    }

    /**
     * Builds the composed frame on the calling thread, then stores it on a worker thread with
     * progress shown and no recycle. Returns true on every path; the user learns the save outcome
     * only from the toast.
     */
    public boolean saveUsedInFilmActivity(int num, FilmDataAdmin aFilmDataAdmin, Typeface mTypeface, int screenWidth) {// 根据num选择的数组生成图片并保存
        try {
            // 权限检查
            if (PermissionsUtil.ifStoragePermissionGranted(mActivity)) {
                // Created here, on the calling thread, so progress and toast messages come back to
                // this thread.
                MySaveLocalHandler mHandler = new MySaveLocalHandler(Save2Local.this);// Handler创建
                // New Name
                String str = "yyyyMMdd_HHmmss";
                String strDateTime = (String) DateFormat.format(str, Calendar.getInstance(Locale.CHINA));// 格式化时间
                // Rendering happens before the thread starts, so the full-size bitmap work adds to
                // the caller's time.
                Bitmap mBmp = createFinalWork(num, aFilmDataAdmin, mTypeface);// 根据num选择不同的数组并绘制字幕
                // 保存到本地
                Runnable runnableSave = new RunnableSave(mBmp, mHandler, true,false);
                // The bitmap is not recycled afterwards (recycle=false), so it stays allocated
                // until the runtime collects it.
                new Thread(runnableSave).start();
            } else {
                PermissionsUtil.requestStoragePermission(mActivity, PermissionsUtil.RC_REQUEST_STORAGE_PERMISSIONS, screenWidth);
            }
        } catch (Exception e) {
        }
        // Exceptions above, including rendering failures, are swallowed, and the method still
        // returns true.
        return true;
    }

    /**
     * Saves the given bitmap with progress shown and without recycling it. Without permission it
     * only requests permission, so the user has to trigger the save again.
     */
    public void saveMyImageWork(Bitmap myBmp, int format, int screenWidth) {

        // 权限检查
        if (PermissionsUtil.ifStoragePermissionGranted(mActivity)) {
            MySaveLocalHandler mHandler = new MySaveLocalHandler(Save2Local.this);// Handler创建
            // 保存到本地
            Runnable runnableSave = new RunnableSave(myBmp, mHandler, true,false);
            new Thread(runnableSave).start();
        } else {
            PermissionsUtil.requestStoragePermission(mActivity, PermissionsUtil.RC_REQUEST_STORAGE_PERMISSIONS, screenWidth);
        }
    }


    /**
     * Only affects progress dialogs shown after this call.
     */
    public void setProgressFullSeceen(boolean progressFullSeceen) {
        this.progressFullSeceen = progressFullSeceen;
    }

    /**
     * Skips the permission check, so it assumes the caller has already confirmed storage access.
     * If not, the write fails and the second toast string appears.
     */
    public void saveImageWithoutCheckPermission(Bitmap mBmp, int screenWidth, boolean recycle) {// 直接保存
        MySaveLocalHandler mHandler = new MySaveLocalHandler(Save2Local.this);// Handler创建
        // 保存到本地
        Runnable runnableSave = new RunnableSave(mBmp, mHandler, true, recycle);
        new Thread(runnableSave).start();
    }

    /**
     * Saves once per image URL and phone number. A repeat request opens a confirmation dialog
     * instead of saving right away. A null bitmap does nothing once permission is granted.
     */
    public void checkAndSaveImage(Bitmap mBmpSave, int screenWidth, boolean recycle,// 检查图片是否已存在
                                  String phoneNumber, String imgCode, int navigationBarH) {
        // 权限检查
        if (PermissionsUtil.ifStoragePermissionGranted(mActivity)) {
            if (mBmpSave != null) {
                String sinpleUrl = imgCode.replace("https://", "").replace("http://", "");
                boolean exists = checkImgExists(phoneNumber, sinpleUrl);
                // A true flag means an earlier call already started a save for this key; it does
                // not confirm that the file is still on disk.
                if (exists) {
                    // 提示同一个图片是否再保存一次
                    showImgExistDialog(mBmpSave, screenWidth, recycle, navigationBarH);
                } else {
                    MySaveLocalHandler mHandler = new MySaveLocalHandler(Save2Local.this);// Handler创建
                    // 保存到本地
                    Runnable runnableSave = new RunnableSave(mBmpSave, mHandler, true, recycle);
                    new Thread(runnableSave).start();
                    // The flag is written as soon as the thread starts, without waiting for the
                    // save result, so a failed save still counts as saved.
                    setImgExists(phoneNumber, sinpleUrl);
                }
            }
        } else {
            PermissionsUtil.requestStoragePermission(mActivity, PermissionsUtil.RC_REQUEST_STORAGE_PERMISSIONS, screenWidth);
        }
    }

    /**
     * Shows a bottom sheet holding a note and a "save again" button. Tapping the button dismisses
     * the sheet and starts a save that ignores the stored flag. Any exception while building the
     * dialog is swallowed, and no dialog appears.
     */
    private void showImgExistDialog(final Bitmap bmp, final int screenWidth, final boolean recycle, int navigationBarH) {
        try {
            View mView = LayoutInflater.from(mActivity).inflate(R.layout.dialog_show_options, null, true);
            // 底部
            mView.setBackgroundResource(R.drawable.dialog_bg12);
            // 14% of the width, used for the container's top and bottom margins. Example with
            // width 1080: (int)151.2 = 151 px.
            int containerMB = (int) (screenWidth * 0.14f);
            LinearLayout container = mView.findViewById(R.id.dialog_show_options_container);
            ViewGroup.MarginLayoutParams containerParams = (ViewGroup.MarginLayoutParams)
                    container.getLayoutParams();
            containerParams.setMargins(0, (int) (screenWidth * 0.14f), 0, containerMB);
            container.setLayoutParams(containerParams);
            // 对话框的内容 view
            final Dialog mDialog = new Dialog(mActivity, R.style.bottom_dialog);// 底部
            // The touch listener receives both the dialog and the width, so it works on this
            // dialog.
            MyVwTouchListener myVwTouchListener = new MyVwTouchListener(mDialog, screenWidth);
            mView.setClickable(true);
            mView.setOnTouchListener(myVwTouchListener);
            // 底部的内容
            float textSize;
            // MyApplication.appTxtSize picks the font scale: 1, 2 and 3 give 3.3%, 3.5% and 3.7%
            // of the width, and any other value gives 4%. Example: width 1080 at level 1 gives a
            // 35.64 px note.
            if (MyApplication.appTxtSize == 1) {
                textSize = screenWidth * 0.033f;
            } else if (MyApplication.appTxtSize == 2) {
                textSize = screenWidth * 0.035f;
            } else if (MyApplication.appTxtSize == 3) {
                textSize = screenWidth * 0.037f;
            } else {
                textSize = screenWidth * 0.040f;
            }
            int paddingTop = (int) (screenWidth * 0.05f);
            int paddingBottom = (int) (screenWidth * 0.06f);
            final TextView textView = new TextView(this.mActivity);
            textView.setTextColor(0xff777777);
            textView.setPadding(0, paddingTop, 0, paddingBottom);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            textView.setGravity(Gravity.CENTER);
            LinearLayout.LayoutParams params =
                    new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            textView.setLayoutParams(params);
            // Fixed note text. setTextSize above uses COMPLEX_UNIT_PX, so the size is in raw
            // pixels and ignores the system font scale.
            textView.setText("\u5df2\u4fdd\u5b58\u8fc7\u56fe\u7247\u5230\u7cfb\u7edf\u76f8\u518c");
            textView.setAlpha(0.8f);
            container.addView(textView);

            // 再次保存按钮
            if (MyApplication.appTxtSize == 1) {
                // The button uses the same appTxtSize levels but one step larger, so it stands out
                // from the note.
                textSize = screenWidth * 0.035f;
            } else if (MyApplication.appTxtSize == 2) {
                textSize = screenWidth * 0.037f;
            } else if (MyApplication.appTxtSize == 3) {
                textSize = screenWidth * 0.040f;
            } else {
                textSize = screenWidth * 0.045f;
            }
            paddingTop = (int) (screenWidth * 0.05f);
            paddingBottom = (int) (screenWidth * 0.05f);
            TextView textView1 = new TextView(this.mActivity);
            textView1.setTextColor(0xff111111);
            textView1.setPadding(0, paddingTop, 0, paddingBottom);
            textView1.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            textView1.setGravity(Gravity.CENTER);
            LinearLayout.LayoutParams params1 =
                    new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            textView1.setLayoutParams(params1);
            textView1.setText("\u518d\u6b21\u4fdd\u5b58");
            textView1.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            textView1.setAlpha(0.8f);
            // Keeps its own copies of the dialog, bitmap, width and recycle flag, because onClick
            // runs later, after showImgExistDialog has returned.
            class MyConfirmListener implements View.OnClickListener {
                Dialog mDialog;
                Bitmap bmp;
                int screenWidth;
                boolean recycle;

                MyConfirmListener(Dialog d, Bitmap bmp, int screenWidth, boolean recycle) {
                    mDialog = d;
                    this.bmp = bmp;
                    this.screenWidth = screenWidth;
                    this.recycle = recycle;
                }

                /**
                 * Clearing mDialog after dismiss makes a second onClick skip the dismiss, while it
                 * still starts another save.
                 */
                @Override
                public void onClick(View v) {
                    // 关闭底部对话框
                    if (mDialog != null) {
                        mDialog.dismiss();
                        mDialog = null;
                    }
                    // The handler is made when the click happens, on the UI thread, so progress
                    // and toast appear there. The per-URL flag is not touched, since it is already
                    // set.
                    MySaveLocalHandler mHandler = new MySaveLocalHandler(Save2Local.this);// Handler创建
                    // 保存到本地
                    Runnable runnableSave = new RunnableSave(this.bmp, mHandler, true, this.recycle);
                    new Thread(runnableSave).start();
                }
            }
            textView1.setOnClickListener(new MyConfirmListener(mDialog, bmp, screenWidth, recycle));
            container.addView(textView1);

            // 装填要显示的对话框的内容并显示
            mDialog.setContentView(mView);
            // Tapping outside or pressing back closes the sheet and does not save.
            mDialog.setCanceledOnTouchOutside(true);
            mDialog.setCancelable(true);
            mDialog.show();

            // 调整对话框的出现效果
            Window window = mDialog.getWindow();
            // Full screen width and bottom gravity turn the dialog into a bottom sheet; this runs
            // after show(), once the window is set up.
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = (int) (screenWidth * 1.0f);
            lp.gravity = Gravity.BOTTOM;
            window.setAttributes(lp);
            try {// 适配Android5.0以上设备的导航栏
                int sdk_int = Build.VERSION.SDK_INT;
                // On API 21 and up the window draws behind the system bars. The container then
                // needs extra bottom margin so its content does not sit under the navigation bar.
                if (sdk_int >= 21) {
                    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);// 允许我们的app界面占满整个屏幕
                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    int mVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
                    window.getDecorView().setSystemUiVisibility(mVisibility);// 允许界面占满状态栏的布局，状态栏使用浅色模式
                    window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                    window.setStatusBarColor(Color.TRANSPARENT);
                    // 把dialog的内容进行移动，离底部加一个导航栏的距离
                    containerMB += navigationBarH;
                    // Example: width 1080 and navigationBarH 126 give 151 + 126 = 277 px of bottom
                    // margin.
                    containerParams.bottomMargin = containerMB;
                    container.setLayoutParams(containerParams);
                }
            } catch (Exception ignored) {
            }
            // The enter and exit animation is set after the rest of the window setup.
            window.setWindowAnimations(R.style.dialogWindowAnim3);
        } catch (Exception e) {
        }
    }

    /**
     * Flags live in a preferences file named "SpSaveImg" plus phoneNumber, so each number keeps
     * its own set. A key that was never written reads as false.
     */
    private boolean checkImgExists(String phoneNumber, String imgCode) {
        SharedPreferences mySharedPreferences = this.mActivity.getSharedPreferences("SpSaveImg" + phoneNumber, Context.MODE_PRIVATE);
        return mySharedPreferences.getBoolean(imgCode, false);
    }

    /**
     * Writes to the same per-phoneNumber file that checkImgExists reads; any failure is silently
     * ignored.
     */
    private void setImgExists(String phoneNumber, String imgCode) {
        try {
            SharedPreferences mySharedPreferences = this.mActivity.getSharedPreferences("SpSaveImg" + phoneNumber, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = mySharedPreferences.edit();
            editor.putBoolean(imgCode, true);
            // commit() writes to disk synchronously on the calling thread, so the flag is stored
            // before this method returns.
            editor.commit();
        } catch (Exception ignored) {

        }
    }

    /**
     * Like saveMyImageWork, except it ignores a null bitmap and honours the recycle flag.
     */
    public void saveImage(Bitmap mBmp, int screenWidth, boolean recycle) {
        // 权限检查
        if (PermissionsUtil.ifStoragePermissionGranted(mActivity)) {
            // The null check comes after the permission check, so a missing permission is still
            // requested even when the bitmap is null.
            if (mBmp != null) {
                MySaveLocalHandler mHandler = new MySaveLocalHandler(Save2Local.this);// Handler创建
                // 保存到本地
                Runnable runnableSave = new RunnableSave(mBmp, mHandler, true, recycle);
                new Thread(runnableSave).start();
            }
        } else {
            PermissionsUtil.requestStoragePermission(mActivity, PermissionsUtil.RC_REQUEST_STORAGE_PERMISSIONS, screenWidth);
        }
    }

    /**
     * Like saveImage, but with no progress dialog shown. The worker still sends code 2, so the
     * close call and the result toast still run.
     */
    public void saveImageWithoutLoadingImg(Bitmap mBmp, int screenWidth, boolean recycle) {
        // 权限检查
        if (PermissionsUtil.ifStoragePermissionGranted(mActivity)) {
            MySaveLocalHandler mHandler = new MySaveLocalHandler(Save2Local.this);// Handler创建
            // 保存到本地
            Runnable runnableSave = new RunnableSave(mBmp, mHandler, false, recycle);
            new Thread(runnableSave).start();
        } else {
            PermissionsUtil.requestStoragePermission(mActivity, PermissionsUtil.RC_REQUEST_STORAGE_PERMISSIONS, screenWidth);
        }
    }

    /**
     * Checks storage permission, then saves through RunnableSave with progress shown. Without
     * permission it only requests it.
     */
    public void saveImage(Bitmap mBmp, int format, String strDir1, String strDir2, String strImageName, int screenWidth, boolean recycle) {
        // 权限检查
        if (PermissionsUtil.ifStoragePermissionGranted(mActivity)) {
            MySaveLocalHandler mHandler = new MySaveLocalHandler(Save2Local.this);// Handler创建
            // 保存到本地
            Runnable runnableSave = new RunnableSave(mBmp, mHandler, true, recycle);
            new Thread(runnableSave).start();
        } else {
            PermissionsUtil.requestStoragePermission(mActivity, PermissionsUtil.RC_REQUEST_STORAGE_PERMISSIONS, screenWidth);
        }
    }

    /**
     * Called on the worker thread. Returns whether compress reported success on the chosen path.
     */
    public boolean saveBmpInRunnable(Bitmap bitmap) {
        boolean isSuccess;
        // Android Q及以上通过MediaStore保存，以下直接写文件
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // From API 29 the image goes in through the MediaStore content resolver, which needs
            // no direct file path.
            isSuccess = saveBitmapToAlbumAfterQ(bitmap);
        } else {
            isSuccess = saveBitmapToAlbumBeforeQ(bitmap);
        }
        return isSuccess;
    }

    /**
     * Inserts a new image row under DCIM/memory, writes PNG data through the returned URI, then
     * sets IS_PENDING to 0 so the row can be seen.
     */
    public boolean saveBitmapToAlbumAfterQ(Bitmap bitmap) {
        ContentValues localContentValues = new ContentValues();
        // RELATIVE_PATH is a shared media column, so reaching it through the Video class still
        // gives the image row a DCIM/memory location.
        localContentValues.put(MediaStore.Video.Media.RELATIVE_PATH, Environment.DIRECTORY_DCIM + File.separator
                + "memory");

        // insert can return null; the open call below then throws, the exception is caught, and
        // the method returns false.
        Uri insertUri = mActivity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, localContentValues);
        OutputStream outputStream;
        boolean r;
        try {
            // PNG is lossless, so the quality value 100 has no effect on the output.
            outputStream = mActivity.getContentResolver().openOutputStream(insertUri, "rw");
            r = bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
            outputStream.close();
            localContentValues.clear();
            // Clearing first makes this update send only IS_PENDING and not resend the path.
            localContentValues.put(MediaStore.Video.Media.IS_PENDING, 0);
            mActivity.getContentResolver().update(insertUri, localContentValues, null, null);
        } catch (Exception e) {
            // Any failure in the open, write, close or update steps returns false, even when
            // compress had already returned true.
            r = false;
        }
        return r;
    }

    /**
     * AndroidQ以下使用，把bitmap保存到DCIM/memory
     * 最后要调用MediaScannerConnection.scanFile()告诉系统图片已经生成
     *
     * @param bitmap
     * @return 是否保存成功
     */
    public boolean saveBitmapToAlbumBeforeQ(Bitmap bitmap) {
        // Before API 29 the file goes straight into DCIM/memory, named with the current time in
        // milliseconds plus ".png", so two saves in the same millisecond would share a name.
        File destFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),
                "memory" + File.separator + System.currentTimeMillis() + ".png");

        boolean result = false;
        OutputStream os = null;
        try {
            // 如果文件不存在，创建父文件夹和文件
            if (!destFile.exists()) {
                // mkdirs creates every missing folder level; its result is not checked, so a
                // failure shows up as an IOException from createNewFile or the stream.
                File parentFile = destFile.getParentFile();
                parentFile.mkdirs();
                destFile.createNewFile();
            }
            os = new BufferedOutputStream(new FileOutputStream(destFile));
            // result stays false unless compress runs and reports success; only IOException is
            // caught here.
            result = bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (os != null) {
                    os.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // 保存图片后更新媒体库，否则系统相册不更新
        MediaScannerConnection.scanFile(mActivity, new String[]{destFile.getAbsolutePath()}, new String[]{"image/*"},
                new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String path, Uri uri) {

                    }
                });
        // The scan above is requested even after a failed write, and its completion callback does
        // nothing. The return value reflects only the compress result.
        return result;
    }

    /**
     * Runs on the handler's Looper thread. Code 1 shows progress, code 2 closes it and shows
     * msg.obj as a toast, and any other code is ignored.
     */
    private void handleMy(Message msg) {
        try {
            switch (msg.what) {
                // progressFullSeceen is read at this moment, not when the save started.
                case 1:
                    // 进度条的显示
                    mMyProgressDialog.showProgress(progressFullSeceen);
                    break;
                // The close respects the dialog's minimum display time, so a very fast save still
                // shows progress briefly.
                case 2:
                    // 进度条的关闭
                    mMyProgressDialog.closeProgressWithMinInterval();
                    // toast的显示
                    float textSize = screenRealWidth * 0.035f;
                    // The cast assumes code 2 always carries a String. Both runnables set it, and
                    // a ClassCastException would be caught below, with no toast shown.
                    String string1 = (String) msg.obj;
                    MyToastUtil.showToast(mActivity, string1, screenRealWidth, textSize);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
        }
    }
}
