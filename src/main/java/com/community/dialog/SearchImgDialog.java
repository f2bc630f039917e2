/*
 * Searches image posts on the server by a typed keyword, a location string, or both, and lists
 * them in a full-screen dialog with a pull-to-refresh list; a fixed-topic mode hides the edit box
 * and adds topic actions. showDialog builds and sizes the views and searches at once if it was
 * given a keyword or address. searchImg starts a worker thread whose runGetImgInfo fetches one
 * page of up to countPerReq items and posts the reply to SearchHandler on the main thread.
 * handleSearchImg drops stale replies, and handleSearchResult parses the JSON into the shared data
 * list that the adapter shows. Scrolling near the end requests the next page from gotMinId with
 * shownKeyWord, and the loading flag stops a new request from starting until the pending one's
 * MSG_FINISH arrives.
 */
package com.community.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.community.adapter.ImagesNearAdapter;
import com.community.appointment.GroupHelper;
import com.community.appointment.StudyDialog;
import com.community.other.GetDataFromServer;
import com.community.other.MyCommunityItemInfo;
import com.pelnoren.subtitle.MySubTitle;
import com.my.control.PullRefreshLinearLayout;
import com.my.control.PullRefreshLinearLayout.PullToRefreshListener;
import com.my.other.MyAppSecurityUtil;
import com.my.other.MyNetWorkUtil;
import com.my.other.MyOnScrollBufferAnimListener;
import com.my.other.MyOnScrollBufferAnimListener.ReachEdgeListener;
import com.my.other.MyToastUtil;
import com.my.other.PhoneSystemUtil;
import com.my.other.PressedButtonUtil;
import com.my.other.VibratorUtil;
import com.my.other.ViewAnimUtil;
import com.melvitro.memory.CommunityActivity;
import com.melvitro.memory.MyApplication;
import com.melvitro.memory.MyApplication.SetShowDialogFlagTimeTask;
import com.melvitro.memory.R;

import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds a Dialog in mDialog instead of extending one. Each showDialog call inflates a new view and
 * a new adapter, but data, the paging fields and the handler stay with this object from one
 * showing to the next.
 */
public class SearchImgDialog {
    private CommunityActivity mActivity;
    /**
     * The user's phone, sent with every request and used as the GroupHelper key together with the
     * topic keyword.
     */
    private String myPhone;
    /**
     * Replaced on every showDialog call. When it is not empty, a search runs even with no keyword,
     * and the encoded address is added to the query.
     */
    private String adressString = "";
    /**
     * Called from MyDismiss on every dismissal; while it is null, nobody is notified.
     */
    private ZoomImgDialog.DialogDismissListener mDialogDismiss = null;
    /**
     * Set to true when the last parsed page held fewer than countPerReq entries. While it is true,
     * the edge listener requests no more pages and onBottom shows the no-more-content toast
     * instead.
     */
    private boolean ifGotAllContent = false;
    /**
     * Set to true in searchImg before the worker starts and reset only when MSG_FINISH is handled.
     * Both steps run on the handler's thread, so a request started while another is pending is
     * simply ignored.
     */
    private boolean loading = false;
    /**
     * Page size sent as the count parameter and also the test for the last page: if 9 are asked
     * for and 7 come back, ifGotAllContent becomes true.
     */
    private final int countPerReq = 9;
    private final int MSG_SHOW_RESULT = 0;
    /**
     * MSG_FINISH is posted from a finally block, so it follows every request whether or not a
     * result message was sent.
     */
    private final int MSG_FINISH = 1;
    /**
     * Holds the imgId of the last entry parsed, which becomes the id of the next-page request. It
     * stays 0 until some page has been parsed, and both paging callbacks skip paging while it is
     * 0; an id of 0 in a request means the first page.
     */
    private int gotMinId = 0;
    /**
     * Keyword of the first page currently listed. Later pages are requested with it.
     */
    private String shownKeyWord = "";
    private ImagesNearAdapter mImagesNearAdapter;
    /**
     * The same list object is handed to every adapter created in showDialog. Page 0 replaces its
     * contents and later pages append, all on the main thread inside the handler callbacks.
     */
    private volatile CopyOnWriteArrayList<MyCommunityItemInfo> data;
    private ListView mListView;
    private PullRefreshLinearLayout mPullLyt;
    /**
     * Assigned only after the dialog is shown. Before that, hideSoftInput fails on the null
     * window, and its catch swallows the error.
     */
    private Window dialogWindow;
    private Dialog mDialog;
    /**
     * Built in the constructor, so it delivers messages on the looper of the thread that created
     * this object.
     */
    private SearchHandler mSearchHandler;
    private ImageButton deleteImgBtn;
    private EditText editSearchPhoneTxt;

    /**
     * These screen metrics are copied from the activity once, in the constructor. Nearly every
     * size below is a fraction of screenWidth, for example 0.045f of 1080 px is 48 px.
     */
    private int screenWidth;
    private int screenHeight;
    private int mResultIconImgVwL;
    private int navigationBarH;
    private int titleH;
    private int titleMarginTop;
    // 话题模式
    private boolean topicFixed = false;
    /**
     * Shown as the title in topic mode and passed on to the topic album dialog.
     */
    private String topicContent = "";

    /**
     * Must run on a thread with a Looper, in practice the UI thread. SearchHandler uses the
     * no-argument Handler constructor, which binds to the calling thread's looper, and its
     * callbacks change views.
     */
    public SearchImgDialog(CommunityActivity activity) {
        mActivity = activity;
        myPhone = mActivity.mUserPhone;
        screenWidth = mActivity.screenWidth;
        screenHeight = mActivity.screenHeight;
        mResultIconImgVwL = activity.mImgvwMyUserIconL;
        navigationBarH = mActivity.navigationBarH;
        titleH = mActivity.titleH;
        titleMarginTop = mActivity.titleMarginTop;
        data = new CopyOnWriteArrayList<MyCommunityItemInfo>();
        mSearchHandler = new SearchHandler(this);
    }

    /**
     * Nothing in this class sets topicFixed back to false. Call this before showDialog, because
     * showDialog reads the flag while it builds and lays out the views.
     */
    public void setTopicFixed(String topic) {
        topicFixed = true;
        topicContent = topic;
    }

