package vis.util.swing;

import java.awt.Component;
import java.awt.Container;

import javax.swing.AbstractButton;
import javax.swing.JMenu;

/** The one component search of the tests. */
public class ComponentFinder {

    /**
     * The first component of the type under c, menus included; with a key, the one of that name
     * or the button with that text.
     */
    public static <T> T find(Component c, Class<T> type, String key) {
        // A null key matches any component of the type; otherwise the component's name or a
        // button's text must equal it.
        if (type.isInstance(c) && (key == null || key.equals(c.getName())
                || c instanceof AbstractButton && key.equals(((AbstractButton) c).getText()))) return type.cast(c);
        // A JMenu keeps its items in its popup, so getComponents would miss them.
        Component[] children = c instanceof JMenu ? ((JMenu) c).getMenuComponents()
                : c instanceof Container ? ((Container) c).getComponents() : new Component[0];
        for (Component child : children) {
            T found = find(child, type, key);
            if (found != null) return found;
        }
        // The search is depth first and the first match in child order wins; null when none
        // matches.
        return null;
    }
}
