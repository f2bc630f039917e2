/*
 * Builds a full-screen user list panel in one of five modes chosen by flag: phone-contact friends,
 * own fans, users who liked one image, friends, or a two-tab ranking. getUsrListView inflates and
 * sizes the layout, wires two list adapters and starts the first load. Server loads run on a new
 * worker thread that parses JSON into a fresh MyUserInfo list; contacts are read on the calling
 * thread and then posted from a worker as a multipart form. Results reach MyHandler as message
 * codes (1 fill list one, 2 show the empty layout, 3 toast an error, 4 fill list two), and
 * handleMy applies them on the handler's thread and reveals the panel once through
 * SubviewShowListener. Adapters call back through the small Refresh interfaces to reload or edit
 * the lists.
 */
package com.community.subview;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.community.adapter.MyUserListAdapter;
import com.community.dialog.UserHomepageDialog;
import com.community.other.GetDataFromServer;
import com.community.other.MyImageInfoHelper;
import com.community.other.MyUserInfo;
import com.my.control.PullRefreshLinearLayout;
import com.my.other.MyAppSecurityUtil;
import com.my.other.MyNetWorkUtil;
import com.my.other.MyOnScrollBufferAnimListener;
import com.my.other.MyToastUtil;
import com.my.other.NumUtil;
import com.my.other.PhoneSystemUtil;
import com.my.other.PressedButtonUtil;
import com.my.other.StringUtil;
import com.my.other.VibratorUtil;
import com.my.other.ViewAnimUtil;
import com.melvitro.memory.CommunityActivity;
import com.melvitro.memory.R;

