/*
 * Stores a 3D grid of voxels in one flat byte array, with numFields bytes per voxel, x varying
 * slowest and z fastest. The constructor works out the per-axis strides and allocates the array
 * once. Accessors take either a Tup3i position, which they turn into the offset x*xStep + y*yStep
 * + z*numFields, or a flat index that a caller gets ahead of time from getIndex. Byte getters copy
 * raw values, while float getters map each unsigned byte to the range 0..1. The getRGBAVoxel
 * variants always fill exactly four channels, whatever numFields is.
 */
package vis.view.volume;

import vis.util.vecmath.Tup3i;
import vis.view.base.MainData;

/**
 * Fixed-size voxel volume; its size and field count are set only by the constructor and cannot be
 * changed afterward.
 */
public class VoxelData {

    /**
     * Voxel count per axis; this is the Tup3i passed to the constructor, and getRes returns the
     * same reference.
     */
    private Tup3i res;
    private int numFields;
    /**
     * Bytes between neighbouring voxels along x, res.y*res.z*numFields; for a 64x64x64 grid with 4
     * fields this is 16384.
     */
    private int xStep;
    /**
     * Bytes between neighbouring voxels along y, res.z*numFields, which is 256 in the same
     * example; a step along z moves numFields bytes.
     */
    private int yStep;
    /**
     * Last valid byte offset, size-1; the int-index accessors check against this instead of
     * against res.
     */
    private int maxIndex;
    /**
     * All voxel fields side by side, so a voxel's bytes run from its start offset to that offset
     * plus numFields-1.
     */
    private byte[] voxelArray;

    /**************************************************************************
     ** Constructor. Allocates a byte array with 'numFields' elements Per Voxel
     ** as specified by the 'res' resolution array.
     **/
    public VoxelData(Tup3i res, int numFields) throws java.lang.OutOfMemoryError {
        initialize(res, numFields);
    }


    /**************************************************************************
     ** Constructor Helper.
     **/
    private void initialize(Tup3i res, int numFields) throws java.lang.OutOfMemoryError {
        // These checks only print a message, and initialization carries on after either one.
        if (res == null) {
            System.out.println("ERROR: VoxelData: initialize: res is null");
        }
        if (numFields < 1) {
            System.out.println("ERROR: VoxelData: initialize: numFields < 1: "+numFields);
        }

        this.res = res;
        this.numFields = numFields;
        // The strides must be set before any accessor runs, because every position-based method
        // and getIndex depends on them.
        this.xStep = res.y*res.z*numFields;
        this.yStep = res.z*numFields;

        if(MainData.DEBUG) System.out.println("DEBUG: VoxelData: initialize: allocating res: ( "+res.x+" X "+res.y+" X "+res.z+" ) "+numFields);
        if(MainData.DEBUG) System.out.println("DEBUG: VoxelData: initialize: xStep = "+xStep);
        if(MainData.DEBUG) System.out.println("DEBUG: VoxelData: initialize: yStep = "+yStep);

        // Drops any earlier array before allocating, so two volumes are never held at once by this
        // object.
        if (voxelArray != null) {
            freeMemory();
        }

        try {
            // One byte per field per voxel: 64*64*64*4 gives 1048576 bytes, so maxIndex becomes
            // 1048575.
            int size = res.x*res.y*res.z*numFields;
            this.maxIndex = size-1;
            if(MainData.DEBUG) System.out.println("MEMRY: VoxelData: initialize: allocating res: ( "+res.x+" X "+res.y+" X "+res.z+" ) "+numFields);
            if(MainData.DEBUG) System.out.println("MEMRY: VoxelData: initialize: allocating "+size+" Bytes ...");
            voxelArray = new byte[size];
            if(MainData.DEBUG) System.out.println("MEMRY: VoxelData: initialize: done.");
        } catch(java.lang.OutOfMemoryError e) {
            System.out.println("ERROR: VoxelData: initialize: OutOfMemoryError: "+e);
            throw(new java.lang.OutOfMemoryError());
        }
    }


    /**************************************************************************
     ** Destructor. 
     ** Deletes the old voxel array
     **/
    protected void finalize() throws Exception
    {
        // Runs freeMemory when the object is finalized.
        freeMemory();
    }


