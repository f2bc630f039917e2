/*
 * Runs a full-screen camera dialog that takes a photo with the camera2 API, or takes a picked
 * album image, and sends it down one of five paths chosen by mode: image translation, text
 * extraction, a tiled sketch filter, handwriting removal or question search. Worker threads and
 * HTTP callbacks do the slow work and post codes to a Handler, and only handleMy touches the
 * views. The paths share oriBmp (the source image), translateImg (the processed result),
 * showTranslatedImg (which of the two is on screen), dataJo (translation data) and answer
 * (question data). The constructor must run first and showDialog after it, since showDialog builds
 * every view and the ImageReader that capture and the message branches use.
 */
package com.gallabex.camera;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.SurfaceTexture;
import android.graphics.Typeface;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.Image;
import android.media.ImageReader;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.Size;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidubce.services.bos.BosClient;
import com.community.dialog.AboutAppDialog;
import com.community.dialog.AlbumDialog;
import com.community.dialog.TranslatedWordDialog;
import com.community.dialog.ZoomImgDialog;
import com.community.other.BaiduBosStorageUtil;
import com.community.other.GetDataFromServer;
import com.community.other.HandleLocalBitmap;
import com.pelnoren.subtitle.BaiduTranslate;
import com.pelnoren.subtitle.Save2Local;
import com.gallabex.translate.CheckPic;
import com.gallabex.translate.Config;
import com.gallabex.translate.HttpClient;
import com.gallabex.translate.HttpParams;
import com.gallabex.translate.HttpStringCallback;
import com.gallabex.translate.PicTranslate;
import com.my.filter.ImageUtilMySketch3;
import com.my.other.EncryptionUtil;
import com.my.other.MyAppSecurityUtil;
import com.my.other.MyBitmapUtil;
import com.my.other.MyNetWorkUtil;
import com.my.other.MyProgressDialog;
import com.my.other.MyToastUtil;
import com.my.other.MyVwTouchListener;
import com.my.other.PermissionsUtil;
import com.my.other.PhotoUtil;
import com.my.other.VibratorUtil;
import com.my.other.YoudaoUtil;
import com.melvitro.memory.CommunityActivity;
import com.melvitro.memory.MyApplication;
import com.melvitro.memory.R;
import com.tool.questions.QuestionAnswerDialog;

import java.io.ByteArrayOutputStream;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import com.my.other.MyParamsUtil;

