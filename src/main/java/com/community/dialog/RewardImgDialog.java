/*
 * Shows a bottom dialog where the user sets a reward amount and pays it to `target`, using their
 * account balance first and AlipayUtil for any shortfall. showDialog sizes every view from the
 * screen width, starts a background fetch of the balance and seeds the count at 1. After that,
 * edits and the +/- buttons update payCount, and showPayDetail splits it into myAccountPay and
 * aliPay and sets the payment row and button label. The balance fetch and the two-step account
 * payment run on plain threads and report back only through MyHandler messages. Success on either
 * path notifies the listener from setAliPayListener and dismisses the dialog; dismissal restores
 * the caller's navigation bar colour.
 */
package com.community.dialog;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.community.other.GetDataFromServer;
import com.my.other.AlipayUtil;
import com.my.other.MyAppSecurityUtil;
import com.my.other.MyProgressDialog;
import com.my.other.MyToastUtil;
import com.my.other.PressedButtonUtil;
import com.my.other.StringUtil;
import com.my.other.ViewAnimUtil;
import com.melvitro.memory.CommunityActivity;
import com.melvitro.memory.MyApplication;
import com.melvitro.memory.R;


import org.json.JSONObject;

public class RewardImgDialog {
    
    /**
     * Supplies screen width, title height and the user's phone at construction, and is asked to
     * change the navigation bar colour on show and dismiss.
     */
    private CommunityActivity mActivity;
    private String myPhone,target;
    private Window window;
    private Dialog mDialog;
    private RelativeLayout paymentLyt;
    private EditText countEditTxt;
    private Button confirmBtn;
    private ImageView minusCountImg,addCountImg;
    /**
     * Colour put back on the navigation bar on dismiss; the default equals the colour showDialog
     * sets, so without setOuterNavigationBarColor the bar looks unchanged afterwards.
     */
    private int outerNavigationBarColor = 0xfff5f5f5;
    private int screenWidth,titleH;
    /**
     * myAccountMoney is the balance in yuan rounded to cents, 0 until the server or AlipayUtil's
     * balance listener reports one; showPayDetail treats any value at or below 0 as no balance.
     * aliPay is the part of payCount left for Alipay.
     */
    private float myAccountMoney = 0, aliPay;
    /**
     * Reward amount parsed from the edit box, set to 0 when the box is empty.
     */
    private int payCount = 0;
    /**
     * Set when an account payment thread starts and cleared by MSG_CLOSE_PROGRESS, so repeated
     * taps on confirm start at most one thread at a time.
     */
    private boolean isPayingByMyAccount = false;
    private TextView totalTxt,payDetailTxt;
    /**
     * Part of payCount covered by the balance; showPayDetail keeps myAccountPay + aliPay equal to
     * payCount.
     */
    private float myAccountPay = 0;
    private AlipayUtil.AliPayListener mAliPayListener;
    private MyProgressDialog mMyProgressDialog;
    private MyHandler mHandler;
    /**
     * Message codes used by the background runnables, which touch views only through these
     * messages.
     */
    private final int MSG_MY_MONEY = 1,MSG_PAY_BY_MY_ACCOUNT_SUCCESSFUL = 2,MSG_SHOW_PROGRESS = 3,MSG_CLOSE_PROGRESS = 4,MSG_SHOW_TOAST = 5;
    private AboutAppDialog.MySubViewDialogDismissListener mDismissListener = null;
    private RelativeLayout innerTitleLyt;
    
    /**
     * The Handler is built here with no Looper argument, so it binds to the constructing thread's
     * looper; that thread must have one, and all handled messages run on it.
     */
    public RewardImgDialog(CommunityActivity activity) {
        this.mActivity = activity;
        this.screenWidth = mActivity.screenWidth;
        this.titleH = mActivity.titleH;
        this.myPhone = mActivity.mUserPhone;
        mMyProgressDialog = new MyProgressDialog(mActivity,screenWidth);
        mHandler = new MyHandler();
    }
    
    /**
     * Read only when the dialog is dismissed, so it can be called any time before that.
     */
    public void setOuterNavigationBarColor(int color) {
        outerNavigationBarColor = color;
    }
    
