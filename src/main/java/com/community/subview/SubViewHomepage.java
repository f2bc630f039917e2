/*
 * Builds one user's homepage screen inside CommunityActivity and keeps it in step with the server.
 * getHomepageView inflates and sizes the layout from the screen width and fills the list at once
 * from locally stored user info through refreshListView. fillData then starts a worker thread
 * whose getImgInfoFromSvr writes the server reply to local storage and posts a message that
 * rebuilds the list from that storage. Worker threads hand every view change to
 * RefreshListViewHandler, which calls handleRefreshListView on the thread that built the object.
 * Overlays for the enlarged avatar and the big film view go into subviewLyt, and their animation
 * listeners hold animLock and set the activity's subviewFlag, so a second show or hide is ignored
 * until the running animation ends.
 */
package com.community.subview;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.community.adapter.MyInfoListAdapter;
import com.community.adapter.UsrHomePageAdapter;
import com.community.chat.ChatDialog;
import com.community.dialog.AboutAppDialog;
import com.community.dialog.UserHomepageDialog;
import com.community.dialog.UsrInfoDialog;
import com.community.other.GetDataFromServer;
import com.community.other.HandleLocalBitmap;
import com.community.other.MyCommunityItemInfo;
import com.community.other.MyImageInfoHelper;
import com.community.other.MyUserInfo;
import com.pelnoren.subtitle.MySubTitle;
import com.my.control.PullRefreshLinearLayout;
import com.my.other.MyAppSecurityUtil;
import com.my.other.MyBitmapUtil;
import com.my.other.MyNetWorkUtil;
import com.my.other.MyProgressDialog;
import com.my.other.MyToastUtil;
import com.my.other.PhoneSystemUtil;
import com.my.other.PressedButtonUtil;
import com.my.other.ShowSaveDialog;
import com.my.other.ViewAnimUtil;
import com.melvitro.memory.CommunityActivity;
import com.melvitro.memory.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * userType picks the list content: 2 uses MyInfoListAdapter with paging and an empty-state prompt,
 * and any other value uses UsrHomePageAdapter. fromWhere picks which activity method the back
 * button calls, which subviewFlag values the animation listeners publish and which SubViewBigImage
 * source is used. Views are only assigned in getHomepageView, so that method must run before any
 * method that touches them.
 */
public class SubViewHomepage {
    private CommunityActivity mCommunityActivity;

    /**
     * Backing rows for whichever adapter getHomepageView creates; the adapter receives this list
     * object when it is built. refreshListView clears it first and, for userType 1 and 2, replaces
     * the field with the list that MyImageInfoHelper.getMyImageInfoFromLocal returns when given
     * the current one. For userType 0, row 0 is the profile header that careFinished and
     * MyTitleIconListener read and change.
     */
    private CopyOnWriteArrayList<MyCommunityItemInfo> mListVwData;
    private PullRefreshLinearLayout mPullLyt;
    private ImageButton chatBtn;
    private ImageView userIconTitleImgvw;
    private LinearLayout titleUserInfoLyt;
    private ImageButton titleRightButton;
    /**
     * Every worker thread in this class posts to this handler instead of touching views, so all
     * view updates run on the thread that built the object.
     */
    private RefreshListViewHandler mHandler;
    private RelativeLayout mainAllLyt, mMainLyt, subviewLyt;
    private MyProgressDialog mMyProgressDialog;
    private UsrHomePageAdapter mLstVwAdapter;
    private MyInfoListAdapter mMyInfoListAdapter;
    private LinearLayout titleRightLyt;
    private TextView mTxtTitle, careBtn;
    private ListView mListView;
    private RelativeLayout mTitleLyt;
    private ImageView mNoNetHintImgVw;
    private LinearLayout noNetHintLyt;// 没有网络的情况
    private TextView mNoNetHintTxt1, mNoNetHintBtn;

    private ImageView bigIconImgVw;// 大用户头像
    private int bigIconImgVwMT;// 图片距离上边的距离

    private Bitmap mBmpBigIcon = null;// 大用户头像
    private boolean animLock = false;// 动画没有结束前锁定这个动画图层
    private int listVwTop;// 进入子View时 List View 距离顶部的距离
    /**
     * Overwritten by showBigIcon and hideBigIcon with a third of the avatar travel distance in
     * pixels, used as milliseconds, so a longer travel gives a slower animation.
     */
    private int animDuration = 252;
    /**
     * Also the pixel size at which GetTitleIconRunnable reads and downloads the title icon, and
     * one term of the avatar travel distance.
     */
    private int mImgvwUserIconL;// 主界面用户头像display size

    private String myPhoneStr, myEncodedPhoneStr;// 我的手机号以及加密后的手机号
    private String usrPhoneStr, nickName, iconUrl;// 手机号, 昵称, 头像url

    /**
     * Follow state of the viewed user: -1 until a follow-status reply arrives (getHomepageView
     * resets it), 1 when followed and 0 when not. CareOrCancelRunnable chooses its request from
     * this value, and careFinished flips it between 1 and 0 after a successful request.
     */
    private int isInMyCareList;
    /**
     * 1 when the viewed user follows back. Updated from the follow-status query and, after a
     * follow request, from the reply's isMutualFans; showCareBtn and careFinished use it to choose
     * the chat button's visibility.
     */
    private int isInMyFansList;
    private int screenWidth, screenHeight;
    private int getDataFromLocalCount = 0;// 缓存读取的次数, 大于一次时显示提示图层

    /**
     * CareOrCancelRunnable tests and sets this inside a block synchronized on this object, so of
     * two threads started by quick taps only the first sends a request. That thread clears it
     * after queuing its result message, or when the request throws.
     */
    private boolean lock = false;// 防止连续点击关注或者取消关注
    /**
     * Set true on the UI thread by MyOnScrollListener before the page thread starts and cleared in
     * that thread's finally block; volatile so the scroll callback on the UI thread sees the
     * cleared value.
     */
    private volatile boolean loadingMore = false;// 正在加载下一页
    /**
     * The branches below also handle 4, with its own back action, subviewFlag values and
     * SubViewBigImage source.
     */
    private int fromWhere = 2;// 2:管理界面的首页进入 3:地图界面进入
    /**
     * 0 builds a profile header from the stored user info, 1 lists the stored images for imgType,
     * 2 lists stored works with scroll paging and an empty-state prompt; see refreshListView.
     */
    private int userType = 0;
    /**
     * Also sent with each server request and passed as the key for local image storage and the
     * stored paging year, so each image type pages on its own.
     */
    private int imgType = 0;// 0，影集图片 1：胶片图片 2:图说
    private int mainPagePosition;// 在我关注的家人列表的位置
    private int titleMarginTop;// 状态栏的高度
    private int mLytTitleH;
    // 为了优化显示效果，不加载数据时以及显示loading时不显示关注和chat按钮
    private boolean homePageInfoReady = false;
    private int userIconTitleImgvwL;
    private String remark;// 备注姓名
    /**
     * Name of the icon currently in the title. refreshListView compares the stored icon name with
     * it, so the title icon is looked up again only when the name changes.
     */
    private String userIconNameInTitle = "";
    private boolean isFromCareListItem;// 是否是从我关注的家人列表进去的
    private long updateRecTs = 0;
    private int navigationBarH = 0;

    /**
     * Message codes for mHandler; handleRefreshListView switches on them, so each value must stay
     * distinct from the others.
     */
    private final int PROGRESS_WAIT_VISIBLE = 10;
    private final int PROGRESS_WAIT_GONE = 11;
    private final int HF_SHOW_LOADING = 0;
    private final int HF_REFRESH_LISTVIEW = 1;
    private final int HF_SHOW_BIG_ICON = 2;
    private final int HF_SHOW_CARE_BTN = 3;
    private final int HF_CARE_SUCCESSFULLY = 4;
    private final int HF_CARE_FAILED = 5;
    private final int HF_NO_NET = 6;
    private final int HF_SHOW_TITLE_ICON = 7;
    private final int HF_CARE_LIMITED = 8;// 不能关注，我关注的人数已经到了上限

    /**
     * The handler is built here without a Looper argument, so it binds to the calling thread's
     * Looper; constructing this object on the main thread is what lets handleRefreshListView
     * change views. Screen sizes, title metrics and the viewer's phone strings are copied from the
     * activity once and not read again.
     */
    public SubViewHomepage(CommunityActivity activity, String usrP, String nn,
                           long ts, String rm, int pos, boolean isFC, int type, int imgtype) {
        mCommunityActivity = activity;
        mImgvwUserIconL = mCommunityActivity.mImgvwMyUserIconL;
        screenWidth = mCommunityActivity.screenWidth;
        screenHeight = mCommunityActivity.screenHeight;
        titleMarginTop = mCommunityActivity.titleMarginTop;
        mLytTitleH = mCommunityActivity.titleH;
        myPhoneStr = mCommunityActivity.mUserPhone;
        myEncodedPhoneStr = mCommunityActivity.encodedPhone;
        usrPhoneStr = usrP;
        nickName = nn;
        mHandler = new RefreshListViewHandler(this);
        updateRecTs = ts;
        remark = rm;
        mainPagePosition = pos;
        isFromCareListItem = isFC;
        mMyProgressDialog = new MyProgressDialog(mCommunityActivity, screenWidth);
        userType = type;
        imgType = imgtype;
        navigationBarH = mCommunityActivity.navigationBarH;
    }

    /**
     * Later branches read the new value, but the adapter chosen in getHomepageView stays, so
     * switching between the two adapters needs the call before getHomepageView.
     */
    public void setUserType(int type) {
        userType = type;
    }

    /**
     * Read by getHomepageView when it configures UsrHomePageAdapter and by the back button and
     * animation listeners afterwards; set it before getHomepageView so the adapter gets the same
     * value.
     */
    public void setFromWhere(int l) {
        fromWhere = l;
    }

    /**
     * Must run on the main thread, since it assigns every view field. Resetting isInMyCareList and
     * homePageInfoReady makes a rebuilt view query follow status again. bigIconImgVwMT is 38.8% of
     * the width, e.g. 419 px on a 1080 px screen, and later places the enlarged avatar.
     */
    public View getHomepageView() {
        mCommunityActivity.setDialogNavigationBarColor();
        isInMyCareList = -1;
        homePageInfoReady = false;
        bigIconImgVwMT = (int) (screenWidth * 0.388F);

        @SuppressLint("InflateParams")
        View v = LayoutInflater.from(mCommunityActivity).inflate(R.layout.community_subview_homepage, null, true);
        v.setClickable(true);

        // 动起来的主图层
        mainAllLyt = v.findViewById(R.id.commty_subview_homepage_lyt_all);
        subviewLyt = v.findViewById(R.id.commty_subview_homepage_lyt_subview);

        // 标题图层
        mTitleLyt = mainAllLyt.findViewById(R.id.commty_subview_homepage_lyt_title);
        RelativeLayout.LayoutParams mLytTitleParams = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, mLytTitleH);
        mLytTitleParams.setMargins(0, titleMarginTop, 0, 0);
        mTitleLyt.setLayoutParams(mLytTitleParams);

