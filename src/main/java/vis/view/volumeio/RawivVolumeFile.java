/*
 * Loads, recolors and saves raw volume files whose layout comes from RawivVolumeAttributes: a
 * header to skip, then voxels in x-major order with z varying fastest, each made of numFields
 * fields. read() walks the source with the inherited sourceStride and keeps one voxel per stride
 * step in reduceVoxelData, turning each field into one unsigned byte. filter() converts the
 * full-resolution source into a new 4-byte RGBA volume through color tables. write() saves either
 * the reduced voxels or their RGBA form from filterVoxelData. Each constructor sizes sourceRes
 * before anything else runs. Every IOException caught in read, filter and write ends the process
 * with System.exit(1).
 */
package vis.view.volumeio;

import java.io.FileNotFoundException;
import java.io.IOException;

import vis.util.swing.ProgressBarUtility;
import vis.util.tools.FileIO;
import vis.util.vecmath.Tup3i;
import vis.view.base.MainData;
import vis.view.base.SettingsModel;
import vis.view.filter.MyInterpolatedColorMap;
import vis.view.volume.PointListModel;
import vis.view.volume.VolumeDataModel;
import vis.view.volume.VolumeFilterModel;

/**
 * Declares no fields of its own; volumeAttributes, volumeDataModel, sourceRes, sourceStride,
 * reduceRes, reduceVoxelData and filterVoxelData are inherited state that the methods below share.
 */
public class RawivVolumeFile extends VolumeFile {

    /**
     * Starts from a default RawivVolumeAttributes instead of one derived from a data model, then
     * sizes sourceRes from it.
     */
    RawivVolumeFile() throws Exception {

        this.volumeAttributes = new RawivVolumeAttributes();
        initialize(); // constructor
    }

    /**
     * An IllegalArgumentException while building the attributes is logged and rethrown as
     * FileNotFoundException with the cause text appended, so callers need only catch that type. An
     * IllegalArgumentException from initialize is logged and swallowed instead, and the object is
     * still returned.
     */
    public RawivVolumeFile(VolumeDataModel volumeDataModel)
            throws IllegalArgumentException, FileNotFoundException {

        super(volumeDataModel);

        try {
            this.volumeAttributes = new RawivVolumeAttributes(volumeDataModel);
        } catch (IllegalArgumentException e) {
            System.out.println("ERROR: RawivVolumeFile: "
                               + "creating RawivVolumeAttributes" + e);
            throw new FileNotFoundException("ERROR: RawivVolumeFile: "
                               + "creating RawivVolumeAttributes\n" + e);
        }
        try {
            initialize(); // constructor
        } catch (IllegalArgumentException e) {
            System.out.println("ERROR: RawivVolumeFile: "
                               + "initializing" + e);
        }
    }

    /**
     * Uses the caller's attributes object as given; rejecting null here keeps initialize from
     * dereferencing it.
     */
    public RawivVolumeFile(RawivVolumeAttributes volumeAttributes)
            throws IllegalArgumentException, Exception {

        if (volumeAttributes == null) {
            throw new IllegalArgumentException("ERROR: RawivVolumeFile: "
                                               + "volumeAttributes is null");
        }

        this.volumeAttributes = volumeAttributes;

        initialize(); // constructor
    }

    /**
     * Copies the three source dimensions from the attributes into sourceRes and then calls
     * calculateStride. Every constructor ends with this call, so sourceRes matches the attributes
     * once construction succeeds.
     */
    private void initialize() {

        // initialize sourceRes from volumeAttributes
        sourceRes.x = volumeAttributes.getWidth();
        sourceRes.y = volumeAttributes.getHeight();
        sourceRes.z = volumeAttributes.getDepth();

        calculateStride();

    }

    /**
     * Overrides the inherited finalize with an empty body, so no cleanup runs when the object is
     * collected.
     */
    @Override
    protected void finalize() {
    }

