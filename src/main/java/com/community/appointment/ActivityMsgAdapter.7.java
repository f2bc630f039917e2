package com.community.appointment;
import android.annotation.TargetApi;
import android.app.Dialog;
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
import com.community.adapter.UsrEmojiViewAdapter;
import com.community.chat.ShareChatListSemiDialog;
import com.community.dialog.AboutAppDialog;
import com.community.dialog.BigImageDialog;
import com.community.dialog.VideoPlayDialog;
import com.community.other.GetDataFromServer;
import com.community.other.MyCommunityItemInfo;
import com.community.other.MyUserInfo;
import com.pelnoren.subtitle.BaiduTranslate;
import com.my.other.EmojiUtil;
import com.my.other.MyAppSecurityUtil;
import com.my.other.MyNetWorkUtil;
import com.my.other.MyProgressDialog;
import com.my.other.MyToastUtil;
import com.my.other.MyVwTouchListener;
import com.my.other.QrCodeUtil;
import com.my.other.VideoUtil;
import com.melvitro.memory.CommunityActivity;
import com.melvitro.memory.R;
import com.tool.questions.QuestionAnswerDialog;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActivityMsgAdapter extends BaseAdapter {

    private CommunityActivity mActivity;
    private MyHandler myHandler;
    private String myPhone;
    private int screenWidth;
    private int navigationBarH;
    private UsrEmojiViewAdapter.RefreshEmojiList mRefreshEmojiList;
    private float optionTxtSize;
    private float titleTxtSize;
    private MyProgressDialog mMyProgressDialog;

    /**
     * These are read on the UI thread and written from voiceToTxt's thread. showVoiceTxtList holds
     * image names whose text is visible. voiceTxtMap maps an image name to its text or to the
     * "···" placeholder.
     */
    private volatile CopyOnWriteArrayList<String> showVoiceTxtList;
    private volatile ConcurrentHashMap<String, String> voiceTxtMap;

    // 语音转文字
    private static class VoiceToTxtRunnable implements Runnable{
        private ActivityMsgInfo info;
        private WeakReference<ActivityMsgAdapter> reference;

        VoiceToTxtRunnable(ActivityMsgInfo mActivityMsgInfo, ActivityMsgAdapter mChatMsgAdapter){
            reference = new WeakReference<>(mChatMsgAdapter);
            info = mActivityMsgInfo;
        }

        @Override
        public void run() {
            ActivityMsgAdapter mChatMsgAdapter = reference.get();
            if(mChatMsgAdapter != null){
                mChatMsgAdapter.voiceToTxt(info);
            }
        }
    }

    /**
     * This runs on a worker thread. The request uses the image name without its first character,
     * e.g. "a12.amr" is sent as "12.amr". The result is stored under the full name, because
     * clickVoiceToTxt looks entries up by the full name. An empty result or any exception leaves
     * the map unchanged, and only a non-empty result triggers the list refresh (message 13).
     */
    private void voiceToTxt(ActivityMsgInfo info){
        try {
            String fileName = info.getImgName();
            // 去掉首字符
            fileName = fileName.substring(1, fileName.length());
            String strUrl = "https://memory-server.example/memory/voice?voice=" + fileName + "&flag=event";
            String result = GetDataFromServer.getAesStringFromServer(strUrl);
            if(result.length() > 0) {
                voiceTxtMap.put(info.getImgName(), result);
                myHandler.sendEmptyMessage(13);
            }
        }catch(Exception ignored){}
    }

    private volatile String otherPhones;
    private boolean searchResultMode;

    public void setOtherPhones(String string){
        otherPhones = string;
    }

    private ArrayList<ActivityMsgInfo> mData;
    private String invitationId;
    private boolean isEnglish;

    private RefreshActivityMsgListener refreshActivityMsgListener;

    public void setRefreshActivityMsgListener(RefreshActivityMsgListener l) {
        refreshActivityMsgListener = l;
    }

    private boolean bigImgShowing;

    /**
     * On status "1400" the new list is stored first and the emoji view is refreshed (message 7)
     * before the success toast. "1405" shows the limit toast. Other statuses, and any parse or
     * network error, are silent.
     */
    private void runAddEmoji(String emojiName, int emojiType){
        try{
            String addEmojiUrl = "https://memory-server.example/memory/usr_emoji?phone="+myPhone+"&security=" + MyAppSecurityUtil.createSecurityKey(myPhone) + "&type=2&emojitype="+emojiType+"&name="+emojiName;
            String addEmojiResult = GetDataFromServer.getAesStringFromServer(addEmojiUrl);
            JSONObject usrEmojiJo = (JSONObject) new JSONObject(addEmojiResult).get("usrEmoji");
            String addEmojiStatus = usrEmojiJo.getString("status");

            if("1400".equals(addEmojiStatus)){
                JSONArray emojiList = usrEmojiJo.getJSONArray("emojiList");
                EmojiUtil.setUsrEmoji(mActivity, myPhone, emojiList);
                myHandler.sendEmptyMessage(7);

                Message mMessage = new Message();
                mMessage.what = 2;
                mMessage.obj = mActivity.getString(R.string.add_emoji_successfully);
                myHandler.sendMessage(mMessage);
            }else if("1405".equals(addEmojiStatus)){
                Message mMessage = new Message();
                mMessage.what = 2;
                mMessage.obj = mActivity.getString(R.string.emoji_count_limited);
                myHandler.sendMessage(mMessage);
            }
        }catch(Exception ignored){}
    }

    /**
     * A tap has three outcomes. If the text is cached and shown, it only marks the voice played.
     * If it is cached but hidden, it shows the text. Otherwise, with network, it shows a
     * placeholder and fetches the text on a new thread. Without network only a toast appears and
     * nothing is marked played.
     */
    private void clickVoiceToTxt(ActivityMsgInfo info) {
        try {
            if(showVoiceTxtList.contains(info.getImgName()) && voiceTxtMap.containsKey(info.getImgName())){
                ActivityMsgHelper.setVoicePlayed(mActivity, myPhone, invitationId, info.getlocalId());
                info.setVoicePlayed(true);
                notifyDataSetChanged();
            }else if (!showVoiceTxtList.contains(info.getImgName()) && voiceTxtMap.containsKey(info.getImgName())) {
                showVoiceTxtList.add(info.getImgName());
                ActivityMsgHelper.setVoicePlayed(mActivity, myPhone, invitationId, info.getlocalId());
                info.setVoicePlayed(true);
                notifyDataSetChanged();
            }else if (MyNetWorkUtil.isNetworkAvailable(mActivity)) {
                if(!showVoiceTxtList.contains(info.getImgName())){
                    showVoiceTxtList.add(info.getImgName());
                }
                // The placeholder goes into the map before the thread starts, so a second tap
                // meets containsKey as true and takes one of the first two branches instead of
                // starting another request. The placeholder stays if the request fails or returns
                // nothing.
                voiceTxtMap.put(info.getImgName(), "···");

                ActivityMsgHelper.setVoicePlayed(mActivity, myPhone, invitationId, info.getlocalId());
                info.setVoicePlayed(true);
                notifyDataSetChanged();

                new Thread(new VoiceToTxtRunnable(info, ActivityMsgAdapter.this)).start();
            }else {
                MyToastUtil.showToast(mActivity, mActivity.getString(R.string.network_unusable), screenWidth);
            }
        }catch(Exception ignored){}
    }

    /**
     * Message 11 opens the progress dialog before decoding. The finally block sends 12, so the
     * dialog closes even when decoding throws. In that case message 14 is never sent.
     */
    private void runScanQrCode(Bitmap bmp){
        try{
            myHandler.sendEmptyMessage(11);
            Message mMessage = new Message();
            mMessage.what = 14;
            mMessage.obj = QrCodeUtil.syncDecodeQRCode(bmp);
            myHandler.sendMessage(mMessage);
        }catch(Exception ignored){
        }finally {
            // 关闭弹框
            myHandler.sendEmptyMessage(12);
        }
    }

    /**
     * Only status "3300" is handled. Flag -1 means deleted and 0 means sharing is not allowed;
     * both show a toast. Flag 1 passes the name to message 8, which opens the share dialog. Any
     * other status or flag does nothing.
     */
    private void runCheckAllowShare(String imgName){
        try{
            String getImgUrl = "https://memory-server.example/memory/check_allow_share?phone="+myPhone+"&security=" + MyAppSecurityUtil.createSecurityKey(myPhone) + "&img="+imgName;
            String getImgResult = GetDataFromServer.getAesStringFromServer(getImgUrl);
            JSONObject imgInfoJo = (JSONObject) new JSONObject(getImgResult).get("imgInfo");
            String mStatus = imgInfoJo.getString("status");

            if("3300".equals(mStatus)){
                int flag = imgInfoJo.getInt("flag");
                if(flag == -1){
                    Message mMessage = new Message();
                    mMessage.what = 2;
                    mMessage.obj = mActivity.getString(R.string.img_be_deleted);
                    myHandler.sendMessage(mMessage);
                }else if(flag == 0){
                    Message mMessage = new Message();
                    mMessage.what = 2;
                    mMessage.obj = mActivity.getString(R.string.hint_not_allow_share);
                    myHandler.sendMessage(mMessage);
                }else if(flag == 1){// 运行 8 代码块代码
                    Message mMessage = new Message();
                    mMessage.what = 8;
                    mMessage.obj = imgName;
                    myHandler.sendMessage(mMessage);
                }
            }
        }catch(Exception ignored){}
    }

    /**
     * Both branches report through message 2. An exception from either save call shows no toast.
     */
    private void runUsrDownload(String videoPath){
        try{
            boolean saveResult = false;
            if(Build.VERSION.SDK_INT >= 29){// Android 10及以后
                saveResult = VideoUtil.saveVideoAfterQ(mActivity, videoPath);
            }else{// Android 10以前
                saveResult = VideoUtil.saveVideoToAlbumBeforeQ(mActivity, videoPath);
            }
            Message msg1 = new Message();
            msg1.what = 2;
            if(saveResult){
                msg1.obj = "保存成功";
            }else{
                msg1.obj = "保存失败";
            }
            myHandler.sendMessage(msg1);
        }catch (Exception ignored){}
    }

    /**
     * bigImgShowing turns repeated taps into one. It is cleared 588 ms later by the handler, not
     * when the dialog closes, so a tap after that can open a second dialog. Types other than 21
     * and 31 open nothing but still set and clear the flag.
     */
    private void showImgDialog(MyCommunityItemInfo itemInfo) {
        if (!bigImgShowing) {
            bigImgShowing = true;

            if (itemInfo.getImgType() == 21) {
                BigImageDialog mBigImageDialog = new BigImageDialog(mActivity, itemInfo.getImgType());
                mBigImageDialog.setIfShowIcon(true);
                mBigImageDialog.setIfShowHomePageBtn(true);
                mBigImageDialog.showDialog(itemInfo);
            } else if (itemInfo.getImgType() == 31) {
                String coverUrl = itemInfo.getFilmUrl();
                // The video URL is the cover URL with its last four characters replaced, e.g.
                // ".../v1.jpg" becomes ".../v1.mp4". This assumes a three-letter extension after
                // the dot.
                String videoUrl = coverUrl.substring(0, coverUrl.length() - 4) + ".mp4";

                VideoPlayDialog mVideoPlayDialog = new VideoPlayDialog(mActivity);
                mVideoPlayDialog.setMyCommunityItemInfo(itemInfo);
                VideoSubViewDismissListener subViewDismissListener = new VideoSubViewDismissListener();
                mVideoPlayDialog.setDismissListener(subViewDismissListener);
                mVideoPlayDialog.setPlayImmediately(false);
                mVideoPlayDialog.showDialogNetPath(videoUrl, coverUrl);
            }

            myHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    bigImgShowing = false;
                }
            }, 588);
        }
    }

    /**
     * The title is shown only when the message has text. Otherwise the options move down, because
     * their top margin goes from 4% to 10% of the width, e.g. 43 px to 108 px at 1080 px. Each
     * option passes its target language, "en" or "zh", to its TranslateListener.
     */
    @TargetApi(21)
    private void showTranslateOptionDialog(ActivityMsgInfo mActivityMsgInfo){
        View mView = LayoutInflater.from(mActivity).inflate(R.layout.dialog_show_options, null, true);
        int margin = (int)(screenWidth * 0.04f);
        int bottomMargin = (int)(screenWidth * 0.15f);
        TextView titleTxt = mView.findViewById(R.id.dialog_show_options_title);
        if(!mActivityMsgInfo.getMsg().isEmpty()){
            int margin1 = (int)(screenWidth * 0.15f);
            int margin2 = (int)(screenWidth * 0.16f);
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) titleTxt.getLayoutParams();
            layoutParams.setMargins(margin1, margin2, margin1, (int) (screenWidth * 0.015f));
            int margin3 = (int) (screenWidth * 0.045f);
            int padding = (int) (screenWidth * 0.04f);
            titleTxt.setPadding(0, 0, 0, 0);
            titleTxt.setLayoutParams(layoutParams);
            titleTxt.setGravity(Gravity.LEFT);
            titleTxt.setVisibility(View.VISIBLE);
            titleTxt.setText(mActivityMsgInfo.getMsg());
            titleTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTxtSize);
            titleTxt.setLineSpacing(screenWidth * 0.013f, 1.0f);
            titleTxt.setTextColor(0xff887755);
            titleTxt.setMaxLines(12);
            titleTxt.setEllipsize(TextUtils.TruncateAt.END);
        }else{
            titleTxt.setVisibility(View.GONE);
            margin = (int)(screenWidth * 0.10f);
        }
        LinearLayout container = mView.findViewById(R.id.dialog_show_options_container);
        // These are the container's own params. The API 21+ block below changes them again to add
        // the navigation bar height.
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) container.getLayoutParams();
        layoutParams.setMargins(0, margin, 0, bottomMargin);
        container.setLayoutParams(layoutParams);

        final Dialog mDialog;
        final float txtSize = optionTxtSize;

        mDialog = new Dialog(mActivity, R.style.bottom_dialog);
        MyVwTouchListener mVwTouchListener = new MyVwTouchListener(mDialog, screenWidth);
        int padding = (int) (screenWidth * 0.05f);
        TextView textView = new TextView(mActivity);
        textView.setTextColor(0xff333333);
        textView.setPadding(0, padding, 0, padding);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize);
        textView.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        textView.setLayoutParams(params);
        textView.setAlpha(0.8f);
        textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        textView.setText("翻译成英文");
        textView.setOnClickListener(new TranslateListener(mActivityMsgInfo, "en", mDialog));
        textView.setOnTouchListener(mVwTouchListener);
        container.addView(textView);

        TextView textView2 = new TextView(mActivity);
        textView2.setTextColor(0xff333333);
        textView2.setPadding(0, padding, 0, padding);
        textView2.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize);
        textView2.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        textView2.setLayoutParams(params2);
        textView2.setAlpha(0.8f);
        textView2.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        textView2.setText("翻译成中文");
        textView2.setOnClickListener(new TranslateListener(mActivityMsgInfo, "zh", mDialog));
        textView2.setOnTouchListener(mVwTouchListener);
        container.addView(textView2);

        mView.setClickable(true);
        mView.setOnTouchListener(mVwTouchListener);

        mDialog.setContentView(mView);
        mDialog.setCanceledOnTouchOutside(true);
        mDialog.setCancelable(true);
        mDialog.show();

        Window dialogWindow = mDialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = (int) (screenWidth * 1.0f);
        lp.gravity = Gravity.BOTTOM;
        dialogWindow.setAttributes(lp);

        if (Build.VERSION.SDK_INT >= 21) {
            try {
                dialogWindow.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                dialogWindow.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                dialogWindow.setStatusBarColor(Color.TRANSPARENT);
                dialogWindow.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                dialogWindow.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                // With a translucent navigation bar the content can sit under it, so its height is
                // added to the bottom margin. Example at 1080 px width with a 126 px bar: 162 +
                // 126 = 288 px.
                layoutParams.setMargins(0, margin, 0, navigationBarH + bottomMargin);
                container.setLayoutParams(layoutParams);
            } catch (Exception ignored) {
            }
        }

        dialogWindow.setWindowAnimations(R.style.dialogWindowAnim3);
    }

    /**
     * This runs on a worker thread with the source language set to auto. The original text and the
     * result travel to message 6 in a Bundle under "content" and "result". On failure nothing is
     * sent.
     */
    private void translate(String info, String toLan) {
        try {
            BaiduTranslate mBaiduTranslate = new BaiduTranslate();
            String strType = "auto";
            String resultString = mBaiduTranslate.translateHttpClientGet(info, strType, toLan);

            Bundle mBundle = new Bundle();
            mBundle.putString("content", info);
            mBundle.putString("result", resultString);
            Message m = new Message();
            m.obj = mBundle;
            m.what = 6;
            myHandler.sendMessage(m);
        } catch (Exception ignored) {
        }
    }

    /**
     * The search runs from the end and removes only the last item with a matching localId. It does
     * not call notifyDataSetChanged; the caller has to.
     */
    public void removeItem(ActivityMsgInfo mActivityMsgInfo) {
        try {
            for (int i = mData.size() - 1; i >= 0; --i) {
                ActivityMsgInfo info = mData.get(i);
                if (mActivityMsgInfo.getlocalId() == info.getlocalId()) {
                    mData.remove(i);
                    break;
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * flag 1 means recall and flag 2 means delete. Any other value leaves the title and the button
     * without text. The texts are English or Chinese depending on isEnglish.
     */
    private void showDeleteDialog(ActivityMsgInfo mActivityMsgInfo, int flag) {
        View mView = LayoutInflater.from(mActivity).inflate(R.layout.dialog_show_options, null, true);
        int iconL = (int) (screenWidth * 0.08f);
        View icon = mView.findViewById(R.id.dialog_show_options_icon);
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) icon.getLayoutParams();
        layoutParams.width = iconL;
        layoutParams.height = iconL;
        layoutParams.topMargin = (int) (screenWidth * 0.12f);
        icon.setLayoutParams(layoutParams);
        icon.setBackgroundResource(R.drawable.dialog_confirm_icon);
        icon.setVisibility(View.VISIBLE);
        int margin = (int) (screenWidth * 0.06f);
        TextView title = mView.findViewById(R.id.dialog_show_options_title);
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTxtSize);
        title.setPadding(0, margin, 0, 0);
        title.setVisibility(View.VISIBLE);
        title.setTextColor(Color.GRAY);
        title.setLineSpacing(screenWidth * 0.013f, 1.0f);
        int margin1 = (int) (screenWidth * 0.05f);
        View divider = mView.findViewById(R.id.dialog_show_options_divider);
        divider.setVisibility(View.VISIBLE);
        layoutParams = (ViewGroup.MarginLayoutParams) divider.getLayoutParams();
        layoutParams.height = 7;
        layoutParams.setMargins(margin1, 0, margin1, 0);
        divider.setLayoutParams(layoutParams);
        divider.setVisibility(View.GONE);

        margin = (int) (screenWidth * 0.04f);
        LinearLayout container = mView.findViewById(R.id.dialog_show_options_container);
        layoutParams = (ViewGroup.MarginLayoutParams) container.getLayoutParams();
        layoutParams.setMargins(0, 0, 0, margin);
        container.setLayoutParams(layoutParams);

        final Dialog mDialog;
        mDialog = new Dialog(mActivity, R.style.bottom_dialog);
        int paddingTop = (int) (screenWidth * 0.065f);
        int paddingBottom = (int) (screenWidth * 0.10f);

        TextView textView = new TextView(mActivity);
        textView.setTextColor(0xff333333);
        textView.setPadding(0, paddingTop, 0, paddingBottom);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTxtSize);
        textView.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        textView.setLayoutParams(params);

        if (flag == 1) { // 撤回
            if (isEnglish) {
                title.setText("recall this message");
                textView.setText("recall");
            } else {
                textView.setText("撤回");
                title.setText(mActivity.getString(R.string.sure_to_recall_event_msg));
            }
        } else if (flag == 2) { // 删除
            if (isEnglish) {
                title.setText("delete this message");
                textView.setText("delete");
            } else {
                textView.setText("删除");
                title.setText(mActivity.getString(R.string.sure_to_delete_chat_msg));
            }
        }

        textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        textView.setAlpha(0.8f);
        textView.setOnClickListener(new DeleteDialogListener(mDialog, mActivityMsgInfo, flag));
        container.addView(textView);

        mDialog.setContentView(mView);
        mDialog.setCanceledOnTouchOutside(true);
        mDialog.setCancelable(true);
        mDialog.show();

        Window dialogWindow = mDialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = (int) (screenWidth * 1.0f);
        lp.gravity = Gravity.BOTTOM;
        dialogWindow.setAttributes(lp);

        try {
            if (android.os.Build.VERSION.SDK_INT >= 21) {
                dialogWindow.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                dialogWindow.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                dialogWindow.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                dialogWindow.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                // Same reason as in the translate dialog: the bottom margin must clear the
                // translucent navigation bar.
                layoutParams.setMargins(0, 0, 0, navigationBarH + margin);
                container.setLayoutParams(layoutParams);
            }
        } catch (Exception ignored) {
        }

        dialogWindow.setWindowAnimations(R.style.dialogWindowAnim3);
    }

    public interface RefreshActivityMsgListener {
        void refresh(Boolean isScrollToEnd);// 刷新

        void sendMsg(String imgName, int flag, int width, String cmtId);

        void sendVoice(int flag, String strSoundTime, String destName);

        boolean showLocationListView();

        boolean showWebListView();

        boolean showVideoListView();

        boolean showImgListView();

        boolean showFileListView();

        void showMemberList(ArrayList<MyUserInfo> arrayList);

        void reGetInfo(int flag);// 重新获取数据的自定义回调

        void reGetLocalMsg();

        void longClickUsrIcon(String otherPhone);
    }

    private class VideoSubViewDismissListener implements AboutAppDialog.MySubViewDialogDismissListener {

        @Override
        public void onDismiss() {

        }
    }

    private boolean gettingEventInfo; // 正在获取活动信息

    /**
     * Every message is handled on myHandler's thread, and any exception, such as a bad cast of
     * msg.obj, is swallowed.
     */
    private void handleMy(Message msg) {
        try {
            switch (msg.what) {
                case 1: // 刷新
                    if (refreshActivityMsgListener != null) {
                        refreshActivityMsgListener.refresh(false);
                    }
                    break;
                case 2: // 提示
                    MyToastUtil.showToast(mActivity, String.valueOf(msg.obj), screenWidth);
                    break;
                case 3:
                    gettingEventInfo = false;
                    break;
                case 4: // 显示活动信息的 dialog
                    JSONObject eventJo = (JSONObject) msg.obj;
                    showEventDialog(eventJo);
                    break;
                case 5: // 查看图片和视频
                    MyCommunityItemInfo info = (MyCommunityItemInfo) msg.obj;
                    showImgDialog(info);
                    break;
                case 6:// 翻译
                    showTranslateResultDialog((Bundle) msg.obj);
                    break;
                case 7:// 更新表情包列表
                    if(mRefreshEmojiList != null){
                        mRefreshEmojiList.refresh();
                    }
                    break;
                case 8: // 分享图片
                    ShareChatListSemiDialog mShareChatListSemiDialog = new ShareChatListSemiDialog(mActivity);
                    mShareChatListSemiDialog.setImgName(String.valueOf(msg.obj));
                    mShareChatListSemiDialog.setContentType(10);
                    mShareChatListSemiDialog.showDialog();
                    break;
                case 9://撤回
                    // The recall is written locally first and the list is then reloaded from local
                    // storage. In search mode the listener reloads too, so both views show the
                    // recall.
                    int msgId = msg.arg1;
                    ActivityMsgHelper.setActivityMsgRecall(mActivity, myPhone, invitationId, msgId);
                    // 重新获取数据
                    mData = ActivityMsgHelper.getActivityMsg(mActivity, myPhone, invitationId, mData, -1);
                    notifyDataSetChanged();
                    if (searchResultMode && refreshActivityMsgListener != null) {
                        refreshActivityMsgListener.reGetLocalMsg();
                    }
                    break;
                case 10://显示问答
                    String result = String.valueOf(msg.obj);
                    QuestionAnswerDialog mQuestionAnswerDialog = new QuestionAnswerDialog(mActivity);
                    // The message must carry JSON with data.questions as an array. Otherwise the
                    // dialog is not shown.
                    mQuestionAnswerDialog.showDialog(new JSONObject(result).getJSONObject("data").getJSONArray("questions"));
                    break;
                case 11: // 显示弹框
                    mMyProgressDialog.showProgress(60000);
                    break;
                case 12: // 关闭弹框
                    mMyProgressDialog.closeProgressWithMinInterval();
                    break;
                case 13: // 更新列表
                    notifyDataSetChanged();
                    break;
                case 14: // 处理二维码识别结果
                    QrCodeUtil.handleQrCodeResult(mActivity,  String.valueOf(msg.obj));
                    break;
            }
        } catch (Exception ignored) {
        }
    }

}
