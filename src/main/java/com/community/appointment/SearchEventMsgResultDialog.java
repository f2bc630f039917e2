/*
 * Shows a bottom-anchored dialog listing one activity's forum messages, scrolled to the message
 * matched by a search. showDialog switches the host window to fullscreen, loads the messages and
 * the matched position through ActivityMsgHelper.getSearchActivityMsgResult, builds an
 * ActivityMsgAdapter in search-result mode with the listeners stored earlier, and then shows the
 * dialog. The setters must be called before showDialog, because it reads their values, and
 * myActivityInfo must be set or the catch block shows a toast instead. On any dismissal the search
 * and refresh listeners are told, and the host window leaves fullscreen.
 */
package com.community.appointment;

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
import com.community.chat.ChatMsgAdapter;
import com.community.chat.SearchMsgDialog;
import com.my.control.PullRefreshLinearLayout;
import com.my.other.MyOnScrollBufferAnimListener;
import com.my.other.MyToastUtil;
import com.my.other.PhoneSystemUtil;
import com.melvitro.memory.CommunityActivity;
import com.melvitro.memory.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 活动论坛的搜索消息框
 */
public class SearchEventMsgResultDialog {
    /**
     * Passed to the adapter in showDialog; setting it afterwards has no effect on a dialog already
     * shown.
     */
    private UsrEmojiViewAdapter.RefreshEmojiList mRefreshEmojiList;

    public void setRefreshEmojiList(UsrEmojiViewAdapter.RefreshEmojiList refreshEmojiList) {
        mRefreshEmojiList = refreshEmojiList;
    }

    private int screenWidth;
    private int screenHeight;
    private CommunityActivity mActivity;
    private Dialog mDialog;
    private int titleH;
    private int titleMarginTop;
    private int navigationBarH;
    private String myPhone = "";
    private int maxChatBmpL;
    private MyActivityInfo myActivityInfo = null;
    private ListView mListView;

    public SearchEventMsgResultDialog(CommunityActivity ma) {
        mActivity = ma;
        screenWidth = mActivity.screenWidth;
        screenHeight = mActivity.screenHeight;
        titleH = mActivity.titleH;
        titleMarginTop = mActivity.titleMarginTop;
        navigationBarH = mActivity.navigationBarH;
        // The user's phone is passed, with the invitation id and localId, to the search lookup.
        myPhone = mActivity.mUserPhone;
        maxChatBmpL = mActivity.maxChatBmpL;
    }

    public void setMyActivityInfo(MyActivityInfo myActivityInfo) {
        this.myActivityInfo = myActivityInfo;
    }

    private ActivityMsgAdapter.RefreshActivityMsgListener refreshActivityMsgListener;

    public void setRefreshActivityMsgListener(ActivityMsgAdapter.RefreshActivityMsgListener mrefreshActivityMsgListener) {
        refreshActivityMsgListener = mrefreshActivityMsgListener;
    }

    private ActivityMsgDialog.QuoteListener myQuoteListener;

    public void setQuoteListener(ActivityMsgDialog.QuoteListener mmyQuoteListener) {
        myQuoteListener = mmyQuoteListener;
    }

