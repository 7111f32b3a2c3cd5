/*
 * Tests SrbFileChooser and its helpers against an SRB tree that the srb.root system property maps
 * onto a temporary folder. HOME resolves to root/home/user.domain, which holds a random 70000-byte
 * cube.volb. The tests cover copies between SRB and the local cache, replacing an existing file,
 * FileChooserFactory.fileExists for paths and URIs, and SRBCopy. They also drive the save dialog
 * from the test thread. setUp sets the static cache directory and default SRB URI before every
 * test, and tearDown clears the property.
 */
package vis.util.srb;

import static org.junit.Assert.*;
import static vis.util.swing.ComponentFinder.find;

import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.Random;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import edu.sdsc.grid.gui.JargonTree;
import vis.util.swing.FileChooserFactory;

public class SrbFileChooserTest {
    /**
     * The path after the port matches the home/user.domain folder that setUp creates under the
     * srb.root folder.
     */
    static final String HOME = "srb://user.domain@localhost:5544/home/user.domain/";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File home;
    private File cache;
    private byte[] volume;

    @Before
    public void setUp() throws Exception {
        File root = tmp.newFolder("srb");
        home = new File(root, "home/user.domain");
        assertTrue(home.mkdirs());
        volume = new byte[70000];
        new Random(3).nextBytes(volume);
        Files.write(new File(home, "cube.volb").toPath(), volume);
        System.setProperty("srb.root", root.getPath());
        cache = tmp.newFolder("cache");
        SrbFileChooser.setCacheDirectory(cache.getPath());
        SrbFileChooser.setDefaultSrbUri(HOME);
    }

    @After
    public void tearDown() {
        System.clearProperty("srb.root");
    }

    @Test
    public void copiesToCacheAndBack() throws Exception {
        String cacheName = SrbFileChooser.copySrbFileToCache(HOME + "cube.volb");
        // The cache name is the cache directory's URI followed by the base name of the SRB file.
        assertEquals(cache.toURI() + "cube.volb", cacheName);
        assertArrayEquals(volume, Files.readAllBytes(new File(cache, "cube.volb").toPath()));

        // The back folder is made first, so the target path's parent exists.
        assertTrue(new File(home, "back").mkdir());
        // Copying back takes the SRB target, reads the cache file with the same base name, and
        // returns that cache name.
        assertEquals(cacheName, SrbFileChooser.copyCacheToSrbFile(HOME + "back/cube.volb"));
        assertArrayEquals(volume, Files.readAllBytes(new File(home, "back/cube.volb").toPath()));
    }

    @Test
    public void copyReplacesALongerFile() throws Exception {
        byte[] small = { 1, 2, 3 };
        Files.write(new File(cache, "cube.volb").toPath(), small);
        // The cache holds 3 bytes while the SRB file holds 70000. The check shows the target is
        // cut to the new length rather than overwritten in place.
        SrbFileChooser.copyCacheToSrbFile(HOME + "cube.volb");
        assertArrayEquals(small, Files.readAllBytes(new File(home, "cube.volb").toPath()));
    }

    @Test
    public void fileExistsAnswersForEveryForm() throws Exception {
        File local = new File(cache, "local.volb");
        Files.write(local.toPath(), volume);
        assertTrue(FileChooserFactory.fileExists(local.getPath()));
        assertTrue(FileChooserFactory.fileExists(local.toURI().toString()));
        assertTrue(FileChooserFactory.fileExists(HOME + "cube.volb"));
        assertFalse(FileChooserFactory.fileExists(HOME + "none.volb"));
    }

    @Test
    public void srbCopyFetchesAPathBelowTheDefaultUri() throws Exception {
        File out = new File(cache, "out.bin");
        // The leading slash places the path below the default URI, so it names the cube.volb in
        // HOME.
        new SRBCopy("/cube.volb", out).copy();
        assertArrayEquals(volume, Files.readAllBytes(out.toPath()));
    }

    /** Shows the save dialog, lets act work on it once it is up, and returns its result. */
    private String saveDialog(final DialogAction act) throws Exception {
        // showSaveDialog runs on the event thread. Meanwhile the test thread polls for a showing
        // SrbDialog for up to 100 times 100 ms, 10 seconds.
        FutureTask<String> task = new FutureTask<String>(new Callable<String>() {
            public String call() {
                return SrbFileChooser.showSaveDialog(null, "Save", new String[] { "volb" });
            }
        });
        SwingUtilities.invokeLater(task);
        JDialog dialog = null;
        for (int i = 0; i < 100 && dialog == null; i++) {
            Thread.sleep(100);
            for (Window w : Window.getWindows()) {
                if (w instanceof SrbDialog && w.isShowing()) dialog = (JDialog) w;
            }
        }
        assertNotNull(dialog);
        final JDialog d = dialog;
        // The action runs on the event thread while showSaveDialog has not yet returned. task.get
        // then waits for the result the dialog leaves.
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                act.run(d);
            }
        });
        return task.get();
    }

    interface DialogAction {
        void run(JDialog dialog);
    }

    private static void clickRow(JargonTree tree, int row) {
        // Sends a single button-1 press to the tree, two pixels inside the row's bounds.
        java.awt.Rectangle r = tree.getRowBounds(row);
        tree.dispatchEvent(new MouseEvent(tree, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), 0,
                r.x + 2, r.y + 2, 1, false, MouseEvent.BUTTON1));
    }

    @Test
    public void saveDialogReturnsTheClickedFile() throws Exception {
        String name = saveDialog(new DialogAction() {
            public void run(JDialog dialog) {
                // Row 1 is the tree row the test expects to come back as cube.volb in HOME.
                clickRow(find(dialog, JargonTree.class, null), 1);
                find(dialog, JButton.class, "OK").doClick();
            }
        });
        assertEquals(HOME + "cube.volb", name);
    }

    @Test
    public void closingTheSaveDialogCancels() throws Exception {
        String name = saveDialog(new DialogAction() {
            public void run(JDialog dialog) {
                clickRow(find(dialog, JargonTree.class, null), 1);
                // Closing the window returns null even after a row was picked.
                dialog.dispatchEvent(new WindowEvent(dialog, WindowEvent.WINDOW_CLOSING));
            }
        });
        assertNull(name);
    }
}
