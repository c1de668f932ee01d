/*
 * Checks the screens that send SMS: paying sends the order's sender a reminder and closes, and
 * inviting sends the fixed invitation text to the number typed in. The @Before method registers a
 * phone SMS service, so SmsManager can work under Robolectric.
 */
package com.liu.tongtonger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.telephony.SmsManager;

import com.android.internal.telephony.ISms;
import com.liu.tongtonger.activity.InviteActivity;
import com.liu.tongtonger.activity.PayForActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowSmsManager.TextSmsParams;

public class SmsTest extends AppTestBase {

    /** The phone's SMS service, which divideMessage asks for the subscription. */
    @Before
    public void phoneCanSendSms() {
        Binder binder = new Binder();
        // The AIDL Default class answers every call with a default value; only asBinder is
        // overridden, to return one fixed Binder.
        ShadowServiceManager.addBinderService("isms", ISms.class, new ISms.Default() {
            @Override
            public IBinder asBinder() {
                return binder;
            }
        });
    }

    private static TextSmsParams lastSms() {
        // The shadow keeps the parameters of the last text message sent through the default
        // SmsManager.
        return shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
    }

    @Test
    public void remindsTheSenderToPayAndCloses() throws Exception {
        JSONObject order = server.order("5");
        Intent intent = new Intent(app, PayForActivity.class).putExtra("param", order.toString());
        PayForActivity pay = Robolectric.buildActivity(PayForActivity.class, intent).setup().get();
        click(pay, R.id.btn_payfor);
        assertEquals(order.getString("mobile"), lastSms().getDestinationAddress());
        // The reminder goes to the order's mobile, and its text contains that number.
        assertTrue(lastSms().getText().contains(order.getString("mobile")));
        assertTrue(pay.isFinishing());
        // Without couponmoney in the order, a newly built pay screen shows a coupon of 0元.
        order.remove("couponmoney");
        intent.putExtra("param", order.toString());
        pay = Robolectric.buildActivity(PayForActivity.class, intent).setup().get();
        assertEquals("0元", text(pay, R.id.txt_coupon));
    }

    @Test
    public void invitesTheTypedNumber() {
        InviteActivity invite = Robolectric.buildActivity(InviteActivity.class).setup().get();
        type(invite, R.id.edt_phone, "13900000077");
        click(invite, R.id.btn_validate);
        assertEquals("13900000077", lastSms().getDestinationAddress());
        assertEquals(app.getString(R.string.txt_msg), lastSms().getText());
    }
}
