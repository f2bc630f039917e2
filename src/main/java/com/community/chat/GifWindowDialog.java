/*
 * Shows a bottom-anchored dialog that previews a locally stored user emoji and offers three
 * actions: move to front, remove and send. showDialog decodes the file and sizes the image view to
 * the decoded size. GIF-type emojis on API 28 and later are decoded as a drawable; everything else
 * goes through HandleLocalBitmap. The move and send buttons call GifWindowDialogListener and then
 * dismiss. The remove button dismisses and opens a second confirmation dialog, which reuses imgVwW
 * and imgVwH from showDialog, so showDialog must run first. A weakly referenced handler turns
 * MSG_WHAT_TOAST messages into toasts.
 */
package com.community.chat;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.ImageDecoder;
import android.graphics.Typeface;
import android.graphics.drawable.AnimatedImageDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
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

import com.community.adapter.UsrEmojiViewAdapter;
import com.community.dialog.AboutAppDialog;
import com.community.other.HandleLocalBitmap;
import com.my.other.MyBitmapUtil;
import com.my.other.MyProgressDialog;
import com.my.other.MyToastUtil;
import com.my.other.MyVwTouchListener;
import com.my.other.ZoomImgTouchListener;
import com.melvitro.memory.CommunityActivity;
import com.melvitro.memory.MyApplication;
import com.melvitro.memory.R;

import java.io.File;
import java.lang.ref.WeakReference;

public class GifWindowDialog {

    /**
     * Local file passed to showDialog; showConfirmDialog decodes it a second time for its own
     * preview.
     */
    private File emojiFile;

    /**
     * myPhone is copied from the activity in the constructor; emojiName is stored on each
     * showDialog call.
     */
    private String myPhone="",emojiName="";

    private Dialog mDialog;
    private View mView;
    private RelativeLayout loadingLyt;
    private GifWindowDialogListener mGifWindowDialogListener=null;

    /**
     * Selects the decode path in both dialogs: only UsrEmojiInfo.EMOJI_TYPE_GIF gets drawable
     * decoding.
     */
    private int emojiType;
    private ImageView imgVw;
    private UsrEmojiViewAdapter.RefreshEmojiList mRefreshEmojiList=null;
    private int startY;
    /**
     * Each is half of the screen height left over after the image, e.g. screenHeight 2000 and
     * imgVwH 400 give 800 for both.
     */
    private int imgVwMT,imgVwMB;//ImageView margin
    /**
     * Screen metrics are cached from the activity once in the constructor. imgVwW and imgVwH are
     * set by showDialog and later size the confirmation preview.
     */
    private int screenWidth,screenHeight,navigationBarH,imgVwW,imgVwH,titleMarginTop,imgCenterY;
    private UsrEmojiInfo mUsrEmojiInfo;
    /**
     * Declared volatile so a write from one thread is visible to readers on another;
     * blurBigIconBmp is assigned through setBlurBigIconBmp.
     */
    private volatile Bitmap bigIconBmp=null,blurBigIconBmp=null;
    private AboutAppDialog.MySubViewDialogDismissListener mDismissListener=null;

    /**
     * emojiType is compared only against UsrEmojiInfo.EMOJI_TYPE_GIF. Any other value takes the
     * static bitmap path.
     */
    public final static int ALBUM_MODE=1,CHAT_MODE=2,MIN_GIF_LENGTH=180,MAX_GIF_LENGTH=800;
    /**
     * Built once per instance with the cached screen width.
     */
    private MyProgressDialog mMyProgressDialog;
    /**
     * The only message code handleMy reacts to.
     */
    private final int MSG_WHAT_TOAST=1;
    private MyHandler myHandler;
    private CommunityActivity mActivity;
    private ViewGroup.MarginLayoutParams imgVwParams;

    /**
     * Reads the activity's screen metrics and phone once, so an instance keeps the values from
     * construction even if the activity's fields change later.
     */
    public GifWindowDialog(CommunityActivity activity){
        mActivity=activity;
        myPhone=activity.mUserPhone;
        screenWidth=mActivity.screenWidth;
        screenHeight=mActivity.screenHeight;
        navigationBarH=mActivity.navigationBarH;
        titleMarginTop=mActivity.titleMarginTop;
        myHandler=new MyHandler(this);
        mMyProgressDialog=new MyProgressDialog(mActivity,screenWidth);
    }

