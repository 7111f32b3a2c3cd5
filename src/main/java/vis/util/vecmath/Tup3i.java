package vis.util.vecmath;

import javax.vecmath.Tuple3i;

/** Tup3i is a concrete integer triple (resolutions, strides and voxel indices). */

public class Tup3i extends Tuple3i {

    /**
     * Tuple3i is abstract, so this subclass is what gets instantiated.
     */
    public Tup3i() {
        super();
    }

    public Tup3i(int x, int y, int z) {
        super(x, y, z);
    }

    public Tup3i(Tup3i t) {
        super(t);
    }
}
