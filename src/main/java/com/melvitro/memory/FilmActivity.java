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
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import com.my.other.PressedButtonUtil;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;
import android.view.KeyEvent;
import com.my.other.MyBitmapUtil;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.app.Dialog;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.widget.Button;
import com.pelnoren.subtitle.Film3Subtitle1;
import com.pelnoren.subtitle.Film3Subtitle2;
import com.pelnoren.subtitle.Film3Subtitle3;
import com.pelnoren.subtitle.Film3Subtitle4;
import com.pelnoren.subtitle.MySubTitle;
import java.util.Random;
import com.pelnoren.subtitle.Save2Local;
import com.pelnoren.subtitle.ShareDialog;
import com.my.other.NavigationUtil;

/**
 * The activity is itself the click and long-click listener of the three slot views. Each slot also
 * has an ImgVwTouchListener that records the touch point first and returns false, so screenX and
 * screenY are already current when onLongClick starts a drag from them.
 */
public class FilmActivity extends BaseActivity implements View.OnLongClickListener, View.OnClickListener {

    /**
     * Lower bound for the decode width of a passed strip image in getImg, which takes the larger
     * of this and the real screen width; createFinalWork and its variants use their own 1080 cap
     * for exported bitmaps.
     */
    public static final float FINAL_WORK_MAX_WIDTH = 1080f;

    /* state */
    public static final int STATE_FILM_MAIN = 1;
    /**
     * Values held by stateOfFilmActivity. Each editor fragment and the album panel has its own
     * state, and MOVING1 to MOVING3 mark a drag that began on slot 1, 2 or 3; only the matching
     * state lets ImgVwTouchListener move the floating copy and handle its drop.
     */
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

    /**
     * Whether each slot holds a photo. These flags choose between drawing a slot's bitmap and
     * drawing an empty subtitle frame, and decide whether its camera button is shown, whether it
     * can be dragged or opened, and which share layout the share button builds.
     */
    public boolean ifImgVwFilled1 = false, ifImgVwFilled2 = false, ifImgVwFilled3 = false;
    public Typeface mTypeface = null;
    private final int colorTransparent = 0x00000000;

    /**
     * Layout code of a passed strip image. getImg cuts three slices for 3, two for 2 and one for
     * 11; any other value leaves every slice null and is handled as a failed load.
     */
    private int oriImgType;
    /**
     * Author handed to ShareDialog. It is the logged-in phone when no bundle arrives or when
     * loading the passed image throws, and otherwise the bundle's "firstAuthor" value.
     */
    private String fisrtAuthor = "";
    private String mUserPhone = "";

    float rateHW;  //手机屏幕高/宽。
    /**
     * Set only on notched screens that move content down, and 0 otherwise; it is added to the y
     * offset of the per-slot button dialog in showHorizontalBtns.
     */
    public int statusBarHeight = 0;
    private Boolean notchAndMoveDown = false;

    /**
     * Renderer sized to screenWidth that draws a slot bitmap, or an empty frame, together with its
     * two subtitle lines. The final-work methods build their own instance sized to
     * screenRealWidth, so exports follow the real width rather than the layout width.
     */
    private DrawSubtitle mDrawSubtitle;
    private MyApplication myApplication;
    public int screenRealWidth;
    /**
     * Layout width: the screen height scaled to a 1080:1920 aspect, capped at the real width.
     * Slot, belt and button sizes derive from it, while decoded photos, crop sizes and exports use
     * screenRealWidth.
     */
    private int screenWidth;
    private int screenHeight;
    /**
     * Cap on the title band height, 12% of the real width. findView halves any band height above
     * it and shows the back button only when the band is taller than it.
     */
    private int thresholdOfTitleHeight = 0;
    private MyHanldler mHandler;
    private FillImgHandler mFillImgHandler;
    /**
     * True when a "subtitle" bundle was passed and its strip image is being loaded on a worker
     * thread.
     */
    private boolean isNeedFillImg = false;
    /**
     * The floating drag copy is this fraction of screenWidth wide. movingImgVwShow starts its
     * scale at the inverse, 1.25, so the copy first covers the whole slot width and then shrinks
     * to its drag size.
     */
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
    /**
     * Album thumbnail size, 24% of the real width and square (259 px on a 1080 px screen). mImgVwH
     * and mLengthBlackBelt are set in findView from screenWidth.
     */
    public int mAlbumImgVwW, mAlbumImgVwH, mImgVwH, mLengthBlackBelt;
    /**
     * screenX and screenY hold the last touch point converted to layout coordinates, with y
     * counted from the top of the title band; drag placement, focus highlighting and drop handling
     * all read them. mCropImgVwH is the long side that picked photos are scaled to.
     */
    private int screenX, screenY, mCropImgVwH, mCropMinLength, focusEdgeL, mLytBottomH, mLayout3ImgVwMT;
    private int mImgVwMovingW, mImgVwMovingH;
    /**
     * Layout params of the floating drag copy, reused for every move; its four margins are
     * rewritten each time so the copy stays centred on the finger.
     */
    RelativeLayout.LayoutParams mImgVwMovingParams;
    /**
     * Created with 30 and handed to the album loader in runGetSysImgs, which uses it for
     * thumbnails.
     */
    public MyImageCache myImageCache;

    private final float pressGrayRate = 0.8f;

    /****** My Album Start ******/
    private PullRefreshLinearLayout mAlbumPullLyt;
    /**
     * Guards against starting a second album reload while one is running. Message 3 in handleMy
     * clears it, as does a failure to start the thread.
     */
    private boolean refreshFlag = false;
    private MyAlbumAdapter mMyAlbumAdapter = null;
    private ArrayList<MyAlbum.ImgInfo> albumData = null;
    /**
     * Slot that an album pick fills, 1 to 3. With 0, setImgFromMyAlbum ignores picks, and
     * showSelectImgFlag hides every selection flag.
     */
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

        // setStatusBar calls requestWindowFeature, which the platform accepts only before
        // setContentView, so it must stay ahead of the next line.
        setStatusBar();
		setContentView(R.layout.activity_film);
        initiateAnim();

        // Should first!
        initialDisplayParams();

        // initialImgView creates mHandler and binds the slot views before initialIntentData, which
        // either draws empty frames into those views at once or starts a loader thread that posts
        // to mHandler. Both paths also need mDrawSubtitle and focusEdgeL from
        // initialDisplayParams.
        initialImgView();

        initialIntentData();

        // findView sizes every part of the layout from the values computed above and starts the
        // album loader thread, so it must run after the display parameters and slot views exist.
        findView();

