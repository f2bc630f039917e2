/*
 * Builds and runs the full-screen view of one community image item. getCommunityBigImgView sizes
 * the title, frame area and bottom bar from the screen width, then either shows a locally cached
 * bitmap or starts a download thread; in both cases the item's subtitles are drawn onto the
 * bitmap. Worker threads for download, like, like state, open recording, author icon and blur post
 * their results to three Handlers, each with its own message numbering. The blur flag
 * isBlurBgReady gates the zoom, menu and discussion overlays, which share the blurred screenshot
 * as backdrop.
 */
package com.community.subview;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.community.appointment.ShowActivityAdressDetail;
import com.community.dialog.AboutAppDialog;
import com.community.dialog.CopyTxtDialog;
import com.community.dialog.DiscussDialog;
import com.community.dialog.ImageWithWordsDialog;
import com.community.dialog.ReportDialog;
import com.community.dialog.UserHomepageDialog;
import com.community.dialog.ZoomFilmImgDialog;
import com.community.other.AuthCodeHelper;
import com.community.other.FirstEnterHelper;
import com.community.other.GetDataFromServer;
import com.community.other.HandleLocalBitmap;
import com.community.other.MyCommunityItemInfo;
import com.community.other.MyImageInfoHelper;
import com.community.other.MyUserInfo;
import com.pelnoren.subtitle.DrawSubtitle;
import com.pelnoren.subtitle.EnshrinedSbttAdmin;
import com.pelnoren.subtitle.MySubTitle;
import com.pelnoren.subtitle.Save2Local;
import com.pelnoren.subtitle.ShareDialog;
import com.my.filter.FastBlurUtil;
import com.my.other.MyAppSecurityUtil;
import com.my.other.MyBitmapUtil;
import com.my.other.MyNetWorkUtil;
import com.my.other.MyToastUtil;
import com.my.other.NumUtil;
import com.my.other.PressedButtonUtil;
import com.my.other.SelectOptionsDialog;
import com.my.other.StringUtil;
import com.my.other.VibratorUtil;
import com.my.other.ViewAnimUtil;
import com.melvitro.memory.CommunityActivity;
import com.melvitro.memory.FilmActivity;
import com.melvitro.memory.R;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

/**
 * Size fields are fixed by the constructor from the activity's metrics. Per-item state (bitmaps,
 * handlers, blur flag, current item) is reset at the start of every getCommunityBigImgView call.
 * That method needs a thread with a Looper, normally the UI thread, because it creates Handlers
 * with the no-argument constructor and its results update views.
 */
public class SubViewBigImage {
    /**
     * Source screen codes, read only by quitSubView to pick the hide call and by the like-result
     * handler to pick a list refresh. Codes 2, 4 and 5 trigger no list refresh after a like.
     */
    public static final int FROM_MAIN_LYT = 1;
    public static final int FROM_SUBVIEW_HOMEPAGE_LYT = 2;
    public static final int FROM_SUBVIEW_HOMEPAGE_LYT_MY_WORK = 3;
    public static final int FROM_MAP_SUBVIEW_HOMEPAGE_LYT_MY_WORK = 4;
    public static final int FROM_SEARCH_CARE_SUBVIEW_HOMEPAGE_LYT_MY_WORK = 5;

    // 图片类型定义
    public class ImageType {
        /**
         * Type codes select the aspect ratio in setImgLength, the frame layout in
         * getCommunityBigImgView, the subtitle drawing in addSbttToImg and the menu entries.
         * ALTERABLE_FILM1 shares FILM1's sizes and frame. Unlike FILM1, it gets subtitles drawn
         * and option 1 in the long-press menu.
         */
        public static final int IMAGE_TYPE_FILM3 = 3;
        public static final int IMAGE_TYPE_FILM2 = 2;
        public static final int IMAGE_TYPE_FILM1 = 1;
        public static final int IMAGE_TYPE_ALTERABLE_FILM1 = 11;
        public static final int IMAGE_TYPE_SINGLE_IMG = 21;
    }

    private int imgType = ImageType.IMAGE_TYPE_FILM3;
    private boolean showUserInfo = false; // 是否显示标题栏中的用户信息
    /**
     * Decides the direction of the next like request: true sends like=0 and false sends like=1.
     * Double taps only send when it is false, so a double tap can like but never unlike. It is
     * written by worker threads and read on the UI thread.
     */
    private boolean isMyType = false;

    /**
     * activity 所属界面
     * fw       来源
     * type     图片类型
     */
    public SubViewBigImage(CommunityActivity mCommunityActivity, int fw, int imgtype) {
        this.mCommunityActivity = mCommunityActivity;
        fromWhere = fw;
        screenWidth = this.mCommunityActivity.screenWidth;
        screenHeight = this.mCommunityActivity.screenHeight;
        // Must come after mCommunityActivity and screenWidth are assigned, because setImgLength
        // reads both.
        setImgLength(imgtype);
        statusBarHeight = this.mCommunityActivity.titleMarginTop;
        mLytTitleH = this.mCommunityActivity.titleH;
        // The bottom bar is 13.5% of the width, e.g. (int)(1080 * 0.135f) = 145 px on a 1080-wide
        // screen.
        mLytBottomH = (int) (screenWidth * 0.135f);
        myPhone = this.mCommunityActivity.mUserPhone;
        mImgvwUserIconL = this.mCommunityActivity.mImgvwMyUserIconL;
        imgType = imgtype;
        // Always zero, so it drops out of the height sum below. It is still passed to
        // ZoomFilmImgDialog and used as the title's bottom margin.
        titleBottomM = screenWidth * 0;
        // 显示区域长宽比
        subimgContainerOuterH = screenHeight - statusBarHeight
                - mLytTitleH - mLytBottomH - titleBottomM;
        // Worked example for a 1080x1920 screen with a 60 px status bar and a 130 px title: 1920 -
        // 60 - 130 - 145 - 0 = 1585 px of free height, giving a rate of 1585 / 1080 ≈ 1.468.
        // getCommunityBigImgView compares this rate with each film's height/width ratio to size
        // the frame area.
        subimgContainerOuterHWRate = (float) subimgContainerOuterH
                / (float) screenWidth;
        navigationBarH = this.mCommunityActivity.navigationBarH;
    }

    // 设置是否显示标题图标和用户名, 默认不显示
    public void setShowUserInfo(boolean show) {
        // Must be called before getCommunityBigImgView, which reads the flag once while building
        // the title bar.
        showUserInfo = show;
    }

    /**
     * Derives two size pairs from the type. itemW/itemH is the list thumbnail size and is only
     * used to ask HandleLocalBitmap whether a big local copy exists. imgW/imgH is 1.5 times the
     * screen width and is the decode target for that copy. Integer math truncates: imgW 1620 on a
     * 1080 screen gives a FILM3 imgH of 1620 * 1669 / 1080 = 2503 and a FILM1 imgH of 907.
     */
    private void setImgLength(int imgType) {
        itemW = this.mCommunityActivity.itemImgW;
        imgW = (int) (screenWidth * 1.5f);
        switch (imgType) {
            case ImageType.IMAGE_TYPE_FILM3:
                itemH = itemW * FILM3_HEIGHT / FILM3_WIDTH;
                imgH = imgW * FILM3_HEIGHT / FILM3_WIDTH;
                break;
            case ImageType.IMAGE_TYPE_FILM2:
                itemH = itemW * FILM2_HEIGHT / FILM2_WIDTH;
                imgH = imgW * FILM2_HEIGHT / FILM2_WIDTH;
                break;
            case ImageType.IMAGE_TYPE_FILM1:
                itemH = itemW * FILM1_HEIGHT / FILM1_WIDTH;
                imgH = imgW * FILM1_HEIGHT / FILM1_WIDTH;
                break;
            case ImageType.IMAGE_TYPE_ALTERABLE_FILM1:
                itemH = itemW * FILM1_HEIGHT / FILM1_WIDTH;
                imgH = imgW * FILM1_HEIGHT / FILM1_WIDTH;
                break;
            case ImageType.IMAGE_TYPE_SINGLE_IMG:
                itemH = itemW;
                imgH = imgW;
                break;
            // Unknown type codes fall back to square sizes, the same as single images.
            default:
                itemH = itemW;
                imgH = imgW;
                break;
        }
    }

    private CommunityActivity mCommunityActivity;
    private int fromWhere = FROM_MAIN_LYT;
    private int screenWidth, screenHeight;
    private int statusBarHeight;
    private int mLytTitleH;
    private int mLytBottomH;
    private RelativeLayout subview;
    /**
     * The caller's list. The entry at position is updated in place after a like result and is
     * handed to the discussion dialog.
     */
    private CopyOnWriteArrayList<MyCommunityItemInfo> imageInfoList;
    private String myPhone;
    // 放大的图片尺寸
    private int imgW, imgH;
    // item中图片大小
    private int itemW, itemH;
    // item 中上方标题栏用户图标大小
    private int mImgvwUserIconL;
    // 标题
    private RelativeLayout mLytTitle;
    // 左侧按钮
    private ImageButton mImgBtnBack;
    // 右侧按钮
    private ImageButton mImgBtnContent;
    // 是否显示标题栏的用户图标和用户名
    private ImageView userIconTitleImgvw;
    /**
     * Only bound when showUserInfo is true; SubViewDismissListener rewrites its text after the
     * homepage closes.
     */
    private TextView mTxtTitle;
    // 图片显示区域
    private View mMainView = null;
    private int titleBottomM; // 下方的margin
    private RelativeLayout mainContainer;
    private int subimgContainerOuterH; // 框线高度
    private float subimgContainerOuterHWRate; // 区域长宽比
    /**
     * Shows the whole bitmap and carries the double-tap/swipe touch listener and the long-press
     * menu.
     */
    private ImageView mImgVwFilm;
    private RelativeLayout loadingLyt;
    // loading
    private ImageView mImgVwLoading;
    /**
     * Starts at "0" and shows arg1 of MyHandler's progress message during a download.
     */
    private TextView loadingProgressTxt;
    // 三连图
    private Bitmap mBmpFilm3 = null;
    // 模糊背景
    private ImageView imgVwBlurBg;
    // 当前条目
    private volatile MyCommunityItemInfo mMyCommunityItemInfo;
    // 当前位置
    private int position;
    // 图片标记
    private int imgFlag;
    // 模糊背景图
    private Bitmap blurBgBmp = null;
    /**
     * Recreated for every item. It shows one frame cut by getSubImgBmp, enlarged over the blurred
     * backdrop.
     */
    private ZoomFilmImgDialog mZoomImgDialog;
    /**
     * Field of type MyHanldler (like result, like state, user icon, toast). Do not confuse it with
     * the local MyHandler also named mHandler inside getCommunityBigImgView, which serves the
     * download thread.
     */
    private MyHanldler mHandler;
    /**
     * Receives blur requests and zoom requests from timers and worker threads, so createBlurBmp
     * and the zoom dialog run on this handler's thread.
     */
    private BgHandler mBgHandler;
    /**
     * Set at once for a cached image, but for a downloaded image only when its fade-in animation
     * ends.
     */
    private boolean isImageShow = false; // 记录图像是否在显示，即是否可以进行模糊背景
    // 点赞按钮
    private ImageButton likeThumbBtn;
    // 点赞数
    private TextView likeCountTxt;
    // 评论栏
    private DiscussDialog mDiscussDialog;
    // 标记是否保留背景图
    private boolean isHideBlurBg = true;

    private int navigationBarH; // 导航栏高度

    /**
     * Frees both bitmaps and drops the root view. getCommunityBigImgView calls it first, so a
     * previous item's bitmaps are released before new ones are decoded. Views still showing those
     * bitmaps must not draw them afterwards, because a recycled Bitmap cannot be drawn.
     */
    public void recycleBmp() {
        if (mBmpFilm3 != null) {
            mBmpFilm3.recycle();
            mBmpFilm3 = null;
        }
        if (blurBgBmp != null) {
            blurBgBmp.recycle();
            blurBgBmp = null;
        }
        mMainView = null;
    }

    /**
     * Starts the blur pipeline when an image is on screen and no blur is running. It grabs the
     * root view's drawing cache on the calling thread, then hands it to BlurRunnable, which
     * replaces blurBgBmp with the blurred copy and sets the flag to 2. A call while the flag is 2
     * recaptures and rebuilds the backdrop; the unlike path calls it in that state. Any exception
     * resets the flag to 0 so a later trigger can retry.
     */
    @SuppressWarnings("deprecation")
    private void createBlurBmp(int showNum) {
        try {
            // Nothing happens until isImageShow is true. For a downloaded image, the fade-in end
            // listener makes the later call.
            if (isImageShow) {
                if (isBlurBgReady != 1) {
                    // 线程进行模糊背景生成，完成后变为2,否则为1
                    isBlurBgReady = 1;
                    // The capture touches the view, so it happens here; only the crop, scaling and
                    // blurring move to the new thread.
                    mMainView.setDrawingCacheEnabled(true);
                    mMainView.buildDrawingCache();
                    blurBgBmp = mMainView.getDrawingCache();
                    Thread t = new Thread(new BlurRunnable(showNum));
                    t.start();
                } else if (showNum != 0) {
                    // 放大显示
                    while (isBlurBgReady == 1)
                        ;
                    if (isBlurBgReady == 2) {
                        MySubTitle mMySubTitle = mMyCommunityItemInfo
                                .getMySubTitle().getNotNullMySubTitle();
                        mZoomImgDialog.showDialog(getSubImgBmp(showNum),
                                blurBgBmp, showNum, mMySubTitle, imgType);
                    }
                }
            }
        } catch (Exception e) {
            isBlurBgReady = 0;
        }
    }

