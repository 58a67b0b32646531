/*
 * Hosts the app's H5 page in a WebView and links it to native features. onCreate reads the saved
 * token, sets up the WebView, registers a JavaScript object named android, and loads the page
 * address from RequestHelper. Each bridge call moves to the UI thread. Some calls answer at once
 * by loading a javascript: URL, such as the login info or the developer test location. Others
 * start native work whose result returns later: location fixes arrive in onLocation and scan
 * results in onActivityResult, and both are pushed into the page the same way. Back presses follow
 * the page's own routes and history.
 */
package com.example.xdemo;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.alibaba.fastjson.JSON;
import com.example.xdemo.beans.LocationInfo;
import com.example.xdemo.beans.ToastInfo;
import com.example.xdemo.http.RequestHelper;
import com.example.xdemo.location.AmapLocationTool;
import com.example.xdemo.util.DataUtil;
import com.example.xdemo.util.UIHelper;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Registered as the AmapLocationTool listener, so the locating started by checkLocationPermission
 * reports back through onLocation.
 */
public class BaseContentActivity extends BaseActivity implements AmapLocationTool.OnLocationListener{
    private WebView webView;
    private TextView testTV;
    /**
     * Read once in onCreate, so getLoginInfo gives the page the value stored when this activity
     * was created, not any later change.
     */
    private String tokenInfo;
    private AmapLocationTool locationTool;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_content);
        this.tokenInfo = DataUtil.getStringValue(RequestHelper.TOKEN_SAVED_KEY);
        // Must exist before the page loads, because bridge calls and onPause use locationTool with
        // no null check.
        this.locationTool = new AmapLocationTool(this);
        this.testTV = findViewById(R.id.test_tv);
        webView = findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);//设置使用够执行JS脚本
        webView.getSettings().setSaveFormData(false);
        webView.getSettings().setDomStorageEnabled(true);
        // Compatibility mode lets an HTTPS page load some HTTP subresources, such as images, while
        // the WebView still blocks the riskier kinds.
        webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        //实现webView和JavaScript相互调用
        webView.addJavascriptInterface(new JavascriptInterfaceFromVue(), "android");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Every certificate error cancels the load instead of proceeding, so a page with
                // an invalid certificate is not shown.
                handler.cancel();
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // M之前, 出现404等错误仍然会回调上面的函数
                // M之后, 只有出现网络问题(Web资源没请求到), 才会回调上面的函数
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    Log.d("test", "onReceivedError:error=" + error.getErrorCode() + "; request: " + request.getUrl());
                    // In developer mode the hidden test view becomes an exit: tapping it finishes
                    // this screen, clears the saved token and opens LoginActivity.
                    if (BaseApp.getAppContext().isDevingMode()) {
                        testTV.setVisibility(View.VISIBLE);
                        testTV.setOnClickListener(view1 -> {
                            activity.finish();
                            // The empty token makes MainActivity's isNoneEmpty check fail on the
                            // next launch, so the app goes to login instead of refreshing the
                            // token.
                            DataUtil.setStringValue(RequestHelper.TOKEN_SAVED_KEY, "");
                            startActivity(LoginActivity.class);
                        });
                    }
                }
            }

            // M之后, 若404资源请求到, 额外处理
            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse response) {
                super.onReceivedHttpError(view, request, response);
                Log.d("test", "onReceivedError:error=" + response.getStatusCode());
                // The same developer-mode exit as in onReceivedError, here triggered by HTTP error
                // statuses such as 404.
                if (BaseApp.getAppContext().isDevingMode()) {
                    testTV.setVisibility(View.VISIBLE);
                    testTV.setOnClickListener(view1 -> {
                        activity.finish();
                        DataUtil.setStringValue(RequestHelper.TOKEN_SAVED_KEY, "");
                        startActivity(LoginActivity.class);
                    });
                }
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            // Kept per client instance, so once set it stays true across later navigations in this
            // WebView.
            private AtomicBoolean mIsLoadFinish = new AtomicBoolean(false);

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // 只处理第一次到达 100%
                if (newProgress == 100 && !mIsLoadFinish.compareAndSet(false, true)) {
                    return;
                }
                if (BaseApp.getAppContext().isDevingMode()) {
                    Log.d("test", "progress:" + newProgress);
                }
            }


        });
        // 加载H5页面
        if(BaseApp.getAppContext().isDebugMode()){
            Log.d("test", RequestHelper.getVueAddress());
        }
        // Loaded last, after the bridge and both clients are attached, so the first page already
        // sees window.android and its errors reach the handlers above.
        webView.loadUrl(RequestHelper.getVueAddress());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Other keys, and Back before any URL is loaded, get the default handling.
        if (keyCode != KeyEvent.KEYCODE_BACK || webView.getUrl() == null) {
            return super.onKeyDown(keyCode, event);
        }
        // On the top-level routes Back leaves the app instead of walking history. endsWith checks
        // the whole URL, so ".../#/mall" matches but ".../mall?x=1" does not.
        if(webView.getUrl().endsWith("/home")){
            UIHelper.exitApp(this.activity);
            return true;
        } else if(webView.getUrl().endsWith("/trip") ||
                webView.getUrl().endsWith("/mall") ||
                webView.getUrl().endsWith("/mine")){
            UIHelper.exitApp(this.activity);
            return true;
        } else if (webView.canGoBack()) {
            //返回上个页面
            webView.goBack();
            return true;
        }
        // Reached when the page has no history left, so Back falls to the default handling.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // onResume makes no matching call on locationTool.
        this.locationTool.onPause();
    }

    /**
     * Checks only coarse location. If it is missing, it asks for coarse, fine and phone-state
     * together under code 1, whose answer arrives in onRequestPermissionsResult; if it is granted,
     * locating starts at once.
     */
    public void checkLocationPermission() {
        if (ContextCompat.checkSelfPermission(BaseApp.getAppContext(), Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE}, 1);
        }else{
            locationTool.startLocation();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1:
                // Only the first entry is checked, which is coarse location in the order
                // requested; an empty array, as after an interrupted request, is handled as a
                // denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // 已经获取权限
                    locationTool.startLocation();
                } else {
                    UIHelper.showToast(activity, "未获取定位权限");
                }
                break;
            default:
        }
    }

    @Override
    public void onLocation(LocationInfo locationInfo) {
        // Only fixes with error code 0 reach the page; others are dropped. runOnUiThread keeps the
        // WebView call on the main thread whatever thread delivers the fix, and the JSON is
        // wrapped in single quotes, so setLocation receives it as a string.
        if(locationInfo.getErrorCode() == 0){
            runOnUiThread(() -> webView.loadUrl("javascript:setLocation('"+ JSON.toJSONString(locationInfo) +"')"));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent result) {
        super.onActivityResult(requestCode, resultCode, result);
        switch (requestCode){
            // 101 is the code startQrScan passes to startActivityForResult.
            case 101:
                // A cancelled scan or a null intent sends the literal cancel. A missing extra
                // still counts as success: String.valueOf turns null into "null", and the page
                // receives that string.
                if(resultCode == Activity.RESULT_OK && result != null){
                    String resultStr = result.getStringExtra(CaptureScanActivity.RESULT_MESSAGE);
                    // 扫码内容作为 JS 字符串字面量传入，避免注入
                    webView.loadUrl("javascript:setScanResult(" + JSON.toJSONString(String.valueOf(resultStr)) + ")");
                }else{
                    webView.loadUrl("javascript:setScanResult('cancel')");
                }
                break;
            default:
        }
    }

    /**
     * 供 H5 页面通过 window.android 调用的接口。
     */
    class JavascriptInterfaceFromVue {
        /**
         * Bridge methods are called off the UI thread, so each one posts its work with
         * runOnUiThread before it touches views or the activity.
         */
        @JavascriptInterface
        public void setStatusBarColor(String js) {
            runOnUiThread(() -> UIHelper.setStatusBarColor(activity, js));
        }
        @JavascriptInterface
        public void resetStatusBarColor(String js) {
            runOnUiThread(() -> {
                UIHelper.setStatusBarColor(activity, R.color.c_white);
                UIHelper.StatusBarLightMode(activity);
            });
        }
        @JavascriptInterface
        public void getLoginInfo(){
            // The reply is asynchronous: the page receives the token through its global
            // setLoginInfo function, not as a return value.
            runOnUiThread(() -> webView.loadUrl("javascript:setLoginInfo('"+ tokenInfo +"')"));
        }
        @JavascriptInterface
        public void showToast(String js){
            runOnUiThread(() -> {
                // The page must send a JSON object that maps onto ToastInfo. Debug messages appear
                // as a dialog only in developer mode and are dropped otherwise; normal messages
                // use a long or short toast according to the long flag.
                ToastInfo toastInfo = JSON.parseObject(js, ToastInfo.class);
                if(toastInfo.isDebug()){
                    if(BaseApp.getAppContext().isDevingMode()){
                        final AlertDialog confirmDialog = new AlertDialog.Builder(activity)
                                .setMessage("调试：" + toastInfo.getMessage())
                                .setPositiveButton("是", (dialog, which) -> dialog.dismiss()).create();
                        confirmDialog.setCanceledOnTouchOutside(false);
                        confirmDialog.show();
                    }
                }else{
                    if(toastInfo.isLong()){
                        UIHelper.showLongToast(activity, toastInfo.getMessage());
                    }else{
                        UIHelper.showToast(activity, toastInfo.getMessage());
                    }
                }
            });
        }
        @JavascriptInterface
        public void startLocation(){
            runOnUiThread(() -> {
                // In developer mode the user picks either fixed test coordinates, sent straight to
                // setLocation with no permission check or locationTool, or the normal
                // permission-then-locate path.
                if(BaseApp.getAppContext().isDevingMode()) {
                    final AlertDialog confirmDialog = new AlertDialog.Builder(activity)
                            .setMessage("是否进入调试模式？\n{\"lng\": \"112.506040\", \"lat\": \"34.690370\"}")
                            .setPositiveButton("是", (dialog, which) -> {
                                dialog.dismiss();
                                webView.loadUrl("javascript:setLocation('{\"lng\": \"112.506040\", \"lat\": \"34.690370\"}')");
                            })
                            .setNegativeButton("否", (dialogInterface, i) -> {
                                checkLocationPermission();
                            }).create();
                    confirmDialog.setCanceledOnTouchOutside(false);
                    confirmDialog.show();
                }else{
                    checkLocationPermission();
                }
            });
        }
        @JavascriptInterface
        public void stopLocation(){
            runOnUiThread(() -> locationTool.stopLocation());
        }
        @JavascriptInterface
        public void startQrScan(){
            runOnUiThread(() -> {
                // The scan result returns through onActivityResult under code 101.
                startActivityForResult(CaptureScanActivity.class, 101);
            });
        }
        @JavascriptInterface
        public void backToLogin(String js){
            runOnUiThread(() -> {
                activity.finish();
                // The same logout steps as the developer-mode error exit above.
                DataUtil.setStringValue(RequestHelper.TOKEN_SAVED_KEY, "");
                startActivity(LoginActivity.class);
            });
        }
        @JavascriptInterface
        public void finish(String js){
            // Ends only this activity; the page gets no reply.
            runOnUiThread(() -> activity.finish());
        }
    }
}
