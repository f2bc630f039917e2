package com.community.appointment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import com.community.adapter.UsrEmojiViewAdapter;
import com.community.chat.ChatMsgAdapter;
import com.community.chat.MySocketClient;
import com.community.other.MyCommunityItemInfo;
import com.community.other.MyUserInfo;
import com.my.other.MyProgressDialog;
import com.melvitro.memory.CommunityActivity;
import com.melvitro.memory.MyApplication;
import com.melvitro.memory.R;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class ActivityMsgAdapter extends BaseAdapter {

    /**
     * Static so it holds no implicit reference to the adapter; the adapter is reached only through
     * a weak reference.
     */
    private static class MyHandler extends Handler {

        private WeakReference<ActivityMsgAdapter> reference;

        MyHandler(ActivityMsgAdapter activityMsgAdapter) {
            this.reference = new WeakReference<>(activityMsgAdapter);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ActivityMsgAdapter activityMsgDialog = reference.get();
            // Once the adapter has been collected, pending messages are dropped here instead of
            // being handled.
            if (activityMsgDialog == null) {
                return;
            }
            activityMsgDialog.handleMy(msg);
        }
    }

    public interface RefreshActivityMsgListener {
        boolean showImgListView();

        boolean showVideoListView();

        boolean showFileListView();

        boolean showLocationListView();

        boolean showWebListView();

        void refresh(Boolean spillDown);

        void reGetInfo(int localId);

        void reGetLocalMsg();

        void showMemberList(ArrayList<MyUserInfo> myUserInfo);

        void sendMsg(String content, int type, int length, String msgUuid);

        void sendVoice(int voiceSeconds, String voicePath, String txtContent);

        void longClickUsrIcon(String phoneAccount);
    }

    private RefreshActivityMsgListener refreshActivityMsgListener;
    private MySocketClient mySocketClient = null;
    private RelativeLayout mainLyt;
    private RelativeLayout innerTitleLyt;

    //表情最大缩放比例
    private final float maxChatEmojiQuoteRate = 1f;
    //图片最大缩放比例
    private final float maxChatImgQuoteRate = 1f;

    //用户是否是从搜索结果进入
    private boolean searchResultMode = false;

    //从本地获得的最后一条消息的编号
    private int oriLastMsgLocalId = -1;

    //是否需要显示新消息提示
    private boolean showNewMsgFlag = false;

    private ActivityMsgDialog.QuoteListener mQuoteListener = null;

    private CommunityActivity mActivity;
    private ArrayList<ActivityMsgInfo> mData;
    private int mImgvwUserIconL;
    private final int maxChatBmpL;
    private int screenWidth;
    private int msgIconL;
    private String myPhone;
    private MyActivityInfo myActivityInfo;
    private String invitationId;

    private MyHandler myHandler;
    private int navigationBarH;

    private String nowTimeStr = "";
    private ListView mListView;
    private int waveH1, waveH2, waveMW, waveW;
    private volatile ConcurrentHashMap<String, String> voiceTxtMap = new ConcurrentHashMap<>();
    private volatile CopyOnWriteArrayList<String> showVoiceTxtList = new CopyOnWriteArrayList<>();
    private final int delayTime = 188;
    private ConcurrentHashMap<String, ImageView> visibleImgVwHashMap;
    private final int maxChatEmojiL, maxChatBigEmojiL;
    private UsrEmojiViewAdapter.RefreshEmojiList mRefreshEmojiList = null;
    private volatile ConcurrentHashMap<String, MyCommunityItemInfo> shareImgMap = new ConcurrentHashMap<>();
    private boolean gettingEventInfo = false;
    private ChatMsgAdapter.ChatDialogListener mChatDialogListener = null;
    private final int hideInputDelayTime = 222;
    private ChatMsgAdapter.HideInputListener mHideInputListener;
    boolean openImgLock = false;
    private MyProgressDialog mMyProgressDialog;
    private float optionTxtSize, titleTxtSize, displayTxtSize, fileSizeTxtSize;
    private boolean isEnglish = false;
    private volatile boolean deleteLock = false;
    private volatile String otherPhones = "";
    private Animation animRotate;
    private boolean bigImgShowing = false;
    private boolean eventShowing = false;

    /**
     * The message codes are not in numeric order, so a new one must be checked against all of
     * these to stay distinct.
     */
    private final int MSG_REFRESH = 1;
    private final int MSG_SHOW_TRANSLATE_RESULT = 6;
    private final int MSG_TOAST = 2;
    private final int MSG_OPEN_EVENT = 4;
    private final int MSG_GET_EVENT_FINISH = 3;
    private final int MSG_OPEN_IMG = 5;
    private final int MSG_REFRESH_EMOJI = 7;
    private final int MSG_SHARE_IMG = 8;
    private final int MSG_DELETE_MSG = 9;
    private final int MSG_SHOW_ANSWER = 10;
    private final int MSG_SHOW_PROGRESS = 11;
    private final int MSG_CLOSE_PROGRESS = 12;
    private final int MSG_NOTIFY = 13;
    private final int MSG_QRCODE_RESULT = 14;

    public void setOriLastMsgLocalId(int oriLastMsgLocalId) {
        this.oriLastMsgLocalId = oriLastMsgLocalId;
    }

    public void setShowNewMsgFlag(boolean showNewMsgFlag) {
        this.showNewMsgFlag = showNewMsgFlag;
    }

    public void setSearchResultMode(boolean searchResultMode) {
        this.searchResultMode = searchResultMode;
    }

    public void setQuoteListener(ActivityMsgDialog.QuoteListener quoteListener) {
        this.mQuoteListener = quoteListener;
    }

    /**
     * myActivityInfo must not be null, since its invitation id is read at once. Sizes scale with
     * the screen width; at a width of 1080 the message icon is 97 px.
     */
    public ActivityMsgAdapter(CommunityActivity activity, ArrayList<ActivityMsgInfo> data, MyActivityInfo myActivityInfo, int chatBmpL, ListView listView) {
        this.mActivity = activity;
        this.mData = data;
        this.myActivityInfo = myActivityInfo;
        this.invitationId = myActivityInfo.getInvitationId();
        this.mImgvwUserIconL = activity.mImgvwUserIconL;   //用户头像的长度
        //手机屏幕长度
        this.screenWidth = activity.screenWidth;
        //消息区域用户头像的长度
        this.msgIconL = (int) (screenWidth * 0.09f);
        this.myPhone = activity.mUserPhone;
        this.myHandler = new MyHandler(this);
        this.navigationBarH = activity.navigationBarH;
        this.maxChatBmpL = chatBmpL;
        this.mMyProgressDialog = new MyProgressDialog(mActivity, screenWidth);
        this.mySocketClient = activity.mySocketClient;
        this.mListView = listView;
        this.visibleImgVwHashMap = new ConcurrentHashMap<>();
        // With chatBmpL of 500, a normal emoji may reach 440 px and a big emoji only 350 px.
        this.maxChatEmojiL = (int) (chatBmpL * 0.88f);
        this.maxChatBigEmojiL = (int) (chatBmpL * 0.7f);

        // appTxtSize 1 to 3 select a factor and any other value falls to the last one. Option text
        // uses 0.036 for both 3 and other values. At width 1080 and size 2 this gives 35.64.
        this.optionTxtSize = MyApplication.appTxtSize == 1 ? (screenWidth * 0.031f) : MyApplication.appTxtSize == 2 ? (screenWidth * 0.033f) : MyApplication.appTxtSize == 3 ? (screenWidth * 0.036f) : (screenWidth * 0.036f);
        // At width 1080 the wave sizes come to 15, 27, 7 and 4 px after truncation.
        this.waveH1 = (int) (screenWidth * 0.014f);
        this.waveH2 = (int) (screenWidth * 0.025f);
        this.waveMW = (int) (screenWidth * 0.007f);
        this.waveW = (int) (screenWidth * 0.004f);
        this.titleTxtSize = MyApplication.appTxtSize == 1 ? (screenWidth * 0.033f) : MyApplication.appTxtSize == 2 ? (screenWidth * 0.036f) : MyApplication.appTxtSize == 3 ? (screenWidth * 0.04f) : (screenWidth * 0.042f);
        this.displayTxtSize = MyApplication.appTxtSize == 1 ? (screenWidth * 0.035f) : MyApplication.appTxtSize == 2 ? (screenWidth * 0.038f) : MyApplication.appTxtSize == 3 ? (screenWidth * 0.041f) : (screenWidth * 0.045f);
        this.fileSizeTxtSize = MyApplication.appTxtSize == 1 ? (screenWidth * 0.027f) : MyApplication.appTxtSize == 2 ? (screenWidth * 0.029f) : MyApplication.appTxtSize == 3 ? (screenWidth * 0.031f) : (screenWidth * 0.034f);

        //初始化动画
        initialAnim();
    }

    //初始化动画
    private void initialAnim() {
        animRotate = AnimationUtils.loadAnimation(mActivity, R.anim.rotate);
        // The duration set here replaces whatever the animation resource declares.
        animRotate.setDuration(1200);
        // 添加匀速转动速度
        LinearInterpolator interpolator = new LinearInterpolator();
        // Linear, so the rotation keeps a constant speed with no easing at the ends.
        animRotate.setInterpolator(interpolator);
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        // Throws for positions outside mData. The list is shared with the caller, so changes to it
        // must be followed by a notify before the list view asks again.
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids shift when items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        try {
            // Any exception while building a row is swallowed, and the recycled view passed in is
            // returned as it is.
            convertView = getMsgView(position, convertView);
        } catch (Exception e) {
        }
        return convertView;
    }

    public void setNowTimeStr(String nowTimeStr) {
        //设置此刻的时间
        this.nowTimeStr = nowTimeStr;
    }

    private void setVisibility(ImageView imgVw, int visibility) {
        // Skips the call when the view already has the requested visibility.
        if (imgVw.getVisibility() != visibility) {
            imgVw.setVisibility(visibility);
        }
    }

}
