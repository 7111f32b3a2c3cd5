/*
 * Loads, reduces, recolors and rewrites a volume stored as a header described by
 * VoldVolumeAttributes plus a raw voxel data file, and scores its voxels against color thresholds.
 * Each constructor installs the attributes, then copies the width, height and depth into the
 * inherited sourceRes and computes the inherited sourceStride. read() uses that stride to keep
 * every stride-th voxel in reduceVoxelData. filter() and computeNearCount() instead stream every
 * source voxel from the data file named in the attributes: the first writes four-byte RGBA voxels
 * to a new file, and the second returns a NearCountModel of counts and intensity sums. write()
 * emits a header and then either reduceVoxelData or, when filtering is enabled on the data model,
 * filterVoxelData. Every pass visits x outermost, then y, then z, with the fields of a voxel
 * innermost, and reads or writes the raw bytes in exactly that order.
 */
package vis.view.volumeio;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import javax.swing.JOptionPane;

import vis.util.swing.ProgressBarUtility;
import vis.util.tools.FileIO;
import vis.util.vecmath.Tup3i;
import vis.view.base.MainData;
import vis.view.filter.MyInterpolatedColorMap;
import vis.view.volume.NearCountModel;
import vis.view.volume.PointListModel;
import vis.view.volume.VolumeDataModel;
import vis.view.volume.VolumeFilterModel;

/**
 * Uses the volumeAttributes, sourceRes, sourceStride, reduceRes, reduceVoxelData, filterVoxelData
 * and volumeDataModel fields, none of which is declared in this class.
 */
public class VoldVolumeFile extends VolumeFile {

    // constructor :: empty volume
    VoldVolumeFile() throws Exception {
        // Starts from attributes built by the no-argument VoldVolumeAttributes constructor, so
        // initialize() takes the resolution and stride from whatever width, height and depth those
        // report.
        this.volumeAttributes = new VoldVolumeAttributes();
        this.initialize();
    }

    // constructor
    public VoldVolumeFile(VolumeDataModel volumeDataModel) throws IllegalArgumentException, FileNotFoundException {
        super(volumeDataModel);
        try {
            // If the attributes cannot be built, the error is reported and passed on to the caller.
            this.volumeAttributes = new VoldVolumeAttributes(volumeDataModel);
            String dataFileName = volumeAttributes.getDataFileName();
            // Only the part after the last '/' of the data file name is kept and appended to the
            // remote data directory. With no '/', lastIndexOf gives -1 and substring(0) keeps the
            // whole name; for example "data/vol.raw" with directory "remote/" becomes
            // "remote/vol.raw".
            int index = dataFileName.lastIndexOf('/');
            volumeDataModel.setRemoteFileName(volumeDataModel.getRemoteDataDirectory() + dataFileName.substring(index + 1));            
        } catch (IllegalArgumentException e) {
            // An IllegalArgumentException from building the attributes is printed and rethrown as
            // FileNotFoundException carrying its text, so callers see a missing file rather than a
            // bad argument and initialize() never runs.
            System.out.println("ERROR: VoldVolumeFile: creating VoldVolumeAttributes" + e);
            throw new FileNotFoundException("ERROR: VoldVolumeFile: creating VoldVolumeAttributes\n" + e);
        }
        try {
            // An IllegalArgumentException while initializing is only printed, so the constructor
            // still returns an object whose resolution and stride may be incomplete.
            this.initialize();
        } catch (IllegalArgumentException e) {
            System.out.println("ERROR: VoldVolumeFile: initializing" + e);
        }
    }

    // constructor
    public VoldVolumeFile(VoldVolumeAttributes volumeAttributes) throws IllegalArgumentException, Exception {
        // A null argument is rejected before any field is assigned, so initialize() never runs on
        // missing attributes.
        if (volumeAttributes == null) {
            throw new IllegalArgumentException("ERROR: VoldVolumeFile: volumeAttributes is null");
        }
        this.volumeAttributes = volumeAttributes;
        this.initialize();
    }

    // initialize
    private void initialize() {
        // set resolution
        this.sourceRes.x = volumeAttributes.getWidth();
        // sourceRes and the stride computed next are the state read() depends on when it walks the
        // source file, and the stride is calculated only after all three dimensions are in place.
        this.sourceRes.y = volumeAttributes.getHeight();
        this.sourceRes.z = volumeAttributes.getDepth();
        // calculate source stride
        this.calculateStride();
    }

    // finalizer
    @Override
    protected void finalize() {
    }

