/*
 * Drives the pick-up screen for order 4. Codes are typed and added one at a time, then a price is
 * typed and sent. After that the screen finishes, and the server shows state "3", the price, and
 * the codes as parcels. The other test checks the toasts for confirming without codes, adding an
 * empty code, and confirming without a price.
 */
package com.liu.tongtonger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.liu.tongtonger.activity.ScanGetPackageActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class PickUpTest extends AppTestBase {

    @Test
    public void sendsTheTypedCodesAndPriceThenCloses() throws Exception {
        ScanGetPackageActivity pickUp = ParcelsTest.open(ScanGetPackageActivity.class, "4");
        for (String code : new String[] {"PU1", "PU2"}) {
            type(pickUp, R.id.edt_ordercode, code);
            // Each click adds the code currently in the field.
            click(pickUp, R.id.btn_addorders);
        }
        type(pickUp, R.id.edt_money, "9.5");
        click(pickUp, R.id.btn_validate);
        // Finishing is the sign that the server accepted the submission.
        waitUntil(pickUp::isFinishing);
        JSONObject order = server.order("4");
        assertEquals("3", order.getString("orderstate"));
        assertEquals("9.5", order.getString("money"));
        assertEquals("[{\"expresscode\":\"PU1\"},{\"expresscode\":\"PU2\"}]", ParcelsTest.parcels("4"));
    }

    @Test
    public void asksForACodeAndAPrice() throws Exception {
        ScanGetPackageActivity pickUp = ParcelsTest.open(ScanGetPackageActivity.class, "4");
        click(pickUp, R.id.btn_validate);
        assertEquals("请先添加订单号", ShadowToast.getTextOfLatestToast());
        // The code field is still empty here.
        click(pickUp, R.id.btn_addorders);
        assertEquals("请添加订单号", ShadowToast.getTextOfLatestToast());
        type(pickUp, R.id.edt_ordercode, "PU3");
        click(pickUp, R.id.btn_addorders);
        click(pickUp, R.id.btn_validate);
        assertEquals("请输入价格", ShadowToast.getTextOfLatestToast());
        // The validation failures leave the screen open.
        assertFalse(pickUp.isFinishing());
    }
}
