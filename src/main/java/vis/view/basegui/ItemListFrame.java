package vis.view.basegui;

import javax.swing.JFrame;
import javax.swing.ListSelectionModel;

import vis.view.base.ItemListModel;

/** ItemListFrame is the window of an item list editor, showing an ItemListModel. */
public abstract class ItemListFrame extends JFrame {

    /**
     * Fixed serial version id, distinct from those of the other list classes.
     */
    static final long serialVersionUID = 200503311241L;

    protected ItemListModel listModel = null;

    public abstract void setModel(ItemListModel listModel);

    public abstract ListSelectionModel getSelectionModel();
}
