package com.community.appointment;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.community.adapter.UsrEmojiViewAdapter;
import com.community.chat.ChatMsgAdapter;
import com.community.chat.CollectedMsgUsrListDialog;
import com.community.chat.UsrEmojiInfoLine;
import com.community.dialog.TextTransDialog;
import com.gallabex.camera.MyChatTakeVideoCameraDialog;
import com.my.control.PullRefreshLinearLayout;
import com.my.other.EmojiUtil;
import com.my.other.KeyboardStateObserver;
import com.my.other.MyFileUtil;
import com.my.other.MyToastUtil;
import com.my.other.MyVwTouchListener;
import com.my.other.PermissionsUtil;
import com.my.other.VibratorUtil;
import com.melvitro.memory.CommunityActivity;
import com.melvitro.memory.R;
import com.tool.questions.QuestionCollectionDialog;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import org.json.JSONObject;

/**
 * State and callbacks for the activity chat dialog. All listeners are inner classes that read and
 * replace this object's fields, and every size is derived from screenWidth.
 */
public class ActivityMsgDialog
{
    private CommunityActivity mActivity;
    private Dialog mDialog;
    private RelativeLayout mainLyt;
    private RelativeLayout innerTitleLyt;
    private MyActivityInfo myActivityInfo;

    private int screenWidth;
    private int navigationBarH;
    private float optionTxtSize;

    private String myPhone;
    private Bitmap myIcon;

    private ArrayList<UsrEmojiInfoLine> usrEmojiData;
    private PullRefreshLinearLayout usrEmojiPullLyt;
    private ListView usrEmojiListVw;
    private UsrEmojiViewAdapter myEmojiViewAdapter;

    private class MyRefreshEmojiList implements UsrEmojiViewAdapter.RefreshEmojiList
    {
        @Override
        public void refresh() {
            try{
                if(myEmojiViewAdapter != null){
                    // getUsrEmoji gets the current list and its result replaces the field. The
                    // list is then scrolled back to the first row.
                    usrEmojiData = EmojiUtil.getUsrEmoji(mActivity, myPhone, usrEmojiData);
                    myEmojiViewAdapter.notifyDataSetChanged();

                    usrEmojiListVw.setSelection(0);
                    usrEmojiPullLyt.refreshPull();
                }
            }catch (Exception e){}
        }
    }

    private class SelectLanListener implements View.OnClickListener {
        TextView txt;
        SelectLanListener(TextView txt)
        {
            this.txt = txt;
        }
        @Override
        public void onClick(View v) {
            try{
                // The language picker is closed first and its field cleared, so a later tap finds
                // no stale dialog.
                if(mSelectLanDialog != null){
                    mSelectLanDialog.dismiss();
                    mSelectLanDialog = null;
                }
                // The tag holds the language code set in getView. It is shown, then saved under
                // "chatDefaultLanCode" as the new default.
                transLanCode = String.valueOf(txt.getTag());
                lanTxt.setText(TextTransDialog.getLanTxt(transLanCode));

                TextTransDialog.setDefaultLanguage(mActivity, "chatDefaultLanCode", transLanCode);
            }catch (Exception e){}
        }
    }

    /**
     * Callbacks the host uses to reload the emoji list and to show the send-file sheet for a
     * picked file.
     */
    public interface MyEventMsgListener
    {
        void refreshEmoji();
        void showSendFileDialog(Intent data);
    }

