/*
 * Robolectric tests for ContactsActivity's emergency contacts. They cover adding through the
 * dialog up to the limit of three, local checks for an empty name or phone, and sending a position
 * message before deleting. The add button turns INVISIBLE at three contacts and VISIBLE again once
 * a slot frees. A refused add leaves the dialog open.
 */
package com.bridatro.guarda;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import com.bridatro.guarda.ui.UserCenter.Contacts.ContactsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ContactsTest {
    private StubServer server;

    @Before
    public void setUp() {
        server = TestEnv.server();
    }

    /**
     * Logs the phone in before creating the activity, so its first load runs as that user. The
     * adapter being set marks the load as done.
     */
    private ContactsActivity open(String phone) {
        TestEnv.login(phone);
        ContactsActivity a = Robolectric.buildActivity(ContactsActivity.class).setup().get();
        TestEnv.waitFor(() -> a.adapter != null);
        return a;
    }

    /**
     * Opens the dialog via showAddDialog, fills both fields and taps add. Returns the dialog so
     * callers can check whether it closed.
     */
    private static Dialog add(ContactsActivity a, String name, String phone) {
        a.showAddDialog();
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.txt_name)).setText(name);
        ((EditText) d.findViewById(R.id.txt_phone)).setText(phone);
        d.findViewById(R.id.btn_add).performClick();
        return d;
    }

    @Test
    public void addUpToThree() {
        ContactsActivity a = open("13900001601");
        assertEquals(View.VISIBLE, a.addButton.getVisibility());
        for (int i = 1; i <= 3; i++) {
            Dialog d = add(a, "联系人" + i, "1380000160" + i);
            int n = i;
            // n copies i because the lambda needs an effectively final value.
            TestEnv.waitFor(() -> a.contacts.size() == n);
            assertFalse(d.isShowing());
        }
        assertEquals("联系人2", a.contacts.get(1).getNickname());
        assertEquals("13800001602", a.contacts.get(1).getPhone());
        assertEquals(View.INVISIBLE, a.addButton.getVisibility());

        Dialog d = add(a, "联系人4", "13800001604");
        // The fourth add is refused with a toast that arrives asynchronously.
        TestEnv.waitFor(() -> "最多添加3个紧急联系人".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(d.isShowing());
    }

    @Test
    public void emptyFieldsSendNothing() {
        ContactsActivity a = open("13900001602");
        // A name of only a space counts as empty. The toast is there right after the click, so the
        // check happens before any request.
        Dialog d = add(a, " ", "13800001611");
        assertEquals("请输入昵称", ShadowToast.getTextOfLatestToast());
        ((EditText) d.findViewById(R.id.txt_name)).setText("妈妈");
        ((EditText) d.findViewById(R.id.txt_phone)).setText("");
        d.findViewById(R.id.btn_add).performClick();
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        assertTrue(d.isShowing());
    }

    @Test
    public void messageSendsPositionThenDelete() {
        ContactsActivity a = open("13900001603");
        StubServer.User me = server.userByPhone("13900001603");
        // The stored position is what the message carries; the SMS log is then searched for its
        // latitude 39.908.
        server.addPosition(me.cid, new StubServer.Position(116.397, 39.908, System.currentTimeMillis()));
        add(a, "爸爸", "13800001621");
        TestEnv.waitFor(() -> a.contacts.size() == 1);
        // Idle so row 0 is laid out before its buttons are clicked.
        TestEnv.idle();
        a.recyclerView.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btn_contact_msg).performClick();
        TestEnv.waitFor(() -> server.smsLog.stream().anyMatch(s -> s.startsWith("[SMS to 13800001621]") && s.contains("39.908")));
        a.recyclerView.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btn_contact_del).performClick();
        TestEnv.waitFor(() -> a.contacts.isEmpty());
        assertEquals(View.VISIBLE, a.addButton.getVisibility());
    }
}
