package gearlistener;

import gears.GearInfo;

/**
 * Told which item a gear ring's handle settled on when the finger is lifted.
 */
public interface GearItemClickListener {

    /** The selected item of the ring, or null when the ring has none at the handle. */
    void onItemClick(GearInfo item);
}
