/*
 * Runs the shop verification flow as a set of bottom-sheet dialogs over a CommunityActivity.
 * showDialog shows the shop passed to setParams and two boxes for picking a business licence image
 * and a commitment letter image through AlbumDialog. The option sheets let the user view a picked
 * image, pick it again, or get the letter template as a downloaded Word file, a copied link or a
 * saved image. Submitting starts a worker thread that uploads both images with BosClient, sends
 * the shop data as encrypted JSON and reports progress and result back through MyHandler. The
 * picked bitmaps, the preview ImageViews, mDialog and mAlbumDialog are shared between the UI
 * callbacks and the worker threads, so the constructor, setParams and showDialog must run in that
 * order before any pick or submit.
 */
package com.community.dialog;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidubce.services.bos.BosClient;
import com.community.other.BaiduBosStorageUtil;
import com.community.other.GetDataFromServer;
import com.pelnoren.subtitle.Save2Local;
import com.my.other.EncryptionUtil;
import com.my.other.MyBitmapUtil;
import com.my.other.MyFileUtil;
import com.my.other.MyProgressDialog;
import com.my.other.MyToastUtil;
import com.my.other.PermissionsUtil;
import com.melvitro.memory.CommunityActivity;
import com.melvitro.memory.MyApplication;
import com.melvitro.memory.R;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;
import com.my.other.MyParamsUtil;

public class VerifyShopDialog {
    /**
     * Codes for messages that worker threads post to myHandler. handleMy switches on these values,
     * so each must stay distinct.
     */
    private final int MSG_TOAST = 1;
    private final int MSG_SAVE_IMG = 2;
    private final int MSG_UPLOAD_SUCCESSFULLY = 3;
    private final int MSG_SHOW_PROGRESS = 4;
    private final int MSG_HIDE_PROGRESS = 5;
    private final int MSG_UPLOAD_FAILED = 6;
    private CommunityActivity mActivity;
    private MyHandler myHandler;
    private MyProgressDialog mMyProgressDialog;
    private int screenWidth, screenHeight;
    private int titleMarginTop, navigationBarH;
    private String mUserPhone;
    /**
     * The verification sheet built by showDialog. sendFile dismisses it and sets it to null before
     * uploading. The other sheets declare a local variable with the same name that hides this
     * field, so they never replace it.
     */
    private Dialog mDialog;
    /**
     * Shop coordinates from setParams. sendFile refuses to upload when either one is exactly 0.
     */
    private double lat, lon;
    private String title, adress, poiIdGaode, province, city;// 店铺信息
    /**
     * Side length in pixels of each square preview box, set once in the constructor.
     */
    private int fileImgL;
    /**
     * Preview views looked up in showDialog. The two pick listeners resize and fill them, so they
     * stay null until showDialog has run.
     */
    private ImageView fileImg1, fileImg2;
    /**
     * Full-size picked images that are compressed for upload. Each stays null until the user picks
     * one, and runUploadFile recycles both and resets them to null after every attempt, whether it
     * succeeds or fails.
     */
    private Bitmap bmpBusinessLicense = null;
    private Bitmap bmpCommitmentLetter = null;
    /**
     * The album picker opened most recently from an option sheet. Each pick listener dismisses
     * whatever instance this field holds when its callback fires.
     */
    private AlbumDialog mAlbumDialog;

    /**
     * Copies the screen metrics, insets and user phone from the activity once, so later changes to
     * those activity fields are not seen here.
     */
    public VerifyShopDialog(CommunityActivity activity) {
        mActivity = activity;
        screenWidth = mActivity.screenWidth;
        screenHeight = mActivity.screenHeight;
        mUserPhone = mActivity.mUserPhone;
        titleMarginTop = mActivity.titleMarginTop;
        navigationBarH = mActivity.navigationBarH;
        // For example, a 1080 px wide screen gives (int)(1080 * 0.35) = 378 px.
        fileImgL = (int) (screenWidth * 0.35f);
        // The handler is created here, so it is tied to the looper of the constructing thread.
        // Worker threads post UI work through it instead of touching views directly.
        myHandler = new MyHandler(this);
        mMyProgressDialog = new MyProgressDialog(mActivity, screenWidth);
    }

    /**
     * Stores the selected shop. This must be called before showDialog, which copies title and
     * adress into the sheet, and before submitting, which checks these values and sends all of
     * them to the server.
     */
    public void setParams(double lat, double lon, String title, String adress, String poiIdGaode, String province, String city) {
        this.lat = lat;
        this.lon = lon;
        this.title = title;
        this.adress = adress;
        this.poiIdGaode = poiIdGaode;
        this.province = province;
        this.city = city;
    }

    /**
     * Static class holding only a weak reference, so queued messages do not keep the dialog object
     * reachable. A message that arrives after the object has been collected is dropped.
     */
    private static class MyHandler extends Handler {
        private WeakReference<VerifyShopDialog> reference;

        MyHandler(VerifyShopDialog dialog) {
            reference = new WeakReference<>(dialog);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            VerifyShopDialog d = reference.get();
            if (d != null) {
                d.handleMy(msg);
            }
        }
    }

    /**
     * Runs on the handler's thread and turns worker results into UI actions: toasts, saving an
     * image, and showing or closing the progress dialog.
     */
    private void handleMy(Message msg) {
        switch (msg.what) {
            case MSG_TOAST:
                MyToastUtil.showToast(mActivity, String.valueOf(msg.obj), screenWidth);
                break;
            case MSG_SAVE_IMG:
                // msg.obj is the template bitmap fetched by runDownloadImg. Save2Local writes it
                // to local storage.
                new Save2Local(screenWidth, mActivity).saveImageWithoutLoadingImg((Bitmap) msg.obj, screenWidth, false);
                break;
            case MSG_UPLOAD_SUCCESSFULLY:
                // The progress dialog is closed before the success sheet opens, so the sheet does
                // not appear under the spinner.
                mMyProgressDialog.closeProgressWithMinInterval();
                uploadSuccessDialog();
                break;
            case MSG_SHOW_PROGRESS:
                mMyProgressDialog.showProgress();
                break;
            case MSG_HIDE_PROGRESS:
                mMyProgressDialog.closeProgressWithMinInterval();
                break;
            case MSG_UPLOAD_FAILED:
                mMyProgressDialog.closeProgressWithMinInterval();
                MyToastUtil.showToast(mActivity, "上传失败", screenWidth);
                break;
            default:
                break;
        }
    }

