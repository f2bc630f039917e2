package com.community.appointment;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.community.adapter.UsrEmojiViewAdapter;
import com.community.chat.MySocketClient;
import com.community.chat.SendLocationDialog;
import com.community.chat.UsrEmojiInfo;
import com.community.dialog.AlbumDialog;
import com.community.dialog.VideoDialog;
import com.community.other.MyUserInfo;
import com.my.control.PullRefreshLinearLayout;
import com.my.other.KeyboardStateObserver;
import com.my.other.MyBitmapUtil;
import com.my.other.MyNetWorkUtil;
import com.my.other.MyToastUtil;
import com.my.other.NumUtil;
import com.my.other.VibratorUtil;
import com.my.other.VideoUtil;
import com.melvitro.memory.CommunityActivity;
import com.melvitro.memory.R;
import java.io.File;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import org.json.JSONObject;

/**
 * Chat dialog for one activity's messages. It handles text, quotes, video, location and member
 * removal, with uploads and local saves run on background threads.
 */
public class ActivityMsgDialog {
    private int screenWidth;
    
    private final int maxChatBmpL;
    
    private   RelativeLayout             sendExtraBtnsLyt;
    private   RelativeLayout             sendExtraContainer;
    private   EditText                   mEditMsgText;
    private   EditText                   mEditDiscussText;
    private   PullRefreshLinearLayout    mPullLyt;
    private   Dialog                     mDialog;
    private   Dialog                     editLytDialog;
    private   AlbumDialog                mAlbumDialog;
    private   MyActivityInfo             myActivityInfo;
    private volatile boolean             myLock;
    private   boolean                    clickEditTxt                        =false;
    private   View                       blockVw;
    
    /**
     * The adapter and list are volatile because they are reassigned here and also reached from
     * background threads.
     */
    private volatile ActivityMsgAdapter  msgAdapter;
    private volatile ArrayList<ActivityMsgInfo> msgData;
    
    private MyHandler                    myHandler;
    private int                          chatKeyBoardBlockH                  =0;
    private ViewGroup.MarginLayoutParams blockVwParams;
    
    private boolean                      isEventMember=true;
    private volatile String              otherPhones;
    private String                       myPhone;
    
    private CommunityActivity            mActivity;
    private volatile MyUserInfo          myInfo;
    private MySocketClient               mySocketClient;
    
    private boolean                      animUp;
    
    public interface QuoteListener
    {
        public void sendQuoteMsg(String quoteStr,ActivityMsgInfo info);
        public void showQuoteDialog(ActivityMsgInfo info,String quoteStr);
    }
    
    /**
     * Sends the text from the large discuss box as a word message.
     */
    private class MySendBigEditMsgListener implements View.OnClickListener
    {
        MySendBigEditMsgListener(){}
        
        @Override
        public void onClick(View v)
        {
            boolean r;
            try
            {
                String contentStr=mEditDiscussText.getEditableText().toString();
                // Whitespace-only text is refused, but the untrimmed text is what gets sent.
                if(!contentStr.trim().isEmpty())
                {
                    r=sendWordMsg(contentStr, true);
                    // The big edit dialog closes only when sendWordMsg reports success, so a
                    // failed send keeps the typed text.
                    if(r&&editLytDialog!=null&&editLytDialog.isShowing())
                    {
                        editLytDialog.dismiss();
                        editLytDialog=null;
                    }
                }
                else
                {
                    MyToastUtil.showToast(mActivity, mActivity.getString(R.string.content_empty), screenWidth);
                }
            }
            catch(Exception e){}
        }
    }
    
    private class MyUsrEmojiListener implements UsrEmojiViewAdapter.UsrEmojiListener
    {
        @Override
        public void click(UsrEmojiInfo mUsrEmojiInfo)
        {
            clickEmoji(mUsrEmojiInfo);
        }
    }
    
