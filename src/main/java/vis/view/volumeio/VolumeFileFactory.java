package vis.view.volumeio;

import java.io.FileNotFoundException;

import vis.util.srb.SrbFileChooser;
import vis.view.base.MainData;
import vis.view.base.SettingsModel;
import vis.view.volume.VolumeDataModel;

/**
 * Maps file name extensions to type codes and builds the matching VolumeFile reader.
 */
public class VolumeFileFactory {

    // Volume file types.
    public static final int UNKNOWN = -1;
    /**
     * Type codes are plain ints compared with ==; keep them distinct, with UNKNOWN negative.
     */
    public static final int SCENE = 1;
    public static final int SVT = 2;
    public static final int VOLD = 3;
    public static final int HEADER = 4;
    public static final int RAWIV = 5;

    /**
     * Returns a volume file.
     * @param volumeDataModel file as VolumeDataModel.
     */
    public static VolumeFile create(VolumeDataModel volumeDataModel)
            throws FileNotFoundException, Exception {
        // Make sure the volume data model exists.
        if (volumeDataModel == null) {
            // A null model is reported and returns null instead of throwing.
            System.out.println("ERROR: VolumeFileFactory: create: volumeDataModel is null");
            return null;
        }
        // Get the file name from the volume data model.
        String fileName = volumeDataModel.getName();
        if (MainData.DEBUG) {
            System.out.println("DEBUG: VolumeFileFactory: create: fileName: \"" +
                                fileName + "\"");
        }
        // Tell the user what volume file we are loading.
        System.out.println("STATUS: Loading volume file: \"" + fileName + "\"");
        // Determine the file type.
        int fileType = getFileType(fileName);
        // Branch off to load volume file by type.
        // Build the specific file type.
        VolumeFile volumeFile = null;
        // Only the readers' constructors sit inside the try; getFileType above runs outside it, so
        // its IllegalArgumentException for a null name reaches the caller unchanged.
        try {
            if (fileType == HEADER) {
                // Load headered volume file.
                volumeFile = new HeaderVolumeFile(volumeDataModel);
            }
            else if (fileType == SVT) {
                // Load SVT volume file.
                volumeFile = new SvtVolumeFile(volumeDataModel);
            }
            else if (fileType == VOLD) {
                // Load VOLD file.
                volumeFile = new VoldVolumeFile(volumeDataModel);
            }
            else if (fileType == RAWIV) {
                // Load RAWIV file.
                volumeFile = new RawivVolumeFile(volumeDataModel);
            }
            else { // UNKNOWN or SCENE
                // SCENE files are recognised by getFileType but cannot be built here; this
                // exception falls into the generic catch below and is rethrown with a prefix.
                throw new Exception("ERROR: VolumeFileFactory: create: unknown file type");
            }
        }
        catch (IllegalArgumentException e) {
            System.out.println("ERROR: VolumeFileFactory: create:\n" + e);
            return null;
        }
        catch (FileNotFoundException e) {
            // Rethrow the exception.
            throw new FileNotFoundException("ERROR: VolumeFileFactory: create\n" + e);
        }
        catch (Exception e) {
            e.printStackTrace();
            throw new Exception("ERROR: VolumeFileFactory: create:\n" + e);
        }
        // Return the volume file.
        return volumeFile;
    }

    /**
     * Returns file type based on extension.
     * @param fileName String.
     */
    public static int getFileType(String fileName) {
        // Null is rejected with IllegalArgumentException before substring would throw a
        // NullPointerException.
        if (fileName == null) {
            throw new IllegalArgumentException("ERROR: VolumeFileFactory: getFileType: " +
                                               "fileName is null");
        }

        // Get the file extension.
        String subString = fileName.substring(fileName.lastIndexOf('.') + 1);

        int fileType = UNKNOWN;
        // Set the file type based on the extension.
        if (subString.compareToIgnoreCase("st") == 0) {
            fileType = SCENE;
        }
        else if (subString.compareToIgnoreCase("hdr") == 0) {
            fileType = HEADER;
        }
        else if ((subString.compareToIgnoreCase("vols") == 0) ||
                       (subString.compareToIgnoreCase("volb") == 0) ||
                       (subString.compareToIgnoreCase("volc") == 0))
        {
            fileType = SVT;
        }
        else if (subString.compareToIgnoreCase("vold") == 0) {
            fileType = VOLD;
        }
        else if (subString.compareToIgnoreCase("rawiv") == 0) {
            fileType = RAWIV;
        }
        else {
            fileType = UNKNOWN;
        }
        if (MainData.DEBUG) {
            System.out.println("DEBUG: VolumeFileFactory: getFileType: " + fileType);
        }

        return fileType;
    }

