/*
 * Application subclass that keeps itself in a static field, so any code can reach a context, and
 * sets up networking once at process start.
 */
package com.example.xdemo;

import android.app.Application;

import com.example.xdemo.http.RequestHelper;

public class BaseApp extends Application {
    /**
     * Null until onCreate runs, so DataUtil and FileUtils fail if they are called before then.
     */
    private static BaseApp instance;

    public static BaseApp getAppContext() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before initNetWorking, so anything that runs during that call can already use
        // getAppContext.
        instance = this;
        RequestHelper.initNetWorking(this);
    }

    public boolean isDebugMode() {
        return BuildConfig.DEBUG;
    }

    /**
     * 开发工具（改 host、跳过登录、调试弹窗）只在非发布渠道的构建中打开
     */
    public boolean isDevingMode() {
        // Any flavor other than exactly publish counts as deving mode.
        return !"publish".equals(BuildConfig.FLAVOR);
    }

    /**
     * @return 数据库版本，表结构变化时加一
     */
    public int getDbVersion() {
        return 1;
    }
}
