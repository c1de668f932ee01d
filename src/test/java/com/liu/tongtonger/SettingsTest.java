/*
 * Checks that the settings screen's two entries each start their own screen.
 */
package com.liu.tongtonger;

import static org.junit.Assert.assertEquals;

import com.liu.tongtonger.activity.AboutActivity;
import com.liu.tongtonger.activity.AboutServiceActivity;
import com.liu.tongtonger.activity.SettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * It does not extend AppTestBase, so none of that class's per-test setup runs; only its static
 * helpers are used.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Test
    public void entriesOpenTheirScreens() throws Exception {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        AppTestBase.click(settings, R.id.layout_hide);
        assertEquals(AboutServiceActivity.class.getName(),
                AppTestBase.nextStarted(settings).getComponent().getClassName());
        AppTestBase.click(settings, R.id.layout_about);
        assertEquals(AboutActivity.class.getName(),
                AppTestBase.nextStarted(settings).getComponent().getClassName());
    }
}
