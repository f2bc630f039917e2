/*
 * Builds a bottom-sheet dialog that previews a square invitation card and lets the user edit its
 * four text lines, save it or share it. showDialog stores the appointment values, and the first
 * render fills the descStr fields from them. From then on, those descStr fields are the only
 * source for every redraw: the edit dialog writes them back, and each share button re-renders from
 * them at full size. Every pixel size is a fraction of the activity's screenWidth, so the layout
 * scales with the device. showDialog must run before any listener fires, because cardImgvw,
 * cardImgvwL and shareLyt are set only there.
 */
package com.community.appointment;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelnoren.subtitle.DrawSubtitle;
import com.pelnoren.subtitle.Save2Local;
import com.my.other.MyToastUtil;
import com.my.other.PressedButtonUtil;
import com.my.other.ShareUtil;
import com.my.other.StringUtil;
import com.melvitro.memory.CommunityActivity;
import com.melvitro.memory.R;

/**
 * One instance can show the dialog more than once; each showDialog call replaces the stored values
 * and creates a new main dialog.
 */
public class InvitationCardDialog {
    /**
     * Holds the main card dialog so the close button can dismiss it; the edit dialog is kept in a
     * local variable and never stored here.
     */
    private Dialog mDialog;
    private int screenWidth;
    private CommunityActivity mActivity;
    /**
     * Created once per instance in the constructor and used by ShareBtnListener for positions 1 to
     * 3.
     */
    private ShareUtil mShareUtil;

    private LinearLayout shareLyt;
    /**
     * Icon side in pixels: 9% of screen width, for example 97 px on a 1080 px screen.
     */
    private int shareIconL;
    /**
     * Preview side in pixels, set in showDialog as 54% of screen width (583 px at 1080);
     * getScaledInvitationCardBmp divides by it to get the shrink factor.
     */
    private int cardImgvwL;
    private ImageView cardImgvw;

    /**
     * Raw appointment values from showDialog; they are read only when a card is drawn with isOri
     * true.
     */
    private String date;
    private int time;
    private String desinationStr;
    private int theOtherSex;
    private int peoplecount;
    private int billPayment;

    /**
     * Current card text, one field per drawn line, starting empty; getInvitationCardBmp(isOri
     * true) and EditConfirmListener write them, and every render and the edit form read them.
     */
    String descStr1 = "";
    String descStr2 = "";
    String descStr3 = "";
    String descStr4 = "";

    public InvitationCardDialog(CommunityActivity activity) {
        mActivity = activity;
        // The activity's screenWidth is read once here; later changes in the activity are not
        // picked up.
        screenWidth = mActivity.screenWidth;
        shareIconL = (int) (screenWidth * 0.09f);
        mShareUtil = new ShareUtil(mActivity);
    }

