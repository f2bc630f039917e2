/*
 * Builds and shows a share dialog pinned to the bottom of the screen that lists chat users, with
 * the content to share passed in through setters before showDialog runs. showDialog inflates the
 * layout, sizes every view from the activity's screen width, and gets the user list: it loads it
 * from ChatInfoLocalHelper, or keeps the list given to setEventData. It then hands that list and
 * all share fields to a ShareChatUsrAdapter. The dialog closes through the adapter's
 * ShareChatListener, a pull on the list, or a fast downward swipe over the empty view. The global
 * MyApplication.isShowingDialog flag keeps a second dialog from opening while one is shown.
 */
package com.community.chat;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.community.appointment.MyActivityInfo;
import com.community.appointment.MyPoiItem;
import com.my.control.PullRefreshLinearLayout;
import com.my.other.MyOnScrollBufferAnimListener;
import com.melvitro.memory.CommunityActivity;
import com.melvitro.memory.MyApplication;
import com.melvitro.memory.R;

import java.util.concurrent.CopyOnWriteArrayList;

public class ShareChatListSemiDialog {
    /**
     * The flag field chooses where the list comes from: FLAG_CHAT_AND_GROUP loads it inside
     * showDialog, and FLAG_EVENT keeps the list given to setEventData.
     */
    public static final int FLAG_CHAT_AND_GROUP = 0b01;
    public static final int FLAG_EVENT = 0b10;
    private CommunityActivity mActivity;
    private Dialog mDialog;
    /**
     * These sizes are copied once in the constructor, and each dimension in showDialog is a
     * fraction of screenWidth.
     */
    private int screenWidth, screenHeight, titleH, titleMarginTop, navigationBarH;
    private RelativeLayout noUserTotalLyt;
    private Bitmap bmp = null;
    /**
     * In showDialog this picks which flags go to getChatUserInfo, and it is also passed on to the
     * adapter; the default 0 takes the branch with all flags false.
     */
    private int contentType = 0;
    private MyPoiItem mPoiItem = null;
    private ChatInfo mChatInfo = null;
    private MyActivityInfo myActivityInfo = null;
    private String imgName = "",webUrl="",usrPhone="";
    private String myPhone;
    /**
     * In chat mode this list is passed to getChatUserInfo and replaced by what it returns; in
     * event mode it is used as given.
     */
    private CopyOnWriteArrayList<ChatUserInfo> mListVwData = new CopyOnWriteArrayList<>();
    private int flag = FLAG_CHAT_AND_GROUP;
    private String titleStr = "",emptyDesc="";

    /**
     * Its body is empty, so dismissing the dialog leaves mDialog and the other fields of this
     * class as they are.
     */
    private class MyDismiss implements DialogInterface.OnDismissListener {
        @Override
        public void onDismiss(DialogInterface dialog) {
        }
    }

    /**
     * Handed to ShareChatUsrAdapter; the implementation below closes the dialog.
     */
    public interface ShareChatListener{
        public void finish();
    }

    private class MyShareChatListener implements ShareChatListener{
        @Override
        public void finish() {
            // Nulling mDialog after dismiss makes a second finish call do nothing, and any
            // exception from dismiss is swallowed.
            try{
                if(mDialog != null){
                    mDialog.dismiss();
                    mDialog = null;
                }
            }catch (Exception e){
            }
        }
    }

    /**
     * The sizes and the user phone are read from the activity only here, so later changes in the
     * activity do not reach this instance.
     */
    public ShareChatListSemiDialog(CommunityActivity mActivity){
        this.mActivity = mActivity;
        screenWidth = mActivity.screenWidth;
        titleH = mActivity.titleH;
        screenHeight = mActivity.screenHeight;
        titleMarginTop = mActivity.titleMarginTop;
        myPhone = mActivity.mUserPhone;
        navigationBarH = mActivity.navigationBarH;
    }

