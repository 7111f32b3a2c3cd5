/*
 * Drives the camera key window on the Swing event thread, with a ViewModel over a view
 * TransformGroup feeding a CameraListModel that both a CameraListFrame and a CameraListGroup
 * watch. The first test adds keys from the current view pose, follows a selected key and removes
 * one key. The second test answers the save-first prompt and the file choosers from a background
 * thread, to check that an Open after a cancelled save keeps the unsaved list.
 */
package vis.view.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static vis.util.swing.ComponentFinder.find;

import java.awt.Window;
import java.io.File;
import java.util.HashSet;
import java.util.Set;

import javax.media.j3d.Transform3D;
import javax.media.j3d.TransformGroup;
import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.vecmath.Quat4d;
import javax.vecmath.Vector3d;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import vis.util.java3d.ViewModel;

public class CameraListFrameTest {

    /**
     * A fresh folder per test holds the written .cam file and is removed afterwards.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Rotates by angle about x, as the unit quaternion (sin(a/2), 0, 0, cos(a/2)), and moves to
     * (x, 1, 2) with scale 1; distinct x and angle values make each key's pose tell it apart.
     */
    private static Transform3D pose(double x, double angle) {
        return new Transform3D(new Quat4d(Math.sin(angle / 2.0), 0.0, 0.0, Math.cos(angle / 2.0)),
            new Vector3d(x, 1.0, 2.0), 1.0);
    }

    @Test
    public void addTakesViewTransformAndFollowMovesView() throws Exception {
        // invokeAndWait rethrows a failure inside run as an InvocationTargetException, so a failed
        // assertion still fails the test.
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                TransformGroup viewTg = new TransformGroup();
                ViewModel viewModel = new ViewModel(viewTg);
                CameraListModel keys = new CameraListModel();
                keys.setViewModel(viewModel);
                CameraListGroup markers = new CameraListGroup();
                markers.setModel(keys);
                CameraListFrame frame = new CameraListFrame();
                frame.setModel(keys);
                // Handing the frame's selection model to the list model lets setSelectionIndex
                // below select in the same model the frame watches.
                keys.setSelectionModel(frame.getSelectionModel());
                AbstractButton add = find(frame.getContentPane(), AbstractButton.class, "+");

                viewTg.setTransform(pose(0.5, 0.3));
                add.doClick();
                viewTg.setTransform(pose(-1.5, 1.1));
                add.doClick();
                assertEquals(2, keys.size());
                // One marker child per key shows the group follows adds and removes on the shared
                // model.
                assertEquals(2, markers.numChildren());
                assertTrue(((CameraDataModel) keys.get(0)).getTransform().epsilonEquals(pose(0.5, 0.3), 1e-9));
                assertTrue(((CameraDataModel) keys.get(1)).getTransform().epsilonEquals(pose(-1.5, 1.1), 1e-9));

                // Options > Follow Camera: selecting a key moves the view to it
                frame.getJMenuBar().getMenu(1).getItem(0).setSelected(true);
                // The view currently sits at the second pose, so matching the first pose proves
                // the selection moved it.
                keys.setSelectionIndex(0);
                assertTrue(viewModel.getTransform().epsilonEquals(pose(0.5, 0.3), 1e-9));

                // Both the list and the marker group drop to one.
                find(frame.getContentPane(), AbstractButton.class, "-").doClick();
                assertEquals(1, keys.size());
                assertEquals(1, markers.numChildren());
                frame.dispose();
            }
        });
    }

    @Test
    public void openAfterACancelledSaveKeepsTheUnsavedList() throws Exception {
        // A separate one-key list written to disk gives the open chooser a real file whose size
        // differs from the two-key list under test.
        CameraListModel other = new CameraListModel();
        other.addElement(new CameraDataModel());
        final File file = tmp.newFile("one.cam");
        other.writeFile(file.getPath());
        final CameraListModel keys = new CameraListModel();
        // A one-slot array lets the lambda store the frame it builds on the event thread.
        final CameraListFrame[] frame = new CameraListFrame[1];
        SwingUtilities.invokeAndWait(() -> {
            frame[0] = new CameraListFrame();
            frame[0].setModel(keys);
            keys.setSelectionModel(frame[0].getSelectionModel());
            // Two unsaved keys make the list modified, which is what makes Open ask to save first.
            keys.addElement(new CameraDataModel());
            keys.addElement(new CameraDataModel());
        });
        // Save the list first? Yes; the save chooser is cancelled; an open chooser would get the file
        Thread answerer = new Thread(() -> {
            // The loop rescans every window each 50 ms while a dialog stays up, so this set makes
            // each dialog get answered once.
            Set<Window> answered = new HashSet<Window>();
            while (true) {
                for (Window w : Window.getWindows()) {
                    if (!(w instanceof JDialog) || !w.isShowing() || !answered.add(w)) continue;
                    JFileChooser fc = find(w, JFileChooser.class, null);
                    // The dialogs are modal and the event thread is inside the Open click, so the
                    // answer is queued with invokeLater; the modal loop runs it.
                    SwingUtilities.invokeLater(() -> {
                        if (fc == null) find(find(w, JOptionPane.class, null), AbstractButton.class, "Yes").doClick();
                        else if (fc.getDialogType() == JFileChooser.SAVE_DIALOG) fc.cancelSelection();
                        else {
                            // If this file were loaded the list would hold one key; the assertions
                            // expect two.
                            fc.setSelectedFile(file);
                            fc.approveSelection();
                        }
                    });
                }
                // An interrupt ends the thread by returning.
                try { Thread.sleep(50); } catch (InterruptedException e) { return; }
            }
        });
        answerer.start();
        // This blocks until every modal dialog closes, so the answerer has to be started first.
        SwingUtilities.invokeAndWait(() -> find(frame[0].getJMenuBar(), AbstractButton.class, "Open...").doClick());
        answerer.interrupt();
        // Joining keeps a late answer from outliving the test.
        answerer.join();
        assertEquals(2, keys.size());
        assertTrue(keys.isModified());
        SwingUtilities.invokeAndWait(() -> frame[0].dispose());
    }
}
