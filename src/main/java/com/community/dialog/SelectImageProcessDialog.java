/*
 * Builds and shows a bottom-anchored picker dialog of six icon-and-label entries, every size
 * derived from the activity's screen width, then routes taps to other dialogs or to activity
 * screens. The static MyApplication.isShowingDialog flag is set while the dialog opens; taps are
 * ignored until it reads false again, and a second open is refused while it is true. Most entries
 * first pass network, teenager-mode or permission checks. MyHandler, created at the end of
 * showing, carries toast and verification results from ifVerify back to hanleMy, so ifVerify
 * relies on the dialog having been shown first.
 */
package com.community.dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.community.appointment.StudyDialog;
import com.community.other.GetDataFromServer;
import com.community.other.TeenagerUtil;
import com.gallabex.camera.MyChatTakeVideoCameraDialog;
import com.my.other.MyAppSecurityUtil;
import com.my.other.MyNetWorkUtil;
import com.my.other.MyToastUtil;
import com.my.other.MyVwTouchListener;
import com.my.other.PermissionsUtil;
import com.my.other.VibratorUtil;
import com.melvitro.memory.CommunityActivity;
import com.melvitro.memory.MyApplication;
import com.melvitro.memory.R;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class SelectImageProcessDialog {
    /**
     * The owning activity supplies screen metrics and user identity at construction and is the
     * target of every navigation call.
     */
    private CommunityActivity mActivity;
    /**
     * Copied once at construction, so later changes on the activity are not seen; every pixel size
     * below is a fraction of it.
     */
    private int screenWidth;
    /**
     * Plain phone, used for the teenager checks and as input to the security key.
     */
    private String myPhone;
    /**
     * Used as-is in the verification URL query string.
     */
    private String encodedPhone;
    private int navigationBarH;
    /**
     * Assigned only in showSelectProcessDialog, so it is null until the dialog has been shown
     * once.
     */
    private MyHandler myHandler;
    /**
     * Values placed in Message.what and dispatched in hanleMy.
     */
    private final int MSG_TOAST = 1;
    private final int MSG_GET_IF_VERIFY = 2;

    public SelectImageProcessDialog(CommunityActivity activity) {
        this.mActivity = activity;
        this.screenWidth = mActivity.screenWidth;
        this.myPhone = mActivity.mUserPhone;
        this.encodedPhone = mActivity.encodedPhone;
        this.navigationBarH=activity.navigationBarH;
    }

    /**
     * Shows nothing if another dialog already holds the global flag. The flag is set before any
     * view work, which blocks a second opening from a rapid double tap.
     */
    private void showSelectProcessDialog(boolean ifContainAppoint) {
        if (MyApplication.isShowingDialog == false) {
            MyApplication.isShowingDialog = true;

            mActivity.setNavigationBarColor(Color.parseColor("#f5f5f5"));
            //底部起源的dialog
            final Dialog mDialog = new Dialog(mActivity, R.style.bottom_dialog);
            // Both listeners share the one Dialog instance, so whichever closes it acts on the
            // same window.
            MyOnClickListener myOnClickListener=new MyOnClickListener(mDialog);
            MyVwTouchListener myVwTouchListener=new MyVwTouchListener(mDialog,screenWidth);

            // Text size in raw pixels chosen by the app text-size setting; with screenWidth 1080,
            // settings 1, 2 and 3 give 33.48, 35.64 and 38.88, and any other value 39.96.
            float txtSize;
            if (MyApplication.appTxtSize == 1) {
                txtSize = screenWidth * 0.031f;
            } else if (MyApplication.appTxtSize == 2) {
                txtSize = screenWidth * 0.033f;
            } else if (MyApplication.appTxtSize == 3) {
                txtSize = screenWidth * 0.036f;
            } else {
                //largest
                txtSize = screenWidth * 0.037f;
            }

            // With screenWidth 1080: imgBigL 135, imgL 129 (truncated from 129.6), so imgMT is 6
            // and each icon sits 6 px lower than a 135 px icon box would; imgP is 21.
            int imgBigL = (int) (screenWidth * 0.125f);
            int imgL = (int) (screenWidth * 0.12f);
            int imgMT = imgBigL - imgL;
            int imgMB = 9;
            int imgP = (int) (screenWidth * 0.02f);

            // With a null root the inflater returns the layout's own root view and attachToRoot
            // has no effect.
            View mView = LayoutInflater.from(mActivity).inflate(R.layout.dialog_select_img_process, null, true);

            LinearLayout topLyt = (LinearLayout) mView.findViewById(R.id.dialog_select_img_process_top_lyt);
            topLyt.setClickable(true);
            // The touch listener is placed on the containers as well as on each entry, so it sees
            // touches that fall between entries.
            topLyt.setOnTouchListener(myVwTouchListener);
            mView.setClickable(true);
            mView.setOnTouchListener(myVwTouchListener);

            int allLytMT = (int) (screenWidth * 0.15f);
            int allLytMB = (int) (screenWidth * 0.2f);
            // This cast requires the parent layout to give topLyt margin-capable layout params.
            ViewGroup.MarginLayoutParams topLytParams = (ViewGroup.MarginLayoutParams) topLyt.getLayoutParams();
            // With screenWidth 1080 this gives a 162 px top margin and a 70 px bottom margin;
            // lytMW, also 70, is the side margin of every entry.
            topLytParams.setMargins(0, allLytMT, 0, (int) (screenWidth * 0.065f));
            topLyt.setLayoutParams(topLytParams);
            int lytMW = (int) (screenWidth * 0.065f);

            LinearLayout lyt2 = topLyt.findViewById(R.id.dialog_select_img_process_lyt2);
            ImageButton imgbtn2 = (ImageButton) lyt2.findViewById(R.id.dialog_select_img_process_imgbtn2);
            TextView txtvw2 = (TextView) lyt2.findViewById(R.id.dialog_select_img_process_txt2);
            // When false, lyt2's visibility and sizing are left as the layout file defines them,
            // though its listeners are still attached further down.
            if (ifContainAppoint == true) {
                int i = (int) (screenWidth * 0.065f);
                lyt2.setVisibility(View.VISIBLE);
                ViewGroup.MarginLayoutParams lyt2Params = (ViewGroup.MarginLayoutParams) lyt2.getLayoutParams();
                lyt2Params.setMargins(lytMW, 0, lytMW, 0);
                lyt2.setLayoutParams(lyt2Params);

                int i1 = (int) (screenWidth * 0.038f);

                ViewGroup.MarginLayoutParams imgbtn2Params = (ViewGroup.MarginLayoutParams) imgbtn2.getLayoutParams();
                imgbtn2Params.width = imgL;
                imgbtn2Params.height = imgL;
                imgbtn2Params.setMargins(0, imgMT, 0, imgMB);
                imgbtn2.setLayoutParams(imgbtn2Params);
                imgbtn2.setPadding(imgP, imgP, imgP, imgP);
                imgbtn2.setAlpha(0.8f);

                txtvw2.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize);
            }

            LinearLayout lyt3 = topLyt.findViewById(R.id.dialog_select_img_process_lyt3);
            ViewGroup.MarginLayoutParams lyt3Params = (ViewGroup.MarginLayoutParams) lyt3.getLayoutParams();
            lyt3Params.setMargins(lytMW, 0, lytMW, 0);
            lyt3.setLayoutParams(lyt3Params);

            ImageButton imgbtn3 = (ImageButton) lyt3.findViewById(R.id.dialog_select_img_process_imgbtn3);
            ViewGroup.MarginLayoutParams imgbtn3Params = (ViewGroup.MarginLayoutParams) imgbtn3.getLayoutParams();
            imgbtn3Params.width = imgL;
            imgbtn3Params.height = imgL;
            imgbtn3Params.setMargins(0, imgMT, 0, imgMB);
            imgbtn3.setLayoutParams(imgbtn3Params);
            imgbtn3.setPadding(imgP, imgP, imgP, imgP);
            imgbtn3.setAlpha(0.8f);

            TextView txtvw3 = (TextView) lyt3.findViewById(R.id.dialog_select_img_process_txt3);
            txtvw3.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize);

            LinearLayout lyt4 = topLyt.findViewById(R.id.dialog_select_img_process_lyt4);
            ViewGroup.MarginLayoutParams lyt4Params = (ViewGroup.MarginLayoutParams) lyt4.getLayoutParams();
            lyt4Params.setMargins(lytMW, 0, lytMW, 0);
            lyt4.setLayoutParams(lyt4Params);

            ImageButton imgbtn4 = (ImageButton) lyt4.findViewById(R.id.dialog_select_img_process_imgbtn4);
            ViewGroup.MarginLayoutParams imgbtn4Params = (ViewGroup.MarginLayoutParams) imgbtn4.getLayoutParams();
            imgbtn4Params.width = imgL;
            imgbtn4Params.height = imgL;
            imgbtn4Params.setMargins(0, imgMT, 0, imgMB);
            imgbtn4.setLayoutParams(imgbtn4Params);
            imgbtn4.setPadding(imgP, imgP, imgP, imgP);
            imgbtn4.setAlpha(0.8f);

            TextView txtvw4 = (TextView) lyt4.findViewById(R.id.dialog_select_img_process_txt4);
            txtvw4.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize);


            // Bottom row of three entries; its bottom margin (216 px at width 1080) is raised
            // again below on newer systems.
            LinearLayout secondLyt = mView.findViewById(R.id.dialog_select_img_process_second_lyt);
            ViewGroup.MarginLayoutParams secondLytParams = (ViewGroup.MarginLayoutParams) secondLyt.getLayoutParams();
            secondLytParams.setMargins(0, 0, 0, allLytMB);
            secondLyt.setLayoutParams(secondLytParams);

            LinearLayout lyt = secondLyt.findViewById(R.id.dialog_select_img_process_lyt1);
            ViewGroup.MarginLayoutParams lytParams = (ViewGroup.MarginLayoutParams) lyt.getLayoutParams();
            lytParams.setMargins(lytMW, 0, lytMW, 0);
            lyt.setLayoutParams(lytParams);

            ImageButton imgbtn = (ImageButton) lyt.findViewById(R.id.dialog_select_img_process_imgbtn1);
            ViewGroup.MarginLayoutParams imgbtnParams = (ViewGroup.MarginLayoutParams) imgbtn.getLayoutParams();
            imgbtnParams.width = imgL;
            imgbtnParams.height = imgL;
            imgbtnParams.setMargins(0, imgMT, 0, imgMB);
            imgbtn.setLayoutParams(imgbtnParams);
            imgbtn.setPadding(imgP, imgP, imgP, imgP);
            imgbtn.setAlpha(0.8f);

            TextView txtvw = (TextView) lyt.findViewById(R.id.dialog_select_img_process_txt1);
            txtvw.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize);

            // Click and touch listeners go on both icon and label, so a tap on either reaches the
            // same case in onClick.
            imgbtn.setOnClickListener(myOnClickListener);
            txtvw.setOnClickListener(myOnClickListener);
            imgbtn.setOnTouchListener(myVwTouchListener);
            txtvw.setOnTouchListener(myVwTouchListener);

            LinearLayout lyt1 = secondLyt.findViewById(R.id.dialog_select_img_process_lyt5);
            ViewGroup.MarginLayoutParams lytParams1 = (ViewGroup.MarginLayoutParams) lyt1.getLayoutParams();
            lytParams1.setMargins(lytMW, 0, lytMW, 0);
            lyt1.setLayoutParams(lytParams1);

            ImageButton imgbtn1 = (ImageButton) lyt1.findViewById(R.id.dialog_select_img_process_imgbtn5);
            ViewGroup.MarginLayoutParams imgbtnParams1 = (ViewGroup.MarginLayoutParams) imgbtn1.getLayoutParams();
            imgbtnParams1.width = imgL;
            imgbtnParams1.height = imgL;
            imgbtnParams1.setMargins(0, imgMT, 0, imgMB);
            imgbtn1.setLayoutParams(imgbtnParams1);
            imgbtn1.setPadding(imgP, imgP, imgP, imgP);
            imgbtn1.setAlpha(0.8f);

            TextView txtvw1 = (TextView) lyt1.findViewById(R.id.dialog_select_img_process_txt5);
            txtvw1.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize);

            imgbtn1.setOnClickListener(myOnClickListener);
            txtvw1.setOnClickListener(myOnClickListener);
            imgbtn1.setOnTouchListener(myVwTouchListener);
            txtvw1.setOnTouchListener(myVwTouchListener);

            LinearLayout lyt5 = secondLyt.findViewById(R.id.dialog_select_img_process_lyt6);
            ViewGroup.MarginLayoutParams lytParams2 = (ViewGroup.MarginLayoutParams) lyt5.getLayoutParams();
            lytParams2.setMargins(lytMW, 0, lytMW, 0);
            lyt5.setLayoutParams(lytParams2);

            ImageButton imgbtn5 = (ImageButton) lyt5.findViewById(R.id.dialog_select_img_process_imgbtn6);
            ViewGroup.MarginLayoutParams imgbtnParams2 = (ViewGroup.MarginLayoutParams) imgbtn5.getLayoutParams();
            imgbtnParams2.width = imgL;
            imgbtnParams2.height = imgL;
            imgbtnParams2.setMargins(0, imgMT, 0, imgMB);
            imgbtn5.setLayoutParams(imgbtnParams2);
            imgbtn5.setPadding(imgP, imgP, imgP, imgP);
            imgbtn5.setAlpha(0.8f);

            TextView txtvw5 = (TextView) lyt5.findViewById(R.id.dialog_select_img_process_txt6);
            txtvw5.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize);

            imgbtn5.setOnClickListener(myOnClickListener);
            txtvw5.setOnClickListener(myOnClickListener);
            imgbtn5.setOnTouchListener(myVwTouchListener);
            txtvw5.setOnTouchListener(myVwTouchListener);


            // The dialog is shown before its window attributes are changed, so the sizing below
            // applies to a window that already exists.
            mDialog.setContentView(mView);
            mDialog.setCanceledOnTouchOutside(true);
            mDialog.setCancelable(true);
            mDialog.show();

            Window window = mDialog.getWindow();
            WindowManager.LayoutParams windowParams = window.getAttributes();
            // Full screen width, anchored to the bottom edge, overrides whatever width the dialog
            // style sets.
            windowParams.width = screenWidth;
            windowParams.gravity = Gravity.BOTTOM;

            window.setAttributes(windowParams);

            // On Lollipop and later the window draws under a translucent navigation bar, so the
            // bottom row's margin grows by navigationBarH to stay above it; with allLytMB 216 and
            // a 126 px bar it becomes 342. Any exception is swallowed and the plain margin stays.
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                            View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                            View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                    window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                    window.setStatusBarColor(Color.TRANSPARENT);

                    // Reuses the params object fetched earlier, so this replaces the 216 px margin
                    // rather than adding to it.
                    secondLytParams.setMargins(0, 0, 0, allLytMB+navigationBarH);
                    secondLyt.setLayoutParams(secondLytParams);
                }
            } catch (Exception mE) {
            }


            window.setWindowAnimations(R.style.dialogWindowAnim3);


            imgbtn2.setOnClickListener(myOnClickListener);
            imgbtn3.setOnClickListener(myOnClickListener);
            imgbtn4.setOnClickListener(myOnClickListener);
            txtvw2.setOnClickListener(myOnClickListener);
            txtvw3.setOnClickListener(myOnClickListener);
            txtvw4.setOnClickListener(myOnClickListener);


            imgbtn2.setOnTouchListener(myVwTouchListener);
            imgbtn3.setOnTouchListener(myVwTouchListener);
            imgbtn4.setOnTouchListener(myVwTouchListener);
            txtvw2.setOnTouchListener(myVwTouchListener);
            txtvw3.setOnTouchListener(myVwTouchListener);
            txtvw4.setOnTouchListener(myVwTouchListener);


            // Created on the thread that shows the dialog, so its messages run on that thread's
            // looper; it holds the dialog so a verification result can pass it to
            // enterActivityMap.
            myHandler = new MyHandler(this, mDialog);

            // Runs MyApplication.SetShowDialogFlagTimeTask after 333 ms; onClick acts only once
            // the global flag reads false.
            MyApplication.SHOW_DIALOG_FLAG_TIMER.schedule(new MyApplication.SetShowDialogFlagTimeTask(), 333);
        }
    }

    /**
     * Public entry; ifContainAppoint decides only whether the second entry is made visible and
     * sized.
     */
    public void showDialog(boolean ifContainAppoint) {
        showSelectProcessDialog(ifContainAppoint);
    }

    /**
     * One listener serves all twelve views, dispatching on the view id.
     */
    private class MyOnClickListener implements View.OnClickListener {
        /**
         * Set to null after a dismiss so later branches neither dismiss it twice nor hand the
         * closed dialog on.
         */
        private Dialog mDialog;

        MyOnClickListener(Dialog mDialog) {
            this.mDialog = mDialog;
        }

        @Override
        public void onClick(View view) {
            // Taps while the global flag is true, including during the opening period, are dropped
            // with no vibration.
            if (MyApplication.isShowingDialog == false) {
                // Vibrates on every accepted tap, even one whose id matches no case.
                VibratorUtil mVibratorUtil = new VibratorUtil(mActivity);
                mVibratorUtil.startVibrator();

                switch (view.getId()) {
                    case R.id.dialog_select_img_process_imgbtn2:
                    case R.id.dialog_select_img_process_txt2:
                        // The dialog is closed only when the network is available; otherwise it
                        // stays open behind the toast.
                        if (MyNetWorkUtil.isNetworkAvailable(mActivity)) {
                            if (mDialog != null) {
                                mDialog.dismiss();
                                mDialog = null;
                            }
                            StudyDialog mActivityListDialog = new StudyDialog(mActivity);
                            mActivityListDialog.showDialog();
                        } else {
                            MyToastUtil.showToast(mActivity, mActivity.getString(R.string.network_unusable), screenWidth);
                        }
                        break;
                    case R.id.dialog_select_img_process_imgbtn3:
                    case R.id.dialog_select_img_process_txt3:
                        // Teenager mode blocks first; a user not reported as adult gets a hint
                        // dialog; only after both checks pass is location permission asked for.
                        if (TeenagerUtil.getTeenagerMode(mActivity, myPhone) == true) {
                            MyToastUtil.showToast(mActivity, mActivity.getString(R.string.teenager_mode_limited), screenWidth);
                        } else if (TeenagerUtil.isAdult(mActivity, myPhone) == false) {
                            TeenagerUtil mTeenagerUtil = new TeenagerUtil(mActivity);
                            mTeenagerUtil.showTeenageModeHintDialog();
                        } else {
                            if (PermissionsUtil.ifLocationPermissionGranted(mActivity) == false) {
                                // The three location-gated entries all use request code 5, so the
                                // permission result cannot tell which entry asked.
                                PermissionsUtil.requestLocationPermission(mActivity,
                                        5, screenWidth);
                            } else {
                                // The dialog is handed on open, leaving the activity to close it.
                                mActivity.enterActivityMap(mDialog);
                            }
                        }
                        break;
                    case R.id.dialog_select_img_process_imgbtn4:
                    case R.id.dialog_select_img_process_txt4:
                        // Any exception from the permission check or album call is shown to the
                        // user as a toast with its message.
                        try {
                            if (PermissionsUtil.ifLocationPermissionGranted(mActivity) == false) {
                                PermissionsUtil.requestLocationPermission(mActivity,
                                        5, screenWidth);
                            } else {
                                mActivity.enterMyAlbumDialog(mDialog);
                            }
                        } catch (Exception e) {
                            MyToastUtil.showToast(mActivity, e.getMessage(), screenWidth);
                        }
                        break;
                    case R.id.dialog_select_img_process_imgbtn1:
                    case R.id.dialog_select_img_process_txt1:

                        if (PermissionsUtil.ifLocationPermissionGranted(mActivity) == false) {
                            PermissionsUtil.requestLocationPermission(mActivity,
                                    5, screenWidth);
                        } else {
                            mActivity.enterCityMsgDialog(mDialog);
                        }
                        break;
                    case R.id.dialog_select_img_process_imgbtn5:
                    case R.id.dialog_select_img_process_txt5:
                        // Closed before the tools dialog opens, so the two are never on screen
                        // together.
                        if (mDialog != null) {
                            mDialog.dismiss();
                            mDialog = null;
                        }

                        MyToolsDialog mToolsDialog = new MyToolsDialog(mActivity);
                        mToolsDialog.showDialog();
                        break;
                    case R.id.dialog_select_img_process_imgbtn6:
                    case R.id.dialog_select_img_process_txt6:
                        // Closed before the permission checks, so a permission prompt leaves the
                        // picker gone.
                        if (mDialog != null) {
                            mDialog.dismiss();
                            mDialog = null;
                        }

                        // Camera is checked before microphone and only one permission is requested
                        // per tap; the user taps again after granting the first.
                        if (PermissionsUtil.ifCameraPermissionGranted(mActivity) == false) {
                            PermissionsUtil.requestCameraPermission(mActivity,
                                    8, screenWidth);
                        } else if (PermissionsUtil.ifRecordAudioPermissionGranted(mActivity) == false) {
                            PermissionsUtil.requestRecordAudioPermission(mActivity,
                                    11, screenWidth);
                        } else {
                            MyChatTakeVideoCameraDialog mChatTakeVideoDialog = new MyChatTakeVideoCameraDialog(mActivity);
                            // FLAG_SHARE sets the camera dialog's mode; recorded results come back
                            // through MyVideoSendListener.
                            mChatTakeVideoDialog.setFlag(MyChatTakeVideoCameraDialog.FLAG_SHARE);
                            mChatTakeVideoDialog.setVideoSendListener(new MyVideoSendListener());
                            mChatTakeVideoDialog.showdialog();
                        }
                        break;
                }
            }
        }
    }

    /**
     * Both callbacks are empty, so a video sent from the camera dialog causes no further action
     * here.
     */
    private class MyVideoSendListener implements VideoDialog.VideoSendListener {

        @Override
        public void dismissAlbumDialog() {
        }

        @Override
        public void sendVideo(String videoSrc, String videoName, String fromPackage,
                              String videoId, int uploadFinishTimeCount, int
                                      videoSendTimeCount, int videoSize, boolean ifWeakNetwork,
                              VideoDialog mVideoDialog, boolean ifExternal, boolean
                                      isBurn, String verifyCode, String picName,
                              String videoSrc2) {
        }
    }

    /**
     * Runs on MyHandler's looper. Exceptions, including a wrong obj type for MSG_TOAST, are
     * swallowed.
     */
    private void hanleMy(Message msg, Dialog mDialog) {
        try {
            switch (msg.what) {
                case MSG_TOAST:
                    String str = (String) msg.obj;
                    MyToastUtil.showToast(mActivity, str, screenWidth);
                    break;
                case MSG_GET_IF_VERIFY:
                    int ifVerified=msg.arg1;
                    // Only an arg1 of exactly 1 opens the map; any other value shows the
                    // verification dialog instead.
                    if (ifVerified==1){
                        mActivity.enterActivityMap(mDialog);
                    }else {
                        VerifyDialog mVerifyDialog=new VerifyDialog(mActivity);
                        mVerifyDialog.showDialog();
                    }
                    break;
            }
        } catch (Exception e) {

        }
    }


    /**
     * Static with a weak reference to the outer object, so pending messages do not keep it alive;
     * the dialog itself is held strongly.
     */
    private static class MyHandler extends Handler {
        private WeakReference<SelectImageProcessDialog> reference;
        private Dialog mDialog;

        public MyHandler(SelectImageProcessDialog activity, Dialog dialog) {
            reference = new WeakReference<SelectImageProcessDialog>(activity);
            mDialog=dialog;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                // Once the outer object has been collected, messages are silently dropped.
                SelectImageProcessDialog activity = reference.get();
                if (activity != null) {
                    activity.hanleMy(msg,mDialog);
                }
            } catch (Exception e) {
            }
        }
    }


    /**
     * A name change only triggers a fresh fetch of the user's info with both flags false.
     */
    private class MyOnChangeName implements ChangeNameDialog.OnChangeName {

        @Override
        public void change(String name) {
            mActivity.reGetMyInfo(false, false);
        }
    }

    /**
     * Holds the outer object weakly and calls ifVerify when run, which keeps the network work off
     * the handler's thread.
     */
    private static class IfVerifyRunnable implements Runnable{
        private WeakReference<SelectImageProcessDialog> reference;

        public IfVerifyRunnable(SelectImageProcessDialog activity) {
            reference = new WeakReference<SelectImageProcessDialog>(activity);
        }
        @Override
        public void run() {
            SelectImageProcessDialog activity = reference.get();
            activity.ifVerify();
        }
    }

    /**
     * Builds the query from the encoded phone, a security key derived from the plain phone, and
     * type 0, then parses the reply's "verify" object.
     */
    private void ifVerify(){
        try {
            String strUrl = "https://memory-app.example/memory/verify_real_name?phone=" + encodedPhone +
                    "&security=" + MyAppSecurityUtil.createSecurityKey(myPhone) + "&type=" +
                    0;
            String result = GetDataFromServer.getAesStringFromServer(strUrl);
            JSONObject res = new JSONObject(result);
            JSONObject mJSONObjectAll = (JSONObject) res.get("verify");
            String status=mJSONObjectAll.getString("status");
            // Only when status equals "7000" is a result posted; any other status, a missing field
            // or any exception sends nothing, so the user sees no response.
            if ("7000".equals(status)){
                int ifVerified=mJSONObjectAll.getInt("ifVerified");

                Message msg = new Message();
                msg.what = MSG_GET_IF_VERIFY;
                msg.arg1=ifVerified;
                // Requires myHandler to be set, which happens only after showDialog has run.
                myHandler.sendMessage(msg);
            }
        } catch (Exception e) {
        }
    }
}
