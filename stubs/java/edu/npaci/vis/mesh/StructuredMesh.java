/*
 * Stand-in for the outside mesh library edu.npaci.vis.mesh (SDSC/NPACI), which no package
 * registry serves. It holds only the members vis.view.volumeio.SvtMesh calls.
 */
package edu.npaci.vis.mesh;

/**
 * A structured mesh held wholly in memory: one packed element per grid point, in grid order
 * with the last grid dimension fastest.
 */
public class StructuredMesh {
    private ElementAttributes elementAttributes;
    private StructuredMeshAttributes meshAttributes;
    private CacheAttributes cacheAttributes;
    private byte[] data;

    /** Reads the mesh of the given time step through the decoder. */
    public StructuredMesh(MeshFormatDecoder decoder, int majorTimeIndex, CacheAttributes attributes) throws Exception {
        this(decoder.getElementAttributes(), decoder.getMeshAttributes(), attributes);
        decoder.read(majorTimeIndex, data);
    }

    /** An empty mesh (all fields 0) of the given element and mesh attributes. */
    public StructuredMesh(ElementAttributes elementAttributes, StructuredMeshAttributes meshAttributes, CacheAttributes attributes) throws Exception {
        this.elementAttributes = elementAttributes;
        this.meshAttributes = meshAttributes;
        this.cacheAttributes = attributes;
        long size = meshAttributes.getElementCount() * elementAttributes.getSize();
        if (size > Integer.MAX_VALUE) throw new Exception("mesh too large: " + size + " bytes");
        data = new byte[(int) size];
    }

    public StructuredMeshAttributes getMeshAttributes() { return meshAttributes; }

    public ElementAttributes getElementAttributes() { return elementAttributes; }

    public CacheAttributes getCacheAttributes() { return cacheAttributes; }

    /** Fills the element with the fields at the grid index. */
    public void get(int[] gridIndex, Element element) {
        if (element.attributes != elementAttributes) element.setAttributes(elementAttributes);
        elementAttributes.unpack(data, offset(gridIndex), element.values);
    }

    /** Stores the element's fields at the grid index. */
    public void set(int[] gridIndex, Element element) {
        elementAttributes.pack(element.values, data, offset(gridIndex));
    }

    /** The packed elements, in grid order. */
    byte[] getData() { return data; }

    private int offset(int[] gridIndex) {
        int index = 0;
        for (int i = 0; i < gridIndex.length; i++) {
            int size = meshAttributes.getGridDimensionAttributes(i).getSize();
            if (gridIndex[i] < 0 || gridIndex[i] >= size) {
                throw new ArrayIndexOutOfBoundsException("grid index " + gridIndex[i] + " outside dimension " + i + " of size " + size);
            }
            index = index * size + gridIndex[i];
        }
        return index * elementAttributes.getSize();
    }
}
