/*
 * Stand-in for edu.sdsc.grid.gui.JargonTree of SDSC's Jargon SRB client library, which no
 * package registry serves. A JTree over a collection whose nodes are the GeneralFile objects
 * themselves, shown by name. Only the members this project calls are here.
 */
package edu.sdsc.grid.gui;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.IdentityHashMap;
import java.util.Map;

import javax.swing.JTree;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

import edu.sdsc.grid.io.GeneralFile;

public class JargonTree extends JTree {
    static final long serialVersionUID = 1L;

    public JargonTree(GeneralFile root) throws IOException {
        if (!root.exists()) throw new FileNotFoundException(root.toString());
        setModel(new FileTreeModel(root));
    }

    public String convertValueToText(Object value, boolean selected, boolean expanded,
            boolean leaf, int row, boolean hasFocus) {
        return value instanceof GeneralFile ? ((GeneralFile) value).getName() : String.valueOf(value);
    }

    /** Lists each folder once, so the tree keeps the same node objects. */
    static class FileTreeModel implements TreeModel {
        private final GeneralFile root;
        private final Map<Object, GeneralFile[]> children = new IdentityHashMap<Object, GeneralFile[]>();

        FileTreeModel(GeneralFile root) {
            this.root = root;
        }

        private GeneralFile[] list(Object parent) {
            GeneralFile[] files = children.get(parent);
            if (files == null) {
                files = ((GeneralFile) parent).listFiles();
                if (files == null) files = new GeneralFile[0];
                children.put(parent, files);
            }
            return files;
        }

        public Object getRoot() {
            return root;
        }

        public Object getChild(Object parent, int index) {
            return list(parent)[index];
        }

        public int getChildCount(Object parent) {
            return list(parent).length;
        }

        public boolean isLeaf(Object node) {
            return !((GeneralFile) node).isDirectory();
        }

        public int getIndexOfChild(Object parent, Object child) {
            GeneralFile[] files = list(parent);
            for (int i = 0; i < files.length; i++) {
                if (files[i] == child) return i;
            }
            return -1;
        }

        public void valueForPathChanged(TreePath path, Object newValue) {
        }

        public void addTreeModelListener(TreeModelListener l) {
        }

        public void removeTreeModelListener(TreeModelListener l) {
        }
    }
}
