package unnamed;

import android.content.Context;
import android.content.Intent;

/**
 * KeepLive's click listener for its foreground notification, under the name the app uses.
 */
public interface NotificationClickListener {
    void onNotificationClick(Context context, Intent intent);
}
