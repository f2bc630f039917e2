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
import android.animation.ValueAnimator;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewGroup.MarginLayoutParams;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.community.dialog.MyWebDialog;
import com.community.other.GetDataFromServer;
import com.community.other.HandleLocalBitmap;
import com.pelnoren.subtitle.DrawSubtitle;
import com.my.other.AudioUtils;
import com.my.other.EmojiKeyWord;
import com.my.other.IMCustomTouchListener;
import com.my.other.LinkifyTxtUtil;
import com.my.other.MyBitmapUtil;
import com.my.other.MyDateUtil;
import com.my.other.MyFileUtil;
import com.my.other.MyParamsUtil;
import com.my.other.PressedButtonUtil;
import com.my.other.SoftInputUtil;
import com.my.other.StringUtil;
import com.my.other.VibratorUtil;
import com.my.other.VideoUtil;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import android.animation.ObjectAnimator;
import android.graphics.ImageDecoder;
import android.graphics.drawable.AnimatedImageDrawable;
import android.graphics.drawable.Drawable;
import android.view.animation.AccelerateInterpolator;
import com.pelnoren.subtitle.MySubTitle;
import com.gallabex.translate.HttpClient;
import com.gallabex.translate.HttpParams;
import com.gallabex.translate.HttpStringCallback;
import com.my.other.EncryptionUtil;
import com.my.other.MyAppSecurityUtil;
import com.my.other.YoudaoUtil;
import org.json.JSONObject;
import android.app.Dialog;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import com.community.dialog.VideoPlayDialog;
import com.community.dialog.WordDialog;
import com.my.other.MyNetWorkUtil;
import com.my.other.MyVwTouchListener;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
import com.my.other.EmojiUtil;
import org.json.JSONArray;
import java.net.URLDecoder;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import com.pelnoren.subtitle.BaiduTranslate;
import com.my.other.MyToastUtil;
import com.my.other.QrCodeUtil;
import java.io.BufferedInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import com.baidubce.services.bos.BosClient;
import com.community.appointment.ActivityInfoDialog;
import com.community.dialog.AboutAppDialog;
import com.community.dialog.BigImageDialog;
import com.community.other.BaiduBosStorageUtil;
import com.community.other.MD5Utils;
import com.community.other.RecordAudioHelper;
import com.tool.questions.QuestionAnswerDialog;
import java.io.ByteArrayOutputStream;
import com.community.dialog.FilePreviewDialog;
import java.util.Map;
import com.community.appointment.DestinationMapDialog;
import com.community.appointment.ShowActivityAdressDetail;
import android.media.MediaPlayer;
import com.community.dialog.CopyTxtDialog;
import com.community.dialog.TextTransDialog;
import com.community.dialog.UsrInfoDialog;
import com.pelnoren.subtitle.Save2Local;
import java.util.TimerTask;
import android.annotation.SuppressLint;
import com.my.other.NumUtil;
import java.util.Timer;
import com.community.dialog.UserHomepageDialog;

@TargetApi(Build.VERSION_CODES.P)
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
            view = new View(this.mActivity);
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

	/**
	 * Long-press handler for image, video and emoji content. It always returns true, which
	 * consumes the press so no click fires after the long press.
	 */
	private class BmpContentLongListener implements OnLongClickListener{
		
		ChatInfo info;

		BmpContentLongListener(ChatInfo info){
			this.info=info;
		}

		@Override
		public boolean onLongClick(final View v) {
			// prepareForMsgLongClick reports whether the chat dialog needs time first. In that
			// case the menu opens 188 ms later from the pressed view's queue; otherwise it opens
			// at once.
			boolean need_delay = mChatDialog.prepareForMsgLongClick();
			if(need_delay){
				v.postDelayed(new Runnable() {
					@Override
					public void run() {
						showBmpLongClickDialog(info);
					}
				}, 188L);
			}else{
				showBmpLongClickDialog(info);
			}

			return true;
		}

	}

	/**
	 * Click handler for web-link rows. The link address is kept in the ChatInfo image URL field,
	 * not in the content.
	 */
	private class ClickWebListener implements OnClickListener{

		ChatInfo info;

		ClickWebListener(ChatInfo info){
			this.info=info;
		}

		@Override
		public void onClick(View v) {
			try {
				// Any exception from vibration, keyboard hiding or the dialog is swallowed, so a
				// failed click does nothing and never crashes the list.
				new VibratorUtil(mActivity).startVibrator();
				String webUrl=info.getImgUrl();
				// The soft keyboard is hidden only when it is showing and a hide listener is set,
				// so the dialog does not open under the keyboard.
				if (SoftInputUtil.isSoftShowing(mActivity)&&mHideInputListener!=null) {
					mHideInputListener.hide();
				}
				MyWebDialog mMyWebDialog=new MyWebDialog(mActivity);
				mMyWebDialog.showDialog(webUrl);
			} catch (Exception e) {}
		}

	}

	/**
	 * Receives the result of a background emoji fetch on the thread the handler was created on.
	 * The adapter is held weakly so a pending fetch does not keep it alive. If the adapter was
	 * collected, the message is dropped.
	 */
	private static class EmojiHandler extends Handler {
		private WeakReference<ChatMsgAdapter> reference;
		private ImageView imgVw;
		private String imgName;
		private int contentType;

		/**
		 * The target view, image name and content type are stored per handler, so each fetch
		 * delivers into the view it was started for.
		 */
		EmojiHandler(ChatMsgAdapter adapter,ImageView imgVw, String imgName, int contentType) {
			reference = new WeakReference<ChatMsgAdapter>(adapter);
			this.imgVw = imgVw;
			this.imgName = imgName;
			this.contentType = contentType;
		}
		
		@Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
            	ChatMsgAdapter adapter = reference.get();
    			if (adapter != null) {
    				adapter.handleEmoji(msg,imgVw,imgName,contentType);
    			}
			} catch (Exception e) {}
        }
	}

	/**
	 * Long-press handler for file rows. It uses the same optional 188 ms delay as the image
	 * handler and also consumes the press.
	 */
	private class FileLongListener implements OnLongClickListener{
		
		ChatInfo info;

		FileLongListener(ChatInfo info){
			this.info=info;
		}

		@Override
		public boolean onLongClick(final View v) {
			boolean need_delay = mChatDialog.prepareForMsgLongClick();
			if(need_delay){
				v.postDelayed(new Runnable() {
					@Override
					public void run() {
						showFileLongClickDialog(info);
					}
				}, 188L);
			}else{
				showFileLongClickDialog(info);
			}

			return true;
		}

	}

	/**
	 * Background task that asks the adapter for a blurred preview. The adapter is held through a
	 * WeakReference, so the task does nothing once the adapter has been collected.
	 */
	private static class GetBlurRunnable implements Runnable{
		private WeakReference<ChatMsgAdapter> reference;
		private ChatInfo mChatInfo;
		private ImageView imgVw;
		
		GetBlurRunnable(ChatMsgAdapter adapter, ChatInfo chatInfo, ImageView imgVw){
			reference = new WeakReference<ChatMsgAdapter>(adapter);
			this.mChatInfo=chatInfo;
			this.imgVw=imgVw;
		}
		@Override
		public void run() {
			ChatMsgAdapter adapter = reference.get();
			if (adapter != null) {
				adapter.runGetBlur(mChatInfo,imgVw);
			}
		}
		
	}

	/**
	 * Background task that loads details for one shared image. showDialog is passed through
	 * unchanged to runGetOneImgInfo.
	 */
	private static class GetOneImgInfoRunnable implements Runnable{

		private WeakReference<ChatMsgAdapter> reference;
		private ChatInfo mChatInfo;
		boolean showDialog;

		GetOneImgInfoRunnable(ChatMsgAdapter adapter, ChatInfo chatInfo,boolean show) {
			reference = new WeakReference<ChatMsgAdapter>(adapter);
			mChatInfo=chatInfo;
			showDialog=show;
		}
		
		@Override
		public void run() {
			ChatMsgAdapter adapter = reference.get();
			if (adapter != null) {
				adapter.runGetOneImgInfo(mChatInfo,showDialog);
			}
		}
	}

	/**
	 * Builds or rebinds one row. A recycled row keeps its holder. All sizing done at inflation is
	 * not repeated, so a change to MyApplication.appTxtSize only reaches the sizes set there on
	 * newly inflated rows. A malformed video image name can throw out of this method, because that
	 * parse has no local catch.
	 */
	private View getMsgItem(ChatInfo mChatInfo,int position,View view) throws Exception{
		boolean viewAvailable=false;
		MyHolder mMyHolder;
		// A view whose tag is not a MyHolder is never reused; a fresh row is inflated instead. A
		// MyHolder row for the other side keeps its views, but its side-specific layout is redone
		// below.
		if(view!=null&&view.getTag()!=null&&view.getTag() instanceof MyHolder){
			mMyHolder=(MyHolder) view.getTag();
			// a recycled row can be reused as-is only when it was laid out for the same side
			if(mMyHolder!=null&&mChatInfo.getType()==mMyHolder.type){
				viewAvailable=true;
			}
		}else{
			mMyHolder=new MyHolder();
			// Everything from here to the end of this block runs once per inflated row: it looks
			// up child views and sets screen-relative sizes that stay the same for every message
			// the row shows later.
			view=LayoutInflater.from(mActivity).inflate(R.layout.listview_item_chat_msg, null);
			mMyHolder.totalLyt=view.findViewById(R.id.listvw_item_chat_msg_total_lyt);
			mMyHolder.contentLyt=mMyHolder.totalLyt.findViewById(R.id.listvw_item_chat_msg_lyt);


			// With screenWidth 1080 the quote text padding is 27 px horizontally and 19 px
			// vertically, since the int cast truncates 19.44.
			int quoteTxtPW=(int) (screenWidth*0.025f);
			int quoteTxtPH=(int) (screenWidth*0.018f);
			mMyHolder.quoteLyt=mMyHolder.contentLyt.findViewById(R.id.listvw_item_chat_msg_quote_lyt);
			mMyHolder.quoteName=mMyHolder.quoteLyt.findViewById(R.id.listvw_item_chat_msg_quote_name);
			mMyHolder.quoteTxt=mMyHolder.quoteLyt.findViewById(R.id.listvw_item_chat_msg_quote_txt);
			mMyHolder.quoteImgLyt=mMyHolder.quoteLyt.findViewById(R.id.listvw_item_chat_msg_quote_img_lyt);
			mMyHolder.quoteImgVw=mMyHolder.quoteImgLyt.findViewById(R.id.listvw_item_chat_msg_quote_img);
			mMyHolder.quoteVideoDuration=mMyHolder.quoteImgLyt.findViewById(R.id.listvw_item_chat_msg_quote_video_flag);
			float fontSize0;
			// Text size tiers: appTxtSize 1, 2 and 3 pick growing fractions of the screen width.
			// Any other value, including 0 or an unknown level, falls to the largest size.
			if (MyApplication.appTxtSize == 1) {
				fontSize0 = screenWidth * 0.025f;
			} else if (MyApplication.appTxtSize == 2) {
				fontSize0 = screenWidth * 0.027f;
			} else if (MyApplication.appTxtSize == 3) {
				fontSize0 = screenWidth * 0.029f;
			} else {
				fontSize0 = screenWidth * 0.032f;
			}
			// The quoted video duration label has a fixed size of 2.5% of the width and does not
			// follow the text size tiers.
			mMyHolder.quoteVideoDuration.setTextSize(TypedValue.COMPLEX_UNIT_PX,screenWidth * 0.025f);
			mMyHolder.quoteVideoDuration.setPadding((int)(screenWidth*0.02f),(int)(screenWidth*0.007f),(int)(screenWidth*0.02f),(int)(screenWidth*0.007f));
			MarginLayoutParams quoteVideoDurationParams=(MarginLayoutParams)mMyHolder.quoteVideoDuration.getLayoutParams();
			quoteVideoDurationParams.setMargins(0,0,(int)(screenWidth*0.01f),(int)(screenWidth*0.013f));
			mMyHolder.quoteVideoDuration.setLayoutParams(quoteVideoDurationParams);
			mMyHolder.quoteVideoDuration.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

			float fontSize1;
			if (MyApplication.appTxtSize == 1) {
				fontSize1 = screenWidth * 0.032f;
			} else if (MyApplication.appTxtSize == 2) {
				fontSize1 = screenWidth * 0.034f;
			} else if (MyApplication.appTxtSize == 3) {
				fontSize1 = screenWidth * 0.038f;
			} else {
				fontSize1 = screenWidth * 0.040f;
			}
			mMyHolder.quoteTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX,fontSize1);
			mMyHolder.quoteTxt.setPadding((int)(screenWidth*0.0f),quoteTxtPH,quoteTxtPW,quoteTxtPH);
			mMyHolder.quoteName.setTextSize(TypedValue.COMPLEX_UNIT_PX,fontSize1);
			mMyHolder.quoteName.setPadding(quoteTxtPW,quoteTxtPH,quoteTxtPW/2,quoteTxtPH);
			mMyHolder.quoteName.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			mMyHolder.quoteName.setMaxWidth((int) (screenWidth*0.2f));
			mMyHolder.quoteName.setEllipsize(TextUtils.TruncateAt.END);

			float fontSize1_2;
			if (MyApplication.appTxtSize == 1) {
				fontSize1_2 = screenWidth * 0.031f;
			} else if (MyApplication.appTxtSize == 2) {
				fontSize1_2 = screenWidth * 0.033f;
			} else if (MyApplication.appTxtSize == 3) {
				fontSize1_2 = screenWidth * 0.035f;
			} else {
				fontSize1_2 = screenWidth * 0.037f;
			}
			mMyHolder.quoteLocationLyt=mMyHolder.quoteLyt.findViewById(R.id.listvw_item_chat_msg_quote_location_lyt);
			int quoteLocationTxtPW=(int) (screenWidth*0.028f);
			int quoteLocationTxtPH=(int) (screenWidth*0.035f);
			mMyHolder.quoteLocationDesc=mMyHolder.quoteLocationLyt.findViewById(R.id.listvw_item_chat_msg_quote_location_desc);
			mMyHolder.quoteLocationAdress=mMyHolder.quoteLocationLyt.findViewById(R.id.listvw_item_chat_msg_quote_location_adress);
			mMyHolder.quoteLocationDesc.setTextSize(TypedValue.COMPLEX_UNIT_PX,fontSize1_2);
			mMyHolder.quoteLocationAdress.setTextSize(TypedValue.COMPLEX_UNIT_PX,fontSize1_2);
			mMyHolder.quoteLocationDesc.setPadding(quoteLocationTxtPW,quoteLocationTxtPH,quoteLocationTxtPW,0);
			mMyHolder.quoteLocationAdress.setPadding(quoteLocationTxtPW,(int) (screenWidth*0.013f),quoteLocationTxtPW,quoteLocationTxtPH);
			MarginLayoutParams quoteLocationLytParams=(MarginLayoutParams) mMyHolder.quoteLocationLyt.getLayoutParams();
			quoteLocationLytParams.setMargins((int)(screenWidth*0.008f), (int) (screenWidth*0.025f),(int) (screenWidth*0.035f), (int) (screenWidth*0.025f));
			mMyHolder.quoteLocationLyt.setLayoutParams(quoteLocationLytParams);
			mMyHolder.quoteLocationDesc.setEllipsize(TextUtils.TruncateAt.END);
			mMyHolder.quoteLocationAdress.setEllipsize(TextUtils.TruncateAt.END);
			int quoteLocationFlagL=(int) (screenWidth*0.07f);
			ImageView quoteLocationFlag=mMyHolder.quoteLocationLyt.findViewById(R.id.listvw_item_chat_msg_quote_location_flag);
			MarginLayoutParams quoteLocationFlagParams=(MarginLayoutParams) quoteLocationFlag.getLayoutParams();
			quoteLocationFlagParams.width=quoteLocationFlagL;
			quoteLocationFlagParams.height=quoteLocationFlagL;
			quoteLocationFlagParams.setMargins((int) (screenWidth*0.03f), (int) (screenWidth*0.025f),0,(int) (screenWidth*0.025f));
			quoteLocationFlag.setLayoutParams(quoteLocationFlagParams);

			mMyHolder.quoteVoiceLyt=mMyHolder.quoteLyt.findViewById(R.id.listvw_item_chat_msg_quote_voice_lyt);
			MarginLayoutParams quoteVoiceLytParams=(MarginLayoutParams) mMyHolder.quoteVoiceLyt.getLayoutParams();
			quoteVoiceLytParams.setMargins(0,0,0,0);
			mMyHolder.quoteVoiceLyt.setLayoutParams(quoteVoiceLytParams);
			mMyHolder.quoteWave1=mMyHolder.quoteVoiceLyt.findViewById(R.id.listvw_item_chat_msg_quote_voice_wave_1);
			mMyHolder.quoteWave2=mMyHolder.quoteVoiceLyt.findViewById(R.id.listvw_item_chat_msg_quote_voice_wave_2);
			mMyHolder.quoteWave3=mMyHolder.quoteVoiceLyt.findViewById(R.id.listvw_item_chat_msg_quote_voice_wave_3);
			MarginLayoutParams quoteWaveParams1=(MarginLayoutParams) mMyHolder.quoteWave1.getLayoutParams();
			// The three quote wave bars use waveW and alternate waveH1, waveH2, waveH1. These
			// heights are also the rest heights restored when a wave animation is stopped.
			quoteWaveParams1.width=waveW;
			quoteWaveParams1.height=waveH1;
			quoteWaveParams1.setMargins((int)(screenWidth*0.03f),0,waveMW,0);
			mMyHolder.quoteWave1.setLayoutParams(quoteWaveParams1);
			MarginLayoutParams quoteWaveParams2=(MarginLayoutParams) mMyHolder.quoteWave2.getLayoutParams();
			quoteWaveParams2.width=waveW;
			quoteWaveParams2.height=waveH2;
			quoteWaveParams2.setMargins(waveMW,0,waveMW,0);
			mMyHolder.quoteWave2.setLayoutParams(quoteWaveParams2);
			MarginLayoutParams quoteWaveParams3=(MarginLayoutParams) mMyHolder.quoteWave3.getLayoutParams();
			quoteWaveParams3.width=waveW;
			quoteWaveParams3.height=waveH1;
			quoteWaveParams3.setMargins(waveMW,0,waveMW,0);
			mMyHolder.quoteWave3.setLayoutParams(quoteWaveParams3);
			float fontSize6;
			if (MyApplication.appTxtSize == 1) {
				fontSize6 = screenWidth * 0.031f;
			} else if (MyApplication.appTxtSize == 2) {
				fontSize6 = screenWidth * 0.033f;
			} else if (MyApplication.appTxtSize == 3) {
				fontSize6 = screenWidth * 0.036f;
			} else {
				fontSize6 = screenWidth * 0.038f;
			}
			int quoteVoiceDurationPW=(int)(screenWidth*0.02f);
			mMyHolder.quoteVoiceDurationTxt=mMyHolder.quoteVoiceLyt.findViewById(R.id.listvw_item_chat_msg_quote_voice_duration);
			MarginLayoutParams quoteVoiceDurationTxtParams=(MarginLayoutParams)mMyHolder.quoteVoiceDurationTxt.getLayoutParams();
			quoteVoiceDurationTxtParams.width=(int)(screenWidth*0.1f);
			quoteVoiceDurationTxtParams.setMargins(0, 0, (int)(screenWidth*0.02f),0);
			mMyHolder.quoteVoiceDurationTxt.setLayoutParams(quoteVoiceDurationTxtParams);
			mMyHolder.quoteVoiceDurationTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX,fontSize6);
			mMyHolder.quoteVoiceDurationTxt.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));



			mMyHolder.aiVoiceLyt=mMyHolder.contentLyt.findViewById(R.id.listvw_item_chat_msg_ai_voice_lyt);
			MarginLayoutParams aiVoiceLytParams=(MarginLayoutParams) mMyHolder.aiVoiceLyt.getLayoutParams();
			aiVoiceLytParams.setMargins(0,(int) (screenWidth*0.035f),0,0);
			mMyHolder.aiVoiceLyt.setLayoutParams(aiVoiceLytParams);
			View aiVoiceWave1=mMyHolder.aiVoiceLyt.findViewById(R.id.listvw_item_chat_msg_ai_voice_wave_1);
			View aiVoiceWave2=mMyHolder.aiVoiceLyt.findViewById(R.id.listvw_item_chat_msg_ai_voice_wave_2);
			View aiVoiceWave3=mMyHolder.aiVoiceLyt.findViewById(R.id.listvw_item_chat_msg_ai_voice_wave_3);
			View aiVoiceWave4=mMyHolder.aiVoiceLyt.findViewById(R.id.listvw_item_chat_msg_ai_voice_wave_4);
			View aiVoiceWave5=mMyHolder.aiVoiceLyt.findViewById(R.id.listvw_item_chat_msg_ai_voice_wave_5);
			View aiVoiceWave6=mMyHolder.aiVoiceLyt.findViewById(R.id.listvw_item_chat_msg_ai_voice_wave_6);
			View aiVoiceWave7=mMyHolder.aiVoiceLyt.findViewById(R.id.listvw_item_chat_msg_ai_voice_wave_7);
			// The seven bars alternate waveH1 and waveH2 starting with waveH1. Only the first and
			// last bars get wider outer margins, so the group is padded inside its layout.
			MarginLayoutParams aiVoiceWaveParams1=(MarginLayoutParams) aiVoiceWave1.getLayoutParams();
			aiVoiceWaveParams1.width=waveW;
			aiVoiceWaveParams1.height=waveH1;
			aiVoiceWaveParams1.setMargins((int)(screenWidth*0.04f),0,waveMW,0);
			aiVoiceWave1.setLayoutParams(aiVoiceWaveParams1);
			MarginLayoutParams aiVoiceWaveParams2=(MarginLayoutParams) aiVoiceWave2.getLayoutParams();
			aiVoiceWaveParams2.width=waveW;
			aiVoiceWaveParams2.height=waveH2;
			aiVoiceWaveParams2.setMargins(waveMW,0,waveMW,0);
			aiVoiceWave2.setLayoutParams(aiVoiceWaveParams2);
			MarginLayoutParams aiVoiceWaveParams3=(MarginLayoutParams) aiVoiceWave3.getLayoutParams();
			aiVoiceWaveParams3.width=waveW;
			aiVoiceWaveParams3.height=waveH1;
			aiVoiceWaveParams3.setMargins(waveMW,0,waveMW,0);
			aiVoiceWave3.setLayoutParams(aiVoiceWaveParams3);
			MarginLayoutParams aiVoiceWaveParams4=(MarginLayoutParams) aiVoiceWave4.getLayoutParams();
			aiVoiceWaveParams4.width=waveW;
			aiVoiceWaveParams4.height=waveH2;
			aiVoiceWaveParams4.setMargins(waveMW,0,waveMW,0);
			aiVoiceWave4.setLayoutParams(aiVoiceWaveParams4);
			MarginLayoutParams aiVoiceWaveParams5=(MarginLayoutParams) aiVoiceWave5.getLayoutParams();
			aiVoiceWaveParams5.width=waveW;
			aiVoiceWaveParams5.height=waveH1;
			aiVoiceWaveParams5.setMargins(waveMW,0,waveMW,0);
			aiVoiceWave5.setLayoutParams(aiVoiceWaveParams5);
			MarginLayoutParams aiVoiceWaveParams6=(MarginLayoutParams) aiVoiceWave6.getLayoutParams();
			aiVoiceWaveParams6.width=waveW;
			aiVoiceWaveParams6.height=waveH2;
			aiVoiceWaveParams6.setMargins(waveMW,0,waveMW,0);
			aiVoiceWave6.setLayoutParams(aiVoiceWaveParams6);
			MarginLayoutParams aiVoiceWaveParams7=(MarginLayoutParams) aiVoiceWave7.getLayoutParams();
			aiVoiceWaveParams7.width=waveW;
			aiVoiceWaveParams7.height=waveH1;
			aiVoiceWaveParams7.setMargins(waveMW,0,(int)(screenWidth*0.015f),0);
			aiVoiceWave7.setLayoutParams(aiVoiceWaveParams7);
			int aiVoicePlayWH=(int)(screenWidth*0.045f);
			int aiVoicePlayWH2=(int)(screenWidth*0.025f);
			View aiVoicePlay=mMyHolder.aiVoiceLyt.findViewById(R.id.listvw_item_chat_msg_ai_voice_play);
			MarginLayoutParams aiVoicePlayParams=(MarginLayoutParams) aiVoicePlay.getLayoutParams();
			aiVoicePlayParams.width=aiVoicePlayWH;
			aiVoicePlayParams.height=aiVoicePlayWH;
			aiVoicePlayParams.setMargins( 0,aiVoicePlayWH2,(int)(screenWidth*0.04f),aiVoicePlayWH2);
			aiVoicePlay.setLayoutParams(aiVoicePlayParams);
			// Voice transcription text has a fixed size of 3.45% of the width and ignores
			// appTxtSize.
			mMyHolder.voiceContentTxt=mMyHolder.contentLyt.findViewById(R.id.listvw_item_chat_msg_voice_content_txt);
			mMyHolder.voiceContentTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX,screenWidth*0.0345f);
			mMyHolder.voiceContentTxt.setLineSpacing(screenWidth*0.013f,1);
			int voiceContentTxtPW=(int) (screenWidth*0.03f);
			int voiceContentTxtPH=(int) (screenWidth*0.025f);
			mMyHolder.voiceContentTxt.setPadding(voiceContentTxtPW, voiceContentTxtPH, voiceContentTxtPW, voiceContentTxtPH);


			MarginLayoutParams contentLytParams=(MarginLayoutParams) mMyHolder.contentLyt.getLayoutParams();
			contentLytParams.setMargins(0,(int)(screenWidth*0.035f),0,0);
			mMyHolder.contentLyt.setLayoutParams(contentLytParams);

			mMyHolder.contentInnerLyt=mMyHolder.contentLyt.findViewById(R.id.listvw_item_chat_msg_content_lyt);

			mMyHolder.fileLyt=mMyHolder.contentInnerLyt.findViewById(R.id.listvw_item_chat_msg_file_lyt);
			mMyHolder.fileImg=mMyHolder.fileLyt.findViewById(R.id.listvw_item_chat_msg_file_img);
			int fileImgWH=(int)(screenWidth * 0.065f);
			int iconImgPH=(int)(screenWidth * 0.05f);
			int fileTxtPH=(int)(screenWidth * 0.04f);
			MarginLayoutParams fileImgParams=(MarginLayoutParams) mMyHolder.fileImg.getLayoutParams();
			fileImgParams.width=fileImgWH;
			fileImgParams.height=fileImgWH;
			fileImgParams.setMargins((int) (screenWidth * 0.04f), iconImgPH, (int) (screenWidth * 0.025f), iconImgPH);
			mMyHolder.fileImg.setLayoutParams(fileImgParams);
			mMyHolder.fileImg.setAlpha(0.8f);
			mMyHolder.fileTxt=mMyHolder.fileLyt.findViewById(R.id.listvw_item_chat_msg_file_txt);
			mMyHolder.fileTxt.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			mMyHolder.fileTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX,titleTxtSize);
			mMyHolder.fileTxt.setPadding(0, fileTxtPH, (int) (screenWidth*0.0f), fileTxtPH);
			mMyHolder.fileTxt.setLineSpacing(screenWidth*0.013f,1);
			// File names wrap to at most three lines and end with an ellipsis. The maximum width
			// is set later, per row, depending on whether a size string is shown.
			mMyHolder.fileTxt.setMaxLines(3);
			mMyHolder.fileTxt.setEllipsize(TextUtils.TruncateAt.END);
			mMyHolder.fileSizeTxt=mMyHolder.fileLyt.findViewById(R.id.listvw_item_chat_msg_file_size_txt);
			mMyHolder.fileSizeTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX,fileSizeTxtSize);
			mMyHolder.fileSizeTxt.setPadding((int) (screenWidth*0.02f),0,(int) (screenWidth*0.035f),0);

			mMyHolder.shareLyt=mMyHolder.contentInnerLyt.findViewById(R.id.listvw_item_chat_msg_usr_share_lyt);
			mMyHolder.shareImg=mMyHolder.shareLyt.findViewById(R.id.listvw_item_chat_msg_usr_share_img);
			mMyHolder.shareTxt=mMyHolder.shareLyt.findViewById(R.id.listvw_item_chat_msg_usr_share_txt);
			int shareImgWH=(int)(screenWidth * 0.055f);
			int shareImgH=(int)(screenWidth * 0.04f);
			MarginLayoutParams shareImgParams=(MarginLayoutParams) mMyHolder.shareImg.getLayoutParams();
			shareImgParams.width=shareImgWH;
			shareImgParams.height=shareImgWH;
			shareImgParams.setMargins((int) (screenWidth*0.05f), shareImgH, (int) (screenWidth*0.018f), shareImgH);
			mMyHolder.shareImg.setLayoutParams(shareImgParams);
			float fontSize5;
			if (MyApplication.appTxtSize == 1) {
				fontSize5 = screenWidth * 0.032f;
			} else if (MyApplication.appTxtSize == 2) {
				fontSize5 = screenWidth * 0.035f;
			} else if (MyApplication.appTxtSize == 3) {
				fontSize5 = screenWidth * 0.038f;
			} else {
				fontSize5 = screenWidth * 0.045f;
			}
			mMyHolder.shareTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX,fontSize5);
			mMyHolder.shareTxt.setPadding(0, 0, (int) (screenWidth*0.05f), 0);

			mMyHolder.burnFlag=mMyHolder.contentInnerLyt.findViewById(R.id.listvw_item_chat_msg_burn_flag);
			int burnMsgFlagWH=(int)(screenWidth*0.06f);
			MarginLayoutParams burnFlagParams=(MarginLayoutParams) mMyHolder.burnFlag.getLayoutParams();
			burnFlagParams.width=burnMsgFlagWH;
			burnFlagParams.height=burnMsgFlagWH;
			burnFlagParams.setMargins((int)(screenWidth*0.018f),0,0,0);
			mMyHolder.burnFlag.setLayoutParams(burnFlagParams);
			mMyHolder.burnFlag.setAlpha(0.3f);

			mMyHolder.voicePlayFlag=mMyHolder.contentInnerLyt.findViewById(R.id.listvw_item_chat_msg_voice_play_flag);
			int voiceFlagWH=(int)(screenWidth*0.011f);
			MarginLayoutParams voicePlayFlagParams=(MarginLayoutParams) mMyHolder.voicePlayFlag.getLayoutParams();
			voicePlayFlagParams.width=voiceFlagWH;
			voicePlayFlagParams.height=voiceFlagWH;
			voicePlayFlagParams.setMargins((int)(screenWidth*0.015f),0,0,0);
			mMyHolder.voicePlayFlag.setLayoutParams(voicePlayFlagParams);

			mMyHolder.voiceToTxtBtnContainer=mMyHolder.contentInnerLyt.findViewById(R.id.listvw_item_chat_msg_voice_to_txt_container);
			mMyHolder.voiceToTxtBtn=mMyHolder.voiceToTxtBtnContainer.findViewById(R.id.listvw_item_chat_msg_voice_to_txt);
			float fontSize2;
			if (MyApplication.appTxtSize == 1) {
				fontSize2 = screenWidth * 0.029f;
			} else if (MyApplication.appTxtSize == 2) {
				fontSize2 = screenWidth * 0.031f;
			} else if (MyApplication.appTxtSize == 3) {
				fontSize2 = screenWidth * 0.034f;
			} else {
				fontSize2 = screenWidth * 0.036f;
			}
			mMyHolder.voiceToTxtBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX,fontSize2);
			int voiceToTxtPW=(int) (screenWidth*0.021f);
			int voiceToTxtPH=(int) (screenWidth*0.014f);
			int voiceToTxtMH=(int) (screenWidth*0.01f);
			int voiceToTxtMW=(int) (screenWidth*0.022f);
			mMyHolder.voiceToTxtBtn.setPadding(voiceToTxtPW, voiceToTxtPH, voiceToTxtPW, voiceToTxtPH);
			MarginLayoutParams voiceToTxtBtnParams=(MarginLayoutParams) mMyHolder.voiceToTxtBtn.getLayoutParams();
			voiceToTxtBtnParams.setMargins(voiceToTxtMW,voiceToTxtMH,voiceToTxtMW,voiceToTxtMH);
			mMyHolder.voiceToTxtBtn.setLayoutParams(voiceToTxtBtnParams);


			mMyHolder.contentTxtLyt=mMyHolder.contentInnerLyt.findViewById(R.id.listvw_item_chat_msg_content_txt_container);

			mMyHolder.aiLoadingLyt=mMyHolder.contentTxtLyt.findViewById(R.id.listvw_item_chat_msg_ai_loading);
			int aiLoadingLytMW=(int)(screenWidth * 0.04f);
			int aiLoadingLytMH=(int)(screenWidth * 0.03f);
			MarginLayoutParams aiLoadingLytParams=(MarginLayoutParams) mMyHolder.aiLoadingLyt.getLayoutParams();
			aiLoadingLytParams.setMargins(aiLoadingLytMW,aiLoadingLytMH,aiLoadingLytMW,aiLoadingLytMH);
			mMyHolder.aiLoadingLyt.setLayoutParams(aiLoadingLytParams);
			int aiLoadingWH=(int)(screenWidth * 0.02f);
			int aiLoadingMW=(int)(screenWidth * 0.008f);
			View aiLoadingVw1=mMyHolder.aiLoadingLyt.findViewById(R.id.listvw_item_chat_msg_ai_loading_vw1);
			View aiLoadingVw2=mMyHolder.aiLoadingLyt.findViewById(R.id.listvw_item_chat_msg_ai_loading_vw2);
			View aiLoadingVw3=mMyHolder.aiLoadingLyt.findViewById(R.id.listvw_item_chat_msg_ai_loading_vw3);
			MarginLayoutParams aiLoadingVwParams1=(MarginLayoutParams) aiLoadingVw1.getLayoutParams();
			aiLoadingVwParams1.width=aiLoadingWH;
			aiLoadingVwParams1.height=aiLoadingWH;
			aiLoadingVwParams1.setMargins(aiLoadingMW,0,aiLoadingMW,0);
			aiLoadingVw1.setLayoutParams(aiLoadingVwParams1);
			MarginLayoutParams aiLoadingVwParams2=(MarginLayoutParams) aiLoadingVw2.getLayoutParams();
			aiLoadingVwParams2.width=aiLoadingWH;
			aiLoadingVwParams2.height=aiLoadingWH;
			aiLoadingVwParams2.setMargins(aiLoadingMW,0,aiLoadingMW,0);
			aiLoadingVw2.setLayoutParams(aiLoadingVwParams2);
			MarginLayoutParams aiLoadingVwParams3=(MarginLayoutParams) aiLoadingVw3.getLayoutParams();
			aiLoadingVwParams3.width=aiLoadingWH;
			aiLoadingVwParams3.height=aiLoadingWH;
			aiLoadingVwParams3.setMargins(aiLoadingMW,0,aiLoadingMW,0);
			aiLoadingVw3.setLayoutParams(aiLoadingVwParams3);


			int voiceFlagWH1=(int) (screenWidth*0.04f);
			int voiceFlagW=(int) (screenWidth*0.02f);
			mMyHolder.waveLyt=mMyHolder.contentTxtLyt.findViewById(R.id.listvw_item_chat_msg_voice_wave_lyt);
			int waveLytMVH=(int) (screenWidth*0.04f);
			int waveLytMW=(int) (screenWidth*0.032f);
			MarginLayoutParams waveLytParams2=(MarginLayoutParams) mMyHolder.waveLyt.getLayoutParams();
			waveLytParams2.setMargins(waveLytMVH,waveLytMW,waveLytMVH,waveLytMW);
			mMyHolder.waveLyt.setLayoutParams(waveLytParams2);
			mMyHolder.voiceFlag1=mMyHolder.waveLyt.findViewById(R.id.listvw_item_chat_msg_voice_flag1);
			mMyHolder.voiceFlag2=mMyHolder.waveLyt.findViewById(R.id.listvw_item_chat_msg_voice_flag2);
			MarginLayoutParams voiceFlag1Params=(MarginLayoutParams) mMyHolder.voiceFlag1.getLayoutParams();
			voiceFlag1Params.width=voiceFlagWH1;
			voiceFlag1Params.height=voiceFlagWH1;
			voiceFlag1Params.setMargins(voiceFlagW,0,0,0);
			mMyHolder.voiceFlag1.setLayoutParams(voiceFlag1Params);
			MarginLayoutParams voiceFlag2Params=(MarginLayoutParams) mMyHolder.voiceFlag2.getLayoutParams();
			voiceFlag2Params.width=voiceFlagWH1;
			voiceFlag2Params.height=voiceFlagWH1;
			voiceFlag2Params.setMargins(0,0,voiceFlagW,0);
			mMyHolder.voiceFlag2.setLayoutParams(voiceFlag2Params);
			mMyHolder.durationTxt1=mMyHolder.waveLyt.findViewById(R.id.listvw_item_chat_msg_voice_duration_txt1);
			mMyHolder.durationTxt2=mMyHolder.waveLyt.findViewById(R.id.listvw_item_chat_msg_voice_duration_txt2);
			mMyHolder.wave1=mMyHolder.waveLyt.findViewById(R.id.listvw_item_chat_msg_voice_wave_1);
			mMyHolder.wave2=mMyHolder.waveLyt.findViewById(R.id.listvw_item_chat_msg_voice_wave_2);
			mMyHolder.wave3=mMyHolder.waveLyt.findViewById(R.id.listvw_item_chat_msg_voice_wave_3);
			mMyHolder.durationTxt1.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			mMyHolder.durationTxt2.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			MarginLayoutParams waveParams1=(MarginLayoutParams) mMyHolder.wave1.getLayoutParams();
			waveParams1.width=waveW;
			waveParams1.height=waveH1;
			waveParams1.setMargins(waveMW,0,waveMW,0);
			mMyHolder.wave1.setLayoutParams(waveParams1);
			MarginLayoutParams waveParams2=(MarginLayoutParams) mMyHolder.wave2.getLayoutParams();
			waveParams2.width=waveW;
			waveParams2.height=waveH2;
			waveParams2.setMargins(waveMW,0,waveMW,0);
			mMyHolder.wave2.setLayoutParams(waveParams2);
			MarginLayoutParams waveParams3=(MarginLayoutParams) mMyHolder.wave3.getLayoutParams();
			waveParams3.width=waveW;
			waveParams3.height=waveH1;
			waveParams3.setMargins(waveMW, 0, waveMW, 0);
			mMyHolder.wave3.setLayoutParams(waveParams3);


			mMyHolder.chatImgContainer=mMyHolder.contentInnerLyt.findViewById(R.id.listvw_item_chat_msg_img_container);
			mMyHolder.videoDuration=mMyHolder.contentLyt.findViewById(R.id.listvw_item_chat_msg_video_duration);
			mMyHolder.videoDuration.setTextSize(TypedValue.COMPLEX_UNIT_PX,fontSize0);
			mMyHolder.videoDuration.setPadding((int)(screenWidth*0.02f),(int)(screenWidth*0.007f),(int)(screenWidth*0.02f),(int)(screenWidth*0.007f));
			MarginLayoutParams parMa=(MarginLayoutParams)mMyHolder.videoDuration.getLayoutParams();
			parMa.setMargins(0,0,(int)(screenWidth*0.01f),(int)(screenWidth*0.013f));
			mMyHolder.videoDuration.setLayoutParams(parMa);
			mMyHolder.videoDuration.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			mMyHolder.chatImgVw=mMyHolder.chatImgContainer.findViewById(R.id.listvw_item_chat_msg_img);
			// Both image tags start as empty strings, so the later equality checks and
			// String.valueOf calls see "" and not null on a new row.
			mMyHolder.chatImgVw.setTag("");
			mMyHolder.chatImgVw.setTag(R.id.chat_img_tag,"");
			// With screenWidth 1080 the play icon is 97 px square with 16 px padding.
			int videoPlayIconL = (int) (screenWidth * 0.09f);
			int videoPlayIconP = (int) (screenWidth * 0.015f);
			mMyHolder.videoPlay=mMyHolder.chatImgContainer.findViewById(R.id.listvw_item_chat_msg_video_play);
			MarginLayoutParams videoPlayParams= (MarginLayoutParams) mMyHolder.videoPlay.getLayoutParams();
			videoPlayParams.height=videoPlayIconL;
			videoPlayParams.width=videoPlayIconL;
			mMyHolder.videoPlay.setLayoutParams(videoPlayParams);
			mMyHolder.videoPlay.setPadding(videoPlayIconP,videoPlayIconP,videoPlayIconP,videoPlayIconP);

			mMyHolder.contentTxt=mMyHolder.contentTxtLyt.findViewById(R.id.listvw_item_chat_msg_content_txt);
			mMyHolder.contentTxt.setLineSpacing(screenWidth*0.013f,1);

			mMyHolder.locationLyt=mMyHolder.contentLyt.findViewById(R.id.listvw_item_chat_msg_location_lyt);
			int locationLytW=(int)(screenWidth * 0.65f);
			MarginLayoutParams locationLytParams=(MarginLayoutParams) mMyHolder.locationLyt.getLayoutParams();
			locationLytParams.width=locationLytW;
			mMyHolder.locationLyt.setLayoutParams(locationLytParams);
			int locationMPL=(int) (screenWidth*0.04f);
			int locationMPT=(int) (screenWidth*0.045f);
			int locationMPR=(int) (screenWidth*0.08f);
			mMyHolder.locationDesc=mMyHolder.locationLyt.findViewById(R.id.listvw_item_chat_msg_location_desc);
			mMyHolder.locationDesc.setPadding(locationMPL, locationMPT, locationMPR, 0);
			mMyHolder.locationAddr=mMyHolder.locationLyt.findViewById(R.id.listvw_item_chat_msg_location_addr);
			float fontSize3;
			if (MyApplication.appTxtSize == 1) {
				fontSize3 = screenWidth * 0.035f;
			} else if (MyApplication.appTxtSize == 2) {
				fontSize3 = screenWidth * 0.0375f;
			} else if (MyApplication.appTxtSize == 3) {
				fontSize3 = screenWidth * 0.040f;
			} else {
				fontSize3 = screenWidth * 0.042f;
			}
			float fontSize4;
			if (MyApplication.appTxtSize == 1) {
				fontSize4 = screenWidth * 0.030f;
			} else if (MyApplication.appTxtSize == 2) {
				fontSize4 = screenWidth * 0.033f;
			} else if (MyApplication.appTxtSize == 3) {
				fontSize4 = screenWidth * 0.036f;
			} else {
				fontSize4 = screenWidth * 0.038f;
			}
			mMyHolder.locationDesc.setTextSize(TypedValue.COMPLEX_UNIT_PX,fontSize3);
			mMyHolder.locationAddr.setTextSize(TypedValue.COMPLEX_UNIT_PX,fontSize4);
			mMyHolder.locationAddr.setLineSpacing(screenWidth*0.013f,1);
			mMyHolder.locationAddr.setPadding(locationMPL, (int) (screenWidth*0.02f), locationMPR, (int) (screenWidth*0.05f));

			mMyHolder.mapLyt=mMyHolder.locationLyt.findViewById(R.id.listvw_item_chat_msg_location_map_container);
			MarginLayoutParams mapLytParams=(MarginLayoutParams) mMyHolder.mapLyt.getLayoutParams();
			// The map strip keeps a 250:900 height to width ratio. With screenWidth 1080 the
			// location card is 702 px wide and the map is 702*250/900 = 195 px tall.
			mapLytParams.height=locationLytW*250/900;
			mMyHolder.mapLyt.setLayoutParams(mapLytParams);

			int msgVwPH=(int)(screenWidth*0.007);
			int msgVwPW=(int) (screenWidth*0.016);
			int msgVwHH=(int)(screenWidth*0.07);
			mMyHolder.timeTxt=view.findViewById(R.id.listvw_item_chat_msg_ts_txt);
			float fontSize7;
			if (MyApplication.appTxtSize == 1) {
				fontSize7 = screenWidth * 0.027f;
			} else if (MyApplication.appTxtSize == 2) {
				fontSize7 = screenWidth * 0.029f;
			} else if (MyApplication.appTxtSize == 3) {
				fontSize7 = screenWidth * 0.032f;
			} else {
				fontSize7 = screenWidth * 0.033f;
			}
			mMyHolder.timeTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX,fontSize7);
			mMyHolder.timeTxt.setPadding(msgVwPW,msgVwPH,msgVwPW,msgVwPH);
			MarginLayoutParams timeTxtParams=(MarginLayoutParams) mMyHolder.timeTxt.getLayoutParams();
			timeTxtParams.setMargins(0,msgVwHH, 0, 0);
			mMyHolder.timeTxt.setLayoutParams(timeTxtParams);

			float fontSize8;
			if (MyApplication.appTxtSize == 1) {
				fontSize8 = screenWidth * 0.030f;
			} else if (MyApplication.appTxtSize == 2) {
				fontSize8 = screenWidth * 0.033f;
			} else if (MyApplication.appTxtSize == 3) {
				fontSize8 = screenWidth * 0.036f;
			} else {
				fontSize8 = screenWidth * 0.038f;
			}
			// Levels 3 and above share the same delete button size; only levels 1 and 2 are
			// smaller.
			int deleteRecallBtnL;
			if (MyApplication.appTxtSize == 1) {
				deleteRecallBtnL = (int) (screenWidth * 0.080f);
			} else if (MyApplication.appTxtSize == 2) {
				deleteRecallBtnL = (int) (screenWidth * 0.085f);
			} else if (MyApplication.appTxtSize == 3) {
				deleteRecallBtnL = (int) (screenWidth * 0.090f);
			} else {
				deleteRecallBtnL = (int) (screenWidth * 0.090f);
			}
			mMyHolder.hintLyt=view.findViewById(R.id.listvw_item_chat_msg_hint_lyt);
			MarginLayoutParams wP=(MarginLayoutParams) mMyHolder.hintLyt.getLayoutParams();
			wP.setMargins(0,(int)(screenWidth*0.07),0,0);
			mMyHolder.hintLyt.setLayoutParams(wP);

			mMyHolder.hintTxt=view.findViewById(R.id.listvw_item_chat_msg_hint_txt);
			mMyHolder.hintTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX,fontSize8);
			// The hint text is indented by the delete button's size, so it starts after the button
			// whatever the text level is.
			mMyHolder.hintTxt.setPadding(deleteRecallBtnL,msgVwPH,0,msgVwPH);

			int reeditTxtPW=(int) (screenWidth*0.02f);
			int reeditTxtPH=(int) (screenWidth*0.015f);

			mMyHolder.reeditTxt=view.findViewById(R.id.listvw_item_chat_msg_hint_reedit_txt);
			mMyHolder.reeditTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX,fontSize8);
			mMyHolder.reeditTxt.setPadding(reeditTxtPW,reeditTxtPH,reeditTxtPW,reeditTxtPH);
			MarginLayoutParams reeditTxtParams=(MarginLayoutParams) mMyHolder.reeditTxt.getLayoutParams();
			reeditTxtParams.setMargins((int)(screenWidth*0.02f),0,0,0);
			mMyHolder.reeditTxt.setLayoutParams(reeditTxtParams);

			int msgHintLytP=(int)(screenWidth*0.022f);
			mMyHolder.deleteRecallBtn=view.findViewById(R.id.listvw_item_chat_msg_hint_delete_recall_msg_btn);
			MarginLayoutParams wP1=(MarginLayoutParams) mMyHolder.deleteRecallBtn.getLayoutParams();
			wP1.setMargins(0,0,0,0);
			wP1.width=deleteRecallBtnL;
			wP1.height=deleteRecallBtnL;
			mMyHolder.deleteRecallBtn.setLayoutParams(wP1);
			mMyHolder.deleteRecallBtn.setPadding(msgHintLytP,msgHintLytP,msgHintLytP,msgHintLytP);
			mMyHolder.deleteRecallBtn.setAlpha(0.4f);


			mMyHolder.iconImageVw=mMyHolder.contentLyt.findViewById(R.id.listvw_item_chat_msg_icon);
			mMyHolder.iconImageVw.setPadding(0,0,0,0);

			int statusImageVwL=(int) (screenWidth*0.08f);
			int statusImageVwP=(int) (screenWidth*0.018f);
			mMyHolder.leftStatusImageVw = mMyHolder.contentInnerLyt.findViewById(R.id.listvw_item_chat_msg_status_left);
			MarginLayoutParams leftStatusImageVwParams=(MarginLayoutParams) mMyHolder.leftStatusImageVw.getLayoutParams();
			leftStatusImageVwParams.width=statusImageVwL;
			leftStatusImageVwParams.height=statusImageVwL;
			mMyHolder.leftStatusImageVw.setLayoutParams(leftStatusImageVwParams);
			mMyHolder.leftStatusImageVw.setPadding(statusImageVwP,statusImageVwP,statusImageVwP,statusImageVwP);
			mMyHolder.leftStatusImageVw.setAlpha(0.8f);

			int msgFlagPW=(int)(screenWidth*0.018f);
			int msgFlagPH=(int)(screenWidth*0.01f);
			mMyHolder.msgFlag=mMyHolder.contentLyt.findViewById(R.id.listvw_item_chat_msg_flag_txt);
			mMyHolder.msgFlag.setTextSize(TypedValue.COMPLEX_UNIT_PX,screenWidth*0.028f);
			mMyHolder.msgFlag.setPadding(msgFlagPW,msgFlagPH,msgFlagPW,msgFlagPH);

			mMyHolder.aiHintText=mMyHolder.contentLyt.findViewById(R.id.listvw_item_chat_msg_ai_flag_txt);
			float fontSize9;
			if (MyApplication.appTxtSize == 1) {
				fontSize9 = screenWidth * 0.030f;
			} else if (MyApplication.appTxtSize == 2) {
				fontSize9 = screenWidth * 0.032f;
			} else if (MyApplication.appTxtSize == 3) {
				fontSize9 = screenWidth * 0.034f;
			} else {
				fontSize9 = screenWidth * 0.036f;
			}
			mMyHolder.aiHintText.setTextSize(TypedValue.COMPLEX_UNIT_PX,fontSize9);
			mMyHolder.aiHintText.setPadding((int)(screenWidth*0.012f), (int) (screenWidth*0.02f),0,(int)(screenWidth*0.035f));
			mMyHolder.aiHintRightText=mMyHolder.contentLyt.findViewById(R.id.listvw_item_chat_msg_right_ai_flag_txt);
			mMyHolder.aiHintRightText.setTextSize(TypedValue.COMPLEX_UNIT_PX,fontSize9);
			mMyHolder.aiHintRightText.setPadding(0, (int) (screenWidth*0.02f),(int)(screenWidth*0.012f),(int)(screenWidth*0.035f));

		}

		// These paddings are recomputed on every bind because they are applied to contentTxt below
		// for each message, not only at inflation.
		int innerP=(int)(screenWidth*0.015f);
		int innerLytPPLR0=(int) (screenWidth * 0.038f);
		int innerLytPPLR2=(int) (screenWidth * 0.038f);
		int innerLytPPB=(int) (screenWidth * 0.029f);
		int innerLytPPT=(int) (screenWidth * 0.029f);

		// Side-specific layout is applied only to a new row or to a recycled row that showed the
		// other side. The holder type is updated first, so the next reuse check compares against
		// this side.
		if(!viewAvailable){
			mMyHolder.type=mChatInfo.getType();
			int innerLytMMT=(int) (screenWidth * 0.035f);
			// With screenWidth 1080: innerLytMML = 156, the avatar is 97 px, innerLytMML2 = 97 +
			// 27 = 124, which clears the avatar, and shareImageVwWH = 86.
			int innerLytMML=(int) (screenWidth * 0.145f);
			int innerLytMMR=(int) (screenWidth * 0.038f);
			int iconImageVwWH=(int)(screenWidth * 0.09f);
			int innerLytMML2=iconImageVwWH+(int) (screenWidth * 0.025f);
			int shareImageVwWH=(int)(screenWidth * 0.08f);
			// Right-side row (type 1). The quote, inner content and flag are aligned to the
			// parent's right edge and pushed left by innerLytMML2. The content layout's left
			// margin is innerLytMML minus 86, which is 70 px at width 1080.
			if(mChatInfo.getType()==1){
				RelativeLayout.LayoutParams quoteLytParams=new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT); 
				quoteLytParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
				quoteLytParams.setMargins(shareImageVwWH, innerLytMMT, innerLytMML2, 0);
				mMyHolder.quoteLyt.setLayoutParams(quoteLytParams);

				MarginLayoutParams params=(MarginLayoutParams) mMyHolder.contentLyt.getLayoutParams();
				params.leftMargin=innerLytMML-shareImageVwWH;
				params.rightMargin=innerLytMMR;
				mMyHolder.contentLyt.setLayoutParams(params);
				mMyHolder.contentTxt.setPadding(innerLytPPLR2, innerLytPPT, innerLytPPLR0, innerLytPPB);
				mMyHolder.contentTxtLyt.setBackgroundResource(R.drawable.chat_right_bg);
				mMyHolder.shareLyt.setBackgroundResource(R.drawable.chat_msg_share_bg_right);

				RelativeLayout.LayoutParams contentInnerLytParams=new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
				contentInnerLytParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
				contentInnerLytParams.setMargins(0, innerLytMMT, innerLytMML2, 0);
				// The inner content is placed below the quote layout. When the quote is GONE,
				// RelativeLayout drops that gap, so the bubble moves up.
				contentInnerLytParams.addRule(RelativeLayout.BELOW, R.id.listvw_item_chat_msg_quote_lyt);
				mMyHolder.contentInnerLyt.setLayoutParams(contentInnerLytParams);

				RelativeLayout.LayoutParams iconImageVwParams=new RelativeLayout.LayoutParams(iconImageVwWH, iconImageVwWH);
				iconImageVwParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
				mMyHolder.iconImageVw.setLayoutParams(iconImageVwParams);

				RelativeLayout.LayoutParams msgFlagParams=new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
				msgFlagParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
				msgFlagParams.addRule(RelativeLayout.BELOW, R.id.listvw_item_chat_msg_content_lyt);
				msgFlagParams.setMargins(0, innerLytMMT, innerLytMML2, 0);
				mMyHolder.msgFlag.setLayoutParams(msgFlagParams);

				mMyHolder.wave1.setBackgroundResource(R.drawable.wave_vw_bg_right);
				mMyHolder.wave2.setBackgroundResource(R.drawable.wave_vw_bg_right);
				mMyHolder.wave3.setBackgroundResource(R.drawable.wave_vw_bg_right);
				// Outgoing voice rows show the duration on the second label and incoming rows on
				// the first. The bind code writes to the matching label, so these two must stay in
				// step.
				mMyHolder.durationTxt1.setVisibility(View.GONE);
				mMyHolder.durationTxt2.setVisibility(View.VISIBLE);

				RelativeLayout.LayoutParams voiceContentTxtParams=new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT); 
				voiceContentTxtParams.addRule(RelativeLayout.ALIGN_RIGHT, R.id.listvw_item_chat_msg_content_lyt);
				voiceContentTxtParams.addRule(RelativeLayout.BELOW, R.id.listvw_item_chat_msg_content_lyt);
				voiceContentTxtParams.setMargins(shareImageVwWH,(int)(screenWidth*0.03f),(int)(screenWidth*0.0f),(int)(screenWidth*0.005f));
				mMyHolder.voiceContentTxt.setLayoutParams(voiceContentTxtParams);


				mMyHolder.contentTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX,screenWidth*0.0345f);
			}else{

				// Left-side row. The content layout's right margin reserves the same 14.5% of the
				// width as the right side's left margin. For the conversation whose target number
				// equals the constant below, it reserves only 8%.
				MarginLayoutParams params=(MarginLayoutParams) mMyHolder.contentLyt.getLayoutParams();
				params.leftMargin=innerLytMMR;
				params.rightMargin=innerLytMML;
				if(targetUsrPhone.equals("00000311388")){
					params.rightMargin=(int)(screenWidth*0.080f);
				}
				mMyHolder.contentLyt.setLayoutParams(params);
				mMyHolder.contentTxtLyt.setBackgroundResource(R.drawable.chat_left_bg);
				mMyHolder.shareLyt.setBackgroundResource(R.drawable.chat_msg_share_bg_left);

				RelativeLayout.LayoutParams iconImageVwParams=new RelativeLayout.LayoutParams(iconImageVwWH,iconImageVwWH);
				iconImageVwParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT,RelativeLayout.TRUE);
				mMyHolder.iconImageVw.setLayoutParams(iconImageVwParams);
				
				RelativeLayout.LayoutParams quoteLytParams=new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
				quoteLytParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT,RelativeLayout.TRUE);
				quoteLytParams.setMargins(innerLytMML2, innerLytMMT, 0, 0);
				mMyHolder.quoteLyt.setLayoutParams(quoteLytParams);

				RelativeLayout.LayoutParams contentInnerLytParams=new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
				contentInnerLytParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
				contentInnerLytParams.setMargins(innerLytMML2, innerLytMMT, 0, 0);
				contentInnerLytParams.addRule(RelativeLayout.BELOW, R.id.listvw_item_chat_msg_quote_lyt);
				mMyHolder.contentInnerLyt.setLayoutParams(contentInnerLytParams);
				
				RelativeLayout.LayoutParams msgFlagParams=new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
				msgFlagParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
				msgFlagParams.setMargins(innerLytMML2, innerLytMMT, 0, 0);
				msgFlagParams.addRule(RelativeLayout.BELOW, R.id.listvw_item_chat_msg_content_lyt);
				mMyHolder.msgFlag.setLayoutParams(msgFlagParams);

				mMyHolder.wave1.setBackgroundResource(R.drawable.wave_vw_bg_left);
				mMyHolder.wave2.setBackgroundResource(R.drawable.wave_vw_bg_left);
				mMyHolder.wave3.setBackgroundResource(R.drawable.wave_vw_bg_left);
				mMyHolder.durationTxt1.setVisibility(View.VISIBLE);
				mMyHolder.durationTxt2.setVisibility(View.GONE);

				RelativeLayout.LayoutParams voiceContentTxtParams=new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT); 
				voiceContentTxtParams.addRule(RelativeLayout.ALIGN_LEFT, R.id.listvw_item_chat_msg_content_lyt);
				voiceContentTxtParams.addRule(RelativeLayout.BELOW, R.id.listvw_item_chat_msg_content_lyt);
				voiceContentTxtParams.setMargins((int)(screenWidth*0.0f),(int)(screenWidth*0.03f),0,(int)(screenWidth*0.005f));
				mMyHolder.voiceContentTxt.setLayoutParams(voiceContentTxtParams);

			}
			view.setTag(mMyHolder);
		}

		// The first row gets a top margin and the last row a bottom margin. In search result mode
		// that bottom margin is 40% of the width; otherwise it is 7%. With a single row, position
		// 0 wins, so that row gets no bottom margin. All other rows reset both margins, because a
		// recycled row may carry a first-row or last-row margin.
		if(position==0){
			MarginLayoutParams totalLytParams=(MarginLayoutParams) mMyHolder.totalLyt.getLayoutParams();
			totalLytParams.topMargin=(int) (screenWidth*0.035f);
			totalLytParams.bottomMargin=0;
			mMyHolder.totalLyt.setLayoutParams(totalLytParams);
		}else if(position==mData.size()-1){
			MarginLayoutParams totalLytParams=(MarginLayoutParams) mMyHolder.totalLyt.getLayoutParams();
			totalLytParams.topMargin=0;
			totalLytParams.bottomMargin=searchResultMode?(int) (screenWidth*0.4f):(int) (screenWidth*0.07f);
			mMyHolder.totalLyt.setLayoutParams(totalLytParams);
		}else{
			MarginLayoutParams totalLytParams=(MarginLayoutParams) mMyHolder.totalLyt.getLayoutParams();
			totalLytParams.topMargin=0;
			totalLytParams.bottomMargin=0;
			mMyHolder.totalLyt.setLayoutParams(totalLytParams);
		}

		// These tiers differ from the ones used at inflation, and they are reapplied on each bind.
		// That way the voice duration labels follow the current text level even on recycled rows.
		float fontSize6;
		if (MyApplication.appTxtSize == 1) {
			fontSize6 = screenWidth * 0.032f;
		} else if (MyApplication.appTxtSize == 2) {
			fontSize6 = screenWidth * 0.034f;
		} else if (MyApplication.appTxtSize == 3) {
			fontSize6 = screenWidth * 0.036f;
		} else {
			fontSize6 = screenWidth * 0.038f;
		}
		mMyHolder.durationTxt1.setTextSize(TypedValue.COMPLEX_UNIT_PX,fontSize6);
		mMyHolder.durationTxt2.setTextSize(TypedValue.COMPLEX_UNIT_PX,fontSize6);

		// An empty quote phone means the message quotes nothing. Otherwise the quoted message is
		// looked up locally, and a missing record hides the quote.
		if(mChatInfo.getQuotePhone().isEmpty()){
			mMyHolder.quoteLyt.setVisibility(View.GONE);
		}else{
			try {
				// Any exception in the quote block lands in the catch at the end and hides the
				// whole quote. That includes a malformed image or voice name and a zero image
				// dimension.
				ChatInfo quoteInfo=ChatInfoLocalHelper.getQuoteInfo(mActivity,myPhone,targetUsrPhone,mChatInfo.getQuotePhone(),mChatInfo.getQuoteId());
				if(quoteInfo==null){
					mMyHolder.quoteLyt.setVisibility(View.GONE);
				}else{
					mMyHolder.quoteLyt.setVisibility(View.VISIBLE);

					// One listener is shared by every part of the quote, so a long press anywhere
					// on it opens the same menu for the quoted message.
					QuoteLongClickListener mQuoteLongClickListener=new QuoteLongClickListener(quoteInfo,position);
					mMyHolder.quoteLyt.setOnLongClickListener(mQuoteLongClickListener);
					mMyHolder.quoteName.setOnLongClickListener(mQuoteLongClickListener);
					mMyHolder.quoteTxt.setOnLongClickListener(mQuoteLongClickListener);
					mMyHolder.quoteVoiceLyt.setOnLongClickListener(mQuoteLongClickListener);
					mMyHolder.quoteLocationLyt.setOnLongClickListener(mQuoteLongClickListener);
					mMyHolder.quoteImgLyt.setOnLongClickListener(mQuoteLongClickListener);

					// A quoted message of type 1 is labelled with the user's own nickname. Other
					// quotes use the local remark name for the target when it is non-empty, else
					// the target's nickname.
					if(quoteInfo.getType()==1){
						mMyHolder.quoteName.setText(myNickName);
					}else{
						String localRemarkName = targetUsrInfo.getNickName();
						String usrRemarkName = MyImageInfoHelper.getMyRemarkInfoFromLocal(mActivity,myPhone,targetUsrPhone);
						mMyHolder.quoteName.setText(usrRemarkName.isEmpty()?localRemarkName:usrRemarkName);
					}
					mMyHolder.quoteName.setOnClickListener(new OnClickNameListener(quoteInfo.getType()));
					mMyHolder.quoteName.setVisibility(View.VISIBLE);
					// A recalled quoted message shows only a fixed notice with no click action,
					// whatever its content type was.
					if(quoteInfo.getIsRecall()==1){
						mMyHolder.quoteTxt.setText("引用消息已被撤回");
						mMyHolder.quoteTxt.setTextColor(0xEE887755);
						mMyHolder.quoteTxt.setOnClickListener(null);
						mMyHolder.quoteTxt.setVisibility(View.VISIBLE);
						mMyHolder.quoteImgLyt.setVisibility(View.GONE);
						mMyHolder.quoteVoiceLyt.setVisibility(View.GONE);
						mMyHolder.quoteLocationLyt.setVisibility(View.GONE);
					}else if(quoteInfo.getContentType()==4||quoteInfo.getContentType()==8
							||quoteInfo.getContentType()==13||quoteInfo.getContentType()==14
							||EmojiKeyWord.getEmojiMap().containsKey(quoteInfo.getContent())){
						String imgName=quoteInfo.getImgName();
						MarginLayoutParams params=(MarginLayoutParams) mMyHolder.quoteImgVw.getLayoutParams();
						MarginLayoutParams quoteImgLytParams=(MarginLayoutParams) mMyHolder.quoteImgLyt.getLayoutParams();
						quoteImgLytParams.setMargins((int)(screenWidth*0.008f), (int) (screenWidth*0.024f),(int) (screenWidth*0.03f), (int) (screenWidth*0.024f));

						int vWidth=0,vHeight=0;
						if(EmojiKeyWord.getEmojiMap().containsKey(quoteInfo.getContent())){
							// Built-in emoji quotes are shown as a square of maxChatBigEmojiL on
							// each side.
							int bigEmojiL=(int) (maxChatBigEmojiL*1.0f);
							quoteImgLytParams.width=bigEmojiL;
							quoteImgLytParams.height=bigEmojiL;

							params.width=bigEmojiL;
							params.height=bigEmojiL;
						}else{
							// image names end with _width_height.ext
							int num = imgName.split("_").length;
							// Width and height are the last two underscore fields of the image
							// name. A non-numeric field throws, and a zero field throws when it is
							// divided by below; either way the outer catch hides the quote.
							int imgW = Integer.parseInt(imgName.split("_")[num - 2]);
							int imgH = Integer.parseInt(imgName.split("_")[num - 1].split("\\.")[0]);
							int LongEmojiL = Math.max(imgW, imgH);
							int temp = maxChatBmpL;

							if(mChatInfo.getContentType()==8){
								temp = mActivity.maxChatVideoL;
							}
							// Request size for a background load: the longer side becomes temp and
							// the other side is scaled. With temp = 500 and an 800x600 image this
							// gives 500x375. The multiply comes before the divide, so the integer
							// result is not truncated to 0.
							vWidth=imgW>=imgH?temp:(temp * imgW / imgH);
							vHeight=imgH>=imgW?temp:(temp * imgH / imgW);

							// Display size: an image whose longer side is under the limit keeps
							// its own size. Otherwise the longer side is set to the limit,
							// maxChatEmojiL for types 13 and 14 and maxChatBmpL for the rest. With
							// a limit of 200, a 300x150 image becomes 200x100.
							if(quoteInfo.getContentType()==13||quoteInfo.getContentType()==14){
								if(maxChatEmojiL>LongEmojiL){
									quoteImgLytParams.width=(int) (imgW*1.0f);
									quoteImgLytParams.height=(int) (imgH*1.0f);
								}else{
									quoteImgLytParams.width=(int) ((imgW>=imgH?maxChatEmojiL:maxChatEmojiL*imgW/imgH)*1.0f);
									quoteImgLytParams.height=(int) ((imgH>=imgW?maxChatEmojiL:maxChatEmojiL*imgH/imgW)*1.0f);
								}
							}else if(maxChatBmpL>LongEmojiL){
								quoteImgLytParams.width=(int) (imgW*1.0f);
								quoteImgLytParams.height=(int) (imgH*1.0f);
							}else{
								quoteImgLytParams.width=(int) ((imgW>=imgH?maxChatBmpL:maxChatBmpL*imgW/imgH)*1.0f);
								quoteImgLytParams.height=(int) ((imgH>=imgW?maxChatBmpL:maxChatBmpL*imgH/imgW)*1.0f);
							}
							params.width=quoteImgLytParams.width;
							params.height=quoteImgLytParams.height;
						}
						mMyHolder.quoteImgVw.setLayoutParams(params);
						// For video the duration is the third field from the end of the image
						// name, before width and height.
						if(quoteInfo.getContentType()==8){
							int videoDuration;
							int num2 = imgName.split("_").length;
							videoDuration = Integer.parseInt(imgName.split("_")[num2 - 3]);
							mMyHolder.quoteVideoDuration.setVisibility(View.VISIBLE);
							mMyHolder.quoteVideoDuration.setText(VideoUtil.getVideoDurationS(videoDuration));
						}else{
							mMyHolder.quoteVideoDuration.setVisibility(View.GONE);
						}

						mMyHolder.quoteImgLyt.setLayoutParams(quoteImgLytParams);

						if (EmojiKeyWord.getEmojiMap().containsKey(quoteInfo.getContent())){
							try {
								// The tag holds the key of the picture the view currently shows,
								// so a rebind of the same quote skips decoding unless the view was
								// emptied.
								if(!quoteInfo.getContent().equals(mMyHolder.quoteImgVw.getTag())
										||mMyHolder.quoteImgVw.getDrawable()==null){
									mMyHolder.quoteImgVw.setTag(quoteInfo.getContent());
									MyBitmapUtil.setImageViewNull(mMyHolder.quoteImgVw);
									Bitmap quoteEmojiBmp = MyBitmapUtil.getBitmap(mActivity, EmojiKeyWord.getEmojiMap().get(quoteInfo.getContent()));
									mMyHolder.quoteImgVw.setImageBitmap(quoteEmojiBmp);
								}
							} catch (Exception e) {}
							
						}else if(quoteInfo.getContentType()!=13&&quoteInfo.getContentType()!=14){
							// This if has no braces, so it guards only the try block that follows.
							// The load runs only when the image name changed or the view has no
							// drawable.
							if(!imgName.equals(mMyHolder.quoteImgVw.getTag())
									||mMyHolder.quoteImgVw.getDrawable()==null)
							try {
								// The tag is set before any async load starts, so a load that
								// finishes after the row was rebound can be told apart from the
								// current one.
								mMyHolder.quoteImgVw.setTag(imgName);
								
								MyBitmapUtil.setImageViewNull(mMyHolder.quoteImgVw);
								// Lookup order: memory cache, then the local file with the
								// ".chatImg" prefix, then a background download sized to vWidth by
								// vHeight.
								Bitmap quoteChatBmp0=mActivity.getMyChatImageCache().getImageFromCache(imgName);
								if(quoteChatBmp0!=null){
									quoteChatBmp0=DrawSubtitle.getRoundedRectangleWithEdge(quoteChatBmp0, false, screenWidth);
									mMyHolder.quoteImgVw.setImageBitmap(quoteChatBmp0);
								}else{
									Bitmap quoteChatBmp=HandleLocalBitmap.readImgFile(mActivity, ".chatImg"+imgName);
									if(quoteChatBmp!=null){
										quoteChatBmp=DrawSubtitle.getRoundedRectangleWithEdge(quoteChatBmp, true, screenWidth);
										mMyHolder.quoteImgVw.setImageBitmap(quoteChatBmp);
									}else{
										MyChatImgHandler mImgHandler=new MyChatImgHandler(mMyHolder.quoteImgVw,ChatMsgAdapter.this,quoteInfo);
										new Thread(new ChatImgRunnable(mImgHandler,quoteInfo,mMyHolder.quoteImgVw,ChatMsgAdapter.this,vWidth,vHeight)).start();
									}
								}
							} catch (Exception e) {}
						}else if(!imgName.equals(mMyHolder.quoteImgVw.getTag())
								||mMyHolder.quoteImgVw.getDrawable()==null){
							MyBitmapUtil.setImageViewNull(mMyHolder.quoteImgVw);
							mMyHolder.quoteImgVw.setTag(imgName);
							File gifFile=GetDataFromServer.checkEmojiFile(mActivity,imgName);
							if(gifFile.exists()){
								setEmoji(mMyHolder.quoteImgVw,imgName,quoteInfo.getContentType(),false);
							}else{
								// Without a stored image URL the emoji address is the base URL
								// plus the image name without its first character.
								String url;
								if(quoteInfo.getImgUrl().isEmpty()){
									url="https://chatemoji.example/"
											+imgName.substring(1, imgName.length());
								}else{
									url=quoteInfo.getImgUrl();
								}
								EmojiHandler mImgHandler=new EmojiHandler(ChatMsgAdapter.this,mMyHolder.quoteImgVw,imgName,quoteInfo.getContentType());
								new Thread(new GetEmojiRunnable(imgName,url,quoteInfo.getContentType(),ChatMsgAdapter.this,mImgHandler)).start();
							}
						}
						// Blur previews are fetched only when neither the blur cache nor the local
						// image or video file has the picture. Images are keyed by image URL and
						// image name; videos by image URL and video URL.
						if(quoteInfo.getContentType()==4
								&&!mActivity.getMyChatBlurImageCache().isImageExistsInCache(quoteInfo.getImgUrl())
								&&!HandleLocalBitmap.localChatImgExists(mActivity, quoteInfo.getImgName())){
							new Thread(new GetBlurRunnable(ChatMsgAdapter.this,quoteInfo,mMyHolder.quoteImgVw)).start();
						}else if(quoteInfo.getContentType()==8
								&&!mActivity.getMyVideoBlurImageCache().isImageExistsInCache(quoteInfo.getImgUrl())
								&&!HandleLocalBitmap.localChatVideoExists(mActivity, quoteInfo.getVideoUrl())){
							new Thread(new GetBlurRunnable(ChatMsgAdapter.this,quoteInfo,mMyHolder.quoteImgVw)).start();
						}

						mMyHolder.quoteImgLyt.setOnClickListener(new QuoteImgListener(mMyHolder.quoteImgVw,quoteInfo));
						mMyHolder.quoteImgLyt.setVisibility(View.VISIBLE);
						mMyHolder.quoteTxt.setVisibility(View.GONE);
						mMyHolder.quoteLocationLyt.setVisibility(View.GONE);
						mMyHolder.quoteVoiceLyt.setVisibility(View.GONE);

					}else if(quoteInfo.getContentType()==5){
						mMyHolder.quoteLocationDesc.setText(quoteInfo.getLocationDesc());
						mMyHolder.quoteLocationAdress.setText(quoteInfo.getLocationAddr());
						mMyHolder.quoteLocationLyt.setVisibility(View.VISIBLE);
						mMyHolder.quoteImgLyt.setVisibility(View.GONE);
						mMyHolder.quoteTxt.setVisibility(View.GONE);
						mMyHolder.quoteVoiceLyt.setVisibility(View.GONE);
						mMyHolder.quoteLocationLyt.setOnClickListener(new LocationListener(quoteInfo));
					}else if(quoteInfo.getContentType()==6){
						// Voice names end with _seconds.ext; the seconds field sets both the label
						// and its indent.
						int duration;
						String file_name=quoteInfo.getImgName();
						String[] names=file_name.split("_");
						String time=names[names.length-1];
						duration=Integer.parseInt(time.split("\\.")[0]);
						// The indent grows with duration. With screenWidth 1080 and 30 s it is
						// 21.6 + 108*30/60 = 75.6, cast to 75 px.
						mMyHolder.quoteVoiceDurationTxt.setPadding((int)(screenWidth*0.02f+screenWidth*0.1f*duration/60.0f), 0, 0, 0);
						mMyHolder.quoteVoiceDurationTxt.setText(String.valueOf(duration)+"″");
						mMyHolder.quoteVoiceLyt.setVisibility(View.VISIBLE);
						mMyHolder.quoteLocationLyt.setVisibility(View.GONE);
						mMyHolder.quoteImgLyt.setVisibility(View.GONE);
						mMyHolder.quoteTxt.setVisibility(View.GONE);

						mMyHolder.quoteVoiceLyt.setOnClickListener(new VoiceContentClickListener(quoteInfo,duration));
						if(quoteInfo.getImgName().equals(mActivity.getPlayingMsgVoiceName())){
							// The quote voice layout's tag stores the wave animator, so the
							// animation starts once per row while playing and is not restarted on
							// every bind.
							if(mMyHolder.quoteVoiceLyt.getTag()==null){
                            	mMyHolder.quoteVoiceLyt.setTag(showWaveAnim(mMyHolder.quoteWave1,mMyHolder.quoteWave2,mMyHolder.quoteWave3,duration));
                            }
                            int posMilli=mActivity.getPlayingPosition();
                            // Remaining seconds, never below 1. With 30 s and 12400 ms played,
                            // round(17.6) = 18.
                            int curSeconds=Math.round(duration-posMilli/1000f);
                            curSeconds=Math.max(curSeconds, 1);
                            mMyHolder.quoteVoiceDurationTxt.setText(String.valueOf(curSeconds)+"″");
						}else{
                            // When this voice is not playing, a leftover animator from an earlier
                            // bind is ended. The bars are reset to their rest heights and the tag
                            // is cleared, so a later play starts a fresh animation.
                            Object tag = mMyHolder.quoteVoiceLyt.getTag();
                            if(tag!=null){
                            	ValueAnimator playAnim=(ValueAnimator) tag;
                            	if(playAnim.isRunning()) playAnim.end();
                            	MarginLayoutParams quoteWaveParams1=(MarginLayoutParams) mMyHolder.quoteWave1.getLayoutParams();
                				quoteWaveParams1.height=waveH1;
                				mMyHolder.quoteWave1.setLayoutParams(quoteWaveParams1);
                				MarginLayoutParams quoteWaveParams2=(MarginLayoutParams) mMyHolder.quoteWave2.getLayoutParams();
                				quoteWaveParams2.height=waveH2;
                				mMyHolder.quoteWave2.setLayoutParams(quoteWaveParams2);
                				MarginLayoutParams quoteWaveParams3=(MarginLayoutParams) mMyHolder.quoteWave3.getLayoutParams();
                				quoteWaveParams3.height=waveH1;
                				mMyHolder.quoteWave3.setLayoutParams(quoteWaveParams3);
                            	mMyHolder.quoteVoiceLyt.setTag(null);
                            }

						}


					}else if(quoteInfo.getContentType()==1){
						mMyHolder.quoteVoiceLyt.setVisibility(View.GONE);
						mMyHolder.quoteLocationLyt.setVisibility(View.GONE);
						mMyHolder.quoteImgLyt.setVisibility(View.GONE);
						mMyHolder.quoteTxt.setVisibility(View.VISIBLE);
						mMyHolder.quoteTxt.setText(quoteInfo.getContent());
						mMyHolder.quoteTxt.setTextColor(0xFF888888);
						// Clicking quoted text acts on the current message's quote phone and id,
						// not on the fields of the loaded quote record.
						mMyHolder.quoteTxt.setOnClickListener(new QuoteListener(mChatInfo.getQuotePhone(),mChatInfo.getQuoteId()));
					}else{
						// Quoted content types not handled above hide the whole quote and do not
						// leave it half filled.
						mMyHolder.quoteLyt.setVisibility(View.GONE);
					}
				}
			} catch (Exception e) {
				mMyHolder.quoteLyt.setVisibility(View.GONE);
			}
		}

		float fontSize1;
		if (MyApplication.appTxtSize == 1) {
			fontSize1 = screenWidth * 0.035f;
		} else if (MyApplication.appTxtSize == 2) {
			fontSize1 = screenWidth * 0.04f;
		} else if (MyApplication.appTxtSize == 3) {
			fontSize1 = screenWidth * 0.045f;
		} else {
			fontSize1 = screenWidth * 0.05f;
		}
		float fontSize10;
		if (MyApplication.appTxtSize == 1) {
			fontSize10 = screenWidth * 0.031f;
		} else if (MyApplication.appTxtSize == 2) {
			fontSize10 = screenWidth * 0.034f;
		} else if (MyApplication.appTxtSize == 3) {
			fontSize10 = screenWidth * 0.038f;
		} else {
			fontSize10 = screenWidth * 0.040f;
		}

		if(mChatInfo.getType()==1){

				mMyHolder.contentTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX,fontSize1);
				mMyHolder.contentTxt.setTextColor(Color.BLACK);
				// The conversation's custom typeface is used when the activity has one; otherwise
				// the default normal style is set back.
				if(mActivity.getChatTypeface()!=null){
					mMyHolder.contentTxt.setTypeface(mActivity.getChatTypeface(), Typeface.NORMAL);
				}else{
					mMyHolder.contentTxt.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
				}
				mMyHolder.contentTxt.setPadding(innerLytPPLR0,innerLytPPT,innerLytPPLR2,innerLytPPB);
		}else{


			// Content types 7 and 9 show a bold placeholder in a muted color and at the smaller
			// fontSize10. Every other type resets color, size and typeface, since a recycled row
			// may still carry the placeholder style.
			if(mChatInfo.getContentType()==7||mChatInfo.getContentType()==9){
				int burnMsgPadding=(int) (screenWidth * 0.0f);
				mMyHolder.contentTxt.setTextColor(0xEE887755);
				mMyHolder.contentTxt.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
				mMyHolder.contentTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX,fontSize10);
				mMyHolder.contentTxt.setPadding(innerLytPPLR0, innerLytPPT+burnMsgPadding, innerLytPPLR2, innerLytPPB+burnMsgPadding);
			}else{
				mMyHolder.contentTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX,fontSize1);
				mMyHolder.contentTxt.setTextColor(Color.BLACK);
				if(mActivity.getChatTypeface()!=null){
					mMyHolder.contentTxt.setTypeface(mActivity.getChatTypeface(), Typeface.NORMAL);
				}else{
					mMyHolder.contentTxt.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
				}
				mMyHolder.contentTxt.setPadding(innerLytPPLR0, innerLytPPT, innerLytPPLR2, innerLytPPB);
			}
		}


		int type=mChatInfo.getType();

		// For the conversation whose target number equals this constant, incoming text other than
		// the "..." placeholder gets a speak button. The button appears only while the text
		// prepared for speech is at most 1000 characters.
		if(targetUsrPhone.equals("00000311388")&&type==0&&mChatInfo.getContentType()==1&&!("...").equals(mChatInfo.getContent())){
			String str=StringUtil.getStrBeforeCreateVoice(mChatInfo.getContent());
			if(str.length()<=1000){
				mMyHolder.aiVoiceLyt.setVisibility(View.VISIBLE);
				mMyHolder.aiVoiceLyt.setOnClickListener(new AiVoiceSpeakListener(mChatInfo));
			}else{
				mMyHolder.aiVoiceLyt.setVisibility(View.GONE);
			}
		}else{
			mMyHolder.aiVoiceLyt.setVisibility(View.GONE);
		}

		// Avatar listeners are rebuilt on every bind with the row's side, because a recycled row
		// may have switched sides.
		mMyHolder.iconImageVw.setOnClickListener(new OnClickIconListener(type));
		mMyHolder.iconImageVw.setOnLongClickListener(new OnLongClickIconListener(type));
		if(type==1){
			if(icon1!=null){
				// The avatar drawable is rebuilt only for a newly laid out row or an empty view. A
				// recycled row on the same side keeps the drawable it already has.
				if(!viewAvailable||mMyHolder.iconImageVw.getDrawable()==null)
					mMyHolder.iconImageVw.setImageDrawable(PressedButtonUtil.grayButtonDrawableC(icon1, mActivity));
			}else{
				mMyHolder.iconImageVw.setImageDrawable(null);
			}
			// Outgoing status: 1 hides the indicator. 0 is still pending and decided by elapsed
			// time below. Any other value shows the failed icon with a retry click.
			switch(mChatInfo.getStatus()){
				case 1:
					try {
						mMyHolder.leftStatusImageVw.clearAnimation();
						setVisibility(mMyHolder.leftStatusImageVw,View.INVISIBLE);
					} catch (Exception e) {}
					break;
				case 0:
					try {
						long threshold=1000;
						// The message time is a yyyyMMddHHmmss number. If it does not parse, the
						// catch shows the sending spinner.
						Date sendDate=new SimpleDateFormat("yyyyMMddHHmmss",Locale.CHINA).parse(String.valueOf(mChatInfo.getTime()));
						long sendTs=sendDate.getTime();
						long nowTs=new Date().getTime();
						// A pending message counts as failed once it is older than its gap: 60 s
						// for content types 4, 8 and 16, and 5 s for everything else.
						int sendTimeGap=5000;
						if(mChatInfo.getContentType()==5){
							sendTimeGap=5000;
						}else if(mChatInfo.getContentType()==4){
							sendTimeGap=60000;
						}else if(mChatInfo.getContentType()==1){
							sendTimeGap=5000;
						}else if(mChatInfo.getContentType()==8){
							sendTimeGap=60000;
						}else if(mChatInfo.getContentType()==16){
							sendTimeGap=60000;
						}
						// short messages stay without a status icon during their first second
						boolean short_send_type = mChatInfo.getContentType()==1||mChatInfo.getContentType()==5||mChatInfo.getContentType()==13||mChatInfo.getContentType()==14;
						// Types 1, 5, 13 and 14 that are under 1000 ms old show no indicator at
						// all. Other types, or older messages, show either the spinner or the
						// failed icon.
						if(!short_send_type||(nowTs-sendTs)>=threshold){
							if(nowTs-sendTs>sendTimeGap){
								setVisibility(mMyHolder.leftStatusImageVw,View.VISIBLE);
								mMyHolder.leftStatusImageVw.setImageDrawable(PressedButtonUtil.pressedButtonDrawableC(R.drawable.chat_send_failded, mActivity));
								mMyHolder.leftStatusImageVw.clearAnimation();
								// Only the failed state gets a retry click; the spinner state
								// clears the listener so a recycled row cannot retry a message
								// that is still sending.
								mMyHolder.leftStatusImageVw.setOnClickListener(new SendFailedListener(position));
								mMyHolder.leftStatusImageVw.setAlpha(0.6f);
							}else{
								setVisibility(mMyHolder.leftStatusImageVw,View.VISIBLE);
								mMyHolder.leftStatusImageVw.setImageResource(R.drawable.chat_sending);
								mMyHolder.leftStatusImageVw.startAnimation(animRotate);
								mMyHolder.leftStatusImageVw.setOnClickListener(null);
								mMyHolder.leftStatusImageVw.setAlpha(1f);
							}
						}else{
							setVisibility(mMyHolder.leftStatusImageVw,View.INVISIBLE);
							mMyHolder.leftStatusImageVw.clearAnimation();
						}
					} catch (Exception e) {
						setVisibility(mMyHolder.leftStatusImageVw,View.VISIBLE);
						mMyHolder.leftStatusImageVw.setImageResource(R.drawable.chat_sending);
						mMyHolder.leftStatusImageVw.startAnimation(animRotate);
						mMyHolder.leftStatusImageVw.setOnClickListener(null);
						mMyHolder.leftStatusImageVw.setAlpha(1f);
					}

					break;
				default:
					setVisibility(mMyHolder.leftStatusImageVw,View.VISIBLE);
					mMyHolder.leftStatusImageVw.setImageDrawable(PressedButtonUtil.pressedButtonDrawableC(R.drawable.chat_send_failded, mActivity));
					mMyHolder.leftStatusImageVw.clearAnimation();
					mMyHolder.leftStatusImageVw.setOnClickListener(new SendFailedListener(position));
					mMyHolder.leftStatusImageVw.setAlpha(0.6f);
			}
			// An outgoing row shows the flag for content types 2 and 3 only after the message
			// reached status 1. An incoming row shows it without a status check.
			if(mChatInfo.getContentType()==2&&mChatInfo.getStatus()==1){
				setVisibility(mMyHolder.msgFlag, View.VISIBLE);
				mMyHolder.msgFlag.setText("搭讪消息");
			}else if(mChatInfo.getContentType()==3&&mChatInfo.getStatus()==1){
				setVisibility(mMyHolder.msgFlag, View.VISIBLE);
				mMyHolder.msgFlag.setText("搭讪回复");
			}else{
				setVisibility(mMyHolder.msgFlag, View.GONE);
			}
		}else{
			mMyHolder.leftStatusImageVw.clearAnimation();
			setVisibility(mMyHolder.leftStatusImageVw,View.GONE);
			if(icon0!=null){
				if(!viewAvailable||mMyHolder.iconImageVw.getDrawable()==null)
					mMyHolder.iconImageVw.setImageDrawable(PressedButtonUtil.grayButtonDrawableC(icon0, mActivity));
			}else{
				mMyHolder.iconImageVw.setImageDrawable(null);
			}
			if(mChatInfo.getContentType()==2){
				setVisibility(mMyHolder.msgFlag, View.VISIBLE);
				mMyHolder.msgFlag.setText("搭讪消息");
			}else if(mChatInfo.getContentType()==3){
				setVisibility(mMyHolder.msgFlag, View.VISIBLE);
				mMyHolder.msgFlag.setText("搭讪回复");
			}else{
				setVisibility(mMyHolder.msgFlag, View.GONE);
			}
		}

		// Only an incoming type 2 flag is clickable; every other row clears the listener left by a
		// previous bind.
		if(type==0&&mChatInfo.getContentType()==2){
			mMyHolder.msgFlag.setOnClickListener(mOnShowHintListener);
		}else{
			mMyHolder.msgFlag.setOnClickListener(null);
		}

        if(mChatInfo.getIsShowTime()){
        	mMyHolder.timeTxt.setText(MyDateUtil.transferTimeFormate1(String.valueOf(mChatInfo.getTime()),today,true,true));
        	if(mMyHolder.timeTxt.getVisibility()!=View.VISIBLE)
        	mMyHolder.timeTxt.setVisibility(View.VISIBLE);
        }else{
        	if(mMyHolder.timeTxt.getVisibility()!=View.GONE)
        	mMyHolder.timeTxt.setVisibility(View.GONE);
        }

        // A recalled message hides its content and shows a hint with a delete button. The image
        // tag is cleared so the next reuse of this row reloads its picture.
        if(mChatInfo.getIsRecall()==1){
        	if(mMyHolder.videoDuration.getVisibility()==View.VISIBLE)
        		mMyHolder.videoDuration.setVisibility(View.GONE);
        	if(mMyHolder.hintLyt.getVisibility()!=View.VISIBLE)
        	mMyHolder.hintLyt.setVisibility(View.VISIBLE);

        	mMyHolder.deleteRecallBtn.setOnClickListener(new DeleteRecallMsgListener(mChatInfo));
        	if(type==1){
        		mMyHolder.hintTxt.setText(R.string.you_recall_a_msg);
        		long curTime=System.currentTimeMillis();
        		long recall_bg_ts=mChatInfo.getRecallTs();
        		long diffTs=curTime-recall_bg_ts;
                // Re-edit is offered only for the sender's own recalled text-like messages,
                // content types 1, 2 and 3. The recall must have happened less than 120 s ago and
                // after the recall time, and search result mode must be off. A zero recall time
                // never qualifies.
                if(recall_bg_ts>0&&diffTs>0&&diffTs<120*1000&&!searchResultMode
                		&&(mChatInfo.getContentType()==1||mChatInfo.getContentType()==2||mChatInfo.getContentType()==3)){
                	if(mMyHolder.reeditTxt.getVisibility()!=View.VISIBLE)
                	mMyHolder.reeditTxt.setVisibility(View.VISIBLE);
                	mMyHolder.reeditTxt.setOnClickListener(new ReEditMsgListener(mChatInfo));
                }else{
                	if(mMyHolder.reeditTxt.getVisibility()!=View.GONE)
                	mMyHolder.reeditTxt.setVisibility(View.GONE);
                }
        	}else{
        		mMyHolder.hintTxt.setText(R.string.the_other_recall_a_msg);
        		if(mMyHolder.reeditTxt.getVisibility()!=View.GONE)
                mMyHolder.reeditTxt.setVisibility(View.GONE);
        	}

        	if(mMyHolder.contentLyt.getVisibility()!=View.GONE)
        	mMyHolder.contentLyt.setVisibility(View.GONE);
        	mMyHolder.chatImgContainer.setVisibility(View.GONE);
        	mMyHolder.chatImgVw.setTag("");
        }else{
        	// Image-like content uses the picture container and hides the text, location and file
        	// parts left from any earlier bind.
        	if(mChatInfo.getContentType()==4||mChatInfo.getContentType()==8
        			||mChatInfo.getContentType()==13||mChatInfo.getContentType()==14
        			||EmojiKeyWord.getEmojiMap().containsKey(mChatInfo.getContent())){
    			mMyHolder.chatImgContainer.setVisibility(View.VISIBLE);
        		String imgName = mChatInfo.getImgName();
        		// The video duration is the third field from the end of the image name. This parse
        		// is outside any try, so a malformed name throws out of getMsgItem.
        		if(mChatInfo.getContentType()==8){
                	int videoDuration;
					int num = imgName.split("_").length;
					videoDuration = Integer.parseInt(imgName.split("_")[num - 3]);
                	mMyHolder.videoDuration.setVisibility(View.VISIBLE);
                	mMyHolder.videoPlay.setVisibility(View.INVISIBLE);
                	mMyHolder.videoDuration.setText(VideoUtil.getVideoDurationS(videoDuration));
                }else{
                	mMyHolder.videoPlay.setVisibility(View.INVISIBLE);
                	mMyHolder.videoDuration.setVisibility(View.GONE);
                }

        		mMyHolder.contentTxtLyt.setVisibility(View.GONE);
        		mMyHolder.locationLyt.setVisibility(View.GONE);
        		mMyHolder.fileLyt.setVisibility(View.GONE);
        		MarginLayoutParams params=(MarginLayoutParams) mMyHolder.chatImgVw.getLayoutParams();
        		
        		if (EmojiKeyWord.getEmojiMap().containsKey(mChatInfo.getContent())){
					try {
						mMyHolder.chatImgVw.setTag(R.id.chat_img_tag,"");
						if (!mChatInfo.getContent().equals(mMyHolder.chatImgVw.getTag())
								||mMyHolder.chatImgVw.getDrawable()==null){
							mMyHolder.chatImgVw.setTag(mChatInfo.getContent());
							MyBitmapUtil.setImageViewNull(mMyHolder.chatImgVw);
							Bitmap quoteEmojiBmp = MyBitmapUtil.getBitmap(mActivity, EmojiKeyWord.getEmojiMap().get(mChatInfo.getContent()));
							mMyHolder.chatImgVw.setImageBitmap(quoteEmojiBmp);
							// The built-in emoji is scaled so its longer side equals
							// maxChatBigEmojiL. A 120x80 bitmap with a limit of 300 becomes
							// 300x200.
							int vWidth0=quoteEmojiBmp.getWidth();
							int vHeight0=quoteEmojiBmp.getHeight();
							if(vWidth0>vHeight0){
								params.width=maxChatBigEmojiL;
								params.height=(maxChatBigEmojiL*vHeight0/vWidth0);
							}else{
								params.width=(maxChatBigEmojiL*vWidth0/vHeight0);
								params.height=maxChatBigEmojiL;
							}
							mMyHolder.chatImgVw.setLayoutParams(params);
						}
						mMyHolder.chatImgVw.setOnClickListener(null);
					} catch (Exception e) {}
    			}else if(mChatInfo.getContentType()!=13&&mChatInfo.getContentType()!=14){
    				if(mChatInfo.getContentType()==4){
    					// keep the map of visible image views keyed by image name plus message number
						String oldNumTag=String.valueOf(mMyHolder.chatImgVw.getTag(R.id.chat_img_tag));
						String oldTag=String.valueOf(mMyHolder.chatImgVw.getTag());
						// The recycled view's previous image name plus message number is removed
						// first. The map then keeps only views that currently show that image,
						// keyed by image name plus message number.
						if(!oldTag.isEmpty()&&!oldNumTag.isEmpty()) visibleImgVwHashMap.remove(oldTag+oldNumTag);
						mMyHolder.chatImgVw.setTag(R.id.chat_img_tag,String.valueOf(mChatInfo.getNum()));
						visibleImgVwHashMap.put(imgName+String.valueOf(mChatInfo.getNum()),mMyHolder.chatImgVw);
					}else{
	    				mMyHolder.chatImgVw.setTag(R.id.chat_img_tag,"");
	    			}
	    			// The image is reloaded only when the name differs from the view's tag or the
	    			// view is empty. Matching rows keep their bitmap and size.
	    			if(!imgName.equals(mMyHolder.chatImgVw.getTag())
	    					||mMyHolder.chatImgVw.getDrawable()==null)
					try {
						int num = imgName.split("_").length;
						int imgW = Integer.parseInt(imgName.split("_")[num - 2]);
						int imgH = Integer.parseInt(imgName.split("_")[num - 1].split("\\.")[0]);
						int temp = maxChatBmpL;
						if(mChatInfo.getContentType()==8){
							temp = mActivity.maxChatVideoL;
						}
						// The longer side becomes maxChatBmpL, or maxChatVideoL for video, and the
						// other side is scaled. A zero dimension throws, and the catch skips the
						// load.
						int vWidth=imgW>=imgH?temp:(temp * imgW / imgH);
						int vHeight=imgH>=imgW?temp:(temp * imgH / imgW);
						params.width=vWidth;
						params.height=vHeight;
						mMyHolder.chatImgVw.setLayoutParams(params);

						MyBitmapUtil.setImageViewNull(mMyHolder.chatImgVw);
						mMyHolder.chatImgVw.setTag(imgName);
						Bitmap chatBmp0=mActivity.getMyChatImageCache().getImageFromCache(imgName);
						if(chatBmp0!=null){
							chatBmp0=DrawSubtitle.getRoundedRectangleWithEdge(chatBmp0, false, screenWidth);
							mMyHolder.chatImgVw.setImageBitmap(chatBmp0);
						}else{
							Bitmap chatBmp=HandleLocalBitmap.readImgFile(mActivity, ".chatImg"+imgName);
							if(chatBmp!=null){
								chatBmp=DrawSubtitle.getRoundedRectangleWithEdge(chatBmp, false, screenWidth);
								mMyHolder.chatImgVw.setImageBitmap(chatBmp);
							}else{
								MyChatImgHandler mImgHandler=new MyChatImgHandler(mMyHolder.chatImgVw,ChatMsgAdapter.this,mChatInfo);
								new Thread(new ChatImgRunnable(mImgHandler,mChatInfo,mMyHolder.chatImgVw,ChatMsgAdapter.this,vWidth,vHeight)).start();
							}
						}
					} catch (Exception e) {}
	    			// The click listener gets the layout params object, so it sees the size set
	    			// above.
	    			mMyHolder.chatImgVw.setOnClickListener(new ChatImgListener(mMyHolder.chatImgVw,mChatInfo,params));
    			}else{
        			mMyHolder.chatImgVw.setTag(R.id.chat_img_tag,"");
        			if(!imgName.equals(mMyHolder.chatImgVw.getTag())
        					||mMyHolder.chatImgVw.getDrawable()==null){
	    				try {
	    					int num = imgName.split("_").length;
	    					int vWidth = Integer.parseInt(imgName.split("_")[num - 2]);
							int vHeight = Integer.parseInt(imgName.split("_")[num - 1].split("\\.")[0]);
	    					int LongEmojiL = Math.max(vWidth, vHeight);
	    					// Emoji under maxChatEmojiL on their longer side keep their own size;
	    					// larger ones are scaled so the longer side equals the limit.
	    					if(maxChatEmojiL>LongEmojiL){
	    						params.width=vWidth;
	    						params.height=vHeight;
	    					}else{
								params.width=vWidth>vHeight?maxChatEmojiL:(maxChatEmojiL*vWidth/vHeight);
								params.height=vWidth<vHeight?maxChatEmojiL:(maxChatEmojiL*vHeight/vWidth);
	    					}
	    					mMyHolder.chatImgVw.setLayoutParams(params);
	    				} catch (Exception e) {}
	    				MyBitmapUtil.setImageViewNull(mMyHolder.chatImgVw);
	    				mMyHolder.chatImgVw.setTag(imgName);
	    				File emojiFile=GetDataFromServer.checkEmojiFile(mActivity, imgName);
	    				if(emojiFile.exists()){
	    					setEmoji(mMyHolder.chatImgVw, imgName,mChatInfo.getContentType(),false);
	    				}else{
							// Without a stored image URL the emoji address is the base URL plus
							// the image name without its first character.
							String url=mChatInfo.getImgUrl().isEmpty()?
									"https://chatemoji.example/"
									+imgName.substring(1, imgName.length()):mChatInfo.getImgUrl();
	    					EmojiHandler mImgHandler=new EmojiHandler(ChatMsgAdapter.this,mMyHolder.chatImgVw,imgName,mChatInfo.getContentType());
							new Thread(new GetEmojiRunnable(imgName,url,mChatInfo.getContentType(),ChatMsgAdapter.this,mImgHandler)).start();
	    				}
        			}
	        		mMyHolder.chatImgVw.setOnClickListener(new ChatImgListener(mMyHolder.chatImgVw,mChatInfo,params));
        		}
        		mMyHolder.contentTxt.setText("");
        		mMyHolder.contentTxt.setVisibility(View.GONE);
        		// Voice label tags are cleared because they hold the voice file name of the row
        		// that shows it. A recycled row must not keep the previous voice name.
        		mMyHolder.durationTxt1.setTag("");
        		mMyHolder.durationTxt2.setTag("");
        		mMyHolder.voicePlayFlag.setVisibility(View.GONE);
        		mMyHolder.voiceToTxtBtnContainer.setVisibility(View.GONE);
        		mMyHolder.voiceContentTxt.setVisibility(View.GONE);
        		mMyHolder.burnFlag.setVisibility(View.GONE);
        		mMyHolder.shareLyt.setVisibility(View.GONE);
        		// Blur previews are fetched only for messages with status 1 whose picture is
        		// neither cached nor stored locally.
        		if(mChatInfo.getStatus()==1){
        			if(mChatInfo.getContentType()==4
        					&&!mActivity.getMyChatBlurImageCache().isImageExistsInCache(mChatInfo.getImgUrl())
        					&&!HandleLocalBitmap.localChatImgExists(mActivity, mChatInfo.getImgName())){
        				new Thread(new GetBlurRunnable(ChatMsgAdapter.this,mChatInfo,mMyHolder.chatImgVw)).start();
        			}else if(mChatInfo.getContentType()==8
        					&&!mActivity.getMyVideoBlurImageCache().isImageExistsInCache(mChatInfo.getImgUrl())
        					&&!HandleLocalBitmap.localChatVideoExists(mActivity, mChatInfo.getVideoUrl())){
        				new Thread(new GetBlurRunnable(ChatMsgAdapter.this,mChatInfo,mMyHolder.chatImgVw)).start();
        			}
        		}

    		}else if(mChatInfo.getContentType()==5){
    			mMyHolder.fileLyt.setVisibility(View.GONE);
    			mMyHolder.videoDuration.setVisibility(View.GONE);
    			mMyHolder.burnFlag.setVisibility(View.GONE);
    			if(mChatInfo.getType()==1){
    				mMyHolder.mapLyt.setBackgroundResource(R.drawable.chat_map_right);
    			}else{
    				mMyHolder.mapLyt.setBackgroundResource(R.drawable.chat_map_left);
    			}
    			mMyHolder.locationLyt.setVisibility(View.VISIBLE);
    			mMyHolder.contentTxtLyt.setVisibility(View.GONE);
    			mMyHolder.chatImgContainer.setVisibility(View.GONE);
    			mMyHolder.shareLyt.setVisibility(View.GONE);
    			// Location rows empty the image view and clear both tags, so a later image bind on
    			// this row cannot match a stale name and skip its load.
    			MyBitmapUtil.setImageViewNull(mMyHolder.chatImgVw);
    			mMyHolder.chatImgVw.setTag("");
    			mMyHolder.chatImgVw.setTag(R.id.chat_img_tag,"");
    			mMyHolder.locationDesc.setText(mChatInfo.getLocationDesc());
    			mMyHolder.locationAddr.setText(mChatInfo.getLocationAddr());
    			mMyHolder.locationLyt.setOnClickListener(new LocationListener(mChatInfo));
    			mMyHolder.contentTxt.setText("");
    			mMyHolder.contentTxt.setVisibility(View.GONE);
    			mMyHolder.durationTxt1.setTag("");
    			mMyHolder.durationTxt2.setTag("");
    			mMyHolder.voicePlayFlag.setVisibility(View.GONE);
    			mMyHolder.voiceToTxtBtnContainer.setVisibility(View.GONE);
    			mMyHolder.voiceContentTxt.setVisibility(View.GONE);
    		}else if(mChatInfo.getContentType()==6){
    			mMyHolder.fileLyt.setVisibility(View.GONE);
    			mMyHolder.videoDuration.setVisibility(View.GONE);
    			mMyHolder.burnFlag.setVisibility(View.GONE);
    			// A transcription is shown only when its name is both in the shown list and
    			// present in the text map.
    			if(showVoiceTxtList.contains(mChatInfo.getImgName())&&voiceTxtMap.containsKey(mChatInfo.getImgName())){
    				String voiceContent=voiceTxtMap.get(mChatInfo.getImgName());
    				mMyHolder.voiceContentTxt.setVisibility(View.VISIBLE);
    				mMyHolder.voiceContentTxt.setOnLongClickListener(new VoiceContentTxtLongListener(mChatInfo,voiceContent));
    				mMyHolder.voiceContentTxt.setText(voiceContent);
    				mMyHolder.voiceContentTxt.setOnClickListener(new TxtContentClickListener(voiceContent));
    			}else{
    				mMyHolder.voiceContentTxt.setVisibility(View.GONE);
    			}
    			mMyHolder.contentTxtLyt.setVisibility(View.VISIBLE);
    			mMyHolder.chatImgContainer.setVisibility(View.GONE);
    			mMyHolder.shareLyt.setVisibility(View.GONE);
    			MyBitmapUtil.setImageViewNull(mMyHolder.chatImgVw);
    			mMyHolder.chatImgVw.setTag("");
    			mMyHolder.chatImgVw.setTag(R.id.chat_img_tag,"");
    			mMyHolder.locationLyt.setVisibility(View.GONE);
    			mMyHolder.contentTxt.setText("");
    			mMyHolder.contentTxt.setVisibility(View.GONE);
    			mMyHolder.waveLyt.setVisibility(View.VISIBLE);
    			try {
    				// voice file names end with _seconds.ext
    				String[] names=mChatInfo.getImgName().split("_");
    				int duration=Integer.parseInt(names[names.length-1].split("\\.")[0]);
    				// The duration label margin grows with length. With screenWidth 1080 and 30 s
    				// it is 10 + 135 = 145 px, and 60 s gives 10 + 270 = 280 px.
    				int durationPW=(int)(screenWidth*0.01f)+(int)(screenWidth*0.25f*duration/60.0f);
    				if(type==1){
    					mMyHolder.durationTxt2.setText(String.valueOf(duration)+"″");
    					MarginLayoutParams durationTxt2Params=(MarginLayoutParams) mMyHolder.durationTxt2.getLayoutParams();
    					durationTxt2Params.width=(int)(screenWidth*0.1f);
    					durationTxt2Params.setMargins(durationPW,0,0,0);
    					mMyHolder.durationTxt2.setLayoutParams(durationTxt2Params);
    					mMyHolder.durationTxt2.setTag(mChatInfo.getImgName());
    					mMyHolder.durationTxt1.setTag("");
    					VoiceContentClickListener mVoiceContentClickListener=new VoiceContentClickListener(mChatInfo,duration);
    					mMyHolder.contentTxt.setOnClickListener(mVoiceContentClickListener);
    					mMyHolder.contentTxtLyt.setOnClickListener(mVoiceContentClickListener);
    					mMyHolder.voicePlayFlag.setVisibility(View.GONE);
    					mMyHolder.voiceToTxtBtnContainer.setVisibility(View.GONE);
    					// The side voice flag is shown only when the voice mode is 2; otherwise
    					// both flags stay hidden.
    					if(AudioUtils.getVoiceMode(mActivity)==AudioUtils.VOICE_MODE_CALL){
    						mMyHolder.voiceFlag1.setVisibility(View.GONE);
    						mMyHolder.voiceFlag2.setVisibility(View.VISIBLE);
    					}else{
    						mMyHolder.voiceFlag1.setVisibility(View.GONE);
    						mMyHolder.voiceFlag2.setVisibility(View.GONE);
    					}
    				}else{
    					// An unplayed incoming voice shows the unplayed dot and the
    					// convert-to-text button. Once it has been played, both are hidden.
    					if(mChatInfo.getVoicePlayed()){
    						mMyHolder.voicePlayFlag.setVisibility(View.GONE);
    						mMyHolder.voiceToTxtBtnContainer.setVisibility(View.GONE);
    					}else{
    						mMyHolder.voicePlayFlag.setVisibility(View.VISIBLE);
    						mMyHolder.voiceToTxtBtnContainer.setVisibility(View.VISIBLE);
    						mMyHolder.voiceToTxtBtnContainer.setOnClickListener(new VoiceToTxtBtnListener(mChatInfo));
    					}
    					mMyHolder.durationTxt1.setText(String.valueOf(duration)+"″");
    					MarginLayoutParams durationTxt1Params=(MarginLayoutParams) mMyHolder.durationTxt1.getLayoutParams();
    					durationTxt1Params.width=(int)(screenWidth*0.1f);
    					durationTxt1Params.setMargins((int)(screenWidth*0.018f),0,durationPW,0);
    					mMyHolder.durationTxt1.setLayoutParams(durationTxt1Params);
    					mMyHolder.durationTxt1.setTag(mChatInfo.getImgName());
    					mMyHolder.durationTxt2.setTag("");
    					VoiceContentClickListener mVoiceContentClickListener=new VoiceContentClickListener(mChatInfo,duration);
    					mMyHolder.contentTxt.setOnClickListener(mVoiceContentClickListener);
    					mMyHolder.contentTxtLyt.setOnClickListener(mVoiceContentClickListener);
    					if(AudioUtils.getVoiceMode(mActivity)==AudioUtils.VOICE_MODE_CALL){
    						mMyHolder.voiceFlag1.setVisibility(View.VISIBLE);
    						mMyHolder.voiceFlag2.setVisibility(View.GONE);
    					}else{
    						mMyHolder.voiceFlag1.setVisibility(View.GONE);
    						mMyHolder.voiceFlag2.setVisibility(View.GONE);
    					}
    				}
    				// The wave layout's tag holds the running animator for this row. The duration
    				// label counts down from the playback position and never shows less than 1.
    				if(mChatInfo.getImgName().equals(mActivity.getPlayingMsgVoiceName())){
    					if(mMyHolder.waveLyt.getTag()==null){
    						mMyHolder.waveLyt.setTag(showWaveAnim(mMyHolder.wave1,mMyHolder.wave2,mMyHolder.wave3,duration));
    					}
    					int curSeconds=Math.round(duration-mActivity.getPlayingPosition()/1000f);
    					curSeconds=Math.max(curSeconds, 1);
    					if(type==1){
    						mMyHolder.durationTxt2.setText(String.valueOf(curSeconds)+"″");
    					}else{
    						mMyHolder.durationTxt1.setText(String.valueOf(curSeconds)+"″");
    					}
    				}else{
    					// A row that is not playing ends any leftover animator, restores the bar
    					// heights and clears the tag. Otherwise a recycled row would keep
    					// animating.
    					Object tag=mMyHolder.waveLyt.getTag();
    					if(tag!=null){
    						ValueAnimator playAnim=(ValueAnimator) tag;
    						if(playAnim.isRunning()) playAnim.end();
    						MarginLayoutParams waveParams1=(MarginLayoutParams) mMyHolder.wave1.getLayoutParams();
    						waveParams1.height=waveH1;
    						mMyHolder.wave1.setLayoutParams(waveParams1);
    						MarginLayoutParams waveParams2=(MarginLayoutParams) mMyHolder.wave2.getLayoutParams();
    						waveParams2.height=waveH2;
    						mMyHolder.wave2.setLayoutParams(waveParams2);
    						MarginLayoutParams waveParams3=(MarginLayoutParams) mMyHolder.wave3.getLayoutParams();
    						waveParams3.height=waveH1;
    						mMyHolder.wave3.setLayoutParams(waveParams3);
    						mMyHolder.waveLyt.setTag(null);
    					}
    				}
    			} catch (Exception e) {}
    		}else if(mChatInfo.getContentType()!=7&&mChatInfo.getContentType()!=9){
    			// Content types 10, 11, 12 and 15 are share cards. Type 16 is a file, 17 a web
    			// link, and the remaining types are plain text.
    			if(mChatInfo.getContentType()!=10&&mChatInfo.getContentType()!=11&&mChatInfo.getContentType()!=12
    					&&mChatInfo.getContentType()!=15){
    				if(mChatInfo.getContentType()==16){
    					String fileType=MyFileUtil.getFileExtension(mChatInfo.getImgName());
    					MyFileUtil.setFileIcon(mMyHolder.fileImg, fileType);
    					mMyHolder.fileTxt.setText(mChatInfo.getImgName());
    					String sizeStr=MyFileUtil.getFileSizeStr(mChatInfo.getFileLengthByte(), true);
    					mMyHolder.fileSizeTxt.setText(sizeStr);
    					// Without a size string the file name may use 48% of the width; with one
    					// it is limited to 38%, leaving room for the size.
    					if(sizeStr.isEmpty()){
    						mMyHolder.fileTxt.setMaxWidth((int)(screenWidth*0.48f));
    					}else{
    						mMyHolder.fileTxt.setMaxWidth((int)(screenWidth*0.38f));
    					}
    					mMyHolder.fileLyt.setVisibility(View.VISIBLE);
    					mMyHolder.fileLyt.setOnLongClickListener(new FileLongListener(mChatInfo));
    					mMyHolder.fileLyt.setOnClickListener(new ClickFileListener(mChatInfo,fileType));
    					mMyHolder.videoDuration.setVisibility(View.GONE);
    					mMyHolder.voicePlayFlag.setVisibility(View.GONE);
    					mMyHolder.voiceToTxtBtnContainer.setVisibility(View.GONE);
    					mMyHolder.contentTxtLyt.setVisibility(View.GONE);
    					mMyHolder.chatImgContainer.setVisibility(View.GONE);
    					mMyHolder.shareLyt.setVisibility(View.GONE);
    					MyBitmapUtil.setImageViewNull(mMyHolder.chatImgVw);
    					mMyHolder.chatImgVw.setTag("");
    					mMyHolder.chatImgVw.setTag(R.id.chat_img_tag,"");
    					mMyHolder.locationLyt.setVisibility(View.GONE);
    					mMyHolder.contentTxt.setText(mChatInfo.getContent());
    					mMyHolder.contentTxt.setVisibility(View.VISIBLE);
    					mMyHolder.waveLyt.setVisibility(View.GONE);
    					mMyHolder.durationTxt1.setTag("");
    					mMyHolder.durationTxt2.setTag("");
    					mMyHolder.voiceContentTxt.setVisibility(View.GONE);
    					mMyHolder.burnFlag.setVisibility(View.GONE);
    				}else if(mChatInfo.getContentType()==17){
    					mMyHolder.fileImg.setImageResource(R.drawable.chat_web_msg);
    					mMyHolder.fileTxt.setText(mChatInfo.getImgName());
    					mMyHolder.fileSizeTxt.setText("");
    					mMyHolder.fileTxt.setMaxWidth((int)(screenWidth*0.48f));
    					mMyHolder.fileLyt.setVisibility(View.VISIBLE);
    					mMyHolder.fileLyt.setOnLongClickListener(new WebLongListener(mChatInfo));
    					mMyHolder.fileLyt.setOnClickListener(new ClickWebListener(mChatInfo));
    					mMyHolder.videoDuration.setVisibility(View.GONE);
    					mMyHolder.voicePlayFlag.setVisibility(View.GONE);
    					mMyHolder.voiceToTxtBtnContainer.setVisibility(View.GONE);
    					mMyHolder.contentTxtLyt.setVisibility(View.GONE);
    					mMyHolder.chatImgContainer.setVisibility(View.GONE);
    					mMyHolder.shareLyt.setVisibility(View.GONE);
    					MyBitmapUtil.setImageViewNull(mMyHolder.chatImgVw);
    					mMyHolder.chatImgVw.setTag("");
    					mMyHolder.chatImgVw.setTag(R.id.chat_img_tag,"");
    					mMyHolder.locationLyt.setVisibility(View.GONE);
    					mMyHolder.contentTxt.setText(mChatInfo.getContent());
    					mMyHolder.contentTxt.setVisibility(View.VISIBLE);
    					mMyHolder.waveLyt.setVisibility(View.GONE);
    					mMyHolder.durationTxt1.setTag("");
    					mMyHolder.durationTxt2.setTag("");
    					mMyHolder.voiceContentTxt.setVisibility(View.GONE);
    					mMyHolder.burnFlag.setVisibility(View.GONE);
    				}else{
    					mMyHolder.fileLyt.setVisibility(View.GONE);
    					mMyHolder.videoDuration.setVisibility(View.GONE);
    					mMyHolder.voicePlayFlag.setVisibility(View.GONE);
    					mMyHolder.voiceToTxtBtnContainer.setVisibility(View.GONE);
    					mMyHolder.contentTxtLyt.setVisibility(View.VISIBLE);
    					mMyHolder.chatImgContainer.setVisibility(View.GONE);
    					mMyHolder.shareLyt.setVisibility(View.GONE);
    					MyBitmapUtil.setImageViewNull(mMyHolder.chatImgVw);
    					mMyHolder.chatImgVw.setTag("");
    					mMyHolder.chatImgVw.setTag(R.id.chat_img_tag,"");
    					mMyHolder.locationLyt.setVisibility(View.GONE);
    					mMyHolder.contentTxt.setVisibility(View.VISIBLE);
    					mMyHolder.waveLyt.setVisibility(View.GONE);
    					WordContentClickListener mWordContentClickListener=new WordContentClickListener(mChatInfo);
    					mMyHolder.contentTxt.setOnClickListener(mWordContentClickListener);
    					mMyHolder.contentTxtLyt.setOnClickListener(mWordContentClickListener);
    					mMyHolder.durationTxt1.setTag("");
    					mMyHolder.durationTxt2.setTag("");
    					mMyHolder.voiceContentTxt.setVisibility(View.GONE);
    					mMyHolder.burnFlag.setVisibility(View.GONE);
    					// The conversation with the constant target number shows plain text;
    					// others get linkified text with a custom touch listener.
    					if(targetUsrPhone.equals("00000311388")){
    						if(type==0){
    							mMyHolder.contentTxt.setText(mChatInfo.getContent());
    						}else{
    							mMyHolder.contentTxt.setText(mChatInfo.getContent());
    						}
    					}else{
    						mMyHolder.contentTxt.setOnTouchListener(new IMCustomTouchListener());
    						LinkifyTxtUtil.setSpannableTxt(mActivity, mMyHolder.contentTxt, mChatInfo.getContent(), 0xFF5599EE, true);
    					}
    				}
    			}else{
    				mMyHolder.fileLyt.setVisibility(View.GONE);
    				mMyHolder.videoDuration.setVisibility(View.GONE);
    				mMyHolder.voicePlayFlag.setVisibility(View.GONE);
    				mMyHolder.voiceToTxtBtnContainer.setVisibility(View.GONE);
    				mMyHolder.contentTxtLyt.setVisibility(View.GONE);
    				mMyHolder.chatImgContainer.setVisibility(View.GONE);
    				mMyHolder.shareLyt.setVisibility(View.VISIBLE);
    				MyBitmapUtil.setImageViewNull(mMyHolder.chatImgVw);
    				mMyHolder.chatImgVw.setTag("");
    				mMyHolder.chatImgVw.setTag(R.id.chat_img_tag,"");
    				mMyHolder.locationLyt.setVisibility(View.GONE);
    				mMyHolder.contentTxt.setText(mChatInfo.getContent());
    				mMyHolder.contentTxt.setVisibility(View.VISIBLE);
    				mMyHolder.waveLyt.setVisibility(View.GONE);
    				mMyHolder.durationTxt1.setTag("");
    				mMyHolder.durationTxt2.setTag("");
    				mMyHolder.voiceContentTxt.setVisibility(View.GONE);
    				mMyHolder.burnFlag.setVisibility(View.GONE);
    				if(mChatInfo.getContentType()==10){
    					mMyHolder.shareImg.setImageResource(R.drawable.chat_share_img);
    					mMyHolder.shareTxt.setText(R.string.chat_msg_share_img);
    					String shareImgName=mChatInfo.getImgName();
    					// The lookup key for the share map is the image name without its first
    					// character. Details are fetched only while that key is missing.
    					shareImgName=shareImgName.substring(1, shareImgName.length());
    					if(!shareImgMap.containsKey(shareImgName)){
    						new Thread(new GetOneImgInfoRunnable(ChatMsgAdapter.this,mChatInfo,false)).start();
    					}
    				}else if(mChatInfo.getContentType()==11){
    					mMyHolder.shareImg.setImageResource(R.drawable.chat_share_usr);
    					mMyHolder.shareTxt.setText(R.string.chat_msg_share_usr);
    				}else if(mChatInfo.getContentType()==12){
    					mMyHolder.shareImg.setImageResource(R.drawable.chat_share_event);
    					mMyHolder.shareTxt.setText(R.string.chat_msg_share_event);
    					String shareEventName=mChatInfo.getImgName();
    					shareEventName.substring(1, shareEventName.length());
    				}else if(mChatInfo.getContentType()==15){
    					mMyHolder.shareImg.setImageResource(R.drawable.chat_share_question);
    					mMyHolder.shareTxt.setText(R.string.chat_msg_question);
    				}
    				mMyHolder.shareLyt.setOnClickListener(new ShareItemListener(mChatInfo));
    				mMyHolder.shareLyt.setOnLongClickListener(new ShareLongListener(mChatInfo));
    			}
    		}else{
    			mMyHolder.fileLyt.setVisibility(View.GONE);
    			mMyHolder.videoDuration.setVisibility(View.GONE);
    			mMyHolder.voicePlayFlag.setVisibility(View.GONE);
    			mMyHolder.voiceToTxtBtnContainer.setVisibility(View.GONE);
    			mMyHolder.contentTxtLyt.setVisibility(View.VISIBLE);
    			mMyHolder.chatImgContainer.setVisibility(View.GONE);
    			mMyHolder.shareLyt.setVisibility(View.GONE);
    			MyBitmapUtil.setImageViewNull(mMyHolder.chatImgVw);
    			mMyHolder.locationLyt.setVisibility(View.GONE);
    			// Content types 7 and 9 show a fixed placeholder. The real content is reached
    			// through the click listener, which also gets the text view.
    			mMyHolder.contentTxt.setText("点击查看消息");
    			mMyHolder.contentTxt.setVisibility(View.VISIBLE);
    			mMyHolder.waveLyt.setVisibility(View.GONE);
    			BurnMsgContentClickListener mBurnMsgContentClickListener=new BurnMsgContentClickListener(mChatInfo,mMyHolder.contentTxt);
    			mMyHolder.contentTxt.setOnClickListener(mBurnMsgContentClickListener);
    			mMyHolder.contentTxtLyt.setOnClickListener(mBurnMsgContentClickListener);
    			mMyHolder.durationTxt1.setTag("");
    			mMyHolder.durationTxt2.setTag("");
    			mMyHolder.voiceContentTxt.setVisibility(View.GONE);
    			mMyHolder.burnFlag.setVisibility(View.VISIBLE);
    			mMyHolder.chatImgVw.setTag(R.id.chat_img_tag,"");
    			// A blur is fetched only when there is an image URL that is not in the blur cache.
    			// The tag is set to the image name before the fetch starts; otherwise it is
    			// cleared.
    			if(!mChatInfo.getImgUrl().isEmpty()
    					&&!mActivity.getMyChatBlurImageCache().isImageExistsInCache(mChatInfo.getImgUrl())){
    				mMyHolder.chatImgVw.setTag(mChatInfo.getImgName());
    				new Thread(new GetBlurRunnable(ChatMsgAdapter.this,mChatInfo,mMyHolder.chatImgVw)).start();
    			}else{
    				mMyHolder.chatImgVw.setTag("");
    			}
    		}
        	if(mMyHolder.hintLyt.getVisibility()!=View.GONE)
        	mMyHolder.hintLyt.setVisibility(View.GONE);
        	if(mMyHolder.contentLyt.getVisibility()!=View.VISIBLE)
        	mMyHolder.contentLyt.setVisibility(View.VISIBLE);

        	// Types 7 and 9 get no long-press menu; the listeners from any earlier bind are
        	// removed.
        	if(mChatInfo.getContentType()==7||mChatInfo.getContentType()==9){
				mMyHolder.contentTxt.setOnLongClickListener(null);
				mMyHolder.contentTxtLyt.setOnLongClickListener(null);
			}else{
				TxtContentLongListener mTxtContentLongListener=new TxtContentLongListener(mChatInfo);
				mMyHolder.contentTxt.setOnLongClickListener(mTxtContentLongListener);
				mMyHolder.contentTxtLyt.setOnLongClickListener(mTxtContentLongListener);
			}


			
        	// These long-press listeners are set on every non-recalled row, even when their views
        	// are hidden, so they always refer to the current message.
        	mMyHolder.chatImgVw.setOnLongClickListener(new BmpContentLongListener(mChatInfo));
        	mMyHolder.locationLyt.setOnLongClickListener(new LocationLongListener(mChatInfo));

        	// For the constant target number, an incoming "..." text shows the loading dots and no
        	// text in place of the literal dots.
        	if(targetUsrPhone.equals("00000311388")&&type==0&&mChatInfo.getContentType()==1&&("...").equals(mChatInfo.getContent())){
				mMyHolder.aiLoadingLyt.setVisibility(View.VISIBLE);
        		mMyHolder.contentTxt.setText("");
			}else{
				mMyHolder.aiLoadingLyt.setVisibility(View.GONE);
			}

			// The hint under incoming text or images from the constant target number takes
			// precedence over the generated-message hint. That second hint is placed on the side
			// of the message.
			if(targetUsrPhone.equals("00000311388")&&type==0&&
					(mChatInfo.getContentType()==1||mChatInfo.getContentType()==4)&&!("...").equals(mChatInfo.getContent())){
				mMyHolder.aiHintRightText.setVisibility(View.GONE);
				mMyHolder.aiHintText.setVisibility(View.VISIBLE);
				if(mChatInfo.getContentType()==1){
					mMyHolder.aiHintText.setText(mActivity.getString(R.string.ai_txt_hint));
				}else{
					mMyHolder.aiHintText.setText(mActivity.getString(R.string.ai_img_hint));
				}
			}else if(mChatInfo.getGeneratedAIMsg()){
				if(type==0){
					mMyHolder.aiHintRightText.setVisibility(View.GONE);
					mMyHolder.aiHintText.setVisibility(View.VISIBLE);
					mMyHolder.aiHintText.setText(mActivity.getString(R.string.generated_ai_msg));
				}else{
					mMyHolder.aiHintRightText.setVisibility(View.VISIBLE);
					mMyHolder.aiHintText.setVisibility(View.GONE);
					mMyHolder.aiHintRightText.setText(mActivity.getString(R.string.my_generated_ai_msg));
				}
			}else{
				mMyHolder.aiHintText.setVisibility(View.GONE);
				mMyHolder.aiHintRightText.setVisibility(View.GONE);
			}

        }
        
        
		return view;
	}

    /**
     * Decrypts the response and forwards it as MSG_SHOW_ANSWER. A decryption failure drops the
     * response, and a network failure sends nothing.
     */
    private class QuestionCallback extends HttpStringCallback {
        @Override
        protected void onSuccess(String response) {
            try{
                String result= EncryptionUtil.decryptByAES(response,"YOUR_AES_KEY_16B");
                Message mb=new Message();
                mb.what = MSG_SHOW_ANSWER;
                mb.obj=result;
                myHandler.sendMessage(mb);
            }catch(Exception ignored){}
        }

        @Override
        protected void onFailure(Throwable e) {

        }
    }

    /**
     * Searches mData backwards from posCount to 0 for the entry whose number matches qi. Returns
     * -1 when nothing matches or on any exception, including an empty mData.
     */
    private int getQuoteMsgPos(ChatInfo qi,int posCount){
        int value=-1;
        try {
            for (int i = posCount; i >= 0; i--) {
                ChatInfo chatInfo = mData.get(i);
                if (chatInfo.getNum()==qi.getNum()) {
                    value=i;
                    break;
                }
            }
            if(value==-1){
                // Loading stops once the first loaded entry's number minus one is not positive.
                // For example, a first number of 40 asks for older entries from 39, while a first
                // number of 1 gives 0 and ends the search.
                int num=mData.get(0).getNum()-1;
                if(num>0){
                    int oldSize=mData.size();
                    // mData is replaced by the returned list, so the adapter keeps the enlarged
                    // list even when the quote is never found.
                    mData=ChatInfoLocalHelper.getChatDetialInfo(mData,mActivity,myPhone,targetUsrPhone,num);
                    int dis=mData.size()-oldSize;
                    if(dis>0) {
                        // The retry scans only indices dis-1 down to 0. If 20 entries were added,
                        // it checks 19 to 0. This covers the new entries only when they are placed
                        // at the front, and it recurses until a match or until nothing more is
                        // loaded.
                        value=getQuoteMsgPos(qi, dis-1);
                    }
                }
            }
        }catch (Exception ignored) {}
        return value;
    }

    private void setEmoji(ImageView imgVw, String imgN, int cType, boolean requestUpdate) {
        try {
            // This must be read before the drawable is replaced below. The fade-in only runs when
            // the view was empty, so a refresh of an already shown emoji does not flash.
            boolean firstSet=imgVw.getDrawable() == null;
            File emojiFile = GetDataFromServer.checkEmojiFile(mActivity, imgN);
            // On API 28 and up with cType 13 the file is decoded through ImageDecoder, so an
            // animated file yields an AnimatedImageDrawable and plays. Every other case gets a
            // still Bitmap bounded by maxChatEmojiL.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P && cType == 13) {
                Drawable eD = ImageDecoder.decodeDrawable(ImageDecoder.createSource(emojiFile));
                imgVw.setImageDrawable(eD);
                if (eD instanceof AnimatedImageDrawable) {
                    AnimatedImageDrawable mAnimatedImageDrawable = (AnimatedImageDrawable) eD;
                    mAnimatedImageDrawable.start();
                    if (requestUpdate && firstSet) {
                        // Fades the drawable's alpha from 0 to 255 over 255 ms, with an
                        // accelerating curve of factor 1.5.
                        ObjectAnimator objectAnimator = ObjectAnimator.ofInt(mAnimatedImageDrawable, "alpha", 0, 255);
                        AccelerateInterpolator accelerateInterpolator = new AccelerateInterpolator(1.5f);
                        objectAnimator.setInterpolator(accelerateInterpolator);
                        objectAnimator.setDuration(255);
                        objectAnimator.start();
                    }
                }
            } else {
                Bitmap mBmp = HandleLocalBitmap.getLocalEmojiBmp(mActivity, emojiFile, maxChatEmojiL);
                imgVw.setImageBitmap(mBmp);
                if (requestUpdate && firstSet) {
                    // After setImageBitmap the view holds a new drawable wrapping mBmp, and that
                    // drawable is the one animated.
                    ObjectAnimator objectAnimator = ObjectAnimator.ofInt(imgVw.getDrawable(), "alpha", 0, 255);
                    AccelerateInterpolator accelerateInterpolator = new AccelerateInterpolator(1.5f);
                    objectAnimator.setInterpolator(accelerateInterpolator);
                    objectAnimator.setDuration(255);
                    objectAnimator.start();
                }
            }

        } catch (Exception ignored) {
        }
    }

    private void handleEmoji(Message msg,ImageView imgVw,String imgN,int cType){
        try {
            boolean firstSet = true;
            switch (msg.what) {
                case 1:
                    // Rows are recycled, so the view may by now show another emoji. The result is
                    // applied only while the view's tag still equals this request's name.
                    if (imgN.equals(imgVw.getTag())) {
                        setEmoji(imgVw, imgN, cType, true);
                    }
                    break;
                case 2:
                    if (imgN.equals(imgVw.getTag())) {
                        if (imgVw.getDrawable() != null) {
                            firstSet = false;
                        }
                        // The preview Bitmap from runGetEmoji arrives here. It fades in only if
                        // the view had no drawable before it.
                        imgVw.setImageBitmap((Bitmap) msg.obj);
                        if (firstSet) {
                            ObjectAnimator objectAnimator = ObjectAnimator.ofInt(imgVw.getDrawable(), "alpha", 0, 255);
                            AccelerateInterpolator accelerateInterpolator = new AccelerateInterpolator(1.5f);
                            objectAnimator.setInterpolator(accelerateInterpolator);
                            objectAnimator.setDuration(255);
                            objectAnimator.start();
                        }
                    }
                    break;
            }
        }catch (Exception ignored){}
    }

    /**
     * cType 1 converts the text to MP3 and reports through myHandler. cType 2 downloads the MP3
     * for msgId, and any other value does nothing.
     */
    private void runYouDaoTxtToAudio(final String text,final int msgId,final int cType){
        switch (cType){
            case 1:
                YoudaoUtil.txtToMp3(mActivity,text,myPhone,targetUsrPhone,msgId,myHandler);
                break;
            case 2:
                YoudaoUtil.downloadMp3(mActivity,myPhone,msgId);
                break;
        }
    }

    public void setRefreshEmojiList(UsrEmojiViewAdapter.RefreshEmojiList RefreshEmojiList) {
        mRefreshEmojiList=RefreshEmojiList;
    }

    /**
     * Blocks on downloads and Thread.sleep, so it must not run on the main thread. With cType 13
     * it first posts a scaled preview as message 2, then fetches the full file and posts message
     * 1.
     */
    private void runGetEmoji(final String imgName, final String finalUrl, final int cType, EmojiHandler mImgHandler){
        try{
            if (cType == 13) {
                // Asks the image service for a WebP copy at quality 70, fitted within
                // maxChatEmojiL by maxChatEmojiL.
                String bigImgUrl = finalUrl + "?x-bce-process=image/resize,m_lfit,w_" + maxChatEmojiL + ",h_" + maxChatEmojiL + ",limit_1/quality,Q_70/format,f_" + "webp";
                Bitmap mBmpBlur = GetDataFromServer.getImageFromServer(bigImgUrl, screenWidth);
                Message mb = new Message();
                mb.what = 2;
                mb.obj = mBmpBlur;
                mImgHandler.sendMessage(mb);
            }
            GetDataFromServer.getEmojiFileFromServer(mActivity, finalUrl, imgName);
            int count=0;
            // Polls for the file every 50 ms. The loop breaks after the 101st sleep, about 5 s in
            // all.
            while (!GetDataFromServer.checkEmojiFile(mActivity, imgName).exists()) {
                count++;
                Thread.sleep(50);
                if(count>100){
                    break;
                }
            }
            // Message 1 is sent even after a timeout. setEmoji then swallows any failure to read
            // the still absent file.
            mImgHandler.sendEmptyMessage(1);
        }catch (Exception ignored){

        }
    }

    /**
     * Sends the request asynchronously, and the reply arrives through QuestionCallback as message
     * 10.
     */
    private void runGetQuestionInfo(String qId){
        try {
            HttpClient httpClient1 = new HttpClient();
            HttpParams param1 = new HttpParams();
            param1.put("flag", "2");
            param1.put("phone", myPhone);
            param1.put("id", qId);
            param1.put("security", MyAppSecurityUtil.createSecurityKey(myPhone));
            httpClient1.post("https://app-server.example/memory/question", param1, new QuestionCallback(), null);
        }catch (Exception ignored){}
    }

    /**
     * The id sent is the image name without its first character. Status 3300 stores the server
     * time and, when showDialog is set and the reply carries an event, sends MSG_OPEN_EVENT.
     * Statuses 3305 and 3307 send MSG_TOAST with a fixed text.
     */
    private void runGetEventInfo(ChatInfo mChatInfo,boolean showDialog){
        try {
            String imgName=mChatInfo.getImgName();
            imgName = imgName.substring(1, imgName.length());
            String getImgUrl = "https://app-server.example/memory/" + "get_event_by_id?phone=" + myPhone + "&security=" + MyAppSecurityUtil.createSecurityKey(myPhone) + "&id=" + imgName + "&flag=0";
            String getImgResult = GetDataFromServer.getAesStringFromServer(getImgUrl);
            JSONObject jo = new JSONObject(getImgResult);
            JSONObject mJO = (JSONObject) jo.get("eventInfo");
            String mStatus = mJO.getString("status");
            if("3300".equals(mStatus)) {
                // Updated regardless of showDialog.
                nowStr=mJO.getString("now");
                if(mJO.has("eventInfo")) {
                    JSONObject eventJo = mJO.getJSONObject("eventInfo");
                    if(showDialog){
                        Message mb=new Message();
                        mb.what=MSG_OPEN_EVENT;
                        mb.obj=eventJo;
                        myHandler.sendMessage(mb);
                    }
                }
            }else if("3305".equals(mStatus)){
                if(showDialog){
                    Message mb=new Message();
                    mb.what=MSG_TOAST;
                    mb.obj="活动已取消";
                    myHandler.sendMessage(mb);
                }
            }else if("3307".equals(mStatus)){
                if(showDialog){
                    Message mb=new Message();
                    mb.what=MSG_TOAST;
                    mb.obj="活动状态异常";
                    myHandler.sendMessage(mb);
                }
            }
        }catch (Exception ignored){}
        finally {
            // MSG_GET_EVENT_FINISH is sent once on every path, including parse errors and unknown statuses.
            myHandler.sendEmptyMessage(MSG_GET_EVENT_FINISH);
        }
    }

    /**
     * Does nothing at all when the name is already in shareImgMap, not even send a message. On
     * status 3300 it builds and caches the item, and when showDialog is set it posts MSG_OPEN_IMG. A
     * missing key in the reply makes the getter throw, so the whole call ends silently.
     */
    private void runGetOneImgInfo(ChatInfo mChatInfo,boolean showDialog){
        try {
            String imgName=mChatInfo.getImgName();
            imgName = imgName.substring(1, imgName.length());
            if(!shareImgMap.containsKey(imgName)) {
                String getImgUrl = "https://app-server.example/memory/" + "get_img_by_name?phone=" + myPhone + "&security=" + MyAppSecurityUtil.createSecurityKey(myPhone) + "&img=" + imgName;
                String getImgResult = GetDataFromServer.getAesStringFromServer(getImgUrl);
                JSONObject jo = new JSONObject(getImgResult);
                JSONObject mJO = (JSONObject) jo.get("imgInfo");

                String mStatus = mJO.getString("status");
                if ("3300".equals(mStatus)) {
                    JSONObject mJOInfo = mJO.getJSONObject("imgInfo");
                    String usrPhone = mJOInfo.getString("phone");
                    String nickName = mJOInfo.getString("nickname");
                    MyImageInfoHelper.getMyRemarkInfoFromLocal(mActivity, myPhone, usrPhone);
                    String recIconName = mJOInfo.getString("iconName");
                    String recIconUrl = mJOInfo.getString("iconUrl");
                    String recImgName = mJOInfo.getString("imageName");
                    String visitUrl = mJOInfo.getString("imageUrl");
                    int uploadDate = mJOInfo.getInt("recUploadImgDate");
                    String uploadTime = mJOInfo.getString("recUploadImgTime");
                    String province = mJOInfo.getString("province");
                    String city = mJOInfo.getString("city");
                    String sex = mJOInfo.getString("sex");
                    String address = mJOInfo.getString("address");
                    String comment = mJOInfo.getString("comment");
                    int maxReward = mJOInfo.getInt("reward");
                    String introduceStr = mJOInfo.getString("introduce");
                    String hotDiscussContent = mJOInfo.getString("hotDiscussContent");
                    String hotDiscussUsrName = mJOInfo.getString("hotDiscussUsrName");
                    int ifVerified = mJOInfo.getInt("ifVerified");
                    String usrTag = mJOInfo.getString("usrTag");
                    int hotImgId = mJOInfo.getInt("hotImgId");
                    String poiIdGaode = mJOInfo.getString("poiGaode");
                    mJOInfo.getString("imgContent");
                    mJOInfo.getString("usrImgContent");
                    boolean allowDownload = mJOInfo.getBoolean("allowDownload");
                    int imgType = mJOInfo.getInt("type");
                    String extraImgName0 = mJOInfo.getString("extraImgName0");
                    String extraImgName1 = mJOInfo.getString("extraImgName1");
                    String extraImgName2 = mJOInfo.getString("extraImgName2");
                    String extraImgName3 = mJOInfo.getString("extraImgName3");
                    String extraImgName4 = mJOInfo.getString("extraImgName4");
                    String extraImgName5 = mJOInfo.getString("extraImgName5");
                    String extraImgName6 = mJOInfo.getString("extraImgName6");
                    String extraImgName7 = mJOInfo.getString("extraImgName7");
                    String extraImgUrl0 = mJOInfo.getString("extraImgUrl0");
                    String extraImgUrl1 = mJOInfo.getString("extraImgUrl1");
                    String extraImgUrl2 = mJOInfo.getString("extraImgUrl2");
                    String extraImgUrl3 = mJOInfo.getString("extraImgUrl3");
                    String extraImgUrl4 = mJOInfo.getString("extraImgUrl4");
                    String extraImgUrl5 = mJOInfo.getString("extraImgUrl5");
                    String extraImgUrl6 = mJOInfo.getString("extraImgUrl6");
                    String extraImgUrl7 = mJOInfo.getString("extraImgUrl7");
                    String topic0 = mJOInfo.getString("topic0");

                    // The main image is always first, followed by the non-empty extras in slot
                    // order 0 to 7. Names and URLs are filtered separately, so the two lists line
                    // up only when the same slots are empty in both.
                    ArrayList<String> imgNameList = new ArrayList<>();
                    ArrayList<String> imgUrlList = new ArrayList<>();
                    imgNameList.add(recImgName);
                    imgUrlList.add(visitUrl);
                    if (!extraImgName0.isEmpty()) {
                        imgNameList.add(extraImgName0);
                    }
                    if (!extraImgName1.isEmpty()) {
                        imgNameList.add(extraImgName1);
                    }
                    if (!extraImgName2.isEmpty()) {
                        imgNameList.add(extraImgName2);
                    }
                    if (!extraImgName3.isEmpty()) {
                        imgNameList.add(extraImgName3);
                    }
                    if (!extraImgName4.isEmpty()) {
                        imgNameList.add(extraImgName4);
                    }
                    if (!extraImgName5.isEmpty()) {
                        imgNameList.add(extraImgName5);
                    }
                    if (!extraImgName6.isEmpty()) {
                        imgNameList.add(extraImgName6);
                    }
                    if (!extraImgName7.isEmpty()) {
                        imgNameList.add(extraImgName7);
                    }
                    if (!extraImgUrl0.isEmpty()) {
                        imgUrlList.add(extraImgUrl0);
                    }
                    if (!extraImgUrl1.isEmpty()) {
                        imgUrlList.add(extraImgUrl1);
                    }
                    if (!extraImgUrl2.isEmpty()) {
                        imgUrlList.add(extraImgUrl2);
                    }
                    if (!extraImgUrl3.isEmpty()) {
                        imgUrlList.add(extraImgUrl3);
                    }
                    if (!extraImgUrl4.isEmpty()) {
                        imgUrlList.add(extraImgUrl4);
                    }
                    if (!extraImgUrl5.isEmpty()) {
                        imgUrlList.add(extraImgUrl5);
                    }
                    if (!extraImgUrl6.isEmpty()) {
                        imgUrlList.add(extraImgUrl6);
                    }
                    if (!extraImgUrl7.isEmpty()) {
                        imgUrlList.add(extraImgUrl7);
                    }

                    MySubTitle mMySubTitle = new MySubTitle(0, 0, 0, "", "", "", "", "",
                            "", "");
                    MyCommunityItemInfo mMyCommunityItemInfo = new MyCommunityItemInfo(usrPhone,
                            1, visitUrl, recImgName, recIconUrl, recIconName,
                            nickName, mMySubTitle, uploadDate);

                    mMyCommunityItemInfo.setLikeInfo(0, mJOInfo.getInt("likeCount"), false);
                    mMyCommunityItemInfo.setDiscussCount(mJOInfo.getInt("discussCount"));
                    mMyCommunityItemInfo.setTime(uploadTime);
                    mMyCommunityItemInfo.setProvinceAndCity(province, city);
                    mMyCommunityItemInfo.setEncodedComment(comment);
                    mMyCommunityItemInfo.setFirstAuthor(usrPhone);
                    mMyCommunityItemInfo.setImgType(imgType);
                    mMyCommunityItemInfo.setAddress(address);
                    mMyCommunityItemInfo.setImgReward(maxReward);
                    mMyCommunityItemInfo.setSex(sex);
                    mMyCommunityItemInfo.setIntroduce(introduceStr);
                    mMyCommunityItemInfo.setHotDiscussContent(hotDiscussContent);
                    mMyCommunityItemInfo.setHotDiscussUsrName(hotDiscussUsrName);
                    mMyCommunityItemInfo.setIfVerify(ifVerified);
                    mMyCommunityItemInfo.setUsrTag(usrTag);
                    mMyCommunityItemInfo.setImgNameList(imgNameList);
                    mMyCommunityItemInfo.setImgUrlList(imgUrlList);
                    mMyCommunityItemInfo.setHotImgId(hotImgId);
                    mMyCommunityItemInfo.setAllowDownload(allowDownload);
                    mMyCommunityItemInfo.setTopic0(topic0);
                    mMyCommunityItemInfo.setPoiIdGaode(poiIdGaode);
                    if (mActivity.getRecommendPoiGaodeIdList().contains(poiIdGaode)) {
                        mMyCommunityItemInfo.setIfPoiRecommend(true);
                    }
                    // The item is cached before it is posted, so a repeat call for the same name
                    // skips the request.
                    shareImgMap.put(imgName, mMyCommunityItemInfo);
                    if(showDialog) {
                        Message mb = new Message();
                        mb.what = MSG_OPEN_IMG;
                        mb.obj = mMyCommunityItemInfo;
                        myHandler.sendMessage(mb);
                    }

                    // preload a blurred preview if neither cache nor local file has it
                    if (imgType == 21) {
                        // Both caches are keyed by the plain film URL, not by the resized request
                        // URL.
                        if (!mActivity.getMyBlurImageCache().isImageExistsInCache(mMyCommunityItemInfo.getFilmUrl())
                                && !HandleLocalBitmap.localBigImgExists(mActivity, mMyCommunityItemInfo.getFilmUniqName() + "l")) {
                            // The preview is fitted within screenWidth by 1.5 × screenWidth at
                            // quality 50. A width of 1080 gives 1080 × 1620.
                            String finalUrlBlur = mMyCommunityItemInfo.getFilmUrl() + "?x-bce-process=image/resize,m_lfit,w_" + screenWidth + ",h_" + (int) (screenWidth * 1.5f) + ",limit_1/quality,Q_50/format,f_" + "webp";
                            Bitmap mBmpBlur = GetDataFromServer.getImageFromServer(finalUrlBlur, screenWidth);
                            if (mBmpBlur != null) {
                                mActivity.getMyBlurImageCache().addBitmapToCache(mMyCommunityItemInfo.getFilmUrl(), mBmpBlur);
                            }
                        }
                    } else if (imgType == 31) {
                        String filmUrl = mMyCommunityItemInfo.getFilmUrl();
                        // Replaces the last four characters with ".mp4", so "a.jpg" becomes
                        // "a.mp4". A URL shorter than four characters throws after the item has
                        // already been cached and posted.
                        String filmUrlMp4 = filmUrl.substring(0, filmUrl.length() - 4) + ".mp4";
                        if (!mActivity.getMyVideoBlurImageCache().isImageExistsInCache(filmUrl)
                                && !HandleLocalBitmap.localChatVideoExists(mActivity, filmUrlMp4)) {
                            // Fitted within screenWidth by 1.6 × screenWidth at quality 75. A
                            // width of 1080 gives 1080 × 1728.
                            String finalUrlBlur = filmUrl + "?x-bce-process=image/resize,m_lfit,w_" + screenWidth + ",h_" + (int) (screenWidth * 1.6f) + ",limit_1/quality,Q_75/format,f_" + "webp";
                            Bitmap mBmpBlur = GetDataFromServer.getImageFromServer(finalUrlBlur, screenWidth);
                            if (mBmpBlur != null) {
                                mActivity.getMyVideoBlurImageCache().addBitmapToCache(filmUrl, mBmpBlur);
                            }
                        }
                    }
                } else if ("3305".equals(mStatus)) {
                    if(showDialog) {
                        Message mb = new Message();
                        mb.what = MSG_TOAST;
                        mb.obj = "该动态已被删除";
                        myHandler.sendMessage(mb);
                    }
                }
            }
        }catch (Exception ignored){}
    }

    /**
     * The adapter is held weakly, so a pending message does not keep it alive. The ImageView and
     * ChatInfo are still held strongly until the handler is released.
     */
    private static class MyChatImgHandler extends Handler{
        ImageView mImageView;
        ChatInfo mChatInfo;
        private WeakReference<ChatMsgAdapter> reference;
        MyChatImgHandler(ImageView mImgVwIcon, ChatMsgAdapter mChatMsgAdapter, ChatInfo mChatInfo){
            this.mImageView = mImgVwIcon;
            this.mChatInfo = mChatInfo;
            reference = new WeakReference<>(mChatMsgAdapter);
        }
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ChatMsgAdapter mChatMsgAdapter = reference.get();
            if (mChatMsgAdapter != null){
                mChatMsgAdapter.handleChatImg(mImageView, mChatInfo.getImgName(), msg);
            }
        }
    }

    // 下载模糊图像
    private void runGetBlur(ChatInfo mChatInfo, ImageView imgVw){
        try {
            // The 88 ms pause runs before the tag check, so a view that is rebound to another
            // message during the pause fails that check and skips the download. This blocks the
            // calling thread.
            Thread.sleep(88);
            if (mChatInfo.getContentType() == 8
                    ||mChatInfo.getContentType() == 9) {
                // Downloads only if the view still shows this message and neither the cached cover
                // nor the local video exists. Otherwise the call is a no-op.
                if (mChatInfo.getImgName().equals(imgVw.getTag())
                        && !mActivity.getMyVideoBlurImageCache().isImageExistsInCache(mChatInfo.getImgUrl())
                        && !HandleLocalBitmap.localChatVideoExists(mActivity, mChatInfo.getVideoUrl())) {
                    // Video types 8 and 9 ask the server for a cover at most screenWidth wide and
                    // 1.6× as high, with no blur step. For example, 1080 gives w_1080,h_1728. The
                    // cache key is the bare image URL, without the query.
                    String filmUrlBlur = mChatInfo.getImgUrl() + "?x-bce-process=image/resize,m_lfit,w_" + screenWidth + ",h_" + (int) (screenWidth * 1.6f) + ",limit_1/quality,Q_75/format,f_" + "webp";
                    Bitmap mBmpBlur = GetDataFromServer.getImageFromServer(filmUrlBlur, screenWidth);
                    if (mBmpBlur != null) {
                        mActivity.getMyVideoBlurImageCache().addBitmapToCache(mChatInfo.getImgUrl(), mBmpBlur);
                    }
                }
            }
            else if (mChatInfo.getContentType() == 4
                    ||mChatInfo.getContentType() == 7) {
                if (mChatInfo.getImgName().equals(imgVw.getTag())
                        && !mActivity.getMyChatBlurImageCache().isImageExistsInCache(mChatInfo.getImgUrl())
                        && !HandleLocalBitmap.localChatImgExists(mActivity, mChatInfo.getImgName())) {
                    // Image types 4 and 7 use a 1.5 height ratio and add blur,r_50,s_3. For
                    // example, 1080 gives h_1620.
                    String filmUrlBlur = mChatInfo.getImgUrl() + "?x-bce-process=image/resize,m_lfit,w_" + screenWidth + ",h_" + (int) (screenWidth * 1.5f) + ",limit_1/quality,Q_75/blur,r_50,s_3/format,f_" + "webp";
                    Bitmap mBmpBlur = GetDataFromServer.getImageFromServer(filmUrlBlur, screenWidth);
                    if (mBmpBlur != null) {
                        mActivity.getMyChatBlurImageCache().addBitmapToCache(mChatInfo.getImgUrl(), mBmpBlur);
                    }
                }
            }
        }catch (Exception ignore){}
    }
    // 获取 ChatImg
    private void getChatImg(MyChatImgHandler mHandler, ChatInfo mChatInfo, ImageView ImgVw, int imgVwW, int imgVwH) {
        String chatImgName = mChatInfo.getImgName();
        // Skips the fetch when the view has been rebound to another message or there is no
        // network.
        if (chatImgName.equals(ImgVw.getTag()) && MyNetWorkUtil.isNetworkAvailable(mActivity)) {
            if (!mChatInfo.getImgUrl().isEmpty()) {
                try {
                    String filmUrl = mChatInfo.getImgUrl() + "?x-bce-process=image/resize,m_lfit,w_" + imgVwW + ",h_" + imgVwH + ",limit_1/quality,Q_100/format,f_" + "webp";
                    Bitmap mBmp = GetDataFromServer.getImageFromServer(filmUrl, imgVwW);
                    if (mBmp != null) {
                        // The bitmap is handed to the handler before the local file is written, so
                        // a slow or failing write does not delay the display.
                        Message msg = new Message();
                        msg.obj = mBmp;
                        mHandler.sendMessage(msg);
                        HandleLocalBitmap.writeImgFile(mActivity, ".chatImg" + chatImgName, mBmp, Bitmap.CompressFormat.WEBP);
                    }
                } catch (Exception ignore) {
                }
            }
        }
    }
    // 处理图片
    private void handleChatImg(ImageView mImgVwIcon, String imgName, Message msg){
        try {
            // The tag check drops results for recycled views. The null-drawable check keeps an
            // image that is already shown from being replaced or faded again.
            if (imgName.equals(mImgVwIcon.getTag())&&mImgVwIcon.getDrawable()==null) {
                mImgVwIcon.setImageBitmap(DrawSubtitle.getRoundedRectangleWithEdge((Bitmap) msg.obj, false, screenWidth));
                // Fades the new drawable in from alpha 0 to 255 over 255 ms.
                ObjectAnimator objectAnimator = ObjectAnimator.ofInt(mImgVwIcon.getDrawable(), "alpha", 0, 255);
                objectAnimator.setInterpolator(new AccelerateInterpolator(1.5f));
                objectAnimator.setDuration(255);
                objectAnimator.start();
            }
        }catch (Exception ignore){}
    }
    public void setChatDialogListener(ChatDialogListener mChatDialogListener){
        this.mChatDialogListener = mChatDialogListener;
    }
    public void setEnterFriendsHomePage(EnterFriendsHomePage mEnterFriendsHomePage){
        this.mEnterFriendsHomePage = mEnterFriendsHomePage;
    }
    // 设置 View 的显示
    private void setVisibility(ImageView img, int visibility){
        if (img.getVisibility() != visibility){
            img.setVisibility(visibility);
        }
    }
    private void setVisibility(TextView txt, int visibility){
        if (txt.getVisibility() != visibility){
            txt.setVisibility(visibility);
        }
    }
    // 显示语音波形动画
    private ValueAnimator showWaveAnim(View wave1, View wave2, View wave3, int duration){
        // Returns null if animator setup throws, so callers must check before cancelling.
        ValueAnimator mValueAnimator = null;
        try {
            mValueAnimator = ValueAnimator.ofInt(0, 199);
            mValueAnimator.setInterpolator(new LinearInterpolator());
            mValueAnimator.setDuration(666);
            mValueAnimator.setRepeatMode(ValueAnimator.RESTART);
            // The repeat count is the number of extra cycles, so total cycles are count + 1. For
            // example, 5 s gives 5000/666 = 7, plus 1 is 8 repeats. That is 9 cycles, about 6 s,
            // which covers the 5 s clip.
            mValueAnimator.setRepeatCount((duration*1000)/666+1); //循环次数,覆盖语音时长
            mValueAnimator.addUpdateListener(new WaveAnimatorUpdateListener(wave1, wave2, wave3));
            mValueAnimator.start();
        }catch (Exception ignore){}
        return mValueAnimator;
    }
    // 点击单词
    private void clickWord(String content){
        try {
            WordDialog mWordDialog = new WordDialog(mActivity);
            mWordDialog.setShowAnim();
            mWordDialog.showDialog(content);
        }catch (Exception ignore){}
    }
    // 点击阅后即焚
    private void clickBurnMsg(ChatInfo info){
        if (info.getContentType()== 7){
            BurnMsgDialog mBurnMsgDialog = new BurnMsgDialog(mActivity);
            mBurnMsgDialog.setBurnMode(true);
            mBurnMsgDialog.showDialog(info, R.style.dialogWindowAnim7);
        }else if (info.getContentType()== 9){
            VideoPlayDialog mVideoPlayDialog = new VideoPlayDialog(mActivity);
            mVideoPlayDialog.setLooping(false);
            mVideoPlayDialog.setBurn(true);
            mVideoPlayDialog.showDialogNetPath(info.getVideoUrl(), info.getImgUrl());
        }
        // The message is deleted from local storage and from the list right after its dialog
        // opens. A burn message can therefore be opened only once from this list.
        ChatInfoLocalHelper.removeChatDetial(mActivity, myPhone, targetUsrPhone, info.getNum(), true);
        mData.remove(info);
    }
    // 实时显示语音时长
    private void runVoiceDuration(ChatInfo info, int duration) {
        try {
            int d = duration;
            String voiceName = info.getImgName();
            boolean start = false;
            // The loop ends once the countdown reaches 0 or another voice starts playing. It
            // sleeps in 100 ms steps, so it must not run on the main thread.
            while (d > 0 && voiceName.equals(mActivity.getPlayingMsgVoiceName())) {
                // Sends one early message as soon as playback passes 1 ms, before the first whole
                // second changes.
                if (!start && mActivity.getPlayingPosition() > 1) {
                    start = true;
                    myHandler.sendEmptyMessage(MSG_REFRESH_DATA);
                }
                Thread.sleep(100);
                // Remaining whole seconds are the duration minus the playback position in seconds,
                // rounded. For example, 10 s at 3400 ms gives 6.6, which rounds to 7. A message is
                // sent only when this number changes.
                int voicePos = Math.round(((float)duration - ((float)mActivity.getPlayingPosition()) / 1000));
                if (voicePos != d) {
                    d = voicePos;
                    myHandler.sendEmptyMessage(MSG_REFRESH_DATA);
                }
            }
        }catch (Exception ignore){}
    }
    //  显示语音弹窗
    private void longClickVoiceContent(ChatInfo info, String voiceContent){
        try {
            View mView = LayoutInflater.from(mActivity).inflate(R.layout.dialog_show_options, null,true);
            TextView titleTxt = mView.findViewById(R.id.dialog_show_options_title);
            int containerMT = (int) (0.04f* screenWidth);
            int containerMB = (int) (0.135f* screenWidth);
            // 设置标题
            int titleTxtMW = (int) (0.12f* screenWidth);
            ViewGroup.MarginLayoutParams titleTxtParams = (ViewGroup.MarginLayoutParams) titleTxt.getLayoutParams();
            titleTxtParams.setMargins(titleTxtMW, (int) (0.12f*screenWidth), titleTxtMW, 0*screenWidth);
            titleTxt.setLayoutParams(titleTxtParams);
            titleTxt.setGravity(Gravity.LEFT);
            titleTxt.setBackgroundColor(Color.TRANSPARENT);
            titleTxt.setVisibility(View.VISIBLE);
            titleTxt.setText(voiceContent);
            titleTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX,0.033f *screenWidth);
            titleTxt.setLineSpacing(0.013f *screenWidth, 1.0f);
            titleTxt.setTextColor(Color.GRAY);
            int titleTxtPW = 0*screenWidth;
            int titleTxtPH = (int) (0.04f* screenWidth);
            titleTxt.setPadding(titleTxtPW,titleTxtPH,titleTxtPW,titleTxtPH);
            titleTxt.setMaxLines(12);
            titleTxt.setEllipsize(TextUtils.TruncateAt.END);
            LinearLayout container = mView.findViewById(R.id.dialog_show_options_container);
            ViewGroup.MarginLayoutParams containerParams = (ViewGroup.MarginLayoutParams) container.getLayoutParams();
            containerParams.setMargins(0, containerMT, 0, containerMB);
            container.setLayoutParams(containerParams);
            TextView textView;
            float txtSize = optionTxtSize;
            Dialog mDialog = new Dialog(mActivity, R.style.bottom_dialog);
            MyVwTouchListener myVwTouchListener = new MyVwTouchListener(mDialog, screenWidth);
            mView.setClickable(true);
            mView.setOnTouchListener(myVwTouchListener);
            // The loop index is passed to the click listener as the action code. 0 copies, 1
            // edits, 2 translates and 3 closes, so reordering the labels changes which action
            // runs.
            for (int i = 0; i < 4; i++) {
                int p = (int) (0.045f * screenWidth);
                textView = new TextView(mActivity);
                textView.setTextColor(0xFF333333);
                textView.setPadding(0, p, 0, p);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize);
                textView.setGravity(Gravity.CENTER);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                textView.setLayoutParams(params);
                textView.setAlpha(0.8f);
                textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                switch (i) {
                    case 0:
                        textView.setText("复制");
                        break;
                    case 1:
                        textView.setText("编辑");
                        break;
                    case 2:
                        textView.setText("翻译");
                        break;
                    case 3:
                        textView.setText("收起");
                        break;
                }
                textView.setOnClickListener(new VoiceContentLongClickListener(mDialog, i, info, voiceContent));
                textView.setOnTouchListener(myVwTouchListener);
                container.addView(textView);
            }
            container.setOnTouchListener(myVwTouchListener);
            mDialog.setContentView(mView);
            mDialog.setCanceledOnTouchOutside(true);//触摸边框关闭
            mDialog.setCancelable(true);// 返回键关闭
            // The window attributes are changed after show(), once the dialog's window is in use.
            // The dialog fills the screen width and sits at the bottom.
            mDialog.show();
            Window w = mDialog.getWindow();
            WindowManager.LayoutParams lp = w.getAttributes();
            lp.width = (int) (1.0f* screenWidth);
            lp.gravity=Gravity.BOTTOM;
            w.setAttributes(lp);
            // 导航键区域高度
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                try {
                    w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                    // 统一导航栏与App界面背景色
                    w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    w.setStatusBarColor(Color.TRANSPARENT);
                    w.getDecorView().setSystemUiVisibility(
                            View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                    // With a translucent navigation bar the content can draw under it. The bottom
                    // margin therefore grows by navigationBarH so the options stay above the bar.
                    w.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                    containerParams.setMargins(0, containerMT, 0, navigationBarH+containerMB);
                    container.setLayoutParams(containerParams);
                }catch (Exception ignore){}
            }
            w.setWindowAnimations(R.style.dialogWindowAnim3);
        }catch (Exception ignore){}
    }
    //  设置隐藏 InputMethod 的监听器
    public void setHideInputListener(HideInputListener mHideInputListener) {
        this.mHideInputListener = mHideInputListener;
    }

    //长按消息显示选项 --web
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void showWebLongClickDialog(ChatInfo thisChatInfo) {
        // Builds the long-press sheet for web messages. Recall is offered only inside this window:
        // 120000 ms is two minutes after the message time.
        final int recallIntervalTime = 120000;

        final int thisChatType = thisChatInfo.getType();
        final int thisChatId = thisChatInfo.getId();
        final int thisChatStatus = thisChatInfo.getStatus();

        // With a null root the attach flag has no effect. The view is attached later by
        // setContentView.
        View mView = LayoutInflater.from(mActivity).inflate(R.layout.dialog_show_options,null,true);

        // Clickable makes the root accept the whole touch sequence, not only the first event.
        mView.setClickable(true);

        //下移底部
        final int containerMT = (int)(screenWidth*0.1F);
        // Margins scale with width: at 1080 px the top is 108 and the bottom 129 (129.6
        // truncated).
        final int containerMB = (int)(screenWidth*0.12F);

        LinearLayout container = (LinearLayout)mView.findViewById(R.id.dialog_show_options_container);
        //矫正mView位置
        ViewGroup.MarginLayoutParams containerParams = (ViewGroup.MarginLayoutParams)container.getLayoutParams();
        // The container's params come from the layout file, so the cast above relies on its parent
        // producing MarginLayoutParams.
        containerParams.setMargins(0,containerMT,0,containerMB);
        container.setLayoutParams(containerParams);

        float txtSize = optionTxtSize;

        Dialog mDialog = new Dialog(mActivity, R.style.bottom_dialog);

        MyVwTouchListener myVwTouchListener = new MyVwTouchListener(mDialog,screenWidth);
        // One listener instance, built with the dialog and the screen width, is attached to the
        // root, the container and every row.
        mView.setOnTouchListener(myVwTouchListener);
        container.setOnTouchListener(myVwTouchListener);

        boolean isRecalledMsg = false;

        // Sizes follow the width. At 1080 px, p = 54, pW = 324, the icon is 54 square and the icon
        // gap is 32.
        int p = (int)(screenWidth*0.05F);
        int pW = (int)(screenWidth*0.3F);

        int iconImgL = (int)(screenWidth*0.05F);
        int iconImgMR = (int)(screenWidth*0.03F);
        float alpha = 0.8F;

        // isEmpty() is called on this, so getImgUrl() must not return null. An empty string drops
        // the forward and copy-link rows.
        String videoUrl = thisChatInfo.getImgUrl();

        for(int i =1;i<4;i++) {
            LinearLayout innerLyt = new LinearLayout(mActivity);
            LinearLayout.LayoutParams innerLytParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
            innerLytParams.gravity = Gravity.CENTER_HORIZONTAL;
            innerLyt.setLayoutParams(innerLytParams);
            innerLyt.setOrientation(LinearLayout.HORIZONTAL);
            //icon
            ImageView iconImg = new ImageView(mActivity);
            LinearLayout.LayoutParams iconImgParams = new LinearLayout.LayoutParams(iconImgL, iconImgL);
            iconImgParams.gravity = Gravity.CENTER_VERTICAL;
            iconImgParams.rightMargin = iconImgMR;
            // pW is both the icon's left margin and the text's right padding, so every row has the
            // same side space and the rows line up.
            iconImgParams.leftMargin = pW;
            iconImg.setLayoutParams(iconImgParams);
            iconImg.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            // Placeholder icon; the switch below replaces it for i = 1 to 3.
            iconImg.setImageResource(R.drawable.chat_oper_6);
            iconImg.setAlpha(alpha);
            //文本
            TextView textView = new TextView(mActivity);
            textView.setTextColor(0xFF333333);
            textView.setPadding(0,p,pW,p);
            // optionTxtSize is applied as raw pixels, not sp.
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize);
            textView.setGravity(Gravity.CENTER);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(WRAP_CONTENT,
                    WRAP_CONTENT);
            params.gravity = Gravity.CENTER_VERTICAL;
            textView.setLayoutParams(params);
            textView.setAlpha(0.8F);
            textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

            switch (i) {
                case 1:
                    textView.setText("撤回");
                    iconImg.setImageResource(R.drawable.chat_oper_1);
                    break;
                case 2:
                    textView.setText("删除");
                    iconImg.setImageResource(R.drawable.chat_oper_2);
                    break;
                case 3:
                    textView.setText("转发");
                    iconImg.setImageResource(R.drawable.chat_oper_3);
                    break;
            }

            innerLyt.addView(iconImg);
            innerLyt.addView(textView);
            // The loop index is also the action code (1 recall, 2 delete, 3 forward), so
            // renumbering the loop changes what a row does.
            innerLyt.setOnClickListener(new MsgLongClickListener(mDialog, i, thisChatInfo));
            innerLyt.setOnTouchListener(myVwTouchListener);

            // Type 1 filters each row on its own. Type 0 gets delete and forward but never recall.
            // Any other type gets none of the three.
            if (thisChatType == 1) {
                if(i==1) {
                    // Recall also needs status 1, a nonzero id and the normal (non-search) mode.
                    if (thisChatStatus == 1 && thisChatId != 0 && !searchResultMode) {
                        try {
                            long now = System.currentTimeMillis();
                            SimpleDateFormat sdf1 = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA);
                            // getTime() must read as a 14-digit yyyyMMddHHmmss value, taken in the
                            // device's default time zone. Any parse failure goes to the empty
                            // catch, and the recall row is then simply not shown.
                            long thisChatTime = sdf1.parse(String.valueOf(thisChatInfo.getTime())).getTime();
                            if (now - thisChatTime < recallIntervalTime) {
                                container.addView(innerLyt);
                                // This flag hides the delete row at i == 2, so the loop must visit
                                // 1 before 2.
                                isRecalledMsg = true;
                            }
                        } catch (Exception e) {
                        }
                    }
                }

                else if(i==2) {
                    // Delete appears only when recall did not, so a type-1 message never shows
                    // both.
                    if (!isRecalledMsg)
                        container.addView(innerLyt);
                }

                else if(i==3) {
                    // For type 1, forward needs a URL. For type 0 it is added regardless.
                    if (!videoUrl.isEmpty())
                        container.addView(innerLyt);
                }
            } else if (thisChatType == 0 && i!=1)
                container.addView(innerLyt);
        }

        // The favourite row is left out only when the target is this one fixed number.
        if(!targetUsrPhone.equals("00000311388")){
            LinearLayout innerLyt = new LinearLayout(mActivity);
            LinearLayout.LayoutParams innerLytParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
            innerLytParams.gravity = Gravity.CENTER_HORIZONTAL;
            innerLyt.setLayoutParams(innerLytParams);
            innerLyt.setOrientation(LinearLayout.HORIZONTAL);
            //icon
            ImageView iconImg = new ImageView(mActivity);
            LinearLayout.LayoutParams iconImgParams = new LinearLayout.LayoutParams(iconImgL, iconImgL);
            iconImgParams.gravity = Gravity.CENTER_VERTICAL;
            iconImgParams.rightMargin = iconImgMR;
            iconImgParams.leftMargin = pW;
            iconImg.setLayoutParams(iconImgParams);
            iconImg.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            iconImg.setImageResource(R.drawable.chat_oper_6);
            iconImg.setAlpha(alpha);
            //文本
            TextView textView = new TextView(mActivity);
            textView.setTextColor(0xFF333333);
            textView.setPadding(0,p,pW,p);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize);
            textView.setGravity(Gravity.CENTER);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(WRAP_CONTENT,
                    WRAP_CONTENT);
            params.gravity = Gravity.CENTER_VERTICAL;
            textView.setLayoutParams(params);
            textView.setAlpha(0.8F);
            textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

            // The label and colour follow the stored favourite state, but the same action code 6
            // is passed in both states.
            if(ChatInfoLocalHelper.getChatEnshrined(mActivity,myPhone,targetUsrPhone,thisChatInfo.getNum())) {
                textView.setTextColor(cancelEnshrinedColor);
                textView.setText("取消收藏");
            }
            else {
                textView.setText("收藏");
                textView.setTextColor(0xFF333333);
            }
            innerLyt.addView(iconImg);
            innerLyt.addView(textView);
            container.addView(innerLyt);
            innerLyt.setOnClickListener(new MsgLongClickListener(mDialog, 6, thisChatInfo));
            innerLyt.setOnTouchListener(myVwTouchListener);
        }

        if(!videoUrl.isEmpty()) {//链接
            LinearLayout innerLyt = new LinearLayout(mActivity);
            LinearLayout.LayoutParams innerLytParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
            innerLytParams.gravity = Gravity.CENTER_HORIZONTAL;
            innerLyt.setLayoutParams(innerLytParams);
            innerLyt.setOrientation(LinearLayout.HORIZONTAL);

            // This is always 0 whatever the width, so the icon gets no padding.
            final int imgP = (int)(screenWidth*0.0F);

            //icon
            ImageView iconImg = new ImageView(mActivity);
            LinearLayout.LayoutParams iconImgParams = new LinearLayout.LayoutParams(iconImgL, iconImgL);
            iconImgParams.gravity = Gravity.CENTER_VERTICAL;
            iconImgParams.rightMargin = iconImgMR;
            iconImgParams.leftMargin = pW;
            iconImg.setLayoutParams(iconImgParams);
            iconImg.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            iconImg.setImageResource(R.drawable.chat_oper_10);
            iconImg.setPadding(imgP,imgP,imgP,imgP);
            iconImg.setAlpha(0.6F);
            //文本
            TextView textView = new TextView(mActivity);
            textView.setTextColor(0xFF333333);
            textView.setPadding(0,p,pW,p);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize);
            textView.setGravity(Gravity.CENTER);
            // This text fills the rest of the row width, unlike the loop rows.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    WRAP_CONTENT);
            params.gravity = Gravity.CENTER_VERTICAL;
            textView.setLayoutParams(params);
            textView.setAlpha(0.8F);
            textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            textView.setText("复制链接");
            textView.setTextColor(0xFF333333);

            innerLyt.addView(iconImg);
            innerLyt.addView(textView);
            container.addView(innerLyt);
            // Code 13 is shared with the file sheet's copy-download-link row.
            innerLyt.setOnClickListener(new MsgLongClickListener(mDialog, 13, thisChatInfo));
            innerLyt.setOnTouchListener(myVwTouchListener);
        }

        mDialog.setContentView(mView);
        // Touching outside or pressing back dismisses the sheet.
        mDialog.setCanceledOnTouchOutside(true);
        mDialog.setCancelable(true);

        // Window attributes are changed after show(). Full width and bottom gravity override what
        // the dialog style gives.
        mDialog.show();

        Window w = mDialog.getWindow();
        WindowManager.LayoutParams lp = w.getAttributes();
        // Multiplying by 1.0 keeps the full width, e.g. 1080 px stays 1080 px.
        int w1 = (int)(screenWidth*1.0F);
        lp.width = w1;
        lp.gravity = Gravity.BOTTOM;
        w.setAttributes(lp);

        // From API 21 the window is laid out behind translucent system bars, so without extra
        // margin the last row would sit under the navigation bar.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            try {
                w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                w.setStatusBarColor(Color.TRANSPARENT);
                w.getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                                |View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                |View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                );
                w.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

                // The bottom margin grows by the bar height, e.g. with a 1080 px width and a 126
                // px bar it becomes 129 + 126 = 255 px. If any call above throws, the margin stays
                // at containerMB.
                containerParams.setMargins(0,containerMT,0,navigationBarH+containerMB);
                container.setLayoutParams(containerParams);
            } catch (Exception e) {
            }
        }

        w.setWindowAnimations(R.style.dialogWindowAnim3);

    }

    //长按消息显示选项 --file
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void showFileLongClickDialog(ChatInfo thisChatInfo) {
        // Builds the long-press sheet for file messages. It matches the web sheet except for the
        // leading download row and the copy label. The two-minute recall window is the same.
        final int recallIntervalTime = 120000;

        final int thisChatType = thisChatInfo.getType();
        final int thisChatId = thisChatInfo.getId();
        final int thisChatStatus = thisChatInfo.getStatus();

        View mView = LayoutInflater.from(mActivity).inflate(R.layout.dialog_show_options,null,true);

        mView.setClickable(true);

        //下移底部
        final int containerMT = (int)(screenWidth*0.1F);
        final int containerMB = (int)(screenWidth*0.12F);

        LinearLayout container = (LinearLayout)mView.findViewById(R.id.dialog_show_options_container);
        //矫正mView位置
        ViewGroup.MarginLayoutParams containerParams = (ViewGroup.MarginLayoutParams)container.getLayoutParams();
        containerParams.setMargins(0,containerMT,0,containerMB);
        container.setLayoutParams(containerParams);

        float txtSize = optionTxtSize;

        Dialog mDialog = new Dialog(mActivity, R.style.bottom_dialog);

        MyVwTouchListener myVwTouchListener = new MyVwTouchListener(mDialog,screenWidth);
        mView.setOnTouchListener(myVwTouchListener);
        container.setOnTouchListener(myVwTouchListener);

        boolean isRecalledMsg = false;

        int p = (int)(screenWidth*0.05F);
        int pW = (int)(screenWidth*0.3F);

        int iconImgL = (int)(screenWidth*0.05F);
        int iconImgMR = (int)(screenWidth*0.03F);
        float alpha = 0.8F;

        // The same non-null rule applies. An empty URL drops download, forward and copy-link.
        String videoUrl = thisChatInfo.getImgUrl();

        // The download row (code 12) is added before the loop, so it is always the first row when
        // present.
        if(!videoUrl.isEmpty()) {//下载
            LinearLayout innerLyt = new LinearLayout(mActivity);
            LinearLayout.LayoutParams innerLytParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
            innerLytParams.gravity = Gravity.CENTER_HORIZONTAL;
            innerLyt.setLayoutParams(innerLytParams);
            innerLyt.setOrientation(LinearLayout.HORIZONTAL);
            //icon
            ImageView iconImg = new ImageView(mActivity);
            LinearLayout.LayoutParams iconImgParams = new LinearLayout.LayoutParams(iconImgL, iconImgL);
            iconImgParams.gravity = Gravity.CENTER_VERTICAL;
            iconImgParams.rightMargin = iconImgMR;
            iconImgParams.leftMargin = pW;
            iconImg.setLayoutParams(iconImgParams);
            iconImg.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            iconImg.setImageResource(R.drawable.img_oper_1);
            iconImg.setAlpha(0.75F);
            //文本
            TextView textView = new TextView(mActivity);
            textView.setTextColor(0xFF333333);
            textView.setPadding(0,p,pW,p);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize);
            textView.setGravity(Gravity.CENTER);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    WRAP_CONTENT);
            params.gravity = Gravity.CENTER_VERTICAL;
            textView.setLayoutParams(params);
            textView.setAlpha(0.8F);
            textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            textView.setText("下载");
            textView.setTextColor(0xFF333333);

            innerLyt.addView(iconImg);
            innerLyt.addView(textView);
            container.addView(innerLyt);
            innerLyt.setOnClickListener(new MsgLongClickListener(mDialog, 12, thisChatInfo));
            innerLyt.setOnTouchListener(myVwTouchListener);
        }

        for(int i =1;i<4;i++) {
            LinearLayout innerLyt = new LinearLayout(mActivity);
            LinearLayout.LayoutParams innerLytParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
            innerLytParams.gravity = Gravity.CENTER_HORIZONTAL;
            innerLyt.setLayoutParams(innerLytParams);
            innerLyt.setOrientation(LinearLayout.HORIZONTAL);
            //icon
            ImageView iconImg = new ImageView(mActivity);
            LinearLayout.LayoutParams iconImgParams = new LinearLayout.LayoutParams(iconImgL, iconImgL);
            iconImgParams.gravity = Gravity.CENTER_VERTICAL;
            iconImgParams.rightMargin = iconImgMR;
            iconImgParams.leftMargin = pW;
            iconImg.setLayoutParams(iconImgParams);
            iconImg.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            iconImg.setImageResource(R.drawable.chat_oper_6);
            iconImg.setAlpha(alpha);
            //文本
            TextView textView = new TextView(mActivity);
            textView.setTextColor(0xFF333333);
            textView.setPadding(0,p,pW,p);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize);
            textView.setGravity(Gravity.CENTER);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(WRAP_CONTENT,
                    WRAP_CONTENT);
            params.gravity = Gravity.CENTER_VERTICAL;
            textView.setLayoutParams(params);
            textView.setAlpha(0.8F);
            textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

            switch (i) {
                case 1:
                    textView.setText("撤回");
                    iconImg.setImageResource(R.drawable.chat_oper_1);
                    break;
                case 2:
                    textView.setText("删除");
                    iconImg.setImageResource(R.drawable.chat_oper_2);
                    break;
                case 3:
                    textView.setText("转发");
                    iconImg.setImageResource(R.drawable.chat_oper_3);
                    break;
            }

            innerLyt.addView(iconImg);
            innerLyt.addView(textView);
            innerLyt.setOnClickListener(new MsgLongClickListener(mDialog, i, thisChatInfo));
            innerLyt.setOnTouchListener(myVwTouchListener);

            if (thisChatType == 1) {
                if(i==1) {
                    if (thisChatStatus == 1 && thisChatId != 0 && !searchResultMode) {
                        try {
                            long now = System.currentTimeMillis();
                            SimpleDateFormat sdf1 = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA);
                            // Same parse rules as the web sheet: a time string that fails to parse
                            // silently hides recall.
                            long thisChatTime = sdf1.parse(String.valueOf(thisChatInfo.getTime())).getTime();
                            if (now - thisChatTime < recallIntervalTime) {
                                container.addView(innerLyt);
                                // This hides delete at i == 2, so the order of the loop matters
                                // here too.
                                isRecalledMsg = true;
                            }
                        } catch (Exception e) {
                        }
                    }
                }

                else if(i==2) {
                    if (!isRecalledMsg)
                        container.addView(innerLyt);
                }

                else if(i==3) {
                    if (!videoUrl.isEmpty())
                        container.addView(innerLyt);
                }
            } else if (thisChatType == 0 && i!=1)
                container.addView(innerLyt);
        }

        // The same fixed target skips the favourite row.
        if(!targetUsrPhone.equals("00000311388")){
            LinearLayout innerLyt = new LinearLayout(mActivity);
            LinearLayout.LayoutParams innerLytParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
            innerLytParams.gravity = Gravity.CENTER_HORIZONTAL;
            innerLyt.setLayoutParams(innerLytParams);
            innerLyt.setOrientation(LinearLayout.HORIZONTAL);
            //icon
            ImageView iconImg = new ImageView(mActivity);
            LinearLayout.LayoutParams iconImgParams = new LinearLayout.LayoutParams(iconImgL, iconImgL);
            iconImgParams.gravity = Gravity.CENTER_VERTICAL;
            iconImgParams.rightMargin = iconImgMR;
            iconImgParams.leftMargin = pW;
            iconImg.setLayoutParams(iconImgParams);
            iconImg.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            iconImg.setImageResource(R.drawable.chat_oper_6);
            iconImg.setAlpha(alpha);
            //文本
            TextView textView = new TextView(mActivity);
            textView.setTextColor(0xFF333333);
            textView.setPadding(0,p,pW,p);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize);
            textView.setGravity(Gravity.CENTER);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(WRAP_CONTENT,
                    WRAP_CONTENT);
            params.gravity = Gravity.CENTER_VERTICAL;
            textView.setLayoutParams(params);
            textView.setAlpha(0.8F);
            textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

            // The same code 6 is passed whether the row reads favourite or cancel favourite.
            if(ChatInfoLocalHelper.getChatEnshrined(mActivity,myPhone,targetUsrPhone,thisChatInfo.getNum())) {
                textView.setTextColor(cancelEnshrinedColor);
                textView.setText("取消收藏");
            }
            else {
                textView.setText("收藏");
                textView.setTextColor(0xFF333333);
            }
            innerLyt.addView(iconImg);
            innerLyt.addView(textView);
            container.addView(innerLyt);
            innerLyt.setOnClickListener(new MsgLongClickListener(mDialog, 6, thisChatInfo));
            innerLyt.setOnTouchListener(myVwTouchListener);
        }

        if(!videoUrl.isEmpty()) {//链接
            LinearLayout innerLyt = new LinearLayout(mActivity);
            LinearLayout.LayoutParams innerLytParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
            innerLytParams.gravity = Gravity.CENTER_HORIZONTAL;
            innerLyt.setLayoutParams(innerLytParams);
            innerLyt.setOrientation(LinearLayout.HORIZONTAL);

            final int imgP = (int)(screenWidth*0.0F);

            //icon
            ImageView iconImg = new ImageView(mActivity);
            LinearLayout.LayoutParams iconImgParams = new LinearLayout.LayoutParams(iconImgL, iconImgL);
            iconImgParams.gravity = Gravity.CENTER_VERTICAL;
            iconImgParams.rightMargin = iconImgMR;
            iconImgParams.leftMargin = pW;
            iconImg.setLayoutParams(iconImgParams);
            iconImg.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            iconImg.setImageResource(R.drawable.chat_oper_10);
            iconImg.setPadding(imgP,imgP,imgP,imgP);
            iconImg.setAlpha(0.6F);
            //文本
            TextView textView = new TextView(mActivity);
            textView.setTextColor(0xFF333333);
            textView.setPadding(0,p,pW,p);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize);
            textView.setGravity(Gravity.CENTER);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    WRAP_CONTENT);
            params.gravity = Gravity.CENTER_VERTICAL;
            textView.setLayoutParams(params);
            textView.setAlpha(0.8F);
            textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            // Same code 13 as the web copy-link row; only the label differs.
            textView.setText("复制下载链接");
            textView.setTextColor(0xFF333333);

            innerLyt.addView(iconImg);
            innerLyt.addView(textView);
            container.addView(innerLyt);
            innerLyt.setOnClickListener(new MsgLongClickListener(mDialog, 13, thisChatInfo));
            innerLyt.setOnTouchListener(myVwTouchListener);
        }

        mDialog.setContentView(mView);
        mDialog.setCanceledOnTouchOutside(true);
        mDialog.setCancelable(true);

        // Attributes below apply only after show(), as in the web sheet.
        mDialog.show();

        Window w = mDialog.getWindow();
        WindowManager.LayoutParams lp = w.getAttributes();
        int w1 = (int)(screenWidth*1.0F);
        lp.width = w1;
        lp.gravity = Gravity.BOTTOM;
        w.setAttributes(lp);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            try {
                w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                w.setStatusBarColor(Color.TRANSPARENT);
                w.getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                                |View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                |View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                );
                w.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

                // Keeps the rows above the navigation bar. If a call above throws, the bottom
                // margin stays at containerMB.
                containerParams.setMargins(0,containerMT,0,navigationBarH+containerMB);
                container.setLayoutParams(containerParams);
            } catch (Exception e) {
            }
        }

        w.setWindowAnimations(R.style.dialogWindowAnim3);

    }

	//长按聊天条目显示操作菜单（带撤回）
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private void showShareLongClickDialog(ChatInfo info)
	{
        //允许撤回的时间范围
        int recallIntervalTime = 2 * 60 * 1000;

        final int type = info.getType();                        //消息类型
        final int msgId = info.getId();                         //消息id
        final int status = info.getStatus();                    //消息发送状态

		final View mView = LayoutInflater.from(mActivity).inflate(R.layout.dialog_show_options, null, true);
		mView.setClickable(true);
        // Margins scale with screen width. At 1080 px: top 108, bottom (int) 129.6 = 129.
        final int containerMT = (int) (0.1f * screenWidth);
        final int containerMB = (int) (0.12f * screenWidth);
        final LinearLayout container = (LinearLayout) mView.findViewById(R.id.dialog_show_options_container);
        // This cast requires the container's parent in the layout to supply margin layout params.
        // Otherwise it throws ClassCastException.
        final ViewGroup.MarginLayoutParams containerParams = (ViewGroup.MarginLayoutParams)container.getLayoutParams();
        containerParams.setMargins(0, containerMT, 0, containerMB);
        container.setLayoutParams(containerParams);

		final float txtSize = optionTxtSize;
		final Dialog mDialog = new Dialog(mActivity,R.style.bottom_dialog);
		// A single listener instance is shared by the sheet, the container and every row, so
		// touches on any of them reach the same handler.
		final MyVwTouchListener myVwTouchListener = new MyVwTouchListener(mDialog, screenWidth);
		mView.setOnTouchListener(myVwTouchListener);
        container.setOnTouchListener(myVwTouchListener);

        boolean showRecall = false;
		// Index i picks both the row's label and the action code passed to MsgLongClickListener.
		// Recall (1) must be handled before delete (2), since delete depends on showRecall.
		// Reordering the loop would show both rows.
		for(int i=1; i<4; i++)
		{
			final LinearLayout innerLyt = new LinearLayout(mActivity);
			final LinearLayout.LayoutParams innerLytParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			innerLytParams.gravity = Gravity.CENTER_HORIZONTAL;
			innerLyt.setLayoutParams(innerLytParams);
			innerLyt.setOrientation(LinearLayout.HORIZONTAL);

            // Row sizes at 1080 px: vertical padding 54, side gap 324, icon 54 square,
            // icon-to-text gap (int) 32.4 = 32.
            final int p = (int) (0.05f*screenWidth);
            final int pW = (int) (0.3f*screenWidth);
            final int iconImgL = (int) (0.05f*screenWidth);
            final int iconImgMR = (int) (0.03f*screenWidth);
            final float alpha = 0.8f;
            final ImageView iconImg = new ImageView(mActivity);
            final LinearLayout.LayoutParams iconImgParams = new LinearLayout.LayoutParams(iconImgL, iconImgL);
            iconImgParams.gravity = Gravity.CENTER_VERTICAL;
            iconImgParams.rightMargin = iconImgMR;
            iconImgParams.leftMargin = pW;
            iconImg.setLayoutParams(iconImgParams);
            iconImg.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            iconImg.setImageResource(R.drawable.chat_oper_6);
            iconImg.setAlpha(alpha);

			final TextView textView = new TextView(mActivity);
			textView.setTextColor(Color.parseColor("#333333"));
			textView.setPadding(0,p,pW,p);
			textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize);
			textView.setGravity(Gravity.CENTER);
            final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER_VERTICAL;
            textView.setLayoutParams(params);
            textView.setAlpha(0.8f);
            textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			switch (i)
			{
				case 1:
					textView.setText("撤回");
					iconImg.setImageResource(R.drawable.chat_oper_1);
					break;
				case 2:
					textView.setText("删除");
					iconImg.setImageResource(R.drawable.chat_oper_2);
					break;
				case 3:
					textView.setText("转发");
					iconImg.setImageResource(R.drawable.chat_oper_3);
					break;
				default:break;
			}
			innerLyt.addView(iconImg);
            innerLyt.addView(textView);
			final MsgLongClickListener shareLongClickListener =new MsgLongClickListener(mDialog, i, info);
			innerLyt.setOnClickListener(shareLongClickListener);
            innerLyt.setOnTouchListener(myVwTouchListener);

			if(type == 1)
            {
				if(i ==1)
                {
                    // Recall is offered only when status is 1, the message has a nonzero id, it is
                    // not a search result, and it is still within the time window.
                    if(status==1 && msgId !=0 && !searchResultMode)
                    {
						try {
							final long now = System.currentTimeMillis();
                            // The time is read as a 14-digit yyyyMMddHHmmss value in the device's
                            // default time zone. A message stamped 90 s ago gives now - msgTime =
                            // 90000, under 120000, so recall is offered. At 120000 or more it is
                            // not. If parsing throws, recall is silently left out, and delete then
                            // shows because showRecall stays false.
                            final long msgTime = new SimpleDateFormat("yyyyMMddHHmmss",Locale.CHINA).parse(String.valueOf(info.getTime())).getTime();
							if(now-msgTime < recallIntervalTime)
                            {
                                container.addView(innerLyt);
                                showRecall = true;
                            }
						}catch (Exception e) {}
					}
				}
                else if(i == 2)
                {
				    //如果已显示撤回操作就不显示删除操作
                    if(!showRecall)
                        container.addView(innerLyt);
                }
                else if(i ==3)
                    container.addView(innerLyt);
			}
            else if(type == 0 && i!=1)
            {
                container.addView(innerLyt);
            }
		}

        // For this fixed target account the whole favourite row is skipped. The recall, delete and
        // forward rows are unaffected here.
        if(!targetUsrPhone.equals("00000311388")) {
            final LinearLayout innerLyt = new LinearLayout(mActivity);
            final LinearLayout.LayoutParams innerLytParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            innerLytParams.gravity = Gravity.CENTER_HORIZONTAL;
            innerLyt.setLayoutParams(innerLytParams);
            innerLyt.setOrientation(LinearLayout.HORIZONTAL);

            final int p = (int) (0.05f * screenWidth);
            final int pW = (int) (0.3f * screenWidth);
            final int iconImgL = (int) (0.05f * screenWidth);
            final int iconImgMR = (int) (0.03f * screenWidth);
            final float alpha = 0.8f;
            final ImageView iconImg = new ImageView(mActivity);
            final LinearLayout.LayoutParams iconImgParams = new LinearLayout.LayoutParams(iconImgL, iconImgL);
            iconImgParams.gravity = Gravity.CENTER_VERTICAL;
            iconImgParams.rightMargin = iconImgMR;
            iconImgParams.leftMargin = pW;
            iconImg.setLayoutParams(iconImgParams);
            iconImg.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            iconImg.setImageResource(R.drawable.chat_oper_6);
            iconImg.setAlpha(alpha);

            final TextView textView = new TextView(mActivity);
            textView.setTextColor(Color.parseColor("#333333"));
            textView.setPadding(0, p, pW, p);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize);
            textView.setGravity(Gravity.CENTER);
            final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER_VERTICAL;
            textView.setLayoutParams(params);
            textView.setAlpha(0.8f);
            textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            // The label reflects the current favourite state for this message number. The row
            // always uses action code 6, whatever the label.
            if (ChatInfoLocalHelper.getChatEnshrined(mActivity, myPhone, targetUsrPhone, info.getNum())) {
                textView.setTextColor(cancelEnshrinedColor);
                textView.setText("取消收藏");
            } else {
                textView.setText("收藏");
                textView.setTextColor(Color.parseColor("#333333"));
            }
            innerLyt.addView(iconImg);
            innerLyt.addView(textView);
            container.addView(innerLyt);
            final MsgLongClickListener enshrineLongClickListener = new MsgLongClickListener(mDialog, 6, info);
            innerLyt.setOnClickListener(enshrineLongClickListener);
            innerLyt.setOnTouchListener(myVwTouchListener);
        }

		// The window width and gravity below are set after show(). The sheet spans the full screen
		// width and sits at the bottom.
		mDialog.setContentView(mView);
		mDialog.setCanceledOnTouchOutside(true);
		mDialog.setCancelable(true);
		mDialog.show();

		final Window w = mDialog.getWindow();
		final WindowManager.LayoutParams lp = w.getAttributes();
		lp.width = (int) (1.0f * screenWidth);
		lp.gravity= Gravity.BOTTOM;//设置靠底部显示
		w.setAttributes(lp);

        // FLAG_TRANSLUCENT_NAVIGATION lets the sheet extend under the navigation bar, so
        // navigationBarH is added to the bottom margin to keep the last row visible. If any call
        // throws, the margin stays at containerMB.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                w.setStatusBarColor(Color.TRANSPARENT);
                w.getDecorView().setSystemUiVisibility( View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                w.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                // Example: with screenWidth 1080 and navigationBarH 126, the bottom margin becomes
                // 126 + 129 = 255.
                containerParams.setMargins(0, containerMT, 0, navigationBarH + containerMB);
                container.setLayoutParams(containerParams);
            } catch (Exception e) {
            }
        }

        w.setWindowAnimations(R.style.dialogWindowAnim3);
	}

	//长按聊天容器显示操作菜单（带引用）
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private void showLocationLongClickDialog(ChatInfo chatInfo)
	{

        //允许撤回的时间范围
        final int recallIntervalTime = 2 * 60 * 1000;

		final int type = chatInfo.getType();
        final int msgId = chatInfo.getId();
        final int status = chatInfo.getStatus();

		final View mView = LayoutInflater.from(mActivity).inflate(R.layout.dialog_show_options,null,true);
		mView.setClickable(true);
		final int containerMT = (int) (0.1f*screenWidth);
        final int containerMB = (int) (0.12f*screenWidth);
		final LinearLayout container = (LinearLayout) mView.findViewById(R.id.dialog_show_options_container);
		final ViewGroup.MarginLayoutParams containerParams = (ViewGroup.MarginLayoutParams)container.getLayoutParams();
		containerParams.setMargins(0, containerMT, 0, containerMB);
		container.setLayoutParams(containerParams);

		final float txtSize = optionTxtSize;
		final Dialog mDialog = new Dialog(mActivity,R.style.bottom_dialog);
		final MyVwTouchListener myVwTouchListener = new MyVwTouchListener(mDialog, screenWidth);
		mView.setOnTouchListener(myVwTouchListener);
		container.setOnTouchListener(myVwTouchListener);

		boolean showRecall =false;
		// Same ordering rule as the other dialog, with quote (4) added last. Recall must still
		// come before delete.
		for(int i=1; i<5; i++)
		{
			final LinearLayout innerLyt = new LinearLayout(mActivity);
			final LinearLayout.LayoutParams innerLytParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			innerLytParams.gravity = Gravity.CENTER_HORIZONTAL;
			innerLyt.setLayoutParams(innerLytParams);
			innerLyt.setOrientation(LinearLayout.HORIZONTAL);

            final int p = (int) (0.05f*screenWidth);
            final int pW = (int) (0.3f*screenWidth);
            final int iconImgL = (int) (0.05f*screenWidth);
            final int iconImgMR = (int) (0.03f*screenWidth);
            final float alpha = 0.8f;
            final ImageView iconImg = new ImageView(mActivity);
            final LinearLayout.LayoutParams iconImgParams = new LinearLayout.LayoutParams(iconImgL, iconImgL);
            iconImgParams.gravity = Gravity.CENTER_VERTICAL;
            iconImgParams.rightMargin = iconImgMR;
            iconImgParams.leftMargin = pW;
            iconImg.setLayoutParams(iconImgParams);
            iconImg.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            iconImg.setImageResource(R.drawable.chat_oper_6);
            iconImg.setAlpha(alpha);

			final TextView textView = new TextView(mActivity);
			textView.setTextColor(Color.parseColor("#333333"));
			textView.setPadding(0,p,pW,p);
			textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize);
			textView.setGravity(Gravity.CENTER);
            final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER_VERTICAL;
            textView.setLayoutParams(params);
            textView.setAlpha(0.8f);
            textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			switch (i)
			{
				case 1:
					textView.setText("撤回");
					iconImg.setImageResource(R.drawable.chat_oper_1);
					break;
				case 2:
					textView.setText("删除");
					iconImg.setImageResource(R.drawable.chat_oper_2);
					break;
				case 3:
					textView.setText("转发");
					iconImg.setImageResource(R.drawable.chat_oper_3);
					break;
				case 4:
					textView.setText("引用");
					iconImg.setImageResource(R.drawable.chat_oper_4);
					break;
				default:break;
			}
			innerLyt.addView(iconImg);
            innerLyt.addView(textView);
			final MsgLongClickListener longClickListener = new MsgLongClickListener(mDialog, i, chatInfo);
			innerLyt.setOnClickListener(longClickListener);
			innerLyt.setOnTouchListener(myVwTouchListener);

			if(type == 1)
			{
				if(i ==1)
				{
					if(status==1 && msgId != 0&& !searchResultMode)
					{
						try {
							final long now = System.currentTimeMillis();
							final long msgTime = new SimpleDateFormat("yyyyMMddHHmmss",Locale.CHINA).parse(String.valueOf(chatInfo.getTime())).getTime();
							// Unlike the other dialog, recall here is also hidden when chatting
							// with the fixed target account. In that case delete is shown instead.
							if(now-msgTime < recallIntervalTime && !targetUsrPhone.equals("00000311388"))
                            {
                                container.addView(innerLyt);
                                showRecall = true;
                            }
						}catch (Exception e) {}
					}
				}
				else if(i == 2)
                {
                    //如果已显示撤回操作就不显示删除操作
                    if(!showRecall)
                        container.addView(innerLyt);
                }
				else if(i ==3)
					container.addView(innerLyt);
				else if(i == 4 && !searchResultMode && status == 1 && msgId !=0 && !targetUsrPhone.equals("00000311388"))
					container.addView(innerLyt);
			}
			else if(type==0 && ((i!=1 && i!=4) || i == 4 && !searchResultMode))
				container.addView(innerLyt);
		}

        // The favourite row is always built, but it is added to the container only for other
        // accounts.
        final LinearLayout innerLyt = new LinearLayout(mActivity);
        final LinearLayout.LayoutParams innerLytParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        innerLytParams.gravity = Gravity.CENTER_HORIZONTAL;
        innerLyt.setLayoutParams(innerLytParams);
        innerLyt.setOrientation(LinearLayout.HORIZONTAL);

        final int p = (int) (0.05f * screenWidth);
        final int pW = (int) (0.3f * screenWidth);
        final int iconImgL = (int) (0.05f * screenWidth);
        final int iconImgMR = (int) (0.03f * screenWidth);
        final float alpha = 0.8f;
        final ImageView iconImg = new ImageView(mActivity);
        final LinearLayout.LayoutParams iconImgParams = new LinearLayout.LayoutParams(iconImgL, iconImgL);
        iconImgParams.gravity = Gravity.CENTER_VERTICAL;
        iconImgParams.rightMargin = iconImgMR;
        iconImgParams.leftMargin = pW;
        iconImg.setLayoutParams(iconImgParams);
        iconImg.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        iconImg.setImageResource(R.drawable.chat_oper_6);
        iconImg.setAlpha(alpha);

        final TextView textView = new TextView(mActivity);
        textView.setTextColor(Color.parseColor("#333333"));
        textView.setPadding(0, p, pW, p);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize);
        textView.setGravity(Gravity.CENTER);
        final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_VERTICAL;
        textView.setLayoutParams(params);
        textView.setAlpha(0.8f);
        textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        if (ChatInfoLocalHelper.getChatEnshrined(mActivity, myPhone, targetUsrPhone, chatInfo.getNum())) {
            textView.setTextColor(cancelEnshrinedColor);
            textView.setText("取消收藏");
        } else {
            textView.setText("收藏");
            textView.setTextColor(Color.parseColor("#333333"));
        }
        innerLyt.addView(iconImg);
        innerLyt.addView(textView);
        //与特定账号对话时不显示“收藏”选项
        if(!targetUsrPhone.equals("00000311388"))
		    container.addView(innerLyt);
        // The listener is attached even when the row was not added. A detached row never receives
        // clicks.
        final MsgLongClickListener enshrineLongClickListener = new MsgLongClickListener(mDialog, 6, chatInfo);
        innerLyt.setOnClickListener(enshrineLongClickListener);
        innerLyt.setOnTouchListener(myVwTouchListener);

		mDialog.setContentView(mView);
		mDialog.setCanceledOnTouchOutside(true);
		mDialog.setCancelable(true);
		mDialog.show();

		final Window w = mDialog.getWindow();
		final WindowManager.LayoutParams lp = w.getAttributes();
		lp.width = (int) (1.0f * screenWidth);
		lp.gravity= Gravity.BOTTOM;//设置靠底部显示
		w.setAttributes(lp);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                w.setStatusBarColor(Color.TRANSPARENT);
                w.getDecorView().setSystemUiVisibility( View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                w.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                containerParams.setMargins(0, containerMT, 0, navigationBarH + containerMB);
                container.setLayoutParams(containerParams);
            } catch (Exception e) {
            }
		}
		w.setWindowAnimations(R.style.dialogWindowAnim3);		//添加动画
	}

    /**
     * Builds and shows a bottom dialog of action rows for one message. Rows are appended to the
     * container in code order, so the order of the blocks below is the order on screen. Each row's
     * listener gets an action code: -3, 1 to 4, 6, 7, 8, 10, 11 or 15.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void showBmpLongClickDialog(ChatInfo chatInfo){
        // Recall window in milliseconds: 120000 ms is 2 minutes.
        int recallIntervalTime = 120000;//毫秒级时间
        boolean localImgExists,localVideoExists;
        int chatType = chatInfo.getType(),chatId = chatInfo.getId(),status = chatInfo.getStatus();
        int p,pW,iconImgL,iconImgMR;
        // With a null root, the attachToRoot flag has no effect, and the inflated root view is
        // returned.
        View mView = LayoutInflater.from(mActivity).inflate(R.layout.dialog_show_options,null,true);
        mView.setClickable(true);
        // Margins scale with screen width. At 1080 px wide, the top is 108 px and the bottom is
        // (int)129.6 = 129 px.
        int containerMT = (int)(screenWidth*0.1F);
        int containerMB = (int)(screenWidth*0.12F);
        LinearLayout container = mView.findViewById(R.id.dialog_show_options_container);
        ViewGroup.MarginLayoutParams containerParams = (ViewGroup.MarginLayoutParams)container.getLayoutParams();
        containerParams.setMargins(0,containerMT,0,containerMB);
        container.setLayoutParams(containerParams);
        float txtSize = optionTxtSize;
        Dialog mDialog = new Dialog(mActivity,R.style.bottom_dialog);
        MyVwTouchListener myVwTouchListener = new MyVwTouchListener(mDialog,screenWidth);
        mView.setOnTouchListener(myVwTouchListener);
        container.setOnTouchListener(myVwTouchListener);
        boolean showRecall = false;
        // At 1080 px wide: p = 54, pW = 324, iconImgL = 54, iconImgMR = (int)32.4 = 32. pW is used
        // both as the icon's left margin and the text's right padding, which keeps each row
        // roughly centred.
        p = (int)(screenWidth*0.05F);
        pW = (int)(screenWidth*0.3F);
        iconImgL = (int)(screenWidth*0.05F);
        iconImgMR = (int)(screenWidth*0.03F);
        float alpha = 0.8F;

        // Checked once here and reused by the add, edit/save and QR blocks, so all of them agree
        // on whether the image is on the device.
        localImgExists = HandleLocalBitmap.localChatImgExists(mActivity,chatInfo.getImgName());
        MsgLongClickListener msgLongClickListener;
        // The add row appears for content types 13 and 14 regardless of local files. For type 4 it
        // appears only when the image is stored locally.
        if(chatInfo.getContentType()==13||chatInfo.getContentType()==14||(chatInfo.getContentType()==4&&localImgExists))
        {
            LinearLayout innerLyt = new LinearLayout(mActivity);
            LinearLayout.LayoutParams innerLytParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            );
            innerLytParams.gravity = Gravity.CENTER_HORIZONTAL;
            innerLyt.setLayoutParams(innerLytParams);
            innerLyt.setOrientation(LinearLayout.HORIZONTAL);

            ImageView iconImg = new ImageView(mActivity);
            LinearLayout.LayoutParams iconImgParams = new LinearLayout.LayoutParams(
                    iconImgL,
                    iconImgL
            );
            iconImgParams.gravity = Gravity.CENTER_VERTICAL;
            iconImgParams.rightMargin = iconImgMR;
            iconImgParams.leftMargin = pW;
            iconImg.setLayoutParams(iconImgParams);
            iconImg.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            iconImg.setImageResource(R.drawable.chat_oper_n3);
            iconImg.setAlpha(alpha);

            TextView textView = new TextView(mActivity);
            textView.setTextColor(0xFF333333);
            textView.setPadding(0, p, pW, p);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize);
            textView.setGravity(Gravity.CENTER);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            );
            params.gravity = Gravity.CENTER_VERTICAL;
            textView.setLayoutParams(params);
            textView.setAlpha(0.8F);
            textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            textView.setText("添加");

            innerLyt.addView(iconImg);
            innerLyt.addView(textView);
            container.addView(innerLyt);

            // A local type-4 image gets action 8. Types 13 and 14 get -3.
            msgLongClickListener = new MsgLongClickListener(mDialog,(chatInfo.getContentType()==4&&localImgExists)?8:-3,chatInfo);
            innerLyt.setOnClickListener(msgLongClickListener);
            innerLyt.setOnTouchListener(myVwTouchListener);
        }


        // Edit (7) and save (10) need the local image file, so they are offered only when it
        // exists.
        if(chatInfo.getContentType()==4&&localImgExists){//如果是图片，添加保存本地，编辑
            LinearLayout innerLyt = new LinearLayout(mActivity);
            LinearLayout.LayoutParams innerLytParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            );
            innerLytParams.gravity = Gravity.CENTER_HORIZONTAL;
            innerLyt.setLayoutParams(innerLytParams);
            innerLyt.setOrientation(LinearLayout.HORIZONTAL);

            ImageView iconImg = new ImageView(mActivity);
            LinearLayout.LayoutParams iconImgParams = new LinearLayout.LayoutParams(
                    iconImgL,
                    iconImgL
            );
            iconImgParams.gravity = Gravity.CENTER_VERTICAL;
            iconImgParams.rightMargin = iconImgMR;
            iconImgParams.leftMargin = pW;
            iconImg.setLayoutParams(iconImgParams);
            iconImg.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            iconImg.setImageResource(R.drawable.img_oper_7);
            iconImg.setAlpha(0.75F);

            TextView textView = new TextView(mActivity);
            textView.setTextColor(0xFF333333);
            textView.setPadding(0, p, pW, p);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize);
            textView.setGravity(Gravity.CENTER);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            );
            params.gravity = Gravity.CENTER_VERTICAL;
            textView.setLayoutParams(params);
            textView.setAlpha(0.8F);
            textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            textView.setText("编辑");
            textView.setTextColor(0xFF333333);

            innerLyt.addView(iconImg);
            innerLyt.addView(textView);
            container.addView(innerLyt);

            msgLongClickListener = new MsgLongClickListener(mDialog,7,chatInfo);
            innerLyt.setOnClickListener(msgLongClickListener);
            innerLyt.setOnTouchListener(myVwTouchListener);


            innerLyt = new LinearLayout(mActivity);
            LinearLayout.LayoutParams innerLytParams1 = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            );
            innerLytParams1.gravity = Gravity.CENTER_HORIZONTAL;
            innerLyt.setLayoutParams(innerLytParams1);
            innerLyt.setOrientation(LinearLayout.HORIZONTAL);

            iconImg = new ImageView(mActivity);
            iconImgParams = new LinearLayout.LayoutParams(
                    iconImgL,
                    iconImgL
            );
            iconImgParams.gravity = Gravity.CENTER_VERTICAL;
            iconImgParams.rightMargin = iconImgMR;
            iconImgParams.leftMargin = pW;
            iconImg.setLayoutParams(iconImgParams);
            iconImg.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            iconImg.setImageResource(R.drawable.img_oper_1);
            iconImg.setAlpha(0.75F);

            textView = new TextView(mActivity);
            textView.setTextColor(0xFF333333);
            textView.setPadding(0, p, pW, p);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize);
            textView.setGravity(Gravity.CENTER);
            params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            );
            params.gravity = Gravity.CENTER_VERTICAL;
            textView.setLayoutParams(params);
            textView.setAlpha(0.8F);
            textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            textView.setText("保存");
            textView.setTextColor(0xFF333333);

            innerLyt.addView(iconImg);
            innerLyt.addView(textView);
            container.addView(innerLyt);

            msgLongClickListener = new MsgLongClickListener(mDialog,10,chatInfo);
            innerLyt.setOnClickListener(msgLongClickListener);
            innerLyt.setOnTouchListener(myVwTouchListener);
        }

        // The video file name is derived from the URL by replacing its last four characters with
        // ".mp4". For example, "clip.jpg" becomes "clip.mp4". This assumes a four-character suffix
        // such as ".jpg".
        if(chatInfo.getContentType()==8){//如果是视频，添加保存本地
            String usrAudioUrl = chatInfo.getImgUrl();
            String usrAudioName = "";
            if (!usrAudioUrl.isEmpty()) {
                usrAudioName = usrAudioUrl.substring(0, usrAudioUrl.length() - 4)+".mp4";
            }
            // An empty URL short-circuits, so the file check never runs with an empty name.
            localVideoExists = !usrAudioUrl.isEmpty() && HandleLocalBitmap.localChatVideoExists(mActivity,usrAudioName);
            if(localVideoExists){
                LinearLayout innerLyt = new LinearLayout(mActivity);
                LinearLayout.LayoutParams innerLytParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                );
                innerLytParams.gravity = Gravity.CENTER_HORIZONTAL;
                innerLyt.setLayoutParams(innerLytParams);
                innerLyt.setOrientation(LinearLayout.HORIZONTAL);

                ImageView iconImg = new ImageView(mActivity);
                LinearLayout.LayoutParams iconImgParams = new LinearLayout.LayoutParams(
                        iconImgL,
                        iconImgL
                );
                iconImgParams.gravity = Gravity.CENTER_VERTICAL;
                iconImgParams.rightMargin = iconImgMR;
                iconImgParams.leftMargin = pW;
                iconImg.setLayoutParams(iconImgParams);
                iconImg.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                iconImg.setImageResource(R.drawable.img_oper_1);
                iconImg.setAlpha(0.75F);

                TextView textView = new TextView(mActivity);
                textView.setTextColor(0xFF333333);
                textView.setPadding(0, p, pW, p);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize);
                textView.setGravity(Gravity.CENTER);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                );
                params.gravity = Gravity.CENTER_VERTICAL;
                textView.setLayoutParams(params);
                textView.setAlpha(0.8F);
                textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                textView.setText("保存");
                textView.setTextColor(0xFF333333);

                innerLyt.addView(iconImg);
                innerLyt.addView(textView);
                container.addView(innerLyt);
                // Video save uses action 11, separate from image save (10).
                msgLongClickListener = new MsgLongClickListener(mDialog,11,chatInfo);
                innerLyt.setOnClickListener(msgLongClickListener);
                innerLyt.setOnTouchListener(myVwTouchListener);
            }
        }

        // i runs from 1 to 4 (recall, delete, forward, quote) and doubles as the action code.
        // Every row is built, but only those passing the rules below are added to the container.
        for(int i=1;i<5;i++){
            LinearLayout innerLyt = new LinearLayout(mActivity);
            LinearLayout.LayoutParams innerLytParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            );
            innerLytParams.gravity = Gravity.CENTER_HORIZONTAL;
            innerLyt.setLayoutParams(innerLytParams);
            innerLyt.setOrientation(LinearLayout.HORIZONTAL);

            ImageView iconImg = new ImageView(mActivity);
            LinearLayout.LayoutParams iconImgParams = new LinearLayout.LayoutParams(
                    iconImgL,
                    iconImgL
            );
            iconImgParams.gravity = Gravity.CENTER_VERTICAL;
            iconImgParams.rightMargin = iconImgMR;
            iconImgParams.leftMargin = pW;
            iconImg.setLayoutParams(iconImgParams);
            iconImg.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            iconImg.setImageResource(R.drawable.chat_oper_6);
            iconImg.setAlpha(alpha);

            TextView textView = new TextView(mActivity);
            textView.setTextColor(0xFF333333);
            textView.setPadding(0, p, pW, p);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize);
            textView.setGravity(Gravity.CENTER);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            );
            params.gravity = Gravity.CENTER_VERTICAL;
            textView.setLayoutParams(params);
            textView.setAlpha(0.8F);
            textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            switch (i){
                case 1:
                    textView.setText("撤回");
                    iconImg.setImageResource(R.drawable.chat_oper_1);
                    break;
                case 2:
                    textView.setText("删除");
                    iconImg.setImageResource(R.drawable.chat_oper_2);
                    break;
                case 3:
                    textView.setText("转发");
                    iconImg.setImageResource(R.drawable.chat_oper_3);
                    break;
                case 4:
                    textView.setText("引用");
                    iconImg.setImageResource(R.drawable.chat_oper_4);
                    break;
            }
            innerLyt.addView(iconImg);
            innerLyt.addView(textView);

            msgLongClickListener = new MsgLongClickListener(mDialog,i,chatInfo);
            innerLyt.setOnClickListener(msgLongClickListener);
            innerLyt.setOnTouchListener(myVwTouchListener);
            // chatType 1. Recall and delete are mutually exclusive: delete shows only when recall
            // did not. This depends on i == 1 being handled before i == 2 in the same loop.
            if(chatType==1){
                if(i==1){
                    // Recall needs status 1, a nonzero chatId and a non-search view. It also needs
                    // the time check below.
                    if(status==1&&chatId!=0&&!searchResultMode) {//发出去的信息才可以撤回
                        try{
                            long nowTm = System.currentTimeMillis();
                            // The message time is a 14-digit yyyyMMddHHmmss number.
                            // SimpleDateFormat reads it in the device's default time zone;
                            // Locale.CHINA does not set the zone.
                            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA);
                            long sendTm = simpleDateFormat.parse(String.valueOf(chatInfo.getTime())).getTime();
                            // If the device clock is behind the send time, this interval is
                            // negative. It still passes the 120000 check, so recall is offered.
                            long intervalTm = nowTm - sendTm;
                            // If parsing throws, the catch leaves showRecall false. The delete row
                            // is then shown instead.
                            if(intervalTm<recallIntervalTime&&!targetUsrPhone.equals("00000311388")){
                                container.addView(innerLyt);
                                showRecall = true;
                            }
                        } catch (Exception e) {
                        }
                    }
                }
                else if(i==2){
                    if(!showRecall){
                        container.addView(innerLyt);
                    }
                }
                else if(i==3){
                    // In search mode this branch is never reached for i == 3. The i == 4 condition
                    // above includes !searchResultMode, but i == 3 is tested first and only
                    // through this else-if, so forward is still added.
                    if(status==1&&chatId!=0) {
                        container.addView(innerLyt);
                    }
                }
                else if(i==4&&!searchResultMode) {
                    if (status == 1 && chatId != 0) {
                        if(!targetUsrPhone.equals("00000311388")){
                            container.addView(innerLyt);
                        }
                    }
                }
            }else if(chatType==0){
                if(targetUsrPhone.equals("00000311388")){
                    if(i!=1&&i!=4){
                        container.addView(innerLyt);//助手手机号只有转发和删除
                    }
                }
                else{
                    if(i==1||i==4){
                        if(i==4&&!searchResultMode) {
                            container.addView(innerLyt);
                        }
                    }else{
                        container.addView(innerLyt);
                    }
                }
            }
        }

        LinearLayout innerLyt = new LinearLayout(mActivity);
        LinearLayout.LayoutParams innerLytParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        innerLytParams.gravity = Gravity.CENTER_HORIZONTAL;
        innerLyt.setLayoutParams(innerLytParams);
        innerLyt.setOrientation(LinearLayout.HORIZONTAL);

        ImageView iconImg = new ImageView(mActivity);
        LinearLayout.LayoutParams iconImgParams = new LinearLayout.LayoutParams(
                iconImgL,
                iconImgL
        );
        iconImgParams.gravity = Gravity.CENTER_VERTICAL;
        iconImgParams.rightMargin = iconImgMR;
        iconImgParams.leftMargin = pW;
        iconImg.setLayoutParams(iconImgParams);
        iconImg.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        iconImg.setImageResource(R.drawable.chat_oper_6);
        iconImg.setAlpha(alpha);

        TextView textView = new TextView(mActivity);
        textView.setTextColor(0xFF333333);
        textView.setPadding(0, p, pW, p);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize);
        textView.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        params.gravity = Gravity.CENTER_VERTICAL;
        textView.setLayoutParams(params);
        textView.setAlpha(0.8F);
        textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        // The label and colour follow the stored collected flag for this chat's num. The listener
        // gets action 6 in both states.
        if(ChatInfoLocalHelper.getChatEnshrined(mActivity,myPhone,targetUsrPhone,chatInfo.getNum())){//取消收藏
            textView.setTextColor(cancelEnshrinedColor);
            textView.setText("取消收藏");
        }
        else{
            textView.setText("收藏");
            textView.setTextColor(0xFF333333);
        }

        innerLyt.addView(iconImg);
        innerLyt.addView(textView);
        // For the special target number, the collect row is built and wired but never added, so it
        // cannot be clicked.
        if(!targetUsrPhone.equals("00000311388")){
            container.addView(innerLyt);
        }

        msgLongClickListener = new MsgLongClickListener(mDialog,6,chatInfo);
        innerLyt.setOnClickListener(msgLongClickListener);
        innerLyt.setOnTouchListener(myVwTouchListener);


        //如果是图片，识别二维码
        if(chatInfo.getContentType()==4&&localImgExists){
            innerLyt = new LinearLayout(mActivity);
            innerLytParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            );
            innerLytParams.gravity = Gravity.CENTER_HORIZONTAL;
            innerLyt.setLayoutParams(innerLytParams);
            innerLyt.setOrientation(LinearLayout.HORIZONTAL);
            iconImg = new ImageView(mActivity);
            iconImgParams = new LinearLayout.LayoutParams(
                    iconImgL,
                    iconImgL
            );
            iconImgParams.gravity = Gravity.CENTER_VERTICAL;
            iconImgParams.rightMargin = iconImgMR;
            iconImgParams.leftMargin = pW;
            iconImg.setLayoutParams(iconImgParams);
            iconImg.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            iconImg.setImageResource(R.drawable.chat_oper_15);
            iconImg.setAlpha(alpha);
            textView = new TextView(mActivity);
            textView.setTextColor(0xFF333333);
            textView.setPadding(0, p, pW, p);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize);
            textView.setGravity(Gravity.CENTER);
            params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            );
            params.gravity = Gravity.CENTER_VERTICAL;
            textView.setLayoutParams(params);
            textView.setAlpha(0.8F);
            textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            textView.setText("识别二维码");
            textView.setTextColor(0xFF333333);
            innerLyt.addView(iconImg);
            innerLyt.addView(textView);

            if(!targetUsrPhone.equals("00000311388")){
                container.addView(innerLyt);
            }

            msgLongClickListener = new MsgLongClickListener(mDialog,15,chatInfo);
            innerLyt.setOnClickListener(msgLongClickListener);
            innerLyt.setOnTouchListener(myVwTouchListener);
        }


        mDialog.setContentView(mView);
        mDialog.setCanceledOnTouchOutside(true);
        mDialog.setCancelable(true);

        // Window attributes are changed after show(). The width factor of 1.0 makes the dialog
        // span the full screen width, anchored to the bottom.
        mDialog.show();

        Window w = mDialog.getWindow();
        WindowManager.LayoutParams lp = w.getAttributes();
        lp.width = (int)(screenWidth*1.0F);
        lp.gravity = Gravity.BOTTOM;
        w.setAttributes(lp);


        // The navigation bar is made translucent, so the content draws behind it. The bottom
        // margin grows by navigationBarH to keep the last row above the bar. With containerMB 129
        // and a 126 px bar, it becomes 255. If this block throws, the margin stays at containerMB.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try{
                w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS must be set for setStatusBarColor to take
                // effect, and FLAG_TRANSLUCENT_STATUS must be cleared first.
                w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);//这行的作用是透明状态栏
                w.setStatusBarColor(Color.TRANSPARENT);
                // LIGHT_STATUS_BAR switches status bar icons to dark, to suit the transparent bar
                // over a light background.
                w.getDecorView().setSystemUiVisibility( View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR );
                w.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);//这行的作用是透明应用栏
                containerParams.setMargins(0,
                        containerMT,
                        0,
                        navigationBarH+containerMB);
                container.setLayoutParams(containerParams);
            }catch (Exception e){
            }
        }
        w.setWindowAnimations(R.style.dialogWindowAnim3);
    }

    /**
     * Adds an emoji to the user's set on the server. Results go through myHandler as messages, not
     * by touching views here. Any exception, or a status other than 1400 or 1405, sends no message
     * at all.
     */
    private void runAddEmoji(String emojiName,int emojiType){
        try {
            String addEmojiUrl;
            // The security key is computed from myPhone, so the phone and key in the query always
            // come from the same value. emojiName is appended as given.
            addEmojiUrl = "https://app-server.example/memory/usr_emoji?phone=" + myPhone + "&security=" + MyAppSecurityUtil.createSecurityKey(myPhone) + "&type=2&emojitype="+emojiType+"&name="+emojiName;
            String addEmojiResult = GetDataFromServer.getAesStringFromServer(addEmojiUrl);
            JSONObject addEmojiResultJsonObject = new JSONObject(addEmojiResult);
            // The reply must hold a "usrEmoji" object with a string "status". Otherwise an
            // exception is thrown and caught below.
            JSONObject addEmojiResultJo = (JSONObject) addEmojiResultJsonObject.get("usrEmoji");
            String addEmojiStatus = addEmojiResultJo.getString("status");
            if ("1400".equals(addEmojiStatus)) {//成功
                JSONArray emojiList = addEmojiResultJo.getJSONArray("emojiList");
                // The new list is stored before MSG_REFRESH_EMOJI is sent, so whatever handles it
                // sees the updated emoji list.
                EmojiUtil.setUsrEmoji(mActivity,myPhone,emojiList);
                myHandler.sendEmptyMessage(MSG_REFRESH_EMOJI);
                Message msg = new Message();
                // MSG_TOAST carries the text to show in msg.obj. The success and limit branches
                // differ only in that string.
                msg.what = MSG_TOAST;
                msg.obj = mActivity.getString(R.string.add_emoji_successfully);
                myHandler.sendMessage(msg);
            }
            else if ("1405".equals(addEmojiStatus)) {//已达上限
                Message msg = new Message();
                msg.what = MSG_TOAST;
                msg.obj = mActivity.getString(R.string.emoji_count_limited);
                myHandler.sendMessage(msg);
            }
        } catch (Exception e){
        }
    }
	
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private void showMsgLongClickDialog(ChatInfo info){
		int type = info.getType();
		int msgId = info.getId();
		int status = info.getStatus();
		// Recall window in milliseconds: 120 * 1000 = 120000, which is two minutes from the
		// message time.
		int recallIntervalTime = 120*1000;
		
		Dialog mDialog = null;
		mDialog = new Dialog(mActivity, R.style.bottom_dialog);
		// One listener instance is shared by the root view, every option row and every emoji, so
		// they all react to touch the same way.
		MyVwTouchListener mMyVwTouchListener = new MyVwTouchListener(mDialog, screenWidth);
    	
		Window dialogWindow;
		View mView;
		ViewGroup.MarginLayoutParams containerParams;
    	LinearLayout container;
    	int containerMT;
    	int containerMB;
		
		mView = LayoutInflater.from(mActivity).inflate(R.layout.dialog_show_options, null, true);
		mView.setClickable(true);
		mView.setOnTouchListener(mMyVwTouchListener);
		containerMT = (int)(screenWidth*0.04f);
		containerMB = (int)(screenWidth*0.135f);
		
		// A non-empty content gets a one-line, ellipsized preview title with an edit icon. With
		// empty content the title stays hidden and the option list starts lower, at 10% of the
		// width instead of 4%. A null content throws here.
		if(info.getContent().isEmpty()==false){
			RelativeLayout titleLyt = (RelativeLayout) mView.findViewById(R.id.dialog_show_options_edit_title_lyt);
			ViewGroup.MarginLayoutParams titleLytParams = (ViewGroup.MarginLayoutParams) titleLyt.getLayoutParams(); 
			titleLytParams.setMargins(0, (int)(screenWidth*0.12f), 0, (int)(screenWidth*0.015f));
			titleLyt.setLayoutParams(titleLytParams);
			titleLyt.setVisibility(View.VISIBLE);
	        TextView titleTxt = (TextView) titleLyt.findViewById(R.id.dialog_show_options_edit_title);
	        titleTxt.setMaxWidth((int)(screenWidth*0.65f));
	        int pT = (int)(screenWidth*0f);
	        int pW = (int)(screenWidth*0.02f);
        	titleTxt.setPadding(pT, pW, pT, pW);
	        titleTxt.setGravity(Gravity.LEFT);
        	titleTxt.setBackgroundColor(0x00000000);
        	titleTxt.setSingleLine(true);
        	titleTxt.setEllipsize(TextUtils.TruncateAt.END);
	        titleTxt.setVisibility(View.VISIBLE);
	        titleTxt.setText(info.getContent());
	        titleTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTxtSize);
	        titleTxt.setTextColor(0xff888888);
	        
	        int iconL = (int)(screenWidth*0.08f);
	        int pP = (int)(screenWidth*0.017f);
	        ImageView titleIcon = (ImageView) titleLyt.findViewById(R.id.dialog_show_options_edit_title_icon);
	        ViewGroup.MarginLayoutParams ImgParams = (ViewGroup.MarginLayoutParams)titleIcon.getLayoutParams();  
	        ImgParams.width = iconL;
	        ImgParams.height = iconL;
	        ImgParams.leftMargin = (int)(screenWidth*0.008f);
	        titleIcon.setLayoutParams(ImgParams); 
	        titleIcon.setImageResource(R.drawable.edit_chat_msg);
	        titleIcon.setPadding(pP, pP, pP, pP);
	        titleIcon.setAlpha(0.5f);
	        // The edit icon uses action code -10. This keeps it apart from the option codes -2 to
	        // 6 that the rows below pass to the same listener class.
	        titleIcon.setOnClickListener(new MsgLongClickListener(mDialog, -10, info));
	        titleTxt.setOnTouchListener(mMyVwTouchListener);
	        titleTxt.setClickable(true);
		}
		else{
			containerMT = (int)(screenWidth*0.10f);
		}
		
    	container = (LinearLayout) mView.findViewById(R.id.dialog_show_options_container);
    	containerParams = (ViewGroup.MarginLayoutParams) container.getLayoutParams();  
		containerParams.setMargins(0, containerMT, 0, containerMB);
		container.setLayoutParams(containerParams);
    	
        LinearLayout.LayoutParams params = null;
        LinearLayout innerLyt = null;
        TextView textView = null;
        ImageView iconImg = null;
        
     	int p = 0;
		int pW = 0;
        float txtSize = optionTxtSize;
		int pT = 0;
		
		//添加快速回复emoji
		if(!targetUsrPhone.equals("00000311388")
		&&type==0
		&&info.getContentType() == 1
		&&searchResultMode==false){
    		EmojiUtil.EmojiLineInfo mEmojiLineInfo = EmojiUtil.getFastReplyEmoji(mActivity, myPhone);
    		
    		if(mEmojiLineInfo!=null){
    			LinearLayout replyLyt;
    			LinearLayout replyEmojiLyt;
    			String[] emojis;
    			String emoji;
    			int replyEmojiLytMW;
    			int emojiPW;
    			int emojiPT;
    			int emojiPB;
    			
    			replyLyt = new LinearLayout(mActivity);
    			replyLyt.setBackgroundResource(R.drawable.fast_reply_emoji_bg);
    			replyLyt.setOrientation(LinearLayout.VERTICAL);
    			params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    			params.gravity = Gravity.CENTER_HORIZONTAL;
    			params.bottomMargin = (int)(screenWidth*0.05f);
    			replyLyt.setLayoutParams(params);
    			container.addView(replyLyt);
    			
    			TextView titleTxt = new TextView(mActivity);
    			params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    			params.gravity = Gravity.CENTER_HORIZONTAL;
    			titleTxt.setLayoutParams(params);
    			titleTxt.setText("快速回复");
    			titleTxt.setTextColor(0xff999999);
    			titleTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize);
    			pT = (int)(screenWidth*0.05f);
    			titleTxt.setPadding(0, pT, 0, 0);
    			replyLyt.addView(titleTxt);
    			
    			replyEmojiLytMW = (int)(screenWidth*0.035f);
    			replyEmojiLyt = new LinearLayout(mActivity);
    			params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    			params.gravity = Gravity.CENTER_HORIZONTAL;
    			params.setMargins(replyEmojiLytMW, (int)(screenWidth*0f), replyEmojiLytMW, (int)(screenWidth*0f));
    			replyEmojiLyt.setLayoutParams(params);
    			
    			emojis = mEmojiLineInfo.getEmoji();
    			replyLyt.addView(replyEmojiLyt);
    			
    			// Each stored emoji is URL-decoded as UTF-8 before it is shown and sent. If one
    			// entry fails to decode, only that emoji is dropped and the others are still
    			// added.
    			for(int i=0; i<emojis.length; i++){
    				try {
    					String decodedEmoji;
    					TextView emojiTxt;
    					
    					emojiPW = (int)(screenWidth*0.029f);
    					emojiPT = (int)(screenWidth*0.04f);
    					emojiPB = (int)(screenWidth*0.06f);
    					emoji = emojis[i];
    					decodedEmoji = URLDecoder.decode(emoji, "UTF-8");
    					emojiTxt = new TextView(mActivity);
    					emojiTxt.setPadding(emojiPW, emojiPT, emojiPW, emojiPB);
    					emojiTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth*0.046f);
    					emojiTxt.setText(decodedEmoji);
    					FastReplyEmojiListener mFastReplyEmojiListener = new FastReplyEmojiListener(decodedEmoji, info, mDialog);
    					emojiTxt.setOnClickListener(mFastReplyEmojiListener);
    					emojiTxt.setOnTouchListener(mMyVwTouchListener);
    					replyEmojiLyt.addView(emojiTxt);
    				}
    				catch (Exception e) {
					}
    			}
    		}
		}

		//option
    	boolean isRecall = false;
    	int voiceDuration = 0;
    	if(info.getContentType() == 6){
    		//语音文件名最后一段为时长
    		String imgName = info.getImgName();
    		// The duration is the last "_" segment of the voice file name, up to its first dot.
    		// For example, "a_b_45.amr" gives 45. A non-numeric segment throws
    		// NumberFormatException out of this method before the dialog is shown.
    		String[] tmpStrs = imgName.split("_");
    		String tmpStr1 = tmpStrs[tmpStrs.length-1];
    		String[] tmpStrs1 = tmpStr1.split("\\.");
    		voiceDuration = Integer.parseInt(tmpStrs1[0]);
    	}
    	p = (int)(screenWidth*0.045f);
    	// pW is 30% of the width. It is used both as the icon's left margin and as the text's
    	// right padding, so a row is wide and centred. At 1080 px it is 324.
    	pW = (int)(screenWidth*0.3f);
        iconImg = null;
        int iconImgL = (int)(screenWidth*0.05f);
        int iconImgMR = (int)(screenWidth*0.03f);
        float alpha = 0.8f;
        MsgLongClickListener mMsgLongClickListener = null;
    	
        // Option codes run from -2 to 5, and rows appear in this order. The loop order also
        // matters for logic: the recall check (j == 1) must run before delete (j == 2), because
        // delete reads isRecall. Code 6 (favourite) is built after the loop.
        for(int j=-2; j<6; j++){
            innerLyt = new LinearLayout(mActivity);
            params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER_HORIZONTAL;
            innerLyt.setLayoutParams(params);
            innerLyt.setOrientation(LinearLayout.HORIZONTAL);
            iconImg = new ImageView(mActivity);
            params = new LinearLayout.LayoutParams(iconImgL, iconImgL);
            params.gravity = Gravity.CENTER_VERTICAL;
            params.rightMargin = iconImgMR;
            params.leftMargin = pW;
            iconImg.setLayoutParams(params);
            iconImg.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            iconImg.setAlpha(alpha);
            
            textView = new TextView(mActivity);
            textView.setTextColor(0xff333333);
            // Only text messages (content type 1) get an icon. Other types put pW padding on both
            // sides of the text instead, so the row keeps its width.
            if(info.getContentType() == 1){
            	innerLyt.addView(iconImg);
            	textView.setPadding(0, p, pW, p);
            }
            else{
            	textView.setPadding(pW, p, pW, p);
            }
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize);
            textView.setGravity(Gravity.CENTER);
            params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER_VERTICAL;
            textView.setLayoutParams(params);
            textView.setAlpha(0.8f);
            textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            switch(j){
	        	//语音转文字功能
	        	case -2:
	        		textView.setText("语音转文字");
	        		break;
	        		
	        	case -1:
	        		// If the voice mode is neither 1 nor 2, this label stays empty, but the row is
	        		// still added for voice messages.
	        		if(AudioUtils.getVoiceMode(mActivity)==AudioUtils.VOICE_MODE_NOMAL){
		        		textView.setText("换成听筒模式");
	        		}
	        		else if(AudioUtils.getVoiceMode(mActivity)==AudioUtils.VOICE_MODE_CALL){
		        		textView.setText("换成扬声器模式");
	        		}
	        		break;
	            case 0:
	        		textView.setText("复制");
	                iconImg.setImageResource(R.drawable.chat_oper_0);
	        		break;
	            case 1:
	        		textView.setText("撤回");
	                iconImg.setImageResource(R.drawable.chat_oper_1);
	        		break;
	            case 2:
	        		textView.setText("删除");
	                iconImg.setImageResource(R.drawable.chat_oper_2);
	        		break;
	            case 3:
	        		textView.setText("转发");
	                iconImg.setImageResource(R.drawable.chat_oper_3);
	        		break;
	            case 4:
	        		textView.setText("引用");
	                iconImg.setImageResource(R.drawable.chat_oper_4);
	        		break;
	            case 5:
	        		textView.setText("翻译");
	                iconImg.setImageResource(R.drawable.chat_oper_5);
	        		break;
            }
            innerLyt.addView(textView);
            mMsgLongClickListener = new MsgLongClickListener(mDialog, j, info);
            innerLyt.setOnClickListener(mMsgLongClickListener);
            innerLyt.setOnTouchListener(mMyVwTouchListener);
            // Rules for type 1: speaker toggle, quote and translate also require status 1, and
            // recall is offered only here. Type 0 skips those status checks and always shows
            // delete.
            if(type==1){
            	//听筒/扬声器切换
            	if(j==-1
        		&&info.getContentType() == 6
        		&&status==1){
            		container.addView(innerLyt);
            	}
            	//语音转文字
            	else if(j==-2
            	&&info.getContentType() == 6
            	&&voiceDuration<=MyApplication.VOICE_TO_TXT_DURATION){
            		container.addView(innerLyt);
            	}
            	//复制
            	else if(j==0
            	&&info.getContentType() != 6){
            		container.addView(innerLyt);
            	}
            	//撤回
            	else if(j==1){
            		if(status==1
            		&&msgId!=0
            		&&!searchResultMode){
		        		Date curDate = new Date(System.currentTimeMillis());
		        		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA);
			    		long recDateL;
			    		long curDateL;
			    		try {
			    			// info.getTime() must read as yyyyMMddHHmmss in the device's default
			    			// time zone. If it does not parse, recall is silently hidden, and
			    			// isRecall stays false, so delete is shown instead.
			    			recDateL = formatter.parse(String.valueOf(info.getTime())).getTime();
			    			curDateL = curDate.getTime();
			    			if(curDateL-recDateL < recallIntervalTime
			    			&&targetUsrPhone.equals("00000311388")==false){
			    				container.addView(innerLyt);
			    				isRecall = true;
			    			}
						} catch (Exception e) {
						}
            		}
            	}
            	//可撤回时不显示删除
            	else if(j==2){
            		// Recall and delete are mutually exclusive. Delete appears only when the
            		// recall row was not added above.
            		if(isRecall==false)
	    				container.addView(innerLyt);
            	}
            	//转发
            	else if(j==3
        		&&info.getContentType() == 1){
            		container.addView(innerLyt);
            	}
            	//引用
            	else if(j==4
            	&&searchResultMode==false
            	&&status==1
            	&&(info.getContentType() == 1
            	||info.getContentType() == 6)){
            		if(targetUsrPhone.equals("00000311388")==false){
                        container.addView(innerLyt);
            		}
            	}
            	//翻译
            	else if(j==5
            	&&status==1
            	&&info.getContentType() == 1
            	&&targetUsrPhone.equals("00000311388")==false){
            		container.addView(innerLyt);
            	}
            }
            else if(type==0){
            	//听筒/扬声器切换
            	if(j==-1
            	&&info.getContentType() == 6){
            		container.addView(innerLyt);
            	}
            	//语音转文字
            	else if(j==-2
            	&&info.getContentType() == 6
            	&&voiceDuration<=MyApplication.VOICE_TO_TXT_DURATION){
            		container.addView(innerLyt);
            	}
            	//复制
            	else if(j==0&&info.getContentType() != 6){
            		container.addView(innerLyt);
            	}
            	else if(j==2){
	    			container.addView(innerLyt);
            	}
            	else if(j==3
        		&&info.getContentType() == 1){
            		container.addView(innerLyt);
            	}
            	else if(j==4
                &&searchResultMode==false
                &&(info.getContentType() == 1 
                || info.getContentType() == 6)){
            		if(targetUsrPhone.equals("00000311388")==false){
                        container.addView(innerLyt);
            		}
            	}
            	else if(j==5
            	&&info.getContentType() == 1
            	&&targetUsrPhone.equals("00000311388")==false){
            		container.addView(innerLyt);
            	}
            }
        }
        
        //收藏功能
    	innerLyt = new LinearLayout(mActivity);
    	params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	    params.gravity = Gravity.CENTER_HORIZONTAL;
	    innerLyt.setLayoutParams(params);
	    innerLyt.setOrientation(LinearLayout.HORIZONTAL);
	    iconImg = new ImageView(mActivity);
        params = new LinearLayout.LayoutParams(iconImgL, iconImgL);
        params.gravity = Gravity.CENTER_VERTICAL;
        params.rightMargin = iconImgMR;
        params.leftMargin = pW;
        iconImg.setLayoutParams(params);
        iconImg.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        iconImg.setImageResource(R.drawable.chat_oper_6);
        iconImg.setAlpha(alpha);
        textView = new TextView(mActivity);
        textView.setTextColor(0xff333333);
        
        if(info.getContentType() == 1){
        	innerLyt.addView(iconImg);
        	textView.setPadding(0, p, pW, p);
        }
        else{
        	textView.setPadding(pW, p, pW, p);
        }
        
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize);
        textView.setGravity(Gravity.CENTER);
        params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_VERTICAL;
        textView.setLayoutParams(params);
        textView.setAlpha(0.8f);
        textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        // The label and colour reflect the favourite state stored locally for this message number.
        // The same action code 6 is used for both adding and removing the favourite.
        if(ChatInfoLocalHelper.getChatEnshrined(mActivity, myPhone, targetUsrPhone, info.getNum())){
        	textView.setTextColor(cancelEnshrinedColor);
        	textView.setText("取消收藏");
        }
        else{
        	textView.setText("收藏");
        	textView.setTextColor(0xff333333);
        }
        innerLyt.addView(textView);
        // The favourite row is never added for the fixed target number, even though its listener
        // is still attached.
        if(targetUsrPhone.equals("00000311388")==false){
        	container.addView(innerLyt);
        }
        mMsgLongClickListener = new MsgLongClickListener(mDialog, 6, info);
        innerLyt.setOnClickListener(mMsgLongClickListener);
        innerLyt.setOnTouchListener(mMyVwTouchListener);
        
        container.setOnTouchListener(mMyVwTouchListener);
        mDialog.setContentView(mView);
        mDialog.setCanceledOnTouchOutside(true);
        mDialog.setCancelable(true);
        mDialog.show();
        // The width and bottom gravity are applied after show(), so the sheet spans the full
        // screen width and sits at the bottom.
        dialogWindow = mDialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = (int)(screenWidth*1f);
        lp.gravity = Gravity.BOTTOM;
        dialogWindow.setAttributes(lp);
        // On Lollipop and later the window draws behind the system bars, with a transparent status
        // bar and dark status icons. If any step fails, the exception is swallowed and the dialog
        // keeps the margins set earlier.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
        	try{
				dialogWindow.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
				// Integer.MIN_VALUE is the top bit, which is the value of the flag named alongside
				// it.
				dialogWindow.addFlags(Integer.MIN_VALUE);//FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS
				dialogWindow.setStatusBarColor(Color.TRANSPARENT);
				dialogWindow.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR|View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN|View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
				dialogWindow.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
				//为导航栏留出空间
				containerParams.setMargins(0, containerMT, 0, navigationBarH+containerMB);
				container.setLayoutParams(containerParams);
			} catch(Exception e){
			}
        }
		dialogWindow.setWindowAnimations(R.style.dialogWindowAnim3);
	}
	
	public void setSearchResultMode(boolean mode){
		searchResultMode = mode;
	}

	/**
	 * Removes only the last entry whose number matches, scanning from the end. A missing number
	 * leaves the list unchanged.
	 */
	private void removeItem(int num){
		try{
			for(int i=mData.size()-1; i>=0; i--){
				ChatInfo chatInfo = mData.get(i);
				if(chatInfo.getNum()==num){
					mData.remove(chatInfo);
					return;
				}
			}
			return;
		} catch(Exception e){
		}
	}

	/**
	 * Single-button confirmation sheet. The flag is passed unchanged to ConfirmAgainListener,
	 * which acts on info when the button is tapped. The sheet closes on back press or a touch
	 * outside.
	 */
	private void showConfirmAgainDialog(String titleStr, String btn, ChatInfo info, int flag){
		View mView = LayoutInflater.from(mActivity).inflate(R.layout.dialog_show_options, null, true);
		int iconL = (int)(screenWidth*0.08f);
		View icon = mView.findViewById(R.id.dialog_show_options_icon);
		ViewGroup.MarginLayoutParams iconParams = (ViewGroup.MarginLayoutParams) icon.getLayoutParams();
		iconParams.width = iconL;
		iconParams.height = iconL;
		iconParams.topMargin = (int)(screenWidth*0.12f);
		icon.setLayoutParams(iconParams);
		icon.setBackgroundResource(R.drawable.dialog_confirm_icon);
		icon.setVisibility(View.VISIBLE);
		
		int titleMT = (int)(screenWidth*0.06f);
		TextView title = (TextView) mView.findViewById(R.id.dialog_show_options_title);
		title.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTxtSize);
		title.setPadding(0, titleMT, 0, 0);
		title.setVisibility(View.VISIBLE);
		title.setText(titleStr);
		title.setTextColor(0xff666666);
		
		int dividerMW = (int)(screenWidth*0.05f);
		View divider = mView.findViewById(R.id.dialog_show_options_divider);
		divider.setVisibility(View.VISIBLE);
		ViewGroup.MarginLayoutParams dividerParams = (ViewGroup.MarginLayoutParams) divider.getLayoutParams();
		dividerParams.height = 7;
		dividerParams.setMargins(dividerMW, 0, dividerMW, 0);
		divider.setLayoutParams(dividerParams);
		// The divider ends up GONE, so its size and margins take no space.
		divider.setVisibility(View.GONE);
		
		int containerMB = (int)(screenWidth*0.04f);
		LinearLayout container = (LinearLayout) mView.findViewById(R.id.dialog_show_options_container);
		ViewGroup.MarginLayoutParams containerParams = (ViewGroup.MarginLayoutParams) container.getLayoutParams();
		containerParams.setMargins(0, 0, 0, containerMB);
		container.setLayoutParams(containerParams);
		
		Dialog mDialog = new Dialog(mActivity, R.style.bottom_dialog);
		int p1 = (int)(screenWidth*0.08f);
		int p2 = (int)(screenWidth*0.1f);
		TextView textView = new TextView(mActivity);
		textView.setTextColor(0xff333333);
		textView.setPadding(0, p1, 0, p2);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTxtSize);
		textView.setGravity(Gravity.CENTER);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		textView.setLayoutParams(params);
		textView.setText(btn);
		textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		textView.setAlpha(0.8f);
		textView.setOnClickListener(new ConfirmAgainListener(mDialog, info, flag));
		container.addView(textView);
		
		mDialog.setContentView(mView);
		mDialog.setCanceledOnTouchOutside(true);
		mDialog.setCancelable(true);
		mDialog.show();
		Window dialogWindow = mDialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.width = (int)(screenWidth*1f);
		lp.gravity = Gravity.BOTTOM;
		dialogWindow.setAttributes(lp);
		try{
			if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
				dialogWindow.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
				dialogWindow.addFlags(Integer.MIN_VALUE);//FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS
				dialogWindow.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR|View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN|View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
				dialogWindow.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
				//为导航栏留出空间
				containerParams.setMargins(0, 0, 0, navigationBarH+containerMB);
				container.setLayoutParams(containerParams);
			}
		} catch(Exception e){
		}
		dialogWindow.setWindowAnimations(R.style.dialogWindowAnim3);
	}

    /**
     * Holds the adapter weakly so the conversion thread does not keep it alive; if it has been
     * collected the conversion is skipped.
     */
    private static class VoiceToTxtRunnable implements Runnable {
        private WeakReference<ChatMsgAdapter> reference;
        private ChatInfo info;

        VoiceToTxtRunnable(ChatInfo info, ChatMsgAdapter mChatMsgAdapter) {
            reference = new WeakReference<>(mChatMsgAdapter);
            this.info = info;
        }

        @Override
        public void run() {
            ChatMsgAdapter mChatMsgAdapter = reference.get();
            if (mChatMsgAdapter != null) {
                mChatMsgAdapter.voiceToTxt(info);
            }
        }
    }

    /**
     * Three paths: converted text exists (show it), no text yet and network available (placeholder
     * plus background conversion), or no network (toast only). Every path except the last marks
     * the message played, both in storage and on the ChatInfo.
     */
    private void clickVoiceToTxt(ChatInfo info) {
        try {
            // Text already converted and shown: a click only marks the voice message played; it
            // does not hide the text.
            if (showVoiceTxtList.contains(info.getImgName()) && voiceTxtMap.containsKey(info.getImgName())) {
                ChatInfoLocalHelper.setVoicePlayed(mActivity, myPhone, targetUsrPhone, info.getNum());
                info.setVoicePlayed(true);
                notifyDataSetChanged();
            } else if (!showVoiceTxtList.contains(info.getImgName()) && voiceTxtMap.containsKey(info.getImgName())) {
                //first set show flag
                showVoiceTxtList.add(info.getImgName());
                ChatInfoLocalHelper.setVoicePlayed(mActivity, myPhone, targetUsrPhone, info.getNum());
                info.setVoicePlayed(true);
                notifyDataSetChanged();
            } else if (MyNetWorkUtil.isNetworkAvailable(mActivity)) {
                //first set show flag
                if (!showVoiceTxtList.contains(info.getImgName())) {
                    showVoiceTxtList.add(info.getImgName());
                }
                // The placeholder makes the row show text at once, and because the key now exists,
                // further clicks take the first two branches instead of starting another
                // conversion thread.
                voiceTxtMap.put(info.getImgName(), "···");//first set default text
                ChatInfoLocalHelper.setVoicePlayed(mActivity, myPhone, targetUsrPhone, info.getNum());
                info.setVoicePlayed(true);
                notifyDataSetChanged();

                // The conversion runs off the UI thread; the row was already refreshed with the
                // placeholder above.
                new Thread(new VoiceToTxtRunnable(info, this)).start();
            } else
                MyToastUtil.showToast(mActivity, mActivity.getString(R.string.network_unusable), screenWidth);
        } catch (Exception e) {
        }
    }

    /**
     * MSG_SHOW_PROGRESS goes out before decoding, MSG_QRCODE_RESULT carries the decode result,
     * and MSG_CLOSE_PROGRESS is always sent from finally, even when decoding throws.
     */
    private void runScanQrCode(Bitmap bmp) {
        try {
            myHandler.sendEmptyMessage(MSG_SHOW_PROGRESS);

            Message msg = new Message();
            msg.what = MSG_QRCODE_RESULT;
            msg.obj = QrCodeUtil.syncDecodeQRCode(bmp);//decode QR Code
            myHandler.sendMessage(msg);

        } catch (Exception e) {
        } finally {
            myHandler.sendEmptyMessage(MSG_CLOSE_PROGRESS);
        }
    }


    @TargetApi(Build.VERSION_CODES.Q)
    private void runFileDownload(String fileName, String fileUrl) {
        InputStream is = null;
        FileOutputStream fos = null;
        BufferedInputStream bis = null;
        File tempFile = null;
        File file = null;
        try {
            try {
                myHandler.sendEmptyMessage(MSG_SHOW_PROGRESS);

                HttpURLConnection con = (HttpURLConnection) new URL(fileUrl)
                        .openConnection();
                // 设置请求超时为5秒
                con.setConnectTimeout(5 * 1000);
                // 设置下载的路径
                String tempFileName = fileName + ".tmp";
                tempFile = fileInDir(mActivity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "/" + tempFileName);
                file = fileInDir(mActivity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "/" + fileName);
                // Removes leftovers from an earlier attempt so the rename below does not meet an
                // old file.
                tempFile.delete();
                file.delete();
                // 获取网络输入流
                is = con.getInputStream();
                // 创建文件输出流
                fos = new FileOutputStream(tempFile);
                // 创建缓冲区
                bis = new BufferedInputStream(is);
                byte[] buffer = new byte[1024];
                int len;
                while ((len = bis.read(buffer)) != -1) {
                    fos.write(buffer, 0, len);
                }

                tempFile.renameTo(file);

                // Before Android Q the copy goes straight to a folder on external storage; from Q
                // on it is inserted through MediaStore Downloads, which needs no storage path.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    File fileDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), "/sampleapp/");
                    File file1 = fileInDir(fileDir, fileName);
                    MyFileUtil.copyfile(file, file1);

                    Message msg = new Message();
                    msg.what = MSG_TOAST;
                    msg.obj = "文件路径为：sampleapp/" + fileName;
                    myHandler.sendMessage(msg);

                } else {
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.Downloads.DISPLAY_NAME, fileName);
                    values.put(MediaStore.Downloads.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS);
                    Uri extrenalUri = MediaStore.Downloads.EXTERNAL_CONTENT_URI;
                    ContentResolver resolver = mActivity.getContentResolver();
                    Uri insertUri = resolver.insert(extrenalUri, values);
                    MyFileUtil.copyfile(mActivity, file, insertUri);

                    Message msg = new Message();
                    msg.what = MSG_TOAST;
                    msg.obj = "文件路径为：Download/" + fileName;
                    myHandler.sendMessage(msg);
                }

                // Only the shared copy is kept; the private files are removed once it is
                // published.
                tempFile.delete();
                file.delete();

            } catch (Exception e) {
                if (tempFile != null) {
                    try {
                        tempFile.delete();
                    } catch (Exception e1) {
                    }
                }
                if (file != null) {
                    try {
                        file.delete();
                    } catch (Exception e1) {
                    }
                }
            }
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception e) {
                }
            }
            if (bis != null) {
                try {
                    bis.close();
                } catch (Exception e) {
                }
            }
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {
                }
            }

            myHandler.sendEmptyMessage(MSG_CLOSE_PROGRESS);
        }
    }

    /**
     * Resolves name under baseDir and throws IOException if it escapes that directory. When
     * baseDir is null no check is made and the File is relative to the working directory.
     */
    private static File fileInDir(File baseDir, String name) throws IOException {
        File f = new File(baseDir, name);
        if (baseDir != null) {
            String base = baseDir.getCanonicalPath();
            // The canonical path must start with the base plus a separator, so a sibling such as
            // "Download2" cannot pass as inside "Download", and a name like "/../x" that resolves
            // outside is rejected. A name that resolves to the base itself also fails.
            if (!f.getCanonicalPath().startsWith(base + File.separator)) {
                throw new IOException("invalid file name: " + name);
            }
        }
        return f;
    }

    //save video to album
    private void runUsrDownload(String videoPath) {
        try {
            boolean r;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                r = VideoUtil.saveVideoAfterQ(mActivity, videoPath);
            } else {
                r = VideoUtil.saveVideoToAlbumBeforeQ(mActivity, videoPath);
            }

            Message msg1 = new Message();
            msg1.what = MSG_TOAST;
            if (r)
                msg1.obj = "保存成功";
            else
                msg1.obj = "保存失败";
            myHandler.sendMessage(msg1);

        } catch (Exception e) {
        }
    }

    //check allow share img
    private void runCheckAllowShare(String imgName) {
        try {
            String getImgUrl = "https://sampleapp.example/memory/check_allow_share?phone=" + myPhone + "&security=" +
                    MyAppSecurityUtil.createSecurityKey(myPhone) + "&img=" + imgName;
            String getImgResult = GetDataFromServer.getAesStringFromServer(getImgUrl);
            JSONObject mJO = (JSONObject) new JSONObject(getImgResult).get("imgInfo");

            String mStatus = mJO.getString("status");//"3300"
            if ("3300".equals(mStatus)) {
                //0: usr forbid share , 1 : allow , -1 : img deleted
                int flag = mJO.getInt("flag");
                if (flag == -1) {
                    Message msg1 = new Message();
                    msg1.what = MSG_TOAST;
                    msg1.obj = mActivity.getString(R.string.img_be_deleted);
                    myHandler.sendMessage(msg1);
                } else if (flag == 0) {
                    Message msg1 = new Message();
                    msg1.what = MSG_TOAST;
                    msg1.obj = mActivity.getString(R.string.hint_not_allow_share);
                    myHandler.sendMessage(msg1);
                } else if (flag == 1) {
                    Message msg1 = new Message();
                    // Sharing allowed: MSG_SHARE_IMG carries the image name back for the next step.
                    msg1.what = MSG_SHARE_IMG;
                    msg1.obj = imgName;
                    myHandler.sendMessage(msg1);
                }
            }

        } catch (Exception e) {
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void showEnshrinedHintDialog(CommunityActivity mActivity) {
        try {
            //screen width
            final int screenWidth = mActivity.screenWidth;
            final int navigationBarH = mActivity.navigationBarH;

            final Dialog mDialog = new Dialog(mActivity, R.style.bottom_dialog);
            MyVwTouchListener myVwTouchListener = new MyVwTouchListener(mDialog, screenWidth);
            View mView = LayoutInflater.from(mActivity).inflate(R.layout.dialog_show_options, null, true);

            mView.setBackgroundResource(R.drawable.dialog_bg20);
            mView.setClickable(true);

            // With a 1080 px wide screen the icon is 86 px square (0.08 × 1080 = 86.4, truncated)
            // with a 129 px top margin.
            int iconL = (int) (screenWidth * 0.08F);
            View icon = mView.findViewById(R.id.dialog_show_options_icon);
            ViewGroup.MarginLayoutParams iconParams = (ViewGroup.MarginLayoutParams) icon.getLayoutParams();
            iconParams.width = iconL;
            iconParams.height = iconL;
            iconParams.topMargin = (int) (screenWidth * 0.12F);
            icon.setLayoutParams(iconParams);
            icon.setBackgroundResource(R.drawable.enshrined);
            icon.setAlpha(0.66F);
            icon.setVisibility(View.VISIBLE);

            //title txt view
            TextView titleTxt = (TextView) mView.findViewById(R.id.dialog_show_options_title);
            int conatainerMT = (int) (screenWidth * 0.0F);
            int containerMB = (int) (screenWidth * 0.15F);
            int titleTxtMW = (int) (screenWidth * 0.2F);
            ViewGroup.MarginLayoutParams titleParams = (ViewGroup.MarginLayoutParams) titleTxt.getLayoutParams();
            titleParams.setMargins(titleTxtMW, (int) (screenWidth * 0.05F), titleTxtMW, (int) (screenWidth * 0.01F));
            int titleTxtPW = (int) (screenWidth * 0.045F);
            int titleTxtPT = (int) (screenWidth * 0.03F);
            titleTxt.setPadding(titleTxtPW, 0, titleTxtPW, 0);
            titleTxt.setLayoutParams(titleParams);
            titleTxt.setVisibility(View.VISIBLE);
            titleTxt.setText("收藏成功");
            // The size is in pixels, so the text scales with screen width rather than density: 0.035 ×
            // 1080 gives about 37.8 px.
            titleTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth * 0.035F);
            titleTxt.setTextColor(-7833771);
            titleTxt.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

            LinearLayout conatainer = (LinearLayout) mView.findViewById(R.id.dialog_show_options_container);
            ViewGroup.MarginLayoutParams containerParams = (ViewGroup.MarginLayoutParams) conatainer.getLayoutParams();
            containerParams.setMargins(0, conatainerMT, 0, containerMB);
            conatainer.setLayoutParams(containerParams);

            float optionTxtSize = screenWidth * 0.032F;
            int p = (int) (screenWidth * 0.045F);
            TextView textView = new TextView(mActivity);
            textView.setTextColor(0xFF666666);
            textView.setPadding(0, p, 0, p);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, optionTxtSize);
            textView.setGravity(Gravity.CENTER);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER_HORIZONTAL;
            textView.setLayoutParams(params);
            textView.setText("点击“聊天页面>右上角更多>收藏”查看");
            conatainer.addView(textView);
            mView.setOnTouchListener(myVwTouchListener);
            textView.setOnTouchListener(myVwTouchListener);
            titleTxt.setOnTouchListener(myVwTouchListener);
            icon.setOnTouchListener(myVwTouchListener);

            mDialog.setContentView(mView);

            mDialog.setCanceledOnTouchOutside(true);//外部点击取消
            mDialog.setCancelable(true);
            mDialog.show();

            //set width ,bottom of screen
            Window w = mDialog.getWindow();
            WindowManager.LayoutParams lp = w.getAttributes();
            // The dialog spans the full screen width and sits at the bottom.
            lp.width = (int) (screenWidth * 1.0F);
            lp.gravity = Gravity.BOTTOM;
            w.setAttributes(lp);

            //reset status bar
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                try {
                    w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                    w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    w.setStatusBarColor(Color.TRANSPARENT);

                    w.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

                    // A translucent navigation bar lets the window draw beneath it, so the bottom
                    // margin grows by its height: 162 + 126 = 288 px for a 1080 px screen and a
                    // 126 px bar.
                    w.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                    // The margins must be set again here; the earlier call above used only
                    // containerMB.
                    containerParams.setMargins(0, conatainerMT, 0, containerMB + navigationBarH);
                    conatainer.setLayoutParams(containerParams);
                } catch (Exception e) {
                }
            }
            w.setWindowAnimations(R.style.dialogWindowAnim3);

        } catch (Exception e) {
        }
    }


    public void setEnshrineListener(EnshrinedDialog.EnshrineListener mEnshrineListener) {
        this.mEnshrineListener = mEnshrineListener;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void showTranslateDialog(ChatInfo info) {
        View mView = LayoutInflater.from(mActivity).inflate(R.layout.dialog_show_options, null, true);

        {
            TextView titleTxt = (TextView) mView.findViewById(R.id.dialog_show_options_title);
            ViewGroup.MarginLayoutParams mParams;
            int containerMT = (int) (screenWidth * 0.04F);
            int containerMB = (int) (screenWidth * 0.15F);
            if (!info.getContent().isEmpty()) {
                mParams = (ViewGroup.MarginLayoutParams) titleTxt.getLayoutParams();
                mParams.setMargins((int) (screenWidth * 0.15F),
                        (int) (screenWidth * 0.16F), (int) (screenWidth * 0.15F),
                        (int) (screenWidth * 0.015F));
                int titleTxtPW = (int) (screenWidth * 0.045F);
                int titleTxtPT = (int) (screenWidth * 0.04F);
                titleTxt.setPadding(0, 0, 0, 0);
                titleTxt.setLayoutParams(mParams);
                titleTxt.setGravity(Gravity.LEFT);
                titleTxt.setVisibility(View.VISIBLE);
                titleTxt.setText(info.getContent());
                titleTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, (titleTxtSize));
                titleTxt.setLineSpacing(screenWidth * 0.013F, 1.0F);
                titleTxt.setTextColor(0xFF887755);
                // Long messages are cut to 12 lines with an ellipsis so the options stay on
                // screen.
                titleTxt.setMaxLines(12);
                titleTxt.setEllipsize(TextUtils.TruncateAt.END);// 多余部分，末端省略
            } else {
                titleTxt.setVisibility(View.GONE);
                containerMT = (int) (screenWidth * 0.1F);
            }

            LinearLayout container = (LinearLayout) mView.findViewById(R.id.dialog_show_options_container);
            mParams = (ViewGroup.MarginLayoutParams) container.getLayoutParams();
            mParams.setMargins(0, containerMT, 0, containerMB);
            container.setLayoutParams(mParams);

            //button txt size
            float txtSize = optionTxtSize;
            Dialog mDialog = new Dialog(mActivity, R.style.bottom_dialog);
            MyVwTouchListener myVwTouchListener = new MyVwTouchListener(mDialog, screenWidth);

            {
                {
                    int p = (int) (screenWidth * 0.05F);
                    TextView textView = new TextView(mActivity);
                    textView.setTextColor(0xFF333333);
                    textView.setPadding(0, p, 0, p);
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize);
                    textView.setGravity(Gravity.CENTER);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    textView.setLayoutParams(params);
                    textView.setAlpha(0.8F);
                    textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                    textView.setText("翻译成英文");
                    // Each option gets the dialog along with the target language code, "en" here
                    // and "zh" below.
                    textView.setOnClickListener(new TranslateListener(info, "en", mDialog));
                    textView.setOnTouchListener(myVwTouchListener);
                    container.addView(textView);
                }

                {
                    int p = (int) (screenWidth * 0.05F);
                    TextView textView = new TextView(mActivity);
                    textView.setTextColor(0xFF333333);
                    textView.setPadding(0, p, 0, p);
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize);
                    textView.setGravity(Gravity.CENTER);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    textView.setLayoutParams(params);
                    textView.setAlpha(0.8F);
                    textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                    textView.setText("翻译成中文");
                    textView.setOnClickListener(new TranslateListener(info, "zh", mDialog));
                    textView.setOnTouchListener(myVwTouchListener);
                    container.addView(textView);
                }
            }

            mView.setClickable(true);
            mView.setOnTouchListener(myVwTouchListener);
            mDialog.setContentView(mView);

            mDialog.setCanceledOnTouchOutside(true);//外部点击取消
            mDialog.setCancelable(true);
            mDialog.show();

            //set width ,bottom of screen
            Window w = mDialog.getWindow();
            WindowManager.LayoutParams lp = w.getAttributes();
            lp.width = (int) (screenWidth * 1.0F);
            lp.gravity = Gravity.BOTTOM;
            w.setAttributes(lp);

            //reset status bar
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                try {
                    w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                    w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    w.setStatusBarColor(Color.TRANSPARENT);

                    w.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

                    w.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                    // Same navigation bar compensation as in the hint dialog; mParams now refers
                    // to the container's parameters, not the title's.
                    mParams.setMargins(0, containerMT, 0, navigationBarH + containerMB);
                    container.setLayoutParams(mParams);
                } catch (Exception e) {

                }
            }
            w.setWindowAnimations(R.style.dialogWindowAnim3);
        }
    }

    /**
     * Blocks until the translation call returns, with the source language detected ("auto").
     * MSG_SHOW_TRANSLATE_RESULT carries a Bundle with the original "content" and the "result"; an exception sends
     * nothing.
     */
    private void translate(ChatInfo info, String toLan) {
        try {
            BaiduTranslate mBaiduTranslate = new BaiduTranslate();
            String resultString = mBaiduTranslate.translateHttpClientGet(info.getContent(), "auto", toLan);
            Bundle mBundle = new Bundle();
            mBundle.putString("content", info.getContent());
            mBundle.putString("result", resultString);
            Message msg1 = new Message();
            msg1.obj = mBundle;
            msg1.what = MSG_SHOW_TRANSLATE_RESULT;
            myHandler.sendMessage(msg1);
        } catch (Exception e) {
        }
    }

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
                myHandler.sendEmptyMessage(MSG_REFRESH_DATA);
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
            // replaced by the list that setChatMsgStatus returns, and MSG_REFRESH_DATA redraws it.
            mData = ChatInfoLocalHelper.setChatMsgStatus(mActivity,myPhone,
                    targetUsrPhone,num,2,mData);
            myHandler.sendEmptyMessage(MSG_REFRESH_DATA);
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
                myHandler.sendEmptyMessage(MSG_REFRESH_DATA);
            }
        }catch (Exception e){
            mData = ChatInfoLocalHelper.setChatMsgStatus(mActivity,myPhone,targetUsrPhone,num,2,mData);
            myHandler.sendEmptyMessage(MSG_REFRESH_DATA);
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
            String imgUrl = "";
            mySocketClient.sendImgBmp(targetUsrPhone,chatFlag,imgName,imgUrl,uniqContentFlag);
        }catch (Exception e){
            mData = ChatInfoLocalHelper.setChatMsgStatus(mActivity,myPhone,targetUsrPhone,num,2,mData);
            myHandler.sendEmptyMessage(MSG_REFRESH_DATA);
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
                case MSG_REFRESH_DATA:
                    //刷新消息对话
                    notifyDataSetChanged();
                    break;
                case MSG_OPEN_IMG:
                    //显示大图
                    MyCommunityItemInfo myItemInfo = (MyCommunityItemInfo) msg.obj;
                    showImgDialog(myItemInfo);
                    break;
                case MSG_OPEN_EVENT:
                    //启动活动详情
                    JSONObject eventJo = (JSONObject)msg.obj;
                    showEventDialog(eventJo);
                    break;
                case MSG_TOAST:
                    //弹出吐司消息
                    MyToastUtil.showToast(mActivity,String.valueOf(msg.obj),screenWidth);
                    break;
                case MSG_GET_EVENT_FINISH:
                    //重置获取活动信息锁变量
                    gettingEventInfo = false;
                    break;
                case MSG_SHOW_TRANSLATE_RESULT:
                    showTranslateResultDialog((Bundle) msg.obj);
                    break;
                case MSG_REFRESH_EMOJI:
                    if(mRefreshEmojiList != null)
                        mRefreshEmojiList.refresh();
                    break;
                case MSG_SHARE_IMG:
                    ShareChatListSemiDialog mShareChatListSemiDialog = new ShareChatListSemiDialog(mActivity);
                    mShareChatListSemiDialog.setImgName(String.valueOf(msg.obj));
                    mShareChatListSemiDialog.setContentType(10);
                    mShareChatListSemiDialog.showDialog();
                    break;
                case MSG_AI_VOICE:
                    Bundle bd = (Bundle) msg.obj;
                    String voicePath = bd.getString("voicePath");
                    String voiceName = bd.getString("voiceName");
                    mActivity.playChatMediaOfMsg("",voicePath,voiceName,null);
                    break;
                case MSG_SHOW_ANSWER:
                    String answerJson = String.valueOf(msg.obj);
                    QuestionAnswerDialog mQuestionAnswerDialog= new QuestionAnswerDialog(mActivity);
                    // The reply must hold data.questions as an array, or the case ends in the
                    // swallowed exception.
                    JSONObject mJSONObjectAll = new JSONObject(answerJson);
                    mQuestionAnswerDialog.showDialog(mJSONObjectAll.getJSONObject("data").getJSONArray("questions"));
                    break;
                case MSG_SHOW_PROGRESS:
                    // The progress dialog is shown with a limit of 60000 ms, so it does not stay
                    // up indefinitely if MSG_CLOSE_PROGRESS never arrives.
                    mMyProgressDialog.showProgress(60000);
                    break;
                case MSG_CLOSE_PROGRESS:
                    mMyProgressDialog.closeProgressWithMinInterval();
                    break;
                case MSG_QRCODE_RESULT:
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

    /**
     * Runs the share check off the UI thread, holding the adapter only through a weak reference.
     */
    private static class CheckAllowShareRunnable implements Runnable {

        CheckAllowShareRunnable(String imgName, ChatMsgAdapter mChatMsgAdapter) {
            this.imgName = imgName;
            reference = new WeakReference<ChatMsgAdapter>(mChatMsgAdapter);
        }

        @Override
        public void run() {
            // 获取ChatMsgAdapter的强引用
            ChatMsgAdapter imagesNearAdapter = reference.get();
            imagesNearAdapter.runCheckAllowShare(imgName);
        }

        private String imgName;
        private WeakReference<ChatMsgAdapter> reference;
    }

    private class AiVoiceSpeakListener implements View.OnClickListener {
        ChatInfo info;

        AiVoiceSpeakListener(ChatInfo info) {
            this.info = info;
        }

        @Override
        public void onClick(View v) {
            try {
                new VibratorUtil(mActivity).startVibrator();
                int msgId = info.getId();
                String content = info.getContent();
                // This exact fixed message text plays a prerecorded file instead of being
                // synthesized. Any other content goes through text-to-speech.
                if ("\u4f60\u597d\uff0c\u6211\u53eb\u5c0f\u642d\uff0c\u4f60\u7684AI\u95ee\u7b54\u52a9\u624b\ud83c\udf08\u6211\u53ef\u4ee5\u4e3a\u4f60\u89e3\u7b54\u5b66\u4e60\u548c\u751f\u6d3b\u4e2d\u7684\u5404\u7c7b\u95ee\u9898\uff0c\u5e2e\u4f60\u7f16\u5199\u6587\u6848\uff0c\u6216\u662f\u548c\u4f60\u4e00\u8d77\u4ea4\u6d41\u548c\u7ec3\u4e60\u82f1\u8bed\ud83e\udd70\u5feb\u6765\u8bd5\u8bd5\u5427".equals(content)) {
                    mActivity.playChatMediaOfMsg("https://aiaudio.example/ai_welcome_voice.mp3", "", "ai_welcome_voice.mp3", null);
                } else {
                    content = StringUtil.getStrBeforeCreateVoice(content);
                    // After preparation, content over 1000 characters is not spoken at all, and
                    // the click does nothing.
                    if (content.length() <= 1000) {
                        // 正在播放TTS结果时，停止播放
                        if (mTxtToVoiceUtil != null && mTxtToVoiceUtil.isSpeaking()) {
                            // playingId is reset before stop() so the running playback is no
                            // longer treated as the current message.
                            mTxtToVoiceUtil.playingId = -1;
                            mTxtToVoiceUtil.stop();
                        }

                        // The name joins phone and message id, for example phone "A" and id 42
                        // give "A_42.mp3".
                        String voiceName = myPhone + "_" + msgId + ".mp3";
                        File file = YoudaoUtil.checkLocalVoiceFile(mActivity, myPhone, msgId);
                        if (file != null && file.exists()) {    // 本地存在语音文件就播放
                            mActivity.playChatMediaOfMsg("", file.getAbsolutePath(), voiceName, null);
                        } else {        // 本地不存在语音文件
                            boolean isExistOnYoudao = ChatInfoLocalHelper.getAiVoice(mActivity, myPhone, targetUsrPhone, msgId);
                            if (isExistOnYoudao) {      // 有道已存在语音文件？播放在线网址
                                mActivity.playChatMediaOfMsg(YoudaoUtil.getUrl(myPhone, msgId), "", voiceName, null);
                                // Flag 2 is used when the online copy is already playing; the
                                // worker only converts in the background.
                                new Thread(new YouDaoTxtToAudioRunnable(ChatMsgAdapter.this, msgId, content, 2)).start();
                            } else {        // 有道不存在语音文件？同时转换和播放
                                // Flag 1 is used when no copy exists yet, so the worker must both
                                // convert and play.
                                new Thread(new YouDaoTxtToAudioRunnable(ChatMsgAdapter.this, msgId, content, 1)).start();
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // Any failure is shown to the user as a toast with the exception message.
                MyToastUtil.showToast(mActivity, e.getMessage(), screenWidth);
            }
        }
    }

    private class BurnMsgContentClickListener implements View.OnClickListener {
        private ChatInfo info;
        private TextView txt;

        BurnMsgContentClickListener(ChatInfo info, TextView txt) {
            this.info = info;
            this.txt = txt;
        }

        @Override
        public void onClick(final View v) {
            // The list refresh must run after clickBurnMsg. With the keyboard showing,
            // clickBurnMsg is posted at 222 ms, so the refresh waits 50 + 222 = 272 ms. Without
            // the keyboard, clickBurnMsg runs at once and the refresh follows 50 ms later.
            int delayTime = 50;
            if (SoftInputUtil.isSoftShowing(mActivity)) {
                delayTime += 222;
                if (mHideInputListener != null) {
                    mHideInputListener.hide();
                }
                v.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        clickBurnMsg(info);
                    }
                }, 222L);
            } else {
                clickBurnMsg(info);
            }

            txt.postDelayed(new Runnable() {

                @Override
                public void run() {
                    // In search mode only this adapter and the search data are updated. Otherwise
                    // the whole chat data is reloaded.
                    if (searchResultMode) {
                        notifyDataSetChanged();
                        mChatDialog.removeMsgItemInData(info.getNum(), targetUsrPhone);
                    } else {
                        mChatDialog.refreshData();
                    }
                }
            }, delayTime);
        }
    }

    private class ChatImgListener implements View.OnClickListener {
        private ImageView mImageView;
        private ChatInfo mChatInfo;

        private ChatImgListener(ImageView mImageView, ChatInfo mChatInfo, ViewGroup.MarginLayoutParams chatImgVwParams) {
            this.mImageView = mImageView;
            this.mChatInfo = mChatInfo;
            this.chatImgVwParams = chatImgVwParams;
        }

        private ViewGroup.MarginLayoutParams chatImgVwParams;

        @Override
        public void onClick(View v) {
            if (mImageView.getDrawable() == null) {
                // Only images (4) and videos (8) are reloaded when tapped before their picture has
                // loaded. Other types do nothing.
                if (mChatInfo.getContentType() == 4 || mChatInfo.getContentType() == 8) {     //点击图片时图片未加载出来则启动去网络加载
                    // Handler() binds to the looper of the thread that creates it. Creating it
                    // here in onClick means handleMessage runs on the UI thread, while the loading
                    // runs on the new thread.
                    ChatMsgAdapter.MyChatImgHandler handler = new ChatMsgAdapter.MyChatImgHandler(mImageView, ChatMsgAdapter.this, mChatInfo);
                    // Reload uses the view's current measured size, which is 0 if the view has not
                    // been laid out.
                    new Thread(new ChatMsgAdapter.ChatImgRunnable(handler, mChatInfo, mImageView, ChatMsgAdapter.this, mImageView.getWidth(), mImageView.getHeight())).start();
                }
            } else {
                //只有我方发出的消息或对方发出且状态为1的消息在图片加载出来之后才能点击
                if (mChatInfo.getType() == 0 || (mChatInfo.getType() == 1 && mChatInfo.getStatus() == 1)) {
                    try {
                        if (mChatInfo.getContentType() == 4) {    //查看聊天图片
                            // Blocks a second big-image dialog while one is open. Only
                            // MyChatImgDialogDissmissListener.dismiss, registered below, clears
                            // this flag.
                            if (!openImgLock) {
                                openImgLock = true;
                                // The screen position of the tapped view is passed to showDialog,
                                // together with the view's layout size and its current bitmap.
                                int[] outLocation = new int[2];       // 定义获取图片坐标的数组
                                v.getLocationOnScreen(outLocation);// 得到图片在屏幕上的坐标
                                Map<String, Object> map = ChatInfoLocalHelper.getChatImgDetialInfo(mActivity, myPhone, targetUsrPhone, mChatInfo.getImgName(), mChatInfo.getNum());
                                // The map must hold "list" and "pos". A missing "pos" fails when
                                // unboxed and is swallowed by the catch.
                                ArrayList<ChatInfo> infoList = (ArrayList<ChatInfo>) map.get("list");
                                int pos = (Integer) map.get("pos");
                                ChatImgBigDialog mChatImgBigDialog = new ChatImgBigDialog(mActivity, infoList, maxChatBmpL, mImageView, mChatInfo.getImgName(), targetUsrInfo);
                                mChatImgBigDialog.setChatImgDialogDissmissListener(new MyChatImgDialogDissmissListener());
                                mChatImgBigDialog.setEnshrineListener(mEnshrineListener);
                                mChatImgBigDialog.setVisibleImgVwHashMap(visibleImgVwHashMap);
                                mChatImgBigDialog.setMutiTag(true);
                                mChatImgBigDialog.setSearchResultMode(searchResultMode);
                                mChatImgBigDialog.setShowChatShareBtn(true);
                                // The last argument is true only when the keyboard is not showing.
                                // It is read before the hide() call below, so it reflects the
                                // state at the moment of the click.
                                mChatImgBigDialog.showDialog(pos, outLocation[0], outLocation[1], chatImgVwParams.width,
                                        chatImgVwParams.height, MyBitmapUtil.drawableToBitamp(mImageView.getDrawable()), !SoftInputUtil.isSoftShowing(mActivity));
                                if (mHideInputListener != null) {
                                    mHideInputListener.hide();
                                }
                            }
                        } else if (mChatInfo.getContentType() == 8) {
                            // 视频信息
                            String coverUrl = mChatInfo.getImgUrl();
                            if (mChatInfo.getVideoUrl().isEmpty() && !coverUrl.isEmpty()) {    //由封面网址推出视频网址
                                // Derives the video address from the cover address by cutting its
                                // last 4 characters and adding ".mp4", so "v/clip.jpg" becomes
                                // "v/clip.mp4". This assumes the cover ends in a 4-character
                                // extension. A cover shorter than 4 characters throws, and the
                                // catch below swallows it.
                                mChatInfo.setVideoUrl(coverUrl.substring(0, coverUrl.length() - 4) + ".mp4");
                            }

                            VideoPlayDialog mVideoPlayDialog = new VideoPlayDialog(mActivity);
                            mVideoPlayDialog.setLooping(false);
                            mVideoPlayDialog.showDialogNetPath(mChatInfo.getVideoUrl(), coverUrl);
                            if (mHideInputListener != null) {
                                mHideInputListener.hide();
                            }
                        } else if (mChatInfo.getContentType() == 13 || mChatInfo.getContentType() == 14) {        //查看gif表情或贴纸
                            // Content type 13 maps to EMOJI_TYPE_GIF and type 14 maps to EMOJI_TYPE_IMG.
                            int emojiType = 0;
                            if (mChatInfo.getContentType() == 13) {
                                emojiType = UsrEmojiInfo.EMOJI_TYPE_GIF;
                            } else if (mChatInfo.getContentType() == 14) {
                                emojiType = UsrEmojiInfo.EMOJI_TYPE_IMG;
                            }

                            String emojiName = mChatInfo.getImgName();
                            File emojiFile = GetDataFromServer.checkEmojiFile(mActivity, emojiName);
                            // If the emoji file is not present locally, no dialog opens, but the
                            // keyboard is still hidden below.
                            if (emojiFile.exists()) {
                                // 打开聊天表情gif显示弹窗
                                GifDialog mGifDialog = new GifDialog(mActivity);
                                mGifDialog.setDismissListener(new SubViewDismissListener());
                                mGifDialog.setRefreshEmojiList(mRefreshEmojiList);
                                // Drops the first character of the name, so "x123" is passed as
                                // "123". An empty name throws and is swallowed by the catch.
                                mGifDialog.showDialog(emojiFile, "", emojiType, GifDialog.CHAT_MODE, emojiName.substring(1, emojiName.length()));
                                // The slide-out of the page and title happens only when both
                                // layouts have been set.
                                if (mainLyt != null && innerTitleLyt != null) {
                                    Animation mAnimLeftOut = AnimationUtils.loadAnimation(mActivity, R.anim.subview_left_out);
                                    mAnimLeftOut.setStartOffset(0);
                                    mainLyt.startAnimation(mAnimLeftOut);
                                    innerTitleLyt.setVisibility(View.INVISIBLE);
                                    Animation mAnimTitleLeftOut = AnimationUtils.loadAnimation(mActivity, R.anim.title_left_out);
                                    mAnimTitleLeftOut.setStartOffset(0);
                                    innerTitleLyt.startAnimation(mAnimTitleLeftOut);
                                }
                            }
                            if (mHideInputListener != null) {
                                mHideInputListener.hide();
                            }
                        }
                    } catch (Exception e) {
                    }
                }
            }
        }
    }

    /**
     * Runs on a worker thread. Through the weak reference, the image fetch is skipped if the
     * adapter is gone.
     */
    private static class ChatImgRunnable implements Runnable {

        int imgVwW = 0;
        int imgVwH = 0;

        ChatImgRunnable(MyChatImgHandler mHandler, ChatInfo mChatInfo, ImageView ImgVw, ChatMsgAdapter mChatMsgAdapter, int imgVwW, int imgVwH) {
            this.mHandler = mHandler;
            this.mChatInfo = mChatInfo;
            this.ImgVw = ImgVw;
            reference = new WeakReference<ChatMsgAdapter>(mChatMsgAdapter);
            this.imgVwW = imgVwW;
            this.imgVwH = imgVwH;
        }

        @Override
        public void run() {
            // 获取ChatMsgAdapter的强引用
            ChatMsgAdapter imagesNearAdapter = reference.get();
            if (imagesNearAdapter != null) {
                imagesNearAdapter.getChatImg(mHandler, mChatInfo, ImgVw, imgVwW, imgVwH);
            }
        }

        private MyChatImgHandler mHandler;
        private ChatInfo mChatInfo;
        private ImageView ImgVw;
        private WeakReference<ChatMsgAdapter> reference;
    }

    private class ClickFileListener implements View.OnClickListener {

        ChatInfo info;
        String fileType;

        ClickFileListener(ChatInfo info, String fileType) {
            this.info = info;
            this.fileType = fileType;
        }

        @Override
        public void onClick(View v) {
            try {
                new VibratorUtil(mActivity).startVibrator();
                // Unsupported types only show a toast. Supported types with an empty address do
                // nothing.
                if (MyFileUtil.checkFileType(fileType)) {
                    String fileUrl = info.getImgUrl();
                    if (!fileUrl.isEmpty()) {
                        // The keyboard is hidden before the preview opens, and only if it is
                        // showing.
                        if (SoftInputUtil.isSoftShowing(mActivity) && mHideInputListener != null) {
                            mHideInputListener.hide();
                        }
                        FilePreviewDialog mFilePreviewDialog = new FilePreviewDialog(mActivity);
                        mFilePreviewDialog.showDialog(info.getImgName(), fileUrl, fileType);
                    }
                } else {
                    MyToastUtil.showToast(mActivity, "暂不支持预览该类型文件", screenWidth);
                }
            } catch (Exception e) {
            }
        }
    }

    private class ConfirmAgainListener implements View.OnClickListener {

        Dialog mDialog;
        ChatInfo info;
        int flag;

        ConfirmAgainListener(Dialog mDialog, ChatInfo info, int flag) {
            this.mDialog = mDialog;
            this.info = info;
            this.flag = flag;
        }

        @Override
        public void onClick(View v) {
            try {
                // Flag 1 asks the server to recall the message. Flag 2 deletes it locally. Any
                // other flag does nothing.
                switch (flag) {
                    case 1:
                        // 发送聊天消息给服务器,通知撤回
                        mActivity.mySocketClient.recallChatMsg(targetUsrPhone, info.getId());
                        if (mDialog != null) {
                            mDialog.dismiss();
                            mDialog = null;
                        }
                        break;
                    case 2:
                        // 删除消息
                        ChatInfoLocalHelper.removeChatDetial(mActivity, myPhone, targetUsrPhone, info.getNum(), true);
                        removeItem(info.getNum());
                        refreshTodayInfo();
                        notifyDataSetChanged();
                        if (searchResultMode) {
                            mChatDialog.removeMsgItemInData(info.getNum(), targetUsrPhone);
                        } else {
                            mActivity.refreshData4(true, true);
                        }
                        if (mDialog != null) {
                            mDialog.dismiss();
                            mDialog = null;
                        }
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Same local delete sequence as flag 2 above, used for a message that has been recalled.
     */
    private class ConfirmDeleteRecallMsgListener implements View.OnClickListener {

        ChatInfo info;
        Dialog mDialog;

        ConfirmDeleteRecallMsgListener(ChatInfo info, Dialog mDialog) {
            this.info = info;
            this.mDialog = mDialog;
        }

        @Override
        public void onClick(View v) {
            try {
                ChatInfoLocalHelper.removeChatDetial(mActivity, myPhone, targetUsrPhone, info.getNum(), true);
                removeItem(info.getNum());
                refreshTodayInfo();
                notifyDataSetChanged();
                if (searchResultMode) {
                    mChatDialog.removeMsgItemInData(info.getNum(), targetUsrPhone);
                } else {
                    mActivity.refreshData4(true, true);
                }
                if (mDialog != null) {
                    mDialog.dismiss();
                    mDialog = null;
                }
            } catch (Exception e) {
            }
        }
    }

    private class MyChatImgDialogDissmissListener implements ChatImgBigDialog.ChatImgDialogDissmissListener {

        @Override
        public void dismiss() {
            openImgLock = false;
        }

        @Override
        public void notifyData() {
            ChatMsgAdapter.this.notifyDataSetChanged();
        }
    }

    /**
     * Runs text-to-audio conversion off the UI thread, holding the adapter only weakly. The flag
     * is passed through to runYouDaoTxtToAudio unchanged.
     */
    private static class YouDaoTxtToAudioRunnable implements Runnable {

        YouDaoTxtToAudioRunnable(ChatMsgAdapter mChatMsgAdapter, int msgId, String content, int flag) {
            reference = new WeakReference<ChatMsgAdapter>(mChatMsgAdapter);
            this.msgId = msgId;
            this.content = content;
            this.flag = flag;
        }

        @Override
        public void run() {
            // 获取ChatMsgAdapter的强引用
            ChatMsgAdapter mChatMsgAdapter = reference.get();
            mChatMsgAdapter.runYouDaoTxtToAudio(content, msgId, flag);
        }

        private int msgId;
        private String content;
        private int flag;
        private WeakReference<ChatMsgAdapter> reference;
    }


	//删除撤回记录的底部弹框
	private class DeleteRecallMsgListener implements View.OnClickListener {
		ChatInfo info;
		DeleteRecallMsgListener(ChatInfo info) {
			this.info = info;
		}

		@Override
		public void onClick(View v) {
			try {
				new VibratorUtil(mActivity).startVibrator();
				View mView = LayoutInflater.from(mActivity).inflate(R.layout.dialog_show_options, null, true);
				// The icon is a square 8% of screen width, truncated to int. For example, 1080
				// gives 86 px.
				int iconL = (int) (screenWidth * 0.08F);
				View icon = mView.findViewById(R.id.dialog_show_options_icon);
				ViewGroup.MarginLayoutParams iconParams = (ViewGroup.MarginLayoutParams) icon.getLayoutParams();
				iconParams.width = iconL;
				iconParams.height = iconL;
				iconParams.topMargin = (int) (screenWidth * 0.12F);
				icon.setLayoutParams(iconParams);
				icon.setBackgroundResource(R.drawable.dialog_confirm_icon);
				icon.setVisibility(View.VISIBLE);
				int titleMT = (int) (screenWidth * 0.06F);
				int titleMB = (int) (screenWidth * 0.0F);
				TextView title = (TextView) mView.findViewById(R.id.dialog_show_options_title);
				float titleTxtSize;
				// Sizes are raw pixels scaled by screen width. appTxtSize 1 to 3 pick a step, and
				// any other value uses the largest. For example, screenWidth 1080 at level 2 gives
				// 1080 * 0.0335 = 36.18 px.
				if (MyApplication.appTxtSize == 1) {
					titleTxtSize = screenWidth * 0.032F;
				} else if (MyApplication.appTxtSize == 2) {
					titleTxtSize = screenWidth * 0.0335F;
				} else if (MyApplication.appTxtSize == 3) {
					titleTxtSize = screenWidth * 0.036F;
				} else {
					titleTxtSize = screenWidth * 0.037F;
				}
				title.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTxtSize);
				title.setPadding(0, titleMT, 0, titleMB);
				title.setVisibility(View.VISIBLE);
				title.setTextColor(-7829368);
				title.setText("\u5220\u9664\u64a4\u56de\u8bb0\u5f55");
				title.setVisibility(View.VISIBLE);
				int containerMB = (int) (screenWidth * 0.04F);
				LinearLayout container = (LinearLayout) mView.findViewById(R.id.dialog_show_options_container);
				ViewGroup.MarginLayoutParams containerParams = (ViewGroup.MarginLayoutParams) container.getLayoutParams();
				containerParams.setMargins(0, 0, 0, containerMB);
				container.setLayoutParams(containerParams);
				Dialog mDialog = new Dialog(mActivity, R.style.bottom_dialog);
				int p1 = (int) (screenWidth * 0.07F);
				int p2 = (int) (screenWidth * 0.11F);
				TextView textView = new TextView(mActivity);
				textView.setTextColor(-13421773);
				textView.setPadding(0, p1, 0, p2);
				float txtSize;
				// This uses a separate size ladder from the title, slightly larger at each level.
				if (MyApplication.appTxtSize == 1) {
					txtSize = screenWidth * 0.033F;
				} else if (MyApplication.appTxtSize == 2) {
					txtSize = screenWidth * 0.035F;
				} else if (MyApplication.appTxtSize == 3) {
					txtSize = screenWidth * 0.037F;
				} else {
					txtSize = screenWidth * 0.038F;
				}
				textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize);
				textView.setGravity(Gravity.CENTER);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				textView.setLayoutParams(params);
				textView.setText("\u5220\u9664");
				textView.setAlpha(0.8F);
				textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
				container.addView(textView);
				mDialog.setContentView(mView);
				mDialog.setCanceledOnTouchOutside(true);
				mDialog.setCancelable(true);
				mDialog.show();
				Window w = mDialog.getWindow();
				WindowManager.LayoutParams lp = w.getAttributes();
				// The dialog spans the full screen width and is pinned to the bottom edge.
				lp.width = (int) (screenWidth * 1.0F);
				lp.gravity = Gravity.BOTTOM;
				w.setAttributes(lp);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					// If any flag call throws, the dialog keeps the plain containerMB margin set
					// before show().
					try {
						//沉浸式导航栏，内容底部留出导航栏高度
						w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
						w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
						w.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
								| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
						w.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
						// Translucent navigation lets the dialog draw under the navigation bar.
						// This replaces the earlier bottom margin with navigationBarH plus
						// containerMB so the button sits above the bar.
						containerParams.setMargins(0, 0, 0, navigationBarH + containerMB);
						container.setLayoutParams(containerParams);
					} catch (Exception e) {
					}
				}
				w.setWindowAnimations(R.style.dialogWindowAnim3);
				// The dialog is passed along with the record, so the confirm handler works on the
				// same dialog instance that was just shown.
				textView.setOnClickListener(new ConfirmDeleteRecallMsgListener(info, mDialog));
				if (mHideInputListener != null) {
					mHideInputListener.hide();
				}
			} catch (Exception e) {
			}
		}
	}

	//快捷表情回复
	private class FastReplyEmojiListener implements View.OnClickListener {
		String emoji;
		ChatInfo quoteInfo;
		Dialog mDialog;
		FastReplyEmojiListener(String emoji, ChatInfo quoteInfo, Dialog mDialog) {
			this.emoji = emoji;
			this.quoteInfo = quoteInfo;
			this.mDialog = mDialog;
		}

		@Override
		public void onClick(View v) {
			try {
				new VibratorUtil(mActivity).startVibrator();
				if (MyNetWorkUtil.isNetworkAvailable(mActivity)) {
					// The options dialog closes before any other check. The field is cleared so a
					// repeated tap does not dismiss it again.
					if (mDialog != null) {
						mDialog.dismiss();
						mDialog = null;
					}
					// A quote is sent only while the chat dialog is open with the same user the
					// quoted message came from. Otherwise the tap just closes the options dialog.
					if (mChatDialog != null && mChatDialog.isShowing()
							&& mChatDialog.getTargetUsrPhone().equals(quoteInfo.getPhone())) {
						EmojiUtil.setLatestClickEmoji(mActivity, myPhone, emoji);
						mChatDialog.sendQuoteMsg(emoji, quoteInfo.getPhone(), quoteInfo.getId(), false);
					}
				} else {
					// When offline, the options dialog stays open and only a toast is shown.
					MyToastUtil.showToast(mActivity, mActivity.getString(R.string.network_unusable), screenWidth);
				}
			} catch (Exception e) {
			}
		}
	}
	private static class GetEmojiRunnable implements Runnable {
		private String emojiName;
		private String emojiUrl;
		private int contentType;
		private WeakReference<ChatMsgAdapter> reference;
		private EmojiHandler mImgHandler;

		GetEmojiRunnable(String emojiName, String emojiUrl, int contentType, ChatMsgAdapter mChatMsgAdapter, EmojiHandler mImgHandler) {
			this.emojiName = emojiName;
			this.emojiUrl = emojiUrl;
			this.contentType = contentType;
			reference = new WeakReference<>(mChatMsgAdapter);
			this.mImgHandler = mImgHandler;
		}
		@Override
		public void run() {
			// If the adapter has been collected, the fetch is skipped.
			ChatMsgAdapter mChatMsgAdapter = reference.get();
			if (mChatMsgAdapter != null) {
				mChatMsgAdapter.runGetEmoji(emojiName, emojiUrl, contentType, mImgHandler);
			}
		}
	}

	//获取问答的详细信息
	private static class GetQuestionInfoRunnable implements Runnable {
		private WeakReference<ChatMsgAdapter> reference;
		private String questionId;

		GetQuestionInfoRunnable(ChatMsgAdapter mChatMsgAdapter, String questionId) {
			reference = new WeakReference<>(mChatMsgAdapter);
			this.questionId = questionId;
		}

		@Override
		public void run() {
			ChatMsgAdapter adapter = reference.get();
			if (adapter != null)
				adapter.runGetQuestionInfo(questionId);
		}
	}
	//获取活动的具体信息
	private static class GetEventInfoRunnable implements Runnable {
		private WeakReference<ChatMsgAdapter> reference;
		private ChatInfo mChatInfo;
		boolean showDialog;

		GetEventInfoRunnable(ChatMsgAdapter mChatMsgAdapter, ChatInfo mChatInfo, boolean showDialog) {
			reference = new WeakReference<>(mChatMsgAdapter);
			this.mChatInfo = mChatInfo;
			this.showDialog = showDialog;
		}

		@Override
		public void run() {
			ChatMsgAdapter adapter = reference.get();
			if (adapter != null)
				adapter.runGetEventInfo(mChatInfo, showDialog);
		}
	}



	//文件下载
	private static class FileDownloadRunnable implements Runnable {
		private String fileName;
		private String fileUrl;
		private WeakReference<ChatMsgAdapter> reference;

		FileDownloadRunnable(ChatMsgAdapter chatMsgAdapter, String fileName, String fileUrl) {
			reference = new WeakReference<>(chatMsgAdapter);
			this.fileName = fileName;
			this.fileUrl = fileUrl;
		}

		@Override
		public void run() {
			ChatMsgAdapter adapter = reference.get();
			if (adapter != null)
				adapter.runFileDownload(fileName, fileUrl);
		}
	}

	//位置消息的点击与长按设置
	private class LocationLongListener implements View.OnLongClickListener {
		ChatInfo info;
		LocationLongListener(ChatInfo info) {
			this.info = info;
		}

		@Override
		public boolean onLongClick(View v) {
			//先做好屏幕长按消息的准备工作
			final boolean delay = mChatDialog.prepareForMsgLongClick();
			if (delay) {
				v.postDelayed(new Runnable() {
					@Override
					public void run() {
						showLocationLongClickDialog(info);
					}
				}, 188);
				return true;
			}
			showLocationLongClickDialog(info);
			return true;
		}
	}

	private class LocationListener implements View.OnClickListener {
		private ChatInfo mChatInfo;
		LocationListener(ChatInfo mChatInfo) {
			this.mChatInfo = mChatInfo;
		}

		@Override
		public void onClick(View v) {
			try {
				String poiIdGaode = mChatInfo.getPoiIdGaode();
				// poiIdGaode must be non-null here. An empty id, or one not in the recommended
				// list, opens the map dialog instead of the address detail.
				if (!poiIdGaode.isEmpty() && mActivity.getRecommendPoiGaodeIdList().contains(poiIdGaode)) {
					ShowActivityAdressDetail mShowActivityAdressDetail = new ShowActivityAdressDetail(mActivity);
					mShowActivityAdressDetail.showDetail(0, 0, "", 0, poiIdGaode);
				} else {
					DestinationMapDialog mDestinationMapDialog = new DestinationMapDialog(mActivity);
					mDestinationMapDialog.setDismissListener(new SubViewDismissListener());
					mDestinationMapDialog.showDialog(mChatInfo.getLatitude(), mChatInfo.getLongitude(), 6, mChatInfo.getLocationDesc(), mChatInfo.getLocationAddr());
					if (mainLyt != null && innerTitleLyt != null) {
						Animation mAnimLeftOut = AnimationUtils.loadAnimation(mActivity, R.anim.subview_left_out);
						// Both the body and the title start their exit after the same 88 ms
						// offset, so they leave together.
						mAnimLeftOut.setStartOffset(88);
						mainLyt.startAnimation(mAnimLeftOut);
						//title框从右往左走出去
						innerTitleLyt.setVisibility(View.INVISIBLE);
						Animation mAnimTitleLeftOut = AnimationUtils.loadAnimation(mActivity, R.anim.title_left_out);
						mAnimTitleLeftOut.setStartOffset(88);
						innerTitleLyt.startAnimation(mAnimTitleLeftOut);
					}
				}
				// Input is hidden after either branch opens its view.
				if (mHideInputListener != null) {
					mHideInputListener.hide();
				}
			} catch (Exception e) {
			}
		}
	}

	private class UsrDownloadRunnable implements Runnable {

		private WeakReference<ChatMsgAdapter> reference;
		private String videoPath ;

		UsrDownloadRunnable(ChatMsgAdapter chatAdapter, String videoPath) {
			reference = new WeakReference<>(chatAdapter);
			this.videoPath = videoPath;
		}

		@Override
		public void run() {
			reference.get().runUsrDownload(videoPath);
		}
	}

	private static class ScanQrCodeRunnable implements Runnable {

		private WeakReference<ChatMsgAdapter> reference;
		private Bitmap bmp;

		ScanQrCodeRunnable(ChatMsgAdapter chatAdapter, Bitmap bmp) {
			reference = new WeakReference<>(chatAdapter);
			this.bmp = bmp;
		}

		@Override
		public void run() {
			ChatMsgAdapter adapter = reference.get();
			if (adapter != null)
				adapter.runScanQrCode(bmp);
		}
	}

	/**
	 * Caches a row's views so getView can reuse them. type records which row layout the views
	 * belong to.
	 */
	private final class MyHolder {
		// 聊天信息
		public TextView timeTxt;

		// 聊天文字
		public LinearLayout totalLyt;
		public LinearLayout contentInnerLyt;
		public TextView contentTxt;

		public RelativeLayout contentTxtLyt;

		// 引文语音框
		public LinearLayout quoteVoiceLyt;
		public View quoteWave1, quoteWave2, quoteWave3;
		public TextView quoteVoiceDurationTxt;

		// 引文框
		public RelativeLayout quoteImgLyt;
		public LinearLayout quoteLyt;
		public ImageView quoteImgVw;
		public TextView quoteName;
		public TextView quoteTxt;
		public TextView quoteVideoDuration;

		// 地址
		public LinearLayout quoteLocationLyt;
		public TextView quoteLocationDesc;
		public TextView quoteLocationAdress;

		// 语音文字
		public LinearLayout aiVoiceLyt;
		public LinearLayout aiLoadingLyt;
		public TextView aiHintText;
		public TextView aiHintRightText;
		public TextView voiceToTxtBtn;
		public RelativeLayout voiceToTxtBtnContainer;
		public TextView hintTxt;
		public LinearLayout hintLyt;
		// 音频
		public View voiceFlag1, voiceFlag2, voicePlayFlag;
		public LinearLayout waveLyt;
		public View wave1, wave2, wave3;
		public TextView voiceContentTxt;
		public TextView durationTxt1, durationTxt2;

		public ImageView burnFlag;

		// 视频
		public RelativeLayout chatImgContainer;
		public ImageView chatImgVw;
		public ImageView videoPlay;
		public TextView videoDuration;
		public ImageView deleteRecallBtn;

		// 文件
		public LinearLayout fileLyt;
		public TextView fileTxt;
		public ImageView fileImg;
		public TextView fileSizeTxt;

		// 分享App以及用户推荐
		public LinearLayout shareLyt;
		public TextView shareTxt;
		public ImageView shareImg;

		public RelativeLayout contentLyt;
		public RelativeLayout mapLyt;
		public LinearLayout locationLyt;
		public TextView locationDesc;
		public TextView locationAddr;
		public ImageView leftStatusImageVw;
		public ImageView iconImageVw;
		public TextView msgFlag;
		public int type = -1;
		public TextView reeditTxt;
	}

	private class MyTimerTask extends TimerTask {
		@Override
		public void run() {
			try {
				// Posts what=1 so the work runs on the handler's thread rather than on the timer
				// thread.
				myHandler.sendEmptyMessage(MSG_REFRESH_DATA);
			} catch (Exception e) {
			}
		}
	}

	private class MyVoicePlayerListener implements CommunityActivity.VoicePlayerListener {

		@Override
		public void finish() {
			try {
				ChatMsgAdapter.this.notifyDataSetChanged();
			} catch (Exception e) {
			}
		}
	}

	private class MyFilePrevewListener implements FilePreviewDialog.FilePrevewListener {
		String fileName, fileUrl;

		MyFilePrevewListener(String fileName, String fileUrl) {
			this.fileName = fileName;
			this.fileUrl = fileUrl;
		}

		@Override
		public void download() {
			// The download runs on its own thread. A failure to start it is ignored.
			try {
				(new Thread(new FileDownloadRunnable(ChatMsgAdapter.this, fileName, fileUrl))).start();
			} catch (Exception e) {
			}
		}
	}

	private class MyEnterHomePageDialogListener implements UsrInfoDialog.EnterHomePageDialogListener {

		int type;

		MyEnterHomePageDialogListener(int type) {
			this.type = type;
		}

		@Override
		public void enter() {
			// Does nothing until a listener is set. The type given at construction is passed
			// through unchanged.
			if (mEnterFriendsHomePage != null) {
				mEnterFriendsHomePage.enter(type);
			}
		}
	}

	private class MyOnCompletionListener implements MediaPlayer.OnCompletionListener {

		@Override
		public void onCompletion(MediaPlayer mp) {
		}
	}

	/**
	 * Despite the name, this is a plain click listener for one option in a message's menu. flag
	 * selects the action.
	 */
	private class MsgLongClickListener implements View.OnClickListener {

		ChatInfo info;
		int flag;
		Dialog mDialog;

		MsgLongClickListener(Dialog mDialog, int flag, ChatInfo info) {
			this.mDialog = mDialog;
			this.info = info;
			this.flag = flag;
		}

		@Override
		public void onClick(View v) {
			try {
				// Each case handles one menu option, chosen by flag. Most cases call
				// mDialog.dismiss() directly, so they need a non-null dialog. Any exception stops
				// the action without a message.
				switch (flag) {
				// 添加表情
				case -3:
					if (MyNetWorkUtil.isNetworkAvailable(mActivity)) {
						if (mDialog != null) {
							mDialog.dismiss();
							mDialog = null;
						}
						String emojiName = info.getImgName();
						// Drops the first character of the stored image name, so "xab12" becomes
						// "ab12". An empty name throws here and nothing else in this case runs.
						emojiName = emojiName.substring(1, emojiName.length());

						// Content type 13 maps to EMOJI_TYPE_GIF and 14 maps to EMOJI_TYPE_IMG. Every other
						// content type sends 0.
						int emojiType = 0;
						if (info.getContentType() == 13) {
							emojiType = UsrEmojiInfo.EMOJI_TYPE_GIF;
						} else if (info.getContentType() == 14) {
							emojiType = UsrEmojiInfo.EMOJI_TYPE_IMG;
						}

						(new Thread(new AddExistedEmojiRunnable(ChatMsgAdapter.this, emojiName, emojiType))).start();
					} else {
						MyToastUtil.showToast(mActivity,
								mActivity.getString(R.string.network_unusable), screenWidth);
					}
					break;
				// 语音转文字
				case -2:
					mDialog.dismiss();
					clickVoiceToTxt(info);
					break;
				// 切换语音模式
				case -1:
					mDialog.dismiss();
					// Only modes 1 and 2 are swapped. Any other mode is left alone, but the list
					// is still redrawn.
					if (AudioUtils.getVoiceMode(mActivity) == AudioUtils.VOICE_MODE_NOMAL) {
						AudioUtils.setVoiceMode(mActivity, AudioUtils.VOICE_MODE_CALL, screenWidth);
						mChatDialog.refreshVoiceFlag(true);
					} else if (AudioUtils.getVoiceMode(mActivity) == AudioUtils.VOICE_MODE_CALL) {
						AudioUtils.setVoiceMode(mActivity, AudioUtils.VOICE_MODE_NOMAL, screenWidth);
						mChatDialog.refreshVoiceFlag(false);
					}
					notifyDataSetChanged();
					break;
				// 选择复制文字
				case -10:
					if (mDialog != null) {
						mDialog.dismiss();
						mDialog = null;
					}
					new VibratorUtil(mActivity).startVibrator();

					CopyTxtDialog mCopyTxtDialog = new CopyTxtDialog(mActivity);
					mCopyTxtDialog.setFullScreen();
					// Opens a full-screen dialog with the message text so the user can select part
					// of it.
					mCopyTxtDialog.showDialog(info.getContent());

					break;
				// 复制文字
				case 0:
					mDialog.dismiss();
					ClipboardManager cm = (ClipboardManager) mActivity.getApplicationContext()
							.getSystemService(Context.CLIPBOARD_SERVICE);
					ClipData mClipData = ClipData.newPlainText("Label",
							info.getContent());
					cm.setPrimaryClip(mClipData);
					MyToastUtil.showToast(mActivity, "复制成功", screenWidth);
					break;
				// 撤回
				case 1:
					mDialog.dismiss();
					showConfirmAgainDialog(mActivity.getString(R.string.sure_to_recall_chat_msg), "撤回", info, flag);
					break;
				// 删除
				case 2:
					mDialog.dismiss();
					showConfirmAgainDialog(mActivity.getString(R.string.sure_to_delete_chat_msg), "删除", info, flag);
					break;
				// 分享
				case 3:
					mDialog.dismiss();
					// Type 10 needs the network up front. The share check then runs on a
					// background thread.
					if (info.getContentType() == 10) {
						String imgName = info.getImgName();
						imgName = imgName.substring(1, imgName.length());
						if (MyNetWorkUtil.isNetworkAvailable(mActivity)) {
							(new Thread(new CheckAllowShareRunnable(imgName, ChatMsgAdapter.this))).start();
						} else {
							MyToastUtil.showToast(mActivity,
									mActivity.getString(R.string.network_unusable), screenWidth);
						}
					} else if (info.getContentType() == 11) {
						ShareChatListSemiDialog mShareChatListSemiDialog = new ShareChatListSemiDialog(mActivity);
						mShareChatListSemiDialog.setUsrPhone(info.getShareUsrPhone());
						mShareChatListSemiDialog.setContentType(info.getContentType());
						mShareChatListSemiDialog.showDialog();
					} else if (info.getContentType() == 12) {
						String shareImgName = info.getImgName();
						shareImgName = shareImgName.substring(1, shareImgName.length());
						ShareChatListSemiDialog mShareChatListSemiDialog = new ShareChatListSemiDialog(mActivity);
						mShareChatListSemiDialog.setImgName(shareImgName);
						mShareChatListSemiDialog.setContentType(info.getContentType());
						mShareChatListSemiDialog.showDialog();
					} else if (info.getContentType() == 13
							|| info.getContentType() == 14) {
						String shareImgName = info.getImgName();
						shareImgName = shareImgName.substring(1, shareImgName.length());
						ShareChatListSemiDialog mShareChatListSemiDialog = new ShareChatListSemiDialog(mActivity);
						mShareChatListSemiDialog.setImgName(shareImgName);
						mShareChatListSemiDialog.setChatInfo(info);
						mShareChatListSemiDialog.setContentType(info.getContentType());
						mShareChatListSemiDialog.showDialog();
					} else if (info.getContentType() == 16) {
						ShareChatListSemiDialog mShareChatListSemiDialog = new ShareChatListSemiDialog(mActivity);
						mShareChatListSemiDialog.setChatInfo(info);
						mShareChatListSemiDialog.setContentType(info.getContentType());
						mShareChatListSemiDialog.showDialog();
					} else if (info.getContentType() == 17) {
						ShareChatListSemiDialog mShareChatListSemiDialog = new ShareChatListSemiDialog(mActivity);
						mShareChatListSemiDialog.setContentType(17);
						mShareChatListSemiDialog.setImgName(info.getImgName());
						mShareChatListSemiDialog.setWebUrl(info.getImgUrl());
						mShareChatListSemiDialog.showDialog();
					} else {
						ShareChatListSemiDialog mShareChatListSemiDialog = new ShareChatListSemiDialog(mActivity);
						mShareChatListSemiDialog.setChatInfo(info);
						mShareChatListSemiDialog.setContentType(info.getContentType());
						mShareChatListSemiDialog.showDialog();
					}
					break;
				// 引用
				case 4:
					mDialog.dismiss();
					// The empty last argument and false are passed as given. Only the sender phone
					// and message id identify the quoted message.
					mChatDialog.showQuoteDialog(false, info.getPhone(), info.getId(), "");
					break;
				// 翻译
				case 5:
					mDialog.dismiss();
					TextTransDialog mTextTransDialog = new TextTransDialog(mActivity);
					mTextTransDialog.showDialog(info.getContent());
					break;
				// 聊天收藏
				case 6:
					mDialog.dismiss();
					// Saved state is keyed by both phones and the message number, and each press
					// flips it. When saving, the hint dialog is shown before the flag is written.
					if (ChatInfoLocalHelper.getChatEnshrined(mActivity, myPhone, targetUsrPhone, info.getNum())) {
						ChatInfoLocalHelper.setChatEnshrined(mActivity, myPhone, targetUsrPhone, info.getNum(), false);
						MyToastUtil.showToast(mActivity,"取消收藏成功", screenWidth);
					} else {
						showEnshrinedHintDialog(mActivity);
						ChatInfoLocalHelper.setChatEnshrined(mActivity, myPhone, targetUsrPhone, info.getNum(), true);
					}

					// The listener is told to refresh only in search-result mode, so the list
					// there reflects the change.
					if (searchResultMode && mEnshrineListener != null) {
						mEnshrineListener.refresh();
					}
					break;
				// 处理图片
				case 7:
					mDialog.dismiss();
					Bitmap mBmp = HandleLocalBitmap.getLocalCommunityChatBigBmp(mActivity, info.getImgName(), 1500);
					ProcessImgDialog mProcessImgDialog = new ProcessImgDialog(mActivity);
					mProcessImgDialog.setSimpleImgMode(true);
					mProcessImgDialog.setBitmap(mBmp);
					mProcessImgDialog.showDialog(null, MyParamsUtil.RC_LONG_CLICK_FOR_IMG_PROCESS, true);
					break;
				// 存到个性化表情
				case 8:
					mDialog.dismiss();
					mBmp = HandleLocalBitmap.getLocalCommunityChatBigBmp(mActivity, info.getImgName(), 1500);
					mActivity.addUsrEmojiBmp(mBmp);
					break;
				// 下载图片
				case 10:
					mDialog.dismiss();
					Bitmap bmp = HandleLocalBitmap.getLocalCommunityChatBigBmp(mActivity, info.getImgName(), 1500);
					String imgUrl = info.getImgUrl();
					// With no remote URL the bitmap is saved directly. Otherwise the save also
					// gets the user phone, the URL and the navigation bar height.
					if (imgUrl.isEmpty()) {
						new Save2Local(screenWidth, mActivity).saveImage(bmp, screenWidth, true);
					} else {
						new Save2Local(screenWidth, mActivity).checkAndSaveImage(bmp, screenWidth, true,
								mActivity.mUserPhone, imgUrl, navigationBarH);
					}
					break;
				// 下载视频
				case 11:
					mDialog.dismiss();
					String videoUrl = info.getImgUrl();

					// Swaps the last four characters for ".mp4", so "clip.jpg" becomes "clip.mp4".
					// A URL shorter than four characters throws, and the catch at the end quietly
					// swallows it.
					videoUrl = videoUrl.substring(0, videoUrl.length() - 4) + ".mp4";
					// The download thread starts only if the video is already stored locally.
					// Otherwise the menu closes and nothing more happens.
					if (HandleLocalBitmap.localChatVideoExists(mActivity, videoUrl)) {
						String videoLocalPath = HandleLocalBitmap.getLocalVideoPath(mActivity, videoUrl);
						(new Thread(new UsrDownloadRunnable(ChatMsgAdapter.this, videoLocalPath))).start();
					}
					break;
				// 下载文件
				case 12:
					videoUrl = info.getImgUrl();
					// With an empty URL this case does nothing, and the dialog stays open. The
					// same holds for case 13.
					if (!videoUrl.isEmpty()) {
						if (mDialog != null) {
							mDialog.dismiss();
							mDialog = null;
						}

						(new Thread(new FileDownloadRunnable(ChatMsgAdapter.this, info.getImgName(), videoUrl))).start();
					}
					break;
				// 复制下载链接
				case 13:
					videoUrl = info.getImgUrl();
					if (!videoUrl.isEmpty()) {
						if (mDialog != null) {
							mDialog.dismiss();
							mDialog = null;
						}
						cm = (ClipboardManager) mActivity.getApplicationContext()
								.getSystemService(Context.CLIPBOARD_SERVICE);
						mClipData = ClipData.newPlainText("Label", videoUrl);
						cm.setPrimaryClip(mClipData);
						MyToastUtil.showToast(mActivity, "复制成功", screenWidth);
					}
					break;
				// 识别二维码
				case 15:
					// This loads with 1000, while cases 7, 8 and 10 load with 1500. The QR scan
					// then runs off the UI thread.
					mDialog.dismiss();
					mBmp = HandleLocalBitmap.getLocalCommunityChatBigBmp(mActivity, info.getImgName(), 1000);
					(new Thread(new ScanQrCodeRunnable(ChatMsgAdapter.this, mBmp))).start();
					break;
				}
			} catch (Exception e) {
			}
		}
	}

    /**
     * Upload task for a chat image. The adapter is held weakly so a pending upload does not keep
     * it alive. If the adapter has been collected, run() does nothing and the upload is skipped.
     */
    private static class PutBmp2Server implements Runnable {
        private WeakReference<ChatMsgAdapter> reference;
        private int num;
        private Bitmap bmp;
        private String chatFlag, imgName, uniqContentFlag;

        PutBmp2Server(int num, Bitmap bmp, String chatFlag, String imgName, String uniqContentFlag, ChatMsgAdapter mChatDialog) {
            this.num = num;
            this.bmp = bmp;
            this.chatFlag = chatFlag;
            this.imgName = imgName;
            this.uniqContentFlag = uniqContentFlag;
            reference = new WeakReference<>(mChatDialog);
        }

        public void run() {
            ChatMsgAdapter mChatDialog = reference.get();
            if (mChatDialog != null) {
                mChatDialog.put2Server(num, bmp, chatFlag, imgName, uniqContentFlag);
            }
        }
    }

    /**
     * Same weak-reference pattern for a voice message. Nothing is sent once the adapter is gone.
     */
    private static class PutVoice2Server implements Runnable {
        private WeakReference<ChatMsgAdapter> reference;
        private int num;
        private String chatFlag, imgName, uniqContentFlag;

        PutVoice2Server(int num, String chatFlag, String imgName, String uniqContentFlag, ChatMsgAdapter mChatDialog) {
            this.num = num;
            this.chatFlag = chatFlag;
            this.imgName = imgName;
            this.uniqContentFlag = uniqContentFlag;
            reference = new WeakReference<>(mChatDialog);
        }

        public void run() {
            ChatMsgAdapter mChatDialog = reference.get();
            if (mChatDialog != null) {
                mChatDialog.putVoice2Server(num, chatFlag, imgName, uniqContentFlag);
            }
        }
    }

    /**
     * Same weak-reference pattern for a video. The path and bmp are handed to putVideo2Server
     * unchanged.
     */
    private static class PutVideo2Server implements Runnable {
        private WeakReference<ChatMsgAdapter> reference;
        private int num;
        private String path, chatFlag, fileName, uniqContentFlag;
        private Bitmap bmp;

        PutVideo2Server(int num, String path, String chatFlag, String fileName, String uniqContentFlag, Bitmap bmp, ChatMsgAdapter mChatMsgAdapter) {
            this.num = num;
            this.path = path;
            this.chatFlag = chatFlag;
            this.fileName = fileName;
            this.uniqContentFlag = uniqContentFlag;
            this.bmp = bmp;
            reference = new WeakReference<>(mChatMsgAdapter);
        }

        public void run() {
            ChatMsgAdapter mChatDialog = reference.get();
            if (mChatDialog != null) {
                mChatDialog.putVideo2Server(num, path, chatFlag, fileName, uniqContentFlag, bmp);
            }
        }
    }

    /**
     * Puts an earlier message back into the input. A message without a quote fills the edit text
     * directly. A quoting message reopens the quote dialog if the quoted message can still be
     * shown.
     */
    private class ReEditMsgListener implements View.OnClickListener {
        private ChatInfo info;

        ReEditMsgListener(ChatInfo info) {
            this.info = info;
        }

        public void onClick(View v) {
            try {
                new VibratorUtil(mActivity).startVibrator();

                // An empty quote phone marks a message that quotes nothing. A null here throws,
                // and the catch below turns the click into a no-op.
                if (info.getQuotePhone().isEmpty()) {
                    if (mChatDialogListener != null) {
                        mChatDialogListener.setEditTxt(info.getContent());
                    }
                } else {
                    ChatInfo quoteInfo = ChatInfoLocalHelper.getQuoteInfo(mActivity, myPhone, targetUsrPhone,
                            info.getQuotePhone(), info.getQuoteId());
                    // 被引用消息不存在或已撤回，只显示该消息的内容
                    if (quoteInfo == null || quoteInfo.getIsRecall() == 1) {
                        if (mChatDialogListener != null) {
                            mChatDialogListener.setEditTxt(info.getContent());
                        }
                    } else {
                        mChatDialog.showQuoteDialog(false, info.getQuotePhone(), info.getQuoteId(), info.getContent());
                    }
                }
                notifyDataSetChanged();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Type 1 opens my own profile; every other value opens the chat partner's.
     */
    private class OnClickIconListener implements View.OnClickListener {
        int type;

        OnClickIconListener(int type) {
            this.type = type;
        }

        public void onClick(View v) {
            new VibratorUtil(mActivity).startVibrator();

            UsrInfoDialog mUsrInfoDialog = new UsrInfoDialog(mActivity, type == 1 ? myPhone : targetUsrPhone, 1, "", 0);
            mUsrInfoDialog.setEnterHomePageDialogListener(new MyEnterHomePageDialogListener(type));
            mUsrInfoDialog.setShowChatBtn();
            mUsrInfoDialog.showDialog();

            if (mHideInputListener != null) {
                mHideInputListener.hide();
            }
        }
    }

    /**
     * Long-pressing an avatar appends that user's nickname to the input. Type 1 reads my nickname
     * from local storage. Other types need targetUsrInfo to be set, or the exception is swallowed
     * and nothing is added.
     */
    private class OnLongClickIconListener implements View.OnLongClickListener {
        int type;

        OnLongClickIconListener(int type) {
            this.type = type;
        }

        @Override
        public boolean onLongClick(View v) {
            try {
                if (mChatDialogListener != null) {
                    mChatDialogListener.setEditTxtAddStr(type == 1 ? MyImageInfoHelper.getMyNickNameInfo2Local(mActivity, myPhone, myPhone)
                            : targetUsrInfo.getNickName());
                }
            } catch (Exception e) {
            }
            // Returning true consumes the long press, so no click follows it.
            return true;
        }
    }

    private class OnClickNameListener implements View.OnClickListener {
        int type;

        OnClickNameListener(int type) {
            this.type = type;
        }

        public void onClick(View v) {
            new VibratorUtil(mActivity).startVibrator();

            if (mEnterFriendsHomePage != null) {
                mEnterFriendsHomePage.enter(type);
            }

            if (mHideInputListener != null) {
                mHideInputListener.hide();
            }
        }
    }

    private class QuoteImgListener implements View.OnClickListener {
        private ImageView mImageView;
        private ChatInfo mChatInfo;

        private QuoteImgListener(ImageView mImageView, ChatInfo mChatInfo) {
            this.mImageView = mImageView;
            this.mChatInfo = mChatInfo;
        }

        public void onClick(View v) {
            // Nothing is drawn yet, so this click only starts loading for content types 4 and 8.
            // Opening the viewer takes another click after the image appears.
            if (mImageView.getDrawable() == null) {
                if (mChatInfo.getContentType() == 4 || mChatInfo.getContentType() == 8) {
                    MyChatImgHandler handler = new MyChatImgHandler(mImageView, ChatMsgAdapter.this, mChatInfo);
                    (new Thread(new ChatImgRunnable(handler, mChatInfo, mImageView, ChatMsgAdapter.this,
                            mImageView.getWidth(), mImageView.getHeight()))).start();
                }
            } else {
                // Only messages of type 0, or of type 1 with status 1, open a viewer. Any other
                // message ignores the click once its thumbnail is drawn.
                if (mChatInfo.getType() == 0 || (mChatInfo.getType() == 1 && mChatInfo.getStatus() == 1)) {
                    try {
                        if (mChatInfo.getContentType() == 4) {
                            int[] outLocation = new int[2];
                            mImageView.getLocationOnScreen(outLocation);
                            // The big-image dialog gets a single-item list, so the start position
                            // is always 0.
                            int pos = 0;

                            ArrayList<ChatInfo> infoList = new ArrayList<>();
                            infoList.add(mChatInfo);

                            // Longer side of the thumbnail: a 240x180 view gives 240.
                            int maxQuoteImgL = Math.max(mImageView.getWidth(), mImageView.getHeight());

                            ChatImgBigDialog mChatImgBigDialog = new ChatImgBigDialog(mActivity, infoList, maxQuoteImgL,
                                    mImageView, mChatInfo.getImgName(), targetUsrInfo);
                            mChatImgBigDialog.setChatImgDialogDissmissListener(new MyChatImgDialogDissmissListener());
                            ConcurrentHashMap<String, ImageView> hashMap = new ConcurrentHashMap<>();
                            hashMap.put(mChatInfo.getImgName(), mImageView);
                            mChatImgBigDialog.setVisibleImgVwHashMap(hashMap);
                            mChatImgBigDialog.setEnshrineListener(mEnshrineListener);
                            mChatImgBigDialog.setMutiTag(false);
                            mChatImgBigDialog.setSearchResultMode(searchResultMode);
                            mChatImgBigDialog.setShowChatShareBtn(true);
                            mChatImgBigDialog.setShowChatImgListBtn(false);
                            // Passes the thumbnail's screen position, layout size and bitmap. The
                            // last argument is true only while the soft keyboard is hidden.
                            mChatImgBigDialog.showDialog(pos, outLocation[0], outLocation[1],
                                    mImageView.getLayoutParams().width, mImageView.getLayoutParams().height,
                                    MyBitmapUtil.drawableToBitamp(mImageView.getDrawable()), !SoftInputUtil.isSoftShowing(mActivity));

                            if (mHideInputListener != null) {
                                mHideInputListener.hide();
                            }
                        } else if (mChatInfo.getContentType() == 8) {
                            VideoPlayDialog mVideoPlayDialog = new VideoPlayDialog(mActivity);
                            mVideoPlayDialog.setLooping(false);
                            mVideoPlayDialog.showDialogNetPath(mChatInfo.getVideoUrl(), mChatInfo.getImgUrl());

                            if (mHideInputListener != null) {
                                mHideInputListener.hide();
                            }
                        } else if (mChatInfo.getContentType() == 13 || mChatInfo.getContentType() == 14) {
                            // Content type 13 maps to EMOJI_TYPE_GIF and 14 maps to EMOJI_TYPE_IMG. The initial 0
                            // is never passed, because this branch runs only for 13 or 14.
                            int emojiType = 0;
                            if (mChatInfo.getContentType() == 13) {
                                emojiType = UsrEmojiInfo.EMOJI_TYPE_GIF;
                            } else if (mChatInfo.getContentType() == 14) {
                                emojiType = UsrEmojiInfo.EMOJI_TYPE_IMG;
                            }

                            String emojiName = mChatInfo.getImgName();
                            File emojiFile = GetDataFromServer.checkEmojiFile(mActivity, emojiName);
                            // If the emoji file is absent, no dialog opens, but the input is still
                            // hidden below.
                            if (emojiFile.exists()) {
                                GifDialog mGifDialog = new GifDialog(mActivity);
                                mGifDialog.setDismissListener(new SubViewDismissListener());
                                mGifDialog.setRefreshEmojiList(mRefreshEmojiList);
                                // The name is passed without its first character, so "xabc"
                                // becomes "abc". An empty name throws here and the click is
                                // ignored.
                                mGifDialog.showDialog(emojiFile, "", emojiType, GifDialog.CHAT_MODE, emojiName.substring(1, emojiName.length()));

                                // Slides the main layout and inner title out to the left while the
                                // gif is shown. This is skipped if either layout is unset.
                                if (mainLyt != null && innerTitleLyt != null) {
                                    Animation mAnimLeftOut = AnimationUtils.loadAnimation(mActivity, R.anim.subview_left_out);
                                    mAnimLeftOut.setStartOffset(0);
                                    mainLyt.startAnimation(mAnimLeftOut);
                                    innerTitleLyt.setVisibility(View.INVISIBLE);
                                    Animation mAnimTitleLeftOut = AnimationUtils.loadAnimation(mActivity, R.anim.title_left_out);
                                    mAnimTitleLeftOut.setStartOffset(0);
                                    innerTitleLyt.startAnimation(mAnimTitleLeftOut);
                                }
                            }

                            if (mHideInputListener != null) {
                                mHideInputListener.hide();
                            }
                        }
                    } catch (Exception e) {
                    }
                }
            }
        }
    }

    /**
     * Tapping a quote sends the quoted text to clickWord. A missing or recalled quote does
     * nothing.
     */
    private class QuoteListener implements View.OnClickListener {
        private String quotePhone;
        private int quoteId;

        QuoteListener(String quotePhone, int quoteId) {
            this.quotePhone = quotePhone;
            this.quoteId = quoteId;
        }

        public void onClick(View v) {
            try {
                ChatInfo quoteInfo = ChatInfoLocalHelper.getQuoteInfo(mActivity, myPhone, targetUsrPhone,
                        quotePhone, quoteId);

                if (quoteInfo == null || quoteInfo.getIsRecall() == 1) {
                } else {
                    if (SoftInputUtil.isSoftShowing(mActivity)) {
                        if (mHideInputListener != null) {
                            mHideInputListener.hide();
                        }
                        // The local class captures the quoteInfo fetched for this click, for the
                        // delayed run.
                        class MyRunnable implements Runnable {
                            ChatInfo quoteInfo;

                            MyRunnable(ChatInfo quoteInfo) {
                                this.quoteInfo = quoteInfo;
                            }

                            public void run() {
                                clickWord(quoteInfo.getContent());
                            }
                        }
                        // 等待软键盘收起后再处理
                        v.postDelayed(new MyRunnable(quoteInfo), 222L);
                    } else {
                        clickWord(quoteInfo.getContent());
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Long-pressing a quote offers a jump to the quoted message. msgPos is the position of the
     * quoting message and is passed to getQuoteMsgPos.
     */
    private class QuoteLongClickListener implements View.OnLongClickListener {
        private ChatInfo quoteInfo;
        private int msgPos;

        private QuoteLongClickListener(ChatInfo quoteInfo, int msgPos) {
            this.quoteInfo = quoteInfo;
            this.msgPos = msgPos;
        }

        private class JumpToQuoteListener implements View.OnClickListener {
            private Dialog mDialog;

            JumpToQuoteListener(Dialog mDialog) {
                this.mDialog = mDialog;
            }

            public void onClick(View v) {
                try {
                    // The option dialog is dismissed before the list is refreshed and scrolled.
                    if (mDialog != null) {
                        mDialog.dismiss();
                        mDialog = null;
                    }

                    int pos = getQuoteMsgPos(quoteInfo, msgPos);
                    // A negative position means the quoted message was not found, and only a toast
                    // is shown. Otherwise the list is refreshed and redrawn before it is scrolled
                    // to pos.
                    if (pos >= 0) {
                        refreshTodayInfo();
                        notifyDataSetChanged();
                        mChatDialogListener.setItemPosition(pos);
                    } else {
                        MyToastUtil.showToast(mActivity, "未找到引用消息", screenWidth);
                    }
                } catch (Exception e) {
                }
            }
        }

        private void showJumpHintDialog() {
            try {
                View mView = LayoutInflater.from(mActivity).inflate(R.layout.dialog_show_options, null, true);

                // Top and bottom margins are 10% of screen width, so 1080 px gives 108 px each.
                int containerMT = (int) (screenWidth * 0.1f);
                int containerMB = (int) (screenWidth * 0.1f);
                LinearLayout container = mView.findViewById(R.id.dialog_show_options_container);
                ViewGroup.MarginLayoutParams containerParams = (ViewGroup.MarginLayoutParams) container.getLayoutParams();
                containerParams.setMargins(0, containerMT, 0, containerMB);
                container.setLayoutParams(containerParams);

                Dialog mDialog = new Dialog(mActivity, R.style.bottom_dialog);

                // Padding is 7% of width above and 11% below: 1080 px gives 75 and 118 px.
                int p1 = (int) (screenWidth * 0.07f);
                int p2 = (int) (screenWidth * 0.11f);
                TextView textView = new TextView(mActivity);
                textView.setTextColor(0xff333333);
                textView.setPadding(0, p1, 0, p2);
                float txtSize;
                // Text size in pixels scales with screen width and the app text setting. At 1080
                // px, setting 2 gives 37.8 px. Values other than 1 to 3 use the largest factor,
                // 0.038.
                if (MyApplication.appTxtSize == 1) {
                    txtSize = screenWidth * 0.033f;
                } else if (MyApplication.appTxtSize == 2) {
                    txtSize = screenWidth * 0.035f;
                } else if (MyApplication.appTxtSize == 3) {
                    txtSize = screenWidth * 0.037f;
                } else {
                    txtSize = screenWidth * 0.038f;
                }
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize);
                textView.setGravity(Gravity.CENTER);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                textView.setLayoutParams(params);
                textView.setText("跳转到引用消息位置");
                textView.setAlpha(0.8f);
                textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                textView.setOnClickListener(new JumpToQuoteListener(mDialog));
                container.addView(textView);

                mDialog.setContentView(mView);
                mDialog.setCanceledOnTouchOutside(true);
                mDialog.setCancelable(true);
                mDialog.show();

                Window w = mDialog.getWindow();
                WindowManager.LayoutParams lp = w.getAttributes();
                // The dialog spans the full screen width and sits at the bottom.
                lp.width = (int) (screenWidth * 1.0f);
                lp.gravity = Gravity.BOTTOM;
                w.setAttributes(lp);
                // Lets the dialog draw under a translucent navigation bar with a light status bar.
                // The bottom margin grows by navigationBarH so the option stays above the bar. If
                // any call here throws, the margins set earlier stay in place.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    try {
                        w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                        w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                        w.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                        w.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                        containerParams.setMargins(0, containerMT, 0, navigationBarH + containerMB);
                        container.setLayoutParams(containerParams);
                    } catch (Exception e) {
                    }
                }
                w.setWindowAnimations(R.style.dialogWindowAnim3);

                if (mHideInputListener != null) {
                    mHideInputListener.hide();
                }
            } catch (Exception e) {
            }
        }

        /**
         * Always consumes the long press. With the keyboard hidden, the dialog opens at once.
         */
        public boolean onLongClick(View v) {

            if (SoftInputUtil.isSoftShowing(mActivity)) {
                if (mHideInputListener != null) {
                    mHideInputListener.hide();
                }
                class MyRunnable implements Runnable {
                    public void run() {
                        showJumpHintDialog();
                    }
                }
                // 等待软键盘收起后再弹出对话框
                v.postDelayed(new MyRunnable(), 222L);
            } else {
                showJumpHintDialog();
            }

            return true;
        }
    }

    /**
     * Opens shared content by type: 10 image, 11 user card, 12 event, 15 question. Other types
     * only hide the input. Without a network connection only the toast is shown.
     */
    private class ShareItemListener implements View.OnClickListener {
        ChatInfo info;
        ShareItemListener(ChatInfo info) {
            this.info = info;
        }
        @Override
        public void onClick(View view) {
            try{
                if (MyNetWorkUtil.isNetworkAvailable(mActivity)) {
                    if (info.getContentType() == 10) {
                        String localPath = info.getImgName();
                        // The stored image name carries a one-character prefix, and shareImgMap is
                        // keyed by the name without it. An empty name throws here, and the catch
                        // below swallows that, so the tap does nothing.
                        localPath = localPath.substring(1, localPath.length());
                        // A cached image info opens its dialog at once. Otherwise a worker thread
                        // fetches it first.
                        if (!shareImgMap.containsKey(localPath)) {
                            new Thread(new GetOneImgInfoRunnable(ChatMsgAdapter.this, info, true)).start();
                        } else {
                            MyCommunityItemInfo mInfo = shareImgMap.get(localPath);
                            showImgDialog(mInfo);
                        }
                    }else if (info.getContentType() == 11) {
                        String shareUsrPhone= info.getShareUsrPhone();
                        String remark = MyImageInfoHelper.getMyRemarkInfoFromLocal(mActivity,myPhone,shareUsrPhone);
                        UsrInfoDialog mUsrInfoDialog= new UsrInfoDialog(mActivity, shareUsrPhone, 1, remark, 0);
                        mUsrInfoDialog.setForceShowChatBtn();
                        mUsrInfoDialog.showDialog();
                    }else if (info.getContentType() == 12) {
                        String specDate= info.getImgName();
                        specDate = specDate.substring(1, specDate.length());
                        // While this flag is true, further taps on shared events start no new
                        // fetch thread. Only this listener sets it here.
                        if (!gettingEventInfo) {
                            gettingEventInfo = true;
                            new Thread(new GetEventInfoRunnable(ChatMsgAdapter.this, info, true)).start();
                        }
                    }else if (info.getContentType() == 15) {
                        new Thread(new GetQuestionInfoRunnable(ChatMsgAdapter.this, info.getContent())).start();
                    }

                    // The input is hidden after any tap handled while the network is available,
                    // whatever the type.
                    if (mHideInputListener!=null) mHideInputListener.hide();
                }else{
                    MyToastUtil.showToast(mActivity,mActivity.getString(R.string.network_unusable),screenWidth);
                }
            }catch (Exception e){
            }
        }
    }
    private class ShareLongListener implements View.OnLongClickListener {
        ChatInfo info;
        ShareLongListener(ChatInfo info) {
            this.info = info;
        }
        @Override
        public boolean onLongClick(View view) {
            // When the dialog reports it is preparing, the long-click menu waits 188 ms so that
            // preparation finishes before the menu appears.
            boolean preparing = mChatDialog.prepareForMsgLongClick();
            if (preparing) {
                view.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showShareLongClickDialog(info);
                    }
                }, 188L);
            } else {
                showShareLongClickDialog(info);
            }
            // Returning true consumes the long press, so no click is delivered after it.
            return true;
        }
    }

    /**
     * Resends one failed message. The content is checked first, then the message is re-added as
     * new, sent by type, and a delayed refresh is scheduled.
     */
    private class SendFailedListener implements View.OnClickListener {

        private int pos;
        /**
         * pos is an index into mData taken when the listener was made. It must still point to the
         * same message when the user taps. A stale index picks another item or throws, and the
         * catch swallows the throw.
         */
        SendFailedListener(int pos) {
            this.pos = pos;
        }
        @Override
        public void onClick(View view) {
            try{
                // Without a socket client a tap does nothing, not even the network toast.
                if (mySocketClient!=null) {
                    ChatInfo info = mData.get(pos);
                    if (!MyNetWorkUtil.isNetworkAvailable(mActivity)) {
                        MyToastUtil.showToast(mActivity,mActivity.getString(R.string.network_unusable),screenWidth);
                        return;
                    }
                    mySocketClient.startHeartBeat();

                    int num = info.getNum();
                    int contentType = info.getContentType();
                    // The resend keeps the stored unique flag so it carries the same identity as
                    // the failed message. A fresh flag is made only when none is stored.
                    String chatUniqueFlag = ChatInfoLocalHelper.getChatContentUniqueFlag(mActivity,myPhone,targetUsrPhone,num);
                    if (chatUniqueFlag.isEmpty()) {
                        chatUniqueFlag = NumUtil.getChatContentUniqueFlag();
                    }

                    /** 检测发送内容，比如文件被删除、过大等不满足发送要求的情况；如果有问题，则删除该条并提示发送失败 */
                    boolean contentIsPass = true;
                    Bitmap mBmp = null;
                    // Only image, voice and video are checked against local files. Types 16 and
                    // all others pass unchecked.
                    if (contentType == 4) {
                        if (info.getImgUrl().isEmpty()) {
                            mBmp = HandleLocalBitmap.getLocalCommunityChatBigBmp(mActivity, info.getImgName(), 1500);
                            if (mBmp==null) {
                                contentIsPass = false;
                            }
                        }else {
                            contentIsPass = true;
                        }
                    }else if (contentType == 6) {
                        String localPath = RecordAudioHelper.getChatVoicePathFile(mActivity,info.getImgName());
                        File voiceFile = new File(localPath);
                        if (!voiceFile.exists()) contentIsPass = false;
                    }else if (contentType == 8) {
                        String localPath= info.getVideoLocalPath();
                        File videoFile = new File(localPath);
                        if (!videoFile.exists()) {
                            contentIsPass = false;
                        }else {
                            // 36700160 bytes is 35 × 1024 × 1024, so a video of 35 MiB or less
                            // passes.
                            if (videoFile.length()>36700160L) contentIsPass = false; // 视频大于35M，则不发送
                        }
                    }else if (contentType == 16) {
                        contentIsPass = true;
                    }

                    if (contentIsPass){
                        // The old row is removed and a new one is added with the current time, so
                        // the resent message gets a new row number. From here on, num is that new
                        // number, and every chatFlag below is built from it.
                        ChatInfoLocalHelper.removeChatDetial(mActivity,myPhone,targetUsrPhone,num,false);
                        @SuppressLint("SimpleDateFormat") SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA);
                        Date now = new Date();
                        // The pattern yields a 14-digit number of year, month, day, hour, minute
                        // and second digits. It fits in a long and sorts in time order.
                        long timeLong = Long.parseLong(df.format(now));
                        num = ChatInfoLocalHelper.addChatDetialInfo(mActivity,myPhone,targetUsrPhone,1,
                                info.getContent(),timeLong,0,contentType,0,info.getImgName(),info.getImgUrl(),chatUniqueFlag,info.getLocationDesc(),info.getLocationAddr(),info.getLatitude(),info.getLongitude(),info.getVideoLocalPath(),info.getVideoUrl(),info.getPoiIdGaode(),info.getShareUsrPhone(),
                                info.getQuotePhone(),
                                info.getQuoteId(),info.getFileLengthByte(),
                                info.getGeneratedAIMsg());

                        // The conversation summary for the target user is rebuilt. Its latest-chat
                        // preview text depends on the content type, and text types use the message
                        // itself.
                        ChatUserInfo chatUserInfo = new ChatUserInfo(targetUsrPhone,0L,"","","");
                        if ((contentType == 13)|| (contentType == 14)) {
                            int emojiImgType = 1;
                            if (contentType == 13) {
                                emojiImgType = 2;
                            }else if (contentType == 14) {
                                emojiImgType = 1;
                            }
                            // The chat flag is the plain concatenation myPhone + targetUsrPhone +
                            // num, e.g. "100" + "200" + 7 gives "1002007". Type 13 maps to emoji
                            // image type 2 and type 14 to type 1.
                            mySocketClient.sendChatEmoji(targetUsrPhone, myPhone + targetUsrPhone + num, info.getImgName().substring(1, info.getImgName().length()), chatUniqueFlag,emojiImgType);
                        }else if (contentType == 4){
                            chatUserInfo.setOriLatestChat(mActivity.getString(R.string.latest_chat_img));
                            String chatFlag = myPhone + targetUsrPhone + num;
                            String localImgName = info.getImgName();
                            localImgName = localImgName.substring(1, localImgName.length());
                            // An image without a URL needs uploading. mBmp is non-null here,
                            // because the content check fails when it could not be loaded. An
                            // image that already has a URL only has its link sent again.
                            if (info.getImgUrl().isEmpty()) {
                                new Thread(new PutBmp2Server(num, mBmp,chatFlag,localImgName,chatUniqueFlag,ChatMsgAdapter.this)).start();
                            }else {
                                /** 向服务器返回一次Img链接 */
                                String imgUrl = info.getImgUrl();
                                mActivity.mySocketClient.sendImgBmp(targetUsrPhone, chatFlag, localImgName, imgUrl, chatUniqueFlag);
                            }
                        }else if (contentType == 6){
                            chatUserInfo.setOriLatestChat(mActivity.getString(R.string.latest_chat_voice));
                            String chatFlag = myPhone + targetUsrPhone + num;
                            new Thread(new PutVoice2Server(num, chatFlag,info.getImgName().substring(1, info.getImgName().length()),chatUniqueFlag,ChatMsgAdapter.this)).start();
                        }else if (contentType == 8) {
                            chatUserInfo.setOriLatestChat(mActivity.getString(R.string.latest_chat_video));
                            String chatFlag = myPhone + targetUsrPhone + num;
                            Bitmap bmpBitmap = VideoUtil.getVideoCoverPhoto(info.getVideoLocalPath());
                            // This drops the one-character prefix and a four-character extension,
                            // e.g. "xclip.mp4" gives "clip". A name shorter than five characters
                            // throws.
                            new Thread(new PutVideo2Server(num,info.getVideoLocalPath(),chatFlag,info.getImgName().substring(1,info.getImgName().length()-4),chatUniqueFlag,bmpBitmap,ChatMsgAdapter.this)).start();
                        }else if (contentType == 16) {
                            chatUserInfo.setOriLatestChat(mActivity.getString(R.string.latest_chat_file));
                            String fileMd5= info.getVideoLocalPath();
                            String fileUrl = info.getImgUrl();
                            String chatFlag = myPhone + targetUsrPhone + num;
                            // With no file URL, nothing is sent. The row is still re-added and the
                            // preview updated.
                            if (!fileUrl.isEmpty()) {
                                mySocketClient.sendChatFile(targetUsrPhone,chatFlag,info.getImgName(),fileUrl,fileMd5,chatUniqueFlag,info.getFileLengthByte());
                            }
                        }else if (contentType == 5) {
                            chatUserInfo.setOriLatestChat(mActivity.getString(R.string.latest_chat_location));
                            mySocketClient.sendChatLocationMsg(targetUsrPhone, myPhone + targetUsrPhone + num,chatUniqueFlag,info.getLocationDesc(),info.getLocationAddr(),info.getLatitude(),info.getLongitude(),info.getPoiIdGaode());
                        }else if (contentType == 10) {
                            chatUserInfo.setOriLatestChat(mActivity.getString(R.string.chat_msg_share_img));
                            mySocketClient.sendShareImgMsg(targetUsrPhone,info.getImgName().substring(1,info.getImgName().length()), myPhone + targetUsrPhone + num,chatUniqueFlag);
                        }else if (contentType == 11) {
                            chatUserInfo.setOriLatestChat(mActivity.getString(R.string.chat_msg_share_usr));
                            mySocketClient.sendShareUsrMsg(targetUsrPhone,info.getShareUsrPhone(), myPhone + targetUsrPhone + num,chatUniqueFlag);
                        }else if (contentType == 12) {
                            chatUserInfo.setOriLatestChat(mActivity.getString(R.string.chat_msg_share_event));
                            mySocketClient.sendShareEventMsg(targetUsrPhone,info.getImgName().substring(1,info.getImgName().length()),myPhone + targetUsrPhone + num,chatUniqueFlag);
                        }else if (contentType == 15) {
                            chatUserInfo.setOriLatestChat(mActivity.getString(R.string.latest_chat_question));
                            mySocketClient.sendShareQuestionMsg(targetUsrPhone,info.getContent(), myPhone + targetUsrPhone + num,chatUniqueFlag);
                        }else if (contentType == 17) {
                            chatUserInfo.setOriLatestChat(mActivity.getString(R.string.latest_chat_web));
                            String chatFlag = myPhone + targetUsrPhone + num;
                            mySocketClient.sendWebMsg(targetUsrPhone,info.getImgName(),info.getImgUrl(),chatFlag,chatUniqueFlag);
                        }else if (contentType == 1 || contentType == 2 || contentType == 3){
                            chatUserInfo.setOriLatestChat(info.getContent());

                            // A message with a quote phone goes out as a quote message and keeps
                            // the quoted id.
                            if (info.getQuotePhone().isEmpty()) {
                                mySocketClient.sendChatMsg(targetUsrPhone, info.getContent(), myPhone + targetUsrPhone + num,chatUniqueFlag,info.getGeneratedAIMsg());
                            }else {
                                mySocketClient.sendQuoteChatMsg(targetUsrPhone, info.getContent(), myPhone + targetUsrPhone + num,chatUniqueFlag,info.getQuotePhone(),info.getQuoteId(),info.getGeneratedAIMsg());
                            }
                        }

                        // The summary is stored before the list refresh, so the refreshed view
                        // shows the new preview.
                        ChatInfoLocalHelper.addChatUserInfo(mActivity,myPhone,chatUserInfo,0,0);
                        mChatDialog.getDetailDataAndRefresh(false,true);

                        // 因为图片和视频的发送 ，延迟更长一些。 因为图片视频可能需要转存
                        MyTimerTask mTimerTask = new MyTimerTask();
                        Timer timer = new Timer();
                        int delayTime = 5000;
                        // Uploads of a new image, voice, video or file get 60 s before the refresh
                        // message fires. Everything else gets 5 s. Each resend creates its own
                        // Timer.
                        if ((contentType == 4 && info.getImgUrl().isEmpty()) || (contentType == 8) ||(contentType == 6) || (contentType == 16)) {
                            delayTime = 60000;
                        }
                        timer.schedule(mTimerTask, delayTime); // 这个存储过程要一定时间，至少看到 转圈的动画

                    }else {
                        // Content that fails the check is removed with the flag set to true.
                        // Nothing is sent, and the user sees the failure toast.
                        ChatInfoLocalHelper.removeChatDetial(mActivity,myPhone,targetUsrPhone,num,true);
                        mChatDialog.getDetailDataAndRefresh(false,true);
                        MyToastUtil.showToast(mActivity,"发送失败",screenWidth);
                    }
                }
            }catch (Exception e){
            }
       }
    }

    /**
     * Both dismiss callbacks slide the main layout and title back in from the left. The
     * isInMyCareList flag does not change the behaviour.
     */
    private class SubViewDismissListener implements UserHomepageDialog.MyHomePageDialogDismissListener, AboutAppDialog.MySubViewDialogDismissListener {
        @Override
        public void onDismiss(boolean isInMyCareList) {
            // Running animations are cleared first so the new slide-in starts from a clean state.
            // Nothing happens if either layout is missing.
            if(mainLyt != null && innerTitleLyt != null){
                mainLyt.clearAnimation();
                innerTitleLyt.clearAnimation();

                Animation mAnimLeftIn = AnimationUtils.loadAnimation(mActivity, R.anim.subview_left_in);
                mainLyt.startAnimation(mAnimLeftIn);

                // The title is made visible before its slide-in starts, otherwise the animation
                // would play on a hidden view.
                innerTitleLyt.setVisibility(View.VISIBLE);
                Animation mAnimTitleLeftIn = AnimationUtils.loadAnimation(mActivity, R.anim.title_left_in);
                innerTitleLyt.startAnimation(mAnimTitleLeftIn);
            }
        }

        @Override
        public void onDismiss() {
            if(mainLyt != null && innerTitleLyt != null){
                mainLyt.clearAnimation();
                innerTitleLyt.clearAnimation();

                Animation mAnimLeftIn = AnimationUtils.loadAnimation(mActivity, R.anim.subview_left_in);
                mainLyt.startAnimation(mAnimLeftIn);

                innerTitleLyt.setVisibility(View.VISIBLE);
                Animation mAnimTitleLeftIn = AnimationUtils.loadAnimation(mActivity, R.anim.title_left_in);
                innerTitleLyt.startAnimation(mAnimTitleLeftIn);
            }
        }
    }

    private class TranslateListener implements View.OnClickListener{
        private String toLanguage;
        private ChatInfo info;
        private Dialog dialog;

        private TranslateListener(ChatInfo info, String toLanguage, Dialog dialog){
            this.info = info;
            this.toLanguage = toLanguage;
            this.dialog = dialog;
        }

        @Override
        public void onClick(View v) {
            try{
                if(MyNetWorkUtil.isNetworkAvailable(mActivity)){
                    int count = BaiduTranslate.getTranslateCountToday(mActivity, myPhone, "word");

                    // The daily word count is checked before any work starts. It is raised right
                    // after the thread is launched, so a request counts whether or not the
                    // translation later succeeds.
                    if(count < BaiduTranslate.WORD_MAX_EVERY_DAY){
                        // The dialog is dismissed before translating and the field is cleared, so
                        // a second click on this listener will not dismiss it again.
                        if(dialog != null){
                            dialog.dismiss();
                            dialog = null;
                        }

                        new Thread(new TranslateRunnable(info, toLanguage, ChatMsgAdapter.this)).start();
                        BaiduTranslate.addTranslateCountToday(mActivity, myPhone, "word");
                    }else{
                        MyToastUtil.showToast(mActivity, "翻译次数达到每日限制", screenWidth);
                    }
                }else{
                    MyToastUtil.showToast(mActivity, mActivity.getString(R.string.network_unusable), screenWidth);
                }
            }catch (Exception e){
            }
        }
    }

    /**
     * The adapter is held only weakly, so a running background thread does not keep it reachable.
     */
    private static class TranslateRunnable implements Runnable{
        private ChatInfo info;
        private String toLan;

        private WeakReference<ChatMsgAdapter> reference;

        TranslateRunnable(ChatInfo info, String toLan, ChatMsgAdapter mChatMsgAdapter){
            this.info = info;
            this.toLan = toLan;

            this.reference = new WeakReference<>(mChatMsgAdapter);
        }
        @Override
        public void run() {
            ChatMsgAdapter adapter = reference.get();
            if (adapter != null)
                adapter.translate(info, toLan);
        }
    }

    private class TxtContentClickListener implements View.OnClickListener{
        String content;

        TxtContentClickListener(String content){
            this.content = content;
        }

        @Override
        public void onClick(View v) {
            try{
                // Any exception while handling the click is swallowed and the click does nothing.
                if(SoftInputUtil.isSoftShowing(mActivity)){
                    if(mHideInputListener != null){
                        mHideInputListener.hide();
                    }

                    class MyRunnable implements Runnable{
                        String content;

                        MyRunnable(String content){
                            this.content = content;
                        }
                        @Override
                        public void run() {
                            clickWord(content);
                        }
                    }

                    // Word handling waits 222 ms after the soft keyboard is asked to hide, so it
                    // runs once the input has gone away. Without the keyboard it runs at once.
                    v.postDelayed(new MyRunnable(content), 222);
                }else{
                    clickWord(content);
                }
            }catch (Exception e){
            }
        }
    }

    private class TxtContentLongListener implements View.OnLongClickListener{
        ChatInfo info;

        TxtContentLongListener(ChatInfo info){
            this.info = info;
        }

        @Override
        public boolean onLongClick(View v) {
            // For this one target phone, an incoming text (type 0, content type 1) whose content
            // is exactly "..." ignores the long press. Returning true still consumes the event.
            if(targetUsrPhone.equals("00000311388")){
                if(info.getType() == 0 && info.getContentType() == 1){
                    if("...".equals(info.getContent())){
                        return true;
                    }
                }
            }
            // When prepareForMsgLongClick reports it needs time, the menu is shown 188 ms later.
            // Returning true stops a normal click from also firing after the long press.
            boolean delay = mChatDialog.prepareForMsgLongClick();
            if(delay){
                v.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showMsgLongClickDialog(info);
                    }
                }, 188);
            }else{
                showMsgLongClickDialog(info);
            }

            return true;
        }
    }

    private class VoiceContentClickListener implements View.OnClickListener{
        private ChatInfo mChatInfo;
        private int duration;

        VoiceContentClickListener(ChatInfo mChatInfo, int duration){
            this.mChatInfo = mChatInfo;
            this.duration = duration;
        }

        @Override
        public void onClick(View v) {
            try{
                int contentType = mChatInfo.getContentType();
                // Only content type 6 plays on click. Any other type is ignored.
                if(contentType == 6){
                    new VibratorUtil(mActivity).startVibrator();

                    // Any text-to-speech still speaking is stopped so the two do not overlap.
                    if(mTxtToVoiceUtil != null && mTxtToVoiceUtil.isSpeaking()){
                        mTxtToVoiceUtil.stop();
                    }

                    String voiceName = mChatInfo.getImgName();
                    String voiceUrl = mChatInfo.getImgUrl();

                    String localPath = RecordAudioHelper.getChatVoicePathFile(mActivity, voiceName);
                    File file = new File(localPath);

                    boolean start = false;

                    // A downloaded local file takes precedence. The URL is used only when it is
                    // non-empty, and the unused source is passed as an empty string.
                    if(file.exists()){
                        start = mActivity.playChatMediaOfMsg("", localPath, voiceName, new MyVoicePlayerListener());
                    }else{
                        if(!voiceUrl.isEmpty()){
                            start = mActivity.playChatMediaOfMsg(voiceUrl, "", voiceName, new MyVoicePlayerListener());
                        }
                    }

                    // The played flag is stored both locally and on the message, and the duration
                    // thread starts only when playback really began.
                    if(start){
                        ChatInfoLocalHelper.setVoicePlayed(mActivity, myPhone, targetUsrPhone, mChatInfo.getNum());
                        mChatInfo.setVoicePlayed(true);

                        new Thread(new VoiceDurationRunnable(mChatInfo, duration, ChatMsgAdapter.this)).start();
                    }
                }
            }catch (Exception e){
            }
        }
    }

    private class VoiceContentLongClickListener implements View.OnClickListener{
        private int flag;
        private String voiceContent;
        private Dialog mDialog;
        private ChatInfo info;

        VoiceContentLongClickListener(Dialog mDialog, int flag, ChatInfo info, String voiceContent){
            this.mDialog = mDialog;
            this.info = info;
            this.flag = flag;
            this.voiceContent = voiceContent;
        }

        @Override
        public void onClick(View v) {
            try{
                // Flags are 0 copy to clipboard, 1 show the text in a full-screen copy dialog, 2
                // open the translation dialog, 3 hide the transcript of this voice message.
                switch (flag){
                    case 0:
                        ClipboardManager cm = (ClipboardManager)mActivity.getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
                        ClipData mClipData = ClipData.newPlainText("Label", voiceContent);

                        cm.setPrimaryClip(mClipData);
                        MyToastUtil.showToast(mActivity, "复制成功", screenWidth);

                        if(mDialog != null){
                            mDialog.dismiss();
                            mDialog = null;
                        }
                        break;
                    case 1:
                        CopyTxtDialog mCopyTxtDialog = new CopyTxtDialog(mActivity);
                        mCopyTxtDialog.setFullScreen();
                        mCopyTxtDialog.showDialog(voiceContent);

                        if(mDialog != null){
                            mDialog.dismiss();
                            mDialog = null;
                        }
                        break;
                    case 2:
                        mDialog.dismiss();

                        TextTransDialog mTextTransDialog = new TextTransDialog(mActivity);
                        mTextTransDialog.showDialog(voiceContent);
                        break;
                    case 3:
                        mDialog.dismiss();
                        // The transcript list is keyed by the voice file name, so removing it and
                        // refreshing collapses the text under that message.
                        showVoiceTxtList.remove(info.getImgName());
                        notifyDataSetChanged();
                        break;
                }
            }catch (Exception e){
            }
        }
    }

    private class VoiceContentTxtLongListener implements View.OnLongClickListener{
        private ChatInfo info;
        private String voiceContent;

        VoiceContentTxtLongListener(ChatInfo info, String voiceContent){
            this.info = info;
            this.voiceContent = voiceContent;
        }

        @Override
        public boolean onLongClick(View v) {
            // Uses the same 188 ms wait as the message long press before opening the voice-text
            // menu.
            boolean delay = mChatDialog.prepareForMsgLongClick();

            if(delay){
                v.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        longClickVoiceContent(info, voiceContent);
                    }
                }, 188);
            }else{
                longClickVoiceContent(info, voiceContent);
            }

            return true;
        }
    }

    private static class VoiceDurationRunnable implements Runnable{
        private ChatInfo info;
        private int duration;

        private WeakReference<ChatMsgAdapter> reference;

        VoiceDurationRunnable(ChatInfo info, int duration, ChatMsgAdapter imagesNearAdapter){
            this.info = info;
            this.duration = duration;

            this.reference = new WeakReference<>(imagesNearAdapter);
        }
        /**
         * If the adapter has already been collected, the duration update is skipped.
         */
        @Override
        public void run() {
            ChatMsgAdapter imagesNearAdapter = reference.get();
            if(imagesNearAdapter != null){
                imagesNearAdapter.runVoiceDuration(info, duration);
            }
        }
    }

    private class VoiceToTxtBtnListener implements View.OnClickListener{
        ChatInfo info;
        VoiceToTxtBtnListener(ChatInfo info){
            this.info = info;
        }
        @Override
        public void onClick(View v) {
            // A short vibration confirms the tap before the voice-to-text request.
            new VibratorUtil(mActivity).startVibrator();
            clickVoiceToTxt(info);
        }
    }

    private class WaveAnimatorUpdateListener implements ValueAnimator.AnimatorUpdateListener{
        private ViewGroup.MarginLayoutParams wave1Params;
        private ViewGroup.MarginLayoutParams wave2Params;
        private ViewGroup.MarginLayoutParams wave3Params;

        private View wave1;
        private View wave2;
        private View wave3;

        WaveAnimatorUpdateListener(View wave1, View wave2, View wave3){
            this.wave1 = wave1;
            this.wave2 = wave2;
            this.wave3 = wave3;

            wave1Params = (ViewGroup.MarginLayoutParams) wave1.getLayoutParams();
            wave2Params = (ViewGroup.MarginLayoutParams) wave2.getLayoutParams();
            wave3Params = (ViewGroup.MarginLayoutParams) wave3.getLayoutParams();
        }
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            // The animator value is split into two halves. Below 100 the outer bars (wave1 and
            // wave3) grow from waveH1 to waveH2 while the middle bar shrinks from waveH2 to
            // waveH1. From 100 up the value is shifted down by 100 and the directions reverse.
            // Multiplying before dividing keeps the integer steps even. With waveH1=10, waveH2=40
            // and num=33, h1=10+30*33/99=20 and h2=40-30*33/99=30.
            int num = (int) animation.getAnimatedValue();
            if(num < 100){
                int h1 = waveH1 + (waveH2 - waveH1) * num / 99;
                wave1Params.height = h1;
                wave1.setLayoutParams(wave1Params);

                wave3Params.height = h1;
                wave3.setLayoutParams(wave3Params);

                int h2 = waveH2 + (waveH1 - waveH2) * num / 99;
                wave2Params.height = h2;
                wave2.setLayoutParams(wave2Params);
            }else{
                // At 99 the first half ends on waveH2 for the outer bars, and here 100 becomes 0
                // and starts from the same heights, so there is no jump between the halves.
                num -= 100;
                int h1 = waveH2 + (waveH1 - waveH2) * num / 99;
                wave1Params.height = h1;
                wave1.setLayoutParams(wave1Params);

                wave3Params.height = h1;
                wave3.setLayoutParams(wave3Params);

                int h2 = waveH1 + (waveH2 - waveH1) * num / 99;
                wave2Params.height = h2;
                wave2.setLayoutParams(wave2Params);
            }
        }
    }

    private class WebLongListener implements View.OnLongClickListener{
        ChatInfo info;

        WebLongListener(ChatInfo info){
            this.info = info;
        }

        @Override
        public boolean onLongClick(View v) {
            // Uses the same 188 ms wait before opening the web link menu.
            boolean delay = mChatDialog.prepareForMsgLongClick();

            if(delay){
                v.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showWebLongClickDialog(info);
                    }
                }, 188);
            }else{
                showWebLongClickDialog(info);
            }

            return true;
        }
    }

    private class WordContentClickListener implements View.OnClickListener{
        private ChatInfo info;

        WordContentClickListener(ChatInfo info){
            this.info = info;
        }
        @Override
        public void onClick(View v) {
            if(SoftInputUtil.isSoftShowing(mActivity)){
                if(mHideInputListener != null){
                    mHideInputListener.hide();
                }

                // Same 222 ms wait as in TxtContentClickListener, taking the content from the
                // message when the delay ends.
                v.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        clickWord(info.getContent());
                    }
                }, 222);
            }else{
                clickWord(info.getContent());
            }
        }
    }}
