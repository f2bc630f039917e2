/*
 * Shows a full-width dialog that slides in and lists one user's activities, which are fetched from
 * the server on background threads. showDialog builds and sizes the views, starts a worker thread
 * and opens the dialog. The worker runs runGetUsrActivity, which calls refreshData; refreshData
 * posts the parsed JSON to MyHandler, and handleMy then turns it into MyActivityInfo rows through
 * loadActivities. Pull-to-refresh and the adapter's refresh callback start more workers, and
 * refreshFlag, refreshSeq and a five-second timer coordinate them. Dismissing the dialog restores
 * the activity's navigation bar color.
 */
package com.community.appointment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.community.dialog.AboutAppDialog;
import com.community.other.GetDataFromServer;
import com.community.other.MyImageInfoHelper;
import com.community.other.MyUserInfo;
import com.my.control.PullRefreshLinearLayout;
import com.my.other.MyAppSecurityUtil;
import com.my.other.MyNetWorkUtil;
import com.my.other.MyOnScrollBufferAnimListener;
import com.my.other.MyToastUtil;
import com.my.other.PhoneSystemUtil;
import com.my.other.PressedButtonUtil;
import com.my.other.ViewAnimUtil;
import com.melvitro.memory.CommunityActivity;
import com.melvitro.memory.MyApplication;
import com.melvitro.memory.R;

import java.lang.ref.WeakReference;
import java.util.Comparator;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;

public class UsrActivityDialog {

    /**
     * Values for Message.what. Worker threads send them to myHandler, and handleMy switches on
     * them.
     */
    private final int MSG_SHOW_TOAST = 1;
    private final int MSG_GET_ACTIVITY_INFO_SUCCESSFULLY = 2;
    private final int MSG_FINISH_REFRESH = 3;
    private final int MSG_GET_ACTIVITY_INFO_FAILED = 4;

    /**
     * Navigation bar color applied again on dismiss. It defaults to the same gray that showDialog
     * sets while the dialog is open.
     */
    private int outerNavigationBarColor = 0xffe8e8e8;

    private CommunityActivity mActivity;
    private Dialog mDialog;
    private String myPhone, usrPhone;
    private RelativeLayout mainLyt;
    private int screenWidth, screenHeight, titleH, titleMarginTop;
    private RelativeLayout innerTitleLyt;
    private LinearLayout noActivityLyt;
    private ImageView loadingImgVw;
    private PullRefreshLinearLayout mPullLyt;

    /**
     * True while a fetch is in flight. The UI thread (onRefresh), the timeout timer and worker
     * threads all read and write it, so it is volatile.
     */
    private volatile boolean refreshFlag = false;
    /**
     * Incremented by each worker when it starts. Only the worker holding the latest number clears
     * refreshFlag and cancels the timer in its finally block.
     */
    private final AtomicInteger refreshSeq = new AtomicInteger();
    /**
     * Timer created by the latest pull-to-refresh. The latest worker cancels it once its fetch
     * ends.
     */
    private volatile Timer refreshTimer = null;
    private final int refreshTimeout = 5 * 1000;

    private MyHandler myHandler;
    /**
     * Backing list shared with mAdapter. Rows are added in handleMy, and the adapter must be
     * notified afterwards.
     */
    private CopyOnWriteArrayList<MyActivityInfo> mListVwData;
    private ActivitiesNearAdapter mAdapter;

    private AboutAppDialog.MySubViewDialogDismissListener mDismissListener = null;

    /**
     * Copies screen and title metrics and the current user's phone from the activity. The handler
     * is created here, so messages are handled on the thread whose Looper is current when the
     * constructor runs.
     */
    public UsrActivityDialog(CommunityActivity activity, String usrPhone) {
        this.mActivity = activity;
        this.screenWidth = this.mActivity.screenWidth;
        this.screenHeight = this.mActivity.screenHeight;
        this.titleH = this.mActivity.titleH;
        this.titleMarginTop = this.mActivity.titleMarginTop;
        this.myPhone = this.mActivity.mUserPhone;
        this.usrPhone = usrPhone;
        myHandler = new MyHandler(this);
    }

    /**
     * Takes effect only if it is called before the dialog is dismissed, because MyDismissListener
     * reads this field then.
     */
    public void setOuterNavigationBarColor(int value) {
        this.outerNavigationBarColor = value;
    }