    /**
     * 上传店铺成功弹窗
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void uploadSuccessDialog() {
        // Builds a bottom sheet from the shared options layout with an icon, a title and a single
        // confirm row that only closes the sheet.
        View mView = LayoutInflater.from(mActivity).inflate(R.layout.dialog_show_options, null, true);
        mView.setBackgroundResource(R.drawable.dialog_bg20);

        // icon
        int iconL = (int) (screenWidth * 0.075f);
        // The icon is square, 7.5% of the screen width on each side, for example 81 px on a 1080
        // px screen.
        View icon = mView.findViewById(R.id.dialog_show_options_icon);
        ViewGroup.MarginLayoutParams iconParams = (ViewGroup.MarginLayoutParams) icon.getLayoutParams();
        iconParams.width = iconL;
        iconParams.height = iconL;
        iconParams.topMargin = (int) (screenWidth * 0.15f);
        icon.setLayoutParams(iconParams);
        icon.setBackgroundResource(R.drawable.share_to_cmnty_successfully);
        icon.setAlpha(0.88f);
        icon.setVisibility(View.VISIBLE);

        // title
        TextView title = mView.findViewById(R.id.dialog_show_options_title);
        title.setText("上传成功并开始审核");
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.032f * screenWidth);
        title.setPadding(0, (int) (screenWidth * 0.066f), 0, 0);
        title.setVisibility(View.VISIBLE);

        int containerMT = (int) (screenWidth * 0.02f), containerMB = (int) (screenWidth * 0.04f);
        LinearLayout container = mView.findViewById(R.id.dialog_show_options_container);
        ViewGroup.MarginLayoutParams containerParams = (ViewGroup.MarginLayoutParams) container.getLayoutParams();
        containerParams.setMargins(0, containerMT, 0, containerMB);
        container.setLayoutParams(containerParams);
        // Local dialog that hides the field of the same name. The confirm row receives this
        // instance, so it closes only this sheet.
        Dialog mDialog = new Dialog(mActivity, R.style.bottom_dialog);
        int i = (int) (screenWidth * 0.06f);
        // confirm
        TextView textView = new TextView(mActivity);
        textView.setTextColor(0xff333333);
        textView.setPadding(0, (int) (screenWidth * 0.07f), 0, (int) (screenWidth * 0.11f));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.033f * screenWidth);
        textView.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        textView.setLayoutParams(params);
        textView.setAlpha(0.80f);
        textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        textView.setText("确认");
        textView.setOnClickListener(new ConfirmListener(mDialog));
        container.addView(textView);

        mDialog.setContentView(mView);
        mDialog.setCanceledOnTouchOutside(true);
        mDialog.setCancelable(true);
        mDialog.show();

        Window w = mDialog.getWindow();
        WindowManager.LayoutParams lp = w.getAttributes();
        // Full screen width with bottom gravity makes the window sit as a sheet along the bottom
        // edge. The attributes are set after show(), when the window has been set up.
        lp.width = (int) (screenWidth * 1.0f);
        lp.gravity = Gravity.BOTTOM;
        w.setAttributes(lp);
        // 改变状态栏颜色
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                w.setStatusBarColor(Color.TRANSPARENT);
                w.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                w.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                containerParams.setMargins(0, containerMT, 0, navigationBarH + containerMB);
                container.setLayoutParams(containerParams);
            } catch (Exception ignored) {
            }
        }
        // Sets the enter and exit animation style on the window that is already shown.
        w.setWindowAnimations(R.style.dialogWindowAnim3);
    }

    /**
     * Holds the sheet it must close. Its reference is dropped after dismissal, and any exception
     * from dismiss is swallowed.
     */
    private class ConfirmListener implements View.OnClickListener {
        Dialog mDialog;

        ConfirmListener(Dialog mDialog) {
            this.mDialog = mDialog;
        }

        @Override
        public void onClick(View v) {
            try {
                mDialog.dismiss();
                mDialog = null;
            } catch (Exception ignore) {
            }
        }
    }