    /**
     * Fills reduceVoxelData from the file named by volumeDataModel.getLocalFileName(). The file is
     * consumed strictly in order, and the voxels between kept ones are skipped rather than read.
     * After each skip the stream must therefore sit exactly on the next kept voxel. Each field
     * becomes one byte: the 8-bit types keep a single byte, while 32-bit int and float values are
     * rescaled from minVal..maxVal to 0..255.
     */
    @Override
    public void read() {

        int srcWidth = volumeAttributes.getWidth();
        int srcHeight = volumeAttributes.getHeight();
        int srcDepth = volumeAttributes.getDepth();
        int srcNumFields = volumeAttributes.getNumFields();
        int srcFieldType = volumeAttributes.getFieldType();
        float srcMinVal = volumeAttributes.getMinVal();
        float srcMaxVal = volumeAttributes.getMaxVal();
        int srcBytesPerField = volumeAttributes.getBytesPerField();
        int srcBytesPerVoxel = volumeAttributes.getBytesPerVoxel();
        int srcByteOrder = volumeAttributes.getByteOrder();
        if (MainData.DEBUG) {
            System.out.println("DEBUG: RawivVolumeFile: read: "
                               + "volumeAttributes: " + volumeAttributes);
        }

        // Fields are read as numFields pieces of bytesPerField bytes, but the skips below count
        // whole voxels of bytesPerVoxel bytes. If the two sizes disagreed, the skips would drift
        // off voxel boundaries. For example, 3 fields of 4 bytes require bytesPerVoxel 12.
        if (srcBytesPerVoxel != srcNumFields * srcBytesPerField) {
            System.out.println("ERROR: RawivVolumeFile: read: "
                               + "bytesPerVoxel: " + srcBytesPerVoxel + " != "
                               + srcNumFields * srcBytesPerField);
            return;
        }

        String srcFileName = volumeDataModel.getLocalFileName();
        FileIO fileIO = new FileIO(srcFileName);

        // header size
        try {
            // Moves the stream past the header so that it starts at the first voxel; an I/O
            // failure here ends the process.
            int skipBytes = volumeAttributes.getSkipBytes();
            fileIO.skip(skipBytes);
        } catch (IOException e) {
            System.out.println("ERROR: RawivVolumeFile: read: "
                               + "skipping bytes: " + e);
            System.exit(1);
        }

        try {
            int xStride = sourceStride.x;
            int yStride = sourceStride.y;
            int zStride = sourceStride.z;

            // bytes collects one converted byte per field of the current voxel and is handed to
            // setVoxel whole; bytes2 is scratch space for the raw bytes of one field.
            byte[] bytes = new byte[srcNumFields];
            byte[] bytes2 = new byte[srcBytesPerField];

            int x, y, z;
            int reduceX, reduceY, reduceZ;

            // Loop over all of the source nodes, reducing resolution
            System.out.println("STATUS: RawivVolumeFile: read: "
                               + "Working...");
            ProgressBarUtility.startProgress("Working...", 0, srcWidth);

            Tup3i reduceRes = reduceVoxelData.getRes();
            // Offsets into reduceVoxelData follow the same x-major, z-fastest layout with
            // numFields bytes per voxel. With reduceRes 16x16x16 and 1 field, voxel (1,2,3) sits
            // at 1*256 + 2*16 + 3 = 291.
            int sliceStride = reduceRes.y * reduceRes.z * srcNumFields;
            int rowStride = reduceRes.z * srcNumFields;

            reduceX = 0;
            // reduceX, reduceY and reduceZ count kept voxels while x, y and z walk the source in
            // stride steps. With srcWidth 10 and xStride 3, x takes 0, 3, 6 and 9, and reduceX
            // runs from 0 to 3.
            for (x = 0; x < srcWidth; x += xStride) {

                int reduceNodeNum1 = reduceX * sliceStride;

                reduceY = 0;
                for (y = 0; y < srcHeight; y += yStride) {

                    int reduceNodeNum2 = reduceNodeNum1 + reduceY * rowStride;

                    reduceZ = 0;
                    for (z = 0; z < srcDepth; z += zStride) {

                        int reduceNodeNum3 = reduceNodeNum2
                                             + reduceZ * srcNumFields;

                        // read all fields
                        for (int f = 0; f < srcNumFields; f++) {

                            // Only one byte of each bytesPerField-byte field is kept: the first
                            // when byteOrder is 0, the last otherwise. The field's other bytes are
                            // read and dropped.
                            if (srcFieldType == 0) {            // 8-bit unsigned

                                fileIO.read(bytes2, 0, srcBytesPerField);
                                if (srcByteOrder == 0) {
                                    bytes[f] = bytes2[0];  // assumes 8-bit
                                } else {
                                    bytes[f] = bytes2[srcBytesPerField - 1];  // assumes 8-bit
                                }

                            } else if (srcFieldType == 1) {     // 8-bit signed

                                fileIO.read(bytes2, 0, srcBytesPerField);
                                if (srcByteOrder == 0) {
                                    // & 0x7f clears the top bit, so a byte such as 0x85 (-123)
                                    // becomes 0x05 and every result lies in 0..127.
                                    bytes[f] = (byte)(bytes2[0] & 0x7f);  // 8-bit clear MSB
                                } else {
                                    bytes[f] = (byte)(bytes2[srcBytesPerField - 1] & 0x7f);  // 8-bit clear MSB
                                }

                            } else if (srcFieldType == 2) {     // signed integer

                                // The int and float paths handle only 4-byte fields. Any other
                                // size stops the read at this voxel with a message, and voxels
                                // stored before it stay in reduceVoxelData.
                                if (srcBytesPerField != 4) {
                                    System.out.println("ERROR: RawivVolumeFile: read: "
                                                       + "bytesPerField != 4"
                                                       + ": " + srcBytesPerField);
                                    return ;
                                } else {
                                    int val = 0;
                                    if (srcByteOrder == 0) {
                                        val = fileIO.readInt();
                                    } else {  // assumes 4 bytes: bytesPerField == 4
                                        fileIO.read(bytes2, 0, srcBytesPerField);
                                        // With byteOrder 0 the value comes whole from
                                        // FileIO.readInt; here it is assembled by hand with
                                        // bytes2[0] as the least significant byte. Each
                                        // (b<<24)>>>24 step turns a signed byte into 0..255, so
                                        // sign bits cannot spread into the higher bytes. For
                                        // example, bytes {0xFF, 0x00, 0x00, 0x00} give 255, not
                                        // -1.
                                        val = ((bytes2[3]<<24)
                                               | (((bytes2[2]<<24)>>>24)<<16)
                                               | (((bytes2[1]<<24)>>>24)<<8)
                                               | ((bytes2[0]<<24)>>>24));
                                    }
                                    // Maps minVal..maxVal onto 0..255 by truncation. Because val -
                                    // srcMinVal is a float, dividing by the int-cast range still
                                    // yields a float. With min 0, max 1000 and val 500 the result
                                    // is 127.5, stored as 127. Results above 127 are kept as their
                                    // unsigned bit pattern, so 200 becomes byte -56.
                                    bytes[f] = (byte)((((val - srcMinVal)
                                                        * 255)
                                                       / (int)(srcMaxVal
                                                               - srcMinVal)));
                                }

                            } else if (srcFieldType == 3) {     // floating point

                                if (srcBytesPerField != 4) {
                                    System.out.println("ERROR: RawivVolumeFile: read: "
                                                       + "bytesPerField != 4"
                                                       + ": " + srcBytesPerField);
                                    return ;
                                } else {
                                    float val = 0;
                                    if (srcByteOrder == 0) {
                                        val = fileIO.readFloat();
                                    } else {  // assumes 4 bytes: bytesPerField == 4
                                        fileIO.read(bytes2, 0, srcBytesPerField);
                                        // Float.intBitsToFloat reinterprets the assembled 32 bits
                                        // as an IEEE 754 float, with the same byte order as the
                                        // int case above.
                                        val
                                                = Float.intBitsToFloat(
                                                (bytes2[3]<<24)
                                                | (((bytes2[2]<<24)>>>24)<<16)
                                                | (((bytes2[1]<<24)>>>24)<<8)
                                                | ((bytes2[0]<<24)>>>24));
                                    }
                                    // Unlike the int path, 0.5 is added before the cast, so the
                                    // value is rounded. With min 0, max 1 and val 0.5, the scaled
                                    // 127.5 becomes 128.0 and is stored as byte -128, which is
                                    // 0x80.
                                    bytes[f] = (byte)((((val - srcMinVal)
                                                        * 255)
                                                       / (srcMaxVal
                                                          - srcMinVal))
                                                      + 0.5f);
                                }

                            } else {
                                // Field types other than 0 to 3 stop the read at this voxel with a
                                // message.
                                System.out.println("ERROR: RawivVolumeFile: read: "
                                                   + "unknown fieldType"
                                                   + ": " + srcFieldType);
                                return ;
                            }
                        }
                        // Stores the whole voxel at its reduced offset; the stream now sits just
                        // after this voxel in the source.
                        reduceVoxelData.setVoxel(reduceNodeNum3, bytes);

                        // skip over the bytes for Z stride
                        fileIO.skip((long)Math.min(zStride - 1, srcDepth - z - 1) * srcBytesPerVoxel);

                        reduceZ++;
                    }

                    // skip over the bytes for Y stride
                    fileIO.skip((long)Math.min(yStride - 1, srcHeight - y - 1) * srcDepth * srcBytesPerVoxel);

                    reduceY++;
                }

                // skip over the bytes for X stride
                fileIO.skip((xStride - 1) * srcHeight * srcDepth
                            * srcBytesPerVoxel);

                // Progress is reported once per kept slice, using the source x, which fits the
                // 0..srcWidth range given to startProgress.
                ProgressBarUtility.setProgress(x);
                System.out.println("STATUS: RawivVolumeFile: read: Progress: "
                                   + x + " / " + (srcWidth - 1));

                reduceX++;
            }
            ProgressBarUtility.stopProgress();

            System.out.println("STATUS: RawivVolumeFile: read: "
                               + "Done.");
        } catch (IOException e) {
            // An I/O failure anywhere in the loop ends the process instead of returning to the
            // caller.
            System.err.println("ERROR: RawivVolumeFile: read: failed: " + e);
            System.exit(1);
        }

        // close the file
        try {
            fileIO.close();
        } catch (IOException e) {
            System.err.println("ERROR: RawivVolumeFile: read: closing file ");
            System.exit(1);
        }
    }

