// Stand-in for the KeepLive library's ForegroundNotification (title, text, icon and click
// listener of the keep-alive notification). The KeepLive stand-in shows no notification, so
// nothing is kept.
package com.fanjun.keeplive.config;

public class ForegroundNotification {

    public ForegroundNotification(String title, String description, int iconRes, ForegroundNotificationClickListener listener) {
    }
}
