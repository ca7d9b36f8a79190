package stubserver;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** Stub server endpoints of one area: MSG (friend applications, system and location messages). */
final class MsgApi {
    static final double GEOFENCE_RADIUS = 200;

    static void install(StubServer s) {
        // applications to me, newest first
        s.route("msg/apply_list", r -> {
            StubServer.User me = r.me();
            List<JSONObject> list = new ArrayList<>();
            for (StubServer.Application a : s.applications) {
                StubServer.User from = s.users.get(a.fromCid);
                if (!me.cid.equals(a.toCid) || from == null) continue;
                JSONObject o = new JSONObject();
                o.put("id", a.id);
                o.put("nickname", from.nickname);
                o.put("phone", from.phone);
                o.put("state", a.state);
                o.put("time", a.time);
                list.add(0, o);
            }
            return list;
        });
        s.route("msg/sys_list", r -> messages(s, r.me(), 1));
        s.route("msg/geo_list", r -> messages(s, r.me(), 2));
        // the invitee agrees: both become friends, the inviter gets a system message
        s.route("msg/agree", r -> {
            StubServer.User me = r.me();
            for (StubServer.Application a : s.applications) {
                if (me.cid.equals(a.toCid) && r.param("id").equals(String.valueOf(a.id))) {
                    if (a.state == 0) {
                        a.state = 1;
                        s.makeFriends(a.fromCid, me.cid);
                        StubServer.User from = s.users.get(a.fromCid);
                        String name = from == null ? me.phone : s.person(from, me).getString("nickname");
                        message(s, a.fromCid, me.cid, 1, (name.isEmpty() ? me.phone : name) + " 同意了你的关爱申请");
                    }
                    return "ok";
                }
            }
            throw new StubServer.ApiError(1004, "申请不存在");
        });
        // a friend's position entering or leaving a place reminder tells the reminder's owner
        // (not when they are no longer friends or the friend hides the position from the owner)
        s.positionListeners.add((u, prev, now) -> {
            if (u == null || prev == null) return;
            for (StubServer.Geofence g : s.geofences) {
                StubServer.Friend f = s.friendsOf(u.cid).get(g.owner);
                if (!g.friends.contains(u.cid) || f == null || f.hide) continue;
                boolean was = StubServer.distance(prev.lat, prev.lng, g.lat, g.lng) <= GEOFENCE_RADIUS;
                boolean is = StubServer.distance(now.lat, now.lng, g.lat, g.lng) <= GEOFENCE_RADIUS;
                StubServer.User owner = s.users.get(g.owner);
                if (was == is || owner == null) continue;
                String name = s.person(owner, u).getString("nickname");
                message(s, g.owner, u.cid, 2, (name.isEmpty() ? u.phone : name) + (is ? " 到达了 " : " 离开了 ") + g.title);
            }
        });
    }

    static List<JSONObject> messages(StubServer s, StubServer.User me, int type) {
        List<JSONObject> list = new ArrayList<>();
        for (StubServer.Message m : s.messages) {
            if (!me.cid.equals(m.toCid) || m.type != type) continue;
            JSONObject o = new JSONObject();
            o.put("id", m.id);
            o.put("text", m.text);
            o.put("time", m.time);
            list.add(0, o);
        }
        return list;
    }

    static void message(StubServer s, String toCid, String fromCid, int type, String text) {
        StubServer.Message m = new StubServer.Message();
        m.id = s.nextId();
        m.toCid = toCid;
        m.fromCid = fromCid;
        m.type = type;
        m.text = text;
        m.time = System.currentTimeMillis();
        s.messages.add(m);
    }
}