        // Makes the collection file of enshrined subtitles exist for the logged-in phone before
        // the enshrine button can add to it.
        EnshrinedSbttAdmin eA = new EnshrinedSbttAdmin(this, AuthCodeHelper.getLoginPhone(mContext));
        eA.createJsonFileIfNotExist();
    }

    // use to get the height of statusbar.
    private int getStatusBarHeight() {
        int statusHeight = 0;
        try {
            Rect rect = new Rect();
            // First source is the top of the window's visible display frame, which on a
            // full-screen window with the status bar drawn over the content gives the status bar
            // height.
            getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
            statusHeight = rect.top;
            // When the frame top is 0, reads the platform's internal status_bar_height dimension
            // by reflection and converts it to pixels.
            if (statusHeight == 0) {
                Class<?> localClass = Class.forName("com.android.internal.R$dimen");
                Object localObject = localClass.newInstance();
                int id = Integer.parseInt(localClass.getField("status_bar_height").get(localObject).toString());
                statusHeight = getResources().getDimensionPixelSize(id);
            }
            // Last fallback: 6.5% of screenWidth, so with screenWidth 1080 this gives 70 px.
            if (statusHeight == 0) {
                statusHeight = (int) (screenWidth * 0.065f);
            }
        } catch (Exception e) {
            // Any reflection, parse or resource failure makes the height 0.
            statusHeight = 0;
        }
        return statusHeight;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void setStatusBar() {
        try {
            // Only notched screens that move content down record a status bar height. Elsewhere
            // statusBarHeight stays 0 and dialog offsets ignore the bar.
            if (NotchUtil.hasNotchInScreenAndAutoMoveDown(this)) {
                notchAndMoveDown = true;
                statusBarHeight = getStatusBarHeight();
            } else {
                notchAndMoveDown = false;
            }

            // No title bar and full-screen flags, requested before the content view is set.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

            // From API 21 the layout extends under a transparent status bar drawn by the window,
            // with the light-status-bar flag requested; any exception in this setup is ignored and
            // the window keeps its defaults.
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
            // Bundle.getInt returns 0 when "imgType" is absent, and getImg treats 0 as an unknown
            // layout and falls back to empty frames.
            fisrtAuthor = mBundle.getString("firstAuthor");
            oriImgType = mBundle.getInt("imgType");

            // A plain thread runs the load; GetImgRunnable holds the activity only weakly, and
            // results come back as messages to mHandler.
            new Thread(new GetImgRunnable(imgName, oriImgType, this)).start();
        }
    }

    /**
     * Runs getImg off the UI thread. The weak reference lets a finished activity be collected; if
     * it already has been, the runnable does nothing.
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

        // Worked example for a 1080 x 2340 screen: screenWidth becomes 2340 * 1080 / 1920 = 1316
        // and the next line caps it at 1080. On a 1080 x 1800 screen it becomes 1012, so the strip
        // is narrower than the screen.
        screenHeight = dm.heightPixels;
        screenRealWidth = dm.widthPixels;
        rateHW = (float) screenHeight / screenWidth;
        screenWidth = screenHeight * 1080 / 1920;
        screenWidth = screenWidth > screenRealWidth ? screenRealWidth : screenWidth;
        mDrawSubtitle = new DrawSubtitle(screenWidth);

        // The crop view height is 4/3 of the real width, 1440 on a 1080 px screen; picked photos
        // are scaled so their long side equals it.
        mCropImgVwH = (int) (screenRealWidth / 3.0f * 4);
        // On a 1080 px layout width: minimum crop length 313, focus edge 12.
        mCropMinLength = (int) (screenWidth * 0.290f);
        focusEdgeL = (int) (screenWidth * 0.012f);

        thresholdOfTitleHeight = (int) (screenRealWidth * 0.12f);

        // Album thumbnails are square, their side 24% of the real width.
        mAlbumImgVwW = (int) (screenRealWidth * 0.240f);
        mAlbumImgVwH = mAlbumImgVwW;

        // Platform fragment manager used by every editor fragment transaction in this class.
        mFragmentManager = getFragmentManager();
    }

    /**
     * Creates mHandler on the UI thread, so its messages are handled there, and binds the three
     * slots and their camera buttons.
     */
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
     * Runs on the worker thread. It decodes the passed strip image, cuts one to three slot slices,
     * puts them into mData, and then reports through mHandler: 2 to show the slices, 1 to fall
     * back to empty frames.
     */
    private void getImg(String imgName, int imgType) {
        try {
            Bitmap mBmpFilm = null;
            // Decode box: width max(1080, real width) and height scaled by 1669/1080, which is the
            // full strip height at width 1080 (4 belts of 73 plus 3 slots of 459).
            int mMaxW = (int) Math.max(FINAL_WORK_MAX_WIDTH, screenRealWidth);
            mBmpFilm = HandleLocalBitmap.getLocalCommunityFilmBmp(FilmActivity.this, imgName, mMaxW, mMaxW * 1669 / 1080);

            // A missing or undecodable image shows empty subtitle frames through message 1.
            if (mBmpFilm == null) {
                mHandler.sendEmptyMessage(1);
            } else {
                Bitmap bmp1 = null, bmp2 = null, bmp3 = null;

                // Branches on the oriImgType field, which initialIntentData sets from the bundle
                // before the thread starts.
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

                // The full strip is not needed once the slices are cut.
                mBmpFilm.recycle();

                // Every slice the layout code asks for must exist; otherwise the load is handled
                // as a failure.
                if (((oriImgType == 3) && (bmp1 != null) && (bmp2 != null) && (bmp3 != null))
                        || ((oriImgType == 2) && (bmp1 != null) && (bmp2 != null))
                        || ((oriImgType == 11) && (bmp1 != null))) {

                    // A slot's original, cropped and filtered fields all point to the same slice
                    // and the filter is 0, so an unedited slot shows the slice unchanged.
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
                    // Message 2 redraws all three slots and fades in the filled ones.
                    mHandler.sendEmptyMessage(2);
                } else {
                    mHandler.sendEmptyMessage(1);
                }
            }
        } catch (Exception e) {
            // Any exception shows empty frames and makes the logged-in phone the author again.
            mHandler.sendEmptyMessage(1);
            fisrtAuthor = mUserPhone;
        }
    }

    /**
     * Cuts slot number seqNum_123 (1 to 3) out of a full strip. The slot height is 20/47 of the
     * width and one belt of 103/1504 of the width sits above each slot. Worked for width 1080:
     * height 459, belt 73, so slices start at 73, 605 (459 + 2 * 73) and 1137 (918 + 3 * 73).
     */
    private Bitmap getSubImgBmp(Bitmap bmp, int seqNum_123) {
        Bitmap m_bmp = null;
        try {
            int w = bmp.getWidth();
            int h = w * 20 / 47;
            int m_py = 0 + (seqNum_123 - 1) * h + (w * 103 / 1504) * (seqNum_123);
            m_bmp = Bitmap.createBitmap(bmp, 0, m_py, w, h);
            // Slices narrower than the real screen are scaled up to its width, so slot bitmaps
            // match the width the final-work methods draw at.
            if (w < screenRealWidth) {
                float scale = (float) screenRealWidth / (float) w;
                Matrix matrixScale = new Matrix();
                matrixScale.setScale(scale, scale);
                m_bmp = Bitmap.createBitmap(m_bmp, 0, 0, m_bmp.getWidth(), m_bmp.getHeight(), matrixScale, true);
            }
        } catch (Exception e) {
            // Any failure, for example a slice reaching past the bottom of the strip, returns
            // null, which getImg treats as a failed load.
            m_bmp = null;
        }
        return m_bmp;
    }

    /**
     * Draws all three slots as empty subtitle frames with 0 as the third argument, where the focus
     * methods pass a highlight value, and shows every camera button. Message 1 uses it when a
     * passed image cannot be loaded.
     */
    private void setEmptyImg() {
        mImgVw1.setImageBitmap(mDrawSubtitle.drawSubtitleEmptyImage(mData.getStringC1(), mData.getStringE1(), 0, focusEdgeL, mTypeface));
        mImgVw2.setImageBitmap(mDrawSubtitle.drawSubtitleEmptyImage(mData.getStringC2(), mData.getStringE2(), 0, focusEdgeL, mTypeface));
        mImgVw3.setImageBitmap(mDrawSubtitle.drawSubtitleEmptyImage(mData.getStringC3(), mData.getStringE3(), 0, focusEdgeL, mTypeface));

        mImgBtnCamera1.setVisibility(View.VISIBLE);
        mImgBtnCamera2.setVisibility(View.VISIBLE);
        mImgBtnCamera3.setVisibility(View.VISIBLE);
    }

    /**
     * Receives the results of album picks. It is created in findView on the UI thread, so
     * handleFillImg runs there, and its weak reference keeps a queued message from holding a
     * finished activity.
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
     * Receives the strip-load result (1 or 2) and the album list (3). It is created in
     * initialImgView on the UI thread and holds the activity only weakly.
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

    /**
     * Message codes: 1 shows empty frames after a failed strip load, 2 shows the loaded slices
     * with a fade, and 3 carries a new album list from runGetSysImgs.
     */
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
                // The cast relies on runGetSysImgs being the sender of code 3 with an ArrayList of
                // ImgInfo. The adapter gets the new list and is notified on the UI thread, and the
                // pull layout's refresh is finished when it reports status 2.
                albumData = (ArrayList<MyAlbum.ImgInfo>) msg.obj;
                mMyAlbumAdapter.setData(albumData);
                mMyAlbumAdapter.notifyDataSetChanged();
                if (mAlbumPullLyt.currentStatus == 2) {
                    mAlbumPullLyt.finishRefreshing();
                }
                refreshFlag = false;
                break;
        }
    }

    /**
     * Fades each filled slot's drawable from alpha 0 to 255 over 666 ms. It must run after
     * refresh3Image has set the new drawables, which is the order used in handleMy.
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

    /**
     * Only the right-in animation carries animListener, so animLock is held while an editor panel
     * slides in. The left-in and left-out animations for the main layout have no listener.
     */
    private void initiateAnim() {
        mAnimRightIn = AnimationUtils.loadAnimation(mContext, R.anim.subview_right_in);
        mAnimRightIn.setAnimationListener(animListener);
        mAnimRightIn.setInterpolator(new DecelerateInterpolator(ViewAnimUtil.ANIM_FACTOR));

        mAnimLeftIn = AnimationUtils.loadAnimation(mContext, R.anim.subview_left_in);

        mAnimLeftOut = AnimationUtils.loadAnimation(mContext, R.anim.subview_left_out);
    }

    /**
     * Shared lock listener, also passed to the album panel animations; while any of them runs,
     * panel opening and closing methods return without acting.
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
     * Direction 0 slides the main layout out to the left when an editor opens, and 1 brings it
     * back when the editor closes. The title band moves with it only when the back button is
     * shown, because only then is the band tall enough to hold content. Exceptions are ignored.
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

    /**
     * Area highlighted during a drag: 1 to 3 for the slots, 4 for the dustbin, 0 for none. Focus
     * redraws happen only when this changes.
     */
    int focusAreaNum = 0;

    /**
     * Editor fragments currently attached. clearFragment sets the crop, filter and edit-all
     * references back to null, but keeps the subtitle fragment and only hides it.
     */
    public FilmCropFragment mFilmCropFragment = null;
    public FilmSubtitleFragment mFilmSubtitleFragment = null;
    public FilmEditAllFragment mFilmEditAllFragment = null;
    public FilmFilterFragment mFilmFilterFragment = null;

    /**
     * Current interaction state, one of the STATE_FILM values; it starts in the main state and is
     * set back to it when a panel or drag ends.
     */
    private int stateOfFilmActivity = STATE_FILM_MAIN;
    /**
     * Held while a panel slide runs, so open and close requests made during the animation are
     * ignored instead of overlapping.
     */
    private boolean animLock = false;
    /**
     * Held from an album pick until its bitmap is drawn or the load fails, so no second pick or
     * slot change starts meanwhile.
     */
    public boolean getImgFromMyAlbumLock = false;
    /**
     * Set from outside through setSelectSubtitleFragmentSearch while the subtitle fragment shows
     * search results; back then closes only the search.
     */
    private boolean selectSubtitleFragmentSearch = false;

    /**
     * Slot being dragged, used by the focus methods to keep that slot drawn empty while the finger
     * is over it.
     */
    private int movingImgVwNum = 0;
    private final int animDuration = 188;

    /**
     * Cleared when the subtitle panel opens and set after a subtitle is enshrined.
     */
    public boolean isListView5Changed = false;

	/**
	 * Sizes every view from screenWidth and screenRealWidth, attaches listeners, and starts the
	 * first album load. It must run after initialDisplayParams and initialImgView.
	 */
	private void findView() {

		// 整个活动的容器
		mLytFilmAll = ((RelativeLayout) findViewById(R.id.film3_lyt_all));
		ViewGroup.MarginLayoutParams mLytAllParams = (ViewGroup.MarginLayoutParams) mLytFilmAll
				.getLayoutParams();
		// The whole screen content is screenWidth wide, which can be narrower than the real screen
		// on short displays.
		mLytAllParams.width = screenWidth;
		mLytFilmAll.setLayoutParams(mLytAllParams);

		// 标题和合成条幅等
		mLytFragment = ((RelativeLayout) findViewById(R.id.film3_relativelyt_fragment));
		// The fragment container stays invisible until an editor opens.
		mLytFragment.setVisibility(View.INVISIBLE);

		// Worked for screenWidth 1080: belt 103 * 1080 / 1504 = 73, slot height 20 * 1080 / 47 =
		// 459.
		mLengthBlackBelt = screenWidth * 103 / 1504;// 103条幅长度
		mImgVwH = (20 * screenWidth) / 47;// 3个单张图片 高

		// 4 * 73 + 3 * 459 = 1669 on a 1080 px layout: three slots with a belt above each and one
		// below the last.
		int mLayout3ImgVwH = mLengthBlackBelt * 4 + mImgVwH * 3;// 3张合成图片的总高度

		// 标题布局所占的高度 = 屏幕高度 - 屏幕实际宽度 * 1920 / 1080

		LinearLayout mLayout3ImgVw = (LinearLayout) findViewById(R.id.lyt_3_imgvw);
		// The title band gets the height left over after a 1080:1920 area at real width. Worked:
		// 2340 - 1920 = 420, above the 129 threshold, so it becomes 129 + (420 - 129) / 2 = 274; a
		// 1920 px tall screen gives 0.
		mLayout3ImgVwMT = screenHeight - screenRealWidth * 1920 / 1080;
		mLayout3ImgVwMT = mLayout3ImgVwMT > 0 ? mLayout3ImgVwMT : 0;
		// Only half of the height above the threshold goes to the title band; the rest stays below
		// the strip.
		if (mLayout3ImgVwMT > thresholdOfTitleHeight)
			mLayout3ImgVwMT = thresholdOfTitleHeight + (mLayout3ImgVwMT - thresholdOfTitleHeight) / 2;

		// The strip is screenWidth wide, sits directly under the title band and has the full strip
		// height.
		ViewGroup.MarginLayoutParams mLayout3ImgVwParams = (ViewGroup.MarginLayoutParams) mLayout3ImgVw.getLayoutParams();
		mLayout3ImgVwParams.width = screenWidth;
		mLayout3ImgVwParams.height = mLayout3ImgVwH;
		mLayout3ImgVwParams.topMargin = mLayout3ImgVwMT;
		mLayout3ImgVw.setLayoutParams(mLayout3ImgVwParams);

		// A black background of the same height and offset fills the area behind the strip.
		View black_bg_view = findViewById(R.id.film3_black_bg);
		ViewGroup.MarginLayoutParams black_bg_viewParams = (ViewGroup.MarginLayoutParams) black_bg_view.getLayoutParams();
		black_bg_viewParams.height = mLayout3ImgVwH;
		black_bg_viewParams.topMargin = mLayout3ImgVwMT;
		black_bg_view.setLayoutParams(black_bg_viewParams);

		RelativeLayout mLytImgVw1 = (RelativeLayout) findViewById(R.id.lyt_imgvw1);
		RelativeLayout mLytImgVw2 = (RelativeLayout) findViewById(R.id.lyt_imgvw2);
		RelativeLayout mLytImgVw3 = (RelativeLayout) findViewById(R.id.lyt_imgvw3);

		// One params object is shared by the three slot layouts; each gets one belt of top margin,
		// and the fourth belt is the leftover height below slot 3.
		LinearLayout.LayoutParams mLytImgVwParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, mImgVwH);

		mLytImgVwParams.setMargins(0, mLengthBlackBelt, 0, 0);
		mLytImgVw1.setLayoutParams(mLytImgVwParams);
		mLytImgVw2.setLayoutParams(mLytImgVwParams);
		mLytImgVw3.setLayoutParams(mLytImgVwParams);

		// The title band height equals the strip's top margin, so it fills the space above the
		// strip.
		RelativeLayout titleLyt = (RelativeLayout) findViewById(R.id.film3_title_lyt);
		ViewGroup.MarginLayoutParams titleLytParams = (ViewGroup.MarginLayoutParams) titleLyt.getLayoutParams();
		titleLytParams.height = mLayout3ImgVwMT;
		titleLyt.setLayoutParams(titleLytParams);

		innerTitleLyt = (RelativeLayout) titleLyt.findViewById(R.id.film3_title_inner_lyt);

		backImgBtn = (ImageButton) findViewById(R.id.film3_title_back_imgbtn);
		// The back button is shown only when the band is taller than the threshold. The earlier
		// halving keeps the band above the threshold in that case, so the button side is the
		// threshold itself, with 28% of it as padding.
		if (mLayout3ImgVwMT > thresholdOfTitleHeight) {
			titleLyt.setBackgroundColor(0xFFF6F6F6);
			int backImgBtnL = Math.min(mLayout3ImgVwMT, thresholdOfTitleHeight);
			int backImgBtnP = (int)(backImgBtnL * 0.28f);
			backImgBtn.setVisibility(View.VISIBLE);
			ViewGroup.MarginLayoutParams backImgBtnParams = (ViewGroup.MarginLayoutParams) backImgBtn.getLayoutParams();
			backImgBtnParams.width = backImgBtnL;
			backImgBtnParams.height = backImgBtnL;
			backImgBtn.setLayoutParams(backImgBtnParams);
			backImgBtn.setImageDrawable(PressedButtonUtil.pressedButtonDrawableC(R.drawable.community_back, mContext));
			backImgBtn.setPadding(backImgBtnP, backImgBtnP, backImgBtnP, backImgBtnP);
			backImgBtn.setOnClickListener(new OnBackListener());
		}
		else {
			titleLyt.setBackgroundColor(0xFFF6F6F6);
		}

		// Click opens a filled slot's actions or selects a slot for album picks, long click starts
		// a drag, and the touch listener records positions for both.
		mImgVw1.setOnLongClickListener(this);
		mImgVw2.setOnLongClickListener(this);
		mImgVw3.setOnLongClickListener(this);

		mImgVw1.setOnClickListener(this);
		mImgVw2.setOnClickListener(this);
		mImgVw3.setOnClickListener(this);

		// Each slot gets its own touch listener, which picks the coordinate offset from the view
		// id.
		mImgVw1.setOnTouchListener(new ImgVwTouchListener());
		mImgVw2.setOnTouchListener(new ImgVwTouchListener());
		mImgVw3.setOnTouchListener(new ImgVwTouchListener());

		// 相机
		int mCameraL = (int) (0.12222232f * screenWidth);
		ViewGroup.MarginLayoutParams caremaParam1 = (ViewGroup.MarginLayoutParams) mImgBtnCamera1.getLayoutParams();
		caremaParam1.width = mCameraL;
		caremaParam1.height = mCameraL;
		caremaParam1.setMargins(0, (int)(mImgVwH * 0.29f), 0, 0);
		mImgBtnCamera1.setLayoutParams(caremaParam1);
		ViewGroup.MarginLayoutParams caremaParam2 = (ViewGroup.MarginLayoutParams) mImgBtnCamera2.getLayoutParams();
		caremaParam2.width = mCameraL;
		caremaParam2.height = mCameraL;
		caremaParam2.setMargins(0, (int)(mImgVwH * 0.29f), 0, 0);
		mImgBtnCamera2.setLayoutParams(caremaParam2);
		ViewGroup.MarginLayoutParams caremaParam3 = (ViewGroup.MarginLayoutParams) mImgBtnCamera3.getLayoutParams();
		caremaParam3.width = mCameraL;
		caremaParam3.height = mCameraL;
		caremaParam3.setMargins(0, (int)(mImgVwH * 0.29f), 0, 0);
		mImgBtnCamera3.setLayoutParams(caremaParam3);
		int cameraButtonP = 6;
		mImgBtnCamera1.setPadding(cameraButtonP, cameraButtonP, cameraButtonP, cameraButtonP);
		mImgBtnCamera2.setPadding(cameraButtonP, cameraButtonP, cameraButtonP, cameraButtonP);
		mImgBtnCamera3.setPadding(cameraButtonP, cameraButtonP, cameraButtonP, cameraButtonP);
		mImgBtnCamera1.setImageDrawable(PressedButtonUtil.grayButtonDrawableC(R.drawable.camera_film, mContext, 0.80f));
		mImgBtnCamera2.setImageDrawable(PressedButtonUtil.grayButtonDrawableC(R.drawable.camera_film, mContext, 0.80f));
		mImgBtnCamera3.setImageDrawable(PressedButtonUtil.grayButtonDrawableC(R.drawable.camera_film, mContext, 0.80f));
		// CameraListener slot numbers 1 to 3 become the picker request codes 12, 22 and 32 in
		// showCameraAlbumBtns.
		mImgBtnCamera1.setOnClickListener(new CameraListener(1));
		mImgBtnCamera2.setOnClickListener(new CameraListener(2));
		mImgBtnCamera3.setOnClickListener(new CameraListener(3));

		// 长按时的移动显示的图片宽和高
		mImgVwMovingW = (int) (screenWidth * movingImgVwScaleRate);
		// Worked for screenWidth 1080: 864 wide and 864 * 20 / 47 = 367 high, keeping the slot
		// aspect.
		mImgVwMovingH = (int) ((float) mImgVwMovingW * 20 / 47);
		mImgVwMovingParams = new RelativeLayout.LayoutParams(mImgVwMovingW,
				mImgVwMovingH);

		int mBottomImgBtnP = 5;
		// Bottom bar height is 251/1080 of the layout width, 251 px on a 1080 px layout; the
		// dustbin bar uses the same height.
		mLytBottomH = 251 * screenWidth / 1080;

		mLytBottom = (LinearLayout) findViewById(R.id.film3_lyt_bottom);
		LinearLayout totalBtnsContainer = (LinearLayout)mLytBottom.findViewById(R.id.film3_bottom_btns_total_container);
		ViewGroup.MarginLayoutParams totalBtnsContainerParams = (ViewGroup.MarginLayoutParams)totalBtnsContainer.getLayoutParams();
		totalBtnsContainerParams.height = mLytBottomH;
		totalBtnsContainer.setLayoutParams(totalBtnsContainerParams);

		View bottomLine = mLytBottom.findViewById(R.id.film3_bottom_line);
		ViewGroup.MarginLayoutParams bottomLineParams = (ViewGroup.MarginLayoutParams)bottomLine.getLayoutParams();
		// The divider line is sized to 7 px but left hidden.
		bottomLineParams.height = 7;
		bottomLine.setLayoutParams(bottomLineParams);
		bottomLine.setVisibility(View.GONE);

		ImageButton mImgBtnOpenAlbum = (ImageButton)totalBtnsContainer.findViewById(R.id.film3_bottom_btn_open_album);
		ImageButton mImgBtnSubtitle = (ImageButton)totalBtnsContainer.findViewById(R.id.film3_bottom_btn_subtitle);
		ImageButton mImgBtnEditAll = (ImageButton)totalBtnsContainer.findViewById(R.id.film3_bottom_btn_edit_all);
		ImageButton mImgBtnEnshrine = (ImageButton)totalBtnsContainer.findViewById(R.id.film3_bottom_btn_enshrin);
		ImageButton mImgBtnShare = (ImageButton)totalBtnsContainer.findViewById(R.id.film3_bottom_btn_share);

		mImgBtnOpenAlbum.setPadding(mBottomImgBtnP, mBottomImgBtnP, mBottomImgBtnP, mBottomImgBtnP);
		mImgBtnSubtitle.setPadding(mBottomImgBtnP, mBottomImgBtnP, mBottomImgBtnP, mBottomImgBtnP);
		mImgBtnEditAll.setPadding(mBottomImgBtnP, mBottomImgBtnP, mBottomImgBtnP, mBottomImgBtnP);
		mImgBtnEnshrine.setPadding(mBottomImgBtnP, mBottomImgBtnP, mBottomImgBtnP, mBottomImgBtnP);
		mImgBtnShare.setPadding(mBottomImgBtnP, mBottomImgBtnP, mBottomImgBtnP, mBottomImgBtnP);

		// 为底部的每个按钮添加监听事件
		BottomBtnsListener mBottomBtnsListener = new BottomBtnsListener();
		mImgBtnOpenAlbum.setOnClickListener(mBottomBtnsListener);
		mImgBtnSubtitle.setOnClickListener(mBottomBtnsListener);
		mImgBtnEditAll.setOnClickListener(mBottomBtnsListener);
		mImgBtnEnshrine.setOnClickListener(mBottomBtnsListener);
		mImgBtnShare.setOnClickListener(mBottomBtnsListener);

		// On a 251 px bar: buttons 122 px square with a 46 px top margin.
		int bottomBtnL = (int) (mLytBottomH * 0.49f);
		ViewGroup.MarginLayoutParams bottomBtnParams1 = (ViewGroup.MarginLayoutParams)mImgBtnOpenAlbum.getLayoutParams();
		bottomBtnParams1.width = bottomBtnL;
		bottomBtnParams1.height = bottomBtnL;
		bottomBtnParams1.setMargins(0, (int)(mLytBottomH * 0.185f), 0, 0);
		mImgBtnOpenAlbum.setLayoutParams(bottomBtnParams1);
		ViewGroup.MarginLayoutParams bottomBtnParams2 = (ViewGroup.MarginLayoutParams)mImgBtnSubtitle.getLayoutParams();
		bottomBtnParams2.width = bottomBtnL;
		bottomBtnParams2.height = bottomBtnL;
		bottomBtnParams2.setMargins(0, (int)(mLytBottomH * 0.185f), 0, 0);
		mImgBtnSubtitle.setLayoutParams(bottomBtnParams2);
		ViewGroup.MarginLayoutParams bottomBtnParams3 = (ViewGroup.MarginLayoutParams)mImgBtnEditAll.getLayoutParams();
		bottomBtnParams3.width = bottomBtnL;
		bottomBtnParams3.height = bottomBtnL;
		bottomBtnParams3.setMargins(0, (int)(mLytBottomH * 0.185f), 0, 0);
		mImgBtnEditAll.setLayoutParams(bottomBtnParams3);
		ViewGroup.MarginLayoutParams bottomBtnParams4 = (ViewGroup.MarginLayoutParams)mImgBtnEnshrine.getLayoutParams();
		bottomBtnParams4.width = bottomBtnL;
		bottomBtnParams4.height = bottomBtnL;
		bottomBtnParams4.setMargins(0, (int)(mLytBottomH * 0.185f), 0, 0);
		mImgBtnEnshrine.setLayoutParams(bottomBtnParams4);
		ViewGroup.MarginLayoutParams bottomBtnParams5 = (ViewGroup.MarginLayoutParams)mImgBtnShare.getLayoutParams();
		bottomBtnParams5.width = bottomBtnL;
		bottomBtnParams5.height = bottomBtnL;
		bottomBtnParams5.setMargins(0, (int)(mLytBottomH * 0.185f), 0, 0);
		mImgBtnShare.setLayoutParams(bottomBtnParams5);

		mImgBtnOpenAlbum.setImageDrawable(PressedButtonUtil.grayButtonDrawableC(R.drawable.film3_open_album, mContext, 0.80f));
		mImgBtnSubtitle.setImageDrawable(PressedButtonUtil.grayButtonDrawableC(R.drawable.film3_subtitle, mContext, 0.80f));
		mImgBtnEditAll.setImageDrawable(PressedButtonUtil.grayButtonDrawableC(R.drawable.film3_editall, mContext, 0.80f));
		mImgBtnEnshrine.setImageDrawable(PressedButtonUtil.grayButtonDrawableC(R.drawable.film3_enshrine, mContext, 0.80f));
		mImgBtnShare.setImageDrawable(PressedButtonUtil.grayButtonDrawableC(R.drawable.film3_share, mContext, 0.80f));

		// Labels are 3% of the real width in pixels, padded 3% of the bar height from their icons.
		float textSize = 0.03f * screenRealWidth;
		int paddingTop = (int)(mLytBottomH * 0.03f);
		TextView mTxtSubtitle = (TextView) mLytBottom.findViewById(R.id.film3_bottom_txt_subtitle);
		TextView mTxtEditAll = (TextView) mLytBottom
				.findViewById(R.id.film3_bottom_txt_edit_all);
		TextView mTxtEnshrine = (TextView) mLytBottom
				.findViewById(R.id.film3_bottom_txt_enshrin);
		TextView mTxtSaveLocal = (TextView) mLytBottom
				.findViewById(R.id.film3_bottom_txt_open_album);
		TextView mTxtShare = (TextView) mLytBottom
				.findViewById(R.id.film3_bottom_txt_share);
		mTxtSubtitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		mTxtEditAll.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		mTxtEnshrine.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		mTxtSaveLocal.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		mTxtShare.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		mTxtSubtitle.setPadding(0, paddingTop, 0, 0);
		mTxtEditAll.setPadding(0, paddingTop, 0, 0);
		mTxtEnshrine.setPadding(0, paddingTop, 0, 0);
		mTxtSaveLocal.setPadding(0, paddingTop, 0, 0);
		mTxtShare.setPadding(0, paddingTop, 0, 0);

		LinearLayout bottomLytEmpty = (LinearLayout) findViewById(R.id.film3_lyt_bottom_empty);
		// A tap on the empty area under the bottom bar closes the album panel.
		bottomLytEmpty.setOnClickListener(new BottomEmptyListener());

		// The dustbin bar has the bottom bar's height and stays invisible until a drag starts.
		mReltvLytBottomDustbin = (RelativeLayout) findViewById(R.id.film3_lyt_bottom_dustbin);
		ViewGroup.MarginLayoutParams mReltvLytBottomDustbinParams = (ViewGroup.MarginLayoutParams)mReltvLytBottomDustbin.getLayoutParams();
		mReltvLytBottomDustbinParams.height = mLytBottomH;
		mReltvLytBottomDustbin.setLayoutParams(mReltvLytBottomDustbinParams);

		View mViewWhite = mReltvLytBottomDustbin.findViewById(R.id.film3_white_view_dustbin);
		RelativeLayout.LayoutParams mViewWhiteParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		// The white inner view is inset by focusEdgeL on every side.
		mViewWhiteParams.setMargins(focusEdgeL, focusEdgeL, focusEdgeL, focusEdgeL);
		mViewWhite.setLayoutParams(mViewWhiteParams);
		mImgBtnDustbin = (ImageButton) mReltvLytBottomDustbin
				.findViewById(R.id.film3_btn_dustbin);
		// Dustbin icon side is 26% of the bar height, shown at 65% opacity.
		int dustbinL = (int) (mLytBottomH * 0.26f);
		ViewGroup.MarginLayoutParams mImgBtnDustbinParams = (ViewGroup.MarginLayoutParams)mImgBtnDustbin.getLayoutParams();
		mImgBtnDustbinParams.width = dustbinL;
		mImgBtnDustbinParams.height = dustbinL;
		mImgBtnDustbin.setLayoutParams(mImgBtnDustbinParams);
		mImgBtnDustbin.setAlpha(0.65f);
		mReltvLytBottomDustbin.setVisibility(View.INVISIBLE);

		// 初始化专辑图片填充的处理器
		mFillImgHandler = new FillImgHandler(this);

		// 我的专辑界面
		albumLytW = (int) (0.33f * screenRealWidth);

		// Album panel width is a third of the real width, starting with no left margin.
		albumLyt = (LinearLayout) findViewById(R.id.film3_my_album_lyt);
		ViewGroup.MarginLayoutParams albumLytParams = (ViewGroup.MarginLayoutParams) albumLyt.getLayoutParams();
		albumLytParams.width = albumLytW;
		albumLytParams.leftMargin = 0;
		albumLyt.setLayoutParams(albumLytParams);

		mAlbumPullLyt = (PullRefreshLinearLayout) albumLyt.findViewById(R.id.film3_my_album_pull_lyt);
		ViewGroup.MarginLayoutParams mAlbumPullLytParams = (ViewGroup.MarginLayoutParams) mAlbumPullLyt.getLayoutParams();
		mAlbumPullLytParams.width = albumLytW;
		mAlbumPullLyt.setLayoutParams(mAlbumPullLytParams);
		mAlbumPullLyt.setLoadingIconResource(R.drawable.pull_refresh1);
		// Pull-refresh header setup; each completed pull calls MyPullToRefreshListener.onRefresh.
		mAlbumPullLyt.setHeadMode(1, screenRealWidth);
		mAlbumPullLyt.setOnRefreshListener(new MyPullToRefreshListener());

		ListView mAlbumListView = (ListView) mAlbumPullLyt
				.findViewById(R.id.film3_my_album_listvw);
		// The adapter starts on an empty list; the loading thread's list replaces it by message 3.
		// The adapter is attached to the ListView only after start.
		albumData = new ArrayList<MyAlbum.ImgInfo>();
		mMyAlbumAdapter = new MyAlbumAdapter(this, albumData, mAlbumPullLyt);

		// Message 3 from this thread is queued on the UI thread, which is still busy in onCreate,
		// so it cannot be handled before the adapter is attached below.
		Thread getSysImgsThread = new Thread(new GetSysImgsRunnable(this));
		getSysImgsThread.start();
		mAlbumListView.setAdapter(mMyAlbumAdapter);
		mAlbumListView.setDividerHeight(0);
		ViewGroup.MarginLayoutParams mListViewParams = (ViewGroup.MarginLayoutParams)mAlbumListView.getLayoutParams();
		// The list is 20% of the layout width taller than the screen.
		mListViewParams.height = screenHeight + (int) (0.2f * screenWidth);
		mAlbumListView.setLayoutParams(mListViewParams);

		float imgFlagAlpha = 1.0f;
		// Selection flags: side 5.5% and margin 2.2% of the real width, padding 6 minus 0.2% of
		// the width (4 px on 1080).
		int imgFlagL = (int) (0.055f * screenRealWidth);
		int imgFlagM = (int) (0.022f * screenRealWidth);
		int imgFlagP = 6- (int) (0.002f * screenRealWidth);
		imgFlag1 = (ImageView) mLytImgVw1.findViewById(R.id.select_img_flag1);
		imgFlag2 = (ImageView) mLytImgVw2.findViewById(R.id.select_img_flag2);
		imgFlag3 = (ImageView) mLytImgVw3.findViewById(R.id.select_img_flag3);
		ViewGroup.MarginLayoutParams imgFlag1Params = (ViewGroup.MarginLayoutParams) imgFlag1.getLayoutParams();
		imgFlag1Params.width = imgFlagL;
		imgFlag1Params.height = imgFlagL;
		imgFlag1Params.setMargins(0, imgFlagM, imgFlagM, 0);
		imgFlag1.setLayoutParams(imgFlag1Params);
		imgFlag1.setAlpha(imgFlagAlpha);
		imgFlag1.setPadding(imgFlagP, imgFlagP, imgFlagP, imgFlagP);
		ViewGroup.MarginLayoutParams imgFlag2Params = (ViewGroup.MarginLayoutParams) imgFlag2.getLayoutParams();
		imgFlag2Params.width = imgFlagL;
		imgFlag2Params.height = imgFlagL;
		imgFlag2Params.setMargins(0, imgFlagM, imgFlagM, 0);
		imgFlag2.setLayoutParams(imgFlag2Params);
		imgFlag2.setAlpha(imgFlagAlpha);
		imgFlag2.setPadding(imgFlagP, imgFlagP, imgFlagP, imgFlagP);
		ViewGroup.MarginLayoutParams imgFlag3Params = (ViewGroup.MarginLayoutParams) imgFlag3.getLayoutParams();
		imgFlag3Params.width = imgFlagL;
		imgFlag3Params.height = imgFlagL;
		imgFlag3Params.setMargins(0, imgFlagM, imgFlagM, 0);
		imgFlag3.setLayoutParams(imgFlag3Params);
		imgFlag3.setAlpha(imgFlagAlpha);
		imgFlag3.setPadding(imgFlagP, imgFlagP, imgFlagP, imgFlagP);
	}

	/**
	 * Runs runGetSysImgs off the UI thread, holding the activity weakly; it is started both from
	 * findView and from a pull refresh.
	 */
	private static class GetSysImgsRunnable implements Runnable {
		private WeakReference<FilmActivity> reference;

		GetSysImgsRunnable(FilmActivity filmActivity) {
			reference = new WeakReference<FilmActivity>(filmActivity);
		}

		@Override
		public void run() {
			FilmActivity activity = reference.get();
			if (activity != null)
				activity.runGetSysImgs();
		}
	}
	
	/**
	 * Attached only when the back button is shown, which findView decides from the title band
	 * height.
	 */
	private class OnBackListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			// Back is acted on only in the main state, where it asks for confirmation before leaving
			// editing. Other states ignore it.
			if(stateOfFilmActivity == STATE_FILM_MAIN){
				showWarnDialog(getString(R.string.sure_to_exit_editing), 2);
			}
		}
	}

	/**
	 * Only onRefresh acts; the touch and stop callbacks are left empty.
	 */
	private class MyPullToRefreshListener implements
			PullRefreshLinearLayout.PullToRefreshListener {

		@Override
		public void onRefresh() {

			try {
				// A pull during a running load is ignored; the flag is cleared when message 3
				// arrives or if starting the thread throws.
				if (!refreshFlag) {
					refreshFlag = true;
					Thread getSysImgsThread = new Thread(new GetSysImgsRunnable(FilmActivity.this));
					getSysImgsThread.start();
				}
			} catch (Exception e) {
				refreshFlag = false;
			}
		}

		@Override
		public void onTouchDown() {
		}

		@Override
		public void onStop() {
		}

		@Override
		public void onTouchUp() {
		}

		@Override
		public void onTouchMove(MotionEvent ev) {
		}
	}

	private class BottomEmptyListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// A tap on the empty bottom area closes the album only in the album state.
			if (stateOfFilmActivity == STATE_FILM_MY_ALBUM)
				hideMyAlbum();
		}
	}

	/**
	 * Turns a tap on a slot's camera button into a system picker request for that slot.
	 */
	private class CameraListener implements View.OnClickListener {

		/**
		 * Slot number 1 to 3 of the camera button that was tapped. It is acted on only in the main
		 * state.
		 */
		int num;

		CameraListener(int num_) {
			num = num_;
		}

		@Override
		public void onClick(View v) {
			if (stateOfFilmActivity == STATE_FILM_MAIN)
				showCameraAlbumBtns(num);
		}

	}

	/**
	 * Returns the same value as the pressGrayRate field.
	 */
	public float getPressGrayRate() {
		return 0.8f;
	}

	/**
	 * Runs on a worker thread. Thumbnails are requested at the album cell size and go through the
	 * shared myImageCache.
	 */
	private void runGetSysImgs(){
		// The pictures are read into a new list here, off the UI thread, and message 3 hands it to the adapter on the
		// UI thread: the list that the album's ListView shows changes only there, with its notification.
		ArrayList<MyAlbum.ImgInfo> album = (new MyAlbum(this)).getSystemPhoto(new ArrayList<MyAlbum.ImgInfo>(),
				mAlbumImgVwW, mAlbumImgVwH, myImageCache);
		mHandler.obtainMessage(3, album).sendToTarget();
	}

    /**
     * With true, shows only the flag of selectedImgOfAlbum with a 220 ms animation and hides the
     * other two at once; with false, hides all three.
     */
    private void showSelectImgFlag(boolean ifShow){
    	if(ifShow){

    		switch(selectedImgOfAlbum){
    		case 1:
    			ViewAnimUtil.show(imgFlag1, 220);
    			ViewAnimUtil.hide(imgFlag2,0);
    			ViewAnimUtil.hide(imgFlag3,0);
    			break;
    		case 2:
    			ViewAnimUtil.hide(imgFlag1,0);
    			ViewAnimUtil.show(imgFlag2, 220);
    			ViewAnimUtil.hide(imgFlag3,0);
    			break;
    		case 3:
    			ViewAnimUtil.hide(imgFlag1,0);
    			ViewAnimUtil.hide(imgFlag2,0);
    			ViewAnimUtil.show(imgFlag3, 220);
    			break;
    		default://nothing selected -> clear all
    			ViewAnimUtil.hide(imgFlag1,0);
    			ViewAnimUtil.hide(imgFlag2,0);
    			ViewAnimUtil.hide(imgFlag3,0);
				break;
    		}
    	}else{
    		ViewAnimUtil.hide(imgFlag1,0);
			ViewAnimUtil.hide(imgFlag2,0);
			ViewAnimUtil.hide(imgFlag3,0);
    	}
    }

    /**
     * Ignored while a panel animation runs. The state changes at once, before the slide ends, so
     * taps on slots during the slide already select slots instead of opening their actions.
     */
    private void showMyAlbum(){
    	if(!animLock){
			// The adapter is notified before the panel slides in.
			mMyAlbumAdapter.notifyDataSetChanged();
			ViewAnimUtil.showMyAlnum(albumLyt, albumLytW, animListener, 2.5f);
			stateOfFilmActivity=STATE_FILM_MY_ALBUM;
			cameraIconHide(true);
			bottomBtnsHide();
			showSelectImgFlag(true);
		}
    }
    /**
     * Ignored while a panel animation runs. Camera buttons come back only for empty slots, and the
     * adapter's bitmap hash is cleared after the panel starts closing.
     */
    private void hideMyAlbum(){
    	if(!animLock){
			ViewAnimUtil.hideMyAlnum(albumLyt, albumLytW, animListener, 1.5f, 188);
			stateOfFilmActivity=STATE_FILM_MAIN;
			cameraIconShow(true);
			bottomBtnsShow();
			showSelectImgFlag(false);
			mMyAlbumAdapter.clearBmpHash();
		}
    }

  /**
   * Picks the drop area from screenY. Slot boundaries lie in the middle of the belts between
   * slots, and the last boundary is the bottom of the strip. Worked for a title band of 274, belt
   * 73 and slot height 459: slot 1 below 842.5, slot 2 below 1374.5, slot 3 below 1943, dustbin
   * below that.
   */
  private void showFocusedArea() {//areas 1..3 are the image slots, 4 is the dustbin
  		if(screenY<mImgVwH+mLengthBlackBelt*1.5f+mLayout3ImgVwMT){
  			showSpecifiedFocusedBelt(1);
  		}else if(screenY<mImgVwH*2+mLengthBlackBelt*2.5f+mLayout3ImgVwMT){
  			showSpecifiedFocusedBelt(2);
  		}else if(screenY<mImgVwH*3+mLengthBlackBelt*4.0f+mLayout3ImgVwMT){
  			showSpecifiedFocusedBelt(3);
  		}
  		else{
  			showSpecifiedFocusedBelt(4);
  		}
  	}

  /**
   * Redraws only when the focused area changes: the old area is drawn without highlight and the
   * new one with the highlight value. The dragged slot, and any empty slot, is drawn as an empty
   * frame, so the picture seems to have left it. Area 4 switches the dustbin icon instead.
   */
  private void showSpecifiedFocusedBelt(int itemNum) {
  		switch(itemNum){
  		case 1:
  			if(focusAreaNum!=1){
  				hideFocusBelt(focusAreaNum);
				focusAreaNum=1;
				if(ifImgVwFilled1&&movingImgVwNum!=1){
					mImgVw1.setImageBitmap(mDrawSubtitle.
							drawSubtitle(mData.mBmpCroppedFiltered1, mData.stringC1, mData.stringE1
									, -1720733188, focusEdgeL,mTypeface));
				}else{
					mImgVw1.setImageBitmap(mDrawSubtitle
							.drawSubtitleEmptyImage(mData.stringC1, mData.stringE1
									, -1720733188, focusEdgeL,mTypeface));
				}
  			}
  			
  			break;
  		case 2:
  			if(focusAreaNum!=2){
  				hideFocusBelt(focusAreaNum);
				focusAreaNum=2;
				if(ifImgVwFilled2&&movingImgVwNum!=2){
					mImgVw2.setImageBitmap(mDrawSubtitle
							.drawSubtitle(mData.mBmpCroppedFiltered2, mData.stringC2, mData.stringE2
									, -1720733188, focusEdgeL,mTypeface));
				}else{
					mImgVw2.setImageBitmap(mDrawSubtitle
							.drawSubtitleEmptyImage(mData.stringC2, mData.stringE2
									, -1720733188, focusEdgeL,mTypeface));
				}
  			}
  			
  			break;
  		case 3:
  			if(focusAreaNum!=3){
  				hideFocusBelt(focusAreaNum);
				focusAreaNum=3;
				if(ifImgVwFilled3&&movingImgVwNum!=3){
					mImgVw3.setImageBitmap(mDrawSubtitle
							.drawSubtitle(mData.mBmpCroppedFiltered3, mData.stringC3, mData.stringE3
									, -1720733188, focusEdgeL,mTypeface));
				}else{
					mImgVw3.setImageBitmap(mDrawSubtitle
							.drawSubtitleEmptyImage(mData.stringC3, mData.stringE3
									, -1720733188, focusEdgeL,mTypeface));
				}
  			}
  			
  			break;
  		case 4:
  			if(focusAreaNum!=4){
  				hideFocusBelt(focusAreaNum);
				mImgBtnDustbin.setImageResource(R.drawable.trash2);
				focusAreaNum=4;
  			}
  			
  			break;
  		default:
  			break;
  		}
  	}
  	
    /**Show non-focused img*/
  	private void hideFocusBelt(int itemNum) {
  		// Inverse of showSpecifiedFocusedBelt: redraws the area with 0 in place of the highlight
  		// value, keeps the dragged slot empty, and restores the dustbin icon for 4; 0 and other
  		// values do nothing.
  		switch(itemNum){
  		case 1:
  			if(ifImgVwFilled1&&movingImgVwNum!=1){
  				mImgVw1.setImageBitmap(mDrawSubtitle.
  						drawSubtitle(mData.mBmpCroppedFiltered1, mData.stringC1, mData.stringE1, 0, focusEdgeL, mTypeface));
  			}else{
  				mImgVw1.setImageBitmap(mDrawSubtitle
  						.drawSubtitleEmptyImage(mData.stringC1, mData.stringE1, 0, focusEdgeL, mTypeface));
  			}
  			
  			break;
  		case 2:
  			if(ifImgVwFilled2&&movingImgVwNum!=2){
  				mImgVw2.setImageBitmap(mDrawSubtitle.drawSubtitle(mData.mBmpCroppedFiltered2, mData.stringC2, mData.stringE2, 0, focusEdgeL, mTypeface));
  			}else{
  				mImgVw2.setImageBitmap(mDrawSubtitle
  						.drawSubtitleEmptyImage(mData.stringC2, mData.stringE2, 0, focusEdgeL, mTypeface));
  			}
  			
  			break;
  		case 3:
  			if(ifImgVwFilled3&&movingImgVwNum!=3){
				mImgVw3.setImageBitmap(mDrawSubtitle.drawSubtitle(mData.mBmpCroppedFiltered3, mData.stringC3, mData.stringE3, 0, focusEdgeL, mTypeface));
			}else{
				mImgVw3.setImageBitmap(mDrawSubtitle
						.drawSubtitleEmptyImage(mData.stringC3, mData.stringE3, 0, focusEdgeL, mTypeface));
			}
  			
  			break;
  		case 4:
  			mImgBtnDustbin.setImageResource(R.drawable.trash);
  			break;
  		default:
  			break;
  		}
		
	}

    /**
     * Ends a drag from slot touchViewNum. The drop target uses the same screenY boundaries as
     * showFocusedArea, so it matches the last highlighted area: the own slot is redrawn unchanged,
     * another slot is moved into or swapped, and a drop below the strip clears the source slot.
     */
    private void handleActionUp(int touchViewNum) {
    	// The floating copy is hidden and its reference dropped; movingImgVwShow looks the view up
    	// again on the next drag.
    	mImgVwMoving.setVisibility(View.INVISIBLE);
    	mImgVwMoving=null;
    	// The state returns to main before the exchange, so ImgVwTouchListener ignores further
    	// moves of this gesture.
    	stateOfFilmActivity=STATE_FILM_MAIN;
    	switch (touchViewNum) {
    	case 1:
    		if(screenY<mImgVwH+mLengthBlackBelt*1.5f+mLayout3ImgVwMT){
    			mImgVw1.setImageBitmap(mDrawSubtitle.
    					drawSubtitle(mData.mBmpCroppedFiltered1, mData.stringC1, mData.stringE1, 0, focusEdgeL,mTypeface));
    		}else if(screenY<mImgVwH*2+mLengthBlackBelt*2.5f+mLayout3ImgVwMT){
				exchangeImgVwA2B(1,2);
    		}
    		else if(screenY<mImgVwH*3+mLengthBlackBelt*4.0f+mLayout3ImgVwMT){
				exchangeImgVwA2B(1,3);
    		}
    		else{
    			setEmptyImgVw(1);
    		}
    		
    		break;
    	case 2:
    		if(screenY<mImgVwH+mLengthBlackBelt*1.5f+mLayout3ImgVwMT){
    			exchangeImgVwA2B(2,1);
    		}else if(screenY<mImgVwH*2+mLengthBlackBelt*2.5f+mLayout3ImgVwMT){

				mImgVw2.setImageBitmap(mDrawSubtitle.
						drawSubtitle(mData.mBmpCroppedFiltered2, mData.stringC2, mData.stringE2, 0, focusEdgeL,mTypeface));
    		}
    		else if(screenY<mImgVwH*3+mLengthBlackBelt*4.0f+mLayout3ImgVwMT){
				exchangeImgVwA2B(2,3);
    		}else{
    			setEmptyImgVw(2);
    		}
    		
    		break;
    	case 3:
    		if(screenY<mImgVwH+mLengthBlackBelt*1.5f+mLayout3ImgVwMT){
				exchangeImgVwA2B(3,1);
    		}else if(screenY<mImgVwH*2+mLengthBlackBelt*2.5f+mLayout3ImgVwMT){
				exchangeImgVwA2B(3,2);
    		}
    		else if(screenY<mImgVwH*3+mLengthBlackBelt*4.0f+mLayout3ImgVwMT){

				mImgVw3.setImageBitmap(mDrawSubtitle.
						drawSubtitle(mData.mBmpCroppedFiltered3, mData.stringC3, mData.stringE3, 0, focusEdgeL,mTypeface));
    		}else{
    			setEmptyImgVw(3);
    		}
    		
    		break;
    	default:
    		break;
    	}
    }

	/** Moves the image of one slot into an empty slot, or swaps both when the target is filled. */
	private void exchangeImgVwA2B(int img2change,int needReplaceImgVw){

		// Branch on the target slot. An empty target receives copies of the source's three bitmaps
		// together with its rotation, filter and id; the source is then recycled, reset and marked
		// empty. A filled target is swapped whole through exchangeImgVwNoOrder.
		switch(needReplaceImgVw){
			case 1:
				if(!ifImgVwFilled1){
					if(img2change==2){
						mData.rotate1=mData.rotate2;
						mData.reverse1=mData.reverse2;
						mData.rotateExact1=mData.rotateExact2;
						mData.rotate2=0;
						mData.reverse2=0;
						mData.rotateExact2 =0;
						mData.filter1=mData.filter2;
						mData.filterRate1=mData.filterRate2;
						// Copies are made before recycleBmp releases the source bitmaps, so the
						// target never points at a recycled bitmap.
						mData.mBmpOri1=mData.mBmpOri2.copy(Bitmap.Config.ARGB_8888, true);
						mData.mBmpCropped1=mData.mBmpCropped2.copy(Bitmap.Config.ARGB_8888, true);
						mData.mBmpCroppedFiltered1=mData.mBmpCroppedFiltered2.copy(Bitmap.Config.ARGB_8888, true);
						mImgVw1.setImageBitmap(mDrawSubtitle.
								drawSubtitle(mData.mBmpCroppedFiltered1, mData.stringC1, mData.stringE1, 0, focusEdgeL,mTypeface));
						ifImgVwFilled1=true;
						ifImgVwFilled2=false;
						recycleBmp(2);
						imgid1=imgid2;
						imgid2="";
					}else if(img2change==3){
						mData.rotate1=mData.rotate3;
						mData.reverse1=mData.reverse3;
						mData.rotateExact1=mData.rotateExact3;
						mData.rotate3=0;
						mData.reverse3=0;
						mData.rotateExact3 =0;
						mData.filter1=mData.filter3;
						mData.filterRate1=mData.filterRate3;
						mData.mBmpOri1=mData.mBmpOri3.copy(Bitmap.Config.ARGB_8888, true);
						mData.mBmpCropped1=mData.mBmpCropped3.copy(Bitmap.Config.ARGB_8888, true);
						mData.mBmpCroppedFiltered1=mData.mBmpCroppedFiltered3.copy(Bitmap.Config.ARGB_8888, true);
						mImgVw1.setImageBitmap(mDrawSubtitle.
								drawSubtitle(mData.mBmpCroppedFiltered1, mData.stringC1, mData.stringE1, 0, focusEdgeL,mTypeface));
						ifImgVwFilled1=true;
						ifImgVwFilled3=false;
						recycleBmp(3);
						imgid1=imgid3;
						imgid3="";
					}
				}else{
					// Swap codes name the lower slot first (12, 13, 23).
					if(img2change==2){
						exchangeImgVwNoOrder(12);
					}else if(img2change==3){
						exchangeImgVwNoOrder(13);
					}
				}
				break;
			case 2:
				if(!ifImgVwFilled2){
					if(img2change==1){
						mData.rotate2=mData.rotate1;
						mData.reverse2=mData.reverse1;
						mData.rotateExact2=mData.rotateExact1;
						mData.rotate1=0;
						mData.reverse1=0;
						mData.rotateExact1 =0;
						mData.filter2=mData.filter1;
						mData.filterRate2=mData.filterRate1;
						mData.mBmpOri2=mData.mBmpOri1.copy(Bitmap.Config.ARGB_8888, true);
						mData.mBmpCropped2=mData.mBmpCropped1.copy(Bitmap.Config.ARGB_8888, true);
						mData.mBmpCroppedFiltered2=mData.mBmpCroppedFiltered1.copy(Bitmap.Config.ARGB_8888, true);
						mImgVw2.setImageBitmap(mDrawSubtitle.
								drawSubtitle(mData.mBmpCroppedFiltered2, mData.stringC2, mData.stringE2, 0, focusEdgeL,mTypeface));
						ifImgVwFilled2=true;
						ifImgVwFilled1=false;
						recycleBmp(1);
						imgid2=imgid1;
						imgid1="";
					}else if(img2change==3){
						mData.rotate2=mData.rotate3;
						mData.reverse2=mData.reverse3;
						mData.rotateExact2=mData.rotateExact3;
						mData.rotate3=0;
						mData.reverse3=0;
						mData.rotateExact3 =0;
						mData.filter2=mData.filter3;
						mData.filterRate2=mData.filterRate3;
						mData.mBmpOri2=mData.mBmpOri3.copy(Bitmap.Config.ARGB_8888, true);
						mData.mBmpCropped2=mData.mBmpCropped3.copy(Bitmap.Config.ARGB_8888, true);
						mData.mBmpCroppedFiltered2=mData.mBmpCroppedFiltered3.copy(Bitmap.Config.ARGB_8888, true);
						mImgVw2.setImageBitmap(mDrawSubtitle.
								drawSubtitle(mData.mBmpCroppedFiltered2, mData.stringC2, mData.stringE2, 0, focusEdgeL,mTypeface));
						ifImgVwFilled2=true;
						ifImgVwFilled3=false;
						recycleBmp(3);
						imgid2=imgid3;
						imgid3="";
					}
				}else{
					if(img2change==1){
						exchangeImgVwNoOrder(12);
					}else if(img2change==3){
						exchangeImgVwNoOrder(23);
					}
				}
				break;
			case 3:
				if(!ifImgVwFilled3){
					if(img2change==1){
						mData.rotate3=mData.rotate1;
						mData.reverse3=mData.reverse1;
						mData.rotateExact3=mData.rotateExact1;
						mData.rotate1=0;
						mData.reverse1=0;
						mData.rotateExact1 =0;
						mData.filter3=mData.filter1;
						mData.filterRate3=mData.filterRate1;
						mData.mBmpOri3=mData.mBmpOri1.copy(Bitmap.Config.ARGB_8888, true);
						mData.mBmpCropped3=mData.mBmpCropped1.copy(Bitmap.Config.ARGB_8888, true);
						mData.mBmpCroppedFiltered3=mData.mBmpCroppedFiltered1.copy(Bitmap.Config.ARGB_8888, true);
						mImgVw3.setImageBitmap(mDrawSubtitle.
								drawSubtitle(mData.mBmpCroppedFiltered3, mData.stringC3, mData.stringE3, 0, focusEdgeL,mTypeface));
						ifImgVwFilled3=true;
						ifImgVwFilled1=false;
						recycleBmp(1);
						imgid3=imgid1;
						imgid1="";
					}else if(img2change==2){
						mData.rotate3=mData.rotate2;
						mData.reverse3=mData.reverse2;
						mData.rotateExact3=mData.rotateExact2;
						mData.rotate2=0;
						mData.reverse2=0;
						mData.rotateExact2 =0;
						mData.filter3=mData.filter2;
						mData.filterRate3=mData.filterRate2;
						mData.mBmpOri3=mData.mBmpOri2.copy(Bitmap.Config.ARGB_8888, true);
						mData.mBmpCropped3=mData.mBmpCropped2.copy(Bitmap.Config.ARGB_8888, true);
						mData.mBmpCroppedFiltered3=mData.mBmpCroppedFiltered2.copy(Bitmap.Config.ARGB_8888, true);
						mImgVw3.setImageBitmap(mDrawSubtitle.
								drawSubtitle(mData.mBmpCroppedFiltered3, mData.stringC3, mData.stringE3, 0, focusEdgeL,mTypeface));
						ifImgVwFilled3=true;
						ifImgVwFilled2=false;
						recycleBmp(2);
						imgid3=imgid2;
						imgid2="";
					}
				}else{
					if(img2change==1){
						exchangeImgVwNoOrder(13);
					}else if(img2change==2){
						exchangeImgVwNoOrder(23);
					}
				}
				
				break;
			default:
				break;
		}
	}

	/**
	 * Releases the original, cropped and filtered bitmaps of slot pos through mData; the caller
	 * must stop using them afterwards.
	 */
	private void recycleBmp(int pos){
		mData.recycleBmpCropped(pos);
		mData.recycleBmpCroppedFiltered(pos);
		mData.recycleBmpOri(pos);
	}

	
	/**
	 * Swaps everything two filled slots hold: rotation, flip and exact rotation, filter and rate,
	 * the three bitmaps, and the ids, then redraws both. Reversed codes are first mapped to the
	 * lower-first form, so 21 becomes 12; any other code does nothing.
	 */
	private void exchangeImgVwNoOrder(int type) {
	if (type==21) {
		type=12;
	}
	else if (type==31) {
		type=13;
	}
	else if (type==32) {
		type=23;
	}

	// Temporaries for swapping the three kinds of slot data.
	Bitmap temBmp;
	int temDegree;
	float temFilterRate;
	int temFilter;
	String imgidTemp;
	switch (type) {
	case 12:
		//采取轮转法交换图片信息
		//交换度数信息
		temDegree=mData.rotate1;
		mData.rotate1=mData.rotate2;
		mData.rotate2=temDegree;
		temDegree=mData.reverse1;
		mData.reverse1=mData.reverse2;
		mData.reverse2=temDegree;
		temDegree=mData.rotateExact1;
		mData.rotateExact1=mData.rotateExact2;
		mData.rotateExact2=temDegree;
		//交换滤镜信息
		temFilter=mData.filter1;
		mData.filter1=mData.filter2;
		mData.filter2=temFilter;
		temFilterRate=mData.filterRate1;
		mData.filterRate1=mData.filterRate2;
		mData.filterRate2=temFilterRate;
		

		//交换源图片信息
		temBmp=mData.mBmpOri1. copy(Bitmap.Config.ARGB_8888, true);
		mData.mBmpOri1=mData.mBmpOri2. copy(Bitmap.Config.ARGB_8888, 
				true);
		mData.mBmpOri2=temBmp. copy(Bitmap.Config.ARGB_8888, true);
		temBmp.recycle();
		//交换裁剪后的图片信息
		temBmp=mData.mBmpCropped1. copy(Bitmap.Config.ARGB_8888, true);
		mData.mBmpCropped1=mData.mBmpCropped2. copy(Bitmap.Config.ARGB_8888,
				true);
		mData.mBmpCropped2=temBmp. copy(Bitmap.Config.ARGB_8888, true);
		//交换添加滤镜后的图片信息
		temBmp=mData.mBmpCroppedFiltered1. copy(Bitmap.Config.ARGB_8888,
				true);
		mData.mBmpCroppedFiltered1=mData.mBmpCroppedFiltered2. copy(
				Bitmap.Config.ARGB_8888, true);
		mData.mBmpCroppedFiltered2=temBmp. copy(Bitmap.Config.ARGB_8888,
				true);
		temBmp.recycle();
		//把相应的图片写入ImageView
		mImgVw1.setImageBitmap(mDrawSubtitle.drawSubtitle(
				mData.mBmpCroppedFiltered1, mData.stringC1,
				mData.stringE1, 0, focusEdgeL, mTypeface));
		mImgVw2.setImageBitmap(mDrawSubtitle.drawSubtitle(
				mData.mBmpCroppedFiltered2, mData.stringC2, mData.stringE2,
				0, focusEdgeL, mTypeface));
		//更改ifImgVwFilled数据
		ifImgVwFilled1=true;
		ifImgVwFilled2=true;
		//交换图片的id
		imgidTemp=imgid1;
		imgid1=imgid2;
		imgid2=imgidTemp;
		break;
	case 13:
		//采取轮转法交换图片信息
		//交换度数信息
		temDegree=mData.rotate1;
		mData.rotate1=mData.rotate3;
		mData.rotate3=temDegree;
		temDegree=mData.reverse1;
		mData.reverse1=mData.reverse3;
		mData.reverse3=temDegree;
		temDegree=mData.rotateExact1;
		mData.rotateExact1=mData.rotateExact3;
		mData.rotateExact3=temDegree;
		//交换滤镜信息
		temFilter=mData.filter1;
		mData.filter1=mData.filter3;
		mData.filter3=temFilter;
		temFilterRate=mData.filterRate1;
		mData.filterRate1=mData.filterRate3;
		mData.filterRate3=temFilterRate;
		
		//交换源图片信息
		temBmp=mData.mBmpOri1. copy(Bitmap.Config.ARGB_8888, true);
		mData.mBmpOri1=mData.mBmpOri3. copy(Bitmap.Config.ARGB_8888, true);
		mData.mBmpOri3=temBmp. copy(Bitmap.Config.ARGB_8888, true);
		temBmp.recycle();
		//交换裁剪后的图片信息
		temBmp=mData.mBmpCropped1. copy(Bitmap.Config.ARGB_8888, true);
		mData.mBmpCropped1=mData.mBmpCropped3. copy(Bitmap.Config.ARGB_8888, true);
		mData.mBmpCropped3=temBmp. copy(Bitmap.Config.ARGB_8888, true);
		//交换添加滤镜后的图片信息
		temBmp=mData.mBmpCroppedFiltered1. copy(Bitmap.Config.ARGB_8888, true);
		mData.mBmpCroppedFiltered1=mData.mBmpCroppedFiltered3. copy(Bitmap.Config.ARGB_8888, true);
		mData.mBmpCroppedFiltered3=temBmp. copy(Bitmap.Config.ARGB_8888, true);
		temBmp.recycle();
		//把相应的图片写入ImageView
		mImgVw1.setImageBitmap(mDrawSubtitle.drawSubtitle(mData.mBmpCroppedFiltered1, mData.stringC1,
				mData.stringE1, 0, focusEdgeL, mTypeface));
		mImgVw3.setImageBitmap(mDrawSubtitle.drawSubtitle(mData.mBmpCroppedFiltered3,
				mData.stringC3, mData.stringE3, 0, focusEdgeL,
				mTypeface));
		//更改ifImgVwFilled数据
		ifImgVwFilled1=true;
		ifImgVwFilled3=true;
		//交换图片的id
		imgidTemp=imgid1;
		imgid1=imgid3;
		imgid3=imgidTemp;
		break;
	case 23:
		//采取轮转法交换图片信息
		//交换度数信息
		temDegree=mData.rotate2;
		mData.rotate2=mData.rotate3;
		mData.rotate3=temDegree;
		temDegree=mData.reverse2;
		mData.reverse2=mData.reverse3;
		mData.reverse3=temDegree;
		temDegree=mData.rotateExact2;
		mData.rotateExact2=mData.rotateExact3;
		mData.rotateExact3=temDegree;
		//交换滤镜信息
		temFilter=mData.filter2;
		mData.filter2=mData.filter3;
		mData.filter3=temFilter;
		temFilterRate=mData.filterRate2;
		mData.filterRate2=mData.filterRate3;
		mData.filterRate3=temFilterRate;
		


		//交换源图片信息
		temBmp=mData.mBmpOri2. copy(Bitmap.Config.ARGB_8888, true);
		mData.mBmpOri2=mData.mBmpOri3. copy(Bitmap.Config.ARGB_8888, true);
		mData.mBmpOri3=temBmp. copy(Bitmap.Config.ARGB_8888, true);
		temBmp.recycle();
		//交换裁剪后的图片信息
		temBmp=mData.mBmpCropped2. copy(Bitmap.Config.ARGB_8888,
				true);
		mData.mBmpCropped2=mData.mBmpCropped3. copy(
				Bitmap.Config.ARGB_8888, true);
		mData.mBmpCropped3=temBmp. copy(Bitmap.Config.ARGB_8888,
				true);
		//交换添加滤镜后的图片信息
		temBmp=mData.mBmpCroppedFiltered2. copy(Bitmap.Config.ARGB_8888,
				true);
		mData.mBmpCroppedFiltered2=mData.mBmpCroppedFiltered3. copy(
				Bitmap.Config.ARGB_8888, true);
		mData.mBmpCroppedFiltered3=temBmp. copy(
				Bitmap.Config.ARGB_8888, true);
		temBmp.recycle();
		//把相应的图片写入ImageView
		mImgVw2.setImageBitmap(mDrawSubtitle.drawSubtitle(mData.mBmpCroppedFiltered2,
				mData.stringC2, mData.stringE2, 0, focusEdgeL,
				mTypeface));
		mImgVw3.setImageBitmap(mDrawSubtitle.drawSubtitle(mData.mBmpCroppedFiltered3,
				mData.stringC3, mData.stringE3, 0, focusEdgeL,
				mTypeface));
		//更改ifImgVwFilled数据
		ifImgVwFilled2=true;
		ifImgVwFilled3=true;
		//交换图片的id
		imgidTemp=imgid2;
		imgid2=imgid3;
		imgid3=imgidTemp;
		break;

	default:
		break;
	}
}