    private class MyVideoSendListener implements VideoDialog.VideoSendListener
    {
        @Override
        public void sendVideo(String path,String time,String key1,String key2,int w, int h,int duration,boolean burn,VideoDialog videoDialog,boolean checkSize,boolean exists,String existsVideoName,String existsVideoUrl,String md5)
        {
            try 
            {
                File file = new File(path);
                long fileSize=0;
                if(checkSize)
                {
                    // Integer division rounds down to whole MiB, so any file under 36 MiB counts
                    // as 35 or less and passes the check below. For example, 37,748,736 bytes is
                    // 36 MiB and is rejected. When checkSize is false the size stays 0 and the
                    // limit is skipped.
                    fileSize=(file.length()/1024)/1024;
                }
                
                if(file.exists())
                {
                    if(duration>0)
                    {
                        if(fileSize<=35)
                        {
                            // The longer side may be at most twice the shorter, whichever way
                            // round. 1920x1080 passes because 1920 <= 2160, but 2400x1080 is
                            // refused.
                            if(Math.max(w, h)<=Math.min(w, h)*2.0f)
                            {
                                ActivityMsgInfo mActivityMsgInfo;
                                int localId;
                                String imgName;
                                String videoName;
                                String urlHead="https://media.cdn.example/";
                                String videoUrl;
                                String name;
                                String uniqContentFlag;
                                
                                // Open pickers are closed before the message is built, so they are
                                // gone whether or not a later step throws.
                                if(mAlbumDialog!=null)
                                {
                                    mAlbumDialog.dismissDialog(true, false);
                                }
                                
                                if(videoDialog!=null)
                                {
                                    videoDialog.dismissDialog();
                                }
                                
                                uniqContentFlag=NumUtil.getChatContentUniqueFlag();
                                if(exists)
                                {
                                    // reuse the already uploaded video's name without its extension
                                    name=existsVideoName.substring(0,existsVideoName.length()-4);
                                }
                                else
                                {
                                    // A fresh upload is named from phone, time, duration, width
                                    // and height. For example, phone "p", time "t", duration 12
                                    // and 720x1280 give "p_t_12_720_1280".
                                    name=myPhone+"_"+time+"_"+duration+"_"+w+"_"+h;
                                }
                                
                                imgName=name+".jpg";
                                videoName=name+".mp4";
                                if(exists)
                                {
                                    // The last four characters of the stored URL are replaced by
                                    // ".mp4", so the URL always matches videoName's extension. A
                                    // name or URL shorter than four characters throws, and the
                                    // outer catch shows the exception message as a toast.
                                    videoUrl=existsVideoUrl.substring(0,existsVideoUrl.length()-4)+".mp4";
                                }
                                else
                                {
                                    videoUrl=urlHead+videoName;
                                }
                                
                                // The cover name gets a leading "." and is used as the cache key
                                // here, in the memory cache and in the small-image write. All
                                // three must stay identical or the list cannot find the cover.
                                mActivityMsgInfo=new ActivityMsgInfo(-1,myInfo,"",new SimpleDateFormat("yyyyMMddHHmmss",Locale.CHINA).format(new Date()),false,8,"."+imgName,videoUrl,"","",0.0,0.0);
                                mActivityMsgInfo.setIsRecall(false);
                                mActivityMsgInfo.setStatus(0);
                                mActivityMsgInfo.setVideoOriLocalPath(path);
                                mActivityMsgInfo.setUniqueFlag(uniqContentFlag);

                                // The message is stored locally before any upload starts. The
                                // returned localId is what the upload thread uses to update this
                                // row later.
                                localId=ActivityMsgHelper.addMyActivityMsg(mActivity, myPhone,myActivityInfo.getInvitationId(), mActivityMsgInfo);

                                final Bitmap bmpBitmap=VideoUtil.getVideoCoverPhoto(path);
                                Bitmap scaledBmp=MyBitmapUtil.scaleBitmap(bmpBitmap,maxChatBmpL);

                                mActivity.getMyChatImageCache().addBitmapToCache("."+imgName, scaledBmp);

                                // The list is reloaded from local storage so the new message shows
                                // immediately, before the upload finishes.
                                msgData=ActivityMsgHelper.getActivityMsg(mActivity, myPhone, myActivityInfo.getInvitationId(), msgData,-1);
                                msgAdapter.notifyDataSetChanged();
                                scrollToEndFuc();
                                
                                mPullLyt.refreshPull();
                                msgData.isEmpty();
                                // The upload gets the original full-size cover. The two local
                                // writes below each get their own copy, so no two threads share
                                // one bitmap.
                                new Thread(new PutVideo2Server(localId,path,bmpBitmap,name,key1,key2,myPhone,otherPhones,myActivityInfo.getInvitationId(),exists,existsVideoName,existsVideoUrl,md5,uniqContentFlag,ActivityMsgDialog.this)).start();
                                new Thread(new PutVideo2LocalRunnable(videoUrl,path,ActivityMsgDialog.this)).start();
                                // The full-size copy is saved under the cover name with "l"
                                // appended, which keeps it apart from the small one saved under
                                // the plain name.
                                new Thread(new PutBmp2LocalRunnable(bmpBitmap.copy(bmpBitmap.getConfig(), true),"."+imgName+"l",ActivityMsgDialog.this)).start();
                                // The scaled copy is made with the original bitmap's config, not
                                // the scaled bitmap's.
                                new Thread(new PutSmallImgToLocalRunnable(scaledBmp.copy(bmpBitmap.getConfig(), true),"."+imgName,ActivityMsgDialog.this)).start();
                                Timer timer=new Timer();
                                // Each send creates its own Timer, which posts message 12 once, 60
                                // seconds later.
                                timer.schedule(new MyTimerTask(), 60000);
                            }
                            else
                            {
                                MyToastUtil.showToast(mActivity, "\u6682\u4e0d\u652f\u6301\u8be5\u957f\u5bbd\u6bd4\u7684\u89c6\u9891",screenWidth);
                            }
                        }
                        else 
                        {
                            MyToastUtil.showToast(mActivity,"\u4ec5\u652f\u6301\u53d1\u900135M\u4ee5\u4e0b\u89c6\u9891",screenWidth);
                        }
				    }
                    else
                    {
                        MyToastUtil.showToast(mActivity,"\u89c6\u9891\u65f6\u957f\u987b\u5927\u4e8e1\u79d2",screenWidth);
                    }
                }
        		else
        		{
        		    MyToastUtil.showToast(mActivity,"\u89c6\u9891\u4e0d\u5b58\u5728",screenWidth);
        		}
		    }
			catch (Exception e)
			{
			    MyToastUtil.showToast(mActivity,e.getMessage(),screenWidth);
            }
        }
        
