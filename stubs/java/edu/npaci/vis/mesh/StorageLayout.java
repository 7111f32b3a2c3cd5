/*
 * Stand-in for the outside mesh library edu.npaci.vis.mesh (SDSC/NPACI), which no package
 * registry serves. It holds only the members vis.view.volumeio.SvtMesh calls.
 */
package edu.npaci.vis.mesh;

/** Storage layout of a mesh: elements in grid order, the last grid dimension fastest. */
public class StorageLayout {
    /** Gives the target mesh attributes a layout like this one. */
    public StorageLayout clone(StructuredMeshAttributes target) {
        StorageLayout layout = new StorageLayout();
        target.storageLayout = layout;
        return layout;
    }
}
