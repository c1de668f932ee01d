/*
 * Plain holder for a service reply: code, message and data strings.
 */
package com.liu.tongtonger.agent;

/**
 * 接收服务请求响应消息类
 */
public class Response {
    public String respcode;
    public String respmsg;
    public String data;
}