    // read volume (from file to reduced data)
    @Override
    public void read() {
        // get the volume attributes
        int width = this.volumeAttributes.getWidth(); // width x
        // Works as one sequential pass over the local data file: after the header skip it reads
        // one voxel, stores it in reduceVoxelData, then skips the voxels that the stride steps
        // over. The file position therefore always matches the current (x, y, z); any read or skip
        // that is off by even one byte shifts every later voxel.
        int height = this.volumeAttributes.getHeight(); // height y
        int depth = this.volumeAttributes.getDepth(); // depth z
        int srcNumFields = this.volumeAttributes.getNumFields();
        int srcFieldType = this.volumeAttributes.getFieldType();
        float srcMinVal = this.volumeAttributes.getMinVal();
        float srcMaxVal = this.volumeAttributes.getMaxVal();
        int srcBytesPerField = this.volumeAttributes.getBytesPerField();
        int srcBytesPerVoxel = this.volumeAttributes.getBytesPerVoxel();
        int srcByteOrder = this.volumeAttributes.getByteOrder();
        if (MainData.DEBUG) {
            System.out.println("DEBUG: VoldVolumeFile: read: volumeAttributes: " + volumeAttributes);
        }
        // verify srcBytesPerVoxel
        if (srcBytesPerVoxel != srcNumFields * srcBytesPerField) {
            // A mismatch means the per-voxel skip sizes below would not fit the data layout, so
            // the method returns before the file is opened and reduceVoxelData is left untouched.
            System.out.println("ERROR: VoldVolumeFile: read: bytesPerVoxel: " + srcBytesPerVoxel + " != " + (srcNumFields * srcBytesPerField));
            return;
        }
        // open volume file
        FileIO volumeFile = new FileIO(volumeDataModel.getLocalFileName());
        // skip header
        try {
            volumeFile.skip(this.volumeAttributes.getSkipBytes());
        } catch (IOException e) {
            System.out.println("ERROR: VoldVolumeFile: read: skipping bytes: " + e);
            // An IOException while skipping the header ends the whole process with status 1, as do
            // the later read and close failures in this method.
            System.exit(1);
        }
        // data file I/O 
        try {
            // get strides
            int sx = this.sourceStride.x;
            // A stride of 1 on an axis keeps every voxel along it and makes the matching skip
            // below zero.
            int sy = this.sourceStride.y;
            int sz = this.sourceStride.z;
            // One byte per field is kept for each voxel, however many bytes a field takes in the
            // file.
            byte[] dstReducedVoxel = new byte[srcNumFields];
            // Holds the raw bytes of one field; only one of them is copied out.
            byte[] srcVoxelArray = new byte[srcBytesPerField];
            // read volume
            System.out.println("STATUS: VoldVolumeFile: read: Working...");
            // The progress range is the full source width while progress is set from the source x,
            // which advances by sx.
            ProgressBarUtility.startProgress("Working...", 0, width);
            Tup3i res = reduceVoxelData.getRes();
            // reduceVoxelData is addressed by a flat index ordered x, then y, then z, then field,
            // so a1 is the size of one reduced x slice and a2 of one y row. With a reduced
            // resolution of 4 x 5 x 6 and 2 fields, a1 = 60 and a2 = 12, and reduced voxel (1, 2,
            // 3) starts at 60 + 24 + 6 = 90.
            int a1 = res.y * res.z * srcNumFields;
            int a2 = res.z * srcNumFields;
            // px, py and pz count reduced voxels while x, y and z walk source coordinates in steps
            // of the stride.
            int px = 0;
            for (int x = 0; x < width; x += sx) {
                int n1 = px * a1;
                int py = 0;
                for (int y = 0; y < height; y += sy) {
                    int n2 = n1 + py * a2;
                    int pz = 0;
                    for (int z = 0; z < depth; z += sz) {
                        // n is the first of this voxel's srcNumFields slots in the reduced data.
                        int n = n2 + pz * srcNumFields;
                        // deal with multi-byte fields
                        for (int f = 0; f < srcNumFields; ++f) {
                            // Only field type 0 is read here; any other type returns at the first
                            // field, leaving reduceVoxelData partly filled.
                            if (srcFieldType == 0) {
                                // convert from nbytes to 1-byte unsigned integer field
                                // get the field, which can be any number of bytes order
                                volumeFile.read(srcVoxelArray, 0, srcBytesPerField);
                                // With byte order 0 the first stored byte is kept, otherwise the
                                // last; a 2-byte field stored as {0x12, 0x34} yields 0x12 or 0x34.
                                if (srcByteOrder == 0) {
                                    // lsb order (first byte stored first)
                                    dstReducedVoxel[f] = srcVoxelArray[0];
                                } else {
                                    // msb order (last byte stored first)
                                    dstReducedVoxel[f] = srcVoxelArray[srcBytesPerField - 1];
                                }
                            } else {
                                System.out.println("ERROR: VoldVolumeFile: read: unknown fieldType: " + srcFieldType);
                                return;
                            }
                        }
                        // set reduced voxel data
                        reduceVoxelData.setVoxel(n, dstReducedVoxel);
                        // skip remaining voxels
                        long numBytesSkip = (long)Math.min(sz - 1, depth - z - 1) * srcBytesPerVoxel;
                        // After the read the file sits on the next voxel in z, and skipping min(sz
                        // - 1, depth - z - 1) voxels lands on the next sampled z or exactly at the
                        // row end. With depth 10 and sz 3, z = 0, 3 and 6 each skip 2 voxels and z
                        // = 9 skips 0, ending the row after voxel 9.
                        if (numBytesSkip > 0) {
                            volumeFile.skip(numBytesSkip);
                        }
                        ++pz;
                    }
                    // skip remaining z voxels and go to next y index
                    long numBytesSkip = (long)Math.min(sy - 1, height - y - 1) * depth * srcBytesPerVoxel;
                    // Each sampled row has been read through to its end, so this skips whole rows
                    // of depth voxels, clamped the same way so the last sampled row leaves the
                    // file at the end of the slice; with height 11 and sy 3, y = 9 skips the
                    // single row 10.
                    if (numBytesSkip > 0) {
                        volumeFile.skip(numBytesSkip);
                    }
                    ++py;
                }
                // skip remaining y*z voxels and go to next x index
                long numBytesSkip = (sx - 1) * height * depth * srcBytesPerVoxel;
                // The sx - 1 slices that the x stride steps over are skipped as height * depth
                // voxels each.
                if (numBytesSkip > 0) {
                    volumeFile.skip(numBytesSkip);
                }
                // update progress
                ProgressBarUtility.setProgress(x);
                System.out.println("STATUS: VoldVolumeFile: read: Progress: " + x + " / " + (width - 1));
                ++px;
            }
            ProgressBarUtility.stopProgress();             
            System.out.println("STATUS: VoldVolumeFile: read: Done.");
        } catch (IOException e) {
            System.err.println("ERROR: VoldVolumeFile: read: failed: " + e);
            System.exit(1);
        }
        // close volume file
        try {
            volumeFile.close();
        } catch (IOException e) {
            System.err.println("ERROR: VoldVolumeFile: read: closing file ");
            System.exit(1);
        }
    }