    /**
     * Builds the view for imageInfos.get(position) and returns the inflated root; imgFlag is
     * stored for FilmActivity and passed to the download runnable. The order is fixed. First reset
     * state and create handlers, because threads started later post to mHandler and mBgHandler.
     * Then size and wire the title, frame area, loading indicator and bottom bar, then load the
     * image from cache or network. An out-of-range position throws from get before any view is
     * inflated.
     */
    public View getCommunityBigImgView(
            CopyOnWriteArrayList<MyCommunityItemInfo> imageInfos, int position,
            int imgFlag) {
        mCommunityActivity.setDialogNavigationBarColor();
        // Releases the previous item's bitmaps before anything new is decoded.
        recycleBmp();
        // Reset to 0 so the new item builds its own blurred backdrop rather than relying on the
        // previous item's state.
        isBlurBgReady = 0;
        this.imgFlag = imgFlag;
        isImageShow = false; // 是否显示大图
        // New handlers are created for every item on the calling thread's Looper; all worker
        // threads below post to them.
        mHandler = new MyHanldler();
        imageInfoList = imageInfos;
        this.position = position;
        mMyCommunityItemInfo = imageInfos.get(position);
        mBgHandler = new BgHandler();
        // Gets the frame-area height and ratio computed in the constructor, so the zoomed frame
        // fits the same space as the on-page frames.
        mZoomImgDialog = new ZoomFilmImgDialog(mCommunityActivity,
                mLytBottomH, subimgContainerOuterHWRate, subimgContainerOuterH,
                titleBottomM);
        // Inflated without a parent; the caller attaches the returned view.
        mMainView = LayoutInflater.from(mCommunityActivity).inflate(
                R.layout.community_subview_bigimg, null, true);
        subview = (RelativeLayout) mMainView
                .findViewById(R.id.commty_subview_bigimg_subview);
        LinearLayout mLytTitleAll = (LinearLayout) mMainView
                .findViewById(R.id.commty_subview_lyt_title_all);
        mLytTitle = (RelativeLayout) mLytTitleAll
                .findViewById(R.id.commty_subview_lyt_title);
        MarginLayoutParams mLytTitleParams = (MarginLayoutParams) mLytTitle.getLayoutParams();
        mLytTitleParams.height = mLytTitleH;
        mLytTitleParams.setMargins(0, statusBarHeight, 0, titleBottomM);
        mLytTitle.setLayoutParams(mLytTitleParams);
        // Film1 types paint the whole root with the film1 title background colour.
        if (imgType == ImageType.IMAGE_TYPE_FILM1 || imgType == ImageType.IMAGE_TYPE_ALTERABLE_FILM1) {
            int titleBgColor = mCommunityActivity.getResources().getColor(R.color.commty_subview_title_bg_film1);
            mMainView.setBackgroundColor(titleBgColor);
        }
        MyTitleListener mTitleListener = new MyTitleListener();
        // The back and menu buttons share a width of 9.7% of the screen width, e.g. 104 px on a
        // 1080 screen, with 3% (32 px) padding.
        int mImgBtnBackW = (int) (screenWidth * 0.097f);
        int mImgBtnBackPd = (int) (screenWidth * 0.030f);
        mImgBtnBack = (ImageButton) mMainView
                .findViewById(R.id.commty_subview_btn_title_back);
        RelativeLayout.LayoutParams mImgBtnBackParams = new RelativeLayout.LayoutParams(
                mImgBtnBackW, ViewGroup.LayoutParams.MATCH_PARENT);
        mImgBtnBack.setLayoutParams(mImgBtnBackParams);
        mImgBtnBack.setPadding(mImgBtnBackPd, 0, mImgBtnBackPd / 2, 0);
        mImgBtnBack.setOnClickListener(mTitleListener);
        mImgBtnBack
                .setImageDrawable(PressedButtonUtil
                        .pressedButtonDrawableC(R.drawable.community_back, mCommunityActivity));
        int mImgBtnCttPdL = (int) (screenWidth * 0.018f);
        mImgBtnContent = (ImageButton) mMainView
                .findViewById(R.id.commty_subview_btn_title_content);
        MarginLayoutParams mImgBtnContentParams = (MarginLayoutParams) mImgBtnContent.getLayoutParams();
        mImgBtnContentParams.width = mImgBtnBackW;
        mImgBtnContentParams.rightMargin = (int) (screenWidth * 0.01f);
        mImgBtnContent.setLayoutParams(mImgBtnContentParams);
        mImgBtnContent.setPadding(mImgBtnCttPdL, 0, mImgBtnBackPd, 0);
        mImgBtnContent.setOnClickListener(mTitleListener);
        mImgBtnContent
                .setImageDrawable(PressedButtonUtil
                        .pressedButtonDrawableC(
                                R.drawable.community_subview_btn_title_content, mCommunityActivity));
        // Stays disabled until a bitmap is on screen. It is enabled right after a cached image is
        // shown, or in MyHandler's set-image case for a download.
        mImgBtnContent.setEnabled(false);

        // The title user info is optional. When it is on, the icon loads on its own thread. A tap
        // on the icon or the name opens the author's homepage, or retries the icon if it has not
        // arrived.
        if (showUserInfo) {
            LinearLayout titleUserInfoLyt = (LinearLayout) mLytTitle.findViewById(R.id.commty_subview_bigimg_title_usr_info_lyt);
            titleUserInfoLyt.setVisibility(View.VISIBLE);
            int mTxtTitleP = (int) (mLytTitleH * 0.12f);
            // The icon view is 51% of the title height plus 6 px, with 6 px padding on each side,
            // so the drawn icon stays at the 51% size; for example, a 130 px title gives 66 + 6 =
            // 72 px.
            int userIconTitleImgvwL = (int) (mLytTitleH * 0.51f);
            userIconTitleImgvw = (ImageView) titleUserInfoLyt.findViewById(R.id.commty_subview_bigimg_title_usr_icon_img);
            MarginLayoutParams userIconTitleImgvwParams = (MarginLayoutParams) userIconTitleImgvw.getLayoutParams();
            userIconTitleImgvwParams.width = userIconTitleImgvwL + 6;
            userIconTitleImgvwParams.height = userIconTitleImgvwL + 6;
            userIconTitleImgvwParams.leftMargin = mTxtTitleP;
            userIconTitleImgvw.setLayoutParams(userIconTitleImgvwParams);
            userIconTitleImgvw.setPadding(6, 6, 6, 6);
            // Cleared so that MyTitleIconListener can tell from a null drawable that the icon has
            // not arrived yet.
            userIconTitleImgvw.setImageDrawable(null);
            MyTitleIconListener mMyTitleIconListener = new MyTitleIconListener();
            userIconTitleImgvw.setOnClickListener(mMyTitleIconListener);
            mTxtTitle = (TextView) titleUserInfoLyt.findViewById(R.id.commty_subview_bigimg_title_usr_name);
            mTxtTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth * 0.032f);
            mTxtTitle.setPadding(mTxtTitleP / 2, mTxtTitleP, mTxtTitleP, mTxtTitleP);
            mTxtTitle.setOnClickListener(mMyTitleIconListener);
            mTxtTitle.setText(mMyCommunityItemInfo.getUserName());
            // Started only after the title views are bound, because the result is posted to
            // mHandler and set on userIconTitleImgvw.
            Thread t = new Thread(new GetTitleIconRunnable(mMyCommunityItemInfo.getIconUrl(), mMyCommunityItemInfo.getIconUniqName()));
            t.start();
        }

