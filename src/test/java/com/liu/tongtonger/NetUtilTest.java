package com.liu.tongtonger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.liu.tongtonger.util.NetUtil;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NetUtilTest {

    private static String answer(int port) {
        NetUtil.url = "http://127.0.0.1:" + port;
        return NetUtil.sendMessageJsonPair(RuntimeEnvironment.getApplication(), "/login", "{}").respcode;
    }

    @Test
    public void failsWhenTheServerIsGoneOrAnswersNoJson() throws Exception {
        int closed;
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        assertEquals("100001", answer(closed));
        HttpServer plain = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        AtomicBoolean asked = new AtomicBoolean();
        plain.createContext("/", exchange -> {
            asked.set(true);
            exchange.sendResponseHeaders(200, 2);
            exchange.getResponseBody().write("ok".getBytes());
            exchange.close();
        });
        plain.start();
        try {
            assertEquals("100001", answer(plain.getAddress().getPort()));
            assertTrue(asked.get());
        } finally {
            plain.stop(0);
        }
    }
}
