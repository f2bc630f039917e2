/*
 * Shows a full-width dialog that previews a picture framed on a white card with its comment text
 * centered below, and lets the user crop, filter or replace the picture, edit the text and save
 * the card. showDialog inflates the layout, sizes the title, image and share row from screenWidth,
 * and renders the card with createImgWithWords. Later crop, filter and text edits swap oriImgBmp
 * or comment and render the card again into imageView. Crop and filter screens are placed in the
 * shared subview container, and status records which one is open so the back key closes it before
 * it closes the dialog. setFullMode and setImgClickable are read while showDialog builds the
 * views, so they must be called before it.
 */
package com.community.dialog;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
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
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.community.other.AuthCodeHelper;
import com.community.other.FirstEnterHelper;
import com.pelnoren.subtitle.Save2Local;
import com.selnerel.process.ImgProcessBtnListener;
import com.selnerel.process.MyCropView;
import com.selnerel.process.MyFilterView;
import com.my.other.AlbumUtil;
import com.my.other.MyFitSysUtil;
import com.my.other.MyToastUtil;
import com.my.other.MyVwTouchListener;
import com.my.other.PermissionsUtil;
import com.my.other.PhotoUtil;
import com.my.other.PressedButtonUtil;
import com.my.other.ShareUtil;
import com.my.other.VibratorUtil;
import com.my.other.ViewAnimUtil;
import com.melvitro.memory.CommunityActivity;
import com.melvitro.memory.MyApplication;
import com.melvitro.memory.R;

import java.io.FileInputStream;
import com.my.other.MyParamsUtil;

public class ImageWithWordsDialog {
    private Activity mActivity;
    /**
     * Picture currently framed on the card; crop, filter and album results replace it, and every
     * render and the save button read it again.
     */
    private Bitmap oriImgBmp;
    private RelativeLayout subview;
    /**
     * Screen width in pixels as passed by the caller; nearly every size in this class is a
     * fraction of it.
     */
    private int screenWidth;
    private int titleH;
    private int dialogStyle;
    private int titleMarginTop;
    private int navigationBarH;
    /**
     * Login phone read once in the constructor and handed to each EditSentenceDialog.
     */
    private String phoneNumString="";
    /**
     * Set only by setFullMode; when true on Lollipop and later, the dialogs draw under the system
     * bars and pad their title and bottom rows by titleMarginTop and navigationBarH.
     */
    private boolean fullMode=false;

    private LinearLayout shareLyt;
    private int shareIconL;
    /**
     * Used only by share positions 1 to 3 in ShareBtnListener.
     */
    private ShareUtil mShareUtil;
    private int bottomH;
    /**
     * Shows the rendered card; each accepted edit replaces its bitmap.
     */
    private ImageView imageView;
    /**
     * Navigation bar color restored when the main dialog is dismissed; the dialog itself uses a
     * light gray while open.
     */
    private int outerNavigationBarColor=0xffe8e8e8;
    private String comment;
    private ImageButton titleRightBtn;
    /**
     * Read only inside showDialog, when it decides whether to attach the long-click handler.
     */
    private boolean imgClickable=true;
    /**
     * When true, long press and the title edit button open the option sheet; when false they go
     * straight to the text editor.
     */
    private boolean imgChangeable=true;
    /**
     * Released by HintClickListener.
     */
    private Bitmap mBmpGray;
    /**
     * Screen the back key acts on: MAIN_VIEW dismisses the dialog, while the two subview values
     * close only the crop or filter screen.
     */
    private int status=0;
    private final int MAIN_VIEW=0;
    private final int SUBVIEW_CROP=1;
    private final int SUBVIEW_FILTER=2;
    /**
     * True when the comment counts as empty; the editor then opens blank and saved images omit the
     * text.
     */
    private boolean isCommentEmpty=false;
    /**
     * Three-state flag used only by createImgWithWords1: -1 undecided, 0 short text band, 1 text
     * band stretched to 80% of the image height.
     */
    private int isLongImg=-1;
    /**
     * Fraction of the card width that the picture fills; the remaining 10% is split into equal
     * margins, so gap is 5% of the width.
     */
    private final float rate=0.9f;
    private AboutAppDialog.MySubViewDialogDismissListener mDismissListener=null;
    private ChangeWordListener mChangeWordListener=null;
    /**
     * Kept so that a bitmap returned from the album can dismiss the album dialog that produced it.
     */
    private AlbumDialog mAlbumDialog;

    /**
     * Stores the inputs and derives sizes once: for s = 1080, shareIconL is (int)97.2 = 97 and
     * bottomH is (int)334.8 = 334, the height handed to the crop and filter views.
     */
    public ImageWithWordsDialog(Activity a, Bitmap b, String comment, int s, int titleH, int dialogStyle){
        mActivity = a;
        oriImgBmp =b;
        this.comment =comment;
        screenWidth =s;
        this.titleH=titleH;
        this.dialogStyle=dialogStyle;
        phoneNumString= AuthCodeHelper.getLoginPhone(mActivity);
        shareIconL= (int) (s*0.09f);
        mShareUtil=new ShareUtil(mActivity);
        bottomH= (int) (s*0.31f);
    }

    /**
     * Must run before showDialog: it records the system bar sizes used to push the title below the
     * status bar and lift the share row above the navigation bar, and it turns fullMode on.
     */
    public void setFullMode(int navigationBarH,int titleMarginTop){
        this.navigationBarH=navigationBarH;
        this.titleMarginTop=titleMarginTop;
        fullMode=true;
    }

