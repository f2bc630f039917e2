/*
 * Shows a full-screen dialog that lists the impressions other users left for one target user, and
 * lets the viewer write or change their own impression of that user. showDialog builds and sizes
 * every view from the screen dimensions, then starts a worker thread that fetches the list from
 * the server. Results reach the UI as Messages on MyHandler, which copies them into the list
 * shared with ImpressionAdapter and calls refreshData. The edit button runs clickImpressionEdit,
 * which asks the server whether editing is allowed; on success the handler opens
 * showEditImpressionDialog, and its submit button sends the text on another worker thread and
 * reloads the list the same way. The volatile lock flag is shared by the edit path, a five-second
 * timer, the status thread and the submit button, and keeps status requests and submissions from
 * overlapping.
 */
package com.community.dialog;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.community.adapter.ImpressionAdapter;
import com.community.adapter.UsrHomePageAdapter;
import com.community.other.GetDataFromServer;
import com.community.other.ImpressionInfo;
import com.community.other.MyUserInfo;
import com.my.control.PullRefreshLinearLayout;
import com.my.other.MyAppSecurityUtil;
import com.my.other.MyNetWorkUtil;
import com.my.other.MyToastUtil;
import com.my.other.PhoneSystemUtil;
import com.my.other.PressedButtonUtil;
import com.my.other.StringUtil;
import com.my.other.ViewAnimUtil;
import com.melvitro.memory.CommunityActivity;
import com.melvitro.memory.MyApplication;
import com.melvitro.memory.R;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The caller constructs an instance, registers the dismiss and count listeners, then calls
 * showDialog. The count listener must be set before the first load finishes, or that first count
 * is not reported.
 */
public class ImpressionDialog {
    /**
     * Holds the outer list dialog; showEditImpressionDialog keeps its own local Dialog and never
     * touches this field.
     */
    private Dialog mDialog;
    private CommunityActivity mActivity;
    private RelativeLayout innerTitleLyt;
    private ImageButton loadingImgVw;
    private PullRefreshLinearLayout mPullLyt;
    private RelativeLayout mainLyt;
    private LinearLayout noImpressionLyt;
    /**
     * The same list object is handed to ImpressionAdapter in showDialog, so clearing and refilling
     * it in MyHandler changes what the adapter shows. Worker threads build separate lists and only
     * the handler writes into this one.
     */
    private volatile ArrayList<ImpressionInfo> mListVwData;
    private volatile ImpressionAdapter mImpressionAdapter;
    /**
     * Called from MyDismissListener when the list dialog closes; while null, nothing is notified.
     */
    private AboutAppDialog.MySubViewDialogDismissListener mDismissListener = null;
    /**
     * Receives the list size at the end of every refreshData call.
     */
    private UsrHomePageAdapter.RefreshImpressionCountListener mRefreshImpressionCountListener;

    /**
     * Pixel values copied once from the activity; almost every size below is a fraction of
     * screenWidth.
     */
    private int screenWidth, screenHeight, titleH, titleMarginTop, navigationBarH;
    /**
     * myPhone identifies the viewer in every request and is compared with targetPhone to decide
     * whether the edit button is shown.
     */
    private String myPhone;
    private String targetPhone;
    /**
     * Picks gendered strings: "1" and "2" select the him and her variants, and any other value
     * selects the neutral string or keeps the layout's default text.
     */
    private String sex;

    private MyHandler myHandler;
    /**
     * Set true by clickImpressionEdit and cleared by the status thread's finally block or by
     * lockTimer after 5 s, whichever comes first. While it is true, edit taps are ignored and the
     * submit button only shows the wait toast.
     */
    private volatile boolean lock = false;
    /**
     * Keeps the latest 5-second release timer so the next edit tap can cancel it before scheduling
     * a new one.
     */
    private Timer lockTimer;

    /**
     * Message.what codes dispatched in MyHandler.handleMessage.
     */
    private final int MSG_SHOW_EDIT_IMPRESSION_DIALOG = 1;
    private final int MSG_SHOW_TOAST = 2;
    private final int MSG_REFRESH_DATA = 3;

    /**
     * Only copies values; no views exist until showDialog runs. The handler is created here, so it
     * binds to the looper of the constructing thread, which must have a looper and must be the UI
     * thread for MyHandler's view work.
     */
    public ImpressionDialog(CommunityActivity mActivity, String targetPhone, String sex) {
        this.mActivity = mActivity;
        this.screenWidth = mActivity.screenWidth;
        this.screenHeight = mActivity.screenHeight;
        this.titleH = mActivity.titleH;
        this.titleMarginTop = mActivity.titleMarginTop;
        this.navigationBarH = mActivity.navigationBarH;
        this.myPhone = mActivity.mUserPhone;

        this.targetPhone = targetPhone;
        this.sex = sex;

        myHandler = new MyHandler();
    }


