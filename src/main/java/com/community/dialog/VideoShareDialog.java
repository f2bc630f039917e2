/*
 * Shows a bottom sheet with a single option that saves a video, identified by its server path,
 * into the device album. Tapping the option checks storage permission. It then starts a background
 * thread that either saves an already cached local copy or first downloads the video into the
 * app's external downloads folder. Worker threads report back only through MyHandler, which shows
 * or hides the progress dialog and shows toasts on the thread that built this object. showDialog
 * must run before any tap, because it stores the path that every later step reads from
 * videoNetPath.
 */
package com.community.dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.community.other.GetDataFromServer;
import com.community.other.HandleLocalBitmap;
import com.my.other.MyAppSecurityUtil;
import com.my.other.MyProgressDialog;
import com.my.other.MyToastUtil;
import com.my.other.PermissionsUtil;
import com.my.other.VideoUtil;
import com.melvitro.memory.CommunityActivity;
import com.melvitro.memory.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

public class VideoShareDialog {
    /**
     * Source of the screen metrics copied in the constructor, and the context for inflation,
     * permissions, storage and toasts.
     */
    private CommunityActivity mActivity;
    private int screenWidth;

    private int titleMarginTop;
    private int titleH;
    private int navigationBarH;

    /**
     * Shown and closed only from handleMy, so the worker threads never touch it directly.
     */
    private MyProgressDialog mMyProgressDialog;

    /**
     * Message codes handled by handleMy; they only need to be distinct within this handler.
     */
    private final int MSG_TOAST = 3;
    private final int MSG_SHOW_PROGRESS = 1;
    private final int MSG_HIDE_PROGRESS = 2;
    private MyHandler myHandler;

    private String myPhone;
    /**
     * Server-relative video path set by showDialog; the worker threads read it, and its MD5 names
     * the local file.
     */
    private String videoNetPath = "";

    /**
     * Copies the layout metrics from the activity once, so later changes on the activity are not
     * seen by this object.
     */
    public VideoShareDialog(CommunityActivity activity) {
        mActivity = activity;

        screenWidth = mActivity.screenWidth;
        titleMarginTop = mActivity.titleMarginTop;
        titleH = mActivity.titleH;
        navigationBarH = mActivity.navigationBarH;
        myPhone = mActivity.mUserPhone;

        mMyProgressDialog = new MyProgressDialog(mActivity, screenWidth);

        // The no-argument Handler binds to the Looper of the constructing thread, so messages sent
        // from the download threads are handled there.
        myHandler = new MyHandler(this);
    }

    /**
     * Static nested class that holds this object only weakly, so queued messages do not keep it
     * reachable; messages that arrive after it is collected are dropped.
     */
    private static class MyHandler extends Handler {
        private WeakReference<VideoShareDialog> reference;

        MyHandler(VideoShareDialog chatActivity) {
            this.reference = new WeakReference<>(chatActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            VideoShareDialog videoShareDialog = reference.get();
            if (null != videoShareDialog) {
                videoShareDialog.handleMy(msg);
            }
        }
    }

