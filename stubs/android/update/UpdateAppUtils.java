// Stand-in for the UpdateAppUtils library (package `update`), whose i(activity) FindMainActivity
// calls at start. It does nothing: the app's own version check (checkver, AnalyticsHelper.showUpdate)
// tells the user about a new version; this stand-in downloads and installs nothing.
package update;

import android.app.Activity;

public final class UpdateAppUtils {

    public static void i(Activity activity) {
    }
}
