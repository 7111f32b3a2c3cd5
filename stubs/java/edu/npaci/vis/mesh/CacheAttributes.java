/*
 * Stand-in for the outside mesh library edu.npaci.vis.mesh (SDSC/NPACI), which no package
 * registry serves. It holds only the members vis.view.volumeio.SvtMesh calls.
 */
package edu.npaci.vis.mesh;

/**
 * Cache sizes of a mesh. The stand-in keeps every mesh wholly in memory, so the sizes are only
 * carried from mesh to mesh.
 */
public class CacheAttributes {
    private int cacheSize;
    private int blockSize;

    public CacheAttributes(int cacheSize, int blockSize) {
        this.cacheSize = cacheSize;
        this.blockSize = blockSize;
    }

    public CacheAttributes(CacheAttributes attributes) {
        this(attributes.cacheSize, attributes.blockSize);
    }
}