    public void setBitmap(Bitmap bmp){
        this.bmp = bmp;
    }
    public void setContentType(int contentType){
        this.contentType = contentType;
    }
    public void setPoiInfo(MyPoiItem mPoiItem){
        this.mPoiItem = mPoiItem;
    }
    public void setChatInfo(ChatInfo mChatInfo){
        this.mChatInfo = mChatInfo;
    }
    public void setEventInfo(MyActivityInfo myActivityInfo){
        this.myActivityInfo = myActivityInfo;
    }
    public void setImgName(String imgName){
        this.imgName = imgName;
    }
    public void setWebUrl(String webUrl){
        this.webUrl = webUrl;
    }
    public void setUsrPhone(String usrPhone){
        this.usrPhone = usrPhone;
    }
    /**
     * Switches flag to FLAG_EVENT, so showDialog shows this list as it is and skips loading chats;
     * no setter switches the flag back.
     */
    public void setEventData(CopyOnWriteArrayList<ChatUserInfo> mListVwData){
        this.mListVwData = mListVwData;
        flag = FLAG_EVENT;
    }
    /**
     * An empty title keeps the text from the layout, and setEmptyDesc works the same way for the
     * empty-list text.
     */
    public void setTitleStr(String titleStr){
        this.titleStr = titleStr;
    }
    public void setEmptyDesc(String emptyDesc){
        this.emptyDesc = emptyDesc;
    }

