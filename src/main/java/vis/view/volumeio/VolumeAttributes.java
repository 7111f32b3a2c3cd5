package vis.view.volumeio;

import java.io.FileNotFoundException;

import vis.util.srb.SrbFileChooser;
import vis.view.base.MainData;
import vis.view.volume.VolumeDataModel;

/* class containing the information for a given file */
public class VolumeAttributes
{
  // Voxel type constants: SCALAR=1-byte scalar, SA=2-byte scalar+alpha,
  // RGB=3-bytes, RGBA=4-bytes , RGBAB=5-bytes, MULTI=N-bytes
  final static public int SCALAR = 1;
  /**
   * These codes are stored in voxelType; getNumFields() and toString() handle only SCALAR, RGB,
   * RGBA and MULTI, so SA and RGBAB are reported as errors.
   */
  final static public int SA = 2;
  final static public int RGB = 3;
  final static public int RGBA = 4;
  final static public int RGBAB = 5;
  final static public int MULTI = 6;

  // Field type constants: BYTE=byte, SHORT=16-bit int, INT=32-bit int, FLOAT=32-bit float
  final protected static int BYTE = 0;
  final protected static int SHORT = 1;
  final protected static int INT = 2;
  final protected static int FLOAT = 3;

  // Byte order constants: MSB = most significant byte first, LSB = least significant byte first
  final public static int MSB = 0;
  final public static int LSB = 1;

  // Coordinate system options
  final public static int LEFT_HANDED = 0;
  final public static int RIGHT_HANDED = 1;

  // Default minimum voxel value
  final protected static float MINVALDEFAULT = 0.0f;

  // Default maximum voxel value
  final protected static float MAXVALDEFAULT = 1.0f;

  // the filename of this volume attributes file
  protected String fileName;

  // the volume data file
  protected String dataFileName;

  // resolution in X
  protected int resX;
  // resolution in Y
  protected int resY;
  // resolution in Z
  protected int resZ;

  // spacings in X, Y, Z
  protected float spacingX;
  protected float spacingY;
  protected float spacingZ;
  
  // voxel type
  protected int voxelType;

  // the type of field for FLOAT, INT, BYTE, etc.
  protected int fieldType;

  // the number of fields if MULTI voxel type
  protected int numFields;

  // range of values found in data
  protected float minVal;
  protected float maxVal;

  // byte order, MSB or LSB first
  protected int byteOrder;

  // Coordinate system: LEFT_HANDED or RIGHT_HANDED
  protected int coordSystem;

  // number of bytes in the header to skip
  protected int skipBytes;

  VolumeAttributes()
  {
    // Subclasses that override initialize() replace these defaults when the constructor runs.
    initialize();
  }

  /**
   * Resets every attribute; spacing has to be computed after the resolution is reset to 1x1x1.
   */
  public void initialize() {

    // filenames
    fileName = null;
    dataFileName = null;

    // resolution is 1x1x1
    resX=1;
    resY=1;
    resZ=1;

    // set the default spacing
    calculateSpacing();

    // default voxel type is (4-bytes) RGBA
    voxelType = RGBA;

    // default: all fields of a voxel are BYTE
    fieldType = BYTE;

    // default number of fields
    numFields = 4;

    // set the default min and max vals
    minVal = MINVALDEFAULT;
    maxVal = MAXVALDEFAULT;

    // default: the byte order is MSB first
    byteOrder = MSB;
    
    // default is "right handed"
    coordSystem = RIGHT_HANDED;
    
    // number of bytes in the header to skip
    skipBytes = 18;

  } // END public void initialize()

  /**
   * Gives all three axes the same spacing, 1 divided by the largest resolution, so the longest
   * axis spans 0 to 1. Example: 64x32x16 gives 1/64 on every axis.
   */
  protected void calculateSpacing() {

    // Keep the volume proportionally correct: L x W x H

    // Set the default spacings to the resolution and let the user estimate
    // that he has a 1 x 1 x 1 volume and that the values are relative

    // Determine the max resolution
    int max = resX;
    if (resY > max) { max = resY; }
    if (resZ > max) { max = resZ; }

    // trivial case to avoid divide by zero
    if (max < 1) { return; }
        
    // All spaces are scaled proportional to max from 0 to 1
    float factor = 1f / max;
    
    // Now set the spacings
    spacingX = factor;
    spacingY = factor;
    spacingZ = factor;
  } // END public void calculateSpacing()

