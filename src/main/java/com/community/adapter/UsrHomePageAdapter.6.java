package com.community.adapter;

import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.community.dialog.DiscussDialog;
import com.community.dialog.ImageWithWordsDialog;
import com.community.dialog.Share2OtherApp;
import com.community.dialog.WordDialog;
import com.community.other.GetDataFromServer;
import com.community.other.HandleLocalBitmap;
import com.community.other.MyCommunityItemInfo;
import com.community.subview.SubViewHomepage;
import com.community.subview.SubViewUsrList;
import com.my.other.MyAppSecurityUtil;
import com.my.other.MyBitmapUtil;
import com.my.other.MyNetWorkUtil;
import com.my.other.MyProgressDialog;
import com.my.other.MyToastUtil;
import com.my.other.ParamsUtil;
import com.my.other.PressedButtonUtil;
import com.my.other.VibratorUtil;
import com.melvitro.memory.CommunityActivity;
import com.melvitro.memory.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * List adapter for a user's homepage. Image fetches, full-size loads and video downloads run off
 * the UI thread and report back through Handlers that hold the adapter only weakly.
 */
public class UsrHomePageAdapter extends BaseAdapter{

    /**
     * A CopyOnWriteArrayList, so listeners can read entries by position while the list is replaced
     * or appended to elsewhere.
     */
    private CopyOnWriteArrayList<MyCommunityItemInfo> mData;
    private RelativeLayout mainLyt;
    private RelativeLayout mLytTitle;
    private CommunityActivity mCommunityActivity;
    private int usrImgCacheW;
    private MyProgressDialog mMyProgressDialog;
    private int screenWidth;
    private int navigationBarH;

    private int keyBoardBlockH=0;
    private int softInputExtraLengthOfXiaomi = 0;

    private String myPhone;
    private SubViewHomepage.RefreshHomepageListener mRefreshHomepageListener;
    private SubViewUsrList.RefreshBeLikedCountList mRefreshBeLikedCountList;
    private int userType =0;

    /**
     * Delivers one thumbnail to one row. It keeps only a weak reference to the adapter, so a
     * queued message never keeps the adapter alive; once the adapter is collected, the message is
     * dropped.
     */
    private static class MyCmnyLstvwItmHandler extends Handler {
        ImageView mImgVwFilm;
        MyCommunityItemInfo itemInfo;
        int position;
        int imgtype;
        private WeakReference<UsrHomePageAdapter> reference;
        MyCmnyLstvwItmHandler(ImageView ivFilm,MyCommunityItemInfo info,int pos,int type,UsrHomePageAdapter adapter){
            mImgVwFilm = ivFilm;
            itemInfo=info;
            position = pos;
            imgtype = type;
            reference = new WeakReference<UsrHomePageAdapter>(adapter);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            UsrHomePageAdapter adapter = reference.get();
            if (adapter != null) {
                adapter.handleItem(msg,mImgVwFilm,itemInfo,position,imgtype);
            }
        }
    }

