/*
 * Checks the price screen for order 4. Confirming with no price shows the missing-money toast and
 * keeps the screen open. With "12.5" typed, the screen finishes and the server has state "3" with
 * that money.
 */
package com.liu.tongtonger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.liu.tongtonger.activity.GetPackageActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class PriceTest extends AppTestBase {

    @Test
    public void sendsTheTypedPriceAndClosesOnSuccessOnly() throws Exception {
        GetPackageActivity price = ParcelsTest.open(GetPackageActivity.class, "4");
        click(price, R.id.btn_validate);
        // The toast is waited for because it arrives only after the request completes.
        waitUntil(() -> "缺少参数money".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(price.isFinishing());
        type(price, R.id.edt_phone, "12.5");
        click(price, R.id.btn_validate);
        waitUntil(price::isFinishing);
        JSONObject order = server.order("4");
        assertEquals("3", order.getString("orderstate"));
        assertEquals("12.5", order.getString("money"));
    }
}