    // filter to destination volume file
    public void filter(VolumeFilterModel volumeFilterModel, String outFileName, boolean computeIntensity) {
        // error checking
        if (volumeFilterModel == null) {
            // A null model is rejected before any file is opened. The method copies every source
            // voxel at full resolution, ignoring the stride, into a new data file of four-byte
            // RGBA voxels chosen by the model's filter type and lookup tables.
            throw new IllegalArgumentException("ERROR: VoldVolumeFile: filter: volumeFilterModel is null");
        }
        // get source info 
        int srcWidth = volumeAttributes.getWidth(); // width x
        int srcHeight = volumeAttributes.getHeight(); // height y
        int srcDepth = volumeAttributes.getDepth(); // depth z
        // Each constructor here stores a VoldVolumeAttributes, which these casts rely on.
        float srcSizeX = ((VoldVolumeAttributes)volumeAttributes).getSizeX();
        float srcSizeY = ((VoldVolumeAttributes)volumeAttributes).getSizeY();
        float srcSizeZ = ((VoldVolumeAttributes)volumeAttributes).getSizeZ();
        int srcNumFields = volumeAttributes.getNumFields();
        int srcFieldType = volumeAttributes.getFieldType();
        float srcMinVal = volumeAttributes.getMinVal();
        float srcMaxVal = volumeAttributes.getMaxVal();
        int srcBytesPerField = volumeAttributes.getBytesPerField();
        int srcBytesPerVoxel = volumeAttributes.getBytesPerVoxel();
        int srcByteOrder = volumeAttributes.getByteOrder();
        // Each output voxel is red, green, blue and alpha, one byte each.
        int dstBytesPerVoxel = 4;
        // open the source volume file
        String srcFileName = volumeAttributes.getDataFileName();
        // Unlike read(), which opens the model's local file, this pass reads the data file named
        // in the attributes.
        FileIO srcVolumeFile = new FileIO(srcFileName);
        // skip to start of volume data
        try {
            srcVolumeFile.skip(volumeAttributes.getSkipBytes());
        } catch (IOException e) {
            System.out.println("ERROR: VoldVolumeFile: filter: skipping bytes: " + e);
            System.exit(1);
        }
        // create destination file attributes
        VoldVolumeAttributes dstAttr = ((VoldVolumeAttributes)volumeAttributes).copy2();
        // The copy describes the output: unsigned byte fields in the range 0 to 255, byte order 0
        // and a 29-byte data header, which is the 5 bytes of "VOLD\n" plus three ints and three
        // floats if each takes 4 bytes.
        dstAttr.setVoxelType(4);
        dstAttr.setFieldType(0);
        dstAttr.setMinVal(0.0f);
        dstAttr.setMaxVal(255.0f);
        dstAttr.setByteOrder(0);
        dstAttr.setSkipBytes(29);
        // The data file name is cleared here and asked for again only after dstAttr.write() has
        // run below, so the header write comes first.
        dstAttr.setDataFileName(null);
        if (MainData.DEBUG) {
            System.out.println("DEBUG: VoldVolumeFile: filter: current file: " + dstAttr.getFileName());
        }
        if (MainData.DEBUG) {
            System.out.println("DEBUG: VoldVolumeFile: filter: new file: " + outFileName);
        }
        // error checking
        if (dstAttr.getFileName().compareTo(outFileName) == 0) {
            // Returns before any header or voxel is written when the output name equals the
            // current volume's file name, so the volume being read is not replaced while it is
            // streamed.
            JOptionPane.showMessageDialog(null, "Cannot overwrite current volume with filter volume. Select a different filter volume.");
            System.out.println("ERROR: VoldVolumeFile: filter: cannot overwrite current volume.");
            return;
        }    
        // write volume file header 
        dstAttr.setFileName(outFileName);
        dstAttr.write();
        if (MainData.DEBUG) {
            System.out.println("DEBUG: VoldVolumeFile: filter: writing outFileName: " + outFileName);
        }
        // open filter volume file
        String outDataFileName = dstAttr.getDataFileName();
        if (MainData.DEBUG) {
            System.out.println("DEBUG: VoldVolumeFile: filter: writing outDataFileName: " + outDataFileName);
        }
        FileIO dstVolumeFile = new FileIO(outDataFileName);
        try {
            // This prefix repeats the source dimensions and physical sizes and is the span the
            // 29-byte skip count set on dstAttr covers.
            dstVolumeFile.writeBytes("VOLD\n");
            dstVolumeFile.writeInt(srcWidth);
            dstVolumeFile.writeInt(srcHeight);
            dstVolumeFile.writeInt(srcDepth);
            dstVolumeFile.writeFloat(srcSizeX);
            dstVolumeFile.writeFloat(srcSizeY);
            dstVolumeFile.writeFloat(srcSizeZ);
            if (MainData.DEBUG) {
                System.out.println("DEBUG: VoldVolumeFile: filter: res: " + srcWidth + " x " + srcHeight + " x " + srcDepth);
            }
        } catch (IOException e) {
            System.out.println("ERROR: VoldVolumeFile: filter: writing: " + e);
            System.exit(1);
        }
        // get volume or depth filter parameters
        boolean redColorOn = volumeFilterModel.getRedColorOn();
        boolean greenColorOn = volumeFilterModel.getGreenColorOn();
        boolean blueColorOn = volumeFilterModel.getBlueColorOn();
        boolean alphaColorOn = volumeFilterModel.getAlphaColorOn();
        PointListModel redPointListModel = volumeFilterModel.getRedListModel();
        PointListModel greenPointListModel = volumeFilterModel.getGreenListModel();
        PointListModel bluePointListModel = volumeFilterModel.getBlueListModel();
        PointListModel alphaPointListModel = volumeFilterModel.getAlphaListModel();
        // The cast requires the model's interpolated color map to be a MyInterpolatedColorMap.
        MyInterpolatedColorMap colorMap = (MyInterpolatedColorMap)volumeFilterModel.getInterpolatedColorMap();
        // The channel tables are indexed by an unsigned value 0 to 255 below; red, green and blue
        // tables are used only by filter type 1, while the alpha table is used by both types.
        byte[] redTable = redPointListModel.getColorTable();
        byte[] greenTable = greenPointListModel.getColorTable();
        byte[] blueTable = bluePointListModel.getColorTable();
        byte[] alphaTable = alphaPointListModel.getColorTable();
        // The color table is rebuilt on every filter run before it is fetched, giving one row of
        // red, green and blue bytes per alpha value.
        colorMap.buildColorTable();
        byte[][] colorTable = colorMap.getColorTable();
        // get source field index
        int redSrcIndex = redPointListModel.getSourceIndex();
        // Each source index picks which field of a voxel feeds that channel.
        int greenSrcIndex = greenPointListModel.getSourceIndex();
        int blueSrcIndex = bluePointListModel.getSourceIndex();
        int alphaSrcIndex = alphaPointListModel.getSourceIndex();
        // error checking
        if (redSrcIndex >= srcNumFields) { 
            // An index at or above the field count would overrun srcVoxelArray, so the method
            // stops before any voxel is read; the header and prefix already written remain.
            System.out.println("ERROR: VoldVolumeFile: filter: writing: redSrcIndex >= srcNumFields");
            return; 
        }
        if (greenSrcIndex >= srcNumFields) { 
            System.out.println("ERROR: VoldVolumeFile: filter: writing: greenSrcIndex >= srcNumFields");
            return; 
        }
        if (blueSrcIndex >= srcNumFields) {
            System.out.println("ERROR: VoldVolumeFile: filter: writing: blueSrcIndex >= srcNumFields");
            return; 
        }
        // Alpha alone may equal srcNumFields, which marks a volume with no alpha field and is
        // handled when alpha is picked below.
        if (alphaSrcIndex > srcNumFields) { 
            System.out.println("ERROR: VoldVolumeFile: filter: writing: alphaSrcIndex > srcNumFields");
            return; 
        }
        // read volume slices along x, and apply filter to each voxel
        System.out.println("STATUS: VoldVolumeFile: filter: Working...");
        ProgressBarUtility.startProgress("Working...", 0, srcWidth);
        try {
            // srcVoxelArray holds one converted byte per field and srcFieldArray the raw bytes of
            // one field.
            byte[] srcVoxelArray = new byte[srcNumFields];
            byte[] srcFieldArray = new byte[srcBytesPerField];
            byte[] dstVoxelArray = new byte[dstBytesPerVoxel];
            Tup3i p = new Tup3i(0, 0, 0);
            for (int x = 0; x < srcWidth; ++x) {
                p.y = 0;
                for (int y = 0; y < srcHeight; ++y) {
                    p.z = 0;
                    for (int z = 0; z < srcDepth; ++z) {
                        // read next voxel
                        for (int f = 0; f < srcNumFields; f++) {
                            // Field type 0 keeps one byte of each field as read() does, field type
                            // 3 converts a 4-byte float into 0 to 255, and any other type returns
                            // partway through the output.
                            if (srcFieldType == 0) {
                                // 1-byte unsigned integer field
                                // get the field, which can be any number of bytes order
                                srcVolumeFile.read(srcFieldArray, 0, srcBytesPerField);
                                if (srcByteOrder == 0) {
                                    // lsb order (first byte stored first)
                                    srcVoxelArray[f] = srcFieldArray[0];
                                } else {
                                    // msb order (last byte stored first)
                                    srcVoxelArray[f] = srcFieldArray[srcBytesPerField - 1];
                                }
                            } else if (srcFieldType == 3) {
                                // 4-byte float field
                                float srcVal;
                                // A float field must take exactly 4 bytes; otherwise the method
                                // returns without writing further voxels.
                                if (srcBytesPerField != 4) {
                                    System.out.println("ERROR: VoldVolumeFile: read: srcBytesPerField != 4: " + srcBytesPerField);
                                    return;
                                }
                                if (srcByteOrder == 0) {
                                    // lsb order (first byte stored first)
                                    srcVal = srcVolumeFile.readFloat();
                                } else {
                                    // msb order (last byte stored first)
                                    srcVolumeFile.read(srcFieldArray, 0, srcBytesPerField);
                                    // The bytes are assembled with srcFieldArray[3] most
                                    // significant; shifting each to the top and back with >>>
                                    // drops its sign extension. Bytes {0x00, 0x00, 0x80, 0x3F}
                                    // give 0x3F800000, which Float.intBitsToFloat turns into 1.0.
                                    int vint = ( srcFieldArray[3] << 24 |
                                                 (srcFieldArray[2] << 24)>>>8 | 
                                                 (srcFieldArray[1] << 24)>>>16 | 
                                                 (srcFieldArray[0] << 24)>>>24);
                                    srcVal = Float.intBitsToFloat(vint);
                                }
                                // The value is mapped linearly from [srcMinVal, srcMaxVal] to
                                // 0..255 and rounded by adding 0.5 before the cast. With min 0,
                                // max 10 and value 5 this gives 128.0, stored as byte -128 and
                                // read back as 128 through & 0xff.
                                srcVoxelArray[f] = (byte)(255*(srcVal - srcMinVal) / (srcMaxVal - srcMinVal) + 0.5f);
                            } else {
                                // cannot handle type, skip band
                                System.out.println("ERROR: VoldVolumeFile: read: unknown srcFieldType: " + srcFieldType);
                                return;
                            }
                        }
                        // get red, green, blue and alpha value 
                        byte red = srcVoxelArray[redSrcIndex];
                        byte green = srcVoxelArray[greenSrcIndex];
                        byte blue = srcVoxelArray[blueSrcIndex];
                        // alpha source index equal to the field count means no alpha field
                        byte alpha = alphaSrcIndex < srcNumFields ? srcVoxelArray[alphaSrcIndex] : 0;
                        // if alpha undefined then compute intensity as alpha value
                        if (alphaSrcIndex == srcNumFields || computeIntensity) {
                            // compute intensity
                            int rgbMin = (red&0xff);
                            // Intensity is the midpoint of the smallest and largest of red, green
                            // and blue, each masked to 0..255 because Java bytes are signed. For
                            // red 255, green 128, blue 0 it is 0.5 * (0 + 255) = 127.5, which the
                            // byte cast truncates to 127; it replaces alpha both when there is no
                            // alpha field and when computeIntensity is set.
                            if ((green&0xff) < rgbMin) rgbMin = (green&0xff);
                            if ((blue&0xff) < rgbMin) rgbMin = (blue&0xff);
                            int rgbMax = (red&0xff);
                            if ((green&0xff) > rgbMax) rgbMax = (green&0xff);
                            if ((blue&0xff) > rgbMax) rgbMax = (blue&0xff);
                            alpha = (byte)(0.5f*(rgbMin+rgbMax));
                        }
                        // get filter voxel
                        int filterType = volumeFilterModel.getFilterType();
                        // The filter type is read from the model for every voxel; type 0 colors by
                        // alpha alone, type 1 maps each channel through its own table, and any
                        // other value returns after the voxels already written.
                        if (filterType == 0) {
                            // just use alpha value
                            dstVoxelArray[0] = colorTable[alpha & 0xff][0];
                            // Type 0 takes red, green and blue from the color map's row for the
                            // alpha value and opacity from the alpha table, so the source colors
                            // reach the output only through alpha.
                            dstVoxelArray[1] = colorTable[alpha & 0xff][1];
                            dstVoxelArray[2] = colorTable[alpha & 0xff][2];
                            dstVoxelArray[3] = alphaTable[alpha & 0xff];
                        } else if (filterType == 1) {
                            // build rgba values from red, green, blue and alpha channels
                            if (redColorOn) {
                                // A channel that is switched off writes 0 for that component,
                                // while alpha still comes from the alpha table.
                                dstVoxelArray[0] = redTable[red & 0xff];
                            } else {
                                // black
                                dstVoxelArray[0] = 0;
                            }
                            if (greenColorOn) {
                                dstVoxelArray[1] = greenTable[green & 0xff];
                            } else {
                                // black
                                dstVoxelArray[1] = 0;
                            }
                            if (blueColorOn) {
                                dstVoxelArray[2] = blueTable[blue & 0xff];
                            } else {
                                // black
                                dstVoxelArray[2] = 0;
                            }
                            dstVoxelArray[3] = alphaTable[alpha & 0xff];
                        } else {
                            System.out.println("ERROR: VoldVolumeFile: filter: unknown filterType = " + filterType);
                            return;
                        }
                        // write raw filter
                        dstVolumeFile.write(dstVoxelArray);
                        ++p.z;
                    }
                    ++p.y;
                }
                ++p.x;
                // update progress
                ProgressBarUtility.setProgress(x);
                System.out.println("STATUS: VoldVolumeFile: filter: Progress: " + x + " / " + (srcWidth - 1));
            }
            ProgressBarUtility.stopProgress();             
            System.out.println("STATUS: VoldVolumeFile: filter: Done.");
        } catch (IOException e) {
            System.err.println("ERROR: VoldVolumeFile: filter: failed: " + e);
            // An I/O error ends the process with status 1, so the two close calls below are
            // reached only after a complete pass.
            System.exit(1);
        }
        // close source volume file
        try {
            srcVolumeFile.close();
        } catch (IOException e) {
            System.err.println("ERROR: VoldVolumeFile: filter: closing file " + srcFileName);
            System.exit(1);
        }
        // close output filter file
        try {
            dstVolumeFile.close();
        } catch (IOException e) {
            System.err.println("ERROR: VoldVolumeFile: filter: closing file " + outDataFileName);
            System.exit(1);
        }
    }

