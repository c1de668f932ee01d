/*
 * Shared socket settings: the chat server address, the event-name strings for going online and
 * offline, order fetching, courier position posts, order grabbing and order pushes, and the
 * matching result event names and numeric result codes. All members are static, so callers read
 * them without creating an instance.
 */
package com.liu.tongtonger.agent;

public class SocketConstant {

    //服务器地址
    public static String CHAT_SERVER_URL = "http://203.0.113.1:12351";
    //上线
    public static final String ONLINE_EVENT = "OnlineEvent";
    //下线
    public static final String OFF_LINE_EVENT = "OfflineEvent";
    //获取订单
    public static final String GET_ORDER_EVENT = "GetOrderEvent";
    //快递员位置提交
    public static final String KUSER_POST_EVENT = "KuserPosEvent";
    //抢单
    public static final String GRAB_ORDER_EVENT = "GrabOrderEvent";



    //上线结果
    public static final String ONLINE_EVENT_RESULT = "OnlineResultEvent";
    //下线结果通知
    public static final String OFF_LINE_EVENT_RESULT = "OfflineResultEvent";

    //快递员位置提交结果
    public static final String KUSER_POST_EVENT_RESULT = "KuserPosResultEvent";
    //抢单结果
    public static final String GRAB_ORDER_EVENT_RESULT = "GrabOrderResultEvent";
    //推送订单
    public static final String PUSH_ORDER_EVENT = "PushOrderEvent";


    //上线结果
    public static final int ONLINE_RESULT = 200000;
    //下线结果通知
    public static final int OFFLINE_RESULT = 200002;

    //抢单结果
    public static final int GRABORDER_RESULT = 200001;
    //推送消息结果
    public static final int PUSHORDER_RESULT = 200003;

}
