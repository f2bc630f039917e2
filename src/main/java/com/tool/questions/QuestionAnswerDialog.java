/*
 * Shows a full-screen dialog that lists question items, each rendered as HTML inside a WebView,
 * and wires per-item actions on top of it. The answer button opens a QuestionAnswerDetailDialog,
 * or shows a hint when the user may not see answers. The corner button first asks the server
 * whether the item is collected, then offers a bottom sheet to share, collect or uncollect it.
 * Network calls run on plain threads through static Runnables that hold a WeakReference. Their
 * HTTP callbacks post Messages to MyHandler, which calls handleMy, so the adapter and new dialogs
 * are touched on the handler's thread. In subject mode, scrolling near the end pages in more
 * questions using the gotMinId cursor and the lock flag, and setSubjectMode must run before
 * showDialog.
 */
package com.tool.questions;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidubce.services.bos.BosClient;
import com.community.chat.ChatInfo;
import com.community.chat.ShareChatListSemiDialog;
import com.community.dialog.ZoomImgDialog;
import com.community.other.BaiduBosStorageUtil;
import com.community.other.GetDataFromServer;
import com.community.other.MyImageInfoHelper;
import com.community.other.TeenagerUtil;
import com.gallabex.translate.HttpClient;
import com.gallabex.translate.HttpParams;
import com.gallabex.translate.HttpStringCallback;
import com.my.control.PullRefreshLinearLayout;
import com.my.other.EncryptionUtil;
import com.my.other.MyAppSecurityUtil;
import com.my.other.MyNetWorkUtil;
import com.my.other.MyOnScrollBufferAnimListener;
import com.my.other.MyToastUtil;
import com.my.other.MyVwTouchListener;
import com.my.other.VibratorUtil;
import com.melvitro.memory.CommunityActivity;
import com.melvitro.memory.MyApplication;
import com.melvitro.memory.R;

import java.io.ByteArrayOutputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A plain holder object, not a Dialog subclass: it owns the Dialog in mDialog, builds its views in
 * showDialog and keeps the paging, image and handler state shared by its inner classes.
 */