    /**
     * MyApplication.isShowingDialog makes a second call a no-op while any flagged dialog is
     * showing; the flag is set here and handed to the timer task scheduled at the end.
     */
    public void showDialog(String target) {
        if(!MyApplication.isShowingDialog) {
            MyApplication.isShowingDialog = true;
            mActivity.setNavigationBarColor(0xfff5f5f5);
            
            this.target = target;
            View mView = LayoutInflater.from(mActivity).inflate(R.layout.dialog_reward_img, null, true);
            LinearLayout allLyt = (LinearLayout) mView.findViewById(R.id.dialog_reward_img_all_lyt);
            RelativeLayout mainLyt = (RelativeLayout) allLyt.findViewById(R.id.dialog_reward_img_main_lyt);
    
            RelativeLayout titleLyt = (RelativeLayout) allLyt.findViewById(R.id.dialog_reward_img_title_lyt);
            ViewGroup.MarginLayoutParams titleLytParams = (ViewGroup.MarginLayoutParams) titleLyt.getLayoutParams();
            // The title bar is sized to the activity's title height but then hidden with GONE, so
            // it takes no space; its back button is still wired to dismiss.
            titleLytParams.height = titleH;
            titleLyt.setLayoutParams(titleLytParams);
            titleLyt.setVisibility(View.GONE);
            innerTitleLyt = (RelativeLayout) titleLyt.findViewById(R.id.dialog_reward_img_title_inner_lyt);
    
            // Sizes below are fractions of screenWidth cast to int pixels; for example, at 1080 px
            // this padding is 32 and the back button width is 104.
            int mBackPadding = (int) (screenWidth * 0.03f);
            int mImgBtnBackW = (int) (screenWidth * 0.097f);
            ImageButton mImgBtnBack = (ImageButton) innerTitleLyt.findViewById(R.id.dialog_reward_img_title_back);
            ViewGroup.MarginLayoutParams mImgBtnBackParams = (ViewGroup.MarginLayoutParams) mImgBtnBack.getLayoutParams();
            mImgBtnBackParams.width = mImgBtnBackW;
            mImgBtnBack.setLayoutParams(mImgBtnBackParams);
            mImgBtnBack.setImageDrawable(PressedButtonUtil.pressedButtonDrawableC(R.drawable.community_back, mActivity));
            mImgBtnBack.setPadding(mBackPadding,0,mBackPadding/2,0);
    
            LinearLayout displayLyt = (LinearLayout) mainLyt.findViewById(R.id.dialog_reward_img_disply_lyt);
            ViewGroup.MarginLayoutParams displayLytParams = (ViewGroup.MarginLayoutParams) displayLyt.getLayoutParams();
            displayLytParams.setMargins(0,(int) (screenWidth * 0.14f),0,0);
            displayLyt.setLayoutParams(displayLytParams);
    
            int descTxtPB = (int) (screenWidth * 0.06f),descTxtPW = (int) (screenWidth * 0.06f);
            TextView descTxt = (TextView) displayLyt.findViewById(R.id.dialog_reward_img_desc);
            descTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX,screenWidth * 0.03f);
            descTxt.setPadding(descTxtPW,0,descTxtPW,descTxtPB);
            descTxt.setLineSpacing(screenWidth * 0.008f,1);
            // The reward rate is shown as a whole percentage, for example a rate of 0.5 gives 50.
            int rewardRate = (int) (MyApplication.REWARD_IMG_RATE * 100);
            String descStr = "对方可从您的花花中提成" + rewardRate + "%，小小的花花，大大的鼓励(ง •_•)ง";
            descTxt.setText(descStr);
    
            int produceDisplyLytMW = (int) (screenWidth * 0.03f);
            RelativeLayout produceDisplyLyt = (RelativeLayout) displayLyt.findViewById(R.id.dialog_reward_img_product_disply_lyt);
            ViewGroup.MarginLayoutParams produceDisplyLytParams = (ViewGroup.MarginLayoutParams) produceDisplyLyt.getLayoutParams();
            produceDisplyLytParams.height = (int) (screenWidth * 0.18f);
            produceDisplyLytParams.setMargins(produceDisplyLytMW,0,produceDisplyLytMW,0);
            produceDisplyLyt.setLayoutParams(produceDisplyLytParams);
            
            int starLytML = (int) (screenWidth * 0.06f);
            LinearLayout starLyt = (LinearLayout) produceDisplyLyt.findViewById(R.id.dialog_reward_img_star_lyt);
            ViewGroup.MarginLayoutParams starLytParams = (ViewGroup.MarginLayoutParams) starLyt.getLayoutParams();
            starLytParams.setMargins(starLytML,0,0,0);
            starLyt.setLayoutParams(starLytParams);
            int starImgVwL = (int) (screenWidth * 0.058f), starImgVwMR = (int) (screenWidth * 0.015f);
            ImageView starImgVw = (ImageView) starLyt.findViewById(R.id.dialog_reward_img_star);
            ViewGroup.MarginLayoutParams starImgVwParams = (ViewGroup.MarginLayoutParams) starImgVw.getLayoutParams();
            starImgVwParams.width = starImgVwL;
            starImgVwParams.height = starImgVwL;
            starImgVwParams.setMargins(0,0,starImgVwMR,0);
            starImgVw.setLayoutParams(starImgVwParams);
            
            int rbmImgVwL = (int) (screenWidth * 0.035f),rbmImgVwPT = (int) (screenWidth * 0.007f);
            ImageView rbmImgVw = (ImageView) starLyt.findViewById(R.id.dialog_reward_img_rmb_img);
            ViewGroup.MarginLayoutParams rbmImgVwParams = (ViewGroup.MarginLayoutParams) rbmImgVw.getLayoutParams();
            rbmImgVwParams.width = rbmImgVwL;
            rbmImgVwParams.height = rbmImgVwL;
            rbmImgVwParams.setMargins(0,0,0,0);
            rbmImgVw.setLayoutParams(rbmImgVwParams);
            rbmImgVw.setPadding(0,rbmImgVwPT,0,0);
    
            // The price image keeps a 0.72 width-to-height ratio; at 1080 px the height is 37 and
            // the width 26.
            int starPriceImgH = (int) (screenWidth * 0.035f),starPriceImgW = (int) (starPriceImgH * 0.72f);
            ImageView starPriceImg = (ImageView) starLyt.findViewById(R.id.dialog_reward_img_price_img);
            ViewGroup.MarginLayoutParams starPriceTxtParams = (ViewGroup.MarginLayoutParams) starPriceImg.getLayoutParams();
            starPriceTxtParams.width = starPriceImgW;
            starPriceTxtParams.height = starPriceImgH;
            starPriceTxtParams.setMargins(0,0,0,0);
            starPriceImg.setLayoutParams(starPriceTxtParams);
    
            int countLytMR = (int) (screenWidth * 0.03f);
            LinearLayout countLyt = (LinearLayout) produceDisplyLyt.findViewById(R.id.dialog_reward_img_star_count_lyt);
            ViewGroup.MarginLayoutParams countLytParams = (ViewGroup.MarginLayoutParams) countLyt.getLayoutParams();
            countLytParams.setMargins(0,0,countLytMR,0);
            countLyt.setLayoutParams(countLytParams);
            
            int changeCountImgL = (int) (screenWidth * 0.08f), changeCountImgP = (int) (screenWidth * 0.031f);
            minusCountImg = (ImageView) countLyt.findViewById(R.id.dialog_reward_img_count_minus);
            addCountImg = (ImageView) countLyt.findViewById(R.id.dialog_reward_img_count_add);
            ViewGroup.MarginLayoutParams minusCountImgParams = (ViewGroup.MarginLayoutParams) minusCountImg.getLayoutParams();
            minusCountImgParams.width = changeCountImgL;
            minusCountImgParams.height = changeCountImgL;
            minusCountImg.setLayoutParams(minusCountImgParams);
            minusCountImg.setPadding(changeCountImgP,changeCountImgP,changeCountImgP,changeCountImgP);
            // Starts faded because the count starts at 1 and cannot go lower with the minus
            // button.
            minusCountImg.setAlpha(0.3f);
            minusCountImg.setImageDrawable(PressedButtonUtil.pressedButtonDrawableC(R.drawable.count_minus, mActivity));
            ViewGroup.MarginLayoutParams addCountImgParams = (ViewGroup.MarginLayoutParams) addCountImg.getLayoutParams();
            addCountImgParams.width = changeCountImgL;
            addCountImgParams.height = changeCountImgL;
            addCountImg.setLayoutParams(addCountImgParams);
            addCountImg.setPadding(changeCountImgP,changeCountImgP,changeCountImgP,changeCountImgP);
            addCountImg.setImageDrawable(PressedButtonUtil.pressedButtonDrawableC(R.drawable.count_add, mActivity));
    
            int totalTxtPR = (int) (screenWidth * 0.075f),totalTxtPT = (int) (screenWidth * 0.05f);
            totalTxt = (TextView) displayLyt.findViewById(R.id.dialog_reward_img_total_txt);
            totalTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX,screenWidth * 0.03f);
            totalTxt.setPadding(0,totalTxtPT,totalTxtPR,0);
            