import java.io.DataOutputStream;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class SubViewUsrList {

    /**
     * Milliseconds, used by postMyContact as both the connect timeout and the read timeout.
     */
    private static final int TIME_OUT = 5000;

    /**
     * Adapter 1 and its data list serve every mode; adapter 2 and its list only feed the second
     * ranking tab (the be-liked ranking).
     */
    private MyUserListAdapter mLstVwAdapter1, mLstVwAdapter2; // 列表适配器
    private ArrayList<MyUserInfo> mListVwData1, mListVwData2;
    private PullRefreshLinearLayout mPullLyt1, mPullLyt2;
    private TextView mTxtTitle; // 布局标题
    /**
     * Text-colour animators for the ranking tabs, built lazily on the first setRankBtn call and
     * reused afterwards.
     */
    private ObjectAnimator objectAnimator1, objectAnimator2, objectAnimator3, objectAnimator4;

    /**
     * flag holds one of the UserHomepageDialog FLAG_ constants and picks the mode; the rankBtn
     * sizes are only computed in ranking mode and must be set before setRankBtn first runs.
     */
    private int screenWidth, screenHeight, rankBtnW, rankBtnH, flag, rankBtnGap, rankBtnBgW, rankBtnBgH;
    private Button rankBtn1, rankBtn2;
    private LinearLayout noUserLyt;
    private ImageView loadingImgVw;
    private View titleBtnBgVw;
    private String myPhone, myEncodedPhone;
    private int mLytTitleH, titleMarginTop;

    private CommunityActivity mActivity;

    /**
     * Written by the worker threads before they send message 1, then read by handleMy to decide
     * whether the title shows the number.
     */
    private int imgLikedCount, fansCount;

    /**
     * Multipart delimiters: each part starts with PREFIX + boundary, and the body ends with PREFIX
     * + boundary + PREFIX.
     */
    private final String PREFIX = "--", LINE_END = "\r\n";

    /**
     * Stays true once the panel has been revealed, so showView calls the listener at most once
     * until setViewShow(false) resets it.
     */
    private boolean viewShow = false;
    private SubviewShowListener mSubviewShowListener = null;
    /**
     * Holds this object only weakly, so queued results from slow worker threads do not keep a
     * closed panel alive.
     */
    private MyHandler mHandler;

    /**
     * Cap on unique, well-formed contact numbers collected from the phone; reading the cursor
     * stops as soon as the list reaches this size.
     */
    public final int handleContactMax = 200;

    /**
     * Copies screen metrics and the user's phone from the activity once; the handler created here
     * binds to this thread's Looper, so construction must happen on the UI thread for handleMy to
     * touch views.
     */
    public SubViewUsrList(CommunityActivity activity, int subFlag) {
        mActivity = activity;
        screenWidth = mActivity.screenWidth;
        screenHeight = mActivity.screenHeight;
        myPhone = mActivity.mUserPhone;
        myEncodedPhone = mActivity.encodedPhone;
        mLytTitleH = mActivity.titleH;
        titleMarginTop = mActivity.titleMarginTop;
        mHandler = new MyHandler(this);
        flag = subFlag;
    }

    /**
     * Variant used for the likes list of one image. The imageName field's null initializer runs
     * before this body, so the name set here survives.
     */
    public SubViewUsrList(CommunityActivity activity, int subFlag, String imgNm) {
        mActivity = activity;
        screenWidth = mActivity.screenWidth;
        screenHeight = mActivity.screenHeight;
        myPhone = mActivity.mUserPhone;
        mLytTitleH = mActivity.titleH;
        titleMarginTop = mActivity.titleMarginTop;
        mHandler = new MyHandler(this);
        flag = subFlag;
        imageName = imgNm;
    }

    /**
     * Reads name and number from every phone entry in the contacts provider, sorted by sort_key,
     * keeps unique valid numbers other than the user's own, and hands them to a worker that
     * uploads them. The query runs on the calling thread; only the upload is off-thread. Every
     * failure path ends in message 3 with a toast text.
     */
    public void getContactFromPhone() {
        ArrayList<ContactInfo> contactList = new ArrayList<>();
        Cursor cursor = null;
        try {
            String contactName; // 联系名字
            String contactPhone; // 联系电话
            String[] projection = new String[] {ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                    ContactsContract.CommonDataKinds.Phone.NUMBER};
            // ContactsContract.CommonDataKinds.Phone这个类记录了通讯录里所有的电话信息.
            cursor = mActivity.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    projection, null, null, "sort_key");
            // An empty cursor skips the loop, leaving the list empty so the no-contacts message
            // below is sent; a null cursor throws here and lands in the catch.
            if (cursor.moveToFirst()) {
                int contactNameIdx = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
                int phoneIdx = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                do {
                    contactName = cursor.getString(contactNameIdx);
                    contactPhone = cursor.getString(phoneIdx);
                    // Normalises the number before validation, e.g. "+86 123-4567-8901" loses
                    // spaces, then dashes, then every "+86", giving "12345678901".
                    contactPhone = contactPhone.trim().replace(" ", "").replace("-", "").replace("+86", "");
                    // Entries that fail the strict format check or equal the user's own number are
                    // dropped silently.
                    if (NumUtil.checkPhoneNumberFormatStrict(contactPhone) && !myPhone.equals(contactPhone)) { // 且不是自己
                        boolean isAdd = true;
                        // Linear duplicate scan over at most handleContactMax entries; the first
                        // name seen for a number wins.
                        for (ContactInfo info : contactList) {
                            if (contactPhone.equals(info.getPhone())) {
                                isAdd = false;
                            }
                        }
                        if (isAdd) {
                            ContactInfo mContactInfo = new ContactInfo(contactPhone, contactName);
                            contactList.add(mContactInfo);
                        }
                    }
                } while (cursor.moveToNext() && contactList.size() < handleContactMax);
            }
            // Nothing is uploaded when no usable contact was found; the user is told instead, with
            // a hint that contact access may be off.
            if (!contactList.isEmpty()) {
                new Thread(new MyPostMyContactRunnable(contactList)).start();
            } else {
                Message msg = new Message();
                msg.obj = "通讯录好像还没有联系人呢\n或者您没有为" + mActivity.getString(com.edmodo.cropper.R.string.app_name)
                        + "打开通讯录访问权限";
                msg.what = 3;
                mHandler.sendMessage(msg);
            }
        } catch (Exception e) {
            Message msg = new Message();
            msg.obj = "无法获取通讯录好友";
            msg.what = 3;
            mHandler.sendMessage(msg);
        } finally {
            // Closed on every path, including after an exception, so the provider cursor is never
            // left open.
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Builds the view for the mode in flag: contact friends, fans, likes of imageName, the
     * friends list, or the two-tab ranking. Data loads asynchronously
     * and arrives through mHandler.
     */
    public View getUsrListView() {
        // Recolours the navigation bar before the panel appears.
        mActivity.setDialogNavigationBarColor();
        View v = LayoutInflater.from(mActivity).inflate(R.layout.community_subview_usrlist, null, true);
        RelativeLayout mainLyt = (RelativeLayout) v.findViewById(R.id.commty_subview_contact_lyt_main);
        // On devices that need it, the main layout is lifted by the navigation bar height so the
        // list does not sit under it.
        if (PhoneSystemUtil.needFillBottomLyt(mActivity, screenWidth)) {// 底部填补
            MarginLayoutParams mainLytParams = (MarginLayoutParams) mainLyt.getLayoutParams();
            mainLytParams.bottomMargin = mActivity.navigationBarH;
            mainLyt.setLayoutParams(mainLytParams);
        }
        MyClickListener myClickListener = new MyClickListener();
        RelativeLayout mLytTitle = (RelativeLayout) v.findViewById(R.id.commty_subview_contact_lyt_title);
        RelativeLayout.LayoutParams mLytTitleParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, mLytTitleH);
        mLytTitleParams.setMargins(0, titleMarginTop, 0, 0);
        mLytTitle.setLayoutParams(mLytTitleParams);
        ViewAnimUtil.subShowTitleAnim(mLytTitle);

        // All sizes are fractions of screenWidth; with a width of 1080 this gives a back-button
        // padding of 32, a button width of 104 and a right margin of 21.
        int mBackPadding = (int) (screenWidth * 0.03f);
        int mImgBtnBackW = (int) (screenWidth * 0.097f);
        int mImgBtnBkMR = (int) (screenWidth * 0.020f);
        ImageButton mImgBtnBack = (ImageButton) mLytTitle.findViewById(R.id.commty_subview_contact_title_back);
        RelativeLayout.LayoutParams mImgBtnBackParams = new RelativeLayout.LayoutParams(mImgBtnBackW, LayoutParams.MATCH_PARENT);
        mImgBtnBackParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        mImgBtnBack.setLayoutParams(mImgBtnBackParams);
        mImgBtnBack.setImageDrawable(PressedButtonUtil.pressedButtonDrawableC(R.drawable.community_back, mActivity));
        mImgBtnBack.setPadding(mBackPadding, 0, mBackPadding / 2, 0);
        mImgBtnBack.setOnClickListener(myClickListener);
        mTxtTitle = (TextView) mLytTitle.findViewById(R.id.commty_subview_contact_title_txt);
        mTxtTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth * 0.0345f);
        mTxtTitle.setPadding((int) (screenWidth * 0.085f), (int) (screenWidth * 0.002f), 0, 0);
        mTxtTitle.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        // 加载loading
        int titleRightButtonL = (int) (mImgBtnBackW * 0.70f);
        loadingImgVw = (ImageView) mLytTitle.findViewById(R.id.commty_subview_contact_title_right);
        MarginLayoutParams mImgVwLoadingParams = (MarginLayoutParams) loadingImgVw.getLayoutParams();
        mImgVwLoadingParams.width = titleRightButtonL;
        mImgVwLoadingParams.height = titleRightButtonL;
        mImgVwLoadingParams.setMargins(0, 0, mImgBtnBkMR, 0);
        loadingImgVw.setLayoutParams(mImgVwLoadingParams);
        // List height = screen height minus title height and top margin, plus 15% of the width;
        // e.g. 2340 − (150 + 60) + 162 = 2292 for a 1080 × 2340 screen with a 150 px title and a
        // 60 px margin.
        int addHeightForLongPhone = (int) (screenWidth * 0.15f);
        int mListViewH = screenHeight - (mLytTitleH + titleMarginTop) + addHeightForLongPhone;
        mPullLyt1 = (PullRefreshLinearLayout) v.findViewById(R.id.commty_subview_contact_scroll);
        mPullLyt1.setOnRefreshListener(new MyPullToRefreshListener());
        // Both pull layouts get the same head mode and height; in ranking mode they stack in one
        // place and showRankView toggles which is visible.
        mPullLyt1.setHeadMode(3, screenWidth, mListViewH);
        mPullLyt2 = (PullRefreshLinearLayout) v.findViewById(R.id.commty_subview_rank_scroll);
        mPullLyt2.setOnRefreshListener(new MyPullToRefreshListener());
        mPullLyt2.setHeadMode(3, screenWidth, mListViewH);

        // Adapter 1 gets rank flag 1 and adapter 2 rank flag 2, so each can tell which ranking tab
        // it renders; both get the be-liked refresh callback.
        mListVwData1 = new ArrayList<>();
        mLstVwAdapter1 = new MyUserListAdapter(mActivity, mListVwData1, flag);
        mLstVwAdapter1.setRankFlag(1);
        mLstVwAdapter1.setMainLyt(mainLyt);
        mLstVwAdapter1.setTitleLyt(mLytTitle);
        mLstVwAdapter1.setRefreshBeLikedCountList(new MyRefreshBeLikedCountList());

        mListVwData2 = new ArrayList<>();
        mLstVwAdapter2 = new MyUserListAdapter(mActivity, mListVwData2, flag);
        mLstVwAdapter2.setMainLyt(mainLyt);
        mLstVwAdapter2.setTitleLyt(mLytTitle);
        mLstVwAdapter2.setRankFlag(2);
        mLstVwAdapter2.setRefreshBeLikedCountList(new MyRefreshBeLikedCountList());

        // Extra refresh callbacks depend on the mode: only the ranking mode wires both adapters,
        // the friend and contact modes wire adapter 1 only, and the fans mode wires its callback
        // further down.
        switch (flag) {
            case UserHomepageDialog.FLAG_FANS_AND_BE_TOTALLY_LIKED_RANKING:
                mLstVwAdapter1.setRefreshFansRanking(new MyRefreshFansRanking());
                mLstVwAdapter2.setRefreshFansRanking(new MyRefreshFansRanking());
                break;
            case UserHomepageDialog.FLAG_FRIEND_LIST:
                mLstVwAdapter1.setRefreshMutualFansList(new MyRefreshMutualFansList());
                break;
            case UserHomepageDialog.FLAG_PHONE_CONTACT_LIST:
                mLstVwAdapter1.setRefreshContactList(new MyRefreshContactList());
                break;
        }

        ListView mListView1 = (ListView) mPullLyt1.findViewById(R.id.commty_subview_contact_listview);
        mListView1.setAdapter(mLstVwAdapter1);
        mListView1.setDividerHeight(0); // 不显示分割线
        // Each list's scroll listener receives its own pull layout.
        mListView1.setOnScrollListener(new MyOnScrollBufferAnimListener(mPullLyt1));
        ListView mListView2 = (ListView) mPullLyt2.findViewById(R.id.commty_subview_rank_listview);
        mListView2.setAdapter(mLstVwAdapter2);
        mListView2.setDividerHeight(0); // 不显示分割线
        mListView2.setOnScrollListener(new MyOnScrollBufferAnimListener(mPullLyt2));

        noUserLyt = (LinearLayout) v.findViewById(R.id.commty_subview_contact_no_user_lyt);
        int noUserImgL = (int) (screenWidth * 0.14f);
        int noUserImgMB = (int) (screenWidth * 0.005f);
        ImageView noUserImg = (ImageView) noUserLyt.findViewById(R.id.commty_subview_contact_no_user_imgvw);
        MarginLayoutParams noUserImgParams = (MarginLayoutParams) noUserImg.getLayoutParams();
        noUserImgParams.width = noUserImgL;
        noUserImgParams.height = noUserImgL;
        noUserImgParams.bottomMargin = noUserImgMB;
        noUserImg.setLayoutParams(noUserImgParams);
        TextView noUserTx = (TextView) noUserLyt.findViewById(R.id.commty_subview_contact_no_user_txt);
        noUserTx.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth * 0.0330f);
        noUserTx.setLineSpacing(screenWidth * 0.0080f, 1.0f);

        // Each branch sets the title, the empty-state text and image, and starts the first load;
        // results arrive later through mHandler, so the order of these calls within a branch does
        // not matter.
        if (flag == UserHomepageDialog.FLAG_PHONE_CONTACT_LIST) {// 通讯录好友
            getContactFromPhone();
            mTxtTitle.setText(mActivity.getString(R.string.commty_add_fri_dialog_btn1));
            noUserTx.setText(mActivity.getString(R.string.no_user_in_contact));
            noUserImg.setImageResource(R.drawable.no_contact_usrs);
        } else if (flag == UserHomepageDialog.FLAG_MY_FANS_LIST) {// 粉丝
            mTxtTitle.setText("粉丝列表");
            noUserTx.setText(mActivity.getString(R.string.no_fans));
            noUserImg.setImageResource(R.drawable.no_fans_usrs);
            new Thread(new GetMyFansRunnable()).start();
            // Only the fans list lets rows remove a fan, with MyRefreshFansList handling the
            // removal.
            mLstVwAdapter1.setAllowToRemoveFan();
            mLstVwAdapter1.setRefreshFansList(new MyRefreshFansList());
        } else if (flag == UserHomepageDialog.FLAG_IMG_LIKED_USER_LIST) {// 喜欢
            mTxtTitle.setText(mActivity.getString(R.string.like_list));
            noUserTx.setText(mActivity.getString(R.string.no_likes));
            noUserImg.setImageResource(R.drawable.no_likes_usrs);
            new Thread(new GetLikesRunnable()).start();
        } else if (flag == UserHomepageDialog.FLAG_FRIEND_LIST) {// 好友
            mTxtTitle.setText("好友列表");
            noUserImg.setImageResource(R.drawable.no_mutual_fans);
            noUserTx.setText(mActivity.getString(R.string.no_mutual_fans));
            new Thread(new GetMutualFansRunnable()).start();
        } else if (flag == UserHomepageDialog.FLAG_FANS_AND_BE_TOTALLY_LIKED_RANKING) {// 排行
            rankBtnW = (int) (screenWidth * 0.15f);
            rankBtnH = (int) (screenWidth * 0.08f);
            // With a gap of zero the sliding background is exactly one tab in size.
            rankBtnGap = (int) (screenWidth * 0.000f);
            rankBtnBgW = rankBtnW - rankBtnGap * 2;
            rankBtnBgH = rankBtnH - rankBtnGap * 2;
            mTxtTitle.setVisibility(View.INVISIBLE);
            RelativeLayout rankLyt = (RelativeLayout) mLytTitle.findViewById(R.id.commty_subview_contact_title_rank_lyt);
            rankLyt.setVisibility(View.VISIBLE);
            MarginLayoutParams rankLytParam = (MarginLayoutParams) rankLyt.getLayoutParams();
            rankLytParam.width = rankBtnW * 2;
            rankLytParam.height = rankBtnH;
            rankLyt.setLayoutParams(rankLytParam);
            titleBtnBgVw = rankLyt.findViewById(R.id.commty_subview_contact_title_rank_bg_vw);
            rankBtn1 = (Button) rankLyt.findViewById(R.id.commty_subview_contact_title_rank_btn1);
            rankBtn2 = (Button) rankLyt.findViewById(R.id.commty_subview_contact_title_rank_btn2);
            float rankBtnTxtSize = screenWidth * 0.0280f;
            rankBtn1.setTextSize(TypedValue.COMPLEX_UNIT_PX, rankBtnTxtSize);
            rankBtn2.setTextSize(TypedValue.COMPLEX_UNIT_PX, rankBtnTxtSize);

            MarginLayoutParams rankBtn1Param = (MarginLayoutParams) rankBtn1.getLayoutParams();
            rankBtn1Param.width = rankBtnW;
            rankBtn1Param.height = rankBtnH;
            rankBtn1.setLayoutParams(rankBtn1Param);
            MarginLayoutParams rankBtn2Param = (MarginLayoutParams) rankBtn2.getLayoutParams();
            rankBtn2Param.width = rankBtnW;
            rankBtn2Param.height = rankBtnH;
            rankBtn2.setLayoutParams(rankBtn2Param);
            RelativeLayout.LayoutParams titleBtnBgVwParam = new RelativeLayout.LayoutParams(rankBtnBgW, rankBtnBgH);
            titleBtnBgVwParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
            titleBtnBgVwParam.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
            titleBtnBgVwParam.setMargins(rankBtnGap, 0, 0, 0);
            titleBtnBgVw.setLayoutParams(titleBtnBgVwParam);

            // Tab 1 starts selected without animation; this also builds the tab animators now that
            // rankBtnW is known.
            setRankBtn(1, false);
            rankBtn1.setOnClickListener(myClickListener);
            rankBtn2.setOnClickListener(myClickListener);
            // Ranking mode shows no empty-state text, and its loaders never send message 2, so an
            // empty ranking simply shows an empty list.
            noUserTx.setText(""); // 清空
            noUserImg.setImageResource(R.drawable.no_likes_usrs);
            // Without a network only a toast is shown and no load starts.
            if (MyNetWorkUtil.isNetworkAvailable(mActivity)) {
                new Thread(new GetFansRankingRunnable()).start();
            } else {
                MyToastUtil.showToast(mActivity, mActivity.getString(R.string.network_unusable), screenWidth);
            }
        }
        return v;
    }

    public interface SubviewShowListener {
        void showSubview();
    }

    /**
     * Used by both adapters' be-liked callback; unlike the other refreshers it starts the load
     * without checking the network, so a failure ends in message 3.
     */
    private void refreshBeLikedCountList() {
        ViewAnimUtil.startLoading(mActivity, loadingImgVw);
        new Thread(new GetBeLikedCountRankingRunnable()).start();
    }

    /**
     * Shows the spinner first; when offline the toast appears but the spinner is left running
     * because no message follows.
     */
    public void refreshFansRanking() {
        ViewAnimUtil.startLoading(mActivity, loadingImgVw);
        if (MyNetWorkUtil.isNetworkAvailable(mActivity)) {
            new Thread(new GetFansRankingRunnable()).start();
        } else {
            MyToastUtil.showToast(mActivity, mActivity.getString(R.string.network_unusable), screenWidth);
        }
    }

    /**
     * Same pattern as refreshFansRanking, reloading the friends list into list one.
     */
    public void refreshMutualFansList() {
        ViewAnimUtil.startLoading(mActivity, loadingImgVw);
        if (MyNetWorkUtil.isNetworkAvailable(mActivity)) {
            new Thread(new GetMutualFansRunnable()).start();
        } else {
            MyToastUtil.showToast(mActivity, mActivity.getString(R.string.network_unusable), screenWidth);
        }
    }

    /**
     * Rereads the phone's contacts on the calling thread and uploads them again.
     */
    public void refreshContactList() {
        ViewAnimUtil.startLoading(mActivity, loadingImgVw);
        getContactFromPhone();
    }

    /**
     * Only 1 and 2 switch the visible list; any other value changes nothing.
     */
    private void showRankView(int rank) {
        switch (rank) {
            case 1:
                mPullLyt1.setVisibility(View.VISIBLE);
                mPullLyt2.setVisibility(View.INVISIBLE);
                break;
            case 2:
                mPullLyt2.setVisibility(View.VISIBLE);
                mPullLyt1.setVisibility(View.INVISIBLE);
                break;
        }
    }

    /**
     * Selected ranking tab; it stays 1 in every other mode, which makes handleMy always show list
     * one there.
     */
    private int rankFlag = 1;

    private String imageName = null;

    /**
     * Sets the image whose likes GetLikesRunnable fetches; must be called before getUsrListView
     * when the one-argument constructor was used.
     */
    public void setImageNameOfLikeList(String img) {
        imageName = img;
    }

    /**
     * Uploads the contacts as a multipart form and fills list one with the users the server
     * returns. It runs on a worker thread; any exception, including the JSON error raised when a
     * non-200 response leaves result empty, propagates to MyPostMyContactRunnable, which sends
     * message 3.
     */
    private void postMyContact(ArrayList<ContactInfo> list) throws Exception {
        String RequestURL = "https://app-server.example/memory/phone_contact_list"; // 请求链接
        String result = "";
        // A random UUID as boundary keeps it from occurring inside names or numbers.
        String BOUNDARY = UUID.randomUUID().toString(); // 边界标识
        String CONTENT_TYPE = "multipart/form-data"; // 多媒体请求类型
        HttpURLConnection conn = (HttpURLConnection) new URL(GetDataFromServer.toServerUrl(RequestURL)).openConnection(); // 创建连接对象
        conn.setReadTimeout(TIME_OUT);
        conn.setConnectTimeout(TIME_OUT);
        conn.setDoInput(true); // 允许输入流
        conn.setDoOutput(true); // 允许输出流
        conn.setUseCaches(false); // 不允许使用缓存
        conn.setRequestMethod("POST"); // 请求方式
        conn.setRequestProperty("Charset", "UTF-8"); // 设置编码
        conn.setRequestProperty("connection", "keep-alive");
        // Headers must be set before connect below; HttpURLConnection rejects request properties
        // after connecting.
        conn.setRequestProperty("Content-Type", CONTENT_TYPE + ";boundary=" + BOUNDARY); // 设置多媒体类型

        conn.connect(); // 链接
        StringBuffer stringBuilder = new StringBuffer();
        // 添加参数
        stringBuilder = addPostInfo(stringBuilder, "phone", myPhone, BOUNDARY);
        stringBuilder = addPostInfo(stringBuilder, "security", MyAppSecurityUtil.createSecurityKey(myPhone), BOUNDARY);
        for (ContactInfo contactInfo : list) {
            stringBuilder = addPostInfo(stringBuilder, contactInfo.getPhone(), contactInfo.getName(), BOUNDARY);
        }

        try {
            DataOutputStream dos = new DataOutputStream(conn.getOutputStream()); // 获取输出流
            // getBytes uses the platform default charset, which is UTF-8 on Android and matches
            // the charset declared in each part.
            dos.write(stringBuilder.toString().getBytes()); // 设置参数
            // Closing boundary, e.g. "--" + boundary + "--\r\n".
            byte[] end_data = (PREFIX + BOUNDARY + PREFIX + LINE_END).getBytes(); // 数据结束标志
            dos.write(end_data); // 写上结束标志
            dos.flush(); // 刷出
            dos.close(); // 关闭输出流
            int res = conn.getResponseCode(); // 获得服务器的响应码
            if (res == HttpURLConnection.HTTP_OK) { // 成功
                InputStream input = conn.getInputStream(); // 输入流读取返回的信息
                result = StringUtil.inputStream2String(input);
                input.close();
            }
        } finally {
            // The connection is released even when writing or reading throws.
            conn.disconnect();
        }
        // 解析返回值
        if (result != null) {
            JSONObject mJSONObjectAll = new JSONObject(result);
            JSONObject mJSONObject = (JSONObject) mJSONObjectAll.get("phoneContact");
            String JsStatus = mJSONObject.getString("status");
            // Only status "1500" leads to parsing; any other status sends message 3.
            if ("1500".equals(JsStatus)) {
                final ArrayList<MyUserInfo> newList = new ArrayList<>();
                JSONArray jsonArray = (JSONArray) mJSONObject.get("list");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jo = (JSONObject) jsonArray.get(i);
                    String phone = jo.getString("phone");
                    String contactName = jo.getString("contactName");
                    String nickName = jo.getString("nickname");
                    String photoUrl = jo.getString("iconUrl");
                    String EndName = jo.getString("iconName");
                    String province = jo.getString("province");
                    String city = jo.getString("city");
                    int ifVerified = jo.getInt("ifVerified");
                    // The server sends 1 for users the current user already follows; any other
                    // number maps to false.
                    boolean isInMyCareList = jo.getInt("isInMyCareList") == 1 ? true : false;
                    String remark = jo.getString("remark");
                    MyUserInfo mUserInfo = new MyUserInfo(phone, nickName, remark, photoUrl, EndName, isInMyCareList,
                            contactName);
                    mUserInfo.setProvinceAndCity(province, city);
                    mUserInfo.setIfVerify(ifVerified);
                    newList.add(mUserInfo);
                }
                final boolean hasUsers = jsonArray.length() != 0;
                // The list is swapped on the handler's thread because the adapter's data must only
                // change where the ListView reads it. Messages 1 and 2 then carry no obj, so
                // replaceList leaves the already filled list alone.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mListVwData1.clear();
                        mListVwData1.addAll(newList);
                        mLstVwAdapter1.notifyDataSetChanged();
                        if (hasUsers) {
                            mHandler.sendEmptyMessage(1);
                        } else {
                            mHandler.sendEmptyMessage(2);
                        }
                    }
                });
            } else {
                Message msg = new Message();
                msg.obj = "无法获取通讯录好友";
                msg.what = 3;
                mHandler.sendMessage(msg);
            }
        }
    }

    private TranslateAnimation mTranslateAnimation1, mTranslateAnimation2;

    /**
     * Highlights tab 1 or 2: the background view is re-anchored to the left or right edge of the
     * tab container, the selected text turns txtColor1 and bold, and the other turns txtColor2 and
     * normal. With anim set, the colours fade and the background slides in from the previously
     * selected tab.
     */
    private void setRankBtn(int rank, boolean anim) {
        final int txtColor1 = 0xff666666;
        final int txtColor2 = 0xffa6a6a6;
        int duration = 188;
        // All six animations are created together on first use, so rankBtnW must already hold its
        // final size.
        if (objectAnimator1 == null || objectAnimator2 == null || mTranslateAnimation1 == null || objectAnimator3 == null
                || objectAnimator4 == null || mTranslateAnimation2 == null) {
            // ObjectAnimator drives setTextColor through the "TextColor" property; ArgbEvaluator
            // blends each colour channel instead of interpolating the raw int.
            objectAnimator1 = ObjectAnimator.ofInt(rankBtn1, "TextColor", new int[] {txtColor2, txtColor1});
            objectAnimator1.setDuration(duration);
            objectAnimator1.setEvaluator(new ArgbEvaluator());
            objectAnimator2 = ObjectAnimator.ofInt(rankBtn2, "TextColor", new int[] {txtColor1, txtColor2});
            objectAnimator2.setDuration(duration);
            objectAnimator2.setEvaluator(new ArgbEvaluator());
            // Starts one tab width to the right of the new left anchor, so the background appears
            // to slide from tab 2 to tab 1; mTranslateAnimation2 mirrors this with −rankBtnW.
            mTranslateAnimation1 = new TranslateAnimation(rankBtnW, 0, 0, 0);
            mTranslateAnimation1.setDuration(duration);
            objectAnimator3 = ObjectAnimator.ofInt(rankBtn1, "TextColor", new int[] {txtColor1, txtColor2});
            objectAnimator3.setDuration(duration);
            objectAnimator3.setEvaluator(new ArgbEvaluator());
            objectAnimator4 = ObjectAnimator.ofInt(rankBtn2, "TextColor", new int[] {txtColor2, txtColor1});
            objectAnimator4.setDuration(duration);
            objectAnimator4.setEvaluator(new ArgbEvaluator());
            mTranslateAnimation2 = new TranslateAnimation(-rankBtnW, 0, 0, 0);
            mTranslateAnimation2.setDuration(duration);
        }

        switch (rank) {
            case 1:
                // A new LayoutParams is needed because the switch changes the alignment rule from
                // left to right and back.
                RelativeLayout.LayoutParams titleBtnBgVwParam = new RelativeLayout.LayoutParams(rankBtnBgW, rankBtnBgH);
                titleBtnBgVwParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
                titleBtnBgVwParam.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
                titleBtnBgVwParam.setMargins(rankBtnGap, 0, 0, 0);
                titleBtnBgVw.setLayoutParams(titleBtnBgVwParam);
                // Final colours are set directly so the state is right even with anim false; when
                // animating, the animators override them from their start value.
                rankBtn1.setTextColor(txtColor1);
                rankBtn1.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                rankBtn2.setTextColor(txtColor2);
                rankBtn2.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                if (anim) {
                    objectAnimator1.start();
                    objectAnimator2.start();
                    titleBtnBgVw.startAnimation(mTranslateAnimation1);
                }
                break;
            case 2:
                RelativeLayout.LayoutParams titleBtnBgVwParam2 = new RelativeLayout.LayoutParams(rankBtnBgW, rankBtnBgH);
                titleBtnBgVwParam2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                titleBtnBgVwParam2.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
                titleBtnBgVwParam2.setMargins(0, 0, rankBtnGap, 0);
                titleBtnBgVw.setLayoutParams(titleBtnBgVwParam2);
                rankBtn1.setTextColor(txtColor2);
                rankBtn1.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                rankBtn2.setTextColor(txtColor1);
                rankBtn2.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                if (anim) {
                    objectAnimator3.start();
                    objectAnimator4.start();
                    titleBtnBgVw.startAnimation(mTranslateAnimation2);
                }
                break;
        }
    }

    /**
     * Appends one form part to the buffer and returns it, e.g. for key "phone": "--B\r\n", the
     * Content-Disposition, Content-Type and transfer-encoding header lines, a blank line, the
     * value, and "\r\n".
     */
    private StringBuffer addPostInfo(StringBuffer stringBuilder, String key, String value, String BOUNDARY) {
        stringBuilder.append(PREFIX);
        stringBuilder.append(BOUNDARY);
        stringBuilder.append(LINE_END);
        stringBuilder.append("Content-Disposition: form-data; name=\"" + key + "\"" + LINE_END);
        stringBuilder.append("Content-Type: text/plain; charset=UTF-8" + LINE_END);
        stringBuilder.append("Content-Transfer-Encoding: 8bit" + LINE_END);
        stringBuilder.append(LINE_END);
        stringBuilder.append(value);
        stringBuilder.append(LINE_END);
        return stringBuilder;
    }

    /**
     * Handles the back button and the two ranking tabs.
     */
    private class MyClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.commty_subview_contact_title_back:
                    // The likes list is closed through a different activity call than the other
                    // modes.
                    if (flag == UserHomepageDialog.FLAG_IMG_LIKED_USER_LIST) {
                        mActivity.hideHomePageBigFilm();
                    } else {
                        mActivity.hideSubView();
                    }
                    break;
                case R.id.commty_subview_contact_title_rank_btn1:
                    // A tap on the tab already selected does nothing.
                    if (rankFlag != 1) {
                        new VibratorUtil(mActivity).startVibrator();
                        // An empty tab is fetched first: the highlight moves now, but the list
                        // only becomes visible when message 1 arrives and sees rankFlag == 1.
                        // Offline, only a toast appears and the selection stays.
                        if (mListVwData1.size() == 0) {
                            if (MyNetWorkUtil.isNetworkAvailable(mActivity)) {
                                new Thread(new GetFansRankingRunnable()).start();
                                ViewAnimUtil.startLoading(mActivity, loadingImgVw);
                                setRankBtn(1, true);
                                // rankFlag can be set after the thread starts because the result
                                // is handled on this same thread, only after onClick returns.
                                rankFlag = 1;
                            } else {
                                MyToastUtil.showToast(mActivity, mActivity.getString(R.string.network_unusable), screenWidth);
                            }
                        } else {
                            // A tab with data switches at once without a reload.
                            showRankView(1);
                            setRankBtn(1, true);
                            rankFlag = 1;
                        }
                    }
                    break;
                case R.id.commty_subview_contact_title_rank_btn2:
                    if (rankFlag != 2) {
                        new VibratorUtil(mActivity).startVibrator();
                        // Mirrors tab 1: the be-liked ranking is fetched on first visit and shown
                        // by message 4 when rankFlag is still 2.
                        if (mListVwData2.size() == 0) {
                            if (MyNetWorkUtil.isNetworkAvailable(mActivity)) {
                                new Thread(new GetBeLikedCountRankingRunnable()).start();
                                ViewAnimUtil.startLoading(mActivity, loadingImgVw);
                                setRankBtn(2, true);
                                rankFlag = 2;
                            } else {
                                MyToastUtil.showToast(mActivity, mActivity.getString(R.string.network_unusable), screenWidth);
                            }
                        } else {
                            rankFlag = 2;
                            showRankView(2);
                            setRankBtn(2, true);
                        }
                    }
                    break;
            } // end switch
        }
    }

    /**
     * Runs postMyContact off the UI thread and turns any exception into message 3.
     */
    private class MyPostMyContactRunnable implements Runnable {
        private ArrayList<ContactInfo> list;

        MyPostMyContactRunnable(ArrayList<ContactInfo> contactList) {
            list = contactList;
        }

        @Override
        public void run() {
            try {
                postMyContact(list);
            } catch (Exception e) {
                Message msg = new Message();
                msg.obj = "无法获取通讯录好友";
                msg.what = 3;
                mHandler.sendMessage(msg);
            }
        }
    }

    /**
     * Fetches the fans ranking for list one using the encoded phone, and sends the result as
     * message 1 even when empty.
     */
    private class GetFansRankingRunnable implements Runnable {
        @Override
        public void run() {
            try {
                String strUrl = "https://app-server.example/memory/fans_rank?phone=" + myEncodedPhone + "&security="
                        + MyAppSecurityUtil.createSecurityKey(myPhone);
                String result = GetDataFromServer.getAesStringFromServer(strUrl);
                JSONObject mJO = new JSONObject(result);
                mJO = (JSONObject) mJO.get("fansRank");
                String mStatus = mJO.getString("status");
                if ("2400".equals(mStatus)) {
                    ArrayList<MyUserInfo> newList = new ArrayList<>();
                    JSONArray jsonArray = (JSONArray) mJO.get("userInfoList");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jo = (JSONObject) jsonArray.get(i);
                        String enPhone = jo.getString("phone");
                        // Ranking entries carry encoded phones; any occurrence of the encoded form
                        // in iconUrl and iconName is replaced by the decoded one.
                        String phone = MyAppSecurityUtil.decodePhone(enPhone);
                        String nickName = jo.getString("nickname");
                        String photoUrl = jo.getString("iconUrl").replace(enPhone, phone);
                        String EndName = jo.getString("iconName").replace(enPhone, phone);
                        String province = jo.getString("province");
                        String city = jo.getString("city");
                        int ifVerified = jo.getInt("ifVerified");
                        // The remark comes from local storage, not from the server.
                        String remark = MyImageInfoHelper.getMyRemarkInfoFromLocal(mActivity, myPhone, phone);
                        MyUserInfo mUserInfo = new MyUserInfo(phone, nickName, remark, photoUrl, EndName, false, "");
                        mUserInfo.setProvinceAndCity(province, city);
                        mUserInfo.setCareMeCount(jo.getInt("careMeCount"));
                        mUserInfo.setTotallyBeLikeCount(jo.getInt("beLikeCount"));
                        mUserInfo.setIfVerify(ifVerified);
                        newList.add(mUserInfo);
                    }
                    mHandler.obtainMessage(1, newList).sendToTarget();
                } else {
                    Message msg = new Message();
                    msg.obj = "无法获取粉丝排行";
                    msg.what = 3;
                    mHandler.sendMessage(msg);
                }
            } catch (Exception e) {
                Message msg = new Message();
                msg.obj = "无法获取粉丝排行";
                msg.what = 3;
                mHandler.sendMessage(msg);
            }
        }
    }

    /**
     * Fetches the users who liked imageName; with no image name set it returns without sending any
     * message.
     */
    private class GetLikesRunnable implements Runnable {
        @Override
        public void run() {
            try {
                if (imageName != null) {
                    String strUrl = "https://app-server.example/memory/get_likes_info?phone=" + myPhone + "&security="
                            + MyAppSecurityUtil.createSecurityKey(myPhone) + "&img=" + imageName;
                    // 获取服务器数据
                    String result = GetDataFromServer.getAesStringFromServer(strUrl);
                    // 客户端解析数据
                    JSONObject mJO = new JSONObject(result);
                    mJO = (JSONObject) mJO.get("ImgLikesInfo");
                    String mStatus = mJO.getString("status");
                    String today = mJO.getString("today");
                    // The server's "today" value goes to the adapter before the status check, so
                    // it is kept even on failure.
                    mLstVwAdapter1.setToday(today);
                    if ("1700".equals(mStatus)) {
                        ArrayList<MyUserInfo> newList = new ArrayList<>();
                        JSONArray jsonArray = mJO.getJSONArray("list");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jo = (JSONObject) jsonArray.get(i);
                            String phone = jo.getString("phone");
                            String nickName = jo.getString("nickName");
                            String photoUrl = jo.getString("iconUrl");
                            String EndName = jo.getString("iconName");
                            String province = jo.getString("province");
                            String city = jo.getString("city");
                            String recTime = jo.getString("likeTs");
                            int ifVerified = jo.getInt("ifVerified");
                            String remark = MyImageInfoHelper.getMyRemarkInfoFromLocal(mActivity, myPhone, phone);
                            MyUserInfo mUserInfo = new MyUserInfo(phone, nickName, remark, photoUrl, EndName, false, "");
                            mUserInfo.setProvinceAndCity(province, city);
                            mUserInfo.setRecTime(recTime);
                            mUserInfo.setIfVerify(ifVerified);
                            newList.add(mUserInfo);
                        }
                        // Stored before the message is sent so handleMy can show it in the title.
                        imgLikedCount = mJO.getInt("likeCount");
                        // An empty list sends message 2, which shows the empty-state layout
                        // instead of the list.
                        if (jsonArray.length() != 0) {
                            mHandler.obtainMessage(1, newList).sendToTarget();
                        } else {
                            mHandler.obtainMessage(2, newList).sendToTarget();
                        }
                    } else {
                        Message msg = new Message();
                        msg.obj = mActivity.getString(R.string.get_like_list_failed);
                        msg.what = 3;
                        mHandler.sendMessage(msg);
                    }
                }
            } catch (Exception e) {
                Message msg = new Message();
                msg.obj = mActivity.getString(R.string.get_like_list_failed);
                msg.what = 3;
                mHandler.sendMessage(msg);
            }
        }
    }

    /**
     * Fetches the user's fans for list one, with per-fan counts, online gap and follow-back state.
     */
    private class GetMyFansRunnable implements Runnable {
        @Override
        public void run() {
            try {
                String strUrl = "https://app-server.example/memory/get_my_fans_list?phone=" + myPhone + "&security="
                        + MyAppSecurityUtil.createSecurityKey(myPhone);
                // 获取服务器数据
                String result = GetDataFromServer.getAesStringFromServer(strUrl);
                // 客户端解析数据
                JSONObject mJO = new JSONObject(result);
                mJO = (JSONObject) mJO.get("MyFansList");
                String mStatus = mJO.getString("status");
                String today = mJO.getString("today");
                mLstVwAdapter1.setToday(today);
                if ("1600".equals(mStatus)) {
                    ArrayList<MyUserInfo> newList = new ArrayList<>();
                    // Kept in the field for handleMy's title; only updated on status "1600".
                    fansCount = mJO.getInt("fansCount");
                    JSONArray jsonArray = mJO.getJSONArray("list");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jo = (JSONObject) jsonArray.get(i);
                        String phone = jo.getString("phone");
                        String nickName = jo.getString("nickName");
                        String photoUrl = jo.getString("iconUrl");
                        String EndName = jo.getString("iconName");
                        String province = jo.getString("province");
                        String city = jo.getString("city");
                        String recTime = jo.getString("likeTs");
                        int ifVerified = jo.getInt("ifVerified");
                        String sex = jo.getString("sex");
                        String introduce = jo.getString("introduce");
                        int careMeCount = jo.getInt("careMeCount");
                        long onlineGap = jo.getLong("onlineGap");
                        boolean haveFollowed = jo.getBoolean("haveFollowed"); // 是否已经关注
                        String remark = MyImageInfoHelper.getMyRemarkInfoFromLocal(mActivity, myPhone, phone);
                        MyUserInfo mUserInfo = new MyUserInfo(phone, nickName, remark, photoUrl, EndName, false, "");
                        mUserInfo.setProvinceAndCity(province, city);
                        mUserInfo.setRecTime(recTime);
                        mUserInfo.setIfVerify(ifVerified);
                        mUserInfo.setSex(sex);
                        mUserInfo.setCareMeCount(careMeCount);
                        mUserInfo.setIntroduce(introduce);
                        mUserInfo.setOnlineGap(onlineGap);
                        // The adapter receives the follow state as 1 for followed and 0 for not.
                        mUserInfo.setHaveFollow(haveFollowed ? 1 : 0);
                        newList.add(mUserInfo);
                    }
                    if (jsonArray.length() != 0) {
                        mHandler.obtainMessage(1, newList).sendToTarget();
                    } else {
                        mHandler.obtainMessage(2, newList).sendToTarget();
                    }
                } else {
                    Message msg = new Message();
                    msg.obj = "无法获取粉丝列表";
                    msg.what = 3;
                    mHandler.sendMessage(msg);
                }
            } catch (Exception e) {
                Message msg = new Message();
                msg.obj = "无法获取粉丝列表";
                msg.what = 3;
                mHandler.sendMessage(msg);
            }
        }
    }

    /**
     * Fetches the be-liked ranking for the second tab; its result always goes out as message 4,
     * which fills list two.
     */
    private class GetBeLikedCountRankingRunnable implements Runnable {
        @Override
        public void run() {
            try {
                String strUrl = "https://app-server.example/memory/be_liked_rank?phone=" + myEncodedPhone + "&security="
                        + MyAppSecurityUtil.createSecurityKey(myPhone);
                String result = GetDataFromServer.getAesStringFromServer(strUrl);
                JSONObject mJO = new JSONObject(result);
                mJO = (JSONObject) mJO.get("beLikedCountRank");
                String mStatus = mJO.getString("status");
                if ("3100".equals(mStatus)) {
                    ArrayList<MyUserInfo> newList = new ArrayList<>();
                    JSONArray jsonArray = (JSONArray) mJO.get("userInfoList");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jo = (JSONObject) jsonArray.get(i);
                        String enPhone = jo.getString("phone");
                        String phone = MyAppSecurityUtil.decodePhone(enPhone);
                        String nickName = jo.getString("nickname");
                        String photoUrl = jo.getString("iconUrl").replace(enPhone, phone);
                        String EndName = jo.getString("iconName").replace(enPhone, phone);
                        String province = jo.getString("province");
                        String city = jo.getString("city");
                        int ifVerified = jo.getInt("ifVerified");
                        String remark = MyImageInfoHelper.getMyRemarkInfoFromLocal(mActivity, myPhone, phone);
                        MyUserInfo mUserInfo = new MyUserInfo(phone, nickName, remark, photoUrl, EndName, false, "");
                        mUserInfo.setProvinceAndCity(province, city);
                        mUserInfo.setCareMeCount(jo.getInt("careMeCount"));
                        mUserInfo.setTotallyBeLikeCount(jo.getInt("beLikeCount"));
                        mUserInfo.setIfVerify(ifVerified);
                        newList.add(mUserInfo);
                    }
                    mHandler.obtainMessage(4, newList).sendToTarget();
                } else {
                    Message msg = new Message();
                    msg.obj = "无法获取获赞排行";
                    msg.what = 3;
                    mHandler.sendMessage(msg);
                }
            } catch (Exception e) {
                Message msg = new Message();
                msg.obj = "无法获取获赞排行";
                msg.what = 3;
                mHandler.sendMessage(msg);
            }
        }
    }

    /**
     * Forwards messages to handleMy while the panel object is still reachable; later messages are
     * dropped, and any exception from handleMy is swallowed.
     */
    private static class MyHandler extends Handler {
        private WeakReference<SubViewUsrList> reference;

        public MyHandler(SubViewUsrList view) {
            reference = new WeakReference<>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                SubViewUsrList v = reference.get();
                if (v != null) {
                    v.handleMy(msg);
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Fetches the friends list from three arrays in one response and tags each entry with setFlag
     * 1, 2 or 3 by the array it came from.
     */
    private class GetMutualFansRunnable implements Runnable {
        @Override
        public void run() {
            try {
                String strUrl = "https://app-server.example/memory/chat_list?phone=" + myPhone + "&security="
                        + MyAppSecurityUtil.createSecurityKey(myPhone) + "&type=1";
                String result = GetDataFromServer.getAesStringFromServer(strUrl);
                JSONObject mJO = new JSONObject(result);
                mJO = (JSONObject) mJO.get("chatList");
                String mStatus = mJO.getString("status");
                if ("3700".equals(mStatus)) {
                    // All three arrays go into one new list. A failure in any of them leaves the
                    // shown list as it was.
                    ArrayList<MyUserInfo> newList = new ArrayList<>();
                    // Entries from "list" and "followList" are marked as followed, and their
                    // nickname and remark are written to local storage as a side effect.
                    JSONArray jsonArray = (JSONArray) mJO.get("list");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jo = (JSONObject) jsonArray.get(i);
                        String phone = jo.getString("phone");
                        String nickName = jo.getString("nickName");
                        String photoUrl = jo.getString("iconUrl");
                        String EndName = jo.getString("iconName");
                        String province = jo.getString("province");
                        String city = jo.getString("city");
                        String sex = jo.getString("sex");
                        int ifVerified = jo.getInt("ifVerified");
                        String remark = jo.getString("remark");
                        String introduce = jo.getString("introduce");
                        MyUserInfo mUserInfo = new MyUserInfo(phone, nickName, remark, photoUrl, EndName, false, "");
                        mUserInfo.setProvinceAndCity(province, city);
                        mUserInfo.setIfVerify(ifVerified);
                        mUserInfo.setFlag(1);
                        mUserInfo.setIntroduce(introduce);
                        mUserInfo.setSex(sex);
                        // This local fansCount is not the field that handleMy reads for the fans
                        // title.
                        int fansCount = jo.getInt("careMeCount");
                        long onlineGap = jo.getLong("onlineGap");
                        mUserInfo.setCareMeCount(fansCount);
                        mUserInfo.setOnlineGap(onlineGap);
                        mUserInfo.setHaveFollow(1);
                        MyImageInfoHelper.setMyNickNameAndRemarkInfo2Local(mActivity, myPhone, phone, nickName, remark);
                        newList.add(mUserInfo);
                    }
                    JSONArray followList = (JSONArray) mJO.get("followList");
                    for (int i = 0; i < followList.length(); i++) {
                        JSONObject jo = (JSONObject) followList.get(i);
                        String phone = jo.getString("phone");
                        String nickName = jo.getString("nickName");
                        String photoUrl = jo.getString("iconUrl");
                        String EndName = jo.getString("iconName");
                        String province = jo.getString("province");
                        String city = jo.getString("city");
                        String sex = jo.getString("sex");
                        int ifVerified = jo.getInt("ifVerified");
                        String remark = jo.getString("remark");
                        String introduce = jo.getString("introduce");
                        MyUserInfo mUserInfo = new MyUserInfo(phone, nickName, remark, photoUrl, EndName, false, "");
                        mUserInfo.setProvinceAndCity(province, city);
                        mUserInfo.setIfVerify(ifVerified);
                        mUserInfo.setFlag(2);
                        mUserInfo.setIntroduce(introduce);
                        mUserInfo.setSex(sex);
                        int fansCount = jo.getInt("careMeCount");
                        long onlineGap = jo.getLong("onlineGap");
                        mUserInfo.setCareMeCount(fansCount);
                        mUserInfo.setOnlineGap(onlineGap);
                        mUserInfo.setHaveFollow(1);
                        MyImageInfoHelper.setMyNickNameAndRemarkInfo2Local(mActivity, myPhone, phone, nickName, remark);
                        newList.add(mUserInfo);
                    }
                    // Entries from "fansList" get an empty remark, a follow state of 0, and are
                    // not written to local storage.
                    JSONArray fansList = (JSONArray) mJO.get("fansList");
                    for (int i = 0; i < fansList.length(); i++) {
                        JSONObject jo = (JSONObject) fansList.get(i);
                        String phone = jo.getString("phone");
                        String nickName = jo.getString("nickName");
                        String photoUrl = jo.getString("iconUrl");
                        String EndName = jo.getString("iconName");
                        String province = jo.getString("province");
                        String city = jo.getString("city");
                        String sex = jo.getString("sex");
                        int ifVerified = jo.getInt("ifVerified");
                        String remark = "";
                        String introduce = jo.getString("introduce");
                        MyUserInfo mUserInfo = new MyUserInfo(phone, nickName, remark, photoUrl, EndName, false, "");
                        mUserInfo.setProvinceAndCity(province, city);
                        mUserInfo.setIfVerify(ifVerified);
                        mUserInfo.setFlag(3);
                        mUserInfo.setIntroduce(introduce);
                        mUserInfo.setSex(sex);
                        int fansCount = jo.getInt("careMeCount");
                        long onlineGap = jo.getLong("onlineGap");
                        mUserInfo.setCareMeCount(fansCount);
                        mUserInfo.setOnlineGap(onlineGap);
                        mUserInfo.setHaveFollow(0);
                        newList.add(mUserInfo);
                    }
                    // Message 1 is sent when any of the three arrays had entries; only all three
                    // empty gives message 2.
                    if (newList.size() != 0) {
                        mHandler.obtainMessage(1, newList).sendToTarget();
                    } else {
                        mHandler.obtainMessage(2, newList).sendToTarget();
                    }
                } else {
                    Message msg = new Message();
                    msg.obj = "无法获取好友列表";
                    msg.what = 3;
                    mHandler.sendMessage(msg);
                }
            } catch (Exception e) {
                Message msg = new Message();
                msg.obj = "无法获取好友列表";
                msg.what = 3;
                mHandler.sendMessage(msg);
            }
        }
    }

    /**
     * Holds a normalised contact number and its display name; the constructor takes the phone
     * first, then the name.
     */
    public class ContactInfo {
        private String name;
        private String phone;

        public ContactInfo(String contactPhone, String contactName) {
            phone = contactPhone;
            name = contactName;
        }

        public String getName() {
            return name;
        }

        public String getPhone() {
            return phone;
        }
    }

    /**
     * Applies worker results on the handler's thread. Code 1 fills list one and shows it, 2 shows
     * the empty layout, 3 toasts the text in obj and hides the spinner, and 4 fills list two.
     * Exceptions are swallowed per case so one bad message does not stop later ones.
     */
    private void handleMy(Message msg) {
        switch (msg.what) {
            case 1:
                try {
                    replaceList(mListVwData1, mLstVwAdapter1, msg);
                    mLstVwAdapter1.notifyDataSetChanged();
                    // Outside ranking mode rankFlag is always 1, so list one is always revealed;
                    // in ranking mode it waits until tab 1 is selected.
                    if (rankFlag == 1) {
                        ViewAnimUtil.showAfterLoadingHide(mPullLyt1, 358, 0);
                        showRankView(1);
                    }
                    switch (flag) {
                        case UserHomepageDialog.FLAG_MY_FANS_LIST:// 粉丝
                            // Past 9999 the title switches to the number, e.g. 12000 fans gives
                            // "12000 " followed by the my_fans text; smaller counts keep the title
                            // set in getUsrListView.
                            if (fansCount > 9999) {
                                mTxtTitle.setText(fansCount + " " + mActivity.getString(R.string.my_fans));
                            }
                            break;
                        case UserHomepageDialog.FLAG_IMG_LIKED_USER_LIST:
                            if (imgLikedCount > 9999) {
                                mTxtTitle.setText(mActivity.getString(R.string.liked_count) + " " + imgLikedCount);
                            }
                            break;
                    }
                    // Only messages 1 and 2 reveal the panel; error and tab-2 messages do not.
                    showView();
                } catch (Exception e) {
                }
                break;
            case 2:
                try {
                    // A message 2 carrying an empty list clears list one; one with a null obj, as
                    // sent by postMyContact, leaves its already cleared list alone.
                    replaceList(mListVwData1, mLstVwAdapter1, msg);
                    mPullLyt1.setVisibility(View.INVISIBLE);
                    ViewAnimUtil.showAfterLoadingHide(noUserLyt, 358, 0);
                    showView();
                } catch (Exception e) {
                }
                break;
            case 3:
                try {
                    String msgString = (String) msg.obj;
                    MyToastUtil.showToast(mActivity, msgString, screenWidth);
                    ViewAnimUtil.hideLoading(loadingImgVw, 350);
                } catch (Exception e) {
                }
                break;
            case 4:
                try {
                    ViewAnimUtil.hideLoading(loadingImgVw, 350);
                    replaceList(mListVwData2, mLstVwAdapter2, msg);
                    mLstVwAdapter2.notifyDataSetChanged();
                    // If the user has switched back to tab 1 meanwhile, the data is kept but list
                    // two stays hidden until its tab is chosen.
                    if (rankFlag == 2) {
                        ViewAnimUtil.showAfterLoadingHide(mPullLyt2, 358, 200);
                        showRankView(2);
                    }
                } catch (Exception e) {
                }
                break;
        }
    }

    /**
     * Puts the list that a worker thread built (in obj) in place of the shown one, here on the
     * handler's thread, and tells the adapter. A message without a list changes nothing.
     */
    @SuppressWarnings("unchecked")
    private void replaceList(ArrayList<MyUserInfo> shown, MyUserListAdapter adapter, Message msg) {
        // The cast relies on every sender putting an ArrayList of MyUserInfo in obj.
        if (msg.obj != null) {
            shown.clear();
            shown.addAll((ArrayList<MyUserInfo>) msg.obj);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Lets the owner reset the flag so a later result can reveal the panel again through the
     * listener.
     */
    public void setViewShow(boolean viewShow) {
        this.viewShow = viewShow;
    }

    /**
     * Calls the listener at most once per reset of viewShow, and not at all while no listener is
     * set.
     */
    private void showView() {
        if (mSubviewShowListener != null && !viewShow) {
            viewShow = true;
            mSubviewShowListener.showSubview();
        }
    }

    public void setSubviewShowListener(SubviewShowListener mSubviewShowListener) {
        this.mSubviewShowListener = mSubviewShowListener;
    }

    private class MyPullToRefreshListener implements PullRefreshLinearLayout.PullToRefreshListener {
        @Override
        public void onRefresh() {
        }

        @Override
        public void onTouchDown() {
        }

        @Override
        public void onTouchUp() {
        }

        @Override
        public void onTouchMove(MotionEvent event) {
        }

        @Override
        public void onStop() {
        }
    }

    /**
     * Lets either adapter ask for the be-liked ranking to be fetched again.
     */
    private class MyRefreshBeLikedCountList implements RefreshBeLikedCountList {
        @Override
        public void refresh() {
            refreshBeLikedCountList();
        }
    }

    /**
     * Lets the adapters reload the fans ranking; exceptions are ignored.
     */
    private class MyRefreshFansRanking implements RefreshFansRanking {
        @Override
        public void refresh() {
            try {
                refreshFansRanking();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Lets the adapter reload the friends list; exceptions are ignored.
     */
    private class MyRefreshMutualFansList implements RefreshMutualFansList {
        @Override
        public void refresh() {
            try {
                refreshMutualFansList();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Wired only in fans mode: refresh refetches the whole fans list, and removeFans drops one row
     * locally; both notify the activity through doAfterRemoveFan.
     */
    private class MyRefreshFansList implements RefreshFansList {
        @Override
        public void refresh() {
            try {
                ViewAnimUtil.startLoading(mActivity, loadingImgVw);
                new Thread(new GetMyFansRunnable()).start();
                mActivity.doAfterRemoveFan();
            } catch (Exception e) {

            }

        }

        /**
         * Removes the first row whose phone matches; the activity is notified even when no row
         * matched.
         */
        @Override
        public void removeFans(String phone) {
            for (MyUserInfo myUserInfo : mListVwData1) {
                if (phone.equals(myUserInfo.getPhone())) {
                    mListVwData1.remove(myUserInfo);
                    mLstVwAdapter1.notifyDataSetChanged();
                    // The break is required: continuing the for-each after remove would throw
                    // ConcurrentModificationException.
                    break;
                }
            }
            mActivity.doAfterRemoveFan();
        }
    }

    /**
     * Only redraws the current contact rows; it does not reread the phone or the server.
     */
    private class MyRefreshContactList implements RefreshContactList {
        @Override
        public void refresh() {
            mLstVwAdapter1.notifyDataSetChanged();
        }
    }

    /**
     * Callback the adapter uses to reload the friends list.
     */
    public interface RefreshMutualFansList {
        public void refresh();
    }

    /**
     * Callback the adapters use to reload the fans ranking.
     */
    public interface RefreshFansRanking {
        public void refresh();
    }

    /**
     * Callback the adapter uses to redraw the contact list.
     */
    public interface RefreshContactList {
        public void refresh();
    }

    public interface RefreshBlackList {
        public void refresh();
    }

    /**
     * Callback the adapters use to reload the be-liked ranking.
     */
    public interface RefreshBeLikedCountList {
        public void refresh();
    }

    /**
     * Callback for the fans list: refresh reloads it, and removeFans drops the row with that
     * phone.
     */
    public interface RefreshFansList {
        public void refresh();

        public void removeFans(String phone);
    }

}
