package vis.view.base;

/** ListItem is a named entry of an ItemListModel; a JList shows it by its name. */
public class ListItem {

    /**
     * Starts as "", so toString and a JList see no null unless setName(null) is called.
     */
    private String name = "";

    /** Create new ListItem with an empty name. */
    public ListItem() {
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /** The name, which is what a JList shows for this item. */
    @Override
    public String toString() {
        return name;
    }
}
