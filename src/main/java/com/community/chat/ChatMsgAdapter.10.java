package com.community.chat;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidubce.services.bos.BosClient;
import com.community.adapter.UsrEmojiViewAdapter;
import com.community.appointment.ActivityInfoDialog;
import com.community.dialog.AboutAppDialog;
import com.community.dialog.BigImageDialog;
import com.community.dialog.VideoPlayDialog;
import com.community.other.BaiduBosStorageUtil;
import com.community.other.GetDataFromServer;
import com.community.other.MD5Utils;
import com.community.other.MyCommunityItemInfo;
import com.community.other.RecordAudioHelper;
import com.my.other.MyAppSecurityUtil;
import com.my.other.MyProgressDialog;
import com.my.other.MyToastUtil;
import com.my.other.MyVwTouchListener;
import com.my.other.QrCodeUtil;
import com.melvitro.memory.CommunityActivity;
import com.melvitro.memory.R;
import com.tool.questions.QuestionAnswerDialog;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;
import org.json.JSONObject;

@TargetApi(Build.VERSION_CODES.P)
public class ChatMsgAdapter extends BaseAdapter{

    private UsrEmojiViewAdapter.RefreshEmojiList mRefreshEmojiList;

    private int screenWidth;
    private int navigationBarH;
    private float displayTxtSize;

    private ArrayList<ChatInfo> mData;
    private String myPhone;
    private String targetUsrPhone;
    private boolean gettingEventInfo;
    private volatile String nowStr;
    private boolean bigImgShowing;
    private boolean eventShowing;
    private CommunityActivity mActivity;

    private MyHandler myHandler;
    private MySocketClient mySocketClient;
    private MyProgressDialog mMyProgressDialog;
    //keyset : voiceName
    //value : content
    private volatile ConcurrentHashMap<String,String> voiceTxtMap;

    private void voiceToTxt(final ChatInfo mChatInfo){
        try {
            String voiceName = mChatInfo.getImgName();
            // Drops the first character for the query only. The map key below keeps the full name,
            // so lookups must use getImgName() unchanged. An empty name throws here, and the catch
            // ignores it.
            voiceName = voiceName.substring(1,voiceName.length());
            String apiURl = "https://chatserver.example/memory/voice?voice=";
            apiURl = apiURl+voiceName+"&flag=chat";
            String voiceTXT = GetDataFromServer.getAesStringFromServer(apiURl);
            // An empty reply adds no entry and triggers no refresh. A null reply throws inside the
            // try and is dropped the same way.
            if(voiceTXT.length() > 0) {
                voiceTxtMap.put(mChatInfo.getImgName(), voiceTXT);
                myHandler.sendEmptyMessage(1);
            }
        }catch (Exception e){
            //语音转文字失败时忽略
        }
    }
    private void putVoice2Server(final int num, final String chatFlag, final String imgName,final String uniqContentFlag){
        try {
            // The local voice file is stored under "." + imgName, while the bucket object uses
            // imgName itself.
            String path = RecordAudioHelper.getChatVoicePathFile(mActivity, "."+imgName);
            byte[] buffer = RecordAudioHelper.getBytesByFile(path);
            BaiduBosStorageUtil mBaiduBosStorageUtil = new BaiduBosStorageUtil();
            BosClient client = mBaiduBosStorageUtil.createBosClient("bj.bcebos.com");
            mBaiduBosStorageUtil.putObject(client, imgName,
                    buffer, "audiochat2");
            // The socket message follows the upload, so the peer is told the name only after the
            // object has been stored.
            mySocketClient.sendChatVoice(targetUsrPhone,chatFlag,imgName,uniqContentFlag);
        }catch (Exception e){
            // Any failure in reading, uploading or sending sets message num to status 2. mData is
            // replaced by the list that setChatMsgStatus returns, and message 1 redraws it.
            mData = ChatInfoLocalHelper.setChatMsgStatus(mActivity,myPhone,
                    targetUsrPhone,num,2,mData);
            myHandler.sendEmptyMessage(1);
        }
    }

