/*
 * Reads a binary volume whose layout (size, field count and type, byte order, value range, header
 * bytes to skip) comes from a HeaderVolumeAttributes, and turns each field into one byte scaled
 * into 0..255. read() samples the file with sourceStride and stores the sampled voxels in
 * reduceVoxelData. filter() streams every voxel through colour tables into a new RGBA volume with
 * its own header file. computeNearCount() counts voxels whose channels pass thresholds, and
 * write() saves whatever reduceVoxelData or filterVoxelData holds, so it follows read(). All of
 * them share volumeAttributes, which a constructor sets before initialize() copies its dimensions
 * into sourceRes.
 */
package vis.view.volumeio;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import vis.util.swing.ProgressBarUtility;
import vis.util.tools.FileIO;
import vis.util.vecmath.Tup3i;
import vis.view.base.MainData;
import vis.view.base.SettingsModel;
import vis.view.filter.MyInterpolatedColorMap;
import vis.view.volume.NearCountModel;
import vis.view.volume.PointListModel;
import vis.view.volume.VolumeDataModel;
import vis.view.volume.VolumeFilterModel;

/** Class to read Volume Data from a binary data files 
 *  in a HeaderVolumeFile format
 */
public class HeaderVolumeFile extends VolumeFile
{
  //----------------------------------------
  // Constructor or Creator or Initializer
  //----------------------------------------

  /** Package-private default constructor. */
  HeaderVolumeFile() throws Exception
  {
    // initialize() reads volumeAttributes, so the attributes are assigned before it is called.
    volumeAttributes = new HeaderVolumeAttributes();
    initialize();
  }

  /**
   *  Creates a new <CODE>HeaderVolumeFile</CODE> instance.
   */
  public HeaderVolumeFile(VolumeDataModel volumeDataModel)
  throws IllegalArgumentException, FileNotFoundException
  {
    super (volumeDataModel);

    //----------------------------------------------------------
    // Now create the attributes from the URL filename.
    //----------------------------------------------------------
    try {
      // The data file name is cut back to its last path segment and placed under the model's
      // remote data directory. Example: "local/vol.raw" with directory "data/" gives
      // "data/vol.raw". That name is then stored in the model.
      volumeAttributes = new HeaderVolumeAttributes(volumeDataModel);
      String outFileName = volumeAttributes.getDataFileName();
      // With no '/' in the name, lastIndexOf gives -1, substring(0) keeps the whole name, and the
      // directory is simply prefixed.
      int i = outFileName.lastIndexOf('/');
      String volumeFilename = volumeDataModel.getRemoteDataDirectory()
                            + outFileName.substring(i+1);
      volumeDataModel.setRemoteFileName(volumeFilename);
    } catch (IllegalArgumentException e) {
      // On failure the error is reported and passed on to the caller.
      System.out.println("ERROR: HeaderVolumeFile: creating HeaderVolumeAttributes" + e);
      // The IllegalArgumentException is rethrown as the declared FileNotFoundException, so callers
      // handle one checked failure for a bad attributes file.
      throw new FileNotFoundException("ERROR: HeaderVolumeFile: creating HeaderVolumeAttributes\n" + e);
    }

    // A failure in initialize() is only printed here. The object is still returned, with sourceRes
    // and the stride holding whatever was set before the failure.
    try {
      initialize();
    } catch (IllegalArgumentException e) {
      System.out.println("ERROR: HeaderVolumeFile: initializing" + e);
    }
  }

  /**
   *  Create a new <CODE>HeaderVolumeFile</CODE> instance.
   */
  public HeaderVolumeFile(HeaderVolumeAttributes volumeAttributes)
  throws IllegalArgumentException, Exception
  {
    // A null argument is rejected at once, because initialize() needs the attributes.
    if (volumeAttributes == null) {
      throw new IllegalArgumentException(
        "ERROR: HeaderVolumeFile: volumeAttributes is null");
    }

    // The caller's attributes object is kept by reference, so later changes made through either
    // side are shared.
    this.volumeAttributes = volumeAttributes;
    initialize();
  }

  //----------------------------------------
  // Private Methods
  //----------------------------------------

  /** Initialize HeaderVolumeFile. */
  private void initialize()
  {
    // Set resolution 
    sourceRes.x = volumeAttributes.getWidth();
    // sourceRes maps x to width, y to height and z to depth. read() and write() use this axis
    // order in their loop nesting.
    sourceRes.y = volumeAttributes.getHeight();
    sourceRes.z = volumeAttributes.getDepth();

    // Calculate stride.
    calculateStride();
  }

  //----------------------------------------
  // Protected Methods
  //----------------------------------------

  protected void finalize()
  {
  }

