/*
 * Reads this device's battery percentage and connection kind as plain values for display.
 * getBattery reads the sticky battery intent without registering a receiver. getNetwork maps the
 * active network's type and mobile subtype to a short label. Both need only a Context and keep no
 * state.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.telephony.TelephonyManager;

/**
 * This device's battery level and network type, for the user's own row.
 */
public class DeviceUtil {

    /** Battery percent from the sticky ACTION_BATTERY_CHANGED intent; 0 when unknown. */
    public static int getBattery(Context context) {
        // With a null receiver nothing is registered. The call only returns the last sticky
        // broadcast, or null if none has been sent.
        Intent battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (battery == null) return 0;
        int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
        int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        // Scales the raw level to a percentage with integer division: level 45 of scale 50 gives
        // 90. A missing scale defaults to 100, so the level is taken as a percentage. A scale of 0
        // or less yields 0 instead of dividing by zero.
        return scale > 0 ? level * 100 / scale : 0;
    }

    /** "WIFI", "5G", "4G", "3G", "2G", "MOBILE" or "none". */
    public static String getNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) return "none";
        if (info.getType() == ConnectivityManager.TYPE_WIFI) return "WIFI";
        // Connected types other than Wi-Fi and mobile, such as Ethernet, return the system's own
        // type name unchanged.
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) return info.getTypeName();
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_NR:
                return "5G";
            case TelephonyManager.NETWORK_TYPE_LTE:
                return "4G";
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
                return "3G";
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
                return "2G";
            // Subtypes not listed above, including unknown ones, fall back to the plain MOBILE
            // label.
            default:
                return "MOBILE";
        }
    }
}
