/*
 * Shows a full-screen dialog for editing images before they are sent, shared or used elsewhere. It
 * holds either one bitmap in imgVw (simpleImgMode) or several paths paged in mViewPager, with a
 * draggable thumbnail strip that reorders or deletes images. Decoding, uploads and file creation
 * run on worker threads started through static Runnable classes that hold the dialog weakly; they
 * post message codes to MyHandler, and handleMy does the view work on the thread that built the
 * dialog. Crop, filter, sign, text and mosaic results come back through
 * ImgProcessBtnListener.confirm and replace bmp, or the bmpMap, smallImgMap and bmpTxtMap entries
 * for one path. The setters for mode, paths, bitmap, camera file and listeners must run before
 * showDialog, which reads them to build the layout and to choose the share action by flag.
 */
package com.community.chat;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.community.dialog.AboutAppDialog;
import com.community.dialog.DiscussDialog;
import com.community.dialog.SearchImgDialog;
import com.community.dialog.ShareImgDialog;
import com.community.dialog.ZoomImgDialog;
import com.community.other.HandleLocalBitmap;
import com.selnerel.process.ImgProcessBtnListener;
import com.my.control.MyHorizontalScrollView;
import com.my.control.MyViewPager;
import com.my.other.AlbumUtil;
import com.my.other.MyBitmapUtil;
import com.my.other.MyParamsUtil;
import com.my.other.MyProgressDialog;
import com.my.other.MyToastUtil;
import com.my.other.PressedButtonUtil;
import com.melvitro.memory.CommunityActivity;
import com.melvitro.memory.R;
import com.tool.questions.QuestionAnswerDialog;
import java.io.File;
import java.io.FileInputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import org.json.JSONObject;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Build;
import android.util.Base64;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Window;
import android.view.WindowManager;
import com.community.other.GetDataFromServer;
import com.pelnoren.subtitle.Save2Local;
import com.selnerel.process.MyCropView;
import com.gallabex.translate.HttpClient;
import com.gallabex.translate.HttpParams;
import com.my.other.MyNetWorkUtil;
import com.my.other.PdfUtil;
import com.my.other.YoudaoUtil;
import java.io.ByteArrayOutputStream;
import com.pelnoren.subtitle.BaiduTranslate;
import com.selnerel.process.AddTxtToImgDialog;
import com.selnerel.process.MosaicDialog;
import com.selnerel.process.MyFilterView;
import com.selnerel.process.SignDialog;
import com.gallabex.translate.Config;
import com.gallabex.translate.PicTranslate;
import com.my.other.PhotoUtil;
import com.my.other.VibratorUtil;
import android.content.DialogInterface;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import com.my.other.FixedSpeedScroller;
import com.my.other.PhoneSystemUtil;
import com.my.other.ViewAnimUtil;
import com.melvitro.memory.MyApplication;
import java.lang.reflect.Field;
import java.util.Timer;
import android.view.animation.TranslateAnimation;
import android.view.ViewGroup.MarginLayoutParams;
import com.community.dialog.TranslatedWordDialog;
import com.community.dialog.WarningDialog;
import com.my.other.MyVwTouchListener;
import org.json.JSONArray;
import android.animation.ObjectAnimator;
import com.community.dialog.AlbumDialog;
import com.my.other.PermissionsUtil;
import com.gallabex.translate.HttpStringCallback;
import java.util.HashMap;
import android.support.v4.view.PagerAdapter;
import com.baidubce.services.bos.BosClient;
import com.community.other.BaiduBosStorageUtil;
import com.my.other.MyAppSecurityUtil;
import java.util.Map;

/**
 * @description: 选择，处理，分享图片
 */
public class ProcessImgDialog {
    /**
     * Host activity. The constructor copies screen size, bar heights and the user phone from it,
     * and later code calls it for title bar modes, location and the album dialog.
     */
    private CommunityActivity mActivity;
    /**
     * Text-extraction result for the single image in simple mode, filled by MyHttpStringCallback.
     * Crop, filter and every edit-dialog confirm set it back to null, so extractTxt requests text
     * again for the changed bitmap instead of showing the old result.
     */
    private JSONObject dataJo = null;
    /**
     * Layout params of movingImgVw, assigned only in showDialog's multi-image branch. During a
     * drag its leftMargin and topMargin hold raw screen coordinates. touchUp compares them against
     * deleteLytBottom, and the animators interpolate them.
     */
    private ViewGroup.MarginLayoutParams movingImgVwParams;
    /**
     * Floating copy of a thumbnail that follows the finger while the thumbnail itself is set to
     * alpha 0.
     */
    private ImageView movingImgVw;
    /**
     * Image view for simple mode. Its height is also passed to the zoom and edit dialogs,
     * including in multi-image mode, where the view stays invisible.
     */
    private ImageView imgVw;
    /**
     * Row inside hsv whose children are thumbnail ImageViews tagged with their image path. A tag
     * of "" marks a slot that is being removed, and the counting loops skip it.
     */
    private LinearLayout hsvLyt;
    /**
     * Scrolling container for hsvLyt. Its scrolling is switched off when a drag starts and
     * switched back on when the drag ends.
     */
    private MyHorizontalScrollView hsv;
    /**
     * Button that opens the album to add more images; refreshAddImgBtn hides or places it by image
     * count and flag.
     */
    private ImageButton addImgBtn;
    /**
     * The main dialog. Several close paths set it to null after dismissing, so code that may run
     * afterwards checks it for null first.
     */
    private Dialog mDialog;
    /**
     * Receives every message posted by worker threads and HTTP callbacks; see handleMy.
     */
    private MyHandler myHandler;
    /**
     * Host callback for sending images and reporting completion. The send paths in handleMy do
     * nothing when it is null.
     */
    private ProcessImgListener myProcessImgListener = null;
    //工作状态：MAIN_VIEW、SUBVIEW_CROP、SUBVIEW_PRE_CROP、SUBVIEW_FILTER
    private int status = 0;
    /**
     * Values for status. hideSubview resets status to MAIN_VIEW, and MyOnKeyListener reads it to
     * decide whether back closes a subview or the whole dialog.
     */
    private final int MAIN_VIEW = 0;
    private final int SUBVIEW_CROP = 1;
    private final int SUBVIEW_PRE_CROP = 2;
    private final int SUBVIEW_FILTER = 3;
    /**
     * Set by setEmojiMode. It lowers the smallest allowed short side from 350 to 200 pixels in
     * simple-mode showCropView and in both crop confirms.
     */
    private boolean emojiMode = false;
    /**
     * Receives the final bitmap for RC_OPEN_ALBUM_FOR_EMOJI when the share layout is tapped.
     */
    private ImgProcessBtnListener addEmojiListener = null;
    /**
     * Path for RC_OPEN_ALBUM_FOR_IMG_PROCESS. When it is not empty, showDialog decodes it on a
     * worker thread through GetSysImgRunnable; an empty value leaves the dialog unshown.
     */
    private String imgPath = "";
    /**
     * Title bar. Its height grows by titleMarginTop on Lollipop and later, and
     * SubViewDismissListener fades it back in.
     */
    private RelativeLayout titleBarLyt;
    /**
     * Height of the bottom tool area, chosen in showDialog as 0.31 of screen width in simple mode
     * and 0.4 otherwise, e.g. 334 or 432 pixels on a 1080-pixel screen. Crop, filter, edit and
     * zoom views receive it.
     */
    private int bottomH = 0;
    /**
     * Screen width in pixels; almost every size in this class is a fraction of it.
     */
    private int screenWidth;
    private int screenHeight;
    /**
     * Title bar height, 0.16 of screen width, set in showDialog and added into the top offset
     * handed to zoom and edit dialogs.
     */
    private int titleH;
    private int titleBM;//标题栏下间距
    /**
     * Holds at most one crop or filter view at a time. Each show method removes the previous child
     * first, and hideSubview empties it.
     */
    private RelativeLayout subviewContainer;
    //主图层
    private RelativeLayout mainContainer;
    /**
     * Top inset copied from the activity. It is added to the title bar height when the window
     * draws under the status bar.
     */
    private int titleMarginTop;
    /**
     * Height of the navigation bar, added to bottom heights and margins so that controls are not
     * covered.
     */
    private int navigationBarH;
    //当前用户电话
    private String myPhone;
    //上一个被选中的图片
    private ImageView oldSelecedImgVw;
    //已选图片地址及其id
    private volatile ConcurrentHashMap<String, Long> selectedPathIdMap = new ConcurrentHashMap<>();
    //未选中图的透明度和灰度
    private final float unSelectedImgAlpha = .35f;
    /**
     * Gray strength passed to PressedButtonUtil.getGrayBitmap for thumbnails that are not
     * selected.
     */
    private final float unSelectedImgGrayRate = .88f;
    //是否简单图片模式
    private boolean simpleImgMode = true;
    //缩放图dialog背景色
    private final int zoomBgColor = 0xFF111111;
    //ViewPager各位置的view
    private ConcurrentHashMap<Integer, View> posViewMap = new ConcurrentHashMap<>();
    /**
     * Passed on to each QuestionAnswerDialog opened by showQuestionDialog.
     */
    private QuestionAnswerDialog.QuestionRefreshListener mQuestionRefreshListener = null;
    /**
     * Camera output file for the camera flags. showImgBmpByCamera reads its size, and
     * getImgByCamera deletes it after decoding, whatever the outcome.
     */
    private File mFilePhoto;
    /**
     * Extracted text per image path in multi-image mode. Every change to a path's bitmap removes
     * its entry, so a stale result is not shown for the edited image.
     */
    private ConcurrentHashMap<String, JSONObject> bmpTxtMap = new ConcurrentHashMap<>();
    //图片地址列表
    private CopyOnWriteArrayList<String> imgPathList = new CopyOnWriteArrayList<>();
    //图片地址对应的大图
    private ConcurrentHashMap<String, Bitmap> bmpMap = new ConcurrentHashMap<>();
    /**
     * Pager for multi-image mode; MyPagerAdapter builds its pages from imgPathList.
     */
    private MyViewPager mViewPager;
    /**
     * Adapter whose notifyDataSetChanged is called after every reorder, delete or add, so that the
     * pages follow imgPathList.
     */
    private MyPagerAdapter myPagerAdapter;
    /**
     * Toggled by BurnListener. When it is true, the share action first shows showBurnHintDialog,
     * handleMy calls clearBurnImgList before sending, and the value goes into each sendImg call.
     */
    private boolean burn = false;
    //是否显示关于阅后即焚的布局
    private boolean showBurnLyt = false;
    //分享文字
    private String shareTextString = "";
    //分享话题
    private String shareTopic = "";
    //是否允许下载
    private boolean allowDownload = true;
    //分享位置信息
    private ShareImgDialog.ShareLocationInfo locationInfo = null;
    //分享附近信息
    private ShareImgDialog.ShareNearbyInfo nearbyInfo = null;
    //分享话题是否固定
    private boolean topicFixed = false;
    //分享话题内容
    private String topicContent = "";
    //长短边比例上限
    private float maxLongShortRate = 2.5f;
    /**
     * Notified first in MyDismissListener when the main dialog closes.
     */
    private AboutAppDialog.MySubViewDialogDismissListener mDismissListener = null;
    //刷新搜索图片监听器
    private SearchImgDialog.RefreshSearchImgListenr mRefreshSearchImgListenr;
    /**
     * Last successful question-recognition response. Once it is set, tapping the share action
     * shows it again instead of sending another request.
     */
    private JSONObject answer;
    /**
     * Burn toggle icon; BurnListener swaps its background and image.
     */
    private ImageButton burnImg;
    private TextView burnTxt;
    /**
     * Request code given to showDialog. It picks the title labels, the visible buttons, how the
     * image is loaded, which action the share layout runs and whether back asks for confirmation.
     */
    private int flag;
    /**
     * Row of page dots, one per image, rebuilt only when there is more than one image.
     */
    private LinearLayout selecterLyt;
    /**
     * Plain share text, shown only for RC_OPEN_ALBUM_FOR_IMG_PROCESS; tapping it opens
     * ShareImgDialog.
     */
    private TextView shareTxt;

    public void setRefreshSearchImgListenr(SearchImgDialog.RefreshSearchImgListenr mRefreshSearchImgListenr){
        this.mRefreshSearchImgListenr = mRefreshSearchImgListenr;
    }

    /**
     * Replaces the whole map instead of copying entries. Its values name cached thumbnails as
     * ".albumImgSmall" plus the id, and refreshHsvImg and runGetSmallImg load no thumbnail at all
     * while it is empty.
     */
    public void setSelectedPathIdMap(ConcurrentHashMap<String, Long> selectedPathIdMap) {
        this.selectedPathIdMap = selectedPathIdMap;
    }

    /**
     * Callbacks to the host. handleMy calls sendImg once per image and clearBurnImgList before a
     * burn send. It calls completed after the send in simple mode, and before the per-image sends
     * in multi-image mode.
     */
    public interface ProcessImgListener {
        void completed();

        void sendImg(Bitmap bmp, String imgPath, ImageView imgVw, boolean burn, boolean simpleImgMode, String allowSave, String diffPhotoPath);

        void clearBurnImgList();

        void confirmImg(Bitmap bmp);
    }

    /**
     * Holds the dialog weakly, so queued messages do not keep it alive; a message that arrives
     * after the dialog is collected is dropped.
     */
    private static class MyHandler extends Handler {
        private WeakReference<ProcessImgDialog> reference;

        MyHandler(ProcessImgDialog mProcessImgDialog) {
            reference = new WeakReference<>(mProcessImgDialog);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ProcessImgDialog mProcessImgDialog = reference.get();
            if (mProcessImgDialog != null) {
                mProcessImgDialog.handleMy(msg);
            }
        }
    }

    /**
     * Carries the album path and the dimensions already read by showImgBmpByAlbum into getImg on a
     * worker thread.
     */
    private static class GetImgRunnable implements Runnable {
        String path;
        int imgW;
        int imgH;
        boolean preCrop;
        private WeakReference<ProcessImgDialog> reference;

        GetImgRunnable(String path, int imgW, int imgH, boolean preCrop, ProcessImgDialog dialog) {
            this.path = path;
            this.imgW = imgW;
            this.imgH = imgH;
            this.preCrop = preCrop;
            reference = new WeakReference<ProcessImgDialog>(dialog);
        }

        @Override
        public void run() {
            reference.get().getImg(path, imgW, imgH, preCrop);
        }
    }

    /**
     * Binds one page's ImageView to a handler. A background decode started for that page lands on
     * the view that asked for it, even if other pages load meanwhile.
     */
    private static class ViewPagerImgHandler extends Handler {
        private WeakReference<ProcessImgDialog> reference;
        private ImageView imgVw;

        ViewPagerImgHandler(ProcessImgDialog mProcessImgDialog, ImageView imgVw) {
            reference = new WeakReference<>(mProcessImgDialog);
            this.imgVw = imgVw;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ProcessImgDialog mProcessImgDialog = reference.get();
            if (mProcessImgDialog != null) {
                mProcessImgDialog.handleViewPagerImg(imgVw, msg);
            }
        }
    }

    //构造函数：
    public ProcessImgDialog(CommunityActivity mActivity) {
        this.mActivity = mActivity;
        this.screenWidth = mActivity.screenWidth;
        this.screenHeight = mActivity.screenHeight;
        this.titleMarginTop = mActivity.titleMarginTop;
        this.navigationBarH = mActivity.navigationBarH;
        this.myPhone = mActivity.mUserPhone;
        imgPathList = new CopyOnWriteArrayList<>();
        bmpMap = new ConcurrentHashMap<>();
        myHandler = new MyHandler(this);
        mScrollHsvRunnable = new ScrollHsvRunnable(this);
        smallImgMap = new ConcurrentHashMap<>();
        // Strip sizes scale with screen width. On a 1080-pixel screen scrollEdge is 54, maxHsvW is
        // 1026, hsvImgL is 199 and hsvImgMW is 14. One thumbnail slot with both margins is then
        // 227 pixels, and the capped strip shows four and a half slots.
        scrollEdge = (int) (screenWidth * .05f);
        maxHsvW = (int) (screenWidth * .95f);
        //hsv中单个图的边长
        hsvImgL = (int) (screenWidth * .185f);
        //hsv中图与图的margin
        hsvImgMW = (int) (screenWidth * .013f);
        //大图短边最大长度
        maxShortImgL = (int) (screenWidth * 1.35f);
        // Gap above the strip, 35 pixels on a 1080-pixel screen. refreshAddImgBtn uses it to line
        // the add button up with the thumbnails.
        hsvTopMargin = (int) (screenWidth * .033f);
        // One progress dialog, reused for MSG_SHOW_PROGRESS and MSG_HIDE_PROGRESS from every
        // worker.
        mMyProgressDialog = new MyProgressDialog(mActivity, screenWidth);
    }

    //响应点击hsv中的小图
    private void clickSmallImg(View v, boolean b) {
        try {
            // Alpha 1 marks the selected thumbnail, so tapping it again does nothing. For any
            // other thumbnail, its child index in hsvLyt is used both to highlight it and as the
            // page to scroll to.
            if (v.getAlpha() != 1F) {
                int hsvLytPosi = hsvLyt.indexOfChild(v);
                setSelectedImgInHsv(hsvLytPosi, b);
                mViewPager.setCurrentItem(hsvLytPosi, true);
            }
        } catch (Exception e) {}
    }

    /**
     * 设置hsv中选中的图片
     *
     * @param selectedPos
     * @param anim        动画效果
     */
    private void setSelectedImgInHsv(int selectedPos, boolean anim) {
        try {
            // The loop walks every child but counts only those with a real path tag in selected.
            // selectedPos is therefore an index among live thumbnails, and slots emptied by a drag
            // or delete are left as they are.
            int cnt = hsvLyt.getChildCount();
            int selected = 0;
            for (int i = 0; i < cnt; i++) {
                ImageView itemVw = (ImageView) hsvLyt.getChildAt(i);
                String imgPath = String.valueOf(itemVw.getTag());
                // String.valueOf of a missing tag gives "null", so both the empty tag and the text
                // "null" mean no image.
                if (!imgPath.isEmpty() && !"null".equals(imgPath)) {
                    Bitmap simBmp = smallImgMap.get(imgPath);
                    // Thumbnails are built lazily. The file cached under the id from
                    // selectedPathIdMap is tried first, then a decode of the system image. Either
                    // result is squared to hsvImgL and stored in smallImgMap, so the next call
                    // skips the disk.
                    if (simBmp == null) {
                        //先读取本地保存的小图
                        simBmp = HandleLocalBitmap.readImgFile(mActivity, ".albumImgSmall" + String.valueOf(selectedPathIdMap.get(imgPath)),
                                hsvImgL);
                        if (simBmp != null) {
                            //处理成方形小图
                            simBmp = MyBitmapUtil.getProcessSmallSquareBmp(simBmp, hsvImgL, true);
                            smallImgMap.put(imgPath, simBmp);
                        } else {
                            //使用系统图片地址读取图片,获得缩放小图bmp
                            simBmp = HandleLocalBitmap.getSystemImg(mActivity, imgPath, hsvImgL, true, true);
                            if (simBmp != null) {
                                //处理成方形小图
                                simBmp = MyBitmapUtil.getProcessSmallSquareBmp(simBmp, hsvImgL, true);
                                smallImgMap.put(imgPath, simBmp);
                            }
                        }
                    }
                    // Views change only when their alpha differs from the target, so calling this
                    // again neither restarts the fade nor grays the bitmap twice.
                    if (selectedPos == selected) {
                        if (itemVw.getAlpha() != 1F) {
                            itemVw.setImageBitmap(simBmp);
                            itemVw.setAlpha(1F);
                            // The fade runs from the unselected alpha to 1 over 288 ms and keeps
                            // its end state.
                            if (anim) {
                                //加个略微动画
                                AlphaAnimation itemAnim = new AlphaAnimation(unSelectedImgAlpha, 1F);
                                itemAnim.setInterpolator(new DecelerateInterpolator());
                                itemAnim.setFillAfter(true);
                                itemAnim.setDuration(288);
                                itemVw.startAnimation(itemAnim);
                            }
                        }
                    } else {
                        if (itemVw.getAlpha() != unSelectedImgAlpha) {
                            itemVw.setAlpha(unSelectedImgAlpha);
                            // The gray copy is made from the cached color bitmap, so selecting the
                            // view later restores color from smallImgMap.
                            itemVw.setImageBitmap(PressedButtonUtil.getGrayBitmap(simBmp, unSelectedImgGrayRate));
                        }
                    }
                    selected++;
                }
            }
        } catch (Exception e) {
            MyToastUtil.showToast(mActivity, e.getMessage(), screenWidth);
        }
    }

    /**
     * Posted repeatedly while a thumbnail is dragged; each run of handleHsvScroll posts it again
     * until the drag ends.
     */
    private ScrollHsvRunnable mScrollHsvRunnable;
    /**
     * Width of the zone at each screen edge where a dragged thumbnail makes the strip scroll, 5%
     * of screen width.
     */
    private int scrollEdge;
    /**
     * Strip width cap, 95% of screen width. When there are more thumbnails than fit, they scroll
     * inside it.
     */
    private int maxHsvW;
    //hsv显示的单个图的边长
    private int hsvImgL;
    //hsv中图与图的间隔margin
    private int hsvImgMW;
    //大图短边最大长度
    private int maxShortImgL;
    private int hsvTopMargin;
    private MyProgressDialog mMyProgressDialog;
    //存储小图
    private ConcurrentHashMap<String, Bitmap> smallImgMap = new ConcurrentHashMap<>();
    /**
     * The single image in simple mode. getImg, getImgByCamera and runGetSysImg assign it on worker
     * threads before posting MSG_WHAT_SHOW_IMG, edit confirms replace it, and MyDismissListener
     * recycles it when the dialog closes.
     */
    private Bitmap bmp = null;

    /**
     * 使图片点击后能出现在选图hsv的合适位置
     *
     * @param index 图片位置
     */
    private void scrollHsvTo(int index) {
        try {
            // Scrolls so that the thumbnail at index is centered, but only when the thumbnails are
            // wider than the strip. On a 1080-pixel screen with six images the content is 1362
            // pixels and the strip 1026. Index 4 then gives 227*4 + 113 - 513 = 508, which is
            // clamped to the maximum 1362 - 1026 = 336.
            int hsvImgCount = getAvailibleCount();
            int hsvImgAllW = (hsvImgL + hsvImgMW * 2) * hsvImgCount;
            int hsvW = hsvLyt.getLayoutParams().width;
            if (hsvImgAllW > hsvW) {
                int scrollX = (hsvImgL + hsvImgMW * 2) * index + (hsvImgL + hsvImgMW * 2) / 2 - hsvLyt.getLayoutParams().width / 2;
                hsv.smoothScrollTo(Math.min(Math.max(0, scrollX), hsvImgAllW - hsvW), 0);
            }
        } catch (Exception e) {
            MyToastUtil.showToast(mActivity, e.getMessage(), screenWidth);
        }
    }

    /**
     * Runs handleHsvScroll on the handler's thread and holds the dialog weakly, like the other
     * runnables.
     */
    private static class ScrollHsvRunnable implements Runnable {
        private WeakReference<ProcessImgDialog> reference;

        public ScrollHsvRunnable(ProcessImgDialog mProcessImgDialog) {
            reference = new WeakReference<>(mProcessImgDialog);
        }

        @Override
        public void run() {
            reference.get().handleHsvScroll();
        }
    }

    /**
     * Thumbnail being dragged. It sits at alpha 0 while movingImgVw stands in for it, and
     * handleMovingImg replaces it with a new view each time the image changes slot.
     */
    private ImageView selecedImgVw;
    /**
     * Child index of the dragged thumbnail in hsvLyt, which handleMovingImg compares with the slot
     * under the finger. Rebuilding the page dots also resets it to 0.
     */
    private int selectedPos = 0;
    /**
     * Time of the last auto-scroll tick, used to keep ticks about 15 ms apart.
     */
    private long scrollTs = 0l;
    /**
     * Sentinel meaning that no pointer position has been recorded since the last reset.
     */
    private final int INITIAL_NUM = -9999999;
    /**
     * Screen position of the dragged thumbnail when the long press started.
     */
    private float selectedImgRawTop = INITIAL_NUM;
    private float selectedImgRawLeft = INITIAL_NUM;
    /**
     * Last raw pointer position. INITIAL_NUM here tells recPointerInfo that the next event starts
     * a new gesture.
     */
    private float movedX = INITIAL_NUM;
    private float movedY = INITIAL_NUM;
    /**
     * Raw pointer position when the gesture started. The code subtracts it from the current
     * position and adds selectedImgRawLeft or selectedImgRawTop. This keeps the finger's offset
     * inside the thumbnail, so the floating copy does not jump to the finger.
     */
    private float firstMovedX = INITIAL_NUM;
    private float firstMovedY = INITIAL_NUM;
    /**
     * Share button with icon and text. sendImg disables it, and MSG_ENABLE_SEND_BTB enables it
     * again.
     */
    private LinearLayout shareLyt;
    /**
     * Delete target that slides in from above the top of the screen during a drag.
     */
    private LinearLayout deleteLyt;
    private int deleteLytH;
    /**
     * Screen y of the delete area's bottom, measured at each long press. A floating copy whose top
     * is above it is in the delete zone.
     */
    private int deleteLytBottom;
    /**
     * True from the start of the delete shrink until it finishes. onPageSelected skips strip
     * updates meanwhile, so the page change made by touchUp does not fight the animation.
     */
    private volatile boolean deleteAnim = false;
    /**
     * Reorder animation. While it runs, no further reorder is made and a new long press does not
     * start a drag.
     */
    private ValueAnimator mChangeImgPosValueAnimator;

