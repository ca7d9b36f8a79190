// Stand-in for the KeepLive library (com.fanjun.keeplive), which keeps an app's background work
// alive with a foreground notification. Only the entry FindMainActivity calls: startWork(...)
// starts the work at once by calling the service's onWorking() on the calling (main) thread. No
// notification is shown and no keep-alive tricks are played.
package com.fanjun.keeplive;

import android.app.Application;

import com.fanjun.keeplive.config.ForegroundNotification;
import com.fanjun.keeplive.config.KeepLiveService;

public final class KeepLive {

    public enum RunMode {
        ENERGY
    }

    public static void startWork(Application application, RunMode runMode, ForegroundNotification notification, KeepLiveService keepLiveService) {
        keepLiveService.onWorking();
    }
}
