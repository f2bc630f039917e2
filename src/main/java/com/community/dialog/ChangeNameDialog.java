/*
 * Shows a bottom-anchored dialog where the user edits a nickname, fills in a random one from a
 * server list, and sends the change to the server. showDialog builds and sizes the views from
 * screenWidth, opens the dialog and starts a background fetch of candidate names. Worker threads
 * (GetNameListRunnable, UpdateNicknameRunnable) never touch views; they post Messages to
 * ProgressHandler, whose handleMy updates the field, shows toasts, saves the new name and
 * dismisses. A keyboard observer records measured keyboard heights through ParamsUtil, and the
 * constructor reads them back to raise the confirm button above the keyboard.
 */
package com.community.dialog;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.community.other.FirstEnterHelper;
import com.community.other.GetDataFromServer;
import com.community.other.MyImageInfoHelper;
import com.my.other.KeyboardStateObserver;
import com.my.other.MyAppSecurityUtil;
import com.my.other.MyNetWorkUtil;
import com.my.other.MyToastUtil;
import com.my.other.ParamsUtil;
import com.my.other.PressedButtonUtil;
import com.my.other.ViewAnimUtil;
import com.melvitro.memory.CommunityActivity;
import com.melvitro.memory.MyApplication;
import com.melvitro.memory.R;

import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Create one instance per dialog: construct it, call the optional setters (setTitle,
 * setIfFillRandomName, setOnChangeName), then call showDialog.
 */
public class ChangeNameDialog {
    private CommunityActivity mActivity;
    /**
     * Pixels the keyboard actually covers: the stored shown height minus the stored hidden height
     * plus the activity's extra soft-input length; e.g. 900 - 100 + 0 = 800. showDialog adds it to
     * the confirm button's bottom margin.
     */
    private int keyBoardBlockH = 0;//the height of keyboard actually block
    private Dialog mDialog;

    private int softInputExtraLengthOfXiaomi = 0;
    private String titleStr = "修改我的名字";

    private OnChangeName myOnChangeName;

    private ImageButton deleteNickNameImgBtn;
    private EditText editNicknameTxt;

    private int screenWidth;
    private int navigationBarH;
    private String currentName;
    private String phoneStr;
    /**
     * Filled only by GET_NAMES_SUCCESSFULLY, which appends each fetched array, so repeated fetches
     * add to the list rather than replacing it.
     */
    private ArrayList<String> nameList;
    private boolean showTeenagerHint = false;//show teenager mode hint

    public ChangeNameDialog(CommunityActivity mActivity, int screenWidth,String currentName,String phoneStr) {
        this.mActivity=mActivity;
        this.screenWidth=screenWidth;
        this.currentName=currentName;
        this.phoneStr=phoneStr;
        this.navigationBarH=mActivity.navigationBarH;
        this.softInputExtraLengthOfXiaomi=mActivity.softInputExtraLengthOfTarget30;

        // Uses heights that earlier dialogs saved through onMyKeyboardShow and onMyKeyboardHide.
        int keyBoardH = ParamsUtil.getKeyBoardHeight(mActivity, screenWidth);
        int keyBoardHideH = ParamsUtil.getKeyBoardHideHeight(mActivity, screenWidth);
        keyBoardBlockH = keyBoardH - keyBoardHideH+softInputExtraLengthOfXiaomi;
        // The no-argument Handler constructor binds to the calling thread's Looper, so the
        // constructor must run on a looper thread, normally the main thread, for handleMy to
        // update views.
        mProgressHandler=new ProgressHandler(this);
        nameList=new ArrayList<> ();
    }

    public void setTitle(String title){
        titleStr=title;
    }

    public void setShowTeenagerHint(){
        showTeenagerHint=true;
    }

    /**
     * Holds the dialog only weakly, so queued messages do not keep it reachable; a message that
     * arrives after the dialog object is collected is dropped.
     */
    private static class ProgressHandler extends Handler {
        private WeakReference<ChangeNameDialog> reference;