        mainContainer = (RelativeLayout) mMainView
                .findViewById(R.id.commty_subview_bigimg_main_container);
        // 显示图片
        mImgVwFilm = (ImageView) mMainView
                .findViewById(R.id.commty_subview_imgvw_film);
        // Both listeners go on the whole image. The touch listener returns false, so a long press
        // still reaches ImgLongListener.
        mImgVwFilm.setOnLongClickListener(new ImgLongListener());
        mImgVwFilm.setOnTouchListener(new MyImgTouchListener());
        loadingLyt = (RelativeLayout) mMainView
                .findViewById(R.id.commty_subview_bigimg_loading_lyt);
        int mImgVwLoadingL = (int) (screenWidth * 0.088f);
        mImgVwLoading = (ImageView) loadingLyt
                .findViewById(R.id.commty_subview_imgvw_loading);
        MarginLayoutParams mImgVwLoadingParams = (MarginLayoutParams) mImgVwLoading.getLayoutParams();
        mImgVwLoadingParams.width = mImgVwLoadingL;
        mImgVwLoadingParams.height = mImgVwLoadingL;
        mImgVwLoading.setLayoutParams(mImgVwLoadingParams);
        loadingProgressTxt = (TextView) loadingLyt
                .findViewById(R.id.commty_subview_progress_loading_txt);
        loadingProgressTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                screenWidth * 0.024f);
        // Reset to zero for each item; MyHandler's progress case overwrites it while downloading.
        loadingProgressTxt.setText("0");
        int doubleClickLikeImgL = (int) (screenWidth * 0.13f);
        doubleClickLikeImg = (ImageView) mMainView
                .findViewById(R.id.commty_subview_double_click_like);
        MarginLayoutParams doubleClickLikeImgParam = (MarginLayoutParams) doubleClickLikeImg.getLayoutParams();
        doubleClickLikeImgParam.height = doubleClickLikeImgL;
        doubleClickLikeImgParam.width = doubleClickLikeImgL;
        doubleClickLikeImg.setLayoutParams(doubleClickLikeImgParam);
        // The backdrop starts below the status bar, matching BlurRunnable, which crops
        // statusBarHeight rows off the top of the capture.
        imgVwBlurBg = (ImageView) mMainView
                .findViewById(R.id.commty_subview_bigimg_blur_bg_imgvw);
        MarginLayoutParams imgVwBlurBgParams = (MarginLayoutParams) imgVwBlurBg.getLayoutParams();
        imgVwBlurBgParams.topMargin = statusBarHeight;
        imgVwBlurBg.setLayoutParams(imgVwBlurBgParams);
        // Film3 frame area: if the free area is relatively taller than the film (outer ratio
        // greater), fill the width and derive the height; otherwise fill the height and derive the
        // width. With the constructor example, 1.468 < 1669/1080 ≈ 1.545, so the height is 1585
        // and the width is (int)(1585 / 1.545) = 1025.
        if (imgType == ImageType.IMAGE_TYPE_FILM3) {
            float film3HWRate = (float) FILM3_HEIGHT / (float) FILM3_WIDTH;
            LinearLayout subimgContainer = (LinearLayout) mMainView
                    .findViewById(R.id.commty_subview_subimg_container);
            MarginLayoutParams subimgContainerParam = (MarginLayoutParams) subimgContainer
                    .getLayoutParams();
            // 设定合适区域宽高
            if (subimgContainerOuterHWRate > film3HWRate) {
                subimgContainerParam.width = screenWidth;
                subimgContainerParam.height = (int) (screenWidth * film3HWRate);
            } else {
                subimgContainerParam.width = (int) (subimgContainerOuterH / film3HWRate);
                subimgContainerParam.height = subimgContainerOuterH;
            }
            subimgContainer.setLayoutParams(subimgContainerParam);
            // Each frame view gets the same listener instance. showBigImgDialog tells them apart
            // by view id and maps them to frame numbers 1 to 3.
            View subimgView1 = subimgContainer
                    .findViewById(R.id.commty_subview_subimgvw1);
            View subimgView2 = subimgContainer
                    .findViewById(R.id.commty_subview_subimgvw2);
            View subimgView3 = subimgContainer
                    .findViewById(R.id.commty_subview_subimgvw3);
            SubimgListener mSubimgListener = new SubimgListener();
            subimgView1.setOnTouchListener(mSubimgListener);
            subimgView2.setOnTouchListener(mSubimgListener);
            subimgView3.setOnTouchListener(mSubimgListener);
            subimgView1.setOnLongClickListener(mSubimgListener);
            subimgView2.setOnLongClickListener(mSubimgListener);
            subimgView3.setOnLongClickListener(mSubimgListener);
        } else if (imgType == ImageType.IMAGE_TYPE_FILM2) {
            float film3HWRate = (float) FILM2_HEIGHT / (float) FILM2_WIDTH;
            LinearLayout subimgContainer = (LinearLayout) mMainView
                    .findViewById(R.id.commty_subview_subimg_container);
            MarginLayoutParams subimgContainerParam = (MarginLayoutParams) subimgContainer
                    .getLayoutParams();
            // 设定合适区域宽高
            if (subimgContainerOuterHWRate > film3HWRate) {
                subimgContainerParam.width = screenWidth;
                subimgContainerParam.height = (int) (screenWidth * film3HWRate);
            } else {
                subimgContainerParam.width = (int) (subimgContainerOuterH / film3HWRate);
                subimgContainerParam.height = subimgContainerOuterH;
            }
            subimgContainer.setLayoutParams(subimgContainerParam);
            View subimgView1 = subimgContainer
                    .findViewById(R.id.commty_subview_subimgvw1);
            View subimgView2 = subimgContainer
                    .findViewById(R.id.commty_subview_subimgvw2);
            View subimgView3 = subimgContainer
                    .findViewById(R.id.commty_subview_subimgvw3);
            View gap = subimgContainer
                    .findViewById(R.id.commty_subview_subimg_gap4);
            subimgView3.setVisibility(View.GONE); // 只需要保留两张图
            gap.setVisibility(View.GONE);
            SubimgListener mSubimgListener = new SubimgListener();
            subimgView1.setOnTouchListener(mSubimgListener);
            subimgView2.setOnTouchListener(mSubimgListener);
            subimgView1.setOnLongClickListener(mSubimgListener);
            subimgView2.setOnLongClickListener(mSubimgListener);
        } else if (imgType == ImageType.IMAGE_TYPE_FILM1 || imgType == ImageType.IMAGE_TYPE_ALTERABLE_FILM1) {
            // Film1 always fills the width with a fixed height ratio, whatever the free height:
            // e.g. (int)(1080 * 0.42553192f) = 459 px. Only the first frame view remains, with no
            // gaps. Single images and unknown types get no frame listeners at all.
            float film3HWRate = 0.42553192f;
            LinearLayout subimgContainer = (LinearLayout) mMainView
                    .findViewById(R.id.commty_subview_subimg_container);
            MarginLayoutParams subimgContainerParam = (MarginLayoutParams) subimgContainer
                    .getLayoutParams();
            // 设定合适区域宽高
            subimgContainerParam.width = screenWidth;
            subimgContainerParam.height = (int) (screenWidth * film3HWRate);
            subimgContainer.setLayoutParams(subimgContainerParam);
            View subimgView1 = subimgContainer
                    .findViewById(R.id.commty_subview_subimgvw1);
            View subimgView2 = subimgContainer
                    .findViewById(R.id.commty_subview_subimgvw2);
            View subimgView3 = subimgContainer
                    .findViewById(R.id.commty_subview_subimgvw3);
            View gap1 = subimgContainer
                    .findViewById(R.id.commty_subview_subimg_gap1);
            View gap2 = subimgContainer
                    .findViewById(R.id.commty_subview_subimg_gap2);
            View gap3 = subimgContainer
                    .findViewById(R.id.commty_subview_subimg_gap3);
            View gap4 = subimgContainer
                    .findViewById(R.id.commty_subview_subimg_gap4);
            subimgView2.setVisibility(View.GONE); // 只需要保留一张图
            subimgView3.setVisibility(View.GONE);
            gap1.setVisibility(View.GONE);
            gap2.setVisibility(View.GONE);
            gap3.setVisibility(View.GONE);
            gap4.setVisibility(View.GONE);
            SubimgListener mSubimgListener = new SubimgListener();
            subimgView1.setOnTouchListener(mSubimgListener);
            subimgView1.setOnLongClickListener(mSubimgListener);
        }
        // 判断本地bitmap是否存在
        if (HandleLocalBitmap.isLocalImageBig(mCommunityActivity,
                mMyCommunityItemInfo.getFilmUniqName(), itemW, itemH, imgType)) {
            // The cached copy is stored under the film's unique name plus "l", the same key the
            // download path writes, and without subtitles, so addSbttToImg draws them before
            // display. It is decoded toward imgW x imgH. A null decode leaves the image empty and
            // starts no download.
            mBmpFilm3 = HandleLocalBitmap.getLocalCommunityFilmBmp(
                    mCommunityActivity, mMyCommunityItemInfo.getFilmUniqName()
                            + "l", imgW, imgH);
            if (mBmpFilm3 != null) {
                // isImageShow is set here straight away, so the 800 ms blur timer can proceed. The
                // fade-in is therefore started without the blur listener.
                isImageShow = true;
                addSbttToImg();
                mImgVwFilm.setImageBitmap(mBmpFilm3);
                showImageAlphaAnim(0, false);
                mImgBtnContent.setEnabled(true);
                showHintView();
            }
        } else {
            // This local MyHandler shadows the mHandler field. The download thread reports
            // loading, toast, progress and set-image through it.
            MyHandler mHandler = new MyHandler();
            Thread ti = new Thread(new MyGetImgFromServerRunnable(
                    mMyCommunityItemInfo, imgFlag, mHandler));
            ti.start();
        }

        // Sent on every open, whether the image came from cache or network; RecOpenImgRunnable
        // decides whether to send the request.
        Thread recOpen = new Thread(new RecOpenImgRunnable(mMyCommunityItemInfo.getFilmUniqName()));
        recOpen.start();

        String address = mMyCommunityItemInfo.getAddress();
        // 下方信息栏
        View mLytBottom = mMainView.findViewById(R.id.commty_subview_lyt_bottom);
        MarginLayoutParams mLytBottomParams = (MarginLayoutParams) mLytBottom.getLayoutParams();
        mLytBottomParams.height = mLytBottomH;
        mLytBottom.setLayoutParams(mLytBottomParams);

        RelativeLayout extarInfoAllLyt = (RelativeLayout) mMainView
                .findViewById(R.id.commty_subview_bottom_extra_info_all_lyt);
        // 评论文字和背景
        int commentTxtPT = (int) (screenWidth * 0.05f);
        int commentTxtPB = (int) (screenWidth * 0.04f);
        int commentTxtPL = (int) (screenWidth * 0.043f);
        int commentTxtPR = (int) (screenWidth * 0.45f);
        TextView commentTxt = (TextView) extarInfoAllLyt
                .findViewById(R.id.commty_subview_bigimg_comment_txt);
        MarginLayoutParams commentTxtParams = (MarginLayoutParams) commentTxt.getLayoutParams();
        // With an address, the comment is lifted by 12.6% of the width (136 px at 1080) to sit
        // above the location row, which is only visible when the address is non-empty.
        commentTxtParams.bottomMargin = address.isEmpty() ? 0 : (int) (screenWidth * 0.126f);
        commentTxt.setLayoutParams(commentTxtParams);
        commentTxt.setText(mMyCommunityItemInfo.getComment());
        commentTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                screenWidth * 0.031f);
        commentTxt.setLineSpacing(screenWidth * 0.006f, 1.0f);
        commentTxt.setPadding(commentTxtPL, commentTxtPT,
                commentTxtPR, commentTxtPB);
        // The comment text is shown only for single images; the other types keep it gone.
        commentTxt.setVisibility(imgType == ImageType.IMAGE_TYPE_SINGLE_IMG ? View.VISIBLE : View.GONE);
        commentTxt.setOnLongClickListener(new MyTxtLongClickListener(
                mMyCommunityItemInfo.getComment()));
        // 位置信息
        int mLocationLytML = (int) (screenWidth * 0.02f);
        int mLocationLytMB = (int) (screenWidth * 0.028f);
        LinearLayout mLocationLyt = (LinearLayout) extarInfoAllLyt
                .findViewById(R.id.commty_subview_bigimg_bottom_location_lyt);
        MarginLayoutParams mLocationLytParams = (MarginLayoutParams) mLocationLyt.getLayoutParams();
        mLocationLytParams.setMargins(mLocationLytML, 0, (int) (screenWidth * 0.4f), mLocationLytMB);
        mLocationLyt.setLayoutParams(mLocationLytParams);
        int locationImgMH = (int) (screenWidth * 0.020f);
        int locationImgL = (int) (screenWidth * 0.045f);
        int locationImgP = (int) (screenWidth * 0.007f);
        ImageView locationImg = (ImageView) mLocationLyt
                .findViewById(R.id.commty_subview_bigimg_location_btn);
        MarginLayoutParams locationImgParams = (MarginLayoutParams) locationImg.getLayoutParams();
        locationImgParams.width = locationImgL;
        locationImgParams.height = locationImgL;
        locationImgParams.setMargins((int) (screenWidth * 0.028f), locationImgMH, 0, locationImgMH);
        locationImg.setLayoutParams(locationImgParams);
        locationImg.setPadding(locationImgP, locationImgP, locationImgP, locationImgP);
        locationImg.setAlpha(0.75f);
        TextView locationTxt = (TextView) mLocationLyt
                .findViewById(R.id.commty_subview_bigimg_location_txt);
        locationTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth * 0.030f);
        locationTxt.setPadding((int) (screenWidth * 0.013f), 0,
                (int) (screenWidth * 0.033f), 0);
        // The row shows StringUtil.getAddress of the raw address. An empty address hides the row;
        // the comment then has no extra bottom margin either.
        if (!address.isEmpty()) {
            mLocationLyt.setVisibility(View.VISIBLE);
            locationTxt.setText(StringUtil.getAddress(address));
        } else {
            mLocationLyt.setVisibility(View.GONE);
        }
        // The recommend icon and its click handler need both the recommend flag and a non-empty
        // POI id. Otherwise the plain icon on a blue circle is shown and the click listener is set
        // to null.
        if (mMyCommunityItemInfo.getIfPoiRecommend() && !mMyCommunityItemInfo.getPoiIdGaode().isEmpty()) {
            locationImg.setBackgroundColor(0);
            locationImg.setImageResource(R.drawable.location_recommend);
            mLocationLyt.setOnClickListener(new MyRecommendPoiListener(mMyCommunityItemInfo.getPoiIdGaode()));
        } else {
            locationImg.setImageResource(R.drawable.location_white);
            locationImg.setBackgroundResource(R.drawable.blue_circle_bg);
            mLocationLyt.setOnClickListener(null);
        }

        // 右侧信息
        LinearLayout rightInfoLyt = (LinearLayout) extarInfoAllLyt
                .findViewById(R.id.commty_subview_bigimg_extra_info_lyt);
        int likeThumbBtnW = (int) (screenWidth * 0.082f);
        int likeThumbBtnH = (int) (screenWidth * 0.095f);
        int likeThumbBtnP = (int) (screenWidth * 0.004f);
        int discussBtnPL = (int) (screenWidth * 0.007f);
        int discussBtnPR = (int) (screenWidth * 0.011f);
        // 评论数
        TextView discussCountTxt = (TextView) rightInfoLyt
                .findViewById(R.id.commty_subview_bigimg_discuss_count_txt);
        discussCountTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                screenWidth * 0.025f);
        discussCountTxt.setText(NumUtil.transferToWan(
                mMyCommunityItemInfo.getDiscussCount(), false));
        // 评论按钮
        ImageButton discussBtn = (ImageButton) rightInfoLyt
                .findViewById(R.id.commty_subview_bigimg_discuss_btn);
        MarginLayoutParams discussBtnParams = (MarginLayoutParams) discussBtn.getLayoutParams();
        discussBtnParams.width = likeThumbBtnW;
        discussBtnParams.height = likeThumbBtnH;
        discussBtnParams.rightMargin = (int) (screenWidth * 0.010f);
        discussBtn.setLayoutParams(discussBtnParams);
        discussBtn.setPadding(discussBtnPL, 0, discussBtnPR, 0);
        discussBtn
                .setImageDrawable(PressedButtonUtil
                        .pressedButtonDrawableC(
                                R.drawable.community_discuss_gray, mCommunityActivity));
        // 评论按钮监听
        OnDiscussListener mOnDiscussListener = new OnDiscussListener();
        // The count text and the button share one listener, which opens the discussion with
        // vibration; the swipe-up path opens it without.
        discussCountTxt.setOnClickListener(mOnDiscussListener);
        discussBtn.setOnClickListener(mOnDiscussListener);
        // 评论弹窗
        mDiscussDialog = new DiscussDialog(mCommunityActivity, imgVwBlurBg,
                discussCountTxt);
        mDiscussDialog.setDiscussDialogDissmiss(new MyDiscussDialogDismiss());

        // 点赞数
        likeCountTxt = (TextView) rightInfoLyt
                .findViewById(R.id.commty_subview_bigimg_like_count_txt);
        likeCountTxt
                .setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth * 0.025f);
        likeCountTxt.setText(NumUtil.transferToWan(
                mMyCommunityItemInfo.getlikeCount(), false));
        // 点赞按钮
        likeThumbBtn = (ImageButton) rightInfoLyt
                .findViewById(R.id.commty_subview_bigimg_like_btn);
        MarginLayoutParams likeThumbBtnParams = (MarginLayoutParams) likeThumbBtn.getLayoutParams();
        likeThumbBtnParams.width = likeThumbBtnW;
        likeThumbBtnParams.height = likeThumbBtnH;
        likeThumbBtn.setLayoutParams(likeThumbBtnParams);
        likeThumbBtn.setPadding(likeThumbBtnP, 0, likeThumbBtnP, 0);
        // 点赞按钮监听
        LikeOrCancelListener likeOrCancelListener = new LikeOrCancelListener();
        // The button and the count text share a listener that sends a request on every tap. Unlike
        // double taps it can also unlike, because the direction comes from isMyType.
        likeCountTxt.setOnClickListener(likeOrCancelListener);
        likeThumbBtn.setOnClickListener(likeOrCancelListener);

        // 根据是否是我喜爱过的设置按钮状态
        if (mMyCommunityItemInfo.getIsMyType() == 1) {
            // The initial colour comes from the item info. GetIsMyTypeRunnable then asks the
            // server, and MSG_IS_MY_TYPE repaints from the reply using the same red and grey
            // values.
            likeCountTxt.setTextColor(0xd0d93925);
            likeThumbBtn.setImageResource(R.drawable.community_like_red);
        } else {
            likeCountTxt.setTextColor(0xff999999);
            likeThumbBtn.setImageResource(R.drawable.community_like_gray);
        }
        // 获取是否被我like
        Thread getIfMyTypeThread = new Thread(new GetIsMyTypeRunnable());
        getIfMyTypeThread.start();

        // 添加上方标题滑入动画
        ViewAnimUtil.subShowTitleAnim(mLytTitle);

        // 定时提前创建模糊背景
        getBlurBgInTime(800);

        // Returned while the download, like-state lookup, icon load and the 800 ms blur timer may
        // still be pending; their results reach the view through the handlers. If the image is
        // still downloading when the timer fires, the timer does nothing and the fade-in listener
        // starts the blur instead.
        return mMainView;
    }

    // 显示双击提示
    private void showHintView() {
        // Shows a one-time double-tap hint, only when FirstEnterHelper reports the first entry for
        // the "bigImgView" key; HintClickListener clears that key. The overlay is built in code
        // inside subview, with margins equal to the title and bottom bar heights, dims subview and
        // fades in over 380 ms. It is only called after an image is on screen, and any exception
        // just skips the hint.
        try {
            if (FirstEnterHelper.ifFirstEnter(mCommunityActivity, "bigImgView")) {
                subview.setBackgroundColor(0x90000000);
                RelativeLayout layout = new RelativeLayout(mCommunityActivity);
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                layoutParams.setMargins(0, mLytTitleH, 0, mLytBottomH);
                layout.setLayoutParams(layoutParams);

                LinearLayout linearLayout = new LinearLayout(mCommunityActivity);
                linearLayout.setOrientation(LinearLayout.VERTICAL);
                RelativeLayout.LayoutParams layoutParams1 =
                        new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams1.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                linearLayout.setLayoutParams(layoutParams1);
                layout.addView(linearLayout);

                int imageViewL = (int) (screenWidth * 0.11f);
                ImageView imageView = new ImageView(mCommunityActivity);
                imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                imageView.setImageResource(R.drawable.hint_double_tap);
                LinearLayout.LayoutParams imageViewParams = new LinearLayout.LayoutParams(imageViewL, imageViewL);
                imageViewParams.gravity = Gravity.CENTER_HORIZONTAL;
                imageViewParams.setMargins(0, (int) (screenWidth * 0.06f), 0, 0);
                imageView.setLayoutParams(imageViewParams);
                ViewAnimUtil.startLightAndDarkDoubleTap(imageView);
                linearLayout.addView(imageView);

                TextView textView = new TextView(mCommunityActivity);
                LinearLayout.LayoutParams textViewParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                textViewParams.gravity = Gravity.CENTER_HORIZONTAL;
                textView.setLayoutParams(textViewParams);
                textView.setTextColor(0xffc8c8c8);
                textView.setText(mCommunityActivity.getString(R.string.double_tap_hint));
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth * 0.031f);
                textView.setPadding(0, (int) (screenWidth * 0.02f), 0, 0);
                linearLayout.addView(textView);

                int iknowBtnPW = (int) (screenWidth * 0.025f);
                int iknowBtnPH = (int) (screenWidth * 0.018f);
                TextView iknowBtn = new TextView(mCommunityActivity);
                LinearLayout.LayoutParams iknowBtnParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                iknowBtnParams.gravity = Gravity.CENTER_HORIZONTAL;
                iknowBtnParams.setMargins(0, (int) (screenWidth * 0.025f), 0, 0);
                iknowBtn.setLayoutParams(iknowBtnParams);
                iknowBtn.setTextColor(0xffcccccc);
                iknowBtn.setText(mCommunityActivity.getString(R.string.i_have_known));
                iknowBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth * 0.030f);
                iknowBtn.setOnClickListener(new HintClickListener());
                iknowBtn.setBackgroundResource(R.drawable.white_line_ellipse_bg);
                iknowBtn.setPadding(iknowBtnPW, iknowBtnPH, iknowBtnPW, iknowBtnPH);
                linearLayout.addView(iknowBtn);

                subview.addView(layout);
                // 渐变动画入场
                subview.setVisibility(View.VISIBLE);
                AlphaAnimation alphaAnim = new AlphaAnimation(0.0f, 1.0f);
                alphaAnim.setDuration(380);
                subview.startAnimation(alphaAnim);
            }
        } catch (Exception e) {

        }
    }

    // 隐藏双击提示
    private void hideHintView() {
        // Fades subview out over 300 ms. The children are removed and the dimming reset only when
        // MyHintAnimListener sees the fade end.
        try {
            AlphaAnimation alphaAnim = new AlphaAnimation(1.0f, 0.0f);
            alphaAnim.setAnimationListener(new MyHintAnimListener());
            alphaAnim.setDuration(300);
            subview.startAnimation(alphaAnim);
        } catch (Exception e) {
        }
    }

    // 双击提示点击监听
    private class HintClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            try {
                // Clears the first-entry flag before hiding, so the hint is not built again for
                // later images.
                FirstEnterHelper.setNotFirstEnter(mCommunityActivity, "bigImgView");
                hideHintView();
            } catch (Exception e) {

            }
        }
    }

    // 提示区域消失动画
    private class MyHintAnimListener implements Animation.AnimationListener {
        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // 隐藏，移除view
            subview.setVisibility(View.INVISIBLE);
            // Clearing the background and removing the children returns subview to its state
            // before showHintView ran.
            subview.setBackgroundColor(0);
            subview.removeAllViews();
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    }

    // 长按大图
    private class ImgLongListener implements View.OnLongClickListener {
        @Override
        public boolean onLongClick(View v) {
            showLongClickDialog();
            // Returns true to consume the long press.
            return true;
        }
    }

    // 控件长按事件dialog
    private void showLongClickDialog() {
        // Builds parallel lists of labels and listeners by type; the nth listener calls
        // contentClick with the option number of the nth label. FILM1 gets options 2, 3 and 4, and
        // single images get 2 and 5. Every other type, ALTERABLE_FILM1 included, gets 1, 2, 3 and
        // 4.
        ArrayList<String> items = new ArrayList<String>();
        ArrayList<SelectOptionsDialog.OptionListener> listeners = new ArrayList<SelectOptionsDialog.OptionListener>();
        if (imgType == ImageType.IMAGE_TYPE_FILM1) {
            items.add(mCommunityActivity.getString(R.string.commty_subview_dialog_btn2));
            items.add(mCommunityActivity.getString(R.string.commty_subview_dialog_btn3));
            items.add(mCommunityActivity.getString(R.string.commty_subview_dialog_btn4));
            listeners.add(new OptionListener2());
            listeners.add(new OptionListener3());
            listeners.add(new OptionListener4());
        } else if (imgType == ImageType.IMAGE_TYPE_SINGLE_IMG) {
            items.add(mCommunityActivity.getString(R.string.commty_subview_dialog_btn2));
            items.add(mCommunityActivity.getString(R.string.commty_subview_dialog_btn5));
            listeners.add(new OptionListener2());
            listeners.add(new OptionListener5());
        } else {
            items.add(mCommunityActivity.getString(R.string.commty_subview_dialog_btn1));
            items.add(mCommunityActivity.getString(R.string.commty_subview_dialog_btn2));
            items.add(mCommunityActivity.getString(R.string.commty_subview_dialog_btn3));
            items.add(mCommunityActivity.getString(R.string.commty_subview_dialog_btn4));
            listeners.add(new OptionListener1());
            listeners.add(new OptionListener2());
            listeners.add(new OptionListener3());
            listeners.add(new OptionListener4());
        }
        SelectOptionsDialog mSelectOptionsDialog = new SelectOptionsDialog(
                mCommunityActivity, screenWidth, navigationBarH);
        mSelectOptionsDialog.showDialog(items, listeners);
    }

    /**
     * Each OptionListenerN forwards option N to contentClick. The number must match the label
     * added beside it in showLongClickDialog.
     */
    private class OptionListener1 implements SelectOptionsDialog.OptionListener {
        @Override
        public void click() {
            contentClick(1);
        }
    }

    private class OptionListener2 implements SelectOptionsDialog.OptionListener {
        @Override
        public void click() {
            contentClick(2);
        }
    }

    private class OptionListener3 implements SelectOptionsDialog.OptionListener {
        @Override
        public void click() {
            contentClick(3);
        }
    }

    private class OptionListener4 implements SelectOptionsDialog.OptionListener {
        @Override
        public void click() {
            contentClick(4);
        }
    }

    private class OptionListener5 implements SelectOptionsDialog.OptionListener {
        @Override
        public void click() {
            contentClick(5);
        }
    }

    private class OptionListener6 implements SelectOptionsDialog.OptionListener {
        @Override
        public void click() {
            contentClick(6);
        }
    }

    // 监听大图区域
    private class MyImgTouchListener implements View.OnTouchListener {
        /**
         * Tells gestures apart on the whole image using the shared touchDownTs/touchUpTs. A
         * release within doubleClickGap (200 ms) of the previous release is a double tap.
         * Otherwise, a vertical move of more than 12% of the width (about 130 px at 1080) within
         * 480 ms is a swipe: up opens the discussion, down leaves. A plain single tap does nothing
         * here.
         */
        private float downY = 0, upY = 0;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                touchDownTs = System.currentTimeMillis();
                downY = event.getRawY();
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                try {
                    long nowTs = System.currentTimeMillis();
                    // 判断是否为连击
                    if (nowTs - touchUpTs < doubleClickGap) {
                        // like or cancel
                        if (!isMyType) {
                            // When isMyType is already true the request is skipped, but the
                            // vibration and heart animation still play.
                            if (MyNetWorkUtil.isNetworkAvailable(mCommunityActivity)) {
                                Thread t = new Thread(new LikeOrCancelRunnable());
                                t.start();
                            } else {
                                MyToastUtil.showToast(mCommunityActivity, mCommunityActivity.getString(R.string.network_unusable), screenWidth);
                            }
                        }
                        new VibratorUtil(mCommunityActivity).startVibrator();
                        showDoubleClickLikeAnim();
                    } else {
                        upY = event.getRawY();
                        // 向上滑动，显示评论框
                        if ((downY - upY) > screenWidth * 0.12f && (nowTs - touchDownTs) < 480) {
                            if (mBmpFilm3 != null) { // 避免未显示图片时，bg is black
                                // 显示评论框
                                showDiscussDialog(false);
                            }
                        } else if ((upY - downY) > screenWidth * 0.12f && (nowTs - touchDownTs) < 480) {
                            // 退出view
                            quitSubView();
                        }
                    }
                    // Updated after every release, including swipes and double taps. So releases
                    // at 0, 150 and 300 ms each fall within 200 ms of the previous one and count
                    // as two double taps.
                    touchUpTs = nowTs;
                } catch (Exception e) {

                }
            }
            // Returning false keeps the event flowing so the long-press listener still fires.
            return false;
        }
    }

    // 监听分片区域
    private class SubimgListener implements View.OnClickListener, View.OnTouchListener, View.OnLongClickListener {
        /**
         * Frame views add a delayed single tap on top of the image gestures. A release that moved
         * less than 5% of the width (54 px at 1080), after a press shorter than 288 ms, schedules
         * MyTask after doubleClickGap. If another release comes first, touchUpTs moves forward and
         * the task finds less than 200 ms elapsed, so a double tap likes without also opening the
         * zoom.
         */
        private float downY = 0, upY = 0;

        private class MyTask extends TimerTask {
            SubimgHanldler h;

            MyTask(SubimgHanldler h) {
                this.h = h;
            }

            @Override
            public void run() {
                try {
                    long nowTs = System.currentTimeMillis();
                    // Runs on the Timer thread and only posts message 1, leaving the dialog to the
                    // handler. Example: a release at 1000 ms schedules the check for about 1200; a
                    // second release at 1120 sets touchUpTs to 1120, and 1200 - 1120 = 80 < 200,
                    // so the zoom is skipped.
                    if (nowTs - touchUpTs >= doubleClickGap) {
                        h.sendEmptyMessage(1);
                    }
                } catch (Exception e) {
                }
            }
        }

        @Override
        public void onClick(View v) {
            showBigImgDialog(v);
        }

        @Override
        public boolean onLongClick(View v) {
            showLongClickDialog();
            return false;
        }

        @SuppressLint("HandlerLeak")
        private class SubimgHanldler extends Handler {
            /**
             * Created for each scheduled tap inside onTouch, so it binds to the UI thread's Looper
             * and remembers which frame view was tapped.
             */
            private View v;

            SubimgHanldler(View v) {
                this.v = v;
            }

            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        showBigImgDialog(v);
                        break;
                }
            }
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            try {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    touchDownTs = System.currentTimeMillis();
                    downY = event.getRawY();
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    long nowTs = System.currentTimeMillis();
                    // 判断是否为连击
                    if (nowTs - touchUpTs < doubleClickGap) {
                        touchUpTs = nowTs;
                        // like or cancel
                        if (!isMyType) {
                            if (MyNetWorkUtil.isNetworkAvailable(mCommunityActivity)) {
                                Thread t = new Thread(new LikeOrCancelRunnable());
                                t.start();
                            } else {
                                MyToastUtil.showToast(mCommunityActivity, mCommunityActivity.getString(R.string.network_unusable), screenWidth);
                            }
                        }
                        new VibratorUtil(mCommunityActivity).startVibrator();
                        showDoubleClickLikeAnim();
                    } else {
                        touchUpTs = nowTs;
                        upY = event.getRawY();
                        // There is no mBmpFilm3 check here, unlike the whole-image listener.
                        // showDiscussDialog still requires the blur to be ready, and the blur only
                        // starts once an image is shown.
                        if ((downY - upY) > screenWidth * 0.12f && (nowTs - touchDownTs) < 480) {
                            // 显示评论框
                            showDiscussDialog(false);
                        } else if ((upY - downY) > screenWidth * 0.12f && (nowTs - touchDownTs) < 480) {
                            // 退出view
                            quitSubView();
                        } else if (Math.abs(upY - downY) < screenWidth * 0.05f &&
                                (touchUpTs - touchDownTs) < 288) {
                            // One Timer per tap. The anonymous subclass runs MyTask's check, then
                            // cancels its own Timer so the thread ends.
                            final Timer timer = new Timer();
                            timer.schedule(new MyTask(new SubimgHanldler(v)) {
                                @Override
                                public void run() {
                                    super.run();
                                    timer.cancel();
                                }
                            }, doubleClickGap);
                        }
                    }
                }
            } catch (Exception e) {

            }
            return false;
        }

        /**
         * Opens the zoom dialog for frame 1, 2 or 3 by view id. It acts only when an image is
         * shown and the blur is in state 2, because the dialog uses blurBgBmp as backdrop. Taps in
         * other states are dropped, not queued, and a null cut from getSubImgBmp also shows
         * nothing.
         */
        private void showBigImgDialog(View v) {
            if (isImageShow && isBlurBgReady == 2) {
                MySubTitle mMySubTitle = mMyCommunityItemInfo.getMySubTitle()
                        .getNotNullMySubTitle();
                switch (v.getId()) {
                    case R.id.commty_subview_subimgvw1: {
                        Bitmap bmp = getSubImgBmp(1);
                        if (bmp != null) {
                            mZoomImgDialog.showDialog(bmp, blurBgBmp, 1,
                                    mMySubTitle, imgType);
                        }
                    }
                    break;
                    case R.id.commty_subview_subimgvw2: {
                        Bitmap bmp = getSubImgBmp(2);
                        if (bmp != null) {
                            mZoomImgDialog.showDialog(bmp, blurBgBmp, 2,
                                    mMySubTitle, imgType);
                        }
                    }
                    break;
                    case R.id.commty_subview_subimgvw3: {
                        Bitmap bmp = getSubImgBmp(3);
                        if (bmp != null) {
                            mZoomImgDialog.showDialog(bmp, blurBgBmp, 3,
                                    mMySubTitle, imgType);
                        }
                    }
                    break;
                }
            }
        }

    }

    /** 获取分片 */
    private Bitmap getSubImgBmp(int imgNum) {
        // Cuts frame imgNum (1-based) out of mBmpFilm3 by proportions of its width: frame height h
        // = w*20/47, spacing b = w*103/1504, top = h*(n-1) + b*n + 2, trimming 2 px at top and
        // bottom. For w = 1080, h = 459 and b = 73, so frame 2 starts at 459 + 146 + 2 = 607 and
        // is 455 px tall. A cut out of bounds, or a null bitmap, throws inside the try and returns
        // null.
        Bitmap bitmap = null;
        try {
            int w = mBmpFilm3.getWidth();
            int h = w * 20 / 47;
            int b = w * 103 / 1504;
            bitmap = Bitmap.createBitmap(mBmpFilm3, 0, (h * (imgNum - 1)) + (b * imgNum) + 2, w,
                    h - 4);
        } catch (Exception e) {
        }
        return bitmap;
    }

    /**
     * Public hook for the owner to animate the image out through ViewAnimUtil.subHideAnim.
     */
    public void showHideAnim() {
        ViewAnimUtil.subHideAnim(mImgVwFilm);
    }

    /**
     * Fades the image in over 700 ms after startOffset. Only the download path passes isRefreshBg
     * = true, which attaches MyAnimListener so the blur starts when the fade ends, e.g. 200 + 700
     * = 900 ms after the bitmap is set.
     */
    private void showImageAlphaAnim(int startOffset, boolean isRefreshBg) {
        AlphaAnimation alphaAnim = new AlphaAnimation(0.0f, 1.0f);
        alphaAnim.setDuration(700);
        alphaAnim.setStartOffset(startOffset);
        if (isRefreshBg) {
            alphaAnim.setAnimationListener(new MyAnimListener(ANIM_FLAG_SHOW_IMG));
        }
        mImgVwFilm.startAnimation(alphaAnim);
    }

    // 双击点赞动画
    private void showDoubleClickLikeAnim() {
        // Scales and fades the heart in over 250 ms, then fades it out from 400 to 650 ms, all
        // decelerated by the shared interpolator. Skipped while the view still has an animation
        // attached, so repeated taps do not restart it.
        try {
            if (doubleClickLikeImg.getAnimation() == null) {
                AnimationSet animSet = new AnimationSet(true);
                ScaleAnimation scaleAnim = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f,
                        Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                scaleAnim.setDuration(250);
                scaleAnim.setFillAfter(true);
                AlphaAnimation showAnim = new AlphaAnimation(0.0f, 1.0f);
                showAnim.setDuration(250);
                showAnim.setFillAfter(true);
                AlphaAnimation hideAnim = new AlphaAnimation(1.0f, 0.0f);
                hideAnim.setStartOffset(400);
                hideAnim.setDuration(250);
                animSet.setInterpolator(new DecelerateInterpolator());
                animSet.addAnimation(scaleAnim);
                animSet.addAnimation(showAnim);
                animSet.addAnimation(hideAnim);
                doubleClickLikeImg.startAnimation(animSet);
            }
        } catch (Exception e) {
        }
    }

    boolean myLock = false;

    // 点赞or取消
    private class LikeOrCancelListener implements View.OnClickListener {
        /**
         * Vibrates on every tap, even without network, then either starts the request or shows a
         * toast.
         */
        @Override
        public void onClick(View v) {
            // 震动提醒
            new VibratorUtil(mCommunityActivity).startVibrator();
            // 判断网络状态
            if (MyNetWorkUtil.isNetworkAvailable(mCommunityActivity)) {
                Thread t = new Thread(new LikeOrCancelRunnable());
                t.start();
            } else {
                MyToastUtil.showToast(mCommunityActivity, "网络不可用",
                        screenWidth);
            }
        }
    }

    private class LikeOrCancelRunnable implements Runnable {
        @Override
        public void run() {
            // myLock keeps a second like/cancel request from starting while one is pending. It is
            // cleared in MyHanldler's MSG_LIKE_OR_CANCEL case on the main thread, or here when the
            // request does not succeed.
            if (myLock)
                return;
            try {
                myLock = true;
                // The first character of the unique name is dropped before the name goes into the
                // request.
                String imageName = mMyCommunityItemInfo.getFilmUniqName();
                imageName = imageName.substring(1, imageName.length());
                String strUrl;
                int date = mMyCommunityItemInfo.getDate() / 100;
                // The direction follows the last known state: like=0 when isMyType is true, like=1
                // otherwise. The security parameter is built from the phone by MyAppSecurityUtil.
                if (isMyType) {
                    strUrl = "https://app-server.example/memory/like_or_cancel?phone="
                            + myPhone
                            + "&security="
                            + MyAppSecurityUtil.createSecurityKey(myPhone)
                            + "&imgnm=" + imageName
                            + "&like=0";
                } else {
                    strUrl = "https://app-server.example/memory/like_or_cancel?phone="
                            + myPhone
                            + "&security="
                            + MyAppSecurityUtil.createSecurityKey(myPhone)
                            + "&imgnm=" + imageName
                            + "&like=1";
                }
                // The reply is parsed as JSON holding a like_or_cancel object. Only the status
                // checked below counts as success; any other status, or a parse or network error,
                // clears the lock and changes nothing.
                String StringResult = GetDataFromServer
                        .getAesStringFromServer(strUrl);
                JSONObject mJSONObject = (JSONObject) new JSONObject(
                        StringResult).get("like_or_cancel");
                if (mJSONObject.getString("status").contains("9000")) {
                    int likeCount = mJSONObject.getInt("likeCount");
                    // isMyType is written on this worker thread before the message is sent, so the
                    // handler reads the new value when it repaints.
                    int imt = mJSONObject.getInt("isMyType");
                    if (imt == 1) {
                        isMyType = true;
                    } else {
                        isMyType = false;
                    }
                    Message msg = new Message();
                    // arg1 carries the new like count reported by the server.
                    msg.arg1 = likeCount;
                    msg.what = MSG_LIKE_OR_CANCEL;
                    mHandler.sendMessage(msg);
                } else {
                    myLock = false;
                }
            } catch (Exception e) {
                myLock = false;
            }
        }
    }

    // 获取是否被我like
    private class GetIsMyTypeRunnable implements Runnable {
        @Override
        public void run() {
            // Asks the server for the like state through the same endpoint with like=2. On success
            // it only updates isMyType and sends MSG_IS_MY_TYPE to repaint the button. With no
            // network, or on any error, the initial colour from the item info stays.
            boolean networkAvailable = MyNetWorkUtil
                    .isNetworkAvailable(mCommunityActivity);
            try {
                if (networkAvailable) {
                    String imageName = mMyCommunityItemInfo.getFilmUniqName();
                    // A leading dot is removed; names without one are sent unchanged. An empty
                    // name throws inside the try and ends the lookup.
                    if (".".equals(imageName.substring(0, 1))) {
                        imageName = imageName.substring(1, imageName.length());
                    }
                    int date = mMyCommunityItemInfo.getDate() / 100;
                    String strUrl = "";
                    strUrl = "https://app-server.example/memory/like_or_cancel?phone="
                            + myPhone
                            + "&security="
                            + MyAppSecurityUtil.createSecurityKey(myPhone) + "&imgnm=" + imageName
                            + "&like=2";
                    String StringResult = GetDataFromServer
                            .getAesStringFromServer(strUrl);
                    JSONObject mJSONObject = (JSONObject) new JSONObject(StringResult)
                            .get("like_or_cancel");
                    if (mJSONObject.getString("status").contains("9000")) {
                        int isMyTypeVal = mJSONObject.getInt("isMyType");
                        if (isMyTypeVal == 1) {
                            isMyType = true;
                        } else {
                            isMyType = false;
                        }
                        mHandler.sendEmptyMessage(MSG_IS_MY_TYPE);
                    }
                }
            } catch (Exception e) {
            }
        }

    }

    // 加入热门
    private class MyAddHotRunnable implements Runnable {
        @Override
        public void run() {
            try {
                String imgName = mMyCommunityItemInfo.getFilmUniqName();
                if (imgName.substring(0, 1).equals(".")) {
                    imgName = imgName.substring(1, imgName.length());
                }
                String strUrl = "https://app-server.example/memory/add_hot?phone="
                        + myPhone
                        + "&security="
                        + MyAppSecurityUtil.createSecurityKey(myPhone, 2, "")
                        + "&img=" + imgName;
                String StringResult = GetDataFromServer
                        .getAesStringFromServer(strUrl);
                if ("yes".equals(StringResult)) {
                    Message msg = new Message();
                    msg.what = MSG_SHOW_TOAST;
                    msg.obj = "add to hot ok";
                    mHandler.sendMessage(msg);
                }
            } catch (Exception e) {
            }
        }
    }

    private class MyAddToHotListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Thread t = new Thread(new MyAddHotRunnable());
            t.start();
        }
    }

    private class MyGetImgFromServerRunnable implements Runnable {
        /**
         * Downloads the full image for the item it was given and drives MyHandler: message 2
         * starts the loading animation, 3 shows a toast and 1 shows the finished bitmap.
         */
        MyCommunityItemInfo mMyCommunityItemInfo;
        int flag;
        MyHandler mMyHandler;

        MyGetImgFromServerRunnable(MyCommunityItemInfo mMyCommunityItemInfo,
                                   int flag, MyHandler mMyHandler) {
            this.mMyCommunityItemInfo = mMyCommunityItemInfo;
            this.flag = flag;
            this.mMyHandler = mMyHandler;
        }

        @Override
        @SuppressLint("InlinedApi")
        public void run() {
            try {
                Bitmap tempBmp;
                Message msg = new Message();
                // The loading indicator is started first so it is visible during the network wait
                // below.
                msg.what = MSG_WHAT_SHOW_LOADIG_ANIM;
                mMyHandler.sendMessage(msg);
                String url = mMyCommunityItemInfo.getFilmUrl();
                url += "@f_" + "jpg" + ",q_100";
                boolean isShowNoNetHint = false;
                // Blocks this thread, polling every 200 ms until the network is available. The
                // no-network toast is sent once, on the first pass.
                while (!MyNetWorkUtil
                        .isNetworkAvailable(mCommunityActivity)) {
                    Thread.sleep(200);
                    if (!isShowNoNetHint) {
                        isShowNoNetHint = true;
                        Message networkMsg = new Message();
                        networkMsg.what = MSG_WHAT_TOAST;
                        networkMsg.obj = mCommunityActivity.getString(R.string.network_unusable);
                        mMyHandler.sendMessage(networkMsg);
                    }
                }
                // The handler is passed to the download helper; MyHandler's case 4 writes arg1
                // into the progress text.
                mBmpFilm3 = GetDataFromServer.getImageFromServerWithProgress(
                        url, screenWidth, mMyHandler);
                if (mBmpFilm3 != null) {
                    // A mutable copy is taken before addSbttToImg replaces mBmpFilm3 with the
                    // subtitled version. The stored file therefore holds the plain image, and the
                    // cached path draws the subtitles again.
                    tempBmp = mBmpFilm3.copy(mBmpFilm3.getConfig(), true);
                    addSbttToImg();
                    // 更新ui界面
                    msg = new Message();
                    // Sent before the local save, so the image appears without waiting for the
                    // disk write. The handler reads mBmpFilm3 itself; the message carries no
                    // bitmap.
                    msg.what = MSG_WHAT_SET_IMAGE_BMP;
                    mMyHandler.sendMessage(msg);
                    // 请求数据存于本地
                    HandleLocalBitmap.putFilmBmp2Local(mCommunityActivity,
                            tempBmp, mMyCommunityItemInfo.getFilmUniqName()
                                    + "l", Bitmap.CompressFormat.PNG, false);
                    // The copy only serves the save and is recycled right after it.
                    tempBmp.recycle();
                }
            } catch (Exception e) {
            }
        }
    }

    // 获取标题图标
    private class GetTitleIconRunnable implements Runnable {
        /**
         * Loads the author icon, from the local cache first, otherwise by download sized to
         * mImgvwUserIconL when the network is available. Either result is rounded and posted as
         * MSG_SHOW_USER_ICON. A downloaded icon is cached as WEBP in its unrounded form. With no
         * cache and no network it ends silently, and a later title tap retries.
         */
        String titleIconUrl;
        String titleIconName;

        GetTitleIconRunnable(String titleIconUrl, String titleIconName) {
            this.titleIconUrl = titleIconUrl;
            this.titleIconName = titleIconName;
        }

        @Override
        @SuppressLint("InlinedApi")
        public void run() {
            try {
                Bitmap mBmp = HandleLocalBitmap.getLocalIconBmp(
                        mCommunityActivity, titleIconName, mImgvwUserIconL);
                if (mBmp == null) {
                    if (MyNetWorkUtil
                            .isNetworkAvailable(mCommunityActivity)) {
                        // Size and format parameters go into the icon URL, e.g. for a 96 px icon
                        // the suffix is "@s_2,w_96,h_96,f_webp,q_100".
                        String iconUrl = titleIconUrl + "@s_" + 2 + ",w_"
                                + mImgvwUserIconL + ",h_" + mImgvwUserIconL
                                + ",f_" + "webp" + ",q_" + 100;
                        mBmp = GetDataFromServer.getImageFromServer(iconUrl,
                                mImgvwUserIconL);
                        if (mBmp != null) {
                            Message msg = new Message();
                            msg.what = MSG_SHOW_USER_ICON;
                            msg.obj = MyBitmapUtil.getRoundIcon(mBmp,
                                    mImgvwUserIconL);
                            mHandler.sendMessage(msg);
                            // 加入本地数据库
                            HandleLocalBitmap.putIconBmp2Local(
                                    mCommunityActivity, mBmp, titleIconName, 1,
                                    Bitmap.CompressFormat.WEBP, false);
                        }
                    }
                } else {
                    Message msg = new Message();
                    msg.what = MSG_SHOW_USER_ICON;
                    msg.obj = MyBitmapUtil.getRoundIcon(mBmp, mImgvwUserIconL);
                    mHandler.sendMessage(msg);
                }

            } catch (Exception e) {
            }
        }
    }

    // 在图片上绘制台词
    private void addSbttToImg() {
        // Replaces mBmpFilm3 with a subtitled version. A bitmap narrower than the screen is first
        // scaled up to the screen width, e.g. 720 px wide on a 1080 screen scales by 1.5 both
        // ways. FILM3 draws three string pairs, FILM2 two and ALTERABLE_FILM1 one; FILM1 and
        // single images only get the scaling. It runs on the download thread or on the UI thread
        // for cached images, and callers check mBmpFilm3 for null first.
        MySubTitle mMySubTitle = mMyCommunityItemInfo.getMySubTitle();
        int w = mBmpFilm3.getWidth();
        if (w < screenWidth) {
            Matrix matrix = new Matrix();
            float rate = (float) screenWidth / (float) w;
            matrix.setScale(rate, rate);
            mBmpFilm3 = Bitmap.createBitmap(mBmpFilm3, 0, 0, mBmpFilm3.getWidth(),
                    mBmpFilm3.getHeight(), matrix, true);
        }
        if (imgType == ImageType.IMAGE_TYPE_FILM3) {
            mBmpFilm3 = new DrawSubtitle(screenWidth).addSbttToFilm3Img(mBmpFilm3,
                    mMySubTitle.strC1, mMySubTitle.strE1, mMySubTitle.strC2,
                    mMySubTitle.strE2, mMySubTitle.strC3, mMySubTitle.strE3, true);
        } else if (imgType == ImageType.IMAGE_TYPE_FILM2) {
            mBmpFilm3 = new DrawSubtitle(screenWidth).addSbttToFilm2Img(mBmpFilm3,
                    mMySubTitle.strC1, mMySubTitle.strE1, mMySubTitle.strC2,
                    mMySubTitle.strE2, true);
        } else if (imgType == ImageType.IMAGE_TYPE_ALTERABLE_FILM1) {
            mBmpFilm3 = new DrawSubtitle(screenWidth).addSbttToFilm1Img(mBmpFilm3,
                    mMySubTitle.strC1, mMySubTitle.strE1, false);
        }
    }

    /**
     * Handles results for the UI: like result (1), like state (2), user icon (3) and toast (10).
     * These codes share numbers with MyHandler's, so each message must go to the handler whose
     * codes its sender uses.
     */
    @SuppressLint("HandlerLeak")
    private class MyHanldler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_LIKE_OR_CANCEL: {
                    // Updates the count and colours the button from the isMyType value the worker
                    // set. It plays the heart on a like and rebuilds the blur backdrop on an
                    // unlike. The list entry at position is updated as well, and only the main
                    // list and the my-work list are told to refresh.
                    likeCountTxt.setText(NumUtil.transferToWan(msg.arg1, false));
                    if (isMyType) {
                        likeCountTxt.setTextColor(0xd0d93925);
                        likeThumbBtn.setImageResource(R.drawable.community_like_red);
                        showDoubleClickLikeAnim();
                    } else {
                        likeCountTxt.setTextColor(0xff999999);
                        likeThumbBtn.setImageResource(R.drawable.community_like_gray);
                        // createBlurBmp(0) only recaptures when the flag is not 1, so an unlike
                        // during a running blur keeps the old backdrop.
                        createBlurBmp(0);
                    }
                    // set like info
                    imageInfoList.get(position).setLikeInfo(isMyType ? 1 : 0,
                            msg.arg1, false);
                    if (fromWhere == FROM_MAIN_LYT) {
                        mCommunityActivity.refreshLikeInfo();
                    } else if (fromWhere == FROM_SUBVIEW_HOMEPAGE_LYT_MY_WORK) {
                        mCommunityActivity.refreshMyWorkLikeInfo();
                    }
                    // Released here, on the main thread, after a successful reply has reached
                    // the UI.
                    myLock = false;
                }
                break;
                case MSG_IS_MY_TYPE: {
                    if (isMyType) {
                        likeCountTxt.setTextColor(0xd0d93925);
                        likeThumbBtn.setImageResource(R.drawable.community_like_red);
                    } else {
                        likeCountTxt.setTextColor(0xff999999);
                        likeThumbBtn.setImageResource(R.drawable.community_like_gray);
                    }
                }
                break;
                // Only sent by GetTitleIconRunnable, which is started only when showUserInfo was
                // true, so userIconTitleImgvw is bound here.
                case MSG_SHOW_USER_ICON: {
                    userIconTitleImgvw.setImageDrawable(PressedButtonUtil.grayButtonDrawableC(
                            (Bitmap) msg.obj, mCommunityActivity));
                }
                break;
                case MSG_SHOW_TOAST: {
                    String str = (String) msg.obj;
                    MyToastUtil.showToast(mCommunityActivity, str, screenWidth);
                }
                break;
            }
        }
    }

    /**
     * Reuses MyHandler's constant names with its own meanings. MSG_WHAT_SET_IMAGE_BMP (1) opens
     * the zoom dialog for frame arg1 once a blur has finished; MSG_WHAT_SHOW_LOADIG_ANIM (2)
     * starts the blur. The senders are the blur timer, MyAnimListener and BlurRunnable, so view
     * capture and dialog work happen on this handler's thread.
     */
    @SuppressLint("HandlerLeak")
    private class BgHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_WHAT_SET_IMAGE_BMP: {
                    try {
                        // 放大显示
                        int showNum = msg.arg1;
                        MySubTitle mMySubTitle = mMyCommunityItemInfo
                                .getMySubTitle().getNotNullMySubTitle();
                        mZoomImgDialog.showDialog(getSubImgBmp(showNum),
                                blurBgBmp, showNum, mMySubTitle, imgType);
                    } catch (Exception e) {
                    }
                }
                break;
                case MSG_WHAT_SHOW_LOADIG_ANIM: {
                    // 生成模糊背景
                    createBlurBmp(0);
                }
                break;
            }
        }
    }
    /**
     * Message codes for MyHanldler.
     */
    private final int MSG_LIKE_OR_CANCEL = 1;
    private final int MSG_IS_MY_TYPE = 2;
    private final int MSG_SHOW_USER_ICON = 3;
    private final int MSG_SHOW_TOAST = 10;
    /**
     * Codes for MyHandler. BgHandler uses 1 and 2 with different meanings.
     */
    private final int MSG_WHAT_SET_IMAGE_BMP = 1;
    private final int MSG_WHAT_SHOW_LOADIG_ANIM = 2;
    private final int MSG_WHAT_TOAST = 3;
    private final int MSG_WHAT_SHOW_LOADING_PROGRESS = 4;
    /**
     * Flags passed to MyAnimListener to choose what happens when an animation ends.
     */
    private final int ANIM_FLAG_SHOW_IMG = 1;
    private final int ANIM_FLAG_LIKE = 2;
    /**
     * Film width and height pairs are used only as height/width ratios for item, decode and
     * frame-area sizes.
     */
    private final int FILM1_WIDTH = 1080;
    private final int FILM1_HEIGHT = 605;
    private final int FILM2_WIDTH = 1080;
    private final int FILM2_HEIGHT = 1137;
    private final int FILM3_WIDTH = 1080;
    private final int FILM3_HEIGHT = 1669;
    private ImageView doubleClickLikeImg; // 双击点赞效果
    /**
     * Volatile because MyTask reads touchUpTs on a Timer thread while the touch listeners write it
     * on the UI thread.
     */
    private volatile long touchUpTs = 0;
    private volatile long touchDownTs = 0;
    /**
     * In milliseconds. It is both the double-tap window and the delay before a frame's single tap
     * opens the zoom.
     */
    private int doubleClickGap = 200;// 连击阀值

    private class MyAnimListener implements Animation.AnimationListener {
        /**
         * ANIM_FLAG_SHOW_IMG marks the image as shown and asks BgHandler for a blur only if none
         * has started. ANIM_FLAG_LIKE requests one unconditionally.
         */
        int flag;

        MyAnimListener(int flag) {
            this.flag = flag;
        }

        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            try {
                switch (flag) {
                    case ANIM_FLAG_SHOW_IMG:
                        isImageShow = true;
                        // The check for 0 keeps the fade-in from starting a second blur when the
                        // 800 ms timer has already begun one.
                        if (isBlurBgReady == 0) {
                            mBgHandler.sendEmptyMessage(MSG_WHAT_SHOW_LOADIG_ANIM);
                        }
                        break;
                    case ANIM_FLAG_LIKE:
                        mBgHandler.sendEmptyMessage(MSG_WHAT_SHOW_LOADIG_ANIM);
                        break;
                }
            } catch (Exception e) {
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

    }

    /**
     * Maps the content dialog's buttons to contentClick options. Only buttons 2 and 3 dismiss the
     * dialog first. For 3, isHideBlurBg is cleared before the dismiss, so the dismiss listener
     * leaves the backdrop visible under the share dialog. MyShareDialogListener later hides the
     * backdrop and restores the flag.
     */
    private class MyDialogBtnListener implements View.OnClickListener {
        Dialog mAlertDialog;

        MyDialogBtnListener(Dialog mAlertDialog) {
            this.mAlertDialog = mAlertDialog;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.commty_subview_dialog_btn1:
                    contentClick(1);
                    break;
                case R.id.commty_subview_dialog_btn2:
                    mAlertDialog.dismiss();
                    contentClick(2);
                    break;
                case R.id.commty_subview_dialog_btn3:
                    isHideBlurBg = false;
                    mAlertDialog.dismiss();
                    contentClick(3);
                    break;
                case R.id.commty_subview_dialog_btn4:
                    contentClick(4);
                    break;
                case R.id.commty_subview_dialog_btn5:
                    contentClick(5);
                    break;
                case R.id.commty_subview_dialog_btn6:
                    contentClick(6);
                    break;
            }
        }
    }

    /**
     * Builds the top-right menu with six rows of identical sizing, e.g. 388 x 140 px per row at
     * 1080 (36% and 13% of the width), then hides rows by type and ownership. FILM1 hides row 1.
     * Single images hide rows 1, 3 and 4 and show row 5. Row 6 is hidden when the author's phone
     * equals myPhone. Dismissing fades out the blurred backdrop unless isHideBlurBg was cleared.
     */
    private void showContentDialog() {
        float txtSize = screenWidth * 0.032f;
        int mViewW = (int) (screenWidth * 0.36f);
        int lineWPd = (int) (mViewW * 0.080f);
        int mBtnH;
        int mBtnPL;
        int imgvwP;// 图片边距
        View mView = LayoutInflater.from(mCommunityActivity).inflate(
                R.layout.community_subview_dialog, null, true);
        RelativeLayout lyt1 = (RelativeLayout) mView.findViewById(R.id.commty_subview_dialog_lyt1);
        RelativeLayout lyt3 = (RelativeLayout) mView.findViewById(R.id.commty_subview_dialog_lyt3);
        RelativeLayout lyt4 = (RelativeLayout) mView.findViewById(R.id.commty_subview_dialog_lyt4);
        RelativeLayout lyt5 = (RelativeLayout) mView.findViewById(R.id.commty_subview_dialog_lyt5);
        RelativeLayout lyt6 = (RelativeLayout) mView.findViewById(R.id.commty_subview_dialog_lyt6);
        // 1
        mBtnH = (int) (screenWidth * 0.13f);
        // The text starts after 95% of the row height (133 px at 1080), beside the square icon
        // view that is one row height wide.
        mBtnPL = (int) (mBtnH * 0.95f);
        Button mBtn1 = (Button) mView.findViewById(R.id.commty_subview_dialog_btn1);
        MarginLayoutParams mBtn1Param = (MarginLayoutParams) mBtn1.getLayoutParams();
        mBtn1Param.width = mViewW;
        mBtn1Param.height = mBtnH;
        mBtn1.setLayoutParams(mBtn1Param);
        mBtn1.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize);
        mBtn1.setPadding(mBtnPL, 0, 0, 0);
        ColorStateList csl = mCommunityActivity.getResources().getColorStateList(
                R.drawable.commty_subview_dialog_btn_txt_color);
        mBtn1.setTextColor(csl);
        imgvwP = (int) (screenWidth * 0.039f);
        ImageView mImgVw1 = (ImageView) mView.findViewById(R.id.commty_subview_dialog_imgvw1);
        MarginLayoutParams mImgVw1Params = (MarginLayoutParams) mImgVw1.getLayoutParams();
        mImgVw1Params.width = mBtnH;
        mImgVw1Params.height = mBtnH;
        mImgVw1.setLayoutParams(mImgVw1Params);
        mImgVw1.setPadding(lineWPd, imgvwP, imgvwP, imgvwP);
        // 2 保存
        Button mBtn2 = (Button) mView.findViewById(R.id.commty_subview_dialog_btn2);
        MarginLayoutParams mBtn2Param = (MarginLayoutParams) mBtn2.getLayoutParams();
        mBtn2Param.width = mViewW;
        mBtn2Param.height = mBtnH;
        mBtn2.setLayoutParams(mBtn2Param);
        mBtn2.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize);
        mBtn2.setPadding(mBtnPL, 0, 0, 0);
        mBtn2.setTextColor(csl);
        ImageView mImgVw2 = (ImageView) mView.findViewById(R.id.commty_subview_dialog_imgvw2);
        MarginLayoutParams mImgVw2Params = (MarginLayoutParams) mImgVw2.getLayoutParams();
        mImgVw2Params.width = mBtnH;
        mImgVw2Params.height = mBtnH;
        mImgVw2.setLayoutParams(mImgVw2Params);
        mImgVw2.setPadding(lineWPd, imgvwP, imgvwP, imgvwP);
        // 3
        Button mBtn3 = (Button) mView.findViewById(R.id.commty_subview_dialog_btn3);
        MarginLayoutParams mBtn3Param = (MarginLayoutParams) mBtn3.getLayoutParams();
        mBtn3Param.width = mViewW;
        mBtn3Param.height = mBtnH;
        mBtn3.setLayoutParams(mBtn3Param);
        mBtn3.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize);
        mBtn3.setPadding(mBtnPL, 0, 0, 0);
        mBtn3.setTextColor(csl);
        ImageView mImgVw3 = (ImageView) mView.findViewById(R.id.commty_subview_dialog_imgvw3);
        MarginLayoutParams mImgVw3Params = (MarginLayoutParams) mImgVw3.getLayoutParams();
        mImgVw3Params.width = mBtnH;
        mImgVw3Params.height = mBtnH;
        mImgVw3.setLayoutParams(mImgVw3Params);
        mImgVw3.setPadding(lineWPd, imgvwP, imgvwP, imgvwP);
        // 4 收藏台词
        Button mBtn4 = (Button) mView.findViewById(R.id.commty_subview_dialog_btn4);
        MarginLayoutParams mBtn4Param = (MarginLayoutParams) mBtn4.getLayoutParams();
        mBtn4Param.width = mViewW;
        mBtn4Param.height = mBtnH;
        mBtn4.setLayoutParams(mBtn4Param);
        mBtn4.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize);
        mBtn4.setPadding(mBtnPL, 0, 0, 0);
        mBtn4.setTextColor(csl);
        ImageView mImgVw4 = (ImageView) mView.findViewById(R.id.commty_subview_dialog_imgvw4);
        MarginLayoutParams mImgVw4Params = (MarginLayoutParams) mImgVw4.getLayoutParams();
        mImgVw4Params.width = mBtnH;
        mImgVw4Params.height = mBtnH;
        mImgVw4.setLayoutParams(mImgVw4Params);
        mImgVw4.setPadding(lineWPd, imgvwP, imgvwP, imgvwP);
        // 5
        Button mBtn5 = (Button) mView.findViewById(R.id.commty_subview_dialog_btn5);
        MarginLayoutParams mBtn5Param = (MarginLayoutParams) mBtn5.getLayoutParams();
        mBtn5Param.width = mViewW;
        mBtn5Param.height = mBtnH;
        mBtn5.setLayoutParams(mBtn5Param);
        mBtn5.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize);
        mBtn5.setPadding(mBtnPL, 0, 0, 0);
        mBtn5.setTextColor(csl);
        ImageView mImgVw5 = (ImageView) mView.findViewById(R.id.commty_subview_dialog_imgvw5);
        MarginLayoutParams mImgVw5Params = (MarginLayoutParams) mImgVw5.getLayoutParams();
        mImgVw5Params.width = mBtnH;
        mImgVw5Params.height = mBtnH;
        mImgVw5.setLayoutParams(mImgVw5Params);
        mImgVw5.setPadding(lineWPd, imgvwP, imgvwP, imgvwP);
        // 6 举报
        Button mBtn6 = (Button) mView.findViewById(R.id.commty_subview_dialog_btn6);
        MarginLayoutParams mBtn6Param = (MarginLayoutParams) mBtn6.getLayoutParams();
        mBtn6Param.width = mViewW;
        mBtn6Param.height = mBtnH;
        mBtn6.setLayoutParams(mBtn6Param);
        mBtn6.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize);
        mBtn6.setPadding(mBtnPL, 0, 0, 0);
        mBtn6.setTextColor(csl);
        ImageView mImgVw6 = (ImageView) mView.findViewById(R.id.commty_subview_dialog_imgvw6);
        MarginLayoutParams mImgVw6Params = (MarginLayoutParams) mImgVw6.getLayoutParams();
        mImgVw6Params.width = mBtnH;
        mImgVw6Params.height = mBtnH;
        mImgVw6.setLayoutParams(mImgVw6Params);
        mImgVw6.setPadding(lineWPd, imgvwP, imgvwP, imgvwP);
        // 显示
        if (imgType == ImageType.IMAGE_TYPE_FILM1) {
            lyt1.setVisibility(View.GONE);
        } else if (imgType == ImageType.IMAGE_TYPE_SINGLE_IMG) {
            lyt1.setVisibility(View.GONE);
            lyt3.setVisibility(View.GONE);
            lyt4.setVisibility(View.GONE);
            lyt5.setVisibility(View.VISIBLE);
        }
        if (mMyCommunityItemInfo.getPhone().equals(myPhone)) {
            lyt6.setVisibility(View.GONE);
        }
        final Dialog mDialog = new Dialog(mCommunityActivity, R.style.bottom_dialog);
        mDialog.setContentView(mView);
        mDialog.setCanceledOnTouchOutside(true);
        mDialog.setCancelable(true);
        mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (isHideBlurBg) {
                    ViewAnimUtil.hide(imgVwBlurBg, 288);
                }
            }
        });
        mDialog.show();
        // Window attributes are changed after show(). With TOP|RIGHT gravity, x is measured from
        // the right edge, so the menu sits 3.5% of the width from the right and 10% of the width
        // from the top.
        Window w = mDialog.getWindow();
        WindowManager.LayoutParams lp = w.getAttributes();
        lp.width = mViewW;
        lp.gravity = Gravity.TOP | Gravity.RIGHT;
        lp.y = (int) (screenWidth * 0.100f);
        lp.x = (int) (screenWidth * 0.035f);
        w.setAttributes(lp);
        w.setWindowAnimations(R.style.dialogWindowAnim1);
        // 设置监听
        MyDialogBtnListener mMyDialogBtnListener = new MyDialogBtnListener(
                mDialog);
        mBtn1.setOnClickListener(mMyDialogBtnListener);
        mBtn2.setOnClickListener(mMyDialogBtnListener);
        mBtn3.setOnClickListener(mMyDialogBtnListener);
        mBtn4.setOnClickListener(mMyDialogBtnListener);
        mBtn5.setOnClickListener(mMyDialogBtnListener);
        mBtn6.setOnClickListener(mMyDialogBtnListener);
    }

    // 处理菜单选项
    private void contentClick(int flag) {
        // Runs menu option flag on the current item: 1 opens FilmActivity, 2 saves, 3 shares, 4
        // collects the subtitle strings, 5 shows the image with its comment and 6 opens the report
        // dialog. Any exception inside the switch is swallowed, so the option then does nothing.
        MySubTitle mMySubTitle1 = mMyCommunityItemInfo.getMySubTitle();
        MySubTitle mMySubTitle = mMySubTitle1.getNotNullMySubTitle();
        try {
            switch (flag) {
                case 1:
                    // Starts FilmActivity in a fresh task (NEW_TASK and CLEAR_TASK). A Bundle
                    // under "subtitle" carries the six subtitle strings, the image name and URL,
                    // imgFlag, imgType and the first author. This activity then finishes with a
                    // slide transition.
                    Intent mIntent = new Intent();
                    mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    Bundle b;
                    b = new Bundle();

                    b.putString("c1", mMySubTitle.strC1);
                    b.putString("e1", mMySubTitle.strE1);
                    b.putString("c2", mMySubTitle.strC2);
                    b.putString("e2", mMySubTitle.strE2);
                    b.putString("c3", mMySubTitle.strC3);
                    b.putString("e3", mMySubTitle.strE3);
                    b.putString("imgName",
                            mMyCommunityItemInfo.getFilmUniqName());
                    b.putString("imgUrl", mMyCommunityItemInfo.getFilmUrl());
                    b.putInt("imgFlag", imgFlag);
                    b.putInt("imgType", imgType);
                    b.putString("firstAuthor", mMyCommunityItemInfo.getFirstAuthor());

                    mIntent.putExtra("subtitle", b);
                    mIntent.setClass(mCommunityActivity,
                            FilmActivity.class);
                    mCommunityActivity.startActivity(mIntent);
                    mCommunityActivity.finish();
                    mCommunityActivity.overridePendingTransition(
                            R.anim.fragment_right_in, R.anim.fragment_left_out);
                    break;
                case 2:
                    // 保存图片
                    Save2Local mSave2Local = new Save2Local(screenWidth, mCommunityActivity);
                    // 若为可改变的film1,保存时处理
                    Bitmap bitmap;
                    // Film1 types are saved through DrawSubtitle.getRoundedRectangle with 20.0f.
                    // Other types save mBmpFilm3 as displayed, subtitles included.
                    if (imgType == ImageType.IMAGE_TYPE_ALTERABLE_FILM1 || imgType == ImageType.IMAGE_TYPE_FILM1) {
                        bitmap = DrawSubtitle.getRoundedRectangle(mBmpFilm3, true, 20.0f);
                    } else {
                        bitmap = mBmpFilm3;
                    }
                    mSave2Local.saveMyImageWork(bitmap, Save2Local.PNG, screenWidth);
                    break;
                case 3:
                    // 分享
                    ShareDialog mShareDialog = new ShareDialog(mCommunityActivity, screenWidth, mBmpFilm3,
                            ShareDialog.ShareImageType.NO_CMNTY, null, "", 0, navigationBarH);
                    // When reached from the content dialog, the backdrop stays visible because
                    // isHideBlurBg was cleared; this listener hides it when sharing ends.
                    mShareDialog.setMyListener(new MyShareDialogListener());
                    mShareDialog.showDialog();
                    break;
                case 4:
                    // 收藏 MySubTitle
                    if (mMySubTitle.strC1.isEmpty() && mMySubTitle.strE1.isEmpty()
                            && mMySubTitle.strC2.isEmpty()
                            && mMySubTitle.strE2.isEmpty()
                            && mMySubTitle.strC3.isEmpty()
                            && mMySubTitle.strE3.isEmpty()) {
                        // 内容为空
                        MyToastUtil.showToast(mCommunityActivity, "台词内容为空",
                                screenWidth);
                        break;
                    }
                    // Only reached when at least one of the six strings is non-empty. Every return
                    // value other than the limit code checked below is reported as success.
                    EnshrinedSbttAdmin mEnshrinedSbttAdmin = new EnshrinedSbttAdmin(
                            mCommunityActivity,
                            AuthCodeHelper.getLoginPhone(mCommunityActivity));
                    int ret = mEnshrinedSbttAdmin.addItem(mMySubTitle);
                    if (5011 == ret) {
                        // 收藏太多
                        MyToastUtil.showToast(mCommunityActivity, "收藏台词达到上限",
                                screenWidth);
                        break;
                    }
                    MyToastUtil.showToast(mCommunityActivity, "成功收藏台词",
                            screenWidth);
                    break;
                case 5:

                    // Needs the bitmap; before an image is shown the option does nothing.
                    if (mBmpFilm3 != null) {
                        ImageWithWordsDialog mImageWithWordsDialog = new ImageWithWordsDialog(
                                mCommunityActivity, mBmpFilm3,
                                mMyCommunityItemInfo.getComment(),
                                screenWidth, mLytTitleH, R.style.subview_dialog);
                        mImageWithWordsDialog
                                .setDismissListener(new DialogDismissListener());
                        mImageWithWordsDialog.setFullMode(
                                mCommunityActivity.navigationBarH,
                                mCommunityActivity.titleMarginTop);
                        mImageWithWordsDialog.showDialog();
                    }
                    break;
                case 6:
                    // The report target is characters 1 to 26 of the unique name. A name shorter
                    // than 27 characters throws, and the option is silently dropped.
                    ReportDialog mReportDialog = new ReportDialog(
                            mCommunityActivity, mMyCommunityItemInfo
                            .getFilmUniqName().substring(1, 27), ReportDialog.OBJECT_TYPE_IMG);
                    mReportDialog
                            .setDismissListener(new ReportDismissListener());
                    mReportDialog.showReportDialog();
                    break;
            }
        } catch (Exception e) {
        }
    }

    // 退出控件view
    private void quitSubView() {
        // Each source code maps to one hide method on the owner; the three homepage sources (2, 3
        // and 4) share hideHomePageBigFilm. An unknown code does nothing.
        if (fromWhere == FROM_MAIN_LYT) {
            mCommunityActivity.hideSubView();
        } else if (fromWhere == FROM_SUBVIEW_HOMEPAGE_LYT) {
            // 退出大图
            mCommunityActivity.hideHomePageBigFilm();
        } else if (fromWhere == FROM_SUBVIEW_HOMEPAGE_LYT_MY_WORK) {
            // 退出图片作品
            mCommunityActivity.hideHomePageBigFilm();
        } else if (fromWhere == FROM_MAP_SUBVIEW_HOMEPAGE_LYT_MY_WORK) {
            // 退出图片作品
            mCommunityActivity.hideHomePageBigFilm();
        } else if (fromWhere == FROM_SEARCH_CARE_SUBVIEW_HOMEPAGE_LYT_MY_WORK) {
            mCommunityActivity.hideSubViewSearchCareHomePageBigFilm();
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private class MyTitleListener implements View.OnClickListener {
        MyTitleListener() {
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.commty_subview_btn_title_back:
                    quitSubView();
                    break;
                case R.id.commty_subview_btn_title_content:
                    try {
                        // The menu opens only once the blur is ready. Before that a tap is
                        // ignored, even though the button is already enabled.
                        if (isBlurBgReady == 2) {
                            // The backdrop is set and faded in over 288 ms before the dialog
                            // appears; the dialog's dismiss listener fades it out again.
                            imgVwBlurBg.setBackground(new BitmapDrawable(mCommunityActivity.getResources(), blurBgBmp));
                            ViewAnimUtil.show(imgVwBlurBg, 288);
                            // 弹出菜单框
                            showContentDialog();
                        }
                    } catch (Exception e) {

                    }
                    break;
            }
        }
    }

    // 点击标题栏用户图标
    private class MyTitleIconListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            String iconUrl = mMyCommunityItemInfo.getIconUrl();
            String iconName = mMyCommunityItemInfo.getIconUniqName();
            // A null drawable means the icon never arrived (it was cleared when the view was
            // built), so the tap retries the load instead of opening the homepage.
            if (userIconTitleImgvw.getDrawable() == null) {
                Thread t = new Thread(new GetTitleIconRunnable(iconUrl, iconName));
                t.start();
            } else {
                String phone = mMyCommunityItemInfo.getPhone();
                String nickName = mMyCommunityItemInfo.getUserName();
                String province = mMyCommunityItemInfo.getProvince();
                String city = mMyCommunityItemInfo.getCity();
                // 获取本地上次存储的别名
                String localRemark = MyImageInfoHelper
                        .getMyRemarkInfoFromLocal(mCommunityActivity, myPhone, phone);
                // The homepage dialog gets the author's data from the item plus the locally stored
                // remark. It is given MyLeftOutListener(0) to slide this view out with no delay,
                // and SubViewDismissListener to slide it back and refresh the name.
                MyUserInfo userInfo = new MyUserInfo(phone, nickName, localRemark, iconUrl,
                        iconName, false, "");
                userInfo.setProvinceAndCity(province, city);
                userInfo.setTotallyBeLikeCount(mMyCommunityItemInfo.getTotallyBeLikedCount());
                userInfo.setCareMeCount(mMyCommunityItemInfo.getCareMeCount());
                UserHomepageDialog mUserHomepageDialog = new UserHomepageDialog(mCommunityActivity, userInfo);
                mUserHomepageDialog.setDismissListener(new SubViewDismissListener());
                mUserHomepageDialog.setLeftOutListener(new MyLeftOutListener(0));
                mUserHomepageDialog.showDialog(11);
            }
        }
    }

    // 图文弹窗关闭监听
    private class DialogDismissListener implements
            AboutAppDialog.MySubViewDialogDismissListener {
        @Override
        public void onDismiss() {
        }
    }

    private class MyRecommendPoiListener implements View.OnClickListener {
        /**
         * Opens the address detail for the recommended POI id alone, with zero coordinates and an
         * empty name. The main container and title are handed over, and PoiDialogDismissListener
         * slides them back in when the detail closes.
         */
        String poiIdGaode = "";// 存储poiIdGaode

        MyRecommendPoiListener(String poiIdGaode) {
            this.poiIdGaode = poiIdGaode;
        }

        @Override
        public void onClick(View v) {
            try {
                ShowActivityAdressDetail mShowActivityAdressDetail = new ShowActivityAdressDetail(mCommunityActivity);
                mShowActivityAdressDetail.setMainLyt(mainContainer);
                mShowActivityAdressDetail.setTitleLyt(mLytTitle);
                mShowActivityAdressDetail.setMySubViewDialogDismissListener(new PoiDialogDismissListener());
                mShowActivityAdressDetail.showDetail(0.0, 0.0, "", 0, poiIdGaode);
            } catch (Exception e) {
            }
        }
    }

    // poi返回监听
    private class PoiDialogDismissListener implements
            AboutAppDialog.MySubViewDialogDismissListener {
        @Override
        public void onDismiss() {
            // Clears any animation still attached before replaying the left-in animations, and
            // makes the title visible again.
            if (mainContainer != null && mLytTitle != null) {
                mainContainer.clearAnimation();
                mLytTitle.clearAnimation();
                Animation mAnimLeftIn = AnimationUtils.loadAnimation(mCommunityActivity, R.anim.subview_left_in);
                mainContainer.startAnimation(mAnimLeftIn);
                mLytTitle.setVisibility(View.VISIBLE);
                Animation mAnimTitleLeftIn = AnimationUtils.loadAnimation(mCommunityActivity, R.anim.title_left_in);
                mLytTitle.startAnimation(mAnimTitleLeftIn);
            }
        }
    }

    // 评论框关闭回调
    private class MyDiscussDialogDismiss implements DiscussDialog.DiscussDialogDissmiss {
        @Override
        public void onDismiss() {
        }
    }

    // 分享框关闭监听
    private class MyShareDialogListener implements ShareDialog.ShareDialogListener {
        @Override
        public void onDismiss() {
            // Restores the default, so later dismissals of the content dialog hide the backdrop
            // again.
            isHideBlurBg = true;
            ViewAnimUtil.hide(imgVwBlurBg, 288);
        }
    }

    private class ReportDismissListener implements
            AboutAppDialog.MySubViewDialogDismissListener {
        @Override
        public void onDismiss() {
        }
    }

    // ***************** 模糊背景 ****************
    /*
     * 模糊背景 0:未开始 1:正在模糊化 2:已获取并模糊化
     */
    private volatile int isBlurBgReady = 0;


    private class MyLeftOutListener implements CommunityActivity.LeftOutListener {
        /**
         * Plays the slide-out animations on the main container and the title with the given start
         * delay. The dismiss listeners replay the matching slide-in.
         */
        int startOffset;

        MyLeftOutListener(int startOffset) {
            this.startOffset = startOffset;
        }

        @Override
        public void leftOut() {
            try {
                if (mainContainer != null && mLytTitle != null) {
                    Animation mAnimLeftOut = AnimationUtils.loadAnimation(mCommunityActivity, R.anim.subview_left_out);
                    mAnimLeftOut.setStartOffset(startOffset);
                    mainContainer.startAnimation(mAnimLeftOut);
                    Animation mAnimTitleLeftOut = AnimationUtils.loadAnimation(mCommunityActivity, R.anim.title_left_out);
                    mAnimTitleLeftOut.setStartOffset(startOffset);
                    mLytTitle.startAnimation(mAnimTitleLeftOut);
                }
            } catch (Exception e) {
            }
        }
    }

    // 监听文本长按事件
    private class MyTxtLongClickListener implements View.OnLongClickListener {
        /**
         * Holds the comment text captured when the view was built and offers it in CopyTxtDialog;
         * onLongClick returns true, so the press is consumed.
         */
        private String txt;

        MyTxtLongClickListener(String txt) {
            this.txt = txt;
        }

        @Override
        public boolean onLongClick(View view) {
            try {
                CopyTxtDialog mCopyTxtDialog = new CopyTxtDialog(mCommunityActivity);
                mCopyTxtDialog.showDialog(txt);
            } catch (Exception e) {

            }
            return true;
        }
    }

    // 延时提前生成模糊背景,避免卡顿
    private void getBlurBgInTime(int time) {
        // One-shot timer: after time ms it posts a blur request to mBgHandler, only if the flag is
        // still 0, then cancels itself so the Timer thread ends. The check runs on the Timer
        // thread, one reason isBlurBgReady is volatile.
        final Timer tExit = new Timer();
        tExit.schedule(new TimerTask() {
            @Override
            public void run() {
                if (isBlurBgReady == 0) {
                    mBgHandler.sendEmptyMessage(MSG_WHAT_SHOW_LOADIG_ANIM);
                }
                tExit.cancel();
            }
        }, time);
    }

    // 监听评论弹窗
    private class OnDiscussListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            showDiscussDialog(true);
        }
    }

    private void showDiscussDialog(Boolean ifVibrator) {
        try {
            // Opens the discussion for the current list entry with its unsent draft
            // (getEdittingDiscuss), over the blurred backdrop. It needs network and a ready blur:
            // without network it shows a toast, and before the blur is ready it does nothing.
            // ifVibrator is true from the button listener and false from swipes.
            if (MyNetWorkUtil.isNetworkAvailable(mCommunityActivity)) {
                if (isBlurBgReady == 2) {
                    if (ifVibrator) {
                        new VibratorUtil(mCommunityActivity).startVibrator();
                    }
                    imgVwBlurBg.setBackground(new BitmapDrawable(mCommunityActivity.getResources(), blurBgBmp));
                    ViewAnimUtil.show(imgVwBlurBg, 288);
                    // 打开评论框
                    mDiscussDialog.showDialog(imageInfoList.get(position), imageInfoList.get(position).getEdittingDiscuss());
                }
            } else {
                MyToastUtil.showToast(mCommunityActivity, "网络不可用", screenWidth);
            }
        } catch (Exception e) {
        }
    }

    private class BlurRunnable implements Runnable {
        /**
         * Turns the captured drawing cache in blurBgBmp into the backdrop. It crops the status bar
         * rows, scales down to 140 px wide, scales up 5x, then calls FastBlurUtil.doBlur. A 1080 x
         * 1920 capture with a 60 px status bar becomes 1080 x 1860, then about 140 x 241, then
         * about 700 x 1205 before blurring. The flag becomes 2 only after all steps; an error
         * resets it to 0.
         */
        private int showNum = 0;

        BlurRunnable(int showNum) {
            this.showNum = showNum;
        }

        @Override
        public void run() {
            try {
                blurBgBmp = Bitmap.createBitmap(blurBgBmp, 0, statusBarHeight,
                        blurBgBmp.getWidth(), blurBgBmp.getHeight()
                                - statusBarHeight);
                // 先缩小再放大以减少内存
                Matrix matrix = new Matrix();
                float rate = 140.0f / (float) screenWidth;
                matrix.setScale(rate, rate);
                blurBgBmp = Bitmap.createBitmap(blurBgBmp, 0, 0, blurBgBmp.getWidth(),
                        blurBgBmp.getHeight(), matrix, true);
                matrix.setScale(5.0f, 5.0f);

                blurBgBmp = Bitmap.createBitmap(blurBgBmp, 0, 0, blurBgBmp.getWidth(),
                        blurBgBmp.getHeight(), matrix, true);
                // 模糊化
                blurBgBmp = FastBlurUtil.doBlur(blurBgBmp, 50, true);
                isBlurBgReady = 2;
                // showNum 0 is the background prebuild. A frame number asks BgHandler to open the
                // zoom for that frame once the blur exists.
                if (showNum != 0) {
                    // 发送放大消息
                    Message msg = new Message();
                    msg.what = MSG_WHAT_SET_IMAGE_BMP;
                    msg.arg1 = showNum;
                    mBgHandler.sendMessage(msg);
                }
            } catch (Exception e) {
                isBlurBgReady = 0;
            }
        }
    }

    // 记录打开的大图
    private class RecOpenImgRunnable implements Runnable {
        /**
         * Reports that an image was opened. The constructor drops a leading dot; run skips the
         * request when the first 11 characters of the name equal myPhone. Names shorter than 11
         * characters throw inside the try and send nothing. The reply is not read.
         */
        private String imgName;

        private RecOpenImgRunnable(String imgName) {
            if (".".equals(imgName.subSequence(0, 1))) {
                this.imgName = imgName.substring(1, imgName.length());
            } else {
                this.imgName = imgName;
            }
        }

        @Override
        public void run() {
            try {
                if (!myPhone.equals(imgName.subSequence(0, 11))) {
                    // 不记录自己打开的大图
                    String strUrl = "https://app-server.example/memory/rec_open_img?phone="
                            + myPhone
                            + "&security="
                            + MyAppSecurityUtil.createSecurityKey(myPhone)
                            + "&img=" + imgName;
                    GetDataFromServer.getAesStringFromServer(strUrl);
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * 下级view返回
     */
    private class SubViewDismissListener implements UserHomepageDialog.MyHomePageDialogDismissListener {
        @Override
        public void onDismiss(boolean isInMyCareList) {
            // After the homepage closes, shows the locally saved remark for the author if there is
            // one, otherwise the user name. It then slides the container and title back in,
            // clearing any leftover animation first.
            try {
                // 查询本地别名
                String phone = mMyCommunityItemInfo.getPhone();
                String localRemark = MyImageInfoHelper
                        .getMyRemarkInfoFromLocal(mCommunityActivity,
                                myPhone, phone);
                if (!"".equals(localRemark)) {
                    mTxtTitle.setText(localRemark);
                } else {
                    mTxtTitle.setText(mMyCommunityItemInfo.getUserName());
                }
                if (mainContainer != null && mLytTitle != null) {
                    mainContainer.clearAnimation();
                    mLytTitle.clearAnimation();
                    Animation mAnimLeftIn = AnimationUtils.loadAnimation(mCommunityActivity, R.anim.subview_left_in);
                    mainContainer.startAnimation(mAnimLeftIn);
                    mLytTitle.setVisibility(View.VISIBLE);
                    Animation mAnimTitleLeftIn = AnimationUtils.loadAnimation(mCommunityActivity, R.anim.title_left_in);
                    mLytTitle.startAnimation(mAnimTitleLeftIn);
                }
            } catch (Exception e) {

            }
        }
    }

    /**
     * UI side of MyGetImgFromServerRunnable. Set-image (1) shows mBmpFilm3, enables the menu,
     * fades out the loading indicator over 200 ms and fades the image in after a 200 ms offset
     * with the blur listener, then offers the hint. Message 2 starts the loading animation and
     * shows the progress text, 3 shows msg.obj as a toast, and 4 writes arg1 into the progress
     * text.
     */
    @SuppressLint("HandlerLeak")
    private class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_WHAT_SET_IMAGE_BMP:
                    try {
                        mImgVwFilm.setImageBitmap(mBmpFilm3);
                        mImgBtnContent.setEnabled(true);
                        ViewAnimUtil.hideLoading(mImgVwLoading, 200);
                        ViewAnimUtil.hide(loadingProgressTxt, 200);
                        showImageAlphaAnim(200, true);
                        showHintView();
                    } catch (Exception e) {
                    }
                    break;
                case MSG_WHAT_SHOW_LOADIG_ANIM:
                    ViewAnimUtil.startLoading(mCommunityActivity, mImgVwLoading);
                    loadingProgressTxt.setVisibility(View.VISIBLE);
                    break;
                case MSG_WHAT_TOAST:
                    try {
                        String s = (String) msg.obj;
                        MyToastUtil
                                .showToast(mCommunityActivity, s, screenWidth);
                    } catch (Exception e) {
                    }
                    break;
                case MSG_WHAT_SHOW_LOADING_PROGRESS:
                    // Shows the raw arg1 value as text; its unit is whatever the sender reports.
                    loadingProgressTxt.setText(msg.arg1 + "");
                    break;
            }
        }
    }
}
