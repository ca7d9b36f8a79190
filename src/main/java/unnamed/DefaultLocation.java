package unnamed;

/**
 * The place a map opens on when no position is known (central Beijing).
 */
public class DefaultLocation {
    public static double defaultLat = 39.90;
    public static double defaultLng = 116.40;
}
