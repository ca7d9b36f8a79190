// Stand-in for the KeepLive library's ForegroundNotification (title, text, icon and click
// listener of the keep-alive notification). The KeepLive stand-in shows no notification, so the
// values are only kept.
package com.fanjun.keeplive.config;

import unnamed.NotificationClickListener;

public class ForegroundNotification {
    public final String title;
    public final String description;
    public final int iconRes;
    public final NotificationClickListener listener;

    public ForegroundNotification(String title, String description, int iconRes, NotificationClickListener listener) {
        this.title = title;
        this.description = description;
        this.iconRes = iconRes;
        this.listener = listener;
    }
}
