package page;

/**
 * Told by a settings page when its config request failed and when the page is released.
 */
public interface PageCallback {
    void onError();

    void onRelease();
}
