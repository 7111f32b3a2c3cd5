/*
 * Reads and writes the fixed binary header of a RawIV volume, whose voxel data follows the header
 * in the same file. read skips the bounding box and counts, then maps the three dimensions and
 * steps onto resX/Y/Z and spacing in reverse axis order. It also fixes the voxel format and asks
 * the user through dialogs for the value range, which the header lacks. write emits a header for a
 * unit bounding box built from the current resolution, so spacing read back from it comes from the
 * resolution rather than from spacingX/Y/Z.
 */
package vis.view.volumeio;

import java.io.FileNotFoundException;
import java.io.IOException;

import javax.swing.JOptionPane;

import vis.util.tools.FileIO;
import vis.view.base.MainData;
import vis.view.volume.VolumeDataModel;

public class RawivVolumeAttributes extends VolumeAttributes {

    // assumes read() or setFileName(fileName) has been called
    RawivVolumeAttributes() {
    }

    /**
     * Reads through read(VolumeDataModel) first. setFileName then sets the data file name to the
     * model's name only if reading left it null.
     */
    RawivVolumeAttributes(VolumeDataModel volumeDataModel)
	throws FileNotFoundException {
	if (MainData.DEBUG) {
	    System.out.println("DEBUG: RawivVolumeAttributes: volumeDataModel: \"" +
			       volumeDataModel + "\"");
	}
	read(volumeDataModel);
	// Reconstruct DataFileName in the current Directory
	setFileName(volumeDataModel.getName());
    }

    /**
     * Builds a field-by-field copy through the setters. The explicit setDataFileName passes on
     * this object's data file name rather than the default setFileName may give the copy.
     */
    public RawivVolumeAttributes copy2() {
	RawivVolumeAttributes copyVolumeAttributes = new RawivVolumeAttributes();
	copyVolumeAttributes.setFileName(fileName);
	copyVolumeAttributes.setDataFileName(dataFileName);
	copyVolumeAttributes.setWidth(resX);
	copyVolumeAttributes.setHeight(resY);
	copyVolumeAttributes.setDepth(resZ);
	copyVolumeAttributes.setSpacingX(spacingX);
	copyVolumeAttributes.setSpacingY(spacingY);
	copyVolumeAttributes.setSpacingZ(spacingZ);
	copyVolumeAttributes.setVoxelType(voxelType);
	copyVolumeAttributes.setFieldType(fieldType);
	copyVolumeAttributes.setMinVal(minVal);
	copyVolumeAttributes.setMaxVal(maxVal);
	copyVolumeAttributes.setByteOrder(byteOrder);
	copyVolumeAttributes.setSkipBytes(skipBytes);
	copyVolumeAttributes.setFileName(fileName);
	return (copyVolumeAttributes);
    }
    
    /**
     * The data file defaults to the RawIV file itself, but only when no data file name has been
     * set.
     */
    public void setFileName(String fileName) {
	super.setFileName(fileName);
	// RawIV file data file is the same as the RawIV file
	if (dataFileName != null) return;
	super.setDataFileName(fileName);
    }

    /**
     * A null model is reported and ignored. Otherwise the header is read from the name
     * getCacheFileName returns for the model.
     */
    public void read(VolumeDataModel volumeDataModel) throws FileNotFoundException {
	if (volumeDataModel == null) {
	    System.out.println("ERROR: RawivVolumeAttributes: read: volumeDataModel is null");
	    return;
	}
	read(getCacheFileName(volumeDataModel));
    } // end read(VolumeDataModel)

    public void read(String fileName0) throws FileNotFoundException {
	if (fileName0 == null) {
	    System.out.println("ERROR: RawivVolumeAttributes: read: fileName is null");
	    return;
	}
	if (MainData.DEBUG) {
	    System.out.println("DEBUG: RawivVolumeAttributes: read: \"" +
			       fileName0 + "\"");
	}
	FileIO fileIO0 = new FileIO(fileName0);
	try {
	    // bounding box minimum x, y, z and maximum x, y, z
	    fileIO0.readFloat();   
	    fileIO0.readFloat();
	    fileIO0.readFloat();
	    fileIO0.readFloat();
	    fileIO0.readFloat();
	    fileIO0.readFloat();
	    // number of nodes and number of cells
	    fileIO0.readInt();
	    fileIO0.readInt();
	    int idim = fileIO0.readInt();
	    int jdim = fileIO0.readInt();
	    int kdim = fileIO0.readInt();
	    float origin_x = fileIO0.readFloat();
	    float origin_y = fileIO0.readFloat();
	    float origin_z = fileIO0.readFloat();
	    float step_x = fileIO0.readFloat();
	    float step_y = fileIO0.readFloat();
	    float step_z = fileIO0.readFloat();
	    // Dimensions map in reverse order, with the steps swapped to match. For example, idim 10,
	    // jdim 20 and kdim 30 give resX 30, resY 20 and resZ 10.
	    resX = kdim;
	    resY = jdim;
	    resZ = idim;
	    spacingX = step_z;
	    spacingY = step_y;
	    spacingZ = step_x;
	    voxelType = SCALAR;
	    fieldType = FLOAT;
	    numFields = 1;
	    byteOrder = MSB;
	    // The header read above consists of 17 float and int values. At four bytes each, that is
	    // 68 bytes to skip before the voxel data.
	    skipBytes = 68;
	    // rawiv header does not store min and max values,
	    // prompt user for minimum and maximum
	    minVal = Float.parseFloat(JOptionPane.showInputDialog("Minimum floating point value:"));
	    maxVal = Float.parseFloat(JOptionPane.showInputDialog("Maximum floating point value:"));
	} catch (IOException e) {
	    System.out.println("ERROR: RawivVolumeAttributes: read: failed reading header.");
	    throw new FileNotFoundException("ERROR: RawivVolumeAttributes: read: failed reading header:\n" + e);
	} catch (RuntimeException e) {
	    // Cancelled or non-numeric min/max input: close the file and report it as a read failure.
	    try {
		fileIO0.close();
	    } catch (IOException e2) {
		System.out.println("ERROR: RawivVolumeAttributes: read: " + e2);
	    }
	    throw new FileNotFoundException("ERROR: RawivVolumeAttributes: read: invalid minimum or maximum value:\n" + e);
	} // end try-catch
	try {
	    fileIO0.close();
	} catch (IOException e) {
	    System.out.println("ERROR: RawivVolumeAttributes: read: " + e);
	    return;
	}
    }    

