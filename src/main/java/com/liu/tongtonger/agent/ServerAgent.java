/*
 * Static entry points for the app's HTTP service calls; every method passes its arguments to a
 * NetUtil send method and returns that call's Response unchanged. Most methods pair one of the
 * path constants below with a caller-built JSON string through sendMessageJsonPair. The upload
 * methods go through sendMessageFile or sendMessageFiles with local file paths. The service-code
 * methods at the end use sendMessageJson with a code name instead of a path. The class keeps no
 * state, so calls can be made in any order.
 */
package com.liu.tongtonger.agent;

import android.content.Context;

import com.liu.tongtonger.util.NetUtil;

import java.util.List;

import org.json.JSONObject;

/**
 * 服务接口消息代理类
 */
public class ServerAgent {
    /**
     * Request paths, appended to whatever base address NetUtil uses; the two coupon constants hold
     * the same path string.
     */
    private static final String login = "/user/userLogin.do";               // 登录
    private static final String userSubmit = "/user/updateKUser.do";       // 用户资料提交
    private static final String getCouponList = "/user/getUserCouponList.do";       // 优惠券
    private static final String getCouponListNoPage = "/user/getUserCouponList.do"; // 用户全部优惠券
    private static final String sendExpress = "/order/addOrder.do";           // 快递提交
    private static final String getOrders = "/order/kConfirmOrder.do";         // 运单
    private static final String getPayInfo = "/order/getPayInfo.do";           // 查看运单支付信息
    private static final String getExpressOrder = "/order/getKuserOrderList.do";     // 查看订单
    private static final String getExpressPackage = "/order/getOrderExpressCode.do";   // 订单内的包裹信息
    private static final String getExpressCompany = "/order/getExpressCompany.do";     // 快递公司列表
    private static final String addExpresscode = "/order/addExpresscode.do";   // 补充单号

    private static final String getProvince = "/user/getProvice.do";       // 省
    private static final String getCity = "/user/getCity.do";               // 市
    private static final String getDistrict = "/user/getDistrict.do";       // 区
    /**
     * Unlike the other paths, this one already ends in a query string, so any text the sender puts
     * after it lands in the mobile parameter's value.
     */
    private static final String uploadHead = "/servlet/uploadServlet?imgtype=1&&mobile=";       // 上传头像
    private static final String uploadImg = "/servlet/uploadServlet";               // 上传图片

    /**
     * 登录
     *
     * @param context
     * @return
     */
    public static Response login(Context context, String phone) {
        // The phone number is pasted into the JSON text as is, and usertype is always the string
        // "2".
        String paramJson = "{\"mobile\":\"" + phone + "\", \"usertype\":\"2\"}";
        Response resp = NetUtil.sendMessageJsonPair(context, login, paramJson);
        return resp;
    }

    /**
     * 用户资料提交
     *
     * @return
     */
    public static Response userinfoSubmit(Context context, String paramJson) {
        // The caller builds the whole JSON body; this method only chooses the path.
        Response resp = NetUtil.sendMessageJsonPair(context, userSubmit, paramJson);
        return resp;
    }

    /**
     * 优惠券列表
     *
     * @return
     */
    public static Response getCoupontList(Context context, String paramJson) {
        Response resp = NetUtil.sendMessageJsonPair(context, getCouponList, paramJson);
        return resp;
    }

    /**
     * 优惠券列表
     *
     * @return
     */
    public static Response getCoupontListNopage(Context context, String paramJson) {
        // Uses the getCouponList constant, so it reaches the same path as getCoupontList; any
        // difference in the result comes only from the caller's paramJson.
        Response resp = NetUtil.sendMessageJsonPair(context, getCouponList, paramJson);
        return resp;
    }

    /**
     * 发送人请求快递员
     *
     * @param context
     * @param paramJson
     * @return
     */
    public static Response sendExpress(Context context, String paramJson) {
        Response resp = NetUtil.sendMessageJsonPair(context, sendExpress, paramJson);
        return resp;
    }

    /**
     * 快递员订单
     *
     * @param context
     * @param paramJson
     * @return
     */
    public static Response getExpressOrderList(Context context, String paramJson) {
        Response resp = NetUtil.sendMessageJsonPair(context, getExpressOrder, paramJson);
        return resp;
    }

    /**
     * 订单包裹
     *
     * @param context
     * @param paramJson
     * @return
     */
    public static Response getExpressPackageList(Context context, String paramJson) {
        Response resp = NetUtil.sendMessageJsonPair(context, getExpressPackage, paramJson);
        return resp;
    }

    /**
     * 支付信息
     *
     * @param context
     * @param paramJson
     * @return
     */
    public static Response getPayInfo(Context context, String paramJson) {
        Response resp = NetUtil.sendMessageJsonPair(context, getPayInfo, paramJson);
        return resp;
    }

