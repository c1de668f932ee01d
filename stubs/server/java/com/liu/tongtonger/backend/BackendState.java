// Stand-in for the app's back-end server, used by the start and the tests: the in-memory state
// (seeded from backend-seed.json) and what each HTTP path and socket event does to it.
package com.liu.tongtonger.backend;

import java.util.*;

import org.json.*;

final class BackendState {
    static final String OK = "100000", FAIL = "100001", OTHER = "100002";
    private static final String[] IMAGE = {null, "headurl", "frontcardurl", "bedcardurl", "curphotourl"};

    /** A missing or bad value (or unknown courier/order); answered with "100001" and its message. */
    static final class Bad extends RuntimeException {
        Bad(String msg) { super(msg); }
    }

    private final String baseUrl;
    private final JSONArray provinces, companies;
    private final Map<String, JSONObject> couriers = new LinkedHashMap<>(), orders = new LinkedHashMap<>(),
            places = new HashMap<>();
    private final Map<String, JSONArray> parcels = new HashMap<>(), cities = new HashMap<>(), districts = new HashMap<>();
    private final Map<String, UUID> online = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private int lastOrder, lastFile;

    BackendState(JSONObject seed, String baseUrl) throws JSONException {
        this.baseUrl = baseUrl;
        provinces = seed.getJSONArray("provinces");
        companies = seed.getJSONArray("companies");
        for (int i = 0; i < provinces.length(); i++) {
            JSONArray cs = provinces.getJSONObject(i).getJSONArray("cities");
            cities.put(provinces.getJSONObject(i).getString("commonid"), cs);
            for (int j = 0; j < cs.length(); j++)
                districts.put(cs.getJSONObject(j).getString("commonid"), cs.getJSONObject(j).getJSONArray("districts"));
        }
        JSONArray cs = seed.getJSONArray("couriers"), os = seed.getJSONArray("orders");
        for (int i = 0; i < cs.length(); i++) {
            JSONObject c = cs.getJSONObject(i);
            couriers.put(c.getString("mobile"), c.put("kuserstate", complete(c) ? "1" : "0"));
        }
        for (int i = 0; i < os.length(); i++) {
            JSONObject o = os.getJSONObject(i);
            Object ps = o.remove("parcels");
            orders.put(o.getString("orderid"), o);
            parcels.put(o.getString("orderid"), ps == null ? new JSONArray() : (JSONArray) ps);
            lastOrder = Math.max(lastOrder, Integer.parseInt(o.getString("orderid")));
        }
    }

