/*
 * Stand-in for the outside mesh library edu.npaci.vis.mesh (SDSC/NPACI), which no package
 * registry serves. It holds only the members vis.view.volumeio.SvtMesh calls.
 */
package edu.npaci.vis.mesh;

/** A grid dimension: its name ("x", "y", "z"), its number of elements and whether it wraps. */
public class GridDimensionAttributes {
    private String name;
    private int size;
    private boolean wrap;

    public GridDimensionAttributes(String name, int size, boolean wrap) {
        this.name = name;
        this.size = size;
        this.wrap = wrap;
    }

    public String getName() { return name; }

    public int getSize() { return size; }

    public boolean getWrap() { return wrap; }
}
