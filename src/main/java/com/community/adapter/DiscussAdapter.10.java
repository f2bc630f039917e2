package com.community.adapter;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.community.appointment.DestinationMapDialog;
import com.community.appointment.ShowActivityAdressDetail;
import com.community.chat.ChatImgBigDialog;
import com.community.dialog.UsrInfoDialog;
import com.community.other.DiscussItemInfo;
import com.community.other.MyCommunityItemInfo;
import com.my.other.EmojiUtil;
import com.my.other.MyVwTouchListener;
import com.my.other.VibratorUtil;
import com.melvitro.memory.CommunityActivity;
import com.melvitro.memory.MyApplication;
import com.melvitro.memory.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * List adapter over mData, one DiscussItemInfo per row, for the discussions under imgInfoData. Its
 * runnables and handlers are static nested classes that hold the adapter only through a
 * WeakReference.
 */
public class DiscussAdapter extends BaseAdapter{

    private CommunityActivity mCommunityActivity;
    private int navigationBarH;

    boolean openImgLock =false;

    private Dialog editLytDialog;
    private LinearLayout emojiLyt;
    private EditText mEditDiscussText;

    private String myPhoneStr;
    private MyCommunityItemInfo imgInfoData;

    private int screenWidth;
    private ArrayList <DiscussItemInfo> mData;
    private View disscussDialogView;

    /**
     * 以弱引用持有adapter，防止内存泄露
     */
    private static class MyCmnyLstvwItmHandler extends Handler {
        ImageView mImgVwFilm;
        DiscussItemInfo itemInfo;
        private WeakReference<DiscussAdapter> reference;

        MyCmnyLstvwItmHandler(ImageView ivFilm,DiscussItemInfo info,DiscussAdapter adapter){
            mImgVwFilm=ivFilm;
            itemInfo=info;
            reference=new WeakReference<>(adapter);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            DiscussAdapter adapter=reference.get();
            // A message that arrives after the adapter has been collected is dropped without any
            // effect.
            if(adapter!=null){
                adapter.handleMyCmnyLstvwItm(mImgVwFilm,itemInfo,msg);
            }
        }
    }

    /**
     * Carries a row image request with the view sizes captured when the runnable is built.
     */
    private static class MyFilmRunnable implements Runnable{
        int mImgVwH;
        int mImgVwW;
        DiscussItemInfo discussItemInfo;
        private MyCmnyLstvwItmHandler mHandler;
        private WeakReference<DiscussAdapter> reference;

        MyFilmRunnable(MyCmnyLstvwItmHandler h,DiscussItemInfo info,int ivW,int ivH,DiscussAdapter adapter){
            mHandler=h;
            discussItemInfo=info;
            mImgVwW=ivW;
            mImgVwH=ivH;
            reference=new WeakReference<>(adapter);
        }
        @Override
        public void run() {
            // runGetImg takes height before width, the reverse of this constructor's order, so
            // keep the swap if either signature changes.
            reference.get().runGetImg(mHandler,discussItemInfo,mImgVwH,mImgVwW);
        }
    }

    /**
     * 定义控件集合，用来缓存控件
     */
    private final class MyDiscussHolder {
        //头像
        public ImageView iconImgVw;
        public TextView userNameTxt;
        public TextView timeTxt;
        public TextView contentTxt;
        public TextView authorFlagTxt;
        public TextView authorLikeFlagTxt;
        public LinearLayout discussImgLyt;
        public LinearLayout hintLyt;
        public ImageView discussImg;
        public View hintImg;
        public LinearLayout replyLyt;
        //为该帖子回复的btn
        public TextView replyDiscussBtn;
        //为该帖子上传图片的btn
        public TextView replyDiscussImgBtn;

        public ImageButton chatUsrBtn;
        public ImageButton likeBtn;
        public ImageView verifyImg;

        public LinearLayout locationLyt;
        public TextView locationTxt;
        public ImageView locationIcon;

        public LinearLayout allLyt;
        public View bottomView;
        /**
         * 回复评论
         */
        //回复文本以及相关
        public TextView replyUsrNameTxt;
        public TextView replyAuthorFlagTxt;
        public TextView replyContentTxt;
        public TextView replyTimeTxt;
        public TextView showMoreReplyTxt;

        public boolean isEnd=false;

        public int type=-1;
        public int ifILike=-1;
        public int discussID=-1;
        public int likeCount=-1;
        public int replyCount=-1;
    }

