/*
 * Stand-in for the outside mesh library edu.npaci.vis.mesh (SDSC/NPACI), which no package
 * registry serves. It holds only the members vis.view.volumeio.SvtMesh calls.
 */
package edu.npaci.vis.mesh;

/** Mesh layout: a regular grid between the mesh dimensions' extents. */
public class MeshLayout {
    /** Gives the target mesh attributes a layout like this one. */
    public MeshLayout clone(StructuredMeshAttributes target) {
        MeshLayout layout = new MeshLayout();
        target.meshLayout = layout;
        return layout;
    }
}
