/*
 * Registers three stub server routes for the caller's care applications: listing them, sending one
 * to a registered phone, and deleting one. All three work on the shared s.applications list and
 * find the caller through r.me(), matching records by its cid.
 */
package stubserver;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** Stub server endpoints of one area: APPLY (care applications by phone). */
final class ApplyApi {
    static void install(StubServer s) {
        // my applications, oldest first
        s.route("center/my_apply", r -> {
            StubServer.User me = r.me();
            List<JSONObject> list = new ArrayList<>();
            for (StubServer.Application a : s.applications) {
                if (!me.cid.equals(a.fromCid)) continue;
                JSONObject o = new JSONObject();
                o.put("recid", a.id);
                o.put("phone", a.toPhone);
                o.put("state", a.state);
                list.add(o);
            }
            return list;
        });
        // a registered phone gets an application (shown in its messages tab); 1006 = not registered
        s.route("center/invite", r -> {
            StubServer.User me = r.me();
            String phone = r.param("phone").trim();
            if (phone.isEmpty()) throw new StubServer.ApiError(1002, "请输入手机号");
            StubServer.User to = s.userByPhone(phone);
            if (to == null) throw new StubServer.ApiError(1006, "该手机号尚未注册，请短信邀请");
            for (StubServer.Application a : s.applications) {
                // A pending application (state 0) from the same sender to the same user is reused
                // rather than duplicated; an application in any other state does not block a new
                // one.
                if (me.cid.equals(a.fromCid) && to.cid.equals(a.toCid) && a.state == 0) {
                    a.time = System.currentTimeMillis(); // invite again: the same pending application
                    return "ok";
                }
            }
            StubServer.Application a = new StubServer.Application();
            a.id = s.nextId();
            a.fromCid = me.cid;
            a.toPhone = phone;
            a.toCid = to.cid;
            a.time = System.currentTimeMillis();
            s.applications.add(a);
            return "ok";
        });
        s.route("center/apply_del", r -> {
            StubServer.User me = r.me();
            for (StubServer.Application a : s.applications) {
                // recid is matched as text against the id, so "7" finds id 7 but "07" does not,
                // and another user's record gives 1004.
                if (me.cid.equals(a.fromCid) && r.param("recid").equals(String.valueOf(a.id))) {
                    // Returning right after the removal means the loop never goes on over the
                    // changed list.
                    s.applications.remove(a);
                    return "ok";
                }
            }
            throw new StubServer.ApiError(1004, "申请不存在");
        });
    }
}
