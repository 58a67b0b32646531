/*
 * Login response; data, when present, holds the token and the prefix that goes before it.
 */
package com.example.xdemo.http.response;

/**
 * Description    : 登录与刷新令牌，Authorization 为 tokenHead + token
 */
public class LoginRes extends BaseVResponse {
    public TokenData data;

    public static class TokenData {
        public String tokenHead;
        public String token;
    }
}