/**
 * 根据num来清空整个图片信息
 */
private void setEmptyImgVw(int num){

	// Returns a slot to the empty state: empty frame with subtitles, all three bitmaps recycled,
	// rotation values zeroed, filled flag cleared and id emptied. Any other num does nothing.
	switch (num) {
	case 1:
		//取消有创建过的图片
		mImgVw1.setImageBitmap(mDrawSubtitle.drawSubtitleEmptyImage(
				mData.getStringC1(), mData.getStringE1(), 0,
				focusEdgeL, mTypeface));
		//各种数据清零
		mData.recycleBmpCropped(1);
		mData.recycleBmpCroppedFiltered(1);
		mData.recycleBmpOri(1);
		mData.rotate1=0;
		mData.reverse1=0;
		mData.rotateExact1=0;
		//改变图片信息
		ifImgVwFilled1=false;
		//置空图片的所有id
		imgid1="";
		break;
	case 2:
		mImgVw2.setImageBitmap(mDrawSubtitle.drawSubtitleEmptyImage(
				mData.getStringC2(), mData.getStringE2(), 0,
				focusEdgeL, mTypeface));
		//各种数据清零
		mData.recycleBmpCropped(2);
		mData.recycleBmpCroppedFiltered(2);
		mData.recycleBmpOri(2);
		mData.rotate2=0;
		mData.reverse2=0;
		mData.rotateExact2=0;
		//改变图片信息
		ifImgVwFilled2=false;
		//置空图片的所有id
		imgid2="";
		break;
	case 3:
		mImgVw3.setImageBitmap(mDrawSubtitle.drawSubtitleEmptyImage(
				mData.getStringC3(), mData.getStringE3(), 0,
				focusEdgeL, mTypeface));
		//各种数据清零
		mData.recycleBmpCropped(3);
		mData.recycleBmpCroppedFiltered(3);
		mData.recycleBmpOri(3);
		mData.rotate3=0;
		mData.reverse3=0;
		mData.rotateExact3=0;
		//改变图片信息
		ifImgVwFilled3=false;
		//置空图片的所有id
		imgid3="";
		break;

	default:
		break;
	}
}
/**
 * Opens the system image picker for slot num. The request code num * 10 + 2 gives 12, 22 or 32,
 * which onActivityResult matches; a failure to start the picker is ignored.
 */
