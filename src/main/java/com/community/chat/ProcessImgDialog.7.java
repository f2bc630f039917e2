package com.community.chat;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.community.dialog.AboutAppDialog;
import com.community.dialog.AlbumDialog;
import com.community.dialog.DiscussDialog;
import com.community.dialog.WarningDialog;
import com.community.dialog.ZoomImgDialog;
import com.my.control.MyHorizontalScrollView;
import com.my.control.MyViewPager;
import com.my.other.MyNetWorkUtil;
import com.my.other.MyProgressDialog;
import com.my.other.MyToastUtil;
import com.my.other.PermissionsUtil;
import com.melvitro.memory.CommunityActivity;
import com.melvitro.memory.MyApplication;
import com.melvitro.memory.R;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import org.json.JSONObject;

public class ProcessImgDialog {

    /**
     * Handles work posted by message code. Any exception thrown by a step is swallowed, so a
     * failed step leaves the UI as it was.
     */
    private void handleMy(Message msg) {
        try {
            switch (msg.what) {
                case 1:
                    if (simpleImgMode && bmp != null) {
                        imgVw.setImageBitmap(bmp);
                        // Fades the new image in from fully transparent to opaque over 288 ms.
                        ObjectAnimator objectAnimator = ObjectAnimator.ofInt(imgVw.getDrawable(), "alpha", 0, 255);
                        objectAnimator.setDuration(288);
                        objectAnimator.start();

                        int w = bmp.getWidth();
                        int h = bmp.getHeight();
                        int longL = Math.max(w, h);
                        int shortL = Math.min(w, h);
                        // Opens the pre-crop view only for very elongated images. For example,
                        // with a rate of 3, a 1000x4000 bitmap qualifies because 4000 > 3000.
                        if (longL > shortL * maxLongShortRate) {
                            showPreCropView();
                        }
                    }
                    break;
                case 2: {
                    // The message carries the server time and the upload keys as JSON
                    String timeStr;
                    String key1;
                    String key2;
                    try {
                        if (!MyNetWorkUtil.isNetworkAvailable(mActivity)) {
                            MyToastUtil.showToast(mActivity, mActivity.getString(R.string.network_unusable), screenWidth);
                            // This break sits inside the try, so it leaves the whole switch and
                            // nothing is sent while offline.
                            break;
                        }
                        String result = String.valueOf(msg.obj);
                        JSONObject mJSONObjectAll = (JSONObject) new JSONObject(result).get("baiduyun");
                        timeStr = mJSONObjectAll.getString("time");
                        key1 = mJSONObjectAll.getString("ACCESS_KEY_ID");
                        key2 = mJSONObjectAll.getString("SECRET_ACCESS_KEY");

                        if (simpleImgMode) {
                            if (myProcessImgListener != null) {
                                if (burn) {
                                    myProcessImgListener.clearBurnImgList();
                                }
                                // Prevents a second tap from starting another send.
                                shareLyt.setClickable(false);
                                if (bmp.getWidth() * bmp.getHeight() > MyApplication.MAX_CHAT_IMG__MAX_SIZE) {
                                    // Scales both sides by sqrt(limit / pixels) so the resized
                                    // area lands at about the limit. For example, a bitmap with
                                    // four times the allowed pixel count gets rate 0.5, which
                                    // halves each side and quarters the area.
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
                            // Simple mode ends here. Multi-image mode dismisses the dialog above
                            // and then sends each bitmap from bmpMap in list order.
                            break;
                        }

                        if (myProcessImgListener == null) {
                            break;
                        }
                        if (burn) {
                            myProcessImgListener.clearBurnImgList();
                        }
                        shareTxt.setClickable(false);
                        myProcessImgListener.completed();
                        if (mDialog != null) {
                            // The dismiss listener is cleared first, so dismissing here does not
                            // run it. The multi-image upload below still runs after the dialog is
                            // gone.
                            mDialog.setOnDismissListener(null);
                            mDialog.dismiss();
                            mDialog = null;
                        }
                    } catch (Exception e) {
                        // Malformed JSON or a missing key abandons the send entirely.
                        break;
                    }

                    try {
                        for (int i = 0; i < imgPathList.size(); i++) {
                            String path = imgPathList.get(i);
                            Bitmap bitmap = bmpMap.get(path);
                            if (bitmap == null) {
                                continue;
                            }
                            // Every image in a batch shares one server time, and the list index
                            // makes each key distinct, e.g. "t_0", "t_1". Positions whose bitmap
                            // is missing are skipped, so the suffixes can have gaps.
                            String imgTime = timeStr + "_" + i;
                            // This marks the last list position, not the last bitmap actually
                            // sent.
                            boolean last = i == imgPathList.size() - 1;
                            if (bitmap.getWidth() * bitmap.getHeight() > MyApplication.MAX_CHAT_IMG__MAX_SIZE) {
                                // Same area-preserving scale as the single-image path: each side
                                // is multiplied by sqrt(limit / pixels).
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
                    break;
                }
                case 3:
                    if (mDialog != null) {
                        mDialog.dismiss();
                    }
                    break;
                case 4:
                    refreshHsvImg();
                    break;
                case 5:
                    mMyProgressDialog.showProgress(60000);
                    break;
                case 6:
                    mMyProgressDialog.closeProgressWithMinInterval();
                    break;
                case 7:
                    showLongImgFinishDialog();
                    break;
                case 8:
                    MyToastUtil.showToast(mActivity, String.valueOf(msg.obj), screenWidth);
                    break;
                case 9:
                    showMutiImgCropView(msg.arg1);
                    break;
                case 10:
                    shareLyt.setEnabled(true);
                    break;
                case 11:
                    // The question dialog is shown only once an answer has been stored.
                    if (answer != null) {
                        showQuestionDialog();
                    }
                    break;
                case 12:
                    showSearchQuestionFailureHint();
                    break;
                case 13:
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
     * Holds the dialog only weakly, so a queued task does not keep it reachable. The same pattern
     * is used by the runnables below.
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

    private static class GetTimeRunnable implements Runnable {
        private WeakReference<ProcessImgDialog> reference;

        GetTimeRunnable(ProcessImgDialog s) {
            reference = new WeakReference<>(s);
        }

        @Override
        public void run() {
            reference.get().runGetTime();
        }
    }

    private static class GetSysImgRunnable implements Runnable {

        private WeakReference<ProcessImgDialog> reference;
        String path;

        GetSysImgRunnable(String path, ProcessImgDialog d) {
            this.path = path;
            reference = new WeakReference<>(d);
        }

        @Override
        public void run() {
            reference.get().runGetSysImg(path);
        }
    }

    private static class GetImgRunnable implements Runnable {
        private WeakReference<ProcessImgDialog> reference;
        String path;
        int imgW, imgH;
        boolean preCrop;

        GetImgRunnable(String path, int imgW, int imgH, boolean preCrop, ProcessImgDialog d) {
            this.path = path;
            this.imgW = imgW;
            this.imgH = imgH;
            this.preCrop = preCrop;
            reference = new WeakReference<>(d);
        }

        @Override
        public void run() {
            reference.get().getImg(path, imgW, imgH, preCrop);
        }
    }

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

    private static class GetImgByCameraRunnable implements Runnable {

        private WeakReference<ProcessImgDialog> reference;

        int imgW, imgH;

        GetImgByCameraRunnable(int imgW, int imgH, ProcessImgDialog ddg) {
            this.imgW = imgW;
            this.imgH = imgH;
            reference = new WeakReference<>(ddg);
        }

        @Override
        public void run() {
            reference.get().getImgByCamera(imgW, imgH);
        }
    }

    /**
     * Slides movingImgVw from its start position toward selecedImgVw in steps from 0 to maxValue.
     */
    private class MovingImgAnimatorUpdateListener implements ValueAnimator.AnimatorUpdateListener {

        private int leftStart;
        private int topStart;
        private int leftEnd;
        private int topEnd;
        private int maxValue;

        MovingImgAnimatorUpdateListener(int leftStart, int topStart, int maxValue) {
            this.leftStart = leftStart;
            this.topStart = topStart;
            this.maxValue = maxValue;
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {

            int num = (int) animation.getAnimatedValue();

            // The target position is read again on every frame, so the slide follows the target if
            // it moves during the animation.
            int[] outLocationEnd = new int[2];
            selecedImgVw.getLocationOnScreen(outLocationEnd);
            leftEnd = outLocationEnd[0];
            topEnd = outLocationEnd[1];

            // Multiplying before dividing keeps integer precision. For example, start 100, end
            // 300, num 50 and maxValue 100 give 100 + 200 * 50 / 100 = 200.
            movingImgVwParams.leftMargin = leftStart + (leftEnd - leftStart) * num / maxValue;
            movingImgVwParams.topMargin = topStart + (topEnd - topStart) * num / maxValue;

            movingImgVw.setLayoutParams(movingImgVwParams);

            // On the final frame, scrolling is restored and the real thumbnail becomes fully
            // visible again. The flag is set before the pager is moved to the matching page
            // without animation.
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

    /**
     * Collapses the deleted thumbnail's width and margins to zero while the strip's width moves to
     * its new value.
     */
    private class DeleteImgAnimatorUpdateListener implements ValueAnimator.AnimatorUpdateListener {
        private ViewGroup.MarginLayoutParams selecedImgVwParams;
        private int hsvLytStartW;
        private int hsvLytEndW;
        private int maxValue;
        private int availableCount;
        private ViewGroup.MarginLayoutParams hsvParams;
        private ViewGroup.MarginLayoutParams hsvLytParams;

        private DeleteImgAnimatorUpdateListener(int maxValue, int hsvLytEndW, int availableCount) {
            this.maxValue = maxValue;
            selecedImgVwParams = (ViewGroup.MarginLayoutParams) selecedImgVw.getLayoutParams();
            // The starting width is captured when this listener is constructed, so it must be
            // built before the strip is resized.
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

                // Margins and width shrink linearly and reach 0 exactly when num equals maxValue.
                selecedImgVwParams.leftMargin = hsvImgMW - hsvImgMW * num / maxValue;
                selecedImgVwParams.rightMargin = hsvImgMW - hsvImgMW * num / maxValue;
                selecedImgVwParams.width = hsvImgL - hsvImgL * num / maxValue;

                selecedImgVw.setLayoutParams(selecedImgVwParams);

                hsvParams.width = hsvLytStartW + (hsvLytEndW - hsvLytStartW) * num / maxValue;
                hsv.setLayoutParams(hsvParams);
                // The inner layout's width is kept equal to the scroll view's width on every
                // frame.
                hsvLytParams.width = hsvParams.width;
                hsvLyt.setLayoutParams(hsvLytParams);

                if (num == maxValue) {
                    // Cleared before the view is removed, so later delete animations are no longer
                    // blocked even if a following step throws.
                    deleteAnim = false;
                    hsvLyt.removeView(selecedImgVw);

                    // Scrolling stays on only when more than four thumbnails remain. For example,
                    // with a thumbnail size of 100, a margin of 5 and 6 thumbnails, the content
                    // width passed on is (100 + 5 * 2) * 6 = 660.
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

    private class BackToCommunityListener implements WarningDialog.MyWarningDialogBtnListener {

        @Override
        public void onClick() {
            try {
                if (myProcessImgListener != null) {
                    myProcessImgListener.completed();
                }

                if (mDialog != null) {
                    mDialog.dismiss();
                    mDialog = null;
                }
            } catch (Exception e) {
            }
        }

    }

    /**
     * Toggles burn mode. The icon, text colour and weight follow the flag so the current mode is
     * visible.
     */
    private class BurnListener implements View.OnClickListener {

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

            try {
                if (PermissionsUtil.ifStoragePermissionGranted(mActivity)) {
                    // Two separate copies of the current paths are built, so changes to the
                    // selected list do not alter the preselected set.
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
                    mAlbumDialog.setOperationFlag(flag);
                    mAlbumDialog.showDialog();

                } else {
                    // Without storage permission the album is not opened. Instead, the permission
                    // is requested with request code 7.
                    PermissionsUtil.requestStoragePermission(mActivity, 7, screenWidth);
                }
            } catch (Exception e) {
            }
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
                // Closes the hint first, then the main dialog. Both references are nulled so a
                // second click does nothing.
                if (hintDialog != null) {
                    hintDialog.dismiss();
                    hintDialog = null;
                }

                if (mDialog != null) {
                    mDialog.dismiss();
                    mDialog = null;
                }
            } catch (Exception e) {
            }
        }

    }

    private class ConfirmSendBurnMsg implements View.OnClickListener {

        /**
         * This field shadows the outer mDialog. Only the confirmation dialog is dismissed before
         * sending.
         */
        private Dialog mDialog;

        ConfirmSendBurnMsg(Dialog subsequentDialog) {
            this.mDialog = subsequentDialog;
        }

        @Override
        public void onClick(View v) {
            mDialog.dismiss();
            mDialog = null;
            sendImg();
        }
    }

    private class LongImgZoomDialodDismissListener implements ZoomImgDialog.DialogDismissListener {

        @Override
        public void dismiss() {
        }

    }

    private CommunityActivity mActivity;
    private Dialog mDialog;
    private ProcessImgListener myProcessImgListener;
    private int screenWidth;

    private ImageButton burnImg;
    private ImageView imgVw, movingImgVw;
    private ViewGroup.MarginLayoutParams movingImgVwParams;
    private ImageView selecedImgVw;
    private Bitmap bmp;
    private TextView burnTxt;
    private MyViewPager mViewPager;
    private MyProgressDialog mMyProgressDialog;

    private ConcurrentHashMap<String, Bitmap> bmpMap = null;
    private LinearLayout shareLyt;
    private TextView shareTxt;
    private MyHorizontalScrollView hsv;
    private LinearLayout hsvLyt;

    private MyPagerAdapter myPagerAdapter;
    private float maxLongShortRate;
    private CopyOnWriteArrayList<String> imgPathList = new CopyOnWriteArrayList<String>();

    private int flag;
    private int hsvImgL;
    private int hsvImgMW;
    private boolean simpleImgMode;
    private JSONObject answer;
    private DiscussDialog.DiscussImgListener mDiscussImgListener;
    private boolean burn;
    private volatile boolean deleteAnim;
    private volatile boolean movingImgBackSelectItem;

    public void setDiscussImgListener(DiscussDialog.DiscussImgListener listener) {
        mDiscussImgListener = listener;
    }
}
