/*
 * Tests the track and timeline screens that open from the care list. Positions are put on the stub
 * server first, and then the logged-in user, made VIP, opens the care list with one friend in it.
 * Tapping the friend's 12-hour track opens the trace screen at the newest position, and from there
 * the timeline lists only the positions inside the range. A friend with no positions only gets a
 * toast and no screen is started.
 */
package com.bridatro.guarda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.bridatro.guarda.ui.Map.LocationTimeLineActivity;
import com.bridatro.guarda.ui.Map.TraceActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;
import unnamed.CarePeopleFragment;

@RunWith(RobolectricTestRunner.class)
public class TraceTest {
    private static final long HOUR = 3600 * 1000L;
    private StubServer server;

    @Before
    public void setUp() { server = TestEnv.server(); }

    /**
     * Waits for 2 entries in the care list, the user and the added friend, so that row 1 is the
     * friend.
     */
    private CarePeopleFragment listWithFriend(String myPhone, String phone, String nick) {
        StubServer.User me = TestEnv.login(myPhone);
        server.setVip(me.cid, true);
        CareTest.friend(server, me, phone, nick);
        CarePeopleFragment f = CareTest.open();
        TestEnv.waitFor(() -> f.filteredPeople.size() == 2);
        return f;
    }

    @Test
    public void twelveHoursOpensTraceAtNewestAndTimelineListsTheRange() {
        StubServer.User e = server.createUser("13900007002");
        long now = System.currentTimeMillis();
        // This position is 20 hours old and falls outside the 12-hour range; the newest, one hour
        // old, is at 116.4020, 39.9120.
        server.addPosition(e.cid, new StubServer.Position(116.4003, 39.9004, now - 20 * HOUR));
        server.addPosition(e.cid, new StubServer.Position(116.3995, 39.9010, now - 3 * HOUR));
        server.addPosition(e.cid, new StubServer.Position(116.4040, 39.9030, now - 2 * HOUR));
        server.addPosition(e.cid, new StubServer.Position(116.4020, 39.9120, now - HOUR));
        CarePeopleFragment f = listWithFriend("13900007001", "13900007002", "Emil");
        CareTest.tapChild(f, 1, R.id.track_12h);
        // A one-element array lets the lambda store the intent it found while polling.
        Intent[] started = new Intent[1];
        TestEnv.waitFor(() -> (started[0] = shadowOf(CareTest.host).getNextStartedActivity()) != null);
        Bundle b = started[0].getBundleExtra("bundle");
        assertEquals(1, b.getInt("type"));
        // The trace starts at the newest position's latitude, 39.9120, and not at any of the older
        // ones.
        assertEquals(39.9120, b.getDouble("lat"), 1e-9);

        TraceActivity t = Robolectric.buildActivity(TraceActivity.class, started[0]).setup().get();
        // The title is the friend's nickname followed by a fixed suffix.
        assertEquals("Emil的轨迹", ((TextView) t.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(116.4020, t.map.getMapScreenMarkers().get(0).getPosition().longitude, 1e-9);
        assertEquals(39.9120, t.map.getCameraPosition().target.latitude, 1e-9);
        t.findViewById(R.id.btn_timeline).performClick();
        Intent timeline = shadowOf(t).getNextStartedActivity();
        assertEquals(e.cid, timeline.getStringExtra("cid"));

        LocationTimeLineActivity l = Robolectric.buildActivity(LocationTimeLineActivity.class, timeline).setup().get();
        TestEnv.waitFor(() -> l.adapter != null);
        // Only the three positions from the last 12 hours appear; the 20-hour-old one is left out.
        assertEquals(3, l.adapter.getItemCount());
        assertEquals("3 Sample Street Corner Bakery", l.timeLines.get(0).getAddress());
        assertEquals("101 Market Street North Market", l.timeLines.get(2).getAddress());
    }

    @Test
    public void noPositionShowsTipAndNoTrace() {
        CarePeopleFragment f = listWithFriend("13900007011", "13900007012", "Finn");
        TestEnv.idle();
        // Row 1 is the friend, who has no positions on the server.
        f.recyclerView.findViewHolderForAdapterPosition(1).itemView.performClick();
        String tip = f.getString(R.string.device_no_location);
        TestEnv.waitFor(() -> tip.equals(ShadowToast.getTextOfLatestToast()));
        // No activity was started, so a friend without a location never reaches the trace screen.
        assertNull(shadowOf(CareTest.host).getNextStartedActivity());
    }
}