  //----------------------------------------
  // Read, Filter, Compute, Write Methods.
  //----------------------------------------
  public void read()
  {
    // Get the volume dimensions.
    int depth = volumeAttributes.getDepth();
    int height = volumeAttributes.getHeight();
    int width = volumeAttributes.getWidth();

    // Get the source volume type.
    int srcNumFields = volumeAttributes.getNumFields();
    // Field type 0 and type 1 each yield one stored byte per field. Type 2 is a 4-byte int and
    // type 3 is a 4-byte float, both rescaled by the min and max values. Any other code stops the
    // read.
    int srcFieldType = volumeAttributes.getFieldType();
    float srcMinVal = volumeAttributes.getMinVal();
    float srcMaxVal = volumeAttributes.getMaxVal();
    int srcBytesPerField = volumeAttributes.getBytesPerField();
    // Bytes per voxel is read separately so it can be checked against fields times bytes per field
    // before any skip arithmetic uses it.
    int srcBytesPerVoxel = volumeAttributes.getBytesPerVoxel();

    // Get the byte order.
    int byteOrder = volumeAttributes.getByteOrder();

    if (MainData.DEBUG) {
    System.out.println(
      "DEBUG: HeaderVolumeFile: read: volumeAttributes: " + volumeAttributes);
    }

    // The stride skips below move through the file in whole voxels of srcBytesPerVoxel bytes. If
    // this product did not match, every skip would land off a voxel boundary. Example: 3 fields of
    // 4 bytes must give 12 bytes per voxel.
    if (srcBytesPerVoxel != (srcNumFields*srcBytesPerField)) {
      System.out.println("ERROR: HeaderVolumeFile: read: bytesPerVoxel: "
         + srcBytesPerVoxel + " != " + (srcNumFields*srcBytesPerField));
      return;
    }

    //-----------------------
    // Set the file stream
    //-----------------------
    String dataFileName = volumeAttributes.getDataFileName();
    if (MainData.DEBUG) {
    System.out.println(
      "DEBUG: HeaderVolumeFile: read: dataFileName: \"" + dataFileName + "\"");
    }
    // The data file is opened from the name in the attributes. Any header before the voxels is
    // then skipped by the attributes' skip count, and a failure there ends the whole process.
    FileIO volumeFile = new FileIO(dataFileName);
    try {
      volumeFile.skip(volumeAttributes.getSkipBytes());
    } catch (IOException ioe) {
      System.out.println("ERROR: HeaderVolumeFile: read: skipping bytes: "+ioe);
      System.exit(1);
    }

    try {
      // Get the source stride.
      int zStride = sourceStride.z;
      int yStride = sourceStride.y;
      // These are source-voxel steps per axis. A stride of 1 reads every voxel, and a stride of 2
      // reads every second one.
      int xStride = sourceStride.x;

      //------------------------------------------
      // Allocate field array for all fields and
      // for the field type, respectively.
      //------------------------------------------
      byte[] fields = new byte[srcNumFields];
      // fields holds one decoded byte per field of the current voxel. field is a scratch buffer
      // for the raw bytes of a single field and is reused for every field read.
      byte[] field = new byte[srcBytesPerField];

      //-----------------------
      // Read in the data
      //-----------------------
      System.out.println("STATUS: HeaderVolumeFile: read: Working...");
      // The progress bar spans 0..width in source x units and is advanced once per finished x
      // slab.
      ProgressBarUtility.startProgress("Working...", 0, width);

      //---------------------------------
      // Calculate the offsets per step
      // in the reduced voxel data.
      //---------------------------------
      Tup3i reduceRes = reduceVoxelData.getRes();
      // The offsets lay out reduced data x-major with z fastest and srcNumFields bytes per voxel.
      // Example: reduceRes (8,8,8) with 2 fields gives plusX 128, plusY 16 and plusZ 2. Voxel
      // (1,2,3) then starts at 128+32+6 = 166.
      int plusX = reduceRes.y * reduceRes.z * srcNumFields;
      int plusY = reduceRes.z * srcNumFields;
      int plusZ = srcNumFields;

      // Read voxel data based on the source stride. 
      int x2 = 0;
      // x1 walks the source in stride steps while x2 counts reduced positions one at a time.
      // Example: width 10 and xStride 2 read x1 = 0,2,4,6,8 into x2 = 0..4. The y and z loops pair
      // their indices the same way.
      for (int x1=0; x1<width; x1+=xStride, x2++) {
        int offsetX = x2 * plusX;
        int y2 = 0;
        for (int y1=0; y1<height; y1+=yStride, y2++) {
          int offsetXY = offsetX + y2 * plusY;
          int z2 = 0;
          for (int z1=0; z1<depth; z1+=zStride, z2++) {
            int offsetXYZ = offsetXY + z2 * plusZ;
            for (int field_index=0; field_index<srcNumFields; field_index++) {

              //--------------------------------------
              // Get the next field in the voxel
              //--------------------------------------
              if (srcFieldType==0) {
                volumeFile.read(field, 0, srcBytesPerField);
                if (byteOrder == 0) {
                  fields[field_index] = field[0];
                } else {
                  fields[field_index] = field[srcBytesPerField-1];
                }
              } else if (srcFieldType == 1) {
                volumeFile.read(field, 0, srcBytesPerField);
                if (byteOrder == 0) {
                  fields[field_index] = (byte) (field[0] << 1 >>> 1);
                } else {
                  fields[field_index] = 
                      (byte) (field[srcBytesPerField-1] << 1 >>> 1);
                }
              } else if (srcFieldType == 2) {

                // Int fields must be 4 bytes.
                if (srcBytesPerField != 4) {
                  System.out.println(
                      "ERROR: HeaderVolumeFile: read: bytesPerField != 4: "
                      + srcBytesPerField);
                  // A type 2 field of any size other than 4 ends the read here, so no further
                  // voxels are stored.
                  return;
                }

                int intEdata = 0;
                // byteOrder 0 = most significant byte first.
                if (byteOrder==0) {
                  volumeFile.read(field, 0, srcBytesPerField);
                  // The int is assembled most significant byte first. field[0] keeps its sign, and
                  // each of the other bytes is masked to 0..255 by the <<24 >>>24 pair, so byte -1
                  // contributes 255. Example: bytes 01 02 03 04 give 0x01020304 = 16909060.
                  intEdata = (field[0]<<24)| 
                    (((field[1]<<24)>>>24)<<16)|
                    (((field[2]<<24)>>>24)<<8)|
                    ((field[3]<<24)>>>24);

                } else {
                  volumeFile.read(field, 0, srcBytesPerField);
                  // The same assembly with the byte order reversed: field[3] is most significant
                  // and field[0] least.
                  intEdata = (field[3]<<24)| 
                    (((field[2]<<24)>>>24)<<16)|
                    (((field[1]<<24)>>>24)<<8)|
                    ((field[0]<<24)>>>24);
                }
                // The value is mapped linearly from [min,max] to [0,255] and truncated. Example:
                // min 0, max 1000 and value 500 give 127.5, which is stored as 127. Results above
                // 127 wrap to negative bytes, which later code reads back unsigned with &0xFF.
                // Here the divisor is the range cast to int.
                fields[field_index] = (byte) 
                    (((intEdata-srcMinVal)*255.f)/(int)(srcMaxVal-srcMinVal));

              } else if (srcFieldType == 3) {

                // Float fields must be 4 bytes.
                if (srcBytesPerField != 4) {
                  System.out.println(
                      "ERROR: HeaderVolumeFile: read: bytesPerField != 4: "
                      + srcBytesPerField);
                  return;
                }

                float floatEdata = 0;

                if (byteOrder==0) {
                  volumeFile.read(field, 0, srcBytesPerField);
                  // The four bytes are assembled exactly as for an int, then reinterpreted as IEEE
                  // float bits rather than converted numerically.
                  floatEdata = Float.intBitsToFloat(
                     (field[0]<<24)|(((field[1]<<24)>>>24)<<16)|
                     (((field[2]<<24)>>>24)<<8)|((field[3]<<24)>>>24));

                } else {
                  volumeFile.read(field, 0, srcBytesPerField);
                  floatEdata = Float.intBitsToFloat(
                     (field[3]<<24)|(((field[2]<<24)>>>24)<<16)|
                     (((field[1]<<24)>>>24)<<8)|((field[0]<<24)>>>24));
                }
                // Adding 0.5 rounds to the nearest step instead of truncating. Example: min 0, max
                // 1 and value 0.5 give 127.5+0.5 = 128, stored as byte -128 and read unsigned as
                // 128.
                fields[field_index] = (byte) (((floatEdata-srcMinVal)*255.f)/
                                     (srcMaxVal-srcMinVal) + 0.5f);

              } else {
                System.out.println(
                    "ERROR: HeaderVolumeFile: read: unknown fieldType: "
                    + srcFieldType);
                // An unknown field type ends the read with the reduced data only partly filled.
                return;
              }
            }

            //------------------------------------------------------------
            // The stride is used to skip over the multi-dimensional
            // voxel indices. For example, if only half of the slices are
            // used, the first index will be 0, 2, 4, ...  However, 
            // the VolumeData array will be 0, 1, 2, ..., and the data 
            // is not copied directly because the data type may not be
            // byte and may need to be translated such as for int type 
            // volumes. 
            //---------------------------------------------------------
            reduceVoxelData.setVoxel(offsetXYZ, fields);
            // The file is x-major with z fastest, so after one voxel the (zStride-1) unread voxels
            // along z are skipped, or fewer at the end of the column. This only lines up if the
            // file's z extent equals depth and each voxel is exactly srcBytesPerVoxel bytes, which
            // the check above enforces.
            volumeFile.skip((long)Math.min(zStride-1, depth-z1-1)*srcBytesPerVoxel);
          }
          // Skips the (yStride-1) whole z-columns that stride leaves out, or fewer at the end of
          // the plane. Example: yStride 2, depth 16, 4 bytes per voxel skips 64 bytes.
          volumeFile.skip((long)Math.min(yStride-1, height-y1-1)*depth*srcBytesPerVoxel);
        }
        // Skips the (xStride-1) whole y-z planes of height*depth voxels between sampled x
        // positions. Example: xStride 2, a 16x16 plane and 4 bytes per voxel skip 1024 bytes.
        volumeFile.skip((xStride-1)*height*depth*srcBytesPerVoxel);

        // Progress is reported with the source index x1, so with a stride it advances in steps of
        // xStride.
        ProgressBarUtility.setProgress(x1);
        System.out.println(
          "STATUS: HeaderVolumeFile: read: Progress: "+x1+" / "+(width-1));
      }
      ProgressBarUtility.stopProgress();
      System.out.println("STATUS: HeaderVolumeFile: read: Done.");

    } catch (IOException ioe) {
      // Any I/O failure while reading ends the process with status 1 instead of returning partial
      // data.
      System.err.println(
       "ERROR: HeaderVolumeFile: read: failed: "+ioe);
      System.exit(1);
    }
    try {
      // The file is closed only after the full walk; a failure to close also ends the process.
      volumeFile.close();
    } catch (IOException ioe) {
      System.err.println(
          "ERROR: HeaderVolumeFile: read: closing file ");
      System.exit(1);
    }
  }

