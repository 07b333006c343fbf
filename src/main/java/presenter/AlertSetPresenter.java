package presenter;

import com.lib.FunSDK;

import java.util.ArrayList;
import java.util.List;

import alertview.DataLoadListener;
import app.devices.ChannelItem;

/**
 * The rule shapes offered on the alert-rule screen, by alert type: 0 line (tripwire), 1 area
 * (perimeter), 2 stolen goods and 3 goods left behind (both watched inside an area). Each item's
 * channelCount is the shape's vertex count, the figure type DrawGeometry draws.
 */
public class AlertSetPresenter {
    public DataLoadListener listener;
    public List<ChannelItem> items;
    public int alertType = -1;
    public int selectedIndex = -1;

    public AlertSetPresenter(DataLoadListener listener) {
        this.listener = listener;
    }

    /**
     * The shapes for this alert type, built on the first call for a type and kept after that, so
     * addItem and removeItem changes stay. The listener hears onDataLoaded when a list is built.
     */
    public List<ChannelItem> getItems(int alertType) {
        if (items != null && this.alertType == alertType) {
            return items;
        }
        this.alertType = alertType;
        selectedIndex = -1;
        items = new ArrayList<>();
        if (alertType == 0) {
            items.add(new ChannelItem(0, 2, FunSDK.TS("Line"), 1));
        } else if (alertType >= 1 && alertType <= 3) {
            items.add(new ChannelItem(0, 3, FunSDK.TS("Triangle"), 4));
            items.add(new ChannelItem(1, 4, FunSDK.TS("Rectangle"), 4));
            items.add(new ChannelItem(2, 5, FunSDK.TS("Pentagon"), 4));
            items.add(new ChannelItem(3, 6, FunSDK.TS("Hexagon"), 4));
        } else {
            items = null;
            return null;
        }
        if (listener != null) {
            listener.onDataLoaded();
        }
        return items;
    }

    /** Marks the item as the only selected one and tells the listener its position. */
    public void selectItem(int position, int alertType) {
        List<ChannelItem> list = getItems(alertType);
        if (list == null || position < 0 || position >= list.size()) {
            return;
        }
        for (int i = 0; i < list.size(); i++) {
            list.get(i).setSelected(i == position);
        }
        selectedIndex = position;
        if (listener != null) {
            listener.onItemSelected(position);
            // The goods types watch an area whose scene is the chosen shape.
            if (alertType == 2 || alertType == 3) {
                listener.onSceneChanged(position);
            }
        }
    }

    /** The vertex count of the shape at this position, 0 when there is none. */
    public int getShapeType(int position) {
        if (items == null || position < 0 || position >= items.size()) {
            return 0;
        }
        return items.get(position).getChannelCount();
    }

    /** Line and area rules have an alarm direction; the goods rules have none. */
    public boolean supportsDirection() {
        return alertType == 0 || alertType == 1;
    }

    /** Adds a shape with this title after the others; its vertex count is that of the last one. */
    public void addItem(String title) {
        if (items == null) {
            return;
        }
        int vertices = items.isEmpty() ? 2 : items.get(items.size() - 1).getChannelCount();
        items.add(new ChannelItem(items.size(), vertices, title, items.size() + 1));
    }

    public void removeItem(String title) {
        if (items == null) {
            return;
        }
        for (int i = 0; i < items.size(); i++) {
            if (title != null && title.equals(items.get(i).getChannelName())) {
                items.remove(i);
                if (selectedIndex == i) {
                    selectedIndex = -1;
                } else if (selectedIndex > i) {
                    selectedIndex--;
                }
                break;
            }
        }
    }

    public void release() {
        listener = null;
        items = null;
    }
}
