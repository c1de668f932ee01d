/*
 * Tests NetUtil's HTTP calls and its network check against local servers. A port freed right after
 * binding and a server that answers plain "ok" both give respcode "100001". An echo server that
 * returns the UTF-8 request body as JSON data shows that Chinese text makes the round trip whole.
 * The same server records the User-Agent and answers the file-sending call with a message. A
 * device with no mobile network info and connected wifi is reported as NETWORK_STATUS_WIFI.
 */
package com.liu.tongtonger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.liu.tongtonger.util.NetUtil;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class NetUtilTest {

    /**
     * Points the shared base URL at the port, then posts "{}" to /login and returns only the
     * respcode.
     */
    private static String answer(int port) {
        NetUtil.url = "http://127.0.0.1:" + port;
        return NetUtil.sendMessageJsonPair(RuntimeEnvironment.getApplication(), "/login", "{}").respcode;
    }

    @Test
    public void failsWhenTheServerIsGoneOrAnswersNoJson() throws Exception {
        int closed;
        // Port 0 lets the system pick a free port; closing the socket leaves nothing listening
        // there, so the connection fails.
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        assertEquals("100001", answer(closed));
        HttpServer plain = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        AtomicBoolean asked = new AtomicBoolean();
        plain.createContext("/", exchange -> {
            asked.set(true);
            // The length 2 matches the two bytes of "ok".
            exchange.sendResponseHeaders(200, 2);
            exchange.getResponseBody().write("ok".getBytes());
            exchange.close();
        });
        plain.start();
        try {
            assertEquals("100001", answer(plain.getAddress().getPort()));
            // Shows that the request reached the server, so the failure code comes from the
            // non-JSON answer and not from a failed connection.
            assertTrue(asked.get());
        } finally {
            plain.stop(0);
        }
    }

    @Test
    public void chineseTextGoesOutAndComesBackWhole() throws Exception {
        // Copy-on-write because the server's handler thread adds to the list while the test thread
        // reads it.
        List<String> agents = new CopyOnWriteArrayList<>();
        HttpServer echo = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        echo.createContext("/", exchange -> {
            agents.add(exchange.getRequestHeaders().getFirst("User-Agent"));
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            // JSONObject.quote escapes the body into a JSON string, so data gives back the exact
            // text that was sent.
            byte[] answer = ("{\"respcode\": \"100000\", \"respmsg\": \"收到了\", \"data\": "
                    + JSONObject.quote(body) + "}").getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
            // The length is a byte count: "收到了" is 3 characters but 9 UTF-8 bytes.
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        echo.start();
        NetUtil.url = "http://127.0.0.1:" + echo.getAddress().getPort();
        Context context = RuntimeEnvironment.getApplication();
        try {
            assertEquals("{\"name\": \"李师傅\"}", NetUtil.sendMessageJson(context, "/info", "{\"name\": \"李师傅\"}").data);
            // The client that NetUtil configures, with its timeouts and proxy, sends it.
            assertTrue(agents.get(0).contains("Firefox"));
            // An empty file list still gets the same JSON answer, here read through respmsg.
            assertEquals("收到了", NetUtil.sendMessageFiles(context, "/images", "{}", List.of()).respmsg);
        } finally {
            echo.stop(0);
        }
    }

    @Test
    public void aDeviceWithoutMobileRadioIsOnWifi() {
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = context.getSystemService(ConnectivityManager.class);
        // No info for the mobile type acts like a device without a mobile radio.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals(NetUtil.NETWORK_STATUS_WIFI, NetUtil.checkNetStatus(context));
    }
}
