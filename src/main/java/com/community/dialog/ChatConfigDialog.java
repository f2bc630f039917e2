/*
 * Builds a full-screen chat-typeface settings dialog, and picks or downloads the font file each
 * typeface needs. showDialog inflates the layout, sizes it from the activity's screen metrics and
 * opens it. Tapping the typeface row opens a bottom option sheet, where each row's
 * ChangeTypefaceListener carries a typeface number. Choosing 0, or a font already on disk, stores
 * the choice and refreshes the activity at once. A missing font starts a background thread that
 * downloads into a .tmp file, renames it, and reports through MyHandler, which stores the result,
 * shows toasts and toggles the progress dialog.
 */
package com.community.dialog;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.community.other.AppConfigUtil;
import com.community.other.GetDataFromServer;
import com.my.other.FontUtil;
import com.my.other.MyNetWorkUtil;
import com.my.other.MyProgressDialog;
import com.my.other.MyToastUtil;
import com.my.other.MyVwTouchListener;
import com.my.other.PressedButtonUtil;
import com.my.other.VibratorUtil;
import com.my.other.ViewAnimUtil;
import com.melvitro.memory.CommunityActivity;
import com.melvitro.memory.MyApplication;
import com.melvitro.memory.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class ChatConfigDialog {
    /**
     * 系统全局变量
     */
    private float itemTextSize; // 每个项目字体的大小
    /**
     * Copied once from the activity. Every size below is a fraction of it; for example, 0.03 of
     * 1080 px gives 32 px.
     */
    private int screenWidth; // 屏幕宽度
    /**
     * navigationBarH is added to the option sheet's bottom margin, and titleMarginTop to the title
     * height, when the window draws under the system bars.
     */
    private int navigationBarH, titleMarginTop; // 虚拟按键高度，状态栏高度
    private int titleH; // 标题高度
    /**
     * Passed with every read and write of the typeface setting through AppConfigUtil.
     */
    private String myPhone;
    /**
     * 其他
     */
    private CommunityActivity mActivity;
    /**
     * Shown and hidden only through handler messages sent by downloadFont, never directly from the
     * download thread.
     */
    private MyProgressDialog mMyProgressDialog;
    /**
     * Created in the constructor, so it posts to the Looper of the thread that built this object.
     */
    private MyHandler myHandler;
    /**
     * 对话框
     */
    private Dialog mDialog;
    /**
     * Null means nobody is told about dismissal; set through setDismissListener.
     */
    private AboutAppDialog.MySubViewDialogDismissListener mDismissListener = null;
    private RelativeLayout mainLyt, innerTitleLyt;
    /**
     * This image and chatTypefaceTxt below are switched by refreshTypefaceDiaplay: one is VISIBLE
     * and the other INVISIBLE, so the row keeps its size.
     */
    private ImageView chatTypefaceImg;
    private TextView chatTypefaceTxt;
    
    /**
     * Reads the activity's metrics and phone only here, so later changes on the activity are not
     * seen by this instance.
     */
    public ChatConfigDialog(CommunityActivity activity) {
        this.mActivity = activity;
        // 全局变量
        this.screenWidth = this.mActivity.screenWidth;
        this.titleMarginTop = this.mActivity.titleMarginTop;
        this.titleH = this.mActivity.titleH;
        this.navigationBarH = this.mActivity.navigationBarH;
        this.myPhone =  this.mActivity.mUserPhone;
        // 其他设计
        this.mMyProgressDialog = new MyProgressDialog(this.mActivity, this.screenWidth);
        this.myHandler = new MyHandler(this);
        // 全局变量
        this.itemTextSize = (MyApplication.appTxtSize == 1) ? this.screenWidth * 0.0315F : (MyApplication.appTxtSize == 2) ? this.screenWidth * 0.034F
                : (MyApplication.appTxtSize == 3) ? this.screenWidth * 0.038F : this.screenWidth * 0.04F;
    }
    
    // 显示聊天设置弹框
    public void showDialog() {
        // While the global flag is set, a second call returns without building anything.
        if (MyApplication.isShowingDialog) { // 已有弹框正在显示则不执行
            return;
        }
        MyApplication.isShowingDialog = true;
        final MyClickListener listener = new MyClickListener();
        
        View mView = LayoutInflater.from(this.mActivity).inflate(R.layout.dialog_chat_config, null, true); //填充布局
        
        // 外层布局
        LinearLayout allLyt = (LinearLayout) mView.findViewById(R.id.dialog_chat_config_all_lyt);
        // 顶部布局
        RelativeLayout titleLyt = (RelativeLayout) mView.findViewById(R.id.dialog_chat_config_title_lyt);
        MarginLayoutParams titleLytParams = (MarginLayoutParams) titleLyt.getLayoutParams();
        // The title height starts at the activity's title height and is enlarged in the API 21
        // block once the window lays out under the status bar.
        titleLytParams.height = this.titleH;
        titleLyt.setLayoutParams(titleLytParams);
        
        // 顶部内层布局
        this.innerTitleLyt = (RelativeLayout) titleLyt.findViewById(R.id.dialog_chat_config_title_inner_lyt);
        
        // At 1080 px this gives 32 px left padding, 16 px right padding and a 104 px wide back
        // button.
        int mBackPadding = (int) (this.screenWidth * 0.03F);
        int mImgBtnBackW = (int) (this.screenWidth * 0.097F);
        
        // 返回按钮
        ImageButton mImgBtnBack = (ImageButton) this.innerTitleLyt.findViewById(R.id.dialog_chat_config_title_back);
        MarginLayoutParams mImgBtnBackParams = (MarginLayoutParams) mImgBtnBack.getLayoutParams();
        mImgBtnBackParams.width = mImgBtnBackW;
        mImgBtnBack.setLayoutParams(mImgBtnBackParams);
        mImgBtnBack.setImageDrawable(PressedButtonUtil.pressedButtonDrawableC(R.drawable.community_back, this.mActivity));
        mImgBtnBack.setPadding(mBackPadding, 0, mBackPadding / 2, 0);
        
        // One listener serves both the back button and the typeface row; MyClickListener tells
        // them apart by view id.
        mImgBtnBack.setOnClickListener(listener);
        mImgBtnBack.setPadding(mBackPadding, 0, mBackPadding / 2, 0);
        
        // 主体布局
        this.mainLyt = (RelativeLayout) allLyt.findViewById(R.id.dialog_chat_config_main_lyt);
        
        int mLytUpdateMW = (int) (this.screenWidth * 0.03F);
        int txtSizeLytMW = (int) (this.screenWidth * 0.08F);
        int mLytMT = (int) (this.screenWidth * 0.08F);
        // At 1080 px the row gets 32 px side margins, an 86 px top margin and a height of 179 px.
        int mLytH = (int) (this.screenWidth * 0.166F);
        
        // 字体样式布局
        RelativeLayout chatLyt = (RelativeLayout) this.mainLyt.findViewById(R.id.dialog_chat_config_typeface_lyt);
        MarginLayoutParams chatLytParams = (MarginLayoutParams) chatLyt.getLayoutParams();
        chatLytParams.setMargins(mLytUpdateMW, mLytMT, mLytUpdateMW, 0);
        chatLytParams.height = mLytH;
        chatLyt.setLayoutParams(chatLytParams);
        
        // The whole row is clickable and opens the option sheet.
        chatLyt.setOnClickListener(listener);
        
        // "字体样式"
        TextView chatTypefaceTitleTxt = (TextView) chatLyt.findViewById(R.id.dialog_chat_config_typeface_txt);
        chatTypefaceTitleTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.itemTextSize);
        chatTypefaceTitleTxt.setPadding(txtSizeLytMW, 0, 0, 0);
        
        // At 1080 px the preview image is 129 by 86 px, with a 70 px gap on the right.
        int chatImgW = (int) (this.screenWidth * 0.12F);
        int chatImgH = (int) (this.screenWidth * 0.08F);
        int chatContentPR = (int) (this.screenWidth * 0.065F);
        // 右侧图片
        this.chatTypefaceImg = (ImageView) chatLyt.findViewById(R.id.dialog_chat_config_typeface_img);
        MarginLayoutParams chatImgParams = (MarginLayoutParams) this.chatTypefaceImg.getLayoutParams();
        chatImgParams.setMargins(0, 0, chatContentPR, 0);
        chatImgParams.height = chatImgH;
        chatImgParams.width = chatImgW;
        this.chatTypefaceImg.setLayoutParams(chatImgParams);
        
        // 右侧字体
        this.chatTypefaceTxt = (TextView) chatLyt.findViewById(R.id.dialog_chat_config_typeface_content);
        this.chatTypefaceTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.itemTextSize);
        this.chatTypefaceTxt.setPadding(0, 0, chatContentPR, 0);
        // Default text; the call that follows decides whether this text or the image is shown.
        this.chatTypefaceTxt.setText(this.mActivity.getString(R.string.same_with_system));
        
        // 渲染字体设置
        refreshTypefaceDiaplay();
	
        // Outside taps, the back key and the back button all end in MyDismissListener.
        this.mDialog = new Dialog(this.mActivity, R.style.subview_dialog);
        this.mDialog.setContentView(mView);
        this.mDialog.setCanceledOnTouchOutside(true);
        this.mDialog.setCancelable(true);
        this.mDialog.setOnDismissListener(new MyDismissListener());
        this.mDialog.setOnKeyListener(new MyDialogKeyListener());
        this.mDialog.show();
        
        // The window is sized after show(): full screen width and full height.
        Window w = this.mDialog.getWindow();
        WindowManager.LayoutParams lp = w.getAttributes();
        lp.width = this.screenWidth;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        w.setAttributes(lp);
        // 全面屏强制
        try {
            // On API 21 and later the window draws under a transparent status bar with dark icons.
            // The title grows by titleMarginTop and the inner title is pushed down by the same
            // amount, keeping its buttons below the status bar; for example, 150 + 72 gives 222. A
            // failure here leaves the plain layout.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                w.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                w.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                w.setStatusBarColor(Color.TRANSPARENT);
                // 顶部头部上移底部
                titleLytParams.height = this.titleH + this.titleMarginTop;
                titleLyt.setLayoutParams(titleLytParams);
                MarginLayoutParams innerTitleLytParams = (MarginLayoutParams) this.innerTitleLyt.getLayoutParams();
                innerTitleLytParams.topMargin = this.titleMarginTop;
                this.innerTitleLyt.setLayoutParams(innerTitleLytParams);
            }
        } catch (Exception e) {
        }
        // 设置动画
        w.setWindowAnimations(R.style.dialogWindowAnim5);
        // 开始布局的动画修饰
        Animation mAnimRightIn = AnimationUtils.loadAnimation(this.mActivity, R.anim.subview_right_in);
        // Slides the content in from the right, slowing toward the end.
        mAnimRightIn.setInterpolator(new DecelerateInterpolator(ViewAnimUtil.ANIM_FACTOR));
        allLyt.startAnimation(mAnimRightIn);
        // 定义一个定时任务
        MyApplication.SHOW_DIALOG_FLAG_TIMER.schedule(new MyApplication.SetShowDialogFlagTimeTask(), 333L);
    }
    
    // 渲染字体设置
    private void refreshTypefaceDiaplay() {
        // A stored value of 0 shows the "same as system" text. Any other value shows the image; 1
        // and 2 pick their drawable, and other values keep the current image. Any exception leaves
        // the views as they were.
        try {
            int flag = AppConfigUtil.getChatTypeface(this.mActivity, this.myPhone);
            if (flag == 0) {
                this.chatTypefaceTxt.setVisibility(View.VISIBLE);
                this.chatTypefaceImg.setVisibility(View.INVISIBLE);
            } else {
                this.chatTypefaceTxt.setVisibility(View.INVISIBLE);
                this.chatTypefaceImg.setVisibility(View.VISIBLE);
                switch (flag) {
                    case 1:
                        this.chatTypefaceImg.setImageResource(R.drawable.typeface1);
                        break;
                    case 2:
                        this.chatTypefaceImg.setImageResource(R.drawable.typeface2);
                        break;
                    default:
                        break;
                }
            }
        } catch (Exception e) {
        
        }
    }
    
    // 选择字体样式
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void showSelectTypefaceDialog() {
        // Builds a bottom sheet with one text row for typeface 0 and one image row each for
        // typefaces 1 and 2. Any exception stops building and no sheet appears.
        try {
            View mView = LayoutInflater.from(this.mActivity).inflate(R.layout.dialog_show_options, null, true); //填充布局
            
            // At 1080 px the option list has a 129 px top margin and a 162 px bottom margin.
            int containerMT = (int) (this.screenWidth * 0.12F);
            int containerMB = (int) (this.screenWidth * 0.15F);
            // 父容器
            LinearLayout container = (LinearLayout) mView.findViewById(R.id.dialog_show_options_container);
            MarginLayoutParams containerParams = (MarginLayoutParams) container.getLayoutParams();
            containerParams.setMargins(0, containerMT, 0, containerMB);
            container.setLayoutParams(containerParams);
            
            // This local dialog shadows the field mDialog; the field still refers to the settings
            // dialog.
            final Dialog mDialog = new Dialog(this.mActivity, R.style.bottom_dialog);
            // One touch listener, bound to this sheet, is shared by the root view and every option
            // row.
            MyVwTouchListener myVwTouchListener = new MyVwTouchListener(mDialog, this.screenWidth);
            
            mView.setOnTouchListener(myVwTouchListener);
            
            int padding = (int) (this.screenWidth * 0.05F);
            
            // 与系统相同
            TextView textView = new TextView(mActivity);
            textView.setTextColor(0xff111111);
            textView.setPadding(0, padding, 0, padding);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.screenWidth * 0.035F);
            textView.setGravity(Gravity.CENTER);
            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            textView.setLayoutParams(params);
            textView.setText(this.mActivity.getString(R.string.same_with_system));
            // Flag 0 is the "same as system" choice handled first in ChangeTypefaceListener.
            textView.setOnClickListener(new ChangeTypefaceListener(mDialog, 0));
            
            textView.setAlpha(0.8F);
            textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            textView.setOnTouchListener(myVwTouchListener);
            container.addView(textView);
            
            // i runs over 1 and 2 only, giving one image row per downloadable typeface. At 1080 px
            // each row is 194 px tall with 54 px vertical padding.
            for (int i = 1; i < 3; i++) {
                int imgW = (int) (this.screenWidth * 0.12F);
                int chatImgH = (int) (this.screenWidth * 0.18F);
                int chatImgP = (int) (this.screenWidth * 0.05F);
                
                ImageView imgVw = new ImageView(this.mActivity);
                
                switch (i) {
                    case 1:
                        imgVw.setImageResource(R.drawable.typeface1);
                        break;
                    case 2:
                        imgVw.setImageResource(R.drawable.typeface2);
                        break;
                    default:
                        break;
                }
                imgVw.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                
                LayoutParams params1 = new LayoutParams(LayoutParams.MATCH_PARENT, chatImgH);
                imgVw.setLayoutParams(params1);
                imgVw.setPadding(0, chatImgP, 0, chatImgP);
                
                imgVw.setOnTouchListener(myVwTouchListener);
                // The loop index becomes the typeface number stored if this row is chosen.
                imgVw.setOnClickListener(new ChangeTypefaceListener(mDialog, i));
                
                container.addView(imgVw);
            }
            
            mDialog.setContentView(mView);
            mDialog.setCanceledOnTouchOutside(true);
            mDialog.setCancelable(true);
            mDialog.show();
            
            Window w = mDialog.getWindow();
            WindowManager.LayoutParams lp = w.getAttributes();
            lp.width = (int) (this.screenWidth * 1.0F);
            // Full width, anchored to the bottom of the screen.
            lp.gravity = Gravity.BOTTOM;
            w.setAttributes(lp);
            
            // 底部导航处理
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                try {
                    w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                    w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    w.setStatusBarColor(Color.TRANSPARENT);
                    w.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                    w.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                    // Adds the navigation bar height to the bottom margin so the last option sits
                    // above the translucent navigation bar; for example, 162 + 126 = 288 px.
                    containerParams.setMargins(0, containerMT, 0, this.navigationBarH + containerMB);
                    container.setLayoutParams(containerParams);
                } catch (Exception e) {
                }
            }
            // 设置动画
            w.setWindowAnimations(R.style.dialogWindowAnim3);
        } catch (Exception e) {
        
        }
    }
    
    /**
     * Runs on the handler's thread. MSG_COMPLISH applies a finished download in the same order as a
     * direct pick: store it, update this row, set the global, then refresh the activity.
     */
    private void handleMy(Message msg) {
        // Codes not listed here are ignored.
        switch (msg.what) {
            case MSG_COMPLISH: {
                // arg1 is the typeface number that downloadFont put into the message.
                AppConfigUtil.setChatTypeface(this.mActivity, this.myPhone, msg.arg1);
                refreshTypefaceDiaplay();
                MyApplication.CHAT_TYPEFACE = msg.arg1;
                this.mActivity.refreshChatTypeface();
                break;
            }
            case MSG_TOAST: {
                // obj is the already-localised text built on the download thread.
                MyToastUtil.showToast(this.mActivity, String.valueOf(msg.obj), this.screenWidth);
                break;
            }
            case MSG_TRANS_SHOW_PROGRESS: {
                this.mMyProgressDialog.showProgress(30000);
                break;
            }
            case MSG_TRANS_HIDE_PROGRESS: {
                this.mMyProgressDialog.closeProgressWithMinInterval();
                break;
            }
        }
    }
    
    // 下载字体
    private static class DownloadFontRunnable implements Runnable {
        /**
         * Holds the dialog only weakly; run() calls downloadFont on the new thread that started
         * this runnable.
         */
        private WeakReference<ChatConfigDialog> reference;
        private int flag;
        
        DownloadFontRunnable(ChatConfigDialog mChatConfigDialog, int flag) {
            this.reference = new WeakReference<ChatConfigDialog>(mChatConfigDialog);
            this.flag = flag;
        }
        
        public void run() {
            reference.get().downloadFont(flag);
        }
    }
    
    /**
     * Maps 1, 2 and 3 to font1.ttf, font2.ttf and font3.ttf; the first two are the names
     * ChangeTypefaceListener checks with FontUtil.checkFontExists. Every outcome ends with the
     * progress being hidden.
     */
    private void downloadFont(int flag) {
        String fontName = "";
        switch (flag) {
            case 1:
                fontName = "font1.ttf";
                break;
            case 2:
                fontName = "font2.ttf";
                break;
            case 3:
                fontName = "font3.ttf";
                break;
            default:
                break;
        }
        File file = null;
        File tmp = null;
        try {
            Message msg;
            // Shows the progress dialog through the handler before any network work starts.
            this.myHandler.sendEmptyMessage(MSG_TRANS_SHOW_PROGRESS);
            
            String strUrl = "https://fonts.example/app/font?id=" + flag;
            
            // Asks the server for this typeface's details using the number as the id, then parses
            // the decrypted reply as JSON.
            String result = GetDataFromServer.getAesStringFromServer(strUrl);
            JSONObject mJSONObject = new JSONObject(result); //转换为JSON对象
            
            // The reply must contain {"font":{"fontUrl":...}}. A missing key throws, which is
            // caught below and reported to the user with a toast.
            JSONObject font = (JSONObject) mJSONObject.get("font");
            String fontUrl = font.getString("fontUrl");
            
            // The returned fontUrl is passed through GetDataFromServer.toServerUrl before a
            // connection is opened, with a 5 s connect timeout.
            URL url = new URL(GetDataFromServer.toServerUrl(fontUrl));
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(5 * 1000);
            
            // Files live in a fixed folder under the app's external files directory, created on
            // first use.
            File fileDirectory = new File(this.mActivity.getExternalFilesDir(null), "/" + ".shnyxp/font/");
            if (!fileDirectory.exists()) {
                fileDirectory.mkdirs();
            }
            
            // The data is written under the .tmp name and renamed to the real name only at the
            // end.
            String fileNameTmp = fontName + ".tmp";
            file = new File(fileDirectory, fontName);
            tmp = new File(fileDirectory, fileNameTmp);
            
            // 必保证之前不存在
            if (file.exists()) {
                file.delete();
            }
            if (tmp.exists()) {
                tmp.delete();
            }
            
            InputStream input = conn.getInputStream();
            FileOutputStream fos = null;
            BufferedInputStream bis = new BufferedInputStream(input);
            byte[] buffer = new byte[1024];
            // 读取中断或长度不符时丢弃已写入的部分
            try {
                fos = new FileOutputStream(tmp);
                int len;
                long total = 0;
                while ((len = bis.read(buffer)) != -1) {
                    fos.write(buffer, 0, len);
                    total += len;
                }
                // getContentLength returns -1 when the length is unknown, and then the check is
                // skipped; a header of 40960 with only 40000 bytes read throws.
                long expected = conn.getContentLength();
                if (expected >= 0 && total != expected) {
                    throw new IOException("incomplete font data");
                }
            } finally {
                // Closes the output, buffered and raw streams in that order, ignores close
                // failures, and always disconnects.
                try {
                    if (fos != null) {
                        fos.close();
                        fos = null;
                    }
                    if (bis != null) {
                        bis.close();
                        bis = null;
                    }
                    if (input != null) {
                        input.close();
                        input = null;
                    }
                } catch (Exception aException) {
                }
                conn.disconnect();
            }
            // Reached only after the whole body is in the .tmp file and its length matches, so the
            // font appears under its final name only after a complete download. MSG_COMPLISH is sent
            // after this rename.
            tmp.renameTo(file);
            
            // Carries the typeface number so handleMy stores the same choice a direct pick would.
            msg = new Message();
            msg.what = MSG_COMPLISH;
            msg.arg1 = flag;
            this.myHandler.sendMessage(msg);
        } catch (Exception e) {
            // file and tmp are still null if the failure came before their names were set, for
            // example a bad server reply, so nothing is deleted. Otherwise both the partial temp
            // file and any final file go.
            if (file != null && tmp != null) {
                try {
                    tmp.delete();
                    file.delete();
                } catch (Exception e1) {
                
                }
            }
            // Every failure, network or parse, shows the same "network unusable" toast.
            Message toastMsg = new Message();
            toastMsg.what = MSG_TOAST;
            toastMsg.obj = this.mActivity.getString(R.string.network_unusable);
            this.myHandler.sendMessage(toastMsg);
        } finally {
            // Matches the show message sent at the start, on both success and failure.
            this.myHandler.sendEmptyMessage(MSG_TRANS_HIDE_PROGRESS);
        }
    }
    
    /**
     * Must be set before the dialog is dismissed to be called; MyDismissListener invokes it on
     * each dismiss.
     */
    public void setDismissListener(AboutAppDialog.MySubViewDialogDismissListener l) {
        mDismissListener = l;
    }
    
    /**
     * 监听
     */
    private class MyClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            try {
                // Back dismisses the settings dialog and clears the field, so a second tap does
                // nothing; the typeface row opens the option sheet.
                switch (v.getId()) {
                    case R.id.dialog_chat_config_title_back: { // 返回
                        if (mDialog != null) {
                            mDialog.dismiss();
                            mDialog = null;
                        }
                        break;
                    }
                    case R.id.dialog_chat_config_typeface_lyt: { // 字体样式
                        showSelectTypefaceDialog();
                        break;
                    }
                }
            } catch (Exception e) {
            
            }
        }
    }
    
    /**
     * One instance per option row, bound to that row's sheet dialog and typeface number.
     */
    private class ChangeTypefaceListener implements View.OnClickListener {
        Dialog mOptionDialog;
        int flag;
        
        ChangeTypefaceListener(Dialog mDialog, int flag) {
            this.mOptionDialog = mDialog;
            this.flag = flag;
        }
        
        // 销毁对话框
        private void dismissDialog() {
            // Clearing the reference makes repeated calls do nothing.
            if (mOptionDialog != null) {
                mOptionDialog.dismiss();
                mOptionDialog = null;
            }
        }
        
        @Override
        public void onClick(View v) {
            try {
                // Vibrates on every tap, including taps that only show a toast.
                new VibratorUtil(mActivity).startVibrator();
                switch (this.flag) {
                    // Choosing 0 clears the activity's chat typeface rather than refreshing it.
                    case 0: {
                        dismissDialog();
                        AppConfigUtil.setChatTypeface(mActivity, myPhone, this.flag);
                        refreshTypefaceDiaplay();
                        MyApplication.CHAT_TYPEFACE = this.flag;
                        mActivity.clearChatTypeface();
                        break;
                    }
                    case 1: {
                        // A font already on disk is applied at once, in the same order as
                        // handleMy. If it is missing, a download starts only when the activity
                        // reports none is already running and the network is up; then the sheet
                        // closes. Otherwise a toast appears and the sheet stays open.
                        if (FontUtil.checkFontExists(mActivity, "font1.ttf")) {
                            dismissDialog();
                            AppConfigUtil.setChatTypeface(mActivity, myPhone, this.flag);
                            refreshTypefaceDiaplay();
                            MyApplication.CHAT_TYPEFACE = this.flag;
                            mActivity.refreshChatTypeface();
                        } else {
                            if (!mActivity.getDownloadFontFlag()) {
                                if (MyNetWorkUtil.isNetworkAvailable(mActivity)) {
                                    dismissDialog();
                                    new Thread(new DownloadFontRunnable(ChatConfigDialog.this, flag)).start();
                                } else {
                                    MyToastUtil.showToast(mActivity, mActivity.getString(R.string.network_unusable), screenWidth);
                                }
                            } else {
                                MyToastUtil.showToast(mActivity, mActivity.getString(R.string.wait), screenWidth);
                            }
                        }
                        break;
                    }
                    case 2: {
                        // Same flow as case 1, for font2.ttf.
                        if (FontUtil.checkFontExists(mActivity, "font2.ttf")) {
                            dismissDialog();
                            AppConfigUtil.setChatTypeface(mActivity, myPhone, this.flag);
                            refreshTypefaceDiaplay();
                            MyApplication.CHAT_TYPEFACE = this.flag;
                            mActivity.refreshChatTypeface();
                        } else {
                            if (!mActivity.getDownloadFontFlag()) {
                                if (MyNetWorkUtil.isNetworkAvailable(mActivity)) {
                                    dismissDialog();
                                    new Thread(new DownloadFontRunnable(ChatConfigDialog.this, flag)).start();
                                } else {
                                    MyToastUtil.showToast(mActivity, mActivity.getString(R.string.network_unusable), screenWidth);
                                }
                            } else {
                                MyToastUtil.showToast(mActivity, mActivity.getString(R.string.wait), screenWidth);
                            }
                        }
                        break;
                    }
                }
            } catch (Exception e) {
            
            }
        }
    }
    
    /**
     * Static and holding only a weak reference, so messages that arrive after the dialog object is
     * gone are dropped.
     */
    private static class MyHandler extends Handler {
        private WeakReference<ChatConfigDialog> reference;
        
        MyHandler(ChatConfigDialog mConfigDialog) {
            this.reference = new WeakReference<ChatConfigDialog>(mConfigDialog);
        }
        
        @Override
        public void handleMessage(Message msg) {
            try {
                ChatConfigDialog mConfigDialog = reference.get();
                if (mConfigDialog != null) {
                    mConfigDialog.handleMy(msg);
                }
            } catch (Exception e) {
            
            }
        }
    }
    
    // 返回键监听
    private class MyDialogKeyListener implements DialogInterface.OnKeyListener {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            // Back key-down returns false; only key-up dismisses and is consumed.
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                try {
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        dialog.dismiss();
                        return true;
                    }
                } catch (Exception e) {
                    return false;
                }
            }
            return false;
        }
    }
    
    // 释放回调监听
    private class MyDismissListener implements DialogInterface.OnDismissListener {
        @Override
        public void onDismiss(DialogInterface dialog) {
            // Tells the outer listener first, then hides the title icon through ViewAnimUtil on
            // the inner title layout.
            if (mDismissListener != null) {
                mDismissListener.onDismiss();
            }
            ViewAnimUtil.mainHideTitleIcon(innerTitleLyt);
        }
    }
    
    /**
     * 参数
     */
    private static final int MSG_COMPLISH = 1;
    /**
     * Message codes read by handleMy; they only need to differ from each other.
     */
    private static final int MSG_TOAST = 2;
    private static final int MSG_TRANS_SHOW_PROGRESS = 5;
    private static final int MSG_TRANS_HIDE_PROGRESS = 6;
}
