package unnamed;

/**
 * App switches. featureEnabled: whether the unlock screen shows its feature description (tv_desc).
 */
public class AppConfig {
    public static boolean featureEnabled = true;
}
