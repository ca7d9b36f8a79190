/*
 * Robolectric tests for AddMyCarePeopleActivity against the stub server. Inviting a registered
 * phone adds an application row and a server record. An empty phone brings a toast, while an
 * unregistered number opens an SMS invite built from the checkver reply. Deleting a row removes it
 * from both the list and the server. Each test logs in its own phone, so server records don't
 * collide.
 */
package com.bridatro.guarda;

import android.content.Intent;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.bridatro.guarda.ui.MyCarePeople.AddMyCarePeopleActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ApplyTest {
    private StubServer server;

    @Before
    public void setUp() {
        server = TestEnv.server();
    }

    /**
     * The phone extra prefills the input row. The helper waits for the adapter, then idles the
     * main looper so row view holders exist before any click.
     */
    private AddMyCarePeopleActivity open(String phone) {
        Intent i = new Intent().putExtra("phone", phone);
        AddMyCarePeopleActivity a = Robolectric.buildActivity(AddMyCarePeopleActivity.class, i).setup().get();
        TestEnv.waitFor(() -> a.adapter != null);
        TestEnv.idle();
        return a;
    }

    /**
     * The row must already be laid out, or findViewHolderForAdapterPosition returns null and the
     * click throws.
     */
    private static void click(AddMyCarePeopleActivity a, int row, int id) {
        a.recyclerView.findViewHolderForAdapterPosition(row).itemView.findViewById(id).performClick();
    }

    @Test
    public void inviteRegisteredAddsRowAndApplication() {
        StubServer.User me = TestEnv.login("13900000901");
        StubServer.User other = server.createUser("13900000902");
        AddMyCarePeopleActivity a = open(other.phone);
        click(a, 0, R.id.btn_apply_invite);
        // Row 0 is the input row, so one application makes two items and the new one is at index
        // 1.
        TestEnv.waitFor(() -> a.applyItems.size() == 2);
        assertEquals(other.phone, a.applyItems.get(1).getPhone());
        assertTrue(server.applications.stream().anyMatch(x -> me.cid.equals(x.fromCid) && other.cid.equals(x.toCid)));
    }

    @Test
    public void emptyPhoneShowsServerMessageAndUnregisteredOpensSms() throws Exception {
        TestEnv.login("13900000903");
        AddMyCarePeopleActivity a = open(null);
        click(a, 0, R.id.btn_apply_invite);
        // Waited for rather than asserted, since the toast appears only after the asynchronous
        // reply.
        TestEnv.waitFor(() -> "请输入手机号".equals(ShadowToast.getTextOfLatestToast()));

        ((EditText) a.recyclerView.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.et_apply_phone)).setText("13900000999");
        click(a, 0, R.id.btn_apply_invite);
        TestEnv.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent sms = shadowOf(a).getNextStartedActivity();
        // The expected SMS body is rebuilt by calling the stub's checkver route directly and
        // joining sms_msg and share_url.
        JSONObject ver = (JSONObject) server.routes.get("checkver").handle(server.new Req());
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:13900000999", sms.getDataString());
        assertEquals(ver.getString("sms_msg") + ver.getString("share_url"), sms.getStringExtra("sms_body"));
    }

    @Test
    public void deleteRemovesRow() {
        StubServer.User me = TestEnv.login("13900000904");
        // Seeded straight into the server with only id, fromCid and toPhone, so the screen loads
        // it on open as row 1.
        StubServer.Application app = new StubServer.Application();
        app.id = server.nextId();
        app.fromCid = me.cid;
        app.toPhone = "13900000905";
        server.applications.add(app);
        AddMyCarePeopleActivity a = open(null);
        assertEquals(2, a.applyItems.size());
        click(a, 1, R.id.btn_apply_delete);
        TestEnv.waitFor(() -> a.applyItems.size() == 1);
        assertTrue(server.applications.stream().noneMatch(x -> x.id == app.id));
    }
}