    /**
     * Builds, sizes and opens the dialog. The background fetch is started before the dialog is
     * shown, and its results reach the views only through myHandler.
     */
    public void showDialog() {
        try {
            // A global flag keeps a second dialog from opening on top of this one. The scheduled
            // task is handed the flag after 333 ms, and the catch block resets it if building
            // fails.
            if (!MyApplication.isShowingDialog) {
                MyApplication.isShowingDialog = true;

                mActivity.setNavigationBarColor(0xffe8e8e8);

                final MyOnClickListener listener = new MyOnClickListener();
                final View mView = LayoutInflater.from(mActivity).inflate(R.layout.dialog_usr_activity, null, true);

                final LinearLayout allLyt = mView.findViewById(R.id.dialog_usr_activities_list_all_lyt);

                ViewGroup.MarginLayoutParams rlp;

                RelativeLayout titleLyt = mView.findViewById(R.id.dialog_usr_activities_list_title_lyt);
                ViewGroup.MarginLayoutParams svParams = (ViewGroup.MarginLayoutParams) titleLyt.getLayoutParams();
                svParams.height = this.titleH;
                titleLyt.setLayoutParams(svParams);
                this.innerTitleLyt = titleLyt.findViewById(R.id.dialog_usr_activities_list_title_inner_lyt);

                // Sizes are fractions of the screen width. For example, a width of 1080 gives
                // padding 32 and a back button 104 wide.
                int mBackPadding = (int) (this.screenWidth * 0.03f);
                int mImgBtnBackW = (int) (this.screenWidth * 0.097f);
                ImageButton mImgBtnBack = this.innerTitleLyt.findViewById(R.id.dialog_usr_activities_list_title_back);
                ViewGroup.MarginLayoutParams mImgBtnBackParams = (ViewGroup.MarginLayoutParams) mImgBtnBack.getLayoutParams();
                mImgBtnBackParams.width = mImgBtnBackW;
                mImgBtnBack.setLayoutParams(mImgBtnBackParams);
                mImgBtnBack.setImageDrawable(PressedButtonUtil.pressedButtonDrawableC(R.drawable.community_back, this.mActivity));
                mImgBtnBack.setPadding(mBackPadding, 0, mBackPadding / 2, 0);
                mImgBtnBack.setOnClickListener(listener);

                int mImgBtnBkMR = (int) (this.screenWidth * 0.02f);
                // The loading icon is 70% of the back button width, so 104 gives a 72 by 72
                // square.
                int titleRightButtonL = (int) (mImgBtnBackW * 0.7f);
                this.loadingImgVw = this.innerTitleLyt.findViewById(R.id.dialog_usr_activities_list_title_right);
                ViewGroup.MarginLayoutParams titleRightButtonParams = (ViewGroup.MarginLayoutParams) this.loadingImgVw.getLayoutParams();
                titleRightButtonParams.width = titleRightButtonL;
                titleRightButtonParams.height = titleRightButtonL;
                titleRightButtonParams.setMargins(0, 0, mImgBtnBkMR, 0);
                this.loadingImgVw.setLayoutParams(titleRightButtonParams);

                this.mainLyt = allLyt.findViewById(R.id.dialog_usr_activities_list_main_lyt);

                // When the phone needs the bottom filled, the main layout is lifted by the
                // navigation bar height so the list is not drawn under the bar.
                if (PhoneSystemUtil.needFillBottomLyt(mActivity, this.screenWidth)) {
                    ViewGroup.MarginLayoutParams mainLytParams = (ViewGroup.MarginLayoutParams) mainLyt.getLayoutParams();
                    mainLytParams.bottomMargin = mActivity.navigationBarH;
                    this.mainLyt.setLayoutParams(mainLytParams);
                }

                TextView mTxtTitle = this.innerTitleLyt.findViewById(R.id.dialog_usr_activities_list_title_txt);
                mTxtTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.screenWidth * 0.037f);
                mTxtTitle.setVisibility(View.GONE);

                this.mPullLyt = this.mainLyt.findViewById(R.id.dialog_usr_activities_list_scroll);
                this.mPullLyt.setOnRefreshListener(new MyPullToRefreshListener());
                // Head mode 1 is passed along with the screen width so the pull header can size
                // itself.
                this.mPullLyt.setHeadMode(1, this.screenWidth);

                this.noActivityLyt = this.mainLyt.findViewById(R.id.dialog_usr_activities_list_no_content_lyt);
                int noActivityImgL = (int) (this.screenWidth * 0.14f);
                int noActivityImgMB = (int) (this.screenWidth * 0.03f);
                ImageView noActivityImg = this.noActivityLyt.findViewById(R.id.dialog_usr_activities_list_no_content_image);
                rlp = (ViewGroup.MarginLayoutParams) noActivityImg.getLayoutParams();
                rlp.width = noActivityImgL;
                rlp.height = noActivityImgL;
                rlp.setMargins(0, 0, 0, noActivityImgMB);
                noActivityImg.setLayoutParams(rlp);
                noActivityImg.setAlpha(0.7f);
                float noActivityTxSize = this.screenWidth * 0.033f;
                TextView noActivityTx = this.noActivityLyt.findViewById(R.id.dialog_usr_activities_list_no_content_txt);
                noActivityTx.setTextSize(TypedValue.COMPLEX_UNIT_PX, noActivityTxSize);

                // A copy-on-write list, so the adapter can read it while handleMy clears and
                // refills it.
                this.mListVwData = new CopyOnWriteArrayList<>();

                ListView mListView = this.mPullLyt.findViewById(R.id.dialog_usr_activities_list_listview);
                ViewGroup.MarginLayoutParams mListViewParams = (ViewGroup.MarginLayoutParams) mListView.getLayoutParams();
                // The list is given the full screen height instead of wrap content.
                mListViewParams.height = this.screenHeight;
                mListView.setLayoutParams(mListViewParams);

                // The adapter gets the main and title layouts and a callback that starts a new
                // fetch on a fresh thread.
                this.mAdapter = new ActivitiesNearAdapter(this.mActivity, this.mListVwData);
                this.mAdapter.setFromWhere(1);
                this.mAdapter.setMainLyt(mainLyt);
                this.mAdapter.setTitleLyt(this.innerTitleLyt);
                this.mAdapter.setRefreshActivityList(new MyRefreshActivityList());
                this.mAdapter.setShowDateTitle(true);

                mListView.setAdapter(this.mAdapter);
                mListView.setDividerHeight(0);

                final MyOnScrollBufferAnimListener onScrollListener = new MyOnScrollBufferAnimListener(this.mPullLyt);
                mListView.setOnScrollListener(onScrollListener);

                // First load. It runs without the refresh timer, so only the worker's own finally
                // block clears refreshFlag.
                new Thread(new GetUsrActivityRunnable(this)).start();

                mDialog = new Dialog(mActivity, R.style.subview_dialog);
                mDialog.setContentView(mView);
                // Touching outside the dialog or pressing back dismisses it, which also runs
                // MyDismissListener.
                mDialog.setCanceledOnTouchOutside(true);
                mDialog.setCancelable(true);
                mDialog.setOnDismissListener(new MyDismissListener());
                mDialog.show();

                // Window size is set after show(). The width is exactly the screen width and the
                // height fills the parent.
                Window window = mDialog.getWindow();
                WindowManager.LayoutParams lp = window.getAttributes();
                lp.width = this.screenWidth;
                lp.height = WindowManager.LayoutParams.MATCH_PARENT;
                window.setAttributes(lp);

                window.setWindowAnimations(R.style.dialogWindowAnim5);

                try {
                    // From Lollipop on, the window draws under a transparent status bar with dark
                    // status icons. The title is then pushed down and made taller to make room.
                    // Any failure here is ignored, and the dialog keeps its plain title.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                        window.setStatusBarColor(Color.TRANSPARENT);

                        ViewGroup.MarginLayoutParams milp = (ViewGroup.MarginLayoutParams) this.innerTitleLyt.getLayoutParams();
                        milp.topMargin = this.titleMarginTop;
                        this.innerTitleLyt.setLayoutParams(milp);

                        // For example, titleH 150 plus titleMarginTop 60 gives a title area 210
                        // tall, with the inner row starting 60 below the top.
                        int totalTitleH = this.titleH + this.titleMarginTop;
                        svParams = (ViewGroup.MarginLayoutParams) titleLyt.getLayoutParams();
                        svParams.height = totalTitleH;
                        titleLyt.setLayoutParams(svParams);
                    }
                } catch (Exception ignored) {
                }

                Animation mAnimRightIn = AnimationUtils.loadAnimation(this.mActivity, R.anim.subview_right_in);
                mAnimRightIn.setInterpolator(new DecelerateInterpolator(ViewAnimUtil.ANIM_FACTOR));
                mView.startAnimation(mAnimRightIn);

                // Hands the show-dialog flag to MyApplication's timer task, to run after 333 ms.
                MyApplication.SHOW_DIALOG_FLAG_TIMER.schedule(new MyApplication.SetShowDialogFlagTimeTask(), 333);
            }
        } catch (Exception ignored) {
            // Clears the guard so that a failed build does not block later dialogs.
            MyApplication.isShowingDialog = false;
        }
    }

    /**
     * Runs on a worker thread. It fetches the user's activities and posts the JSON object to the
     * handler, and only when the response passes every check.
     */
    private void refreshData() {
        try {
            // If the timeout timer clears this flag while the request is pending, the check below
            // drops the late response.
            this.refreshFlag = true;
            String strUrl = "https://app-server.example/memory/usr_activities" + "?phone=" + this.myPhone + "&security=" + MyAppSecurityUtil.createSecurityKey(this.myPhone) + "&obphone=" + this.usrPhone + "&sex=" + MyImageInfoHelper.getMySexInfoFromLocal(this.mActivity, myPhone);
            String result = GetDataFromServer.getAesStringFromServer(strUrl);
            // An empty result, or a flag already cleared by the timeout, skips parsing, so the
            // list keeps its current rows.
            if (this.refreshFlag && !result.isEmpty()) {
                JSONObject mJSONObjectAll = new JSONObject(result);
                mJSONObjectAll = (JSONObject) mJSONObjectAll.get("usrActivity");
                String status = mJSONObjectAll.getString("status");
                // Only a status equal to this string produces a message. Any other status, and any
                // parse exception, ends the fetch without changing the list.
                if (status.equals("5800")) {
                    // The server's current time is passed to the adapter before the rows arrive.
                    this.mAdapter.setNowStr(mJSONObjectAll.getString("now"));

                    Message msg = new Message();
                    msg.what = this.MSG_GET_ACTIVITY_INFO_SUCCESSFULLY;
                    msg.obj = mJSONObjectAll;
                    this.myHandler.sendMessage(msg);
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Turns each array entry into a MyActivityInfo and appends it to mListVwData. An entry missing
     * a required key is skipped by the per-entry catch, and the rest still load.
     */
    private void loadActivities(JSONArray mArrayUsers, JSONObject usrInfoJo) {
        for (int i = 0; i < mArrayUsers.length(); i++) {
            try {
                JSONObject jo = (JSONObject) mArrayUsers.get(i);
                String activityId = jo.getString("id");
                double activityLatitude = jo.getDouble("latitude");
                double activityLongitude = jo.getDouble("longitude");
                String activityDate = jo.getString("date");
                int activityTime = jo.getInt("time");
                int peopleCount = jo.getInt("peopleCount");
                int payment = jo.getInt("payment");
                String desc = jo.getString("desc");
                int otherSex = jo.getInt("otherSex");
                int activityType = jo.getInt("type");

                // Copies the organizer fields from usrInfo into each activity JSON. Every row is
                // organized by the same user, and the row's JSON then holds both parts for
                // setActivityInfoJson.
                int ifVerified = usrInfoJo.getInt("ifVerified");
                jo.put("phone", usrInfoJo.getString("phone"));
                jo.put("nickname", usrInfoJo.getString("nickname"));
                jo.put("sex", usrInfoJo.getString("sex"));
                jo.put("iconUrl", usrInfoJo.getString("iconUrl"));
                jo.put("iconName", usrInfoJo.getString("iconName"));
                jo.put("province", usrInfoJo.getString("province"));
                jo.put("city", usrInfoJo.getString("city"));
                jo.put("ifVerified", ifVerified);

                String organizerPhone = usrInfoJo.getString("phone");
                String nickname = usrInfoJo.getString("nickname");
                String sex = usrInfoJo.getString("sex");
                String iconUrl = usrInfoJo.getString("iconUrl");
                String iconName = usrInfoJo.getString("iconName");
                String province = usrInfoJo.getString("province");
                String city = usrInfoJo.getString("city");
                boolean organizerOnline = jo.getBoolean("onLine");

                MyUserInfo organizer = new MyUserInfo(organizerPhone, nickname, iconUrl, iconName);
                organizer.setProvinceAndCity(province, city);
                organizer.setSex(sex);
                organizer.setIfVerify(ifVerified);

                // Distance is the AMap straight-line distance from the activity's current position
                // to the activity location. SortActivityByTs uses it to break ties.
                LatLng mSelfLatLng = new LatLng(mActivity.getLatitude(), mActivity.getLongitude());
                LatLng mLatLng = new LatLng(activityLatitude, activityLongitude);
                float distance = AMapUtils.calculateLineDistance(mSelfLatLng, mLatLng);

                MyActivityInfo info = new MyActivityInfo(activityId, activityLatitude, activityLongitude, activityDate, activityTime, peopleCount, payment, desc, otherSex, activityType);
                info.setDistance(distance);
                info.setOrganizer(organizer);
                info.setActivityInfoJson(jo);
                info.setEventFlag(jo.getInt("eventFlag"));
                info.setOrganizerOnline(organizerOnline);
                info.setIsEnglish(jo.getBoolean("isEnglish"));
                // needAgreement is optional. Without the key, the info keeps its default.
                if (jo.has("needAgreement")) {
                    info.setNeedAgreement(jo.getBoolean("needAgreement"));
                }

                // Rows keep the server's order. No sort is applied here.
                this.mListVwData.add(info);

            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Worker-thread body. Without a network it posts a toast. The finally block of the latest
     * worker clears refreshFlag even after an exception, so the next pull can start.
     */
    private void runGetUsrActivity() {
        // Each worker gets its own number before any work. For example, a pull starts worker 1 and
        // the adapter then starts worker 2: worker 1 finishes first, sees 2 as the latest, and
        // leaves the flag set; worker 2 clears it.
        int seq = this.refreshSeq.incrementAndGet();
        try {
            boolean netWorkAvailable = MyNetWorkUtil.isNetworkAvailable(mActivity);
            if (netWorkAvailable) {
                this.refreshData();
            } else {
                Message msg = new Message();
                msg.what = this.MSG_SHOW_TOAST;
                msg.obj = mActivity.getString(R.string.network_unusable);
                this.myHandler.sendMessage(msg);
            }
            // Ends the pull animation through the handler, and only when the pull layout's
            // currentStatus is 2.
            if (this.mPullLyt.currentStatus == 2) {
                this.myHandler.sendEmptyMessage(MSG_FINISH_REFRESH);
            }
        } catch (Exception ignored) {
        } finally {
            // Runs even when refreshData or the network check throws, so the latest worker always
            // releases the flag and stops the timer.
            if (seq == this.refreshSeq.get()) {
                if (this.refreshTimer != null) {
                    this.refreshTimer.cancel();
                }
                this.refreshFlag = false;
            }
        }
    }

    /**
     * The listener is called first in MyDismissListener, before the title icons are hidden and the
     * bar color is restored.
     */
    public void setDismissListener(AboutAppDialog.MySubViewDialogDismissListener listener) {
        this.mDismissListener = listener;
    }

    /**
     * Runs on the handler's thread. It is the only place where the views and mListVwData are
     * changed after loading.
     */
    private void handleMy(Message msg) {
        switch (msg.what) {
            case MSG_SHOW_TOAST:
                MyToastUtil.showToast(this.mActivity, (String) msg.obj, this.screenWidth);
                break;

            case MSG_GET_ACTIVITY_INFO_SUCCESSFULLY:
                try {
                    JSONObject mJSONObjectAll = (JSONObject) msg.obj;
                    JSONArray mArrayUsers = (JSONArray) mJSONObjectAll.get("list");
                    JSONObject usrInfoJo = mJSONObjectAll.getJSONObject("usrInfo");
                    // Clears before loading, so a refresh replaces the rows instead of adding to
                    // them.
                    this.mListVwData.clear();
                    this.loadActivities(mArrayUsers, usrInfoJo);
                    this.mAdapter.notifyDataSetChanged();
                    // An empty result shows the no-content layout and hides the list. Otherwise
                    // the reverse happens, and the pull layout is refreshed for the new rows.
                    if (this.mListVwData.isEmpty()) {
                        this.noActivityLyt.setVisibility(View.VISIBLE);
                        this.mPullLyt.setVisibility(View.INVISIBLE);
                    } else {
                        this.mPullLyt.setVisibility(View.VISIBLE);
                        this.noActivityLyt.setVisibility(View.INVISIBLE);
                        this.mPullLyt.refreshPull();
                    }
                } catch (Exception ignored) {
                }
                break;

            case MSG_FINISH_REFRESH:
                this.mPullLyt.finishRefreshing();
                break;

            default:
                break;
        }
    }

    /**
     * A static class with a weak reference, so the runnable itself does not keep the dialog
     * reachable.
     */
    private static class GetUsrActivityRunnable implements Runnable {

        private WeakReference<UsrActivityDialog> reference;

        GetUsrActivityRunnable(UsrActivityDialog dialog) {
            this.reference = new WeakReference<>(dialog);
        }

        @Override
        public void run() {
            this.reference.get().runGetUsrActivity();
        }
    }

    /**
     * A static handler holding a weak reference. Messages that arrive after the dialog is
     * collected are dropped by the null check.
     */
    private static class MyHandler extends Handler {
        private WeakReference<UsrActivityDialog> reference;

        MyHandler(UsrActivityDialog dialog) {
            this.reference = new WeakReference<>(dialog);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            UsrActivityDialog dialog = this.reference.get();
            if (dialog != null) {
                dialog.handleMy(msg);
            }
        }
    }

    /**
     * Only the back button is handled. It dismisses the dialog, which runs MyDismissListener.
     */
    private class MyOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.dialog_usr_activities_list_title_back:
                    mDialog.dismiss();
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Runs for every way of closing the dialog: the back button, back key or touching outside.
     */
    private class MyDismissListener implements DialogInterface.OnDismissListener {
        @Override
        public void onDismiss(DialogInterface dialog) {
            if (mDismissListener != null) {
                mDismissListener.onDismiss();
            }
            ViewAnimUtil.mainHideTitleIcon(innerTitleLyt);
            // Puts back the color set through setOuterNavigationBarColor, replacing the gray set
            // in showDialog.
            mActivity.setNavigationBarColor(outerNavigationBarColor);
        }
    }

    private class MyPullToRefreshListener implements PullRefreshLinearLayout.PullToRefreshListener {

        private Thread t;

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
            if (this.t != null) {
                this.t.interrupt();
            }
        }

        /**
         * Starts a fetch only when none is in flight. The flag is set here on the UI thread,
         * before the worker starts, so a second pull before the worker runs is ignored.
         */
        @Override
        public void onRefresh() {
            if (!refreshFlag) {
                refreshFlag = true;
                final Timer timer = new Timer();
                refreshTimer = timer;
                // After 5000 ms, clears the flag and ends the pull animation if the fetch is still
                // marked as running. Any response that arrives later is then dropped in
                // refreshData.
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        if (refreshFlag) {
                            refreshFlag = false;
                            if (mPullLyt.currentStatus == 2) {
                                myHandler.sendEmptyMessage(MSG_FINISH_REFRESH);
                            }
                        }
                        // The timer cancels itself after its single run.
                        timer.cancel();
                    }
                }, refreshTimeout);
                new Thread(new GetUsrActivityRunnable(UsrActivityDialog.this)).start();
            }
        }
    }

    /**
     * The adapter calls this to reload. It starts a worker without the timeout timer or the
     * refreshFlag check.
     */
    private class MyRefreshActivityList implements ActivityListDialog.RefreshActivityList {
        @Override
        public void refresh() {
            new Thread(new GetUsrActivityRunnable(UsrActivityDialog.this)).start();
        }
    }

    private class SortActivityByTs implements Comparator<MyActivityInfo> {

        /*
        先按日期升序排序，然后再按时间从早到晚排序，如果时间一样，则按距离从近到远排序
         */
        @Override
        public int compare(MyActivityInfo o1, MyActivityInfo o2) {
            String activityDate1 = o1.getActivityDate();
            String activityDate2 = o2.getActivityDate();

            int time1 = o1.getActivityTime();
            int time2 = o2.getActivityTime();

            float distance1 = o1.getDistance();
            float distance2 = o2.getDistance();

            int flag;
            if (!activityDate1.equals(activityDate2)) {
                flag = activityDate1.compareTo(activityDate2);
            } else {
                if (time1 != time2) {
                    // Equal dates fall back to time. For example, 900 against 1000 gives -100,
                    // which returns -1.
                    flag = time1 - time2;
                    return (flag > 0) ? 1 : ((flag < 0) ? -1 : 0);
                } else {
                    // Equal times fall back to distance. For example, 120.5 against 80.0 gives
                    // 40.5, which returns 1, so the nearer activity comes first.
                    float flf = distance1 - distance2;
                    return (flf > 0) ? 1 : ((flf < 0) ? -1 : 0);
                }
            }
            return flag;
        }
    }
}
