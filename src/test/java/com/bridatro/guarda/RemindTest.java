package com.bridatro.guarda;

import android.app.Activity;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.bridatro.guarda.model.FriendsListManager;
import com.bridatro.guarda.model.response.ResMyCarePeople;
import com.bridatro.guarda.ui.UserCenter.MyRemindCoordinate.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.*;
import java.util.stream.Collectors;

import stubserver.StubServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RemindTest {
    private StubServer s;

    private String friend(StubServer.User me, String phone) {
        StubServer.User f = s.createUser(phone);
        s.makeFriends(me.cid, f.cid);
        ResMyCarePeople p = new ResMyCarePeople();
        p.setCid(f.cid);
        p.setPhone(phone);
        FriendsListManager.getInstance().addAll(Arrays.asList(p));
        return f.cid;
    }

    private <T extends Activity> T next(Activity from, Class<T> c) {
        Intent i = shadowOf(from).getNextStartedActivity();
        assertEquals(c.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(c, i).setup().get();
    }

    private List<StubServer.Geofence> mine(StubServer.User me) {
        return s.geofences.stream().filter(g -> g.owner.equals(me.cid)).collect(Collectors.toList());
    }

    private static void tap(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    @Test
    public void createWithChecksThenEdit() {
        s = TestEnv.server();
        StubServer.User me = TestEnv.login("13900018001");
        String f1 = friend(me, "13900018002"), f2 = friend(me, "13900018003");
        RemindCoordinateListActivity list = Robolectric.buildActivity(RemindCoordinateListActivity.class).setup().get();
        TestEnv.waitFor(() -> list.emptyView.isShown());
        tap(list, R.id.addButton);
        RemindCoordinateEditActivity edit = next(list, RemindCoordinateEditActivity.class);
        // The three checks, in order; each stops the submit.
        tap(edit, R.id.submitButton);
        assertEquals(edit.getString(R.string.enter_coordinate_title), ShadowToast.getTextOfLatestToast());
        edit.titleEdit.setText("School");
        tap(edit, R.id.submitButton);
        assertEquals(edit.getString(R.string.select_friends), ShadowToast.getTextOfLatestToast());

        edit.friendsText.performClick();
        ChooseFriendsActivity choose = next(edit, ChooseFriendsActivity.class);
        TestEnv.waitFor(() -> choose.adapter != null);
        for (int i = 0; i < choose.models.size(); i++)
            if (Arrays.asList(f1, f2).contains(choose.models.get(i).cid)) choose.toggleItem(i);
        tap(choose, R.id.backBtn);
        edit.onActivityResult(1, shadowOf(choose).getResultCode(), shadowOf(choose).getResultIntent());
        tap(edit, R.id.submitButton);
        assertEquals(edit.getString(R.string.select_address), ShadowToast.getTextOfLatestToast());
        TestEnv.idle();
        assertTrue(!edit.isFinishing() && mine(me).isEmpty());

        // Nearby search from the default place: within 200 m only, nearest first.
        edit.addressText.performClick();
        ChooseMapAddressActivity map = next(edit, ChooseMapAddressActivity.class);
        TestEnv.waitFor(() -> !map.models.isEmpty());
        assertEquals(Arrays.asList("Park East Gate", "Corner Bakery", "Green Pharmacy", "City Library"),
                map.models.stream().map(x -> x.title).collect(Collectors.toList()));
        TestEnv.idle();
        map.recyclerView.findViewHolderForAdapterPosition(2).itemView.performClick(); // header is row 0
        tap(map, R.id.submitButton);
        edit.onActivityResult(2, shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());

        tap(edit, R.id.submitButton);
        TestEnv.waitFor(edit::isFinishing);
        StubServer.Geofence g = mine(me).get(0);
        assertEquals("School", g.title);
        assertEquals("Corner Bakery", g.desc);
        assertEquals(Arrays.asList(f1, f2), g.friends);

        // Edit: only the title changes.
        list.onActivityResult(1, Activity.RESULT_OK, null);
        TestEnv.waitFor(() -> list.reminders.size() == 1);
        TestEnv.idle();
        ((RecyclerView) list.findViewById(R.id.recyclerView)).findViewHolderForAdapterPosition(0).itemView.performClick();
        RemindCoordinateEditActivity edit2 = next(list, RemindCoordinateEditActivity.class);
        assertEquals("School", edit2.titleEdit.getText().toString());
        edit2.titleEdit.setText("New school");
        tap(edit2, R.id.submitButton);
        TestEnv.waitFor(edit2::isFinishing);
        assertEquals(1, mine(me).size());
        assertEquals("New school", g.title);
        assertEquals("3 Sample Street", g.address);
    }
}
