/*
 * Plays a three-camera path through an AlphaThread and checks that the view model it drives ends
 * on the last camera's transform. The path's list model is bound to a ViewModel over a fresh
 * TransformGroup and set to 100 frames per second. The thread is then joined for at most five
 * seconds before the check.
 */
package vis.view.path;

import static org.junit.Assert.assertTrue;

import javax.media.j3d.TransformGroup;
import javax.vecmath.Quat4d;
import javax.vecmath.Vector3d;

import org.junit.Test;

import vis.util.java3d.ViewModel;
import vis.view.camera.CameraDataModel;
import vis.view.camera.CameraListModel;

public class AlphaThreadTest {

    /**
     * Places a camera at (x, 0, 2) turned by angle radians about Y. The quaternion carries sin and
     * cos of half the angle, as unit rotation quaternions do.
     */
    private static CameraDataModel camera(double x, double angle) {
        CameraDataModel cdm = new CameraDataModel();
        cdm.setTranslation(new Vector3d(x, 0.0, 2.0));
        cdm.setRotation(new Quat4d(0.0, Math.sin(angle / 2.0), 0.0, Math.cos(angle / 2.0)));
        return cdm;
    }

    @Test
    public void playLeavesViewAtLastCamera() throws InterruptedException {
        ViewModel viewModel = new ViewModel(new TransformGroup());
        CameraListModel path = new CameraListModel();
        path.setViewModel(viewModel);
        path.setFramesPerSecond(100);
        path.addElement(camera(0.0, 0.0));
        path.addElement(camera(1.0, 0.3));
        path.addElement(camera(2.0, 0.6));

        AlphaThread alphaThread = new AlphaThread();
        alphaThread.setListModel(path);
        alphaThread.start();
        alphaThread.join(5000);

        CameraDataModel last = (CameraDataModel) path.get(2);
        assertTrue(viewModel.getTransform().epsilonEquals(last.getTransform(), 1e-6));
    }
}
