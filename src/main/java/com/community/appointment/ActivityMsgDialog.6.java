package com.community.appointment;

import android.app.Dialog;
import android.os.Build;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import com.community.other.GetDataFromServer;
import com.my.control.PullRefreshLinearLayout;
import com.my.other.MyAppSecurityUtil;
import com.my.other.MyOnScrollBufferAnimListener;
import com.my.other.VibratorUtil;
import com.melvitro.memory.CommunityActivity;
import com.melvitro.memory.R;
import java.net.URLEncoder;
import java.util.ArrayList;
import org.json.JSONObject;

public class ActivityMsgDialog {

    private CommunityActivity mActivity;
    private Dialog mSelectLanDialog;
    private int screenWidth,screenHeight,navigationBarH,titleMarginTop;
    private ListView mListView;
    private ImageView hideImg;
    private MyHandler myHandler;
    private String myPhone;
    private PullRefreshLinearLayout mPullLyt;

    /**
     * Sends 26 before the request and 27 in the finally block, so 27 follows on every path:
     * success, another status, an empty reply or any exception.
     */
    private void runAiReply(String content){
        try {
            myHandler.sendEmptyMessage(26);
            // Only content is URL-encoded (UTF-8, spaces become '+'), so text with '&' or '='
            // cannot split the query.
            String aiAnUrl = "https://app-server.example/memory/ai_content?phone=" + myPhone + "&security=" + MyAppSecurityUtil.createSecurityKey(myPhone) + "&flag=" + 3 + "&content=" + URLEncoder.encode(content, "UTF-8");
            String resultStr = GetDataFromServer.getAesStringFromServer(aiAnUrl);
            JSONObject jsonObject = new JSONObject(resultStr);
            // A missing or non-object "aiContent" throws here; the catch swallows it and message
            // 27 is still sent.
            JSONObject aiContent = (JSONObject) jsonObject.get("aiContent");
            String status = aiContent.getString("status");
            if ("5200".equals(status)) {
                String finalRestr = aiContent.getString("content");
                // An empty reply under status "5200" sends no message 30.
                if (!finalRestr.isEmpty()) {
                    Message msg = new Message();
                    msg.what = 30;
                    msg.obj = finalRestr;
                    myHandler.sendMessage(msg);
                }
            }
        } catch (Exception e) {
        } finally {
            myHandler.sendEmptyMessage(27);
        }
    }

    private class SelectLanDialogListener implements View.OnClickListener{

        @Override
        public void onClick(View view) {
            try {
                switch (view.getId()){
                    case R.id.dialog_select_many_items_hide_btn:
                        // The null check and reset make a second tap on the hide button a no-op
                        // instead of dismissing twice.
                        if (mSelectLanDialog!=null){
                            new VibratorUtil(mActivity).startVibrator();
                            mSelectLanDialog.dismiss();
                            mSelectLanDialog=null;
                        }
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
            }
        }
    }

    private ArrayList<String> getLanguage(){

        // A new list is built on each call and handed to MyItemAdapter unchanged.
        ArrayList<String> lanData = new ArrayList<>();
        lanData.add("en");
        lanData.add("zh");
        lanData.add("cht");
        lanData.add("jp");
        lanData.add("kor");
        lanData.add("fra");
        lanData.add("de");
        lanData.add("ru");
        lanData.add("th");
        lanData.add("vie");
        lanData.add("swe");
        lanData.add("el");
        lanData.add("fin");
        lanData.add("pl");
        lanData.add("hu");
        lanData.add("spa");
        lanData.add("it");
        lanData.add("ara");
        lanData.add("pt");
        lanData.add("wyw");

        return lanData;
    }


