/*
 * Shows the signed-in user's own activities in a full-screen dialog, loaded page by page from the
 * server. Each fetch runs on a background thread and posts its JSON to a main-thread Handler,
 * which parses it into the list shared with the adapter, sorts it, redraws it and shows the dialog
 * after the first successful load. The list, the paging cursor fromMinId and the flags
 * refreshFlag, gettingMore and ifGotAllContent are shared by the worker threads, the Handler and
 * the scroll and pull-refresh listeners. showDialog must run first: it builds the views and starts
 * the load from id 0. Pull-to-refresh reloads from id 0, reaching the bottom loads the next page,
 * and dismissing restores the navigation bar and detaches the socket listener.
 */
package com.community.appointment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.community.chat.MySocketClient;
import com.community.dialog.AboutAppDialog;
import com.community.dialog.SelectSexDialog;
import com.community.other.GetDataFromServer;
import com.community.other.MyImageInfoHelper;
import com.community.other.MyUserInfo;
import com.my.control.PullRefreshLinearLayout;
import com.my.other.MyAppSecurityUtil;
import com.my.other.MyNetWorkUtil;
import com.my.other.MyOnScrollBufferAnimListener;
import com.my.other.MyToastUtil;
import com.my.other.NotificationManagerUtils;
import com.my.other.PhoneSystemUtil;
import com.my.other.PressedButtonUtil;
import com.my.other.ViewAnimUtil;
import com.melvitro.memory.CommunityActivity;
import com.melvitro.memory.MyApplication;
import com.melvitro.memory.R;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyActivityListDailog {
    /**
     * Milliseconds the pull-refresh Timer waits before clearing a refreshFlag that is still set
     * and closing the pull header.
     */
    private final int refreshTimeout = 5000;//下拉刷新在5秒中内 ,超时失败
    /**
     * Set at the start of every fetch and cleared by each worker's finally block or by the
     * timeout; if it is false once the server answers, refreshAcivityData drops that answer.
     */
    private volatile boolean refreshFlag = false;//表示下拉刷新有没刷新
    /**
     * The autoIncrementId of the last element of the latest page, sent as the id of the next
     * load-more request; id 0 always means a reload from the start.
     */
    private int fromMinId = 0;//获取数据id起始点
    /**
     * Set only when a page comes back with no events; reset by every reload with id 0.
     */
    private volatile boolean ifGotAllContent = false;//是否已获取全部数据
    /**
     * Stops load-more threads from overlapping; it is cleared on the main thread by
     * MSG_GET_MORE_FINISHED whether the load worked or not.
     */
    private volatile boolean gettingMore = false;//是否正在获取更多数据
    /**
     * Sent as the page size, and also the smallest list size at which the "no more content" toast
     * may appear.
     */
    private final int countEveryTime = 15;//每次获取的单据数不超过该数量
    /**
     * Message codes that MyHandler passes to handleMy on the main thread.
     */
    private final int MSG_SHOW_TOAST = 1;
    private final int MSG_GET_ACTIVITY_INFO_SUCCESSFULLY = 2;
    private final int MSG_FINISH_REFRESH = 3;
    private final int MSG_GET_ACTIVITY_INFO_FAILED = 4;
    private final int MSG_GET_MORE_FINISHED = 5;
    private final int MSG_RELOAD_FINISHED = 6;
    private View mView;
    private CommunityActivity mActivity;
    private CommunityActivity.LeftOutListener mLeftOutListener = null;
    private SubviewAppointmentMap.RefreshMap mRefreshMap = null;
    private ActivityInfoAdapter mAdapter;
    /**
     * The same instance is held by the adapter, so loadEventInfo changes it in place and
     * refreshData only has to notify the adapter.
     */
    private volatile ArrayList<MyActivityInfo> mListVwData;//activity列表数据
    private PullRefreshLinearLayout mPullLyt;
    private RelativeLayout mainLyt;
    private RelativeLayout innerTitleLyt;
    private LinearLayout noActivityLyt;
    private ImageView loadingImgVw;
    private MyHandler myHandler;//消息处理
    /**
     * Navigation bar color put back on dismiss, or when the first load ends without the dialog
     * ever being shown.
     */
    private int outerNavigationBarColor = 0xfff5f5f5;
    private int screenWidth;//屏幕宽
    private int screenHeight;//屏幕高
    private int titleH;
    private int titleMarginTop;
    private String myPhone;
    private long showHintTs = 0;//上次显示"没有更多内容"提示的时间,用于限制提示频率
    private Dialog mDialog = null;
    /**
     * Becomes true once the dialog has been shown; showDialogAnim will not show it again, and
     * MSG_RELOAD_FINISHED undoes the setup only while it is still false.
     */
    private boolean dialogShowed = false;
    private MySocketClient mySocketClient;

    /**
     * Copies the screen metrics, the phone and the socket client from the activity. The
     * no-argument Handler constructor binds to the calling thread's Looper, so the object must be
     * built on the main thread.
     */
    public MyActivityListDailog(CommunityActivity activity) {
        this.mActivity = activity;
        this.screenWidth = mActivity.screenWidth;
        this.screenHeight = mActivity.screenHeight;
        this.titleH = mActivity.titleH;
        this.myPhone = mActivity.mUserPhone;
        this.titleMarginTop = mActivity.titleMarginTop;
        myHandler = new MyHandler(this);
        mySocketClient = mActivity.mySocketClient;
    }

    public void setLeftOutListener(CommunityActivity.LeftOutListener mLeftOutListener) {
        this.mLeftOutListener = mLeftOutListener;
    }

    public void setRefreshMap(SubviewAppointmentMap.RefreshMap mRefreshMap) {
        this.mRefreshMap = mRefreshMap;
    }

    //设置对话框关闭后恢复的导航栏颜色
    public void setOuterNavigationBarColor(int outerNavigationBarColor) {
        this.outerNavigationBarColor = outerNavigationBarColor;
    }

    /**
     * 显示dailog
     */
    public void showDialog() {
        // A global flag blocks a second dialog from being built while one is being created; the
        // timer scheduled at the end of this block resets it after 333 ms.
        if (!MyApplication.isShowingDialog) {
            MyApplication.isShowingDialog = true;

            // Opening the list cancels this user's five event notifications.
            NotificationManagerUtils.cancelNotificationManager(mActivity.getApplicationContext(), myPhone, NotificationManagerUtils.ID_ACTIVITY_NEW_MSG);
            NotificationManagerUtils.cancelNotificationManager(mActivity.getApplicationContext(), myPhone, NotificationManagerUtils.ID_ACTIVITY_NEW_USR);
            NotificationManagerUtils.cancelNotificationManager(mActivity.getApplicationContext(), myPhone, NotificationManagerUtils.ID_ACTIVITY_BE_ACCEPTED);
            NotificationManagerUtils.cancelNotificationManager(mActivity.getApplicationContext(), myPhone, NotificationManagerUtils.ID_ACTIVITY_NOT_BE_ACCEPTED);
            NotificationManagerUtils.cancelNotificationManager(mActivity.getApplicationContext(), myPhone, NotificationManagerUtils.ID_ACTIVITY_BE_REMOVED);

            // While the dialog is open, the socket client can ask this list to redraw or refetch.
            // The listener is removed again on dismiss or after a failed first load.
            mySocketClient.setRefreshMyActivityList(new MyRefreshActivityListListener());

            mActivity.setNavigationBarColor(0xffe8e8e8);


            //设置布局内容
            mView = LayoutInflater.from(mActivity).inflate(R.layout.dialog_my_activity, null, true);

            //获取含标题的大的title容器布局
            RelativeLayout titleLyt = (RelativeLayout) mView.findViewById(R.id.commty_dialog_my_activity_lyt_title_container);
            ViewGroup.MarginLayoutParams titleLytParams = (ViewGroup.MarginLayoutParams) titleLyt.getLayoutParams();
            titleLytParams.height = titleH; //设置头部高
            titleLyt.setLayoutParams(titleLytParams);

            innerTitleLyt = (RelativeLayout) titleLyt.findViewById(R.id.commty_dialog_my_activity_lyt_title);


            // All title sizes scale with screen width. For example, at 1080 px wide the padding is
            // 32, the back button is 104 (from 104.76) and the right icon is 72 (from 72.8),
            // square.
            int mBackPadding = (int) (screenWidth * 0.03f);//back按钮左右的填充空白
            //设置back按钮
            int mImgBtnBackW = (int) (screenWidth * 0.097f);
            ImageButton mImgBtnBack = (ImageButton) innerTitleLyt.findViewById(R.id.commty_dialog_my_activity_title_back);
            ViewGroup.MarginLayoutParams mImgBtnBackParams = (ViewGroup.MarginLayoutParams) mImgBtnBack.getLayoutParams();
            mImgBtnBackParams.width = mImgBtnBackW;
            mImgBtnBack.setLayoutParams(mImgBtnBackParams);
            mImgBtnBack.setImageDrawable(PressedButtonUtil.pressedButtonDrawableC(R.drawable.community_back, mActivity));
            mImgBtnBack.setPadding(mBackPadding, 0, mBackPadding / 2, 0);

            //设置中间title
            TextView mTxtTitle = (TextView) innerTitleLyt.findViewById(R.id.commty_dialog_my_activity_title_txt);
            mTxtTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth * 0.037f);
            mTxtTitle.setVisibility(View.GONE);

            int mImgBtnBkMR = (int) (screenWidth * 0.02f);//标题右侧图标的右边距
            int titleRightButtonL = (int) (mImgBtnBackW * 0.7f);
            // The right-hand image is sized and placed here only.
            loadingImgVw = (ImageView) innerTitleLyt.findViewById(R.id.commty_dialog_my_activity_title_right);
            ViewGroup.MarginLayoutParams titleRightButtonParams = (ViewGroup.MarginLayoutParams) loadingImgVw.getLayoutParams();
            titleRightButtonParams.width = titleRightButtonL;
            titleRightButtonParams.height = titleRightButtonL;
            titleRightButtonParams.setMargins(0, 0, mImgBtnBkMR, 0);
            loadingImgVw.setLayoutParams(titleRightButtonParams);

            //设置主体内容
            mainLyt = (RelativeLayout) mView.findViewById(R.id.commty_dialog_my_activity_lyt_main);
            //设置主体底部边距
            if (PhoneSystemUtil.needFillBottomLyt(mActivity, screenWidth)) {
                ViewGroup.MarginLayoutParams mainLytParams = (ViewGroup.MarginLayoutParams) mainLyt.getLayoutParams();
                mainLytParams.bottomMargin = mActivity.navigationBarH;
                mainLyt.setLayoutParams(mainLytParams);
            }

            //noActivity的提示信息
            noActivityLyt = (LinearLayout) mainLyt.findViewById(R.id.commty_dialog_my_activity_hint_lyt);

            //设置imgvw提示图片
            int noActivityImgL = (int) (screenWidth * 0.35f);
            int noActivityImgMB = (int) (screenWidth * 0.005f);
            ImageView noActivityImg = (ImageView) noActivityLyt.findViewById(R.id.commty_dialog_my_activity_hint_imgvw);
            ViewGroup.MarginLayoutParams noActivityImgParams = (ViewGroup.MarginLayoutParams) noActivityImg.getLayoutParams();
            noActivityImgParams.width = noActivityImgL;
            noActivityImgParams.height = noActivityImgL;
            noActivityImgParams.setMargins(0, 0, 0, noActivityImgMB);
            noActivityImg.setLayoutParams(noActivityImgParams);
            noActivityImg.setAlpha(0.7f);

            //设置文字提示
            float noActivityTxSize = screenWidth * 0.033f;
            TextView noActivityTx = (TextView) noActivityLyt.findViewById(R.id.commty_dialog_my_activity_hint_txt);
            noActivityTx.setTextSize(TypedValue.COMPLEX_UNIT_PX, noActivityTxSize);
            noActivityTx.setPadding(0, 0, 0, (int) (screenWidth * 0.066f));

            //设置邀请btn
            int inviteBtnW = (int) (screenWidth * 0.18f);
            int inviteBtnH = (int) (screenWidth * 0.085f);
            int inviteBtnMT = (int) (screenWidth * 0.025f);
            Button inviteBtn = (Button) noActivityLyt.findViewById(R.id.commty_dialog_my_activity_hint_btn);
            ViewGroup.MarginLayoutParams inviteBtnParams = (ViewGroup.MarginLayoutParams) inviteBtn.getLayoutParams();
            inviteBtnParams.width = inviteBtnW;
            inviteBtnParams.height = inviteBtnH;
            inviteBtnParams.setMargins(0, inviteBtnMT, 0, 0);
            inviteBtn.setLayoutParams(inviteBtnParams);
            inviteBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, noActivityTxSize);
            inviteBtn.setPadding(0, 0, 0, 3);

            mPullLyt = (PullRefreshLinearLayout) mainLyt.findViewById(R.id.commty_dialog_my_activity_scroll);
            mPullLyt.setOnRefreshListener(new MyPullToRefreshListener());
            mPullLyt.setHeadMode(1, screenWidth);
            ListView mListView = (ListView) mPullLyt.findViewById(R.id.commty_dialog_my_activity_listview);
            ViewGroup.MarginLayoutParams mListViewParams = (ViewGroup.MarginLayoutParams) mListView.getLayoutParams();
            // The list is given a fixed height equal to the screen height.
            mListViewParams.height = screenHeight;
            mListView.setLayoutParams(mListViewParams);
            // A new list and adapter are made on each showDialog, so data from an earlier opening
            // is not reused.
            mListVwData = new ArrayList<>();
            mAdapter = new ActivityInfoAdapter(mActivity, mListVwData);
            mAdapter.setMainLyt(mainLyt);
            mAdapter.setTitleLyt(innerTitleLyt);
            mAdapter.setRefreshMap(mRefreshMap);
            // The adapter gets its own listener, through which it can redraw this list or start a
            // reload from id 0.
            mAdapter.setRefreshActivityListListener(new MyRefreshActivityListListener());
            mListView.setAdapter(mAdapter);
            mListView.setDividerHeight(0);

            // The scroll listener reports reaching the list edges to MyReachEdgeListener, which
            // drives the bounce animations and loading more.
            MyOnScrollBufferAnimListener mMyOnScrollBufferAnimListener = new MyOnScrollBufferAnimListener(mPullLyt);
            mMyOnScrollBufferAnimListener.setReachEdgeListener(new MyReachEdgeListener());
            mListView.setOnScrollListener(mMyOnScrollBufferAnimListener);

            // The first load starts before the Dialog exists. Its result goes through the Handler
            // on this same thread, so it is handled only after showDialog returns and mDialog is
            // set.
            new Thread(new GetMyActivityRunnable(0)).start();

            mDialog = new Dialog(mActivity, R.style.subview_dialog);
            //将布局设置给Dialog
            mDialog.setContentView(mView);
            // Touching outside or pressing back dismisses the dialog, and MyDismissListener then
            // runs.
            mDialog.setCanceledOnTouchOutside(true);
            mDialog.setCancelable(true);
            mDialog.setOnDismissListener(new MyDismissListener());
            // One listener serves both the back button and the invite button, telling them apart
            // by view id.
            MyOnClickListener listener = new MyOnClickListener(mDialog);
            inviteBtn.setOnClickListener(listener);
            mImgBtnBack.setOnClickListener(listener);
            Window w = mDialog.getWindow();
            //设置窗口大小和动画
            WindowManager.LayoutParams lp = w.getAttributes();
            // The window is as wide as the screen and fills the height.
            lp.width = screenWidth;
            lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
            w.setAttributes(lp);
            w.setWindowAnimations(R.style.dialogWindowAnim5);

            // From Lollipop on, the content is drawn under a transparent status bar, so the inner
            // title is pushed down by titleMarginTop and its container grows by the same amount;
            // for example, titleH 120 and titleMarginTop 60 give 180. Any exception leaves the
            // earlier layout in place.
            try {
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                    w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                    w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    w.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                    //内容界面深入到statusBar顶端
                    w.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                    w.setStatusBarColor(Color.TRANSPARENT);

                    //直接在此处设置titleLyt上边距
                    ViewGroup.MarginLayoutParams innerTitleLytParams = (ViewGroup.MarginLayoutParams) innerTitleLyt.getLayoutParams();
                    innerTitleLytParams.topMargin = titleMarginTop;
                    innerTitleLyt.setLayoutParams(innerTitleLytParams);

                    //重新设置titleContainer高
                    titleLytParams = (ViewGroup.MarginLayoutParams) titleLyt.getLayoutParams();
                    titleLytParams.height = titleH + titleMarginTop;
                    titleLyt.setLayoutParams(titleLytParams);
                }
            } catch (Exception ignored) {
            }

            // Marked as showing before it is visible; if the first load fails, MSG_RELOAD_FINISHED
            // clears this mark.
            mActivity.setIsMyActivityListDialogShowing(true);//标记对话框正在显示

            //延时重置显示标志,防止快速点击时重复创建对话框
            MyApplication.SHOW_DIALOG_FLAG_TIMER.schedule(new MyApplication.SetShowDialogFlagTimeTask(), 333);
        }
    }

    /**
     * 自动获取更多活动
     */
    private void getMoreEvent(boolean showHint) {
        // Loads the next page only when not everything has been fetched, the network is up and no
        // load-more is running. Otherwise, when a hint is asked for, it shows a toast at most once
        // every 5000 ms. For example, with a toast at 0 ms, reaching the bottom at 3000 ms shows
        // nothing and at 6000 ms shows it again. Exceptions are ignored.
        try {
            if (!ifGotAllContent) {
                //是否存在可用的网络
                boolean isNet = MyNetWorkUtil.isNetworkAvailable(mActivity);
                if (isNet) {
                    if (!gettingMore) {
                        gettingMore = true;
                        // The runnable takes fromMinId now, so the cursor from the last page
                        // handled becomes the request id.
                        new Thread(new GetMyActivityRunnable(fromMinId)).start();
                    }
                }
            } else {
                if (showHint && (System.currentTimeMillis() - showHintTs) > 5000) {
                    // Lists shorter than one full page never show the hint.
                    if (mListVwData.size() >= countEveryTime) {//此判断是防止最后一页显示,如果数据量不够countEveryTime,则不显示此提示
                        showHintTs = System.currentTimeMillis();
                        MyToastUtil.showToast(mActivity, mActivity.getString(R.string.no_more_content), screenWidth);
                    }
                }
            }

        } catch (Exception e) {

        }
    }

    /**
     * Lets the caller reset dialogShowed so that a later successful load can show and animate this
     * dialog again.
     */
    public void setDialogShowed(boolean dialogShowed) {
        this.dialogShowed = dialogShowed;
    }

    private void showDialogAnim() {
        try {
            // Every successful load calls this, but only the first one with dialogShowed still
            // false shows the dialog, so later reloads and pages just redraw the list.
            if (mDialog != null && !mDialog.isShowing() && !dialogShowed) {
                dialogShowed = true;
                mDialog.show();
                //启动动画
                Animation mAnimRightIn = AnimationUtils.loadAnimation(mActivity, R.anim.subview_right_in);
                mAnimRightIn.setInterpolator(new DecelerateInterpolator(ViewAnimUtil.ANIM_FACTOR));
                mView.startAnimation(mAnimRightIn);
                ViewAnimUtil.subShowTitleAnim(innerTitleLyt);

                // The owner is told to start its left-out transition only once the dialog is
                // actually visible.
                if (mLeftOutListener != null) {
                    mLeftOutListener.leftOut();
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Handles the pull gesture. A pull starts a reload from id 0 plus a timeout unless a fetch is
     * already marked in progress, in which case the header is closed at once.
     */
    private class MyPullToRefreshListener implements PullRefreshLinearLayout.PullToRefreshListener {
        private Thread t;

        @Override
        public void onRefresh() {
            if (!refreshFlag) {
                refreshFlag = true;
                //设置定时器,定时5秒,在5秒内无法刷新成功,就将refreshFlag置为false
                new Timer().schedule(new TimerTask() {
                    @Override
                    public void run() {
                        if (refreshFlag) {
                            refreshFlag = false;
                            //2表示正在刷新
                            if (mPullLyt.currentStatus == 2) {
                                myHandler.sendEmptyMessage(MSG_FINISH_REFRESH);
                            }
                        }

                    }
                }, refreshTimeout);

                // Only this pull's thread is kept, so onStop interrupts the latest pull-refresh
                // thread. Threads from the first load, reGetInfo or load-more are not tracked
                // here.
                t = new Thread(new GetMyActivityRunnable(0));
                t.start();
            } else {
                myHandler.sendEmptyMessage(MSG_FINISH_REFRESH);
            }
        }

        @Override
        public void onTouchMove(MotionEvent event) {

        }

        @Override
        public void onTouchUp() {

        }

        @Override
        public void onTouchDown() {

        }

        @Override
        public void onStop() {
            if (t != null) {
                t.interrupt();
            }
        }
    }

    /**
     * Runs on the main thread. With fromId 0 it replaces the list; otherwise it appends. Users are
     * first put in a map keyed by phone, and a later duplicate phone replaces the earlier one.
     * Each event whose organizer phone is in that map becomes a MyActivityInfo. org.json getters
     * throw on a missing key, and the catch then stops the parse, keeping whatever rows were
     * already added.
     */
    private void loadEventInfo(JSONObject jsonObject, int fromId) {
        try {
            // The clear comes before parsing, so a reload whose JSON fails part way leaves only
            // the rows parsed before the failure.
            if (fromId == 0) {
                mListVwData.clear();
                ifGotAllContent = false;
            }
            JSONArray arrayList = jsonObject.getJSONArray("eventList");
            JSONArray usrList = jsonObject.getJSONArray("usrList");
            HashMap<String, MyUserInfo> usrMap = new HashMap<>();

            for (int i = 0; i < usrList.length(); i++) {
                JSONObject jo = (JSONObject) usrList.get(i);
                String organizerPhone = jo.getString("phone");
                String nickname = jo.getString("nickname");
                String sex = jo.getString("sex");
                String iconUrl = jo.getString("iconUrl");
                String iconName = jo.getString("iconName");
                int iCareCount = jo.getInt("iCareCount");
                int careMeCount = jo.getInt("careMeCount");
                String province = jo.getString("province");
                String city = jo.getString("city");
                int workCount = jo.getInt("workCount");
                String introduce = jo.getString("introduce");
                int beLikeCount = jo.getInt("beLikeCount");
                int ifVerified = jo.getInt("ifVerified");

                MyUserInfo organizer = new MyUserInfo(organizerPhone, nickname, iconUrl, iconName);
                organizer.setProvinceAndCity(province, city);
                organizer.setSex(sex);
                organizer.setIfVerify(ifVerified);

                usrMap.put(organizerPhone, organizer);
            }

            // A location of exactly 0,0 is treated as unknown, and no distance is then set on any
            // event.
            LatLng myLatLng = null;
            if (mActivity.getLatitude() != 0.0 || mActivity.getLongitude() != 0.0) {
                myLatLng = new LatLng(mActivity.getLatitude(), mActivity.getLongitude());
            }

            // Only an empty page marks the end; a short page does not, so one more request is made
            // and comes back empty.
            if (arrayList.length() == 0) {
                ifGotAllContent = true;
            }

            for (int i = 0; i < arrayList.length(); i++) {
                JSONObject jo = (JSONObject) arrayList.get(i);
                int autoIncrementId = jo.getInt("autoIncrementId");
                // The cursor is taken from the last array element even if that event is skipped
                // below. For example, a page whose last element has autoIncrementId 106 makes the
                // next load-more send id=106.
                if (i == arrayList.length() - 1) {
                    fromMinId = autoIncrementId;
                }
                String activityId = jo.getString("id");
                double latitude = jo.getDouble("latitude");
                double longitude = jo.getDouble("longitude");
                String activityDate = jo.getString("date");
                int activityTime = jo.getInt("time");
                int peopleCount = jo.getInt("peopleCount");
                int payment = jo.getInt("payment");
                String desc = jo.getString("desc");
                int otherSex = jo.getInt("otherSex");
                int activityType = jo.getInt("type");
                int activityStatus = jo.getInt("status");
                String resTs = jo.getString("recTs");
                String atMeTs;
                // atMeTs is optional and defaults to an empty string.
                if (jo.has("atMeTs")) {
                    atMeTs = jo.getString("atMeTs");
                } else {
                    atMeTs = "";
                }
                String organizerPhone = jo.getString("phone");
                int isFullInt = jo.getInt("isFull");
                boolean isFull;
                if (isFullInt == 1) {
                    isFull = true;
                } else {
                    isFull = false;
                }

                int applyingCount = jo.getInt("applyingCount");
                String latestApplyTs = jo.getString("latestApplyTs");
                String latestMsgTs = jo.getString("latestMsgTs");
                int eventFlag = jo.getInt("eventFlag");
                boolean organizerOnline = jo.getBoolean("onLine");
                // Events whose organizer is missing from usrList are left out of the list.
                if (usrMap.containsKey(organizerPhone)) {

                    MyActivityInfo myActivityInfo = new MyActivityInfo(autoIncrementId, activityId, latitude, longitude//
                            , activityDate, activityTime, peopleCount, payment, desc, otherSex, activityType//
                            , activityStatus, resTs);
                    myActivityInfo.setOrganizer(usrMap.get(organizerPhone));
                    myActivityInfo.setIsFull(isFull);
                    myActivityInfo.setApplyingCount(applyingCount);
                    myActivityInfo.setLatestApplyTs(latestApplyTs);
                    myActivityInfo.setLatestMsgTs(latestMsgTs);
                    int availableInt = jo.getInt("available");
                    myActivityInfo.setAvailable(availableInt == 1);
                    myActivityInfo.setAtMeTs(atMeTs);
                    if (myLatLng != null) {
                        LatLng activityLatLng = new LatLng(latitude, longitude);
                        // Straight-line distance between the event and the user's last known
                        // position, worked out on the device.
                        float distance = AMapUtils.calculateLineDistance(activityLatLng, myLatLng);
                        myActivityInfo.setDistance(distance);
                    }

                    myActivityInfo.setEventFlag(eventFlag);
                    myActivityInfo.setOrganizerOnline(organizerOnline);

                    boolean isEnglish = jo.getBoolean("isEnglish");
                    myActivityInfo.setIsEnglish(isEnglish);

                    // needAgreement is optional; when it is absent, the MyActivityInfo keeps
                    // whatever it was built with.
                    if (jo.has("needAgreement")) {
                        myActivityInfo.setNeedAgreement(jo.getBoolean("needAgreement"));
                    }

                    mListVwData.add(myActivityInfo);
                }
            }
            //按可用状态、日期、时间排序
            Collections.sort(mListVwData, new SortByTs());

        } catch (Exception e) {

        }
    }

    /**
     * Runs on a worker thread and blocks on the request, which carries the phone, a security key
     * derived from it, the page size and the cursor. A reply arriving after refreshFlag was
     * cleared, by the timeout or by another worker's finally block, is dropped with no message.
     * Errors in the JSON reach the runnable, which ignores them.
     */
    private void refreshAcivityData(int fromId) throws Exception {
        refreshFlag = true;
        String strUrl = "https://app-server.example/memory/my_activities" + "?phone="
                + myPhone + "&security=" + MyAppSecurityUtil.createSecurityKey(myPhone)
                + "&" + "max=" + countEveryTime + "&id=" + fromId;
        String result = GetDataFromServer.getAesStringFromServer(strUrl);

        if (refreshFlag) {

            JSONObject resultJo = new JSONObject(result);
            JSONObject mJSONObjectAll = (JSONObject) resultJo.get("myActivity");
            String status = mJSONObjectAll.getString("status");
            // Only this status value counts as success; any other status posts
            // MSG_GET_ACTIVITY_INFO_FAILED.
            if ("5100".equals(status)) {

                //将当前日期传入给adapter
                mAdapter.setNowStr(mJSONObjectAll.getString("now"));

                Message msg = new Message();
                msg.what = MSG_GET_ACTIVITY_INFO_SUCCESSFULLY;
                msg.obj = mJSONObjectAll;
                // arg1 carries fromId so loadEventInfo knows whether to replace or append.
                msg.arg1 = fromId;
                myHandler.sendMessage(msg);

            } else {
                myHandler.sendEmptyMessage(MSG_GET_ACTIVITY_INFO_FAILED);
            }

        }
    }

    /**
     * Runs on the main thread, so every change to views and to the shared list goes through here.
     */
    private void handleMy(Message msg) {
        switch (msg.what) {
            case MSG_SHOW_TOAST:
                MyToastUtil.showToast(mActivity, (String) msg.obj, screenWidth);
                break;
            case MSG_GET_ACTIVITY_INFO_SUCCESSFULLY:
                JSONObject jsonObject = (JSONObject) msg.obj;

                loadEventInfo(jsonObject, msg.arg1);
                refreshData();

                // The dialog is first shown here, after the first successful load. If the initial
                // request fails, the dialog stays hidden and MSG_RELOAD_FINISHED undoes the setup.
                showDialogAnim();
                break;
            case MSG_RELOAD_FINISHED:
                // Sent after every id-0 fetch, whatever the outcome. The Handler delivers messages
                // in order, so a success posted just before it has already shown the dialog, and
                // nothing is undone.
                if (!dialogShowed) {
                    mActivity.setIsMyActivityListDialogShowing(false);
                    mActivity.setNavigationBarColor(outerNavigationBarColor);
                    mySocketClient.setRefreshMyActivityList(null);
                }
                break;
            case MSG_FINISH_REFRESH:
                mPullLyt.finishRefreshing();
                break;
            case MSG_GET_ACTIVITY_INFO_FAILED:
                MyToastUtil.showToast(mActivity, mActivity.getString(R.string.get_data_failed), screenWidth);
                break;
            case MSG_GET_MORE_FINISHED:
                // Allows the next bottom-reach to start another page.
                gettingMore = false;
                break;
        }
    }

    /**
     * Redraws the adapter, then shows either the list or the empty hint, based on the current
     * size.
     */
    private void refreshData() {
        mAdapter.notifyDataSetChanged();

        if (mListVwData.isEmpty()) {
            mPullLyt.setVisibility(View.INVISIBLE);
            noActivityLyt.setVisibility(View.VISIBLE);
        } else {
            mPullLyt.setVisibility(View.VISIBLE);
            noActivityLyt.setVisibility(View.INVISIBLE);
            mPullLyt.refreshPull();
        }
    }

    /**
     * Static, and holding only a weak reference, so queued messages do not keep the list object
     * alive; messages that arrive after it is collected are ignored.
     */
    private static class MyHandler extends Handler {
        private WeakReference<MyActivityListDailog> reference;

        MyHandler(MyActivityListDailog listDialog) {
            reference = new WeakReference<>(listDialog);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            MyActivityListDailog myActivityListDailog = reference.get();
            if (myActivityListDailog != null) {
                myActivityListDailog.handleMy(msg);
            }
        }
    }

    /**
     * 排序：可用的在前,再按日期、时间,最后按id
     */
    private class SortByTs implements Comparator<MyActivityInfo> {
        /**
         * Orders rows as follows: available before unavailable; then, on different dates,
         * available rows by earlier date and unavailable rows by later date; on the same date, by
         * smaller time value; and at equal time, larger autoIncrementId first. Dates are
         * "yyyyMMdd" strings, and if parsing fails the current time is used instead.
         */
        public int compare(MyActivityInfo o1, MyActivityInfo o2) {

            boolean a1Available = o1.getAvailable();
            boolean a2Available = o2.getAvailable();
            int a1AvailableInt = 0;
            if (a1Available) {
                a1AvailableInt = 1;
            }
            int a2AvailableInt = 0;
            if (a2Available) {
                a2AvailableInt = 1;
            }

            // A new formatter is made on each call, so no formatter instance is shared between
            // compare calls.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
            String date1Str = o1.getActivityDate();
            String date2Str = o2.getActivityDate();
            Date date1 = new Date();
            Date date2 = new Date();
            try {
                date1 = sdf.parse(date1Str);
                date2 = sdf.parse(date2Str);

            } catch (Exception ignored) {

            }

            int activity1H1 = o1.getActivityTime();
            int activity2H1 = o2.getActivityTime();


            int i1, i2;


            // For example, o1 available and o2 not gives di = 0 - 1 = -1, so o1 sorts first.
            if (a1AvailableInt != a2AvailableInt) {
                int di = a2AvailableInt - a1AvailableInt;
                if (di > 0) {
                    return 1;
                } else if (di < 0) {
                    return -1;
                } else {
                    return 0;
                }
            }

            // Dates are compared only when the strings differ; equal strings go on to the time
            // comparison.
            if (!date1Str.equals(date2Str)) {
                if (a1AvailableInt == 1) {
                    //从小到大排序
                    return date1.compareTo(date2);
                } else {
                    //从大到小排序
                    return date2.compareTo(date1);
                }

            } else {

                if (activity1H1 != activity2H1) {
                    //如果同一天有多个活动， 则从小到大
                    i1 = activity1H1;
                    i2 = activity2H1;

                    // For example, times 14 and 9 give di = 5, so the row with time 9 comes first.
                    int di = i1 - i2;
                    if (di > 0) {
                        return 1;
                    } else if (di < 0) {
                        return -1;
                    } else {
                        return 0;
                    }
                } else {
                    //在同一时间, 后创建的在最上
                    i1 = o1.getAutoIncrementId();
                    i2 = o2.getAutoIncrementId();

                    // The operands are swapped, so ids 7 and 9 give di = 2 and the row with id 9
                    // comes first.
                    int di = i2 - i1;
                    if (di > 0) {
                        return 1;
                    } else if (di < 0) {
                        return -1;
                    } else {
                        return 0;
                    }
                }
            }
        }
    }

    /**
     * 返回与邀请按钮的点击
     */
    private class MyOnClickListener implements View.OnClickListener {
        /**
         * The back button dismisses the dialog, which runs MyDismissListener. The invite button
         * opens the sex picker only when the locally stored value is neither 1 nor 2; if that
         * value cannot be parsed, the click does nothing.
         */
        Dialog mDialog;

        MyOnClickListener(Dialog dialog) {
            mDialog = dialog;
        }

        public void onClick(View v) {
            int i = v.getId();
            if (i == R.id.commty_dialog_my_activity_title_back) {
                mDialog.dismiss();

            } else if (i == R.id.commty_dialog_my_activity_hint_btn) {
                try {
                    int mySex = Integer.parseInt(MyImageInfoHelper.getMySexInfoFromLocal(mActivity, myPhone));
                    //未设置性别时先选择性别
                    if (mySex != 1 && mySex != 2) {
                        SelectSexDialog mSexDialog = new SelectSexDialog(mActivity);
                        mSexDialog.showDialog(false);
                    }
                } catch (Exception ignored) {

                }
            }
        }
    }

    /**
     * Worker for one fetch: id 0 reloads, any other id loads the page after that cursor. With no
     * network it only posts a toast. Its finally block always clears refreshFlag and posts the
     * matching finished message, so the guards reset even when the fetch throws.
     */
    private class GetMyActivityRunnable implements Runnable {
        private int fromId;

        GetMyActivityRunnable(int fromId) {
            this.fromId = fromId;
        }

        @Override
        public void run() {
            try {
                //是否存在可用的网络
                if (MyNetWorkUtil.isNetworkAvailable(mActivity)) {
                    refreshAcivityData(fromId);
                } else {
                    Message msg = new Message();
                    msg.what = MSG_SHOW_TOAST;
                    msg.obj = mActivity.getString(R.string.network_unusable);
                    myHandler.sendMessage(msg);
                }
                //如果是刷新,且正在下拉刷新(状态2)
                if (fromId == 0) {
                    // For a reload, the pull header is closed if it is still in the refreshing
                    // state (2).
                    if (mPullLyt.currentStatus == 2) {
                        myHandler.sendEmptyMessage(MSG_FINISH_REFRESH);
                    }
                }
            } catch (Exception ignored) {
            } finally {
                // refreshFlag is shared, so clearing it here also makes any other fetch still
                // waiting on the server discard its reply.
                refreshFlag = false;
                if (fromId != 0) {
                    myHandler.sendEmptyMessage(MSG_GET_MORE_FINISHED);
                } else {
                    myHandler.sendEmptyMessage(MSG_RELOAD_FINISHED);
                }
            }
        }
    }

    /**
     * Prefetches quietly one row before the end, and at the bottom plays the bounce and prefetches
     * with the hint; at the top it only plays the bounce.
     */
    private class MyReachEdgeListener implements MyOnScrollBufferAnimListener.ReachEdgeListener {

        @Override
        public void onNextToLast() {
            getMoreEvent(false);
        }

        @Override
        public void onBottom(int speedLast) {
            mPullLyt.bufferAnimUp(speedLast);
            getMoreEvent(true);
        }

        @Override
        public void onTop(int speedFirst) {
            mPullLyt.bufferAnimDown(speedFirst);
        }

        @Override
        public void head(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {

        }

        @Override
        public void tail(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {

        }

        @Override
        public void onScrollStateChanged(int scrollState) {

        }
    }

    /**
     * refresh redraws the rows already loaded; reGetInfo fetches the list again from id 0.
     */
    public interface RefreshActivityListListener {
        void reGetInfo();

        void refresh();
    }

    /**
     * Separate instances go to the adapter and to the socket client; both act on this same list.
     */
    private class MyRefreshActivityListListener implements RefreshActivityListListener {
        @Override
        public void refresh() {
            refreshData();
        }

        @Override
        public void reGetInfo() {
            // refreshFlag is not set here; refreshAcivityData sets it when the request starts.
            new Thread(new GetMyActivityRunnable(0)).start();
        }
    }

    /**
     * Optional callback run from MyDismissListener after the showing mark is cleared.
     */
    private AboutAppDialog.MySubViewDialogDismissListener mDismissListener = null;

    public void setDismissListener(AboutAppDialog.MySubViewDialogDismissListener l) {
        mDismissListener = l;
    }

    /**
     * Runs for the back button, outside touches and the back key. dialogShowed is not reset here,
     * so this instance stays marked as shown unless setDialogShowed(false) is called.
     */
    private class MyDismissListener implements DialogInterface.OnDismissListener {
        @Override
        public void onDismiss(DialogInterface dialog) {

            mActivity.setIsMyActivityListDialogShowing(false);

            if (mDismissListener != null) {
                mDismissListener.onDismiss();
            }

            ViewAnimUtil.mainHideTitleIcon(innerTitleLyt);

            //还原导航栏颜色
            mActivity.setNavigationBarColor(outerNavigationBarColor);

            // Detached so that socket pushes no longer reach a closed list.
            mySocketClient.setRefreshMyActivityList(null);
        }
    }
}
