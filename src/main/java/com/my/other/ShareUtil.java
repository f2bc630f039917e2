/*
 * Shares content to WeChat and QQ: raw images, web-page cards for a community post, an event
 * invitation or a shop, and plain URLs. WeChat paths lazily get an IWXAPI from WeChatLogin, check
 * that WeChat is installed and new enough, build a WXMediaMessage and call sendReq. QQ paths
 * lazily create a Tencent instance and pass a Bundle of share keys to shareToQQ. Image shares to
 * Moments and QQ first write the bitmap to one fixed file on a background thread. That thread
 * posts progress and completion messages to MyHandler, whose handleMy shows or closes the dialog
 * and then shares the saved path.
 */
package com.my.other;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;

import com.community.appointment.MyActivityInfo;
import com.community.appointment.MyPoiItem;
import com.community.other.HandleLocalBitmap;
import com.community.other.MyCommunityItemInfo;
import com.community.other.WeChatLogin;
import com.melvitro.memory.R;
import com.tencent.connect.share.QQShare;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;
import java.net.URLDecoder;

/**
 * Instances are tied to one Activity. They keep the SDK handles and the last saved image between
 * calls, so reusing one instance lets an unchanged bitmap skip the save.
 */
public class ShareUtil {

    public static final String WECHAT_APP_ID = "YOUR_WECHAT_APP_ID";
    public static final String WECHAT_APP_SECRET = "";
    /**
     * shareWebWechat, shareEventWebWechat and shareShopWebWechat copy the scene argument straight
     * into req.scene, while sendWebToWechat maps these two values to the SDK scene constants.
     */
    public static final int WECHAT_FRIEND = 0;
    public static final int WECHAT_MOMENT = 1;
    public static final String TENCENT_APP_ID = "YOUR_TENCENT_APP_ID";

    private Activity mActivity;
    /**
     * Once any save succeeds this stays true for the life of the instance, so reuse also depends
     * on the file still existing and on the bitmap reference matching localImgBmp.
     */
    private boolean saveToLocalCompleted = false;
    /**
     * Empty until the first successful save; both share-by-path methods read it.
     */
    private String localImgPath = "";
    /**
     * Compared by reference, not by content, so an equal but different Bitmap object is saved
     * again.
     */
    private Bitmap localImgBmp;
    /**
     * Set by shareImgToWechat before it branches, because the Moments path may send only after the
     * asynchronous save finishes.
     */
    private Bitmap wechatThumbBmp;
    /**
     * Screen width in pixels, passed to the progress dialog and to every toast.
     */
    private int screenWidth;
    private MyProgressDialog mMyProgressDialog;
    private MyHandler myHandler;
    /**
     * SHOW and CLOSE drive the dialog from the save thread; WECHAT_MOMENT and QQ tell handleMy
     * which share-by-path method runs after a save.
     */
    private final int MSG_SHOW_PROGRESS = 1, MSG_CLOSE_PROGRESS = 2, MSG_WECHAT_MOMENT = 3, MSG_QQ = 4;

    /**
     * MyHandler is built with Handler's no-argument constructor, so it binds to the Looper of the
     * thread running this constructor, and that thread must have one. All later handleMy work runs
     * there.
     */
    public ShareUtil(Activity mActivity) {
        this.mActivity = mActivity;
        DisplayMetrics dm = new DisplayMetrics();
        screenWidth = mActivity.getResources().getDisplayMetrics().widthPixels;
        mMyProgressDialog = new MyProgressDialog(mActivity, screenWidth);
        myHandler = new MyHandler(this);
    }

    /**
     * Created on the first WeChat call and then reused; sendImgToWechatByImgPath and
     * sendWebToWechat use it without a null check, so a public WeChat method must run first.
     */
    private IWXAPI weixinAPI = null;