    /**
     * The ImageDecoder calls below run only behind an SDK_INT >= Build.VERSION_CODES.P check, so older devices never
     * reach them.
     */
    @TargetApi(Build.VERSION_CODES.P)
    public void showDialog(UsrEmojiInfo usrEmojiInfo,File localEmojiFile,
                           int emojiType,String emojiName){
        // The whole setup sits in one try block: a decode or layout failure shows the exception
        // message as a toast, and the dialog is not shown if it failed before mDialog.show().
        try {
            mUsrEmojiInfo=usrEmojiInfo;
            this.emojiName=emojiName;
            this.emojiType=emojiType;
            emojiFile=localEmojiFile;
            MyClickListener listener=new MyClickListener();
            mView= LayoutInflater.from(mActivity).inflate(R.layout.dialog_gif_window,null,true);
            LinearLayout gifLyt= mView.findViewById(R.id.dialog_window_gif_lyt);
            ViewGroup.MarginLayoutParams layoutParams= (ViewGroup.MarginLayoutParams) gifLyt.getLayoutParams();
            // Top and bottom margin of 16.6% of the width, e.g. 1080 px gives 179 px. gifLytMB
            // keeps this bottom value so the system-bar branch can add navigationBarH to it later.
            int m=(int)(screenWidth*0.166f);
            int gifLytMB=m;
            layoutParams.setMargins(0,m,0,m);
            gifLyt.setLayoutParams(layoutParams);

            imgVw= gifLyt.findViewById(R.id.dialog_window_gif_img);
            /***************** GIF 加载图片宽高 *****************/
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                // Only GIF emojis are decoded as drawables, so animated files play. The view is
                // sized to the drawable's intrinsic size with no scaling.
                if (emojiType==UsrEmojiInfo.EMOJI_TYPE_GIF){
                    // On this path the view's size comes from the drawable's intrinsic size. An
                    // AnimatedImageDrawable shows only its first frame until start() is called
                    // below.
                    ImageDecoder.Source source= ImageDecoder.createSource(localEmojiFile);
                    Drawable drawable=ImageDecoder.decodeDrawable(source);
                    imgVw.setImageDrawable(drawable);
                    imgVwW=drawable.getIntrinsicWidth();
                    imgVwH=drawable.getIntrinsicHeight();
                    //start播放
                    if (drawable instanceof AnimatedImageDrawable){
                        ((AnimatedImageDrawable)drawable).start();
                    }
                }else {
                    // Static path: HandleLocalBitmap receives the screen width, and the view takes
                    // the width and height of whatever bitmap it returns.
                    Bitmap localBmp=HandleLocalBitmap.getLocalEmojiBmp(mActivity,localEmojiFile,screenWidth);
                    imgVwW=localBmp.getWidth();
                    imgVwH=localBmp.getHeight();
                    imgVw.setImageBitmap(localBmp);
                }
            }else {
                // Devices below API 28 always take the bitmap path, whatever the emoji type.
                Bitmap localBmp=HandleLocalBitmap.getLocalEmojiBmp(mActivity,localEmojiFile,screenWidth);
                imgVwW=localBmp.getWidth();
                imgVwH=localBmp.getHeight();
                imgVw.setImageBitmap(localBmp);
            }
            /***************** GIF 加载图片宽高 *****************/
            imgVwMT=(screenHeight-imgVwH)/2;
            imgVwMB=(screenHeight-imgVwH)/2;
            imgVwParams= (ViewGroup.MarginLayoutParams) imgVw.getLayoutParams();
            // Width and height are set to the decoded pixel size rather than the screen-relative
            // sizes used elsewhere.
            imgVwParams.width=imgVwW;
            imgVwParams.height=imgVwH;
            // Only a bottom margin (8.8% of width) is applied here, separating the image from the
            // buttons.
            imgVwParams.setMargins(0,0,0,(int)(screenWidth*0.088f));
            imgVw.setLayoutParams(imgVwParams);
            imgVw.setClickable(true);

            float txtSize;
            // Text size scales with screen width: settings 1, 2 and 3 give 3.3%, 3.6% and 4.0%,
            // and any other value gives 4.2%. For example, width 1080 with setting 2 gives about
            // 38.9 px.
            if (MyApplication.appTxtSize==1){
                txtSize=screenWidth*0.033f;
            }else if (MyApplication.appTxtSize==2){
                txtSize=screenWidth*0.036f;
            }else if (MyApplication.appTxtSize==3){
                txtSize=screenWidth*0.040f;
            }else {
                txtSize=screenWidth*0.042f;
            }

            // The first two buttons get padding of 10% of width horizontally and 4.5% vertically;
            // the send button gets a tighter 4% by 3%.
            int btnPH=(int)(screenWidth*0.045f),btn3PH=(int)(screenWidth*0.03f);
            int btnPW=(int)(screenWidth*0.1f),btn3PW=(int)(screenWidth*0.04f);
            TextView button1= gifLyt.findViewById(R.id.dialog_window_gif_btn1);//移到最前
            TextView button2= gifLyt.findViewById(R.id.dialog_window_gif_btn2);//移除
            TextView button3= gifLyt.findViewById(R.id.dialog_window_gif_btn3);//发送
            ViewGroup.MarginLayoutParams lParams= (ViewGroup.MarginLayoutParams) button3.getLayoutParams();
            // m is reused here as a 5% top margin above the send button.
            m=(int)(screenWidth*0.05f);
            lParams.setMargins(0,m,0,0);
            button3.setLayoutParams(lParams);

            button1.setTextSize(TypedValue.COMPLEX_UNIT_PX,txtSize);
            button2.setTextSize(TypedValue.COMPLEX_UNIT_PX,txtSize);
            button3.setTextSize(TypedValue.COMPLEX_UNIT_PX,txtSize);
            button1.setText("移到最前");
            button2.setText("移除表情");
            button3.setText("发送表情");
            button1.setPadding(btnPW,btnPH,btnPW,btnPH);
            button2.setPadding(btnPW,btnPH,btnPW,btnPH);
            button3.setPadding(btn3PW,btn3PH,btn3PW,btn3PH);
            //粗体显示
            button1.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            button2.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            button3.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            mDialog=new Dialog(mActivity, R.style.bottom_dialog);
            // One MyVwTouchListener, bound to this dialog, is shared by the root, the image and
            // all three buttons; click handling stays with MyClickListener.
            MyVwTouchListener listener1=new MyVwTouchListener(mDialog,screenWidth);
            mView.setOnTouchListener(listener1);
            imgVw.setOnTouchListener(listener1);
            button1.setOnTouchListener(listener1);
            button2.setOnTouchListener(listener1);
            button3.setOnTouchListener(listener1);
            button1.setOnClickListener(listener);
            button2.setOnClickListener(listener);
            button3.setOnClickListener(listener);
            mDialog.setContentView(mView);
            // The dismiss listener runs for every way the dialog closes: button actions, an
            // outside touch, back, or a downward slide.
            mDialog.setOnDismissListener(new MyDismissListener());
            mDialog.setCanceledOnTouchOutside(true);
            mDialog.setCancelable(true);
            mDialog.show();
            // Window attributes are adjusted after show(): full screen width, content height,
            // anchored to the bottom edge.
            Window w=mDialog.getWindow();
            WindowManager.LayoutParams lp=w.getAttributes();
            lp.width=screenWidth;
            lp.height= WindowManager.LayoutParams.WRAP_CONTENT;
            lp.gravity= Gravity.BOTTOM;
            w.setAttributes(lp);
            try {
                // On Lollipop and later the window draws behind translucent system bars, so the
                // bottom margin grows by navigationBarH to keep the buttons clear of the
                // navigation bar, and the top margin drops to 10%. Any exception here is ignored
                // and the earlier margins stay.
                if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
                    w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                    w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    w.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                    w.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

                    m=(int)(screenWidth*0.1f);
                    layoutParams.setMargins(0,m,0,gifLytMB+navigationBarH);
                    gifLyt.setLayoutParams(layoutParams);
                }
            }catch (Exception e){}
            w.setWindowAnimations(R.style.dialogWindowAnim3);
        }catch (Exception e){
            MyToastUtil.showToast(mActivity,e.getMessage(),screenWidth);
        }
    }

    /**
     * Returns false both before the first show and after a button action, because those paths set
     * mDialog to null.
     */
    public boolean isShowingDialog(){
        return mDialog!=null&&mDialog.isShowing();
    }

    public void setGifWindowDialogListener(GifWindowDialogListener listener){
        mGifWindowDialogListener=listener;
    }

    /**
     * Move and send act only when a listener is set; with no listener the click does nothing and
     * the dialog stays open. Remove depends only on mDialog being non-null, so a repeated tap
     * after dismissal is ignored.
     */
    private class MyClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.dialog_window_gif_btn1://移到最前
                    if (mGifWindowDialogListener!=null){
                        mGifWindowDialogListener.moveToFirst();
                        if (mDialog!=null){
                            mDialog.dismiss();
                            mDialog=null;
                        }
                    }
                    break;
                case R.id.dialog_window_gif_btn2://移除
                    // The main dialog is dismissed, which runs MyDismissListener and notifies
                    // mDismissListener, and then the confirmation dialog is built and shown.
                    if (mDialog!=null){
                        mDialog.dismiss();
                        mDialog=null;
                        showConfirmDialog();
                    }
                    break;
                case R.id.dialog_window_gif_btn3://发送
                    if (mGifWindowDialogListener!=null){
                        mGifWindowDialogListener.sendEmoji();
                        if (mDialog!=null){
                            mDialog.dismiss();
                            mDialog=null;
                        }
                    }
                    break;
            }
        }
    }

    /**
     * 确认删除表情弹窗
     */
    @TargetApi(Build.VERSION_CODES.P)
    private void showConfirmDialog(){
        try {
            View view = LayoutInflater.from(mActivity).inflate(R.layout.dialog_show_options, null, true);
            final Dialog dialog = new Dialog(mActivity, R.style.bottom_dialog);
            MyVwTouchListener listener=new MyVwTouchListener(dialog,screenWidth);
            view.setOnTouchListener(listener);

            int m=(int)(screenWidth*0.04f);
            int m2=(int)(screenWidth*0.15f);
            LinearLayout gifLyt= view.findViewById(R.id.dialog_show_options_container);
            ViewGroup.MarginLayoutParams layoutParams= (ViewGroup.MarginLayoutParams) gifLyt.getLayoutParams();
            layoutParams.setMargins(0,m2,0,m);
            gifLyt.setLayoutParams(layoutParams);
            gifLyt.setOnTouchListener(listener);
            // The dialog is held only in a local variable, the touch listener and DeleteEmojiClickListener.
            // Nothing else can close it besides the user.
            /**************表情*******************/
            ImageView imgVw1=new ImageView(mActivity);
            // Decodes emojiFile again with the same type and API rule as showDialog, starting
            // playback for animated drawables.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                if (emojiType==UsrEmojiInfo.EMOJI_TYPE_GIF){
                    ImageDecoder.Source source= ImageDecoder.createSource(emojiFile);
                    Drawable drawable=ImageDecoder.decodeDrawable(source);
                    imgVw1.setImageDrawable(drawable);
                    //start播放
                    if (drawable instanceof AnimatedImageDrawable){
                        ((AnimatedImageDrawable)drawable).start();
                    }
                }else {
                    Bitmap bitmap=HandleLocalBitmap.getLocalEmojiBmp(mActivity,emojiFile,screenWidth);
                    imgVw1.setImageBitmap(bitmap);
                }
            }else {
                Bitmap bitmap=HandleLocalBitmap.getLocalEmojiBmp(mActivity,emojiFile,screenWidth);
                imgVw1.setImageBitmap(bitmap);
            }

            // The preview is sized from the imgVwW and imgVwH that showDialog recorded, not from
            // this decode.
            LinearLayout.LayoutParams imgVwParams= new LinearLayout.LayoutParams(imgVwW,imgVwH);
            imgVwParams.gravity= Gravity.CENTER_HORIZONTAL;//居中
            imgVwParams.setMargins(0,0,0,(int)(screenWidth*0.1f));
            imgVw1.setLayoutParams(imgVwParams);
            imgVw1.setOnTouchListener(listener);

            gifLyt.addView(imgVw1);

            // Both paddings evaluate to 0, so the caption has no vertical padding.
            int pd1=(int)(screenWidth*0.0f),pd2=(int)(screenWidth*0.0f);
            TextView textView1=new TextView(mActivity);
            textView1.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth*0.032f);
            textView1.setPadding(0,pd1,0,pd2);
            textView1.setTextColor(0xFF888888);
            textView1.setText("移除该表情");
            textView1.setGravity(Gravity.CENTER);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            params.gravity= Gravity.CENTER_HORIZONTAL;
            textView1.setLayoutParams(params);
            textView1.setOnTouchListener(listener);
            gifLyt.addView(textView1);
            /**********删除选中的表情***********/
            pd1=(int)(screenWidth*0.075f);
            pd2=(int)(screenWidth*0.11f);
            TextView textView=new TextView(mActivity);
            textView.setTextColor(0xFFD66354);
            textView.setPadding(0,pd1,0,pd2);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth*0.035f);
            textView.setGravity(Gravity.CENTER);
            LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            textView.setLayoutParams(params1);
            textView.setText("移除");
            textView.setAlpha(0.8f);
            //粗体显示
            textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            // The listener receives this local dialog so it can close it before calling
            // deleteEmoji.
            textView.setOnClickListener(new DeleteEmojiClickListener(dialog));

            textView.setOnTouchListener(listener);
            gifLyt.addView(textView);
            /**********删除选中的表情***********/

            dialog.setContentView(view);
            dialog.setCanceledOnTouchOutside(true);
            dialog.setCancelable(true);
            dialog.show();
            Window w=dialog.getWindow();
            WindowManager.LayoutParams lp=w.getAttributes();
            lp.width=(int)(screenWidth*1.0f);
            lp.gravity= Gravity.BOTTOM;
            w.setAttributes(lp);

            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                    w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    w.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                    w.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

                    // Same system-bar treatment as showDialog: the bottom margin becomes m plus
                    // navigationBarH.
                    layoutParams.setMargins(0, m2, 0, m + navigationBarH);
                    gifLyt.setLayoutParams(layoutParams);
                }
            }catch (Exception e){}

            w.setWindowAnimations(R.style.dialogWindowAnim3);

        }catch (Exception e){}
    }

    /**
     * moveToFirst and sendEmoji are called while the main dialog is still open and it is dismissed
     * right after; deleteEmoji is called only after the confirmation dialog has been dismissed.
     */
    public interface GifWindowDialogListener{
        void moveToFirst();
        void sendEmoji();
        void deleteEmoji();
    }

    public void setRefreshEmojiList(UsrEmojiViewAdapter.RefreshEmojiList refreshEmojiList) {
        mRefreshEmojiList = refreshEmojiList;
    }

    /**
     * Calls MyBitmapUtil.setImageViewNull on the main image view and then notifies
     * mDismissListener if one is set; exceptions from either are swallowed.
     */
    private class MyDismissListener implements DialogInterface.OnDismissListener {
        @Override
        public void onDismiss(DialogInterface dialog) {
            try {
                MyBitmapUtil.setImageViewNull(imgVw);
                if (mDismissListener!=null)
                    mDismissListener.onDismiss();

            } catch (Exception e) {}
        }
    }


    /**
     * Null-guarded dismissal that also clears mDialog, so isShowingDialog reports false
     * afterwards.
     */
    private void dissmissDialog(){
        try {
            if (mDialog!=null){
                mDialog.dismiss();
                mDialog=null;
            }
        }catch (Exception e){}
    }


    /**
     * Its own mDialog field refers to the confirmation dialog and hides the outer class's field of
     * the same name.
     */
    private class DeleteEmojiClickListener implements View.OnClickListener{
        private Dialog mDialog;

        DeleteEmojiClickListener(Dialog dialog){
            mDialog=dialog;
        }

        @Override
        public void onClick(View v) {
            try {
                // Only this listener's reference is cleared; the outer mDialog is untouched.
                if (mDialog!=null){
                    mDialog.dismiss();
                    mDialog=null;
                }
                if (mGifWindowDialogListener!=null)
                    mGifWindowDialogListener.deleteEmoji();
            }catch (Exception e){}
        }

    }

    /**
     * Shows message.obj as a toast for MSG_WHAT_TOAST, using String.valueOf so a null obj shows as
     * "null"; other codes are ignored.
     */
    private void handleMy(Message message){
        try {
            switch (message.what){
                case MSG_WHAT_TOAST:
                    MyToastUtil.showToast(mActivity,String.valueOf(message.obj),screenWidth);
                    break;
            }
        }catch (Exception e){
            MyToastUtil.showToast(mActivity,e.getMessage(),screenWidth);
        }
    }

    /**
     * Holds the dialog weakly so pending messages do not keep it reachable; once it has been
     * collected, messages are dropped. It is bound to the looper of the thread that ran the
     * constructor.
     */
    private static class MyHandler extends Handler {
        private WeakReference<GifWindowDialog> reference;
        MyHandler(GifWindowDialog d){
            reference=new WeakReference<>(d);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            GifWindowDialog d=reference.get();
            if (d!=null){
                d.handleMy(msg);
            }
        }
    }


    /**
     * Only stores the bitmap reference.
     */
    public void setBlurBigIconBmp(Bitmap blurBmp) {
        blurBigIconBmp = blurBmp;
    }

    /**
     * The listener is called from MyDismissListener each time the main dialog closes.
     */
    public void setDismissListener(AboutAppDialog.MySubViewDialogDismissListener l){
        mDismissListener=l;
    }

    /**
     * Only a downward slide has an effect: it closes the main dialog through dissmissDialog, while
     * click and long click do nothing.
     */
    private class MyTouchClickListener implements ZoomImgTouchListener.TouchClickListener{

        @Override
        public void click(float scaleRate, float offsetX, float offsetY) {

        }

        @Override
        public void longClick() {

        }

        @Override
        public void downSlide(float moveX, float moveY) {
            dissmissDialog();
        }
    }

}