    /**
     * Set just before the snap-back animation calls setCurrentItem. The onPageSelected that
     * follows then skips its strip update once and clears the flag.
     */
    private volatile boolean movingImgBackSelectItem = false;
    /**
     * True between a long press on a thumbnail and the next touch up.
     */
    private volatile boolean seleced = false;

    /**
     * Dismiss callback for zoom dialogs; it does nothing.
     */
    private class ZoomDialodDismissListener implements ZoomImgDialog.DialogDismissListener {
        @Override
        public void dismiss() {}
    }

    /**
     * Message codes handled by handleMy. Worker threads and HTTP callbacks post them so that view
     * changes happen on the handler's thread.
     */
    private final int MSG_WHAT_SHOW_IMG = 1;
    private final int MSG_GETTIME_SUCCESSFULLY = 2;
    private final int MSG_WHAT_DISMISS = 3;
    private final int MSG_WHAT_REFRESH_HSV = 4;
    private final int MSG_SHOW_PROGRESS = 5;
    private final int MSG_HIDE_PROGRESS = 6;
    private final int MSG_CREATE_LONG_IMG_FINISH = 7;
    private final int MSG_TOAST = 8;
    private final int MSG_SHOW_MUTI_IMG_CROP_VIEW = 9;
    private final int MSG_ENABLE_SEND_BTB = 10;
    private final int MSG_SHOW_ANSWER = 11;
    private final int MSG_SHOW_MOSAIC_HINT = 12;
    private final int MSG_TRANS_RESULT = 13;
    /**
     * Set on entering the delete zone and cleared on leaving it, so there is one vibration for
     * each entry.
     */
    private boolean vibrate = false;

    /**
     * Receives the image for the discuss flags, and is asked to show the soft keyboard after a
     * camera discuss closes.
     */
    private DiscussDialog.DiscussImgListener mDiscussImgListener = null;
    /**
     * Told about list changes after a reorder, delete or add.
     */
    private ShareImgDialog.ShareImgListener mShareImgListener;
    /**
     * Last share dialog opened; MyShareViewListener dismisses it on confirm.
     */
    private ShareImgDialog myShareDialog;
    /**
     * Label in the delete area; its text switches as the floating copy enters or leaves the delete
     * zone.
     */
    private TextView deleteTxt;

    public void setSimpleImgMode(boolean simpleImgMode) {
        this.simpleImgMode = simpleImgMode;
    }

    /**
     * Appends to the current list without clearing it, so calling it twice keeps both sets of
     * paths.
     */
    public void setImgPathList(ArrayList<String> list) {
        for (String path : list) {
            imgPathList.add(path);
        }
    }

    /**
     * 显示当前ViewPager大图的缩放dialog
     */
    private void showViewPagerZoomImgDialog() {
        try {
            // Opens a zoom view for the current page, but only once its full bitmap is in bmpMap
            // and its ImageView has a laid-out height. The zoom dialog gets a mutable copy, and
            // any failure, such as a missing page view, is swallowed.
            int pos = mViewPager.getCurrentItem();
            String path = imgPathList.get(pos);
            Bitmap b = bmpMap.get(path);
            ImageView imageView = (ImageView) posViewMap.get(pos).findViewById(R.id.view_pager_item_img);
            if (b != null && imageView.getHeight() > 0) {
                ZoomImgDialog mZoomImgDialog = new ZoomImgDialog(mActivity, bottomH + navigationBarH,
                        titleH + titleBM + titleMarginTop, screenWidth, navigationBarH);
                mZoomImgDialog.setViewBgColor(zoomBgColor);
                mZoomImgDialog.setDialogDismissListener(new ZoomDialodDismissListener());
                mZoomImgDialog.showDialog(b.copy(b.getConfig(), true), imageView.getHeight());
            }
        } catch (Exception e) {}
    }

    /**
     * 读取ViewPager大图并缓存，handler不为空时发送给handler显示
     */
    private void getViewPagerImg(ViewPagerImgHandler mHandler, String path) {
        // Runs on a worker thread. The decoded bitmap is cached in bmpMap under path, where the
        // crop, filter, send, long-image and PDF code look for it. With a null handler the call
        // only preloads.
        Bitmap mBmp = HandleLocalBitmap.getSystemImg(mActivity, path, maxShortImgL, mHandler != null, false);
        if (mBmp != null) {
            bmpMap.put(path, mBmp);
            if (mHandler != null) {
                Message msg = new Message();
                msg.obj = mBmp;
                mHandler.sendMessage(msg);
            }
        }
    }

    private void handleViewPagerImg(ImageView imgVw, Message msg) {
        try {
            // Runs on the handler's thread with the bitmap from getViewPagerImg; a failure leaves
            // the page as it was.
            imgVw.setImageBitmap((Bitmap) msg.obj);
        } catch (Exception e) {}
    }