    /**
     * 以弱引用持有adapter，避免内存泄漏
     */
    private static class MyHanldler extends Handler {
        private WeakReference<DiscussAdapter> reference;

        MyHanldler(DiscussAdapter adapter){
            reference=new WeakReference<>(adapter);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            DiscussAdapter adapter=reference.get();
            if(adapter!=null){
                adapter.handleMy(msg);
            }
        }
    }

    /**
     * 加载评论图片的handler，以弱引用持有adapter，避免内存泄漏
     */
    private static class MyDiscussImgHandler extends Handler {
        ImageView mImageView;
        private String imgUrl;
        private WeakReference<DiscussAdapter> reference;

        MyDiscussImgHandler(ImageView imgVw,DiscussAdapter mDiscussAdapter,String url){
            mImageView=imgVw;
            imgUrl=url;
            reference=new WeakReference<DiscussAdapter>(mDiscussAdapter);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            DiscussAdapter mDiscussAdapter=reference.get();
            if(mDiscussAdapter!=null){
                mDiscussAdapter.handleDiscussImg(mImageView,imgUrl,msg);
            }
        }
    }

    /**
     * 删除回复的handler，以弱引用持有adapter，防止内存泄露
     */
    private static class MyDeleteReplyHanldler extends Handler {
        private MyReplyAdapter myReplyAdapter=null;
        private WeakReference<DiscussAdapter> reference;

        /**
         * This setter is the only place that creates the weak reference, so it must run before any
         * message reaches handleMessage.
         */
        public void setMyReplyAdapter(MyReplyAdapter myReplyAdapter,DiscussAdapter adapter) {
            this.myReplyAdapter = myReplyAdapter;
            reference=new WeakReference<>(adapter);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            DiscussAdapter adapter=reference.get();
            if(adapter!=null){
                adapter.handleDeleteReply(myReplyAdapter,msg);
            }
        }
    }

    private static class MyGetReplyHanldler extends Handler {
        private MyReplyAdapter myReplyAdapter;
        private WeakReference<DiscussAdapter> reference;

        MyGetReplyHanldler(MyReplyAdapter myReplyAdapter,DiscussAdapter adapter){
            this.myReplyAdapter=myReplyAdapter;
            reference=new WeakReference<>(adapter);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            DiscussAdapter adapter=reference.get();
            if(adapter!=null){
                adapter.handleGetReply(myReplyAdapter,msg);
            }
        }
    }

    @TargetApi(21)
    private class ItemLongListener implements View.OnLongClickListener{
        private int discussID;
        private String phoneWhoDiscuss;
        private int position;

        ItemLongListener(int dID,String phone,int pos){
            discussID=dID;
            phoneWhoDiscuss=phone;
            position=pos;
        }

