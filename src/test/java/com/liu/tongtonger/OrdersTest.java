/*
 * Checks OrdersActivity's three tabs. Each tab lists its orders' codes in a fixed order, and
 * tapping a row opens the screen for that order's state, with the order as JSON in "param". rows()
 * renders each data row through the adapter and joins the text of one TextView per row.
 */
package com.liu.tongtonger;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.liu.tongtonger.activity.OrdersActivity;
import com.liu.tongtonger.activity.PackageActivity;
import com.liu.tongtonger.activity.PayForActivity;
import com.liu.tongtonger.activity.ScanGetPackageActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

public class OrdersTest extends AppTestBase {

    /** The texts (view textId) of the list's data rows as the list draws them, space-separated. */
    static String rows(ListView list, int textId) {
        StringBuilder s = new StringBuilder();
        // Starts at 1 to skip the header at position 0.
        for (int i = 1; i < list.getCount(); i++) {
            // getView renders the row afresh, so rows that are not on screen are read too.
            s.append(((TextView) list.getAdapter().getView(i, null, list).findViewById(textId)).getText()).append(' ');
        }
        return s.toString();
    }

    @Test
    public void eachTabListsItsOrdersAndARowOpensTheScreenForItsState() throws Exception {
        signIn();
        OrdersActivity orders = Robolectric.buildActivity(OrdersActivity.class).setup().get();
        // Tab 0 means the tab shown at start, so nothing is clicked.
        tab(orders, 0, ScanGetPackageActivity.class, "4");
        tab(orders, R.id.btn_school_ben, PayForActivity.class, "6", "5");
        tab(orders, R.id.btn_school_zikao, PackageActivity.class, "8", "7");
    }

    private void tab(OrdersActivity orders, int tab, Class<?> screen, String... ids) throws Exception {
        if (tab != 0) {
            click(orders, tab);
        }
        ListView list = orders.findViewById(R.id.list_expressorder);
        String codes = "";
        // Built the same way rows() builds its text, with a trailing space after each code, so
        // order and count must both match.
        for (String id : ids) {
            codes += server.order(id).getString("ordercode") + " ";
        }
        // An effectively final copy so the lambda can use it.
        String expected = codes;
        waitUntil(() -> rows(list, R.id.txt_code).equals(expected));
        for (int i = 0; i < ids.length; i++) {
            // Position i+1 because the header takes position 0; the id passed is the data index i.
            list.performItemClick(null, i + 1, i);
            // nextStarted removes each intent it reads, so every row's click is checked on its
            // own.
            Intent next = nextStarted(orders);
            assertEquals(screen.getName(), next.getComponent().getClassName());
            assertEquals(ids[i], new JSONObject(next.getStringExtra("param")).getString("orderid"));
        }
    }
}