    // count voxels above the color thresholds and sum their intensities
    public NearCountModel computeNearCount(VolumeFilterModel volumeFilterModel) {
        // error checking
        if (volumeFilterModel == null) {
            // Counts how many voxels exceed the red, green and blue thresholds singly and in
            // pairs, and sums their intensities, in one full-resolution pass over the attributes'
            // data file. A null model is rejected before any file is opened.
            throw new IllegalArgumentException("ERROR: VoldVolumeFile: computNearCount: volumeFilterModel is null");
        }
        // get source info 
        int srcWidth = volumeAttributes.getWidth(); // width x
        int srcHeight = volumeAttributes.getHeight(); // height y
        int srcDepth = volumeAttributes.getDepth(); // depth z
        // numVoxels is the full source count, not the reduced one, since every voxel is visited.
        int numVoxels = srcWidth * srcHeight * srcDepth;
        int srcNumFields = volumeAttributes.getNumFields();
        int srcFieldType = volumeAttributes.getFieldType();
        float srcMinVal = volumeAttributes.getMinVal();
        float srcMaxVal = volumeAttributes.getMaxVal();
        int srcBytesPerField = volumeAttributes.getBytesPerField();
        int srcByteOrder = volumeAttributes.getByteOrder();
        // open the source volume file
        String srcFileName = volumeAttributes.getDataFileName();
        FileIO srcVolumeFile = new FileIO(srcFileName);
        // Bytes are read straight from the FileIO's InputStream here rather than through
        // FileIO.read as in filter().
        InputStream srcStream = srcVolumeFile.getInputStream();
        // skip to start of volume data
        try {
            srcStream.skip(volumeAttributes.getSkipBytes());
        } catch (IOException e) {
            System.out.println("ERROR: VoldVolumeFile: computNearCount: skipping bytes: " + e);
            System.exit(1);
        }
        // get volume or depth filter parameters
        boolean redNearCountOn = volumeFilterModel.getRedNearCountOn();
        boolean greenNearCountOn = volumeFilterModel.getGreenNearCountOn();
        boolean blueNearCountOn = volumeFilterModel.getBlueNearCountOn();
        boolean redGreenNearCountOn = volumeFilterModel.getRedGreenNearCountOn();
        boolean redBlueNearCountOn = volumeFilterModel.getRedBlueNearCountOn();
        boolean greenBlueNearCountOn = volumeFilterModel.getGreenBlueNearCountOn();
        // thresholds are only taken from the model for filter type 2
        int redThreshold = 0;
        int greenThreshold = 0;
        int blueThreshold = 0;
        int filterType = volumeFilterModel.getFilterType();
        // Thresholds are fractions scaled by 255 and truncated: 0.5 gives 127, so a channel counts
        // only from 128 upward. With any other filter type all three stay 0 and any nonzero
        // channel counts.
        if (filterType == 2) {
            redThreshold = (int)(255*volumeFilterModel.getRedThreshold());
            greenThreshold = (int)(255*volumeFilterModel.getGreenThreshold());
            blueThreshold = (int)(255*volumeFilterModel.getBlueThreshold());
            System.out.println("DEBUG: VoldVolumeFile: computNearCount: rgbThreshold: (" + redThreshold + "," + greenThreshold + "," + blueThreshold + ")");
            // These byte casts only feed the second debug line, which shows the thresholds as
            // signed bytes; a fraction of 0.6 gives 153, printed as -103.
            byte v0 = (byte)(255*volumeFilterModel.getRedThreshold());
            byte v1 = (byte)(255*volumeFilterModel.getGreenThreshold());
            byte v2 = (byte)(255*volumeFilterModel.getBlueThreshold());
            System.out.println("DEBUG: VoldVolumeFile: computNearCount: rgbThreshold: (" + v0 + "," + v1 + "," + v2 + ")");
        }
        // initialize counters
        int redCount = 0;
        // Each count and sum belongs to one condition below; a voxel meeting a pair condition also
        // meets both single ones, so it can add to several counters at once.
        int greenCount = 0;
        int blueCount = 0;
        int redGreenCount = 0;
        int redBlueCount = 0;
        int greenBlueCount = 0;
        // voxels above any threshold
        int totalCount = 0;
        // intensity (alpha) contribution
        float redSum = 0.0f;
        // Sums add the voxel's intensity, alpha divided by 255, for each condition it meets.
        float greenSum = 0.0f;
        float blueSum = 0.0f;
        float redGreenSum = 0.0f;
        float redBlueSum = 0.0f;
        float greenBlueSum = 0.0f;
        float totalSum = 0.0f;
        // get source field index
        PointListModel redPointListModel = volumeFilterModel.getRedListModel();
        PointListModel greenPointListModel = volumeFilterModel.getGreenListModel();
        PointListModel bluePointListModel = volumeFilterModel.getBlueListModel();
        PointListModel alphaPointListModel = volumeFilterModel.getAlphaListModel();
        int redSrcIndex = redPointListModel.getSourceIndex();
        int greenSrcIndex = greenPointListModel.getSourceIndex();
        int blueSrcIndex = bluePointListModel.getSourceIndex();
        int alphaSrcIndex = alphaPointListModel.getSourceIndex();
        // error checking
        if (redSrcIndex >= srcNumFields) { 
            // The index checks match filter(); a failure returns null instead of a model, so
            // callers must allow for a missing result.
            System.out.println("ERROR: VoldVolumeFile: computNearCount: writing: redSrcIndex >= srcNumFields");
            return null; 
        }
        if (greenSrcIndex >= srcNumFields) { 
            System.out.println("ERROR: VoldVolumeFile: computNearCount: writing: greenSrcIndex >= srcNumFields");
            return null; 
        }
        if (blueSrcIndex >= srcNumFields) {
            System.out.println("ERROR: VoldVolumeFile: computNearCount: writing: blueSrcIndex >= srcNumFields");
            return null; 
        }
        if (alphaSrcIndex > srcNumFields) { 
            System.out.println("ERROR: VoldVolumeFile: computNearCount: writing: alphaSrcIndex > srcNumFields");
            return null; 
        }
        // compute actual min max (4-byte types start inverted and are updated while reading)
        float minVal = srcMaxVal;
        // For field types 0 and 1 the reported range is the attribute range; for types 2 and 3 it
        // starts inverted, so the values read move it to the observed extremes. With attribute
        // range 0 to 100 and values 20 and 40, minVal falls from 100 to 20 and maxVal rises from 0
        // to 40.
        float maxVal = srcMinVal;
        if (srcFieldType == 0) {
            minVal = srcMinVal;
            maxVal = srcMaxVal;
        } else if (srcFieldType == 1) {
            minVal = srcMinVal;
            maxVal = srcMaxVal;
        } else if (srcFieldType != 2 && srcFieldType != 3) {
            // cannot handle type, skip band
            System.out.println("ERROR: VoldVolumeFile: computeNearCount: unknown srcFieldType: " + srcFieldType);
            // Any other field type returns null before the progress bar is started.
            return null;                        
        }
        // read volume slices along x, and apply filter to each voxel
        System.out.println("STATUS: VoldVolumeFile: computNearCount: Working...");
        ProgressBarUtility.startProgress("Working...", 0, srcWidth);
        try {
            byte[] srcVoxelArray = new byte[srcNumFields];
            byte[] srcFieldArray = new byte[srcBytesPerField];
            for (int x = 0; x < srcWidth; ++x) {
                for (int y = 0; y < srcHeight; ++y) {
                    for (int z = 0; z < srcDepth; ++z) {
                        // read next voxel
                        for (int f = 0; f < srcNumFields; f++) {
                            // Field types 0 and 1 keep one byte per field, the first or the last
                            // stored byte depending on byte order.
                            if (srcFieldType == 0) {
                                srcStream.read(srcFieldArray, 0, srcBytesPerField);
                                if (srcByteOrder == 0) {
                                    // lsb order (first byte stored first)
                                    srcVoxelArray[f] = srcFieldArray[0];
                                } else {
                                    // msb order (last byte stored first)
                                    srcVoxelArray[f] = srcFieldArray[srcBytesPerField - 1];
                                }
                            } else if (srcFieldType == 1) {
                                srcStream.read(srcFieldArray, 0, srcBytesPerField);
                                if (srcByteOrder == 0) {
                                    // lsb order (first byte stored first)
                                    srcVoxelArray[f] = (byte)(srcFieldArray[0]<<1>>>1);
                                } else {
                                    // msb order (last byte stored first)
                                    srcVoxelArray[f] = (byte)(srcFieldArray[srcBytesPerField - 1]<<1>>>1);
                                }
                            } else if (srcFieldType == 2) {
                                if (srcBytesPerField != 4) {
                                    System.out.println("ERROR: VoldVolumeFile: read: srcBytesPerField != 4: " + srcBytesPerField);
                                    return null;
                                }
                                int vint;
                                if (srcByteOrder == 0) {
                                    // lsb order (first byte stored first)
                                    srcStream.read(srcFieldArray, 0, srcBytesPerField);
                                    // Byte order 0 treats srcFieldArray[0] as most significant and
                                    // the other order srcFieldArray[3]; bytes {0x00, 0x00, 0x01,
                                    // 0x00} give 256 with order 0 and 65536 otherwise.
                                    vint = ( srcFieldArray[0]<<24 | (srcFieldArray[1]<<24)>>>8 | (srcFieldArray[2]<<24)>>>16 | (srcFieldArray[3]<<24)>>>24);
                                } else {
                                    // msb order (last byte stored first)
                                    srcStream.read(srcFieldArray, 0, srcBytesPerField);
                                    vint = ( srcFieldArray[3]<<24 | (srcFieldArray[2]<<24)>>>8 | (srcFieldArray[1]<<24)>>>16 | (srcFieldArray[0]<<24)>>>24);
                                }
                                // The integer is scaled from the attribute range to 0..255 without
                                // the 0.5 added for floats, so the cast truncates.
                                srcVoxelArray[f] = (byte)(255*(vint - srcMinVal) / (srcMaxVal - srcMinVal));
                                // update min max
                                if (vint > maxVal) maxVal = vint;
                                if (vint < minVal) minVal = vint;
                            } else if (srcFieldType == 3) {
                                // 4-byte float field
                                int vint;
                                float vval;
                                if (srcBytesPerField != 4) {
                                    System.out.println("ERROR: VoldVolumeFile: read: srcBytesPerField != 4: " + srcBytesPerField);
                                    return null;
                                }
                                if (srcByteOrder == 0) {
                                    // lsb order (first byte stored first)
                                    srcStream.read(srcFieldArray, 0, srcBytesPerField);
                                    // Float bits follow the same byte order rule as the integer
                                    // case before Float.intBitsToFloat.
                                    vint = ( srcFieldArray[0]<<24 | (srcFieldArray[1]<<24)>>>8 | (srcFieldArray[2]<<24)>>>16 | (srcFieldArray[3]<<24)>>>24);
                                    vval = Float.intBitsToFloat(vint);
                                } else {
                                    // msb order (last byte stored first)
                                    srcStream.read(srcFieldArray, 0, srcBytesPerField);
                                    vint = ( srcFieldArray[3]<<24 | (srcFieldArray[2]<<24)>>>8 | (srcFieldArray[1]<<24)>>>16 | (srcFieldArray[0]<<24)>>>24);
                                    vval = Float.intBitsToFloat(vint);
                                }
                                srcVoxelArray[f] = (byte)(255*(vval - srcMinVal) / (srcMaxVal - srcMinVal) + 0.5f);
                                // update min max
                                if (vval > maxVal) maxVal = vval;
                                if (vval < minVal) minVal = vval;
                            } else {
                                // cannot handle type, skip band
                                System.out.println("ERROR: VoldVolumeFile: read: unknown srcFieldType: " + srcFieldType);
                                return null;
                            }
                        }
                        // get red, green, blue and alpha value 
                        byte red = srcVoxelArray[redSrcIndex];
                        byte green = srcVoxelArray[greenSrcIndex];
                        byte blue = srcVoxelArray[blueSrcIndex];
                        // alpha source index equal to the field count means no alpha field
                        byte alpha = alphaSrcIndex < srcNumFields ? srcVoxelArray[alphaSrcIndex] : 0;
                        // if computeIntensity is true, override existing alpha
                        if (volumeFilterModel.getComputeIntensity()) {
                            // Alpha is replaced only when the model asks for intensity; unlike
                            // filter(), a missing alpha field is not replaced on its own and
                            // leaves alpha at 0.
                            alpha = VolumeFile.computeIntensity(red,green,blue);
                        }
                        // Alpha 127, for example, adds 127 / 255, about 0.498, to each sum whose
                        // condition the voxel meets.
                        float intensity = ((alpha&0xff))/255.0f;
                        // Prints once per voxel when DEBUG is on, which multiplies output by the
                        // full voxel count.
                        if (MainData.DEBUG) {
                            System.out.println("VoldVolumeFile: computeNearCount: intensity = " + intensity);
                        }
                        // red
                        boolean write = false;
                        // Comparisons are strict, so a channel equal to its threshold does not
                        // count.
                        if ((red&0xff) > redThreshold) {
                            write = true;
                            ++redCount;
                            redSum += intensity;
                        }
                        // green
                        if ((green&0xff) > greenThreshold) {
                            write = true;
                            ++greenCount;
                            greenSum += intensity;
                        }
                        // blue
                        if ((blue&0xff) > blueThreshold) {
                            write = true;
                            ++blueCount;
                            blueSum += intensity;
                        }
                        // red & green
                        if ((red&0xff) > redThreshold && (green&0xff) > greenThreshold) {
                            write = true;
                            ++redGreenCount;
                            redGreenSum += intensity;
                        }
                        // red & blue
                        if ((red&0xff) > redThreshold && (blue&0xff) > blueThreshold) {
                            write = true;
                            ++redBlueCount;
                            redBlueSum += intensity;
                        }
                        // green & blue
                        if ((green&0xff) > greenThreshold && (blue&0xff) > blueThreshold) {
                            write = true;
                            ++greenBlueCount;
                            greenBlueSum += intensity;
                        }
                        // total
                        if (write) {
                            // totalCount counts a voxel once when any channel passes, however many
                            // counters it added to; only the single-channel tests decide it, since
                            // each pair test implies two of them.
                            ++totalCount;
                            totalSum += intensity;
                        }
                    }
                }
                // update progress
                ProgressBarUtility.setProgress(x);
                System.out.println("STATUS: VoldVolumeFile: computNearCount: Progress: " + x + " / " + (srcWidth - 1));
            }
            ProgressBarUtility.stopProgress();             
            System.out.println("STATUS: VoldVolumeFile: computNearCount: Done.");
            // close source file
            srcStream.close();
            // create return model
            NearCountModel nearCountModel = new NearCountModel();
            // set num voxels
            nearCountModel.setNumVoxel(numVoxels);
            // set counts
            nearCountModel.redCount = redCount;
            nearCountModel.greenCount = greenCount;
            nearCountModel.blueCount = blueCount;
            nearCountModel.redGreenCount = redGreenCount;
            nearCountModel.redBlueCount = redBlueCount;
            nearCountModel.greenBlueCount = greenBlueCount;
            // set sums (alpha contribution)
            nearCountModel.redSum = redSum;
            nearCountModel.greenSum = greenSum;
            nearCountModel.blueSum = blueSum;
            nearCountModel.redGreenSum = redGreenSum;
            nearCountModel.redBlueSum = redBlueSum;
            nearCountModel.greenBlueSum = greenBlueSum;
            // score
            nearCountModel.totalSum = totalSum;
            // set threshold
            nearCountModel.redThreshold = volumeFilterModel.getRedThreshold();
            // The thresholds stored are the model's unscaled fractions, not the 0..255 values
            // compared above.
            nearCountModel.greenThreshold = volumeFilterModel.getGreenThreshold();
            nearCountModel.blueThreshold = volumeFilterModel.getBlueThreshold();
            // set min max
            nearCountModel.minVal = minVal;
            // These are the attribute range for field types 0 and 1 and the observed range for
            // types 2 and 3.
            nearCountModel.maxVal = maxVal;
            // finished
            return nearCountModel;
        } catch (IOException e) {
            // A read failure ends the process with status 1.
            System.err.println("ERROR: VoldVolumeFile: computNearCount: failed: " + e);
            System.exit(1);

            // close source file
            try {
                srcStream.close();
            } catch (IOException e1) {
                System.err.println("ERROR: VoldVolumeFile: computNearCount: closing file " + srcFileName);
                System.exit(1);
            }
            return null;
        }
    }

