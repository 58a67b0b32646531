/*
 * Keeps the server address in settings persisted through DataUtil, with hard-coded defaults, and
 * sends GET or JSON POST calls through Volley's RequestManager. initNetWorking must run before any
 * request: it seeds the default host unless one was edited and initializes RequestManager. Each
 * request builds its URL from getAddress, adds a JSON content type and, when a saved member record
 * exists, its token as the Authorization header. The reply is parsed into the caller's
 * BaseVResponse subclass and routed to the RequestVListener: code "200" goes to onSuccess, any
 * other code to onError, and an unparseable reply or transport failure to onNetError. When the
 * listener returns false, a toast is shown instead.
 */
package com.example.xdemo.http;

import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.android.volley.manager.RequestManager;
import com.android.volley.manager.RequestMap;
import com.example.xdemo.BaseApp;
import com.example.xdemo.beans.MemberInfo;
import com.example.xdemo.http.request.BaseVRequest;
import com.example.xdemo.http.response.BaseVResponse;
import com.example.xdemo.util.DataUtil;
import com.example.xdemo.util.UIHelper;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * Description    :
 * 返回包裹 结构体
 * code 处理返回码 200 为成功，异常则返回非200数值
 * message 错误消息提示
 */

public class RequestHelper {
    /**
     * Defaults written by resetHost and also used as fallbacks by the getters when nothing is
     * stored.
     */
    private static final String RAW_IP = "203.0.113.10";

    private static final String RAW_DOMAIN = "www.bus-service.example";

    /**
     * RAW_PORT pairs with RAW_IP in getHost; RAW_VUE_PORT pairs with RAW_DOMAIN in getVueHost.
     */
    private static final String RAW_PORT = "8089";
    //新接口端口
    private static final String RAW_VUE_PORT = "8081";

    private static final String TAG = "网络请求";
    /**
     * 请求头
     */
    private static final String PREFIX = "http://";

    private static final String SSL_PREFIX = "https://";

    private static final String SUFFIX = "/brain";
    private static final String SUFFIX_VUE = "/bustool";

    private static final String FILE_TAG = "文件上传";
    /**
     * 请求超时时间
     */
    private static int TIMEOUT = 30 * 1000;
    /**
     * 默认重试次数
     */
    private static final int retryTimes = 1;
    /**
     * 是否缓存
     */
    private static final boolean shouldCache = true;
    /**
     * 全局token 本地保存key
     */
    public static final String TOKEN_SAVED_KEY = "AppToken";

    /**
     * 恢复默认IP&Port
     */
    public static void resetHost() {
        // Writes all four keys and clears HOST_EDITED, so initNetWorking will keep re-applying
        // these defaults on each start until setHost is called.
        DataUtil.setStringValue("IP", RAW_IP);
        DataUtil.setStringValue("VUE_IP", RAW_DOMAIN);
        DataUtil.setStringValue("PORT", RAW_PORT);
        DataUtil.setStringValue("VUE_PORT", RAW_VUE_PORT);
        DataUtil.setBooleanValue("HOST_EDITED", false);
    }