    private void showTranLanDialog(){

        try {

            View mView = LayoutInflater.from(mActivity).inflate(R.layout.dialog_select_many_items, null, true);

            SelectLanDialogListener mSelectLanDialogListener = new SelectLanDialogListener();

            /* Set the hide button style */
            ImageView hideImg = (ImageView) mView.findViewById(R.id.dialog_select_many_items_hide_btn);
            // All sizes scale with screen width; at 1080 px the padding is 32 px horizontally and
            // 27 px vertically.
            int hpw =(int) (screenWidth*0.03f);
            int hph =(int) (screenWidth*0.025f);
            int hmt = (int) (screenWidth*0.055f);

            ViewGroup.MarginLayoutParams hideImgPs = (ViewGroup.MarginLayoutParams) hideImg.getLayoutParams();
            // At 1080 px this is 75 px high and 129 px wide; the casts truncate.
            hideImgPs.height = (int) (screenWidth*0.07f);
            hideImgPs.width = (int) (screenWidth*0.12f);
            hideImgPs.topMargin = (int) (screenWidth*0.066f);

            hideImg.setLayoutParams(hideImgPs);
            hideImg.setPadding(hpw,hph,hpw,hph);
            hideImg.setBackgroundResource(R.drawable.hide_btn_bg);
            hideImg.setImageResource(R.drawable.arrow_down);
            hideImg.setOnClickListener(mSelectLanDialogListener);
            /*************** End of hide button style***********************/

            /* Set the listview style */
            int mListViewH = screenHeight - navigationBarH - titleMarginTop - (int) (screenWidth*0.55f);

            int cl = (int) (screenWidth*0.05f);

            LinearLayout ll = (LinearLayout) mView.findViewById(R.id.dialog_select_many_items_container);
            ViewGroup.MarginLayoutParams llParams = (ViewGroup.MarginLayoutParams) ll.getLayoutParams();

            // The container, pull layout and list all get the same height, so the list fills its
            // parent exactly.
            llParams.height = mListViewH;
            llParams.setMargins(0,(int) (screenWidth*0.05f),0,cl);

            ll.setLayoutParams(llParams);


            PullRefreshLinearLayout mPullLyt = (PullRefreshLinearLayout) ll.findViewById(R.id.dialog_select_many_items_scroll);
            mPullLyt.setHeadMode(5, screenWidth, mListViewH);

            MyItemAdapter myItemAdapter = new MyItemAdapter(getLanguage());

            ListView mListView = (ListView) mPullLyt.findViewById(R.id.dialog_select_many_items_listview);
            mListView.setAdapter(myItemAdapter);
            mListView.setDividerHeight(0);

            ViewGroup.MarginLayoutParams ps = (ViewGroup.MarginLayoutParams) mListView.getLayoutParams();
            ps.height = mListViewH;
            mListView.setLayoutParams(ps);

            mListView.setOnScrollListener(new MyOnScrollBufferAnimListener(mPullLyt));
            /************** End of listview style *******************/

            mSelectLanDialog = new Dialog(mActivity, R.style.bottom_dialog);
            mSelectLanDialog.setContentView(mView);
            mSelectLanDialog.setCanceledOnTouchOutside(true);
            mSelectLanDialog.setCancelable(true);
            mSelectLanDialog.show();

            // Window attributes are set after show(), so the dialog is already visible when it is
            // stretched to full width and pinned to the bottom.
            Window w = mSelectLanDialog.getWindow();

            WindowManager.LayoutParams lp = w.getAttributes();
            lp.width = (int) (screenWidth * 1.0f);
            lp.gravity = Gravity.BOTTOM;
            w.setAttributes(lp);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {//21后有效果. 设置透明状态栏
                try {
                    w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                    w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    w.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                    // With a translucent navigation bar the content extends under it. The bottom
                    // margin therefore grows by the bar height, for example 126 + 54 = 180 px.
                    w.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                    llParams.bottomMargin = navigationBarH+cl;
                    ll.setLayoutParams(llParams);
                } catch (Exception e) {
                }

            }

            w.setWindowAnimations(R.style.dialogWindowAnim3);

        } catch (Exception e) {
        }

    }

}
