/*
 * Drives LoginActivity through SMS sign-in. Requesting a code, reading it from the SMSSDK log and
 * logging in leads to MainActivity, and login data for the phone is saved with kuserstate "0". The
 * other test checks the toasts for a missing phone, a missing code and a wrong code, and that a
 * wrong code saves no login data and starts no screen.
 */
package com.liu.tongtonger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import com.liu.tongtonger.activity.LoginActivity;
import com.liu.tongtonger.activity.MainActivity;
import com.liu.tongtonger.util.PreferenceUtils;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppTestBase {

    private static final String PHONE = "13900000009";

    /** Reads the code that the SMS stand-in "sent" to the phone, as the courier reads the SMS. */
    private static String smsCode() throws Exception {
        // Waits until something has been logged under the SMSSDK tag.
        waitUntil(() -> !ShadowLog.getLogsForTag("SMSSDK").isEmpty());
        List<ShadowLog.LogItem> sms = ShadowLog.getLogsForTag("SMSSDK");
        // Uses the latest entry, so the newest code is read if codes were sent more than once.
        String text = sms.get(sms.size() - 1).msg;
        // The code is taken as the text after the last space; a message ending in " 4821" yields
        // "4821".
        return text.substring(text.lastIndexOf(' ') + 1);
    }

    @Test
    public void signsInWithTheSmsCode() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.edt_phone, PHONE);
        click(login, R.id.btn_validate);
        type(login, R.id.edt_validate, smsCode());
        // The login is checked through the started screen and the saved data, since the request
        // completes in the background.
        click(login, R.id.btn_login);
        assertEquals(MainActivity.class.getName(), nextStarted(login).getComponent().getClassName());
        assertEquals(PHONE, loginData().getString("mobile"));
        assertEquals("0", loginData().getString("kuserstate"));
    }

    @Test
    public void refusesMissingPhoneMissingCodeAndWrongCode() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.btn_login);
        assertEquals("请输入手机号码", ShadowToast.getTextOfLatestToast());
        type(login, R.id.edt_phone, PHONE);
        click(login, R.id.btn_login);
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
        click(login, R.id.btn_validate);
        // Called only to wait until the code has been sent before the wrong code is typed.
        smsCode();
        type(login, R.id.edt_validate, "0000");
        click(login, R.id.btn_login);
        // The wrong-code toast comes after the server answers, so it is waited for rather than
        // read at once.
        waitUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(login).getNextStartedActivity());
        // Login data stays as the empty string.
        assertEquals("", PreferenceUtils.getLoginData(login));
    }
}
