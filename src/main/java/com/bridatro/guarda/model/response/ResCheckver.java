/*
 * Carries a version-check answer: an int flag hasnew, the new version name, its download url and
 * description, plus the sms_msg and share_url strings. Each field is reached only through its
 * getter and setter.
 */
package com.bridatro.guarda.model.response;

public class ResCheckver {
    /**
     * This is kept as the server's int rather than a boolean, so callers compare it as a number.
     */
    private int hasnew;
    private String version;
    private String url;
    private String description;
    private String sms_msg;
    private String share_url;

    public int getHasnew() { return hasnew; }
    public void setHasnew(int hasnew) { this.hasnew = hasnew; }
    public String getVersion() { return version; }
    public void setVersion(String version) { this.version = version; }
    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }
    public String getSms_msg() { return sms_msg; }
    public void setSms_msg(String sms_msg) { this.sms_msg = sms_msg; }
    public String getShare_url() { return share_url; }
    public void setShare_url(String share_url) { this.share_url = share_url; }
}
