/*
 * Returns the app's external files directory path, found through BaseApp's stored context.
 */
package com.example.xdemo.util;

import com.example.xdemo.BaseApp;

public class FileUtils {
    /**
     * @return 应用的外部文件目录
     */
    public static String getStoragePath() {
        return BaseApp.getAppContext().getExternalFilesDir(null).getAbsolutePath();
    }
}
