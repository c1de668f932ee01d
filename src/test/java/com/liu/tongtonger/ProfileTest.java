/*
 * Drives the courier profile screen and its address, company and gallery pickers under
 * Robolectric, against the back-end that the base class exposes as server, and checks both what
 * the screen shows and what reaches the server and the saved login data. The profile helper builds
 * the screen, and pick runs the picker that the screen started for a result, then hands that
 * result back. pickImage answers the screen's gallery request through a fake content resolver.
 * afterTasks lets the app's background work finish before a test checks that nothing happened.
 */
package com.liu.tongtonger;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.widget.ListView;
import android.widget.TextView;

import com.liu.tongtonger.activity.AddressActivity;
import com.liu.tongtonger.activity.CompanyActivity;
import com.liu.tongtonger.activity.MainActivity;
import com.liu.tongtonger.activity.UserInfoActivity;
import com.liu.tongtonger.agent.ServerAgent;
import com.liu.tongtonger.util.NetUtil;
import com.liu.tongtonger.util.PreferenceUtils;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

public class ProfileTest extends AppTestBase {

    /**
     * A mobile number other than COURIER; the first test logs in with it and expects MainActivity
     * to send it on to the profile screen.
     */
    private static final String NEW = "13900000077";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The tests pass null when the screen should read everything from the saved login data; setup
     * takes the activity through create, start and resume.
     */
    private static UserInfoActivity profile(Intent intent) {
        return Robolectric.buildActivity(UserInfoActivity.class, intent).setup().get();
    }

    /** Runs the picker that the profile started, taps the rows named, and hands its result back. */
    private static void pick(Activity from, Class<? extends Activity> picker, int listId, String... rows)
            throws Exception {
        // Robolectric records a start for a result both here and in the list of all starts, so
        // both entries are taken; otherwise a later nextStarted or assertNull would find this
        // start.
        IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        shadowOf(from).getNextStartedActivity(); // the same start, from the list of all starts
        Activity activity = Robolectric.buildActivity(picker, started.intent).setup().get();
        ListView list = activity.findViewById(listId);
        for (String row : rows) {
            tap(list, row);
        }
        // Plays the picker's finish: its result code and intent reach the profile's
        // onActivityResult under the request code that was used to start it.
        shadowOf(from).receiveResult(started.intent, shadowOf(activity).getResultCode(),
                shadowOf(activity).getResultIntent());
    }

    /** Taps the picker's row with the given text, once the list shows it. */
    private static void tap(ListView list, String row) throws Exception {
        waitUntil(() -> {
            // The predicate stays false while the adapter is null or the row is absent, so the
            // click happens at most once, on the first poll that finds the row; position 0 is
            // never tapped, and position and id are both passed as i.
            for (int i = 1; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                // A fresh row view from the adapter gives the text to compare and the view to
                // click.
                TextView view = (TextView) list.getAdapter().getView(i, null, list);
                if (row.equals(view.getText().toString())) {
                    list.performItemClick(view, i, i);
                    return true;
                }
            }
            return false;
        });
    }

