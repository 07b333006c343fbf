package adapter;

/**
 * Tap and long press on a tile of the face list; the position one past the last face is the
 * add tile.
 */
public interface OnFaceItemListener {
    void onItemClick(int position);

    void onLongClick(int position);
}
