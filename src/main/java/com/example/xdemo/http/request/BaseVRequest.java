package com.example.xdemo.http.request;

/**
 * Description    : 请求包基类，以 JSON 发送
 */
public class BaseVRequest {
}