    /**
     * Builds and shows the main dialog, sizing each child view as a fraction of screen width, then
     * renders the first preview from the passed values.
     */
    public void showDialog(String date, int time, String desinationStr, int theOtherSex, int peoplecount,
                           int billPayment) {
        this.date = date;
        this.time = time;
        this.desinationStr = desinationStr;
        this.theOtherSex = theOtherSex;
        this.peoplecount = peoplecount;
        this.billPayment = billPayment;
        MyClickListener listener = new MyClickListener();
        View mView = LayoutInflater.from(mActivity).inflate(R.layout.dialog_invitation_card, null, true);
        // Title bar height, 6% of width (64 px at 1080), also reused as the close button's width
        // and height so it stays square.
        int titleLytH = (int) (screenWidth * 0.06f);
        RelativeLayout titleLyt = (RelativeLayout) mView.findViewById(R.id.dialog_invitation_card_lyt_title_container);
        ViewGroup.MarginLayoutParams titleLytParams = (ViewGroup.MarginLayoutParams) titleLyt.getLayoutParams();
        titleLytParams.height = titleLytH;
        titleLyt.setLayoutParams(titleLytParams);

        int closeBtnP = (int) (screenWidth * 0.022f);
        ImageButton closeBtn = (ImageButton) titleLyt.findViewById(R.id.dialog_invitation_card_title_right);
        ViewGroup.MarginLayoutParams closeBtnParams = (ViewGroup.MarginLayoutParams) closeBtn
                .getLayoutParams();
        closeBtnParams.height = titleLytH;
        closeBtnParams.width = titleLytH;
        closeBtn.setLayoutParams(closeBtnParams);
        closeBtn.setPadding(closeBtnP, closeBtnP, closeBtnP, closeBtnP);
        closeBtn.setImageDrawable(PressedButtonUtil.pressedButtonDrawableC(R.drawable.close_dialog,
                mActivity));
        closeBtn.setOnClickListener(listener);
        // The close button gets a listener but starts INVISIBLE; the dialog still closes by back
        // press or an outside touch (both enabled below).
        closeBtn.setVisibility(View.INVISIBLE);

        LinearLayout mainLyt = (LinearLayout) mView.findViewById(R.id.dialog_invitation_card_lyt_main);
        View divider = mainLyt.findViewById(R.id.dialog_invitation_card_divider);
        ViewGroup.MarginLayoutParams dividerParams = (ViewGroup.MarginLayoutParams) divider.getLayoutParams();
        dividerParams.width = (int) (screenWidth * 0.8f);
        // Divider and share-title lines use a fixed 7 px thickness, not a screen fraction.
        dividerParams.height = 7;
        divider.setLayoutParams(dividerParams);
        divider.setVisibility(View.INVISIBLE);

        int resultLytMT = (int) (screenWidth * 0.02f), resultLytMB = (int) (screenWidth * 0.05f);
        LinearLayout resultLyt = (LinearLayout) mainLyt.findViewById(R.id.dialog_invitation_card_result_lyt);
        ViewGroup.MarginLayoutParams resultLytParams = (ViewGroup.MarginLayoutParams) resultLyt.getLayoutParams();
        resultLytParams.setMargins(0, resultLytMT, 0, resultLytMB);
        resultLyt.setLayoutParams(resultLytParams);
        int resultImgL = (int) (screenWidth * 0.04f);
        ImageView resultImg = (ImageView) resultLyt.findViewById(R.id.dialog_invitation_card_result_imgvw);
        ViewGroup.MarginLayoutParams resultImgParams = (ViewGroup.MarginLayoutParams) resultImg.getLayoutParams();
        resultImgParams.width = resultImgL;
        resultImgParams.height = resultImgL;
        resultImgParams.rightMargin = (int) (screenWidth * 0.01f);
        resultImg.setLayoutParams(resultImgParams);
        TextView resultTxt = (TextView) resultLyt.findViewById(R.id.dialog_invitation_card_result_txt);
        resultTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth * 0.03f);

        int cardImgvwMT = (int) (screenWidth * 0.005f), cardImgvwMB = (int) (screenWidth * 0.05f);
        // cardImgvwL has to be assigned before getScaledInvitationCardBmp runs, because the scale
        // rate divides by it.
        cardImgvwL = (int) (screenWidth * 0.54f);
        cardImgvw = (ImageView) mainLyt.findViewById(R.id.dialog_invitation_card_imgvw);
        ViewGroup.MarginLayoutParams cardImgvwParams = (ViewGroup.MarginLayoutParams) cardImgvw.getLayoutParams();
        cardImgvwParams.width = cardImgvwL;
        cardImgvwParams.height = cardImgvwL;
        cardImgvwParams.setMargins(0, cardImgvwMT, 0, cardImgvwMB);
        cardImgvw.setLayoutParams(cardImgvwParams);
        // The first render uses isOri true, which fills descStr1-4 from the stored appointment
        // values; later renders pass false so user edits are kept.
        cardImgvw.setImageBitmap(getScaledInvitationCardBmp(true,true));
        cardImgvw.setOnClickListener(listener);

