package com.community.chat;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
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
import android.widget.TextView;
import com.my.other.MyVwTouchListener;
import com.melvitro.memory.CommunityActivity;
import com.melvitro.memory.R;
import java.text.SimpleDateFormat;
import java.util.Locale;

import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

/**
 * Chat message list adapter. The methods shown build the bottom sheet that a long press opens.
 * Rows are added in the order they appear, and each row passes an integer action code to
 * MsgLongClickListener.
 */
@TargetApi(Build.VERSION_CODES.P)
public class ChatMsgAdapter extends BaseAdapter {
    private CommunityActivity mActivity;

    private float optionTxtSize;

    /**
     * Screen width in pixels; every margin, padding and icon size is a fraction of it.
     */
    private int screenWidth;

    //导航栏高度
    private int navigationBarH;

    /**
     * When true, recall is never offered.
     */
    private boolean searchResultMode;

    /**
     * Both numbers key the stored favourite state. targetUsrPhone must be non-null before a sheet
     * opens.
     */
    private String myPhone,targetUsrPhone;

    /**
     * Text colour of the favourite row when the message is already a favourite.
     */
    private int cancelEnshrinedColor;

    //长按消息显示选项 --web
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void showWebLongClickDialog(ChatInfo thisChatInfo) {
        // Builds the long-press sheet for web messages. Recall is offered only inside this window:
        // 120000 ms is two minutes after the message time.
        final int recallIntervalTime = 120000;

        final int thisChatType = thisChatInfo.getType();
        final int thisChatId = thisChatInfo.getId();
        final int thisChatStatus = thisChatInfo.getStatus();

        // With a null root the attach flag has no effect. The view is attached later by
        // setContentView.
        View mView = LayoutInflater.from(mActivity).inflate(R.layout.dialog_show_options,null,true);

        // Clickable makes the root accept the whole touch sequence, not only the first event.
        mView.setClickable(true);

        //下移底部
        final int containerMT = (int)(screenWidth*0.1F);
        // Margins scale with width: at 1080 px the top is 108 and the bottom 129 (129.6
        // truncated).
        final int containerMB = (int)(screenWidth*0.12F);

        LinearLayout container = (LinearLayout)mView.findViewById(R.id.dialog_show_options_container);
        //矫正mView位置
        ViewGroup.MarginLayoutParams containerParams = (ViewGroup.MarginLayoutParams)container.getLayoutParams();
        // The container's params come from the layout file, so the cast above relies on its parent
        // producing MarginLayoutParams.
        containerParams.setMargins(0,containerMT,0,containerMB);
        container.setLayoutParams(containerParams);

        float txtSize = optionTxtSize;

        Dialog mDialog = new Dialog(mActivity, R.style.bottom_dialog);

        MyVwTouchListener myVwTouchListener = new MyVwTouchListener(mDialog,screenWidth);
        // One listener instance, built with the dialog and the screen width, is attached to the
        // root, the container and every row.
        mView.setOnTouchListener(myVwTouchListener);
        container.setOnTouchListener(myVwTouchListener);

        boolean isRecalledMsg = false;

        // Sizes follow the width. At 1080 px, p = 54, pW = 324, the icon is 54 square and the icon
        // gap is 32.
        int p = (int)(screenWidth*0.05F);
        int pW = (int)(screenWidth*0.3F);

        int iconImgL = (int)(screenWidth*0.05F);
        int iconImgMR = (int)(screenWidth*0.03F);
        float alpha = 0.8F;

        // isEmpty() is called on this, so getImgUrl() must not return null. An empty string drops
        // the forward and copy-link rows.
        String videoUrl = thisChatInfo.getImgUrl();

        for(int i =1;i<4;i++) {
            LinearLayout innerLyt = new LinearLayout(mActivity);
            LinearLayout.LayoutParams innerLytParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
            innerLytParams.gravity = Gravity.CENTER_HORIZONTAL;
            innerLyt.setLayoutParams(innerLytParams);
            innerLyt.setOrientation(LinearLayout.HORIZONTAL);
            //icon
            ImageView iconImg = new ImageView(mActivity);
            LinearLayout.LayoutParams iconImgParams = new LinearLayout.LayoutParams(iconImgL, iconImgL);
            iconImgParams.gravity = Gravity.CENTER_VERTICAL;
            iconImgParams.rightMargin = iconImgMR;
            // pW is both the icon's left margin and the text's right padding, so every row has the
            // same side space and the rows line up.
            iconImgParams.leftMargin = pW;
            iconImg.setLayoutParams(iconImgParams);
            iconImg.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            // Placeholder icon; the switch below replaces it for i = 1 to 3.
            iconImg.setImageResource(R.drawable.chat_oper_6);
            iconImg.setAlpha(alpha);
            //文本
            TextView textView = new TextView(mActivity);
            textView.setTextColor(0xFF333333);
            textView.setPadding(0,p,pW,p);
            // optionTxtSize is applied as raw pixels, not sp.
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize);
            textView.setGravity(Gravity.CENTER);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(WRAP_CONTENT,
                    WRAP_CONTENT);
            params.gravity = Gravity.CENTER_VERTICAL;
            textView.setLayoutParams(params);
            textView.setAlpha(0.8F);
            textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

            switch (i) {
                case 1:
                    textView.setText("撤回");
                    iconImg.setImageResource(R.drawable.chat_oper_1);
                    break;
                case 2:
                    textView.setText("删除");
                    iconImg.setImageResource(R.drawable.chat_oper_2);
                    break;
                case 3:
                    textView.setText("转发");
                    iconImg.setImageResource(R.drawable.chat_oper_3);
                    break;
            }

            innerLyt.addView(iconImg);
            innerLyt.addView(textView);
            // The loop index is also the action code (1 recall, 2 delete, 3 forward), so
            // renumbering the loop changes what a row does.
            innerLyt.setOnClickListener(new MsgLongClickListener(mDialog, i, thisChatInfo));
            innerLyt.setOnTouchListener(myVwTouchListener);

            // Type 1 filters each row on its own. Type 0 gets delete and forward but never recall.
            // Any other type gets none of the three.
            if (thisChatType == 1) {
                if(i==1) {
                    // Recall also needs status 1, a nonzero id and the normal (non-search) mode.
                    if (thisChatStatus == 1 && thisChatId != 0 && !searchResultMode) {
                        try {
                            long now = System.currentTimeMillis();
                            SimpleDateFormat sdf1 = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA);
                            // getTime() must read as a 14-digit yyyyMMddHHmmss value, taken in the
                            // device's default time zone. Any parse failure goes to the empty
                            // catch, and the recall row is then simply not shown.
                            long thisChatTime = sdf1.parse(String.valueOf(thisChatInfo.getTime())).getTime();
                            if (now - thisChatTime < recallIntervalTime) {
                                container.addView(innerLyt);
                                // This flag hides the delete row at i == 2, so the loop must visit
                                // 1 before 2.
                                isRecalledMsg = true;
                            }
                        } catch (Exception e) {
                        }
                    }
                }

                else if(i==2) {
                    // Delete appears only when recall did not, so a type-1 message never shows
                    // both.
                    if (!isRecalledMsg)
                        container.addView(innerLyt);
                }

                else if(i==3) {
                    // For type 1, forward needs a URL. For type 0 it is added regardless.
                    if (!videoUrl.isEmpty())
                        container.addView(innerLyt);
                }
            } else if (thisChatType == 0 && i!=1)
                container.addView(innerLyt);
        }

        // The favourite row is left out only when the target is this one fixed number.
        if(!targetUsrPhone.equals("00000311388")){
            LinearLayout innerLyt = new LinearLayout(mActivity);
            LinearLayout.LayoutParams innerLytParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
            innerLytParams.gravity = Gravity.CENTER_HORIZONTAL;
            innerLyt.setLayoutParams(innerLytParams);
            innerLyt.setOrientation(LinearLayout.HORIZONTAL);
            //icon
            ImageView iconImg = new ImageView(mActivity);
            LinearLayout.LayoutParams iconImgParams = new LinearLayout.LayoutParams(iconImgL, iconImgL);
            iconImgParams.gravity = Gravity.CENTER_VERTICAL;
            iconImgParams.rightMargin = iconImgMR;
            iconImgParams.leftMargin = pW;
            iconImg.setLayoutParams(iconImgParams);
            iconImg.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            iconImg.setImageResource(R.drawable.chat_oper_6);
            iconImg.setAlpha(alpha);
            //文本
            TextView textView = new TextView(mActivity);
            textView.setTextColor(0xFF333333);
            textView.setPadding(0,p,pW,p);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize);
            textView.setGravity(Gravity.CENTER);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(WRAP_CONTENT,
                    WRAP_CONTENT);
            params.gravity = Gravity.CENTER_VERTICAL;
            textView.setLayoutParams(params);
            textView.setAlpha(0.8F);
            textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

            // The label and colour follow the stored favourite state, but the same action code 6
            // is passed in both states.
            if(ChatInfoLocalHelper.getChatEnshrined(mActivity,myPhone,targetUsrPhone,thisChatInfo.getNum())) {
                textView.setTextColor(cancelEnshrinedColor);
                textView.setText("取消收藏");
            }
            else {
                textView.setText("收藏");
                textView.setTextColor(0xFF333333);
            }
            innerLyt.addView(iconImg);
            innerLyt.addView(textView);
            container.addView(innerLyt);
            innerLyt.setOnClickListener(new MsgLongClickListener(mDialog, 6, thisChatInfo));
            innerLyt.setOnTouchListener(myVwTouchListener);
        }

        if(!videoUrl.isEmpty()) {//链接
            LinearLayout innerLyt = new LinearLayout(mActivity);
            LinearLayout.LayoutParams innerLytParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
            innerLytParams.gravity = Gravity.CENTER_HORIZONTAL;
            innerLyt.setLayoutParams(innerLytParams);
            innerLyt.setOrientation(LinearLayout.HORIZONTAL);

            // This is always 0 whatever the width, so the icon gets no padding.
            final int imgP = (int)(screenWidth*0.0F);

            //icon
            ImageView iconImg = new ImageView(mActivity);
            LinearLayout.LayoutParams iconImgParams = new LinearLayout.LayoutParams(iconImgL, iconImgL);
            iconImgParams.gravity = Gravity.CENTER_VERTICAL;
            iconImgParams.rightMargin = iconImgMR;
            iconImgParams.leftMargin = pW;
            iconImg.setLayoutParams(iconImgParams);
            iconImg.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            iconImg.setImageResource(R.drawable.chat_oper_10);
            iconImg.setPadding(imgP,imgP,imgP,imgP);
            iconImg.setAlpha(0.6F);
            //文本
            TextView textView = new TextView(mActivity);
            textView.setTextColor(0xFF333333);
            textView.setPadding(0,p,pW,p);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize);
            textView.setGravity(Gravity.CENTER);
            // This text fills the rest of the row width, unlike the loop rows.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    WRAP_CONTENT);
            params.gravity = Gravity.CENTER_VERTICAL;
            textView.setLayoutParams(params);
            textView.setAlpha(0.8F);
            textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            textView.setText("复制链接");
            textView.setTextColor(0xFF333333);

            innerLyt.addView(iconImg);
            innerLyt.addView(textView);
            container.addView(innerLyt);
            // Code 13 is shared with the file sheet's copy-download-link row.
            innerLyt.setOnClickListener(new MsgLongClickListener(mDialog, 13, thisChatInfo));
            innerLyt.setOnTouchListener(myVwTouchListener);
        }

        mDialog.setContentView(mView);
        // Touching outside or pressing back dismisses the sheet.
        mDialog.setCanceledOnTouchOutside(true);
        mDialog.setCancelable(true);

        // Window attributes are changed after show(). Full width and bottom gravity override what
        // the dialog style gives.
        mDialog.show();

        Window w = mDialog.getWindow();
        WindowManager.LayoutParams lp = w.getAttributes();
        // Multiplying by 1.0 keeps the full width, e.g. 1080 px stays 1080 px.
        int w1 = (int)(screenWidth*1.0F);
        lp.width = w1;
        lp.gravity = Gravity.BOTTOM;
        w.setAttributes(lp);

        // From API 21 the window is laid out behind translucent system bars, so without extra
        // margin the last row would sit under the navigation bar.
        if (android.os.Build.VERSION.SDK_INT >= 21) {
            try {
                w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                w.setStatusBarColor(Color.TRANSPARENT);
                w.getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                                |View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                |View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                );
                w.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

                // The bottom margin grows by the bar height, e.g. with a 1080 px width and a 126
                // px bar it becomes 129 + 126 = 255 px. If any call above throws, the margin stays
                // at containerMB.
                containerParams.setMargins(0,containerMT,0,navigationBarH+containerMB);
                container.setLayoutParams(containerParams);
            } catch (Exception e) {
            }
        }

        w.setWindowAnimations(R.style.dialogWindowAnim3);

    }

    //长按消息显示选项 --file
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void showFileLongClickDialog(ChatInfo thisChatInfo) {
        // Builds the long-press sheet for file messages. It matches the web sheet except for the
        // leading download row and the copy label. The two-minute recall window is the same.
        final int recallIntervalTime = 120000;

        final int thisChatType = thisChatInfo.getType();
        final int thisChatId = thisChatInfo.getId();
        final int thisChatStatus = thisChatInfo.getStatus();

        View mView = LayoutInflater.from(mActivity).inflate(R.layout.dialog_show_options,null,true);

        mView.setClickable(true);

        //下移底部
        final int containerMT = (int)(screenWidth*0.1F);
        final int containerMB = (int)(screenWidth*0.12F);

        LinearLayout container = (LinearLayout)mView.findViewById(R.id.dialog_show_options_container);
        //矫正mView位置
        ViewGroup.MarginLayoutParams containerParams = (ViewGroup.MarginLayoutParams)container.getLayoutParams();
        containerParams.setMargins(0,containerMT,0,containerMB);
        container.setLayoutParams(containerParams);

        float txtSize = optionTxtSize;

        Dialog mDialog = new Dialog(mActivity, R.style.bottom_dialog);

        MyVwTouchListener myVwTouchListener = new MyVwTouchListener(mDialog,screenWidth);
        mView.setOnTouchListener(myVwTouchListener);
        container.setOnTouchListener(myVwTouchListener);

        boolean isRecalledMsg = false;

        int p = (int)(screenWidth*0.05F);
        int pW = (int)(screenWidth*0.3F);

        int iconImgL = (int)(screenWidth*0.05F);
        int iconImgMR = (int)(screenWidth*0.03F);
        float alpha = 0.8F;

        // The same non-null rule applies. An empty URL drops download, forward and copy-link.
        String videoUrl = thisChatInfo.getImgUrl();

        // The download row (code 12) is added before the loop, so it is always the first row when
        // present.
        if(!videoUrl.isEmpty()) {//下载
            LinearLayout innerLyt = new LinearLayout(mActivity);
            LinearLayout.LayoutParams innerLytParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
            innerLytParams.gravity = Gravity.CENTER_HORIZONTAL;
            innerLyt.setLayoutParams(innerLytParams);
            innerLyt.setOrientation(LinearLayout.HORIZONTAL);
            //icon
            ImageView iconImg = new ImageView(mActivity);
            LinearLayout.LayoutParams iconImgParams = new LinearLayout.LayoutParams(iconImgL, iconImgL);
            iconImgParams.gravity = Gravity.CENTER_VERTICAL;
            iconImgParams.rightMargin = iconImgMR;
            iconImgParams.leftMargin = pW;
            iconImg.setLayoutParams(iconImgParams);
            iconImg.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            iconImg.setImageResource(R.drawable.img_oper_1);
            iconImg.setAlpha(0.75F);
            //文本
            TextView textView = new TextView(mActivity);
            textView.setTextColor(0xFF333333);
            textView.setPadding(0,p,pW,p);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize);
            textView.setGravity(Gravity.CENTER);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    WRAP_CONTENT);
            params.gravity = Gravity.CENTER_VERTICAL;
            textView.setLayoutParams(params);
            textView.setAlpha(0.8F);
            textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            textView.setText("下载");
            textView.setTextColor(0xFF333333);

            innerLyt.addView(iconImg);
            innerLyt.addView(textView);
            container.addView(innerLyt);
            innerLyt.setOnClickListener(new MsgLongClickListener(mDialog, 12, thisChatInfo));
            innerLyt.setOnTouchListener(myVwTouchListener);
        }

        for(int i =1;i<4;i++) {
            LinearLayout innerLyt = new LinearLayout(mActivity);
            LinearLayout.LayoutParams innerLytParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
            innerLytParams.gravity = Gravity.CENTER_HORIZONTAL;
            innerLyt.setLayoutParams(innerLytParams);
            innerLyt.setOrientation(LinearLayout.HORIZONTAL);
            //icon
            ImageView iconImg = new ImageView(mActivity);
            LinearLayout.LayoutParams iconImgParams = new LinearLayout.LayoutParams(iconImgL, iconImgL);
            iconImgParams.gravity = Gravity.CENTER_VERTICAL;
            iconImgParams.rightMargin = iconImgMR;
            iconImgParams.leftMargin = pW;
            iconImg.setLayoutParams(iconImgParams);
            iconImg.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            iconImg.setImageResource(R.drawable.chat_oper_6);
            iconImg.setAlpha(alpha);
            //文本
            TextView textView = new TextView(mActivity);
            textView.setTextColor(0xFF333333);
            textView.setPadding(0,p,pW,p);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize);
            textView.setGravity(Gravity.CENTER);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(WRAP_CONTENT,
                    WRAP_CONTENT);
            params.gravity = Gravity.CENTER_VERTICAL;
            textView.setLayoutParams(params);
            textView.setAlpha(0.8F);
            textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

            switch (i) {
                case 1:
                    textView.setText("撤回");
                    iconImg.setImageResource(R.drawable.chat_oper_1);
                    break;
                case 2:
                    textView.setText("删除");
                    iconImg.setImageResource(R.drawable.chat_oper_2);
                    break;
                case 3:
                    textView.setText("转发");
                    iconImg.setImageResource(R.drawable.chat_oper_3);
                    break;
            }

            innerLyt.addView(iconImg);
            innerLyt.addView(textView);
            innerLyt.setOnClickListener(new MsgLongClickListener(mDialog, i, thisChatInfo));
            innerLyt.setOnTouchListener(myVwTouchListener);

            if (thisChatType == 1) {
                if(i==1) {
                    if (thisChatStatus == 1 && thisChatId != 0 && !searchResultMode) {
                        try {
                            long now = System.currentTimeMillis();
                            SimpleDateFormat sdf1 = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA);
                            // Same parse rules as the web sheet: a time string that fails to parse
                            // silently hides recall.
                            long thisChatTime = sdf1.parse(String.valueOf(thisChatInfo.getTime())).getTime();
                            if (now - thisChatTime < recallIntervalTime) {
                                container.addView(innerLyt);
                                // This hides delete at i == 2, so the order of the loop matters
                                // here too.
                                isRecalledMsg = true;
                            }
                        } catch (Exception e) {
                        }
                    }
                }

                else if(i==2) {
                    if (!isRecalledMsg)
                        container.addView(innerLyt);
                }

                else if(i==3) {
                    if (!videoUrl.isEmpty())
                        container.addView(innerLyt);
                }
            } else if (thisChatType == 0 && i!=1)
                container.addView(innerLyt);
        }

        // The same fixed target skips the favourite row.
        if(!targetUsrPhone.equals("00000311388")){
            LinearLayout innerLyt = new LinearLayout(mActivity);
            LinearLayout.LayoutParams innerLytParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
            innerLytParams.gravity = Gravity.CENTER_HORIZONTAL;
            innerLyt.setLayoutParams(innerLytParams);
            innerLyt.setOrientation(LinearLayout.HORIZONTAL);
            //icon
            ImageView iconImg = new ImageView(mActivity);
            LinearLayout.LayoutParams iconImgParams = new LinearLayout.LayoutParams(iconImgL, iconImgL);
            iconImgParams.gravity = Gravity.CENTER_VERTICAL;
            iconImgParams.rightMargin = iconImgMR;
            iconImgParams.leftMargin = pW;
            iconImg.setLayoutParams(iconImgParams);
            iconImg.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            iconImg.setImageResource(R.drawable.chat_oper_6);
            iconImg.setAlpha(alpha);
            //文本
            TextView textView = new TextView(mActivity);
            textView.setTextColor(0xFF333333);
            textView.setPadding(0,p,pW,p);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize);
            textView.setGravity(Gravity.CENTER);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(WRAP_CONTENT,
                    WRAP_CONTENT);
            params.gravity = Gravity.CENTER_VERTICAL;
            textView.setLayoutParams(params);
            textView.setAlpha(0.8F);
            textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

            // The same code 6 is passed whether the row reads favourite or cancel favourite.
            if(ChatInfoLocalHelper.getChatEnshrined(mActivity,myPhone,targetUsrPhone,thisChatInfo.getNum())) {
                textView.setTextColor(cancelEnshrinedColor);
                textView.setText("取消收藏");
            }
            else {
                textView.setText("收藏");
                textView.setTextColor(0xFF333333);
            }
            innerLyt.addView(iconImg);
            innerLyt.addView(textView);
            container.addView(innerLyt);
            innerLyt.setOnClickListener(new MsgLongClickListener(mDialog, 6, thisChatInfo));
            innerLyt.setOnTouchListener(myVwTouchListener);
        }

        if(!videoUrl.isEmpty()) {//链接
            LinearLayout innerLyt = new LinearLayout(mActivity);
            LinearLayout.LayoutParams innerLytParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
            innerLytParams.gravity = Gravity.CENTER_HORIZONTAL;
            innerLyt.setLayoutParams(innerLytParams);
            innerLyt.setOrientation(LinearLayout.HORIZONTAL);

            final int imgP = (int)(screenWidth*0.0F);

            //icon
            ImageView iconImg = new ImageView(mActivity);
            LinearLayout.LayoutParams iconImgParams = new LinearLayout.LayoutParams(iconImgL, iconImgL);
            iconImgParams.gravity = Gravity.CENTER_VERTICAL;
            iconImgParams.rightMargin = iconImgMR;
            iconImgParams.leftMargin = pW;
            iconImg.setLayoutParams(iconImgParams);
            iconImg.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            iconImg.setImageResource(R.drawable.chat_oper_10);
            iconImg.setPadding(imgP,imgP,imgP,imgP);
            iconImg.setAlpha(0.6F);
            //文本
            TextView textView = new TextView(mActivity);
            textView.setTextColor(0xFF333333);
            textView.setPadding(0,p,pW,p);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize);
            textView.setGravity(Gravity.CENTER);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    WRAP_CONTENT);
            params.gravity = Gravity.CENTER_VERTICAL;
            textView.setLayoutParams(params);
            textView.setAlpha(0.8F);
            textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            // Same code 13 as the web copy-link row; only the label differs.
            textView.setText("复制下载链接");
            textView.setTextColor(0xFF333333);

            innerLyt.addView(iconImg);
            innerLyt.addView(textView);
            container.addView(innerLyt);
            innerLyt.setOnClickListener(new MsgLongClickListener(mDialog, 13, thisChatInfo));
            innerLyt.setOnTouchListener(myVwTouchListener);
        }

        mDialog.setContentView(mView);
        mDialog.setCanceledOnTouchOutside(true);
        mDialog.setCancelable(true);

        // Attributes below apply only after show(), as in the web sheet.
        mDialog.show();

        Window w = mDialog.getWindow();
        WindowManager.LayoutParams lp = w.getAttributes();
        int w1 = (int)(screenWidth*1.0F);
        lp.width = w1;
        lp.gravity = Gravity.BOTTOM;
        w.setAttributes(lp);

        if (android.os.Build.VERSION.SDK_INT >= 21) {
            try {
                w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                w.setStatusBarColor(Color.TRANSPARENT);
                w.getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                                |View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                |View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                );
                w.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

                // Keeps the rows above the navigation bar. If a call above throws, the bottom
                // margin stays at containerMB.
                containerParams.setMargins(0,containerMT,0,navigationBarH+containerMB);
                container.setLayoutParams(containerParams);
            } catch (Exception e) {
            }
        }

        w.setWindowAnimations(R.style.dialogWindowAnim3);

    }

}