        /**
         * 显示从相册选的图
         *
         * @param intent 系统相册返回的图片uri intent
         * @return 若图片大小、比例不合适或读取失败，返回false
         */
    private boolean showImgBmpByAlbum(Intent intent) {
        // Checks an album image before decoding. It shows a toast and returns false when the
        // header cannot be read, the image is longer than 2.4:1, or its short side is below 350
        // pixels. Otherwise decoding starts on a worker thread, and the result arrives later as
        // MSG_WHAT_SHOW_IMG.
        boolean suitable = true;
        FileInputStream fis = null;
        try {
            String path;
            Uri uri = intent.getData();
            path = AlbumUtil.getImagePath(mActivity, uri, null, null);
            // A path that cannot be resolved returns true without starting a decode.
            if(path == null){
                return suitable;
            }
            fis = new FileInputStream(path);
            BitmapFactory.Options opt = new BitmapFactory.Options();
            // Decoding only the bounds leaves the pixel data unread, so the size checks below cost
            // almost nothing.
            opt.inJustDecodeBounds = true;
            // 获取bitmap信息，但不加载
            BitmapFactory.decodeFileDescriptor(fis.getFD(), null, opt);
            int mFileW = opt.outWidth;
            int mFileH = opt.outHeight;
            // The decoder reports -1 when it cannot parse the header.
            if (mFileW == -1 || mFileH == -1) {
                MyToastUtil.showToast(mActivity, mActivity.getString(R.string.get_img_failed), screenWidth);
                return false;
            }
            int bitLongSide = Math.max(mFileW, mFileH);
            int bitShortSide = Math.min(mFileW, mFileH);
            // Example: 1000 x 2500 has a ratio of 2.5, above 2.4, so it is refused.
            if (bitLongSide > 2.4f * bitShortSide) {
                MyToastUtil.showToast(mActivity, mActivity.getString(R.string.img_too_long), screenWidth);
                return false;
            }
            if (bitShortSide < 350) {
                MyToastUtil.showToast(mActivity, mActivity.getString(R.string.img_too_small), screenWidth);
                return false;
            }

            //长宽比超过16:9时预裁剪
            boolean preCrop = false;
            // Integer form of "longer than 16:9". For 1080 x 2000, 9 * 2000 = 18000 exceeds 16 *
            // 1080 = 17280, so preCrop is true.
            if (9 * bitLongSide > 16 * bitShortSide) {
                preCrop = true;
            }
            GetImgRunnable mGetImgRunnable = new GetImgRunnable(path, mFileW, mFileH, preCrop, this);
            new Thread(mGetImgRunnable).start();
        } catch (Exception e) {
            suitable = false;
            MyToastUtil.showToast(mActivity, mActivity.getString(R.string.get_img_failed), screenWidth);
        } finally {
            // Runs on every return, including the early ones, and closes the stream used only for
            // the header read.
            if (fis != null) {
                try {
                    fis.close();
                } catch (Exception e2) {
                }
            }
        }
        return suitable;
    }
	/**
	 * Runs runGetTime on a worker thread for sendImg.
	 */
	private static class GetTimeRunnable implements Runnable{
		private WeakReference<ProcessImgDialog> reference;
		GetTimeRunnable(ProcessImgDialog s){reference = new WeakReference<ProcessImgDialog>(s);}
		@Override
		public void run() {
			reference.get().runGetTime();
		}
	}
	/**
	 * Runs on a worker thread. MSG_GETTIME_SUCCESSFULLY carries the fetched string only when it
	 * is non-empty. MSG_ENABLE_SEND_BTB is sent in every case, also after an exception, so the UI
	 * side gets exactly one end signal per run.
	 */
	private void runGetTime() {
		try {
			String strUrl = "https://server.example/memory/baiduyunkey";
			// The whole response string is posted unchanged, and handleMy does all of the parsing.
			String result = GetDataFromServer.getAesStringFromServer(strUrl);
			if(!result.isEmpty()) {
				Message message = new Message();
				message.what = MSG_GETTIME_SUCCESSFULLY;
				message.obj = result;
				myHandler.sendMessage(message);
			}
		}catch (Exception e) {} 
		finally {myHandler.sendEmptyMessage(MSG_ENABLE_SEND_BTB);}
	}
	private boolean showImgBmpByCamera() {
		// A true result means decoding has been handed to GetImgByCameraRunnable. False, from an
		// unreadable header or an exception, makes showDialog leave the dialog unshown.
		boolean r = true;
		try {
			FileInputStream fis = new FileInputStream(mFilePhoto);
			BitmapFactory.Options optionsGetWH = new BitmapFactory.Options();
			// only read the image size here, the decoding runs on a worker thread
			optionsGetWH.inJustDecodeBounds = true;
			BitmapFactory.decodeFileDescriptor(fis.getFD(), null, optionsGetWH);
			fis.close();
			int mFileW = optionsGetWH.outWidth, mFileH = optionsGetWH.outHeight;
			if(mFileW == -1 || mFileH == -1) r = false;
			else new Thread(new GetImgByCameraRunnable(mFileW, mFileH, this)).start();
		}catch (Exception e) {
			MyToastUtil.showToast(mActivity, e.getMessage(), screenWidth);
			r = false;
		}
		return r;
	}
	/**
	 * Passes the camera image size to getImgByCamera, which reads mFilePhoto itself.
	 */
	private static class GetImgByCameraRunnable implements Runnable{
		int imgW, imgH;
		private WeakReference<ProcessImgDialog> reference;
		GetImgByCameraRunnable(int imgW, int imgH, ProcessImgDialog d) {
			this.imgW = imgW;
			this.imgH = imgH;
			reference = new WeakReference<ProcessImgDialog>(d);
		}
		@Override
		public void run() {
			reference.get().getImgByCamera(imgW, imgH);
		}
	}
	/**
	 * Marks the topic as fixed. Both share-text paths then pass topicContent and the search
	 * refresh listener to ShareImgDialog.
	 */
	public void setTopicFixed(String topic) {
		topicFixed = true;
		topicContent = topic;
	}
	/**
	 * Switches to crop mode (status SUBVIEW_PRE_CROP) for the image at pos. Nothing happens when that image is
	 * not loaded yet.
	 */
	private void showMutiImgCropView(int pos) {
		try {
			String path = imgPathList.get(pos);
			Bitmap bitmap = bmpMap.get(path);
			if (bitmap != null) {
				MyToastUtil.showToast(mActivity, mActivity.getString(R.string.fit_w_h_rate), screenWidth);
				status = SUBVIEW_PRE_CROP;
				MyCropView myCropView = new MyCropView(mActivity);
				// The listener keeps pos, so the confirmed crop replaces the image at that index
				// even if the pager has moved on.
				myCropView.setImgProcessBtnListener(new MyMutiImgCropViewListener(pos));
				myCropView.setFullMode(navigationBarH, titleMarginTop);
				View view = myCropView.getMyView(bitmap, bottomH);
				// The title switches to dark mode while cropping; hideSubview switches it back to
				// light.
				mActivity.setTitleDarkMode(); 
				subviewContainer.removeAllViews();
				subviewContainer.addView(view);
				subviewContainer.setVisibility(View.VISIBLE);
			}
		}catch (Exception e) {}
	}
	/**
	 * Crop listener for the multi-image checks. close returns to the main view, and confirm goes
	 * to cropConfirmMutiImg with the stored index.
	 */
	private class MyMutiImgCropViewListener implements ImgProcessBtnListener {
		int pos = 0;
		private MyMutiImgCropViewListener(int pos) {
			this.pos = pos;
		}
		public void close() {
			hideSubview();
		}
		public void confirm(Bitmap bmp) {
			cropConfirmMutiImg(bmp, pos);
		}
		@Override
		public void close(String content, String topic, boolean allowDownload, ShareImgDialog.ShareLocationInfo locationInfo, ShareImgDialog.ShareNearbyInfo nearbyInfo) {}
	}
	private void sendImg() {
		// Starts a chat send. In multi-image mode every image must already be decoded and no
		// longer than 2.5:1. The first one that is too long opens the crop view for its index, and
		// the send stops until the user taps again.
		if (MyNetWorkUtil.isNetworkAvailable(mActivity)) {
			// Disabled to block a second tap. runGetTime's finally block posts
			// MSG_ENABLE_SEND_BTB; when the check below fails, the layout is enabled again
			// directly.
			shareLyt.setEnabled(false);
			boolean imgPrepared = true;
			if(!simpleImgMode) {
				// every image must be loaded and within the allowed aspect ratio, otherwise it is cropped first
				for(int i=0; i<imgPathList.size(); i++) {
					String path = imgPathList.get(i);
					Bitmap bitmap = bmpMap.get(path);
					if(bitmap == null) {
						imgPrepared = false;
						break;
					}
					int w = bitmap.getWidth(), h = bitmap.getHeight();
					// Example: 1000 x 2600 gives 2.6, above maxLongShortRate of 2.5, so the crop
					// view opens for index i.
					if ((float)Math.max(w, h) / Math.min(w, h) > maxLongShortRate) {
						showMutiImgCropView(i);
						imgPrepared = false;
						break;
					}
				}
			}
			// The send continues in handleMy once the server answer arrives as
			// MSG_GETTIME_SUCCESSFULLY.
			if(imgPrepared) new Thread(new GetTimeRunnable(this)).start();
			else shareLyt.setEnabled(true);
		}else{
			MyToastUtil.showToast(mActivity, mActivity.getString(R.string.network_unusable), screenWidth);
		}
	}
	private void showBurnHintDialog() {
		// Bottom sheet asking the user to confirm a burn send. Only the added text row sends,
		// through ConfirmSendBurnMsg; tapping outside or pressing back just cancels it.
		try {
			LayoutInflater factory = LayoutInflater.from(mActivity);
			final View v = factory.inflate(R.layout.dialog_show_options, null, true);
			v.setBackgroundResource(R.drawable.dialog_bg12);
			int iconL = (int)(screenWidth * 0.08f);
			View icon = v.findViewById(R.id.dialog_show_options_icon);
			ViewGroup.MarginLayoutParams iconParams = (ViewGroup.MarginLayoutParams) icon.getLayoutParams();
			iconParams.width = iconL;
			iconParams.height = iconL;
			iconParams.topMargin = (int)(screenWidth * 0.12f);
			icon.setLayoutParams(iconParams);
			icon.setBackgroundResource(R.drawable.burn_hint);
			icon.setAlpha(0.3f);
			icon.setVisibility(View.VISIBLE);
			int titleMT = (int)(screenWidth * 0.06f), titleMB = (int)(screenWidth * 0.00f);
			TextView title = (TextView) v.findViewById(R.id.dialog_show_options_title);
			title.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth * 0.032f);
			title.setPadding(0, titleMT, 0, titleMB);
			title.setTextColor(0xffbb8888);
			title.setText(mActivity.getString(R.string.burn_hint));
			title.setVisibility(View.VISIBLE);
			title.setLineSpacing(screenWidth * 0.022f, 1.0f);
			int containerMB = (int)(screenWidth * 0.04f);
			LinearLayout container = (LinearLayout) v.findViewById(R.id.dialog_show_options_container);
			ViewGroup.MarginLayoutParams containerParams = (ViewGroup.MarginLayoutParams)container.getLayoutParams();
			containerParams.setMargins(0, 0, 0, containerMB);
			container.setLayoutParams(containerParams);
			final Dialog mDialog = new Dialog(mActivity, R.style.bottom_dialog);
			int p1 = (int)(screenWidth * 0.07f), p2 = (int)(screenWidth * 0.11f);
			TextView textView = new TextView(mActivity);
			textView.setTextColor(0xff333333);
			textView.setPadding(0, p1, 0, p2);
			textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth * 0.033f);
			textView.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT); 
			textView.setLayoutParams(params);
			textView.setText("确定发送");
			textView.setAlpha(0.8f);
			textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			container.addView(textView);
			mDialog.setContentView(v);
			mDialog.setCanceledOnTouchOutside(true); 
			mDialog.setCancelable(true);
			mDialog.show();
			Window w = mDialog.getWindow();
			WindowManager.LayoutParams lp = w.getAttributes();
			lp.width = (int)(screenWidth * 1.0f);
			lp.gravity= Gravity.BOTTOM;
			w.setAttributes(lp);
			
			// On Lollipop and later the window draws behind a translucent navigation bar. The
			// container's bottom margin therefore grows by navigationBarH to keep the row above
			// it.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				try {
					w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
					w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS); 
					w.getDecorView().setSystemUiVisibility(
						View.SYSTEM_UI_FLAG_LAYOUT_STABLE| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN| View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
					w.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
					containerParams.setMargins(0, 0, 0, navigationBarH + containerMB);
					container.setLayoutParams(containerParams);
				} catch (Exception e) {}
			}
			w.setWindowAnimations(R.style.dialogWindowAnim3);
			
			// The click listener is attached last, after the dialog has been sized.
			textView.setOnClickListener(new ConfirmSendBurnMsg(mDialog));
		} catch (Exception e) {}
	}
	/**
	 * Dismisses the hint and then sends; sendImg itself checks the network.
	 */
	private class ConfirmSendBurnMsg implements View.OnClickListener{
		private Dialog mDialog;
		ConfirmSendBurnMsg(Dialog mDialog){
			this.mDialog = mDialog;
		}
		@Override
		public void onClick(View v) {
			mDialog.dismiss();
			mDialog = null;
			sendImg();
		}
	}
	/**
	 * Worker thread. MSG_SHOW_PROGRESS is sent at the start and MSG_HIDE_PROGRESS always at the
	 * end. MSG_TOAST carries the text to show. One missing bitmap aborts the whole PDF.
	 */
	private void runCreatePdf() {
		try {
			myHandler.sendEmptyMessage(MSG_SHOW_PROGRESS);
			ArrayList <Bitmap> pdfImgList = new ArrayList<Bitmap>();
			boolean checked = true;
			for(int i=0; i<imgPathList.size(); i++) {
				String path = imgPathList.get(i);
				Bitmap bitmap = bmpMap.get(path);
				if(bitmap == null) {
					checked = false;
					break;
				}else{
					pdfImgList.add(bitmap);
				}
			}
			 
			String fileName = "";
			// An empty file name from createPdfFileByBmp counts as failure, the same as a missing
			// bitmap.
			if(checked) fileName = PdfUtil.createPdfFileByBmp(mActivity, pdfImgList);
			if(fileName.isEmpty()) {
				Message msg = new Message();
				msg.what = MSG_TOAST;
				msg.obj = "生成失败";
				myHandler.sendMessage(msg);
			}else{
				Message msg = new Message();
				msg.what = MSG_TOAST;
				msg.obj = "保存路径为 Download/"+fileName;
				myHandler.sendMessage(msg);
			}
		}catch (Exception e) {	
			Message msg = new Message();
			msg.what = MSG_TOAST;
			msg.obj = "生成失败";
			myHandler.sendMessage(msg);
		}finally{
			myHandler.sendEmptyMessage(MSG_HIDE_PROGRESS);
		}
	}
	private void runCreateLongImg(int h) {
		// Runs on a worker thread. h must be the sum of the images' heights scaled to width 1080,
		// as computed in MyOnClickListener. For 1080 x 1920 and 2160 x 1440 that sum is 1920 + 720
		// = 2640.
		try {
			myHandler.sendEmptyMessage(MSG_SHOW_PROGRESS);
			// all images are stacked vertically, each scaled to a width of 1080
			Bitmap bitmap = Bitmap.createBitmap(1080, h, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap); 
			canvas.drawColor(Color.TRANSPARENT); 
			// pos is the top edge for the next image. Each image is drawn into the band from pos
			// down to pos plus its scaled height.
			int pos = 0;
			for(int i=0; i<imgPathList.size(); i++) {
				String path = imgPathList.get(i);
				Bitmap bitmap2 = bmpMap.get(path);
				int bh = bitmap2.getHeight() * 1080 / bitmap2.getWidth();
				if(bitmap2 != null) {
					canvas.drawBitmap(bitmap2, new Rect(0, 0, bitmap2.getWidth(), bitmap2.getHeight()), 
						new Rect(0, pos, 1080, pos + bh), new Paint(Paint.ANTI_ALIAS_FLAG));
					pos += bh;
				}
			}
			// The stitched bitmap goes to Save2Local, and then the success dialog is requested.
			new Save2Local(screenWidth, mActivity).saveBmpInRunnable(bitmap);
			myHandler.sendEmptyMessage(MSG_CREATE_LONG_IMG_FINISH);
		}catch (Exception e) {
			Message msg = new Message();
			msg.obj = "保存失败";
			msg.what = MSG_TOAST;
			myHandler.sendMessage(msg);
		}finally {
			myHandler.sendEmptyMessage(MSG_HIDE_PROGRESS);
		}
		
	}
	private void showPreViewLongImg() {
		// Previews the long image without saving it. With exactly one image only a toast is shown.
		// Otherwise every image must be decoded and no longer than 2.5:1, and the first one that
		// is too long opens the crop view instead.
		try {
			int size = imgPathList.size();
			if (size != 1) {
				boolean checked = true;
				int h = 0;
				for(int i=0; i<imgPathList.size(); i++) {
					String path = imgPathList.get(i);
					Bitmap bitmap = bmpMap.get(path);
					if(bitmap != null) {
						int bw = bitmap.getWidth(), bh = bitmap.getHeight();
						if ((float)Math.max(bw, bh) / Math.min(bw, bh) > maxLongShortRate) {
							showMutiImgCropView(i);
							checked = false;
							break;
						}
						// Uses the same scaling as the share path: a 1440 x 2560 image adds 2560 *
						// 1080 / 1440 = 1920.
						h += bitmap.getHeight()* 1080 / bitmap.getWidth();
					}else{ checked = false;}
				}
				if(checked) {
					Bitmap bitmap = Bitmap.createBitmap(1080, h, Bitmap.Config.ARGB_8888);
					Canvas canvas = new Canvas(bitmap); 
					canvas.drawColor(Color.TRANSPARENT); 
					int pos = 0;
					for(int i=0; i<imgPathList.size(); i++) {
						String path = imgPathList.get(i);
						Bitmap bitmap2 = bmpMap.get(path);
						int bh = bitmap2.getHeight() * 1080 / bitmap2.getWidth();
						if(bitmap2 != null) {
							canvas.drawBitmap(bitmap2, new Rect(0, 0, bitmap2.getWidth(), bitmap2.getHeight()), 
								new Rect(0, pos, 1080, pos + bh), new Paint(Paint.ANTI_ALIAS_FLAG));
							pos += bh;
						}
					}
					ZoomImgDialog mZoomImgDialog = new ZoomImgDialog(mActivity,
							navigationBarH, titleMarginTop, screenWidth, navigationBarH);
					mZoomImgDialog.setViewBgColor(0xff111111);
					mZoomImgDialog.setDialogDismissListener(new LongImgZoomDialodDismissListener());
					// The preview gets the full screen height minus the status and navigation
					// bars.
					mZoomImgDialog.showDialog(bitmap, screenHeight - navigationBarH - titleMarginTop);
				}
			}else{
				MyToastUtil.showToast(mActivity, mActivity.getString(R.string.only_one_img), screenWidth);
			}
		}catch (Exception e) {}
	}
	/**
	 * Dismiss callback for the long-image preview; it does nothing.
	 */
	private class LongImgZoomDialodDismissListener implements ZoomImgDialog.DialogDismissListener{
		public void dismiss() {}
	}
	private void showQuestionDialog() {
		// Reads data.questions from the stored answer. A missing key is swallowed and nothing is
		// shown.
		try {
			QuestionAnswerDialog mQuestionAnswerDialog = new QuestionAnswerDialog(mActivity);
			mQuestionAnswerDialog.setQuestionRefreshListener(mQuestionRefreshListener);
			mQuestionAnswerDialog.showDialog(answer.getJSONObject("data").getJSONArray("questions"));
		}catch (Exception e) {}
	}
	/**
	 * Recognition runs on a smaller JPEG copy. MSG_SHOW_PROGRESS is sent only after scaling, and the
	 * upload result is handled by QuestionCallback.
	 */
	private void runQuestion(Bitmap bmp) {
		ByteArrayOutputStream byteArrayOutputStream = null;
		try {
			int w = bmp.getWidth(), h = bmp.getHeight(), l = Math.max(w, h), s = Math.min(w, h);
			Bitmap handleBmp = null;
			// limit the image size before uploading it for recognition
			if(l > 1600) {
				float sf = 1600f / l;
				Matrix matrix = new Matrix();
				matrix.setScale(sf, sf);
				handleBmp = Bitmap.createBitmap(bmp, 0, 0, w, h, matrix, true);
			}else if(s > 1200){
				float sf = 1200f / s;
				Matrix matrix = new Matrix();
				matrix.setScale(sf, sf);
				handleBmp = Bitmap.createBitmap(bmp, 0, 0, w, h, matrix, true);
			}else{
				// Smaller images are copied, so handleBmp is a separate bitmap from the caller's;
				// QuestionCallback recycles handleBmp when it finishes.
				handleBmp = bmp.copy(bmp.getConfig(), true);
			}
			
			myHandler.sendEmptyMessage(MSG_SHOW_PROGRESS);
			String strUrl = "https://server.example/memory/baiduyunkey";
			// Fetches the key bundle. Its "baiduyun" object supplies the recognition keys, the
			// storage keys and the server time used in the image name.
			String keyResult = GetDataFromServer.getAesStringFromServer(strUrl);
			JSONObject mJSONObjectAll = (JSONObject) new JSONObject(keyResult).get("baiduyun");
			String YOUDAO_APP_KEY = mJSONObjectAll.getString("YOUDAO_APP_KEY");
			String YOUDAO_SECRET_KEY = mJSONObjectAll.getString("YOUDAO_SECRET_KEY");
			String ID = mJSONObjectAll.getString("ACCESS_KEY_ID");
			String KEY = mJSONObjectAll.getString("SECRET_ACCESS_KEY");
			String timeStr = mJSONObjectAll.getString("time");
			byteArrayOutputStream = new ByteArrayOutputStream();
			handleBmp.compress(Bitmap.CompressFormat.JPEG, 85, byteArrayOutputStream);

			byte[] byteArray = byteArrayOutputStream.toByteArray();
			
			HttpClient httpClient = new HttpClient();
			HttpParams params = new HttpParams();
			// The request carries the JPEG, compressed at quality 85, as Base64 text.
			String q = Base64.encodeToString(byteArray, Base64.DEFAULT);
			String salt = String.valueOf(System.currentTimeMillis());
			params.put("q", q);
			params.put("signType", "v2");
			String curtime = String.valueOf(System.currentTimeMillis() / 1000);
			params.put("curtime", curtime);
			// Signature input is the app key, the truncated form of q, salt, curtime and the
			// secret key, in that order, digested by YoudaoUtil.getDigest.
			String signStr = YOUDAO_APP_KEY + YoudaoUtil.truncate(q) + salt + curtime + YOUDAO_SECRET_KEY;  
			String sign = YoudaoUtil.getDigest(signStr);
			params.put("appKey", YOUDAO_APP_KEY);
			params.put("salt", salt);
			params.put("sign", sign);
			params.put("searchType", "img");
			params.put("type", "1");
			// Storage name of the image: user phone, an underscore, the server time and ".jpg".
			String imgName = myPhone + "_" + timeStr + ".jpg";
			// The response is handled by QuestionCallback, which also receives the storage keys
			// and the scaled bitmap for uploading.
			httpClient.post("https://openapi.youdao.com/ocrquestionapi", 
				params, new QuestionCallback(imgName, handleBmp, ID, KEY), null);
		} catch (Exception e) {myHandler.sendEmptyMessage(MSG_HIDE_PROGRESS);} 
		finally {
			if(byteArrayOutputStream != null) {try {byteArrayOutputStream.close();} catch (Exception e2) {}}
		}
	}
	public void setQuestionRefreshListener(QuestionAnswerDialog.QuestionRefreshListener mQuestionRefreshListener) {
		this.mQuestionRefreshListener = mQuestionRefreshListener;
	}
	public void setShareImgListener (ShareImgDialog.ShareImgListener mShareImgListener) {
		this.mShareImgListener = mShareImgListener;
	}
	public void setProcessImgListener(ProcessImgListener myProcessImgListener) {
		this.myProcessImgListener = myProcessImgListener;
	}

	private void showFilterView() {
		// Opens the filter view for bmp in simple mode, or for the current page's bitmap
		// otherwise. Nothing opens until that bitmap is decoded.
		try {
			new VibratorUtil(mActivity).startVibrator();
			if (simpleImgMode) {
				if (bmp != null) {
					status = SUBVIEW_FILTER;
					MyFilterView myFilterView = new MyFilterView(mActivity);
					myFilterView.setImgProcessBtnListener(new MyFilterViewListener());
					myFilterView.setFullMode(navigationBarH, titleMarginTop);
					View view = myFilterView.getMyView(bmp, bottomH, 0);
					subviewContainer.removeAllViews();
					subviewContainer.addView(view);
					subviewContainer.setVisibility(View.VISIBLE);
				}
			} else {
				int pos = mViewPager.getCurrentItem();
				String path = imgPathList.get(pos);
				Bitmap b = bmpMap.get(path);// 获取当前显示的图片
				if (b != null) {
					status = SUBVIEW_FILTER;
					MyFilterView myFilterView = new MyFilterView(mActivity);
					myFilterView.setImgProcessBtnListener(new MyFilterViewListener());
					myFilterView.setFullMode(navigationBarH, titleMarginTop);
					// The last argument is 0.06 of screen width whenever the list is not empty;
					// simple mode passes 0.
					View view = myFilterView.getMyView(b, bottomH,
							imgPathList.size() > 0 ? (int) (0.06 * screenWidth) : 0);
					subviewContainer.removeAllViews();
					subviewContainer.addView(view);
					subviewContainer.setVisibility(View.VISIBLE);
				}
			}
		} catch (Exception e) {
		}
	}

	// 提取文字
	private void extractTxt() {
		try {
			// Cached text is shown without a new request: dataJo in simple mode, or the bmpTxtMap
			// entry for the current path otherwise. Only the multi-image branch checks the network
			// before starting TransPicRunnable, and simple mode passes an empty path.
			if (simpleImgMode) {
				if (bmp != null) {
					if (dataJo != null) {
						showTranslateTxtDialog();
					} else {
						new Thread(new TransPicRunnable(this, bmp, "")).start();
					}
				}
			} else {
				int pos = mViewPager.getCurrentItem();
				String path = imgPathList.get(pos);
				Bitmap b = bmpMap.get(path);// 获取当前显示的图片
				if (b != null) {
					if (bmpTxtMap.containsKey(path)) {
						showTranslateTxtDialog();
					} else {
						if (MyNetWorkUtil.isNetworkAvailable(mActivity)) {
							new Thread(new TransPicRunnable(this, b, path)).start();
						} else {
							MyToastUtil.showToast(mActivity, mActivity.getString(R.string.network_unusable), screenWidth);
						}
					}
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Runs tranPic on a worker thread. path decides where MyHttpStringCallback stores the result.
	 */
	private static class TransPicRunnable implements Runnable {
		private WeakReference<ProcessImgDialog> reference;
		Bitmap tranBitmap;
		String path;

		TransPicRunnable(ProcessImgDialog mChatImgBigDialog, Bitmap tranBitmap, String path) {
			reference = new WeakReference<>(mChatImgBigDialog);
			this.tranBitmap = tranBitmap;
			this.path = path;
		}

		@Override
		public void run() {
			reference.get().tranPic(tranBitmap, path);

		}
	}

	// 照片翻译
	private void tranPic(Bitmap tranBitmap, String path) {
		try {
			// MSG_SHOW_PROGRESS is sent before the quota check, so it goes out even when the daily limit
			// then blocks the request.
			myHandler.sendEmptyMessage(MSG_SHOW_PROGRESS);
			if (BaiduTranslate.getTranslateCountToday(mActivity, myPhone, "img") < BaiduTranslate.IMG_MAX_EVERY_DAY) {
				if (tranBitmap != null) {
					int w = tranBitmap.getWidth();
					int h = tranBitmap.getHeight();
					// Example: 3000 x 2000 gives a rate of 0.5, so a 1500 x 1000 copy is written.
					// 1200 x 900 gives 1.25, and the original is written unscaled.
					float rate = 1500f / Math.max(w, h);// 小于1500尺寸不变
					String path1;
					if (rate < 1) {
						Matrix m = new Matrix();
						m.setScale(rate, rate);
						Bitmap bmpTmp = Bitmap.createBitmap(tranBitmap, 0, 0, w, h, m, true);
						// The scaled copy is written to a local file, and that file's path is what
						// the translate config uploads.
						path1 = HandleLocalBitmap.putTransBmp2Local(mActivity, bmpTmp, true, 85);
					} else {
						path1 = HandleLocalBitmap.putTransBmp2Local(mActivity, tranBitmap, false, 85);
					}

					Config mConfig = new Config();
					mConfig.pic(path1);
					mConfig.erase(0);
					mConfig.paste(1);
					mConfig.lang("auto", "zh");
					PicTranslate mPicTranslate = new PicTranslate();
					mPicTranslate.setConfig(mConfig);
					// The result arrives in MyHttpStringCallback, keyed by path.
					mPicTranslate.trans(new MyHttpStringCallback(path));
					// The daily count rises only after trans returns without throwing. If any step
					// above throws, nothing is counted and MSG_HIDE_PROGRESS is sent instead.
					BaiduTranslate.addTranslateCountToday(mActivity, myPhone, "img");
				}
			} else {
				Message msg = new Message();
				msg.what = MSG_TOAST;
				msg.obj = "使用次数达到每日限制";
				myHandler.sendMessage(msg);
				myHandler.sendEmptyMessage(MSG_HIDE_PROGRESS);
			}
		} catch (Exception e) {
			myHandler.sendEmptyMessage(MSG_HIDE_PROGRESS);
		}
	}

	// 保存图片
	private void saveImg() {
		try {
			// Saves bmp, or the current page's bitmap, through Save2Local. An image that is not
			// decoded yet is skipped without a message.
			new VibratorUtil(mActivity).startVibrator();
			if (simpleImgMode) {
				if (bmp != null) {
					Save2Local mSave2Local = new Save2Local(screenWidth, mActivity);
					mSave2Local.saveMyImageWork(bmp, 11, screenWidth);
				}
			} else {
				int pos = mViewPager.getCurrentItem();
				String path = imgPathList.get(pos);
				Bitmap b = bmpMap.get(path);// 获取当前显示的图片
				if (b != null) {
					Save2Local mSave2Local = new Save2Local(screenWidth, mActivity);
					mSave2Local.saveMyImageWork(b, 11, screenWidth);
				}
			}
		} catch (Exception e) {
		}
	}

	private void showCropView() {
		try {
			// Opens the crop view on the current image. Simple mode refuses a short side below 350
			// pixels, or below 200 in emoji mode; multi-image mode uses 350 in every case. A 300 x
			// 500 page, for example, gets the too-small toast.
			new VibratorUtil(mActivity).startVibrator();
			if (simpleImgMode) {
				if (bmp != null) {
					int w = bmp.getWidth();
					int h = bmp.getHeight();
					int l = Math.min(w, h);
					if ((!emojiMode && l < 350) || (emojiMode && l < 200)) {
						MyToastUtil.showToast(mActivity, mActivity.getString(R.string.too_small_to_crop), screenWidth);
					} else {
						status = SUBVIEW_CROP;
						MyCropView myCropView = new MyCropView(mActivity);
						myCropView.setImgProcessBtnListener(new MyCropViewListener());
						myCropView.setFullMode(navigationBarH, titleMarginTop);
						View view = myCropView.getMyView(bmp, bottomH);
						mActivity.setTitleDarkMode();
						subviewContainer.removeAllViews();
						subviewContainer.addView(view);
						subviewContainer.setVisibility(View.VISIBLE);
					}
				}
			} else {
				int pos = mViewPager.getCurrentItem();
				String path = imgPathList.get(pos);
				Bitmap b = bmpMap.get(path);// 获取当前显示的图片
				if (b != null) {
					int w = b.getWidth();
					int h = b.getHeight();
					int m = Math.min(w, h);
					if (m < 350) {
						MyToastUtil.showToast(mActivity, mActivity.getString(R.string.too_small_to_crop), screenWidth);
					} else {
						status = SUBVIEW_CROP;
						MyCropView myCropView = new MyCropView(mActivity);
						myCropView.setImgProcessBtnListener(new MyCropViewListener());
						myCropView.setFullMode(navigationBarH, titleMarginTop);
						View view = myCropView.getMyView(b, bottomH);
						mActivity.setTitleDarkMode();
						subviewContainer.removeAllViews();
						subviewContainer.addView(view);
						subviewContainer.setVisibility(View.VISIBLE);
					}
				}
			}
		} catch (Exception e) {
			MyToastUtil.showToast(mActivity, e.getMessage(), screenWidth);
		}
	}

	// 添加文字界面
	private void showAddTxtToImgDialog() {
		try {
			// The dialog works on a copy of the image. Its result returns through
			// MyMosaicListener.confirm, the same listener the sign and mosaic dialogs use.
			new VibratorUtil(mActivity).startVibrator();
			AddTxtToImgDialog mAddTxtToImgDialog = new AddTxtToImgDialog(mActivity, bottomH + navigationBarH,
					titleH + titleBM + titleMarginTop, screenWidth, screenHeight, navigationBarH);
			mAddTxtToImgDialog.setViewBgColor(0xFF000000);
			mAddTxtToImgDialog.setImgProcessBtnListener(new MyMosaicListener());
			if (simpleImgMode) {
				if (bmp != null) {
					mAddTxtToImgDialog.showDialog(bmp.copy(bmp.getConfig(), true), imgVw.getHeight());
				}
			} else {
				int pos = mViewPager.getCurrentItem();
				String path = imgPathList.get(pos);
				Bitmap b = bmpMap.get(path);// 获取当前显示的图片
				if (b != null) {
					mAddTxtToImgDialog.showDialog(b.copy(b.getConfig(), true), imgVw.getHeight());
				}
			}
		} catch (Exception e) {
			MyToastUtil.showToast(mActivity, e.getMessage(), screenWidth);
		}
	}

	// 图片签名
	private void showImgSignDialog() {
		// Same flow as showAddTxtToImgDialog, with the signature dialog.
		try {
			new VibratorUtil(mActivity).startVibrator();
			SignDialog mSignDialog = new SignDialog(mActivity, bottomH + navigationBarH,
					titleH + titleBM + titleMarginTop, screenWidth, screenHeight, navigationBarH);
			mSignDialog.setViewBgColor(0xFF000000);
			mSignDialog.setImgProcessBtnListener(new MyMosaicListener());
			if (simpleImgMode) {
				if (bmp != null) {
					mSignDialog.showDialog(bmp.copy(bmp.getConfig(), true), imgVw.getHeight());
				}
			} else {
				int pos = mViewPager.getCurrentItem();
				String path = imgPathList.get(pos);
				Bitmap b = bmpMap.get(path);// 获取当前显示的图片
				if (b != null) {
					mSignDialog.showDialog(b.copy(b.getConfig(), true), imgVw.getHeight());
				}
			}
		} catch (Exception e) {
			MyToastUtil.showToast(mActivity, e.getMessage(), screenWidth);
		}
	}

	// 涂抹框
	private void showMosaicDialog() {
		// Same flow again, with the mosaic dialog.
		try {
			new VibratorUtil(mActivity).startVibrator();
			MosaicDialog mMosaicDialog = new MosaicDialog(mActivity, bottomH + navigationBarH,
					titleH + titleBM + titleMarginTop, screenWidth, screenHeight, navigationBarH);
			mMosaicDialog.setViewBgColor(0xFF000000);
			mMosaicDialog.setImgProcessBtnListener(new MyMosaicListener());
			if (simpleImgMode) {
				if (bmp != null) {
					mMosaicDialog.showDialog(bmp.copy(bmp.getConfig(), true), imgVw.getHeight());
				}
			} else {
				int pos = mViewPager.getCurrentItem();
				String path = imgPathList.get(pos);
				Bitmap b = bmpMap.get(path);// 获取当前显示的图片
				if (b != null) {
					mMosaicDialog.showDialog(b.copy(b.getConfig(), true), imgVw.getHeight());
				}
			}
		} catch (Exception e) {
			MyToastUtil.showToast(mActivity, e.getMessage(), screenWidth);
		}
	}

	// 隐藏裁剪子view
	private void hideSubview() {
		try {
			// This resets status to MAIN_VIEW for both crop and filter. INVISIBLE keeps the container's
			// layout space while it is empty.
			status = MAIN_VIEW;
			subviewContainer.setVisibility(View.INVISIBLE);
			subviewContainer.removeAllViews();
			// Restores the light title that was switched to dark when a crop view opened.
			mActivity.setTitleLightMode();
		} catch (Exception e) {
		}
	}

	public void setEmojiMode() {
		this.emojiMode = true;
	}

	// 多图模式下的裁剪确认
	private void cropConfirmMutiImg(final Bitmap b, final int pos) {
		try {
			// Applies a crop confirmed for the page at pos. A crop still longer than 2.5:1, or
			// with a short side below 350 (200 in emoji mode), only shows a toast and leaves the
			// crop view open.
			if (b != null && !simpleImgMode) {
				int w = b.getWidth();
				int h = b.getHeight();
				int m = Math.min(w, h);
				int n = Math.max(w, h);
				if (n > m * maxLongShortRate) {
					MyToastUtil.showToast(mActivity, mActivity.getString(R.string.img_too_long), screenWidth);
				} else if ((!emojiMode && m < 350) || (emojiMode && m < 200)) {
					MyToastUtil.showToast(mActivity, mActivity.getString(R.string.img_crop_too_small), screenWidth);
				} else {
					String key = imgPathList.get(pos);
					// Replaces the full bitmap, drops the old extracted text, rebuilds the square
					// thumbnail, redraws it in the strip and updates the page's view, in that
					// order.
					bmpMap.put(key, b);
					bmpTxtMap.remove(key);
					smallImgMap.put(key, MyBitmapUtil.getProcessSmallSquareBmp(b, hsvImgL, true));
					refreshSmallImgBmp(key);
					View myPagerView = posViewMap.get(pos);
					ImageView img = (ImageView) myPagerView.findViewById(R.id.view_pager_item_img);
					img.setImageBitmap(b);
					hideSubview();
				}
			}
		} catch (Exception e) {
		}
	}

	// 裁剪确认
	private void cropConfirm(Bitmap b) {
		try {
			// Applies a crop from the main crop view or the pre-crop view, with the same size
			// rules as cropConfirmMutiImg. Simple mode replaces bmp and clears dataJo; multi-image
			// mode updates the current page.
			if (b != null) {
				int w = b.getWidth();
				int h = b.getHeight();
				int m = Math.min(w, h);
				int n = Math.max(w, h);
				if (n > m * maxLongShortRate) {
					MyToastUtil.showToast(mActivity, mActivity.getString(R.string.img_too_long), screenWidth);
				} else if ((!emojiMode && m < 350) || (emojiMode && m < 200)) {
					MyToastUtil.showToast(mActivity, mActivity.getString(R.string.img_crop_too_small), screenWidth);
				} else {
					if (simpleImgMode) {
						bmp = b;
						imgVw.setImageBitmap(bmp);
						dataJo = null;
					} else {
						int pos = mViewPager.getCurrentItem();// 获取当前页
						String key = imgPathList.get(pos);
						bmpMap.put(key, b);
						bmpTxtMap.remove(key);
						smallImgMap.put(key, MyBitmapUtil.getProcessSmallSquareBmp(b, hsvImgL, true));
						refreshSmallImgBmp(key);
						View myPagerView = posViewMap.get(pos);
						ImageView img = (ImageView) myPagerView.findViewById(R.id.view_pager_item_img);
						img.setImageBitmap(b);
					}
					hideSubview();
				}
			}
		} catch (Exception e) {
		}
	}

	public void setAddEmojiListener(ImgProcessBtnListener addEmojiListener) {
		this.addEmojiListener = addEmojiListener;
	}

	private void getImgByCamera(int mFileW, int mFileH) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		FileInputStream fis = null;
		try {
			// Runs on a worker thread. inSampleSize aims at about 1500 x 1500 pixels. 4000 x 3000
			// is 12,000,000 pixels; divided by 2,250,000 in integer math that gives 5, and its
			// square root truncates to 2.
			int w = mFileW;
			int h = mFileH;
			int s = w * h;
			int sample = 1;
			int max = 1500 * 1500;
			if (s > max) {
				sample = (int) Math.sqrt(s / max);
				sample = Math.max(1, sample);
			}
			opts.inSampleSize = sample;
			// If the short side is still above 1500, inDensity is the short side divided by the
			// sample and inTargetDensity is 1500. The decoder then scales the result by 1500 over
			// that value.
			if (Math.min(w, h) > 1500) {
				opts.inScaled = true;
				float rate = (float) Math.min(w, h) / (float) sample;
				opts.inDensity = (int) rate;
				opts.inTargetDensity = 1500;
			}
			fis = new FileInputStream(mFilePhoto);
			bmp = BitmapFactory.decodeFileDescriptor(fis.getFD(), null, opts);
			if (bmp != null) {
				// Orientation is read from the same file descriptor after decoding, and a nonzero
				// degree replaces bmp with a rotated copy.
				int degree = PhotoUtil.readPictureDegree(fis.getFD());
				if (degree != 0) {
					bmp = PhotoUtil.rotaingImageView(degree, bmp);
				}
				Message message = new Message();
				message.what = MSG_WHAT_SHOW_IMG;
				myHandler.sendMessage(message);
			} else {
				// A failed decode closes the main dialog.
				myHandler.sendEmptyMessage(MSG_WHAT_DISMISS);
			}
		} catch (Exception e) {
			MyToastUtil.showToast(mActivity, e.getMessage(), screenWidth);
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (Exception e) {
				}
			}
			// The camera file is deleted and the field cleared after every attempt, successful or
			// not.
			if (mFilePhoto != null) {
				mFilePhoto.delete();
				mFilePhoto = null;
			}
		}
	}

	private void runGetSysImg(String path) {
		// The image is loaded with maxShortImgL as the short-side limit. MSG_WHAT_SHOW_IMG is sent even if
		// the load returns null.
		bmp = HandleLocalBitmap.getSystemImg(mActivity, path, maxShortImgL, true, false);
		Message msg = new Message();
		msg.what = MSG_WHAT_SHOW_IMG;
		myHandler.sendMessage(msg);
	}

	/**
	 * Read by showDialog only for RC_OPEN_ALBUM_FOR_IMG_PROCESS.
	 */
	public void setImgPath(String path) {
		imgPath = path;
	}

	/**
	 * A null argument leaves the current bitmap unchanged.
	 */
	public void setBitmap(Bitmap bmp) {
		if (bmp != null) {
			this.bmp = bmp;
		}
	}

	// 获取图片
	private void getImg(String path, int w, int h, boolean preCrop) {
		FileInputStream fis = null;
		try {
			// Runs on a worker thread with the size already checked by showImgBmpByAlbum.
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = false;
			// Example: 4000 x 3000 gives 12,000,000 / 2,250,000 = 5 in integer math, so the sample
			// is the truncated square root, 2.
			opts.inSampleSize = Math.max(1, (int) Math.sqrt(w * h / 2250000));// 按约1500*1500像素采样
			fis = new FileInputStream(path);
			bmp = BitmapFactory.decodeFileDescriptor(fis.getFD(), null, opts);
			if (bmp != null) {
				int w1 = bmp.getWidth();
				int h1 = bmp.getHeight();
				int s = Math.min(w1, h1);
				// The target short side is screenWidth clamped to the range 1500 to 1800. On a
				// 1080-pixel screen the target is 1500, so a decoded 3000 x 2000 scales by 0.75 to
				// 2250 x 1500, while 2000 x 1500 stays as it is.
				float rate = (float) (Math.min(Math.max(screenWidth, 1500), 1800)) / (float) s;// 最短边目标尺寸，最小1500，最大1800
				if (rate < 1.0) {// 小于目标尺寸不变
					Matrix matrix = new Matrix();
					matrix.setScale(rate, rate);
					bmp = Bitmap.createBitmap(bmp, 0, 0, w1, h1, matrix, true);
				}
				// Rotation is applied after scaling, using the orientation read from the same
				// descriptor.
				int degree = PhotoUtil.readPictureDegree(fis.getFD());
				bmp = PhotoUtil.rotaingImageView(degree, bmp);
				Message message = new Message();
				message.what = MSG_WHAT_SHOW_IMG;
				myHandler.sendMessage(message);
			} else {
				myHandler.sendEmptyMessage(MSG_WHAT_DISMISS);
			}
		} catch (Exception e) {
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * Read by showDialog to decide whether to add the burn toggle.
	 */
	public void setShowBurnLyt(boolean showBurnLyt) {
		this.showBurnLyt = showBurnLyt;
	}

	/**
	 * Crop listener for the main crop view. close returns to the main view, and confirm goes
	 * through cropConfirm.
	 */
	private class MyCropViewListener implements ImgProcessBtnListener {

		@Override
		public void close() {
			hideSubview();
		}

		@Override
		public void confirm(Bitmap newBmp) {
			cropConfirm(newBmp);
		}

		@Override
		public void close(String content, String topic, boolean allowDownload,
						  ShareImgDialog.ShareLocationInfo locationInfo, ShareImgDialog.ShareNearbyInfo nearbyInfo) {

		}

	}

    /**
     * Runs runGetSysImg on a worker thread for RC_OPEN_ALBUM_FOR_IMG_PROCESS.
     */
    private static class GetSysImgRunnable implements Runnable {
        String path;
        private WeakReference<ProcessImgDialog> reference;

        GetSysImgRunnable(String path, ProcessImgDialog dialog) {
            this.path = path;
            reference = new WeakReference<>(dialog);
        }

        @Override
        public void run() {
            reference.get().runGetSysImg(path);
        }
    }

    //自定义查看大图监听
    private class MyImgClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // A tap on the simple-mode image opens the zoom view.
            showZoomDialog();
        }
    }

    private class MyImgTouchListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // A second finger touching down also opens the zoom view. Returning false leaves the
            // event to the click listener.
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_POINTER_DOWN://当触屏区域有非主要的点按下
                    showZoomDialog();
                    break;
                default:
                    break;
            }

            return false;
        }
    }

    /**
     * Builds and shows the full-screen image-processing dialog. In simple mode one image goes in
     * imgVw; otherwise a ViewPager pages through imgPathList. flag picks the title text, the
     * visible buttons and how the image is loaded, and it is kept for the listeners. Any exception
     * clears the guard flag and is reported as a toast with its message.
     */
    public void showDialog(Intent data, int flag, boolean showAnim) {
        try {
            // MyApplication.isShowingDialog guards against opening two dialogs at once. This call
            // does nothing while it is set, and the catch block at the end resets it after a
            // failure.
            if (!MyApplication.isShowingDialog) {
                MyApplication.isShowingDialog = true;

                if (simpleImgMode) {
                    // For example 334 pixels in simple mode or 432 in multi-image mode on a
                    // 1080-pixel screen.
                    bottomH = (int) (screenWidth * 0.31F);
                } else {
                    bottomH = (int) (screenWidth * 0.4F);
                }

                // Stored before refreshAddImgBtn and the listeners run, since they read flag.
                this.flag = flag;

                int i;

                // Pages from index 2 on are preloaded into bmpMap without a handler. Pages 0 and 1
                // are left to MyPagerAdapter.instantiateItem, which decodes them with a handler
                // bound to their page view.
                for (i = 2; i < imgPathList.size(); i++) {
                    new Thread(new ViewPagerImgRunnable(null, imgPathList.get(i), this)).start();
                }

                MyOnClickListener listener = new MyOnClickListener();

                View mView = LayoutInflater.from(mActivity).inflate(R.layout.dialog_chat_process_img, null, true);
                subviewContainer = (RelativeLayout) mView.findViewById(R.id.chat_img_process_subview_container);

                mainContainer = (RelativeLayout) mView.findViewById(R.id.chat_img_process_mainview_container);
                imgVw = (ImageView) mainContainer.findViewById(R.id.chat_img_process_imgvw);

                mViewPager = (MyViewPager) mView.findViewById(R.id.chat_img_process_viewpager);

                // Simple mode shows imgVw with zoom on touch and click. Otherwise the pager is
                // shown and imgVw stays invisible.
                if (simpleImgMode) {
                    imgVw.setOnTouchListener(new MyImgTouchListener());
                    imgVw.setOnClickListener(new MyImgClickListener());
                    imgVw.setVisibility(View.VISIBLE);
                    mViewPager.setVisibility(View.INVISIBLE);
                } else {
                    imgVw.setVisibility(View.INVISIBLE);
                    mViewPager.setVisibility(View.VISIBLE);
                    mViewPager.setScroll(true);
                    mViewPager.setClipToPadding(false);
                    mViewPager.setPadding(0, 0, 0, 0);
                    mViewPager.setPageMargin((int) (screenWidth * 0.03F));
                    myPagerAdapter = new MyPagerAdapter();
                    mViewPager.setAdapter(myPagerAdapter);
                    mViewPager.setCurrentItem(0);

                    //更改viewpager的切换时间
                    try {
                        // ViewPager's private mScroller is replaced through reflection with a
                        // FixedSpeedScroller to change the page switch speed. If the field is
                        // missing or inaccessible, the stack trace is printed and the default
                        // scroller stays.
                        Field mField = ViewPager.class.getDeclaredField("mScroller");
                        mField.setAccessible(true);
                        FixedSpeedScroller mScroller = new FixedSpeedScroller(mActivity, new DecelerateInterpolator(), screenWidth);
                        try {
                            mField.set(mViewPager, mScroller);
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        }
                    } catch (NoSuchFieldException e) {
                        e.printStackTrace();
                    }
                }

                titleH = (int) (screenWidth * 0.16F);
                titleBM = (int) (screenWidth * 0.028F);
                titleBarLyt = (RelativeLayout) mainContainer.findViewById(R.id.chat_img_process_title_bar_lyt);
                ViewGroup.MarginLayoutParams titleBarLytParams = (ViewGroup.MarginLayoutParams) titleBarLyt.getLayoutParams();
                titleBarLytParams.height = titleH;
                titleBarLytParams.bottomMargin = titleBM;
                titleBarLyt.setLayoutParams(titleBarLytParams);

                RelativeLayout titleBarInnerLyt = (RelativeLayout) titleBarLyt.findViewById(R.id.chat_img_process_title_bar_inner_lyt);

                // On a 1080-pixel screen the save and extract buttons are 97 pixels square.
                int saveL = (int) (screenWidth * 0.09F);
                int saveP = (int) (screenWidth * 0.02F);
                ImageView saveBtn = (ImageView) titleBarInnerLyt.findViewById(R.id.basic_img_process_title_bar_save_imgbtn);
                ViewGroup.MarginLayoutParams saveBtnParams = (ViewGroup.MarginLayoutParams) saveBtn.getLayoutParams();
                saveBtnParams.width = saveL;
                saveBtnParams.height = saveL;
                saveBtnParams.setMargins(0, 0, (int) (screenWidth * 0.05F), 0);
                saveBtn.setLayoutParams(saveBtnParams);
                saveBtn.setPadding(saveP, saveP, saveP, saveP);
                saveBtn.setOnClickListener(listener);
                saveBtn.setAlpha(0.65F);

                int extractTxtBtnP = (int) (screenWidth * 0.018F);
                ImageView extractTxtBtn = (ImageView) titleBarInnerLyt.findViewById(R.id.basic_img_process_title_bar_extract_img_txt);
                ViewGroup.MarginLayoutParams extractTxtBtnParams = (ViewGroup.MarginLayoutParams) extractTxtBtn.getLayoutParams();
                extractTxtBtnParams.width = saveL;
                extractTxtBtnParams.height = saveL;
                extractTxtBtnParams.setMargins(0, 0, (int) (screenWidth * 0.15F), 0);
                extractTxtBtn.setLayoutParams(extractTxtBtnParams);
                extractTxtBtn.setPadding(extractTxtBtnP, extractTxtBtnP, extractTxtBtnP, extractTxtBtnP);
                extractTxtBtn.setOnClickListener(listener);
                extractTxtBtn.setAlpha(0.6F);

                // The back button's width equals the title height, with more padding on the right
                // than on the left.
                int mBackPaddingL = (int) (screenWidth * 0.037F);
                int mBackPaddingR = (int) (screenWidth * 0.07F);
                ImageButton backBtn = (ImageButton) titleBarInnerLyt.findViewById(R.id.chat_img_process_title_bar_back_imgbtn);
                ViewGroup.MarginLayoutParams backBtnParams = (ViewGroup.MarginLayoutParams) backBtn.getLayoutParams();
                backBtnParams.width = titleH;
                backBtn.setLayoutParams(backBtnParams);
                backBtn.setImageDrawable(PressedButtonUtil.pressedButtonDrawableC(R.drawable.community_back, mActivity));
                backBtn.setPadding(mBackPaddingL, 0, mBackPaddingR, 0);

                // Plain share text, made visible only for RC_OPEN_ALBUM_FOR_IMG_PROCESS further
                // down.
                shareTxt = (TextView) titleBarInnerLyt.findViewById(R.id.chat_img_process_title_bar_share_txt);
                int confirmBtnPW = (int) (screenWidth * 0.03F);
                int confirmBtnPH = (int) (screenWidth * 0.017F);
                shareTxt.setPadding(confirmBtnPW, confirmBtnPH, confirmBtnPW, confirmBtnPH);
                shareTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth * 0.031F);
                shareTxt.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                shareTxt.setOnClickListener(listener);
                ViewGroup.MarginLayoutParams shareTxtParams = (ViewGroup.MarginLayoutParams) shareTxt.getLayoutParams();
                shareTxtParams.setMargins(0, 0, (int) (screenWidth * 0.035F), 0);
                shareTxt.setLayoutParams(shareTxtParams);

                int nextTxPH = (int) (screenWidth * 0.02F);
                TextView secondRightBtn = (TextView) titleBarInnerLyt.findViewById(R.id.chat_img_process_title_bar_second_right_btn);
                secondRightBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth * 0.032F);
                secondRightBtn.setPadding((int) (screenWidth * 0.011F), nextTxPH, (int) (screenWidth * 0.045F), nextTxPH);
                secondRightBtn.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                secondRightBtn.setOnClickListener(listener);

                shareLyt = (LinearLayout) titleBarInnerLyt.findViewById(R.id.basic_img_process_title_bar_share_lyt);
                ViewGroup.MarginLayoutParams shareLytParams = (ViewGroup.MarginLayoutParams) shareLyt.getLayoutParams();
                shareLytParams.setMargins(0, 0, (int) (screenWidth * 0.035F), 0);
                shareLyt.setLayoutParams(shareLytParams);

                int shareBtnML = (int) (screenWidth * 0.025F);
                int shareBtnL = (int) (screenWidth * 0.022F);

                ImageView shareBtn = (ImageView) shareLyt.findViewById(R.id.basic_img_process_title_bar_share_imgbtn);
                ViewGroup.MarginLayoutParams shareBtnParams = (ViewGroup.MarginLayoutParams) shareBtn.getLayoutParams();
                shareBtnParams.width = shareBtnL;
                shareBtnParams.height = shareBtnL;
                shareBtnParams.setMargins(shareBtnML, 0, 0, 0);
                shareBtn.setLayoutParams(shareBtnParams);

                TextView basicShareTxt = (TextView) shareLyt.findViewById(R.id.basic_img_process_title_bar_share_txt);
                basicShareTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth * 0.032F);
                basicShareTxt.setPadding((int) (screenWidth * 0.011F), nextTxPH, (int) (screenWidth * 0.035F), nextTxPH);
                basicShareTxt.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                basicShareTxt.setAlpha(0.88F);

                int processLytMW;
                // Tool margins are tighter when the thumbnail strip is shown, and the two question
                // flags widen them again below.
                if (simpleImgMode || imgPathList.size() <= 0) {
                    processLytMW = (int) (screenWidth * 0.022F);
                } else {
                    processLytMW = (int) (screenWidth * 0.02F);
                }

                // Labels and extra title buttons per flag. Flags not named here keep the text from
                // the layout.
                if (flag == MyParamsUtil.RC_OPEN_ALBUM_FOR_EMOJI) {
                    basicShareTxt.setText("确认添加表情");
                } else if (MyParamsUtil.RC_OPEN_ALBUM_FOR_LONG_IMG == flag) {
                    basicShareTxt.setText(mActivity.getString(R.string.create_long_img));
                    secondRightBtn.setVisibility(View.VISIBLE);
                    secondRightBtn.setText("预览");
                } else if (MyParamsUtil.RC_LONG_CLICK_FOR_IMG_PROCESS == flag) {
                    // The label for this flag is wider, so the save and extract buttons are pushed
                    // further left to clear it.
                    saveBtnParams.setMargins(0, 0, (int) (screenWidth * 0.3F), 0);
                    saveBtn.setLayoutParams(saveBtnParams);
                    saveBtn.setVisibility(View.VISIBLE);
                    basicShareTxt.setText("发送到聊天");
                    extractTxtBtnParams.setMargins(0, 0, (int) (screenWidth * 0.4F), 0);
                    extractTxtBtn.setLayoutParams(extractTxtBtnParams);
                    extractTxtBtn.setVisibility(View.VISIBLE);
                } else if (MyParamsUtil.RC_OPEN_ALBUM_FOR_QUESTION == flag || MyParamsUtil.RC_OPEN_CAMERA_FOR_QUESTION == flag) {
                    basicShareTxt.setText("习题识别");
                    processLytMW = (int) (screenWidth * 0.04F);
                    extractTxtBtnParams.setMargins(0, 0, (int) (screenWidth * 0.28F), 0);
                    extractTxtBtn.setLayoutParams(extractTxtBtnParams);
                    extractTxtBtn.setVisibility(View.VISIBLE);
                }

                // A second chain sets up the extract button for plain image processing, and the
                // save button, extract button and label for PDF export. For RC_OPEN_ALBUM_FOR_EDIT
                // both buttons move left by basicShareTxtW, 0.23 of screen width, to clear the
                // wider label.
                if (flag == MyParamsUtil.RC_OPEN_ALBUM_FOR_IMG_PROCESS) {
                    extractTxtBtnParams.setMargins(0, 0, (int) (screenWidth * 0.22F), 0);
                    extractTxtBtn.setLayoutParams(extractTxtBtnParams);
                    extractTxtBtn.setVisibility(View.VISIBLE);
                } else if (flag == MyParamsUtil.RC_OPEN_ALBUM_FOR_EDIT) {
                    int basicShareTxtW = (int) (screenWidth * 0.23F);
                    saveBtnParams.setMargins(0, 0, (int) (screenWidth * 0.05F) + basicShareTxtW, 0);
                    saveBtn.setLayoutParams(saveBtnParams);
                    saveBtn.setVisibility(View.VISIBLE);
                    extractTxtBtnParams.setMargins(0, 0, (int) (screenWidth * 0.16F) + basicShareTxtW, 0);
                    extractTxtBtn.setLayoutParams(extractTxtBtnParams);
                    extractTxtBtn.setVisibility(View.VISIBLE);
                    basicShareTxt.setText("导出pdf");
                } else if (flag == MyParamsUtil.RC_OPEN_ALBUM_FOR_DISCUSS || flag == MyParamsUtil.RC_OPEN_CAMERA_FOR_DISCUSS) {
                    basicShareTxt.setText("确认");
                }

                // Only RC_OPEN_ALBUM_FOR_IMG_PROCESS uses the plain share text; every other flag uses the icon-and-text
                // layout.
                if (flag == MyParamsUtil.RC_OPEN_ALBUM_FOR_IMG_PROCESS) {
                    shareTxt.setVisibility(View.VISIBLE);
                    shareLyt.setVisibility(View.GONE);
                } else {
                    shareTxt.setVisibility(View.GONE);
                    shareLyt.setVisibility(View.VISIBLE);
                }

                // Set in both cases; while the layout is gone it receives no taps.
                shareLyt.setOnClickListener(listener);

                RelativeLayout bottomProcessLyt = (RelativeLayout) mainContainer.findViewById(R.id.chat_img_process_bottom_lyt);
                ViewGroup.MarginLayoutParams bottomProcessLytParams = (ViewGroup.MarginLayoutParams) bottomProcessLyt.getLayoutParams();
                bottomProcessLytParams.height = bottomH;
                bottomProcessLyt.setLayoutParams(bottomProcessLytParams);

                // The burn toggle appears only when showBurnLyt was requested and either
                // MyApplication.BURN_MSG is set or PhoneSystemUtil's device check returns false.
                // Otherwise showBurnLyt is cleared, which also removes tool 1's extra left margin
                // below.
                if (showBurnLyt) {
                    LinearLayout burnLyt = (LinearLayout) bottomProcessLyt.findViewById(R.id.chat_img_process_burn_lyt);
                    if (MyApplication.BURN_MSG || !PhoneSystemUtil.isXiaomi()) {
                        burnLyt.setOnClickListener(new BurnListener());
                        ViewGroup.MarginLayoutParams burnLytParams = (ViewGroup.MarginLayoutParams) burnLyt.getLayoutParams();
                        if (simpleImgMode) {
                            burnLytParams.bottomMargin = (int) (screenWidth * 0.092F) + navigationBarH;
                        } else {
                            burnLytParams.bottomMargin = (int) (screenWidth * 0.038F) + navigationBarH;
                        }
                        burnLyt.setLayoutParams(burnLytParams);

                        burnImg = (ImageButton) burnLyt.findViewById(R.id.chat_img_process_burn_img);

                        int burnImgL = (int) (screenWidth * 0.033F);
                        int burnImgMH = (int) (screenWidth * 0.035F);
                        ViewGroup.MarginLayoutParams burnImgParams = (ViewGroup.MarginLayoutParams) burnImg.getLayoutParams();
                        burnImgParams.height = burnImgL;
                        burnImgParams.width = burnImgL;
                        burnImgParams.setMargins((int) (screenWidth * 0.025F), burnImgMH, (int) (screenWidth * 0.01F), burnImgMH);
                        burnImg.setLayoutParams(burnImgParams);

                        burnTxt = (TextView) burnLyt.findViewById(R.id.chat_img_process_burn_txt);
                        burnTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth * 0.0285F);
                        burnTxt.setPadding(0, 0, (int) (screenWidth * 0.048F), 0);

                        burnLyt.setVisibility(View.VISIBLE);
                    } else {
                        showBurnLyt = false;
                        burnLyt.setVisibility(View.INVISIBLE);
                    }
                }

                // refreshAddImgBtn reads flag and imgPathList, and both are already set at this
                // point.
                addImgBtn = (ImageButton) bottomProcessLyt.findViewById(R.id.chat_img_process_add_img_btn);
                refreshAddImgBtn();

                selecterLyt = (LinearLayout) bottomProcessLyt.findViewById(R.id.chat_img_process_viewpager_selecter_lyt);
                ViewGroup.MarginLayoutParams selecterLytParams = (ViewGroup.MarginLayoutParams) selecterLyt.getLayoutParams();
                selecterLytParams.topMargin = (int) (screenWidth * 0.03F);
                selecterLyt.setLayoutParams(selecterLytParams);

                // Tools sit 0.09 of screen width down in simple mode and 0.28 in multi-image mode.
                int processLytMT;
                if (simpleImgMode || imgPathList.size() <= 0) {
                    processLytMT = (int) (screenWidth * 0.09F);
                } else {
                    processLytMT = (int) (screenWidth * 0.28F);
                }

                LinearLayout subBottomProcessLyt = (LinearLayout) bottomProcessLyt.findViewById(R.id.chat_img_process_bottom_sublyt);
                ViewGroup.MarginLayoutParams subBottomProcessLytParams = (ViewGroup.MarginLayoutParams) subBottomProcessLyt.getLayoutParams();
                subBottomProcessLytParams.topMargin = processLytMT;
                subBottomProcessLyt.setLayoutParams(subBottomProcessLytParams);

                LinearLayout processLyt1 = (LinearLayout) subBottomProcessLyt.findViewById(R.id.chat_img_process_bottom_child_lyt1);
                ViewGroup.MarginLayoutParams processLyt1Params = (ViewGroup.MarginLayoutParams) processLyt1.getLayoutParams();
                // With the burn toggle, tool 1 starts 0.235 of screen width further right.
                processLyt1Params.setMargins(showBurnLyt ? (int) (screenWidth * 0.235F) + processLytMW : processLytMW, 0, processLytMW, 0);
                processLyt1.setLayoutParams(processLyt1Params);

                LinearLayout processLyt2 = (LinearLayout) subBottomProcessLyt.findViewById(R.id.chat_img_process_bottom_child_lyt2);
                ViewGroup.MarginLayoutParams processLyt2Params = (ViewGroup.MarginLayoutParams) processLyt2.getLayoutParams();
                processLyt2Params.setMargins(processLytMW, 0, processLytMW, 0);
                processLyt2.setLayoutParams(processLyt2Params);

                LinearLayout processLyt3 = (LinearLayout) subBottomProcessLyt.findViewById(R.id.chat_img_process_bottom_child_lyt3);
                ViewGroup.MarginLayoutParams processLyt3Params = (ViewGroup.MarginLayoutParams) processLyt3.getLayoutParams();
                processLyt3Params.setMargins(processLytMW, 0, processLytMW, 0);
                processLyt3.setLayoutParams(processLyt3Params);

                LinearLayout processLyt4 = (LinearLayout) subBottomProcessLyt.findViewById(R.id.chat_img_process_bottom_child_lyt4);
                ViewGroup.MarginLayoutParams processLyt4Params = (ViewGroup.MarginLayoutParams) processLyt4.getLayoutParams();
                processLyt4Params.setMargins(processLytMW, 0, processLytMW, 0);
                processLyt4.setLayoutParams(processLyt4Params);

                LinearLayout processLyt5 = (LinearLayout) subBottomProcessLyt.findViewById(R.id.chat_img_process_bottom_child_lyt5);
                ViewGroup.MarginLayoutParams processLyt5Params = (ViewGroup.MarginLayoutParams) processLyt5.getLayoutParams();
                processLyt5Params.setMargins(processLytMW, 0, processLytMW, 0);
                processLyt5.setLayoutParams(processLyt5Params);

                int imtBtnP1 = (int) (screenWidth * 0.015F);
                int imtBtnP2 = (int) (screenWidth * 0.015F);
                int imtBtnP4 = (int) (screenWidth * 0.017F);

                // Tool buttons are 0.085 of screen width in simple mode and 0.08 when there are
                // several images.
                int imgBtnL;
                if (simpleImgMode || imgPathList.size() <= 0) {
                    imgBtnL = (int) (screenWidth * 0.085F);
                } else {
                    imgBtnL = (int) (screenWidth * 0.08F);
                }

                ImageButton imgProcessBtn1 = (ImageButton) processLyt1.findViewById(R.id.chat_img_process_bottom_child_imgbtn1);
                ViewGroup.MarginLayoutParams imgProcessBtn1Params = (ViewGroup.MarginLayoutParams) imgProcessBtn1.getLayoutParams();
                imgProcessBtn1Params.width = imgBtnL;
                imgProcessBtn1Params.height = imgBtnL;
                imgProcessBtn1.setLayoutParams(imgProcessBtn1Params);
                imgProcessBtn1.setPadding(imtBtnP1, imtBtnP1, imtBtnP1, imtBtnP1);
                imgProcessBtn1.setImageResource(R.drawable.basic_img_process_crop);
                imgProcessBtn1.setOnClickListener(listener);
                float txtSize = screenWidth * 0.03F;
                TextView imgProcessTxt1 = (TextView) processLyt1.findViewById(R.id.chat_img_process_bottom_child_txt1);
                imgProcessTxt1.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize);
                imgProcessTxt1.setOnClickListener(listener);

                ImageButton imgProcessBtn2 = (ImageButton) processLyt2.findViewById(R.id.chat_img_process_bottom_child_imgbtn2);
                ViewGroup.MarginLayoutParams imgProcessBtn2Params = (ViewGroup.MarginLayoutParams) imgProcessBtn2.getLayoutParams();
                imgProcessBtn2Params.width = imgBtnL;
                imgProcessBtn2Params.height = imgBtnL;
                imgProcessBtn2.setLayoutParams(imgProcessBtn2Params);
                imgProcessBtn2.setPadding(imtBtnP2, imtBtnP2, imtBtnP2, imtBtnP2);
                imgProcessBtn2.setImageResource(R.drawable.basic_img_process_filter);
                imgProcessBtn2.setOnClickListener(listener);
                TextView imgProcessTxt2 = (TextView) processLyt2.findViewById(R.id.chat_img_process_bottom_child_txt2);
                imgProcessTxt2.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize);
                imgProcessTxt2.setOnClickListener(listener);

                ImageButton imgProcessBtn3 = (ImageButton) processLyt3.findViewById(R.id.chat_img_process_bottom_child_imgbtn3);
                ViewGroup.MarginLayoutParams imgProcessBtn3Params = (ViewGroup.MarginLayoutParams) imgProcessBtn3.getLayoutParams();
                imgProcessBtn3Params.width = imgBtnL;
                imgProcessBtn3Params.height = imgBtnL;
                imgProcessBtn3.setLayoutParams(imgProcessBtn3Params);
                imgProcessBtn3.setPadding(imtBtnP2, imtBtnP2, imtBtnP2, imtBtnP2);
                imgProcessBtn3.setImageResource(R.drawable.basic_img_process_sign);
                imgProcessBtn3.setOnClickListener(listener);
                TextView imgProcessTxt3 = (TextView) processLyt3.findViewById(R.id.chat_img_process_bottom_child_txt3);
                imgProcessTxt3.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize);
                imgProcessTxt3.setOnClickListener(listener);

                ImageButton imgProcessBtn4 = (ImageButton) processLyt4.findViewById(R.id.chat_img_process_bottom_child_imgbtn4);
                ViewGroup.MarginLayoutParams imgProcessBtn4Params = (ViewGroup.MarginLayoutParams) imgProcessBtn4.getLayoutParams();
                imgProcessBtn4Params.width = imgBtnL;
                imgProcessBtn4Params.height = imgBtnL;
                imgProcessBtn4.setLayoutParams(imgProcessBtn4Params);
                imgProcessBtn4.setPadding(imtBtnP4, imtBtnP4, imtBtnP4, imtBtnP4);
                imgProcessBtn4.setImageResource(R.drawable.basic_img_process_txt);
                imgProcessBtn4.setOnClickListener(listener);
                ImageButton imgProcessBtn5 = (ImageButton) processLyt5.findViewById(R.id.chat_img_process_bottom_child_imgbtn5);
                ViewGroup.MarginLayoutParams imgProcessBtn5Params = (ViewGroup.MarginLayoutParams) imgProcessBtn5.getLayoutParams();
                imgProcessBtn5Params.width = imgBtnL;
                imgProcessBtn5Params.height = imgBtnL;
                imgProcessBtn5.setLayoutParams(imgProcessBtn5Params);
                imgProcessBtn5.setPadding(imtBtnP4, imtBtnP4, imtBtnP4, imtBtnP4);
                imgProcessBtn5.setImageResource(R.drawable.basic_img_process_msk);
                imgProcessBtn5.setOnClickListener(listener);
                TextView imgProcessTxt4 = (TextView) processLyt4.findViewById(R.id.chat_img_process_bottom_child_txt4);
                imgProcessTxt4.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize);
                imgProcessTxt4.setOnClickListener(listener);
                TextView imgProcessTxt5 = (TextView) processLyt5.findViewById(R.id.chat_img_process_bottom_child_txt5);
                imgProcessTxt5.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize);
                imgProcessTxt5.setOnClickListener(listener);

                // All five tool icons are drawn at 40% opacity.
                imgProcessBtn1.setAlpha(0.4F);
                imgProcessBtn2.setAlpha(0.4F);
                imgProcessBtn3.setAlpha(0.4F);
                imgProcessBtn4.setAlpha(0.4F);
                imgProcessBtn5.setAlpha(0.4F);

                hsv = (MyHorizontalScrollView) mView.findViewById(R.id.chat_img_process_img_hsv);
                hsvLyt = (LinearLayout) hsv.findViewById(R.id.chat_img_process_img_hsv_lyt);
                movingImgVw = (ImageView) mView.findViewById(R.id.chat_img_process_moving_img);

                // Delete area height, 486 pixels on a 1080-pixel screen. showDeleteImgLyt and
                // hideDeleteImgLyt slide it by this amount.
                deleteLytH = (int) (screenWidth * 0.45F);
                deleteLyt = (LinearLayout) mView.findViewById(R.id.chat_img_process_delete_lyt);
                ViewGroup.MarginLayoutParams deleteLytParams = (ViewGroup.MarginLayoutParams) deleteLyt.getLayoutParams();
                deleteLytParams.height = deleteLytH;
                deleteLyt.setLayoutParams(deleteLytParams);

                int deleteVwL = (int) (screenWidth * 0.05F);

                View deleteVw = deleteLyt.findViewById(R.id.chat_img_process_delete_img);
                ViewGroup.MarginLayoutParams deleteVwParams = (ViewGroup.MarginLayoutParams) deleteVw.getLayoutParams();
                deleteVwParams.topMargin = (int) (screenWidth * 0.22F);
                deleteVwParams.bottomMargin = (int) (screenWidth * 0.022F);
                deleteVwParams.width = deleteVwL;
                deleteVwParams.height = deleteVwL;
                deleteVw.setLayoutParams(deleteVwParams);

                deleteTxt = (TextView) deleteLyt.findViewById(R.id.chat_img_process_delete_txt);
                deleteTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth * 0.03F);
                deleteTxt.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

                // With several images the tool labels are hidden, the floating copy is sized to
                // one thumbnail and parked off screen by negative margins, and the strip is built
                // and shown.
                if (!simpleImgMode && imgPathList.size() > 0) {
                    imgProcessTxt1.setVisibility(View.GONE);
                    imgProcessTxt2.setVisibility(View.GONE);
                    imgProcessTxt3.setVisibility(View.GONE);
                    imgProcessTxt4.setVisibility(View.GONE);
                    imgProcessTxt5.setVisibility(View.GONE);

                    movingImgVwParams = (ViewGroup.MarginLayoutParams) movingImgVw.getLayoutParams();
                    movingImgVwParams.width = hsvImgL;
                    movingImgVwParams.height = hsvImgL;
                    movingImgVwParams.bottomMargin = -hsvImgL;
                    movingImgVwParams.rightMargin = -hsvImgL;
                    movingImgVw.setLayoutParams(movingImgVwParams);
                    refreshHsvImg();
                    hsv.setVisibility(View.VISIBLE);
                    hsv.setHsvScrollViewListener(new MyHsvScrollViewListener());
                }

                // Decides whether the dialog is shown at all. For the camera flags it is the
                // result of showImgBmpByCamera.
                boolean imgAvailable = false;
                if (simpleImgMode) {
                    if (flag == MyParamsUtil.RC_OPEN_CAMERA_FOR_CHAT || flag == MyParamsUtil.RC_OPEN_CAMERA_FOR_ACTIVITY_CHAT) {
                        if (mFilePhoto != null) {
                            imgAvailable = showImgBmpByCamera();
                        }
                    } else if (flag == MyParamsUtil.RC_OPEN_ALBUM_FOR_IMG_PROCESS) {
                        // A bitmap passed through setBitmap is shown at once. The decode of
                        // imgPath then replaces bmp and the view on MSG_WHAT_SHOW_IMG.
                        if (bmp != null) {
                            imgVw.setImageBitmap(bmp);
                        }

                        if (!imgPath.isEmpty()) {
                            imgAvailable = true;

                            new Thread(new GetSysImgRunnable(imgPath, this)).start();
                        }
                    } else if (flag == MyParamsUtil.RC_OPEN_ALBUM_FOR_EMOJI) {
                        if (bmp != null) {
                            imgAvailable = true;
                            imgVw.setImageBitmap(bmp);
                            // 长宽比超过上限时先显示裁剪视图
                            int w = bmp.getWidth();
                            int h = bmp.getHeight();
                            int longL = Math.max(w, h);
                            int shortL = Math.min(w, h);
                            // An emoji image longer than 2.5:1 opens the pre-crop view at once.
                            // Back then closes the whole dialog, because status is
                            // SUBVIEW_PRE_CROP in simple mode.
                            if (longL > shortL * maxLongShortRate) {
                                showPreCropView();
                            }
                        }
                    } else if (flag == MyParamsUtil.RC_LONG_CLICK_FOR_IMG_PROCESS) {
                        if (bmp != null) {
                            imgAvailable = true;
                            imgVw.setImageBitmap(bmp);
                        }
                    } else if (flag == MyParamsUtil.RC_OPEN_ALBUM_FOR_QUESTION) {
                        if (bmp != null) {
                            imgAvailable = true;
                            imgVw.setImageBitmap(bmp);
                        }

                        // The question album leaves only tools 1 and 5; the question camera does the same after loading
                        // from the camera file.
                        processLyt2.setVisibility(View.GONE);
                        processLyt3.setVisibility(View.GONE);
                        processLyt4.setVisibility(View.GONE);
                    } else if (flag == MyParamsUtil.RC_OPEN_CAMERA_FOR_QUESTION) {
                        if (mFilePhoto != null) {
                            imgAvailable = showImgBmpByCamera();
                        }

                        processLyt2.setVisibility(View.GONE);
                        processLyt3.setVisibility(View.GONE);
                        processLyt4.setVisibility(View.GONE);
                    } else if (flag == MyParamsUtil.RC_OPEN_ALBUM_FOR_DISCUSS) {
                        if (bmp != null) {
                            imgAvailable = true;
                            imgVw.setImageBitmap(bmp);
                        }
                    } else if (flag == MyParamsUtil.RC_OPEN_CAMERA_FOR_DISCUSS) {
                        if (mFilePhoto != null) {
                            imgAvailable = showImgBmpByCamera();
                        }
                    }
                } else {
                    imgAvailable = true;
                    // Page dots are built only for more than one image, with the first dot marked
                    // selected.
                    if (imgPathList.size() > 1) {//多图片处理
                        selecterLyt.removeAllViews();
                        for (i = 0; i < imgPathList.size(); i++) {
                            int l = (int) (screenWidth * 0.01F);
                            int mW = (int) (screenWidth * 0.012F);
                            View view = new View(mActivity);
                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(l, l);
                            params.setMargins(mW, 0, mW, 0);
                            view.setLayoutParams(params);
                            if (i == 0) {
                                view.setBackgroundResource(R.drawable.viewpager_selected);
                            } else {
                                view.setBackgroundResource(R.drawable.viewpager_unselected);
                            }
                            selecterLyt.addView(view);
                            selectedPos = 0;
                        }
                    }

                    mViewPager.setOnPageChangeListener(new MyOnPageChangeListener());
                }

                if (showAnim) {
                    Animation mAnimRightIn = AnimationUtils.loadAnimation(mActivity, R.anim.subview_right_in);
                    mAnimRightIn.setInterpolator(new DecelerateInterpolator(ViewAnimUtil.ANIM_FACTOR));
                    mView.startAnimation(mAnimRightIn);
                }

                // Without an image nothing is shown, but the timer task below is still scheduled.
                if (imgAvailable) {
                    mDialog = new Dialog(mActivity, R.style.subview_dialog);
                    mDialog.setContentView(mView);
                    mDialog.setCanceledOnTouchOutside(true);
                    mDialog.setCancelable(true);
                    // The dismiss listener recycles the cached bitmaps, and the key listener
                    // routes the back key by status.
                    mDialog.setOnDismissListener(new MyDismissListener());
                    mDialog.setOnKeyListener(new MyOnKeyListener());

                    mDialog.show();

                    Window w = mDialog.getWindow();
                    WindowManager.LayoutParams lp = w.getAttributes();
                    lp.width = screenWidth;
                    lp.height = WindowManager.LayoutParams.MATCH_PARENT;
                    w.setAttributes(lp);

                    try {
                        // On Lollipop and later the dialog draws under both system bars. The title
                        // bar therefore gains titleMarginTop and the bottom area gains
                        // navigationBarH.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                            w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

                            w.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                            w.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                            w.setStatusBarColor(Color.TRANSPARENT);

                            titleBarLytParams.height = titleH + titleMarginTop;
                            titleBarLyt.setLayoutParams(titleBarLytParams);

                            ViewGroup.MarginLayoutParams titleBarInnerLytParams = (ViewGroup.MarginLayoutParams) titleBarInnerLyt.getLayoutParams();
                            titleBarInnerLytParams.topMargin = titleMarginTop;
                            titleBarInnerLyt.setLayoutParams(titleBarInnerLytParams);

                            bottomProcessLytParams.height = bottomH + navigationBarH;
                            bottomProcessLyt.setLayoutParams(bottomProcessLytParams);
                        }
                    } catch (Exception e) {
                    }
                    w.setWindowAnimations(R.style.dialogWindowAnim5);

                    // The back button gets its listener only when the dialog is actually shown.
                    backBtn.setOnClickListener(new MyBackListener());
                }

                // MyApplication.SetShowDialogFlagTimeTask is scheduled on the shared timer 333 ms
                // later.
                MyApplication.SHOW_DIALOG_FLAG_TIMER.schedule(new MyApplication.SetShowDialogFlagTimeTask(), 333L);
            }
        } catch (Exception e) {
            MyApplication.isShowingDialog = false;
            MyToastUtil.showToast(mActivity, e.getMessage(), screenWidth);
        }
    }

    /**
     * RC_OPEN_ALBUM_FOR_IMG_PROCESS asks for confirmation before closing; other flags dismiss at once.
     */
    private class MyBackListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            try {
                if (flag == MyParamsUtil.RC_OPEN_ALBUM_FOR_IMG_PROCESS) {
                    showDismissRemindDialog();
                } else {
                    mDialog.dismiss();
                }
            } catch (Exception e) {
            }
        }
    }

    private class MyDismissListener implements DialogInterface.OnDismissListener {

        @Override
        public void onDismiss(DialogInterface dialog) {
            // Runs for every dismissal. It recycles every bitmap in bmpMap and smallImgMap and the
            // simple-mode bmp, so nothing from these caches may be drawn or sent after the dialog
            // closes. The multi-image send in handleMy removes this listener before dismissing, so
            // its loop can still use those bitmaps.
            try {
                if (mDismissListener != null) {
                    mDismissListener.onDismiss();
                }

                for (Bitmap mBmp : bmpMap.values()) {
                    mBmp.recycle();
                }

                for (Bitmap mBmp : smallImgMap.values()) {
                    mBmp.recycle();
                }

                if (null != bmp) {
                    bmp.recycle();
                    bmp = null;
                }

                // For RC_OPEN_CAMERA_FOR_DISCUSS the soft keyboard is asked to come back once the dialog closes.
                if (flag == MyParamsUtil.RC_OPEN_CAMERA_FOR_DISCUSS && mDiscussImgListener != null) {
                    mDiscussImgListener.showMySoftInput();
                }
            } catch (Exception e) {
            }
        }

    }

    private class MyOnKeyListener implements DialogInterface.OnKeyListener {

        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            // Acts only on the up event of the back key. Returning true there keeps the dialog's
            // own back handling from closing it.
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                switch (status) {
                    case MAIN_VIEW:
                        if (flag == MyParamsUtil.RC_OPEN_ALBUM_FOR_IMG_PROCESS) {
                            showDismissRemindDialog();
                        } else {
                            mDialog.dismiss();
                        }
                        break;
                    case SUBVIEW_CROP:
                        hideSubview();
                        break;
                    // A simple-mode pre-crop means the image was too long to use, so back closes
                    // the dialog. In multi-image mode back only leaves the crop view.
                    case SUBVIEW_PRE_CROP:
                        if (simpleImgMode) {
                            mDialog.dismiss();
                        } else {
                            hideSubview();
                        }
                        break;
                    case SUBVIEW_FILTER:
                        hideSubview();
                        break;
                    default:
                        break;
                }
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Runs getViewPagerImg on a worker thread; the handler is null for preloads.
     */
    private static class ViewPagerImgRunnable implements Runnable {
        private ViewPagerImgHandler mHandler;
        private String path;
        private WeakReference<ProcessImgDialog> reference;

        ViewPagerImgRunnable(ViewPagerImgHandler mHandler, String path, ProcessImgDialog mProcessImgDialog) {
            this.mHandler = mHandler;
            this.path = path;
            reference = new WeakReference<>(mProcessImgDialog);
        }

        @Override
        public void run() {
            reference.get().getViewPagerImg(mHandler, path);
        }
    }
	/**
	 * A tap on a thumbnail selects it with the fade animation.
	 */
	private class SmallImgListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			clickSmallImg(v,true);
		}
	}
	/**
	 * Places the add button by image count. With RC_OPEN_ALBUM_FOR_EDIT or RC_LONG_CLICK_FOR_IMG_PROCESS, or more than 8 images, it is
	 * hidden. With 4 to 8 it sits at a fixed top margin. With 1 to 3 it is centred on the strip.
	 * With no images it is left as it was.
	 */
	private void refreshAddImgBtn(){
		try {
			if(MyParamsUtil.RC_OPEN_ALBUM_FOR_EDIT==flag||MyParamsUtil.RC_LONG_CLICK_FOR_IMG_PROCESS==flag){
				addImgBtn.setVisibility(View.GONE);
			}else{
				if(imgPathList.size()>8){
					addImgBtn.setVisibility(View.GONE);
				}else if(imgPathList.size()>3){
					// The full style is applied only when the button becomes visible; later calls
					// only move it.
					if(addImgBtn.getVisibility()!=View.VISIBLE){
						addImgBtn.setBackgroundResource(R.drawable.add_img_btn_bg2);
						int addImgBtnP=(int)(screenWidth*0.031);
						ViewGroup.MarginLayoutParams addImgBtnParams=(ViewGroup.MarginLayoutParams) addImgBtn.getLayoutParams();
						addImgBtnParams.height=(int)(screenWidth*0.085);
						addImgBtnParams.width=(int)(screenWidth*0.1);
						addImgBtnParams.topMargin=(int) (screenWidth*0.25);
						addImgBtnParams.rightMargin=0;
						addImgBtn.setLayoutParams(addImgBtnParams);
						addImgBtn.setPadding(addImgBtnP, addImgBtnP, addImgBtnP, addImgBtnP);
						addImgBtn.setVisibility(View.VISIBLE);
					}else{
						ViewGroup.MarginLayoutParams addImgBtnParams=(ViewGroup.MarginLayoutParams) addImgBtn.getLayoutParams();
						addImgBtnParams.topMargin=(int) (screenWidth*0.25);
						addImgBtn.setLayoutParams(addImgBtnParams);
					}
				}else if(imgPathList.size()>0){
					if(addImgBtn.getVisibility()!=View.VISIBLE){
						addImgBtn.setBackgroundResource(R.drawable.add_img_btn_bg2);
						int addImgBtnP=(int)(screenWidth*0.031);
						ViewGroup.MarginLayoutParams addImgBtnParams=(ViewGroup.MarginLayoutParams) addImgBtn.getLayoutParams();
						addImgBtnParams.height=(int)(screenWidth*0.085);
						addImgBtnParams.width=(int)(screenWidth*0.1);
						// Centers the button on the thumbnails. On a 1080-pixel screen that is 35
						// + (199 - 91) / 2 = 89 pixels from the top.
						addImgBtnParams.topMargin=hsvTopMargin+(hsvImgL-(int)(screenWidth*0.085))/2;
						addImgBtnParams.rightMargin=0;
						addImgBtn.setLayoutParams(addImgBtnParams);
						addImgBtn.setPadding(addImgBtnP, addImgBtnP, addImgBtnP, addImgBtnP);
						addImgBtn.setVisibility(View.VISIBLE);
					}else{
						ViewGroup.MarginLayoutParams addImgBtnParams=(ViewGroup.MarginLayoutParams) addImgBtn.getLayoutParams();
						addImgBtnParams.topMargin=hsvTopMargin+(hsvImgL-(int)(screenWidth*0.085))/2;
						addImgBtn.setLayoutParams(addImgBtnParams);
					}
				}
				// A new listener object is attached on every call that reaches this branch.
				addImgBtn.setOnClickListener(new AddImgFromAlbumListener());
			}
		} catch (Exception e) {
		}
	}
	/**
	 * Switches the bottom area to the simple layout: a shorter height that includes the navigation
	 * bar, two tools with labels, wider margins and a hidden strip.
	 */
	private void setSimpleModeLyt(){
		try {
			bottomH=(int) (screenWidth*0.31f);

			RelativeLayout bottomProcessLyt=(RelativeLayout) mainContainer.findViewById(R.id.chat_img_process_bottom_lyt);
			ViewGroup.MarginLayoutParams bottomProcessLytParams=(ViewGroup.MarginLayoutParams) bottomProcessLyt.getLayoutParams();
			bottomProcessLytParams.height=bottomH+navigationBarH;
			bottomProcessLyt.setLayoutParams(bottomProcessLytParams);

			int processLytMT=(int) (screenWidth*0.09f);
			LinearLayout subBottomProcessLyt=(LinearLayout) bottomProcessLyt.findViewById(R.id.chat_img_process_bottom_sublyt);
			ViewGroup.MarginLayoutParams subBottomProcessLytParams=(ViewGroup.MarginLayoutParams) subBottomProcessLyt.getLayoutParams();
			subBottomProcessLytParams.topMargin=processLytMT;
			subBottomProcessLyt.setLayoutParams(subBottomProcessLytParams);

			int processLytMW=(int) (screenWidth*0.05f);
			LinearLayout processLyt1=(LinearLayout) subBottomProcessLyt.findViewById(R.id.chat_img_process_bottom_child_lyt1);
			ViewGroup.MarginLayoutParams processLyt1Params=(ViewGroup.MarginLayoutParams) processLyt1.getLayoutParams();
			processLyt1Params.setMargins(processLytMW, 0, processLytMW, 0);
			processLyt1.setLayoutParams(processLyt1Params);

			LinearLayout processLyt2=(LinearLayout) subBottomProcessLyt.findViewById(R.id.chat_img_process_bottom_child_lyt2);
			ViewGroup.MarginLayoutParams processLyt2Params=(ViewGroup.MarginLayoutParams) processLyt2.getLayoutParams();
			processLyt2Params.setMargins(processLytMW, 0, processLytMW, 0);
			processLyt2.setLayoutParams(processLyt2Params);

			int imgBtnL=(int) (screenWidth*0.09f);
			ImageButton imgProcessBtn1=(ImageButton) processLyt1.findViewById(R.id.chat_img_process_bottom_child_imgbtn1);
			ViewGroup.MarginLayoutParams imgProcessBtn1Params=(ViewGroup.MarginLayoutParams) imgProcessBtn1.getLayoutParams();
			imgProcessBtn1Params.width=imgBtnL;imgProcessBtn1Params.height=imgBtnL;
			imgProcessBtn1.setLayoutParams(imgProcessBtn1Params);

			ImageButton imgProcessBtn2=(ImageButton) processLyt2.findViewById(R.id.chat_img_process_bottom_child_imgbtn2);
			ViewGroup.MarginLayoutParams imgProcessBtn2Params=(ViewGroup.MarginLayoutParams) imgProcessBtn2.getLayoutParams();
			imgProcessBtn2Params.width=imgBtnL;imgProcessBtn2Params.height=imgBtnL;
			imgProcessBtn2.setLayoutParams(imgProcessBtn2Params);

			TextView imgProcessTxt1=(TextView) processLyt1.findViewById(R.id.chat_img_process_bottom_child_txt1);
			TextView imgProcessTxt2=(TextView) processLyt2.findViewById(R.id.chat_img_process_bottom_child_txt2);

			imgProcessTxt1.setVisibility(View.VISIBLE);
			imgProcessTxt2.setVisibility(View.VISIBLE);

			hsv.setVisibility(View.GONE);
		} catch (Exception e) {
		}
	}
	private void removeUselessItem(){
		try {
			// Removes the first child whose tag is empty, then starts over by recursion, because
			// removing a child shifts the indices. It returns once a pass finds none.
			for(int i=0;i<hsvLyt.getChildCount();i++){
				ImageView img=(ImageView) hsvLyt.getChildAt(i);
				String path=String.valueOf(img.getTag());
				if(path.isEmpty()||"null".equals(path)){
					hsvLyt.removeView(img);
					removeUselessItem();
					return;
				}
			}
		} catch (Exception e) {
		}
	}
	private void handleHsvScroll(){
		try {
			// While a drag is active the strip scrolls 10 pixels per tick toward the edge the
			// floating copy has reached, and the runnable posts itself again. The delay aims at
			// one tick about every 15 ms: a tick 6 ms after the last one gets a 9 ms delay, and
			// the delay is never below 1 ms.
			if(seleced){
				if(movingImgVwParams.leftMargin<scrollEdge){
					hsv.scrollBy(-10, 0);
				}else if(movingImgVwParams.leftMargin+hsvImgL>screenWidth-scrollEdge){
					hsv.scrollBy(10, 0);
				}
				if(scrollTs==0){
					myHandler.postDelayed(mScrollHsvRunnable, 3);
				}else{
					myHandler.postDelayed(mScrollHsvRunnable, Math.max(15-(System.currentTimeMillis()-scrollTs), 1));
				}
				scrollTs=System.currentTimeMillis();
			}else{
				// After the drag ends, the pending tick is removed and the loop stops.
				myHandler.removeCallbacks(mScrollHsvRunnable);
			}
		} catch (Exception e) {
		}
	}
	private void showDeleteImgLyt(){
		try {
			// Slides the delete area down from one full height above its place, over 288 ms.
			TranslateAnimation animation=new TranslateAnimation(0, 0, -deleteLytH, 0);
			animation.setInterpolator(new DecelerateInterpolator(1.3f));
			animation.setDuration(288);
			deleteLyt.startAnimation(animation);
			deleteLyt.setVisibility(View.VISIBLE);
		} catch (Exception e) {
		}
	}
	private void hideDeleteImgLyt(){
		try {
			// Slides it back up over 188 ms and hides it when the animation ends.
			TranslateAnimation animation=new TranslateAnimation(0, 0, 0, -deleteLytH);
			animation.setInterpolator(new DecelerateInterpolator(1.3f));
			animation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
				@Override
				public void onAnimationEnd(Animation animation) {
					deleteLyt.setVisibility(View.INVISIBLE);
				}
			});
			animation.setDuration(188);
			deleteLyt.startAnimation(animation);
		} catch (Exception e) {
		}
	}
	// -9999999 marks that no pointer position has been recorded yet
	private void recPointerInfo(MotionEvent event){
		float x=event.getRawX();
		float y=event.getRawY();
		// The first position recorded after a reset becomes the gesture origin used by
		// handleMovingImg.
		if(-9999999==movedX||-9999999==movedY){
			firstMovedX=x;
			firstMovedY=y;
		}
		this.movedX=x;
		this.movedY=y;
	}
	private void initialPointerInfo(){
		// Resets only the current position; the next recorded event sets a new origin.
		movedX=-9999999;
		movedY=-9999999;
	}
	private int getAvailibleCount(){
		// Number of thumbnails with a real path, skipping slots emptied by a reorder or delete.
		int size=0;
		try {
			int count=hsvLyt.getChildCount();
			for(int i=0;i<count;i++){
				String tag=String.valueOf(hsvLyt.getChildAt(i).getTag());
				if(!tag.isEmpty()&&!"null".equals(tag))
					size++;
			}
			return size;
		} catch (Exception e) {
		}
		return size;
	}
	private int getPosOfHsv(String path){
		// Index of path among thumbnails with a real path. This matches its index in imgPathList
		// once touchUp has rebuilt the list. If path is not found, the count of live thumbnails is
		// returned.
		int pos=0;
		try {
			int count=hsvLyt.getChildCount();
			for(int i=0;i<count;i++){
				String tag=String.valueOf(hsvLyt.getChildAt(i).getTag());
				if(!tag.isEmpty()&&!"null".equals(tag)){
					if(path.equals(tag)){
						return pos;
					}else{
						pos++;
					}
				}
			}
			return pos;
		} catch (Exception e) {
		}
		return pos;
	}
	private void touchUp(){
		try {
			// Ends a touch on the strip. An active drag ends in one of three ways: a delete, an
			// animation back to the thumbnail, or a direct jump to the page. In all three cases
			// imgPathList is then rebuilt from the strip's order.
			initialPointerInfo();
			int[] outLocationStart=new int[2];
			movingImgVw.getLocationOnScreen(outLocationStart);
			int[] outLocationEnd=new int[2];
			selecedImgVw.getLocationOnScreen(outLocationEnd);
			if(seleced){
				hideDeleteImgLyt();
				// The copy was released with its top above the delete area's bottom. The tag is
				// cleared before counting, so availableCount already excludes the deleted image;
				// the slot then shrinks through DeleteImgAnimatorUpdateListener.
				if(movingImgVwParams.topMargin<deleteLytBottom){
					// released over the delete area
					movingImgVw.setVisibility(View.INVISIBLE);
					String path=String.valueOf(selecedImgVw.getTag());
					smallImgMap.remove(path);
					bmpMap.remove(path);
					selecedImgVw.setTag("");
					int availableCount=getAvailibleCount();
					ValueAnimator mDeleteImgValueAnimator=ValueAnimator.ofInt(0, 200);
					mDeleteImgValueAnimator.setInterpolator(new DecelerateInterpolator(1.3f));
					mDeleteImgValueAnimator.setDuration(255);
					mDeleteImgValueAnimator.setRepeatCount(0);
					// Target strip width on a 1080-pixel screen: with 5 images left, min(227 * 5,
					// 1026) = 1026; with 3 left, 681.
					mDeleteImgValueAnimator.addUpdateListener(new DeleteImgAnimatorUpdateListener(200,
							Math.min((hsvImgL+hsvImgMW*2)*availableCount, maxHsvW), availableCount));
					mDeleteImgValueAnimator.start();
					deleteAnim=true;
				}else if(outLocationEnd[0]>-hsvImgL&&outLocationEnd[0]<screenWidth){
					// target still on screen: animate the image back to it
					ValueAnimator mMovingImgBackValueAnimator=ValueAnimator.ofInt(0, 200);
					mMovingImgBackValueAnimator.setInterpolator(new DecelerateInterpolator(1.3f));
					// The duration is 0.2 ms per pixel of distance, with a minimum of 188 ms: a
					// 1500-pixel trip takes 300 ms.
					int duration=(int) Math.max(188.0,
							Math.sqrt(Math.pow(outLocationStart[0]-outLocationEnd[0], 2.0)
							+Math.pow(outLocationStart[1]-outLocationEnd[1], 2.0))*0.2f);
					mMovingImgBackValueAnimator.setDuration(duration);
					mMovingImgBackValueAnimator.setRepeatCount(0);
					mMovingImgBackValueAnimator.addUpdateListener(new MovingImgAnimatorUpdateListener(outLocationStart[0],
							outLocationStart[1], 200));
					mMovingImgBackValueAnimator.start();
				}else{
					// The target thumbnail has scrolled off screen, so no snap-back is drawn. The
					// pager jumps to its page, and the thumbnail is shown again.
					myPagerAdapter.notifyDataSetChanged();
					mViewPager.setCurrentItem(getPosOfHsv(String.valueOf(selecedImgVw.getTag())), false);
					movingImgVw.setVisibility(View.GONE);
					if(selecedImgVw!=null){
						selecedImgVw.setAlpha(1.0f);
					}
					hsv.setScroll(true);
				}
				// The strip's order becomes the list order here. This is how a reorder or delete
				// reaches the pager and mShareImgListener.
				imgPathList.clear();
				for(int i=0;i<hsvLyt.getChildCount();i++){
					ImageView img=(ImageView) hsvLyt.getChildAt(i);
					String path=String.valueOf(img.getTag());
					if(!path.isEmpty()&&!"null".equals(path)){
						imgPathList.add(String.valueOf(img.getTag()));
					}
				}
				// After a delete, the pager and the highlight both return to the first image.
				if(deleteAnim){
					myPagerAdapter.notifyDataSetChanged();
					mViewPager.setCurrentItem(0, false);
					setSelectedImgInHsv(0, true);
				}
				if(mShareImgListener!=null){
					mShareImgListener.changedImgList(imgPathList);
				}
			}
			// Cleared on every touch up, including plain taps when no drag was active.
			seleced=false;
		} catch (Exception e) {
		}
	}
	// index of the first small image whose left edge lies right of movingLeft
	private int selectedItemPosShouldBe(int movingLeft){
		// The child count is the result when the copy lies to the right of every thumbnail.
		int pos=hsvLyt.getChildCount();
		try {
			for(int i=0;i<hsvLyt.getChildCount();i++){
				ImageView img=(ImageView) hsvLyt.getChildAt(i);
				int[] outLocation=new int[2];
				img.getLocationOnScreen(outLocation);
				if(movingLeft<outLocation[0]){
					pos=i;
					return pos;
				}
			}
			return pos;
		} catch (Exception e) {
		}
		return pos;
	}
	private void handleMovingImg(MotionEvent event){
		try {
			if(seleced){
				float x=event.getRawX();
				float y=event.getRawY();
				// Keeps the finger's offset inside the thumbnail. A thumbnail at x 100 pressed at
				// x 130 has an offset of 30, so with the finger at 400 the copy's left edge is at
				// 370.
				int left=(int) (x-(firstMovedX-selectedImgRawLeft));
				movingImgVwParams.leftMargin=left;
				movingImgVwParams.topMargin=(int) (y-(firstMovedY-selectedImgRawTop));
				movingImgVw.setLayoutParams(movingImgVwParams);
				// Entering the delete zone vibrates once and changes the label; leaving the zone
				// resets both.
				if(movingImgVwParams.topMargin<deleteLytBottom){
					if(!vibrate){
						vibrate=true;
						new VibratorUtil(mActivity).startVibrator();
					}
					deleteTxt.setText(mActivity.getString(R.string.release_to_delete_img));
				}else{
					vibrate=false;
					deleteTxt.setText(mActivity.getString(R.string.delete_img));
				}
				if(mChangeImgPosValueAnimator==null||!mChangeImgPosValueAnimator.isRunning()){
					int selectedItemPosShouldBe=selectedItemPosShouldBe(left);
					// The copy sitting over slot selectedPos or selectedPos + 1 means no move.
					// With selectedPos 1, dragging left of slot 0 gives 0 and moves the image to
					// index 0. Dragging until slot 4 is the first to its right gives 4; the image
					// is inserted there and selectedPos becomes 3, because the old slot at 1 is
					// removed when the animation ends.
					if(selectedPos>selectedItemPosShouldBe||selectedItemPosShouldBe>selectedPos+1){
						// move the dragged image to its new slot in the strip
						new VibratorUtil(mActivity).startVibrator();
						oldSelecedImgVw=(ImageView) hsvLyt.getChildAt(selectedPos);
						ImageView mImageView=new ImageView(mActivity);
						mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
						mImageView.setTag(String.valueOf(oldSelecedImgVw.getTag()));
						// The old slot's tag is cleared, so counting and the list rebuild ignore
						// it while it shrinks.
						oldSelecedImgVw.setTag("");
						// The new slot starts at width 0 and grows in
						// MyChangerImgPosAnimatorUpdateListener.
						LinearLayout.LayoutParams imgParams=new LinearLayout.LayoutParams(0, hsvImgL);
						imgParams.gravity=Gravity.CENTER_VERTICAL;
						mImageView.setLayoutParams(imgParams);
						mImageView.setImageDrawable(oldSelecedImgVw.getDrawable());
						mImageView.setOnLongClickListener(new MyImgLongClickListener());
						mImageView.setOnTouchListener(new MySmallImgTouchListener());
						// Invisible because movingImgVw stands in for it until the drag ends.
						mImageView.setAlpha(0.0f);
						mImageView.setOnClickListener(new SmallImgListener());
						if(selectedPos>selectedItemPosShouldBe){
							hsvLyt.addView(mImageView, selectedItemPosShouldBe);
							selectedPos=selectedItemPosShouldBe;
						}else if(selectedItemPosShouldBe>selectedPos+1){
							hsvLyt.addView(mImageView, selectedItemPosShouldBe);
							selectedPos=selectedItemPosShouldBe-1;
						}
						selecedImgVw=mImageView;
						mChangeImgPosValueAnimator=ValueAnimator.ofInt(0, 200);
						mChangeImgPosValueAnimator.setInterpolator(new DecelerateInterpolator(1.2f));
						mChangeImgPosValueAnimator.setDuration(250);
						mChangeImgPosValueAnimator.setRepeatCount(0);
						mChangeImgPosValueAnimator.addUpdateListener(new MyChangerImgPosAnimatorUpdateListener(mImageView,
								oldSelecedImgVw, 200));
						mChangeImgPosValueAnimator.start();
					}
				}
			}
		} catch (Exception e) {
		}
	}
	private void refreshSmallImgBmp(String path){
		try {
			// Redraws every thumbnail tagged with path from the cached small bitmap.
			int count=hsvLyt.getChildCount();
			for(int i=0;i<count;i++){
				ImageView img=(ImageView) hsvLyt.getChildAt(i);
				if(path.equals(img.getTag())){
					img.setImageBitmap(smallImgMap.get(path));
				}
			}
		} catch (Exception e) {
		}
	}
    private class TransTxtDismissListener implements AboutAppDialog.MySubViewDialogDismissListener{
        @Override
        public void onDismiss() {

        }
    }
    /**
     * Listener for the simple-mode pre-crop. close dismisses the whole dialog, and confirm goes
     * through cropConfirm.
     */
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

    private void refreshHsvImgAlpha(int selectedPos) {
        // Works like setSelectedImgInHsv, but every child is counted by its index, and unselected
        // thumbnails are grayed again on each call.
        try {
            int count=hsvLyt.getChildCount();
            for (int i = 0; i < count; i++) {
                ImageView mImageView=(ImageView) hsvLyt.getChildAt(i);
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

    private void runGetSmallImg(String path){
        // Loads one thumbnail on a worker thread, but only while selectedPathIdMap has entries.
        // When the cache holds as many thumbnails as there are paths, MSG_WHAT_REFRESH_HSV
        // rebuilds the strip once on the handler's thread.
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
                if(imgPathList.size()==smallImgMap.size()){
                    myHandler.sendEmptyMessage(MSG_WHAT_REFRESH_HSV);
                }
            }catch (Exception e){}
        }
    }

    private void refreshHsvImg() {
        try {
            // Strip width grows with the image count up to maxHsvW. On a 1080-pixel screen 3
            // images give 681 pixels, and 6 images are capped at 1026.
            MarginLayoutParams hsvParams = (MarginLayoutParams) hsv.getLayoutParams();
            hsvParams.topMargin = hsvTopMargin;
            hsvParams.height=hsvImgL;
            hsvParams.width = Math.min((hsvImgL+hsvImgMW*2) * imgPathList.size(), maxHsvW);
            hsv.setLayoutParams(hsvParams);
            MarginLayoutParams hsvLytParams = (MarginLayoutParams) hsvLyt.getLayoutParams();
            hsvLytParams.width = hsvParams.width;
            hsvLyt.setLayoutParams(hsvLytParams);

            // The strip is rebuilt from scratch, with the first image selected and the others
            // grayed.
            hsvLyt.removeAllViews();
            for (int i = 0; i < imgPathList.size(); i++) {
                final String path=imgPathList.get(i);

                Bitmap mBmp=smallImgMap.get(path);

                // Missing thumbnails are loaded here on the calling thread, but only while
                // selectedPathIdMap has entries. Otherwise the view stays empty and gets no click
                // listener.
                if(mBmp==null) {
                    try{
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
                if(null!=mBmp){
                    mImageView.setImageBitmap(mBmp);
                    smallImgMap.put(path,mBmp);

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
                // Long press and touch handling are attached even to empty views.
                mImageView.setOnLongClickListener(new MyImgLongClickListener());
                mImageView.setOnTouchListener(new MySmallImgTouchListener());
            }

            // More than four images turn on the pull animation with the full content length, e.g.
            // 6 * 227 = 1362 against a 1026-pixel strip.
            if (imgPathList.size()>4) {
                int hsvContentLength = (hsvImgL + hsvImgMW * 2) * imgPathList.size();
                hsv.setPullAnim(hsvLyt, hsvContentLength, hsvParams.width);
            }else{
                hsv.setPullAnim(false);
            }
            hsv.scrollTo(0, 0);
        } catch (Exception e) {
        }

    }

    /**
     * Must be set before showDialog for the camera flags; getImgByCamera deletes the file
     * afterwards.
     */
    public void setFilePhoto(File mFilePhoto) {
        this.mFilePhoto = mFilePhoto;
    }

    @SuppressWarnings("deprecation")
    private void showDismissRemindDialog() {
        // Confirmation sheet for leaving RC_OPEN_ALBUM_FOR_IMG_PROCESS. Tapping the added text
        // closes both this sheet and the main dialog through DismissDialogListener.
        try {
            View mView = LayoutInflater.from(mActivity).inflate(R.layout.dialog_show_options, null, true);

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
            lp.width = (int) (screenWidth * 1.0f);
            lp.gravity = Gravity.BOTTOM;
            w.setAttributes(lp);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {// 5.0以上版本
                try {
                    w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                    w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    w.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                    w.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

                    // The same navigation-bar adjustment as in the burn hint sheet.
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
            // Closes the hint first, then the main dialog, and clears both references.
            try {
                if (null != hintDialog) {
                    hintDialog.dismiss();
                    hintDialog = null;
                }
                if (null != mDialog) {
                    mDialog.dismiss();
                    mDialog = null;
                }
            } catch (Exception e) {
            }
        }
    }

    private void showZoomDialog() {
        try{
            // Simple mode only. It needs bmp and a laid-out imgVw, and the zoom dialog gets a
            // copy.
            if (null != bmp) {
                if(imgVw.getHeight()>0){
                    ZoomImgDialog mZoomImgDialog=new ZoomImgDialog(mActivity,bottomH+navigationBarH,titleH+titleBM+titleMarginTop,screenWidth,navigationBarH);
                    mZoomImgDialog.setViewBgColor(0xff111111);
                    mZoomImgDialog.setDialogDismissListener(new ZoomDialodDismissListener());
                    mZoomImgDialog.showDialog(bmp.copy(bmp.getConfig(), true),imgVw.getHeight());
                }
            }
        }catch(Exception e){}
    }

    public void setDismissListener(AboutAppDialog.MySubViewDialogDismissListener l) {
        mDismissListener = l;
    }

    /**
     * Replaces any current subview with the crop view for bmp. Status SUBVIEW_PRE_CROP marks the crop view as
     * active.
     */
    @SuppressWarnings("deprecation")
    private void showPreCropView() {
        try {
            if (bmp != null) {
                status = SUBVIEW_PRE_CROP;
                MyCropView myCropView = new MyCropView(mActivity);
                // MyPreCropViewListener dismisses the whole dialog on close.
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
        // Shown after the long image is saved; its button runs BackToCommunityListener.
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
            // Tells the host the work is complete, then closes the main dialog.
            try {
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


    private void showSearchQuestionFailureHint() {
        // Shown for MSG_SHOW_MOSAIC_HINT, which QuestionCallback posts for error code 12006.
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

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {// 5.0以上版本
                try {
                    w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                    w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    w.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                    w.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

                    containerParams.setMargins(0, containerMT, 0, navigationBarH+containerMB);
                    container.setLayoutParams(containerParams);

                } catch (Exception e) {
                }
            }
            w.setWindowAnimations(R.style.dialogWindowAnim3);

            // Touch handling on the whole sheet goes to MyVwTouchListener, which receives the
            // dialog as well.
            MyVwTouchListener mDownDismissTouchListener=new MyVwTouchListener(mDialog,screenWidth);
            mView.setClickable(true);
            mView.setOnTouchListener(mDownDismissTouchListener);
        } catch (Exception e) {
        }
    }

    private void showTranslateTxtDialog() {
        // Lists the src text of each content entry. dst is read only so that an entry without it
        // throws; the catch then swallows the error and no dialog appears.
        try {
            if(simpleImgMode){
                TranslatedWordDialog mWordDialog=new TranslatedWordDialog(mActivity);
                JSONArray contentJsonList=dataJo.getJSONArray("content");

                ArrayList<String> contenArrayList=new ArrayList<String>();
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
                // Multi-image mode reads the cached result for the current page's path.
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

    private void handleMy(Message msg) {
        try {
            switch (msg.what) {
                case MSG_WHAT_SHOW_IMG:
                    // Runs after each decode thread sets bmp. The image fades in over 288 ms, and
                    // an image longer than 2.5:1 opens the pre-crop view: for 1000 x 2600, 2600
                    // exceeds 2500.
                    if (simpleImgMode && bmp != null) {
                        imgVw.setImageBitmap(bmp);
                        ObjectAnimator objectAnimator = ObjectAnimator.ofInt(imgVw.getDrawable(), "alpha", 0, 255);
                        objectAnimator.setDuration(288);
                        objectAnimator.start();

                        int w = bmp.getWidth();
                        int h = bmp.getHeight();
                        int longL = Math.max(w, h);
                        int shortL = Math.min(w, h);
                        if (longL > shortL * maxLongShortRate) {
                            showPreCropView();
                        }
                    }
                    break;
                case MSG_GETTIME_SUCCESSFULLY: {
                    // The message carries the server time and the upload keys as JSON
                    String timeStr;
                    String key1;
                    String key2;
                    try {
                        // The network is checked again here, once the answer has arrived.
                        if (!MyNetWorkUtil.isNetworkAvailable(mActivity)) {
                            MyToastUtil.showToast(mActivity, mActivity.getString(R.string.network_unusable), screenWidth);
                            break;
                        }
                        String result = String.valueOf(msg.obj);
                        JSONObject mJSONObjectAll = (JSONObject) new JSONObject(result).get("baiduyun");
                        timeStr = mJSONObjectAll.getString("time");
                        key1 = mJSONObjectAll.getString("ACCESS_KEY_ID");
                        key2 = mJSONObjectAll.getString("SECRET_ACCESS_KEY");

                        if (simpleImgMode) {
                            if (myProcessImgListener != null) {
                                // A burn send clears the host's burn list before sending.
                                if (burn) {
                                    myProcessImgListener.clearBurnImgList();
                                }
                                shareLyt.setClickable(false);
                                // If there are too many pixels, both sides scale by the square
                                // root of limit over pixels, which keeps the aspect ratio. An
                                // image with four times the allowed pixels is halved in each
                                // direction.
                                if (bmp.getWidth() * bmp.getHeight() > MyApplication.MAX_CHAT_IMG__MAX_SIZE) {
                                    float rate = (float) Math.sqrt((float) MyApplication.MAX_CHAT_IMG__MAX_SIZE / (bmp.getWidth() * bmp.getHeight()));
                                    Matrix m = new Matrix();
                                    m.setScale(rate, rate);
                                    myProcessImgListener.sendImg(Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), m, true), timeStr, imgVw, true, burn, key1, key2);
                                } else {
                                    myProcessImgListener.sendImg(bmp, timeStr, imgVw, true, burn, key1, key2);
                                }
                                myProcessImgListener.completed();
                                if (mDialog != null) {
                                    mDialog.dismiss();
                                    mDialog = null;
                                }
                            }
                            break;
                        }

                        // Multi-image mode stops here when there is no listener.
                        if (myProcessImgListener == null) {
                            break;
                        }
                        if (burn) {
                            myProcessImgListener.clearBurnImgList();
                        }
                        shareTxt.setClickable(false);
                        myProcessImgListener.completed();
                        if (mDialog != null) {
                            // The dismiss listener is removed first, because it would recycle the
                            // bmpMap bitmaps that the loop below still sends.
                            mDialog.setOnDismissListener(null);
                            mDialog.dismiss();
                            mDialog = null;
                        }
                    } catch (Exception e) {
                        break;
                    }

                    try {
                        // Images go out in list order, named timeStr plus "_" and the index.
                        // Undecoded ones are skipped, and the fourth argument is true only for the
                        // last index.
                        for (int i = 0; i < imgPathList.size(); i++) {
                            String path = imgPathList.get(i);
                            Bitmap bitmap = bmpMap.get(path);
                            if (bitmap == null) {
                                continue;
                            }
                            String imgTime = timeStr + "_" + i;
                            boolean last = i == imgPathList.size() - 1;
                            if (bitmap.getWidth() * bitmap.getHeight() > MyApplication.MAX_CHAT_IMG__MAX_SIZE) {
                                float rate = (float) Math.sqrt((float) MyApplication.MAX_CHAT_IMG__MAX_SIZE / (bitmap.getWidth() * bitmap.getHeight()));
                                Matrix m = new Matrix();
                                m.setScale(rate, rate);
                                myProcessImgListener.sendImg(Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true), imgTime, null, last, burn, key1, key2);
                            } else {
                                myProcessImgListener.sendImg(bitmap, imgTime, null, last, burn, key1, key2);
                            }
                        }
                    } catch (Exception | OutOfMemoryError e) {
                    }
                    // An error, including OutOfMemoryError, ends the loop silently; by then the
                    // dialog is already closed.
                    break;
                }
                case MSG_WHAT_DISMISS:
                    if (mDialog != null) {
                        mDialog.dismiss();
                    }
                    break;
                case MSG_WHAT_REFRESH_HSV:
                    // Posted by runGetSmallImg once every thumbnail is cached.
                    refreshHsvImg();
                    break;
                case MSG_SHOW_PROGRESS:
                    mMyProgressDialog.showProgress(60000);
                    break;
                case MSG_HIDE_PROGRESS:
                    mMyProgressDialog.closeProgressWithMinInterval();
                    break;
                case MSG_CREATE_LONG_IMG_FINISH:
                    showLongImgFinishDialog();
                    break;
                case MSG_TOAST:
                    MyToastUtil.showToast(mActivity, String.valueOf(msg.obj), screenWidth);
                    break;
                case MSG_SHOW_MUTI_IMG_CROP_VIEW:
                    // Opens the crop view for the index carried in arg1.
                    showMutiImgCropView(msg.arg1);
                    break;
                case MSG_ENABLE_SEND_BTB:
                    // Enables the share layout again after runGetTime finishes.
                    shareLyt.setEnabled(true);
                    break;
                case MSG_SHOW_ANSWER:
                    // Ignored when no answer is stored.
                    if (answer != null) {
                        showQuestionDialog();
                    }
                    break;
                case MSG_SHOW_MOSAIC_HINT:
                    showSearchQuestionFailureHint();
                    break;
                case MSG_TRANS_RESULT:
                    showTranslateTxtDialog();
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
        }
    }

	public static interface DialogVwListener {
        void viewCompleted();
    }

    /**
     * Runs runCreateLongImg on a worker thread with the precomputed height.
     */
    private static class CreateLongImgRunnable implements Runnable {

        private WeakReference<ProcessImgDialog> reference;
        int h;

        CreateLongImgRunnable(ProcessImgDialog s, int h) {
            reference = new WeakReference<>(s);
            this.h = h;
        }

        @Override
        public void run() {
            reference.get().runCreateLongImg(h);
        }
    }

    /**
     * Runs runCreatePdf on a worker thread.
     */
    private static class CreatePdfRunnable implements Runnable {

        private WeakReference<ProcessImgDialog> reference;

        CreatePdfRunnable(ProcessImgDialog s) {
            reference = new WeakReference<>(s);
        }

        @Override
        public void run() {
            reference.get().runCreatePdf();
        }
    }

    /**
     * Runs runGetSmallImg on a worker thread.
     */
    private static class GetSmallImgRunnable implements Runnable {

        private WeakReference<ProcessImgDialog> reference;

        private String path;

        GetSmallImgRunnable(String path, ProcessImgDialog s) {
            this.path = path;
            reference = new WeakReference<>(s);
        }

        @Override
        public void run() {
            reference.get().runGetSmallImg(path);
        }
    }

    private class MovingImgAnimatorUpdateListener implements ValueAnimator.AnimatorUpdateListener {

        private int leftStart;
        private int topStart;
        private int leftEnd;
        private int topEnd;
        private int maxValue;

        /**
         * Animates the floating copy back to its thumbnail. The target is read again every frame
         * because the strip may still move. The margins move linearly, so value 100 of 200 puts
         * the copy halfway.
         */
        MovingImgAnimatorUpdateListener(int leftStart, int topStart, int maxValue) {
            this.leftStart = leftStart;
            this.topStart = topStart;
            this.maxValue = maxValue;
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {

            int num = (int) animation.getAnimatedValue();

            int[] outLocationEnd = new int[2];
            selecedImgVw.getLocationOnScreen(outLocationEnd);
            leftEnd = outLocationEnd[0];
            topEnd = outLocationEnd[1];

            movingImgVwParams.leftMargin = leftStart + (leftEnd - leftStart) * num / maxValue;
            movingImgVwParams.topMargin = topStart + (topEnd - topStart) * num / maxValue;

            movingImgVw.setLayoutParams(movingImgVwParams);

            // At the end the thumbnail is shown again, and the pager is refreshed and switched to
            // the thumbnail's page. movingImgBackSelectItem is set before setCurrentItem, so the
            // resulting page change does not redo the strip highlight.
            if (num == maxValue) {
                hsv.setScroll(true);
                movingImgVw.setVisibility(View.GONE);
                if (selecedImgVw != null) {
                    selecedImgVw.setAlpha(1f);
                }
                myPagerAdapter.notifyDataSetChanged();
                movingImgBackSelectItem = true;
                mViewPager.setCurrentItem(getPosOfHsv(String.valueOf(selecedImgVw.getTag())), false);
            }
        }
    }

    private class DeleteImgAnimatorUpdateListener implements ValueAnimator.AnimatorUpdateListener {
        private ViewGroup.MarginLayoutParams selecedImgVwParams;
        private int hsvLytStartW;
        private int hsvLytEndW;
        private int maxValue;
        private int availableCount;
        private ViewGroup.MarginLayoutParams hsvParams;
        private ViewGroup.MarginLayoutParams hsvLytParams;

        /**
         * Captures the layout params of the deleted slot and the strip once; every frame then
         * writes to these same objects.
         */
        private DeleteImgAnimatorUpdateListener(int maxValue, int hsvLytEndW, int availableCount) {
            this.maxValue = maxValue;
            selecedImgVwParams = (ViewGroup.MarginLayoutParams) selecedImgVw.getLayoutParams();
            hsvLytStartW = hsv.getLayoutParams().width;
            this.hsvLytEndW = hsvLytEndW;
            this.availableCount = availableCount;
            hsvParams = (ViewGroup.MarginLayoutParams) hsv.getLayoutParams();
            hsvLytParams = (ViewGroup.MarginLayoutParams) hsvLyt.getLayoutParams();
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            try {
                int num = (int) animation.getAnimatedValue();

                // The slot's width and margins shrink linearly to 0, while the strip moves from
                // its starting width to hsvLytEndW.
                selecedImgVwParams.leftMargin = hsvImgMW - hsvImgMW * num / maxValue;
                selecedImgVwParams.rightMargin = hsvImgMW - hsvImgMW * num / maxValue;
                selecedImgVwParams.width = hsvImgL - hsvImgL * num / maxValue;

                selecedImgVw.setLayoutParams(selecedImgVwParams);

                hsvParams.width = hsvLytStartW + (hsvLytEndW - hsvLytStartW) * num / maxValue;
                hsv.setLayoutParams(hsvParams);
                hsvLytParams.width = hsvParams.width;
                hsvLyt.setLayoutParams(hsvLytParams);

                // At the end the slot view is removed, deleteAnim is cleared, the pull animation
                // is reset for the new count, and the add button is placed again.
                if (num == maxValue) {
                    deleteAnim = false;
                    hsvLyt.removeView(selecedImgVw);

                    if (availableCount > 4) {
                        hsv.setScroll(true);
                        hsv.setPullAnim(hsvLyt, (hsvImgL + hsvImgMW * 2) * availableCount, hsvLytEndW);
                    } else {
                        hsv.setPullAnim(false);
                    }
                    refreshAddImgBtn();
                }
            } catch (Exception e) {
            }
        }
    }

    private class AlbumDialogDismissListener implements AboutAppDialog.MySubViewDialogDismissListener {

        @Override
        public void onDismiss() {

        }

    }

    private class BurnListener implements View.OnClickListener {

        /**
         * Toggles burn and swaps the icon and the label style to match.
         */
        @Override
        public void onClick(View v) {
            try {
                if (burn) {
                    burn = false;
                    burnImg.setBackgroundResource(R.drawable.select_ring);
                    burnImg.setImageDrawable(null);
                    burnTxt.setTextColor(0xFFA0A0A0);
                    burnTxt.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                } else {
                    burn = true;
                    burnImg.setBackgroundColor(0);
                    burnImg.setImageResource(R.drawable.burn_select_circle);
                    burnTxt.setTextColor(0xDD887755);
                    burnTxt.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                }
            } catch (Exception e) {
            }
        }
    }

    private class AddImgFromAlbumListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            // Opens the album only with storage permission. Both lists start as copies of the
            // current paths. MyAddImgListener gets back which of them are still selected, plus the
            // newly added ones.
            try {
                if (PermissionsUtil.ifStoragePermissionGranted(mActivity)) {
                    ArrayList<String> preSelectedPathList = new ArrayList<String>();
                    ArrayList<String> selectedPathList = new ArrayList<String>();

                    for (String path : imgPathList) {
                        selectedPathList.add(path);
                        preSelectedPathList.add(path);
                    }

                    AlbumDialog mAlbumDialog = new AlbumDialog(mActivity);
                    mAlbumDialog.setSelectedPathList(selectedPathList);
                    mAlbumDialog.setPreSelectedPathList(preSelectedPathList);
                    mAlbumDialog.setAddImgListener(new MyAddImgListener());
                    mAlbumDialog.setDismissListener(new AlbumDialogDismissListener());
                    mAlbumDialog.setSimpleImgMode(false);
                    // Gives the album the same flag this dialog was opened with.
                    mAlbumDialog.setOperationFlag(flag);
                    mAlbumDialog.showDialog();

                } else {
                    // Without storage permission the album is not opened. Instead, the permission
                    // is requested.
                    PermissionsUtil.requestStoragePermission(mActivity, PermissionsUtil.RC_REQUEST_STORAGE_PERMISSIONS, screenWidth);
                }
            } catch (Exception e) {
            }
        }
    }

    public void setDiscussImgListener(DiscussDialog.DiscussImgListener listener) {
        mDiscussImgListener = listener;
    }
    
    private class MyFilterViewListener implements ImgProcessBtnListener {
        @Override
        public void close() {
            hideSubview();
        }
        @Override
        public void confirm(Bitmap b) {
            // Applies a filtered bitmap. Simple mode replaces bmp and clears dataJo; otherwise the
            // current page's full bitmap, text cache and thumbnail are replaced and the page view
            // is redrawn. The filter view then closes.
            try {
                if(b != null) {
                    if(simpleImgMode) {
                        if(b!= null) {
                            bmp = b;
                            imgVw.setImageBitmap(bmp);
                            dataJo = null;
                        }
                    } else {
                        int pos = mViewPager.getCurrentItem();
                        String path = imgPathList.get(pos);
                        bmpMap.put(path, b);
                        bmpTxtMap.remove(path);
                        smallImgMap.put(path, MyBitmapUtil.getProcessSmallSquareBmp(b, hsvImgL, true));
                        refreshSmallImgBmp(path);
                        View v = posViewMap.get(pos);
                        ImageView imgVw = (ImageView) v.findViewById(R.id.view_pager_item_img);
                        imgVw.setImageBitmap(b);
                    }
                    hideSubview();
                }
            } catch (Exception e) {
            }
        }
        @Override
        public void close(String content, String topic, boolean allowDownload, ShareImgDialog.ShareLocationInfo locationInfo, ShareImgDialog.ShareNearbyInfo nearbyInfo) {
        }
    }

    private class MyMosaicListener implements ImgProcessBtnListener {
        @Override
        public void close() {
        }
        @Override
        public void confirm(Bitmap b) {
            // Handles results from the sign, text and mosaic dialogs, applied like the filter
            // result. These open their own dialogs, so no subview is hidden here.
            try {
                if(b != null) {
                    if(simpleImgMode) {
                        bmp = b;
                        imgVw.setImageBitmap(bmp);
                        dataJo = null;
                    } else {
                        int pos = mViewPager.getCurrentItem();
                        String path = imgPathList.get(pos);
                        bmpMap.put(path, b);
                        bmpTxtMap.remove(path);
                        smallImgMap.put(path, MyBitmapUtil.getProcessSmallSquareBmp(b, hsvImgL, true));
                        refreshSmallImgBmp(path);
                        View v = posViewMap.get(pos);
                        ImageView imgVw = (ImageView) v.findViewById(R.id.view_pager_item_img);
                        imgVw.setImageBitmap(b);
                    }
                }
            } catch (Exception e) {
            }
        }
        @Override
        public void close(String content, String topic, boolean allowDownload, ShareImgDialog.ShareLocationInfo locationInfo, ShareImgDialog.ShareNearbyInfo nearbyInfo) {
        }
    } //path和data的映射
    
    private class MyHttpStringCallback extends HttpStringCallback {
        String path;
        /**
         * path is empty in simple mode, where the result goes to dataJo instead.
         */
        MyHttpStringCallback(String path) {
            this.path = path;
        }
        /**
         * Success requires error_msg to equal "success". The data goes to dataJo in simple mode,
         * or to bmpTxtMap under this path otherwise, and MSG_TRANS_RESULT is sent. Any other result
         * sends MSG_TOAST with a text, and error code 69004 gets its own text.
         */
        @Override
        protected void onSuccess(String response) {
            try {
                super.onSuccess(response);
                JSONObject mJSONObject = new JSONObject(response);
                String status = mJSONObject.getString("error_msg");
                String errorCode = mJSONObject.getString("error_code");
                if("success".equals(status)) {
                    if(simpleImgMode) {
                        dataJo = mJSONObject.getJSONObject("data");
                    } else {
                        bmpTxtMap.put(path, mJSONObject.getJSONObject("data"));
                    }
                    Message msg = new Message();
                    msg.what = MSG_TRANS_RESULT;
                    myHandler.sendMessage(msg);
                } else {
                    Message msg = new Message();
                    msg.what = MSG_TOAST;
                    if("69004".equals(errorCode)) {
                        msg.obj = "未能识别到文字信息";
                    } else {
                        msg.obj = "提取失败";
                    }
                    myHandler.sendMessage(msg);
                }
            } catch (Exception e) {
                // A missing key or unparsable response also ends here, as MSG_TOAST with the
                // generic text.
                Message msg = new Message();
                msg.what = MSG_TOAST;
                msg.obj = "提取失败";
                myHandler.sendMessage(msg);
            } finally {
                // MSG_HIDE_PROGRESS is sent whatever the outcome, and onFailure sends only MSG_HIDE_PROGRESS.
                myHandler.sendEmptyMessage(MSG_HIDE_PROGRESS);
            }
        }
        
        @Override
        protected void onFailure(Throwable e) {
            try {
                myHandler.sendEmptyMessage(MSG_HIDE_PROGRESS);
            } catch (Exception e1) {
            }
        }
    }
    
    private class MyAddImgListener implements AlbumDialog.AddImgListener {
        @Override
        public void addImgToProcess(ArrayList<String> preSelectedList, ArrayList<String> addImgList, HashMap<String, Long> pathIdMap) {
            try {
                // Paths missing from preSelectedList were deselected in the album, so they are
                // removed along with their caches. New paths are appended, their thumbnails are
                // loaded on this thread, and their full bitmaps are preloaded in the background.
                ArrayList<String> deletedList = new ArrayList<String>();
                for(String path : imgPathList) {
                    if(!preSelectedList.contains(path)) {
                        deletedList.add(path);
                    }
                }
                for(String path : deletedList) {
                    imgPathList.remove(path);
                    smallImgMap.remove(path);
                    bmpMap.remove(path);
                }
                int oldImgSize = imgPathList.size();
                
                for(int i=0;i<addImgList.size();i++) {
                    String path = addImgList.get(i);
                    Bitmap b = HandleLocalBitmap.readImgFile(mActivity, ".albumImgSmall"+String.valueOf(pathIdMap.get(path)), hsvImgL);
                    if(b == null) {
                        b = HandleLocalBitmap.getSystemImg(mActivity, path, hsvImgL, true, true);
                    }
                    if(b != null) {
                        b = MyBitmapUtil.getProcessSmallSquareBmp(b, hsvImgL, true);
                        smallImgMap.put(path, b);
                    }
                    // Skips the preload exactly when the new image lands at index 0 or 1, since
                    // instantiateItem loads those pages itself. With one old image and three
                    // added, the new ones land at indices 1, 2 and 3, and only the first is
                    // skipped.
                    if(!(oldImgSize==1&&i==0)&&!(oldImgSize==0&&(i==0||i==1))) {
                        new Thread(new ViewPagerImgRunnable(null, path, ProcessImgDialog.this)).start();
                    }
                    
                    imgPathList.add(path);
                    selectedPathIdMap.put(path, pathIdMap.get(path));
                }
                
                // Then refreshes in order: the add button, the pager at page 0, the strip, and the
                // highlight of the first thumbnail.
                refreshAddImgBtn();
                myPagerAdapter.notifyDataSetChanged();
                mViewPager.setCurrentItem(0, false);
                refreshHsvImg();
                setSelectedImgInHsv(0, true);
                
                if(mShareImgListener != null) {
                    mShareImgListener.changedImgList(imgPathList);
                }

            } catch (Exception e) {
                MyToastUtil.showToast(mActivity, e.getMessage(), screenWidth);
            }
        }
    }
    
    private class MyImgLongClickListener implements View.OnLongClickListener {
        @Override
        public boolean onLongClick(View v) {
            // Starts a drag unless a reorder animation is running or only one thumbnail exists.
            // Returning true consumes the long press either way.
            try {
                if(mChangeImgPosValueAnimator != null && mChangeImgPosValueAnimator.isRunning()) {
                } else if(hsvLyt.getChildCount() > 1){
                    movingImgBackSelectItem = false;
                    int[] location = new int[2];
                    // The delete area's bottom is measured now, from its laid-out position.
                    deleteLyt.getLocationOnScreen(location);
                    deleteLytBottom = location[1] + deleteLytH;
                    
                    showDeleteImgLyt();
                    
                    hsv.setScroll(false);
                    // Stale empty slots are removed before the index is read, so selectedPos is a
                    // clean child index.
                    removeUselessItem();
                    seleced = true;
                    selectedPos = hsvLyt.indexOfChild(v);
                    setSelectedImgInHsv(selectedPos, false);
                    selecedImgVw = (ImageView) v;
                    selecedImgVw.setAlpha(0);
                    int[] locaion = new int[2];
                    selecedImgVw.getLocationOnScreen(locaion);
                    selectedImgRawLeft = locaion[0];
                    selectedImgRawTop = locaion[1];
                    movingImgVwParams.leftMargin = locaion[0];
                    movingImgVwParams.topMargin = locaion[1];
                    movingImgVw.setLayoutParams(movingImgVwParams);
                    movingImgVw.setVisibility(View.VISIBLE);
                    movingImgVw.setImageDrawable(selecedImgVw.getDrawable());
                    selecedImgVw.setAlpha(0f);
                    
                    // Starts the auto-scroll loop after 50 ms.
                    myHandler.postDelayed(mScrollHsvRunnable, 50);
                }
            } catch (Exception e) {
            }
            return true;
        }
    }
    
    private class MyHsvScrollViewListener implements MyHorizontalScrollView.HsvScrollViewListener {
        @Override
        public void onScrollChanged(MyHorizontalScrollView.ScrollType scrollType) {
            if(scrollType == MyHorizontalScrollView.ScrollType.FLING || scrollType == MyHorizontalScrollView.ScrollType.TOUCH_SCROLL) {
                
            } else if(scrollType == MyHorizontalScrollView.ScrollType.IDLE) {
                
            } 
        }
        @Override
        public void onTouchEvent(MotionEvent event) {
            // Touch events on the strip; MySmallImgTouchListener handles the same events on each
            // thumbnail.
            try {
                switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    hsv.setScroll(true);
                    recPointerInfo(event);
                    break;
                case MotionEvent.ACTION_UP:
                    touchUp();
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                    recPointerInfo(event);
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    recPointerInfo(event);
                    break;
                case MotionEvent.ACTION_MOVE:
                    // A move with no recorded position starts the gesture here.
                    if(movedX == -9999999 || movedY == -9999999) {
                        recPointerInfo(event);
                    }
                    handleMovingImg(event);
                    break;
                }
            } catch (Exception e) {
            }
        }
    }
    
    /******************************改变图片的位置******************************/
    private class MyChangerImgPosAnimatorUpdateListener implements ValueAnimator.AnimatorUpdateListener {
        private ImageView newImgVw;
        private ImageView oldImgVw;
        private int maxValue;
        private ViewGroup.MarginLayoutParams newImgVwParams;
        private ViewGroup.MarginLayoutParams oldImgVwParams;
        /**
         * The new slot grows from 0 while the old slot shrinks to 0, so the strip keeps almost the
         * same width. On a 1080-pixel screen at value 100 of 200, the new slot is 99 pixels and
         * the old one 100, each with 7-pixel margins.
         */
        MyChangerImgPosAnimatorUpdateListener(ImageView newImgVw, ImageView oldImgVw, int maxValue) {
            this.newImgVw = newImgVw;
            this.oldImgVw = oldImgVw;
            this.maxValue = maxValue;
            this.newImgVwParams = (ViewGroup.MarginLayoutParams) newImgVw.getLayoutParams();
            this.oldImgVwParams = (ViewGroup.MarginLayoutParams) oldImgVw.getLayoutParams();
        }
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            try {
                int num = (Integer) animation.getAnimatedValue();
                newImgVwParams.leftMargin = hsvImgMW * num/maxValue;
                newImgVwParams.rightMargin = hsvImgMW * num/maxValue;
                newImgVwParams.width = hsvImgL * num/maxValue;
                newImgVw.setLayoutParams(newImgVwParams);
                oldImgVwParams.width = hsvImgL - hsvImgL * num/maxValue;
                oldImgVwParams.leftMargin = hsvImgMW - hsvImgMW * num/maxValue;
                oldImgVwParams.rightMargin = hsvImgMW - hsvImgMW * num/maxValue;
                oldImgVw.setLayoutParams(oldImgVwParams);
                // The old slot is removed only at the end; until then its empty tag keeps it out
                // of the counts.
                if(num == maxValue) {
                    hsvLyt.removeView(oldImgVw);
                }
            } catch (Exception e) {
            }
        }
    }
		
	//页码监听
	private class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		
		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			//未在删除动画，如果是在动画中，就不需要下面的动作了。
			try {
				if (!deleteAnim && !movingImgBackSelectItem) {
					setSelectedImgInHsv(position, true);
					scrollHsvTo(position);
				}
				if (movingImgBackSelectItem) {
					movingImgBackSelectItem = false; //由于在弹回过程中，滑动了page，所以不再弹回原位了
				}
			}catch (Exception e) {
			}
		}
	}
	
	
    /**
     * Runs runQuestion on a worker thread with the image.
     */
    private static class QuestionRunnable implements Runnable {
    	private WeakReference<ProcessImgDialog> reference;
    	Bitmap tranBitmap;
    	QuestionRunnable(ProcessImgDialog mChatImgBigDialog, Bitmap tranBitmap){
    		reference = new WeakReference<ProcessImgDialog>(mChatImgBigDialog);
    		this.tranBitmap = tranBitmap;
    	}
		public void run() {
			reference.get().runQuestion(tranBitmap);
		}
	}


	private class SubViewDismissListener implements AboutAppDialog.MySubViewDialogDismissListener {
		
		@Override
		public void onDismiss() {
			// Reverses the share text's exit animation when the share dialog closes: the main
			// layer slides back in and the title fades in over 180 ms.
			try {
				
				if (mainContainer != null && titleBarLyt != null) {
					mainContainer.clearAnimation();
					Animation mAnimLeftIn = AnimationUtils.loadAnimation(mActivity,
							R.anim.subview_left_in);
					mainContainer.startAnimation(mAnimLeftIn);
					
					AlphaAnimation alphaAnimation = new AlphaAnimation(0.0F, 1.0F);
					alphaAnimation.setDuration(180L);
					titleBarLyt.startAnimation(alphaAnimation);
				}
			}catch (Exception e) {
				
			}
		}
	}
	
	/**
	 * 监听点击事件
	 */
	private class MyOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Routes title and tool clicks by view id. The icon and the label of each tool lead to
			// the same action.
			switch (v.getId()) {
			
				case R.id.chat_img_process_title_bar_second_right_btn:
					if (MyParamsUtil.RC_OPEN_ALBUM_FOR_LONG_IMG == flag) {
						//预览长图
						showPreViewLongImg();
					}
					break;
		
				case R.id.basic_img_process_title_bar_extract_img_txt:
					new VibratorUtil(mActivity).startVibrator();
					extractTxt();
					break;
					
				case R.id.basic_img_process_title_bar_save_imgbtn:
					//保存图片
					saveImg();
					break;
					
				case R.id.basic_img_process_title_bar_share_lyt:
					new VibratorUtil(mActivity).startVibrator();	

					
					// The discuss flags hand the image to the discuss listener instead of sending
					// it. An image longer than 2.5:1 opens the crop view first, and the longer
					// side must exceed 250 pixels.
					if (flag == MyParamsUtil.RC_OPEN_ALBUM_FOR_DISCUSS || flag == MyParamsUtil.RC_OPEN_CAMERA_FOR_DISCUSS) {
						//将原图交给讨论组
						if (simpleImgMode && bmp != null) {
							int w = bmp.getWidth();
							int h = bmp.getHeight();
							float rate = ((float) (Math.max(w, h))) / ((float) (Math.min(w, h)));
							if (rate > maxLongShortRate) {
								showCropView();
								return;
							}
							if (Math.max(w, h) > 250) {
								
								if (flag == MyParamsUtil.RC_OPEN_ALBUM_FOR_DISCUSS) {
									// Only the discuss album closes the album dialog first, and the same
									// condition tells addImg which source the image came from.
									mActivity.getAlbumDialog().dismissDialog(true, false);
								}
								
								if (mDiscussImgListener != null) {
									// A copy is passed, since MyDismissListener recycles bmp after
									// the dismiss below. The boolean says whether the image came
									// from the album.
									mDiscussImgListener.addImg(bmp.copy(bmp.getConfig(), true), flag == MyParamsUtil.RC_OPEN_ALBUM_FOR_DISCUSS);
								}
								if (mDialog != null) {
									mDialog.dismiss();
									mDialog = null;
								}
							}else {
								MyToastUtil.showToast(mActivity, "\u56fe\u7247\u592a\u5c0f\u4e86", screenWidth);
							}
						}
						// The two discuss flags always end here, so they never reach the network check
						// below.
						return;
					}
					
					// Every remaining action needs the network, even local ones such as the PDF
					// export.
					if (!MyNetWorkUtil.isNetworkAvailable(mActivity)) {
						MyToastUtil.showToast(mActivity, mActivity.getString(R.string.network_unusable), screenWidth);
						return;
					}
					
					
					if (MyParamsUtil.RC_OPEN_ALBUM_FOR_LONG_IMG == flag) {
						// Needs at least two images, and each must be decoded and no longer than
						// 2.5:1. h sums the heights scaled to width 1080, which
						// CreateLongImgRunnable allocates as one bitmap.
						if (imgPathList.size() == 1) {
							MyToastUtil.showToast(mActivity, mActivity.getString(R.string.only_one_img), screenWidth);
							return ;
						}
						boolean chk = true; int h = 0;
						for (int i=0; i<imgPathList.size(); i++) {
							String imgPath = imgPathList.get(i);
							Bitmap bmp = bmpMap.get(imgPath);
							if (bmp == null) {
								chk = false;
								break;
							}else {
								int w = bmp.getWidth();
								int h1 = bmp.getHeight();
								float rate = ((float) (Math.max(w, h1))) / ((float) (Math.min(w, h1)));
								if (rate > maxLongShortRate) {
									chk = false;
									showMutiImgCropView(i);
									break;
								}
								h += 1080 * bmp.getHeight() / bmp.getWidth();
							}
						}
						if (chk) {
							new Thread(new CreateLongImgRunnable(ProcessImgDialog.this, h)).start();
						}
					}else if (flag == MyParamsUtil.RC_LONG_CLICK_FOR_IMG_PROCESS) {
						//弹出对话框 图片发送到那个聊天
						ShareChatListSemiDialog mShareChatListSemiDialog = new ShareChatListSemiDialog(mActivity);
						mShareChatListSemiDialog.setContentType(50);
						// The chat picker gets a copy of bmp.
						mShareChatListSemiDialog.setBitmap(bmp.copy(bmp.getConfig(), true));

						mShareChatListSemiDialog.showDialog();
					}else if (flag == MyParamsUtil.RC_OPEN_ALBUM_FOR_EDIT) {
						//pdf
						new Thread(new CreatePdfRunnable(ProcessImgDialog.this)).start();
					}else if (flag == MyParamsUtil.RC_OPEN_ALBUM_FOR_EMOJI) {
						if (addEmojiListener != null) {
							try {
								int w = bmp.getWidth();
								int h = bmp.getHeight();
								int shortV = Math.min(w, h);
								// Stricter than 2.5:1, since anything longer than 16:9 is refused.
								// 1000 x 1800 gives 16200 > 16000 and is refused.
								if (Math.max(w, h) * 9 > shortV * 16) {   //长宽比不超过16:9
									MyToastUtil.showToast(mActivity, mActivity.getString(R.string.img_too_long), screenWidth);
									return;
								}else if (shortV < 200) {
									MyToastUtil.showToast(mActivity, mActivity.getString(R.string.img_crop_too_small), screenWidth);
									return;
								}
								if (mDialog != null) {
									mDialog.dismiss();
									mDialog = null;
								}
								addEmojiListener.confirm(bmp);
							}catch (Exception e) {}
						}
					}else if ((MyParamsUtil.RC_OPEN_ALBUM_FOR_QUESTION == flag) || MyParamsUtil.RC_OPEN_CAMERA_FOR_QUESTION == flag) {
						// A stored answer is shown again; otherwise recognition starts on a worker
						// thread.
						if (answer != null) {
							showQuestionDialog();
						}else {
							if (bmp != null) {
								new Thread(new QuestionRunnable(ProcessImgDialog.this, bmp)).start();
							}
						}
					}else if (burn) {
						// A burn send asks for confirmation first.
						showBurnHintDialog();
					}else {
						sendImg();
					}
					break;
					
					
				case R.id.chat_img_process_title_bar_share_txt:
					
					// Simple mode hands bmp to a new ShareImgDialog, along with the text, topic
					// and options typed last time, then slides the main layer out.
					if (simpleImgMode) {
						if (bmp != null) {
							myShareDialog = new ShareImgDialog(mActivity, navigationBarH, titleMarginTop);
							myShareDialog.setMyLocation(mActivity.getAMapLocation(), mActivity.getLocatedDescStr());
							myShareDialog.setDismissListener(new SubViewDismissListener());
							myShareDialog.setImgProcessBtnListener(new MyShareViewListener());
							myShareDialog.setTypingContent(shareTextString, shareTopic, allowDownload, locationInfo, nearbyInfo);
							
							if (topicFixed) {
								myShareDialog.setTopicFixed(topicContent);
								myShareDialog.setRefreshSearchImgListenr(mRefreshSearchImgListenr);
							}
							
							myShareDialog.showDialog(bmp, true);
							
							if (mainContainer != null && titleBarLyt != null) {
								Animation mAnimLeftOut = AnimationUtils.loadAnimation(mActivity,
										R.anim.subview_left_out);
								mAnimLeftOut.setStartOffset(0);
								mainContainer.startAnimation(mAnimLeftOut);
								
								AlphaAnimation alphaAnimation = new AlphaAnimation(1.0F, 0.0F);
								alphaAnimation.setDuration(288L);
								titleBarLyt.startAnimation(alphaAnimation);
							}	
						}
						return ;
					}
					
					//检查每张图片的长宽比，超出则进入裁剪
					boolean checked = true;
					// Multi-image mode checks every image as sendImg does. It opens the share
					// dialog only when all images pass and no other dialog is flagged as showing.
					for (int i=0; i<imgPathList.size(); i++) {
						String imgPath = imgPathList.get(i);
						Bitmap bitmap = bmpMap.get(imgPath);
						if (bitmap == null) {
							checked = false;
							break;
						}
						int w = bitmap.getWidth();
						int h = bitmap.getHeight();
						if ((float) Math.max(w, h) / Math.min(w, h) > maxLongShortRate) {
							showMutiImgCropView(i);
							checked = false;
							break;
						}
					}
					
					if (checked && !MyApplication.isShowingDialog) {
						myShareDialog = new ShareImgDialog(mActivity, navigationBarH, titleMarginTop);
						myShareDialog.setSimpleImgMode(simpleImgMode);
						myShareDialog.setImgPathList(imgPathList);
						myShareDialog.setShareImgListener(new MyShareImgListener());
						myShareDialog.setBmpMap(bmpMap);
						myShareDialog.setSmallImgMap(smallImgMap);
						myShareDialog.setMyLocation(mActivity.getAMapLocation(), mActivity.getLocatedDescStr());
						myShareDialog.setDismissListener(new SubViewDismissListener());
						myShareDialog.setImgProcessBtnListener(new MyShareViewListener());
						myShareDialog.setTypingContent(shareTextString, shareTopic, allowDownload, locationInfo, nearbyInfo);
						
						if (topicFixed) {
							myShareDialog.setTopicFixed(topicContent);
							myShareDialog.setRefreshSearchImgListenr(mRefreshSearchImgListenr);
						}
						
						// Multi-image mode gives the dialog the path list and both caches instead
						// of a bitmap.
						myShareDialog.showDialog(null, true);
						
						if (mainContainer != null && titleBarLyt != null) {
							Animation mAnimLeftOut = AnimationUtils.loadAnimation(mActivity,
									R.anim.subview_left_out);
							mAnimLeftOut.setStartOffset(0);
							mainContainer.startAnimation(mAnimLeftOut);
							
							AlphaAnimation alphaAnimation = new AlphaAnimation(1.0F, 0.0F);
							alphaAnimation.setDuration(288L);
							titleBarLyt.startAnimation(alphaAnimation);
						}
					}
					break;
								
				case R.id.chat_img_process_bottom_child_imgbtn1:
				case R.id.chat_img_process_bottom_child_txt1:
					//剪切按钮
					showCropView();
					break;
					
				case R.id.chat_img_process_bottom_child_imgbtn2:
				case R.id.chat_img_process_bottom_child_txt2:
					//滤镜
					showFilterView();
					break;
				
				case R.id.chat_img_process_bottom_child_imgbtn3:
				case R.id.chat_img_process_bottom_child_txt3:
					//签名
					showImgSignDialog();
					break;
				
				case R.id.chat_img_process_bottom_child_imgbtn4:
				case R.id.chat_img_process_bottom_child_txt4:
					//加字
					showAddTxtToImgDialog();
					break;
					
				case R.id.chat_img_process_bottom_child_imgbtn5:
				case R.id.chat_img_process_bottom_child_txt5:
					//mosaic display
					showMosaicDialog();
					break;
					
					
				default:
					break;
			}	
		}
	}

    private class MyViewPagerImgTouchListener implements View.OnTouchListener{
		
		/**
		 * Touch handling for one page image. A quick second finger or a short tap opens the zoom
		 * view. On the first and last page, a drag away from the neighbor pulls the image with
		 * resistance instead of paging.
		 */
		private final float step = 1F;
		private long touchDownTs = 0;
		private Boolean showZoomDialog = false;
		private float downX = 0, upX = 0, downY = 0, upY = 0; 
		private float centerOf2PointX = 0, centerOf2PointY = 0;
		private volatile int downCount = 0;
		boolean neverTwoFinger = true;
		private volatile boolean animLock = false;
		private boolean isReGetPointsInfoBeforeMove = false;
		private float centerOfImgOffsetX = 0;
		private ViewGroup.MarginLayoutParams imgParams;
		private ImageView imgVw;
		private int position, size;
		
		/**
		 * size is captured when the page is created. Pages are recreated after list changes
		 * because getItemPosition returns POSITION_NONE.
		 */
		MyViewPagerImgTouchListener(ImageView imgVw, int position){
			this.imgVw = imgVw;
			imgParams = (ViewGroup.MarginLayoutParams) imgVw.getLayoutParams();
			this.position = position;
			size = imgPathList.size();
		}

		private int moveToleftOrRight(MotionEvent event){
			// Returns 1 for a move right, 0 for a move left, and -1 when the pointer moved 1 pixel
			// or less.
			int d = -1;
			float offsetX = event.getX() - centerOf2PointX;
			if (offsetX > 1) {
				/**move right*/
				d = 1;
			} else if (offsetX < -1) {
				/**move left*/
				d = 0;
			}
			return d;
		}

        private void setCenterOf2Points(MotionEvent event) {
            try {
                // Tracks the midpoint of two pointers, or the single pointer, so that each move is
                // measured from the last event.
                if (downCount > 1) {
                    centerOf2PointX = (event.getX(0) + event
                            .getX(1)) / 2;
                    centerOf2PointY = (event.getY(0) + event.getY(1)) / 2;
                } else if (downCount == 1) {
                    centerOf2PointX = event.getX();
                    centerOf2PointY = event.getY();
                }
            } catch (Exception e) {
            }
        }
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
            long nowTs;
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				touchDownTs = System.currentTimeMillis();
				downX = event.getRawX();
				downY = event.getRawY();
				showZoomDialog = false;
				downCount = 1;
				neverTwoFinger = true;
				setCenterOf2Points(event);
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				neverTwoFinger = false;
				downCount++;
				nowTs = System.currentTimeMillis();
				// A second finger within 188 ms of the first, with no spring animation and no pull
				// offset, opens the zoom view.
				if (!animLock && imgParams.leftMargin == 0 && imgParams.rightMargin == 0 && nowTs - touchDownTs < 188) {
					showViewPagerZoomImgDialog();
					showZoomDialog = true;
					refreshImgLyt();
				}
				setCenterOf2Points(event);
				break;
			case MotionEvent.ACTION_MOVE:
				int direction = moveToleftOrRight(event);
				/**  the pager may scroll if 1.neverTwoFinger 2.downCount == 1 3.size > 1 and 4.(position in (0, size - 1)) or
				 * (position == 0 and move direction = left(0) and leftMargin == 0) or
				 * (position == size - 1 and move direction = right(1) and rightMargin == 0)*/
				if (neverTwoFinger && downCount == 1 && size > 1
						&& ((position != 0 && position != size - 1) || (position == 0 && direction == 0 && imgParams.leftMargin == 0)
						|| (position == size - 1 && direction == 1 && imgParams.rightMargin == 0))) {
					mViewPager.setScroll(true);
				} else {
					mViewPager.setScroll(false);
				}
				// On middle pages, or when the pager may scroll, the move is left to the pager;
				// only the first or last page handles it as a pull.
				if(mViewPager.getScroll() == true || (position != 0 && position != size - 1)){
					break;
				}
				handleTouchMove(event, position);
				break;
			case MotionEvent.ACTION_POINTER_UP:
				isReGetPointsInfoBeforeMove = true;
				setCenterOf2Points(event);
				downCount--;
				break;
			case MotionEvent.ACTION_UP:
				if (!showZoomDialog) {
					try {
                        nowTs = System.currentTimeMillis();
						upX = event.getRawX();
						upY = event.getRawY();
						// Counts as a tap when the pointer moved less than 5% of screen width (54
						// pixels on a 1080-pixel screen) in under 288 ms.
						if (Math.sqrt(Math.pow(upY - downY, 2) + Math.pow(upX - downX, 2)) < 0.05F * screenWidth && nowTs - touchDownTs < 288) {
							showViewPagerZoomImgDialog();
						}
					} catch (Exception e) {
					}
				}
				mViewPager.setScroll(true);


				// Any pull offset springs back when the finger lifts.
				refreshImgLyt();
				setCenterOf2Points(event);
				touchDownTs = 0;
				downCount = 0;
				break;
			}
			// Returns false so that the view and the pager still receive the event.
			return false;
		}

		private void refreshImgLyt() {
			try {
				// Sets the margins to 0 at once and plays a translation from the old offset to 0,
				// which looks like a spring back. animLock blocks pull moves until it ends.
				if (imgParams.leftMargin != 0) {
					int leftMargin = imgParams.leftMargin;
					imgParams.leftMargin = 0;
					imgParams.rightMargin = 0;
					imgVw.setLayoutParams(imgParams);
					centerOfImgOffsetX = 0;
					animLock = true;
					TranslateAnimation mTranslateAnimation = new TranslateAnimation(leftMargin, 0, 0, 0);
					mTranslateAnimation.setInterpolator(new DecelerateInterpolator());
					mTranslateAnimation.setDuration(350);
					mTranslateAnimation.setAnimationListener(new RefreshAnimListener());
					imgVw.startAnimation(mTranslateAnimation);
				}
			} catch (Exception e) {
			}
		}

		private void handleTouchMove(MotionEvent event, int pos) {
			try {
				if (animLock) {
					setCenterOf2Points(event);
					return;
				}
				if (isReGetPointsInfoBeforeMove) {
					setCenterOf2Points(event);
					isReGetPointsInfoBeforeMove = false;
				}

				float pointX = 0;
				event.getX();
				if (downCount == 1) {
					pointX = event.getX();
				} else {
					pointX = (event.getX(0) + event.getX(1)) / 2;
				}

				float offsetX = pointX - centerOf2PointX;

				if (Math.abs(offsetX) > 1) {
					// Resistance rises with distance: the rate is 0.6 at offset 0 and 0.3 at half
					// the screen width.
					float rate = 0.6F * (1 - Math.abs(centerOfImgOffsetX) / screenWidth);
					centerOfImgOffsetX += offsetX * rate;

                    // The first page only moves right, and the last page only moves left.
                    if (size != 1) {
						if (pos == 0) {
							centerOfImgOffsetX = Math.max(0, centerOfImgOffsetX);
						} else if (pos == size - 1) {
							centerOfImgOffsetX = Math.min(0, centerOfImgOffsetX);
						}
					}
				}
				// The right margin mirrors the left, so the image keeps its width while shifted.
				if (imgParams.leftMargin != (int) centerOfImgOffsetX) {
					imgParams.leftMargin = (int) centerOfImgOffsetX;
					imgParams.rightMargin = -(int) centerOfImgOffsetX;
					imgVw.setLayoutParams(imgParams);
				}
				setCenterOf2Points(event);
			} catch (Exception e) {
			}
		}

		private class RefreshAnimListener implements Animation.AnimationListener {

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

		}
	}

	private class MyPagerAdapter extends PagerAdapter {

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Drops the page view and its posViewMap entry.
			try {
				container.removeView((View) object);
				posViewMap.remove(position);
			} catch (Exception e) {
			}
		}

        @Override
        public View instantiateItem(ViewGroup container, int pos) {
            // A cached bitmap is shown at once. Otherwise page 0 first gets a quick decode at a
            // quarter of maxShortImgL, and every missing page starts a background decode delivered
            // to this view.
            View view = LayoutInflater.from(mActivity).inflate(R.layout.view_pager_item, null, true);
            try {
                String path = imgPathList.get(pos);

	            view.setBackgroundColor(0xffe8e8e8);
            	ImageView imageView = (ImageView) view.findViewById(R.id.view_pager_item_img);
            	imageView.setOnTouchListener(new MyViewPagerImgTouchListener(imageView, pos));
	            imageView.setTag(path);
                imageView.setClickable(true);
	            if (bmpMap.containsKey(path)) {
                    imageView.setImageBitmap(bmpMap.get(path));
	            } else {

			        imageView.setImageDrawable(null);

                    if (pos == 0) {
                        Bitmap mBmp = HandleLocalBitmap.getSystemImg(mActivity, path, (maxShortImgL / 4), true, false);
                        if (mBmp != null) {
                            imageView.setImageBitmap(mBmp);
                        }
                    }

                    ViewPagerImgHandler mViewPagerImgHandler = new ViewPagerImgHandler(ProcessImgDialog.this, imageView);
                    new Thread(new ViewPagerImgRunnable(mViewPagerImgHandler, path, ProcessImgDialog.this)).start();
                }

                container.addView(view);
                // Edit listeners find the page view for a position through posViewMap.
                posViewMap.put(pos, view);
            } catch (Exception e) {
                MyToastUtil.showToast(mActivity, e.getMessage(), screenWidth);
            }
            return view;
        }

        @Override
        public int getItemPosition(Object object) {
            // Every page is recreated on notifyDataSetChanged. Reorder, delete and add rely on
            // this, because the path at each position can change.
            return POSITION_NONE;
        }

        @Override
        public int getCount() {
            return imgPathList.size();
        }

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		
		
	}

	private class MyShareViewListener implements ImgProcessBtnListener {

		@Override
		public void confirm(Bitmap b) {
			try {
				AlbumDialog mAlbumDialog = mActivity.getAlbumDialog();
				if (mAlbumDialog != null) {
					mAlbumDialog.dismissDialog(false, false);
				}
				if (myShareDialog != null)
					myShareDialog.dismissDialog(false);
				if (mDialog != null){
					mDialog.dismiss();
					mDialog = null;
				}
			} catch (Exception e) {
			}
		}

		@Override
		public void close(String text, String topic, boolean allowDownload, ShareImgDialog.ShareLocationInfo locationInfo, ShareImgDialog.ShareNearbyInfo nearbyInfo) {
			// Keeps what was typed, so the next ShareImgDialog starts with it.
			shareTextString = text;
			shareTopic = topic;
			ProcessImgDialog.this.allowDownload = allowDownload;
			ProcessImgDialog.this.locationInfo = locationInfo;
			ProcessImgDialog.this.nearbyInfo = nearbyInfo;

		}

		@Override
		public void close() {
		}

	}

	private class MySmallImgTouchListener implements View.OnTouchListener{
		@Override
		public boolean onTouch(View v, MotionEvent event) {
	        // Touch handling on each thumbnail, mirroring MyHsvScrollViewListener.onTouchEvent.
	        // The float literal below equals INITIAL_NUM.
	        try {
	            switch (event.getAction()) {
	                case MotionEvent.ACTION_DOWN:
	                    hsv.setScroll(true);
	                    recPointerInfo(event);
	                    break;
	                case MotionEvent.ACTION_POINTER_DOWN:
	                    recPointerInfo(event);
	                    break;
	                case MotionEvent.ACTION_UP:
	                    touchUp();
	                    break;
	                case MotionEvent.ACTION_POINTER_UP:
	                    recPointerInfo(event);
	                    break;
	                case MotionEvent.ACTION_MOVE:
	                    if (movedX == -9.999999E06F || movedY == -9.999999E06F) {
	                        recPointerInfo(event);
	                    }
	                    handleMovingImg(event);
	                    break;
	            }
	        } catch (Exception e2) {
	        }
			// Returns false so that the long press and click listeners still run.
			return false;
		}
	}

    private class MyShareImgListener implements ShareImgDialog.ShareImgListener {

		@Override
		public void changedImgList(CopyOnWriteArrayList<String> imgList) {
			// Rebuilds the page dots, pager, strip and add button after the share dialog changed
			// the list, and passes the change on.
			try {
                if (imgList.size() > 1) {

                    selecterLyt.removeAllViews();
                    for (int i = 0; i < imgList.size(); i++) {
					int l = (int) (screenWidth * 0.01F);
					int mW = (int) (screenWidth * 0.012F);
					View view = new View(mActivity);
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(l, l);
					params.setMargins(mW, 0, mW, 0);
					view.setLayoutParams(params);
					if (i == 0) {
						view.setBackgroundResource(R.drawable.viewpager_selected);
                    } else {
						view.setBackgroundResource(R.drawable.viewpager_unselected);
					}
					selecterLyt.addView(view);
					selectedPos = 0;
					}
					selecterLyt.setVisibility(View.INVISIBLE);
                } else {
					selecterLyt.setVisibility(View.INVISIBLE);
				}

                myPagerAdapter.notifyDataSetChanged();
                mViewPager.setCurrentItem(0);
                refreshHsvImg();

                if (mShareImgListener != null) {
					mShareImgListener.changedImgList(imgList);
				}

				refreshAddImgBtn();
			} catch (Exception e) { }
		}
    }
	
	/**
	 * Error codes "12006" and "0" both upload the image and post the raw response; any other code
	 * reports failure with MSG_TOAST. MSG_HIDE_PROGRESS is sent on every path.
	 */
	private class QuestionCallback extends HttpStringCallback {

		private String imgName;
		private Bitmap bmp;
		private String baiduKey1, baiduKey2;
		
		QuestionCallback(String imgName, Bitmap bmp, String baiduKey1, String baiduKey2) {
			this.imgName = imgName;
			this.bmp = bmp;
			this.baiduKey1 = baiduKey1;
			this.baiduKey2 = baiduKey2;
		}
		
		@Override
		protected void onSuccess(String response) {
			
			ByteArrayOutputStream outStream = null;
			boolean saveImg2Baiduyun = false;
			try {
				
				JSONObject mJSONObject = new JSONObject(response);
				String errCode = mJSONObject.getString("errorCode");
				// Error code 12006 closes the progress dialog and shows the mosaic hint; the image
				// is still stored below.
				if ("12006".equals(errCode)) {
					saveImg2Baiduyun = true;
					myHandler.sendEmptyMessage(MSG_HIDE_PROGRESS);
					Message msg = new Message();
					msg.what = MSG_SHOW_MOSAIC_HINT;
					myHandler.sendMessage(msg);
				} else if ("0".equals(errCode)) {
					saveImg2Baiduyun = true;
					// Stored before MSG_SHOW_ANSWER is sent, so whatever handles that message sees this
					// response.
					answer = mJSONObject;
					myHandler.sendEmptyMessage(MSG_SHOW_ANSWER);
					myHandler.sendEmptyMessage(MSG_HIDE_PROGRESS);
				} else {
					myHandler.sendEmptyMessage(MSG_HIDE_PROGRESS);
					Message msg = new Message();
					msg.what = MSG_TOAST;
					msg.obj = "搜索失败";
					myHandler.sendMessage(msg);
				}
				
				// For codes 12006 and 0, the JPEG at quality 100 is uploaded under imgName with
				// the storage keys, passing "questions2" to putObject. Then the raw response,
				// image name, phone and a key from MyAppSecurityUtil are posted to the backend,
				// and SaveDataCallback ignores the outcome.
				if (saveImg2Baiduyun) {
					outStream = new ByteArrayOutputStream();
					bmp.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
					BaiduBosStorageUtil mSaveImageUtil = new BaiduBosStorageUtil();
					BosClient mBosClient = mSaveImageUtil.createBosClient("bj.bcebos.com", 
							baiduKey1, baiduKey2);
					mSaveImageUtil.putObject(mBosClient, imgName, outStream.toByteArray(), "questions2");
					// 保存结果。
					
					Map<String, String> headers = new HashMap<String, String>();
					headers.put("Content-Type", "application/json;charset=UTF-8");
					HttpClient client = new HttpClient();
					HttpParams param = new HttpParams();
					param.put("answer", response);
					param.put("img", imgName);
					param.put("flag", "1");
					param.put("phone", myPhone);
					param.put("security", MyAppSecurityUtil.createSecurityKey(myPhone));
					client.post("https://app-backend.example/memory/question", param, new SaveDataCallback(), null);
				}
				
			} catch (Exception e) {
				myHandler.sendEmptyMessage(MSG_HIDE_PROGRESS);
				Message msg = new Message();
				msg.what = MSG_TOAST;
				msg.obj = e.getMessage();
				myHandler.sendMessage(msg);
			} finally {
				// The scaled bitmap from runQuestion is recycled after every response, and the
				// stream is closed.
				try {
					if (bmp != null) {
						bmp.recycle();
						bmp = null;
					}
					if (outStream != null) {
						outStream.close();
					}
				} catch (Exception ex) {}
			}
			
		}
		
		@Override
		protected void onFailure(Throwable e) {
			// Unlike onSuccess, network failure sends only MSG_HIDE_PROGRESS and no MSG_TOAST.
			try {
				if (bmp != null) {
					bmp.recycle();
					bmp = null;
				}
			} catch (Exception ex) {}
			myHandler.sendEmptyMessage(MSG_HIDE_PROGRESS);
		}
		
	}
	
	/**
	 * Ignores the outcome of the backend post.
	 */
	private class SaveDataCallback extends HttpStringCallback {

		@Override
		protected void onSuccess(String response) {
			
		}

		@Override
		protected void onFailure(Throwable e) {
			
		}
		
	}
	
	/**
	 * Opens the zoom view for the current page.
	 */
	private class ViewPagerImgClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			ProcessImgDialog.this.showViewPagerZoomImgDialog();
		}
	}}
