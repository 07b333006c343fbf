/*
 * Receives a tap or a long press on a window, with its view, name and position.
 */
package app.playback.listener;

import android.view.View;

public interface OnWindowActionListener {
    void onWindowAction(View view, String name, int position);

    void onWindowLongAction(View view, String name, int position);
}
