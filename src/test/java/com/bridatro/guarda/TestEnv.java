/*
 * Holds the test-wide pieces the tests share: one stub server running in the test process, a way
 * to make a logged-in user, and helpers that run the main looper. Tests call server() first so the
 * app's server address points at the stub; login() then makes a user there and installs it as the
 * app's current user. waitFor() is how tests wait on work that finishes on background threads.
 */
package com.bridatro.guarda;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.bridatro.guarda.model.response.ResUser;
import com.bridatro.guarda.model.UserManager;

import java.util.function.BooleanSupplier;

import stubserver.StubServer;
import unnamed.PreferenceStore;

/** The stub server in-process, a logged-in user, and waiting on the main looper. */
public final class TestEnv {
    /**
     * Made once and reused, so users, friends and geofences pile up across tests and each test
     * must use its own phone numbers.
     */
    private static StubServer server;

    public static StubServer server() {
        try {
            if (server == null) {
                // Port 0 lets the system pick a free port; port() gives the real one afterwards.
                server = new StubServer(0);
                server.start();
            }
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
        // Written on every call, not only when the server is made, so the app is pointed at the
        // stub whatever preferences the earlier tests left behind.
        PreferenceStore.getInstance().putString("server_address", "http://127.0.0.1:" + server.port());
        return server;
    }

    /**
     * Makes the user on the server and copies its cid, phone, nickname, headicon, token and VIP
     * flag into the app's UserManager, so the app's requests carry a token the stub knows.
     */
    public static StubServer.User login(String phone) {
        StubServer.User u = server().createUser(phone);
        ResUser r = new ResUser();
        r.setCid(u.cid);
        r.setPhone(u.phone);
        r.setNickname(u.nickname);
        r.setHeadicon(u.headicon);
        r.setToken(u.token);
        r.setIsvip(u.isvip);
        UserManager.getInstance().setUserManagerFromResUser(r);
        return u;
    }

    public static void idle() {
        // Runs every task already posted to the main looper, including results that background
        // threads have posted there.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Polls for up to 5 seconds, idling the main looper before each check so that posted callbacks
     * can run; a condition already true returns after one idle, and a timeout fails the test.
     */
    public static void waitFor(BooleanSupplier cond) {
        long end = System.currentTimeMillis() + 5000;
        idle();
        while (!cond.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            idle();
        }
    }
}
