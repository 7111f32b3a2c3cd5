package vis.view.basegui;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import vis.view.base.ItemListModel;
import vis.view.base.ListItem;
import vis.view.base.MainData;

/**
 * ItemListPanel shows an ItemListModel in a list with + and - buttons on the left of a split
 * pane; subclasses put the editor of the selected item on the right and call initialize() from
 * their constructors.
 */
public abstract class ItemListPanel extends JPanel {

    static final long serialVersionUID = 200503311242L;

    protected JSplitPane splitPane;
    protected JList list;
    protected ItemListModel listModel = null;

    /** Create new ItemListPanel; the subclass constructor calls initialize(). */
    public ItemListPanel() {
        super();
    }

    /** Lays out the list in a scroll pane with the + and - buttons, on the left of splitPane. */
    protected void initialize() {
        // The list is null until this runs, so setModel and getSelectionModel must come after it.
        list = new JList();
        list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        list.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent evt) {
                int index = list.getSelectedIndex();
                // Skips events sent while the selection is still adjusting, and indexes out of
                // range such as -1 when the selection is cleared.
                if (evt.getValueIsAdjusting() || listModel == null
                    || index < 0 || index >= listModel.size()) {
                    return;
                }
                selectListItem(index);
            }
        });

        JButton addButton = new JButton("+");
        addButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                addButtonActionPerformed(evt);
            }
        });
        JButton removeButton = new JButton("-");
        removeButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                removeButtonActionPerformed(evt);
            }
        });
        JPanel buttonPanel = new JPanel(new GridLayout(1, 2));
        buttonPanel.add(addButton);
        buttonPanel.add(removeButton);

        JPanel listPanel = new JPanel(new BorderLayout());
        listPanel.add(new JScrollPane(list), BorderLayout.CENTER);
        listPanel.add(buttonPanel, BorderLayout.SOUTH);

        splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
        splitPane.setLeftComponent(listPanel);
        setLayout(new BorderLayout());
        add(splitPane, BorderLayout.CENTER);
    }

    /** Shows the model in the list and hands the list's selection model to it. */
    public void setModel(ItemListModel listModel) {
        this.listModel = listModel;
        list.setModel(listModel);
        // Lets ItemListModel.setSelectionIndex select rows in this list.
        listModel.setSelectionModel(list.getSelectionModel());
    }

    public ListSelectionModel getSelectionModel() {
        return list.getSelectionModel();
    }

    /** Called when the selection changes to the valid row index. */
    protected abstract void selectListItem(int index);

    /** Returns the item the + button inserts, or null to insert nothing. */
    protected abstract ListItem createListItem();

    /** Inserts a new item after the selected row (at the top if none) and selects it. */
    protected void addButtonActionPerformed(ActionEvent evt) {
        if (listModel == null) {
            System.out.println("ERROR: ItemListPanel: addButtonActionPerformed: listModel is null");
            return;
        }
        ListItem listItem = createListItem();
        if (listItem == null) {
            return;
        }
        // With nothing selected, -1 + 1 = 0 puts the item at the top. With row 2 selected it goes
        // to row 3.
        int index = list.getSelectedIndex() + 1;
        listModel.add(index, listItem);
        // Selecting the row fires valueChanged, so selectListItem is called for the new item.
        list.setSelectedIndex(index);
    }

    /** Removes the selected row. */
    protected void removeButtonActionPerformed(ActionEvent evt) {
        if (listModel == null) {
            System.out.println("ERROR: ItemListPanel: removeButtonActionPerformed: listModel is null");
            return;
        }
        int index = list.getSelectedIndex();
        if (MainData.DEBUG) {
            System.out.println("DEBUG: ItemListPanel: removeButtonActionPerformed: index = " + index);
        }
        if (index == -1) {
            return;
        }
        listModel.remove(index);
    }
}
