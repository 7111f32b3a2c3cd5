package vis.view.path;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.media.j3d.Transform3D;
import javax.vecmath.AxisAngle4d;
import javax.vecmath.Point3d;
import javax.vecmath.Quat4d;
import javax.vecmath.Vector3d;

import org.junit.Test;

import vis.view.camera.CameraDataModel;
import vis.view.camera.CameraListModel;

public class InterpolatorTest {

    /** A key camera at eye looking at the origin with +Y up, as the orbiting view gives. */
    private static CameraDataModel key(double x, double y, double z) {
        Transform3D t3d = new Transform3D();
        t3d.lookAt(new Point3d(x, y, z), new Point3d(), new Vector3d(0.0, 1.0, 0.0));
        t3d.invert();
        CameraDataModel cdm = new CameraDataModel();
        cdm.setTransform(t3d);
        return cdm;
    }

    /** The first key looks level, so its up is +Y, the up the default mode keeps for the path. */
    private static CameraListModel keys() {
        CameraListModel keys = new CameraListModel();
        keys.addElement(key(1.0, 0.0, 3.0));
        keys.addElement(key(3.0, 1.0, 1.0));
        keys.addElement(key(1.0, 2.0, -2.0));
        keys.computeAlpha();
        return keys;
    }

    private static CameraListModel generate(CameraListModel keys, boolean j3d, boolean arcLength) {
        CameraListModel path = new CameraListModel();
        path.setFramesPerSecond(4);
        path.setNumSeconds(5);
        path.setJ3DInterpolator(j3d);
        path.setComputeArcLength(arcLength);
        new Interpolator().generatePath(keys, path);
        return path;
    }

    private static void assertSameCamera(CameraDataModel expected, CameraDataModel actual) {
        assertTrue("expected " + expected.getTransform() + " got " + actual.getTransform(),
            expected.getTransform().epsilonEquals(actual.getTransform(), 1e-4));
    }

    /** The path starts and ends on the end keys and passes through the middle key. */
    private static void checkPath(boolean j3d, boolean arcLength) {
        CameraListModel keys = keys();
        CameraListModel path = generate(keys, j3d, arcLength);
        assertEquals(4 * 5 + 1, path.size());
        assertSameCamera((CameraDataModel) keys.get(0), (CameraDataModel) path.get(0));
        assertSameCamera((CameraDataModel) keys.get(2), (CameraDataModel) path.get(path.size() - 1));
        Vector3d middle = ((CameraDataModel) keys.get(1)).getTranslation();
        boolean passes = false;
        for (int i = 0; i < path.size(); i++) {
            passes |= ((CameraDataModel) path.get(i)).getTranslation().epsilonEquals(middle, 1e-4);
        }
        assertTrue("path misses the middle key", passes);
    }

    @Test
    public void generatePathHermite() {
        checkPath(false, true);
        checkPath(false, false);
    }

    @Test
    public void generatePathJ3DInterpolator() {
        checkPath(true, true);
        checkPath(true, false);
    }

    /** A key straight behind the origin on -Z used to get a NaN axis and an identity rotation. */
    @Test
    public void generatePathEndsOnAKeyBehindTheOrigin() {
        CameraListModel keys = new CameraListModel();
        keys.addElement(key(1.0, 0.0, 3.0));
        keys.addElement(key(3.0, 1.0, 1.0));
        keys.addElement(key(0.0, 0.0, -3.0));
        keys.computeAlpha();
        CameraListModel path = generate(keys, false, true);
        assertSameCamera((CameraDataModel) keys.get(2), (CameraDataModel) path.get(path.size() - 1));
    }

    @Test
    public void generatePathWithOneKeyOnlyClearsPath() {
        CameraListModel keys = new CameraListModel();
        keys.addElement(key(1.0, 0.5, 3.0));
        CameraListModel path = generate(keys(), false, true);
        new Interpolator().generatePath(keys, path);
        assertEquals(0, path.size());
    }

    @Test
    public void generatePathRefusesDecreasingAlpha() {
        CameraListModel keys = keys();
        ((CameraDataModel) keys.get(2)).setAlpha(0.2f);
        assertEquals(0, generate(keys, false, true).size());
    }

    /** k turned further by angle about the axis. */
    private static Quat4d turn(Quat4d k, double x, double y, double z, double angle) {
        Quat4d q = new Quat4d();
        q.set(new AxisAngle4d(x, y, z, angle));
        q.mul(k, q);
        return q;
    }

    /** Keys turning about z, x, y and z in turn: squad leaves the middle key without a kink. */
    @Test
    public void squadTurnsSmoothlyThroughAKey() {
        Quat4d k0 = new Quat4d(0.0, 0.0, 0.0, 1.0);
        Quat4d k1 = turn(k0, 0, 0, 1, 0.6);
        Quat4d k2 = turn(k1, 1, 0, 0, 0.6);
        Quat4d k3 = turn(k2, 0, 1, 0, 0.6);
        Quat4d k4 = turn(k3, 0, 0, 1, 0.6);
        double h = 1e-3;
        Quat4d before = Interpolator.squad(k0, k1, k2, k3, 1.0 - h);
        Quat4d after = Interpolator.squad(k1, k2, k3, k4, h);
        // Both steps seen from k2; a smooth turn makes them opposite, so their product is identity
        Quat4d inverse = new Quat4d();
        inverse.inverse(k2);
        before.mul(inverse, before);
        after.mul(inverse, after);
        before.mul(after);
        double kink = Math.sqrt(before.x * before.x + before.y * before.y + before.z * before.z);
        assertTrue("kink " + kink, kink < 1e-5);
    }
}
