package unnamed;

import java.util.Vector;

/**
 * A choice group as its items see it (GroupData).
 */
public interface ItemList {
    Vector getSelectedItems();

    int size();

    GroupItem getItem(int index);

    void toggleItem(String label);

    int findSelectedIndex();
}