  //-----------------------------------------------------------------
  // This filter function is performed on the source data (no strides)
  //-----------------------------------------------------------------
  public void filter(VolumeFilterModel volumeFilterModel, String outFileName)
  {
    // A null filter model is rejected before any file is opened, because its tables and indices
    // drive every output voxel.
    if (volumeFilterModel == null) {
      throw new IllegalArgumentException(
        "ERROR: HeaderVolumeFile: filter: volumeFilterModel is null");
    }

    // Get the volume dimensions.
    int depth = volumeAttributes.getDepth();
    int height = volumeAttributes.getHeight();
    int width = volumeAttributes.getWidth();

    // Get the dx,dy,dz voxel dimensions.
    float dx = volumeAttributes.getSpacingX();
    float dy = volumeAttributes.getSpacingY();
    // The voxel spacing is copied unchanged into the output data header.
    float dz = volumeAttributes.getSpacingZ();

    // Get the source volume type.
    int srcNumFields = volumeAttributes.getNumFields();
    int srcFieldType = volumeAttributes.getFieldType();
    float srcMinVal = volumeAttributes.getMinVal();
    float srcMaxVal = volumeAttributes.getMaxVal();
    int srcBytesPerField = volumeAttributes.getBytesPerField();

    // Set endian order.
    int byteOrder = volumeAttributes.getByteOrder();

    // Set the destination number of fields.
    int outNumFields = 4;

    //-----------------------
    // Set the file streams
    //-----------------------
    String dataFileName = volumeAttributes.getDataFileName();
    FileIO volumeFile = new FileIO(dataFileName);
    // Unlike read(), this works on the raw InputStream, without strides, so every voxel is visited
    // at full resolution.
    InputStream inputStream = volumeFile.getInputStream();
    try {
      // The source header is skipped so the first read lands on the first voxel.
      inputStream.skip(volumeAttributes.getSkipBytes());
    } catch (IOException ioe) {
      System.out.println("ERROR: HeaderVolumeFile: filter: skipping bytes: "+ioe);
      System.exit(1);
    }

    //---------------------------------------
    // Create a new HeaderVolumeAttributes 
    // with the same size to write to.
    //---------------------------------------
    HeaderVolumeAttributes volumeAttributes2 =
        ((HeaderVolumeAttributes) volumeAttributes).copy2();

    // Change the volume type fields to RGBA unsigned byte.
    volumeAttributes2.setVoxelType(4);  // 4 = RGBA = 4 * 1 BU
    // Field type 0, range 0..255 and byteOrder 0 describe the unsigned RGBA bytes the loop writes,
    // so a later read() of the output would decode them unscaled.
    volumeAttributes2.setFieldType(0);
    volumeAttributes2.setMinVal(0.0f);
    volumeAttributes2.setMaxVal(255.0f);
    volumeAttributes2.setByteOrder(0);
    // 30 is the size of the data header written below: 6 bytes of "#VOLD\n", then 3 ints and 3
    // floats of 4 bytes each (6 + 24 = 30), so this value must match what the header lines write.
    volumeAttributes2.setSkipBytes(30);
    // The data file name is cleared before write() and read back afterwards, so the output data
    // path is whatever the attributes hold once the header file has been written.
    volumeAttributes2.setDataFileName(null);
    volumeAttributes2.setFileName(outFileName);
    volumeAttributes2.write();

    if (MainData.DEBUG) {
    System.out.println(
      "DEBUG: HeaderVolumeFile: filter: writing outFileName: " + outFileName);
    }

    String outDataFileName = volumeAttributes2.getDataFileName();

    if (MainData.DEBUG) {
    System.out.println("DEBUG: HeaderVolumeFile: filter: writing outDataFileName: "
       + outDataFileName);
    }

    // The output data file starts with the same 30-byte header layout that write() produces,
    // followed by width*height*depth RGBA voxels.
    FileIO outFile = new FileIO(outDataFileName);
    try  {
      outFile.writeBytes("#VOLD\n");
      outFile.writeInt(width);
      outFile.writeInt(height);
      outFile.writeInt(depth);
      outFile.writeFloat(dx);
      outFile.writeFloat(dy);
      outFile.writeFloat(dz);
      if (MainData.DEBUG) {
      System.out.println( "DEBUG: HeaderVolumeFile: filter: " +
        "size: " + width + " x " + height + " x " + depth);
      }
    } catch (IOException ioe) {
      System.out.println("ERROR: HeaderVolumeFile: filter: writing: "+ioe);
      System.exit(1);
    }

    //-----------------------------------
    // Get the red, green, blue color
    // switches.
    //-----------------------------------
    boolean redColorOn = volumeFilterModel.getRedColorOn();
    boolean greenColorOn = volumeFilterModel.getGreenColorOn();
    // The colour switches are used only by filter type 1; type 0 ignores them.
    boolean blueColorOn = volumeFilterModel.getBlueColorOn();
    volumeFilterModel.getAlphaColorOn();

    //--------------------------------
    // Get the colormap and colortable
    //--------------------------------
    PointListModel redListModel = volumeFilterModel.getRedListModel();
    PointListModel greenListModel = volumeFilterModel.getGreenListModel();
    PointListModel blueListModel = volumeFilterModel.getBlueListModel();
    PointListModel alphaListModel = volumeFilterModel.getAlphaListModel();
    // The interpolated colour map must be a MyInterpolatedColorMap, or the cast throws
    // ClassCastException.
    MyInterpolatedColorMap icm = (MyInterpolatedColorMap)
                                 volumeFilterModel.getInterpolatedColorMap();
    byte[] redcolortable = redListModel.getColorTable();
    byte[] greencolortable = greenListModel.getColorTable();
    byte[] bluecolortable = blueListModel.getColorTable();
    byte[] alphacolortable = alphaListModel.getColorTable();
    // The interpolated map's table is built before it is fetched; in mode 0 it is indexed first by
    // alpha and then by channel 0..2.
    icm.buildColorTable();

    byte[][] colortable = icm.getColorTable();

    //----------------------------------
    // Set the red, green, blue, alpha
    // source indices.
    //----------------------------------
    int redSrcIndex = redListModel.getSourceIndex();
    int greenSrcIndex = greenListModel.getSourceIndex();
    int blueSrcIndex = blueListModel.getSourceIndex();
    // Each source index picks which decoded field feeds that output channel.
    int alphaSrcIndex = alphaListModel.getSourceIndex();

    // Red, green and blue indices must name an existing field. Alpha may also equal srcNumFields,
    // which means no alpha field, so its test uses > instead of >=.
    if (redSrcIndex >= srcNumFields) {
      System.out.println(
        "ERROR: HeaderVolumeFile: filter: writing: redSrcIndex >= srcNumFields");
      return;
    }
    if (greenSrcIndex >= srcNumFields) {
      System.out.println(
        "ERROR: HeaderVolumeFile: filter: writing: greenSrcIndex >= srcNumFields");
      return;
    }
    if (blueSrcIndex >= srcNumFields) {
      System.out.println(
        "ERROR: HeaderVolumeFile: filter: writing: blueSrcIndex >= srcNumFields");
      return;
    }
    if (alphaSrcIndex > srcNumFields) {
      System.out.println(
        "ERROR: HeaderVolumeFile: filter: writing: alphaSrcIndex > srcNumFields");
      return;
    }

    //-----------------------
    // Read in the data
    //-----------------------
    System.out.println("STATUS: HeaderVolumeFile: filter: Working...");
    // Progress is advanced once per x slab, from 0 to width-1.
    ProgressBarUtility.startProgress("Working...", 0, width);
    try {
      //-------------------------
      // Create field arrays 
      //-------------------------
      byte[] fields = new byte[srcNumFields];
      byte[] field = new byte[srcBytesPerField];
      // out is refilled for each voxel and written as one 4-byte RGBA record.
      byte[] out = new byte[outNumFields];

      Tup3i index = new Tup3i(0,0,0);
      // Voxels are read and written in the same x, y, z order with z fastest, so output voxel n
      // corresponds to source voxel n.
      for (int x=0; x<width; x++, index.x++) {
        index.y = 0;
        for (int y=0; y<height; y++, index.y++) {
          index.z = 0;
          for (int z=0; z<depth; z++, index.z++) {
            for (int field_index=0; field_index<srcNumFields; field_index++) {

              //---------------------------
              // Get the next field type.  
              //---------------------------
              if (srcFieldType==0) {
                inputStream.read(field, 0, srcBytesPerField);
                if (byteOrder == 0) {
                  fields[field_index] = field[0];
                } else {
                  fields[field_index] = field[srcBytesPerField-1];
                }
              } else if (srcFieldType == 1) {
                inputStream.read(field, 0, srcBytesPerField);
                if (byteOrder == 0) {
                  fields[field_index] = (byte) (field[0] << 1 >>> 1);
                } else {
                  fields[field_index] = 
                      (byte) (field[srcBytesPerField-1] << 1 >>> 1);
                }
              } else if (srcFieldType == 2) {

                // Int fields must be 4 bytes.
                if (srcBytesPerField != 4) {
                  System.out.println(
                    "ERROR: HeaderVolumeFile: read: srcBytesPerField != 4: "
                    + srcBytesPerField);
                  return;
                }
                int intEdata = 0;
                // byteOrder 0 = most significant byte first.
                if (byteOrder==0) {
                  inputStream.read(field, 0, srcBytesPerField);
                  intEdata = (field[0]<<24)| 
                    (((field[1]<<24)>>>24)<<16)|
                    (((field[2]<<24)>>>24)<<8)|
                    ((field[3]<<24)>>>24);

                } else {
                  inputStream.read(field, 0, srcBytesPerField);
                  intEdata = (field[3]<<24)| 
                    (((field[2]<<24)>>>24)<<16)|
                    (((field[1]<<24)>>>24)<<8)|
                    ((field[0]<<24)>>>24);
                }
                // Here the divisor is the float range. Example: min 0, max 1000 and value 800 give
                // 204, stored as byte -52 and later read as 204.
                fields[field_index] = (byte) 
                    (((intEdata-srcMinVal)*255.f)/(srcMaxVal-srcMinVal));

              } else if (srcFieldType == 3) {

                // Float fields must be 4 bytes.
                if (srcBytesPerField != 4) {
                  System.out.println(
                    "ERROR: HeaderVolumeFile: read: srcBytesPerField != 4: "
                    + srcBytesPerField);
                  return;
                }

                float floatEdata = 0;
                if (byteOrder==0) {
                  inputStream.read(field, 0, srcBytesPerField);
                  floatEdata = Float.intBitsToFloat(
                    (field[0]<<24)|(((field[1]<<24)>>>24)<<16)|
                    (((field[2]<<24)>>>24)<<8)|((field[3]<<24)>>>24));

                } else {
                  inputStream.read(field, 0, srcBytesPerField);
                  floatEdata = Float.intBitsToFloat(
                    (field[3]<<24)|(((field[2]<<24)>>>24)<<16)|
                    (((field[1]<<24)>>>24)<<8)|((field[0]<<24)>>>24));
                }
                fields[field_index] = (byte) (((floatEdata-srcMinVal)*255.f)/
                                     (srcMaxVal-srcMinVal) + 0.5f);
              } else {
                System.out.println("ERROR: HeaderVolumeFile: read: unknown srcFieldType: "
                    + srcFieldType);
                return;
              }
            }

            //--------------------------------------
            // Convert the red, green, blue, and
            // alpha value to a color index.
            //--------------------------------------
            byte r = fields[redSrcIndex];
            byte g = fields[greenSrcIndex];
            byte b = fields[blueSrcIndex];
            // alphaSrcIndex == srcNumFields means no alpha field.
            byte a = (alphaSrcIndex < srcNumFields) ? fields[alphaSrcIndex] : 0;

            //---------------------------------------------------------
            // If alpha not specified, use (min(r,g,b) + max(r,g,b))/2
            //---------------------------------------------------------
            if (alphaSrcIndex == srcNumFields) {
              // Without an alpha field, alpha is the midpoint of the smallest and largest unsigned
              // channel values. Example: r 10, g 200 and b 50 give min 10 and max 200, so alpha is
              // 105.
              int min = r&0xFF;
              if ((g&0xFF) < min) { min = g&0xFF; }
              if ((b&0xFF) < min) { min = b&0xFF; }

              int max = r&0xFF;
              if ((g&0xFF) > max) { max = g&0xFF; }
              if ((b&0xFF) > max) { max = b&0xFF; }

              // The largest case, min and max both 255, gives 255.0, stored as byte -1 and read
              // back unsigned as 255.
              a = (byte) (0.5f * (float)(min+max));
            }

            // The filter type is fetched for every voxel; 0 and 1 are the only accepted values.
            int mode = volumeFilterModel.getFilterType();
            if (mode == 0) {
              //--------------------------
              // Set filtered output field
              //--------------------------
              out[0] = colortable[a&0xFF][0];
              out[1] = colortable[a&0xFF][1];
              out[2] = colortable[a&0xFF][2];
              out[3] = alphacolortable[a&0xFF];

            } else if (mode == 1) {

              //--------------------------
              // Set filtered output field
              //--------------------------
              if (redColorOn) {
                out[0] = redcolortable[r&0xFF];
              } else {
                out[0] = 0;
              }
              if (greenColorOn) {
               out[1] = greencolortable[g&0xFF];
              } else {
                out[1] = 0;
              }
              if (blueColorOn) {
               out[2] = bluecolortable[b&0xFF];
              } else {
                out[2] = 0;
              }
              out[3] = alphacolortable[a&0xFF];

            } else {
              // An unknown filter type stops the pass at the first voxel, leaving the output file
              // holding only its header.
              System.out.println("ERROR: HeaderVolumeFile: filter: " + 
                "unknown filterType = " + mode);
              return;
            }

            //-----------------------
            // Write the filtered out
            // fields to a file.
            //-----------------------
            outFile.write(out);

          }
        }
        // Progress is reported after each complete x slab.
        ProgressBarUtility.setProgress(x);
        System.out.println("STATUS: HeaderVolumeFile: filter: Progress: "
            +x+" / "+(width-1));
      }
      ProgressBarUtility.stopProgress();
      System.out.println("STATUS: HeaderVolumeFile: filter: Done.");

    } catch (IOException ioe) {
      System.err.println(
        "ERROR: HeaderVolumeFile: filter: failed: "+ioe);
      System.exit(1);
    }

    //-----------------------
    // Close the files.
    //-----------------------
    try {
      // Both streams are closed only after the full pass; a failure on either ends the process.
      inputStream.close();
    } catch (IOException ioe) {
      System.err.println(
        "ERROR: HeaderVolumeFile: filter: closing file " + dataFileName);
      System.exit(1);
    }
    try {
      outFile.close();
    } catch (IOException ioe) {
      System.err.println(
        "ERROR: HeaderVolumeFile: filter: closing file " + outDataFileName);
      System.exit(1);
    }

  }