private void showCameraAlbumBtns(int num) { 
	int request;
	//从相册进入
	try { 
		Intent mIntent2Album = new Intent(Intent.ACTION_PICK,
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		request=num*10+2;
		startActivityForResult(mIntent2Album, request);
	} catch (Exception e) {
	}

}
/**
 * Zeroes rotation, flip and exact rotation of slot i, so a newly picked photo starts upright;
 * other values do nothing.
 */
private void clearRotateData(int i){

	switch (i) {
	case 1:
		mData.rotate1=0;
		mData.reverse1=0;
		mData.rotateExact1=0;
		break;
	case 2:
		mData.rotate2=0;
		mData.reverse2=0;
		mData.rotateExact2=0;
		break;
	case 3:
		mData.rotate3=0;
		mData.reverse3=0;
		mData.rotateExact3=0;
		break;

	default:
		break;
	}

}
/**
 * Handles only successful picks with request codes 12, 22 and 32; every other result passes
 * through to the superclass only.
 */
@Override
protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	super.onActivityResult(requestCode, resultCode, data);
	// 在手机相册中选择图片后
	if (resultCode == Activity.RESULT_OK
			&& (requestCode == 12 || requestCode == 22 || requestCode == 32)) {
			// The cursor is opened on the picked content URI and closed in the finally block, even
			// when decoding fails.
			Cursor mCursor = null;
			try {
				/**
				 * cursor mCursor 从相册获取的数据
				 */

				mCursor = getContentResolver().query(data.getData(), null, null,
						null, null);
				// 得到图片位置
				mCursor.moveToFirst();
				// File path from the "_data" column, decoded directly by BitmapFactory below.
				String mStrPhotoPath = mCursor.getString(mCursor
						.getColumnIndex("_data"));// 用户选择图片的绝对路径

				/**
				 * 把BitmapFactory.inJustDecodeBounds=true; 先得到图片的宽高数据 mFileW:图片宽
				 */
				BitmapFactory.Options optionsWH = new BitmapFactory.Options();
				// Bounds-only decode: reads width and height without allocating pixels.
				optionsWH.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(mStrPhotoPath, optionsWH);
				// 图片真实的宽高
				int mFileW, mFileH;
				mFileW = optionsWH.outWidth;
				mFileH = optionsWH.outHeight;
				// 把合适的缩放比例赋值给BitmapFactory.Options.inSampleSize
				BitmapFactory.Options shrink = new BitmapFactory.Options();
				// Integer sample size from the larger of long side / crop height and short side /
				// real width. Worked for a 4000 x 3000 photo on a 1080 px screen: 4000 / 1440 = 2
				// and 3000 / 1080 = 2, so 2; BitmapFactory treats values below 1 as 1.
				shrink.inSampleSize = Math.max(
						(Math.max(mFileW, mFileH) / mCropImgVwH),
						(Math.min(mFileW, mFileH) / screenRealWidth));

				// Each branch stores the media id, decodes, scales, fills the background and
				// resets rotation for its slot; after the branch the crop fragment opens without
				// the slide animation, tagged with the request code.
				if (requestCode == 12) {
					// 设置图片id
					imgid1 = mCursor.getInt(mCursor.getColumnIndex("_id")) + "";
					// 载入图片
					mData.mBmpOri1 = BitmapFactory.decodeFile(mStrPhotoPath,
							shrink);
					// The long side is scaled to mCropImgVwH. Worked: a 2000 x 1500 decode at rate
					// 1440 / 2000 = 0.72 becomes 1440 x 1080.
					int mBitmapLong = Math.max(mData.mBmpOri1.getWidth(),
							mData.mBmpOri1.getHeight());
					float rate = ((float) mCropImgVwH / (float) mBitmapLong);
					Matrix m = new Matrix();
					m.setScale(rate, rate);
					mData.mBmpOri1= Bitmap.createBitmap(
							mData.mBmpOri1, 0, 0, mData.mBmpOri1.getWidth(),
							mData.mBmpOri1.getHeight(), m, true);
					// MyBitmapUtil fills the bitmap's background with the given color value.
					mData.mBmpOri1= MyBitmapUtil.setBackgroundForBitmap(-15000805,
							mData.mBmpOri1, true);
					clearRotateData(1);
				} else if (requestCode == 22) {
					imgid2 = mCursor.getInt(mCursor.getColumnIndex("_id")) + "";
					mData.mBmpOri2 = BitmapFactory.decodeFile(mStrPhotoPath,
							shrink);
					int mBitmapLong = Math.max(mData.mBmpOri2.getWidth(),
							mData.mBmpOri2.getHeight());
					float rate = ((float) mCropImgVwH / (float) mBitmapLong);
					Matrix m = new Matrix();
					m.setScale(rate, rate);
					mData.mBmpOri2= Bitmap.createBitmap(
							mData.mBmpOri2, 0, 0, mData.mBmpOri2.getWidth(),
							mData.mBmpOri2.getHeight(), m, true);
					mData.mBmpOri2= MyBitmapUtil.setBackgroundForBitmap(-15000805,
							mData.mBmpOri2, true);
					clearRotateData(2);
				} else if (requestCode == 32) {
					imgid3 = mCursor.getInt(mCursor.getColumnIndex("_id")) + "";
					mData.mBmpOri3 = BitmapFactory.decodeFile(mStrPhotoPath,
							shrink);
					int mBitmapLong = Math.max(mData.mBmpOri3.getWidth(),
							mData.mBmpOri3.getHeight());
					float rate = ((float) mCropImgVwH / (float) mBitmapLong);
					Matrix m = new Matrix();
					m.setScale(rate, rate);
					mData.mBmpOri3= Bitmap.createBitmap(
							mData.mBmpOri3, 0, 0, mData.mBmpOri3.getWidth(),
							mData.mBmpOri3.getHeight(), m, true);
					mData.mBmpOri3= MyBitmapUtil.setBackgroundForBitmap(-15000805,
							mData.mBmpOri3, true);
					clearRotateData(3);
				}
				// 剪切图片
				cropFragmentAppear(requestCode, false);
			} catch (Exception e) {
				// Any failure here, such as a missing column or an undecodable file, shows a toast
				// and leaves the crop fragment unopened.
				showToast("获取相片失败");
			} finally {
				if (mCursor != null) {
					mCursor.close();
				}
				// The request is finished in every outcome, after the cursor is closed.
				this.finishActivity(requestCode);
			}
	}		
}

/**
 * 弹出裁剪Fragment
 * 参数num 选择图片的编号
 */
private void cropFragmentAppear(int num,boolean ifAnim){


	// The crop state makes the back key remove the crop fragment. A new fragment instance is added each
	// time, and the animation runs only when ifAnim is true.
	stateOfFilmActivity=STATE_FILM_CROP;
	// num is a request code: 12, 22 or 32 after a picker result, 11, 21 or 31 from a slot's crop
	// button. It becomes part of the fragment tag after "crop".
	mFilmCropFragment = new FilmCropFragment();
	mFragmentManager.beginTransaction()
	.add(R.id.film3_relativelyt_fragment, mFilmCropFragment, "crop"+num)
	.commit();
    // The container becomes visible at once; with ifAnim the panel slides in and the main layout
    // slides out.
    mLytFragment.setVisibility(View.VISIBLE);
    if(ifAnim){
		mLytFragment.startAnimation(mAnimRightIn);
	    lytAllMove(0);
    }
}
/**
 * 弹出滤镜Fragment
 */
