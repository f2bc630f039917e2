package com.community.adapter;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.community.other.DiscussItemInfo;
import com.community.other.HandleLocalBitmap;
import com.community.other.MyCommunityItemInfo;
import com.community.other.MyImageInfoHelper;
import com.pelnoren.subtitle.DrawSubtitle;
import com.my.control.PullRefreshLinearLayout;
import com.my.other.MyBitmapUtil;
import com.my.other.MyDateUtil;
import com.my.other.MyOnScrollBufferAnimListener;
import com.my.other.PressedButtonUtil;
import com.melvitro.memory.CommunityActivity;
import com.melvitro.memory.MyApplication;
import com.melvitro.memory.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * List adapter over discuss items of one topic. The phone in imgInfoData identifies the topic's
 * author when items are labeled.
 */
public class DiscussAdapter extends BaseAdapter
{
    private ArrayList<DiscussItemInfo> mData;
    private CommunityActivity mCommunityActivity;
    private MyCommunityItemInfo imgInfoData;
    //手机屏幕尺寸
    private int screenWidth = 0;//屏幕宽
    private int screenHeight;
    //用户手机的信息
    private String myPhoneStr;
    //title text size
    private float contentTxtSize;
    private String imgName;
    //this value is for reply dialog
    private String nowTimeStr = "";
    private MyDeleteReplyHanldler mMyDeleteReplyHanldler = null; //delete reply hanldler
    private int positionOfDiscussOfReply; //click which title's reply btn

    /**
     * Holds the adapter through a WeakReference so a queued message does not keep it alive. If the
     * adapter has been collected, the message is dropped. The reply adapter itself is held
     * strongly.
     */
    private static class MyGetReplyHanldler extends Handler
    {
        private MyReplyAdapter myReplyAdapter = null; //the adapter of reply in reply dialog
        private WeakReference<DiscussAdapter> reference;

        /**
         * The no-argument Handler constructor binds to the looper of the thread that creates it,
         * so handleMessage runs on that thread.
         */
        MyGetReplyHanldler(MyReplyAdapter myReplyAdapter, DiscussAdapter adapter)
        {
            this.myReplyAdapter = myReplyAdapter;
            reference = new WeakReference<>(adapter);
        }

        @Override
        public void handleMessage(final Message msg)
        {
            super.handleMessage(msg);
            final DiscussAdapter adapter = reference.get();
            if(adapter != null)
                adapter.handleGetReply(myReplyAdapter, msg);
        }
    }

    /**
     * Same pattern for replies. The worker thread gets the shared reply list, the dialog's handler
     * and the discuss id, and reaches the adapter only weakly.
     */
    private static class GerReplyRunnable implements Runnable
    {
        private ArrayList<DiscussItemInfo> mReplyListData;
        private MyGetReplyHanldler myGetReplyHanldler;
        private int discussId;
        private WeakReference<DiscussAdapter> reference;

        GerReplyRunnable(ArrayList<DiscussItemInfo> mReplyListData, MyGetReplyHanldler myGetReplyHanldler, int discussId, DiscussAdapter adapter)
        {
            this.mReplyListData = mReplyListData;
            this.myGetReplyHanldler = myGetReplyHanldler;
            this.discussId = discussId;
            reference = new WeakReference<>(adapter);
        }

        @Override
        public void run()
        {
            reference.get().runGetReply(myGetReplyHanldler, mReplyListData, discussId);
        }
    }

    /**
     * reference is assigned only in setMyReplyAdapter, so that call must come before any message
     * is handled.
     */
    private static class MyDeleteReplyHanldler extends Handler
    {
        private MyReplyAdapter myReplyAdapter = null;
        private WeakReference<DiscussAdapter> reference;

        //set the adapter, it is very important to delete the related reply of this dialog
        public void setMyReplyAdapter(MyReplyAdapter myReplyAdapter, DiscussAdapter adapter)
        {
            this.myReplyAdapter = myReplyAdapter;
            reference = new WeakReference<>(adapter);
        }