        // 主图层
        mMainLyt = mainAllLyt.findViewById(R.id.commty_subview_homepage_main_lyt);
        // When PhoneSystemUtil reports that the bottom needs filling, the main layer gets a bottom
        // margin equal to the navigation bar height so its content ends above the bar.
        if (PhoneSystemUtil.needFillBottomLyt(mCommunityActivity, screenWidth)) {
            ViewGroup.MarginLayoutParams mainLytParams = (MarginLayoutParams) mMainLyt.getLayoutParams();
            mainLytParams.bottomMargin = mCommunityActivity.navigationBarH;
            mMainLyt.setLayoutParams(mainLytParams);
        }

        // 标题左边按钮
        int mBackPadding = (int) (screenWidth * 0.030F);
        int mImgBtnBackW = (int) (screenWidth * 0.097F);
        ImageButton mImgBtnBack = mTitleLyt.findViewById(R.id.commty_subview_homepage_title_back);
        ViewGroup.MarginLayoutParams mImgBtnBackParams = (MarginLayoutParams) mImgBtnBack.getLayoutParams();
        mImgBtnBackParams.width = mImgBtnBackW;
        mImgBtnBack.setLayoutParams(mImgBtnBackParams);
        mImgBtnBack.setImageDrawable(PressedButtonUtil.pressedButtonDrawableC(R.drawable.community_back, mCommunityActivity));
        mImgBtnBack.setPadding(mBackPadding, 0, mBackPadding / 2, 0);
        mImgBtnBack.setOnClickListener(new MyClickListener());

        // 标题中间用户信息图层
        titleUserInfoLyt = mTitleLyt.findViewById(R.id.commty_subview_homepage_title_usr_info_lyt);
        // The icon margin and title text padding are 12% of the title height, e.g. 18 px for a 150
        // px title; the round title icon is 7.8% of the width, 84 px at 1080.
        int mTxtTitleP = (int) (mLytTitleH * 0.12F);
        userIconTitleImgvwL = (int) (screenWidth * 0.078F);
        userIconTitleImgvw = titleUserInfoLyt.findViewById(R.id.commty_subview_homepage_title_usr_icon_img);
        ViewGroup.MarginLayoutParams userIconTitleImgvwParams = (MarginLayoutParams) userIconTitleImgvw.getLayoutParams();
        userIconTitleImgvwParams.width = userIconTitleImgvwL;
        userIconTitleImgvwParams.height = userIconTitleImgvwL;
        userIconTitleImgvwParams.leftMargin = mTxtTitleP;
        userIconTitleImgvw.setLayoutParams(userIconTitleImgvwParams);
        // This inner padding is in raw pixels and does not scale with the screen.
        userIconTitleImgvw.setPadding(6, 6, 6, 6);
        userIconTitleImgvw.setImageDrawable(null);
        // One listener serves both the icon and the title text, so a tap on either retries a
        // missing icon or opens the info dialog.
        MyTitleIconListener mMyTitleIconListener = new MyTitleIconListener();
        userIconTitleImgvw.setOnClickListener(mMyTitleIconListener);

