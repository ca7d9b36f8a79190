/*
 * Robolectric tests for CarePeopleFragment, hosted in a bare FragmentActivity, and for the
 * SearchActivity that feeds it. They cover the VIP list with friends' addresses and its search
 * filter, and the non-VIP unlock row. They also cover suggestions from the local care_people table
 * with search history, and toggling special care on the server. Search results reach the fragment
 * as SearchActivity returns them: through onActivityResult with searchStr and fuzzySearch extras.
 */
package com.bridatro.guarda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;

import com.bridatro.guarda.model.response.ResMyCarePeople;
import com.bridatro.guarda.ui.SearchActivity;
import com.bridatro.guarda.ui.UserCenter.UnlockActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import stubserver.StubServer;
import unnamed.CarePeopleFragment;
import unnamed.SqliteUtil;

@RunWith(RobolectricTestRunner.class)
public class CareTest {
    private StubServer server;
    /**
     * Static so tests can inspect activities started from the host after open returns; each open
     * replaces it.
     */
    static FragmentActivity host;

    @Before
    public void setUp() { server = TestEnv.server(); }

    static CarePeopleFragment open() {
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        CarePeopleFragment f = new CarePeopleFragment();
        // commitNow runs the transaction synchronously, so the fragment's view exists when open
        // returns.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commitNow();
        return f;
    }

    /**
     * Creates a user with the nickname, makes it a friend of me on the stub server, and returns it
     * so positions can be attached by cid.
     */
    static StubServer.User friend(StubServer s, StubServer.User me, String phone, String nick) {
        StubServer.User u = s.createUser(phone);
        u.nickname = nick;
        s.makeFriends(me.cid, u.cid);
        return u;
    }

    /**
     * Idles first so pending layout binds the row before its child is clicked.
     */
    static void tapChild(CarePeopleFragment f, int row, int id) {
        TestEnv.idle();
        f.recyclerView.findViewHolderForAdapterPosition(row).itemView.findViewById(id).performClick();
    }

    /**
     * Encodes list order: the own row as "me", every other row as a space plus its phone; e.g. own
     * row and two friends gives "me 13900006002 13900006003".
     */
    private static String phones(List<ResMyCarePeople> list) {
        String s = "";
        for (ResMyCarePeople p : list) s += p.getIsUser() ? "me" : " " + p.getPhone();
        return s;
    }

    private static void search(CarePeopleFragment f, String text, int fuzzy) {
        // Request code 0 with RESULT_OK mimics the reply SearchActivity sends back.
        f.onActivityResult(0, Activity.RESULT_OK, new Intent().putExtra("searchStr", text).putExtra("fuzzySearch", fuzzy));
    }

    @Test
    public void vipListShowsFriendsWithAddressesAndFilters() {
        StubServer.User me = TestEnv.login("13900006001");
        server.setVip(me.cid, true);
        long now = System.currentTimeMillis();
        server.addPosition(friend(server, me, "13900006002", "Anna").cid, new StubServer.Position(116.4003, 39.9004, now));
        server.addPosition(friend(server, me, "13900006003", "Bob").cid, new StubServer.Position(116.4021, 39.9121, now));
        CarePeopleFragment f = open();
        // Also waits for the third row's position, because addresses arrive after the list itself.
        TestEnv.waitFor(() -> f.filteredPeople.size() == 3 && f.filteredPeople.get(2).getPosition() != null);
        assertEquals("me 13900006002 13900006003", phones(f.filteredPeople));
        assertEquals("12 Example Road Park East Gate", f.filteredPeople.get(1).getPosition());
        assertEquals("101 Market Street North Market", f.filteredPeople.get(2).getPosition());

        // Focusing the search box opens SearchActivity instead of editing in place; typeid "1" is
        // the history key it passes.
        f.searchInput.requestFocus();
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("1", started.getBundleExtra("bundle").getString("typeid"));

        search(f, "13900006002", 0);
        assertEquals("me 13900006002", phones(f.filteredPeople));
        // fuzzySearch 0 wants an exact phone, so the prefix 1390000600 matches no friend and only
        // the own row is left. With fuzzySearch 1, "BO" matches the nickname Bob regardless of
        // case.
        search(f, "1390000600", 0);
        assertEquals("me", phones(f.filteredPeople));
        search(f, "BO", 1);
        assertEquals("me 13900006003", phones(f.filteredPeople));
    }