    /**
     * Builds and shows the verification sheet. It fills in the shop title and address, sizes the
     * two image boxes, and sends clicks on both boxes and the submit row to one shared
     * UploadFileListener.
     */
    public void showDialog() {
        // The application-wide flag stops a second sheet from opening while it is set. This class
        // sets it and never clears it; it only schedules MyApplication's task on the shared timer
        // at the end.
        if (!MyApplication.isShowingDialog) {
            MyApplication.isShowingDialog = true;

            View mView = LayoutInflater.from(mActivity).inflate(R.layout.dialog_verify_shop, null, true);
            // 选择的位置
            LinearLayout poiLyt = mView.findViewById(R.id.verify_shop_lyt);
            // The left inset is 8.8% of the width, for example 95 px on a 1080 px screen. The file
            // row below reuses it so both rows line up.
            int poiLytMW = (int) (screenWidth * 0.088f);
            ViewGroup.MarginLayoutParams poiLytParams = (ViewGroup.MarginLayoutParams) poiLyt.getLayoutParams();
            poiLytParams.setMargins(poiLytMW, (int) (screenWidth * 0.2f), (int) (screenWidth * 0.1f), 0);
            poiLyt.setLayoutParams(poiLytParams);
            TextView titleTxtVw = poiLyt.findViewById(R.id.verify_shop_title);
            titleTxtVw.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth * 0.033f);
            titleTxtVw.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            titleTxtVw.setLineSpacing(screenWidth * 0.015f, 1f);
            // Uses title and adress exactly as setParams stored them, so setParams has to be
            // called before this method.
            titleTxtVw.setText(title);
            TextView desc = poiLyt.findViewById(R.id.verify_shop_desc);
            desc.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth * 0.031f);
            desc.setLineSpacing(screenWidth * 0.015f, 1f);
            desc.setPadding(0, (int) (screenWidth * 0.05f), 0, 0);
            desc.setText(adress);
            // 上传的文件
            LinearLayout fileLyt = mView.findViewById(R.id.verify_shop_file_lyt);
            ViewGroup.MarginLayoutParams fileLytParams = (ViewGroup.MarginLayoutParams) fileLyt.getLayoutParams();
            fileLytParams.setMargins(poiLytMW, (int) (screenWidth * 0.088f), 0, 0);
            fileLyt.setLayoutParams(fileLytParams);
            LinearLayout fileLyt1 = fileLyt.findViewById(R.id.verify_shop_file_lyt1), fileLyt2 = fileLyt.findViewById(R.id.verify_shop_file_lyt2);
            ViewGroup.MarginLayoutParams fileLyt2Params = (ViewGroup.MarginLayoutParams) fileLyt2.getLayoutParams();
            fileLyt2Params.setMargins((int) (screenWidth * 0.05f), 0, 0, 0);
            fileLyt2.setLayoutParams(fileLyt2Params);
            // Before any pick, each box is padded by 14% of the width on every side. In a 378 px
            // box on a 1080 px screen that is 151 px per side, leaving a 76 px area for the
            // placeholder. The pick listeners remove this padding.
            int fileImgP = (int) (screenWidth * 0.14f);
            // Saved in fields because the pick listeners resize and fill these views later.
            fileImg1 = fileLyt1.findViewById(R.id.verify_shop_file_img1);
            fileImg2 = fileLyt2.findViewById(R.id.verify_shop_file_img2);
            fileImg1.setPadding(fileImgP, fileImgP, fileImgP, fileImgP);
            fileImg2.setPadding(fileImgP, fileImgP, fileImgP, fileImgP);
            ViewGroup.MarginLayoutParams fileImg1arams = (ViewGroup.MarginLayoutParams) fileImg1.getLayoutParams();
            fileImg1arams.width = fileImgL;
            fileImg1arams.height = fileImgL;
            fileImg1.setLayoutParams(fileImg1arams);
            ViewGroup.MarginLayoutParams fileImg2arams = (ViewGroup.MarginLayoutParams) fileImg2.getLayoutParams();
            fileImg2arams.width = fileImgL;
            fileImg2arams.height = fileImgL;
            fileImg2.setLayoutParams(fileImg2arams);
            float fileTxtSize = screenWidth * 0.030f;
            int fileTxtPT = (int) (screenWidth * 0.035f);
            TextView fileTxt1 = fileLyt1.findViewById(R.id.verify_shop_file_txt1), fileTxt2 = fileLyt2.findViewById(R.id.verify_shop_file_txt2);
            fileTxt1.setTextSize(TypedValue.COMPLEX_UNIT_PX, fileTxtSize);
            fileTxt2.setTextSize(TypedValue.COMPLEX_UNIT_PX, fileTxtSize);
            fileTxt1.setPadding(0, fileTxtPT, 0, 0);
            fileTxt2.setPadding(0, fileTxtPT, 0, 0);
            // One listener instance serves all three clickable views and chooses its action by
            // view id.
            UploadFileListener mUploadFileListener = new UploadFileListener();
            fileLyt1.setOnClickListener(mUploadFileListener);
            fileLyt2.setOnClickListener(mUploadFileListener);
            // 提交
            int confirmBtnMT = (int) (screenWidth * 0.15f), confirmBtnMB = (int) (screenWidth * 0.18f);
            RelativeLayout confirmLyt = mView.findViewById(R.id.verify_shop_confirm_lyt);
            ViewGroup.MarginLayoutParams confirmLytParams = (ViewGroup.MarginLayoutParams) confirmLyt.getLayoutParams();
            confirmLytParams.height = (int) (screenWidth * 0.12f);
            confirmLytParams.setMargins(0, confirmBtnMT, 0, confirmBtnMB);
            confirmLyt.setLayoutParams(confirmLytParams);
            confirmLyt.setOnClickListener(mUploadFileListener);
            TextView confirmBtn = confirmLyt.findViewById(R.id.verify_shop_confirm_btn);
            confirmBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.031f * screenWidth);
            confirmBtn.setAlpha(0.95f);
            confirmBtn.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            confirmBtn.setPadding((int) (screenWidth * 0.082f), 0, (int) (screenWidth * 0.05f), 0);
            int comfirmFlagVwL = (int) (screenWidth * 0.026f);
            View comfirmFlagVw = confirmLyt.findViewById(R.id.verify_shop_confirm_flag);
            ViewGroup.MarginLayoutParams comfirmFlagVwParams = (ViewGroup.MarginLayoutParams) comfirmFlagVw.getLayoutParams();
            comfirmFlagVwParams.width = comfirmFlagVwL;
            comfirmFlagVwParams.height = comfirmFlagVwL;
            comfirmFlagVwParams.setMargins((int) (screenWidth * 0.04f), 0, 0, 0);
            comfirmFlagVw.setLayoutParams(comfirmFlagVwParams);

            // Kept in the field so sendFile can dismiss it before the upload starts.
            mDialog = new Dialog(mActivity, R.style.bottom_dialog);
            mDialog.setContentView(mView);
            mDialog.setOnDismissListener(new MyDismiss());
            mDialog.setCanceledOnTouchOutside(true);
            mDialog.setCancelable(true);
            mDialog.show();
            Window w = mDialog.getWindow();
            WindowManager.LayoutParams lp = w.getAttributes();
            // Width and gravity make the sheet span the bottom edge. They are applied after
            // show(), as in the other sheets.
            lp.width = screenWidth;
            lp.gravity = Gravity.BOTTOM;
            w.setAttributes(lp);
            // 改变状态栏颜色
            try {
                // Same system bar setup as the other sheets, but the extra navigation bar height
                // is added to the submit row's bottom margin, which keeps the button above the
                // bar.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                    w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    w.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                    w.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                    confirmLytParams.setMargins(0, confirmBtnMT, 0, navigationBarH + confirmBtnMB);
                    confirmLyt.setLayoutParams(confirmLytParams);
                }
            } catch (Exception ignore) {
            }
            w.setWindowAnimations(R.style.dialogWindowAnim3);
            // Schedules MyApplication's task on the shared timer to run 333 ms from now.
            MyApplication.SHOW_DIALOG_FLAG_TIMER.schedule(new MyApplication.SetShowDialogFlagTimeTask(), 333);
        }
    }

    /**
     * Registered as the verification sheet's dismiss listener. Its callback has an empty body, so
     * closing the sheet does nothing else.
     */
    class MyDismiss implements DialogInterface.OnDismissListener {
        @Override
        public void onDismiss(DialogInterface dialog) {
        }
    }

    /**
     * Maps clicks by view id: the licence box opens its option sheet, the letter box opens its
     * sheet, and the submit row calls sendFile.
     */
    private class UploadFileListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.verify_shop_file_lyt1:
                    showUploadFile1Dialog();
                    break;
                case R.id.verify_shop_file_lyt2:
                    showUploadFile2Dialog();
                    break;
                case R.id.verify_shop_confirm_lyt:
                    sendFile();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Checks the inputs in a fixed order and shows a toast for the first one that fails: licence
     * image, then letter image, then shop data. Only when all checks pass does it close the sheet
     * and start the upload.
     */
    private void sendFile() {
        try {
            if (bmpBusinessLicense == null) {
                MyToastUtil.showToast(mActivity, "请上传营业执照", screenWidth);
            } else if (bmpCommitmentLetter == null) {
                MyToastUtil.showToast(mActivity, "请上传承诺函", screenWidth);
            } else if (poiIdGaode.isEmpty() || title.isEmpty() || adress.isEmpty() || lat == 0 || lon == 0) {
                MyToastUtil.showToast(mActivity, "商家信息有误", screenWidth);
            } else {
                // The sheet is dismissed and released first. The upload then runs on a new thread
                // because it does network I/O.
                mDialog.dismiss();
                mDialog = null;
                new Thread(new UploadFileRunnable(VerifyShopDialog.this)).start();
            }
        } catch (Exception ignore) {
        }
    }

    /**
     * Holds the dialog only through a weak reference and calls runUploadFile on the worker thread.
     */
    private static class UploadFileRunnable implements Runnable {
        private WeakReference<VerifyShopDialog> reference;

        UploadFileRunnable(VerifyShopDialog dialog) {
            reference = new WeakReference<>(dialog);
        }

        @Override
        public void run() {
            reference.get().runUploadFile();
        }
    }

    /**
     * Runs on a worker thread. It uploads both images, then posts the shop data and reports the
     * outcome only through handler messages. Any exception, including a JSON or network failure,
     * ends in MSG_UPLOAD_FAILED.
     */
    private void runUploadFile() {
        ByteArrayOutputStream outStream1 = null, outStream2 = null;
        try {
            // Progress is shown through the handler because this thread must not touch views.
            myHandler.sendEmptyMessage(MSG_SHOW_PROGRESS);
            BaiduBosStorageUtil mSaveImageUtil = new BaiduBosStorageUtil();
            // The endpoint host is passed to BaiduBosStorageUtil as given, and the one client
            // serves both uploads.
            BosClient c = mSaveImageUtil.createBosClient("bj.bcebos.com");
            outStream1 = new ByteArrayOutputStream();
            // Compressed at JPEG quality 100 into memory. The stored full-size bitmap is what gets
            // uploaded, not the scaled preview.
            bmpBusinessLicense.compress(Bitmap.CompressFormat.JPEG, 100, outStream1);
            // The object name depends only on the user phone plus a fixed suffix, "_1" for the
            // licence and "_2" for the letter, so one user's files always get the same two names.
            mSaveImageUtil.putObject(c, mUserPhone + "_1.jpg", outStream1.toByteArray(), "shopverify2");
            outStream2 = new ByteArrayOutputStream();
            bmpCommitmentLetter.compress(Bitmap.CompressFormat.JPEG, 100, outStream2);
            mSaveImageUtil.putObject(c, mUserPhone + "_2.jpg", outStream2.toByteArray(), "shopverify2");

            // The JSON key names, including "adress", are sent exactly as written here.
            JSONObject jObject = new JSONObject();
            jObject.put("phone", mUserPhone);
            jObject.put("lat", lat);
            jObject.put("lon", lon);
            jObject.put("title", title);
            jObject.put("adress", adress);
            jObject.put("poiIdGaode", poiIdGaode);
            jObject.put("province", province);
            jObject.put("city", city);
            // The JSON text is encrypted with EncryptionUtil.encryptByAES and appended as the
            // params query value.
            String strUrl = "https://memory-app.example/memory/verify_shop?params=" + EncryptionUtil.encryptByAES(jObject.toString(), "AES_KEY_16_BYTES");
            String result = GetDataFromServer.getAesStringFromServer(strUrl);
            // The response must be a JSON object with a nested "verifyShop" object that holds a
            // string "status". If either is missing, the call throws and the failure branch in the
            // catch runs.
            JSONObject jResult = new JSONObject(result);
            jObject = (JSONObject) jResult.get("verifyShop");
            // Only the exact status string "1600" counts as success. Any other value posts
            // MSG_UPLOAD_FAILED.
            if ("1600".equals(jObject.getString("status"))) {
                myHandler.sendEmptyMessage(MSG_UPLOAD_SUCCESSFULLY);
            } else {
                myHandler.sendEmptyMessage(MSG_UPLOAD_FAILED);
            }
        } catch (Exception e) {
            myHandler.sendEmptyMessage(MSG_UPLOAD_FAILED);
        } finally {
            try {
                if (outStream1 != null) {
                    outStream1.close();
                }
                if (outStream2 != null) {
                    outStream2.close();
                }
            } catch (Exception ignore) {
            }
            // Runs after both success and failure, so the user must pick both images again before
            // submitting again. Recycling frees the pixel memory of the full-size bitmaps.
            try {
                bmpBusinessLicense.recycle();
                bmpBusinessLicense = null;
                bmpCommitmentLetter.recycle();
                bmpCommitmentLetter = null;
            } catch (Exception ignore) {
            }
        }
    }

    /**
     * 点击上传营业执照图片文件
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void showUploadFile1Dialog() {
        View mView = LayoutInflater.from(mActivity).inflate(R.layout.dialog_show_options, null, true);
        mView.setBackgroundResource(R.drawable.dialog_bg20);
        // options
        int containerMT = (int) (screenWidth * 0.12f), containerMB = (int) (screenWidth * 0.15f);
        LinearLayout container = mView.findViewById(R.id.dialog_show_options_container);
        ViewGroup.MarginLayoutParams containerParams = (ViewGroup.MarginLayoutParams) container.getLayoutParams();
        containerParams.setMargins(0, containerMT, 0, containerMB);
        container.setLayoutParams(containerParams);
        float txtSize = 0.030f * screenWidth;
        // A local dialog that hides the field of the same name. Each option's listener receives it
        // so the listener can close this sheet before acting.
        Dialog mDialog = new Dialog(mActivity, R.style.bottom_dialog);
        TextView textView;
        LinearLayout.LayoutParams params;
        int p = (int) (screenWidth * 0.06f);
        // Checked only when the sheet is built, so the view option appears only if an image was
        // picked before this tap.
        if (bmpBusinessLicense != null) {
            textView = new TextView(mActivity);
            textView.setTextColor(0xff333333);
            textView.setPadding(0, p, 0, p);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize);
            textView.setGravity(Gravity.CENTER);
            params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            textView.setLayoutParams(params);
            textView.setAlpha(0.80f);
            textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            textView.setText("查看图片");
            container.addView(textView);
            // Flag 7 opens the zoom view of the licence image.
            textView.setOnClickListener(new HandleUploadFileListener(mDialog, 7));
        }
        textView = new TextView(mActivity);
        textView.setTextColor(0xff333333);
        textView.setPadding(0, p, 0, p);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize);
        textView.setGravity(Gravity.CENTER);
        params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        textView.setLayoutParams(params);
        textView.setAlpha(0.80f);
        textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        textView.setText("上传营业执照扫描件或照片");
        // Flag 3 opens the album picker for the licence.
        textView.setOnClickListener(new HandleUploadFileListener(mDialog, 3));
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
        // 改变状态栏颜色
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                w.setStatusBarColor(Color.TRANSPARENT);
                w.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                w.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                containerParams.setMargins(0, containerMT, 0, navigationBarH + containerMB);
                container.setLayoutParams(containerParams);
            } catch (Exception ignored) {
            }
        }
        w.setWindowAnimations(R.style.dialogWindowAnim3);
    }

    /**
     * 点击上传承诺函文件
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void showUploadFile2Dialog() {
        View mView = LayoutInflater.from(mActivity).inflate(R.layout.dialog_show_options, null, true);
        mView.setBackgroundResource(R.drawable.dialog_bg20);
        // options
        int containerMT = (int) (screenWidth * 0.12f), containerMB = (int) (screenWidth * 0.15f);
        LinearLayout container = mView.findViewById(R.id.dialog_show_options_container);
        ViewGroup.MarginLayoutParams containerParams = (ViewGroup.MarginLayoutParams) container.getLayoutParams();
        containerParams.setMargins(0, containerMT, 0, containerMB);
        container.setLayoutParams(containerParams);
        float txtSize = 0.030f * screenWidth;
        Dialog mDialog = new Dialog(mActivity, R.style.bottom_dialog);
        TextView textView;
        LinearLayout.LayoutParams params;
        int p = (int) (screenWidth * 0.06f);
        if (bmpCommitmentLetter != null) {
            textView = new TextView(mActivity);
            textView.setTextColor(0xff333333);
            textView.setPadding(0, p, 0, p);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize);
            textView.setGravity(Gravity.CENTER);
            params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            textView.setLayoutParams(params);
            textView.setAlpha(0.80f);
            textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            textView.setText("查看图片");
            container.addView(textView);
            // Flag 8 opens the zoom view of the letter image.
            textView.setOnClickListener(new HandleUploadFileListener(mDialog, 8));
        }
        textView = new TextView(mActivity);
        textView.setTextColor(0xff333333);
        textView.setPadding(0, p, 0, p);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize);
        textView.setGravity(Gravity.CENTER);
        params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        textView.setLayoutParams(params);
        textView.setAlpha(0.80f);
        textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        textView.setText("上传承诺函扫描件或照片");
        container.addView(textView);
        // Flag 1 opens the album picker for the letter.
        textView.setOnClickListener(new HandleUploadFileListener(mDialog, 1));
        TextView textView1 = new TextView(mActivity);
        textView1.setTextColor(0xff333333);
        textView1.setPadding(0, p, 0, p);
        textView1.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize);
        textView1.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        textView1.setLayoutParams(params1);
        textView1.setAlpha(0.80f);
        textView1.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        textView1.setText("承诺函模板");
        container.addView(textView1);
        // Flag 2 opens the template download sheet.
        textView1.setOnClickListener(new HandleUploadFileListener(mDialog, 2));
        mDialog.setContentView(mView);
        mDialog.setCanceledOnTouchOutside(true);
        mDialog.setCancelable(true);
        mDialog.show();
        Window w = mDialog.getWindow();
        WindowManager.LayoutParams lp = w.getAttributes();
        lp.width = (int) (screenWidth * 1.0f);
        lp.gravity = Gravity.BOTTOM;
        w.setAttributes(lp);
        // 改变状态栏颜色
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                w.setStatusBarColor(Color.TRANSPARENT);
                w.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                w.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                containerParams.setMargins(0, containerMT, 0, navigationBarH + containerMB);
                container.setLayoutParams(containerParams);
            } catch (Exception ignored) {
            }
        }
        w.setWindowAnimations(R.style.dialogWindowAnim3);
    }

    /**
     * Shared click handler for the option rows. The integer flag set when a row is built chooses
     * the action, and the handler always closes the sheet it was given first.
     */
    private class HandleUploadFileListener implements View.OnClickListener {
        Dialog mDialog;
        int flag;

        HandleUploadFileListener(Dialog mDialog, int flag) {
            this.mDialog = mDialog;
            this.flag = flag;
        }

        @Override
        public void onClick(View v) {
            try {
                // Closing the sheet comes first so the picker or the next sheet does not open on
                // top of it. Any exception here or in the chosen action is swallowed silently.
                mDialog.dismiss();
                switch (flag) {
                    case 1:// 上传承诺函扫描件或照片
                        // A fresh picker is created each time and stored in mAlbumDialog, which
                        // MyVerifyShopListener1 later dismisses. A picked image goes to the letter
                        // slot.
                        mAlbumDialog = new AlbumDialog(mActivity);
                        mAlbumDialog.setSimpleImgMode(true);// 快速选择图片模式
                        mAlbumDialog.setOperationFlag(MyParamsUtil.RC_OPEN_ALBUM_FOR_VERIFY_SHOP);
                        mAlbumDialog.setVerifyShopListener(new MyVerifyShopListener1());
                        mAlbumDialog.showDialog();
                        break;
                    case 2:// 承诺函模板
                        showDownloadCommitmentLetterDialog();
                        break;
                    case 3:// 上传营业执照扫描件或照片
                        // Same as flag 1, but MyVerifyShopListener3 puts the picked image in the
                        // licence slot.
                        mAlbumDialog = new AlbumDialog(mActivity);
                        mAlbumDialog.setSimpleImgMode(true);// 快速选择图片模式
                        mAlbumDialog.setOperationFlag(MyParamsUtil.RC_OPEN_ALBUM_FOR_VERIFY_SHOP);
                        mAlbumDialog.setVerifyShopListener(new MyVerifyShopListener3());
                        mAlbumDialog.showDialog();
                        break;
                    case 4:// 下载承诺函模板word文件
                        // Without storage permission this only requests it and downloads nothing,
                        // so the user has to tap again after granting it.
                        if (PermissionsUtil.ifStoragePermissionGranted(mActivity)) {
                            new Thread(new DownloadFileRunnable(VerifyShopDialog.this)).start();
                        } else {
                            PermissionsUtil.requestStoragePermission(mActivity, PermissionsUtil.RC_REQUEST_STORAGE_PERMISSIONS, screenWidth);
                        }
                        break;
                    case 5:// 复制承诺函模板word文件下载链接
                        ClipboardManager cm = (ClipboardManager) mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
                        // Puts the template download link on the clipboard under the label
                        // "Label", then confirms with a toast.
                        ClipData mClipData = ClipData.newPlainText("Label", "https://files.example/shop/%E6%89%BF%E8%AF%BA%E5%87%BD.docx");
                        cm.setPrimaryClip(mClipData);
                        MyToastUtil.showToast(mActivity, "复制成功", screenWidth);
                        break;
                    case 6:// 下载承诺函模板图片
                        // The image download runs on a worker thread. The bitmap comes back
                        // through MSG_SAVE_IMG to be saved.
                        new Thread(new DownloadImgRunnable(VerifyShopDialog.this)).start();
                        break;
                    case 7:// 显示图片
                        // Uses the field as it is when tapped. If it has since been reset to null,
                        // showBmpDialog throws and swallows the error, so nothing opens.
                        showBmpDialog(bmpBusinessLicense);
                        break;
                    case 8:// 显示图片
                        showBmpDialog(bmpCommitmentLetter);
                        break;
                }
            } catch (Exception ignore) {
            }
        }
    }

    /**
     * Receives the letter image from the album picker. It closes the picker, keeps the full bitmap
     * for upload, and shows a scaled preview in the second box.
     */
    private class MyVerifyShopListener1 implements VerifyShopListener {
        @Override
        public void confirm(Bitmap bmp) {
            mAlbumDialog.dismissDialogDelay(R.style.dialogWindowAnim7, 10);
            bmpCommitmentLetter = bmp;
            // A portrait image keeps its aspect ratio at full box height. For example, a 600x900
            // bitmap in a 378 px box gets width 378 * 600 / 900 = 252. Landscape and square images
            // get the full square box, and FIT_CENTER letterboxes them inside it.
            int w = bmp.getWidth(), h = bmp.getHeight();
            if (h > w) {
                ViewGroup.MarginLayoutParams fileImg2arams = (ViewGroup.MarginLayoutParams) fileImg2.getLayoutParams();
                fileImg2arams.width = fileImgL * w / h;
                fileImg2arams.height = fileImgL;
                fileImg2.setLayoutParams(fileImg2arams);
            } else {
                ViewGroup.MarginLayoutParams fileImg2arams = (ViewGroup.MarginLayoutParams) fileImg2.getLayoutParams();
                fileImg2arams.width = fileImgL;
                fileImg2arams.height = fileImgL;
                fileImg2.setLayoutParams(fileImg2arams);
            }
            // Removes the placeholder padding and background set before the first pick, so the
            // image fills the box.
            fileImg2.setPadding(0, 0, 0, 0);
            fileImg2.setScaleType(ImageView.ScaleType.FIT_CENTER);
            fileImg2.setBackgroundColor(Color.TRANSPARENT);
            // Only the preview is scaled to fileImgL. The stored bitmap stays at full size for
            // compression and upload.
            fileImg2.setImageBitmap(MyBitmapUtil.scaleBitmap(bmp, fileImgL));
        }
    }

    /**
     * Same as MyVerifyShopListener1, but for the licence image and the first box.
     */
    private class MyVerifyShopListener3 implements VerifyShopListener {
        @Override
        public void confirm(Bitmap bmp) {
            mAlbumDialog.dismissDialogDelay(R.style.dialogWindowAnim7, 10);
            bmpBusinessLicense = bmp;
            int w = bmp.getWidth(), h = bmp.getHeight();
            if (h > w) {
                ViewGroup.MarginLayoutParams fileImg1arams = (ViewGroup.MarginLayoutParams) fileImg1.getLayoutParams();
                fileImg1arams.width = fileImgL * w / h;
                fileImg1arams.height = fileImgL;
                fileImg1.setLayoutParams(fileImg1arams);
            } else {
                ViewGroup.MarginLayoutParams fileImg1arams = (ViewGroup.MarginLayoutParams) fileImg1.getLayoutParams();
                fileImg1arams.width = fileImgL;
                fileImg1arams.height = fileImgL;
                fileImg1.setLayoutParams(fileImg1arams);
            }

            fileImg1.setPadding(0, 0, 0, 0);
            fileImg1.setScaleType(ImageView.ScaleType.FIT_CENTER);
            fileImg1.setBackgroundColor(Color.TRANSPARENT);
            fileImg1.setImageBitmap(MyBitmapUtil.scaleBitmap(bmp, fileImgL));
        }
    }

    /**
     * Opens a zoom view of a picked image. It passes a mutable copy, so the zoom dialog never
     * receives the instance kept for upload. A null or recycled bitmap makes copy throw, and the
     * error is swallowed.
     */
    private void showBmpDialog(Bitmap b) {
        try {
            // The insets are 10% of the width plus the status area on top and the navigation bar
            // at the bottom. The available height is screenHeight - 25% of width - both insets.
            // For example, 2340 - 270 - 80 - 126 = 1864 px on a 1080x2340 screen.
            ZoomImgDialog mZoomSingleImgDialog = new ZoomImgDialog(mActivity, (int) (screenWidth * 0.1f) + titleMarginTop, (int) (screenWidth * 0.1f) + navigationBarH, screenWidth, navigationBarH);
            mZoomSingleImgDialog.setViewBgColor(0xff111111);
            mZoomSingleImgDialog.showDialog(b.copy(b.getConfig(), true), screenHeight - (int) (screenWidth * 0.25f) - titleMarginTop - navigationBarH);
        } catch (Exception ignore) {
        }
    }

    /**
     * 下载
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void showDownloadCommitmentLetterDialog() {
        View mView = LayoutInflater.from(mActivity).inflate(R.layout.dialog_show_options, null, true);
        mView.setBackgroundResource(R.drawable.dialog_bg20);

        // options
        int containerMT = (int) (screenWidth * 0.12f), containerMB = (int) (screenWidth * 0.15f);
        LinearLayout container = mView.findViewById(R.id.dialog_show_options_container);
        ViewGroup.MarginLayoutParams containerParams = (ViewGroup.MarginLayoutParams) container.getLayoutParams();
        containerParams.setMargins(0, containerMT, 0, containerMB);
        container.setLayoutParams(containerParams);
        float txtSize = 0.030f * screenWidth;
        // Local dialog that hides the field. Each row's listener closes it before acting.
        Dialog mDialog = new Dialog(mActivity, R.style.bottom_dialog);
        TextView textView;
        LinearLayout.LayoutParams params;
        int p = (int) (screenWidth * 0.06f);
        // 下载word文件
        textView = new TextView(mActivity);
        textView.setTextColor(0xff333333);
        textView.setPadding(0, p, 0, p);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize);
        textView.setGravity(Gravity.CENTER);
        params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        textView.setLayoutParams(params);
        textView.setAlpha(0.80f);
        textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        textView.setText("下载承诺函模板word文件");
        container.addView(textView);
        textView.setOnClickListener(new HandleUploadFileListener(mDialog, 4));
        // 复制承诺函模板word文件下载链接
        textView = new TextView(mActivity);
        textView.setTextColor(0xff333333);
        textView.setPadding(0, p, 0, p);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize);
        textView.setGravity(Gravity.CENTER);
        params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        textView.setLayoutParams(params);
        textView.setAlpha(0.80f);
        textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        textView.setText("复制承诺函模板word文件下载链接");
        container.addView(textView);
        textView.setOnClickListener(new HandleUploadFileListener(mDialog, 5));
        // 下载承诺函模板图片
        textView = new TextView(mActivity);
        textView.setTextColor(0xff333333);
        textView.setPadding(0, p, 0, p);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize);
        textView.setGravity(Gravity.CENTER);
        params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        textView.setLayoutParams(params);
        textView.setAlpha(0.80f);
        textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        textView.setText("下载承诺函模板图片");
        container.addView(textView);
        textView.setOnClickListener(new HandleUploadFileListener(mDialog, 6));

        mDialog.setContentView(mView);
        mDialog.setCanceledOnTouchOutside(true);
        mDialog.setCancelable(true);
        mDialog.show();
        Window w = mDialog.getWindow();
        WindowManager.LayoutParams lp = w.getAttributes();
        lp.width = (int) (screenWidth * 1.0f);
        lp.gravity = Gravity.BOTTOM;
        w.setAttributes(lp);
        // 改变状态栏颜色
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                w.setStatusBarColor(Color.TRANSPARENT);
                w.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                w.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                containerParams.setMargins(0, containerMT, 0, navigationBarH + containerMB);
                container.setLayoutParams(containerParams);
            } catch (Exception ignored) {
            }
        }
        w.setWindowAnimations(R.style.dialogWindowAnim3);
    }

    /**
     * Holds the dialog through a weak reference and runs runDownloadFile on the worker thread.
     */
    private static class DownloadFileRunnable implements Runnable {
        WeakReference<VerifyShopDialog> reference;

        public DownloadFileRunnable(VerifyShopDialog activity) {
            reference = new WeakReference<>(activity);
        }

        @Override
        public void run() {
            reference.get().runDownloadFile();
        }
    }

    /**
     * 下载承诺函模板word文件
     */
    @TargetApi(Build.VERSION_CODES.Q)
    private void runDownloadFile() {
        HttpURLConnection conn;
        String fileName = "承诺函.docx";
        File tempFile = null, file = null;
        boolean downloaded = false;
        try {
            // The link goes through GetDataFromServer.toServerUrl before the connection is opened.
            // Only the connect timeout is set, to 5000 ms.
            URL url = new URL(GetDataFromServer.toServerUrl("https://files.example/shop/%E6%89%BF%E8%AF%BA%E5%87%BD.docx"));
            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(5000);
            String tempFileName = fileName + ".tmp";
            // Both files live in the app-specific external Downloads directory. The data is
            // written under a ".tmp" name first, so a partial download never carries the final
            // name.
            tempFile = new File(mActivity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "/" + tempFileName);
            file = new File(mActivity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "/" + fileName);
            // Leftovers from an earlier run are removed before writing.
            tempFile.delete();
            file.delete();
            InputStream is = conn.getInputStream();
            FileOutputStream fos = new FileOutputStream(tempFile);
            BufferedInputStream bis = new BufferedInputStream(is);
            byte[] buffer = new byte[1024];
            int len;
            // Copies in 1 KB chunks until read returns -1. The finally block closes the output
            // stream and both input streams even if a read or write throws.
            try {
                while ((len = bis.read(buffer)) != -1) {
                    fos.write(buffer, 0, len);
                }
            } finally {
                if (fos != null) {
                    fos.close();
                }
                if (bis != null) {
                    bis.close();
                }
                if (is != null) {
                    is.close();
                }
            }
            // Set only after the copy finishes and the streams close without error. The finally
            // block below checks it before publishing the file.
            downloaded = true;
        } catch (Exception e) {
            // On any failure it posts a "download failed" toast and deletes both local files.
            Message msg = new Message();
            msg.what = MSG_TOAST;
            msg.obj = "下载失败";
            myHandler.sendMessage(msg);
            if (tempFile != null && file != null) {
                try {
                    tempFile.delete();
                    file.delete();
                } catch (Exception ignore) {
                }
            }
        } finally {
            // 将临时文件重新命名，然后Toast提示下载的路径
            if (downloaded && tempFile != null && file != null) {
                try {
                    tempFile.renameTo(file);
                    // Before Android Q the file is copied into a "memoryapp" folder under the
                    // external storage root. From Q on, it is inserted into the shared Downloads
                    // collection through MediaStore.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                        // 复制到外部目录
                        File directory = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), "/memoryapp/");
                        File finalFile = new File(directory, fileName);
                        MyFileUtil.copyfile(file, finalFile);
                        Message msg = new Message();
                        msg.what = MSG_TOAST;
                        msg.obj = "文件路径为：memoryapp/" + fileName;
                        myHandler.sendMessage(msg);
                    } else {
                        ContentValues values = new ContentValues();
                        values.put(MediaStore.Downloads.DISPLAY_NAME, fileName);
                        values.put(MediaStore.Downloads.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS);
                        // Creates the MediaStore entry with the display name and the Downloads
                        // relative path. The file bytes are then copied into the returned Uri.
                        Uri uri = mActivity.getContentResolver().insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, values);
                        MyFileUtil.copyfile(mActivity, file, uri);
                        Message msg = new Message();
                        msg.what = MSG_TOAST;
                        msg.obj = "文件路径为：Download/" + fileName;
                        myHandler.sendMessage(msg);
                    }
                    // The local copies are removed once the shared copy exists, so the app
                    // directory keeps no leftover files.
                    tempFile.delete();
                    file.delete();
                } catch (Exception ignore) {
                }
            }
        }
    }

    /**
     * Holds the dialog through a weak reference and runs runDownloadImg on the worker thread.
     */
    private static class DownloadImgRunnable implements Runnable {
        WeakReference<VerifyShopDialog> reference;

        public DownloadImgRunnable(VerifyShopDialog activity) {
            reference = new WeakReference<>(activity);
        }

        @Override
        public void run() {
            reference.get().runDownloadImg();
        }
    }

    /**
     * Fetches the template image on the worker thread and hands the bitmap to the handler for
     * saving. Any exception is swallowed, so a failed fetch shows no message.
     */
    private void runDownloadImg() {
        try {
            Bitmap mBmp = GetDataFromServer.getImageFromServer("https://files.example/shop/%E6%89%BF%E8%AF%BA%E5%87%BD.png", 1500);
            Message msg = new Message();
            msg.what = MSG_SAVE_IMG;
            // The bitmap is passed through msg.obj, and handleMy casts it back for Save2Local.
            msg.obj = mBmp;
            myHandler.sendMessage(msg);
        } catch (Exception ignore) {
        }
    }

    /**
     * Callback that receives the bitmap the user picked. The two pick listeners implement it and
     * are passed to AlbumDialog through setVerifyShopListener.
     */
    public interface VerifyShopListener {
        void confirm(Bitmap bmp);
    }
}