  /** 
   * Compute near count.  Counts the number of each
   * color above each threshold and the number of 
   * all color pair combinations.
   */
  public NearCountModel computeNearCount(VolumeFilterModel volumeFilterModel)
  {
    // A null model is rejected before any file work, because thresholds and source indices come
    // from it.
    if (volumeFilterModel == null) {
      throw new IllegalArgumentException(
        "ERROR: HeaderVolumeFile: computNearCount: volumeFilterModel is null");
    }

    //-----------------------------
    // Get the volume dimensions
    //-----------------------------
    int depth = volumeAttributes.getDepth();
    int height = volumeAttributes.getHeight();
    int width = volumeAttributes.getWidth();
    // The voxel total covers the full source grid, since this pass reads every voxel without
    // strides.
    int numVoxel = width * height * depth;

    //------------------------------------------
    // Get the source volume type
    //------------------------------------------
    int srcNumFields = volumeAttributes.getNumFields();
    int srcFieldType = volumeAttributes.getFieldType();
    float srcMinVal = volumeAttributes.getMinVal();
    float srcMaxVal = volumeAttributes.getMaxVal();
    int srcBytesPerField = volumeAttributes.getBytesPerField();

    // Set endian order.
    int byteOrder = volumeAttributes.getByteOrder();

    //-----------------------
    // Set the file stream
    //-----------------------
    String dataFileName = volumeAttributes.getDataFileName();
    FileIO volumeFile = new FileIO(dataFileName);
    InputStream inputStream = volumeFile.getInputStream();
    try {
      // The header is skipped so counting starts at the first voxel.
      inputStream.skip(volumeAttributes.getSkipBytes());
    } catch (IOException ioe) {
      System.out.println(
        "ERROR: HeaderVolumeFile: computNearCount: skipping bytes: "+ioe);
      System.exit(1);
    }

    //--------------------------------------------
    // Query the near count settings.
    //--------------------------------------------
    volumeFilterModel.getRedNearCountOn();
    volumeFilterModel.getGreenNearCountOn();
    volumeFilterModel.getBlueNearCountOn();
    volumeFilterModel.getRedGreenNearCountOn();
    volumeFilterModel.getRedBlueNearCountOn();
    volumeFilterModel.getGreenBlueNearCountOn();

    int redCount = 0;
    int greenCount = 0;
    int blueCount = 0;

    int redThreshold = 0;
    int greenThreshold = 0;
    // Outside filter type 2 every threshold stays 0. Because the tests use >, any nonzero channel
    // value then counts.
    int blueThreshold = 0;

    //-------------------------------------------
    // Thresholds are used only for filter 
    // type 2.
    //-------------------------------------------
    if (volumeFilterModel.getFilterType() == 2) {

      // Range from 0 to 255
      redThreshold = (int) (volumeFilterModel.getRedThreshold()*255.0f);
      // Each threshold fraction is scaled to 0..255 and truncated. Example: 0.5 gives 127, so only
      // channel values 128..255 pass.
      greenThreshold = (int) (volumeFilterModel.getGreenThreshold()*255.0f);
      blueThreshold = (int) (volumeFilterModel.getBlueThreshold()*255.0f);
      System.out.println("DEBUG: HeaderVolumeFile: computNearCount: rgbThreshold: " + "(" +
        redThreshold + "," +
        greenThreshold + "," +
        blueThreshold + ")");

      // The byte copies are only printed. Values above 127 show as negative; example: 0.8 gives
      // 204, printed as -52.
      byte byteRedThreshold = 
          (byte) (volumeFilterModel.getRedThreshold()*255.0f);
      byte byteGreenThreshold = 
          (byte) (volumeFilterModel.getGreenThreshold()*255.0f);
      byte byteBlueThreshold = 
          (byte) (volumeFilterModel.getBlueThreshold()*255.0f);
      System.out.println("DEBUG: HeaderVolumeFile: computNearCount: rgbThreshold: " + "(" +
        byteRedThreshold + "," +
        byteGreenThreshold + "," +
        byteBlueThreshold + ")");
    }

    int numNearRedGreen = 0;
    int numNearRedBlue = 0;
    int numNearGreenBlue = 0;
    // numNearAny counts each voxel once if at least one channel passes, however many channels and
    // pairs it matches.
    int numNearAny = 0;

    // Intensity (alpha) sums of the same voxels.
    float redSum = 0.0f;
    float greenSum = 0.0f;
    float blueSum = 0.0f;
    float redGreenSum = 0.0f;
    float redBlueSum = 0.0f;
    float greenBlueSum = 0.0f;
    // Each sum adds the intensity of every voxel counted by the matching counter, and totalSum
    // follows numNearAny.
    float totalSum = 0.0f;

    //-------------------------
    // Get the source indices
    //-------------------------
    PointListModel redListModel = volumeFilterModel.getRedListModel();
    PointListModel greenListModel = volumeFilterModel.getGreenListModel();
    PointListModel blueListModel = volumeFilterModel.getBlueListModel();
    PointListModel alphaListModel = volumeFilterModel.getAlphaListModel();
    int redSrcIndex = redListModel.getSourceIndex();
    int greenSrcIndex = greenListModel.getSourceIndex();
    int blueSrcIndex = blueListModel.getSourceIndex();
    // The alpha index is not checked against the field count. Any value of srcNumFields or above
    // selects no alpha, which gives intensity 0.
    int alphaSrcIndex = alphaListModel.getSourceIndex();

    // A null return tells the caller the red, green or blue index named a field that does not
    // exist.
    if (redSrcIndex >= srcNumFields) {
      System.out.println(
        "ERROR: HeaderVolumeFile: computNearCount: writing: redSrcIndex >= srcNumFields");
      return null;
    }
    if (greenSrcIndex >= srcNumFields) {
      System.out.println(
        "ERROR: HeaderVolumeFile: computNearCount: writing: greenSrcIndex >= srcNumFields");
      return null;
    }
    if (blueSrcIndex >= srcNumFields) {
      System.out.println(
        "ERROR: HeaderVolumeFile: computNearCount: writing: blueSrcIndex >= srcNumFields");
      return null;
    }

    //---------------------------------------
    // If the volume type is float or int.
    // then temporarily set the min/max to 
    // opposite respectively the raw vol 
    // min/max.  For other types (byte and 
    // unsigned byte), set min/max to the
    // vol min/max.
    //---------------------------------------
    float observedMinVal = srcMaxVal;
    float observedMaxVal = srcMinVal;
    // Byte types report the declared range unchanged. Int and float types start with the range
    // inverted so that the first sample replaces both ends.
    if (srcFieldType == 0) {
      observedMinVal = srcMinVal;
      observedMaxVal = srcMaxVal;

    } else if (srcFieldType == 1) {
      observedMinVal = srcMinVal;
      observedMaxVal = srcMaxVal;

    } else if ((srcFieldType != 2) && (srcFieldType != 3)) {
      System.out.println("ERROR: HeaderVolumeFile: computeNearCount: unknown srcFieldType: "
          + srcFieldType);
      return null;
    }


    System.out.println("STATUS: HeaderVolumeFile: computNearCount: Working...");
    // Progress runs per x slab from 0 to width-1, as in filter().
    ProgressBarUtility.startProgress("Working...", 0, width);
    try {
      //-------------------------
      // Create field arrays 
      //-------------------------
      byte[] fields = new byte[srcNumFields];
      byte[] field = new byte[srcBytesPerField];

      // Every voxel is visited in the same x, y, z order as the file, with no stride.
      for (int x=0; x<width; x++) {
        for (int y=0; y<height; y++) {
          for (int z=0; z<depth; z++) {

            for (int field_index=0; field_index<srcNumFields; field_index++) {
              //-----------------------------
              // Get the next field in voxel
              //-----------------------------
              if (srcFieldType==0) {
                inputStream.read(field, 0, srcBytesPerField);
                if (byteOrder == 0) {
                  fields[field_index] = field[0];
                } else {
                  fields[field_index] = field[srcBytesPerField-1];
                }
              } else if (srcFieldType == 1) {
                inputStream.read(field, 0, srcBytesPerField);
                if (byteOrder == 0) {
                  fields[field_index] = (byte) (field[0] << 1 >>> 1);
                } else {
                  fields[field_index] = 
                      (byte) (field[srcBytesPerField-1] << 1 >>> 1);
                }
              } else if (srcFieldType == 2) {

                // Int fields must be 4 bytes.
                if (srcBytesPerField != 4) {
                  System.out.println(
                    "ERROR: HeaderVolumeFile: read: srcBytesPerField != 4: "
                    + srcBytesPerField);
                  return null;
                }
                int intEdata = 0;
                // byteOrder 0 = most significant byte first.
                if (byteOrder==0) {
                  inputStream.read(field, 0, srcBytesPerField);
                  intEdata = (field[0]<<24)| 
                    (((field[1]<<24)>>>24)<<16)|
                    (((field[2]<<24)>>>24)<<8)|
                    ((field[3]<<24)>>>24);

                } else {
                  inputStream.read(field, 0, srcBytesPerField);
                  intEdata = (field[3]<<24)| 
                    (((field[2]<<24)>>>24)<<16)|
                    (((field[1]<<24)>>>24)<<8)|
                    ((field[0]<<24)>>>24);
                }
                // The stored byte is scaled into 0..255 for the threshold tests, while the
                // observed range below is tracked in raw int units.
                fields[field_index] = (byte) 
                    (((intEdata-srcMinVal)*255.f)/(srcMaxVal-srcMinVal));

                //---------------------------------------
                // Adjust the min/max for color rescale.
                //---------------------------------------
                if (intEdata > observedMaxVal) { observedMaxVal = intEdata; }
                if (intEdata < observedMinVal) { observedMinVal = intEdata; }

              } else if (srcFieldType == 3) {
                // Float fields must be 4 bytes.
                if (srcBytesPerField != 4) {
                  System.out.println(
                    "ERROR: HeaderVolumeFile: read: srcBytesPerField != 4: "
                    + srcBytesPerField);
                  return null;
                }
                int intEdata = 0;
                float floatEdata = 0;
                if (byteOrder==0) {
                  inputStream.read(field, 0, srcBytesPerField);
                  intEdata = (field[0]<<24)| 
                    (((field[1]<<24)>>>24)<<16)|
                    (((field[2]<<24)>>>24)<<8)|
                    ((field[3]<<24)>>>24);
                  // The raw bits are kept in an int and then reinterpreted, so observed min and
                  // max are compared in float units.
                  floatEdata = Float.intBitsToFloat(intEdata);

                } else {
                  inputStream.read(field, 0, srcBytesPerField);
                  intEdata = (field[3]<<24)| 
                    (((field[2]<<24)>>>24)<<16)|
                    (((field[1]<<24)>>>24)<<8)|
                    ((field[0]<<24)>>>24);
                  floatEdata = Float.intBitsToFloat(intEdata);
                }
                fields[field_index] = (byte) (((floatEdata-srcMinVal)*255.f)/
                                     (srcMaxVal-srcMinVal) + 0.5f);

                //---------------------------------------
                // Adjust the min/max for color rescale.
                //---------------------------------------
                if (floatEdata > observedMaxVal) { observedMaxVal = floatEdata; }
                // The observed range reflects actual data, which can lie outside the declared min
                // and max; values outside the declared range overflow the scaled byte.
                if (floatEdata < observedMinVal) { observedMinVal = floatEdata; }

              } else {
                System.out.println("ERROR: HeaderVolumeFile: read: unknown srcFieldType: "
                    + srcFieldType);
                return null;
              }
            }

            //--------------------------------------
            // Get the red, green, and blue values.
            //--------------------------------------
            byte r = fields[redSrcIndex];
            byte g = fields[greenSrcIndex];
            // Channel bytes are compared unsigned through &0xFF, so 0..255 is the test range.
            byte b = fields[blueSrcIndex];
            // alphaSrcIndex == srcNumFields means no alpha field.
            byte a = (alphaSrcIndex < srcNumFields) ? fields[alphaSrcIndex] : 0;
            // The alpha byte is read as unsigned, from 0.0 to 1.0.
            float intensity = (a&0xFF)/255.0f;

            //---------------------------------------------------------
            // Count voxels of each color above the threshold.
            //---------------------------------------------------------
            boolean near = false;
            // Example: thresholds 127 with r 200, g 50 and b 130 increment red and blue, then the
            // red-blue pair below, and numNearAny once. Each sum gets the same intensity.
            if ((r&0xFF) > redThreshold) { near = true; redCount++; redSum += intensity; }
            if ((g&0xFF) > greenThreshold) { near = true; greenCount++; greenSum += intensity; }
            if ((b&0xFF) > blueThreshold) { near = true; blueCount++; blueSum += intensity; }

            //----------------------------------------------------
            // Check for near in all color pair combinations. 
            //----------------------------------------------------
            if (   ((r&0xFF)>redThreshold)
                && ((g&0xFF)>greenThreshold)) { near = true; numNearRedGreen++; redGreenSum += intensity; }
            // A voxel passing all three thresholds is counted in all three pairs, so pair counts
            // can add up to more than numNearAny.
            if (   ((r&0xFF)>redThreshold)
                && ((b&0xFF)>blueThreshold)) { near = true; numNearRedBlue++; redBlueSum += intensity; }
            if (   ((g&0xFF)>greenThreshold)
                && ((b&0xFF)>blueThreshold)) { near = true; numNearGreenBlue++; greenBlueSum += intensity; }

              //------------------------------------------------------
              // Increment the number of voxels near to one or more.
              //------------------------------------------------------
              if (near) { numNearAny++; totalSum += intensity; }
          }
        }
        // Progress is advanced after each x slab.
        ProgressBarUtility.setProgress(x);
        System.out.println("STATUS: HeaderVolumeFile: computNearCount: Progress: "
            +x+" / "+(width-1));
      }
      ProgressBarUtility.stopProgress();

      System.out.println("STATUS: HeaderVolumeFile: computNearCount: Done.");

      //------------------------------
      // Set the returned near count.
      //------------------------------
      NearCountModel nearCountModel = new NearCountModel();
      // Only a completed pass reaches this point; each error path above returns null instead.
      nearCountModel.setNumVoxel(numVoxel);

      nearCountModel.redCount = redCount;
      nearCountModel.greenCount = greenCount;
      nearCountModel.blueCount = blueCount;

      nearCountModel.redGreenCount = numNearRedGreen;
      nearCountModel.redBlueCount = numNearRedBlue;
      nearCountModel.greenBlueCount = numNearGreenBlue;

      nearCountModel.redSum = redSum;
      nearCountModel.greenSum = greenSum;
      nearCountModel.blueSum = blueSum;
      nearCountModel.redGreenSum = redGreenSum;
      nearCountModel.redBlueSum = redBlueSum;
      nearCountModel.greenBlueSum = greenBlueSum;
      nearCountModel.totalSum = totalSum;

      // Thresholds are stored as the model's fractions, not the 0..255 values used for counting,
      // and they are stored even when filter type 2 was not active and 0 was used.
      nearCountModel.redThreshold = volumeFilterModel.getRedThreshold();
      nearCountModel.greenThreshold = volumeFilterModel.getGreenThreshold();
      nearCountModel.blueThreshold = volumeFilterModel.getBlueThreshold();

      // For byte types these equal the declared range; for int and float types they are the
      // extremes actually seen.
      nearCountModel.minVal = observedMinVal;
      nearCountModel.maxVal = observedMaxVal;

      // The normal return closes inputStream before returning.
      try {
        inputStream.close();
      } catch (IOException ioe1) {
        System.err.println(
            "ERROR: HeaderVolumeFile: computNearCount: closing file " + dataFileName);
      }
      return nearCountModel;

    } catch (IOException ioe) {
      // An I/O failure during counting ends the process with status 1.
      System.err.println(
       "ERROR: HeaderVolumeFile: computNearCount: failed: "+ioe);
      System.exit(1);

      //-----------------------
      // Close the files.
      //-----------------------
      try {
        inputStream.close();
      } catch (IOException ioe1) {
        System.err.println(
            "ERROR: HeaderVolumeFile: computNearCount: closing file " + dataFileName);
        System.exit(1);
      }

      return null;
    }
  }