        private ProgressHandler(ChangeNameDialog dialog) {
            reference = new WeakReference<ChangeNameDialog>(dialog);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                ChangeNameDialog mChangeNameDialog = reference.get();
                if (mChangeNameDialog != null) {
                    mChangeNameDialog.handleMy(msg);
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Message codes for handleMy; SHOW_TEENAGER is accepted but does nothing there.
     */
    private final int SHOW_TEENAGER = 7;
    private final int SHOW_TOAST = 8;
    private final int UPDATE_NICKNAME_SUCCESSFULLY = 9;
    private final int GET_NAMES_SUCCESSFULLY = 10;
    private ProgressHandler mProgressHandler = null;

    /**
     * Passed to the first name fetch in showDialog, so setIfFillRandomName only has an effect if
     * called before showDialog.
     */
    private Boolean ifFillRandomName=false;

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void showDialog() {

        try {
            // A global flag allows only one such dialog at a time; a second call while it is set
            // returns at once without building anything.
            if(MyApplication.isShowingDialog){
                return;
            }
            MyApplication.isShowingDialog=true;


            mActivity.getKeyboardStateObserver().setKeyboardVisibilityListener(new MyKeyboardStateObserver());
            // Runs MyApplication.SetShowDialogFlagTimeTask 333 ms after the flag above is set.
            MyApplication.SHOW_DIALOG_FLAG_TIMER.schedule(new MyApplication.SetShowDialogFlagTimeTask(), 333);

            FirstEnterHelper.setNotFirstEnter(mActivity, "changeName");

            int mVwLineMarginW = (int) (screenWidth * 0.045F);
            int mVwLineMarginT = (int) (screenWidth * 0.035F);

            View mView = mActivity.getLayoutInflater().inflate(R.layout.dialog_edit_nickname, null);

            // Text size tiers follow the app setting; with screenWidth 1080, tier 1 gives 33.48 px
            // and any value other than 1, 2 or 3 gives 41.04 px.
            float mTxtSize;
            if (MyApplication.appTxtSize == 1) {
                mTxtSize = screenWidth * 0.031F;
            } else if (MyApplication.appTxtSize == 2) {
                mTxtSize = screenWidth * 0.033F;
            } else if (MyApplication.appTxtSize == 3) {
                mTxtSize = screenWidth * 0.036F;
            } else {
                mTxtSize = screenWidth * 0.038F;
            }

            TextView mTxt1 = (TextView) mView.findViewById(R.id.dialog_edit_nickname_txt0);
            mTxt1.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTxtSize);
            mTxt1.setPadding(0, (int) (screenWidth * 0.115F), 0, (int) (screenWidth * 0.060F));
            mTxt1.setText(titleStr);
            mTxt1.setLineSpacing(screenWidth*0.008F, 1);

            int editNicknameTxtW = (int) (screenWidth * 0.60F);
            int editNicknameTxtH = (int) (screenWidth * 0.1F);
            int editNicknameTxtMW = (int) (screenWidth * 0.04F);

            editNicknameTxt = (EditText) mView.findViewById(R.id.dialog_edit_nickname_edittxt);
            ViewGroup.MarginLayoutParams editNicknameTxtParams = (ViewGroup.MarginLayoutParams) editNicknameTxt.getLayoutParams();
            editNicknameTxtParams.width = editNicknameTxtW;
            editNicknameTxtParams.height = editNicknameTxtH;
            editNicknameTxtParams.leftMargin = (int) (screenWidth * 0.030F);
            editNicknameTxt.setLayoutParams(editNicknameTxtParams);
            editNicknameTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTxtSize);
            // The end padding adds the field height to the normal padding; with screenWidth 1080
            // the height is 108 and the side padding 43, so the end padding is 151 px.
            editNicknameTxt.setPadding(editNicknameTxtMW, 0, editNicknameTxtMW + editNicknameTxtH, 0);

            // A null currentName throws at length(), and the catch leaves the field empty;
            // otherwise the cursor is placed after the last character.
            try {
                editNicknameTxt.setText(currentName);
                editNicknameTxt.setSelection(currentName.length());
            } catch (Exception e) {
                editNicknameTxt.setText("");
            }

            int deleteImgBtnP = (int) (screenWidth * 0.018F);
            int deleteImgBtnPR = (int) (screenWidth * 0.006F);
            int deleteImgBtnL = (int) (editNicknameTxtH * 0.70F);
            deleteNickNameImgBtn = (ImageButton) mView.findViewById(R.id.dialog_edit_nickname_delete_btn);
            ViewGroup.MarginLayoutParams deleteImgBtnParams = (ViewGroup.MarginLayoutParams) deleteNickNameImgBtn.getLayoutParams();
            deleteImgBtnParams.width = deleteImgBtnL + deleteImgBtnPR;
            deleteImgBtnParams.height = deleteImgBtnL;
            deleteNickNameImgBtn.setLayoutParams(deleteImgBtnParams);
            deleteNickNameImgBtn.setPadding(deleteImgBtnP, deleteImgBtnP, deleteImgBtnP + deleteImgBtnPR, deleteImgBtnP);
            deleteNickNameImgBtn.setImageDrawable(PressedButtonUtil.pressedButtonDrawable2(mActivity, R.drawable.film3_listvw_delete, 1));
            deleteNickNameImgBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    editNicknameTxt.setText("");
                }
            });

