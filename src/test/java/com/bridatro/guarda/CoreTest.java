/*
 * Robolectric tests for ApiRequest.getWithParams as seen through RequestCallback. A logged-in
 * request gets the user payload, and one without login gets the server's code and message. An
 * unreachable server_address gives a failure with code -1. Each callback also asserts it runs on
 * the main looper.
 */
package com.bridatro.guarda;

import static org.junit.Assert.*;

import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.bridatro.guarda.util.ApiRequest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;
import unnamed.PreferenceStore;
import unnamed.RequestCallback;

@RunWith(RobolectricTestRunner.class)
public class CoreTest {
    @Before
    public void setUp() {
        TestEnv.server();
    }

    /** center/user at the code's placeholder host: "ok payload" or "code message", got on the main thread. */
    private static String getUser() {
        // One-slot array so the anonymous callback can hand its result back to the enclosing
        // method.
        String[] got = new String[1];
        ApiRequest.getWithParams(RuntimeEnvironment.getApplication(), "https://api.example/api/v2/center/user", null, new RequestCallback() {
            @Override
            public void onSuccess(int code, String response) {
                assertSame(Looper.getMainLooper(), Looper.myLooper());
                got[0] = "ok " + response;
            }

            @Override
            public void onFailure(int code, String errmsg, String response) {
                assertSame(Looper.getMainLooper(), Looper.myLooper());
                got[0] = code + " " + errmsg;
            }
        });
        // The reply comes asynchronously, so this blocks until either callback has filled the
        // slot.
        TestEnv.waitFor(() -> got[0] != null);
        return got[0];
    }

    @Test
    public void successBringsThePayload() {
        StubServer.User u = TestEnv.login("13900000301");
        String got = getUser();
        assertTrue(got.startsWith("ok "));
        // substring(3) drops the "ok " prefix, leaving the JSON payload whose cid must match the
        // logged-in user.
        assertEquals(u.cid, JSON.parseObject(got.substring(3)).getString("cid"));
    }

    @Test
    public void serverErrorBringsItsMessage() {
        // No login happens in this test, so the stub answers with code 1001 and its message.
        assertEquals("1001 请先登录", getUser());
    }

    @Test
    public void unreachableServerIsAFailure() {
        // Pointing server_address at port 1 on localhost makes the connection fail, which must
        // surface as code -1.
        PreferenceStore.getInstance().putString("server_address", "http://127.0.0.1:1");
        assertTrue(getUser().startsWith("-1 "));
    }
}