  /**
   * Builds a base VolumeAttributes even when called on a subclass; numFields is copied as well.
   */
  public VolumeAttributes copy() {

    VolumeAttributes volumeAttributes = new VolumeAttributes();

    volumeAttributes.setFileName(this.fileName);
    volumeAttributes.setDataFileName(this.dataFileName);
    volumeAttributes.setWidth(resX);
    volumeAttributes.setHeight(resY);
    volumeAttributes.setDepth(resZ);
    volumeAttributes.setSpacingX(spacingX);
    volumeAttributes.setSpacingY(spacingY);
    volumeAttributes.setSpacingZ(spacingZ);
    volumeAttributes.setVoxelType(voxelType);
    volumeAttributes.numFields = this.numFields;
    volumeAttributes.setFieldType(fieldType);
    volumeAttributes.setMinVal(minVal);
    volumeAttributes.setMaxVal(maxVal);
    volumeAttributes.setByteOrder(byteOrder);
    volumeAttributes.setCoordSystem(coordSystem);
    volumeAttributes.setSkipBytes(skipBytes);

    return volumeAttributes;

  } // END public VolumeAttributes copy

  /**
   * Returns the local name unchanged for non-SRB names, or a cache copy's path for SRB URIs;
   * returns null for a null model.
   */
  public static String getCacheFileName(VolumeDataModel volumeDataModel)
    throws FileNotFoundException
  {
    if (volumeDataModel == null) {
      System.out.println("ERROR: VolumeAttributes: getCacheFileName: volumeDataModel is null");
      return null;
    }

    String fileName = volumeDataModel.getName();

    if (MainData.DEBUG) {
      System.out.println("DEBUG: VolumeAttributes: getCacheFileName: fileName: \"" + fileName + "\"");
    }

    boolean isSrbUri = SrbFileChooser.isSrbUriString(fileName);

    if (MainData.DEBUG) {
      System.out.println("DEBUG: VolumeAttributes: getCacheFileName: isSrb: " + isSrbUri);
    }

    if (isSrbUri) {

      String cacheFileName = null;

      // Take guts of srb file and create local cache copy
      try {
        // The copy starts from the model's local file name, not from the URI string checked above.
        cacheFileName = SrbFileChooser.copySrbFileToCache(volumeDataModel.getLocalFileName());
      }
      catch (FileNotFoundException e) {
        System.out.println("ERROR: VolumeAttributes: getCacheFileName: failed creating file:\n" + e);
        // Rethrown so callers learn that no readable local file exists.
        throw new FileNotFoundException("ERROR: VolumeAttributes: getCacheFileName: failed creating file:\n" + e);
      }
      fileName = cacheFileName;

      if (MainData.DEBUG) {
        System.out.println("DEBUG: VolumeAttributes: getCacheFileName: cacheFileName: \"" + cacheFileName + "\"");
      }
    } // END if (isSrb)

    return fileName;
  }

  // Set attributes file name
  public void setFileName(String fileName) {
    this.fileName = fileName;
  } // END public void setFileName

  public String getFileName() {
    return fileName;
  } // END public String getFileName

  // Set volume data file name
  public void setDataFileName(String dataFileName) {
    this.dataFileName = dataFileName;
  } // END public void setDataFileName

  public String getDataFileName() {
    return dataFileName;
  } // END public String getDataFileName

  public void setWidth(int resX) {
    this.resX = resX;
  } // END public void setWidth

  public int getWidth() {
    return resX;
  } // END public int getWidth

  public void setHeight(int resY) {
    this.resY = resY;
  } // END public void setHeight

  public int getHeight() {
    return resY;
  } // END public int getHeight

  public void setDepth(int resZ) {
    this.resZ = resZ;
  } // END public void setDepth

  public int getDepth() {
    return resZ;
  } // END public int getDepth

  public void setSpacingX(float spacingX) {
    this.spacingX = spacingX;
  } // END public void setSpacingX


  public float getSpacingX() {
    return spacingX;
  } // END public float getSpacingX

  public void setSpacingY(float spacingY) {
    this.spacingY = spacingY;
  } // END public void setSpacingY

  public float getSpacingY() {
    return spacingY;
  } // END public float getSpacingY

