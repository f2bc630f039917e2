package com.community.chat;
import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import com.community.adapter.UsrEmojiViewAdapter;
import com.community.other.MyCommunityItemInfo;
import com.community.other.MyImageInfoHelper;
import com.community.other.MyUserInfo;
import com.my.other.MyProgressDialog;
import com.my.other.TxtToVoiceUtil;
import com.melvitro.memory.CommunityActivity;
import com.melvitro.memory.MyApplication;
import com.melvitro.memory.R;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

@TargetApi(28)
public class ChatMsgAdapter extends BaseAdapter {

    private class OnShowHintListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // Any failure while showing the hint dialog is ignored.
            try {
                new ReplyPaidMsgHint(mActivity).showDialog();
            } catch (Exception e) {
            }
        }
    }

    /**
     * A single instance, created in the constructor, is shared by every row that shows the hint.
     */
    private OnShowHintListener mOnShowHintListener;

    public interface ChatDialogListener {
        void setEditTxt(String string);

        void setEditTxtAddStr(String string);

        void setItemPosition(int n);
    }

    public interface EnterFriendsHomePage {
        void enter(int n);
    }

    public interface HideInputListener {
        void hide();
    }

    public static final int MSG_AI_VOICE = 9;
    private RelativeLayout mainLyt = null, innerTitleLyt = null;
    private ChatDialogListener mChatDialogListener = null;
    private EnterFriendsHomePage mEnterFriendsHomePage = null;
    private HideInputListener mHideInputListener;
    private ArrayList<ChatInfo> mData;
    private final int hideInputDelayTime = 222, delayTime = 188;
    private CommunityActivity mActivity;
    private ChatDialog mChatDialog;
    private MyUserInfo targetUsrInfo = null;
    private TxtToVoiceUtil mTxtToVoiceUtil = null;
    private final float maxChatEmojiQuoteRate = 1.0f,
            maxChatImgQuoteRate = 1.0f;
    private final int maxChatBmpL, maxChatEmojiL, maxChatBigEmojiL;
    private int screenWidth, cancelEnshrinedColor = -3377340, navigationBarH, waveW = 0, waveMW = 0,
            waveH1 = 0, waveH2 = 0;
    private float displayTxtSize, titleTxtSize, fileSizeTxtSize, optionTxtSize;
    private String myPhone, targetUsrPhone, myNickName = "", today = "20450101";
    private volatile String nowStr = "";
    private MySocketClient mySocketClient;
    private MyHandler myHandler;
    private MyProgressDialog mMyProgressDialog = null;
    private Bitmap icon0 = null, icon1 = null;
    private ConcurrentHashMap<String, ImageView> visibleImgVwHashMap;
    private volatile ConcurrentHashMap<String, String> voiceTxtMap = new ConcurrentHashMap<>();
    private volatile CopyOnWriteArrayList<String> showVoiceTxtList = new CopyOnWriteArrayList<>();
    private UsrEmojiViewAdapter.RefreshEmojiList mRefreshEmojiList = null;
    private boolean gettingEventInfo = false;
    private volatile ConcurrentHashMap<String, MyCommunityItemInfo> shareImgMap = new ConcurrentHashMap<>();
    private EnshrinedDialog.EnshrineListener mEnshrineListener = null;
    private final int MSG_REFRESH_DATA = 1, MSG_OPEN_IMG = 2,
            MSG_OPEN_EVENT = 3, MSG_TOAST = 4, MSG_GET_EVENT_FINISH = 5,
            MSG_SHOW_TRANSLATE_RESULT = 6, MSG_REFRESH_EMOJI = 7,
            MSG_SHARE_IMG = 8, MSG_SHOW_ANSWER = 10,
            MSG_SHOW_PROGRESS = 11, MSG_CLOSE_PROGRESS = 12,
            MSG_QRCODE_RESULT = 13;
    private Animation animRotate;
    private boolean bigImgShowing = false, searchResultMode = false,
            eventShowing = false;
    boolean openImgLock = false;

    /**
     * The target user info and the dialog must be non-null, because both are dereferenced here.
     */
    public ChatMsgAdapter(CommunityActivity activity, ArrayList<ChatInfo> data,
                          ChatDialog dialog, MyUserInfo targetInfo, int maxChatL) {
        this.mActivity = activity;
        this.mData = data;
        this.mChatDialog = dialog;
        this.targetUsrInfo = targetInfo;
        this.targetUsrPhone = this.targetUsrInfo.getPhone();
        this.screenWidth = this.mActivity.screenWidth;
        this.navigationBarH = this.mActivity.navigationBarH;
        this.myPhone = this.mActivity.mUserPhone;
        this.mySocketClient = this.mActivity.mySocketClient;
        myNickName = MyImageInfoHelper.getMyNickNameInfo2Local(this.mActivity, this.myPhone, this.myPhone);
        // Must run after the phone is read from the activity, because the lookup is keyed by it.
        this.refreshTodayInfo();
        this.initialAnim();
        this.myHandler = new MyHandler(this);
        this.mOnShowHintListener = new OnShowHintListener();
        // Wave sizes are cut to whole pixels, e.g. a 1080 px screen gives waveMW 7, waveW 4,
        // waveH1 15 and waveH2 27.
        waveMW = (int) (this.screenWidth * 0.007f);
        waveW = (int) (this.screenWidth * 0.004f);
        waveH1 = (int) (this.screenWidth * 0.014f);
        waveH2 = (int) (this.screenWidth * 0.025f);
        this.mMyProgressDialog = new MyProgressDialog(activity, this.screenWidth);
        // Emoji limits are fractions of the bitmap limit, e.g. 500 gives 440 for emoji and 350 for
        // big emoji.
        this.maxChatBmpL = maxChatL;
        this.maxChatEmojiL = (int) (this.maxChatBmpL * 0.88f);
        this.maxChatBigEmojiL = (int) (this.maxChatBmpL * 0.7f);
        this.visibleImgVwHashMap = new ConcurrentHashMap<>();
        this.mTxtToVoiceUtil = this.mChatDialog.getTxtToVoiceUtil();
        // text sizes scale with the app-wide text size setting
        if (MyApplication.appTxtSize == 1) {
            this.optionTxtSize = this.screenWidth * 0.031f;
        } else if (MyApplication.appTxtSize == 2) {
            this.optionTxtSize = this.screenWidth * 0.033f;
        } else if (MyApplication.appTxtSize == 3) {
            this.optionTxtSize = this.screenWidth * 0.036f;
        } else {
            // Any appTxtSize other than 1, 2 or 3 falls through to the largest size.
            this.optionTxtSize = this.screenWidth * 0.038f;
        }
        if (MyApplication.appTxtSize == 1) {
            // For example, a 1080 px screen with appTxtSize 2 gives 41.04.
            this.displayTxtSize = this.screenWidth * 0.035f;
        } else if (MyApplication.appTxtSize == 2) {
            this.displayTxtSize = this.screenWidth * 0.038f;
        } else if (MyApplication.appTxtSize == 3) {
            this.displayTxtSize = this.screenWidth * 0.041f;
        } else {
            this.displayTxtSize = this.screenWidth * 0.045f;
        }
        if (MyApplication.appTxtSize == 1) {
            this.titleTxtSize = this.screenWidth * 0.033f;
        } else if (MyApplication.appTxtSize == 2) {
            this.titleTxtSize = this.screenWidth * 0.036f;
        } else if (MyApplication.appTxtSize == 3) {
            this.titleTxtSize = this.screenWidth * 0.040f;
        } else {
            this.titleTxtSize = this.screenWidth * 0.042f;
        }
        if (MyApplication.appTxtSize == 1) {
            this.fileSizeTxtSize = this.screenWidth * 0.027f;
        } else if (MyApplication.appTxtSize == 2) {
            this.fileSizeTxtSize = this.screenWidth * 0.029f;
        } else if (MyApplication.appTxtSize == 3) {
            this.fileSizeTxtSize = this.screenWidth * 0.031f;
        } else {
            this.fileSizeTxtSize = this.screenWidth * 0.034f;
        }
    }

    public void setMainLyt(RelativeLayout mainLyt) {
        this.mainLyt = mainLyt;
    }

    public void setTitleLyt(RelativeLayout innerTitleLyt) {
        this.innerTitleLyt = innerTitleLyt;
    }

    private void initialAnim() {
        this.animRotate = AnimationUtils.loadAnimation(this.mActivity, R.anim.rotate);
        // A linear interpolator keeps the rotation speed constant over each 1.2 s cycle.
        this.animRotate.setDuration(1200);
        this.animRotate.setInterpolator(new LinearInterpolator());
    }

    @Override
    public int getCount() {
        // Reads the caller's list directly, not a copy, so changes to it must be followed by
        // notifyDataSetChanged.
        return this.mData.size();
    }

    @Override
    public Object getItem(int pos) {
        return this.mData.get(pos);
    }

    @Override
    public long getItemId(int pos) {
        // The position is used as the id, so ids are not stable when items are inserted or
        // removed.
        return pos;
    }

    @Override
    public View getView(int pos, View view, ViewGroup parent) {
        try {
            view = this.getMsgItem(this.mData.get(pos), pos, view);
        } catch (Exception e) {
        }
        return view;
    }

    /**
     * Only flags 0 and 1 are stored. Any other flag leaves both icons untouched.
     */
    public void setIcon(Bitmap bitmap, int flag) {
        if (flag == 1) {
            this.icon1 = bitmap;
        } else if (flag == 0) {
            this.icon0 = bitmap;
        }
    }

    /**
     * On failure the previous value is kept, which at construction is the initial field value.
     */
    public void refreshTodayInfo() {
        try {
            this.today = ChatInfoLocalHelper.getTodayInfo(this.mActivity, this.myPhone);
        } catch (Exception e) {
        }
    }

    /**
     * Static so queued messages hold only a weak reference to the adapter, not the adapter or its
     * activity. Messages that arrive after the adapter is collected are dropped.
     */
    private static class MyHandler
            extends Handler {
        private WeakReference<ChatMsgAdapter> reference;

        MyHandler(ChatMsgAdapter mAd) {
            this.reference = new WeakReference<>(mAd);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Any exception thrown while handling a message is swallowed, so one failing message
            // does not stop later ones.
            try {
                ChatMsgAdapter mAd = reference.get();
                if (mAd != null) {
                    mAd.handleMy(msg);
                }
            } catch (Exception e) {
            }
        }
    }
}
