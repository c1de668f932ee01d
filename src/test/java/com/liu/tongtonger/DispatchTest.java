/*
 * Runs MainActivity's dispatch flow against the back-end. Going online with a GPS fix lists the
 * waiting orders. Grabbing one row twice gives a success answer, then an already-taken answer, and
 * the row is removed. Going offline shows the introduction again. Other tests check that going
 * online without a location only shows a toast, and that pressing online twice and then destroying
 * the screen leaves no extra Timer threads. main() sets the location and the notification sound,
 * then signs in before starting the screen.
 */
package com.liu.tongtonger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.database.DataSetObserver;
import android.location.Location;
import android.location.LocationManager;
import android.media.RingtoneManager;
import android.view.View;
import android.widget.ListView;

import com.liu.tongtonger.activity.MainActivity;
import com.liu.tongtonger.util.PreferenceUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.stream.Collectors;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

public class DispatchTest extends AppTestBase {

    private ActivityController<MainActivity> main(Location location) {
        // A null location leaves no last-known GPS fix, which the no-location test relies on.
        shadowOf(app.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
        // Gives the default notification sound a 500 ms entry so Robolectric's media player can
        // prepare it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, RingtoneManager.getDefaultUri(
                RingtoneManager.TYPE_NOTIFICATION)), new ShadowMediaPlayer.MediaInfo(500, 0));
        signIn();
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /** The messages of the answer dialogs shown so far, oldest first. */
    private static List<String> answers() {
        // getShownDialogs keeps every dialog shown in this test, so earlier answers stay in the
        // list and the count only grows.
        return ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof AlertDialog)
                .map(d -> shadowOf((AlertDialog) d).getMessage().toString()).collect(Collectors.toList());
    }

    /** Up to 30 s: a socket's first exchange can wait ~21 s for its polling-to-websocket upgrade. */
    private static void waitForSocket(Callable<Boolean> condition) throws Exception {
        // Up to three waitUntil rounds of about 10 s each; the third failure is rethrown.
        for (int i = 1; ; i++) {
            try {
                waitUntil(condition);
                return;
            } catch (AssertionError e) {
                if (i == 3) throw e;
            }
        }
    }

    private static List<String> rows(ListView list) {
        List<String> ids = new ArrayList<>();
        // Starts at 1 to skip the header at position 0; the adapter's count includes it.
        for (int i = 1; i < list.getAdapter().getCount(); i++) {
            ids.add(((JSONObject) list.getItemAtPosition(i)).optString("orderid"));
        }
        return ids;
    }

    @Test
    public void goesOnlineListsGrabsAndGoesOffline() throws Exception {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(28.19);
        fix.setLongitude(112.97);
        ActivityController<MainActivity> controller = main(fix);
        MainActivity main = controller.get();
        ListView list = main.findViewById(R.id.list_orders);
        // Waits until the server has recorded a place for the courier over the socket, before
        // going online.
        waitForSocket(() -> server.place(COURIER) != null);
        click(main, R.id.btn_online);
        // Four children means the header plus the three waiting orders "1", "2" and "3".
        waitUntil(() -> list.getChildCount() == 4);
        assertTrue(server.isOnline(COURIER));
        assertEquals(View.VISIBLE, main.findViewById(R.id.layout_orders).getVisibility());
        List<String> waiting = rows(list), atAnswer = new ArrayList<>();
        assertEquals(Set.of("1", "2", "3"), new HashSet<>(waiting));
        // The rows as the grab's answer shows: a periodic refresh from the server may follow it.
        list.getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                if (answers().size() == 1) {
                    atAnswer.clear();
                    atAnswer.addAll(rows(list));
                }
            }
        });
        // Child 1 is the first data row; its status text acts as that row's grab button.
        View grab = list.getChildAt(1).findViewById(R.id.txt_status);
        grab.performClick();
        // The second click on the same row asks for an order that is already taken, so it gets the
        // second answer.
        grab.performClick();
        waitUntil(() -> answers().size() == 2);
        assertEquals(List.of("抢单成功", "订单已被抢"), answers());
        // Removes the grabbed order, the first data row, so the remaining ids must match both the
        // rows at answer time and the rows now.
        String id = waiting.remove(0);
        assertEquals(waiting, atAnswer);
        assertEquals(waiting, rows(list));
        // A grabbed order has state "2" and the grabbing courier's phone in kmobile.
        assertEquals("2", server.order(id).getString("orderstate"));
        assertEquals(COURIER, server.order(id).getString("kmobile"));
        click(main, R.id.btn_offline);
        waitUntil(() -> main.findViewById(R.id.layout_introduce).getVisibility() == View.VISIBLE);
        assertFalse(server.isOnline(COURIER));
        controller.destroy();
    }

    @Test
    public void withoutLocationGoingOnlineGivesTheLocationToast() throws Exception {
        ActivityController<MainActivity> controller = main(null);
        click(controller.get(), R.id.btn_online);
        assertEquals("定位信息出错，请点击上线重试", ShadowToast.getTextOfLatestToast());
        assertFalse(server.isOnline(COURIER));
        controller.destroy();
    }

    private static long timerThreads() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-")).count();
    }

    @Test
    public void goingOnlineTwiceLeavesNoPollingAfterClose() throws Exception {
        // Baseline count of Timer threads; the test passes once the count is back at or below it.
        long timers = timerThreads();
        shadowOf(app.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER,
                new Location(LocationManager.GPS_PROVIDER));
        // Login data written directly instead of through signIn.
        PreferenceUtils.saveLoginData(app, "{\"mobile\": \"13900000099\", \"kuserstate\": \"1\"}");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        click(controller.get(), R.id.btn_online);
        click(controller.get(), R.id.btn_online);
        controller.destroy();
        waitUntil(() -> timerThreads() <= timers);
    }
}
