package com.community.chat;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.my.control.MyHorizontalScrollView;
import com.my.control.MyViewPager;
import com.my.other.FixedSpeedScroller;
import com.my.other.MyToastUtil;
import com.my.other.PhoneSystemUtil;
import com.my.other.PressedButtonUtil;
import com.my.other.ViewAnimUtil;
import com.melvitro.memory.CommunityActivity;
import com.melvitro.memory.MyApplication;
import com.melvitro.memory.R;
import java.io.File;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.Timer;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Full-screen dialog for editing one or more chat images. Sizes are fractions of screenWidth, so
 * layouts scale with the screen.
 */
public class ProcessImgDialog {
    private String imgPath;
    private Bitmap bmp;

    private CommunityActivity mActivity;

    private Dialog mDialog;
    private RelativeLayout subviewContainer;
    private RelativeLayout mainContainer;

    private RelativeLayout titleBarLyt;

    /**
     * May be cleared by showDialog when the burn option is not offered on this device.
     */
    private boolean showBurnLyt;
    private float maxLongShortRate;

    private MyHorizontalScrollView hsv;
    private LinearLayout hsvLyt;

    private MyPagerAdapter myPagerAdapter;

    private MyViewPager mViewPager;
    private ImageView imgVw;

    private File mFilePhoto;
    /**
     * Read on the UI thread while loader threads are running; iterating a CopyOnWriteArrayList
     * never throws on concurrent change.
     */
    private CopyOnWriteArrayList<String> imgPathList;

