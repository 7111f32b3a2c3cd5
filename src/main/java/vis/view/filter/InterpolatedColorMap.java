/*
 * Maps a scalar between 0 and 1 to an RGB color by linear interpolation between knots, each a row
 * of location, red, green and blue. setKnots checks a knot table and adopts it, whether it is one
 * of the public static tables or the caller's own, and getColor then searches it for the knots on
 * either side of the value. The knot accessors read and edit that same array in place. A separate
 * min and max only relabel knot locations for display through getScaledKnotLocation and toString,
 * and getColor ignores them.
 */
package vis.view.filter;

public class InterpolatedColorMap implements
        ColorMap {
    /**
     * Rows of {location, r, g, b}. When set through setKnots, locations are non-decreasing within
     * 0 to 1 and colors lie within 0 to 1. While this is null, getColor returns the input value as
     * a gray.
     */
    private float[][] knots = null;

    /**
     * This and the following tables use the same row layout and each starts at location 0 and ends
     * at 1. They are public mutable arrays, and setKnots keeps a reference rather than a copy, so
     * editing the knots of a map built from one also changes the table for every other map that
     * uses it.
     */
    public static final float[][] BLACK_TO_WHITE = { { 0.000000f, 0.000000f,
            0.000000f, 0.000000f }, { 1.000000f, 1.000000f, 1.000000f,
            1.000000f } };

    public static final float[][] RAINBOW = { { 0.000000f, 0.930000f,
            0.510000f, 0.930000f }, { 0.160000f, 0.400000f, 0.000000f,
            0.400000f }, { 0.330000f, 0.000000f, 0.000000f, 1.000000f }, {
            0.500000f, 0.000000f, 1.000000f, 0.000000f }, { 0.660000f,
            1.000000f, 1.000000f, 0.000000f }, { 0.830000f, 1.000000f,
            0.500000f, 0.000000f }, { 1.000000f, 1.000000f, 0.000000f,
            0.000000f } };

    public static final float[][] COLD_TO_HOT = { { 0.000000f, 0.000000f,
            0.000000f, 1.000000f }, { 0.500000f, 0.750000f, 0.000000f,
            0.750000f }, { 1.000000f, 1.000000f, 0.000000f, 0.000000f } };

    public static final float[][] HSB_HUES = { { 0.000000f, 1.000000f,
            0.000000f, 0.000000f }, { 0.160000f, 1.000000f, 1.000000f,
            0.000000f }, { 0.330000f, 0.000000f, 1.000000f, 0.000000f }, {
            0.500000f, 0.000000f, 1.000000f, 1.000000f }, { 0.660000f,
            0.000000f, 0.000000f, 1.000000f }, { 0.830000f, 1.000000f,
            0.000000f, 1.000000f }, { 1.000000f, 1.000000f, 0.000000f,
            0.000000f } };

    public static final float[][] TERASHAKE = { { 0.000000f, 0.000000f,
            1.000000f, 0.000000f }, { 0.400000f, 0.000000f, 1.000000f,
            1.000000f }, { 0.450000f, 0.000000f, 0.000000f, 1.000000f }, {
            0.500000f, 0.000000f, 0.000000f, 0.000000f }, { 0.550000f,
            1.000000f, 0.000000f, 0.000000f }, { 0.600000f, 1.000000f,
            0.500000f, 0.000000f }, { 1.000000f, 1.000000f, 1.000000f,
            0.000000f } };

    public static final float[][] TERASHAKE_MAG = { { 0.000000f, 0.000000f,
            0.000000f, 0.000000f }, { 0.031250f, 0.000000f, 0.000000f,
            1.000000f }, { 0.062500f, 0.000000f, 1.000000f, 1.000000f }, {
            0.125000f, 0.000000f, 1.000000f, 0.000000f }, { 0.250000f,
            1.000000f, 1.000000f, 0.000000f }, { 0.500000f, 1.000000f,
            0.000000f, 0.000000f }, { 1.000000f, 1.000000f, 0.000000f,
            1.000000f } };

    public static final float[][] USGS_MAG = { { 0.000000f, 1.000000f,
            1.000000f, 1.000000f }, { 0.001000f, 0.850000f, 0.850000f,
            0.960000f }, { 0.009000f, 0.640000f, 0.930000f, 0.960000f }, {
            0.029000f, 0.500000f, 1.000000f, 0.760000f }, { 0.070000f,
            0.830000f, 0.980000f, 0.310000f }, { 0.138000f, 0.990000f,
            0.870000f, 0.050000f }, { 0.267000f, 0.960000f, 0.670000f,
            0.010000f }, { 0.517000f, 0.960000f, 0.230000f, 0.000000f }, {
            1.000000f, 0.850000f, 0.010000f, 0.000000f } };

    public static final float[][] USER_DEFINED = { { 0.000000f, 0.000000f,
            0.000000f, 0.000000f }, { 1.000000f, 1.000000f, 1.000000f,
            1.000000f } };

    private InterpolatedColorMap() {
    }

    // create a new color map with i knots, such that the color displayed is
    // somewhat interesting
    public InterpolatedColorMap(int i) {
        float di;
        // For i < 1 no knots are set, so the map stays on the gray fallback in getColor.
        if (i < 1) {
            return;
        }
        float[][] newKnots = new float[i][4];
        float[] c = new float[3];
        for (int k = 0; k < i; k++) {
            getNiceColor(k, c);
            di = (float) k;
            // Locations are k / i, so i = 4 gives 0, 0.25, 0.5 and 0.75. The last knot sits below
            // 1, and values above it take its color.
            newKnots[k][0] = di / i;
            newKnots[k][1] = c[0];
            newKnots[k][2] = c[1];
            newKnots[k][3] = c[2];
        }
        setKnots(newKnots);
    }

    // not implemented; always throws
    public static void getNiceColor(int i, float[] rgb) throws
            IllegalArgumentException {
        throw new IllegalArgumentException("not implemented");
    }

    // create a new color map with the knot array passed in
    public InterpolatedColorMap(float[][] array) {
        setKnots(array);
    }

    /**
     * Every knot is checked before anything is stored, so a rejected table leaves the previous
     * knots in place. Only the first row's length is checked. Equal neighbouring locations are
     * accepted, since only a strictly smaller later location counts as unordered.
     */
    public void setKnots(float[][] newKnots) throws IllegalArgumentException {
        if (newKnots == null) {
            throw new IllegalArgumentException("null knots");
        }
        if (newKnots[0].length != 4) {
            throw new IllegalArgumentException("knot element length != 4");
        }
        // Starts below any legal location, so the first knot always passes the order test.
        float nextWeight = -1.0f;
        for (int i = 0; i < newKnots.length; i++) {
            if (newKnots[i][0] < 0.0f) {
                throw new IllegalArgumentException("knot < 0.0");
            }
            if (newKnots[i][0] > 1.0f) {
                throw new IllegalArgumentException("knot > 1.0");
            }
            if (nextWeight > newKnots[i][0]) {
                throw new IllegalArgumentException("unordered weights");
            }
            nextWeight = newKnots[i][0];
            if (newKnots[i][1] < 0.0f) {
                throw new IllegalArgumentException("non-normalized color");
            }
            if (newKnots[i][1] > 1.0f) {
                throw new IllegalArgumentException("non-normalized color");
            }
            if (newKnots[i][2] < 0.0f) {
                throw new IllegalArgumentException("non-normalized color");
            }
            if (newKnots[i][2] > 1.0f) {
                throw new IllegalArgumentException("non-normalized color");
            }
            if (newKnots[i][3] < 0.0f) {
                throw new IllegalArgumentException("non-normalized color");
            }
            if (newKnots[i][3] > 1.0f) {
                throw new IllegalArgumentException("non-normalized color");
            }
        }
        knots = newKnots; // consume the reference if all was ok
    }

    /**
     * Copies the current table into the caller's array. That array must already hold at least
     * getNumKnots rows of four floats each, and only its first row's length is checked.
     */
    public void getKnots(float[][] sourceKnotsData) throws
            IllegalArgumentException {
        if (sourceKnotsData == null) {
            throw new IllegalArgumentException("null knots");
        }
        if (sourceKnotsData[0].length != 4) {
            throw new IllegalArgumentException("knot element length != 4");
        }
        for (int i = 0; i < knots.length; i++) {
            for (int j = 0; j < knots[0].length; j++) {
                sourceKnotsData[i][j] = knots[i][j];
            }
        }
    }

    public int getNumKnots() {
        if (knots == null) {
            return 0;
        } else {
            return knots.length;
        }
    }

    /**
     * Overwrites the color in place, with no range check on the values unlike setKnots, and the
     * change shows in any array shared with this map. An index outside the table throws
     * ArrayIndexOutOfBoundsException.
     */
    public void setKnotColor(int knot, float[] rgb) throws
            IllegalArgumentException {
        if (rgb == null) {
            throw new IllegalArgumentException("null color array");
        }
        if (knots == null) {
            throw new IllegalArgumentException("null knot list");
        }
        knots[knot][1] = rgb[0];
        knots[knot][2] = rgb[1];
        knots[knot][3] = rgb[2];
    }

    public void getKnotColor(int knot, float[] rgb) throws
            IllegalArgumentException {
        if (rgb == null) {
            throw new IllegalArgumentException("null color array");
        }
        if (knots == null) {
            throw new IllegalArgumentException("null knot list");
        }
        rgb[0] = knots[knot][1];
        rgb[1] = knots[knot][2];
        rgb[2] = knots[knot][3];
    }

    public float getKnotLocation(int knot) throws IllegalArgumentException {
        if (knots == null) {
            throw new IllegalArgumentException("null knot list");
        }
        return (knots[knot][0]);
    }

    // don't move an endpoint; keep knots ordered in the list when you move one.
    public void setKnotLocation(int knot, float value) throws
            IllegalArgumentException {
        if (knots == null) {
            throw new IllegalArgumentException("null knot list");
        }
        // Moves of either endpoint are ignored silently rather than rejected.
        if (knot == 0) {
            return;
        }
        if (knot == knots.length - 1) {
            return;
        }
        // The clamp runs before the neighbour test. With neighbours at 0.2 and 0.5, a value of 0.6
        // or 1.5 leaves the knot where it was, while 0.3 moves it. Both neighbour tests are
        // strict, so a knot can never reach a neighbour's location.
        if (value < 0.0f) {
            value = 0.0f;
        }
        if (value > 1.0f) {
            value = 1.0f;
        }
        if (value <= knots[knot - 1][0]) {
            return;
        }
        if (value >= knots[knot + 1][0]) {
            return;
        }
        knots[knot][0] = value;
    }

    // interpolates a color linearly from surrounding knots, in RGB space.
    public void getColor(float background, float[] rgb) throws
            IllegalArgumentException {
        float t, s;
        int i;
        int length;
        float knot[], preknot[], postknot[];

        if (rgb == null) {
            throw new IllegalArgumentException("null color array");
        }
        if (background < 0.0f) {
            throw new IllegalArgumentException("value < 0.0");
        }
        if (background > 1.0f) {
            throw new IllegalArgumentException("value > 1.0");
        }
        // With no knots, the value itself becomes a gray with equal red, green and blue.
        if (knots == null || knots.length <= 0) {
            rgb[0] = background;
            rgb[1] = background;
            rgb[2] = background;
            return;
        }
        if (knots.length == 1) {
            knot = knots[0];
            rgb[0] = knot[1];
            rgb[1] = knot[2];
            rgb[2] = knot[3];
            return;
        }

        // preknot tracks the last knot below the value and postknot the first knot above it. Both
        // start at the first knot, so a value below every knot leaves both on that knot.
        length = knots.length;
        preknot = knots[0];
        postknot = knots[0];

        for (i = 0; i < length; i++) {
            knot = knots[i];
            // An exact location match returns that knot's color. This also covers values equal to
            // an endpoint, and it picks the first of several knots that share a location.
            if (knot[0] == background) {
                rgb[0] = knot[1];
                rgb[1] = knot[2];
                rgb[2] = knot[3];
                return;
            }
            if (knot[0] < background) {
                preknot = knot;
                postknot = knot;
            } else if (knot[0] > background) {
                postknot = knot;
                break;
            }
        }
        // Outside the span of the knots the nearest end knot's color is used.
        if (preknot == postknot) {
            rgb[0] = preknot[1];
            rgb[1] = preknot[2];
            rgb[2] = preknot[3];
            return;
        }
        // Here preknot lies strictly below the value and postknot strictly above it, so the
        // divisor is positive. With RAINBOW and a value of 0.25, the knots at 0.16 and 0.33 are
        // chosen, t = 0.09 / 0.17 ≈ 0.53, and red is 0.4 × 0.47 + 0 × 0.53 ≈ 0.19.
        t = (background - preknot[0]) / (postknot[0] - preknot[0]);
        s = 1.0f - t;
        rgb[0] = preknot[1] * s + postknot[1] * t;
        rgb[1] = preknot[2] * s + postknot[2] * t;
        rgb[2] = preknot[3] * s + postknot[3] * t;
        return;
    }

    /**
     * Display range only. setRange stores it without checking that min < max, and getColor never
     * reads it.
     */
    private float min = 0.0f;
    private float max = 1.0f;

    public void setRange(float min, float max) {
        this.min = min;
        this.max = max;
    }

    // map value (0 - 1) to point in min to max range
    public float getScaledKnotLocation(float value) {
        // With min = -2 and max = 2, a location of 0.25 maps to 0.25 × 4 - 2 = -1. The default 0
        // to 1 range returns the value unchanged.
        float val = (value * (max - min)) + min;
        return val;
    }

    public String toString() {
        float loc;
        // Lists the knot count, then one line per knot with its scaled location and its three
        // color components.
        String s = new String("ColorMapKnots: " + String.valueOf(knots.length) +
                              "\n");
        for (int i = 0; i < knots.length; i++) {
            loc = getScaledKnotLocation(knots[i][0]);
            s = s.concat("Knot: " + String.valueOf(loc) + " " +
                         String.valueOf(knots[i][1]) + " " +
                         String.valueOf(knots[i][2]) + " " +
                         String.valueOf(knots[i][3]) + "\n");
        }
        return (s);
    }

}