    /**
     * 设置host ip:port:domain:ifPort
     *
     * @param host
     */
    public static void setHost(String host) {
        try {
            String items[] = host.split(":");
            setHost(items[0], items[1], items[2], items[3]);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置ip port domain
     *
     * @param ip
     * @param port
     * @param domain
     * @param ifPort
     */
    public static void setHost(String ip, String port, String domain, String ifPort) {
        DataUtil.setStringValue("IP", ip);
        DataUtil.setStringValue("PORT", port);
        DataUtil.setStringValue("VUE_IP", domain);
        DataUtil.setStringValue("VUE_PORT", ifPort);

        // Setting the flag makes initNetWorking keep these values instead of resetting them.
        DataUtil.setBooleanValue("HOST_EDITED", true);
    }

    public static void initNetWorking(Context context) {
        // Defaults are written only while the flag is false, so an edited host survives restarts.
        if (!DataUtil.getBooleanValue("HOST_EDITED")) {
            //若未被配置过
            resetHost();
        }
        // RequestManager must be initialized here before request() uses its instance.
        RequestManager.getInstance().init(context);
    }

    public static String getIp() {
        return DataUtil.getStringValue("IP", RAW_IP);
    }

    public static String getVueIp() {
        return DataUtil.getStringValue("VUE_IP", RAW_DOMAIN);
    }

    public static String getPort() {
        return DataUtil.getStringValue("PORT", RAW_PORT);
    }

    public static String getVuePort() {
        return DataUtil.getStringValue("VUE_PORT", RAW_VUE_PORT);
    }

    public static String getHost() {
        return SSL_PREFIX + getIp() + ":" + getPort();
    }

    public static String getVueHost() {
        return PREFIX + getVueIp() + ":" + getVuePort();
    }

    /**
     * @return 接口基础地址
     */
    public static String getAddress() {
        return getHost() + SUFFIX;
    }

    public static String getVueAddress() {
        return getVueHost() + SUFFIX_VUE;
    }

    /*********************************************************************以上为配置*************************************************************************/


    /**
     * HTTP请求成功返回数据
     */
    public interface RequestVListener {

        /**
         * @param requestCode
         * @param apiCode  接口
         * @param resp     相应包实体
         */
        void onSuccess(int requestCode, String apiCode,
                       BaseVResponse resp);

        /**
         * HTTP请求成功返回数据 但结果为错误时
         *
         * @param requestCode
         * @param apiCode
         * @param errMsg
         * @param errResp
         */
        boolean onError(int requestCode, String apiCode,
                        String errMsg, BaseVResponse errResp);

        /**
         * 网络请求异常
         *
         * @param requestCode
         * @param apiCode
         * @param errMsg
         */
        boolean onNetError(int requestCode, String apiCode,
                           String errMsg);

    }

    /**
     * GET passes requestType 1 and sends the RequestMap as request data with no body object, using
     * the default timeout, retry count and cache flag.
     */
    public static void get(int code, String api_code, RequestMap fields,
                           Class<? extends BaseVResponse> clazz, RequestVListener listener) {
        request(1, code, api_code, null, fields, clazz, TIMEOUT, retryTimes, shouldCache, listener);
    }

    /**
     * 按默认配置请求
     *
     * @param code     请求码（自定义）
     * @param api_code 接口路径
     * @param request  协议包（请求包）
     * @param clazz    指定的响应结果格式包
     * @param listener 执行监听器
     */
    public static void post(int code, final String api_code,
                            BaseVRequest request, Class<? extends BaseVResponse> clazz, RequestVListener listener) {
        // Fills in the class-wide default timeout, retry count and cache flag.
        post(code, api_code, request, clazz, TIMEOUT, retryTimes, shouldCache, listener);
    }

    public static void post(int code, final String api_code,
                            BaseVRequest request, Class<? extends BaseVResponse> clazz, int timeout, RequestVListener listener) {
        post(code, api_code, request, clazz, timeout, retryTimes, shouldCache, listener);
    }

    /**
     * 实现post请求
     *
     * @param code        请求码（自定义）
     * @param api_code    接口路径
     * @param request     协议包（请求包）
     * @param clazz       指定的响应结果格式包
     * @param listener    执行监听器
     * @param timeout     超时时长
     * @param shouldCache 是否缓存
     */
    public static void post(final int code, final String api_code,
                            final BaseVRequest request,
                            final Class<? extends BaseVResponse> clazz, int timeout,
                            int retryTimes, boolean shouldCache,
                            final RequestVListener listener) {
        // POST passes requestType 0 and no RequestMap; the body comes from the request object.
        request(0, code, api_code, request, null, clazz, timeout, retryTimes, shouldCache, listener);
    }

    /**
     * 基于请求管理器（RequestManager）实现请求
     *
     * @param requestType 请求类型（1 为GET，0 为POST）
     * @param code        请求码（自定义）
     * @param api_code    接口路径
     * @param request     协议包（请求包）
     * @param clazz       指定的响应结果格式包
     * @param listener    执行监听器
     * @param timeout     超时时长
     * @param shouldCache 是否缓存
     */
    public static void request(int requestType, final int code,
                               final String api_code,
                               final BaseVRequest request, RequestMap params,
                               final Class<? extends BaseVResponse> clazz, int timeout,
                               int retryTimes, boolean shouldCache,
                               final RequestVListener listener) {
        String encodeUrl = getAddress() + api_code;
        final Map<String, String> headers = new HashMap<>();
        headers.put("content-Type", "application/json");

        // The value stored under this key is a JSON-serialized MemberInfo, not the bare token; its
        // token field is copied into the Authorization header.
        String token = DataUtil.getStringValue(TOKEN_SAVED_KEY);
        // RequestManager的请求方法：0 为GET，1 为POST
        int method = 1;
        if (StringUtils.isNoneEmpty(token)) {
            MemberInfo memberInfo = JSON.parseObject(token, MemberInfo.class);
            headers.put("Authorization", memberInfo.getToken());
        }
        Object requestData = null;
        switch (requestType) {
            case 1:
                requestData = params;
                method = 0;
                break;
            case 0:
                Log.i(TAG, "url：" + code + "-" + encodeUrl);
                // The POST body is the whole request object serialized by fastjson and sent as a
                // JSON string.
                String requestJson = JSON.toJSONString(request);
                Log.i(TAG, "请求：" + code + "-" + api_code + "-" + requestJson);
                requestData = requestJson;
                break;
        }
        // The caller's code is passed last and comes back as requestCode in the callbacks below,
        // letting one listener tell concurrent calls apart.
        RequestManager.getInstance().request(method, encodeUrl, requestData,
                headers, new RequestManager.RequestListener() {
                    @Override
                    public void onSuccess(String response, Map<String, String> respHeaders,
                                          String requestUrl, int requestCode) {
                        Log.i(TAG, "响应：" + requestCode + "-" + api_code + "-" + response);
                        BaseVResponse baseVResponse = null;
                        try {
                            // A parse failure is printed and leaves the response null, which is
                            // then reported like an empty reply.
                            baseVResponse = JSON.parseObject(response, clazz);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (listener != null) {
                            if (baseVResponse != null) {
                                // The code is compared as a string, so e.g. "500" goes to onError
                                // with the server's message.
                                if ("200".equals(baseVResponse.code)) {
                                    listener.onSuccess(requestCode, api_code, baseVResponse);
                                } else {
                                    // A listener returning true has handled the error itself;
                                    // false makes the server message appear as a toast.
                                    if (!listener.onError(requestCode, api_code, baseVResponse.message, baseVResponse)) {
                                        UIHelper.showToast(BaseApp.getAppContext(), baseVResponse.message);
                                    }
                                }
                            } else {
                                // An unparseable or empty body is reported through onNetError, not
                                // onError, with a fixed message.
                                if (!listener.onNetError(requestCode, api_code, "暂无响应")) {
                                    UIHelper.showToast(BaseApp.getAppContext(), "暂无响应");
                                }
                            }
                        }
                    }

                    @Override
                    public void onError(String response, String requestUrl, int requestCode) {
                        Log.e(TAG, "响应：" + requestCode + "-" + api_code + "-" + response);
                        // Transport failures pass the raw error text to onNetError, but the toast
                        // shows a generic message; with no listener nothing is reported.
                        if (listener != null && !listener.onNetError(requestCode, api_code, response)) {
                            UIHelper.showToast(BaseApp.getAppContext(), "网络错误");
                        }
                    }

                    @Override
                    public void onRequest() {

                    }
                }, shouldCache, timeout, retryTimes, code);
    }

    public static void postFile(final int code, final String api_code,
                                RequestMap params, Class<? extends BaseVResponse> clazz, int timeout,
                                int retryTimes, boolean shouldCache,
                                final RequestVListener listener) {
    }
}
