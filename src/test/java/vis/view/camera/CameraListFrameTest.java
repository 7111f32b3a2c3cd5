package vis.view.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static vis.util.swing.ComponentFinder.find;

import javax.media.j3d.Transform3D;
import javax.media.j3d.TransformGroup;
import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;
import javax.vecmath.Quat4d;
import javax.vecmath.Vector3d;

import org.junit.Test;

import vis.util.java3d.ViewModel;

public class CameraListFrameTest {

    /**
     * Rotation by angle about X (quaternion x = sin(a/2), w = cos(a/2)) and translation (x, 1, 2),
     * scale 1; for 0.3 the quaternion is about (0.149, 0, 0, 0.989).
     */
    private static Transform3D pose(double x, double angle) {
        return new Transform3D(new Quat4d(Math.sin(angle / 2.0), 0.0, 0.0, Math.cos(angle / 2.0)),
            new Vector3d(x, 1.0, 2.0), 1.0);
    }

    @Test
    public void addTakesViewTransformAndFollowMovesView() throws Exception {
        // Everything runs on the event thread because it drives Swing buttons and menus.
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
                // The key list follows the frame's selection, which the Follow Camera step below
                // depends on.
                keys.setSelectionModel(frame.getSelectionModel());
                AbstractButton add = find(frame.getContentPane(), AbstractButton.class, "+");

                // Each + takes the view's current transform, so the view is moved between the two
                // clicks.
                viewTg.setTransform(pose(0.5, 0.3));
                add.doClick();
                viewTg.setTransform(pose(-1.5, 1.1));
                add.doClick();
                assertEquals(2, keys.size());
                assertEquals(2, markers.numChildren());
                assertTrue(((CameraDataModel) keys.get(0)).getTransform().epsilonEquals(pose(0.5, 0.3), 1e-9));
                assertTrue(((CameraDataModel) keys.get(1)).getTransform().epsilonEquals(pose(-1.5, 1.1), 1e-9));

                // Options > Follow Camera: selecting a key moves the view to it
                frame.getJMenuBar().getMenu(1).getItem(0).setSelected(true);
                // The view still holds the second pose here, so matching the first pose shows that
                // the selection moved it.
                keys.setSelectionIndex(0);
                assertTrue(viewModel.getTransform().epsilonEquals(pose(0.5, 0.3), 1e-9));

                // Removing a key also removes its marker.
                find(frame.getContentPane(), AbstractButton.class, "-").doClick();
                assertEquals(1, keys.size());
                assertEquals(1, markers.numChildren());
                frame.dispose();
            }
        });
    }
}
