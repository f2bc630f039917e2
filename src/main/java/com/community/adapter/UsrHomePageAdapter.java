/*
 * Adapter for a user's homepage list. It turns each MyCommunityItemInfo in a shared
 * CopyOnWriteArrayList into one of several row kinds, chosen by item type: a loading row, the
 * profile header, an image or video work card, or an entry row that opens a sub-dialog. Rows are
 * reused through view holders kept in the view tag. Image rows also keep the current film name in
 * the ImageView tag, so a bitmap fetched on a background thread is applied only if the row still
 * shows that item. Network work runs on plain threads whose runnables and handlers hold the
 * adapter through weak references; results come back as Message codes on the handler's looper.
 * Sub-dialogs slide the host layout and title out through mainLyt and mLytTitle, which the host
 * must supply with setMainLyt and setTitleLyt, and the dismiss listeners slide them back and
 * refresh the list.
 */
package com.community.adapter;

import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.community.appointment.UsrActivityDialog;
import com.community.dialog.UserHomepageDialog;
import com.community.dialog.WishListDialog;
import com.community.other.MyCommunityItemInfo;
import com.community.other.MyImageInfoHelper;
import com.community.other.MyUserInfo;
import com.community.subview.SubViewHomepage;
import com.community.subview.SubViewUsrList;
import com.my.other.MyProgressDialog;
import com.my.other.ParamsUtil;
import com.melvitro.memory.CommunityActivity;
import com.melvitro.memory.MyApplication;
import com.melvitro.memory.R;
import java.lang.ref.WeakReference;
import java.util.concurrent.CopyOnWriteArrayList;
import android.animation.ObjectAnimator;
import android.graphics.Bitmap;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewGroup.MarginLayoutParams;
import android.widget.LinearLayout;
import com.community.dialog.WordDialog;
import com.community.other.HandleLocalBitmap;
import com.my.other.MyBitmapUtil;
import com.my.other.MyToastUtil;
import com.my.other.NumUtil;
import com.my.other.PressedButtonUtil;
import com.my.other.VibratorUtil;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.app.Service;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import com.community.appointment.ActivityMsgDialog;
import com.community.appointment.MyActivityInfo;
import com.community.other.GetDataFromServer;
import com.my.other.KeyboardStateObserver;
import com.my.other.MyAppSecurityUtil;
import java.net.URLEncoder;
import org.json.JSONObject;
import com.my.other.MyNetWorkUtil;
import com.my.other.MyVwTouchListener;
import com.community.dialog.CopyTxtDialog;
import com.pelnoren.subtitle.MySubTitle;
import com.my.other.MyDateUtil;
import com.my.other.StringUtil;
import com.my.other.VideoUtil;
import android.os.Environment;
import android.os.SystemClock;
import com.community.dialog.DiscussDialog;
import com.community.dialog.ImageWithWordsDialog;
import com.community.dialog.Share2OtherApp;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import com.community.dialog.AboutAppDialog;
import com.community.dialog.BigImageDialog;
import com.community.dialog.UserListDialog;
import com.community.dialog.VideoPlayDialog;
import com.my.other.EmojiUtil;
import com.my.other.ViewAnimUtil;
import com.tool.questions.QuestionCollectionDialog;
import com.community.appointment.ShowActivityAdressDetail;
import com.community.dialog.ImpressionDialog;
import com.community.dialog.SearchImgDialog;
import com.community.dialog.UsrInfoDialog;

/**
 * Index 0 of mData is treated as the header item: the remark and impression callbacks write to
 * mData.get(0). Entry rows shape their rounded backgrounds on the assumption that entries start at
 * index 1, right after that header.
 */
public class UsrHomePageAdapter extends BaseAdapter {
    /**
     * Shared with the caller, not copied into a new list. handleProgress removes deleted works
     * from it, and the reward, remark and impression callbacks edit items in place before calling
     * notifyDataSetChanged.
     */
    private CopyOnWriteArrayList<MyCommunityItemInfo> mData;
    private CommunityActivity mCommunityActivity;
    /**
     * Screen size in pixels, read once from the activity. Almost every size and text size below is
     * a fraction of screenWidth; for example, an entry row basis is 0.17 × 1080 = 183 px.
     */
    private int screenWidth, screenHeight;
    /**
     * mImgvwFilmMarginW ends as 0 (see the constructor), so entry rows get no side margin from it
     * and the header's inner inset is just the 7% term.
     */
    private int mImgvwFilmMarginW, mImgvwFilmMarginH;
    /**
     * Edge in pixels of the square thumbnail that getImg requests from the server.
     */
    private int usrImgCacheW;
    /**
     * Edge used both for the avatar download size in getIcon and for rounding it in
     * MyBitmapUtil.getRoundIcon.
     */
    private int mImgvwMyUserIconL;
    /**
     * Belongs to the most recent remark dialog. EditChangedListener and UpdateRemarkListener reach
     * the field through this reference, so each call of showEditRemarkDialog replaces it.
     */
    private EditText editRemarkNameTxt;
    private ImageButton deleteImgBtn;
    /**
     * 0 shows date and time on work cards and 1 shows the subtitle reference instead. The value is
     * also passed on to the discussion and user-info dialogs.
     */
    private int userType = 0;
    /**
     * 4 makes a saved remark also refresh the search-care list. 5 is the only value that lets a
     * tap on a loaded work open the big-image or video dialog.
     */
    private int fromWhere = 2;
    /**
     * Read only when a work-card holder is first inflated, so a later change does not reach rows
     * that already exist.
     */
    private Boolean showDeleteBtn = false;
    /**
     * Pixels reserved under the remark dialog's confirm button for the keyboard. Set in the
     * constructor and recomputed in onMyKeyboardShow.
     */
    private int keyBoardBlockH = 0;
    private int softInputExtraLengthOfXiaomi = 0;
    /**
     * Last wish-list dialog opened; it is flagged before a new instance replaces it in
     * showWishListDialog.
     */
    private WishListDialog mWishListDialog = null;
    /**
     * The signed-in viewer. When it equals homepageUsrPhone the viewer is on their own page: chat
     * and follow are hidden and deletion can be offered.
     */
    private String myPhone;
    /**
     * Owner of the page shown. Used for every server request, local count and dialog about that
     * user.
     */
    private String homepageUsrPhone;

    public void setFromWhere(int from) {
        fromWhere = from;
    }

    public void setShowDeleteBtn(Boolean showDeleteBtn) {
        this.showDeleteBtn = showDeleteBtn;
    }

    public void setIsFromCareList(boolean b) {
        isFromCareList = b;
    }

    /**
     * mpp becomes mainPagePosition, which picks the list the activity refreshes after a remark
     * change. isFC and usertype set isFromCareList and userType. The no-argument Handler created
     * here binds to the calling thread's Looper, so this must run on a thread that has one.
     */
    public UsrHomePageAdapter(CommunityActivity activity, CopyOnWriteArrayList<MyCommunityItemInfo> data,
                              String homepagephone, int mpp, boolean isFC, int usertype) {
        mCommunityActivity = activity;
        mData = data;
        screenWidth = mCommunityActivity.screenWidth;
        screenHeight = mCommunityActivity.screenHeight;
        mImgvwFilmMarginW = (int) (screenWidth * 0.038f);
        // Overrides the 3.8% value just computed, so the margin used everywhere is 0.
        mImgvwFilmMarginW = 0;
        mImgvwFilmMarginH = mCommunityActivity.mImgvwFilmMarginH;
        usrImgCacheW = mCommunityActivity.usrImgCacheW;
        softInputExtraLengthOfXiaomi = mCommunityActivity.softInputExtraLengthOfTarget30;
        int keyBoardH = ParamsUtil.getKeyBoardHeight(mCommunityActivity, screenWidth);
        int keyBoardHideH = ParamsUtil.getKeyBoardHideHeight(mCommunityActivity, screenWidth);
        // Keyboard height minus its stored hidden height plus the activity's extra soft-input
        // length. Example: 800 − 120 + 0 = 680 px reserved under the remark dialog's confirm
        // button.
        keyBoardBlockH = keyBoardH - keyBoardHideH + softInputExtraLengthOfXiaomi;
        mImgvwMyUserIconL = mCommunityActivity.mImgvwMyUserIconL;
        myPhone = activity.mUserPhone;
        homepageUsrPhone = homepagephone;
        // One progress dialog and one handler, created here and shared by the remark, delete and
        // group tasks and by the big-image loading in handleBigImg.
        mMyProgressDialog = new MyProgressDialog(activity, screenWidth);
        mProgressHandler = new ProgressHandler(this);
        mainPagePosition = mpp;
        isFromCareList = isFC;
        userType = usertype;

        navigationBarH = mCommunityActivity.navigationBarH;
    }

    /**
     * Set through setFollowListener. While it is null, the follow and chat buttons only vibrate.
     */
    private UserHomepageDialog.FollowListener myFollowListener = null;

    /**
     * Routes the general status codes back to handleProgress on the looper it was created on. The
     * adapter is held weakly, so a message still queued does not keep it alive, and the message is
     * dropped once the adapter is collected.
     */
    private static class ProgressHandler extends Handler {
        private WeakReference<UsrHomePageAdapter> reference;

        public ProgressHandler(UsrHomePageAdapter adapter) {
            reference = new WeakReference<UsrHomePageAdapter>(adapter);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            UsrHomePageAdapter adapter = reference.get();
            if (adapter != null) {
                adapter.handleProgress(msg);
            }
        }
    }

    /**
     * A null list counts as empty, so the ListView shows no rows instead of failing.
     */
    @Override
    public int getCount() {
        if (mData == null) {
            return 0;
        } else {
            return mData.size();
        }
    }

    @Override
    public Object getItem(int position) {
        // No bounds check; the ListView only asks for positions below getCount.
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, so an id shifts when an item before it is removed.
        return position;
    }

    public void setUserType(int type) {
        userType = type;
    }

    /**
     * Codes for mProgressHandler. They only need to differ from one another within handleProgress.
     */
    private final int PROGRESS_WAIT_VISIBLE = 1;
    private final int PROGRESS_WAIT_GONE = 2;
    private final int NO_INTERNET = 6;
    private final int SHOW_TOAST = 8;
    private final int UPDATE_NICKNAME_SUCCESSFULLY = 9;
    private final int DELETE_IMG_SUCCESSFULLY = 10;
    private final int GET_GROUP_INFO = 11;
    /**
     * Account name of the header user. Each header bind refreshes it; it is shown when the remark
     * is cleared and is passed to the remark dialog.
     */
    private String name = "";

    /**
     * 控制对话框出现和隐藏的共通处理
     */
    private MyProgressDialog mMyProgressDialog;
    private ProgressHandler mProgressHandler;
    /**
     * 0 or −1 make a saved remark refresh the activity's main list. A positive value is the
     * care-list index whose remark is replaced.
     */
    private int mainPagePosition;
    private boolean isFromCareList;
    private int navigationBarH;

    public interface RemarkRefresh {
        void refresh(String newRemark);
    }

    /**
     * Current remark for the header user. myGetUsrInfoView replaces it with the locally stored
     * value, showEditRemarkDialog pre-fills it, UpdateRemarkListener compares the input with it,
     * and handleProgress sets it after a successful save.
     */
    private String remark = "";
    /**
     * Optional callback told of each saved remark after the list has been notified.
     */
    private RemarkRefresh mRemarkRefresh = null;

    /**
     * Dispatches on the item type: 0 loading row, 1 work card, 2 profile header, and 4, 5, 6, 8, 9
     * entry rows. Each builder has its own try, so a builder that throws leaves view as the
     * recycled view passed in. Types not listed also return that view unchanged.
     */
    @Override
    public View getView(int position, View view, ViewGroup group) {
        MyCommunityItemInfo mMyCommunityItemInfo = mData.get(position);
        int itemType = mMyCommunityItemInfo.getItemType();
        switch (itemType) {
            case 0:
                try {
                    view = myLoadingView(view);
                } catch (Exception e) {
                }
                break;
            case 1:
                try {
                    view = getImageWorkView(position, view);
                } catch (Exception e) {
                }
                break;
            case 2:
                try {
                    view = myGetUsrInfoView(position, view);
                } catch (Exception e) {
                }
                break;
            case 4:
                try {
                    view = getMyItemView(view, 4, position);//动态图
                } catch (Exception e) {
                }
                break;
            case 5:
                try {
                    view = getMyItemView(view, 5, position);//图文作品
                } catch (Exception e) {
                }
                break;
            case 6:
                try {
                    view = getMyItemView(view, 6, position);//我的活动
                } catch (Exception e) {
                }
                break;
            case 8:
                try {
                    view = getMyItemView(view, 8, position);//种草的店
                } catch (Exception e) {
                }
                break;
            case 9:
                try {
                    view = getMyItemView(view, 9, position);//错题笔记
                } catch (Exception e) {
                }
                break;
        }
        return view;
    }

    private final class ViewHolderMyList {
        /**
         * Entry type last bound to this holder, 0 until the first bind. getMyItemView sets icon,
         * label, listener and visibilities only when this changes, and refreshes counts on every
         * bind.
         */
        int type = 0;
        View flag;
        RelativeLayout myLyt;
        RelativeLayout innerLyt;
        RelativeLayout innerContainer;
        ImageView myImgVw;
        TextView mTxtRight1;
        TextView mTxtRight2;
        Button myButton;
        View endVw;
    }

    /**
     * Codes for MyCmnyUsrInfoHandler and GetBigImgBmpHandler. MSG_ICON and MSG_SHOW_PROGRESS share
     * the value 1, but they are sent to different handler classes, so they do not collide.
     */
    private final int MSG_ICON = 1;
    private final int MSG_SHOW_PROGRESS = 1;
    private final int MSG_CLOSE_PROGRESS = 2;
    private final int MSG_SHOW_RESULT = 3;

