/*
 * Robolectric tests of UserCenterFragment and SettingsActivity against the stub server. The
 * fragment is hosted in a plain FragmentActivity, and started screens are read from that host's
 * shadow. Menu rows are located by item id in userCenterItems and clicked through the
 * RecyclerView's view holders. Tests cover where each row leads, VIP gating of item 2, the share
 * text taken from the server, logout and ending the session, retrying a failed first load after
 * the view is rebuilt, and the agreement page in WebActivity.
 */
package com.bridatro.guarda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.fastjson.JSONObject;
import com.bridatro.guarda.model.UserManager;
import com.bridatro.guarda.ui.UserCenter.Contacts.ContactsActivity;
import com.bridatro.guarda.ui.UserCenter.FriendsPermissionActivity;
import com.bridatro.guarda.ui.UserCenter.LocationSettingActivity;
import com.bridatro.guarda.ui.UserCenter.MyRemindCoordinate.RemindCoordinateListActivity;
import com.bridatro.guarda.ui.UserCenter.SettingsActivity;
import com.bridatro.guarda.ui.UserCenter.UnlockActivity;
import com.bridatro.guarda.ui.WebActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.net.URL;

import org.greenrobot.eventbus.EventBus;

import stubserver.StubServer;
import unnamed.UserCenterFragment;

@RunWith(RobolectricTestRunner.class)
public class MeTest {
    private StubServer server;

    @Before
    public void setUp() {
        server = TestEnv.server();
    }

