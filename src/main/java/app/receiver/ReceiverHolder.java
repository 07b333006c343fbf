package app.receiver;

import android.content.BroadcastReceiver;

import androidx.viewpager.widget.ViewPager;

/**
 * Presenter of a paged screen that also owns the screen's broadcast receiver. The pager's
 * callbacks arrive as onSignal (scrolling), onStateChanged (page selected) and onEvent (scroll
 * state).
 */
public interface ReceiverHolder extends ViewPager.OnPageChangeListener {

    BroadcastReceiver getReceiver();

    void setReceiver(BroadcastReceiver receiver);

    void onSignal(int position, float positionOffset, int positionOffsetPixels);

    void onStateChanged(int position);

    void onEvent(int scrollState);

    @Override
    default void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        onSignal(position, positionOffset, positionOffsetPixels);
    }

    @Override
    default void onPageSelected(int position) {
        onStateChanged(position);
    }

    @Override
    default void onPageScrollStateChanged(int state) {
        onEvent(state);
    }
}
