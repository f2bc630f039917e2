/*
 * Feeds a ListView with the signed-in user's own community page. The rows are a profile header, a
 * menu of personal sections, a prompt to create a first work, a loading row and the user's posted
 * image items. getView dispatches on each MyCommunityItemInfo's item type to a builder that
 * inflates or reuses a row and binds it. Images not in memory are fetched on worker threads, which
 * post results to static Handler subclasses; these reach the adapter through weak references and
 * apply a bitmap only if the row still shows the same item. Click listeners open dialogs and sub
 * views of CommunityActivity, sliding mainLyt and titleLyt out while they show and back in through
 * SubViewDismissListener.
 */
package com.community.adapter;

import android.animation.ObjectAnimator;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextPaint;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.community.appointment.CouponDialog;
import com.community.appointment.MyActivityListDailog;
import com.community.appointment.ShowActivityAdressDetail;
import com.community.dialog.AboutAppDialog;
import com.community.dialog.BigImageDialog;
import com.community.dialog.CopyTxtDialog;
import com.community.dialog.DiscussDialog;
import com.community.dialog.ImageWithWordsDialog;
import com.community.dialog.ImpressionDialog;
import com.community.dialog.SelectSexDialog;
import com.community.dialog.UserHomepageDialog;
import com.community.dialog.UserListDialog;
import com.community.dialog.WishListDialog;
import com.community.other.GetDataFromServer;
import com.community.other.HandleLocalBitmap;
import com.community.other.MyCommunityItemInfo;
import com.community.other.MyImageInfoHelper;
import com.pelnoren.subtitle.DrawSubtitle;
import com.pelnoren.subtitle.MySubTitle;
import com.my.other.MyBitmapUtil;
import com.my.other.MyDateUtil;
import com.my.other.MyNetWorkUtil;
import com.my.other.MyProgressDialog;
import com.my.other.MyToastUtil;
import com.my.other.NumUtil;
import com.my.other.PressedButtonUtil;
import com.my.other.StringUtil;
import com.my.other.VibratorUtil;
import com.melvitro.memory.CommunityActivity;
import com.melvitro.memory.MyApplication;
import com.melvitro.memory.R;
import com.tool.questions.QuestionCollectionDialog;

import java.lang.ref.WeakReference;
import java.util.concurrent.CopyOnWriteArrayList;

@SuppressWarnings("deprecation")
public class MyInfoListAdapter extends BaseAdapter {
    /**
     * Values for the imgType constructor argument. The adapter passes its own imgType to
     * MyImageInfoHelper.isImageEnd and to showDeleteConfirmDialog, so one adapter instance serves
     * a single image category.
     */
    public static final int IMG_TYPE_FILM = 1;
    public static final int IMG_TYPE_IMG = 2;
    /**
     * Adapter-wide category taken from the constructor. It is separate from each item's
     * getImgType, which decides how a single row's image is sized and drawn.
     */
    private int imgType = 0;
    /**
     * The signed-in user's phone string, copied from the activity once. It is passed as both owner
     * and viewer key to the local MyImageInfoHelper lookups and as the target of the follower,
     * following and mutual user lists.
     */
    private String phoneStr;
    private CommunityActivity mActivity;
    private LayoutInflater inflator;
    private int screenWidth;
    private int navigationBarH;//导航条高度
    private int screenHeight;
    private int mImgvwUserIconL;//用户头像的大小
    /**
     * Used as both the requested width and height of the downloaded header icon and as the size
     * passed to MyBitmapUtil.getRoundIcon, so the network and cache paths produce icons of the
     * same size.
     */
    private int mImgvwMyUserIconL;//我的头像的大小
    int mImgvwFilmMarginW;//图片左右边距
    int mImgvwFilmMarginH;
    /**
     * Shared width and height of the like, discuss, reward and share icons in work rows, fixed in
     * the constructor; on a 1080-pixel-wide screen they come to 73 by 102 pixels.
     */
    private int likeIconW = 0;
    private int likeIconH = 0;
    /**
     * One progress dialog reused for every large-image download. It is opened and closed only from
     * handleGetBigImgBmp, which runs on the UI thread, never from the worker thread directly.
     */
    private MyProgressDialog mMyProgressDialog;
    /**
     * Single cached profile header. myGetUsrInfoView builds it once and returns the same instance
     * on later calls, regardless of the recycled view ListView offers.
     */
    private View myInfoHeadVw = null;
    /**
     * Last wish list and activity list dialogs opened from the menu. They are kept so the next
     * open can call setDialogShowed(true) on the previous instance before the field is replaced.
     */
    private WishListDialog mWishListDialog = null;
    private MyActivityListDailog myActivityDailog = null;
    /**
     * Message codes for GetBigImgBmpHandler. runMyGetBigImgFromServer sends show first, then
     * result on success, and close from its finally block, so the handler sees them in that order.
     */
    private final int MSG_SHOW_PROGRESS = 1;
    private final int MSG_CLOSE_PROGRESS = 2;
    private final int MSG_SHOW_RESULT = 3;

    int flag;

    /**
     * Backing rows, shared by reference with the caller. Worker threads read it by index while the
     * UI thread may change it; a copy-on-write list lets those reads proceed without locking,
     * though an index can point to a different item after a change.
     */
    private CopyOnWriteArrayList<MyCommunityItemInfo> mData;

    /**
     * Activity layouts that slide out while a dialog covers them. They stay null until setMainLyt
     * and setTitleLyt are called, and every animation path checks both for null and skips the
     * animation otherwise.
     */
    private RelativeLayout mainLyt = null;
    private RelativeLayout titleLyt = null;

    /**
     * Copies screen metrics and icon sizes from the activity once, so every layout size computed
     * below is a fraction of the screenWidth captured here. The width-side film margin ends up
     * zero, so the horizontal margins built from it add no inset.
     */
    public MyInfoListAdapter(CommunityActivity activity, CopyOnWriteArrayList<MyCommunityItemInfo> data, int flagValue, int imgType) {
        // Cache the LayoutInflate to avoid asking for a new one each time.
        phoneStr = activity.mUserPhone;
        mActivity = activity;
        inflator = LayoutInflater.from(mActivity);
        screenWidth = mActivity.screenWidth;
        screenHeight = mActivity.screenHeight;
        mImgvwUserIconL = mActivity.mImgvwUserIconL;
        mImgvwMyUserIconL = mActivity.mImgvwMyUserIconL;
        mImgvwFilmMarginW = (int) (screenWidth * 0.038f);
        mImgvwFilmMarginW = 0;
        mImgvwFilmMarginH = mActivity.mImgvwFilmMarginH;
        likeIconW = (int) (screenWidth * 0.068f);
        likeIconH = (int) (screenWidth * 0.095f);
        mData = data;
        navigationBarH = mActivity.navigationBarH;
        flag = flagValue;
        this.imgType = imgType;
        // Created eagerly so handleGetBigImgBmp can query isShowing on the first download without
        // a null check.
        mMyProgressDialog = new MyProgressDialog(activity, screenWidth);
    }

    /**
     * Replaces the list reference only; it does not notify, so the ListView shows the new rows
     * after notifyDataSetChanged or the next rebind.
     */
    public void setData(CopyOnWriteArrayList<MyCommunityItemInfo> data) {
        mData = data;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the ListView can query the adapter before any data is
        // set.
        return mData == null ? 0 : mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are positions, so an item's id changes when rows before it are inserted or
        // removed.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        try {
            switch (mData.get(position).getItemType()) {
                case 0:
                    view = myLoadingView(view);
                    break;
                case 1:
                    // A work row gets its bottom spacer only when it is the last row and
                    // MyImageInfoHelper.isImageEnd returns true for this user and category. A last
                    // row for which isImageEnd is false is built with isEnd false.
                    if (position == mData.size() - 1 && MyImageInfoHelper.isImageEnd(mActivity, phoneStr, phoneStr, imgType)) {
                        view = myMyWorkItemView(position, view, true);
                    } else {
                        view = myMyWorkItemView(position, view, false);
                    }
                    break;
                case 2:
                    view = myGetUsrInfoView(position, view);
                    break;
                case 3:
                    view = createMyFirstImage(view);
                    break;
                // Types 4 to 9 share one row layout and one holder class; createMyWorkItem picks
                // the icon, label, count and click action from the type argument.
                case 4:
                    view = createMyWorkItem(view, 4, position);
                    break;
                case 5:
                    view = createMyWorkItem(view, 5, position);
                    break;
                case 6:
                    view = createMyWorkItem(view, 6, position);
                    break;
                case 7:
                    view = createMyWorkItem(view, 7, position);
                    break;
                case 8:
                    view = createMyWorkItem(view, 8, position);
                    break;
                case 9:
                    view = createMyWorkItem(view, 9, position);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
        }
        return view;
    }

