/*
 * Wraps an IWXAPI for login: the constructor creates it, register registers the app once per
 * instance, and reqstCode sends an auth request asking for the snsapi_userinfo scope. getAPI
 * registers first; reqstCode does not call register itself.
 */
package com.community.other;

import android.content.Context;

import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WeChatLogin {

    private IWXAPI mWeixinAPI = null;

    /**
     * Set by register and never reset, so registerApp runs at most once per instance.
     */
    private boolean isRegisteredFlag = false;

    private Context mContext;

    public WeChatLogin(Context con){
        mContext = con;
        mWeixinAPI = WXAPIFactory.createWXAPI(mContext, "YOUR_WECHAT_APP_ID", true);
    }

    public boolean isRegistered() {
        return isRegisteredFlag;
    }

    public void register() {

        if (!isRegisteredFlag) {

            mWeixinAPI.registerApp("YOUR_WECHAT_APP_ID");

            isRegisteredFlag = true;
        }

    }

    public IWXAPI getAPI() {
        register();
        return mWeixinAPI;
    }

    public boolean isWeChatClientInstalled() {
        return mWeixinAPI.isWXAppInstalled();
    }

    public void reqstCode() {

        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        // The state sent with every request is the constant "none".
        req.state = "none";
        mWeixinAPI.sendReq(req);

    }

}
