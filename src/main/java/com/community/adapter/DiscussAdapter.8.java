package com.community.adapter;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.community.other.GetDataFromServer;
import com.community.other.MyCommunityItemInfo;
import com.community.other.MyImageInfoHelper;
import com.my.control.PullRefreshLinearLayout;
import com.my.other.EmojiUtil;
import com.my.other.MyAppSecurityUtil;
import com.my.other.MyOnScrollBufferAnimListener;
import com.my.other.MyToastUtil;
import com.my.other.NumUtil;
import com.my.other.PhoneSystemUtil;
import com.my.other.PressedButtonUtil;
import com.melvitro.memory.CommunityActivity;
import com.melvitro.memory.R;
import java.net.URLEncoder;
import java.util.ArrayList;
import org.json.JSONObject;

public class DiscussAdapter extends BaseAdapter{

    private CommunityActivity mCommunityActivity;


    private LinearLayout emojiLyt;
    private EditText mEditDiscussText;
    private ImageButton submitDiscussBtn;


    /**
     * Cleared in runSendReply's finally block once a request ends, whatever its result.
     */
    private boolean sendReplyLock;


    private Dialog editLytDialog;
    private Window editWindow;

    /**
     * Optional; it is refreshed after a successful reply only when it is set.
     */
    private RefreshDiscuss mRefreshDiscuss;


    private TextView discussCountTxt;

    private int editFlag;

