/*
 * Tests the place-reminder screens (list, edit, friend chooser, map place chooser) under
 * Robolectric against the stub server. The tests walk the screens in the order a user would,
 * taking each started intent and building the next activity from it. Results are fed back by
 * calling onActivityResult by hand, with request code 1 for friends and 2 for the place. Checks
 * are made on the geofences the server holds for the logged-in user. Because the server and
 * FriendsListManager are shared across tests, each test logs in a fresh user and clears the
 * friends lists first.
 */
package com.bridatro.guarda;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.bridatro.guarda.model.FriendsListManager;
import com.bridatro.guarda.model.response.ResMyCarePeople;
import com.bridatro.guarda.ui.UserCenter.MyRemindCoordinate.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.*;
import java.util.stream.Collectors;

import stubserver.StubServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RemindTest {
    private StubServer s;
    private StubServer.User me;

    @Before
    public void setUp() {
        s = TestEnv.server();
        // The phone gets the server's next id appended, so every test gets a user that no earlier
        // test on the shared server has created.
        me = TestEnv.login("1390018" + s.nextId());
        FriendsListManager.getInstance().getFriends().clear(); // static: other tests' friends stay in it
        FriendsListManager.getInstance().getFriendsMap().clear();
    }

    /**
     * JUnit makes a new test instance for each test, so this list only holds the friends made in
     * the current test.
     */
    private final List<ResMyCarePeople> friends = new ArrayList<>();

    /** A friend on the server, also in the app's friends list (the whole list, as the care list loads it). */
    private String friend() {
        // Makes the user on the server and befriends it there, then mirrors it into the app-side
        // list, so server and app agree on who the friends are.
        StubServer.User f = s.createUser("1390018" + s.nextId());
        s.makeFriends(me.cid, f.cid);
        ResMyCarePeople p = new ResMyCarePeople();
        p.setCid(f.cid);
        p.setPhone(f.phone);
        friends.add(p);
        FriendsListManager.getInstance().addAll(friends);
        return f.cid;
    }

    /**
     * The server keeps geofences from every test, so only those owned by this test's user are
     * returned.
     */
    private List<StubServer.Geofence> mine() {
        return s.geofences.stream().filter(g -> g.owner.equals(me.cid)).collect(Collectors.toList());
    }

    /**
     * Checks that the screen started next is of the expected class, then really creates it from
     * that intent so its result can be read later.
     */
    private static <T extends Activity> T next(Activity from, Class<T> c) {
        Intent i = shadowOf(from).getNextStartedActivity();
        assertEquals(c.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(c, i).setup().get();
    }

    /**
     * Idles first; until the main looper has run, the RecyclerView may have no view holder for the
     * position and the lookup would return null.
     */
    private static View row(RecyclerView list, int position) {
        TestEnv.idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void tap(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    @Test
    public void createWithTwoFriendsAndANearbyPlace() {
        // Three friends exist but only the first two get picked, so the saved friend list must
        // leave the third out.
        String f1 = friend(), f2 = friend();
        friend();
        RemindCoordinateListActivity list = Robolectric.buildActivity(RemindCoordinateListActivity.class).setup().get();
        // The empty view shows once the reminder list has loaded with nothing in it, which means
        // the load has finished.
        TestEnv.waitFor(() -> list.emptyView.isShown());
        tap(list, R.id.addButton);
        RemindCoordinateEditActivity edit = next(list, RemindCoordinateEditActivity.class);
        edit.titleEdit.setText("School");

        tap(edit, R.id.friendsText);
        ChooseFriendsActivity choose = next(edit, ChooseFriendsActivity.class);
        TestEnv.waitFor(() -> choose.adapter != null);
        for (int i = 0; i < choose.models.size(); i++)
            if (Arrays.asList(f1, f2).contains(choose.models.get(i).cid)) row(choose.recyclerView, i).performClick();
        // A fourth friend is added on the server before the reload, so the refreshed list should
        // grow from 3 to 4.
        friend();
        choose.loadFriends(); // pull-to-refresh: the shown list changes on the UI thread only
        // Yields for up to one second while the main looper stays idle, so the background load has
        // time to post its result without that result being run.
        for (long end = System.currentTimeMillis() + 1000; shadowOf(Looper.getMainLooper()).isIdle() && System.currentTimeMillis() < end; )
            Thread.yield();
        // The result has not run on the UI thread yet, so the shown list must still hold 3; only
        // the idling inside waitFor applies the 4.
        assertEquals(3, choose.models.size());
        TestEnv.waitFor(() -> choose.models.size() == 4);
        tap(choose, R.id.backBtn);
        // Request code 1 is how the edit screen takes the chosen friends back.
        edit.onActivityResult(1, shadowOf(choose).getResultCode(), shadowOf(choose).getResultIntent());

        tap(edit, R.id.addressText);
        ChooseMapAddressActivity map = next(edit, ChooseMapAddressActivity.class);
        TestEnv.waitFor(() -> !map.models.isEmpty());
        row(map.recyclerView, 2).performClick(); // Corner Bakery (row 0 is the header)
        tap(map, R.id.submitButton);
        // Request code 2 brings back the chosen place.
        edit.onActivityResult(2, shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());

        tap(edit, R.id.submitButton);
        TestEnv.waitFor(edit::isFinishing);
        StubServer.Geofence g = mine().get(0);
        // The saved title, place name as desc, address and friends must match what was entered,
        // with the friends in the order they were chosen.
        assertEquals(Arrays.asList("School", "Corner Bakery", "3 Sample Street", Arrays.asList(f1, f2)),
                Arrays.asList(g.title, g.desc, g.address, g.friends));
        // Passing the edit screen's result back to the list with request code 1 makes it reload,
        // and it then shows the new reminder.
        list.onActivityResult(1, shadowOf(edit).getResultCode(), null);
        TestEnv.waitFor(() -> list.reminders.size() == 1);
    }

    @Test
    public void editChangesTheTitle() {
        // Puts a reminder straight into the server's data so that the list loads it and the test
        // starts from an edit, not a create.
        StubServer.Geofence g = new StubServer.Geofence();
        g.geo_id = s.nextId();
        g.owner = me.cid;
        g.title = "School";
        g.address = "3 Sample Street";
        g.friends.add(friend());
        s.geofences.add(g);
        RemindCoordinateListActivity list = Robolectric.buildActivity(RemindCoordinateListActivity.class).setup().get();
        TestEnv.waitFor(() -> list.reminders.size() == 1);
        row(list.findViewById(R.id.recyclerView), 0).performClick();
        RemindCoordinateEditActivity edit = next(list, RemindCoordinateEditActivity.class);
        assertEquals("School", edit.titleEdit.getText().toString());
        edit.titleEdit.setText("New school");
        tap(edit, R.id.submitButton);
        TestEnv.waitFor(edit::isFinishing);
        // The user still has exactly one reminder, the same object, so saving an edit updated it
        // in place and made no new one.
        assertEquals(Arrays.asList(g), mine());
        assertEquals(Arrays.asList("New school", "3 Sample Street"), Arrays.asList(g.title, g.address));
    }

    /**
     * Submitting checks the title first, then the friends, then the place, and each failed check
     * only shows a toast.
     */
    @Test
    public void emptyTitleNoFriendsOrNoPlaceAreRefused() {
        Bundle b = new Bundle();
        b.putBoolean("isEdit", false);
        Intent i = new Intent(RuntimeEnvironment.getApplication(), RemindCoordinateEditActivity.class).putExtra("bundle", b);
        RemindCoordinateEditActivity edit = Robolectric.buildActivity(RemindCoordinateEditActivity.class, i).setup().get();
        tap(edit, R.id.submitButton);
        assertEquals(edit.getString(R.string.enter_coordinate_title), ShadowToast.getTextOfLatestToast());
        edit.titleEdit.setText("School");
        tap(edit, R.id.submitButton);
        assertEquals(edit.getString(R.string.select_friends), ShadowToast.getTextOfLatestToast());
        Bundle friends = new Bundle();
        friends.putStringArrayList("friends", new ArrayList<>(Arrays.asList(friend())));
        // Friends come back as a "friends" string list inside the "bundle" extra, the same shape
        // the chooser returns.
        edit.onActivityResult(1, Activity.RESULT_OK, new Intent().putExtra("bundle", friends));
        tap(edit, R.id.submitButton);
        assertEquals(edit.getString(R.string.select_address), ShadowToast.getTextOfLatestToast());
        // Idles so any save that had been started would have run; the screen stays open and the
        // server has no geofence.
        TestEnv.idle();
        assertFalse(edit.isFinishing());
        assertTrue(mine().isEmpty());
    }

    @Test
    public void nearbySearchLeavesOutFarPlacesNearestFirst() {
        Bundle b = new Bundle();
        // Passes the "not set" name, so the screen searches around its default place instead of a
        // named one.
        b.putString("name", RuntimeEnvironment.getApplication().getString(R.string.not_set));
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ChooseMapAddressActivity.class).putExtra("bundle", b);
        ChooseMapAddressActivity map = Robolectric.buildActivity(ChooseMapAddressActivity.class, i).setup().get();
        TestEnv.waitFor(() -> !map.models.isEmpty());
        // Places within 200 m of the default place; the list has more a few hundred metres out.
        assertEquals(Arrays.asList("Park East Gate", "Corner Bakery", "Green Pharmacy", "City Library"),
                map.models.stream().map(x -> x.title).collect(Collectors.toList()));
        // The tapped row is the one marked (row 0 is the header).
        row(map.recyclerView, 2).performClick();
        // Only the tapped row shows the selection mark; row 1, the first place, is left invisible.
        assertEquals(View.VISIBLE, row(map.recyclerView, 2).findViewById(R.id.iv_select).getVisibility());
        assertEquals(View.INVISIBLE, row(map.recyclerView, 1).findViewById(R.id.iv_select).getVisibility());
    }
}