        @Override
        public void handleMessage(final Message msg)
        {
            super.handleMessage(msg);
            final DiscussAdapter adapter = reference.get();
            if(adapter != null)
                adapter.handleDeleteReply(myReplyAdapter, msg);
        }
    }

    /**
     * Keeps the target ImageView strongly and the adapter weakly. Results that arrive after the
     * adapter is collected are ignored.
     */
    private static class MyIconDialogHandler extends Handler
    {
        private ImageView iconImg;
        private WeakReference<DiscussAdapter> reference;

        MyIconDialogHandler(ImageView icon, DiscussAdapter adapter)
        {
            super();
            iconImg = icon;
            reference = new WeakReference<>(adapter);
        }

        @Override
        public void handleMessage(final Message msg)
        {
            super.handleMessage(msg);
            final DiscussAdapter adapter = reference.get();
            if(adapter != null)
                adapter.handleIconDialog(iconImg, msg);
        }
    }

    /**
     * Runs on its own thread and reaches the adapter only through a weak reference, so the thread
     * does not keep the adapter alive.
     */
    private static class GetIconImageRunnable implements Runnable
    {
        private ImageView imgVw;
        private Handler mMyIconHandler;
        private DiscussItemInfo mDiscussItemInfo;
        private WeakReference<DiscussAdapter> reference;

        GetIconImageRunnable(ImageView imgVw, Handler handler, DiscussItemInfo info, DiscussAdapter adapter)
        {
            this.imgVw = imgVw;
            this.mMyIconHandler = handler;
            this.mDiscussItemInfo = info;
            reference = new WeakReference<>(adapter);
        }

        @Override
        public void run()
        {
            reference.get().runGetIcon(imgVw, mMyIconHandler, mDiscussItemInfo);
        }
    }

    /**
     * Attaching this makes the icon clickable, while a click has no effect.
     */
    private class ReplyDialogIconListener implements View.OnClickListener
    {
        @Override
        public void onClick(View v) {}
    }

    //dialog icon width and height
    private int mImgvwUserIconL = 0;

    //related to reply btn listener
    private class ReplyListBtnListener implements View.OnClickListener
    {
        private Dialog mDialog;
        private int position;

        ReplyListBtnListener(Dialog mDialog, int position)
        {
            this.mDialog = mDialog;
            this.position = position;
        }

        @Override
        public void onClick(View v)
        {
            // Dismisses the list before opening the reply dialog for the same position.
            if(mDialog != null)
            {
                mDialog.dismiss();
                showReplyDialog(position, false);
            }
        }
    }

