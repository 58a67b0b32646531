/*
 * Mutable holder for a message string and two boolean flags, with plain getters and setters and no
 * checks; both flags start false and the message null until set.
 */
package com.example.xdemo.beans;

/**
 * Description    :通用提示信息
 */

public class ToastInfo {
    /**
     * 是否需要弹窗
     */
    private boolean isDebug;
    /**
     * 是否长时间显示
     */
    private boolean isLong;
    /**
     * 消息
     */
    private String message;

    public boolean isDebug() {
        return isDebug;
    }

    public void setDebug(boolean debug) {
        isDebug = debug;
    }

    public boolean isLong() {
        return isLong;
    }

    public void setLong(boolean aLong) {
        isLong = aLong;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