    /**
     * Runs on a worker thread, since it sleeps and does network I/O. Nothing is sent on failure or
     * when offline, so the row keeps no drawable and stays disabled.
     */
    private void getImg(MyCmnyLstvwItmHandler mHandler ,int position,int mImgVwW,int mImgVwH
        ,MyCommunityItemInfo itemInfo,ImageView imgVw ){
        String filmImgName = itemInfo.getFilmUniqName();
        // Rows past the sixth wait 35 ms, which staggers the burst of requests made when the list
        // first fills.
        if(position>5){
            SystemClock.sleep(35);
        }
        // The tag holds the name of the item the view currently shows. A recycled view carrying
        // another name means this fetch is stale, so it is skipped.
        if(filmImgName
                .equals(imgVw.getTag())){
            if (MyNetWorkUtil.isNetworkAvailable(mCommunityActivity)) {
                try {
                    Bitmap mBmp;
                        // The same width is used for w and h, so the server returns a square WebP.
                        // For example, 300 gives
                        // "...?x-bce-process=image/resize,m_fill,w_300,h_300/quality,q_100/format,f_webp".
                        String filmUrl = itemInfo.getFilmUrl()
                                + "?x-bce-process=image/resize,m_fill,w_" + usrImgCacheW + ",h_"
                                + usrImgCacheW + "/quality," + "q_" + 100 + "/format,f_"
                                + "webp";
                        mBmp = GetDataFromServer.getImageFromServer(
                                filmUrl,usrImgCacheW);


                    if (mBmp != null) {
                        // The bitmap is posted before the disk write, so the row shows it without
                        // waiting for the cache file.
                        Message msg = new Message();
                        msg.obj = mBmp;
                        mHandler.sendMessage(msg);
                        HandleLocalBitmap.writeImgFile(mCommunityActivity, ".usrImg"
                                +filmImgName, mBmp, Bitmap.CompressFormat.WEBP);
                    }
                }catch (Exception e){

                }
            }
        }

    }
    /**
     * Runs on the UI thread. The tag is checked again because the view may have been rebound
     * between the fetch and this delivery.
     */
    private void handleItem(Message msg ,ImageView mImgVwFilm,MyCommunityItemInfo itemInfo,int position,int imgtype){
        try {
            if (itemInfo.getFilmUniqName()
                    .equals(mImgVwFilm
                            .getTag())) {
                // A row that already has a drawable is left alone, so a late or repeated delivery
                // cannot replace what is shown.
                if (mImgVwFilm.getDrawable() == null) {
                    Bitmap imgFilm = (Bitmap) msg.obj;
                    itemInfo.getImgType();
                    mImgVwFilm.setImageDrawable(
                            PressedButtonUtil
                                    .grayButtonDrawableC(
                                            MyBitmapUtil
                                                    .getSquareBmp(
                                                            imgFilm,1,true,screenWidth)
                                            ,mCommunityActivity));
                    // Fades the new drawable in from alpha 0 to 255 over 255 ms.
                    ObjectAnimator objectAnimator = ObjectAnimator.ofInt(mImgVwFilm.getDrawable(), "alpha", 0,255);
                    objectAnimator.setDuration(255);
                    objectAnimator.start();
                    // The row becomes clickable only once its image is present.
                    mImgVwFilm.setEnabled(true);
                }
            }
        }catch (Exception e){

        }
    }

    /**
     * Message protocol: 1 opens the progress dialog, 3 carries the bitmap, and 2 always follows
     * from the finally block. Because one handler processes these in order, 3 is handled before 2
     * closes the dialog.
     */
    private void getBigImg(MyCommunityItemInfo mMyCommunityItemInfo,GetBigImgBmpHandler mMyHandler){
        try {
            // 1: start loading
            mMyHandler.sendEmptyMessage(1);

            // Example: a film URL of "u" requests "u@f_jpg,q_100".
            String imgSuffix = mMyCommunityItemInfo.getFilmUrl()+"@f_"+ "jpg" +",q_"+100;
            Bitmap bigImgBmp = GetDataFromServer.getImageFromServerWithProgress(
                    imgSuffix, screenWidth, mMyHandler
            );
            if(bigImgBmp!=null){
                // A mutable copy is written to disk and then recycled. The bitmap posted to the UI
                // is never recycled here.
                Bitmap tempBmp = bigImgBmp.copy(
                        Bitmap.Config.ARGB_8888,true);
                Message msg = new Message();
                // 3: image ready to show
                msg.what = 3;
                msg.obj = bigImgBmp;

                mMyHandler.sendMessage(msg);
                HandleLocalBitmap.putFilmBmp2Local(mCommunityActivity, tempBmp
                        ,mMyCommunityItemInfo.getFilmUniqName()+"l", Bitmap.CompressFormat.PNG, false);
                tempBmp.recycle();

            }

        }catch (Exception e){

        }finally {
            // 2: loading finished
            mMyHandler.sendEmptyMessage(2);
        }
    }

