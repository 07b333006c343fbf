package api;

/**
 * Retrofit service of the app's own ad server (start-up and interstitial ad settings). The
 * ad manager creates it; no request of it is made yet.
 */
public interface AdApi {
}