    //scene: 0分享到聊天界面；1分享到朋友圈
    public void shareImgToWechat(Bitmap bmp, int scene) {
        try {
            if (weixinAPI == null) {
                WeChatLogin wxLogin = new WeChatLogin(mActivity);
                weixinAPI = wxLogin.getAPI();
            }
                if (weixinAPI.isWXAppInstalled()) {
                    // The timeline support level gates every scene, including chat, so an older
                    // WeChat gets the version toast even for a friend share.
                    if (weixinAPI.getWXAppSupportAPI() >= com.tencent.mm.sdk.constants.Build.TIMELINE_SUPPORTED_SDK_INT) {
                        // The thumbnail is made for both scenes; a scene other than WECHAT_FRIEND
                        // or WECHAT_MOMENT builds it and then sends nothing.
                        wechatThumbBmp = MyBitmapUtil.thumbBmpWX2(bmp, 32, 0.97f);
                        if (scene == WECHAT_FRIEND) {
                            // Chat sends the bitmap inside the message, so no file is written.
                            sendImgToWechatWithBmp(bmp);
                        } else if (scene == WECHAT_MOMENT) {
                            // Moments shares by file path, which may first need the background
                            // save.
                            sendImgToWechatMoment(bmp);
                        }
                    }
                    else {
                        MyToastUtil.showToast(mActivity, mActivity.getString(R.string.wechat_version_too_low), screenWidth);
                    }
                }
                else {
                    MyToastUtil.showToast(mActivity, mActivity.getString(R.string.wechat_not_installed), screenWidth);
                }
        } catch (Exception e) {

        }
    }

    //scene: 0分享到聊天界面；1分享到朋友圈；2分享到收藏
    //分享动态
    public void shareWebWechat(MyCommunityItemInfo info, int scene) {
        try {
            if (weixinAPI == null) {
                WeChatLogin wxLogin = new WeChatLogin(mActivity);
                weixinAPI = wxLogin.getAPI();
            }
            if (weixinAPI.isWXAppInstalled()) {
                if (weixinAPI.getWXAppSupportAPI() >= com.tencent.mm.sdk.constants.Build.TIMELINE_SUPPORTED_SDK_INT) {
                    String imgName = info.getFilmUniqName();
                    WXWebpageObject webpage = new WXWebpageObject();
                    webpage.webpageUrl = "http://share.example/memory/share?img="
                            + EncryptionUtil.encryptByAES(imgName.substring(1, imgName.length()), "YOUR_AES_KEY_16B");
                    // Reads the post's image from the local cache file named ".usrImg" plus the
                    // unique name.
                    Bitmap imgFilmFromCache = HandleLocalBitmap.readImgFile(mActivity, ".usrImg" + imgName);
                    WXMediaMessage msg = new WXMediaMessage(webpage);
                    // The comment is stored URL-encoded and is decoded here for the card title.
                    msg.title = URLDecoder.decode(info.getComment(), "UTF-8");
                    msg.description = "有趣与你分享";
                    // Only the chat scene passes true, the flag that shareShopWebWechat names
                    // ifRoundCorner.
                    if (scene == WECHAT_FRIEND) {
                        msg.thumbData = MyBitmapUtil.thumbBmpWXData(imgFilmFromCache, true);
                    } else {
                        msg.thumbData = MyBitmapUtil.thumbBmpWXData(imgFilmFromCache, false);
                    }
                    // Recycled once the thumbnail bytes exist, because nothing reads the bitmap
                    // after this.
                    imgFilmFromCache.recycle();
                    SendMessageToWX.Req req = new SendMessageToWX.Req();
                    // The current time in milliseconds serves as the request's transaction string.
                    req.transaction = String.valueOf(System.currentTimeMillis());
                    req.message = msg;
                    req.scene = scene;
                    weixinAPI.sendReq(req);
                }
                else {
                    MyToastUtil.showToast(mActivity, mActivity.getString(R.string.wechat_version_too_low), screenWidth);
                }
            }
            else {
                MyToastUtil.showToast(mActivity, mActivity.getString(R.string.wechat_not_installed), screenWidth);
            }
        } catch (Exception e) {

        }
    }