    private static class GetBigImgBmpHandler extends Handler {
        private MyCommunityItemInfo info;

        private WeakReference<UsrHomePageAdapter> reference;
        GetBigImgBmpHandler(MyCommunityItemInfo itemInfo,UsrHomePageAdapter adapter){
            info = itemInfo;
            reference = new WeakReference<UsrHomePageAdapter>(adapter);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            UsrHomePageAdapter adapter = reference.get();
            if (adapter != null) {
                adapter.handleBigImg(msg,info);
            }

        }
    }

    /**
     * Case 3 shows the card only while the progress dialog is still up. If the user closed it, or
     * it timed out after 5000 ms, the loaded image is discarded.
     */
    private void handleBigImg(Message msg,MyCommunityItemInfo info){
        switch (msg.what) {
            case 1:
                mMyProgressDialog.showProgress(5000);
                break;
            case 2:
                mMyProgressDialog.closeProgressWithMinInterval();
                break;
            case 3:
                if(mMyProgressDialog.isShowing()){
                    mMyProgressDialog.closeProgressWithMinInterval();
                    showImgCard(info,(Bitmap)msg.obj);

                }
                break;
        }
    }
    /**
     * Opens the full-screen image dialog. The list and title slide out to the left only when both
     * layouts were supplied through setMainLyt and setTitleLyt.
     */
    private void showImgCard(MyCommunityItemInfo info, Bitmap mBmp){
        try {
            ImageWithWordsDialog mImageWithWordsDialog = new ImageWithWordsDialog(mCommunityActivity, mBmp,
                    info.getComment(), screenWidth, mCommunityActivity.titleH, R.style.subview_dialog);
            mImageWithWordsDialog.setDismissListener(new SubViewDismissListener(true));
            mImageWithWordsDialog.setFullMode(mCommunityActivity.navigationBarH,mCommunityActivity.titleMarginTop);
            mImageWithWordsDialog.showDialog();
            if(mainLyt!=null&&mLytTitle!=null) {
                Animation mAnimLeftOut = AnimationUtils.loadAnimation(mCommunityActivity,
                        R.anim.subview_left_out);
                mainLyt.startAnimation(mAnimLeftOut);
                Animation mAnimTitleLeftOut = AnimationUtils.loadAnimation(mCommunityActivity,
                        R.anim.title_left_out);
                mLytTitle.startAnimation(mAnimTitleLeftOut);
            }
        }catch (Exception e){

        }
    }

    /**
     * Makes the dot row hold exactly num children. Surplus dots are removed from the front.
     * Missing dots are sized from the screen width: at 1080 px each dot is 5 px with 8 px side
     * margins. A num of 0 clears the row.
     */
    private void setMutiImgFlag(LinearLayout lyt,int num){
        try {
            int imgNum = lyt.getChildCount();
            if(imgNum>num) {
                int temp = imgNum - num;
                for(int i=temp;i>0;i--) {
                    lyt.removeViewAt(0);
                }

            }else if(imgNum<num){
                int temp = num - imgNum;
                int imgSize = (int)(screenWidth*0.005f);
                int imgMargin = (int)(screenWidth*0.008f);
                while(temp>0){
                    temp--;
                    View flagView = new View(mCommunityActivity);
                    flagView.setBackgroundResource(R.drawable.muti_img_flag_circle);
                    LinearLayout.LayoutParams lytpms = new LinearLayout.LayoutParams(imgSize,imgSize);
                    lytpms.setMargins(imgMargin,0,imgMargin,0);
                    flagView.setLayoutParams(lytpms);
                    lyt.addView(flagView);
                }

            }
        }catch (Exception e){

        }
    }

    /**
     * Holds the adapter weakly. If the adapter has been collected by the time this runs, nothing
     * is downloaded.
     */
    private static class DownloadVideoRunnable implements Runnable{
        private String path ;
        private WeakReference<UsrHomePageAdapter> reference;
        DownloadVideoRunnable( String path,UsrHomePageAdapter d){
            this.path = path;

            reference = new WeakReference<UsrHomePageAdapter>(d);
        }