    /**
     * 运单
     *
     * @param context
     * @param paramJson
     * @return
     */
    public static Response getOrders(Context context, String paramJson) {
        Response resp = NetUtil.sendMessageJsonPair(context, getOrders, paramJson);
        return resp;
    }

    /**
     * 快递公司列表
     *
     * @param context
     * @param paramJson
     * @return
     */
    public static Response getCompany(Context context, String paramJson) {
        Response resp = NetUtil.sendMessageJsonPair(context, getExpressCompany, paramJson);
        return resp;
    }

    /**
     * 添加快递
     *
     * @param context
     * @param paramJson
     * @return
     */
    public static Response addExpresscode(Context context, String paramJson) {
        Response resp = NetUtil.sendMessageJsonPair(context, addExpresscode, paramJson);
        return resp;
    }


    /**
     * 地址
     *
     * @param context
     * @param paramJson
     * @return
     */
    public static Response getAddress(Context context, int type, String paramJson) {
        // Type 0 selects the province path, 1 the city path and 2 the district path; any other
        // type leaves method as initialised.
        String method = "";
        if (type == 0) {
            method = getProvince;
        } else if (type == 1) {
            method = getCity;
        } else if (type == 2) {
            method = getDistrict;
        }
        Response resp = NetUtil.sendMessageJsonPair(context, method, paramJson);
        return resp;
    }

    /**
     * 上传头像
     *
     * @param context
     * @param paramJson
     * @param filePath
     * @return 服务响应结果
     */
    public static Response upLoadHead(Context context, String paramJson, String filePath) {
        // Uses sendMessageFile, which also takes a local file path, unlike the JSON-only calls
        // above.
        Response resp = NetUtil.sendMessageFile(context, uploadHead, paramJson, filePath);
        return resp;
    }

    /**
     * 上传图片
     *
     * @param context
     * @param paramJson
     * @param filePath
     * @return 服务响应结果
     */
    public static Response upLoadIamge(Context context, String paramJson, String filePath) {
        Response resp = NetUtil.sendMessageFile(context, uploadImg, paramJson, filePath);
        return resp;
    }


    /**
     * 上传图片
     *
     * @param context
     * @param paramJson
     * @param filePath
     * @return 服务响应结果
     */
    public static Response upLoadIamges(Context context, String serviceCode, String paramJson, List<String> filePath) {
        // Here the caller supplies the service code as well as several file paths, so this method
        // fixes no endpoint of its own.
        Response resp = NetUtil.sendMessageFiles(context, serviceCode, paramJson, filePath);
        return resp;
    }


    /**
     * 用户注册信息服务
     *
     * @param context
     * @return
     */
    public static Response userInfo(Context context, String phone, String username, String sex, String birthday,
                                    String province, String schooltype, String schoolid, String major) {
        // The birthday argument is sent under the key "age", and each value is quoted as a JSON
        // string.
        String paramJson = "{\"phone\":" + JSONObject.quote(phone) + ",\"username\":" + JSONObject.quote(username) + ",\"age\":" + JSONObject.quote(birthday)
                + ",\"province\":" + JSONObject.quote(province) + ",\"sex\":" + JSONObject.quote(sex) + ",\"schooltype\":" + JSONObject.quote(schooltype)
                + ",\"schoolid\":" + JSONObject.quote(schoolid) + ",\"major\":" + JSONObject.quote(major) + "}";

        // 发送
        Response resp = NetUtil.sendMessageJson(context, "StudentInfoComplete", paramJson);
        // Sent through sendMessageJson under the fixed service code "StudentInfoComplete" rather
        // than a request path.
        return resp;
    }

    /**
     * 获取公共信息服务
     *
     * @param context
     * @return
     */
    public static Response getCommon(Context context, String serviceCode, String paramJson) {
        // 发送
        Response resp = NetUtil.sendMessageJson(context, serviceCode, paramJson);
        // getCommon, getAdList and doFunct have the same body: the caller's service code and JSON
        // go to sendMessageJson, and only the method name differs.
        return resp;
    }

    /**
     * 获取广告信息服务
     *
     * @param context
     * @return
     */
    public static Response getAdList(Context context, String serviceCode, String paramJson) {
        // 发送
        Response resp = NetUtil.sendMessageJson(context, serviceCode, paramJson);
        return resp;
    }

    /**
     * 服务功能
     *
     * @param context 上下文
     * @return
     */
    public static Response doFunct(Context context, String serviceCode, String paramJson) {
        // 发送
        Response resp = NetUtil.sendMessageJson(context, serviceCode, paramJson);
        return resp;
    }

}