    //show a reply list dialog with original title item
    public void showReplyListDialog(int position)
    {
        // Any exception below ends the method silently. If it is thrown before show(), no dialog
        // appears at all. If it is thrown after, the dialog stays up without the later steps.
        try
        {
            positionOfDiscussOfReply = position; //notify this activity that this dialog is for this position data delete discuss
            final DiscussItemInfo mDiscussItemInfo = mData.get(position); //this is default original title information
            //1. inflate the dialog layout view
            View mView = mCommunityActivity.getLayoutInflater().inflate(R.layout.dialog_reply_list, null);

            //  ┎ ── ──      ──┒
            //【0】Discuss lyt 
            //  ┖ ── ──      ──┚
            final LinearLayout originalDiscussLyt = mView.findViewById(R.id.reply_list_original_discuss_lyt);
            //discuss lyt layout
            ViewGroup.MarginLayoutParams originalDiscussLytParams = (ViewGroup.MarginLayoutParams) originalDiscussLyt.getLayoutParams();
            // At screenWidth 1080 the bottom margin is 54 px.
            originalDiscussLytParams.setMargins(0, 0, 0, (int)(screenWidth * 0.05f)); //MB
            originalDiscussLyt.setLayoutParams(originalDiscussLytParams);

            //user info lyt topMargin
            int userInfoLytMT = (int)(screenWidth * 0.08f); //info lyt Margin Top
            RelativeLayout userInfoLyt = (RelativeLayout) mView.findViewById(R.id.reply_list_original_discuss_user_info_lyt);
            ViewGroup.MarginLayoutParams userInfoLytParams = (ViewGroup.MarginLayoutParams) userInfoLyt.getLayoutParams();
            userInfoLytParams.topMargin = userInfoLytMT;
            userInfoLyt.setLayoutParams(userInfoLytParams);
            //**************** view in user info lyt  *******************
            //user icon
            int iconImgVwL = (int)(screenWidth * 0.085f); //L
            int iconImgVwML = (int)(screenWidth * 0.06f); //ML
            int iconImgVwMR = (int)(screenWidth * 0.03f); //MR
            int iconImgVwMH = (int)(screenWidth * 0.02f); //Margin Top
            ImageView iconImgVw = (ImageView) userInfoLyt.findViewById(R.id.reply_list_original_discuss_user_icon);
            ViewGroup.MarginLayoutParams iconImgVwParams = (ViewGroup.MarginLayoutParams) iconImgVw.getLayoutParams();
            iconImgVwParams.width = iconImgVwL;
            iconImgVwParams.height = iconImgVwL;
            iconImgVwParams.setMargins(iconImgVwML, iconImgVwMH, iconImgVwMR, 0);
            iconImgVw.setLayoutParams(iconImgVwParams);
            // Fixed 6 px padding, not scaled with screen width.
            iconImgVw.setPadding(6, 6, 6, 6);
            iconImgVw.setOnClickListener(new ReplyDialogIconListener());

            //verify logo
            ImageView verifyImg = (ImageView) userInfoLyt.findViewById(R.id.reply_list_original_discuss_verified);
            int verifyImgP = (int)(screenWidth * 0.002f);
            ViewGroup.MarginLayoutParams verifyImgParams = (ViewGroup.MarginLayoutParams) verifyImg.getLayoutParams();
            verifyImgParams.width = (int)(screenWidth * 0.04f);
            verifyImgParams.height = (int)(screenWidth * 0.04f);
            // The badge starts 0.06 of screen width past the icon's left margin, which is inside
            // the icon's width. It overlaps the icon's right part and shares its top margin. At
            // 1080 px the icon spans 64 to 155 and the badge spans 128 to 171.
            verifyImgParams.setMargins((int)(screenWidth * 0.06f) + iconImgVwML, iconImgVwMH, 0, 0);
            verifyImg.setLayoutParams(verifyImgParams);
            verifyImg.setPadding(verifyImgP, verifyImgP, verifyImgP, verifyImgP);
            if(mDiscussItemInfo.getIfVerify() == 1 && MyApplication.SHOW_VERIFY_FLAG)
                verifyImg.setVisibility(View.VISIBLE);
            else
                verifyImg.setVisibility(View.INVISIBLE);//INVISIBLE and GONE, INVISIBLE means not show but occupy the layout position, GONE means not show and hide the layout position

            //user name and author lyt
            int userNameLytPT = (int)(screenWidth * 0.025f); //big margintop to make integral body looks like in the middle
            LinearLayout userNameLyt = (LinearLayout) userInfoLyt.findViewById(R.id.reply_list_original_discuss_usrname_lyt);
            ViewGroup.MarginLayoutParams userNameLytParams = (ViewGroup.MarginLayoutParams) userNameLyt.getLayoutParams();
            userNameLytParams.setMargins(0, userNameLytPT, 0, 0);
            userNameLyt.setLayoutParams(userNameLytParams);
            //******************** view in usrname lyt  ********************
            //user name and author text view
            int authorTxtPW = (int)(screenWidth * 0.012f); //PW
            int authorTxtPH = (int)(screenWidth * 0.006f); //PH
            int userNameTxtPR = (int)(screenWidth * 0.006f); //PR
            TextView userNameTxt = (TextView) userNameLyt.findViewById(R.id.reply_list_original_discuss_user_name);
            userNameTxt.setPadding(0, authorTxtPH, userNameTxtPR, authorTxtPH);
            // Text sizes here are raw pixels proportional to screen width, so the system font
            // scale does not affect them. Only appTxtSize changes them.
            userNameTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth * 0.029f);
            userNameTxt.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            userNameTxt.setAlpha(1.0f);
            //show local remark name or the cloud nickname
            String localRemark = MyImageInfoHelper.getMyRemarkInfoFromLocal(mCommunityActivity, myPhoneStr, mDiscussItemInfo.getPhone());
            if(!localRemark.isEmpty())
                userNameTxt.setText(localRemark);
            else
                userNameTxt.setText(mDiscussItemInfo.getNickName());
            //"you" or "author " txt
            TextView authorFlagTxt = (TextView) userNameLyt.findViewById(R.id.reply_list_original_discuss_author_flag_txt);
            float authorTxtSize = 0.0f;
            // Values 1 to 3 pick growing sizes. 0 and any other value fall to the largest one.
            if(MyApplication.appTxtSize == 1)
                authorTxtSize = screenWidth * 0.025f; //TS
            else if(MyApplication.appTxtSize == 2)
                authorTxtSize = screenWidth * 0.027f; //TS
            else if(MyApplication.appTxtSize == 3)
                authorTxtSize = screenWidth * 0.029f; //TS
            else //MyApplication.appTxtSize = 0
                authorTxtSize = screenWidth * 0.030f; //TS

            authorFlagTxt.setPadding(authorTxtPW, authorTxtPH, authorTxtPW, authorTxtPH);
            authorFlagTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, authorTxtSize);
            authorFlagTxt.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            authorFlagTxt.setAlpha(0.9f);
            authorFlagTxt.setBackgroundColor(0x00000000);
            authorFlagTxt.setTextColor(0xFF887755);
            // The own-phone check comes first, so a user replying on their own topic is labeled
            // "me" rather than author. A null myPhoneStr throws here and is swallowed by the outer
            // catch.
            if(myPhoneStr.equals(mDiscussItemInfo.getPhone())) //it's me
            {
                authorFlagTxt.setVisibility(View.VISIBLE);
                authorFlagTxt.setText(mCommunityActivity.getString(R.string.itsme));
            }
            else if(mDiscussItemInfo.getPhone().equals(imgInfoData.getPhone())) //it's author of this topic
            {
                authorFlagTxt.setText(mCommunityActivity.getString(R.string.author));
                authorFlagTxt.setVisibility(View.VISIBLE);
            }
            else
                authorFlagTxt.setVisibility(View.INVISIBLE);

