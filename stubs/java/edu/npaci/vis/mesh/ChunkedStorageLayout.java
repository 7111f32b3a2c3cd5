/*
 * Stand-in for the outside mesh library edu.npaci.vis.mesh (SDSC/NPACI), which no package
 * registry serves. It holds only the members vis.view.volumeio.SvtMesh calls.
 */
package edu.npaci.vis.mesh;

/** A storage layout in chunks of the given size per grid dimension. */
public class ChunkedStorageLayout extends StorageLayout {
    private int[] chunkSize;

    public ChunkedStorageLayout(int[] chunkSize) {
        this.chunkSize = chunkSize.clone();
    }

    public StorageLayout clone(StructuredMeshAttributes target) {
        StorageLayout layout = new ChunkedStorageLayout(chunkSize);
        target.storageLayout = layout;
        return layout;
    }

    public void getChunkSize(int[] size) {
        System.arraycopy(chunkSize, 0, size, 0, chunkSize.length);
    }
}