    /**
     * Builds or refreshes the profile header. Layout geometry is applied only when the header is
     * first built. Text sizes, texts, badges, listeners and the icon check run on every call, so a
     * changed text size setting or changed item data appears on the next bind.
     */
    private View myGetUsrInfoView(int position, View view) {
        MyCommunityItemInfo info = mData.get(position);
        int mImgVwIconMT = (int) (screenWidth * 0.03f);
        int mImgVwGetFansH = (int) (screenWidth * 0.044f);
        int mImgVwGetFansP = (int) (screenWidth * 0.011f);
        int mImgVwGetFansPL = mImgVwGetFansP / 2;
        int fansGap = mImgVwGetFansH - mImgVwGetFansPL;
        int fansLineP = (int) (screenWidth * 0.004f);
        // Header icon side; 135 pixels on a 1080-pixel-wide screen. It is also the width against
        // which a short nickname is centred further down.
        int mImgVwIconL = (int) (screenWidth * 0.125f);
        ViewHolderUsrInfo mVwHolder;
        // Rebuilds only when no header is cached or its tag is not a ViewHolderUsrInfo. The view
        // argument is not consulted, so the one cached header serves every position of type 2.
        if (myInfoHeadVw == null
                || (myInfoHeadVw != null && myInfoHeadVw.getTag() == null)
                || (!(myInfoHeadVw.getTag() instanceof ViewHolderUsrInfo))) {
            mVwHolder = new ViewHolderUsrInfo();
            myInfoHeadVw = inflator.inflate(R.layout.community_usr_info, null);
            View bg = myInfoHeadVw.findViewById(R.id.cmnty_usr_info_bg);
            ViewGroup.MarginLayoutParams bgParams = (ViewGroup.MarginLayoutParams) bg.getLayoutParams();
            bgParams.setMargins(mImgvwFilmMarginW, (int) (screenWidth * 0.066f), mImgvwFilmMarginW, 0);
            bg.setLayoutParams(bgParams);
            // INVISIBLE keeps the background's margins and space in the layout while it is not
            // drawn.
            bg.setVisibility(View.INVISIBLE);
            LinearLayout layout = (LinearLayout) myInfoHeadVw.findViewById(R.id.cmnty_usr_info_lyt);
            mVwHolder.mImgVwIcon = (ImageView) myInfoHeadVw.findViewById(R.id.cmnty_usr_info_imgvw_icon);
            int mImgVwIconMB = (int) (screenWidth * 0.022f);
            ViewGroup.MarginLayoutParams mImgVwIconParams = (ViewGroup.MarginLayoutParams) mVwHolder.mImgVwIcon.getLayoutParams();
            mImgVwIconParams.width = mImgVwIconL;
            mImgVwIconParams.height = mImgVwIconL;
            mImgVwIconParams.setMargins((int) (screenWidth * 0.100f), mImgVwIconMT, 0, mImgVwIconMB);
            mVwHolder.mImgVwIcon.setLayoutParams(mImgVwIconParams);
            mVwHolder.mImgVwIcon.setPadding(0, 0, 0, 0);
            mVwHolder.verifyImg = (ImageView) myInfoHeadVw.findViewById(R.id.cmnty_usr_info_verified);
            int verifyImgP = (int) (screenWidth * 0.002f);
            ViewGroup.MarginLayoutParams verifyImgParams = (ViewGroup.MarginLayoutParams) mVwHolder.verifyImg.getLayoutParams();
            verifyImgParams.width = (int) (screenWidth * 0.04f);
            verifyImgParams.height = (int) (screenWidth * 0.04f);
            // Places the badge over the icon's upper right. On a 1080 screen the icon spans 108 to
            // 243 pixels from the left, and the badge starts at 221 and 47 pixels down, against
            // the icon's 32-pixel top margin.
            verifyImgParams.setMargins((int) (screenWidth * 0.205f), mImgVwIconMT + 15, 0, 0);
            mVwHolder.verifyImg.setLayoutParams(verifyImgParams);
            mVwHolder.verifyImg.setPadding(verifyImgP, verifyImgP, verifyImgP, verifyImgP);
            mVwHolder.mTxtUniqueFlagIcon = (TextView) myInfoHeadVw.findViewById(R.id.cmnty_usr_info_unique_icon);
            // Starts empty so the first bind always sees a name mismatch and loads the icon.
            mVwHolder.mTxtUniqueFlagIcon.setText("");
            int nameLytML = (int) (screenWidth * 0.123f);
            LinearLayout nameLyt = (LinearLayout) myInfoHeadVw.findViewById(R.id.cmnty_usr_info_txt_nickname_lyt);
            ViewGroup.MarginLayoutParams nameLytParams = (ViewGroup.MarginLayoutParams) nameLyt.getLayoutParams();
            nameLytParams.setMargins(nameLytML, (int) (screenWidth * 0.016f), 0, 0);
            nameLyt.setLayoutParams(nameLytParams);
            mVwHolder.mTxtNickname = (TextView) myInfoHeadVw.findViewById(R.id.cmnty_usr_info_txt_nickname);
            mVwHolder.mTxtNickname.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            int ipRegionPW = (int) (screenWidth * 0.028f);
            int ipRegionPH = (int) (screenWidth * 0.015f);
            mVwHolder.ipRegion = (TextView) myInfoHeadVw.findViewById(R.id.cmnty_usr_info_txt_ipregion);
            mVwHolder.ipRegion.setPadding(ipRegionPW, ipRegionPH, ipRegionPW, ipRegionPH);
            mVwHolder.ipRegion.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            ViewGroup.MarginLayoutParams ipRegionParams = (ViewGroup.MarginLayoutParams) mVwHolder.ipRegion.getLayoutParams();
            ipRegionParams.setMargins((int) (screenWidth * 0.020f), 0, 0, 0);
            mVwHolder.ipRegion.setLayoutParams(ipRegionParams);
            int levelLytML = (int) (screenWidth * 0.01f);
            mVwHolder.levelLyt = (LinearLayout) myInfoHeadVw.findViewById(R.id.cmnty_usr_info_level_lyt);
            ViewGroup.MarginLayoutParams levelLytParams = (ViewGroup.MarginLayoutParams) mVwHolder.levelLyt.getLayoutParams();
            levelLytParams.setMargins(levelLytML, 0, 0, 0);
            mVwHolder.levelLyt.setLayoutParams(levelLytParams);
            int levelTxtP = (int) (screenWidth * 0.013f) + 4;
            ImageView levelImg = mVwHolder.levelLyt.findViewById(R.id.cmnty_usr_info_level_img);
            mVwHolder.levelTxt = mVwHolder.levelLyt.findViewById(R.id.cmnty_usr_info_level_txt);
            mVwHolder.levelTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth * 0.027f);
            mVwHolder.levelTxt.setPadding(0, 0, levelTxtP, 0);
            mVwHolder.levelTxt.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            int levelImgL = (int) (screenWidth * 0.02f);
            int levelImgMH = (int) (screenWidth * 0.011f) + 4;
            int levelImgML = (int) (screenWidth * 0.012f) + 4;
            int levelImgMR = (int) (screenWidth * 0.004f);
            ViewGroup.MarginLayoutParams levelImgParams = (ViewGroup.MarginLayoutParams) levelImg.getLayoutParams();
            levelImgParams.width = levelImgL;
            levelImgParams.height = levelImgL;
            levelImgParams.setMargins(levelImgML, levelImgMH, levelImgMR, levelImgMH);
            levelImg.setLayoutParams(levelImgParams);
            mVwHolder.usrTagLyt = (LinearLayout) myInfoHeadVw.findViewById(R.id.cmnty_usr_info_usr_tag_lyt);
            ViewGroup.MarginLayoutParams usrTagLytParams = (ViewGroup.MarginLayoutParams) mVwHolder.usrTagLyt.getLayoutParams();
            usrTagLytParams.setMargins((int) (screenWidth * 0.110f), (int) (screenWidth * 0.048f), nameLytML, (int) (screenWidth * 0.026f));
            mVwHolder.usrTagLyt.setLayoutParams(usrTagLytParams);
            ImageView usrTagImg = mVwHolder.usrTagLyt.findViewById(R.id.cmnty_usr_info_usr_tag_img);
            usrTagImg.setAlpha(0.800_0f);
            int usrTagImgL = (int) (screenWidth * 0.055f);
            int usrTagImgMH = (int) (screenWidth * 0.000f);
            ViewGroup.MarginLayoutParams usrTagImgParams = (ViewGroup.MarginLayoutParams) usrTagImg.getLayoutParams();
            usrTagImgParams.width = usrTagImgL;
            usrTagImgParams.height = usrTagImgL;
            usrTagImgParams.setMargins((int) (screenWidth * 0.000f), usrTagImgMH, 0, usrTagImgMH);
            usrTagImg.setLayoutParams(usrTagImgParams);
            mVwHolder.usrTagTxt = mVwHolder.usrTagLyt.findViewById(R.id.cmnty_usr_info_usr_tag_txt);
            mVwHolder.usrTagTxt.setPadding((int) (screenWidth * 0.005f), 0, (int) (screenWidth * 0.050f), 0);
            mVwHolder.usrTagTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth * 0.030F);
            mVwHolder.usrTagLyt.setAlpha(0.95f);
            // Shared inset for the counts block and the icon hint. With the film margin width at
            // zero it is 0.07 of the width, e.g. 75 pixels on a 1080 screen; the counts container
            // adds 16 more, for 91.
            int innerLytMW = (int) (screenWidth * 0.070f) + mImgvwFilmMarginW;
            LinearLayout careLyt = (LinearLayout) myInfoHeadVw.findViewById(R.id.cmnty_usr_info_careinfo_lyt_v);
            LinearLayout.LayoutParams careLytParams = new LinearLayout.LayoutParams(ScrollView.LayoutParams.MATCH_PARENT, ScrollView.LayoutParams.WRAP_CONTENT);
            careLytParams.gravity = Gravity.CENTER_HORIZONTAL;
            careLytParams.setMargins(0, (int) (screenWidth * 0.080f), 0, 0);
            careLyt.setLayoutParams(careLytParams);
            careLyt.setBackgroundResource(R.drawable.ellipse_bg_middle_c);
            int careContainerMW = (int) (screenWidth * 0.015f) + innerLytMW;
            LinearLayout careContainer = (LinearLayout) myInfoHeadVw.findViewById(R.id.cmnty_usr_info_careinfo_container_v);
            ViewGroup.MarginLayoutParams careContainerParams = (ViewGroup.MarginLayoutParams) careContainer.getLayoutParams();
            careContainerParams.setMargins(careContainerMW, (int) (screenWidth * 0.030f), careContainerMW, (int) (screenWidth * 0.040f));
            careContainer.setLayoutParams(careContainerParams);
            LinearLayout mutualLyt = careLyt.findViewById(R.id.cmnty_usr_info_mutual_count_lyt);
            mutualLyt.setVisibility(View.VISIBLE);
            mVwHolder.mTxtCare1 = (TextView) careLyt.findViewById(R.id.cmnty_usr_info_careinfo_txt1_v);
            mVwHolder.mTxtCare2 = (TextView) careLyt.findViewById(R.id.cmnty_usr_info_careinfo_txt2_v);
            mVwHolder.mTxtCare3 = (TextView) careLyt.findViewById(R.id.cmnty_usr_info_careinfo_txt3_v);
            mVwHolder.mTxtCare4 = (TextView) careLyt.findViewById(R.id.cmnty_usr_info_careinfo_txt4_v);
            mVwHolder.mTxtBeLike1 = (TextView) careLyt.findViewById(R.id.cmnty_usr_info_be_like_count_txt1_v);
            mVwHolder.mTxtBeLike2 = (TextView) careLyt.findViewById(R.id.cmnty_usr_info_be_like_count_txt2_v);
            mVwHolder.mTxtMutualCount1 = (TextView) careLyt.findViewById(R.id.cmnty_usr_info_mutual_count_txt1_v);
            mVwHolder.mTxtMutualCount2 = (TextView) careLyt.findViewById(R.id.cmnty_usr_info_mutual_count_txt2_v);
            mVwHolder.visitorLyt = (RelativeLayout) myInfoHeadVw.findViewById(R.id.cmnty_usr_info_visitor_lyt);
            mVwHolder.visitorLyt.setVisibility(View.VISIBLE);
            LinearLayout visitorTxtLyt = mVwHolder.visitorLyt.findViewById(R.id.cmnty_usr_info_visitor_txt_lyt);
            mVwHolder.mTxtVisitorIcon = mVwHolder.visitorLyt.findViewById(R.id.cmnty_usr_info_visitor_icon);
            int visitorL = (int) (screenWidth * 0.048f);
            ViewGroup.MarginLayoutParams mTxtVisitorIconParams = (ViewGroup.MarginLayoutParams) mVwHolder.mTxtVisitorIcon.getLayoutParams();
            mTxtVisitorIconParams.width = visitorL;
            mTxtVisitorIconParams.height = visitorL;
            mTxtVisitorIconParams.setMargins(0, (int) (screenWidth * 0.048), 0, 0);
            mVwHolder.mTxtVisitorIcon.setLayoutParams(mTxtVisitorIconParams);
            mVwHolder.mTxtVisitor1 = (TextView) visitorTxtLyt.findViewById(R.id.cmnty_usr_info_visitor_txt1);
            mVwHolder.mTxtVisitor2 = (TextView) visitorTxtLyt.findViewById(R.id.cmnty_usr_info_visitor_txt2);
            mVwHolder.mTxtCare1.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            mVwHolder.mTxtCare3.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            mVwHolder.mTxtBeLike1.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            mVwHolder.mTxtMutualCount1.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            mVwHolder.mTxtVisitor1.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            mVwHolder.mTxtVisitor1.setText("0");
            int carePW = (int) (screenWidth * 0.000f);
            int careLytM1 = (int) (screenWidth * 0.046f);
            int careLytM2 = (int) (screenWidth * 0.010f);
            int careLytM3 = (int) (screenWidth * 0.048f);
            // Number texts get 0.046 of the width above and 0.010 below, and label texts 0.048
            // below, so each number and label pair stacks with the same spacing across all five
            // columns.
            mVwHolder.mTxtCare1.setPadding(carePW, careLytM1, carePW, careLytM2);
            mVwHolder.mTxtCare3.setPadding(carePW, careLytM1, carePW, careLytM2);
            mVwHolder.mTxtBeLike1.setPadding(carePW, careLytM1, carePW, careLytM2);
            mVwHolder.mTxtMutualCount1.setPadding(carePW, careLytM1, carePW, careLytM2);
            mVwHolder.mTxtVisitor1.setPadding(carePW, careLytM1, carePW, careLytM2);
            mVwHolder.mTxtCare2.setPadding(0, 0, 0, careLytM3);
            mVwHolder.mTxtCare4.setPadding(0, 0, 0, careLytM3);
            mVwHolder.mTxtBeLike2.setPadding(0, 0, 0, careLytM3);
            mVwHolder.mTxtMutualCount2.setPadding(0, 0, 0, careLytM3);
            mVwHolder.mTxtVisitor2.setPadding(0, 0, 0, careLytM3);
            mVwHolder.endLayout = myInfoHeadVw.findViewById(R.id.commty_my_item_end_vw);
            ViewGroup.MarginLayoutParams endLayoutParams = (ViewGroup.MarginLayoutParams) mVwHolder.endLayout.getLayoutParams();
            endLayoutParams.height = (int) (screenWidth * 0.000f);
            mVwHolder.endLayout.setLayoutParams(endLayoutParams);
            mVwHolder.endLayout.setVisibility(View.INVISIBLE);
            mVwHolder.editLyt = (LinearLayout) myInfoHeadVw.findViewById(R.id.cmnty_usr_info_edit_lyt);
            ViewGroup.MarginLayoutParams editLytParams = (ViewGroup.MarginLayoutParams) mVwHolder.editLyt.getLayoutParams();
            editLytParams.setMargins(0, (int) (screenWidth * 0.140f), (int) (screenWidth * 0.100f), 0);
            mVwHolder.editLyt.setLayoutParams(editLytParams);
            int editImgL = (int) (screenWidth * 0.028f);
            ImageView editImg = (ImageView) mVwHolder.editLyt.findViewById(R.id.cmnty_usr_info_edit_img);
            ViewGroup.MarginLayoutParams editImgParams = (ViewGroup.MarginLayoutParams) editImg.getLayoutParams();
            editImgParams.width = editImgL;
            editImgParams.height = editImgL;
            editImgParams.setMargins((int) (screenWidth * 0.022f), 0, (int) (screenWidth * 0.006f), 0);
            editImg.setLayoutParams(editImgParams);
            int editTxtPH = (int) (screenWidth * 0.015f);
            mVwHolder.editTxt = mVwHolder.editLyt.findViewById(R.id.cmnty_usr_info_edit_txt);
            mVwHolder.editTxt.setPadding(0, editTxtPH, (int) (screenWidth * 0.028f), editTxtPH);
            mVwHolder.editLyt.setVisibility(View.VISIBLE);

