/*
 * Robolectric tests of FindMainActivity, the tabbed main screen. They cover tab switching and the
 * selected tab surviving recreation, and the update dialog driven by the stub server's checkver
 * route. They also cover a location fix flowing from LocationService to the server and into
 * LocationHelper's static fields, and the red dot for an unseen friend application. setUp makes
 * sure the shared stub server exists. Every test assigns the controller c, which tearDown pauses.
 */
package com.bridatro.guarda;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;

import com.bridatro.guarda.model.response.ResRedPoint;
import com.bridatro.guarda.server.LocationService;
import com.bridatro.guarda.ui.FindMainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.atomic.AtomicInteger;

import stubserver.StubServer;
import unnamed.*;

@RunWith(RobolectricTestRunner.class)
public class MainTest {
    private ActivityController<FindMainActivity> c;

    @After
    public void tearDown() {
        c.pause(); // stops the map's and the red dot's timers before the next test
    }

    @Before
    public void setUp() {
        TestEnv.server();
    }

    @Test
    public void tabsSwitchAndTheSavedTabSurvivesRecreation() {
        c = Robolectric.buildActivity(FindMainActivity.class).setup();
        FindMainActivity a = c.get();
        // Right after setup the activity has requested permissions with request code 0.
        assertEquals(0, shadowOf(a).getLastRequestedPermission().requestCode);
        // The map tab, index 2, is the starting tab and its icon is selected.
        assertTrue(a.mapFragment.isVisible() && a.tabIcon2.isSelected());
        int[] tabs = {R.id.tab_layout0, R.id.tab_layout1, R.id.tab_layout2, R.id.tab_layout3, R.id.tab_layout4};
        String[] tags = {"CarePeopleFragment", "SecondTabFragment", "CarePeopleMapFragment", "MessageFragment", "UserCenterFragment"};
        // Walks the tabs from index 4 down to 0. After each click and an idle looper, currentTab
        // must equal the index and the fragment stored under the matching tag must be visible.
        for (int i = 4; i >= 0; i--) {
            a.findViewById(tabs[i]).performClick();
            TestEnv.idle();
            assertEquals(i, a.currentTab);
            assertTrue(a.getSupportFragmentManager().findFragmentByTag(tags[i]).isVisible());
        }
        a.findViewById(R.id.tab_layout3).performClick();
        // Recreates with tab 3 selected. The new instance must come back on tab 3, not the default
        // map tab, with only tab 3's icon selected.
        a = c.recreate().get();
        TestEnv.idle();
        assertEquals(3, a.currentTab);
        assertTrue(a.tabFragment3.isVisible() && a.tabIcon3.isSelected() && !a.tabIcon0.isSelected());
    }

