/*
 * Stand-in for the outside mesh library edu.npaci.vis.mesh (SDSC/NPACI), which no package
 * registry serves. It holds only the members vis.view.volumeio.SvtMesh calls.
 */
package edu.npaci.vis.mesh;

/**
 * Visits the grid points of a mesh at the given stride per dimension. nesting lists the grid
 * dimensions from the outermost (slowest) loop to the innermost.
 */
public class ScanIterator {
    private StructuredMesh mesh;
    private int[] nesting;
    private int[] stride;
    private int[] index;
    private boolean more;

    public ScanIterator(StructuredMesh mesh, int[] nesting, int[] stride) {
        this.mesh = mesh;
        this.nesting = nesting.clone();
        this.stride = stride.clone();
        index = new int[mesh.getMeshAttributes().getGridDimensionCount()];
        more = mesh.getMeshAttributes().getElementCount() > 0;
    }

    public boolean hasNext() { return more; }

    /** Gives the grid index of the next element without advancing. */
    public void nextGridIndex(int[] gridIndex) {
        System.arraycopy(index, 0, gridIndex, 0, index.length);
    }

    /** Fills the element with the next element and advances. */
    public void next(Element element) {
        mesh.get(index, element);
        for (int i = nesting.length - 1; i >= 0; i--) {
            int d = nesting[i];
            index[d] += stride[d];
            if (index[d] < mesh.getMeshAttributes().getGridDimensionAttributes(d).getSize()) return;
            index[d] = 0;
        }
        more = false;
    }
}
