package com.community.chat;

import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.ImageDecoder;
import android.graphics.drawable.AnimatedImageDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.animation.AccelerateInterpolator;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import com.community.adapter.UsrEmojiViewAdapter;
import com.community.other.GetDataFromServer;
import com.community.other.HandleLocalBitmap;
import com.community.other.MyCommunityItemInfo;
import com.community.other.MyImageInfoHelper;
import com.pelnoren.subtitle.MySubTitle;
import com.gallabex.translate.HttpClient;
import com.gallabex.translate.HttpParams;
import com.gallabex.translate.HttpStringCallback;
import com.my.other.EncryptionUtil;
import com.my.other.MyAppSecurityUtil;
import com.my.other.YoudaoUtil;
import com.melvitro.memory.CommunityActivity;
import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;
import org.json.JSONObject;

@TargetApi(Build.VERSION_CODES.P)
public class ChatMsgAdapter extends BaseAdapter {

    /**
     * Serves both as the decode bound for local emoji bitmaps and as the size asked of the server
     * for previews.
     */
    private final int maxChatEmojiL;

    private String myPhone,targetUsrPhone;
    private ArrayList<ChatInfo> mData;
    private CommunityActivity mActivity;
    private int screenWidth;
    private MyHandler myHandler;
    private UsrEmojiViewAdapter.RefreshEmojiList mRefreshEmojiList;
    /**
     * Written by the blocking fetch methods and read elsewhere, hence volatile.
     */
    private volatile String nowStr;
    /**
     * Filled by runGetOneImgInfo and checked before each request, so it needs concurrent access.
     */
    private volatile ConcurrentHashMap<String, MyCommunityItemInfo> shareImgMap;

    /**
     * Decrypts the response and forwards it as message 10. A decryption failure drops the
     * response, and a network failure sends nothing.
     */
    private class QuestionCallback extends HttpStringCallback {
        @Override
        protected void onSuccess(String response) {
            try{
                String result= EncryptionUtil.decryptByAES(response,"YOUR_AES_KEY_16B");
                Message mb=new Message();
                mb.what = 10;
                mb.obj=result;
                myHandler.sendMessage(mb);
            }catch(Exception ignored){}
        }

        @Override
        protected void onFailure(Throwable e) {

        }
    }

    /**
     * Holds the adapter through a WeakReference, so queued messages do not keep it alive. The
     * view, name and type are fixed at construction, so each request needs its own handler.
     */
    private static class EmojiHandler extends Handler {
        private WeakReference<ChatMsgAdapter> reference;
        private ImageView imgVw;
        private String imgName;
        private int contentType;
        EmojiHandler(ChatMsgAdapter mContext, ImageView iV, String imgN, int cType) {
            reference = new WeakReference<>(mContext);
            imgVw = iV;
            imgName = imgN;
            contentType = cType;
        }
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                ChatMsgAdapter mContext = reference.get();
                if (mContext != null) {
                    mContext.handleEmoji(msg,imgVw,imgName,contentType);
                }
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Searches mData backwards from posCount to 0 for the entry whose number matches qi. Returns
     * -1 when nothing matches or on any exception, including an empty mData.
     */
    private int getQuoteMsgPos(ChatInfo qi,int posCount){
        int value=-1;
        try {
            for (int i = posCount; i >= 0; i--) {
                ChatInfo chatInfo = mData.get(i);
                if (chatInfo.getNum()==qi.getNum()) {
                    value=i;
                    break;
                }
            }
            if(value==-1){
                // Loading stops once the first loaded entry's number minus one is not positive.
                // For example, a first number of 40 asks for older entries from 39, while a first
                // number of 1 gives 0 and ends the search.
                int num=mData.get(0).getNum()-1;
                if(num>0){
                    int oldSize=mData.size();
                    // mData is replaced by the returned list, so the adapter keeps the enlarged
                    // list even when the quote is never found.
                    mData=ChatInfoLocalHelper.getChatDetialInfo(mData,mActivity,myPhone,targetUsrPhone,num);
                    int dis=mData.size()-oldSize;
                    if(dis>0) {
                        // The retry scans only indices dis-1 down to 0. If 20 entries were added,
                        // it checks 19 to 0. This covers the new entries only when they are placed
                        // at the front, and it recurses until a match or until nothing more is
                        // loaded.
                        value=getQuoteMsgPos(qi, dis-1);
                    }
                }
            }
        }catch (Exception ignored) {}
        return value;
    }