    //scene: 0分享到聊天界面；1分享到朋友圈；2分享到收藏
    //分享活动信息
    public void shareEventWebWechat(MyActivityInfo myActivityInfo, int scene) {
        try {
            if (weixinAPI == null) {
                WeChatLogin wxLogin = new WeChatLogin(mActivity);
                weixinAPI = wxLogin.getAPI();
            }
            if (weixinAPI.isWXAppInstalled()) {
                if (weixinAPI.getWXAppSupportAPI() >= com.tencent.mm.sdk.constants.Build.TIMELINE_SUPPORTED_SDK_INT) {
                        WXWebpageObject webpage = new WXWebpageObject();
                        webpage.webpageUrl = "http://share.example/memory/share_event?event="
                                + EncryptionUtil.encryptByAES(myActivityInfo.getInvitationId(), "YOUR_AES_KEY_16B");
                        Bitmap imgFilmFromCache;
                        // WECHAT_FRIEND uses the chat image and any other scene uses the second
                        // image.
                        if (scene == WECHAT_FRIEND) {
                            // Event cards have no per-event picture, so a bundled drawable is
                            // decoded for each call and chosen by scene.
                            imgFilmFromCache = BitmapFactory.decodeResource(mActivity.getResources(),
                                    R.drawable.share_event1);
                        } else {
                            imgFilmFromCache = BitmapFactory.decodeResource(mActivity.getResources(),
                                    R.drawable.share_event2);
                        }
                        WXMediaMessage msg = new WXMediaMessage(webpage);
                        msg.title = "组团活动啦";
                        msg.description = myActivityInfo.getDesc();
                        // Bundled images always get false, unlike the cached post image.
                        msg.thumbData = MyBitmapUtil.thumbBmpWXData(imgFilmFromCache, false);
                        imgFilmFromCache.recycle();
                        SendMessageToWX.Req req = new SendMessageToWX.Req();
                        req.transaction = String.valueOf(System.currentTimeMillis());
                        req.message = msg;
                        req.scene = scene;
                        weixinAPI.sendReq(req);
                    }
                else {
                    MyToastUtil.showToast(mActivity, mActivity.getString(R.string.wechat_version_too_low), screenWidth);
                }
            }
            else {
                MyToastUtil.showToast(mActivity, mActivity.getString(R.string.wechat_not_installed), screenWidth);
            }
        } catch (Exception e) {

        }
    }

    //scene: 0分享到聊天界面；1分享到朋友圈；2分享到收藏
    //分享店铺信息
    public void shareShopWebWechat(MyPoiItem mPoiItem, int scene) {
        try {
            if (weixinAPI == null) {
                WeChatLogin wxLogin = new WeChatLogin(mActivity);
                weixinAPI = wxLogin.getAPI();
            }
            if (weixinAPI.isWXAppInstalled()) {
                if (weixinAPI.getWXAppSupportAPI() >= com.tencent.mm.sdk.constants.Build.TIMELINE_SUPPORTED_SDK_INT) {
                    WXWebpageObject webpage = new WXWebpageObject();
                    webpage.webpageUrl = "http://share.example/memory/share_shop?id="
                            + mPoiItem.getPoiIdGaode();
                    // The cached icon file name is derived from the icon URL. When no cached file
                    // is found, the bundled scene image is used instead and the corner flag is
                    // turned off.
                    Bitmap imgFilmFromCache = HandleLocalBitmap.readImgFile(mActivity, ".shopImg"
                            + HandleLocalBitmap.getImgFileName(mPoiItem.getPoiIconUrl()));
                    boolean ifRoundCorner = true;
                    if (imgFilmFromCache == null) {
                        ifRoundCorner = false;
                        if (scene == WECHAT_FRIEND) {
                            imgFilmFromCache = BitmapFactory.decodeResource(mActivity.getResources(),
                                    R.drawable.share_event1);
                        } else {
                            imgFilmFromCache = BitmapFactory.decodeResource(mActivity.getResources(),
                                    R.drawable.share_event2);
                        }
                    }
                    WXMediaMessage msg = new WXMediaMessage(webpage);
                    msg.title = mPoiItem.getTitle();
                    msg.description = mPoiItem.getSnippet();
                    msg.thumbData = MyBitmapUtil.thumbBmpWXData(imgFilmFromCache, ifRoundCorner);
                    imgFilmFromCache.recycle();
                    SendMessageToWX.Req req = new SendMessageToWX.Req();
                    req.transaction = String.valueOf(System.currentTimeMillis());
                    req.message = msg;
                    req.scene = scene;
                    weixinAPI.sendReq(req);
                }
                else {
                    MyToastUtil.showToast(mActivity, mActivity.getString(R.string.wechat_version_too_low), screenWidth);
                }
            }
            else {
                MyToastUtil.showToast(mActivity, mActivity.getString(R.string.wechat_not_installed), screenWidth);
            }
        } catch (Exception e) {

        }
    }

