/*
 * Builds and shows a bottom-sheet menu of study tools, and sends each tap to a camera mode, an
 * album picker, a text-translation dialog or a question-collection dialog. showDialog lays out
 * three centered rows of icon-and-label buttons in code. Each button gets a MyToolListener that
 * holds the menu dialog and an integer flag, and onClick switches on that flag. Camera and storage
 * tools check the runtime permission first and close the menu only once it is granted. The
 * subtitle-image tool needs font1.ttf; when the font is absent, downloadFont runs on a worker
 * thread and reports back through MyHandler, which shows and hides progress, shows toasts and
 * opens the subtitle album on the handler's thread.
 */
package com.community.dialog;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.graphics.Typeface;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.community.other.GetDataFromServer;
import com.gallabex.camera.MyTransCameraDialog;
import com.my.other.FontUtil;
import com.my.other.MyNetWorkUtil;
import com.my.other.MyProgressDialog;
import com.my.other.MyToastUtil;
import com.my.other.MyVwTouchListener;
import com.my.other.PermissionsUtil;
import com.my.other.VibratorUtil;
import com.melvitro.memory.CommunityActivity;
import com.melvitro.memory.MyApplication;
import com.melvitro.memory.R;
import com.tool.questions.QuestionCollectionDialog;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;
import com.my.other.MyParamsUtil;

/**
 * Turns off deprecation warnings for the whole class, which covers the no-argument Handler
 * constructor, setSystemUiVisibility and the system-UI flags used near the end of showDialog.
 */
@SuppressWarnings("deprecation")
public class MyToolsDialog {
    
    private class AlbumMySubViewDialogDismissListener implements AboutAppDialog.MySubViewDialogDismissListener {
         
        @Override
        @TargetApi(Build.VERSION_CODES.M)
        public void onDismiss() {
        }
        
    } 
    
    /**
     * Empty dismiss callback given to the album dialogs opened by flags 3, 4 and 11. Closing those
     * albums runs nothing here, and the menu, already dismissed, stays closed.
     */
    private class AlbumDialogDismissListener implements AboutAppDialog.MySubViewDialogDismissListener {

        @Override
        public void onDismiss() {
        }
        
    } 
    
    /**
     * One instance is built per button, so each keeps its own flag and its own reference to the
     * menu dialog. Clearing mDialog in one listener does not affect the listeners of the other
     * buttons, although they all point at the same Dialog.
     */
    private class MyToolListener implements View.OnClickListener {
        
        /**
         * Selects the tool in onClick. Values 1 to 11 have branches; any other value falls to
         * default, where the tap only vibrates.
         */
        int flag;
        /**
         * The menu this button belongs to. It is checked for null before every dismiss and set to
         * null afterwards, so a second tap on the same listener does not try to dismiss again.
         */
        Dialog mDialog;
        
        MyToolListener(Dialog mDialog, int flag) {
            this.mDialog = mDialog;
            this.flag = flag;
        }
        
