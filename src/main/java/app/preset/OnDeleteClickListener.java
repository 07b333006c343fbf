package app.preset;

/**
 * The delete button of the list item at the given position was tapped.
 */
public interface OnDeleteClickListener {
    void onDeleteClick(int position);
}