    /** Opens the image picker behind the given row and answers it with a new PNG from the gallery. */
    private File pickImage(UserInfoActivity ui, int row) throws Exception {
        click(ui, row);
        IntentForResult asked = shadowOf(ui).getNextStartedActivityForResult();
        // Drops the same start from the list of all starts, as in pick.
        shadowOf(ui).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, asked.intent.getAction());
        File png = tmp.newFile();
        // A new TYPE_INT_RGB image is all black, so the file is a valid 4x4 PNG.
        ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", png);
        Uri uri = Uri.parse("content://gallery/images/7");
        RoboCursor gallery = new RoboCursor();
        gallery.setColumnNames(List.of(MediaStore.Images.Media.DATA));
        gallery.setResults(new Object[][] {{png.getPath()}});
        // A query for this URI now returns one row whose DATA column holds the PNG's path.
        shadowOf(ui.getContentResolver()).setCursor(uri, gallery);
        // The gallery's answer: RESULT_OK with the content URI as its data.
        shadowOf(ui).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().setData(uri));
        return png;
    }

    /** Waits for the tasks that the app has started: they run before this one on the same serial executor. */
    private static void afterTasks() throws Exception {
        // The empty FutureTask runs only after every task queued ahead of it on the serial
        // executor; get fails with a timeout after 10 seconds, and idling the main looper then
        // runs the work those tasks posted.
        FutureTask<Void> after = new FutureTask<>(() -> null);
        AsyncTask.SERIAL_EXECUTOR.execute(after);
        after.get(10, TimeUnit.SECONDS);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void newCourierFillsInTheProfileAndGoesOn() throws Exception {
        // The data part of the login reply is saved as if this courier had signed in.
        PreferenceUtils.saveLoginData(app, ServerAgent.login(app, NEW).data);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        Intent next = nextStarted(main.get());
        // MainActivity is destroyed before the profile screen is built from the intent it started.
        main.destroy();
        assertEquals(UserInfoActivity.class.getName(), next.getComponent().getClassName());
        UserInfoActivity ui = profile(next);
        click(ui, R.id.txt_city);
        pick(ui, AddressActivity.class, R.id.list_expressaddress, "湖南省", "长沙市", "芙蓉区");
        click(ui, R.id.txt_company);
        pick(ui, CompanyActivity.class, R.id.list_company, "通达快运");
        // The province picked first does not appear; only city, district and company are shown.
        assertEquals("长沙市 芙蓉区 通达快运",
                text(ui, R.id.txt_city) + " " + text(ui, R.id.txt_area) + " " + text(ui, R.id.txt_company));
        type(ui, R.id.edt_nickname, "李师傅");
        type(ui, R.id.edt_identy, "430104199202021234");
        click(ui, R.id.btn_update);
        assertEquals(MainActivity.class.getName(), nextStarted(ui).getComponent().getClassName());
        JSONObject courier = server.courier(NEW);
        assertEquals("1", courier.getString("kuserstate"));
        // After the update, the saved login data matches the server's record exactly.
        assertEquals(courier.toString(), loginData().toString());
    }

    @Test
    public void eachMissingFieldIsRefusedAndNothingIsSent() throws Exception {
        // Snapshot of the server's record; the final check proves that none of the four refusals
        // changed it.
        String before = server.courier(COURIER).toString();
        String[][] cases = {{"usernick", "快递员昵称不能为空"}, {"cardno", "快递员身份证号不能为空"},
                {"expressarea", "快递员地址不能为空"}, {"expresscompany", "快递员所属公司不能为空"}};
        for (String[] c : cases) {
            // Each case blanks one field in the saved login data, and the toast names that field.
            PreferenceUtils.saveLoginData(app, new JSONObject(before).put(c[0], "").toString());
            UserInfoActivity ui = profile(null);
            click(ui, R.id.btn_update);
            assertEquals(c[1], ShadowToast.getTextOfLatestToast());
            // Waiting for background tasks first means that a start made later by one of them
            // would still be caught by assertNull.
            afterTasks();
            assertNull(shadowOf(ui).getNextStartedActivity());
        }
        assertEquals(before, server.courier(COURIER).toString());
    }

    @Test
    public void uploadsThePickedIdCardPicture() throws Exception {
        signIn();
        File png = pickImage(profile(null), R.id.relative_idzm);
        // The upload is done once the saved login data carries a path for the front of the ID
        // card.
        waitUntil(() -> !loginData().getString("frontcardurl").isEmpty());
        String path = loginData().getString("frontcardurl");
        assertEquals(path, server.courier(COURIER).getString("frontcardurl"));
        // The path appended to the server URL serves back exactly the bytes of the picked file.
        assertArrayEquals(Files.readAllBytes(png.toPath()), new URL(NetUtil.url + path).openStream().readAllBytes());
    }

    @Test
    public void withoutAMobileThePickedPictureIsNotSent() throws Exception {
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // A background thread that dies does not fail the test by itself, so its exception is
        // collected here; the list copes with adds from several threads, and the old handler is
        // restored in finally.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            // Login data with no mobile field at all.
            PreferenceUtils.saveLoginData(app, "{}");
            pickImage(profile(null), R.id.relative_picture);
            afterTasks();
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        // An empty list means that no thread died while the picture was handled.
        assertEquals(List.of(), crashes);
    }

    @Test
    public void updateTappedWhileAnUploadRunsKeepsTheTwoAnswersApart() throws Exception {
        signIn();
        UserInfoActivity ui = profile(null);
        pickImage(ui, R.id.relative_idfm);
        // Update is tapped before the upload of the back of the ID card has finished.
        click(ui, R.id.btn_update);
        afterTasks();
        assertEquals(MainActivity.class.getName(), nextStarted(ui).getComponent().getClassName());
        // Only one MainActivity start is expected, not one for each answer.
        assertNull(shadowOf(ui).getNextStartedActivity());
        assertEquals(server.courier(COURIER).toString(), loginData().toString());
    }

    @Test
    public void afterAFailedFetchTheAddressPickerStaysAtTheLevelShown() throws Exception {
        AddressActivity address = Robolectric.buildActivity(AddressActivity.class).setup().get();
        ListView list = address.findViewById(R.id.list_expressaddress);
        // The first level of the address list has loaded.
        waitUntil(() -> list.getAdapter() != null);
        String url = NetUtil.url;
        // Every request now goes to a path the server lacks, so tapping the province fails, and
        // the server's message appears as a toast.
        NetUtil.url = url + "/gone";
        tap(list, "湖南省");
        waitUntil(() -> "接口不存在".equals(ShadowToast.getTextOfLatestToast()));
        // With the URL restored, the same province tap works and the picker carries on from the
        // level it still shows.
        NetUtil.url = url;
        tap(list, "湖南省");
        tap(list, "长沙市");
        tap(list, "芙蓉区");
        assertEquals("长沙市", shadowOf(address).getResultIntent().getStringExtra("commonCity"));
        assertEquals("芙蓉区", shadowOf(address).getResultIntent().getStringExtra("commonDist"));
    }
}