    private void putVideo2Server(final int num, final String videoPath, final String chatFlag, final String fileName,final String uniqContentFlag,final Bitmap bmp){
        ByteArrayOutputStream output = null;
        try{
            // The MD5 of the local file lets the server report an identical upload, so the video
            // is not sent twice.
            String md5Str = MD5Utils.calculateMD5(videoPath);
            //检测md5是否需要真正的上传数据
            String apiUrl = "https://chatserver.example/memory/check_video_exists?phone="+
                    myPhone+"&security="+MyAppSecurityUtil.createSecurityKey(myPhone)+
                    "&md5="+md5Str;
            String codes = GetDataFromServer.getAesStringFromServer(apiUrl);
            JSONObject mJSONObjectAll = new JSONObject(codes);
            mJSONObjectAll = (JSONObject) mJSONObjectAll.get("checkVideoExists");

            String status = mJSONObjectAll.getString("status");
            // Only status "3300" carries the keys and exists flag read below. Any other status
            // marks message num with status 2, the same as an exception.
            if ("3300".equals(status)) {
                mJSONObjectAll.getString("time");
                String ACCESS_KEY_ID = mJSONObjectAll.getString("ACCESS_KEY_ID");
                String SECRET_ACCESS_KEY = mJSONObjectAll.getString("SECRET_ACCESS_KEY");
                boolean exists = mJSONObjectAll.getBoolean("exists");
                String imgName = mJSONObjectAll.getString("imgName");
                String imgUrl = mJSONObjectAll.getString("imgUrl");
                // When the file already exists, the server-supplied name and URL are forwarded and
                // nothing is uploaded.
                if (exists) {
                    mySocketClient.sendVideo(targetUsrPhone, chatFlag, imgName, imgUrl,uniqContentFlag,md5Str);
                } else {
                    // The cover is sent under fileName + ".jpg" and the video under fileName +
                    // ".mp4", so the peer can match them by their shared base name.
                    String imgName2 = fileName+".jpg";
                    //上传封面
                    //上传视频
                    output = new ByteArrayOutputStream();
                    bmp.compress(Bitmap.CompressFormat.JPEG, 100, output);
                    String videoName = fileName+".mp4";
                    BaiduBosStorageUtil mBaiduBosStorageUtil = new BaiduBosStorageUtil();
                    // This client uses the key pair from the check reply, while the voice and
                    // image uploads use createBosClient with only the endpoint.
                    BosClient client = mBaiduBosStorageUtil.createBosClient("bj.bcebos.com",ACCESS_KEY_ID,SECRET_ACCESS_KEY);
                    // The video goes first, then the cover. sendVideo runs only after both uploads
                    // return, and a failure in either one skips it and marks status 2.
                    mBaiduBosStorageUtil.putFile(client, videoName, new File(videoPath),"chatvideo2");
                    mBaiduBosStorageUtil.putObject(client, imgName2,
                            output.toByteArray(), "chatvideo2");
                    mySocketClient.sendVideo(targetUsrPhone, chatFlag, imgName2, "",uniqContentFlag,md5Str);
                }
            } else {
                mData = ChatInfoLocalHelper.setChatMsgStatus(mActivity,myPhone,targetUsrPhone,num,2,mData);
                myHandler.sendEmptyMessage(1);
            }
        }catch (Exception e){
            mData = ChatInfoLocalHelper.setChatMsgStatus(mActivity,myPhone,targetUsrPhone,num,2,mData);
            myHandler.sendEmptyMessage(1);
        }finally {
            if(output != null){
                try{
                    output.close();
                }catch(Exception e){}
            }
        }
    }

