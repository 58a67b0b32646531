/*
 * Response to a request for a verification code, with its details in data.
 */
package com.example.xdemo.http.response;

import com.example.xdemo.beans.VerifyInfo;

/**
 * Description    : 发送验证码
 */
public class VerifyRes extends BaseVResponse {
    public VerifyInfo data;
}
