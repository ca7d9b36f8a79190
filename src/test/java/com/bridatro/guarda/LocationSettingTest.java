/*
 * Robolectric tests of LocationSettingActivity's two buttons. Each click should start a settings
 * screen aimed at this app's package. The request button is the exception when the power manager
 * already reports the battery-optimization exemption: it then shows a toast and starts nothing.
 * Each test builds a fresh activity and reads the intents it started from the activity's shadow
 * queue.
 */
package com.bridatro.guarda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.provider.Settings;

import com.bridatro.guarda.ui.UserCenter.LocationSettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LocationSettingTest {

    /**
     * Pops the next started intent and checks its action and its package URI data. Each call
     * consumes one intent, so calls must follow the clicks in the same order.
     */
    private static void assertStarted(LocationSettingActivity a, String action) {
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(action, i.getAction());
        assertEquals("package:com.bridatro.guarda", i.getDataString());
    }

    @Test
    public void buttonsStartTheirSettingsScreens() {
        LocationSettingActivity a = Robolectric.buildActivity(LocationSettingActivity.class).setup().get();
        a.requestButton.performClick();
        assertStarted(a, Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
        a.settingsButton.performClick();
        assertStarted(a, Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
    }

    @Test
    public void alreadyExemptOnlyToasts() {
        LocationSettingActivity a = Robolectric.buildActivity(LocationSettingActivity.class).setup().get();
        PowerManager pm = (PowerManager) a.getSystemService(Context.POWER_SERVICE);
        // Marks the app as exempt in the shadow power manager before the click, so the activity's
        // exemption check takes the toast branch.
        shadowOf(pm).setIgnoringBatteryOptimizations(a.getPackageName(), true);
        a.requestButton.performClick();
        // A null next intent proves the click started no screen at all.
        assertNull(shadowOf(a).getNextStartedActivity());
        assertEquals("成功开启", ShadowToast.getTextOfLatestToast());
    }
}