    private void put2Server(final int num, final Bitmap bmp , final String chatFlag, final String imgName, final String uniqContentFlag){
        ByteArrayOutputStream output = null;
        try{
            output = new ByteArrayOutputStream();
            // JPEG at quality 100 keeps the picture at full quality at the cost of size. A null
            // bmp throws and takes the status-2 path.
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, output);
            BaiduBosStorageUtil mBaiduBosStorageUtil = new BaiduBosStorageUtil();
            BosClient client = mBaiduBosStorageUtil.createBosClient("bj.bcebos.com");
            mBaiduBosStorageUtil.putObject(client, imgName,
                    output.toByteArray(), "chatimgs2");
            String imgSlats = "";
            mySocketClient.sendImgBmp(targetUsrPhone,chatFlag,imgName,imgSlats,uniqContentFlag);
        }catch (Exception e){
            mData = ChatInfoLocalHelper.setChatMsgStatus(mActivity,myPhone,targetUsrPhone,num,2,mData);
            myHandler.sendEmptyMessage(1);
        }finally {
            if(output != null){
                try{
                    output.close();
                }catch(Exception e){}
            }
        }
    }

    /**
     * This routes handler messages by code: 1 refresh, 2 big image, 3 event detail, 4 toast, 5
     * unlock event fetch, 6 translation, 7 emoji list, 8 share, 9 play voice, 10 questions, 11/12
     * progress, 13 QR result. Exceptions from any case are dropped.
     */
    private void handleMy(Message msg){
        try {
            switch (msg.what){
                case 1:
                    //刷新消息对话
                    notifyDataSetChanged();
                    break;
                case 2:
                    //显示大图
                    MyCommunityItemInfo myItemInfo = (MyCommunityItemInfo) msg.obj;
                    showImgDialog(myItemInfo);
                    break;
                case 3:
                    //启动活动详情
                    JSONObject eventJo = (JSONObject)msg.obj;
                    showEventDialog(eventJo);
                    break;
                case 4:
                    //弹出吐司消息
                    MyToastUtil.showToast(mActivity,String.valueOf(msg.obj),screenWidth);
                    break;
                case 5:
                    //重置获取活动信息锁变量
                    gettingEventInfo = false;
                    break;
                case 6:
                    showTranslateResultDialog((Bundle) msg.obj);
                    break;
                case 7:
                    if(mRefreshEmojiList != null)
                        mRefreshEmojiList.refresh();
                    break;
                case 8:
                    ShareChatListSemiDialog mShareChatListSemiDialog = new ShareChatListSemiDialog(mActivity);
                    mShareChatListSemiDialog.setImgName(String.valueOf(msg.obj));
                    mShareChatListSemiDialog.setContentType(10);
                    mShareChatListSemiDialog.showDialog();
                    break;
                case 9:
                    Bundle bd = (Bundle) msg.obj;
                    String voicePath = bd.getString("voicePath");
                    String voiceName = bd.getString("voiceName");
                    mActivity.playChatMediaOfMsg("",voicePath,voiceName,null);
                    break;
                case 10:
                    String buddingAnswer = String.valueOf(msg.obj);
                    QuestionAnswerDialog mQuestionAnswerDialog= new QuestionAnswerDialog(mActivity);
                    // The reply must hold data.questions as an array, or the case ends in the
                    // swallowed exception.
                    JSONObject mJSONObjectAll = new JSONObject(buddingAnswer);
                    mQuestionAnswerDialog.showDialog(mJSONObjectAll.getJSONObject("data").getJSONArray("questions"));
                    break;
                case 11:
                    // The progress dialog is shown with a limit of 60000 ms, so it does not stay
                    // up indefinitely if message 12 never arrives.
                    mMyProgressDialog.showProgress(60000);
                    break;
                case 12:
                    mMyProgressDialog.closeProgressWithMinInterval();
                    break;
                case 13:
                    QrCodeUtil.handleQrCodeResult(mActivity,String.valueOf(msg.obj));
                    break;
            }
        }catch (Exception e){
        }
    }



    /**
     * This holds the adapter only weakly, so a queued task does not keep it alive. If the adapter
     * has been collected, run does nothing.
     */
    private static class AddExistedEmojiRunnable implements Runnable{
        private WeakReference<ChatMsgAdapter> reference;
        private String emojiName;
        private int emojiType;

        AddExistedEmojiRunnable(ChatMsgAdapter adapter,String emojiName, int emojiType){
            this.reference = new WeakReference<>(adapter);
            this.emojiName = emojiName;
            this.emojiType = emojiType;
        }

        public void run(){
            ChatMsgAdapter adapter;
            if((adapter = reference.get()) != null)
                adapter.runAddEmoji(emojiName, emojiType);
        }
    }

    private class VideoSubViewDismissListener implements AboutAppDialog.MySubViewDialogDismissListener{
        @Override
        public void onDismiss() {
        }
    }

    private class TranslateLongListener implements View.OnLongClickListener{
        String content;
        TranslateLongListener(String content){
            this.content = content;
        }
        @Override
        public boolean onLongClick(View v) {
            // Long-pressing copies the full result text, even when the view cuts it off after 15
            // lines.
            ClipboardManager cm = (ClipboardManager) mActivity.getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
            //创建普通字符型ClipData
            ClipData mClipData = ClipData.newPlainText("Label", content);
            // 将ClipData内容放到系统剪贴板里。
            cm.setPrimaryClip(mClipData);
            MyToastUtil.showToast(mActivity,"复制成功",screenWidth);
            return true;
        }
    }
    private void showTranslateResultDialog(Bundle mBundle) {
        try {
            View mView = LayoutInflater.from(mActivity).inflate(R.layout.dialog_show_options, null, true);

            TextView titleTxt = mView.findViewById(R.id.dialog_show_options_title);
            // Spacing scales with screen width. For a width of 1080, containerMT = 129 and
            // containerMB = 162.
            int containerMT = (int) (screenWidth * 0.12f);
            int containerMB = (int) (screenWidth * 0.15f);
            int titleTxtMW = (int) (screenWidth * 0.1f);
            ViewGroup.MarginLayoutParams titleTxtParams = (ViewGroup.MarginLayoutParams) titleTxt.getLayoutParams();
            titleTxtParams.setMargins(titleTxtMW, (int) (screenWidth * 0.12f), titleTxtMW, (int) (screenWidth * 0.015f));

            int titleTxtPW = (int) (screenWidth * 0.045f);
            int titleTxtPH = (int) (screenWidth * 0.04f);
            titleTxt.setPadding(titleTxtPW, titleTxtPH, titleTxtPW, titleTxtPH);
            titleTxt.setLayoutParams(titleTxtParams);
            titleTxt.setGravity(Gravity.LEFT);
            titleTxt.setBackgroundResource(R.drawable.chat_msg_bg);
            titleTxt.setVisibility(View.VISIBLE);
            titleTxt.setText(mBundle.getString("content"));
            titleTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.033f * screenWidth);
            titleTxt.setLineSpacing(screenWidth * 0.013f, 1.0f);
            titleTxt.setTextColor(0xff887755);
            titleTxt.setMaxLines(7);
            titleTxt.setEllipsize(TextUtils.TruncateAt.END);
            titleTxt.setVisibility(View.GONE);


            LinearLayout container = mView.findViewById(R.id.dialog_show_options_container);
            ViewGroup.MarginLayoutParams containerParams = (ViewGroup.MarginLayoutParams) container.getLayoutParams();
            containerParams.setMargins(0, containerMT, 0, containerMB);

            container.setLayoutParams(containerParams);

            int p = (int) (screenWidth * 0.05f);
            int pW = (int) (screenWidth * 0.1f);
            TextView textView = new TextView(mActivity);
            textView.setText(mBundle.getString("result"));


            textView.setTextColor(0xff666666);
            textView.setPadding(pW, p, pW, p);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, displayTxtSize);
            textView.setGravity(Gravity.CENTER);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER_HORIZONTAL;

            textView.setLayoutParams(params);
            textView.setGravity(Gravity.LEFT);
            textView.setLineSpacing(screenWidth * 0.013f, 1.0f);
            textView.setAlpha(0.8f);
            textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            textView.setOnLongClickListener(new TranslateLongListener(mBundle.getString("result")));
            textView.setMaxLines(15);
            textView.setEllipsize(TextUtils.TruncateAt.END);
            container.addView(textView);





            //创建Dialog并设置样式主题
            final Dialog mDialog = new Dialog(mActivity, R.style.bottom_dialog);
            MyVwTouchListener myVwTouchListener = new MyVwTouchListener(mDialog, screenWidth);
            //设置主体view的点击和滑动事件，响应是否隐藏dialog
            mView.setClickable(true);
            mView.setOnTouchListener(myVwTouchListener);
            // The text also gets the dismiss touch listener, so a swipe that starts on the text
            // still closes the dialog.
            textView.setOnTouchListener(myVwTouchListener);
            mDialog.setContentView(mView);
            mDialog.setCanceledOnTouchOutside(true);//设置点击Dialog外部任意区域关闭Dialog
            mDialog.setCancelable(true);

            // The window attributes are changed after show(), once getWindow() has been set up for
            // this dialog.
            mDialog.show();
            Window window = mDialog.getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = (int) (screenWidth * 1.0f);
            lp.gravity = Gravity.BOTTOM;
            window.setAttributes(lp);

            // setStatusBarColor and the system bar background flag need API 21.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                try{
                    //透明导航栏
                    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    window.setStatusBarColor(Color.TRANSPARENT);
                    window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                    window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                    // With a translucent navigation bar the content draws under it, so the bottom
                    // margin grows by navigationBarH. If any step here throws, the plain
                    // containerMB margin stays.
                    containerParams.setMargins(0, containerMT, 0, navigationBarH + containerMB);
                    container.setLayoutParams(containerParams);
                }catch (Exception e){}

            }
            window.setWindowAnimations(R.style.dialogWindowAnim3);
        }catch (Exception e){}
    }

    private void showImgDialog(MyCommunityItemInfo myCommunityItemInfo) {
        // This guards against repeated taps. A second request within 588 ms is ignored. Image
        // types other than 21 and 31 only set the lock.
        if (!bigImgShowing) {
            bigImgShowing = true;
            if (myCommunityItemInfo.getImgType() == 21) {
                BigImageDialog mBigImageDialog = new BigImageDialog(mActivity, myCommunityItemInfo.getImgType());
                mBigImageDialog.setIfShowIcon(true);
                mBigImageDialog.setIfShowHomePageBtn(true);
                mBigImageDialog.showDialog(myCommunityItemInfo);

            } else if (myCommunityItemInfo.getImgType() == 31) {
                String videoUrl = myCommunityItemInfo.getFilmUrl();
                // Cuts the last four characters and appends ".mp4", so "v.jpg" becomes "v.mp4" and
                // a URL already ending in ".mp4" is unchanged. A URL shorter than four characters
                // throws, and the caller in handleMy swallows that.
                String videoImgUrl = videoUrl.substring(0, videoUrl.length() - 4) + ".mp4";
                VideoPlayDialog mVideoPlayDialog = new VideoPlayDialog(mActivity);
                mVideoPlayDialog.setMyCommunityItemInfo(myCommunityItemInfo);
                mVideoPlayDialog.setDismissListener(new VideoSubViewDismissListener());
                mVideoPlayDialog.setPlayImmediately(false);
                mVideoPlayDialog.showDialogNetPath(videoImgUrl, videoUrl);
            }
            myHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    bigImgShowing = false;
                }
            }, 588);
        }
    }

    private void showEventDialog(JSONObject eventJo) {
        // Same 588 ms guard as showImgDialog, so one tap cannot open the event dialog twice.
        if (!eventShowing) {
            eventShowing = true;
            ActivityInfoDialog dialog = new ActivityInfoDialog(mActivity, eventJo, nowStr);
            dialog.setForceShowChatBtn();
            dialog.setEnableDescClickable(true);
            dialog.showDialog();
            myHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    eventShowing = false;
                }
            }, 588);
        }
    }

}