/**
 *
 * 拍照翻译 抽取可编辑文字 拍照生成简笔画
 *
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class MyTransCameraDialog {

    /**
     * Values for mode. The MSG_CAPTURE branch and the album button choose their path by comparing
     * mode with these, so a new mode needs a branch in both places.
     */
    public static final int TRANS_MODE=1;//设定模式为翻译
    public static final int EXTRACT_MODE=2;//设定模式为提取
    public static final int SKETCH_MODE=3;//设定模式为简笔画底片
    public static final int REMOVE_WRITE_MODE=4;//设定模式为去除笔迹
    public static final int QUESTION_MODE=5;//设定模式为搜索答案

    /**
     * 窗口宽度
     */
    private int screenWidth=0;
    /**
     * 窗口高度
     */
    private int screenHeight=0;
    /**
     * 下方虚拟按键高度
     */
    private int navigationBarH;
    /**
     * 摄像头预览宽度 是窗口的宽度
     */
    private int cameraW=0;
    /**
     * 摄像头预览高度 摄像头预览宽度/宽高比率=摄像头预览高度
     */
    private int cameraH=0;
    /**
     * 摄像头宽高比率
     */
    private float whRate=0.75f;
    /**
     * 需要获取的图像宽度
     */
    private int imgW=0;
    /**
     * 需要获取的图像高度
     */
    private int imgH=0;

    /**
     * Top margin of the preview container: titleMarginTop plus 15.5% of the width. For example,
     * width 1080 and titleMarginTop 80 give 80 + 167 = 247 px. The zoom dialog height and the
     * capture button size are both derived from it.
     */
    private int containerMT;

    /**
     * Shown on MSG_TRANS_SHOW_PROGRESS and closed on MSG_TRANS_HIDE_PROGRESS. Every worker path
     * posts both, so the two message kinds come in pairs.
     */
    private MyProgressDialog mMyProgressDialog;
    /**
     * Pixel text sizes for the option sheets, fixed once in the constructor from the app text-size
     * level.
     */
    private float optionTxtSize;
    private float titleTxtSize;

    /**
     * 主线程handler
     */
    private MyHandler myHandler=null;
    /**
     * Message codes read by handleMy. Worker threads never touch views themselves; they set a
     * field and post one of these codes instead. MSG_PRE_FILTER_RESULT is accepted but does
     * nothing.
     */
    private final int MSG_TOAST=1;//显示toast
    private final int MSG_CAPTURE=2;//拍照后显示图片
    private final int MSG_TRANS_SHOW_PROGRESS=3;//显示翻译/提取progressDialog
    private final int MSG_TRANS_HIDE_PROGRESS=4;//隐藏翻译/提取progressDialog
    private final int MSG_TRANS_RESULT=5;//翻译返回结果
    private final int MSG_PRE_FILTER_RESULT=6;//预处理简笔画底片结果
    private final int MSG_FILTER_RESULT=7;//简笔画底片结果
    private final int MSG_SHOW_ANSWER=8;//搜索到的答案 显示按钮

    /**
     * Retake button. It is shown by showRightCameraBtn after an image is taken or picked, and
     * hidden again by hideRightCameraBtn.
     */
    private ImageView camera;//右
    private ImageView captureBtn;//下 抓拍按钮
    private ImageView saveBtn;//上 保存按钮
    private ImageView compareBtn;//视图上 对比按钮
    private TextView extractTxt;//下 抽取文案

    /**
     * Hidden while a search runs and shown by MSG_SHOW_ANSWER once answer is set. Tapping it
     * reopens the answer list.
     */
    private TextView similarQuestionBtn; //视图上 相似题目

    /**
     * The "data" object of a successful translation response. MSG_TRANS_RESULT reads its pasteImg
     * field, and showTranslateTxtDialog reads its content array of src/dst pairs.
     */
    private JSONObject dataJo=null;
    private TextureView mTextureView;//摄像头预览视图
    private Dialog mDialog;
    /**
     * True while the live preview is meant to be up and false while a still image is shown. The
     * album dismiss listener reopens the camera only when this is true.
     */
    private boolean cameraStatus=true;
    /**
     * Chooses which bitmap imgVw shows, and so which one save, text extraction and zoom act on:
     * translateImg when true, oriBmp when false.
     */
    private boolean showTranslatedImg=true;
    /**
     * Source image, either a camera capture or an album pick. Retake recycles it, and question
     * retries reload it.
     */
    private Bitmap oriBmp=null;
    /**
     * Processed result: the decoded translated image, the merged sketch or the decoded
     * handwriting-removal image. The sketch path also uses it to hold the pre-sketched image while
     * tiles are cut.
     */
    private Bitmap translateImg;

    /**
     * Pixels each sketch tile reaches into its neighbours, so the filter's border effects fall
     * inside the overlap and are trimmed or painted over when the tiles are merged.
     */
    private int filterEdge=6;
    /**
     * Counts finished sketch tiles. It is changed only inside the synchronized isLastFilterDone.
     */
    private volatile int filterCount=0;
    /**
     * The nine sketch tiles in row-major order (1 2 3 / 4 5 6 / 7 8 9). Each is written by cutImg,
     * replaced by its own filter thread, cropped by the last thread and then recycled.
     */
    private Bitmap bmp1;
    private Bitmap bmp2;
    private Bitmap bmp3;
    private Bitmap bmp4;
    private Bitmap bmp5;
    private Bitmap bmp6;
    private Bitmap bmp7;
    private Bitmap bmp8;
    private Bitmap bmp9;

    private CommunityActivity mActivity;
    /**
     * Defaults to translation. Callers change it through setMode.
     */
    private int mode=TRANS_MODE;
    /**
     * Target language code passed to Config.lang in tranPic. The language sheet and the album
     * translation callback set it, using the same mapping from 1..7 to codes.
     */
    private String transLanguageTo="zh";
    private TextView transLanguage;
    private RelativeLayout container;
    private String myPhone;
    private CameraManager cameraManager;
    /**
     * Current capture session, or null when the camera is closed. capture() needs it to be
     * non-null.
     */
    private CameraCaptureSession mSession;
    private CaptureRequest.Builder mPreviewBuilder;
    private Surface previewSurface;
    /**
     * Open camera device. It is set in MyStateCallback.onOpened and set back to null by
     * closeCamera.
     */
    private CameraDevice mCameraDevice=null;
    /**
     * Single-slot JPEG reader sized imgW x imgH. Its surface is part of every capture session, and
     * captured stills arrive through MyOnImageAvailableListener.
     */
    private ImageReader mImageReader=null;
    private ZoomImgDialog mZoomSingleImgDialog;
    private AlbumDialog mAlbumDialog;
    private ImageView imgVw=null;
    private int titleMarginTop;
    /**
     * Sensor rotation of the chosen back camera, set by getCamaraId. Each captured JPEG is rotated
     * by this many degrees when it is not 0.
     */
    private int sensorOrientation=0;
    /**
     * Full JSON response of a successful question search. Both MSG_SHOW_ANSWER and the
     * similar-question button read data.questions from it.
     */
    private JSONObject answer=null;
    @SuppressLint("InlinedApi")
    private String mCameraId="";
    /**
     * Callbacks the activity calls when an album image is picked for one of the modes. The
     * constructor registers an instance with the activity and the dismiss listener removes it. In
     * trnaslateImg, flag selects the target language with the values 1..7.
     */
    public interface SelectAlbumImgListener {
        void trnaslateImg(Bitmap bmp,int flag);
        void sketch(Bitmap bmp);
        void removeWriting(Bitmap bmp);
        void answer(Bitmap bmp);
        void takePic(Intent data);
    }

    @SuppressWarnings("deprecation")
    public MyTransCameraDialog(CommunityActivity activity,float rate){

        mActivity=activity;
        screenWidth=mActivity.screenWidth;
        screenHeight=mActivity.screenHeight;
        titleMarginTop=mActivity.titleMarginTop;
        navigationBarH=mActivity.navigationBarH;
        myPhone=mActivity.mUserPhone;
        cameraW=screenWidth;
        whRate=rate;
        cameraH=(int) (screenWidth/whRate);
        mMyProgressDialog=new MyProgressDialog(mActivity, screenWidth);
        // The Handler binds to the looper of the thread that runs the constructor. handleMy
        // therefore runs on that thread, which must be the UI thread because it changes views.
        myHandler=new MyHandler(this);

        containerMT=titleMarginTop+(int)(screenWidth*0.155f);

        // Levels 1, 2 and 3 step up the size, and any other value takes the largest. For example,
        // level 2 at width 1080 gives 37.8 px for options.
        optionTxtSize=MyApplication.appTxtSize==1?screenWidth*0.033f:
                MyApplication.appTxtSize==2?screenWidth*0.035f:
                        MyApplication.appTxtSize==3?screenWidth*0.037f:screenWidth*0.04f;
        titleTxtSize=MyApplication.appTxtSize==1?screenWidth*0.033f:
                MyApplication.appTxtSize==2?screenWidth*0.036f:
                        MyApplication.appTxtSize==3?screenWidth*0.04f:screenWidth*0.042f;

        // The first argument is the height left under the preview: screenHeight minus containerMT
        // minus cameraH.
        mZoomSingleImgDialog=new ZoomImgDialog(mActivity, screenHeight-containerMT-cameraH,containerMT,screenWidth,navigationBarH);
        mZoomSingleImgDialog.setViewBgColor(Color.BLACK);
        // A long press inside the zoom view opens the extract/save sheet built by
        // MyZoomLongClickListener.
        mZoomSingleImgDialog.setZoomLongClickListener(new MyZoomLongClickListener());
        mActivity.setSelectAlbumImgListener(new MyCameraTranslateListener());
    }

    /**
     * Holds the dialog only weakly, so messages still in the queue do not keep it alive. A message
     * that arrives after the dialog is collected is dropped, and any exception from handleMy is
     * swallowed.
     */
    private static class MyHandler extends Handler {

        private WeakReference<MyTransCameraDialog> reference;

        MyHandler(MyTransCameraDialog activity){
            reference=new WeakReference<MyTransCameraDialog>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try{
                MyTransCameraDialog activity=reference.get();
                if(activity!=null){
                    activity.handleMy(msg);
                }
            }catch(Exception e){}
        }
    }
    /**
     * Main-thread side of every background path. Each case applies a result that a worker stored
     * in a field, or shows or hides feedback. Everything runs inside one try, so a null view or a
     * missing JSON key simply stops the current case.
     */
    private void handleMy(Message msg){
        try {
            switch (msg.what) {
                // A capture has been decoded into oriBmp. The code switches the UI from preview to
                // still image, stops the camera, and then starts the worker for the current mode.
                case MSG_CAPTURE:
                    saveBtn.setVisibility(View.VISIBLE);
                    // Set to false so that save and extract act on the original until a processed
                    // result arrives.
                    showTranslatedImg=false;
                    showRightCameraBtn();
                    imgVw.setImageBitmap(oriBmp);
                    imgVw.setVisibility(View.VISIBLE);
                    imgVw.setClickable(false);
                    mTextureView.setVisibility(View.INVISIBLE);
                    similarQuestionBtn.setVisibility(View.INVISIBLE);
                    // The camera is closed here. The retake button or the album dismiss listener
                    // opens it again.
                    closeCamera();
                    // The network modes check connectivity before starting a thread and only toast
                    // when offline. The sketch mode runs on the device and skips the check.
                    if(mode==TRANS_MODE||mode==EXTRACT_MODE){
                        if(MyNetWorkUtil.isNetworkAvailable(mActivity)){
                            new Thread(new TransPicRunnable(this,oriBmp)).start();
                        }else{
                            MyToastUtil.showToast(mActivity,mActivity.getString(R.string.network_unusable),screenWidth);
                        }
                    }else if(mode==SKETCH_MODE){
                        startSketch();//简笔画滤镜
                    }else if(mode==REMOVE_WRITE_MODE){
                        if(MyNetWorkUtil.isNetworkAvailable(mActivity)){
                            new Thread(new RemoveWritingRunnable(this,oriBmp)).start();
                        }else{
                            MyToastUtil.showToast(mActivity,mActivity.getString(R.string.network_unusable),screenWidth);
                        }
                    }else if(mode==QUESTION_MODE){
                        if(MyNetWorkUtil.isNetworkAvailable(mActivity)){
                            new Thread(new QuestionRunnable(this,oriBmp, 1)).start();
                        }else{
                            MyToastUtil.showToast(mActivity,mActivity.getString(R.string.network_unusable),screenWidth);
                        }
                    }
                    break;
                case MSG_TOAST:
                    MyToastUtil.showToast(mActivity,String.valueOf(msg.obj),screenWidth);
                    break;
                case MSG_TRANS_SHOW_PROGRESS:
                    // Shows the progress dialog with 30000 as its first argument, the same value
                    // for every mode.
                    mMyProgressDialog.showProgress(30000, true);
                    break;
                case MSG_TRANS_HIDE_PROGRESS:
                    mMyProgressDialog.closeProgressWithMinInterval();
                    break;
                // Ignored once the dialog has been dismissed. Extract mode shows only the
                // recognized source text (type 1). Translate mode decodes the returned image.
                // Remove-write mode relies on translateImg, which its callback has already filled.
                case MSG_TRANS_RESULT:
                    if(mDialog!=null&&mDialog.isShowing()){
                        if(mode==EXTRACT_MODE){
                            extractTxt.setVisibility(View.VISIBLE);
                            compareBtn.setVisibility(View.INVISIBLE);
                            showTranslatedImg=false;
                            showTranslateTxtDialog(1);
                        }else if(mode==TRANS_MODE){
                            // pasteImg is an encoded image string in the response data. If it
                            // decodes to null, the original image stays on screen and the compare
                            // button stays hidden.
                            String pasteImg=dataJo.getString("pasteImg");
                            translateImg=MyBitmapUtil.stringToBmp(pasteImg);
                            if(translateImg!=null){
                                imgVw.setImageBitmap(translateImg);
                                imgVw.setClickable(true);
                                extractTxt.setVisibility(View.VISIBLE);
                                saveBtn.setVisibility(View.VISIBLE);
                                compareBtn.setVisibility(View.VISIBLE);
                                compareBtn.setImageResource(R.drawable.camera_trans_compare2);
                                showTranslatedImg=true;
                            }
                        }
                        // This is a separate if, not part of the chain above, because in this mode
                        // the result bitmap was set by MyRemoveWritingCallback and there is no
                        // text data. That is why the extract button is hidden.
                        if(mode==REMOVE_WRITE_MODE&&translateImg!=null){
                            imgVw.setImageBitmap(translateImg);
                            imgVw.setClickable(true);
                            extractTxt.setVisibility(View.INVISIBLE);
                            saveBtn.setVisibility(View.VISIBLE);
                            compareBtn.setVisibility(View.VISIBLE);
                            compareBtn.setImageResource(R.drawable.camera_trans_compare2);
                            showTranslatedImg=true;
                        }
                    }
                    break;
                case MSG_PRE_FILTER_RESULT://接收预处理简笔画底片结果
                    break;
                // The last sketch tile thread has drawn the merged image into translateImg. The
                // code shows it and makes compare and save available.
                case MSG_FILTER_RESULT:
                    if(mDialog!=null&&mDialog.isShowing()){
                        imgVw.setImageBitmap(translateImg);
                        imgVw.setClickable(true);
                        saveBtn.setVisibility(View.VISIBLE);
                        compareBtn.setVisibility(View.VISIBLE);
                        compareBtn.setImageResource(R.drawable.camera_trans_compare2);
                        showTranslatedImg=true;
                    }
                    break;
                // Shows the similar-question button and opens the answer list straight away, both
                // from answer's data.questions array.
                case MSG_SHOW_ANSWER:
                    if(answer!=null){
                        similarQuestionBtn.setVisibility(View.VISIBLE);
                        QuestionAnswerDialog mQuestionAnswerDialog=new QuestionAnswerDialog(mActivity);
                        mQuestionAnswerDialog.showDialog(answer.getJSONObject("data").getJSONArray("questions"));
                    }
                    break;
            }
        }catch(Exception e){}
    }

    /**
     * Runs tranPic on a background thread for the bitmap it is given, reaching the dialog through
     * a weak reference.
     */
    private static class TransPicRunnable implements Runnable{
        private WeakReference<MyTransCameraDialog> reference;
        Bitmap tranBitmap;
        TransPicRunnable(MyTransCameraDialog activity,Bitmap bitmap){
            reference=new WeakReference<MyTransCameraDialog>(activity);
            tranBitmap=bitmap;
        }
        @Override
        public void run() {
            reference.get().tranPic(tranBitmap);
        }
    }

    /**
     * Handles the translation response. When error_msg is "success", dataJo is stored and
     * MSG_TRANS_RESULT is posted. Any other value posts a toast, and the text is chosen from
     * error_code and mode. Both keys are read with getString, so a response missing either key
     * goes to the catch branch and shows the failure toast. The finally block always hides the
     * progress and deletes the temporary file that tranPic wrote.
     */
    private class MyHttpStringCallback extends HttpStringCallback{

        @Override
        protected void onSuccess(String response) {
            try {
                super.onSuccess(response);
                JSONObject mJSONObject=new JSONObject(response);
                String status=mJSONObject.getString("error_msg");
                String errorCode=mJSONObject.getString("error_code");
                if("success".equals(status)){
                    dataJo=mJSONObject.getJSONObject("data");
                    Message msg=new Message();
                    msg.what=MSG_TRANS_RESULT;
                    msg.obj=dataJo;
                    myHandler.sendMessage(msg);
                }else{
                    Message msg=new Message();
                    msg.what=MSG_TOAST;
                    // Error code 69004 gets the empty-content string resource instead of the
                    // mode's failure text.
                    if("69004".equals(errorCode)){
                        msg.obj=mActivity.getString(R.string.translate_content_empty);
                    }else{
                        if(mode==TRANS_MODE){
                            msg.obj="翻译失败";
                        }else if(mode==EXTRACT_MODE){
                            msg.obj="提取失败";
                        }
                    }
                    myHandler.sendMessage(msg);
                }
            } catch (Exception e) {
                myHandler.sendEmptyMessage(MSG_TRANS_HIDE_PROGRESS);
                Message msg=new Message();
                msg.what=MSG_TOAST;
                if(mode==TRANS_MODE){
                    msg.obj="翻译失败";
                }else if(mode==EXTRACT_MODE){
                    msg.obj="提取失败";
                }
                myHandler.sendMessage(msg);
            }finally {
                myHandler.sendEmptyMessage(MSG_TRANS_HIDE_PROGRESS);
                HandleLocalBitmap.deleteTransBmpFromLocal(mActivity);
            }
        }

        /**
         * Transport failure. The progress is hidden and the temporary file deleted, but no toast
         * is shown.
         */
        @Override
        protected void onFailure(Throwable e) {
            try {
                myHandler.sendEmptyMessage(MSG_TRANS_HIDE_PROGRESS);
                HandleLocalBitmap.deleteTransBmpFromLocal(mActivity);
            } catch (Exception e1) {
            }
        }
    }

    /**
     * Starts the whole-image sketch on a new thread. Progress and result come back through the
     * handler.
     */
    private void startSketch(){
        try{
            new Thread(new FilterTotalPicRunnable(this)).start();
        }catch(Exception e){}
    }

    private void recycleBmp(Bitmap b){
        if(b!=null) b.recycle();
    }
    /**
     * Frees the nine tiles after the merge. translateImg is a separate canvas bitmap, so freeing
     * the tiles does not affect it.
     */
    private void recycleSubBitmap(){
        recycleBmp(bmp1);
        recycleBmp(bmp2);
        recycleBmp(bmp3);
        recycleBmp(bmp4);
        recycleBmp(bmp5);
        recycleBmp(bmp6);
        recycleBmp(bmp7);
        recycleBmp(bmp8);
        recycleBmp(bmp9);
    }
    /**
     * Cuts tile num out of translateImg, widening it by edge on every side that touches another
     * tile. Right-column and bottom-row tiles take the remainder, so widths that do not divide by
     * 3 still reach the border. Example with 1000x1200 and edge 6: w3 = 333 and h3 = 400. Tile 5
     * starts at (327, 394) and measures 345x412. Tile 3 starts at x = 660 with width 1000 - 666 +
     * 6 = 340, ending exactly at 1000. A failed cut leaves that tile's field unchanged.
     */
    private void cutImg(int num,int edge,int bmpW,int bmpH,int w3,int h3){
        //1 2 3
        //4 5 6
        //7 8 9
        switch (num){
            case 1:
                try {
                    bmp1=Bitmap.createBitmap(translateImg,0,0,w3+edge,h3+edge);
                } catch (Exception e) {}
                break;
            case 2:
                try {
                    bmp2=Bitmap.createBitmap(translateImg,w3-edge,0,w3+edge*2,h3+edge);
                } catch (Exception e) {}
                break;
            case 3:
                try {
                    bmp3=Bitmap.createBitmap(translateImg,w3*2-edge,0,bmpW-w3*2+edge,h3+edge);
                } catch (Exception e) {}
                break;
            case 4:
                try {
                    bmp4=Bitmap.createBitmap(translateImg,0,h3-edge,w3+edge,h3+edge*2);
                } catch (Exception e) {}
                break;
            case 5:
                try {
                    bmp5=Bitmap.createBitmap(translateImg,w3-edge,h3-edge,w3+edge*2,h3+edge*2);
                } catch (Exception e) {}
                break;
            case 6:
                try {
                    bmp6=Bitmap.createBitmap(translateImg,w3*2-edge,h3-edge,bmpW-w3*2+edge,h3+edge*2);
                } catch (Exception e) {}
                break;
            case 7:
                try {
                    bmp7=Bitmap.createBitmap(translateImg,0,h3*2-edge,w3+edge,bmpH-h3*2+edge);
                } catch (Exception e) {}
                break;
            case 8:
                try {
                    bmp8=Bitmap.createBitmap(translateImg,w3-edge,h3*2-edge,w3+edge*2,bmpH-h3*2+edge);
                } catch (Exception e) {}
                break;
            case 9:
                try {
                    bmp9=Bitmap.createBitmap(translateImg,w3*2-edge,h3*2-edge,bmpW-w3*2+edge,bmpH-h3*2+edge);
                } catch (Exception e) {}
                break;
        }
    }
    /**
     * One instance per tile. Each runs sketchFilter for its tile number on its own thread, so all
     * nine tiles are filtered at the same time.
     */
    private static class FilterPicRunnable implements Runnable{
        private WeakReference<MyTransCameraDialog> reference;
        int num;
        FilterPicRunnable(MyTransCameraDialog activity,int num){
            reference=new WeakReference<MyTransCameraDialog>(activity);
            this.num=num;
        }
        @Override
        public void run() {
            reference.get().sketchFilter(num);
        }
    }
    /**
     * Runs sketchFilterTotalPic off the UI thread.
     */
    private static class FilterTotalPicRunnable implements Runnable{
        private WeakReference<MyTransCameraDialog> reference;
        FilterTotalPicRunnable(MyTransCameraDialog activity){
            reference=new WeakReference<MyTransCameraDialog>(activity);
        }
        @Override
        public void run() {
            reference.get().sketchFilterTotalPic() ;
        }
    }
    /**
     * 整图简笔画
     */
    private void sketchFilterTotalPic(){
        // Shows progress and pre-processes oriBmp into translateImg, cuts all nine tiles, then
        // starts one filter thread per tile. The last tile thread merges the result and hides the
        // progress.
        try{
            myHandler.sendEmptyMessage(MSG_TRANS_SHOW_PROGRESS);
            translateImg=ImageUtilMySketch3.preSketch(oriBmp);

            int bmpW=translateImg.getWidth();
            int bmpH=translateImg.getHeight();
            int w3=bmpW/3;
            int h3=bmpH/3;
            // All tiles are cut before any thread starts, so every filter thread finds its tile
            // already in place.
            for(int i=1;i<=9;i++) cutImg(i,filterEdge,bmpW,bmpH,w3,h3);
            for(int i=1;i<=9;i++) new Thread(new FilterPicRunnable(this,i)).start();
        }catch(Exception e){}
    }
    /**
     * Counts one of the nine parts sketched; true for the last, which puts them together. The nine threads count
     * one at a time, so that none of their counts is lost and the last one always comes.
     */
    private synchronized boolean isLastFilterDone(){
        // The ninth call finds 8 after eight increments, resets the counter to 0 for the next
        // sketch run, and returns true.
        if(filterCount==8){
            filterCount=0;
            return true;
        }
        filterCount++;
        return false;
    }
    /**
     * Filters one tile and, if it is the last to finish, merges all nine into a new translateImg.
     * The second constructor argument of ImageUtilMySketch3 follows the tile's position: 1 for the
     * corners, 2 for the top and bottom middles, 3 for the left and right middles, and 4 for the
     * centre.
     */
    private void sketchFilter(int filterNum){
        try{
            int mt=1;
            switch (filterNum){
                case 1:
                    bmp1=new ImageUtilMySketch3(mt,1,mActivity).sketch(bmp1);
                    break;
                case 2:
                    bmp2=new ImageUtilMySketch3(mt,2,mActivity).sketch(bmp2);
                    break;
                case 3:
                    bmp3=new ImageUtilMySketch3(mt,1,mActivity).sketch(bmp3);
                    break;
                case 4:
                    bmp4=new ImageUtilMySketch3(mt,3,mActivity).sketch(bmp4);
                    break;
                case 5:
                    bmp5=new ImageUtilMySketch3(mt,4,mActivity).sketch(bmp5);
                    break;
                case 6:
                    bmp6=new ImageUtilMySketch3(mt,3,mActivity).sketch(bmp6);
                    break;
                case 7:
                    bmp7=new ImageUtilMySketch3(mt,1,mActivity).sketch(bmp7);
                    break;
                case 8:
                    bmp8=new ImageUtilMySketch3(mt,2,mActivity).sketch(bmp8);
                    break;
                case 9:
                    bmp9=new ImageUtilMySketch3(mt,1,mActivity).sketch(bmp9);
                    break;
            }

            // The merge measures oriBmp, so it expects preSketch to return a bitmap of the same
            // size as oriBmp. Each tile is cropped by filterEdge on its leading sides only, and
            // its trailing overlap is covered by the tiles drawn after it.
            if(isLastFilterDone()){
                int w=oriBmp.getWidth();
                int h=oriBmp.getHeight();
                int w3=w/3;
                int h3=h/3;
                translateImg=Bitmap.createBitmap(w,h, Bitmap.Config.ARGB_8888);
                // Example with a 900x1200 image: w3 = 300, h3 = 400. bmp2 loses its 6 left columns
                // and becomes 306x406. It is drawn at (300, 0) and reaches x = 606 and y = 406.
                // bmp3 is drawn later at x = 600 and bmp5 at y = 400, so they cover that overlap.
                // This only works because the tiles are drawn in order 1 to 9.
                bmp2=Bitmap.createBitmap(bmp2,filterEdge,0,w3+filterEdge,h3+filterEdge);
                bmp3=Bitmap.createBitmap(bmp3,filterEdge,0,w-w3*2,h3+filterEdge);
                bmp4=Bitmap.createBitmap(bmp4,0,filterEdge,w3+filterEdge,h3+filterEdge);
                bmp5=Bitmap.createBitmap(bmp5,filterEdge,filterEdge,w3+filterEdge,h3+filterEdge);
                bmp6=Bitmap.createBitmap(bmp6,filterEdge,filterEdge,w-w3*2,h3+filterEdge);
                bmp7=Bitmap.createBitmap(bmp7,0,filterEdge,w3+filterEdge,h-h3*2);
                bmp8=Bitmap.createBitmap(bmp8,filterEdge,filterEdge,w3+filterEdge,h-h3*2);
                bmp9=Bitmap.createBitmap(bmp9,filterEdge,filterEdge,w-w3*2,h-h3*2);
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                Canvas c=new Canvas(translateImg);
                // bmp1 is not cropped. Its extra right and bottom edge is covered by bmp2 and
                // bmp4, which are drawn after it.
                c.drawBitmap(bmp1,0,0,paint);
                c.drawBitmap(bmp2,w3,0,paint);
                c.drawBitmap(bmp3,w3*2,0,paint);
                c.drawBitmap(bmp4,0,h3,paint);
                c.drawBitmap(bmp5,w3,h3,paint);
                c.drawBitmap(bmp6,w3*2,h3,paint);
                c.drawBitmap(bmp7,0,h3*2,paint);
                c.drawBitmap(bmp8,w3,h3*2,paint);
                c.drawBitmap(bmp9,w3*2,h3*2,paint);
                // The result message is posted before the tiles are recycled. This is safe because
                // the canvas has already copied their pixels into translateImg.
                myHandler.sendEmptyMessage(MSG_FILTER_RESULT);
                recycleSubBitmap();
                myHandler.sendEmptyMessage(MSG_TRANS_HIDE_PROGRESS);
            }
        }catch(Exception e){
        }finally {
            // Runs in every tile thread, not only the last one.
            HandleLocalBitmap.deleteTransBmpFromLocal(mActivity);
        }
    }

    /**
     * Runs runRemoveWriting on a background thread, reaching the dialog through a weak reference.
     */
    private static class RemoveWritingRunnable implements Runnable{
        private WeakReference<MyTransCameraDialog> reference;
        Bitmap tranBitmap;

        RemoveWritingRunnable(MyTransCameraDialog activity,Bitmap bitmap){
            reference=new WeakReference<MyTransCameraDialog>(activity);
            tranBitmap=bitmap;
        }
        @Override
        public void run() {
            reference.get().runRemoveWriting(tranBitmap);
        }
    }
    /**
     * Enforces the daily quota kept under the "removeWrite" key for this phone. It fetches an
     * access token from the app server, then posts the image as base64 JPEG in a form-encoded
     * body. The day's count is increased right after the post call returns. When the quota is used
     * up, only a limit toast is shown and the progress never appears.
     */
    private void runRemoveWriting(Bitmap tranBitmap){
        try{
            if(BaiduTranslate.getTranslateCountToday(mActivity,myPhone,"removeWrite")<BaiduTranslate.REMOVE_WRITE_MAX_EVERY_DAY){
                myHandler.sendEmptyMessage(MSG_TRANS_SHOW_PROGRESS);
                String baiduToken="https://server.example/memory/ai_token";
                String result= GetDataFromServer.getAesStringFromServer(baiduToken);
                JSONObject mJSONObject=new JSONObject(result);
                JSONObject mJSONObjectAll=(JSONObject) mJSONObject.get("baiduAiToken");
                String token=mJSONObjectAll.getString("token");
                HttpClient httpClient=new HttpClient();
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                // Quality 100, so the uploaded JPEG is not compressed further before encoding.
                tranBitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
                byte[] byteArray = byteArrayOutputStream.toByteArray();
                HttpParams params =new HttpParams();
                params.put("image", Base64.encodeToString(byteArray, Base64.DEFAULT));
                Map<String, String> header =new HashMap<String, String>();
                header.put("Content-Type", "application/x-www-form-urlencoded");
                // The access token goes in the query string, while the image goes in the form
                // body.
                String removeWriting="https://aip.baidubce.com/rest/2.0/ocr/v1/remove_handwriting?access_token="+token;
                httpClient.post(removeWriting, params, new MyRemoveWritingCallback(), header);
                BaiduTranslate.addTranslateCountToday(mActivity,myPhone,"removeWrite");
            }else{
                Message msg=new Message();
                msg.what=MSG_TOAST;
                msg.obj="使用次数达到每日限制";
                myHandler.sendMessage(msg);
            }
        }catch(Exception e){
        }
    }
    /**
     * Decodes image_processed into translateImg and posts MSG_TRANS_RESULT, which the handler's
     * REMOVE_WRITE_MODE branch displays. If decoding gives null, no result is posted and only the
     * progress is hidden. Parse errors show a processing-failed toast.
     */
    private class MyRemoveWritingCallback extends HttpStringCallback{
        @Override
        protected void onSuccess(String response) {
            try {
                JSONObject mJSONObject=new JSONObject(response);
                String imageProcessed=mJSONObject.getString("image_processed");
                translateImg=MyBitmapUtil.stringToBmp(imageProcessed);
                if (translateImg != null) {
                    Message msg = new Message();
                    msg.what=MSG_TRANS_RESULT;
                    myHandler.sendMessage(msg);
                }
            } catch (Exception e) {
                myHandler.sendEmptyMessage(MSG_TRANS_HIDE_PROGRESS);
                Message msg=new Message();
                msg.what=MSG_TOAST;
                msg.obj="处理失败";
                myHandler.sendMessage(msg);
            }finally {
                myHandler.sendEmptyMessage(MSG_TRANS_HIDE_PROGRESS);
                HandleLocalBitmap.deleteTransBmpFromLocal(mActivity);
            }
        }
        @Override
        protected void onFailure(Throwable e) {}
    }

    /**
     * flag selects the attempt: 1 sends the image as it is, 2 rotates it by -90 degrees and 3 by
     * +90 degrees.
     */
    private static class QuestionRunnable implements Runnable{
        private WeakReference<MyTransCameraDialog> reference;
        Bitmap tranBitmap;
        int flag;

        QuestionRunnable(MyTransCameraDialog activity,Bitmap bitmap,int flag){
            reference=new WeakReference<MyTransCameraDialog>(activity);
            tranBitmap=bitmap;
            this.flag=flag;
        }
        @Override
        public void run() {
            reference.get().runQuestion(tranBitmap,flag);
        }
    }
    /**
     * Scales the image down, signs the request and posts it to the OCR question endpoint. The
     * result arrives in QuestionCallback. If the longest side is over 1600 it is scaled to 1600.
     * Otherwise, if the shortest side is over 1200, that side is scaled to 1200. Otherwise the
     * image is copied unchanged. Example: 3000x4000 uses rate 0.4 and becomes 1200x1600. 1300x1500
     * passes the first test, then uses rate 1200/1300 and becomes about 1200x1385.
     */
    private void runQuestion(Bitmap tranBitmap,int flag){
        ByteArrayOutputStream byteArrayOutputStream=null;
        Bitmap handleBmp=null;
        try{
            int w=tranBitmap.getWidth();
            int h=tranBitmap.getHeight();
            int l=Math.max(w,h);
            int s=Math.min(w,h);
            if(l>1600){
                float rate=1600f/l;
                Matrix matrix = new Matrix();
                matrix.setScale(rate, rate);
                handleBmp=Bitmap.createBitmap(tranBitmap,0,0,w,h,matrix,true);
            }else if(s>1200){
                float rate=1200f/s;
                Matrix matrix = new Matrix();
                matrix.setScale(rate, rate);
                handleBmp=Bitmap.createBitmap(tranBitmap,0,0,w,h,matrix,true);
            }else{
                // Working on a copy means the recycle in finally never frees the caller's bitmap.
                handleBmp=tranBitmap.copy(tranBitmap.getConfig(), true);
            }
            // Progress is shown only on the first attempt. Retries (flags 2 and 3) start while it
            // is still showing.
            if(flag==1) myHandler.sendEmptyMessage(MSG_TRANS_SHOW_PROGRESS);
            String strUrl="https://server.example/memory/baiduyunkey";
            String keyResult= GetDataFromServer.getAesStringFromServer(strUrl);
            JSONObject mJSONObject=new JSONObject(keyResult);
            JSONObject mJSONObjectAll=(JSONObject) mJSONObject.get("baiduyun");
            String  youdaoKey1=mJSONObjectAll.getString("YOUDAO_APP_KEY");
            String youdaoKey2=mJSONObjectAll.getString("YOUDAO_SECRET_KEY");
            String baiduKey1=mJSONObjectAll.getString("ACCESS_KEY_ID");
            String baiduKey2=mJSONObjectAll.getString("SECRET_ACCESS_KEY");
            String timeStr=mJSONObjectAll.getString("time");
            byteArrayOutputStream = new ByteArrayOutputStream();
            switch (flag){
                case 1:
                    handleBmp.compress(Bitmap.CompressFormat.JPEG, 85, byteArrayOutputStream);
                    break;
                case 2:
                    handleBmp= MyBitmapUtil.adjustPhotoRotation(handleBmp,-90, true);
                    handleBmp.compress(Bitmap.CompressFormat.JPEG, 85, byteArrayOutputStream);
                    break;
                case 3:
                    handleBmp= MyBitmapUtil.adjustPhotoRotation(handleBmp,90, true);
                    handleBmp.compress(Bitmap.CompressFormat.JPEG, 85, byteArrayOutputStream);
                    break;
            }
            byte[] byteArray = byteArrayOutputStream.toByteArray();
            HttpClient httpClient=new HttpClient();
            HttpParams params =new HttpParams();
            String q= Base64.encodeToString(byteArray, Base64.DEFAULT);
            // salt is in milliseconds and curtime is in seconds. Both go into the signature and
            // into the parameters, so each must be sent exactly as it was signed.
            String salt= String.valueOf(System.currentTimeMillis());
            params.put("q", q);
            params.put("signType", "v2");
            String curtime=String.valueOf(System.currentTimeMillis() / 1000);
            params.put("curtime", curtime);
            // The signature input is, in order: app key, YoudaoUtil.truncate(q), salt, curtime,
            // secret key. getDigest then hashes it. Changing a parameter without rebuilding this
            // string breaks the signature.
            String signStr=youdaoKey1+ YoudaoUtil.truncate(q)+salt+curtime+youdaoKey2;
            String sign= YoudaoUtil.getDigest(signStr);
            params.put("appKey", youdaoKey1);
            params.put("salt", salt);
            params.put("sign", sign);
            params.put("searchType", "img");
            params.put("type", "1");
            // The upload name is built from the user's phone and the time value from the server,
            // e.g. phone_time.jpg. QuestionCallback uses it for both the stored image and the
            // server record.
            String imgName=myPhone+"_"+timeStr+".jpg";
            //QuestionCallback 执行异步操作
            httpClient.post("https://openapi.youdao.com/ocrquestionapi", params, new QuestionCallback(flag,imgName,handleBmp.copy(handleBmp.getConfig(),true),baiduKey1,baiduKey2),null);
        }catch(Exception e){
        }finally {
            try {
                if(handleBmp!=null) handleBmp.recycle();
                if(byteArrayOutputStream!=null) byteArrayOutputStream.close();
            } catch (Exception e1) {}
        }
    }

    /**
     * Reads errorCode from the question response. It can retry with the next rotation, show the
     * answer, or fail. After a final answer or a final not-found, it uploads the image and records
     * the result. It owns bmp and recycles it in finally.
     */
    private class QuestionCallback extends HttpStringCallback{

        private int flag;
        private String imgName;
        private Bitmap bmp;
        private String baiduKey1;
        private String baiduKey2;

        QuestionCallback(int flag,String imgName,Bitmap bmp,String baiduKey1,String baiduKey2){
            this.flag=flag;
            this.imgName=imgName;
            this.bmp=bmp;
            this.baiduKey1=baiduKey1;
            this.baiduKey2=baiduKey2;
        }
        @Override
        protected void onSuccess(String response) {
            ByteArrayOutputStream byteArrayOutputStream=null;
            try {
                boolean saveImg2Baiduyun=false;
                JSONObject mJSONObject=new JSONObject(response);
                String errCode=mJSONObject.getString("errorCode");
                // Code 12006 starts the next attempt from oriBmp with flag + 1, so attempt 2
                // rotates -90 degrees and attempt 3 rotates +90 degrees. After flag 3 it stops,
                // hides the progress and shows a not-found toast. The image is still saved.
                if("12006".equals(errCode)){
                    if (flag<3) {
                        new Thread(new QuestionRunnable(MyTransCameraDialog.this,oriBmp, flag+1)).start();
                    }else{
                        saveImg2Baiduyun=true;
                        myHandler.sendEmptyMessage(MSG_TRANS_HIDE_PROGRESS);
                        Message msg = new Message();
                        msg.what = MSG_TOAST;
                        msg.obj="未搜到该题";
                        myHandler.sendMessage(msg);
                    }
                }else if("0".equals(errCode)){
                    saveImg2Baiduyun=true;
                    answer=mJSONObject;
                    myHandler.sendEmptyMessage(MSG_SHOW_ANSWER);
                    myHandler.sendEmptyMessage(MSG_TRANS_HIDE_PROGRESS);
                    HandleLocalBitmap.deleteTransBmpFromLocal(mActivity);
                }else{
                    myHandler.sendEmptyMessage(MSG_TRANS_HIDE_PROGRESS);
                    Message msg = new Message();
                    msg.what = MSG_TOAST;
                    msg.obj="搜索失败";
                    myHandler.sendMessage(msg);
                }
                // Runs only after a success or the final not-found. The JPEG goes to the
                // "questions2" bucket through BaiduBosStorageUtil under imgName. The raw response,
                // the image name, the phone and a security key are then posted to the app server,
                // and SaveDataCallback reports the reply.
                if(saveImg2Baiduyun){
                    byteArrayOutputStream= new ByteArrayOutputStream();
                    bmp.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
                    //保存图片
                    BaiduBosStorageUtil mSaveImageUtil=new BaiduBosStorageUtil();
                    BosClient mBosClient=mSaveImageUtil.createBosClient("bj.bcebos.com",baiduKey1,baiduKey2);
                    mSaveImageUtil.putObject(mBosClient,imgName,byteArrayOutputStream.toByteArray(),"questions2");
                    //保存至服务器
                    Map<String,String> header=new HashMap<String,String>();
                    header.put("Content-Type","application/json;charset=UTF-8");
                    HttpClient httpClient=new HttpClient();
                    HttpParams param=new HttpParams();
                    param.put("answer",response);
                    param.put("img",imgName);
                    param.put("flag","1");
                    param.put("phone",myPhone);
                    String strUrl="https://server.example/memory/question";
                    String securityKey=MyAppSecurityUtil.createSecurityKey(myPhone);
                    param.put("security",securityKey);
                    httpClient.post(strUrl,param,new SaveDataCallback(),null);
                }
            } catch (Exception e) {
                myHandler.sendEmptyMessage(MSG_TRANS_HIDE_PROGRESS);
                Message msg = new Message();
                msg.what = MSG_TOAST;
                msg.obj="搜索失败";
                myHandler.sendMessage(msg);
            }finally {
                try {
                    if(bmp!=null){
                        bmp.recycle();
                        bmp=null;
                    }
                    if(byteArrayOutputStream!=null) byteArrayOutputStream.close();
                } catch (Exception e) {}
            }
        }

        /**
         * Network failure only hides the progress. There is no retry and no toast.
         */
        @Override
        protected void onFailure(Throwable e) {
            myHandler.sendEmptyMessage(MSG_TRANS_HIDE_PROGRESS);
        }
    }

    /**
     * Decrypts the app server's reply with EncryptionUtil.decryptByAES and shows the plain text as
     * a toast. A reply that fails to decrypt is dropped without any message.
     */
    private class SaveDataCallback extends HttpStringCallback{
        @Override
        protected void onSuccess(String response) {
            try{
                String result=EncryptionUtil.decryptByAES(response, "AES_KEY_PLACEHOLDER");
                Message msg = new Message();
                msg.what = MSG_TOAST;
                msg.obj=result;
                myHandler.sendMessage(msg);
            }catch(Exception e){}
        }

        @Override
        protected void onFailure(Throwable arg0) {}
    }

    /**
     * Shows progress, then checks the "img" daily quota. The bitmap is written to a local file at
     * quality 100, and the request goes out with source language auto and target transLanguageTo.
     * The day's count is increased after trans is called. The temporary file is deleted by
     * MyHttpStringCallback. Over the quota, a limit toast is shown and the progress is hidden.
     */
    private void tranPic(Bitmap tranBitmap){
        try{
            myHandler.sendEmptyMessage(MSG_TRANS_SHOW_PROGRESS);
            if(BaiduTranslate.getTranslateCountToday(mActivity,myPhone,"img")<BaiduTranslate.IMG_MAX_EVERY_DAY){
                if(null != tranBitmap) {
                    String filePath=HandleLocalBitmap.putTransBmp2Local(mActivity,tranBitmap, false,100);
                    Config mConfig = new Config();
                    mConfig.pic(filePath);
                    mConfig.erase(0);
                    // With paste set to 1, the success path expects dataJo to carry the pasteImg
                    // field that MSG_TRANS_RESULT decodes.
                    mConfig.paste(1);
                    mConfig.lang("auto",transLanguageTo);
                    PicTranslate mPicTranslate = new PicTranslate();
                    mPicTranslate.setConfig(mConfig);
                    mPicTranslate.trans(new MyHttpStringCallback());
                    BaiduTranslate.addTranslateCountToday(mActivity,myPhone,"img");
                }
            }else{
                Message msg=new Message();
                msg.what=MSG_TOAST;
                msg.obj="使用次数达到每日限制";
                myHandler.sendMessage(msg);
                myHandler.sendEmptyMessage(MSG_TRANS_HIDE_PROGRESS);
            }
        }catch(Exception e){
            myHandler.sendEmptyMessage(MSG_TRANS_HIDE_PROGRESS);
        }
    }

    /**
     * mode is read again at each capture and each album result. showDialog reads it only once, to
     * decide whether the language label is visible.
     */
    public void setMode(int mode) {
        this.mode = mode;
    }

    @TargetApi(Build.VERSION_CODES.M)
    @SuppressLint("InlinedApi")
    public void showDialog(){
        // Builds and shows the dialog on Lollipop and later; on older versions nothing happens.
        // The activity window is switched to fullscreen with a dark status bar, and the dismiss
        // listener undoes this. Every view is sized from the screen width. Any exception is shown
        // as a toast with its message.
        try {
            if (Build.VERSION.SDK_INT >=Build.VERSION_CODES.LOLLIPOP){
                try {
                    if(Build.VERSION.SDK_INT >=Build.VERSION_CODES.M){
                        Window window = mActivity.getWindow();
                        int flag=window.getDecorView().getSystemUiVisibility();
                        flag&=(~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);//取消状态栏浅色模式
                        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                        window.getDecorView().setSystemUiVisibility(flag);
                    }
                } catch (Exception e) {}

                MyClickListener listener=new MyClickListener();

                View mView = mActivity.getLayoutInflater().inflate(R.layout.dialog_my_camera, null);

                ImageView backBtn=(ImageView) mView.findViewById(R.id.dialog_camera_back_btn);
                // The back button is 10% of the width with 22% padding. At width 1080 that is a
                // 108 px square with 23 px padding.
                int backBtnL=(int) (screenWidth*0.1f);
                int backBtnLP=(int) (backBtnL*0.22f);
                MarginLayoutParams backBtnParams=(MarginLayoutParams) backBtn.getLayoutParams();
                backBtnParams.width=backBtnL;
                backBtnParams.height=backBtnL;
                backBtnParams.setMargins((int)(screenWidth*0.035f), titleMarginTop+(int)(screenWidth*0.03f), 0, 0);
                backBtn.setLayoutParams(backBtnParams);
                backBtn.setPadding(backBtnLP,backBtnLP, backBtnLP, backBtnLP);
                backBtn.setOnClickListener(listener);
                backBtn.setAlpha(0.85f);

                int saveBtnL=(int) (screenWidth*0.1f);
                int saveBtnP=(int) (screenWidth*0.029f);
                saveBtn=(ImageView) mView.findViewById(R.id.dialog_camera_save_btn);
                MarginLayoutParams saveBtnParams=(MarginLayoutParams) saveBtn.getLayoutParams();
                saveBtnParams.width=saveBtnL;
                saveBtnParams.height=saveBtnL;
                saveBtnParams.setMargins(0, titleMarginTop+(int)(screenWidth*0.03f), (int)(screenWidth*0.035f), 0);
                saveBtn.setLayoutParams(saveBtnParams);
                saveBtn.setPadding(saveBtnP, saveBtnP, saveBtnP, saveBtnP);
                saveBtn.setOnClickListener(listener);
                saveBtn.setAlpha(0.85f);

                int compateBtnL=(int) (screenWidth*0.1f);
                int compateBtnP=(int) (screenWidth*0.015f);
                compareBtn=(ImageView) mView.findViewById(R.id.dialog_camera_compare_btn);
                MarginLayoutParams compareBtnParams=(MarginLayoutParams) compareBtn.getLayoutParams();
                compareBtnParams.width=compateBtnL;
                compareBtnParams.height=compateBtnL;
                compareBtnParams.setMargins(0, titleMarginTop+(int)(screenWidth*0.03f), 0, 0);
                compareBtn.setLayoutParams(compareBtnParams);
                compareBtn.setPadding(compateBtnP, compateBtnP, compateBtnP, compateBtnP);
                compareBtn.setOnClickListener(listener);

                similarQuestionBtn=(TextView) mView.findViewById(R.id.dialog_camera_similar_question_btn);
                int sqBtnPW=(int)(screenWidth*0.03f);
                int sqBtnPH=(int)(screenWidth*0.02f);
                similarQuestionBtn.setPadding(sqBtnPW, sqBtnPH, sqBtnPW, sqBtnPH);
                similarQuestionBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX,screenWidth*0.0335f);
                similarQuestionBtn.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                MarginLayoutParams similarQuestionBtnParams=(MarginLayoutParams) similarQuestionBtn.getLayoutParams();
                similarQuestionBtnParams.setMargins(0,titleMarginTop+(int)(+screenWidth*0.03f),0,0);
                similarQuestionBtn.setLayoutParams(similarQuestionBtnParams);
                similarQuestionBtn.setOnClickListener(listener);

                container=(RelativeLayout) mView.findViewById(R.id.dialog_camera_lyt);
                MarginLayoutParams containerParams=(MarginLayoutParams) container.getLayoutParams();
                containerParams.width=cameraW;
                containerParams.height=cameraH;
                containerParams.setMargins(0, containerMT, 0, 0);
                container.setLayoutParams(containerParams);

                //添加用于显示拍照截图的imageview
                imgVw=(ImageView) container.findViewById(R.id.dialog_camera_img);
                imgVw.setOnTouchListener(new MyImgTouchListener());

                cameraManager=(CameraManager) mActivity.getSystemService(Context.CAMERA_SERVICE);
                // This must run before the ImageReader is built, because it sets imgW and imgH. If
                // no back-camera JPEG size matches, both stay 0, ImageReader.newInstance rejects
                // them, and the outer catch shows that message.
                getCamaraId(cameraManager);

                mImageReader=ImageReader.newInstance(imgW, imgH, ImageFormat.JPEG, 1);
                mImageReader.setOnImageAvailableListener(new MyOnImageAvailableListener(), null);

                // The preview view is created in code. The camera is not opened here but in
                // MySurfaceTextureListener, once the surface texture is available.
                mTextureView=new TextureView(mActivity);
                mTextureView.setSurfaceTextureListener(new MySurfaceTextureListener());

                RelativeLayout.LayoutParams mTextureViewParams = new RelativeLayout.LayoutParams(cameraW, cameraH);
                mTextureView.setLayoutParams(mTextureViewParams);

                container.addView(mTextureView);

                RelativeLayout bottomContainer=(RelativeLayout) mView.findViewById(R.id.dialog_camera_bottom_lyt);
                MarginLayoutParams bottomContainerParams=(MarginLayoutParams) bottomContainer.getLayoutParams();
                bottomContainerParams.bottomMargin=navigationBarH;
                bottomContainer.setLayoutParams(bottomContainerParams);

                captureBtn=(ImageView) bottomContainer.findViewById(R.id.dialog_camera_capture_btn);
                // The capture button is the smaller of 43% of the height left below the preview
                // and 16.5% of the width. Example: screenHeight 2340, cameraH 1440, containerMT
                // 247 and navigationBarH 126 leave 527 px. 43% of that is 226, and the width limit
                // is 178, so the button is 178 px.
                int captureBtnL=Math.min((int)((screenHeight-cameraH-containerMT-navigationBarH)*0.43f), (int) (screenWidth*0.165f));
                int captureBtnP=(int) (captureBtnL*0.12f);
                MarginLayoutParams captureBtnParams=(MarginLayoutParams) captureBtn.getLayoutParams();
                captureBtnParams.width=captureBtnL;
                captureBtnParams.height=captureBtnL;
                captureBtn.setLayoutParams(captureBtnParams);
                captureBtn.setPadding(captureBtnP, captureBtnP, captureBtnP, captureBtnP);
                captureBtn.setOnClickListener(listener);

                camera=(ImageView) bottomContainer.findViewById(R.id.dialog_camera_right_btn);
                // The retake button is 77% of the capture button, e.g. 137 px when the capture
                // button is 178. Its padding comes from the back button size.
                int cameraBtnL=(int)(captureBtnL*0.77f);
                int cameraBtnP=(int)(backBtnL*0.22f);
                MarginLayoutParams cameraParams=(MarginLayoutParams) camera.getLayoutParams();
                cameraParams.width=cameraBtnL;
                cameraParams.height=cameraBtnL;
                cameraParams.rightMargin=(int)(screenWidth*0.1f);
                camera.setLayoutParams(cameraParams);
                camera.setPadding(cameraBtnP, cameraBtnP, cameraBtnP, cameraBtnP);
                camera.setOnClickListener(listener);

                int extractTxtPW=(int)(screenWidth*0.035f);
                int extractTxtPH=(int)(screenWidth*0.028f);
                extractTxt=(TextView) bottomContainer.findViewById(R.id.dialog_camera_extract_txt_btn);
                extractTxt.setPadding(extractTxtPW, extractTxtPH, extractTxtPW, extractTxtPH);
                extractTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX,screenWidth*0.0335f);
                extractTxt.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                extractTxt.setText("提取文字");
                extractTxt.setOnClickListener(listener);
                MarginLayoutParams extractTxtParams=(MarginLayoutParams) extractTxt.getLayoutParams();
                extractTxtParams.bottomMargin=saveBtnL*0;
                extractTxt.setLayoutParams(extractTxtParams);

                transLanguage=(TextView) bottomContainer.findViewById(R.id.dialog_camera_trans_language);
                transLanguage.setPadding((int)(screenWidth*0.045f),extractTxtPH, (int)(screenWidth*0.03f),extractTxtPH);
                transLanguage.setText(mActivity.getString(R.string.translate_to)+mActivity.getString(R.string.translate_language_chinese));
                transLanguage.setTextSize(TypedValue.COMPLEX_UNIT_PX,screenWidth*0.032f);
                MarginLayoutParams transLanguageParams=(MarginLayoutParams) transLanguage.getLayoutParams();
                transLanguageParams.rightMargin=0;
                transLanguage.setLayoutParams(transLanguageParams);
                transLanguage.setOnClickListener(listener);
                // Only translation mode shows the target-language label. hideRightCameraBtn
                // applies the same rule after a retake.
                if(mode!=TRANS_MODE) transLanguage.setVisibility(View.INVISIBLE);

                LinearLayout albumLyt=(LinearLayout) bottomContainer.findViewById(R.id.dialog_camera_album_lyt);
                MarginLayoutParams albumLytParams=(MarginLayoutParams) albumLyt.getLayoutParams();
                albumLytParams.leftMargin=(int)(screenWidth*0.1f);
                albumLyt.setLayoutParams(albumLytParams);
                albumLyt.setOnClickListener(listener);

                ImageView albumImg=(ImageView) albumLyt.findViewById(R.id.dialog_camera_album_img);
                int albumImgL=(int) (screenWidth*0.1f);
                MarginLayoutParams albumImgParams=(MarginLayoutParams) albumImg.getLayoutParams();
                albumImgParams.width=albumImgL;
                albumImgParams.height=albumImgL;
                albumImg.setLayoutParams(albumImgParams);
                TextView albumTxt=(TextView) albumLyt.findViewById(R.id.dialog_camera_album_txt);
                albumTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX,screenWidth*0.0315f);
                albumTxt.setPadding(0, (int) (screenWidth*0f),0,0);

                // The dialog is shown first, and the window attributes are applied to the window
                // it returns afterwards. It fills the height and sits at the bottom, is drawn
                // under the system bars, and uses a translucent navigation bar.
                mDialog=new Dialog(mActivity,R.style.bottom_dialog);
                mDialog.setContentView(mView);
                mDialog.setCanceledOnTouchOutside(true);// 设置点击Dialog外部任意区域关闭Dialog
                mDialog.setOnDismissListener(new MyOnDismissListener());
                mDialog.setCancelable(true);
                mDialog.show();//显示dialog
                Window w=mDialog.getWindow();
                android.view.WindowManager.LayoutParams lp = w.getAttributes();
                lp.width=screenWidth;
                lp.height=LayoutParams.MATCH_PARENT;
                lp.gravity=Gravity.BOTTOM;
                w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);// 此种方式设置的透明状态栏依然占据预留空间
                w.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        |View.SYSTEM_UI_FLAG_LAYOUT_STABLE|View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                w.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                w.setAttributes(lp);
                w.setWindowAnimations(R.style.dialogWindowAnim3);
            }
        } catch (Exception e) {
            MyToastUtil.showToast(mActivity, e.getMessage(), screenWidth);
        }
    }
    /**
     * Removes this dialog as the activity's album listener and closes the camera. On Marshmallow
     * and later it clears fullscreen on the activity window and sets the visibility to the
     * light-status-bar flag alone, replacing any other visibility flags.
     */
    private class MyOnDismissListener implements DialogInterface.OnDismissListener {

        @Override
        @TargetApi(Build.VERSION_CODES.M)
        @SuppressLint("InlinedApi")
        public void onDismiss(DialogInterface dialog) {
            mActivity.setSelectAlbumImgListener(null);
            closeCamera();
            try {
                if(Build.VERSION.SDK_INT >=Build.VERSION_CODES.M){
                    Window w=mActivity.getWindow();
                    w.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    w.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                }
            } catch (Exception e) {}
        }
    }

    /**
     * One listener per row of the language sheet. It closes the sheet, then sets the target code
     * and label: 1 zh, 2 en, 3 ru, 4 jp, 5 de, 6 fra, 7 spa. Its own mDialog field hides the outer
     * dialog field, so only the sheet is dismissed.
     */
    private class SelectTransLangBtnListener implements View.OnClickListener{

        private int type;
        private Dialog mDialog;

        SelectTransLangBtnListener(int type,Dialog mDialog){
            this.type=type;
            this.mDialog=mDialog;
        }
        @Override
        public void onClick(View v) {
            try{
                if(mDialog!=null){
                    mDialog.dismiss();
                    mDialog=null;
                }

                if(type==1){
                    transLanguageTo="zh";
                    transLanguage.setText(mActivity.getString(R.string.translate_to)+mActivity.getString(R.string.translate_language_chinese));
                }else if(type==2){
                    transLanguageTo="en";
                    transLanguage.setText(mActivity.getString(R.string.translate_to)+mActivity.getString(R.string.translate_language_english));
                }else if(type==3){
                    transLanguageTo="ru";
                    transLanguage.setText(mActivity.getString(R.string.translate_to)+mActivity.getString(R.string.translate_language_russian));
                }else if(type==4){
                    transLanguageTo="jp";
                    transLanguage.setText(mActivity.getString(R.string.translate_to)+mActivity.getString(R.string.translate_language_japanese));
                }else if(type==5){
                    transLanguageTo="de";
                    transLanguage.setText(mActivity.getString(R.string.translate_to)+mActivity.getString(R.string.translate_language_german));
                }else if(type==6){
                    transLanguageTo="fra";
                    transLanguage.setText(mActivity.getString(R.string.translate_to)+mActivity.getString(R.string.translate_language_french));
                }else if(type==7){
                    transLanguageTo="spa";
                    transLanguage.setText(mActivity.getString(R.string.translate_to)+mActivity.getString(R.string.translate_language_spain));
                }
            }catch(Exception e){}

        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void showTranslateLanguageDialog(){
        // This local containerMT hides the field. It is only the title's top padding, 12.5% of the
        // width.
        int containerMT=(int) (screenWidth*0.125f);

        View mView =LayoutInflater.from(mActivity).inflate(R.layout.dialog_show_options, null, true);

        TextView title =(TextView) mView.findViewById(R.id.dialog_show_options_title);
        title.setVisibility(View.VISIBLE);
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX,optionTxtSize*0.95f);
        title.setText(mActivity.getString(R.string.translate_to));
        title.setPadding(0, containerMT, 0, 0);
        title.setTextColor(0xffa8a8a8);

        int containerMB=(int) (screenWidth*0.125f);
        LinearLayout container=(LinearLayout) mView.findViewById(R.id.dialog_show_options_container);
        MarginLayoutParams containerParams=(MarginLayoutParams) container.getLayoutParams();
        containerParams.setMargins(0,(int)(screenWidth*0.055f), 0, containerMB);
        container.setLayoutParams(containerParams);
        Dialog mDialog=new Dialog(mActivity,R.style.bottom_dialog);
        MyVwTouchListener myVwTouchListener=new MyVwTouchListener(mDialog,screenWidth);
        title.setOnTouchListener(myVwTouchListener);

        TextView textView=null;
        LinearLayout.LayoutParams params=null;
        int p=(int) (screenWidth*0.055f);

        for(int i=1;i<=7;i++){
            textView =new TextView(mActivity);
            textView.setTextColor(0xff111111);
            textView.setPadding(0, p, 0, p);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,optionTxtSize);
            textView.setGravity(Gravity.CENTER);
            params=new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            textView.setLayoutParams(params);
            textView.setAlpha(0.8f);
            textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            // This default text is always replaced by one of the branches, because i runs only
            // from 1 to 7.
            textView.setText(mActivity.getString(R.string.translate_language_chinese));
            if(i==1){
                textView.setText(mActivity.getString(R.string.translate_language_chinese));
            }else if(i==2){
                textView.setText(mActivity.getString(R.string.translate_language_english));
            }else if(i==3){
                textView.setText(mActivity.getString(R.string.translate_language_russian));
            }else if(i==4){
                textView.setText(mActivity.getString(R.string.translate_language_japanese));
            }else if(i==5){
                textView.setText(mActivity.getString(R.string.translate_language_german));
            }else if(i==6){
                textView.setText(mActivity.getString(R.string.translate_language_french));
            }else if(i==7){
                textView.setText(mActivity.getString(R.string.translate_language_spain));
            }
            textView.setOnClickListener(new SelectTransLangBtnListener(i,mDialog));
            textView.setOnTouchListener(myVwTouchListener);
            container.addView(textView);
        }

        mView.setClickable(true);
        mView.setOnTouchListener(myVwTouchListener);
        mDialog.setContentView(mView);
        mDialog.setCanceledOnTouchOutside(true);// 设置点击Dialog外部任意区域关闭Dialog
        mDialog.setCancelable(true);
        mDialog.show();//显示dialog

        Window w=mDialog.getWindow();
        android.view.WindowManager.LayoutParams lp = w.getAttributes();
        lp.width=(int)( screenWidth*1.0f);
        lp.gravity=Gravity.BOTTOM;
        w.setAttributes(lp);
        if (Build.VERSION.SDK_INT >=Build.VERSION_CODES.LOLLIPOP){
            try {
                w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);// 此种方式设置的透明状态栏依然占据预留空间
                w.setStatusBarColor(Color.TRANSPARENT);
                w.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        |View.SYSTEM_UI_FLAG_LAYOUT_STABLE|View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                w.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                containerParams.bottomMargin=containerMB+navigationBarH;
                container.setLayoutParams(containerParams);
            } catch (Exception e) {}
        }
        w.setWindowAnimations(R.style.dialogWindowAnim3);
    }

    /**
     * 选择显示原文或译文
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void showTranslateDialog(){
        View mView =LayoutInflater.from(mActivity).inflate(R.layout.dialog_show_options, null, true);
        int containerMT=(int) (screenWidth*0.12f);
        int containerMB=(int) (screenWidth*0.15f);
        LinearLayout container=(LinearLayout) mView.findViewById(R.id.dialog_show_options_container);
        MarginLayoutParams containerParams=(MarginLayoutParams) container.getLayoutParams();
        containerParams.setMargins(0, containerMT, 0, containerMB);
        container.setLayoutParams(containerParams);
        Dialog mDialog=new Dialog(mActivity,R.style.bottom_dialog);
        MyVwTouchListener myVwTouchListener=new MyVwTouchListener(mDialog,screenWidth);

        int p=(int) (screenWidth*0.055f);
        TextView textView =new TextView(mActivity);
        textView.setTextColor(0xff333333);
        textView.setPadding(0, p, 0, p);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,optionTxtSize);
        textView.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        textView.setLayoutParams(params);
        textView.setAlpha(0.8f);
        textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        textView.setText("原文");
        textView.setOnClickListener(new MyExtractBtnListener(1,mDialog));
        textView.setOnTouchListener(myVwTouchListener);
        container.addView(textView);

        TextView textView1 =new TextView(mActivity);
        textView1.setTextColor(0xff333333);
        textView1.setPadding(0, p, 0, p);
        textView1.setTextSize(TypedValue.COMPLEX_UNIT_PX,optionTxtSize);
        textView1.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams params1=new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        textView1.setLayoutParams(params1);
        textView1.setAlpha(0.8f);
        textView1.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        textView1.setText("译文");
        textView1.setOnClickListener(new MyExtractBtnListener(2,mDialog));
        textView1.setOnTouchListener(myVwTouchListener);
        container.addView(textView1);

        mView.setClickable(true);
        mView.setOnTouchListener(myVwTouchListener);
        mDialog.setContentView(mView);
        mDialog.setCanceledOnTouchOutside(true);// 设置点击Dialog外部任意区域关闭Dialog
        mDialog.setCancelable(true);
        mDialog.show();//显示dialog

        Window w=mDialog.getWindow();
        android.view.WindowManager.LayoutParams lp = w.getAttributes();
        lp.width=(int)( screenWidth*1.0f);
        lp.gravity=Gravity.BOTTOM;
        w.setAttributes(lp);
        if (Build.VERSION.SDK_INT >=Build.VERSION_CODES.LOLLIPOP){
            try {
                w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                w.setStatusBarColor(Color.TRANSPARENT);
                w.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        |View.SYSTEM_UI_FLAG_LAYOUT_STABLE|View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                w.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                containerParams.setMargins(0, containerMT, 0, containerMB+navigationBarH);
                container.setLayoutParams(containerParams);
            } catch (Exception e) {}
        }
        w.setWindowAnimations(R.style.dialogWindowAnim3);
    }

    /**
     * Closes its sheet, then opens the text dialog: type 1 lists the src fields, type 2 the dst
     * fields.
     */
    private class MyExtractBtnListener implements View.OnClickListener{

        private int type;
        private Dialog mDialog;

        MyExtractBtnListener(int type,Dialog mDialog){
            this.type=type;
            this.mDialog=mDialog;
        }
        @Override
        public void onClick(View v) {
            try{
                if(mDialog!=null){
                    mDialog.dismiss();
                    mDialog=null;
                }
                showTranslateTxtDialog(type);
            }catch(Exception e){}
        }
    }

    /**
     * Actions from the zoom long-press sheet. Flag 1 opens the text list, showing translated lines
     * when the translated image is on screen. Flag 2 saves whichever bitmap showTranslatedImg
     * selects.
     */
    private class MyZoomLongBtnListener implements View.OnClickListener{

        Dialog mDialog;
        int flag;
        MyZoomLongBtnListener(Dialog mDialog,int flag){
            this.mDialog=mDialog;
            this.flag=flag;
        }
        @Override
        public void onClick(View v) {
            try {
                if(mDialog!=null){
                    mDialog.dismiss();
                    mDialog=null;
                }
                switch (flag) {
                    case 1:
                        showTranslateTxtDialog(showTranslatedImg?2:1);
                        break;
                    case 2:
                        Save2Local mSave2Local=new Save2Local(screenWidth,mActivity);
                        mSave2Local.setProgressFullSeceen(true);
                        if(showTranslatedImg){
                            mSave2Local.saveImage(translateImg,screenWidth,false);
                        }else{
                            mSave2Local.saveImage(oriBmp,screenWidth,false);
                        }
                        break;
                }
            } catch (Exception e) {}
        }
    }

    /**
     * Vibrates and opens a two-row sheet (extract text, save to local) when the zoom view is
     * long-pressed. It uses titleTxtSize instead of optionTxtSize.
     */
    private class MyZoomLongClickListener implements ZoomImgDialog.ZoomLongClickListener{
        @SuppressWarnings("deprecation")
        @Override
        public void longClick() {
            try {
                new VibratorUtil(mActivity).startVibrator();
                View mView =LayoutInflater.from(mActivity).inflate(R.layout.dialog_show_options, null, true);

                int containerMB=(int) (screenWidth*0.14f);
                LinearLayout container=(LinearLayout) mView.findViewById(R.id.dialog_show_options_container);
                MarginLayoutParams containerParams=(MarginLayoutParams) container.getLayoutParams();
                containerParams.setMargins(0, (int) (screenWidth*0.12f), 0, containerMB);
                container.setLayoutParams(containerParams);
                Dialog mDialog=new Dialog(mActivity,R.style.bottom_dialog);

                int p1=(int) (screenWidth*0.05f);
                int p2=(int) (screenWidth*0.05f);
                TextView textView =new TextView(mActivity);
                textView.setTextColor(0xff333333);
                textView.setPadding(0, p1, 0, p2);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,titleTxtSize);
                textView.setGravity(Gravity.CENTER);
                LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                textView.setLayoutParams(params);
                textView.setText("提取文字");
                textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                textView.setAlpha(0.8f);
                textView.setOnClickListener(new MyZoomLongBtnListener(mDialog,1));
                container.addView(textView);

                textView =new TextView(mActivity);
                textView.setTextColor(0xff333333);
                textView.setPadding(0, p1, 0, p2);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,titleTxtSize);
                textView.setGravity(Gravity.CENTER);
                params=new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                textView.setLayoutParams(params);
                textView.setText("保存本地");
                textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                textView.setAlpha(0.8f);
                textView.setOnClickListener(new MyZoomLongBtnListener(mDialog,2));
                container.addView(textView);

                mDialog.setContentView(mView);
                mDialog.setCanceledOnTouchOutside(true);// 设置点击Dialog外部任意区域关闭Dialog
                mDialog.setCancelable(true);
                mDialog.show();//显示dialog
                Window w=mDialog.getWindow();
                android.view.WindowManager.LayoutParams lp = w.getAttributes();
                lp.width=(int)( screenWidth*1.0f);
                lp.gravity=Gravity.BOTTOM;
                w.setAttributes(lp);
                if (Build.VERSION.SDK_INT >=Build.VERSION_CODES.LOLLIPOP){
                    try {
                        w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                        w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);// 此种方式设置的透明状态栏依然占据预留空间
                        w.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                |View.SYSTEM_UI_FLAG_LAYOUT_STABLE|View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                        w.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                        containerParams.bottomMargin=containerMB+navigationBarH;
                        container.setLayoutParams(containerParams);
                    } catch (Exception e) {}
                }
                w.setWindowAnimations(R.style.dialogWindowAnim3);
            } catch (Exception e) {}
        }
    }

    /**
     * Clears only the light-status-bar flag on the activity window and keeps its other flags, so
     * the camera dialog's dark status bar comes back after the text dialog closes.
     */
    private class TransTxtDismissListener implements AboutAppDialog.MySubViewDialogDismissListener{

        @Override
        public void onDismiss() {
            try {
                if(Build.VERSION.SDK_INT >=Build.VERSION_CODES.M){
                    Window w=mActivity.getWindow();
                    int flag=w.getDecorView().getSystemUiVisibility();
                    flag&=(~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);//取消状态栏浅色模式
                    w.getDecorView().setSystemUiVisibility(flag);
                }
            } catch (Exception e) {}
        }
    }

    /**
     * Collects one string per entry of dataJo's content array: src when type is 1, dst when type
     * is 2, and nothing for any other type. If dataJo is null or has no content array, the
     * exception is swallowed and no dialog opens.
     */
    private void showTranslateTxtDialog(int type){
        try {
            TranslatedWordDialog mWordDialog=new TranslatedWordDialog(mActivity);
            JSONArray contentJsonList=dataJo.getJSONArray("content");
            ArrayList<String> contenArrayList=new ArrayList<String>();
            for (int j = 0; j < contentJsonList.length(); j++) {
                JSONObject jo = contentJsonList.getJSONObject(j);
                String srcStr = jo.getString("src");
                String dstStr = jo.getString("dst");
                if(type==1){
                    contenArrayList.add(srcStr);
                }else if(type==2){
                    contenArrayList.add(dstStr);
                }
            }
            mWordDialog.setDismissListener(new TransTxtDismissListener());
            mWordDialog.showDialog(contenArrayList);
        } catch (Exception e) {}
    }
    /**
     * ACTION_DOWN opens the zoom dialog with a copy of the bitmap on screen, so the zoom view has
     * its own bitmap even if retake later recycles oriBmp or translateImg. It returns true for
     * every event, so imgVw consumes all touches.
     */
    private class MyImgTouchListener implements View.OnTouchListener{

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()&MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    if(showTranslatedImg){
                        if(translateImg!=null) mZoomSingleImgDialog.showDialog(translateImg.copy(translateImg.getConfig(),true),cameraH);
                    }else{
                        if(oriBmp!=null) mZoomSingleImgDialog.showDialog(oriBmp.copy(oriBmp.getConfig(),true),cameraH);
                    }
                    break;
            }
            return true;
        }
    }
    /**
     * Dispatches by view id. An exception from any action is shown as a toast with its message.
     */
    private class MyClickListener implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            try{
                switch (v.getId()) {
                    case R.id.dialog_camera_back_btn:
                        new VibratorUtil(mActivity).startVibrator();
                        if(mDialog!=null){
                            mDialog.dismiss();
                            mDialog=null;
                        }
                        break;
                    case R.id.dialog_camera_capture_btn:
                        new VibratorUtil(mActivity).startVibrator();
                        // Disabled at once so a second tap cannot issue another capture. Retake
                        // and hideRightCameraBtn enable it again.
                        captureBtn.setClickable(false);
                        capture();
                        break;
                    case R.id.dialog_camera_right_btn:
                        new VibratorUtil(mActivity).startVibrator();
                        // Retake builds a new ImageReader before openCamera, so the session
                        // created in startPreview includes the new reader's surface.
                        mImageReader=ImageReader.newInstance(imgW, imgH, ImageFormat.JPEG, 1);
                        mImageReader.setOnImageAvailableListener(new MyOnImageAvailableListener(), null);

                        hideRightCameraBtn();
                        captureBtn.setClickable(true);

                        mTextureView.setVisibility(View.VISIBLE);
                        imgVw.setVisibility(View.INVISIBLE);
                        extractTxt.setVisibility(View.INVISIBLE);
                        saveBtn.setVisibility(View.INVISIBLE);
                        compareBtn.setVisibility(View.INVISIBLE);

                        cameraManager.openCamera(mCameraId,new MyStateCallback(),null);
                        // The image view is cleared before oriBmp and translateImg are recycled,
                        // so it never draws a recycled bitmap.
                        MyBitmapUtil.setImageViewNull(imgVw);
                        if(oriBmp!=null){
                            oriBmp.recycle();
                            oriBmp=null;
                        }
                        if(translateImg!=null){
                            translateImg.recycle();
                            translateImg=null;
                        }
                        break;
                    case R.id.dialog_camera_save_btn:
                        new VibratorUtil(mActivity).startVibrator();
                        Save2Local mSave2Local=new Save2Local(screenWidth,mActivity);
                        mSave2Local.setProgressFullSeceen(true);
                        if(showTranslatedImg){
                            mSave2Local.saveImage(translateImg,screenWidth,false);
                        }else{
                            mSave2Local.saveImage(oriBmp,screenWidth,false);
                        }
                        break;
                    case R.id.dialog_camera_extract_txt_btn:
                        new VibratorUtil(mActivity).startVibrator();
                        showTranslateTxtDialog(showTranslatedImg?2:1);
                        break;
                    case R.id.dialog_camera_trans_language:
                        new VibratorUtil(mActivity).startVibrator();
                        showTranslateLanguageDialog();
                        break;
                    case R.id.dialog_camera_compare_btn:
                        new VibratorUtil(mActivity).startVibrator();
                        // Switches only when the other bitmap exists. With no result yet, the
                        // original stays on screen.
                        if(showTranslatedImg&&oriBmp!=null){
                            showTranslatedImg=false;
                            compareBtn.setImageResource(R.drawable.camera_trans_compare1);
                            imgVw.setImageBitmap(oriBmp);
                        }else if(!showTranslatedImg&&translateImg!=null){
                            showTranslatedImg=true;
                            compareBtn.setImageResource(R.drawable.camera_trans_compare2);
                            imgVw.setImageBitmap(translateImg);
                        }
                        break;
                    case R.id.dialog_camera_similar_question_btn:
                        if(answer!=null){
                            QuestionAnswerDialog mQuestionAnswerDialog=new QuestionAnswerDialog(mActivity);
                            mQuestionAnswerDialog.showDialog(answer.getJSONObject("data").getJSONArray("questions"));
                        }
                        break;
                    case R.id.dialog_camera_album_lyt:
                        // Without storage permission this only requests it, and the user taps
                        // again afterwards. With permission, the camera is closed and the album
                        // opens with a flag for the current mode. The picked image comes back
                        // through MyCameraTranslateListener.
                        if(!PermissionsUtil.ifStoragePermissionGranted(mActivity)){
                            PermissionsUtil.requestStoragePermission(mActivity, PermissionsUtil.RC_REQUEST_STORAGE_PERMISSIONS,screenWidth);
                        }else{
                            closeCamera();
                            new VibratorUtil(mActivity).startVibrator();
                            mAlbumDialog=mActivity.createAlbumDialog();
                            mAlbumDialog.setDismissListener(new AlbumMySubViewDialogDismissListener());
                            mAlbumDialog.setSimpleImgMode(true);
                            if(mode==TRANS_MODE){
                                mAlbumDialog.setOperationFlag(MyParamsUtil.RC_OPEN_ALBUM_FOR_TRANSLATE);
                            }else if(mode==EXTRACT_MODE){
                                mAlbumDialog.setOperationFlag(MyParamsUtil.RC_OPEN_ALBUM_FOR_EXTRACT);
                            }else if(mode==SKETCH_MODE){
                                mAlbumDialog.setOperationFlag(MyParamsUtil.RC_OPEN_ALBUM_FOR_SKETCH);
                            }else if(mode==REMOVE_WRITE_MODE){
                                mAlbumDialog.setOperationFlag(MyParamsUtil.RC_OPEN_ALBUM_FOR_REMOVE_WRITING);
                            }else if(mode==QUESTION_MODE){
                                mAlbumDialog.setOperationFlag(MyParamsUtil.RC_OPEN_ALBUM_FOR_QUESTION);
                            }
                            mAlbumDialog.showDialog();
                        }
                        break;
                }
            }catch(Exception e){
                MyToastUtil.showToast(mActivity, e.getMessage(), screenWidth);
            }
        }
    }

    /**
     * Restores the dark status bar and reopens the camera only if the dialog was still previewing
     * (cameraStatus true) when the album opened, not when a result is on screen.
     */
    private class AlbumMySubViewDialogDismissListener implements AboutAppDialog.MySubViewDialogDismissListener{
        @Override
        @TargetApi(Build.VERSION_CODES.M)
        public void onDismiss() {
            try {
                if(Build.VERSION.SDK_INT >=Build.VERSION_CODES.M){
                    Window w=mActivity.getWindow();
                    int flag=w.getDecorView().getSystemUiVisibility();
                    flag&=(~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);//取消状态栏浅色模式
                    w.getDecorView().setSystemUiVisibility(flag);
                }
            } catch (Exception e) {}
            try {
                if(cameraStatus) cameraManager.openCamera(mCameraId,new MyStateCallback(),null);
            } catch (Exception e) {}
        }
    }

    /*******************************以下是拍照部分************************************/

    public void closeCamera() {
        // Closes the device first, then stops repeating requests, aborts pending captures and
        // closes the session. Each step checks for null, and a second call finds both fields null
        // and does nothing.
        try{
            if (mCameraDevice != null) {
                mCameraDevice.close();
                mCameraDevice=null;
            }
            if(mSession!=null){
                try {
                    mSession.stopRepeating();
                    mSession.abortCaptures();
                } catch (Exception e) {}
            }

            if(mSession!=null){
                mSession.close();
                mSession=null;
            }
        }catch(Exception e){
        }
    }
    /**
     * Closes only the session. onConfigured calls it to drop any older session before storing the
     * new one.
     */
    public void closePreviewSession() {
        try{
            if(mSession!=null){
                mSession.close();
                mSession=null;
            }
        }catch(Exception e){
        }
    }

    /**
     * Opens the camera when the preview surface appears and reopens it when the surface size
     * changes. It dismisses the whole dialog when the surface is destroyed. Returning false means
     * the TextureView does not release the SurfaceTexture itself.
     */
    private class MySurfaceTextureListener implements TextureView.SurfaceTextureListener{

        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            try {
                cameraManager.openCamera(mCameraId,new MyStateCallback(),null);
            } catch (Exception e) {}
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
            try {
                closeCamera();
                cameraManager.openCamera(mCameraId,new MyStateCallback(),null);
            } catch (Exception e) {}
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            dismissDialog();
            return false;
        }
        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {

        }
    }
    /**
     * Setting mDialog to null lets late results detect the closed dialog, since MSG_TRANS_RESULT
     * and MSG_FILTER_RESULT check it.
     */
    private void dismissDialog(){
        try{
            if(mDialog!=null){
                mDialog.dismiss();
                mDialog=null;
            }
        }catch(Exception e){}
    }

    /**
     * Marks the dialog as showing a still image. The label and button swap and their fade
     * animations run only when the retake button is not already visible, so repeated calls do not
     * restart them.
     */
    private void showRightCameraBtn(){
        cameraStatus=false;
        if(camera.getVisibility()!=View.VISIBLE){
            transLanguage.setVisibility(View.INVISIBLE);
            camera.setVisibility(View.VISIBLE);
            AlphaAnimation cameraAnim = new AlphaAnimation(0,1);
            cameraAnim.setDuration(222);
            camera.startAnimation(cameraAnim);

            captureBtn.setVisibility(View.INVISIBLE);
            captureBtn.setClickable(false);
            AlphaAnimation captureAnim = new AlphaAnimation(1,0);
            captureAnim.setDuration(166);
            captureBtn.startAnimation(captureAnim);
        }
    }
    @SuppressLint("InlinedApi")
    private void hideRightCameraBtn(){
        cameraStatus=true;
        if(camera.getVisibility()==View.VISIBLE){
            if(mode==TRANS_MODE){
                transLanguage.setVisibility(View.VISIBLE);
            }else{
                transLanguage.setVisibility(View.INVISIBLE);
            }
            camera.setVisibility(View.INVISIBLE);
            captureBtn.setVisibility(View.VISIBLE);
            captureBtn.setClickable(true);
            AlphaAnimation captureAnim = new AlphaAnimation(0,1);
            captureAnim.setDuration(222);
            captureBtn.startAnimation(captureAnim);
        }
    }
    /**
     * Copies plane 0 (a JPEG has one plane) into a byte array and closes the Image before
     * decoding, which frees the reader's single slot. The decoded bitmap is rotated by
     * sensorOrientation, stored in oriBmp and announced with MSG_CAPTURE.
     */
    private class MyOnImageAvailableListener implements ImageReader.OnImageAvailableListener{
        @Override
        public void onImageAvailable(ImageReader reader) {
            try {
                Image image=reader.acquireNextImage();
                if(image!=null){
                    //ByteBuffer转byte[]
                    ByteBuffer buffer = image.getPlanes()[0].getBuffer();
                    byte[] data = new byte[buffer.capacity()];
                    buffer.get(data);
                    image.close();
                    Bitmap bitmapImage = BitmapFactory.decodeByteArray(data, 0, data.length, null);
                    if(sensorOrientation!=0) bitmapImage=PhotoUtil.rotaingImageView(sensorOrientation,bitmapImage);
                    oriBmp=bitmapImage;
                    //更新至主线程
                    Message msg=new Message();
                    msg.what=MSG_CAPTURE;
                    myHandler.sendMessage(msg);
                }
            } catch (Exception e) {}
        }
    }
    /**
     * onOpened stores the device and starts the preview. A disconnect or error dismisses the whole
     * dialog instead of retrying.
     */
    private class MyStateCallback extends CameraDevice.StateCallback{
        @Override
        public void onOpened(CameraDevice camera) {
            mCameraDevice=camera;
            startPreview();
        }

        @Override
        public void onDisconnected(CameraDevice camera) {
            dismissDialog();
        }

        @Override
        public void onError(CameraDevice camera, int error) {
            dismissDialog();
        }
    }
    private void startPreview() {
        // Sets the preview buffer to at least 1080 wide and w / whRate tall. For example,
        // screenWidth 720 and whRate 0.75 give 1080x1440. The session includes both the reader and
        // preview surfaces, but the repeating request targets only the preview, so stills reach
        // the reader only through capture(). It uses continuous picture autofocus and auto-flash
        // exposure.
        try{
            SurfaceTexture texture = mTextureView.getSurfaceTexture();
            int w=Math.max(1080, screenWidth);
            int h=(int) (w/whRate);
            texture.setDefaultBufferSize(w, h);
            previewSurface = new Surface(texture);
            mPreviewBuilder = mCameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
            mPreviewBuilder.addTarget(previewSurface);
            List<Surface> surfaceList=new ArrayList<Surface>();
            surfaceList.add(mImageReader.getSurface());
            surfaceList.add(previewSurface);
            mCameraDevice.createCaptureSession(surfaceList, new CameraCaptureSession.StateCallback() {
                @Override
                public void onConfigured(CameraCaptureSession session) {
                    // Any older session is closed before the new one is stored, so at most one
                    // session stays in mSession.
                    closePreviewSession();
                    mSession = session;
                    mPreviewBuilder.set(CaptureRequest.CONTROL_MODE, CaptureRequest.CONTROL_MODE_AUTO);
                    mPreviewBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
                    mPreviewBuilder.set(CaptureRequest.CONTROL_AE_MODE,CaptureRequest.CONTROL_AE_MODE_ON_AUTO_FLASH);
                    try {
                        mSession.setRepeatingRequest(mPreviewBuilder.build(), null, null);
                    } catch (CameraAccessException e) {
                        e.printStackTrace();
                    }
                }
                @Override
                public void onConfigureFailed(CameraCaptureSession session) {
                }
            }, null);
        }catch(Exception e){
            MyToastUtil.showToast(mActivity,e.getMessage(),screenWidth);
        }
    }
    private void capture() throws CameraAccessException{
        // Builds a still-capture request that targets only the ImageReader surface. The callback
        // is empty, because the result arrives through MyOnImageAvailableListener. It needs an
        // open device and session; otherwise the exception is swallowed and nothing is captured.
        try{
            final CaptureRequest.Builder builder = mCameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_STILL_CAPTURE);
            builder.addTarget(mImageReader.getSurface());
            CameraCaptureSession.CaptureCallback captureCallback = new CameraCaptureSession.CaptureCallback() {};
            mSession.capture(builder.build(), captureCallback, null);
        }catch(Exception e){}
    }

    @SuppressLint("InlinedApi")
    private void getCamaraId(CameraManager cameraManager){
        try {
            String[] cameraIdList = cameraManager.getCameraIdList();
            for (String cameraId : cameraIdList) {
                CameraCharacteristics cameraCharacteristics = cameraManager.getCameraCharacteristics(cameraId);
                Integer currentConfig = cameraCharacteristics.get(CameraCharacteristics.LENS_FACING);
                if (currentConfig == CameraMetadata.LENS_FACING_BACK) {
                    mCameraId=cameraId;
                    sensorOrientation=cameraCharacteristics.get(CameraCharacteristics.SENSOR_ORIENTATION);
                    StreamConfigurationMap map = cameraCharacteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
                    if (map != null) {
                        Size[] sizes=map.getOutputSizes(ImageFormat.JPEG);
                        for (int i=sizes.length-1;i>=0;i--) {
                            Size size=sizes[i];
                            int w=size.getWidth();
                            int h=size.getHeight();
                            int l=Math.max(w, h);
                            int s=Math.min(w, h);
                            if(l*3==s*4&&s>1200&&s<2500){
                                imgW=s;
                                imgH=l;
                                break;
                            }
                        }
                        if(imgW>0) break;
                    }
                }
            }
        }catch(Exception e){
        }
    }

    /**
     * Receives album picks from the activity. Each method puts the picked image on screen in place
     * of the preview, switches to the retake button, and starts the matching background worker.
     */
    private class MyCameraTranslateListener implements SelectAlbumImgListener{

        @Override
        public void trnaslateImg(final Bitmap bmp,int flag) {
            // Dismisses the album, then sets the target language from flag with the same 1..7
            // mapping as the language sheet. If CheckPic.check returns null, no work starts and a
            // failure toast is shown for translation or extraction mode.
            try {
                if(mAlbumDialog!=null) mAlbumDialog.dismissDialogDelay(R.style.dialogWindowAnim7, 10);
                if(flag==1){
                    transLanguageTo="zh";
                    transLanguage.setText(mActivity.getString(R.string.translate_to)+mActivity.getString(R.string.translate_language_chinese));
                }else if(flag==2){
                    transLanguageTo="en";
                    transLanguage.setText(mActivity.getString(R.string.translate_to)+mActivity.getString(R.string.translate_language_english));
                }else if(flag==3){
                    transLanguageTo="ru";
                    transLanguage.setText(mActivity.getString(R.string.translate_to)+mActivity.getString(R.string.translate_language_russian));
                }else if(flag==4){
                    transLanguageTo="jp";
                    transLanguage.setText(mActivity.getString(R.string.translate_to)+mActivity.getString(R.string.translate_language_japanese));
                }else if(flag==5){
                    transLanguageTo="de";
                    transLanguage.setText(mActivity.getString(R.string.translate_to)+mActivity.getString(R.string.translate_language_german));
                }else if(flag==6){
                    transLanguageTo="fra";
                    transLanguage.setText(mActivity.getString(R.string.translate_to)+mActivity.getString(R.string.translate_language_french));
                }else if(flag==7){
                    transLanguageTo="spa";
                    transLanguage.setText(mActivity.getString(R.string.translate_to)+mActivity.getString(R.string.translate_language_spain));
                }
                Bitmap bitmap= CheckPic.check(bmp,true);
                if (bitmap!=null) {
                    oriBmp=bitmap;
                    showRightCameraBtn();
                    imgVw.setImageBitmap(oriBmp);
                    imgVw.setVisibility(View.VISIBLE);
                    imgVw.setClickable(false);
                    mTextureView.setVisibility(View.INVISIBLE);
                    extractTxt.setVisibility(View.INVISIBLE);
                    saveBtn.setVisibility(View.INVISIBLE);
                    compareBtn.setVisibility(View.INVISIBLE);
                    new Thread(new TransPicRunnable(MyTransCameraDialog.this,oriBmp)).start();
                } else {
                    if(mode==TRANS_MODE){
                        MyToastUtil.showToast(mActivity,"翻译失败",screenWidth);
                    }else if(mode==EXTRACT_MODE){
                        MyToastUtil.showToast(mActivity,"提取失败",screenWidth);
                    }
                }
            } catch (Exception e) {}
        }

        @Override
        public void sketch(Bitmap bmp) {
            try {
                // Acts only while an album dialog exists. The image must pass CheckPic.check and
                // have a long-to-short side ratio under 2.5. The album is dismissed only when the
                // image is accepted, so a rejected pick leaves it open with a size toast.
                if(mAlbumDialog!=null) {
                    Bitmap bitmap= CheckPic.check(bmp,true);
                    if(bitmap!=null){
                        int w=bitmap.getWidth();
                        int l=bitmap.getHeight();
                        int longL=Math.max(w,l);
                        int shortL=Math.min(w,l);
                        //长宽比需小于2.5
                        if((float)longL/shortL<2.5f){
                            mAlbumDialog.dismissDialogDelay(R.style.dialogWindowAnim7, 10);
                            oriBmp=bitmap;
                            showRightCameraBtn();
                            imgVw.setImageBitmap(oriBmp);
                            imgVw.setVisibility(View.VISIBLE);
                            imgVw.setClickable(false);
                            mTextureView.setVisibility(View.INVISIBLE);
                            extractTxt.setVisibility(View.INVISIBLE);
                            saveBtn.setVisibility(View.INVISIBLE);
                            compareBtn.setVisibility(View.INVISIBLE);
                            startSketch();
                        }else{
                            MyToastUtil.showToast(mActivity,"尺寸不符",screenWidth);
                        }
                    }else{
                        MyToastUtil.showToast(mActivity,"尺寸不符",screenWidth);
                    }
                }
            } catch (Exception e) {
            }
        }

        @Override
        public void removeWriting(Bitmap bmp) {
            try {
                // Uses the same CheckPic and ratio-under-2.5 rules as sketch, then starts the
                // handwriting-removal worker on the accepted bitmap.
                if(mAlbumDialog!=null){
                    Bitmap bitmap= CheckPic.check(bmp,true);
                    if(bitmap!=null){
                        int w=bitmap.getWidth();
                        int l=bitmap.getHeight();
                        int longL=Math.max(w,l);
                        int shortL=Math.min(w,l);
                        //长宽比需小于2.5
                        if((float)longL/shortL<2.5f){
                            mAlbumDialog.dismissDialogDelay(R.style.dialogWindowAnim7, 10);
                            oriBmp=bitmap;
                            showRightCameraBtn();
                            imgVw.setImageBitmap(oriBmp);
                            imgVw.setVisibility(View.VISIBLE);
                            imgVw.setClickable(false);
                            mTextureView.setVisibility(View.INVISIBLE);
                            extractTxt.setVisibility(View.INVISIBLE);
                            saveBtn.setVisibility(View.INVISIBLE);
                            compareBtn.setVisibility(View.INVISIBLE);
                            new Thread(new RemoveWritingRunnable(MyTransCameraDialog.this,oriBmp)).start();
                        }else{
                            MyToastUtil.showToast(mActivity,"尺寸不符",screenWidth);
                        }
                    }else{
                        MyToastUtil.showToast(mActivity,"尺寸不符",screenWidth);
                    }
                }
            } catch (Exception e) {
            }
        }

        @Override
        public void answer(Bitmap bmp) {
            try {
                // Uses the picked bitmap directly, without CheckPic or a ratio check. It leaves
                // the image tappable and starts the first search attempt with flag 1.
                if(mAlbumDialog!=null){
                    showTranslatedImg=false;
                    oriBmp=bmp;
                    showRightCameraBtn();
                    imgVw.setImageBitmap(oriBmp);
                    imgVw.setVisibility(View.VISIBLE);
                    imgVw.setClickable(true);
                    mTextureView.setVisibility(View.INVISIBLE);
                    extractTxt.setVisibility(View.INVISIBLE);
                    saveBtn.setVisibility(View.INVISIBLE);
                    compareBtn.setVisibility(View.INVISIBLE);
                    similarQuestionBtn.setVisibility(View.INVISIBLE);
                    mAlbumDialog.dismissDialogDelay(R.style.dialogWindowAnim7, 10);
                    new Thread(new QuestionRunnable(MyTransCameraDialog.this,oriBmp, 1)).start();
                }
            } catch (Exception e) {}
        }

        @Override
        public void takePic(Intent data) {}
    }
}