            int payDetailTxtPT = (int) (screenWidth * 0.033f);
            payDetailTxt = (TextView) displayLyt.findViewById(R.id.dialog_reward_img_pay_detail_txt);
            payDetailTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX,screenWidth * 0.03f);
            payDetailTxt.setPadding(0,payDetailTxtPT,totalTxtPR,0);
            // The balance arrives later as MSG_MY_MONEY; when showDialog runs on the handler's
            // thread, that message can only be handled after this method returns and all views are
            // set.
            Thread mThread = new Thread(new GetMyMoneyInfoRunnable());
            mThread.start();
    
            int countEditTxtPW = (int) (screenWidth * 0.025f);
            countEditTxt = (EditText) countLyt.findViewById(R.id.dialog_reward_img_star_count_et);
            countEditTxt.setPadding(countEditTxtPW,countEditTxtPW,countEditTxtPW,countEditTxtPW);
            countEditTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX,screenWidth * 0.03f);
            countEditTxt.setHint("0");
            // The watcher is attached before setText("1") so the initial text already runs
            // afterTextChanged, setting payCount to 1 and the total text.
            countEditTxt.addTextChangedListener(new EditChangedListener());
            countEditTxt.setOnFocusChangeListener(new MyOnFocusChangeListener());
            countEditTxt.setText("1");
            
            int paymentLytH = (int) (screenWidth * 0.158f);
            int paymentLytMT = (int) (screenWidth * 0.088f);
            paymentLyt = (RelativeLayout) displayLyt.findViewById(R.id.dialog_reward_img_pay_method_lyt);
            ViewGroup.MarginLayoutParams paymentLytParams = (ViewGroup.MarginLayoutParams) paymentLyt.getLayoutParams();
            paymentLytParams.setMargins(produceDisplyLytMW,paymentLytMT,produceDisplyLytMW,0);
            paymentLytParams.height = paymentLytH;
            paymentLyt.setLayoutParams(paymentLytParams);
            int alipayImgML=(int)(screenWidth*0.06f),alipayImgL=(int)(screenWidth*0.08f);
            ImageView alipayImg = (ImageView) paymentLyt.findViewById(R.id.dialog_reward_img_alipay_logo);
            ViewGroup.MarginLayoutParams alipayImgParams = (ViewGroup.MarginLayoutParams) alipayImg.getLayoutParams();
            alipayImgParams.setMargins(alipayImgML,0,0,0);
            alipayImgParams.width = alipayImgL;
            alipayImgParams.height= alipayImgL;
            alipayImg.setLayoutParams(alipayImgParams);
            alipayImg.setAlpha(0.7f);
            
            int paymentConfirmMR=(int)(screenWidth*0.06f),paymentConfirmL=(int)(screenWidth*0.045f);
            ImageView paymentConfirm = (ImageView) paymentLyt.findViewById(R.id.dialog_reward_img_selected);
            ViewGroup.MarginLayoutParams paymentConfirmParams = (ViewGroup.MarginLayoutParams) paymentConfirm.getLayoutParams();
            paymentConfirmParams.setMargins(0,0,paymentConfirmMR,0);
            paymentConfirmParams.width = paymentConfirmL;
            paymentConfirmParams.height= paymentConfirmL;
            paymentConfirm.setLayoutParams(paymentConfirmParams);
            paymentConfirm.setAlpha(0.55f);
    
            // Keeps the keyboard from opening on its own; when focus does leave,
            // MyOnFocusChangeListener corrects empty or low counts.
            countEditTxt.clearFocus();
            MyOnClickListener listener = new MyOnClickListener();
            MyCountOnClickListener countListener = new MyCountOnClickListener();
            minusCountImg.setOnClickListener(countListener);
            addCountImg.setOnClickListener(countListener);
            // Tapping the dialog background drops focus from the count box and hides the keyboard.
            allLyt.setOnClickListener(listener);
            
            confirmBtn = (Button) mainLyt.findViewById(R.id.dialog_reward_img_product_confirm);
            ViewGroup.MarginLayoutParams confirmBtnParams = (ViewGroup.MarginLayoutParams) confirmBtn.getLayoutParams();
            confirmBtnParams.height = (int) (screenWidth * 0.135f);
            confirmBtnParams.width = (int) (screenWidth * 0.28f);
            confirmBtnParams.topMargin = (int) (screenWidth * 0.12f);
            confirmBtn.setLayoutParams(confirmBtnParams);
            confirmBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX,screenWidth * 0.033f);
    
            confirmBtn.setOnClickListener(listener);
            confirmBtn.setPadding(0,0,4,4);
            confirmBtn.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            confirmBtn.setAlpha(0.9f);
            
            // Tapping outside or pressing back cancels, which also runs the dismiss handler.
            mDialog = new Dialog(mActivity, R.style.bottom_dialog);
            mDialog.setContentView(mView);
            class MyDismiss implements DialogInterface.OnDismissListener{
                @Override
                public void onDismiss(DialogInterface arg0) {
                    mActivity.setNavigationBarColor(outerNavigationBarColor);
                }
            }
            mDialog.setOnDismissListener(new MyDismiss());
            mDialog.setCanceledOnTouchOutside(true);
            mDialog.setCancelable(true);
            // On dismiss this listener notifies mDismissListener, hides the title icon and
            // restores outerNavigationBarColor.
            mDialog.setOnDismissListener(new MyDismissListener());
            mDialog.show();
            
            // Window attributes are set after show: full screen width, height 1.2 times the width
            // (1296 px at 1080) and anchored at the bottom.
            window = mDialog.getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = screenWidth;
            lp.height = (int) (screenWidth * 1.2f);
            lp.gravity = Gravity.BOTTOM;
            window.setAttributes(lp);
            window.setWindowAnimations(R.style.dialogWindowAnim3);
    
            mImgBtnBack.setOnClickListener(new MyBackListener());
            // Schedules MyApplication.SetShowDialogFlagTimeTask after 333 ms; showDialog stays
            // blocked by the flag until it is cleared.
            MyApplication.SHOW_DIALOG_FLAG_TIMER.schedule(new MyApplication.SetShowDialogFlagTimeTask(), 333);
        }
    }
    
    /**
     * Back button in the hidden title bar, which simply dismisses the dialog.
     */
    private class MyBackListener implements View.OnClickListener{
        @Override
        public void onClick(View view) {
            mDialog.dismiss();
        }
    }
    
    /**
     * Handles both the confirm button and the background layout, switching on the clicked view's
     * id.
     */
    private class MyOnClickListener implements View.OnClickListener{
        @Override
        public void onClick(View view) {
            switch (view.getId()){
                case R.id.dialog_reward_img_product_confirm:
                    // The choice depends on aliPay as last computed by showPayDetail; with no
                    // balance aliPay equals payCount, so the whole amount goes to Alipay.
                    if(aliPay>0){ // 本人账户不够支付，调起支付宝支付款项
                        // Passes the Alipay share, the balance share and the total so AlipayUtil
                        // can charge the shortfall; its listeners report the result and any new
                        // balance back here.
                        AlipayUtil mAlipayUtil = new AlipayUtil(mActivity, myPhone, target, aliPay, myAccountPay, payCount, 1, screenWidth);
                        mAlipayUtil.setAliPayListener(new MyAliPayListener());
                        mAlipayUtil.setBalanceListener(new MyBalanceListener());
                        mAlipayUtil.alipay();
                    }else{
                        // Nothing happens when the amount is 0 or an account payment is already
                        // running.
                        if(payCount>0 && !isPayingByMyAccount){ // 本人账户够支付
                            isPayingByMyAccount = true;
                            Thread mThread = new Thread(new PayByMyAccountRunnable());
                            mThread.start();
                        }
                    }
                    break;
                case R.id.dialog_reward_img_all_lyt:{ // 使输入框失去焦点
                    countEditTxt.clearFocus();
                    // Hiding needs the dialog window's token, since the keyboard belongs to the
                    // dialog rather than the activity.
                    InputMethodManager imm = (InputMethodManager) mActivity.getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(window.getDecorView().getWindowToken(), 0);
                }
                    break;
            }
        }
    }
    
    /**
     * Steps the count by one within 1 to 99; text that cannot be parsed counts as 0, so plus turns
     * it into 1 and minus leaves it. For example, 99 ignores plus and 2 becomes 1.
     */
    private class MyCountOnClickListener implements View.OnClickListener{
        @Override
        public void onClick(View view) {
            int countInt = 0;
            try{
                countInt = Integer.parseInt(countEditTxt.getText().toString());
            }catch (Exception e){}
            switch (view.getId()){
                case R.id.dialog_reward_img_count_minus:
                    if(countInt>1){
                        countEditTxt.setText((countInt-1)+"");
                    }
                    break;
                case R.id.dialog_reward_img_count_add:
                    if(countInt<99){
                        countEditTxt.setText((countInt+1)+"");
                    }
                    break;
            }
            // Dropping focus runs the focus listener, which normalises the text after a manual
            // edit.
            countEditTxt.clearFocus();
        }
    }
    
    private class MyAliPayListener implements AlipayUtil.AliPayListener{
        @Override
        public void onPay(String flag) {
            // Only the flag value "9000" is handled; any other flag leaves the dialog open so the
            // user can retry.
            if("9000".equals(flag)){
                if(mAliPayListener!=null){
                    mAliPayListener.onPay(flag);
                }
                mDialog.dismiss();
                MyToastUtil.showToast(mActivity,mActivity.getString(R.string.recieve_reward),screenWidth);
            }
        }
    }
    
    private class MyBalanceListener implements AlipayUtil.BalanceListener{
        @Override
        public void refreshBalance(float balance) {
            // AlipayUtil reports a new balance; showPayDetail recomputes the split against the
            // current payCount.
            myAccountMoney = balance;
            showPayDetail();
        }
    }
    
    private class EditChangedListener implements TextWatcher {
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
        public void onTextChanged(CharSequence s, int start, int before, int count) {}
        
        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public void afterTextChanged(Editable s) {
            try{
                String countStr = s.toString();
                int count = 0;
                // An empty box means an amount of 0, and minus stays faded.
                if(countStr.length() == 0){
                    minusCountImg.setAlpha(0.3f);
                }else{
                    count = Integer.parseInt(countStr);
                    if(count<=1){
                        minusCountImg.setAlpha(0.3f);
                    }else{
                        minusCountImg.setAlpha(1f);
                    }
                }
                payCount = count;
                
                try{
                    // The total in yuan equals the count; if HTML parsing fails, the plain text
                    // without the grey colour is used instead.
                    String totalStr = "总计<font color='#ff666666'>"+count+"</font>元";
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        totalTxt.setText(Html.fromHtml(totalStr, Html.FROM_HTML_MODE_LEGACY));
                    }else{
                        totalTxt.setText(Html.fromHtml(totalStr));
                    }
                }catch (Exception e){
                    totalTxt.setText("总计"+count+"元");
                }
    
                // The outer catch swallows failures such as a number too large for int, which
                // leaves payCount at its previous value.
                showPayDetail();
            }catch (Exception e){}
        }
    }
    
    private class MyOnFocusChangeListener implements View.OnFocusChangeListener{
        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            try{
                if(!hasFocus){
                    String countStr = countEditTxt.getText().toString();
                    if(countStr.length() == 0){
                        countEditTxt.setText("1");
                        minusCountImg.setAlpha(0.3f);
                    }else{
                        int count = Integer.parseInt(countStr);
                        if(count<=1){
                            countEditTxt.setText("1");
                            minusCountImg.setAlpha(0.3f);
                        }else{
                            minusCountImg.setAlpha(1f);
                        }
                    }
                }
            }catch (Exception e){}
        }
    }
    
    /**
     * Runs on its own thread; on a matching status it stores the balance and asks the handler to
     * redraw. Any other status or exception is ignored and the balance stays 0.
     */
    private class GetMyMoneyInfoRunnable implements Runnable{
        @Override
        public void run() {
            try{
                String strUrl = "https://memory-server.example/memory/show_my_money?phone=" + myPhone +
                        "&security=" + MyAppSecurityUtil.createSecurityKey(myPhone);
                String result = GetDataFromServer.getAesStringFromServer(strUrl);
                JSONObject mJSONObjectAll = (new JSONObject(result)).getJSONObject("showMyMoney");
                String status = mJSONObjectAll.getString("status");
                if("2800".equals(status)){ // 获取个人金额信息成功
                    myAccountMoney = (float) mJSONObjectAll.getDouble("moneyAvailable");
                    // Rounds to cents, for example 3.456 gives 345.6, rounded to 346, then 3.46.
                    myAccountMoney = (float) Math.round(myAccountMoney * 100) / 100;
                    mHandler.sendEmptyMessage(MSG_MY_MONEY);
                }
            }catch (Exception e){
            }
        }
    }
    
    @TargetApi(Build.VERSION_CODES.N)
    private void showPayDetail(){
        if(myAccountMoney>0){
            String detailStr = "可用余额" + StringUtil.floatTrans(myAccountMoney) + "元";
            if(payCount>0){
                // A balance covering the whole amount pays all of it; for example, balance 8 and
                // amount 5 give myAccountPay 5 and aliPay 0.
                if(myAccountMoney>=payCount){
                    myAccountPay = payCount;
                    aliPay = 0;
                    detailStr += "，余额抵扣" + StringUtil.floatTrans(myAccountPay) + "元";
                    hidePaymentLyt();
                    confirmBtn.setText("确认");
                }else{
                    myAccountPay = myAccountMoney;
                    // Otherwise the whole balance is used and the rest goes to Alipay, rounded to
                    // cents; for example, balance 3.2 and amount 5 give aliPay 1.8.
                    aliPay = payCount - myAccountMoney;
                    aliPay = (float)Math.round(aliPay*100)/100;
                    detailStr += "，余额抵扣" + StringUtil.floatTrans(myAccountPay) + "元，" +
                            "待支付<font color='#ff666666'>" + StringUtil.floatTrans(aliPay) + "</font>元";
                    showPaymentLyt();
                    confirmBtn.setText("确认支付");
                }
            }else{
                // An amount of 0 clears both shares, so confirm does nothing until the amount is
                // raised.
                payCount = 0;
                aliPay = myAccountPay = 0;
                hidePaymentLyt();
                confirmBtn.setText("确认");
            }
            try{
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    payDetailTxt.setText(Html.fromHtml(detailStr, Html.FROM_HTML_MODE_LEGACY));
                }else{
                    payDetailTxt.setText(Html.fromHtml(detailStr));
                }
            }catch (Exception e){
                detailStr = "可用余额" + StringUtil.floatTrans(myAccountMoney) + "元";
                if(payCount>0){
                    if(myAccountMoney>=payCount){
                        detailStr += "，余额抵扣" + StringUtil.floatTrans(myAccountPay) + "元";
                    }else{
                        detailStr += "，余额抵扣" + StringUtil.floatTrans(myAccountPay) + "元，" +
                                "待支付" + StringUtil.floatTrans(aliPay) + "元";
                    }
                }
                payDetailTxt.setText(detailStr);
            }
            payDetailTxt.setVisibility(View.VISIBLE);
        }else{
            // With no balance the whole amount goes to Alipay; the detail text is not updated on
            // this branch.
            showPaymentLyt();
            myAccountPay = 0;
            aliPay = payCount;
            confirmBtn.setText("确认支付");
        }
    }
    
    private void showPaymentLyt(){
        // The visibility check stops the fade from restarting on each keystroke while the row is
        // already shown.
        if(paymentLyt.getVisibility()!=View.VISIBLE){
            paymentLyt.setVisibility(View.VISIBLE);
            AlphaAnimation animation = new AlphaAnimation(0f, 1f);
            animation.setDuration(188);
            paymentLyt.startAnimation(animation);
        }
    }
    
    private void hidePaymentLyt(){
        if(paymentLyt.getVisibility()==View.VISIBLE){
            // INVISIBLE rather than GONE keeps the row's space, so the layout below does not jump.
            paymentLyt.setVisibility(View.INVISIBLE);
            AlphaAnimation animation = new AlphaAnimation(1f, 0f);
            animation.setDuration(188);
            paymentLyt.startAnimation(animation);
        }
    }
    
    /**
     * Two requests on a background thread: the first creates an account order and returns its
     * trade number, the second pays that order. The progress dialog is shown first and closed on
     * every path.
     */
    private class PayByMyAccountRunnable implements Runnable{
        @Override
        public void run() {
            try{
                mHandler.sendEmptyMessage(MSG_SHOW_PROGRESS);
                String strUrl = "https://memory-server.example/memory/get_my_acc_order?phone=" + myPhone +
                        "&security=" + MyAppSecurityUtil.createSecurityKey(myPhone) + "&obj=" + target + "&account=" + payCount;
                String result = GetDataFromServer.getAesStringFromServer(strUrl);
                JSONObject mJSONObjectAll = (new JSONObject(result)).getJSONObject("myAccountOrder");
                String status = mJSONObjectAll.getString("status");
                if("4100".equals(status)){ // 创建本人账户的订单成功
                    String tradeNo = mJSONObjectAll.getString("content"); // 获取订单号
                    payByMyAccount(tradeNo);
                }else{
                    showPayFailedToast();
                }
                // Closing the progress also clears isPayingByMyAccount on the handler's thread,
                // which lets confirm start a new payment.
                mHandler.sendEmptyMessage(MSG_CLOSE_PROGRESS);
            }catch (Exception e){
                // Network or JSON failures from either request land here, so the user still sees
                // the failure toast.
                showPayFailedToast();
                mHandler.sendEmptyMessage(MSG_CLOSE_PROGRESS);
            }
        }
    }
    
    /**
     * Runs on the payment thread; exceptions go up to PayByMyAccountRunnable's catch, while a
     * wrong status sends its own failure toast.
     */
    private void payByMyAccount(String tradeNo) throws Exception{
        String strUrl = "https://memory-server.example/memory/reward_img_by_my_acc?phone=" + myPhone +
                "&security=" + MyAppSecurityUtil.createOrderSecurityKey(tradeNo) + "&trade=" + tradeNo + "&obj=" + target
                + "&account=" + payCount + "&app=juju";
        
        String result = GetDataFromServer.getAesStringFromServer(strUrl);
        JSONObject mJSONObjectAll = (new JSONObject(result)).getJSONObject("rewardByMyAccount");
        String status = mJSONObjectAll.getString("status");
        if("4200".equals(status)){ // 使用本人账户付款成功
            mHandler.sendEmptyMessage(MSG_PAY_BY_MY_ACCOUNT_SUCCESSFUL);
        }else{ // 付款失败
            Message message = new Message();
            message.what = MSG_SHOW_TOAST;
            message.obj = mActivity.getString(R.string.pay_failed);
            mHandler.sendMessage(message);
        }
    }
    
    /**
     * Posts the failure text through the handler because it is called from a background thread.
     */
    private void showPayFailedToast(){
        Message message = new Message();
        message.what = MSG_SHOW_TOAST;
        message.obj = mActivity.getString(R.string.pay_failed);
        mHandler.sendMessage(message);
    }
    
    /**
     * The listener is told of success on both payment paths.
     */
    public void setAliPayListener(AlipayUtil.AliPayListener mListener){
        mAliPayListener = mListener;
    }
    
    @SuppressLint("HandlerLeak")
    private class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case MSG_MY_MONEY:
                    showPayDetail();
                    break;
                case MSG_PAY_BY_MY_ACCOUNT_SUCCESSFUL: // 本人账户抵扣成功
                    if(mAliPayListener!=null){
                        // Account payment success notifies the same listener as the Alipay path,
                        // but with an empty flag.
                        mAliPayListener.onPay("");
                    }
                    mDialog.dismiss();
                    MyToastUtil.showToast(mActivity,mActivity.getString(R.string.recieve_reward),screenWidth);
                    break;
                case MSG_SHOW_PROGRESS:
                    mMyProgressDialog.showProgress();
                    break;
                case MSG_CLOSE_PROGRESS:
                    isPayingByMyAccount = false;
                    mMyProgressDialog.closeProgressWithMinInterval();
                    break;
                case MSG_SHOW_TOAST:
                    String str = (String) msg.obj;
                    MyToastUtil.showToast(mActivity,str,screenWidth);
                    break;
            }
        }
    }
    
    /**
     * Optional; when it is null, dismissal only hides the title icon and restores the bar colour.
     */
    public void setDismissListener(AboutAppDialog.MySubViewDialogDismissListener mDismissListener){
        this.mDismissListener = mDismissListener;
    }
    
    private class MyDismissListener implements DialogInterface.OnDismissListener{
        @Override
        public void onDismiss(DialogInterface dialog) {
            try{
                // Exceptions from the external listener are swallowed so the title icon and bar
                // colour are still restored.
                if(mDismissListener!=null){
                    mDismissListener.onDismiss();
                }
            }catch (Exception e){}
            ViewAnimUtil.mainHideTitleIcon(innerTitleLyt);
            mActivity.setNavigationBarColor(outerNavigationBarColor);
        }
    }
    
}