        @Override
        public void run() {
            UsrHomePageAdapter adapter = reference.get();
            if (adapter != null) {
                adapter.downloadVideo(path);
            }
        }
    }

    /**
     * Blocking download, meant for a worker thread.
     */
    private void downloadVideo(String path){
        HttpURLConnection conn;
        InputStream is = null;
        FileOutputStream fos = null;
        BufferedInputStream bis = null;
        File finalFile = null;
        File saveFile = null;
        try {
            URL url = new URL(path);

            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(5 * 1000);
            // The name is "." plus the MD5 of the URL plus ".mp4", so the same URL always maps to
            // the same file. The leading dot marks it as a hidden file.
            String fileName = "."+MyAppSecurityUtil.getStringMD5(path)+".mp4";
            // Data goes to a ".tmp" file that is renamed only after the stream ends. A file under
            // the final name therefore appeared only after a complete read.
            String saveFileName = fileName+".tmp";

            saveFile = new File(
                    mCommunityActivity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "/" + saveFileName);
            finalFile = new File(
                    mCommunityActivity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "/" + fileName);
            // Nothing is fetched if either the temporary file or the final file already exists.
            if(!saveFile.exists()&&!finalFile.exists()) {
                is = conn.getInputStream();
                fos = new FileOutputStream(
                        saveFile);
                bis = new BufferedInputStream(is);


                byte[] buffer = new byte[1024];
                int len;


                while ((len = bis.read(buffer)) != -1) {
                    fos.write(buffer, 0, len);


                }
                saveFile.renameTo(finalFile);
            }
        }catch (Exception e){
            // drop partial downloads
            if (saveFile != null) {
                try {
                    saveFile.delete();
                } catch (Exception e1) {

                }
            }
            if (finalFile != null) {
                try {
                    finalFile.delete();
                } catch (Exception e1) {

                }
            }
        }finally {
            try {
                if (fos != null)
                    fos.close();
            } catch (Exception e) {

            }
            try {
                if (bis != null)
                    bis.close();
            } catch (Exception e) {

            }
            try {
                if (is != null)
                    is.close();
            } catch (Exception e) {

            }
        }
    }

    /**
     * Confirms a delete. Offline, the click does nothing and the dialog stays open. Online, the
     * dialog closes and the delete runs on a new thread.
     */
    private class RemoveListener implements View.OnClickListener{

        String imgName;
        Dialog mDialog;
        RemoveListener(Dialog dialog,String name){
            mDialog = dialog;
            imgName = name;
        }
        @Override
        public void onClick(View v) {
            try {
                if (MyNetWorkUtil.isNetworkAvailable(mCommunityActivity)) {
                    mDialog.dismiss();
                    new Thread(new MyDeleteRunnable(imgName)).start();
                }
            }catch (Exception e){

            }
        }
    }

