/*
 * Loads and saves volume attributes as a plain-text header of "Key: value" lines, filling the
 * fields inherited from VolumeAttributes. read opens the file through FileIO and hands each line
 * to parseLine. parseLine recognises a fixed set of keys and returns false when a number fails to
 * parse, which ends the loop. Fields whose keys never appear keep their prior values. setFileName
 * derives a data file name next to the header only when none was read, so it depends on voxelType
 * already being set. write emits comment lines followed by toString().
 */
package vis.view.volumeio;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Date;
import java.util.StringTokenizer;

import vis.util.swing.FileChooserFactory;
import vis.util.tools.FileIO;
import vis.view.base.MainData;
import vis.view.volume.VolumeDataModel;

public class HeaderVolumeAttributes extends VolumeAttributes {


    // assumes read() or setFileName(fileName) has been called
    HeaderVolumeAttributes() {
    }

    /**
     * The inherited read(VolumeDataModel) must run before setFileName. setFileName only derives a
     * name while dataFileName is still null, and it picks the extension from the voxelType that
     * reading sets.
     */
    HeaderVolumeAttributes(VolumeDataModel volumeDataModel)
	throws FileNotFoundException {
	if (MainData.DEBUG) {
	    System.out.println("DEBUG: VoldVolumeAttributes: volumeDataModel: \"" +
			       volumeDataModel + "\"");
	}
	read(volumeDataModel);
	// Reconstruct DataFileName in the current Directory
	setFileName(volumeDataModel.getName());
    }

    /**
     * Builds a field-by-field copy through the setters. setDataFileName passes on this object's
     * data file name explicitly instead of leaving the copy with whatever setFileName derived from
     * the copy's own voxelType.
     */
    public HeaderVolumeAttributes copy2() {
	HeaderVolumeAttributes copyVolumeAttributes = new HeaderVolumeAttributes();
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
	copyVolumeAttributes.setCoordSystem(coordSystem);
	copyVolumeAttributes.setSkipBytes(skipBytes);
	copyVolumeAttributes.setFileName(fileName);
	return (copyVolumeAttributes);
    }

    public void setFileName(String fileName) {
	super.setFileName(fileName);
	// header does not write DataFileName, build dataFileName in same directory
	if (dataFileName != null) return;
	// BUG: need to check if absolute filename
	int lastDotIdx = fileName.lastIndexOf('.');
	// Replaces the header's extension with one matching the voxel type: SCALAR gets .vols and RGBA
	// gets .volb, so "cube.hdr" becomes "cube.vols". Any other voxel type leaves the name null,
	// and that null is still passed on.
	String dataFileName0 = null;
	if (voxelType == VolumeAttributes.SCALAR) {
	    dataFileName0 = fileName.substring(0, lastDotIdx) + ".vols";
	} else if (voxelType == VolumeAttributes.RGBA) {
	    dataFileName0 = fileName.substring(0, lastDotIdx) + ".volb";
	} else {
	    System.out.println("ERROR: HeaderVolumeAttributes: setFileName: unknown voxelType: " +
			       voxelType);
	}
	super.setDataFileName(dataFileName0);
    }

    /**
     * The physical extent along an axis is the voxel count times the spacing, so 64 voxels at
     * spacing 0.5 give 32.0. The Y and Z getters follow the same rule.
     */
    public float getSizeX() {
	return (resX * spacingX);
    }

    public float getSizeY() {
	return (resY * spacingY);
    }

    public float getSizeZ() {
	return (resZ * spacingZ);	
    }

    /**
     * Reads the header line by line until end of file or until parseLine reports a numeric parse
     * failure. Lines parsed before the failure stay applied. A null name is reported and otherwise
     * ignored.
     */
    public void read(String fileName0) throws FileNotFoundException {
	if (fileName0 == null) {
	    System.out.println("ERROR: HeaderVolumeAttributes: read: fileName is null");
	    return;
	}
	if (MainData.DEBUG) {
	    System.out.println("DEBUG: HeaderVolumeAttributes: read: \"" +
			       fileName0 + "\"");
	}
	FileIO fileIO0 = new FileIO(fileName0);
	String line = null;
	while (true) {
	    try {
		line = fileIO0.readLine();
	    } catch (IOException e) {
		System.out.println("ERROR: HeaderVolumeAttributes: read: " + e);
		return;
	    }
	    if (line == null) break;
	    // A false return stops reading, so keys after a bad number are not applied, but the close
	    // below still runs.
	    if (!parseLine(line)) break;
	} // end while (true)
	try {
	    fileIO0.close();
	} catch (IOException e) {
	    System.out.println("ERROR: HeaderVolumeAttributes: read: " + e);
	    return;
	}
    } // end read(String)    

