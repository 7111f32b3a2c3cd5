package vis.util.interpolator;

import javax.media.j3d.Alpha;

/**
 * An Alpha whose value is set by hand rather than by the clock, so an
 * interpolator can be stepped to any point of its path.
 */
public class ControllableAlpha extends Alpha {
    /**
     * Starts at 0, so the path sits at its first key until change_val is called.
     */
    private float val = 0.0f;

    public ControllableAlpha() {
        super();
    }

    /**
     * Sets the value returned by value().
     *
     * @param v float, the new alpha value
     */
    public void change_val(float v) {
        // Not clamped; callers keep it within 0 to 1.
        val = v;
    }

    public float value() {
        return val;
    }

    /**
     * The time is ignored; the value set by change_val is returned.
     */
    public float value(long atTime) {
        return val;
    }
}