        /**
         * Vibrates first on every tap, even when the tap ends in a permission request or a toast.
         * Any exception from a branch is caught and dropped. A tool that throws therefore leaves
         * the menu in whatever state it had at the moment of the throw, and the user sees no
         * message.
         */
        public void onClick(View v) {
            try {            
                new VibratorUtil(mActivity).startVibrator();
                boolean permissionGranted;
                // Flags set in showDialog: photo translate 1, text extraction 2, long-image
                // stitching 3, image to PDF 4, sketch camera 5, handwriting erase 6, text
                // translation 7, subtitle image 8, wrong-question notes 9, image editing 11. Each
                // branch that opens a new tool dismisses the menu just before showing it.
                switch (flag) {
                    case 1:
                        // Without camera permission, only the request is made and the menu stays
                        // open, so the user can tap again after granting. Camera requests always
                        // pass the camera request code and storage requests the storage one; keep
                        // these pairings the same in every branch.
                        permissionGranted = PermissionsUtil.ifCameraPermissionGranted(mActivity);
                        if (!permissionGranted) {
                            PermissionsUtil.requestCameraPermission(mActivity, PermissionsUtil.RC_REQUEST_CAMERA_PERMISSIONS, screenWidth);
                        } else {
                            if (mDialog != null) {
                                mDialog.dismiss();
                                mDialog = null;
                            }
                            // Flags map to camera modes: flag 1 leaves the mode unset (translate),
                            // 2 extracts, 5 sketches, 6 removes handwriting and 10 searches answers.
                            // Every camera branch passes the same 0.75f.
                            MyTransCameraDialog myCameraDialog = new MyTransCameraDialog(mActivity, 0.75f);
                            myCameraDialog.showDialog();
                        }
                        break;
                    case 2:
                        permissionGranted = PermissionsUtil.ifCameraPermissionGranted(mActivity);
                        if (!permissionGranted) {
                            PermissionsUtil.requestCameraPermission(mActivity, PermissionsUtil.RC_REQUEST_CAMERA_PERMISSIONS, screenWidth);
                        } else {
                            if (mDialog != null) {
                                mDialog.dismiss();
                                mDialog = null;
                            }
                            MyTransCameraDialog myCameraDialog = new MyTransCameraDialog(mActivity, 0.75f);
                            // Same flow as flag 1, except the camera dialog is switched to
                            // EXTRACT_MODE. setMode is called before showDialog, and the other
                            // camera branches keep the same order.
                            myCameraDialog.setMode(MyTransCameraDialog.EXTRACT_MODE);
                            myCameraDialog.showDialog();
                        }
                        break;
                    case 3:
                        // Storage permission, not camera permission, gates the album-based tools:
                        // flags 3, 4, 8 and 11.
                        permissionGranted = PermissionsUtil.ifStoragePermissionGranted(mActivity);
                        if (!permissionGranted) {
                            PermissionsUtil.requestStoragePermission(mActivity, PermissionsUtil.RC_REQUEST_STORAGE_PERMISSIONS, screenWidth);
                        } else {
                            if (mDialog != null) {
                                mDialog.dismiss();
                                mDialog = null;
                            }
                            
                            // Each tap gets a fresh album dialog from the activity. This local
                            // shadows the mAlbumDialog field, which stays untouched here. Flags 3,
                            // 4 and 11 build the album the same way and differ only in the
                            // operation flag passed to setOperationFlag.
                            AlbumDialog mAlbumDialog = mActivity.createAlbumDialog();
                            mAlbumDialog.setDismissListener(new AlbumDialogDismissListener());
                            mAlbumDialog.setSimpleImgMode(false);
                            mAlbumDialog.setOperationFlag(MyParamsUtil.RC_OPEN_ALBUM_FOR_LONG_IMG);
                            mAlbumDialog.showDialog();
                        }
                        break;
                    case 4:
                        // The version check runs before the permission check. Below Android 5.0
                        // (API 21) the user only sees a toast saying the Android version is too
                        // low, and the menu stays open. The return leaves onClick just as the
                        // break would.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                            MyToastUtil.showToast(mActivity, "安卓版本过低", screenWidth);
                            return;
                        }
                        permissionGranted = PermissionsUtil.ifStoragePermissionGranted(mActivity);
                        if (!permissionGranted) {
                            PermissionsUtil.requestStoragePermission(mActivity, PermissionsUtil.RC_REQUEST_STORAGE_PERMISSIONS, screenWidth);
                        } else {
                            if (mDialog != null) {
                                mDialog.dismiss();
                                mDialog = null;
                            }
                            
                            AlbumDialog mAlbumDialog = mActivity.createAlbumDialog();
                            mAlbumDialog.setDismissListener(new AlbumDialogDismissListener());
                            mAlbumDialog.setSimpleImgMode(false);
                            // Identical to flag 3 except for RC_OPEN_ALBUM_FOR_PDF.
                            mAlbumDialog.setOperationFlag(MyParamsUtil.RC_OPEN_ALBUM_FOR_PDF);
                            mAlbumDialog.showDialog();
                        }
                        break;
                    case 5:
                        permissionGranted = PermissionsUtil.ifCameraPermissionGranted(mActivity);
                        if (!permissionGranted) {
                            PermissionsUtil.requestCameraPermission(mActivity, PermissionsUtil.RC_REQUEST_CAMERA_PERMISSIONS, screenWidth);
                        } else {
                            if (mDialog != null) {
                                mDialog.dismiss();
                                mDialog = null;
                            }
                            MyTransCameraDialog myCameraDialog = new MyTransCameraDialog(mActivity, 0.75f);
                            myCameraDialog.setMode(MyTransCameraDialog.SKETCH_MODE);
                            myCameraDialog.showDialog();
                        }
                        break;
                    case 6:
                        permissionGranted = PermissionsUtil.ifCameraPermissionGranted(mActivity);
                        if (!permissionGranted) {
                            PermissionsUtil.requestCameraPermission(mActivity, PermissionsUtil.RC_REQUEST_CAMERA_PERMISSIONS, screenWidth);
                        } else {
                            if (mDialog != null) {
                                mDialog.dismiss();
                                mDialog = null;
                            }
                            MyTransCameraDialog myCameraDialog = new MyTransCameraDialog(mActivity, 0.75f);
                            myCameraDialog.setMode(MyTransCameraDialog.REMOVE_WRITE_MODE);
                            myCameraDialog.showDialog();
                        }
                        break;
                    // Text translation needs no permission, so the menu is dismissed at once.
                    case 7:
                        if (mDialog != null) {
                            mDialog.dismiss();
                            mDialog = null;
                        }
                        TextTransDialog mTextTransDialog = new TextTransDialog(mActivity);
                        // The dialog starts with an empty string as its text.
                        mTextTransDialog.showDialog("");                       
                        break;
                    case 8:
                        // This branch has three outcomes once storage is granted. If the font is
                        // present, the menu closes and the subtitle album opens at once. If the
                        // font is absent and a network is available, the menu closes and
                        // downloadFont runs on a new thread, which opens the album itself when it
                        // is done. If neither holds, a toast is shown and the menu stays open.
                        permissionGranted = PermissionsUtil.ifStoragePermissionGranted(mActivity);
                        if (!permissionGranted) {
                            PermissionsUtil.requestStoragePermission(mActivity, PermissionsUtil.RC_REQUEST_STORAGE_PERMISSIONS, screenWidth);
                        } else {
                            // The file name checked here is the same one downloadFont writes,
                            // font1.ttf.
                            if (FontUtil.checkFontExists(mActivity, "font1.ttf")) {
                                if (mDialog != null) {
                                    mDialog.dismiss();
                                    mDialog = null;
                                }
                                // Opens the album directly on this thread, with no download and no
                                // progress dialog.
                                showSubtitleImgAlbum();
                            } else {
                                if (MyNetWorkUtil.isNetworkAvailable(mActivity)) {
                                    if (mDialog != null) {
                                        mDialog.dismiss();
                                        mDialog = null;
                                    }
                                    // The runnable holds only a weak reference to this object.
                                    // downloadFont then sends every UI step through myHandler and
                                    // does not touch views from the worker thread.
                                    new Thread(new DownloadFontRunnable(MyToolsDialog.this)).start();
                                } else {
                                    // With no network the menu stays open, so the user can tap
                                    // again once connected.
                                    MyToastUtil.showToast(mActivity, 
                                            mActivity.getString(R.string.network_unusable), screenWidth);
                                }
                            }
                        }                                              
                        break;
                    case 9:
                        if (mDialog != null) {
                            mDialog.dismiss();
                            mDialog = null;
                        }
                        // Opens the question-collection dialog for the user phone number copied
                        // from the activity in the constructor. No permission check is made.
                        QuestionCollectionDialog dialog  = 
                                new QuestionCollectionDialog(mActivity, myPhone);
                        dialog.showDialog();   
                        break;
                    case 10:
                        permissionGranted = PermissionsUtil.ifCameraPermissionGranted(mActivity);
                        if (!permissionGranted) {
                            PermissionsUtil.requestCameraPermission(mActivity, PermissionsUtil.RC_REQUEST_CAMERA_PERMISSIONS, screenWidth);
                        } else {
                            if (mDialog != null) {
                                mDialog.dismiss();
                                mDialog = null;
                            }
                            MyTransCameraDialog myCameraDialog = new MyTransCameraDialog(mActivity, 0.75f);
                            myCameraDialog.setMode(MyTransCameraDialog.QUESTION_MODE);
                            myCameraDialog.showDialog();
                        }
                        break;
                    case 11:
                        permissionGranted = PermissionsUtil.ifStoragePermissionGranted(mActivity);
                        if (!permissionGranted) {
                            PermissionsUtil.requestStoragePermission(mActivity, PermissionsUtil.RC_REQUEST_STORAGE_PERMISSIONS, screenWidth);
                        } else {
                            if (mDialog != null) {
                                mDialog.dismiss();
                                mDialog = null;
                            }
                            
                            AlbumDialog mAlbumDialog = mActivity.createAlbumDialog();
                            mAlbumDialog.setDismissListener(new AlbumDialogDismissListener());
                            mAlbumDialog.setSimpleImgMode(false);
                            // Same album flow as flags 3 and 4, with RC_OPEN_ALBUM_FOR_EDIT.
                            mAlbumDialog.setOperationFlag(MyParamsUtil.RC_OPEN_ALBUM_FOR_EDIT);
                            mAlbumDialog.showDialog();
                        }
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {           
            }
        }
    }
    
