/*
 * Stand-in for the outside mesh library edu.npaci.vis.mesh (SDSC/NPACI), which no package
 * registry serves. It holds only the members vis.view.volumeio.SvtMesh calls.
 */
package edu.npaci.vis.mesh;

/** A named integer field of an element, packed into its number of significant bits. */
public class FieldAttributes {
    private String name;
    private int type;
    private int bits;

    public FieldAttributes(String name, int type, int bits) {
        this.name = name;
        this.type = type;
        this.bits = bits;
    }

    public String getName() { return name; }

    public int getType() { return type; }

    /** Type 0 is the only type held here: an unsigned integer. */
    public static String getTypeName(int type) {
        return (type == 0) ? "integer" : "unknown";
    }

    public int getSignificantBits() { return bits; }

    public long getSignificantBitsMask() { return (bits >= 64) ? -1L : ((1L << bits) - 1); }
}
