/*
 * Stand-in for the outside mesh library edu.npaci.vis.mesh (SDSC/NPACI), which no package
 * registry serves. It holds only the members vis.view.volumeio.SvtMesh calls.
 */
package edu.npaci.vis.mesh;

/** The field values of one mesh element. */
public class Element {
    ElementAttributes attributes;
    int[] values;

    /** An element that takes its fields from the first mesh that fills it. */
    public Element() {
    }

    public Element(ElementAttributes attributes) {
        setAttributes(attributes);
    }

    void setAttributes(ElementAttributes attributes) {
        this.attributes = attributes;
        values = new int[attributes.getFieldCount()];
    }

    public int getInt(int field) { return values[field]; }

    public float getFloat(int field) { return values[field]; }

    public void setInt(int field, int value) { values[field] = value; }
}
