/*
 * Stand-in for the outside mesh library edu.npaci.vis.mesh (SDSC/NPACI), which no package
 * registry serves. It holds only the members vis.view.volumeio.SvtMesh calls.
 */
package edu.npaci.vis.mesh;

import java.io.FileNotFoundException;
import java.io.IOException;

/** Picks the mesh format by the file suffix. Only the VOL formats (.vols, .volb, .volc) are known. */
public class FormatCatalog {
    /** A decoder that has read the file's header, or null for an unknown suffix. */
    public static MeshFormatDecoder createDecoder(String fileName) throws IOException {
        if (VOLFormat.fieldsOf(fileName) == null) return null;
        return new VOLFormat.VOLFormatDecoder(fileName);
    }

    /** An encoder writing to a new file of that name, or null for an unknown suffix. */
    public static MeshFormatEncoder createEncoder(String fileName) throws FileNotFoundException {
        if (VOLFormat.fieldsOf(fileName) == null) return null;
        return new VOLFormat.VOLFormatEncoder(fileName);
    }
}