        mTxtTitle = titleUserInfoLyt.findViewById(R.id.commty_subview_homepage_title_txt);
        mTxtTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth * 0.032F);
        mTxtTitle.setPadding(mTxtTitleP / 2, mTxtTitleP, mTxtTitleP, mTxtTitleP);
        mTxtTitle.setOnClickListener(mMyTitleIconListener);

        // 标题右边按钮
        int mImgBtnBkMR = (int) (screenWidth * 0.028F);
        // The right title button is 70% of the back button width, 72 px at 1080; showView and the
        // refresh paths use it as the loading spinner.
        int titleRightButtonL = (int) (mImgBtnBackW * 0.7F);
        titleRightButton = mTitleLyt.findViewById(R.id.commty_subview_homepage_title_right);
        ViewGroup.MarginLayoutParams mImgBtnCameraParams = (MarginLayoutParams) titleRightButton.getLayoutParams();
        mImgBtnCameraParams.width = titleRightButtonL;
        mImgBtnCameraParams.height = titleRightButtonL;
        mImgBtnCameraParams.setMargins(0, 0, mImgBtnBkMR, 0);
        titleRightButton.setLayoutParams(mImgBtnCameraParams);

        // 标题右边关注按钮Lyt
        titleRightLyt = mTitleLyt.findViewById(R.id.commty_subview_homepage_title_right_lyt);
        ViewGroup.MarginLayoutParams titleRightLytParams = (MarginLayoutParams) titleRightLyt.getLayoutParams();
        titleRightLytParams.setMargins(0, 0, (int) (screenWidth * 0.031F), 0);
        titleRightLyt.setLayoutParams(titleRightLytParams);

        // 标题右边关注按钮
        int careBtnPH = (int) (screenWidth * 0.016F);
        int careBtnPW = (int) (screenWidth * 0.022F);
        careBtn = titleRightLyt.findViewById(R.id.commty_subview_homepage_title_care);
        ViewGroup.MarginLayoutParams careBtnParams = (MarginLayoutParams) careBtn.getLayoutParams();
        careBtnParams.setMargins(0, 0, (int) (screenWidth * 0.017F), 0);
        careBtn.setLayoutParams(careBtnParams);
        careBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth * 0.026F);
        careBtn.setPadding(careBtnPW, careBtnPH, careBtnPW, careBtnPH);
        careBtn.setOnClickListener(new MyClickListener());
        careBtn.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        careBtn.setAlpha(0.9F);
        // 标题右边聊天按钮
        int chatBtnH = (int) (screenWidth * 0.12F);
        int chatBtnW = (int) (screenWidth * 0.09F);
        int chatBtnPH = (int) (screenWidth * 0.033F);
        int chatBtnPW = (int) (screenWidth * 0.018F);
        chatBtn = titleRightLyt.findViewById(R.id.commty_subview_homepage_title_chat);
        ViewGroup.MarginLayoutParams chatBtnParams = (MarginLayoutParams) chatBtn.getLayoutParams();
        chatBtnParams.width = chatBtnW;
        chatBtnParams.height = chatBtnH;
        chatBtn.setLayoutParams(chatBtnParams);
        chatBtn.setImageDrawable(PressedButtonUtil.pressedButtonDrawableC(R.drawable.cmnt_homepage_chat, mCommunityActivity));
        chatBtn.setPadding(chatBtnPW, chatBtnPH, chatBtnPW, chatBtnPH);
        chatBtn.setOnClickListener(new MyClickListener());
        chatBtn.setAlpha(0.7F);

        // Title content by userType: any non-zero type shows the user info layer, and type 2 sets
        // a label for imgType 1 or 2 at 3.7% of the width instead of 3.2%; the small title icon is
        // shown for every type except 2.
        if (userType != 0) {
            titleUserInfoLyt.setVisibility(View.VISIBLE);
            if (userType == 2) {
                if (imgType == 1) {
                    mTxtTitle.setText(mCommunityActivity.getString(R.string.film_img));
                } else if (imgType == 2) {
                    mTxtTitle.setText(mCommunityActivity.getString(R.string.img_and_words));
                }
                mTxtTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth * 0.037F);
            }
        }
        if (userType != 2) {
            userIconTitleImgvw.setVisibility(View.VISIBLE);
        }

        // The list area is the screen height less the title and status bar, plus 15% of the width;
        // e.g. 2340 − (150 + 80) + 162 = 2272 px on a 1080 × 2340 screen.
        int addHeightForLongPhone = (int) (screenWidth * 0.15F);
        int mListViewH = screenHeight - (mLytTitleH + titleMarginTop) + addHeightForLongPhone;
        // 中间的ListView显示的内容
        mPullLyt = mMainLyt.findViewById(R.id.commty_subview_homepage_scroll);
        mPullLyt.setOnRefreshListener(new MyPullToRefreshListener());
        mPullLyt.setHeadMode(3, screenWidth, mListViewH);

        mListVwData = new CopyOnWriteArrayList<>();
        mListView = mPullLyt.findViewById(R.id.commty_subview_homepage_listview);
        // Both adapters get the main and title layers; only UsrHomePageAdapter also gets the
        // viewed phone, the card position, the care-list mark, fromWhere and a refresh callback.
        if (userType == 2) {
            mMyInfoListAdapter = new MyInfoListAdapter(mCommunityActivity, mListVwData, 3, imgType);
            mListView.setAdapter(mMyInfoListAdapter);
            mMyInfoListAdapter.setMainLyt(mMainLyt);
            mMyInfoListAdapter.setTitleLyt(mTitleLyt);
        } else {
            mLstVwAdapter = new UsrHomePageAdapter(mCommunityActivity, mListVwData, usrPhoneStr, mainPagePosition, isFromCareListItem, userType);
            mLstVwAdapter.setMainLyt(mMainLyt);// 用来移动整个图层
            mLstVwAdapter.setTitleLyt(mTitleLyt);// 用来隐藏标题的View
            mLstVwAdapter.setFromWhere(fromWhere);// 用来设置切换动画时候的参数值
            mLstVwAdapter.setRefreshHomepageListener(new MyRefreshHomepageListener());
            mListView.setAdapter(mLstVwAdapter);
        }
        // The scroll listener only starts page loads for userType 2; divider height 0 leaves
        // spacing to the rows.
        mListView.setOnScrollListener(new MyOnScrollListener());
        mListView.setDividerHeight(0);

        // 没有网络的情况
        noNetHintLyt = mMainLyt.findViewById(R.id.commty_subview_homepage_no_internet_hint);
        RelativeLayout.LayoutParams noNetHintLytParams = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        noNetHintLytParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        noNetHintLyt.setLayoutParams(noNetHintLytParams);
        // 没有网络的情况 -- 图片
        int mNoNetHintImgVwL = (int) (screenWidth * 0.13F);
        mNoNetHintImgVw = noNetHintLyt.findViewById(R.id.commty_subview_homepage_no_internet_hint_image);
        ViewGroup.MarginLayoutParams mNoNetHintImgVwParams = (MarginLayoutParams) mNoNetHintImgVw.getLayoutParams();
        mNoNetHintImgVwParams.width = mNoNetHintImgVwL;
        mNoNetHintImgVwParams.height = mNoNetHintImgVwL;
        mNoNetHintImgVw.setLayoutParams(mNoNetHintImgVwParams);
        mNoNetHintImgVw.setAlpha(0.88F);
        // 没有网络的情况 -- 提示文字
        mNoNetHintTxt1 = noNetHintLyt.findViewById(R.id.commty_subview_homepage_no_internet_hint_txt1);
        mNoNetHintTxt1.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth * 0.032F);
        // 没有网络的情况 -- 提示点击刷新按钮
        int mNoNetHintBtnPH = (int) (screenWidth * 0.018F);
        int mNoNetHintBtnPW = (int) (screenWidth * 0.035F);
        int mNoNetHintBtnMT = (int) (screenWidth * 0.025F);
        mNoNetHintBtn = noNetHintLyt.findViewById(R.id.commty_subview_homepage_no_internet_btn);
        ViewGroup.MarginLayoutParams mNoNetHintBtnParams = (MarginLayoutParams) mNoNetHintBtn.getLayoutParams();
        mNoNetHintBtnParams.setMargins(0, mNoNetHintBtnMT, 0, 0);
        mNoNetHintBtn.setLayoutParams(mNoNetHintBtnParams);
        mNoNetHintBtn.setPadding(mNoNetHintBtnPW, mNoNetHintBtnPH, mNoNetHintBtnPW, mNoNetHintBtnPH);
        mNoNetHintBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth * 0.030F);

        // Order matters: cached rows are shown first so the page is not blank, then fillData
        // fetches fresh data, and that reply calls refreshListView(true) to rebuild the rows and
        // hide the spinner.
        refreshListView(false);
        fillData();
        ViewAnimUtil.subShowTitleAnim(mTitleLyt);
        return v;
    }

    public void showHideUserTitleAnim() {
        ViewAnimUtil.hide(titleUserInfoLyt, 120);
    }

    /**
     * Returns the row at pos in the current list; an index outside the list throws
     * IndexOutOfBoundsException to the caller, unlike removeMyWorkItem.
     */
    public MyCommunityItemInfo getMyWorkInfo(int pos) {
        return mListVwData.get(pos);
    }

    /**
     * Acts only when userType is 2. A bad index throws inside the try and is ignored, leaving the
     * list as it was; removing the last row switches to the empty-works prompt through
     * showView(4).
     */
    public void removeMyWorkItem(int pos) {
        try {
            if (userType == 2) {
                mListVwData.remove(pos);
                mMyInfoListAdapter.notifyDataSetChanged();
                if (mListVwData.size() == 0)
                    showView(4);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * flag 1 fades the list in and hides the hint, 2 starts the spinner on the right title button,
     * 3 shows the no-network hint whose button retries the first-page fetch, 4 shows the create
     * prompt for userType 2; any other value does nothing.
     */
    private void showView(int flag) {
        switch (flag) {
            case 1:
                ViewAnimUtil.showAfterLoadingHide(mPullLyt, 358, 0);
                noNetHintLyt.setVisibility(View.INVISIBLE);
                break;
            case 2:
                ViewAnimUtil.startLoading(mCommunityActivity, titleRightButton);
                break;
            case 3:
                mNoNetHintTxt1.setText(mCommunityActivity.getResources().getString(R.string.network_unusable));
                mNoNetHintImgVw.setImageResource(R.drawable.community_refresh);
                mNoNetHintBtn.setText(mCommunityActivity.getResources().getString(R.string.click_refresh));
                noNetHintLyt.setVisibility(View.VISIBLE);
                mNoNetHintBtn.setOnClickListener(new RefreshListener(1));
                mPullLyt.setVisibility(View.INVISIBLE);
                ViewAnimUtil.hideLoading(titleRightButton, 188);
                break;
            case 4: // 我的主页显示上传
                if (userType == 2) {
                    mNoNetHintImgVw.setImageResource(R.drawable.go_to_create);
                    mNoNetHintTxt1.setVisibility(View.GONE);
                    mNoNetHintBtn.setOnClickListener(new RefreshListener(2));
                    // The prompt appears only from the second local read on: the first
                    // refreshListView in getHomepageView sets the count to 1 and keeps the layer
                    // hidden while the server reply is pending, and the refresh after that reply
                    // makes it 2.
                    if (getDataFromLocalCount > 1)
                        noNetHintLyt.setVisibility(View.VISIBLE);
                    mPullLyt.setVisibility(View.INVISIBLE);
                    ViewAnimUtil.hideLoading(titleRightButton, 188);
                    if (imgType == 1) {
                        mNoNetHintBtn.setText(mCommunityActivity.getString(R.string.img_process_type1));
                    } else if (imgType == 2) {
                        mNoNetHintBtn.setText(mCommunityActivity.getString(R.string.img_process_type3));
                    }
                }
                break;
        }
    }

    /**
     * 显示大头像动画
     */
    public void showBigIcon(Bitmap iconBmp, String iconName, String iconUrl) {
        // Builds a full-screen black layer holding a square image view as wide as the screen,
        // bigIconImgVwMT below the top. Tapping the layer or the image closes it through
        // hideBigIcon, and a long press offers to save mBmpBigIcon once a bitmap is loaded.
        RelativeLayout mView = new RelativeLayout(mCommunityActivity);
        RelativeLayout.LayoutParams mViewParams = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        mView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hideBigIcon();
            }
        });
        mView.setLayoutParams(mViewParams);
        mView.setBackgroundColor(Color.BLACK);

        bigIconImgVw = new ImageView(mCommunityActivity);
        int imgVwW = screenWidth;
        int imgVwH = screenWidth;
        RelativeLayout.LayoutParams imgVwParams = new RelativeLayout.LayoutParams(imgVwW, imgVwH);
        imgVwParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        imgVwParams.setMargins(0, bigIconImgVwMT, 0, 0);
        bigIconImgVw.setLayoutParams(imgVwParams);
        bigIconImgVw.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        bigIconImgVw.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                boolean b = false;
                if (mBmpBigIcon != null) {
                    new ShowSaveDialog(mCommunityActivity, screenWidth, mBmpBigIcon, navigationBarH).showSaveDialog(false);
                    b = true;
                }
                return b;
            }
        });
        bigIconImgVw.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hideBigIcon();
            }
        });

        // The local icon is read at no more than min(width, 1600) px. A local copy whose shorter
        // side exceeds 390 px is shown at once; a smaller or missing one makes ShowBigIconRunnable
        // download the icon on a worker thread. A small local copy stays in mBmpBigIcon, so
        // HF_NO_NET can still show it.
        mBmpBigIcon = HandleLocalBitmap.getLocalIconBmp(mCommunityActivity, iconName, Math.min((int) (screenWidth * 1.0F), 1600));
        if (mBmpBigIcon != null) {
            if (Math.min(mBmpBigIcon.getHeight(), mBmpBigIcon.getWidth()) > 390)
                bigIconImgVw.setImageBitmap(mBmpBigIcon);
            else {
                Runnable runnable = new ShowBigIconRunnable(iconName, iconUrl);
                new Thread(runnable).start();
            }
        } else {
            Runnable runnable = new ShowBigIconRunnable(iconName, iconUrl);
            new Thread(runnable).start();
        }

        mView.addView(bigIconImgVw);
        // The overlay is attached and animated only when both layers exist and no animation holds
        // animLock; otherwise the bitmap still loads but nothing is shown.
        if (mainAllLyt != null && subviewLyt != null && !animLock) {
            subviewLyt.addView(mView);
            // offsetY is minus the image centre (margin plus half the width) less the title
            // height, status bar, half the list avatar, 3% of the width and listVwTop. For a 1080
            // px width, 150 px title, 80 px status bar and 200 px avatar with listVwTop 0: 419 +
            // 540 − 150 − 80 − 100 − 32 = 597, so offsetY is −597 and the animation lasts 199 ms.
            int offsetY = -(bigIconImgVwMT + screenWidth / 2 - mLytTitleH - titleMarginTop - mImgvwUserIconL / 2 - (int) (screenWidth * 0.03F) - listVwTop);
            animDuration = (-offsetY / 3);
            // Animates the black ColorDrawable that setBackgroundColor installed through its
            // setColor; ArgbEvaluator blends each channel from transparent to black over the same
            // duration as the image.
            ObjectAnimator objectAnimator = ObjectAnimator.ofInt(mView.getBackground(), "Color",
                    new int[]{Color.TRANSPARENT, Color.BLACK});
            objectAnimator.setDuration(animDuration);
            objectAnimator.setEvaluator(new ArgbEvaluator());
            objectAnimator.start();

            AnimationSet mAnimation = new AnimationSet(true);
            // The listener locks animations and publishes subviewFlag 9, 14 or 18 for fromWhere 2,
            // 3 or 4; with any other fromWhere no listener is set, so animLock stays free and
            // mainAllLyt stays visible.
            if (fromWhere == 2) {
                mAnimation.setAnimationListener(new ShowSubViewAnimListener(9));
            } else if (fromWhere == 3) {
                mAnimation.setAnimationListener(new ShowSubViewAnimListener(14));
            } else if (fromWhere == 4) {
                mAnimation.setAnimationListener(new ShowSubViewAnimListener(18));
            }

            // The image grows from zero about its own centre, slides from offsetY above its
            // resting place down to 0 and fades in, all with one decelerating interpolator so the
            // three motions end together.
            ScaleAnimation mScaleAnimation = new ScaleAnimation(0.0F, 1.0F, 0.0F, 1F,
                    ScaleAnimation.RELATIVE_TO_SELF, 0.5F, ScaleAnimation.RELATIVE_TO_SELF, 0.5F);
            TranslateAnimation mTranslateAnimation = new TranslateAnimation(
                    Animation.ABSOLUTE, 0.0F, Animation.ABSOLUTE, 0.0F,
                    Animation.ABSOLUTE, offsetY, Animation.ABSOLUTE, 0F);
            AlphaAnimation mAlphaAnimation = new AlphaAnimation(0.0F, 1.0F);

            mScaleAnimation.setDuration(animDuration);
            mTranslateAnimation.setDuration(animDuration);
            mAlphaAnimation.setDuration(animDuration);
            DecelerateInterpolator di = new DecelerateInterpolator();
            mScaleAnimation.setInterpolator(di);
            mTranslateAnimation.setInterpolator(di);
            mAlphaAnimation.setInterpolator(di);
            mAnimation.addAnimation(mScaleAnimation);
            mAnimation.addAnimation(mTranslateAnimation);
            mAnimation.addAnimation(mAlphaAnimation);

            bigIconImgVw.startAnimation(mAnimation);
            subviewLyt.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reverses showBigIcon with the same offsetY formula: the image shrinks, fades and slides up
     * to offsetY while the black background fades out over a fixed 200 ms. The overlay is taken as
     * child 0 of subviewLyt; any failure there is swallowed, yet mainAllLyt is still made visible.
     * HideSubVwAnimListener removes the overlay when the animation ends.
     */
    public void hideBigIcon() {
        if (mainAllLyt != null && subviewLyt != null && !animLock) {
            try {
                RelativeLayout mView = (RelativeLayout) subviewLyt.getChildAt(0);
                int offsetY = -(bigIconImgVwMT + screenWidth / 2 - mLytTitleH - titleMarginTop - mImgvwUserIconL / 2 - (int) (screenWidth * 0.03F) - listVwTop);
                animDuration = (-offsetY / 3);

                ObjectAnimator objectAnimator;
                objectAnimator = ObjectAnimator.ofInt(mView.getBackground(), "Color",
                        new int[]{Color.BLACK, Color.TRANSPARENT});
                objectAnimator.setDuration(200);
                objectAnimator.setEvaluator(new ArgbEvaluator());
                objectAnimator.start();

                AnimationSet mAnimation = new AnimationSet(true);
                mAnimation.setAnimationListener(new HideSubVwAnimListener());

                ScaleAnimation mScaleAnimation = new ScaleAnimation(1.0F, 0.0F, 1.0F, 0F,
                        ScaleAnimation.RELATIVE_TO_SELF, 0.5F, ScaleAnimation.RELATIVE_TO_SELF, 0.5F);
                TranslateAnimation mTranslateAnimation;
                mTranslateAnimation = new TranslateAnimation(
                        Animation.ABSOLUTE, 0.0F, Animation.ABSOLUTE, 0.0F,
                        Animation.ABSOLUTE, 0F, Animation.ABSOLUTE, offsetY);
                AlphaAnimation mAlphaAnimation = new AlphaAnimation(1.0F, 0.0F);

                mScaleAnimation.setDuration(animDuration);
                mTranslateAnimation.setDuration(animDuration);
                mAlphaAnimation.setDuration(animDuration);
                DecelerateInterpolator di = new DecelerateInterpolator();
                mScaleAnimation.setInterpolator(di);
                mTranslateAnimation.setInterpolator(di);
                mAlphaAnimation.setInterpolator(di);
                mAnimation.addAnimation(mScaleAnimation);
                mAnimation.addAnimation(mTranslateAnimation);
                mAnimation.addAnimation(mAlphaAnimation);

                bigIconImgVw.startAnimation(mAnimation);
            } catch (Exception ignored) {
            }
            mainAllLyt.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Redraws the works list for userType 2 after the shared rows change elsewhere; other user
     * types are left alone.
     */
    public void refreshMyWorkData() {
        if (userType == 2)
            mMyInfoListAdapter.notifyDataSetChanged();
    }

    /**
     * Replaces subviewLyt's content with a SubViewBigImage page for row pos and slides it in from
     * the right while the homepage slides out left. The source constant follows userType 2 or else
     * fromWhere, and the listener publishes subviewFlag 8, 13 or 17; the call is ignored while
     * animLock is held.
     */
    @SuppressWarnings("unused")
    public void showBigFilm(MyCommunityItemInfo itemInfo, int pos, int imgtype) {
        if (!animLock) {
            ViewAnimUtil.mainHideTitleIcon(mTitleLyt);
            subviewLyt.removeAllViews();

            View mView;
            if (userType == 2) {
                SubViewBigImage bigImgView = new SubViewBigImage(mCommunityActivity, SubViewBigImage.FROM_SUBVIEW_HOMEPAGE_LYT_MY_WORK, imgtype);
                mView = bigImgView.getCommunityBigImgView(mListVwData, pos, 3);
            } else {
                SubViewBigImage mSubViewBigImage = null;
                if (fromWhere == 2)
                    mSubViewBigImage = new SubViewBigImage(mCommunityActivity, SubViewBigImage.FROM_SUBVIEW_HOMEPAGE_LYT, imgtype);
                else if (fromWhere == 3)
                    mSubViewBigImage = new SubViewBigImage(mCommunityActivity, SubViewBigImage.FROM_MAP_SUBVIEW_HOMEPAGE_LYT_MY_WORK, imgtype);
                else if (fromWhere == 4)
                    mSubViewBigImage = new SubViewBigImage(mCommunityActivity, SubViewBigImage.FROM_SEARCH_CARE_SUBVIEW_HOMEPAGE_LYT_MY_WORK, imgtype);
                mView = mSubViewBigImage.getCommunityBigImgView(mListVwData, pos, 2);
            }

            subviewLyt.addView(mView);
            subviewLyt.setVisibility(View.VISIBLE);
            Animation mAnimRightIn = AnimationUtils.loadAnimation(mCommunityActivity, R.anim.subview_right_in);
            mAnimRightIn.setInterpolator(new DecelerateInterpolator(ViewAnimUtil.ANIM_FACTOR));
            if (fromWhere == 2)
                mAnimRightIn.setAnimationListener(new ShowSubViewAnimListener(8));
            else if (fromWhere == 3)
                mAnimRightIn.setAnimationListener(new ShowSubViewAnimListener(13));
            else if (fromWhere == 4)
                mAnimRightIn.setAnimationListener(new ShowSubViewAnimListener(17));
            subviewLyt.startAnimation(mAnimRightIn);

            Animation mAnimLeftOut = AnimationUtils.loadAnimation(mCommunityActivity, R.anim.subview_left_out);
            mainAllLyt.startAnimation(mAnimLeftOut);
        }
    }

    public void showLikeListSubView(String imgName) {
    }

    /**
     * 隐藏大胶片
     */
    public void hideBigFilm() {
        if (!animLock) {
            // Clears the shared GetDataFromServer.getingImg flag, restores the title icon and runs
            // the slide animations in reverse; HideSubVwAnimListener empties subviewLyt when the
            // slide-out ends.
            GetDataFromServer.getingImg = false;
            ViewAnimUtil.mainShowTitleIcon(mTitleLyt);
            Animation mAnimRightOut = AnimationUtils.loadAnimation(mCommunityActivity, R.anim.subview_right_out);
            mAnimRightOut.setAnimationListener(new HideSubVwAnimListener());
            subviewLyt.startAnimation(mAnimRightOut);
            subviewLyt.setVisibility(View.INVISIBLE);

            Animation mAnimLeftIn = AnimationUtils.loadAnimation(mCommunityActivity, R.anim.subview_left_in);
            mainAllLyt.startAnimation(mAnimLeftIn);
            mainAllLyt.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 加载网络数据
     */
    private void fillData() {
        // Starts the first-page fetch for "thisyear" as a head load only when a network is
        // available; offline, the rows drawn from storage stay, or the no-network hint if nothing
        // was stored.
        if (MyNetWorkUtil.isNetworkAvailable(mCommunityActivity)) {
            Runnable mRunnable = new GetUsrImgInfoFromSvrRunnable("thisyear", true);
            new Thread(mRunnable).start();
            if (userType == 0) {
                if (myPhoneStr.equals(usrPhoneStr)) {
                }
            }
        }
    }

    /**
     * Runs on a worker thread and touches no views itself. Every UI change goes through mHandler.
     * A malformed image entry throws out of this method, and the caller catches the exception, so
     * neither the list nor the cache changes; the caller then only hides the loading icon.
     */
    private void getImgInfoFromSvr(String year, boolean isHead) throws Exception {
        // The spinner is requested before any network work so it shows for the whole request.
        mHandler.sendEmptyMessage(HF_SHOW_LOADING);
        if (isHead) {
            Bundle b1 = MyImageInfoHelper.getMyUserInfoFromLocal(mCommunityActivity, myPhoneStr, usrPhoneStr);
            b1.getInt("flag");
        }
        int flag = 0;

        // The query carries the viewer, a security key built from the viewer's phone, the viewed
        // user, the page year and imgType; the remaining parameters are fixed.
        String strUrl = "https://service.example/memory/get_image_info?phone=" + myPhoneStr + "&security="
                + MyAppSecurityUtil.createSecurityKey(myPhoneStr) + "&obphone=" + usrPhoneStr + "&year="
                + year + "&flag=" + flag + "&version=162&imgtype=" + imgType + "&from=2&video=1&decode=1";

        String result = GetDataFromServer.getAesStringFromServer(strUrl);

        // Replies of five characters or fewer carry no page; of these only the exact reply "4010"
        // is answered, with arg1 2 so the spinner is hidden.
        if (result.length() > 5) {
            // The payload is an object keyed by the viewed user's phone, holding a "param" profile
            // object and a "sbtts" image array. org.json getters throw on a missing key or wrong
            // type, so an absent profile field aborts the whole reply before anything is stored.
            JSONObject mJSONObjectAll = (JSONObject) new JSONObject(result).get(usrPhoneStr);
            JSONObject mJSONObjectParam = (JSONObject) mJSONObjectAll.get("param");
            JSONArray mJsonArraySbtt = (JSONArray) mJSONObjectAll.get("sbtts");

            String yearInDB = mJSONObjectParam.getString("year");
            int flagInDB = mJSONObjectParam.getInt("flag");
            //这个函数是在子线程里面的
            String nicknameInDB = mJSONObjectParam.getString("nickname");
            String iconUrl = mJSONObjectParam.getString("iconUrl");
            String iconName = mJSONObjectParam.getString("iconName");
            int mutualCount = mJSONObjectParam.getInt("mutualCount");
            int questionCount = mJSONObjectParam.getInt("questionCount");
            boolean teenager = mJSONObjectParam.getBoolean("teenager");
            String province = mJSONObjectParam.getString("province");
            String city = mJSONObjectParam.getString("city");
            int iCare = mJSONObjectParam.getInt("iCareCount");
            int careMe = mJSONObjectParam.getInt("careMeCount");
            int workCount = mJSONObjectParam.getInt("workCount");
            int img1Count = mJSONObjectParam.getInt("img1Count");
            int img2Count = mJSONObjectParam.getInt("img2Count");
            int giveReward = mJSONObjectParam.getInt("giveReward");
            String idCardNum = mJSONObjectParam.getString("idCardNum");
            String introduce = mJSONObjectParam.getString("introduce");
            float money = (float) mJSONObjectParam.getDouble("money");
            int beLikeCount = mJSONObjectParam.getInt("beLikeCount");
            int imgBeLikeCount = mJSONObjectParam.getInt("imgBeLikeCount");
            int searchByPhone = mJSONObjectParam.getInt("searchByPhone");
            int showInMap = mJSONObjectParam.getInt("showInMap");
            int impressionCount = mJSONObjectParam.getInt("impressionCount");
            String sex = mJSONObjectParam.getString("sex");
            int wishListCount = mJSONObjectParam.getInt("wishListCount");
            int ifVerify = mJSONObjectParam.getInt("ifVerify");
            String usrTag = mJSONObjectParam.getString("usrTag");
            String ipRegion = mJSONObjectParam.getString("ipRegion");
            String myUsrPoiIdGaode = mJSONObjectParam.getString("usrPoiIdGaode");
            int activityFlag1 = mJSONObjectParam.getInt("activityFlag");
            // Written on this worker thread and read later by refreshListView when it builds the
            // activity row.
            activityFlag = activityFlag1 == 1;

            // Each group entry is parsed in its own try, so a malformed group is dropped without
            // losing the rest of the reply.
            JSONArray groupList = mJSONObjectParam.getJSONArray("usrChatGroupList");
            ArrayList<UserHomepageDialog.GroupInfo> usrGroupList = new ArrayList<>();
            for (int i = 0; i < groupList.length(); i++) {
                try {
                    JSONObject jo = groupList.getJSONObject(i);
                    UserHomepageDialog.GroupInfo mGroupInfo = new UserHomepageDialog.GroupInfo(
                            jo.getString("usrGroupEventId"), jo.getString("usrGroupName"),
                            jo.getInt("usrGroupMemberCount"));
                    usrGroupList.add(mGroupInfo);
                } catch (Exception ignored) {
                }
            }

            // Profile bundle for refreshListView to read back. The year goes under "year", "year1"
            // or "year2" by imgType so each image type keeps its own paging position; remark is
            // the constructor value and followStatus is written as -1.
            final Bundle b = new Bundle();
            b.putBoolean("isEmpty", false);
            switch (imgType) {
                case 0:
                    b.putString("year", yearInDB);
                    break;
                case 1:
                    b.putString("year1", yearInDB);
                    break;
                case 2:
                    b.putString("year2", yearInDB);
                    break;
            }
            b.putInt("flag", flagInDB);
            b.putString("nickname", nicknameInDB);
            b.putString("remark", remark);
            b.putString("iconUrl", iconUrl);
            b.putString("iconName", iconName);
            b.putBoolean("teenager", teenager);
            b.putString("province", province);
            b.putString("city", city);
            b.putInt("iCareCount", iCare);
            b.putInt("careMeCount", careMe);
            b.putInt("workCount", workCount);
            b.putInt("img1Count", img1Count);
            b.putInt("img2Count", img2Count);
            b.putInt("questionCount", questionCount);
            b.putString("introduce", introduce);
            b.putFloat("money", money);
            b.putInt("beLikeCount", beLikeCount);
            b.putInt("imgBeLikeCount", imgBeLikeCount);
            b.putString("idCardNum", idCardNum);
            b.putInt("searchByPhone", searchByPhone);
            b.putInt("showInMap", showInMap);
            b.putInt("impressionCount", impressionCount);
            b.putString("sex", sex);
            b.putInt("giveReward", giveReward);
            b.putInt("wishListCount", wishListCount);
            b.putInt("ifVerify", ifVerify);
            b.putString("usrTag", usrTag);
            b.putString("ipRegion", ipRegion);
            b.putString("usrPoiIdGaode", myUsrPoiIdGaode);
            b.putInt("inMyBlackList", mJSONObjectParam.getInt("inMyBlackList"));
            b.putInt("IamInBlacklist", mJSONObjectParam.getInt("IamInBlacklist"));
            b.putInt("followStatus", -1);
            b.putInt("mutualCount", mutualCount);
            MyImageInfoHelper.setMyUserInfo2Local(mCommunityActivity, b, myPhoneStr, usrPhoneStr, usrGroupList);

            ArrayList<MyCommunityItemInfo> list = new ArrayList<>();
            // Inside this loop the local imgType is the entry's own type and hides the field;
            // after the loop the field imgType is in use again for the storage calls.
            for (int i = 0; i < mJsonArraySbtt.length(); i++) {
                JSONObject jo = (JSONObject) mJsonArraySbtt.get(i);
                String urlStr = jo.getString("imageUrl");
                int imgType = jo.getInt("type");
                int date = jo.getInt("recUploadImgDate");
                String time = jo.getString("recUploadImgTime");
                String imgNameStr = jo.getString("imageName");
                String comment = jo.getString("comment");
                String c1 = jo.getString("sbttC1");
                String e1 = jo.getString("sbttE1");
                String c2 = jo.getString("sbttC2");
                String e2 = jo.getString("sbttE2");
                String c3 = jo.getString("sbttC3");
                String e3 = jo.getString("sbttE3");
                String reference = jo.getString("refer");
                String address = jo.getString("address");
                int reward = jo.getInt("reward");
                int openCount = jo.getInt("openCount");
                String imgPoiIdGaode = jo.getString("poiGaode");
                String extraImgName0 = jo.getString("extraImgName0");
                String extraImgName1 = jo.getString("extraImgName1");
                String extraImgName2 = jo.getString("extraImgName2");
                String extraImgName3 = jo.getString("extraImgName3");
                String extraImgName4 = jo.getString("extraImgName4");
                String extraImgName5 = jo.getString("extraImgName5");
                String extraImgName6 = jo.getString("extraImgName6");
                String extraImgName7 = jo.getString("extraImgName7");
                String extraImgUrl0 = jo.getString("extraImgUrl0");
                String extraImgUrl1 = jo.getString("extraImgUrl1");
                String extraImgUrl2 = jo.getString("extraImgUrl2");
                String extraImgUrl3 = jo.getString("extraImgUrl3");
                String extraImgUrl4 = jo.getString("extraImgUrl4");
                String extraImgUrl5 = jo.getString("extraImgUrl5");
                String extraImgUrl6 = jo.getString("extraImgUrl6");
                String extraImgUrl7 = jo.getString("extraImgUrl7");
                boolean allowDownload = jo.getBoolean("allowDownload");
                String topic0 = jo.getString("topic0");

                // 把url和图片名称保存下来
                ArrayList<String> imgNameList = new ArrayList<>();
                ArrayList<String> imgUrlList = new ArrayList<>();
                imgNameList.add(imgNameStr);
                imgUrlList.add(urlStr);
                if (!extraImgName0.isEmpty())
                    imgNameList.add(extraImgName0);
                if (!extraImgName1.isEmpty())
                    imgNameList.add(extraImgName1);
                if (!extraImgName2.isEmpty())
                    imgNameList.add(extraImgName2);
                if (!extraImgName3.isEmpty())
                    imgNameList.add(extraImgName3);
                if (!extraImgName4.isEmpty())
                    imgNameList.add(extraImgName4);
                if (!extraImgName5.isEmpty())
                    imgNameList.add(extraImgName5);
                if (!extraImgName6.isEmpty())
                    imgNameList.add(extraImgName6);
                if (!extraImgName7.isEmpty())
                    imgNameList.add(extraImgName7);

                if (!extraImgUrl0.isEmpty())
                    imgUrlList.add(extraImgUrl0);
                if (!extraImgUrl1.isEmpty())
                    imgUrlList.add(extraImgUrl1);
                if (!extraImgUrl2.isEmpty())
                    imgUrlList.add(extraImgUrl2);
                if (!extraImgUrl3.isEmpty())
                    imgUrlList.add(extraImgUrl3);
                if (!extraImgUrl4.isEmpty())
                    imgUrlList.add(extraImgUrl4);
                if (!extraImgUrl5.isEmpty())
                    imgUrlList.add(extraImgUrl5);
                if (!extraImgUrl6.isEmpty())
                    imgUrlList.add(extraImgUrl6);
                if (!extraImgUrl7.isEmpty())
                    imgUrlList.add(extraImgUrl7);

                MySubTitle mMySubTitle = new MySubTitle(0, 0, 0, c1, e1, c2, e2, c3, e3, reference);
                MyCommunityItemInfo mMyCommunityItemInfo = new MyCommunityItemInfo(usrPhoneStr,
                        1, urlStr, imgNameStr, "", "", "", mMySubTitle, date);
                mMyCommunityItemInfo.setTime(time);
                mMyCommunityItemInfo.setLikeCount(jo.getInt("likeCount"));
                mMyCommunityItemInfo.setDiscussCount(jo.getInt("discussCount"));
                mMyCommunityItemInfo.setDecodedComment(comment);
                mMyCommunityItemInfo.setImgType(imgType);
                mMyCommunityItemInfo.setAddress(address);
                mMyCommunityItemInfo.setImgReward(reward);
                mMyCommunityItemInfo.setFirstAuthor(jo.getString("firstAuthor"));
                mMyCommunityItemInfo.setOpenCount(openCount);
                mMyCommunityItemInfo.setPoiIdGaode(imgPoiIdGaode);
                mMyCommunityItemInfo.setImgNameList(imgNameList);
                mMyCommunityItemInfo.setImgUrlList(imgUrlList);
                mMyCommunityItemInfo.setAllowDownload(allowDownload);
                mMyCommunityItemInfo.setTopic0(topic0);
                list.add(mMyCommunityItemInfo);
            }
            // A head fetch replaces the stored images for this user and imgType; a later page
            // appends to them. The rows are then rebuilt from storage on the UI thread through
            // HF_REFRESH_LISTVIEW with arg1 1.
            if (isHead)
                MyImageInfoHelper.setMyImageInfo2Local(mCommunityActivity, list, usrPhoneStr, imgType);
            else
                MyImageInfoHelper.addMyImageInfo2Local(mCommunityActivity, list, usrPhoneStr, imgType);
            Message msg = new Message();
            msg.what = HF_REFRESH_LISTVIEW;
            msg.arg1 = 1;
            mHandler.sendMessage(msg);
        } else if (result.equals("4010")) {
            Message msg = new Message();
            msg.what = HF_REFRESH_LISTVIEW;
            msg.arg1 = 2;
            mHandler.sendMessage(msg);
        }
    }

    /**
     * Runs on the handler's thread and is where worker results reach views. HF_REFRESH_LISTVIEW
     * with arg1 1 rebuilds from storage and hides the spinner, while arg1 2 only hides it;
     * HF_SHOW_CARE_BTN stores both follow flags and draws the buttons only while homePageInfoReady
     * is set.
     */
    @SuppressLint("SetTextI18n")
    private void handleRefreshListView(Message msg) {
        switch (msg.what) {
            case HF_SHOW_LOADING:
                showView(2);
                break;
            case HF_REFRESH_LISTVIEW:// 显示首页数据
                try {
                    if (msg.arg1 == 1) {
                        refreshListView(true);
                    } else if (msg.arg1 == 2)
                        ViewAnimUtil.hideLoading(titleRightButton, 188);
                } catch (Exception ignored) {
                }
                break;
            case HF_SHOW_BIG_ICON:// 显示大头像
                bigIconImgVw.setImageBitmap(mBmpBigIcon);
                break;
            case HF_SHOW_CARE_BTN:// 显示关注按钮或取消关注按钮
                isInMyCareList = msg.arg1;
                isInMyFansList = msg.arg2;
                if (homePageInfoReady)
                    showCareBtn();
                break;
            case HF_CARE_SUCCESSFULLY:// 关注成功
                careFinished(true);
                break;
            case HF_CARE_FAILED:
                careFinished(false);
                break;
            case HF_NO_NET:// 没有网络的时候暂时显示Toast信息
                MyToastUtil.showToast(mCommunityActivity, mCommunityActivity.getString(R.string.network_unusable), screenWidth);
                // Offline, whatever local avatar showBigIcon already read is shown after the
                // toast.
                if (mBmpBigIcon != null)
                    bigIconImgVw.setImageBitmap(mBmpBigIcon);
                break;
            case HF_SHOW_TITLE_ICON:// 显示标题头像
                Bitmap bmp = (Bitmap) msg.obj;
                userIconTitleImgvw.setImageDrawable(PressedButtonUtil.grayButtonDrawableC(bmp, mCommunityActivity));
                break;
            case HF_CARE_LIMITED:
                MyToastUtil.showToast(mCommunityActivity, mCommunityActivity.getString(R.string.care_limited), screenWidth);
                break;
            case PROGRESS_WAIT_VISIBLE:
                mMyProgressDialog.showProgress();
                break;
            case PROGRESS_WAIT_GONE:
                mMyProgressDialog.closeProgressWithMinInterval();
                break;
        }
    }

    /**
     * Holds only a weak reference, so a message still queued after the page is dropped does not
     * keep it alive; once the page is collected, messages are ignored.
     */
    private static class RefreshListViewHandler extends Handler {
        private WeakReference<SubViewHomepage> reference;

        RefreshListViewHandler(SubViewHomepage v) {
            reference = new WeakReference<>(v);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            final SubViewHomepage v = reference.get();
            if (v != null)
                v.handleRefreshListView(msg);
        }
    }

    /**
     * Sends a follow when isInMyCareList is 0 and an unfollow when it is 1. Status "1200" stores
     * the follow status (1 after follow, 0 after unfollow) and, after a follow, reads isMutualFans
     * into isInMyFansList before posting success; "1210" posts HF_CARE_LIMITED and any other
     * status posts failure. isInMyCareList itself is flipped later by careFinished on the UI
     * thread.
     */
    private class CareOrCancelRunnable implements Runnable {
        @Override
        public void run() {
            try {
                boolean acquired;
                // Test and set in one synchronized step: with two quick taps, thread A reads false
                // and takes the lock, thread B reads true and returns without a request.
                synchronized (SubViewHomepage.this) {
                    acquired = !lock;
                    lock = true;
                }
                if (acquired) {
                    String strUrl = "";
                    if (isInMyCareList == 1) {
                        // flag=3 取消关注
                        strUrl = "https://service.example/memory/care?phone=" + myPhoneStr + "&security="
                                + MyAppSecurityUtil.createSecurityKey(myPhoneStr) + "&flag=3&carephone=" + usrPhoneStr;
                    } else if (isInMyCareList == 0) {
                        // flag ＝ 2 加入关注
                        strUrl = "https://service.example/memory/care?phone=" + myPhoneStr + "&security="
                                + MyAppSecurityUtil.createSecurityKey(myPhoneStr) + "&flag=2&carephone=" + usrPhoneStr;
                    }

                    String resultJson = GetDataFromServer.getAesStringFromServer(strUrl);
                    JSONObject mJSONObjectAll = (JSONObject) new JSONObject(resultJson).get("care");
                    String status = mJSONObjectAll.getString("status");
                    if ("1200".equals(status)) {
                        if (isInMyCareList == 0) {
                            isInMyFansList = mJSONObjectAll.getInt("isMutualFans");
                        }
                        // 更新本地我的关注列表
                        if (isInMyCareList == 1) {
                            MyImageInfoHelper.setFollowStatus(mCommunityActivity, myPhoneStr, usrPhoneStr, 0);
                        } else {
                            MyImageInfoHelper.setFollowStatus(mCommunityActivity, myPhoneStr, usrPhoneStr, 1);
                        }
                        mHandler.sendEmptyMessage(HF_CARE_SUCCESSFULLY);
                    } else if ("1210".equals(status)) {
                        mHandler.sendEmptyMessage(HF_CARE_LIMITED);
                    } else
                        mHandler.sendEmptyMessage(HF_CARE_FAILED);
                    // Only the thread that took the lock reaches this point, after its result
                    // message is queued.
                    lock = false;
                }
            } catch (Exception e) {
                lock = false;
            }
        }
    }

    /**
     * Queries follow state with flag 5. Only a non-empty reply with status "1200" posts
     * HF_SHOW_CARE_BTN, carrying isInMyCareList in arg1 and isInMyFansList in arg2; any other
     * reply or exception posts nothing, so the title buttons are not revealed by this query.
     */
    private class GetCareInfoFromSvrRunnable implements Runnable {
        @Override
        public void run() {
            try {
                String strUrl = "https://service.example/memory/care?phone=" + myPhoneStr + "&security="
                        + MyAppSecurityUtil.createSecurityKey(myPhoneStr) + "&flag=5&carephone=" + usrPhoneStr;
                String resultJson = GetDataFromServer.getAesStringFromServer(strUrl);
                if (!resultJson.isEmpty()) {
                    JSONObject mJSONObjectAll = (JSONObject) new JSONObject(resultJson).get("care");
                    String status = mJSONObjectAll.getString("status");
                    if ("1200".equals(status)) {
                        Message msg = new Message();
                        msg.arg1 = mJSONObjectAll.getInt("isInMyCareList");
                        msg.arg2 = mJSONObjectAll.getInt("isInMyFansList");
                        msg.what = HF_SHOW_CARE_BTN;
                        mHandler.sendMessage(msg);
                    }
                }
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Callback handed to UsrHomePageAdapter so it can ask this page to redraw;
     * MyRefreshHomepageListener implements it.
     */
    public interface RefreshHomepageListener {
        public void refresh();
    }

    /**
     * Loads the title icon at the list avatar size. A local file is cached in the activity's
     * memory cache and posted as a round icon; otherwise, when online, the URL with a size and
     * format suffix is downloaded, cached, posted and saved locally as WEBP. Offline with no local
     * file nothing is posted, and a later tap on the empty title icon retries.
     */
    private class GetTitleIconRunnable implements Runnable {
        String titleIconUrl, titleIconName;

        GetTitleIconRunnable(String url, String name) {
            titleIconUrl = url;
            titleIconName = name;
        }

        @Override
        public void run() {
            try {
                Bitmap mBmp = HandleLocalBitmap.getLocalIconBmp(mCommunityActivity, titleIconName, mImgvwUserIconL);

                if (mBmp == null) {
                    if (MyNetWorkUtil.isNetworkAvailable(mCommunityActivity)) {
                        String iconUrl = titleIconUrl + "@s_2,w_" + mImgvwUserIconL + ",h_" + mImgvwUserIconL
                                + ",f_" + "webp" + ",q_100";
                        mBmp = GetDataFromServer.getImageFromServer(iconUrl, mImgvwUserIconL);
                        if (mBmp != null) {
                            mCommunityActivity.getMyIconImageCache().addBitmapToCache(titleIconName, mBmp);
                            Message msg = new Message();
                            msg.what = HF_SHOW_TITLE_ICON;
                            // A mutable copy is rounded for the title, leaving the downloaded
                            // bitmap for the memory cache and the local file.
                            msg.obj = MyBitmapUtil.getRoundIcon(mBmp.copy(mBmp.getConfig(), true), userIconTitleImgvwL);
                            mHandler.sendMessage(msg);
                            HandleLocalBitmap.putIconBmp2Local(mCommunityActivity, mBmp, titleIconName, 1, Bitmap.CompressFormat.WEBP, false);
                        }
                    }
                } else {
                    mCommunityActivity.getMyIconImageCache().addBitmapToCache(titleIconName, mBmp);
                    Message msg = new Message();
                    msg.what = HF_SHOW_TITLE_ICON;
                    msg.obj = MyBitmapUtil.getRoundIcon(mBmp, userIconTitleImgvwL);
                    mHandler.sendMessage(msg);
                }
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Downloads the avatar as PNG at no more than min(width, 1600) px while the progress dialog
     * shows; success posts HF_SHOW_BIG_ICON and saves the bitmap locally under iconName. Offline
     * it posts HF_NO_NET instead. The finally block posts PROGRESS_WAIT_GONE on every path, so the
     * dialog also closes after a failed download.
     */
    private class ShowBigIconRunnable implements Runnable {
        String newIconUrl;
        String iconName;

        ShowBigIconRunnable(String in, String url) {
            iconName = in;
            newIconUrl = url;
        }

        @Override
        public void run() {
            try {
                if (MyNetWorkUtil.isNetworkAvailable(mCommunityActivity)) {
                    mHandler.sendEmptyMessage(PROGRESS_WAIT_VISIBLE);
                    mBmpBigIcon = GetDataFromServer.getImageFromServer(newIconUrl + "@f_" + "png",
                            Math.min((int) (screenWidth * 1.0F), 1600));
                    if (mBmpBigIcon != null) {
                        mHandler.sendEmptyMessage(HF_SHOW_BIG_ICON);
                        HandleLocalBitmap.putIconBmp2Local(mCommunityActivity, mBmpBigIcon, iconName, 1, Bitmap.CompressFormat.WEBP, false);
                    }
                } else
                    mHandler.sendEmptyMessage(HF_NO_NET);
            } catch (Exception ignored) {
            } finally {
                mHandler.sendEmptyMessage(PROGRESS_WAIT_GONE);
            }
        }
    }

    /**
     * Wraps getImgInfoFromSvr: any exception posts HF_REFRESH_LISTVIEW with arg1 2, hiding the
     * spinner and keeping the current rows. Only page loads (isHead false) clear loadingMore,
     * because only MyOnScrollListener sets it.
     */
    private class GetUsrImgInfoFromSvrRunnable implements Runnable {
        private String year;
        private boolean isHead;

        GetUsrImgInfoFromSvrRunnable(String y, boolean ih) {
            year = y;
            isHead = ih;
        }

        @Override
        public void run() {
            try {
                getImgInfoFromSvr(year, isHead);
            } catch (Exception ignored) {
                mHandler.obtainMessage(HF_REFRESH_LISTVIEW, 2, 0).sendToTarget();
            } finally {
                if (!isHead)
                    loadingMore = false;
            }
        }
    }

    private class MyPullToRefreshListener implements PullRefreshLinearLayout.PullToRefreshListener {

        @Override
        public void onRefresh() {
        }

        @Override
        public void onTouchDown() {
        }

        @Override
        public void onTouchMove(MotionEvent event) {
        }

        @Override
        public void onTouchUp() {
        }

        @Override
        public void onStop() {
        }
    }

    private class MyOnScrollListener implements AbsListView.OnScrollListener {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        /**
         * Loads the next page when the list reaches its end: lastItem equals totalItemCount once
         * the final row is on screen, e.g. 5 + 3 = 8 of 8, and the last child's bottom must also
         * match the list's bottom. It runs only for userType 2, online, while storage says more
         * images remain, no page is loading and the last row's type is not 0; the year comes from
         * storage.
         */
        @Override
        public void onScroll(AbsListView listView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            int lastItem = firstVisibleItem + visibleItemCount;
            if (lastItem == totalItemCount && totalItemCount > 0) {
                try {
                    View lastItemView = listView.getChildAt(listView.getChildCount() - 1);
                    if (userType == 2 && lastItemView != null && listView.getBottom() == lastItemView.getBottom()
                            && !MyImageInfoHelper.isImageEnd(mCommunityActivity, myPhoneStr, usrPhoneStr, imgType)
                            && MyNetWorkUtil.isNetworkAvailable(mCommunityActivity)
                            && !loadingMore && mListVwData.get(mListVwData.size() - 1).getItemType() != 0) {
                        String ojYear = MyImageInfoHelper.getLastYear(mCommunityActivity, myPhoneStr, usrPhoneStr, imgType);
                        Thread t = new Thread(new GetUsrImgInfoFromSvrRunnable(ojYear, false));
                        // Set before the thread starts so the next scroll callback, which may come
                        // at once, does not start a second page.
                        loadingMore = true;
                        t.start();
                    }
                } catch (Exception ignored) {
                }
            }
        }
    }

    private class MyClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.commty_subview_homepage_title_back:
                    // The back action depends on where the page was opened from; a fromWhere
                    // outside 2 to 4 does nothing.
                    if (fromWhere == 2)
                        mCommunityActivity.hideSubView();
                    else if (fromWhere == 3)
                        mCommunityActivity.hideMapUserHomePage();
                    else if (fromWhere == 4)
                        mCommunityActivity.hideSubViewSearchCareHomePage();
                    break;
                case R.id.commty_subview_homepage_title_care:
                    // The request runs off the UI thread; an offline tap only shows a toast and
                    // leaves the follow state as it is.
                    if (MyNetWorkUtil.isNetworkAvailable(mCommunityActivity)) {
                        Runnable mCareOrCancelRunnable = new CareOrCancelRunnable();
                        new Thread(mCareOrCancelRunnable).start();
                    } else
                        MyToastUtil.showToast(mCommunityActivity, "网络不可用", screenWidth);
                    break;
                case R.id.commty_subview_homepage_title_chat:
                    // Opens the activity's chat dialog for this user with the icon URL and name
                    // last read by refreshListView or the title listener, then slides the homepage
                    // and title out to the left; SubViewDismissListener brings them back when the
                    // dialog closes.
                    boolean needShowAnim = false;
                    ChatDialog mChatDialog = mCommunityActivity.getChatDialog(needShowAnim);
                    mChatDialog.setEnterFromUserHome(true);
                    mChatDialog.setDismissListener(new SubViewDismissListener());
                    mChatDialog.showDialog(new MyUserInfo(usrPhoneStr, nickName, iconUrl,
                            userIconNameInTitle));
                    if (mMainLyt != null && mTitleLyt != null) {
                        Animation mAnimLeftOut = AnimationUtils.loadAnimation(mCommunityActivity, R.anim.subview_left_out);
                        mMainLyt.startAnimation(mAnimLeftOut);
                        mTitleLyt.setVisibility(View.INVISIBLE);
                        Animation mAnimTitleLeftOut = AnimationUtils.loadAnimation(mCommunityActivity, R.anim.title_left_out);
                        mTitleLyt.startAnimation(mAnimTitleLeftOut);
                    }
                    break;
            }
        }
    }

    private class SubViewDismissListener implements AboutAppDialog.MySubViewDialogDismissListener {

        @Override
        public void onDismiss() {
            // Animations still attached from the slide-out are cleared before the slide-in starts,
            // so the slide-in begins from the layers' own positions.
            if (mMainLyt != null && mTitleLyt != null) {
                mMainLyt.clearAnimation();
                mTitleLyt.clearAnimation();
                Animation mAnimLeftIn = AnimationUtils.loadAnimation(mCommunityActivity, R.anim.subview_left_in);
                mMainLyt.startAnimation(mAnimLeftIn);
                mTitleLyt.setVisibility(View.VISIBLE);
                Animation mAnimTitleLeftIn = AnimationUtils.loadAnimation(mCommunityActivity, R.anim.title_left_in);
                mTitleLyt.startAnimation(mAnimTitleLeftIn);
            }
        }
    }

    /**
     * Holds animLock for the length of a hide animation; at its end, subviewLyt is emptied and
     * subviewFlag set to 7, 12 or 16 for fromWhere 2, 3 or 4.
     */
    private class HideSubVwAnimListener implements AnimationListener {
        @Override
        public void onAnimationStart(Animation animation) {
            animLock = true;
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            subviewLyt.removeAllViews();
            if (fromWhere == 2)
                mCommunityActivity.subviewFlag = 7;
            else if (fromWhere == 3)
                mCommunityActivity.subviewFlag = 12;
            else if (fromWhere == 4)
                mCommunityActivity.subviewFlag = 16;
            animLock = false;
        }
    }

    /**
     * Holds animLock and publishes its flag when a show animation starts; at the end the homepage
     * layer becomes invisible, leaving the overlay, until hideBigIcon or hideBigFilm makes it
     * visible again.
     */
    private class ShowSubViewAnimListener implements AnimationListener {
        int flag;

        ShowSubViewAnimListener(int f) {
            flag = f;
        }

        @Override
        public void onAnimationStart(Animation animation) {
            animLock = true;
            mCommunityActivity.subviewFlag = flag;
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            mainAllLyt.setVisibility(View.INVISIBLE);
            animLock = false;
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    }

    public void setTitleName(String name) {
        mTxtTitle.setText(name);
    }

    /**
     * flag 1 retries the first-page fetch from the no-network hint; flag 2 opens the creation
     * screen for imgType 1 or 2 from the empty-works prompt, and other imgType values do nothing.
     */
    private class RefreshListener implements OnClickListener {
        int flag;

        RefreshListener(int f) {
            flag = f;
        }

        @Override
        public void onClick(View v) {
            if (flag == 1) {
                if (MyNetWorkUtil.isNetworkAvailable(mCommunityActivity)) {
                    Runnable mRunnable = new GetUsrImgInfoFromSvrRunnable("thisyear", true);
                    new Thread(mRunnable).start();
                } else
                    MyToastUtil.showToast(mCommunityActivity, "网络不可用", screenWidth);
            } else if (flag == 2) {
                if (imgType == 1) {
                    mCommunityActivity.intentToFilm3Activity();
                } else if (imgType == 2) {
                    mCommunityActivity.openAlumForImgProcess();
                }
            }
        }
    }

    /**
     * A title icon that never loaded makes a tap retry: the icon URL and name are read again from
     * stored user info and GetTitleIconRunnable starts. Once an icon shows, a tap on a userType 0
     * page opens UsrInfoDialog with the remark, province and city of row 0, the header row
     * refreshListView adds first.
     */
    private class MyTitleIconListener implements OnClickListener {

        @Override
        public void onClick(View v) {
            if (userIconTitleImgvw.getDrawable() == null) {
                Bundle b = MyImageInfoHelper.getMyUserInfoFromLocal(mCommunityActivity, myPhoneStr, usrPhoneStr);
                iconUrl = b.getString("iconUrl");
                userIconNameInTitle = b.getString("iconName");
                Runnable runnable = new GetTitleIconRunnable(iconUrl, userIconNameInTitle);
                new Thread(runnable).start();
            } else {
                if (userType == 0) {// 用户首页的标题点击
                    UsrInfoDialog mUsrInfoDialog = new UsrInfoDialog(mCommunityActivity, usrPhoneStr,
                            10, mListVwData.get(0).getRemark(), 0);
                    mUsrInfoDialog.setProvinceAndCity(mListVwData.get(0).getProvince(), mListVwData.get(0).getCity());
                    mUsrInfoDialog.showDialog();
                }
            }
        }
    }

    /**
     * Redraws UsrHomePageAdapter for the adapter's callback; exceptions thrown here are ignored.
     */
    private class MyRefreshHomepageListener implements RefreshHomepageListener {
        @Override
        public void refresh() {
            try {
                if (MyNetWorkUtil.isNetworkAvailable(mCommunityActivity) && userType == 0) {
                    if (myPhoneStr.equals(usrPhoneStr)) {
                    }
                }
                mLstVwAdapter.notifyDataSetChanged();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Written by getImgInfoFromSvr from the reply's activityFlag (true only for 1) and copied into
     * the activity row by refreshListView; false until the first reply.
     */
    private boolean activityFlag = false;

    /**
     * Reveals the follow layer and styles it from isInMyCareList: 1 gives the unfollow style and
     * marks the page as opened from the care list, 0 gives the follow style and clears that mark,
     * -1 changes neither. The chat button is then set again from whether the activity's chat
     * dialog is showing, which decides its final visibility. The adapter is told the mark and
     * redrawn.
     */
    private void showCareBtn() {
        ViewAnimUtil.showAfterLoadingHide(titleRightLyt, 250, 100);
        if (isInMyCareList == 1) {
            setCareBtnStyle(false);
            isFromCareListItem = true;
            if (isInMyFansList == 1) {// 对方也关注了你
                chatBtn.setVisibility(View.VISIBLE);
            } else
                chatBtn.setVisibility(View.GONE);
        } else if (isInMyCareList == 0) {
            setCareBtnStyle(true);
            isFromCareListItem = false;
            chatBtn.setVisibility(View.GONE);
        }
        if (!mCommunityActivity.getChatDialog(false).isShowing()) {
            chatBtn.setVisibility(View.VISIBLE);
        } else
            chatBtn.setVisibility(View.GONE);
        mLstVwAdapter.setIsFromCareList(isFromCareListItem);
        mLstVwAdapter.notifyDataSetChanged();
    }

    // 为true时显示关注按钮，否则显示取消关注按钮
    private void setCareBtnStyle(boolean b) {
        if (b) {
            careBtn.setTextColor(Color.WHITE);
            careBtn.setBackgroundResource(R.drawable.community_homepage_care_blue_btn_bg);
            careBtn.setText("关注");
        } else {
            careBtn.setTextColor(0xFF999999);
            careBtn.setBackgroundResource(R.drawable.community_homepage_care_btn_bg);
            careBtn.setText("取消关注");
        }
    }

    /**
     * Runs on the UI thread after CareOrCancelRunnable. Success flips isInMyCareList and the
     * button style and, for userType 0, clears the header remark and moves its follower count by
     * one, e.g. 10 becomes 9 after an unfollow; an unfollow also clears the stored remark and
     * refreshes the activity's first list. Online, refreshData2 reloads activity data. Failure
     * only shows a toast and flips nothing.
     */
    private void careFinished(boolean isSuccessful) {
        try {
            if (isSuccessful) {
                if (isInMyCareList == 1) {
                    MyToastUtil.showToast(mCommunityActivity, "取消关注成功", screenWidth);
                    isInMyCareList = 0;
                    setCareBtnStyle(true);
                    chatBtn.setVisibility(View.INVISIBLE);
                    MyImageInfoHelper.setMyRemarkInfo2Local(mCommunityActivity, myPhoneStr, usrPhoneStr, "");
                    mCommunityActivity.refreshList1DataInfo();
                    if (userType == 0) {
                        mListVwData.get(0).setRemark("");
                        mListVwData.get(0).modifyCareMeCount(-1);
                        mLstVwAdapter.setIsFromCareList(false);
                        mLstVwAdapter.notifyDataSetChanged();
                    }
                } else if (isInMyCareList == 0) {
                    MyToastUtil.showToast(mCommunityActivity, "关注成功", screenWidth);
                    isInMyCareList = 1;
                    setCareBtnStyle(false);
                    if (isInMyFansList == 1)
                        chatBtn.setVisibility(View.VISIBLE);
                    else
                        chatBtn.setVisibility(View.GONE);
                    if (userType == 0) {
                        mListVwData.get(0).setRemark("");
                        mListVwData.get(0).modifyCareMeCount(1);
                        mLstVwAdapter.setIsFromCareList(true);
                        mLstVwAdapter.notifyDataSetChanged();
                    }
                }
                if (MyNetWorkUtil.isNetworkAvailable(mCommunityActivity)) {
                    mCommunityActivity.refreshData2(false, 0);
                }
            } else {
                if (isInMyCareList == 1) {
                    MyToastUtil.showToast(mCommunityActivity, "取消关注失败", screenWidth);
                } else if (isInMyCareList == 0) {
                    MyToastUtil.showToast(mCommunityActivity, "关注失败", screenWidth);
                }
            }
            // Whatever was chosen above, the chat button's final visibility follows whether the
            // chat dialog is showing.
            if (!mCommunityActivity.getChatDialog(false).isShowing()) {
                chatBtn.setVisibility(View.VISIBLE);
            } else
                chatBtn.setVisibility(View.GONE);
        } catch (Exception ignored) {
        }
    }

    /**
     * Rebuilds the rows from local storage only and never calls the server. With no stored user
     * info, the no-network hint shows when offline; otherwise the rows stay cleared until the
     * fetch reply calls this again.
     */
    private void refreshListView(boolean ifHideLoadIcon) {
        mListVwData.clear();
        Bundle b = MyImageInfoHelper.getMyUserInfoFromLocal(mCommunityActivity, myPhoneStr, usrPhoneStr);
        boolean isEmpty = b.getBoolean("isEmpty");
        if (isEmpty) {
            if (!MyNetWorkUtil.isNetworkAvailable(mCommunityActivity))
                showView(3);
        } else {
            // For userType 0 the rows are the profile header and a row built with 5; on another
            // user's page a row built with 9 and the question count (teenager) or with 8 and the
            // wish-list count follows, then an activity row. So another user's page has four rows
            // and the viewer's own page two.
            switch (userType) {
                case 0:// 用户首页
                    try {
                        String nicknameInLocal = b.getString("nickname");
                        iconUrl = b.getString("iconUrl");
                        String iconName = b.getString("iconName");
                        String remarkStr = b.getString("remark");
                        int icc = b.getInt("iCareCount");
                        int cmc = b.getInt("careMeCount");
                        String introduce = b.getString("introduce");
                        String province = b.getString("province");
                        String city = b.getString("city");
                        int imgBeLikeCount = b.getInt("imgBeLikeCount");
                        int beLikeCount = b.getInt("beLikeCount");
                        int mutualCount = b.getInt("mutualCount");
                        int impressionCount = b.getInt("impressionCount");
                        String sex = b.getString("sex");
                        int gevReward = b.getInt("giveReward");
                        int wishListCount = b.getInt("wishListCount");
                        int ifVerify = b.getInt("ifVerify");
                        String usrTag = b.getString("usrTag");
                        String usrPoiIdGaode = b.getString("usrPoiIdGaode");
                        String ipRegion = b.getString("ipRegion");
                        boolean teenager = b.getBoolean("teenager");
                        int questionCount = b.getInt("questionCount");

                        // 更新标题头像
                        if (!userIconNameInTitle.equals(iconName)) {
                            userIconNameInTitle = iconName;
                            Bitmap imgIconFromCache = mCommunityActivity.getMyIconImageCache().getImageFromCache(userIconNameInTitle);
                            if (imgIconFromCache != null) {
                                userIconTitleImgvw.setImageDrawable(PressedButtonUtil.grayButtonDrawableC(MyBitmapUtil.getRoundIcon(imgIconFromCache, userIconTitleImgvwL), mCommunityActivity));
                            } else {
                                Runnable runnable = new GetTitleIconRunnable(iconUrl, userIconNameInTitle);
                                new Thread(runnable).start();
                            }
                        }
                        MyCommunityItemInfo info = new MyCommunityItemInfo(
                                usrPhoneStr, 2, "", "", iconUrl, iconName, nicknameInLocal, null, 0);
                        info.setCareCount(icc, cmc);
                        info.setRemark(remarkStr);
                        info.setProvinceAndCity(province, city);
                        info.setTotallyBeLikedCount(beLikeCount);
                        info.setIntroduce(introduce);
                        info.setImpressionCount(impressionCount);
                        info.setGiveReward(gevReward);
                        info.setSex(sex);
                        info.setWishListCount(wishListCount);
                        info.setIfVerify(ifVerify);
                        info.setUsrTag(usrTag);
                        info.setPoiIdGaode(usrPoiIdGaode);
                        info.setMutualCount(mutualCount);
                        mListVwData.add(info);
                        mListVwData.add(new MyCommunityItemInfo(5));

                        if (!myPhoneStr.equals(usrPhoneStr)) {
                            if (teenager) {
                                MyCommunityItemInfo wishListItem = new MyCommunityItemInfo(9, sex);
                                wishListItem.setQuestionCount(questionCount);
                                mListVwData.add(wishListItem);

                            } else {
                                MyCommunityItemInfo wishListItem = new MyCommunityItemInfo(8, sex);
                                wishListItem.setWishListCount(wishListCount);
                                mListVwData.add(wishListItem);
                            }
                            MyCommunityItemInfo activityInfo = new MyCommunityItemInfo(6, sex);
                            activityInfo.setActivityFlag(activityFlag);
                            mListVwData.add(activityInfo);
                        }
                        mLstVwAdapter.notifyDataSetChanged();
                        showView(1);
                        if (ifHideLoadIcon)
                            ViewAnimUtil.hideLoading(titleRightButton, 188);
                        // Once the page shows, the follow state is asked for the title's care button.
                        if (!homePageInfoReady && !myPhoneStr.equals(usrPhoneStr)) {
                            homePageInfoReady = true;
                            new Thread(new GetCareInfoFromSvrRunnable()).start();
                        }
                    } catch (Exception ignored) {
                    }
                    break;
                case 1:
                    iconUrl = b.getString("iconUrl");
                    String iconName = b.getString("iconName");
                    if (!userIconNameInTitle.equals(iconName)) {
                        userIconNameInTitle = iconName;
                        Runnable runnable = new GetTitleIconRunnable(iconUrl, userIconNameInTitle);
                        new Thread(runnable).start();
                    }
                    // The stored image rows for this user and imgType become the list; the title
                    // icon is looked up again only when its name changed.
                    mListVwData = MyImageInfoHelper.getMyImageInfoFromLocal(mCommunityActivity, usrPhoneStr, imgType, mListVwData, null);
                    mLstVwAdapter.notifyDataSetChanged();
                    showView(1);
                    if (ifHideLoadIcon)
                        ViewAnimUtil.hideLoading(titleRightButton, 188);
                    break;
                case 2:
                    // Each pass counts a local read for showView(4); an empty result shows the
                    // create prompt, otherwise the works list fades in.
                    mListVwData = MyImageInfoHelper.getMyImageInfoFromLocal(mCommunityActivity, usrPhoneStr, imgType, mListVwData, null);
                    getDataFromLocalCount++;
                    if (mListVwData.size() == 0) {
                        showView(4);
                    } else {
                        mMyInfoListAdapter.notifyDataSetChanged();
                        showView(1);
                        if (ifHideLoadIcon)
                            ViewAnimUtil.hideLoading(titleRightButton, 188);
                    }
                    break;
            }
        }
    }
}
