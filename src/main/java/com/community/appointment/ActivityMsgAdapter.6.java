package com.community.appointment;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.text.TextUtils;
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
import com.community.other.HandleLocalBitmap;
import com.my.other.AudioUtils;
import com.my.other.EmojiKeyWord;
import com.my.other.EmojiUtil;
import com.my.other.MyToastUtil;
import com.my.other.MyVwTouchListener;
import com.melvitro.memory.CommunityActivity;
import com.melvitro.memory.R;
import java.net.URLDecoder;

/**
 * List adapter for activity messages. Every size in its options dialog is a fraction of
 * screenWidth, so the layout scales with the device width.
 */
public class ActivityMsgAdapter extends BaseAdapter {
    private CommunityActivity mActivity;
    /**
     * Width in pixels; every margin, padding and emoji size in the dialog is derived from it.
     */
    private int screenWidth;
    private boolean isEnglish;
    private String invitationId;
    /**
     * Compared with the sender's phone to decide which options count as my own, and passed to the
     * quick reply emoji lookup.
     */
    private String myPhone;
    /**
     * Pixel size for option labels, applied with COMPLEX_UNIT_PX, so no density scaling is added
     * on top.
     */
    private float optionTxtSize;
    /**
     * Navigation bar height in pixels, added to the container's bottom margin on API 21 and up.
     */
    private int navigationBarH;
    /**
     * Pixel size for the type 1 title row, also applied as raw pixels.
     */
    private float titleTxtSize;

