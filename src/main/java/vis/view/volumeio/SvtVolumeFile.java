package vis.view.volumeio;

import java.io.FileNotFoundException;

import vis.util.srb.SrbFileChooser;
import vis.util.vecmath.Tup3i;
import vis.view.base.MainData;
import vis.view.base.SettingsModel;
import vis.view.volume.VolumeDataModel;

/* class containing the information/data for a specific volume file */
public class SvtVolumeFile
  extends VolumeFile
{
  // SVT volume mesh for reading the volume file
  protected SvtMesh sourceMesh;

  /**
   * Only works after the attributes hold a mesh; with the bare attributes, getSourceMesh() returns
   * null.
   */
  SvtVolumeFile() {
    volumeAttributes = new SvtVolumeAttributes();

    initialize();
  }

  public SvtVolumeFile(VolumeDataModel volumeDataModel)
    throws Exception, FileNotFoundException
  {
    super(volumeDataModel);

    // This check follows super(volumeDataModel), so it only stops this class's own setup and
    // leaves the fields unset.
    if (volumeDataModel == null) {
      System.out.println("ERROR: SvtVolumeFile: volumeDataModel is null");
      return;
    }

    try {
      volumeAttributes = new SvtVolumeAttributes(volumeDataModel);
    }
    catch (FileNotFoundException e) {
      throw new FileNotFoundException("ERROR: SvtVolumeFile:\n" + e);
    }
    catch (Exception e) {
      throw new Exception("ERROR: SvtVolumeFile:\n" + e);
    }

    // Compute the skip bytes for the volume header
    ((SvtVolumeAttributes) volumeAttributes).computeSkipBytes();

    // Must follow the attribute read, because the source resolution and strides are copied from
    // it.
    initialize();
  }

  private void initialize() {
    // Get the SvtMesh created when the attributes were read
    sourceMesh = ((SvtVolumeAttributes) volumeAttributes).getSourceMesh();

    // Set the source resolution to the source attributes resolution
    sourceRes.x = volumeAttributes.getWidth();
    sourceRes.y = volumeAttributes.getHeight();
    sourceRes.z = volumeAttributes.getDepth();

    // Compute the strides now that source resolution has been set
    calculateStride();
  }

  protected void finalize() {
    sourceMesh = null;
  }

  // Get the SvtMesh source of this volume file
  public SvtMesh getSvtMesh() {
    return sourceMesh;
  } // END public SvtMesh getSvtMesh

  // Read the data. Override the VolumeFile implementation.
  public void read() {

    // Fill the reduced voxel data with the source data
    try { sourceMesh.read(reduceVoxelData, sourceStride); }
    catch (Exception e) {
      System.out.println("ERROR: SvtVolumeFile: read: failed: " + e);
    }
  } // END public void read

  // main - for testing purposes
  public static void main(String argv[]) {

    System.out.println("----------------------------------------");
    System.out.println("TEST: SvtVolumeFile: Starting...");

    SettingsModel.volumeResX = 16;
    SettingsModel.volumeResY = 16;
    SettingsModel.volumeResZ = 16;

    SvtVolumeFile volumeFile;

    try {
      String uriString = new String(MainData.SRBURI + "cube_red.volb");

      SrbFileChooser.setCacheDirectory("C:/data/cache/");

      VolumeDataModel volumeDataModel = new VolumeDataModel(uriString);
      volumeFile = (SvtVolumeFile) volumeDataModel.getVolumeFile();
    }
    catch (FileNotFoundException e) {
      System.out.println("ERROR: SvtVolumeFile: main: FileNotFoundException:\n" + e);
      return;
    }
    catch (Exception e) {
      System.out.println("ERROR: SvtVolumeFile: main: Exception:\n" + e);
      return;
    }

    System.out.println("sourceRes    = " + volumeFile.sourceRes);
    System.out.println("defaultRes   = " + volumeFile.defaultRes);
    System.out.println("sourceStride = " + volumeFile.sourceStride);
    System.out.println("reduceRes    = " + volumeFile.reduceRes);

    Tup3i inPos = new Tup3i(0,1,2);
    // The buffer holds one byte per field, for example 4 for RGBA.
    byte[] outDat = new byte[volumeFile.getNumFields()];

    volumeFile.getReduceVoxelData().getVoxel(inPos, outDat);

    System.out.print("TEST: VolumeFile: out = ");
    for (int i = 0; i < volumeFile.getNumFields(); i++) {
      System.out.print(" " + outDat[i]);
    }
    System.out.println("");

    System.out.println("TEST: SvtVolumeFile: Completed!");
    System.out.println("----------------------------------------");

  } // END public void main
} // END class SvtVolumeFile
