/*
 * Robolectric tests of CarePeopleMapFragment inside FindMainActivity. They cover markers from a
 * geofence load, the map-type picker, the friend list and its pruning, and marker taps. They also
 * cover phone searches, whose dialog action leads to different screens depending on VIP status and
 * on whether the number belongs to a friend. open() creates and logs in the user, builds the
 * activity and keeps its map fragment in m. friend() adds a server-side friend with one current
 * position. Every test calls open(), which sets the controller c that tearDown pauses.
 */
package com.bridatro.guarda;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import com.amap.api.maps.model.Marker;
import com.bridatro.guarda.model.FriendsListManager;
import com.bridatro.guarda.model.MessageEvent;
import com.bridatro.guarda.ui.FindMainActivity;
import com.bridatro.guarda.ui.Map.TraceActivity;
import com.bridatro.guarda.ui.MyCarePeople.AddMyCarePeopleActivity;
import com.bridatro.guarda.ui.UserCenter.UnlockActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.*;

import stubserver.StubServer;
import unnamed.CarePeopleMapFragment;
import unnamed.TraceOptionDialog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MapTest {
    private StubServer s;
    private StubServer.User me;
    private ActivityController<FindMainActivity> c;
    private FindMainActivity a;
    private CarePeopleMapFragment m;
    private Intent last;

    @Before
    public void setUp() {
        s = TestEnv.server();
    }

    @After
    public void tearDown() {
        c.pause(); // stops the map's 15 s geofence timer
    }

    /**
     * Sets the VIP flag on the server before TestEnv.login. The activity is built only after the
     * login.
     */
    private void open(String phone, boolean vip) {
        me = s.createUser(phone);
        s.setVip(me.cid, vip);
        TestEnv.login(phone);
        c = Robolectric.buildActivity(FindMainActivity.class).setup();
        a = c.get();
        m = a.mapFragment;
    }

    /**
     * Makes the friendship on the server and gives the friend a position stamped now.
     * StubServer.Position takes longitude first, while this helper takes latitude first.
     */
    private StubServer.User friend(String phone, double lat, double lng) {
        StubServer.User f = s.createUser(phone);
        s.makeFriends(me.cid, f.cid);
        s.addPosition(f.cid, new StubServer.Position(lng, lat, System.currentTimeMillis()));
        return f;
    }

    /** Searches the phone and taps the dialog's action: the screen it starts. */
    private String search(String phone) {
        m.phoneInput.setText(phone);
        a.findViewById(R.id.btn_lookfor).performClick();
        TestEnv.waitFor(() -> ShadowDialog.getLatestDialog() instanceof TraceOptionDialog && ShadowDialog.getLatestDialog().isShowing());
        while (shadowOf(a).getNextStartedActivity() != null) ;
        ShadowDialog.getLatestDialog().findViewById(R.id.trace_action).performClick();
        Intent[] got = new Intent[1];
        // The one-element array lets the polling lambda hand back the intent it found.
        TestEnv.waitFor(() -> (got[0] = shadowOf(a).getNextStartedActivity()) != null);
        // Kept in last so tests can read the extras of the started intent.
        last = got[0];
        return last.getComponent().getClassName();
    }

    @Test
    public void markersFromGeofenceAndMapType() {
        // Grants fine location so the simulated fix below can reach the fragment.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        me = s.createUser("13900008001"); // friends before the start: the first geofence load lists them too
        StubServer.User f1 = friend("13900008002", 39.9004, 116.4003);
        friend("13900008003", 39.9010, 116.3995);
        open(me.phone, false);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(39.8988);
        fix.setLongitude(116.4012);
        shadowOf((LocationManager) a.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        m.loadGeofence();
        // Expects three markers: the two friends and the user's own position from the simulated
        // fix.
        TestEnv.waitFor(() -> m.map.getMapScreenMarkers().size() == 3);
        Map<Object, Double> lat = new HashMap<>();
        // Maps each marker's object, the cid, to its latitude, so markers are matched by person
        // and not by order.
        for (Marker k : m.map.getMapScreenMarkers()) lat.put(k.getObject(), k.getPosition().latitude);
        assertEquals(39.9004, lat.get(f1.cid), 1e-9);
        assertEquals(39.8988, lat.get(me.cid), 1e-9);

        a.findViewById(R.id.iv_cartography).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.map_type_satellite).performClick();
        // The satellite option sets map type 2.
        assertEquals(2, m.map.getMapType());
    }

    @Test
    public void aStartOnTheMapTabListsTheFriendsAndDropsOnesDeletedOnTheServer() {
        me = s.createUser("13900008021");
        friend("13900008022", 39.9004, 116.4003);
        StubServer.User gone = friend("13900008023", 39.9010, 116.3995);
        open(me.phone, true);
        TestEnv.waitFor(() -> m.displayList.size() == 4); // placeholder, me, two friends
        // After the first load, the friend who is about to be removed is in the cached friends
        // map.
        assertTrue(FriendsListManager.getInstance().getFriendsMap().containsKey(gone.cid));
        // Removes the friendship on the server and reloads. The friend must leave both the display
        // list and the cache, leaving one friend.
        s.unfriend(me.cid, gone.cid);
        m.loadFriends();
        TestEnv.waitFor(() -> m.displayList.size() == 3);
        assertFalse(FriendsListManager.getInstance().getFriendsMap().containsKey(gone.cid));
        assertEquals(1, FriendsListManager.getInstance().getFriends().size());
    }

    @Test
    public void tapsBeforeAFixAFriendsReloadOrASearchAndANewView() {
        open("13900008031", true);
        TestEnv.waitFor(() -> m.displayList.size() == 2); // placeholder, me
        StubServer.User f = friend("13900008032", 39.9004, 116.4003); // not yet in the cached friends
        a.findViewById(R.id.iv_center).performClick(); // no fix yet: nothing to centre on
        m.loadGeofence();
        // Only the friend gets a marker, because the user has no position yet.
        TestEnv.waitFor(() -> m.map.getMapScreenMarkers().size() == 1);
        Marker k = m.map.getMapScreenMarkers().get(0);
        EventBus.getDefault().post(new MessageEvent("eb_user_info")); // reloads the friends
        m.onMarkerClick(k); // before the reload answers, with no search marker: nothing happens
        TestEnv.waitFor(() -> FriendsListManager.getInstance().getFriendsMap().containsKey(f.cid));
        while (shadowOf(a).getNextStartedActivity() != null) ;
        // Once the friend is cached, tapping the same marker starts a screen whose "bundle" extra
        // carries the friend's cid.
        m.onMarkerClick(k);
        // peek waits without consuming the intent, so the following get reads that same intent.
        TestEnv.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        assertEquals(f.cid, shadowOf(a).getNextStartedActivity().getBundleExtra("bundle").getString("cid"));
        // Detaching and reattaching rebuilds the fragment's view. map must then be the map of the
        // new mapView.
        a.getSupportFragmentManager().beginTransaction().detach(m).commitNow();
        a.getSupportFragmentManager().beginTransaction().attach(m).commitNow();
        assertSame(m.mapView.getMap(), m.map);
    }

    @Test
    public void theSearchMarkerKeepsItsPersonThroughARefreshAndNeedsNoFix() {
        open("13900008041", true);
        // The user's position exists only on the server, so the client still has no fix.
        s.addPosition(me.cid, new StubServer.Position(116.4012, 39.8988, System.currentTimeMillis()));
        assertEquals(TraceActivity.class.getName(), search(me.phone)); // own phone before a fix
        // The search marker is placed at the server-side position.
        assertEquals(39.8988, m.targetMarker.getPosition().latitude, 1e-9);
        StubServer.User f = friend("13900008042", 39.9004, 116.4003);
        m.phoneInput.setText(f.phone);
        a.findViewById(R.id.btn_lookfor).performClick();
        // Searches again without using the dialog and waits until the search marker's object is
        // the friend's cid. The friend is not yet in the client's cache.
        TestEnv.waitFor(() -> m.targetMarker != null && f.cid.equals(m.targetMarker.getObject()));
        m.loadGeofence();
        TestEnv.waitFor(() -> m.map.getMapScreenMarkers().size() == 2); // the friend and the search
        // The refresh keeps the very same search marker object on the map.
        assertTrue(m.map.getMapScreenMarkers().contains(m.targetMarker));
        assertEquals(f.cid, m.targetMarker.getObject());
        m.onMarkerClick(m.targetMarker);
        // Tapping the search marker of a friend missing from the client cache only shows a toast.
        assertEquals(a.getString(R.string.tip_friend_not_yet), ShadowToast.getTextOfLatestToast());
        m.phoneInput.setText("13900008999");
        a.findViewById(R.id.btn_lookfor).performClick();
        m.onMarkerClick(m.targetMarker); // the new search is pending: nothing happens
    }

    @Test
    public void searchByPhoneAsNonVipThenVip() {
        open("13900008011", false);
        friend("13900008012", 39.9004, 116.4003);
        s.createUser("13900008013");
        m.loadFriends();
        // The display list holds the placeholder, the user and the one friend. The extra user is
        // not a friend, so they are not listed.
        TestEnv.waitFor(() -> m.displayList.size() == 3);
        int dialogs = ShadowDialog.getShownDialogs().size();
        // Whitespace-only input counts as empty: the hint toast shows and no dialog opens.
        m.phoneInput.setText("  ");
        a.findViewById(R.id.btn_lookfor).performClick();
        TestEnv.idle();
        assertEquals(a.getString(R.string.hint_phone), ShadowToast.getTextOfLatestToast());
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size()); // no loading dialog: no request
        // Without VIP, both a friend's number and a stranger's number lead to UnlockActivity.
        assertEquals(UnlockActivity.class.getName(), search("13900008012"));
        assertEquals(UnlockActivity.class.getName(), search("13900008013"));
        assertNull(m.targetMarker); // a stranger's place is not shown

        s.setVip(me.cid, true);
        // Logs in again so the client picks up the new VIP flag.
        TestEnv.login(me.phone);
        // Spaces inside the number are ignored, so "139 0000 8012" finds the friend.
        assertEquals(TraceActivity.class.getName(), search("139 0000 8012"));
        assertEquals(39.9004, m.targetMarker.getPosition().latitude, 1e-9);
        // An unknown number leads to AddMyCarePeopleActivity, with the typed number passed as
        // "phone".
        assertEquals(AddMyCarePeopleActivity.class.getName(), search("13900008999"));
        assertEquals("13900008999", last.getStringExtra("phone"));
    }
}
