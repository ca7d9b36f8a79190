/*
 * Robolectric tests for FriendsPermissionActivity: toggling hide for one friend, and deleting that
 * friend after confirmation. The hide check calls the stub server's center/friends route as the
 * friend would. It therefore checks what the friend receives rather than only the screen's state.
 */
package com.bridatro.guarda;

import android.app.Dialog;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.bridatro.guarda.ui.UserCenter.FriendsPermissionActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FriendsTest {
    private StubServer server;
    /**
     * Set by open so friendSeesMe can act as friend and look up me.
     */
    private StubServer.User me, friend;

    @Before
    public void setUp() {
        server = TestEnv.server();
    }

    private FriendsPermissionActivity open(String myPhone, String friendPhone) {
        me = TestEnv.login(myPhone);
        friend = server.createUser(friendPhone);
        server.makeFriends(me.cid, friend.cid);
        // My position must exist, or the friend would never see a location whatever the hide flag.
        server.addPosition(me.cid, new StubServer.Position(116.4, 39.9, System.currentTimeMillis()));
        FriendsPermissionActivity a = Robolectric.buildActivity(FriendsPermissionActivity.class).setup().get();
        TestEnv.waitFor(() -> a.adapter != null);
        TestEnv.idle();
        return a;
    }

    private static void click(FriendsPermissionActivity a, int id) {
        a.recyclerView.findViewHolderForAdapterPosition(0).itemView.findViewById(id).performClick();
    }

    /** Does the server's friends list for the friend carry my position? */
    @SuppressWarnings("unchecked")
    private boolean friendSeesMe() throws Exception {
        // Builds a GET request as the friend and calls the route handler directly, without HTTP.
        StubServer.Req r = server.new Req();
        r.method = "GET";
        r.user = friend;
        for (JSONObject o : (List<JSONObject>) server.routes.get("center/friends").handle(r)) {
            // A lat key in my entry means my location is shared with the friend.
            if (o.getString("cid").equals(me.cid)) return o.containsKey("lat");
        }
        throw new AssertionError("not a friend");
    }

    @Test
    public void hideToggleAsSeenByTheFriend() throws Exception {
        FriendsPermissionActivity a = open("13900001501", "13900001502");
        assertTrue(friendSeesMe());
        click(a, R.id.btn_friend_hide);
        // Waits for the row's hide flag to become 1 before asking the server.
        TestEnv.waitFor(() -> a.friends.get(0).getHide() == 1);
        assertFalse(friendSeesMe());
        click(a, R.id.btn_friend_hide);
        TestEnv.waitFor(() -> a.friends.get(0).getHide() == 0);
        assertTrue(friendSeesMe());
    }

    @Test
    public void deleteAsksFirst() {
        FriendsPermissionActivity a = open("13900001503", "13900001504");
        click(a, R.id.btn_friend_delete);
        Dialog confirm = ShadowDialog.getLatestDialog();
        // Cancel must leave both the server friendship and the row in place.
        confirm.findViewById(R.id.confirm_cancel).performClick();
        TestEnv.idle();
        assertTrue(server.areFriends(me.cid, friend.cid));
        assertEquals(1, a.friends.size());

        click(a, R.id.btn_friend_delete);
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_ok).performClick();
        TestEnv.waitFor(() -> a.friends.isEmpty());
        // The friendship must be gone in both directions, not just from my side.
        assertFalse(server.areFriends(me.cid, friend.cid) || server.areFriends(friend.cid, me.cid));
        assertEquals(View.VISIBLE, a.findViewById(R.id.content).getVisibility());
    }
}
