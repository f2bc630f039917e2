package com.melvitro.memory;

import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.app.FragmentManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.community.other.AuthCodeHelper;
import com.community.other.HandleLocalBitmap;
import com.pelnoren.subtitle.DrawSubtitle;
import com.pelnoren.subtitle.EnshrinedSbttAdmin;
import com.pelnoren.subtitle.FilmCropFragment;
import com.pelnoren.subtitle.FilmDataAdmin;
import com.pelnoren.subtitle.FilmEditAllFragment;
import com.pelnoren.subtitle.FilmFilterFragment;
import com.pelnoren.subtitle.FilmSubtitleFragment;
import com.pelnoren.subtitle.MyAlbum;
import com.pelnoren.subtitle.MyAlbumAdapter;
import com.my.control.BaseActivity;
import com.my.control.PullRefreshLinearLayout;
import com.my.other.MyImageCache;
import com.my.other.NotchUtil;
import com.my.other.ViewAnimUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class FilmActivity extends BaseActivity implements View.OnLongClickListener, View.OnClickListener {

    public static final float FINAL_WORK_MAX_WIDTH = 1080f;

    /* state */
    public static final int STATE_FILM_MAIN = 1;
    public static final int STATE_FILM_CROP = 2;
    public static final int STATE_FILM_MOVING1 = 3;
    public static final int STATE_FILM_MOVING2 = 4;
    public static final int STATE_FILM_MOVING3 = 5;
    public static final int STATE_FILM_SELECT_SUBTITLE = 6;
    public static final int STATE_FILM_EDIT_ALL = 7;
    public static final int STATE_FILM_FILTER = 8;
    public static final int STATE_FILM_MY_ALBUM = 9;

    private final int focusEdgeColor = 0x996FB1FC;
    public FilmDataAdmin mData;

    public boolean ifImgVwFilled1 = false, ifImgVwFilled2 = false, ifImgVwFilled3 = false;
    public Typeface mTypeface = null;
    private final int colorTransparent = 0x00000000;

    private int oriImgType;
    private String fisrtAuthor = "";
    private String mUserPhone = "";

    float rateHW;  //手机屏幕高/宽。
    public int statusBarHeight = 0;
    private Boolean notchAndMoveDown = false;

    private DrawSubtitle mDrawSubtitle;
    private MyApplication myApplication;
    public int screenRealWidth;
    private int screenWidth;
    private int screenHeight;
    private int thresholdOfTitleHeight = 0;
    private MyHanldler mHandler;
    private FillImgHandler mFillImgHandler;
    private boolean isNeedFillImg = false;
    private float movingImgVwScaleRate = 0.8f;

    private FragmentManager mFragmentManager;

    /* View */
    public ImageView mImgVw1, mImgVw2, mImgVw3, mImgVwMoving;
    private ImageView imgFlag1, imgFlag2, imgFlag3;
    public ImageButton mImgBtnCamera1, mImgBtnCamera2, mImgBtnCamera3;
    private ImageButton mImgBtnDustbin;
    private LinearLayout mLytBottom, albumLyt;
    private int albumLytW;
    private RelativeLayout mLytFragment, mReltvLytBottomDustbin;
    private ImageButton backImgBtn = null;
    private RelativeLayout mLytFilmAll, innerTitleLyt;

    private Animation mAnimRightIn, mAnimLeftOut, mAnimLeftIn;//左边和右边的滑动画面。
    private Context mContext;
    public int mAlbumImgVwW, mAlbumImgVwH, mImgVwH, mLengthBlackBelt;
    private int screenX, screenY, mCropImgVwH, mCropMinLength, focusEdgeL, mLytBottomH, mLayout3ImgVwMT;
    private int mImgVwMovingW, mImgVwMovingH;
    RelativeLayout.LayoutParams mImgVwMovingParams;
    public MyImageCache myImageCache;

    private final float pressGrayRate = 0.8f;

    /****** My Album Start ******/
    private PullRefreshLinearLayout mAlbumPullLyt;
    private boolean refreshFlag = false;
    private MyAlbumAdapter mMyAlbumAdapter = null;
    private ArrayList<MyAlbum.ImgInfo> albumData = null;
    public int selectedImgOfAlbum = 1;
    /****** My Album End ******/

    public String imgid1 = "", imgid2 = "", imgid3 = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        stateOfFilmActivity = STATE_FILM_MAIN;
        mContext = this;
        myImageCache = new MyImageCache(30);
        myApplication = (MyApplication) getApplication();
        mTypeface = Typeface.createFromAsset(getAssets(), "fonts/fz.TTF");
        mUserPhone = AuthCodeHelper.getLoginPhone(mContext);

        mData = new FilmDataAdmin();

        setStatusBar();
		setContentView(R.layout.activity_film);
        initiateAnim();

        // Should first!
        initialDisplayParams();

        // This must follow setContentView for findViewById to work. It also creates mHandler,
        // which the loading thread started in initialIntentData posts to.
        initialImgView();

        // This needs mDrawSubtitle, focusEdgeL and screenRealWidth from initialDisplayParams, and
        // the image views from initialImgView.
        initialIntentData();

        findView();

        // This ensures a per-user JSON file exists, keyed by the login phone.
        EnshrinedSbttAdmin eA = new EnshrinedSbttAdmin(this, AuthCodeHelper.getLoginPhone(mContext));
        eA.createJsonFileIfNotExist();
    }

    // use to get the height of statusbar.
    private int getStatusBarHeight() {
        int statusHeight = 0;
        try {
            Rect rect = new Rect();
            getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
            statusHeight = rect.top;
            if (statusHeight == 0) {
                Class<?> localClass = Class.forName("com.android.internal.R$dimen");
                Object localObject = localClass.newInstance();
                int id = Integer.parseInt(localClass.getField("status_bar_height").get(localObject).toString());
                statusHeight = getResources().getDimensionPixelSize(id);
            }
            if (statusHeight == 0) {
                statusHeight = (int) (screenWidth * 0.065f);
            }
        } catch (Exception e) {
            statusHeight = 0;
        }
        return statusHeight;
    }

    @TargetApi(21)
    private void setStatusBar() {
        try {
            // statusBarHeight is measured only on notched screens where content is moved down;
            // elsewhere it stays 0.
            if (NotchUtil.hasNotchInScreenAndAutoMoveDown(this)) {
                notchAndMoveDown = true;
                statusBarHeight = getStatusBarHeight();
            } else {
                notchAndMoveDown = false;
            }

            // requestWindowFeature must run before setContentView, otherwise Android throws. This
            // is why onCreate calls setStatusBar first.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = this.getWindow();
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(Color.TRANSPARENT);
            }

        } catch (Exception e) {

        }

    }

    /**
     * Without a "subtitle" bundle, a random subtitle group and empty images are shown;
     * otherwise the subtitles are taken from the bundle and its film image is loaded in the background.
     */
    private void initialIntentData() {
        Bundle mBundle = this.getIntent().getBundleExtra("subtitle");

        if (mBundle == null) {
            isNeedFillImg = false;

            initialRandomSubtitle();

            fisrtAuthor = mUserPhone;

            setEmptyImg();
        } else {
            isNeedFillImg = true;

            setSubtitle(mBundle);

            String imgName = mBundle.getString("imgName");
            fisrtAuthor = mBundle.getString("firstAuthor");
            oriImgType = mBundle.getInt("imgType");

            // If the activity is gone before the thread runs, nothing is loaded.
            new Thread(new GetImgRunnable(imgName, oriImgType, this)).start();
        }
    }

    /**
     * The activity is held only weakly, so a slow load does not keep a finished activity alive.
     */
    private static class GetImgRunnable implements Runnable {
        private String imgName;
        private int imgType;

        private WeakReference<FilmActivity> reference;

        private GetImgRunnable(String name, int type, FilmActivity activity) {
            imgName = name;
            imgType = type;
            reference = new WeakReference<>(activity);
        }

        @Override
        public void run() {
            FilmActivity activity = reference.get();
            if (activity != null) {
                activity.getImg(imgName, imgType);
            }
        }
    }

    private void initialDisplayParams() {
        new DisplayMetrics();
        DisplayMetrics dm = getResources().getDisplayMetrics();

        screenHeight = dm.heightPixels;
        screenRealWidth = dm.widthPixels;
        // rateHW is computed before screenWidth is assigned below, so it is divided by the field's
        // value at that moment, not by the derived width.
        rateHW = (float) screenHeight / screenWidth;
        // The layout width is derived from the height at a 1080:1920 ratio and capped at the real
        // width. A 1080x2340 screen gives 2340*1080/1920 = 1316, capped to 1080; a 720x1280 screen
        // gives exactly 720.
        screenWidth = screenHeight * 1080 / 1920;
        screenWidth = screenWidth > screenRealWidth ? screenRealWidth : screenWidth;
        mDrawSubtitle = new DrawSubtitle(screenWidth);

        // The crop view is 4/3 of the real width, so 1080 gives 1440.
        mCropImgVwH = (int) (screenRealWidth / 3.0f * 4);
        // These are fractions of the derived width: 29% and 1.2%, so 1080 gives 313 and 12.
        mCropMinLength = (int) (screenWidth * 0.290f);
        focusEdgeL = (int) (screenWidth * 0.012f);

        thresholdOfTitleHeight = (int) (screenRealWidth * 0.12f);

        // Album cells are square, at 24% of the real width (1080 gives 259).
        mAlbumImgVwW = (int) (screenRealWidth * 0.240f);
        mAlbumImgVwH = mAlbumImgVwW;

        mFragmentManager = getFragmentManager();
    }

    private void initialImgView() {
        mHandler = new MyHanldler(this);
        mImgVw1 = (ImageView) findViewById(R.id.imgvw1);
        mImgVw2 = (ImageView) findViewById(R.id.imgvw2);
        mImgVw3 = (ImageView) findViewById(R.id.imgvw3);

        mImgBtnCamera1 = (ImageButton) findViewById(R.id.imgbtn_camera1);
        mImgBtnCamera2 = (ImageButton) findViewById(R.id.imgbtn_camera2);
        mImgBtnCamera3 = (ImageButton) findViewById(R.id.imgbtn_camera3);

    }

    private void initialTypeface() {

    }

    /**
     * This runs on a background thread, so every view update is posted through mHandler: message 1
     * draws empty frames, and message 2 shows the loaded ones.
     */
    private void getImg(String imgName, int imgType) {
        try {
            Bitmap mBmpFilm = null;
            // The decode width is at least 1080 and grows with wider screens. The height keeps a
            // 1080:1669 ratio, so 1080 gives 1669.
            int mMaxW = (int) Math.max(FINAL_WORK_MAX_WIDTH, screenRealWidth);
            mBmpFilm = HandleLocalBitmap.getLocalCommunityFilmBmp(FilmActivity.this, imgName, mMaxW, mMaxW * 1669 / 1080);

            if (mBmpFilm == null) {
                mHandler.sendEmptyMessage(1);
            } else {
                Bitmap bmp1 = null, bmp2 = null, bmp3 = null;

                // Type 3 holds three frames, type 2 two and type 11 one. Any other type leaves
                // every frame null and falls through to message 1.
                if (oriImgType == 3) {
                    bmp1 = getSubImgBmp(mBmpFilm, 1);
                    bmp2 = getSubImgBmp(mBmpFilm, 2);
                    bmp3 = getSubImgBmp(mBmpFilm, 3);
                } else if (oriImgType == 2) {
                    bmp1 = getSubImgBmp(mBmpFilm, 1);
                    bmp2 = getSubImgBmp(mBmpFilm, 2);
                } else if (oriImgType == 11) {
                    bmp1 = getSubImgBmp(mBmpFilm, 1);
                }

                // The source is recycled only after all slices are cut, because each slice is a
                // separate bitmap copied from a sub-region.
                mBmpFilm.recycle();

                if (((oriImgType == 3) && (bmp1 != null) && (bmp2 != null) && (bmp3 != null))
                        || ((oriImgType == 2) && (bmp1 != null) && (bmp2 != null))
                        || ((oriImgType == 11) && (bmp1 != null))) {

                    // Every slot starts as the same bitmap for original, cropped and filtered,
                    // with filter 0. The slots only diverge once a later step replaces one of
                    // them.
                    mData.mBmpOri1 = bmp1;
                    mData.mBmpOri2 = bmp2;
                    mData.mBmpOri3 = bmp3;

                    mData.mBmpCropped1 = bmp1;
                    mData.mBmpCropped2 = bmp2;
                    mData.mBmpCropped3 = bmp3;

                    mData.mBmpCroppedFiltered1 = bmp1;
                    mData.mBmpCroppedFiltered2 = bmp2;
                    mData.mBmpCroppedFiltered3 = bmp3;

                    mData.filter1 = 0;
                    mData.filter2 = 0;
                    mData.filter3 = 0;

                    if (oriImgType == 3) {
                        ifImgVwFilled1 = true;
                        ifImgVwFilled2 = true;
                        ifImgVwFilled3 = true;
                    } else if (oriImgType == 2) {
                        ifImgVwFilled1 = true;
                        ifImgVwFilled2 = true;
                        ifImgVwFilled3 = false;
                    } else if (oriImgType == 11) {
                        ifImgVwFilled1 = true;
                        ifImgVwFilled2 = false;
                        ifImgVwFilled3 = false;
                    }
                    mHandler.sendEmptyMessage(2);
                } else {
                    mHandler.sendEmptyMessage(1);
                }
            }
        } catch (Exception e) {
            mHandler.sendEmptyMessage(1);
            // After a failed load the author falls back to the current user, as when no bundle was
            // passed.
            fisrtAuthor = mUserPhone;
        }
    }

    private Bitmap getSubImgBmp(Bitmap bmp, int seqNum_123) {
        Bitmap m_bmp = null;
        try {
            int w = bmp.getWidth();
            int h = w * 20 / 47;
            // Frames are stacked vertically with a gap of w*103/1504 above each one. For w=1080,
            // h=459 and the gap is 73, so frames 1, 2 and 3 start at y=73, 605 and 1137. The last
            // one ends at 1596, inside the 1669-high decode.
            int m_py = 0 + (seqNum_123 - 1) * h + (w * 103 / 1504) * (seqNum_123);
            m_bmp = Bitmap.createBitmap(bmp, 0, m_py, w, h);
            // Only narrower frames are scaled up to the real screen width, keeping the aspect
            // ratio; wider frames keep their decoded size.
            if (w < screenRealWidth) {
                float scale = (float) screenRealWidth / (float) w;
                Matrix matrixScale = new Matrix();
                matrixScale.setScale(scale, scale);
                m_bmp = Bitmap.createBitmap(m_bmp, 0, 0, m_bmp.getWidth(), m_bmp.getHeight(), matrixScale, true);
            }
        } catch (Exception e) {
            m_bmp = null;
        }
        return m_bmp;
    }

    private void setEmptyImg() {
        mImgVw1.setImageBitmap(mDrawSubtitle.drawSubtitleEmptyImage(mData.getStringC1(), mData.getStringE1(), 0, focusEdgeL, mTypeface));
        mImgVw2.setImageBitmap(mDrawSubtitle.drawSubtitleEmptyImage(mData.getStringC2(), mData.getStringE2(), 0, focusEdgeL, mTypeface));
        mImgVw3.setImageBitmap(mDrawSubtitle.drawSubtitleEmptyImage(mData.getStringC3(), mData.getStringE3(), 0, focusEdgeL, mTypeface));

        mImgBtnCamera1.setVisibility(View.VISIBLE);
        mImgBtnCamera2.setVisibility(View.VISIBLE);
        mImgBtnCamera3.setVisibility(View.VISIBLE);
    }

    /**
     * This is static with a weak reference so queued messages do not retain the activity. Messages
     * that arrive after it is collected are dropped.
     */
    private static class FillImgHandler extends Handler {
        private WeakReference<FilmActivity> reference;

        private FillImgHandler(FilmActivity activity) {
            reference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            FilmActivity activity = reference.get();
            if (activity != null) {
                activity.handleFillImg(msg);
            }
        }
    }

    /**
     * This follows the same weak-reference pattern as FillImgHandler and dispatches to handleMy on
     * the thread that created it.
     */
    private static class MyHanldler extends Handler {
        private WeakReference<FilmActivity> reference;

        private MyHanldler(FilmActivity activity) {
            reference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            FilmActivity activity = reference.get();
            if (activity != null) {
                activity.handleMy(msg);
            }
        }
    }

    private void handleMy(Message msg) {
        switch (msg.what) {
            case 1:
                setEmptyImg();
                break;
            case 2:
                refresh3Image();
                showImgVwAnim();
                break;
            case 3:
                mMyAlbumAdapter.notifyDataSetChanged();
                // finishRefreshing is called only while the pull layout is in status 2.
                // refreshFlag is cleared in every case so another refresh can start.
                if (mAlbumPullLyt.currentStatus == 2) {
                    mAlbumPullLyt.finishRefreshing();
                }
                refreshFlag = false;
                break;
        }
    }

    /**
     * Only filled frames fade in, with drawable alpha going from 0 to 255 over 666 ms. Empty
     * frames are shown at once.
     */
    private void showImgVwAnim() {
        if (ifImgVwFilled1) {
            ObjectAnimator objAnim1 = ObjectAnimator.ofInt(mImgVw1.getDrawable(), "alpha", 0, 255);
            objAnim1.setDuration(666);
            objAnim1.start();
        }
        if (ifImgVwFilled2) {
            ObjectAnimator objAnim2 = ObjectAnimator.ofInt(mImgVw2.getDrawable(), "alpha", 0, 255);
            objAnim2.setDuration(666);
            objAnim2.start();
        }
        if (ifImgVwFilled3) {
            ObjectAnimator objAnim3 = ObjectAnimator.ofInt(mImgVw3.getDrawable(), "alpha", 0, 255);
            objAnim3.setDuration(666);
            objAnim3.start();
        }
    }

    private void initiateAnim() {
        mAnimRightIn = AnimationUtils.loadAnimation(mContext, R.anim.subview_right_in);
        mAnimRightIn.setAnimationListener(animListener);
        mAnimRightIn.setInterpolator(new DecelerateInterpolator(ViewAnimUtil.ANIM_FACTOR));

        mAnimLeftIn = AnimationUtils.loadAnimation(mContext, R.anim.subview_left_in);

        mAnimLeftOut = AnimationUtils.loadAnimation(mContext, R.anim.subview_left_out);
    }

    /**
     * Only mAnimRightIn carries this listener, so animLock is held just while that animation runs.
     */
    private Animation.AnimationListener animListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
            animLock = true;
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            animLock = false;
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    };

    /**
     * Direction 0 slides the whole layout out to the left and 1 slides it back in. Any other value
     * does nothing. The title moves along only when the back button is visible.
     */
    private void lytAllMove(int direction) {
        try {
            if (direction == 0) {
                if (backImgBtn.getVisibility() == View.VISIBLE) {
                    Animation mAnimTitleLeftOut = AnimationUtils.loadAnimation(mContext, R.anim.title_left_out);
                    innerTitleLyt.startAnimation(mAnimTitleLeftOut);
                }
                mLytFilmAll.startAnimation(mAnimLeftOut);
            } else if (direction == 1) {
                if (backImgBtn.getVisibility() == View.VISIBLE) {
                    Animation mAnimTitleLeftIn = AnimationUtils.loadAnimation(mContext, R.anim.title_left_in);
                    innerTitleLyt.startAnimation(mAnimTitleLeftIn);
                }
                mLytFilmAll.startAnimation(mAnimLeftIn);
            }
        } catch (Exception e) {
        }
    }

    int focusAreaNum = 0;

    public FilmCropFragment mFilmCropFragment = null;
    public FilmSubtitleFragment mFilmSubtitleFragment = null;
    public FilmEditAllFragment mFilmEditAllFragment = null;
    public FilmFilterFragment mFilmFilterFragment = null;

    /**
     * The state starts at STATE_FILM_MAIN and is reset to it in onCreate.
     */
    private int stateOfFilmActivity = STATE_FILM_MAIN;
    private boolean animLock = false;
    public boolean getImgFromMyAlbumLock = false;
    private boolean selectSubtitleFragmentSearch = false;

    private int movingImgVwNum = 0;
    private final int animDuration = 188;

    public boolean isListView5Changed = false;
}
