/*
 * Helpers for analytics, the update prompt and the app version. buildParams makes an event map
 * holding the event name and a login flag of "1" or "0". showUpdate shows the server's version and
 * description and, on the positive button, opens the download URL with ACTION_VIEW. getVersionName
 * reads versionName from the package info, and ApiRequest.checkVersion sends that value as its
 * version parameter.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.bridatro.guarda.R;
import com.bridatro.guarda.model.UserManager;
import com.bridatro.guarda.model.response.ResCheckver;

import java.util.HashMap;
import java.util.Map;

/**
 * Analytics event maps for MobclickAgent.onEventObject, the update prompt and the version name.
 */
public class AnalyticsHelper {

    public static Map<String, Object> buildParams(String event) {
        Map<String, Object> params = new HashMap<>();
        params.put("event", event);
        params.put("login", UserManager.getInstance().isLogin() ? "1" : "0");
        return params;
    }

    public static void showUpdate(final Activity activity, final ResCheckver ver) {
        new AlertDialog.Builder(activity)
                .setTitle(activity.getString(R.string.update_title, ver.getVersion()))
                .setMessage(ver.getDescription())
                .setNegativeButton(R.string.update_later, null)
                .setPositiveButton(R.string.update_now, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(ver.getUrl())));
                    }
                })
                .show();
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // The lookup is for the app's own package; if it still fails, "" is returned.
            return "";
        }
    }
}
