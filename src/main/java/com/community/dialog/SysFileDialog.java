/*
 * Shows a full-screen dialog that lists up to 500 PDF, Word, PowerPoint and Excel documents from
 * the device media store, newest first, and lets the user pick one to send. showDialog builds the
 * window and calls getSystemFiles, which fills fileList for SysFileItemAdapter. Tapping a row
 * opens a bottom sheet from showSendFileDialog, and its confirm button runs local checks before
 * starting a worker thread that calls checkFileExits. That thread posts its result to MyHandler,
 * whose handleMy parses the server reply on the handler's thread and passes the fields to
 * FileSendListener. fileList is the state shared between the query and the adapter, and mDialog is
 * shared by every path that closes the list.
 */
package com.community.dialog;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.webkit.MimeTypeMap;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.community.other.GetDataFromServer;
import com.community.other.MD5Utils;
import com.my.control.PullRefreshLinearLayout;
import com.my.other.MyAppSecurityUtil;
import com.my.other.MyFileUtil;
import com.my.other.MyNetWorkUtil;
import com.my.other.MyOnScrollBufferAnimListener;
import com.my.other.MyToastUtil;
import com.my.other.MyVwTouchListener;
import com.my.other.PressedButtonUtil;
import com.my.other.VibratorUtil;
import com.my.other.ViewAnimUtil;
import com.melvitro.memory.CommunityActivity;
import com.melvitro.memory.MyApplication;
import com.melvitro.memory.R;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Keeps at most one list dialog in mDialog; each confirmation sheet is a separate local Dialog
 * that only its ConfirmSendFileListener can dismiss.
 */
public class SysFileDialog {
    private CommunityActivity mActivity;
    private PullRefreshLinearLayout mPullLyt;
    private SysFileItemAdapter mSysFileItemAdapter;
    private Dialog mDialog;
    /**
     * Called from MyDismissListener on every dismissal of the list dialog, whether caused by the
     * back key, the back button or a touch outside.
     */
    private AboutAppDialog.MySubViewDialogDismissListener mDismissListener = null;
    /**
     * Only handleMy reads this; while it is null, a successful server reply is parsed by nobody
     * and dropped without a toast.
     */
    private FileSendListener mFileSendListener = null;
    /**
     * Written only by getSystemFiles and read directly by the adapter by position; each entry
     * existed when the query ran, and later reads check existence again.
     */
    private ArrayList<File> fileList = new ArrayList<>();
    private MyHandler myHandler;
    /**
     * Carries a String in msg.obj, which handleMy shows as a toast.
     */
    private final int MSG_TOAST = 1;
    /**
     * Carries a Bundle with the keys filePath, fileMd5, fileType and result, built in
     * checkFileExits and read in handleMy.
     */
    private final int MSG_GETTIME_SUCCESSFULLY = 2;
    /**
     * Row cap for the media query; both the Bundle query and the pre-O sort string apply it.
     */
    private final int countEveryTime = 500;
    /**
     * Pixel sizes derived from the screen width in the constructor and used in list rows.
     */
    private float titleTxtSize, paramTxtSize;
    private String myPhone;
    private int screenWidth, screenHeight, titleMarginTop, titleH, navigationBarH;
    private RelativeLayout mainLyt, innerTitleLyt;

    public SysFileDialog(CommunityActivity activity) {
        mActivity = activity;
        screenWidth = mActivity.screenWidth;
        screenHeight = mActivity.screenHeight;
        titleMarginTop = mActivity.titleMarginTop;
        titleH = mActivity.titleH;
        navigationBarH = mActivity.navigationBarH;
        myPhone = mActivity.mUserPhone;
        myHandler = new MyHandler(this);
        // Maps MyApplication.appTxtSize to a width fraction; at 1080 px wide, level 1 gives 38.88
        // px, level 2 gives 41.04, level 3 gives 43.2, and any other value gives 45.36.
        titleTxtSize = MyApplication.appTxtSize == 1 ? (screenWidth * 0.036f) : ((MyApplication.appTxtSize == 2) ? (screenWidth * 0.038f) : ((MyApplication.appTxtSize == 3) ? (screenWidth * 0.040f) : (screenWidth * 0.042f)));
        // At 1080 px wide, this gives 32.4, 34.56 or 36.72 px for levels 1 to 3, and 41.04 px for
        // any other value.
        paramTxtSize = MyApplication.appTxtSize == 1 ? (screenWidth * 0.030f) : ((MyApplication.appTxtSize == 2) ? (screenWidth * 0.032f) : ((MyApplication.appTxtSize == 3) ? (screenWidth * 0.034f) : (screenWidth * 0.038f)));
    }