private void filterFragmentAppear(int num){
	// The filter state makes the back key remove the filter fragment.
	stateOfFilmActivity=STATE_FILM_FILTER;
	// Tagged "filter" plus the slot number 1 to 3; the panel slides in and the main layout slides
	// out.
	mFilmFilterFragment = new FilmFilterFragment();
	mFragmentManager.beginTransaction()
	.add(R.id.film3_relativelyt_fragment, mFilmFilterFragment, "filter"+num)
	.commit();
    mLytFragment.setVisibility(View.VISIBLE);
    mLytFragment.startAnimation(mAnimRightIn);
    lytAllMove(0);
}

	@Override
	// 按返回键
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is always consumed here, and each state closes its own panel. The main state
		// and unknown states close any visible fragment or ask before leaving editing.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			switch (stateOfFilmActivity) {
			case STATE_FILM_MAIN:
				// In the main state a still-visible container is closed through
				// removeUnknowFragment, which clears every editor fragment; otherwise back asks
				// whether to leave editing.
				if(mLytFragment.getVisibility()==View.VISIBLE){
					removeUnknowFragment();
				}
				else{
					showWarnDialog(getString(R.string.sure_to_exit_editing),2);
				}
				break;
			case STATE_FILM_CROP:
				removeCropFragment(0, 0);
				break;

			case STATE_FILM_EDIT_ALL:
				removeEditSbttFragment();
				break;
			case STATE_FILM_SELECT_SUBTITLE:
				backSelectSubtitleFragment();
				break;
			case STATE_FILM_FILTER:
				removeFilterFragment();
				break;
			case STATE_FILM_MY_ALBUM:
				hideMyAlbum();
				break;
			default:
				if(mLytFragment.getVisibility()==View.VISIBLE){
					removeUnknowFragment();
				}
				else{
					showWarnDialog(getString(R.string.sure_to_exit_editing),2);
				}
				break;
			}
			return true;
		}
		else{
			return super.onKeyDown(keyCode, event);
		}
	}
	/**
	 * Fills or empties the selected slot from an album tap; it does nothing while an album load
	 * holds the lock, and exceptions are ignored. Tapping the id already in the slot empties it;
	 * another id marks the slot filled, takes the lock, starts the loading icon and decodes on a
	 * worker thread. Rotation resets either way.
	 */
	public void setImgFromMyAlbum(String id, String path , int pos){
		try {
			if(!getImgFromMyAlbumLock){
				switch (selectedImgOfAlbum) {
				case 0:
					break;
				case 1:
					// An id equal to the slot's current id means the same picture was tapped
					// again, which toggles it off.
					if (!imgid1.equals(id)) {
						// The slot is marked filled before its bitmap exists; handleFillImg draws
						// it once the worker has decoded it.
						ifImgVwFilled1=true;
						getImgFromMyAlbumLock=true;
						imgid1 = id;
						mMyAlbumAdapter.notifyDataSetChanged();
						//加载等待图标
						imgFlag1.setImageResource(R.drawable.select_img_loading);
						ViewAnimUtil.startLoading(mContext, imgFlag1);
						new Thread(new FillImgFromMyAlbumRunnable(selectedImgOfAlbum, path,this)).start();
					}
					else {
						ifImgVwFilled1=false;
						imgid1="";
						mMyAlbumAdapter.notifyDataSetChanged();
						mImgVw1.setImageBitmap(mDrawSubtitle.drawSubtitleEmptyImage(mData .getStringC1(), mData.getStringE1(),0, focusEdgeL, mTypeface));
						recycleBmp(1);
					}
					// Rotation data of the slot is reset both when filling and when emptying.
					mData.rotate1=0;
					mData.reverse1=0;
					mData.rotateExact1=0;

					break;
				case 2:
					if (!imgid2.equals(id)) {
						ifImgVwFilled2=true;
						getImgFromMyAlbumLock=true;
						imgid2 = id;
						mMyAlbumAdapter.notifyDataSetChanged();
						//加载等待图标
						imgFlag2.setImageResource(R.drawable.select_img_loading);
						ViewAnimUtil.startLoading(mContext, imgFlag2);
						new Thread(new FillImgFromMyAlbumRunnable(selectedImgOfAlbum, path,this)).start();
					}
					else {
						ifImgVwFilled2=false;
						imgid2="";
						mMyAlbumAdapter.notifyDataSetChanged();
						mImgVw2.setImageBitmap(mDrawSubtitle.drawSubtitleEmptyImage(mData .getStringC2(), mData.getStringE2(),0, focusEdgeL, mTypeface));
						recycleBmp(2);
					}
					mData.rotate2=0;
					mData.reverse2=0;
					mData.rotateExact2=0;
					break;
				case 3:
					if (!imgid3.equals(id)) {
						ifImgVwFilled3=true;
						getImgFromMyAlbumLock=true;
						imgid3 = id;
						mMyAlbumAdapter.notifyDataSetChanged();
						//加载等待图标
						imgFlag3.setImageResource(R.drawable.select_img_loading);
						ViewAnimUtil.startLoading(mContext, imgFlag3);
						new Thread(new FillImgFromMyAlbumRunnable(selectedImgOfAlbum, path,this)).start();
					}
					else {
						ifImgVwFilled3=false;
						imgid3="";
						mMyAlbumAdapter.notifyDataSetChanged();
						mImgVw3.setImageBitmap(mDrawSubtitle.drawSubtitleEmptyImage(mData .getStringC3(), mData.getStringE3(),0, focusEdgeL, mTypeface));
						recycleBmp(3);
					}
					mData.rotate3=0;
					mData.reverse3=0;
					mData.rotateExact3=0;
					break;

				default:
					break;
				}

			}	
		} catch (Exception e) {
		}
	}
	/**
	 * 从我的相册获取图片的线程
	 */
	private static class FillImgFromMyAlbumRunnable implements Runnable {
		/**
		 * The slot number is copied when the runnable is made, so a later change of
		 * selectedImgOfAlbum cannot redirect this load.
		 */
		private int selectedImg;
		private String path;
		private WeakReference<FilmActivity> reference;
		FillImgFromMyAlbumRunnable(int img,String filePath,FilmActivity activity){
			this.selectedImg=img;
			this.path=filePath;
			this.reference = new  WeakReference<FilmActivity>(activity);
		}
		@Override
		public void run() {
			// Does nothing if the activity has been collected.
			FilmActivity activity = reference.get();
			if(activity!=null){
				activity.fillImgFromMyAlbum(selectedImg,path);
			}
		}
	}

	/**
	 * A drag starts only from a filled slot while idle (the main state); returning true consumes
	 * the long press, false lets it fall through.
	 */
	@Override
	public boolean onLongClick(View v) {
		switch (v.getId()) {
		case R.id.imgvw1:
			if (ifImgVwFilled1 && stateOfFilmActivity == STATE_FILM_MAIN) {
				movingImgVwShow(1);
				// movingImgVwNum is set so the focus redraws keep this slot empty for the whole
				// drag.
				movingImgVwNum = 1;
				return true;
			} else {
				return false;
			}
		case R.id.imgvw2:
			if (ifImgVwFilled2 && stateOfFilmActivity == STATE_FILM_MAIN) {
				movingImgVwShow(2);
				movingImgVwNum = 2;
				return true;
			} else {
				return false;
			}
		case R.id.imgvw3:
			if (ifImgVwFilled3 && stateOfFilmActivity == STATE_FILM_MAIN) {
				movingImgVwShow(3);
				movingImgVwNum = 3;
				return true;
			} else {
				return false;
			}
		default:
			return false;
		}
	}

	//Fragment被右滑出动画后运行的监听类
	private class FragmentRightOutListener implements Animation.AnimationListener {

		/**
		 * State passed to clearFragment when the slide-out ends, naming which fragment to remove;
		 * STATE_FILM_MAIN removes all of them.
		 */
		int mState;

		FragmentRightOutListener(int state) {
			mState = state;
		}

		/**
		 * Takes the animation lock and slides the main layout back in while the panel leaves.
		 */
		@Override
		public void onAnimationStart(Animation animation) {
			animLock = true;
			lytAllMove(1);
		}
		@Override
		public void onAnimationEnd(Animation animation) {
			// The fragment is removed only after the slide ends, and the lock is released after
			// it.
			clearFragment(mState);
			animLock = false;
		}
		@Override
		public void onAnimationRepeat(Animation animation) {
		}
	}

	//根据相册中选取的新照片，填充每个imgVw
	private void fillImgFromMyAlbum(int selectedImg, String path) {

		// Runs on the worker thread for one slot: decode at a reduced size, fill background, scale
		// the long side to mCropImgVwH, cut the film format at real width, apply the slot's
		// current filter, then send the slot number to mFillImgHandler.
		BitmapFactory.Options options_getWH;
		BitmapFactory.Options options_2fillImg;

		try {
		switch (selectedImg) {
		case 1:
			// Bounds-only decode for the sample size.
			options_getWH = new BitmapFactory.Options();
			options_getWH.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, options_getWH);

			int mFile_w = options_getWH.outWidth;
			int mFile_h = options_getWH.outHeight;

			options_2fillImg = new BitmapFactory.Options();
			// Float division, truncated: for a 4000 x 3000 photo with crop height 1440 and width
			// 1080, max(2.78, 2.78) gives 2.
			options_2fillImg.inSampleSize = (int) Math.max((float) Math.max(
					mFile_w, mFile_h) / mCropImgVwH, (float) Math.min(mFile_w,
					mFile_h) / screenRealWidth);
			mData.mBmpOri1 = BitmapFactory.decodeFile(path, options_2fillImg);
			// Here the background is filled before scaling, the reverse of the picker path in
			// onActivityResult.
			mData.mBmpOri1 = MyBitmapUtil.setBackgroundForBitmap(-15000805,
					mData.mBmpOri1, true);

			int mBitmapLong = Math.max(mData.mBmpOri1.getWidth(), mData.mBmpOri1.getHeight());
			float rate = (float) mCropImgVwH / mBitmapLong;
	        // Scaling is skipped only when the long side already equals mCropImgVwH.
	        if (rate != 1) {
	            Matrix m = new Matrix();  
	            m.setScale(rate, rate);
	            mData.mBmpOri1 = Bitmap.createBitmap(mData.mBmpOri1, 0, 0, mData.mBmpOri1.getWidth(), mData.mBmpOri1.getHeight(), m, true);
	        }
			// Cuts the slot-shaped bitmap at real width, then applies the slot's current filter
			// and rate, so a filter set earlier on this slot carries over to the new photo.
			mData.mBmpCropped1 = MyBitmapUtil.getCropFilmFormat(mData.mBmpOri1, screenRealWidth);
			mData.mBmpCroppedFiltered1 = mDrawSubtitle.filmFilter(mData.mBmpCropped1, mData.filter1, mData.filterRate1);
			// The message number is the slot, read by handleFillImg.
			mFillImgHandler.sendEmptyMessage(1);
			break;
		case 2:
			options_getWH = new BitmapFactory.Options();
			options_getWH.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, options_getWH);

			mFile_w = options_getWH.outWidth;
			mFile_h = options_getWH.outHeight;

			options_2fillImg = new BitmapFactory.Options();
			options_2fillImg.inSampleSize = (int) Math.max((float) Math.max(
					mFile_w, mFile_h) / mCropImgVwH, (float) Math.min(mFile_w,
					mFile_h) / screenRealWidth);
			mData.mBmpOri2 = BitmapFactory.decodeFile(path, options_2fillImg);
			mData.mBmpOri2 = MyBitmapUtil.setBackgroundForBitmap(-15000805,
					mData.mBmpOri2, true);

			mBitmapLong = Math.max(mData.mBmpOri2.getWidth(), mData.mBmpOri2.getHeight());
			rate = (float) mCropImgVwH / mBitmapLong;
	        if (rate != 1) {
	            Matrix m = new Matrix();  
	            m.setScale(rate, rate);
	            mData.mBmpOri2 = Bitmap.createBitmap(mData.mBmpOri2, 0, 0, mData.mBmpOri2.getWidth(), mData.mBmpOri2.getHeight(), m, true);
	        }
			mData.mBmpCropped2 = MyBitmapUtil.getCropFilmFormat(mData.mBmpOri2, screenRealWidth);
			mData.mBmpCroppedFiltered2 = mDrawSubtitle.filmFilter(mData.mBmpCropped2, mData.filter2, mData.filterRate2);
			mFillImgHandler.sendEmptyMessage(2);
			break;
		case 3:
			options_getWH = new BitmapFactory.Options();
			options_getWH.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, options_getWH);

			mFile_w = options_getWH.outWidth;
			mFile_h = options_getWH.outHeight;

			options_2fillImg = new BitmapFactory.Options();
			options_2fillImg.inSampleSize = (int) Math.max((float) Math.max(mFile_w, mFile_h) / mCropImgVwH,
					(float) Math.min(mFile_w,mFile_h) / screenRealWidth);
			mData.mBmpOri3 = BitmapFactory.decodeFile(path, options_2fillImg);
			mData.mBmpOri3 = MyBitmapUtil.setBackgroundForBitmap(-15000805,
					mData.mBmpOri3, true);

			mBitmapLong = Math.max(mData.mBmpOri3.getWidth(), mData.mBmpOri3.getHeight());
			rate = (float) mCropImgVwH / mBitmapLong;
	        if (rate != 1) {
	            Matrix m = new Matrix();  
	            m.setScale(rate, rate);
	            mData.mBmpOri3 = Bitmap.createBitmap(mData.mBmpOri3, 0, 0, mData.mBmpOri3.getWidth(), mData.mBmpOri3.getHeight(), m, true);
	        }
			mData.mBmpCropped3 = MyBitmapUtil.getCropFilmFormat(mData.mBmpOri3, screenRealWidth);
			mData.mBmpCroppedFiltered3 = mDrawSubtitle.filmFilter(mData.mBmpCropped3, mData.filter3, mData.filterRate3);
			mFillImgHandler.sendEmptyMessage(3);
		}
		} catch (Exception e) {
			// An undecodable photo leaves the slot empty and releases the album lock on the UI thread.
			final int slot = selectedImg;
			// Posting to the handler moves the cleanup onto the UI thread, where views can be
			// changed.
			mFillImgHandler.post(new Runnable() {
				@Override
				public void run() {
					setEmptyImgVw(slot);
					// Picks the flag of the failed slot so its loading icon can be reset.
					ImageView flag = slot == 1 ? imgFlag1 : (slot == 2 ? imgFlag2 : imgFlag3);
					flag.setImageResource(R.drawable.select_img);
					flag.clearAnimation();
					getImgFromMyAlbumLock = false;
					mMyAlbumAdapter.notifyDataSetChanged();
				}
			});
		}

	}

	/**
	 * Runs on the UI thread after a successful album decode: draws the slot with 0 where the focus
	 * methods pass focusEdgeL, resets the slot's flag icon and stops its loading animation, then
	 * releases the album lock and notifies the adapter. Exceptions are ignored.
	 */
	private void handleFillImg(Message msg) {
		try {
			switch (msg.what) {
			case 1:
				mImgVw1.setImageBitmap(mDrawSubtitle.drawSubtitle(
						mData.mBmpCroppedFiltered1, mData.stringC1,
						mData.stringE1, 0, 0, mTypeface));
				imgFlag1.setImageResource(R.drawable.select_img);
				imgFlag1.clearAnimation();
				break;
			case 2:
				mImgVw2.setImageBitmap(mDrawSubtitle.drawSubtitle(
						mData.mBmpCroppedFiltered2, mData.stringC2,
						mData.stringE2, 0, 0, mTypeface));
				imgFlag2.setImageResource(R.drawable.select_img);
				imgFlag2.clearAnimation();
				break;
			case 3:
				mImgVw3.setImageBitmap(mDrawSubtitle.drawSubtitle(
						mData.mBmpCroppedFiltered3, mData.stringC3,
						mData.stringE3, 0, 0, mTypeface));
				imgFlag3.setImageResource(R.drawable.select_img);
				imgFlag3.clearAnimation();
				break;
			default:
				break;
			}
			// The lock is released after any message code, so another pick can start.
			getImgFromMyAlbumLock = false;
			mMyAlbumAdapter.notifyDataSetChanged();
		} catch (Exception e) {
		}
	}

	/**
	 * Slides the container out and, when the slide ends, clears every editor fragment; ignored
	 * while another panel animation runs.
	 */
	public void removeUnknowFragment() {
		if (!animLock) {
			Animation mAnimRightOut = AnimationUtils.loadAnimation(mContext,
					R.anim.subview_right_out);
			mAnimRightOut.setAnimationListener(new FragmentRightOutListener(STATE_FILM_MAIN));
			mLytFragment.startAnimation(mAnimRightOut);
			// The container is set invisible right after the slide-out starts.
			mLytFragment.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * flag names the slot (1 to 3) that gets the image-in animation once the crop fragment is
	 * gone; other values animate none. animFlag 1 fades out without moving the main layout, and
	 * any other value slides out and slides the main layout back in.
	 */
	public void removeCropFragment(int flag, int animFlag) {
		if (!animLock) {
			Animation mAnimRightOut;
			if (animFlag == 1) {// animFlag为1时使用淡出动画
				mAnimRightOut = AnimationUtils.loadAnimation(mContext,
						R.anim.fragment_alpha_out);
				mAnimRightOut.setAnimationListener(new CropFragmentOutListener(
						flag, false));
			} else {// 否则使用右滑动画
				mAnimRightOut = AnimationUtils.loadAnimation(mContext,
						R.anim.subview_right_out);
				mAnimRightOut.setAnimationListener(new CropFragmentOutListener(
						flag, true));
			}
			mLytFragment.startAnimation(mAnimRightOut);
			mLytFragment.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Slides the filter panel out and removes it when the slide ends; ignored during another panel
	 * animation.
	 */
	public void removeFilterFragment() {
		if (!animLock) {
			Animation mAnimRightOut = AnimationUtils.loadAnimation(mContext, R.anim.subview_right_out);
			mAnimRightOut.setAnimationListener(new FragmentRightOutListener(STATE_FILM_FILTER));
			mLytFragment.startAnimation(mAnimRightOut);
			mLytFragment.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Slides the edit-all panel out and removes it when the slide ends; ignored during another
	 * panel animation.
	 */
	public void removeEditSbttFragment() {
		if (!animLock) {
			Animation mAnimRightOut = AnimationUtils.loadAnimation(mContext, R.anim.subview_right_out);
			mAnimRightOut.setAnimationListener(new FragmentRightOutListener(STATE_FILM_EDIT_ALL));
			mLytFragment.startAnimation(mAnimRightOut);
			mLytFragment.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Set from outside when the subtitle fragment enters or leaves its search view.
	 */
	public void setSelectSubtitleFragmentSearch(Boolean b) {
		selectSubtitleFragmentSearch = b;
	}

	/**
	 * Back from the subtitle panel: with search results shown it only hides them; otherwise the
	 * panel slides out and is hidden when the slide ends.
	 */
	public void backSelectSubtitleFragment() {
		if (!animLock) {
			if (!selectSubtitleFragmentSearch) {
				Animation mAnimRightOut = AnimationUtils.loadAnimation(mContext,
						R.anim.subview_right_out);
				mAnimRightOut.setAnimationListener(new FragmentRightOutListener(STATE_FILM_SELECT_SUBTITLE));
				mLytFragment.startAnimation(mAnimRightOut);
				mLytFragment.setVisibility(View.INVISIBLE);
			} else if (mFilmSubtitleFragment != null) {
				mFilmSubtitleFragment.hideSearchResult(true);
			}
		}
	}

	/**
	 * Closes the subtitle panel whether or not search results are shown; ignored during another
	 * panel animation.
	 */
	public void hideSelectSubtitleFragment() {
		if (!animLock) {
			Animation mAnimRightOut = AnimationUtils.loadAnimation(mContext,
					R.anim.subview_right_out);
			mAnimRightOut.setAnimationListener(new FragmentRightOutListener(STATE_FILM_SELECT_SUBTITLE));
			mLytFragment.startAnimation(mAnimRightOut);
			mLytFragment.setVisibility(View.INVISIBLE);
		}
	}

	//跳转到社区界面并关闭当前页面
	private void intent2Community() {
		// mData is dropped before leaving.
		mData = null;
		Intent intent = new Intent(FilmActivity.this, CommunityActivity.class);
		// NEW_TASK with CLEAR_TASK starts the community screen on a fresh task, so back does not
		// return to this editor.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// 清空原有任务栈
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		// The community screen receives 2 under "fromWhere".
		intent.putExtra("fromWhere", 2);
		startActivity(intent);
		finish();
		overridePendingTransition(R.anim.activity_left_in,
				R.anim.activity_right_out);
	}

	/**
	 * Ends an editor panel after its slide-out. Each branch removes its fragment, or hides it for
	 * the subtitle panel, and returns the state to main only if that fragment existed, so calling
	 * it twice is harmless.
	 */
	private void clearFragment(int state) {
		switch (state) {
		// The main state clears every editor fragment; each branch below does nothing if its
		// fragment is absent.
		case STATE_FILM_MAIN:
			clearFragment(STATE_FILM_CROP);
			clearFragment(STATE_FILM_FILTER);
			clearFragment(STATE_FILM_EDIT_ALL);
			clearFragment(STATE_FILM_SELECT_SUBTITLE);
			break;
		case STATE_FILM_CROP:
			if (mFilmCropFragment != null) {
				mFragmentManager.beginTransaction()
						.remove(mFilmCropFragment).commit();
				mFilmCropFragment = null;
				stateOfFilmActivity = STATE_FILM_MAIN;
			}
			break;
		case STATE_FILM_SELECT_SUBTITLE:
			// The subtitle fragment is hidden, not removed, so the subtitle button can show the
			// same instance again and refresh it.
			if (mFilmSubtitleFragment != null && !mFilmSubtitleFragment.isHidden()) {
				mFragmentManager.beginTransaction().hide(mFilmSubtitleFragment).commit();
				// Open search results are hidden together with the panel.
				if (selectSubtitleFragmentSearch) {
					mFilmSubtitleFragment.hideSearchResult(false);
				}
				stateOfFilmActivity = STATE_FILM_MAIN;
			}
			break;
		case STATE_FILM_EDIT_ALL:
			if (mFilmEditAllFragment != null) {
				mFragmentManager.beginTransaction().remove(mFilmEditAllFragment)
						.commit();
				mFilmEditAllFragment = null;
				stateOfFilmActivity = STATE_FILM_MAIN;
			}
			break;
		case STATE_FILM_FILTER:
			if (mFilmFilterFragment != null) {
				mFragmentManager.beginTransaction().remove(mFilmFilterFragment)
						.commit();
				mFilmFilterFragment = null;
				stateOfFilmActivity = STATE_FILM_MAIN;
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Starts a drag from slot num: places the floating copy on the touch point, animates it from
	 * the slot's centre and full width to the finger, hides the slot's picture, then swaps the
	 * camera buttons and bottom bar for the dustbin.
	 */
	private void movingImgVwShow(int num) {
		// 1、设置可移动的imgVw的位置参数
		mImgVwMoving = (ImageView) findViewById(R.id.film3_imgvw_moving);
		// Margins centre the copy on screenX, screenY; right and bottom margins may go negative
		// near the edges.
		mImgVwMovingParams.leftMargin = this.screenX - mImgVwMovingW / 2;
		mImgVwMovingParams.topMargin = this.screenY - mImgVwMovingH / 2;
		mImgVwMovingParams.rightMargin = -mImgVwMovingW / 2
				+ this.screenWidth - this.screenX;
		mImgVwMovingParams.bottomMargin = -mImgVwMovingH / 2
				+ this.screenHeight - this.screenY;
		mImgVwMoving.setLayoutParams(mImgVwMovingParams);

		// 2、从被拖动的imgVw位置缩放并移动到点击位置的动画
		AnimationSet mAnimation = new AnimationSet(true);
		// Scale runs from 1.25 to 1 around the copy's centre, so it starts as wide as the slot.
		ScaleAnimation mScaleAnimation = new ScaleAnimation(1
				/ movingImgVwScaleRate, 1, 1 / movingImgVwScaleRate, 1,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		mScaleAnimation.setDuration(188);
		TranslateAnimation mTranslateAnimation;
		// Translation starts at the offset from the finger to the slot centre and ends at 0.
		// Worked for slot 2 with title band 274, belt 73 and slot height 459: centre y 274 + 146 +
		// 688.5 = 1108.5, so a finger at 979 starts the copy 129.5 px lower.
		if (num == 1)
			mTranslateAnimation = new TranslateAnimation(screenWidth / 2
					- this.screenX,0,
					mLayout3ImgVwMT + mLengthBlackBelt + mImgVwH * 0.5f- this.screenY, 0);
		else if (num == 2)
			mTranslateAnimation = new TranslateAnimation(screenWidth / 2
					- this.screenX,0,
					mLayout3ImgVwMT + mLengthBlackBelt * 2 + mImgVwH * 1.5f- this.screenY, 0);
		else
			mTranslateAnimation = new TranslateAnimation(screenWidth / 2
					- this.screenX,0,
					mLayout3ImgVwMT + mLengthBlackBelt * 3 + mImgVwH * 2.5f- this.screenY, 0);

		mTranslateAnimation.setDuration(188);
		mAnimation.setInterpolator(new DecelerateInterpolator());
		mAnimation.addAnimation(mScaleAnimation);
		mAnimation.addAnimation(mTranslateAnimation);
		mImgVwMoving.startAnimation(mAnimation);

		// 3、选取被拖动的图，修改全局变量、状态机等等;
		// 将要拖动的图所属数据藏起来
		switch (num) {
		case 1:
			stateOfFilmActivity = STATE_FILM_MOVING1;
			// The copy shows a duplicate of the filtered bitmap at 68% opacity, so the slot's own
			// bitmap stays intact for the drop.
			mImgVwMoving.setImageBitmap(mData.mBmpCroppedFiltered1.copy(
					Bitmap.Config.ARGB_8888, true));
			mImgVwMoving.setAlpha(0.68f);
			// The source slot is redrawn as a highlighted empty frame.
			mImgVw1.setImageBitmap(mDrawSubtitle.drawSubtitleEmptyImage(
					mData.stringC1, mData.stringE1, -1720733188, focusEdgeL,
					mTypeface));
			// Focus starts on the source slot, so the first move over it triggers no redraw.
			focusAreaNum = 1;
			break;
		case 2:
			stateOfFilmActivity = STATE_FILM_MOVING2;
			mImgVwMoving.setImageBitmap(mData.mBmpCroppedFiltered2.copy(
					Bitmap.Config.ARGB_8888, true));
			mImgVwMoving.setAlpha(0.68f);
			mImgVw2.setImageBitmap(mDrawSubtitle.drawSubtitleEmptyImage(
					mData.stringC2, mData.stringE2, -1720733188, focusEdgeL,
					mTypeface));
			focusAreaNum = 2;
			break;
		case 3:
			stateOfFilmActivity = STATE_FILM_MOVING3;
			mImgVwMoving.setImageBitmap(mData.mBmpCroppedFiltered3.copy(
					Bitmap.Config.ARGB_8888, true));
			mImgVwMoving.setAlpha(0.68f);
			mImgVw3.setImageBitmap(mDrawSubtitle.drawSubtitleEmptyImage(
					mData.stringC3, mData.stringE3, -1720733188, focusEdgeL,
					mTypeface));
			focusAreaNum = 3;
			break;
		default:
			break;
		}

		// 4、隐藏imgBtn_Camera并显示垃圾桶图标
		cameraIconHide(false);
		// cameraIconHide(false) above keeps the back button; the dustbin bar replaces the bottom
		// bar for the drag.
		dustbinShow();
		mImgVwMoving.setVisibility(View.VISIBLE);
	}

	/**
	 * Acts only when the bar is visible, so repeated calls do not replay the animation.
	 */
	private void bottomBtnsHide() {
		if (mLytBottom.getVisibility() == View.VISIBLE) {
			mLytBottom.setVisibility(View.INVISIBLE);
			Animation AnimDownOut = AnimationUtils.loadAnimation(mContext, R.anim.anim_down_out);
			mLytBottom.startAnimation(AnimDownOut);
		}
	}

	/**
	 * Acts only when the bar is hidden, so repeated calls do not replay the animation.
	 */
	private void bottomBtnsShow() {
		if (mLytBottom.getVisibility() != View.VISIBLE) {
			mLytBottom.setVisibility(View.VISIBLE);
			Animation AnimDownIn = AnimationUtils.loadAnimation(mContext,R.anim.anim_down_in);
			mLytBottom.startAnimation(AnimDownIn);
		}
	}

	/**
	 * Always animates, without checking the current visibility, and hides the bottom bar at the
	 * same time.
	 */
	private void dustbinShow() {
		mReltvLytBottomDustbin.setVisibility(View.VISIBLE);
		Animation AnimTopIn = AnimationUtils.loadAnimation(mContext,	R.anim.anim_top_in);
		mReltvLytBottomDustbin.startAnimation(AnimTopIn);
		// The background is set again on every show.
		mReltvLytBottomDustbin.setBackgroundColor(-592138);
		mImgBtnDustbin.setImageResource(R.drawable.trash);
		mLytBottom.setVisibility(View.INVISIBLE);
		Animation AnimDownOut = AnimationUtils.loadAnimation(mContext, R.anim.anim_down_out);
		mLytBottom.startAnimation(AnimDownOut);
	}

	/**
	 * Reverse of dustbinShow: the dustbin bar leaves and the bottom bar comes back, both animated.
	 */
	private void dustbinHide() {
		mReltvLytBottomDustbin.setVisibility(View.INVISIBLE);
		Animation AnimTopOut = AnimationUtils.loadAnimation(mContext, R.anim.anim_top_out);
		mReltvLytBottomDustbin.startAnimation(AnimTopOut);
		mReltvLytBottomDustbin.setBackgroundColor(-592138);
		mLytBottom.setVisibility(View.VISIBLE);
		Animation AnimDownIn = AnimationUtils.loadAnimation(mContext,	R.anim.anim_down_in);
		mLytBottom.startAnimation(AnimDownIn);
	}

	/**
	 * Hides the visible camera buttons with one shared animation; the back button is hidden too
	 * only when hideBackBtn is true and it is visible.
	 */
	private void cameraIconHide(boolean hideBackBtn) {
		Animation hideAnim = AnimationUtils.loadAnimation(mContext,
				R.anim.anim_hide2center);
		if (mImgBtnCamera1.getVisibility() == View.VISIBLE) {
			mImgBtnCamera1.setVisibility(View.INVISIBLE);
			mImgBtnCamera1.startAnimation(hideAnim);
		}
		if (mImgBtnCamera2.getVisibility() == View.VISIBLE) {
			mImgBtnCamera2.setVisibility(View.INVISIBLE);
			mImgBtnCamera2.startAnimation(hideAnim);
		}
		if (mImgBtnCamera3.getVisibility() == View.VISIBLE) {
			mImgBtnCamera3.setVisibility(View.INVISIBLE);
			mImgBtnCamera3.startAnimation(hideAnim);
		}
		if (hideBackBtn && backImgBtn != null
				&& backImgBtn.getVisibility() == View.VISIBLE) {
			backImgBtn.setVisibility(View.INVISIBLE);
			backImgBtn.startAnimation(hideAnim);
		}
	}

	/**
	 * Shows camera buttons only for empty slots, animated from the centre; the back button returns
	 * only when backBtn is true and it is hidden.
	 */
	private void cameraIconShow(boolean backBtn) {
		Animation anim = AnimationUtils.loadAnimation(mContext,
				R.anim.anim_show_from_center);
		if (ifImgVwFilled1 == false) {
			mImgBtnCamera1.setVisibility(View.VISIBLE);
			mImgBtnCamera1.startAnimation(anim);
		}
		if (ifImgVwFilled2 == false) {
			mImgBtnCamera2.setVisibility(View.VISIBLE);
			mImgBtnCamera2.startAnimation(anim);
		}
		if (ifImgVwFilled3 == false) {
			mImgBtnCamera3.setVisibility(View.VISIBLE);
			mImgBtnCamera3.startAnimation(anim);
		}
		if (backBtn && backImgBtn != null
				&& backImgBtn.getVisibility() != View.VISIBLE) {
			backImgBtn.setVisibility(View.VISIBLE);
			backImgBtn.startAnimation(anim);
		}
	}

	/**
	 * Shows the per-slot action dialog under slot num, with crop, filter, save and share cells;
	 * each button gets a listener that knows the slot and the dialog.
	 */
	private void showHorizontalBtns(final int num) {
		int mLytMargin = (int) (0.008f * screenWidth);
		// Cells are 14% of screenWidth square, with button icons at 68% of the cell.
		final int mImgBtnLength = (int) (0.14f * screenWidth);
		int mImgBtnPadding = 5;
		LayoutInflater factory = getLayoutInflater();
		final View mViewButtonsDialog = factory.inflate(
				R.layout.dialog_film3_buttons, null);
		LinearLayout l1 = (LinearLayout) mViewButtonsDialog
				.findViewById(R.id.film3_lyt_1);
		LinearLayout l2 = (LinearLayout) mViewButtonsDialog
				.findViewById(R.id.film3_lyt_2);
		LinearLayout l3 = (LinearLayout) mViewButtonsDialog
				.findViewById(R.id.film3_lyt_3);
		LinearLayout l4 = (LinearLayout) mViewButtonsDialog
				.findViewById(R.id.film3_lyt_4);
		MarginLayoutParams lytParam1 = (MarginLayoutParams) l1
				.getLayoutParams();
		lytParam1.width = mImgBtnLength;
		lytParam1.height = mImgBtnLength;
		lytParam1.setMargins(mLytMargin / 2, 5 * mLytMargin, mLytMargin / 2,
				4 * mLytMargin);
		l1.setLayoutParams(lytParam1);
		MarginLayoutParams lytParam2 = (MarginLayoutParams) l2
				.getLayoutParams();
		lytParam2.width = mImgBtnLength;
		lytParam2.height = mImgBtnLength;
		lytParam2.setMargins(mLytMargin / 2, 5 * mLytMargin, mLytMargin / 2,
				4 * mLytMargin);
		l2.setLayoutParams(lytParam2);
		MarginLayoutParams lytParam3 = (MarginLayoutParams) l3
				.getLayoutParams();
		lytParam3.width = mImgBtnLength;
		lytParam3.height = mImgBtnLength;
		lytParam3.setMargins(mLytMargin / 2, 5 * mLytMargin, mLytMargin / 2,
				4 * mLytMargin);
		l3.setLayoutParams(lytParam3);
		MarginLayoutParams lytParam4 = (MarginLayoutParams) l4
				.getLayoutParams();
		lytParam4.width = mImgBtnLength;
		lytParam4.height = mImgBtnLength;
		lytParam4.setMargins(mLytMargin / 2, 5 * mLytMargin, mLytMargin / 2,
				4 * mLytMargin);
		l4.setLayoutParams(lytParam4);
		l3.setVisibility(View.GONE);
		ImageButton mImgBtnCrop = (ImageButton) mViewButtonsDialog
				.findViewById(R.id.imgbtn_film3_dialog1);
		ImageButton mImgBtnFilter = (ImageButton) mViewButtonsDialog
				.findViewById(R.id.imgbtn_film3_dialog2);
		ImageButton mImgBtnSave = (ImageButton) mViewButtonsDialog
				.findViewById(R.id.imgbtn_film3_dialog3);
		ImageButton mImgBtnShare = (ImageButton) mViewButtonsDialog
				.findViewById(R.id.imgbtn_film3_dialog4);
		int imgbtnLength = (int) (mImgBtnLength * 0.68f);
		MarginLayoutParams imgbtnCropParam = (MarginLayoutParams) mImgBtnCrop
				.getLayoutParams();
		imgbtnCropParam.width = imgbtnLength;
		imgbtnCropParam.height = imgbtnLength;
		mImgBtnCrop.setLayoutParams(imgbtnCropParam);
		MarginLayoutParams imgbtnFilterParam = (MarginLayoutParams) mImgBtnFilter
				.getLayoutParams();
		imgbtnFilterParam.width = imgbtnLength;
		imgbtnFilterParam.height = imgbtnLength;
		mImgBtnFilter.setLayoutParams(imgbtnFilterParam);
		MarginLayoutParams imgbtnSaveParam = (MarginLayoutParams) mImgBtnSave
				.getLayoutParams();
		imgbtnSaveParam.width = imgbtnLength;
		imgbtnSaveParam.height = imgbtnLength;
		mImgBtnSave.setLayoutParams(imgbtnSaveParam);
		MarginLayoutParams imgbtnShareParam = (MarginLayoutParams) mImgBtnShare
				.getLayoutParams();
		imgbtnShareParam.width = imgbtnLength;
		imgbtnShareParam.height = imgbtnLength;
		mImgBtnShare.setLayoutParams(imgbtnShareParam);

		mImgBtnCrop.setPadding(mImgBtnPadding, mImgBtnPadding, mImgBtnPadding,
				mImgBtnPadding);
		mImgBtnFilter.setPadding(mImgBtnPadding, mImgBtnPadding,
				mImgBtnPadding, mImgBtnPadding);
		mImgBtnSave.setPadding(mImgBtnPadding, mImgBtnPadding, mImgBtnPadding,
				mImgBtnPadding);
		mImgBtnShare.setPadding(mImgBtnPadding, mImgBtnPadding,
				mImgBtnPadding, mImgBtnPadding);
		mImgBtnCrop.setImageDrawable(PressedButtonUtil.grayButtonDrawableC(
				R.drawable.film3_crop, mContext, 0.8f));
		mImgBtnFilter.setImageDrawable(PressedButtonUtil.grayButtonDrawableC(
				R.drawable.film3_filter, mContext, 0.8f));
		mImgBtnSave.setImageDrawable(PressedButtonUtil.grayButtonDrawableC(
				R.drawable.film3_save1, mContext, 0.8f));
		mImgBtnShare.setImageDrawable(PressedButtonUtil.grayButtonDrawableC(
				R.drawable.film3_share1, mContext, 0.8f));
		TextView t1 = (TextView) mViewButtonsDialog
				.findViewById(R.id.txt_film3_1);
		TextView t2 = (TextView) mViewButtonsDialog
				.findViewById(R.id.txt_film3_2);
		TextView t3 = (TextView) mViewButtonsDialog
				.findViewById(R.id.txt_film3_3);
		TextView t4 = (TextView) mViewButtonsDialog
				.findViewById(R.id.txt_film3_4);
		float t = 0.030f * screenWidth;
		int paddingT = (int) (screenWidth * 0.004f);
		t1.setTextSize(TypedValue.COMPLEX_UNIT_PX, t);
		t2.setTextSize(TypedValue.COMPLEX_UNIT_PX, t);
		t3.setTextSize(TypedValue.COMPLEX_UNIT_PX, t);
		t4.setTextSize(TypedValue.COMPLEX_UNIT_PX, t);
		t1.setPadding(0, paddingT, 0, 0);
		t2.setPadding(0, paddingT, 0, 0);
		t3.setPadding(0, paddingT, 0, 0);
		t4.setPadding(0, paddingT, 0, 0);
		// three buttons are visible (the third layout is hidden)
		int mViewW = (int) (((mImgBtnLength * 3) + (mLytMargin * 2)) * 1.12f);
		final Dialog mSingleImageButtomsDialog = new Dialog(mContext,
				R.style.window_dialog);
		mSingleImageButtomsDialog.setContentView(mViewButtonsDialog);
		mSingleImageButtomsDialog.setCanceledOnTouchOutside(true);
		mSingleImageButtomsDialog.setCancelable(true);
		// The dialog is shown before its window attributes are changed, then placed at the top.
		// Its y is the slot's top belt plus 20% into the slot, plus one more belt and slot per
		// row, plus the title band and status bar. Worked for slot 1: (int)(73 + 91.8) + 274 =
		// 438.
		switch (num) {
		case 1:
			mSingleImageButtomsDialog.show();
			Window w1 = mSingleImageButtomsDialog.getWindow();
			WindowManager.LayoutParams lp1 = w1.getAttributes();
			lp1.gravity = Gravity.TOP;
			lp1.width = mViewW;
			lp1.y = (int) (mLengthBlackBelt + 0.2f * mImgVwH) + mLayout3ImgVwMT
					+ statusBarHeight;
			w1.setAttributes(lp1);
			w1.setWindowAnimations(R.style.dialogWindowAnim2);
			break;

		case 2:// 中间圖片
			mSingleImageButtomsDialog.show();
			Window w2 = mSingleImageButtomsDialog.getWindow();
			WindowManager.LayoutParams lp2 = w2.getAttributes();
			lp2.gravity = Gravity.TOP;
			lp2.y = (int) (2 * mLengthBlackBelt + 1.2f * mImgVwH)
					+ mLayout3ImgVwMT + statusBarHeight;
			lp2.width = mViewW;
			w2.setAttributes(lp2);
			w2.setWindowAnimations(R.style.dialogWindowAnim2);
			break;

		case 3:
			mSingleImageButtomsDialog.show();
			Window w3 = mSingleImageButtomsDialog.getWindow();
			WindowManager.LayoutParams lp3 = w3.getAttributes();
			lp3.gravity = Gravity.TOP;
			lp3.y = (int) (3 * mLengthBlackBelt + 2.2f * mImgVwH)
					+ mLayout3ImgVwMT + statusBarHeight;
			lp3.width = mViewW;
			w3.setAttributes(lp3);
			w3.setWindowAnimations(R.style.dialogWindowAnim2);
			break;
		}
		// Each button gets its own listener holding the slot number and the dialog, so any tap
		// closes the dialog before acting.
		mImgBtnCrop.setOnClickListener(new SingleImgButtonsListener(num,
				mSingleImageButtomsDialog));
		mImgBtnFilter.setOnClickListener(new SingleImgButtonsListener(num,
				mSingleImageButtomsDialog));
		mImgBtnSave.setOnClickListener(new SingleImgButtonsListener(num,
				mSingleImageButtomsDialog));
		mImgBtnShare.setOnClickListener(new SingleImgButtonsListener(num,
				mSingleImageButtomsDialog));

	}

	/**
	 * Builds the share input for one slot (1 to 3) or a pair (12, 13, 23). Pair subtitles are
	 * renumbered as c1/e1 and c2/e2; for code 13, c2 holds slot 3's line.
	 */
	private void showFilm1ShareDialog(int share) {
		Bundle b3 = new Bundle();
		switch (share) {
		case 1:
			b3.putString("c1", mData.stringC1);
			b3.putString("e1", mData.stringE1);
			String wechatString = mData.stringC1;
			break;
		case 2:
			b3.putString("c1", mData.stringC2);
			b3.putString("e1", mData.stringE2);
			String wechatString2 = mData.stringC2;
			break;
		case 3:
			b3.putString("c1", mData.stringC3);
			b3.putString("e1", mData.stringE3);
			String wechatString3 = mData.stringC3;
			break;
		case 12:
			b3.putString("c1", mData.stringC1);
			b3.putString("e1", mData.stringE1);
			b3.putString("c2", mData.stringC2);
			b3.putString("e2", mData.stringE2);
			String wechatString12 = mData.stringC1 + "\n" + mData.stringC2;
			break;
		case 13:
			b3.putString("c1", mData.stringC1);
			b3.putString("e1", mData.stringE1);
			b3.putString("c2", mData.stringC3);
			b3.putString("e2", mData.stringE3);
			String wechatString13 = mData.stringC1 + "\n" + mData.stringC3;
			break;
		case 23:
			b3.putString("c1", mData.stringC2);
			b3.putString("e1", mData.stringE2);
			b3.putString("c2", mData.stringC3);
			b3.putString("e2", mData.stringE3);
			String wechatString23 = mData.stringC2 + "\n" + mData.stringC3;
			break;

		default:
			break;
		}
		// Codes below 10 share a one-slot image with the slot number as the last argument; pairs
		// share a two-slot image with 0, and their text joins both first lines with a newline.
		showShareDialog(createFinalWork(share, true),
				share < 10 ? ShareDialog.ShareImageType.FILM1_WITH_CMNTY : ShareDialog.ShareImageType.FILM2_WITH_CMNTY, b3,
				b3.getString("c1") + (share < 10 ? "" : "\n" + b3.getString("c2")), share < 10 ? share : 0);
	}

	/**
	 * Creates the share dialog with the composed bitmap and the navigation bar size, and attaches
	 * the slot data and first author before showing it.
	 */
	private void showShareDialog(Bitmap film, int shareImgType, Bundle subtitles, String text, int ifOne) {
		ShareDialog dialog = new ShareDialog(this, screenRealWidth, film, shareImgType, subtitles, text, ifOne,
				NavigationUtil.getNavigationBarSize(this, screenRealWidth));
		dialog.setFilmDataAdmin(mData);
		dialog.setFirstAuthor(fisrtAuthor);
		dialog.showDialog();

	}

	@Override
	public void onClick(View v) {
		// A filled slot in the main state opens its action buttons. Otherwise, in the album state,
		// tapping a slot selects it, but only when it is not already selected and
		// getImgFromMyAlbumLock is not held.
		switch (v.getId()) {
		case R.id.imgvw1:
			if (ifImgVwFilled1 && stateOfFilmActivity == STATE_FILM_MAIN) {
				showHorizontalBtns(1);
			} else {
				if (stateOfFilmActivity == STATE_FILM_MY_ALBUM
						&& selectedImgOfAlbum != 1
						&& !getImgFromMyAlbumLock) {
					selectedImgOfAlbum = 1;
					showSelectImgFlag(true);

				}
			}
			break;
		case R.id.imgvw2:
			if (ifImgVwFilled2 && stateOfFilmActivity == STATE_FILM_MAIN) {
				showHorizontalBtns(2);
			} else {
				if (stateOfFilmActivity == STATE_FILM_MY_ALBUM
						&& selectedImgOfAlbum != 2
						&& !getImgFromMyAlbumLock) {
					selectedImgOfAlbum = 2;
					showSelectImgFlag(true);
				}
			}
			break;
		case R.id.imgvw3:
			if (ifImgVwFilled3 && stateOfFilmActivity == STATE_FILM_MAIN) {
				showHorizontalBtns(3);
			} else {
				if (stateOfFilmActivity == STATE_FILM_MY_ALBUM
						&& selectedImgOfAlbum != 3
						&& !getImgFromMyAlbumLock) {
					selectedImgOfAlbum = 3;
					showSelectImgFlag(true);
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Activity-level touches are reported as not handled.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		event.getAction();
		return false;
	}

	@Override
	protected void onStart() {
		super.onStart();
		Log.d("Film", "start onStart~~~");
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		Log.d("Film", "start onRestart~~~");
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.d("Film", "start onResume~~~");
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.d("Film", "start onPause~~~");
	}

	@Override
	protected void onStop() {
		super.onStop();
		Log.d("Film", "start onStop~~~");
	}

	@Override
	protected void onDestroy() {
		// The content is replaced by an empty layout before the superclass runs, then queued
		// messages and posted runnables are dropped from both handlers, including the error
		// cleanup posted by fillImgFromMyAlbum, so none runs after destroy.
		setContentView(R.layout.view_null);
		super.onDestroy();
		if (mFillImgHandler != null) {
			mFillImgHandler.removeCallbacksAndMessages(null);
		}
		if (mHandler != null) {
			mHandler.removeCallbacksAndMessages(null);
		}
	}

	/**
	 * Sizes read by other classes; getScreenWidth returns the layout width, which can be smaller
	 * than the real width.
	 */
	public int getScreenWidth() {
		return screenWidth;
	}

	public int getRealScreenWidth() {
		return screenRealWidth;
	}

	public int getScreenHeight() {
		return screenHeight;
	}

	public int getCropImgVwH() {
		return mCropImgVwH;
	}

	public int getCropMinLength() {
		return mCropMinLength;
	}

	public int getLytBottomH() {
		return mLytBottomH;
	}

	/** 显示toast 信息 **/
	public void showToast(String message) {
		// Custom toast whose text and padding scale with screenWidth.
		Toast mTosat = new Toast(mContext);
		View mView = LayoutInflater.from(mContext).inflate(R.layout.toast_view,
				null, true);
		TextView mTxtVw = (TextView) mView.findViewById(R.id.txt_toast);
		mTxtVw.setText(message);
		float size = 0.033f * screenWidth;
		mTxtVw.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
		int paddingH = (int) (screenWidth * 0.03f);
		int paddingW = (int) (screenWidth * 0.05f);
		mTxtVw.setPadding(paddingW, paddingH, paddingW, paddingH);
		mTosat.setView(mView);
		mTosat.setDuration(Toast.LENGTH_SHORT);
		mTosat.show();
	}

	/**
	 * Redraws all three slots from mData with 0 in the fifth argument; empty slots also get their
	 * camera button back, while filled slots leave it as it was.
	 */
	public void refresh3Image() {
		// 刷新图片
		if (ifImgVwFilled1) {
			mImgVw1.setImageBitmap(mDrawSubtitle.drawSubtitle(
					mData.mBmpCroppedFiltered1, mData.stringC1, mData.stringE1,
					0, 0, mTypeface));
		} else {
			mImgVw1.setImageBitmap(mDrawSubtitle.drawSubtitleEmptyImage(
					mData.stringC1, mData.stringE1, 0, 0, mTypeface));
			mImgBtnCamera1.setVisibility(View.VISIBLE);
		}
		if (ifImgVwFilled2) {
			mImgVw2.setImageBitmap(mDrawSubtitle.drawSubtitle(
					mData.mBmpCroppedFiltered2, mData.stringC2, mData.stringE2,
					0, 0, mTypeface));
		} else {
			mImgVw2.setImageBitmap(mDrawSubtitle.drawSubtitleEmptyImage(
					mData.stringC2, mData.stringE2, 0, 0, mTypeface));
			mImgBtnCamera2.setVisibility(View.VISIBLE);
		}
		if (ifImgVwFilled3) {
			mImgVw3.setImageBitmap(mDrawSubtitle.drawSubtitle(
					mData.mBmpCroppedFiltered3, mData.stringC3, mData.stringE3,
					0, 0, mTypeface));
		} else {
			mImgVw3.setImageBitmap(mDrawSubtitle.drawSubtitleEmptyImage(
					mData.stringC3, mData.stringE3, 0, 0, mTypeface));
			mImgBtnCamera3.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

	}

	/** 隐藏手机自带键盘 **/
	public void hideSoftInput() {
		// Hides the keyboard attached to this window's decor view.
		InputMethodManager imm = (InputMethodManager) getApplicationContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(),
				0);
	}

	// 弹出窗口
	private void showWarnDialog(String warnTextC, int flag) {
		// Warning dialog; flag 2 is the exit confirmation whose button opens the community screen,
		// and flag 1 and any other value only show information with another icon.
		View mView = getLayoutInflater().inflate(R.layout.dialog_warning,
				null);

		int mImgVwMatginT = (int) (screenRealWidth * 0.045f);
		int mImgVwMatginB = (int) (screenRealWidth * 0.016f);
		int mImgVwL = (int) (screenRealWidth * 0.070f);
		ImageView mImgVw = (ImageView) mView
				.findViewById(R.id.film3_dialog_icon);
		MarginLayoutParams mImgVwParams = (MarginLayoutParams) mImgVw
				.getLayoutParams();
		mImgVwParams.width = mImgVwL;
		mImgVwParams.height = mImgVwL;
		mImgVwParams.setMargins(0, mImgVwMatginT, 0, mImgVwMatginB);
		mImgVw.setLayoutParams(mImgVwParams);

		int padding = (int)(screenRealWidth * 0.007f);
		// Flag 1 uses the first icon at 80% opacity with padding, flag 2 the third icon, and other
		// values the first icon with padding.
		switch (flag) {
		case 1 :
				mImgVw.setImageResource(R.drawable.film3_dialog_icon1);
				mImgVw.setAlpha(0.8f);
				mImgVw.setPadding(0, padding, 0, padding);
			break;
		case 2 :
			mImgVw.setImageResource(R.drawable.film3_dialog_icon3);
			break;
		default :
			mImgVw.setImageResource(R.drawable.film3_dialog_icon1);
			mImgVw.setPadding(0, padding, 0, padding);
			break;
		}
		

		float mTxtSize = screenRealWidth * 0.032f;
		TextView mTxt1 = (TextView) mView.findViewById(R.id.film3_dialog_txt1);
		mTxt1.setText(warnTextC);
		mTxt1.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTxtSize);

		LinearLayout mTxt2 = (LinearLayout) mView
				.findViewById(R.id.film3_dialog_txtcontainer2);
		mTxt2.setVisibility(View.GONE);

		
		View mVwLine = mView.findViewById(R.id.film3_dialog_line);
		MarginLayoutParams mVwLineParams = (MarginLayoutParams) mVwLine
				.getLayoutParams();
		// The divider line is collapsed to 0 height and made invisible.
		mVwLineParams.height = 0;
		int mVwLineMarginT = (int) (screenRealWidth * 0.00f);
		mVwLineParams.setMargins(mImgVwMatginT, mVwLineMarginT, mImgVwMatginT,
				0);
		mVwLine.setLayoutParams(mVwLineParams);
		mVwLine.setVisibility(View.INVISIBLE);

		int mBtnH = (int) (screenRealWidth * 0.145f);
		Button mBtn = (Button) mView.findViewById(R.id.film3_dialog_btn_positive);
		MarginLayoutParams mBtnParams = (MarginLayoutParams) mBtn
				.getLayoutParams();
		mBtnParams.height = mBtnH;
		mBtn.setLayoutParams(mBtnParams);
		mBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTxtSize);

		ColorStateList csl = getResources().getColorStateList(R.drawable.dialog_btn_txt_color);
		mBtn.setTextColor(csl);
		
		Dialog mDialog = new Dialog(mContext, R.style.bottom_dialog);
		mDialog.setContentView(mView);
		mDialog.setCanceledOnTouchOutside(true);
		mDialog.setCancelable(true);
		mDialog.show();

		Window window = mDialog.getWindow();
		WindowManager.LayoutParams layoutParams = window.getAttributes();

		// The dialog window is 42% of the real width, set after show so the window exists.
		layoutParams.width = (int) (screenRealWidth * 0.420f);
		window.setAttributes(layoutParams);
		window.setWindowAnimations(R.style.dialogWindowAnim2);

		class MyListener implements OnClickListener {

			Dialog mAD;
			int myFlag;

			MyListener(Dialog dialog, int flagValue) {
				mAD = dialog;
				myFlag = flagValue;
			}

			@Override
			public void onClick(View v) {

				// The dialog closes before any action, and only flag 2 goes on to the community
				// screen.
				mAD.dismiss();
				switch (myFlag) {
				case 2 :
					intent2Community();
					break;
				default :
					break;
				}

			}

		}

		mBtn.setOnClickListener(new MyListener(mDialog,flag));
	}

	// 弹出窗口
	private void showEnshrineDialog() {

		// Confirmation after a subtitle is enshrined, with fixed texts; its single button only
		// closes it.
		View mView = getLayoutInflater().inflate(R.layout.dialog_warning,
				null);

		int mImgVwMatginT = (int) (screenRealWidth * 0.045f);
		int mImgVwMatginB = (int) (screenRealWidth * 0.018f);
		int mImgVwL = (int) (screenRealWidth * 0.073f);
		ImageView mImgVw = (ImageView) mView
				.findViewById(R.id.film3_dialog_icon);
		// The icon gets new params centred horizontally.
		LinearLayout.LayoutParams mImgVwParams = new LinearLayout.LayoutParams(mImgVwL, mImgVwL);
		mImgVwParams.gravity = Gravity.CENTER_HORIZONTAL;
		mImgVwParams.setMargins(0, mImgVwMatginT, 0, mImgVwMatginB);
		mImgVw.setLayoutParams(mImgVwParams);

		mImgVw.setImageResource(R.drawable.film3_dialog_icon2);

		float mTxtSize = screenRealWidth * 0.032f;
		
		int mTxt1MatginB = (int) (screenRealWidth * 0.007f);
		TextView mTxt1 = (TextView) mView.findViewById(R.id.film3_dialog_txt1);
		// Fixed message that the subtitle was collected, 1.1 times the base text size.
		mTxt1.setText("成功收藏台词");
		mTxt1.setTextSize(TypedValue.COMPLEX_UNIT_PX, 1.1f * mTxtSize);
		mTxt1.setPadding(0, 0, 0, mTxt1MatginB);
		mTxt1.setTextColor(getResources().getColor(R.color.dialog_txt_color));

		LinearLayout.LayoutParams mTxt2Params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		mTxt2Params.gravity = Gravity.CENTER_VERTICAL;
		
		// The second line is built from five text views so the two menu names use the second color
		// and the larger size.
		LinearLayout mTxtContainer2 = (LinearLayout) mView.findViewById(R.id.film3_dialog_txtcontainer2);
		TextView mTxt2_0 = new TextView(mContext);
		mTxt2_0.setText("可在");
		mTxt2_0.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTxtSize);
		mTxt2_0.setLayoutParams(mTxt2Params);
		mTxt2_0.setTextColor(getResources().getColor(R.color.dialog_txt_color));
		mTxtContainer2.addView(mTxt2_0);
		
		TextView mTxt2_1 = new TextView(mContext);
		mTxt2_1.setText("选择台词");
		mTxt2_1.setTextSize(TypedValue.COMPLEX_UNIT_PX, 1.1f * mTxtSize);
		mTxt2_1.setTextColor(getResources().getColor(R.color.dialog_txt_color2));
		mTxt2_1.setLayoutParams(mTxt2Params);
		mTxtContainer2.addView(mTxt2_1);
		
		TextView mTxt2_2 = new TextView(mContext);
		mTxt2_2.setText("-");
		mTxt2_2.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTxtSize);
		mTxt2_2.setLayoutParams(mTxt2Params);
		mTxt2_2.setTextColor(getResources().getColor(R.color.dialog_txt_color));
		mTxtContainer2.addView(mTxt2_2);
		
		TextView mTxt2_3 = new TextView(mContext);
		mTxt2_3.setText("我的收藏");
		mTxt2_3.setTextSize(TypedValue.COMPLEX_UNIT_PX, 1.1f * mTxtSize);
		mTxt2_3.setTextColor(getResources().getColor(R.color.dialog_txt_color2));
		mTxt2_3.setLayoutParams(mTxt2Params);
		mTxtContainer2.addView(mTxt2_3);
		
		TextView mTxt2_4 = new TextView(mContext);
		mTxt2_4.setText("中查看");
		mTxt2_4.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTxtSize);
		mTxt2_4.setLayoutParams(mTxt2Params);
		mTxt2_4.setTextColor(getResources().getColor(R.color.dialog_txt_color));
		mTxtContainer2.addView(mTxt2_4);
		
		View mVwLine = mView.findViewById(R.id.film3_dialog_line);
		MarginLayoutParams mVwLineParams = (MarginLayoutParams) mVwLine
				.getLayoutParams();
		mVwLineParams.height = 0;
		int mVwLineMarginT = (int) (screenRealWidth * 0.00f);
		mVwLineParams.setMargins(mImgVwMatginT, mVwLineMarginT, mImgVwMatginT,
				0);
		mVwLine.setLayoutParams(mVwLineParams);
		mVwLine.setVisibility(View.INVISIBLE);

		int mBtnH = (int) (screenRealWidth * 0.155f);
		Button mBtn = (Button) mView.findViewById(R.id.film3_dialog_btn_positive);
		MarginLayoutParams mBtnParams = (MarginLayoutParams) mBtn
				.getLayoutParams();
		mBtnParams.height = mBtnH;
		mBtn.setLayoutParams(mBtnParams);
		mBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTxtSize);

		ColorStateList csl = getResources().getColorStateList(R.drawable.dialog_btn_txt_color);
		mBtn.setTextColor(csl);
		
		Dialog mDialog = new Dialog(mContext, R.style.bottom_dialog);
		mDialog.setContentView(mView);
		mDialog.setCanceledOnTouchOutside(true);
		mDialog.setCancelable(true);
		mDialog.show();

		Window window = mDialog.getWindow();
		WindowManager.LayoutParams layoutParams = window.getAttributes();

		// The window is 65% of the real width, set after show.
		layoutParams.width = (int) (screenRealWidth * 0.650f);
		window.setAttributes(layoutParams);
		window.setWindowAnimations(R.style.dialogWindowAnim2);

		class MyListener implements OnClickListener {

			Dialog mAD;

			MyListener(Dialog dialog) {
				mAD = dialog;
			}

			@Override
			public void onClick(View v) {
				mAD.dismiss();
			}

		}

		mBtn.setOnClickListener(new MyListener(mDialog));
	}
	
	/**
	 * Missing keys become empty strings, so later isEmpty checks and subtitle drawing never see
	 * null.
	 */
	private void setSubtitle(Bundle b){

		mData.stringC1 = b.getString("c1")==null?"":b.getString("c1");
		mData.stringE1 = b.getString("e1")==null?"":b.getString("e1");
		mData.stringC2 = b.getString("c2")==null?"":b.getString("c2");
		mData.stringE2 = b.getString("e2")==null?"":b.getString("e2");
		mData.stringC3 = b.getString("c3")==null?"":b.getString("c3");
		mData.stringE3 = b.getString("e3")==null?"":b.getString("e3");

    }
	
	/* ----------------------------------------start----------------随机生成初始台词----------------start------------------------------------ */
	
	private void initialRandomSubtitle(){
		// Picks a random subtitle set for a fresh start: a group 1 to 4, a catalog inside it, then
		// an item.
		Random mRandom = new Random();
		
		// Group 1 to 4. The catalogs per group are 12, 14, 10 and 9, each drawn as 1 to the
		// maximum.
		int catalog1 = Math.abs(mRandom.nextInt()) % 4 + 1;
		MySubTitle mySubTitle = null;
		int catalog2 ;
		ArrayList<MySubTitle> mArrayList;
		int catalog3 ;
			int catalogMax = 0;
			switch(catalog1){
			case 1 :
				catalogMax = 12;
				catalog2 = Math.abs(mRandom.nextInt()) % catalogMax + 1;
				mArrayList = new Film3Subtitle1().getSubtitle(catalog2);
				// Item index 0 to size - 1 of the chosen catalog.
				catalog3 = Math.abs(mRandom.nextInt()) % mArrayList.size() ;
				mySubTitle = mArrayList.get(catalog3);
				break;
			case 2 :
				catalogMax = 14;
				catalog2 = Math.abs(mRandom.nextInt()) % catalogMax + 1;
				mArrayList = new Film3Subtitle2().getSubtitle(catalog2);
				catalog3 = Math.abs(mRandom.nextInt()) % mArrayList.size() ;
				mySubTitle = mArrayList.get(catalog3);
				break;
			case 3 :
				catalogMax = 10;
				catalog2 = Math.abs(mRandom.nextInt()) % catalogMax + 1;
				mArrayList = new Film3Subtitle3().getSubtitle(catalog2);
				catalog3 = Math.abs(mRandom.nextInt()) % mArrayList.size() ;
				mySubTitle = mArrayList.get(catalog3);
				break;
			case 4 :
				catalogMax = 9;
				catalog2 = Math.abs(mRandom.nextInt()) % catalogMax + 1;
				mArrayList = new Film3Subtitle4().getSubtitle(catalog2);
				catalog3 = Math.abs(mRandom.nextInt()) % mArrayList.size() ;
				mySubTitle = mArrayList.get(catalog3);
				break;
			}
		// 只接受类型为 3 的台词，否则重新随机
		if(mySubTitle != null  && mySubTitle.getType() == 3){
			mData.stringC1 = mySubTitle.strC1;
			mData.stringE1 = mySubTitle.strE1;
			mData.stringC2 = mySubTitle.strC2;
			mData.stringE2 = mySubTitle.strE2;
			mData.stringC3 = mySubTitle.strC3;
			mData.stringE3 = mySubTitle.strE3;
		}else{
			// Retries by recursion, drawing group, catalog and item anew each time until a set of
			// the accepted type comes up.
			initialRandomSubtitle();
		}
		
	}
	
	/**
	 * 获取最终作品
	 */
	public Bitmap createFinalWork(boolean isNeedLimitW) {

		// Composes all three slots into one bitmap at real width, regardless of the filled flags.
		DrawSubtitle mDrawSubtitle = new DrawSubtitle(screenRealWidth); 
		int mLengthBlackBelt = screenRealWidth * 103 / 1504;
		int mImgVwH = screenRealWidth * 20 / 47;
		// Worked for real width 1080: belt 73, slot 459, height 3 * 459 + 4 * 73 = 1669; slots sit
		// at 73, 605 and 1137, the same offsets getSubImgBmp cuts from.
		int mBmpH = mImgVwH *3 + mLengthBlackBelt * 4;
		Bitmap mBmp = Bitmap.createBitmap(screenRealWidth, mBmpH, Bitmap.Config.ARGB_8888);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		Canvas mCanvas = new Canvas(mBmp);
		// Background fill shows as the belts between slots.
		mCanvas.drawColor(0xff1b1b1b);// 背景色
		
		Bitmap mBmpElement;
		mBmpElement = mDrawSubtitle.drawSubtitle(
				mData.mBmpCroppedFiltered1, mData.stringC1, mData.stringE1, 0, 0,mTypeface);
		mCanvas.drawBitmap(mBmpElement, 0, mLengthBlackBelt, paint);
		
		mBmpElement = mDrawSubtitle.drawSubtitle(
				mData.mBmpCroppedFiltered2, mData.stringC2, mData.stringE2, 0, 0,mTypeface);
		mCanvas.drawBitmap(mBmpElement, 0, mLengthBlackBelt*2 + mImgVwH, paint);
		
		mBmpElement = mDrawSubtitle.drawSubtitle(
				mData.mBmpCroppedFiltered3, mData.stringC3, mData.stringE3, 0, 0,mTypeface);
		mCanvas.drawBitmap(mBmpElement, 0, mLengthBlackBelt*3 + mImgVwH*2, paint);
		
		// Only the last element is recycled here.
		mBmpElement.recycle();
		
		int bmpWidth = mBmp.getWidth();  
		// 输出最大边长
		float maxWH = 1080;
		
		// With the limit on, widths above 1080 are scaled down keeping the aspect: 1440 px becomes
		// 1080 with scale 0.75.
		if (isNeedLimitW && bmpWidth > maxWH) {
			Matrix matrix = new Matrix();
			float scale = maxWH / bmpWidth;
			// 保持长宽比缩放图片
			matrix.setScale(scale, scale);
			mBmp = Bitmap.createBitmap(mBmp, 0, 0, mBmp.getWidth(),
					mBmp.getHeight(), matrix, true);
		}

		return mBmp;
	}
	
	/*-----------------拼接新的作品----------------start----*/
	
	public Bitmap createFinalWork(int num, boolean isNeedLimitW){
		// Codes below 10 are single slots, others the pair codes 12, 13 and 23.
		return num < 10?createFinalWorkOf1Image(num, isNeedLimitW) : createFinalWorkOf2Image(num, isNeedLimitW);
	}
	
	/**
	 * 获取最终作品(合成一张图)
	 */
	public Bitmap createFinalWorkOf1Image(int num, boolean isNeedLimitW){

		// One slot between two belts at real width. Worked for 1080: belt (int)73.96 = 73, slot
		// (int)459.57 = 459, height 605.
		DrawSubtitle mDrawSubtitle = new DrawSubtitle(screenRealWidth); 
		int mLengthBlackBelt = ((int)(screenRealWidth * 103f / 1504f));
		int mImgVwH = (int)(screenRealWidth * 20f / 47f);
		int mBmpH = mImgVwH + mLengthBlackBelt * 2;
		Bitmap mBmp = Bitmap.createBitmap(screenRealWidth, mBmpH, Bitmap.Config.ARGB_8888);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		Canvas mCanvas = new Canvas(mBmp);
		mCanvas.drawColor(0xff1b1b1b);// 背景色
		
		Bitmap mBmpElement;
		switch(num){
		case 1 :
			mBmpElement = mDrawSubtitle.drawSubtitle(
					mData.mBmpCroppedFiltered1, mData.stringC1, mData.stringE1, 0, 0,mTypeface);
			break;
		case 2 :
			mBmpElement = mDrawSubtitle.drawSubtitle(
					mData.mBmpCroppedFiltered2, mData.stringC2, mData.stringE2, 0, 0,mTypeface);
			break;
		case 3 :
			mBmpElement = mDrawSubtitle.drawSubtitle(
					mData.mBmpCroppedFiltered3, mData.stringC3, mData.stringE3, 0, 0,mTypeface);
			break;
		default :
			// An unknown code falls back to slot 1.
			mBmpElement = mDrawSubtitle.drawSubtitle(
					mData.mBmpCroppedFiltered1, mData.stringC1, mData.stringE1, 0, 0,mTypeface);
			break;
		}
		mCanvas.drawBitmap(mBmpElement, 0, mLengthBlackBelt, paint);
		// The element is recycled once it is drawn.
		mBmpElement.recycle();
		
		int bmpWidth = mBmp.getWidth();  
		// 输出最大边长
		float maxWH = 1080;
		
		if (isNeedLimitW && bmpWidth > maxWH) {
			Matrix matrix = new Matrix();
			float scale = maxWH / bmpWidth;
			// 保持长宽比缩放图片
			matrix.setScale(scale, scale);
			mBmp = Bitmap.createBitmap(mBmp, 0, 0, mBmp.getWidth(),
					mBmp.getHeight(), matrix, true);
		}

		return mBmp;
	
	}
	
	/**
	 * 获取最终作品(合成2张图)
	 */
	public Bitmap createFinalWorkOf2Image(int num, boolean isNeedLimitW){

		// Two slots with three belts. Worked for 1080: 2 * 459 + 3 * 73 = 1137; the first slot
		// sits at 73, the second at 605.
		DrawSubtitle mDrawSubtitle = new DrawSubtitle(screenRealWidth); 
		int mLengthBlackBelt = ((int)(screenRealWidth * 103f / 1504f));
		int mImgVwH = (int)(screenRealWidth * 20f / 47f);
		int mBmpH = mImgVwH * 2 + mLengthBlackBelt * 3;
		Bitmap mBmp = Bitmap.createBitmap(screenRealWidth, mBmpH, Bitmap.Config.ARGB_8888);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		Canvas mCanvas = new Canvas(mBmp);
		mCanvas.drawColor(0xff1b1b1b);// 背景色
		
		Bitmap mBmpElement = null;
		
		// The lower-numbered slot goes on top.
		switch(num){
		case 12 :
			mBmpElement = mDrawSubtitle.drawSubtitle(
					mData.mBmpCroppedFiltered1, mData.stringC1, mData.stringE1, 0, 0,mTypeface);
			mCanvas.drawBitmap(mBmpElement, 0, mLengthBlackBelt, paint);
			mBmpElement = mDrawSubtitle.drawSubtitle(
					mData.mBmpCroppedFiltered2, mData.stringC2, mData.stringE2, 0, 0,mTypeface);
			mCanvas.drawBitmap(mBmpElement, 0, mLengthBlackBelt*2 + mImgVwH, paint);
			break;
		case 13 :
			mBmpElement = mDrawSubtitle.drawSubtitle(
					mData.mBmpCroppedFiltered1, mData.stringC1, mData.stringE1, 0, 0,mTypeface);
			mCanvas.drawBitmap(mBmpElement, 0, mLengthBlackBelt, paint);
			mBmpElement = mDrawSubtitle.drawSubtitle(
					mData.mBmpCroppedFiltered3, mData.stringC3, mData.stringE3, 0, 0,mTypeface);
			mCanvas.drawBitmap(mBmpElement, 0, mLengthBlackBelt*2 + mImgVwH, paint);
			break;
		case 23 :
			mBmpElement = mDrawSubtitle.drawSubtitle(
					mData.mBmpCroppedFiltered2, mData.stringC2, mData.stringE2, 0, 0,mTypeface);
			mCanvas.drawBitmap(mBmpElement, 0, mLengthBlackBelt, paint);
			mBmpElement = mDrawSubtitle.drawSubtitle(
					mData.mBmpCroppedFiltered3, mData.stringC3, mData.stringE3, 0, 0,mTypeface);
			mCanvas.drawBitmap(mBmpElement, 0, mLengthBlackBelt*2 + mImgVwH, paint);
			break;
		}
		
		// Only the second element is recycled.
		mBmpElement.recycle();
		
		int bmpWidth = mBmp.getWidth();  
		// 输出最大边长
		float maxWH = 1080;
		
		if (isNeedLimitW && bmpWidth > maxWH) {
			Matrix matrix = new Matrix();
			float scale = maxWH / bmpWidth;
			// 保持长宽比缩放图片
			matrix.setScale(scale, scale);
			mBmp = Bitmap.createBitmap(mBmp, 0, 0, mBmp.getWidth(),
					mBmp.getHeight(), matrix, true);
		}

		return mBmp;
	
	}// 同步锁，下拉刷新系统相册锁

	/**
	 * Bottom bar actions, accepted only in the main state.
	 */
	private class BottomBtnsListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if (stateOfFilmActivity == STATE_FILM_MAIN) {// 主界面，其它状态不能操作下面的按钮
				switch (v.getId()) {
				case R.id.film3_bottom_btn_open_album:// 从应用相册添加图像
					showMyAlbum();
					break;
				case R.id.film3_bottom_btn_subtitle:// 打开台词箱
					// The subtitle panel is created once with tag "select_sbtt"; later opens show
					// the same instance and call refreshView.
					if (null == mFilmSubtitleFragment) {
						stateOfFilmActivity = STATE_FILM_SELECT_SUBTITLE;
						mFilmSubtitleFragment = new FilmSubtitleFragment();
						mFragmentManager.beginTransaction()
								.add(R.id.film3_relativelyt_fragment,
										mFilmSubtitleFragment, "select_sbtt")
								.commit();
					} else {
						stateOfFilmActivity = STATE_FILM_SELECT_SUBTITLE;
						mFragmentManager.beginTransaction()
								.show(mFilmSubtitleFragment).commit();
						mFilmSubtitleFragment.refreshView();
					}
					mLytFragment.setVisibility(View.VISIBLE);
					mLytFragment.startAnimation(mAnimRightIn);
					lytAllMove(0);
					// Cleared on every open; enshrining sets it again.
					isListView5Changed = false;
					break;
				case R.id.film3_bottom_btn_edit_all:// 多台词编辑
					// The edit-all panel is created anew on each open.
					stateOfFilmActivity = STATE_FILM_EDIT_ALL;
					mFilmEditAllFragment = new FilmEditAllFragment();
					mFragmentManager.beginTransaction()
							.add(R.id.film3_relativelyt_fragment,
									mFilmEditAllFragment, "edit_all_sbtt")
							.commit();
					mLytFragment.setVisibility(View.VISIBLE);
					mLytFragment.startAnimation(mAnimRightIn);
					lytAllMove(0);
					break;
				case R.id.film3_bottom_btn_enshrin:// 收藏台词
					// All six strings are empty: nothing to collect, so a warning is shown.
					if (mData.stringC1.isEmpty() && mData.stringE1.isEmpty()
							&& mData.stringC2.isEmpty()
							&& mData.stringE2.isEmpty()
							&& mData.stringC3.isEmpty()
							&& mData.stringE3.isEmpty())
						showWarnDialog("台词内容为空", 1);
					else {
						// The current six lines are wrapped in a new subtitle with zero numbers
						// and an empty last field before being added.
						MySubTitle mSbtt = new MySubTitle(0, 0, 0, mData.stringC1,
								mData.stringE1, mData.stringC2, mData.stringE2,
								mData.stringC3, mData.stringE3, "");
						EnshrinedSbttAdmin admin = new EnshrinedSbttAdmin(
								FilmActivity.this, AuthCodeHelper.getLoginPhone(mContext));
						// FULL from addItem means the personal collection is at its limit, so no
						// success dialog is shown.
						if (EnshrinedSbttAdmin.FULL == admin.addItem(mSbtt))
							showWarnDialog("收藏台词达到上限", 1);// 个人最大台词库数目受限，弹出警告框
						else {
							showEnshrineDialog();// 弹出收藏结果对话框
							// Marks that the collection changed after a successful add.
							isListView5Changed = true;
						}
					}
					break;
				case R.id.film3_bottom_btn_share:
					// Chooses the share layout from the filled flags: all three give the full
					// strip, one or two give the matching code, none gives a warning.
					if (ifImgVwFilled1 && ifImgVwFilled2 && ifImgVwFilled3) {
						// 含三张图像
						Bundle shareBundle = new Bundle();
						shareBundle.putString("c1", mData.stringC1);
						shareBundle.putString("e1", mData.stringE1);
						shareBundle.putString("c2", mData.stringC2);
						shareBundle.putString("e2", mData.stringE2);
						shareBundle.putString("c3", mData.stringC3);
						shareBundle.putString("e3", mData.stringE3);
						String shareText = mData.stringC1 + "\n" + mData.stringC2
								+ "\n" + mData.stringC3;
						// The full strip shares all six lines and joins the three first lines with
						// newlines, with 0 as the last argument.
						showShareDialog(createFinalWork(true), ShareDialog.ShareImageType.FILM3_WITH_CMNTY, shareBundle, shareText, 0);
					} else if (ifImgVwFilled1 && !ifImgVwFilled2
							&& !ifImgVwFilled3)
						showFilm1ShareDialog(1);
					else if (!ifImgVwFilled1 && ifImgVwFilled2
							&& !ifImgVwFilled3)
						showFilm1ShareDialog(2);
					else if (!ifImgVwFilled1 && !ifImgVwFilled2
							&& ifImgVwFilled3)
						showFilm1ShareDialog(3);
					else if (ifImgVwFilled1 && ifImgVwFilled2
							&& !ifImgVwFilled3)
						showFilm1ShareDialog(12);
					else if (ifImgVwFilled1 && !ifImgVwFilled2
							&& ifImgVwFilled3)
						showFilm1ShareDialog(13);
					else if (!ifImgVwFilled1 && ifImgVwFilled2
							&& ifImgVwFilled3)
						showFilm1ShareDialog(23);
					else {
						showWarnDialog("您还未添加相片呢", 1);// 没有图片，不能分享，弹出警告框
					}
					break;
				default:
					break;
				}
			}
		}
	}

	/***
	 * flag: 1,2,3 呈现第1,2,3张图片
	 */
	private class CropFragmentOutListener implements Animation.AnimationListener {

		private int flag;
		private boolean isNeedMainLytAnim = true;

		/**
		 * isNeedMainLytAnim is false for the fade-out, which leaves the main layout in place.
		 */
		CropFragmentOutListener(int flag, boolean isNeedMainLytAnim) {
			this.flag = flag;
			this.isNeedMainLytAnim = isNeedMainLytAnim;
		}

		@Override
		public void onAnimationStart(Animation animation) {
			// Takes the animation lock, sliding the main layout back when asked.
			animLock = true;
			if (isNeedMainLytAnim)
				lytAllMove(1);// 想右移动
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			// Removes the crop fragment, then releases the lock and plays the image-in animation
			// on slot flag.
			clearFragment(STATE_FILM_CROP);
			Animation mAnimImageIn = AnimationUtils.loadAnimation(mContext,
					R.anim.film3_image_in);
			animLock = false;
			switch (flag) {
			case 1:
				mImgVw1.startAnimation(mAnimImageIn);
				mImgVw1.setVisibility(View.VISIBLE);// 显示第一张图片
				break;
			case 2:
				mImgVw2.startAnimation(mAnimImageIn);
				mImgVw2.setVisibility(View.VISIBLE);// 显示第二张图片
				break;
			case 3:
				mImgVw3.startAnimation(mAnimImageIn);
				mImgVw3.setVisibility(View.VISIBLE);// 显示第三张图片
				break;
			}
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}
	}

	/**
	 * Records touch points of one slot in layout coordinates and drives the floating copy while
	 * that slot is being dragged; it returns false so click and long click still fire.
	 */
	private class ImgVwTouchListener implements View.OnTouchListener {
		@Override
		public boolean onTouch(View view, MotionEvent event) {
			// event coordinates are relative to the touched slot view.
			int x = (int) event.getX();
			// The title band height turns the view-relative y into layout y; each case then adds
			// the belts and slots above its slot.
			int y = (int) event.getY() + mLayout3ImgVwMT;
			switch (view.getId()) {
			case R.id.imgvw1:
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:// 手机按下
					screenX = x;
					// Slot 1 adds one belt. Worked: a touch 100 px into slot 2 with band 274, belt
					// 73 and slot 459 gives 100 + 274 + 146 + 459 = 979.
					screenY = y + mLengthBlackBelt;
					break;
				case MotionEvent.ACTION_UP:// 手机松开
					// The drop is handled only if a drag from this slot is running; camera buttons
					// then return for empty slots while the back button stays as it was, and the
					// dustbin bar gives way to the bottom bar.
					if (stateOfFilmActivity == STATE_FILM_MOVING1) {
						handleActionUp(1);
						cameraIconShow(false);
						dustbinHide();
					}
					break;
				case MotionEvent.ACTION_MOVE:// 手机移动
					screenX = x;
					screenY = y + mLengthBlackBelt ;
					if (stateOfFilmActivity == STATE_FILM_MOVING1) {// 随手指移动的图像框
						// Keeps the copy centred on the finger and refreshes the drop highlight.
						mImgVwMovingParams.leftMargin = screenX - mImgVwMovingW / 2;
						mImgVwMovingParams.topMargin = screenY - mImgVwMovingH / 2;
						mImgVwMovingParams.rightMargin = -mImgVwMovingW / 2
								+ screenWidth - screenX;
						mImgVwMovingParams.bottomMargin = -mImgVwMovingH / 2
								+ screenHeight - screenY;
						mImgVwMoving.setLayoutParams(mImgVwMovingParams);
						mImgVwMoving.setVisibility(View.VISIBLE);
						showFocusedArea();
					}
					break;

				default:
					break;
				}
				break;
			case R.id.imgvw2:
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					screenX = x;
					// Slot 2 adds two belts and one slot height.
					screenY = y + mLengthBlackBelt * 2 + mImgVwH;
					break;
				case MotionEvent.ACTION_UP:
					if (stateOfFilmActivity == STATE_FILM_MOVING2) {
						handleActionUp(2);
						cameraIconShow(false);
						dustbinHide();
					}
					break;
				case MotionEvent.ACTION_MOVE:
					screenX = x;
					screenY = y + mLengthBlackBelt * 2 + mImgVwH;
					if (stateOfFilmActivity == STATE_FILM_MOVING2) {
						mImgVwMovingParams.leftMargin = screenX - mImgVwMovingW / 2;
						mImgVwMovingParams.topMargin = screenY - mImgVwMovingH / 2;
						mImgVwMovingParams.rightMargin = -mImgVwMovingW / 2
								+ screenWidth - screenX;
						mImgVwMovingParams.bottomMargin = -mImgVwMovingH / 2
								+ screenHeight - screenY;
						mImgVwMoving.setLayoutParams(mImgVwMovingParams);
						mImgVwMoving.setVisibility(View.VISIBLE);
						showFocusedArea();
					}
					break;
				default:
					break;
				}
				break;
			case R.id.imgvw3:
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					screenX = x;
					// Slot 3 adds three belts and two slot heights.
					screenY = y + mLengthBlackBelt * 3 + mImgVwH * 2;
					break;
				case MotionEvent.ACTION_UP:
					if (stateOfFilmActivity == STATE_FILM_MOVING3) {
						handleActionUp(3);
						cameraIconShow(false);
						dustbinHide();
					}
					break;
				case MotionEvent.ACTION_MOVE:
					screenX = x;
					screenY = y + mLengthBlackBelt * 3 + mImgVwH * 2;
					if (stateOfFilmActivity == STATE_FILM_MOVING3) {
						mImgVwMovingParams.leftMargin = screenX - mImgVwMovingW / 2;
						mImgVwMovingParams.topMargin = screenY - mImgVwMovingH / 2;
						mImgVwMovingParams.rightMargin = -mImgVwMovingW / 2
								+ screenWidth - screenX;
						mImgVwMovingParams.bottomMargin = -mImgVwMovingH / 2
								+ screenHeight - screenY;
						mImgVwMoving.setLayoutParams(mImgVwMovingParams);
						mImgVwMoving.setVisibility(View.VISIBLE);
						showFocusedArea();
					}
					break;
				default:
					break;
				}
			}
			// Never consumes the event.
			return false;
		}
	}

	/**
	 * One listener per button of the slot action dialog, holding the slot number and the dialog.
	 */
	private class SingleImgButtonsListener implements View.OnClickListener {
		int num;
		Dialog mAlertDialog;

		SingleImgButtonsListener(int num, Dialog alertDialog) {
			this.num = num;
			this.mAlertDialog = alertDialog;
		}

		@Override
		public void onClick(final View v) {
			// The dialog closes before the action runs.
			mAlertDialog.dismiss();
			switch (v.getId()) {
			case R.id.imgbtn_film3_dialog1:
				// Crop uses code slot * 10 + 1 (11, 21, 31) and opens with the slide animation.
				cropFragmentAppear(num * 10 + 1, true);
				break;
			case R.id.imgbtn_film3_dialog2:
				filterFragmentAppear(num);
				break;
			case R.id.imgbtn_film3_dialog3:
				// Save2Local gets the slot number, slot data and typeface at real width.
				new Save2Local(screenRealWidth, FilmActivity.this)
						.saveUsedInFilmActivity(num, mData, mTypeface,
								screenRealWidth);
				break;
			case R.id.imgbtn_film3_dialog4:
				// Share passes the slot number as a single-slot code.
				showFilm1ShareDialog(num);
				break;
			default:
				break;
			}
		}
	}}