    /**
     * Builds or rebinds an entry row for types 4, 5, 6, 8 and 9. Sizes are applied only when the
     * row is inflated. Each bind then sets the end spacer, the rounded background by position, and
     * the type-specific icon, label, count and red dot.
     */
    private View getMyItemView(View view, int type, int pos) {
        View mView = null;
        ViewHolderMyList mVwHolder;
        // A recycled view is reused only if its tag is this holder type. Header and work-card rows
        // carry other holder classes, so an entry row is inflated fresh instead.
        if (view == null || view.getTag() == null || !(view.getTag() instanceof ViewHolderMyList)) {
            mVwHolder = new ViewHolderMyList();
            // Row basis, 183 px on a 1080 px screen. The icon edge (56 px) and its left margin (69
            // px) below are taken from it.
            int mScrollItemHeight = (int) (screenWidth * 0.17f);
            mView = LayoutInflater.from(mCommunityActivity).inflate(R.layout.community_my_works_item, null);
            mView.setBackgroundColor(0xffececec);
            int marginA = (int) (screenWidth * 0.008f);
            int marginB = (int) (screenWidth * 0.012f);

            mVwHolder.myLyt = (RelativeLayout) mView.findViewById(R.id.commty_item_my_work_content_lyt);
            ViewGroup.MarginLayoutParams myLytParams = (ViewGroup.MarginLayoutParams)
                    mVwHolder.myLyt.getLayoutParams();
            myLytParams.setMargins(mImgvwFilmMarginW, 0, mImgvwFilmMarginW, 0);
            mVwHolder.myLyt.setLayoutParams(myLytParams);

            int innerLytMW = (int) (screenWidth * 0.09f);
            mVwHolder.innerLyt = (RelativeLayout) mView.findViewById(R.id.commty_item_my_work_content_inner_lyt);
            ViewGroup.MarginLayoutParams innerLytParams = (ViewGroup.MarginLayoutParams)
                    mVwHolder.innerLyt.getLayoutParams();
            innerLytParams.setMargins(innerLytMW, 0, innerLytMW, 0);
            mVwHolder.innerLyt.setLayoutParams(innerLytParams);

            mVwHolder.innerContainer = (RelativeLayout)
                    mView.findViewById(R.id.commty_item_my_work_content_inner_container);

            int myImgVwL = (int) (mScrollItemHeight * 0.31f);
            int myImgVwML = (int) (mScrollItemHeight * 0.38f);
            mVwHolder.myImgVw = (ImageView) mView.findViewById(R.id.commty_item_my_work_content_img);
            ViewGroup.MarginLayoutParams myImgVwParams = (ViewGroup.MarginLayoutParams)
                    mVwHolder.myImgVw.getLayoutParams();
            myImgVwParams.width = myImgVwL;
            myImgVwParams.height = myImgVwL;
            myImgVwParams.setMargins(myImgVwML, 0, 0, 0);
            mVwHolder.myImgVw.setLayoutParams(myImgVwParams);
            mVwHolder.myImgVw.setAlpha(0.8f);

            // Button text starts after the icon: 56 + (int)(69 × 1.35) = 56 + 93 = 149 px on 1080.
            // The full-width button therefore uses left padding to clear the icon.
            int myButtonML = myImgVwL + (int) (myImgVwML * 1.35f);
            mVwHolder.myButton = (Button) mView.findViewById(R.id.commty_item_my_work_content_btn);
            float txtSize;
            // appTxtSize 1 to 3 select growing text sizes; any other value falls through to the
            // largest.
            if (MyApplication.appTxtSize == 1) {
                txtSize = screenWidth * 0.033f;
            } else if (MyApplication.appTxtSize == 2) {
                txtSize = screenWidth * 0.0345f;
            } else if (MyApplication.appTxtSize == 3) {
                txtSize = screenWidth * 0.036f;
            } else {
                txtSize = screenWidth * 0.038f;
            }
            mVwHolder.myButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize);
            mVwHolder.myButton.setPadding(myButtonML, 0, 0, 0);
            ViewGroup.MarginLayoutParams myButtonParams = (ViewGroup.MarginLayoutParams)
                    mVwHolder.myButton.getLayoutParams();
            // The button is 88% of the row basis, for example 161 px on a 1080 px screen.
            myButtonParams.height = (int) (mScrollItemHeight * 0.88f);
            mVwHolder.myButton.setLayoutParams(myButtonParams);

            /**
             * 红点
             */
            int pushFlagVwL = (int) (screenWidth * 0.023f);
            // Red dot, a square 2.3% of the width and kept 9% from the right. Only the
            // activity-schedule entry (type 6) ever makes it visible.
            int pushFlagVwMR = (int) (screenWidth * 0.09f);
            mVwHolder.flag = mView.findViewById(R.id.commty_item_my_work_content_push_flag);
            ViewGroup.MarginLayoutParams flagParams = (ViewGroup.MarginLayoutParams)
                    mVwHolder.flag.getLayoutParams();
            flagParams.width = pushFlagVwL;
            flagParams.height = pushFlagVwL;
            flagParams.setMargins(0, 0, pushFlagVwMR, 0);
            mVwHolder.flag.setLayoutParams(flagParams);
            mVwHolder.flag.setAlpha(0.8f);

            int gap = (int) (screenWidth * 0.005f);

            float mTxtRight1Size;
            float txtRight2Size;
            if (MyApplication.appTxtSize == 1) {
                mTxtRight1Size = screenWidth * 0.033f;
                txtRight2Size = screenWidth * 0.0285f;
            } else if (MyApplication.appTxtSize == 2) {
                mTxtRight1Size = screenWidth * 0.0345f;
                txtRight2Size = screenWidth * 0.0300f;
            } else if (MyApplication.appTxtSize == 3) {
                mTxtRight1Size = screenWidth * 0.036f;
                txtRight2Size = screenWidth * 0.0315f;
            } else {
                mTxtRight1Size = screenWidth * 0.038f;
                txtRight2Size = screenWidth * 0.033f;
            }
            mVwHolder.mTxtRight1 = (TextView) mView.findViewById(R.id.commty_item_my_work_content_txt_right1);
            mVwHolder.mTxtRight1.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTxtRight1Size);
            mVwHolder.mTxtRight1.setPadding(0, 0, gap, 0);
            mVwHolder.mTxtRight1.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            mVwHolder.mTxtRight2 = (TextView) mView.findViewById(R.id.commty_item_my_work_content_txt_right2);
            mVwHolder.mTxtRight2.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtRight2Size);
            mVwHolder.mTxtRight2.setPadding(0, 0, myImgVwML, 0);
            mVwHolder.endVw = mView.findViewById(R.id.commty_item_my_work_content_end);
            ViewGroup.MarginLayoutParams endVwParams = (ViewGroup.MarginLayoutParams)
                    mVwHolder.endVw.getLayoutParams();
            // Screen height minus 60% of the width, for example 2340 − 648 = 1692 px. The last
            // entry can then scroll far above the bottom edge; the spacer is shown only on the
            // last row.
            endVwParams.height = screenHeight - (int) (screenWidth * 0.6f);
            mVwHolder.endVw.setLayoutParams(endVwParams);

            mView.setTag(mVwHolder);
        } else {
            mView = view;
            mVwHolder = (ViewHolderMyList) mView.getTag();
        }

        //尾部
        if (pos == mData.size() - 1) {
            mVwHolder.endVw.setVisibility(View.VISIBLE);
        } else {
            mVwHolder.endVw.setVisibility(View.GONE);
        }

        /**
         * 我的历史动态块
         */
        ViewGroup.MarginLayoutParams innerContainerParams = (ViewGroup.MarginLayoutParams)
                mVwHolder.innerContainer.getLayoutParams();
        // Entries start at index 1. With a list size of 2, the only entry is both first and last,
        // so it gets the all-round shape and both margins. Otherwise index 1 is the top piece, the
        // last index the bottom piece and the rest middle pieces; with 4 items, 1 is top, 2 middle
        // and 3 bottom.
        if (pos == mData.size() - 1) {
            if (mData.size() == 2) {
                innerContainerParams.setMargins(0, (int) (screenWidth * 0.043f),
                        0, (int) (screenWidth * 0.043f));
                mVwHolder.innerLyt.setBackgroundResource(R.drawable.ellipse_bg_middle_c_light);
            } else {
                innerContainerParams.setMargins(0, 0, 0, (int) (screenWidth * 0.043f));
                mVwHolder.innerLyt.setBackgroundResource(R.drawable.ellipse_bg_bottom_light);
            }
        } else if (pos == 1) {
            innerContainerParams.setMargins(0, (int) (screenWidth * 0.043f), 0, 0);
            mVwHolder.innerLyt.setBackgroundResource(R.drawable.ellipse_bg_top_light);
        } else {
            innerContainerParams.setMargins(0, 0, 0, 0);
            mVwHolder.innerLyt.setBackgroundResource(R.drawable.ellipse_bg_middle_light);
        }
        mVwHolder.innerContainer.setLayoutParams(innerContainerParams);
        //type=4的应显示动态图a1，
        switch (type) {
            case 4:
                // Static parts are set only when the holder's type changes. A recycled row of the
                // same type therefore keeps the click listener from its earlier bind.
                if (mVwHolder.type != type) {
                    mVwHolder.type = type;
                    mVwHolder.myImgVw.setImageResource(R.drawable.comnty_sbtt_img);
                    mVwHolder.myButton.setText(mCommunityActivity.getString(R.string.film_img));
                    mVwHolder.myButton.setOnClickListener(new MyContentItemListener(type, ""));
                    mVwHolder.myImgVw.setAlpha(0.77f);
                    mVwHolder.mTxtRight1.setVisibility(View.VISIBLE);
                    mVwHolder.mTxtRight2.setVisibility(View.VISIBLE);
                    mVwHolder.mTxtRight2.setText(mCommunityActivity.getString(R.string.my_img1));
                    mVwHolder.flag.setVisibility(View.INVISIBLE);
                }
                // Count read from local storage on every bind, for this viewer and homepage-owner
                // pair.
                mVwHolder.mTxtRight1.setText(String.valueOf(MyImageInfoHelper.getMyImg1CountFromLocal(mCommunityActivity,
                        myPhone, homepageUsrPhone)));
                break;
            case 5:
                if (mVwHolder.type != type) {
                    mVwHolder.type = type;
                    mVwHolder.myImgVw.setImageResource(R.drawable.comnty_my_img_and_words);
                    mVwHolder.myButton.setText(mCommunityActivity.getString(R.string.img_and_words));
                    mVwHolder.myButton.setOnClickListener(new MyContentItemListener(type, ""));
                    mVwHolder.myImgVw.setAlpha(0.77f);
                    mVwHolder.mTxtRight1.setVisibility(View.VISIBLE);
                    mVwHolder.mTxtRight2.setVisibility(View.VISIBLE);
                    mVwHolder.mTxtRight2.setText(mCommunityActivity.getString(R.string.my_img2));
                    mVwHolder.flag.setVisibility(View.INVISIBLE);
                }
                mVwHolder.mTxtRight1.setText(String.valueOf(MyImageInfoHelper.getMyWorkCountFromLocal(mCommunityActivity,
                        myPhone, homepageUsrPhone)));
                break;

            case 6:
                // The listener for type 6 receives the item's sex. The red dot follows
                // getActivityFlag on every bind, not only on a type change.
                MyCommunityItemInfo mMyCommunityItemInfo = mData.get(pos);
                if (mVwHolder.type != type) {
                    mVwHolder.type = type;
                    mVwHolder.myImgVw.setImageResource(R.drawable.comnty_my_activity);
                    mVwHolder.myButton.setText("活动日程");
                    mVwHolder.myButton.setOnClickListener(new MyContentItemListener(type,
                            mMyCommunityItemInfo.getSex()));
                    mVwHolder.myImgVw.setAlpha(0.77f);
                    mVwHolder.mTxtRight1.setVisibility(View.INVISIBLE);
                    mVwHolder.mTxtRight2.setVisibility(View.INVISIBLE);
                }
                if (mMyCommunityItemInfo.getActivityFlag()) {
                    mVwHolder.flag.setVisibility(View.VISIBLE);
                } else {
                    mVwHolder.flag.setVisibility(View.INVISIBLE);
                }
                break;
            case 8:
                MyCommunityItemInfo mMyCommunityItemInfo2 = mData.get(pos);
                if (mVwHolder.type != type) {
                    mVwHolder.type = type;
                    mVwHolder.myImgVw.setImageResource(R.drawable.comnty_my_wish_list);
                    mVwHolder.myButton.setText("种草的店");
                    mVwHolder.myButton.setOnClickListener(new MyContentItemListener(type,
                            mMyCommunityItemInfo2.getSex()));
                    mVwHolder.myImgVw.setAlpha(0.77f);
                    mVwHolder.mTxtRight2.setText("收藏");
                    mVwHolder.mTxtRight1.setVisibility(View.VISIBLE);
                    mVwHolder.mTxtRight2.setVisibility(View.VISIBLE);
                    mVwHolder.flag.setVisibility(View.INVISIBLE);
                }
                // Type 8 shows the item's wish-list count; type 9 below shows its question count
                // instead.
                mVwHolder.mTxtRight1.setText(String.valueOf(mData.get(pos).getWishListCount()));
                break;
            case 9:
                MyCommunityItemInfo mMyCommunityItemInfo3 = mData.get(pos);
                if (mVwHolder.type != type) {
                    mVwHolder.type = type;
                    mVwHolder.myImgVw.setImageResource(R.drawable.comnty_my_notebook);
                    mVwHolder.myButton.setText("错题笔记");
                    mVwHolder.myButton.setOnClickListener(new MyContentItemListener(type,
                            mMyCommunityItemInfo3.getSex()));
                    mVwHolder.myImgVw.setAlpha(0.77f);
                    mVwHolder.mTxtRight2.setText("收藏");
                    mVwHolder.mTxtRight1.setVisibility(View.VISIBLE);
                    mVwHolder.mTxtRight2.setVisibility(View.VISIBLE);
                    mVwHolder.flag.setVisibility(View.INVISIBLE);
                }
                mVwHolder.mTxtRight1.setText(String.valueOf(mData.get(pos).getQuestionCount()));
                break;
        }
        return mView;
    }

    /**
     * Opens the homepage owner's wish list. The previous instance gets setDialogShowed(true)
     * before the field points to a new one. Any exception is swallowed, so a failure simply opens
     * nothing.
     */
    private void showWishListDialog(String sex) {
        try {
            if (mWishListDialog != null) {
                mWishListDialog.setDialogShowed(true);
            }
            mWishListDialog = new WishListDialog(mCommunityActivity);
            mWishListDialog.setDismissListener(new SubViewDismissListener(true));
            mWishListDialog.setLeftOutListener(new MyLeftOutListener(0));
            mWishListDialog.showDialog(homepageUsrPhone, sex);
        } catch (Exception e) {
        }
    }

    /**
     * Opens the owner's works with imgType 1 (entry type 4) or 2 (entry type 5). The user info is
     * built from the phone alone with an empty second argument. The dialog slides the host out
     * through MyLeftOutListener and back through HomepageDialogDismissListener.
     */
    private void showImgDialog(int imgType) {
        MyUserInfo info = new MyUserInfo(homepageUsrPhone, "");
        UserHomepageDialog mUserHomepageDialog = new UserHomepageDialog(mCommunityActivity, info);
        mUserHomepageDialog.setRefreshBeLikedCountList(new MyRefreshBeLikedCountList());
        mUserHomepageDialog.setDismissListener(new HomepageDialogDismissListener());
        mUserHomepageDialog.setImgType(imgType);
        mUserHomepageDialog.setLeftOutListener(new MyLeftOutListener(0));
        mUserHomepageDialog.showDialog(UserHomepageDialog.FLAG_OTHER);
    }

    /**
     * Given to sub-dialogs so they can ask this adapter to slide the host layout and title out,
     * delayed by startOffset ms.
     */
    private class MyLeftOutListener implements CommunityActivity.LeftOutListener {
        int startOffset;

        MyLeftOutListener(int startOffset) {
            this.startOffset = startOffset;
        }

        @Override
        public void leftOut() {
            showHomepageLeftOutAnim(startOffset);
        }
    }

    /**
     * Handed to UserHomepageDialog as a callback that does nothing.
     */
    private class MyRefreshBeLikedCountList implements SubViewUsrList.RefreshBeLikedCountList {

        @Override
        public void refresh() {
        }
    }

    /**
     * Set by the host. It is fired after a deletion and each time a SubViewDismissListener runs.
     */
    private SubViewHomepage.RefreshHomepageListener mRefreshHomepageListener = null;
    private SubViewUsrList.RefreshBeLikedCountList mRefreshBeLikedCountList = null;

    /**
     * Does nothing until both setMainLyt and setTitleLyt have been called. Unlike
     * showActivityDialog, it leaves the title visible while it slides out.
     */
    private void showHomepageLeftOutAnim(int startOffset) {
        try {
            if (mainLyt != null && mLytTitle != null) {
                Animation mAnimLeftOut = AnimationUtils.loadAnimation(mCommunityActivity, R.anim.subview_left_out);
                mAnimLeftOut.setStartOffset(startOffset);
                mainLyt.startAnimation(mAnimLeftOut);
                Animation mAnimTitleLeftOut = AnimationUtils.loadAnimation(mCommunityActivity, R.anim.title_left_out);
                mAnimTitleLeftOut.setStartOffset(startOffset);
                mLytTitle.startAnimation(mAnimTitleLeftOut);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Host layout and title bar from setMainLyt and setTitleLyt. Every slide animation in this
     * adapter checks both for null before starting.
     */
    private RelativeLayout mainLyt = null;
    private RelativeLayout mLytTitle = null;

    /**
     * Opens the owner's activity schedule, then hides the title and slides both views out. Its
     * SubViewDismissListener(true) makes the title visible again and slides both back in.
     */
    private void showActivityDialog() {
        UsrActivityDialog mUsrActivityDialog = new UsrActivityDialog(mCommunityActivity,
                homepageUsrPhone);
        mUsrActivityDialog.setDismissListener(new SubViewDismissListener(true));
        mUsrActivityDialog.showDialog();
        if (mainLyt != null && mLytTitle != null) {
            Animation mAnimLeftOut = AnimationUtils.loadAnimation(mCommunityActivity, R.anim.subview_left_out);
            mainLyt.startAnimation(mAnimLeftOut);
            mLytTitle.setVisibility(View.INVISIBLE);
            Animation mAnimTitleLeftOut = AnimationUtils.loadAnimation(mCommunityActivity, R.anim.title_left_out);
            mLytTitle.startAnimation(mAnimTitleLeftOut);
        }
    }
	
	/**
	 * Carries the avatar ImageView and its item to handleUserInfo on the looper of the thread that
	 * created it. myGetUsrInfoView and MyIconClickListener create it while binding or handling
	 * taps, so icons are applied on the UI thread.
	 */
	private static class MyCmnyUsrInfoHandler extends Handler {
		private ImageView mImgVwIcon;
		private WeakReference<UsrHomePageAdapter> reference;
		private MyCommunityItemInfo itemInfo;
		
		MyCmnyUsrInfoHandler(ImageView imgVw, MyCommunityItemInfo info, UsrHomePageAdapter adapter) {
			mImgVwIcon = imgVw;
			itemInfo = info;
			reference = new WeakReference<UsrHomePageAdapter>(adapter);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			UsrHomePageAdapter mAdapter = reference.get();
			if (mAdapter != null) {
				mAdapter.handleUserInfo(msg, mImgVwIcon, itemInfo);
			}
		}	
	}
	
	/**
	 * Shows the full introduction text in a word dialog, since the header itself cuts it to two
	 * lines.
	 */
	private class ClickWordListener implements View.OnClickListener {
		String content;
		
		ClickWordListener(String content) {
			this.content = content;
		}

		@Override
		public void onClick(View v) {
			try {
				WordDialog mWordDialog = new WordDialog(mCommunityActivity);
				mWordDialog.setShowAnim();
				mWordDialog.showDialog(content);
			} catch(Exception e) {}
		}
	}
	
	/**
	 * Starts a thread that looks up the event by id. The reply comes back as GET_GROUP_INFO, and
	 * showCheckGroupResult picks the dialog from it.
	 */
	private class GroupClickListener implements View.OnClickListener {
		String eventId;
		
		GroupClickListener(String eventId) {
			this.eventId = eventId;
		}

		@Override
		public void onClick(View v) {
			new Thread(new GetGroupInfoRunnable(UsrHomePageAdapter.this, eventId)).start();
		}
	}
	
	/**
	 * Captures the account name at bind time, so the remark dialog can show it above the input
	 * field.
	 */
	private class ModifyRemark implements View.OnClickListener {
		String name;
		
		ModifyRemark(String nm) {
			name = nm;
		}

		@Override
		public void onClick(View v) {
			new VibratorUtil(mCommunityActivity).startVibrator();
			showEditRemarkDialog(name);
		}
	}
	
	/**
	 * Status 1 unfollows and 0 follows; any other value, or a missing follow listener, only
	 * vibrates. The header shows this button only for a status other than −1 and 1, on someone
	 * else's page and for an account that is not cleared.
	 */
	private class MyCareListener implements View.OnClickListener {
		int beFollowStatus = -1;
		
		MyCareListener(int beFollowStatus) {
			this.beFollowStatus = beFollowStatus;
		}

		@Override
		public void onClick(View v) {
			try {
				new VibratorUtil(mCommunityActivity).startVibrator();
				if (myFollowListener != null) {
					if (beFollowStatus == 1) {
						myFollowListener.unfollow();
					} else if (beFollowStatus == 0) {
						myFollowListener.follow();
					}
				}
			} catch (Exception e) {}
		}
	}
	
	/**
	 * Asks the host's follow listener to open a chat. The header shows this button only when chat
	 * is allowed.
	 */
	private class MyChatListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			try {
				new VibratorUtil(mCommunityActivity).startVibrator();
				if (myFollowListener != null) {
					myFollowListener.chat();
				}
			} catch (Exception e) {}
		}
	}
	
	/**
	 * The mutual, fans and following counts open no list. Each only shows a toast from its
	 * only-visible-to-author string resource.
	 */
	private class MutualListener implements View.OnClickListener {
		
		MutualListener() {

		}

		@Override
		public void onClick(View v) {
			try {
				new VibratorUtil(mCommunityActivity).startVibrator();
				MyToastUtil.showToast(mCommunityActivity, mCommunityActivity
						.getString(R.string.only_visible_to_author), screenWidth);
			} catch (Exception e) {}
		}
	}
	
	private class GetFansListener implements View.OnClickListener {
		
		GetFansListener() {

		}

		@Override
		public void onClick(View v) {
			try {
				new VibratorUtil(mCommunityActivity).startVibrator();
				MyToastUtil.showToast(mCommunityActivity, mCommunityActivity
						.getString(R.string.fans_only_visible_to_auther), screenWidth);
			} catch (Exception e) {}
		}
	}
	
	private class GetWhoIFollowListener implements View.OnClickListener {
		
		GetWhoIFollowListener() {

		}

		@Override
		public void onClick(View v) {
			try {
				new VibratorUtil(mCommunityActivity).startVibrator();
				MyToastUtil.showToast(mCommunityActivity, mCommunityActivity
						.getString(R.string.follow_only_visible_to_auther), screenWidth);
			} catch (Exception e) {}
		}
	}
	
	/**
	 * Builds or rebinds the profile header. Inflation sizes every part from screenWidth. Each bind
	 * sets group, introduction, counts, chat and follow, location, verification, avatar, name or
	 * remark, level and sex. The nickname padding comes last because it depends on the visibility
	 * choices made before it.
	 */
	private View myGetUsrInfoView(final int position, View convertView) {
		final MyCommunityItemInfo mItemInfo = mData.get(position);
		ViewHolderUsrInfo mVwHolder;
		// Sets the shared remark and name fields from the item; further down, remark is replaced
		// by the locally stored value.
		remark = mItemInfo.getRemark();
		name = mItemInfo.getUserName();
		
		int mImgVwIconMT = (int) (screenWidth * 0.035f);
		int mImgVwIconL = (int) (screenWidth * 0.125f);
		int mImgVwGetFansH = (int) (screenWidth * 0.044f);
		int mImgVwGetFansP = (int) (screenWidth * 0.011f);
		int mImgVwGetFansPL = mImgVwGetFansP/2;
		int mImgVwGetFansGap = mImgVwGetFansH - mImgVwGetFansPL;
		int mImgVwGetFansSpace = (int) (screenWidth*0.01f);
		int mImgVwGetFansPad = (int) (screenWidth*0.004f);
		int mImgVwEditRemarkW = (int) (screenWidth*0.058f);
		int mImgVwEditRemarkH = (int) (screenWidth*0.07f);
		
		// The same holder-class test as the entry rows: a view inflated for another row kind is
		// not reused.
		if(convertView == null || convertView.getTag() == null || !(convertView.getTag() instanceof ViewHolderUsrInfo)) {
			mVwHolder = new ViewHolderUsrInfo();
			
			convertView = LayoutInflater.from(mCommunityActivity).inflate(
					R.layout.community_usr_info, null);
			
			View bg = convertView
					.findViewById(R.id.cmnty_usr_info_bg);
			MarginLayoutParams bgParams = (MarginLayoutParams) bg.getLayoutParams();
			bgParams.setMargins(0, (int) (screenWidth * 0.075f), 0, 0);
			bg.setLayoutParams(bgParams);
			
			LinearLayout mAllLyt = (LinearLayout) convertView
					.findViewById(R.id.cmnty_usr_info_lyt);
			MarginLayoutParams mAllLytParams = (MarginLayoutParams) mAllLyt.getLayoutParams();
			mAllLytParams.setMargins(0, 0, 0, 0);
			mAllLyt.setLayoutParams(mAllLytParams);
			
			mVwHolder.mImgVwIcon = (ImageView) convertView
					.findViewById(R.id.cmnty_usr_info_imgvw_icon);
			
			int mImgVwIconMB = (int) (screenWidth*0.02f);
			MarginLayoutParams mImgVwIconParams = (MarginLayoutParams) mVwHolder.mImgVwIcon.getLayoutParams();
			mImgVwIconParams.width = mImgVwIconL;
			mImgVwIconParams.height = mImgVwIconL;
			mImgVwIconParams.setMargins((int)(screenWidth*0.1f), mImgVwIconMT, 0, mImgVwIconMB);
			mVwHolder.mImgVwIcon.setLayoutParams(mImgVwIconParams);
			mVwHolder.mImgVwIcon.setPadding(0, 0, 0, 0);
			
			mVwHolder.verifyImg = (ImageView) convertView
					.findViewById(R.id.cmnty_usr_info_verified);
			int verifyImgP = (int) (screenWidth * 0.002f);
			MarginLayoutParams verifyImgParams = (MarginLayoutParams) mVwHolder.verifyImg.getLayoutParams();
			verifyImgParams.width = (int) (screenWidth * 0.04f);
			verifyImgParams.height = (int) (screenWidth * 0.04f);
			// The badge sits 20.5% from the left, inside the avatar's span (it starts at 10% and
			// is 12.5% wide), and 15 px below the avatar's top margin.
			verifyImgParams.setMargins((int)(screenWidth*0.205f), mImgVwIconMT+15, 0, 0);
			mVwHolder.verifyImg.setLayoutParams(verifyImgParams);
			mVwHolder.verifyImg.setPadding(verifyImgP, verifyImgP, verifyImgP, verifyImgP);
			
			LinearLayout extraBtnLyt = (LinearLayout) convertView.findViewById(R.id.cmnty_usr_info_extra_btn_lyt);
			MarginLayoutParams extraBtnLytParams = (MarginLayoutParams) extraBtnLyt.getLayoutParams();
			extraBtnLytParams.setMargins(0, (int) (screenWidth * 0.05f), (int) (screenWidth*0.075f), 0);
			extraBtnLyt.setLayoutParams(extraBtnLytParams);
			
			mVwHolder.careBtn = (TextView) extraBtnLyt.findViewById(R.id.cmnty_usr_info_care_btn);
			mVwHolder.chatBtn = (ImageView) extraBtnLyt.findViewById(R.id.cmnty_usr_info_chat_btn);
			
			MarginLayoutParams careBtnParams = (MarginLayoutParams) mVwHolder.careBtn.getLayoutParams();
			int careBtnPH = (int) (screenWidth*0.016f);
			int careBtnPW = (int) (screenWidth*0.022f);
			careBtnParams.setMargins(0, 0, (int)(screenWidth*0.02f), 0);
			mVwHolder.careBtn.setLayoutParams(careBtnParams);
			float followTxtSize = 0;
	    	if(MyApplication.appTxtSize == 1) {
	    		followTxtSize = screenWidth*0.028f;
	    	} else if(MyApplication.appTxtSize == 2) {
	    		followTxtSize = screenWidth*0.0295f;
	    	} else if(MyApplication.appTxtSize == 3) {
	    		followTxtSize = screenWidth*0.031f;
	    	} else {
	    		followTxtSize = screenWidth*0.032f;
	    	}
			mVwHolder.careBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, followTxtSize);
			mVwHolder.careBtn.setPadding(careBtnPW, careBtnPH, careBtnPW, careBtnPH);
			mVwHolder.careBtn.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			mVwHolder.careBtn.setAlpha(0.9f);
			
			int chatBtnH = (int) (screenWidth*0.12f);
			int chatBtnW = (int) (screenWidth*0.09f);
			int chatBtnPH = (int) (screenWidth*0.033f);
			int chatBtnPW = (int) (screenWidth*0.018f);
			MarginLayoutParams chatBtnParams = (MarginLayoutParams) mVwHolder.chatBtn.getLayoutParams();
			chatBtnParams.width = chatBtnW;
			chatBtnParams.height = chatBtnH;
			mVwHolder.chatBtn.setLayoutParams(chatBtnParams);
			mVwHolder.chatBtn.setImageDrawable(PressedButtonUtil.pressedButtonDrawableC(R.drawable.cmnt_homepage_chat, mCommunityActivity));
			mVwHolder.chatBtn.setPadding(chatBtnPW, chatBtnPH, chatBtnPW, chatBtnPH);
			mVwHolder.chatBtn.setAlpha(0.7f);
			
			mVwHolder.mTxtUniqueFlagIcon = (TextView) convertView
					.findViewById(R.id.cmnty_usr_info_unique_icon);
			// This text view stores the avatar name currently shown instead of displaying
			// anything. Starting empty makes the first bind with a non-empty name load the icon.
			mVwHolder.mTxtUniqueFlagIcon.setText("");

			int nameLytML = (int) (screenWidth*0.123f);
			LinearLayout nameLyt = (LinearLayout) convertView
					.findViewById(R.id.cmnty_usr_info_txt_nickname_lyt);
			MarginLayoutParams nameLytParams = (MarginLayoutParams) nameLyt.getLayoutParams();
			nameLytParams.setMargins(nameLytML, (int) (screenWidth*0.016f), 0, 0);
			nameLyt.setLayoutParams(nameLytParams);
			
			float nameTxtSize = 0;
	    	if(MyApplication.appTxtSize == 1) {
	    		nameTxtSize = screenWidth*0.033f;
	    	} else if(MyApplication.appTxtSize == 2) {
	    		nameTxtSize = screenWidth*0.0345f;
	    	} else if(MyApplication.appTxtSize == 3) {
	    		nameTxtSize = screenWidth*0.036f;
	    	} else {
	    		nameTxtSize = screenWidth*0.038f;
	    	}
			mVwHolder.mTxtNickname = (TextView) convertView
					.findViewById(R.id.cmnty_usr_info_txt_nickname);
			mVwHolder.mTxtNickname.setTextSize(TypedValue.COMPLEX_UNIT_PX, nameTxtSize);
			mVwHolder.mTxtNickname.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			MarginLayoutParams mTxtNicknameParams = (MarginLayoutParams) mVwHolder.mTxtNickname.getLayoutParams();
			mTxtNicknameParams.height = mImgVwEditRemarkH;
			mVwHolder.mTxtNickname.setLayoutParams(mTxtNicknameParams);
			
			float originalNameTxtSize = 0;
	    	if(MyApplication.appTxtSize == 1) {
	    		originalNameTxtSize = screenWidth*0.03f;
	    	} else if(MyApplication.appTxtSize == 2) {
	    		originalNameTxtSize = screenWidth*0.0315f;
	    	} else if(MyApplication.appTxtSize == 3) {
	    		originalNameTxtSize = screenWidth*0.033f;
	    	} else {
	    		originalNameTxtSize = screenWidth*0.034f;
	    	}
			mVwHolder.originalNameTxt = (TextView) convertView.findViewById(R.id.cmnty_usr_info_original_name_txt);
	    	mVwHolder.originalNameTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, originalNameTxtSize);
	    	mVwHolder.originalNameTxt.setPadding(nameLytML, (int) (screenWidth*0.01f), 0, 0);

			mVwHolder.sexImg = (ImageView) convertView
					.findViewById(R.id.cmnty_usr_info_sex_img);
			int sexImgVwP = (int) (screenWidth * 0.01f);
			int sexFlagMW = (int) (screenWidth * 0.008f);
			int sexImgVwL = (int) (screenWidth * 0.05f);
			MarginLayoutParams sexFlagParams = (MarginLayoutParams) mVwHolder.sexImg.getLayoutParams();
			sexFlagParams.width = sexImgVwL;
			sexFlagParams.height = sexImgVwL;
			sexFlagParams.setMargins(sexFlagMW, 0, 0, 0);
			mVwHolder.sexImg.setLayoutParams(sexFlagParams);
			mVwHolder.sexImg.setPadding(sexImgVwP, sexImgVwP, sexImgVwP, sexImgVwP);
			mVwHolder.sexImg.setAlpha(0.8f);

			int levelLytML = (int) (screenWidth * 0.01f);
			mVwHolder.levelLyt = (LinearLayout) convertView.findViewById(R.id.cmnty_usr_info_level_lyt);
			MarginLayoutParams levelLytParams = (MarginLayoutParams) mVwHolder.levelLyt.getLayoutParams();
			levelLytParams.setMargins(levelLytML, 0, 0, 0);
			mVwHolder.levelLyt.setLayoutParams(levelLytParams);

			// Scaled padding plus a fixed 4 px, for example (int)(1080 × 0.013) + 4 = 14 + 4 = 18
			// px.
			int levelTxtP = (int) (screenWidth*0.013f) + 4;
			ImageView levelImg = (ImageView) mVwHolder.levelLyt.findViewById(R.id.cmnty_usr_info_level_img);
			mVwHolder.levelTxt = (TextView) mVwHolder.levelLyt.findViewById(R.id.cmnty_usr_info_level_txt);
			mVwHolder.levelTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth*0.027f);
			mVwHolder.levelTxt.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			mVwHolder.levelTxt.setPadding(0, 0, levelTxtP, 0);

			int levelImgL = (int) (screenWidth * 0.02f);
			int levelImgMH = (int) (screenWidth * 0.011f) + 4;
			int levelImgML = (int) (screenWidth * 0.012f) + 4;
			int levelImgMR = (int) (screenWidth * 0.004f);

			MarginLayoutParams levelImgParams = (MarginLayoutParams) levelImg.getLayoutParams();
			levelImgParams.width = levelImgL;
			levelImgParams.height = levelImgL;
			levelImgParams.setMargins(levelImgML, levelImgMH, levelImgMR, levelImgMH);
			levelImg.setLayoutParams(levelImgParams);
			
			int mImgVwEditRemarkHP = (int)(screenWidth*0.013f);
			mVwHolder.mImgVwEditRemark = (ImageView) convertView
					.findViewById(R.id.cmnty_usr_info_txt_edit_remark);
			MarginLayoutParams mImgVwEditRemarkParams = (MarginLayoutParams) mVwHolder.mImgVwEditRemark.getLayoutParams();
			mImgVwEditRemarkParams.width = mImgVwEditRemarkW;
			mImgVwEditRemarkParams.height = mImgVwEditRemarkH;
			mVwHolder.mImgVwEditRemark.setLayoutParams(mImgVwEditRemarkParams);
			mVwHolder.mImgVwEditRemark.setPadding((int)(screenWidth*0.01f), mImgVwEditRemarkHP,
					(int)(screenWidth*0.008f), mImgVwEditRemarkHP);
			mVwHolder.mImgVwEditRemark.setImageDrawable(PressedButtonUtil
					.pressedButtonDrawableC(R.drawable.edit_remark, mCommunityActivity));
			mVwHolder.mImgVwEditRemark.setAlpha(0.5f);
			
			mVwHolder.locationLyt
					= (LinearLayout) convertView.findViewById(R.id.cmnty_usr_info_location_lyt);
			MarginLayoutParams locationLytParams = (MarginLayoutParams) mVwHolder.locationLyt.getLayoutParams();
			locationLytParams.setMargins((int)(screenWidth*0.02f), 0, 0, 0);
			mVwHolder.locationLyt.setLayoutParams(locationLytParams);
			
			int locationImgMH = (int) (screenWidth*0.023f);
			int locationImgP = (int) (screenWidth*0.005f);
			int locationImgL = (int) (screenWidth*0.036f);
			ImageView locationImg = (ImageView) mVwHolder.locationLyt.findViewById(R.id.cmnty_usr_info_location_img);
			MarginLayoutParams locationImgParams = (MarginLayoutParams) locationImg.getLayoutParams();
			locationImgParams.width = locationImgL;
			locationImgParams.height = locationImgL;
			locationImgParams.setMargins((int) (screenWidth*0.024f), locationImgMH, 0, locationImgMH);
			locationImg.setLayoutParams(locationImgParams);
			locationImg.setPadding(locationImgP, locationImgP, locationImgP, locationImgP);
			locationImg.setAlpha(0.6f);
			
			mVwHolder.locationTxt = (TextView) mVwHolder.locationLyt.findViewById(R.id.cmnty_usr_info_location_txt);
			float locationTxtSize = 0;
	    	if(MyApplication.appTxtSize == 1) {
	    		locationTxtSize = screenWidth*0.027f;
	    	} else if(MyApplication.appTxtSize == 2) {
	    		locationTxtSize = screenWidth*0.029f;
	    	} else if(MyApplication.appTxtSize == 3) {
	    		locationTxtSize = screenWidth*0.031f;
	    	} else {
	    		locationTxtSize = screenWidth*0.032f;
	    	}
			mVwHolder.locationTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, locationTxtSize);
			mVwHolder.locationTxt.setPadding((int) (screenWidth*0.012f), locationImgMH, (int) (screenWidth*0.025f), locationImgMH);
			mVwHolder.locationTxt.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			
			mVwHolder.verifyLyt = (LinearLayout) convertView
					.findViewById(R.id.cmnty_usr_info_verify_lyt);
			MarginLayoutParams verifyLytParams = (MarginLayoutParams) mVwHolder.verifyLyt.getLayoutParams();
			verifyLytParams.setMargins((int)(screenWidth*0.02f), 0, 0, 0);
			mVwHolder.verifyLyt.setLayoutParams(verifyLytParams);
			
			int verifyImgMH = (int) (screenWidth*0.006f);
			int verifyImgL = (int) (screenWidth*0.022f);
			ImageView verifyImg = (ImageView) mVwHolder.verifyLyt.findViewById(R.id.cmnty_usr_info_verify_img);
			MarginLayoutParams verifyFlagImgParams = (MarginLayoutParams) verifyImg.getLayoutParams();
			verifyFlagImgParams.width = verifyImgL;
			verifyFlagImgParams.height = verifyImgL;
			verifyFlagImgParams.setMargins((int) (screenWidth*0.015f), verifyImgMH, 0, verifyImgMH);
			verifyImg.setLayoutParams(verifyFlagImgParams);
			
			TextView verifyTxt = (TextView) mVwHolder.verifyLyt.findViewById(R.id.cmnty_usr_info_verify_txt);
			verifyTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth*0.027f);
			verifyTxt.setPadding((int) (screenWidth*0.005f), verifyImgMH, (int) (screenWidth*0.015f), verifyImgMH);
			verifyTxt.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			
			int innerLytMW = (int) (screenWidth*0.07f)+mImgvwFilmMarginW;
			mVwHolder.careLyt = (LinearLayout) convertView
					.findViewById(R.id.cmnty_usr_info_careinfo_lyt_v);
			// New LinearLayout params replace the inflated ones, centring the counts block with a
			// 10% top margin.
			LinearLayout.LayoutParams careLytParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			careLytParams.gravity = Gravity.CENTER_HORIZONTAL;
			careLytParams.setMargins(0, (int)(screenWidth*0.1f), 0, 0);
			mVwHolder.careLyt.setLayoutParams(careLytParams);
			mVwHolder.careLyt.setBackgroundResource(R.drawable.ellipse_bg_top);
			
			// Counts block inset of 1.5% plus the 7% inner margin plus mImgvwFilmMarginW (0). On
			// 1080 that is 16 + 75 = 91 px on each side.
			int careContainerMW = (int) (screenWidth*0.015f)+innerLytMW;
			LinearLayout careContainer = (LinearLayout) convertView.findViewById(R.id.cmnty_usr_info_careinfo_container_v);
			MarginLayoutParams careContainerParams = (MarginLayoutParams) careContainer.getLayoutParams();
			careContainerParams.setMargins(careContainerMW, (int) (screenWidth*0.03f), careContainerMW, (int) (screenWidth*0.04f));
			careContainer.setLayoutParams(careContainerParams);
			
			float careTxtSize1 = 0;
			float careTxtSize2 = 0;
	    	if(MyApplication.appTxtSize == 1) {
	    		careTxtSize1 = screenWidth*0.033f;
	    	} else if(MyApplication.appTxtSize == 2) {
	    		careTxtSize1 = screenWidth*0.0345f;
	    	} else if(MyApplication.appTxtSize == 3) {
	    		careTxtSize1 = screenWidth*0.036f;
	    	} else {
	    		careTxtSize1 = screenWidth*0.038f;
	    	}
	    	
	    	if(MyApplication.appTxtSize == 1) {
	    		careTxtSize2 = screenWidth*0.0285f;
	    	} else if(MyApplication.appTxtSize == 2) {
	    		careTxtSize2 = screenWidth*0.030f;
	    	} else if(MyApplication.appTxtSize == 3) {
	    		careTxtSize2 = screenWidth*0.0315f;
	    	} else {
	    		careTxtSize2 = screenWidth*0.033f;
	    	}
	    	
			mVwHolder.mTxtCare1 = (TextView) mVwHolder.careLyt.findViewById(R.id.cmnty_usr_info_careinfo_txt1_v);
			mVwHolder.mTxtCare2 = (TextView) mVwHolder.careLyt.findViewById(R.id.cmnty_usr_info_careinfo_txt2_v);
			mVwHolder.mTxtCare3 = (TextView) mVwHolder.careLyt.findViewById(R.id.cmnty_usr_info_careinfo_txt3_v);
			mVwHolder.mTxtCare4 = (TextView) mVwHolder.careLyt.findViewById(R.id.cmnty_usr_info_careinfo_txt4_v);
			mVwHolder.mTxtBeLike1 = (TextView) mVwHolder.careLyt.findViewById(R.id.cmnty_usr_info_be_like_count_txt1_v);
			mVwHolder.mTxtBeLike2 = (TextView) mVwHolder.careLyt.findViewById(R.id.cmnty_usr_info_be_like_count_txt2_v);
			mVwHolder.mTxtMutualCount1 = (TextView) mVwHolder.careLyt.findViewById(R.id.cmnty_usr_info_mutual_count_txt1_v);
			mVwHolder.mTxtMutualCount2 = (TextView) mVwHolder.careLyt.findViewById(R.id.cmnty_usr_info_mutual_count_txt2_v);
			
			mVwHolder.mTxtCare1.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			mVwHolder.mTxtCare3.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			mVwHolder.mTxtBeLike1.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			mVwHolder.mTxtMutualCount1.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			
 			mVwHolder.mTxtCare1.setTextSize(TypedValue.COMPLEX_UNIT_PX, careTxtSize1);
			mVwHolder.mTxtCare2.setTextSize(TypedValue.COMPLEX_UNIT_PX, careTxtSize2);
			mVwHolder.mTxtCare3.setTextSize(TypedValue.COMPLEX_UNIT_PX, careTxtSize1);
			mVwHolder.mTxtCare4.setTextSize(TypedValue.COMPLEX_UNIT_PX, careTxtSize2);
			mVwHolder.mTxtBeLike1.setTextSize(TypedValue.COMPLEX_UNIT_PX, careTxtSize1);
			mVwHolder.mTxtBeLike2.setTextSize(TypedValue.COMPLEX_UNIT_PX, careTxtSize2);
			mVwHolder.mTxtMutualCount1.setTextSize(TypedValue.COMPLEX_UNIT_PX, careTxtSize1);
			mVwHolder.mTxtMutualCount2.setTextSize(TypedValue.COMPLEX_UNIT_PX, careTxtSize2);
			
			int carePW = (int)(screenWidth*0.0f);
			int careLytM1 = (int) (screenWidth*0.046f);
			int careLytM2 = (int) (screenWidth*0.01f);
			int careLytM3 = (int) (screenWidth*0.048f);
			mVwHolder.mTxtCare1.setPadding(carePW, careLytM1, carePW, careLytM2);
			mVwHolder.mTxtCare3.setPadding(carePW, careLytM1, carePW, careLytM2);
			mVwHolder.mTxtBeLike1.setPadding(carePW, careLytM1, carePW, careLytM2);
			mVwHolder.mTxtMutualCount1.setPadding(carePW, careLytM1, carePW, careLytM2);
			
			mVwHolder.mTxtCare2.setPadding(0, 0, 0, careLytM3);
			mVwHolder.mTxtCare4.setPadding(0, 0, 0, careLytM3);
			mVwHolder.mTxtBeLike2.setPadding(0, 0, 0, careLytM3);
			mVwHolder.mTxtMutualCount2.setPadding(0, 0, 0, careLytM3);
			
			// The number and the label of each count share one listener, so either can be tapped.
			GetFansListener mGetFansListener = new GetFansListener();
			mVwHolder.mTxtCare3.setOnClickListener(mGetFansListener);
			mVwHolder.mTxtCare4.setOnClickListener(mGetFansListener);
			
			GetWhoIFollowListener mGetWhoIFollowListener = new GetWhoIFollowListener();
			mVwHolder.mTxtCare1.setOnClickListener(mGetWhoIFollowListener);
			mVwHolder.mTxtCare2.setOnClickListener(mGetWhoIFollowListener);
			
			MutualListener mMutualListener = new MutualListener();
			mVwHolder.mTxtMutualCount1.setOnClickListener(mMutualListener);
			mVwHolder.mTxtMutualCount2.setOnClickListener(mMutualListener);
			
			mVwHolder.mTxtIntroduce = (TextView) convertView
					.findViewById(R.id.cmnty_usr_info_txt_introduce);
			int mTxtIntroduceW = (int) (screenWidth*0.6f);
			int mTxtIntroduceMT = (int) (screenWidth*0.03f);
			
			float introduceTxtSize = 0;
	    	if(MyApplication.appTxtSize == 1) {
	    		introduceTxtSize = screenWidth*0.031f;
	    	} else if(MyApplication.appTxtSize == 2) {
	    		introduceTxtSize = screenWidth*0.032f;
	    	} else if(MyApplication.appTxtSize == 3) {
	    		introduceTxtSize = screenWidth*0.033f;
	    	} else {
	    		introduceTxtSize = screenWidth*0.034f;
	    	}
	    	
			mVwHolder.mTxtIntroduce.setTextSize(TypedValue.COMPLEX_UNIT_PX, introduceTxtSize);
			MarginLayoutParams mTxtIntroduceParams = (MarginLayoutParams) mVwHolder.mTxtIntroduce.getLayoutParams();
			mTxtIntroduceParams.width = LayoutParams.WRAP_CONTENT;
			mTxtIntroduceParams.setMargins(nameLytML, mTxtIntroduceMT, 0, (int) (screenWidth*0.015f));
			mVwHolder.mTxtIntroduce.setLayoutParams(mTxtIntroduceParams);
			mVwHolder.mTxtIntroduce.setPadding(0, (int) (screenWidth*0.018f), (int) (screenWidth*0.3f), (int) (screenWidth*0.0f));
			mVwHolder.mTxtIntroduce.setLineSpacing(screenWidth*0.02f, 1.0f);
			// At most two lines with an ending ellipsis; the full text opens through
			// ClickWordListener.
			mVwHolder.mTxtIntroduce.setMaxLines(2);
			mVwHolder.mTxtIntroduce.setEllipsize(TextUtils.TruncateAt.END);
			
			mVwHolder.usrTagLyt = (LinearLayout) convertView.findViewById(R.id.cmnty_usr_info_usr_tag_lyt);
			MarginLayoutParams usrTagLytParams = (MarginLayoutParams) mVwHolder.usrTagLyt.getLayoutParams();
			usrTagLytParams.setMargins((int)(screenWidth*0.11f), (int) (screenWidth*0.045f), nameLytML, (int) (screenWidth*0.0f));
			mVwHolder.usrTagLyt.setLayoutParams(usrTagLytParams);
			mVwHolder.usrTagLyt.setAlpha(0.95f);
			
			ImageView usrTagImg = (ImageView) mVwHolder.usrTagLyt.findViewById(R.id.cmnty_usr_info_usr_tag_img);
			usrTagImg.setAlpha(0.8f);
			int usrTagImgL = (int) (screenWidth*0.055f);
			int usrTagImgMH = (int) (screenWidth*0.0f);
			MarginLayoutParams usrTagImgParams = (MarginLayoutParams) usrTagImg.getLayoutParams();
			usrTagImgParams.width = usrTagImgL;
			usrTagImgParams.height = usrTagImgL;
			usrTagImgParams.setMargins(0, usrTagImgMH, 0, usrTagImgMH);
			usrTagImg.setLayoutParams(usrTagImgParams);
			
			mVwHolder.usrTagTxt = (TextView) mVwHolder.usrTagLyt.findViewById(R.id.cmnty_usr_info_usr_tag_txt);
			mVwHolder.usrTagTxt.setPadding((int)(screenWidth*0.005f), 0, (int)(screenWidth*0.05f), 0);
			
			float usrTagTxtSize = 0;
	    	if(MyApplication.appTxtSize == 1) {
	    		usrTagTxtSize = screenWidth*0.030f;
	    	} else if(MyApplication.appTxtSize == 2) {
	    		usrTagTxtSize = screenWidth*0.0315f;
	    	} else if(MyApplication.appTxtSize == 3) {
	    		usrTagTxtSize = screenWidth*0.033f;
	    	} else {
	    		usrTagTxtSize = screenWidth*0.034f;
	    	}
			mVwHolder.usrTagTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, usrTagTxtSize);
			
			mVwHolder.groupLyt = (LinearLayout) convertView.findViewById(R.id.cmnty_usr_info_usr_group_lyt);
			MarginLayoutParams groupLytParams = (MarginLayoutParams) mVwHolder.groupLyt.getLayoutParams();
			groupLytParams.setMargins(nameLytML-(int)(screenWidth*0.01f), (int) (screenWidth*0.045f), nameLytML, 0);
			mVwHolder.groupLyt.setLayoutParams(groupLytParams);

			ImageView groupImg = (ImageView) mVwHolder.groupLyt.findViewById(R.id.cmnty_usr_info_usr_group_img);
			groupImg.setAlpha(0.88f);
			int groupImgL = (int) (screenWidth*0.035f);
			int groupImgMH = (int) (screenWidth*0.008f);
			MarginLayoutParams groupImgParams = (MarginLayoutParams) groupImg.getLayoutParams();
			groupImgParams.width = groupImgL;
			groupImgParams.height = groupImgL;
			groupImgParams.setMargins((int)(screenWidth*0.015f), groupImgMH, 0, groupImgMH);
			groupImg.setLayoutParams(groupImgParams);

			TextView groupTagTxt = (TextView) mVwHolder.groupLyt.findViewById(R.id.cmnty_usr_info_usr_group_tag_txt);
			groupTagTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, usrTagTxtSize*0.95f);
			groupTagTxt.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			int tagPH = (int)(screenWidth*0.008f);
			groupTagTxt.setPadding((int)(screenWidth*0.003f), tagPH, (int)(screenWidth*0.018f), tagPH);
			
			mVwHolder.groupNameTxt = (TextView) mVwHolder.groupLyt.findViewById(R.id.cmnty_usr_info_usr_group_name_txt);
			mVwHolder.groupNameTxt.setPadding((int)(screenWidth*0.015f), 0, (int)(screenWidth*0.015f), 0);
			mVwHolder.groupNameTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, usrTagTxtSize);
			mVwHolder.groupNameTxt.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			
			mVwHolder.groupUsrCountLyt = (LinearLayout) mVwHolder.groupLyt.findViewById(R.id.cmnty_usr_info_usr_group_usr_count_lyt);
			ImageView groupUsrCountImg = (ImageView) mVwHolder.groupUsrCountLyt.findViewById(R.id.cmnty_usr_info_usr_group_usr_count_img);
			
			// The nested ternaries follow the same appTxtSize 1, 2, 3 or other steps as the if
			// chains above.
			int groupUsrCountImgL = (int) (MyApplication.appTxtSize == 1 ? screenWidth*0.030f :
    				(MyApplication.appTxtSize == 2 ? screenWidth*0.031f :
    					(MyApplication.appTxtSize == 3 ? screenWidth*0.032f : screenWidth*0.033f)
    				)
    			);
			int groupUsrCountImgMH = (int) (screenWidth*0.009f);
			MarginLayoutParams groupUsrCountImgParams = (MarginLayoutParams) groupUsrCountImg.getLayoutParams();
			groupUsrCountImgParams.width = groupUsrCountImgL;
			groupUsrCountImgParams.height = groupUsrCountImgL;
			groupUsrCountImgParams.setMargins((int)(screenWidth*0.013f), groupUsrCountImgMH, 0, groupUsrCountImgMH);
			groupUsrCountImg.setLayoutParams(groupUsrCountImgParams);
			groupUsrCountImg.setAlpha(0.7f);
			
			mVwHolder.groupUsrCountTxt = (TextView) mVwHolder.groupUsrCountLyt.findViewById(R.id.cmnty_usr_info_usr_group_usr_count_txt);
			float groupUsrCountTxtSize = MyApplication.appTxtSize == 1 ? screenWidth*0.028f :
				(MyApplication.appTxtSize == 2 ? screenWidth*0.029f :
					(MyApplication.appTxtSize == 3 ? screenWidth*0.030f : screenWidth*0.031f)
				);
			mVwHolder.groupUsrCountTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, groupUsrCountTxtSize);
			
			int countMT = (int)(screenWidth*0.013f);
			int countPH = (int)(screenWidth*0.009f);
			mVwHolder.groupUsrCountTxt.setPadding((int)(screenWidth*0.005f), countPH, (int)(screenWidth*0.018f), countPH);

			mVwHolder.endLayout = convertView
					.findViewById(R.id.commty_my_item_end_vw);
			
			// All sizing above runs once per inflated view. Only the code after this point runs on
			// every bind.
			convertView.setTag(mVwHolder);
		} else {
			mVwHolder = (ViewHolderUsrInfo) convertView.getTag();
		}
		
		// set group info
		if(!mItemInfo.getGroupList().isEmpty()) {
			// The first group fills the row's texts and click listener, but both branches leave
			// the group row GONE.
			final UserHomepageDialog.GroupInfo mGroupInfo = mItemInfo.getGroupList().get(0);
			mVwHolder.groupNameTxt.setText(mGroupInfo.getGroupName());
			mVwHolder.groupUsrCountTxt.setText(String.valueOf(mGroupInfo.getUsrCount()));
			mVwHolder.groupLyt.setOnClickListener(new GroupClickListener(mGroupInfo.getEventId()));
			mVwHolder.groupLyt.setVisibility(View.GONE);
		} else {
			mVwHolder.groupLyt.setVisibility(View.GONE);
		}
		
		String introduce = mItemInfo.getIntroduce();
		// An empty introduction is hidden. That also lets the nickname-centring test below pass
		// when nothing else sits beside the name.
		if(introduce.isEmpty()) {
			mVwHolder.mTxtIntroduce.setVisibility(View.GONE);
		} else {
			mVwHolder.mTxtIntroduce.setVisibility(View.VISIBLE);
			mVwHolder.mTxtIntroduce.setText(introduce);
			mVwHolder.mTxtIntroduce.setOnClickListener(new ClickWordListener(introduce));
		}
		
		// With only the header in mData, the following, fans and likes block is hidden.
		if(mData.size() == 1) {
			mVwHolder.careLyt.setVisibility(View.GONE);
		} else {
			mVwHolder.careLyt.setVisibility(View.VISIBLE);
		}

		// Chat is hidden on one's own page, when getIamInBlacklist is non-zero, or for a cleared
		// account.
		if(homepageUsrPhone.equals(myPhone) ||
				mItemInfo.getIamInBlacklist() != 0 || mItemInfo.getCleared()) {
			mVwHolder.chatBtn.setVisibility(View.GONE);
		} else {
			mVwHolder.chatBtn.setVisibility(View.VISIBLE);
			mVwHolder.chatBtn.setOnClickListener(new MyChatListener());
		}
		
		// Follow is hidden for status −1 or 1, on one's own page, or for a cleared account. The
		// listener and style are rebound on each bind with the current status.
		if(mItemInfo.getBeFollowedStatus() == -1 || homepageUsrPhone.equals(myPhone) ||
				mItemInfo.getBeFollowedStatus() == 1 || mItemInfo.getCleared()) {
			mVwHolder.careBtn.setVisibility(View.GONE);
		} else {
			mVwHolder.careBtn.setVisibility(View.VISIBLE);
			mVwHolder.careBtn.setOnClickListener(new MyCareListener(mItemInfo.getBeFollowedStatus()));
			setCareBtnStyle(mVwHolder.careBtn, mItemInfo.getBeFollowedStatus());
		}
		
		// The user tag row is shown only for a non-empty tag.
		if(mItemInfo.getUsrTag().isEmpty()) {
			mVwHolder.usrTagLyt.setVisibility(View.GONE);
		} else {
			mVwHolder.usrTagLyt.setVisibility(View.VISIBLE);
			mVwHolder.usrTagTxt.setText(mItemInfo.getUsrTag());
		}
		
		// The small avatar badge also needs SHOW_VERIFY_FLAG, and INVISIBLE keeps its slot. The
		// verification row below depends only on getIfVerify, and this method only ever makes it
		// visible.
		if(mItemInfo.getIfVerify() == 1 && MyApplication.SHOW_VERIFY_FLAG) {
			mVwHolder.verifyImg.setVisibility(View.VISIBLE);
		} else {
			mVwHolder.verifyImg.setVisibility(View.INVISIBLE);
		}
		
		if(mItemInfo.getIfVerify() == 1) {
			mVwHolder.verifyLyt.setVisibility(View.VISIBLE);
		}
		
		// Location is hidden when the province is empty or equals the "secret" string resource.
		// Otherwise it shows "province city".
		String province = mItemInfo.getProvince();
		String city = mItemInfo.getCity();
		if(!"".equals(province) && !province.equals(mCommunityActivity.getString(R.string.secret))) {
			mVwHolder.locationLyt.setVisibility(View.VISIBLE);
			mVwHolder.locationTxt.setText(province + " " + city);
		} else {
			mVwHolder.locationLyt.setVisibility(View.GONE);
		}
		
		// Following and mutual counts are shown raw; fans and total likes pass through
		// NumUtil.transferToWan.
		mVwHolder.mTxtCare1.setText(String.valueOf(mItemInfo.getICareCount()));
		mVwHolder.mTxtCare3.setText(NumUtil.transferToWan(mItemInfo.getCareMeCount(), false));
		mVwHolder.mTxtBeLike1.setText(NumUtil.transferToWan(mItemInfo.getTotallyBeLikedCount(), false));
		mVwHolder.mTxtMutualCount1.setText(String.valueOf(mItemInfo.getMutualCount()));

		// set user icon
		String iconName = mItemInfo.getIconUniqName();
		// Loads only when the stored name differs and the new name is non-empty. It reads the
		// local file .usrIcon+name first; if that is missing, a thread runs getIcon, which writes
		// the same file for later binds.
		if (!mVwHolder.mTxtUniqueFlagIcon.getText().equals(iconName)
				&& !iconName.isEmpty()) {
			mVwHolder.mTxtUniqueFlagIcon.setText(iconName);
			Bitmap imgIconFromCache = null;
			try {
				imgIconFromCache = HandleLocalBitmap.readImgFile(
						mCommunityActivity, (new StringBuilder(".usrIcon")
								.append(iconName)).toString());
			} catch (Exception e) {

			}
			if (imgIconFromCache != null) {
				// Fades in only when the view had no drawable, so swapping one avatar for another
				// shows no flash.
				boolean iconWasEmpty = (mVwHolder.mImgVwIcon.getDrawable() == null);
				mVwHolder.mImgVwIcon.setImageDrawable(PressedButtonUtil
						.grayButtonDrawableC(MyBitmapUtil.getRoundIcon(
										imgIconFromCache, mImgvwMyUserIconL),
										mCommunityActivity));
				if (iconWasEmpty) {
					ObjectAnimator objectAnimator = ObjectAnimator.ofInt(
							mVwHolder.mImgVwIcon.getDrawable(), "alpha",
							new int[] { 0, 255 });
					objectAnimator.setDuration(255);
					objectAnimator.start();
				}
			} else {
				MyCmnyUsrInfoHandler mHandler
						= new MyCmnyUsrInfoHandler(mVwHolder.mImgVwIcon, mItemInfo, this);
				MyUsrIconRunnable mRunnable = new MyUsrIconRunnable(mHandler, position, this);
				Thread myUserTh = new Thread(mRunnable);
				myUserTh.start();
			}
		}
		// A tap retries the download while the avatar is still empty, and opens the user-info
		// dialog once it is shown.
		mVwHolder.mImgVwIcon.setOnClickListener(new MyIconClickListener(mVwHolder.mImgVwIcon, mItemInfo, position));
		// The locally stored remark for this viewer and owner wins over the item's own.
		// handleProgress writes it there after a successful update.
		remark = MyImageInfoHelper.getMyRemarkInfoFromLocal(mCommunityActivity,
				myPhone, homepageUsrPhone);
		if (remark.isEmpty()) {
			// holder.userName remembers the text shown, so setText runs only when it changes. It
			// is also the string the centring below measures.
			if (!mVwHolder.userName.equals(name)) {
				mVwHolder.userName = name;
				mVwHolder.mTxtNickname.setText(name);
			}
			mVwHolder.originalNameTxt.setVisibility(View.GONE);
		} else {
			if (!mVwHolder.userName.equals(remark)) {
				mVwHolder.userName = remark;
				mVwHolder.mTxtNickname.setText(remark);
			}
			mVwHolder.originalNameTxt.setVisibility(View.VISIBLE);
			mVwHolder.originalNameTxt.setText(name);
		}

		final String sex = mItemInfo.getSex();
		convertView.findViewById(R.id.cmnty_usr_info_impression_imgvw).setOnClickListener(new MyImpressionListener(sex));

		// Remark editing is offered only when the status is 1. Status 0 hides the pencil and
		// removes both listeners; other values leave the holder as it was.
		if (mItemInfo.getBeFollowedStatus() == 1) {
			if (mVwHolder.mImgVwEditRemark.getVisibility() != View.VISIBLE) {
				mVwHolder.mImgVwEditRemark.setVisibility(View.VISIBLE);
			}
			ModifyRemark modifyRemark = new ModifyRemark(name);
			mVwHolder.mImgVwEditRemark.setOnClickListener(modifyRemark);
			mVwHolder.mTxtNickname.setOnClickListener(modifyRemark);
		} else if (mItemInfo.getBeFollowedStatus() == 0) {
			if (mVwHolder.mImgVwEditRemark.getVisibility() != View.GONE) {
				mVwHolder.mImgVwEditRemark.setVisibility(View.GONE);
			}
			mVwHolder.mImgVwEditRemark.setOnClickListener(null);
			mVwHolder.mTxtNickname.setOnClickListener(null);
		}

		// Level from NumUtil.getLevel of the item's reward total. It is shown only when greater
		// than 0 and REWARD_IMG_ENTRANCE is on.
		int level = NumUtil.getLevel(mItemInfo.getGiveReward());
		if (level > 0 && MyApplication.REWARD_IMG_ENTRANCE) {
			mVwHolder.levelLyt.setVisibility(View.VISIBLE);
			mVwHolder.levelTxt.setText(String.valueOf(level));
		} else {
			mVwHolder.levelLyt.setVisibility(View.GONE);
		}

		// "1" and "2" select the two sex icons; any other value hides the icon.
		if ("1".equals(sex)) {
			mVwHolder.sexImg.setVisibility(View.VISIBLE);
			mVwHolder.sexImg.setImageResource(R.drawable.usr_info_sex_male);
		} else if ("2".equals(sex)) {
			mVwHolder.sexImg.setVisibility(View.VISIBLE);
			mVwHolder.sexImg.setImageResource(R.drawable.usr_info_sex_female);
		} else {
			mVwHolder.sexImg.setVisibility(View.GONE);
		}

		// centre a short nickname under the icon when nothing else sits beside it
		TextPaint textPaint = mVwHolder.mTxtNickname.getPaint();
		float textViewW = textPaint.measureText(mVwHolder.userName);
		// Example on a 1080 px screen: the icon is 135 px and the name measures 80 px, so
		// (int)(55.0) / 2 = 27, minus (int)24.84 = 24, gives 3 px. The max stops the padding from
		// going negative for names just under 135 px.
		if (textViewW < mImgVwIconL
				&& mVwHolder.mTxtIntroduce.getVisibility() != View.VISIBLE
				&& mVwHolder.originalNameTxt.getVisibility() != View.VISIBLE) {
			mVwHolder.mTxtNickname
					.setPadding(
							Math.max(
									0,
									(int) (mImgVwIconL - textViewW) / 2
											- (int) (screenWidth * 0.023f)), 0,
							0, 0);
		} else {
			mVwHolder.mTxtNickname.setPadding(0, 0, 0, 0);
		}

		return convertView;
	}

	/**
	 * Feeds keyboard height changes from the activity's observer into the stored heights.
	 * showEditRemarkDialog registers it each time it opens.
	 */
	private class MyKeyboardStateObserver implements KeyboardStateObserver.OnKeyboardVisibilityListener {

		@Override
		public void onKeyboardShow( int keyboardHeght) {
			onMyKeyboardShow(keyboardHeght);
		}

		@Override
		public void onKeyboardHide( int keyboardHeght) {
			// The cutoff is 270 px on a 1080 px screen.
			if(keyboardHeght>(int)(screenWidth*0.25f)){//高度差较大时仍按键盘弹出处理
				onMyKeyboardShow(keyboardHeght);
			}else{
				onMyKeyboardHide(keyboardHeght);
			}
		}
	}

	//获取组队信息
	private void runGetGroupInfo(String eventId){
		// Runs off the UI thread from GetGroupInfoRunnable. Only status 3300 posts GET_GROUP_INFO.
		// Other statuses and any exception post nothing, so the tap shows nothing.
		try {
			// The request carries the viewer's phone, a key from
			// MyAppSecurityUtil.createSecurityKey, the event id and flag 2.
			String getImgUrl = "https://memory-server.example/memory/get_event_by_id?phone=" + myPhone + "&security=" + MyAppSecurityUtil.createSecurityKey(myPhone)
					+ "&id=" + eventId + "&flag=2";
			String getImgResult = GetDataFromServer.getAesStringFromServer(getImgUrl);
			// The reply nests eventInfo twice: the outer object holds the status, and the inner
			// one holds the fields that showCheckGroupResult reads.
			JSONObject mJO = (JSONObject) new JSONObject(getImgResult).get("eventInfo");
			String mStatus = mJO.getString("status");
			if ("3300".equals(mStatus)) {
				Message msg = new Message();
				msg.what = GET_GROUP_INFO;
				msg.obj = mJO.getJSONObject("eventInfo");
				mProgressHandler.sendMessage(msg);
			}
		}catch(Exception e){

		}
	}

	//下载模糊背景图并放入缓存
	private void runGetBlur(MyCommunityItemInfo mMyCommunityItemInfo, ImageView imgVw){
		// Runs on a GetBlurRunnable thread. After an 88 ms pause it re-checks that the ImageView
		// still carries this item's film name, so a row scrolled away and rebound skips the
		// download. Type 21 also needs the blur-cache entry and the local name+"l" file (the file
		// getBigImg saves) to be missing. Type 31 needs the video blur-cache entry and the local
		// video to be missing.
		try {
			Thread.sleep(88);
			if(mMyCommunityItemInfo.getImgType()==21){
				if(mMyCommunityItemInfo.getFilmUniqName().equals(imgVw.getTag())
						&& !mCommunityActivity.getMyBlurImageCache().isImageExistsInCache(mMyCommunityItemInfo.getFilmUrl())
						&& !HandleLocalBitmap.localBigImgExists(mCommunityActivity,mMyCommunityItemInfo.getFilmUniqName()+"l")){
					// Asks for an image fitted within screenWidth by 1.5 × screenWidth at quality
					// 50 in WebP, for example 1080 × 1620. The video variant asks for 1.6 × at
					// quality 75, for example 1080 × 1728. Both are cached under the plain film
					// URL, which is the key the checks test.
					String filmUrlBlur = mMyCommunityItemInfo.getFilmUrl() + "?x-bce-process=image/resize,m_lfit,w_" + screenWidth
							+ ",h_" + (int)(screenWidth*1.5f) + ",limit_1/quality,Q_50/format,f_" + "webp";
					Bitmap mBmpBlur = GetDataFromServer.getImageFromServer(filmUrlBlur, screenWidth);
					if(mBmpBlur!=null){
						mCommunityActivity.getMyBlurImageCache().addBitmapToCache(mMyCommunityItemInfo.getFilmUrl(), mBmpBlur);
					}
				}
			}else if(mMyCommunityItemInfo.getImgType()==31){
				String imgUrl = mMyCommunityItemInfo.getFilmUrl();
				// The video URL is the cover URL with its last four characters replaced, for
				// example x/y.jpg becomes x/y.mp4. Every video path in this adapter is derived by
				// this same rule.
				String videoUrl = imgUrl.substring(0, imgUrl.length()-4) + ".mp4";
				if(mMyCommunityItemInfo.getFilmUniqName().equals(imgVw.getTag())
						&& !mCommunityActivity.getMyVideoBlurImageCache().isImageExistsInCache(imgUrl)
						&& !HandleLocalBitmap.localChatVideoExists(mCommunityActivity,videoUrl)){
					String filmUrlBlur = mMyCommunityItemInfo.getFilmUrl() + "?x-bce-process=image/resize,m_lfit,w_" + screenWidth
							+ ",h_" + (int)(screenWidth*1.6f) + ",limit_1/quality,Q_75/format,f_" + "webp";
					Bitmap mBmpBlur = GetDataFromServer.getImageFromServer(filmUrlBlur, screenWidth);
					if(mBmpBlur!=null){
						mCommunityActivity.getMyVideoBlurImageCache().addBitmapToCache(mMyCommunityItemInfo.getFilmUrl(), mBmpBlur);
					}
				}
			}
		}catch(Exception e){

		}
	}

	public void setFollowListener(UserHomepageDialog.FollowListener myFollowListener){
		this.myFollowListener=myFollowListener;
	}

	/**
	 * Opens a bottom sheet for editing the remark, pre-filled with the current remark and titled
	 * with the account name. Confirming goes through UpdateRemarkListener. Any exception while
	 * building it is swallowed and no dialog appears.
	 */
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private void showEditRemarkDialog(String name){
		try {
			// Registers keyboard callbacks, so measured heights update keyBoardBlockH and the
			// stored heights for the next time this dialog opens.
			mCommunityActivity.getKeyboardStateObserver().setKeyboardVisibilityListener(new MyKeyboardStateObserver());

			int mVwLineMarginW=(int)(screenWidth*0.12f);
			int mVwLineMarginT=(int)(screenWidth*0.035f);

			int marginSmall=(int)(screenWidth*0.07f);
			int marginTiny=(int)(screenWidth*0.01f);

			View mView = mCommunityActivity.getLayoutInflater().inflate(R.layout.dialog_edit_nickname, null);
			float mTxtSize=screenWidth*0.031f;

			TextView mTxt0=(TextView)mView.findViewById(R.id.dialog_edit_nickname_txt0);
			mTxt0.setTextSize(TypedValue.COMPLEX_UNIT_PX,mTxtSize);
			mTxt0.setPadding(0,(int)(screenWidth*0.115f),0,(int)(screenWidth*0.0f));
			mTxt0.setText("修改备注名");

			View mVwLine0= mView.findViewById(R.id.dialog_edit_nickname_line0);
			ViewGroup.MarginLayoutParams mVwLine0Params=(ViewGroup.MarginLayoutParams)mVwLine0.getLayoutParams();
			// Divider lines are a fixed 7 px whatever the screen density.
			mVwLine0Params.height=7;
			mVwLine0Params.setMargins(mVwLineMarginW,0,mVwLineMarginW,0);
			mVwLine0.setLayoutParams(mVwLine0Params);


			TextView mTxt1=(TextView)mView.findViewById(R.id.dialog_edit_nickname_txt1);
			mTxt1.setTextSize(TypedValue.COMPLEX_UNIT_PX,screenWidth*0.032f);
			mTxt1.setPadding(0,mVwLineMarginT,0,mVwLineMarginT);
			mTxt1.setVisibility(View.VISIBLE);
			mTxt1.setText(name);
			mTxt1.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

			//editTxt
			int editNicknameTxtH=(int)(screenWidth*0.1f);
			int editNicknameTxtPW=(int)(screenWidth*0.04f);
			editRemarkNameTxt=(EditText)mView.findViewById(R.id.dialog_edit_nickname_edittxt);
			ViewGroup.MarginLayoutParams editNicknameTxtParams=(ViewGroup.MarginLayoutParams)editRemarkNameTxt.getLayoutParams();
			editNicknameTxtParams.height=editNicknameTxtH;
			editNicknameTxtParams.setMargins(mVwLineMarginW,0,mVwLineMarginW,0);
			editRemarkNameTxt.setLayoutParams(editNicknameTxtParams);
			editRemarkNameTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX,mTxtSize);
			// Right padding adds one field height, leaving room on the right for the clear button
			// (0.7 of that height wide).
			editRemarkNameTxt.setPadding(editNicknameTxtPW,0,editNicknameTxtPW+editNicknameTxtH,0);
			editRemarkNameTxt.setText(remark);
			editRemarkNameTxt.setHint(mCommunityActivity.getString(R.string.input_remark));
			// The cursor starts after the pre-filled remark.
			editRemarkNameTxt.setSelection(remark.length());


			//删除按钮
			int deleteImgBtnP=(int)(screenWidth*0.018f);
			int deleteImgBtnPR=(int)(screenWidth*0.006f);
			int deleteImgBtnL=(int)(editNicknameTxtH*0.7f);
			deleteImgBtn=(ImageButton) mView.findViewById(R.id.dialog_edit_nickname_delete_btn);
			ViewGroup.MarginLayoutParams deleteImgBtnParams=(ViewGroup.MarginLayoutParams)deleteImgBtn.getLayoutParams();
			deleteImgBtnParams.width=deleteImgBtnL+deleteImgBtnPR;
			deleteImgBtnParams.height=deleteImgBtnL;
			deleteImgBtn.setLayoutParams(deleteImgBtnParams);
			deleteImgBtn.setPadding(deleteImgBtnP,deleteImgBtnP,deleteImgBtnP+deleteImgBtnPR,deleteImgBtnP);
			deleteImgBtn.setImageDrawable(PressedButtonUtil.pressedButtonDrawable2(mCommunityActivity,R.drawable.film3_listvw_delete,1));
			deleteImgBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					editRemarkNameTxt.setText("");
				}
			});
			// The clear button starts visible only when there is text; after that,
			// EditChangedListener animates it in and out.
			if(editRemarkNameTxt.getText().length()>0){
				deleteImgBtn.setVisibility(View.VISIBLE);
			}else{
				deleteImgBtn.setVisibility(View.INVISIBLE);
			}

			//分隔线
			View mVwLine= mView.findViewById(R.id.dialog_edit_nickname_line);
			ViewGroup.MarginLayoutParams mVwLineParams=(ViewGroup.MarginLayoutParams)mVwLine.getLayoutParams();
			mVwLineParams.height=7;
			mVwLineParams.setMargins(mVwLineMarginW,0,mVwLineMarginW,0);
			mVwLine.setLayoutParams(mVwLineParams);

			int marginLarge=(int)(screenWidth*0.15f);
			//确认按钮
			TextView mBtn = (TextView) mView.findViewById(R.id.dialog_edit_nickname_btn_positive);
			int confirmBtnPW=(int)(screenWidth*0.045f);
			int confirmBtnPH=(int)(screenWidth*0.03f);
			mBtn.setPadding(confirmBtnPW,confirmBtnPH,confirmBtnPW+4,confirmBtnPH+4);
			mBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX,screenWidth*0.032f);
			mBtn.setAlpha(0.8f);
			mBtn.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

			// The confirm button's bottom margin reserves the keyboard area: for example 680 +
			// (int)37.8 = 717 px on 1080. navigationBarH is added below on Lollipop and later.
			int bottomL=keyBoardBlockH+(int)(screenWidth*0.035f);
			ViewGroup.MarginLayoutParams mBtnParams=(ViewGroup.MarginLayoutParams)mBtn.getLayoutParams();
			mBtnParams.topMargin=(int)(screenWidth*0.025f);
			mBtnParams.bottomMargin=bottomL;
			mBtn.setLayoutParams(mBtnParams);


			// The watcher is attached after the initial setText, so pre-filling does not trigger
			// its emoji and length trimming.
			editRemarkNameTxt.addTextChangedListener(new EditChangedListener());

			final Dialog mDialog = new Dialog(mCommunityActivity, R.style.bottom_dialog);
			mDialog.setContentView(mView);
			mDialog.setCanceledOnTouchOutside(true);
			mDialog.setCancelable(true);

			mDialog.show();
			mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface arg0) {
				}
			});
			// Full-width sheet anchored at the bottom. ADJUST_PAN pans the window rather than
			// resizing it when the keyboard opens.
			Window w = mDialog.getWindow();
			WindowManager.LayoutParams lp = w.getAttributes();
			lp.width = screenWidth;
			lp.gravity = Gravity.BOTTOM;
			w.setAttributes(lp);
			w.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
			// Lollipop and later: the status bar is transparent with light icons and the layout
			// extends under both bars. With a translucent navigation bar, the confirm button's
			// margin grows by navigationBarH to stay above it.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {//5.0
					try {
						w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
						w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
						w.setStatusBarColor(Color.TRANSPARENT);
						w.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
								| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
								| View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
						w.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);


						mBtnParams.bottomMargin=bottomL+navigationBarH;
						mBtn.setLayoutParams(mBtnParams);


					} catch (Exception e) {
					}

			}
			w.setWindowAnimations(R.style.dialogWindowAnim3);
			mBtn.setOnClickListener(new UpdateRemarkListener(mDialog));
			// Focus is requested first, and the keyboard is asked for 300 ms later through the
			// field's message queue.
			editRemarkNameTxt.requestFocus();
			editRemarkNameTxt.postDelayed(new Runnable() {
				@Override
				public void run() {
					InputMethodManager imm = (InputMethodManager)mCommunityActivity.getSystemService(Service.INPUT_METHOD_SERVICE);
					imm.showSoftInput(editRemarkNameTxt, InputMethodManager.SHOW_IMPLICIT);
				}
			}, 300);
		}catch(Exception e){
				
		}
	} 
	
	
	/**
	 * Toggles the keyboard with no show flags and HIDE_NOT_ALWAYS as the hide flag;
	 * ToggleSoftInputRunnable calls it.
	 */
	private  void toggleSoftInput(){
		InputMethodManager imm = (InputMethodManager)mCommunityActivity.getSystemService(Service.INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	}
	
	

	
	/**
	 * Runs on an UpdateRemarkRunnable thread. Status 1200 posts UPDATE_NICKNAME_SUCCESSFULLY
	 * carrying the new remark. Any other status, or any exception including a JSON parse failure,
	 * posts a failure toast, so every attempt gets a reply.
	 */
	private void updateRemark(String _remark){
		try {
			// The remark is URL-encoded as UTF-8, so spaces and non-ASCII names survive the query
			// string. Flag 4 and the owner's phone go with it.
			String strUrl = "https://memory-server.example/memory/care?phone=" + myPhone + "&security=" + MyAppSecurityUtil.createSecurityKey(myPhone)
					+ "&flag=4&carephone=" + homepageUsrPhone+"&remark="+ URLEncoder.encode(_remark,"UTF-8");
			String result = GetDataFromServer.getAesStringFromServer(strUrl);
			JSONObject jsonObjectResponse = new JSONObject(result);
			JSONObject jsonObjectResult = (JSONObject) jsonObjectResponse.get("care");
			String status = jsonObjectResult.getString("status");
			if (status.equals("1200")) {//修改成功
				Message msg = new Message();
				msg.what = UPDATE_NICKNAME_SUCCESSFULLY;
				msg.obj=_remark;
				mProgressHandler.sendMessage(msg);
			} else {//修改失败
				Message msg = new Message();
				msg.what = SHOW_TOAST;
				msg.obj="修改备注名失败";
				mProgressHandler.sendMessage(msg);
			}
		}catch(Exception e){
			Message msg = new Message();
			msg.what = SHOW_TOAST;
			msg.obj="修改备注名失败";
			mProgressHandler.sendMessage(msg);
		}
	}

	//设置主页关注按钮样式
	private void setCareBtnStyle(TextView careBtn,int beFollowedStatus){
		// Only status 0 is styled, with white text, blue background and the follow label. Other
		// values leave the button as inflated or as last styled.
		if(beFollowedStatus==0) {
			careBtn.setTextColor(Color.WHITE);
			careBtn.setBackgroundResource(R.drawable.community_homepage_care_blue_btn_bg);
			careBtn.setText("关注");
		}
	}
	
	/**
	 * Runs the message codes posted by the background calls: PROGRESS_WAIT_VISIBLE and
	 * PROGRESS_WAIT_GONE open and close progress, NO_INTERNET and SHOW_TOAST show toasts,
	 * UPDATE_NICKNAME_SUCCESSFULLY applies a new remark, DELETE_IMG_SUCCESSFULLY removes an image,
	 * and GET_GROUP_INFO opens the group dialog.
	 */
	private void handleProgress(Message msg) {
		// Runs on the handler's looper, so the toasts, title changes and list notifications below
		// happen there.
		switch (msg.what) {
		
		case PROGRESS_WAIT_VISIBLE:
			mMyProgressDialog.showProgress();
			break;
		case PROGRESS_WAIT_GONE:
			mMyProgressDialog.closeProgressWithMinInterval();
			break;
		case NO_INTERNET:
			MyToastUtil.showToast(mCommunityActivity,"网络不可用",screenWidth);
			break;
		case SHOW_TOAST:
			String string=(String)msg.obj;
			MyToastUtil.showToast(mCommunityActivity,string,screenWidth);
			break;
		// An empty remark means it was cleared: the title goes back to the account name and no
		// success toast is shown. Either way the remark is stored locally before the refreshes,
		// because the header bind reads the stored value.
		case UPDATE_NICKNAME_SUCCESSFULLY:{//更新备注成功
			try {
				remark = (String) msg.obj;
				if(!remark.isEmpty()){
					MyToastUtil.showToast(mCommunityActivity,"修改成功",screenWidth);
					mCommunityActivity.setHomePageTitleName(remark);
				}else{
					mCommunityActivity.setHomePageTitleName(name);
				}
					//保存至本地
					MyImageInfoHelper.setMyRemarkInfo2Local(mCommunityActivity,myPhone,homepageUsrPhone,remark);

					//刷新列表,以及本地数据
					if(mainPagePosition==0){
						mCommunityActivity.notifyListViewDataAndSaveLocalCache2();
					}else if(mainPagePosition==-1){
						mCommunityActivity.notifyListViewDataAndSaveLocalCache2();
					}else if(mainPagePosition>0){
						// A positive position is the care-list index whose remark is replaced in
						// place.
						mCommunityActivity.setCareListRemark(mainPagePosition,remark);
					}
					//刷新搜索关注列表
					if(fromWhere==4){
						mCommunityActivity.refreshSearchCareData();
					}
					// Lists 1 and 4 of the activity are refreshed for every saved remark, whatever
					// mainPagePosition is.
					mCommunityActivity.refreshList1DataInfo();
					mCommunityActivity.refreshList4DataInfo();

					// Index 0 is the header item. Writing the remark there and notifying rebinds
					// the header with the new name.
					mData.get(0).setRemark(remark);
					this.notifyDataSetChanged();
					if(mRemarkRefresh!=null){
						mRemarkRefresh.refresh(remark);
					}
				}catch(Exception e){
				}
			}
			break;
		// Removes the first item whose film name matches. The copy-on-write list iterates over a
		// snapshot, so removing inside the loop does not throw, and break stops after one match.
		case DELETE_IMG_SUCCESSFULLY:{//从列表中删除图片
			try {
				String imgName=String.valueOf(msg.obj);
				for(MyCommunityItemInfo myCommunityItemInfo:mData){
					if(myCommunityItemInfo.getFilmUniqName().equals(imgName)){
						mData.remove(myCommunityItemInfo);
						break;
					}
				}
				this.notifyDataSetChanged();
				if(mRefreshHomepageListener!=null){
					mRefreshHomepageListener.refresh();
				}

			}catch (Exception e){

			}
		}
			break;
			// obj is the inner eventInfo object posted by runGetGroupInfo.
			case GET_GROUP_INFO:{//获取组队信息并做后续处理
				showCheckGroupResult((JSONObject)msg.obj);
			}
			break;
			default:
				break;
		}
	}

	/**
	 * myActivityStatus 0 or 2 opens the join or cancel sheet, and 1 or 3 opens the group chat;
	 * other values open nothing. A missing key throws, the exception is swallowed, and nothing
	 * opens.
	 */
	private void showCheckGroupResult(JSONObject eventInfo){
		try{
			String eventId=eventInfo.getString("id");
			String groupName=eventInfo.getString("groupName");
			String groupDesc=eventInfo.getString("groupDesc");
			int eventFlag=eventInfo.getInt("eventFlag");
			int peopleCount=eventInfo.getInt("peopleCount");
			boolean needAgreement=eventInfo.getBoolean("needAgreement");
			int myActivityStatus=eventInfo.getInt("myActivityStatus");

			switch (myActivityStatus){
				case 0:
					showApplyStudyGroupDialog(eventId,groupName,groupDesc,needAgreement,myActivityStatus);
					break;
				case 1:
					showUsrGroupChatDialog(eventId,groupName,groupDesc);
					break;
				case 2:
					showApplyStudyGroupDialog(eventId,groupName,groupDesc,needAgreement,myActivityStatus);
					break;
				case 3:
					showUsrGroupChatDialog(eventId,groupName,groupDesc);
					break;
			}

		}catch (Exception e){

		}
	}

	/**
	 * Wraps the event as a MyActivityInfo with kind 4 and opens ActivityMsgDialog for it.
	 */
	private void showUsrGroupChatDialog(String groupId,String groupName,String groupDesc){
		try{
			MyActivityInfo myActivityInfo=new MyActivityInfo(groupId,4,groupName,groupDesc);
			ActivityMsgDialog activityMsgDialog=new ActivityMsgDialog(mCommunityActivity);
			activityMsgDialog.showDialog(myActivityInfo);
		}catch (Exception e){

		}
	}

	/**
	 * Bottom sheet with the group icon, name, optional description and one action button. Status 2
	 * labels the button to cancel an application. Status 0 labels it to apply when needAgreement
	 * is true and to join directly when it is false. Every part shares one MyVwTouchListener bound
	 * to this dialog.
	 */
	@SuppressWarnings("deprecation")
	public void showApplyStudyGroupDialog(final String groupId, final String groupName, final String groupDesc, final boolean needAgreement, final int myActivityStatus){

		try {
			int h, pH;
			pH = 0;
			View mView = LayoutInflater.from(mCommunityActivity).inflate(R.layout.dialog_show_options, null, true);
			final Dialog mDialog = new Dialog(mCommunityActivity, R.style.bottom_dialog);
			final MyVwTouchListener myVwTouchListener = new MyVwTouchListener(mDialog, screenWidth);

			mView.setBackgroundResource(R.drawable.dialog_bg12);
			h = (int)(screenWidth * 0.085f);
			ImageView imgVw = (ImageView) mView.findViewById(R.id.dialog_show_options_img);
			ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams)imgVw.getLayoutParams();
			layoutParams.width = h;
			layoutParams.height = h;
			layoutParams.topMargin = (int)(screenWidth * 0.15f);
			imgVw.setLayoutParams(layoutParams);
			imgVw.setImageResource(R.drawable.apply_study_group);
			imgVw.setAlpha(0.7f);
			imgVw.setVisibility(View.VISIBLE);

			h = (int)(screenWidth * 0.035f);
			pH = (int)(screenWidth * 0f);
			TextView txtVw = (TextView)mView.findViewById(R.id.dialog_show_options_title);
			txtVw.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth * 0.033f);
			txtVw.setPadding(0, h, 0, pH);
			txtVw.setTextColor(0xff887755);
			txtVw.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			// The first setText is replaced at once by the group name.
			txtVw.setText(mCommunityActivity.getString(R.string.quit_editting_img));
			txtVw.setText(groupName);
			txtVw.setVisibility(View.VISIBLE);

			int containerMB = (int)(screenWidth * 0.120f);
			LinearLayout linearLayout = (LinearLayout)mView.findViewById(R.id.dialog_show_options_container);
			ViewGroup.MarginLayoutParams layoutParams2 = (ViewGroup.MarginLayoutParams)linearLayout.getLayoutParams();
			layoutParams2.setMargins(0, 0, 0, containerMB);
			linearLayout.setLayoutParams(layoutParams2);

			// The description view is added only when the description is non-empty.
			if (!groupDesc.isEmpty()){
				TextView txtVw2 = new TextView(mCommunityActivity);
				h = (int)(screenWidth * 0.05f);
				pH = (int)(screenWidth * 0.088f);
				int pW = (int)(screenWidth * 0.15f);
				txtVw2.setTextColor(0xff666666);
				txtVw2.setPadding(pW, h, pW , 0);
				txtVw2.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth * 0.0335f);
				txtVw2.setGravity(Gravity.CENTER);
				LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				txtVw2.setLayoutParams(layoutParams3);
				txtVw2.setText(groupDesc);
				txtVw2.setLineSpacing(screenWidth * 0.02f, 1F);
				txtVw2.setGravity(Gravity.LEFT);
				txtVw2.setOnTouchListener(myVwTouchListener);
				txtVw2.setClickable(true);
				linearLayout.addView(txtVw2);
			}

			TextView txtVw3 = new TextView(mCommunityActivity);
			h = (int)(screenWidth * 0.032f);
			pH = (int)(screenWidth * 0.050f);
			txtVw3.setTextColor(0xffffffff);
			txtVw3.setPadding(pH, h, pH, h);
			txtVw3.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth * 0.0335f);
			txtVw3.setGravity(Gravity.CENTER);
			LinearLayout.LayoutParams layoutParams4 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			layoutParams4.gravity = Gravity.CENTER_HORIZONTAL;
			layoutParams4.setMargins(0, (int)(screenWidth * 0.095f), 0, (int)(screenWidth * 0.03f));
			txtVw3.setLayoutParams(layoutParams4);

			// Any status other than 0 or 2 leaves the button without a label.
			if (myActivityStatus == 2){
				txtVw3.setText("取消申请加入");
			}else {
				if (myActivityStatus == 0){
					if (needAgreement){
						txtVw3.setText("申请加入群聊");
					}else {
						txtVw3.setText("加入群聊");
					}
				}
			}
			txtVw3.setAlpha(0.7f);
			txtVw3.setBackgroundResource(R.drawable.agree_bg);
			txtVw3.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			txtVw3.setOnTouchListener(myVwTouchListener);
			linearLayout.addView(txtVw3);

			imgVw.setClickable(true);
			linearLayout.setClickable(true);
			txtVw.setClickable(true);
			mView.setClickable(true);

			imgVw.setOnTouchListener(myVwTouchListener);
			linearLayout.setOnTouchListener(myVwTouchListener);
			txtVw.setOnTouchListener(myVwTouchListener);
			mView.setOnTouchListener(myVwTouchListener);

			mDialog.setContentView(mView);
			mDialog.setCanceledOnTouchOutside(true);
			mDialog.setCancelable(true);
			mDialog.show();
			Window window = mDialog.getWindow();
			WindowManager.LayoutParams params = window.getAttributes();
			params.width = (int) (screenWidth * 1f);
			params.gravity = Gravity.BOTTOM;
			window.setAttributes(params);
			int sdkBuild = android.os.Build.VERSION.SDK_INT;
			if (sdkBuild >= Build.VERSION_CODES.LOLLIPOP){
				try{
					window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
					window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
					window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE|View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN|View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
					window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
					// keep the options clear of the translucent navigation bar
					layoutParams2.setMargins(0, 0, 0, navigationBarH + containerMB);
					linearLayout.setLayoutParams(layoutParams2);

				}catch (Exception e){}
			}

			window.setWindowAnimations(R.style.dialogWindowAnim3);
		}catch (Exception e){}

	}

	public void setRemarkRefresh(RemarkRefresh r){
		this.mRemarkRefresh = r;
	}

	/**
	 * Runs on a MyUsrIconRunnable thread and reads mData at position when it runs. Without network
	 * it returns silently. It requests a square of mImgvwMyUserIconL px in WebP, posts a copy as
	 * MSG_ICON, and writes the original to .usrIcon+name, the key myGetUsrInfoView reads on later
	 * binds.
	 */
	private void getIcon(UsrHomePageAdapter.MyCmnyUsrInfoHandler mHandler, int position){
		String iconUrl;

		MyCommunityItemInfo info = mData.get(position);
		String iconImgName = info.getIconUniqName();

		if (MyNetWorkUtil.isNetworkAvailable(mCommunityActivity)){
			try{
				StringBuilder strBuitr = new StringBuilder(String.valueOf(info.getIconUrl()));
				strBuitr.append("?x-bce-process=image/resize,m_fill,w_").append(mImgvwMyUserIconL).append(",h_").append(mImgvwMyUserIconL).append("/quality,q_100/format,f_");
				strBuitr.append("webp");
				iconUrl = strBuitr.toString();

				Bitmap mBmp = GetDataFromServer.getImageFromServer(iconUrl, mImgvwMyUserIconL);
				if (mBmp != null) {
					Message msg = new Message();
					msg.what = MSG_ICON;
					// The UI thread receives a copy, so this thread can compress the original to
					// disk at the same time.
					msg.obj = mBmp.copy(mBmp.getConfig(), true);
					mHandler.sendMessage(msg);
					HandleLocalBitmap.writeImgFile(mCommunityActivity, ".usrIcon" + iconImgName, mBmp, Bitmap.CompressFormat.WEBP);
				}
			}catch (Exception e){}
		}
	}

	/**
	 * Rounds the bitmap to mImgvwMyUserIconL and wraps it in the gray pressed-state drawable. It
	 * fades in over 255 ms only when the view had no drawable before. Other message codes are
	 * ignored.
	 */
	private void handleUserInfo(Message msg, ImageView mImgVwIcon, MyCommunityItemInfo itemInfo){
		switch (msg.what){
			case MSG_ICON:{
				try {
					boolean isHadIcon = true;
					if (mImgVwIcon.getDrawable() == null){//没有图标时才执行渐变显示动画
						isHadIcon = false;
					}
					Bitmap bmp = (Bitmap) msg.obj;
					bmp = MyBitmapUtil.getRoundIcon(bmp, mImgvwMyUserIconL);
					mImgVwIcon.setImageDrawable(PressedButtonUtil.grayButtonDrawableC(bmp, mCommunityActivity));
					if (!isHadIcon){
						ObjectAnimator oa = ObjectAnimator.ofInt(mImgVwIcon.getDrawable(), "alpha", new int[]{0, 255});
						oa.setDuration(255);
						oa.start();
					}
				}catch (Exception e){}
				break;
			}

			default:{
				break;
			}
		}
	}

	/**
	 * Inflates a new loading row on every call and ignores the recycled view, so loading rows are
	 * never reused.
	 */
	@SuppressWarnings("deprecation")
	private View myLoadingView(View view){
	    View loadingView = LayoutInflater.from(mCommunityActivity).inflate(R.layout.community_item_loading, null);
	    RelativeLayout loadingLayout = (RelativeLayout)loadingView.findViewById(R.id.commty_item_loading_lyt);
		// The loading row height is 17% of the screen width.
		LinearLayout.LayoutParams loadingLayouLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int)(screenWidth * 0.17f));
		loadingLayout.setLayoutParams(loadingLayouLayoutParams);
		TextView loadingTxtVw = (TextView)loadingView.findViewById(R.id.commty_item_loading_txt);
		loadingTxtVw.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth * 0.035f);

	    return loadingView;
   }

	/**
	 * Builds or rebinds a work card; the thumbnail edge imgL is 27% of the width, 291 px on 1080.
	 * Content, date and image reload only when the film name changes. Counts, listeners, blur
	 * prefetch, video prefetch and the last-row margin are refreshed on every bind.
	 */
	private View getImageWorkView(final int position, View view) {
		MyCommunityItemInfo mMyCommunityItemInfo = mData.get(position);
		ViewGroup.MarginLayoutParams mImgvwParams;
		// 图片宽度，高度
		int imgL = (int)((screenWidth)*0.270f);
		ViewHolderImageItem mViewHolderImageItem;
		if (view == null || view.getTag() == null || !(view.getTag() instanceof ViewHolderImageItem)) {
			mViewHolderImageItem = new ViewHolderImageItem();
			view = LayoutInflater.from(mCommunityActivity).inflate(R.layout.community_homepage_item, null);
			// 横纵轴边框
			float itemPadW = screenWidth*0.032f;
			float itemPadH = screenWidth*0.025f;

			mViewHolderImageItem.mItemAllLyt = (LinearLayout)view.findViewById(R.id.commty_homepage_item_all_lyt);
			mViewHolderImageItem.mItemMainLyt = (LinearLayout)view.findViewById(R.id.commty_homepage_item_lyt);
			mViewHolderImageItem.mImgvwFilm = (ImageView) mViewHolderImageItem.mItemMainLyt.findViewById(R.id.commty_homepage_item_imgvw);
			mViewHolderImageItem.mImgvwFilm.setPadding(0, 0, 0, 0);
			// The tag starts empty, so the first bind with a non-empty film name counts as new and
			// loads the image.
			mViewHolderImageItem.mImgvwFilm.setTag("");
			mImgvwParams = (ViewGroup.MarginLayoutParams)mViewHolderImageItem.mImgvwFilm.getLayoutParams();
			mImgvwParams.width = imgL;
			mImgvwParams.height = imgL;
			mImgvwParams.setMargins(0,(int)(screenWidth*0.100f),0,(int)(screenWidth*0.100f));
			mViewHolderImageItem.mImgvwFilm.setLayoutParams(mImgvwParams);

			int videoFlagP = (int)(screenWidth*0.010f);
			int videoFlagL = (int)(screenWidth*0.040f);
			mViewHolderImageItem.videoFlag = (ImageView) mViewHolderImageItem.mItemMainLyt.findViewById(R.id.commty_homepage_item_video_flag);
			ViewGroup.MarginLayoutParams videoFlagParams = (ViewGroup.MarginLayoutParams)mViewHolderImageItem.videoFlag.getLayoutParams();
			videoFlagParams.width = videoFlagL;
			videoFlagParams.height = videoFlagL;
			videoFlagParams.setMargins(0,(int)(screenWidth*0.025f),(int)(screenWidth*0.022f),(int)(screenWidth*0.018f));
			mViewHolderImageItem.videoFlag.setLayoutParams(videoFlagParams);
			mViewHolderImageItem.videoFlag.setPadding((int)(screenWidth*0.012f), videoFlagP, videoFlagP, videoFlagP);

			int durationPW = (int)(screenWidth*0.018f);
			int durationPH = (int)(screenWidth*0.008f);
			mViewHolderImageItem.durationTxt =  (TextView) mViewHolderImageItem.mItemMainLyt.findViewById(R.id.commty_homepage_item_video_duration);
			mViewHolderImageItem.durationTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth*0.024f);
			mViewHolderImageItem.durationTxt.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			mViewHolderImageItem.durationTxt.setPadding(durationPW,durationPH,durationPW,durationPH);
			ViewGroup.MarginLayoutParams durationParams = (ViewGroup.MarginLayoutParams)mViewHolderImageItem.durationTxt.getLayoutParams();
			durationParams.setMargins(0, 0, 0, -(int)(screenWidth*0.060f));
			mViewHolderImageItem.durationTxt.setLayoutParams(durationParams);


			mViewHolderImageItem.mutiImgFlag = (LinearLayout)view.findViewById(R.id.commty_homepage_item_muti_img_flag);
			ViewGroup.MarginLayoutParams mutiImgFlagParams = (ViewGroup.MarginLayoutParams)mViewHolderImageItem.mutiImgFlag.getLayoutParams();
			mutiImgFlagParams.height = (int)(screenWidth*0.006f);
			mutiImgFlagParams.bottomMargin = -(int)(screenWidth*0.028f);
			mViewHolderImageItem.mutiImgFlag.setLayoutParams(mutiImgFlagParams);

			mViewHolderImageItem.openCountLyt = (LinearLayout)view.findViewById(R.id.commty_homepage_item_open_count_lyt);
			mViewHolderImageItem.openCountLyt.setVisibility(View.VISIBLE);
			ViewGroup.MarginLayoutParams openCountLytParams = (ViewGroup.MarginLayoutParams)mViewHolderImageItem.openCountLyt.getLayoutParams();
			openCountLytParams.setMargins((int)(screenWidth*0.020f),0,0,(int)(screenWidth*0.04f));
			mViewHolderImageItem.openCountLyt.setLayoutParams(openCountLytParams);

			int openCountImgL = (int)(screenWidth*0.042f);
			int openCountImgP = (int)(screenWidth*0.005f);
			ImageView openCountImg = (ImageView) mViewHolderImageItem.openCountLyt.findViewById(R.id.commty_homepage_item_open_count_img);
			ViewGroup.MarginLayoutParams openCountImgParams = (ViewGroup.MarginLayoutParams)openCountImg.getLayoutParams();
			openCountImgParams.width = openCountImgL;
			openCountImgParams.height = openCountImgL;
			openCountImgParams.setMargins((int)(screenWidth*0.004f),0,0,0);
			openCountImg.setPadding(openCountImgP,openCountImgP,openCountImgP,openCountImgP);
			openCountImg.setLayoutParams(openCountImgParams);

			mViewHolderImageItem.openCountTxt = (TextView) mViewHolderImageItem.openCountLyt.findViewById(R.id.commty_homepage_item_open_count_txt);
			mViewHolderImageItem.openCountTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth*0.024f);
			mViewHolderImageItem.openCountTxt.setPadding((int)(screenWidth*0.001f),0,(int)(screenWidth*0.013f),0);
			mViewHolderImageItem.openCountTxt.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

			int sbttPH = (int)(screenWidth*0.015f);

			mViewHolderImageItem.m3TxtLyt = (LinearLayout)view.findViewById(R.id.commty_homepage_item_3txtlyt);
			mViewHolderImageItem.mLytDate = (RelativeLayout) mViewHolderImageItem.m3TxtLyt.findViewById(R.id.commty_homepage_item_lyt_date);
			ViewGroup.MarginLayoutParams mLytDateParams = (ViewGroup.MarginLayoutParams)mViewHolderImageItem.mLytDate.getLayoutParams();
			mLytDateParams.setMargins((int)(screenWidth*0.009f),0,0,(int)(screenWidth*0.019f));
			mViewHolderImageItem.mLytDate.setLayoutParams(mLytDateParams);


			mViewHolderImageItem.mTxtDate = (TextView) mViewHolderImageItem.mLytDate.findViewById(R.id.commty_homepage_item_date);
			mViewHolderImageItem.mTxtDate.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth*0.027f);
			mViewHolderImageItem.mTxtTime = (TextView) mViewHolderImageItem.mLytDate.findViewById(R.id.commty_homepage_item_time);
			mViewHolderImageItem.mTxtTime.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth*0.026f);

			int m3TxtLytML = (int)(screenWidth*0.021f);
			int m3TxtLytMR = (int)(screenWidth*0.060f);
			ViewGroup.MarginLayoutParams m3TxtLytParams = (ViewGroup.MarginLayoutParams)mViewHolderImageItem.m3TxtLyt.getLayoutParams();
			m3TxtLytParams.setMargins(m3TxtLytML,(int)(screenWidth*0.075f),m3TxtLytMR,(int)(screenWidth*0.075f));
			mViewHolderImageItem.m3TxtLyt.setLayoutParams(m3TxtLytParams);

			mViewHolderImageItem.mTxtSubtitleC1 = (TextView) mViewHolderImageItem.m3TxtLyt.findViewById(R.id.commty_homepage_item_txt_sbtt1);
			float nameTxtSize;
			if (MyApplication.appTxtSize == 1) {
				nameTxtSize = screenWidth*0.0325f;
			} else if (MyApplication.appTxtSize == 2) {
				nameTxtSize = screenWidth*0.0345f;
			} else if (MyApplication.appTxtSize == 3) {
				nameTxtSize = screenWidth*0.038f;
			} else {
				nameTxtSize = screenWidth*0.04f;
			}
			mViewHolderImageItem.mTxtSubtitleC1.setTextSize(TypedValue.COMPLEX_UNIT_PX, nameTxtSize);
			mViewHolderImageItem.mTxtSubtitleC1.setPadding((int)(screenWidth*0.009f),sbttPH,0,sbttPH);
			mViewHolderImageItem.mTxtSubtitleC1.setLineSpacing(screenWidth*0.016f, 1.0f);
			mViewHolderImageItem.mTxtSubtitleC1.setMaxLines(MyApplication.MAX_LINE);
			mViewHolderImageItem.mTxtSubtitleC1.setEllipsize(TextUtils.TruncateAt.END);


			mViewHolderImageItem.locationLyt = (LinearLayout)view.findViewById(R.id.commty_homepage_item_location_lyt);
			ViewGroup.MarginLayoutParams locationLytParams = (ViewGroup.MarginLayoutParams)mViewHolderImageItem.locationLyt.getLayoutParams();
			locationLytParams.setMargins((int)(screenWidth*0.009f),(int)(screenWidth*0.010f),(int)(screenWidth*0.000f),(int)(screenWidth*0.010f));
			mViewHolderImageItem.locationLyt.setLayoutParams(locationLytParams);
			mViewHolderImageItem.locationLyt.setBackgroundColor(0); // 设置位置图标层的背景色


			int locationImgMH =(int)(screenWidth*0.015f);
			int locationImgL =(int)(screenWidth*0.045f);
			int locationImgP =(int)(screenWidth*0.003f);

			mViewHolderImageItem.locationBtn = (ImageView) mViewHolderImageItem.locationLyt.findViewById(R.id.commty_homepage_item_location_img);
			ViewGroup.MarginLayoutParams locationBtnParams = (ViewGroup.MarginLayoutParams)mViewHolderImageItem.locationBtn.getLayoutParams();
			locationBtnParams.height = locationImgL;
			locationBtnParams.width = locationImgL;
			locationBtnParams.setMargins((int)(screenWidth*0.000f),locationImgMH,0,locationImgMH);
			mViewHolderImageItem.locationBtn.setLayoutParams(locationBtnParams);
			mViewHolderImageItem.locationBtn.setPadding(locationImgP,locationImgP,locationImgP,locationImgP);
			mViewHolderImageItem.locationBtn.setAlpha(0.75F);

			int dialogLocationTxtPH =(int)(screenWidth*0.020f);
			mViewHolderImageItem.locationTxt = (TextView) mViewHolderImageItem.locationLyt.findViewById(R.id.commty_homepage_item_location_txt);
			float locationTxtSize;
			if (MyApplication.appTxtSize == 1) {
				locationTxtSize = screenWidth*0.030f;
			} else if (MyApplication.appTxtSize == 2) {
				locationTxtSize = screenWidth*0.032f;
			} else if (MyApplication.appTxtSize == 3) {
				locationTxtSize = screenWidth*0.033f;
			} else {
				locationTxtSize = screenWidth*0.035f;
			}
			mViewHolderImageItem.locationTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, locationTxtSize);
			mViewHolderImageItem.locationTxt.setPadding((int)(screenWidth*0.013f),dialogLocationTxtPH,(int)(screenWidth*0.000f),dialogLocationTxtPH);

			// 点赞、评论
			LinearLayout discussLyt = (LinearLayout) view.findViewById(R.id.commty_homepage_item_extra_info_lyt);
			int E_Y = (int)(screenWidth*0.080f);
			ViewGroup.MarginLayoutParams discussLytParams = (ViewGroup.MarginLayoutParams)discussLyt.getLayoutParams();
			discussLytParams.setMargins(0,(int)(screenWidth*0.035f),0,(int)(screenWidth*0.000f));
			discussLyt.setLayoutParams(discussLytParams);
			discussLyt.setVisibility(View.VISIBLE);

			float extraTxtSize = screenWidth*0.0265f;
			int discussIconW = (int)(screenWidth*0.080f);
			int discussIconL = (int)(screenWidth*0.088f);

			mViewHolderImageItem.discussCountTxt = (TextView) discussLyt.findViewById(R.id.commty_homepage_item_discuss_info_txt);
			int countTxtPT = (int)(screenWidth*0.006f);
			mViewHolderImageItem.discussCountTxt.setPadding((int)(screenWidth*0.040f),countTxtPT,0,0);

			mViewHolderImageItem.discussIcon = (ImageView) discussLyt.findViewById(R.id.commty_homepage_item_discuss_info_imgvw);
			int likeIconPH = (int)(screenWidth*0.023f);
			int discussPH = (int)(screenWidth*0.024f);
			int discussIconMH = (int)(screenWidth*0.020f);

			mViewHolderImageItem.discussCountTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, extraTxtSize);
			ViewGroup.MarginLayoutParams discussIconParams = (ViewGroup.MarginLayoutParams)mViewHolderImageItem.discussIcon.getLayoutParams();
			discussIconParams.width = discussIconW;
			discussIconParams.height = discussIconL;
			discussIconParams.setMargins(0,discussIconMH,0,discussIconMH);
			mViewHolderImageItem.discussIcon.setLayoutParams(discussIconParams);
			mViewHolderImageItem.discussIcon.setAlpha(0.5f);
			mViewHolderImageItem.discussIcon.setPadding(0,discussPH,0,discussPH);
			mViewHolderImageItem.discussIcon.setImageDrawable(PressedButtonUtil.pressedButtonDrawableC(R.drawable.community_discuss_gray,mCommunityActivity));

			int likeTxtPL = (int)(screenWidth*0.020f);

			mViewHolderImageItem.likeCountTxt = (TextView) discussLyt.findViewById(R.id.commty_homepage_item_like_count_txt);
			mViewHolderImageItem.likeListIcon = (ImageView) discussLyt.findViewById(R.id.commty_homepage_item_like_list_imgvw);
			mViewHolderImageItem.likeCountTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, extraTxtSize);
			mViewHolderImageItem.likeCountTxt.setPadding(likeTxtPL,countTxtPT,0,0);

			int likeListIconPad =(int)(screenWidth*0.023f);
			int likeListIconOffset = (int)(screenWidth*0.003f);
			ViewGroup.MarginLayoutParams likeListIconParams = (ViewGroup.MarginLayoutParams)mViewHolderImageItem.likeListIcon.getLayoutParams();
			likeListIconParams.width = discussIconW;
			likeListIconParams.height = discussIconL;
			mViewHolderImageItem.likeListIcon.setLayoutParams(likeListIconParams);
			mViewHolderImageItem.likeListIcon.setPadding(0,likeIconPH-likeListIconOffset,0,likeIconPH+likeListIconOffset);
			mViewHolderImageItem.likeListIcon.setAlpha(0.5f); // 图片透明度
			mViewHolderImageItem.likeListIcon.setImageDrawable(PressedButtonUtil.pressedButtonDrawableC(R.drawable.community_like_gray_list,mCommunityActivity));


			mViewHolderImageItem.likeListFlag = (ImageView) discussLyt.findViewById(R.id.commty_homepage_item_like_list_flag);
			mViewHolderImageItem.likeListFlag.setAlpha(0.5f); // 图片透明度

			ViewGroup.MarginLayoutParams likeListFlagParams = (ViewGroup.MarginLayoutParams)mViewHolderImageItem.likeListFlag.getLayoutParams();
			likeListFlagParams.width = (int)(screenWidth*0.020f);
			likeListFlagParams.height = (int)(screenWidth*0.040f);
			likeListFlagParams.leftMargin = -(int)(screenWidth*0.020f);
			mViewHolderImageItem.likeListFlag.setLayoutParams(likeListFlagParams);

			mViewHolderImageItem.rewardTxt = (TextView) discussLyt.findViewById(R.id.commty_homepage_item_reward_count_txt);
			mViewHolderImageItem.rewardIcon = (ImageView) discussLyt.findViewById(R.id.commty_homepage_item_reward_list_imgvw);
			// Reward views are styled and shown only when REWARD_IMG_ENTRANCE is on. Otherwise
			// they keep their inflated state, and the share icon takes a left margin instead.
			if(MyApplication.REWARD_IMG_ENTRANCE){
				int rewardIconPT = (int)(screenWidth*0.023f);
				int rewardIconPB = (int)(screenWidth*0.025f);
				int rewardTxtPL = (int)(screenWidth*0.027f);

				mViewHolderImageItem.rewardTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, extraTxtSize);
				mViewHolderImageItem.rewardTxt.setText("0");
				mViewHolderImageItem.rewardTxt.setPadding(rewardTxtPL,0,0,0);

				ViewGroup.MarginLayoutParams rewardIconParams = (ViewGroup.MarginLayoutParams)mViewHolderImageItem.rewardIcon.getLayoutParams();
				rewardIconParams.width = discussIconW;
				rewardIconParams.height = discussIconL;
				rewardIconParams.leftMargin = (int)(-screenWidth*0.002f);
				mViewHolderImageItem.rewardIcon.setLayoutParams(rewardIconParams);
				mViewHolderImageItem.rewardIcon.setAlpha(0.55f);
				mViewHolderImageItem.rewardIcon.setPadding(0,rewardIconPT,0,rewardIconPB);
				mViewHolderImageItem.rewardIcon.setImageDrawable(PressedButtonUtil.pressedButtonDrawableC(R.drawable.community_reward,mCommunityActivity));

				mViewHolderImageItem.rewardTxt.setVisibility(View.VISIBLE);
				mViewHolderImageItem.rewardIcon.setVisibility(View.VISIBLE);
			}

			int shareImageIconPH = (int)(screenWidth*0.017f);
			mViewHolderImageItem.shareImageIcon = (ImageView) discussLyt.findViewById(R.id.commty_homepage_item_share_imgvw);
			ViewGroup.MarginLayoutParams shareImageIconParams = (ViewGroup.MarginLayoutParams)mViewHolderImageItem.shareImageIcon.getLayoutParams();
			shareImageIconParams.width = discussIconW;
			shareImageIconParams.height = discussIconL;
			shareImageIconParams.leftMargin = MyApplication.REWARD_IMG_ENTRANCE?0:(int)(screenWidth*0.023f);
			shareImageIconParams.rightMargin = (int)(screenWidth*0.023f);
			mViewHolderImageItem.shareImageIcon.setLayoutParams(shareImageIconParams);
			mViewHolderImageItem.shareImageIcon.setAlpha(0.5f); // 图片透明度
			mViewHolderImageItem.shareImageIcon.setPadding(0,shareImageIconPH,0,shareImageIconPH);
			mViewHolderImageItem.shareImageIcon.setImageDrawable(PressedButtonUtil.pressedButtonDrawableC(R.drawable.community_card,mCommunityActivity));

			// 删除按钮
			int deleteL = (int)(screenWidth * 0.072f);
			int mImgBtnDeleteP = (int)(screenWidth * 0.016f);

			mViewHolderImageItem.mImgBtnDelete = (ImageButton) discussLyt.findViewById(R.id.commty_homepage_item_delete);
			ViewGroup.MarginLayoutParams mImgBtnDeleteParams = (ViewGroup.MarginLayoutParams)mViewHolderImageItem.mImgBtnDelete.getLayoutParams();
			mImgBtnDeleteParams.width = deleteL;
			mImgBtnDeleteParams.height = deleteL;
			mImgBtnDeleteParams.setMargins((int)(screenWidth*0.010f),0,(int)(screenWidth*0.030f),0);
			mViewHolderImageItem.mImgBtnDelete.setLayoutParams(mImgBtnDeleteParams);
			mViewHolderImageItem.mImgBtnDelete.setImageDrawable(PressedButtonUtil.pressedButtonDrawable2(mCommunityActivity,R.drawable.trash3,1));
			mViewHolderImageItem.mImgBtnDelete.setPadding(mImgBtnDeleteP,mImgBtnDeleteP,mImgBtnDeleteP,mImgBtnDeleteP);
			mViewHolderImageItem.mImgBtnDelete.setAlpha(0.66F);
			// Delete button and open count are shown only when deletion is enabled and the viewer
			// owns the page, and only for holders inflated after setShowDeleteBtn.
			if(showDeleteBtn && myPhone.equals(homepageUsrPhone)){
				mViewHolderImageItem.mImgBtnDelete.setVisibility(View.VISIBLE);
				mViewHolderImageItem.openCountLyt.setVisibility(View.VISIBLE);
			}else{
				mViewHolderImageItem.mImgBtnDelete.setVisibility(View.GONE);
				mViewHolderImageItem.openCountLyt.setVisibility(View.GONE);
			}
			mViewHolderImageItem.likeCountTxt.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			mViewHolderImageItem.discussCountTxt.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			mViewHolderImageItem.rewardTxt.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			view.setTag(mViewHolderImageItem);
		} else {
			mViewHolderImageItem = (ViewHolderImageItem)view.getTag();
		}

		// Video items show the play flag. The duration label is set but left INVISIBLE in every
		// branch.
		if(mMyCommunityItemInfo.getImgType()==31){
			mViewHolderImageItem.videoFlag.setVisibility(View.VISIBLE);
			try{
				String imgName = mMyCommunityItemInfo.getFilmUniqName();
				// For a name like a_b_15_c_d, the third token from the end, 15, is parsed as the
				// duration. A shorter name or a non-numeric token throws, and the catch runs.
				String[] word = imgName.split("_");
				int duration = Integer.parseInt(word[word.length-3]);
				mViewHolderImageItem.durationTxt.setText(VideoUtil.getVideoDurationS(duration));
				// INVISIBLE: the text keeps its space in the layout but is not drawn.
				mViewHolderImageItem.durationTxt.setVisibility(View.INVISIBLE);
			}catch (Exception e) {
				mViewHolderImageItem.durationTxt.setVisibility(View.INVISIBLE);
			}
		}else{
			mViewHolderImageItem.durationTxt.setVisibility(View.INVISIBLE);
			mViewHolderImageItem.videoFlag.setVisibility(View.INVISIBLE);
		}
		// Multi-image works get one dot per image through setMutiImgFlag; single images hide the
		// strip.
		if(mMyCommunityItemInfo.getImgNameList().size()>1){
			mViewHolderImageItem.mutiImgFlag.setVisibility(View.VISIBLE);
			setMutiImgFlag(mViewHolderImageItem.mutiImgFlag,mMyCommunityItemInfo.getImgNameList().size());
		}else{
			mViewHolderImageItem.mutiImgFlag.setVisibility(View.INVISIBLE);
		}
		mViewHolderImageItem.mImgBtnDelete.setOnClickListener(new DeleteImageListener(mMyCommunityItemInfo.getFilmUniqName()));
		mViewHolderImageItem.openCountTxt.setText(NumUtil.transferToWan(mMyCommunityItemInfo.getOpenCount(), false));
		
		// locationLytShowing mirrors the visibility, so setVisibility runs only on a change.
		if(mMyCommunityItemInfo.getAddress().isEmpty()){
			if(mViewHolderImageItem.locationLytShowing){
				mViewHolderImageItem.locationLytShowing = false;
				mViewHolderImageItem.locationLyt.setVisibility(View.GONE);
			}
		}else{
			// A recommended place with a POI id gets the recommend icon and 0.3% padding; other
			// places get the plain pin with none. Both end with a MyLocationClickListener, which
			// checks the same condition on tap.
			int locationImgP =0;
			// 是否为推荐地点
			if(mMyCommunityItemInfo.getIfPoiRecommend() && !mMyCommunityItemInfo.getPoiIdGaode().isEmpty()){
				mViewHolderImageItem.locationBtn.setBackgroundColor(0);
				mViewHolderImageItem.locationBtn.setImageResource(R.drawable.location_recommend);
				locationImgP =(int)(screenWidth*0.003f);
			}else{
				locationImgP =0;
				mViewHolderImageItem.locationBtn.setImageResource(R.drawable.item_location);
				mViewHolderImageItem.locationBtn.setBackgroundColor(0);
				mViewHolderImageItem.locationLyt.setOnClickListener(null);
			}
			mViewHolderImageItem.locationBtn.setPadding(locationImgP,locationImgP,locationImgP,locationImgP);
			mViewHolderImageItem.locationLyt.setOnClickListener(new MyLocationClickListener(mMyCommunityItemInfo));
			
			if(!mViewHolderImageItem.locationLytShowing){
				mViewHolderImageItem.locationLytShowing = true;
				mViewHolderImageItem.locationLyt.setVisibility(View.VISIBLE);
			}
			mViewHolderImageItem.locationTxt.setText(StringUtil.getAddress(mMyCommunityItemInfo.getAddress()));
		}
		
		// 点赞数目
		int likeCount = mMyCommunityItemInfo.getlikeCount();
		mViewHolderImageItem.likeCountTxt.setText(NumUtil.transferToWan(likeCount, false));
		
		int discussCount = mMyCommunityItemInfo.getDiscussCount();
		mViewHolderImageItem.discussCountTxt.setText(NumUtil.transferToWan(discussCount, false));
		
		// Listeners are created again on each bind because each one carries this row's position or
		// item.
		DiscussListener myDiscussListener = new DiscussListener(mViewHolderImageItem.discussCountTxt,position);
		mViewHolderImageItem.discussCountTxt.setOnClickListener(myDiscussListener);
		mViewHolderImageItem.discussIcon.setOnClickListener(myDiscussListener);

		String filmName = mMyCommunityItemInfo.getFilmUniqName();
		
		if(MyApplication.REWARD_IMG_ENTRANCE){
			int imgReward = mMyCommunityItemInfo.getImgReward();
			mViewHolderImageItem.rewardTxt.setText(NumUtil.transferToWan(imgReward, false));
			RewardListener mRewardLintener = new RewardListener(filmName,position);
			mViewHolderImageItem.rewardTxt.setOnClickListener(mRewardLintener);
			mViewHolderImageItem.rewardIcon.setOnClickListener(mRewardLintener);
		}
		
		String comment = mMyCommunityItemInfo.getComment();
		int imgType = mMyCommunityItemInfo.getImgType();
		// Content, date and thumbnail refresh only when the film name differs from the ImageView
		// tag. Changing the tag is also what makes pending downloads for the old name drop their
		// results.
		if(!filmName.equals(mViewHolderImageItem.mImgvwFilm.getTag())){
			mViewHolderImageItem.mImgvwFilm.setTag(filmName);
			MySubTitle mMySubTitle = mMyCommunityItemInfo.getMySubTitle();
			// holder.imgtype records that the subtitle and share icon were made visible. It is set
			// to 21 once, whatever the item's own type.
			if(mViewHolderImageItem.imgtype!=21){
				mViewHolderImageItem.mTxtSubtitleC1.setVisibility(View.VISIBLE);
				mViewHolderImageItem.shareImageIcon.setVisibility(View.VISIBLE);
				mViewHolderImageItem.imgtype=21;
			}
			mViewHolderImageItem.mTxtSubtitleC1.setText(comment);
			mViewHolderImageItem.shareImageIcon.setOnClickListener(new SingleImgShareLintener(mMyCommunityItemInfo));
			// userType 0 shows date and time, 1 shows the subtitle reference with an empty time,
			// and any other value leaves both as they were.
			if (userType==0) {
				mViewHolderImageItem.mTxtDate.setText(MyDateUtil.transferDateFormate1(mMyCommunityItemInfo.getDate()));
				mViewHolderImageItem.mTxtTime.setText("  " +MyDateUtil.transferTimeFormate0(mMyCommunityItemInfo.getTime(), true));
			} else if(userType==1){
				mViewHolderImageItem.mTxtDate.setText(mMySubTitle.strReference);
				mViewHolderImageItem.mTxtTime.setText("");
			}
			
			// Clearing first matters: handleItem applies a download only to an empty view.
			MyBitmapUtil.setImageViewNull(mViewHolderImageItem.mImgvwFilm);// 置空图片
			
			Bitmap imgFilmFromCache = null;

			try {
				// Reads the thumbnail that getImg wrote under .usrImg+name.
				imgFilmFromCache = HandleLocalBitmap.readImgFile(mCommunityActivity, ".usrImg"+filmName);
			} catch (Exception e) {
			}

			if (imgFilmFromCache != null) {
					mViewHolderImageItem.mImgvwFilm.setImageDrawable(PressedButtonUtil.grayButtonDrawableC(MyBitmapUtil.getSquareBmp(imgFilmFromCache,1.0f,true,screenWidth),mCommunityActivity));
					imgFilmFromCache.recycle();
					
			} else {
				// No local copy yet. The handler created here on the UI thread receives the result
				// of the download started on a new thread.
				MyCmnyLstvwItmHandler mHandler = new MyCmnyLstvwItmHandler(mViewHolderImageItem.mImgvwFilm,mMyCommunityItemInfo,position,imgType,this);
				new Thread(new MyFilmRunnable(mHandler, position,imgL,imgL,mMyCommunityItemInfo,this,mViewHolderImageItem.mImgvwFilm)).start();
			}
		}
		 
		String phone = mMyCommunityItemInfo.getPhone();
		
		
		// Tapping the image or the text block opens the work, long-pressing the text offers
		// copying, and long-pressing the image shares it.
		MyFilmImgeOnClickListener mMyFilmImgeOnClickListener =new MyFilmImgeOnClickListener(mMyCommunityItemInfo,position,imgType,mViewHolderImageItem.mImgvwFilm,imgL,imgL);
		mViewHolderImageItem.m3TxtLyt.setOnLongClickListener(new TxtContentLongListener(comment));
		mViewHolderImageItem.m3TxtLyt.setOnClickListener(mMyFilmImgeOnClickListener);
		mViewHolderImageItem.mImgvwFilm.setOnClickListener(mMyFilmImgeOnClickListener);
		mViewHolderImageItem.mImgvwFilm.setOnLongClickListener(new ImgLongListener(mMyCommunityItemInfo));
		
		LikeInfoListener mLikeInfoListener = new LikeInfoListener(mMyCommunityItemInfo.getFilmUniqName());
		mViewHolderImageItem.likeCountTxt.setOnClickListener(mLikeInfoListener);
		mViewHolderImageItem.likeListIcon.setOnClickListener(mLikeInfoListener);
		mViewHolderImageItem.likeListFlag.setOnClickListener(mLikeInfoListener);

		// A blur download starts only when neither the cache nor the local file has it. runGetBlur
		// repeats the check after its pause.
		if(mMyCommunityItemInfo.getImgType()==21){
			if(!mCommunityActivity.getMyBlurImageCache().isImageExistsInCache(mMyCommunityItemInfo.getFilmUrl())
					&& !HandleLocalBitmap.localBigImgExists(mCommunityActivity, mMyCommunityItemInfo.getFilmUniqName()+"l")){
				new Thread(new GetBlurRunnable(this,mMyCommunityItemInfo,mViewHolderImageItem.mImgvwFilm)).start();
			}
		}else if(mMyCommunityItemInfo.getImgType()==31){
			String imgUrl =mMyCommunityItemInfo.getFilmUrl();
			String videoUrl=imgUrl.substring(0,imgUrl.length()-4)+".mp4";
			if(!mCommunityActivity.getMyVideoBlurImageCache().isImageExistsInCache(mMyCommunityItemInfo.getFilmUrl())
					&& !HandleLocalBitmap.localChatVideoExists(mCommunityActivity, videoUrl)) {
				new Thread(new GetBlurRunnable(this, mMyCommunityItemInfo, mViewHolderImageItem.mImgvwFilm)).start();
			}
		}

		// The last row gets a bottom margin of half the width, for example 540 px on 1080, so it
		// can scroll clear of the bottom edge.
		int marginW = (int) ((screenWidth) * 0.030f);

		ViewGroup.MarginLayoutParams mItemAllLytParams = (ViewGroup.MarginLayoutParams)mViewHolderImageItem.mItemAllLyt.getLayoutParams();
		if(position == mData.size()-1){
			mItemAllLytParams.setMargins(marginW,(int)(screenWidth*0.000f),marginW,(int)(screenWidth*0.500f));
		}else{
			mItemAllLytParams.setMargins(marginW,(int)(screenWidth*0.000f),marginW,(int)(screenWidth*0.000f));
		}
		mViewHolderImageItem.mItemAllLyt.setLayoutParams(mItemAllLytParams);


		// Each video item starts at most one prefetch, because setVideoDownload(true) marks it.
		// Nothing starts when the final or temporary file exists or there is no network.
		if(mMyCommunityItemInfo.getImgType() == 31
				&& !mMyCommunityItemInfo.getVideoDownload()) {
			String coverUrl=mMyCommunityItemInfo.getFilmUrl();
			String videoUrl=coverUrl.substring(0,coverUrl.length()-4)+".mp4";
			if(!HandleLocalBitmap.localChatVideoExists(mCommunityActivity, videoUrl)
					&& !HandleLocalBitmap.localChatTempVideoExists(mCommunityActivity, videoUrl)
					&& MyNetWorkUtil.isNetworkAvailable(mCommunityActivity)) {

				new Thread(new DownloadVideoRunnable(videoUrl,this)).start();
				mMyCommunityItemInfo.setVideoDownload(true);
			}
		}

		return view;
	}

	/**
	 * Up to 80 characters and 4 lines use the normal copy dialog; longer text uses the full-screen
	 * one. Returning true consumes the long press, so the click listener does not also fire.
	 */
	private class TxtContentLongListener implements View.OnLongClickListener{
		private String txt;


		TxtContentLongListener(String txt){
			this.txt=txt;

		}
		public boolean onLongClick(View v) {
			try{
				if(txt.length()<=80 && StringUtil.getLineCount(txt)<=4){
					CopyTxtDialog mCopyTxtDialog = new CopyTxtDialog(mCommunityActivity);
					mCopyTxtDialog.showDialog(txt);
				}else{
					CopyTxtDialog mCopyTxtDialog = new CopyTxtDialog(mCommunityActivity);
					mCopyTxtDialog.setFullScreen();
					mCopyTxtDialog.showDialog(txt);
				}
			}catch (Exception e) {
			}
			return true;
		}
	}
	
	// 响应分享事件
	private class SingleImgShareLintener implements View.OnClickListener{
		/**
		 * Vibrates, then goes through shareImg, which refuses works whose download is not allowed
		 * unless the viewer owns them.
		 */
		private MyCommunityItemInfo info;
		SingleImgShareLintener (MyCommunityItemInfo i){
			info = i;
		}
		public void onClick(View v) {
			new VibratorUtil(mCommunityActivity).startVibrator();
			shareImg(info);
		}
	}
	
	
	// 响应图片 长按事件
	private class ImgLongListener implements View.OnLongClickListener{
		/**
		 * Long-pressing the image shares it without vibrating. Returning true stops the click that
		 * would open the work.
		 */
		private MyCommunityItemInfo info;
		ImgLongListener (MyCommunityItemInfo i){
			info = i;
		}
		public boolean onLongClick(View v) {
			shareImg(info);
			return true;
		}
	}
	

	// 删除主界面图片 ItemClickListener
	public class DeleteImageListener implements View.OnClickListener{
		/**
		 * Only asks for confirmation; the deletion itself starts from RemoveListener.
		 */
		String imgName;
		DeleteImageListener(String imgName){
			this.imgName=imgName;
		}
		public void onClick(View v) {
			showDeleteDialog(imgName);
			new VibratorUtil(mCommunityActivity).startVibrator();
		}
	}

	/**
	 * Holds the adapter weakly and calls runGetBlur on its own thread with the item and the
	 * ImageView whose tag it re-checks.
	 */
	private static class GetBlurRunnable implements Runnable {

		private WeakReference<UsrHomePageAdapter> reference;
		private MyCommunityItemInfo mMyCommunityItemInfo;
		private ImageView imgVw;
		GetBlurRunnable(UsrHomePageAdapter a,MyCommunityItemInfo mItemInfo,ImageView imageVw){
			reference = new WeakReference<>(a);
			mMyCommunityItemInfo=mItemInfo;
			imgVw=imageVw;
		}
		public void run() {
			reference.get().runGetBlur(mMyCommunityItemInfo, imgVw);
		}
	}
	
	/**
	 * Carries the requested size and the target ImageView to getImg on a background thread,
	 * holding the adapter weakly.
	 */
	private static class MyFilmRunnable implements Runnable {
		private MyCmnyLstvwItmHandler mHandler;
		private int position,mImgVwW,mImgVwH;
		private MyCommunityItemInfo info;
		private ImageView imgVw;
		private WeakReference<UsrHomePageAdapter> reference;

		MyFilmRunnable(MyCmnyLstvwItmHandler h,int i,int w,int ivH,MyCommunityItemInfo f, UsrHomePageAdapter a,ImageView imgvw){
			mHandler = h;
			position = i;
			mImgVwW=w;
			mImgVwH=ivH;
			info=f;
			imgVw=imgvw;
			reference = new WeakReference<>(a);
		}
		public void run() {
			reference.get().getImg(mHandler,position,mImgVwW,mImgVwH,info,imgVw);
		}
	}
	
	/**
	 * Created on the UI thread by getImageWorkView or a tap, so handleItem runs there. msg.what is
	 * not checked, and getImg leaves it at 0.
	 */
	private static class MyCmnyLstvwItmHandler extends Handler {
		ImageView mImgVwFilm;
		MyCommunityItemInfo itemInfo;
		int position,imgtype=0;
		private WeakReference<UsrHomePageAdapter> reference;

		MyCmnyLstvwItmHandler(ImageView ivFilm,MyCommunityItemInfo fii,int pos,int imgType,UsrHomePageAdapter a){
			mImgVwFilm=ivFilm;
			itemInfo=fii;
			position=pos;
			imgtype=imgType;
			reference = new WeakReference<>(a);
		}
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			UsrHomePageAdapter adapter = reference.get();
			if(adapter!=null) {
				adapter.handleItem(msg, mImgVwFilm, itemInfo, position, imgtype);
			}
		}
	}

    /**
     * Runs off the UI thread. Rows after index 5 wait 35 ms first. It continues only while the
     * ImageView still carries this item's film name, so a recycled row does not fetch an item it
     * no longer shows. Without network it does nothing. The bitmap is posted to the handler and
     * written as WebP to .usrImg+name.
     */
    private void getImg(MyCmnyLstvwItmHandler mHandler ,int position,int mImgVwW,int mImgVwH
        ,MyCommunityItemInfo itemInfo,ImageView imgVw ){
        String filmImgName = itemInfo.getFilmUniqName();
        if(position>5){
            SystemClock.sleep(35);
        }
        if(filmImgName
                .equals(imgVw.getTag())){
            if (MyNetWorkUtil.isNetworkAvailable(mCommunityActivity)) {
                try {
                    Bitmap mBmp;
                        String filmUrl = itemInfo.getFilmUrl()
                                + "?x-bce-process=image/resize,m_fill,w_" + usrImgCacheW + ",h_"
                                + usrImgCacheW + "/quality," + "q_" + 100 + "/format,f_"
                                + "webp";
                        mBmp = GetDataFromServer.getImageFromServer(
                                filmUrl,usrImgCacheW);


                    if (mBmp != null) {
                        Message msg = new Message();
                        msg.obj = mBmp;
                        mHandler.sendMessage(msg);
                        HandleLocalBitmap.writeImgFile(mCommunityActivity, ".usrImg"
                                +filmImgName, mBmp, Bitmap.CompressFormat.WEBP);
                    }
                }catch (Exception e){

                }
            }
        }

    }
    /**
     * Applies a downloaded thumbnail only if the view still shows this film and has no drawable
     * yet, so a late or duplicate result cannot overwrite a newer image. It squares the bitmap,
     * fades it in over 255 ms and re-enables the view.
     */
    private void handleItem(Message msg ,ImageView mImgVwFilm,MyCommunityItemInfo itemInfo,int position,int imgtype){
        try {
            if (itemInfo.getFilmUniqName()
                    .equals(mImgVwFilm
                            .getTag())) {
                if (mImgVwFilm.getDrawable() == null) {
                    Bitmap imgFilm = (Bitmap) msg.obj;
                    itemInfo.getImgType();
                    mImgVwFilm.setImageDrawable(
                            PressedButtonUtil
                                    .grayButtonDrawableC(
                                            MyBitmapUtil
                                                    .getSquareBmp(
                                                            imgFilm,1,true,screenWidth)
                                            ,mCommunityActivity));
                    ObjectAnimator objectAnimator = ObjectAnimator.ofInt(mImgVwFilm.getDrawable(), "alpha", 0,255);
                    objectAnimator.setDuration(255);
                    objectAnimator.start();
                    mImgVwFilm.setEnabled(true);
                }
            }
        }catch (Exception e){

        }
    }

    /**
     * Message protocol: MSG_SHOW_PROGRESS opens the progress dialog, MSG_SHOW_RESULT carries the
     * bitmap, and MSG_CLOSE_PROGRESS always follows from the finally block. Because one handler
     * processes these in order, the result is handled before the dialog closes.
     */
    private void getBigImg(MyCommunityItemInfo mMyCommunityItemInfo,GetBigImgBmpHandler mMyHandler){
        // Runs off the UI thread from MyGetBigImgFromServerRunnable.
        try {
            // start loading
            mMyHandler.sendEmptyMessage(MSG_SHOW_PROGRESS);

            // Requests the full image as JPEG at quality 100 through a URL suffix. The helper
            // reports download progress to the same handler.
            String imgSuffix = mMyCommunityItemInfo.getFilmUrl()+"@f_"+ "jpg" +",q_"+100;
            Bitmap bigImgBmp = GetDataFromServer.getImageFromServerWithProgress(
                    imgSuffix, screenWidth, mMyHandler
            );
            if(bigImgBmp!=null){
                // A mutable ARGB_8888 copy is written as PNG under name+"l", the name that
                // runGetBlur checks, while the original goes to the card. The copy is recycled
                // once it is written.
                Bitmap tempBmp = bigImgBmp.copy(
                        Bitmap.Config.ARGB_8888,true);
                Message msg = new Message();
                // image ready to show
                msg.what = MSG_SHOW_RESULT;
                msg.obj = bigImgBmp;

                mMyHandler.sendMessage(msg);
                HandleLocalBitmap.putFilmBmp2Local(mCommunityActivity, tempBmp
                        ,mMyCommunityItemInfo.getFilmUniqName()+"l", Bitmap.CompressFormat.PNG, false);
                tempBmp.recycle();

            }

        }catch (Exception e){

        }finally {
            // loading finished
            mMyHandler.sendEmptyMessage(MSG_CLOSE_PROGRESS);
        }
    }

    /**
     * Delivers the big-image progress and result codes to handleBigImg for the item it was created
     * for, holding the adapter weakly.
     */
    private static class GetBigImgBmpHandler extends Handler {
        private MyCommunityItemInfo info;

        private WeakReference<UsrHomePageAdapter> reference;
        GetBigImgBmpHandler(MyCommunityItemInfo itemInfo,UsrHomePageAdapter adapter){
            info = itemInfo;
            reference = new WeakReference<UsrHomePageAdapter>(adapter);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            UsrHomePageAdapter adapter = reference.get();
            if (adapter != null) {
                adapter.handleBigImg(msg,info);
            }

        }
    }

    /**
     * MSG_SHOW_RESULT shows the card only while the progress dialog is still up. If the user closed it, or
     * it timed out after 5000 ms, the loaded image is discarded.
     */
    private void handleBigImg(Message msg,MyCommunityItemInfo info){
        switch (msg.what) {
            case MSG_SHOW_PROGRESS:
                mMyProgressDialog.showProgress(5000);
                break;
            case MSG_CLOSE_PROGRESS:
                mMyProgressDialog.closeProgressWithMinInterval();
                break;
            case MSG_SHOW_RESULT:
                if(mMyProgressDialog.isShowing()){
                    mMyProgressDialog.closeProgressWithMinInterval();
                    showImgCard(info,(Bitmap)msg.obj);

                }
                break;
        }
    }
    /**
     * Shows the work as a full-mode image card with its comment, then slides the host out.
     * SubViewDismissListener(true) slides it back.
     */
    private void showImgCard(MyCommunityItemInfo info, Bitmap mBmp){
        try {
            ImageWithWordsDialog mImageWithWordsDialog = new ImageWithWordsDialog(mCommunityActivity, mBmp,
                    info.getComment(), screenWidth, mCommunityActivity.titleH, R.style.subview_dialog);
            mImageWithWordsDialog.setDismissListener(new SubViewDismissListener(true));
            mImageWithWordsDialog.setFullMode(mCommunityActivity.navigationBarH,mCommunityActivity.titleMarginTop);
            mImageWithWordsDialog.showDialog();
            if(mainLyt!=null&&mLytTitle!=null) {
                Animation mAnimLeftOut = AnimationUtils.loadAnimation(mCommunityActivity,
                        R.anim.subview_left_out);
                mainLyt.startAnimation(mAnimLeftOut);
                Animation mAnimTitleLeftOut = AnimationUtils.loadAnimation(mCommunityActivity,
                        R.anim.title_left_out);
                mLytTitle.startAnimation(mAnimTitleLeftOut);
            }
        }catch (Exception e){

        }
    }

    /**
     * Makes the strip hold exactly num dots by changing it as little as possible. With 5 children
     * and num 3, two are removed from the front. With 2 children and num 4, two dots of 0.5% size
     * with 0.8% side margins are appended.
     */
    private void setMutiImgFlag(LinearLayout lyt,int num){
        try {
            int imgNum = lyt.getChildCount();
            if(imgNum>num) {
                int temp = imgNum - num;
                for(int i=temp;i>0;i--) {
                    lyt.removeViewAt(0);
                }

            }else if(imgNum<num){
                int temp = num - imgNum;
                int imgSize = (int)(screenWidth*0.005f);
                int imgMargin = (int)(screenWidth*0.008f);
                while(temp>0){
                    temp--;
                    View flagView = new View(mCommunityActivity);
                    flagView.setBackgroundResource(R.drawable.muti_img_flag_circle);
                    LinearLayout.LayoutParams lytpms = new LinearLayout.LayoutParams(imgSize,imgSize);
                    lytpms.setMargins(imgMargin,0,imgMargin,0);
                    flagView.setLayoutParams(lytpms);
                    lyt.addView(flagView);
                }

            }
        }catch (Exception e){

        }
    }

    /**
     * Runs downloadVideo on its own thread and skips the work if the adapter has already been
     * collected.
     */
    private static class DownloadVideoRunnable implements Runnable{
        private String path ;
        private WeakReference<UsrHomePageAdapter> reference;
        DownloadVideoRunnable( String path,UsrHomePageAdapter d){
            this.path = path;

            reference = new WeakReference<UsrHomePageAdapter>(d);
        }

        @Override
        public void run() {
            UsrHomePageAdapter adapter = reference.get();
            if (adapter != null) {
                adapter.downloadVideo(path);
            }
        }
    }

    /**
     * Streams a video into app-specific external storage. The name is a dot, the MD5 of the path
     * and .mp4, so the same path always maps to the same file.
     */
    private void downloadVideo(String path){
        HttpURLConnection conn;
        InputStream is = null;
        FileOutputStream fos = null;
        BufferedInputStream bis = null;
        File finalFile = null;
        File saveFile = null;
        try {
            URL url = new URL(GetDataFromServer.toServerUrl(path));

            conn = (HttpURLConnection) url.openConnection();
            // Connect timeout of 5 seconds.
            conn.setConnectTimeout(5 * 1000);
            String fileName = "."+MyAppSecurityUtil.getStringMD5(path)+".mp4";
            String saveFileName = fileName+".tmp";

            saveFile = new File(
                    mCommunityActivity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "/" + saveFileName);
            finalFile = new File(
                    mCommunityActivity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "/" + fileName);
            // Skips the download when either the temporary or the final file exists, which also
            // keeps two threads from writing the same path.
            if(!saveFile.exists()&&!finalFile.exists()) {
                is = conn.getInputStream();
                fos = new FileOutputStream(
                        saveFile);
                bis = new BufferedInputStream(is);


                byte[] buffer = new byte[1024];
                int len;


                while ((len = bis.read(buffer)) != -1) {
                    fos.write(buffer, 0, len);


                }
                // Renamed only after the whole stream has been written, so a partly written file
                // never carries the final name.
                saveFile.renameTo(finalFile);
            }
        }catch (Exception e){
            // drop partial downloads
            if (saveFile != null) {
                try {
                    saveFile.delete();
                } catch (Exception e1) {

                }
            }
            if (finalFile != null) {
                try {
                    finalFile.delete();
                } catch (Exception e1) {

                }
            }
        }finally {
            try {
                if (fos != null)
                    fos.close();
            } catch (Exception e) {

            }
            try {
                if (bis != null)
                    bis.close();
            } catch (Exception e) {

            }
            try {
                if (is != null)
                    is.close();
            } catch (Exception e) {

            }
        }
    }

    /**
     * Without network the tap does nothing and the sheet stays open. Otherwise the sheet closes
     * and MyDeleteRunnable runs.
     */
    private class RemoveListener implements View.OnClickListener{

        String imgName;
        Dialog mDialog;
        RemoveListener(Dialog dialog,String name){
            mDialog = dialog;
            imgName = name;
        }
        @Override
        public void onClick(View v) {
            try {
                if (MyNetWorkUtil.isNetworkAvailable(mCommunityActivity)) {
                    mDialog.dismiss();
                    new Thread(new MyDeleteRunnable(imgName)).start();
                }
            }catch (Exception e){

            }
        }
    }

    /**
     * Bottom confirm sheet whose single "delete" entry starts RemoveListener. The divider is sized
     * and then hidden. On Lollipop and later the container's margin grows by navigationBarH.
     */
    public void showDeleteDialog(String imgName){
        try {
            View mView = LayoutInflater.from(mCommunityActivity).inflate(R.layout.dialog_show_options, null, true);
            int iconL = (int)(0.08f*screenWidth);
            View mViewIcon = mView.findViewById(R.id.dialog_show_options_icon);
            ViewGroup.MarginLayoutParams vparams2 = (ViewGroup.MarginLayoutParams)mViewIcon.getLayoutParams();
            vparams2.width = iconL;
            vparams2.height=iconL;
            vparams2.topMargin = (int)(0.12f*screenWidth);

            mViewIcon.setLayoutParams(vparams2);
            mViewIcon.setBackgroundResource(R.drawable.dialog_confirm_icon);

            mViewIcon.setVisibility(View.VISIBLE);
            int titleMT = (int) (0.06f * screenWidth);
            int titleMB = (int) (0.00f * screenWidth);
            TextView mTitle = (TextView)mView.findViewById(R.id.dialog_show_options_title);
            mTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.032f * screenWidth);
            mTitle.setPadding(0, titleMT, 0, titleMB);
            mTitle.setVisibility(View.VISIBLE);
            mTitle.setTextColor(Color.GRAY);
            mTitle.setText("确定删除吗");

            int dividerMLR = (int) (0.08f * screenWidth);
            int dividerH = 7;
            View mDivider = mView.findViewById(R.id.dialog_show_options_divider);
            ViewGroup.MarginLayoutParams vparams = (ViewGroup.MarginLayoutParams) mDivider
                    .getLayoutParams();
            vparams.height = dividerH;
            vparams.setMargins(dividerMLR, 0, dividerMLR, 0);
            mDivider.setLayoutParams(vparams);
            mDivider.setVisibility(View.GONE);

            int containerMB = (int)(0.04f*screenWidth);
            LinearLayout mLyt = (LinearLayout)mView.findViewById(R.id.dialog_show_options_container);
            ViewGroup.MarginLayoutParams vparams1 = (ViewGroup.MarginLayoutParams) mLyt.getLayoutParams();

            vparams1.setMargins(0, 0, 0, containerMB);
            mLyt.setLayoutParams(vparams1);

            final Dialog mDialog = new Dialog(mCommunityActivity, R.style.bottom_dialog);

            float textSize = 0.033f * screenWidth;
            int textPaddingT;
            textPaddingT = (int) (0.07f * screenWidth);
            int textPaddingB;
            textPaddingB = (int) (0.11f * screenWidth);
            TextView mGalleryView = new TextView(mCommunityActivity);
            mGalleryView.setTextColor(0xff333333);
            mGalleryView.setPadding(0, textPaddingT, 0, textPaddingB);
            mGalleryView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            mGalleryView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER);


            LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);

            mGalleryView.setLayoutParams(mParams);

            mGalleryView.setText("删除");
            mGalleryView.setAlpha(0.8f);
            Typeface tf = Typeface.defaultFromStyle(Typeface.BOLD);
            mGalleryView.setTypeface(tf);
            mLyt.addView(mGalleryView);


            mDialog.setContentView(mView);
            mDialog.setCanceledOnTouchOutside(true);
            mDialog.setCancelable(true);
            mDialog.show();
            Window mWindow = mDialog.getWindow();


            WindowManager.LayoutParams lp = mWindow.getAttributes();
            int dialogW = (int)(screenWidth*1.0f);
            lp.width = dialogW;
            lp.gravity = Gravity.BOTTOM;
            mWindow.setAttributes(lp);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                try {
                    mWindow.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                    mWindow.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    mWindow.getDecorView().setSystemUiVisibility(
                            View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                    mWindow.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                    vparams1.setMargins(0, 0, 0, navigationBarH+containerMB);
                    mLyt.setLayoutParams(vparams1);
                }catch (Exception e){

                }
            }
            mWindow.setWindowAnimations(R.style.dialogWindowAnim3);

            mGalleryView.setOnClickListener(new RemoveListener(mDialog,imgName));
        }catch (Exception e){

        }
    }
    /**
     * Works whose owner disallowed downloads can be shared only by that owner; anyone else gets a
     * toast. Exceptions are swallowed.
     */
    private void shareImg(MyCommunityItemInfo info){
        try {
            if(!info.getAllowDownload()&&!myPhone.equals(info.getPhone())){
                MyToastUtil.showToast
                        (mCommunityActivity, mCommunityActivity.getString(R.string.hint_not_allow_download),
                                screenWidth);
            }else {
                Share2OtherApp mShare2OtherApp = new Share2OtherApp(mCommunityActivity);
                mShare2OtherApp.setImgInfo(info);
                mShare2OtherApp.setShareType(Share2OtherApp.SHARE_TYPE_CONTENT);
                mShare2OtherApp.showDialog();
            }
        }catch (Exception e){

        }
    }


    /**
     * Reads the item by position when tapped. It opens the discussion dialog with any draft held
     * in getEdittingDiscuss, or shows a toast without network.
     */
    private class DiscussListener implements View.OnClickListener{
        private TextView dicussTextView;
        private int position;
        DiscussListener(TextView txt,int pos){
            dicussTextView = txt;
            position = pos;
        }
        @Override
        public void onClick(View v) {
            try {

                new VibratorUtil(mCommunityActivity).startVibrator();
                if (MyNetWorkUtil.isNetworkAvailable(mCommunityActivity)) {
                    MyCommunityItemInfo info = mData.get(position);
                    DiscussDialog mDiscussDialog = new DiscussDialog(mCommunityActivity, null, dicussTextView);
                    mDiscussDialog.setUserType(userType);
                    mDiscussDialog.setIsWithImage(true);

                    mDiscussDialog.setBackgroundWhite(true);

                    mDiscussDialog.setDiscussDialogDissmiss(new MyDiscussDialogDismiss(position));
                    mDiscussDialog.showDialog(info, info.getEdittingDiscuss());


                } else {
                    MyToastUtil.showToast(mCommunityActivity, mCommunityActivity.getString(R.string.network_unusable),
                            screenWidth);
                }
            }catch (Exception e){

            }
        }
    }
    /**
     * Dismiss callback for the discussion dialog; it stores the position but does nothing on
     * dismiss.
     */
    private class MyDiscussDialogDismiss implements DiscussDialog.DiscussDialogDissmiss{
        private int position;
        MyDiscussDialogDismiss(int pos){
            position = pos;
        }
        @Override
        public void onDismiss() {
        }
    }


    /**
     * Both setters must run before any slide animation can play.
     */
    public void setMainLyt(RelativeLayout lyt){
        mainLyt = lyt;
    }
    public void setTitleLyt(RelativeLayout lyt){
        mLytTitle = lyt;
    }

    public void setRefreshHomepageListener(SubViewHomepage.RefreshHomepageListener r){
        mRefreshHomepageListener = r;
    }

    public void setRefreshBeLikeCountList(SubViewUsrList.RefreshBeLikedCountList r){
        mRefreshBeLikedCountList = r;
    }


    /**
     * Stores the height reported when the keyboard hides. onMyKeyboardShow and the constructor use
     * it as the baseline.
     */
    private void onMyKeyboardHide(int heightDifference){
        try {
            ParamsUtil.setKeyBoardHideHeight(mCommunityActivity, heightDifference);


        }catch (Exception e){

        }
    }
    /**
     * Example on a 1080 px screen: a reported 300 px is raised to 432 px; with a stored hidden
     * height of 120, keyBoardBlockH becomes 312 plus the extra soft-input length. The raised
     * height is stored for the next adapter.
     */
    private void onMyKeyboardShow(int heightDifference){
        try {
            heightDifference = Math.max(heightDifference,(int)(0.4f*screenWidth));

            int keyBoardHideH = ParamsUtil.getKeyBoardHideHeight(mCommunityActivity, screenWidth);
            keyBoardBlockH = heightDifference-keyBoardHideH
                    +softInputExtraLengthOfXiaomi;

            ParamsUtil.setKeyBoardHeight(mCommunityActivity, heightDifference);

        }catch (Exception e){

        }
    }

	/**
	 * Holds what a retry needs (view, size, type) as well as what opening the work needs.
	 */
	private class MyFilmImgeOnClickListener implements View.OnClickListener {
		MyCommunityItemInfo itemInfo;
		int position;
		int imgtype;
		int imgVwW;
		int imgVwH;
		ImageView imgVw;

		MyFilmImgeOnClickListener(MyCommunityItemInfo itemInfo, int position,
				int imgtype, ImageView imgVw, int imgVwW, int imgVwH) {
			this.itemInfo = itemInfo;
			this.position = position;
			this.imgtype = imgtype;
			this.imgVw = imgVw;
			this.imgVwW = imgVwW;
			this.imgVwH = imgVwH;
		}

		public void onClick(View v) {
			// A tap on a still-empty thumbnail retries the download instead of opening anything.
			if (imgVw.getDrawable() == null) {
				MyCmnyLstvwItmHandler mHandler = new MyCmnyLstvwItmHandler(
						imgVw, itemInfo, position, imgtype, UsrHomePageAdapter.this);
				new Thread(new MyFilmRunnable(mHandler, position, imgVwW,
						imgVwH, itemInfo, UsrHomePageAdapter.this, imgVw)).start();
			} else if (fromWhere == 5 && !MyApplication.isShowingDialog) {
				// Opening needs fromWhere 5 and no other dialog showing. Type 21 opens the
				// big-image dialog with the whole mData and this position; type 31 opens the video
				// player; other types do nothing.
				if (imgtype == 21) {
					BigImageDialog mBigImageDialog = new BigImageDialog(
							mCommunityActivity, imgtype);
					mBigImageDialog
							.setRefreshBeLikedCountList(mRefreshBeLikedCountList);
					mBigImageDialog
							.setDismissListener(new SubViewDismissListener(
									true));
					mBigImageDialog.setIfShowIcon(true);
					// The host slides out only after the dialog is shown, and its dismiss listener
					// slides it back.
					mBigImageDialog.showDialog(mData, position);

					if (mainLyt != null && mLytTitle != null) {
						Animation mAnimLeftOut = AnimationUtils
								.loadAnimation(mCommunityActivity,
										R.anim.subview_left_out);
						mainLyt.startAnimation(mAnimLeftOut);
						Animation mAnimTitleLeftOut = AnimationUtils
								.loadAnimation(mCommunityActivity,
										R.anim.title_left_out);
						mLytTitle.startAnimation(mAnimTitleLeftOut);
					}

				} else if (imgtype == 31) {//看视频
					// The player gets the .mp4 path derived from the cover URL and the cover URL
					// itself.
					String imgUrl = mData.get(position).getFilmUrl();
					imgUrl = imgUrl
							.substring(0, imgUrl.length() - 4);
					imgUrl += ".mp4";
					VideoPlayDialog mVideoPlayDialog = new VideoPlayDialog(
							mCommunityActivity);
					mVideoPlayDialog
							.setMyCommunityItemInfo(itemInfo);
					mVideoPlayDialog
							.setDismissListener(new SubViewDismissListener(
									false));
					mVideoPlayDialog.showDialogNetPath(imgUrl,mData.get(position).getFilmUrl());
				}
			}
		}
	}

	private class LikeInfoListener implements View.OnClickListener {
		String imgName;

		LikeInfoListener(String imgName) {
			// Drops a leading dot from the image name. A name without one leaves imgName null.
			if (".".equals(imgName.substring(0, 1))) { // 去掉图片名前面的.
				this.imgName = imgName.substring(1, imgName.length());
			}
		}

		@Override
		public void onClick(View v) {
			try {
				new VibratorUtil(mCommunityActivity).startVibrator();
				if (MyNetWorkUtil.isNetworkAvailable(mCommunityActivity)) { // 网络可用
					// 打开点赞用户列表
					UserListDialog mUserListDialog = new UserListDialog(
							mCommunityActivity, UserHomepageDialog.FLAG_IMG_LIKED_USER_LIST);
					mUserListDialog
							.setDismissListener(new SubViewDismissListener(true));
					mUserListDialog.setImageName(imgName);
					mUserListDialog.setOuterNavigationBarColor(0xffe8e8e8);
					mUserListDialog.setLeftOutListener(new MyLeftOutListener(0));
					mUserListDialog.showDialog();
				} else {
					MyToastUtil.showToast(mCommunityActivity, mCommunityActivity
							.getString(R.string.network_unusable), screenWidth);
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Maps entry types to their dialogs: 4 and 5 open works with imgType 1 and 2, 6 the schedule,
	 * 8 the wish list, 9 the question collection. Type 9 also slides the host out right away.
	 */
	private class MyContentItemListener implements View.OnClickListener {
		int type;
		String sex;

		MyContentItemListener(int type, String sex) {
			this.type = type;
			this.sex = sex;
		}

		public void onClick(View v) {
			switch (type) {
			case 4:
				showImgDialog(1);
				break;
			case 5:
				showImgDialog(2);
				break;
			case 6: // 行程
				showActivityDialog();
				break;
			case 8: // 心愿单
				showWishListDialog(sex);
				break;
			case 9:
				QuestionCollectionDialog dialog = new QuestionCollectionDialog(
						mCommunityActivity,
						homepageUsrPhone);
				dialog.setDismissListener(new HomepageDialogDismissListener());
				dialog.showDialog();
				showHomepageLeftOutAnim(0);
				break;
			}
		}
	}

	/**
	 * Calls getBigImg on its own thread with the handler that shows progress and the card.
	 */
	private static class MyGetBigImgFromServerRunnable implements Runnable {

		private MyCommunityItemInfo mMyCommunityItemInfo;
		private GetBigImgBmpHandler mMyHandler;
		private WeakReference<UsrHomePageAdapter> reference;

		MyGetBigImgFromServerRunnable(MyCommunityItemInfo info, GetBigImgBmpHandler myHandler, UsrHomePageAdapter activity) {
			this.mMyCommunityItemInfo = info;
			this.mMyHandler = myHandler;
			reference = new WeakReference<UsrHomePageAdapter>(activity);
		}

		public void run() {
			reference.get().getBigImg(mMyCommunityItemInfo, mMyHandler);
		}
	}
	/**
	 * Runs after each change to the remark field. It strips emoji, animates the clear button, and
	 * trims text that is too wide or too long.
	 */
	private class EditChangedListener implements TextWatcher {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}
		@Override
		public void afterTextChanged(Editable s) {
			// Trimmed text decides only empty versus non-empty; filtering and measuring use the
			// raw text.
			String content = editRemarkNameTxt.getText().toString().trim();
			if (!content.isEmpty()) {	
				try {
					Editable editable1 = editRemarkNameTxt.getText();
					int selEndIndex1 = Selection.getSelectionEnd(editable1);
					String oriString = editable1.toString();
					// Example: a 10-character string holding one 2-character emoji becomes 8
					// characters, and the cursor moves back by 2.
					if(EmojiUtil.isContainEmoji(oriString)){
						String noEmojiString=EmojiUtil.filterEmoji1(oriString);
						int diff = oriString.length() - noEmojiString.length();
						editRemarkNameTxt.setText(noEmojiString);
	                    Selection.setSelection(editRemarkNameTxt.getText(), selEndIndex1 - diff);
					}else{
						ViewAnimUtil.animAppearOrHide(mCommunityActivity,
								deleteImgBtn, 1); 
					}
					// Measured with a new paint at 30 px, not the field's own text size. Text
					// wider than 240 px or longer than 20 trimmed characters loses its last
					// character. Each setText runs this watcher again, so trimming repeats until
					// the text fits.
					TextPaint mTextPaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
					mTextPaint.setTextSize(30);
					float mTextWidth=mTextPaint.measureText(editRemarkNameTxt.getText().toString());
					if (mTextWidth>240|| content.length() > 20) {
						Editable editable = editRemarkNameTxt.getText();
						int selEndIndex = Selection.getSelectionEnd(editable);
						String fullText = editable.toString();
						// Removes the final character rather than the one at the cursor, and the
						// cursor is clamped to the new length.
						String newStr = fullText.substring(0,editRemarkNameTxt.getText().length()-1);
						editRemarkNameTxt.setText(newStr);
						editable = editRemarkNameTxt.getText();
						int newLen = editable.length();
						if (selEndIndex > newLen) {
							selEndIndex = editable.length();
						}
						Selection.setSelection(editable, selEndIndex);
					}
				} catch (Exception e) {
				}
			} else {
				ViewAnimUtil.animAppearOrHide(mCommunityActivity, deleteImgBtn,
						0); 
			}
		}
	}

	/**
	 * Serves both dismiss interfaces with the same slide-back, which also makes the title visible
	 * again. Unlike SubViewDismissListener it does not refresh the list.
	 */
	private class HomepageDialogDismissListener implements
			UserHomepageDialog.MyHomePageDialogDismissListener,
			AboutAppDialog.MySubViewDialogDismissListener {
		@Override
		public void onDismiss(boolean isAttArr) {
			if (mainLyt != null && mLytTitle != null) {
				mainLyt.clearAnimation();
				mLytTitle.clearAnimation();
				Animation mAnimLeftIn = AnimationUtils.loadAnimation(
						mCommunityActivity, R.anim.subview_left_in);
				mainLyt.startAnimation(mAnimLeftIn);
				mLytTitle.setVisibility(View.VISIBLE);
				Animation mAnimTitleLeftIn = AnimationUtils.loadAnimation(
						mCommunityActivity, R.anim.title_left_in);
				mLytTitle.startAnimation(mAnimTitleLeftIn);
			}
		}

		@Override
		public void onDismiss() {
			if (mainLyt != null && mLytTitle != null) {
				mainLyt.clearAnimation();
				mLytTitle.clearAnimation();
				Animation mAnimLeftIn = AnimationUtils.loadAnimation(
						mCommunityActivity, R.anim.subview_left_in);
				mainLyt.startAnimation(mAnimLeftIn);
				mLytTitle.setVisibility(View.VISIBLE);
				Animation mAnimTitleLeftIn = AnimationUtils.loadAnimation(
						mCommunityActivity, R.anim.title_left_in);
				mLytTitle.startAnimation(mAnimTitleLeftIn);
			}

		}
	}

	/**
	 * Calls runGetGroupInfo on its own thread, holding the adapter weakly.
	 */
	private static class GetGroupInfoRunnable implements Runnable {

		private WeakReference<UsrHomePageAdapter> reference;
		private String eventId;

		GetGroupInfoRunnable(UsrHomePageAdapter activity, String eventId) {
			reference = new WeakReference<UsrHomePageAdapter>(activity);
			this.eventId = eventId;
		}

		public void run() {
			reference.get().runGetGroupInfo(eventId);
		}

	}

	/**
	 * Only closes its dialog. The ids, texts and operation passed in are not used by onClick.
	 */
	private class HandleChatGroupListener implements View.OnClickListener {
		Dialog mDialog;
		String eventId;
		String groupName;
		String groupDesc;

		int operation;

		HandleChatGroupListener(Dialog mDialog, String eventId,
				String groupName, String groupDesc, int operation) {
			this.mDialog = mDialog;
			this.eventId = eventId;
			this.groupName = groupName;
			this.groupDesc = groupDesc;
			this.operation = operation;
		}

		public void onClick(View v) {
			try {
				mDialog.dismiss();
				mDialog = null;
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Runs off the UI thread. The server gets the name without its first character. A trimmed
	 * reply of 5000 posts DELETE_IMG_SUCCESSFULLY with the full name, which handleProgress matches
	 * against getFilmUniqName. Any other reply posts a failure toast, and an exception posts
	 * nothing.
	 */
	private class MyDeleteRunnable implements Runnable {
		String imageName;

		MyDeleteRunnable(String imageName) {
			this.imageName = imageName;
		}

		public void run() {
			try {
				String urlStr = "https://memory-server.example/memory/delete_my_work?phone="
						+ myPhone + "&security="
						+ MyAppSecurityUtil.createSecurityKey(myPhone) + "&img="
						+ imageName.substring(1, imageName.length());
				String ret = GetDataFromServer.getAesStringFromServer(urlStr)
						.trim();
				if (ret.equals("5000")) {
					Message msg = new Message();
					msg.what = DELETE_IMG_SUCCESSFULLY;
					msg.obj = imageName;
					mProgressHandler.sendMessage(msg);
				}else{
					Message msg = new Message();
					msg.what = SHOW_TOAST;
					msg.obj = "删除不成功";
					mProgressHandler.sendMessage(msg);
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Views of a work card plus two bind-time markers: imgtype starts at 0 and becomes 21 once the
	 * subtitle is shown, and locationLytShowing mirrors the location row's visibility.
	 */
	private class ViewHolderImageItem {
		public TextView mTxtSubtitleC1;		// 内容文本
		public LinearLayout mItemMainLyt;
		public LinearLayout mItemAllLyt;
		public RelativeLayout mLytDate;
		public ImageButton mImgBtnDelete;	// 图片删除
		public TextView mTxtDate;			// 图片所属时间
		public TextView mTxtTime;
		public TextView durationTxt;
		public ImageView videoFlag;
		public ImageView mImgvwFilm;
		public ImageView rewardIcon;
		public TextView rewardTxt;
		public ImageView likeListIcon;
		public TextView likeCountTxt;
		public ImageView discussIcon;
		public TextView discussCountTxt;
		public LinearLayout openCountLyt;
		public TextView openCountTxt;
		public ImageView shareImageIcon;
		public LinearLayout m3TxtLyt;
		public LinearLayout mutiImgFlag;
		public ImageView locationBtn;
		public TextView locationTxt;
		public LinearLayout locationLyt;
		public ImageView likeListFlag;
		public View commentLine;
		public int imgtype = 0;
		/** 地址是否正在显示 */
		public boolean locationLytShowing = false;
	}	// ViewHolderMyList

	/**
	 * Views of the profile header. userName holds the text currently shown in the nickname view,
	 * and mTxtUniqueFlagIcon stores the avatar name loaded.
	 */
	private final class ViewHolderUsrInfo {
		public ImageView mImgVwIcon;
		public LinearLayout levelLyt;
		public TextView mTxtMutualCount1, mTxtMutualCount2, levelTxt, mTxtCare1, mTxtCare2, mTxtCare3, mTxtCare4, mTxtBeLike1, mTxtBeLike2;
		public TextView mTxtNickname, mTxtUniqueFlagIcon, mTxtIntroduce, originalNameTxt, locationTxt;
		public LinearLayout careLyt;
		public TextView careBtn;
		public ImageView chatBtn;

		public LinearLayout verifyLyt;
		public ImageView verifyImg;
		public ImageView sexImg;

		public LinearLayout groupLyt;
		public TextView groupNameTxt;
		public LinearLayout groupUsrCountLyt;
		public TextView groupUsrCountTxt;
		public LinearLayout locationLyt;
		public LinearLayout usrTagLyt;
		public TextView usrTagTxt;
		public String userName = "";

		public ImageView mImgVwEditRemark;
		public View endLayout;
	}	// ViewHolderUsrInfo

	/** 印象列表点击 */
	private class MyImpressionListener implements View.OnClickListener {
		private String sex;

		MyImpressionListener(final String sex) {
			this.sex = sex;
		}

		/**
		 * Opens the impressions dialog for the owner and slides the host out after 88 ms. Without
		 * network it shows a toast instead.
		 */
		@Override
		public void onClick(final View view) {
			try {
				if (MyNetWorkUtil.isNetworkAvailable(mCommunityActivity)) {
					final ImpressionDialog mImpressionDialog = new ImpressionDialog(mCommunityActivity,
						homepageUsrPhone, sex);
					mImpressionDialog.setDismissListener(new SubViewDismissListener(true));
					mImpressionDialog.setRefreshImpressionCount(new MyRefreshImpressionCountListener());
					mImpressionDialog.showDialog();

					if (mainLyt != null && mLytTitle != null) {
						final Animation animLeftOut = AnimationUtils.loadAnimation(mCommunityActivity, R.anim.subview_left_out);
						animLeftOut.setStartOffset(88);
						mainLyt.startAnimation(animLeftOut);

						final Animation animTitleLeftOut = AnimationUtils.loadAnimation(mCommunityActivity, R.anim.title_left_out);
						animTitleLeftOut.setStartOffset(88);
						mLytTitle.startAnimation(animTitleLeftOut);
					}
				} else {
					MyToastUtil.showToast(mCommunityActivity,
						mCommunityActivity.getString(R.string.network_unusable),
						screenWidth);
				}
			} catch (Exception e) {
			}
		}	// onClick()
	}	// MyImpressionListener

	/** 点击切换单行/多行显示 */
	private class OnCommentListener implements View.OnClickListener {
		/**
		 * Starts single-line, so the first tap expands the text and the next collapses it.
		 */
		boolean isSingleLine = true;
		TextView textView;

		OnCommentListener(final TextView textView) {
			this.textView = textView;
		}

		@Override
		public void onClick(final View view) {
			if (isSingleLine) {
				isSingleLine = false;
			} else {
				isSingleLine = true;
			}
			textView.setSingleLine(isSingleLine);
		}	// onClick()
	}	// ProgressHandler

	/** 打赏列表点击 */
	private class RewardListener implements View.OnClickListener {
		/**
		 * Drops the first character of the image name. An empty result, or a failed substring,
		 * leaves the name empty and taps do nothing.
		 */
		private String imgName = "";
		private int pos;

		RewardListener(final String imgName, final int pos) {
			try {
				// 去掉首字符
				this.imgName = imgName.substring(1, imgName.length());
			} catch (Exception e) {
			}
			this.pos = pos;
		}

		@Override
		public void onClick(final View view) {
			final boolean empty = imgName.isEmpty();
			try {
				if (!empty) {
					new VibratorUtil(mCommunityActivity).startVibrator();
					if (MyNetWorkUtil.isNetworkAvailable(mCommunityActivity)) {
						final UserListDialog dialog = new UserListDialog(mCommunityActivity, UserHomepageDialog.FLAG_USR_REWARD_IMG_LIST);
						dialog.setDismissListener(new SubViewDismissListener(true));
						dialog.setOnRewardListener(new MyOnRewardListener(pos));
						dialog.setImageName(imgName);
						dialog.setOuterNavigationBarColor(0xFFE8E8E8);
						dialog.showDialog();

						if (mainLyt != null && mLytTitle != null) {
							final Animation animLeftOut = AnimationUtils.loadAnimation(mCommunityActivity, R.anim.subview_left_out);
							animLeftOut.setStartOffset(88);
							mainLyt.startAnimation(animLeftOut);

							final Animation animTitleLeftOut = AnimationUtils.loadAnimation(mCommunityActivity, R.anim.title_left_out);
							animTitleLeftOut.setStartOffset(88);
							mLytTitle.startAnimation(animTitleLeftOut);
						}
					} else {
						MyToastUtil.showToast(mCommunityActivity,
							mCommunityActivity.getString(R.string.network_unusable),
							screenWidth);
					}
				}
			} catch (Exception e) {
			}
		}	// onClick()
	}	// RewardListener

    /**
     * Writes the new reward total onto the item at pos and rebinds, so the count on the card
     * updates.
     */
    private class MyOnRewardListener implements UserListDialog.OnRewardListener {

        private int pos = 0;

        MyOnRewardListener(int pos) {
            this.pos = pos;
        }

        @Override
        public void refreshRewardCount(int allRewardCount) {
            try {
				(mData.get(pos)).setImgReward(allRewardCount);
                notifyDataSetChanged();
            } catch (Exception e) {
            }
        }
    }

	/**
	 * Recommended places with a POI id open the address detail by that id, with zero coordinates
	 * and an empty name. Other places search images by the address text.
	 */
	private class MyLocationClickListener implements View.OnClickListener {
		MyCommunityItemInfo info;

		MyLocationClickListener(final MyCommunityItemInfo info) {
			this.info = info;
		}

		@Override
		public void onClick(final View view) {
			try {
				new VibratorUtil(mCommunityActivity).startVibrator();
				if (info.getIfPoiRecommend() && !info.getPoiIdGaode().isEmpty()) {
					final ShowActivityAdressDetail mShowActivityAdressDetail = new ShowActivityAdressDetail(mCommunityActivity);
					mShowActivityAdressDetail.setMainLyt(mainLyt);
					mShowActivityAdressDetail.setTitleLyt(mLytTitle);
					mShowActivityAdressDetail.setMySubViewDialogDismissListener(new SubViewDismissListener(true));
					mShowActivityAdressDetail.showDetail(0.0, 0.0, "", 0, info.getPoiIdGaode());
				} else {
					new SearchImgDialog(mCommunityActivity).showDialog(false, "", info.getAddress());
				}
			} catch (Exception e) {
			}
		}	// onClick()
	}	// MyLocationClickListener

	/**
	 * Stores the new impression count locally and on the header item, then rebinds.
	 */
	private class MyRefreshImpressionCountListener implements RefreshImpressionCountListener {
		MyRefreshImpressionCountListener() {
		}

		@Override
		public void refresh(int impressionCount) {
			try {
				MyImageInfoHelper.setImpressionCount(mCommunityActivity, myPhone, homepageUsrPhone, impressionCount);
				(mData.get(0)).setImpressionCount(impressionCount);
				notifyDataSetChanged();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Calls getIcon on its own thread with the handler that fades the avatar in.
	 */
	private static class MyUsrIconRunnable implements Runnable {
		private WeakReference<UsrHomePageAdapter> reference;
		private MyCmnyUsrInfoHandler mHandler;
		private int position;

		MyUsrIconRunnable(final MyCmnyUsrInfoHandler handler, final int position, final UsrHomePageAdapter adapter) {
			mHandler = handler;
			this.position = position;
			reference = new WeakReference<UsrHomePageAdapter>(adapter);
		}

		@Override
		public void run() {
			reference.get().getIcon(mHandler, position);
		}
	}	// SingleImgShareLintener

	/** 关闭子界面后，回显原来界面 */
	private class SubViewDismissListener implements AboutAppDialog.MySubViewDialogDismissListener {

		/**
		 * anim false (used by the video player) skips the slide-back. The list is still notified
		 * and the homepage listener refreshed on every dismiss.
		 */
		boolean anim;

		SubViewDismissListener(boolean anim) {
			this.anim = anim;
		}

		@Override
		public void onDismiss() {
			try {
				if (anim && mainLyt != null && mLytTitle != null) {
					mainLyt.clearAnimation();
					mLytTitle.clearAnimation();

					final Animation animLeftIn = AnimationUtils.loadAnimation(mCommunityActivity, R.anim.subview_left_in);
					mainLyt.startAnimation(animLeftIn);
					mLytTitle.setVisibility(View.VISIBLE);

					final Animation animTitleLeftIn = AnimationUtils.loadAnimation(mCommunityActivity, R.anim.title_left_in);
					mLytTitle.startAnimation(animTitleLeftIn);
				}

				/** 刷新列表 */
				notifyDataSetChanged();

				/** 刷新主页相关数据 */
				if (mRefreshHomepageListener != null) {
					mRefreshHomepageListener.refresh();
				}
			} catch (Exception e) {
			}
		}	// onDismiss()
	}	// SubViewDismissListener

	/**
	 * Calls toggleSoftInput through a weak reference to the adapter.
	 */
	private static class ToggleSoftInputRunnable implements Runnable {
		private WeakReference<UsrHomePageAdapter> reference;
		public ToggleSoftInputRunnable(final UsrHomePageAdapter adapter) {
			reference = new WeakReference<UsrHomePageAdapter>(adapter);
		}
		@Override
		public void run() {
			reference.get().toggleSoftInput();
		}
	}	// TxtContentLongListener

	/** 修改备注名 */
	private class UpdateRemarkListener implements View.OnClickListener {
		/**
		 * The trimmed input is checked in order: emoji and banned words each show a toast and keep
		 * the dialog open. An unchanged remark just closes it. Otherwise the update needs network,
		 * and the dialog closes before the request starts.
		 */
		private Dialog mDialog;

		UpdateRemarkListener(final Dialog mDialog) {
			this.mDialog = mDialog;
		}

		@Override
		public void onClick(final View view) {
			final String editName = editRemarkNameTxt.getText().toString().trim();
			if (EmojiUtil.isContainEmoji(editName)) {
				MyToastUtil.showToast(mCommunityActivity, "名字中请勿包含特殊字符", screenWidth);
			} else if (StringUtil.isContainFuck(editName)) {
				MyToastUtil.showToast(mCommunityActivity, "^o^\n请文明用语", screenWidth);
			} else if (!editName.equals(remark)) {
				if (MyNetWorkUtil.isNetworkAvailable(mCommunityActivity)) {
					mDialog.dismiss();
					new Thread(new UpdateRemarkRunnable(editName, UsrHomePageAdapter.this)).start();
				} else {
					MyToastUtil.showToast(mCommunityActivity, "网络不可用", screenWidth);
				}
			} else {
				mDialog.dismiss();
			}
		}	// onClick()
	}	// UpdateRemarkListener

	/**
	 * Calls updateRemark on its own thread, holding the adapter weakly.
	 */
	private static class UpdateRemarkRunnable implements Runnable {
		String remarkStr;
		private WeakReference<UsrHomePageAdapter> reference;

		UpdateRemarkRunnable(final String remarkStr, final UsrHomePageAdapter adapter) {
			this.remarkStr = remarkStr;
			reference = new WeakReference<UsrHomePageAdapter>(adapter);
		}

		@Override
		public void run() {
			reference.get().updateRemark(remarkStr);
		}
	}	// UpdateRemarkRunnable

	/**
	 * While the avatar is empty, a tap retries the download if a name exists. Once the avatar is
	 * shown, a tap opens the user-info dialog, or a toast without network.
	 */
	private class MyIconClickListener implements View.OnClickListener {
		ImageView imageView;
		MyCommunityItemInfo info;
		int position;

		MyIconClickListener(final ImageView imageView, final MyCommunityItemInfo info, final int position) {
			this.imageView = imageView;
			this.info = info;
			this.position = position;
		}

		@Override
		public void onClick(final View view) {
			if (imageView.getDrawable() == null) {
				if (!info.getIconUniqName().isEmpty()) {
					/* 设置图标 */
					final MyCmnyUsrInfoHandler mHandler = new MyCmnyUsrInfoHandler(imageView, info, UsrHomePageAdapter.this);
					new Thread(new MyUsrIconRunnable(mHandler, position, UsrHomePageAdapter.this)).start();
				}
			} else {
				if (MyNetWorkUtil.isNetworkAvailable(mCommunityActivity)) {
					final UsrInfoDialog mUsrInfoDialog = new UsrInfoDialog(mCommunityActivity,
						homepageUsrPhone,
						10,
						info.getRemark(),
						userType);
					mUsrInfoDialog.setProvinceAndCity(info.getProvince(), info.getCity());
					mUsrInfoDialog.setFromHomePage();
					mUsrInfoDialog.setShowChatBtn();
					mUsrInfoDialog.showDialog();
				} else {
					MyToastUtil.showToast(mCommunityActivity,
						mCommunityActivity.getString(R.string.network_unusable),
						screenWidth);
				}
			}
		}	// onClick()
	}	// RemarkRefresh

	/**
	 * Type taken by ImpressionDialog.setRefreshImpressionCount; MyRefreshImpressionCountListener
	 * implements it.
	 */
	public interface RefreshImpressionCountListener {
		void refresh(final int impressionCount);
	}}