        @Override
        public boolean onLongClick(View v) {
            // The row is looked up by position when the long press happens, so position must still
            // match mData. discussID and phoneWhoDiscuss were captured at bind time instead.
            DiscussItemInfo mDiscussItemInfo=mData.get(position);
            String discussContent=mDiscussItemInfo.getDiscussContent();
            LayoutInflater inflater = LayoutInflater.from(mCommunityActivity);
            View mView = inflater.inflate(R.layout.dialog_show_options,null, true);
            // Margins scale with screen width. At 1080 px wide the top margin is 95 px and the
            // bottom margin 108 px.
            int containerMT=(int)(screenWidth*0.088f);
            int containerMB=(int)(screenWidth*0.1f);
            LinearLayout container=(LinearLayout) mView.findViewById(R.id.dialog_show_options_container);
            ViewGroup.MarginLayoutParams containerMP = (ViewGroup.MarginLayoutParams) container.getLayoutParams();
            containerMP.setMargins(0,containerMT,0,containerMB);
            container.setLayoutParams(containerMP);
            Dialog mDialog = new Dialog(mCommunityActivity, R.style.bottom_dialog);
            MyVwTouchListener touchListener=new MyVwTouchListener(mDialog, screenWidth);
            mView.setOnTouchListener(touchListener);
            container.setOnTouchListener(touchListener);
            container.setClickable(true);
            mView.setClickable(true);

            float txtSize;
            // There is one tier for each appTxtSize from 1 to 3, and any other value gets the
            // largest. For example, 1080 px and setting 2 give 37.8 px.
            if(MyApplication.appTxtSize==1){
                txtSize=screenWidth*0.033f;
            }
            else if(MyApplication.appTxtSize==2){
                txtSize=screenWidth*0.035f;
            }
            else if(MyApplication.appTxtSize==3){
                txtSize=screenWidth*0.037f;
            }
            else{
                txtSize=screenWidth*0.038f;
            }
            int pad=(int)(screenWidth*0.045f);
            // Empty content shows neither the preview title nor the copy option.
            if(!discussContent.isEmpty()) {
                TextView title = new TextView(mCommunityActivity);
                float subTxtSize;
                if (MyApplication.appTxtSize == 1) {
                    subTxtSize = screenWidth * 0.031f;
                } else if (MyApplication.appTxtSize == 2) {
                    subTxtSize = screenWidth * 0.0335f;
                } else if (MyApplication.appTxtSize == 3) {
                    subTxtSize = screenWidth * 0.036f;
                } else {
                    subTxtSize = screenWidth * 0.038f;
                }
                title.setTextSize(TypedValue.COMPLEX_UNIT_PX, subTxtSize);

                int i = (int) (screenWidth * 0.04f);
                int i1 = (int) (screenWidth * 0.033f);
                int titleTxtMW = (int) (screenWidth * 0.18f);
                LinearLayout.LayoutParams titleTxtParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                titleTxtParams.gravity = Gravity.CENTER_HORIZONTAL;
                titleTxtParams.setMargins(titleTxtMW, pad, titleTxtMW, (int) (screenWidth * 0.05f));
                title.setLayoutParams(titleTxtParams);
                // The preview is capped at five lines and ends with an ellipsis.
                title.setMaxLines(5);
                title.setEllipsize(TextUtils.TruncateAt.END);

                title.setGravity(Gravity.LEFT);
                title.setText(discussContent);
                title.setTextColor(Color.GRAY);
                title.setLineSpacing(screenWidth * 0.018f, 1.0f);
                title.setOnTouchListener(touchListener);
                title.setClickable(true);
                container.addView(title);
            }

            if(!discussContent.isEmpty()) {
                //添加复制评论文本
                TextView deleteTxt = new TextView(mCommunityActivity);
                deleteTxt.setTextColor(Color.parseColor("#333333"));
                deleteTxt.setPadding(0, pad, 0, pad);
                deleteTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize);
                deleteTxt.setGravity(Gravity.CENTER);
                LinearLayout.LayoutParams deleteParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                deleteTxt.setLayoutParams(deleteParams);
                deleteTxt.setText(mCommunityActivity.getString(R.string.copy_discuss));
                container.addView(deleteTxt);
                deleteTxt.setOnClickListener(new CopyListener(mDialog, mDiscussItemInfo.getDiscussContent()));
                deleteTxt.setAlpha(0.8f);
                deleteTxt.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                deleteTxt.setOnTouchListener(touchListener);
            }

            // Delete is offered to the discussion's author and to the owner of the post in
            // imgInfoData. If neither holds and the content is empty, the dialog opens with no
            // option in it.
            if(myPhoneStr.equals(phoneWhoDiscuss) || myPhoneStr.equals(imgInfoData.getPhone())) {
                //添加删除发帖文本
                TextView deleteTxt = new TextView(mCommunityActivity);
                ColorStateList csl = mCommunityActivity.getResources().getColorStateList(R.drawable.dialog_discuss_delete_txt);
                deleteTxt.setTextColor(csl);
                deleteTxt.setPadding(0, pad, 0, pad);
                deleteTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize);
                deleteTxt.setGravity(Gravity.CENTER);
                LinearLayout.LayoutParams deleteParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                deleteTxt.setLayoutParams(deleteParams);
                deleteTxt.setText(mCommunityActivity.getString(R.string.delete_discuss));
                container.addView(deleteTxt);
                deleteTxt.setOnClickListener(new DeleteListener(mDialog, discussID, position));
                deleteTxt.setAlpha(0.8f);
                deleteTxt.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                deleteTxt.setOnTouchListener(touchListener);
            }

            mDialog.setContentView(mView);
            mDialog.setCanceledOnTouchOutside(true);
            mDialog.setCancelable(true);
            mDialog.show();
            Window w =mDialog.getWindow();
            WindowManager.LayoutParams lp = w.getAttributes();
            // The dialog spans the full screen width and is anchored to the bottom edge.
            lp.width=(int)(screenWidth*1.0f);
            lp.gravity=Gravity.BOTTOM;
            w.setAttributes(lp);