public class QuestionAnswerDialog
{
    private CommunityActivity mActivity;
    /**
     * Screen metrics are copied from the activity once, in the constructor; all layout sizes below
     * are fractions of screenWidth computed from these snapshots.
     */
    private int screenWidth;
    private int screenHeight;
    private int titleMarginTop;
    private int titleH;
    private int navigationBarH;
    /**
     * Main list dialog; the hide button dismisses it and sets this to null, so a second tap does
     * nothing.
     */
    private Dialog mDialog;
    private PullRefreshLinearLayout mPullLyt;
    private String myPhone;
    /**
     * Stays empty unless setSubjectMode supplies it; ClickBtnListener compares it with myPhone to
     * decide whether answers may be opened without verification.
     */
    private String targetPhone="";
    private float optionTxtSize;
    /**
     * The same JSONArray instance is handed to MyItemAdapter, so rows appended here by
     * addMoreQuestion are seen by the adapter without copying.
     */
    private JSONArray questionList;
    private MyItemAdapter myItemAdapter;
    /**
     * Built in the constructor with the no-argument Handler constructor, which binds it to the
     * constructing thread's Looper, so this object must be created on a thread with a Looper,
     * normally the UI thread.
     */
    private MyHandler myHandler;
    /**
     * Message codes dispatched by handleMy; each one carries its payload in obj or arg1 as set by
     * the posting callback.
     */
    private final int MSG_RELOAD=1
            ,MSG_TOAST=2
            ,MSG_SHOW_OPTIONS=3
            ,MSG_REFRESH_NOTEBOOK=4
            ,MSG_GET_MORE=5;
    /**
     * Subject-mode settings: subjectName and targetPhone go into each paging request, and
     * countEveryTime is only used in showDialog to judge whether the first page was already the
     * last.
     */
    private boolean subjectMode =false;
    private String subjectName ="";
    private int countEveryTime =5;
    private QuestionRefreshListener mQuestionRefreshListener=null;
    /**
     * Both flags are re-read from stored user state every time showDialog runs; isVerifiedAndAdult
     * gates the answer button.
     */
    private boolean teenager =false,isVerifiedAndAdult =false;
    public QuestionAnswerDialog(CommunityActivity activity)
    {
        mActivity=activity;
        screenWidth=mActivity.screenWidth;
        screenHeight=mActivity.screenHeight;
        titleMarginTop=mActivity.titleMarginTop;
        titleH=mActivity.titleH;
        navigationBarH=mActivity.navigationBarH;
        myPhone=mActivity.mUserPhone;
        // Picks the option-sheet text size from the app text-size setting: 1, 2 and 3 map to 3.1%,
        // 3.3% and 3.6% of the width, and any other value maps to 3.8%. With screenWidth 1080 and
        // setting 2, this gives 1080 × 0.033 = 35.64 px.
        optionTxtSize=MyApplication.appTxtSize==1?screenWidth*0.031f:(MyApplication.appTxtSize==2?screenWidth*0.033f:(MyApplication.appTxtSize==3?screenWidth*0.036f:screenWidth*0.038f));
        myHandler=new MyHandler(this);
    }
    /**
     * Switches on paging for a subject list. It must be called before showDialog, which reads
     * subjectMode to set the end flag and cursor and to attach the edge listener.
     */
    public void setSubjectMode(String subject, int countEveryTime, String targetPhone)
    {
        subjectMode =true;
        this.targetPhone=targetPhone;
        this.subjectName = subject;
        this.countEveryTime = countEveryTime;
    }
    public void setQuestionRefreshListener(QuestionRefreshListener mQuestionRefreshListener)
    {
        this.mQuestionRefreshListener=mQuestionRefreshListener;
    }
    /**
     * Runs on MyHandler's thread for every message posted by the worker callbacks; any exception
     * from a case is swallowed so one bad payload cannot crash the handler.
     */
    private void handleMy(Message msg)
    {
        try
        {
            // Always true; it is only passed on as a boolean argument below.
            boolean yes=true;
            switch (msg.what)
            {
                case MSG_RELOAD:
                    myItemAdapter.notifyDataSetChanged();
                    break;
                case MSG_TOAST:
                    MyToastUtil.showToast(mActivity, String.valueOf(msg.obj), screenWidth);
                    break;
                case MSG_SHOW_OPTIONS:
                    JSONObject answerJo=(JSONObject)msg.obj;
                    // arg1 is 1 when the server reported the item as already collected, which
                    // makes the sheet show the uncollect row instead of the collect row.
                    showOptionDialog(answerJo,msg.arg1==1?yes:false);
                    break;
                case MSG_REFRESH_NOTEBOOK:
                    if(mQuestionRefreshListener!=null)
                    {
                        mQuestionRefreshListener.refreshNotebook();
                    }
                    // After a collect change, teenage users also have their own profile re-fetched
                    // through the activity.
                    if(MyImageInfoHelper.amITeenager(mActivity,myPhone))
                    {
                        mActivity.reGetMyInfo(yes,false);
                    }
                    break;
                case MSG_GET_MORE:
                    JSONArray jsonArrayQuestions=(JSONArray)msg.obj;
                    addMoreQuestion(jsonArrayQuestions);
                    // The paging lock is released only after the new rows are appended and
                    // gotMinId has advanced, so a scroll event cannot request the same cursor
                    // twice.
                    lock=false;
                    break;
            }
        }
        catch (Exception e){}
    }
    /**
     * Builds and shows the list dialog for the given questions. It returns at once when the global
     * isShowingDialog flag is already set, sets that flag itself, and clears it again if any step
     * throws. In subject mode, the array must be non-empty: reading the last element of an empty
     * array throws, the catch clears the flag, and no dialog appears.
     */
    @TargetApi(Build.VERSION_CODES.N)
    public void showDialog(JSONArray questions)
    {
        try
        {
            // Global guard shared with other dialogs in the app; a second call while it is set
            // shows nothing.
            if(MyApplication.isShowingDialog){return;}
            teenager =TeenagerUtil.getTeenagerMode(mActivity,myPhone);
            isVerifiedAndAdult =MyImageInfoHelper.isVerifiedAndAdult(mActivity,myPhone);
            MyApplication.isShowingDialog=true;
            MyClickListener listener=new MyClickListener();
            View mView= LayoutInflater.from(mActivity).inflate(R.layout.dialog_answer,null,true);
            LinearLayout mainContainer=mView.findViewById(R.id.dialog_answer_main_container);
            ImageView hideImg=mainContainer.findViewById(R.id.dialog_answer_img_hide_btn);
            int hideImgPW=(int)(screenWidth*0.03f);
            int hideImgPH=(int)(screenWidth*0.025f);
            int hideImgMT=(int)(screenWidth*0.065f);
            ViewGroup.MarginLayoutParams hideImgParams=(ViewGroup.MarginLayoutParams) hideImg.getLayoutParams();
            hideImgParams.height=(int)(screenWidth*0.07f);
            hideImgParams.width=(int)(screenWidth*0.12f);
            hideImgParams.topMargin=hideImgMT;
            hideImgParams.bottomMargin=(int)(screenWidth*0.025f);
            hideImg.setLayoutParams(hideImgParams);
            hideImg.setPadding(hideImgPW,hideImgPH,hideImgPW,hideImgPH);
            hideImg.setOnClickListener(listener);
            // List height is the screen height minus the top inset; the width term adds zero. With
            // screenHeight 2340 and titleMarginTop 80, the list is 2260 px tall.
            int mListViewH=screenHeight-titleMarginTop-(int)(screenWidth*0.000f);
            RelativeLayout answerContainer=mView.findViewById(R.id.dialog_answer_main_lyt);
            mPullLyt=answerContainer.findViewById(R.id.dialog_answer_scroll);
            mPullLyt.setHeadMode(5,screenWidth,mListViewH);
            questionList=questions;
            if(subjectMode)
            {
                // A first page shorter than countEveryTime means the server has nothing more: for
                // example, 3 rows when 5 are fetched per page marks the list complete, and no
                // paging request is made.
                if(questionList.length()<countEveryTime){ifGotAllContent=true;}
                JSONObject lastJo=questions.getJSONObject(questions.length()-1);
                // The cursor for the next page is the tableId of the last row; without that key it
                // stays 0, and getMoreQuestion never sends a request.
                if(lastJo.has("tableId")){gotMinId=lastJo.getLong("tableId");}
            }
            myItemAdapter=new MyItemAdapter(questionList);
            ListView mListView=mPullLyt.findViewById(R.id.dialog_answer_listview);
            mListView.setAdapter(myItemAdapter);
            mListView.setDividerHeight(0);
            ViewGroup.MarginLayoutParams mListViewParams=(ViewGroup.MarginLayoutParams)mListView.getLayoutParams();
            mListViewParams.height=mListViewH;
            mListView.setLayoutParams(mListViewParams);
            MyOnScrollBufferAnimListener myOnScrollBufferAnimListener=new MyOnScrollBufferAnimListener(mPullLyt);
            // The edge listener, which drives paging and the bounce animations, is attached only
            // in subject mode; otherwise the list has just the buffer-scroll listener.
            if(subjectMode){myOnScrollBufferAnimListener.setReachEdgeListener(new MyReachEdgeListener());}
            mListView.setOnScrollListener(myOnScrollBufferAnimListener);
            mDialog=new Dialog(mActivity,R.style.subview_dialog);
            mDialog.setContentView(mView);
            mDialog.setOnDismissListener(new MyDismiss());
            mDialog.setCanceledOnTouchOutside(true);
            mDialog.setCancelable(true);
            mDialog.show();
            Window dialogWindow=mDialog.getWindow();
            WindowManager.LayoutParams lp=dialogWindow.getAttributes();
            lp.width=screenWidth;
            // -1 is MATCH_PARENT, so the dialog fills the screen height.
            lp.height=-1;
            dialogWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            dialogWindow.setAttributes(lp);
            try
            {
                if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP)
                {
                    // From Lollipop on, the window is laid out behind a transparent status bar, so
                    // the hide button's top margin is raised by titleMarginTop to keep it below
                    // the bar.
                    dialogWindow.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                    dialogWindow.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    dialogWindow.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                    dialogWindow.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                    dialogWindow.setStatusBarColor(Color.TRANSPARENT);
                    hideImgParams.topMargin=titleMarginTop+hideImgMT;
                    hideImg.setLayoutParams(hideImgParams);
                }
            }
            catch (Exception e)
            {
            }
            dialogWindow.setWindowAnimations(R.style.dialogWindowAnim13);
            // Schedules SetShowDialogFlagTimeTask on the shared timer to run 333 ms after the
            // dialog is shown.
            MyApplication.SHOW_DIALOG_FLAG_TIMER.schedule(new MyApplication.SetShowDialogFlagTimeTask(), 333);
        }
        catch (Exception e)
        {
            MyApplication.isShowingDialog=false;
        }
    }
    /**
     * Paging state: gotMinId is the tableId cursor sent as "id", lock marks a request in flight
     * and is written from worker and UI threads, hence volatile, and ifGotAllContent stops further
     * requests once a short page arrives.
     */
    private long gotMinId=0;
    private volatile boolean lock=false;
    private boolean ifGotAllContent =false;
    /**
     * Starts one paging request only when none is in flight and a cursor exists. lock is set
     * before the thread starts, and it is released by handleMy after the rows are added, or by the
     * callback when the request fails or the response cannot be parsed.
     */
    private void getMoreQuestion()
    {
        if(!lock)
        {
            if(gotMinId>0)
            {
                lock=true;
                new Thread(new GetQuestionOfSubjectRunnable(this)).start();
            }
        }
    }
    /**
     * Holds the dialog weakly so a running request does not keep it reachable.
     */
    private static class GetQuestionOfSubjectRunnable implements Runnable
    {
        private WeakReference<QuestionAnswerDialog> reference;
        GetQuestionOfSubjectRunnable(QuestionAnswerDialog mQuestionAnswerDialog)
        {
            reference = new WeakReference<>(mQuestionAnswerDialog);
        }
        @Override
        public void run()
        {
            reference.get().runGetQuestionsOfSubject();
        }
    }
    /**
     * Posts the paging request from the worker thread with the current cursor, subject, target
     * user, own phone and a security key built from the phone; nothing is sent when subjectName is
     * empty.
     */
    private void runGetQuestionsOfSubject()
    {
        try
        {
            if(!subjectName.isEmpty())
            {
                HttpClient httpClient = new HttpClient();
                HttpParams param = new HttpParams();
                param.put("id", gotMinId);
                param.put("subject", subjectName);
                param.put("flag", "7");
                param.put("obphone",targetPhone);
                param.put("phone", myPhone);
                param.put("security", MyAppSecurityUtil.createSecurityKey(myPhone));
                httpClient.post("https://app-server.example/memory/question", param, new GetQuestionsOfSubject(), null);
            }
        }
        catch (Exception e)
        {
        }
    }
    /**
     * Handles the paging response: it decrypts the body, reads data.questions, and posts the rows
     * to the handler so they are appended on the handler's thread.
     */
    private class GetQuestionsOfSubject extends HttpStringCallback
    {
        @Override
        protected void onSuccess(String response)
        {
            try
            {
                String result=EncryptionUtil.decryptByAES(response,"YOUR_AES_KEY_16B");
                JSONArray jsonArrayQuestions=new JSONObject(result).getJSONObject("data").getJSONArray("questions");
                // A page with fewer than five rows is taken as the last one and stops later
                // requests. For example, 2 rows set ifGotAllContent, while 5 rows leave paging
                // open.
                if(jsonArrayQuestions.length()<5){ifGotAllContent=true;}
                Message msg=new Message();
                msg.what=MSG_GET_MORE;
                msg.obj=jsonArrayQuestions;
                myHandler.sendMessage(msg);
            }
            catch (Exception e)
            {
                // A failed decrypt or parse releases the lock so the next scroll can retry with
                // the same cursor.
                lock=false;
            }
        }
        @Override
        protected void onFailure(Throwable e)
        {
            lock=false;
        }
    }
    /**
     * Appends each new row to the shared questionList and moves the cursor to the tableId of the
     * last row. An empty page leaves gotMinId unchanged and only refreshes the list.
     */
    private void addMoreQuestion(JSONArray jsonArrayQuestions)
    {
        try
        {
            for(int i=0;i<jsonArrayQuestions.length();i++)
            {
                JSONObject jo=jsonArrayQuestions.getJSONObject(i);
                questionList.put(jo);
                if(i==jsonArrayQuestions.length()-1){gotMinId=jo.getLong("tableId");}
            }
            myItemAdapter.notifyDataSetChanged();
        }
        catch (Exception e)
        {
        }
    }
    /**
     * Reacts to the list reaching its edges: the top and bottom play the pull layout's bounce
     * animations, and the bottom and next-to-last positions both try to load more.
     */
    private class MyReachEdgeListener implements MyOnScrollBufferAnimListener.ReachEdgeListener
    {
        @Override
        public void head(AbsListView listView, int firstVisibleItem, int visibleItemCount, int totalItemCount)
        {

        }
        @Override
        public void tail(AbsListView listView, int firstVisibleItem, int visibleItemCount, int totalItemCount)
        {

        }
        @Override
        public void onTop(int speedFirst)
        {
            mPullLyt.bufferAnimDown(speedFirst);
        }
        @Override
        public void onBottom(int speedLast)
        {
            mPullLyt.bufferAnimUp(speedLast);
            // Both this and onNextToLast may fire for one scroll; the lock in getMoreQuestion
            // keeps them from starting two requests.
            if(!ifGotAllContent)
            {
                if(MyNetWorkUtil.isNetworkAvailable(mActivity))
                {
                    getMoreQuestion();
                }
                else
                {
                    MyToastUtil.showToast(mActivity,mActivity.getString(R.string.network_unusable),screenWidth);
                }
            }
        }
        @Override
        public void onScrollStateChanged(int scrollState)
        {

        }
        @Override
        public void onNextToLast()
        {
            if(!ifGotAllContent)
            {
                if(MyNetWorkUtil.isNetworkAvailable(mActivity))
                {
                    getMoreQuestion();
                }
                else
                {
                    MyToastUtil.showToast(mActivity,mActivity.getString(R.string.network_unusable),screenWidth);
                }
            }
        }
    }
    /**
     * Handles the hide button: it vibrates, then dismisses the main dialog, which triggers
     * MyDismiss.
     */
    private class MyClickListener implements View.OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            try
            {
                switch (v.getId())
                {
                    case R.id.dialog_answer_img_hide_btn:
                        new VibratorUtil(mActivity).startVibrator();
                        if(mDialog!=null)
                        {
                            mDialog.dismiss();
                            mDialog=null;
                        }
                        break;
                }
            }
            catch (Exception e)
            {
            }
        }
    }
    /**
     * One instance is created per bound row and shared by that row's answer button and corner
     * button; it keeps the row's JSON so the action works on the item shown.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private class ClickBtnListener implements View.OnClickListener
    {
        private JSONObject answerJo;
        ClickBtnListener(JSONObject answerJo)
        {
            this.answerJo=answerJo;
        }
        @Override
        public void onClick(View v)
        {
            try
            {
                new VibratorUtil(mActivity).startVibrator();
                switch (v.getId())
                {
                    case R.id.listvw_item_question_answer_btn_lyt:
                        // Answers open for a verified adult, or when viewing another user's list:
                        // with myPhone A and targetPhone B, anyone may open them. With targetPhone
                        // empty, as outside subject mode, or equal to myPhone, verification is
                        // required, and otherwise the hint sheet appears.
                        if(isVerifiedAndAdult ||(!targetPhone.isEmpty()&& !myPhone.equals(targetPhone)))
                        {
                            QuestionAnswerDetailDialog mQuestionAnswerDialog=new QuestionAnswerDetailDialog(mActivity);
                            mQuestionAnswerDialog.showDialog(answerJo);
                        }
                        else {showAdultHint();}
                        break;
                    case R.id.listvw_item_question_btn:
                        // The options sheet depends on whether the item is already collected, so
                        // that status is fetched first and the sheet is opened from the callback.
                        new Thread(new GetCollectInfoRunnable(answerJo,QuestionAnswerDialog.this)).start();
                        break;
                }
            }
            catch (Exception e)
            {
            }
        }
    }
    /**
     * Carries the row JSON and a weak reference to the dialog into the worker thread.
     */
    private static class GetCollectInfoRunnable implements Runnable
    {
        private JSONObject answerJo;
        private WeakReference<QuestionAnswerDialog> reference;
        GetCollectInfoRunnable(JSONObject answerJo,QuestionAnswerDialog mQuestionAnswerDialog)
        {
            this.answerJo=answerJo;
            reference = new WeakReference<>(mQuestionAnswerDialog);
        }
        @Override
        public void run()
        {
            reference.get().runGetCollectInfo(answerJo);
        }
    }
    /**
     * Posts a status query for one question id from the worker thread; if the row has no "id",
     * getString throws and nothing is sent.
     */
    private void runGetCollectInfo(JSONObject answerJo)
    {
        try
        {
            String questionId=answerJo.getString("id");
            HttpClient httpClient = new HttpClient();
            HttpParams param = new HttpParams();
            param.put("id", questionId);
            param.put("flag", "5");
            param.put("phone", myPhone);
            param.put("security", MyAppSecurityUtil.createSecurityKey(myPhone));
            httpClient.post("https://app-server.example/memory/question", param, new GetCollectInfoCallback(answerJo), null);
        }
        catch (Exception e)
        {
        }
    }
    /**
     * Opens the options sheet only when the decrypted question.status equals "5200"; any other
     * status, a parse error or a network failure shows nothing.
     */
    private class GetCollectInfoCallback extends HttpStringCallback
    {
        JSONObject answerJo;
        GetCollectInfoCallback(JSONObject answerJo)
        {
            this.answerJo=answerJo;
        }
        @Override
        protected void onSuccess(String response)
        {
            try
            {
                String result=EncryptionUtil.decryptByAES(response,"YOUR_AES_KEY_16B");
                JSONObject mJO=(JSONObject)new JSONObject(result).get("question");
                String mStatus=mJO.getString("status");
                // Read before the status check, so a response without "exists" throws and no sheet
                // opens, even with status 5200.
                boolean exists=mJO.getBoolean("exists");
                if("5200".equals(mStatus))
                {
                    Message msg=new Message();
                    msg.what=MSG_SHOW_OPTIONS;
                    msg.obj=answerJo;
                    msg.arg1=exists?1:0;
                    myHandler.sendMessage(msg);
                }
            }
            catch (Exception e)
            {
            }
        }

        @Override
        protected void onFailure(Throwable e)
        {
        }
    }
    /**
     * Worker for collect (add true) and uncollect (add false) on one question.
     */
    private static class CollectRunnable implements Runnable
    {
        private JSONObject answerJo;
        boolean add;
        private WeakReference<QuestionAnswerDialog> reference;
        CollectRunnable(JSONObject answerJo,boolean add,QuestionAnswerDialog mQuestionAnswerDialog)
        {
            this.answerJo=answerJo;
            this.add=add;
            reference = new WeakReference<>(mQuestionAnswerDialog);
        }
        @Override
        public void run()
        {
            reference.get().runCollect(answerJo,add);
        }
    }
    /**
     * Builds the collect request: adding sends the whole question JSON with flag "3", while
     * removing sends only its id with flag "4". Both also carry the phone and a security key.
     */
    private void runCollect(JSONObject answerJo,boolean add)
    {
        try
        {
            HttpClient httpClient = new HttpClient();
            HttpParams param = new HttpParams();
            if(add)
            {
                param.put("question", answerJo.toString());
                param.put("flag", "3");
            }
            else
            {
                String questionId=answerJo.getString("id");
                param.put("id", questionId);
                param.put("flag", "4");
            }
            param.put("phone", myPhone);
            param.put("security", MyAppSecurityUtil.createSecurityKey(myPhone));
            httpClient.post("https://app-server.example/memory/question", param, new CollectInfoCallback(add), null);
        }
        catch (Exception e)
        {
        }
    }
    /**
     * On status "5200", queues a toast followed by a notebook refresh; the handler processes them
     * in that order. Other outcomes stay silent.
     */
    private class CollectInfoCallback extends HttpStringCallback
    {
        boolean add;
        CollectInfoCallback(boolean add)
        {
            this.add=add;
        }
        @Override
        protected void onSuccess(String response)
        {
            try
            {
                String result=EncryptionUtil.decryptByAES(response,"YOUR_AES_KEY_16B");
                String mStatus=((JSONObject)new JSONObject(result).get("question")).getString("status");
                if("5200".equals(mStatus))
                {
                    Message msg=new Message();
                    msg.what=MSG_TOAST;
                    // Toast text reads "collected" when adding and "collection cancelled" when
                    // removing.
                    msg.obj=add?"收藏成功":"取消收藏";
                    myHandler.sendMessage(msg);
                    myHandler.sendEmptyMessage(MSG_REFRESH_NOTEBOOK);
                }
            }
            catch (Exception e)
            {
            }
        }
        @Override
        protected void onFailure(Throwable e)
        {
        }
    }
    /**
     * Click handler for one row of the options sheet: flag 1 shares the item to a chat, 2 collects
     * it, and 3 uncollects it. It dismisses the sheet before acting and clears its reference so a
     * repeated tap does not dismiss it again.
     */
    private class OptionListener implements View.OnClickListener
    {
        private JSONObject answerJo;
        private int flag;
        private Dialog mDialog;
        OptionListener(int flag,JSONObject answerJo,Dialog mDialog)
        {
            this.flag=flag;
            this.answerJo=answerJo;
            this.mDialog=mDialog;
        }
        @Override
        public void onClick(View v)
        {
            try
            {
                new VibratorUtil(mActivity).startVibrator();
                if(mDialog!=null)
                {
                    mDialog.dismiss();
                    mDialog=null;
                }
                switch (flag)
                {
                    case 1:
                        String questionId=answerJo.getString("id");
                        // The same 0x0f value is used as the ChatInfo type and as the share
                        // dialog's content type, and the message content is just the question id.
                        ChatInfo mChatInfo=new ChatInfo(0x0f,"","");
                        mChatInfo.setContent(questionId);
                        ShareChatListSemiDialog mShareChatListSemiDialog=new ShareChatListSemiDialog(mActivity);
                        mShareChatListSemiDialog.setChatInfo(mChatInfo);
                        mShareChatListSemiDialog.setContentType(0x0f);
                        mShareChatListSemiDialog.showDialog();
                        break;
                    case 2:
                        new Thread(new CollectRunnable(answerJo,true,QuestionAnswerDialog.this)).start();
                        break;
                    case 3:
                        new Thread(new CollectRunnable(answerJo,false,QuestionAnswerDialog.this)).start();
                        break;
                }
            }
            catch (Exception e)
            {
            }
        }
    }
    /**
     * Builds the bottom sheet with exactly two rows: share, and either collect or uncollect. The
     * loop visits 1 to 3 and keeps row 1 always, row 2 only when not collected, and row 3 only
     * when collected. For example, exists=true yields the share and uncollect rows.
     */
    private void showOptionDialog(JSONObject answerJo,boolean exists)
    {
        try
        {
            View mView= LayoutInflater.from(mActivity).inflate(R.layout.dialog_show_options,null,true);
            mView.setBackgroundResource(R.drawable.dialog_bg12);
            int containerMT=(int)(screenWidth*0.1f);
            int containerMB=(int)(screenWidth*0.12f);
            LinearLayout container=mView.findViewById(R.id.dialog_show_options_container);
            ViewGroup.MarginLayoutParams containerParams=(ViewGroup.MarginLayoutParams)container.getLayoutParams();
            containerParams.setMargins(0,containerMT,0,containerMB);
            container.setLayoutParams(containerParams);
            float txtSize=optionTxtSize;
            Dialog mDialog=new Dialog(mActivity,R.style.bottom_dialog);
            // One touch listener, built on this dialog, is shared by every row and by the root
            // view.
            MyVwTouchListener myVwTouchListener=new MyVwTouchListener(mDialog,screenWidth);
            int paddingV=(int)(screenWidth*0.06f);
            // The same 30%-of-width value is the icon's left margin and the text's right padding,
            // so the icon-and-label pair sits centred in the sheet.
            int pW=(int)(screenWidth*0.30f);
            int iconImgL=(int)(screenWidth*0.055f);
            int iconImgMR=(int)(screenWidth*0.03f);
            float alpha=0.8f;
            for(int i=1;i<4;i++)
            {
                if(i==1 || (!exists && i==2 )||(exists && i==3))
                {
                    LinearLayout innerLyt=new LinearLayout(mActivity);
                    LinearLayout.LayoutParams innerLytParams=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    innerLytParams.gravity=Gravity.CENTER_HORIZONTAL;
                    innerLyt.setLayoutParams(innerLytParams);
                    innerLyt.setOrientation(LinearLayout.HORIZONTAL);
                    ImageView iconImg=new ImageView(mActivity);
                    LinearLayout.LayoutParams iconImgParams=new LinearLayout.LayoutParams(iconImgL, iconImgL);
                    iconImgParams.gravity=Gravity.CENTER_VERTICAL;
                    iconImgParams.rightMargin=iconImgMR;
                    iconImgParams.leftMargin=pW;
                    iconImg.setLayoutParams(iconImgParams);
                    iconImg.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    iconImg.setAlpha(alpha);
                    TextView textView=new TextView(mActivity);
                    textView.setTextColor(0xff333333);
                    textView.setPadding(0,paddingV,pW,paddingV);
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,txtSize);
                    textView.setGravity(Gravity.CENTER);
                    LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
                    params.gravity=Gravity.CENTER_VERTICAL;
                    textView.setLayoutParams(params);
                    textView.setAlpha(0.8f);
                    textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                    switch (i)
                    {
                        case 1:
                            iconImg.setImageResource(R.drawable.question_option_icon1);
                            // Row labels read "forward to chat", "collect to notes" and "cancel
                            // this collection".
                            textView.setText("转发到聊天");
                            break;
                        case 2:
                            iconImg.setImageResource(R.drawable.question_option_icon2);
                            textView.setText("收藏到笔记");
                            break;
                        case 3:
                            iconImg.setImageResource(R.drawable.question_option_icon3);
                            textView.setText("取消此收藏");
                            break;
                    }
                    innerLyt.setOnClickListener(new OptionListener(i,answerJo,mDialog));
                    innerLyt.setOnTouchListener(myVwTouchListener);
                    innerLyt.addView(iconImg);
                    innerLyt.addView(textView);
                    container.addView(innerLyt);
                }
            }
            mView.setClickable(true);
            mView.setOnTouchListener(myVwTouchListener);
            mDialog.setContentView(mView);
            mDialog.setCanceledOnTouchOutside(true);
            mDialog.setCancelable(true);
            mDialog.show();
            Window w=mDialog.getWindow();
            WindowManager.LayoutParams lp=w.getAttributes();
            lp.width=(int)(screenWidth*1.00f);
            lp.gravity=Gravity.BOTTOM;
            w.setAttributes(lp);
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP)
            {
                try
                {
                    w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                    w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    w.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                    w.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                    // With a translucent navigation bar, the sheet draws under it, so the bottom
                    // margin grows by navigationBarH to keep the rows visible.
                    containerParams.setMargins(0,containerMT,0,navigationBarH+containerMB);
                    container.setLayoutParams(containerParams);
                }
                catch (Exception e)
                {
                }
            }
            w.setWindowAnimations(R.style.dialogWindowAnim3);
        }
        catch (Exception e)
        {
        }
    }
    /**
     * Shows a bottom sheet explaining why the answer is withheld; it uses the same layout and
     * window setup as the options sheet, with a single icon and text instead of option rows.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void showAdultHint()
    {
        try
        {
            View mView= LayoutInflater.from(mActivity).inflate(R.layout.dialog_show_options,null,true);
            mView.setBackgroundResource(R.drawable.dialog_bg12);
            int iconL=(int)(screenWidth*0.14f);
            int containerMT=(int)(screenWidth*0.12f);
            int containerMB=(int)(screenWidth*0.188f);
            LinearLayout container=mView.findViewById(R.id.dialog_show_options_container);
            ViewGroup.MarginLayoutParams containerParams=(ViewGroup.MarginLayoutParams)container.getLayoutParams();
            containerParams.setMargins(0,containerMT,0,containerMB);
            container.setLayoutParams(containerParams);
            Dialog mDialog=new Dialog(mActivity,R.style.bottom_dialog);
            int pH=(int)(screenWidth*0.05f);
            int pW=(int)(screenWidth*0.18f);
            ImageView icon=new ImageView(mActivity);
            LinearLayout.LayoutParams iconParams=new LinearLayout.LayoutParams(iconL,iconL);
            iconParams.gravity=Gravity.CENTER_HORIZONTAL;
            iconParams.topMargin=(int)(screenWidth*0.06f);
            icon.setLayoutParams(iconParams);
            icon.setImageResource(R.drawable.answer_hint);
            icon.setAlpha(0.8f);
            container.addView(icon);
            TextView textView=new TextView(mActivity);
            textView.setTextColor(0xff333333);
            textView.setPadding(pW,(int)(screenWidth*0.06f),pW,pH);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,screenWidth*0.035f);
            LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
            params.gravity=Gravity.CENTER_HORIZONTAL;
            textView.setLayoutParams(params);
            textView.setSingleLine(false);
            textView.setGravity(Gravity.CENTER);
            textView.setLineSpacing(screenWidth*0.022f,1.0f);
            textView.setAlpha(0.8f);
            textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            // Text reads, in two lines, that learning needs a habit of independent thinking and
            // that answer explanations are shown only to real-name-verified adult users.
            textView.setText("学习需要养成独立思考的好习惯\n答案解析仅向实名认证的成年用户展示");
            container.addView(textView);
            mDialog.setContentView(mView);
            mDialog.setCanceledOnTouchOutside(true);
            mDialog.setCancelable(true);
            mDialog.show();
            Window w=mDialog.getWindow();
            WindowManager.LayoutParams lp=w.getAttributes();
            lp.width=(int)(screenWidth*1.00f);
            lp.gravity=Gravity.BOTTOM;
            w.setAttributes(lp);
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP)
            {
                try
                {
                    w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                    w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    w.setStatusBarColor(Color.TRANSPARENT);
                    w.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                    w.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                    // Same navigation-bar compensation as in showOptionDialog, with a larger base
                    // bottom margin.
                    containerParams.setMargins(0,containerMT,0,navigationBarH+containerMB);
                    container.setLayoutParams(containerParams);
                }
                catch (Exception e)
                {
                }
            }
            w.setWindowAnimations(R.style.dialogWindowAnim3);
            MyVwTouchListener mDownDismissTouchListener=new MyVwTouchListener(mDialog,screenWidth);
            mView.setClickable(true);
            mView.setOnTouchListener(mDownDismissTouchListener);
        }
        catch (Exception e)
        {
        }
    }
    /**
     * Sizes each question WebView to 88% of the screen width with small vertical margins, and
     * enables JavaScript so the script included by handleHtmlStr can run.
     */
    private void setWebView(WebView mWebView)
    {
        try
        {
            ViewGroup.MarginLayoutParams mWebViewParams=(ViewGroup.MarginLayoutParams) mWebView.getLayoutParams();
            mWebViewParams.width=(int)(screenWidth*0.88f);
            mWebViewParams.setMargins(0,(int)(screenWidth*0.035f),0,(int)(screenWidth*0.035f));
            mWebView.setLayoutParams(mWebViewParams);
            WebSettings mWebSettings=mWebView.getSettings();
            mWebSettings.setJavaScriptEnabled(true);
            mWebSettings.setLoadsImagesAutomatically(true);
        }
        catch (Exception e)
        {
        }
    }
    /**
     * View holder kept as the row view's tag, so recycled rows skip the inflate-and-size work.
     */
    private final class MyHolder
    {
        WebView content1,content2,content3,content4;
        ImageView btn;
        RelativeLayout container;
        LinearLayout contentContainer;
        TextView title1,title2,title3,title4;
        LinearLayout answerBtnLyt;
        ImageView answerBtnIcon;
        TextView answerBtnTxt;
    }
    /**
     * Adapter over the shared questionList; getCount follows the array length, so rows appended by
     * paging appear after notifyDataSetChanged.
     */
    private class MyItemAdapter extends BaseAdapter
    {
        JSONArray questionList;
        MyItemAdapter(JSONArray questionList)
        {
            this.questionList=questionList;
        }
        @Override
        public int getCount()
        {
            return questionList.length();
        }
        @Override
        public Object getItem(int position)
        {
            // Returns null for an out-of-range position instead of throwing.
            JSONObject jo=null;
            try
            {
                jo=questionList.getJSONObject(position);
            }
            catch (Exception e){}
            return jo;
        }
        @Override
        public long getItemId(int position)
        {
            return position;
        }
        @Override
        @TargetApi(Build.VERSION_CODES.N)
        public View getView(int position, View v, ViewGroup parent)
        {
            try
            {
                JSONObject answerJo=questionList.getJSONObject(position);
                MyHolder myHolder=null;
                // Recycled rows reuse the holder stored in the tag, and only new rows are inflated
                // and sized below.
                if(v!=null)
                {
                    myHolder=(MyHolder)v.getTag();
                }
                else
                {
                    myHolder=new MyHolder();
                    v=LayoutInflater.from(mActivity).inflate(R.layout.listview_item_question,null);
                    int btnL=(int)(screenWidth*0.09f);
                    int btnP=(int)(screenWidth*0.017f);
                    LinearLayout btnLyt=v.findViewById(R.id.listvw_item_question_btn_lyt);
                    ViewGroup.MarginLayoutParams btnLytParams=(ViewGroup.MarginLayoutParams)btnLyt.getLayoutParams();
                    btnLytParams.setMargins(0,(int)(screenWidth*0.025f),(int)(screenWidth*0.025f),0);
                    btnLyt.setLayoutParams(btnLytParams);
                    myHolder.btn=btnLyt.findViewById(R.id.listvw_item_question_btn);
                    ViewGroup.MarginLayoutParams btnParams=(ViewGroup.MarginLayoutParams) myHolder.btn.getLayoutParams();
                    btnParams.width=btnL;
                    btnParams.height=btnL;
                    myHolder.btn.setLayoutParams(btnParams);
                    myHolder.btn.setPadding(btnP,btnP,btnP,btnP);
                    myHolder.btn.setVisibility(View.VISIBLE);
                    myHolder.container=v.findViewById(R.id.listvw_item_question_outter_container);
                    int answerLytMW=(int)(screenWidth*0.025f);
                    ViewGroup.MarginLayoutParams containerParams=(ViewGroup.MarginLayoutParams) myHolder.container.getLayoutParams();
                    containerParams.setMargins(answerLytMW,(int)(screenWidth*0.04f),answerLytMW,(int)(screenWidth*0.02f));
                    myHolder.container.setLayoutParams(containerParams);
                    myHolder.contentContainer=myHolder.container.findViewById(R.id.listvw_item_question_container);
                    myHolder.title1=myHolder.contentContainer.findViewById(R.id.listvw_item_question_title1);
                    // The empty-string tag guarantees that the first id comparison below differs,
                    // so a new row always loads its content.
                    myHolder.content1=myHolder.contentContainer.findViewById(R.id.listvw_item_question_content1);myHolder.content1.setTag("");
                    setWebView(myHolder.content1);
                    int txtPW=(int)(screenWidth*0.05f);
                    float txtSize1=screenWidth*0.040f;
                    myHolder.title1.setTextColor(0xff000000);
                    myHolder.title1.setPadding(txtPW,(int)(screenWidth*0.08f),txtPW,0);
                    myHolder.title1.setText("题目");
                    myHolder.title1.setTextSize(TypedValue.COMPLEX_UNIT_PX,txtSize1);
                    myHolder.title1.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                    myHolder.answerBtnLyt=myHolder.contentContainer.findViewById(R.id.listvw_item_question_answer_btn_lyt);
                    myHolder.answerBtnIcon=myHolder.answerBtnLyt.findViewById(R.id.listvw_item_question_answer_btn_icon);
                    myHolder.answerBtnTxt=myHolder.answerBtnLyt.findViewById(R.id.listvw_item_question_answer_btn_txt);
                    ViewGroup.MarginLayoutParams answerBtnLytParams=(ViewGroup.MarginLayoutParams) myHolder.answerBtnLyt.getLayoutParams();
                    answerBtnLytParams.setMargins((int)(screenWidth*0.05f),(int)(screenWidth*0.03f),0,(int)(screenWidth*0.08f));
                    myHolder.answerBtnLyt.setLayoutParams(answerBtnLytParams);
                    myHolder.answerBtnLyt.setVisibility(View.VISIBLE);
                    int shareBtnML=(int)(screenWidth*0.025f);
                    int shareBtnL=(int)(screenWidth*0.022f);
                    ViewGroup.MarginLayoutParams answerBtnIconParams=(ViewGroup.MarginLayoutParams) myHolder.answerBtnIcon.getLayoutParams();
                    answerBtnIconParams.width=shareBtnL;
                    answerBtnIconParams.height=shareBtnL;
                    answerBtnIconParams.setMargins(shareBtnML,0,0,0);
                    myHolder.answerBtnIcon.setLayoutParams(answerBtnIconParams);
                    int nextTxPH=(int)(screenWidth*0.02f);
                    myHolder.answerBtnTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX,screenWidth*0.032f);
                    myHolder.answerBtnTxt.setPadding((int)(screenWidth*0.011f),nextTxPH,(int)(screenWidth*0.035f),nextTxPH);
                    myHolder.answerBtnTxt.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                    myHolder.answerBtnTxt.setAlpha(0.88f);
                    myHolder.answerBtnTxt.setText("答案解析");
                    v.setTag(myHolder);
                }
                // Listeners are rebound on every call because a recycled view may now show a
                // different question.
                ClickBtnListener mClickBtnListener=new ClickBtnListener(answerJo);
                myHolder.answerBtnLyt.setOnClickListener(mClickBtnListener);
                myHolder.btn.setOnClickListener(mClickBtnListener);
                String content=answerJo.getString("content");
                String questionId=answerJo.getString("id");
                // The tag holds the id of the question already loaded, so MSG_RELOAD or paging
                // refreshes do not reload unchanged WebViews; only a change of id triggers new
                // HTML.
                if(!questionId.equals(myHolder.content1.getTag()))
                {
                    myHolder.content1.setTag(questionId);
                    // The view is first cleared with a blank page of the same background, then
                    // loaded with the question markup.
                    myHolder.content1.loadDataWithBaseURL("", getEmptyHtmlStr(""), "text/html", "UTF-8", "");
                    myHolder.content1.loadDataWithBaseURL("", handleHtmlStr(content), "text/html", "UTF-8", "");
                }
                // The last row gets a half-screen bottom margin so it can scroll well above the
                // screen's bottom edge. Other rows are reset to 2%, because a recycled view may
                // have been the last one: with width 1080, the margins are 540 px and 21 px.
                if(position==questionList.length()-1)
                {
                    ViewGroup.MarginLayoutParams containerParams=(ViewGroup.MarginLayoutParams) myHolder.container.getLayoutParams();
                    containerParams.bottomMargin=(int)(screenWidth*0.5);
                    myHolder.container.setLayoutParams(containerParams);
                }
                else
                {
                    ViewGroup.MarginLayoutParams containerParams=(ViewGroup.MarginLayoutParams) myHolder.container.getLayoutParams();
                    containerParams.bottomMargin=(int)(screenWidth*0.02f);
                    myHolder.container.setLayoutParams(containerParams);
                }
            }
            catch (Exception e)
            {
            }
            return v;
        }
    }
    /**
     * Wraps question HTML in a page with a grey background and a math-typesetting script loaded
     * from the network; the content is inserted as-is inside a div with id "math".
     */
    private String handleHtmlStr(String content)
    {
        return "<html><head><style>*{  }</style><script src=\"https://cdn.bootcdn.net/ajax/libs/mathjax/3.2.2/es5/tex-mml-chtml.min.js\"></script></head><body style='background-color:#f0f0f0'><div id=\"math\">"
                +content
                +"</div></body><script type=\"text/javascript\"></script></html>";
    }
    /**
     * Blank page with the same background colour as handleHtmlStr, used to clear a WebView before
     * new content loads.
     */
    private String getEmptyHtmlStr(String content)
    {
        return "<html><head></head><body style='background-color:#f0f0f0'><div>"
                +content
                +"</div></body></html>";
    }
    private String handleStr(String content)
    {
        String displayContent=content;
        try
        {
            displayContent=content.trim().replace("\\triangle","△").replace("\\times","*")
                    .replace("\\angle","∠").replace("\\sim","∽").replace("\\omega","ω").replace("\\Omega","Ω")
                    .replace("\\alpha","α").replace("\\beta","β").replace("\\gamma","γ").replace("\\varphi","φ").replace("\\pi","π")
                    .replace("\\theta","θ").replace("\\mu","μ").replace("\\delta","δ").replace("\\Delta","Δ")
                    .replace("\\lambda","λ").replace("\\rho","ρ").replace("\\lbrack","[").replace("\\rbrack","]")
                    .replace("middle|","|").replace("left."," ").replace("right."," ").replace("\\","")
                    .replace("^ { circ }","°").replace("^{circ}","°")
                    .replace("^ { prime }","'").replace("^{prime}","'");
            Pattern pattern = Pattern.compile("\\${2}(.+?)\\${2}");
            displayContent = pattern.matcher(displayContent).replaceAll("<strong>$1</strong>");
        }
        catch (Exception e)
        {
            MyToastUtil.showToast(mActivity,e.getMessage(),screenWidth);
        }
        return displayContent;
    }
    /**
     * Callback used after a collect or uncollect succeeds, so the host can refresh its notebook
     * view.
     */
    public interface QuestionRefreshListener
    {
        void refreshNotebook();
    }
    /**
     * Downloaded bitmaps keyed by image URL; runGetImg fills it from worker threads, MyImageGetter
     * reads it, and MyDismiss recycles the bitmaps when the main dialog closes.
     */
    private Map<String, Bitmap> bmpMap=new HashMap<>();
    /**
     * On dismissal of the main dialog, it notifies the optional external listener, then recycles
     * every cached bitmap.
     */
    private class MyDismiss implements DialogInterface.OnDismissListener
    {
        @Override
        public void onDismiss(DialogInterface dialog)
        {
            try
            {
                if(mDialogDismiss!=null){mDialogDismiss.dismiss();}
                for(Bitmap bmp:bmpMap.values()){if(bmp!=null){bmp.recycle();}}
            }
            catch (Exception e)
            {
            }
        }
    }
    /**
     * Holds the dialog weakly so queued messages do not keep it reachable; a message that arrives
     * after the dialog is collected is dropped.
     */
    private static class MyHandler extends Handler
    {
        private WeakReference<QuestionAnswerDialog> reference;
        MyHandler(QuestionAnswerDialog d)
        {
            reference = new WeakReference<>(d);
        }
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            QuestionAnswerDialog d = reference.get();
            if (d != null) { d.handleMy(msg); }
        }
    }
    /**
     * URLs whose download is in progress; MyImageGetter adds to it and the worker removes from it,
     * so a concurrent set is used.
     */
    private CopyOnWriteArraySet<String> lockSet=new CopyOnWriteArraySet<>();
    /**
     * Returns a cached bitmap scaled to twice its intrinsic size and capped at 70% of the screen
     * width, keeping the aspect ratio. With screenWidth 1080 (cap 756), a 200×100 image becomes
     * 400×200, and a 500×300 one becomes 1000×600 and then 756×453. Uncached URLs get a 30×30
     * transparent placeholder and at most one download at a time.
     */
    private class MyImageGetter implements Html.ImageGetter
    {
        @Override
        public Drawable getDrawable(String source)
        {
            Drawable drawable = null;
            if(bmpMap.containsKey(source))
            {
                drawable = new BitmapDrawable(mActivity.getResources(), bmpMap.get(source));
                int w=(int)(drawable.getIntrinsicWidth()*2.0f);
                int h=(int)(drawable.getIntrinsicHeight()*2.0f);
                int w2=Math.min((int)(screenWidth*0.7f),w);
                int h2=w2*h/w;
                drawable.setBounds(0, 0, w2, h2);
            }
            else
            {
                // transparent placeholder while the image is being downloaded
                Bitmap bmp = Bitmap.createBitmap(30,30, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bmp);
                canvas.drawColor(Color.TRANSPARENT);
                drawable = new BitmapDrawable(mActivity.getResources(), bmp);
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                if(!lockSet.contains(source))
                {
                    lockSet.add(source);
                    new Thread(new GetImgRunnable(source,QuestionAnswerDialog.this)).start();
                }
            }
            return drawable;
        }
    }
    /**
     * Worker that downloads one image URL for the dialog, held weakly.
     */
    private static class GetImgRunnable implements Runnable
    {
        private String url;
        private WeakReference<QuestionAnswerDialog> reference;
        GetImgRunnable(String url,QuestionAnswerDialog mQuestionAnswerDialog)
        {
            this.url=url;
            reference = new WeakReference<>(mQuestionAnswerDialog);
        }
        @Override
        public void run()
        {
            reference.get().runGetImg(url);
        }
    }
    /**
     * Storage credentials are fetched lazily on the first upload and reused by later ones;
     * volatile because several download threads may read and write them.
     */
    private volatile String baiduKey1="",baiduKey2="";
    /**
     * Downloads one image on a worker thread, caches it under its URL and posts MSG_RELOAD so the
     * list redraws with the real image. It then re-encodes the bitmap as PNG and uploads it to
     * object storage, named from the MD5 of the URL. The finally block frees the URL in lockSet,
     * so a failed download can be retried by a later request.
     */
    private void runGetImg(String url)
    {
        ByteArrayOutputStream byteArrayOutputStream=null;
        try
        {
            Bitmap mBmp=GetDataFromServer.getImageFromServer(url,screenWidth);
            if(mBmp!=null)
            {
                bmpMap.put(url,mBmp);
                myHandler.sendEmptyMessage(MSG_RELOAD);
                //------ upload to baidu bos -------------
                byteArrayOutputStream=new ByteArrayOutputStream();
                mBmp.compress(Bitmap.CompressFormat.PNG,100,byteArrayOutputStream);
                BaiduBosStorageUtil mSaveImageUtil=new BaiduBosStorageUtil();
                if(baiduKey1.isEmpty() || baiduKey2.isEmpty())
                {
                    String requestURL="https://app-server.example/memory/baiduyunkey";
                    String result= GetDataFromServer.getAesStringFromServer(requestURL);
                    JSONObject mJSONObjectAll=(JSONObject) new JSONObject(result).get("baiduyun");
                    baiduKey1=mJSONObjectAll.getString("ACCESS_KEY_ID");
                    baiduKey2=mJSONObjectAll.getString("SECRET_ACCESS_KEY");
                }
                String imgName =MyAppSecurityUtil.getStringMD5(url)+".jpg";
                BosClient mBosClient = mSaveImageUtil.createBosClient("bj.bcebos.com",baiduKey1,baiduKey2);
                mSaveImageUtil.putObject(mBosClient,imgName,byteArrayOutputStream.toByteArray(),"questionimg2");
            }
        }
        catch (Exception e)
        {
        }
        finally
        {
            lockSet.remove(url);
            if(byteArrayOutputStream!=null){try{byteArrayOutputStream.close();}catch (Exception e2){}}
        }
    }
    /**
     * Optional listener notified by MyDismiss when the main dialog closes; set it before the
     * dialog is dismissed for it to fire.
     */
    private ZoomImgDialog.DialogDismissListener mDialogDismiss=null;
    public void setDialogDismissListener(ZoomImgDialog.DialogDismissListener mDialogDismiss)
    {
        this.mDialogDismiss=mDialogDismiss;
    }
}
