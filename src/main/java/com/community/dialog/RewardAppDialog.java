/*
 * Builds and shows a bottom-sheet dialog where the user picks a whole-number amount and pays it
 * through Alipay. showDialog inflates the layout, sizes every view as a fraction of the activity's
 * screen width and wires the listeners. The count field, the minus and plus buttons, the focus
 * handler and the text watcher all share payCount, which the confirm button reads to start the
 * payment. The text watcher and the focus handler also keep the minus button dimmed while the
 * count is 1 or less. On dismissal the activity's navigation-bar colour is restored and an
 * optional caller listener is notified.
 */
package com.community.dialog;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Build;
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
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.my.other.AlipayUtil;
import com.my.other.MyToastUtil;
import com.my.other.PressedButtonUtil;
import com.my.other.ViewAnimUtil;
import com.melvitro.memory.CommunityActivity;
import com.melvitro.memory.MyApplication;
import com.melvitro.memory.R;


public class RewardAppDialog {
    /**
     * Supplies the screen width, title height and user phone once in the constructor, and later
     * the navigation-bar colour calls and the context for views, toasts and payment.
     */
    private CommunityActivity mActivity;
    private int screenWidth, titleH;

    /**
     * Navigation-bar colour put back on dismissal; it defaults to the same light grey that
     * showDialog applies while the dialog is open.
     */
    private int outerNavigationBarColor = 0xFFF5F5F5;

    private Dialog mDialog;
    /**
     * Kept from showDialog so the background click handler can get a window token for hiding the
     * keyboard.
     */
    private Window window;

    private RelativeLayout innerTitleLyt;

    private ImageView minusCountImg;
    private ImageView addCountImg;
    private EditText countEditTxt;
    private TextView totalTxt;

    /**
     * Amount in yuan, written only by the text watcher and read by the confirm button; 0 means
     * there is nothing to pay.
     */
    private int payCount = 0;

    private String myPhone;

    private AboutAppDialog.MySubViewDialogDismissListener mDismissListener = null;

    /**
     * Reads the sizes and phone from the activity immediately, so later changes to those activity
     * fields do not reach this dialog.
     */
    public RewardAppDialog(CommunityActivity activity) {
        this.mActivity = activity;
        screenWidth = mActivity.screenWidth;
        titleH = mActivity.titleH;

        myPhone = mActivity.mUserPhone;

    }

    /**
     * Call before the dialog is dismissed; the value is read only in the dismiss listener.
     */
    public void setOuterNavigationBarColor(int outerNavigationBarColor) {
        this.outerNavigationBarColor = outerNavigationBarColor;
    }

