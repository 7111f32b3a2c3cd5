package vis.util.swing;

import javax.swing.JSlider;

/** ValueSlider is a slider over a float range. */

public class ValueSlider extends JSlider {
    private static final int STEPS = 1000;
    private float min = 0.0f;
    private float max = 1.0f;

    public ValueSlider() {
        super(0, STEPS, 0);
    }

    /** Sets the range and the value; listeners hear the change. */
    public void set(float min, float max, float value) {
        this.min = min;
        this.max = max;
        // Maps the value onto 0..STEPS. With min 0, max 10 and value 2.5 the position is 250. An
        // empty range gives 0.
        int position = max == min ? 0 : Math.round((value - min) / (max - min) * STEPS);
        setValue(position);
        // Fired even when the position stays the same, since the range may have changed.
        fireStateChanged();
    }

    /** Returns the position mapped back to the range. */
    public float getFloat() {
        return min + (max - min) * getValue() / STEPS;
    }
}