    /**
     * Builds the dialog only while the shared MyApplication.isShowingDialog flag is false, and
     * sets that flag at once so a second call arriving in the meantime does nothing.
     */
    public void showDialog(){
        if(!MyApplication.isShowingDialog){
            MyApplication.isShowingDialog=true;
            // Matches the navigation bar to the dialog's gray while it is open; MyDismissListener
            // later restores outerNavigationBarColor.
            MyFitSysUtil.setNavigationBarColor(mActivity,0xffe8e8e8);

            MyOnClickListener listener=new MyOnClickListener();
            ViewGroup.MarginLayoutParams params;
            View mView= LayoutInflater.from(mActivity).inflate(R.layout.dialog_img_with_words,null,true);
            RelativeLayout titleLyt= (RelativeLayout) mView.findViewById(R.id.dialog_img_with_word_lyt_title_all);
            params= (ViewGroup.MarginLayoutParams) titleLyt.getLayoutParams();
            params.height=titleH;
            params.bottomMargin=(int)(screenWidth*0.033f);
            titleLyt.setLayoutParams(params);
            RelativeLayout innerTitleLyt= (RelativeLayout) titleLyt.findViewById(R.id.dialog_img_with_word_lyt_inner_title);

//        title
            int mBackPadding= (int) (screenWidth*0.03f);
            // Title sizes scale with width; at 1080 px the title's bottom margin is 35 px, the
            // back button is 104 px wide and its left padding is 32 px.
            int mImgBtnBackW= (int) (screenWidth*0.097f);
            ImageButton mImgBtnBack= (ImageButton) titleLyt.findViewById(R.id.dialog_img_with_word_btn_title_back);
            ViewGroup.MarginLayoutParams mImgBtnBackParams= (ViewGroup.MarginLayoutParams) mImgBtnBack.getLayoutParams();
            mImgBtnBackParams.width=mImgBtnBackW;
            mImgBtnBack.setLayoutParams(mImgBtnBackParams);
            mImgBtnBack.setImageDrawable(PressedButtonUtil.pressedButtonDrawableC(R.drawable.community_back,mActivity));
            mImgBtnBack.setPadding(mBackPadding,0,mBackPadding/2,0);

            // The edit button reuses the back button's width so both title icons match; tapping it
            // vibrates and then runs longClick.
            int titleRightBtnP= (int) (screenWidth*0.023f);
            titleRightBtn=(ImageButton) titleLyt.findViewById(R.id.dialog_img_with_word_btn_title_right);
            ViewGroup.MarginLayoutParams titleRightBtnParams=(ViewGroup.MarginLayoutParams)titleRightBtn.getLayoutParams();
            titleRightBtnParams.width=mImgBtnBackW;
            titleRightBtnParams.rightMargin= (int) (screenWidth*0.020f);
            titleRightBtn.setLayoutParams(titleRightBtnParams);
            titleRightBtn.setPadding(titleRightBtnP,0,titleRightBtnP,0);
            titleRightBtn.setOnClickListener(listener);
            titleRightBtn.setVisibility(View.VISIBLE);
            titleRightBtn.setImageDrawable(PressedButtonUtil.pressedButtonDrawableC(R.drawable.edit_img_with_word,mActivity));
            titleRightBtn.setAlpha(0.9f);

            imageView=(ImageView) mView.findViewById(R.id.dialog_img_with_word_imgvw);
            // The preview is rendered with the comment drawn; only saving passes isCommentEmpty.
            imageView.setImageBitmap(createImgWithWords(false,oriImgBmp));
            // Long press opens editing unless setImgClickable(false) was called before this point.
            if(imgClickable){
                imageView.setOnLongClickListener(new MyImgLongClickListener());
            }

            shareLyt=(LinearLayout)mView.findViewById(R.id.dialog_img_with_word_share_lyt);
            // At 1080 px the share row sits 129 px below the image and 86 px above the bottom.
            int shareLytMT= (int) (screenWidth*0.12f);
            int shareLytMB= (int) (screenWidth*0.08f);
            params= (ViewGroup.MarginLayoutParams) shareLyt.getLayoutParams();
            params.setMargins(0,shareLytMT,0,shareLytMB);
            shareLyt.setLayoutParams(params);
            addShareBtns();

            final Dialog mDialog=new Dialog(mActivity,dialogStyle);
            subview=(RelativeLayout)mView.findViewById(R.id.dialog_img_with_word_subview);
            mDialog.setContentView(mView);
            mDialog.setCanceledOnTouchOutside(true);
            mDialog.setCancelable(true);
            // The dismiss listener restores the navigation bar color and notifies
            // mDismissListener; the key listener routes the back key through status.
            mDialog.setOnDismissListener(new MyDismissListener());
            mDialog.setOnKeyListener(new DialogOnKeyListener(mDialog));
            mDialog.show();
            // Window attributes are changed after show(), once the window exists, forcing the full
            // screen width and full height.
            Window w = mDialog.getWindow();
            WindowManager.LayoutParams lp = w.getAttributes();
            lp.width=screenWidth;
            lp.height= WindowManager.LayoutParams.MATCH_PARENT;
            w.setAttributes(lp);

            try{
                // In full mode on Lollipop and later the window draws behind a transparent status
                // bar with dark icons. The title therefore grows by titleMarginTop and its inner
                // row moves down by the same amount, and the share row's bottom margin grows by
                // navigationBarH. A failure here is swallowed and leaves the normal layout.
                if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP&&fullMode){
                    w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                    w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    w.getDecorView().setSystemUiVisibility( View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                    w.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                    w.setStatusBarColor(Color.TRANSPARENT);

                    params= (ViewGroup.MarginLayoutParams) titleLyt.getLayoutParams();
                    params.height= titleH+titleMarginTop;
                    titleLyt.setLayoutParams(params);

                    params= (ViewGroup.MarginLayoutParams) innerTitleLyt.getLayoutParams();
                    params.topMargin=titleMarginTop;
                    innerTitleLyt.setLayoutParams(params);

                    params= (ViewGroup.MarginLayoutParams) shareLyt.getLayoutParams();
                    params.setMargins(0,shareLytMT,0,shareLytMB+navigationBarH);
                    shareLyt.setLayoutParams(params);
                }
            }catch (Exception e){
            }

            // A window animation plus a slide in from the right on the content view, slowed by a
            // DecelerateInterpolator using the shared factor.
            w.setWindowAnimations(R.style.dialogWindowAnim5);
            Animation mAnimRightIn= AnimationUtils.loadAnimation(mActivity,R.anim.subview_right_in);
            mAnimRightIn.setInterpolator(new DecelerateInterpolator(ViewAnimUtil.ANIM_FACTOR));
            mView.startAnimation(mAnimRightIn);

            mImgBtnBack.setOnClickListener(new MyBackListener(mDialog));

            showHintView();

            MyApplication.SHOW_DIALOG_FLAG_TIMER.schedule(new MyApplication.SetShowDialogFlagTimeTask(), 333);
        }
    }