    // write reduced data to file
    @Override
    public void write(String outFileName) throws IllegalArgumentException {
        // set attr file name
        volumeAttributes.setFileName(outFileName);
        // set attr skip bytes
        volumeAttributes.setSkipBytes(29);
        // write volume file header 
        volumeAttributes.write();
        // open volume file
        String dataFileName = volumeAttributes.getDataFileName();
        // Writes reduceVoxelData, or filterVoxelData when filtering is on, behind a "VOLD" prefix;
        // the attributes' file name and 29-byte skip count are set and their header written before
        // the data file name is fetched here.
        if (MainData.DEBUG) {
            System.out.println("DEBUG: VoldVolumeFile: write: dataFileName: \"" + dataFileName + "\"");
        }
        // get reduced resolution
        int width = reduceRes.x;
        int height = reduceRes.y;
        int depth = reduceRes.z;
        // Physical sizes are reduced voxel counts times the attribute spacing; 64 voxels at
        // spacing 0.5 give 32.0.
        float sizeX = width * volumeAttributes.getSpacingX(); 
        float sizeY = height * volumeAttributes.getSpacingY();
        float sizeZ = depth * volumeAttributes.getSpacingZ();
        // get number of volume fields
        int numFields = volumeAttributes.getNumFields();
        // open file
        FileIO volumeFile = new FileIO(dataFileName);
        try {
            // The prefix matches filter()'s: "VOLD\n", three ints and three floats, the span the
            // skip count of 29 covers if each int and float takes 4 bytes.
            volumeFile.writeBytes("VOLD\n");
            volumeFile.writeInt(width);
            volumeFile.writeInt(height);
            volumeFile.writeInt(depth);
            volumeFile.writeFloat(sizeX);
            volumeFile.writeFloat(sizeY);
            volumeFile.writeFloat(sizeZ);
            if (MainData.DEBUG) {
                System.out.println("DEBUG: VoldVolumeFile: write: res: " + width + " x " + height + " x " + depth);
            }
        } catch (IOException e) {
            System.out.println("ERROR: VoldVolumeFile: write: writing: " + e);
            System.exit(1);
        }
        // check if we are writing a filter volume
        boolean filterEnabled = ((VolumeFilterModel)this.volumeDataModel).getFilterEnabled();
        // The cast requires volumeDataModel to be a VolumeFilterModel, otherwise a
        // ClassCastException is thrown after the prefix is written. With filtering on, each output
        // voxel is four RGBA bytes from filterVoxelData instead of numFields bytes from
        // reduceVoxelData.
        if (filterEnabled) {
            numFields = 4;
        }
        // compute strides
        try {
            // The flat index follows the same x, y, z, field layout that read() fills, with
            // numFields as the per-voxel width; with filtering on that width is 4.
            int a1 = reduceRes.y * reduceRes.z * numFields;
            int a2 = reduceRes.z * numFields;
            byte[] outVoxelArray = new byte[numFields];
            // Voxels go out x outermost and z innermost, the order read() consumes them.
            for (int px = 0; px < width; ++px) {
                int n1 = px * a1;
                for (int py = 0; py < height; ++py) {
                    int n2 = n1 + py * a2;
                    for (int pz = 0; pz < depth; ++pz) {
                        int n = n2 + pz * numFields;
                        if (filterEnabled) {
                            // outVoxelArray is refilled for every voxel and written whole, so its
                            // length numFields sets the bytes per output voxel.
                            this.filterVoxelData.getRGBAVoxel(n, outVoxelArray);
                        } else {
                            this.reduceVoxelData.getVoxel(n, outVoxelArray);
                        }
                        // write reduced voxel data
                        volumeFile.write(outVoxelArray);
                    }
                }
            }
        } catch (IOException e) {
            System.err.println("ERROR: VoldVolumeFile: write: file " + dataFileName);
            // A write failure ends the process with status 1, as does a close failure below.
            System.exit(1);
        }
        // close volume file
        try {
            volumeFile.close();
        } catch (IOException e) {
            System.err.println("ERROR: VoldVolumeFile: write: closing file " + dataFileName);
            System.exit(1);
        }
    }

