package gears;

import java.util.ArrayList;
import java.util.List;

/**
 * One item of a gear setting: a label and the items that can be chosen under it. The items of a
 * node are shown as labels on its ring; choosing one opens that item's own ring further out.
 */
public class GearInfo {

    public String label;
    public List<GearInfo> children = new ArrayList<>();

    public GearInfo(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

    public List<GearInfo> getChildren() {
        return children;
    }

    /** Adds an item under this one and returns it, so trees can be built in one expression. */
    public GearInfo addChild(GearInfo child) {
        children.add(child);
        return child;
    }
}
