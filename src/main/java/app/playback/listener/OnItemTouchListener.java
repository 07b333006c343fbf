package app.playback.listener;

import android.view.View;

/**
 * Receives press, release and selection of an item, each with the touched view and its position.
 */
public interface OnItemTouchListener {
    void onItemPressed(View view, int position);

    void onItemReleased(View view, int position);

    void onItemSelected(View view, int position);
}