    private void setEmoji(ImageView imgVw, String imgN, int cType, boolean requestUpdate) {
        try {
            // This must be read before the drawable is replaced below. The fade-in only runs when
            // the view was empty, so a refresh of an already shown emoji does not flash.
            boolean firstSet=imgVw.getDrawable() == null;
            File emojiFile = GetDataFromServer.checkEmojiFile(mActivity, imgN);
            // On API 28 and up with cType 13 the file is decoded through ImageDecoder, so an
            // animated file yields an AnimatedImageDrawable and plays. Every other case gets a
            // still Bitmap bounded by maxChatEmojiL.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P && cType == 13) {
                Drawable eD = ImageDecoder.decodeDrawable(ImageDecoder.createSource(emojiFile));
                imgVw.setImageDrawable(eD);
                if (eD instanceof AnimatedImageDrawable) {
                    AnimatedImageDrawable mAnimatedImageDrawable = (AnimatedImageDrawable) eD;
                    mAnimatedImageDrawable.start();
                    if (requestUpdate && firstSet) {
                        // Fades the drawable's alpha from 0 to 255 over 255 ms, with an
                        // accelerating curve of factor 1.5.
                        ObjectAnimator objectAnimator = ObjectAnimator.ofInt(mAnimatedImageDrawable, "alpha", 0, 255);
                        AccelerateInterpolator accelerateInterpolator = new AccelerateInterpolator(1.5f);
                        objectAnimator.setInterpolator(accelerateInterpolator);
                        objectAnimator.setDuration(255);
                        objectAnimator.start();
                    }
                }
            } else {
                Bitmap mBmp = HandleLocalBitmap.getLocalEmojiBmp(mActivity, emojiFile, maxChatEmojiL);
                imgVw.setImageBitmap(mBmp);
                if (requestUpdate && firstSet) {
                    // After setImageBitmap the view holds a new drawable wrapping mBmp, and that
                    // drawable is the one animated.
                    ObjectAnimator objectAnimator = ObjectAnimator.ofInt(imgVw.getDrawable(), "alpha", 0, 255);
                    AccelerateInterpolator accelerateInterpolator = new AccelerateInterpolator(1.5f);
                    objectAnimator.setInterpolator(accelerateInterpolator);
                    objectAnimator.setDuration(255);
                    objectAnimator.start();
                }
            }

        } catch (Exception ignored) {
        }
    }

    private void handleEmoji(Message msg,ImageView imgVw,String imgN,int cType){
        try {
            boolean firstSet = true;
            switch (msg.what) {
                case 1:
                    // Rows are recycled, so the view may by now show another emoji. The result is
                    // applied only while the view's tag still equals this request's name.
                    if (imgN.equals(imgVw.getTag())) {
                        setEmoji(imgVw, imgN, cType, true);
                    }
                    break;
                case 2:
                    if (imgN.equals(imgVw.getTag())) {
                        if (imgVw.getDrawable() != null) {
                            firstSet = false;
                        }
                        // The preview Bitmap from runGetEmoji arrives here. It fades in only if
                        // the view had no drawable before it.
                        imgVw.setImageBitmap((Bitmap) msg.obj);
                        if (firstSet) {
                            ObjectAnimator objectAnimator = ObjectAnimator.ofInt(imgVw.getDrawable(), "alpha", 0, 255);
                            AccelerateInterpolator accelerateInterpolator = new AccelerateInterpolator(1.5f);
                            objectAnimator.setInterpolator(accelerateInterpolator);
                            objectAnimator.setDuration(255);
                            objectAnimator.start();
                        }
                    }
                    break;
            }
        }catch (Exception ignored){}
    }