    /**
     * Holds the dialog only weakly, so the loader thread does not keep a dismissed dialog in
     * memory.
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
            showZoomDialog();
        }
    }

    /**
     * A second finger on the image opens the zoom view, as a plain tap does.
     */
    private class MyImgTouchListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // ACTION_MASK strips the pointer-index bits, so a second finger going down is caught
            // whichever index it gets.
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_POINTER_DOWN://当触屏区域有非主要的点按下
                    showZoomDialog();
                    break;
                default:
                    break;
            }

            // Returning false leaves the event unconsumed, so a single tap still reaches the click
            // listener.
            return false;
        }
    }

    /**
     * Kept so the back, key and dismiss listeners can branch on the same mode the dialog was
     * opened with.
     */
    private int flag;

    /**
     * Builds and shows the full-screen image-processing dialog. In simple mode one image goes in
     * imgVw; otherwise a ViewPager pages through imgPathList. flag picks the title text, the
     * visible buttons and how the image is loaded, and it is kept for the listeners. Any exception
     * is reported as a toast with its message.
     */
    public void showDialog(Intent data, int flag, boolean showAnim) {
        try {
            // A process-wide guard: while isShowingDialog is set, this call does nothing, so a
            // fast double tap cannot open two dialogs. The flag is set here, and a timer task is
            // scheduled 333 ms after the dialog is set up.
            if (!MyApplication.isShowingDialog) {
                MyApplication.isShowingDialog = true;

                // Bottom bar height scales with screen width. At 1080 px it is 334 px in simple
                // mode and 432 px otherwise.
                if (simpleImgMode) {
                    bottomH = (int) (screenWidth * 0.31F);
                } else {
                    bottomH = (int) (screenWidth * 0.4F);
                }

                this.flag = flag;

                int i;

                // Only paths from index 2 onward get a loader thread here, one thread per path and
                // no handler. The same i is reused for the selector dots further down.
                for (i = 2; i < imgPathList.size(); i++) {
                    new Thread(new ViewPagerImgRunnable(null, imgPathList.get(i), this)).start();
                }

                MyOnClickListener listener = new MyOnClickListener();

                View mView = LayoutInflater.from(mActivity).inflate(R.layout.dialog_chat_process_img, null, true);
                subviewContainer = (RelativeLayout) mView.findViewById(R.id.chat_img_process_subview_container);

                mainContainer = (RelativeLayout) mView.findViewById(R.id.chat_img_process_mainview_container);
                imgVw = (ImageView) mainContainer.findViewById(R.id.chat_img_process_imgvw);

                mViewPager = (MyViewPager) mView.findViewById(R.id.chat_img_process_viewpager);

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
                    // At 1080 px the gap between pages is 32 px.
                    mViewPager.setPageMargin((int) (screenWidth * 0.03F));
                    myPagerAdapter = new MyPagerAdapter();
                    mViewPager.setAdapter(myPagerAdapter);
                    mViewPager.setCurrentItem(0);

                    //更改viewpager的切换时间
                    try {
                        // ViewPager keeps its scroller in the private field "mScroller", so
                        // swapping it by reflection is the only way to change page-switch speed
                        // here. If the field is not found, the exception is printed and the
                        // default scroller and speed stay.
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

                // At 1080 px the title bar is 172 px high with a 30 px bottom margin.
                titleH = (int) (screenWidth * 0.16F);
                titleBM = (int) (screenWidth * 0.028F);
                titleBarLyt = (RelativeLayout) mainContainer.findViewById(R.id.chat_img_process_title_bar_lyt);
                ViewGroup.MarginLayoutParams titleBarLytParams = (ViewGroup.MarginLayoutParams) titleBarLyt.getLayoutParams();
                titleBarLytParams.height = titleH;
                titleBarLytParams.bottomMargin = titleBM;
                titleBarLyt.setLayoutParams(titleBarLytParams);

                RelativeLayout titleBarInnerLyt = (RelativeLayout) titleBarLyt.findViewById(R.id.chat_img_process_title_bar_inner_lyt);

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

                int mBackPaddingL = (int) (screenWidth * 0.037F);
                int mBackPaddingR = (int) (screenWidth * 0.07F);
                ImageButton backBtn = (ImageButton) titleBarInnerLyt.findViewById(R.id.chat_img_process_title_bar_back_imgbtn);
                ViewGroup.MarginLayoutParams backBtnParams = (ViewGroup.MarginLayoutParams) backBtn.getLayoutParams();
                // The back button is as wide as the title bar is high, which gives a square touch
                // area.
                backBtnParams.width = titleH;
                backBtn.setLayoutParams(backBtnParams);
                backBtn.setImageDrawable(PressedButtonUtil.pressedButtonDrawableC(R.drawable.community_back, mActivity));
                backBtn.setPadding(mBackPaddingL, 0, mBackPaddingR, 0);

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
                // Tool margins are tighter when the thumbnail strip is shown, and flags 18 and 21
                // widen them again below.
                if (simpleImgMode || imgPathList.size() <= 0) {
                    processLytMW = (int) (screenWidth * 0.022F);
                } else {
                    processLytMW = (int) (screenWidth * 0.02F);
                }

                // Each flag gets its own label and buttons. These values and the ones in the next
                // chain never overlap, so the two chains never both act for one flag. processLytMW
                // must be final before the tool margins are applied further down.
                if (flag == 10) {
                    basicShareTxt.setText("确认添加表情");
                } else if (14 == flag) {
                    basicShareTxt.setText(mActivity.getString(R.string.create_long_img));
                    secondRightBtn.setVisibility(View.VISIBLE);
                    secondRightBtn.setText("预览");
                } else if (20 == flag) {
                    // The label for flag 20 is wider, so the save and extract buttons are pushed
                    // further left to clear it.
                    saveBtnParams.setMargins(0, 0, (int) (screenWidth * 0.3F), 0);
                    saveBtn.setLayoutParams(saveBtnParams);
                    saveBtn.setVisibility(View.VISIBLE);
                    basicShareTxt.setText("发送到聊天");
                    extractTxtBtnParams.setMargins(0, 0, (int) (screenWidth * 0.4F), 0);
                    extractTxtBtn.setLayoutParams(extractTxtBtnParams);
                    extractTxtBtn.setVisibility(View.VISIBLE);
                } else if (18 == flag || 21 == flag) {
                    basicShareTxt.setText("习题识别");
                    processLytMW = (int) (screenWidth * 0.04F);
                    extractTxtBtnParams.setMargins(0, 0, (int) (screenWidth * 0.28F), 0);
                    extractTxtBtn.setLayoutParams(extractTxtBtnParams);
                    extractTxtBtn.setVisibility(View.VISIBLE);
                }

                if (flag == 3) {
                    extractTxtBtnParams.setMargins(0, 0, (int) (screenWidth * 0.22F), 0);
                    extractTxtBtn.setLayoutParams(extractTxtBtnParams);
                    extractTxtBtn.setVisibility(View.VISIBLE);
                } else if (flag == 19) {
                    // The buttons are offset by a fixed estimate of the label width, 23% of screen
                    // width. At 1080 px that is 248 px, giving right margins of 302 px for save
                    // and 420 px for extract.
                    int basicShareTxtW = (int) (screenWidth * 0.23F);
                    saveBtnParams.setMargins(0, 0, (int) (screenWidth * 0.05F) + basicShareTxtW, 0);
                    saveBtn.setLayoutParams(saveBtnParams);
                    saveBtn.setVisibility(View.VISIBLE);
                    extractTxtBtnParams.setMargins(0, 0, (int) (screenWidth * 0.16F) + basicShareTxtW, 0);
                    extractTxtBtn.setLayoutParams(extractTxtBtnParams);
                    extractTxtBtn.setVisibility(View.VISIBLE);
                    basicShareTxt.setText("导出pdf");
                } else if (flag == 22 || flag == 23) {
                    basicShareTxt.setText("确认");
                }

                // Only flag 3 uses the plain share text; every other flag uses the icon-and-text
                // layout.
                if (flag == 3) {
                    shareTxt.setVisibility(View.VISIBLE);
                    shareLyt.setVisibility(View.GONE);
                } else {
                    shareTxt.setVisibility(View.GONE);
                    shareLyt.setVisibility(View.VISIBLE);
                }

                // Attached even when the layout is hidden, because visibility alone decides which
                // of the two can be tapped.
                shareLyt.setOnClickListener(listener);

                RelativeLayout bottomProcessLyt = (RelativeLayout) mainContainer.findViewById(R.id.chat_img_process_bottom_lyt);
                ViewGroup.MarginLayoutParams bottomProcessLytParams = (ViewGroup.MarginLayoutParams) bottomProcessLyt.getLayoutParams();
                bottomProcessLytParams.height = bottomH;
                bottomProcessLyt.setLayoutParams(bottomProcessLytParams);

                if (showBurnLyt) {
                    LinearLayout burnLyt = (LinearLayout) bottomProcessLyt.findViewById(R.id.chat_img_process_burn_lyt);
                    // The burn option is offered when BURN_MSG is set or the phone is not a Xiaomi
                    // device; otherwise it is hidden and its space released.
                    if (MyApplication.BURN_MSG || !PhoneSystemUtil.isXiaomi()) {
                        burnLyt.setOnClickListener(new BurnListener());
                        ViewGroup.MarginLayoutParams burnLytParams = (ViewGroup.MarginLayoutParams) burnLyt.getLayoutParams();
                        if (simpleImgMode) {
                            // navigationBarH is added so the option sits above the navigation bar
                            // area.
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
                        // Clearing the flag matters: the first tool layout below reserves extra
                        // left space only while showBurnLyt is still true.
                        showBurnLyt = false;
                        burnLyt.setVisibility(View.INVISIBLE);
                    }
                }

                addImgBtn = (ImageButton) bottomProcessLyt.findViewById(R.id.chat_img_process_add_img_btn);
                refreshAddImgBtn();

                selecterLyt = (LinearLayout) bottomProcessLyt.findViewById(R.id.chat_img_process_viewpager_selecter_lyt);
                ViewGroup.MarginLayoutParams selecterLytParams = (ViewGroup.MarginLayoutParams) selecterLyt.getLayoutParams();
                selecterLytParams.topMargin = (int) (screenWidth * 0.03F);
                selecterLyt.setLayoutParams(selecterLytParams);

                int processLytMT;
                // The tool row starts lower when the thumbnail strip must fit above it: 9% of
                // width without the strip, 28% with it.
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
                // When the burn layout is shown, the first tool gets an extra 23.5% of screen
                // width on its left to sit clear of it. For example, at 1080 px with processLytMW
                // 21 that is 253 + 21 = 274 px.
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
                ViewGroup.MarginLayoutParams imgProcessBtn4Params = (ViewGroup.MarginLayoutParams) imgProcessBtn1.getLayoutParams();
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

                imgProcessBtn1.setAlpha(0.4F);
                imgProcessBtn2.setAlpha(0.4F);
                imgProcessBtn3.setAlpha(0.4F);
                imgProcessBtn4.setAlpha(0.4F);
                imgProcessBtn5.setAlpha(0.4F);

                hsv = (MyHorizontalScrollView) mView.findViewById(R.id.chat_img_process_img_hsv);
                hsvLyt = (LinearLayout) hsv.findViewById(R.id.chat_img_process_img_hsv_lyt);
                movingImgVw = (ImageView) mView.findViewById(R.id.chat_img_process_moving_img);

                // At 1080 px the delete area is 486 px high.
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

                // With several images in pager mode the tool labels are hidden and the thumbnail
                // strip takes their place.
                if (!simpleImgMode && imgPathList.size() > 0) {
                    imgProcessTxt1.setVisibility(View.GONE);
                    imgProcessTxt2.setVisibility(View.GONE);
                    imgProcessTxt3.setVisibility(View.GONE);
                    imgProcessTxt4.setVisibility(View.GONE);
                    imgProcessTxt5.setVisibility(View.GONE);

                    // The moving thumbnail is one strip cell square. Negative margins equal to its
                    // size shift it a full cell past its right and bottom edges.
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

                boolean imgAvailable = false;
                if (simpleImgMode) {
                    if (flag == 6 || flag == 8) {
                        if (mFilePhoto != null) {
                            imgAvailable = showImgBmpByCamera();
                        }
                    } else if (flag == 3) {
                        if (bmp != null) {
                            imgVw.setImageBitmap(bmp);
                        }

                        // A non-empty path counts as available before the full image is read. bmp,
                        // if present, is shown meanwhile, and the path is read on a background
                        // thread.
                        if (!imgPath.isEmpty()) {
                            imgAvailable = true;

                            new Thread(new GetSysImgRunnable(imgPath, this)).start();
                        }
                    } else if (flag == 10) {
                        if (bmp != null) {
                            imgAvailable = true;
                            imgVw.setImageBitmap(bmp);
                            // 长宽比超过上限时先显示裁剪视图
                            int w = bmp.getWidth();
                            int h = bmp.getHeight();
                            int longL = Math.max(w, h);
                            int shortL = Math.min(w, h);
                            // For example, with maxLongShortRate 3 a 4000 x 1000 bitmap gives 4000
                            // > 3000, so the crop view opens first; 2900 x 1000 would not.
                            if (longL > shortL * maxLongShortRate) {
                                showPreCropView();
                            }
                        }
                    } else if (flag == 20) {
                        if (bmp != null) {
                            imgAvailable = true;
                            imgVw.setImageBitmap(bmp);
                        }
                    } else if (flag == 18) {
                        if (bmp != null) {
                            imgAvailable = true;
                            imgVw.setImageBitmap(bmp);
                        }

                        // Flag 18 leaves only tools 1 and 5; flag 21 does the same after loading
                        // from the camera file.
                        processLyt2.setVisibility(View.GONE);
                        processLyt3.setVisibility(View.GONE);
                        processLyt4.setVisibility(View.GONE);
                    } else if (flag == 21) {
                        if (mFilePhoto != null) {
                            imgAvailable = showImgBmpByCamera();
                        }

                        processLyt2.setVisibility(View.GONE);
                        processLyt3.setVisibility(View.GONE);
                        processLyt4.setVisibility(View.GONE);
                    } else if (flag == 22) {
                        if (bmp != null) {
                            imgAvailable = true;
                            imgVw.setImageBitmap(bmp);
                        }
                    } else if (flag == 23) {
                        if (mFilePhoto != null) {
                            imgAvailable = showImgBmpByCamera();
                        }
                    }
                } else {
                    // Pager mode always shows the dialog. Selector dots are built only for two or
                    // more images, one per path, with the first marked to match setCurrentItem(0).
                    imgAvailable = true;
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
                            // Reset on each pass, so after the loop the selected position is 0,
                            // matching the first dot.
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

                // With no usable image no dialog is built and the inflated view is discarded, but
                // the guard timer below still runs.
                if (imgAvailable) {
                    mDialog = new Dialog(mActivity, R.style.subview_dialog);
                    mDialog.setContentView(mView);
                    mDialog.setCanceledOnTouchOutside(true);
                    mDialog.setCancelable(true);
                    mDialog.setOnDismissListener(new MyDismissListener());
                    mDialog.setOnKeyListener(new MyOnKeyListener());

                    mDialog.show();

                    // The window is resized after show(). Width is forced to screenWidth and
                    // height fills the parent.
                    Window w = mDialog.getWindow();
                    WindowManager.LayoutParams lp = w.getAttributes();
                    lp.width = screenWidth;
                    lp.height = WindowManager.LayoutParams.MATCH_PARENT;
                    w.setAttributes(lp);

                    try {
                        // From API 21 the window draws behind the status and navigation bars. So
                        // the title bar grows by titleMarginTop with its inner layout pushed down
                        // by the same amount, and the bottom bar grows by navigationBarH, which
                        // keeps the buttons out from under the system bars. Any failure is ignored
                        // and the plain layout stays.
                        if (Build.VERSION.SDK_INT >= 21) {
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

                    // Attached only when the dialog was built, so the back button does nothing
                    // otherwise.
                    backBtn.setOnClickListener(new MyBackListener());
                }

                // The timer task runs 333 ms later on a new Timer, whether or not a dialog was
                // shown.
                new Timer().schedule(new MyApplication.SetShowDialogFlagTimeTask(), 333L);
            }
        } catch (Exception e) {
            // A failed setup shows the exception message instead of a dialog.
            MyToastUtil.showToast(mActivity, e.getMessage(), screenWidth);
        }
    }

    /**
     * Flag 3 asks for confirmation before closing; other flags dismiss at once.
     */
    private class MyBackListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            try {
                if (flag == 3) {
                    showDismissRemindDialog();
                } else {
                    mDialog.dismiss();
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Runs on every dismissal. The callback runs first, then every bitmap in both maps and bmp is
     * recycled, so nothing may draw them after this. One exception stops the remaining cleanup,
     * because the catch swallows it.
     */
    private class MyDismissListener implements DialogInterface.OnDismissListener {

        @Override
        public void onDismiss(DialogInterface dialog) {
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

                // For flag 23 the soft keyboard is asked to come back once the dialog closes.
                if (flag == 23 && mDiscussImgListener != null) {
                    mDiscussImgListener.showMySoftInput();
                }
            } catch (Exception e) {
            }
        }

    }

    private int bottomH = 0;
    private int titleH;
    private int navigationBarH;

    private int selectedPos;
    private ImageView movingImgVw;
    private ViewGroup.MarginLayoutParams movingImgVwParams;
    private int hsvImgL;
    private ImageButton burnImg;
    private TextView burnTxt;
    private TextView shareTxt;
    private LinearLayout shareLyt;
    private LinearLayout selecterLyt;
    private int titleMarginTop;
    private int titleBM;

    private int deleteLytH;
    private LinearLayout deleteLyt;
    private TextView deleteTxt;
    private ImageButton addImgBtn;

    private class MyOnKeyListener implements DialogInterface.OnKeyListener {

        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                switch (status) {
                    case 0:
                        if (flag == 3) {
                            showDismissRemindDialog();
                        } else {
                            mDialog.dismiss();
                        }
                        break;
                    case 1:
                        hideSubview();
                        break;
                    case 2:
                        mDialog.dismiss();
                        break;
                    case 3:
                        hideSubview();
                        break;
                    default:
                        break;
                }
                // Consuming the key-up keeps the dialog's own back handling from also cancelling
                // it, so closing a subview leaves the dialog open.
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Loads one pager image on its own thread, holding the dialog only weakly for the same reason
     * as GetSysImgRunnable.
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

    private boolean simpleImgMode;
    private int screenWidth;
}
