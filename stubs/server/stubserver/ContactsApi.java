package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import unnamed.CryptoHelper;

/** Stub server endpoints of one area: CONTACTS (at most 3 emergency contacts per user). */
final class ContactsApi {
    static final int MAX = 3;
    static void install(StubServer s) {
        Map<String, List<JSONObject>> all = new ConcurrentHashMap<>(); // owner cid → {nickname, phone}
        // GET: my contacts; POST: raw body = CryptoHelper-encrypted JSON {phone, nickname}
        s.route("center/contact", r -> {
            List<JSONObject> mine = all.computeIfAbsent(r.me().cid, k -> new CopyOnWriteArrayList<>());
            if (!"POST".equals(r.method)) return mine;
            if (mine.size() >= MAX) throw new StubServer.ApiError(1008, "最多添加" + MAX + "个紧急联系人");
            mine.add(JSON.parseObject(CryptoHelper.decrypt(new String(r.body, StandardCharsets.UTF_8))));
            return "ok";
        });
        // an alert SMS to the contact with my last position
        s.route("center/contact_msg", r -> {
            StubServer.User me = r.me();
            JSONObject c = find(all.getOrDefault(me.cid, List.of()), r.param("phone"));
            if (c == null) throw new StubServer.ApiError(1004, "联系人不存在");
            String name = me.nickname.isEmpty() ? me.phone : me.nickname;
            StubServer.Position p = s.lastPosition(me.cid);
            String where = p == null ? "位置未知" : "最后位置 纬度" + p.lat + " 经度" + p.lng
                    + " (" + new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").format(new java.util.Date(p.time)) + ")";
            s.sms(c.getString("phone"), c.getString("nickname") + "，" + name + " 向您发出紧急求助：" + where);
            return "ok";
        });
        s.route("center/contact_del", r -> {
            List<JSONObject> mine = all.getOrDefault(r.me().cid, List.of());
            JSONObject c = find(mine, r.param("phone"));
            if (c == null) throw new StubServer.ApiError(1004, "联系人不存在");
            mine.remove(c);
            return "ok";
        });
    }

    static JSONObject find(List<JSONObject> list, String phone) {
        for (JSONObject c : list) {
            if (c.getString("phone").equals(phone)) return c;
        }
        return null;
    }
}