    static JSONObject answer(String code, String msg, Object data) {
        try {
            return new JSONObject().put("respcode", code).put("respmsg", msg).put("data", data);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    static JSONObject copy(JSONObject o) {
        try {
            return o == null ? null : new JSONObject(o.toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String req(JSONObject p, String key) {
        String v = p.isNull(key) ? "" : String.valueOf(p.opt(key)).trim();
        if (v.isEmpty()) throw new Bad("缺少参数" + key);
        return v;
    }

    private static boolean complete(JSONObject c) {
        for (String k : new String[] {"usernick", "cardno", "expressarea", "expresscompany"})
            if (c.optString(k).isEmpty()) return false;
        return true;
    }

    private JSONObject courierOf(String mobile) { return found(couriers.get(mobile), "快递员不存在"); }

    private JSONObject orderOf(String orderid) { return found(orders.get(orderid), "订单不存在"); }

    private static <T> T found(T value, String msg) {
        if (value == null) throw new Bad(msg);
        return value;
    }

    /** Answers one HTTP path given its paramstr JSON (empty without a body); null for an unknown path. */
    synchronized JSONObject call(String path, JSONObject p) throws JSONException {
        switch (path) {
            case "/user/userLogin.do": {
                String mobile = req(p, "mobile");
                if (!mobile.matches("\\d{1,20}")) throw new Bad("手机号码有误");
                if (!couriers.containsKey(mobile)) {
                    JSONObject c = new JSONObject().put("mobile", mobile).put("kuserstate", "0");
                    for (String k : "usernick cardno frontcardurl bedcardurl expresscompany expressarea city curphotourl headurl".split(" "))
                        c.put(k, "");
                    couriers.put(mobile, c);
                }
                return answer(OK, "登录成功", copy(couriers.get(mobile)));
            }
            case "/user/updateKUser.do": {
                JSONObject c = courierOf(req(p, "mobile"));
                for (String k : new String[] {"usernick", "cardno", "city", "expressarea", "expresscompany"})
                    if (!p.isNull(k)) c.put(k, p.getString(k).trim());
                return answer(OK, "资料提交成功", copy(c.put("kuserstate", complete(c) ? "1" : "0")));
            }
            case "/user/getProvice.do":
                return answer(OK, "查询成功", level(provinces));
            case "/user/getCity.do":
                return answer(OK, "查询成功", level(cities.get(req(p, "id"))));
            case "/user/getDistrict.do":
                return answer(OK, "查询成功", level(districts.get(req(p, "id"))));
            case "/order/getExpressCompany.do":
                return answer(OK, "查询成功", new JSONArray(companies.toString()));
            case "/order/getKuserOrderList.do":
                return orderList(p);
            case "/order/getOrderExpressCode.do":
                return answer(OK, "查询成功", new JSONArray(found(parcels.get(req(p, "orderid")), "订单不存在").toString()));
            case "/order/addExpresscode.do":
                return addParcels(p);
            case "/order/kConfirmOrder.do": {
                JSONObject o = orderOf(req(p, "orderid"));
                if (p.has("ordercode") && !p.optString("ordercode").equals(o.getString("ordercode"))) throw new Bad("订单编号不符");
                if (!o.getString("orderstate").equals("2")) throw new Bad("订单不是待收件状态");
                String money = req(p, "money");
                if (!money.matches("\\d+(\\.\\d+)?")) throw new Bad("价格格式有误");
                return answer(OK, "收件成功", copy(o.put("money", money).put("orderstate", "3")));
            }
            case "/order/addOrder.do": {
                JSONObject o = new JSONObject().put("sendaddress", req(p, "sendaddress"))
                        .put("acceptaddress", req(p, "acceptaddress")).put("mobile", req(p, "mobile"));
                Date now = new Date();
                String id = String.valueOf(++lastOrder);
                o.put("orderid", id).put("ordercode", String.format("TT%tY%<tm%<td%04d", now, lastOrder))
                        .put("ordertime", String.format("%tF %<tT", now)).put("orderstate", "1")
                        .put("kmobile", "").put("money", "").put("couponmoney", "");
                orders.put(id, o);
                parcels.put(id, new JSONArray());
                return answer(OK, "下单成功", copy(o));
            }
            default:
                return null;
        }
    }

    /** The entries as {"commonid","commonstr"} (without their child lists). */
    private static JSONArray level(JSONArray list) throws JSONException {
        JSONArray out = new JSONArray();
        found(list, "地区不存在");
        for (int i = 0; i < list.length(); i++)
            out.put(new JSONObject().put("commonid", list.getJSONObject(i).getString("commonid"))
                    .put("commonstr", list.getJSONObject(i).getString("commonstr")));
        return out;
    }

    /** type 1 = state 2, type 2 = states 3 and 6, type 3 = states 4 and 5; newest first, pagenum from 1. */
    private JSONObject orderList(JSONObject p) throws JSONException {
        JSONObject data = p.opt("data") instanceof JSONObject ? p.getJSONObject("data") : new JSONObject(req(p, "data"));
        String kmobile = courierOf(req(data, "kmobile")).optString("mobile"), type = req(data, "type");
        String states = type.equals("1") ? "2" : type.equals("2") ? "36" : type.equals("3") ? "45" : null;
        if (states == null) throw new Bad("参数错误type");
        int size = p.optInt("pagesize", 10), num = p.optInt("pagenum", 1);
        if (size < 1 || num < 1) throw new Bad("参数错误pagesize/pagenum");
        List<JSONObject> mine = new ArrayList<>();
        for (JSONObject o : orders.values())
            if (o.getString("kmobile").equals(kmobile) && states.contains(o.getString("orderstate"))) mine.add(0, o);
        JSONArray rows = new JSONArray();
        for (long i = (num - 1L) * size; i < Math.min(mine.size(), (long) num * size); i++) rows.put(copy(mine.get((int) i)));
        return answer(OK, "查询成功", new JSONObject().put("rows", rows).put("total", mine.size()));
    }

    /** Adds the codes not on the order yet; data = all the order's parcels. */
    private JSONObject addParcels(JSONObject p) throws JSONException {
        JSONArray in = p.optJSONArray("data"), have = found(parcels.get(req(p, "orderid")), "订单不存在");
        if (in == null || in.length() == 0) throw new Bad("缺少参数data");
        Set<String> codes = new LinkedHashSet<>();
        for (int i = 0; i < in.length(); i++) {
            if (in.optJSONObject(i) == null) throw new Bad("参数错误data");
            codes.add(req(in.getJSONObject(i), "expresscode"));
        }
        for (int i = 0; i < have.length(); i++) codes.remove(have.getJSONObject(i).getString("expresscode"));
        for (String code : codes) have.put(new JSONObject().put("expresscode", code));
        return answer(OK, "单号添加成功", new JSONArray(have.toString()));
    }

    /** Stores an uploaded image and saves its path on the courier; data = the path. */
    synchronized JSONObject upload(String imgtype, String mobile, byte[] file) throws JSONException {
        int t = imgtype != null && imgtype.trim().matches("[1-4]") ? Integer.parseInt(imgtype.trim()) : 0;
        if (t == 0) throw new Bad("参数错误imgtype");
        JSONObject c = courierOf(mobile == null ? "" : mobile.trim());
        found(file, "缺少文件file1");
        String path = "/upload/" + (++lastFile) + ".png";
        files.put(path, file);
        c.put(IMAGE[t], t == 1 ? baseUrl + path : path);
        return answer(OK, "上传成功", path);
    }

    synchronized byte[] file(String path) { return files.get(path); }

    // ---- socket events ----

    /** OnlineEvent (client != null) or KuserPosEvent: records the courier's place {"lng","lat","city"}. */
    synchronized JSONObject moveTo(JSONObject p, UUID client) throws JSONException {
        String kmobile = courierOf(req(p, "kmobile")).optString("mobile");
        JSONObject place = places.computeIfAbsent(kmobile, k -> new JSONObject());
        place.put("lng", p.optString("lng")).put("lat", p.optString("lat")).put("city", p.optString("city", place.optString("city")));
        if (client != null) online.put(kmobile, client);
        return answer(OK, "上线成功", "");
    }

    synchronized JSONObject goOffline(JSONObject p) {
        online.remove(courierOf(req(p, "kmobile")).optString("mobile"));
        return answer(OK, "下线成功", "");
    }

    synchronized void dropClient(UUID client) { online.values().removeIf(client::equals); }

    synchronized List<UUID> onlineClients() { return new ArrayList<>(online.values()); }

    /** The waiting orders, each also carrying its receiving address under "recaddress". */
    synchronized JSONArray waiting() throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject o : orders.values())
            if (o.getString("orderstate").equals("1")) out.put(copy(o).put("recaddress", o.getString("acceptaddress")));
        return out;
    }

    synchronized JSONObject getOrders(JSONObject p) throws JSONException {
        courierOf(req(p, "kmobile"));
        return answer(OK, "获取订单成功", waiting());
    }

    synchronized JSONObject grab(JSONObject p) throws JSONException {
        String id = p.optString("orderid").trim(), kmobile = p.optString("kmobile").trim();
        JSONObject data = new JSONObject().put("orderid", id), o = orders.get(id);
        if (!couriers.containsKey(kmobile)) return answer(FAIL, "快递员不存在", data);
        if (o == null || o.getString("orderstate").equals("0")) return answer(FAIL, "订单不存在", data);
        if (!o.getString("orderstate").equals("1")) return answer(OTHER, "订单已被抢", data);
        o.put("kmobile", kmobile).put("orderstate", "2");
        return answer(OK, "抢单成功", data);
    }

    // ---- views for tests ----

    synchronized JSONObject order(String orderid) { return copy(orders.get(orderid)); }

    synchronized JSONObject courier(String mobile) { return copy(couriers.get(mobile)); }

    synchronized boolean isOnline(String mobile) { return online.containsKey(mobile); }

    synchronized JSONObject place(String mobile) { return copy(places.get(mobile)); }
}
