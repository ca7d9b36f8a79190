package stubserver;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import stubs.Places;

/**
 * Stub server endpoints of the care-people list and the trace (CARE, TRACE): the care people with
 * their last positions, reverse geocoding over the stand-in place list, the special-care mark,
 * a person's positions and their timeline.
 */
final class CareApi {
    static void install(StubServer s) {
        // The care people are the friends, as the base route lists them.
        s.route("center/care_people", s.routes.get("center/friends"));
        // location = "lng,lat|lng,lat…" → one {formatted_address} per point: the nearest place.
        s.route("geo/regeocode", r -> {
            List<JSONObject> list = new ArrayList<>();
            for (String point : r.param("location").split("\\|")) {
                String[] ll = point.split(",");
                JSONObject o = new JSONObject();
                o.put("formatted_address", address(Double.parseDouble(ll[1]), Double.parseDouble(ll[0])));
                list.add(o);
            }
            return list;
        });
        s.route("center/spec_care", r -> {
            StubServer.Friend f = s.friendsOf(r.me().cid).get(r.param("frid"));
            if (f == null) throw new StubServer.ApiError(1004, "对方不是你关心的人");
            f.special = "1".equals(r.param("special"));
            return "ok";
        });
        // The person's positions, newest first.
        s.route("track/position", r -> {
            List<JSONObject> list = new ArrayList<>();
            for (StubServer.Position p : visiblePositions(s, r)) {
                JSONObject o = new JSONObject();
                o.put("lat", p.lat);
                o.put("lng", p.lng);
                list.add(0, o);
            }
            return list;
        });
        // start/end: millis; the positions in that range, oldest first, each with its address.
        s.route("track/timeline", r -> {
            long start = Long.parseLong(r.param("start"));
            long end = Long.parseLong(r.param("end"));
            List<JSONObject> list = new ArrayList<>();
            for (StubServer.Position p : visiblePositions(s, r)) {
                if (p.time < start || p.time > end) continue;
                JSONObject o = new JSONObject();
                o.put("time", p.time);
                o.put("address", address(p.lat, p.lng));
                list.add(o);
            }
            return list;
        });
    }

    /** Stored positions (oldest first) of frid (empty = me), who must be me or a friend; none if hidden from me. */
    private static List<StubServer.Position> visiblePositions(StubServer s, StubServer.Req r) throws StubServer.ApiError {
        StubServer.User me = r.me();
        String frid = r.param("frid");
        if (frid.isEmpty()) frid = me.cid;
        if (!frid.equals(me.cid)) {
            if (!s.areFriends(me.cid, frid)) throw new StubServer.ApiError(1004, "对方不是你关心的人");
            if (s.friendsOf(frid).get(me.cid).hide) return Collections.emptyList();
        }
        List<StubServer.Position> list = s.positions.get(frid);
        return list == null ? Collections.emptyList() : list;
    }

    /** The address and name of the place nearest to lat/lng. */
    static String address(double lat, double lng) {
        Places.Place best = null;
        double bestDistance = Double.MAX_VALUE;
        for (Places.Place p : Places.ALL) {
            double d = Places.distance(lat, lng, p.lat, p.lng);
            if (d < bestDistance) {
                bestDistance = d;
                best = p;
            }
        }
        return best.address + " " + best.name;
    }
}