    /**
     * Sizes views, registers listeners and shows the dialog. MyApplication.isShowingDialog guards
     * against reentry, so a second call while the flag is set does nothing at all.
     */
    public void showDialog() {
        if (!MyApplication.isShowingDialog) {
            MyApplication.isShowingDialog = true;

            mActivity.setNavigationBarColor(0xFFF5F5F5);
            View mView = LayoutInflater.from(mActivity).inflate(R.layout.dialog_reward, null, true);

            LinearLayout allLyt = mView.findViewById(R.id.dialog_reward_all_lyt);
            RelativeLayout mainLyt = allLyt.findViewById(R.id.dialog_reward_main_lyt);

            RelativeLayout titleLyt = allLyt.findViewById(R.id.dialog_reward_title_lyt);
            ViewGroup.MarginLayoutParams titleLytParams = (ViewGroup.MarginLayoutParams) titleLyt.getLayoutParams();
            titleLytParams.height = titleH;
            titleLyt.setLayoutParams(titleLytParams);

            // The title bar is sized to titleH but then hidden, so it takes no space; its inner
            // layout is still kept for the dismiss animation.
            titleLyt.setVisibility(View.GONE);
            innerTitleLyt = titleLyt.findViewById(R.id.dialog_reward_title_inner_lyt);

            // Every dimension below scales with screenWidth. For a 1080 px screen the back button
            // is 104 px wide (1080 × 0.097 = 104.76, truncated) with 32 px left padding.
            int mBackPadding = (int) (screenWidth * 0.03f);
            int mImgBtnBackW = (int) (screenWidth * 0.097f);
            ImageButton mImgBtnBack = innerTitleLyt.findViewById(R.id.dialog_reward_title_back);
            ViewGroup.MarginLayoutParams mImgBtnBackParams = (ViewGroup.MarginLayoutParams) mImgBtnBack.getLayoutParams();
            mImgBtnBackParams.width = mImgBtnBackW;
            mImgBtnBack.setLayoutParams(mImgBtnBackParams);
            mImgBtnBack.setImageDrawable(PressedButtonUtil.pressedButtonDrawableC(R.drawable.community_back, mActivity));
            mImgBtnBack.setPadding(mBackPadding, 0, mBackPadding / 2, 0);

            LinearLayout displayLyt = mainLyt.findViewById(R.id.dialog_reward_disply_lyt);
            ViewGroup.MarginLayoutParams displayLytParams = (ViewGroup.MarginLayoutParams) displayLyt.getLayoutParams();
            displayLytParams.setMargins(0, (int) (screenWidth * 0.14f), 0, 0);
            displayLyt.setLayoutParams(displayLytParams);

            int descTxtPB = (int) (screenWidth * 0.1f);
            int descTxtPW = (int) (screenWidth * 0.06f);
            TextView descTxt = displayLyt.findViewById(R.id.dialog_reward_desc);
            descTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX,screenWidth * 0.031f);
            descTxt.setPadding(descTxtPW, 0, descTxtPW, descTxtPB);
            descTxt.setLineSpacing(screenWidth * 0.016f, 1.0f);

            int produceDisplyLytMW = (int) (screenWidth * 0.03f);
            RelativeLayout produceDisplyLyt = displayLyt.findViewById(R.id.dialog_reward_product_disply_lyt);
            ViewGroup.MarginLayoutParams produceDisplyLytParams = (ViewGroup.MarginLayoutParams) produceDisplyLyt.getLayoutParams();
            produceDisplyLytParams.height = (int) (screenWidth * 0.18f);
            produceDisplyLytParams.setMargins(produceDisplyLytMW, 0, produceDisplyLytMW, 0);
            produceDisplyLyt.setLayoutParams(produceDisplyLytParams);

            int starLytML = (int) (screenWidth * 0.06f);
            LinearLayout starLyt = produceDisplyLyt.findViewById(R.id.dialog_reward_star_lyt);
            ViewGroup.MarginLayoutParams starLytParams = (ViewGroup.MarginLayoutParams) starLyt.getLayoutParams();
            starLytParams.setMargins(starLytML, 0, 0, 0);
            starLyt.setLayoutParams(starLytParams);

            int starImgVwL = (int) (screenWidth * 0.04f);
            int starImgVwMR = (int) (screenWidth * 0.015f);
            ImageView starImgVw = starLyt.findViewById(R.id.dialog_reward_star);
            ViewGroup.MarginLayoutParams starImgVwParams = (ViewGroup.MarginLayoutParams) starImgVw.getLayoutParams();
            starImgVwParams.width = starImgVwL;
            starImgVwParams.height = starImgVwL;
            starImgVwParams.setMargins(0, 0, starImgVwMR, 0);
            starImgVw.setLayoutParams(starImgVwParams);

            int rbmImgVwL = (int) (screenWidth * 0.035f);
            int rbmImgVwPT = (int) (screenWidth * 0.007f);
            ImageView rbmImgVw = starLyt.findViewById(R.id.dialog_reward_rmb_img);
            ViewGroup.MarginLayoutParams rbmImgVwParams = (ViewGroup.MarginLayoutParams) rbmImgVw.getLayoutParams();
            rbmImgVwParams.width = rbmImgVwL;
            rbmImgVwParams.height = rbmImgVwL;
            rbmImgVwParams.setMargins(0, 0, 0, 0);
            rbmImgVw.setLayoutParams(rbmImgVwParams);
            rbmImgVw.setPadding(0, rbmImgVwPT, 0, 0);

            int starPriceImgH = (int) (screenWidth * 0.035f);
            // The price image keeps a 0.72 width-to-height ratio; at 1080 px the height is 37 px
            // and the width 26 px (37 × 0.72 = 26.64).
            int starPriceImgW = (int) (starPriceImgH * 0.72f);
            ImageView starPriceImg = starLyt.findViewById(R.id.dialog_reward_price_img);
            ViewGroup.MarginLayoutParams starPriceTxtParams = (ViewGroup.MarginLayoutParams) starPriceImg.getLayoutParams();
            starPriceTxtParams.width = starPriceImgW;
            starPriceTxtParams.height = starPriceImgH;
            starPriceTxtParams.setMargins(0, 0, 0, 0);
            starPriceImg.setLayoutParams(starPriceTxtParams);

            int countLytMR = (int) (screenWidth * 0.03f);
            LinearLayout countLyt = produceDisplyLyt.findViewById(R.id.dialog_reward_star_count_lyt);
            ViewGroup.MarginLayoutParams countLytParams = (ViewGroup.MarginLayoutParams) countLyt.getLayoutParams();
            countLytParams.setMargins(0, 0, countLytMR, 0);
            countLyt.setLayoutParams(countLytParams);

            int changeCountImgL = (int) (screenWidth * 0.08f);
            int changeCountImgP = (int) (screenWidth * 0.031f);
            minusCountImg = countLyt.findViewById(R.id.dialog_reward_count_minus);
            addCountImg = countLyt.findViewById(R.id.dialog_reward_count_add);
            ViewGroup.MarginLayoutParams minusCountImgParams = (ViewGroup.MarginLayoutParams) minusCountImg.getLayoutParams();
            minusCountImgParams.width = changeCountImgL;
            minusCountImgParams.height = changeCountImgL;
            minusCountImg.setLayoutParams(minusCountImgParams);
            minusCountImg.setPadding(changeCountImgP, changeCountImgP, changeCountImgP, changeCountImgP);
            // Starts dimmed because the count begins at 1, where minus has no effect.
            minusCountImg.setAlpha(0.3f);
            minusCountImg.setImageDrawable(PressedButtonUtil.pressedButtonDrawableC(R.drawable.count_minus, mActivity));

            ViewGroup.MarginLayoutParams addCountImgParams = (ViewGroup.MarginLayoutParams) addCountImg.getLayoutParams();
            addCountImgParams.width = changeCountImgL;
            addCountImgParams.height = changeCountImgL;
            addCountImg.setLayoutParams(addCountImgParams);
            addCountImg.setPadding(changeCountImgP, changeCountImgP, changeCountImgP, changeCountImgP);
            addCountImg.setImageDrawable(PressedButtonUtil.pressedButtonDrawableC(R.drawable.count_add, mActivity));

            int totalTxtPR = (int) (screenWidth * 0.075f);
            int totalTxtPT = (int) (screenWidth * 0.05f);
            totalTxt = displayLyt.findViewById(R.id.dialog_reward_total_txt);
            totalTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX,screenWidth * 0.03f);
            totalTxt.setPadding(0, totalTxtPT, totalTxtPR, 0);

