package vis.view.volumeio;

import java.io.FileNotFoundException;

import vis.util.swing.FileChooserFactory;
import vis.util.vecmath.Tup3i;
import vis.view.base.MainData;
import vis.view.volume.VolumeDataModel;

/* class containing the information for a given SVT volume file */
public class SvtVolumeAttributes
  extends VolumeAttributes
{
  // Handle to the VolumeDataModel this volume was read from
  private VolumeDataModel volumeDataModel;

  // SVT volume mesh for reading the volume file
  protected SvtMesh sourceMesh;

  /**
   * The bare constructor leaves the file name null, so the size and bytes-per-voxel queries return
   * 0 until a name is set.
   */
  public SvtVolumeAttributes() {
    initialize();
  } // END public SvtVolumeAttributes

  /**
   * Order matters: the name must be set before read() because getBytesPerVoxel() works from the
   * file suffix.
   */
  public SvtVolumeAttributes(VolumeDataModel volumeDataModel)
    throws FileNotFoundException
  {
    // set default values
    initialize();

    fileName = volumeDataModel.getName();

    // Keep a handle to the VolumeDataModel
    this.volumeDataModel = volumeDataModel;

    read(volumeDataModel);
  } // END public SvtVolumeAttributes
    
  public void initialize() {
    // number of bytes in the header to skip
    skipBytes = 18;
  }

  /**
   * Drops the header to 17 bytes only when the file on disk is exactly one byte shorter than
   * resX*resY*resZ*bytesPerVoxel+18; any other mismatch keeps the current value.
   */
  public void computeSkipBytes() {

    if (fileName == null) { return; }

    // Get the (computed) byte length of the volume file
    long computedLength = getByteFileSize();

    // Get the actual length of the volume file
    if (volumeDataModel == null) {
      // The length below is looked up by file name; this null check only guards against a model
      // never having been attached.
      System.out.println("ERROR: SvtVolumeAttributes: computeSkipBytes: volumeDataModel is null");
      return;
    }
    long actualLength = FileChooserFactory.getLength(fileName);
     
    if (MainData.DEBUG) {
      System.out.println("DEBUG: SvtVolumeAttributes: initialize: computedLength: " + computedLength);
    }

    if (MainData.DEBUG) {
      System.out.println("DEBUG: SvtVolumeAttributes: initialize: actualLength: " + actualLength);
    }

    // Compare lengths to determine the header size of the volume file
    if (actualLength == computedLength - 1) {
      skipBytes = 17;
      if (MainData.DEBUG)
        System.out.println("DEBUG: SvtVolumeAttributes: initialize: skipBytes: " + skipBytes);
    }

    return;
  }

  // Get the SvtMesh source for this volume
  public SvtMesh getSourceMesh() {
    return sourceMesh;
  } // END public SvtMesh getSourceMesh

  // Returns: 1=vols 4=volb 8=volc 0=unknown
  public int getBytesPerVoxel() {

    if (fileName == null) {
      if (MainData.DEBUG) {
        System.out.println("DEBUG: SvtVolumeAttributes: getBytesPerVoxel: fileName is null");
      }
      return 0;
    }

    // default - unknown
    int bytesPerVoxel = 0;

    // Extract the suffix after the last .
    int i = fileName.lastIndexOf('.');
    // With no dot, lastIndexOf gives -1 and the whole name is taken as the suffix.
    String suffix = fileName.substring(i+1);

    if (suffix.compareToIgnoreCase("vols")==0) {
      bytesPerVoxel = 1;
      // Only the .vols case fixes the value range; the other suffixes keep whatever minVal and
      // maxVal already hold.
      minVal = 0;
      maxVal = 255;
    }
    else if (suffix.compareToIgnoreCase("volb")==0) {
      bytesPerVoxel = 4;
    }
    else if (suffix.compareToIgnoreCase("volc")==0) {
      bytesPerVoxel = 8;
    }
    else if (MainData.DEBUG) {
      System.out.println("DEBUG: SvtVolumeAttributes: getBytesPerVoxel: unknown file suffix: " + suffix);
    }

    if (MainData.DEBUG) {
      System.out.println("DEBUG: SvtVolumeAttributes: getBytesPerVoxel: " + bytesPerVoxel);
    }

    return bytesPerVoxel;
  } // END public int getBytesPerVoxel

  public long getByteFileSize() {
    int bytesPerVoxel = getBytesPerVoxel();

    if (bytesPerVoxel == 0) {
      if (MainData.DEBUG) {
        System.out.println("DEBUG: SvtVolumeAttributes: getByteFileSize: bytesPerVoxel: " + bytesPerVoxel);
      }
      return 0;
    }

    // The product is computed in long.
    return (long)resX*resY*resZ*bytesPerVoxel + skipBytes;
  } // END public long getByteFileSize

  public void read(VolumeDataModel volumeDataModel)
    throws FileNotFoundException
  {
    if (MainData.DEBUG) {
      System.out.println("DEBUG: SvtVolumeAttributes: read: \"" + fileName + "\"");
    }

    // This assigns the field to itself; the name was set by the constructor before read() ran.
    this.fileName = fileName;

    // Read in the volume mesh from the SvtMesh class
    try { sourceMesh = SvtMesh.create(volumeDataModel); }
    catch (FileNotFoundException e) {
      throw new FileNotFoundException("ERROR: SvtVolumeAttributes: read:\n" + e);
    }

    // Get the resolution of the SvtMesh
    Tup3i resolution = sourceMesh.getResolution();
    resX = resolution.x;
    resY = resolution.y;
    resZ = resolution.z;

    // Spacing is derived from the resolution, so it must follow the three assignments above.
    calculateSpacing();

    // Check for vertex RGBA and then for scalars
    if (sourceMesh.hasRGBA()) {
      voxelType = RGBA;
    }
    else if (sourceMesh.hasValue()) {
      voxelType = SCALAR;
    }

  } // END public void read

  public void write(String argFileName) {
  } // END public void write

  // main - for testing purposes
  public static void main(String argv[]) {

    System.out.println("----------------------------------------");
    System.out.println("TEST: SvtVolumeAttributes: Starting...");

    MainData.DEBUG = true;

    SvtVolumeAttributes volumeAttributes = new SvtVolumeAttributes();

    try {
      volumeAttributes.read("C:/data/CubeVis/cube_red.volb");
    }
    catch (FileNotFoundException e) {
      System.out.println("ERROR: SvtVolumeAttributes: main: FileNotFoundException: " + e);
    }

    System.out.println("toString: " + volumeAttributes.toString());

    System.out.println("TEST: SvtVolumeAttributes: Completed!");
    System.out.println("----------------------------------------");

  } // END public void main
} // END class SvtVolumeAttributes
