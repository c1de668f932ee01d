// Stand-in for the app's back-end server, used by the start and the tests: serves the HTTP API
// under /tongtong and the Socket.IO events on free ports of 127.0.0.1, over fresh in-memory state
// seeded from backend-seed.json (BackendState holds the state and the rules).
package com.liu.tongtonger.backend;

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIOServer;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.util.*;

import org.json.JSONException;
import org.json.JSONObject;

import static com.liu.tongtonger.backend.BackendState.*;

public final class BackendServer {
    private static final String CONTEXT = "/tongtong";
    private final HttpServer http;
    private final SocketIOServer io;
    private final int socketPort;
    private final BackendState state;

    /** Starts both servers on free ports of 127.0.0.1 with fresh state from backend-seed.json. */
    public static BackendServer start() {
        try {
            return new BackendServer();
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("back-end stand-in did not start", e);
        }
    }

    private BackendServer() throws IOException, JSONException {
        InetAddress local = InetAddress.getByName("127.0.0.1");
        http = HttpServer.create(new InetSocketAddress(local, 0), 0);
        try (InputStream in = BackendServer.class.getResourceAsStream("/backend-seed.json")) {
            if (in == null) throw new IOException("backend-seed.json is not on the class path");
            state = new BackendState(new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)), httpUrl());
        }
        http.createContext(CONTEXT, this::handle);
        try (ServerSocket probe = new ServerSocket(0, 0, local)) {
            socketPort = probe.getLocalPort();
        }
        Configuration cfg = new Configuration();
        cfg.setHostname("127.0.0.1");
        cfg.setPort(socketPort);
        io = new SocketIOServer(cfg);
        on("OnlineEvent", "OnlineResultEvent", 200000, "", (c, p) -> state.moveTo(p, c.getSessionId()));
        on("GetOrderEvent", "PushOrderEvent", 200003, "[]", (c, p) -> state.getOrders(p));
        on("GrabOrderEvent", "GrabOrderResultEvent", 200001, "{\"orderid\":\"\"}", (c, p) -> state.grab(p));
        on("OfflineEvent", "OfflineResultEvent", 200002, "", (c, p) -> state.goOffline(p));
        on("KuserPosEvent", null, 0, null, (c, p) -> state.moveTo(p, null));
        io.addDisconnectListener(c -> state.dropClient(c.getSessionId()));
        http.start();
        io.start();
    }

    /** For NetUtil.url: "http://127.0.0.1:PORT/tongtong". */
    public String httpUrl() { return "http://127.0.0.1:" + http.getAddress().getPort() + CONTEXT; }

    /** For SocketConstant.CHAT_SERVER_URL: "http://127.0.0.1:PORT". */
    public String socketUrl() { return "http://127.0.0.1:" + socketPort; }

    /** Stops both servers (the Socket.IO one takes about two seconds). */
    public void stop() {
        http.stop(0);
        io.stop();
    }

    /** A copy of the order with that id, or null. */
    public JSONObject order(String orderid) { return state.order(orderid); }

    /** A copy of the courier with that mobile, or null. */
    public JSONObject courier(String mobile) { return state.courier(mobile); }

    /** Whether the courier is online: OnlineEvent seen, and no OfflineEvent or disconnect since. */
    public boolean isOnline(String mobile) { return state.isOnline(mobile); }

    /** The courier's last place {"lng","lat","city"} from OnlineEvent/KuserPosEvent, or null. */
    public JSONObject place(String mobile) { return state.place(mobile); }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        try (ex) {
            String path = ex.getRequestURI().getPath().substring(CONTEXT.length());
            byte[] body = ex.getRequestBody().readAllBytes();
            if ("GET".equals(ex.getRequestMethod()) && path.startsWith("/upload/")) {
                byte[] file = state.file(path);
                send(ex, file == null ? 404 : 200, "image/png", file == null ? new byte[0] : file);
                return;
            }
            int status = 200;
            JSONObject ans;
            try {
                if (path.equals("/servlet/uploadServlet")) {
                    Map<String, String> q = pairs(ex.getRequestURI().getRawQuery());
                    ans = state.upload(q.get("imgtype"), q.get("mobile"),
                            filePart(ex.getRequestHeaders().getFirst("Content-Type"), body));
                } else {
                    String json = pairs(new String(body, StandardCharsets.UTF_8)).get("paramstr");
                    ans = state.call(path, new JSONObject(json == null || json.isBlank() ? "{}" : json));
                    if (ans == null) {
                        status = 404;
                        ans = answer(FAIL, "接口不存在", "");
                    } else if (path.equals("/order/addOrder.do") && OK.equals(ans.getString("respcode"))) {
                        pushWaiting();
                    }
                }
            } catch (JSONException | RuntimeException e) {
                ans = failure(e, "");
            }
            send(ex, status, "application/json;charset=UTF-8", ans.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) ex.getResponseBody().write(bytes);
    }

    /** Name/value pairs of a query string or form body; empty pieces (the "&&") are skipped. */
    private static Map<String, String> pairs(String raw) {
        Map<String, String> out = new HashMap<>();
        for (String piece : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = piece.split("=", 2);
            if (!piece.isEmpty())
                out.putIfAbsent(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                        kv.length < 2 ? "" : URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
        }
        return out;
    }

    /** The bytes of multipart part "file1", or null when there is none. */
    private static byte[] filePart(String contentType, byte[] body) {
        int at = contentType == null ? -1 : contentType.toLowerCase().indexOf("boundary=");
        if (at < 0) return null;
        String delim = "\r\n--" + contentType.substring(at + 9).split(";")[0].trim().replace("\"", "");
        // One char per byte; the leading CRLF gives the first delimiter the same shape as the others.
        String text = "\r\n" + new String(body, StandardCharsets.ISO_8859_1);
        for (int pos = text.indexOf(delim); pos >= 0 && !text.startsWith("--", pos + delim.length()); ) {
            int data = text.indexOf("\r\n\r\n", pos + delim.length()) + 4, end = text.indexOf(delim, data);
            if (data < 4 || end < 0) return null;
            if (text.substring(pos, data).replace(" ", "").toLowerCase().contains("name=\"file1\""))
                return Arrays.copyOfRange(body, data - 2, end - 2);
            pos = end;
        }
        return null;
    }

    /** The "100001" answer for a bad request (Bad, JSONException) or a fault (anything else, printed). */
    private static JSONObject failure(Exception e, Object data) {
        if (e instanceof Bad) return answer(FAIL, e.getMessage(), data);
        if (e instanceof JSONException) return answer(FAIL, "参数格式有误", data);
        e.printStackTrace();
        return answer(FAIL, "服务器错误", data);
    }

    // ---- Socket.IO ----

    private interface Op { JSONObject apply(SocketIOClient client, JSONObject params) throws JSONException; }

    /** Handles one event (a JSON text) and answers resultEvent, if any, with eventText. */
    private void on(String event, String resultEvent, int eventType, String failData, Op op) {
        io.addEventListener(event, String.class, (client, text, ack) -> {
            JSONObject ans;
            try {
                ans = op.apply(client, new JSONObject(text == null ? "" : text));
            } catch (JSONException | RuntimeException e) {
                ans = failure(e, failData);
            }
            if (resultEvent != null) client.sendEvent(resultEvent, eventText(eventType, ans));
        });
    }

    /** {"eventtype","respcode","respmsg","data"} as JSON text, with data itself turned into JSON text. */
    private static String eventText(int eventType, JSONObject ans) {
        try {
            return ans.put("eventtype", eventType).put("data", String.valueOf(ans.get("data"))).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Sends PushOrderEvent with the current waiting orders to every online courier. */
    private void pushWaiting() throws JSONException {
        String text = eventText(200003, answer(OK, "有新订单", state.waiting()));
        for (UUID id : state.onlineClients()) {
            SocketIOClient client = io.getClient(id);
            if (client != null) client.sendEvent("PushOrderEvent", text);
        }
    }
}
