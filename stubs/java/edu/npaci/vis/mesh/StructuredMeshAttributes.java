/*
 * Stand-in for the outside mesh library edu.npaci.vis.mesh (SDSC/NPACI), which no package
 * registry serves. It holds only the members vis.view.volumeio.SvtMesh calls.
 */
package edu.npaci.vis.mesh;

/** The grid and mesh dimensions of a structured mesh with its layouts and interpolator. */
public class StructuredMeshAttributes {
    private MeshDimensionAttributes[] meshDimensions;
    private GridDimensionAttributes[] gridDimensions;
    MeshInterpolator meshInterpolator = new MeshInterpolator();
    MeshLayout meshLayout = new MeshLayout();
    StorageLayout storageLayout = new StorageLayout();

    public StructuredMeshAttributes(MeshDimensionAttributes[] meshDimensions, GridDimensionAttributes[] gridDimensions) {
        this.meshDimensions = meshDimensions.clone();
        this.gridDimensions = gridDimensions.clone();
    }

    public StructuredMeshAttributes(StructuredMeshAttributes attributes) {
        this(attributes.meshDimensions, attributes.gridDimensions);
        attributes.meshInterpolator.clone(this);
        attributes.meshLayout.clone(this);
        attributes.storageLayout.clone(this);
    }

    public int getGridDimensionCount() { return gridDimensions.length; }

    /** The index of the named grid dimension, -1 if absent. */
    public int getGridDimensionIndex(String name) {
        for (int i = 0; i < gridDimensions.length; i++) {
            if (gridDimensions[i].getName().equals(name)) return i;
        }
        return -1;
    }

    public GridDimensionAttributes getGridDimensionAttributes(int index) { return gridDimensions[index]; }

    public int getMeshDimensionCount() { return meshDimensions.length; }

    public MeshDimensionAttributes getMeshDimensionAttributes(int index) { return meshDimensions[index]; }

    /** The number of elements: the product of the grid dimension sizes. */
    public long getElementCount() {
        long count = 1;
        for (GridDimensionAttributes g : gridDimensions) count *= g.getSize();
        return count;
    }

    public MeshInterpolator getMeshInterpolator() { return meshInterpolator; }

    public MeshLayout getMeshLayout() { return meshLayout; }

    public StorageLayout getStorageLayout() { return storageLayout; }
}