    /**
     * Writes only the header, with no voxel data and no value range. The bounding box and origin
     * are fixed constants, independent of spacingX/Y/Z.
     */
    public void write() {
	if (MainData.DEBUG) {
	    System.out.println("DEBUG: RawivVolumeAttributes: write: \"" + fileName + "\"");
	}
	FileIO fileIO0 = new FileIO(fileName);
	try { 
	    float min_x = 0;
	    float min_y = 0;
	    float min_z = 0;
	    float max_x = 1;
	    float max_y = 1;
	    float max_z = 1;
	    // For a 64x64x64 volume this gives 262144 nodes and 63*63*63 = 250047 cells. The products
	    // are int, so they wrap past Integer.MAX_VALUE.
	    int no_of_nodes = resX * resY * resZ;
	    int no_of_cells = (resX -1) * (resY -1) * (resZ -1);
	    // Written in the reverse order that read expects: resZ goes out as idim and resX as kdim.
	    int idim = resZ;
	    int jdim = resY;
	    int kdim = resX;
	    float origin_x = 0;
	    float origin_y = 0;
	    float origin_z = 0;
	    // Steps span the unit box, so 64 samples give 1/63. A dimension of 1 divides by zero,
	    // which in float arithmetic yields Infinity.
	    float step_x = (max_x - min_x) / (idim - 1);
	    float step_y = (max_y - min_y) / (jdim - 1);
	    float step_z = (max_z - min_z) / (kdim - 1);
	    // write rawiv header
	    fileIO0.writeFloat(min_x);
	    fileIO0.writeFloat(min_y);
	    fileIO0.writeFloat(min_z);
	    fileIO0.writeFloat(max_x);
	    fileIO0.writeFloat(max_y);
	    fileIO0.writeFloat(max_z);
	    fileIO0.writeInt(no_of_nodes);
	    fileIO0.writeInt(no_of_cells);
	    fileIO0.writeInt(idim);
	    fileIO0.writeInt(jdim);
	    fileIO0.writeInt(kdim);
	    fileIO0.writeFloat(origin_x);
	    fileIO0.writeFloat(origin_y);
	    fileIO0.writeFloat(origin_z);
	    fileIO0.writeFloat(step_x);
	    fileIO0.writeFloat(step_y);
	    fileIO0.writeFloat(step_z);
	    fileIO0.close();
	} catch (IOException e) {
	    System.out.println("ERROR: RawivVolumeAttributes: write: IOException: " + e);
	    return;
	}	
    }

    /**
     * Manual test that writes a header for a default-constructed object to a local path and then
     * reads it back, which opens the two range dialogs.
     */
    public static void main (String args[]) {
	System.out.println("----------------------------------------");
	System.out.println("TEST: RawivVolumeAttributes: Starting...");
	MainData.DEBUG = true;
	String localFileName = "file:/C:/data/test/test.rawiv";
	String serverHomeDirName = new String(MainData.SRBURI);
	RawivVolumeAttributes volumeAttributes = new RawivVolumeAttributes();
	volumeAttributes.setFileName(localFileName);
	volumeAttributes.write();
	try {
	    volumeAttributes.read(localFileName);
	} catch (FileNotFoundException e) {
	    System.out.println("ERROR: RawivVolumeAttributes: main:\n" + e);
	    System.exit(1);
	}
	System.out.println("toString: " + volumeAttributes.toString());
	System.out.println("TEST: RawivVolumeAttributes: Completed!");
	System.out.println("----------------------------------------");
    } // end main
} // end class RawivVolumeAttributes
