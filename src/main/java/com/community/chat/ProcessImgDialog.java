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

/**
 * @description: 选择，处理，分享图片
 */
public class ProcessImgDialog {
    private CommunityActivity mActivity;
    private JSONObject dataJo = null;
    private ViewGroup.MarginLayoutParams movingImgVwParams;
    private ImageView movingImgVw;
    private ImageView imgVw;
    private LinearLayout hsvLyt;
    private MyHorizontalScrollView hsv;
    private ImageButton addImgBtn;
    private Dialog mDialog;
    private MyHandler myHandler;
    private ProcessImgListener myProcessImgListener = null;
    //工作状态：MAIN_VIEW、SUBVIEW_CROP、SUBVIEW_PRE_CROP、SUBVIEW_FILTER
    private int status = 0;
    /**
     * Possible values of status.
     */
    private final int MAIN_VIEW = 0;
    private final int SUBVIEW_CROP = 1;
    private final int SUBVIEW_PRE_CROP = 2;
    private final int SUBVIEW_FILTER = 3;
    private boolean emojiMode = false;
    private ImgProcessBtnListener addEmojiListener = null;
    private String imgPath = "";
    private RelativeLayout titleBarLyt;
    private int bottomH = 0;
    private int screenWidth;
    private int screenHeight;
    private int titleH;
    private int titleBM;//标题栏下间距
    private RelativeLayout subviewContainer;
    //主图层
    private RelativeLayout mainContainer;
    private int titleMarginTop;
    private int navigationBarH;
    //当前用户电话
    private String myPhone;
    //上一个被选中的图片
    private ImageView oldSelecedImgVw;
    //已选图片地址及其id
    private volatile ConcurrentHashMap<String, Long> selectedPathIdMap = new ConcurrentHashMap<>();
    //未选中图的透明度和灰度
    private final float unSelectedImgAlpha = .35f;
    private final float unSelectedImgGrayRate = .88f;
    //是否简单图片模式
    private boolean simpleImgMode = true;
    //缩放图dialog背景色
    private final int zoomBgColor = 0xFF111111;
    //ViewPager各位置的view
    private ConcurrentHashMap<Integer, View> posViewMap = new ConcurrentHashMap<>();
    private QuestionAnswerDialog.QuestionRefreshListener mQuestionRefreshListener = null;
    private File mFilePhoto;
    private ConcurrentHashMap<String, JSONObject> bmpTxtMap = new ConcurrentHashMap<>();
    //图片地址列表
    private CopyOnWriteArrayList<String> imgPathList = new CopyOnWriteArrayList<>();
    //图片地址对应的大图
    private ConcurrentHashMap<String, Bitmap> bmpMap = new ConcurrentHashMap<>();
    private MyViewPager mViewPager;
    private MyPagerAdapter myPagerAdapter;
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
    private AboutAppDialog.MySubViewDialogDismissListener mDismissListener = null;
    //刷新搜索图片监听器
    private SearchImgDialog.RefreshSearchImgListenr mRefreshSearchImgListenr;
    private JSONObject answer;
    private ImageButton burnImg;
    private TextView burnTxt;
    private int flag;
    private LinearLayout selecterLyt;
    private TextView shareTxt;

    public void setRefreshSearchImgListenr(SearchImgDialog.RefreshSearchImgListenr mRefreshSearchImgListenr){
        this.mRefreshSearchImgListenr = mRefreshSearchImgListenr;
    }

    public void setSelectedPathIdMap(ConcurrentHashMap<String, Long> selectedPathIdMap) {
        // Replaces the map instance rather than copying entries, so both sides share later
        // changes.
        this.selectedPathIdMap = selectedPathIdMap;
    }

    public interface ProcessImgListener {
        void completed();

        void sendImg(Bitmap bmp, String imgPath, ImageView imgVw, boolean burn, boolean simpleImgMode, String allowSave, String diffPhotoPath);

        void clearBurnImgList();

        void confirmImg(Bitmap bmp);
    }

    private static class MyHandler extends Handler {
        private WeakReference<ProcessImgDialog> reference;

        /**
         * A weak reference keeps pending messages from holding the dialog alive. Messages arriving
         * after it is collected are dropped.
         */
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

    private static class ViewPagerImgHandler extends Handler {
        private WeakReference<ProcessImgDialog> reference;
        private ImageView imgVw;