            // Sets the starting visibility directly; after this EditChangedListener shows or hides
            // the button with an animation.
            if (editNicknameTxt.getText().length() > 0) {
                deleteNickNameImgBtn.setVisibility(View.VISIBLE);
            } else {
                deleteNickNameImgBtn.setVisibility(View.INVISIBLE);
            }

            int randomNameBtnP = (int) (screenWidth * 0.025F);
            ImageButton randomNameBtn = (ImageButton) mView.findViewById(R.id.dialog_edit_nickname_random_btn);
            ViewGroup.MarginLayoutParams randomNameBtnParams = (ViewGroup.MarginLayoutParams) randomNameBtn.getLayoutParams();
            randomNameBtnParams.width = editNicknameTxtH;
            randomNameBtnParams.height = editNicknameTxtH;
            randomNameBtnParams.leftMargin = (int) (screenWidth*0.0F);
            randomNameBtn.setLayoutParams(randomNameBtnParams);
            randomNameBtn.setPadding(randomNameBtnP, randomNameBtnP, randomNameBtnP, randomNameBtnP);
            randomNameBtn.setImageDrawable(PressedButtonUtil.pressedButtonDrawableC(R.drawable.random_name, mActivity));
            randomNameBtn.setOnClickListener(new MyOnClickListener());
            randomNameBtn.setAlpha(0.66F);

            View mVwLine = mView.findViewById(R.id.dialog_edit_nickname_line);
            ViewGroup.MarginLayoutParams mVwLineParams = (ViewGroup.MarginLayoutParams) mVwLine.getLayoutParams();
            // The height is a fixed 7 px and does not scale with screenWidth like the other sizes.
            mVwLineParams.height = 7;
            mVwLineParams.setMargins(mVwLineMarginW, mVwLineMarginT, mVwLineMarginW, 0);
            mVwLine.setLayoutParams(mVwLineParams);

            TextView mBtn = (TextView) mView.findViewById(R.id.dialog_edit_nickname_btn_positive);