            int countEditTxtPW = (int) (screenWidth * 0.025f);
            countEditTxt = countLyt.findViewById(R.id.dialog_reward_star_count_et);
            countEditTxt.setPadding(countEditTxtPW, countEditTxtPW, countEditTxtPW, countEditTxtPW);
            countEditTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX,screenWidth * 0.03f);
            countEditTxt.setHint("0");
            // The watcher is attached before the text is set to "1", so that assignment already
            // runs afterTextChanged, setting payCount to 1 and filling the total line; setting the
            // text first would leave payCount at 0 and the total empty.
            countEditTxt.addTextChangedListener(new EditChangedListener());
            countEditTxt.setOnFocusChangeListener(new MyOnFocusChangeListener());
            countEditTxt.setText("1");

            int paymentLytH = (int) (screenWidth * 0.158f);
            int paymentLytMT = (int) (screenWidth * 0.088f);
            RelativeLayout paymentLyt = displayLyt.findViewById(R.id.dialog_reward_pay_method_lyt);
            ViewGroup.MarginLayoutParams paymentLytParams = (ViewGroup.MarginLayoutParams) paymentLyt.getLayoutParams();
            paymentLytParams.setMargins(produceDisplyLytMW, paymentLytMT, produceDisplyLytMW, 0);
            paymentLytParams.height = paymentLytH;
            paymentLyt.setLayoutParams(paymentLytParams);

            int alipayImgML = (int) (screenWidth * 0.06f);
            int alipayImgL = (int) (screenWidth * 0.08f);
            ImageView alipayImg = paymentLyt.findViewById(R.id.dialog_reward_alipay_logo);
            ViewGroup.MarginLayoutParams alipayImgParams = (ViewGroup.MarginLayoutParams) alipayImg.getLayoutParams();
            alipayImgParams.setMargins(alipayImgML, 0, 0, 0);
            alipayImgParams.width = alipayImgL;
            alipayImgParams.height = alipayImgL;
            alipayImg.setLayoutParams(alipayImgParams);
            alipayImg.setAlpha(0.7f);

            int paymentConfirmMR = (int) (screenWidth * 0.06f);
            int paymentConfirmL = (int) (screenWidth * 0.045f);
            ImageView paymentConfirm = paymentLyt.findViewById(R.id.dialog_reward_selected);
            ViewGroup.MarginLayoutParams paymentConfirmParams = (ViewGroup.MarginLayoutParams) paymentConfirm.getLayoutParams();
            paymentConfirmParams.setMargins(0, 0, paymentConfirmMR, 0);
            paymentConfirmParams.width = paymentConfirmL;
            paymentConfirmParams.height = paymentConfirmL;
            paymentConfirm.setLayoutParams(paymentConfirmParams);
            paymentConfirm.setAlpha(0.55f);

            // Drops any initial focus so the keyboard does not open with the dialog.
            countEditTxt.clearFocus();

            MyOnClickListener listener = new MyOnClickListener();
            MyCountOnClickListener countListener = new MyCountOnClickListener();

            minusCountImg.setOnClickListener(countListener);
            addCountImg.setOnClickListener(countListener);

            // Tapping the dialog background clears the field's focus, which makes the focus
            // handler normalise the typed count.
            allLyt.setOnClickListener(listener);

            Button confirmBtn = mainLyt.findViewById(R.id.dialog_reward_product_confirm);
            ViewGroup.MarginLayoutParams confirmBtnParams = (ViewGroup.MarginLayoutParams) confirmBtn.getLayoutParams();
            confirmBtnParams.height = (int) (screenWidth * 0.135f);
            confirmBtnParams.width = (int) (screenWidth * 0.28f);
            confirmBtnParams.topMargin = (int) (screenWidth * 0.12f);
            confirmBtn.setLayoutParams(confirmBtnParams);
            confirmBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX,screenWidth * 0.033f);
            confirmBtn.setOnClickListener(listener);
            confirmBtn.setPadding(0, 0, 4, 4);
            confirmBtn.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            confirmBtn.setAlpha(0.9f);

            class MyDismiss implements DialogInterface.OnDismissListener {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    mActivity.setNavigationBarColor(outerNavigationBarColor);
                }
            }

            // The dialog can be cancelled by back press or by touching outside; both paths end in
            // the dismiss listener set last.
            mDialog = new Dialog(mActivity, R.style.bottom_dialog);
            mDialog.setContentView(mView);
            mDialog.setOnDismissListener(new MyDismiss());
            mDialog.setCanceledOnTouchOutside(true);
            mDialog.setCancelable(true);
            mDialog.setOnDismissListener(new MyDismissListener());
            mDialog.show();

            // The window is read after show() so its attributes apply to the shown dialog: full
            // width, 1.25 × screen width high (1350 px at 1080), anchored to the bottom.
            window = mDialog.getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = screenWidth;
            lp.height = (int) (screenWidth * 1.25f);
            lp.gravity = Gravity.BOTTOM;
            window.setAttributes(lp);
            window.setWindowAnimations(R.style.dialogWindowAnim3);

            mImgBtnBack.setOnClickListener(new MyBackListener());

            // The reentry flag is not cleared here; instead a task is scheduled on MyApplication's
            // timer 333 ms after showing.
            MyApplication.SHOW_DIALOG_FLAG_TIMER.schedule(new MyApplication.SetShowDialogFlagTimeTask(), 333);
        }
    }

    private AlipayUtil.AliPayListener mAliPayListener = null;

    /**
     * Notified only after a successful payment, before the dialog is dismissed.
     */
    public void setAliPayListener(AlipayUtil.AliPayListener listener) {
        this.mAliPayListener = listener;
    }

    /**
     * Invoked from the dismiss listener; any exception it throws is swallowed there.
     */
    public void setDismissListener(AboutAppDialog.MySubViewDialogDismissListener listener) {
        this.mDismissListener = listener;
    }

    /**
     * Turns every edit of the count field into payCount and the total line.
     */
    private class EditChangedListener implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) { }

        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public void afterTextChanged(Editable s) {
            try {
                int count = 0;
                String countStr = s.toString();
                if (countStr.length() == 0) {
                    minusCountImg.setAlpha(0.3f);

                } else {
                    count = Integer.parseInt(countStr);
                    // The minus button is dimmed at 1 or below and fully opaque above 1; for
                    // example "2" lights it and "1" dims it.
                    if (count <= 1) {
                        minusCountImg.setAlpha(0.3f);
                    } else {
                        minusCountImg.setAlpha(1.0f);
                    }
                }
                payCount = count;

                try {
                    // The total shows the count as yuan, one yuan per unit, with the number
                    // wrapped in a grey font tag; HTML parsing uses the mode-taking overload on
                    // Android N and later.
                    String totalStr = "总计<font color='#ff666666'>" + count + "</font>元";

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        totalTxt.setText(Html.fromHtml(totalStr, Html.FROM_HTML_MODE_LEGACY));
                    } else {
                        totalTxt.setText(Html.fromHtml(totalStr));
                    }

                } catch (Exception e) {
                    // If HTML parsing throws, the same total is shown as plain text without
                    // colour.
                    totalTxt.setText("总计" + count + "元");
                }

            } catch (Exception e) {
                // Do nothing.
            }
        }
    }

    /**
     * Wraps the payment result so that only a success closes the dialog.
     */
    private class MyAliPayListener implements AlipayUtil.AliPayListener {
        @Override
        public void onPay(String aliResultCode) {
            // "9000" is Alipay's success result code
            if ("9000".equals(aliResultCode)) {
                if (mAliPayListener != null) {
                    mAliPayListener.onPay(aliResultCode);
                }
                // The caller is told before dismissal, then the thank-you toast is shown.
                mDialog.dismiss();
                MyToastUtil.showToast(mActivity, mActivity.getString(R.string.thank_you_for_reward), screenWidth);
            }
        }
    }

    /**
     * When the count field loses focus it forces the count to at least 1.
     */
    private class MyOnFocusChangeListener implements View.OnFocusChangeListener {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            try {
                if (!hasFocus) {
                    String countStr = countEditTxt.getText().toString();
                    // Empty or 1-or-less text is replaced with "1", which runs the text watcher
                    // again and sets payCount to 1. Larger values are kept as typed, even above
                    // 99.
                    if (countStr.length() == 0) {
                        countEditTxt.setText("1");
                        minusCountImg.setAlpha(0.3f);
                    } else {
                        if (Integer.parseInt(countStr) <= 1) {
                            countEditTxt.setText("1");
                            minusCountImg.setAlpha(0.3f);
                        } else {
                            minusCountImg.setAlpha(1.0f);
                        }
                    }
                }
            } catch (Exception e) {
                // Do nothing.
            }

        }
    }

    /**
     * Steps the count by one, keeping button results within 1 to 99.
     */
    private class MyCountOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // An empty or unparsable field counts as 0, so plus then writes "1" and minus writes
            // nothing.
            int countInt = 0;
            try {
                countInt = Integer.parseInt(countEditTxt.getText().toString());
            } catch (Exception e) {
                // Do nothing.
            }
            switch (v.getId()) {
                case R.id.dialog_reward_count_minus:
                    // Minus works only above 1, for example 2 becomes 1 and 1 stays 1.
                    if (countInt > 1) {
                        countEditTxt.setText((--countInt) + "");
                    }
                    break;

                case R.id.dialog_reward_count_add:
                    // Plus stops at 99, so 98 becomes 99 and 99 stays; typed values above 99 are
                    // not stepped up but are not cut back either.
                    if (countInt < 99) {
                        countEditTxt.setText((++countInt) + "");
                    }

                    break;

                default:
                    break;
            }

            // Clearing focus after each step makes the focus handler run, as when the background
            // is tapped.
            countEditTxt.clearFocus();
        }
    }

    /**
     * Runs for every dismissal, whether by back button, outside touch, payment success or the
     * title back button.
     */
    private class MyDismissListener implements DialogInterface.OnDismissListener {
        @Override
        public void onDismiss(DialogInterface dialog) {
            // Restores the colour first, so a failing caller listener cannot leave the dialog's
            // grey navigation bar in place.
            mActivity.setNavigationBarColor(outerNavigationBarColor);
            try {
                if (mDismissListener != null) {
                    mDismissListener.onDismiss();
                }
            } catch (Exception e) { }

            // Runs after the caller listener; the hidden title's inner layout is passed to the
            // activity's animation helper.
            ViewAnimUtil.mainHideTitleIcon(innerTitleLyt);
        }
    }

    /**
     * Handles the confirm button and background taps, both registered in showDialog.
     */
    private class MyOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.dialog_reward_product_confirm:
                    // A zero count starts no payment. payCount comes from the last successfully
                    // parsed text, so it can be stale if the current text did not parse.
                    if (payCount != 0) {
                        // A new payment helper is made per tap, with payCount passed in two
                        // argument positions and the success wrapper attached before alipay()
                        // starts.
                        AlipayUtil mAlipayUtil = new AlipayUtil(mActivity, myPhone, "10000000000_00000000000000",
                                payCount, 0.00f, payCount, 0, screenWidth);
                        mAlipayUtil.setAliPayListener(new MyAliPayListener());
                        mAlipayUtil.alipay();
                    }
                    break;

                case R.id.dialog_reward_all_lyt:
                    countEditTxt.clearFocus();
                    // Hides the soft keyboard using the dialog window's token; this needs the
                    // window saved after show().
                    InputMethodManager imm = (InputMethodManager) mActivity.getApplicationContext().
                            getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(window.getDecorView().getWindowToken(), 0);


                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Handles the hidden title bar's back button by dismissing, which runs MyDismissListener like
     * any other close.
     */
    private class MyBackListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            mDialog.dismiss();
        }
    }

}