  public void setSpacingZ(float spacingZ) {
    this.spacingZ = spacingZ;
  } // END public void setSpacingZ

  public float getSpacingZ() {
    return spacingZ;
  } // END public float getSpacingZ

  // Set the voxel type to one of the following:
  // voxel type constants: SCALAR=1-byte scalar, SA=2-byte scalar+alpha,
  // RGB=3-bytes, RGBA=4-bytes , RGBAB=5-bytes, MULTI=N-bytes
  public void setVoxelType(int voxelType){
    this.voxelType = voxelType;
  } // END public void setVoxelType

  public int getVoxelType() {
    return voxelType;
  } // END public int getVoxelType

  /**
   * Returns 0 for any unhandled voxel type, and getBytesPerVoxel() then returns 0 as well.
   */
  public int getNumFields() {
    int numFields = 0;

    if (voxelType == SCALAR) {
      numFields = 1;
    }
    else if (voxelType == RGB) {
      numFields = 3;
    }
    else if (voxelType == RGBA) {
      numFields = 4;
    }
    else if (voxelType == MULTI) {
      numFields = this.numFields;
    }
    else {
      System.out.println("ERROR: VolumeAttributes: getNumFields: voxelType = " + voxelType);
    }

    return numFields;
  } // END public int getNumFields

  // Set the field type to one of the following:
  // field type constants: BYTE, SHORT, INT, FLOAT
  public void setFieldType(int fieldType) {
    this.fieldType = fieldType;
  }

  public int getFieldType() {
    return fieldType;
  } // END public int getFieldType

  // Get number of bytes for given field type
  public int getBytesPerField() {
    int bytesPerField = 0;

    if (fieldType == BYTE) {
      bytesPerField = 1;
    }
    else if (fieldType == SHORT) {
      bytesPerField = 2;
    }
    else if (fieldType == INT) {
      bytesPerField = 4;
    }
    else if (fieldType == FLOAT) {
      bytesPerField = 4;
    }
    else {
      System.out.println("ERROR: VolumeAttributes: getBytesPerField: fieldType = " + fieldType);
    }

    return bytesPerField;
  } // END public int getBytesPerField

  public float getMinVal() {
    return minVal;
  } // END public float getMinVal

  public void setMinVal(float minVal) {
    this.minVal = minVal;
  } // END public void setMinVal

  public float getMaxVal() {
    return maxVal;
  } // END public float getMaxVal

  public void setMaxVal(float maxVal) {
    this.maxVal = maxVal;
  } // END public void setMaxVal

  public int getBytesPerVoxel() {
    // get the number of fields and the number of bytes per field
    return getNumFields() * getBytesPerField();
  }

  // Set byte order to one of the following:
  // byte order constants: MSB, LSB
  public void setByteOrder(int byteOrder) {
    this.byteOrder = byteOrder;
  } // END public void setByteOrder

  public int getByteOrder() {
    return byteOrder;
  } // END public int getByteOrder

  // Set coordinate system to one of the following:
  // coordinate system constants: LEFT_HANDED, RIGHT_HANDED
  public void setCoordSystem(int coordSystem) {
    this.coordSystem = coordSystem;
  } // END public void setCoordSystem

  // Get coordinate system, one of the following:
  // coordinate system constants: LEFT_HANDED, RIGHT_HANDED
  public int getCoordSystem() {
    return coordSystem;
  } // END public int getCoordSystem()

  public void setSkipBytes(int skipBytes) {
    this.skipBytes = skipBytes;
  } // END public void setSkipBytes

  public int getSkipBytes() {
    return skipBytes;
  } // END public int getSkipBytes

  public long getByteFileSize() {
    int bytesPerVoxel = getBytesPerVoxel();
    // Example: 16x16x16 RGBA bytes with an 18-byte header gives 16402. The product is computed in
    // long.
    return (long)resX*resY*resZ*bytesPerVoxel + skipBytes;
  } // END public long getByteFileSize

  /**
   * Does nothing on a null model; otherwise it reads from the cached local copy, so SRB sources
   * are fetched first.
   */
  public void read(VolumeDataModel volumeDataModel)
    throws FileNotFoundException
  {
    if (volumeDataModel == null) {
      System.out.println("ERROR: VolumeAttributes: read: volumeDataModel is null");
      return;
    }
    
    String cacheFileName = VolumeAttributes.getCacheFileName(volumeDataModel);

    read(cacheFileName);
  } // END public void read