    /**************************************************************************
     ** Memory Management: Destructor Helper.
     ** Assigns voxel voxelArray to null to flag garbage collector to deallocate
     ** the old memory
     **/
    public void freeMemory()
    {
        if(MainData.DEBUG) System.out.println("DEBUG: VoxelData: freeMemory: ");
        // The size is recomputed from res and numFields only for the debug messages below.
        int size = res.x*res.y*res.z*numFields;
        if(MainData.DEBUG) System.out.println("MEMRY: VoxelData: freeMemory: deallocating res: ( "+res.x+" X "+res.y+" X "+res.z+" ) "+numFields);
        if(MainData.DEBUG) System.out.println("MEMRY: VoxelData: freeMemory: deallocating "+size+" Bytes ...");

        // Clears the only reference this object holds to the array, then asks the JVM to run
        // finalizers and collect garbage.
        voxelArray = null;
        if(MainData.DEBUG) System.out.println("DEBUG: VoxelData: freeMemory: Garbage collecting: In progress...");
        System.runFinalization();
        System.gc();
    }


    /**************************************************************************
     ** Returns the object's resolution array
     **/
    public Tup3i getRes() 
    {
        return (res);
    }


    /**************************************************************************
     ** Returns the object's number of fields
     **/
    public int getNumFields()
    {
        return (numFields);
    }


    /**
     * Checks each coordinate against [0, res) and prints a warning on every call. It accepts a
     * source array at least numFields long and copies only its first numFields bytes.
     */
    public void setVoxel(Tup3i pos, byte[] voxel)
    {
        System.out.println("WARNING: VoxelData: setVoxel(Tup3i): use setVoxel(int)");
        if( (pos.x<0) || (pos.x>=res.x) || 
            (pos.y<0) || (pos.y>=res.y) || 
            (pos.z<0) || (pos.z>=res.z) ) {
            System.out.println("ERROR: VoxelData: setVoxel: index out of range: "+pos);
            return;
        }

        if( voxel == null ) {
            System.out.println("ERROR: VoxelData: setVoxel: voxel is null");
            return;
        }

        if( voxel.length < numFields ) {
            System.out.println("ERROR: VoxelData: setVoxel: invalid voxel array");
            return;
        }

        // For a 64x64x64 grid with 4 fields, position (3,2,1) gives 3*16384 + 2*256 + 1*4 = 49668.
        int offset = pos.x*xStep + pos.y*yStep + pos.z*numFields;
        for(int f=0; f<numFields; f++)
            voxelArray[offset+f] = voxel[f];
    }

    /**
     * The index is the voxel's first byte, as returned by getIndex. Only that starting byte is
     * checked against [0, maxIndex].
     */
    public void setVoxel(int index, byte[] voxel)
    {
        if( (index<0) || (index>maxIndex) ) {
            System.out.println("ERROR: VoxelData: setVoxel: index out of range: "+index);
            return;
        }

        if( voxel == null ) {
            System.out.println("ERROR: VoxelData: setVoxel: voxel is null");
            return;
        }

        if( voxel.length < numFields ) {
            System.out.println("ERROR: VoxelData: setVoxel: invalid voxel array");
            return;
        }

        // Writes numFields consecutive bytes starting at index; any extra bytes in the source are
        // ignored.
        for(int f=0; f<numFields; f++)
            voxelArray[index+f] = voxel[f];
    }


    /**
     * Unlike setVoxel, the destination must be exactly numFields long, or nothing is copied.
     */
    public void getVoxel(Tup3i pos, byte[] voxel)
    {
        System.out.println("WARNING: VoxelData: getVoxel(Tup3i): use getVoxel(int)");
        if( (pos.x<0) || (pos.x>=res.x) || 
            (pos.y<0) || (pos.y>=res.y) || 
            (pos.z<0) || (pos.z>=res.z) ) {
            System.out.println("ERROR: VoxelData: getVoxel: index out of range: "+pos);
            return;
        }

        // A length mismatch makes the method return early, leaving the caller's array unchanged.
        if( voxel.length != numFields ) {
            System.out.println("ERROR: VoxelData: getVoxel: voxel array length: "+voxel.length);
            return;
        }

        int offset = pos.x*xStep + pos.y*yStep + pos.z*numFields;
        for(int f=0; f<numFields; f++)
            voxel[f] = voxelArray[offset+f];
    }

    /**
     * Same as the position version, but starts from a flat byte index and skips the per-axis
     * checks.
     */
    public void getVoxel(int index, byte[] voxel)
    {
        if( (index<0) || (index>maxIndex) ) {
            System.out.println("ERROR: VoxelData: getVoxel: index out of range: "+index);
            return;
        }

        if( voxel.length != numFields ) {
            System.out.println("ERROR: VoxelData: getVoxel: voxel array length: "+voxel.length);
            return;
        }

        for(int f=0; f<numFields; f++)
            voxel[f] = voxelArray[index+f];
    }


