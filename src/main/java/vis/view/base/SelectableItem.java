package vis.view.base;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;

/**
 * SelectableItem is a ListItem that can be selected; ChangeListeners (such as a SelectableGroup
 * showing its selection box) hear each change of the selected state.
 */
public class SelectableItem extends ListItem {

    private boolean selected = false;
    private EventListenerList changeListeners = new EventListenerList();

    /** Create new SelectableItem, not selected. */
    public SelectableItem() {
        super();
    }

    /** Sets the selected state; listeners are told only when the state changes. */
    public void setSelected(boolean selected) {
        if (this.selected == selected) {
            return;
        }
        this.selected = selected;
        ChangeEvent changeEvent = new ChangeEvent(this);
        Object[] listeners = changeListeners.getListenerList();
        // The list holds (class, listener) pairs, so listeners sit at odd indexes. Walking
        // backward tells the last added listener first. All run on the calling thread before
        // setSelected returns.
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            ((ChangeListener) listeners[i + 1]).stateChanged(changeEvent);
        }
    }

    public boolean isSelected() {
        return selected;
    }

    public void addChangeListener(ChangeListener listener) {
        changeListeners.add(ChangeListener.class, listener);
    }

    public void removeChangeListener(ChangeListener listener) {
        changeListeners.remove(ChangeListener.class, listener);
    }
}