            //time stamp
            int timeTxtPT = (int)(screenWidth * 0.001f);
            TextView timeTxt = (TextView) userInfoLyt.findViewById(R.id.reply_list_original_discuss_ts);
            timeTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth * 0.025f); //TS
            timeTxt.setText(MyDateUtil.transferDateTimeFormat(nowTimeStr, mDiscussItemInfo.getRecUpdateTs()));
            timeTxt.setPadding(0, timeTxtPT, 0, 0);

            //***************** view in user usr info lyt and discuss lyt of below layout ***************
            //content txt
            int contentLytW = (int)(screenWidth * 0.14f); //LW discuss lyt has already had margin
            int contentTxtPT = (int)(screenWidth * 0.022f); //PT
            int contentLytMargin = (int)(screenWidth * 0.05f);
            // This local shadows the field contentTxtSize; the field is not changed here.
            float contentTxtSize;
            if(MyApplication.appTxtSize == 1)
                contentTxtSize = screenWidth * 0.0315f; //TS
            else if(MyApplication.appTxtSize == 2)
                contentTxtSize = screenWidth * 0.0335f; //TS
            else if(MyApplication.appTxtSize == 3)
                contentTxtSize = screenWidth * 0.0365f; //TS
            else //MyApplication.appTxtSize = 0
                contentTxtSize = screenWidth * 0.0380f; //TS

            String content = mDiscussItemInfo.getDiscussContent();
            TextView contentTxt = (TextView) mView.findViewById(R.id.reply_list_original_discuss_content);
            // Left padding equals the icon width plus both icon margins, so the text lines up
            // under the user name. At 1080 px that is 91 + 64 + 32 = 187. The location row and the
            // image use the same offset.
            contentTxt.setPadding(iconImgVwL + iconImgVwML + iconImgVwMR, contentTxtPT, (int)(screenWidth * 0.133f), 0);
            contentTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, contentTxtSize);
            contentTxt.setLineSpacing(screenWidth * 0.018f, 1); //set line spacing
            contentTxt.setText(content);
            // With a single line and an end ellipsis, only the start of the content shows. Empty
            // content is set to GONE below so it takes no space.
            contentTxt.setSingleLine(true);
            contentTxt.setEllipsize(TextUtils.TruncateAt.END);
            contentTxt.setTextColor(0xFF333333);
            if(content.isEmpty())
                contentTxt.setVisibility(View.GONE);
            else
                contentTxt.setVisibility(View.VISIBLE);

            //location info
            String locationDesc = mDiscussItemInfo.getLocationDesc();
            LinearLayout locationLyt = (LinearLayout) originalDiscussLyt.findViewById(R.id.reply_list_location_lyt);
            if(!locationDesc.isEmpty())
            {
                ImageView locationIcon = (ImageView) locationLyt.findViewById(R.id.reply_list_location_icon);
                TextView locationTxt = (TextView) locationLyt.findViewById(R.id.reply_list_location_txt);
                ViewGroup.MarginLayoutParams locationLytParams = (ViewGroup.MarginLayoutParams) locationLyt.getLayoutParams();
                locationLytParams.setMargins(iconImgVwL + iconImgVwML + iconImgVwMR, contentTxtPT, 0, 0);
                locationLyt.setLayoutParams(locationLytParams);

                int locationInfoIconL = (int)(screenWidth * 0.04f);
                ViewGroup.MarginLayoutParams locationInfoIconParams = (ViewGroup.MarginLayoutParams) locationIcon.getLayoutParams();
                locationInfoIconParams.width = locationInfoIconL;
                locationInfoIconParams.height = locationInfoIconL;
                locationInfoIconParams.setMargins(0, 0, (int)(screenWidth * 0.01f), 0);
                locationIcon.setLayoutParams(locationInfoIconParams);
                locationIcon.setAlpha(0.8f);

                int locationInfotxtPH = (int)(screenWidth * 0.01f); //txt padding height
                locationTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, contentTxtSize);
                locationTxt.setEllipsize(TextUtils.TruncateAt.END);
                locationTxt.setPadding(0, locationInfotxtPH, 0, locationInfotxtPH);
                locationTxt.setMaxWidth((int)(screenWidth * 0.6f)); //location text view's max width
                locationTxt.setText(locationDesc);
                locationLyt.setVisibility(View.VISIBLE);
            }
            else
            {
                locationLyt.setVisibility(View.GONE);
            }

            /**************** get title's img information ***************/
            String imgUrl = mDiscussItemInfo.getDiscussImgUrl();
            String[] imgUrlSplit;
            final ImageView titleImgVw = (ImageView) originalDiscussLyt.findViewById(R.id.reply_list_original_discuss_img);
            if(!imgUrl.isEmpty())
            {
                imgUrlSplit = imgUrl.split("/");
                // The image size comes from the file name. The last path segment is split on "_".
                // The second-to-last part is the width, and the last part up to its first dot is
                // the height, so "a_300_200.jpg" gives 300 x 200. A name with fewer parts, or with
                // non-numeric sizes, throws here, and the outer catch drops the whole dialog. This
                // local imgName shadows the field of the same name.
                String imgName = imgUrlSplit[imgUrlSplit.length - 1];
                int imgW, imgH;
                String[] imgNameSplit = imgName.split("_");
                int partCount = imgNameSplit.length;
                imgW = Integer.parseInt(imgNameSplit[partCount - 2]);
                imgH = Integer.parseInt(imgNameSplit[partCount - 1].split("\\.")[0]);
                int longL = Math.max(imgW, imgH);
                // The longer side is scaled to a quarter of the screen width and the other side
                // keeps the ratio. With screenWidth 1080 and a 300 x 200 image, rate is 270 / 300
                // = 0.9, so the view becomes 270 x 180.
                float rate = screenWidth * 0.25f / longL;
                ViewGroup.MarginLayoutParams discussImgParams = (ViewGroup.MarginLayoutParams) titleImgVw.getLayoutParams();
                discussImgParams.width = (int)(imgW * rate);
                discussImgParams.height = (int)(imgH * rate);
                discussImgParams.setMargins(iconImgVwL + iconImgVwML + iconImgVwMR, (int)(screenWidth * 0.03f), 0, 0);
                titleImgVw.setLayoutParams(discussImgParams);
                // read image from local cache
                Bitmap imgFromCache = HandleLocalBitmap.readImgFile(mCommunityActivity, ".discussImg" + imgName);
                if(imgFromCache != null)
                {
                    imgFromCache = DrawSubtitle.getRoundedRectangleWithEdge(imgFromCache, false, screenWidth);
                    titleImgVw.setImageBitmap(imgFromCache);
                    titleImgVw.setVisibility(View.VISIBLE);
                }
            }

            //Calculate max pull lyt height
            int mMaxPullLytH = (int)(screenHeight * 0.7f);
            // The list is shortened only when the cached image was actually made visible above.
            // The choice follows visibility, not whether the discuss has an image URL. At
            // screenHeight 1920 the pull area is 1344 px without the image and 1056 px with it.
            if(titleImgVw.getVisibility() == View.VISIBLE)
            {
                //the view has a img, reduce pull lyt height
                mMaxPullLytH = (int)(screenHeight * 0.55f);
            }

            //reply data listView layout
            PullRefreshLinearLayout mPullLyt = (PullRefreshLinearLayout) mView.findViewById(R.id.reply_list_pull_lyt);
            mPullLyt.setHideHeaderHeight((int)(screenWidth * 0.02f));
            mPullLyt.setOptimizePullFeel(false);
            mPullLyt.setLoadingIconResource(R.drawable.empty);
            mPullLyt.setHeadMode(5, screenWidth, mMaxPullLytH); //head信息和一个可滚动的listview

            //forbid popping back to show that title has a layout up the discuss list layout
            mPullLyt.setIfPopBack(false);

            ViewGroup.MarginLayoutParams mPullLytParams = (ViewGroup.MarginLayoutParams) mPullLyt.getLayoutParams();
            mPullLytParams.height = mMaxPullLytH;
            mPullLyt.setLayoutParams(mPullLytParams);

            /****************************** set up List view *********************************/
            ListView mReplyListView = (ListView) mPullLyt.findViewById(R.id.reply_list_listview);
            ViewGroup.MarginLayoutParams mListViewParams = (ViewGroup.MarginLayoutParams) mReplyListView.getLayoutParams();
            mListViewParams.height = mMaxPullLytH; //等于pull lyt的高
            mReplyListView.setLayoutParams(mListViewParams);

            // The dialog is created before the reply adapter because the adapter is built with it.
            final Dialog mDialog = new Dialog(mCommunityActivity, R.style.bottom_dialog);

            // The same list object is the reply adapter's data and is also handed to the fetch
            // thread. Replies placed in it are the ones the adapter shows once the handler calls
            // back.
            final ArrayList<DiscussItemInfo> mReplyListData = new ArrayList<>();
            final MyReplyAdapter mMyReplyAdapter = new MyReplyAdapter(mReplyListData, mDiscussItemInfo.getDiscussId(), position, mDialog);
            mReplyListView.setDividerHeight(0);
            mReplyListView.setAdapter(mMyReplyAdapter);
            mReplyListView.setOnScrollListener(new MyOnScrollBufferAnimListener(mPullLyt));

            //handler for deleting replies in this dialog
            mMyDeleteReplyHanldler = new MyDeleteReplyHanldler();
            mMyDeleteReplyHanldler.setMyReplyAdapter(mMyReplyAdapter, this);

            //get title user icon
            String iconName = mDiscussItemInfo.getIconName();
            Bitmap imgIconFromCache = null;
            // A failed read counts as a cache miss and falls through to the background fetch
            // below.
            try
            {
                imgIconFromCache = HandleLocalBitmap.readImgFile(mCommunityActivity, ".usrIcon" + iconName);
            }
            catch(Exception e){}

            if(imgIconFromCache != null)
                iconImgVw.setImageDrawable(PressedButtonUtil.grayButtonDrawableC(MyBitmapUtil.getRoundIcon(imgIconFromCache, mImgvwUserIconL), mCommunityActivity));
            else
            {
                //if icon image is null find it
                iconImgVw.setTag(mDiscussItemInfo.getIconName());
                MyIconDialogHandler handler = new MyIconDialogHandler(iconImgVw, this);
                new Thread(new GetIconImageRunnable(iconImgVw, handler, mDiscussItemInfo, this)).start(); //start thread to get user icons
            }

            //button
            int btnLytW = (int)(screenWidth * 0.15f);
            int mBtnPH = (int)(screenWidth * 0.02f);
            int mBtnPW = (int)(screenWidth * 0.03f);
            TextView button = (TextView) mView.findViewById(R.id.reply_list_go_to_reply_btn);
            button.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth * 0.030f);
            button.setPadding(mBtnPW, mBtnPH, mBtnPW, mBtnPH);
            ViewGroup.MarginLayoutParams mBtnParams = (ViewGroup.MarginLayoutParams) button.getLayoutParams();
            mBtnParams.rightMargin = (int)(screenWidth * 0.066f); //User big R margin to make contents be together
            button.setLayoutParams(mBtnParams);

            button.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            button.setAlpha(0.8f);

            // Content and window attributes are set before show(). The width is the full screen
            // width and the dialog sits at the bottom.
            mDialog.setContentView(mView);
            mDialog.setCanceledOnTouchOutside(true); //set cancel on touch
            mDialog.setCancelable(true); //set what ever a cancelable

            Window w = mDialog.getWindow();
            WindowManager.LayoutParams lp = w.getAttributes();
            lp.width = screenWidth; //set layout's width
            lp.gravity = Gravity.BOTTOM;
            w.setAttributes(lp);
            mDialog.show();
            //transparent status bar and translucent navigation bar
            try
            {
                if (Build.VERSION.SDK_INT >= 21) { //lollipop version
                    w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                    w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    View decorView = w.getDecorView();
                    // Layout-fullscreen together with layout-stable lets the dialog draw under the
                    // status bar while keeping insets steady. Any failure here is ignored and the
                    // dialog stays as shown.
                    int option = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
                    decorView.setSystemUiVisibility(option);
                    w.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                }
            }catch (Exception e){}

            w.setWindowAnimations(R.style.dialogWindowAnim3);//show the animation
            //related to button click listener
            button.setOnClickListener(new ReplyListBtnListener(mDialog, position));

            //LISTVIEW DATA
            MyGetReplyHanldler myGetReplyHanldler = new MyGetReplyHanldler(mMyReplyAdapter, this);
            // Replies are fetched on a new thread after the dialog is visible. The list stays
            // empty until the handler delivers them.
            new Thread(new GerReplyRunnable(mReplyListData, myGetReplyHanldler, mDiscussItemInfo.getDiscussId(),this)).start(); //start thread to get reply data

            // Pulling to refresh closes the dialog instead of reloading the replies.
            mPullLyt.setOnRefreshListener(new MyPullToRefreshListener(mDialog));
        }catch(Exception e){}
    }

    private class MyPullToRefreshListener implements PullRefreshLinearLayout.PullToRefreshListener
    {
        private Dialog mDialog; //reference of dialog

        MyPullToRefreshListener(Dialog mDialog)
        {
            this.mDialog = mDialog;
        }

        @Override
        public void onRefresh()
        {
            try
            {
                mDialog.dismiss();
            }catch(Exception e){}
        }

        @Override
        public void onStop() {}

        @Override
        public void onTouchDown() {}

        @Override
        public void onTouchMove(MotionEvent event) {}

        @Override
        public void onTouchUp() {}
    }
}
