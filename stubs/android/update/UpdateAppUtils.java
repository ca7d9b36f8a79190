// Stand-in for the UpdateAppUtils library (package `update`), whose init(context) FindMainActivity
// calls at start. It does nothing: the app's own version check (checkver, AnalyticsHelper.showUpdate)
// tells the user about a new version; this stand-in downloads and installs nothing.
package update;

import android.content.Context;

public final class UpdateAppUtils {

    public static void init(Context context) {
    }
}