    // start up here for testing
    public static void main(String[] argv) {
        // Runs a standalone check of the midpoint intensity formula used by filter() and prints
        // the result without touching any volume file.
        System.out.println("----------------------------------------");
        System.out.println("TEST: VoldVolumeFile: Starting...");
        MainData.DEBUG = true;
        // Red 255, green 128 and blue 0 give rgbMin 0 and rgbMax 255.
        byte v0 = (byte)255;
        byte v1 = (byte)128;
        byte v2 = (byte)0;
        byte v3 = (byte)0;
        // compute intensity
        int rgbMin = (v0&0xff);
        if ((v1&0xff) < rgbMin) rgbMin = (v1&0xff);
        if ((v2&0xff) < rgbMin) rgbMin = (v2&0xff);
        int rgbMax = (v0&0xff);
        if ((v1&0xff) > rgbMax) rgbMax = (v1&0xff);
        if ((v2&0xff) > rgbMax) rgbMax = (v2&0xff);
        // 0.5 * 255 = 127.5 truncates to byte 127, which is still positive, so the signed and
        // unsigned readings agree.
        byte alpha = (byte)(0.5f*(rgbMin+rgbMax));
        // 127 / 255 gives about 0.498.
        float intensity = ((alpha&0xff))/255.0f;
        System.out.println("alphaByte = " + alpha);
        System.out.println("alphaByte (float) = " + (float)alpha);
        System.out.println("intensity = " + intensity);
        System.out.println("TEST: VoldVolumeFile: Completed!");
        System.out.println("----------------------------------------");
        // Ends the process with status 0 once the check has printed.
        System.exit(0);
    }

}