  /** Write the volume data to a file. */
  public void write(String filename) throws IllegalArgumentException
  {
    //--------------------------------------------
    // Write the volume attributes to a file.
    //--------------------------------------------
    volumeAttributes.setFileName(filename);
    // 30 matches the data header length written below (6 + 3 ints + 3 floats).
    volumeAttributes.setSkipBytes(30);
    // The header file is written before the data file, and the data file name is then taken from
    // the attributes as they stand after that write.
    volumeAttributes.write();

    //--------------------------------------------
    // Write the voxel data to the data file.
    //--------------------------------------------
    String outFileName = volumeAttributes.getDataFileName();
    if (MainData.DEBUG) {
    System.out.println(
      "DEBUG: HeaderVolumeFile: write: dataFileName: \"" + outFileName + "\"");
    }

    //--------------------------
    // Get the write attributes.
    //--------------------------
    int srcWidth = reduceRes.x;
    // The data header uses the reduced resolution, not the attributes' width, height and depth, so
    // it describes the grid actually written.
    int srcHeight = reduceRes.y;
    int srcDepth = reduceRes.z;

    // Spacing is copied from the attributes unchanged, even when the grid is reduced.
    float dx = volumeAttributes.getSpacingX();
    float dy = volumeAttributes.getSpacingY();
    float dz = volumeAttributes.getSpacingZ();

    // This starts as the source field count and becomes 4 when filtered RGBA output is written.
    int numFields = volumeAttributes.getNumFields();

    //-----------------------------
    // Set the volume output file.
    //-----------------------------
    FileIO volumeFile = new FileIO(outFileName);

    //---------------------------------------------------------------
    // Write the data file header.
    //---------------------------------------------------------------
    try  {

      // The 30 bytes written here are the header that the skip count set above refers to.
      volumeFile.writeBytes("#VOLD\n");
      volumeFile.writeInt(srcWidth);
      volumeFile.writeInt(srcHeight);
      volumeFile.writeInt(srcDepth);
      volumeFile.writeFloat(dx);
      volumeFile.writeFloat(dy);
      volumeFile.writeFloat(dz);
      if (MainData.DEBUG) {
      System.out.println("DEBUG: HeaderVolumeFile: write: size: " + 
        srcWidth + " x " + srcHeight + " x " + srcDepth);
      }

    } catch (IOException ioe) {
      // A failure writing the header ends the process before any voxel is written.
      System.out.println("ERROR: HeaderVolumeFile: write: writing: "+ioe);
      System.exit(1);
    }

    //-----------------------------------------
    // If there is no filter, write raw file.
    // Else write the filtered file.
    //-----------------------------------------
    boolean filtered = 
        ((VolumeFilterModel) volumeDataModel).getFilterEnabled();
    // volumeDataModel must be a VolumeFilterModel, or the cast throws ClassCastException. When
    // filtering is enabled each written voxel holds the 4 RGBA bytes.
    if (filtered) {
      // RGBA = 4
      numFields = 4;
    }

    //----------------------------------------
    // Write the voxel data to a file with 
    // the volume attributes for this class.
    //----------------------------------------
    try {
      //-------------------------------------------------------
      // Calculate the offsets per step in the voxel data.
      //-------------------------------------------------------
      int plusX = reduceRes.y * reduceRes.z * numFields;
      // Offsets use the same x-major, z-fastest layout that read() fills. Example: reduceRes
      // (8,8,8) with 4 fields gives plusX 256, plusY 32 and plusZ 4.
      int plusY = reduceRes.z * numFields;
      int plusZ = numFields;

      byte[] field = new byte[numFields];
      // Writing in x, y, z order with z fastest matches the order read() expects when the file is
      // loaded again with stride 1.
      for (int x1=0; x1<srcWidth; x1++) {
        int offsetX = x1 * plusX;
        for (int y1=0; y1<srcHeight; y1++) {
          int offsetXY = offsetX + y1 * plusY;
          for (int z1=0; z1<srcDepth; z1++) {
            int offsetXYZ = offsetXY + z1 * plusZ;
            // Filtered output takes RGBA from filterVoxelData, and unfiltered output copies the
            // reduced bytes, one per field.
            if (filtered) {
              //--------------------------------
              // Write the reduced, filtered, 
              // RGBA field.
              //--------------------------------
              filterVoxelData.getRGBAVoxel(offsetXYZ, field);
            } else {
              //------------------------------
              // Write the reduced field data.
              //------------------------------
              reduceVoxelData.getVoxel(offsetXYZ, field);
            }
            // The same field buffer is refilled and written for each voxel, so each record is
            // exactly numFields bytes.
            volumeFile.write(field);
          }
        }
      }

    } catch (IOException ioe) {
      // A failure while writing voxels or closing the file ends the process with status 1.
      System.err.println("ERROR: HeaderVolumeFile: write: file "+outFileName);
      System.exit(1);
    }
    try {
      volumeFile.close();
    } catch (IOException ioe) {
      System.err.println(
        "ERROR: HeaderVolumeFile: write: closing file "+outFileName);
      System.exit(1);
    }
  }

