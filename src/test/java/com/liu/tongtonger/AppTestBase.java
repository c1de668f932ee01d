/*
 * Base class for the Robolectric tests. One BackendServer is started before each test class and
 * stopped after it. Before every test, the app's HTTP and socket addresses are pointed at that
 * server and the application is captured. Helpers sign in by saving the server's seeded courier as
 * login data, run the main looper until a condition holds, catch the next started activity, and
 * type into, read or click views by id.
 */
package com.liu.tongtonger;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.liu.tongtonger.agent.SocketConstant;
import com.liu.tongtonger.backend.BackendServer;
import com.liu.tongtonger.util.NetUtil;
import com.liu.tongtonger.util.PreferenceUtils;

import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** Runs the app against one back-end replacement per test class, on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /**
     * The phone number of the courier that the server seeds; signIn and the dispatch tests use it.
     */
    protected static final String COURIER = "13800000001";
    protected static BackendServer server;
    protected Application app;

    @BeforeClass
    public static void startServer() {
        server = BackendServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void pointAppAtServer() {
        // These are static fields that other tests (NetUtilTest sets NetUtil.url) can change, so
        // they are set again before every test.
        NetUtil.url = server.httpUrl();
        SocketConstant.CHAT_SERVER_URL = server.socketUrl();
        app = RuntimeEnvironment.getApplication();
    }

    /** Saves the seeded courier as the login data, as a sign-in would. */
    protected void signIn() {
        // Login data is stored as the courier's JSON text.
        PreferenceUtils.saveLoginData(app, server.courier(COURIER).toString());
    }

    /** Runs the main looper until the condition holds; background tasks and sockets answer meanwhile. */
    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        // At most 500 rounds with a 20 ms sleep each, so about 10 s plus looper time before the
        // test fails.
        for (int i = 0; i < 500; i++) {
            // Idling runs the callbacks posted to the main thread, such as async results, before
            // the condition is checked.
            ShadowLooper.idleMainLooper();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("condition not reached");
    }

    /** The next activity that the given one starts, waiting for it. */
    public static Intent nextStarted(final Activity activity) throws Exception {
        final Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so the lambda stores the first
        // non-null one in the array, which a lambda can assign to.
        waitUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertNotNull(next[0]);
        return next[0];
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        // performClick runs the listener at once; work it starts in the background still needs
        // waitUntil.
        view.performClick();
    }

    protected JSONObject loginData() throws Exception {
        return new JSONObject(PreferenceUtils.getLoginData(app));
    }
}
