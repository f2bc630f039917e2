package com.community.chat;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.community.dialog.AboutAppDialog;
import com.community.dialog.ShareImgDialog;
import com.community.dialog.TranslatedWordDialog;
import com.community.dialog.WarningDialog;
import com.community.dialog.ZoomImgDialog;
import com.community.other.HandleLocalBitmap;
import com.selnerel.process.ImgProcessBtnListener;
import com.selnerel.process.MyCropView;
import com.my.control.MyHorizontalScrollView;
import com.my.control.MyViewPager;
import com.my.other.MyBitmapUtil;
import com.my.other.MyVwTouchListener;
import com.my.other.PressedButtonUtil;
import com.melvitro.memory.CommunityActivity;
import com.melvitro.memory.R;
import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Image-editing dialog. It shows a strip of thumbnails, a crop view, a zoom view and a
 * translated-text view, and sizes everything in pixels as fractions of screenWidth.
 */
public class ProcessImgDialog {


    private CommunityActivity mActivity;
    private Dialog mDialog;
    private RelativeLayout subviewContainer;
    private int screenWidth;
    private int status;

    private AboutAppDialog.MySubViewDialogDismissListener mDismissListener;
    private boolean simpleImgMode;

    private JSONObject dataJo;
    private int bottomH = 0;
    /**
     * Maps each selected image path to the id that names its saved small copy, ".albumImgSmall" +
     * id. Thumbnail loading is skipped entirely while this map is empty.
     */
    private volatile ConcurrentHashMap<String, Long> selectedPathIdMap = new ConcurrentHashMap<>();
    //按顺序排列的路径列表
    private CopyOnWriteArrayList<String> imgPathList;
    private int titleBM,titleH,titleMarginTop;
    private Bitmap bmp;

    private ImageView imgVw;

    private MyHorizontalScrollView hsv;
    private LinearLayout hsvLyt;
    private int hsvImgL, hsvImgMW, maxHsvW, hsvTopMargin;
    private MyViewPager mViewPager;
    private File mFilePhoto;

    private ConcurrentHashMap<String, JSONObject> bmpTxtMap;

    private MyHandler myHandler;

    /**
     * Thumbnail cache keyed by path. runGetSmallImg compares its size with imgPathList to know
     * when every thumbnail is ready.
     */
    private ConcurrentHashMap<String, Bitmap> smallImgMap;

    private int navigationBarH;