    /**
     * Runs on the handler's thread; exceptions from the progress dialog or toast are swallowed, so
     * a late message cannot crash the app.
     */
    private void handleMy(Message msg) {
        try {
            switch (msg.what) {
                case MSG_SHOW_PROGRESS:
                    mMyProgressDialog.showProgress(15000);
                    break;
                case MSG_HIDE_PROGRESS:
                    mMyProgressDialog.closeProgressWithMinInterval();
                    break;
                case MSG_TOAST:
                    // msg.obj carries the toast text chosen by the worker thread.
                    MyToastUtil.showToast(mActivity, String.valueOf(msg.obj), screenWidth);
                    break;
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Builds a new dialog on each call from a layout plus one text row created in code and sized
     * from screenWidth; any exception stops the build silently.
     */
    public void showDialog(String videoPath) {
        try {
            videoNetPath = videoPath;

            View mView = LayoutInflater.from(mActivity).inflate(R.layout.dialog_show_options, null, true);

            // With screenWidth 1080 the container gets a 108px top margin and a 129px bottom
            // margin (0.12f times 1080 is 129.6, truncated).
            int containerMarginTop = (int) (0.1f * screenWidth);
            int containerMarginBottom = (int) (0.12f * screenWidth);
            LinearLayout mLayout = (LinearLayout) mView.findViewById(R.id.dialog_show_options_container);
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) mLayout.getLayoutParams();
            layoutParams.setMargins(0, containerMarginTop, 0, containerMarginBottom);
            mLayout.setLayoutParams(layoutParams);

            // Pixel size, for example 32.4px at width 1080; COMPLEX_UNIT_PX makes it follow the
            // screen width, not the system font scale.
            float txt0TxtSize = 0.03f * screenWidth;

            final int w = LinearLayout.LayoutParams.MATCH_PARENT;
            final int h = LinearLayout.LayoutParams.WRAP_CONTENT;
            // Created before the text row so that the click listener can hold it and dismiss it.
            final Dialog mDialog = new Dialog(mActivity, R.style.bottom_dialog);

            int txt0Padding = (int) (0.05f * screenWidth);
            TextView txt0 = new TextView(mActivity);
            txt0.setTextColor(0xff333333);
            txt0.setPadding(0, txt0Padding, 0, txt0Padding);
            txt0.setTextSize(TypedValue.COMPLEX_UNIT_PX, txt0TxtSize);
            txt0.setGravity(Gravity.CENTER);
            LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(w, h);
            txt0.setLayoutParams(lp1);
            txt0.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            txt0.setAlpha(0.80f);
            txt0.setText("下载到本地");
            txt0.setOnClickListener(new DownloadListener(mDialog));
            mLayout.addView(txt0);

            mDialog.setContentView(mView);
            mDialog.setCanceledOnTouchOutside(true);
            mDialog.setCancelable(true);
            mDialog.show();

            final Window window = mDialog.getWindow();
            final WindowManager.LayoutParams lp = window.getAttributes();
            // Full screen width and pinned to the bottom edge, which gives the sheet its look.
            lp.width = (int) (1.0f * screenWidth);
            lp.gravity = Gravity.BOTTOM;
            window.setAttributes(lp);

            // On API 21 and later the window draws behind transparent system bars, so the bottom
            // margin grows by navigationBarH to keep the row above the navigation bar; if this
            // fails, the earlier margins stay.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                try {
                    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                    window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                    window.setStatusBarColor(Color.TRANSPARENT);
                    layoutParams.setMargins(0, containerMarginTop, 0, containerMarginBottom + navigationBarH);
                    mLayout.setLayoutParams(layoutParams);
                } catch (Exception ignored) {
                }
            }

            window.setWindowAnimations(R.style.dialogWindowAnim3);
        } catch (Exception ignored) {
        }
    }

    /**
     * Without storage permission the dialog stays open and a permission request starts, so another
     * tap is needed once access is granted.
     */
    private class DownloadListener implements View.OnClickListener {
        Dialog mDialog;

        DownloadListener(Dialog dialog) {
            mDialog = dialog;
        }

