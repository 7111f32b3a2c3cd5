/*
 * Stand-in for the outside mesh library edu.npaci.vis.mesh (SDSC/NPACI), which no package
 * registry serves. It holds only the members vis.view.volumeio.SvtMesh calls.
 */
package edu.npaci.vis.mesh;

import java.io.IOException;

/** Reads a mesh from a file: its attributes first, then its packed elements. */
public interface MeshFormatDecoder {
    ElementAttributes getElementAttributes();

    StructuredMeshAttributes getMeshAttributes();

    /** Reads the packed elements of the given time step into data. */
    void read(int majorTimeIndex, byte[] data) throws IOException;
}