    /**
     * Interprets one header line and returns false only when a numeric value fails to parse. Lines
     * starting with '#', empty lines and lines with fewer than two whitespace-separated tokens are
     * skipped and still count as success.
     */
    private boolean parseLine(String line) {
	boolean success = true;
	if (line.startsWith("#")) return (success);
	if (line.equals("")) return (success);
	StringTokenizer stringTokenizer = 
	    new StringTokenizer(line, " \t\n\r\f");    
	if (stringTokenizer.countTokens() < 2) {
	    System.out.println("WARNING: HeaderVolumeAttributes: parseLine: " +
			       "Ignoring malformed line: " + line);
	    return (success);
	}
	String token = stringTokenizer.nextToken();
	String val = null;
	if (token.compareTo("Datafile:") == 0) {
	    // Dropping the space from the delimiters makes the rest of the line one token, so data
	    // file paths may contain spaces. That token still begins with the space after the key,
	    // which substring(1) removes. For example, "Datafile: my vol.raw" yields "my vol.raw".
	    val = stringTokenizer.nextToken("\t\n\r\f").substring(1); // Until End of Line
	} else {
	    val = stringTokenizer.nextToken();
	}
	try {
	    if (token.compareTo("Datafile:") == 0) {
		System.out.println("DEBUG: HeaderVolumeAttributes: parseLine: Datafile: " + val);
		// A value without a file:, http: or srb: prefix is taken as relative and appended to the
		// chooser's current directory, with a leading "./" removed first. For example, "./a.raw"
		// becomes the current directory string followed by "a.raw".
		if (!val.startsWith("file:") && !val.startsWith("http:") && !val.startsWith("srb:")) {	
		    if (val.startsWith("./")) {
			String substr = val.substring(2);
			val = FileChooserFactory.getCurrentDirectory() + substr;
		    } else {
			val = FileChooserFactory.getCurrentDirectory() + val;
		    }
		}
		System.out.println("DEBUG: HeaderVolumeAttributes: parseLine: Datafile: abs: " + val);
		if ((new File(val)).isAbsolute()) {
		    dataFileName = val;
		} else if (val.indexOf(':') != -1) {
		    dataFileName = val;
		} else {
		    dataFileName = val; 
		}
	    } else if (token.compareTo("Resolution:") == 0) {
		// Resolution expects three integers, and calculateSpacing runs as soon as they are stored.
		// A Spacing: line read afterwards overwrites spacingX, spacingY and spacingZ directly.
		resX = Integer.parseInt(val);
		resY = Integer.parseInt(stringTokenizer.nextToken());
		resZ = Integer.parseInt(stringTokenizer.nextToken());
		calculateSpacing();
	    } else if (token.compareTo("Spacing:") == 0) {
		spacingX = Float.parseFloat(val);
		spacingY = Float.parseFloat(stringTokenizer.nextToken());
		spacingZ = Float.parseFloat(stringTokenizer.nextToken());
	    } else if (token.compareTo("VoxelType:") == 0) {
		if (val.equalsIgnoreCase("SCALAR")) {
		    voxelType = SCALAR;
		} else if (val.equalsIgnoreCase("RGB")) {
		    voxelType = RGB;
		} else if (val.equalsIgnoreCase("RGBA")) {
		    voxelType = RGBA;
		} else if (val.equalsIgnoreCase("MULTI")) {
		    voxelType = MULTI;
		    // MULTI takes a further token giving the number of fields.
		    numFields = Integer.parseInt(stringTokenizer.nextToken());
		} else {
		    System.out.println("ERROR: HeaderVolumeAttributes: parseLine: voxelType = " + val);
		}
	    } else if (token.compareTo("FieldType:") == 0) {
		if (val.equalsIgnoreCase("BYTE")) {
		    fieldType = BYTE;
		    // Range defaults are filled only while maxVal still equals 1, so a MaxVal: line read
		    // earlier with any other value is kept. For BYTE, the offset of 128 gives a range of 0
		    // to 255.
		    if (maxVal == 1) {
			minVal = java.lang.Byte.MIN_VALUE + 128;
			maxVal = java.lang.Byte.MAX_VALUE + 128;
		    }
		} else if (val.equalsIgnoreCase("SHORT")) {
		    fieldType = SHORT;
		    if (maxVal == 1) {
			minVal = java.lang.Short.MIN_VALUE;
			maxVal = java.lang.Short.MAX_VALUE;
		    }
		} else if (val.equalsIgnoreCase("INT")) {
		    fieldType = INT;
		    if (maxVal == 1) {
			minVal = java.lang.Integer.MIN_VALUE;
			maxVal = java.lang.Integer.MAX_VALUE;
		    }
		} else if (val.equalsIgnoreCase("FLOAT")) {
		    fieldType = FLOAT;
		    if (maxVal == 1) {
			minVal = 0;
			maxVal = java.lang.Integer.MAX_VALUE;		    
		    }
		} else {
		    System.out.println("ERROR: HeaderVolumeAttributes: parseLine: fieldType = " + val);
		}
	    } else if (token.compareTo("MinVal:") == 0) {
		// MinVal: and MaxVal: set the range directly. When they come after FieldType: they replace
		// the type defaults.
		minVal = Float.parseFloat(val);
	    } else if (token.compareTo("MaxVal:") == 0) {
		maxVal = Float.parseFloat(val);
	    } else if (token.compareTo("ByteOrder:") == 0) {
		if (val.equalsIgnoreCase("MSB")) {
		    byteOrder = MSB;
		} else if (val.equalsIgnoreCase("LSB")) {
		    byteOrder = LSB;
		} else {
		    System.out.println("ERROR: HeaderVolumeAttributes: parseLine: byteOrder = " + val);
		}
	    } else if (token.compareTo("CoordSystem:") == 0) {
		// Stored as 0 for LEFT_HANDED and 1 for RIGHT_HANDED. Unknown names leave coordSystem
		// unchanged.
		if (val.equalsIgnoreCase("LEFT_HANDED")) {
		    System.out.println("WARNING: HeaderVolumeAttributes: parseLine: CoordSystem: LEFT_HANDED is not supported. ");
		    System.out.println("Using RIGHT_HANDED coordinate system. ");
		    coordSystem = 0;
		} else if (val.equalsIgnoreCase("RIGHT_HANDED")){
		    coordSystem = 1;
		} else {
		    System.out.println("ERROR: HeaderVolumeAttributes: parseLine: coordSystem = " + val);
		}
	    } else if (token.compareTo("SkipBytes:") == 0) {
		skipBytes = Integer.parseInt(val);
	    } else {
		System.out.println("WARNING: HeaderVolumeAttributes: parseLine: " +
				   "Ignoring malformed line: " + line);
	    }
	} catch (NumberFormatException e) {
	    // Only NumberFormatException is caught here. It marks the line as failed, so read stops.
	    success = false;
	    System.out.println("ERROR: HeaderVolumeAttributes: parseLine: " + e);
	}
	return (success);
    }


