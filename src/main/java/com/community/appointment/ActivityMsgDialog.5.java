package com.community.appointment;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ImageDecoder;
import android.graphics.Typeface;
import android.graphics.drawable.AnimatedImageDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.community.adapter.SysEmojiViewAdapter;
import com.community.adapter.UsrEmojiViewAdapter;
import com.community.other.GetDataFromServer;
import com.community.other.HandleLocalBitmap;
import com.pelnoren.subtitle.DrawSubtitle;
import com.my.control.PullRefreshLinearLayout;
import com.my.other.DeleteTxtBtnTouchListener;
import com.my.other.EmojiKeyWord;
import com.my.other.EmojiUtil;
import com.my.other.MyBitmapUtil;
import com.my.other.MyEnglishInputFilter;
import com.my.other.MyOnScrollBufferAnimListener;
import com.my.other.PhoneSystemUtil;
import com.my.other.PressedButtonUtil;
import com.my.other.SoftInputUtil;
import com.my.other.StringUtil;
import com.my.other.VideoUtil;
import com.melvitro.memory.CommunityActivity;
import com.melvitro.memory.R;
import java.io.File;
import java.util.ArrayList;

public class ActivityMsgDialog {
    private Dialog editLytDialog;
    private Window editWindow;
    private View blockVw;
    private ImageView hideImg;
    private LinearLayout editLyt;
    private LinearLayout editContainer;
    private TextView voiceDurationTxt;
    private EditText mEditDiscussText, mEditMsgText;
    private View wave1, wave2, wave3, wave4, wave5;
    private ViewGroup.MarginLayoutParams wave1Params, wave2Params, wave3Params, wave4Params, wave5Params;
    private RelativeLayout sendExtraContainer, sendExtraBtnsLyt;
    private LinearLayout quoteEmojiLyt;
    private ImageButton submitDiscussBtn, deleteEmojiBtn;
    private ViewGroup.MarginLayoutParams blockVwParams;
    private UsrEmojiViewAdapter myEmojiViewAdapter;
    private CommunityActivity mActivity;
    private MyActivityInfo myActivityInfo;
    private MyHandler myHandler;
    private String myPhone;
    private int screenWidth, screenHeight, navigationBarH, waveH1, waveH2, titleMarginTop, editDialogFlag;
    private int keyBoardBlockH = 0, chatKeyBoardBlockH = 0;
    private float editTxtSize, titleTxtSize;
    private int editTxtExtraLengthOfTarget30 ;

    /**
     * This listener limits how many line breaks an EditText may take. onEditorAction reads
     * event.getKeyCode() with no null check, so it relies on a non-null key event.
     */
    private class MyOnEditorActionListener implements TextView.OnEditorActionListener {

        EditText mEditText;
        int maxEnterCount;

        MyOnEditorActionListener(EditText mEditText, int maxEnterCount) {
            this.mEditText = mEditText;
            this.maxEnterCount = maxEnterCount;
        }

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