    /**
     * Does nothing while the global isShowingDialog flag is set, so a second tap cannot stack a
     * second dialog; it sets the flag itself, and the build order matters because getSystemFiles
     * needs mPullLyt and the adapter.
     */
    public void showDialog() {
        if (!MyApplication.isShowingDialog) {
            MyApplication.isShowingDialog = true;
            mActivity.setNavigationBarColor(0xffe8e8e8);
            MyClickListener mListener = new MyClickListener();
            View mView = LayoutInflater.from(mActivity).inflate(R.layout.dialog_sys_file,null, true);
            LinearLayout allLyt = mView.findViewById(R.id.dialog_sys_files_all_lyt);
            RelativeLayout titleLyt = mView.findViewById(R.id.dialog_sys_files_title_lyt);
            ViewGroup.MarginLayoutParams titleLytParams = (ViewGroup.MarginLayoutParams) titleLyt.getLayoutParams();
            titleLytParams.height = titleH;
            titleLyt.setLayoutParams(titleLytParams);
            innerTitleLyt = titleLyt.findViewById(R.id.dialog_sys_files_title_inner_lyt);

            // At 1080 px wide, the back button is 104 px wide with 32 px left padding and 16 px
            // right padding.
            int mBackPadding = (int) (screenWidth*0.03f);
            int mImgBtnBackW = (int) (screenWidth*0.097f);
            ImageButton mImgBtnBack = innerTitleLyt.findViewById(R.id.dialog_sys_files_title_back);
            ViewGroup.MarginLayoutParams mImgBtnBackParams = (ViewGroup.MarginLayoutParams) mImgBtnBack.getLayoutParams();
            mImgBtnBackParams.width = mImgBtnBackW;
            mImgBtnBack.setLayoutParams(mImgBtnBackParams);
            mImgBtnBack.setImageDrawable(PressedButtonUtil.pressedButtonDrawableC(R.drawable.community_back,mActivity));
            mImgBtnBack.setPadding(mBackPadding,0,mBackPadding/2,0);
            mImgBtnBack.setOnClickListener(mListener);

            mainLyt = allLyt.findViewById(R.id.dialog_sys_files_main_lyt);
            // At height 2340, titleH 150, titleMarginTop 80, navigationBarH 130 and width 1080,
            // this gives 2340 - 150 - 80 + 130 + 108 = 2348 px, taller than the area under the
            // title.
            int listviewH = screenHeight - titleH - titleMarginTop + navigationBarH + (int) (screenWidth*0.1f);
            mPullLyt = mainLyt.findViewById(R.id.dialog_sys_files_pull_lyt);
            mPullLyt.setHeadMode(5, screenWidth, listviewH);
            mPullLyt.setOnRefreshListener(new MyPullToRefreshListener(),0);
            ListView mListView = mPullLyt.findViewById(R.id.dialog_sys_files_listview);
            ViewGroup.MarginLayoutParams mListViewParams = (ViewGroup.MarginLayoutParams) mListView.getLayoutParams();
            mListViewParams.height = listviewH;
            mListView.setLayoutParams(mListViewParams);
            // The scroll listener reports list edges to MyReachEdgeListener, which drives the
            // bounce animations on mPullLyt; MyFileScrollListener ignores scroll positions.
            MyOnScrollBufferAnimListener myOnScrollBuffer1AnimListener = new MyOnScrollBufferAnimListener(mPullLyt);
            myOnScrollBuffer1AnimListener.setReachEdgeListener(new MyReachEdgeListener());
            myOnScrollBuffer1AnimListener.setMyScrollListener(new MyFileScrollListener());
            mListView.setOnScrollListener(myOnScrollBuffer1AnimListener);
            mSysFileItemAdapter = new SysFileItemAdapter();
            mListView.setDividerHeight(0);
            mListView.setAdapter(mSysFileItemAdapter);
            // Runs synchronously here, after mPullLyt and mSysFileItemAdapter are assigned,
            // because it hides the one or refreshes the other; its result decides the empty-state
            // branch below.
            getSystemFiles();
            LinearLayout noFileLyt = mainLyt.findViewById(R.id.dialog_sys_file_no_file_lyt);
            // With no files, getSystemFiles has already made the list invisible, and this block
            // sizes and shows the placeholder; at 1080 px wide the image is 216 px square.
            if (fileList.isEmpty()) {
                int noFileImgL = (int) (screenWidth*0.2f);
                ImageView noFileImg = noFileLyt.findViewById(R.id.dialog_sys_file_no_file_img);
                ViewGroup.MarginLayoutParams noFileImgParams = (ViewGroup.MarginLayoutParams) noFileImg.getLayoutParams();
                noFileImgParams.width = noFileImgL;
                noFileImgParams.height = noFileImgL;
                noFileImg.setLayoutParams(noFileImgParams);
                noFileImg.setAlpha(0.75f);
                TextView noFileTx = noFileLyt.findViewById(R.id.dialog_sys_file_no_file_txt);
                noFileTx.setTextSize(TypedValue.COMPLEX_UNIT_PX,screenWidth*0.0335f);
                // The bottom padding equals the navigation bar height, which keeps the text above
                // the translucent navigation bar set later.
                noFileTx.setPadding(0,0,0,navigationBarH);
                noFileLyt.setVisibility(View.VISIBLE);
            }

            // Both back and outside touches can close the dialog, but the back key is taken by
            // MyDialogKeyListener on release; every path ends in MyDismissListener.
            mDialog = new Dialog(mActivity, R.style.subview_dialog);
            mDialog.setContentView(mView);
            mDialog.setCanceledOnTouchOutside(true);
            mDialog.setCancelable(true);
            mDialog.setOnDismissListener(new MyDismissListener());
            mDialog.setOnKeyListener(new MyDialogKeyListener());
            mDialog.show();

            // Window attributes are changed after show(); the width is forced to the screen width
            // and the height to match parent.
            Window window = mDialog.getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = screenWidth;
            lp.height = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(lp);
            // On Lollipop and later, content is laid out under a transparent status bar, so the
            // title grows by titleMarginTop and the inner title moves down by the same amount, for
            // example 150 + 80 = 230 px. If any call throws, the title keeps height titleH.
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                    window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                    window.setStatusBarColor(Color.TRANSPARENT);
                    titleLytParams.height = titleH + titleMarginTop;
                    titleLyt.setLayoutParams(titleLytParams);
                    ViewGroup.MarginLayoutParams innerTitleLytParams = (ViewGroup.MarginLayoutParams) innerTitleLyt.getLayoutParams();
                    innerTitleLytParams.topMargin=titleMarginTop;
                    innerTitleLyt.setLayoutParams(innerTitleLytParams);
                }
            } catch (Exception ignored) {
            }
            // The window animation style and the slide-in from the right on allLyt run together;
            // the interpolator uses ViewAnimUtil.ANIM_FACTOR.
            window.setWindowAnimations(R.style.dialogWindowAnim5);
            Animation mAnimRightIn= AnimationUtils.loadAnimation(mActivity,R.anim.subview_right_in);
            mAnimRightIn.setInterpolator(new DecelerateInterpolator(ViewAnimUtil.ANIM_FACTOR));
            allLyt.startAnimation(mAnimRightIn);
            // Schedules MyApplication.SetShowDialogFlagTimeTask 333 ms after opening.
            MyApplication.SHOW_DIALOG_FLAG_TIMER.schedule(new MyApplication.SetShowDialogFlagTimeTask(), 333);
        }
    }

    /**
     * Asks the external MediaStore Files table for seven MIME types, sorted by DATE_MODIFIED
     * descending and capped at countEveryTime. Only the DATA path of each row is used, and rows
     * with a null path or a file that no longer exists are skipped, so the list can hold fewer
     * than 500 entries. Any exception is swallowed, and the cursor is closed in finally on every
     * path.
     */
    @TargetApi(Build.VERSION_CODES.O)
    public void getSystemFiles() {
        Cursor cursor = null;
        try {
            // Four columns are projected, but only DATA is read, as the absolute path that becomes
            // a File.
            String[] projection = {
                    MediaStore.Files.FileColumns._ID,
                    MediaStore.Files.FileColumns.DISPLAY_NAME,
                    MediaStore.Files.FileColumns.DATE_MODIFIED,
                    MediaStore.Files.FileColumns.DATA,
            };
            // On Android O and later, sorting and the limit go in a query-args Bundle; on earlier
            // versions, the limit is appended to the sort order, giving "date_modified DESC LIMIT
            // 500".
            Uri uri = MediaStore.Files.getContentUri("external");
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                Bundle mBundle=new Bundle();
                mBundle.putInt(ContentResolver.QUERY_ARG_SORT_DIRECTION, ContentResolver.QUERY_SORT_DIRECTION_DESCENDING);
                mBundle.putStringArray(ContentResolver.QUERY_ARG_SORT_COLUMNS, new String[]{MediaStore.Files.FileColumns.DATE_MODIFIED});
                mBundle.putInt(ContentResolver.QUERY_ARG_LIMIT, countEveryTime);
                // Seven placeholders joined with "or" and wrapped in parentheses; their order must
                // match the seven extensions in the argument array.
                mBundle.putString(ContentResolver.QUERY_ARG_SQL_SELECTION, "(" + MediaStore.Files.FileColumns.MIME_TYPE + "=? or " + MediaStore.Files.FileColumns.MIME_TYPE + "=? or " + MediaStore.Files.FileColumns.MIME_TYPE + "=? or " + MediaStore.Files.FileColumns.MIME_TYPE + "=? or " + MediaStore.Files.FileColumns.MIME_TYPE + "=? or " + MediaStore.Files.FileColumns.MIME_TYPE + "=? or " + MediaStore.Files.FileColumns.MIME_TYPE + "=?)");
                mBundle.putStringArray(ContentResolver.QUERY_ARG_SQL_SELECTION_ARGS,new String[]{
                        MimeTypeMap.getSingleton().getMimeTypeFromExtension("pdf"),
                        MimeTypeMap.getSingleton().getMimeTypeFromExtension("ppt"),
                        MimeTypeMap.getSingleton().getMimeTypeFromExtension("pptx"),
                        MimeTypeMap.getSingleton().getMimeTypeFromExtension("xls"),
                        MimeTypeMap.getSingleton().getMimeTypeFromExtension("xlsx"),
                        MimeTypeMap.getSingleton().getMimeTypeFromExtension("doc"),
                        MimeTypeMap.getSingleton().getMimeTypeFromExtension("docx")
                });
                cursor = mActivity.getContentResolver().query(uri, projection, mBundle, null);
            }else{
                cursor = mActivity.getContentResolver().query(uri, projection, "(" + MediaStore.Files.FileColumns.MIME_TYPE + "=? or " + MediaStore.Files.FileColumns.MIME_TYPE + "=? or " + MediaStore.Files.FileColumns.MIME_TYPE + "=? or " + MediaStore.Files.FileColumns.MIME_TYPE + "=? or " + MediaStore.Files.FileColumns.MIME_TYPE + "=? or " + MediaStore.Files.FileColumns.MIME_TYPE + "=? or " + MediaStore.Files.FileColumns.MIME_TYPE + "=?)", new String[]{
                        MimeTypeMap.getSingleton().getMimeTypeFromExtension("pdf"),
                        MimeTypeMap.getSingleton().getMimeTypeFromExtension("ppt"),
                        MimeTypeMap.getSingleton().getMimeTypeFromExtension("pptx"),
                        MimeTypeMap.getSingleton().getMimeTypeFromExtension("xls"),
                        MimeTypeMap.getSingleton().getMimeTypeFromExtension("xlsx"),
                        MimeTypeMap.getSingleton().getMimeTypeFromExtension("doc"),
                        MimeTypeMap.getSingleton().getMimeTypeFromExtension("docx")}, MediaStore.Files.FileColumns.DATE_MODIFIED+" DESC LIMIT "+countEveryTime);
            }
            // fileList is cleared only when a cursor came back, so a null cursor leaves the
            // earlier contents in place.
            if (cursor!=null){
                fileList.clear();
                while (cursor.moveToNext()) {
                    String filePath = cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA));
                    if (filePath != null) {
                        File file= new File(filePath);
                        if (file.exists()){
                            fileList.add(file);
                        }
                    }
                }
            }
            // An empty result hides the pull layout, and showDialog then shows the placeholder;
            // otherwise the adapter is told to redraw.
            if(fileList.isEmpty()){
                mPullLyt.setVisibility(View.INVISIBLE);
            }else{
                mSysFileItemAdapter.notifyDataSetChanged();
            }
        } catch (Exception ignored) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Builds a bottom sheet with an icon, the file name and a confirm row for the chosen file. The
     * extension chooses the icon, and only the seven lowercase strings below count as valid; any
     * other extension shows a toast and no sheet is built. The local mDialog hides the field of
     * the same name, so hideDialog never closes this sheet.
     */
    private void showSendFileDialog(File file) {
        try{
            View mView = LayoutInflater.from(mActivity).inflate(R.layout.dialog_show_options, null, true);
            mView.setBackgroundResource(R.drawable.dialog_bg12);
            // At 1080 px wide: an 81 px icon, a 108 px top margin and a 140 px bottom margin; pH
            // is 54 and pW is 194.
            int iconL = (int) (screenWidth*0.075f);
            int containerMT = (int) (screenWidth*0.1f);
            int containerMB = (int) (screenWidth * 0.13f);
            LinearLayout container = mView.findViewById(R.id.dialog_show_options_container);
            ViewGroup.MarginLayoutParams containerParams = (ViewGroup.MarginLayoutParams) container.getLayoutParams();
            containerParams.setMargins(0,containerMT,0,containerMB);
            container.setLayoutParams(containerParams);
            Dialog mDialog = new Dialog(mActivity, R.style.bottom_dialog);
            int pH = (int) (screenWidth*0.05f);
            int pW = (int) (screenWidth*0.18f);
            ImageView icon  = new ImageView(mActivity);
            LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(iconL, iconL);
            iconParams.gravity = Gravity.CENTER_HORIZONTAL;
            iconParams.topMargin = (int) (screenWidth*0.06f);
            icon.setLayoutParams(iconParams);
            icon.setAlpha(0.8f);
            String fileType = MyFileUtil.getFileExtension(file);
            boolean checkFile = true;
            // Matching is exact, so an extension string that is not one of these lowercase values
            // reaches default and sets checkFile to false.
            switch (fileType){
                case "docx":
                case "doc":
                    icon.setImageResource(R.drawable.chat_file_1);
                    break;
                case "pptx":
                case "ppt":
                    icon.setImageResource(R.drawable.chat_file_2);
                    break;
                case "xlsx":
                case "xls":
                    icon.setImageResource(R.drawable.chat_file_3);
                    break;
                case "pdf":
                    icon.setImageResource(R.drawable.chat_file_4);
                    break;
                default:
                    checkFile = false;
                    icon.setImageDrawable(null);
                    break;
            }

            if(checkFile){
                container.addView(icon);
                TextView textView = new TextView(mActivity);
                textView.setTextColor(0xff888888);
                textView.setPadding(pW, pH, pW, pH);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,0.035f*screenWidth);
                textView.setGravity(Gravity.CENTER);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
                params.gravity = Gravity.CENTER_HORIZONTAL;
                textView.setLayoutParams(params);
                textView.setSingleLine(false);
                // This later LEFT gravity replaces the CENTER set above, so lines of a long
                // wrapped name align left inside the box, which is itself centered by
                // params.gravity.
                textView.setGravity(Gravity.LEFT);
                textView.setLineSpacing(screenWidth*0.018f, 1.0f);
                textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                textView.setText(file.getName());
                container.addView(textView);

                TextView textView1 = new TextView(mActivity);
                textView1.setTextColor(0xff111111);
                textView1.setPadding(0, pH, 0, pH);
                textView1.setTextSize(TypedValue.COMPLEX_UNIT_PX,0.037f*screenWidth);
                textView1.setGravity(Gravity.CENTER);
                LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
                textView1.setLayoutParams(params1);
                textView1.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                textView1.setText("确认发送");
                // The confirm listener gets this sheet's Dialog so it can close the sheet once the
                // upload check starts.
                textView1.setOnClickListener(new ConfirmSendFileListener(mDialog,file,fileType));
                container.addView(textView1);

                mDialog.setContentView(mView);
                mDialog.setCanceledOnTouchOutside(true);
                mDialog.setCancelable(true);
                // Shown before the window is adjusted, following the same order as showDialog;
                // lp.gravity BOTTOM pins the sheet to the screen edge at full width.
                mDialog.show();
                Window window = mDialog.getWindow();
                WindowManager.LayoutParams lp = window.getAttributes();
                lp.width = (int) (screenWidth *1.0f);
                lp.gravity = Gravity.BOTTOM;
                window.setAttributes(lp);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    try {
                        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                        window.setStatusBarColor(Color.TRANSPARENT);
                        window.getDecorView().setSystemUiVisibility(
                                View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                        // On Lollipop and later, the sheet draws behind the translucent navigation
                        // bar, so the bottom margin grows by navigationBarH; at 1080 px wide with
                        // a 130 px bar, 140 becomes 270.
                        containerParams.setMargins(0,containerMT,0,navigationBarH + containerMB);
                        container.setLayoutParams(containerParams);
                    }catch (Exception ignored){}
                }
                window.setWindowAnimations(R.style.dialogWindowAnim3);
                // Touches on the whole sheet go to MyVwTouchListener, which is given the sheet
                // Dialog and the screen width; setClickable makes the view accept the touch
                // stream.
                MyVwTouchListener mDownDismissTouchListener = new MyVwTouchListener(mDialog,screenWidth);
                mView.setClickable(true);
                mView.setOnTouchListener(mDownDismissTouchListener);
            }else{
                MyToastUtil.showToast(mActivity,"文件异常",screenWidth);
            }
        }catch (Exception ignored){}
    }

    /**
     * Carries the check inputs to a worker thread and holds the dialog only through a
     * WeakReference, so the running thread does not keep SysFileDialog reachable.
     */
    private static class CheckFileExitsRunnable implements Runnable{
        private String filePath, fileMd5, fileType ;
        private WeakReference<SysFileDialog> reference ;

        private CheckFileExitsRunnable(String filePath,String fileMd5,String fileType,SysFileDialog dialog){
            this.filePath = filePath;
            this.fileMd5 = fileMd5;
            this.fileType = fileType;
            reference = new WeakReference<>(dialog);
        }

        @Override
        public void run() {
            reference.get().checkFileExits(filePath,fileMd5,fileType);
        }
    }

    /**
     * Runs on a worker thread and makes a blocking network call. Only a non-empty reply is posted
     * to myHandler, together with the path, MD5 and type. An empty reply or an exception shows
     * the failure toast. MD5 and type are lowercased with the default locale.
     */
    private void checkFileExits(String filePath,String md5, String type){
        try{
            String strUrl = "https://files.example/memory/check_file_exists?phone=" + myPhone + "&security=" + MyAppSecurityUtil.createSecurityKey(myPhone) + "&md5=" + md5.toLowerCase(Locale.getDefault()) + "&type=" + type.toLowerCase(Locale.getDefault());
            String result = GetDataFromServer.getAesStringFromServer(strUrl);
            if (!result.isEmpty()) {
                Bundle bd = new Bundle();
                bd.putString("filePath", filePath);
                bd.putString("fileMd5", md5);
                bd.putString("fileType", type);
                bd.putString("result", result);
                Message message = new Message();
                // The Bundle keeps the MD5 and type exactly as passed in, not in the lowercased
                // form sent in the request; handleMy forwards these stored values.
                message.what = MSG_GETTIME_SUCCESSFULLY;
                message.obj = bd;
                myHandler.sendMessage(message);
            }else{
                myHandler.obtainMessage(MSG_TOAST, "发送失败").sendToTarget();
            }
        }catch (Exception ignored){
            myHandler.obtainMessage(MSG_TOAST, "发送失败").sendToTarget();
        }
    }

    /**
     * On each click it runs these checks in order: the file still exists, it is at most 50 MiB,
     * its name is at most 99 characters, its MD5 has 32 characters, and the network is available.
     * The first failing check shows a toast and leaves both dialogs open. Only when all pass does
     * it start the worker, close the sheet and, 100 ms later, close the list dialog.
     */
    private class ConfirmSendFileListener implements View.OnClickListener{
        File file;
        Dialog mConfirmDialog;
        String fileType;

        ConfirmSendFileListener(Dialog mConfirmDialog,File file, String fileType) {
            this.file = file;
            this.fileType = fileType;
            this.mConfirmDialog = mConfirmDialog;
        }

        @Override
        public void onClick(View view) {
            try{
                new VibratorUtil(mActivity).startVibrator();
                if (!file.exists()){
                    MyToastUtil.showToast(mActivity,"文件不存在",screenWidth);
                }else{
                    // 50 * 1024 * 1024 = 52,428,800 bytes; a file of exactly that size passes, and
                    // one more byte fails.
                    if(file.length() > 50*1024*1024){
                        MyToastUtil.showToast(mActivity,"仅支持发送50MB以下文件",screenWidth);
                    }else{
                        if(file.getName().length()>99){
                            MyToastUtil.showToast(mActivity,"文件名过长",screenWidth);
                        }else{
                            String filePath = file.getPath();
                            // The MD5 is computed on the click thread, before any worker starts; a
                            // hash of any length other than 32 counts as a file error.
                            String md5String = MD5Utils.calculateMD5(filePath);
                            if (md5String.length()==32) {
                                if (MyNetWorkUtil.isNetworkAvailable(mActivity)){
                                    // The server check starts before the dialogs close; its reply
                                    // goes through myHandler, which stays valid after both dialogs
                                    // are gone.
                                    new Thread(new CheckFileExitsRunnable(filePath,md5String,fileType,SysFileDialog.this)).start();
                                    if (mConfirmDialog!=null){
                                        mConfirmDialog.dismiss();
                                        // Cleared after dismissing, so a later click on this
                                        // listener skips the dismiss.
                                        mConfirmDialog = null;
                                    }
                                    // The delay runs on myHandler's thread, after the sheet has
                                    // closed; hideDialog is a no-op if the back key or back button
                                    // already closed the list.
                                    myHandler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            hideDialog();
                                        }
                                    },100);
                                }else{
                                    MyToastUtil.showToast(mActivity,mActivity.getString(R.string.network_unusable),screenWidth);
                                }
                            }else{
                                MyToastUtil.showToast(mActivity,"文件异常",screenWidth);
                            }
                        }
                    }
                }
            }catch (Exception ignored){
            }
        }
    }

    /**
     * All pull-to-refresh callbacks are empty, so pulling the list only plays the layout's own
     * motion and never queries the media store again.
     */
    private class MyPullToRefreshListener implements PullRefreshLinearLayout.PullToRefreshListener{
        @Override
        public void onRefresh() {
        }
        @Override
        public void onTouchDown() {
        }
        @Override
        public void onTouchMove(MotionEvent event) {
        }
        @Override
        public void onTouchUp() {
        }
        @Override
        public void onStop() {
        }
    }

    private class MyFileScrollListener implements MyOnScrollBufferAnimListener.MyScrollListener{
        @Override
        public void onMyScroll(int firstVisibleItem) {
        }
    }

    /**
     * Forwards the edge speeds reported by MyOnScrollBufferAnimListener to the bounce animations
     * on mPullLyt; the other callbacks do nothing.
     */
    private class MyReachEdgeListener implements MyOnScrollBufferAnimListener.ReachEdgeListener{

        @Override
        public void onTop(int speedFirst) {
            mPullLyt.bufferAnimDown(speedFirst);
        }

        @Override
        public void onBottom(int speedLast) {
            mPullLyt.bufferAnimUp(speedLast);
        }

        @Override
        public void head(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {}
        @Override
        public void tail(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {}
        @Override
        public void onNextToLast() {}
        @Override
        public void onScrollStateChanged(int scrollState) {}
    }


    /**
     * Returns false for back-key ACTION_DOWN and true for ACTION_UP, so the dialog's default back
     * handling never sees the release, and the close goes through hideDialog, which also clears
     * mDialog.
     */
    private class MyDialogKeyListener implements DialogInterface.OnKeyListener
    {
        @Override
        public boolean onKey(DialogInterface dialogInterface, int keyCode,KeyEvent KEvent)
        {
            if (keyCode == KeyEvent.KEYCODE_BACK)
            {
                try{
                    if(KEvent.getAction() == KeyEvent.ACTION_UP){
                        hideDialog();
                        return true;
                    }
                }catch (Exception ignored){
                }
            }
            return false;
        }
    }

    /**
     * Only the title back button is matched; any other view id falls to default and does nothing.
     */
    private class MyClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            try{
                switch (view.getId()) {
                    case R.id.dialog_sys_files_title_back:
                        hideDialog();
                        break;
                    default:
                        break;
                }
            }catch (Exception ignored){
            }
        }
    }

    /**
     * Runs on every dismissal of the list dialog: it calls the outer listener first, then animates
     * the title icons inside innerTitleLyt.
     */
    private class MyDismissListener implements DialogInterface.OnDismissListener {
        @Override
        public void onDismiss(DialogInterface dialog) {
            if (mDismissListener !=null){
                mDismissListener.onDismiss();
            }
            ViewAnimUtil.mainHideTitleIcon(innerTitleLyt);
        }
    }

    /**
     * Clearing mDialog makes repeat calls, such as the delayed call after a back-key close, do
     * nothing; dismiss() fires MyDismissListener.
     */
    private void hideDialog() {
        try{
            if(mDialog!=null){
                mDialog.dismiss();
                mDialog = null;
            }
        }catch (Exception ignored){
        }
    }

    /**
     * Built in each getView bind, so each row's listener holds the File at that position when it
     * was bound.
     */
    private class ItemClickListener implements View.OnClickListener {
        File file;

        ItemClickListener(File file) {
            this.file = file;
        }

        @Override
        public void onClick(View view) {
            new VibratorUtil(mActivity).startVibrator();
            showSendFileDialog(file);
        }
    }

    public void setDismissListener(AboutAppDialog.MySubViewDialogDismissListener l){
        this.mDismissListener=l;
    }

    public void setFileSendListener(FileSendListener l){
        this.mFileSendListener=l;
    }

    /**
     * Receives the file path, the time and two key strings from the server reply, the MD5 and type
     * as the worker received them, and the server's exists flag.
     */
    public interface FileSendListener{
        void sendFile(String filePath,String time, String ACCESS_KEY_ID, String SECRET_ACCESS_KEY, String fileMd5, String fileType, boolean exists);
    }

    /**
     * Runs on the looper MyHandler is bound to. For MSG_GETTIME_SUCCESSFULLY, the reply must be a
     * JSON object whose "checkFileExists" member is an object with "status"; only the status
     * string "3300" forwards the fields, and any other status shows the failure toast. A missing
     * key, a wrong type or bad JSON throws, and the catch drops the message with no toast.
     */
    private void handleMy(Message msg) {
        try{
            switch (msg.what) {
                case MSG_TOAST:
                    MyToastUtil.showToast(mActivity, String.valueOf(msg.obj),screenWidth);
                    break;
                case MSG_GETTIME_SUCCESSFULLY:{
                    if (mFileSendListener!=null){
                        Bundle bd = (Bundle) msg.obj;
                        String filePath = bd.getString("filePath");
                        String result = bd.getString("result");
                        String fileMd5 = bd.getString("fileMd5");
                        String fileType = bd.getString("fileType");
                        JSONObject mJSONObject1;
                        JSONObject mJSONObjectAll = new JSONObject(result);
                        // A "checkFileExists" value that is not a JSON object causes a
                        // ClassCastException here, which the outer catch handles.
                        mJSONObject1 = (JSONObject) mJSONObjectAll.get("checkFileExists");
                        String status = mJSONObject1.getString("status");
                        if ("3300".equals(status)) {
                            String timeStr = mJSONObject1.getString("time");
                            String key1 = mJSONObject1.getString("ACCESS_KEY_ID");
                            String key2 = mJSONObject1.getString("SECRET_ACCESS_KEY");
                            // Under org.json, getBoolean accepts a JSON boolean or the strings
                            // "true" or "false" in any case; any other value throws before
                            // sendFile is called.
                            boolean exists = mJSONObject1.getBoolean("exists");
                            mFileSendListener.sendFile(filePath,timeStr,key1,key2,fileMd5,fileType,exists);
                        } else {
                            MyToastUtil.showToast(mActivity, "发送失败",screenWidth);
                        }
                    }
                }
                // Breaks out of the switch after the block; a what value that matches no case does
                // nothing.
                break;
            }
        }catch (Exception ignored){
        }
    }

    /**
     * Uses the no-argument Handler constructor, so it binds to the looper of the thread that ran
     * the SysFileDialog constructor. The weak reference lets a message that arrives after the
     * dialog object was collected be dropped.
     */
    private static class MyHandler extends Handler {
        private WeakReference<SysFileDialog> reference;

        MyHandler(SysFileDialog dialog) {
            this.reference = new WeakReference<>(dialog);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            SysFileDialog dialog = reference.get();
            if (dialog != null) {
                dialog.handleMy(msg);
            }
        }
    }

    /**
     * Reads fileList directly by index; the id of each item is its position.
     */
    private class SysFileItemAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return fileList.size();
        }

        @Override
        public Object getItem(int position) {
            return fileList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view=convertView;
            try{
                view= getItemView( position, convertView);
            }catch (Exception ignored){
            }
            return view;
        }

        /**
         * Inflates listview_item_file and sizes its children only when no recycled view exists; a
         * recycled view reuses the MyViewHolder stored in its tag. At 1080 px wide, the margins
         * are 27 px on the sides, 21 px on top and 10 px on the bottom.
         */
        private View getItemView(int position, View convertView) {
            int marginW = (int) (screenWidth*0.025);
            int marginT = (int) (screenWidth*0.02);
            int marginB = (int) (screenWidth*0.01);
            final MyViewHolder myViewHolder;
            if (convertView != null) {
                myViewHolder = (MyViewHolder) convertView.getTag();
            } else {
                myViewHolder = new MyViewHolder();
                convertView = LayoutInflater.from(mActivity).inflate(R.layout.listview_item_file, null);
                myViewHolder.container = convertView.findViewById(R.id.item_file_contaner);
                myViewHolder.containerParams = (ViewGroup.MarginLayoutParams) myViewHolder.container.getLayoutParams();
                myViewHolder.containerParams.setMargins(marginW,marginT,marginW,marginB);
                myViewHolder.container.setLayoutParams(myViewHolder.containerParams);
                int iconVwL = (int) (screenWidth*0.075f);
                int iconVwMH = (int) (screenWidth*0.06f);
                myViewHolder.iconVw = myViewHolder.container.findViewById(R.id.item_file_icon);
                ViewGroup.MarginLayoutParams iconVwParams = (ViewGroup.MarginLayoutParams) myViewHolder.iconVw.getLayoutParams();
                iconVwParams.width = iconVwL;
                iconVwParams.height = iconVwL;
                iconVwParams.setMargins((int) (screenWidth*0.055f),iconVwMH,(int) (screenWidth*0.035f),iconVwMH);
                myViewHolder.iconVw.setLayoutParams(iconVwParams);
                myViewHolder.iconVw.setAlpha(0.8f);
                LinearLayout fileTxtLyt = myViewHolder.container.findViewById(R.id.item_file_txt_lyt);
                myViewHolder.fileNameTxt = fileTxtLyt.findViewById(R.id.item_file_name_txt);
                myViewHolder.fileNameTxt.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                myViewHolder.fileNameTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX,titleTxtSize);
                myViewHolder.fileNameTxt.setPadding(0,0,(int) (screenWidth*0.07f),(int) (screenWidth*0.015f));
                myViewHolder.fileNameTxt.setEllipsize(TextUtils.TruncateAt.END);
                LinearLayout extraLyt = fileTxtLyt.findViewById(R.id.item_file_extra_txt_lyt);
                myViewHolder.fileSizeTxt = extraLyt.findViewById(R.id.item_file_size);
                myViewHolder.fileDateTxt = extraLyt.findViewById(R.id.item_file_date);
                myViewHolder.fileSizeTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX,paramTxtSize);
                myViewHolder.fileDateTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, paramTxtSize);
                myViewHolder.fileDateTxt.setPadding((int)(screenWidth*0.02f),0,0,0);
                convertView.setTag(myViewHolder);
            }
            // Only the last row of a list with at least five files gets a bottom margin of half
            // the screen width, 540 px at 1080 px. With six files, position 5 gets it; with four
            // files, no row does.
            if (position>3&&position==fileList.size()-1){
                int lastItemMB = (int) (screenWidth*0.5f);
                // Both branches reset margins only when they differ, because a recycled holder may
                // have been the last row before; this avoids a layout pass on every bind.
                if (myViewHolder.containerParams.bottomMargin!=lastItemMB){
                    myViewHolder.containerParams= (ViewGroup.MarginLayoutParams) myViewHolder.container.getLayoutParams();
                    myViewHolder.containerParams.setMargins(marginW,marginT,marginW,lastItemMB);
                    myViewHolder.container.setLayoutParams(myViewHolder.containerParams);
                }
            }else if (myViewHolder.containerParams.bottomMargin!=marginB){
                myViewHolder.containerParams= (ViewGroup.MarginLayoutParams) myViewHolder.container.getLayoutParams();
                myViewHolder.containerParams.setMargins(marginW,marginT,marginW,marginB);
                myViewHolder.container.setLayoutParams(myViewHolder.containerParams);
            }
            try{
                File file = fileList.get(position);
                // Rows are bound only for files that still exist; the extension chooses the same
                // icons as the send sheet, and any other value clears the icon.
                if (file.exists()){
                    String fileType =MyFileUtil.getFileExtension(file);
                    switch (fileType){
                        case "docx":
                        case "doc":
                            myViewHolder.iconVw.setImageResource(R.drawable.chat_file_1);
                            break;
                        case "pptx":
                        case "ppt":
                            myViewHolder.iconVw.setImageResource(R.drawable.chat_file_2);
                            break;
                        case "xlsx":
                        case "xls":
                            myViewHolder.iconVw.setImageResource(R.drawable.chat_file_3);
                            break;
                        case "pdf":
                            myViewHolder.iconVw.setImageResource(R.drawable.chat_file_4);
                            break;
                        default :
                            myViewHolder.iconVw.setImageDrawable(null);
                            break;
                    }
                    myViewHolder.fileNameTxt.setText(file.getName());
                    myViewHolder.fileSizeTxt.setText(MyFileUtil.getFileSizeStr(file));
                    myViewHolder.fileDateTxt.setText(MyFileUtil.getFileDateStr(file));
                    // A new listener is attached on every bind, so a recycled row always opens the
                    // file at its current position.
                    myViewHolder.container.setOnClickListener(new ItemClickListener(file));
                }
            } catch (Exception ignored) {
            }
            return convertView;
        }

        /**
         * Caches the row's views and the container's margin params, letting the margin checks
         * above compare values without a second lookup.
         */
        private final class MyViewHolder {
            LinearLayout container;
            ImageView iconVw;
            TextView fileNameTxt,fileSizeTxt,fileDateTxt;
            ViewGroup.MarginLayoutParams containerParams;
        }
    }
}
