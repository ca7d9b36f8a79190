/*
 * Tests the SOS tab of the main screen. Each test opens that tab, taps a button, takes the intent
 * that was started and builds the screen it names. One test checks that the siren screen closes on
 * its button and stops playing once it is destroyed. The other checks that the flashlight screen
 * turns the camera torch on and turns it off when stopped.
 */
package com.bridatro.guarda;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;

import com.bridatro.guarda.ui.FindMainActivity;
import com.bridatro.guarda.ui.SOS.JingdiActivity;
import com.bridatro.guarda.ui.SOS.ShoudianActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SosTest {
    FindMainActivity main;

    @Before
    public void setUp() {
        TestEnv.server();
        // The "index" extra of 1 opens the main screen on the tab that holds the SOS buttons the
        // tests tap.
        main = Robolectric.buildActivity(FindMainActivity.class, new Intent().putExtra("index", 1)).setup().get();
    }

    /**
     * Clicks a button on the main screen and returns the intent it started, which is null if
     * nothing was started.
     */
    private Intent tap(int id) {
        main.findViewById(id).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void sirenOpensFromTheTabAndCloses() {
        JingdiActivity siren = Robolectric.buildActivity(JingdiActivity.class, tap(R.id.sos_siren)).setup().get();
        siren.findViewById(R.id.btn_close_alarm).performClick();
        assertTrue(siren.isFinishing());
        // Takes a second siren through pause, stop and destroy, so the player state can be checked
        // after the screen is gone.
        siren = Robolectric.buildActivity(JingdiActivity.class, tap(R.id.sos_siren)).setup().pause().stop().destroy().get();
        // The player's private mState field is read by reflection because the player offers no
        // public way to see whether it has stopped.
        assertEquals(2, (int) ReflectionHelpers.getField(siren.asyncPlayer, "mState")); // leaving stops it
    }

    @Test
    public void flashlightLightsTheTorchUntilStopped() {
        // Without a camera that reports a flash unit the torch could not be turned on, so camera
        // "0" is registered with FLASH_INFO_AVAILABLE set to true.
        CameraCharacteristics flash = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(flash).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
        CameraManager cameras = main.getSystemService(CameraManager.class);
        shadowOf(cameras).addCamera("0", flash);
        ShoudianActivity light = Robolectric.buildActivity(ShoudianActivity.class, tap(R.id.sos_flashlight)).setup().get();
        assertTrue(shadowOf(cameras).getTorchMode("0"));
        light.findViewById(R.id.iv_stop).performClick();
        assertFalse(shadowOf(cameras).getTorchMode("0"));
        assertTrue(light.isFinishing());
    }
}
