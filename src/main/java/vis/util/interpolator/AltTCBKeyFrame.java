package vis.util.interpolator;

import javax.vecmath.Point3f;
import javax.vecmath.Quat4f;

import com.sun.j3d.utils.behaviors.interpolators.TCBKeyFrame;

/**
 * A TCBKeyFrame that also carries the frame number of the key, the slope of
 * its position per frame and its arc length from the start of the path.
 */
public class AltTCBKeyFrame extends TCBKeyFrame {
    /** frame number of this key on the path */
    public int frame;
    /** slope of the position per frame */
    public double dxdf, dydf, dzdf;
    /** arc length from the path's start to this key */
    public double distance;

    public AltTCBKeyFrame(float knot, int linear, Point3f position, Quat4f quat, Point3f scale,
            float tension, float continuity, float bias) {
        // The added fields stay 0 until the caller fills them in.
        super(knot, linear, position, quat, scale, tension, continuity, bias);
    }
}
