package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The list the program's menus and choice screens are built on (ListBox, and ItemMenu around it),
 * on its own: which row stays selected when rows are inserted, removed or disabled, and what a
 * number key picks.
 */
public class MenuListTest {

    @BeforeClass
    public static void device() {
        AccountTasksTest.headlessDevice();
    }

    private static ListBox list(ListItem... rows) {
        ListBox list = new ListBox();
        list.setSize(200, 300);
        for (ListItem row : rows) list.addItem(row);
        return list;
    }

    @Test
    public void selectionStaysOnItsRowWhenRowsAreInsertedOrRemoved() {
        ListItem a = new ListItem("a"), b = new ListItem("b"), c = new ListItem("c"), x = new ListItem("x");
        ListBox list = list(a, b, c);
        list.handleAction(6); // Down
        list.insertItem(x, 0);
        assertSame(b, list.getSelectedItem());
        list.removeItem(x);
        assertSame(a, list.getItem(0));
        assertSame(b, list.getSelectedItem());
        list.removeItem(b);
        assertSame(c, list.getItem(1));
        assertNull(list.getItem(2));
        assertSame(c, list.getSelectedItem());
    }

    @Test
    public void downOntoADisabledRowKeepsTheSelectionUntilTheRowIsEnabledAgain() {
        ListItem a = new ListItem("a"), b = new ListItem("b");
        b.setEnabled(false);
        ListBox list = list(a, b);
        list.handleAction(6);
        assertSame(a, list.getSelectedItem());
        b.setEnabled(true);
        list.handleAction(6);
        assertSame(b, list.getSelectedItem());
    }

    @Test
    public void numberKeyPicksItsRowAndLeavesItInTheMenu() {
        ItemMenu menu = new ItemMenu(new String[] {"a", "b", "c"}, null, new int[] {1, 2, 3});
        menu.handleKey(2);
        assertEquals("b", menu.getCurrent().getText());
    }
}
