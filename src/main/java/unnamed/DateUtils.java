package unnamed;

import android.content.Context;
import android.text.TextUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Small text helpers: resource strings, rounding, names and dates.
 */
public class DateUtils {

    public static String getResString(Context context, int id) {
        return context.getResources().getString(id);
    }

    public static double round(double value, int scale) {
        return new BigDecimal(value).setScale(scale, RoundingMode.HALF_UP).doubleValue();
    }

    /** The nickname, or the phone when there is none. */
    public static String formatName(String nickname, String phone) {
        return TextUtils.isEmpty(nickname) ? phone : nickname;
    }

    public static String format(long millis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }
}
