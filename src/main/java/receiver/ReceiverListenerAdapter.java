/*
 * Implements ReceiverHolder by storing the BroadcastReceiver it is given and turning state changes
 * into StateCallback toggles. Signal and event callbacks are ignored.
 */
package receiver;

import app.receiver.ReceiverHolder;
import app.receiver.StateCallback;

import android.content.BroadcastReceiver;

public class ReceiverListenerAdapter implements ReceiverHolder {
    public StateCallback listener;
    public BroadcastReceiver receiver;

    public ReceiverListenerAdapter(StateCallback listener) {
        this.listener = listener;
    }

    @Override
    public BroadcastReceiver getReceiver() {
        return this.receiver;
    }

    @Override
    public void onSignal(int level, float volume, int state) {
    }

    @Override
    public void onEvent(int event) {
    }

    @Override
    public void onStateChanged(int state) {
        // State 0 is reported as a toggle to true, and every other state as false.
        this.listener.onToggle(state == 0);
    }

    @Override
    public void setReceiver(BroadcastReceiver receiver) {
        this.receiver = receiver;
    }
}