    private class MyEventListener implements MyEventMsgListener
    {
        @Override
        public void refreshEmoji()
        {
            try{
                if(myEmojiViewAdapter != null){
                    usrEmojiData = EmojiUtil.getUsrEmoji(mActivity, myPhone, usrEmojiData);
                    myEmojiViewAdapter.notifyDataSetChanged();

                    usrEmojiListVw.setSelection(0);
                    usrEmojiPullLyt.refreshPull();
                }
            }catch (Exception e){}
        }
        @Override
        public void showSendFileDialog(Intent data)
        {
            // Any failure here, such as a null Uri or a failed name lookup, ends the method
            // silently with no dialog shown.
            try{
                if(data != null){
                    Uri uri = data.getData();
                    String fileName = MyFileUtil.getFileNameFromUri(mActivity, uri);

                    //---------------------UI详情
                    View mView = LayoutInflater.from(mActivity).inflate(R.layout.dialog_show_options, null, true);
                    mView.setBackgroundResource(R.drawable.dialog_bg12);

                    // All sizes scale with screen width. At 1080 px this gives an 81 px icon, 54
                    // px top and bottom padding, 194 px side padding, a 108 px top margin and a
                    // 140 px bottom margin.
                    int rLen = (int) (screenWidth*0.075f);
                    int paddingTB = (int) (screenWidth*0.05f);
                    int paddingLR = (int) (screenWidth*0.18f);

                    int topDp = (int) (screenWidth*0.1f);
                    int bottomDp = (int) (screenWidth*0.13f);

                    LinearLayout container = (LinearLayout) mView.findViewById(R.id.dialog_show_options_container);
                    ViewGroup.MarginLayoutParams containerParams = (ViewGroup.MarginLayoutParams) container.getLayoutParams();
                    containerParams.setMargins(0, topDp, 0, bottomDp);
                    container.setLayoutParams(containerParams);

                    // This local dialog shadows the mDialog field. The confirm listener and the
                    // touch listener get this one, not the field.
                    final Dialog mDialog = new Dialog(mActivity, R.style.bottom_dialog);

                    Typeface typeface = Typeface.defaultFromStyle(Typeface.BOLD);

                    //增加icon
                    ImageView icon = new ImageView(mActivity);
                    LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams( rLen, rLen );
                    iconParams.gravity = Gravity.CENTER_HORIZONTAL;
                    iconParams.topMargin = (int) (screenWidth*0.06f);
                    icon.setLayoutParams(iconParams);
                    icon.setAlpha(0.8f);

                    boolean checkFile = true;

                    String fileType = MyFileUtil.getFileExtension(fileName);
                    MyFileUtil.setFileIcon(icon, fileType);

                    if(checkFile){
                        container.addView(icon);
                    }else{
                        MyToastUtil.showToast(mActivity,"暂不支持该类型文件", screenWidth);
                        return;
                    }

                    //增加文件名
                    TextView textView = new TextView(mActivity);
                    textView.setTextColor(Color.GRAY);
                    textView.setPadding(paddingLR,paddingTB,paddingLR,paddingTB);

                    // Unit 0 is pixels, so the text is 3.5% of screen width, about 37 px at 1080.
                    textView.setTextSize(0,0.035f*screenWidth);
                    textView.setGravity(Gravity.CENTER);
                    LinearLayout.LayoutParams muBut = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
                    );
                    muBut.gravity = Gravity.CENTER_HORIZONTAL;
                    textView.setLayoutParams(muBut);
                    textView.setSingleLine(false);
                    textView.setGravity(Gravity.LEFT);
                    textView.setLineSpacing(screenWidth*0.018f,1f);
                    textView.setTypeface(typeface);

                    textView.setText(fileName);
                    container.addView(textView);

                    //增加确认
                    TextView textView1 = new TextView(mActivity);
                    textView1.setTextColor(0xFF111111);
                    textView1.setPadding(0,paddingTB,0,paddingTB);

                    textView1.setTextSize(0,0.037f*screenWidth);
                    textView1.setGravity(Gravity.CENTER);
                    LinearLayout.LayoutParams muBut1 = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
                    );
                    textView1.setLayoutParams(muBut1);

                    textView1.setTypeface(typeface);
                    textView1.setText("确认发送");

                    textView1.setOnClickListener(new ConfirmSendFileListener(mDialog, uri, fileName, fileType));
                    container.addView(textView1);

                    mDialog.setContentView(mView);
                    mDialog.setCanceledOnTouchOutside(true);
                    mDialog.setCancelable(true);
                    mDialog.show();

                    // Window attributes are changed after show(), on the window the dialog is now
                    // using.
                    Window w = mDialog.getWindow();
                    WindowManager.LayoutParams lp = w.getAttributes();
                    // The sheet spans the full screen width and sits at the bottom.
                    lp.width = (int)(screenWidth * 1.0f);
                    lp.gravity = Gravity.BOTTOM;
                    w.setAttributes(lp);

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        try {
                            w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                            w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                            w.setStatusBarColor(Color.TRANSPARENT);
                            w.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                    | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                            w.addFlags( WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

                            // With a translucent navigation bar the window draws under it, so the
                            // bottom margin grows by navigationBarH. At 1080 px wide with a 126 px
                            // bar this is 140 + 126 = 266 px.
                            containerParams.setMargins(0, topDp, 0, navigationBarH+bottomDp);
                            container.setLayoutParams(containerParams);
                        }catch (Exception e){}
                    }

                    w.setWindowAnimations(R.style.dialogWindowAnim3);

                    MyVwTouchListener mDownDismissTouchListener = new MyVwTouchListener(mDialog, screenWidth);
                    // The root view is made clickable so it keeps receiving the touch sequence
                    // handed to the touch listener.
                    mView.setClickable(true);
                    mView.setOnTouchListener(mDownDismissTouchListener);
                }
            }catch (Exception e){}
        }
    }

    private class MyExtraFunctionListener implements View.OnClickListener
    {
        Dialog mDialog;
        int flag;
        MyExtraFunctionListener(Dialog mDialog, int flag)
        {
            this.mDialog = mDialog;
            this.flag = flag;
        }
        @Override
        public void onClick(View v) {
            try{
                VibratorUtil mVibratorUtil = new VibratorUtil(mActivity);
                mVibratorUtil.startVibrator();

                // The listener drops its own dialog reference, so a second tap does not dismiss it
                // again.
                if(mDialog != null){
                    mDialog.dismiss();
                    mDialog = null;
                }
                Intent intent;
                switch (flag)
                {
                    case 3://收藏消息
                        // Collected messages open only once myIcon is loaded. Otherwise the tap
                        // does nothing beyond closing the menu.
                        if(myIcon != null) {
                            CollectedMsgUsrListDialog mCollectedMsgUsrListDialog = new CollectedMsgUsrListDialog(mActivity);
                            mCollectedMsgUsrListDialog.setRefreshEmojiList(new MyRefreshEmojiList());
                            mCollectedMsgUsrListDialog.setMyIcon(myIcon);
                            mCollectedMsgUsrListDialog.showDialog();
                        }
                        break;
                    case 4://翻译
                        showTranslateDialog(false);
                        break;
                    case 6://发送文件
                        // Without storage permission only the request (code 7) is made and no
                        // picker opens on this tap.
                        if(!PermissionsUtil.ifStoragePermissionGranted(mActivity))
                        {
                            PermissionsUtil.requestStoragePermission(mActivity, 7, screenWidth);
                            break;
                        }
                        intent = new Intent(Intent.ACTION_GET_CONTENT);
                        intent.setType("*/*");
                        intent.addCategory(Intent.CATEGORY_OPENABLE);
                        // The picked file comes back through mActivity's onActivityResult under
                        // request code 25.
                        mActivity.startActivityForResult(intent, 25);
                        break;
                    case 2://发送视频
                        // Camera permission is checked before audio. Each tap requests at most one
                        // missing permission (codes 8 and 11), and the recorder opens only when
                        // both are granted.
                        if(!PermissionsUtil.ifCameraPermissionGranted(mActivity))
                        {
                            PermissionsUtil.requestCameraPermission(mActivity, 8, screenWidth);
                            break;
                        }
                        if(!PermissionsUtil.ifRecordAudioPermissionGranted(mActivity))
                        {
                            PermissionsUtil.requestRecordAudioPermission(mActivity, 11, screenWidth);
                            break;
                        }
                        MyChatTakeVideoCameraDialog mChatTakeVideoCameraDialog = new MyChatTakeVideoCameraDialog(mActivity);
                        mChatTakeVideoCameraDialog.setVideoSendListener(new MyVideoSendListener());
                        mChatTakeVideoCameraDialog.showdialog();
                        break;
                    case 5://问题
                        QuestionCollectionDialog mQuestionCollectionDialog = new QuestionCollectionDialog(mActivity, myPhone);
                        mQuestionCollectionDialog.showDialog();
                        break;
                    default:
                        break;
                }
            }catch (Exception e){
            }
        }
    }

    /**
     * Keyboard callbacks forwarded to onMyKeyboardShow and onMyKeyboardHide. A large hide
     * difference is routed to the show handler.
     */
    private class MyKeyboardStateObserver implements KeyboardStateObserver.OnKeyboardVisibilityListener
    {
        @Override
        public void onKeyboardShow(int heightDifference)
        {
            onMyKeyboardShow(heightDifference);
        }
        @Override
        public void onKeyboardHide(int heightDifference)
        {
            // A hide event whose height difference is still above a quarter of the screen width is
            // treated as the keyboard being shown. At 1080 px wide the cutoff is 270 px.
            if(heightDifference > (int) (screenWidth*0.25f)){
                onMyKeyboardShow(heightDifference);
            }else{
                onMyKeyboardHide(heightDifference);
            }
        }
    }

    /**
     * Plays the left-out animations on the main and title layouts when both exist.
     */
    private class MyLeftOutListener implements CommunityActivity.LeftOutListener
    {
        int startOffset;
        MyLeftOutListener(int startOffset)
        {
            this.startOffset = startOffset;
        }
        @Override
        public void leftOut() {
            try{
                if(mainLyt != null && innerTitleLyt != null)
                {
                    Animation mAnimLeftOut = AnimationUtils.loadAnimation(mActivity, R.anim.subview_left_out);
                    // Both layouts share the same start offset, so content and title slide out
                    // together.
                    mAnimLeftOut.setStartOffset(startOffset);
                    mainLyt.startAnimation(mAnimLeftOut);

                    Animation mAnimTitleLeftOut = AnimationUtils.loadAnimation(mActivity, R.anim.title_left_out);
                    mAnimTitleLeftOut.setStartOffset(startOffset);
                    innerTitleLyt.startAnimation(mAnimTitleLeftOut);
                }
            }catch (Exception e){}
        }
    }

    private class MyIconLongListener implements View.OnLongClickListener
    {
        private JSONObject jo;
        MyIconLongListener(JSONObject jo){
            this.jo = jo;
        }
        @Override
        public boolean onLongClick(View view) {
            try{
                // The creator's phone is taken as the first 11 characters of the invitation id. A
                // shorter id throws, the catch below swallows it, and no removal dialog opens.
                String ognizerPhone = myActivityInfo.getInvitationId().substring(0,11);  // 创建者
                final String phone = jo.getString("phone");

                // Only the creator may remove members, and never themselves.
                if(myPhone.equals(ognizerPhone) && !myPhone.equals(phone)){
                    showRemoveMemberDialog(phone);
                }
            }catch (Exception e){}
            // Returning false leaves the long press unconsumed, whatever branch ran.
            return false;
        }
    }

    private class MyHideInputListener implements ChatMsgAdapter.HideInputListener
    {
        @Override
        public void hide() {
            hideSoftInput();
        }
    }

    /**
     * Static, and holding the dialog through a WeakReference, so queued messages do not keep the
     * dialog alive. Messages arriving after it is collected are dropped.
     */
    private static class MyHandler extends Handler{
        private WeakReference<ActivityMsgDialog> reference;
        MyHandler(ActivityMsgDialog activity) {
            this.reference = new WeakReference<>(activity);
        }
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            ActivityMsgDialog mActivityMsgDialog = reference.get();
            if(mActivityMsgDialog != null){
                mActivityMsgDialog.handleMy(msg);
            }
        }
    }

    private class MyItemAdapter extends BaseAdapter
    {
        ArrayList<String> languageData;
        MyItemAdapter(ArrayList<String> languageData){
            this.languageData = languageData;
        }
        @Override
        public int getCount() {
            return languageData.size();
        }
        @Override
        public Object getItem(int position) {
            return languageData.get(position);
        }
        @Override
        public long getItemId(int position) {
            return position;
        }
        @Override
        public View getView(int position, View v, ViewGroup parent) {
            MyHolder myHolder;
            // Recycled rows reuse the holder stored in the view's tag. Only new rows are inflated
            // and styled.
            if (v != null) {
                myHolder = (MyHolder) v.getTag();
            } else {
                myHolder = new MyHolder();
                v = LayoutInflater.from(mActivity).inflate(R.layout.listview_item_txt,null);
                myHolder.txt = v.findViewById(R.id.listvw_item_txt);

                int pW = (int) (screenWidth * 0.2);
                int p = (int) (screenWidth * 0.04);
                myHolder.txt.setPadding(pW, p, pW, p);
                myHolder.txt.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                myHolder.txt.setTextSize(0,optionTxtSize);

                v.setTag(myHolder);
            }
            // The code goes on the text view's tag because SelectLanListener reads it from there.
            myHolder.txt.setTag(languageData.get(position));
            myHolder.txt.setText(TextTransDialog.getLanTxt(languageData.get(position)));
            myHolder.txt.setOnClickListener(new SelectLanListener(myHolder.txt));

            // Only the last row gets a bottom margin of 10% of width (108 px at 1080). Other rows
            // reset it to 0, because a recycled view may carry the last row's margin.
            if(position == (languageData.size() -1 )){
                ViewGroup.MarginLayoutParams txtParams = (ViewGroup.MarginLayoutParams) myHolder.txt.getLayoutParams();
                txtParams.bottomMargin = (int) (screenWidth*0.1);
                myHolder.txt.setLayoutParams(txtParams);
            }else{
                ViewGroup.MarginLayoutParams txtParams = (ViewGroup.MarginLayoutParams) myHolder.txt.getLayoutParams();
                txtParams.bottomMargin = 0;
                myHolder.txt.setLayoutParams(txtParams);
            }
            return v;
        }
    }
    private final class MyHolder{
        TextView txt;
    }
}
