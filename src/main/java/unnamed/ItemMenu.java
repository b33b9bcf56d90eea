/*
 * Full-screen menu built on a ListBox that maps items to integer tags and hands the tag of a
 * chosen item to the Payload base through selectItem. Selectable items added by the array
 * constructor or insertItem are also kept in order in items, so number keys 1..n pick them
 * directly. init wires the ListBox into the screen and registers this object as its action
 * listener and as the screen's key and command handler, so FIRE text arrives in onSelectText
 * through perform. handleKey also follows three fixed key sequences and calls the matching
 * base-class hook when one completes.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

public final class ItemMenu extends Payload implements KeyHandler, ActionListener {

    /**
     * Builds an empty menu; init does all the screen and listener wiring.
     */
    public ItemMenu()
    {
        core = new ListBox();
        extras = new Vector();
        items = new Vector();
        indexByKey = new Hashtable();
        sequenceA = (new int[] {
            Canvas.KEY_STAR, 3, 3, 2, 8
        });
        sequenceB = (new int[] {
            Canvas.KEY_STAR, 1, 7
        });
        sequenceC = (new int[] {
            Canvas.KEY_STAR, 3, 7
        });
        focusItem = null;
        selection = null;
        bgColor = 0xff888888;
        init();
    }

    /**
     * The arrays are parallel: entry i of each describes one row, and tags[i] is the value later
     * passed to selectItem for that row.
     */
    public ItemMenu(String labels[], Image images[], int tags[])
    {
        core = new ListBox();
        extras = new Vector();
        items = new Vector();
        indexByKey = new Hashtable();
        sequenceA = (new int[] {
            Canvas.KEY_STAR, 3, 3, 2, 8
        });
        sequenceB = (new int[] {
            Canvas.KEY_STAR, 1, 7
        });
        sequenceC = (new int[] {
            Canvas.KEY_STAR, 3, 7
        });
        focusItem = null;
        selection = null;
        bgColor = 0xff888888;
        setItems(labels, images, tags);
    }

    public final void addExtra(GroupData item)
    {
        extras.addElement(item);
    }

    /**
     * Adds a row to the ListBox only, with no tag and no number key, so FIRE text from it finds no
     * tag in onSelectText.
     */
    public final void addItem(ListItem item)
    {
        core.addItem(item);
    }

    /**
     * Non-selectable items still show in the ListBox but get no number key and no tag. The tag is
     * keyed by item.getKey(), so two items with equal keys keep only the later tag.
     */
    private void addIndexedItem(ListItem item, int i)
    {
        core.addItem(item);
        if(item.isSelectable()) {
	    indexByKey.put(item.getKey(), new Integer(i));
            items.addElement(item);
        }
    }

    public final void addListener(ActionListener actlisten)
    {
        core.addListener(actlisten);
    }

    /**
     * Lays out the ListBox after the base start, so rows added before start are placed.
     */
    public final void start()
    {
        super.start();
        core.layoutItems();
    }

    public final ListItem getCurrent()
    {
        return core.getSelectedItem();
    }

    private void setItems(String labels[], Image images[], int tags[])
    {
        // Runs even for null labels, which leaves an empty but fully wired menu.
        init();
        if(labels == null)
            return;
        if(labels == null)
            return;
        // tags, and images when given, need at least labels.length entries.
        for(int i = 0; i < labels.length; i++){
            if (images == null) {
                addIndexedItem(new ListItem(labels[i]), tags[i]);
            } else {
                addIndexedItem(new ListItem(labels[i], images[i]), tags[i]);
            }
          }

    }

    /**
     * Resets all sequence progress, sizes the screen from AppState, and makes the ListBox the
     * shown, active panel with the screen's width and the full screen height.
     */
    private void init()
    {
        sequenceAProgress = 0;
        sequenceBProgress = 0;
        sequenceCProgress = 0;
        int h = AppState.screenHeight;
        int w = AppState.screenWidth;
        setBounds(w, h);
        core.setSize(-1, -1);
        if(AppState.backgroundImage != null)
            core.setBackground(AppState.backgroundImage, AppState.getBackgroundY());
        core.setBordered(false);
        core.addListener(this);
        core.setHighlightColor(0x67ab4);
        core.setBounds(getWidth(), h);
        addPanel(core, true);
        showPanel(core, true);
        core.setActive(true);
        addKeyHandler(this);
        addCommandHandler(this);
    }

    /**
     * pos indexes the ListBox while items receives the item at pos - 1, so pos must lie between 1
     * and items.size() + 1 or Vector.insertElementAt throws. Example: with two numbered items, pos
     * 1 makes the new item answer key 1.
     */
    public final void insertItem(ListItem item, int pos, int tag)
    {
        core.insertItem(item, pos);
        if(item.isSelectable()) {
            indexByKey.put(item.getKey(), new Integer(tag));
            items.insertElementAt(item, pos - 1);
        }
    }

    public final void addCodedItem(String label, Image image, int pos, int tag)
    {
        insertItem(new ListItem(label, image), pos, tag);
    }

    // Tracks three hidden key sequences; otherwise a number key picks the item at that position.
    public final void handleKey(int keyCode)
    {
        // Each progress counter is the index of the next expected key in its sequence; a match
        // advances it, and a full match resets it, fires the hook and ends handling so the key is
        // not also used as a number.
        if(sequenceA[sequenceAProgress] == keyCode) {
            sequenceAProgress++;
            if(sequenceAProgress == sequenceA.length) {
                sequenceAProgress = 0;
                super.completeSequenceA();
                return;
            }
        } else {
            sequenceAProgress = 0;
        }
        if(sequenceB[sequenceBProgress] == keyCode) {
            sequenceBProgress++;
            if(sequenceBProgress == sequenceB.length) {
                sequenceBProgress = 0;
                super.completeSequenceB();
                return;
            }
        } else {
            sequenceBProgress = 0;
        }
        if(sequenceC[sequenceCProgress] == keyCode) {
            sequenceCProgress++;
            if(sequenceCProgress == sequenceC.length) {
                sequenceCProgress = 0;
                super.completeSequenceC();
                return;
            }
        } else {
            sequenceCProgress = 0;
        }
        // Only A and B progress block number selection. Example: KEY_STAR then 3 leaves
        // sequenceAProgress at 2, so the 3 selects nothing; pressing 2 alone with three numbered
        // items picks items.elementAt(1).
        if(keyCode > 0 && keyCode <= items.size() && sequenceAProgress == 0 && sequenceBProgress == 0) {
            ListItem item = (ListItem)items.elementAt(keyCode - 1);
            // The item is highlighted before its tag is passed on.
            core.selectItem(item);
            // Every item in items had its key put into indexByKey when it was added, so this
            // lookup finds a tag.
            super.selectItem(((Integer)indexByKey.get(item.getKey())).intValue());
        }
    }

    public final void removeListener(ActionListener actlisten)
    {
        core.removeListener(actlisten);
    }

    /**
     * Text with a stored tag selects that tag directly. Any other text is taken as a choice inside
     * the currently selected row: the row is focused and, when it is a GroupItem, the text is
     * selected within its GroupData; the rest is logging.
     */
    public final void onSelectText(String s)
    {
        Log.log(0, (new StringBuffer("<selected text=")).append(s).append(">").toString());
        Object obj;
        if((obj = indexByKey.get(s)) != null && (obj instanceof Integer)) {
            Integer integer = (Integer)obj;
            super.selectItem(integer.intValue());
        } else {
            int selectedIndex;
            ListItem item = core.getItem(selectedIndex = core.getSelectedIndex());
            item.setFocused(true);
            Log.log(0, (new StringBuffer("selectedIndex: ")).append(selectedIndex).toString());
            Log.log(0, (new StringBuffer("item: ")).append(item).toString());
            if(item instanceof GroupItem) {
                GroupItem groupitem = (GroupItem)item;
                GroupData groupdata = groupitem.getGroup();
                int count = groupdata.getCount();
                for(int i = 0; i < count; i++)
                    Log.log(0, (new StringBuffer("group item[")).append(i).append("]: ").append(groupdata.getItemName(i)).toString());

                groupdata.selectItem(s);
                int index;
                Log.log(0, (new StringBuffer("group selected index: ")).append(index = groupdata.getSelectedIndex()).toString());
            }
        }
    }

    /**
     * Replaces the ListBox row at index and maps the label text itself to the tag, so FIRE text
     * equal to the label finds it in onSelectText; the row is not added to items and has no number
     * key.
     */
    public final void addMenuItem(int index, String label, Image image, int tag) {
        ListItem item = new ListItem(label, image);
        core.setItem(item, index);
        indexByKey.put(label, new Integer(tag));
    }

    /**
     * Key codes of three hidden sequences, each starting with KEY_STAR.
     */
    private final int sequenceA[];
    private final int sequenceB[];
    private final int sequenceC[];
    /**
     * Number of keys already matched in each sequence; always below that sequence's length, since
     * a full match resets it to 0.
     */
    private int sequenceAProgress;
    private int sequenceBProgress;
    private int sequenceCProgress;
    /**
     * Groups collected by addExtra.
     */
    private Vector extras;
    private ListBox core;
    /**
     * Selectable items in number-key order; entry n - 1 answers key n.
     */
    private Vector items;
    private ItemCursor focusItem;
    private ListItem selection;
    /**
     * Maps an item key, or a label from addMenuItem, to the tag passed to selectItem.
     */
    private Hashtable indexByKey;
    private int bgColor;

    /** FIRE on a row passes its text here. */
    public final void perform(String text)
    {
        onSelectText(text);
    }
}
