package unnamed;

/**
 * The same location state as LocationHelper (its static fields are shared), under the name the
 * main screen uses.
 */
public class UserLocation extends LocationHelper {
}