    /**
     * cType 1 converts the text to MP3 and reports through myHandler. cType 2 downloads the MP3
     * for msgId, and any other value does nothing.
     */
    private void runYouDaoTxtToAudio(final String text,final int msgId,final int cType){
        switch (cType){
            case 1:
                YoudaoUtil.txtToMp3(mActivity,text,myPhone,targetUsrPhone,msgId,myHandler);
                break;
            case 2:
                YoudaoUtil.downloadMp3(mActivity,myPhone,msgId);
                break;
        }
    }

    public void setRefreshEmojiList(UsrEmojiViewAdapter.RefreshEmojiList RefreshEmojiList) {
        mRefreshEmojiList=RefreshEmojiList;
    }

    /**
     * Blocks on downloads and Thread.sleep, so it must not run on the main thread. With cType 13
     * it first posts a scaled preview as message 2, then fetches the full file and posts message
     * 1.
     */
    private void runGetEmoji(final String imgName, final String finalUrl, final int cType, EmojiHandler mImgHandler){
        try{
            if (cType == 13) {
                // Asks the image service for a WebP copy at quality 70, fitted within
                // maxChatEmojiL by maxChatEmojiL.
                String bigImgUrl = finalUrl + "?x-bce-process=image/resize,m_lfit,w_" + maxChatEmojiL + ",h_" + maxChatEmojiL + ",limit_1/quality,Q_70/format,f_" + "webp";
                Bitmap mBmpBlur = GetDataFromServer.getImageFromServer(bigImgUrl, screenWidth);
                Message mb = new Message();
                mb.what = 2;
                mb.obj = mBmpBlur;
                mImgHandler.sendMessage(mb);
            }
            GetDataFromServer.getEmojiFileFromServer(mActivity, finalUrl, imgName);
            int count=0;
            // Polls for the file every 50 ms. The loop breaks after the 101st sleep, about 5 s in
            // all.
            while (!GetDataFromServer.checkEmojiFile(mActivity, imgName).exists()) {
                count++;
                Thread.sleep(50);
                if(count>100){
                    break;
                }
            }
            // Message 1 is sent even after a timeout. setEmoji then swallows any failure to read
            // the still absent file.
            mImgHandler.sendEmptyMessage(1);
        }catch (Exception ignored){

        }
    }

    /**
     * Sends the request asynchronously, and the reply arrives through QuestionCallback as message
     * 10.
     */
    private void runGetQuestionInfo(String qId){
        try {
            HttpClient httpClient1 = new HttpClient();
            HttpParams param1 = new HttpParams();
            param1.put("flag", "2");
            param1.put("phone", myPhone);
            param1.put("id", qId);
            param1.put("security", MyAppSecurityUtil.createSecurityKey(myPhone));
            httpClient1.post("https://app-server.example/memory/question", param1, new QuestionCallback(), null);
        }catch (Exception ignored){}
    }

    /**
     * The id sent is the image name without its first character. Status 3300 stores the server
     * time and, when showDialog is set and the reply carries an event, sends message 3. Statuses
     * 3305 and 3307 send message 4 with a fixed text.
     */
    private void runGetEventInfo(ChatInfo mChatInfo,boolean showDialog){
        try {
            String imgName=mChatInfo.getImgName();
            imgName = imgName.substring(1, imgName.length());
            String getImgUrl = "https://app-server.example/memory/" + "get_event_by_id?phone=" + myPhone + "&security=" + MyAppSecurityUtil.createSecurityKey(myPhone) + "&id=" + imgName + "&flag=0";
            String getImgResult = GetDataFromServer.getAesStringFromServer(getImgUrl);
            JSONObject jo = new JSONObject(getImgResult);
            JSONObject mJO = (JSONObject) jo.get("eventInfo");
            String mStatus = mJO.getString("status");
            if("3300".equals(mStatus)) {
                // Updated regardless of showDialog.
                nowStr=mJO.getString("now");
                if(mJO.has("eventInfo")) {
                    JSONObject eventJo = mJO.getJSONObject("eventInfo");
                    if(showDialog){
                        Message mb=new Message();
                        mb.what=3;
                        mb.obj=eventJo;
                        myHandler.sendMessage(mb);
                    }
                }
            }else if("3305".equals(mStatus)){
                if(showDialog){
                    Message mb=new Message();
                    mb.what=4;
                    mb.obj="活动已取消";
                    myHandler.sendMessage(mb);
                }
            }else if("3307".equals(mStatus)){
                if(showDialog){
                    Message mb=new Message();
                    mb.what=4;
                    mb.obj="活动状态异常";
                    myHandler.sendMessage(mb);
                }
            }
        }catch (Exception ignored){}
        finally {
            // Message 5 is sent once on every path, including parse errors and unknown statuses.
            myHandler.sendEmptyMessage(5);
        }
    }