    /**
     * Idles the looper first so the list has laid out its rows; a row that is not laid out has no
     * view holder.
     */
    private static void tap(RecyclerView list, int position) {
        TestEnv.idle();
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /**
     * Scans userCenterItems and taps every position whose item has the given id. The index in that
     * list is used as the adapter position.
     */
    private static void tapId(UserCenterFragment f, int id) {
        for (int i = 0; i < f.userCenterItems.size(); i++) {
            if (f.userCenterItems.get(i).getItemId() == id) tap(f.recyclerView, i);
        }
    }

    private static String started(FragmentActivity host) {
        return shadowOf(host).getNextStartedActivity().getComponent().getClassName();
    }

    private static UserCenterFragment meTab(FragmentActivity host) {
        UserCenterFragment f = new UserCenterFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commitNow();
        // Polls until the fragment has assigned its adapter, then hands the fragment back.
        TestEnv.waitFor(() -> f.adapter != null);
        return f;
    }

    @Test
    public void menuRowsOpenTheirScreensAndShareUsesServerText() throws Exception {
        StubServer.User u = TestEnv.login("13900001201");
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        UserCenterFragment f = meTab(host);
        assertEquals("13900001201", f.phoneText.getText().toString());
        assertEquals(f.getString(R.string.default_nick_name), f.nicknameText.getText().toString());

        // Pairs of menu item id and the activity its row must start for a logged-in user without
        // VIP. Ids 1 and 2 both lead to UnlockActivity.
        Object[][] rows = {{1, UnlockActivity.class}, {2, UnlockActivity.class}, {12, FriendsPermissionActivity.class},
                {3, ContactsActivity.class}, {4, WebActivity.class}, {6, WebActivity.class},
                {7, SettingsActivity.class}, {11, LocationSettingActivity.class}};
        for (Object[] row : rows) {
            tapId(f, (Integer) row[0]);
            assertEquals("id " + row[0], ((Class<?>) row[1]).getName(), started(host));
        }
        // The tap on id 2 also showed the VIP tip, and none of the later rows replaced that toast.
        assertEquals(f.getString(R.string.open_vip_tips), ShadowToast.getTextOfLatestToast()); // id 2
        server.setVip(u.cid, true);
        // After the server makes the user VIP, reloading user info updates UserManager. From then
        // on, id 2 opens RemindCoordinateListActivity.
        f.loadUserInfo(host, false);
        TestEnv.waitFor(() -> UserManager.getInstance().isIsvip());
        tapId(f, 2);
        assertEquals(RemindCoordinateListActivity.class.getName(), started(host));
        host.findViewById(R.id.imgbtnEdit).performClick();
        // The edit button in the fragment's view starts a screen with the cid extra "-1".
        assertEquals("-1", shadowOf(host).getNextStartedActivity().getStringExtra("cid"));

        tapId(f, 5);
        // The share row starts its chooser only after a delay, so the test polls with peek before
        // taking the intent.
        TestEnv.waitFor(() -> shadowOf(host).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // Builds the expected text by calling the stub's checkver handler directly. The shared
        // text is sms_msg immediately followed by share_url.
        JSONObject ver = (JSONObject) server.routes.get("checkver").handle(server.new Req());
        assertEquals(ver.getString("sms_msg") + ver.getString("share_url"),
                ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void logoutAsksThenLogsOut() {
        StubServer.User u = TestEnv.login("13900001202");
        String token = u.token;
        UserCenterFragment f = meTab(Robolectric.buildActivity(FragmentActivity.class).setup().get());
        SettingsActivity a = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        tap(a.recyclerView, 2); // id 9
        // Cancelling the confirm dialog leaves the user logged in.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_cancel).performClick();
        assertTrue(UserManager.getInstance().isLogin());
        tap(a.recyclerView, 2);
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_ok).performClick();
        TestEnv.waitFor(() -> !UserManager.getInstance().isLogin());
        // Logging out changed the server-side token of the user record.
        assertNotEquals(token, u.token);
        // The me tab, already attached, clears its phone text when the user logs out.
        assertEquals("", f.phoneText.getText().toString());

        token = TestEnv.login("13900001202").token;
        tap(a.recyclerView, 3); // id 10: asks too, then the server ends the session
        assertTrue(UserManager.getInstance().isLogin());
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_ok).performClick();
        TestEnv.waitFor(() -> !UserManager.getInstance().isLogin());
        // Ending the session also replaces the token on the server.
        assertNotEquals(token, u.token);
    }

    @Test
    public void aFailedFirstLoadCanBeRetriedAndANewViewGetsTheMenu() {
        StubServer.User u = TestEnv.login("13900001204");
        String token = u.token;
        u.token = "expired"; // the first fetch fails
        // Removes sticky EventBus events left over from earlier tests before the fragment is
        // created.
        EventBus.getDefault().removeAllStickyEvents();
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        UserCenterFragment f = meTab(host);
        u.token = token;
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(f.refreshLayout, "mListener")).onRefresh();
        TestEnv.waitFor(() -> "13900001204".equals(f.phoneText.getText().toString()));
        // Detaching and reattaching rebuilds the view. The new list must get an adapter again, and
        // the menu must still open SettingsActivity.
        host.getSupportFragmentManager().beginTransaction().detach(f).commitNow();
        host.getSupportFragmentManager().beginTransaction().attach(f).commitNow();
        TestEnv.waitFor(() -> f.recyclerView.getAdapter() != null);
        tapId(f, 7);
        assertEquals(SettingsActivity.class.getName(), started(host));
    }

    @Test
    public void agreementOpensInWebActivityWithTitleAndZoom() throws Exception {
        TestEnv.login("13900001203");
        SettingsActivity a = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        tap(a.recyclerView, 0); // id 7
        WebActivity w = Robolectric.buildActivity(WebActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        assertEquals(a.getString(R.string.tab_duty), w.titleView.getText().toString());
        // The page is shown at a text zoom of 180.
        assertEquals(180, w.webView.getSettings().getTextZoom());
        String url = shadowOf(w.webView).getLastLoadedUrl();
        assertEquals("http://127.0.0.1:" + server.port() + "/html/user_agreement.html", url);
        // Fetches the page from the stub server and checks that it contains the same title string
        // the screen shows.
        assertTrue(new String(new URL(url).openStream().readAllBytes(), "UTF-8").contains(a.getString(R.string.tab_duty)));
    }
}
