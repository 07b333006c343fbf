package app.playback.listener;

import android.view.View;

/**
 * Receives the clicks on an alarm row and on its two buttons, each with the clicked view and the
 * row's position.
 */
public interface OnItemTouchListener {
    void onOpenPicture(View view, int position);

    void onSavePicture(View view, int position);

    void onPlayRecord(View view, int position);
}