    /**
     * Does nothing at all when the name is already in shareImgMap, not even send a message. On
     * status 3300 it builds and caches the item, and when showDialog is set it posts message 2. A
     * missing key in the reply makes the getter throw, so the whole call ends silently.
     */
    private void runGetOneImgInfo(ChatInfo mChatInfo,boolean showDialog){
        try {
            String imgName=mChatInfo.getImgName();
            imgName = imgName.substring(1, imgName.length());
            if(!shareImgMap.containsKey(imgName)) {
                String getImgUrl = "https://app-server.example/memory/" + "get_img_by_name?phone=" + myPhone + "&security=" + MyAppSecurityUtil.createSecurityKey(myPhone) + "&img=" + imgName;
                String getImgResult = GetDataFromServer.getAesStringFromServer(getImgUrl);
                JSONObject jo = new JSONObject(getImgResult);
                JSONObject mJO = (JSONObject) jo.get("imgInfo");

                String mStatus = mJO.getString("status");
                if ("3300".equals(mStatus)) {
                    JSONObject mJOInfo = mJO.getJSONObject("imgInfo");
                    String usrPhone = mJOInfo.getString("phone");
                    String nickName = mJOInfo.getString("nickname");
                    MyImageInfoHelper.getMyRemarkInfoFromLocal(mActivity, myPhone, usrPhone);
                    String recIconName = mJOInfo.getString("iconName");
                    String recIconUrl = mJOInfo.getString("iconUrl");
                    String recImgName = mJOInfo.getString("imageName");
                    String visitUrl = mJOInfo.getString("imageUrl");
                    int uploadDate = mJOInfo.getInt("recUploadImgDate");
                    String uploadTime = mJOInfo.getString("recUploadImgTime");
                    String province = mJOInfo.getString("province");
                    String city = mJOInfo.getString("city");
                    String sex = mJOInfo.getString("sex");
                    String address = mJOInfo.getString("address");
                    String comment = mJOInfo.getString("comment");
                    int maxReward = mJOInfo.getInt("reward");
                    String introduceStr = mJOInfo.getString("introduce");
                    String hotDiscussContent = mJOInfo.getString("hotDiscussContent");
                    String hotDiscussUsrName = mJOInfo.getString("hotDiscussUsrName");
                    int ifVerified = mJOInfo.getInt("ifVerified");
                    String usrTag = mJOInfo.getString("usrTag");
                    int hotImgId = mJOInfo.getInt("hotImgId");
                    String poiIdGaode = mJOInfo.getString("poiGaode");
                    mJOInfo.getString("imgContent");
                    mJOInfo.getString("usrImgContent");
                    boolean allowDownload = mJOInfo.getBoolean("allowDownload");
                    int imgType = mJOInfo.getInt("type");
                    String extraImgName0 = mJOInfo.getString("extraImgName0");
                    String extraImgName1 = mJOInfo.getString("extraImgName1");
                    String extraImgName2 = mJOInfo.getString("extraImgName2");
                    String extraImgName3 = mJOInfo.getString("extraImgName3");
                    String extraImgName4 = mJOInfo.getString("extraImgName4");
                    String extraImgName5 = mJOInfo.getString("extraImgName5");
                    String extraImgName6 = mJOInfo.getString("extraImgName6");
                    String extraImgName7 = mJOInfo.getString("extraImgName7");
                    String extraImgUrl0 = mJOInfo.getString("extraImgUrl0");
                    String extraImgUrl1 = mJOInfo.getString("extraImgUrl1");
                    String extraImgUrl2 = mJOInfo.getString("extraImgUrl2");
                    String extraImgUrl3 = mJOInfo.getString("extraImgUrl3");
                    String extraImgUrl4 = mJOInfo.getString("extraImgUrl4");
                    String extraImgUrl5 = mJOInfo.getString("extraImgUrl5");
                    String extraImgUrl6 = mJOInfo.getString("extraImgUrl6");
                    String extraImgUrl7 = mJOInfo.getString("extraImgUrl7");
                    String topic0 = mJOInfo.getString("topic0");

                    // The main image is always first, followed by the non-empty extras in slot
                    // order 0 to 7. Names and URLs are filtered separately, so the two lists line
                    // up only when the same slots are empty in both.
                    ArrayList<String> imgNameList = new ArrayList<>();
                    ArrayList<String> imgUrlList = new ArrayList<>();
                    imgNameList.add(recImgName);
                    imgUrlList.add(visitUrl);
                    if (!extraImgName0.isEmpty()) {
                        imgNameList.add(extraImgName0);
                    }
                    if (!extraImgName1.isEmpty()) {
                        imgNameList.add(extraImgName1);
                    }
                    if (!extraImgName2.isEmpty()) {
                        imgNameList.add(extraImgName2);
                    }
                    if (!extraImgName3.isEmpty()) {
                        imgNameList.add(extraImgName3);
                    }
                    if (!extraImgName4.isEmpty()) {
                        imgNameList.add(extraImgName4);
                    }
                    if (!extraImgName5.isEmpty()) {
                        imgNameList.add(extraImgName5);
                    }
                    if (!extraImgName6.isEmpty()) {
                        imgNameList.add(extraImgName6);
                    }
                    if (!extraImgName7.isEmpty()) {
                        imgNameList.add(extraImgName7);
                    }
                    if (!extraImgUrl0.isEmpty()) {
                        imgUrlList.add(extraImgUrl0);
                    }
                    if (!extraImgUrl1.isEmpty()) {
                        imgUrlList.add(extraImgUrl1);
                    }
                    if (!extraImgUrl2.isEmpty()) {
                        imgUrlList.add(extraImgUrl2);
                    }
                    if (!extraImgUrl3.isEmpty()) {
                        imgUrlList.add(extraImgUrl3);
                    }
                    if (!extraImgUrl4.isEmpty()) {
                        imgUrlList.add(extraImgUrl4);
                    }
                    if (!extraImgUrl5.isEmpty()) {
                        imgUrlList.add(extraImgUrl5);
                    }
                    if (!extraImgUrl6.isEmpty()) {
                        imgUrlList.add(extraImgUrl6);
                    }
                    if (!extraImgUrl7.isEmpty()) {
                        imgUrlList.add(extraImgUrl7);
                    }

                    MySubTitle mMySubTitle = new MySubTitle(0, 0, 0, "", "", "", "", "",
                            "", "");
                    MyCommunityItemInfo mMyCommunityItemInfo = new MyCommunityItemInfo(usrPhone,
                            1, visitUrl, recImgName, recIconUrl, recIconName,
                            nickName, mMySubTitle, uploadDate);

                    mMyCommunityItemInfo.setLikeInfo(0, mJOInfo.getInt("likeCount"), false);
                    mMyCommunityItemInfo.setDiscussCount(mJOInfo.getInt("discussCount"));
                    mMyCommunityItemInfo.setTime(uploadTime);
                    mMyCommunityItemInfo.setProvinceAndCity(province, city);
                    mMyCommunityItemInfo.setEncodedComment(comment);
                    mMyCommunityItemInfo.setFirstAuthor(usrPhone);
                    mMyCommunityItemInfo.setImgType(imgType);
                    mMyCommunityItemInfo.setAddress(address);
                    mMyCommunityItemInfo.setImgReward(maxReward);
                    mMyCommunityItemInfo.setSex(sex);
                    mMyCommunityItemInfo.setIntroduce(introduceStr);
                    mMyCommunityItemInfo.setHotDiscussContent(hotDiscussContent);
                    mMyCommunityItemInfo.setHotDiscussUsrName(hotDiscussUsrName);
                    mMyCommunityItemInfo.setIfVerify(ifVerified);
                    mMyCommunityItemInfo.setUsrTag(usrTag);
                    mMyCommunityItemInfo.setImgNameList(imgNameList);
                    mMyCommunityItemInfo.setImgUrlList(imgUrlList);
                    mMyCommunityItemInfo.setHotImgId(hotImgId);
                    mMyCommunityItemInfo.setAllowDownload(allowDownload);
                    mMyCommunityItemInfo.setTopic0(topic0);
                    mMyCommunityItemInfo.setPoiIdGaode(poiIdGaode);
                    if (mActivity.getRecommendPoiGaodeIdList().contains(poiIdGaode)) {
                        mMyCommunityItemInfo.setIfPoiRecommend(true);
                    }
                    // The item is cached before it is posted, so a repeat call for the same name
                    // skips the request.
                    shareImgMap.put(imgName, mMyCommunityItemInfo);
                    if(showDialog) {
                        Message mb = new Message();
                        mb.what = 2;
                        mb.obj = mMyCommunityItemInfo;
                        myHandler.sendMessage(mb);
                    }

                    // preload a blurred preview if neither cache nor local file has it
                    if (imgType == 21) {
                        // Both caches are keyed by the plain film URL, not by the resized request
                        // URL.
                        if (!mActivity.getMyBlurImageCache().isImageExistsInCache(mMyCommunityItemInfo.getFilmUrl())
                                && !HandleLocalBitmap.localBigImgExists(mActivity, mMyCommunityItemInfo.getFilmUniqName() + "l")) {
                            // The preview is fitted within screenWidth by 1.5 × screenWidth at
                            // quality 50. A width of 1080 gives 1080 × 1620.
                            String finalUrlBlur = mMyCommunityItemInfo.getFilmUrl() + "?x-bce-process=image/resize,m_lfit,w_" + screenWidth + ",h_" + (int) (screenWidth * 1.5f) + ",limit_1/quality,Q_50/format,f_" + "webp";
                            Bitmap mBmpBlur = GetDataFromServer.getImageFromServer(finalUrlBlur, screenWidth);
                            if (mBmpBlur != null) {
                                mActivity.getMyBlurImageCache().addBitmapToCache(mMyCommunityItemInfo.getFilmUrl(), mBmpBlur);
                            }
                        }
                    } else if (imgType == 31) {
                        String filmUrl = mMyCommunityItemInfo.getFilmUrl();
                        // Replaces the last four characters with ".mp4", so "a.jpg" becomes
                        // "a.mp4". A URL shorter than four characters throws after the item has
                        // already been cached and posted.
                        String filmUrlMp4 = filmUrl.substring(0, filmUrl.length() - 4) + ".mp4";
                        if (!mActivity.getMyVideoBlurImageCache().isImageExistsInCache(filmUrl)
                                && !HandleLocalBitmap.localChatVideoExists(mActivity, filmUrlMp4)) {
                            // Fitted within screenWidth by 1.6 × screenWidth at quality 75. A
                            // width of 1080 gives 1080 × 1728.
                            String finalUrlBlur = filmUrl + "?x-bce-process=image/resize,m_lfit,w_" + screenWidth + ",h_" + (int) (screenWidth * 1.6f) + ",limit_1/quality,Q_75/format,f_" + "webp";
                            Bitmap mBmpBlur = GetDataFromServer.getImageFromServer(finalUrlBlur, screenWidth);
                            if (mBmpBlur != null) {
                                mActivity.getMyVideoBlurImageCache().addBitmapToCache(filmUrl, mBmpBlur);
                            }
                        }
                    }
                } else if ("3305".equals(mStatus)) {
                    if(showDialog) {
                        Message mb = new Message();
                        mb.what = 4;
                        mb.obj = "该动态已被删除";
                        myHandler.sendMessage(mb);
                    }
                }
            }
        }catch (Exception ignored){}
    }
}