    //分享网页卡片
    //type: 0分享到聊天界面；1分享到朋友圈
    public void shareWebToWechat(String url, int type) {
        try {
            if (weixinAPI == null) {
                WeChatLogin wxLogin = new WeChatLogin(mActivity);
                weixinAPI = wxLogin.getAPI();
            }
            if (weixinAPI.isWXAppInstalled()) {
                if (weixinAPI.getWXAppSupportAPI() >= com.tencent.mm.sdk.constants.Build.TIMELINE_SUPPORTED_SDK_INT) {
                    // All card content is fixed in sendWebToWechat; only the URL and the scene
                    // come from the caller.
                    sendWebToWechat(url, type);
                }
                else{
                    MyToastUtil.showToast(mActivity, mActivity.getString(R.string.wechat_version_too_low), screenWidth);
                }
            }
            else{
                MyToastUtil.showToast(mActivity, mActivity.getString(R.string.wechat_not_installed), screenWidth);
            }
        } catch (Exception e) {

        }
    }

    /**
     * One fixed file serves both WeChat Moments and QQ, so a save for either one overwrites the
     * other. This is safe for reuse only because both callers also compare the bitmap reference.
     */
    private File getMyTempFile() {
        File dir = new File(mActivity.getExternalFilesDir(null), "/.memory/");
        // mkdir creates just this last directory and relies on the app's external files directory
        // already existing.
        if (!dir.exists())
            dir.mkdir();
        return new File(dir, ".memoryShare.png");
    }

    //分享朋友圈时先保存到本地，然后依靠路径执行分享
    private void sendImgToWechatMoment(Bitmap bmp) {
        try {
            File file = getMyTempFile();
            // A later call with the same bitmap reuses the file already on disk, while a different
            // bitmap is saved again before it is shared.
            if (saveToLocalCompleted && file.exists() && bmp == localImgBmp) {
                sendImgToWechatByImgPath(WECHAT_MOMENT);
            } else {
                // Each miss starts a new thread. SaveImgToLocal then posts MSG_WECHAT_MOMENT,
                // which makes handleMy call sendImgToWechatByImgPath.
                new Thread(new SaveImgToLocal(file, MSG_WECHAT_MOMENT, bmp)).start();
            }
        } catch (Exception e) {

        }
    }

    //执行朋友圈的分享
    private void sendImgToWechatByImgPath(int scene) {
        try {
            WXImageObject imgObj = new WXImageObject();
            // Uses whatever path the last successful save stored, so this must run only after that
            // save.
            imgObj.setImagePath(localImgPath);
            WXMediaMessage msg = new WXMediaMessage();
            msg.mediaObject = imgObj;
            // The thumbnail comes from the shareImgToWechat call that started this share.
            msg.setThumbImage(wechatThumbBmp);
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.scene = scene;
            req.transaction = String.valueOf(System.currentTimeMillis());
            req.message = msg;
            weixinAPI.sendReq(req);
        } catch (Exception e) {

        }
    }

    private void sendWebToWechat(String url, int type) {
        try {
            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = url;
            WXMediaMessage msg = new WXMediaMessage(webpage);
            msg.title = "聚聚 ";
            msg.description = "纯净阳光的约饭平台";
            // The card thumbnail is always the bundled small icon, whatever the URL.
            Bitmap thumb = BitmapFactory.decodeResource(mActivity.getResources(),
                    R.drawable.icon_small);
            msg.thumbData = MyBitmapUtil.bmpToByteArray(thumb, true, 1);
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = String.valueOf(System.currentTimeMillis());
            req.message = msg;
            // Any type other than WECHAT_FRIEND or WECHAT_MOMENT leaves req.scene at its default
            // value.
            if (type == WECHAT_FRIEND) {
                req.scene = SendMessageToWX.Req.WXSceneSession;
            } else if (type == WECHAT_MOMENT) {
                req.scene = SendMessageToWX.Req.WXSceneTimeline;
            }
            weixinAPI.sendReq(req);
        } catch (Exception e) {

        }
    }

