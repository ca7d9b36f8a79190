package stubserver;

import com.alibaba.fastjson.JSONObject;

/** Stub server endpoints of the map tab: the people for the markers and the search by phone. */
final class MapApi {
    static void install(StubServer s) {
        // The people for the map markers are the friends with their last positions, as the base
        // route lists them.
        s.route("center/geofence", s.routes.get("center/friends"));
        // A phone → whether it is me or my friend, and then where it was last.
        s.route("track/lookfor", r -> {
            StubServer.User me = r.me();
            String phone = r.param("phone");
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