    @TargetApi(21)
    private void showReplyReplicationDialog(String replyPhone,String replyName,String replyContent,int originalDiscussId,int originalDiscussPos,boolean showEmojiFirst) {

        try {

            // When the editor is already open, no second dialog is built. The only change is to
            // switch to the emoji panel when asked. editFlag and the submit target are left as
            // they were.
            if (editLytDialog!=null&&editLytDialog.isShowing()) {

                if (showEmojiFirst) {

                    refreshEmojiLyt();

                    emojiLyt.setVisibility(View.VISIBLE);

                    // The keyboard is hidden so the emoji panel takes its place instead of sharing
                    // the space.
                    hideSoftInput();

                }

                return;

            }

            // Set only when a new dialog is built; the reuse path above returns before this line.
            editFlag = 2;

            MyBottomLytListener listener = new MyBottomLytListener();

            View mView = mCommunityActivity.getLayoutInflater().inflate(R.layout.edit_bottom_dialog,null);
            LinearLayout editLyt = mView.findViewById(R.id.dialog_bottom_edit_lyt);

            int titlePW = (int) (screenWidth*0.12f);
            TextView title = editLyt.findViewById(R.id.dialog_bottom_title_txt);
            title.setTextColor(0xFF333333);
            title.setGravity(Gravity.LEFT);
            title.setSingleLine();
            title.setEllipsize(TextUtils.TruncateAt.END);
            title.setPadding(titlePW, (int) (screenWidth*0.10f), titlePW, (int) (screenWidth*0.06f));
            title.setTextSize(TypedValue.COMPLEX_UNIT_PX,contentTxtSize);
            title.setVisibility(View.VISIBLE);
            title.setText(replyContent);

            LinearLayout editContainer = editLyt.findViewById(R.id.dialog_bottom_edit_container);
            ViewGroup.MarginLayoutParams editContainerParams = (ViewGroup.MarginLayoutParams) editContainer.getLayoutParams();
            editContainerParams.setMargins((int) (screenWidth*0.02f), (int) (screenWidth*0.0f), 0, (int) (screenWidth*0.05f));
            editContainer.setLayoutParams(editContainerParams);

            int emojiBtnL = (int) (screenWidth*0.09f);
            int emojiBtnP = (int) (screenWidth*0.022f);
            int btnMB = (int) (screenWidth*0.05f);
            ImageButton emojiBtn = editContainer.findViewById(R.id.dialog_bottom_emoji_btn);
            ViewGroup.MarginLayoutParams emojiBtnParams = (ViewGroup.MarginLayoutParams) emojiBtn.getLayoutParams();
            emojiBtnParams.width = emojiBtnL;
            emojiBtnParams.height = emojiBtnL;
            emojiBtnParams.setMargins((int) (screenWidth*0.015f), 0, (int) (screenWidth*0.015f), btnMB);
            emojiBtn.setLayoutParams(emojiBtnParams);
            emojiBtn.setPadding(emojiBtnP,emojiBtnP,emojiBtnP,emojiBtnP);
            emojiBtn.setOnClickListener(listener);

            mEditDiscussText =  editContainer.findViewById(R.id.dialog_bottom_edittxt);
            int mEditTextP = (int) (screenWidth*0.03f);
            ViewGroup.MarginLayoutParams mEditDiscussTextParams = (ViewGroup.MarginLayoutParams) mEditDiscussText.getLayoutParams();
            mEditDiscussTextParams.width = (int) (screenWidth*0.72f);
            mEditDiscussTextParams.height = (int) (screenWidth*0.30f);
            mEditDiscussTextParams.setMargins(0, 0, 0, 0);
            mEditDiscussText.setLayoutParams(mEditDiscussTextParams);
            mEditDiscussText.setPadding((int) (screenWidth*0.033f),mEditTextP,(int) (screenWidth*0.05f),mEditTextP);
            mEditDiscussText.setLineSpacing(screenWidth*0.01f, 1.0f);
            mEditDiscussText.setTextSize(TypedValue.COMPLEX_UNIT_PX,contentTxtSize);


            submitDiscussBtn =  editContainer.findViewById(R.id.dialog_bottom_edittxt_send);
            // Side length is a screen fraction plus a fixed 20 px. For example, a width of 1080
            // gives 73 + 20 = 93 px.
            int submitL = (int) (screenWidth*0.068f)+20;
            int submitP = (int) (screenWidth*0.026f);
            ViewGroup.MarginLayoutParams submitDiscussBtnParams = (ViewGroup.MarginLayoutParams) submitDiscussBtn.getLayoutParams();
            submitDiscussBtnParams.width = submitL;
            submitDiscussBtnParams.height = submitL;
            submitDiscussBtnParams.setMargins((int) (screenWidth*0.023f), 0, 0, btnMB);
            submitDiscussBtn.setLayoutParams(submitDiscussBtnParams);
            submitDiscussBtn.setPadding(submitP,submitP,submitP,submitP);
            submitDiscussBtn.setAlpha(0.9f);


            // The hint prefers the locally saved remark for replyPhone and falls back to replyName
            // when that remark is empty.
            String localRemark = MyImageInfoHelper.getMyRemarkInfoFromLocal(mCommunityActivity,myPhoneStr,replyPhone);

            if (localRemark.isEmpty()) {

                localRemark = replyName;

            }

            mEditDiscussText.setHint("回复 "+localRemark);
            mEditDiscussText.setOnClickListener(listener);


            mView.setBackgroundResource(R.drawable.discuss_bottom_bg);

            emojiLyt = mView.findViewById(R.id.dialog_bottom_emoji_lyt);
            ViewGroup.MarginLayoutParams emojiLytParams = (ViewGroup.MarginLayoutParams) emojiLyt.getLayoutParams();
            emojiLytParams.height = keyBoardBlockH;
            emojiLyt.setLayoutParams(emojiLytParams);

            int hideImgPW = (int) (screenWidth*0.03f);
            int hideImgPH = (int) (screenWidth*0.025f);
            RelativeLayout emojkiTopLyt = emojiLyt.findViewById(R.id.dialog_bottom_emoji_top_lyt);
            ViewGroup.MarginLayoutParams emojkiTopLytParams = (ViewGroup.MarginLayoutParams) emojkiTopLyt.getLayoutParams();
            emojkiTopLytParams.topMargin = (int) (screenWidth*0.0f);
            emojkiTopLytParams.bottomMargin = (int) (screenWidth*0.035f);
            emojkiTopLyt.setLayoutParams(emojkiTopLytParams);
            ImageView hideImg = emojkiTopLyt.findViewById(R.id.dialog_bottom_emoji_hide_btn);
            ViewGroup.MarginLayoutParams hideImgParams = (ViewGroup.MarginLayoutParams) hideImg.getLayoutParams();
            hideImgParams.height = (int) (screenWidth*0.07f);
            hideImgParams.width = (int) (screenWidth*0.12f);
            hideImg.setLayoutParams(hideImgParams);
            hideImg.setPadding(hideImgPW,hideImgPH,hideImgPW,hideImgPH);
            hideImg.setOnClickListener(listener);


            int topBtnL = (int) (screenWidth*0.1f);
            int topBtnM = (int) (screenWidth*0.3f);
            int topBtnP = (int) (screenWidth*0.02f);
            ImageButton softInputBtn = emojkiTopLyt.findViewById(R.id.dialog_bottom_soft_input_btn);
            ImageButton deleteEmojiBtn = emojkiTopLyt.findViewById(R.id.dialog_bottom_delete_word_btn);
            softInputBtn.setOnClickListener(listener);
            deleteEmojiBtn.setOnClickListener(listener);
            ViewGroup.MarginLayoutParams deleteEmojiBtnParams = (ViewGroup.MarginLayoutParams) deleteEmojiBtn.getLayoutParams();
            deleteEmojiBtnParams.width = topBtnL;
            deleteEmojiBtnParams.height = topBtnL;
            deleteEmojiBtnParams.rightMargin = topBtnM;
            deleteEmojiBtn.setLayoutParams(deleteEmojiBtnParams);
            ViewGroup.MarginLayoutParams softInputBtnParams = (ViewGroup.MarginLayoutParams) softInputBtn.getLayoutParams();
            softInputBtnParams.width = topBtnL;
            softInputBtnParams.height = topBtnL;
            softInputBtnParams.leftMargin = topBtnM;
            softInputBtn.setLayoutParams(softInputBtnParams);
            softInputBtn.setImageDrawable(PressedButtonUtil.pressedButtonDrawableC(R.drawable.soft_input, mCommunityActivity));
            deleteEmojiBtn.setImageDrawable(PressedButtonUtil.pressedButtonDrawableC(R.drawable.delete_emoji, mCommunityActivity));
            softInputBtn.setPadding(topBtnP, topBtnP, topBtnP, topBtnP);
            deleteEmojiBtn.setPadding(topBtnP, topBtnP, topBtnP, topBtnP);
            softInputBtn.setAlpha(0.62f);
            deleteEmojiBtn.setAlpha(0.5f);


            // The list height is the keyboard-sized panel minus the top button row. For example,
            // 800 - (int)(1080*0.135) = 800 - 145 = 655 px. The same value feeds setHeadMode and
            // the ListView height so they match.
            int emojiPullLytH = keyBoardBlockH-(int)(screenWidth*0.135f);

            PullRefreshLinearLayout emojiPullLyt = emojiLyt.findViewById(R.id.dialog_bottom_emoji_pull_lyt);
            // On devices that need it, the panel is lifted by the activity's navigation bar height
            // so the bottom emoji rows stay above that bar.
            if (PhoneSystemUtil.needFillBottomLyt(mCommunityActivity,screenWidth)) {

                ViewGroup.MarginLayoutParams mainLytParams = (ViewGroup.MarginLayoutParams) emojiPullLyt.getLayoutParams();
                mainLytParams.bottomMargin = mCommunityActivity.navigationBarH;
                emojiPullLyt.setLayoutParams(mainLytParams);

            }

            emojiPullLyt.setHeadMode(5,screenWidth,emojiPullLytH);


            ListView emojiListVw = emojiPullLyt.findViewById(R.id.dialog_bottom_emoji_listview);
            ViewGroup.MarginLayoutParams emojiListVwParams = (ViewGroup.MarginLayoutParams) emojiListVw.getLayoutParams();
            emojiListVwParams.height = emojiPullLytH;
            emojiListVw.setLayoutParams(emojiListVwParams);

            // Emoji rows are loaded per user (myPhoneStr), matching the per-user record written in
            // MyEmojiListener.
            ArrayList<EmojiUtil.EmojiLineInfo> mEmojiData = EmojiUtil.getEmojiLineInfo(mCommunityActivity,myPhoneStr);

            SysEmojiViewAdapter myEmojiViewAdapter = new SysEmojiViewAdapter(mEmojiData,mCommunityActivity);

            myEmojiViewAdapter.setEmojiListener(new MyEmojiListener());

            emojiListVw.setAdapter(myEmojiViewAdapter);
            emojiListVw.setOnScrollListener(new MyOnScrollBufferAnimListener(emojiPullLyt));
            emojiListVw.setDividerHeight(0);

            if (showEmojiFirst) {

                emojiLyt.setVisibility(View.VISIBLE);

            }

            editLytDialog = new Dialog(mCommunityActivity,R.style.bottom_dialog);

            editLytDialog.setContentView(mView);
            // The dialog can be dismissed by the back key or by a touch outside it. Any text typed
            // so far is then discarded with the dialog.
            editLytDialog.setCanceledOnTouchOutside(true);
            editLytDialog.setCancelable(true);

            editLytDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {

                }
            });