        @Override
        public void onClick(View v) {
            try {
                if (!PermissionsUtil.ifStoragePermissionGranted(mActivity)) {
                    PermissionsUtil.requestStoragePermission(mActivity, PermissionsUtil.RC_REQUEST_STORAGE_PERMISSIONS, screenWidth);
                } else {
                    // Dismissed before the work starts, so the option cannot be tapped again while
                    // the thread runs.
                    mDialog.dismiss();
                    mDialog = null;
                    //如果本地已缓存该视频则不再下载
                    if (HandleLocalBitmap.localChatVideoExists(mActivity, videoNetPath)) {
                        // Both branches run the save off the calling thread; results come back
                        // only as handler messages.
                        Thread thread = new Thread(new UsrDownloadLocalRunnable(VideoShareDialog.this));
                        thread.start();
                    } else { //如果无本地视频则从网上下载
                        Thread thread = new Thread(new DownloadFromNetRunnable(VideoShareDialog.this));
                        thread.start();
                    }
                }
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Worker that calls runLocalDownload and holds this object only weakly.
     */
    private class UsrDownloadLocalRunnable implements Runnable { //保存本地缓存好的视频
        private WeakReference<VideoShareDialog> reference;

        UsrDownloadLocalRunnable(VideoShareDialog videoShareDialog) {
            this.reference = new WeakReference<>(videoShareDialog);
        }

        @Override
        public void run() {
            reference.get().runLocalDownload();
        }
    }
    /**
     * Resolves the cached file from videoNetPath, passes it to the album saver for the running OS
     * level, and posts a success or failure toast; this path shows no progress dialog.
     */
    private void runLocalDownload() { //将本地缓存的视频保存到相册
        try {
            String path = getLocalPath(videoNetPath);
            boolean isSave;
            // Android 10 (API 29) and later use saveVideoAfterQ, older versions the other saver;
            // each returns whether saving worked.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) { //安卓10及以上
                isSave = VideoUtil.saveVideoAfterQ(mActivity, path);
            } else {
                isSave = VideoUtil.saveVideoToAlbumBeforeQ(mActivity, path); //保存在本地相册中
            }
            // Posted through the handler because this method runs on a worker thread.
            Message msg = new Message();
            msg.what = MSG_TOAST;
            if (isSave) {
                msg.obj = "保存成功";
            } else {
                msg.obj = "保存失败";
            }
            myHandler.sendMessage(msg);
        } catch (Exception ignored) {
        }
    }

    /**
     * Worker that calls downloadNetVideo and holds this object only weakly.
     */
    private class DownloadFromNetRunnable implements Runnable {
        private WeakReference<VideoShareDialog> reference;

        DownloadFromNetRunnable(VideoShareDialog videoShareDialog) {
            this.reference = new WeakReference<>(videoShareDialog);
        }

        @Override
        public void run() {
            reference.get().downloadNetVideo();
        }
    }

    /**
     * Streams the video into a .tmp file, renames it to the final name, then saves that file to
     * the album, with show and hide progress messages around the whole run.
     */
    private void downloadNetVideo() { //从网络下载(下载到缓存文件夹后再复制到本地)
        File tempFile = null;
        File finalFile = null;
        String lastFileName = "";
        HttpURLConnection con = null;
        InputStream is = null;
        try {
            myHandler.sendEmptyMessage(MSG_SHOW_PROGRESS);
            // 利用HttpURLConnection对象,从网络中获取视频文件
            URL url = new URL(GetDataFromServer.toServerUrl(videoNetPath));
            con = (HttpURLConnection) url.openConnection();
            // Only the connect timeout is set; reads have no timeout here.
            con.setConnectTimeout(5 * 1000);
            is = con.getInputStream();

            // A dot, the MD5 of videoNetPath, then .mp4: the same form getLocalPath builds, so the
            // finished download sits where getLocalPath points for the same path.
            lastFileName = "." + MyAppSecurityUtil.getStringMD5(videoNetPath) + ".mp4";
            // Writing goes to a .tmp name first, so a file still being written does not carry the
            // final name.
            String lastTempFileName = lastFileName + ".tmp";
            // - 将文件下载到缓存目录
            tempFile = new File(mActivity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) , "/" + lastTempFileName);
            finalFile = new File(mActivity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "/" + lastFileName);
            FileOutputStream fos = new FileOutputStream(tempFile);
            BufferedInputStream bis = new BufferedInputStream(is);

            // Copies in 1024-byte chunks until read returns -1 at the end of the stream.
            byte[] buffer = new byte[1024];
            int len;
            try {
                while ((len = bis.read(buffer)) != -1) {
                    fos.write(buffer, 0, len);
                }
            } finally {
                if (fos != null) {
                    fos.close();
                }
                if (bis != null) {
                    bis.close();
                }
                if (is != null) {
                    is.close();
                }
            }
        } catch (Exception e) {
            // On failure the partial temp file and any final file of the same name are deleted;
            // the null check covers failures before the File objects were made.
            if (tempFile != null && finalFile != null) {
                try {
                    tempFile.delete(); //删除这个临时文件
                    finalFile.delete(); //删除目标文件
                } catch (Exception ignored) {
                }
            }
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (Exception ignored) {
                }
            }
            if (con != null) {
                con.disconnect();
            }
            // Runs after success and after failure alike; after a failure the temp file was
            // deleted, so renameTo has nothing to move and returns false.
            if (tempFile != null && finalFile != null) {
                tempFile.renameTo(finalFile); //给失败或者成功的文件改名
            }
            try {
                // Rebuilt from lastFileName; if the failure came before the name was set,
                // lastFileName is still empty and this path ends at the downloads folder itself.
                String lastFilePath = mActivity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/" + lastFileName;
                boolean isSave;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) { //安卓10及以上
                    isSave = VideoUtil.saveVideoAfterQ(mActivity, lastFilePath);
                } else {
                    isSave = VideoUtil.saveVideoToAlbumBeforeQ(mActivity, lastFilePath); //保存在本地相册中
                }

                Message msg = new Message();
                msg.what = MSG_TOAST;
                if (isSave) {
                    msg.obj = "保存成功";
                } else {
                    msg.obj = "保存失败";
                }
                myHandler.sendMessage(msg);
            } catch (Exception ignored) {
            }
        }
        // Closes the progress shown at the start; it is reached after success and after a caught
        // failure.
        myHandler.sendEmptyMessage(MSG_HIDE_PROGRESS);
    }

    /**
     * 得到视频的本地存储路径, 这里使用唯一不变的字符串MD5加密后得到路径名
     */
    private String getLocalPath(String httpUrl) {
        // Same dot-prefixed MD5 name that downloadNetVideo writes, so one video path always maps
        // to one file.
        String encodedImageName = "." + MyAppSecurityUtil.getStringMD5(httpUrl) + ".mp4";
        return mActivity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/" + encodedImageName;
    }
}
