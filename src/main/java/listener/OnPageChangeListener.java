package listener;

/**
 * A multi-window layout moved to another page (or swapped windows): ids of the old and new one.
 */
public interface OnPageChangeListener {
    void onPageChanged(int oldPosition, int newPosition);
}