    /**
     * Writes to fileName a comment block naming the application, version, date and user, followed
     * by the attribute lines that toString() produces.
     */
    public void write() {
	if (MainData.DEBUG) {
	    System.out.println("DEBUG: HeaderVolumeAttributes: write: \"" + fileName + "\"");
	}
	FileIO fileIO0 = new FileIO(fileName);
	BufferedWriter bufferedWriter = fileIO0.getBufferedWriter();
	Date date = new Date();
	try {
	    bufferedWriter.write("# " + MainData.application + " " + MainData.version + " volume file\n");
	    bufferedWriter.write("#   Date:  " + date.toString() + "\n");
	    bufferedWriter.write("#   User:  " + System.getProperty("user.name") + "\n");
	    bufferedWriter.write(this.toString());
	    bufferedWriter.close();
	    fileIO0.close();
	} catch (IOException e) {
	    System.out.println("ERROR: HeaderVolumeAttributes: write: IOException: " + e);
	    return;
	}	
    }

    /**
     * Manual test that reads a header from a server location, then points fileName at a local path
     * and writes the attributes there.
     */
    public static void main (String args[]) {
	System.out.println("----------------------------------------");
	System.out.println("TEST: HeaderVolumeAttributes: Starting...");
	MainData.DEBUG = true;
	String localFileName = "file:/C:/data/CubeVis/cube_red.hdr";
	String serverFileName = "http://files.example/data/url_cube_red.hdr";
	String serverHomeDirName = MainData.SRBURI + "cell_membrane.hdr";
	HeaderVolumeAttributes volumeAttributes = new HeaderVolumeAttributes();
	// Runs before read while dataFileName is still null, so a name is derived from whatever
	// voxelType holds at this point. A Datafile: line in the header then overwrites it.
	volumeAttributes.setFileName(serverFileName);
	try {
	    volumeAttributes.read(serverFileName);
	} catch (FileNotFoundException e) {
	    System.out.println("ERROR: HeaderVolumeAttributes: main:\n" + e);
	    System.exit(1);
	}
	// Only fileName changes here, because dataFileName is already set, so write targets the new
	// path.
	volumeAttributes.setFileName("file:/C:/data/CubeVis/test.hdr");
	volumeAttributes.write();
	System.out.println("toString: " + volumeAttributes.toString());

	System.out.println("TEST: HeaderVolumeAttributes: Completed!");
	System.out.println("----------------------------------------");
    } // end main
} // end class HeaderVolumeAttributes
