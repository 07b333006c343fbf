package alertview;

/**
 * Told by the alert-rule presenter when its items are ready, when an item (a rule shape) is
 * selected, and when the goods scene changes.
 */
public interface DataLoadListener {
    void onDataLoaded();

    void onItemSelected(int position);

    void onSceneChanged(int sceneType);
}