    /**
     * Shared entry point for long press and the title edit button. With imgChangeable set, the
     * option sheet opens; otherwise the sentence editor opens with the current comment, or blank
     * when isCommentEmpty is set. Exceptions are swallowed, so a failed open leaves the preview as
     * it was.
     */
    private void longClick() {
        try {
            if (imgChangeable) {
                showChangeOptionDialog();
            } else {
                EditSentenceDialog mEditSentenceDialog = new EditSentenceDialog(mActivity, screenWidth, (int) (screenWidth * 0.14f), dialogStyle, 8, navigationBarH, phoneNumString);
                mEditSentenceDialog.setEditSentenceDialogListener(new MyEditSentenceDialogListener());
                mEditSentenceDialog.showEditDialog(0, isCommentEmpty ? "" : comment, true);
            }
        }catch (Exception e){}
    }

    /**
     * Dispatches clicks by view id; the title button vibrates first and then behaves like a long
     * press on the image.
     */
    private class MyOnClickListener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.dialog_img_with_word_imgvw:
                    if(imgChangeable){
                        showChangeOptionDialog();
                    }else {
                        try {
                            EditSentenceDialog mEditSentenceDialog = new EditSentenceDialog(mActivity, screenWidth, (int) (screenWidth * 0.14f), dialogStyle, 8, navigationBarH, phoneNumString);
                            mEditSentenceDialog.setEditSentenceDialogListener(new MyEditSentenceDialogListener());
                            mEditSentenceDialog.showEditDialog(0, isCommentEmpty ? "" : comment, true);
                        }catch (Exception e){}
                    }
                    break;
                case R.id.dialog_img_with_word_btn_title_right:
                    VibratorUtil mVibratorUtil=new VibratorUtil(mActivity);
                    mVibratorUtil.startVibrator();
                    longClick();
                default:
                    break;
            }
        }
    }

    /**
     * Color put back on the navigation bar when this dialog is dismissed.
     */
    public void setOuterNavigationBarColor(int outerNavigationBarColor) {
        this.outerNavigationBarColor = outerNavigationBarColor;
    }

    private void showHintView() {
    }

    /**
     * Empties the shared subview container, which also holds the crop and filter screens, and
     * makes it invisible and transparent.
     */
    private void hideHintView(){
        try{
            subview.setVisibility(View.INVISIBLE);
            subview.setBackgroundColor(0x00000000);
            subview.removeAllViews();
        }catch (Exception e){}
    }

    public void setImgClickable(boolean b){
        imgClickable=b;
    }

    public void setImgChangeable(boolean b){
        imgChangeable=b;
    }

    /**
     * Opens a bottom sheet with four options, crop, filter, change picture and edit text, whose
     * indices 0 to 3 drive SelectChangeOptionListener. The navigation bar turns white to match the
     * sheet and returns to the main dialog's gray when the sheet is dismissed.
     */
    private void showChangeOptionDialog() {
        int containerMT,containerMB;
        MyFitSysUtil.setNavigationBarColor(mActivity,0xffffffff);

        final Dialog mDialog=new Dialog(mActivity,R.style.bottom_dialog);
        MyVwTouchListener myVwTouchListener=new MyVwTouchListener(mDialog,screenWidth);
        LinearLayout container;
        LinearLayout.LayoutParams params;
        ViewGroup.MarginLayoutParams containerParams;
        View mView= LayoutInflater.from(mActivity).inflate(R.layout.dialog_show_options,null,true);
        mView.setBackgroundResource(R.drawable.dialog_bg12);
        mView.setClickable(true);
        mView.setOnTouchListener(myVwTouchListener);
        // At 1080 px the option list has 118 px above it and 162 px below it.
        containerMT= (int) (screenWidth*0.11f);
        containerMB= (int) (screenWidth*0.15f);

        container=(LinearLayout)mView.findViewById(R.id.dialog_show_options_container);
        containerParams= (ViewGroup.MarginLayoutParams) container.getLayoutParams();
        containerParams.setMargins(0,containerMT,0,containerMB);
        container.setLayoutParams(containerParams);
        addOption(0,"剪裁", container,mDialog);
        addOption(1,"滤镜", container,mDialog);
        // A 10 px spacer separates the two picture-processing entries from the replace and edit
        // entries.
        View line=new View(mActivity);
        params=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,10);
        line.setLayoutParams(params);
        container.addView(line);
        addOption(2,"更换图片", container,mDialog);
        addOption(3,"修改文字", container,mDialog);

        mDialog.setContentView(mView);
        class MyDismiss implements DialogInterface.OnDismissListener{
            @Override
            public void onDismiss(DialogInterface dialog) {
                MyFitSysUtil.setNavigationBarColor(mActivity,0xffe8e8e8);
            }
        }
        mDialog.setOnDismissListener(new MyDismiss());
        mDialog.setCanceledOnTouchOutside(true);
        mDialog.setCancelable(true);
        mDialog.show();

        Window w = mDialog.getWindow();
        WindowManager.LayoutParams lp = w.getAttributes();
        // The sheet spans the full screen width and is anchored to the bottom.
        lp.width=(int)(screenWidth*1.0f);
        lp.gravity=Gravity.BOTTOM;
        w.setAttributes(lp);

        try{
            // Same full-screen flags as the main dialog, but the status bar color is not changed;
            // only the list's bottom margin grows by navigationBarH.
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP&&fullMode){
                w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                w.getDecorView().setSystemUiVisibility( View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                w.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

                containerParams.setMargins(0,containerMT,0,containerMB+navigationBarH);
                container.setLayoutParams(containerParams);
            }
        }catch (Exception e){}

        w.setWindowAnimations(R.style.dialogWindowAnim3);
    }

    /**
     * Appends one centered bold option row whose text size and vertical padding scale with width
     * (at 1080 px, 34 px text and 48 px padding). Index i selects the action, and the click
     * handler dismisses mDialog before acting.
     */
    private void addOption(int i, String optionStr, LinearLayout container, Dialog mDialog) {
        LinearLayout.LayoutParams params;
        TextView textView;
        int p= (int) (screenWidth*0.045f);

        textView=new TextView(mActivity);
        textView.setTextColor(0xff333333);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,screenWidth*0.0315f);
        textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        textView.setPadding(0,p,0,p);
        textView.setGravity(Gravity.CENTER);
        params=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        textView.setLayoutParams(params);
        textView.setText(optionStr);
        textView.setOnClickListener(new SelectChangeOptionListener(i,mDialog));
        MyVwTouchListener myVwTouchListener=new MyVwTouchListener(mDialog,screenWidth);
        textView.setOnTouchListener(myVwTouchListener);

        container.addView(textView);
    }

    /**
     * Dismisses the sheet first and then acts on pos: 0 opens the crop screen with animation on
     * the current picture, 1 opens the filter screen on it, 2 starts the album flow and 3 opens
     * the sentence editor prefilled with the comment.
     */
    private class SelectChangeOptionListener implements View.OnClickListener{
        private int pos;
        private Dialog mDialog;

        SelectChangeOptionListener(int i, Dialog d){
            pos=i;
            mDialog=d;
        }

        @Override
        public void onClick(View v) {
            mDialog.dismiss();
            switch(pos){
                case 0:
                    showCropView(oriImgBmp,true);
                    break;
                case 1:
                    showFilterView(oriImgBmp);
                    break;
                case 2:
                    openAlbum();
                    break;
                case 3:
                    try {
                        EditSentenceDialog mEditSentenceDialog = new EditSentenceDialog(mActivity, screenWidth, (int) (screenWidth * 0.14f), dialogStyle, 8, navigationBarH, phoneNumString);
                        mEditSentenceDialog.setEditSentenceDialogListener(new MyEditSentenceDialogListener());
                        mEditSentenceDialog.showEditDialog(138, isCommentEmpty ? "" : comment, true);
                    }catch (Exception e){}
                default:
                    break;
            }
        }
    }

    /**
     * Sets status back to MAIN_VIEW at once, then shrinks the subview to 88% and fades it out over
     * 200 ms. Its children are removed only when the animation ends, so the content stays visible
     * while it fades; if starting the animation throws, the subview is cleared immediately.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void hideSubview(){
        try{
            status=MAIN_VIEW;
            AnimationSet mAnimation=new AnimationSet(true);
            ScaleAnimation mScaleAnimation=new ScaleAnimation(1.0f, 0.88f, 1.0f, 0.88f,
                    Animation.RELATIVE_TO_SELF, 0.5f ,Animation.RELATIVE_TO_SELF,0.5f);
            mScaleAnimation.setDuration(200);
            mAnimation.addAnimation(mScaleAnimation);
            AlphaAnimation mAlphaAnimation=new AlphaAnimation(1.0f,0.0f);
            mAlphaAnimation.setDuration(200);
            mAnimation.addAnimation(mAlphaAnimation);
            mAnimation.setInterpolator(new DecelerateInterpolator());
            mAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {}

                @Override
                public void onAnimationEnd(Animation animation) {
                    subview.setVisibility(View.INVISIBLE);
                    subview.removeAllViews();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {}
            });
            subview.startAnimation(mAnimation);
        }catch (Exception e){
            subview.setVisibility(View.INVISIBLE);
            subview.removeAllViews();
        }

        // Restores dark status-bar icons on Marshmallow and later, undoing showCropView; the
        // visibility is set to this single flag, replacing any other flags on the activity's decor
        // view.
        try{
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
                Window window = mActivity.getWindow();
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
        }catch (Exception e){}
    }

    /**
     * Works only when the host is a CommunityActivity. It registers MyChangeImgOfCardListener so
     * the activity can hand back the chosen picture, then either requests storage permission or
     * opens the album in simple image mode with the change-card-image operation flag. When
     * permission is missing, this call does nothing more.
     */
    private void openAlbum() {
        try{
            if(mActivity instanceof CommunityActivity){
                CommunityActivity mCommunityActivity=(CommunityActivity)mActivity;
                mCommunityActivity.setChangeImgOfCardListener(new MyChangeImgOfCardListener());
                if(!PermissionsUtil.ifStoragePermissionGranted(mCommunityActivity)){
                    PermissionsUtil.requestStoragePermission(mCommunityActivity ,PermissionsUtil.RC_REQUEST_STORAGE_PERMISSIONS,screenWidth);
                }else {
                    mAlbumDialog=new AlbumDialog(mCommunityActivity);
                    mAlbumDialog.setSimpleImgMode(true);
                    mAlbumDialog.setOperationFlag(MyParamsUtil.RC_OPEN_ALBUM_TO_CHANG_IMG_OF_CARD);
                    mAlbumDialog.showDialog();
                }
            }
        }catch (Exception e){}
    }

    /**
     * Callbacks through which the activity delivers a new picture, either already decoded as a
     * bitmap or as an Intent carrying its Uri.
     */
    public interface ChangeImgOfCardListener{
        void changeImg(Bitmap cropBmp);
        void changeImg(Intent data);
    }

    private class MyChangeImgOfCardListener implements ChangeImgOfCardListener{
        @Override
        public void changeImg(Intent data) {
            FileInputStream fis=null;
            try{
                Uri uri=data.getData();
                String path = AlbumUtil.getImagePath(mActivity,uri,null,null);
                if(path!=null){
                    fis=new FileInputStream(path);
                    BitmapFactory.Options optionsWH=new BitmapFactory.Options();
                    optionsWH.inJustDecodeBounds=true;
                    BitmapFactory.decodeFileDescriptor(fis.getFD(),null,optionsWH);
                    final int mFileW=optionsWH.outWidth;
                    final int mFileH=optionsWH.outHeight;
                    if(mFileW!=-1&&mFileH!=-1){
                        final int longL=Math.max(mFileW,mFileH);
                        final int shortL=Math.min(mFileW,mFileH);

                        if (longL>2.4f*shortL){
                            MyToastUtil.showToast(mActivity,mActivity.getString(R.string.img_too_long),screenWidth);
                        }else if (shortL<350){
                            MyToastUtil.showToast(mActivity,mActivity.getString(R.string.img_too_small),screenWidth);
                        } else {
                            BitmapFactory.Options options=new BitmapFactory.Options();
                            options.inJustDecodeBounds=false;
                            // Sample size is the square root of the pixel count divided by
                            // 1166400, truncated. For 4000x3000, 12000000/1166400 is 10 in integer
                            // math and sqrt(10) truncates to 3, which BitmapFactory rounds down to
                            // the power of two 2.
                            options.inSampleSize=(int) Math.sqrt(mFileW*mFileH/(1166400));
                            Bitmap bmp=BitmapFactory.decodeFileDescriptor(fis.getFD(),null,options);
                            if(bmp!=null){
                                // Rotation read from the file is applied before sizing, so width
                                // and height describe the upright picture.
                                final int degree=PhotoUtil.readPictureDegree(fis.getFD());
                                if(degree!=0){
                                    bmp=PhotoUtil.rotaingImageView(degree,bmp);
                                }

                                final int bmpW=bmp.getWidth();
                                final int bmpH=bmp.getHeight();
                                final int bmpShortL=Math.min(bmpW,bmpH);

                                // Scales down so the short side equals the screen width clamped to
                                // 1080..1580. For example, screenWidth 1080 and a 1500 px short
                                // side give r = 0.72. Pictures already at or below that length
                                // keep their size and are never scaled up.
                                float r= (float) Math.min(Math.max(screenWidth,1080),1580)/bmpShortL;
                                if (r<1.0f){
                                    Matrix matrix = new Matrix();
                                    matrix.setScale(r,r);
                                    bmp=Bitmap.createBitmap(bmp,0,0,bmpW, bmpH,matrix,true);
                                }

                                // Album pictures open the crop screen without the entry animation.
                                showCropView(bmp,false);
                                bmp.recycle();
                            }
                        }
                    }
                }
            }catch (Exception e){
            }finally {
                if(fis!=null){
                    try{
                        fis.close();
                    }catch (Exception e){}
                }
            }
        }

        @Override
        public void changeImg(Bitmap cropBmp) {
            if(mAlbumDialog!=null){
                mAlbumDialog.dismissDialogDelay(R.style.dialogWindowAnim7,10);
            }
            showCropView(cropBmp,false);
        }
    }

    /**
     * Builds a filter screen for b and passes the full-mode sizes to it, then swaps it into the
     * subview. It marks status as SUBVIEW_FILTER so the back key closes it, and plays the entry
     * animation after 138 ms.
     */
    private void showFilterView(Bitmap b){
        MyFilterView myFilterView=new MyFilterView(mActivity);
        myFilterView.setImgProcessBtnListener(new MyFilterViewListener());
        if(fullMode){
            myFilterView.setFullMode(navigationBarH,titleMarginTop);
        }
        View view=myFilterView.getMyView(b,bottomH,0);
        subview.removeAllViews();
        subview.addView(view);
        status=SUBVIEW_FILTER;
        subview.setVisibility(View.VISIBLE);
        showSubviewAnim(138);
    }

    /**
     * A filter result replaces the picture and the card is rendered again; a null result just
     * closes the screen.
     */
    private class MyFilterViewListener implements ImgProcessBtnListener {
        @Override
        public void close() {
            hideSubview();
        }

        @Override
        public void confirm(Bitmap b) {
            try{
                if(b!=null){
                    oriImgBmp =b;
                    imageView.setImageBitmap(createImgWithWords(false,oriImgBmp));
                }
                hideSubview();
            }catch (Exception e){}
        }

        /**
         * The five-argument close belongs to ImgProcessBtnListener and does nothing here.
         */
        @Override
        public void close(String content, String filePath, boolean allowDownload, ShareImgDialog.ShareLocationInfo location, ShareImgDialog.ShareNearbyInfo nearbyInfo) {
        }
    }

    /**
     * Works like showFilterView but clears only the light-status-bar bit on Marshmallow and later,
     * keeping the other flags, so the status-bar icons turn light over the crop screen;
     * hideSubview restores them. The animation is optional because album results open this screen
     * directly.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void showCropView(Bitmap b, boolean showAnim){
        MyCropView myCropView=new MyCropView(mActivity);
        myCropView.setImgProcessBtnListener(new MyCropViewListener());
        if(fullMode){
            myCropView.setFullMode(navigationBarH,titleMarginTop);
        }
        View view=myCropView.getMyView(b,bottomH);

        try{
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
                Window window = mActivity.getWindow();
                int flag=window.getDecorView().getSystemUiVisibility();
                flag &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                window.getDecorView().setSystemUiVisibility(flag);
            }
        }catch (Exception e){}
        subview.removeAllViews();
        subview.addView(view);
        status=SUBVIEW_CROP;
        subview.setVisibility(View.VISIBLE);
        if(showAnim){
            showSubviewAnim(138);
        }
    }

    /**
     * Reverse of hideSubview's animation: the subview grows from 88% to full size while fading in
     * over 200 ms, starting offset ms later.
     */
    private void showSubviewAnim(int offset) {
        AnimationSet mAnimation=new AnimationSet(true);
        mAnimation.setStartOffset(offset);
        ScaleAnimation mScaleAnimation=new ScaleAnimation(0.88f, 1.0f, 0.88f, 1.0f,
                Animation.RELATIVE_TO_SELF, 0.5f ,Animation.RELATIVE_TO_SELF,0.5f);
        mScaleAnimation.setDuration(200);
        mAnimation.addAnimation(mScaleAnimation);
        AlphaAnimation mAlphaAnimation=new AlphaAnimation(0.0f,1.0f);
        mAlphaAnimation.setDuration(200);
        mAnimation.addAnimation(mAlphaAnimation);
        mAnimation.setInterpolator(new DecelerateInterpolator());
        subview.startAnimation(mAnimation);
    }

    /**
     * Checks a cropped picture before accepting it. The long side may be at most 16/9 of the short
     * side, tested as longL*9 > shortL*16 to stay in integers, and the short side must be at least
     * 350 px. Example: 1920x1080 gives 17280 on both sides and is accepted, while 2000x1080 is
     * refused and the crop screen stays open with a toast.
     */
    private class MyCropViewListener implements ImgProcessBtnListener {
        @Override
        public void close() {
            hideSubview();
        }

        @Override
        public void confirm(Bitmap b) {
            try{
                if(b!=null){
                    final int bmpW =b.getWidth();
                    final int bmpH =b.getHeight();
                    final int shortL=Math.min(bmpW, bmpH);
                    final int longL=Math.max(bmpW, bmpH);

                    if (longL*9>shortL*16){
                        MyToastUtil.showToast(mActivity,mActivity.getString(R.string.img_too_long),screenWidth);
                    } else if(shortL<350){
                        MyToastUtil.showToast(mActivity,mActivity.getString(R.string.img_crop_too_small),screenWidth);
                    }else {
                        oriImgBmp =b;

                        hideSubview();
                        imageView.setImageBitmap(createImgWithWords(false,oriImgBmp));
                    }
                }
            }catch (Exception e){}
        }

        @Override
        public void close(String content, String filePath, boolean allowDownload, ShareImgDialog.ShareLocationInfo location, ShareImgDialog.ShareNearbyInfo nearbyInfo) {
        }
    }

    /**
     * Read when the editor opens and when saving; MyEditSentenceDialogListener also updates it.
     */
    public void setIsCommentEmpty(boolean ifEmpty){
        isCommentEmpty=ifEmpty;
    }

    /**
     * Renders the card. A picture narrower than the screen is first scaled up to screenWidth, then
     * drawn at 90% width with equal margins, and the comment is wrapped to 68% width and centered
     * beneath it. Example for w = 1080: gap is 54, text size is 34.56, the picture spans x
     * 54..1026, and the bitmap is h*0.9 + 54 + txtHeight + 183.6 px tall. With isEmpty true, no
     * text is drawn.
     */
    private Bitmap createImgWithWords(boolean isEmpty, Bitmap myBmp) {
        Bitmap tempBmp = null;

        final int oriImgBmpW = myBmp.getWidth();
        final int oriImgBmpH = myBmp.getHeight();

        // Only upscaling happens here; a picture wider than the screen keeps its own width.
        float r = (float) screenWidth / oriImgBmpW;
        if (r > 1f) {
            Matrix matrix = new Matrix();
            matrix.setScale(r, r);
            tempBmp = Bitmap.createBitmap(myBmp, 0, 0, oriImgBmpW, oriImgBmpH, matrix, true);
        }

        final int w, h;
        if (tempBmp != null) {
            w = tempBmp.getWidth();
        } else {
            w = myBmp.getWidth();
        }
        if (tempBmp != null) {
            h = tempBmp.getHeight();
        } else {
            h = myBmp.getHeight();
        }
        final float gap = w * (1 - rate) * 0.5f;//上下左右
        TextPaint mTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        mTextPaint.setColor(0xff777777);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setTextSize(w * 0.032f);
        StaticLayout layout = new StaticLayout(isEmpty ? "" : comment, mTextPaint, (int) (w * 0.68f), Layout.Alignment.ALIGN_NORMAL, 1.0f, w * 0.018f, true);
        final int txtHeight = layout.getHeight();
        // The text band is txtHeight plus 1.4 gaps above the text and 2 gaps below it.
        final int txtAreaHeight = (int) (txtHeight + gap * 1.4f + 2 * gap);
        final int imgWithWordsBmpH = (int) (h * rate + gap + txtAreaHeight);
        Bitmap imgWithWordBmp = Bitmap.createBitmap(w, imgWithWordsBmpH, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(imgWithWordBmp);
        canvas.drawColor(0xffffffff);
        Rect rect1 = new Rect(0, 0, w, h);
        // The destination keeps the aspect ratio because both sides shrink by rate, and the left
        // and right margins are both gap, since w*rate + gap = w - gap.
        RectF rect2 = new RectF(gap, gap, w * rate + gap, h * rate + gap);
        canvas.drawBitmap(tempBmp != null ? tempBmp : myBmp, rect1, rect2, new Paint(Paint.ANTI_ALIAS_FLAG));
        boolean isWaterMark = MyApplication.SHOW_WATER_MARK;
        canvas.save();
        canvas.translate(w * 0.5f, (int) (h * rate + gap + txtAreaHeight - txtHeight - gap * 2));
        layout.draw(canvas);
        canvas.restore();
        // The upscaled copy is temporary and is freed here; the source bitmap is left to the
        // caller.
        if (tempBmp != null) {
            tempBmp.recycle();
        }
        return imgWithWordBmp;
    }

    /**
     * Variant that upscales by the longer side and uses isLongImg to pick the text band height:
     * the short band is 9% of w plus the text plus 1.25 gaps, and the long band is 80% of the
     * image height. Example for w = h = 1080 with 100 px of text: long 864, short 97 + 100 + 67.5
     * = 264. On the first call it settles on the short band and swaps the title icon if the long
     * band would be taller.
     */
    private Bitmap createImgWithWords1(boolean isAddHint) {
        Bitmap tempBmp = null;

        final int oriImgBmpW = oriImgBmp.getWidth();
        final int oriImgBmpH = oriImgBmp.getHeight();
        final int bmpLongL = Math.max(oriImgBmpW, oriImgBmpH);

        float r = (float) screenWidth / bmpLongL;
        if (r > 1f) {
            Matrix matrix = new Matrix();
            matrix.setScale(r, r);
            tempBmp = Bitmap.createBitmap(oriImgBmp, 0, 0, oriImgBmpW, oriImgBmpH, matrix, true);
        }

        final int w, h;
        if (tempBmp != null) {
            w = tempBmp.getWidth();
        } else {
            w = oriImgBmp.getWidth();
        }
        if (tempBmp != null) {
            h = tempBmp.getHeight();
        } else {
            h = oriImgBmp.getHeight();
        }
        final float gap = w * (1 - rate) * 0.5f;//上下左右
        TextPaint mTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        mTextPaint.setColor(0xff5a5a5a);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setTextSize(w * 0.037f);
        StaticLayout layout = new StaticLayout(isAddHint ? ""
                : comment, mTextPaint, (int) (w * 0.68f), Layout.Alignment.ALIGN_NORMAL, 1.0f, w * 0.015f, true);
        final int txtHeight = layout.getHeight();
        final int txtAreaHeight;

        final int longTxtHeightL = (int) (h * 0.8f);
        final int shortTxtHeightL = (int) ((int) (w * 0.09f) + txtHeight + gap * 1.25f);
        if (isLongImg == -1) {
            if (longTxtHeightL > shortTxtHeightL) {
                titleRightBtn.setImageDrawable(PressedButtonUtil.pressedButtonDrawableC(R.drawable.img_with_word_adjust1,mActivity));
            }
            isLongImg = 0;
            txtAreaHeight = shortTxtHeightL;
        }else if (isLongImg == 1) {
            txtAreaHeight = longTxtHeightL > shortTxtHeightL ? longTxtHeightL : shortTxtHeightL;
        } else if (isLongImg == 0) {
            txtAreaHeight = shortTxtHeightL;
        }else {
            txtAreaHeight = 0;
        }

        final int imgWithWordsBmpH = (int) (h * rate + gap + txtAreaHeight);
        Bitmap imgWithWordBmp = Bitmap.createBitmap(w, imgWithWordsBmpH, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(imgWithWordBmp);
        canvas.drawColor(0xffffffff);
        Rect rect1 = new Rect(0, 0, w, h);
        RectF rect2 = new RectF(gap, gap, w * rate + gap, h * rate + gap);
        canvas.drawBitmap(tempBmp != null ? tempBmp : oriImgBmp, rect1, rect2, new Paint(Paint.ANTI_ALIAS_FLAG));
        boolean isWaterMark = MyApplication.SHOW_WATER_MARK;
        canvas.save();
        // The text ends 1.25 gaps above the bottom edge, so any extra band height becomes space
        // between the picture and the text.
        canvas.translate(w * 0.5f, (int) (h * rate + gap + txtAreaHeight - txtHeight - gap * 1.25f));
        layout.draw(canvas);
        canvas.restore();
        if (tempBmp != null) {
            tempBmp.recycle();
        }
        return imgWithWordBmp;
    }

    /**
     * Side-by-side variant with the picture on the left and a text column on the right; here gap
     * comes from the height. The column is 0.9w + 4 gaps wide and the bitmap is 0.9w + gap +
     * column wide. The height is the larger of h and the text height plus 4 gaps, and the picture
     * and the text are each centered vertically.
     */
    private Bitmap createImgWithWords2(boolean isAddHint){
        Bitmap tempBmp=null;

        int oriImgBmpW=oriImgBmp.getWidth();
        int oriImgBmpH=oriImgBmp.getHeight();
        int bmpLongL=Math.max(oriImgBmpW,oriImgBmpH);

        float r= (float) screenWidth /bmpLongL;
        if (r >1f){
            Matrix matrix=new Matrix();
            matrix.setScale(r,r);
            tempBmp=Bitmap.createBitmap(oriImgBmp,0,0,oriImgBmpW, oriImgBmpH,matrix,true);
        }

        int w,h;
        if(tempBmp!=null){w=tempBmp.getWidth();}else{w=oriImgBmp.getWidth();}
        if(tempBmp!=null){h=tempBmp.getHeight();}else{h=oriImgBmp.getHeight();}
        float gap=h*(1-rate)*0.5f;//上下左右
        final int txtAreaWidth= (int) (w*0.9f+4*gap);
        final int imgWithWordsBmpW= (int) (w*0.9f+gap+txtAreaWidth);

        final TextPaint mTextPaint=new TextPaint(Paint.ANTI_ALIAS_FLAG);
        mTextPaint.setColor(0xff5a5a5a);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        // Text size and wrap width follow the column: 5.2% and 82% of its width.
        mTextPaint.setTextSize(txtAreaWidth*0.052f);
        final StaticLayout layout = new StaticLayout(isAddHint?""
                : comment, mTextPaint,(int)(txtAreaWidth*0.82f), Layout.Alignment.ALIGN_NORMAL, 1.0f, w*0.03f, true);
        final int txtHeight=layout.getHeight();
        int imgWithWordBmpHeight= (int) (Math.max(h,(txtHeight+4*gap)));
        
        Bitmap imgWithWordBmp=Bitmap.createBitmap(imgWithWordsBmpW,imgWithWordBmpHeight,Bitmap.Config.ARGB_8888);

        Canvas canvas=new Canvas(imgWithWordBmp);
        canvas.drawColor(0xffffffff);
        Rect rect1=new Rect(0,0,w,h);
        float rect2Top=(imgWithWordBmpHeight-h*rate)*0.5f;
        RectF rect2 =new RectF(gap,rect2Top,w*rate+gap,h*rate+rect2Top);
        canvas.drawBitmap(tempBmp!=null?tempBmp:oriImgBmp,rect1, rect2,new Paint(Paint.ANTI_ALIAS_FLAG));

        canvas.save();
        // x is the column's center, matching the centered paint; y centers the text block within
        // the bitmap height.
        canvas.translate((int)(w*0.9f+gap+txtAreaWidth/2), (imgWithWordBmpHeight-txtHeight)/2);
        layout.draw(canvas);
        canvas.restore();

        if(tempBmp!=null){tempBmp.recycle();}
        return imgWithWordBmp;
    }

    /**
     * Receives the new text after the editor confirms and the card has been redrawn.
     */
    public interface ChangeWordListener{
        void onChange(String newComment);
    }

    public void setDismissListener(AboutAppDialog. MySubViewDialogDismissListener l){
        mDismissListener=l;
    }

    public void setChangeWordListener(ChangeWordListener l){
        mChangeWordListener=l;
    }

    /**
     * Restores the caller's navigation bar color before notifying mDismissListener.
     */
    private class MyDismissListener implements DialogInterface.OnDismissListener{
        @Override
        public void onDismiss(DialogInterface dialog) {
            MyFitSysUtil.setNavigationBarColor(mActivity,outerNavigationBarColor);
            if(mDismissListener!=null){
                mDismissListener.onDismiss();
            }
        }
    }

    /**
     * Adds only the save-to-local button, at position 0; ShareBtnListener maps positions 1 to 3 to
     * other share targets.
     */
    private void addShareBtns() {
        addShareButton(R.drawable.img_process_save,R.string.save_to_local,0);
    }

    /**
     * Inflates one icon button with its label hidden; the icon is a shareIconL square with side
     * margins of 3.5% of the width. Padding is 7 minus 0.5% of the width, e.g. 7 - 5 = 2 px on a
     * 1080 px screen. Position 0 is drawn at 75% alpha, and the icon and the label share one
     * listener keyed by position.
     */
    private void addShareButton(int iconRes, int descpt, int position) {
        float mTextSize=screenWidth*0.03f;
        LinearLayout mView=(LinearLayout) LayoutInflater.from(mActivity).inflate(R.layout.filter_text_icon,null);
        final LinearLayout containerLyt=(LinearLayout)mView.findViewById(R.id.filter_icon_container);
        int mTextViewPT= (int) (screenWidth*0.006f);
        TextView mTextView=(TextView)containerLyt.findViewById(R.id.filter_descpt);
        mTextView.setText(mActivity.getString(descpt));
        mTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,mTextSize);
        mTextView.setPadding(0,mTextViewPT,0,0);
        mTextView.setVisibility(View.GONE);
        ViewGroup.MarginLayoutParams params;
        ImageButton imageButton=(ImageButton)containerLyt.findViewById(R.id.filter_icon);
        int shareIconMW= (int) (screenWidth*0.035f);
        params= (ViewGroup.MarginLayoutParams) imageButton.getLayoutParams();
        params.width=shareIconL;
        params.height=shareIconL;
        params.setMargins(shareIconMW,0,shareIconMW,0);
        imageButton.setLayoutParams(params);
        int shareIconP=7-(int) (screenWidth*0.005f);
        imageButton.setPadding(shareIconP,shareIconP,shareIconP,shareIconP);
        imageButton.setImageDrawable(PressedButtonUtil.grayButtonDrawableC(iconRes,mActivity,0.9f));
        imageButton.setBackgroundResource(R.drawable.community_icon_shadow_circle);
        if(position==0){
            imageButton.setAlpha(0.75f);
        }

        mTextView.setTextColor(0xff808080);

        ShareBtnListener listener=new ShareBtnListener(position);
        imageButton.setOnClickListener(listener);
        mTextView.setOnClickListener(listener);

        shareLyt.addView(mView);
    }

    /**
     * Each press renders a fresh card using isCommentEmpty, so a blank comment is left out of the
     * saved or shared image; errors are swallowed.
     */
    private class ShareBtnListener implements View.OnClickListener{
        int position;

        ShareBtnListener(int p){
            position=p;
        }

        @Override
        public void onClick(View v) {
            try{
                switch(position){
                    case 0:
                        new Save2Local(screenWidth,mActivity).saveMyImageWork(createImgWithWords(isCommentEmpty,oriImgBmp),Save2Local.PNG,screenWidth);
                        break;
                    case 1:
                        mShareUtil.shareImgToWechat(createImgWithWords(isCommentEmpty,oriImgBmp),ShareUtil.WECHAT_FRIEND);
                        break;
                    case 2:
                        mShareUtil.shareImgToWechat(createImgWithWords(isCommentEmpty,oriImgBmp),ShareUtil.WECHAT_MOMENT);
                        break;
                    case 3:
                        mShareUtil.shareToQQ(createImgWithWords(isCommentEmpty,oriImgBmp));
                        break;
                }
            }catch (Exception e){}
        }
    }

    private class MyImgLongClickListener implements View.OnLongClickListener{
        @Override
        public boolean onLongClick(View v) {
            longClick();
            return true;
        }
    }

    /**
     * Marks this screen as already visited under the key imgWithWord, removes the hint overlay,
     * opens the option sheet, renders the preview again and frees mBmpGray.
     */
    private class HintClickListener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            try{
                FirstEnterHelper.setNotFirstEnter(mActivity,"imgWithWord");
                hideHintView();
                showChangeOptionDialog();
                imageView.setImageBitmap(createImgWithWords(false,oriImgBmp));
                if(mBmpGray!=null){
                    mBmpGray.recycle();
                    mBmpGray=null;
                }
            }catch (Exception e){}
        }
    }

    private class MyBackListener implements View.OnClickListener{
        Dialog mDialog;

        MyBackListener(Dialog d) {
            mDialog=d;
        }

        @Override
        public void onClick(View v) {
            mDialog.dismiss();
        }
    }

    /**
     * Stores the edited text, sets isCommentEmpty from it, redraws the preview and reports the new
     * text. If anything throws, including a null text failing isEmpty, the comment is reset to
     * empty and the preview is redrawn without notifying the listener.
     */
    private class MyEditSentenceDialogListener implements EditSentenceDialog.EditSentenceDialogListener{
        @Override
        public void confirm(String c) {
            try{
                comment =c;
                if (comment.isEmpty()){
                    isCommentEmpty=true;
                }else {
                    isCommentEmpty=false;
                }
                imageView.setImageBitmap(createImgWithWords(false,oriImgBmp));
                if(mChangeWordListener!=null){
                    mChangeWordListener.onChange(c);
                }
            }catch (Exception e){
                try {
                    comment = "";
                    isCommentEmpty = true;
                    imageView.setImageBitmap(createImgWithWords(false, oriImgBmp));
                }catch (Exception e1){}
            }
        }
    }

    /**
     * Acts only on the release of the back key and returns true for it, which stops the dialog's
     * own back handling from cancelling it; status then decides whether the dialog closes or only
     * the open subview. All other events, including the key press itself, return false and pass
     * through.
     */
    private class DialogOnKeyListener implements DialogInterface.OnKeyListener{
        private Dialog mDialog;

        private DialogOnKeyListener(Dialog d){
            mDialog=d;
        }

        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            boolean flag=false;
            if (keyCode == KeyEvent.KEYCODE_BACK
                    && event.getAction() == KeyEvent.ACTION_UP) {
                flag=true;
                switch(status){
                    case MAIN_VIEW:
                        mDialog.dismiss();
                        break;
                    case SUBVIEW_CROP:
                        hideSubview();
                        break;
                    case SUBVIEW_FILTER:
                        hideSubview();
                        break;
                }
            }
            return flag;
        }
    }
}
