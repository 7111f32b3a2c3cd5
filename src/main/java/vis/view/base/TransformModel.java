package vis.view.base;

import java.util.Vector;

import javax.media.j3d.Transform3D;
import javax.vecmath.Matrix3d;
import javax.vecmath.Quat4d;
import javax.vecmath.Vector3d;

import vis.util.java3d.T3DListener;
import vis.util.java3d.T3DSender;

/**
 * TransformModel is a selectable list item with a translation, a rotation and a per-axis scale.
 * The transform t3d is always rebuilt from these three parts (rotation, then scale, then
 * translation), and every change hands a copy of it to the registered T3DListeners.
 */
public class TransformModel extends SelectableItem implements T3DSender {

    /** The composed transform; it exists before a subclass constructor body runs. */
    protected Transform3D t3d = new Transform3D();

    private Vector3d translation = new Vector3d(0.0, 0.0, 0.0);
    /**
     * Identity quaternion: (x, y, z, w) = (0, 0, 0, 1).
     */
    private Quat4d rotation = new Quat4d(0.0, 0.0, 0.0, 1.0);
    private Vector3d scale = new Vector3d(1.0, 1.0, 1.0);
    /** Euler angles in degrees, as last set or as derived from the rotation. */
    private Vector3d eulerRotation = new Vector3d(0.0, 0.0, 0.0);

    private Vector<T3DListener> t3dListeners = new Vector<T3DListener>();

    /** Create new TransformModel holding the identity transform. */
    public TransformModel() {
        super();
    }

    // Transform setters and getters.

    /** Returns a copy of the transform. */
    public Transform3D getTransform() {
        // A copy, so changing it leaves the model untouched.
        return new Transform3D(t3d);
    }

    /** Writes the transform into the passed object. */
    public void getTransform(Transform3D t3d) {
        t3d.set(this.t3d);
    }

    /** Splits the transform into translation, rotation and scale and rebuilds it from them. */
    public void setTransform(Transform3D t3d) {
        t3d.get(translation);
        t3d.get(rotation);
        Matrix3d m = new Matrix3d();
        t3d.getRotationScale(m);
        // Column lengths of the upper 3x3 are the scales of rotation * scale.
        scale.x = Math.sqrt(m.m00 * m.m00 + m.m10 * m.m10 + m.m20 * m.m20);
        scale.y = Math.sqrt(m.m01 * m.m01 + m.m11 * m.m11 + m.m21 * m.m21);
        scale.z = Math.sqrt(m.m02 * m.m02 + m.m12 * m.m12 + m.m22 * m.m22);
        updateEulerRotation();
        updateTransform();
    }

    public Vector3d getTranslation() {
        return new Vector3d(translation);
    }

    public void setTranslation(Vector3d translation) {
        this.translation.set(translation);
        updateTransform();
    }

    public Vector3d getScale() {
        return new Vector3d(scale);
    }

    public void setScale(Vector3d scale) {
        this.scale.set(scale);
        updateTransform();
    }

    public Quat4d getRotation() {
        return new Quat4d(rotation);
    }

    public void setRotation(Quat4d rotation) {
        this.rotation.set(rotation);
        // Normalized so that t3d holds a pure rotation before the scale is applied.
        this.rotation.normalize();
        updateEulerRotation();
        updateTransform();
    }

    /** Euler angles in degrees: the rotation is rotZ * rotY * rotX. */
    public Vector3d getEulerRotation() {
        return new Vector3d(eulerRotation);
    }

    public void setEulerRotation(Vector3d eulerRotation) {
        // The angles are kept as given, so values such as 270 survive. Derived angles lie in [-90,
        // 90] for y and [-180, 180] for x and z.
        this.eulerRotation.set(eulerRotation);
        Matrix3d m = new Matrix3d();
        Matrix3d r = new Matrix3d();
        m.rotZ(Math.toRadians(eulerRotation.z));
        r.rotY(Math.toRadians(eulerRotation.y));
        m.mul(r);
        r.rotX(Math.toRadians(eulerRotation.x));
        m.mul(r);
        rotation.set(m);
        updateTransform();
    }

    /** Derives the Euler angles (degrees) from the rotation, for rotZ * rotY * rotX. */
    private void updateEulerRotation() {
        Matrix3d m = new Matrix3d();
        m.set(rotation);
        // -m20 is sin(y) for rotZ * rotY * rotX. It is clamped because rounding can push it past
        // ±1, where asin gives NaN.
        double sy = Math.max(-1.0, Math.min(1.0, -m.m20));
        eulerRotation.y = Math.toDegrees(Math.asin(sy));
        // Within about 0.08 degrees of y = ±90, x and z cannot be told apart.
        if (Math.abs(sy) < 0.999999) {
            eulerRotation.x = Math.toDegrees(Math.atan2(m.m21, m.m22));
            eulerRotation.z = Math.toDegrees(Math.atan2(m.m10, m.m00));
        }
        else {
            // Gimbal lock: only x + z (or x - z) is defined, so all of it goes to z.
            eulerRotation.x = 0.0;
            // With x = 0, m01 = -sin(z) and m11 = cos(z).
            eulerRotation.z = Math.toDegrees(Math.atan2(-m.m01, m.m11));
        }
    }

    /** Rebuilds t3d from rotation, scale and translation and dispatches it. */
    private void updateTransform() {
        // set(rotation) also zeroes the translation and resets the scale to 1, so this order
        // rebuilds t3d fully.
        t3d.set(rotation);
        t3d.setScale(scale);
        t3d.setTranslation(translation);
        if (MainData.DEBUG) {
            System.out.println("DEBUG: TransformModel: updateTransform: t3d = " + t3d);
        }
        for (int i = 0; i < t3dListeners.size(); i++) {
            // Each listener gets its own copy, so none can change t3d or what the next listener
            // sees.
            t3dListeners.get(i).transformDispatched(new Transform3D(t3d));
        }
    }

    // T3DListener registry.

    public void addT3DListener(T3DListener listener) {
        t3dListeners.add(listener);
    }

    public void removeT3DListener(T3DListener listener) {
        t3dListeners.remove(listener);
    }

    /**
     * Registers a listener with the sender, so that a transform the sender dispatches is taken
     * into this model. Each call registers a further listener.
     */
    public void addT3DSender(T3DSender t3dSender) {
        if (t3dSender == null) {
            throw new IllegalArgumentException("ERROR: sender is null");
        }
        t3dSender.addT3DListener(new T3DListener() {
            @Override
            public void transformDispatched(Transform3D t3d) {
                if (MainData.DEBUG) {
                    System.out.println("DEBUG: TransformModel: received t3d from sender");
                }
                // setTransform dispatches again to this model's listeners. A sender that
                // re-dispatches whatever it receives from this model would recurse without end.
                setTransform(t3d);
            }
        });
    }
}