    /**
     * Does nothing while MyApplication.isShowingDialog is true. The flag is set here and a timer
     * task is scheduled 333 ms later. Any exception clears the flag and ends the call with no dialog.
     */
    public void showDialog(){
        try{
            if(!MyApplication.isShowingDialog){
                MyApplication.isShowingDialog = true;
                int addHeightForLongPhone;
                int dialogH;
                dialogH = (int) (1.66F * screenWidth) + navigationBarH;
                // Worked example with screenWidth 1080, navigationBarH 126 and screenHeight 2340:
                // 1792 + 126 = 1918, capped at 2340 - 324 = 2016, so dialogH is 1918. The cap
                // leaves at least 0.3 of the screen width free above the dialog.
                dialogH = Math.min(screenHeight - (int) (0.3F * screenWidth),dialogH);
                LayoutInflater inflater = LayoutInflater.from(mActivity);
                View mView = inflater.inflate(R.layout.usr_chat_list_semi_dialog, null, true);
                TextView mTxtTitle = (TextView)mView.findViewById(R.id.chat_usr_list_semi_dialog_title_txt);
                // Text size is set in raw pixels in proportion to the width, for example 0.033 *
                // 1080 gives about 35.6 px.
                mTxtTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX,0.033F * screenWidth);
                mTxtTitle.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                mTxtTitle.setPadding(0,(int) (0.088F*screenWidth),0,0);
                mTxtTitle.setTextColor(0xff666666);
                if(!titleStr.isEmpty()){
                    mTxtTitle.setText(titleStr);
                }
                boolean withAssistant;
                RelativeLayout mainLyt = (RelativeLayout) mView.findViewById(R.id.chat_usr_list_semi_dialog_main_lyt);
                ViewGroup.MarginLayoutParams mainLytParams = (ViewGroup.MarginLayoutParams)mainLyt.getLayoutParams();
                mainLytParams.topMargin = (int) (0.066F*screenWidth);
                mainLyt.setLayoutParams(mainLytParams);

                PullRefreshLinearLayout mPullLyt = (PullRefreshLinearLayout) mainLyt.findViewById(R.id.chat_usr_list_semi_dialog_scroll);
                mPullLyt.setOnRefreshListener(new MyPullToRefreshListener());
                addHeightForLongPhone = (int) (0.15F*screenWidth);
                // The height passed to setHeadMode is the dialog height plus 0.15 of the width, so
                // with a width of 1080 it is 162 px taller than the window.
                int mListViewH = dialogH + addHeightForLongPhone;
                mPullLyt.setHideHeaderHeight((int)(0.02F*screenWidth));
                mPullLyt.setOptimizePullFeel(false);
                mPullLyt.setLoadingIconResource(R.drawable.empty);
                mPullLyt.setHeadMode(5, screenWidth, mListViewH);
                mPullLyt.setIfPopBack(false);

                // list
                if(flag == FLAG_CHAT_AND_GROUP){
                    // Types in this set pass true as the first and third flag. Of these, 4, 1, 5
                    // and 50 also pass withAssistant as true, so for example 12 gives (true,
                    // false, true) and 4 gives (true, true, true). Any other type passes all three
                    // as false.
                    if(contentType  == 10 || contentType  == 11 ||
                            contentType  == 12 || contentType  == 4 ||
                            contentType  == 1 || contentType  == 13 ||
                            contentType  == 14 || contentType  == 5 ||
                            contentType  == 8 || contentType  == 15
                            ||contentType  == 50 ||contentType  == 16 ||contentType  == 17){
                        withAssistant = false;
                        if(contentType == 4 || contentType == 1 ||
                                contentType == 5 ||contentType  == 50){
                            withAssistant = true;
                        }
                        mListVwData = ChatInfoLocalHelper.getChatUserInfo(mActivity, myPhone, mListVwData, true, withAssistant,true);
                    }else{
                        mListVwData = ChatInfoLocalHelper.getChatUserInfo(mActivity, myPhone, mListVwData, false, false,false);
                    }
                }
                // The adapter gets every share field and the closing listener before setAdapter is
                // called.
                ShareChatUsrAdapter mLstVwAdapter = new ShareChatUsrAdapter(mActivity, mListVwData);
                mLstVwAdapter.setShareChatListener(new MyShareChatListener());
                mLstVwAdapter.setContentType(contentType);
                mLstVwAdapter.setImgName(imgName);
                mLstVwAdapter.setWebUrl(webUrl);
                mLstVwAdapter.setPoiInfo(mPoiItem);
                mLstVwAdapter.setUsrPhone(usrPhone);
                mLstVwAdapter.setEventInfo(myActivityInfo);
                mLstVwAdapter.setChatInfo(mChatInfo);
                mLstVwAdapter.setBitmap(bmp);
                ListView mListView = (ListView) mPullLyt.findViewById(R.id.chat_usr_list_semi_dialog_listview);
                mListView.setAdapter(mLstVwAdapter);
                mListView.setDividerHeight(0);
                mListView.setOnScrollListener(new MyOnScrollBufferAnimListener(mPullLyt));

                //no content
                int noUserImgL,noUserImgMB;
                noUserTotalLyt = (RelativeLayout)mView.findViewById(R.id.chat_usr_list_semi_dialog_no_user_total_lyt);
                LinearLayout noUserLyt = (LinearLayout)noUserTotalLyt.findViewById(R.id.chat_usr_list_semi_dialog_no_user_lyt);
                noUserImgL = (int)(0.14F*screenWidth);
                noUserImgMB=(int)(0.025F*screenWidth);
                ImageView noUserImg = (ImageView)noUserLyt.findViewById(R.id.chat_usr_list_semi_dialog_no_user_imgvw);
                ViewGroup.MarginLayoutParams noUserImgParams= (ViewGroup.MarginLayoutParams)noUserImg.getLayoutParams();
                noUserImgParams.width = noUserImgL;
                noUserImgParams.height = noUserImgL;
                noUserImgParams.bottomMargin = noUserImgMB;
                noUserImg.setLayoutParams(noUserImgParams);

                TextView noUserTx = (TextView)noUserLyt.findViewById(R.id.chat_usr_list_semi_dialog_no_user_txt);
                noUserTx.setTextSize(TypedValue.COMPLEX_UNIT_PX,0.033F*screenWidth);
                if(!emptyDesc.isEmpty()){
                    noUserTx.setText(emptyDesc);
                }

                // set show
                if(!mListVwData.isEmpty()){
                    noUserTotalLyt.setVisibility(View.INVISIBLE);
                    mPullLyt.setVisibility(View.VISIBLE);
                }else{
                    noUserTotalLyt.setVisibility(View.VISIBLE);
                    mPullLyt.setVisibility(View.INVISIBLE);
                }

                // window
                mDialog = new Dialog(mActivity, R.style.bottom_dialog);
                mDialog.setContentView(mView);
                mDialog.setOnDismissListener(new MyDismiss());
                mDialog.setCanceledOnTouchOutside(true);
                mDialog.setCancelable(true);
                mDialog.show();
                // The swipe-to-close listener sits only on the empty view; on the list, a pull
                // does the closing instead.
                noUserTotalLyt.setOnTouchListener(new MyVwTouchListener(mDialog));
                // Size and gravity are applied to the window of the shown dialog: full screen
                // width, dialogH tall, and pinned to the bottom.
                Window w = mDialog.getWindow();
                WindowManager.LayoutParams lp = w.getAttributes();
                lp.width = screenWidth;
                lp.height = dialogH;
                lp.gravity = Gravity.BOTTOM;
                w.setAttributes(lp);
                try{
                    // On API 21 and up, the window draws its own system bar backgrounds with light
                    // status bar icons and lays out under the bars. Because the navigation bar is
                    // translucent, the empty text gets bottom padding equal to its height. Errors
                    // here are swallowed, so the dialog stays open.
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                        // clear FLAG_TRANSLUCENT_STATUS flag:
                        w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                        w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                        w.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR |
                                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                        w.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                        noUserTx.setPadding(0,0,0,navigationBarH);
                    }
                }catch (Exception e){ }
                w.setWindowAnimations(R.style.dialogWindowAnim3);

                MyApplication.SHOW_DIALOG_FLAG_TIMER.schedule(new MyApplication.SetShowDialogFlagTimeTask(), 333);
            }
        }catch (Exception e){
            MyApplication.isShowingDialog = false;
        }
    }

    /**
     * The pull-to-refresh gesture works as a pull-down-to-close: onRefresh dismisses the dialog
     * and the other callbacks do nothing. Unlike finish, it does not null mDialog.
     */
    private class MyPullToRefreshListener implements PullRefreshLinearLayout.PullToRefreshListener {
        @Override
        public void onRefresh() {
            try{
                if(mDialog != null){
                    mDialog.dismiss();
                }
            }catch (Exception e){
            }
        }

        @Override
        public void onTouchDown() {

        }

        @Override
        public void onTouchUp() {

        }

        @Override
        public void onStop() {

        }

        @Override
        public void onTouchMove(MotionEvent ev) {

        }
    }

    // dismisses the dialog on a quick downward swipe over the empty view
    private class MyVwTouchListener implements View.OnTouchListener {
        /**
         * This is the listener's own copy of the dialog, so nulling it here leaves the outer
         * mDialog unchanged.
         */
        Dialog mDialog = null;
        private long touchDownTs;
        private float downX=0, upX=0, downY=0, upY=0;

        MyVwTouchListener(Dialog mDialog){
            this.mDialog = mDialog;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            boolean bUp2Down;
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    touchDownTs = System.currentTimeMillis();
                    downY = event.getRawY();
                    downX = event.getRawX();
                    break;
                case MotionEvent.ACTION_UP:
                    try{
                        long nowTs = System.currentTimeMillis();
                        upY = event.getRawY();
                        upX = event.getRawX();
                        // With a width of 1080, the downward move has to exceed the sideways move
                        // plus 54 px and also exceed 129.6 px. For example, 200 px down and 30 px
                        // sideways passes, since 200 > 84 and 200 > 129.6.
                        bUp2Down = Math.abs(upY - downY)>Math.abs(upX - downX)+screenWidth*0.05F && (upY - downY)> screenWidth*0.12F;
                        if(bUp2Down){
                            // Only swipes shorter than 480 ms from down to up close the dialog,
                            // and nulling the copy stops a second dismiss.
                            if(nowTs - touchDownTs < 480 && mDialog !=null){
                                mDialog.dismiss();
                                mDialog = null;
                            }
                        }
                    }catch (Exception e){ }
                    break;
            }
            // The event is never consumed here, so the view's own touch handling still runs.
            return false;
        }
    }
}