    private class SmallImgListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            clickSmallImg(v,true);
        }
    }
    private class TransTxtDismissListener implements AboutAppDialog.MySubViewDialogDismissListener{
        @Override
        public void onDismiss() {

        }
    }
    private class MyPreCropViewListener implements ImgProcessBtnListener {

        @Override
        public void close() {
            mDialog.dismiss();
        }

        @Override
        public void confirm(Bitmap b) {
            cropConfirm(b);
        }

        @Override
        public void close(String content, String topic, boolean allowDownload,
                          ShareImgDialog.ShareLocationInfo locationInfo, ShareImgDialog.ShareNearbyInfo nearbyInfo) {

        }
    }

    private class ZoomDialodDismissListener implements ZoomImgDialog.DialogDismissListener{

        @Override
        public void dismiss() {
        }
    }

    /**
     * Highlights the thumbnail at selectedPos and grays the rest. It lazily fills any thumbnail
     * missing from smallImgMap, and any failure leaves the strip as it was.
     */
    private void refreshHsvImgAlpha(int selectedPos) {
        try {
            int count=hsvLyt.getChildCount();
            for (int i = 0; i < count; i++) {
                ImageView mImageView=(ImageView) hsvLyt.getChildAt(i);
                // The tag is the path set in refreshHsvImg. String.valueOf turns a missing tag
                // into the text "null".
                final String path=String.valueOf(mImageView.getTag());
                Bitmap mBmp=smallImgMap.get(path);
                if(mBmp==null){
                    mBmp= HandleLocalBitmap.getSystemImg(mActivity,path,hsvImgL,true,true);
                    if(null!=mBmp){
                        mBmp=MyBitmapUtil.getProcessSmallSquareBmp(mBmp,hsvImgL,true);
                        smallImgMap.put(path,mBmp);
                    }
                }

                if (i == selectedPos) {
                    // The selected thumbnail is only redrawn when it is not already at full alpha.
                    // Unselected ones are regrayed on every call.
                    if(mImageView.getAlpha()!=1f){
                        mImageView.setImageBitmap(mBmp);
                        mImageView.setAlpha(1f);
                    }
                } else {
                    mImageView.setImageBitmap(PressedButtonUtil.getGrayBitmap(mBmp, 0.88f));
                    mImageView.setAlpha(0.35f);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Loads one thumbnail, first from the saved small file and then from the system image. Message
     * 4 is sent once the cache is complete.
     */
    private void runGetSmallImg(String path){
        Bitmap b=null;
        try {
            if(!selectedPathIdMap.isEmpty()) {
                b= HandleLocalBitmap.readImgFile(mActivity,".albumImgSmall"+ String.valueOf(selectedPathIdMap.get(path)),hsvImgL);
                if(null==b){
                    b= HandleLocalBitmap.getSystemImg(mActivity,path,hsvImgL,true,true);
                }
            }
        }catch (Exception e){}

        if(b!=null){
            try{
                b=MyBitmapUtil.getProcessSmallSquareBmp(b,hsvImgL,true);
                smallImgMap.put(path,b);
                // Because smallImgMap is keyed by path, this counts distinct paths. The message
                // fires only on the load that brings the two sizes level.
                if(imgPathList.size()==smallImgMap.size()){
                    myHandler.sendEmptyMessage(4);
                }
            }catch (Exception e){}
        }
    }

    /**
     * Rebuilds the thumbnail strip from imgPathList in order. The first item starts selected.
     */
    private void refreshHsvImg() {
        try {
            MarginLayoutParams hsvParams = (MarginLayoutParams) hsv.getLayoutParams();
            hsvParams.topMargin = hsvTopMargin;
            hsvParams.height=hsvImgL;
            // Each slot is hsvImgL plus a margin on both sides. With hsvImgL=100 and hsvImgMW=10
            // that is 120 per image, so 3 images give 360, and 6 give 720, which a maxHsvW of 500
            // caps to 500.
            hsvParams.width = Math.min((hsvImgL+hsvImgMW*2) * imgPathList.size(), maxHsvW);
            hsv.setLayoutParams(hsvParams);
            MarginLayoutParams hsvLytParams = (MarginLayoutParams) hsvLyt.getLayoutParams();
            hsvLytParams.width = hsvParams.width;
            hsvLyt.setLayoutParams(hsvLytParams);

            hsvLyt.removeAllViews();
            for (int i = 0; i < imgPathList.size(); i++) {
                final String path=imgPathList.get(i);

                Bitmap mBmp=smallImgMap.get(path);

                if(mBmp==null) {
                    try{
                        // Same lookup order as runGetSmallImg: the saved small copy by id, then
                        // the system image. Both are cropped to a square of side hsvImgL.
                        if(!selectedPathIdMap.isEmpty()) {
                            mBmp= HandleLocalBitmap.readImgFile(mActivity,".albumImgSmall"+ String.valueOf(selectedPathIdMap.get(path)),hsvImgL);
                            if(null!=mBmp){
                                mBmp=MyBitmapUtil.getProcessSmallSquareBmp(mBmp,hsvImgL,true);
                            }else{
                                mBmp= HandleLocalBitmap.getSystemImg(mActivity,path,hsvImgL,true,true);
                                if(null!=mBmp){
                                    mBmp=MyBitmapUtil.getProcessSmallSquareBmp(mBmp,hsvImgL,true);
                                }
                            }
                        }
                    }catch (Exception e){}
                }

                ImageView mImageView = new ImageView(mActivity);
                mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                mImageView.setTag(path);

                LinearLayout.LayoutParams imgParams = new LinearLayout.LayoutParams(hsvImgL, hsvImgL);
                imgParams.leftMargin = hsvImgMW;
                imgParams.rightMargin = hsvImgMW;
                imgParams.gravity = Gravity.CENTER_VERTICAL;
                mImageView.setLayoutParams(imgParams);
                // The click listener is attached only when a bitmap was loaded. The long-click and
                // touch listeners are always attached.
                if(null!=mBmp){
                    mImageView.setImageBitmap(mBmp);
                    // Cached here so refreshHsvImgAlpha and runGetSmallImg find it and do not
                    // reload it.
                    smallImgMap.put(path,mBmp);

                    // Matches refreshHsvImgAlpha(0): full alpha for the first image, a grayed copy
                    // at 0.35 alpha for the rest.
                    if (i != 0) {
                        mImageView.setImageBitmap(PressedButtonUtil.getGrayBitmap(mBmp, 0.88f));
                        mImageView.setAlpha(0.35f);
                    } else {
                        mImageView.setAlpha(1f);
                        mImageView.setImageBitmap(mBmp);
                    }
                    mImageView.setOnClickListener(new SmallImgListener());
                }
                hsvLyt.addView(mImageView);
                mImageView.setOnLongClickListener(new MyImgLongClickListener());
                mImageView.setOnTouchListener(new MySmallImgTouchListener());
            }

            // The pull animation only runs when there are more than 4 thumbnails. The content
            // length uses the same per-slot width as above, for example 6 × 120 = 720 against a
            // 500 viewport.
            if (imgPathList.size()>4) {
                int hsvContentLength = (hsvImgL + hsvImgMW * 2) * imgPathList.size();
                hsv.setPullAnim(hsvLyt, hsvContentLength, hsvParams.width);
            }else{
                hsv.setPullAnim(false);
            }
            // Every rebuild starts the strip at the first thumbnail.
            hsv.scrollTo(0, 0);
        } catch (Exception e) {
        }

    }

    public void setFilePhoto(File mFilePhoto) {
        this.mFilePhoto = mFilePhoto;
    }

    /**
     * Bottom sheet that asks whether to quit editing. Tapping its text closes both the sheet and
     * the editor dialog.
     */
    @SuppressWarnings("deprecation")
    private void showDismissRemindDialog() {
        try {
            View mView = LayoutInflater.from(mActivity).inflate(R.layout.dialog_show_options, null, true);

            // Sizes are fractions of screen width. On a 1080px screen the icon is 86px and the
            // title text is 34.56px.
            int iconL=(int)(screenWidth*0.08f);
            View icon=mView.findViewById(R.id.dialog_show_options_icon);
            MarginLayoutParams iconParams=(MarginLayoutParams) icon.getLayoutParams();
            iconParams.width=iconL;
            iconParams.height=iconL;
            iconParams.topMargin=(int)(screenWidth*0.12f);
            icon.setLayoutParams(iconParams);
            icon.setBackgroundResource(R.drawable.dialog_confirm_icon);
            icon.setVisibility(View.VISIBLE);

            int titleMT=(int)(screenWidth*0.06f);
            int titleMB=(int)(screenWidth*0.0f);
            TextView title=(TextView) mView.findViewById(R.id.dialog_show_options_title);
            title.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.032f*screenWidth);
            title.setPadding(0, titleMT, 0, titleMB);
            title.setVisibility(View.VISIBLE);
            title.setTextColor(Color.GRAY);
            title.setText(mActivity.getString(R.string.quit_editting_img));
            title.setVisibility(View.VISIBLE);

            int containerMB=(int)(screenWidth*0.04f);
            LinearLayout container=(LinearLayout) mView.findViewById(R.id.dialog_show_options_container);
            MarginLayoutParams containerParams=(MarginLayoutParams) container.getLayoutParams();
            containerParams.setMargins(0, 0, 0, containerMB);
            container.setLayoutParams(containerParams);


            // This local dialog shadows the mDialog field. The field stays the editor dialog,
            // which DismissDialogListener also closes.
            final Dialog mDialog = new Dialog(mActivity,R.style.bottom_dialog);

            int p1=(int)(screenWidth*0.07f);
            int p2=(int)(screenWidth*0.11f);
            TextView textView=new TextView(mActivity);
            textView.setTextColor(0xff333333);
            textView.setPadding(0, p1, 0, p2);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.033f*screenWidth);
            textView.setGravity(Gravity.CENTER);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            textView.setLayoutParams(params);
            textView.setText(mActivity.getString(R.string.confirm_to_quit_editting_img));
            textView.setAlpha(0.8f);
            textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            container.addView(textView);

            mDialog.setContentView(mView);
            mDialog.setCanceledOnTouchOutside(true);
            mDialog.setCancelable(true);
            mDialog.show();

            Window w = mDialog.getWindow();
            WindowManager.LayoutParams lp = w.getAttributes();
            // Full screen width, anchored to the bottom edge.
            lp.width = (int) (screenWidth * 1.0f);
            lp.gravity = Gravity.BOTTOM;
            w.setAttributes(lp);

            // From API 21 the window draws under a translucent navigation bar. The bottom margin
            // therefore adds navigationBarH to keep the content above the bar.
            if (Build.VERSION.SDK_INT >= 21) {// 5.0以上版本
                try {
                    w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                    w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    w.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                    w.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

                    containerParams.setMargins(0, 0, 0, navigationBarH+containerMB);
                    container.setLayoutParams(containerParams);

                } catch (Exception e) {
                }
            }
            w.setWindowAnimations(R.style.dialogWindowAnim3);


            textView.setOnClickListener(new DismissDialogListener(mDialog));
        } catch (Exception e) {
        }
    }

    private class DismissDialogListener implements View.OnClickListener {
        private Dialog hintDialog;

        DismissDialogListener(Dialog hintDialog) {
            this.hintDialog = hintDialog;
        }

        @Override
        public void onClick(View v) {
            try {
                if (null != hintDialog) {
                    hintDialog.dismiss();
                    hintDialog = null;
                }
                // mDialog here is the outer editor dialog, not the sheet. Nulling both makes a
                // repeated click a no-op.
                if (null != mDialog) {
                    mDialog.dismiss();
                    mDialog = null;
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Opens the zoom view only when bmp exists and imgVw has been laid out (height > 0). Otherwise
     * nothing happens.
     */
    private void showZoomDialog() {
        try{
            if (null != bmp) {
                if(imgVw.getHeight()>0){
                    // The insets passed in are the bottom bar plus the navigation bar, and the
                    // title height plus its margins.
                    ZoomImgDialog mZoomImgDialog=new ZoomImgDialog(mActivity,bottomH+navigationBarH,titleH+titleBM+titleMarginTop,screenWidth,navigationBarH);
                    mZoomImgDialog.setViewBgColor(0xff111111);
                    mZoomImgDialog.setDialogDismissListener(new ZoomDialodDismissListener());
                    // A new mutable copy is passed, so the zoom dialog never works on bmp itself.
                    mZoomImgDialog.showDialog(bmp.copy(bmp.getConfig(), true),imgVw.getHeight());
                }
            }
        }catch(Exception e){}
    }

    public void setDismissListener(AboutAppDialog.MySubViewDialogDismissListener l) {
        mDismissListener = l;
    }

    /**
     * Replaces any current subview with the crop view for bmp. Status 2 marks the crop view as
     * active.
     */
    @SuppressWarnings("deprecation")
    private void showPreCropView() {
        try {
            if (bmp != null) {
                status = 2;
                MyCropView myCropView = new MyCropView(mActivity);
                myCropView.setImgProcessBtnListener(new MyPreCropViewListener());
                myCropView.setFullMode(navigationBarH,titleMarginTop);
                View view = myCropView.getMyView(bmp, bottomH);
                subviewContainer.removeAllViews();
                subviewContainer.addView(view);
                subviewContainer.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
        }
    }



    private void showLongImgFinishDialog() {
        try {
            WarningDialog mWarningDialog = new WarningDialog(mActivity,screenWidth);
            mWarningDialog.setContentTxt("保存成功");
            mWarningDialog.setBtnTxt(mActivity.getString(R.string.go_to_cmnty));
            mWarningDialog.setImgRes(R.drawable.share_to_cmnty_successfully);
            mWarningDialog.setMyWarningDialogBtnListener(new BackToCommunityListener());
            mWarningDialog.showDialog(navigationBarH);
        } catch (Exception e) {
        }
    }

    private class BackToCommunityListener implements WarningDialog.MyWarningDialogBtnListener {
        @Override
        public void onClick() {
            try {
                // The listener is told before the dialog is dismissed and nulled.
                if (null != myProcessImgListener) {
                    myProcessImgListener.completed();
                }
                if (null != mDialog) {
                    mDialog.dismiss();
                    mDialog = null;
                }
            } catch (Exception e) {
            }
        }
    }


    /**
     * Bottom sheet shown when the question search finds nothing. It can be closed by tapping
     * outside or by swiping down.
     */
    private void showSearchQuestionFailureHint() {
        try {
            View mView = LayoutInflater.from(mActivity).inflate(R.layout.dialog_show_options, null, true);
            int bg= R.drawable.dialog_bg12;
            mView.setBackgroundResource(bg);

            int iconL=(int)(screenWidth*0.2f);

            int containerMT=(int)(screenWidth*0.12f);
            int containerMB=(int)(screenWidth*0.188f);
            LinearLayout container=(LinearLayout) mView.findViewById(R.id.dialog_show_options_container);
            MarginLayoutParams containerParams=(MarginLayoutParams) container.getLayoutParams();
            containerParams.setMargins(0, containerMT, 0, containerMB);
            container.setLayoutParams(containerParams);


            final Dialog mDialog = new Dialog(mActivity,R.style.bottom_dialog);

            int pH=(int)(screenWidth*0.05f);
            int pW=(int)(screenWidth*0.18f);

            ImageView icon=new ImageView(mActivity);
            LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(iconL, iconL);
            iconParams.gravity= Gravity.CENTER_HORIZONTAL;
            iconParams.topMargin=(int)(screenWidth*0.06f);
            icon.setLayoutParams(iconParams);
            icon.setImageResource(R.drawable.search_question_empty);
            icon.setAlpha(0.8f);
            container.addView(icon);

            TextView textView=new TextView(mActivity);
            textView.setTextColor(0xff111111);
            textView.setPadding(pW, (int)(screenWidth*0.06f), pW, pH);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.04f*screenWidth);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.gravity= Gravity.CENTER_HORIZONTAL;
            textView.setLayoutParams(params);
            textView.setSingleLine(false);
            textView.setGravity(Gravity.CENTER);
            textView.setLineSpacing(screenWidth * 0.022f, 1.0f);
            textView.setAlpha(0.8f);
            textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            textView.setText("未搜到相关习题信息");
            container.addView(textView);

            TextView textView1=new TextView(mActivity);
            textView1.setTextColor(0xff555555);
            textView1.setPadding(pW, (int)(screenWidth*0.035f), pW, pH);
            textView1.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.035f*screenWidth);
            LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params1.gravity= Gravity.CENTER_HORIZONTAL;
            textView1.setLayoutParams(params1);
            textView1.setSingleLine(false);
            textView1.setGravity(Gravity.CENTER);
            textView1.setLineSpacing(screenWidth * 0.022f, 1.0f);
            textView1.setAlpha(0.8f);
            textView1.setText("马赛克擦除与题干无关文字\n有助于提升搜索识别率");
            container.addView(textView1);



            mDialog.setContentView(mView);
            mDialog.setCanceledOnTouchOutside(true);
            mDialog.setCancelable(true);
            mDialog.show();

            Window w = mDialog.getWindow();
            WindowManager.LayoutParams lp = w.getAttributes();
            lp.width = (int) (screenWidth * 1.0f);
            lp.gravity = Gravity.BOTTOM;
            w.setAttributes(lp);

            if (Build.VERSION.SDK_INT >= 21) {// 5.0以上版本
                try {
                    w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                    w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    w.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                    w.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

                    // The top margin is kept and only the bottom grows by the navigation bar
                    // height.
                    containerParams.setMargins(0, containerMT, 0, navigationBarH+containerMB);
                    container.setLayoutParams(containerParams);

                } catch (Exception e) {
                }
            }
            w.setWindowAnimations(R.style.dialogWindowAnim3);

            MyVwTouchListener mDownDismissTouchListener=new MyVwTouchListener(mDialog,screenWidth);
            // The root is made clickable so it keeps receiving the touch stream used by the
            // swipe-down dismissal.
            mView.setClickable(true);
            mView.setOnTouchListener(mDownDismissTouchListener);
        } catch (Exception e) {
        }
    }

    /**
     * Collects the "src" of every "content" item into a list for the word dialog. It uses dataJo
     * in simple mode, otherwise the text cached for the current pager page.
     */
    private void showTranslateTxtDialog() {
        try {
            if(simpleImgMode){
                TranslatedWordDialog mWordDialog=new TranslatedWordDialog(mActivity);
                JSONArray contentJsonList=dataJo.getJSONArray("content");

                ArrayList<String> contenArrayList=new ArrayList<String>();
                // Each item must carry both "src" and "dst". A missing key throws, and the dialog
                // is not shown.
                for (int j = 0; j < contentJsonList.length(); j++) {
                    JSONObject jo=contentJsonList.getJSONObject(j);
                    String srcStr=jo.getString("src");
                    jo.getString("dst");

                    contenArrayList.add(srcStr);
                }
                mWordDialog.setDismissListener(new TransTxtDismissListener());
                mWordDialog.showDialog(contenArrayList);

                return;
            }else{
                // Assumes the pager index matches the imgPathList order. If no text is cached for
                // that path, txtJson is null, the call throws, and no dialog appears.
                int pos=mViewPager.getCurrentItem();
                String path=imgPathList.get(pos);
                JSONObject txtJson=bmpTxtMap.get(path);

                TranslatedWordDialog mWordDialog=new TranslatedWordDialog(mActivity);
                JSONArray contentJsonList=txtJson.getJSONArray("content");

                ArrayList<String> contenArrayList=new ArrayList<String>();
                for (int j = 0; j < contentJsonList.length(); j++) {
                    JSONObject jo=contentJsonList.getJSONObject(j);
                    String srcStr=jo.getString("src");
                    jo.getString("dst");

                    contenArrayList.add(srcStr);
                }
                mWordDialog.setDismissListener(new TransTxtDismissListener());
                mWordDialog.showDialog(contenArrayList);
            }
        } catch (Exception e) {
        }
    }


}
