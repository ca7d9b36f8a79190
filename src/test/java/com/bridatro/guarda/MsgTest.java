/*
 * Robolectric tests of MessageFragment, opened as tab 3 of FindMainActivity through the "index"
 * and "subIndex" extras. The fragment stores counts of loaded messages in PreferenceStore under
 * "fapply", "geo_msg" and "sys_msg", and the main screen's red dot compares these with the
 * server's counts. The tests cover agreeing to a friend application, arrival messages built from a
 * friend's positions in a geofence, and switching sub-tabs.
 */
package com.bridatro.guarda;

import static org.junit.Assert.*;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.bridatro.guarda.model.response.ResRedPoint;
import com.bridatro.guarda.ui.FindMainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;
import unnamed.MessageFragment;
import unnamed.PreferenceStore;

@RunWith(RobolectricTestRunner.class)
public class MsgTest {
    StubServer s;

    @Before
    public void setUp() {
        s = TestEnv.server();
    }

    /**
     * Opens the main screen on tab 3 with the given sub-tab index.
     */
    private FindMainActivity open(int sub) {
        return Robolectric.buildActivity(FindMainActivity.class, new Intent().putExtra("index", 3).putExtra("subIndex", sub)).setup().get();
    }

    private static String seen(String key) {
        return PreferenceStore.getInstance().getString(key, "");
    }

    @Test
    public void agreeingMakesFriendsAndTellsTheInviter() {
        StubServer.User a = s.createUser("13900000601");
        StubServer.User b = TestEnv.login("13900000602");
        StubServer.Application ap = new StubServer.Application();
        ap.id = s.nextId();
        ap.fromCid = a.cid;
        ap.toCid = b.cid;
        s.applications.add(ap);
        RecyclerView list = open(0).findViewById(R.id.msg_list);
        // One row for the single pending application. Loading it stores "1" as the seen count.
        TestEnv.waitFor(() -> list.getChildCount() == 1);
        assertEquals("1", seen("fapply"));
        list.getChildAt(0).findViewById(R.id.msg_agree).performClick();
        // Agreeing removes the pending application, so the stored count drops to "0".
        TestEnv.waitFor(() -> "0".equals(seen("fapply")));
        assertTrue(s.areFriends(a.cid, b.cid) && s.areFriends(b.cid, a.cid));
        // The server also sends the inviter a message of type 1.
        assertTrue(s.messages.stream().anyMatch(m -> a.cid.equals(m.toCid) && m.type == 1));
    }

    @Test
    public void subTabsFromTheArgumentAndSelectSubTabStoreTheCountsTheDotReads() {
        StubServer.User owner = TestEnv.login("13900000603");
        StubServer.User f = s.createUser("13900000604");
        s.makeFriends(owner.cid, f.cid);
        StubServer.Geofence g = new StubServer.Geofence();
        g.owner = owner.cid;
        g.title = "Home";
        g.lat = 39.9;
        g.lng = 116.4;
        g.friends.add(f.cid);
        s.geofences.add(g);
        s.addPosition(f.cid, new StubServer.Position(116.41, 39.9, 1)); // ~850 m away
        s.addPosition(f.cid, new StubServer.Position(116.4005, 39.9, 2)); // ~40 m: enters
        s.addPosition(f.cid, new StubServer.Position(116.4006, 39.9, 3)); // still inside
        FindMainActivity main = open(2);
        MessageFragment m = main.tabFragment3;
        // subIndex is taken from the intent extra.
        assertEquals(2, m.subIndex);
        TestEnv.waitFor(() -> "1".equals(seen("geo_msg")));
        // Exactly one location message is produced. Entering the fence creates it and staying
        // inside adds none, and its text ends with the fence title.
        assertTrue(m.adapter.getItem(0).getString("text").endsWith("到达了 Home"));
        m.selectSubTab(1);
        // selectSubTab moves the selected state from tab 2 to tab 1 and loads system messages,
        // storing their count of 0.
        assertTrue(m.tabs[1].isSelected() && !m.tabs[2].isSelected());
        TestEnv.waitFor(() -> "0".equals(seen("sys_msg")));
        // all seen (1 location message, 0 system ones): the dot stays off
        ResRedPoint.getInstance().setGeo_msg(-1);
        main.loadRedPoint();
        // A fresh server value of 1 replaces the reset -1 and matches the stored count, so the dot
        // stays GONE.
        TestEnv.waitFor(() -> ResRedPoint.getInstance().getGeo_msg() == 1);
        assertEquals(View.GONE, main.findViewById(R.id.red_dot).getVisibility());
    }
}