    /**
     * Builds a bottom sheet with a single delete button. All sizes and text are scaled from
     * screenWidth.
     */
    public void showDeleteDialog(String imgName){
        try {
            View mView = LayoutInflater.from(mCommunityActivity).inflate(R.layout.dialog_show_options, null, true);
            int iconL = (int)(0.08f*screenWidth);
            View mViewIcon = mView.findViewById(R.id.dialog_show_options_icon);
            ViewGroup.MarginLayoutParams vparams2 = (ViewGroup.MarginLayoutParams)mViewIcon.getLayoutParams();
            vparams2.width = iconL;
            vparams2.height=iconL;
            vparams2.topMargin = (int)(0.12f*screenWidth);

            mViewIcon.setLayoutParams(vparams2);
            mViewIcon.setBackgroundResource(R.drawable.dialog_confirm_icon);

            mViewIcon.setVisibility(View.VISIBLE);
            int titleMT = (int) (0.06f * screenWidth);
            int titleMB = (int) (0.00f * screenWidth);
            TextView mTitle = (TextView)mView.findViewById(R.id.dialog_show_options_title);
            mTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.032f * screenWidth);
            mTitle.setPadding(0, titleMT, 0, titleMB);
            mTitle.setVisibility(View.VISIBLE);
            mTitle.setTextColor(Color.GRAY);
            mTitle.setText("确定删除吗");

            int dividerMLR = (int) (0.08f * screenWidth);
            int dividerH = 7;
            View mDivider = mView.findViewById(R.id.dialog_show_options_divider);
            ViewGroup.MarginLayoutParams vparams = (ViewGroup.MarginLayoutParams) mDivider
                    .getLayoutParams();
            vparams.height = dividerH;
            vparams.setMargins(dividerMLR, 0, dividerMLR, 0);
            mDivider.setLayoutParams(vparams);
            mDivider.setVisibility(View.GONE);

            int containerMB = (int)(0.04f*screenWidth);
            LinearLayout mLyt = (LinearLayout)mView.findViewById(R.id.dialog_show_options_container);
            ViewGroup.MarginLayoutParams vparams1 = (ViewGroup.MarginLayoutParams) mLyt.getLayoutParams();

            vparams1.setMargins(0, 0, 0, containerMB);
            mLyt.setLayoutParams(vparams1);

            final Dialog mDialog = new Dialog(mCommunityActivity, R.style.bottom_dialog);

            float textSize = 0.033f * screenWidth;
            int textPaddingT;
            textPaddingT = (int) (0.07f * screenWidth);
            int textPaddingB;
            textPaddingB = (int) (0.11f * screenWidth);
            TextView mGalleryView = new TextView(mCommunityActivity);
            mGalleryView.setTextColor(0xff333333);
            mGalleryView.setPadding(0, textPaddingT, 0, textPaddingB);
            mGalleryView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            mGalleryView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER);


            LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);

            mGalleryView.setLayoutParams(mParams);

            mGalleryView.setText("删除");
            mGalleryView.setAlpha(0.8f);
            Typeface tf = Typeface.defaultFromStyle(Typeface.BOLD);
            mGalleryView.setTypeface(tf);
            mLyt.addView(mGalleryView);


            mDialog.setContentView(mView);
            mDialog.setCanceledOnTouchOutside(true);
            mDialog.setCancelable(true);
            mDialog.show();
            Window mWindow = mDialog.getWindow();


            // Full screen width, anchored to the bottom.
            WindowManager.LayoutParams lp = mWindow.getAttributes();
            int dialogW = (int)(screenWidth*1.0f);
            lp.width = dialogW;
            lp.gravity = Gravity.BOTTOM;
            mWindow.setAttributes(lp);

            // On API 21+ the window draws behind a translucent navigation bar. The container's
            // bottom margin grows by navigationBarH so the button stays above the bar.
            if (Build.VERSION.SDK_INT >= 21) {
                try {
                    mWindow.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                    mWindow.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    mWindow.getDecorView().setSystemUiVisibility(
                            View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                    mWindow.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                    vparams1.setMargins(0, 0, 0, navigationBarH+containerMB);
                    mLyt.setLayoutParams(vparams1);
                }catch (Exception e){

                }
            }
            mWindow.setWindowAnimations(R.style.dialogWindowAnim3);

            mGalleryView.setOnClickListener(new RemoveListener(mDialog,imgName));
        }catch (Exception e){

        }
    }
    public class DeleteImageListener implements View.OnClickListener{

        String imgName;
        DeleteImageListener(String name){

            imgName = name;

        }
        @Override
        public void onClick(View v) {
            showDeleteDialog(imgName);
            new VibratorUtil(mCommunityActivity).startVibrator();
        }
    }
    /**
     * Download is refused only when the item disallows it and the viewer's phone differs from the
     * owner's. The owner can always share.
     */
    private void shareImg(MyCommunityItemInfo info){
        try {
            if(!info.getAllowDownload()&&!myPhone.equals(info.getPhone())){
                MyToastUtil.showToast
                        (mCommunityActivity, mCommunityActivity.getString(R.string.hint_not_allow_download),
                                screenWidth);
            }else {
                Share2OtherApp mShare2OtherApp = new Share2OtherApp(mCommunityActivity);
                mShare2OtherApp.setImgInfo(info);
                mShare2OtherApp.setShareType(1);
                mShare2OtherApp.showDialog();
            }
        }catch (Exception e){

        }
    }


    private class DiscussListener implements View.OnClickListener{
        private TextView dicussTextView;
        private int position;
        DiscussListener(TextView txt,int pos){
            dicussTextView = txt;
            position = pos;
        }
        @Override
        public void onClick(View v) {
            try {

                new VibratorUtil(mCommunityActivity).startVibrator();
                if (MyNetWorkUtil.isNetworkAvailable(mCommunityActivity)) {
                    // The item is looked up at click time, so it is whatever currently sits at
                    // this position. An index past the end throws and is swallowed.
                    MyCommunityItemInfo info = mData.get(position);
                    DiscussDialog mDiscussDialog = new DiscussDialog(mCommunityActivity, null, dicussTextView);
                    mDiscussDialog.setUserType(userType);
                    mDiscussDialog.setIsWithImage(true);

                    mDiscussDialog.setBackgroundWhite(true);

                    mDiscussDialog.setDiscussDialogDissmiss(new MyDiscussDialogDismiss(position));
                    // Passes any unsent draft kept on the item, so the text being edited is
                    // restored.
                    mDiscussDialog.showDialog(info, info.getEdittingDiscuss());


                } else {
                    MyToastUtil.showToast(mCommunityActivity, mCommunityActivity.getString(R.string.network_unusable),
                            screenWidth);
                }
            }catch (Exception e){

            }
        }
    }
    private class MyDiscussDialogDismiss implements DiscussDialog.DiscussDialogDissmiss{
        private int position;
        MyDiscussDialogDismiss(int pos){
            position = pos;
        }
        @Override
        public void onDismiss() {
        }
    }


    private class ClickWordListener implements View.OnClickListener{
        String content;
        ClickWordListener(String text){
            content=text;
        }
        @Override
        public void onClick(View v) {
            try {
                WordDialog mWordDialog = new WordDialog(mCommunityActivity);
                mWordDialog.setShowAnim();
                mWordDialog.showDialog(content);
            }catch (Exception e){

            }
        }
    }


    public void setMainLyt(RelativeLayout lyt){
        mainLyt = lyt;
    }
    public void setTitleLyt(RelativeLayout lyt){
        mLytTitle = lyt;
    }

    public void setRefreshHomepageListener(SubViewHomepage.RefreshHomepageListener r){
        mRefreshHomepageListener = r;
    }

    public void setRefreshBeLikeCountList(SubViewUsrList.RefreshBeLikedCountList r){
        mRefreshBeLikedCountList = r;
    }


    /**
     * Stores the height difference measured while the keyboard is hidden. onMyKeyboardShow
     * subtracts it.
     */
    private void onMyKeyboardHide(int heightDifference){
        try {
            ParamsUtil.setKeyBoardHideHeight(mCommunityActivity, heightDifference);


        }catch (Exception e){

        }
    }
    /**
     * The measured height is raised to at least 40% of the screen width. Example: width 1080 and
     * difference 300 give 432. With a stored hide height of 100 and no extra, keyBoardBlockH is
     * 332.
     */
    private void onMyKeyboardShow(int heightDifference){
        try {
            heightDifference = Math.max(heightDifference,(int)(0.4f*screenWidth));

            int keyBoardHideH = ParamsUtil.getKeyBoardHideHeight(mCommunityActivity, screenWidth);
            keyBoardBlockH = heightDifference-keyBoardHideH
                    +softInputExtraLengthOfXiaomi;

            ParamsUtil.setKeyBoardHeight(mCommunityActivity, heightDifference);

        }catch (Exception e){

        }
    }
}