            int confirmBtnPW = (int) (screenWidth * 0.045F);
            int confirmBtnPH = (int) (screenWidth * 0.030F);
            mBtn.setPadding(confirmBtnPW, confirmBtnPH, confirmBtnPW, confirmBtnPH);
            mBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth * 0.032F);
            mBtn.setAlpha(0.80F);
            mBtn.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

            // Lifts the confirm button above the keyboard with a small gap; e.g. 800 + (int)(1080
            // * 0.035) = 837 px.
            int bottomL = keyBoardBlockH + (int) (screenWidth * 0.035F);

            ViewGroup.MarginLayoutParams mBtnParams = (ViewGroup.MarginLayoutParams) mBtn.getLayoutParams();
            mBtnParams.topMargin = (int) (screenWidth * 0.020F);
            mBtnParams.bottomMargin = bottomL;
            mBtn.setLayoutParams(mBtnParams);

            mDialog = new Dialog(mActivity, R.style.bottom_dialog);
            mDialog.setContentView(mView);
            mDialog.setCanceledOnTouchOutside(true);
            mDialog.setCancelable(true);
            mDialog.setOnDismissListener(new MyOnDismissListener());
            mDialog.show();
            // The watcher is added after the initial setText, so the starting name does not
            // trigger the length check or the button animation.
            editNicknameTxt.addTextChangedListener(new EditChangedListener());

            // The fetch starts when the dialog opens so the list is usually ready before the
            // random button is tapped.
            new Thread(new GetNameListRunnable(ifFillRandomName)).start();

            Window w = mDialog.getWindow();
            WindowManager.LayoutParams lp = w.getAttributes();
            lp.width = screenWidth;
            lp.gravity = Gravity.BOTTOM;
            w.setAttributes(lp);

            w.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

            // Translucent navigation lets the window draw behind the navigation bar, so the button
            // margin grows by navigationBarH to keep it above that bar.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                try {
                    w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                    w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    w.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                    w.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                    mBtnParams.bottomMargin = navigationBarH + bottomL;
                    mBtn.setLayoutParams(mBtnParams);
                } catch (Exception e) {

                }
            }

            w.setWindowAnimations(R.style.dialogWindowAnim3);

            mBtn.setOnClickListener(new UpdateNicknameListener());

            // The keyboard is asked for 300 ms later from a posted runnable; showSoftInput can be
            // ignored if it runs before the dialog window has focus.
            editNicknameTxt.requestFocus();
            editNicknameTxt.postDelayed(new Runnable() {
                @Override
                public void run() {
                    InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(editNicknameTxt, InputMethodManager.SHOW_IMPLICIT);
                }
            }, 300);
        } catch (Exception e) {

        }
    }

    /**
     * Picks a random stored name; with 5 names and nextInt() = -17, abs gives 17 and 17 % 5 = 2.
     * With an empty list it starts a fetch with fill set, so the field is filled when the names
     * arrive.
     */
    private void refreshRandomName(){
        try{
            if(nameList.size()>0){
                Random mRandom=new Random();
                int pos=Math.abs(mRandom.nextInt())%nameList.size();
                String randomName=nameList.get(pos);
                editNicknameTxt.setText(randomName);
                editNicknameTxt.setSelection(randomName.length());
            }else{
                new Thread(new GetNameListRunnable(true)).start();
            }
        }catch(Exception e){

        }
    }

    public void setOnChangeName(OnChangeName myOnChangeName) {
        this.myOnChangeName = myOnChangeName;
    }

    /**
     * Read only when showDialog starts its first fetch.
     */
    public void setIfFillRandomName(Boolean val){
        ifFillRandomName=val;
    }

    /**
     * Runs on the handler's looper thread, where all view changes from the worker threads are
     * made.
     */
    private void handleMy(Message msg) {
        try {
            switch (msg.what) {
                case SHOW_TEENAGER:

                    break;
                case SHOW_TOAST:
                    MyToastUtil.showToast(mActivity, (String) msg.obj, screenWidth);
                    break;
                // The name is trimmed, saved locally under phoneStr, passed to the callback and
                // the activity, and only then is the dialog dismissed and the reference cleared.
                case UPDATE_NICKNAME_SUCCESSFULLY:
                    try {
                        MyToastUtil.showToast(mActivity, "修改成功", screenWidth);

                        String nickname = ((String) (msg.obj)).trim();
                        MyImageInfoHelper.setMyNickNameInfo2Local(mActivity, phoneStr, phoneStr, nickname, 1);

                        if (myOnChangeName != null) {
                            myOnChangeName.change(nickname);
                        }

                        mActivity.doAfterUpdateName();

                        if (mDialog != null) {
                            mDialog.dismiss();
                            mDialog = null;
                        }
                    } catch (Exception e) {

                    }
                    break;
                // arg1 == 1 asks for a random pick once the names are added; if nameList is still
                // empty, the modulo by zero throws and the catch leaves the field unchanged.
                case GET_NAMES_SUCCESSFULLY:
                    try{
                        JSONArray array=(JSONArray)msg.obj;
                        for(int i=0;i<array.length();i++){
                            String name= array.getString(i);
                            nameList.add(name);
                        }

                        if(msg.arg1==1){
                            Random mRandom=new Random();
                            int pos=Math.abs(mRandom.nextInt())%nameList.size();
                            String randomName=nameList.get(pos);
                            editNicknameTxt.setText(randomName);
                            editNicknameTxt.setSelection(randomName.length());
                        }
                    }catch(Exception e){

                    }
                    break;
            }
        } catch (Exception e) {
        }
    }

    private class MyOnDismissListener implements DialogInterface.OnDismissListener {
        @Override
        public void onDismiss(DialogInterface arg0) {
        }
    }

    /**
     * Checks run in order: empty after trimming, then double spaces, then unchanged name, then
     * network; only a new, valid name with a network triggers a request.
     */
    private class UpdateNicknameListener implements View.OnClickListener {
        UpdateNicknameListener() {

        }

        @Override
        public void onClick(View arg0) {
            try {
                // Stored in a field because UpdateNicknameRunnable reads editedNickName on its
                // worker thread after this method returns.
                editedNickName = editNicknameTxt.getText().toString().trim();
                if (editedNickName.isEmpty()) {
                    MyToastUtil.showToast(mActivity, "名字请勿为空", screenWidth);
                } else if (editedNickName.contains("  ")) {
                    MyToastUtil.showToast(mActivity, "名字中请勿包含多个空格", screenWidth);
                } else if (!editedNickName.equals(currentName)) {
                    if (MyNetWorkUtil.isNetworkAvailable(mActivity)) {
                        new Thread(new UpdateNicknameRunnable()).start();
                    } else {
                        MyToastUtil.showToast(mActivity, "网络不可用", screenWidth);
                    }
                }else{
                    if (mDialog != null) {
                        mDialog.dismiss();
                        mDialog = null;
                    }
                }
            } catch (Exception e) {

            }

        }
    }
    String editedNickName = "";

    /**
     * Enforces the nickname length limit while typing and animates the delete button in or out
     * depending on whether the field is empty.
     */
    private class EditChangedListener implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            String content = editNicknameTxt.getText().toString();
            if (!content.isEmpty()) {
                try {
                    ViewAnimUtil.animAppearOrHide(mActivity, deleteNickNameImgBtn, 1);
                    TextPaint mTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
                    mTextPaint.setTextSize(30F);

                    // The limit is a 240 px width measured at a fixed 30 px text size, or 20
                    // characters. Each pass drops the last character; setText here fires
                    // afterTextChanged again, so a 22-character paste is cut one character per
                    // pass until it fits.
                    if (mTextPaint.measureText(editNicknameTxt.getText().toString()) > 240 || content.length() > 20) {
                        Editable editable = editNicknameTxt.getText();
                        int selEndIndex = Selection.getSelectionEnd(editable);
                        String str = editable.toString();
                        String newStr = str.substring(0, editNicknameTxt.getText().length() - 1);
                        editNicknameTxt.setText(newStr);
                        editable = editNicknameTxt.getText();
                        int newLen = editable.length();
                        // The old cursor position can be past the shortened text, so it is clamped
                        // to the new length before it is restored.
                        if (selEndIndex > newLen) {
                            selEndIndex = newLen;
                        }
                        Selection.setSelection(editable, selEndIndex);
                    }
                } catch (Exception e) {
                }
            } else {
                ViewAnimUtil.animAppearOrHide(mActivity, deleteNickNameImgBtn, 0);
            }
        }
    }

    /**
     * Sends phone, a security key from MyAppSecurityUtil, flag=1 and the UTF-8 URL-encoded
     * editedNickName as query parameters. "1100" posts a success message, "1105" posts the
     * limited_words string, and any other reply or exception, including a null result failing at
     * equals, posts a failure toast.
     */
    private class UpdateNicknameRunnable implements Runnable {
        @Override
        public void run() {
            try {
                String strUrl = "https://memory-app.example/memory/update_my_info?phone="
                        + phoneStr + "&security=" + MyAppSecurityUtil.createSecurityKey(phoneStr)
                        + "&flag=1&nickname=" + URLEncoder.encode(editedNickName, "UTF-8");

                String result = GetDataFromServer.getAesStringFromServer(strUrl);
                if (result.equals("1100")) {

                    Message msg = new Message();
                    msg.what = UPDATE_NICKNAME_SUCCESSFULLY;
                    msg.obj = editedNickName;
                    mProgressHandler.sendMessage(msg);
                } else if (result.equals("1105")) {//	有敏感字符
                    Message msg = new Message();
                    msg.what = SHOW_TOAST;
                    msg.obj = mActivity.getString(R.string.limited_words);
                    mProgressHandler.sendMessage(msg);
                } else {
                    Message msg = new Message();
                    msg.what = SHOW_TOAST;
                    msg.obj = "修改失败";
                    mProgressHandler.sendMessage(msg);
                }
            } catch (Exception e) {
                Message msg = new Message();
                msg.what = SHOW_TOAST;
                msg.obj = "修改失败";
                mProgressHandler.sendMessage(msg);
            }
        }
    }

    /**
     * Dispatches on view id; only the random-name button is handled.
     */
    private class MyOnClickListener implements View.OnClickListener{
        @Override
        public void onClick(View v){
            switch (v.getId()) {
                case R.id.dialog_edit_nickname_random_btn:
                    refreshRandomName();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Keeps the height at least 0.40 * screenWidth; with screenWidth 1080 and a reported 300, hd =
     * 432, and with a stored hidden height of 100 the block height becomes 332. Only the stored
     * height changes, not the margin of the button already shown.
     */
    private void onMyKeyboardShow(int heightDifference) {
        try {
            int hd=Math.max(heightDifference,(int)(0.40F*screenWidth));

            int keyBoardHideH = ParamsUtil.getKeyBoardHideHeight(mActivity, screenWidth);
            keyBoardBlockH = hd - keyBoardHideH+softInputExtraLengthOfXiaomi;
            ParamsUtil.setKeyBoardHeight(mActivity, hd);
        } catch (Exception e) {

        }
    }

    /**
     * Saves the height difference measured while the keyboard is hidden; the constructor and
     * onMyKeyboardShow subtract it.
     */
    private void onMyKeyboardHide(int heightDifference) {
        try {
            ParamsUtil.setKeyBoardHideHeight(mActivity, heightDifference);
        } catch (Exception e) {

        }
    }

    private class MyKeyboardStateObserver implements KeyboardStateObserver.OnKeyboardVisibilityListener {
        @Override
        public void onKeyboardShow(int heightDifference) {
            onMyKeyboardShow(heightDifference);
        }

        @Override
        public void onKeyboardHide(int heightDifference) {
            // A hide report above a quarter of the screen width is treated as a shown keyboard;
            // with screenWidth 1080 the threshold is 270, so a difference of 300 goes to
            // onMyKeyboardShow.
            if (heightDifference > (int) (screenWidth * 0.250F)) {
                onMyKeyboardShow(heightDifference);
            } else {
                onMyKeyboardHide(heightDifference);
            }
        }
    }

    /**
     * Callback run on the handler thread with the trimmed name after the server accepts it.
     */
    public interface OnChangeName {
        void change(String newName);
    }


    /**
     * Fetches candidate names for the locally stored sex, which is set to "0" unless it is "0",
     * "1" or "2". The reply must hold a "usrName" object whose status is "6500"; its "names" array
     * is then posted with arg1 set from the fill flag, and any other status or error posts
     * nothing.
     */
    private class GetNameListRunnable implements Runnable {
        /**
         * Separate from the dialog's field of the same name, so refreshRandomName can request a
         * fill even when the dialog's own setting is false.
         */
        Boolean ifFillRandomName=false;

        GetNameListRunnable(Boolean ifFill){
            this.ifFillRandomName=ifFill;
        }

        @Override
        public void run() {
            try{
                String mySex=MyImageInfoHelper.getMySexInfoFromLocal(mActivity,phoneStr);
                if(!"0".equals(mySex)&&!"1".equals(mySex)&&!"2".equals(mySex)){
                    mySex="0";
                }
                String strUrl="https://memory-app.example/memory/usr_name?sex="+mySex;
                String result=GetDataFromServer.getAesStringFromServer(strUrl);
                JSONObject jsonObject=new JSONObject(result);
                JSONObject mJSONObjectAll = (JSONObject)jsonObject.get("usrName");
                if("6500".equals(mJSONObjectAll.getString("status"))){
                    JSONArray array = mJSONObjectAll.getJSONArray("names");
                    Message msg = new Message();
                    msg.what = GET_NAMES_SUCCESSFULLY;
                    msg.arg1= ifFillRandomName?1:0;
                    msg.obj = array;
                    mProgressHandler.sendMessage(msg);
                }
            }catch(Exception e){

            }
        }
    }

}
