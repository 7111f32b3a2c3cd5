/*
 * Checks ItemListPanel's add button through a subclass. The subclass records every index passed to
 * selectListItem and returns the preset next item from createListItem.
 */
package vis.view.basegui;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import vis.view.base.ItemListModel;
import vis.view.base.ListItem;

public class ItemListPanelTest {

    /**
     * The constructor calls initialize. selectListItem also moves the model's selected index, so
     * both selections can be checked.
     */
    static class NamePanel extends ItemListPanel {
        List<Integer> selected = new ArrayList<Integer>();
        ListItem next = null;

        NamePanel() {
            initialize();
        }

        protected void selectListItem(int index) {
            selected.add(index);
            listModel.setSelectedIndex(index);
        }

        protected ListItem createListItem() {
            return next;
        }
    }

    private static ListItem item(String name) {
        ListItem item = new ListItem();
        item.setName(name);
        return item;
    }

    @Test
    public void plusInsertsAfterSelectedRowAndSelectsIt() {
        ItemListModel model = new ItemListModel();
        model.addElement(item("a"));
        model.addElement(item("b"));
        NamePanel panel = new NamePanel();
        panel.setModel(model);

        // setSelectionIndex drives the panel, which calls selectListItem(0).
        model.setSelectionIndex(0);

        panel.next = item("new");
        // With row 0 selected, the new item goes in at index 1 and becomes the selection.
        panel.addButtonActionPerformed(null);
        assertEquals("new", model.get(1).toString());
        assertEquals(3, model.size());
        assertEquals(1, panel.getSelectionModel().getMinSelectionIndex());
        assertEquals(1, model.getSelectedIndex());

        // Nothing is inserted when createListItem gives null.
        panel.next = null;
        panel.addButtonActionPerformed(null);
        assertEquals(3, model.size());

        // The recorded index does not drive the selection.
        model.setSelectedIndex(2);
        assertEquals(1, panel.getSelectionModel().getMinSelectionIndex());
        assertEquals("[0, 1]", panel.selected.toString());
    }
}
