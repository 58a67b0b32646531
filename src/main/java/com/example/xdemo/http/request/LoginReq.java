/*
 * Login request body that carries the phone number and the verification code.
 */
package com.example.xdemo.http.request;

/**
 * Description    : 手机号验证码登录
 */
public class LoginReq extends BaseVRequest {
    public String telephone;
    public String authCode;
}
