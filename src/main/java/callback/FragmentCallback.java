package callback;

/**
 * Hook a fragment gets when it is attached to its activity, before its view exists: fragments
 * that need data early override it.
 */
public interface FragmentCallback {
    default void onInitData() {
    }

    /** Hook for a fragment about to ask for a permission; nothing by default. */
    default void onPermissionRequestStart() {
    }
}
