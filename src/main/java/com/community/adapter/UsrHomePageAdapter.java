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

public class UsrHomePageAdapter extends BaseAdapter {
    /**
     * Shared with the caller, not copied here. Additions and removals made by the caller show up
     * on the next getCount or getView.
     */
    private CopyOnWriteArrayList<MyCommunityItemInfo> mData;
    private CommunityActivity mCommunityActivity;
    private int screenWidth, screenHeight;
    private int mImgvwFilmMarginW, mImgvwFilmMarginH;
    private int usrImgCacheW;
    private int mImgvwMyUserIconL;
    private EditText editRemarkNameTxt;
    private ImageButton deleteImgBtn;
    private int userType = 0;
    private int fromWhere = 2;
    private Boolean showDeleteBtn = false;
    private int keyBoardBlockH = 0;
    private int softInputExtraLengthOfXiaomi = 0;
    private WishListDialog mWishListDialog = null;
    private String myPhone;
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

    public UsrHomePageAdapter(CommunityActivity activity, CopyOnWriteArrayList<MyCommunityItemInfo> data,
                              String homepagephone, int mpp, boolean isFC, int usertype) {
        mCommunityActivity = activity;
        mData = data;
        screenWidth = mCommunityActivity.screenWidth;
        screenHeight = mCommunityActivity.screenHeight;
        mImgvwFilmMarginW = (int) (screenWidth * 0.038f);
        mImgvwFilmMarginW = 0;
        mImgvwFilmMarginH = mCommunityActivity.mImgvwFilmMarginH;
        usrImgCacheW = mCommunityActivity.usrImgCacheW;
        softInputExtraLengthOfXiaomi = mCommunityActivity.softInputExtraLengthOfTarget30;
        int keyBoardH = ParamsUtil.getKeyBoardHeight(mCommunityActivity, screenWidth);
        int keyBoardHideH = ParamsUtil.getKeyBoardHideHeight(mCommunityActivity, screenWidth);
        // Height the soft keyboard covers: full keyboard height minus its hidden height, plus the
        // activity's extra soft input length.
        keyBoardBlockH = keyBoardH - keyBoardHideH + softInputExtraLengthOfXiaomi;
        mImgvwMyUserIconL = mCommunityActivity.mImgvwMyUserIconL;
        myPhone = activity.mUserPhone;
        homepageUsrPhone = homepagephone;
        mMyProgressDialog = new MyProgressDialog(activity, screenWidth);
        mProgressHandler = new ProgressHandler(this);
        mainPagePosition = mpp;
        isFromCareList = isFC;
        userType = usertype;

        navigationBarH = mCommunityActivity.navigationBarH;
    }

    private UserHomepageDialog.FollowListener myFollowListener = null;

    /**
     * Static and holding only a weak reference, so messages still queued on the main looper do not
     * keep the adapter (and through it the activity) reachable. Once the adapter is collected,
     * later messages are dropped.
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

    @Override
    public int getCount() {
        // A null list counts as empty. getItem and getView do not check for null and rely on
        // getCount returning 0 in that case.
        if (mData == null) {
            return 0;
        } else {
            return mData.size();
        }
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so ids are not stable when mData changes.
        return position;
    }

    public void setUserType(int type) {
        userType = type;
    }

    private final int PROGRESS_WAIT_VISIBLE = 1;
    private final int PROGRESS_WAIT_GONE = 2;
    private final int NO_INTERNET = 6;
    private final int SHOW_TOAST = 8;
    private final int UPDATE_NICKNAME_SUCCESSFULLY = 9;
    private final int DELETE_IMG_SUCCESSFULLY = 10;
    private final int GET_GROUP_INFO = 11;
    private String name = "";

    /**
     * 控制对话框出现和隐藏的共通处理
     */
    private MyProgressDialog mMyProgressDialog;
    private ProgressHandler mProgressHandler;
    private int mainPagePosition;
    private boolean isFromCareList;
    private int navigationBarH;

    public interface RemarkRefresh {
        void refresh(String newRemark);
    }

    private String remark = "";
    private RemarkRefresh mRemarkRefresh = null;