            String comment = mEditText.getText().toString();
            boolean result = false;
            if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                int count = StringUtil.containEnterCount(comment);
                // Returning true consumes the Enter action, so no further line break is added once
                // the count has reached maxEnterCount.
                if (count >= maxEnterCount) {
                    result = true;
                }
            }
            return result;
        }
    }

    /**
     * ImageDecoder and AnimatedImageDrawable need API 28. Their use below is guarded by a runtime
     * version check.
     */
    @TargetApi(Build.VERSION_CODES.P)
    public void showMsgQuoteDialog(final boolean showEmoji,
                                     final ActivityMsgInfo msgInfo,
                                     final String editMsg) {
        // Any exception while building or showing the dialog is swallowed. A failure partway
        // through can leave fields such as mEditDiscussText or quoteEmojiLyt set from this call
        // while no dialog is shown.
        try {

            setListviewMatchParent();

            sendExtraBtnsLyt.setVisibility(View.INVISIBLE);
            sendExtraContainer.setVisibility(View.INVISIBLE);

            // When the dialog is already up, it is not rebuilt; a call with showEmoji only reveals
            // the emoji panel and hides the keyboard. A call without showEmoji changes nothing
            // here.
            if(editLytDialog != null && editLytDialog.isShowing()) {
                if(showEmoji) {
                    refreshEmojiLyt();

                    quoteEmojiLyt.setVisibility(View.VISIBLE);
                    hideSoftInput();
                    // If the keyboard is still reported as showing after hideSoftInput, it is
                    // hidden again through the dialog's own window token, because the dialog
                    // window holds the input focus.
                    if(SoftInputUtil.isSoftShowing(mActivity)) {
                        InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(editLytDialog.getWindow().getDecorView().getWindowToken(), 0);
                    }

                }
            } else {
                // Everything below builds a new dialog. It runs only when none is showing.
                editDialogFlag = 1;
                MyBottomLytListener btnListener = new MyBottomLytListener();
                View mView = mActivity.getLayoutInflater().inflate(R.layout.edit_chat_bottom_dialog, null);

                int hideImgLength = (int) (screenWidth * 0.07f);
                int hideImgMLength = (int) (screenWidth * 0.12f);
                // titleMarginTop is added because the window is laid out under the status bar (see
                // LAYOUT_FULLSCREEN below).
                int hideImgMTop = (int) (screenWidth * 0.066f) + titleMarginTop;
                int hideImgPW = (int) (screenWidth * 0.03f);
                int hideImgPH = (int) (screenWidth * 0.025f);
                ImageView hideImg = (ImageView)mView.findViewById(R.id.dialog_chat_bottom_hide_btn);
                ViewGroup.MarginLayoutParams hideImgParams = (ViewGroup.MarginLayoutParams) hideImg.getLayoutParams();
                hideImgParams.height = hideImgLength;
                hideImgParams.width = hideImgMLength;
                hideImgParams.topMargin = hideImgMTop;
                hideImg.setLayoutParams(hideImgParams);
                hideImg.setPadding(hideImgPW, hideImgPH, hideImgPW, hideImgPH);
                hideImg.setVisibility(View.VISIBLE);
                hideImg.setOnClickListener(btnListener);

                TextView titleTxt = (TextView) mView.findViewById(R.id.dialog_chat_bottom_title_txt);
                titleTxt.setVisibility(View.GONE);
                int emotionHeight = 0;
                // If the content type matches no branch below, this stays 1 and emotionHeight
                // stays 0, so the height formula reserves only the fixed image allowance.
                int quoteLytType = 1; // 1: Img, 2: Location, 3: Voice, 4: Txt

                int maxQuoteImgL = (int) (screenWidth * 0.28f);
                int maxQuoteEmojiL = (int) (screenWidth * 0.23f);
                if(msgInfo.getContentType() == 4 || msgInfo.getContentType() == 8 || msgInfo.getContentType() == 13
                        || msgInfo.getContentType() == 14 || EmojiKeyWord.getEmojiMap().containsKey(msgInfo.getMsg())) {
                    String imgName = msgInfo.getImgName();
                    RelativeLayout quoteImgLyt = (RelativeLayout) mView.findViewById(R.id.dialog_chat_bottom_quote_img_lyt);

                    ViewGroup.MarginLayoutParams fl_params1 = (ViewGroup.MarginLayoutParams) quoteImgLyt.getLayoutParams();
                    int quoteImgTopMargin = (int) (screenWidth * 0.045f);
                    int quoteImgBottomMargin = (int) (screenWidth * 0.02f);
                    fl_params1.setMargins(0, quoteImgTopMargin, 0, quoteImgBottomMargin);

                    // A message whose text is a key of the emoji map is shown as a fixed square of
                    // 0.23 screen widths. It never reaches the image name parsing, so such
                    // messages need no usable image name.
                    if (EmojiKeyWord.getEmojiMap().containsKey(msgInfo.getMsg())) {

                        emotionHeight = maxQuoteEmojiL;
                        fl_params1.width = maxQuoteEmojiL;
                        fl_params1.height = maxQuoteEmojiL;
                    } else {
                        int imgWidth, imgHeight, startIndex;
                        // The image name carries its own size. The second-to-last "_" part is the
                        // width, and the last part up to the first "." is the height, so
                        // "a_320_240.jpg" gives 320 x 240. A name with fewer parts or non-numeric
                        // fields throws here and ends the whole method through the outer catch.
                        String[] params = imgName.split("_");
                        int arrayLength = params.length;
                        startIndex = arrayLength - 2;
                        imgWidth = Integer.parseInt(params[startIndex]);
                        imgHeight = Integer.parseInt(params[++startIndex].split("\\.")[0]);
                        int maxImgLength = Math.max(imgWidth, imgHeight);

                        // Images smaller than the limit keep their natural pixel size. An image
                        // whose longer side equals the limit goes to the scaling branch, which
                        // yields the same size.
                        if (maxQuoteImgL > maxImgLength) {
                            fl_params1.width = imgWidth;
                            fl_params1.height = imgHeight;
                            emotionHeight = imgHeight;

                        } else {

                            // The longer side is set to maxQuoteImgL and the shorter side is
                            // scaled in proportion with integer division. With screenWidth 1080
                            // the limit is 302, so a 600 x 400 image becomes 302 x 201.
                            int imgVwWidth, imgVwHeight;
                            if (imgWidth >= imgHeight){
                                imgVwWidth = maxQuoteImgL;
                            } else {
                                imgVwWidth = maxQuoteImgL * imgWidth / imgHeight;
                            }
                            if (imgHeight >= imgWidth){
                                imgVwHeight = maxQuoteImgL;
                            } else {
                                imgVwHeight = maxQuoteImgL * imgHeight / imgWidth;
                            }
                            // emotionHeight feeds the edit box height formula, so it must be the
                            // height actually given to the quote view.
                            emotionHeight = imgVwHeight;

                            fl_params1.width = imgVwWidth;
                            fl_params1.height = imgVwHeight;

                        }

                        if (msgInfo.getContentType() == 8) {
                            // For content type 8 the part before the width holds the total time
                            // passed to VideoUtil. If parsing or layout fails, the duration label
                            // is left as inflated and the quote still shows.
                            startIndex = arrayLength - 3;
                            try {
                                int videoTotalTime = Integer.parseInt(params[startIndex]);

                                int durationPW = (int) (screenWidth * 0.02f);
                                int durationPH = (int) (screenWidth * 0.01f);
                                int durationMR = (int) (screenWidth * 0.01f);
                                int durationMB = (int) (screenWidth * 0.013f);

                                TextView videoDurationTxt = (TextView) quoteImgLyt.findViewById(R.id.dialog_chat_bottom_quote_video_flag);
                                ViewGroup.MarginLayoutParams params1 = (ViewGroup.MarginLayoutParams) videoDurationTxt.getLayoutParams();
                                params1.setMargins(0, 0, durationMR, durationMB);
                                videoDurationTxt.setLayoutParams(params1);
                                videoDurationTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth * 0.025f);
                                videoDurationTxt.setVisibility(View.VISIBLE);
                                videoDurationTxt.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                                videoDurationTxt.setPadding(durationPW, durationPH, durationPW, durationPH);
                                videoDurationTxt.setText(VideoUtil.getVideoDurationS(videoTotalTime));
                            } catch(Exception e) {

                            }
                        }
                    }

                    quoteImgLyt.setLayoutParams(fl_params1);
                    quoteImgLyt.setVisibility(View.VISIBLE);

                    ImageView quoteImg = (ImageView) quoteImgLyt.findViewById(R.id.dialog_chat_bottom_quote_img);

                    // This repeats the emoji map test made above, so the size chosen there and the
                    // picture chosen here always agree.
                    if (EmojiKeyWord.getEmojiMap().containsKey(msgInfo.getMsg())) {
                        int emojiId = (Integer) EmojiKeyWord.getEmojiMap().get(msgInfo.getMsg());
                        Bitmap bitmap = MyBitmapUtil.getBitmap(mActivity, emojiId);
                        quoteImg.setImageBitmap(bitmap);
                    } else if (msgInfo.getContentType() == 13 || msgInfo.getContentType() == 14) {
                        File file = GetDataFromServer.checkEmojiFile(mActivity,imgName);
                        if (file.exists()) {
                            // Only content type 13 on API 28 or later is decoded with
                            // ImageDecoder, which can return an animated drawable that must be
                            // started to play. Type 14, and type 13 on older systems, get a still
                            // bitmap bounded by maxQuoteImgL. If the file does not exist, the
                            // quote image stays empty.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && msgInfo.getContentType() == 13) {
                                ImageDecoder.Source source = ImageDecoder.createSource(file);
                                Drawable drawable = ImageDecoder.decodeDrawable(source);
                                quoteImg.setImageDrawable(drawable);
                                if(drawable instanceof AnimatedImageDrawable)
                                    ((AnimatedImageDrawable)drawable).start();

                            }else {
                                Bitmap tmp = HandleLocalBitmap.getLocalEmojiBmp(mActivity, file, maxQuoteImgL);
                                quoteImg.setImageBitmap(tmp);
                            }
                        }
                    } else {

                        // The in-memory cache is tried first. On a miss, the file is read under
                        // the ".chatImg" prefixed name. If both fail, no image is set.
                        Bitmap map = mActivity.getMyChatImageCache().getImageFromCache(imgName);
                        if (map != null) {
                            map = DrawSubtitle.getRoundedRectangleWithEdge(map, false, screenWidth);
                            quoteImg.setImageBitmap(map);
                        } else {
                            imgName = ".chatImg" + imgName;
                            map = HandleLocalBitmap.readImgFile(mActivity, imgName);
                            if (map != null) {
                                map = DrawSubtitle.getRoundedRectangleWithEdge(map, false, screenWidth);
                                quoteImg.setImageBitmap(map);
                            }
                        }
                    }

                } else if(msgInfo.getContentType() == 5) {
                    quoteLytType = 2;

                    int locationLytHPadding = (int) (screenWidth * 0.15f);

                    LinearLayout quoteLoactionLyt = (LinearLayout) mView.findViewById(R.id.dialog_chat_bottom_quote_location_lyt);
                    ViewGroup.MarginLayoutParams fl_params4 = (ViewGroup.MarginLayoutParams) quoteLoactionLyt.getLayoutParams();
                    int quoteLoactionTopMargin = (int) (screenWidth * 0.045f);
                    int quoteLoactionBottomMargin = (int) (screenWidth * 0.02f);
                    fl_params4.setMargins(locationLytHPadding, quoteLoactionTopMargin, locationLytHPadding, quoteLoactionBottomMargin);
                    quoteLoactionLyt.setLayoutParams(fl_params4);
                    quoteLoactionLyt.setVisibility(View.VISIBLE);

                    int locationTxtPadding = (int) (screenWidth * 0.045f);
                    int locationTxtPH = (int) (screenWidth * 0.02f);
                    TextView locationTitle = (TextView) mView.findViewById(R.id.dialog_chat_bottom_location_desc);
                    TextView locationDesc = (TextView) mView.findViewById(R.id.dialog_chat_bottom_location_adress);
                    locationTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTxtSize);
                    locationDesc.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTxtSize);
                    locationTitle.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                    locationTitle.setEllipsize(TextUtils.TruncateAt.END);
                    locationDesc.setEllipsize(TextUtils.TruncateAt.END);
                    locationTitle.setPadding(locationTxtPadding, locationTxtPH, locationTxtPadding, (int) (screenWidth * 0.025f));
                    locationDesc.setPadding(locationTxtPadding, 0, locationTxtPadding, locationTxtPH);
                    locationTitle.setText(msgInfo.getLocationDesc());
                    locationDesc.setText(msgInfo.getLocationAddr());

                } else if(msgInfo.getContentType() == 6) {
                    quoteLytType = 3;
                    // A voice duration is the last "_" part of the image name up to the first ".".
                    // It is shown as a plain number followed by the seconds mark.
                    String[] values = msgInfo.getImgName().split("_");
                    int totalTime = Integer.parseInt(values[values.length - 1].split("\\.")[0]);
                    LinearLayout voiceLyt = (LinearLayout) mView.findViewById(R.id.dialog_chat_bottom_voice_lyt);
                    ViewGroup.MarginLayoutParams fl_params5 = (ViewGroup.MarginLayoutParams) voiceLyt.getLayoutParams();
                    int quoteImgTopMargin = (int) (screenWidth * 0.055f);
                    int quoteImgBottomMargin = (int) (screenWidth * 0.03f);
                    fl_params5.setMargins(0, quoteImgTopMargin, 0, quoteImgBottomMargin);
                    voiceLyt.setLayoutParams(fl_params5);

                    // The five wave bars alternate short and tall heights. Only the first bar has
                    // a wider left margin, which sets it off from the edge of the layout.
                    int waveLineMLR = (int) (screenWidth * 0.005f);
                    int waveLine1H = (int) (screenWidth * 0.015f);
                    int waveLine2H = (int) (screenWidth * 0.026f);
                    int waveLineW = (int) (screenWidth * 0.006f);
                    View wave1 = voiceLyt.findViewById(R.id.dialog_chat_bottom_voice_wave_1);
                    View wave2 = voiceLyt.findViewById(R.id.dialog_chat_bottom_voice_wave_2);
                    View wave3 = voiceLyt.findViewById(R.id.dialog_chat_bottom_voice_wave_3);
                    View wave4 = voiceLyt.findViewById(R.id.dialog_chat_bottom_voice_wave_4);
                    View wave5 = voiceLyt.findViewById(R.id.dialog_chat_bottom_voice_wave_5);
                    ViewGroup.MarginLayoutParams fl_params6 = (ViewGroup.MarginLayoutParams) wave1.getLayoutParams();
                    fl_params6.width = waveLineW;
                    fl_params6.height = waveLine1H;
                    fl_params6.setMargins((int) (screenWidth * 0.03f), 0, waveLineMLR, 0);
                    wave1.setLayoutParams(fl_params6);
                    fl_params6 = (ViewGroup.MarginLayoutParams) wave2.getLayoutParams();
                    fl_params6.width = waveLineW;
                    fl_params6.height = waveLine2H;
                    fl_params6.setMargins(waveLineMLR, 0, waveLineMLR, 0);
                    wave2.setLayoutParams(fl_params6);
                    fl_params6 = (ViewGroup.MarginLayoutParams) wave3.getLayoutParams();
                    fl_params6.width = waveLineW;
                    fl_params6.height = waveLine1H;
                    fl_params6.setMargins(waveLineMLR, 0, waveLineMLR, 0);
                    wave3.setLayoutParams(fl_params6);
                    fl_params6 = (ViewGroup.MarginLayoutParams) wave4.getLayoutParams();
                    fl_params6.width = waveLineW;
                    fl_params6.height = waveLine2H;
                    fl_params6.setMargins(waveLineMLR, 0, waveLineMLR, 0);
                    wave4.setLayoutParams(fl_params6);
                    fl_params6 = (ViewGroup.MarginLayoutParams) wave5.getLayoutParams();
                    fl_params6.width = waveLineW;
                    fl_params6.height = waveLine1H;
                    fl_params6.setMargins(waveLineMLR, 0, waveLineMLR, 0);
                    wave5.setLayoutParams(fl_params6);

                    int voiceDurationPV = (int) (screenWidth * 0.02f);
                    TextView voiceDuration = (TextView) voiceLyt.findViewById(R.id.dialog_chat_bottom_voice_duration);
                    voiceDuration.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth * 0.035f);
                    voiceDuration.setPadding((int) (screenWidth * 0.015f), voiceDurationPV, 0,  voiceDurationPV);
                    voiceDuration.setText(String.valueOf(totalTime));
                    voiceDuration.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                    TextView voiceS = (TextView) voiceLyt.findViewById(R.id.dialog_chat_bottom_voice_duration_s);
                    voiceS.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth * 0.033f);

                    voiceS.setPadding((int) (screenWidth * 0.003f), (int) (screenWidth * 0.003f), (int) (screenWidth * 0.02f), 0);
                    voiceS.setText("″");
                    voiceS.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                    voiceLyt.setVisibility(View.VISIBLE);
                } else if(msgInfo.getContentType() == 1) {
                    quoteLytType = 4;
                    TextView titleDescTxt = (TextView) mView.findViewById(R.id.dialog_chat_bottom_title_desc_txt);
                    titleDescTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTxtSize);
                    titleDescTxt.setTextColor(Color.rgb(136, 119, 85));
                    titleDescTxt.setGravity(Gravity.LEFT);
                    titleDescTxt.setSingleLine();
                    titleDescTxt.setEllipsize(TextUtils.TruncateAt.END);
                    int titleTxtPH = (int) (screenWidth * 0.12f);
                    titleDescTxt.setPadding(titleTxtPH, (int) (screenWidth * 0.08f), titleTxtPH, (int) (screenWidth * 0.02f));
                    titleDescTxt.setText(msgInfo.getMsg());
                    titleDescTxt.setVisibility(View.VISIBLE);
                }

                LinearLayout editLyt = (LinearLayout) mView.findViewById(R.id.dialog_chat_bottom_edit_lyt);
                LinearLayout editContainer = (LinearLayout) editLyt.findViewById(R.id.dialog_chat_bottom_edit_container);
                ViewGroup.MarginLayoutParams editLytParams = (ViewGroup.MarginLayoutParams) editContainer.getLayoutParams();
                editLytParams.setMargins((int) (screenWidth * 0.02f), (int) (screenWidth * 0.05f), 0, (int) (screenWidth * 0.05f));
                editContainer.setLayoutParams(editLytParams);

                int emotionBtnLength = (int) (screenWidth * 0.09f);
                int emotionBtnPadding = (int) (screenWidth * 0.022f);
                int btnMB = (int) (screenWidth * 0.05f);
                ImageButton emotionBtn = (ImageButton) editContainer.findViewById(R.id.dialog_chat_bottom_emoji_btn);
                ViewGroup.MarginLayoutParams emotionBtnParams = (ViewGroup.MarginLayoutParams) emotionBtn.getLayoutParams();
                emotionBtnParams.width = emotionBtnLength;
                emotionBtnParams.height = emotionBtnLength;
                emotionBtnParams.setMargins((int) (screenWidth * 0.015f),  0, (int) (screenWidth * 0.015f), btnMB);
                emotionBtn.setLayoutParams(emotionBtnParams);
                emotionBtn.setPadding(emotionBtnPadding, emotionBtnPadding, emotionBtnPadding, emotionBtnPadding);
                emotionBtn.setOnClickListener(btnListener);

                RelativeLayout mEditTxtLyt = (RelativeLayout) editContainer.findViewById(R.id.dialog_chat_bottom_edittxt_lyt);
                mEditDiscussText = (EditText) mEditTxtLyt.findViewById(R.id.dialog_chat_bottom_edittxt);
                ViewGroup.MarginLayoutParams viewGroup;
                int mEditTextP = (int) (screenWidth * 0.03f);

                viewGroup = (ViewGroup.MarginLayoutParams) mEditDiscussText.getLayoutParams();

                viewGroup.width = (int) (screenWidth * 0.72f);
                // keyBoardBlockH is subtracted so the box ends above the space later taken by the
                // keyboard or the emoji panel, which has the same height.
                int targetH = (screenHeight - titleMarginTop - navigationBarH - keyBoardBlockH);
                // The edit box takes whatever height the other parts leave. Start from
                // screenHeight minus the top offset, the navigation bar and the keyboard block,
                // then subtract a fixed allowance for the quoted item chosen by quoteLytType. Add
                // editTxtExtraLengthOfTarget30 last. For example, with screenHeight 2340,
                // titleMarginTop 80, navigationBarH 130 and keyBoardBlockH 900, targetH is 1230. A
                // text quote with screenWidth 1080 and titleTxtSize 40 then subtracts 286 + 40 =
                // 326, which leaves 904 before the extra length.
                viewGroup.height = editTxtExtraLengthOfTarget30 + (targetH - (quoteLytType == 1 ? ((int) (screenWidth * 0.215f) + emotionHeight) : (quoteLytType == 2 ? ((int) (screenWidth * 0.31f + titleTxtSize * 2f)) : quoteLytType == 3 ? ((int) (screenWidth * 0.325f)) : ((int) (screenWidth * 0.265f + titleTxtSize)))));

                viewGroup.setMargins(0, 0, 0, 0);

                mEditDiscussText.setLayoutParams(viewGroup);
                mEditDiscussText.setPadding((int) (screenWidth * 0.033f), mEditTextP, (int) (screenWidth * 0.033f), (int) (screenWidth * 0.06f));
                mEditDiscussText.setLineSpacing(screenWidth  * 0.015f, 1f);
                mEditDiscussText.setTextSize(TypedValue.COMPLEX_UNIT_PX, editTxtSize);
                if (myActivityInfo.getIsEnglish()) {
                    mEditDiscussText.setHint("reply this message");
                } else {
                    mEditDiscussText.setHint("回复引用");
                }

                // setFilters replaces any filters set in the layout. In English mode the text is
                // passed through MyEnglishInputFilter and capped at 300 characters. In the other
                // mode this code sets no length cap.
                if(myActivityInfo.getIsEnglish()) {
                    InputFilter[] filters = new InputFilter[2];//数组用于存放若干种过滤器
                    filters[0] = new MyEnglishInputFilter();
                    filters[1] = new InputFilter.LengthFilter(300);
                    mEditDiscussText.setFilters(filters);
                }
                submitDiscussBtn = (ImageButton) editContainer.findViewById(R.id.dialog_chat_bottom_edittxt_send);
                int submitBtnLength = (int) (screenWidth * 0.068f) + 20;
                int submitBtnPadding = (int) (screenWidth * 0.026f);
                ViewGroup.MarginLayoutParams submitBtnParams = (ViewGroup.MarginLayoutParams) submitDiscussBtn.getLayoutParams();
                submitBtnParams.width = submitBtnLength;
                submitBtnParams.height = submitBtnLength;

                submitBtnParams.setMargins((int) (screenWidth * 0.023f),  0, 0, btnMB);

                submitDiscussBtn.setLayoutParams(submitBtnParams);
                submitDiscussBtn.setPadding(submitBtnPadding, submitBtnPadding, submitBtnPadding, submitBtnPadding);
                // The send listener is built with this msgInfo, so the reply is always tied to the
                // message that opened this dialog.
                submitDiscussBtn.setOnClickListener(new MySendQuoteMsgListener(msgInfo));
                submitDiscussBtn.setAlpha(0.9f);
                mEditDiscussText.setOnClickListener(btnListener);
                // The Enter action is swallowed once the text already holds 9 line breaks.
                mEditDiscussText.setOnEditorActionListener(new MyOnEditorActionListener(mEditDiscussText, 9));

                try {
                    // An empty editMsg carries over the draft from the main message box. Otherwise
                    // the given text is used, and the cursor is placed at its end in both cases. A
                    // null editMsg throws inside this try, and the box stays empty.
                    if (editMsg.isEmpty()) {
                        String content = mEditMsgText.getEditableText().toString();
                        mEditDiscussText.setText(content);
                        mEditDiscussText.setSelection(content.length());
                    } else {
                        mEditDiscussText.setText(editMsg);
                        mEditDiscussText.setSelection(editMsg.length());
                    }
                } catch (Exception e) {

                }
                mView.setBackgroundResource(R.drawable.discuss_bottom_bg);


                quoteEmojiLyt = (LinearLayout) mView.findViewById(R.id.dialog_chat_bottom_emoji_lyt);
                ViewGroup.MarginLayoutParams fl_params3 = (ViewGroup.MarginLayoutParams) quoteEmojiLyt.getLayoutParams();
                // The emoji panel is given the keyboard block height, so switching between the
                // keyboard and the panel leaves the edit box in place.
                fl_params3.height = keyBoardBlockH;
                quoteEmojiLyt.setLayoutParams(fl_params3);



                int hideImgLLength = (int) (screenWidth * 0.07f);
                int hideImgMLLength = (int) (screenWidth * 0.12f);
                int hideImgPLW = (int) (screenWidth * 0.03f);
                int hideImgPLH = (int) (screenWidth * 0.025f);
                RelativeLayout emotionTopLyt = (RelativeLayout) quoteEmojiLyt.findViewById(R.id.dialog_chat_bottom_emoji_top_lyt);
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) emotionTopLyt.getLayoutParams();
                params.topMargin = (int) (screenWidth * 0.0f);
                params.bottomMargin = (int) (screenWidth * 0.066f);
                emotionTopLyt.setLayoutParams(params);

                hideImg = (ImageView) emotionTopLyt.findViewById(R.id.dialog_chat_bottom_emoji_hide_btn);
                params = (ViewGroup.MarginLayoutParams) hideImg.getLayoutParams();
                params.height = hideImgLLength;
                params.width = hideImgMLLength;
                hideImg.setLayoutParams(params);
                hideImg.setPadding(hideImgPLW, hideImgPLH, hideImgPLW, hideImgPLH);
                hideImg.setVisibility(View.INVISIBLE);
                hideImg.setOnClickListener(btnListener);

                int topBtnLength = (int) (screenWidth * 0.1f);
                int topBtnMRLL = (int) (screenWidth * 0.3f);
                int topPadding = (int) (screenWidth * 0.02f);

                ImageButton softInputBtn = (ImageButton) emotionTopLyt.findViewById(R.id.dialog_chat_bottom_soft_input_btn);
                ImageButton deleteEmojiBtn = (ImageButton) emotionTopLyt.findViewById(R.id.dialog_chat_bottom_delete_word_btn);
                softInputBtn.setOnClickListener(btnListener);

                deleteEmojiBtn.setClickable(true);
                // The delete button acts on the quote reply box through its touch listener rather
                // than a click listener.
                deleteEmojiBtn.setOnTouchListener(new DeleteTxtBtnTouchListener(mEditDiscussText, mActivity));
                params = (ViewGroup.MarginLayoutParams) deleteEmojiBtn.getLayoutParams();
                params.width = topBtnLength;
                params.height = topBtnLength;
                params.rightMargin = topBtnMRLL;
                deleteEmojiBtn.setLayoutParams(params);

                params = (ViewGroup.MarginLayoutParams) softInputBtn.getLayoutParams();
                params.width = topBtnLength;
                params.height = topBtnLength;
                params.leftMargin = topBtnMRLL;
                softInputBtn.setLayoutParams(params);

                softInputBtn.setImageDrawable(PressedButtonUtil.pressedButtonDrawableC(R.drawable.soft_input, mActivity));
                deleteEmojiBtn.setImageDrawable(PressedButtonUtil.pressedButtonDrawableC(R.drawable.delete_emoji, mActivity));
                softInputBtn.setPadding(topPadding, topPadding, topPadding, topPadding);
                deleteEmojiBtn.setPadding(topPadding, topPadding, topPadding, topPadding);
                softInputBtn.setAlpha(0.62f);
                deleteEmojiBtn.setAlpha(0.5f);

                // The emoji list gets the panel height minus 0.166 screen widths, which is kept
                // for the top bar holding the hide, delete and keyboard buttons.
                int emotionListViewHeight = keyBoardBlockH - (int) (screenWidth * 0.166f);
                PullRefreshLinearLayout mainLayout = (PullRefreshLinearLayout) quoteEmojiLyt.findViewById(R.id.dialog_chat_bottom_emoji_pull_lyt);
                // On devices that need it, the navigation bar height is added as a bottom margin
                // so the list is not drawn under the bar.
                if (PhoneSystemUtil.needFillBottomLyt(mActivity, screenWidth)) {
                    ViewGroup.MarginLayoutParams mainLytParams = (ViewGroup.MarginLayoutParams) mainLayout.getLayoutParams();
                    mainLytParams.bottomMargin = mActivity.navigationBarH;
                    mainLayout.setLayoutParams(mainLytParams);
                }
                mainLayout.setHeadMode(5, screenWidth, emotionListViewHeight);

                ListView emojiListVw = (ListView)mainLayout.findViewById(R.id.dialog_chat_bottom_emoji_listview);
                ViewGroup.MarginLayoutParams params0 = (ViewGroup.MarginLayoutParams) emojiListVw.getLayoutParams();
                params0.height = emotionListViewHeight;
                emojiListVw.setLayoutParams(params0);
                ArrayList<EmojiUtil.EmojiLineInfo> mEmojiData = EmojiUtil.getEmojiLineInfo(mActivity, myPhone);
                SysEmojiViewAdapter sysEmotionViewAdapter = new SysEmojiViewAdapter(mEmojiData, mActivity);
                sysEmotionViewAdapter.setEmojiListener(new MyBurnMsgEmojiListener());
                emojiListVw.setAdapter(sysEmotionViewAdapter);
                emojiListVw.setOnScrollListener(new MyOnScrollBufferAnimListener(mainLayout));
                emojiListVw.setDividerHeight(0);

                if (showEmoji) {
                    quoteEmojiLyt.setVisibility(View.VISIBLE);
                }

                editLytDialog = new android.app.Dialog(mActivity, R.style.subview_dialog);
                editLytDialog.setContentView(mView);
                editLytDialog.setCanceledOnTouchOutside(true);
                editLytDialog.setCancelable(true);
                editLytDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {

                    }
                });
                editLytDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // Dismissal, including cancel by back or by an outside touch, always sends
                        // message 15 to myHandler.
                        myHandler.sendEmptyMessage(15);
                    }
                });

                editLytDialog.show();

                // The window is set to full width and full height with bottom gravity. The dialog
                // therefore covers the screen, and the heights computed above decide where the
                // content sits.
                editWindow = editLytDialog.getWindow();
                WindowManager.LayoutParams lp = editWindow.getAttributes();
                lp.width = screenWidth; // 宽度为屏幕全宽
                lp.gravity = Gravity.BOTTOM; // 底部
                lp.height = WindowManager.LayoutParams.MATCH_PARENT; // 高度为屏幕全高
                editWindow.setAttributes(lp);

                // These flags make the status bar transparent with dark icons and let the layout
                // extend beneath it. That is why top margins above add titleMarginTop.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) { // like API21
                    try {
                        editWindow.clearFlags(
                                WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                        editWindow.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                        editWindow.setStatusBarColor(Color.TRANSPARENT);

                        View decorView = editWindow.getDecorView();
                        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);

                        editWindow.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                        editWindow.setStatusBarColor(Color.TRANSPARENT);

                    } catch (Exception e) {

                    }
                }

                // ADJUST_PAN moves the window instead of resizing it, so the fixed edit box height
                // computed above is not shrunk when the keyboard opens.
                editWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
                editWindow.setWindowAnimations(R.style.dialogWindowAnim3);


                // The keyboard request is delayed by 300 ms so the dialog window exists and can
                // hold focus. A showSoftInput call before that may be ignored.
                class MyRunnable implements Runnable {

                    boolean showEmoji;

                    MyRunnable(boolean showEmoji) {
                        this.showEmoji = showEmoji;
                    }

                    @Override
                    public void run() {
                        // When the dialog opens on the emoji panel, no focus or keyboard is
                        // requested. Otherwise blockVw is grown to chatKeyBoardBlockH to reserve
                        // room for the keyboard.
                        if (!showEmoji) {
                            mEditDiscussText.requestFocus();
                            InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.showSoftInput(mEditDiscussText, InputMethodManager.SHOW_IMPLICIT);
                            blockVwParams.height = chatKeyBoardBlockH;
                            blockVw.setLayoutParams(blockVwParams);
                        }
                    }
                }
                mEditDiscussText.postDelayed(new MyRunnable(showEmoji), 300L);
            }
        } catch (Exception e) {

        }
    }

}