    //分享聊天
    private void sendImgToWechatWithBmp(Bitmap bmp) {
        try {
            // The bitmap travels inside the image object, which is why the chat path needs no
            // saved file.
            WXImageObject imgObj = new WXImageObject(bmp);
            WXMediaMessage msg = new WXMediaMessage();
            msg.mediaObject = imgObj;
            msg.thumbData = MyBitmapUtil.bmpToByteArray(wechatThumbBmp, true, 1, 100);
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // The scene is fixed to chat, matching the only caller's WECHAT_FRIEND branch.
            req.scene = SendMessageToWX.Req.WXSceneSession;
            req.transaction = String.valueOf(System.currentTimeMillis());
            req.message = msg;
            weixinAPI.sendReq(req);
        } catch (Exception e) {

        }
    }

    /**
     * Created on the first QQ call and reused. The third argument is the file provider authority
     * the SDK uses for local files.
     */
    private Tencent mTencent;

    public void shareToQQ(Bitmap bmp) {
        try {
            if (mTencent == null)
                mTencent = Tencent.createInstance(TENCENT_APP_ID, mActivity.getApplicationContext(),
                        "com.melvitro.memory.fileprovider");
            File file = getMyTempFile();
            // Same reuse check as the Moments path. On a miss the save thread posts MSG_QQ, and
            // handleMy then calls shareToQQWithImgPath.
            if (saveToLocalCompleted && file.exists() && bmp == localImgBmp){
                shareToQQWithImgPath();
            } else {
                new Thread(new SaveImgToLocal(file, MSG_QQ, bmp)).start();
            }
        } catch (Exception e) {

        }
    }

    //普通页面分享
    public void shareWebToQQ(String url, String iconUrl) {
        try {
            if (mTencent == null)
                mTencent = Tencent.createInstance(TENCENT_APP_ID, mActivity.getApplicationContext(),
                        "com.melvitro.memory.fileprovider");
            // Catches what the private builder throws, since that method has no handler of its
            // own.
            shareWebToQQWithImgPath(url, iconUrl);
        } catch (Exception e) {

        }
    }