    /**
     * Builds and shows the bottom options dialog for a long-pressed message. Which rows appear
     * depends on content type, status, whether the sender's phone equals myPhone, and files on
     * disk. Each row passes its own option code to MsgLongClickListener. Rows go top to bottom in
     * code order: quick reply, add, image edit and save, video save, type 16 save, the indexed
     * options, the type 6 rows, download link, QR code. Any exception is caught and shown as a
     * toast.
     */
    private void showMsgLongClickDialog(final ActivityMsgInfo info) {
        try {
            int englishTxtW;
            // Only type 6 adds the "convert to text" and speaker or earpiece rows, so English
            // labels get a fixed width of 0.285 of the screen instead of 0.175: 307 px instead of
            // 189 px at a width of 1080.
            if (info.getContentType() == 6) {
                englishTxtW = (int) (screenWidth * 0.285f);
            } else {
                englishTxtW = (int) (screenWidth * 0.175f);
            }
            View mView = LayoutInflater.from(mActivity).inflate(R.layout.dialog_show_options, null, true);
            final Dialog mDialog = new Dialog(mActivity, R.style.bottom_dialog);
            // One touch listener, built with the dialog and the screen width, is shared by the
            // root view, the container, the title row, every emoji and every option row.
            MyVwTouchListener mMyVwTouchListener = new MyVwTouchListener(mDialog, screenWidth);
            mView.setOnTouchListener(mMyVwTouchListener);
            mView.setClickable(true);
            int dialogPadH = (int) (screenWidth * 0.015f);
            int containerMT = (int) (screenWidth * 0.05f);
            // Type 1 gets a title row showing the message text on one ellipsized line, and tapping
            // it sends -10. Other types have no title row, so the container's top margin rises
            // from 0.05 to 0.10 of the screen width, 54 to 108 px at a width of 1080.
            if (info.getContentType() == 1) {
                RelativeLayout titleLyt = (RelativeLayout) mView.findViewById(R.id.dialog_show_options_edit_title_lyt);
                int titleLytMT = (int) (screenWidth * 0.0f);
                ViewGroup.MarginLayoutParams titleLytParams = (ViewGroup.MarginLayoutParams) titleLyt.getLayoutParams();
                titleLytParams.setMargins(0, (int) (screenWidth * 0.1f), 0, (int) (screenWidth * 0.0f));
                titleLyt.setLayoutParams(titleLytParams);
                titleLyt.setVisibility(View.VISIBLE);
                TextView titleTxt = (TextView) titleLyt.findViewById(R.id.dialog_show_options_edit_title);
                titleTxt.setMaxWidth((int) (screenWidth * 0.65f));
                int titleTxtMW = (int) (screenWidth * 0.0f);
                int titleTxtPH = (int) (screenWidth * 0.02f);
                titleTxt.setPadding(0, titleTxtPH, 0, titleTxtPH);
                titleTxt.setText(info.getMsg());
                titleTxt.setTextColor(Color.GRAY);
                titleTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTxtSize);
                titleTxt.setSingleLine();
                titleTxt.setEllipsize(TextUtils.TruncateAt.END);
                titleTxt.setGravity(Gravity.LEFT);
                titleTxt.setBackgroundColor(Color.TRANSPARENT);
                int titleIconL = (int) (screenWidth * 0.080f);
                int titleIconP = (int) (screenWidth * 0.017f);
                ImageView titleIcon = (ImageView) titleLyt.findViewById(R.id.dialog_show_options_edit_title_icon);
                ViewGroup.MarginLayoutParams titleIconParams = (ViewGroup.MarginLayoutParams) titleIcon.getLayoutParams();
                titleIconParams.width = titleIconL;
                titleIconParams.height = titleIconL;
                titleIconParams.leftMargin = (int) (screenWidth * 0.008f);
                titleIcon.setLayoutParams(titleIconParams);
                titleIcon.setImageResource(R.drawable.edit_chat_msg);
                titleIcon.setPadding(titleIconP, titleIconP, titleIconP, titleIconP);
                titleIcon.setAlpha(0.5f);
                titleLyt.setOnClickListener(new MsgLongClickListener(mDialog, info, -10, isEnglish));
                titleLyt.setOnTouchListener(mMyVwTouchListener);
                titleLyt.setClickable(true);
            } else {
                containerMT = (int) (screenWidth * 0.100f);
            }
            // The bottom margin is 0.135 of the screen width, 145 px at 1080. On API 21 and up it
            // is raised by navigationBarH once the dialog is shown.
            int containerMB = (int) (screenWidth * 0.135f);
            LinearLayout container = (LinearLayout) mView.findViewById(R.id.dialog_show_options_container);
            ViewGroup.MarginLayoutParams containerParams = (ViewGroup.MarginLayoutParams) container.getLayoutParams();
            containerParams.setMargins(0, containerMT, 0, containerMB);
            container.setLayoutParams(containerParams);
            container.setOnTouchListener(mMyVwTouchListener);
            container.setClickable(true);
            float txtSize = optionTxtSize;
            // Quick reply emojis are offered only on someone else's type 1 message. Nothing is
            // added when getFastReplyEmoji returns null.
            if (!info.getUser().getPhone().equals(myPhone) && info.getContentType() == 1) {
                final EmojiUtil.EmojiLineInfo mEmojiLineInfo = EmojiUtil.getFastReplyEmoji(mActivity, myPhone);
                if (mEmojiLineInfo != null) {
                    LinearLayout replyLyt = new LinearLayout(mActivity);
                    replyLyt.setBackgroundResource(R.drawable.fast_reply_emoji_bg);
                    replyLyt.setOrientation(LinearLayout.VERTICAL);
                    LinearLayout.LayoutParams replyLytParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    replyLytParams.gravity = Gravity.CENTER_HORIZONTAL;
                    replyLytParams.bottomMargin = (int) (screenWidth * 0.05f);
                    replyLyt.setLayoutParams(replyLytParams);
                    container.addView(replyLyt);
                    TextView titleTxt = new TextView(mActivity);
                    LinearLayout.LayoutParams titleTxtParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    titleTxtParams.gravity = Gravity.CENTER_HORIZONTAL;
                    titleTxt.setLayoutParams(titleTxtParams);
                    titleTxt.setText("快速回复");
                    titleTxt.setTextColor(0xFF999999);
                    titleTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize);
                    titleTxt.setPadding(0, (int) (screenWidth * 0.05f), 0, 0);
                    replyLyt.addView(titleTxt);
                    int replyEmojiLytMW = (int) (screenWidth * 0.035f);
                    LinearLayout replyEmojiLyt = new LinearLayout(mActivity);
                    LinearLayout.LayoutParams replyEmojiLytParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    replyEmojiLytParams.gravity = Gravity.CENTER_HORIZONTAL;
                    replyEmojiLytParams.setMargins(replyEmojiLytMW, (int) (screenWidth * 0.0f), replyEmojiLytMW, (int) (screenWidth * 0.0f));
                    replyEmojiLyt.setLayoutParams(replyEmojiLytParams);
                    String[] emojis = mEmojiLineInfo.getEmoji();
                    replyLyt.addView(replyEmojiLyt);
                    for (int k = 0; k < emojis.length; k++) {
                        // Each emoji has its own try, so a malformed escape or other failure drops
                        // that emoji only and the rest still appear.
                        try {
                            int emojiPW = (int) (screenWidth * 0.029f);
                            int emojiPT = (int) (screenWidth * 0.040f);
                            int emojiPB = (int) (screenWidth * 0.060f);
                            String emoji = emojis[k];
                            // Entries are decoded as URL-encoded UTF-8, so percent escapes become
                            // characters and "+" becomes a space.
                            String decodedEmoji = URLDecoder.decode(emoji, "UTF-8");
                            TextView emojiTxt = new TextView(mActivity);
                            emojiTxt.setPadding(emojiPW, emojiPT, emojiPW, emojiPB);
                            // Emoji text size is 0.046 of the screen width in raw pixels, 49.68 px
                            // at a width of 1080.
                            emojiTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (screenWidth * 0.046f));
                            emojiTxt.setText(decodedEmoji);
                            // The listener gets the decoded text together with the message and the
                            // dialog.
                            emojiTxt.setOnClickListener(new FastReplyEmojiListener(decodedEmoji, info, mDialog));
                            emojiTxt.setOnTouchListener(mMyVwTouchListener);
                            replyEmojiLyt.addView(emojiTxt);
                        } catch (Exception e) {
                        }
                    }
                }
            }
            // Vertical label padding of 0.05 of the screen width, 54 px at 1080, sets each row's
            // height together with the text size.
            int txtPadV = (int) (screenWidth * 0.05f);
            int sidePadW;
            // Side spacing is 0.20 of the screen width in English and 0.30 otherwise, 216 or 324
            // px at a width of 1080. English labels keep a fixed width and use this as a right
            // margin. Other labels fill the row, centred, and use it as right padding.
            if (isEnglish) {
                sidePadW = (int) (screenWidth * 0.20f);
            } else {
                sidePadW = (int) (screenWidth * 0.30f);
            }
            // Icons are square at 0.05 of the screen width, with 0.03 between icon and label: 54
            // px and 32 px at a width of 1080.
            int iconImgL = (int) (screenWidth * 0.05f);
            int iconImgMR = (int) (screenWidth * 0.03f);
            float alpha = 0.80f;
            // Read once and reused by the three type 4 checks (add, edit and save, QR code), so
            // all of them agree on whether the image is on disk.
            boolean localImgExists = HandleLocalBitmap.localChatImgExists(mActivity, info.getImgName());
            if (info.getContentType() == 13 || info.getContentType() == 14 || (info.getContentType() == 4 && localImgExists)) {
                LinearLayout innerLyt = new LinearLayout(mActivity);
                LinearLayout.LayoutParams innerLytParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                innerLytParams.gravity = Gravity.CENTER_HORIZONTAL;
                innerLyt.setLayoutParams(innerLytParams);
                innerLyt.setOrientation(LinearLayout.HORIZONTAL);
                ImageView iconImg = new ImageView(mActivity);
                LinearLayout.LayoutParams iconImgParams = new LinearLayout.LayoutParams(iconImgL, iconImgL);
                iconImgParams.gravity = Gravity.CENTER_VERTICAL;
                iconImgParams.rightMargin = iconImgMR;
                iconImgParams.leftMargin = sidePadW;
                iconImg.setLayoutParams(iconImgParams);
                iconImg.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                iconImg.setImageResource(R.drawable.chat_oper_n3);
                iconImg.setAlpha(alpha);
                TextView textView = new TextView(mActivity);
                textView.setTextColor(0xFF333333);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize);
                if (isEnglish) {
                    textView.setPadding((int) (screenWidth * 0.01f), txtPadV, 0, txtPadV);
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize);
                    textView.setGravity(Gravity.CENTER_VERTICAL);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(englishTxtW, LinearLayout.LayoutParams.WRAP_CONTENT);
                    params.gravity = Gravity.CENTER_VERTICAL;
                    params.rightMargin = sidePadW;
                    textView.setLayoutParams(params);
                    textView.setText("add");
                } else {
                    textView.setPadding(0, txtPadV, sidePadW, txtPadV);
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize);
                    textView.setGravity(Gravity.CENTER);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    params.gravity = Gravity.CENTER_VERTICAL;
                    textView.setLayoutParams(params);
                    textView.setText("添加");
                }
                textView.setAlpha(0.80f);
                textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                innerLyt.addView(iconImg);
                innerLyt.addView(textView);
                container.addView(innerLyt);
                int option = -3;
                // A type 4 image with a local copy sends option 8 instead of -3. This lets one row
                // serve both the image add and the type 13 and 14 add.
                if (info.getContentType() == 4 && localImgExists)
                    option = 8;
                innerLyt.setOnClickListener(new MsgLongClickListener(mDialog, info, option, isEnglish));
                innerLyt.setOnTouchListener(mMyVwTouchListener);
            }
            // A type 4 image with a local copy also gets edit (7) and save (10) rows, placed right
            // after its add row.
            if (info.getContentType() == 4 && localImgExists) {
                LinearLayout innerLyt = new LinearLayout(mActivity);
                LinearLayout.LayoutParams innerLytParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                innerLytParams.gravity = Gravity.CENTER_HORIZONTAL;
                innerLyt.setLayoutParams(innerLytParams);
                innerLyt.setOrientation(LinearLayout.HORIZONTAL);
                ImageView iconImg = new ImageView(mActivity);
                LinearLayout.LayoutParams iconImgParams = new LinearLayout.LayoutParams(iconImgL, iconImgL);
                iconImgParams.gravity = Gravity.CENTER_VERTICAL;
                iconImgParams.rightMargin = iconImgMR;
                iconImgParams.leftMargin = sidePadW;
                iconImg.setLayoutParams(iconImgParams);
                iconImg.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                iconImg.setImageResource(R.drawable.img_oper_7);
                iconImg.setAlpha(0.75f);
                TextView textView = new TextView(mActivity);
                textView.setTextColor(0xFF333333);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize);
                textView.setGravity(Gravity.CENTER);
                if (isEnglish) {
                    textView.setPadding((int) (screenWidth * 0.01f), txtPadV, 0, txtPadV);
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize);
                    textView.setGravity(Gravity.CENTER_VERTICAL);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(englishTxtW, LinearLayout.LayoutParams.WRAP_CONTENT);
                    params.gravity = Gravity.CENTER_VERTICAL;
                    params.rightMargin = sidePadW;
                    textView.setLayoutParams(params);
                    textView.setText("edit");
                } else {
                    textView.setPadding(0, txtPadV, sidePadW, txtPadV);
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize);
                    textView.setGravity(Gravity.CENTER);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    params.gravity = Gravity.CENTER_VERTICAL;
                    textView.setLayoutParams(params);
                    textView.setText("编辑");
                }
                textView.setAlpha(0.80f);
                textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                innerLyt.addView(iconImg);
                innerLyt.addView(textView);
                container.addView(innerLyt);
                innerLyt.setOnClickListener(new MsgLongClickListener(mDialog, info, 7, isEnglish));
                innerLyt.setOnTouchListener(mMyVwTouchListener);
                LinearLayout innerLyt1 = new LinearLayout(mActivity);
                LinearLayout.LayoutParams innerLytParams1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                innerLytParams1.gravity = Gravity.CENTER_HORIZONTAL;
                innerLyt1.setLayoutParams(innerLytParams1);
                innerLyt1.setOrientation(LinearLayout.HORIZONTAL);
                ImageView iconImg1 = new ImageView(mActivity);
                LinearLayout.LayoutParams iconImgParams1 = new LinearLayout.LayoutParams(iconImgL, iconImgL);
                iconImgParams1.gravity = Gravity.CENTER_VERTICAL;
                iconImgParams1.rightMargin = iconImgMR;
                iconImgParams1.leftMargin = sidePadW;
                iconImg1.setLayoutParams(iconImgParams1);
                iconImg1.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                iconImg1.setImageResource(R.drawable.img_oper_1);
                iconImg1.setAlpha(0.75f);
                TextView textView1 = new TextView(mActivity);
                textView1.setTextColor(0xFF333333);
                textView1.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize);
                textView1.setGravity(Gravity.CENTER);
                if (isEnglish) {
                    textView1.setPadding((int) (screenWidth * 0.01f), txtPadV, 0, txtPadV);
                    textView1.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize);
                    textView1.setGravity(Gravity.CENTER_VERTICAL);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(englishTxtW, LinearLayout.LayoutParams.WRAP_CONTENT);
                    params.gravity = Gravity.CENTER_VERTICAL;
                    params.rightMargin = sidePadW;
                    textView1.setLayoutParams(params);
                    textView1.setText("save");
                } else {
                    textView1.setPadding(0, txtPadV, sidePadW, txtPadV);
                    textView1.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize);
                    textView1.setGravity(Gravity.CENTER);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    params.gravity = Gravity.CENTER_VERTICAL;
                    textView1.setLayoutParams(params);
                    textView1.setText("保存");
                }
                textView1.setAlpha(0.80f);
                textView1.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                innerLyt1.addView(iconImg1);
                innerLyt1.addView(textView1);
                container.addView(innerLyt1);
                innerLyt1.setOnClickListener(new MsgLongClickListener(mDialog, info, 10, isEnglish));
                innerLyt1.setOnTouchListener(mMyVwTouchListener);
            }
            // Type 8 gets a save row (11) only when the URL is non-empty and the matching video
            // exists locally.
            if (info.getContentType() == 8) {
                String fileNameFull = info.getImgUrl();
                if (!fileNameFull.isEmpty()) {
                    // Swaps the last four characters of the image URL for ".mp4", so
                    // "chat/clip.jpg" becomes "chat/clip.mp4". This expects a three-letter
                    // extension with its dot. A URL of one to three characters throws and lands in
                    // the outer catch, as does a null URL at isEmpty.
                    String videoFullUrl = fileNameFull.substring(0, fileNameFull.length() - 4) + ".mp4";
                    if( HandleLocalBitmap.localChatVideoExists(mActivity, videoFullUrl)) {
                        LinearLayout innerLyt = new LinearLayout(mActivity);
                        LinearLayout.LayoutParams innerLytParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        innerLytParams.gravity = Gravity.CENTER_HORIZONTAL;
                        innerLyt.setLayoutParams(innerLytParams);
                        innerLyt.setOrientation(LinearLayout.HORIZONTAL);
                        ImageView iconImg = new ImageView(mActivity);
                        LinearLayout.LayoutParams iconImgParams = new LinearLayout.LayoutParams(iconImgL, iconImgL);
                        iconImgParams.gravity = Gravity.CENTER_VERTICAL;
                        iconImgParams.rightMargin = iconImgMR;
                        iconImgParams.leftMargin = sidePadW;
                        iconImg.setLayoutParams(iconImgParams);
                        iconImg.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                        iconImg.setImageResource(R.drawable.img_oper_1);
                        iconImg.setAlpha(0.75f);
                        TextView textView = new TextView(mActivity);
                        textView.setTextColor(0xFF333333);
                        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize);
                        textView.setGravity(Gravity.CENTER);
                        if (isEnglish) {
                            textView.setPadding((int) (screenWidth * 0.01f), txtPadV, 0, txtPadV);
                            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize);
                            textView.setGravity(Gravity.CENTER_VERTICAL);
                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(englishTxtW, LinearLayout.LayoutParams.WRAP_CONTENT);
                            params.gravity = Gravity.CENTER_VERTICAL;
                            params.rightMargin = sidePadW;
                            textView.setLayoutParams(params);
                            textView.setText("save");
                        } else {
                            textView.setPadding(0, txtPadV, sidePadW, txtPadV);
                            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize);
                            textView.setGravity(Gravity.CENTER);
                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                            params.gravity = Gravity.CENTER_VERTICAL;
                            textView.setLayoutParams(params);
                            textView.setText("保存");
                        }
                        textView.setAlpha(0.80f);
                        textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                        innerLyt.addView(iconImg);
                        innerLyt.addView(textView);
                        container.addView(innerLyt);
                        innerLyt.setOnClickListener(new MsgLongClickListener(mDialog, info, 11, isEnglish));
                        innerLyt.setOnTouchListener(mMyVwTouchListener);
                    }
                }
            }
            // Type 16 gets save (12) before the indexed options, and a download link row (13)
            // after the type 6 rows.
            if(info.getContentType() == 16){
                LinearLayout innerLyt = new LinearLayout(mActivity);
                LinearLayout.LayoutParams innerLytParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                innerLytParams.gravity = Gravity.CENTER_HORIZONTAL;
                innerLyt.setLayoutParams(innerLytParams);
                innerLyt.setOrientation(LinearLayout.HORIZONTAL);
                ImageView iconImg = new ImageView(mActivity);
                LinearLayout.LayoutParams iconImgParams = new LinearLayout.LayoutParams(iconImgL, iconImgL);
                iconImgParams.gravity = Gravity.CENTER_VERTICAL;
                iconImgParams.rightMargin = iconImgMR;
                iconImgParams.leftMargin = sidePadW;
                iconImg.setLayoutParams(iconImgParams);
                iconImg.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                iconImg.setImageResource(R.drawable.img_oper_1);
                iconImg.setAlpha(0.75f);
                TextView textView1 = new TextView(mActivity);
                textView1.setTextColor(0xFF333333);
                textView1.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize);
                textView1.setGravity(Gravity.CENTER);
                if (isEnglish) {
                    textView1.setPadding((int) (screenWidth * 0.01f), txtPadV, 0, txtPadV);
                    textView1.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize);
                    textView1.setGravity(Gravity.CENTER_VERTICAL);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(englishTxtW, LinearLayout.LayoutParams.WRAP_CONTENT);
                    params.gravity = Gravity.CENTER_VERTICAL;
                    params.rightMargin = sidePadW;
                    textView1.setLayoutParams(params);
                    textView1.setText("save");
                } else {
                    textView1.setPadding(0, txtPadV, sidePadW, txtPadV);
                    textView1.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize);
                    textView1.setGravity(Gravity.CENTER);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    params.gravity = Gravity.CENTER_VERTICAL;
                    textView1.setLayoutParams(params);
                    textView1.setText("保存");
                }
                textView1.setAlpha(0.80f);
                textView1.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                innerLyt.addView(iconImg);
                innerLyt.addView(textView1);
                container.addView(innerLyt);
                innerLyt.setOnClickListener(new MsgLongClickListener(mDialog, info, 12, isEnglish));
                innerLyt.setOnTouchListener(mMyVwTouchListener);
            }
            // Options by index: 0 copy, 1 recall, 2 delete, 3 forward, 4 quote, 5 translate
            for (int k = 0; k < 6; k++) {
                // The first 11 characters of invitationId are taken on every pass, so invitationId
                // must hold at least 11 characters. A shorter or null value throws here, the outer
                // catch shows a toast, and no dialog appears.
                String ownId = invitationId.substring(0, 11);
                // Copy shows only for content type 1. Recall shows only for my own message with
                // status 1, and delete only for my own message with status -1. Quote covers types
                // 1, 4, 5, 6, 8, 13 and 14 when the message is mine with status 1, or is someone
                // else's whatever its status. Translate covers type 1 text that is not exactly a
                // key of the emoji keyword map. Forward covers status 1 with the listed types. A
                // null phone on either side throws and ends in the outer catch.
                if ((info.getContentType() == 1 && k == 0)
                        || (k == 1 && info.getStatus() == 1 && myPhone.equals(info.getUser().getPhone()))
                        || ((k == 4) && (info.getContentType() == 1 || info.getContentType() == 4 || info.getContentType() == 5 ||info.getContentType() == 14 || info.getContentType() == 13 || info.getContentType() == 8 || info.getContentType() == 6) && ((info.getStatus() == 1 && myPhone.equals(info.getUser().getPhone())) || (!myPhone.equals(info.getUser().getPhone()))))
                        || (info.getContentType() == 1 && k == 5 && !EmojiKeyWord.getEmojiMap().containsKey(info.getMsg()))
                        || (myPhone.equals(info.getUser().getPhone()) && info.getStatus() == -1 && k == 2)
                        || (k == 3 && info.getStatus() == 1 && (info.getContentType() == 4 || info.getContentType() == 1 || info.getContentType() == 5 || info.getContentType() == 13 || info.getContentType() == 14|| info.getContentType() == 11|| info.getContentType() == 12|| info.getContentType() == 10|| info.getContentType() == 8|| info.getContentType() == 15|| info.getContentType() == 16|| info.getContentType() == 17))) {
                    LinearLayout innerLyt = new LinearLayout(mActivity);
                    LinearLayout.LayoutParams innerLytParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    innerLytParams.gravity = Gravity.CENTER_HORIZONTAL;
                    innerLyt.setLayoutParams(innerLytParams);
                    innerLyt.setOrientation(LinearLayout.HORIZONTAL);
                    ImageView iconImg = new ImageView(mActivity);
                    LinearLayout.LayoutParams iconImgParams = new LinearLayout.LayoutParams(iconImgL, iconImgL);
                    iconImgParams.gravity = Gravity.CENTER_VERTICAL;
                    iconImgParams.rightMargin = iconImgMR;
                    iconImgParams.leftMargin = sidePadW;
                    iconImg.setLayoutParams(iconImgParams);
                    iconImg.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    // Placeholder icon only; every index that reaches here is 0 to 5, and the
                    // switch replaces it.
                    iconImg.setImageResource(R.drawable.chat_oper_6);
                    iconImg.setAlpha(alpha);
                    TextView textView1 = new TextView(mActivity);
                    if (isEnglish) {
                        textView1.setPadding((int) (screenWidth * 0.01f), txtPadV, 0, txtPadV);
                        textView1.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize);
                        textView1.setGravity(Gravity.CENTER_VERTICAL);
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(englishTxtW, LinearLayout.LayoutParams.WRAP_CONTENT);
                        params.gravity = Gravity.CENTER_VERTICAL;
                        params.rightMargin = sidePadW;
                        textView1.setLayoutParams(params);
                    } else {
                        textView1.setPadding(0, txtPadV, sidePadW, txtPadV);
                        textView1.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize);
                        textView1.setGravity(Gravity.CENTER);
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        params.gravity = Gravity.CENTER_VERTICAL;
                        textView1.setLayoutParams(params);
                    }
                    textView1.setTextColor(0xFF333333);
                    textView1.setAlpha(0.80f);
                    textView1.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                    switch (k) {
                        case 0:
                            if (isEnglish) {
                                textView1.setText("copy");
                            } else {
                                textView1.setText("复制");
                            }
                            iconImg.setImageResource(R.drawable.chat_oper_0);
                            break;
                        case 1:
                            if (isEnglish) {
                                textView1.setText("recall");
                            } else {
                                textView1.setText("撤回");
                            }
                            iconImg.setImageResource(R.drawable.chat_oper_1);
                            break;
                        case 2:
                            if (isEnglish) {
                                textView1.setText("delete");
                            } else {
                                textView1.setText("删除");
                            }
                            iconImg.setImageResource(R.drawable.chat_oper_2);
                            break;
                        case 3:
                            if (isEnglish) {
                                textView1.setText("forward");
                            } else {
                                textView1.setText("转发");
                            }
                            iconImg.setImageResource(R.drawable.chat_oper_3);
                            break;
                        case 4:
                            if (isEnglish) {
                                textView1.setText("quote");
                            } else {
                                textView1.setText("引用");
                            }
                            iconImg.setImageResource(R.drawable.chat_oper_4);
                            break;
                        case 5:
                            if (isEnglish) {
                                textView1.setText("translate");
                            } else {
                                textView1.setText("翻译");
                            }
                            iconImg.setImageResource(R.drawable.chat_oper_5);
                            break;
                        default:
                            break;
                    }
                    innerLyt.addView(iconImg);
                    innerLyt.addView(textView1);
                    innerLyt.setOnClickListener(new MsgLongClickListener(mDialog, info, k, isEnglish));
                    innerLyt.setOnTouchListener(mMyVwTouchListener);
                    container.addView(innerLyt);
                }
            }
            // Type 6 gets two rows after the indexed options: convert to text (-2), then the
            // speaker or earpiece switch (-1).
            if (info.getContentType() == 6) {
                LinearLayout innerLyt = new LinearLayout(mActivity);
                LinearLayout.LayoutParams innerLytParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                innerLytParams.gravity = Gravity.CENTER_HORIZONTAL;
                innerLyt.setLayoutParams(innerLytParams);
                innerLyt.setOrientation(LinearLayout.HORIZONTAL);
                ImageView iconImg1 = new ImageView(mActivity);
                LinearLayout.LayoutParams iconImgParams = new LinearLayout.LayoutParams(iconImgL, iconImgL);
                iconImgParams.gravity = Gravity.CENTER_VERTICAL;
                iconImgParams.rightMargin = iconImgMR;
                iconImgParams.leftMargin = sidePadW;
                iconImg1.setLayoutParams(iconImgParams);
                iconImg1.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                iconImg1.setImageResource(R.drawable.chat_oper_7);
                iconImg1.setAlpha(alpha);
                TextView textView = new TextView(mActivity);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize);
                if (isEnglish) {
                    textView.setPadding((int) (screenWidth * 0.01f), txtPadV, 0, txtPadV);
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize);
                    textView.setGravity(Gravity.CENTER_VERTICAL);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(englishTxtW, LinearLayout.LayoutParams.WRAP_CONTENT);
                    params.gravity = Gravity.CENTER_VERTICAL;
                    params.rightMargin = sidePadW;
                    textView.setLayoutParams(params);
                } else {
                    textView.setPadding(0, txtPadV, sidePadW, txtPadV);
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize);
                    textView.setGravity(Gravity.CENTER);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    params.gravity = Gravity.CENTER_VERTICAL;
                    textView.setLayoutParams(params);
                }
                textView.setTextColor(0xFF333333);
                if (isEnglish) {
                    textView.setText("convert to text");
                } else {
                    textView.setText("转文字");
                }
                textView.setAlpha(0.80f);
                textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                innerLyt.addView(iconImg1);
                innerLyt.addView(textView);
                innerLyt.setOnClickListener(new MsgLongClickListener(mDialog, info, -2, isEnglish));
                innerLyt.setOnTouchListener(mMyVwTouchListener);
                container.addView(innerLyt);
                LinearLayout innerLyt1 = new LinearLayout(mActivity);
                LinearLayout.LayoutParams innerLytParams1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                innerLytParams1.gravity = Gravity.CENTER_HORIZONTAL;
                innerLyt1.setLayoutParams(innerLytParams1);
                innerLyt1.setOrientation(LinearLayout.HORIZONTAL);
                ImageView iconImg = new ImageView(mActivity);
                LinearLayout.LayoutParams iconImgParams1 = new LinearLayout.LayoutParams(iconImgL, iconImgL);
                iconImgParams1.gravity = Gravity.CENTER_VERTICAL;
                iconImgParams1.rightMargin = iconImgMR;
                iconImgParams1.leftMargin = sidePadW;
                iconImg.setLayoutParams(iconImgParams1);
                iconImg.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                iconImg.setAlpha(alpha);
                TextView textView1 = new TextView(mActivity);
                textView1.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize);
                if (isEnglish) {
                    textView1.setPadding((int) (screenWidth * 0.01f), txtPadV, 0, txtPadV);
                    textView1.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize);
                    textView1.setGravity(Gravity.CENTER_VERTICAL);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(englishTxtW, LinearLayout.LayoutParams.WRAP_CONTENT);
                    params.gravity = Gravity.CENTER_VERTICAL;
                    params.rightMargin = sidePadW;
                    textView1.setLayoutParams(params);
                } else {
                    textView1.setPadding(0, txtPadV, sidePadW, txtPadV);
                    textView1.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize);
                    textView1.setGravity(Gravity.CENTER);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    params.gravity = Gravity.CENTER_VERTICAL;
                    textView1.setLayoutParams(params);
                }
                textView1.setTextColor(0xFF333333);
                // Voice mode 1 offers the earpiece and mode 2 the speaker, each with its own icon.
                // The mode is read once per check, so both reads run on every build of this row.
                if (AudioUtils.getVoiceMode(mActivity) == 1) {
                    iconImg.setImageResource(R.drawable.chat_oper_8);
                    if (isEnglish) {
                        textView1.setText("play on ear");
                    } else {
                        textView1.setText("换成听筒模式");
                    }
                } else if (AudioUtils.getVoiceMode(mActivity) == 2) {
                    iconImg.setImageResource(R.drawable.chat_oper_9);
                    if (isEnglish) {
                        textView1.setText("turn on speaker");
                    } else {
                        textView1.setText("换成扬声器模式");
                    }
                }
                textView1.setAlpha(0.80f);
                textView1.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                innerLyt1.addView(iconImg);
                innerLyt1.addView(textView1);
                innerLyt1.setOnClickListener(new MsgLongClickListener(mDialog, info, -1, isEnglish));
                innerLyt1.setOnTouchListener(mMyVwTouchListener);
                container.addView(innerLyt1);
            }
            if(info.getContentType() == 16){
                LinearLayout innerLyt = new LinearLayout(mActivity);
                LinearLayout.LayoutParams innerLytParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                innerLytParams.gravity = Gravity.CENTER_HORIZONTAL;
                innerLyt.setLayoutParams(innerLytParams);
                innerLyt.setOrientation(LinearLayout.HORIZONTAL);
                ImageView iconImg = new ImageView(mActivity);
                LinearLayout.LayoutParams iconImgParams = new LinearLayout.LayoutParams(iconImgL, iconImgL);
                iconImgParams.gravity = Gravity.CENTER_VERTICAL;
                iconImgParams.rightMargin = iconImgMR;
                iconImgParams.leftMargin = sidePadW;
                iconImg.setLayoutParams(iconImgParams);
                iconImg.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                iconImg.setImageResource(R.drawable.chat_oper_10);
                iconImg.setAlpha(0.75f);
                TextView textView1 = new TextView(mActivity);
                textView1.setTextColor(0xFF333333);
                textView1.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize);
                textView1.setGravity(Gravity.CENTER);
                if (isEnglish) {
                    textView1.setPadding((int) (screenWidth * 0.01f), txtPadV, 0, txtPadV);
                    textView1.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize);
                    textView1.setGravity(Gravity.CENTER_VERTICAL);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(englishTxtW, LinearLayout.LayoutParams.WRAP_CONTENT);
                    params.gravity = Gravity.CENTER_VERTICAL;
                    params.rightMargin = sidePadW;
                    textView1.setLayoutParams(params);
                    textView1.setText("download link");
                } else {
                    textView1.setPadding(0, txtPadV, sidePadW, txtPadV);
                    textView1.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize);
                    textView1.setGravity(Gravity.CENTER);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    params.gravity = Gravity.CENTER_VERTICAL;
                    textView1.setLayoutParams(params);
                    textView1.setText("复制下载链接");
                }
                textView1.setAlpha(0.80f);
                textView1.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                innerLyt.addView(iconImg);
                innerLyt.addView(textView1);
                container.addView(innerLyt);
                innerLyt.setOnClickListener(new MsgLongClickListener(mDialog, info, 13, isEnglish));
                innerLyt.setOnTouchListener(mMyVwTouchListener);
            }
            // The QR code row (15) for a locally stored type 4 image is always the last row.
            if (info.getContentType() == 4 && localImgExists) {
                LinearLayout innerLyt = new LinearLayout(mActivity);
                LinearLayout.LayoutParams innerLytParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                innerLytParams.gravity = Gravity.CENTER_HORIZONTAL;
                innerLyt.setLayoutParams(innerLytParams);
                innerLyt.setOrientation(LinearLayout.HORIZONTAL);
                ImageView iconImg = new ImageView(mActivity);
                LinearLayout.LayoutParams iconImgParams = new LinearLayout.LayoutParams(iconImgL, iconImgL);
                iconImgParams.gravity = Gravity.CENTER_VERTICAL;
                iconImgParams.rightMargin = iconImgMR;
                iconImgParams.leftMargin = sidePadW;
                iconImg.setLayoutParams(iconImgParams);
                iconImg.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                iconImg.setImageResource(R.drawable.chat_oper_15);
                iconImg.setAlpha(0.75f);
                TextView textView1 = new TextView(mActivity);
                textView1.setTextColor(0xFF333333);
                textView1.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize);
                textView1.setGravity(Gravity.CENTER);
                if (isEnglish) {
                    textView1.setPadding((int) (screenWidth * 0.01f), txtPadV, 0, txtPadV);
                    textView1.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize);
                    textView1.setGravity(Gravity.CENTER_VERTICAL);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(englishTxtW, LinearLayout.LayoutParams.WRAP_CONTENT);
                    params.gravity = Gravity.CENTER_VERTICAL;
                    params.rightMargin = sidePadW;
                    textView1.setLayoutParams(params);
                    textView1.setText("QR code");
                } else {
                    textView1.setPadding(0, txtPadV, sidePadW, txtPadV);
                    textView1.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize);
                    textView1.setGravity(Gravity.CENTER);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    params.gravity = Gravity.CENTER_VERTICAL;
                    textView1.setLayoutParams(params);
                    textView1.setText("识别二维码");
                }
                textView1.setAlpha(0.80f);
                textView1.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                innerLyt.addView(iconImg);
                innerLyt.addView(textView1);
                container.addView(innerLyt);
                innerLyt.setOnClickListener(new MsgLongClickListener(mDialog, info, 15, isEnglish));
                innerLyt.setOnTouchListener(mMyVwTouchListener);
            }
            // The dialog is shown only when at least one row, or the quick reply block, went into
            // the container; otherwise the inflated view and the Dialog are dropped unshown. The
            // type 1 title row sits outside the container and does not count, but type 1 always
            // gets the copy row.
            if (container.getChildCount() > 0) {
                mDialog.setContentView(mView);
                mDialog.setCanceledOnTouchOutside(true);
                // Back and a tap outside both close the dialog.
                mDialog.setCancelable(true);
                mDialog.show();
                // Window attributes are set after show(): the window spans the full screen width
                // and is pinned to the bottom.
                Window w = mDialog.getWindow();
                WindowManager.LayoutParams lp = w.getAttributes();
                lp.width = (int) (screenWidth * 1.0f);
                lp.gravity = Gravity.BOTTOM;
                w.setAttributes(lp);
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        // Draw behind the system bars and keep the options above the navigation bar
                        w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                        w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                        // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR only takes effect from API 23; on 21 and
                        // 22 the system ignores it.
                        w.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                        w.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                        // With FLAG_TRANSLUCENT_NAVIGATION the content reaches under the
                        // navigation bar, so the bottom margin grows by navigationBarH to keep the
                        // last row above it. At a width of 1080, containerMB is 145, and with a
                        // 126 px bar the margin becomes 271. If any call in this block throws, the
                        // dialog stays up with the margins set earlier.
                        containerParams.setMargins(0, containerMT, 0, navigationBarH + containerMB);
                        container.setLayoutParams(containerParams);
                    }
                } catch (Exception e) {
                }
                w.setWindowAnimations(R.style.dialogWindowAnim3);
            }
        } catch (Exception e) {
            // The exception message goes straight into the toast and can be null for some
            // exceptions. A failure before show() means no dialog at all.
            MyToastUtil.showToast(mActivity, e.getMessage(), screenWidth);
        }
    }

}
