/*
 * Stand-in for the outside mesh library edu.npaci.vis.mesh (SDSC/NPACI), which no package
 * registry serves. It holds only the members vis.view.volumeio.SvtMesh calls.
 */
package edu.npaci.vis.mesh;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The SVT volume formats, big-endian: "#VOL" and a letter (S, B or C), an optional newline,
 * the x, y and z sizes as ints, then the packed elements with x slowest and z fastest.
 * S: one 8-bit "value"; B: 8-bit "red", "green", "blue", "alpha"; C: 12-bit red, green, blue,
 * alpha and a 16-bit "beta" in 8 bytes (a layout this stand-in chooses, see the README).
 */
public class VOLFormat {

    /** The fields of the format letter S, B or C, or null for any other. */
    static FieldAttributes[] fieldsOf(char letter) {
        switch (Character.toUpperCase(letter)) {
        case 'S':
            return new FieldAttributes[] { new FieldAttributes("value", 0, 8) };
        case 'B':
            return new FieldAttributes[] { new FieldAttributes("red", 0, 8), new FieldAttributes("green", 0, 8),
                new FieldAttributes("blue", 0, 8), new FieldAttributes("alpha", 0, 8) };
        case 'C':
            return new FieldAttributes[] { new FieldAttributes("red", 0, 12), new FieldAttributes("green", 0, 12),
                new FieldAttributes("blue", 0, 12), new FieldAttributes("alpha", 0, 12), new FieldAttributes("beta", 0, 16) };
        default:
            return null;
        }
    }

    /** The fields of the file suffix vols, volb or volc (any case), or null for any other. */
    static FieldAttributes[] fieldsOf(String fileName) {
        String suffix = fileName.substring(fileName.lastIndexOf('.') + 1);
        if (suffix.length() != 4 || !suffix.regionMatches(true, 0, "vol", 0, 3)) return null;
        return fieldsOf(suffix.charAt(3));
    }

    /** Reads the header when created, the elements on read. */
    public static class VOLFormatDecoder implements MeshFormatDecoder {
        private DataInputStream in;
        private ElementAttributes elementAttributes;
        private StructuredMeshAttributes meshAttributes;

        VOLFormatDecoder(String fileName) throws IOException {
            in = new DataInputStream(new BufferedInputStream(new FileInputStream(fileName)));
            try {
                byte[] magic = new byte[5];
                in.readFully(magic);
                FieldAttributes[] fields = fieldsOf((char) magic[4]);
                if (!new String(magic, 0, 4, "US-ASCII").equals("#VOL") || fields == null) {
                    throw new IOException("not a VOL file: " + fileName);
                }
                in.mark(1);
                if (in.read() != '\n') in.reset();
                String[] names = { "x", "y", "z" };
                GridDimensionAttributes[] grid = new GridDimensionAttributes[3];
                MeshDimensionAttributes[] mesh = new MeshDimensionAttributes[3];
                for (int i = 0; i < 3; i++) {
                    int size = in.readInt();
                    grid[i] = new GridDimensionAttributes(names[i], size, false);
                    mesh[i] = new MeshDimensionAttributes(names[i], 0, size - 1);
                }
                elementAttributes = new ElementAttributes(fields);
                meshAttributes = new StructuredMeshAttributes(mesh, grid);
            }
            catch (IOException e) {
                in.close();
                throw e;
            }
        }

        public ElementAttributes getElementAttributes() { return elementAttributes; }

        public StructuredMeshAttributes getMeshAttributes() { return meshAttributes; }

        /** A VOL file holds one time step, 0. */
        public void read(int majorTimeIndex, byte[] data) throws IOException {
            try {
                if (majorTimeIndex != 0) throw new IOException("no time step " + majorTimeIndex);
                in.readFully(data);
            }
            finally {
                in.close();
            }
        }
    }

    /** Writes the format of the file suffix. */
    public static class VOLFormatEncoder implements MeshFormatEncoder {
        private String fileName;
        private FileOutputStream out;
        private int style;

        VOLFormatEncoder(String fileName) throws FileNotFoundException {
            this.fileName = fileName;
            out = new FileOutputStream(fileName);
        }

        /** Style 1 ends the "#VOLx" header with a newline (18 header bytes), style 0 does not (17). */
        public void setStyle(int style) {
            this.style = style;
        }

        public void encode(StructuredMesh mesh) throws IOException {
            DataOutputStream data = new DataOutputStream(new BufferedOutputStream(out));
            try {
                FieldAttributes[] fields = fieldsOf(fileName);
                StructuredMeshAttributes attributes = mesh.getMeshAttributes();
                if (!mesh.getElementAttributes().sameLayout(new ElementAttributes(fields))
                    || attributes.getGridDimensionCount() != 3) {
                    throw new IllegalArgumentException("the mesh does not fit the format of " + fileName);
                }
                String suffix = fileName.substring(fileName.lastIndexOf('.') + 1);
                data.writeBytes("#VOL" + Character.toUpperCase(suffix.charAt(3)));
                if (style == 1) data.writeByte('\n');
                for (int i = 0; i < 3; i++) data.writeInt(attributes.getGridDimensionAttributes(i).getSize());
                data.write(mesh.getData());
            }
            finally {
                data.close();
            }
        }
    }
}
