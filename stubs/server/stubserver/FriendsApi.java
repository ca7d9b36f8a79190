package stubserver;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Stub server endpoints of one area: FRIENDS (hide my position from a friend, end a friendship). */
final class FriendsApi {
    static void install(StubServer s) {
        s.route("center/care_list", r -> {
            StubServer.User me = r.me();
            List<JSONObject> list = new ArrayList<>();
            for (Map.Entry<String, StubServer.Friend> e : s.friendsOf(me.cid).entrySet()) {
                StubServer.User f = s.users.get(e.getKey());
                if (f == null) continue;
                JSONObject o = new JSONObject();
                o.put("cid", f.cid);
                o.put("nickname", e.getValue().remark.isEmpty() ? f.nickname : e.getValue().remark);
                o.put("phone", f.phone);
                o.put("headicon", f.headicon);
                o.put("hide", e.getValue().hide ? 1 : 0);
                list.add(o);
            }
            list.sort((a, b) -> a.getString("cid").compareTo(b.getString("cid")));
            return list;
        });
        // GET stays the base's friends list; POST {frid, hide} sets whether I hide from frid
        StubServer.Handler list = s.routes.get("center/friends");
        s.route("center/friends", r -> {
            if (!"POST".equals(r.method)) return list.handle(r);
            StubServer.Friend f = s.friendsOf(r.me().cid).get(r.param("frid"));
            if (f == null) throw new StubServer.ApiError(1005, "不是好友");
            f.hide = "1".equals(r.param("hide"));
            return "ok";
        });
        s.route("center/friend_del", r -> {
            StubServer.User me = r.me();
            if (!s.areFriends(me.cid, r.param("frid"))) throw new StubServer.ApiError(1005, "不是好友");
            s.unfriend(me.cid, r.param("frid"));
            return "ok";
        });
    }
}
