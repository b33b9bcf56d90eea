package unnamed;

/**
 * An item of a choice group (ChoiceItem).
 */
public interface GroupItem {
    boolean isSelected();

    void setSelected(boolean checked);

    void setSelectionMode(int mode);

    void setGroup(GroupData group);

    GroupData getGroup();

    String getLabel();
}
