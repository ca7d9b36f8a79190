package stubserver;

import com.alibaba.fastjson.JSONObject;

/** Stub server endpoints of one area: MAIN (the red dot's counts). */
final class MainApi {
    static void install(StubServer s) {
        // pending applications to me, my system messages, my location messages
        s.route("center/red_point", r -> {
            StubServer.User me = r.me();
            int fapply = 0, sys = 0, geo = 0;
            for (StubServer.Application a : s.applications) {
                if (me.cid.equals(a.toCid) && a.state == 0) fapply++;
            }
            for (StubServer.Message m : s.messages) {
                if (!me.cid.equals(m.toCid)) continue;
                if (m.type == 1) sys++;
                if (m.type == 2) geo++;
            }
            JSONObject o = new JSONObject();
            o.put("fapply", fapply);
            o.put("sys_msg", sys);
            o.put("geo_msg", geo);
            return o;
        });
    }
}
