/*
 * Backs a list of user rows with name, avatar, optional verified badge, and either a fan count or
 * a chat button. getView loads each avatar from the local cache, or downloads it on a worker
 * thread; the result returns through MyIconHandler on the UI thread. Each row's iconFlagTxt holds
 * the icon name it is showing, so results for a recycled row are dropped. In flag 28 mode, a long
 * press can remove a member from the chat group after a server call. That call's outcome returns
 * through MyHandler, which edits mData and tells the listener.
 */
package com.community.adapter;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.community.chat.ChatDialog;
import com.community.dialog.UserHomepageDialog;
import com.community.dialog.UserListDialog;
import com.community.dialog.UsrInfoDialog;
import com.community.other.GetDataFromServer;
import com.community.other.HandleLocalBitmap;
import com.community.other.MyImageInfoHelper;
import com.community.other.MyUserInfo;
import com.my.other.MyAppSecurityUtil;
import com.my.other.MyBitmapUtil;
import com.my.other.MyNetWorkUtil;
import com.my.other.MyToastUtil;
import com.my.other.NumUtil;
import com.my.other.PressedButtonUtil;
import com.my.other.VibratorUtil;
import com.melvitro.memory.CommunityActivity;
import com.melvitro.memory.MyApplication;
import com.melvitro.memory.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Rows are sized from the activity's screenWidth rather than from layout dimensions. For example,
 * a 1080-pixel screen gives 918×216 rows.
 */
public class SearchUserAdapter extends BaseAdapter {
    private CommunityActivity activity;
    /**
     * The list is shared with the caller. It is read in getView and has entries removed in
     * handleMy; both run on the handler's thread.
     */
    private volatile ArrayList<MyUserInfo> mData;
    /**
     * myIconL is 10% of the screen width (108 at 1080) and is the avatar's displayed size.
     * mImgvwUserIconL comes from the activity and is the size requested from the server when
     * downloading.
     */
    private int screenWidth,mImgvwUserIconL,myIconL;
    private String myPhone;
    /**
     * A value of 28 turns on the long-press removal in getView and chooses the group notice over
     * the activity notice after a removal.
     */
    private int flag = 0;
    private UserListDialog.RefreshUserInfoListener mRefreshUserInfoListener;
    private final int MSG_TOAST = 2;
    private final int MSG_REMOVE_USR = 7;
    private int navigationBarH;
    /**
     * The first 11 characters are compared with myPhone to decide whether long-press removal is
     * offered. The whole value is sent as the id in the removal request.
     */
    private String inviteId = "";
    private MyHandler myHandler;
    /**
     * This is read only when a row view is inflated, so it must be set before the list first draws
     * rows.
     */
    private boolean showChat = false;

    public SearchUserAdapter(CommunityActivity act, ArrayList<MyUserInfo> list, int flag) {
        activity = act;
        screenWidth = activity.screenWidth;
        mData = list;
        mImgvwUserIconL = activity.mImgvwMyUserIconL;
        this.myIconL = (int) (screenWidth * 0.1f);
        myPhone = activity.mUserPhone;
        this.flag = flag;
        navigationBarH = activity.navigationBarH;
        myHandler = new MyHandler(this);
    }

