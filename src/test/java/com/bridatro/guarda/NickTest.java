/*
 * Tests the profile-name screen under Robolectric against the in-process stub server. Each test
 * opens the screen with a "cid" extra, edits it, taps save and then checks what the server stored.
 * With "-1" the save changes the logged-in user's own nickname and avatar. With a friend's cid it
 * stores a remark for that friend.
 */
package com.bridatro.guarda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;

import com.bridatro.guarda.ui.UserCenter.NickNameActivity;
import com.yalantis.ucrop.UCropActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;

import stubserver.StubServer;
import unnamed.BitmapUtils;

@RunWith(RobolectricTestRunner.class)
public class NickTest {
    private StubServer server;

    @Before
    public void setUp() {
        server = TestEnv.server();
    }

    /**
     * Builds the screen through its full create-start-resume setup, so its views and listeners
     * exist before the test touches them.
     */
    private static NickNameActivity open(String cid) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), NickNameActivity.class).putExtra("cid", cid);
        return Robolectric.buildActivity(NickNameActivity.class, i).setup().get();
    }

    @Test
    public void albumPictureIsCroppedAndSavedAsTheAvatar() throws Exception {
        StubServer.User me = TestEnv.login("13900001301");
        NickNameActivity a = open("-1");
        File album = new File(a.getCacheDir(), "album.png");
        Bitmap picture = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.RED);
        // Writes a 400x300 red PNG into the cache directory to act as the picture picked from the
        // album.
        try (FileOutputStream out = new FileOutputStream(album)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        a.avatarButton.performClick();
        // The first item of the chooser dialog is the one that leads to an ACTION_PICK request, as
        // the next assertion checks.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // Answers the pick request with the album file's URI, which makes the screen start the
        // crop step.
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(album)));

        ShadowActivity.IntentForResult crop = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(69, crop.requestCode);
        // Actually runs UCropActivity on the crop intent, then hands its result code and intent
        // back to the screen as if the cropper had returned.
        Activity cropper = Robolectric.buildActivity(UCropActivity.class, crop.intent).setup().get();
        shadowOf(a).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        assertTrue(a.avatarSet);
        // The avatar shown is 200 pixels wide rather than the 400-pixel source, so the cropped
        // output is what got displayed.
        assertEquals(200, BitmapUtils.drawableToBitmap(a.avatarButton.getDrawable()).getWidth());

        a.nickNameEdit.setText("小明");
        a.saveButton.performClick();
        // Saving goes over the network; the screen finishes only after the server answered, so the
        // test polls instead of asserting at once.
        TestEnv.waitFor(a::isFinishing);
        assertEquals("小明", me.nickname);
        // Bytes 1 to 3 of any PNG file read "PNG" in the format's signature, so fetching the
        // stored headicon URL shows the uploaded avatar is really served back.
        assertEquals("PNG", new String(new URL(me.headicon).openStream().readAllBytes(), 1, 3)); // served
    }

    @Test
    public void friendGetsMyRemarkName() {
        StubServer.User me = TestEnv.login("13900001302");
        StubServer.User dad = server.createUser("13900001303");
        server.makeFriends(me.cid, dad.cid);
        NickNameActivity a = open(dad.cid);
        a.nickNameEdit.setText("老爸");
        a.saveButton.performClick();
        TestEnv.waitFor(a::isFinishing);
        assertEquals("老爸", server.friends.get(me.cid).get(dad.cid).remark);
    }
}
