/*
 * Checks that TransformModel splits a composed transform into translation, rotation and per-axis
 * scale, and puts them back together. It also checks that Euler angles in degrees map to and from
 * its rotation. Vectors and quaternions are compared within 1e-9.
 */
package vis.view.base;

import static org.junit.Assert.assertTrue;

import javax.media.j3d.Transform3D;
import javax.vecmath.Matrix3d;
import javax.vecmath.Quat4d;
import javax.vecmath.Vector3d;

import org.junit.Test;

public class TransformModelTest {

    private static void assertVector(Vector3d expected, Vector3d actual) {
        assertTrue("expected " + expected + " got " + actual, expected.epsilonEquals(actual, 1e-9));
    }

    private static void assertRotation(Quat4d expected, Quat4d actual) {
        // q and -q are the same rotation.
        Quat4d negated = new Quat4d(expected);
        negated.negate();
        assertTrue("expected " + expected + " got " + actual,
            expected.epsilonEquals(actual, 1e-9) || negated.epsilonEquals(actual, 1e-9));
    }

    @Test
    public void setTransformAgreesWithItsParts() {
        Quat4d rotation = new Quat4d();
        rotation.set(new javax.vecmath.AxisAngle4d(1.0, 2.0, 3.0, 0.7));
        Vector3d translation = new Vector3d(0.5, -2.0, 3.25);
        Vector3d scale = new Vector3d(2.0, 0.5, 3.0);
        // translation * rotation * scale
        Transform3D t = new Transform3D();
        t.set(rotation);
        Transform3D s = new Transform3D();
        s.setScale(scale);
        t.mul(s);
        // set(rotation) gives the rotation alone and mul(s) applies the scale first.
        // setTranslation then fills only the translation column, so t is translation * rotation *
        // scale.
        t.setTranslation(translation);

        TransformModel model = new TransformModel();
        model.setTransform(t);

        assertVector(translation, model.getTranslation());
        assertRotation(rotation, model.getRotation());
        assertVector(scale, model.getScale());
        // The model's own transform matches t, so splitting and rebuilding loses nothing beyond
        // rounding.
        assertTrue(t.epsilonEquals(model.getTransform(), 1e-9));

        // Changing one part keeps the others.
        model.setScale(new Vector3d(1.0, 1.0, 1.0));
        assertVector(translation, model.getTranslation());
        assertRotation(rotation, model.getRotation());
    }

    @Test
    public void eulerRotationInDegreesFollowsRotation() {
        TransformModel model = new TransformModel();
        // The vector holds the angles about X, Y and Z: 30, 20 and 10 degrees.
        model.setEulerRotation(new Vector3d(30.0, 20.0, 10.0));

        // rotZ * rotY * rotX
        Matrix3d m = new Matrix3d();
        Matrix3d r = new Matrix3d();
        m.rotZ(Math.toRadians(10.0));
        r.rotY(Math.toRadians(20.0));
        m.mul(r);
        r.rotX(Math.toRadians(30.0));
        m.mul(r);
        Quat4d expected = new Quat4d();
        expected.set(m);
        assertRotation(expected, model.getRotation());

        // A rotation set directly is read back as the same angles.
        TransformModel other = new TransformModel();
        other.setRotation(model.getRotation());
        // 20 degrees about Y is far from ±90, where the three angles would not be unique, so they
        // come back within 1e-9.
        assertVector(new Vector3d(30.0, 20.0, 10.0), other.getEulerRotation());
    }
}
