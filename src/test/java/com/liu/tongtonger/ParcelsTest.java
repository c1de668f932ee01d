/*
 * Tests the parcel screens against the server's orders. open() starts a screen with the server's
 * order as "param", and parcels() reads an order's parcel list directly through ServerAgent. One
 * test feeds back a scanned code as CaptureActivity would and submits it. The other checks that
 * order 7 lists its two parcels, while order 4, which has none, shows the error text in place of
 * the list.
 */
package com.liu.tongtonger;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.liu.tongtonger.activity.CaptureActivity;
import com.liu.tongtonger.activity.PackageActivity;
import com.liu.tongtonger.activity.ScanPackageActivity;
import com.liu.tongtonger.agent.ServerAgent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class ParcelsTest extends AppTestBase {

    /** Starts the screen as the order screens do: the server's order as "param". */
    static <T extends Activity> T open(Class<T> screen, String orderid) {
        // The order is passed as its JSON text.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen)
                .putExtra("param", server.order(orderid).toString());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The order's parcels as the server answers them. */
    static String parcels(String orderid) {
        // The request is built by joining strings, so the orderid is placed unescaped inside the
        // quotes.
        return ServerAgent.getExpressPackageList(RuntimeEnvironment.getApplication(),
                "{\"orderid\":\"" + orderid + "\"}").data;
    }

    @Test
    public void submitsAScannedCodeToTheOrder() throws Exception {
        ScanPackageActivity scan = open(ScanPackageActivity.class, "5");
        click(scan, R.id.btn_scan);
        // Delivers the result that CaptureActivity returns on a successful scan: RESULT_OK with
        // the code under "expresscode".
        shadowOf(scan).receiveResult(new Intent(scan, CaptureActivity.class), Activity.RESULT_OK,
                new Intent().putExtra("expresscode", "SJ9"));
        click(scan, R.id.btn_submit);
        // The submit is sent in the background, so the test waits until the server lists the new
        // code.
        waitUntil(() -> parcels("5").contains("SJ9"));
        // The scanned code is added after the parcel the order already had.
        assertEquals("[{\"expresscode\":\"SJ2404270005001\"},{\"expresscode\":\"SJ9\"}]", parcels("5"));
    }

    @Test
    public void listsTheOrdersParcelsOrTheRetryTextWithoutAny() throws Exception {
        PackageActivity withParcels = open(PackageActivity.class, "7");
        ListView list = withParcels.findViewById(R.id.list_expresspackage);
        // The trailing space comes from rows().
        waitUntil(() -> OrdersTest.rows(list, R.id.txt_excode).equals("SJ2404250007001 SJ2404250007002 "));
        assertEquals(View.GONE, withParcels.findViewById(R.id.txt_error).getVisibility());
        PackageActivity without = open(PackageActivity.class, "4");
        waitUntil(() -> without.findViewById(R.id.txt_error).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, without.findViewById(R.id.layout_list).getVisibility());
    }
}