    @Override
    public View getView(int position, View view, ViewGroup group) {
        // Each row type swallows its own exception, so a failure while building a row returns the
        // view passed in unchanged. Item types with no case here (3, 7 and any other) also return
        // it as is.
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
     * MSG_ICON, MSG_SHOW_PROGRESS and PROGRESS_WAIT_VISIBLE all equal 1, and MSG_CLOSE_PROGRESS
     * equals PROGRESS_WAIT_GONE. A message's what value cannot tell these sets apart.
     */
    private final int MSG_ICON = 1;
    private final int MSG_SHOW_PROGRESS = 1;
    private final int MSG_CLOSE_PROGRESS = 2;
    private final int MSG_SHOW_RESULT = 3;

    private View getMyItemView(View view, int type, int pos) {
        View mView = null;
        ViewHolderMyList mVwHolder;
        // Only a view tagged with ViewHolderMyList is reused. Views recycled from the loading,
        // image or user-info rows carry other tags, or none, and force a fresh inflate.
        if (view == null || view.getTag() == null || !(view.getTag() instanceof ViewHolderMyList)) {
            mVwHolder = new ViewHolderMyList();
            // All sizes scale with screen width. For a 1080 px width the row height is 183, and
            // the icon is 56 square with a left margin of 69. The button's left padding is 56 + 93
            // = 149, which leaves a 24 px gap after the icon's right edge at 125.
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

            int myButtonML = myImgVwL + (int) (myImgVwML * 1.35f);
            mVwHolder.myButton = (Button) mView.findViewById(R.id.commty_item_my_work_content_btn);
            float txtSize;
            // appTxtSize 1 to 3 picks growing sizes. Any other value takes the largest tier, 0.038
            // of the width.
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
            myButtonParams.height = (int) (mScrollItemHeight * 0.88f);
            mVwHolder.myButton.setLayoutParams(myButtonParams);

            /**
             * 红点
             */
            int pushFlagVwL = (int) (screenWidth * 0.023f);
            int pushFlagVwMR = (int) (screenWidth * 0.09f);
            mVwHolder.flag = (View) mView.findViewById(R.id.commty_item_my_work_content_push_flag);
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
            mVwHolder.endVw = (View) mView.findViewById(R.id.commty_item_my_work_content_end);
            ViewGroup.MarginLayoutParams endVwParams = (ViewGroup.MarginLayoutParams)
                    mVwHolder.endVw.getLayoutParams();
            // Filler below the last row so it can scroll up past the bottom edge. For 1080 x 2340
            // it is 2340 - 648 = 1692 px.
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
        // The rounded backgrounds assume position 0 lies outside this group and the rows start at
        // position 1. With 2 items, the single row at 1 is both first and last, so it gets the
        // fully rounded background and both margins. With 4 items, 1 is top, 2 middle and 3
        // bottom.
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
                // holder.type records which row kind was last bound to this view. Icon, label,
                // listener and visibilities are set only when the kind changes, while the counts
                // below are refreshed on every bind. For types 6, 8 and 9, the listener keeps the
                // getSex() value of the first item bound with that kind on this view.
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
                // Read from local storage on every bind, keyed by the viewer's phone and the
                // homepage owner's phone.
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
                // The red dot follows the item's activity flag on every bind. Types 4, 5, 8 and 9
                // hide it when they take over a view.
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
                // The count comes from the item itself, unlike types 4 and 5, which read local
                // storage.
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

    private void showWishListDialog(String sex) {
        try {
            // The previous dialog is flagged before the field is replaced by a new instance. Any
            // exception is swallowed, so after a failure the field keeps whatever was assigned
            // before it.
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

    private void showImgDialog(int imgType) {
        MyUserInfo info = new MyUserInfo(homepageUsrPhone, "");
        UserHomepageDialog mUserHomepageDialog = new UserHomepageDialog(mCommunityActivity, info);
        mUserHomepageDialog.setRefreshBeLikedCountList(new MyRefreshBeLikedCountList());
        mUserHomepageDialog.setDismissListener(new HomepageDialogDismissListener());
        mUserHomepageDialog.setImgType(imgType);
        mUserHomepageDialog.setLeftOutListener(new MyLeftOutListener(0));
        mUserHomepageDialog.showDialog(23);
    }

    /**
     * startOffset is passed to setStartOffset, so it delays both left-out animations by that many
     * milliseconds.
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

    private class MyRefreshBeLikedCountList implements SubViewUsrList.RefreshBeLikedCountList {

        @Override
        public void refresh() {
        }
    }

    private SubViewHomepage.RefreshHomepageListener mRefreshHomepageListener = null;
    private SubViewUsrList.RefreshBeLikedCountList mRefreshBeLikedCountList = null;

    private void showHomepageLeftOutAnim(int startOffset) {
        try {
            // Runs only when both mainLyt and mLytTitle are set; otherwise nothing animates. Both
            // animations get the same start offset, so content and title leave together.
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

    private RelativeLayout mainLyt = null;
    private RelativeLayout mLytTitle = null;

    private void showActivityDialog() {
        UsrActivityDialog mUsrActivityDialog = new UsrActivityDialog(mCommunityActivity,
                homepageUsrPhone);
        mUsrActivityDialog.setDismissListener(new SubViewDismissListener(true));
        mUsrActivityDialog.showDialog();
        // Same null rule as showHomepageLeftOutAnim. The title is made invisible first and then
        // animated out, with no start offset.
        if (mainLyt != null && mLytTitle != null) {
            Animation mAnimLeftOut = AnimationUtils.loadAnimation(mCommunityActivity, R.anim.subview_left_out);
            mainLyt.startAnimation(mAnimLeftOut);
            mLytTitle.setVisibility(View.INVISIBLE);
            Animation mAnimTitleLeftOut = AnimationUtils.loadAnimation(mCommunityActivity, R.anim.title_left_out);
            mLytTitle.startAnimation(mAnimTitleLeftOut);
        }
    }
}