    /**
     * Static, so it keeps no implicit reference to the outer object. The WeakReference lets the
     * menu object be collected while messages are still queued. Because it uses the no-argument
     * constructor, it binds to the Looper of the thread that runs the MyToolsDialog constructor,
     * so that thread must have a Looper, and every handleMy call runs there.
     */
    private static class MyHandler extends Handler {
        
        private WeakReference<MyToolsDialog>  reference;
        
        MyHandler(MyToolsDialog mViewDialog1) {
            reference = new WeakReference<MyToolsDialog>(mViewDialog1);
        }
        
        public void handleMessage(Message msg) {
            try {
                MyToolsDialog mViewDialog1 = reference.get();
                // Messages that arrive after the MyToolsDialog has been collected are dropped
                // without any action.
                if(mViewDialog1 != null) {
                    mViewDialog1.handleMy(msg);
                }
            } catch (Exception e) {         
            }
        }
    }
    
    /**
     * Static with a WeakReference, so a running download thread does not itself keep the
     * MyToolsDialog reachable.
     */
    private static class DownloadFontRunnable implements Runnable {

        private WeakReference<MyToolsDialog> reference;

        DownloadFontRunnable(MyToolsDialog mViewDialog1) {
            reference = new WeakReference<MyToolsDialog>(mViewDialog1);
        }

        public void run() {
            // Runs downloadFont on the worker thread, so all blocking network and file work stays
            // off the handler's thread.
            reference.get().downloadFont();
        }

    }
    
    /**
     * what codes for handleMy. The values only have to differ from one another within this
     * handler. MSG_SHOW_SUBTITLE_ALBUM is posted after the download finishes its copy, and
     * MSG_TOAST carries its text in msg.obj.
     */
    private static final int MSG_SHOW_SUBTITLE_ALBUM = 1;
    private static final int MSG_TOAST = 2;
    /**
     * These bracket the font download: SHOW is the first thing downloadFont sends, and HIDE is
     * sent from its finally block.
     */
    private static final int MSG_TRANS_SHOW_PROGRESS = 5;
    private static final int MSG_TRANS_HIDE_PROGRESS = 6;
    /**
     * Source of the sizes, the user phone number, the album dialogs and the permission requests.
     * It is held strongly for as long as this object lives.
     */
    private CommunityActivity mActivity;
    /**
     * screenWidth is the base unit for every size in showDialog. These values are copied once in
     * the constructor, so later changes in the activity are not seen here.
     */
    private int screenWidth;
    private int screenHeight;
    private int titleH;
    /**
     * Passed to QuestionCollectionDialog by flag 9.
     */
    private String myPhone;
    /**
     * Set only by showSubtitleImgAlbum. The album branches in onClick use their own local of the
     * same name.
     */
    private AlbumDialog mAlbumDialog;
    /**
     * Added to the container's bottom margin on API 21 and above, where the menu window is made to
     * draw under the navigation bar.
     */
    private int navigationBarH;
    private int titleMarginTop;
    /**
     * Label text size in pixels. The constructor sets it from screenWidth and the app text-size
     * setting.
     */
    private float optionTxtSize;
    /**
     * The only path by which downloadFont, running on its worker thread, reaches the UI.
     */
    private MyHandler myHandler;
    /**
     * Created once here and reused by both the show-progress and hide-progress messages.
     */
    private MyProgressDialog mMyProgressDialog;
    
    public MyToolsDialog(CommunityActivity mActivity) {
        this.mActivity = mActivity;
        this.screenWidth = mActivity.screenWidth;
        this.screenHeight = mActivity.screenHeight;
        this.titleH = mActivity.titleH;
        this.myPhone = mActivity.mUserPhone;
        this.navigationBarH = mActivity.navigationBarH;
        this.titleMarginTop = mActivity.titleMarginTop;
        // The handler and the progress dialog are both created before any download can start,
        // because downloadFont relies on both.
        this.myHandler = new MyHandler(this);
        this.mMyProgressDialog = new MyProgressDialog(mActivity, screenWidth);
        // The default label size is 3.6% of the screen width. Settings 1, 2 and 3 shrink it to
        // 3.15%, 3.30% and 3.45%; any other value keeps the default. On a 1080 px screen that
        // gives 38.88 px by default, 34.02 for setting 1, 35.64 for setting 2 and 37.26 for
        // setting 3.
        optionTxtSize = screenWidth * 0.036f;
        if (MyApplication.appTxtSize == 1) {               
            optionTxtSize = screenWidth * 0.0315f;
        } else if (MyApplication.appTxtSize == 2) {          
            optionTxtSize = screenWidth * 0.0330f;
        } else if (MyApplication.appTxtSize == 3) {
            optionTxtSize = screenWidth * 0.0345f;
        }
    }
    