        /**
         * The target ImageView is held strongly, so it is kept until this handler is released.
         */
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
        // These collections replace the ones created at field declaration. Any instance state is
        // therefore built after this point.
        imgPathList = new CopyOnWriteArrayList<>();
        bmpMap = new ConcurrentHashMap<>();
        myHandler = new MyHandler(this);
        mScrollHsvRunnable = new ScrollHsvRunnable(this);
        smallImgMap = new ConcurrentHashMap<>();
        // For screenWidth 1080: scrollEdge 54, maxHsvW 1026, hsvImgL 199, hsvImgMW 14,
        // maxShortImgL 1458, hsvTopMargin 35. Each value is truncated by the int cast.
        scrollEdge = (int) (screenWidth * .05f);
        maxHsvW = (int) (screenWidth * .95f);
        //hsv中单个图的边长
        hsvImgL = (int) (screenWidth * .185f);
        //hsv中图与图的margin
        hsvImgMW = (int) (screenWidth * .013f);
        //大图短边最大长度
        maxShortImgL = (int) (screenWidth * 1.35f);
        hsvTopMargin = (int) (screenWidth * .033f);
        mMyProgressDialog = new MyProgressDialog(mActivity, screenWidth);
    }

    //响应点击hsv中的小图
    private void clickSmallImg(View v, boolean b) {
        try {
            // Alpha doubles as selection state: exactly 1 means selected, so tapping the current
            // image does nothing.
            if (v.getAlpha() != 1F) {
                // The raw child index matches the counted position in setSelectedImgInHsv only
                // while every child carries a path tag.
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
            int cnt = hsvLyt.getChildCount();
            // Counts only children that carry a path tag, so selectedPos refers to tagged images,
            // not raw child indexes.
            int selected = 0;
            for (int i = 0; i < cnt; i++) {
                ImageView itemVw = (ImageView) hsvLyt.getChildAt(i);
                String imgPath = String.valueOf(itemVw.getTag());
                if (!imgPath.isEmpty() && !"null".equals(imgPath)) {
                    Bitmap simBmp = smallImgMap.get(imgPath);
                    // Small bitmaps are cached per path: first the saved small image, then the
                    // system image. If both reads fail, simBmp stays null and the item is shown
                    // empty.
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
                    if (selectedPos == selected) {
                        if (itemVw.getAlpha() != 1F) {
                            itemVw.setImageBitmap(simBmp);
                            itemVw.setAlpha(1F);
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
                        // Comparing with the same float constant that was set makes the exact
                        // check reliable. An already greyed item is skipped, so the grey filter
                        // runs only on a state change. It is always applied to the cached colour
                        // bitmap.
                        if (itemVw.getAlpha() != unSelectedImgAlpha) {
                            itemVw.setAlpha(unSelectedImgAlpha);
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

    private ScrollHsvRunnable mScrollHsvRunnable;
    private int scrollEdge;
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
    private Bitmap bmp = null;

    /**
     * 使图片点击后能出现在选图hsv的合适位置
     *
     * @param index 图片位置
     */
    private void scrollHsvTo(int index) {
        try {
            int hsvImgCount = getAvailibleCount();
            int hsvImgAllW = (hsvImgL + hsvImgMW * 2) * hsvImgCount;
            int hsvW = hsvLyt.getLayoutParams().width;
            if (hsvImgAllW > hsvW) {
                // This centres item index in the visible strip. With screenWidth 1000, one slot is
                // 185 + 2*13 = 211. With 10 images (2110 total) and hsvW 950, index 5 gives 1055 +
                // 105 - 475 = 685. The next line clamps it to 0..1160.
                int scrollX = (hsvImgL + hsvImgMW * 2) * index + (hsvImgL + hsvImgMW * 2) / 2 - hsvLyt.getLayoutParams().width / 2;
                hsv.smoothScrollTo(Math.min(Math.max(0, scrollX), hsvImgAllW - hsvW), 0);
            }
        } catch (Exception e) {
            MyToastUtil.showToast(mActivity, e.getMessage(), screenWidth);
        }
    }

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

    private ImageView selecedImgVw;
    private int selectedPos = 0;
    private long scrollTs = 0l;
    /**
     * Sentinel meaning "not yet set" for the touch and position fields below.
     */
    private final int INITIAL_NUM = -9999999;
    private float selectedImgRawTop = INITIAL_NUM;
    private float selectedImgRawLeft = INITIAL_NUM;
    private float movedX = INITIAL_NUM;
    private float movedY = INITIAL_NUM;
    private float firstMovedX = INITIAL_NUM;
    private float firstMovedY = INITIAL_NUM;
    private LinearLayout shareLyt;
    private LinearLayout deleteLyt;
    private int deleteLytH;
    private int deleteLytBottom;
    private volatile boolean deleteAnim = false;
    private ValueAnimator mChangeImgPosValueAnimator;

    private volatile boolean movingImgBackSelectItem = false;
    private volatile boolean seleced = false;

    private class ZoomDialodDismissListener implements ZoomImgDialog.DialogDismissListener {
        @Override
        public void dismiss() {}
    }

    /**
     * Message codes for myHandler, dispatched in handleMy.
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
    private boolean vibrate = false;

    private DiscussDialog.DiscussImgListener mDiscussImgListener = null;
    private ShareImgDialog.ShareImgListener mShareImgListener;
    private ShareImgDialog myShareDialog;
    private TextView deleteTxt;

    public void setSimpleImgMode(boolean simpleImgMode) {
        this.simpleImgMode = simpleImgMode;
    }

    public void setImgPathList(ArrayList<String> list) {
        // Appends to the existing list and never clears it, so repeated calls accumulate paths.
        for (String path : list) {
            imgPathList.add(path);
        }
    }

    /**
     * 显示当前ViewPager大图的缩放dialog
     */
    private void showViewPagerZoomImgDialog() {
        try {
            int pos = mViewPager.getCurrentItem();
            String path = imgPathList.get(pos);
            Bitmap b = bmpMap.get(path);
            ImageView imageView = (ImageView) posViewMap.get(pos).findViewById(R.id.view_pager_item_img);
            // Zoom opens only after the page image is laid out and its bitmap is cached.
            if (b != null && imageView.getHeight() > 0) {
                ZoomImgDialog mZoomImgDialog = new ZoomImgDialog(mActivity, bottomH + navigationBarH,
                        titleH + titleBM + titleMarginTop, screenWidth, navigationBarH);
                mZoomImgDialog.setViewBgColor(zoomBgColor);
                mZoomImgDialog.setDialogDismissListener(new ZoomDialodDismissListener());
                // The zoom dialog gets its own mutable copy, so the bitmap cached in bmpMap stays
                // as it is.
                mZoomImgDialog.showDialog(b.copy(b.getConfig(), true), imageView.getHeight());
            }
        } catch (Exception e) {}
    }

    /**
     * 读取ViewPager大图并缓存，handler不为空时发送给handler显示
     */
    private void getViewPagerImg(ViewPagerImgHandler mHandler, String path) {
        // With a null handler the bitmap is only cached. Otherwise it is also posted to the
        // handler for display.
        Bitmap mBmp = HandleLocalBitmap.getSystemImg(mActivity, path, maxShortImgL, mHandler != null, false);
        if (mBmp != null) {
            // A failed read leaves bmpMap without an entry for this path.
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
            // A non-Bitmap obj or a detached view is ignored silently.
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
        boolean suitable = true;
        FileInputStream fis = null;
        try {
            String path;
            Uri uri = intent.getData();
            path = AlbumUtil.getImagePath(mActivity, uri, null, null);
            if(path == null){
                return suitable;
            }
            fis = new FileInputStream(path);
            BitmapFactory.Options opt = new BitmapFactory.Options();
            // Only outWidth and outHeight are filled, so size and ratio are checked before any
            // pixels are loaded.
            opt.inJustDecodeBounds = true;
            // 获取bitmap信息，但不加载
            BitmapFactory.decodeFileDescriptor(fis.getFD(), null, opt);
            int mFileW = opt.outWidth;
            int mFileH = opt.outHeight;
            // A width or height of -1 means the header could not be decoded.
            if (mFileW == -1 || mFileH == -1) {
                MyToastUtil.showToast(mActivity, mActivity.getString(R.string.get_img_failed), screenWidth);
                return false;
            }
            int bitLongSide = Math.max(mFileW, mFileH);
            int bitShortSide = Math.min(mFileW, mFileH);
            // The long side may be at most 2.4 times the short side. 1000x2500 is rejected,
            // 1000x2400 passes.
            if (bitLongSide > 2.4f * bitShortSide) {
                MyToastUtil.showToast(mActivity, mActivity.getString(R.string.img_too_long), screenWidth);
                return false;
            }
            // The short side must be at least 350 pixels.
            if (bitShortSide < 350) {
                MyToastUtil.showToast(mActivity, mActivity.getString(R.string.img_too_small), screenWidth);
                return false;
            }

            //长宽比超过16:9时预裁剪
            boolean preCrop = false;
            // Cross-multiplying in integers compares the ratio with 16:9 without float rounding.
            // For 1920x1080 both sides are 17280, so no pre-crop. For 2000x1000 it is 18000 >
            // 16000, so pre-crop.
            if (9 * bitLongSide > 16 * bitShortSide) {
                preCrop = true;
            }
            GetImgRunnable mGetImgRunnable = new GetImgRunnable(path, mFileW, mFileH, preCrop, this);
            // Decoding runs on its own thread with only the path and size. Closing the stream in
            // finally does not affect it.
            new Thread(mGetImgRunnable).start();
        } catch (Exception e) {
            // Any exception makes the result false and shows the generic read-failure toast.
            suitable = false;
            MyToastUtil.showToast(mActivity, mActivity.getString(R.string.get_img_failed), screenWidth);
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (Exception e2) {
                }
            }
        }
        return suitable;
    }
}
