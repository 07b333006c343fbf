/*
 * Declares one callback taking a DefaultFlagBean list and a current item.
 */
package listener;

import device.config.DefaultFlagBean;

import java.util.List;

public interface ItemListListener {
    void onItemsUpdated(List<DefaultFlagBean> list, DefaultFlagBean current);
}
