/*
 * Carries the signed-in user as parsed from the login response: identity (cid, phone, nickname,
 * headicon), the session token and VIP state. UserManager.setUserManagerFromResUser copies it into
 * preferences, skips an empty token, and stores null strings as "".
 */
package com.bridatro.guarda.model.response;

public class ResUser {
    private String cid;
    private String phone;
    private String nickname;
    private String headicon;
    private String token;
    private boolean isvip;
    /**
     * UserManager stores this long as its decimal string and reads it back with parseLong. An
     * expiry of 0 also reads back as 0.
     */
    private long vip_expired_at;

    public String getCid() { return cid; }
    public void setCid(String cid) { this.cid = cid; }
    public String getPhone() { return phone; }
    public void setPhone(String phone) { this.phone = phone; }
    public String getNickname() { return nickname; }
    public void setNickname(String nickname) { this.nickname = nickname; }
    public String getHeadicon() { return headicon; }
    public void setHeadicon(String headicon) { this.headicon = headicon; }
    public String getToken() { return token; }
    public void setToken(String token) { this.token = token; }
    public boolean isIsvip() { return isvip; }
    public void setIsvip(boolean isvip) { this.isvip = isvip; }
    public long getVip_expired_at() { return vip_expired_at; }
    public void setVip_expired_at(long vip_expired_at) { this.vip_expired_at = vip_expired_at; }
}
