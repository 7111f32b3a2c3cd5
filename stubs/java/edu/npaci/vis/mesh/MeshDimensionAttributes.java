/*
 * Stand-in for the outside mesh library edu.npaci.vis.mesh (SDSC/NPACI), which no package
 * registry serves. It holds only the members vis.view.volumeio.SvtMesh calls.
 */
package edu.npaci.vis.mesh;

/** A mesh (coordinate) dimension: its name and its extent. */
public class MeshDimensionAttributes {
    private String name;
    private float lowExtent;
    private float highExtent;

    public MeshDimensionAttributes(String name, float lowExtent, float highExtent) {
        this.name = name;
        this.lowExtent = lowExtent;
        this.highExtent = highExtent;
    }

    public MeshDimensionAttributes(MeshDimensionAttributes attributes) {
        this(attributes.name, attributes.lowExtent, attributes.highExtent);
    }

    public String getName() { return name; }

    public float getLowExtent() { return lowExtent; }

    public float getHighExtent() { return highExtent; }
}
