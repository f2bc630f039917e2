/*
 * Shows a full-screen dialog that previews a list of image ids as two lists, one with large
 * previews and one with thumbnails, and can turn the whole id list into a PDF. showDialog builds
 * and sizes the layout, shows the window, then starts a background thread that resolves each id
 * through HandleLocalBitmap and appends the usable images to the shared data list. Background
 * threads never touch views: they post messages to a Handler, which updates shownCount, refreshes
 * both adapters, shows toasts and progress, and dismisses the dialog. Tapping the create button
 * sets a flag that stops further loading and starts a second thread that writes the PDF, after
 * which the dialog closes and PdfListener.createComplete fires.
 */
package com.community.dialog;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.community.chat.ChatImgBigDialog;
import com.community.chat.ChatInfo;
import com.community.other.HandleLocalBitmap;
import com.my.control.PullRefreshLinearLayout;
import com.my.other.MyBitmapUtil;
import com.my.other.MyOnScrollBufferAnimListener;
import com.my.other.MyProgressDialog;
import com.my.other.MyToastUtil;
import com.my.other.PdfUtil;
import com.my.other.PhoneSystemUtil;
import com.my.other.PressedButtonUtil;
import com.my.other.VibratorUtil;
import com.my.other.ViewAnimUtil;
import com.melvitro.memory.CommunityActivity;
import com.melvitro.memory.MyApplication;
import com.melvitro.memory.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Timer;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class PdfImgsDialog {
    
    /**
     * Images that resolved as available, in load order. The loader thread appends while the UI
     * thread reads through the adapters, so a copy-on-write list lets both run without locking,
     * and a position means the same entry in both lists.
     */
    private CopyOnWriteArrayList<PdfImgInfo> data = new CopyOnWriteArrayList<>();
    /**
     * Item count the adapters report. It changes only on the handler thread during MSG_REFRESH, so
     * the lists' count moves together with notifyDataSetChanged instead of on every append by the
     * loader.
     */
    private int shownCount = 0;
    /**
     * Row widths for the large and thumbnail lists, set to 58% and 25% of screen width, e.g. 626
     * and 270 px on a 1080-px screen.
     */
    private int bigImgW = 0, smallImgW = 0, titleMarginTop, navigationBarH;
    private int screenWidth, screenHeight;
    
    /**
     * Message codes read by handleMy; background threads post them so the work runs on the
     * handler's thread.
     */
    private final int MSG_TOAST = 1, MSG_SHOW_PROGRESS = 2, MSG_HIDE_PROGRESS = 3;
    private final int MSG_REFRESH = 4, MSG_DISMISS = 5;
    private MyHandler myHandler;
    private MyProgressDialog mMyProgressDialog;
    
    private Dialog mDialog;
    private CommunityActivity mActivity;
    private int titleH;
    private RelativeLayout innerTitleLyt, mainLyt;
    private PullRefreshLinearLayout mPullLyt1, mPullLyt2;
    private ListView mListView1, mListView2;
    
    private PdfBigAdapter mPdfBigAdapter;
    private PdfSmallAdapter mPdfSmallAdapter;
    
    private PdfListener mPdfListener;
    private AboutAppDialog.MySubViewDialogDismissListener mDismissListener = null;
    
    private String myPhone;
    
    public interface PdfListener {
        void createComplete();
    }
    
    public void setPdfListener(PdfListener listener) {
        mPdfListener = listener;
    }
    
    /**
     * Copies screen and title metrics from the activity. The no-argument Handler binds to the
     * looper of the constructing thread, so the view updates in handleMy run on the UI thread only
     * when the dialog is built there.
     */
    public PdfImgsDialog(CommunityActivity activity) {
        mActivity = activity;
        
        screenWidth = mActivity.screenWidth;
        screenHeight = mActivity.screenHeight;
        bigImgW = (int) (0.58f * screenWidth);
        smallImgW = (int) (0.25f * screenWidth);
        
        titleMarginTop = mActivity.titleMarginTop;
        titleH = mActivity.titleH;
        navigationBarH = mActivity.navigationBarH;
        
        myPhone = mActivity.mUserPhone;
        mMyProgressDialog = new MyProgressDialog(mActivity, screenWidth);
        
        myHandler = new MyHandler(this);
    }
    
    /**
     * Holds the dialog only weakly so queued messages do not keep it alive; a message that arrives
     * after the dialog has been collected is dropped.
     */
    private static class MyHandler extends Handler {
        private WeakReference<PdfImgsDialog> reference;
        
        public MyHandler(PdfImgsDialog pdfImgsDialog) {
            reference = new WeakReference<>(pdfImgsDialog);
        }
        
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            PdfImgsDialog pdfImgsDialog = reference.get();
            if (pdfImgsDialog != null) {
                pdfImgsDialog.handleMy(msg);
            }
        }
    }
    
    /**
     * Runs on the handler thread. Every exception is swallowed, so a late message arriving after
     * the views are gone does not crash the app.
     */
    private void handleMy(Message msg) {
        try {
            switch (msg.what) {
                case MSG_TOAST:
                    MyToastUtil.showToast(mActivity, String.valueOf(msg.obj), screenWidth);
                    break;
                case MSG_SHOW_PROGRESS:
                    mMyProgressDialog.showProgress(60000);
                    break;
                case MSG_HIDE_PROGRESS:
                    mMyProgressDialog.closeProgressWithMinInterval();
                    break;
                case MSG_REFRESH:
                    // Publish the new size before notifying, so each adapter's getCount matches
                    // data when the lists rebuild.
                    shownCount = data.size();
                    mPdfSmallAdapter.notifyDataSetChanged();
                    mPdfBigAdapter.notifyDataSetChanged();
                    
                    // mainLyt stays invisible from showDialog until the first refresh, then fades
                    // in over 333 ms, so empty lists are never shown.
                    if (mainLyt.getVisibility() != View.VISIBLE) {
                        mainLyt.setVisibility(View.VISIBLE);
                        AlphaAnimation alphaAnim = new AlphaAnimation(0f, 1.0f); //设置默认透明度
                        alphaAnim.setDuration(333);
                        alphaAnim.setInterpolator(new AccelerateInterpolator());
                        mainLyt.startAnimation(alphaAnim);
                    }
                    break;
                case MSG_DISMISS:
                    // Posted by runCreatePdf after success or failure alike, so the listener also
                    // hears about a failed creation.
                    hideDialog();
                    if (mPdfListener != null) {
                        mPdfListener.createComplete();
                    }
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
        }
    }
    
    /**
     * Runs image loading off the UI thread, reaching the dialog through a weak reference like
     * MyHandler.
     */
    private static class LoadImgRunnable implements Runnable {
        private WeakReference<PdfImgsDialog> reference;
        
        LoadImgRunnable(PdfImgsDialog pdfImgsDialog) {
            reference = new WeakReference<>(pdfImgsDialog);
        }
        
        @Override
        public void run() {
            reference.get().runLoadingImg();
        }
    }
    
    /**
     * Ids passed to showDialog; the loader thread and the PDF thread both read this list.
     */
    ArrayList<String> imgStrList;
    /**
     * Written on the UI thread when creation starts and read by the loader thread; volatile makes
     * the write visible to the loader.
     */
    volatile boolean startToCreate = false;
    
    /**
     * Resolves each id into a PdfImgInfo and keeps only the available ones. A progress dialog
     * appears only for more than three ids. The lists are refreshed after every tenth accepted
     * image, and progress is hidden at the first ten. With 25 usable images, refreshes show 10,
     * then 20, then 25 from the finally block.
     */
    private void runLoadingImg() {
        try {
            if (imgStrList.size() > 3) {
                myHandler.sendEmptyMessage(MSG_SHOW_PROGRESS);
            }
            
            for (String imgId : imgStrList) {  //进行图片转换
                // Once PDF creation starts, the remaining ids are skipped; the loop still runs to
                // its end but loads nothing more.
                if (startToCreate) {
                    continue;
                }
                PdfImgInfo mPdfImgInfo = new PdfImgInfo();
                mPdfImgInfo.setImgId(imgId);
                // The returned info is what the adapters later read for size, thumbnail and
                // availability.
                mPdfImgInfo = HandleLocalBitmap.getPdfSystemImg(mActivity, mPdfImgInfo.getImgId(), bigImgW, mPdfImgInfo);
                if (mPdfImgInfo.getAvailable()) { //部分图片不显示
                    data.add(mPdfImgInfo);
                    // Batching by ten avoids rebuilding both lists on every single image.
                    if (data.size() % 10 == 0) {
                        if (data.size() == 10) {
                            myHandler.sendEmptyMessage(MSG_HIDE_PROGRESS);
                        }
                        myHandler.sendEmptyMessage(MSG_REFRESH);
                    }
                }
            }
        } catch (Exception e) {
        } finally {
            // Runs even when loading throws or the count is not a multiple of ten, so progress is
            // closed and the last partial batch, e.g. images 21 to 25, is published.
            if (imgStrList.size() > 3) {
                myHandler.sendEmptyMessage(MSG_HIDE_PROGRESS);
            }
            myHandler.sendEmptyMessage(MSG_REFRESH);
        }
    }
    
    /**
     * Opens the dialog for the given ids unless another dialog holds the global flag. It sizes
     * every view from the screen metrics, shows the window, and then starts the loader thread. Any
     * exception while building is swallowed, but the flag-reset task is still scheduled.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void showDialog(ArrayList<String> imgList) {
        // Calls made while the flag is set are ignored, which blocks a second dialog from opening
        // on a double tap.
        if (!MyApplication.isShowingDialog) {
            MyApplication.isShowingDialog = true;
            imgStrList = imgList;
            int screenMargin;
            try {
                MyClickListener listener = new MyClickListener();
                View mView = LayoutInflater.from(mActivity).inflate(R.layout.dialog_img_pdf, null, true);
                LinearLayout allLyt = mView.findViewById(R.id.dialog_img_pdf_all_lyt);
                
                RelativeLayout titleLyt = mView.findViewById(R.id.dialog_img_pdf_title_lyt);
                ViewGroup.MarginLayoutParams titleLytParams = (ViewGroup.MarginLayoutParams) titleLyt.getLayoutParams();
                titleLytParams.height = titleH;
                titleLyt.setLayoutParams(titleLytParams);
                
                innerTitleLyt = titleLyt.findViewById(R.id.dialog_img_pdf_title_inner_lyt);
                // Sizes and paddings are fractions of screen width so the title bar scales the
                // same way on every screen.
                int mBackPadding = (int) (0.03f * screenWidth), mImgBtnBackW = (int) (0.097f * screenWidth);
                ImageButton mImgBtnBack = innerTitleLyt.findViewById(R.id.dialog_img_pdf_title_back);
                ViewGroup.MarginLayoutParams mImgBtnBackParams = (ViewGroup.MarginLayoutParams) mImgBtnBack.getLayoutParams();
                mImgBtnBackParams.width = mImgBtnBackW;
                mImgBtnBack.setLayoutParams(mImgBtnBackParams);
                mImgBtnBack.setImageDrawable(PressedButtonUtil.pressedButtonDrawableC(R.drawable.community_back, mActivity));
                mImgBtnBack.setPadding(mBackPadding, 0, (int) (0.5f * mBackPadding), 0);
                mImgBtnBack.setOnClickListener(listener);
                
                LinearLayout shareLyt = innerTitleLyt.findViewById(R.id.dialog_img_pdf_title_create_lyt);
                ViewGroup.MarginLayoutParams shareLytParams = (ViewGroup.MarginLayoutParams) shareLyt.getLayoutParams();
                shareLytParams.setMargins(0, 0, (int) (0.035f * screenWidth), 0);
                shareLyt.setLayoutParams(shareLytParams);
                shareLyt.setOnClickListener(listener);
                
                int shareBtnML = (int) (0.028f * screenWidth), shareBtnL = (int) (0.022f * screenWidth);
                View shareBtn = shareLyt.findViewById(R.id.dialog_img_pdf_title_create_icon);
                ViewGroup.MarginLayoutParams shareBtnParams = (ViewGroup.MarginLayoutParams) shareBtn.getLayoutParams();
                shareBtnParams.width = shareBtnL;
                shareBtnParams.height = shareBtnL;
                shareBtnParams.setMargins(shareBtnML, 0, 0, 0);
                shareBtn.setLayoutParams(shareBtnParams);
                
                int nextTxPH = (int) (0.02f * screenWidth);
                TextView basicShareTxt = shareLyt.findViewById(R.id.dialog_img_pdf_title_create_txt);
                basicShareTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.032f * screenWidth);
                basicShareTxt.setPadding((int) (0.005f * screenWidth), nextTxPH, (int) (0.035f * screenWidth), nextTxPH);
                basicShareTxt.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                basicShareTxt.setAlpha(0.88f);
                
                mainLyt = allLyt.findViewById(R.id.dialog_img_pdf_main_lyt);
                screenMargin = (int) (0.02f * screenWidth);
                ViewGroup.MarginLayoutParams mainLytParams = (ViewGroup.MarginLayoutParams) mainLyt.getLayoutParams();
                mainLytParams.topMargin = (int) (0.03f * screenWidth);
                mainLytParams.leftMargin = screenMargin;
                mainLytParams.rightMargin = screenMargin;
                // On devices where the bottom area needs filling, the lists get a bottom margin
                // equal to the navigation bar height so their last rows are not covered.
                if (PhoneSystemUtil.needFillBottomLyt(mActivity, screenWidth)) {
                    mainLytParams.bottomMargin = mActivity.navigationBarH;
                    mainLyt.setLayoutParams(mainLytParams);
                }
                mainLyt.setLayoutParams(mainLytParams);
                // Kept hidden until the first MSG_REFRESH fades it in.
                mainLyt.setVisibility(View.INVISIBLE);
                
                mPullLyt1 = mainLyt.findViewById(R.id.dialog_img_pdf_scroll_1);
                mPullLyt2 = mainLyt.findViewById(R.id.dialog_img_pdf_scroll_2);
                // Lists are taller than the area below the title by 15% of screen width. E.g.
                // height 2340, margin 80, title 150, width 1080 gives 2340 - 80 - 150 + 162 = 2272
                // px.
                int mListViewH = screenHeight - titleMarginTop - titleH + (int) (0.15f * screenWidth);
                mPullLyt1.setHeadMode(5, screenWidth, mListViewH);
                mPullLyt2.setHeadMode(5, screenWidth, mListViewH);
                
                mListView1 = mPullLyt1.findViewById(R.id.dialog_img_pdf_scroll_listview_1);
                mListView2 = mPullLyt2.findViewById(R.id.dialog_img_pdf_scroll_listview_2);
                ViewGroup.MarginLayoutParams mListViewParams;
                mListViewParams = (ViewGroup.MarginLayoutParams) mListView1.getLayoutParams();
                mListViewParams.height = mListViewH;
                mListView1.setLayoutParams(mListViewParams);
                mListViewParams = (ViewGroup.MarginLayoutParams) mListView2.getLayoutParams();
                mListViewParams.height = mListViewH;
                mListView2.setLayoutParams(mListViewParams);
                
                // Edge flings are forwarded to the pull layouts through the reach-edge listeners,
                // which play the bounce animations.
                MyOnScrollBufferAnimListener mMyOnScrollBufferAnimListener1 = new MyOnScrollBufferAnimListener(mPullLyt1);
                mMyOnScrollBufferAnimListener1.setReachEdgeListener(new MyBigImgReachEdgeListener());
                mListView1.setOnScrollListener(mMyOnScrollBufferAnimListener1);
                
                MyOnScrollBufferAnimListener mMyOnScrollBufferAnimListener2 = new MyOnScrollBufferAnimListener(mPullLyt2);
                mMyOnScrollBufferAnimListener2.setReachEdgeListener(new MySmallmgReachEdgeListener());
                mListView2.setOnScrollListener(mMyOnScrollBufferAnimListener2);
                
                // Both adapters read the same data and shownCount, so the two lists stay the same
                // length and their positions line up, which SmallItemListener relies on.
                mPdfBigAdapter = new PdfBigAdapter();
                mPdfSmallAdapter = new PdfSmallAdapter();
                mListView1.setAdapter(mPdfBigAdapter);
                mListView2.setAdapter(mPdfSmallAdapter);
                mListView1.setDividerHeight(0);
                mListView2.setDividerHeight(0);
                
                mDialog = new Dialog(mActivity, R.style.subview_dialog);
                mDialog.setContentView(mView);
                // Outside touches and the back key both end in dismissal, which runs
                // MyDismissListener.
                mDialog.setCanceledOnTouchOutside(true);
                mDialog.setCancelable(true);
                mDialog.setOnDismissListener(new MyDismissListener());
                mDialog.setOnKeyListener(new MyDialogKeyListener());
                // The window is resized after show, to full screen width and full height.
                mDialog.show();
                Window window = mDialog.getWindow();
                WindowManager.LayoutParams lp = window.getAttributes();
                lp.width = screenWidth;
                lp.height = WindowManager.LayoutParams.MATCH_PARENT;
                window.setAttributes(lp);
                
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        //5.0以上系统状态栏透明
                        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                        //布局延伸到状态栏下，状态栏使用深色图标
                        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                        //设置状态栏的颜色
                        window.setStatusBarColor(Color.TRANSPARENT);
                        //计算后更新titleH
                        titleLytParams.height = titleH + titleMarginTop;
                        titleLyt.setLayoutParams(titleLytParams);
                        ViewGroup.MarginLayoutParams innerTitleLytParams = (ViewGroup.MarginLayoutParams) innerTitleLyt.getLayoutParams();
                        innerTitleLytParams.topMargin = titleMarginTop;
                        innerTitleLyt.setLayoutParams(innerTitleLytParams);
                    }
                } catch (Exception e) {
                }
                window.setWindowAnimations(R.style.dialogWindowAnim5);
                
                Animation mAnimRightIn = AnimationUtils.loadAnimation(mActivity, R.anim.subview_right_in);
                mAnimRightIn.setInterpolator(new DecelerateInterpolator(ViewAnimUtil.ANIM_FACTOR));
                allLyt.startAnimation(mAnimRightIn);
                
                // Started only after the window is shown; results reach the views through the
                // handler.
                new Thread(new LoadImgRunnable(this)).start();
            } catch (Exception e) {
            }

            // reset the dialog-showing flag after a short delay
            MyApplication.SHOW_DIALOG_FLAG_TIMER.schedule(new MyApplication.SetShowDialogFlagTimeTask(), 333);
        }
    }
    
    /**
     * Runs PDF creation off the UI thread, reaching the dialog through a weak reference.
     */
    private static class CreatePdfRunnable implements Runnable {
        
        private WeakReference<PdfImgsDialog> reference;
        
        CreatePdfRunnable(PdfImgsDialog pdfImgsDialog) {
            reference = new WeakReference<>(pdfImgsDialog);
        }
        
        @Override
        public void run() {
            reference.get().runCreatePdf();
        }
    }
    
    /**
     * Builds the PDF from imgStrList, that is every id passed to showDialog, including ids the
     * loader dropped or never reached. An empty file name or an exception gives a failure toast;
     * otherwise the toast shows the path under Download. The finally block closes progress and
     * dismisses either way.
     */
    private void runCreatePdf() {
        try {
            myHandler.sendEmptyMessage(MSG_SHOW_PROGRESS);
            String fileName = PdfUtil.createPdfFile(mActivity, imgStrList);
            if (fileName.isEmpty()) {
                Message msg = new Message();
                msg.what = MSG_TOAST;
                msg.obj = "生成失败";
                myHandler.sendMessage(msg);
            } else {
                Message msg = new Message();
                msg.what = MSG_TOAST;
                msg.obj = "保存路径为 Download/" + fileName;
                myHandler.sendMessage(msg);
            }
        } catch (Exception e) {
            Message msg = new Message();
            msg.what = MSG_TOAST;
            msg.obj = "生成失败";
            myHandler.sendMessage(msg);
        } finally {
            myHandler.sendEmptyMessage(MSG_HIDE_PROGRESS);
            myHandler.sendEmptyMessage(MSG_DISMISS);
        }
    }
    
    /**
     * Consumes only the back key's release and dismisses on it; every other key event returns
     * false and falls through to the dialog's default handling.
     */
    private class MyDialogKeyListener implements DialogInterface.OnKeyListener {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            try {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    return true;
                }
            } catch (Exception e) {
            }
            return false;
        }
    }
    
    /**
     * Clears mDialog after dismissing, so later calls, such as from MSG_DISMISS after the user
     * already closed it, do nothing.
     */
    private void hideDialog() {
        try {
            if (mDialog != null) {
                mDialog.dismiss();
                mDialog = null;
            }
        } catch (Exception e) {
        }
    }
    
    public void setDismissListener(AboutAppDialog.MySubViewDialogDismissListener mySubViewDialogDismissListener) {
        mDismissListener = mySubViewDialogDismissListener;
    }
    
    /**
     * Runs on every dismissal path: back key, outside touch, title back button and MSG_DISMISS. It
     * notifies the outer listener, hides the title icons and recycles every thumbnail bitmap to
     * free memory; the data entries themselves are kept.
     */
    private class MyDismissListener implements Dialog.OnDismissListener {
        @Override
        public void onDismiss(DialogInterface dialog) {
            if (mDismissListener != null) {
                mDismissListener.onDismiss();
            }
            ViewAnimUtil.mainHideTitleIcon(innerTitleLyt);
            for (PdfImgInfo pdfImgInfo : data) {
                Bitmap smallBmp = pdfImgInfo.getSmallBmp();
                if (smallBmp != null) {
                    smallBmp.recycle();
                }
            }
        }
    }
    
    /**
     * Handles the title bar's back button and create button.
     */
    private class MyClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            try {
                switch (v.getId()) {
                    case R.id.dialog_img_pdf_title_back:
                        hideDialog();
                        break;
                    case R.id.dialog_img_pdf_title_create_lyt:
                        // Set before the thread starts so the loader stops resolving more images
                        // while the PDF is written.
                        startToCreate = true;
                        new Thread(new CreatePdfRunnable(PdfImgsDialog.this)).start();
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
            }
        }
    }
    
    /**
     * Turns top and bottom edge flings of the large list into bounce animations of its pull
     * layout; the other callbacks are not needed here.
     */
    private class MyBigImgReachEdgeListener implements MyOnScrollBufferAnimListener.ReachEdgeListener {
        @Override
        public void onTop(int speedFirst) {
            mPullLyt1.bufferAnimDown(speedFirst);
        }
        
        @Override
        public void onBottom(int speedLast) {
            mPullLyt1.bufferAnimUp(speedLast);
        }
        
        @Override
        public void onScrollStateChanged(int scrollState) {
        }
        
        @Override
        public void onNextToLast() {
        }
        
        @Override
        public void head(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        }
        
        @Override
        public void tail(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        }
    }
    
    /**
     * Same bounce handling as the large list, applied to the thumbnail list's pull layout.
     */
    private class MySmallmgReachEdgeListener implements MyOnScrollBufferAnimListener.ReachEdgeListener {
        @Override
        public void onTop(int speedFirst) {
            mPullLyt2.bufferAnimDown(speedFirst);
        }
        
        @Override
        public void onBottom(int speedLast) {
            mPullLyt2.bufferAnimUp(speedLast);
        }
        
        @Override
        public void onScrollStateChanged(int scrollState) {
        }
        
        @Override
        public void onNextToLast() {
        }
        
        @Override
        public void head(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        }
        
        @Override
        public void tail(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        }
    }
    
    /**
     * Cached as the row view's tag so a recycled row skips the view lookup.
     */
    private final class MyViewHolder {
        public volatile ImageView imgVw;
    }
    
    /**
     * Binds data to the large-preview list, one row per entry, scaled to bigImgW.
     */
    public class PdfBigAdapter extends BaseAdapter {
        
        @Override
        public int getCount() {
            return shownCount;
        }
        
        @Override
        public Object getItem(int position) {
            return data.get(position);
        }
        
        @Override
        public long getItemId(int position) {
            return position;
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MyViewHolder myViewHolder = null;
            // Reads from data directly, which holds at least shownCount entries because data only
            // grows.
            PdfImgInfo mPdfImgInfo = data.get(position);
            try {
                if (convertView != null) {
                    myViewHolder = (MyViewHolder) convertView.getTag();
                } else {
                    myViewHolder = new MyViewHolder();
                    
                    convertView = LayoutInflater.from(mActivity).inflate(R.layout.listview_item_pdf_img, null);
                    myViewHolder.imgVw = convertView.findViewById(R.id.listvw_item_pdf_img);
                    convertView.setTag(myViewHolder);
                }
            } catch (Exception e) {
            }
            
            int w = mPdfImgInfo.getWidth(), h = mPdfImgInfo.getHeight();
            if (w != 0 && h != 0) {
                ViewGroup.MarginLayoutParams imgParams = (ViewGroup.MarginLayoutParams) myViewHolder.imgVw.getLayoutParams();
                imgParams.width = bigImgW;
                // Height keeps the image's aspect ratio, multiplying before dividing to keep
                // precision. E.g. 1240 x 1754 at width 626 gives 1754 * 626 / 1240 = 885 px.
                imgParams.height = mPdfImgInfo.getHeight() * imgParams.width / mPdfImgInfo.getWidth();
                // Each row gets a top gap of 3% of screen width; the last row also gets a bottom
                // margin of half the screen width, so it can be scrolled up from the bottom edge.
                imgParams.setMargins(0, (int) (0.03f * screenWidth), 0, (int) ((position == (data.size() - 1)) ? 0.5f * screenWidth : 0));
                myViewHolder.imgVw.setLayoutParams(imgParams);
                
                // Shows the thumbnail bitmap stretched to the row size; a larger bitmap is loaded
                // only when the row is tapped.
                Bitmap smallBmp = mPdfImgInfo.getSmallBmp();
                if (smallBmp != null) {
                    myViewHolder.imgVw.setImageBitmap(mPdfImgInfo.getSmallBmp());
                }
            } else {
                // Entries without dimensions collapse to a zero-size row, and the image is cleared
                // so a recycled row does not show a stale picture.
                MyBitmapUtil.setImageViewNull(myViewHolder.imgVw);
                ViewGroup.MarginLayoutParams imgBtnParams = (ViewGroup.MarginLayoutParams) myViewHolder.imgVw.getLayoutParams();
                imgBtnParams.width = 0;
                imgBtnParams.height = 0;
                imgBtnParams.setMargins(0, 0, 0, 0);
                myViewHolder.imgVw.setLayoutParams(imgBtnParams);
            }
            
            myViewHolder.imgVw.setTag(String.valueOf(mPdfImgInfo.getImgId()));
            // The listener is rebuilt on every bind because a recycled row now stands for a
            // different position.
            myViewHolder.imgVw.setOnClickListener(new BigItemListener(position, myViewHolder.imgVw));
            return convertView;
        }
    }
    
    /**
     * Binds the same entries as PdfBigAdapter at thumbnail width, so position n here is position n
     * there.
     */
    public class PdfSmallAdapter extends BaseAdapter {
        
        @Override
        public int getCount() {
            return shownCount;
        }
        
        @Override
        public Object getItem(int position) {
            return data.get(position);
        }
        
        @Override
        public long getItemId(int position) {
            return position;
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MyViewHolder myViewHolder;
            PdfImgInfo mPdfImgInfo = data.get(position);
            try {
                if (convertView != null) {
                    myViewHolder = (MyViewHolder) convertView.getTag();
                } else {
                    myViewHolder = new MyViewHolder();
                    
                    try {
                        convertView = LayoutInflater.from(mActivity).inflate(R.layout.listview_item_pdf_img, null);
                        myViewHolder.imgVw = convertView.findViewById(R.id.listvw_item_pdf_img);
                        convertView.setTag(myViewHolder);
                    } catch (Exception e) { //避免发生inflate异常
                        return convertView;
                    }
                }
                
                int w = mPdfImgInfo.getWidth(), h = mPdfImgInfo.getHeight();
                if (w != 0 && h != 0) {
                    ViewGroup.MarginLayoutParams imgParams = (ViewGroup.MarginLayoutParams) myViewHolder.imgVw.getLayoutParams();
                    imgParams.width = smallImgW;
                    imgParams.height = mPdfImgInfo.getHeight() * imgParams.width / mPdfImgInfo.getWidth();
                    imgParams.setMargins(0, (int) (0.03f * screenWidth), 0, ((position == (data.size() - 1)) ? (int) (0.5f * screenWidth) : (int) (0.0f * screenWidth)));
                    myViewHolder.imgVw.setLayoutParams(imgParams);
                    
                    Bitmap smallBmp = mPdfImgInfo.getSmallBmp();
                    if (smallBmp != null) {
                        myViewHolder.imgVw.setImageBitmap(mPdfImgInfo.getSmallBmp());
                    }
                } else {
                    MyBitmapUtil.setImageViewNull(myViewHolder.imgVw);
                    ViewGroup.MarginLayoutParams imgBtnParams = (ViewGroup.MarginLayoutParams) myViewHolder.imgVw.getLayoutParams();
                    imgBtnParams.width = 0;
                    imgBtnParams.height = 0;
                    imgBtnParams.setMargins(0, 0, 0, 0);
                    myViewHolder.imgVw.setLayoutParams(imgBtnParams);
                }
                
                // Tapping a thumbnail jumps the large list to the same position.
                myViewHolder.imgVw.setOnClickListener(new SmallItemListener(position));
            } catch (Exception e) {
            }
            return convertView;
        }
    }
    
    /**
     * Opens a zoomable viewer for one large-list image, animating from the tapped row.
     */
    private class BigItemListener implements View.OnClickListener {
        private int pos;
        ImageView imgVw;
        
        private BigItemListener(int position, ImageView imageView) {
            pos = position;
            imgVw = imageView;
        }
        
        @Override
        public void onClick(View v) {
            try {
                PdfImgInfo mPdfImgInfo = data.get(pos);
                // Loads a bitmap at 1.35 times screen width, e.g. 1458 px on a 1080-px screen,
                // larger than the row's thumbnail.
                Bitmap bmp = HandleLocalBitmap.getPdfSystemImgBmp(mActivity, mPdfImgInfo.getImgId(), (int) (screenWidth * 1.35f), false);
                
                ArrayList<ChatInfo> chatInfoList = new ArrayList<>();
                ConcurrentHashMap<String, ImageView> visibleImgVwHashMap = new ConcurrentHashMap<>();
                // The row's screen position and size give the starting rectangle for the viewer's
                // opening animation.
                int[] outLocation = new int[2];
                imgVw.getLocationOnScreen(outLocation);
                
                String path = mPdfImgInfo.getImgId();
                chatInfoList.add(new ChatInfo(path, bmp));
                visibleImgVwHashMap.put(path, imgVw);
                
                ChatImgBigDialog mChatImgBigDialog = new ChatImgBigDialog(mActivity, chatInfoList, Math.max(imgVw.getWidth(), imgVw.getHeight()), imgVw, path, null);
                mChatImgBigDialog.setFlag(1);
                mChatImgBigDialog.setVisibleImgVwHashMap(visibleImgVwHashMap);
                mChatImgBigDialog.setShowConfirmBtn(false);
                mChatImgBigDialog.setSimpleImgMode(true);
                mChatImgBigDialog.setZoomAnimDuration(255);
                mChatImgBigDialog.setRecycleImageViewWhenDestroyed(true);
                mChatImgBigDialog.setShowAnimDuration(222);
                // The thumbnail is handed over as the starting image for the animation while the
                // larger bitmap is shown in the viewer.
                mChatImgBigDialog.showDialog(0, outLocation[0], outLocation[1], imgVw.getWidth(), imgVw.getHeight(), mPdfImgInfo.getSmallBmp(), true);
            } catch (Exception e) {
            }
        }
    }
    
    /**
     * Gives a short vibration and scrolls the large list to the tapped position; this works
     * because both adapters share positions in data.
     */
    private class SmallItemListener implements View.OnClickListener {
        private int pos;
        
        private SmallItemListener(int position) {
            pos = position;
        }
        
        @Override
        public void onClick(View v) {
            try {
                new VibratorUtil(mActivity).startVibrator(); //设置轻微震动
                mListView1.setSelection(pos);
            } catch (Exception e) {
            }
        }
    }
    
    /**
     * Holds one image's id, its size, its thumbnail and whether it should be listed. Entries start
     * available with zero size; the adapters treat a zero width or height as nothing to show.
     */
    public class PdfImgInfo {
        String imgId = "";
        int width = 0, height = 0;
        Bitmap smallBmp = null;
        boolean available = true;
        
        public PdfImgInfo() {
        }
        
        public void setAvailable(boolean availableTag) {
            available = availableTag;
        }
        
        public boolean getAvailable() {
            return available;
        }
        
        public void setSmallBmp(Bitmap bmp) {
            smallBmp = bmp;
        }
        
        public Bitmap getSmallBmp() {
            return smallBmp;
        }
        
        public void setImgId(String string) {
            imgId = string;
        }
        
        public String getImgId() {
            return imgId;
        }
        
        /**
         * Stores the size used for row aspect ratios; leaving either value at zero collapses the
         * row.
         */
        public void setImgScale(int w, int h) {
            width = w;
            height = h;
        }
        
        public int getWidth() {
            return width;
        }
        
        public int getHeight() {
            return height;
        }
    }
}
