package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** Stub server endpoints of the place reminders (geofences): list, create and update. */
final class RemindApi {
    static void install(StubServer s) {
        s.route("track/geofence_list", r -> {
            StubServer.User me = r.me();
            List<JSONObject> list = new ArrayList<>();
            for (StubServer.Geofence g : s.geofences) {
                if (g.owner.equals(me.cid)) {
                    JSONObject o = (JSONObject) JSON.toJSON(g);
                    o.remove("owner");
                    list.add(o);
                }
            }
            return list;
        });
        // Raw JSON body {geo_id, title, desc, address, lng, lat, friends}; geo_id 0 = new.
        s.route("track/geofence", r -> {
            StubServer.User me = r.me();
            JSONObject body = JSON.parseObject(new String(r.body, StandardCharsets.UTF_8));
            long geoId = body.getLongValue("geo_id");
            StubServer.Geofence g = null;
            if (geoId == 0) {
                g = new StubServer.Geofence();
                g.geo_id = s.nextId();
                g.owner = me.cid;
            } else {
                for (StubServer.Geofence old : s.geofences) {
                    if (old.geo_id == geoId && old.owner.equals(me.cid)) g = old;
                }
                if (g == null) throw new StubServer.ApiError(1004, "提醒不存在");
            }
            g.title = body.getString("title");
            g.desc = body.getString("desc");
            g.address = body.getString("address");
            g.lng = body.getDoubleValue("lng");
            g.lat = body.getDoubleValue("lat");
            g.friends = body.getJSONArray("friends").toJavaList(String.class);
            if (geoId == 0) s.geofences.add(g);
            return g.geo_id;
        });
    }
}