    /**
     * Converts the whole source volume at full resolution into an 8-bit RGBA volume; the reduced
     * copy is not used. A header is written through a modified copy of the attributes. The data
     * file then gets an 18-byte preamble followed by width*height*depth voxels of 4 bytes, in the
     * source's x-major, z-fastest order. Each voxel's fields are converted as in read(), routed
     * into R, G, B and A by the filter model's source indices, and passed through its color
     * tables.
     */
    public void filter(VolumeFilterModel volumeFilterModel, String dstFileName) {

        // Rejected up front, because every color table and source index below comes from this
        // model.
        if (volumeFilterModel == null) {
            throw new IllegalArgumentException("ERROR: RawivVolumeFile: filter: "
                                               + "volumeFilterModel is null");
        }

        // extract volume information from RawivVolumeAttributes
        int width = volumeAttributes.getWidth();
        int height = volumeAttributes.getHeight();
        int depth = volumeAttributes.getDepth();
        int numFields = volumeAttributes.getNumFields();
        int fieldType = volumeAttributes.getFieldType();
        float minVal = volumeAttributes.getMinVal();
        float maxVal = volumeAttributes.getMaxVal();
        int bytesPerField = volumeAttributes.getBytesPerField();
        int bytesPerVoxel = volumeAttributes.getBytesPerVoxel();
        int byteOrder = volumeAttributes.getByteOrder();
        // The output always has four one-byte fields, R, G, B and A, whatever numFields the source
        // has.
        int dstNumFields = 4;

        // The source path comes from the attributes' data file name, not from
        // volumeDataModel.getLocalFileName() as in read().
        String srcFileName = volumeAttributes.getDataFileName();
        FileIO srcFileIO = new FileIO(srcFileName);

        // header size
        try {
            int skipBytes = volumeAttributes.getSkipBytes();
            srcFileIO.skip(skipBytes);
        } catch (IOException e) {
            System.out.println("ERROR: RawivVolumeFile: filter: "
                               + "skipping bytes: " + e);
            System.exit(1);
        }

        // ---------- copy RawivVolumeAttributes ------------

        RawivVolumeAttributes dstVolumeAttributes
                = ((RawivVolumeAttributes) volumeAttributes).copy2();

        // override some attributes
        dstVolumeAttributes.setVoxelType(4);  // RGBA
        // The copy now describes the output: RGBA voxels of unsigned bytes spanning 0..255, so
        // reading it back needs no rescaling.
        dstVolumeAttributes.setFieldType(0);  // 8-bit unsigned
        dstVolumeAttributes.setMinVal(0);
        dstVolumeAttributes.setMaxVal(255);

        // override some attributes
        dstVolumeAttributes.setByteOrder(0);
        // 18 equals the 6-byte "#VOLB\n" tag plus width, height and depth as 4-byte ints, which is
        // exactly what is written at the start of the data file below. A reader skips this many
        // bytes to reach the first voxel.
        dstVolumeAttributes.setSkipBytes(18); // 6-byte tag plus three ints

        // change fileName so that dataFileName is generated based on new fileName
        dstVolumeAttributes.setDataFileName(null);
        // Clearing dataFileName before the new file name is set keeps the copy from reusing the
        // source's data path. The output data path is read back from the copy only after its
        // header has been written.
        dstVolumeAttributes.setFileName(dstFileName);

        // write header file
        dstVolumeAttributes.write();
        if (MainData.DEBUG) {
            System.out.println("DEBUG: RawivVolumeFile: filter: "
                               + "writing outFileName: " + dstFileName);
        }

        // write data file
        String dstDataFileName = dstVolumeAttributes.getDataFileName();
        if (MainData.DEBUG) {
            System.out.println("DEBUG: RawivVolumeFile: filter: "
                               + "writing outDataFileName: " + dstDataFileName);
        }
        FileIO dstFileIO = new FileIO(dstDataFileName);

        // header
        try {
            // The preamble written here must stay the 18 bytes given to setSkipBytes above, or
            // readers of the output would start at the wrong offset.
            dstFileIO.writeBytes("#VOLB\n");        // 6 bytes
            dstFileIO.writeInt(width);               // 4 bytes
            dstFileIO.writeInt(height);              // 4 bytes
            dstFileIO.writeInt(depth);               // 4 bytes

            if (MainData.DEBUG) {
                System.out.println("DEBUG: RawivVolumeFile: filter: "
                                   + "size: "
                                   + width + " x " + height + " x " + depth);
            }
        } catch (IOException e) {
            System.out.println("ERROR: RawivVolumeFile: filter: "
                               + "writing: " + e);
            System.exit(1);
        }

        // ---------- copy filter values ------------

        PointListModel redColorListModel
                = volumeFilterModel.getRedListModel();
        PointListModel greenColorListModel
                = volumeFilterModel.getGreenListModel();
        PointListModel blueColorListModel
                = volumeFilterModel.getBlueListModel();
        PointListModel alphaColorListModel
                = volumeFilterModel.getAlphaListModel();
        MyInterpolatedColorMap interpolatedColorMap
                = (MyInterpolatedColorMap) volumeFilterModel.getInterpolatedColorMap();

        // Each channel table maps a byte value to an output byte and is indexed below with v &
        // 0xff, so it needs at least 256 entries or the lookup throws
        // ArrayIndexOutOfBoundsException.
        byte[] redColorTable = redColorListModel.getColorTable();
        byte[] greenColorTable = greenColorListModel.getColorTable();
        byte[] blueColorTable = blueColorListModel.getColorTable();
        byte[] alphaColorTable = alphaColorListModel.getColorTable();

        // The pseudocolor table is built before it is fetched. Its rows are indexed by a byte
        // value, and its columns 0 to 2 supply R, G and B.
        interpolatedColorMap.buildColorTable();
        byte[][] pseudoColorTable = interpolatedColorMap.getColorTable();

        int redSrcIndex = redColorListModel.getSourceIndex();
        int greenSrcIndex = greenColorListModel.getSourceIndex();
        int blueSrcIndex = blueColorListModel.getSourceIndex();
        int alphaSrcIndex = alphaColorListModel.getSourceIndex();

        // Red, green and blue must each name an existing field, below numFields. Alpha may also
        // equal numFields, which switches on the derived alpha further down. A failed check
        // returns before any voxel is written, after the header file and the data preamble already
        // exist.
        if (redSrcIndex >= numFields) {
            System.out.println("ERROR: RawivVolumeFile: filter: "
                               + "writing: redSrcIndex >= srcNumFields");
            return ;
        }
        if (greenSrcIndex >= numFields) {
            System.out.println("ERROR: RawivVolumeFile: filter: "
                               + "writing: greenSrcIndex >= srcNumFields");
            return ;
        }
        if (blueSrcIndex >= numFields) {
            System.out.println("ERROR: RawivVolumeFile: filter: "
                               + "writing: blueSrcIndex >= srcNumFields");
            return ;
        }
        if (alphaSrcIndex > numFields) {
            // alphaSrcIndex == numFields means there is no alpha source field
            System.out.println("ERROR: RawivVolumeFile: filter: "
                               + "writing: alphaSrcIndex > srcNumFields");
            return ;
        }

        // convert each source voxel to RGBA
        try {

            // bytes1 holds the converted fields of one source voxel, bytes2 the raw bytes of one
            // field, and bytes3 the finished RGBA voxel that is written out.
            byte[] bytes1 = new byte[numFields];
            byte[] bytes2 = new byte[bytesPerField];
            byte[] bytes3 = new byte[dstNumFields];

            Tup3i srcOffset = new Tup3i(0, 0, 0);

            for (int x = 0; x < width; x++) {
                srcOffset.y = 0;
                for (int y = 0; y < height; y++) {
                    srcOffset.z = 0;
                    for (int z = 0; z < depth; z++) {
                        // Conversion matches read() field by field, except that the 32-bit int
                        // case divides by the float range.
                        for (int f = 0; f <  numFields; f++) {

                            if (fieldType == 0) {            // 8-bit unsigned

                                srcFileIO.read(bytes2, 0, bytesPerField);
                                if (byteOrder == 0) {
                                    bytes1[f] = bytes2[0];  // assumes 8-bit
                                } else {
                                    bytes1[f] = bytes2[bytesPerField - 1];  // assumes 8-bit
                                }

                            } else if (fieldType == 1) {     // 8-bit signed

                                srcFileIO.read(bytes2, 0, bytesPerField);
                                if (byteOrder == 0) {
                                    bytes1[f] = (byte)(bytes2[0] & 0x7f);  // 8-bit clear MSB
                                } else {
                                    bytes1[f] = (byte)(bytes2[bytesPerField - 1] & 0x7f);  // 8-bit clear MSB
                                }

                            } else if (fieldType == 2) {     // signed integer

                                if (bytesPerField != 4) {
                                    System.out.println("ERROR: RawivVolumeFile: read: "
                                                       + "srcBytesPerField != 4"
                                                       + ": " + bytesPerField);
                                    return ;
                                } else {
                                    int val = 0;
                                    if (byteOrder == 0) {
                                        val = srcFileIO.readInt();
                                    } else {  // assumes 4 bytes
                                        srcFileIO.read(bytes2, 0, bytesPerField);
                                        val = ((bytes2[3]<<24)
                                               | (((bytes2[2]<<24)>>>24)<<16)
                                               | (((bytes2[1]<<24)>>>24)<<8)
                                               | ((bytes2[0]<<24)>>>24));
                                    }
                                    // Unlike read(), the range is not cast to int here. With min
                                    // 0, max 2.5 and val 1, this gives 1*255/2.5 = 102, whereas
                                    // read() computes 255/2 = 127.5 and stores 127.
                                    bytes1[f] = (byte)((((val - minVal)
                                                         * 255)
                                                        / (maxVal
                                                           - minVal)));
                                }

                            } else if (fieldType == 3) {     // floating point

                                if (bytesPerField != 4) {
                                    System.out.println("ERROR: RawivVolumeFile: read: "
                                                       + "srcBytesPerField != 4"
                                                       + ": " + bytesPerField);
                                    return ;
                                } else {
                                    float val = 0;
                                    if (byteOrder == 0) {
                                        val = srcFileIO.readFloat();
                                    } else {  // assumes 4 bytes
                                        srcFileIO.read(bytes2, 0, bytesPerField);
                                        val
                                                = Float.intBitsToFloat(
                                                (bytes2[3]<<24)
                                                | (((bytes2[2]<<24)>>>24)<<16)
                                                | (((bytes2[1]<<24)>>>24)<<8)
                                                | ((bytes2[0]<<24)>>>24));
                                    }
                                    bytes1[f] = (byte)((((val - minVal)
                                                         * 255)
                                                        / (maxVal
                                                           - minVal))
                                                       + 0.5f);
                                }

                            } else {
                                System.out.println("ERROR: RawivVolumeFile: read: "
                                                   + "unknown srcFieldType"
                                                   + ": " + fieldType);
                                return ;
                            }
                        }

                        // the RGBA voxel
                        byte r = bytes1[redSrcIndex];
                        byte g = bytes1[greenSrcIndex];
                        byte b = bytes1[blueSrcIndex];
                        // When alphaSrcIndex equals numFields, a starts at 0 and is replaced just
                        // below.
                        byte a = (alphaSrcIndex < numFields) ? bytes1[alphaSrcIndex] : 0;

                        if (alphaSrcIndex == numFields) {

                            // alpha source index is disabled, so
                            // average least and greatest RGB components
                            int least = (r & 0xff);
                            if ((g & 0xff) < least) {
                                least = (g & 0xff);
                            }
                            if ((b & 0xff) < least) {
                                least = (b & 0xff);
                            }
                            int most = (r & 0xff);
                            if ((g & 0xff) > most) {
                                most = (g & 0xff);
                            }
                            if ((b & 0xff) > most) {
                                most = (b & 0xff);
                            }
                            a = (byte)((least + most) * 0.5f);
                        }

                        // filterType is fetched again for each voxel. Any value other than 0 or 1
                        // stops the conversion, and voxels already written stay in the data file.
                        int filterType = volumeFilterModel.getFilterType();

                        // Pseudocolor drives all four outputs from the single byte a: color comes
                        // from its row of the interpolated map and opacity from the alpha table.
                        // Multicolor passes each channel through its own table.
                        if (filterType == 0) {  // pseudocolor
                            bytes3[0] = pseudoColorTable[a & 0xff][0];
                            bytes3[1] = pseudoColorTable[a & 0xff][1];
                            bytes3[2] = pseudoColorTable[a & 0xff][2];
                            bytes3[3] = alphaColorTable[a & 0xff];
                        } else if (filterType == 1) {  // multicolor
                            bytes3[0] = redColorTable[r & 0xff];
                            bytes3[1] = greenColorTable[g & 0xff];
                            bytes3[2] = blueColorTable[b & 0xff];
                            bytes3[3] = alphaColorTable[a & 0xff];
                        } else {
                            System.out.println("ERROR: VolumeFile: filter: "
                                               + "unknown filterType = " + filterType);
                            return ;
                        }

                        // write out the filtered voxel
                        dstFileIO.write(bytes3);

                        srcOffset.z++;
                    }
                    srcOffset.y++;
                }
                srcOffset.x++;
            }
        } catch (IOException e) {
            System.err.println("ERROR: RawivVolumeFile: filter: failed: " + e);
            System.exit(1);
        }

        // close the file
        try {
            srcFileIO.close();
        } catch (IOException e) {
            System.err.println("ERROR: RawivVolumeFile: filter: closing file "
                               + srcFileName);
            System.exit(1);
        }

        try {
            dstFileIO.close();
        } catch (IOException e) {
            System.err.println("ERROR: RawivVolumeFile: filter: closing file "
                               + dstDataFileName);
            System.exit(1);
        }

    }

