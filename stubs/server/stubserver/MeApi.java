package stubserver;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Stub server endpoints of the Me tab: the web pages, the user's avatar and nickname, friends' remark names. */
final class MeApi {
    static void install(StubServer s) {
        page(s, "/html/user_agreement.html", "用户服务协议", "使用本应用即表示您同意本服务协议。");
        page(s, "/html/privacy_agreement.html", "隐私协议", "我们只在为您提供定位服务时使用您的位置信息。");
        page(s, "/html/user_guide.html", "使用指南", "添加关爱的人，对方同意后即可互相查看位置。");
        page(s, "/html/user_service.html", "联系客服", "客服邮箱：service@example.com");
        page(s, "/html/share.html", "Guarda", "下载Guarda，和家人互相关爱。");
        page(s, "/html/payment_agreement.html", "会员服务协议", "会员在有效期内可查看关心的人的实时位置与历史轨迹。");

        // cid -> the avatar's PNG bytes, served below at the user's headicon URL
        Map<String, byte[]> avatars = new ConcurrentHashMap<>();
        s.rawRoute("/files/avatar/", r -> {
            String name = r.path.substring("/files/avatar/".length());
            byte[] data = avatars.get(name.replace(".png", ""));
            if (data == null) throw new StubServer.ApiError(404, "no avatar");
            return new StubServer.Raw("image/png", data);
        });
        // multipart: "nickname", optional "icon" (the image file)
        s.route("center/avatar", r -> {
            StubServer.User me = r.me();
            StubServer.Part icon = r.parts.get("icon");
            if (icon != null) {
                avatars.put(me.cid, icon.data);
                // a full URL on the server's own address, which Glide loads as it is (like checkver's
                // share_url); the version query makes a new picture a new URL for image caches
                me.headicon = "http://127.0.0.1:" + s.port() + "/files/avatar/" + me.cid + ".png?v=" + s.nextId();
            }
            me.nickname = r.param("nickname");
            return "ok";
        });
        // my remark name for a friend
        s.route("center/nickname", r -> {
            StubServer.User me = r.me();
            StubServer.Friend f = s.friendsOf(me.cid).get(r.param("frid"));
            if (f == null) throw new StubServer.ApiError(1005, "对方不是你关爱的人");
            f.remark = r.param("name");
            return "ok";
        });
    }

    private static void page(StubServer s, String path, String title, String text) {
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head>"
                + "<body><h1>" + title + "</h1><p>" + text + "</p></body></html>";
        s.rawRoute(path, r -> new StubServer.Raw("text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8)));
    }
}
