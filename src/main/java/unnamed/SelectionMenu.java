/*
 * Runs a full-screen menu on one ListBox, mapping item labels to integer commands and turning key
 * presses into actions. In onKeyEntered, three star-led key sequences call notifyShown,
 * notifyHidden or notifyPaused on the superclass; otherwise a key from 1 to the number of
 * registered items selects that item and passes its command to fireKey. selectByName does the same
 * lookup by label, falling back to toggling an entry inside a ChoiceItem group. registerItem and
 * insertItem keep indexByName and itemsByIndex in step for enabled items.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

public final class SelectionMenu extends SoftkeyScreen
        implements KeyEntryListener, ChangeListener {

    private final int[] keySequenceA = { Canvas.KEY_STAR, 3, 3, 2, 8 };
    private final int[] keySequenceB = { Canvas.KEY_STAR, 1, 7 };
    private final int[] keySequenceC = { Canvas.KEY_STAR, 3, 7 };

    private Vector listeners = new Vector();

    private ListBox itemList = new ListBox();
    private TextArea activeSelection = null;
    private LabelItem focusedItem = null;
    /**
     * Label to Integer command; a repeated label overwrites the earlier one, so every item with
     * that label fires the last command.
     */
    private Hashtable indexByName = new Hashtable();
    /**
     * Keys of the matching sequence entered so far; set back to 0 on a miss or a completed
     * sequence.
     */
    private int keyProgressB;
    private int keyProgressA;
    private int keyProgressC;
    /**
     * Enabled registered items in digit order: key n picks element n - 1.
     */
    private Vector itemsByIndex = new Vector();
    private int color = 0xFF888888;
    
    public SelectionMenu() {
        init();
    }

    public SelectionMenu(String[] labels, Image[] images, int[] positions) {
        initItems(labels, images, positions);
    }

    public final void addListener(ItemList listener) {
        this.listeners.addElement(listener);
    }

    public final void addItem(ListItem item) {
        this.itemList.append(item);
    }

    /**
     * Disabled items are shown but get no label mapping or digit key, so later digits count only
     * enabled items.
     */
    private void registerItem(ListItem item, int position) {
        this.itemList.append(item);
        if (item.isItemEnabled()) {
            String label = item.getText();
            this.indexByName.put(label, new Integer(position));
            this.itemsByIndex.addElement(item);
        }
    }

    public final void addChangeListener(ChangeListener listener) {
        this.itemList.addListener(listener);
    }

    public final void layout() {
        super.layout();
        this.itemList.layout();
    }

    public final LabelItem getSelectedItem() {
        return this.itemList.getSelectedItem();
    }

    /**
     * positions needs at least labels.length entries, and images too when non-null; a null images
     * gives text-only items.
     */
    private void initItems(String[] labels, Image[] images, int[] positions) {
        init();
        if (labels == null) {
            return;
        }
        if (labels == null) {
            return;
        }
        for (int i = 0; i < labels.length; i++) {
            if (images == null) {
                String label = labels[i];
                int position = positions[i];
                registerItem(new ListItem(label), position);
                continue;
            }
            String label = labels[i];
            Image image = images[i];
            int position = positions[i];
            registerItem(new ListItem(label, image), position);
        }
    }

    private void init() {
        this.keyProgressA = 0;
        this.keyProgressB = 0;
        this.keyProgressC = 0;
        int height = AppData.screenHeight;
        setSize(AppData.screenWidth, height);
        this.itemList.setPosition(-1, -1);
        if (AppData.backgroundImage != null) {
            this.itemList.setBackgroundImage(AppData.backgroundImage, AppData.getBgImageAlignment());
        }
        this.itemList.setBordered(false);
        this.itemList.addListener(this);
        this.itemList.setSelectionColor(424628);
        this.itemList.setSize(getWidth(), height);
        appendItem(this.itemList, true);
        setChildAttached(this.itemList, true);
        this.itemList.setFocused(true);
        addKeyListener(this);
        addCommandListener(this);
    }

    /**
     * The item enters the list at column but the digit order at column - 1, so for an enabled item
     * column must be at least 1, or Vector.insertElementAt throws.
     */
    public final void insertItem(ListItem item, int column, int key) {
        this.itemList.insertItem(item, column);
        if (item.isItemEnabled()) {
            String label = item.getText();
            this.indexByName.put(label, new Integer(key));
            this.itemsByIndex.insertElementAt(item, column - 1);
        }
    }

    public final void addImageItem(String label, Image image, int column, int key) {
        insertItem(new ListItem(label, image), column, key);
    }

    /**
     * A miss resets a counter without re-testing the key as a sequence start, so star, star, 3, 3,
     * 2, 8 does not complete the first sequence. A completed sequence returns at once, so later
     * sequences and the digit shortcut never see that key.
     */
    public final void onKeyEntered(int key) {
        // All three sequences begin with star, so a single key can advance several counters at once.
        if (this.keySequenceA[this.keyProgressA] == key) {
            ++this.keyProgressA;
            if (this.keyProgressA == this.keySequenceA.length) {
                this.keyProgressA = 0;
                super.notifyShown();
                return;
            }
        } else {
            this.keyProgressA = 0;
        }
        if (this.keySequenceB[this.keyProgressB] == key) {
            ++this.keyProgressB;
            if (this.keyProgressB == this.keySequenceB.length) {
                this.keyProgressB = 0;
                super.notifyHidden();
                return;
            }
        } else {
            this.keyProgressB = 0;
        }
        if (this.keySequenceC[this.keyProgressC] == key) {
            ++this.keyProgressC;
            if (this.keyProgressC == this.keySequenceC.length) {
                this.keyProgressC = 0;
                super.notifyPaused();
                return;
            }
        } else {
            this.keyProgressC = 0;
        }
        // Taken only while the first two sequences are idle: after star then 1 the second stands
        // at 2 and no item fires, whereas 1 alone selects the first item.
        if (key > 0 && key <= this.itemsByIndex.size() && this.keyProgressA == 0 && this.keyProgressB == 0) {
            ListItem item = (ListItem)this.itemsByIndex.elementAt(key - 1);
            this.itemList.selectItem(item);
            // The label always has a mapping here, since both methods that fill itemsByIndex also
            // fill indexByName.
            int command = ((Integer)this.indexByName.get(item.getText())).intValue();
            super.fireKey(command);
        }
    }

    public final void removeChangeListener(ChangeListener listener) {
        this.itemList.removeListener(listener);
    }

    /**
     * A label with a command fires it and stops; otherwise the selected row is highlighted and, if
     * it is a ChoiceItem, its child entry named text is toggled.
     */
    public final void selectByName(String text) {
        Logger.log(0, new StringBuffer("<selected text=").append(text).append(">").toString());
        Object command;
        if ((command = this.indexByName.get(text)) != null && command instanceof Integer) {
            super.fireKey(((Integer)command).intValue());
            return;
        }
        int selectedIndex = this.itemList.getSelectedIndex();
        LabelItem item;
        (item = this.itemList.getItem(selectedIndex)).setHighlighted(true);
        Logger.log(0, new StringBuffer("selectedIndex: ").append(selectedIndex).toString());
        Logger.log(0, new StringBuffer("item: ").append(item).toString());
        if (item instanceof ChoiceItem) {
            ChoiceItem choiceItem = (ChoiceItem)item;
            ItemList childList = choiceItem.getItemList();
            int size = childList.size();
            for (int i = 0; i < size; ++i) {
                Logger.log(0, new StringBuffer("group item[").append(i).append("]: ").append(childList.getItem(i)).toString());
            }
            childList.toggleItem(text);
            int groupSelectedIndex = childList.findSelectedIndex();
            Logger.log(0, new StringBuffer("group selected index: ").append(groupSelectedIndex).toString());
        }
    }

    /**
     * itemsByIndex is untouched, so this item is reachable through selectByName or perform but
     * never through a digit key.
     */
    public final void addNamedItem(int key, String label, Image image, int command) {
        ListItem item = new ListItem(label, image);
        this.itemList.setItem(item, key);
        this.indexByName.put(label, new Integer(command));
    }

    /** FIRE on a row passes its text here. */
    public final void perform(String text) {
        selectByName(text);
    }

}