    @Test
    public void notVipShowsOwnRowAndUnlockRow() {
        TestEnv.login("13900006011");
        CarePeopleFragment f = open();
        TestEnv.waitFor(() -> f.filteredPeople.size() == 2);
        assertTrue(f.filteredPeople.get(0).getIsUser());
        // Item type 2 is the unlock row shown below the own row for a non-VIP user.
        assertEquals(2, f.filteredPeople.get(1).getItemType());
        // Detaching and reattaching forces onCreateView again, so the test checks that the rebuilt
        // list is wired too.
        host.getSupportFragmentManager().beginTransaction().detach(f).commitNow();
        host.getSupportFragmentManager().beginTransaction().attach(f).commitNow(); // a new view
        TestEnv.waitFor(() -> f.recyclerView.getAdapter() != null);
        TestEnv.idle();
        f.recyclerView.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals(UnlockActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
    }

    private static SearchActivity openSearch() {
        Bundle b = new Bundle();
        b.putString("typeid", "1");
        Intent i = new Intent().putExtra("bundle", b);
        return Robolectric.buildActivity(SearchActivity.class, i).setup().get();
    }

    @Test
    public void searchSuggestsSavedPeopleAndKeepsHistory() {
        TestEnv.login("13900006021");
        // Seeded directly into the local care_people table, which is what suggestions are read
        // from.
        SqliteUtil.getInstance(RuntimeEnvironment.getApplication()).saveCarePeople("77", "Cara", "13900006022");
        SearchActivity s = openSearch();
        // Typing alone refreshes the list: "6022" is part of the saved phone, giving exactly one
        // suggestion.
        s.searchInput.setText("6022");
        ListView l = s.resultList;
        assertEquals(1, l.getAdapter().getCount());
        // Picking a suggestion returns its exact phone with fuzzySearch 0.
        l.performItemClick(l.getAdapter().getView(0, null, l), 0, 0);
        assertEquals(Activity.RESULT_OK, shadowOf(s).getResultCode());
        assertEquals("13900006022", shadowOf(s).getResultIntent().getStringExtra("searchStr"));
        assertEquals(0, shadowOf(s).getResultIntent().getIntExtra("fuzzySearch", -1));

        s = openSearch();
        s.searchInput.setText("zz");
        // Pressing Enter on free text returns it as a fuzzy search, fuzzySearch 1.
        s.searchInput.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertEquals(1, shadowOf(s).getResultIntent().getIntExtra("fuzzySearch", -1));

        s = openSearch();
        // Both earlier searches were kept in the typeid 1 history, so a fresh screen lists two
        // rows and shows the clear control.
        assertEquals(2, s.resultList.getAdapter().getCount());
        assertEquals(View.VISIBLE, s.clearHistoryView.getVisibility());
        s.clearHistoryView.performClick();
        assertEquals(0, s.resultList.getAdapter().getCount());
    }

    @Test
    public void markTogglesSpecialCareOnServer() {
        StubServer.User me = TestEnv.login("13900006031");
        server.setVip(me.cid, true);
        StubServer.User a = friend(server, me, "13900006032", "Dora");
        CarePeopleFragment f = open();
        TestEnv.waitFor(() -> f.filteredPeople.size() == 2);
        // Row 1 is the friend. Each tap waits until the list or the server reflects the new flag
        // before the next one.
        tapChild(f, 1, R.id.mark);
        TestEnv.waitFor(() -> f.filteredPeople.size() == 2 && f.filteredPeople.get(1).getSpecial());
        assertTrue(server.friendsOf(me.cid).get(a.cid).special);
        tapChild(f, 1, R.id.mark);
        TestEnv.waitFor(() -> !server.friendsOf(me.cid).get(a.cid).special);
    }
}