    /**
     * Builds the whole menu in code on every call, so each call creates a new Dialog with new
     * listeners and nothing is cached between calls. Any exception is swallowed; if one happens
     * before show(), no menu appears.
     */
    public void showDialog() {
        try {
         
            // With a null parent the third argument has no effect. The view is attached later
            // through setContentView.
            View mView = LayoutInflater.from(mActivity).inflate(R.layout.dialog_show_options, null, true);
            mView.setBackgroundResource(R.drawable.dialog_bg12);
            
            // Top and bottom spacing of the button area as fractions of the screen width. On a
            // 1080 px screen that is 179 px above and 203 px below, after the int casts truncate
            // 179.28 and 203.04.
            int containerMT = (int) (screenWidth * 0.166f);
            int containerMB = (int) (screenWidth * 0.188f);          
            
            LinearLayout container = (LinearLayout) mView.findViewById(R.id.dialog_show_options_container);
            // The cast requires the container's parent layout to supply margin-capable params. If
            // it does not, the ClassCastException ends showDialog through the outer catch and no
            // dialog is shown. containerParams is kept and reused at the end to add the
            // navigation-bar height.
            ViewGroup.MarginLayoutParams containerParams = (ViewGroup.MarginLayoutParams) container.getLayoutParams();
            containerParams.setMargins(0, containerMT, 0, containerMB);
            container.setLayoutParams(containerParams);
            
            // The Dialog is created before any button because every MyToolListener and the shared
            // touch listener need a reference to it.
            Dialog mDialog = new Dialog(mActivity, R.style.bottom_dialog);   
            // One touch listener is shared by the root view and all the buttons. It is given the
            // dialog and the screen width.
            MyVwTouchListener mMyVwTouchListener = new MyVwTouchListener(mDialog, screenWidth);
            // A clickable root consumes the initial DOWN event even when the touch listener
            // returns false, so the root keeps receiving the rest of each gesture.
            mView.setClickable(true);
            mView.setOnTouchListener(mMyVwTouchListener);
            
            // Shared sizes for every button. On a 1080 px screen each button gets 48 px side
            // margins (48.6 truncated), a 70 px square icon (70.2 truncated) and 32 px between
            // icon and label (32.4 truncated).
            int lytMW = (int) (screenWidth * 0.045f);
            int imgL = (int) (screenWidth * 0.065f);
            int imgMB = (int) (screenWidth * 0.03f);
            // One colour shared by every label in the menu.
            int txtColor = -9144190;
            
            // 行1开始-------------------------------
            LinearLayout btnOuterContainer = new LinearLayout(mActivity);
            // Each row wraps its content and is centered horizontally. With no weights, a row's
            // width is the sum of its buttons' widths plus their margins, so rows with wider
            // labels come out wider.
            LinearLayout.LayoutParams btnOuterContainerParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            btnOuterContainerParams.gravity = Gravity.CENTER_HORIZONTAL;
            btnOuterContainer.setLayoutParams(btnOuterContainerParams);
            container.addView(btnOuterContainer);
            
            // 拍照翻译--------------
            LinearLayout btnContainer = new LinearLayout(mActivity);
            // Photo translate, flag 1. Every button repeats this pattern: a vertical LinearLayout
            // holding a square icon above a bold label. The click listener and the shared touch
            // listener are set on the container; the icon and label are not clickable, so taps on
            // them reach the container.
            btnContainer.setOrientation(LinearLayout.VERTICAL);
            LinearLayout.LayoutParams btnContainerParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            btnContainerParams.setMargins(lytMW, 0, lytMW, 0);
            btnContainer.setLayoutParams(btnContainerParams);
            
            ImageView imgIcon = new ImageView(mActivity);
            LinearLayout.LayoutParams imgIconParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            imgIconParams.width = imgL;
            imgIconParams.height = imgL;
            imgIconParams.gravity = Gravity.CENTER_HORIZONTAL;
            imgIconParams.setMargins(0, 0, 0, imgMB);
            imgIcon.setLayoutParams(imgIconParams);
            // CENTER_INSIDE shrinks the drawable to fit the square and keeps its aspect ratio, but
            // never scales it up.
            imgIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            imgIcon.setImageResource(R.drawable.study_tool_1);
            btnContainer.addView(imgIcon);
            
            TextView txtvw = new TextView(mActivity);
            // COMPLEX_UNIT_PX is used because optionTxtSize is already in pixels. The default sp
            // unit would scale it again by the system font scale.
            txtvw.setTextSize(TypedValue.COMPLEX_UNIT_PX, optionTxtSize);
            txtvw.setText("拍照翻译");
            txtvw.setTextColor(txtColor);
            txtvw.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            LinearLayout.LayoutParams txtvwParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            txtvwParams.gravity = Gravity.CENTER_HORIZONTAL;
            txtvw.setLayoutParams(txtvwParams);
            btnContainer.addView(txtvw);
            
            btnOuterContainer.addView(btnContainer);
            
            // The flag given here, and in every later button, must match a case number in
            // MyToolListener.onClick. The flag, not the button's position, decides which tool
            // opens.
            btnContainer.setOnClickListener(new MyToolListener(mDialog, 1)); 
            btnContainer.setOnTouchListener(mMyVwTouchListener);
            // 拍照翻译--------------
            
            // 文字提取--------------
            LinearLayout btnContainer1 = new LinearLayout(mActivity);
            // Text extraction, flag 2, built the same way as the first button.
            btnContainer1.setOrientation(LinearLayout.VERTICAL);
            LinearLayout.LayoutParams btnContainerParams1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            btnContainerParams1.setMargins(lytMW, 0, lytMW, 0);
            btnContainer1.setLayoutParams(btnContainerParams1);
            
            ImageView imgIcon1 = new ImageView(mActivity);
            LinearLayout.LayoutParams imgIconParams1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            imgIconParams1.width = imgL;
            imgIconParams1.height = imgL;
            imgIconParams1.gravity = Gravity.CENTER_HORIZONTAL;
            imgIconParams1.setMargins(0, 0, 0, imgMB);
            imgIcon1.setLayoutParams(imgIconParams1);
            imgIcon1.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            imgIcon1.setImageResource(R.drawable.study_tool_2);
            btnContainer1.addView(imgIcon1);
            
            TextView txtvw1 = new TextView(mActivity);
            txtvw1.setTextSize(TypedValue.COMPLEX_UNIT_PX, optionTxtSize);
            txtvw1.setText("文字提取");
            txtvw1.setTextColor(txtColor);
            txtvw1.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            LinearLayout.LayoutParams txtvwParams1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            txtvwParams1.gravity = Gravity.CENTER_HORIZONTAL;
            txtvw1.setLayoutParams(txtvwParams1);
            btnContainer1.addView(txtvw1);
            
            btnOuterContainer.addView(btnContainer1);
            
            btnContainer1.setOnClickListener(new MyToolListener(mDialog, 2));     
            btnContainer1.setOnTouchListener(mMyVwTouchListener);
            // 文字提取--------------
            
            // 长图拼接--------------
            LinearLayout btnContainer2 = new LinearLayout(mActivity);
            // Long-image stitching, flag 3, which opens the album with the long-image operation
            // flag.
            btnContainer2.setOrientation(LinearLayout.VERTICAL);
            
            LinearLayout.LayoutParams btnContainerParams2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            btnContainerParams2.setMargins(lytMW, 0, lytMW, 0);
            btnContainer2.setLayoutParams(btnContainerParams2);
            
            ImageView imgIcon2 = new ImageView(mActivity);
            LinearLayout.LayoutParams imgIconParams2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            imgIconParams2.width = imgL;
            imgIconParams2.height = imgL;
            imgIconParams2.gravity = Gravity.CENTER_HORIZONTAL;
            imgIconParams2.setMargins(0, 0, 0, imgMB);
            imgIcon2.setLayoutParams(imgIconParams2);
            imgIcon2.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            imgIcon2.setImageResource(R.drawable.study_tool_3);
            btnContainer2.addView(imgIcon2);
           
            TextView txtvw2 = new TextView(mActivity);
            txtvw2.setTextSize(TypedValue.COMPLEX_UNIT_PX, optionTxtSize);
            txtvw2.setText("长图拼接");
            txtvw2.setTextColor(txtColor);
            txtvw2.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            LinearLayout.LayoutParams txtvwParams2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            txtvwParams2.gravity = Gravity.CENTER_HORIZONTAL;
            txtvw2.setLayoutParams(txtvwParams2);
            btnContainer2.addView(txtvw2);
            
            btnOuterContainer.addView(btnContainer2);
            
            btnContainer2.setOnClickListener(new MyToolListener(mDialog, 3));  
            btnContainer2.setOnTouchListener(mMyVwTouchListener);
            // 长图拼接--------------
            
            // 图转pdf--------------
            LinearLayout btnContainer3 = new LinearLayout(mActivity);
            // Image to PDF, flag 4, which also depends on the API 21 check in onClick.
            btnContainer3.setOrientation(LinearLayout.VERTICAL);
            
            LinearLayout.LayoutParams btnContainerParams3 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            btnContainerParams3.setMargins(lytMW, 0, lytMW, 0);
            btnContainer3.setLayoutParams(btnContainerParams3);
            
            ImageView imgIcon3 = new ImageView(mActivity);
            LinearLayout.LayoutParams imgIconParams3 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            imgIconParams3.width = imgL;
            imgIconParams3.height = imgL;
            imgIconParams3.gravity = Gravity.CENTER_HORIZONTAL;
            imgIconParams3.setMargins(0, 0, 0, imgMB);
            imgIcon3.setLayoutParams(imgIconParams3);
            imgIcon3.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            imgIcon3.setImageResource(R.drawable.study_tool_4);
            btnContainer3.addView(imgIcon3);
           
            TextView txtvw3 = new TextView(mActivity);
            txtvw3.setTextSize(TypedValue.COMPLEX_UNIT_PX, optionTxtSize);
            txtvw3.setText("图转pdf");
            txtvw3.setTextColor(txtColor);
            txtvw3.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            LinearLayout.LayoutParams txtvwParams3 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            txtvwParams3.gravity = Gravity.CENTER_HORIZONTAL;
            txtvw3.setLayoutParams(txtvwParams3);
            btnContainer3.addView(txtvw3);
            
            btnOuterContainer.addView(btnContainer3);
            
            btnContainer3.setOnClickListener(new MyToolListener(mDialog, 4));  
            btnContainer3.setOnTouchListener(mMyVwTouchListener);
            // 图转pdf--------------
            
            // 行1结束-------------------------------
          
            // 行2开始-------------------------------
            LinearLayout btnOuterContainer1 = new LinearLayout(mActivity);            
            LinearLayout.LayoutParams btnOuterContainerParams1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            btnOuterContainerParams1.gravity = Gravity.CENTER_HORIZONTAL;
            // Rows 2 and 3 sit 97 px below the row above on a 1080 px screen (0.09 × 1080 = 97.2,
            // truncated). Row 1 has no top margin and relies on the container's top margin.
            btnOuterContainerParams1.topMargin = (int) (screenWidth * 0.09f);
            btnOuterContainer1.setLayoutParams(btnOuterContainerParams1);
            container.addView(btnOuterContainer1);
            
            // 素描相机--------------
            LinearLayout btnContainer4 = new LinearLayout(mActivity);
            // Sketch camera, flag 5, the first button of row 2.
            btnContainer4.setOrientation(LinearLayout.VERTICAL);
            LinearLayout.LayoutParams btnContainerParams4 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            btnContainerParams4.setMargins(lytMW, 0, lytMW, 0);
            btnContainer4.setLayoutParams(btnContainerParams4);
            
            ImageView imgIcon4 = new ImageView(mActivity);
            LinearLayout.LayoutParams imgIconParams4 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            imgIconParams4.width = imgL;
            imgIconParams4.height = imgL;
            imgIconParams4.gravity = Gravity.CENTER_HORIZONTAL;
            imgIconParams4.setMargins(0, 0, 0, imgMB);
            imgIcon4.setLayoutParams(imgIconParams4);
            imgIcon4.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            imgIcon4.setImageResource(R.drawable.study_tool_5);
            btnContainer4.addView(imgIcon4);
           
            TextView txtvw4 = new TextView(mActivity);
            txtvw4.setTextSize(TypedValue.COMPLEX_UNIT_PX, optionTxtSize);
            txtvw4.setText("素描相机");
            txtvw4.setTextColor(txtColor);
            txtvw4.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            LinearLayout.LayoutParams txtvwParams4 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            txtvwParams4.gravity = Gravity.CENTER_HORIZONTAL;
            txtvw4.setLayoutParams(txtvwParams4);
            btnContainer4.addView(txtvw4);
            
            btnOuterContainer1.addView(btnContainer4);
            
            btnContainer4.setOnClickListener(new MyToolListener(mDialog, 5));
            btnContainer4.setOnTouchListener(mMyVwTouchListener);
            // 素描相机--------------
            
            // 手写擦除--------------
            LinearLayout btnContainer5 = new LinearLayout(mActivity);
            // Handwriting erase, flag 6.
            btnContainer5.setOrientation(LinearLayout.VERTICAL);
            
            LinearLayout.LayoutParams btnContainerParams5 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            btnContainerParams5.setMargins(lytMW, 0, lytMW, 0);
            btnContainer5.setLayoutParams(btnContainerParams5);
            
            ImageView imgIcon5 = new ImageView(mActivity);
            LinearLayout.LayoutParams imgIconParams5 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            imgIconParams5.width = imgL;
            imgIconParams5.height = imgL;
            imgIconParams5.gravity = Gravity.CENTER_HORIZONTAL;
            imgIconParams5.setMargins(0, 0, 0, imgMB);
            imgIcon5.setLayoutParams(imgIconParams5);
            imgIcon5.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            imgIcon5.setImageResource(R.drawable.study_tool_6);
            btnContainer5.addView(imgIcon5);
           
            TextView txtvw5 = new TextView(mActivity);
            txtvw5.setTextSize(TypedValue.COMPLEX_UNIT_PX, optionTxtSize);
            txtvw5.setText("手写擦除");
            txtvw5.setTextColor(txtColor);
            txtvw5.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            LinearLayout.LayoutParams txtvwParams5 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            txtvwParams5.gravity = Gravity.CENTER_HORIZONTAL;
            txtvw5.setLayoutParams(txtvwParams5);
            btnContainer5.addView(txtvw5);
            
            btnOuterContainer1.addView(btnContainer5);
            
            btnContainer5.setOnClickListener(new MyToolListener(mDialog, 6));
            btnContainer5.setOnTouchListener(mMyVwTouchListener);
            // 手写擦除--------------
            
            // 字幕图片--------------
            LinearLayout btnContainer6 = new LinearLayout(mActivity);
            // The third button of row 2 uses flag 8 and the study_tool_8 icon, while the
            // text-translation button placed after it uses flag 7. The order in the row and the
            // flag numbers therefore differ.
            btnContainer6.setOrientation(LinearLayout.VERTICAL);
            LinearLayout.LayoutParams btnContainerParams6 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            btnContainerParams6.setMargins(lytMW, 0, lytMW, 0);
            btnContainer6.setLayoutParams(btnContainerParams6);
            
            ImageView imgIcon6 = new ImageView(mActivity);
            LinearLayout.LayoutParams imgIconParams6 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            imgIconParams6.width = imgL;
            imgIconParams6.height = imgL;
            imgIconParams6.gravity = Gravity.CENTER_HORIZONTAL;
            imgIconParams6.setMargins(0, 0, 0, imgMB);
            imgIcon6.setLayoutParams(imgIconParams6);
            imgIcon6.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            imgIcon6.setImageResource(R.drawable.study_tool_8
                    );
            btnContainer6.addView(imgIcon6);
            
            TextView txtvw6 = new TextView(mActivity);
            txtvw6.setTextSize(TypedValue.COMPLEX_UNIT_PX, optionTxtSize);
            txtvw6.setText("字幕图片");
            txtvw6.setTextColor(txtColor);
            txtvw6.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            LinearLayout.LayoutParams txtvwParams6 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            txtvwParams6.gravity = Gravity.CENTER_HORIZONTAL;
            txtvw6.setLayoutParams(txtvwParams6);
            btnContainer6.addView(txtvw6);
            
            btnOuterContainer1.addView(btnContainer6);
            
            btnContainer6.setOnClickListener(new MyToolListener(mDialog, 8)); 
            btnContainer6.setOnTouchListener(mMyVwTouchListener);  
            // 字幕图片-------------- 
            
            // 文本翻译-------------- 
            LinearLayout btnContainer7 = new LinearLayout(mActivity);
            // Text translation, flag 7, the last button of row 2 and the only tool here besides
            // flag 9 that needs no permission.
            btnContainer7.setOrientation(LinearLayout.VERTICAL);
            LinearLayout.LayoutParams btnContainerParams7 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            btnContainerParams7.setMargins(lytMW, 0, lytMW, 0);
            btnContainer7.setLayoutParams(btnContainerParams7);
            
            ImageView imgIcon7 = new ImageView(mActivity);
            LinearLayout.LayoutParams imgIconParams7 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            imgIconParams7.width = imgL;
            imgIconParams7.height = imgL;
            imgIconParams7.gravity = Gravity.CENTER_HORIZONTAL;
            imgIconParams7.setMargins(0, 0, 0, imgMB);
            imgIcon7.setLayoutParams(imgIconParams7);
            imgIcon7.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            imgIcon7.setImageResource(R.drawable.study_tool_7);
            btnContainer7.addView(imgIcon7);
           
            TextView txtvw7 = new TextView(mActivity);
            txtvw7.setTextSize(TypedValue.COMPLEX_UNIT_PX, optionTxtSize);
            txtvw7.setText("文本翻译");
            txtvw7.setTextColor(txtColor);
            txtvw7.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            LinearLayout.LayoutParams txtvwParams7 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            txtvwParams7.gravity = Gravity.CENTER_HORIZONTAL;
            txtvw7.setLayoutParams(txtvwParams7);
            btnContainer7.addView(txtvw7);
            
            btnOuterContainer1.addView(btnContainer7);
            
            btnContainer7.setOnClickListener(new MyToolListener(mDialog, 7)); 
            btnContainer7.setOnTouchListener(mMyVwTouchListener);
            // 文本翻译-------------- 
            
            // 行2结束-------------------------------
            
            // 行3开始-------------------------------            
            LinearLayout btnOuterContainer2 = new LinearLayout(mActivity);            
            LinearLayout.LayoutParams btnOuterContainerParams2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            btnOuterContainerParams2.gravity = Gravity.CENTER_HORIZONTAL;
            btnOuterContainerParams2.topMargin = (int) (screenWidth * 0.09f);
            btnOuterContainer2.setLayoutParams(btnOuterContainerParams2);
            container.addView(btnOuterContainer2);
            
            // 图片编辑--------------
            LinearLayout btnContainer8 = new LinearLayout(mActivity);
            // Image editing, flag 11, with the study_tool_11 icon, the first button of row 3.
            btnContainer8.setOrientation(LinearLayout.VERTICAL);
            LinearLayout.LayoutParams btnContainerParams8 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            btnContainerParams8.setMargins(lytMW, 0, lytMW, 0);
            btnContainer8.setLayoutParams(btnContainerParams8);
            
            ImageView imgIcon8 = new ImageView(mActivity);
            LinearLayout.LayoutParams imgIconParams8 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            imgIconParams8.width = imgL;
            imgIconParams8.height = imgL;
            imgIconParams8.gravity = Gravity.CENTER_HORIZONTAL;
            imgIconParams8.setMargins(0, 0, 0, imgMB);
            imgIcon8.setLayoutParams(imgIconParams8);
            imgIcon8.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            imgIcon8.setImageResource(R.drawable.study_tool_11);
            btnContainer8.addView(imgIcon8);
           
            TextView txtvw8 = new TextView(mActivity);
            txtvw8.setTextSize(TypedValue.COMPLEX_UNIT_PX, optionTxtSize);
            txtvw8.setText("图片编辑");
            txtvw8.setTextColor(txtColor);
            txtvw8.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            LinearLayout.LayoutParams txtvwParams8 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            txtvwParams8.gravity = Gravity.CENTER_HORIZONTAL;
            txtvw8.setLayoutParams(txtvwParams8);
            btnContainer8.addView(txtvw8);
            
            btnOuterContainer2.addView(btnContainer8);
            
            btnContainer8.setOnClickListener(new MyToolListener(mDialog, 11));
            btnContainer8.setOnTouchListener(mMyVwTouchListener);
            // 图片编辑--------------
            
            // 错题笔记--------------
            LinearLayout btnContainer9 = new LinearLayout(mActivity);
            // Wrong-question notes, flag 9. It is the only button in row 3 apart from image
            // editing that is shown.
            btnContainer9.setOrientation(LinearLayout.VERTICAL);
            
            LinearLayout.LayoutParams btnContainerParams9 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            btnContainerParams9.setMargins(lytMW, 0, lytMW, 0);
            btnContainer9.setLayoutParams(btnContainerParams9);
            
            ImageView imgIcon9 = new ImageView(mActivity);
            LinearLayout.LayoutParams imgIconParams9 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            imgIconParams9.width = imgL;
            imgIconParams9.height = imgL;
            imgIconParams9.gravity = Gravity.CENTER_HORIZONTAL;
            imgIconParams9.setMargins(0, 0, 0, imgMB);
            imgIcon9.setLayoutParams(imgIconParams9);
            imgIcon9.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            imgIcon9.setImageResource(R.drawable.study_tool_9);
            btnContainer9.addView(imgIcon9);
           
            TextView txtvw9 = new TextView(mActivity);
            txtvw9.setTextSize(TypedValue.COMPLEX_UNIT_PX, optionTxtSize);
            txtvw9.setText("错题笔记");
            txtvw9.setTextColor(txtColor);
            txtvw9.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            LinearLayout.LayoutParams txtvwParams9 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            txtvwParams9.gravity = Gravity.CENTER_HORIZONTAL;
            txtvw9.setLayoutParams(txtvwParams9);
            btnContainer9.addView(txtvw9);
            
            btnContainer9.setVisibility(View.VISIBLE);
            btnOuterContainer2.addView(btnContainer9);
            
            btnContainer9.setOnClickListener(new MyToolListener(mDialog, 9));
            btnContainer9.setOnTouchListener(mMyVwTouchListener);
            // 错题笔记--------------
            
            // 拍照搜题--------------
            LinearLayout btnContainer10 = new LinearLayout(mActivity);
            // First of two photo-question-search slots in row 3, both built like the other
            // buttons.
            btnContainer10.setOrientation(LinearLayout.VERTICAL);
            LinearLayout.LayoutParams btnContainerParams10 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            btnContainerParams10.setMargins(lytMW, 0, lytMW, 0);
            btnContainer10.setLayoutParams(btnContainerParams10);
            
            ImageView imgIcon10 = new ImageView(mActivity);
            LinearLayout.LayoutParams imgIconParams10 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            imgIconParams10.width = imgL;
            imgIconParams10.height = imgL;
            imgIconParams10.gravity = Gravity.CENTER_HORIZONTAL;
            imgIconParams10.setMargins(0, 0, 0, imgMB);
            imgIcon10.setLayoutParams(imgIconParams10);
            imgIcon10.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            imgIcon10.setImageResource(R.drawable.study_tool_5);
            btnContainer10.addView(imgIcon10);
            
            TextView txtvw10 = new TextView(mActivity);
            txtvw10.setTextSize(TypedValue.COMPLEX_UNIT_PX, optionTxtSize);
            txtvw10.setText("拍照搜题");
            txtvw10.setTextColor(txtColor);
            txtvw10.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            LinearLayout.LayoutParams txtvwParams10 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            txtvwParams10.gravity = Gravity.CENTER_HORIZONTAL;
            txtvw10.setLayoutParams(txtvwParams10);
            btnContainer10.addView(txtvw10);
            
            // INVISIBLE, unlike GONE, keeps the slot's space in the layout. Row 3 therefore stays
            // as wide as a four-slot row, and its two visible buttons keep the positions they
            // would have beside two more buttons.
            btnContainer10.setVisibility(View.INVISIBLE);
            btnOuterContainer2.addView(btnContainer10);
            
            // While the slot is invisible it gets no taps, because a parent ViewGroup passes
            // touches only to visible or animating children. Its flag 5 listener takes effect only
            // if the slot is made visible.
            btnContainer10.setOnClickListener(new MyToolListener(mDialog, 5));
            btnContainer10.setOnTouchListener(mMyVwTouchListener);
            // 拍照搜题--------------
            
            // 拍照搜题--------------
            LinearLayout btnContainer11 = new LinearLayout(mActivity);
            // Second hidden slot, built like the one before, with the same label, icon, visibility
            // and flag. Row 3 holds four slots, and only the first two show.
            btnContainer11.setOrientation(LinearLayout.VERTICAL);
            LinearLayout.LayoutParams btnContainerParams11 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            btnContainerParams11.setMargins(lytMW, 0, lytMW, 0);
            btnContainer11.setLayoutParams(btnContainerParams11);
            
            ImageView imgIcon11 = new ImageView(mActivity);
            LinearLayout.LayoutParams imgIconParams11 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            imgIconParams11.width = imgL;
            imgIconParams11.height = imgL;
            imgIconParams11.gravity = Gravity.CENTER_HORIZONTAL;
            imgIconParams11.setMargins(0, 0, 0, imgMB);
            imgIcon11.setLayoutParams(imgIconParams11);
            imgIcon11.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            imgIcon11.setImageResource(R.drawable.study_tool_5);
            btnContainer11.addView(imgIcon11);
               
            TextView txtvw11 = new TextView(mActivity);
            txtvw11.setTextSize(TypedValue.COMPLEX_UNIT_PX, optionTxtSize);
            txtvw11.setText("拍照搜题");
            txtvw11.setTextColor(txtColor);
            txtvw11.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            LinearLayout.LayoutParams txtvwParams11 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            txtvwParams11.gravity = Gravity.CENTER_HORIZONTAL;
            txtvw11.setLayoutParams(txtvwParams11);
            btnContainer11.addView(txtvw11);
            btnContainer11.setVisibility(View.INVISIBLE);
            btnOuterContainer2.addView(btnContainer11);
            
            btnContainer11.setOnClickListener(new MyToolListener(mDialog, 5));
            btnContainer11.setOnTouchListener(mMyVwTouchListener);
            // 拍照搜题--------------
            
            // 行3结束-------------------------------
            
            mDialog.setContentView(mView);
            // Tapping outside or pressing back closes the menu without choosing a tool. No cancel
            // listener is set, so nothing else runs.
            mDialog.setCanceledOnTouchOutside(true);
            mDialog.setCancelable(true);
            mDialog.show();
            // Window attributes are changed after show(). The width becomes the full screen width
            // (factor 1.0), and BOTTOM gravity anchors the sheet to the bottom edge of the screen.
            Window w = mDialog.getWindow();
            WindowManager.LayoutParams lp = w.getAttributes();
            int dialogWidth = (int) (screenWidth * 1.0f);
            lp.width = dialogWidth;
            lp.gravity = Gravity.BOTTOM;
            w.setAttributes(lp);

            // From API 21 the window draws the system bar backgrounds itself, lays out fullscreen
            // and makes the navigation bar translucent, so the sheet extends under the navigation
            // bar. The bottom margin grows by navigationBarH to keep the last row above that bar:
            // with a 126 px bar, 203 + 126 = 329 px. LIGHT_STATUS_BAR only has an effect from API
            // 23. Below API 21 the earlier margin stays.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // A failure inside this block leaves the dialog shown with the earlier margins and
                // still lets the window animation below be set.
                try {
                    w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                    w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    w.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                    w.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                    containerParams.setMargins(0, containerMT, 0, containerMB + navigationBarH);
                    container.setLayoutParams(containerParams);
                } catch (Exception e) { 
                }
            }
            
            // The animation style is set as the last step, and it is reached even if the API 21
            // block failed.
            w.setWindowAnimations(R.style.dialogWindowAnim3);
        } catch(Exception e) {            
        }
    }
    