        @Override
        public void dismissAlbumDialog()
        {
            try
            {
                mAlbumDialog.dismissDialog(true, false);
            }
            catch(Exception e){}
        }
    }
    
    // posts message 12 to the handler once the scheduled delay has passed
    private class MyTimerTask extends TimerTask 
    {
        @Override
        public void run()
        {
            try
            {
                myHandler.sendEmptyMessage(12);
            }
            catch(Exception e){}
        }
    }
    
    private class MyKeyboardStateObserver implements KeyboardStateObserver.OnKeyboardVisibilityListener
    {
        @Override
        public void onKeyboardShow(int heightDifference)
        {
            onMyKeyboardShow(heightDifference);
        }

        @Override
        public void onKeyboardHide(int heightDifference)
        {
            // A hide event whose height difference is still above a quarter of the screen width is
            // treated as the keyboard being shown. For example, a 1080 px width gives a threshold
            // of 270.
            if(heightDifference>((int)(screenWidth*0.25f)))
            {
                onMyKeyboardShow(heightDifference);
            }
            else
            {
                onMyKeyboardHide(heightDifference);
            }
        }
    }
    
    private class OnEditTextListener implements View.OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            clickEditTxt=true;
            // A new visibility listener is installed on every tap of the edit box, replacing the
            // previous one.
            mActivity.getKeyboardStateObserver().setKeyboardVisibilityListener(new MyKeyboardStateObserver());
            setListviewMatchParent();
            ActivityMsgDialog.this.animUp=false;
            sendExtraBtnsLyt.setVisibility(View.INVISIBLE);
            sendExtraContainer.setVisibility(View.INVISIBLE);
            // The block view takes the stored keyboard height at once, so the last messages are
            // not covered while the keyboard slides in.
            blockVwParams.height=chatKeyBoardBlockH;
            blockVw.setLayoutParams(blockVwParams);
            scrollToEndFuc();
        }
    }
    
    private class MySendListener implements View.OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            try
            {
                new VibratorUtil(mActivity).startVibrator();
                String msgStr=mEditMsgText.getText().toString();
                sendWordMsg(msgStr,true);
            }
            catch(Exception e){}
        }
    }
    
    private class MyTouchListener implements View.OnTouchListener
    {
        @Override
        public boolean onTouch(View v, MotionEvent event)
        {
            // ACTION_MASK strips the pointer index, so a first-finger down always hides the
            // keyboard.
            switch (event.getAction() & MotionEvent.ACTION_MASK)
            {
                case MotionEvent.ACTION_DOWN:
                    hideSoftInput();
            }
            // Returning false leaves the touch unconsumed, so scrolling and clicks on the view
            // still work.
            return false;
        }
    }
    
    private class MySendLocationListener implements SendLocationDialog.SendLocationListener
    {
        @Override
        public void sendLocation(double lat, double lon, String desc,String adress,String poiIdGaode,String province,String city)
        {
            // Only members send. Non-members get one of two messages, chosen by whether the event
            // flag is 3 or 4.
            if(isEventMember)
            {
                // Unread info is shown before the location is handed to the socket client.
                showUnreadInfo();
                mySocketClient.sendActivityLocationMsg(myActivityInfo.getInvitationId(), desc, adress, lat, lon, otherPhones, poiIdGaode);
            }
            else if(myActivityInfo.getEventFlag()!=3&&myActivityInfo.getEventFlag()!=4)
            {
                MyToastUtil.showToast(mActivity,mActivity.getString(R.string.not_event_member),screenWidth);
            }
            else
            {
                MyToastUtil.showToast(mActivity,mActivity.getString(R.string.not_chat_event_member),screenWidth);
            }
        }
    }
    
    public interface RefreshActivityMsg
    {
        public void notifyAdpter();
        public void refresh(String img, int status);
    }
    
    private class QuoteEditChangedListener implements TextWatcher
    {
        TextView extraBtn;
        
        QuoteEditChangedListener(TextView extraBtn)
        {
            this.extraBtn=extraBtn;
        }
        
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after){}
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count){}
        
        @Override
        public void afterTextChanged(Editable s)
        {
            try
            {
                // The extra button shows only while the field is empty and hides as soon as
                // anything is typed.
                if(s.toString().isEmpty())
                {
                    extraBtn.setVisibility(View.VISIBLE);
                }
                else
                {
                    extraBtn.setVisibility(View.INVISIBLE);
                }
            }
            catch(Exception e){}
        }
    }
    
    private class MySendQuoteMsgListener implements View.OnClickListener
    {
        private ActivityMsgInfo info;
        MySendQuoteMsgListener(ActivityMsgInfo info)
        {
            this.info=info;
        }
        
        @Override
        public void onClick(View v)
        {
            new VibratorUtil(mActivity).startVibrator();

            // Quote replies are refused with no network. The content check below runs only when a
            // network is available.
            if(MyNetWorkUtil.isNetworkAvailable(mActivity))
            {
                String contentStr=mEditDiscussText.getEditableText().toString();
                if(!contentStr.trim().isEmpty())
                {
                    // Unlike the plain send, the dialog is closed before sending, whatever the
                    // send's outcome.
                    if(editLytDialog!=null)
                    { 
                        editLytDialog.dismiss();
                        editLytDialog=null;
                    }
                    sendQuoteWords(contentStr,info);
                }
                else
                {
                    MyToastUtil.showToast(mActivity,mActivity.getString(R.string.content_empty),screenWidth);
                }
            }
            else
            {
                MyToastUtil.showToast(mActivity,mActivity.getString(R.string.network_unusable),screenWidth);
            }
        }
    }
    
    private class NameListener implements View.OnClickListener
    {
        private JSONObject jo;
        private TextView nameTxt;
        
        NameListener(JSONObject jo,TextView nameTxt)
        {
            this.jo=jo;
            this.nameTxt=nameTxt;
        }
        
        @Override
        public void onClick(View v)
        {
            enterHomePage(jo,nameTxt);
        }
    }
    
    /**
     * Background runnables hold the dialog weakly so a pending thread does not keep it reachable.
     */
    private static class PlayTimeRunnable implements Runnable
    {
        private WeakReference<ActivityMsgDialog> reference;
        PlayTimeRunnable(ActivityMsgDialog d)
        {
            this.reference=new WeakReference<>(d);
        }
        
        @Override
        public void run()
        {
            reference.get().runPlayRefreshVoiceTime();
        }
    }
    
    private static class PlayTimeRunnableInVoice2TxtDialog implements Runnable
    {
        private WeakReference<ActivityMsgDialog> reference;
        PlayTimeRunnableInVoice2TxtDialog(ActivityMsgDialog d)
        {
            this.reference=new WeakReference<>(d);
        }
        
        @Override
        public void run()
        {
            reference.get().runPlayRefreshVoiceTimeInVoice2TxtDialog();
        }
    }
    
    private static class PutBmp2LocalRunnable implements Runnable
    {
        private Bitmap bmp;
        private String name;
        private WeakReference<ActivityMsgDialog> reference;
        PutBmp2LocalRunnable(Bitmap bmp,String name,ActivityMsgDialog mChatDialog)
        {
            this.bmp=bmp;
            this.name=name;
            this.reference=new WeakReference<>(mChatDialog);
        }
        
        @Override
        public void run()
        {
            ActivityMsgDialog mChatDialog=reference.get();
            // If the dialog has already been collected, the write is skipped.
            if(mChatDialog!=null)
            {
                mChatDialog.put2Local(bmp,name);
            }
        }
    }
    
    private static class PutBmp2Server implements Runnable
    {
        private int localId;
        private Bitmap bmp;
        private String imgName;
        private String key1;
        private String key2;
        private String myPhone;
        private String otherPhones;
        private String eventId;
        private String uniqContentFlag;
        private WeakReference<ActivityMsgDialog> reference;
        PutBmp2Server(int localId,Bitmap bmp,String imgName,String key1,String key2,String myPhone,String otherPhones,String eventId,String uniqContentFlag,ActivityMsgDialog mChatDialog)
        {
            this.localId=localId;
            this.bmp=bmp;
            this.imgName=imgName;
            this.key1=key1;
            this.key2=key2;
            this.myPhone=myPhone;
            this.otherPhones=otherPhones;
            this.eventId=eventId;
            this.uniqContentFlag=uniqContentFlag;
            this.reference=new WeakReference<>(mChatDialog);
        }
        
        @Override
        public void run()
        {
            ActivityMsgDialog mChatDialog=reference.get();
            if(mChatDialog!=null)
            {
                mChatDialog.put2Server(localId,bmp,imgName,key1,key2,myPhone,otherPhones,eventId,uniqContentFlag);
            }
        }
    }
    
    private static class PutSmallImgToLocalRunnable implements Runnable
    {
        private Bitmap bmp;
        private String imgName;
        private WeakReference<ActivityMsgDialog> reference;
        PutSmallImgToLocalRunnable(Bitmap bmp,String imgName,ActivityMsgDialog d)
        {
            this.bmp=bmp;
            this.imgName=imgName;
            this.reference=new WeakReference<>(d);
        }
        
        @Override
        public void run()
        {
            reference.get().runPutSmallImgToLocal(bmp,imgName);
        }
    }
    
    private static class PutVideo2LocalRunnable implements Runnable
    {
        private String videoUrl;
        private String videoPath;
        private WeakReference<ActivityMsgDialog> reference;
        PutVideo2LocalRunnable(String videoUrl,String videoPath,ActivityMsgDialog mChatDialog)
        {
            this.videoUrl=videoUrl;
            this.videoPath=videoPath;
            this.reference=new WeakReference<>(mChatDialog);
        }
        
        @Override
        public void run()
        {
            ActivityMsgDialog mChatDialog=reference.get();
            if(mChatDialog!=null)
            {
                mChatDialog.putVideo2Local(videoUrl,videoPath);
            }
        }
    }
    
    private static class PutVideo2Server implements Runnable
    {
        private int localId;
        private String videoPath;
        private Bitmap bmp;
        private String name;
        private String key1;
        private String key2;
        private String myPhone;
        private String otherPhones;
        private String eventId;
        boolean exists;
        String existsVideoName;
        String existsVideoUrl;
        String md5;
        String uniqFlag;
        private WeakReference<ActivityMsgDialog> reference;
        PutVideo2Server(int localId,String videoPath,Bitmap bmp,String name,String key1,String key2,String myPhone,String otherPhones,String eventId,boolean exists,String existsVideoName,String existsVideoUrl,String md5,String uniqFlag,ActivityMsgDialog mChatDialog)
        {
            this.localId=localId;
            this.videoPath=videoPath;
            this.bmp=bmp;
            this.name=name;
            this.key1=key1;
            this.key2=key2;
            this.myPhone=myPhone;
            this.otherPhones=otherPhones;
            this.eventId=eventId;
            this.exists=exists;
            this.existsVideoName=existsVideoName;
            this.existsVideoUrl=existsVideoUrl;
            this.md5=md5;
            this.uniqFlag=uniqFlag;
            this.reference=new WeakReference<>(mChatDialog);
        }
        
        @Override
        public void run()
        {
            ActivityMsgDialog mChatDialog=reference.get();
            if(mChatDialog!=null)
            {
                mChatDialog.putVideo2Server(localId,videoPath,bmp,name,key1,key2,myPhone,otherPhones,eventId,exists,existsVideoName,existsVideoUrl,md5,uniqFlag);
            }
        }
    }
    
    private static class RemoveMemberRunnable implements Runnable
    {
        private String usrPhone;
        private WeakReference<ActivityMsgDialog> reference;
        RemoveMemberRunnable(String usrPhone,ActivityMsgDialog d)
        {
            this.usrPhone=usrPhone;
            this.reference=new WeakReference<>(d);
        }
        
        @Override
        public void run()
        {
            reference.get().runRemoveMember(usrPhone);
        }
    }
    
    private class RemoveMemberListener implements View.OnClickListener
    {
        private Dialog mDialog;
        private String obPhone;
        RemoveMemberListener(Dialog mDialog,String obPhone)
        {
            this.mDialog=mDialog;
            this.obPhone=obPhone;
        }
        
        @Override
        public void onClick(View v)
        {
            // While myLock is set, removal is refused with a wait message and the confirm dialog
            // stays open.
            if(myLock)
            {
                MyToastUtil.showToast(mActivity,mActivity.getString(R.string.wait),screenWidth);
            }
            else
            {
                // The removal thread starts only when a dialog was passed in. With a null dialog
                // the click does nothing.
                if(mDialog!=null)
                {
                    mDialog.dismiss();
                    new Thread(new RemoveMemberRunnable(obPhone,ActivityMsgDialog.this)).start();
                }
            }
        }
    }
}