            // The hint row is sized here once; whether it shows is decided on each bind from the
            // icon URL.
            mVwHolder.editMyIconHintLyt = (RelativeLayout) myInfoHeadVw.findViewById(R.id.cmnty_usr_info_edit_my_icon_hint_lyt);
            ViewGroup.MarginLayoutParams editMyIconHintLytParams = (ViewGroup.MarginLayoutParams) mVwHolder.editMyIconHintLyt.getLayoutParams();
            editMyIconHintLytParams.setMargins((int) (screenWidth * 0.090f), (int) (screenWidth * 0.045f), innerLytMW, (int) (screenWidth * 0.018f));
            mVwHolder.editMyIconHintLyt.setLayoutParams(editMyIconHintLytParams);
            TextView editMyIconHintTxt = mVwHolder.editMyIconHintLyt.findViewById(R.id.cmnty_usr_info_edit_my_icon_hint_txt);
            editMyIconHintTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth * 0.030F);
            editMyIconHintTxt.setPadding((int) (screenWidth * 0.038f), (int) (screenWidth * 0.033f), (int) (screenWidth * 0.045f), (int) (screenWidth * 0.033f));
            editMyIconHintTxt.setText("修改头像让自己更加闪闪发光哦");
            // Tagging the header with its holder is what lets later calls take the else branch and
            // skip the whole build.
            myInfoHeadVw.setTag(mVwHolder);
        } else {
            mVwHolder = (ViewHolderUsrInfo) myInfoHeadVw.getTag();
        }
        // Listeners are recreated on every bind, and each setOnClickListener replaces the previous
        // one, so a view never carries two listeners.
        mVwHolder.visitorLyt.setOnClickListener(new VisitorListener());
        float careTxtSize1, careTxtSize2;
        // Text size setting values 1, 2 and 3 give growing sizes, and any other value takes the
        // largest. On a 1080 screen, setting 1 gives 35.64-pixel numbers and 30.78-pixel labels,
        // and the fallback gives 41.04 and 35.64.
        if (MyApplication.appTxtSize == 1) {
            careTxtSize1 = screenWidth * 0.033f;
            careTxtSize2 = screenWidth * 0.0285f;
        } else if (MyApplication.appTxtSize == 2) {
            careTxtSize1 = screenWidth * 0.0345f;
            careTxtSize2 = screenWidth * 0.030f;
        } else if (MyApplication.appTxtSize == 3) {
            careTxtSize1 = screenWidth * 0.036f;
            careTxtSize2 = screenWidth * 0.0315f;
        } else {
            careTxtSize1 = screenWidth * 0.038f;
            careTxtSize2 = screenWidth * 0.033f;
        }
        mVwHolder.mTxtCare1.setTextSize(TypedValue.COMPLEX_UNIT_PX, careTxtSize1);
        mVwHolder.mTxtCare2.setTextSize(TypedValue.COMPLEX_UNIT_PX, careTxtSize2);
        mVwHolder.mTxtCare3.setTextSize(TypedValue.COMPLEX_UNIT_PX, careTxtSize1);
        mVwHolder.mTxtCare4.setTextSize(TypedValue.COMPLEX_UNIT_PX, careTxtSize2);
        mVwHolder.mTxtBeLike1.setTextSize(TypedValue.COMPLEX_UNIT_PX, careTxtSize1);
        mVwHolder.mTxtBeLike2.setTextSize(TypedValue.COMPLEX_UNIT_PX, careTxtSize2);
        mVwHolder.mTxtMutualCount1.setTextSize(TypedValue.COMPLEX_UNIT_PX, careTxtSize1);
        mVwHolder.mTxtMutualCount2.setTextSize(TypedValue.COMPLEX_UNIT_PX, careTxtSize2);
        mVwHolder.mTxtVisitor1.setTextSize(TypedValue.COMPLEX_UNIT_PX, careTxtSize1);
        mVwHolder.mTxtVisitor2.setTextSize(TypedValue.COMPLEX_UNIT_PX, careTxtSize2);

        float nameTxtSize1;
        if (MyApplication.appTxtSize == 1) {
            nameTxtSize1 = screenWidth * 0.033f;
        } else if (MyApplication.appTxtSize == 2) {
            nameTxtSize1 = screenWidth * 0.0345f;
        } else if (MyApplication.appTxtSize == 3) {
            nameTxtSize1 = screenWidth * 0.036f;
        } else {
            nameTxtSize1 = screenWidth * 0.038f;
        }
        mVwHolder.mTxtNickname.setTextSize(TypedValue.COMPLEX_UNIT_PX, nameTxtSize1);

        float usrTagTxtSize;
        if (MyApplication.appTxtSize == 1) {
            usrTagTxtSize = screenWidth * 0.030f;
        } else if (MyApplication.appTxtSize == 2) {
            usrTagTxtSize = screenWidth * 0.0315f;
        } else if (MyApplication.appTxtSize == 3) {
            usrTagTxtSize = screenWidth * 0.033f;
        } else {
            usrTagTxtSize = screenWidth * 0.035f;
        }
        mVwHolder.usrTagTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, usrTagTxtSize);

        float editTxtSize;
        if (MyApplication.appTxtSize == 1) {
            editTxtSize = screenWidth * 0.029f;
        } else if (MyApplication.appTxtSize == 2) {
            editTxtSize = screenWidth * 0.031f;
        } else if (MyApplication.appTxtSize == 3) {
            editTxtSize = screenWidth * 0.032f;
        } else {
            editTxtSize = screenWidth * 0.033f;
        }
        mVwHolder.editTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, editTxtSize);

        float ipTxtSize;
        if (MyApplication.appTxtSize == 1) {
            ipTxtSize = screenWidth * 0.027f;
        } else if (MyApplication.appTxtSize == 2) {
            ipTxtSize = screenWidth * 0.029f;
        } else if (MyApplication.appTxtSize == 3) {
            ipTxtSize = screenWidth * 0.031f;
        } else {
            ipTxtSize = screenWidth * 0.032f;
        }
        mVwHolder.ipRegion.setTextSize(TypedValue.COMPLEX_UNIT_PX, ipTxtSize);

        // An empty IP region removes the label with GONE. The same emptiness is checked again when
        // centring the nickname, since centring is applied only when no region label sits beside
        // it.
        if (info.getIpRegion().isEmpty()) {
            mVwHolder.ipRegion.setVisibility(View.GONE);
        } else {
            mVwHolder.ipRegion.setText("IP属地 " + info.getIpRegion());
            mVwHolder.ipRegion.setVisibility(View.VISIBLE);
        }
        if (info.getUsrTag().isEmpty()) {
            mVwHolder.usrTagLyt.setVisibility(View.GONE);
        } else {
            mVwHolder.usrTagLyt.setVisibility(View.VISIBLE);
            mVwHolder.usrTagTxt.setText(info.getUsrTag());
        }
        // The badge needs both the per-user flag equal to 1 and the app-wide SHOW_VERIFY_FLAG.
        // INVISIBLE rather than GONE keeps its space, so neighbouring views do not shift between
        // users.
        if (info.getIfVerify() == 1 && MyApplication.SHOW_VERIFY_FLAG) {
            mVwHolder.verifyImg.setVisibility(View.VISIBLE);
        } else {
            mVwHolder.verifyImg.setVisibility(View.INVISIBLE);
        }
        //设置已关注，关注我的文本，关注我就粉丝点击事件监听
        MyFansListener mMyFansListener = new MyFansListener();
        // Following and mutual counts are shown as plain integers, while follower and like totals
        // pass through NumUtil.transferToWan before display.
        mVwHolder.mTxtCare1.setText(String.valueOf(info.getICareCount()));
        mVwHolder.mTxtCare3.setText(NumUtil.transferToWan(info.getCareMeCount(), false));
        mVwHolder.mTxtBeLike1.setText(NumUtil.transferToWan(info.getTotallyBeLikedCount(), false));
        mVwHolder.mTxtMutualCount1.setText(String.valueOf(info.getMutualCount()));
        // Each number and its label share one listener instance, so tapping either opens the same
        // list.
        mVwHolder.mTxtCare3.setOnClickListener(mMyFansListener);
        mVwHolder.mTxtCare4.setOnClickListener(mMyFansListener);
        WhoIFollowListener mWhoIFollowListener = new WhoIFollowListener();
        mVwHolder.mTxtCare1.setOnClickListener(mWhoIFollowListener);
        mVwHolder.mTxtCare2.setOnClickListener(mWhoIFollowListener);
        MutualListener mMutualListener = new MutualListener();
        mVwHolder.mTxtMutualCount1.setOnClickListener(mMutualListener);
        mVwHolder.mTxtMutualCount2.setOnClickListener(mMutualListener);

        // The marker comparison skips clearing and reloading the icon when the header is rebound
        // for the same icon name, which happens on every notifyDataSetChanged.
        String iconName = info.getIconUniqName();
        if (!mVwHolder.mTxtUniqueFlagIcon.getText().toString().equals(iconName)) {
            mVwHolder.mTxtUniqueFlagIcon.setText(iconName);
            // Clearing first matters because handleMyCmnyUsrInfo fills only an empty image view;
            // without it, a downloaded icon for the new name would be discarded.
            mVwHolder.mImgVwIcon.setImageDrawable(null);
            //先查询本地头像文件缓存，没有再网络读取
            Bitmap imgIconFromCache = null;
            try {
                // The cache file name is the icon name prefixed with .usrIcon, the same name
                // runMyUsrIcon writes after a download. A read exception is treated as a cache
                // miss and falls through to the network.
                imgIconFromCache = HandleLocalBitmap.readImgFile(mActivity, ".usrIcon" + iconName);
            } catch (Exception e) {
            }
            if (imgIconFromCache != null) {
                mVwHolder.mImgVwIcon.setImageDrawable(PressedButtonUtil.grayButtonDrawableC(MyBitmapUtil.getRoundIcon(imgIconFromCache, mImgvwMyUserIconL), mActivity));
            } else {
                // The handler is created on the UI thread, so its messages run there. It carries
                // this header's image and marker views so the worker's result can be checked
                // against the current marker before it is applied.
                MyCmnyUsrInfoHandler mHandler = new MyCmnyUsrInfoHandler(mVwHolder.mImgVwIcon, mVwHolder.mTxtUniqueFlagIcon, info, this);
                new Thread(new MyUsrIconRunnable(mHandler, position, this)).start();
            }
        }
        // Tapping the icon retries the download while the image is still empty. Otherwise it calls
        // showSubViewMyInfo with this row's item.
        mVwHolder.mImgVwIcon.setOnClickListener(new MyIconClickListener(position, mVwHolder.mImgVwIcon, mVwHolder.mTxtUniqueFlagIcon, info));
        //以下为我的头部点击事件监听
        EditMyInfoListener mEditMyInfoListener = new EditMyInfoListener(info);
        myInfoHeadVw.findViewById(R.id.cmnty_usr_info_impression_imgvw).setOnClickListener(new MyImpressionListener());
        mVwHolder.editLyt.setOnClickListener(mEditMyInfoListener);
        // An icon URL containing "default" shows the hint row, and tapping the hint opens the same
        // editor as the edit button. Any other URL hides the hint with GONE.
        if (info.getIconUrl().contains("default")) {
            mVwHolder.editMyIconHintLyt.setVisibility(View.VISIBLE);
            mVwHolder.editMyIconHintLyt.setOnClickListener(mEditMyInfoListener);
        } else {
            mVwHolder.editMyIconHintLyt.setVisibility(View.GONE);
        }
        String myName = info.getUserName();
        // A nickname stored locally takes precedence; the item's user name is used only when the
        // local value is the empty string.
        String nameLocal = MyImageInfoHelper.getMyNickNameInfo2Local(mActivity, phoneStr, phoneStr);
        String nickname;
        if (nameLocal.isEmpty()) {
            nickname = myName;
        } else {
            nickname = nameLocal;
        }
        TextPaint textPaint = mVwHolder.mTxtNickname.getPaint();
        mVwHolder.mTxtNickname.setText(nickname);
        // A name narrower than the icon, with no IP label, is padded to roughly centre under the
        // icon. On a 1080 screen, a 60-pixel name gives 75 / 2 = 37, minus 24, so 13 pixels. A
        // 100-pixel name gives 17 - 24, clamped to 0 by Math.max.
        float textViewW = textPaint.measureText(nickname);
        if (textViewW < mImgVwIconL && info.getIpRegion().isEmpty()) {
            mVwHolder.mTxtNickname.setPadding(Math.max(0, (int) (mImgVwIconL - textViewW) / 2 - (int) (screenWidth * 0.023f)), 0, 0, 0);
        } else {
            mVwHolder.mTxtNickname.setPadding(0, 0, 0, 0);
        }
        //设置赏金等级值
        int level = NumUtil.getLevel(info.getGiveReward());
        // REWARD_IMG_ENTRANCE switches the reward feature as a whole: here the level badge, and in
        // work rows the reward count and icon in place of the share icon.
        if (MyApplication.REWARD_IMG_ENTRANCE) {
            mVwHolder.levelLyt.setVisibility(View.VISIBLE);
            mVwHolder.levelTxt.setText(String.valueOf(level));
            mVwHolder.levelLyt.setOnClickListener(new MyLevelListener());
        } else {
            mVwHolder.levelLyt.setVisibility(View.GONE);
        }
        return myInfoHeadVw;
    }

    /**
     * Opens the address detail view for a recommended place. Only the POI id is a real value; the
     * coordinates passed are zero and the name is empty. The sub view gets the same layouts and
     * dismiss listener as the adapter's own dialogs.
     */
    private class MyRecommendPoiListener implements View.OnClickListener {
        String poiIdGaode = "";

        MyRecommendPoiListener(String poiIdGaode) {
            this.poiIdGaode = poiIdGaode;
        }

        @Override
        public void onClick(View v) {
            try {
                ShowActivityAdressDetail mShowActivityAdressDetail = new ShowActivityAdressDetail(mActivity);
                mShowActivityAdressDetail.setMainLyt(mainLyt);
                mShowActivityAdressDetail.setTitleLyt(titleLyt);
                mShowActivityAdressDetail.setMySubViewDialogDismissListener(new SubViewDismissListener());
                mShowActivityAdressDetail.showDetail(0.0, 0.0, "", 0, poiIdGaode);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Inflates a fresh loading row on every call without reusing the offered view. Its height is
     * 0.17 of the width, e.g. 183 pixels on a 1080 screen.
     */
    private View myLoadingView(View view) {
        View loadingView = inflator.inflate(R.layout.community_item_loading, null);
        RelativeLayout loadingLayout = (RelativeLayout) loadingView.findViewById(R.id.commty_item_loading_lyt);
        LinearLayout.LayoutParams loadingLayoutParams = new LinearLayout.LayoutParams(ScrollView.LayoutParams.MATCH_PARENT, (int) (screenWidth * 0.170f));
        loadingLayout.setLayoutParams(loadingLayoutParams);
        TextView loadingTxtVw = (TextView) loadingView.findViewById(R.id.commty_item_loading_txt);
        loadingTxtVw.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth * 0.035f);
        return loadingView;
    }

    /**
     * Builds the first-work prompt from the menu row layout, fresh on each call. On a 1080 screen
     * the base height is 556: the row is 500 tall, the image is 100 square at 150 from the top,
     * and the button's 283-pixel top padding puts its text below the image.
     */
    private View createMyFirstImage(View view) {
        int mScrollItemHeight = (int) (screenWidth * 0.515f);
        View itemView = inflator.inflate(R.layout.community_my_works_item, null);
        RelativeLayout createMy1stWorkLayout = (RelativeLayout) itemView.findViewById(R.id.commty_item_my_work_content_lyt);
        LinearLayout.LayoutParams createMy1stWorkLayoutParams = new LinearLayout.LayoutParams(ScrollView.LayoutParams.MATCH_PARENT, (int) (0.90f * mScrollItemHeight));
        createMy1stWorkLayoutParams.setMargins(mImgvwFilmMarginW, 0, mImgvwFilmMarginW, 0);
        createMy1stWorkLayout.setLayoutParams(createMy1stWorkLayoutParams);

        int createMy1stWorkBtnMT = (int) (0.510f * mScrollItemHeight);
        Button createMy1stWorkBtn = (Button) itemView.findViewById(R.id.commty_item_my_work_content_btn);
        createMy1stWorkBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth * 0.033f);
        RelativeLayout.LayoutParams createMy1stWorkBtnParams = new RelativeLayout.LayoutParams(ScrollView.LayoutParams.MATCH_PARENT, ScrollView.LayoutParams.MATCH_PARENT);
        createMy1stWorkBtn.setLayoutParams(createMy1stWorkBtnParams);
        createMy1stWorkBtn.setGravity(Gravity.CENTER_HORIZONTAL);
        createMy1stWorkBtn.setPadding(0, createMy1stWorkBtnMT, 0, 0);
        // The button fills the whole row, so a tap anywhere in it asks the activity to show its
        // warning dialog with action code 2 and the dialog button colour list.
        createMy1stWorkBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ColorStateList csl = mActivity.getResources().getColorStateList(R.drawable.dialog_btn_txt_color);
                mActivity.showWarnDialog("去创作我的字幕作品", "前往", csl, 2, 0, 0);
            }
        });


        int createMyWorkImgVwL = (int) (0.180f * mScrollItemHeight);
        int createMyWorkImgVwMT = (int) (0.270f * mScrollItemHeight);
        ImageView createMyWorkImgVw = (ImageView) itemView.findViewById(R.id.commty_item_my_work_content_img);
        RelativeLayout.LayoutParams createMyWorkImgVwParams = new RelativeLayout.LayoutParams(createMyWorkImgVwL, createMyWorkImgVwL);
        createMyWorkImgVwParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        createMyWorkImgVwParams.setMargins(0, createMyWorkImgVwMT, 0, 0);
        createMyWorkImgVw.setLayoutParams(createMyWorkImgVwParams);
        return itemView;
    }

    /**
     * Views of one menu row plus the entry type last bound into them, stored as the row's tag for
     * reuse.
     */
    private final class ViewHolderMyList {
        RelativeLayout myLyt;//我创作的列表各项最外层布局
        Button myButton;//中间按钮
        RelativeLayout innerLyt;//最内层布局，它包裹的是innerContainer
        RelativeLayout innerContainer;//次内层布局，它包裹所有的内容。
        ImageView myImgVw;//按钮上面的那个图片标识
        View flag;//如果有推送则“flag”会显示
        TextView mTxtRight1;//显示各项的数目
        TextView mTxtRight2;
        View endVw;
        public int workCount = -1;
        /**
         * -1 means no entry has been bound yet, so the first bind of any type sets the icon, label
         * and listener.
         */
        int type = -1;
    }

    /**
     * Views of the profile header, filled once when the header is built and reused by every later
     * bind.
     */
    private final class ViewHolderUsrInfo {
        public TextView mTxtCare1;
        public TextView mTxtCare2;
        public TextView mTxtCare3;
        public TextView mTxtCare4;
        public TextView mTxtBeLike1;
        public TextView mTxtBeLike2;
        public TextView mTxtMutualCount1;
        public TextView mTxtMutualCount2;
        public TextView mTxtNickname;
        public ImageView mImgVwIcon;

        public TextView mTxtVisitor1;
        public TextView mTxtVisitor2;
        public ImageView mTxtVisitorIcon;

        /**
         * Marker text holding the icon name the image view was last loaded for. myGetUsrInfoView
         * compares it to decide whether to reload, and handleMyCmnyUsrInfo compares it before
         * applying a downloaded icon.
         */
        public TextView mTxtUniqueFlagIcon;
        public View endLayout;
        public LinearLayout editLyt;
        public TextView editTxt;
        public RelativeLayout editMyIconHintLyt;
        public TextView ipRegion;
        public LinearLayout levelLyt;
        public TextView levelTxt;
        public LinearLayout usrTagLyt;
        public TextView usrTagTxt;
        public ImageView verifyImg;
        public RelativeLayout visitorLyt;
    }

    /**
     * Opens the mutual-follow user list for this user. Followers, following and visitors use the
     * same sequence of vibrate, network check, list dialog and slide-out listener with a different
     * flag. A failure here toasts the exception message instead of dropping it.
     */
    private class MutualListener implements View.OnClickListener {
        MutualListener() {
        }

        @Override
        public void onClick(View v) {
            try {
                new VibratorUtil(mActivity).startVibrator();
                if (MyNetWorkUtil.isNetworkAvailable(mActivity)) {
                    UserListDialog mUserListDialog = new UserListDialog(mActivity, UserHomepageDialog.FLAG_DAZI);
                    mUserListDialog.setDismissListener(new SubViewDismissListener());
                    mUserListDialog.setTargetPhone(phoneStr);
                    mUserListDialog.setLeftOutListener(new MyLeftOutListener(0));
                    mUserListDialog.showDialog();
                } else {
                    MyToastUtil.showToast(mActivity, mActivity.getString(R.string.network_unusable), screenWidth);
                }
            } catch (Exception e) {
                MyToastUtil.showToast(mActivity, e.getMessage(), screenWidth);
            }
        }
    }

    /**
     * Passed to dialogs, which call leftOut when they are ready to cover the page. It slides
     * mainLyt and titleLyt out after startOffset milliseconds, and does nothing until both layouts
     * are set.
     */
    private class MyLeftOutListener implements CommunityActivity.LeftOutListener {
        int startOffset;

        MyLeftOutListener(int startOffset) {
            this.startOffset = startOffset;
        }

        @Override
        public void leftOut() {
            try {
                if (mainLyt != null && titleLyt != null) {
                    Animation mAnimLeftOut = AnimationUtils.loadAnimation(mActivity, R.anim.subview_left_out);
                    mAnimLeftOut.setStartOffset(startOffset);
                    mainLyt.startAnimation(mAnimLeftOut);
                    Animation mAnimTitleLeftOut = AnimationUtils.loadAnimation(mActivity, R.anim.title_left_out);
                    mAnimTitleLeftOut.setStartOffset(startOffset);
                    titleLyt.startAnimation(mAnimTitleLeftOut);
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Opens the list of users this user follows. Without network it shows a toast; exceptions are
     * dropped silently.
     */
    private class WhoIFollowListener implements View.OnClickListener {
        WhoIFollowListener() {
        }

        @Override
        public void onClick(View v) {
            try {
                new VibratorUtil(mActivity).startVibrator();
                if (MyNetWorkUtil.isNetworkAvailable(mActivity)) {
                    UserListDialog mUserListDialog = new UserListDialog(mActivity, UserHomepageDialog.FLAG_MY_WATCH_LIST);
                    mUserListDialog.setDismissListener(new SubViewDismissListener());
                    mUserListDialog.setTargetPhone(phoneStr);
                    mUserListDialog.setLeftOutListener(new MyLeftOutListener(0));
                    mUserListDialog.showDialog();
                } else {
                    MyToastUtil.showToast(mActivity, mActivity.getString(R.string.network_unusable), screenWidth);
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Opens the like details for a work. The constructor stores the name without its first
     * character only when that character is a dot; otherwise imgName stays null and that null is
     * what onClick passes on.
     */
    private class LikeInfoListener implements View.OnClickListener {
        String imgName;

        LikeInfoListener(String img) {
            String start = img.substring(0, 1);
            if (".".equals(start)) {
                imgName = img.substring(1, img.length());
            }
        }

        @Override
        public void onClick(View v) {
            try {
                new VibratorUtil(mActivity).startVibrator();
                if (MyNetWorkUtil.isNetworkAvailable(mActivity)) {
                    mActivity.showSubViewMyWorkLikeInfo(imgName);
                } else {
                    MyToastUtil.showToast(mActivity, mActivity.getString(R.string.network_unusable), screenWidth);
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Shows a work as an image card. A large enough local copy is decoded and shown at once;
     * otherwise the image is downloaded on a worker thread and shown through GetBigImgBmpHandler.
     */
    private class SingleImgShareLintener implements View.OnClickListener {
        private MyCommunityItemInfo info;

        SingleImgShareLintener(MyCommunityItemInfo info) {
            this.info = info;
        }

        @Override
        public void onClick(View arg0) {
            try {
                new VibratorUtil(mActivity).startVibrator();
                Bitmap myBigImgBmp;
                String imgName = info.getFilmUniqName();
                boolean isLocalImageBig = HandleLocalBitmap.isLocalImageBig(mActivity, imgName, mActivity.itemImgW, mActivity.itemImgW, 21);
                if (isLocalImageBig) {
                    // Bounds the decoded local image to 1.5 times the screen width on each side,
                    // e.g. 1620 pixels on a 1080 screen. A null decode shows nothing.
                    int imgMaxL = (int) (screenWidth * 1.50f);
                    myBigImgBmp = HandleLocalBitmap.getLocalCommunityFilmBmp(mActivity, imgName, imgMaxL, imgMaxL);
                    if (myBigImgBmp != null) {
                        showImgCard(info, myBigImgBmp);
                    }
                } else {//服务器端大图
                    if (MyNetWorkUtil.isNetworkAvailable(mActivity)) {
                        GetBigImgBmpHandler mGetBigImgBmpHandler = new GetBigImgBmpHandler(info, MyInfoListAdapter.this);
                        new Thread(new MyGetBigImgFromServerRunnable(info, mGetBigImgBmpHandler, MyInfoListAdapter.this)).start();
                    } else {
                        MyToastUtil.showToast(mActivity, mActivity.getString(R.string.network_unusable), screenWidth);
                    }
                }
            } catch (Exception e) {
            }

        }

    }

    /**
     * 我创作的每项的点击事件
     */
    private class MyContentItemListener implements View.OnClickListener {
        /**
         * Click action for a menu row: 4 and 5 open the user's own homepage in modes 1 and 2, 6
         * the activity schedule, 7 coupons, 8 the wish list, and 9 the saved questions.
         */
        int type;

        MyContentItemListener(int type) {
            this.type = type;
        }

        @Override
        public void onClick(View v) {
            switch (type) {
                case 4:
                    mActivity.showSubViewHomePage(phoneStr, "", 1, true);
                    break;
                case 5:
                    mActivity.showSubViewHomePage(phoneStr, "", 2, true);
                    break;
                case 6:
                    // The locally stored sex value decides the path: 1 or 2 opens the activity
                    // list, and any other number opens the sex selection dialog first.
                    int sex = Integer.parseInt(MyImageInfoHelper.getMySexInfoFromLocal(mActivity, phoneStr));
                    if (sex == 1 || sex == 2) {
                        showMyActivityDialog();
                    } else {
                        new SelectSexDialog(mActivity).showDialog(false);
                    }
                    break;
                case 7:
                    //优惠券
                    try {
                        // Coupons need a current location; with a null location the tap does
                        // nothing. The slide-out runs only after the dialog has been asked to
                        // show.
                        AMapLocation mAMapLocation = mActivity.getAMapLocation();
                        if (mAMapLocation != null) {
                            CouponDialog mCouponDialog = new CouponDialog(mActivity);
                            mCouponDialog.setDismissListener(new SubViewDismissListener());
                            mCouponDialog.showDialog(mAMapLocation);
                            leftOutAnim();
                        }
                    } catch (Exception e) {
                    }
                    break;
                case 8:
                    //心愿单
                    try {
                        // A previous wish list dialog gets setDialogShowed(true) before the field
                        // points to the new one. Any exception while opening is dropped.
                        if (mWishListDialog != null) {
                            mWishListDialog.setDialogShowed(true);
                        }
                        mWishListDialog = new WishListDialog(mActivity);
                        mWishListDialog.setDismissListener(new SubViewDismissListener());
                        mWishListDialog.setLeftOutListener(new MyLeftOutListener(0));
                        mWishListDialog.showDialog(phoneStr, "");
                    } catch (Exception e) {
                    }
                    break;
                case 9:
                    //错题收藏
                    QuestionCollectionDialog dialog = new QuestionCollectionDialog(mActivity, phoneStr);
                    dialog.setDismissListener(new SubViewDismissListener());
                    dialog.showDialog();
                    leftOutAnim();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Slides the page and title out with no delay; the inverse runs in SubViewDismissListener when
     * the dialog closes.
     */
    private void leftOutAnim() {
        try {
            if (mainLyt != null && titleLyt != null) {
                Animation mAnimLeftOut = AnimationUtils.loadAnimation(mActivity, R.anim.subview_left_out);
                mAnimLeftOut.setStartOffset(0);
                mainLyt.startAnimation(mAnimLeftOut);
                Animation mAnimTitleLeftOut = AnimationUtils.loadAnimation(mActivity, R.anim.title_left_out);
                mAnimTitleLeftOut.setStartOffset(0);
                titleLyt.startAnimation(mAnimTitleLeftOut);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Opens the activity list dialog only with network; otherwise it shows the unusable-network
     * toast. The previous instance is marked through setDialogShowed(true) before being replaced.
     */
    private void showMyActivityDialog() {
        try {
            if (MyNetWorkUtil.isNetworkAvailable(mActivity)) {
                if (myActivityDailog != null) {
                    myActivityDailog.setDialogShowed(true);
                }
                myActivityDailog = new MyActivityListDailog(mActivity);
                myActivityDailog.setDismissListener(new SubViewDismissListener());
                myActivityDailog.setLeftOutListener(new MyLeftOutListener(0));
                myActivityDailog.showDialog();
            } else {
                MyToastUtil.showToast(mActivity, mActivity.getString(R.string.network_unusable), screenWidth);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Builds or reuses a menu row for types 4 to 9. Geometry is applied only on a fresh inflate.
     * Text sizes, the shape by position and the per-type content run on every call, and
     * type-specific content is rebound only when the holder's stored type differs.
     */
    private View createMyWorkItem(View view, int type, int pos) {
        ViewHolderMyList mVwHolder;
        int mScrollItemHeight = (int) (screenWidth * 0.170f);
        // Reuses the offered view only when its tag is a ViewHolderMyList, so a recycled header or
        // work row is never mistaken for a menu row.
        if (view != null && view.getTag() != null && view.getTag() instanceof ViewHolderMyList) {
            mVwHolder = (ViewHolderMyList) view.getTag();
        } else {
            mVwHolder = new ViewHolderMyList();
            view = inflator.inflate(R.layout.community_my_works_item, null);
            // The row's own background is a fixed light grey drawn behind the rounded inner shapes
            // chosen per position further down.
            view.setBackgroundColor(0xffececec);
            int topGap = (int) (screenWidth * 0.008f);
            int bottomGap = (int) (screenWidth * 0.012f);
            //最外层布局
            mVwHolder.myLyt = (RelativeLayout) view.findViewById(R.id.commty_item_my_work_content_lyt);
            ViewGroup.MarginLayoutParams myLytParams = (ViewGroup.MarginLayoutParams) mVwHolder.myLyt.getLayoutParams();
            myLytParams.setMargins(mImgvwFilmMarginW, 0, mImgvwFilmMarginW, 0);
            mVwHolder.myLyt.setLayoutParams(myLytParams);
            //最内层布局左右间距设置
            int innerLytMW = (int) (screenWidth * 0.090f);
            mVwHolder.innerLyt = (RelativeLayout) view.findViewById(R.id.commty_item_my_work_content_inner_lyt);
            ViewGroup.MarginLayoutParams innerLytParams = (ViewGroup.MarginLayoutParams) mVwHolder.innerLyt.getLayoutParams();
            innerLytParams.setMargins(innerLytMW, 0, innerLytMW, 0);
            mVwHolder.innerLyt.setLayoutParams(innerLytParams);
            mVwHolder.innerContainer = view.findViewById(R.id.commty_item_my_work_content_inner_container);
            // On a 1080 screen the base height is 183, giving a 56-pixel icon with a 69-pixel left
            // margin.
            int myImgVwL = (int) (mScrollItemHeight * 0.310F);
            int myImgVwML = (int) (mScrollItemHeight * 0.380F);
            mVwHolder.myImgVw = (ImageView) view.findViewById(R.id.commty_item_my_work_content_img);
            ViewGroup.MarginLayoutParams myImgVwParams = (ViewGroup.MarginLayoutParams) mVwHolder.myImgVw.getLayoutParams();
            myImgVwParams.width = myImgVwL;
            myImgVwParams.height = myImgVwL;
            myImgVwParams.setMargins(myImgVwML, 0, 0, 0);
            mVwHolder.myImgVw.setLayoutParams(myImgVwParams);
            mVwHolder.myImgVw.setAlpha(0.800_0F);
            // Button text starts after the icon: 56 + 69 × 1.35 = 149.15, so 149 pixels on a 1080
            // screen. The button's height is 161 pixels.
            int myButtonML = (int) (myImgVwL + myImgVwML * 1.350F);
            mVwHolder.myButton = (Button) view.findViewById(R.id.commty_item_my_work_content_btn);
            mVwHolder.myButton.setPadding(myButtonML, 0, 0, 0);
            ViewGroup.MarginLayoutParams myButtonParams = (ViewGroup.MarginLayoutParams) mVwHolder.myButton.getLayoutParams();
            myButtonParams.height = (int) (mScrollItemHeight * 0.880F);
            mVwHolder.myButton.setLayoutParams(myButtonParams);
            // Dot for pending activity content, 24 pixels with a 97-pixel right inset on a 1080
            // screen. Only type 6 ever shows it.
            int pushFlagVwL = (int) (screenWidth * 0.023f);
            int pushFlagVwMR = (int) (screenWidth * 0.090f);
            mVwHolder.flag = view.findViewById(R.id.commty_item_my_work_content_push_flag);
            ViewGroup.MarginLayoutParams flagParams = (ViewGroup.MarginLayoutParams) mVwHolder.flag.getLayoutParams();
            flagParams.width = pushFlagVwL;
            flagParams.height = pushFlagVwL;
            flagParams.setMargins(0, 0, pushFlagVwMR, 0);
            mVwHolder.flag.setLayoutParams(flagParams);
            mVwHolder.flag.setAlpha(0.800_0F);
            int gap = (int) (screenWidth * 0.005F);
            mVwHolder.mTxtRight1 = (TextView) view.findViewById(R.id.commty_item_my_work_content_txt_right1);
            mVwHolder.mTxtRight1.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth * 0.033f);
            mVwHolder.mTxtRight1.setPadding(0, 0, gap, 0);
            mVwHolder.mTxtRight1.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            mVwHolder.mTxtRight2 = (TextView) view.findViewById(R.id.commty_item_my_work_content_txt_right2);
            mVwHolder.mTxtRight2.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth * 0.0285f);
            mVwHolder.mTxtRight2.setPadding(0, 0, myImgVwML, 0);
            mVwHolder.endVw = view.findViewById(R.id.commty_item_my_work_content_end);
            ViewGroup.MarginLayoutParams endVwParams = (ViewGroup.MarginLayoutParams) mVwHolder.endVw.getLayoutParams();
            // The end spacer is the screen height minus the screen width, e.g. 2340 - 1080 = 1260
            // pixels, giving the last menu row extra space beneath it.
            endVwParams.height = screenHeight - (int) (screenWidth * 1.00f) + 0;
            mVwHolder.endVw.setLayoutParams(endVwParams);

            view.setTag(mVwHolder);
        }

        // Same tiering as the header: settings 1 to 3 grow, and anything else takes the largest
        // size.
        float txtSize;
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

        float mTxtRight1Size;
        if (MyApplication.appTxtSize == 1) {
            mTxtRight1Size = screenWidth * 0.033f;
        } else if (MyApplication.appTxtSize == 2) {
            mTxtRight1Size = screenWidth * 0.0345f;
        } else if (MyApplication.appTxtSize == 3) {
            mTxtRight1Size = screenWidth * 0.036f;
        } else {
            mTxtRight1Size = screenWidth * 0.038f;
        }
        float mTxtRight2Size;
        if (MyApplication.appTxtSize == 1) {
            mTxtRight2Size = screenWidth * 0.0285f;
        } else if (MyApplication.appTxtSize == 2) {
            mTxtRight2Size = screenWidth * 0.030f;
        } else if (MyApplication.appTxtSize == 3) {
            mTxtRight2Size = screenWidth * 0.0315f;
        } else {
            mTxtRight2Size = screenWidth * 0.033f;
        }

        mVwHolder.mTxtRight1.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTxtRight1Size);
        mVwHolder.mTxtRight2.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTxtRight2Size);

        // Only the last row shows the end spacer. Every other row uses GONE so the spacer takes no
        // space.
        if (pos == mData.size() - 1) {
            mVwHolder.endVw.setVisibility(View.VISIBLE);
        } else {
            mVwHolder.endVw.setVisibility(View.GONE);
        }
        ViewGroup.MarginLayoutParams innerContainerParams = (ViewGroup.MarginLayoutParams) mVwHolder.innerContainer.getLayoutParams();
        // The last-row check comes first. A row at position 1 that is also last therefore gets the
        // bottom shape and bottom gap, not the top ones; rows in between get the middle shape with
        // no gap.
        if (pos == mData.size() - 1) {
            innerContainerParams.setMargins(0, 0, 0, (int) (screenWidth * 0.043f));
            mVwHolder.innerLyt.setBackgroundResource(R.drawable.ellipse_bg_bottom_light);
        } else if (pos == 1) {
            innerContainerParams.setMargins(0, (int) (screenWidth * 0.043f), 0, 0);
            mVwHolder.innerLyt.setBackgroundResource(R.drawable.ellipse_bg_top_light);
        } else {
            innerContainerParams.setMargins(0, 0, 0, 0);
            mVwHolder.innerLyt.setBackgroundResource(R.drawable.ellipse_bg_middle_light);
        }
        mVwHolder.innerContainer.setLayoutParams(innerContainerParams);
        switch (type) {
            case 4:
                // Icon, label, listener and static texts change only when the holder last showed a
                // different type, so rebinding the same entry skips that work.
                if (mVwHolder.type != type) {
                    mVwHolder.type = type;
                    mVwHolder.myImgVw.setImageResource(R.drawable.comnty_sbtt_img);
                    mVwHolder.myButton.setText(mActivity.getString(R.string.film_img));
                    mVwHolder.myButton.setOnClickListener(new MyContentItemListener(type));
                    mVwHolder.myImgVw.setAlpha(0.770_0f);
                    mVwHolder.mTxtRight2.setText(mActivity.getString(R.string.my_img1));
                    mVwHolder.mTxtRight1.setVisibility(View.VISIBLE);
                    mVwHolder.mTxtRight2.setVisibility(View.VISIBLE);
                    mVwHolder.flag.setVisibility(View.INVISIBLE);
                }
                // The count is read from local storage on every bind, so it is current after any
                // rebind, such as the one SubViewDismissListener triggers.
                mVwHolder.mTxtRight1.setText(String.valueOf(MyImageInfoHelper.getMyImg1CountFromLocal(mActivity, phoneStr, phoneStr)));
                break;
            case 5:
                if (mVwHolder.type != type) {
                    mVwHolder.type = type;
                    mVwHolder.myImgVw.setImageResource(R.drawable.comnty_my_img_and_words);
                    mVwHolder.myButton.setText(mActivity.getString(R.string.img_and_words));
                    mVwHolder.myButton.setOnClickListener(new MyContentItemListener(type));
                    mVwHolder.myImgVw.setAlpha(0.770_0f);
                    mVwHolder.mTxtRight2.setText(mActivity.getString(R.string.my_img2));
                    mVwHolder.mTxtRight1.setVisibility(View.VISIBLE);
                    mVwHolder.mTxtRight2.setVisibility(View.VISIBLE);
                    mVwHolder.flag.setVisibility(View.INVISIBLE);
                }
                mVwHolder.mTxtRight1.setText(String.valueOf(MyImageInfoHelper.getMyWorkCountFromLocal(mActivity, phoneStr, phoneStr)));
                break;
            case 6:
                if (mVwHolder.type != type) {
                    mVwHolder.type = type;
                    mVwHolder.myImgVw.setImageResource(R.drawable.comnty_my_activity);
                    mVwHolder.myButton.setText("活动日程");
                    mVwHolder.myButton.setOnClickListener(new MyContentItemListener(type));
                    mVwHolder.myImgVw.setAlpha(0.770_0f);
                    mVwHolder.mTxtRight1.setVisibility(View.INVISIBLE);
                    mVwHolder.mTxtRight2.setVisibility(View.INVISIBLE);
                }
                // The flag is refreshed on every bind, outside the type check, because the item's
                // activity flag can change while the row keeps type 6.
                if(mData.get(pos).getActivityFlag()) {
                    mVwHolder.flag.setVisibility(View.VISIBLE);
                } else {
                    mVwHolder.flag.setVisibility(View.INVISIBLE);
                }
                break;
            case 7:
                if (mVwHolder.type != type) {
                    mVwHolder.type = type;
                    mVwHolder.myImgVw.setImageResource(R.drawable.comnty_coupon);
                    mVwHolder.myButton.setText("优惠券");
                    mVwHolder.myButton.setOnClickListener(new MyContentItemListener(type));
                    mVwHolder.myImgVw.setAlpha(0.900_0f);
                    mVwHolder.mTxtRight1.setVisibility(View.INVISIBLE);
                    mVwHolder.mTxtRight2.setVisibility(View.INVISIBLE);
                    mVwHolder.flag.setVisibility(View.INVISIBLE);
                }
                break;
            case 8:
                if (mVwHolder.type != type) {
                    mVwHolder.type = type;
                    mVwHolder.myImgVw.setImageResource(R.drawable.comnty_my_wish_list);
                    mVwHolder.myButton.setText("种草的店");
                    mVwHolder.myButton.setOnClickListener(new MyContentItemListener(type));
                    mVwHolder.myImgVw.setAlpha(0.770_0f);
                    mVwHolder.mTxtRight2.setText("收藏");
                    mVwHolder.mTxtRight1.setVisibility(View.VISIBLE);
                    mVwHolder.mTxtRight2.setVisibility(View.VISIBLE);
                    mVwHolder.flag.setVisibility(View.INVISIBLE);
                }
                mVwHolder.mTxtRight1.setText(String.valueOf(mData.get(pos).getWishListCount()));
                break;
            case 9:
                if (mVwHolder.type != type) {
                    mVwHolder.type = type;
                    mVwHolder.myImgVw.setImageResource(R.drawable.comnty_my_notebook);
                    mVwHolder.myButton.setText("错题笔记");
                    mVwHolder.myButton.setOnClickListener(new MyContentItemListener(type));
                    mVwHolder.myImgVw.setAlpha(0.770_0f);
                    mVwHolder.mTxtRight2.setText("收藏");
                    mVwHolder.mTxtRight1.setVisibility(View.VISIBLE);
                    mVwHolder.mTxtRight2.setVisibility(View.VISIBLE);
                    mVwHolder.flag.setVisibility(View.INVISIBLE);
                }
                mVwHolder.mTxtRight1.setText(String.valueOf(mData.get(pos).getQuestionCount()));
                break;
            default:
                break;
        }
        return view;
    }

    /**
     * A static class so queued messages hold no strong link to the adapter. Messages reach
     * handleGetBigImgBmp only while the adapter is still reachable and are otherwise dropped.
     */
    private static class GetBigImgBmpHandler extends Handler {
        private MyCommunityItemInfo info;
        private WeakReference<MyInfoListAdapter> reference;

        GetBigImgBmpHandler(MyCommunityItemInfo info, MyInfoListAdapter adapter) {
            this.info = info;
            reference = new WeakReference<>(adapter);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            MyInfoListAdapter adapter = reference.get();
            if (adapter != null) {
                adapter.handleGetBigImgBmp(info, msg);
            }
        }
    }

    /**
     * Runs on the UI thread and drives the progress dialog for a large-image download. It opens
     * the dialog on the show code and closes it on the close code, and hands the bitmap to
     * showImgCard on the result code.
     */
    private void handleGetBigImgBmp(MyCommunityItemInfo info, Message msg) {
        switch (msg.what) {
            case MSG_SHOW_PROGRESS:
                mMyProgressDialog.showProgress(5000);
                break;
            case MSG_CLOSE_PROGRESS:
                mMyProgressDialog.closeProgressWithMinInterval();
                break;
            case MSG_SHOW_RESULT:
                // A result is shown only while the progress dialog is still open; if it has
                // already closed, the bitmap is dropped and no card appears.
                if (mMyProgressDialog.isShowing()) {
                    mMyProgressDialog.closeProgressWithMinInterval();
                    showImgCard(info, (Bitmap) msg.obj);
                }

                break;
        }
    }

    /**
     * Opens the full-screen image card with the work's comment and slides the page out without a
     * start delay. Its dismiss listener slides the page back in.
     */
    private void showImgCard(MyCommunityItemInfo info, Bitmap myBigImgBmp) {
        try {
            //运行滑出动画
            ImageWithWordsDialog mImageWithWordsDialog = new ImageWithWordsDialog(mActivity, myBigImgBmp, info.getComment(), screenWidth, mActivity.titleH, R.style.subview_dialog);
            mImageWithWordsDialog.setDismissListener(new SubViewDismissListener());
            mImageWithWordsDialog.setFullMode(mActivity.navigationBarH, mActivity.titleMarginTop);
            mImageWithWordsDialog.showDialog();
            if (mainLyt != null && titleLyt != null) {
                Animation mAnimLeftOut = AnimationUtils.loadAnimation(mActivity, R.anim.subview_left_out);
                mainLyt.startAnimation(mAnimLeftOut);
                Animation mAnimTitleLeftOut = AnimationUtils.loadAnimation(mActivity, R.anim.title_left_out);
                titleLyt.startAnimation(mAnimTitleLeftOut);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Carries the item and handler to a worker thread and calls runMyGetBigImgFromServer there.
     */
    private static class MyGetBigImgFromServerRunnable implements Runnable {
        private MyCommunityItemInfo mMyCommunityItemInfo;
        private GetBigImgBmpHandler mMyHandler;
        private WeakReference<MyInfoListAdapter> reference;

        MyGetBigImgFromServerRunnable(MyCommunityItemInfo info, GetBigImgBmpHandler h, MyInfoListAdapter adapter) {
            mMyCommunityItemInfo = info;
            mMyHandler = h;
            reference = new WeakReference<>(adapter);
        }

        @Override
        public void run() {
            reference.get().runMyGetBigImgFromServer(mMyCommunityItemInfo, mMyHandler);
        }
    }

    /**
     * Worker-thread download of a work's large image. The handler is passed to the download call
     * as well as used for the three message codes.
     */
    private void runMyGetBigImgFromServer(MyCommunityItemInfo mMyCommunityItemInfo, GetBigImgBmpHandler mMyHandler) {
        try {
            mMyHandler.sendEmptyMessage(MSG_SHOW_PROGRESS);
            // Appends format and quality parameters to the stored film URL; these are read by
            // whatever serves that URL.
            String url = mMyCommunityItemInfo.getFilmUrl() + "@f_" + "jpg" + ",q_100";
            Bitmap bigImgBmp = GetDataFromServer.getImageFromServerWithProgress(url, screenWidth, mMyHandler);
            if (bigImgBmp != null) {
                // The copy is written to local storage and recycled here, while the original
                // travels to the UI thread in the message. Recycling the original instead would
                // hand a recycled bitmap to the card.
                Bitmap tempBmp = bigImgBmp.copy(Bitmap.Config.ARGB_8888, true);
                Message msg = new Message();
                msg.what = MSG_SHOW_RESULT;
                msg.obj = bigImgBmp;
                mMyHandler.sendMessage(msg);
                HandleLocalBitmap.putFilmBmp2Local(mActivity, tempBmp, mMyCommunityItemInfo.getFilmUniqName(), Bitmap.CompressFormat.PNG, false);
                tempBmp.recycle();
            }
        } catch (Exception e) {
        } finally {
            // Sent in finally, so the progress dialog is closed even when the download fails or
            // returns null.
            mMyHandler.sendEmptyMessage(MSG_CLOSE_PROGRESS);
        }
    }

    /**
     * Both layouts must be set for any slide animation to run; each path checks both.
     */
    public void setMainLyt(RelativeLayout m) {
        mainLyt = m;
    }

    public void setTitleLyt(RelativeLayout t) {
        titleLyt = t;
    }

    /**
     * Tap handler for a work's image and its subtitle block. It holds the row's views and sizes so
     * a tap can retry the download with the same parameters.
     */
    public class MyFilmImgeOnClickListener implements View.OnClickListener {

        MyCommunityItemInfo itemInfo;
        int position;
        int imgtype;
        ImageView filmImgVw;
        TextView imgName;
        int imgVwW;
        int imgVwH;

        MyFilmImgeOnClickListener(MyCommunityItemInfo info, int pos, int t, ImageView img, TextView name, int imgW, int imgH) {
            itemInfo = info;
            position = pos;
            imgtype = t;
            filmImgVw = img;
            imgName = name;
            imgVwW = imgW;
            imgVwH = imgH;
        }

        @Override
        public void onClick(View v) {
            // An empty image means loading did not finish or failed, so a tap starts another load
            // instead of opening the viewer.
            if (filmImgVw.getDrawable() == null) {
                MyCmnyLstvwItmHandler mHandler = new MyCmnyLstvwItmHandler(filmImgVw, itemInfo, imgName, MyInfoListAdapter.this);
                new Thread(new MyFilmRunnable(mHandler, position, imgVwW, imgVwH, imgName, itemInfo, MyInfoListAdapter.this)).start();
            } else {
                // The viewer opens only when MyApplication.isShowingDialog is false, and it
                // receives the whole list and this position.
                if (!MyApplication.isShowingDialog) {
                    BigImageDialog mBigImageDialog = new BigImageDialog(mActivity, imgtype);
                    mBigImageDialog.setDismissListener(new SubViewDismissListener());
                    mBigImageDialog.showDialog(mData, position);
                    if (mainLyt != null && titleLyt != null) {
                        Animation mAnimLeftOut = AnimationUtils.loadAnimation(mActivity, R.anim.subview_left_out);
                        mainLyt.startAnimation(mAnimLeftOut);
                        Animation mAnimTitleLeftOut = AnimationUtils.loadAnimation(mActivity, R.anim.title_left_out);
                        titleLyt.startAnimation(mAnimTitleLeftOut);
                    }
                }
            }
        }

    }

    /**
     * Long press opens the copy dialog with the text built for the row. Returning true consumes
     * the press, so the click listener on the same view does not fire after it.
     */
    private class TxtContentLongListener implements View.OnLongClickListener {
        private String txt;

        TxtContentLongListener(String txt) {
            this.txt = txt;
        }

        @Override
        public boolean onLongClick(View arg0) {
            new CopyTxtDialog(mActivity).showDialog(txt);
            return true;
        }
    }

    /**
     * Toggles the text view between a single line and full text on each tap, starting from
     * single-line.
     */
    private class OnCommentListener implements View.OnClickListener {
        TextView textView = null;
        boolean isSingleLine = true;

        OnCommentListener(TextView t) {
            textView = t;
            isSingleLine = true;
        }

        @Override
        public void onClick(View v) {
            if (isSingleLine) {
                isSingleLine = false;
            } else {
                isSingleLine = true;
            }
            textView.setSingleLine(isSingleLine);
        }
    }

    /**
     * Carries a row's load parameters to a worker thread and calls runMyFilm there.
     */
    private static class MyFilmRunnable implements Runnable {
        private MyCmnyLstvwItmHandler mHandler;
        private int position;
        private int mImgVwW;
        private int mImgVwH;
        private TextView flagText;
        private MyCommunityItemInfo info;
        private WeakReference<MyInfoListAdapter> reference;

        MyFilmRunnable(MyCmnyLstvwItmHandler h, int pos, int ivW, int ivH, TextView flagTxt, MyCommunityItemInfo i, MyInfoListAdapter adapter) {
            mHandler = h;
            position = pos;
            mImgVwW = ivW;
            mImgVwH = ivH;
            flagText = flagTxt;
            info = i;
            reference = new WeakReference<>(adapter);
        }

        @Override
        public void run() {
            reference.get().runMyFilm(mHandler, position, mImgVwW, mImgVwH, flagText, info);
        }
    }

    /**
     * Worker-thread load of a row image: the local file first, then the network. Each success is
     * put in the activity's memory cache and posted with code 2. Without a local file and without
     * network, nothing is posted and the row stays empty until tapped.
     */
    private void runMyFilm(MyCmnyLstvwItmHandler mHandler, int position, int mImgVwW, int mImgVwH, TextView flagText, MyCommunityItemInfo info) {
        Bitmap mBmp;
        String filmImgName = info.getFilmUniqName();
        // Rows after position 5 wait 66 ms before loading. The marker check that follows runs
        // after that wait, so a row recycled for another image in the meantime is skipped.
        if (position > 5) {
            SystemClock.sleep(66);
        }
        // The marker text must still hold this item's film name; otherwise the row has been
        // rebound and this load is abandoned.
        if (filmImgName.equals(flagText.getText().toString())) {
            mBmp = HandleLocalBitmap.getLocalCommunityFilmBmp(mActivity, filmImgName, mImgVwW, mImgVwH);
            if (mBmp == null) {
                if (MyNetWorkUtil.isNetworkAvailable(mActivity)) {
                    try {
                        // Requests the image at the row's pixel size, e.g. 291 by 449 for type 3
                        // on a 1080 screen, with format and quality parameters appended.
                        String filmUrl = info.getFilmUrl() + "@s_2,w_" + mImgVwW + ",h_" + mImgVwH + ",f_" + "webp" + ",q_100";
                        mBmp = GetDataFromServer.getImageFromServer(filmUrl, mImgVwW);
                        if (mBmp != null) {
                            // The memory cache is filled before posting, so a rebind of the same
                            // item takes the synchronous cache path in myMyWorkItemView. The
                            // downloaded image is then written locally for later sessions.
                            mActivity.getMyFilmImageCache().addBitmapToCache(filmImgName, mBmp);
                            Message msg = new Message();
                            msg.what = 2;
                            msg.obj = mBmp;
                            mHandler.sendMessage(msg);
                            HandleLocalBitmap.putFilmBmp2Local(mActivity, mBmp, filmImgName, Bitmap.CompressFormat.WEBP, false);
                        }
                    } catch (Exception e) {
                    }
                }
            } else {
                mActivity.getMyFilmImageCache().addBitmapToCache(filmImgName, mBmp);
                Message msg = new Message();
                msg.what = 2;
                msg.obj = mBmp;
                mHandler.sendMessage(msg);
            }
        }
    }

    /**
     * Carries the header's handler and item position to a worker thread and calls runMyUsrIcon
     * there.
     */
    private static class MyUsrIconRunnable implements Runnable {
        private MyCmnyUsrInfoHandler mHandler;
        private int position;
        private WeakReference<MyInfoListAdapter> reference;

        MyUsrIconRunnable(MyCmnyUsrInfoHandler h, int pos, MyInfoListAdapter adapter) {
            mHandler = h;
            position = pos;
            reference = new WeakReference<>(adapter);
        }

        @Override
        public void run() {
            reference.get().runMyUsrIcon(mHandler, position);
        }
    }

    /**
     * Worker-thread download of the header icon, used only when the local file is missing. Without
     * network nothing is posted, and the blank icon can be tapped to retry. The item is read from
     * mData by position at run time.
     */
    private void runMyUsrIcon(MyCmnyUsrInfoHandler mHandler, int position) {
        Bitmap mBmp;
        String iconName = mData.get(position).getIconUniqName();
        boolean networkAvailable = MyNetWorkUtil.isNetworkAvailable(mActivity);
        try {
            if (networkAvailable) {
                // Asks for a square icon of mImgvwMyUserIconL pixels, with fill resizing and a set
                // format, through parameters appended to the item's icon URL.
                String iconUrl = mData.get(position).getIconUrl() + "?x-bce-process=image/resize,m_fill,w_" + mImgvwMyUserIconL + ",h_" + mImgvwMyUserIconL + "/quality,q_100/format,f_" + "webp";
                mBmp = GetDataFromServer.getImageFromServer(iconUrl, mImgvwMyUserIconL);

                if (mBmp != null) {
                    Message msg = new Message();
                    msg.what = 1;
                    msg.obj = MyBitmapUtil.getRoundIcon(mBmp, mImgvwMyUserIconL);
                    mHandler.sendMessage(msg);
                    // The round icon goes to the UI, while the unrounded download is written under
                    // .usrIcon plus the name, which myGetUsrInfoView reads and rounds on a cache
                    // hit.
                    HandleLocalBitmap.writeImgFile(mActivity, ".usrIcon" + iconName, mBmp, Bitmap.CompressFormat.WEBP);
                } else {
                    // 头像下载失败时改用默认头像
                    String defaultIconUrl = "http://cdn.app.example/default_icons/default_1.jpg@s_2,w_" + mImgvwMyUserIconL + ",h_" + mImgvwMyUserIconL + ",f_webp,q_100";
                    Bitmap defaultBmp = GetDataFromServer.getImageFromServer(defaultIconUrl, mImgvwMyUserIconL);
                    if (defaultBmp != null) {
                        Message msg = new Message();
                        msg.what = 1;
                        msg.obj = MyBitmapUtil.getRoundIcon(defaultBmp, mImgvwMyUserIconL);
                        mHandler.sendMessage(msg);
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Static handler for header icon results; it holds the target views and forwards each message
     * only while the adapter is reachable.
     */
    private static class MyCmnyUsrInfoHandler extends Handler {
        private ImageView mImgVwIcon;
        private TextView mTxtIconUniqFlag;
        private MyCommunityItemInfo itemInfo;
        private WeakReference<MyInfoListAdapter> reference;

        MyCmnyUsrInfoHandler(ImageView imgVw, TextView txt, MyCommunityItemInfo info, MyInfoListAdapter adapter) {
            mImgVwIcon = imgVw;
            mTxtIconUniqFlag = txt;
            itemInfo = info;
            reference = new WeakReference<>(adapter);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            MyInfoListAdapter adapter = reference.get();
            if (adapter != null) {
                adapter.handleMyCmnyUsrInfo(mImgVwIcon, mTxtIconUniqFlag, itemInfo, msg);
            }
        }
    }

    /**
     * Applies a downloaded icon only if the marker still holds this item's icon name and the image
     * view is still empty. This rejects results for a header rebound to another name and a second
     * result for the same name.
     */
    private void handleMyCmnyUsrInfo(ImageView mImgVwIcon, TextView mTxtIconUniqFlag, MyCommunityItemInfo itemInfo, Message msg) {
        switch (msg.what) {
            case 1:
                try {
                    if (mTxtIconUniqFlag.getText().toString().equals(itemInfo.getIconUniqName()) && mImgVwIcon.getDrawable() == null) {
                        mImgVwIcon.setImageDrawable(PressedButtonUtil.grayButtonDrawableC((Bitmap) msg.obj, mActivity));
                        // Fades the new drawable from alpha 0 to 255 over 255 ms.
                        ObjectAnimator objectAnimator = ObjectAnimator.ofInt(mImgVwIcon.getDrawable(), "alpha", new int[]{0, 255});
                        objectAnimator.setDuration(255);
                        objectAnimator.start();
                    }
                } catch (Exception e) {
                }
                break;
            default:
                break;
        }
    }

    /**
     * Static handler for row image results; it holds the row's image view, item and marker text
     * and forwards each message only while the adapter is reachable.
     */
    private static class MyCmnyLstvwItmHandler extends Handler {
        ImageView mImgVwFilm;
        MyCommunityItemInfo itemInfo;
        TextView mTxtUniqFlagFilm;

        private WeakReference<MyInfoListAdapter> reference;

        MyCmnyLstvwItmHandler(ImageView ivFilm, MyCommunityItemInfo info, TextView txtFlagFilm, MyInfoListAdapter adapter) {
            mImgVwFilm = ivFilm;
            itemInfo = info;
            mTxtUniqFlagFilm = txtFlagFilm;
            reference = new WeakReference<>(adapter);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            MyInfoListAdapter adapter = reference.get();
            if (adapter != null) {
                adapter.handleMyCmnyLstvwItm(mImgVwFilm, itemInfo, mTxtUniqFlagFilm, msg);
            }
        }
    }

    /**
     * Applies a loaded row image with the same checks as the header: matching film name and an
     * empty image view.
     */
    private void handleMyCmnyLstvwItm(ImageView mImgVwFilm, MyCommunityItemInfo itemInfo, TextView mTxtUniqFlagFilm, Message msg) {
        switch (msg.what) {
            case 2:
                try {
                    if (mTxtUniqFlagFilm.getText().toString().equals(itemInfo.getFilmUniqName()) && mImgVwFilm.getDrawable() == null) {
                        final int offset = 255;
                        Bitmap filmBmp = (Bitmap) msg.obj;
                        int imgType = itemInfo.getImgType();
                        // Types 3, 2 and 11 draw three, two and one subtitle pairs into the
                        // bitmap. Type 1 gets rounded corners of radius 20, and types 21 and 31
                        // are cut square. The drawing matches the synchronous cache path in
                        // myMyWorkItemView.
                        if (imgType == 3) {
                            MySubTitle mMySubTitle = itemInfo.getMySubTitle();
                            Bitmap addSbttBmp = new DrawSubtitle(screenWidth).addSbttToFilm3Img(filmBmp, mMySubTitle.strC1, mMySubTitle.strE1, mMySubTitle.strC2, mMySubTitle.strE2, mMySubTitle.strC3, mMySubTitle.strE3, true);
                            mImgVwFilm.setImageDrawable(PressedButtonUtil.grayButtonDrawableC(addSbttBmp, mActivity));
                        } else if (imgType == 2) {
                            MySubTitle mMySubTitle = itemInfo.getMySubTitle();
                            Bitmap addSbttBmp = new DrawSubtitle(screenWidth).addSbttToFilm2Img(filmBmp, mMySubTitle.strC1, mMySubTitle.strE1, mMySubTitle.strC2, mMySubTitle.strE2, true);
                            mImgVwFilm.setImageDrawable(PressedButtonUtil.grayButtonDrawableC(addSbttBmp, mActivity));
                        } else if (imgType == 1) {
                            mImgVwFilm.setImageDrawable(PressedButtonUtil.grayButtonDrawableC(DrawSubtitle.getRoundedRectangle(filmBmp, false, 20.0F), mActivity));
                        } else if (imgType == 11) {
                            MySubTitle mMySubTitle = itemInfo.getMySubTitle();
                            Bitmap addSbttBmp = new DrawSubtitle(screenWidth).addSbttToFilm1Img(filmBmp, mMySubTitle.strC1, mMySubTitle.strE1, true);
                            mImgVwFilm.setImageDrawable(PressedButtonUtil.grayButtonDrawableC(addSbttBmp, mActivity));
                        } else if ((imgType == 21) || (imgType == 31)) {
                            mImgVwFilm.setImageDrawable(PressedButtonUtil.grayButtonDrawableC(MyBitmapUtil.getSquareBmp(filmBmp, 1f, true, screenWidth), mActivity));
                        }
                        // The same 255 value serves as both the final alpha and the fade duration
                        // in milliseconds.
                        ObjectAnimator objectAnimator = ObjectAnimator.ofInt(mImgVwFilm.getDrawable(), "alpha", new int[]{0, offset});
                        objectAnimator.setDuration(offset);
                        objectAnimator.start();
                    }
                } catch (Exception e) {
                }
                break;
        }
    }

    /**
     * Header icon tap: a blank icon starts another download, and a loaded icon opens
     * showSubViewMyInfo for the item at the stored position.
     */
    private class MyIconClickListener implements View.OnClickListener {
        int position;
        ImageView iconImgVw;
        TextView iconNameTxt;
        MyCommunityItemInfo mMyCommunityItemInfo;

        MyIconClickListener(int pos, ImageView imgvw, TextView iconNm, MyCommunityItemInfo info) {
            position = pos;
            iconImgVw = imgvw;
            iconNameTxt = iconNm;
            mMyCommunityItemInfo = info;
        }

        @Override
        public void onClick(View v) {
            try {
                if (iconImgVw.getDrawable() == null) {
                    MyCmnyUsrInfoHandler mHandler = new MyCmnyUsrInfoHandler(iconImgVw, iconNameTxt, mMyCommunityItemInfo, MyInfoListAdapter.this);
                    new Thread(new MyUsrIconRunnable(mHandler, position, MyInfoListAdapter.this)).start();
                } else {
                    mActivity.showSubViewMyInfo(mData.get(position));
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Shared by every dialog this adapter opens. On dismiss it stops any running slide-out, slides
     * the page and title back in, and re-binds all rows.
     */
    private class SubViewDismissListener implements AboutAppDialog.MySubViewDialogDismissListener {
        @Override
        public void onDismiss() {
            try {
                if (mainLyt != null && titleLyt != null) {
                    // Clearing first removes a slide-out that may still be running before the
                    // slide-in starts.
                    mainLyt.clearAnimation();
                    titleLyt.clearAnimation();
                    Animation mAnimLeftIn = AnimationUtils.loadAnimation(mActivity, R.anim.subview_left_in);
                    mainLyt.startAnimation(mAnimLeftIn);
                    Animation mAnimTitleLeftIn = AnimationUtils.loadAnimation(mActivity, R.anim.title_left_in);
                    titleLyt.startAnimation(mAnimTitleLeftIn);
                }
                // Runs even when the layouts are unset, so rows re-read their data whenever any of
                // these dialogs closes.
                notifyDataSetChanged();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Opens the impression dialog for this user when network is available. The slide-out starts 88
     * ms after the show call.
     */
    private class MyImpressionListener implements View.OnClickListener {
        MyImpressionListener() {
        }

        @Override
        public void onClick(View v) {
            try {
                if (MyNetWorkUtil.isNetworkAvailable(mActivity)) {
                    ImpressionDialog myActivityDailog = new ImpressionDialog(mActivity, phoneStr, "0");
                    myActivityDailog.setDismissListener(new SubViewDismissListener());
                    myActivityDailog.showDialog();
                    if (mainLyt != null && titleLyt != null) {
                        Animation mAnimLeftOut = AnimationUtils.loadAnimation(mActivity, R.anim.subview_left_out);
                        mAnimLeftOut.setStartOffset(88);
                        mainLyt.startAnimation(mAnimLeftOut);
                        Animation mAnimTitleLeftOut = AnimationUtils.loadAnimation(mActivity, R.anim.title_left_out);
                        mAnimTitleLeftOut.setStartOffset(88);
                        titleLyt.startAnimation(mAnimTitleLeftOut);
                    }
                } else {
                    MyToastUtil.showToast(mActivity, mActivity.getString(R.string.network_unusable), screenWidth);
                }
            } catch (Exception e) {
            }
        }
    }

    private class MyDiscussDialogDismiss implements DiscussDialog.DiscussDialogDissmiss {
        private int position;

        MyDiscussDialogDismiss(int pos) {
            position = pos;
        }

        @Override
        public void onDismiss() {
        }
    }

    /**
     * Opens the discussion dialog for the item at the stored position with its in-progress draft.
     * The row's count text view is handed to the dialog.
     */
    private class DiscussListener implements View.OnClickListener {
        private TextView dicussTextView;
        private int position;

        DiscussListener(TextView txt, int pos) {
            dicussTextView = txt;
            position = pos;
        }

        @Override
        public void onClick(View v) {
            try {
                new VibratorUtil(mActivity).startVibrator();
                if (MyNetWorkUtil.isNetworkAvailable(mActivity)) {
                    MyCommunityItemInfo info = mData.get(position);
                    DiscussDialog mDiscussDialog = new DiscussDialog(mActivity, null, dicussTextView);
                    mDiscussDialog.setIsWithImage(true);
                    mDiscussDialog.setBackgroundWhite(true);
                    mDiscussDialog.setDiscussDialogDissmiss(new MyDiscussDialogDismiss(position));
                    mDiscussDialog.showDialog(info, info.getEdittingDiscuss());
                } else {
                    MyToastUtil.showToast(mActivity, mActivity.getString(R.string.network_unusable), screenWidth);
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Opens this user's follower list when network is available, with the same listeners as the
     * other user lists.
     */
    private class MyFansListener implements View.OnClickListener {
        MyFansListener() {
        }

        @Override
        public void onClick(View v) {
            try {
                new VibratorUtil(mActivity).startVibrator();
                if (MyNetWorkUtil.isNetworkAvailable(mActivity)) {
                    UserListDialog mUserListDialog = new UserListDialog(mActivity, UserHomepageDialog.FLAG_MY_FANS_LIST);
                    mUserListDialog.setDismissListener(new SubViewDismissListener());
                    mUserListDialog.setTargetPhone(phoneStr);
                    mUserListDialog.setLeftOutListener(new MyLeftOutListener(0));
                    mUserListDialog.showDialog();
                } else {
                    MyToastUtil.showToast(mActivity, mActivity.getString(R.string.network_unusable), screenWidth);
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Opens the profile editor sub view for the header's item; exceptions are dropped.
     */
    private class EditMyInfoListener implements View.OnClickListener {
        MyCommunityItemInfo info;

        EditMyInfoListener(MyCommunityItemInfo info) {
            this.info = info;
        }

        @Override
        public void onClick(View v) {
            try {
                mActivity.showSubViewMyInfo(info);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Opens the visitor list. Unlike the other user lists, no target phone is set, and a failure
     * toasts the exception message.
     */
    private class VisitorListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            try {
                new VibratorUtil(mActivity).startVibrator();
                if (MyNetWorkUtil.isNetworkAvailable(mActivity)) {
                    UserListDialog mUserListDialog = new UserListDialog(mActivity, UserHomepageDialog.FLAG_VISITOR);
                    mUserListDialog.setDismissListener(new SubViewDismissListener());
                    mUserListDialog.setLeftOutListener(new MyLeftOutListener(0));
                    mUserListDialog.showDialog();
                } else {
                    MyToastUtil.showToast(mActivity, mActivity.getString(R.string.network_unusable), screenWidth);
                }
            } catch (Exception e) {
                MyToastUtil.showToast(mActivity, e.getMessage(), screenWidth);
            }
        }
    }

    /**
     * Views of one posted work row, plus small state fields that let rebinds skip setVisibility
     * and layout calls when nothing changed.
     */
    private final class ViewHolderMyItem {
        public View dot;
        public LinearLayout mItemAllLyt;
        public ImageView mImgvwFilm;
        public LinearLayout m3TxtLyt;
        public View mVwline;
        public LinearLayout mItemMainLyt;
        public TextView mTxtSubtitleC1;
        public TextView mTxtSubtitleE1;
        public TextView mTxtSubtitleC2;
        public TextView mTxtSubtitleE2;
        public TextView mTxtSubtitleC3;
        public TextView mTxtSubtitleE3;
        public TextView mTxtDate;
        public TextView mTxtTime;
        public TextView mTxtUniqueFlagFilm;
        public ImageButton mImgBtnDelete;
        public TextView discussCountTxt;
        public TextView likeCountTxt;
        public TextView rewardTxt;
        public ImageView discussIcon;
        public ImageView likeIcon;
        public ImageView rewardIcon;
        public ImageView shareImageIcon;
        public RelativeLayout endLayout;

        public View lineL;
        public View lineR;
        public int imgType = 0;
        public TextView openCountTxt;
        public LinearLayout locationLyt;
        public ImageView locationBtn;
        public TextView locationTxt;
        public View commentLine;
        public TextView commentTxt;
        public int isCommentEmpty = -1;//-1，初始状态；0为空，1为非空
        public int shareViewLeftMargin = 0;
        public int deleteLeftMargin = 0;
        /**
         * Mirrors the visibility last set on locationLyt, so rebinds call setVisibility only when
         * it changes.
         */
        public boolean locationLytShowing = false;
    }

    /**
     * Builds or reuses a posted work row. Geometry is applied once per inflate. The location,
     * comment, image and copy text are rebound only when the work changes, while counts, date,
     * time and the end spacer are refreshed on every call.
     */
    private View myMyWorkItemView(int position, View view, boolean isEnd) {
        MyCommunityItemInfo info = mData.get(position);
        ViewHolderMyItem mVwHolder;
        // Reuses the offered view only when its tag is a ViewHolderMyItem, so menu or header views
        // are never bound as work rows.
        if (view == null || (view != null && view.getTag() == null) || (!(view.getTag() instanceof ViewHolderMyItem))) {
            mVwHolder = new ViewHolderMyItem();
            view = inflator.inflate(R.layout.community_my_item, null);
            int marginW = (int) (screenWidth * 0.03f);
            int filmHalfMarginH = mImgvwFilmMarginH / 2;
            float txtSize1 = screenWidth * 0.032F;
            float txtSize2 = screenWidth * 0.025F;

            mVwHolder.mItemAllLyt = (LinearLayout) view.findViewById(R.id.commty_my_item_all_lyt);
            ViewGroup.MarginLayoutParams mItemAllLytParams = (ViewGroup.MarginLayoutParams) mVwHolder.mItemAllLyt.getLayoutParams();
            mItemAllLytParams.setMargins(marginW, (int) (screenWidth * 0.015f), marginW, (int) (screenWidth * 0.015f));
            mVwHolder.mItemAllLyt.setLayoutParams(mItemAllLytParams);
            int commentTxtPL = (int) (screenWidth * 0.040f);
            int commentTxtPR = (int) (screenWidth * 0.048f);
            int commentTxtPT = (int) (screenWidth * 0.035f);
            int commentTxtPB = (int) (screenWidth * 0.035f);

            mVwHolder.commentTxt = (TextView) view.findViewById(R.id.commty_my_item_my_comment);
            mVwHolder.commentTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth * 0.034F);
            mVwHolder.commentTxt.setPadding(commentTxtPL, commentTxtPT, commentTxtPR, commentTxtPB);
            mVwHolder.commentTxt.setLineSpacing(screenWidth * 0.012f, 1.00f);

            int commentTxtML = (int) (screenWidth * 0.040f);
            int commentTxtMR = (int) (screenWidth * 0.070f);
            int commentTxtMT = (int) (screenWidth * 0.080f);
            // The negative bottom margin pulls the following view up by 0.015 of the width, 16
            // pixels on a 1080 screen.
            int commentTxtMB = -(int) (screenWidth * 0.015f);
            ViewGroup.MarginLayoutParams commentTxtParams = (ViewGroup.MarginLayoutParams) mVwHolder.commentTxt.getLayoutParams();
            commentTxtParams.setMargins(commentTxtML, commentTxtMT, commentTxtMR, commentTxtMB);
            mVwHolder.commentTxt.setLayoutParams(commentTxtParams);

            int commentLinePW = (int) (screenWidth * 0.032f);
            mVwHolder.commentLine = view.findViewById(R.id.commty_my_item_comment_line);
            ViewGroup.MarginLayoutParams commentLineParams = (ViewGroup.MarginLayoutParams) mVwHolder.commentLine.getLayoutParams();
            // Divider heights are fixed pixel counts and do not scale with the screen.
            commentLineParams.height = 7;
            commentLineParams.setMargins(commentLinePW, 0, commentLinePW, 0);
            mVwHolder.commentLine.setLayoutParams(commentLineParams);

            mVwHolder.mItemMainLyt = (LinearLayout) view.findViewById(R.id.commty_my_item_lyt);
            mVwHolder.mImgvwFilm = (ImageView) view.findViewById(R.id.commty_my_item_imgvw);
            mVwHolder.mImgvwFilm.setPadding(6, 6, 6, 6);
            int lineML = (int) (screenWidth * 0.040f);
            int lineMR = (int) (screenWidth * 0.065f);
            View bottomDivider = view.findViewById(R.id.commty_my_item_vw_bottom_divider);
            ViewGroup.MarginLayoutParams bottomDividerParams = (ViewGroup.MarginLayoutParams) bottomDivider.getLayoutParams();
            bottomDividerParams.height = 7;
            bottomDividerParams.setMargins(lineML, 0, lineMR, 0);
            bottomDivider.setLayoutParams(bottomDividerParams);

            //字幕3文本设置开始
            int sbttPH = (int) (screenWidth * 0.006f);
            mVwHolder.m3TxtLyt = (LinearLayout) view.findViewById(R.id.commty_my_item_3txtlyt);
            RelativeLayout mLytDate = mVwHolder.m3TxtLyt.findViewById(R.id.commty_my_item_lyt_date);
            ViewGroup.MarginLayoutParams mLytDateParams = (ViewGroup.MarginLayoutParams) mLytDate.getLayoutParams();
            mLytDateParams.setMargins((int) (screenWidth * 0.009f), 0, 0, (int) (screenWidth * 0.019f));
            mLytDate.setLayoutParams(mLytDateParams);

            mVwHolder.mTxtDate = (TextView) mLytDate.findViewById(R.id.commty_my_item_date);
            mVwHolder.mTxtDate.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth * 0.027f);
            mVwHolder.mTxtTime = (TextView) mLytDate.findViewById(R.id.commty_my_item_time);
            mVwHolder.mTxtTime.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth * 0.026f);
            int m3TxtLytMR = (int) (screenWidth * 0.066f);
            int m3TxtLytML = (int) (screenWidth * 0.021f);
            ViewGroup.MarginLayoutParams m3TxtLytParams = (ViewGroup.MarginLayoutParams) mVwHolder.m3TxtLyt.getLayoutParams();
            m3TxtLytParams.setMargins(m3TxtLytML, (int) (screenWidth * 0.090f), m3TxtLytMR, (int) (screenWidth * 0.098f));
            mVwHolder.m3TxtLyt.setLayoutParams(m3TxtLytParams);

            mVwHolder.mTxtSubtitleC1 = (TextView) mVwHolder.m3TxtLyt.findViewById(R.id.commty_my_item_txt_sbtt1);
            mVwHolder.mTxtSubtitleC2 = (TextView) mVwHolder.m3TxtLyt.findViewById(R.id.commty_my_item_txt_sbtt2);
            mVwHolder.mTxtSubtitleC3 = (TextView) mVwHolder.m3TxtLyt.findViewById(R.id.commty_my_item_txt_sbtt3);
            mVwHolder.mTxtSubtitleE1 = (TextView) mVwHolder.m3TxtLyt.findViewById(R.id.commty_my_item_txt_sbtt1_e);
            mVwHolder.mTxtSubtitleE2 = (TextView) mVwHolder.m3TxtLyt.findViewById(R.id.commty_my_item_txt_sbtt2_e);
            mVwHolder.mTxtSubtitleE3 = (TextView) mVwHolder.m3TxtLyt.findViewById(R.id.commty_my_item_txt_sbtt3_e);

            mVwHolder.mTxtSubtitleC1.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize1);
            mVwHolder.mTxtSubtitleC2.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize1);
            mVwHolder.mTxtSubtitleC3.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize1);
            mVwHolder.mTxtSubtitleE1.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize2);
            mVwHolder.mTxtSubtitleE2.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize2);
            mVwHolder.mTxtSubtitleE3.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize2);

            mVwHolder.mTxtSubtitleC1.setPadding((int) (screenWidth * 0.009f), sbttPH, 0, sbttPH);
            mVwHolder.mTxtSubtitleC2.setPadding(0, sbttPH, 0, sbttPH);
            mVwHolder.mTxtSubtitleC3.setPadding(0, sbttPH, 0, sbttPH);
            mVwHolder.mTxtSubtitleE1.setPadding(0, sbttPH, 0, sbttPH);
            mVwHolder.mTxtSubtitleE2.setPadding(0, sbttPH, 0, sbttPH);
            mVwHolder.mTxtSubtitleE3.setPadding(0, sbttPH, 0, sbttPH);

            mVwHolder.mTxtSubtitleC1.setLineSpacing(screenWidth * 0.014f, 1.00f);
            //字幕3文本设置结束

            //地理位置相关
            mVwHolder.locationLyt = (LinearLayout) view.findViewById(R.id.commty_my_item_location_lyt);
            ViewGroup.MarginLayoutParams locationLytParams = (ViewGroup.MarginLayoutParams) mVwHolder.locationLyt.getLayoutParams();
            locationLytParams.setMargins(0, (int) (screenWidth * 0.033f), (int) (screenWidth * 0.088f), (int) (screenWidth * 0.01f));
            mVwHolder.locationLyt.setLayoutParams(locationLytParams);
            int locationImgMH = (int) (screenWidth * 0.015f);
            int locationImgL = (int) (screenWidth * 0.04f);
            int locationImgP = (int) (screenWidth * 0.006f);
            mVwHolder.locationBtn = (ImageView) mVwHolder.locationLyt.findViewById(R.id.commty_my_item_location_img);
            ViewGroup.MarginLayoutParams locationBtnParams = (ViewGroup.MarginLayoutParams) mVwHolder.locationBtn.getLayoutParams();
            locationBtnParams.height = locationImgL;
            locationBtnParams.width = locationImgL;
            locationBtnParams.setMargins((int) (screenWidth * 0.022f), locationImgMH, 0, locationImgMH);
            mVwHolder.locationBtn.setLayoutParams(locationBtnParams);
            mVwHolder.locationBtn.setPadding(locationImgP, locationImgP, locationImgP, locationImgP);
            mVwHolder.locationBtn.setAlpha(0.750_0f);
            int dialogLocationTxtPH = (int) (screenWidth * 0.01f);
            mVwHolder.locationTxt = mVwHolder.locationLyt.findViewById(R.id.commty_my_item_location_txt);
            mVwHolder.locationTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth * 0.029f);
            mVwHolder.locationTxt.setPadding((int) (screenWidth * 0.01f), dialogLocationTxtPH, (int) (screenWidth * 0.026), dialogLocationTxtPH);


            float extraTxtSize = screenWidth * 0.0265F;
            int likeInfoLytH = (int) (screenWidth * 0.080f);
            LinearLayout likeInfoLyt = (LinearLayout) view.findViewById(R.id.commty_my_item_like_and_discuss_info_lyt);
            ViewGroup.MarginLayoutParams likeInfoLytParams = (ViewGroup.MarginLayoutParams) likeInfoLyt.getLayoutParams();
            likeInfoLytParams.height = likeInfoLytH;
            likeInfoLytParams.setMargins((int) (screenWidth * 0.012f), (int) (screenWidth * 0.015f), 0, (int) (screenWidth * 0.00f));
            likeInfoLyt.setLayoutParams(likeInfoLytParams);

            mVwHolder.likeCountTxt = likeInfoLyt.findViewById(R.id.commty_my_item_like_info_txt);
            mVwHolder.likeIcon = (ImageView) likeInfoLyt.findViewById(R.id.commty_my_item_like_info_imgvw);
            int likeTxtPL = (int) (screenWidth * 0.012f);
            mVwHolder.likeCountTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, extraTxtSize);
            mVwHolder.likeCountTxt.setPadding(likeTxtPL, 0, 0, 0);
            int likeIconP = (int) (screenWidth * 0.009f);
            ViewGroup.MarginLayoutParams likeIconParams = (ViewGroup.MarginLayoutParams) mVwHolder.likeIcon.getLayoutParams();
            likeIconParams.width = likeIconW;
            likeIconParams.height = likeIconH;
            mVwHolder.likeIcon.setLayoutParams(likeIconParams);
            mVwHolder.likeIcon.setPadding(0, likeIconP, 0, likeIconP);
            mVwHolder.likeIcon.setAlpha(0.550_0f);
            mVwHolder.likeIcon.setImageDrawable(PressedButtonUtil.pressedButtonDrawableC(R.drawable.community_like_gray_list, mActivity));

            mVwHolder.discussCountTxt = likeInfoLyt.findViewById(R.id.commty_my_item_discuss_info_txt);
            mVwHolder.discussIcon = (ImageView) likeInfoLyt.findViewById(R.id.commty_my_item_discuss_info_imgvw);
            int discussIconPT = (int) (screenWidth * 0.016f);
            int discussIconPB = (int) (screenWidth * 0.019f);
            mVwHolder.discussCountTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, extraTxtSize);
            ViewGroup.MarginLayoutParams discussIconParams = (ViewGroup.MarginLayoutParams) mVwHolder.discussIcon.getLayoutParams();
            discussIconParams.width = likeIconW;
            discussIconParams.height = likeIconH;
            mVwHolder.discussIcon.setLayoutParams(discussIconParams);
            mVwHolder.discussIcon.setAlpha(0.550_0f);
            mVwHolder.discussIcon.setPadding(0, discussIconPT, 0, discussIconPB);
            mVwHolder.discussIcon.setImageDrawable(PressedButtonUtil.pressedButtonDrawableC(R.drawable.community_discuss_gray, mActivity));

            mVwHolder.rewardTxt = likeInfoLyt.findViewById(R.id.commty_my_item_reward_txt);
            mVwHolder.rewardIcon = (ImageView) likeInfoLyt.findViewById(R.id.commty_my_item_reward_imgvw);
            mVwHolder.shareImageIcon = (ImageView) likeInfoLyt.findViewById(R.id.commty_my_item_share_imgvw);
            // Reward views are sized only when the feature is on; otherwise they keep their
            // layout-file defaults and are never bound.
            if (MyApplication.REWARD_IMG_ENTRANCE) {
                int rewardIconPT = (int) (screenWidth * 0.023f);
                int rewardIconPB = (int) (screenWidth * 0.025f);
                mVwHolder.rewardTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, extraTxtSize);
                mVwHolder.rewardTxt.setText("0");
                int rewardTxtPL = (int) (screenWidth * 0.027f);
                mVwHolder.rewardTxt.setPadding(rewardTxtPL, 0, 0, 0);
                ViewGroup.MarginLayoutParams rewardIconParams = (ViewGroup.MarginLayoutParams) mVwHolder.rewardIcon.getLayoutParams();
                rewardIconParams.width = likeIconW;
                rewardIconParams.height = likeIconH;
                rewardIconParams.setMargins((int) (-screenWidth * 0.002f), 0, 0, 0);
                mVwHolder.rewardIcon.setLayoutParams(rewardIconParams);
                mVwHolder.rewardIcon.setAlpha(0.550_0f);
                mVwHolder.rewardIcon.setPadding(0, rewardIconPT, 0, rewardIconPB);
                mVwHolder.rewardIcon.setImageDrawable(PressedButtonUtil.pressedButtonDrawableC(R.drawable.community_reward, mActivity));
            }
            int shareImageIconPH = (int) (screenWidth * 0.017f);
            int shareViewLeftMargin = (int) (screenWidth * 0.012f);
            ViewGroup.MarginLayoutParams shareImageIconParams = (ViewGroup.MarginLayoutParams) mVwHolder.shareImageIcon.getLayoutParams();
            shareImageIconParams.width = likeIconW;
            shareImageIconParams.height = likeIconH;
            shareImageIconParams.setMargins(shareViewLeftMargin, 0, (int) (screenWidth * 0.012f), 0);
            mVwHolder.shareImageIcon.setLayoutParams(shareImageIconParams);
            mVwHolder.shareViewLeftMargin = shareViewLeftMargin;
            mVwHolder.shareImageIcon.setAlpha(0.320_0f);
            mVwHolder.shareImageIcon.setPadding(0, shareImageIconPH, 0, shareImageIconPH);
            mVwHolder.shareImageIcon.setImageDrawable(PressedButtonUtil.pressedButtonDrawableC(R.drawable.community_card, mActivity));

            // Delete button of 77 pixels with 18-pixel padding on a 1080 screen.
            int deleteL = (int) (screenWidth * 0.072f);
            int mImgBtnDeleteP = (int) (screenWidth * 0.017f);
            mVwHolder.mImgBtnDelete = (ImageButton) view.findViewById(R.id.commty_my_item_delete);
            ViewGroup.MarginLayoutParams mImgBtnDeleteParams = (ViewGroup.MarginLayoutParams) mVwHolder.mImgBtnDelete.getLayoutParams();
            mImgBtnDeleteParams.width = deleteL;
            mImgBtnDeleteParams.height = deleteL;
            mVwHolder.deleteLeftMargin = 0;
            mImgBtnDeleteParams.setMargins((int) (screenWidth * 0.030f), 0, (int) (screenWidth * 0.015f), (int) (screenWidth * 0.000f));
            mVwHolder.mImgBtnDelete.setLayoutParams(mImgBtnDeleteParams);
            mVwHolder.mImgBtnDelete.setImageDrawable(PressedButtonUtil.pressedButtonDrawable2(mActivity, R.drawable.trash3, 1));
            mVwHolder.mImgBtnDelete.setPadding(mImgBtnDeleteP, mImgBtnDeleteP, mImgBtnDeleteP, mImgBtnDeleteP);
            mVwHolder.mImgBtnDelete.setAlpha(0.500_0f);
            // Starts empty so the first bind always sees a different film name and loads the
            // image.
            mVwHolder.mTxtUniqueFlagFilm = (TextView) view.findViewById(R.id.commty_my_item_unique_film);
            mVwHolder.mTxtUniqueFlagFilm.setText("");

            LinearLayout openCountLyt = (LinearLayout) view.findViewById(R.id.commty_item_open_count_lyt);
            openCountLyt.setVisibility(View.VISIBLE);
            ViewGroup.MarginLayoutParams openCountLytParams = (ViewGroup.MarginLayoutParams) openCountLyt.getLayoutParams();
            openCountLytParams.setMargins((int) (screenWidth * 0.020f), 0, 0, (int) (screenWidth * 0.040f));
            openCountLyt.setLayoutParams(openCountLytParams);
            int openCountImgL = (int) (screenWidth * 0.042f);
            int openCountImgP = (int) (screenWidth * 0.005f);
            ImageView openCountImg = (ImageView) openCountLyt.findViewById(R.id.commty_item_open_count_img);
            ViewGroup.MarginLayoutParams openCountImgParams = (ViewGroup.MarginLayoutParams) openCountImg.getLayoutParams();
            openCountImgParams.width = openCountImgL;
            openCountImgParams.height = openCountImgL;
            openCountImgParams.setMargins((int) (screenWidth * 0.004f), 0, 0, 0);
            openCountImg.setPadding(openCountImgP, openCountImgP, openCountImgP, openCountImgP);
            openCountImg.setLayoutParams(openCountImgParams);
            mVwHolder.openCountTxt = openCountLyt.findViewById(R.id.commty_item_open_count_txt);
            mVwHolder.openCountTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth * 0.024f);
            mVwHolder.openCountTxt.setPadding((int) (screenWidth * 0.001f), 0, (int) (screenWidth * 0.013f), 0);
            mVwHolder.discussCountTxt.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            mVwHolder.likeCountTxt.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            mVwHolder.rewardTxt.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

            mVwHolder.endLayout = view.findViewById(R.id.commty_my_item_end_lyt);
            // End spacer of 0.35 of the width, 378 pixels on a 1080 screen; myMyWorkItemView shows
            // it only on the final work row.
            LinearLayout.LayoutParams endLayoutParams = new LinearLayout.LayoutParams(ScrollView.LayoutParams.MATCH_PARENT, (int) (screenWidth * 0.35f));
            mVwHolder.endLayout.setLayoutParams(endLayoutParams);

            // With rewards on, the reward count and icon take the share icon's place; with rewards
            // off, only the share icon is made visible.
            if (MyApplication.REWARD_IMG_ENTRANCE) {
                mVwHolder.rewardTxt.setVisibility(View.VISIBLE);
                mVwHolder.rewardIcon.setVisibility(View.VISIBLE);
                mVwHolder.shareImageIcon.setVisibility(View.GONE);
            } else {
                mVwHolder.shareImageIcon.setVisibility(View.VISIBLE);
            }
            view.setTag(mVwHolder);
        } else {
            mVwHolder = (ViewHolderMyItem) view.getTag();
        }

        // An empty address hides the location row. A non-empty one shows it with text formatted by
        // StringUtil.getAddress.
        String address = info.getAddress();
        if (address.isEmpty()) {
            if (mVwHolder.locationLytShowing) {
                mVwHolder.locationLytShowing = false;
                mVwHolder.locationLyt.setVisibility(View.GONE);
            }
        } else {
            // Recommended places need both the flag and a non-empty POI id; only those rows are
            // clickable.
            if (info.getIfPoiRecommend() && !info.getPoiIdGaode().isEmpty()) {
                mVwHolder.locationBtn.setBackgroundColor(0);
                mVwHolder.locationBtn.setImageResource(R.drawable.location_recommend);
                mVwHolder.locationLyt.setOnClickListener(new MyRecommendPoiListener(info.getPoiIdGaode()));
            } else {
                mVwHolder.locationBtn.setImageResource(R.drawable.location_white);
                mVwHolder.locationBtn.setBackgroundResource(R.drawable.blue_circle_bg);
                // Clearing the listener keeps a recycled row from opening a place that belonged to
                // its previous item.
                mVwHolder.locationLyt.setOnClickListener(null);
            }
            if (!mVwHolder.locationLytShowing) {
                mVwHolder.locationLytShowing = true;
                mVwHolder.locationLyt.setVisibility(View.VISIBLE);
            }
            mVwHolder.locationTxt.setText(StringUtil.getAddress(address));
        }

        String filmName = info.getFilmUniqName();
        if (MyApplication.REWARD_IMG_ENTRANCE) {
            int imgReward = info.getImgReward();
            mVwHolder.rewardTxt.setText(NumUtil.transferToWan(imgReward, false));
            // Listeners for reward, delete, like and discuss are replaced on every bind, since the
            // same view may now show a different position.
            RewardListener mRewardLintener = new RewardListener(filmName, position);
            mVwHolder.rewardTxt.setOnClickListener(mRewardLintener);
            mVwHolder.rewardIcon.setOnClickListener(mRewardLintener);
        }
        mVwHolder.mImgBtnDelete.setOnClickListener(new DeleteImageListener(position));


        int imgType = info.getImgType();
        // On a 1080 screen the image is 291 pixels wide. Its height depends on the type and is set
        // inside the film block below.
        int imgVwW = (int) (screenWidth * 0.270f);
        int imgVwH = 0;
        String comment = info.getComment();
        // The comment row is hidden when blank and also for type 21, whose comment appears in the
        // first subtitle text instead. isCommentEmpty records 0 for hidden and 1 for shown, so
        // visibility is changed only on a state change.
        if (comment.trim().isEmpty() || imgType == 21) {
            if (mVwHolder.isCommentEmpty != 0) {
                mVwHolder.isCommentEmpty = 0;
                mVwHolder.commentTxt.setVisibility(View.GONE);
                mVwHolder.commentLine.setVisibility(View.GONE);
            }
        } else {
            mVwHolder.commentTxt.setText(comment);
            if (mVwHolder.isCommentEmpty != 1) {
                mVwHolder.isCommentEmpty = 1;
                mVwHolder.commentTxt.setVisibility(View.VISIBLE);
                // The line under the comment is hidden in both states.
                mVwHolder.commentLine.setVisibility(View.GONE);
            }
        }
        MySubTitle mMySubTitle = info.getMySubTitle();
        int imgVwMT = (int) (screenWidth * 0.090f);
        int imgVwMB = (int) (screenWidth * 0.098f);
        // Everything in this block depends on which work is shown, so it runs only when the marker
        // film name differs. Staying zero for rebinds of the same work is harmless, since imgVwH
        // is used only inside the block.
        if (!mVwHolder.mTxtUniqueFlagFilm.getText().toString().equals(filmName)) {
            mVwHolder.mTxtUniqueFlagFilm.setText(filmName);
            // Clearing the image is required because both the cache path and handleMyCmnyLstvwItm
            // fill only an empty image view.
            MyBitmapUtil.setImageViewNull(mVwHolder.mImgvwFilm);
            // The share tap is cleared here and set again only for type 21, so other types never
            // open a card.
            mVwHolder.shareImageIcon.setOnClickListener(null);
            if (imgType == 3) {
                // Type 3 height: 291 × 1669 / 1080 = 449 pixels on a 1080 screen. Geometry and
                // visibility are applied only when the holder's stored type changes.
                imgVwH = imgVwW * 1669 / 1080;
                if (mVwHolder.imgType != 3) {
                    mVwHolder.imgType = 3;
                    ViewGroup.MarginLayoutParams mImgvwParams = (ViewGroup.MarginLayoutParams) mVwHolder.mImgvwFilm.getLayoutParams();
                    mImgvwParams.width = imgVwW;
                    mImgvwParams.height = imgVwH;
                    mImgvwParams.setMargins(0, imgVwMT, 0, imgVwMB);
                    mVwHolder.mImgvwFilm.setLayoutParams(mImgvwParams);

                    mVwHolder.mTxtSubtitleC1.setSingleLine(true);
                    mVwHolder.mTxtSubtitleC1.setVisibility(View.VISIBLE);
                    mVwHolder.mTxtSubtitleC2.setVisibility(View.VISIBLE);
                    mVwHolder.mTxtSubtitleC3.setVisibility(View.VISIBLE);
                    mVwHolder.mTxtSubtitleE1.setVisibility(View.VISIBLE);
                    mVwHolder.mTxtSubtitleE2.setVisibility(View.VISIBLE);
                    mVwHolder.mTxtSubtitleE3.setVisibility(View.VISIBLE);
                }

                mVwHolder.mTxtSubtitleC1.setText(mMySubTitle.strC1);
                mVwHolder.mTxtSubtitleC2.setText(mMySubTitle.strC2);
                mVwHolder.mTxtSubtitleC3.setText(mMySubTitle.strC3);
                mVwHolder.mTxtSubtitleE1.setText(mMySubTitle.strE1);
                mVwHolder.mTxtSubtitleE2.setText(mMySubTitle.strE2);
                mVwHolder.mTxtSubtitleE3.setText(mMySubTitle.strE3);
            } else if (imgType == 2) {
                // Type 2 height: 291 × 1137 / 1080 = 306 pixels on a 1080 screen.
                imgVwH = imgVwW * 1137 / 1080;
                if (mVwHolder.imgType != 2) {
                    mVwHolder.imgType = 2;
                    ViewGroup.MarginLayoutParams mImgvwParams = (ViewGroup.MarginLayoutParams) mVwHolder.mImgvwFilm.getLayoutParams();
                    mImgvwParams.width = imgVwW;
                    mImgvwParams.height = imgVwH;
                    mImgvwParams.setMargins(0, imgVwMT, 0, imgVwMB);
                    mVwHolder.mImgvwFilm.setLayoutParams(mImgvwParams);

                    mVwHolder.mTxtSubtitleC1.setSingleLine(true);
                    mVwHolder.mTxtSubtitleC1.setVisibility(View.VISIBLE);
                    mVwHolder.mTxtSubtitleC2.setVisibility(View.VISIBLE);
                    mVwHolder.mTxtSubtitleC3.setVisibility(View.GONE);
                    mVwHolder.mTxtSubtitleE1.setVisibility(View.VISIBLE);
                    mVwHolder.mTxtSubtitleE2.setVisibility(View.VISIBLE);
                    mVwHolder.mTxtSubtitleE3.setVisibility(View.GONE);
                }
                mVwHolder.mTxtSubtitleC1.setText(mMySubTitle.strC1);
                mVwHolder.mTxtSubtitleC2.setText(mMySubTitle.strC2);
                mVwHolder.mTxtSubtitleE1.setText(mMySubTitle.strE1);
                mVwHolder.mTxtSubtitleE2.setText(mMySubTitle.strE2);
            } else if ((imgType == 1) || (imgType == 11)) {
                // Types 1 and 11 share height 291 × 605 / 1080 = 163 pixels and both record 1 in
                // the holder, so switching between them skips the layout work.
                imgVwH = imgVwW * 605 / 1080;
                if (mVwHolder.imgType != 1) {
                    mVwHolder.imgType = 1;
                    ViewGroup.MarginLayoutParams mImgvwParams = (ViewGroup.MarginLayoutParams) mVwHolder.mImgvwFilm.getLayoutParams();
                    mImgvwParams.width = imgVwW;
                    mImgvwParams.height = imgVwH;
                    mImgvwParams.setMargins(0, imgVwMT, 0, imgVwMB);
                    mVwHolder.mImgvwFilm.setLayoutParams(mImgvwParams);
                    mVwHolder.mTxtSubtitleC1.setSingleLine(true);
                    mVwHolder.mTxtSubtitleC1.setVisibility(View.VISIBLE);
                    mVwHolder.mTxtSubtitleC2.setVisibility(View.GONE);
                    mVwHolder.mTxtSubtitleC3.setVisibility(View.GONE);
                    mVwHolder.mTxtSubtitleE1.setVisibility(View.VISIBLE);
                    mVwHolder.mTxtSubtitleE2.setVisibility(View.GONE);
                    mVwHolder.mTxtSubtitleE3.setVisibility(View.GONE);
                }
                mVwHolder.mTxtSubtitleC1.setText(mMySubTitle.strC1);
                mVwHolder.mTxtSubtitleE1.setText(mMySubTitle.strE1);
            } else if (imgType == 21) {
                // Type 21 is square, 291 by 291. Its first text line turns multi-line and shows
                // the comment, with every other subtitle text hidden.
                imgVwH = imgVwW;
                if (mVwHolder.imgType != 21) {
                    mVwHolder.imgType = 21;
                    mVwHolder.mTxtSubtitleC1.setSingleLine(false);
                    mVwHolder.mTxtSubtitleC1.setVisibility(View.VISIBLE);
                    mVwHolder.mTxtSubtitleC2.setVisibility(View.GONE);
                    mVwHolder.mTxtSubtitleC3.setVisibility(View.GONE);
                    mVwHolder.mTxtSubtitleE1.setVisibility(View.GONE);
                    mVwHolder.mTxtSubtitleE2.setVisibility(View.GONE);
                    mVwHolder.mTxtSubtitleE3.setVisibility(View.GONE);
                    ViewGroup.MarginLayoutParams mImgvwParams = (ViewGroup.MarginLayoutParams) mVwHolder.mImgvwFilm.getLayoutParams();
                    mImgvwParams.width = imgVwW;
                    mImgvwParams.height = imgVwH;
                    mImgvwParams.setMargins(0, imgVwMT, 0, imgVwMB);
                    mVwHolder.mImgvwFilm.setLayoutParams(mImgvwParams);
                }
                mVwHolder.shareImageIcon.setOnClickListener(new SingleImgShareLintener(info));
                mVwHolder.mTxtSubtitleC1.setText(comment);
            }
            // A memory cache hit is drawn immediately with the same per-type treatment as
            // handleMyCmnyLstvwItm; a miss starts MyFilmRunnable.
            Bitmap imgFilmFromCache = mActivity.getMyFilmImageCache().getImageFromCache(filmName);
            if (imgFilmFromCache != null) {
                if (imgType == 3) {
                    Bitmap addSbttBmp = new DrawSubtitle(screenWidth).addSbttToFilm3Img(imgFilmFromCache, mMySubTitle.strC1, mMySubTitle.strE1, mMySubTitle.strC2, mMySubTitle.strE2, mMySubTitle.strC3, mMySubTitle.strE3, true);
                    mVwHolder.mImgvwFilm.setImageDrawable(PressedButtonUtil.grayButtonDrawableC(addSbttBmp, mActivity));
                } else if (imgType == 2) {
                    Bitmap addSbttBmp = new DrawSubtitle(screenWidth).addSbttToFilm2Img(imgFilmFromCache, mMySubTitle.strC1, mMySubTitle.strE1, mMySubTitle.strC2, mMySubTitle.strE2, true);
                    mVwHolder.mImgvwFilm.setImageDrawable(PressedButtonUtil.grayButtonDrawableC(addSbttBmp, mActivity));
                } else if (imgType == 1) {
                    mVwHolder.mImgvwFilm.setImageDrawable(PressedButtonUtil.grayButtonDrawableC(DrawSubtitle.getRoundedRectangle(imgFilmFromCache, false, 20.0F), mActivity));
                } else if (imgType == 11) {
                    Bitmap addSbttBmp = new DrawSubtitle(screenWidth).addSbttToFilm1Img(imgFilmFromCache, mMySubTitle.strC1, mMySubTitle.strE1, true);
                    mVwHolder.mImgvwFilm.setImageDrawable(PressedButtonUtil.grayButtonDrawableC(addSbttBmp, mActivity));
                } else if ((imgType == 21) || (imgType == 31)) {
                    mVwHolder.mImgvwFilm.setImageDrawable(PressedButtonUtil.grayButtonDrawableC(MyBitmapUtil.getSquareBmp(imgFilmFromCache, 1f, true, screenWidth), mActivity));
                }
            } else {
                MyCmnyLstvwItmHandler mHandler = new MyCmnyLstvwItmHandler(mVwHolder.mImgvwFilm, info, mVwHolder.mTxtUniqueFlagFilm, this);
                new Thread(new MyFilmRunnable(mHandler, position, imgVwW, imgVwH, mVwHolder.mTxtUniqueFlagFilm, info, this)).start();
            }
            // Long-press copy text joins the shown primary subtitle lines with newlines, or uses
            // the comment for type 21; any other type copies an empty string.
            String copyTxt = "";
            if (imgType == 3) {
                copyTxt = mMySubTitle.strC1 + "\n" + mMySubTitle.strC2 + "\n" + mMySubTitle.strC3;
            } else if (imgType == 2) {
                copyTxt = mMySubTitle.strC1 + "\n" + mMySubTitle.strC2;
            } else if ((imgType == 1) || (imgType == 11)) {
                copyTxt = mMySubTitle.strC1;
            } else if (imgType == 21) {
                copyTxt = comment;
            }
            // One listener instance serves both the image and the subtitle block, so tapping
            // either retries loading or opens the viewer.
            MyFilmImgeOnClickListener mMyFilmImgeOnClickListener = new MyFilmImgeOnClickListener(info, position, imgType, mVwHolder.mImgvwFilm, mVwHolder.mTxtUniqueFlagFilm, imgVwW, imgVwH);
            mVwHolder.mImgvwFilm.setOnClickListener(mMyFilmImgeOnClickListener);
            mVwHolder.m3TxtLyt.setOnLongClickListener(new TxtContentLongListener(copyTxt));
            mVwHolder.m3TxtLyt.setOnClickListener(mMyFilmImgeOnClickListener);
        }
        // Counts and dates sit outside the film check because they can change while the same work
        // stays in the row.
        int likeCount = info.getlikeCount();
        mVwHolder.likeCountTxt.setText(NumUtil.transferToWan(likeCount, false));
        LikeInfoListener mLikeInfoListener = new LikeInfoListener(info.getFilmUniqName());
        mVwHolder.likeCountTxt.setOnClickListener(mLikeInfoListener);
        mVwHolder.likeIcon.setOnClickListener(mLikeInfoListener);
        mVwHolder.openCountTxt.setText(NumUtil.transferToWan(info.getOpenCount(), false));

        DiscussListener myDiscussListener = new DiscussListener(mVwHolder.discussCountTxt, position);
        int discussCount = info.getDiscussCount();
        mVwHolder.discussCountTxt.setText(NumUtil.transferToWan(discussCount, false));
        mVwHolder.discussCountTxt.setOnClickListener(myDiscussListener);
        mVwHolder.discussIcon.setOnClickListener(myDiscussListener);

        mVwHolder.mTxtDate.setText(MyDateUtil.transferDateFormate1(info.getDate()));
        // The leading spaces separate the time from the date in the same line.
        mVwHolder.mTxtTime.setText("  " + MyDateUtil.transferTimeFormate0(info.getTime(), true));

        // INVISIBLE keeps the spacer's height at the end of the list; GONE removes it from every
        // other row.
        if (isEnd) {
            mVwHolder.endLayout.setVisibility(View.INVISIBLE);
        } else {
            mVwHolder.endLayout.setVisibility(View.GONE);
        }
        return view;
    }

    /**
     * Opens the list of users who rewarded a work. The constructor drops the name's first
     * character; a null name leaves imgName as the empty string, and then a tap does nothing.
     */
    private class RewardListener implements View.OnClickListener {
        private String imgName = "";
        private int pos;

        RewardListener(String imgName, int pos) {
            try {
                this.imgName = imgName.substring(1, imgName.length());
            } catch (Exception e) {
            }
            this.pos = pos;
        }

        @Override
        public void onClick(View v) {
            // A one-character or empty name also ends up empty, so onClick skips the vibrate and
            // the dialog.
            boolean empty = imgName.isEmpty();
            try {
                if (!empty) {
                    new VibratorUtil(mActivity).startVibrator();
                    if (MyNetWorkUtil.isNetworkAvailable(mActivity)) {
                        UserListDialog mUserListDialog = new UserListDialog(mActivity, UserHomepageDialog.FLAG_USR_REWARD_IMG_LIST);
                        mUserListDialog.setOuterNavigationBarColor(0xffe8e8e8);
                        mUserListDialog.setDismissListener(new SubViewDismissListener());
                        mUserListDialog.setImageName(imgName);
                        mUserListDialog.setLeftOutListener(new MyLeftOutListener(0));
                        mUserListDialog.showDialog();
                    } else {
                        MyToastUtil.showToast(mActivity, mActivity.getString(R.string.network_unusable), screenWidth);
                    }
                }
            } catch (Exception e) {
            }

        }

    }

    /**
     * Vibrates and asks the activity to confirm deleting the row at the stored position.
     */
    public class DeleteImageListener implements View.OnClickListener {
        int pos;

        DeleteImageListener(int pos) {
            this.pos = pos;
        }

        @Override
        public void onClick(View v) {
            new VibratorUtil(mActivity).startVibrator();
            // Passes the adapter-wide category, not the item's own image type.
            mActivity.showDeleteConfirmDialog(pos, imgType);
        }
    }

    /**
     * Shows the level explanation string as a toast when the header's level badge is tapped.
     */
    private class MyLevelListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            MyToastUtil.showToast(mActivity, mActivity.getString(R.string.level_explaination), screenWidth);
        }
    }

}
