package com.example.xdemo.http.response;

/**
 * Description    : 响应包基类，code 为 "200" 时成功，否则 message 为错误提示
 */
public class BaseVResponse {
    /**
     * code is text, so success means equals("200"), not a numeric comparison.
     */
    public String code;
    public String message;
}
