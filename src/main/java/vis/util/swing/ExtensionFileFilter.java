/*
 * Decides which entries a Swing file chooser lists. Directories always pass so the user can
 * browse, and a file passes when its lower-cased name ends with a dot plus a lower-cased
 * extension. getDescription joins the extensions as "*.a, *.b".
 */
package vis.util.swing;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/** ExtensionFileFilter accepts directories and the files with one of the given extensions. */

public class ExtensionFileFilter extends FileFilter {
    private String[] extensions;

    public ExtensionFileFilter(String[] extensions) {
        this.extensions = extensions;
    }

    public boolean accept(File f) {
        if (f.isDirectory()) return true;
        String name = f.getName().toLowerCase();
        for (String extension : extensions) {
            // For {"RAW"}, "Head.raw" passes but "headraw" does not.
            if (name.endsWith("." + extension.toLowerCase())) return true;
        }
        return false;
    }

    public String getDescription() {
        StringBuilder description = new StringBuilder();
        for (String extension : extensions) {
            if (description.length() > 0) description.append(", ");
            description.append("*.").append(extension);
        }
        return description.toString();
    }
}
