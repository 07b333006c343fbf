package listener;

/**
 * An action (0 = delete) was taken on the list item at the given position.
 */
public interface ItemActionListener {
    void onItemAction(int action, int position);
}
