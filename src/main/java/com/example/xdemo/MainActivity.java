/*
 * Launch screen that chooses the next screen after a one-second delay. It first sets the default
 * TLS socket factory for HttpsURLConnection and registers with WeChat. If the guide flag is not
 * set, it opens GuideActivity. If a token is saved, it calls the refresh-token endpoint and opens
 * BaseContentActivity on success or LoginActivity on any error. Otherwise it opens LoginActivity.
 */
package com.example.xdemo;

import android.os.Bundle;
import android.os.Handler;

import com.example.xdemo.http.RequestHelper;
import com.example.xdemo.http.response.BaseVResponse;
import com.example.xdemo.http.response.LoginRes;
import com.example.xdemo.platform.WxEntry;
import com.example.xdemo.ui.GuideActivity;
import com.example.xdemo.util.DataUtil;

import java.security.SecureRandom;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.apache.commons.lang3.StringUtils;

public class MainActivity extends BaseActivity implements RequestHelper.RequestVListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleSSLHandshake();
        setContentView(R.layout.activity_welcome);
        WxEntry wxEntry = new WxEntry(this.activity);
        wxEntry.regToWx();
        if(!DataUtil.getBooleanValue(GuideActivity.ENTER_FLAG)){
            new Handler(this.activity.getMainLooper()).postDelayed(() -> {
                startActivity(GuideActivity.class);
                finish();
            }, 1000);
        }
        else if(StringUtils.isNoneEmpty(DataUtil.getStringValue(RequestHelper.TOKEN_SAVED_KEY))){
            // The request is sent after the delay, and navigation then waits for the callbacks
            // below, so the welcome layout stays up until the server answers.
            new Handler(this.activity.getMainLooper()).postDelayed(() -> RequestHelper.get(1001, "/bus/sso/refreshToken", null, LoginRes.class, this), 1000);
        }
        else{
            new Handler(this.activity.getMainLooper()).postDelayed(() -> {
                startActivity(LoginActivity.class);
                finish();
            }, 1000);
        }
    }

    @Override
    public void onSuccess(int requestCode, String tag,BaseVResponse response) {
        // Any other request code is ignored and the screen stays open.
        if(requestCode == 1001){
            startActivity(BaseContentActivity.class);
            finish();
        }
    }

    @Override
    public boolean onError(int requestCode, String tag,String error, BaseVResponse response) {
        startActivity(LoginActivity.class);
        finish();
        return false;
    }

    @Override
    public boolean onNetError(int requestCode, String tag,String error) {
        startActivity(LoginActivity.class);
        finish();
        return false;
    }

    /**
     * Null key and trust managers make the SSLContext use the platform defaults, and the context
     * becomes the default factory for HttpsURLConnection. Any exception is swallowed, so the
     * existing default stays in place.
     */
    public static void handleSSLHandshake() {
        try {
            // 使用系统默认的证书校验
            SSLContext sc = SSLContext.getInstance("TLS");
            sc.init(null, null, new SecureRandom());
            HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
        } catch (Exception ignored) {
        }
    }
}