    @Test
    public void theUpdateDialogShowsOnlyForANewerRelease() throws Exception {
        // Uses a separate stub server on port 0, so a free port is picked. Its checkver route is
        // wrapped to count answers, and the server_address preference then points the app at this
        // server.
        StubServer s = new StubServer(0);
        StubServer.Handler checkver = s.routes.get("checkver");
        AtomicInteger answered = new AtomicInteger();
        s.route("checkver", r -> {
            Object reply = checkver.handle(r);
            answered.incrementAndGet();
            return reply;
        });
        s.start();
        PreferenceStore.getInstance().putString("server_address", "http://127.0.0.1:" + s.port());
        FindMainActivity a = (c = Robolectric.buildActivity(FindMainActivity.class).setup()).get();
        // Waits for the startup version check, which is answered before any release is published.
        TestEnv.waitFor(() -> answered.get() == 1);
        String url = "http://127.0.0.1:" + s.port() + "/download/app-1.2.apk";
        // Publishing release 1.2 and then cycling pause, stop, start and resume triggers another
        // check, which must now offer the update.
        s.publishRelease("1.2", url, "提醒更准时");
        c.pause().stop().start().resume();
        TestEnv.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        s.stop();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // Exactly one AlertDialog was shown, so the check made before publishing showed none.
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(x -> x instanceof AlertDialog).count());
        assertEquals(a.getString(R.string.update_title, "1.2"), shadowOf(d).getTitle().toString());
        assertEquals("提醒更准时", shadowOf(d).getMessage().toString());
        while (shadowOf(a).getNextStartedActivity() != null) ;
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestEnv.idle();
        // The positive button opens the published download URL.
        assertEquals(url, shadowOf(a).getNextStartedActivity().getDataString());
    }

    @Test
    public void aFixReachesTheLocationStateAndTheServer() {
        StubServer.User u = TestEnv.login("13900000501");
        FindMainActivity a = (c = Robolectric.buildActivity(FindMainActivity.class).setup()).get();
        // Setting up the activity with a logged-in user starts LocationService.
        assertEquals(LocationService.class.getName(), shadowOf(a).getNextStartedService().getComponent().getClassName());
        // A service instance is created directly, so the test can feed a simulated fix to that
        // instance's LocationManager.
        LocationService service = Robolectric.buildService(LocationService.class).create().get();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(39.93);
        fix.setLongitude(116.43);
        shadowOf(service.getSystemService(LocationManager.class)).simulateLocation(fix);
        // The fix is uploaded asynchronously, so the test polls the server's last position for
        // this cid.
        TestEnv.waitFor(() -> TestEnv.server().lastPosition(u.cid) != null);
        assertEquals(116.43, TestEnv.server().lastPosition(u.cid).lng, 1e-9);
        assertEquals(39.93, LocationHelper.latitude, 1e-9);
        // lastLocation holds longitude before latitude, as "116.43,39.93".
        assertEquals("116.43,39.93", LocationHelper.lastLocation);
        // parsed by FindMainActivity from the broadcast, which only this app may send
        assertEquals(39.93, LocationHelper.userLatLon.getLatitude(), 1e-9);
        // Looks up the activity's locationReceiver among the application's registrations and
        // requires the RECEIVER_NOT_EXPORTED bit in its flags.
        assertTrue(shadowOf(a.getApplication()).getRegisteredReceivers().stream().anyMatch(
                w -> w.broadcastReceiver == a.locationReceiver && (w.flags & Context.RECEIVER_NOT_EXPORTED) != 0));
    }

    @Test
    public void redDotShowsAnUnseenApplicationUntilTheMessagesTab() {
        StubServer s = TestEnv.server();
        // Puts one pending friend application, from another user to the logged-in user, straight
        // into the server's list before the activity starts.
        StubServer.User from = s.createUser("13900000502");
        StubServer.User me = TestEnv.login("13900000503");
        StubServer.Application ap = new StubServer.Application();
        ap.id = s.nextId();
        ap.fromCid = from.cid;
        ap.toCid = me.cid;
        s.applications.add(ap);
        FindMainActivity a = (c = Robolectric.buildActivity(FindMainActivity.class).setup()).get();
        View dot = a.findViewById(R.id.red_dot);
        // The dot turns visible once the activity's red-point load reports the unseen application.
        TestEnv.waitFor(() -> dot.getVisibility() == View.VISIBLE);
        a.findViewById(R.id.tab_layout3).performClick();
        // Opening the messages tab hides the dot at once. The tab then stores the seen count "1"
        // under "fapply".
        assertEquals(View.GONE, dot.getVisibility());
        TestEnv.waitFor(() -> "1".equals(PreferenceStore.getInstance().getString("fapply", "")));
        // Resets the cached fapply to -1 and reloads, so the wait below can only end on a fresh
        // server value of 1. That value equals the stored seen count, so the dot must stay hidden.
        ResRedPoint.getInstance().setFapply(-1);
        a.loadRedPoint();
        TestEnv.waitFor(() -> ResRedPoint.getInstance().getFapply() == 1);
        assertEquals(View.GONE, dot.getVisibility());
    }
}
