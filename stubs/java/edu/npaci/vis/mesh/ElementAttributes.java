/*
 * Stand-in for the outside mesh library edu.npaci.vis.mesh (SDSC/NPACI), which no package
 * registry serves. It holds only the members vis.view.volumeio.SvtMesh calls.
 */
package edu.npaci.vis.mesh;

/**
 * The fields of one mesh element. The fields are packed one after another, most significant
 * bit first, and the element takes the total rounded up to whole bytes (at most 8).
 */
public class ElementAttributes {
    private FieldAttributes[] fields;

    public ElementAttributes(FieldAttributes[] fields) {
        this.fields = fields.clone();
        if (getBits() > 64) throw new IllegalArgumentException("element wider than 64 bits");
    }

    public ElementAttributes(ElementAttributes attributes) {
        this(attributes.fields);
    }

    public int getFieldCount() { return fields.length; }

    /** The element size in bytes. */
    public int getSize() { return (getBits() + 7) / 8; }

    /** The index of the named field, -1 if absent. */
    public int getFieldIndex(String name) {
        for (int i = 0; i < fields.length; i++) {
            if (fields[i].getName().equals(name)) return i;
        }
        return -1;
    }

    public FieldAttributes getFieldAttributes(int index) { return fields[index]; }

    private int getBits() {
        int bits = 0;
        for (FieldAttributes f : fields) bits += f.getSignificantBits();
        return bits;
    }

    /** Unpacks the element stored at offset in data into values. */
    void unpack(byte[] data, int offset, int[] values) {
        int size = getSize();
        long word = 0;
        for (int i = 0; i < size; i++) word = (word << 8) | (data[offset + i] & 0xff);
        int shift = size * 8;
        for (int i = 0; i < fields.length; i++) {
            shift -= fields[i].getSignificantBits();
            values[i] = (int) ((word >>> shift) & fields[i].getSignificantBitsMask());
        }
    }

    /** Packs values into the element stored at offset in data. */
    void pack(int[] values, byte[] data, int offset) {
        int size = getSize();
        long word = 0;
        int shift = size * 8;
        for (int i = 0; i < fields.length; i++) {
            shift -= fields[i].getSignificantBits();
            word |= (values[i] & fields[i].getSignificantBitsMask()) << shift;
        }
        for (int i = size - 1; i >= 0; i--) {
            data[offset + i] = (byte) word;
            word >>>= 8;
        }
    }

    /** True when both have the same fields with the same widths. */
    boolean sameLayout(ElementAttributes other) {
        if (other.fields.length != fields.length) return false;
        for (int i = 0; i < fields.length; i++) {
            if (!fields[i].getName().equals(other.fields[i].getName())
                || fields[i].getSignificantBits() != other.fields[i].getSignificantBits()) return false;
        }
        return true;
    }
}
