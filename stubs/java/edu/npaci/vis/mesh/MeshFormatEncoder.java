/*
 * Stand-in for the outside mesh library edu.npaci.vis.mesh (SDSC/NPACI), which no package
 * registry serves. It holds only the members vis.view.volumeio.SvtMesh calls.
 */
package edu.npaci.vis.mesh;

import java.io.IOException;

/** Writes a mesh to a file. */
public interface MeshFormatEncoder {
    /** Writes the mesh; an IllegalArgumentException when the format cannot hold its elements. */
    void encode(StructuredMesh mesh) throws IOException;
}
