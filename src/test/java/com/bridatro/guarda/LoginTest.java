/*
 * Robolectric tests of the SMS-code login screen against the stub server. The test types a phone
 * number and taps get-code, which makes the server issue a code. It then reads that code straight
 * from the server's user record and submits it. Success is checked through the UserManager
 * singleton and the activity finishing. Empty fields and a wrong code must leave the user logged
 * out and the screen open. The last test checks that, with nobody logged in, the first row of the
 * care-people list starts LoginActivity.
 */
package com.bridatro.guarda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;

import com.bridatro.guarda.model.UserManager;
import com.bridatro.guarda.ui.Login.LoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;
import unnamed.CarePeopleFragment;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private StubServer server;
    private LoginActivity a;

    @Before
    public void setUp() {
        server = TestEnv.server();
        a = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    private void type(int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * Types the phone, taps get-code and polls until the server has both created the user and
     * stored an SMS code for it. The user null check comes first because the record may not exist
     * yet when polling starts. Returns the issued code.
     */
    private String requestCode(String phone) {
        type(R.id.login_phone, phone);
        a.findViewById(R.id.login_get_code).performClick();
        TestEnv.waitFor(() -> server.userByPhone(phone) != null && server.userByPhone(phone).smsCode != null);
        return server.userByPhone(phone).smsCode;
    }

    @Test
    public void loginWithTheIssuedCode() {
        String code = requestCode("13900000401");
        type(R.id.login_code, code);
        a.findViewById(R.id.login_submit).performClick();
        TestEnv.waitFor(() -> a.isFinishing());
        assertTrue(UserManager.getInstance().isLogin());
        assertEquals("13900000401", UserManager.getInstance().getPhone());
        // The client's cid must equal the one the server assigned to this phone.
        assertEquals(server.userByPhone("13900000401").cid, UserManager.getInstance().getCid());
    }

    @Test
    public void emptyFieldsAndWrongCodeAreRefused() {
        // With the phone field still empty, get-code only shows the empty-phone toast.
        a.findViewById(R.id.login_get_code).performClick();
        assertEquals(a.getString(R.string.login_phone_empty), ShadowToast.getTextOfLatestToast());
        String code = requestCode("13900000402");
        // A code was issued but the code field is still empty, so submit gives the empty-code
        // toast.
        a.findViewById(R.id.login_submit).performClick();
        assertEquals(a.getString(R.string.login_code_empty), ShadowToast.getTextOfLatestToast());

        // Picks a code that surely differs from the issued one: "111111" if the issued code is
        // "000000", otherwise "000000".
        type(R.id.login_code, code.equals("000000") ? "111111" : "000000");
        a.findViewById(R.id.login_submit).performClick();
        // The rejection comes back asynchronously, so the test polls for the expected error toast
        // text.
        TestEnv.waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(UserManager.getInstance().isLogin());
        assertFalse(a.isFinishing());
    }

    @Test
    public void loggedOutCareRowOpensLogin() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        CarePeopleFragment f = new CarePeopleFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commitNow();
        // The first row exists only after the list is bound, so the test polls for its view holder
        // before clicking it.
        TestEnv.waitFor(() -> f.recyclerView.findViewHolderForAdapterPosition(0) != null);
        f.recyclerView.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
    }
}