  /**
   * Empty in the base class; a subclass supplies the format parser.
   */
  public void read(String fileName)
    throws FileNotFoundException
  {
  } // END public void read

  public void write() {
  }

  /**
   * The text is the header format that VoldVolumeAttributes.write() saves, one "Key: value" line
   * each. Unknown codes leave their line out and are printed as errors.
   */
  public String toString()
  {
    if (MainData.DEBUG) {
      System.out.println("DEBUG: VolumeAttributes: toString:");
    }

    String buffer = new String();

    // header
    buffer = buffer.concat("Datafile: " + dataFileName + "\n");

    // resolution
    buffer = buffer.concat("Resolution: " + String.valueOf(resX) + " " + String.valueOf(resY) + " " + String.valueOf(resZ) + "\n");

    // spacing
    buffer = buffer.concat("Spacing: " + String.valueOf(spacingX) + " " + String.valueOf(spacingY) + " " + String.valueOf(spacingZ) + "\n");

    // voxel type
    if (voxelType == SCALAR) {
      buffer = buffer.concat("VoxelType: SCALAR\n");
    }
    else if (voxelType == RGB) {
      buffer = buffer.concat("VoxelType: RGB\n");
    }
    else if (voxelType == RGBA) {
      buffer = buffer.concat("VoxelType: RGBA\n");
    }
    else if (voxelType == MULTI) {
      buffer = buffer.concat("VoxelType: MULTI " + numFields + "\n");
    }
    else {
      System.out.println("ERROR: VolumeAttributes: write: voxelType = " + voxelType);
    }

    // all fields type: note that a single voxel can only have one field type eg. BYTE
    if (fieldType == BYTE) {
      buffer = buffer.concat("FieldType: BYTE\n");
    }
    else if (fieldType == SHORT) {
      buffer = buffer.concat("FieldType: SHORT\n");
    }
    else if (fieldType == INT) {
      buffer = buffer.concat("FieldType: INT\n");
    }
    else if (fieldType == FLOAT) {
      buffer = buffer.concat("FieldType: FLOAT\n");
    }
    else {
      System.out.println("ERROR: VolumeAttributes: write: fieldType = " + fieldType);
    }
    
    // min and max voxel values
    buffer = buffer.concat("MinVal: " + String.valueOf(minVal) + "\n");
    buffer = buffer.concat("MaxVal: " + String.valueOf(maxVal) + "\n");
    
    // byte order: note that a single voxel can only have one ordering eg. MSB
    if (byteOrder == MSB) {
      buffer = buffer.concat("ByteOrder: MSB\n");
    }
    else if (byteOrder == LSB) {
      buffer = buffer.concat("ByteOrder: LSB\n");
    }
    else {
      System.out.println("ERROR: VolumeAttributes: write: byteOrder = " + byteOrder);
    }

    // coordinate system
    if (coordSystem == LEFT_HANDED) {
      buffer = buffer.concat("CoordSystem: LEFT_HANDED\n");
    }
    else if (coordSystem == RIGHT_HANDED) {
      buffer = buffer.concat("CoordSystem: RIGHT_HANDED\n");
    }
    else {
      System.out.println("ERROR: VolumeAttributes: write: coordSystem = " + coordSystem);
    }
    
    // skipBytes
    buffer = buffer.concat("SkipBytes: " + String.valueOf(skipBytes) + "\n");

    return buffer;
  }

  // main - for testing purposes
  public static void main(String argv[]) {

    System.out.println("----------------------------------------");
    System.out.println("TEST: VolumeAttributes: Starting...");

    VolumeAttributes volumeAttributes = new VolumeAttributes();

    volumeAttributes.setFileName("C:/data/test/test.hdr");

    // Writing from the base class does nothing, so the read below sees only the defaults.
    volumeAttributes.write();

    try {
      volumeAttributes.read("C:/data/test/test.hdr");
    }
    catch (FileNotFoundException e) {
      System.out.println("ERROR: VolumeAttributes: main: FileNotFoundException: " + e);
    }

    System.out.println("toString: " + volumeAttributes.toString());  

    System.out.println("TEST: VolumeAttributes: Completed!");
    System.out.println("----------------------------------------");

  } // END public void main
}
