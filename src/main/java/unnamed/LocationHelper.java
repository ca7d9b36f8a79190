package unnamed;

import android.content.Context;
import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.amap.api.services.core.LatLonPoint;
import com.bridatro.guarda.MainApplication;
import com.bridatro.guarda.server.LocationService;
import com.bridatro.guarda.util.GeocodeUtil;

import java.util.Collections;

/**
 * The user's own location, as LocationService last got it.
 * latitude 0 means no fix yet; lastLocation is "lng,lat" ("" before the first fix).
 */
public class LocationHelper {
    public static double latitude;
    public static double longitude;
    public static LatLonPoint userLatLon;
    public static String lastLocation = "";
    public static boolean locateRequested;

    public interface RegeocodeListener {
        void onResult(int code, String error, String response);
    }

    /** Flags that a fix is wanted: LocationService hands over the last known one when it starts. */
    public static void setLocateRequested(boolean requested) {
        locateRequested = requested;
    }

    /** Starts location updates (LocationService); requested as in setLocateRequested. */
    public static void startLocation(boolean requested) {
        setLocateRequested(requested);
        Context context = MainApplication.getAppContext();
        context.startService(new Intent(context, LocationService.class));
    }

    /**
     * The address of a "lng,lat" point: the listener gets the first result's formatted address,
     * or defaultText when there is no point or no address.
     */
    public static void regeocode(Context context, String lngLat, final String defaultText, final RegeocodeListener listener) {
        if (lngLat == null || lngLat.isEmpty()) {
            listener.onResult(-1, "no location", defaultText);
            return;
        }
        GeocodeUtil.regeocode(context, Collections.singletonList(lngLat), new GeocodeUtil.GeocodeCallback() {
            @Override
            public void onResult(int code, String msg, String data) {
                String address = defaultText;
                if (code == 0) {
                    try {
                        address = JSON.parseArray(data).getJSONObject(0).getString("formatted_address");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                listener.onResult(code, msg, address == null ? defaultText : address);
            }
        });
    }
}