    /**
     * Saves the reduced volume, or its RGBA-filtered form, under a new name. volumeAttributes is
     * changed in place, receiving the new file name and an 18-byte skip, so later calls on this
     * object see both. Its header is written first, and only then is the data file name read from
     * it. The data file gets the tag, the reduced dimensions and one voxel per reduced position.
     */
    @Override
    public void write(String outFileName) throws IllegalArgumentException {

        volumeAttributes.setFileName(outFileName);

        // 6-byte tag plus three ints
        volumeAttributes.setSkipBytes(18);

        volumeAttributes.write();

        String dataFileName = volumeAttributes.getDataFileName();
        if (MainData.DEBUG) {
            System.out.println("DEBUG: RawivVolumeFile: write: "
                               + "dataFileName: \"" + dataFileName + "\"");
        }

        // The size written is reduceRes, the resolution of the stored voxel data, so the preamble
        // matches the number of voxels that follow.
        int width = reduceRes.x;
        int height = reduceRes.y;
        int depth = reduceRes.z;
        int numFields = volumeAttributes.getNumFields();

        FileIO fileIO = new FileIO(dataFileName);

        try {
            fileIO.writeBytes("#VOLB\n");        // 6 bytes
            fileIO.writeInt(width);               // 4 bytes
            fileIO.writeInt(height);              // 4 bytes
            fileIO.writeInt(depth);               // 4 bytes

            if (MainData.DEBUG) {
                System.out.println("DEBUG: RawivVolumeFile: write: "
                                   + "size: "
                                   + width + " x " + height + " x " + depth);
            }
        } catch (IOException e) {
            System.out.println("ERROR: RawivVolumeFile: write: "
                               + "writing: " + e);
            System.exit(1);
        }

        // write out the reduced data
        boolean filterEnabled
                = ((VolumeFilterModel) volumeDataModel).getFilterEnabled();
        // volumeDataModel must be a VolumeFilterModel, or the cast above throws
        // ClassCastException. With filtering on, each voxel is 4 RGBA bytes from filterVoxelData
        // instead of numFields bytes from reduceVoxelData. numFields is therefore replaced before
        // the strides and the buffer size are derived from it.
        if (filterEnabled) {
            numFields = 4;
        }
        try {

            // These strides use the same x-major, z-fastest layout that read() fills. With
            // reduceRes 16x16x16 and 4 bytes per voxel, voxel (0,1,2) starts at 0 + 1*64 + 2*4 =
            // 72.
            int xStride = reduceRes.y * reduceRes.z * numFields;
            int yStride = reduceRes.z * numFields;
            int zStride = numFields;

            byte[] bytes1 = new byte[numFields];

            int x, y, z;
            for (x = 0; x < width; x++) {

                int num1 = x * xStride;

                for (y = 0; y < height; y++) {

                    int num2 = num1 + y * yStride;

                    for (z = 0; z < depth; z++) {

                        int num3 = num2 + z * zStride;

                        // The same offset goes to whichever buffer supplies the voxels. bytes1 is
                        // reused for every voxel and written out in full.
                        if (filterEnabled) {
                            filterVoxelData.getRGBAVoxel(num3, bytes1);
                        } else {
                            reduceVoxelData.getVoxel(num3, bytes1);
                        }

                        // write out all bytes
                        fileIO.write(bytes1);

                    }
                }
            }

        } catch (IOException e) {
            System.err.println("ERROR: RawivVolumeFile: write: file "
                               + dataFileName);
            System.exit(1);
        }

        // close the file
        try {
            fileIO.close();
        } catch (IOException e) {
            System.err.println("ERROR: RawivVolumeFile: write: closing file "
                               + dataFileName);
            System.exit(1);
        }
    }

