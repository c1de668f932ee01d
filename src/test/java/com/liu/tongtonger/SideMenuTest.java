/*
 * Checks the side menu of MainActivity for a signed-in courier: the header shows the nickname held
 * on the server, and each entry starts its own screen. It also checks that logout first asks for
 * confirmation, and that only a positive answer clears the saved login and goes to the logo
 * screen. openMenu signs in, builds the main screen and taps the top button before each test.
 */
package com.liu.tongtonger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.liu.tongtonger.activity.InviteActivity;
import com.liu.tongtonger.activity.LogoActivity;
import com.liu.tongtonger.activity.MainActivity;
import com.liu.tongtonger.activity.OrdersActivity;
import com.liu.tongtonger.activity.SettingActivity;
import com.liu.tongtonger.activity.TestActivity;
import com.liu.tongtonger.activity.UserInfoActivity;
import com.liu.tongtonger.util.PreferenceUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

public class SideMenuTest extends AppTestBase {

    private ActivityController<MainActivity> openMenu() {
        signIn();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        click(controller.get(), R.id.topButton);
        return controller;
    }

    @Test
    public void showsTheNicknameAndOpensEachEntry() throws Exception {
        ActivityController<MainActivity> controller = openMenu();
        MainActivity main = controller.get();
        assertEquals(server.courier(COURIER).getString("usernick"),
                text(main, R.id.txt_name));
        // Entries and screens are paired by index, so a new entry needs its screen at the same
        // position.
        int[] entries = {R.id.layout_header, R.id.txt_order, R.id.txt_express, R.id.txt_set, R.id.txt_invite};
        Class<?>[] screens = {UserInfoActivity.class, OrdersActivity.class, TestActivity.class,
                SettingActivity.class, InviteActivity.class};
        for (int i = 0; i < entries.length; i++) {
            click(main, entries[i]);
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
        // Destroys the main screen once the test is done with it.
        controller.destroy();
    }

    /**
     * Checks that the latest dialog is the logout question, then presses the given button.
     */
    private static void answer(int button) {
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确认退出通通快递员？", shadowOf(ask).getMessage().toString());
        ask.getButton(button).performClick();
        // Runs the button's handler, which the dialog posts to the main looper rather than calling
        // at once.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void logoutAsksFirstThenClearsTheLoginAndOpensTheLogo() throws Exception {
        ActivityController<MainActivity> controller = openMenu();
        MainActivity main = controller.get();
        click(main, R.id.txt_lougout);
        // Cancelling keeps the login, starts nothing and leaves the screen open.
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(COURIER, loginData().getString("mobile"));
        assertNull(shadowOf(main).getNextStartedActivity());
        assertFalse(main.isFinishing());
        click(main, R.id.txt_lougout);
        answer(DialogInterface.BUTTON_POSITIVE);
        // Confirming empties the saved login data.
        assertEquals("", PreferenceUtils.getLoginData(app));
        assertEquals(LogoActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
        controller.destroy();
    }
}
