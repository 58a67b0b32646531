/*
 * Connects to the WeChat Open SDK for login. The constructor creates the API handle, regToWx
 * registers the app id, and sendOAuth asks WeChat for user-info authorisation. The intent WeChat
 * sends back is given to getWxIntent, which has the SDK call onResp. The outcome is reported only
 * as a toast.
 */
package com.example.xdemo.platform;

import android.app.Activity;
import android.content.Intent;

import com.example.xdemo.util.UIHelper;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * Description    : 微信开放平台：注册、授权登录请求和回调
 */
public class WxEntry implements IWXAPIEventHandler {
    /**
     * 微信开放平台为本应用分配的 AppID
     */
    public static final String WX_APP_ID = "wx0000000000000000";

    private final Activity activity;
    private final IWXAPI api;

    public WxEntry(Activity activity) {
        this.activity = activity;
        // The last argument asks the SDK to check the signature of the WeChat app.
        this.api = WXAPIFactory.createWXAPI(activity, WX_APP_ID, true);
    }

    public void regToWx() {
        api.registerApp(WX_APP_ID);
    }

    /**
     * 拉起微信授权登录；未安装微信等原因发送失败时提示用户
     */
    public void sendOAuth() {
        SendAuth.Req req = new SendAuth.Req();
        // snsapi_userinfo asks for permission to read the user's profile, not just to identify the
        // user.
        req.scope = "snsapi_userinfo";
        // WeChat returns this value unchanged in its response.
        req.state = "bustool_login";
        // sendReq returns false when the request could not be handed over to WeChat.
        if (!api.sendReq(req)) {
            UIHelper.showToast(activity, "无法打开微信，请确认已安装微信");
        }
    }

    /**
     * 微信带回授权结果时由 onNewIntent 调用
     */
    public void getWxIntent(Intent intent) {
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
    }

    @Override
    public void onResp(BaseResp baseResp) {
        // Any code other than ERR_OK, including a user cancel or a denial, is reported as a
        // failure.
        if (baseResp.errCode == BaseResp.ErrCode.ERR_OK) {
            UIHelper.showToast(activity, "微信授权成功");
        } else {
            UIHelper.showToast(activity, "微信授权失败");
        }
    }
}