    /**
     * Does nothing while MyApplication.isShowingDialog is true. Otherwise it sets the flag, builds
     * the dialog and at the end schedules SetShowDialogFlagTimeTask after 333 ms. If any step
     * throws, the flag is set back to false so later calls are not blocked.
     */
    public void showDialog(boolean showSoftInput, String keyword, String adress) {
        try {
            if (!MyApplication.isShowingDialog) {
                MyApplication.isShowingDialog = true;

                mActivity.setNavigationBarColor(0xffe8e8e8);
                // android6.0+ 状态栏浅色模式
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        Window window = mActivity.getWindow();
                        View decorView = window.getDecorView();
                        int option = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                        // setSystemUiVisibility replaces the whole flag set of the activity's
                        // decor view, so any other system UI flags set there before are cleared.
                        decorView.setSystemUiVisibility(option);
                    }
                } catch (Exception e) {
                }

                float titleTxtVwSize;
                // The top margin shared by the send and left entries is titleMarginTop plus this
                // value; with a 1080 px width it adds 48 px.
                int sendLytMT = (int) (screenWidth * 0.045f);
                adressString = adress;
                // A single listener serves the hide, confirm, left and send views and tells them
                // apart by view id. The keyword it keeps decides whether the left entry opens the
                // study room.
                MyClickListener myClickListener = new MyClickListener(keyword);
                View mView = LayoutInflater.from(mActivity).inflate(R.layout.dialog_search_img, null, true);

                // 右上角二维码
                ImageView view = (ImageView) mView.findViewById(R.id.dialog_search_img_qrc);

                LinearLayout sendLyt = (LinearLayout) mView.findViewById(R.id.dialog_search_img_send_content_lyt);
                sendLyt.setOnClickListener(myClickListener);
                ViewGroup.MarginLayoutParams sendLytParams = (MarginLayoutParams) sendLyt.getLayoutParams();
                // The right margin is 1.8% of the width, about 19 px on a 1080 px screen.
                sendLytParams.setMargins(0, (titleMarginTop + sendLytMT), (int) (screenWidth * 0.018f), 0);
                sendLyt.setLayoutParams(sendLytParams);

                LinearLayout leftLyt = (LinearLayout) mView.findViewById(R.id.dialog_search_img_left_content_lyt);
                if (topicFixed) {
                    mView.setBackgroundColor(0xffe3e3e3);

                    // 右侧发布按钮和文字
                    sendLyt.setVisibility(View.VISIBLE);
                    int sendImgP = (int) (screenWidth * 0.014f);
                    int sendImgM1 = (int) (screenWidth * 0.015f);
                    int sendImgM = (int) (screenWidth * 0.03f);
                    ImageView sendImg = (ImageView) sendLyt.findViewById(R.id.dialog_search_img_send_img);
                    TextView sendTxt = (TextView) sendLyt.findViewById(R.id.dialog_search_img_send_txt);
                    sendImg.setAlpha(0.88f);
                    sendImg.setPadding(sendImgP, sendImgP, sendImgP, sendImgP);

                    // The send icon is a square of 6% of the width, 64 px at 1080 px, with padding
                    // of 1.4% (15 px) on every side.
                    int sendImgL = (int) (screenWidth * 0.060f);
                    MarginLayoutParams sendImgParams = (MarginLayoutParams) sendImg.getLayoutParams();
                    sendImgParams.height = sendImgL;
                    sendImgParams.width = sendImgL;
                    sendImgParams.setMargins(sendImgM1, sendImgM1, sendImgM, sendImgM1);
                    sendImg.setLayoutParams(sendImgParams);

                    titleTxtVwSize = screenWidth * 0.03f;
                    sendTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTxtVwSize);
                    sendTxt.setPadding((int) (screenWidth * 0.0f), 0, (int) (screenWidth * 0.025f), 0);
                    sendTxt.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                    // The send text gets its size and style but is then set to GONE, so only the
                    // icon shows.
                    sendTxt.setVisibility(View.GONE);

                    // 主题话题弹出加群推荐
                    if (MyNetWorkUtil.isNetworkAvailable(mActivity)) {

                        // 弹出公会群推荐
                        if (mActivity.getString(R.string.game_topic).equals(keyword)) {
                            if (!GroupHelper.dialogShowed(mActivity, myPhone, keyword)) {
                                mActivity.showThemeGroupDialog(1);
                                GroupHelper.setDialogShowed(mActivity, myPhone, keyword);
                            }
                        } else if (mActivity.getString(R.string.read_book_topic).equals(keyword)) {
                            if (!GroupHelper.dialogShowed(mActivity, myPhone, keyword)) {
                                mActivity.showThemeGroupDialog(2);
                                GroupHelper.setDialogShowed(mActivity, myPhone, keyword);
                            }
                        } else if (mActivity.getString(R.string.early_sleep_topic).equals(keyword)) {
                            if (!GroupHelper.dialogShowed(mActivity, myPhone, keyword)) {
                                mActivity.showThemeGroupDialog(3);
                                GroupHelper.setDialogShowed(mActivity, myPhone, keyword);
                            }
                        }
                    }

                    // The study-topic left entry is fully styled but ends INVISIBLE. It keeps its
                    // space in the layout, but an invisible view gets no touch events, so its
                    // click handler cannot fire until it is made visible.
                    if (mActivity.getString(R.string.study_topic).equals(keyword)) {
                        // 学习话题左侧入口
                        MarginLayoutParams leftLytParams = (MarginLayoutParams) leftLyt.getLayoutParams();
                        leftLytParams.setMargins(0, (titleMarginTop + sendLytMT), 0, 0);
                        leftLyt.setLayoutParams(leftLytParams);
                        ImageView leftImg = (ImageView) leftLyt.findViewById(R.id.dialog_search_img_left_content_img);
                        int leftImgL = (int) (screenWidth * 0.048f);
                        int leftImgM = (int) (screenWidth * 0.021f);
                        int leftImgSpace = (int) (screenWidth * 0.020f);
                        MarginLayoutParams leftImgParams = (MarginLayoutParams) leftImg.getLayoutParams();
                        leftImgParams.height = leftImgL;
                        leftImgParams.width = leftImgL;
                        leftImgParams.setMargins((int) (screenWidth * 0.035f), leftImgM, (int) (screenWidth * 0.040f),
                                leftImgM);
                        leftImg.setLayoutParams(leftImgParams);
                        // 左侧活动请求二级页面图标
                        leftImg.setImageResource(R.drawable.hot_topic);
                        TextView leftTxTextView = (TextView) leftLyt.findViewById(R.id.dialog_search_img_left_content_txt);
                        leftTxTextView.setPadding((int) (screenWidth * 0.003f), 0, (int) (screenWidth * 0.040f), 0);
                        leftTxTextView.setText(mActivity.getString(R.string.study_room));
                        leftTxTextView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                        titleTxtVwSize = screenWidth * 0.030f;
                        leftTxTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTxtVwSize);
                        leftTxTextView.setTextColor(0xdd887755);

                        // 话题文字
                        leftTxTextView.setText(topicContent);

                        leftLyt.setOnClickListener(myClickListener);
                        leftImg.setImageResource(R.drawable.study_icon);
                        leftImg.setAlpha(0.66f);
                        leftLyt.setVisibility(View.INVISIBLE);
                    }
                }

                LinearLayout mainContainer = (LinearLayout) mView.findViewById(R.id.dialog_search_img_main_container);
                // Hides the keyboard when the first finger touches down anywhere in the main
                // container.
                mainContainer.setOnTouchListener(new TouchViewListener());
                // When PhoneSystemUtil asks for it, the container gets a bottom margin of
                // navigationBarH pixels.
                if (PhoneSystemUtil.needFillBottomLyt(mActivity, screenWidth)) {
                    MarginLayoutParams mainLytParams = (MarginLayoutParams) mainContainer.getLayoutParams();
                    mainLytParams.bottomMargin = mActivity.navigationBarH;
                    mainContainer.setLayoutParams(mainLytParams);
                }

                int hideImgPW = (int) (screenWidth * 0.03f);
                int hideImgPH = (int) (screenWidth * 0.025f);
                ImageView hideImg = (ImageView) mainContainer.findViewById(R.id.dialog_search_img_hide_btn);
                MarginLayoutParams hideImgParams = (MarginLayoutParams) hideImg.getLayoutParams();
                hideImgParams.height = (int) (screenWidth * 0.07f);
                hideImgParams.width = (int) (screenWidth * 0.12f);
                // The hide button is 12% by 7% of the width. Its top margin is titleMarginTop plus
                // 5.5% of the width, and topic mode recomputes it a few lines below.
                hideImgParams.topMargin = titleMarginTop + (int) (screenWidth * 0.055f);
                hideImg.setLayoutParams(hideImgParams);
                hideImg.setPadding(hideImgPW, hideImgPH, hideImgPW, hideImgPH);
                hideImg.setOnClickListener(myClickListener);

                LinearLayout titleLyt = (LinearLayout) mainContainer.findViewById(R.id.dialog_search_img_head_txt_lyt);
                LinearLayout.LayoutParams titleLytParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // In topic mode the title sits left-aligned below the status area and the hide
                // button is removed. Otherwise the title is centered with smaller margins.
                if (topicFixed) {
                    // 隐藏左上角隐藏按钮
                    hideImg.setVisibility(View.GONE);
                    titleLytParams.setMargins((int) (screenWidth * 0.066f), titleMarginTop + (int) (screenWidth * 0.08f), 0, (int) (screenWidth * 0.065f));
                } else {
                    titleLytParams.gravity = Gravity.CENTER_HORIZONTAL;
                    titleLytParams.setMargins(0, (int) (screenWidth * 0.035f), 0, (int) (screenWidth * 0.055f));
                }
                titleLyt.setLayoutParams(titleLytParams);
                int titleIconL = (int) (screenWidth * 0.050f);
                ImageView titleIcon = (ImageView) titleLyt.findViewById(R.id.dialog_search_img_head_topic_icon);
                MarginLayoutParams titleIconParams = (MarginLayoutParams) titleIcon.getLayoutParams();
                titleIconParams.width = titleIconL;
                titleIconParams.height = titleIconL;
                titleIconParams.setMargins(0, 0, (int) (screenWidth * 0.015f), 0);
                titleIcon.setLayoutParams(titleIconParams);
                titleIcon.setAlpha(0.88f);
                if (topicFixed) {
                    hideImgParams.topMargin = titleMarginTop + (int) (screenWidth * 0.050f);
                    hideImg.setLayoutParams(hideImgParams);
                    titleIcon.setVisibility(View.VISIBLE);
                }
                TextView title = (TextView) titleLyt.findViewById(R.id.dialog_search_img_head_txt);
                // The title size follows MyApplication.appTxtSize. For example, setting 2 on a
                // 1080 px width gives 37.8 px, and any value other than 1, 2 or 3 uses the largest
                // step, 3.8%.
                if (MyApplication.appTxtSize == 1) {
                    titleTxtVwSize = screenWidth * 0.033f;
                } else if (MyApplication.appTxtSize == 2) {
                    titleTxtVwSize = screenWidth * 0.035f;
                } else if (MyApplication.appTxtSize == 3) {
                    titleTxtVwSize = screenWidth * 0.037f;
                } else {
                    titleTxtVwSize = screenWidth * 0.038f;
                }
                title.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTxtVwSize);
                title.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                if (topicFixed) {
                    title.setText(topicContent);
                } else {
                    // Without a topic, the title tells a plain keyword search apart from one
                    // started with a location string.
                    if (adress.isEmpty()) {
                        title.setText("搜索内容");
                    } else {
                        title.setText("根据位置搜索内容");
                    }
                }

                int editLytMW = (int) (screenWidth * 0.075f);
                RelativeLayout exitLyt = (RelativeLayout) mainContainer.findViewById(R.id.dialog_search_img_edit_lyt);
                // 去掉 编辑框
                if (topicFixed) {
                    exitLyt.setVisibility(View.GONE);
                }
                MarginLayoutParams exitLytParams = (MarginLayoutParams) exitLyt.getLayoutParams();
                exitLytParams.setMargins(editLytMW, 0, (int) (screenWidth * 0.062f), (int) (screenWidth * 0.045f));
                exitLyt.setLayoutParams(exitLytParams);

                int editIconL = (int) (screenWidth * 0.036f);
                int editIconML = (int) (screenWidth * 0.040f);
                ImageView searchIcon = (ImageView) exitLyt.findViewById(R.id.dialog_search_img_imgvw);
                MarginLayoutParams searchIconParams = (MarginLayoutParams) searchIcon.getLayoutParams();
                searchIconParams.setMargins(editIconML, 0, 0, 0);
                searchIconParams.height = editIconL;
                searchIconParams.width = editIconL;
                searchIcon.setLayoutParams(searchIconParams);
                searchIcon.setPadding(0, 0, 0, 0);
                searchIcon.setAlpha(0.20f);

                int editTxtH = (int) (screenWidth * 0.090f);
                int editNicknameTxtMW = (int) (screenWidth * 0.015f);

                editSearchPhoneTxt = (EditText) exitLyt.findViewById(R.id.dialog_search_img_edittxt);
                MarginLayoutParams editSearchPhoneTxtParams = (MarginLayoutParams) editSearchPhoneTxt
                        .getLayoutParams();
                editSearchPhoneTxtParams.width = (int) (screenWidth * 0.753f);
                editSearchPhoneTxtParams.height = editTxtH;
                editSearchPhoneTxt.setLayoutParams(editSearchPhoneTxtParams);
                // The same four-step size table as the title, with smaller steps, sets the edit
                // text size.
                if (MyApplication.appTxtSize == 1) {
                    titleTxtVwSize = screenWidth * 0.031f;
                } else if (MyApplication.appTxtSize == 2) {
                    titleTxtVwSize = screenWidth * 0.033f;
                } else if (MyApplication.appTxtSize == 3) {
                    titleTxtVwSize = screenWidth * 0.036f;
                } else {
                    titleTxtVwSize = screenWidth * 0.038f;
                }
                editSearchPhoneTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTxtVwSize);
                // The right padding is the box height plus 1.5% of the width, 97 + 16 = 113 px at
                // 1080 px, which keeps typed text out of that strip.
                editSearchPhoneTxt.setPadding((int) (screenWidth * 0.096f), 0, editNicknameTxtMW + editTxtH, 0);

                // 清空输入内容按钮
                int deleteImgBtnP = (int) (screenWidth * 0.018f);
                int deleteImgBtnL = (int) (screenWidth * 0.070f);
                deleteImgBtn = (ImageButton) exitLyt.findViewById(R.id.dialog_search_img_delete_btn);
                MarginLayoutParams deleteImgBtnParams = (MarginLayoutParams) deleteImgBtn.getLayoutParams();
                deleteImgBtnParams.width = deleteImgBtnL;
                deleteImgBtnParams.height = deleteImgBtnL;
                deleteImgBtnParams.rightMargin = (int) (screenWidth * 0.008f);
                deleteImgBtn.setLayoutParams(deleteImgBtnParams);
                deleteImgBtn.setPadding(deleteImgBtnP, deleteImgBtnP, deleteImgBtnP, deleteImgBtnP);
                deleteImgBtn.setImageDrawable(PressedButtonUtil.pressedButtonDrawable2(mActivity,
                        R.drawable.film3_listvw_delete, 1));
                // Setting empty text fires afterTextChanged, which hides this button and clears
                // and hides the result list.
                deleteImgBtn.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        editSearchPhoneTxt.setText("");
                    }
                });

                // 提交搜索内容按钮
                ImageButton confirmBtn = (ImageButton) exitLyt.findViewById(R.id.dialog_search_img_confirm_btn);
                // The confirm button is a square of 6.8% of the width plus a fixed 20 px: at 1080
                // px that is 73 + 20 = 93 px, with padding of 2.6% (28 px).
                int submitL = (int) (screenWidth * 0.068f) + 20;
                int submitP = (int) (screenWidth * 0.026f);
                MarginLayoutParams confirmBtnParams = (MarginLayoutParams) confirmBtn.getLayoutParams();
                confirmBtnParams.width = submitL;
                confirmBtnParams.height = submitL;
                confirmBtnParams.setMargins(0, 0, 0, 0);
                confirmBtn.setLayoutParams(confirmBtnParams);
                confirmBtn.setPadding(submitP, submitP, submitP, submitP);
                confirmBtn.setAlpha(0.7f);
                confirmBtn.setOnClickListener(myClickListener);

                // 搜索结果列表
                RelativeLayout resultLyt = (RelativeLayout) mView.findViewById(R.id.dialog_search_img_result_lyt);
                if (topicFixed) {
                    resultLyt.setBackgroundResource(R.drawable.search_result_bg);
                }
                mPullLyt = (PullRefreshLinearLayout) resultLyt.findViewById(R.id.dialog_search_img_result_container);
                // The list height is the screen height minus 10% of the width in topic mode, or
                // 20% otherwise. For a 1080 x 2340 screen that gives 2232 px or 2124 px.
                int mListViewH = screenHeight - (topicFixed ? ((int) (screenWidth * 0.100f)) : ((int) (screenWidth * 0.200f)));

                // The new adapter wraps the shared data list, so results kept from an earlier
                // showing appear again at once.
                mImagesNearAdapter = new ImagesNearAdapter(mActivity, data);// 列表显示图片数组
                if (topicFixed) {
                    mImagesNearAdapter.setSearchResult(true);
                }
                mListView = (ListView) mPullLyt.findViewById(R.id.dialog_search_img_result_listview);
                mListView.setAdapter(mImagesNearAdapter);
                mListView.setDividerHeight(0);

                // The scroll listener plays the buffer animations on mPullLyt and reports list
                // edges to MyReachEdgeListener, which drives the paging.
                MyOnScrollBufferAnimListener myOnScrollBufferAnimListener = new MyOnScrollBufferAnimListener(mPullLyt);
                myOnScrollBufferAnimListener.setReachEdgeListener(new MyReachEdgeListener());
                mListView.setOnScrollListener(myOnScrollBufferAnimListener);

                MarginLayoutParams mListViewParams = (MarginLayoutParams) mListView.getLayoutParams();
                mListViewParams.height = mListViewH;
                mListView.setLayoutParams(mListViewParams);
                // 下拉刷新监听事件
                mPullLyt.setOnRefreshListener(new MyPullToRefreshListener());
                // Topic mode hides the header with 3% of the width, turns off the pull feel tuning
                // and pop-back, and uses an empty loading icon. The header mode is the same in
                // both branches.
                if (topicFixed) {
                    mPullLyt.setHideHeaderHeight((int) (screenWidth * 0.030f));
                    mPullLyt.setHeadMode(5, screenWidth, mListViewH);
                    mPullLyt.setOptimizePullFeel(false);
                    mPullLyt.setLoadingIconResource(R.drawable.empty);
                    mPullLyt.setIfPopBack(false);
                } else {
                    mPullLyt.setHeadMode(5, screenWidth, mListViewH);
                }

                editSearchPhoneTxt.addTextChangedListener(new EditChangedListener());
                editSearchPhoneTxt.setOnEditorActionListener(new MyOnEditorActionListener());

                // Touching outside and the back key both dismiss the dialog, and every dismissal
                // reaches MyDismiss.
                mDialog = new Dialog(mActivity, R.style.subview_dialog);
                mDialog.setContentView(mView);
                mDialog.setOnDismissListener(new MyDismiss());
                mDialog.setCanceledOnTouchOutside(true);
                mDialog.setCancelable(true);
                mDialog.show();

                dialogWindow = mDialog.getWindow();
                WindowManager.LayoutParams lp = dialogWindow.getAttributes();
                // The window is screenWidth pixels wide and full height.
                lp.width = screenWidth;
                lp.height = WindowManager.LayoutParams.MATCH_PARENT;
                // The keyboard is kept hidden when the window opens, and pan mode moves the
                // content instead of resizing it when the keyboard appears.
                dialogWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
                        | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
                dialogWindow.setAttributes(lp);
                // 透明状态栏
                try {
                    // From Lollipop on, the dialog draws its own system bar backgrounds: its
                    // content extends under a fully transparent status bar with dark icons, and
                    // the navigation bar is translucent.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        // 清除 FLAG_TRANSLUCENT_STATUS flag:
                        dialogWindow.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                        // 添加 FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag 到 window:
                        dialogWindow.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                        // 内容延伸到状态栏，状态栏浅色模式
                        int option = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
                        dialogWindow.getDecorView().setSystemUiVisibility(option);
                        dialogWindow.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                        dialogWindow.setStatusBarColor(0x00000000);
                    }
                } catch (Exception e) {
                }

                dialogWindow.setWindowAnimations(R.style.dialogWindowAnim13);
                // Focus is taken at once, and the keyboard is requested 300 ms later on the
                // EditText's message queue, after the window has been shown.
                if (showSoftInput) {
                    editSearchPhoneTxt.requestFocus();
                    editSearchPhoneTxt.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            InputMethodManager imm = (InputMethodManager) mActivity
                                    .getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.showSoftInput(editSearchPhoneTxt, InputMethodManager.SHOW_IMPLICIT);
                        }

                    }, 300);
                }

                // 有关键词或地址时直接搜索
                if ((!keyword.isEmpty()) || (!adressString.isEmpty())) {
                    if (!keyword.isEmpty()) {
                        editSearchPhoneTxt.setText(keyword);
                        editSearchPhoneTxt.setSelection(keyword.length());
                    }
                    searchImg(0);
                }
                MyApplication.SHOW_DIALOG_FLAG_TIMER.schedule(new SetShowDialogFlagTimeTask(), 333);
            }
        } catch (Exception e) {
            // Clears the guard flag so a failed build does not block later calls to showDialog.
            MyApplication.isShowingDialog = false;
        }

    }

    // 对话框消失时回调
    public void setDialogDismissListener(ZoomImgDialog.DialogDismissListener mDialogDismiss) {
        // Stores the listener that MyDismiss calls when the dialog is closed.
        this.mDialogDismiss = mDialogDismiss;
    }

    /**
     * Clearing the box empties and hides the results. Because handleSearchImg compares the box
     * text, or checks the list is not empty for later pages, the reply of a request still in
     * flight is then dropped as well.
     */
    private class EditChangedListener implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        /**
         * Runs after every change, including the setText calls from showDialog and the delete
         * button, so filling in a keyword also shows the delete button.
         */
        @Override
        public void afterTextChanged(Editable s) {
            try {
                String content = editSearchPhoneTxt.getText().toString();
                // 编辑框没内容时隐藏删除按钮
                if (content.isEmpty()) {
                    // 删除按钮
                    ViewAnimUtil.animAppearOrHide(mActivity, deleteImgBtn, 0);
                    // 清空之前的内容
                    data.clear();
                    mImagesNearAdapter.notifyDataSetChanged();
                    mPullLyt.setVisibility(View.INVISIBLE);
                } else {
                    ViewAnimUtil.animAppearOrHide(mActivity, deleteImgBtn, 1);
                }
            } catch (Exception e) {

            }
        }
    };

    /**
     * Uses the IMM service obtained through the application context and the token of the dialog's
     * decor view. It runs after an accepted reply and on touches, and any failure is ignored.
     */
    private void hideSoftInput() {
        try {
            InputMethodManager imm = (InputMethodManager) mActivity.getApplicationContext().getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(dialogWindow.getDecorView().getWindowToken(), 0);
        } catch (Exception e) {
        }
    }

    /**
     * An id of 0 starts a new search with the trimmed box text. Any other id asks for the page
     * after that imgId using shownKeyWord. For example, after a search for cat, typing dog without
     * submitting and then scrolling still loads more cat results.
     */
    private void searchImg(int id) {
        try {
            String keyWord = id == 0 ? editSearchPhoneTxt.getEditableText().toString().trim() : shownKeyWord;
            // A blank keyword is allowed when an address is set, which gives a location-only
            // search.
            if (keyWord.trim().isEmpty() && adressString.isEmpty()) {
                // 没有关键词和地址时不请求
                return;
            } else if (loading) {
                // 请求中暂时不请求
                return;
            }
            // 没有在请求中，发起请求
            loading = true;
            // Each accepted call starts its own thread, and getImgInfoRunnable reaches this object
            // only through a weak reference.
            new Thread(new getImgInfoRunnable(keyWord, id, this)).start();

        } catch (Exception e) {
        }
    }

    /**
     * Runs on the worker thread. It builds a GET query with the phone, a security key, the
     * URL-encoded keyword, the id cursor, the page size and fixed video, decode and type values,
     * plus the encoded address when there is one. Any exception or OutOfMemoryError means no
     * result message is sent, but the finally block still sends MSG_FINISH.
     */
    private void runGetImgInfo(String keyWord, int id) {
        try {
            String resultJson;
            String strUrl;
            strUrl = "https://app-server.example/memory/search_img?phone=" + myPhone + "&" + "security" + "="
                    + (MyAppSecurityUtil.createSecurityKey(myPhone)) + "&" + "keyword" + "="
                    + (URLEncoder.encode(keyWord, "UTF-8")) + "&" + "video" + "=" + "1" + "&" + "id" + "=" + id + "&"
                    + "count" + "=" + countPerReq + "&" + "decode" + "=" + "1"
                    + (adressString.isEmpty() ? "" : ("&adress=" + URLEncoder.encode(adressString, "UTF-8")))
                    + "&" + "type" + "=" + "1";
            resultJson = GetDataFromServer.getAesStringFromServer(strUrl);

            // 结果交给主线程，由主线程检查编辑框内容是否改变
            Message msg = new Message();
            msg.what = MSG_SHOW_RESULT;
            msg.arg1 = id;
            msg.obj = resultJson;
            msg.getData().putString("keyWord", keyWord);
            mSearchHandler.sendMessage(msg);
        } catch (Exception e) {
        } catch (OutOfMemoryError e) {
        } finally {
            // 请求结束，解除请求中标记
            mSearchHandler.sendEmptyMessage(MSG_FINISH);
        }
    }

    /**
     * Static, and holding only a weak reference, so queued messages do not keep the dialog object
     * alive. If the object has already been collected, its messages are dropped.
     */
    private static class SearchHandler extends Handler {

        // 持有弱引用SearchImgDialog,GC回收时会被回收掉.
        private WeakReference<SearchImgDialog> reference;

        SearchHandler(SearchImgDialog dialog) {
            reference = new WeakReference<SearchImgDialog>(dialog);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            SearchImgDialog dialog = reference.get();
            if (dialog != null) {
                dialog.handleSearchImg(msg);
            }
        }
    }

    /**
     * Runs on the handler's looper thread. Only MSG_FINISH clears the loading flag, so a reply
     * that is rejected here still lets the next request go ahead.
     */
    private void handleSearchImg(Message msg) {
        try {
            switch (msg.what) {
            case MSG_SHOW_RESULT:
                String keyWord = msg.getData().getString("keyWord");
                // 请求结束时检查编辑框内容是否改变，是则不显示结果
                if (msg.arg1 == 0 ? editSearchPhoneTxt.getEditableText().toString().trim().equals(keyWord)
                        : !data.isEmpty()) {
                    if (msg.arg1 == 0) {
                        // shownKeyWord changes only when a first page is accepted, so later pages
                        // keep following the accepted query.
                        shownKeyWord = keyWord;
                    }
                    handleSearchResult(String.valueOf(msg.obj), msg.arg1);
                    hideSoftInput();
                }
                break;
            case MSG_FINISH:
                loading = false;
                break;
            default:
                break;
            }
        } catch (Exception e) {
        }

    }

    /**
     * Expects a searchImg object holding status and imgList. On a status other than the accepted
     * code, a missing key or bad JSON, it clears all items, including earlier pages, hides the
     * list and shows a no-results toast.
     */
    private void handleSearchResult(String result, int fromId) {
        try {
            JSONObject mJSONObjectAll = new JSONObject(result);
            mJSONObjectAll = (JSONObject) mJSONObjectAll.get("searchImg");
            if (("6300").equals(mJSONObjectAll.getString("status"))) {
                // 首次请求先清空旧结果
                if (fromId == 0) {
                    data.clear();
                }
                JSONArray imgList = mJSONObjectAll.getJSONArray("imgList");
                // For example, 9 entries leave paging on, while 0 to 8 entries mark the end of the
                // results.
                if (imgList.length() < countPerReq) {
                    // 已经取完所有数据了
                    ifGotAllContent = true;
                } else {
                    ifGotAllContent = false;
                }

                // Each key below is read with a strict getter that throws when the key is missing.
                // One malformed entry therefore ends the loop in the catch, which also clears the
                // entries already added from this page.
                for (int i = 0; i < imgList.length(); i++) {
                    int date;
                    int imgType;
                    String phone;
                    String nickName;
                    String iconUrl;
                    String time;
                    String iconName;
                    MySubTitle mMySubTitle = null;

                    // 图片资料信息
                    JSONObject jo = imgList.getJSONObject(i);
                    phone = jo.getString("phone");
                    int id = jo.getInt("imgId");
                    // Overwritten for every entry, so after the loop it holds the imgId of the
                    // last entry in the page, which is the cursor for the next request.
                    gotMinId = id;
                    nickName = jo.getString("nickname");
                    // An empty nickname is replaced with a fixed default name.
                    if (nickName.isEmpty()) {
                        nickName = "memory";
                    }

                    date = jo.getInt("recUploadImgDate");
                    time = jo.getString("recUploadImgTime");
                    iconName = jo.getString("iconName");
                    iconUrl = jo.getString("iconUrl");

                    String sex = jo.getString("sex");
                    String provinceStr = jo.getString("province");
                    String cityStr = jo.getString("city");
                    String introduce = jo.getString("introduce");
                    int likeNum = jo.getInt("likeCount");
                    int discussNum = jo.getInt("discussCount");
                    String address = jo.getString("address");
                    String comment = jo.getString("comment");
                    String imgNameStr = jo.getString("imageName");
                    String urlStr = jo.getString("imageUrl");
                    String poiIdGaode = jo.getString("poiGaode");
                    imgType = jo.getInt("type");
                    boolean haveFollowed = jo.getBoolean("haveFollowed");
                    boolean allowDownload = jo.getBoolean("allowDownload");
                    int fansCount = jo.getInt("fansCount");
                    long onlineGap = jo.getLong("onlineGap");

                    String extraImgName0;
                    String extraImgName1;
                    String extraImgName2;
                    String extraImgName3;
                    String extraImgName4;
                    String extraImgName5;
                    String extraImgName6;
                    String extraImgName7;

                    String extraImgUrl0;
                    String extraImgUrl1;
                    String extraImgUrl2;
                    String extraImgUrl3;
                    String extraImgUrl4;
                    String extraImgUrl5;
                    String extraImgUrl6;
                    String extraImgUrl7;

                    String topic0;

                    extraImgName0 = jo.getString("extraImgName0");
                    extraImgName1 = jo.getString("extraImgName1");
                    extraImgName2 = jo.getString("extraImgName2");
                    extraImgName3 = jo.getString("extraImgName3");
                    extraImgName4 = jo.getString("extraImgName4");
                    extraImgName5 = jo.getString("extraImgName5");
                    extraImgName6 = jo.getString("extraImgName6");
                    extraImgName7 = jo.getString("extraImgName7");
                    extraImgUrl0 = jo.getString("extraImgUrl0");
                    extraImgUrl1 = jo.getString("extraImgUrl1");
                    extraImgUrl2 = jo.getString("extraImgUrl2");
                    extraImgUrl3 = jo.getString("extraImgUrl3");
                    extraImgUrl4 = jo.getString("extraImgUrl4");
                    extraImgUrl5 = jo.getString("extraImgUrl5");
                    extraImgUrl6 = jo.getString("extraImgUrl6");
                    extraImgUrl7 = jo.getString("extraImgUrl7");

                    topic0 = jo.getString("topic0");
                    // The main image comes first, then each non-empty extra from 0 to 7 in order.
                    // Names and URLs are filtered separately, so each list holds between 1 and 9
                    // items.
                    ArrayList<String> imgNameList = new ArrayList<String>();
                    ArrayList<String> imgUrlList = new ArrayList<String>();
                    imgNameList.add(imgNameStr);
                    imgUrlList.add(urlStr);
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
                    // Every item gets a MySubTitle built only from zeros and empty strings.
                    mMySubTitle = new MySubTitle(0, 0, 0, "", "", "", "", "", "", "");
                    MyCommunityItemInfo mMyCommunityItemInfo = new MyCommunityItemInfo(phone, 1, urlStr, imgNameStr,
                            iconUrl, iconName, nickName, mMySubTitle, date);
                    mMyCommunityItemInfo.setLikeInfo(0, jo.getInt("likeCount"), false);
                    mMyCommunityItemInfo.setDiscussCount(jo.getInt("discussCount"));
                    mMyCommunityItemInfo.setProvinceAndCity(provinceStr, cityStr);
                    mMyCommunityItemInfo.setTime(time);
                    mMyCommunityItemInfo.setDecodedComment(comment);
                    mMyCommunityItemInfo.setFirstAuthor(phone);
                    mMyCommunityItemInfo.setImgType(imgType);
                    mMyCommunityItemInfo.setAddress(address);
                    mMyCommunityItemInfo.setSex(sex);
                    mMyCommunityItemInfo.setIntroduce(introduce);
                    mMyCommunityItemInfo.setImgNameList(imgNameList);
                    mMyCommunityItemInfo.setImgUrlList(imgUrlList);
                    mMyCommunityItemInfo.setAllowDownload(allowDownload);
                    mMyCommunityItemInfo.setTopic0(topic0);
                    mMyCommunityItemInfo.setPoiIdGaode(poiIdGaode);
                    // The boolean follow state is stored as 1 or 0.
                    mMyCommunityItemInfo.setHaveFollow(haveFollowed ? 1 : 0);
                    // 如果是社区推荐地址id, 做个标记
                    if (mActivity.getRecommendPoiGaodeIdList().contains(poiIdGaode)) {
                        mMyCommunityItemInfo.setIfPoiRecommend(true);
                    }
                    mMyCommunityItemInfo.setFansCount(fansCount);
                    mMyCommunityItemInfo.setOnlineGap(onlineGap);
                    data.add(mMyCommunityItemInfo);
                }
                if (data.size() > 0) {
                    mImagesNearAdapter.notifyDataSetChanged();
                    // The fade-in over 300 ms runs only when the list was hidden, so appending a
                    // page does not flash the list.
                    if (mPullLyt.getVisibility() != View.VISIBLE) {
                        mPullLyt.setVisibility(View.VISIBLE);
                        AlphaAnimation animation = new AlphaAnimation(0, 1);
                        animation.setDuration(300);
                        mPullLyt.startAnimation(animation);
                    }
                    mPullLyt.refreshPull();
                    // Only a first page scrolls back to the top; later pages keep the scroll
                    // position.
                    if (fromId == 0) {
                        mListView.setSelection(0);
                    }
                } else {
                    data.clear();
                    mImagesNearAdapter.notifyDataSetChanged();
                    mPullLyt.setVisibility(View.INVISIBLE);
                    MyToastUtil.showToast(mActivity, "没有搜到相关内容", screenWidth);
                }
            } else {
                // A status mismatch also drops pages shown earlier, even when the reply was for a
                // later page.
                data.clear();
                mImagesNearAdapter.notifyDataSetChanged();
                mPullLyt.setVisibility(View.INVISIBLE);
                MyToastUtil.showToast(mActivity, "没有搜到相关内容", screenWidth);
            }
        } catch (Exception e) {

            data.clear();
            mImagesNearAdapter.notifyDataSetChanged();
            mPullLyt.setVisibility(View.INVISIBLE);
            MyToastUtil.showToast(mActivity, "没有搜到相关内容", screenWidth);
        }
    }

    /**
     * Keeps the keyword and id fixed when searchImg ran, so later edits to the box do not change
     * the request.
     */
    private static class getImgInfoRunnable implements Runnable {

        private String keyWord;
        private int id;

        private WeakReference<SearchImgDialog> reference;

        private getImgInfoRunnable(String keyWord, int id, SearchImgDialog dialog) {
            this.keyWord = keyWord;
            this.id = id;
            reference = new WeakReference<SearchImgDialog>(dialog);
        }

        @Override
        public void run() {
            reference.get().runGetImgInfo(keyWord, id);
        }
    }

    /**
     * A click reaching a view id other than the four handled here does nothing.
     */
    private class MyClickListener implements OnClickListener {

        String keyword;

        MyClickListener(String keyword) {
            this.keyword = keyword;
        }

        @Override
        public void onClick(View v) {
            try {
                switch (v.getId()) {
                // After dismissal, mDialog is set to null, which makes the topic-mode pull handler
                // skip its own dismiss call.
                case R.id.dialog_search_img_hide_btn:// 关闭对话框
                    mDialog.dismiss();
                    mDialog = null;
                    break;
                // Vibrates, then searches for the first page of the box text; if a request is
                // still pending, the search is ignored.
                case R.id.dialog_search_img_confirm_btn:// 搜索
                    new VibratorUtil(mActivity).startVibrator();
                    searchImg(0);
                    break;
                // Only the study topic does something here: with a network it opens StudyDialog,
                // otherwise it shows a network toast. Any other keyword leaves the click with no
                // effect.
                case R.id.dialog_search_img_left_content_lyt:
                    new VibratorUtil(mActivity).startVibrator();
                    if (mActivity.getString(R.string.study_topic).equals(keyword)) {
                        if (MyNetWorkUtil.isNetworkAvailable(mActivity)) {
                            // 自习室弹出窗口
                            StudyDialog mActivityListDialog = new StudyDialog(mActivity);
                            mActivityListDialog.showDialog();
                        } else {
                            MyToastUtil.showToast(mActivity, mActivity.getString(R.string.network_unusable),
                                    screenWidth);
                        }
                    }
                    break;
                case R.id.dialog_search_img_send_content_lyt:
                    // 弹出话题图片
                    new VibratorUtil(mActivity).startVibrator();
                    // The listener passed to the album dialog reruns the first-page search when
                    // the album dialog calls refresh.
                    mActivity.enterTopicMyAlbumDialog(topicContent, new MyRefreshSearchImgListenr());
                    break;
                }
            } catch (Exception e) {

            }

        }
    }

    /**
     * Forwards every dismissal, whether from the hide button, back, an outside touch or a
     * pull-down, to mDialogDismiss. The result list and paging state are kept across dismissal.
     */
    private class MyDismiss implements DialogInterface.OnDismissListener {

        @Override
        public void onDismiss(DialogInterface dialog) {
            if (null != mDialogDismiss) {
                mDialogDismiss.dismiss();
            }
        }
    }

    private class MyOnEditorActionListener implements OnEditorActionListener {

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // The keyboard's search action starts the same first-page search as the confirm
            // button, without vibration. It returns true to consume the action, and other actions
            // fall through to default handling.
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {// 点击搜索按钮
                searchImg(0);
                return true;
            }
            return false;
        }
    }

    private class MyPullToRefreshListener implements PullToRefreshListener {

        /**
         * Only topic mode reacts to a completed pull, by closing the dialog; in normal mode the
         * pull reloads nothing.
         */
        @Override
        public void onRefresh() {
            // 话题模式下拉时关闭对话框
            if (topicFixed && mDialog != null) {
                mDialog.dismiss();
            }
        }

        @Override
        public void onTouchDown() {
            hideSoftInput();
        }

        @Override
        public void onTouchMove(MotionEvent event) {
            hideSoftInput();
        }

        @Override
        public void onTouchUp() {
        }

        @Override
        public void onStop() {
        }
    }

    private class MyReachEdgeListener implements ReachEdgeListener {

        @Override
        public void onScrollStateChanged(int scrollState) {

        }

        @Override
        public void head(AbsListView listView, int firstVisibleItem, int visibleItemCount,
                int totalItemCount) {
        }

        @Override
        public void tail(AbsListView listView, int firstVisibleItem, int visibleItemCount,
                int totalItemCount) {
        }

        /**
         * Prefetches the next page before the true bottom is reached. With no network, the warning
         * appears only when more than one page (over 9 items) is shown, so a short list stays
         * quiet.
         */
        @Override
        public void onNextToLast() {
            if (!ifGotAllContent) {
                if (MyNetWorkUtil.isNetworkAvailable(mActivity)) {
                    // gotMinId is 0 until a page has been parsed, so no page request is made
                    // before a first result has arrived.
                    if (gotMinId > 0) {
                        searchImg(gotMinId);
                    }
                } else {
                    if (data.size() > 9) {
                        MyToastUtil.showToast(mActivity, mActivity.getString(R.string.network_unusable), screenWidth);
                    }
                }
            }
        }

        /**
         * Plays the bounce and then either reports the end, again only when more than 9 items are
         * listed, or asks for the next page like onNextToLast. Unlike onNextToLast, it always
         * warns when the network is unavailable.
         */
        @Override
        public void onBottom(int speedLast) {
            mPullLyt.bufferAnimUp(speedLast);
            if (ifGotAllContent) {
                if (data.size() > 9) {
                    MyToastUtil.showToast(mActivity, mActivity.getString(R.string.no_more_content), screenWidth);
                }
            } else {
                if (MyNetWorkUtil.isNetworkAvailable(mActivity)) {
                    if (gotMinId > 0) {
                        searchImg(gotMinId);
                    }
                } else {
                    MyToastUtil.showToast(mActivity, mActivity.getString(R.string.network_unusable), screenWidth);
                }
            }
        }

        @Override
        public void onTop(int speedFirst) {
            mPullLyt.bufferAnimDown(speedFirst);
        }
    }

    private class TouchViewListener implements OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
            // 第一个手指按下
            case MotionEvent.ACTION_DOWN:
                hideSoftInput();
                break;
            }
            // Returning false leaves the touch unconsumed, so the container's children still get
            // the event after the keyboard is hidden.
            return false;
        }

    }

    /**
     * Implemented by MyRefreshSearchImgListenr and handed to the topic album dialog, so that
     * dialog can ask this one to search again after a picture is published.
     */
    public interface RefreshSearchImgListenr {

        // 发布了图片，刷新搜索结果
        void refresh();

    }

    class MyRefreshSearchImgListenr implements RefreshSearchImgListenr {

        @Override
        public void refresh() {
            try {
                searchImg(0);
            } catch (Exception e) {
            }
        }
    }
}
