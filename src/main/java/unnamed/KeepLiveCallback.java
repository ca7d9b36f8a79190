package unnamed;

/**
 * KeepLive's work callback, under the name the app uses: onWorking when the kept-alive work
 * starts, onStop when it stops.
 */
public interface KeepLiveCallback {
    void onWorking();

    void onStop();
}
