/*
 * Reads screen metrics and the user phone from the activity and fixes the camera size at
 * 1080x1440. It then derives a container top margin and two text sizes from the screen width and
 * the app text-size level. Messages posted to the inner handler reach handleMy, which shows
 * msg.obj as a toast for MSG_TOAST and ignores any other code. The handler is created in the
 * constructor, so it binds to the Looper of the constructing thread, and the constructor must run
 * on a thread that has one.
 */
package com.gallabex.camera;

import android.os.Handler;
import android.os.Message;

import com.my.other.MyProgressDialog;
import com.my.other.MyToastUtil;
import com.melvitro.memory.CommunityActivity;
import com.melvitro.memory.MyApplication;

import java.lang.ref.WeakReference;

public class MyChatCameraDialog {
    private CommunityActivity mActivity;
    private int screenWidth, screenHeight, titleMarginTop, navigationBarH;
    private MyProgressDialog mMyProgressDialog;
    private String myPhone;
    private int containerMT;
    private float optionTxtSize, titleTxtSize;
    private int cameraW = 0, cameraH = 0;
    private MyHandler myHandler = null;
    private final int MSG_TOAST = 1;

    public MyChatCameraDialog(CommunityActivity activity) {
        mActivity = activity;
        screenWidth = mActivity.screenWidth;
        screenHeight = mActivity.screenHeight;
        titleMarginTop = mActivity.titleMarginTop;
        navigationBarH = mActivity.navigationBarH;
        myPhone = mActivity.mUserPhone;
        cameraW = 1080;
        cameraH = 1440;
        mMyProgressDialog = new MyProgressDialog(mActivity, screenWidth);
        myHandler = new MyHandler(this);
        // Sits a fixed fraction of the screen width below the title margin; for example, a 1080 px
        // width adds 167 px (1080 * 0.155 = 167.4, truncated).
        containerMT = titleMarginTop + (int) ((float) screenWidth * 0.155f);
        // Levels 1, 2 and 3 give 3.3%, 3.5% and 3.7% of the width, and any other level gives 4%;
        // at 1080 px and level 2 that is 37.8.
        optionTxtSize = MyApplication.appTxtSize == 1 ? (float) screenWidth * 0.033f : (MyApplication.appTxtSize == 2 ? (float) screenWidth * 0.035f : (MyApplication.appTxtSize == 3 ? (float) screenWidth * 0.037f : (float) screenWidth * 0.04f));
        // Title text uses 3.3%, 3.6%, 4% or 4.2% of the width by the same levels; at 1080 px and
        // level 3 that is 43.2.
        titleTxtSize = MyApplication.appTxtSize == 1 ? (float) screenWidth * 0.033f : (MyApplication.appTxtSize == 2 ? (float) screenWidth * 0.036f : (MyApplication.appTxtSize == 3 ? (float) screenWidth * 0.04f : (float) screenWidth * 0.042f));
    }

    /**
     * Holds the dialog only weakly, so a queued message does not keep it reachable; once the
     * dialog is collected, messages are dropped.
     */
    private static class MyHandler extends Handler {
        private WeakReference<MyChatCameraDialog> reference;

        MyHandler(MyChatCameraDialog myContext) {
            reference = new WeakReference<>(myContext);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                MyChatCameraDialog myContext = reference.get();
                if (myContext != null) {
                    myContext.handleMy(msg);
                }
            } catch (Exception ignored) {}
        }
    }

    private void handleMy(Message msg) {
        try {
            switch (msg.what) {
                case MSG_TOAST:
                    // String.valueOf turns a null obj into the text "null" rather than throwing.
                    MyToastUtil.showToast(mActivity, String.valueOf(msg.obj), screenWidth);
                    break;
            }
        } catch (Exception ignored) {}
    }
}
