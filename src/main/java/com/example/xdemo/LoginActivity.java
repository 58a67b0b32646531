/*
 * Phone-number login screen: the user asks for an auth code, then posts the number with that code,
 * and on success the token is saved and BaseContentActivity opens. Both requests go through
 * RequestHelper with this activity as listener, and answers come back to onSuccess, onError or
 * onNetError under code 1001 (auth code) or 1002 (login). A button is made unclickable while its
 * request runs and clickable again on failure. A successful code request instead starts a
 * countdown that makes the code button clickable again at zero. WeChat login goes through WxEntry,
 * and developer mode adds long-press shortcuts.
 */
package com.example.xdemo;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.alibaba.fastjson.JSON;
import com.android.volley.manager.RequestMap;
import com.example.xdemo.beans.MemberInfo;
import com.example.xdemo.http.RequestHelper;
import com.example.xdemo.http.request.LoginReq;
import com.example.xdemo.http.response.BaseVResponse;
import com.example.xdemo.http.response.LoginRes;
import com.example.xdemo.http.response.VerifyRes;
import com.example.xdemo.platform.WxEntry;
import com.example.xdemo.ui.dialog.UniversalDialog;
import com.example.xdemo.util.DataUtil;
import com.example.xdemo.util.UIHelper;

import org.apache.commons.lang3.StringUtils;

