/*
 * Tests the unlock (payment) screen under Robolectric against the stub server's "payment" route.
 * One product starts selected, and that is the recommended one when there is one, otherwise the
 * first. The screen marks the selection by rewriting each product's recommend flag, so a tap
 * leaves exactly one true. The tests also cover choosing the first payment method, which ends
 * without making the user VIP, and tapping unlock without a login, which opens the login screen.
 */
package com.bridatro.guarda;

import android.app.AlertDialog;

import com.alibaba.fastjson.JSON;
import com.bridatro.guarda.model.UserManager;
import com.bridatro.guarda.model.response.ResPayment;
import com.bridatro.guarda.ui.Login.LoginActivity;
import com.bridatro.guarda.ui.UserCenter.UnlockActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PayTest {
    private StubServer server;

    @Before
    public void setUp() {
        server = TestEnv.server();
    }

    /**
     * Waits until the payment list has arrived and the adapter exists, then idles once more so the
     * RecyclerView lays out its rows for later taps.
     */
    private UnlockActivity open() {
        UnlockActivity a = Robolectric.buildActivity(UnlockActivity.class).setup().get();
        TestEnv.waitFor(() -> a.adapter != null);
        TestEnv.idle();
        return a;
    }

    /**
     * Reads each product's recommend flag in list order; after loading and after a tap these flags
     * show which row is selected.
     */
    private static List<Boolean> flags(UnlockActivity a) {
        List<Boolean> out = new ArrayList<>();
        for (ResPayment p : a.payments) out.add(p.getRecommend());
        return out;
    }

    @Test
    public void recommendedIsSelectedAndTapSelectsItAlone() {
        UnlockActivity a = open();
        // The default stub list has three products with the middle one recommended, so index 1
        // starts selected.
        assertEquals(1, a.selectedIndex);
        assertEquals(JSON.parseArray("[false,true,false]", Boolean.class), flags(a));
        a.recyclerView.findViewHolderForAdapterPosition(2).itemView.performClick();
        assertEquals(2, a.selectedIndex);
        assertEquals(JSON.parseArray("[false,false,true]", Boolean.class), flags(a));
    }

    @Test
    public void noneRecommendedSelectsTheFirst() {
        // The server is shared by all tests, so the real handler is kept and put back in finally;
        // otherwise later tests would see this two-item list.
        StubServer.Handler real = server.routes.get("payment");
        // Neither product is recommended here, so the screen is expected to pick index 0 and flag
        // it.
        server.route("payment", r -> JSON.parseArray("[{pro_id:'a',name:'A',price:'1',recommend:false},"
                + "{pro_id:'b',name:'B',price:'2',recommend:false}]"));
        try {
            UnlockActivity a = open();
            assertEquals(0, a.selectedIndex);
            assertEquals(JSON.parseArray("[true,false]", Boolean.class), flags(a));
        } finally {
            server.route("payment", real);
        }
    }

    @Test
    public void alipayEndsUnpaid() {
        StubServer.User u = TestEnv.login("13900001401");
        UnlockActivity a = open();
        a.findViewById(R.id.btn_unlock).performClick();
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(chooser).clickOnItem(0); // 支付宝
        // PayTask runs on its own thread; its result comes back to the UI thread and is logged.
        TestEnv.waitFor(() -> !ShadowLog.getLogsForTag("payResult").isEmpty());
        assertFalse(a.isFinishing());
        // Both the server's record and the app's own user state must still say not VIP after an
        // unpaid result.
        assertFalse(server.users.get(u.cid).isvip);
        assertFalse(UserManager.getInstance().isIsvip());
    }

    @Test
    public void unlockWhileLoggedOutOpensLogin() {
        UnlockActivity a = open();
        a.findViewById(R.id.btn_unlock).performClick();
        assertEquals(LoginActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }
}
