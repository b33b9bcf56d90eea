package unnamed;

import java.util.Vector;

/**
 * A choice group as its items see it (GroupData).
 */
public interface ItemList {
    Vector getSelectedItems();
}