            // setStatusBarColor needs API 21, which this check and @TargetApi(21) guard.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                try {
                    w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                    w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    w.setStatusBarColor(Color.TRANSPARENT);
                    w.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                    w.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                    // With a translucent navigation bar the dialog draws behind the bar, so the
                    // bar height is added to the bottom margin, for example 108 px plus
                    // navigationBarH. Any exception here is ignored and the dialog keeps the
                    // margins set above.
                    containerMP.setMargins(0,containerMT,0,navigationBarH+containerMB);
                    container.setLayoutParams(containerMP);
                }catch(Exception e){
                }
            }

            w.setWindowAnimations(R.style.dialogWindowAnim3);
            // Returning true consumes the long press, so no click fires after it.
            return true;
        }
    }

    /**
     * 加载列表项里的头像
     */
    private static class MyIconHandler extends Handler {
        private ImageView iconImg;
        private String iconName;
        private WeakReference<DiscussAdapter> reference;

        MyIconHandler(ImageView icon, String name,DiscussAdapter adapter){
            iconImg=icon;
            iconName=name;
            reference=new WeakReference<>(adapter);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            DiscussAdapter adapter=reference.get();
            if(adapter!=null){
                adapter.handleMyIcon(iconImg,iconName,msg);
            }
        }
    }

    /**
     * 设置显示用户信息dialog中用户头像的handler
     */
    private static class MyIconDialogHandler extends Handler{
        private ImageView iconImg;
        private WeakReference<DiscussAdapter> reference;

        MyIconDialogHandler(ImageView icon,DiscussAdapter adapter){
            iconImg=icon;
            reference=new WeakReference<>(adapter);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            DiscussAdapter adapter=reference.get();
            if(adapter!=null){
                adapter.handleIconDialog(iconImg,msg);
            }
        }
    }

    private class LocationClickListener implements View.OnClickListener{
        DiscussItemInfo mDiscussItemInfo;

        LocationClickListener(DiscussItemInfo discussItemInfo){
            mDiscussItemInfo=discussItemInfo;
        }

        @Override
        public void onClick(View v) {
            try {
                new VibratorUtil(mCommunityActivity).startVibrator();
                String poiIdGaode = mDiscussItemInfo.getPoiIdGaode();
                // A POI id found in the activity's recommended list opens the address detail by id
                // alone, with zero coordinates and an empty name. Anything else opens the map at
                // the stored coordinates. A null id throws into the catch and nothing opens,
                // though the vibration has already run.
                if(!poiIdGaode.isEmpty() && mCommunityActivity.getRecommendPoiGaodeIdList().contains(poiIdGaode)) {
                    ShowActivityAdressDetail mShowActivityAdressDetail = new ShowActivityAdressDetail(mCommunityActivity);
                    mShowActivityAdressDetail.showDetail(0.0d, 0.0d, "", 0, poiIdGaode);
                }else {
                    DestinationMapDialog mDestinationMapDialog = new DestinationMapDialog(mCommunityActivity);
                    SubViewDismissListener subViewDismissListener = new SubViewDismissListener();
                    mDestinationMapDialog.setDismissListener(subViewDismissListener);
                    mDestinationMapDialog.showDialog(mDiscussItemInfo.getLatitude(), mDiscussItemInfo.getLongitude(), 6, mDiscussItemInfo.getLocationDesc(), mDiscussItemInfo.getLocationAddr());

                    // disscussDialogView, when it has been set, slides out to the left as the map
                    // dialog opens.
                    if (disscussDialogView != null) {
                        Animation mAnimLeftOut = AnimationUtils.loadAnimation(mCommunityActivity, R.anim.subview_left_out);
                        mAnimLeftOut.setStartOffset(0);
                        disscussDialogView.startAnimation(mAnimLeftOut);
                    }
                }
            }catch(Exception e){

            }
        }
    }

    /**
     * 显示用户信息的dialog监听器
     */
    private class MyDialogIconOnClickListener implements View.OnClickListener{
        private DiscussItemInfo mDiscussItemInfo;

        MyDialogIconOnClickListener(DiscussItemInfo imgViewInfo) {
            mDiscussItemInfo = imgViewInfo;
        }

        @Override
        public void onClick(View v) {
            try {
                UsrInfoDialog mUsrInfoDialog = new UsrInfoDialog(mCommunityActivity, mDiscussItemInfo.getPhone(), 8, "", 0);
                mUsrInfoDialog.setProvinceAndCity(mDiscussItemInfo.getProvince(), mDiscussItemInfo.getCity());
                // Here false is the leftout flag that enter() passes on to enterHomepage.
                mUsrInfoDialog.setEnterHomePageDialogListener(new MyEnterHomePageDialogListener(mDiscussItemInfo, false));
                mUsrInfoDialog.setOuterNavigationBarColor(0xfff5f5f5);
                mUsrInfoDialog.showDialog();
            }catch(Exception e){}
        }
    }

    private static class LikeDiscussRunnable implements Runnable{
        private int discussID;
        private int position;
        private WeakReference<DiscussAdapter> reference;

        LikeDiscussRunnable(int discussId,int pos,DiscussAdapter adapter){
            discussID=discussId;
            position=pos;
            reference=new WeakReference<>(adapter);
        }

        @Override
        public void run() {
            reference.get().runLikeDiscuss(discussID,position);
        }
    }

    private class MyBottomLytListener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            try {
                switch (v.getId()) {
                    //打开表情编辑
                    case R.id.dialog_bottom_emoji_btn:
                        showReplyDialog(-1,true);
                        break;

                    case R.id.dialog_bottom_edittxt:
                        // INVISIBLE keeps the emoji panel's space in the layout, unlike GONE.
                        emojiLyt.setVisibility(View.INVISIBLE);
                        break;
                    //隐藏表情并切换软键盘
                    case R.id.dialog_bottom_soft_input_btn:
                        emojiLyt.setVisibility(View.INVISIBLE);
                        // The toggle is posted so it runs on a later pass of the message queue,
                        // after the panel change. toggleSoftInput flips the keyboard's current
                        // state rather than forcing it open.
                        mEditDiscussText.post(new Runnable() {
                            @Override
                            public void run() {
                                InputMethodManager mInputMethodManager = (InputMethodManager) mCommunityActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                                mInputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                            }
                        });
                        break;

                    //隐藏表情编辑
                    case R.id.dialog_bottom_emoji_hide_btn:
                        if (editLytDialog != null) {
                            if (editLytDialog.isShowing()) {
                                editLytDialog.dismiss();
                            }
                        }
                        break;

                    case R.id.dialog_bottom_delete_word_btn:
                        deleteEdittingChar();
                        break;

                    default:
                        break;
                }
            }catch(Exception e){}
        }
    }

    private class MyEmojiListener implements SysEmojiViewAdapter.EmojiListener{
        @Override
        public void click(String emoji) {
            try {
                int selection1=mEditDiscussText.getSelectionStart();
                int selection2=mEditDiscussText.getSelectionEnd();
                Editable edit=mEditDiscussText.getEditableText();
                // A caret at the end of the text, or no caret at all (a negative index), falls
                // through to append. At the end this has the same effect as an insert.
                if(selection1>=0 && selection1<edit.length()){
                    if(selection1==selection2) {
                        edit.insert(selection1, emoji);
                    }else{
                        edit.replace(selection1,selection2,emoji);
                        // The caret lands one char past the start of the replaced range. The
                        // insert branch leaves caret movement to the Editable.
                        mEditDiscussText.setSelection(selection1+1);
                    }
                }else {
                    edit.append(emoji);
                }
                // The emoji is recorded as this user's latest only after the edit succeeds,
                // because an exception above skips straight to the catch.
                EmojiUtil.setLatestClickEmoji(mCommunityActivity, myPhoneStr, emoji);
            }catch (Exception e){}
        }
    }

    private class MyEnterHomePageDialogListener implements UsrInfoDialog.EnterHomePageDialogListener{
        DiscussItemInfo discussInfo;
        boolean leftout;

        MyEnterHomePageDialogListener(DiscussItemInfo discussItemInfo,boolean flag){
            discussInfo=discussItemInfo;
            leftout=flag;
        }

        @Override
        public void enter() {
            enterHomepage(discussInfo.getPhone(), discussInfo.getNickName(),leftout);
        }
    }

    private class MyChatImgDialogDissmissListener implements ChatImgBigDialog.ChatImgDialogDissmissListener{
        @Override
        public void dismiss() {
            // Releases openImgLock when the big image dialog closes.
            openImgLock=false;
        }

        @Override
        public void notifyData() {
            // notifyData from the image dialog refreshes every row.
            notifyDataSetChanged();
        }
    }

}