    /**
     * Manual test that builds a filter model and a file for a sample volume and prints the derived
     * resolutions and stride. It then prints the reduced voxel at (0,1,2), calls the one-argument
     * filter, writes the result and exits with status 0.
     */
    public static void main(String[] args) {

        System.out.println("----------------------------------------");
        System.out.println("TEST: RawivVolumeFile: Starting...");

        MainData.DEBUG = true;

        // The static settings are assigned before any model or file is constructed, so any
        // construction step that reads them sees 16 on each axis.
        SettingsModel.volumeResX = 16;
        SettingsModel.volumeResY = 16;
        SettingsModel.volumeResZ = 16;

        String localFileName = null;
        VolumeFilterModel volumeDataModel;
        try {
            volumeDataModel
                    = new VolumeFilterModel("file:/C:/data/rawiv/msbtest.rawiv");
        } catch (FileNotFoundException e) {
            System.out.println("ERROR: RawivVolumeFile: main: " + e);
            return ;
        }

        RawivVolumeFile volumeFile;
        try {
            volumeFile = new RawivVolumeFile(volumeDataModel);
        } catch (FileNotFoundException e) {
            System.out.println("ERROR: RawivVolumeFile: main: " + e);
            return ;
        }

        System.out.println("sourceRes    = " + volumeFile.sourceRes);
        System.out.println("defaultRes   = " + volumeFile.defaultRes);
        System.out.println("sourceStride = " + volumeFile.sourceStride);
        System.out.println("reduceRes    = " + volumeFile.reduceRes);

        // getVoxel is given a coordinate key here instead of a flat offset; out is sized by
        // getNumFields so that it holds exactly one voxel.
        Tup3i key = new Tup3i(0, 1, 2);
        byte[] out = new byte[volumeFile.getNumFields()];

        volumeFile.getReduceVoxelData().getVoxel(key, out);

        System.out.print("TEST: VolumeFile: out = ");
        for (int i = 0; i < volumeFile.getNumFields(); i++) {
            System.out.print(" " + out[i]);
        }
        System.out.println("");

        volumeFile.filter(volumeDataModel);
        volumeFile.write("C:/data/rawiv/filter.hdr");

        System.out.println("TEST: RawivVolumeFile: Completed!");
        System.out.println("----------------------------------------");
        System.exit(0);
    }
}