    /**
     * Fills the destination with floats in [0, 1], one per field, taken from the voxel at the
     * given position.
     */
    public void getVoxel(Tup3i pos, float[] voxel)
    {
        System.out.println("WARNING: VoxelData: getVoxel(Tup3i): use getVoxel(int)");
        if( (pos.x<0) || (pos.x>=res.x) || 
            (pos.y<0) || (pos.y>=res.y) || 
            (pos.z<0) || (pos.z>=res.z) ) {
            System.out.println("ERROR: VoxelData: getVoxel: index out of range: "+pos);
            return;
        }

        if( voxel.length != numFields ) {
            System.out.println("ERROR: VoxelData: getVoxel: voxel array length: "+voxel.length);
            return;
        }

        int offset = pos.x*xStep + pos.y*yStep + pos.z*numFields;
        for(int f=0; f<numFields; f++)
            voxel[f] = ((int)voxelArray[offset+f] & 0xff)/255f; // Cast to int, cast to float: Unsigned Byte
    }

    /**
     * Flat-index counterpart of the float getter, with the same exact-length rule and unsigned
     * scaling.
     */
    public void getVoxel(int index, float[] voxel)
    {
        if( (index<0) || (index>maxIndex) ) {
            System.out.println("ERROR: VoxelData: getVoxel: index out of range: "+index);
            return;
        }

        if( voxel.length != numFields ) {
            System.out.println("ERROR: VoxelData: getVoxel: voxel array length: "+voxel.length);
            return;
        }

        for(int f=0; f<numFields; f++)
            voxel[f] = ((int)voxelArray[index+f] & 0xff)/255f;
    }


    /**
     * Always returns four channels and needs a destination of length exactly 4. With fewer fields,
     * the last field is repeated; with more, only the first four are copied.
     */
    public void getRGBAVoxel(Tup3i pos, byte[] voxel)
    {
        if( (pos.x<0) || (pos.x>=res.x) || 
            (pos.y<0) || (pos.y>=res.y) || 
            (pos.z<0) || (pos.z>=res.z) ) {
            System.out.println("ERROR: VoxelData: getRGBAVoxel: index out of range: "+pos);
            return;
        }

        if( voxel.length != 4 ) {
            System.out.println("ERROR: VoxelData: getRGBAVoxel: bad voxel array length: "+voxel.length);
            return;
        }

        int offset = pos.x*xStep + pos.y*yStep + pos.z*numFields;

        // With numFields 2 and stored bytes {a, b}, the result is {a, b, b, b}. With numFields 1,
        // all four channels get the single value.
        if( numFields == 4 ) { 
            for( int f=0; f<4; f++ )
                voxel[f] = voxelArray[offset+f];
        } else if ( numFields < 4 ) { 

            // RGBA channels
            for( int f=0; f<numFields; f++ )
                voxel[f] = voxelArray[offset+f];

            // Remaining channels repeat the last field
            for( int f=numFields; f<4; f++ )
                voxel[f] = voxelArray[offset+numFields-1];
        } else {

            // RGBA channels
            for( int f=0; f<4; f++ )
                voxel[f] = voxelArray[offset+f];
        }

    }

    /**
     * Same four-channel expansion as the position version, starting from a flat index.
     */
    public void getRGBAVoxel(int index, byte[] voxel)
    {
        if( (index<0) || (index>maxIndex) ) {
            System.out.println("ERROR: VoxelData: getRGBAVoxel: index out of range: "+index);
            return;
        }

        if( voxel.length != 4 ) {
            System.out.println("ERROR: VoxelData: getRGBAVoxel: bad voxel array length: "+voxel.length);
            return;
        }

        if( numFields == 4 ) { 
            for( int f=0; f<4; f++ )
                voxel[f] = voxelArray[index+f];
        } else if ( numFields < 4 ) { 

            // RGBA channels
            for( int f=0; f<numFields; f++ )
                voxel[f] = voxelArray[index+f];

            // Remaining channels repeat the last field
            for( int f=numFields; f<4; f++ )
                voxel[f] = voxelArray[index+numFields-1];
        } else {

            // RGBA channels
            for( int f=0; f<4; f++ )
                voxel[f] = voxelArray[index+f];
        }

    }


