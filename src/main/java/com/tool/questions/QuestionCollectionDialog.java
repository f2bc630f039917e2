/*
 * Shows a full-screen dialog listing the subjects of one user's question collection as a grid of
 * tiles, and lets that collection's owner add a question image from the camera or the album.
 * Opening the dialog starts a background thread that posts a request; GetSubjectCallback decrypts
 * the reply and sends the subject array through MyHandler, and handleMy rebuilds the grid from it.
 * Tapping a tile fetches that subject's questions the same way and opens a QuestionAnswerDialog.
 * Camera and album images go to ProcessImgDialog, and both it and QuestionAnswerDialog get a
 * listener that refetches the subject list. The constructor registers this object as the
 * activity's image-result listener, and the dismiss listener unregisters it.
 */
package com.tool.questions;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.community.chat.ProcessImgDialog;
import com.community.dialog.AboutAppDialog;
import com.community.dialog.AlbumDialog;
import com.gallabex.camera.MyTransCameraDialog;
import com.gallabex.translate.HttpClient;
import com.gallabex.translate.HttpParams;
import com.gallabex.translate.HttpStringCallback;
import com.my.other.EncryptionUtil;
import com.my.other.MyAppSecurityUtil;
import com.my.other.MyParamsUtil;
import com.my.other.MyToastUtil;
import com.my.other.PermissionsUtil;
import com.my.other.PressedButtonUtil;
import com.my.other.VibratorUtil;
import com.my.other.ViewAnimUtil;
import com.melvitro.memory.CommunityActivity;
import com.melvitro.memory.MyApplication;
import com.melvitro.memory.R;

import java.io.File;
import java.lang.ref.WeakReference;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Layout sizes and phones are copied from the activity once, in the constructor, so later changes
 * to those activity fields are not seen by an open dialog.
 */
public class QuestionCollectionDialog {

    private CommunityActivity mActivity;
    private int screenWidth;
    private int titleMarginTop;
    private int titleH;
    private int navigationBarH;
    private RelativeLayout mainLyt;
    private LinearLayout contentLyt;
    /**
     * After addSubjectVw finishes normally, exactly one of emprtyLyt and contentLyt is visible:
     * the empty view for a zero-length subject array, the grid otherwise.
     */
    private LinearLayout emprtyLyt;
    /**
     * myPhone is the signed-in user and targetPhone the user whose collection is listed; when they
     * differ, showDialog hides the add button, so images can only be added to one's own
     * collection.
     */
    private String myPhone;
    private String targetPhone;

    /**
     * Set by intentToCamera just before the camera starts and read by takePic when the picture
     * comes back; it stays null until this dialog has launched the camera at least once.
     */
    private File mFilePhoto = null;
    /**
     * Set only when the album option is chosen; answer() does nothing while it is null, so album
     * results not started from this dialog are ignored.
     */
    private AlbumDialog mAlbumDialog = null;

    /**
     * Main dialog; dismissDialog nulls it after dismissing, so a second tap on the back image does
     * nothing.
     */
    private Dialog mDialog;
    private RelativeLayout innerTitleLyt;
    private AboutAppDialog.MySubViewDialogDismissListener mDismissListener = null;

    /**
     * Message codes sent to myHandler; handleMy switches on them on the handler's thread.
     */
    private final int MSG_TOAST = 1;
    private final int MSG_REFRESH = 2;
    private final int MSG_SHOW_QUESTION = 3;

    /**
     * Built in the constructor with the no-argument Handler constructor, so it binds to the Looper
     * of the constructing thread; the constructor must run on the main thread for handleMy to
     * touch views.
     */
    private MyHandler myHandler;

    public QuestionCollectionDialog(CommunityActivity mActivity, String targetPhone) {
        this.mActivity = mActivity;
        this.screenWidth = mActivity.screenWidth;

        this.titleMarginTop = mActivity.titleMarginTop;
        this.titleH = mActivity.titleH;
        this.navigationBarH = mActivity.navigationBarH;
        this.myPhone = mActivity.mUserPhone;
        this.targetPhone = targetPhone;

        myHandler = new MyHandler(this);

        // From here on, the activity delivers camera and album results to this instance, even
        // before showDialog is called; MyDismissListener sets the listener back to null.
        mActivity.setSelectAlbumImgListener(new MySelectAlbumImgListener());
    }