        int lineW = (int) (screenWidth * 0.2f);
        int shareTitleLytMT = (int) (screenWidth * 0.01f);
        int shareTitleTxtPW = (int) (screenWidth * 0.035f);
        LinearLayout shareTitleLyt = (LinearLayout) mainLyt.findViewById(R.id.dialog_invitation_card_share_title_lyt);
        ViewGroup.MarginLayoutParams shareTitleLytParams = (ViewGroup.MarginLayoutParams) shareTitleLyt
                .getLayoutParams();
        shareTitleLytParams.setMargins(0, shareTitleLytMT, 0, 0);
        shareTitleLyt.setLayoutParams(shareTitleLytParams);
        View line1 = shareTitleLyt.findViewById(R.id.dialog_invitation_card_share_title_line1);
        View line2 = shareTitleLyt.findViewById(R.id.dialog_invitation_card_share_title_line2);
        TextView shareTitleTxt = (TextView) shareTitleLyt.findViewById(R.id.dialog_invitation_card_share_title_txt);
        shareTitleTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth * 0.028f);
        shareTitleTxt.setPadding(shareTitleTxtPW, 0, shareTitleTxtPW, 0);

        ViewGroup.MarginLayoutParams line1Params = (ViewGroup.MarginLayoutParams) line1.getLayoutParams();
        line1Params.width = lineW;
        line1Params.height = 7;
        line1.setLayoutParams(line1Params);
        ViewGroup.MarginLayoutParams line2Params = (ViewGroup.MarginLayoutParams) line2.getLayoutParams();
        line2Params.width = lineW;
        line2Params.height = 7;
        line2.setLayoutParams(line2Params);
        // The share title text and both side lines are sized but then removed from layout with
        // GONE, so only the icon row shows.
        line1.setVisibility(View.GONE);
        line2.setVisibility(View.GONE);
        shareTitleTxt.setVisibility(View.GONE);

        int shareLytMT = (int) (screenWidth * 0f), shareLytMB = (int) (screenWidth * 0.08f);
        // Stored in a field because addShareButton appends each button to it; it must be assigned
        // before addShareBtns is called.
        shareLyt = (LinearLayout) mainLyt.findViewById(R.id.dialog_invitation_card_share_lyt);
        ViewGroup.MarginLayoutParams shareLytParams = (ViewGroup.MarginLayoutParams) shareLyt
                .getLayoutParams();
        shareLytParams.setMargins(0, shareLytMT, 0, shareLytMB);
        shareLyt.setLayoutParams(shareLytParams);
        addShareBtns();
        mDialog = new Dialog(mActivity, R.style.bottom_dialog);
        mDialog.setContentView(mView);
        mDialog.setCanceledOnTouchOutside(true);
        mDialog.setCancelable(true);
        // Window attributes are changed after show(), making the window full screen width and
        // anchored to the bottom.
        mDialog.show();
        Window w = mDialog.getWindow();
        WindowManager.LayoutParams lp = w.getAttributes();
        lp.width = screenWidth;
        lp.gravity = Gravity.BOTTOM;
        w.setAttributes(lp);
        w.setWindowAnimations(R.style.dialogWindowAnim3);
    }

    /**
     * Adds buttons in left-to-right order; the third argument is the position that
     * ShareBtnListener switches on (0 save, 1 and 2 WeChat friend and moment targets, 3 QQ).
     */
    private void addShareBtns() {
        addShareButton(R.drawable.img_process_save, R.string.save_to_local, 0);
        addShareButton(R.drawable.img_process_share_wechat, R.string.weixin_frd, 1);
        addShareButton(R.drawable.img_process_share_moment, R.string.weixin_moment, 2);
        addShareButton(R.drawable.img_process_share_qq, R.string.qqfriend, 3);
    }

    /**
     * Inflates one icon-with-label item and appends it to shareLyt; the label gets text and a
     * click listener but is hidden with GONE, so in practice only the icon is clickable.
     */
    private void addShareButton(int imgRes, int descpt, int pos) {
        float mTextSize = 0.026f * screenWidth;
        LinearLayout mView = (LinearLayout) LayoutInflater.from(mActivity)
                .inflate(R.layout.filter_text_icon, null);
        LinearLayout containerLyt = (LinearLayout) mView.findViewById(R.id.filter_icon_container);
        int mTextViewPT = (int) (0.006f * screenWidth);
        TextView mTextView = (TextView) containerLyt.findViewById(R.id.filter_descpt);
        mTextView.setText(mActivity.getString(descpt));
        mTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
        mTextView.setPadding(0, mTextViewPT, 0, 0);
        mTextView.setVisibility(View.GONE);

        ImageButton shareIcon = (ImageButton) containerLyt.findViewById(R.id.filter_icon);
        // Horizontal margin on each side of the icon; at 1080 px it is 37 px, so each item takes
        // about 97 + 74 = 171 px.
        int shareIconMW = (int) (screenWidth * 0.035f);
        ViewGroup.MarginLayoutParams shareIconParams = (ViewGroup.MarginLayoutParams) shareIcon.getLayoutParams();
        shareIconParams.width = shareIconL;
        shareIconParams.height = shareIconL;
        shareIconParams.setMargins(shareIconMW, 0, shareIconMW, 0);
        shareIcon.setLayoutParams(shareIconParams);
        // Padding shrinks as the screen widens: at 1080 px it is 7 - 5 = 2 px on every side.
        int shareIconP = 7 - (int) (screenWidth * 0.005f);
        shareIcon.setPadding(shareIconP, shareIconP, shareIconP, shareIconP);
        Drawable drawable = PressedButtonUtil.grayButtonDrawableC(imgRes, mActivity, 0.9f);
        shareIcon.setImageDrawable(drawable);
        shareIcon.setBackgroundResource(R.drawable.community_icon_shadow_circle);
        mTextView.setTextColor(0xff807f80);

        // The icon and the label share one listener instance bound to this button's position.
        ShareBtnListener listener = new ShareBtnListener(pos);
        shareIcon.setOnClickListener(listener);
        mTextView.setOnClickListener(listener);
        shareLyt.addView(mView);
    }

    /**
     * Draws the full-size card as a screenWidth-square bitmap from the descStr fields; ifRounded
     * chooses between the gray, rounded preview style and the plain white square used for sharing.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private Bitmap getInvitationCardBmp(boolean isOri,boolean ifRounded) {
        int bmpL = screenWidth;
        Bitmap bitmap = Bitmap.createBitmap(bmpL, bmpL, Bitmap.Config.ARGB_8888);
        if (ifRounded) {
            // Gray 228 fills the preview background, and the rounding step at the end cuts its
            // corners.
            bitmap.eraseColor(Color.argb(255, 228, 228, 228));
        } else {
            bitmap.eraseColor(Color.argb(255, 255, 255, 255));
        }
        try {
            // Only the first render rebuilds the text from the appointment values; with isOri
            // false the existing, possibly edited, descStr values are drawn unchanged.
            if (isOri) {
                descStr1 = getDateAndTimeStr();
                descStr2 = desinationStr;
                descStr3 = getOtherSexStr();
                descStr4 = getPaymentStr();
            }
            // With no fourth line, the destination block moves down by 3% of width and the third
            // line by 5% (32.4 and 54 px at 1080) to fill the empty lower area.
            float extraGap1 = 0;
            float extraGap2 =  0;
            if (descStr4.isEmpty()) {
                extraGap1 = screenWidth * 0.03f;
                extraGap2 = screenWidth * 0.05f;
            }
            // Wrap width for the destination text: 80% of the card, leaving 10% on each side.
            int txtMaxW = (int) (screenWidth * 0.8f);

            StaticLayout layout;
            TextPaint mTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
            mTextPaint.setColor(0xff333333);
            mTextPaint.setTextAlign(Paint.Align.CENTER);
            // A space means the date carries an appended time period (or the user typed one), so
            // the longer first line gets 7% text instead of 8%; the baseline sits at 25% of the
            // height.
            if (descStr1.contains(" ")) {
                mTextPaint.setTextSize(screenWidth * 0.07f);
            } else {
                mTextPaint.setTextSize(screenWidth * 0.08f);
            }
            Canvas canvas = new Canvas(bitmap);
            canvas.drawText(descStr1, screenWidth * 0.5f, screenWidth * 0.25f, mTextPaint);
            // Destinations over 10 chars get smaller text, and since the paint is reused, lines
            // three and four are drawn at this same size.
            if (descStr2.length() > 10) {
                mTextPaint.setTextSize(screenWidth * 0.06f);
            } else {
                mTextPaint.setTextSize(screenWidth * 0.07f);
            }
            // Both branches build the same layout: wrap width txtMaxW, normal alignment,
            // multiplier 1.0, extra spacing 1.6% of width and include-pad true; the builder API
            // exists only from API 23.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                StaticLayout.Builder sb = StaticLayout.Builder
                        .obtain(descStr2, 0, descStr2.length(), mTextPaint, txtMaxW)
                        .setAlignment(Layout.Alignment.ALIGN_NORMAL)
                        .setLineSpacing(screenWidth * 0.016f, 1.0f)//最后一个字段为倍数
                        .setIncludePad(true);//设置是否包含边距
                layout = sb.build();
            } else {
                layout = new StaticLayout(descStr2,
                        mTextPaint, txtMaxW, Layout.Alignment.ALIGN_NORMAL, 1.0F, screenWidth * 0.016f, true);
            }
            // save and restore keep the translate below from shifting the later drawText calls.
            canvas.save();
            float descStartY;
            // More wrapped lines start the block higher so it stays roughly centered: 1 line at
            // 40% of height, 2 at 37%, 3 at 32.7%, 4 at 29%, and 5 or more at 25.5% (at 1080, two
            // lines start at 399.6 px).
            int lines = layout.getLineCount();
            if (lines == 1) {
                descStartY = screenWidth * 0.4f;
            } else if (lines == 2) {
                descStartY = screenWidth * 0.37f;
            } else if (lines == 3) {
                descStartY = screenWidth * 0.327f;
            } else if (lines == 4) {
                descStartY = screenWidth * 0.29f;
            } else {
                descStartY = screenWidth * 0.255f;
            }
            // The layout origin moves to the horizontal middle; since the paint aligns CENTER,
            // each wrapped line is drawn centered on that x.
            canvas.translate(screenWidth * 0.5f, descStartY + extraGap1);
            layout.draw(canvas);
            canvas.restore();
            // Line three's baseline sits at 70% of height, lowered by extraGap2 when line four is
            // empty.
            canvas.drawText(descStr3, screenWidth * 0.5f, screenWidth * 0.7f + extraGap2, mTextPaint);
            // Line four is optional and drawn at 85% of height only when non-empty.
            if (!descStr4.isEmpty()) {
                canvas.drawText(descStr4, screenWidth * 0.5f, screenWidth * 0.85f, mTextPaint);
            }
        } catch (Exception e) {

        }
        // The corner radius is 6% of the side, 64.8 px at 1080.
        if (ifRounded == true) {
            bitmap = DrawSubtitle.getRoundedRectangle(bitmap, true, bmpL * 0.06f);
        }
        return bitmap;
    }

    /**
     * Only billPayment 1 produces text; any other value returns an empty string, which drops line
     * four from the card and triggers the gap shift.
     */
    private String getPaymentStr() {
        String paymentStr = "";
        switch (billPayment) {
            case 1:
                paymentStr = "宝宝请客";
                break;
        }
        return paymentStr;
    }

    /**
     * Maps theOtherSex 0, 1 and 2 to fixed prompt texts; any other value returns an empty string,
     * so line three draws nothing.
     */
    private String getOtherSexStr() {
        String otherSexStr = "";
        switch (theOtherSex) {
            case 0:
                if (peoplecount == 2) {
                    otherSexStr = "有一起的吗";
                } else {
                    otherSexStr = "有一起的吗";
                }
                break;
            case 1:
                otherSexStr += "有一起的小哥哥吗";
                break;
            case 2:
                otherSexStr += "有一起的小姐姐吗";
                break;
        }
        return otherSexStr;
    }

    /**
     * Appends a space and a period label for time 1 to 4; any other time returns the date alone,
     * and then the first line is drawn at the larger size.
     */
    private String getDateAndTimeStr() {
        String dateAndTime = date;
        switch (time) {
            case 1:
                dateAndTime += " 上午";
                break;
            case 2:
                dateAndTime += " 中午";
                break;
            case 3:
                dateAndTime += " 下午";
                break;
            case 4:
                dateAndTime += " 晚上";
                break;
        }
        return dateAndTime;
    }

    /**
     * Opens a second dialog with four editors prefilled from descStr1-4; its Dialog is a local
     * variable, so the field mDialog keeps pointing at the main card dialog.
     */
    private void showEditCardContentDailog() {
        View mView = LayoutInflater.from(mActivity).inflate(
                R.layout.dialog_edit_invitation_card, null, true);
        float txtSize = screenWidth * 0.035f;
        float add = screenWidth * 0.008f;

        LinearLayout layout = (LinearLayout) mView
                .findViewById(R.id.dialog_edit_invitation_card_lyt);
        int layoutMW = (int) (screenWidth * 0.09f);
        int layoutMT = (int) (screenWidth * 0.05f);
        int layoutMB = (int) (screenWidth * 0.01f);
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) layout
                .getLayoutParams();
        layoutParams.setMargins(layoutMW, layoutMT, layoutMW, layoutMB);
        layout.setLayoutParams(layoutParams);

        EditText editText1 = (EditText) layout
                .findViewById(R.id.dialog_edit_invitation_card_edittxt1);
        EditText editText2 = (EditText) layout
                .findViewById(R.id.dialog_edit_invitation_card_edittxt2);
        EditText editText3 = (EditText) layout
                .findViewById(R.id.dialog_edit_invitation_card_edittxt3);
        EditText editText4 = (EditText) layout
                .findViewById(R.id.dialog_edit_invitation_card_edittxt4);

        int editTextPH = (int) (screenWidth * 0.03f);
        editText1.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize);
        editText1.setLineSpacing(add, 1.0f);
        editText1.setPadding(0, editTextPH, 0, editTextPH);
        editText2.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize);
        editText2.setLineSpacing(add, 1.0f);
        editText2.setPadding(0, editTextPH, 0, editTextPH);
        editText3.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize);
        editText3.setLineSpacing(add, 1.0f);
        editText3.setPadding(0, editTextPH, 0, editTextPH);
        editText4.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize);
        editText4.setLineSpacing(add, 1.0f);
        editText4.setPadding(0, editTextPH, 0, editTextPH);
        editText1.setText(descStr1);
        editText2.setText(descStr2);
        editText3.setText(descStr3);
        editText4.setText(descStr4);
        // The cursor goes to the end of the first field so typing appends to the existing text.
        editText1.setSelection(descStr1.length());

        // Lines one, three and four share a listener that returns true for any Enter key event;
        // line two gets its own listener that checks its text for an existing newline.
        MyOnEditorActionListener myOnEditorActionListener = new MyOnEditorActionListener();
        editText1.setOnEditorActionListener(myOnEditorActionListener);
        editText3.setOnEditorActionListener(myOnEditorActionListener);
        editText4.setOnEditorActionListener(myOnEditorActionListener);
        OneEnterOnEditorActionListener mOneEnterOnEditorActionListener = new OneEnterOnEditorActionListener(editText2);
        editText2.setOnEditorActionListener(mOneEnterOnEditorActionListener);

        float btnTxtSize = screenWidth * 0.035f;
        int btnsMB = (int) (screenWidth * 0.02f);
        int btnsMR = (int) (screenWidth * 0.08f);
        int btnH = (int) (screenWidth * 0.125f);
        int btnW = (int) (screenWidth * 0.12f);

        Button confirmBtn = (Button) mView.findViewById(R.id.dialog_edit_invitation_card_btn);
        ViewGroup.MarginLayoutParams confirmBtnParams = (ViewGroup.MarginLayoutParams) confirmBtn
                .getLayoutParams();
        confirmBtnParams.width = btnW;
        confirmBtnParams.height = btnH;
        confirmBtnParams.setMargins(0, 0, btnsMR, btnsMB);
        confirmBtn.setLayoutParams(confirmBtnParams);
        confirmBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, btnTxtSize);

        Dialog mDialog = new Dialog(mActivity, R.style.bottom_dialog);
        mDialog.setContentView(mView);
        mDialog.setCanceledOnTouchOutside(true);
        mDialog.setCancelable(true);
        mDialog.show();
        Window w = mDialog.getWindow();
        WindowManager.LayoutParams lp = w.getAttributes();
        // The edit window is 80% of screen width, narrower than the full-width main dialog.
        lp.width = (int) (screenWidth * 0.8f);
        w.setAttributes(lp);
        w.setWindowAnimations(R.style.dialogWindowAnim6);
        // The confirm listener receives this local dialog so it dismisses only the edit dialog and
        // leaves the card dialog open.
        confirmBtn.setOnClickListener(new EditConfirmListener(editText1, editText2, editText3, editText4, mDialog));
    }

    /**
     * Bound to one EditText so it can inspect that field's current text when an Enter event
     * arrives.
     */
    private class OneEnterOnEditorActionListener implements TextView.OnEditorActionListener {
        private EditText mEditText;

        OneEnterOnEditorActionListener(EditText mEditText) {
            this.mEditText = mEditText;
        }

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Allows at most one line break in the text
            return (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                    && this.mEditText.getText().toString().contains("\n"));
        }
    }

    /**
     * Returns true only when a non-null key event is Enter; for other actions it returns false.
     */
    private class MyOnEditorActionListener implements TextView.OnEditorActionListener {

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            return (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER);
        }
    }

    /**
     * Validates the four edited lines and, when all checks pass, commits them to descStr1-4 and
     * redraws the preview.
     */
    private class EditConfirmListener implements View.OnClickListener {
        private EditText et1,et2,et3,et4;
        private Dialog mDialog;

        EditConfirmListener(EditText et1, EditText et2, EditText et3, EditText et4, Dialog mDialog) {
            this.et1 = et1;
            this.et2 = et2;
            this.et3 = et3;
            this.et4 = et4;
            this.mDialog = mDialog;
        }

        @Override
        public void onClick(View v) {
            // Each field is trimmed and passed through a StringUtil cleanup, so the later
            // emptiness checks see the cleaned text; line two uses a variant that also handles
            // line breaks.
            String desc1 = StringUtil.removeExtraSpace(et1.getText().toString().trim(), 1);
            String desc2 = StringUtil.removeExtraEnterAndSpace(et2.getText().toString().trim());
            String desc3 = StringUtil.removeExtraSpace(et3.getText().toString().trim(), 1);
            String desc4 = StringUtil.removeExtraSpace(et4.getText().toString().trim(), 1);
            // Checks run in a fixed order: the word filter over all four lines joined, then lines
            // one, two and three must be non-empty. The first failure shows a toast and keeps the
            // edit dialog open, and nothing is stored.
            if (StringUtil.isContainFuck(desc1 + desc2 + desc3 + desc4)) {
                MyToastUtil.showToast(mActivity, mActivity.getString(R.string.no_4_letters_word),
                        screenWidth);
            } else if (desc1.isEmpty()) {
                MyToastUtil.showToast(mActivity, mActivity.getString(R.string.edit_invitation_desc1),
                        screenWidth);
            } else if (desc2.isEmpty()) {
                MyToastUtil.showToast(mActivity, mActivity.getString(R.string.edit_invitation_desc2),
                        screenWidth);
            } else if (desc3.isEmpty()) {
                MyToastUtil.showToast(mActivity, mActivity.getString(R.string.edit_invitation_desc3),
                        screenWidth);
            } else {
                // Line four may be empty here, and the card then moves to the three-line layout
                // with the gap shift.
                descStr1 = desc1;
                descStr2 = desc2;
                descStr3 = desc3;
                descStr4 = desc4;
                // isOri false keeps the edited text instead of rebuilding it from the appointment
                // values.
                cardImgvw.setImageBitmap(getScaledInvitationCardBmp(false,true));
                mDialog.dismiss();
            }
        }
    }

    /**
     * position is the index given in addShareBtns and selects the action in onClick.
     */
    private class ShareBtnListener implements View.OnClickListener {
        int position;

        ShareBtnListener(int position) {
            this.position = position;
        }

        /**
         * Each action regenerates a full-size, unrounded, white card from the current descStr, so
         * edits are included. Any exception shows a short failure toast.
         */
        @Override
        public void onClick(View v) {
            try {
                switch (position) {
                    case 0:
                        new Save2Local(screenWidth, mActivity).saveMyImageWork(
                                getInvitationCardBmp(false,false), 11, screenWidth);
                        break;
                    case 1:
                        mShareUtil.shareImgToWechat(getInvitationCardBmp(false,false), ShareUtil.WECHAT_FRIEND);
                        break;
                    case 2:
                        mShareUtil.shareImgToWechat(getInvitationCardBmp(false,false), ShareUtil.WECHAT_MOMENT);
                        break;
                    case 3:
                        mShareUtil.shareToQQ(getInvitationCardBmp(false,false));
                        break;
                }
            } catch (Exception e) {
                MyToastUtil.showToast(mActivity, "操作失败", screenWidth);
            }
        }
    }

    /**
     * Dispatches by view id: the title close button dismisses the main dialog, and a tap on the
     * preview image opens the edit dialog.
     */
    private class MyClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.dialog_invitation_card_title_right:
                    // The null check covers a click arriving before showDialog has created the
                    // dialog.
                    if (mDialog != null) {
                        mDialog.dismiss();
                    }
                    break;
                case R.id.dialog_invitation_card_imgvw:
                    showEditCardContentDailog();
                    break;
            }
        }
    }

    /**
     * Renders at full screenWidth and then scales down to the preview size with bitmap filtering,
     * so the preview matches the shared image's layout exactly.
     */
    private Bitmap getScaledInvitationCardBmp(boolean isOri, boolean ifRounded) {
        Bitmap bitmap = getInvitationCardBmp(isOri,ifRounded);
        // For example, at 1080 px the rate is 583 / 1080 ≈ 0.54, giving a bitmap of about 583 px
        // square for the 583 px ImageView.
        float rate = (float) cardImgvwL / screenWidth;
        Matrix matrix = new Matrix();
        matrix.setScale(rate, rate);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

}
