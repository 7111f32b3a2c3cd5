package vis.view.base;

import javax.swing.DefaultListModel;
import javax.swing.ListSelectionModel;

import vis.util.java3d.ViewModel;

/**
 * ItemListModel is the list model of an item list editor. Besides the items it keeps the view
 * model of the 3D view, the selection model of the JList showing it and the index last selected
 * there.
 */
public class ItemListModel extends DefaultListModel {

    static final long serialVersionUID = 200503311240L;

    protected ViewModel viewModel = null;

    private ListSelectionModel selectionModel = null;

    /** Index last selected in the list, -1 for none; it does not drive the selection. */
    private int selectedIndex = -1;

    /** Create new, empty ItemListModel. */
    public ItemListModel() {
        super();
    }

    public void setViewModel(ViewModel viewModel) {
        this.viewModel = viewModel;
    }

    public ViewModel getViewModel() {
        return viewModel;
    }

    public void setSelectionModel(ListSelectionModel selectionModel) {
        this.selectionModel = selectionModel;
    }

    /** Selects the row index in the attached selection model. */
    public void setSelectionIndex(int index) {
        // No list is attached until ItemListPanel.setModel hands over its selection model.
        if (selectionModel == null) {
            System.out.println("ERROR: ItemListModel: setSelectionIndex: selectionModel is null");
            return;
        }
        // Goes through the list's selection model, so the list's selection listener reacts as it
        // would to a click.
        selectionModel.setSelectionInterval(index, index);
    }

    /** Records the index selected in the list (called from the selection callback). */
    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    /** Tells the listeners that every row may have changed. */
    public void refreshView() {
        // On an empty list the range passed is 0 to -1.
        fireContentsChanged(this, 0, size() - 1);
    }
}
