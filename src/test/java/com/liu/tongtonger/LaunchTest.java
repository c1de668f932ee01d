/*
 * Checks which screen LogoActivity starts. With no saved login it is the login screen, after
 * signIn it is the main screen, and when the saved login data isn't JSON it is the user-info
 * screen. It also checks that a fresh store reports first use, and that with mobile and wifi
 * disconnected no screen starts and confirming the dialog opens the wireless settings.
 */
package com.liu.tongtonger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import com.liu.tongtonger.activity.LoginActivity;
import com.liu.tongtonger.activity.LogoActivity;
import com.liu.tongtonger.activity.MainActivity;
import com.liu.tongtonger.activity.UserInfoActivity;
import com.liu.tongtonger.util.PreferenceUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

public class LaunchTest extends AppTestBase {

    private String launch() throws Exception {
        LogoActivity logo = Robolectric.buildActivity(LogoActivity.class).setup().get();
        // Waits for the intent that LogoActivity starts and returns the class it targets.
        return nextStarted(logo).getComponent().getClassName();
    }

    @Test
    public void opensTheScreenThatTheSavedLoginCallsFor() throws Exception {
        assertEquals(LoginActivity.class.getName(), launch());
        signIn();
        assertEquals(MainActivity.class.getName(), launch());
        // Text that can't be parsed as JSON drives the user-info case.
        PreferenceUtils.saveLoginData(app, "not json");
        assertEquals(UserInfoActivity.class.getName(), launch());
    }

    @Test
    public void theFirstUseIsReportedAsFirst() {
        // Each test starts with empty preferences, so the first check reports first use.
        assertTrue(PreferenceUtils.isFirstPlay(app, "FIRST.xml"));
    }

    @Test
    public void withoutNetworkAsksToSetItUp() throws Exception {
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        // Both network types are set to disconnected, so neither one counts as a connection.
        for (int type : new int[] {ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI}) {
            shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                    type, 0, true, NetworkInfo.State.DISCONNECTED));
        }
        LogoActivity logo = Robolectric.buildActivity(LogoActivity.class).setup().get();
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // No screen is started while the network dialog is showing.
        assertNull(shadowOf(logo).getNextStartedActivity());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The dialog button's click is handled through the main looper, so it must be idled before
        // the wireless-settings intent shows up.
        ShadowLooper.idleMainLooper();
        assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(logo).getNextStartedActivity().getAction());
    }
}
