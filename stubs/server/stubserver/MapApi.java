package stubserver;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** Stub server endpoints of the map tab: the people for the markers and the search by phone. */
final class MapApi {
    static void install(StubServer s) {
        // My friends with their last positions (unless hidden from me), for the map markers.
        s.route("center/geofence", r -> {
            StubServer.User me = r.me();
            List<JSONObject> list = new ArrayList<>();
            for (String frid : s.friendsOf(me.cid).keySet()) {
                StubServer.User f = s.users.get(frid);
                if (f != null) list.add(s.person(me, f));
            }
            return list;
        });
        // A phone → whether it is me or my friend, and then where it was last.
        s.route("track/lookfor", r -> {
            StubServer.User me = r.me();
            String phone = r.param("phone").trim();
            if (phone.isEmpty()) throw new StubServer.ApiError(1002, "请输入手机号");
            JSONObject o = new JSONObject();
            o.put("phone", phone);
            StubServer.User u = s.userByPhone(phone);
            if (u == null || (u != me && !s.areFriends(me.cid, u.cid))) {
                o.put("is_friend", false);
                return o;
            }
            o.put("is_friend", true);
            o.put("frid", u.cid);
            if (u == me) {
                o.put("nickname", me.nickname);
                StubServer.Position p = s.lastPosition(me.cid);
                if (p != null) {
                    o.put("lat", p.lat);
                    o.put("lng", p.lng);
                }
            } else {
                JSONObject p = s.person(me, u);
                o.put("nickname", p.getString("nickname"));
                o.put("lat", p.getDoubleValue("lat"));
                o.put("lng", p.getDoubleValue("lng"));
            }
            return o;
        });
    }
}
