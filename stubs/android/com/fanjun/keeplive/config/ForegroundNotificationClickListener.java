// Stand-in for the KeepLive library's ForegroundNotificationClickListener: told when the user
// taps the keep-alive notification.
package com.fanjun.keeplive.config;

import android.content.Context;
import android.content.Intent;

public interface ForegroundNotificationClickListener {
    void foregroundNotificationClick(Context context, Intent intent);
}