    /**
     * The global MyApplication.isShowingDialog flag stops a second tap from stacking another
     * dialog. The flag is set here, and the timer task is scheduled 333 ms later at the end. Any
     * exception clears the flag and the dialog simply does not appear.
     */
    public void showDialog() {
        try {
            if (!MyApplication.isShowingDialog) {
                MyApplication.isShowingDialog = true;
                MyClickListener listener = new MyClickListener();
                // With a null root the attachToRoot argument has no effect; the view gets its
                // parent later from setContentView.
                View mView = LayoutInflater.from(mActivity).inflate(R.layout.dialog_question_collection, null, true);
                LinearLayout allLyt = mView.findViewById(R.id.dialog_question_collection_all_lyt);
                //标题
                RelativeLayout titleLyt = mView.findViewById(R.id.dialog_question_collection_title_lyt);
                ViewGroup.MarginLayoutParams titleLytParams = (ViewGroup.MarginLayoutParams) titleLyt.getLayoutParams();
                // The base title height; on Lollipop and later it is raised again by
                // titleMarginTop once the window draws under the status bar.
                titleLytParams.height = titleH;
                titleLyt.setLayoutParams(titleLytParams);

                innerTitleLyt = titleLyt.findViewById(R.id.dialog_question_collection_title_inner_lyt);

                // Sizes are fractions of screen width: on a 1080 px screen the back padding is
                // (int) 32.4 = 32 px and the back image is (int) 104.76 = 104 px wide.
                int mBackPadding = (int) (screenWidth * 0.03f);
                int mImgBtnBackW = (int) (screenWidth * 0.097f);

                ImageView mImgBtnBack = innerTitleLyt.findViewById(R.id.dialog_question_collection_title_back);
                ViewGroup.MarginLayoutParams mImgBtnBackParams = (ViewGroup.MarginLayoutParams) mImgBtnBack.getLayoutParams();
                mImgBtnBackParams.width = mImgBtnBackW;
                mImgBtnBack.setLayoutParams(mImgBtnBackParams);
                mImgBtnBack.setImageDrawable(PressedButtonUtil.pressedButtonDrawableC(R.drawable.community_back, mActivity));
                mImgBtnBack.setPadding(mBackPadding, 0, mBackPadding / 2, 0);
                mImgBtnBack.setOnClickListener(listener);


                RelativeLayout addImgBtnLyt = innerTitleLyt.findViewById(R.id.dialog_question_collection_title_add_lyt);
                ViewGroup.MarginLayoutParams addImgBtnLytParams = (ViewGroup.MarginLayoutParams) addImgBtnLyt.getLayoutParams();
                // The add button's touch area is a titleH by titleH square, larger than the icon
                // inside it.
                addImgBtnLytParams.width = titleH;
                addImgBtnLytParams.height = titleH;
                addImgBtnLytParams.setMargins(0, 0, (int) (screenWidth * 0.01f), 0);
                addImgBtnLyt.setLayoutParams(addImgBtnLytParams);
                addImgBtnLyt.setOnClickListener(listener);

                // On a 1080 px screen the icon is (int) 64.8 = 64 px square with (int) 15.12 = 15
                // px padding on each side.
                int addImgBtnL = (int) (screenWidth * 0.06f);
                int addImgBtnP = (int) (screenWidth * 0.014f);

                ImageView addImgBtn = addImgBtnLyt.findViewById(R.id.dialog_question_collection_title_add_btn);
                addImgBtn.setAlpha(0.88f);
                addImgBtn.setPadding(addImgBtnP, addImgBtnP, addImgBtnP, addImgBtnP);
                ViewGroup.MarginLayoutParams addImgBtnParams = (ViewGroup.MarginLayoutParams) addImgBtn.getLayoutParams();
                addImgBtnParams.width = addImgBtnL;
                addImgBtnParams.height = addImgBtnL;
                addImgBtn.setLayoutParams(addImgBtnParams);

                // A null targetPhone throws here; the outer catch then clears the flag and no
                // dialog is shown.
                if (!targetPhone.equals(myPhone)) {
                    addImgBtnLyt.setVisibility(View.GONE);
                }

                mainLyt = allLyt.findViewById(R.id.dialog_question_collection_main_lyt);
                contentLyt = mainLyt.findViewById(R.id.dialog_question_collection_content_lyt);


                emprtyLyt = mainLyt.findViewById(R.id.dialog_question_collection_empty_lyt);
                // The empty-state image is 0.33 by 0.35 of screen width, for example 356 by 378 px
                // at 1080 px.
                int emprtyImgW = (int) (screenWidth * 0.33f);
                int emprtyImgH = (int) (screenWidth * 0.35f);
                ImageView emprtyImg = emprtyLyt.findViewById(R.id.dialog_question_collection_empty_img);
                ViewGroup.MarginLayoutParams emprtyImgParams = (ViewGroup.MarginLayoutParams) emprtyImg.getLayoutParams();
                emprtyImgParams.width = emprtyImgW;
                emprtyImgParams.height = emprtyImgH;
                emprtyImg.setLayoutParams(emprtyImgParams);
                emprtyImg.setAlpha(0.6f);

                TextView emprtyTxt = emprtyLyt.findViewById(R.id.dialog_question_collection_empty_txt);
                emprtyTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth * 0.0345f);

                // The fetch starts before the dialog is shown, but its result only reaches the
                // views through the handler, and contentLyt and emprtyLyt are already assigned
                // above, so addSubjectVw finds them set.
                new Thread(new GetSubjectsRunnable(this)).start();

                mDialog = new Dialog(mActivity, R.style.subview_dialog);
                mDialog.setContentView(mView);
                // Both an outside touch and the back key close the dialog, and every close path
                // runs MyDismissListener.
                mDialog.setCanceledOnTouchOutside(true);
                mDialog.setCancelable(true);
                mDialog.setOnDismissListener(new MyDismissListener());
                mDialog.setOnKeyListener(new MyDialogKeyListener());
                mDialog.show();
                Window w = mDialog.getWindow();
                WindowManager.LayoutParams lp = w.getAttributes();
                // Full screen width and full height, so the dialog covers the activity.
                lp.width = screenWidth;
                lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
                w.setAttributes(lp);
                //沉浸式状态栏
                try {
                    // On Lollipop and later the window draws under a transparent status bar; the
                    // title grows by titleMarginTop and the inner title gets that top margin so
                    // the buttons sit below the status bar instead of under it.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                        w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                        w.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                        w.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                        w.setStatusBarColor(Color.TRANSPARENT);

                        titleLytParams.height = titleH + titleMarginTop;
                        titleLyt.setLayoutParams(titleLytParams);
                        ViewGroup.MarginLayoutParams innerTitleLytParams = (ViewGroup.MarginLayoutParams) innerTitleLyt.getLayoutParams();
                        innerTitleLytParams.topMargin = titleMarginTop;
                        innerTitleLyt.setLayoutParams(innerTitleLytParams);


                    }
                } catch (Exception ignored) {
                }
                w.setWindowAnimations(R.style.dialogWindowAnim5);

                Animation mAnimRightIn = AnimationUtils.loadAnimation(mActivity, R.anim.subview_right_in);
                mAnimRightIn.setInterpolator(new DecelerateInterpolator(ViewAnimUtil.ANIM_FACTOR));
                // The content slides in from the right with the shared deceleration factor, on top
                // of the window animation set just before.
                allLyt.startAnimation(mAnimRightIn);

                MyApplication.SHOW_DIALOG_FLAG_TIMER.schedule(new MyApplication.SetShowDialogFlagTimeTask(), 333);
            }
        } catch (Exception e) {
            // Also reached when a step after mDialog.show() throws; the flag is cleared then,
            // though the dialog may already be on screen.
            MyApplication.isShowingDialog = false;
        }
    }

    /**
     * Static, holding only a weak reference, so a pending network thread does not keep this object
     * alive; run calls getSubject on the background thread.
     */
    private static class GetSubjectsRunnable implements Runnable {
        private WeakReference<QuestionCollectionDialog> reference;

        GetSubjectsRunnable(QuestionCollectionDialog dialog) {
            this.reference = new WeakReference<>(dialog);
        }

        @Override
        public void run() {
            reference.get().getSubject();
        }
    }

    /**
     * Posts the form parameters flag "6", the user's phone, the target phone and a security key
     * built from myPhone; the reply goes to GetSubjectCallback. Any exception while building or
     * sending is swallowed, so the grid keeps its current state.
     */
    private void getSubject() {
        try {
            HttpClient httpClient = new HttpClient();
            HttpParams param = new HttpParams();
            param.put("flag", "6");
            param.put("phone", myPhone);
            param.put("obphone", targetPhone);
            String security = MyAppSecurityUtil.createSecurityKey(myPhone);
            param.put("security", security);
            httpClient.post("https://question-server.example/memory/question", param, new GetSubjectCallback(), null);
        } catch (Exception ignored) {
        }
    }

    /**
     * Only the back image and the add-button container get this listener, and it dispatches on
     * their view ids.
     */
    private class MyClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.dialog_question_collection_title_back:
                    new VibratorUtil(mActivity).startVibrator();
                    dismissDialog();
                    break;
                case R.id.dialog_question_collection_title_add_lyt:
                    new VibratorUtil(mActivity).startVibrator();
                    showAddOptionDialog();
                    break;
            }
        }
    }

    /**
     * Opens a bottom sheet with two text rows, camera at index 0 and album at index 1; each row's
     * index becomes its OptionListener flag.
     */
    private void showAddOptionDialog() {
        try {
            View mView = LayoutInflater.from(mActivity).inflate(R.layout.dialog_show_options, null, true);
            //参数
            int containerMT = (int) (screenWidth * 0.12f);
            int containerMB = (int) (screenWidth * 0.15f);
            LinearLayout container = mView.findViewById(R.id.dialog_show_options_container);
            ViewGroup.MarginLayoutParams containerParams = (ViewGroup.MarginLayoutParams) container.getLayoutParams();
            containerParams.setMargins(0, containerMT, 0, containerMB);
            container.setLayoutParams(containerParams);
            // This local dialog shadows the field, so opening the options sheet leaves the main
            // dialog reference untouched.
            final Dialog mDialog = new Dialog(mActivity, R.style.bottom_dialog);

            int p1 = (int) (screenWidth * 0.055f);
            int p2 = (int) (screenWidth * 0.055f);
            // The loop index is the option flag: 0 leads to intentToCamera, 1 to the album dialog.
            for (int i = 0; i < 2; i++) {
                TextView textView = new TextView(mActivity);
                textView.setTextColor(0xff333333);
                textView.setPadding(0, p1, 0, p2);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.0335f * screenWidth);
                textView.setGravity(Gravity.CENTER);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                textView.setLayoutParams(params);
                switch (i) {
                    case 0:
                        textView.setText("拍照");
                        break;
                    case 1:
                        textView.setText("相册");
                        break;
                }
                textView.setAlpha(0.8f);
                textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                textView.setOnClickListener(new OptionListener(mDialog, i));
                container.addView(textView);
            }

            mDialog.setContentView(mView);
            mDialog.setCanceledOnTouchOutside(true);
            mDialog.setCancelable(true);
            mDialog.show();
            Window w = mDialog.getWindow();
            WindowManager.LayoutParams lp = w.getAttributes();
            // Full width and anchored to the bottom of the screen, so the sheet rises from the
            // bottom edge.
            lp.width = (int) (screenWidth * 1.00F);
            lp.gravity = Gravity.BOTTOM;
            w.setAttributes(lp);
            //沉浸式状态栏
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                try {
                    w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                    w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    w.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                    w.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                    // The window now extends under the translucent navigation bar, so its height
                    // is added to the bottom margin to keep the rows above it; at 1080 px with a
                    // 126 px bar, 162 + 126 = 288 px.
                    containerParams.setMargins(0, containerMT, 0, navigationBarH + containerMB);
                    container.setLayoutParams(containerParams);
                } catch (Exception ignored) {
                }
            }
            w.setWindowAnimations(R.style.dialogWindowAnim3);
        } catch (Exception ignored) {
        }
    }

    /**
     * Dismisses the options sheet first, then acts on the chosen index; the dialog reference is
     * nulled so a repeated click does not dismiss twice.
     */
    private class OptionListener implements View.OnClickListener {
        Dialog mDialog;
        int flag;

        OptionListener(Dialog mDialog, int flag) {
            this.mDialog = mDialog;
            this.flag = flag;
        }

        @Override
        public void onClick(View v) {
            try {
                new VibratorUtil(mActivity).startVibrator();
                if (mDialog != null) {
                    mDialog.dismiss();
                    mDialog = null;
                }
                switch (flag) {
                    case 0:
                        intentToCamera();
                        break;
                    case 1:
                        //检测sd权限
                        if (PermissionsUtil.ifStoragePermissionGranted(mActivity)) {
                            // The album dialog comes from the activity and is set to simple-image
                            // mode; the chosen image comes back through
                            // MySelectAlbumImgListener.answer.
                            mAlbumDialog = mActivity.createAlbumDialog();
                            mAlbumDialog.setDismissListener(new AlbumMySubViewDialogDismissListener());
                            mAlbumDialog.setSimpleImgMode(true);
                            // The operation flag matches the one answer() passes to
                            // ProcessImgDialog.showDialog, so keep the two equal.
                            mAlbumDialog.setOperationFlag(MyParamsUtil.RC_OPEN_ALBUM_FOR_QUESTION);
                            mAlbumDialog.showDialog();
                        } else {
                            PermissionsUtil.requestStoragePermission(mActivity, PermissionsUtil.RC_REQUEST_STORAGE_PERMISSIONS, screenWidth);
                        }
                        break;
                }
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Given to the album dialog; its callback does nothing, so closing the album leaves this
     * dialog unchanged.
     */
    private class AlbumMySubViewDialogDismissListener implements AboutAppDialog.MySubViewDialogDismissListener {
        @Override
        @TargetApi(Build.VERSION_CODES.M)
        public void onDismiss() {

        }
    }

    /**
     * The activity calls these methods with picked or captured images. Only answer and takePic
     * act; translation, sketch and writing removal are ignored here.
     */
    private class MySelectAlbumImgListener implements MyTransCameraDialog.SelectAlbumImgListener {
        @Override
        public void trnaslateImg(Bitmap bmp, int flag) {
        }

        @Override
        public void sketch(Bitmap bmp) {

        }

        @Override
        public void removeWriting(Bitmap bmp) {
        }

        @Override
        public void answer(Bitmap bmp) {
            // The album dialog closes after a 600 ms delay with its own exit animation while
            // ProcessImgDialog opens on the bitmap; no Intent is passed because the image is
            // already a Bitmap.
            if (mAlbumDialog != null) {
                mAlbumDialog.dismissDialogDelay(R.style.dialogWindowAnim7, 600);
                ProcessImgDialog mProcessImgDialog = new ProcessImgDialog(mActivity);
                mProcessImgDialog.setSimpleImgMode(true);
                mProcessImgDialog.setBitmap(bmp);
                mProcessImgDialog.setQuestionRefreshListener(new MyQuestionRefreshListener());
                mProcessImgDialog.showDialog(null, MyParamsUtil.RC_OPEN_ALBUM_FOR_QUESTION, true);
            }
        }

        /**
         * This relies on mFilePhoto set by intentToCamera, since the camera wrote the image into
         * that file. RC_OPEN_CAMERA_FOR_QUESTION is also the request code used with startActivityForResult.
         */
        @Override
        public void takePic(Intent data) {

            // If this dialog never launched the camera, mFilePhoto is null and the result is
            // ignored.
            if (mFilePhoto != null) {
                ProcessImgDialog mProcessImgDialog = new ProcessImgDialog(mActivity);
                mProcessImgDialog.setSimpleImgMode(true);
                mProcessImgDialog.setFilePhoto(mFilePhoto);
                // After the image is processed, the refresh listener refetches the subject list on
                // a new thread.
                mProcessImgDialog.setQuestionRefreshListener(new MyQuestionRefreshListener());
                mProcessImgDialog.showDialog(data, MyParamsUtil.RC_OPEN_CAMERA_FOR_QUESTION, false);
            }
        }
    }

    /**
     * Uses the same global guard as showDialog. Without camera permission, only the request is
     * made (RC_REQUEST_CAMERA_PERMISSIONS). The timer is still scheduled on that path, so the flag is cleared
     * either way.
     */
    private void intentToCamera() {
        try {
            if (!MyApplication.isShowingDialog) {
                MyApplication.isShowingDialog = true;
                //检测权限
                if (!PermissionsUtil.ifCameraPermissionGranted(mActivity)) {
                    PermissionsUtil.requestCameraPermission(mActivity, PermissionsUtil.RC_REQUEST_CAMERA_PERMISSIONS, screenWidth);
                } else {
                    // Both branches use the same file and delete any earlier copy, so an image
                    // left from an earlier capture is not picked up if the camera writes nothing.
                    final Intent imageCaptureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    Uri photoUri;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        mFilePhoto = new File(mActivity.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "/.questionTemp.png");
                        if (mFilePhoto.exists()) {
                            mFilePhoto.delete();
                        }
                        imageCaptureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        photoUri = FileProvider.getUriForFile(mActivity, "com.melvitro.memory.fileprovider", mFilePhoto);
                    } else {
                        mFilePhoto = new File(mActivity.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "/.questionTemp.png");
                        if (mFilePhoto.exists()) {
                            mFilePhoto.delete();
                        }
                        photoUri = Uri.fromFile(mFilePhoto);
                    }
                    // EXTRA_OUTPUT makes the camera app write the full image into mFilePhoto
                    // instead of returning a thumbnail in the Intent.
                    imageCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                    mActivity.startActivityForResult(imageCaptureIntent, MyParamsUtil.RC_OPEN_CAMERA_FOR_QUESTION);
                }
                MyApplication.SHOW_DIALOG_FLAG_TIMER.schedule(new MyApplication.SetShowDialogFlagTimeTask(), 333);
            }
        } catch (Exception e) {
            MyApplication.isShowingDialog = false;
        }
    }

    /**
     * Nulls the field after dismissing, so repeated calls do nothing.
     */
    private void dismissDialog() {
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
        }
    }

    /**
     * Runs on every close, whether by the back image, the back key or an outside touch. It
     * unregisters the image listener, so later camera or album results no longer reach this
     * instance, then notifies the outer listener and hides the title icons.
     */
    private class MyDismissListener implements DialogInterface.OnDismissListener {
        @Override
        public void onDismiss(DialogInterface dialog) {
            mActivity.setSelectAlbumImgListener(null);

            if (mDismissListener != null) {
                mDismissListener.onDismiss();
            }
            ViewAnimUtil.mainHideTitleIcon(innerTitleLyt);
        }
    }

    /**
     * Back is handled only on ACTION_UP, so a single press closes the dialog once; the DOWN event
     * returns false and other keys keep their default handling.
     */
    private class MyDialogKeyListener implements DialogInterface.OnKeyListener {

        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            try {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        // Calls dismiss, not cancel, so only the dismiss listener runs.
                        dialog.dismiss();
                        return true;
                    }
                }
            } catch (Exception ignored) {
            }
            return false;
        }
    }

    /**
     * Must be set before the dialog closes to be notified; with null, closing notifies no one.
     */
    public void setDismissListener(AboutAppDialog.MySubViewDialogDismissListener l) {
        this.mDismissListener = l;
    }

    /**
     * Passed to both ProcessImgDialog and QuestionAnswerDialog; the refetch runs on a new thread,
     * as in showDialog, because the request does network I/O.
     */
    private class MyQuestionRefreshListener implements QuestionAnswerDialog.QuestionRefreshListener {

        @Override
        public void refreshNotebook() {
            new Thread(new GetSubjectsRunnable(QuestionCollectionDialog.this)).start();
        }
    }

    /**
     * Decrypts the reply with EncryptionUtil, then expects an object under "question" holding
     * "status" and "subjects". Only a status equal to "5200" posts the array; any other status, a
     * decryption error or a parse error leaves the grid as it is.
     */
    private class GetSubjectCallback extends HttpStringCallback {

        @Override
        protected void onSuccess(String t) {
            try {
                String result = EncryptionUtil.decryptByAES(t, "YOUR_AES_KEY_HERE");
                JSONObject mJO = new JSONObject(result);
                // A "question" value that is not a JSON object throws ClassCastException here,
                // which the catch swallows.
                mJO = (JSONObject) mJO.get("question");
                String mStatus = mJO.getString("status");
                if ("5200".equals(mStatus)) {
                    Message msg = new Message();
                    msg.what = MSG_REFRESH;
                    // The array goes to the handler because addSubjectVw changes views, which must
                    // happen on the thread that owns them.
                    msg.obj = mJO.getJSONArray("subjects");
                    myHandler.sendMessage(msg);
                }
            } catch (Exception ignored) {
            }
        }

        /**
         * A network failure does nothing, so the dialog keeps the empty and content layouts as
         * they were.
         */
        @Override
        protected void onFailure(Throwable t) {

        }
    }

    /**
     * Rebuilds the grid in rows of three tiles, centered horizontally. The row count is the
     * element count divided by three, rounded up: 7 subjects give ceil(2.33) = 3 rows, and slots 7
     * and 8 become invisible placeholders.
     */
    private void addSubjectVw(JSONArray subArray) {
        try {
            AlphaAnimation fadeIn = new AlphaAnimation(0.0f, 1.0f);
            fadeIn.setDuration(222);
            // Old tiles are removed first, so a refresh replaces the grid instead of adding to it.
            contentLyt.removeAllViews();
            if (subArray.length() == 0) {
                emprtyLyt.setVisibility(View.VISIBLE);
                emprtyLyt.startAnimation(fadeIn);
                contentLyt.setVisibility(View.GONE);
            } else {
                emprtyLyt.setVisibility(View.GONE);
                contentLyt.setVisibility(View.VISIBLE);
                contentLyt.startAnimation(fadeIn);

                int count = subArray.length();
                int maxLine = (int) Math.ceil(count / 3.0f);

                // Three tiles of 0.28 width plus 0.017 margins on both sides take 0.942 of the
                // width: at 1080 px, 3 × (302 + 36) = 1014 px, so a row of three fits.
                int smw = (int) (screenWidth * 0.017f);
                int smh = (int) (screenWidth * 0.017f);
                int sWidth = (int) (screenWidth * 0.28f);
                int sHeight = (int) (screenWidth * 0.23f);

                for (int i = 0; i < maxLine; i++) {
                    LinearLayout lyt = new LinearLayout(mActivity);
                    lyt.setOrientation(LinearLayout.HORIZONTAL);
                    LinearLayout.LayoutParams lytParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    // Only the first row gets a top margin, 5% of screen width, to separate the
                    // grid from the title.
                    lytParams.setMargins(0, i == 0 ? (int) (screenWidth * 0.05f) : 0, 0, 0);
                    lytParams.gravity = Gravity.CENTER_HORIZONTAL;
                    lyt.setLayoutParams(lytParams);
                    for (int j = 0; j < 3; j++) {
                        int pos = i * 3 + j;
                        RelativeLayout sLyt = new RelativeLayout(mActivity);
                        LinearLayout.LayoutParams sLytParams = new LinearLayout.LayoutParams(sWidth, sHeight);
                        sLytParams.setMargins(smw, smh, smw, smh);
                        sLyt.setLayoutParams(sLytParams);
                        sLyt.setBackgroundResource(R.drawable.subject_bg);
                        lyt.addView(sLyt);


                        // Slots past the last subject are INVISIBLE, not GONE, so they keep their
                        // space; with GONE the short last row would shrink and be centered out of
                        // line with the rows above.
                        if (pos < count) {
                            JSONObject jo = subArray.getJSONObject(pos);
                            LinearLayout subjectLyt = new LinearLayout(mActivity);
                            subjectLyt.setOrientation(LinearLayout.VERTICAL);
                            RelativeLayout.LayoutParams subjectLytParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            subjectLytParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                            subjectLyt.setLayoutParams(subjectLytParams);

                            TextView subTxt = new TextView(mActivity);
                            subTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth * 0.04f);
                            subTxt.setTextColor(0xff111111);
                            // Uses the activity's chat typeface when it has one, otherwise the
                            // default bold face.
                            if (mActivity.getChatTypeface() != null) {
                                subTxt.setTypeface(mActivity.getChatTypeface(), android.graphics.Typeface.NORMAL);
                            } else {
                                subTxt.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                            }
                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            params.gravity = Gravity.CENTER_HORIZONTAL;
                            subTxt.setLayoutParams(params);
                            // A missing "subject" or "count" key throws, and the catch ends the
                            // whole rebuild; rows already added stay, but the row being built is
                            // lost because it is added only after its inner loop.
                            subTxt.setText(jo.getString("subject"));
                            subjectLyt.addView(subTxt);

                            TextView subCountTxt = new TextView(mActivity);
                            subCountTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth * 0.031f);
                            subCountTxt.setTextColor(0xff888888);
                            subCountTxt.setPadding(0, (int) (screenWidth * 0.02f), 0, 0);
                            LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            params1.gravity = Gravity.CENTER_HORIZONTAL;
                            subCountTxt.setLayoutParams(params1);
                            // Shows the element's "count" as the number of questions in that
                            // subject.
                            subCountTxt.setText("共" + jo.getInt("count") + "题");
                            subjectLyt.addView(subCountTxt);

                            // Each tile captures its own subject string, so a tap requests exactly
                            // that subject.
                            sLyt.setOnClickListener(new MySubjectClickListener(jo.getString("subject")));
                            sLyt.addView(subjectLyt);
                        } else {
                            sLyt.setVisibility(View.INVISIBLE);
                        }
                    }
                    contentLyt.addView(lyt);
                }
            }

        } catch (Exception ignored) {
        }
    }

    /**
     * Every tap starts its own thread and request, and each reply opens a QuestionAnswerDialog.
     */
    private class MySubjectClickListener implements View.OnClickListener {
        String subject;

        MySubjectClickListener(String subject) {
            this.subject = subject;
        }

        @Override
        public void onClick(View v) {
            new VibratorUtil(mActivity).startVibrator();
            new Thread(new GetQuestionOfSubjectRunnable(subject, QuestionCollectionDialog.this)).start();
        }
    }

    /**
     * Same weak-reference pattern as GetSubjectsRunnable, carrying the subject to request.
     */
    private static class GetQuestionOfSubjectRunnable implements Runnable {
        private String subject;
        private WeakReference<QuestionCollectionDialog> reference;

        GetQuestionOfSubjectRunnable(String subject, QuestionCollectionDialog dialog) {
            this.subject = subject;
            this.reference = new WeakReference<>(dialog);
        }

        @Override
        public void run() {
            reference.get().runGetQuestionsOfSubject(subject);
        }
    }

    /**
     * Posts flag "7", id "0", the subject and both phones with a security key built from myPhone;
     * the reply goes to GetQuestionsOfSubject.
     */
    private void runGetQuestionsOfSubject(String subject) {
        try {
            HttpClient httpClient = new HttpClient();
            HttpParams param = new HttpParams();
            param.put("id", "0");
            param.put("subject", subject);
            param.put("flag", "7");
            param.put("obphone", targetPhone);
            param.put("phone", myPhone);
            String security = MyAppSecurityUtil.createSecurityKey(myPhone);
            param.put("security", security);
            httpClient.post("https://question-server.example/memory/question", param, new GetQuestionsOfSubject(), null);
        } catch (Exception ignored) {
        }
    }

    /**
     * Only decrypts and forwards the raw string; parsing happens in handleMy, so a malformed reply
     * is caught there and no dialog opens.
     */
    private class GetQuestionsOfSubject extends HttpStringCallback {

        @Override
        protected void onSuccess(String t) {

            try {
                String result = EncryptionUtil.decryptByAES(t, "YOUR_AES_KEY_HERE");
                Message msg = new Message();
                msg.what = MSG_SHOW_QUESTION;
                msg.obj = result;
                myHandler.sendMessage(msg);
            } catch (Exception ignored) {
            }
        }

        @Override
        protected void onFailure(Throwable t) {

        }
    }

    /**
     * Static, with a weak reference, so queued messages do not keep this object alive; a message
     * that arrives after the object is collected is dropped.
     */
    private static class MyHandler extends Handler {
        private WeakReference<QuestionCollectionDialog> reference;

        MyHandler(QuestionCollectionDialog d) {
            reference = new WeakReference<>(d);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            QuestionCollectionDialog d = reference.get();
            if (d != null) {
                d.handleMy(msg);
            }
        }
    }

    /**
     * Runs on the handler's thread. For MSG_SHOW_QUESTION it expects "data.questions", "subject"
     * and "countEveryTime" in the reply; any missing key throws, the catch swallows it, and no
     * answer dialog opens.
     */
    private void handleMy(Message msg) {
        try {
            switch (msg.what) {
                case MSG_TOAST:
                    MyToastUtil.showToast(mActivity, String.valueOf(msg.obj), screenWidth);
                    break;
                case MSG_REFRESH:
                    JSONArray subArray = (JSONArray) msg.obj;
                    addSubjectVw(subArray);
                    break;
                case MSG_SHOW_QUESTION:
                    String result = String.valueOf(msg.obj);
                    JSONObject jsonResult = new JSONObject(result);
                    JSONArray jsonArrayQuestions = jsonResult.getJSONObject("data").getJSONArray("questions");
                    QuestionAnswerDialog mQuestionAnswerDialog = new QuestionAnswerDialog(mActivity);
                    // targetPhone is passed so the answer dialog works on the same user's
                    // collection, and its refresh listener refetches this grid afterwards.
                    mQuestionAnswerDialog.setSubjectMode(jsonResult.getString("subject"), jsonResult.getInt("countEveryTime"), targetPhone);
                    mQuestionAnswerDialog.setQuestionRefreshListener(new MyQuestionRefreshListener());
                    mQuestionAnswerDialog.showDialog(jsonArrayQuestions);
                    break;
            }
        } catch (Exception ignored) {

        }
    }


}
