package vis.util.java3d;

import javax.media.j3d.Transform3D;
import javax.media.j3d.TransformGroup;
import javax.vecmath.Quat4d;
import javax.vecmath.Vector3d;

/**
 * ViewModel reads and moves the view of a ViewPanel through the transform of its view platform:
 * camera to world, the camera looking down -Z with +Y up.
 */
public class ViewModel {

    private TransformGroup viewTransformGroup;

    /**
     * Create new ViewModel over the view platform's transform group, which must allow reading
     * and writing its transform while live.
     */
    public ViewModel(TransformGroup viewTransformGroup) {
        this.viewTransformGroup = viewTransformGroup;
    }

    /** Returns a copy of the view transform. */
    public Transform3D getTransform() {
        Transform3D t3d = new Transform3D();
        // Reading while live needs ALLOW_TRANSFORM_READ on the group.
        viewTransformGroup.getTransform(t3d);
        return t3d;
    }

    /** Returns the view position in world coordinates. */
    public Vector3d getTranslation() {
        Vector3d translation = new Vector3d();
        // The translation column, which is the eye position in world coordinates.
        getTransform().get(translation);
        return translation;
    }

    /** Returns the view orientation. */
    public Quat4d getRotation() {
        Quat4d rotation = new Quat4d();
        // The rotation part of the view transform.
        getTransform().get(rotation);
        return rotation;
    }

    /** Moves the view; safe to call from any thread. */
    public void set(Vector3d translation, Quat4d rotation) {
        // Scale is fixed at 1.0, so any scale on the group is replaced.
        Transform3D t3d = new Transform3D(rotation, translation, 1.0);
        viewTransformGroup.setTransform(t3d);
    }
}