    /**
     * Runs on the thread whose Looper was current when the adapter was constructed. That thread
     * should be the UI thread, because this method calls notifyDataSetChanged and shows toasts.
     */
    private void handleMy(Message msg) {
        try {
            String rlt;
            switch (msg.what) {
                case MSG_TOAST:
                    rlt = (String) msg.obj;
                    MyToastUtil.showToast(activity, rlt, screenWidth);
                    break;
                case MSG_REMOVE_USR:
                    // msg.obj carries the phone of the user the server confirmed as removed.
                    String removePhoneString = String.valueOf(msg.obj);
                    // Only the first entry with a matching phone is removed. The break right after
                    // the removal stops the loop from advancing an iterator over a modified list,
                    // which would throw ConcurrentModificationException.
                    for (MyUserInfo myUserInfo : mData) {
                        if (myUserInfo.getPhone().equals(removePhoneString)) {
                            mData.remove(myUserInfo);
                            break;
                        }
                    }
                    // The list view is refreshed before the listener hears of the removal, so any
                    // listener work sees the shortened mData.
                    notifyDataSetChanged();
                    if (mRefreshUserInfoListener != null) mRefreshUserInfoListener.removeUsr(removePhoneString);
                    break;
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * This handler holds the adapter only weakly, so a message still queued does not keep a
     * discarded adapter alive. If the adapter has already been collected, the message is dropped.
     */
    private static class MyHandler extends Handler {

        private WeakReference<SearchUserAdapter> reference;

        MyHandler(SearchUserAdapter adapter) {
            reference = new WeakReference<>(adapter);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            SearchUserAdapter adapter = reference.get();
            if (adapter != null) adapter.handleMy(msg);
        }

    }

    /**
     * The listener receives the phone of each user removed through the long-press flow. It may be
     * null, in which case only the list updates.
     */
    public void setRefreshUserInfoListener(UserListDialog.RefreshUserInfoListener mRefreshUserInfoListener) {
        this.mRefreshUserInfoListener = mRefreshUserInfoListener;
    }

    public void setInviteId(String inviteId) {
        this.inviteId = inviteId;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * The value only affects views inflated after this call.
     */
    public void setShowChat(boolean showChat) {
        this.showChat = showChat;
    }

    /**
     * A view is reused only if its tag is a MyHolder. Otherwise a new row is inflated and every
     * size is computed once from screenWidth and MyApplication.appTxtSize, then stored. Per-row
     * data is bound on every call: badge, listeners, fan count, end spacer, avatar and display
     * name.
     */
    @Override
    public View getView(int position, View v, ViewGroup parent) {
        final MyUserInfo info = mData.get(position);
        MyHolder holder = null;
        if (v == null || v.getTag() == null || !(v.getTag() instanceof MyHolder)) {
            holder = new MyHolder();
            // Inflating with a null parent means the layout params come from the inflated XML
            // root's children. Those params are then overwritten with the computed sizes below.
            v = LayoutInflater.from(activity).inflate(R.layout.search_user_item, null);
            holder.lyt = v.findViewById(R.id.search_user_item_content_lyt);
            ViewGroup.MarginLayoutParams lytParams = (ViewGroup.MarginLayoutParams) holder.lyt
                    .getLayoutParams();
            lytParams.width = (int) (screenWidth * 0.85f);
            lytParams.height = (int) (screenWidth * 0.2f);
            lytParams.topMargin = 0;
            holder.lyt.setLayoutParams(lytParams);
            holder.iconImgVw = v.findViewById(R.id.search_user_item_icon);
            holder.nameTxt = v.findViewById(R.id.search_user_item_user_name);
            float nameTxtSize;
            // Text sizes are in pixels and scale with both screen width and the app text setting.
            // For example, at 1080 wide, setting 2 gives 1080×0.033 = 35.64px; any value outside 1
            // to 3 uses the largest factor.
            if (MyApplication.appTxtSize == 1) {
                nameTxtSize = screenWidth * 0.030f;
            } else if (MyApplication.appTxtSize == 2) {
                nameTxtSize = screenWidth * 0.033f;
            } else if (MyApplication.appTxtSize == 3) {
                nameTxtSize = screenWidth * 0.036f;
            } else {
                nameTxtSize = screenWidth * 0.038f;
            }
            holder.nameTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, nameTxtSize);
            holder.nameTxt.setPadding((int) (screenWidth * 0.024f), 0, 0, 0);
            int iconImgVwML = (int) (screenWidth * 0.042f);
            ViewGroup.MarginLayoutParams iconImgParams = (ViewGroup.MarginLayoutParams) holder.iconImgVw
                    .getLayoutParams();
            iconImgParams.width = myIconL;
            iconImgParams.height = myIconL;
            iconImgParams.leftMargin = iconImgVwML;
            holder.iconImgVw.setLayoutParams(iconImgParams);
            holder.iconImgVw.setPadding(6, 6, 6, 6);
            holder.verifyImg = v.findViewById(R.id.search_user_item_verified);
            int verifyImgP = (int) (screenWidth * 0.002f);
            ViewGroup.MarginLayoutParams verifyImgParams = (ViewGroup.MarginLayoutParams) holder.verifyImg.getLayoutParams();
            verifyImgParams.width = (int) (screenWidth * 0.04f);
            verifyImgParams.height = (int) (screenWidth * 0.04f);
            // The badge sits over the avatar's corner. At 1080 wide its left margin is 79 + 45 =
            // 124 pixels and its top margin is 54.
            verifyImgParams.setMargins((int) (screenWidth * 0.074f) + iconImgVwML, (int) (screenWidth * 0.05f), 0, 0);
            holder.verifyImg.setLayoutParams(verifyImgParams);
            holder.verifyImg.setPadding(verifyImgP, verifyImgP, verifyImgP, verifyImgP);
            float fansCountTxtSize;
            if (MyApplication.appTxtSize == 1) {
                fansCountTxtSize = screenWidth * 0.029f;
            } else if (MyApplication.appTxtSize == 2) {
                fansCountTxtSize = screenWidth * 0.032f;
            } else if (MyApplication.appTxtSize == 3) {
                fansCountTxtSize = screenWidth * 0.035f;
            } else {
                fansCountTxtSize = screenWidth * 0.037f;
            }
            float fansTxtSize;
            if (MyApplication.appTxtSize == 1) {
                fansTxtSize = screenWidth * 0.027f;
            } else if (MyApplication.appTxtSize == 2) {
                fansTxtSize = screenWidth * 0.030f;
            } else if (MyApplication.appTxtSize == 3) {
                fansTxtSize = screenWidth * 0.033f;
            } else {
                fansTxtSize = screenWidth * 0.036f;
            }
            holder.iconFlagTxt = v.findViewById(R.id.search_user_item_unique_icon_flag);
            holder.iconFlagTxt.setText("");
            LinearLayout fansLyt = holder.lyt.findViewById(R.id.search_user_item_fans_count_lyt);
            holder.fansCountTxt = fansLyt.findViewById(R.id.search_user_item_fans_count_txt1);
            TextView fansTxt = fansLyt.findViewById(R.id.search_user_item_fans_count_txt2);
            holder.fansCountTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, fansCountTxtSize);
            holder.fansCountTxt.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            fansTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, fansTxtSize);
            fansTxt.setPadding((int) (screenWidth * 0.005f), 0, (int) (screenWidth * 0.077), 0);

            //Chat button
            int chatBtnL = (int) (screenWidth * 0.160f);
            // At 1080 wide the button is 172 pixels square with 55 pixels of padding on each side,
            // which leaves an icon of about 62 pixels.
            int chatBtnP = (int) (chatBtnL * 0.32f);
            holder.chatImg = holder.lyt.findViewById(R.id.search_user_item_chat);
            ViewGroup.MarginLayoutParams chatBtnParams = (ViewGroup.MarginLayoutParams) holder.chatImg.getLayoutParams();
            chatBtnParams.width = chatBtnL;
            chatBtnParams.height = chatBtnL;
            chatBtnParams.rightMargin = (int) (screenWidth * 0f);
            holder.chatImg.setLayoutParams(chatBtnParams);
            holder.chatImg.setPadding(chatBtnP, chatBtnP, chatBtnP, chatBtnP);
            holder.chatImg.setImageDrawable(PressedButtonUtil.pressedButtonDrawableC(R.drawable.cmnt_chat, activity));
            holder.chatImg.setAlpha(0.6f);
            // When the chat dialog from getChatDialog(false) is already showing, neither the chat
            // button nor the fans layout is made visible here.
            if (showChat) {
                if (!activity.getChatDialog(false).isShowing()) holder.chatImg.setVisibility(View.VISIBLE);
            } else fansLyt.setVisibility(View.VISIBLE);


            holder.endVw = v.findViewById(R.id.search_user_item_end_vw);
            ViewGroup.MarginLayoutParams endVwParams = (ViewGroup.MarginLayoutParams) holder.endVw.getLayoutParams();
            // This spacer is shown only under the last row (356 pixels at 1080 wide) and leaves
            // room at the end of the list.
            endVwParams.height = (int) (screenWidth * 0.330f);
            holder.endVw.setLayoutParams(endVwParams);
            // Sizes are stored with the holder, so a recycled row keeps the text size and
            // chat-versus-fans choice from when it was inflated.
            v.setTag(holder);
        } else {
            holder = (MyHolder) v.getTag();
        }


        if(info.getIfVerify() == 1 && MyApplication.SHOW_VERIFY_FLAG){
            holder.verifyImg.setVisibility(View.VISIBLE);
        }else{
            holder.verifyImg.setVisibility(View.INVISIBLE);
        }

        // New listeners are attached on every bind, because a recycled view must act on the user
        // now at this position, not on the one it last showed.
        holder.chatImg.setOnClickListener(new ItemChatListener(info));
        holder.lyt.setOnClickListener(new ItemListener(info));
        holder.fansCountTxt.setText(NumUtil.transferToWan(info.getCareMeCount(), false));

        if (position == mData.size() - 1) holder.endVw.setVisibility(View.VISIBLE);
        else holder.endVw.setVisibility(View.GONE);

        // getIconName must not be null, because equals is called on it. When the name matches the
        // row's tag, the image already shown is kept and nothing is reloaded.
        String uniFlag = info.getIconName();
        // The tag is updated and the old image cleared before loading starts. This lets the worker
        // thread and the handler recognise whether the row still belongs to this icon.
        if (!uniFlag.equals(holder.iconFlagTxt.getText().toString())) {
            holder.iconFlagTxt.setText(uniFlag);
            holder.iconImgVw.setImageDrawable(null);
            Bitmap imgIconFromCache = null;
            try {
                // The cache key ".usrIcon" plus the icon name matches the one UsrIconRunnable
                // writes to. The cached bitmap is stored unrounded and is rounded to myIconL here.
                imgIconFromCache = HandleLocalBitmap.readImgFile(activity, ".usrIcon" + uniFlag);
            } catch (Exception ignored) {
            }
            if (imgIconFromCache != null) {
                holder.iconImgVw.setImageDrawable(PressedButtonUtil.grayButtonDrawableC(MyBitmapUtil.getRoundIcon(imgIconFromCache, myIconL), activity));
            } else {
                // The handler is created here on the UI thread, so the worker thread's message is
                // delivered back to it.
                MyIconHandler handler = new MyIconHandler(holder.iconImgVw,
                        holder.iconFlagTxt, info);
                new Thread(new UsrIconRunnable(handler, info, holder.iconFlagTxt, position)).start();
            }
        }
        // The position is passed along so that a manual reload keeps the same delay rule as the
        // automatic one.
        holder.iconImgVw.setOnClickListener(new MyIconOnClickListener(info, holder.iconImgVw, holder.iconFlagTxt, position));

        String nameInGroup = info.getNameInGroup();
        String remark = MyImageInfoHelper.getMyRemarkInfoFromLocal(activity, myPhone, info.getPhone());

        String name = info.getNickName();
        // A local remark takes priority, then the in-group name, then the nickname. Both remark
        // and nameInGroup must be non-null.
        holder.nameTxt.setText(remark.isEmpty() ? (nameInGroup.isEmpty() ? name : nameInGroup) : remark);
        String userPhone = info.getPhone();
        // The long-press listener is only set or cleared when flag is 28. In other modes it is
        // left untouched.
        if (flag == 28) {
            try {
                // Removal is offered only for other users, and only when the first 11 characters
                // of inviteId equal myPhone. An inviteId shorter than 11 characters throws inside
                // substring, and the exception is caught.
                if (!userPhone.equals(myPhone) && myPhone.equals(inviteId.substring(0, 11))) {
                    holder.lyt.setOnLongClickListener(new RemoveFromChatGroup(info));
                } else {
                    holder.lyt.setOnLongClickListener(null);
                }
            } catch (Exception ignored) {
            }
        }
        return v;
    }

    /**
     * Views are looked up once at inflation and reused on each bind through the view tag.
     */
    private final class MyHolder {
        ImageView iconImgVw, verifyImg;
        TextView iconFlagTxt, nameTxt, fansCountTxt;
        ImageView chatImg;
        RelativeLayout lyt;
        View endVw;
    }

    /**
     * Rebinds all rows after a remark changes. getView reads the remark from local storage on
     * every bind, so the new name shows.
     */
    private class MyRemarkRefresh implements UsrHomePageAdapter.RemarkRefresh {

        @Override
        public void refresh(String remark) {
            try {
                SearchUserAdapter.this.notifyDataSetChanged();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * An inner Handler created in getView or in a click on the UI thread. It applies a downloaded
     * avatar only if the row still shows the same icon name.
     */
    @SuppressLint("HandlerLeak")
    private class MyIconHandler extends Handler {
        ImageView mImgVwIcon;
        TextView mTxtUniqFlagIcon;
        MyUserInfo itemInfo;

        MyIconHandler(ImageView ivIcon, TextView txtUniqFlagIcon, MyUserInfo userInfo) {
            this.mImgVwIcon = ivIcon;
            this.mTxtUniqFlagIcon = txtUniqFlagIcon;
            this.itemInfo = userInfo;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                // The row may have been recycled for another user while the download ran.
                // Comparing the tag with this item's icon name discards such stale bitmaps.
                String rowIconName = mTxtUniqFlagIcon.getText().toString();
                if (rowIconName.equals(itemInfo.getIconName())) {
                    // An image already present, such as a cache hit from a later bind, is not
                    // replaced.
                    if (mImgVwIcon.getDrawable() == null) {
                        mImgVwIcon.setImageDrawable(PressedButtonUtil.grayButtonDrawableC((Bitmap) msg.obj, activity));
                        // Fades the new drawable's alpha from 0 to 255 over 255 milliseconds.
                        ObjectAnimator objectAnimator = ObjectAnimator.ofInt(mImgVwIcon.getDrawable(), "alpha", 0, 255);
                        objectAnimator.setDuration(255);
                        objectAnimator.start();
                    }
                }
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Opens the shared chat dialog from getChatDialog(true) for the row's user. Tapping one's own
     * row shows a toast saying chatting with oneself is not supported.
     */
    private class ItemChatListener implements View.OnClickListener {
        MyUserInfo info;

        ItemChatListener(MyUserInfo info) {
            this.info = info;
        }

        @Override
        public void onClick(View v) {
            try {
                String usrPhone = info.getPhone();
                if (!myPhone.equals(usrPhone)) {
                    ChatDialog mChatDialog = activity.getChatDialog(true);
                    mChatDialog.showDialog(info);
                } else {
                    MyToastUtil.showToast(activity, "暂不支持和自己聊天", screenWidth);
                }
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Opens the user's homepage dialog. A remark edited there triggers MyRemarkRefresh, so the
     * row's name updates.
     */
    private class ItemListener implements View.OnClickListener {
        MyUserInfo info;

        ItemListener(MyUserInfo info) {
            this.info = info;
        }

        @Override
        public void onClick(View v) {
            try {
                UserHomepageDialog mUserHomepageDialog = new UserHomepageDialog(activity, info);
                mUserHomepageDialog.setRemarkRefresh(new MyRemarkRefresh());
                mUserHomepageDialog.showDialog(UserHomepageDialog.FLAG_OTHER);
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * With no drawable, the avatar never loaded, so a tap retries the download. With an image, a
     * tap opens the user info dialog, or shows a network toast when offline.
     */
    private class MyIconOnClickListener implements View.OnClickListener {
        int position;
        MyUserInfo mInfo;
        ImageView iconImgVw;
        TextView iconFlagTxt;

        MyIconOnClickListener(MyUserInfo info, ImageView img, TextView txt, int val) {
            this.mInfo = info;
            this.iconImgVw = img;
            this.iconFlagTxt = txt;
            this.position = val;
        }

        @Override
        public void onClick(View v) {
            if (iconImgVw.getDrawable() == null) {
                MyIconHandler handler = new MyIconHandler(iconImgVw,
                        iconFlagTxt, mInfo);
                new Thread(new UsrIconRunnable(handler, mInfo, iconFlagTxt, position)).start();
            } else {
                if (MyNetWorkUtil.isNetworkAvailable(activity)) {
                    String userPhone = mInfo.getPhone();
                    String myPhone = SearchUserAdapter.this.myPhone;
                    String remark = MyImageInfoHelper.getMyRemarkInfoFromLocal(activity, myPhone, userPhone);
                    // The numeric arguments 23 and 0 are passed as given, and the remark is read
                    // fresh from local storage.
                    UsrInfoDialog mUsrInfoDialog = new UsrInfoDialog(activity, userPhone, 23, remark, 0);
                    mUsrInfoDialog.setProvinceAndCity(mInfo.getProvince(), mInfo.getCity());
                    mUsrInfoDialog.setShowChatBtn();
                    mUsrInfoDialog.showDialog();
                } else {
                    MyToastUtil.showToast(activity, activity.getString(R.string.network_unusable), screenWidth);
                }
            }
        }
    }

    /**
     * Runs off the UI thread. It downloads the avatar and hands a rounded copy to the UI through
     * the handler. The original is written to the same cache key getView reads.
     */
    private class UsrIconRunnable implements Runnable {

        private MyIconHandler mHandler;
        private MyUserInfo userInfo;
        private TextView flagText;
        private int position;

        UsrIconRunnable(MyIconHandler handler, MyUserInfo info, TextView flagText, int val) {
            this.mHandler = handler;
            this.userInfo = info;
            this.flagText = flagText;
            this.position = val;
        }

        @Override
        public void run() {
            String iconName = userInfo.getIconName();
            // Rows at position 11 and beyond wait 35 ms before checking their tag. During fast
            // scrolling, the row may be rebound by then, and the download is skipped.
            if (position > 10) SystemClock.sleep(35);
            // The tag is read after the delay, so a row rebound to another icon name skips the
            // network request.
            String rowIconName = flagText.getText().toString();
            if (iconName.equals(rowIconName) && MyNetWorkUtil.isNetworkAvailable(activity)) {
                try {
                    // Appends a suffix built from mImgvwUserIconL. For example, a value of 150
                    // gives iconUrl followed by "@s_2,w_150,h_150,f_webp,q_100".
                    String iconUrl = userInfo.getIconUrl() + "@s_2,w_" + mImgvwUserIconL + "," +
                            "h_" + mImgvwUserIconL + "," + "f_" + "webp" + ",q_100";
                    Bitmap mBmp = GetDataFromServer.getImageFromServer(iconUrl, mImgvwUserIconL);
                    if (mBmp != null) {
                        Message msg = new Message();
                        // Rounds a new mutable copy, so mBmp itself stays unrounded for the cache
                        // write below.
                        msg.obj = MyBitmapUtil.getRoundIcon(mBmp.copy(mBmp.getConfig(), true), myIconL);
                        // The message is sent before the disk write, so the row shows the icon
                        // without waiting for the cache file.
                        mHandler.sendMessage(msg);
                        HandleLocalBitmap.writeImgFile(activity, ".usrIcon" + iconName, mBmp, Bitmap.CompressFormat.WEBP);
                    }
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * Builds a bottom dialog on long press, titled with the remark or else the nickname. Its "确定"
     * option starts the removal.
     */
    private class RemoveFromChatGroup implements View.OnLongClickListener {
        MyUserInfo myContactItemInfo;

        RemoveFromChatGroup(MyUserInfo info) {
            this.myContactItemInfo = info;
        }

        @Override
        public boolean onLongClick(View v) {
            try {
                new VibratorUtil(activity).startVibrator();
                String nickName = myContactItemInfo.getNickName();
                String usrPhone = myContactItemInfo.getPhone();
                String remark = MyImageInfoHelper.getMyRemarkInfoFromLocal(activity, myPhone, usrPhone);
                View mView = LayoutInflater.from(activity).inflate(R.layout.dialog_show_options, null, true);
                int iconL = (int) (screenWidth * 0.08f);
                View icon = mView.findViewById(R.id.dialog_show_options_icon);
                ViewGroup.MarginLayoutParams iconParams = (ViewGroup.MarginLayoutParams) icon.getLayoutParams();
                iconParams.width = iconL;
                iconParams.height = iconL;
                iconParams.topMargin = (int) (screenWidth * 0.12f);
                icon.setLayoutParams(iconParams);
                icon.setBackgroundResource(R.drawable.dialog_confirm_icon);
                icon.setVisibility(View.GONE);
                int titleMT = (int) (screenWidth * 0.16f);
                int titleMB = (int) (screenWidth * 0.000f);
                TextView title = mView.findViewById(R.id.dialog_show_options_title);
                title.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.032f * screenWidth);
                title.setPadding(0, titleMT, 0, titleMB);
                title.setVisibility(View.VISIBLE);
                title.setTextColor(0xFF887755);
                // An empty remark falls back to the nickname.
                title.setText(!remark.isEmpty() ? remark : nickName);
                title.setVisibility(View.VISIBLE);
                title.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                int containerMB = (int) (screenWidth * 0.05f);
                LinearLayout container = mView.findViewById(R.id.dialog_show_options_container);
                ViewGroup.MarginLayoutParams containerParams = (ViewGroup.MarginLayoutParams) container.getLayoutParams();
                containerParams.setMargins(0, 0, 0, containerMB);
                container.setLayoutParams(containerParams);
                Dialog mDialog = new Dialog(activity, R.style.bottom_dialog);
                int p1 = (int) (screenWidth * 0.065f);
                int p2 = (int) (screenWidth * 0.020f);
                TextView textView = new TextView(activity);
                textView.setTextColor(0xFF888888);
                textView.setPadding(0, p1, 0, p2);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.032f * screenWidth);
                textView.setGravity(Gravity.CENTER);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                textView.setLayoutParams(params);
                // The pronoun in the prompt depends on getSex: "1" and "2" pick the two gendered
                // forms, and any other value, including null, keeps "ta".
                String heOrSheStr = "ta";
                String sexStr = myContactItemInfo.getSex();
                if ("1".equals(sexStr)) {
                    heOrSheStr = "他";
                } else if ("2".equals(sexStr)) {
                    heOrSheStr = "她";
                }
                textView.setText("将" + heOrSheStr + "移出群聊");
                textView.setAlpha(0.8f);
                container.addView(textView);
                p1 = (int) (screenWidth * 0.07f);
                p2 = (int) (screenWidth * 0.11f);
                TextView textView1 = new TextView(activity);
                textView1.setTextColor(0xFF333333);
                textView1.setPadding(0, p1, 0, p2);
                textView1.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.033f * screenWidth);
                textView1.setGravity(Gravity.CENTER);
                LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                textView1.setLayoutParams(params1);
                textView1.setText("确定");
                textView1.setAlpha(0.8f);
                textView1.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                // The dialog is passed to the listener so it can be dismissed before the request
                // starts.
                textView1.setOnClickListener(new RemoveApplyingUsrListener(mDialog, usrPhone));
                container.addView(textView1);
                mDialog.setContentView(mView);
                mDialog.setCanceledOnTouchOutside(true);
                mDialog.setCancelable(true);
                mDialog.show();
                Window w = mDialog.getWindow();
                WindowManager.LayoutParams lp = w.getAttributes();
                lp.width = (int) (1f * screenWidth);
                // The window spans the full screen width and sits at the bottom.
                lp.gravity = Gravity.BOTTOM;
                w.setAttributes(lp);
                // On Lollipop and later the window draws under a translucent navigation bar. The
                // container's bottom margin grows by navigationBarH so the options stay above the
                // bar.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    try {
                        w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                        w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                        w.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
                        w.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                        containerParams.setMargins(0, 0, 0, navigationBarH + containerMB);
                        container.setLayoutParams(containerParams);
                    } catch (Exception ignored) {
                    }
                }
                w.setWindowAnimations(R.style.dialogWindowAnim3);
            } catch (Exception ignored) {
            }
            // Returning true consumes the long press, so the row's click listener does not also
            // open the homepage.
            return true;
        }
    }

    /**
     * Dismisses the confirm dialog and runs the removal request on a new thread. It does nothing
     * if the dialog reference is null.
     */
    private class RemoveApplyingUsrListener implements View.OnClickListener {

        private Dialog mDialog;
        private String obPhone;

        RemoveApplyingUsrListener(Dialog dialog, String str) {
            this.mDialog = dialog;
            this.obPhone = str;
        }

        @Override
        public void onClick(View v) {
            try {
                if (this.mDialog != null) {
                    this.mDialog.dismiss();
                    new Thread(new RemoveApplyingUsrRunnable(obPhone)).start();
                }
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Sends the removal request with myPhone, a security key made from it, inviteId and the target
     * phone. The result is read from the "status" field of the "agreeToJoinActivity" object.
     */
    private class RemoveApplyingUsrRunnable implements Runnable {

        private String usrPhone;

        RemoveApplyingUsrRunnable(String str) {
            this.usrPhone = str;
        }

        @Override
        public void run() {
            try {
                // The request runs on a worker thread, so any list change must return through
                // myHandler rather than touching mData here.
                String strUrl = "https://app-server.example/memory/agree?phone=" + myPhone +
                        "&security=" + MyAppSecurityUtil.createSecurityKey(myPhone) +
                        "&id=" + inviteId + "&obphone=" + usrPhone + "&flag=2";
                String resultJson = GetDataFromServer.getAesStringFromServer(strUrl);
                JSONObject jsonObject = new JSONObject(resultJson);
                JSONObject agreeJsonObject = (JSONObject) jsonObject.get("agreeToJoinActivity");
                String status = agreeJsonObject.getString("status");
                // Status "5000" removes the user from the list through MSG_REMOVE_USR, then
                // notifies others over the activity's socket client. Status "5005" shows the
                // activity_past message. Any other status, and any parse or network failure,
                // leaves the list unchanged with no message.
                if ("5000".equals(status)) {
                    Message msg = new Message();
                    msg.obj = usrPhone;
                    msg.what = MSG_REMOVE_USR;
                    myHandler.sendMessage(msg);
                    // The same flag that enables long-press removal in getView chooses the group
                    // notice (28) over the activity notice (any other value).
                    if (flag != 28) {
                        activity.mySocketClient.notifyOthersBeRemovedFromActivity(usrPhone);
                    } else {
                        activity.mySocketClient.notifyOthersBeRemovedFromGroup(usrPhone);
                    }
                } else if ("5005".equals(status)) {
                    Message msg = new Message();
                    msg.what = MSG_TOAST;
                    msg.obj = activity.getString(R.string.activity_past);
                    myHandler.sendMessage(msg);
                }
            } catch (Exception ignored) {
            }
        }
    }
}
