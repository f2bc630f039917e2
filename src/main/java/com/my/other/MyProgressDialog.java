/*
 * Shows a full-window, non-cancelable loading dialog with a spinning image sized from the screen
 * width. It closes the dialog at once, after at least 350 ms of visibility, or automatically after
 * a maximum the caller gives. showProgress records the start time that
 * closeProgressWithMinInterval measures against. Both delayed paths run MyCloseProgressTask on a
 * java.util.Timer thread, which calls the synchronized closeProgressImmediately. Failures are
 * swallowed rather than reported.
 */
package com.my.other;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.melvitro.memory.R;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

public class MyProgressDialog {

    //显示progressbar
    private Dialog mProgress = null;
    private Activity mContext;
    /**
     * Set only by showProgress, so before the first show setImgSrc and setImgPadding do nothing.
     * Each show inflates a new view, so image settings must be applied after showing.
     */
    private ImageView mImgVw;
    private int screenWidth;
    private Animation mAnimRotate;
    public static final int SHOW_PROGRESS = 1;
    public static final int SHOW_TOAST = 2;
    public static final int SHOW_SOFT_INPUT = 3;
    public static final int HIDE_PROGRESS = 0;

    public MyProgressDialog(Activity c, int screenW) {
        mContext = c;
        screenWidth = screenW;
    }

    /**
     * closeTimer1 delays the minimum-time close and closeTimer2 the maximum-time close. Any close
     * cancels both, so a pending timer cannot later dismiss a newer dialog.
     */
    private Timer closeTimer1;
    private Timer closeTimer2;

    private long startTs;
    private long endTs;
    private final int minInterval = 350;

    public void setImgSrc(int res) {
        try {
            mImgVw.setImageResource(res);
        } catch (Exception e) {
        }
    }

    public void setImgPadding(int p) {
        try {
            mImgVw.setPadding(p, p, p, p);
        } catch (Exception e) {
        }
    }

    public void showProgress() {
        showProgress(false);
    }

    @TargetApi(Build.VERSION_CODES.M)
    public void showProgress(boolean fullscreen) {
        try {
            View mView = LayoutInflater.from(mContext).inflate(R.layout.dialog_loading, null, true);
            // The image is 10% of the screen width, for example 108 px on a 1080 px screen.
            int mImgVwL = (int) (screenWidth * 0.1f);
            int imgPadding = (int) (screenWidth * 0.035f);

            mImgVw = mView.findViewById(R.id.dialog_loading_imgvw);
            ViewGroup.MarginLayoutParams mImgVwParams = (ViewGroup.MarginLayoutParams) mImgVw.getLayoutParams();
            mImgVwParams.width = mImgVwL;
            mImgVwParams.height = mImgVwL;
            mImgVw.setLayoutParams(mImgVwParams);

            mAnimRotate = AnimationUtils.loadAnimation(mContext, R.anim.rotate);
            LinearInterpolator lin = new LinearInterpolator();
            mAnimRotate.setInterpolator(lin);
            mImgVw.setAnimation(mAnimRotate);

            // Dismiss the dialog from an earlier show so repeated calls don't stack windows; the
            // reference is replaced next.
            if (mProgress != null && mProgress.isShowing()) {
                mProgress.dismiss();
            }
            mProgress = new Dialog(mContext, R.style.window_dialog);
            mProgress.setContentView(mView);
            // Neither an outside touch nor the back key closes it, so only the close methods end
            // it.
            mProgress.setCanceledOnTouchOutside(false);
            mProgress.setCancelable(false);//返回键
            mProgress.show();
            Window window = mProgress.getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
            int dialogWidth = (int) (screenWidth * 0.19f);
            // The window fills the screen, so the loading view covers the whole activity and takes
            // its touches.
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
            window.setAttributes(lp);
            window.setWindowAnimations(R.style.dialogWindowAnim18);
            // 设置状态栏透明
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                // Lays the content out behind the status bar and makes that bar transparent.
                // Clearing the light-status-bar flag then draws the bar's icons light over the
                // dialog.
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                if (fullscreen) window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                window.setStatusBarColor(Color.TRANSPARENT);
                int flag = window.getDecorView().getSystemUiVisibility();
                flag = flag & (~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                window.getDecorView().setSystemUiVisibility(flag);
            }
            // Recorded only after a successful show; if showing throws, the previous start time
            // stays.
            startTs = System.currentTimeMillis();
        } catch (Exception e) {
        }
    }

    /**
     * Shows the dialog, then schedules an automatic close after maxInterval ms unless another
     * close comes first.
     */
    public void showProgress(int maxInterval) {
        try {
            showProgress();
            closeTimer2 = new Timer();
            closeTimer2.schedule(new MyCloseProgressTask(this), maxInterval);
        } catch (Exception e) {
        }
    }

    public void showProgress(int maxInterval, boolean fullScreen) {
        try {
            showProgress(fullScreen);
            closeTimer2 = new Timer();
            closeTimer2.schedule(new MyCloseProgressTask(this), maxInterval);
        } catch (Exception e) {
        }
    }

    public boolean isShowing() {
        boolean isShowing = false;
        try {
            if (mProgress != null) {
                isShowing = mProgress.isShowing();
            }
        } catch (Exception e) {
        }
        return isShowing;
    }

    public void closeProgressWithMinInterval() {
        try {
            endTs = System.currentTimeMillis();
            long interval = endTs - startTs;
            // Example: shown at t=1000 and asked to close at t=1200, the interval is 200 < 350, so
            // a timer closes it 150 ms later; at t=1400 it would close at once.
            if (interval < minInterval) {
                closeTimer1 = new Timer();
                closeTimer1.schedule(new MyCloseProgressTask(this), 350 - interval);
            } else {
                closeProgressImmediately();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Synchronized because timer threads and the caller can both reach it. It cancels the
     * animation, dismisses the dialog, then cancels both timers. A second call finds nulls and
     * does nothing.
     */
    private synchronized void closeProgressImmediately() {
        try {
            if (mAnimRotate != null) {
                mAnimRotate.cancel();
            }
            if (mProgress != null) {
                mProgress.dismiss();
                mProgress = null;
            }
            if (closeTimer1 != null) {
                closeTimer1.cancel();
                closeTimer1 = null;
            }
            if (closeTimer2 != null) {
                closeTimer2.cancel();
                closeTimer2 = null;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Static and holding a weak reference, so a pending timer does not keep the helper or its
     * Activity reachable; if that was collected, the task does nothing.
     */
    private static class MyCloseProgressTask extends TimerTask {
        private WeakReference<MyProgressDialog> reference;

        MyCloseProgressTask(MyProgressDialog d) {
            reference = new WeakReference<>(d);
        }

        @Override
        public void run() {
            MyProgressDialog d = reference.get();
            if (d != null) {
                d.closeProgressImmediately();
            }
        }
    }
}
