/*
 * Shows the messages stored locally as enshrined between the current user and one chat partner, in
 * a full-width dialog anchored to the bottom of the screen. The constructor copies screen metrics
 * and both phone numbers from the activity. setIcon and setRefreshEmojiList must be called before
 * showDialog, because their values reach the ChatMsgAdapter only when showDialog builds it.
 * showDialog loads the list and shows a toast when it is empty; otherwise it closes the given
 * bottom dialog, sizes the layout from the screen width and binds a ListView. The adapter can ask
 * for a reload through EnshrineListener, and dismissal notifies the optional dismiss listener and
 * restores the activity's status bar.
 */
package com.community.chat;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.community.adapter.UsrEmojiViewAdapter;
import com.community.other.MyUserInfo;
import com.my.control.PullRefreshLinearLayout;
import com.my.other.MyOnScrollBufferAnimListener;
import com.my.other.MyToastUtil;
import com.my.other.PhoneSystemUtil;
import com.melvitro.memory.CommunityActivity;
import com.melvitro.memory.R;

import java.util.ArrayList;

/**
 *         描述: 显示与聊天对象之间收藏消息的窗口
 */
public class EnshrinedDialog {
    /**
     * 上下文activity
     */
    private CommunityActivity mActivity;
    /**
     * 聊天窗口
     */
    private ChatDialog mChatDialog;
    /**
     * 底部X窗口，显示收藏消息时要关闭
     */
    private Dialog bottomDialog;
    /**
     * 收藏消息窗口
     */
    private Dialog mDialog;

    /**
     * 作为界面的容器
     */
    private PullRefreshLinearLayout mPullLyt;
    /**
     * 屏幕尺寸
     */
    private int screenWidth, screenHeight;
    /**
     * 状态栏高度
     */
    private int titleH;
    /**
     * 状态栏上方的margin
     */
    private int titleMarginTop;
    /**
     * 底部虚拟按键栏
     */
    private int navigationBarH;

    /**
     * 自己的手机号码
     */
    private String myPhone = "";
    /**
     * 聊天对方用户的手机号码
     */
    private String targetUsrPhone = "";
    /**
     * 聊天对象的详情
     */
    private MyUserInfo targetUsrInfo = null;
    /**
     * 显示数据的ChatMsgAdapter
     */
    private ChatMsgAdapter mAdapter;
    /**
     * 聊天气泡的最大长度
     */
    private int maxChatBmpL;
    /**
     * 刷新表情Listener
     */
    private UsrEmojiViewAdapter.RefreshEmojiList mRefreshEmojiList = null;
    /**
     * 自己的头像
     */
    private Bitmap icon0 = null;
    /**
     * 聊天对象的头像
     */
    private Bitmap icon1 = null;

    private MyUserInfo usrInfo0 = null;
    private MyUserInfo usrInfo1 = null;
    /**
     * 待显示的收藏消息
     */
    private ArrayList<ChatInfo> mData;

    /**
     * usrInfo must not be null, because its phone number is read here and becomes the second key
     * of every query in this class. bottom may be null; showDialog then simply has no bottom
     * dialog to close.
     */
    public EnshrinedDialog(CommunityActivity activity, MyUserInfo usrInfo,
                           ChatDialog chatDialog, Dialog bottom) {
        this.mActivity = activity;
        this.screenWidth = (activity).screenWidth;
        this.screenHeight = (activity).screenHeight;
        this.titleH = (activity).titleH;
        this.titleMarginTop = (activity).titleMarginTop;
        this.navigationBarH = (activity).navigationBarH;

        this.myPhone = (activity).mUserPhone;
        this.targetUsrInfo = usrInfo;
        this.targetUsrPhone = usrInfo.getPhone();
        this.maxChatBmpL = mActivity.maxChatBmpL;
        this.mChatDialog = chatDialog;
        this.bottomDialog = bottom;
    }

    /**
     * 设置刷新表情Listener
     */
    public void setRefreshEmojiList(UsrEmojiViewAdapter.RefreshEmojiList mRefreshEmojiList) {
        // Read only while showDialog builds the adapter, so a listener set after showDialog never
        // reaches the list that is already shown.
        this.mRefreshEmojiList = mRefreshEmojiList;
    }

    /**
     * 设置用户详情
     */
    public void setUsrInfo(MyUserInfo info0, MyUserInfo info1) {
        usrInfo0 = info0;
        usrInfo1 = info1;
    }