            editLytDialog.show();

            // The window is read after show(), and the attributes below are applied to it, giving
            // a full-width dialog pinned to the bottom.
            editWindow = editLytDialog.getWindow();

            WindowManager.LayoutParams lp = editWindow.getAttributes();
            lp.width = screenWidth;
            lp.gravity = Gravity.BOTTOM;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            editWindow.setAttributes(lp);



            // The listener gets this dialog and EditText, so a send closes the dialog that started
            // it even if the fields are later replaced.
            submitDiscussBtn.setOnClickListener(new SendReplyReplicationListener(editLytDialog,mEditDiscussText,originalDiscussId,originalDiscussPos,replyPhone));



            if (Build.VERSION.SDK_INT>=21) {

                // Failures while styling the system bars are ignored so the dialog still opens.
                try {
                    editWindow.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                    editWindow.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    editWindow.setStatusBarColor(Color.TRANSPARENT);
                    editWindow.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);

                    editWindow.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                } catch (Exception e) {

                }

            }


            // The keyboard pans the window instead of resizing it, which keeps the fixed-height
            // emoji panel from being squeezed.
            editWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);



            editWindow.setWindowAnimations(R.style.dialogWindowAnim3);

            mEditDiscussText.requestFocus();


            // Opens the soft keyboard after the dialog has settled, unless the emoji panel is shown first
            class MyRunnable implements Runnable {

                boolean showEmoji;

                MyRunnable (boolean showEmoji1) {

                    showEmoji = showEmoji1;

                }

                public void run() {

                    if (!showEmoji) {

                        InputMethodManager imm = (InputMethodManager) mCommunityActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(mEditDiscussText, InputMethodManager.SHOW_IMPLICIT);

                    }

                }

            };

            // The 300 ms delay lets the dialog finish showing before the keyboard is requested.
            // The flag is copied into the runnable when it is posted.
            mEditDiscussText.postDelayed(new MyRunnable(showEmojiFirst),300);



        } catch (Exception e) {


        }

    }

    /**
     * Maps the codes from runSendReply to UI: 1 success, 2 wait and retry, 3 forbidden, 4 failure,
     * 5 duplicate content, 6 word limit. Only code 1 changes data or closes the dialog.
     */
    private void handleReply(Dialog mDialog,int pos,Message msg,boolean changeData) {

        switch (msg.what) {

            case 1:

                try {

                    int count = msg.arg1;

                    // The stored count and the label are updated before the dialog closes, so a
                    // reopened list shows the server's new count.
                    imgInfoData.setDiscussCount(count);

                    discussCountTxt.setText(NumUtil.transferToWan(count,false));

                    MyToastUtil.showToast(mCommunityActivity,"发送成功",screenWidth);


                    // The editor closes before the reply list is reopened, so the list dialog is
                    // not stacked under the editor.
                    mDialog.dismiss();

                    if (changeData) {

                        showReplyListDialog(pos);

                    }

                    if (mRefreshDiscuss!=null) {

                        mRefreshDiscuss.refresh();

                    }

                } catch (Exception e) {

                }

            break;

            case 2:

                MyToastUtil.showToast(mCommunityActivity,"请您稍后再回复",screenWidth);

            break;

            case 3:

                MyToastUtil.showToast(mCommunityActivity, mCommunityActivity.getString(R.string.forbidden),screenWidth);

            break;

            case 4:

                MyToastUtil.showToast(mCommunityActivity,"回复发送失败",screenWidth);

            break;

            case 5:

                MyToastUtil.showToast(mCommunityActivity,"不要重复评论相同内容哦",screenWidth);

            break;

            case 6:

                MyToastUtil.showToast(mCommunityActivity,mCommunityActivity.getString(R.string.limited_words),screenWidth);

            break;

        }

    }

    private String myPhoneStr;
    private String imgName;
    private MyCommunityItemInfo imgInfoData;
    private int screenWidth;
    private float contentTxtSize;
    private int navigationBarH;
    private int keyBoardBlockH;

    private class MyEmojiListener implements SysEmojiViewAdapter.EmojiListener {

        @Override
        public void click(String emoji) {

            try {

                // Positions outside 0..length-1, including a cursor at the very end, fall to
                // append. A collapsed cursor inserts in place, and a selected range is replaced.
                int selection1 = mEditDiscussText.getSelectionStart();
                int selection2 = mEditDiscussText.getSelectionEnd();
                Editable edit = mEditDiscussText.getEditableText();

                if (selection1<0||selection1>=edit.length()) {

                    edit.append(emoji);

                } else if (selection1==selection2) {

                    edit.insert(selection1,emoji);

                } else {

                    edit.replace(selection1,selection2,emoji);

                    mEditDiscussText.setSelection(selection1+1);

                }

                // The emoji is recorded as the latest one used only after the text change above
                // did not throw.
                EmojiUtil.setLatestClickEmoji(mCommunityActivity,myPhoneStr,emoji);

            } catch (Exception e) {


            }

        }

    }

    /**
     * Sends one reply and reports the outcome only through mHandler, as what codes 1 to 6 with the
     * new count in arg1 for code 1. No views are touched here.
     */
    private void runSendReply(String replyContent,Handler mHandler,int originalImgId,String replyPhone) {

        String str = null;

        try {

            // The content is URL-encoded twice, so the server must decode it twice. For example,
            // "a b" becomes "a+b" and then "a%2Bb". The obphone parameter is added only when
            // replyPhone is non-empty; otherwise the reply goes to the image itself.
            String strUrl = "https://community-server.example/memory/discuss?phone="+myPhoneStr+"&"+"security"+"="+MyAppSecurityUtil.createSecurityKey(myPhoneStr)+"&"+"img"+"="+imgName+"&"+"discuss"+"="+ URLEncoder.encode(URLEncoder.encode(replyContent,"UTF-8"),"UTF-8")+"&"+"flag"+"="+1+"&"+"id"+"="+originalImgId+(replyPhone.isEmpty()?"":"&obphone="+replyPhone);

            str = GetDataFromServer.getAesStringFromServer(strUrl);

            JSONObject mJSONObject = new JSONObject(str);

            mJSONObject = (JSONObject) mJSONObject.get("discuss");

            String status = mJSONObject.getString("status");

            // Success is matched with contains(), so any status holding "2100" counts. The other
            // codes are compared exactly, and anything unmatched falls through to what 4, the
            // generic failure toast.
            if (status.contains("2100")) {

                int count = mJSONObject.getInt("count");

                Message msg = new Message();
                msg.what = 1;
                msg.arg1 = count;

                mHandler.sendMessage(msg);

            } else {

                if ("2104".equals(status)) {

                    mHandler.sendEmptyMessage(2);

                } else if ("2110".equals(status)) {

                    mHandler.sendEmptyMessage(3);

                } else if ("2101".equals(status)) {

                    mHandler.sendEmptyMessage(5);

                } else if ("2108".equals(status)) {

                    mHandler.sendEmptyMessage(6);

                } else {

                    mHandler.sendEmptyMessage(4);

                }

            }

        } catch (Exception e) {


        } finally {

            // The lock is cleared whether the request succeeds, is rejected or throws. A thrown
            // exception posts no message, so handleReply shows no toast for it.
            sendReplyLock = false;

        }

    }

}
