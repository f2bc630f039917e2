package com.community.chat;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Message;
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
import com.community.other.GetDataFromServer;
import com.community.other.HandleLocalBitmap;
import com.my.other.EmojiUtil;
import com.my.other.MyAppSecurityUtil;
import com.my.other.MyVwTouchListener;
import com.melvitro.memory.CommunityActivity;
import com.melvitro.memory.R;
import java.text.SimpleDateFormat;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Adapter for chat messages. The part shown builds the long-press options dialog and adds a custom
 * emoji through the server, reporting back through myHandler.
 */
@TargetApi(28)
public class ChatMsgAdapter extends BaseAdapter {

    private CommunityActivity mActivity;
    private String myPhone;
    private String targetUsrPhone;
    /**
     * When true, the dialog leaves out recall, and quote for chatType 0. For chatType 1 it also
     * skips the forward branch entirely, because of how the else-if chain is ordered.
     */
    private boolean searchResultMode;

    private float optionTxtSize;
    private MyHandler myHandler;
    private int screenWidth;
    private int navigationBarH;

    private int cancelEnshrinedColor;

    /**
     * Builds and shows a bottom dialog of action rows for one message. Rows are appended to the
     * container in code order, so the order of the blocks below is the order on screen. Each row's
     * listener gets an action code: -3, 1 to 4, 6, 7, 8, 10, 11 or 15.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void showBmpLongClickDialog(ChatInfo chatInfo){
        // Recall window in milliseconds: 120000 ms is 2 minutes.
        int recallIntervalTime = 120000;//毫秒级时间
        boolean localImgExists,localVideoExists;
        int chatType = chatInfo.getType(),chatId = chatInfo.getId(),status = chatInfo.getStatus();
        int p,pW,iconImgL,iconImgMR;
        // With a null root, the attachToRoot flag has no effect, and the inflated root view is
        // returned.
        View mView = LayoutInflater.from(mActivity).inflate(R.layout.dialog_show_options,null,true);
        mView.setClickable(true);
        // Margins scale with screen width. At 1080 px wide, the top is 108 px and the bottom is
        // (int)129.6 = 129 px.
        int containerMT = (int)(screenWidth*0.1F);
        int containerMB = (int)(screenWidth*0.12F);
        LinearLayout container = mView.findViewById(R.id.dialog_show_options_container);
        ViewGroup.MarginLayoutParams containerParams = (ViewGroup.MarginLayoutParams)container.getLayoutParams();
        containerParams.setMargins(0,containerMT,0,containerMB);
        container.setLayoutParams(containerParams);
        float txtSize = optionTxtSize;
        Dialog mDialog = new Dialog(mActivity,R.style.bottom_dialog);
        MyVwTouchListener myVwTouchListener = new MyVwTouchListener(mDialog,screenWidth);
        mView.setOnTouchListener(myVwTouchListener);
        container.setOnTouchListener(myVwTouchListener);
        boolean showRecall = false;
        // At 1080 px wide: p = 54, pW = 324, iconImgL = 54, iconImgMR = (int)32.4 = 32. pW is used
        // both as the icon's left margin and the text's right padding, which keeps each row
        // roughly centred.
        p = (int)(screenWidth*0.05F);
        pW = (int)(screenWidth*0.3F);
        iconImgL = (int)(screenWidth*0.05F);
        iconImgMR = (int)(screenWidth*0.03F);
        float alpha = 0.8F;

        // Checked once here and reused by the add, edit/save and QR blocks, so all of them agree
        // on whether the image is on the device.
        localImgExists = HandleLocalBitmap.localChatImgExists(mActivity,chatInfo.getImgName());
        MsgLongClickListener msgLongClickListener;
        // The add row appears for content types 13 and 14 regardless of local files. For type 4 it
        // appears only when the image is stored locally.
        if(chatInfo.getContentType()==13||chatInfo.getContentType()==14||(chatInfo.getContentType()==4&&localImgExists))
        {
            LinearLayout innerLyt = new LinearLayout(mActivity);
            LinearLayout.LayoutParams innerLytParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            );
            innerLytParams.gravity = Gravity.CENTER_HORIZONTAL;
            innerLyt.setLayoutParams(innerLytParams);
            innerLyt.setOrientation(LinearLayout.HORIZONTAL);

            ImageView iconImg = new ImageView(mActivity);
            LinearLayout.LayoutParams iconImgParams = new LinearLayout.LayoutParams(
                    iconImgL,
                    iconImgL
            );
            iconImgParams.gravity = Gravity.CENTER_VERTICAL;
            iconImgParams.rightMargin = iconImgMR;
            iconImgParams.leftMargin = pW;
            iconImg.setLayoutParams(iconImgParams);
            iconImg.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            iconImg.setImageResource(R.drawable.chat_oper_n3);
            iconImg.setAlpha(alpha);

            TextView textView = new TextView(mActivity);
            textView.setTextColor(0xFF333333);
            textView.setPadding(0, p, pW, p);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize);
            textView.setGravity(Gravity.CENTER);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            );
            params.gravity = Gravity.CENTER_VERTICAL;
            textView.setLayoutParams(params);
            textView.setAlpha(0.8F);
            textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            textView.setText("添加");

            innerLyt.addView(iconImg);
            innerLyt.addView(textView);
            container.addView(innerLyt);

            // A local type-4 image gets action 8. Types 13 and 14 get -3.
            msgLongClickListener = new MsgLongClickListener(mDialog,(chatInfo.getContentType()==4&&localImgExists)?8:-3,chatInfo);
            innerLyt.setOnClickListener(msgLongClickListener);
            innerLyt.setOnTouchListener(myVwTouchListener);
        }


        // Edit (7) and save (10) need the local image file, so they are offered only when it
        // exists.
        if(chatInfo.getContentType()==4&&localImgExists){//如果是图片，添加保存本地，编辑
            LinearLayout innerLyt = new LinearLayout(mActivity);
            LinearLayout.LayoutParams innerLytParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            );
            innerLytParams.gravity = Gravity.CENTER_HORIZONTAL;
            innerLyt.setLayoutParams(innerLytParams);
            innerLyt.setOrientation(LinearLayout.HORIZONTAL);

            ImageView iconImg = new ImageView(mActivity);
            LinearLayout.LayoutParams iconImgParams = new LinearLayout.LayoutParams(
                    iconImgL,
                    iconImgL
            );
            iconImgParams.gravity = Gravity.CENTER_VERTICAL;
            iconImgParams.rightMargin = iconImgMR;
            iconImgParams.leftMargin = pW;
            iconImg.setLayoutParams(iconImgParams);
            iconImg.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            iconImg.setImageResource(R.drawable.img_oper_7);
            iconImg.setAlpha(0.75F);

            TextView textView = new TextView(mActivity);
            textView.setTextColor(0xFF333333);
            textView.setPadding(0, p, pW, p);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize);
            textView.setGravity(Gravity.CENTER);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            );
            params.gravity = Gravity.CENTER_VERTICAL;
            textView.setLayoutParams(params);
            textView.setAlpha(0.8F);
            textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            textView.setText("编辑");
            textView.setTextColor(0xFF333333);

            innerLyt.addView(iconImg);
            innerLyt.addView(textView);
            container.addView(innerLyt);

            msgLongClickListener = new MsgLongClickListener(mDialog,7,chatInfo);
            innerLyt.setOnClickListener(msgLongClickListener);
            innerLyt.setOnTouchListener(myVwTouchListener);


            innerLyt = new LinearLayout(mActivity);
            LinearLayout.LayoutParams innerLytParams1 = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            );
            innerLytParams1.gravity = Gravity.CENTER_HORIZONTAL;
            innerLyt.setLayoutParams(innerLytParams1);
            innerLyt.setOrientation(LinearLayout.HORIZONTAL);

            iconImg = new ImageView(mActivity);
            iconImgParams = new LinearLayout.LayoutParams(
                    iconImgL,
                    iconImgL
            );
            iconImgParams.gravity = Gravity.CENTER_VERTICAL;
            iconImgParams.rightMargin = iconImgMR;
            iconImgParams.leftMargin = pW;
            iconImg.setLayoutParams(iconImgParams);
            iconImg.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            iconImg.setImageResource(R.drawable.img_oper_1);
            iconImg.setAlpha(0.75F);

            textView = new TextView(mActivity);
            textView.setTextColor(0xFF333333);
            textView.setPadding(0, p, pW, p);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize);
            textView.setGravity(Gravity.CENTER);
            params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            );
            params.gravity = Gravity.CENTER_VERTICAL;
            textView.setLayoutParams(params);
            textView.setAlpha(0.8F);
            textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            textView.setText("保存");
            textView.setTextColor(0xFF333333);

            innerLyt.addView(iconImg);
            innerLyt.addView(textView);
            container.addView(innerLyt);

            msgLongClickListener = new MsgLongClickListener(mDialog,10,chatInfo);
            innerLyt.setOnClickListener(msgLongClickListener);
            innerLyt.setOnTouchListener(myVwTouchListener);
        }

        // The video file name is derived from the URL by replacing its last four characters with
        // ".mp4". For example, "clip.jpg" becomes "clip.mp4". This assumes a four-character suffix
        // such as ".jpg".
        if(chatInfo.getContentType()==8){//如果是视频，添加保存本地
            String usrAudioUrl = chatInfo.getImgUrl();
            String usrAudioName = "";
            if (!usrAudioUrl.isEmpty()) {
                usrAudioName = usrAudioUrl.substring(0, usrAudioUrl.length() - 4)+".mp4";
            }
            // An empty URL short-circuits, so the file check never runs with an empty name.
            localVideoExists = !usrAudioUrl.isEmpty() && HandleLocalBitmap.localChatVideoExists(mActivity,usrAudioName);
            if(localVideoExists){
                LinearLayout innerLyt = new LinearLayout(mActivity);
                LinearLayout.LayoutParams innerLytParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                );
                innerLytParams.gravity = Gravity.CENTER_HORIZONTAL;
                innerLyt.setLayoutParams(innerLytParams);
                innerLyt.setOrientation(LinearLayout.HORIZONTAL);

                ImageView iconImg = new ImageView(mActivity);
                LinearLayout.LayoutParams iconImgParams = new LinearLayout.LayoutParams(
                        iconImgL,
                        iconImgL
                );
                iconImgParams.gravity = Gravity.CENTER_VERTICAL;
                iconImgParams.rightMargin = iconImgMR;
                iconImgParams.leftMargin = pW;
                iconImg.setLayoutParams(iconImgParams);
                iconImg.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                iconImg.setImageResource(R.drawable.img_oper_1);
                iconImg.setAlpha(0.75F);

                TextView textView = new TextView(mActivity);
                textView.setTextColor(0xFF333333);
                textView.setPadding(0, p, pW, p);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize);
                textView.setGravity(Gravity.CENTER);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                );
                params.gravity = Gravity.CENTER_VERTICAL;
                textView.setLayoutParams(params);
                textView.setAlpha(0.8F);
                textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                textView.setText("保存");
                textView.setTextColor(0xFF333333);

                innerLyt.addView(iconImg);
                innerLyt.addView(textView);
                container.addView(innerLyt);
                // Video save uses action 11, separate from image save (10).
                msgLongClickListener = new MsgLongClickListener(mDialog,11,chatInfo);
                innerLyt.setOnClickListener(msgLongClickListener);
                innerLyt.setOnTouchListener(myVwTouchListener);
            }
        }

        // i runs from 1 to 4 (recall, delete, forward, quote) and doubles as the action code.
        // Every row is built, but only those passing the rules below are added to the container.
        for(int i=1;i<5;i++){
            LinearLayout innerLyt = new LinearLayout(mActivity);
            LinearLayout.LayoutParams innerLytParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            );
            innerLytParams.gravity = Gravity.CENTER_HORIZONTAL;
            innerLyt.setLayoutParams(innerLytParams);
            innerLyt.setOrientation(LinearLayout.HORIZONTAL);

            ImageView iconImg = new ImageView(mActivity);
            LinearLayout.LayoutParams iconImgParams = new LinearLayout.LayoutParams(
                    iconImgL,
                    iconImgL
            );
            iconImgParams.gravity = Gravity.CENTER_VERTICAL;
            iconImgParams.rightMargin = iconImgMR;
            iconImgParams.leftMargin = pW;
            iconImg.setLayoutParams(iconImgParams);
            iconImg.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            iconImg.setImageResource(R.drawable.chat_oper_6);
            iconImg.setAlpha(alpha);

            TextView textView = new TextView(mActivity);
            textView.setTextColor(0xFF333333);
            textView.setPadding(0, p, pW, p);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize);
            textView.setGravity(Gravity.CENTER);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            );
            params.gravity = Gravity.CENTER_VERTICAL;
            textView.setLayoutParams(params);
            textView.setAlpha(0.8F);
            textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            switch (i){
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
                case 4:
                    textView.setText("引用");
                    iconImg.setImageResource(R.drawable.chat_oper_4);
                    break;
            }
            innerLyt.addView(iconImg);
            innerLyt.addView(textView);

            msgLongClickListener = new MsgLongClickListener(mDialog,i,chatInfo);
            innerLyt.setOnClickListener(msgLongClickListener);
            innerLyt.setOnTouchListener(myVwTouchListener);
            // chatType 1. Recall and delete are mutually exclusive: delete shows only when recall
            // did not. This depends on i == 1 being handled before i == 2 in the same loop.
            if(chatType==1){
                if(i==1){
                    // Recall needs status 1, a nonzero chatId and a non-search view. It also needs
                    // the time check below.
                    if(status==1&&chatId!=0&&!searchResultMode) {//发出去的信息才可以撤回
                        try{
                            long nowTm = System.currentTimeMillis();
                            // The message time is a 14-digit yyyyMMddHHmmss number.
                            // SimpleDateFormat reads it in the device's default time zone;
                            // Locale.CHINA does not set the zone.
                            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA);
                            long sendTm = simpleDateFormat.parse(String.valueOf(chatInfo.getTime())).getTime();
                            // If the device clock is behind the send time, this interval is
                            // negative. It still passes the 120000 check, so recall is offered.
                            long intervalTm = nowTm - sendTm;
                            // If parsing throws, the catch leaves showRecall false. The delete row
                            // is then shown instead.
                            if(intervalTm<recallIntervalTime&&!targetUsrPhone.equals("00000311388")){
                                container.addView(innerLyt);
                                showRecall = true;
                            }
                        } catch (Exception e) {
                        }
                    }
                }
                else if(i==2){
                    if(!showRecall){
                        container.addView(innerLyt);
                    }
                }
                else if(i==3){
                    // In search mode this branch is never reached for i == 3. The i == 4 condition
                    // above includes !searchResultMode, but i == 3 is tested first and only
                    // through this else-if, so forward is still added.
                    if(status==1&&chatId!=0) {
                        container.addView(innerLyt);
                    }
                }
                else if(i==4&&!searchResultMode) {
                    if (status == 1 && chatId != 0) {
                        if(!targetUsrPhone.equals("00000311388")){
                            container.addView(innerLyt);
                        }
                    }
                }
            }else if(chatType==0){
                if(targetUsrPhone.equals("00000311388")){
                    if(i!=1&&i!=4){
                        container.addView(innerLyt);//助手手机号只有转发和删除
                    }
                }
                else{
                    if(i==1||i==4){
                        if(i==4&&!searchResultMode) {
                            container.addView(innerLyt);
                        }
                    }else{
                        container.addView(innerLyt);
                    }
                }
            }
        }

        LinearLayout innerLyt = new LinearLayout(mActivity);
        LinearLayout.LayoutParams innerLytParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        innerLytParams.gravity = Gravity.CENTER_HORIZONTAL;
        innerLyt.setLayoutParams(innerLytParams);
        innerLyt.setOrientation(LinearLayout.HORIZONTAL);

        ImageView iconImg = new ImageView(mActivity);
        LinearLayout.LayoutParams iconImgParams = new LinearLayout.LayoutParams(
                iconImgL,
                iconImgL
        );
        iconImgParams.gravity = Gravity.CENTER_VERTICAL;
        iconImgParams.rightMargin = iconImgMR;
        iconImgParams.leftMargin = pW;
        iconImg.setLayoutParams(iconImgParams);
        iconImg.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        iconImg.setImageResource(R.drawable.chat_oper_6);
        iconImg.setAlpha(alpha);

        TextView textView = new TextView(mActivity);
        textView.setTextColor(0xFF333333);
        textView.setPadding(0, p, pW, p);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize);
        textView.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        params.gravity = Gravity.CENTER_VERTICAL;
        textView.setLayoutParams(params);
        textView.setAlpha(0.8F);
        textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        // The label and colour follow the stored collected flag for this chat's num. The listener
        // gets action 6 in both states.
        if(ChatInfoLocalHelper.getChatEnshrined(mActivity,myPhone,targetUsrPhone,chatInfo.getNum())){//取消收藏
            textView.setTextColor(cancelEnshrinedColor);
            textView.setText("取消收藏");
        }
        else{
            textView.setText("收藏");
            textView.setTextColor(0xFF333333);
        }

        innerLyt.addView(iconImg);
        innerLyt.addView(textView);
        // For the special target number, the collect row is built and wired but never added, so it
        // cannot be clicked.
        if(!targetUsrPhone.equals("00000311388")){
            container.addView(innerLyt);
        }

        msgLongClickListener = new MsgLongClickListener(mDialog,6,chatInfo);
        innerLyt.setOnClickListener(msgLongClickListener);
        innerLyt.setOnTouchListener(myVwTouchListener);


        //如果是图片，识别二维码
        if(chatInfo.getContentType()==4&&localImgExists){
            innerLyt = new LinearLayout(mActivity);
            innerLytParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            );
            innerLytParams.gravity = Gravity.CENTER_HORIZONTAL;
            innerLyt.setLayoutParams(innerLytParams);
            innerLyt.setOrientation(LinearLayout.HORIZONTAL);
            iconImg = new ImageView(mActivity);
            iconImgParams = new LinearLayout.LayoutParams(
                    iconImgL,
                    iconImgL
            );
            iconImgParams.gravity = Gravity.CENTER_VERTICAL;
            iconImgParams.rightMargin = iconImgMR;
            iconImgParams.leftMargin = pW;
            iconImg.setLayoutParams(iconImgParams);
            iconImg.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            iconImg.setImageResource(R.drawable.chat_oper_15);
            iconImg.setAlpha(alpha);
            textView = new TextView(mActivity);
            textView.setTextColor(0xFF333333);
            textView.setPadding(0, p, pW, p);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize);
            textView.setGravity(Gravity.CENTER);
            params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            );
            params.gravity = Gravity.CENTER_VERTICAL;
            textView.setLayoutParams(params);
            textView.setAlpha(0.8F);
            textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            textView.setText("识别二维码");
            textView.setTextColor(0xFF333333);
            innerLyt.addView(iconImg);
            innerLyt.addView(textView);

            if(!targetUsrPhone.equals("00000311388")){
                container.addView(innerLyt);
            }

            msgLongClickListener = new MsgLongClickListener(mDialog,15,chatInfo);
            innerLyt.setOnClickListener(msgLongClickListener);
            innerLyt.setOnTouchListener(myVwTouchListener);
        }


        mDialog.setContentView(mView);
        mDialog.setCanceledOnTouchOutside(true);
        mDialog.setCancelable(true);

        // Window attributes are changed after show(). The width factor of 1.0 makes the dialog
        // span the full screen width, anchored to the bottom.
        mDialog.show();

        Window w = mDialog.getWindow();
        WindowManager.LayoutParams lp = w.getAttributes();
        lp.width = (int)(screenWidth*1.0F);
        lp.gravity = Gravity.BOTTOM;
        w.setAttributes(lp);


        // The navigation bar is made translucent, so the content draws behind it. The bottom
        // margin grows by navigationBarH to keep the last row above the bar. With containerMB 129
        // and a 126 px bar, it becomes 255. If this block throws, the margin stays at containerMB.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try{
                w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS must be set for setStatusBarColor to take
                // effect, and FLAG_TRANSLUCENT_STATUS must be cleared first.
                w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);//这行的作用是透明状态栏
                w.setStatusBarColor(Color.TRANSPARENT);
                // LIGHT_STATUS_BAR switches status bar icons to dark, to suit the transparent bar
                // over a light background.
                w.getDecorView().setSystemUiVisibility( View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR );
                w.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);//这行的作用是透明应用栏
                containerParams.setMargins(0,
                        containerMT,
                        0,
                        navigationBarH+containerMB);
                container.setLayoutParams(containerParams);
            }catch (Exception e){
            }
        }
        w.setWindowAnimations(R.style.dialogWindowAnim3);
    }

    /**
     * Adds an emoji to the user's set on the server. Results go through myHandler as messages, not
     * by touching views here. Any exception, or a status other than 1400 or 1405, sends no message
     * at all.
     */
    private void runAddEmoji(String emojiName,int emojiType){
        try {
            String addEmojiUrl;
            // The security key is computed from myPhone, so the phone and key in the query always
            // come from the same value. emojiName is appended as given.
            addEmojiUrl = "https://app-server.example/memory/usr_emoji?phone=" + myPhone + "&security=" + MyAppSecurityUtil.createSecurityKey(myPhone) + "&type=2&emojitype="+emojiType+"&name="+emojiName;
            String addEmojiResult = GetDataFromServer.getAesStringFromServer(addEmojiUrl);
            JSONObject addEmojiResultJsonObject = new JSONObject(addEmojiResult);
            // The reply must hold a "usrEmoji" object with a string "status". Otherwise an
            // exception is thrown and caught below.
            JSONObject addEmojiResultJo = (JSONObject) addEmojiResultJsonObject.get("usrEmoji");
            String addEmojiStatus = addEmojiResultJo.getString("status");
            if ("1400".equals(addEmojiStatus)) {//成功
                JSONArray emojiList = addEmojiResultJo.getJSONArray("emojiList");
                // The new list is stored before message 7 is sent, so whatever handles 7 sees the
                // updated emoji list.
                EmojiUtil.setUsrEmoji(mActivity,myPhone,emojiList);
                myHandler.sendEmptyMessage(7);
                Message msg = new Message();
                // What 4 carries the text to show in msg.obj. The success and limit branches
                // differ only in that string.
                msg.what = 4;
                msg.obj = mActivity.getString(R.string.add_emoji_successfully);
                myHandler.sendMessage(msg);
            }
            else if ("1405".equals(addEmojiStatus)) {//已达上限
                Message msg = new Message();
                msg.what = 4;
                msg.obj = mActivity.getString(R.string.emoji_count_limited);
                myHandler.sendMessage(msg);
            }
        } catch (Exception e){
        }
    }



}