    /**
     * 弹出窗口显示数据
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void showDialog() {
        // Any failure while loading or building shows no dialog or toast; the activity's status bar
        // is then restored as on dismiss.
        try {
            mData = new ArrayList<ChatInfo>();
            // Both phone numbers select which enshrined messages are read, and the empty list is
            // passed in as the helper's last argument. The method keeps whatever list the helper
            // returns, and that list is the one handed to the adapter below.
            mData = ChatInfoLocalHelper.getEnshrinedChatDetialInfo(mActivity, myPhone, targetUsrPhone, mData);
            if (mData.isEmpty()) {
                MyToastUtil.showToast(mActivity, "暂无收藏消息", screenWidth);
            } else {
                try {
                    // On API 23 and above, removes only the light-status-bar bit from the
                    // activity's existing flags and makes the activity fullscreen while the dialog
                    // covers it. MyDismiss and the outer catch undo this.
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                        Window mW = mActivity.getWindow();
                        int flag = mW.getDecorView().getSystemUiVisibility();
                        flag &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                        mW.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                        mW.getDecorView().setSystemUiVisibility(flag);
                    }
                } catch (Exception e) {
                }
                //关闭底部X按钮窗口
                try {
                    // The reference is cleared after dismissing, so a later showDialog call does
                    // not touch that dialog again.
                    if (bottomDialog != null && bottomDialog.isShowing()) {
                        bottomDialog.dismiss();
                        bottomDialog = null;
                    }
                } catch (Exception e) {
                }

                // Worked example for a 1080x1920 screen: 1920 - (int)(1080 * 0.2) = 1920 - 216 =
                // 1704 px high, 1080 px wide. The window height is set to this value after show().
                final int dialogH = screenHeight - (int) (screenWidth * 0.2f);
                final int dialogW = screenWidth;

                final View mView = LayoutInflater.from(mActivity).inflate(R.layout.dialog_search_msg_result, null, true);
                RelativeLayout mLyt = (RelativeLayout) mView.findViewById(R.id.dialog_search_msg_result_lyt_container);
                ViewGroup.MarginLayoutParams mLytViewParams = (ViewGroup.MarginLayoutParams) mLyt.getLayoutParams();
                // All sizes scale with the screen width; for example, (int)(1080 * 0.035) = 37 px
                // of top margin.
                mLytViewParams.topMargin = (int) (screenWidth * 0.035f);
                //判断需不需要底部虚拟按钮
                if (PhoneSystemUtil.needFillBottomLyt(mActivity, screenWidth)) {
                    // Reserves room for the on-screen navigation bar so the list does not run
                    // under it. When no fill is needed, the bottom margin keeps its value from the
                    // layout.
                    mLytViewParams.bottomMargin = mActivity.navigationBarH;
                }
                mLyt.setLayoutParams(mLytViewParams);


                //隐藏按钮
                int ivPaddingW = (int) (screenWidth * 0.03f);
                int ivPaddingH = (int) (screenWidth * 0.025f);
                ImageView hideBtn = (ImageView) mView.findViewById(R.id.dialog_search_msg_result_hide_btn);
                ViewGroup.MarginLayoutParams hideBtnParams = (ViewGroup.MarginLayoutParams) hideBtn.getLayoutParams();
                // At a width of 1080 the button is 75 px high and 129 px wide, and the padding
                // below is 32 px horizontally and 27 px vertically.
                hideBtnParams.height = (int) (screenWidth * 0.07f);
                hideBtnParams.width = (int) (screenWidth * 0.12f);
                hideBtn.setLayoutParams(hideBtnParams);
                hideBtn.setPadding(ivPaddingW, ivPaddingH, ivPaddingW, ivPaddingH);

                //设置显示选项的ListView的Adapter
                mAdapter = new ChatMsgAdapter(mActivity, mData, mChatDialog, targetUsrInfo, maxChatBmpL);
                // Index 0 is the user's own avatar and index 1 is the partner's avatar. Both are
                // taken from fields that setIcon must have filled beforehand; otherwise they stay
                // null.
                mAdapter.setIcon(icon0, 0);
                mAdapter.setIcon(icon1, 1);
                mAdapter.setSearchResultMode(true);
                mAdapter.setRefreshEmojiList(mRefreshEmojiList);
                // The adapter receives this listener so that a change to an enshrined message can
                // reload the list through MyEnshrineListener.refresh.
                mAdapter.setEnshrineListener(new MyEnshrineListener());
                //实例化PullRefreshLinearLayout
                int fixedListviewH = dialogH - hideBtnParams.height - mLytViewParams.topMargin - mLytViewParams.bottomMargin;
                // Example: with the 1704 px dialog, a 75 px button, a 37 px top margin and a 0 px
                // bottom margin, fixedListviewH = 1704 - 75 - 37 - 0 = 1592 px.
                mPullLyt = (PullRefreshLinearLayout) mLyt.findViewById(R.id.dialog_search_msg_result_pull_lyt);
                // fixedListviewH fills the dialog below the hide button and the container's margins.
                // The pull layout is told the same height so its header math matches the list.
                mPullLyt.setHeadMode(5, screenWidth, fixedListviewH);
                ListView mListView = (ListView) mPullLyt.findViewById(R.id.dialog_search_msg_result_listview);
                ViewGroup.MarginLayoutParams mLayoutParams = (ViewGroup.MarginLayoutParams) mListView.getLayoutParams();
                mLayoutParams.height = fixedListviewH;
                mListView.setLayoutParams(mLayoutParams);
                mListView.setAdapter(mAdapter);
                mListView.setDividerHeight(0);
                // The scroll listener is tied to mPullLyt, so list scrolling drives the pull
                // layout's buffer animation.
                mListView.setOnScrollListener(new MyOnScrollBufferAnimListener(mPullLyt));
                // The list is not empty on this branch, so size() - 1 is a valid index; the view
                // opens on the newest entry.
                mListView.setSelection(mData.size() - 1);//直接显示到底部


                //设置dialog
                mDialog = new Dialog(mActivity, R.style.bottom_dim_dialog);
                mDialog.setContentView(mView);
                // Cancelling by the back key or by a touch outside the dialog also ends in
                // dismiss, so every way of closing runs MyDismiss.
                mDialog.setOnDismissListener(new MyDismiss());
                mDialog.setCanceledOnTouchOutside(true);
                mDialog.setCancelable(true);
                mDialog.show();
                Window mWindow = mDialog.getWindow();
                WindowManager.LayoutParams params = mWindow.getAttributes();
                // Size and bottom gravity are written to the window of the dialog that is already
                // showing, and they replace the defaults of the bottom_dim_dialog style.
                params.height = dialogH;
                params.width = dialogW;
                params.gravity = Gravity.BOTTOM;
                mWindow.setAttributes(params);
                mWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);//界面随输入法调整大小
                //状态栏透明
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        mWindow.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                        mWindow.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                        // Replaces the dialog window's flags: content is laid out behind a
                        // transparent status bar, and dark status icons are requested.
                        mWindow.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                        mWindow.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                        //底部导航栏颜色
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            mWindow.setNavigationBarColor(0xFFe8e8e8);
                        }
                    }
                } catch (Exception e) {
                }
                //动画
                mWindow.setWindowAnimations(R.style.dialogWindowAnim3);


                MyClickListener mClick = new MyClickListener();
                hideBtn.setOnClickListener(mClick);
            }
        } catch (Exception e) {
            // If the failure happened after the dialog was shown, the restore is skipped here,
            // because the status bar is restored later by MyDismiss when that dialog closes.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M && (mDialog == null || !mDialog.isShowing())) {
                Window mW = mActivity.getWindow();
                mW.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                mW.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
        }
    }

    /**
     * 外部函数：设置双方聊天的头像
     *
     * @param icon0 自己的头像
     * @param icon1 对方的头像
     */
    public void setIcon(Bitmap icon0, Bitmap icon1) {
        this.icon0 = icon0;
        this.icon1 = icon1;
    }

