package stubserver;

/** Stub server endpoints of one area: FRIENDS (hide my position from a friend, end a friendship). */
final class FriendsApi {
    static void install(StubServer s) {
        // GET stays the base's friends list (person(): hide = whether I hide from that friend);
        // it is also the care list. POST {frid, hide} sets whether I hide from frid.
        StubServer.Handler list = s.routes.get("center/friends");
        s.route("center/care_list", list);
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