  //----------------------------------------
  // Test Methods
  //----------------------------------------

  public static void main(String[] args)
  {
    // Standalone check that builds a filter model from a sample header, constructs the reader,
    // prints its resolution fields, reads one reduced voxel and runs the near count.
    System.out.println("----------------------------------------");
    System.out.println("TEST: HeaderVolumeFile: Starting...");

    //----------------------------------------
    // Set the debug prints to true or false.
    //----------------------------------------
    MainData.DEBUG = true;

    //-------------------------------------------------------------
    // Set the volume resolution for the test.
    //-------------------------------------------------------------
    SettingsModel.volumeResX = 16;
    // The volume resolution settings are set to 16 on each axis before any model or file object is
    // created.
    SettingsModel.volumeResY = 16;
    SettingsModel.volumeResZ = 16;

    //-----------------------------------------------------
    // The filter model is set to any selected volume.
    // Therefore, it must be set to any valid URL name.
    //-----------------------------------------------------
    String localFilename = "file:/C:/data/Samples/cell_membrane.hdr";
    VolumeFilterModel volumeFilterModel = null;
    try {
      // The filter model is built from the header name; if the file cannot be found the test
      // stops.
      volumeFilterModel = new VolumeFilterModel(localFilename);
    } catch (FileNotFoundException fnfe) { 
      System.out.println("ERROR: HeaderVolumeFile: main: "+fnfe);
      return;
    }

    //---------------------------------------
    // Create and test the volume read file.
    //---------------------------------------
    HeaderVolumeFile volumeIO = null;
    try {
      // The reader takes its attributes from the same model, so a missing data file also ends the
      // test here.
      volumeIO = new HeaderVolumeFile(volumeFilterModel);
    } catch (FileNotFoundException fnfe) { 
      System.out.println("ERROR: HeaderVolumeFile: main: "+fnfe);
      return;
    }

    // Source resolution, default resolution, stride and reduced resolution are printed for
    // comparison.
    System.out.println("sourceRes    = " + volumeIO.sourceRes);
    System.out.println("defaultRes   = " + volumeIO.defaultRes);
    System.out.println("sourceStride = " + volumeIO.sourceStride);
    System.out.println("reduceRes    = " + volumeIO.reduceRes);

    // Reads the reduced voxel at x 0, y 1, z 2 into a buffer sized by the field count.
    Tup3i index = new Tup3i(0, 1, 2);

    byte[] field = new byte[volumeIO.getNumFields()];
    volumeIO.getReduceVoxelData().getVoxel(index, field);

    System.out.print("TEST: VolumeFile: out = ");
    for (int i=0; i<volumeIO.getNumFields(); i++) {
      System.out.print(" "+field[i]);
    }
    System.out.println("");

    //------------------
    // Compute near count
    //------------------
    NearCountModel nearCountModel = volumeIO.computeNearCount(volumeFilterModel);
    // A null result means an index or type check failed inside computeNearCount, so nothing is
    // printed.
    if (nearCountModel != null) {
      System.out.println(nearCountModel.toString());
    }

    System.out.println("TEST: HeaderVolumeFile: Completed!");
    System.out.println("----------------------------------------");
    // Exit status 0 marks the test as finished.
    System.exit(0);
  }
}
