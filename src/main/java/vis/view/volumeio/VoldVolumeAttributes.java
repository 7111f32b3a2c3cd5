/*
 * Reads the fixed binary header of a volume file: it skips five type bytes, reads three int
 * resolutions and three float physical sizes, and derives voxel spacing from them. After a full
 * read it fixes the format as byte RGBA, MSB first, with 0 to 255 values and a 29-byte header.
 * setFileName makes the data file name default to the attributes file name, copy2 duplicates the
 * header fields, and write emits comment lines followed by the base toString text.
 */
package vis.view.volumeio;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Date;

import vis.util.tools.FileIO;
import vis.view.base.MainData;
import vis.view.volume.VolumeDataModel;

/* class containing the information for a given file */
public class VoldVolumeAttributes
  extends VolumeAttributes
{
  /**
   * Physical extent along each axis, as read from the header; these stay zero until read succeeds.
   */
  protected float sizeX;
  protected float sizeY;
  protected float sizeZ;

  /**
   * The implicit super() call runs initialize, which calls the overridden calculateSpacing while
   * the sizes are still zero, so the base proportional spacing is used.
   */
  VoldVolumeAttributes() {
  }

  VoldVolumeAttributes(VolumeDataModel volumeDataModel)
    throws FileNotFoundException
  {
    if (MainData.DEBUG) {
      System.out.println("DEBUG: VoldVolumeAttributes: volumeDataModel: \"" + volumeDataModel + "\"");
    }

    // The base read resolves the model to a local or cached file name and passes it to
    // read(String), so fileName is still unset while the header is read.
    read(volumeDataModel);

    setFileName(volumeDataModel.getName());
  }

  public VoldVolumeAttributes copy2() {

    VoldVolumeAttributes voldVolumeAttributes = new VoldVolumeAttributes();

    voldVolumeAttributes.setFileName(fileName);
    voldVolumeAttributes.setDataFileName(dataFileName);
    voldVolumeAttributes.setWidth(resX);
    voldVolumeAttributes.setHeight(resY);
    voldVolumeAttributes.setDepth(resZ);
    voldVolumeAttributes.setSpacingX(spacingX);
    voldVolumeAttributes.setSpacingY(spacingY);
    voldVolumeAttributes.setSpacingZ(spacingZ);
    voldVolumeAttributes.setVoxelType(voxelType);
    voldVolumeAttributes.setFieldType(fieldType);
    voldVolumeAttributes.setMinVal(minVal);
    voldVolumeAttributes.setMaxVal(maxVal);
    voldVolumeAttributes.setByteOrder(byteOrder);
    voldVolumeAttributes.setSkipBytes(skipBytes);

    // Because dataFileName was set just above, this call only sets fileName and leaves
    // dataFileName as copied.
    voldVolumeAttributes.setFileName(fileName);

    return voldVolumeAttributes;

  } // END public VoldVolumeAttributes copy2

  public void setFileName(String argFileName) {
    super.setFileName(argFileName);

    // An existing data file name is kept, so a data file named earlier is not replaced by the
    // header's own name.
    if (dataFileName != null) { return; }
    
    dataFileName = fileName;
    super.setDataFileName(dataFileName);
  } // END public void setFileName(String fileName)

  public float getSizeX() {
    return sizeX;
  } // END public float getSizeX

  public float getSizeY() {
    return sizeY;
  } // END public float getSizeY

  public float getSizeZ() {
    return sizeZ;
  } // END public float getSizeZ

  public void read(String fileName)
    throws FileNotFoundException
  {
    if (fileName == null) {
      System.out.println("ERROR: VoldVolumeAttributes: read: fileName is null");
      return;
    }

    if (MainData.DEBUG) {
      System.out.println("DEBUG: VoldVolumeAttributes: read: \"" + fileName + "\"");
    }

    FileIO inFile = new FileIO(fileName);

    try {

      byte[] chars = new byte[5];

      // Skip the 5-byte file type
      inFile.read(chars,0,5);

      // Read in 3 ints and 3 floats
      resX = inFile.readInt();
      resY = inFile.readInt();
      resZ = inFile.readInt();
      sizeX = inFile.readFloat();
      sizeY = inFile.readFloat();
      sizeZ = inFile.readFloat();

      if (MainData.DEBUG) {
        System.out.println("DEBUG: VoldVolumeAttributes: read: size: " + sizeX + " x " + sizeY + " x " + sizeZ);
      }

      calculateSpacing();
    } // END try
    catch (IOException e) {
      System.out.println("ERROR: VoldVolumeAttributes: read: " + e);
      // Returning here skips the format assignments below, so those fields keep their earlier
      // values.
      return;
    }

    // Close the file
    try {
      inFile.close();
    }
    catch (IOException e) {
      System.out.println("ERROR: VoldVolumeAttributes: read: " + e);
      // A failed close also returns before the format fields are set, even though the header
      // values were already read.
      return;
    }

    voxelType = RGBA;
    fieldType = BYTE;
    minVal = 0f;
    maxVal = 255f;
    byteOrder = MSB;
    // 29 is the 5 type bytes plus the six 4-byte values read above (5 + 12 + 12).
    skipBytes = 29;

    System.out.println("DEBUG: VoldVolumeAttributes: read: " + toString());

  } // END public void read

  protected void calculateSpacing() {

    // Sizes are used when any one of them is positive, e.g. a size of 2.0 over a resolution of 64
    // gives a spacing of 0.03125; only when all are zero or negative does it fall back to the base
    // proportional spacing.
    if (!(sizeX <= 0 && sizeY <= 0 && sizeZ <= 0)) {
      spacingX = sizeX / resX;
      spacingY = sizeY / resY;
      spacingZ = sizeZ / resZ;
    }
    else {
      super.calculateSpacing();
    }

  } // END protected void calculateSpacing

  public void write() {

    if (MainData.DEBUG) {
      System.out.println("DEBUG: VoldVolumeAttributes: write: \"" + fileName + "\"");
    }

    FileIO outFile = new FileIO(fileName);

    // Get date of creation, user name and type
    Date date = new Date();

    try {
      // These lines start with "#" and come before the key and value lines that toString produces.
      outFile.writeBytes("# " + MainData.application + " " + MainData.version + " volume file\n");
      outFile.writeBytes("#   Date:  " + date.toString() + "\n");
      outFile.writeBytes("#   User:  " + System.getProperty("user.name") + "\n");

      String headerString = toString();

      // Write the header strings
      outFile.writeBytes(headerString);

      outFile.close();
    } // END try
    catch (IOException e) {
      System.out.println("ERROR: VoldVolumeAttributes: write: IOException: " + e);
      return;
    }

    return;
  }

  // main - for testing purposes
  public static void main(String argv[]) {

    System.out.println("----------------------------------------");
    System.out.println("TEST: VoldVolumeAttributes: Starting...");

    MainData.DEBUG = true;

    String uriString = "file:/C:/data/test/test.hdr";

    String cacheDirectory = new String(MainData.SRBURI);

    VoldVolumeAttributes volumeAttributes = new VoldVolumeAttributes();

    // Set the attributes file name to given name
    volumeAttributes.setFileName(uriString);

    try {
      // The file name here is a URI string that is passed directly to read(String) without going
      // through the cache lookup.
      volumeAttributes.read(uriString);
    }
    catch (FileNotFoundException e) {
      System.out.println("ERROR: VoldVolumeAttributes: main:\n" + e);
      System.exit(1);
    }

    System.out.println("toString: " + volumeAttributes.toString());

    System.out.println("TEST: VoldVolumeAttributes: Completed!");
    System.out.println("----------------------------------------");

  } // END public void main
} // END class VoldVolumeAttributes