    /**
     * Returns the file sub type, based on its extension.
     * @param fileName String.
     */
    public static String getFileSubType(String fileName) {
        if (fileName == null) {
            throw new IllegalArgumentException("ERROR: VolumeFileFactory: getFileSubType: " +
                                               "fileName is null");
        }

        // Get the file extension.
        String subString = fileName.substring(fileName.lastIndexOf('.') + 1);

        // Set the file sub type based on the extension.
        String fileSubType = null;
        // Sub types are always returned in lower case, whatever the case of the file name, so
        // callers can compare them with equals.
        if (subString.compareToIgnoreCase("hdr") == 0) {
            fileSubType = "hdr";
        }
        else if (subString.compareToIgnoreCase("vols") == 0) {
            fileSubType = "vols";
        }
        else if (subString.compareToIgnoreCase("volb") == 0) {
            fileSubType = "volb";
        }
        else if (subString.compareToIgnoreCase("volc") == 0) {
            fileSubType = "volc";
        }
        else if (subString.compareToIgnoreCase("vold") == 0) {
            fileSubType = "vold";
        }
        else if (subString.compareToIgnoreCase("rawiv") == 0) {
            fileSubType = "rawiv";
        }
        else {
            fileSubType = null;
        }
        if (MainData.DEBUG) {
            System.out.println("DEBUG: VolumeFileFactory: getFileSubType: " + fileSubType);
        }

        return fileSubType;
    }

    /**
     * Tests this class.
     * java vis.view.volumeio.VolumeFileFactory
     * @param args String[]
     */
    public static void main(String[] args) {

        System.out.println("----------------------------------------");
        System.out.println("TEST: VolumeFileFactory: Starting...");

        // Toggle system's DEBUG mode automatically ON.
        MainData.DEBUG = true;

        // Set the volume resolution.
        SettingsModel.volumeResX = 16;
        SettingsModel.volumeResY = 16;
        SettingsModel.volumeResZ = 16;

        // Test file type determination method.
        String fileName = new String(MainData.SRBURI + "cube_red.volb");
        int fileType = getFileType(fileName);
        System.out.println("TEST: VolumeFileFactory: main: getFileType: " + fileType);

        // Test creation of volume file.

        // Create the volume data model.
        VolumeDataModel volumeDataModel = null;
        try {
            // The cache directory is set before the data model is built from the remote name.
            SrbFileChooser.setCacheDirectory("C:/data/cache/");
            volumeDataModel = new VolumeDataModel(fileName);
        }
        catch (FileNotFoundException e) {
            System.out.println("ERROR: VolumeFileFactory: main: local volume file " +
                "\"" + fileName + "\"" + " does not exist.\n" + e);
            return;
        }

        // Create volume file.
        VolumeFile volumeFile = null;
        try {
            volumeFile = create(volumeDataModel);
        }
        catch (FileNotFoundException e) {
            System.out.println("ERROR: VolumeFileFactory: initialize:\n" + e);
            return;
        }
        catch (Exception e) {
            System.out.println("ERROR: VolumeFileFactory: initialize:\n" + e);
            return;
        }
        // Make sure the volume file was created.
        if (volumeFile == null) {
            System.out.println("ERROR: VolumeFileFactory: main: volumeFile is null");
            return;
        }
        // These fields are printed only after create has returned a non-null reader.
        System.out.println("sourceRes    = " + volumeFile.sourceRes);
        System.out.println("defaultRes   = " + volumeFile.defaultRes);
        System.out.println("sourceStride = " + volumeFile.sourceStride);
        System.out.println("reduceRes    = " + volumeFile.reduceRes);

        // Done.
        System.out.println("TEST: VolumeFileFactory: Completed!");
        System.out.println("----------------------------------------");
    }
}