public class LoginActivity extends BaseActivity implements View.OnClickListener, RequestHelper.RequestVListener{
    private WxEntry wxEntry;
    /**
     * Seconds left in the code countdown: it runs from 60 down to 0 and is set back to 60 after
     * the last tick, so the next request starts from a full minute.
     */
    private int restSec = 60;
    /**
     * Created on the first successful code request and null until then, which onDestroy checks.
     */
    private Handler timerHandler;
    private EditText mUsername;
    private EditText mAuthCode;
    private Button mLogin;
    private ImageView mAlipayBtn;
    private ImageView mWechatBtn;
    private TextView mVerifyCode;
    private TextView mTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestPermissions();
        wxEntry = new WxEntry(this.activity);
        setContentView(R.layout.activity_login);
        this.mUsername = this.findViewById(R.id.username);
        this.mAuthCode = this.findViewById(R.id.password);
        this.mLogin = this.findViewById(R.id.login);
        this.mTextView = this.findViewById(R.id.textView);
        this.mVerifyCode = this.findViewById(R.id.verifyCode);
        this.mAlipayBtn = this.findViewById(R.id.imageView2);
        this.mWechatBtn = this.findViewById(R.id.imageView3);
        this.mLogin.setOnClickListener(this);
        this.mVerifyCode.setOnClickListener(this);
        this.mWechatBtn.setOnClickListener(this);
        // Developer-only shortcuts: a long press on the text view edits the server host, and a
        // long press on login skips it.
        if(BaseApp.getAppContext().isDevingMode()) {
            this.mTextView.setOnLongClickListener(view -> {
                @SuppressLint("InflateParams") View dialogContentView = View.inflate(activity, R.layout.dialog_ip_edit, null);
                UniversalDialog.Builder builder = new UniversalDialog.Builder(this.activity, dialogContentView);
                final EditText hostInput = dialogContentView.findViewById(R.id.dialog_input);
                resetEdit(hostInput);
                dialogContentView.findViewById(R.id.reset_button).setOnClickListener(view1 -> {
                    RequestHelper.resetHost();
                    resetEdit(hostInput);
                });
                //设置按钮，并设置点击事件
                builder.setPositiveButton("确认", R.id.confirm_button, (dialogInterface, i) -> {
                    // An empty field leaves the dialog open and changes nothing. Other text, in
                    // the ip:port:vueIp:vuePort layout that resetEdit writes, goes to setHost as
                    // one string.
                    if (hostInput.getText().length() == 0) return;
                    dialogInterface.dismiss();
                    RequestHelper.setHost(hostInput.getText().toString());
                    UIHelper.showToast(this.activity,
                            "当前host为：\n" + RequestHelper.getHost() + "\n" + RequestHelper.getVueHost());
                });
                //设置按钮，并设置点击事件
                builder.setNegativeButton("取消", R.id.cancel_button, (dialogInterface, i) -> dialogInterface.dismiss());
                builder.create().show();
                return true;
            });
            this.mLogin.setOnLongClickListener(view -> {
                // Opens the content screen without saving any token.
                startActivity(BaseContentActivity.class);
                finish();
                return true;
            });
        }

    }

    private void resetEdit(EditText hostInput) {
        hostInput.setText(RequestHelper.getIp());
        hostInput.append(":");
        hostInput.append(RequestHelper.getPort());
        hostInput.append(":");
        hostInput.append(RequestHelper.getVueIp());
        hostInput.append(":");
        hostInput.append(RequestHelper.getVuePort());
    }

    @Override
    public void onClick(View view) {
        // Ignores a click that UIHelper judges too close to the previous one, so a double tap
        // cannot send two requests.
        if (UIHelper.isFastDoubleClick()) return;
        switch (view.getId()){
            case R.id.imageView3 :
                if(wxEntry != null){
                    wxEntry.sendOAuth();
                }
                break;
            case R.id.login:
                if(StringUtils.isEmpty(this.mUsername.getText())){
                    UIHelper.showToast(this.activity, "请输入手机号码");
                } else if(StringUtils.isEmpty(this.mAuthCode.getText())) {
                    UIHelper.showToast(this.activity, "请输入验证码");
                } else {
                    // Stays unclickable until onError or onNetError makes it clickable again; on
                    // success the activity finishes instead.
                    this.mLogin.setClickable(false);
                    LoginReq request = new LoginReq();
                    request.telephone = this.mUsername.getText().toString();
                    request.authCode = this.mAuthCode.getText().toString();
                    // The number and code go both in the query string and in the posted LoginReq
                    // body.
                    RequestHelper.post(1002, "/bus/sso/login" +
                            "?authCode=" + request.authCode + "&telephone=" + request.telephone, request, LoginRes.class, this);
                }
                break;
            case R.id.verifyCode:
                if(StringUtils.isEmpty(this.mUsername.getText())){
                    UIHelper.showToast(this.activity, "请输入手机号码");
                }else {
                    // On success it stays unclickable through the countdown, which makes it
                    // clickable at zero; on failure it becomes clickable again at once.
                    this.mVerifyCode.setClickable(false);
                    RequestMap requestMap = new RequestMap();
                    requestMap.put("telephone", this.mUsername.getText().toString());
                    RequestHelper.get(1001, "/bus/sso/getAuthCode", requestMap, VerifyRes.class, this);
                }
                break;
            default:
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent stores the new intent so later getIntent calls return it, not the launch
        // intent; the same intent is then passed to WxEntry.
        setIntent(intent);
        if(wxEntry != null){
            wxEntry.getWxIntent(intent);
        }
    }

    @Override
    public void onSuccess(int requestCode, String tag, BaseVResponse response) {
        switch (requestCode){
            case 1001:
                UIHelper.showToast(this.activity, "已发送");
                // Bound to the main looper, so the runnable can update views directly.
                this.timerHandler = new Handler(this.activity.getMainLooper());
                this.timerHandler.post(runnable);
                break;
            case 1002:
                LoginRes loginRes = (LoginRes)response;
                MemberInfo memberInfo = new MemberInfo();
                // The stored token joins the head and the token, so a head "X " and a token "abc"
                // give "X abc". The whole MemberInfo is saved as JSON, which BaseContentActivity
                // later reads and passes to the page.
                memberInfo.setToken(loginRes.data.tokenHead + loginRes.data.token);
                memberInfo.setUsername(this.mUsername.getText().toString());
                DataUtil.setStringValue(RequestHelper.TOKEN_SAVED_KEY, JSON.toJSONString(memberInfo));
                this.startActivity(BaseContentActivity.class);
                finish();
                break;
            default:
        }
    }

    @Override
    public boolean onError(int requestCode, String tag, String error, BaseVResponse response) {
        switch (requestCode){
            case 1001:
                this.mVerifyCode.setClickable(true);
                break;
            case 1002:
                this.mLogin.setClickable(true);
                break;
            default:
        }
        return false;
    }

    @Override
    public boolean onNetError(int requestCode, String tag, String error) {
        switch (requestCode){
            case 1001:
                this.mVerifyCode.setClickable(true);
                break;
            case 1002:
                this.mLogin.setClickable(true);
                break;
            default:
        }
        return false;
    }

    // 验证码倒计时，每秒刷新一次按钮文字
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // Traced from 60: each run shows the count and posts the next run one second later,
            // showing 60 down to 1. The run with 0 restores the label and makes the button
            // clickable, drops the count to -1 and resets it to 60 without posting again, so 61
            // runs take about 60 seconds.
            if(restSec == 0) {
                mVerifyCode.setText("获取验证码");
                mVerifyCode.setClickable(true);
            }else{
                mVerifyCode.setText(String.format("%d秒后发送", restSec));
            }
            restSec--;
            if(restSec >= 0){
                timerHandler.postDelayed(runnable, 1000);
            }else{
                restSec = 60;
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (timerHandler != null) {
            // Removes pending ticks so the runnable does not touch views after the activity is
            // destroyed.
            timerHandler.removeCallbacks(runnable);
        }
    }

    /**
     * Checks only read-storage. If that is missing on M or later, it asks for the whole set under
     * code 1; below M nothing is requested.
     */
    protected void requestPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.CAMERA,
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.READ_PHONE_STATE
            }, 1);
        }
    }
}