    //普通页面分享
    private void shareWebToQQWithImgPath(String url, String iconUrl){
        Bundle params = new Bundle();
        // Default type makes a link card; the title, summary and app name are fixed strings and
        // only the link and icon vary.
        params.putInt(com.tencent.connect.share.QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
        params.putString(com.tencent.connect.share.QQShare.SHARE_TO_QQ_TITLE, "memory");
        params.putString(com.tencent.connect.share.QQShare.SHARE_TO_QQ_SUMMARY, "memory");
        params.putString(com.tencent.connect.share.QQShare.SHARE_TO_QQ_TARGET_URL, url);
        params.putString(com.tencent.connect.share.QQShare.SHARE_TO_QQ_IMAGE_URL, iconUrl);
        params.putString(com.tencent.connect.share.QQShare.SHARE_TO_QQ_APP_NAME, "memory");
        mTencent.shareToQQ(mActivity, params, new BaseUiListener());
    }

    //分享动态
    public void shareWebToQQWithImgPath(MyCommunityItemInfo info){
        try {
            if (mTencent == null)
                mTencent = Tencent.createInstance(TENCENT_APP_ID, mActivity.getApplicationContext(),
                        "com.melvitro.memory.fileprovider");
            final String imgName = info.getFilmUniqName();
            String targetUrlString = "http://share.example/memory/share?img="
                    + EncryptionUtil.encryptByAES(imgName.substring(1, imgName.length()), "YOUR_AES_KEY_16B");
            int imgIconL = 150;
            String imgUrl = info.getFilmUrl() + "?x-bce-process=image/resize"
                    + ",m_fill,w_" + imgIconL + ",h_" + imgIconL
                    + "/format,f_webp"
                    + "/quality,Q_88";
            Bundle params = new Bundle();
            params.putInt(com.tencent.connect.share.QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
            params.putString(com.tencent.connect.share.QQShare.SHARE_TO_QQ_TITLE, URLDecoder.decode(info.getComment(), "UTF-8"));
            params.putString(com.tencent.connect.share.QQShare.SHARE_TO_QQ_SUMMARY, "有趣与你分享");
            params.putString(com.tencent.connect.share.QQShare.SHARE_TO_QQ_TARGET_URL, targetUrlString);
            params.putString(com.tencent.connect.share.QQShare.SHARE_TO_QQ_IMAGE_URL, imgUrl);
            params.putString(com.tencent.connect.share.QQShare.SHARE_TO_QQ_APP_NAME, "搭子");
            mTencent.shareToQQ(mActivity, params, new BaseUiListener());
        }
        catch (Exception e){

        }
    }

    //分享活动信息
    public void shareEventWebToQQWithImgPath(MyActivityInfo myActivityInfo){
        try {
            if (mTencent == null)
                mTencent = Tencent.createInstance(TENCENT_APP_ID, mActivity.getApplicationContext(),
                        "com.melvitro.memory.fileprovider");
            String targetUrlString = "http://share.example/memory/share_event?event="
                    + EncryptionUtil.encryptByAES(myActivityInfo.getInvitationId(), "YOUR_AES_KEY_16B");
            Bundle params = new Bundle();
            params.putInt(com.tencent.connect.share.QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
            params.putString(com.tencent.connect.share.QQShare.SHARE_TO_QQ_TITLE, "组团活动啦");
            // Newlines become spaces so the description fits on one summary line.
            params.putString(com.tencent.connect.share.QQShare.SHARE_TO_QQ_SUMMARY, myActivityInfo.getDesc().replace("\n", " "));
            params.putString(com.tencent.connect.share.QQShare.SHARE_TO_QQ_TARGET_URL, targetUrlString);
            params.putString(com.tencent.connect.share.QQShare.SHARE_TO_QQ_IMAGE_URL,
                    "https://cdn.example/share_icons/share_event_qq.png");
            params.putString(com.tencent.connect.share.QQShare.SHARE_TO_QQ_APP_NAME, "搭子");
            mTencent.shareToQQ(mActivity, params, new BaseUiListener());
        }
        catch (Exception e){

        }
    }

    //分享店铺信息
    public void shareShopWebToQQWithImgPath(MyPoiItem mPoiItem){
        try {
            if (mTencent == null)
                mTencent = Tencent.createInstance(TENCENT_APP_ID, mActivity.getApplicationContext(),
                        "com.melvitro.memory.fileprovider");
            String targetUrlString = "http://share.example/memory/share_shop?id="
                    + mPoiItem.getPoiIdGaode();
            // A 130-pixel square at quality 100, in progressive form, unlike the 150-pixel,
            // quality-88 post thumbnail.
            int imgIconL = 130;
            String imgUrl = mPoiItem.getPoiIconUrl()
                    +"?x-bce-process=image/resize"
                    +",m_fill,w_"+imgIconL+",h_"+imgIconL
                    +"/format,f_webp"
                    +"/quality,Q_100"
                    +"/interlace,i_progressive";
            Bundle params = new Bundle();
            params.putInt(com.tencent.connect.share.QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
            params.putString(com.tencent.connect.share.QQShare.SHARE_TO_QQ_TITLE, mPoiItem.getTitle());
            // As with events, line breaks in the snippet are flattened to spaces.
            params.putString(com.tencent.connect.share.QQShare.SHARE_TO_QQ_SUMMARY, mPoiItem.getSnippet().replace("\n", " "));
            params.putString(com.tencent.connect.share.QQShare.SHARE_TO_QQ_TARGET_URL, targetUrlString);
            params.putString(com.tencent.connect.share.QQShare.SHARE_TO_QQ_IMAGE_URL, imgUrl);
            params.putString(com.tencent.connect.share.QQShare.SHARE_TO_QQ_APP_NAME, "搭子");
            mTencent.shareToQQ(mActivity, params, new BaseUiListener());
        }
        catch (Exception e){

        }
    }

    /**
     * Called only from the reuse branch of shareToQQ or from handleMy after a save, so mTencent
     * and localImgPath are already set.
     */
    private void shareToQQWithImgPath(){
        Bundle params = new Bundle();
        params.putString(com.tencent.connect.share.QQShare.SHARE_TO_QQ_IMAGE_LOCAL_URL, localImgPath);
        params.putString(com.tencent.connect.share.QQShare.SHARE_TO_QQ_APP_NAME, mActivity.getString(com.edmodo.cropper.R.string.app_name));
        // The image type sends the local file itself, so no title or target URL is needed.
        params.putInt(com.tencent.connect.share.QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_IMAGE);
        mTencent.shareToQQ(mActivity, params, new BaseUiListener());
    }

    /**
     * Writes one bitmap to the shared file off the main thread. It reports progress and the result
     * only through myHandler, so the dialog and the share both run on the handler's thread.
     */
    private class SaveImgToLocal implements Runnable {

        File file;
        int msgWhat;
        Bitmap bitmap;

        SaveImgToLocal(File file, int msgWhat, Bitmap bitmap) {
            this.file = file;
            this.msgWhat = msgWhat;
            this.bitmap = bitmap;
        }

        @Override
        public void run() {
          // Locks the outer instance, so two saves started close together write the file one after
          // the other, and the field updates below are seen by the next thread that takes the
          // lock.
          synchronized (ShareUtil.this) {
            FileOutputStream outStream = null;
            try {
                // Shown through the handler because a dialog cannot be touched from this worker
                // thread.
                myHandler.sendEmptyMessage(MSG_SHOW_PROGRESS);
                outStream = new FileOutputStream(file);
                // JPEG at full quality; whatever format the source bitmap had, the file holds JPEG
                // data.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
                // The flag and path are set before the share message is posted, so the handler's
                // share step reads the new localImgPath. If compress or the stream throws, neither
                // is set, the progress dialog is closed and no share message is sent.
                saveToLocalCompleted = true;
                localImgPath = file.getPath().toString();
                // Recorded so a later call with the same bitmap object skips this save.
                localImgBmp = bitmap;
                // Messages to one handler arrive in the order sent, so the dialog closes before
                // the share message is handled.
                myHandler.sendEmptyMessage(MSG_CLOSE_PROGRESS);
                Message msg = new Message();
                msg.what = msgWhat;
                myHandler.sendMessage(msg);
            } catch (Exception e) {
                // On failure only the close is sent, so the dialog never stays open after a failed
                // save.
                myHandler.sendEmptyMessage(MSG_CLOSE_PROGRESS);
            } finally {
                if (outStream != null) {
                    try {
                        outStream.close();
                    } catch (Exception e) {

                    }
                }
            }
          }
        }
    }

    /**
     * Every callback is empty, so completion, error, cancel and warning results from QQ are all
     * dropped.
     */
    private class BaseUiListener implements IUiListener {

        @Override
        public void onComplete(Object response) {
        }

        @Override
        public void onError(com.tencent.tauth.UiError uiError) {
        }

        @Override
        public void onCancel() {
        }

        @Override
        public void onWarning(int i) {
        }
    }

    /**
     * Runs on the handler's thread. MSG_WECHAT_MOMENT and MSG_QQ arrive only after a save has set
     * localImgPath.
     */
    private void handleMy(Message msg) {
        try {
            switch (msg.what) {
                case MSG_SHOW_PROGRESS:
                    mMyProgressDialog.showProgress();
                    break;
                case MSG_CLOSE_PROGRESS:
                    // Closes with a minimum interval, so a very fast save still shows the dialog
                    // briefly.
                    mMyProgressDialog.closeProgressWithMinInterval();
                    break;
                case MSG_WECHAT_MOMENT:
                    sendImgToWechatByImgPath(WECHAT_MOMENT);
                    break;
                case MSG_QQ:
                    shareToQQWithImgPath();
                    break;
            }
        } catch (Exception e) {

        }
    }

    /**
     * Being static and holding only a weak reference, it does not keep ShareUtil or its Activity
     * alive while messages wait. If the instance has been collected, the message is dropped.
     */
    private static class MyHandler extends Handler {
        private WeakReference<ShareUtil> reference;
        public MyHandler(ShareUtil s) {
            reference = new WeakReference<ShareUtil>(s);
        }
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            final ShareUtil mShareUtil = reference.get();
            if(mShareUtil != null) {
                mShareUtil.handleMy(msg);
            }
        }
    }

}