    /**
     * localId selects the message to land on; the lookup returns the message list and that
     * message's index.
     */
    public void showDialog(int localId) {
        try {
            // On API 23 and above, this clears the light-status-bar bit and turns on fullscreen
            // for the host window; MyDismiss reverses it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Window window = mActivity.getWindow();
                int uiFlags = window.getDecorView().getSystemUiVisibility();
                uiFlags = uiFlags & (~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                window.getDecorView().setSystemUiVisibility(uiFlags);
            }
        } catch (Exception ignored) {
        }
        try {
            // Dialog window height: for a 1080 × 2340 screen, 2340 - 216 = 2124.
            int hh = screenHeight - (int) (screenWidth * 0.2f);
            View mView = LayoutInflater.from(mActivity).inflate(R.layout.dialog_search_msg_result, null, true);

            RelativeLayout lyt = mView.findViewById(R.id.dialog_search_msg_result_lyt_container);
            ViewGroup.MarginLayoutParams lpp = (ViewGroup.MarginLayoutParams) lyt.getLayoutParams();
            lpp.topMargin = (int) (screenWidth * 0.035f);
            // When PhoneSystemUtil.needFillBottomLyt says so, the bottom margin equals the
            // navigation bar height.
            if (PhoneSystemUtil.needFillBottomLyt(mActivity, screenWidth)) {
                lpp.bottomMargin = mActivity.navigationBarH;
            }
            lyt.setLayoutParams(lpp);

            int ww = (int) (screenWidth * 0.03f);
            int hhh = (int) (screenWidth * 0.025f);
            ImageView hideBtn = mView.findViewById(R.id.dialog_search_msg_result_hide_btn);
            lpp = (ViewGroup.MarginLayoutParams) hideBtn.getLayoutParams();
            lpp.height = (int) (screenWidth * 0.07f);
            lpp.width = (int) (screenWidth * 0.12f);
            hideBtn.setLayoutParams(lpp);
            hideBtn.setPadding(ww, hhh, ww, hhh);

            // The map values are cast without checks; a missing "pos" entry makes the unboxing
            // throw, and the outer catch shows a toast instead of the dialog.
            HashMap<String, Object> result = ActivityMsgHelper.getSearchActivityMsgResult(mActivity, myPhone, myActivityInfo.getInvitationId(), localId);
            mData = (ArrayList<ActivityMsgInfo>) result.get("list");
            int index = (int) result.get("pos");

            // Takes a further 0.2 × width off the window height, so the list fits inside the
            // window below the hide button.
            int h = hh - (int) (screenWidth * 0.2f);
            // At 1080 × 2340, h = 2124 - 216 = 1908, used for both the pull header and the list
            // height.
            mPullLyt = lyt.findViewById(R.id.dialog_search_msg_result_pull_lyt);
            mPullLyt.setHeadMode(5, screenWidth, h);
            mListView = mPullLyt.findViewById(R.id.dialog_search_msg_result_listview);
            lpp = (ViewGroup.MarginLayoutParams) mListView.getLayoutParams();
            lpp.height = h;
            mListView.setLayoutParams(lpp);

            ActivityMsgAdapter mAdapter = new ActivityMsgAdapter(mActivity, mData,
                    myActivityInfo, maxChatBmpL, mListView);
            mAdapter.setRefreshEmojiList(mRefreshEmojiList);
            // Search-result mode is set before the adapter is attached, so the first rows are
            // drawn in that mode.
            mAdapter.setSearchResultMode(true);
            mAdapter.setNowTimeStr(mActivity.mySocketClient.nowStr);
            mAdapter.setIsEnglish(myActivityInfo.getIsEnglish());
            mAdapter.setChatDialogListener(new MyChatDialogListener());
            mAdapter.setRefreshActivityMsgListener(refreshActivityMsgListener);
            mAdapter.setQuoteListener(myQuoteListener);
            mListView.setAdapter(mAdapter);
            mListView.setDividerHeight(0);
            mListView.setOnScrollListener(new MyOnScrollBufferAnimListener(mPullLyt));
            // Scrolls the list so the matched message is selected when the dialog opens.
            mListView.setSelection(index);

            mDialog = new Dialog(mActivity, R.style.bottom_dim_dialog);
            mDialog.setContentView(mView);
            mDialog.setOnDismissListener(new MyDismiss());
            mDialog.setCanceledOnTouchOutside(true);
            mDialog.setCancelable(true);//返回键是否可取消对话框
            // Size and gravity are applied to the window after show(): full screen width, height
            // hh, anchored at the bottom.
            mDialog.show();
            Window window = mDialog.getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.height = hh;
            lp.width = screenWidth;
            lp.gravity = Gravity.BOTTOM;
            window.setAttributes(lp);
            // 键盘弹出时调整对话框大小
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            try {
                // On API 21 and above, the dialog window uses light status bar icons and lays out
                // behind the system bars.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                    window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                }
            } catch (Exception ignored) {
            }
            window.setWindowAnimations(R.style.dialogWindowAnim3);

            MyClickListener mClickListener = new MyClickListener();
            // Only the hide button gets a click listener; outside touches and the back key also
            // dismiss the dialog, through setCanceledOnTouchOutside and setCancelable.
            hideBtn.setOnClickListener(mClickListener);
        } catch (Exception e) {
            // Any failure during setup shows the exception's message as a toast.
            MyToastUtil.showToast(mActivity, e.getMessage(), screenWidth);
        }
    }

    /**
     * Runs on every dismissal path: the hide button, the back key or an outside touch.
     */
    private class MyDismiss implements DialogInterface.OnDismissListener {
        @Override
        public void onDismiss(DialogInterface dialog) {
            if (mSearchDialogListener != null) {
                mSearchDialogListener.refresh();
            }
            if (mRefreshSearchEventMsgListener != null) {
                mRefreshSearchEventMsgListener.refresh();
            }
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    Window window = mActivity.getWindow();
                    window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    // This replaces all of the host window's UI visibility flags with only the
                    // light-status-bar flag.
                    window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                }
            } catch (Exception ignored) {
            }
        }
    }

    private PullRefreshLinearLayout mPullLyt;
    private Bitmap icon0 = null;
    private Bitmap icon1 = null;

    private SearchMsgDialog.SearchDialogListener mSearchDialogListener;

    public void setSearchDialogListener(SearchMsgDialog.SearchDialogListener mmSearchDialogListener) {
        mSearchDialogListener = mmSearchDialogListener;
    }

    private ArrayList<ActivityMsgInfo> mData;

    /**
     * Only setItemPosition acts; the two edit-text callbacks do nothing in this dialog.
     */
    private class MyChatDialogListener implements ChatMsgAdapter.ChatDialogListener {

        @Override
        public void setEditTxt(String txt) {
        }

        @Override
        public void setEditTxtAddStr(String s) {

        }

        @Override
        public void setItemPosition(int p) {
            try {
                class MyRunnable implements Runnable {
                    int p;

                    MyRunnable(int i) {
                        p = i;
                    }

                    @Override
                    public void run() {
                        mListView.setSelection(p);
                    }
                }
                // The selection is posted to the pull layout's queue while refreshPull runs at
                // once, so the refresh happens before the list jumps to p.
                mPullLyt.post(new MyRunnable(p));
                mPullLyt.refreshPull();
            } catch (Exception ignored) {
            }
        }
    }

    public void setIcon(Bitmap ic0, Bitmap ic1) {
        icon0 = ic0;
        icon1 = ic1;
    }

    private class MyClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.dialog_search_msg_result_hide_btn:
                    // MyDismiss runs during dismiss(), before mDialog is cleared.
                    mDialog.dismiss();
                    mDialog = null;
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Notified from MyDismiss after mSearchDialogListener, when either is set.
     */
    private SearchGroupMsgDialog.RefreshSearchEventMsgListener mRefreshSearchEventMsgListener;

    public void setRefreshSearchEventMsgListener(SearchGroupMsgDialog.RefreshSearchEventMsgListener refreshSearchEventMsgListener) {
        this.mRefreshSearchEventMsgListener = refreshSearchEventMsgListener;
    }

}