    /**
     * Float form of the four-channel read: each channel is the unsigned byte divided by 255.
     */
    public void getRGBAVoxel(Tup3i pos, float[] voxel)
    {
        if( (pos.x<0) || (pos.x>=res.x) || 
            (pos.y<0) || (pos.y>=res.y) || 
            (pos.z<0) || (pos.z>=res.z) ) {
            System.out.println("ERROR: VoxelData: getRGBAVoxel: index out of range: "+pos);
            return;
        }

        if( voxel.length != 4 ) {
            System.out.println("ERROR: VoxelData: getRGBAVoxel: bad voxel array length: "+voxel.length);
            return;
        }

        int offset = pos.x*xStep + pos.y*yStep + pos.z*numFields;

        if( numFields == 4 ) { 
            for( int f=0; f<numFields; f++ )
                voxel[f] = ((int)voxelArray[offset+f] & 0xff)/255f;
        } else if ( numFields < 4 ) { 

            // RGBA channels
            for( int f=0; f<numFields; f++ )
                voxel[f] = ((int)voxelArray[offset+f] & 0xff)/255f;

            // Remaining channels repeat the last field
            byte aval = voxelArray[offset+numFields-1];
            for( int f=numFields; f<4; f++ )
                voxel[f] = (aval & 0xff)/255f;
        } else {

            // RGBA channels
            for( int f=0; f<4; f++ )
                voxel[f] = ((int)voxelArray[offset+f] & 0xff)/255f;
        }

    }

    /**
     * Flat-index float version; a grid with one field gives four equal channels, the usual
     * grey-level RGBA.
     */
    public void getRGBAVoxel(int index, float[] voxel)
    {
        if( (index<0) || (index>maxIndex) ) {
            System.out.println("ERROR: VoxelData: getRGBAVoxel: index out of range: "+index);
            return;
        }

        if( voxel.length != 4 ) {
            System.out.println("ERROR: VoxelData: getRGBAVoxel: bad voxel array length: "+voxel.length);
            return;
        }

        if( numFields == 4 ) { 
            for( int f=0; f<numFields; f++ )
                voxel[f] = ((int)voxelArray[index+f] & 0xff)/255f;
        } else if ( numFields < 4 ) { 

            // RGBA channels
            for( int f=0; f<numFields; f++ )
                voxel[f] = ((int)voxelArray[index+f] & 0xff)/255f;

            // Remaining channels repeat the last field
            byte aval = voxelArray[index+numFields-1];
            for( int f=numFields; f<4; f++ )
                voxel[f] = (aval & 0xff)/255f;
        } else {

            // RGBA channels
            for( int f=0; f<4; f++ )
                voxel[f] = ((int)voxelArray[index+f] & 0xff)/255f;
        }

    }



    /**
     * Gives the offset of the voxel's first field. It does no range check of its own, so callers
     * rely on the index checks in the accessors.
     */
    public int getIndex(Tup3i pos)
    {
        return ( pos.x*xStep + pos.y*yStep + pos.z*numFields );
    }

    /**
     * Self-test that writes one voxel into a fresh volume through a flat index and prints what
     * getRGBAVoxel returns.
     */
    public static void main(String[] args)
    {
        System.out.println("----------------------------------------");
        System.out.println("TEST: VoxelData: Starting...");

        {
            Tup3i res = new Tup3i(64,64,64);
            VoxelData data = new VoxelData(res, 4);
            byte[] in = {1,2,3,4};
            System.out.println("TEST: VoxelData: in =  "+in[0]+" "+in[1]+" "+in[2]);

            // With 4 fields, (3,2,1) maps to offset 49668; the four input bytes come back
            // unchanged because numFields equals 4.
            int index = data.getIndex(new Tup3i(3,2,1));
            data.setVoxel(index, in);
            byte[] out = new byte[4];
            data.getRGBAVoxel(index, out);
            System.out.println("TEST: VoxelData: out =  "+out[0]+" "+out[1]+" "+out[2]);
        }

        {
            Tup3i res = new Tup3i(64,64,64);
            VoxelData data = new VoxelData(res, 1);
            // The stored byte is -128 as signed, but the float read masks it back to 128.
            byte[] in = {(byte)128}; // Store 128 in the 2's Complement value 0x80
            System.out.println("TEST: VoxelData: in =  "+in[0]);

            // With one field, xStep is 4096 and yStep is 64, so (0,1,2) gives 0 + 64 + 2 = 66.
            int index = data.getIndex(new Tup3i(0,1,2));
            data.setVoxel(index, in);
            float[] out = new float[4];
            // With numFields 1, all four output channels repeat the same value, about 0.502
            // (128/255).
            data.getRGBAVoxel(index, out);
            System.out.println("TEST: VoxelData: out =  "+out[0]+" "+out[1]+" "+out[2]+" "+out[3]);
        }

        System.out.println("TEST: VoxelData: Completed!");
        System.out.println("----------------------------------------");
    }

}