    /**
     * Does nothing while MyApplication.isShowingDialog is set, so a tap during another dialog's
     * opening is dropped. Otherwise it inflates and sizes the views, starts the spinner and the
     * data thread, shows the dialog, and finally schedules the flag reset. Fetched data is applied
     * only through myHandler, so it cannot reach the views before this method returns on the UI
     * thread.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void showDialog() {
        if (!MyApplication.isShowingDialog) {
            // The flag is set before any view work, so repeated taps arriving while this method
            // runs already see it.
            MyApplication.isShowingDialog = true;

            // A single listener serves both the back and edit buttons and tells them apart by view
            // id.
            MyListener listener = new MyListener();

            int mBackPadding;
            int mImgBtnBackW;
            int mImgBtnBkMR;
            int titleRightButtonL;
            int mListViewH;
            int imgWhRecd;
            float mTextSizeRecd;

            View mView = LayoutInflater.from(mActivity).
                    inflate(R.layout.dialog_impression_list, null, true);

            RelativeLayout titleLyt = (RelativeLayout) mView.
                    findViewById(R.id.commty_dialog_impression_lyt_title_container);
            ViewGroup.MarginLayoutParams titleLytParams = (ViewGroup.MarginLayoutParams) titleLyt.getLayoutParams();
            // The title container starts at titleH; on Lollipop and later it is enlarged again by
            // titleMarginTop further down.
            titleLytParams.height = titleH;
            titleLyt.setLayoutParams(titleLytParams);

            innerTitleLyt = (RelativeLayout) titleLyt.findViewById(R.id.commty_dialog_impression_lyt_title);
            // For screenWidth 1080 the back button gets left padding 32 (32.4 truncated) and width
            // 104 (104.76 truncated).
            mBackPadding = (int) (screenWidth * 0.03F);
            mImgBtnBackW = (int) (screenWidth * 0.097F);

            ImageButton mImgBtnBack = (ImageButton) innerTitleLyt.
                    findViewById(R.id.commty_dialog_impression_title_back);
            ViewGroup.MarginLayoutParams mImgBtnBackParams = (ViewGroup.MarginLayoutParams) mImgBtnBack.getLayoutParams();
            mImgBtnBackParams.width = mImgBtnBackW;
            mImgBtnBack.setLayoutParams(mImgBtnBackParams);
            mImgBtnBack.setImageDrawable(PressedButtonUtil.pressedButtonDrawableC(R.drawable.community_back, mActivity));
            // Right padding is half the left, for example 32 on the left and 16 on the right.
            mImgBtnBack.setPadding(mBackPadding, 0, mBackPadding / 2, 0);
            mImgBtnBack.setOnClickListener(listener);

            TextView mTxtTitle = (TextView) innerTitleLyt.findViewById(R.id.commty_dialog_impression_title_txt);
            mTxtTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth * 0.037F);

            mImgBtnBkMR = (int) (screenWidth * 0.02F);
            // The right-hand spinner is a square 70% of the back button width, so 104 becomes 72
            // px at width 1080, with a right margin of 21.
            titleRightButtonL = (int) (mImgBtnBackW * 0.7F);

            loadingImgVw = (ImageButton) innerTitleLyt
                    .findViewById(R.id.commty_dialog_impression_title_right);

            ViewGroup.MarginLayoutParams titleRightButtonParams = (ViewGroup.MarginLayoutParams) loadingImgVw.getLayoutParams();
            titleRightButtonParams.width = titleRightButtonL;
            titleRightButtonParams.height = titleRightButtonL;
            titleRightButtonParams.setMargins(0, 0, mImgBtnBkMR, 0);
            loadingImgVw.setLayoutParams(titleRightButtonParams);

            // The spinner keeps running until refreshData or showLoadFailed hides it.
            ViewAnimUtil.startLoading(mActivity, loadingImgVw);

            mainLyt = (RelativeLayout) mView.findViewById(R.id.commty_dialog_impression_lyt_main);
            // When the helper says the bottom must be filled, the main area is raised by the
            // navigation bar height so content is not drawn beneath it.
            if (PhoneSystemUtil.needFillBottomLyt(mActivity, screenWidth)) {
                ViewGroup.MarginLayoutParams mainLytParams = (ViewGroup.MarginLayoutParams) mainLyt.getLayoutParams();
                mainLytParams.bottomMargin = navigationBarH;
                mainLyt.setLayoutParams(mainLytParams);
            }

            mPullLyt = (PullRefreshLinearLayout) mView.findViewById(R.id.commty_dialog_impression_scroll);

            // Example: screenHeight 1920, titleH 150, titleMarginTop 60 and width 1080 give 1920 -
            // 150 - 60 + 162 = 1872.
            mListViewH = screenHeight - titleH - titleMarginTop + (int) (screenWidth * 0.15F);
            mPullLyt.setHeadMode(3, screenWidth, mListViewH);

            ListView mListView = (ListView) mView.findViewById(R.id.commty_dialog_impression_listview);
            // Each showDialog call creates a fresh empty list, which the adapter shares from this
            // point on.
            mListVwData = new ArrayList<>();

            mImpressionAdapter = new ImpressionAdapter(mActivity, mListVwData, targetPhone);
            mImpressionAdapter.setMainLyt(mainLyt);
            mImpressionAdapter.setTitleLyt(innerTitleLyt);

            // Adapter rows call back through MyModifyImpressionListener to open editing or to
            // redraw the list.
            mImpressionAdapter.setMyImpressionListener(new MyModifyImpressionListener());

            mListView.setAdapter(mImpressionAdapter);
            mListView.setDividerHeight(0);

            // noImpressionLyt is assigned only after this thread starts. That works because the
            // thread's results are applied through myHandler, which runs only after showDialog has
            // returned on the UI thread.
            new Thread(new GetImpressionDataRunnable()).start();

            noImpressionLyt = (LinearLayout) mainLyt.findViewById(R.id.commty_dialog_impression_no_content_lyt);

            // At width 1080 the empty-state image is a 151 px square (151.2 truncated) with a 5 px
            // bottom margin.
            mTextSizeRecd = screenWidth * 0.14F;
            imgWhRecd = (int) mTextSizeRecd;
            int noImpressionImgL = imgWhRecd;

            mTextSizeRecd = screenWidth * 0.005F;
            int noImpressionImgMB = (int) mTextSizeRecd;

            ImageView noContentImg = (ImageView) noImpressionLyt.findViewById(R.id.commty_dialog_impression_no_content_imgvw);
            ViewGroup.MarginLayoutParams noUserImgParams = (ViewGroup.MarginLayoutParams) noContentImg.getLayoutParams();
            noUserImgParams.width = noImpressionImgL;
            noUserImgParams.height = noImpressionImgL;
            noUserImgParams.bottomMargin = noImpressionImgMB;
            noContentImg.setLayoutParams(noUserImgParams);

            TextView noContentTx = (TextView) noImpressionLyt.findViewById(R.id.commty_dialog_impression_no_content_txt);
            noContentTx.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth * 0.033F);
            noContentTx.setLineSpacing(screenWidth * 0.008F, 1.0F);


            ImageButton editImgBtn = (ImageButton) mainLyt.findViewById(R.id.commty_dialog_impression_edit);

            // When viewers open their own page, the edit button becomes INVISIBLE, which keeps its
            // space in the layout, and the empty-state text uses the own-page string.
            if (myPhone.equals(targetPhone)) {
                editImgBtn.setVisibility(View.INVISIBLE);

                noContentTx.setText(R.string.no_impression_of_me);
            } else {
                // Example for width 1080: padding 36, side 118, bottom margin 86, right margin 54.
                mTextSizeRecd = screenWidth * 0.034F;
                int editImgBtnP = (int) mTextSizeRecd;

                mTextSizeRecd = screenWidth * 0.11F;
                int editImgBtnL = (int) mTextSizeRecd;

                mTextSizeRecd = screenWidth * 0.08F;
                int editImgBtnMB = (int) mTextSizeRecd;

                mTextSizeRecd = screenWidth * 0.05F;
                int editImgBtnMR = (int) mTextSizeRecd;

                ViewGroup.MarginLayoutParams editImgBtnParams = (ViewGroup.MarginLayoutParams) editImgBtn.getLayoutParams();
                editImgBtnParams.width = editImgBtnL;
                editImgBtnParams.height = editImgBtnL;
                editImgBtnParams.setMargins(0, 0, editImgBtnMR, editImgBtnMB);
                editImgBtn.setLayoutParams(editImgBtnParams);
                editImgBtn.setPadding(editImgBtnP, editImgBtnP, editImgBtnP, editImgBtnP);
                editImgBtn.setImageDrawable(PressedButtonUtil.pressedButtonDrawableC(R.drawable.edit_impression, mActivity));

                mTextSizeRecd = screenWidth * 0.04F;
                int noContentTxPB = (int) mTextSizeRecd;

                noContentTx.setPadding(0, 0, 0, noContentTxPB);

                editImgBtn.setOnClickListener(listener);

                // A sex value other than "1" or "2" leaves the empty-state text that the layout
                // defines.
                if ("1".equals(sex)) {
                    noContentTx.setText(R.string.no_impression_of_him);
                } else if ("2".equals(sex)) {
                    noContentTx.setText(R.string.no_impression_of_her);
                }
            }

            Animation mAnimRightIn = AnimationUtils.loadAnimation(mActivity, R.anim.subview_right_in);
            // The slide-in starts 88 ms late and slows down with the shared ANIM_FACTOR.
            mAnimRightIn.setStartOffset(88);
            mAnimRightIn.setInterpolator(new DecelerateInterpolator(ViewAnimUtil.ANIM_FACTOR));

            mView.startAnimation(mAnimRightIn);
            ViewAnimUtil.subShowTitleAnim(innerTitleLyt);
            //------------------------------------------------------------------------------------

            mDialog = new Dialog(mActivity, R.style.subview_dialog);

            mDialog.setContentView(mView);
            // Both an outside touch and the back key dismiss the dialog, and either one runs
            // MyDismissListener.
            mDialog.setCanceledOnTouchOutside(true);
            mDialog.setCancelable(true);
            mDialog.setOnDismissListener(new MyDismissListener());

            mDialog.show();

            final Window window = mDialog.getWindow();

            // Window sizing happens after show(): full screen width and full height.
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = screenWidth;
            params.height = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(params);

            // On Lollipop and later, content is drawn under a transparent status bar. The inner
            // title is therefore pushed down by titleMarginTop, and the edit button's bottom
            // margin adds navigationBarH because the navigation bar is translucent too.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                // An exception here skips the remaining system-bar and margin changes, but the
                // dialog stays shown.
                try {
                    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    window.setStatusBarColor(0x00000000);

                    View decorView = window.getDecorView();
                    //两个 flag 要结合使用，表示让应用的主体内容占用系统状态栏的空间；状态栏使用浅色模式
                    int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;

                    decorView.setSystemUiVisibility(option);
                    window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

                    window.setStatusBarColor(0x00000000);

                    ViewGroup.MarginLayoutParams innerTitleLytParams = (ViewGroup.MarginLayoutParams) innerTitleLyt.getLayoutParams();
                    // Inner title moves down by titleMarginTop and the container grows to titleH +
                    // titleMarginTop, for example 150 + 60 = 210.
                    innerTitleLytParams.topMargin = titleMarginTop;
                    innerTitleLyt.setLayoutParams(innerTitleLytParams);

                    titleLytParams = (ViewGroup.MarginLayoutParams) titleLyt.getLayoutParams();
                    titleLytParams.height = titleH + titleMarginTop;
                    titleLyt.setLayoutParams(titleLytParams);


                    // These repeat the sizes computed above (118, 86 and 54 at width 1080); the
                    // bottom margin becomes 86 + navigationBarH. The recomputation also runs when
                    // the edit button is invisible.
                    mTextSizeRecd = screenWidth * 0.11F;
                    int editImgBtnL = (int) mTextSizeRecd;

                    mTextSizeRecd = screenWidth * 0.08F;
                    int editImgBtnMB = (int) mTextSizeRecd;

                    mTextSizeRecd = screenWidth * 0.05F;
                    int editImgBtnMR = (int) mTextSizeRecd;

                    ViewGroup.MarginLayoutParams editImgBtnParams = (ViewGroup.MarginLayoutParams) editImgBtn.getLayoutParams();
                    editImgBtnParams.width = editImgBtnL;
                    editImgBtnParams.height = editImgBtnL;
                    editImgBtnParams.setMargins(0, 0, editImgBtnMR, navigationBarH + editImgBtnMB);
                    editImgBtn.setLayoutParams(editImgBtnParams);
                } catch (Exception e) {
                }
            }
            // Sets the window animation last, after the layout and flag changes.
            window.setWindowAnimations(R.style.dialogWindowAnim5);
            //------------------------------------------------------------------------------------

            //显示dialog后，短时间内不响应点击事件
            // The flag stays set for 333 ms after showing, so taps during the opening animation
            // cannot open another dialog.
            MyApplication.SHOW_DIALOG_FLAG_TIMER.schedule(new MyApplication.SetShowDialogFlagTimeTask(), 333);
        }
    }

    /**
     * Shared entry point for the edit button and for adapter rows. With no network it only shows a
     * toast. With network and lock clear, it takes the lock, starts GetImpressionStatusRunnable
     * and replaces any earlier release timer with a new 5 s one. A tap while locked does nothing.
     * Example: tap at 0 s and the reply at 2 s clears the lock in finally. If the server takes
     * longer than 5 s, the timer clears the lock first and the late reply is discarded by the lock
     * check in the runnable.
     */
    private void clickImpressionEdit() {
        if (MyNetWorkUtil.isNetworkAvailable(mActivity)) {
            if (!lock) {
                lock = true;
                //check whether the impression of the target user can be edited
                new Thread(new GetImpressionStatusRunnable()).start();
                //release the lock after 5s in any case
                if (lockTimer != null) {
                    // Cancelling stops an older timer, still pending after an earlier quick reply,
                    // from clearing the lock that this tap has just taken.
                    lockTimer.cancel();
                }
                // A new Timer is created every time because a cancelled java.util.Timer cannot
                // schedule again.
                Timer timer = new Timer();
                lockTimer = timer;
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        lock = false;
                    }
                }, 5 * 1000);
            }
        } else {
            MyToastUtil.showToast(mActivity, mActivity.getString(R.string.network_unusable), screenWidth);
        }
    }

    /**
     * Can be called from worker threads. It posts to myHandler, so hiding the spinner and showing
     * the empty state run on the handler's thread, using the same timings as refreshData. The list
     * and the adapter are left unchanged.
     */
    private void showLoadFailed() {
        myHandler.post(new Runnable() {
            @Override
            public void run() {
                ViewAnimUtil.hideLoading(loadingImgVw, 350);
                ViewAnimUtil.showAfterLoadingHide(noImpressionLyt, 358, 0);
            }
        });
    }

    /**
     * Must be set before the dialog closes to be notified; set to null, nothing is called.
     */
    public void setDismissListener(AboutAppDialog.MySubViewDialogDismissListener listener) {
        mDismissListener = listener;
    }

    /**
     * Exceptions thrown by either action are caught and ignored, so a failing tap has no visible
     * effect.
     */
    private class MyListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            try {
                switch (v.getId()) {
                    case R.id.commty_dialog_impression_title_back:
                        // Dismissing here runs MyDismissListener, just as an outside tap or the
                        // back key does.
                        mDialog.dismiss();
                        break;
                    case R.id.commty_dialog_impression_edit:
                        clickImpressionEdit();
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Runs on a plain thread. It expects the response to hold an object under "impression" with
     * "status", "now" and "impressionList". A status containing 5300 sends the parsed rows to the
     * handler; any other status or any exception calls showLoadFailed.
     */
    private class GetImpressionDataRunnable implements Runnable {
        @Override
        public void run() {
            try {
                // The security value is derived from myPhone. flag=2 marks this list request,
                // while the other runnables send flag=0 for the status check and flag=1 for a
                // submission.
                String strUrl = "https://api.example/memory/impression?phone=" + myPhone + "&security=" +
                        MyAppSecurityUtil.createSecurityKey(myPhone) + "&flag=2&obphone=" + targetPhone;
                String result = GetDataFromServer.getAesStringFromServer(strUrl);
                JSONObject mJSONObject = new JSONObject(result);
                mJSONObject = (JSONObject) mJSONObject.get("impression");
                String status = mJSONObject.getString("status");
                // Only a status containing 5300 fills the list. For any other status, or on any
                // exception, the loading indicator is hidden and the empty state is shown.
                if (status.contains("5300")) {
                    JSONArray array = mJSONObject.getJSONArray("impressionList");

                    // The new list is built on this worker thread. The handler swaps it into the
                    // adapter's data on the UI thread before it runs refreshData.
                    ArrayList<ImpressionInfo> newData = new ArrayList<>();
                    // The adapter's time reference is set on this worker thread, before the
                    // message that delivers the rows.
                    mImpressionAdapter.setNowTimeStr(mJSONObject.getString("now"));

                    for (int i = 0; i < array.length(); i++) {
                        JSONObject jo = array.getJSONObject(i);

                        int impressionId = jo.getInt("id");
                        // Each row's text arrives URL-encoded and is decoded once with UTF-8, so
                        // "a%20b" becomes "a b".
                        String impression = URLDecoder.decode(jo.getString("impression"), "UTF-8");

                        String recTs = jo.getString("recTs");
                        String phone = jo.getString("phone");
                        String nickname = jo.getString("nickname");
                        String sex = jo.getString("sex");
                        String iconUrl = jo.getString("iconUrl");
                        String iconName = jo.getString("iconName");
                        String province = jo.getString("province");
                        String city = jo.getString("city");
                        // getInt throws when ifVerified is missing, which turns the whole load
                        // into showLoadFailed; the submit path uses optInt instead.
                        int ifVerified = jo.getInt("ifVerified");
                        MyUserInfo user = new MyUserInfo(phone, nickname, iconUrl, iconName);
                        user.setSex(sex);
                        user.setProvinceAndCity(province, city);
                        user.setIfVerify(ifVerified);

                        ImpressionInfo info = new ImpressionInfo(impressionId, user, impression, recTs);
                        newData.add(info);
                    }

                    // message.obj carries the new list, and MyHandler casts it back to
                    // ArrayList<ImpressionInfo>.
                    Message message = new Message();
                    message.what = MSG_REFRESH_DATA;
                    message.obj = newData;
                    myHandler.sendMessage(message);
                } else {
                    showLoadFailed();
                }
            } catch (Exception e) {
                showLoadFailed();
            }
        }
    }

    /**
     * Sends the text with flag=1. A status containing 5300 returns the updated list, which is
     * handled as in the initial load. A status of exactly 5305 shows the mutual-fans toast chosen
     * by sex. Any other status does nothing, and any exception shows the network-unusable toast.
     * The spinner is not involved.
     */
    private class SubmitImpressionRunnable implements Runnable {
        private String impression;

        SubmitImpressionRunnable(String impression) {
            this.impression = impression;
        }

        @Override
        public void run() {
            try {
                String strUrl = "https://api.example/memory/impression?phone=" + myPhone + "&security=" +
                        MyAppSecurityUtil.createSecurityKey(myPhone) + "&flag=1&obphone=" + targetPhone + "&impression=" +
                        URLEncoder.encode(URLEncoder.encode(impression, "UTF-8"), "UTF-8");
                String result = GetDataFromServer.getAesStringFromServer(strUrl);

                JSONObject mJSONObject = new JSONObject(result);
                mJSONObject = (JSONObject) mJSONObject.get("impression");
                String status = mJSONObject.getString("status");
                if (status.contains("5300")) {
                    JSONArray array = mJSONObject.getJSONArray("impressionList");

                    ArrayList<ImpressionInfo> newData = new ArrayList<>();
                    mImpressionAdapter.setNowTimeStr(mJSONObject.getString("now"));

                    for (int i = 0; i < array.length(); i++) {
                        JSONObject jo = array.getJSONObject(i);

                        int impressionId = jo.getInt("id");
                        // Inside this loop, impression and sex are new locals for each row. They
                        // shadow the runnable's field and the dialog's sex, so the 5305 branch
                        // below still uses the dialog's sex.
                        String impression = URLDecoder.decode(jo.getString("impression"), "UTF-8");

                        String recTs = jo.getString("recTs");
                        String phone = jo.getString("phone");
                        String nickname = jo.getString("nickname");
                        String sex = jo.getString("sex");
                        String iconUrl = jo.getString("iconUrl");
                        String iconName = jo.getString("iconName");
                        String province = jo.getString("province");
                        String city = jo.getString("city");
                        MyUserInfo user = new MyUserInfo(phone, nickname, iconUrl, iconName);
                        user.setSex(sex);
                        user.setProvinceAndCity(province, city);
                        // optInt yields 0 when ifVerified is missing instead of throwing.
                        user.setIfVerify(jo.optInt("ifVerified"));

                        ImpressionInfo info = new ImpressionInfo(impressionId, user, impression, recTs);
                        newData.add(info);
                    }

                    Message message = new Message();
                    message.what = MSG_REFRESH_DATA;
                    message.obj = newData;
                    myHandler.sendMessage(message);
                } else if ("5305".equals(status)) {
                    Message message = new Message();
                    message.what = MSG_SHOW_TOAST;
                    if ("1".equals(sex)) {
                        message.obj = mActivity.getString(R.string.impression_of_him_only_for_mutual_fans);
                    } else if ("2".equals(sex)) {
                        message.obj = mActivity.getString(R.string.impression_of_her_only_for_mutual_fans);
                    } else {
                        message.obj = mActivity.getString(R.string.impression_only_for_mutual_fans);
                    }
                    myHandler.sendMessage(message);
                }
            } catch (Exception e) {
                // Every failure here, JSON parsing errors included, is reported as the
                // network-unusable toast.
                Message message = new Message();
                message.what = MSG_SHOW_TOAST;
                message.obj = mActivity.getString(R.string.network_unusable);
                myHandler.sendMessage(message);
            }
        }
    }

    /**
     * Asks with flag=0 whether the viewer may edit, and gets back any existing text. Only an exact
     * "5300" status is acted on; other statuses and all exceptions end quietly, and in every case
     * the lock is released.
     */
    private class GetImpressionStatusRunnable implements Runnable {
        @Override
        public void run() {
            try {
                String strUrl = "https://api.example/memory/impression?phone=" + myPhone + "&security=" +
                        MyAppSecurityUtil.createSecurityKey(myPhone) + "&flag=0&obphone=" + targetPhone;
                String result = GetDataFromServer.getAesStringFromServer(strUrl);

                // The lock is checked only after the network call. If the 5 s timer has already
                // cleared it, the response is discarded and no dialog or toast appears.
                if (lock) {
                    JSONObject mJSONObjectAll = new JSONObject(result);
                    JSONObject mJSONObject = (JSONObject) mJSONObjectAll.get("impression");
                    String status = mJSONObject.getString("status");
                    if ("5300".equals(status)) {
                        int isMutualFans = mJSONObject.getInt("isMutualFans");
                        if (isMutualFans == 1) {
                            Message message = new Message();
                            message.what = MSG_SHOW_EDIT_IMPRESSION_DIALOG;
                            // arg1 carries the exist flag that picks the title wording, and obj
                            // carries the decoded current text, which becomes both the editor's
                            // starting text and the baseline for the "same impression" check.
                            message.arg1 = mJSONObject.getInt("exist");
                            message.obj = URLDecoder.decode(mJSONObject.getString("impression"), "UTF-8");
                            myHandler.sendMessage(message);
                        } else {
                            // Any isMutualFans value other than 1 leads here and shows the
                            // sex-specific mutual-fans toast.
                            Message message = new Message();
                            message.what = MSG_SHOW_TOAST;

                            if ("1".equals(sex)) {
                                message.obj = mActivity.getString(R.string.impression_of_him_only_for_mutual_fans);
                            } else if ("2".equals(sex)) {
                                message.obj = mActivity.getString(R.string.impression_of_her_only_for_mutual_fans);
                            } else {
                                message.obj = mActivity.getString(R.string.impression_only_for_mutual_fans);
                            }
                            myHandler.sendMessage(message);
                        }
                    }
                }
            } catch (Exception e) {
            } finally {
                // Runs on every path, exceptions included, so a new edit tap works as soon as this
                // request ends, without waiting for the timer.
                lock = false;
            }
        }
    }

    /**
     * Every view change from the worker threads goes through this handler, on the looper of the
     * thread that constructed the dialog.
     */
    @SuppressLint("HandlerLeak")
    private class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_SHOW_EDIT_IMPRESSION_DIALOG:
                    showEditImpressionDialog(msg.arg1, (String) msg.obj);
                    break;
                case MSG_SHOW_TOAST:
                    MyToastUtil.showToast(mActivity, (String) msg.obj, screenWidth);
                    break;
                case MSG_REFRESH_DATA:
                    // Clearing before addAll means each response fully replaces the rows. Because
                    // the adapter holds this same list, refreshData then only needs to notify it.
                    mListVwData.clear();
                    mListVwData.addAll((ArrayList<ImpressionInfo>) msg.obj);
                    refreshData();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Notifies the external listener first, then runs the title hide animation on the list
     * dialog's title.
     */
    private class MyDismissListener implements DialogInterface.OnDismissListener {

        @Override
        public void onDismiss(DialogInterface dialog) {
            if (mDismissListener != null) {
                mDismissListener.onDismiss();
            }

            ViewAnimUtil.mainHideTitleIcon(innerTitleLyt);
        }
    }

    /**
     * Builds a bottom-anchored editor pre-filled with the server's current text; exist == 1
     * switches the title to the modify wording. Every exception is swallowed, and one thrown after
     * show() leaves the dialog open with its setup unfinished.
     */
    private void showEditImpressionDialog(int exist, String impression) {
        try {
            int mVwLineMarginW;
            int mVwLineMarginT;

            int mBtnH;
            float mTxtSize;

            float mTextSizeRecd;

            // At width 1080 the separator gets side margins of 48 (48.6 truncated) and a top
            // margin of 37.
            mTextSizeRecd = screenWidth * 0.045F;
            mVwLineMarginW = (int) mTextSizeRecd;

            mTextSizeRecd = screenWidth * 0.035F;
            mVwLineMarginT = (int) mTextSizeRecd;

            View mView = mActivity.getLayoutInflater().inflate(R.layout.dialog_edit_impression, null);

            //title---------------------------------------------------------------------------------
            mTxtSize = screenWidth * 0.032F;

            TextView mTxt1 = (TextView) mView.findViewById(R.id.dialog_edit_impression_txt0);
            mTxt1.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTxtSize);
            // At width 1080 the title gets 108 px of padding above and 71 below.
            mTxt1.setPadding(0, (int) (screenWidth * 0.1F), 0, (int) (screenWidth * 0.066F));
            mTxt1.setLineSpacing(screenWidth * 0.006F, 1.0F);
            if (exist == 1) {
                if ("1".equals(sex)) {
                    mTxt1.setText(R.string.modify_impression_of_him);
                } else if ("2".equals(sex)) {
                    mTxt1.setText(R.string.modify_impression_of_her);
                } else {
                    mTxt1.setText(R.string.modify_impression);
                }
            }

            //edittext-----------------------------------------------------------------------------
            int editNicknameTxtW = (int) (screenWidth * 0.8F);
            // At width 1080 the field is 864 wide with left padding 35 and right padding 124, and
            // vertical padding 32.
            int editNicknameTxtMR = (int) (screenWidth * 0.115F);
            int editNicknameTxtML = (int) (screenWidth * 0.033F);
            int editImpressionTxtPH = (int) (screenWidth * 0.03F);


            EditText editImpressionTxt = (EditText) mView.findViewById(R.id.dialog_edit_impression_edittxt);
            ViewGroup.MarginLayoutParams editNicknameTxtParams = (ViewGroup.MarginLayoutParams) editImpressionTxt.getLayoutParams();
            editNicknameTxtParams.width = editNicknameTxtW;
            editImpressionTxt.setLayoutParams(editNicknameTxtParams);
            editImpressionTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTxtSize);
            editImpressionTxt.setPadding(editNicknameTxtML, editImpressionTxtPH, editNicknameTxtMR, editImpressionTxtPH);

            editImpressionTxt.setText(impression);

            // Puts the cursor after the existing text, so typing continues at the end.
            editImpressionTxt.setSelection(impression.length());
            editImpressionTxt.setLineSpacing(screenWidth * 0.006F, 1.0F);

            if ("1".equals(sex)) {
                editImpressionTxt.setHint(R.string.input_impression_of_him);
            } else if ("2".equals(sex)) {
                editImpressionTxt.setHint(R.string.input_impression_of_her);
            }
            //delete text button--------------------------------------------------------------------
            int deleteImgBtnP = (int) (screenWidth * 0.018F);
            // At width 1080 the delete button is 75 tall and 81 wide (75 plus 6), with padding 19
            // and 25 on the right.
            int deleteImgBtnPR = (int) (screenWidth * 0.006F);
            int deleteImgBtnL = (int) (screenWidth * 0.07F);

            ImageButton deleteTxtImgBtn = (ImageButton) mView.findViewById(R.id.dialog_edit_impression_delete_btn);

            ViewGroup.MarginLayoutParams deleteImgBtnParams = (ViewGroup.MarginLayoutParams) deleteTxtImgBtn.getLayoutParams();
            deleteImgBtnParams.width = deleteImgBtnL + deleteImgBtnPR;
            deleteImgBtnParams.height = deleteImgBtnL;

            deleteTxtImgBtn.setLayoutParams(deleteImgBtnParams);
            deleteTxtImgBtn.setPadding(deleteImgBtnP, deleteImgBtnP, deleteImgBtnP + deleteImgBtnPR, deleteImgBtnP);
            deleteTxtImgBtn.setImageDrawable(PressedButtonUtil.pressedButtonDrawable2(mActivity,
                    R.drawable.film3_listvw_delete, 1));
            // Clearing the text here triggers EditChangedListener, which then hides this button.
            class DeleteTxtListener implements View.OnClickListener {
                private EditText editImpressionTxt;

                DeleteTxtListener(EditText editImpressionTxt) {
                    this.editImpressionTxt = editImpressionTxt;
                }

                @Override
                public void onClick(View v) {
                    this.editImpressionTxt.setText("");
                }
            }
            deleteTxtImgBtn.setOnClickListener(new DeleteTxtListener(editImpressionTxt));

            // The starting visibility matches the prefilled text; afterwards the TextWatcher keeps
            // it in sync.
            if (impression.length() > 0) {
                deleteTxtImgBtn.setVisibility(View.VISIBLE);
            } else {
                deleteTxtImgBtn.setVisibility(View.INVISIBLE);
            }
            //when input text changed
            class EditChangedListener implements TextWatcher {
                private ImageButton deleteTxtImgBtn;

                EditChangedListener(ImageButton deleteTxtImgBtn) {
                    this.deleteTxtImgBtn = deleteTxtImgBtn;
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                /**
                 * Passes 0 when the text becomes empty and 1 otherwise, mirroring the initial
                 * visibility rule. It runs on every change, including the setText("") from the
                 * delete button.
                 */
                @Override
                public void afterTextChanged(Editable s) {
                    try {
                        if (s.toString().isEmpty()) {
                            ViewAnimUtil.animAppearOrHide(mActivity, deleteTxtImgBtn, 0);
                        } else {
                            ViewAnimUtil.animAppearOrHide(mActivity, deleteTxtImgBtn, 1);
                        }
                    } catch (Exception e) {
                    }
                }
            }
            editImpressionTxt.addTextChangedListener(new EditChangedListener(deleteTxtImgBtn));

            //分割横线------------------------------------------------------------------------------
            View mVwLine = mView.findViewById(R.id.dialog_edit_impression_line);
            ViewGroup.MarginLayoutParams mVwLineParams = (ViewGroup.MarginLayoutParams) mVwLine.getLayoutParams();
            // The separator is a fixed 7 px thick and, unlike the other sizes, is not scaled to
            // the screen.
            mVwLineParams.height = 7;
            mVwLineParams.setMargins(mVwLineMarginW, mVwLineMarginT, mVwLineMarginW, 0);
            mVwLine.setLayoutParams(mVwLineParams);

            //button-------------------------------------------------------------------------------
            mBtnH = (int) (screenWidth * 0.15F);

            TextView mBtn = (TextView) mView.findViewById(R.id.dialog_edit_impression_btn_positive);

            int confirmBtnPW = (int) (screenWidth * 0.045F);
            int confirmBtnPH = (int) (screenWidth * 0.03F);
            // Right and bottom padding get 4 extra pixels each.
            mBtn.setPadding(confirmBtnPW, confirmBtnPH, confirmBtnPW + 4, confirmBtnPH + 4);

            mBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth * 0.032F);
            mBtn.setAlpha(0.8F);
            mBtn.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

            ViewGroup.MarginLayoutParams mBtnParams = (ViewGroup.MarginLayoutParams) mBtn.getLayoutParams();

            mBtnParams.topMargin = (int) (screenWidth * 0.055F);
            // At width 1080 the bottom margin is 918; on Lollipop and later it is reset to 918 +
            // navigationBarH.
            mBtnParams.bottomMargin = (int) (screenWidth * 0.85F);
            mBtn.setLayoutParams(mBtnParams);

            // This local shadows the mDialog field, so the list dialog reference is left
            // untouched.
            final Dialog mDialog = new Dialog(mActivity, R.style.bottom_dialog);

            mDialog.setContentView(mView);
            mDialog.setCanceledOnTouchOutside(true);
            mDialog.setCancelable(true);
            // The dialog is shown before its window attributes and flags are set below.
            mDialog.show();

            final Window window = mDialog.getWindow();

            //when dialog is dismissed
            class MyOnDismissListener implements DialogInterface.OnDismissListener {
                Window window;

                MyOnDismissListener(Window window) {
                    this.window = window;
                }

                /**
                 * Hides the keyboard using this dialog's window token on every dismissal path:
                 * submit, back key or outside tap.
                 */
                @Override
                public void onDismiss(DialogInterface dialog) {
                    try {
                        InputMethodManager imm = (InputMethodManager) mActivity.getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);

                        imm.hideSoftInputFromWindow(window.getDecorView().
                                getWindowToken(), 0);
                    } catch (Exception e) {
                    }
                }
            }
            mDialog.setOnDismissListener(new MyOnDismissListener(window));

            //submit listener
            class SubmitListener implements View.OnClickListener {
                private EditText editImpressionTxt;
                private Dialog mDialog;
                private String oriImpression;

                SubmitListener(EditText editImpressionTxt, Dialog mDialog, String oriImpression) {
                    this.editImpressionTxt = editImpressionTxt;
                    this.mDialog = mDialog;
                    this.oriImpression = oriImpression;
                }

                /**
                 * Checks run in a fixed order, and each failure shows a toast: empty text, blocked
                 * word, unchanged text, lock held, no network. Only when all pass does a submit
                 * thread start and the dialog close. Example: original "nice" and typed " nice "
                 * are equal after trimming, so the user sees the same-impression toast.
                 */
                @Override
                public void onClick(View v) {
                    try {
                        // The text is trimmed first and then passed through
                        // removeExtraEnterAndSpace, and the result is what gets compared and sent.
                        String impressionStr = StringUtil.removeExtraEnterAndSpace(editImpressionTxt.getText().toString().trim());
                        if (!impressionStr.isEmpty()) {
                            if (!StringUtil.isContainFuck(impressionStr)) {
                                if (!oriImpression.equals(impressionStr)) {
                                    // While a status request is in flight or its 5 s window is
                                    // open, submit only shows the wait toast.
                                    if (!lock) {
                                        if (MyNetWorkUtil.isNetworkAvailable(mActivity)) {
                                            new Thread(new SubmitImpressionRunnable(impressionStr)).start();
                                            // The dialog closes right after the thread starts; the
                                            // result arrives later as a list refresh or a toast
                                            // through myHandler.
                                            mDialog.dismiss();
                                        } else {
                                            MyToastUtil.showToast(mActivity, mActivity.getString(R.string.network_unusable), screenWidth);
                                        }
                                    } else {
                                        MyToastUtil.showToast(mActivity, mActivity.getString(R.string.wait), screenWidth);
                                    }
                                } else {
                                    MyToastUtil.showToast(mActivity, mActivity.getString(R.string.submit_same_impression), screenWidth);
                                }
                            } else {
                                MyToastUtil.showToast(mActivity, mActivity.getString(R.string.no_4_letters_word), screenWidth);
                            }
                        } else {
                            MyToastUtil.showToast(mActivity, mActivity.getString(R.string.input_impression_empty), screenWidth);
                        }
                    } catch (Exception e) {
                    }
                }
            }
            mBtn.setOnClickListener(new SubmitListener(editImpressionTxt, mDialog, impression));
            //-------------------------------------------------------

            WindowManager.LayoutParams params = window.getAttributes();

            params.width = screenWidth;
            // The editor spans the full width and sits at the bottom of the screen.
            params.gravity = Gravity.BOTTOM;

            window.setAttributes(params);

            // ADJUST_PAN moves the window contents so the focused field stays visible when the
            // keyboard opens.
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                try {
                    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

                    View decorView = window.getDecorView();
                    //两个 flag 要结合使用，表示让应用的主体内容占用系统状态栏的空间；状态栏使用浅色模式
                    int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;

                    decorView.setSystemUiVisibility(option);
                    window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

                    // The margin is recomputed from the base value rather than added to the
                    // current one, so it holds 918 + navigationBarH at width 1080.
                    mBtnParams.bottomMargin = (int) (screenWidth * 0.85F) + navigationBarH;
                    mBtn.setLayoutParams(mBtnParams);
                } catch (Exception e) {
                }
            }
            window.setWindowAnimations(R.style.dialogWindowAnim3);

            // Posted to the field so it runs once the dialog's views are attached; toggleSoftInput
            // switches the keyboard's state, which opens it when it is hidden.
            editImpressionTxt.post(new Runnable() {
                @Override
                public void run() {
                    InputMethodManager inputManager = (InputMethodManager) mActivity.getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);

                    inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * Should be set before the first load completes, because the count is only pushed from
     * refreshData.
     */
    public void setRefreshImpressionCount(UsrHomePageAdapter.RefreshImpressionCountListener listener) {
        mRefreshImpressionCountListener = listener;
    }

    /**
     * Called by MyHandler after the data swap and by the adapter through
     * MyModifyImpressionListener. Example: zero rows make the list invisible, reveal the empty
     * layout and report 0 to the count listener.
     */
    private void refreshData() {
        try {
            // The adapter is notified before the visibility changes, so the list already holds its
            // new rows when it is shown.
            mImpressionAdapter.notifyDataSetChanged();
            ViewAnimUtil.hideLoading(loadingImgVw, 350);

            if (mListVwData.isEmpty()) {
                mPullLyt.setVisibility(View.INVISIBLE);
                ViewAnimUtil.showAfterLoadingHide(noImpressionLyt, 358, 0);
            } else {
                ViewAnimUtil.showAfterLoadingHide(mPullLyt, 358, 0);
                noImpressionLyt.setVisibility(View.INVISIBLE);
            }

            if (mRefreshImpressionCountListener != null) {
                mRefreshImpressionCountListener.refresh(mListVwData.size());
            }
        } catch (Exception e) {

        }
    }

    /**
     * Handed to ImpressionAdapter in showDialog. showEditDialog ignores oriImpression and goes
     * through clickImpressionEdit, so the editor's text comes from a fresh status request and the
     * network and lock checks still apply.
     */
    public class MyModifyImpressionListener implements MyImpressionListener {

        @Override
        public void showEditDialog(String oriImpression) {
            clickImpressionEdit();
        }

        @Override
        public void refresh() {
            refreshData();
        }
    }

    /**
     * Lets adapter rows ask the dialog to open the editor or to redraw the list without holding a
     * reference to the dialog.
     */
    public interface MyImpressionListener {
        void showEditDialog(String oriImpression);

        void refresh();
    }
}