    /**
     * 点x关闭窗口
     */
    private class MyClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.dialog_search_msg_result_hide_btn:
                    // mDialog is cleared after dismissing, so the outer catch in a later
                    // showDialog sees no open dialog and restores the status bar.
                    mDialog.dismiss();
                    mDialog = null;
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 关闭窗口之后通知监听者并恢复状态栏
     */
    private class MyDismiss implements DialogInterface.OnDismissListener {
        @Override
        public void onDismiss(DialogInterface dialog) {
            // The external listener runs before the status bar is restored. It is optional, and a
            // null listener is skipped.
            if (mEnshrinedDialogDismissListener != null) {
                mEnshrinedDialogDismissListener.dismiss();
            }
            try {
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                    Window mW = mActivity.getWindow();
                    // Undoes the fullscreen flag that showDialog added. The visibility is set to
                    // the light-status-bar flag alone, so any other flags on the activity's decor
                    // view are replaced rather than merged.
                    mW.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    View theRoot = mW.getDecorView();
                    theRoot.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * 关闭窗口的Listener
     */
    public interface EnshrinedDialogDismissListener {
        /**
         * Called once per dismissal of the dialog, whether it closed by the hide button, by the
         * back key or by a touch outside it.
         */
        void dismiss();
    }

    /**
     * 关闭窗口的Listener
     */
    private EnshrinedDialogDismissListener mEnshrinedDialogDismissListener = null;

    public void setEnshrinedDialogDismissListener(EnshrinedDialog.EnshrinedDialogDismissListener mEnshrinedDialogDismissListener) {
        // Can be set at any time before the dialog closes, because the field is read only in
        // MyDismiss.onDismiss.
        this.mEnshrinedDialogDismissListener = mEnshrinedDialogDismissListener;
    }

    private class MyEnshrineListener implements EnshrineListener {

        @Override
        public void refresh() {
            try {
                // Reloads with the same two phone numbers, passing in the current list. The
                // adapter still holds the list it was built with in showDialog, and
                // notifyDataSetChanged redraws from that list; any error is ignored, which leaves
                // the view as it was.
                mData = ChatInfoLocalHelper.getEnshrinedChatDetialInfo(mActivity, myPhone, targetUsrPhone, mData);
                mAdapter.notifyDataSetChanged();
                // Resets the pull layout once the adapter has been told about the new data.
                mPullLyt.refreshPull();
            } catch (Exception e) {}
        }

    }

    /**
     * The contract between the adapter and this dialog: the adapter calls refresh to ask for a
     * reload of the enshrined messages.
     */
    public interface EnshrineListener {
        void refresh();
    }

}