    /**
     * Runs on the handler's thread, so every UI reaction to the download happens here. Unknown
     * what codes are ignored.
     */
    private void handleMy(Message msg) {
        switch (msg.what) {
            case MSG_SHOW_SUBTITLE_ALBUM:
                showSubtitleImgAlbum();
                break;
            case MSG_TOAST:
                // String.valueOf turns a null obj into the text "null" instead of throwing.
                MyToastUtil.showToast(mActivity, String.valueOf(msg.obj), screenWidth);
                break;
            case MSG_TRANS_SHOW_PROGRESS:
                // Shown before the download begins, with an argument of 30000. It is paired with
                // MSG_TRANS_HIDE_PROGRESS, which downloadFont sends from its finally block.
                mMyProgressDialog.showProgress(30000);
                break;
            case MSG_TRANS_HIDE_PROGRESS:
                mMyProgressDialog.closeProgressWithMinInterval();
                break;
            default:
                break;
        }      
    }

    /**
     * Runs on the worker thread started by flag 8. It asks the server for the font record,
     * downloads the file it points to into a .tmp file in the app's external files directory, and
     * renames that file to font1.ttf. Progress, the success step and any failure are all sent
     * through myHandler and are never shown directly from this thread.
     */
    private void downloadFont() {
        InputStream is = null;
        FileOutputStream fos = null;
        BufferedInputStream bis = null;
        File file = null;
        File tempFile = null;
        HttpURLConnection conn = null;
        try {
            // Sent first, so the progress dialog shows while the metadata request and the download
            // run.
            myHandler.sendEmptyMessage(MSG_TRANS_SHOW_PROGRESS);

            String strUrl = "https://memory-app.example/memory/font?id=1";
            // The response is parsed as JSON and must hold a "font" object with a "fontUrl"
            // string. A missing key throws JSONException and a non-object value throws
            // ClassCastException; both land in the catch like a network error.
            String result = GetDataFromServer.getAesStringFromServer(strUrl);

            JSONObject json = new JSONObject(result);
            JSONObject mJSONObject = (JSONObject) json.get("font");
            String fontUrl = mJSONObject.getString("fontUrl");
            // fontUrl goes through GetDataFromServer.toServerUrl before it is used as the download
            // address.
            URL url = new URL(GetDataFromServer.toServerUrl(fontUrl));
            conn = (HttpURLConnection) url.openConnection();
            // A connect attempt gives up after 5000 ms, and the failure goes to the catch below.
            conn.setConnectTimeout(5000);

            // The app-specific external files directory needs no storage permission from API 19
            // on. mkdirs creates every missing level of the nested path.
            File fileDirectory = new File(mActivity.getExternalFilesDir(null), "/.shnyxp/font/");
            if (!fileDirectory.exists()) {
                fileDirectory.mkdirs();
            }

            // The download is written under a .tmp name first, so a partly written file never sits
            // under the final font name while the copy is in progress.
            String tempName = "font1.ttf.tmp";
            file = new File(fileDirectory, "font1.ttf");
            tempFile = new File(fileDirectory, tempName);
            // The old font and any leftover temp file are both deleted before the download. From
            // this point on, font1.ttf is absent until the final rename.
            if (file.exists()) {
                file.delete();
            }
            if(tempFile.exists()) {
                tempFile.delete();
            }
            is = conn.getInputStream();

            fos = new FileOutputStream(tempFile);
            bis = new BufferedInputStream(is);
            // Copies in chunks of up to 1024 bytes until read returns -1 at the end of the stream.
            // Only the first len bytes of each chunk are written; a 2500-byte font is read as
            // 1024, 1024 and 452 bytes.
            byte [] buffer = new byte[1024];
            try {
                int len;
                while ((len=bis.read(buffer)) != -1) {
                    fos.write(buffer, 0, len);
                }
            } finally {
                // The inner finally closes the file stream and both input streams before the outer
                // finally does the rename. Errors while closing are ignored.
                try {
                    if (fos != null) {
                        fos.close();
                    }
                    if (bis != null) {
                        bis.close();
                    }
                    if (is != null) {
                        is.close();
                    }
                } catch (Exception e2) {
                }
            }
            // Reached only when the copy finished without an exception. The subtitle album is then
            // opened by handleMy on the handler's thread.
            myHandler.sendEmptyMessage(MSG_SHOW_SUBTITLE_ALBUM);
        } catch (Exception e) {
            // Any failure, whether from the server call, JSON parsing, the connection or the copy,
            // deletes both the temp file and font1.ttf. The toast text is the same
            // network_unusable string whatever the cause.
            if (tempFile != null && file != null) {
                try {
                    tempFile.delete();
                    file.delete();
                } catch (Exception e1) {
                }
            }
            // The toast text travels in msg.obj and is read back by handleMy with String.valueOf.
            myHandler.obtainMessage(MSG_TOAST, 
                    mActivity.getString(R.string.network_unusable)).sendToTarget();
        } finally {
            try {
                // Closed again here to cover failures after the stream was opened but before the
                // inner try was entered, such as the FileOutputStream constructor throwing.
                if (is != null) {
                    is.close();
                }
            } catch (Exception e3) {
            }
            // Releases the connection on every path, whether the download succeeded or failed.
            if (conn != null) {
                conn.disconnect();
            }
            // the downloaded temp file replaces the font file
            if (tempFile != null && file != null) {
                // Runs on both the success and the failure path, after the catch when one ran.
                tempFile.renameTo(file);
            }
            // Sent as the last step of the finally block, so the progress shown at the start of
            // the download is closed.
            myHandler.sendEmptyMessage(MSG_TRANS_HIDE_PROGRESS);
        }
    }

    /**
     * Reached from flag 8 when the font already exists, and from handleMy after a download. It
     * creates a new album dialog, stores it in the mAlbumDialog field and sets simple image mode,
     * which no other album here uses, together with the subtitle operation flag. Exceptions are
     * swallowed, so a failure shows nothing to the user.
     */
    private void showSubtitleImgAlbum() {
        try {
            mAlbumDialog = mActivity.createAlbumDialog();
            mAlbumDialog.setDismissListener(new AlbumMySubViewDialogDismissListener());
            mAlbumDialog.setSimpleImgMode(true);
            mAlbumDialog.setOperationFlag(MyParamsUtil.RC_OPEN_ALBUM_FOR_SUBTITLE);
            mAlbumDialog.showDialog();
        } catch (Exception e) {
        }
    }
    
}
