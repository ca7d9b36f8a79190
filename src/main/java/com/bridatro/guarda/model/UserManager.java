/*
 * Reads each user field from PreferenceStore on every call instead of caching it, so values always
 * reflect the latest write. Logging in is done by setUserManagerFromResUser and logging out by
 * clear(). Every value is stored as a string, and the boolean and long getters convert it back.
 */
package com.bridatro.guarda.model;

import android.text.TextUtils;

import com.bridatro.guarda.model.response.ResUser;

import unnamed.PreferenceStore;

/**
 * The logged-in user. Everything is kept in PreferenceStore, so a restart stays logged in.
 */
public class UserManager {
    private static final UserManager instance = new UserManager();
    /**
     * These are the keys setUserManagerFromResUser writes. A new stored key must be added here
     * too, or clear() will leave it behind after logout.
     */
    private static final String[] KEYS = {"token", "cid", "phone", "nickname", "headicon", "isvip", "vip_expired_at"};

    public static UserManager getInstance() {
        return instance;
    }

    /**
     * Asks for "" as the default, so an absent key reads as empty.
     */
    private String get(String key) {
        return PreferenceStore.getInstance().getString(key, "");
    }

    /**
     * The user counts as logged in exactly when a non-empty token is stored.
     */
    public boolean isLogin() {
        return !TextUtils.isEmpty(getToken());
    }

    public String getToken() { return get("token"); }
    public String getCid() { return get("cid"); }
    public String getPhone() { return get("phone"); }
    public String getNickname() { return get("nickname"); }
    public String getHeadicon() { return get("headicon"); }
    /**
     * The flag is stored as String.valueOf(boolean), so only the exact string "true" counts as
     * VIP.
     */
    public boolean isIsvip() { return "true".equals(get("isvip")); }

    public long getVip_expired_at() {
        String v = get("vip_expired_at");
        // The value is stored as a decimal long string. An absent value gives 0.
        return TextUtils.isEmpty(v) ? 0 : Long.parseLong(v);
    }

    public void setUserManagerFromResUser(ResUser user) {
        PreferenceStore store = PreferenceStore.getInstance();
        // The token is written only when the response carries one, so a user update without a
        // token keeps the current session.
        if (!TextUtils.isEmpty(user.getToken())) {
            store.putString("token", user.getToken());
        }
        // A null field is stored as "" so that its getter reads the same as an absent key.
        store.putString("cid", user.getCid() == null ? "" : user.getCid());
        store.putString("phone", user.getPhone() == null ? "" : user.getPhone());
        store.putString("nickname", user.getNickname() == null ? "" : user.getNickname());
        store.putString("headicon", user.getHeadicon() == null ? "" : user.getHeadicon());
        store.putString("isvip", String.valueOf(user.isIsvip()));
        store.putString("vip_expired_at", String.valueOf(user.getVip_expired_at()));
    }

    public void clear() {
        for (String key : KEYS) {
            PreferenceStore.getInstance().remove(key);
        }
    }
}
