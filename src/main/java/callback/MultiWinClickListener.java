package callback;

/**
 * Clicks on the buttons of a multi-window layout.
 */
public interface MultiWinClickListener {
	/**
	 * The "add" button shown in an empty window cell was clicked. Screens that do not offer
	 * adding a window keep this as it is.
	 */
	default void onAddClick() {
	}
}
