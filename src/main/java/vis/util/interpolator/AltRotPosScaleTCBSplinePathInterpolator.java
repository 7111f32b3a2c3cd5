package vis.util.interpolator;

import javax.media.j3d.Alpha;
import javax.media.j3d.Transform3D;
import javax.media.j3d.TransformGroup;

import com.sun.j3d.utils.behaviors.interpolators.RotPosScaleTCBSplinePathInterpolator;
import com.sun.j3d.utils.behaviors.interpolators.TCBKeyFrame;

/**
 * A RotPosScaleTCBSplinePathInterpolator that can be stepped by hand, outside
 * Java3D's behavior scheduler.
 */
public class AltRotPosScaleTCBSplinePathInterpolator extends RotPosScaleTCBSplinePathInterpolator {
    private Transform3D current = new Transform3D();

    public AltRotPosScaleTCBSplinePathInterpolator(Alpha alpha, TransformGroup target, Transform3D axis,
            TCBKeyFrame[] keys) {
        super(alpha, target, axis, keys);
    }

    /**
     * Computes the transform for the alpha's current value and sets it on the
     * target.
     */
    public void processAlpha() {
        // With a ControllableAlpha this follows the value set by hand, not the clock. current is
        // reused, so each call overwrites it.
        computeTransform(getAlpha().value(), current);
        // The target must allow transform writes once live.
        getTarget().setTransform(current);
    }
}
