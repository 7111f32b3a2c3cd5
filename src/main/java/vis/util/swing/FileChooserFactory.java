package vis.util.swing;

import java.awt.Component;
import java.io.File;
import java.io.FileNotFoundException;
import java.net.URI;
import java.net.URISyntaxException;

import javax.swing.JFileChooser;

import vis.util.srb.SrbFileChooser;

/**
 * Provides static utility methods which invoke file choosers. This class
 * remembers the previous directory and makes it the current directory when new
 * choosers are invoked. It also converts from java.io.File to java.net.URI
 * and constructs new files given a URI specifier.
 * 
 * <p>This class also provides utility methods which invoke
 * {@link vis.util.srb.SrbFileChooser}.
 * The current version of {@code FileChooserFactory} process only the {@code file}
 * and {@code srb} schemes. 
 * 
 * @see vis.util.srb.SrbFileChooser
 * 
 **/
public class FileChooserFactory {

	/**
	 * Set this to true to enable debugging.
	 **/
	private static boolean DEBUG = false;

	/**
	 * Remember the previous directory.
	 **/
	static File previousDirectory = null;

	/**
	 * Set the current directory. If currentDirectory is null, then the 
	 * default directory is the working directory of the Java Virtual Machine.
	 * 
	 * @param directoryName URI specifying directory or null
	 * 
	 **/
	public static void setCurrentDirectory(String directoryName) {

		try {
			if (directoryName == null) {
				// A null name falls back to the JVM working directory, which passes through
				// createFile like any other path.
				previousDirectory = createFile(System.getProperty("user.dir"));
			}
			else {
				previousDirectory = createFile(directoryName);
			}
		}
		catch (FileNotFoundException | IllegalArgumentException e) {
			// A bad name is only reported; previousDirectory keeps its earlier value and no
			// exception reaches the caller.
			System.out.println("ERROR: FileChooserFactory: setCurrentDirectory: "+
					"invalid directory: \"" + directoryName + "\"");
			System.out.println("ERROR: FileChooserFactory: setCurrentDirectory: \n"+
					e);
		}
	}

	/**
	 * Return the current directory.
	 * 
	 * @return the current directory URI
	 * 
	 **/
	public static String getCurrentDirectory() {
		String currentDirectory = null;

		// get default directory
		if (previousDirectory == null) {	
			// Before any chooser is approved or setCurrentDirectory succeeds, this reports the
			// working directory converted to a URI string.
			currentDirectory = localPathToUriString(System.getProperty("user.dir"));
		}
		else {
			// previousDirectory is a java.io.File, so it is turned back into a URI string to match
			// what callers pass in.
			currentDirectory = previousDirectory.toURI().toString();
		}

		return currentDirectory;
	}

	/**
	 * Open a JFileChooser and returns the directory uri selected by user, or
	 * null if no directory is selected.
	 *
	 * @param parentComponent used to displayed dialog
	 *
	 * @return String uri of file selected by user
	 *
	 **/
	public static String openFolderChooser(Component parentComponent, 
			String dialogTitle) {

		JFileChooser chooser = new JFileChooser();

		chooser.setDialogTitle(dialogTitle);

		// The chooser returns directories only, so the selected file is itself the chosen folder.
		chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);

		// set default directories
		if (previousDirectory == null) {	
			// Every chooser starts in the working directory until one dialog has been approved.
			chooser.
			setCurrentDirectory(new File(System.getProperty("user.dir")));
		}
		else {
			chooser.setCurrentDirectory(previousDirectory);
		}

		// display dialog
		if (chooser.showOpenDialog(parentComponent) == JFileChooser.APPROVE_OPTION){

			// remember current directory
			previousDirectory = chooser.getCurrentDirectory();

			// get file name
			File selectedFile = chooser.getSelectedFile(); 
			// Results are URI strings, not paths; use uriStringToPath or createFile to get back to
			// a local file.
			String fileName = selectedFile.toURI().toString(); 

			return fileName;
		}

		// cancel or error
		return null;
	}

	/**
	 * Open a JFileChooser and returns the file uri selected by user, or
	 * null if no file is selected. If array of  file extensions is
	 * non-null, then only files with the specified extensions are presented
	 * as choices.
	 *
	 * @param parentComponent used to displayed dialog
	 * @param extensions array of file extensions or null
	 *
	 * @return URI specifying file selected by user
	 *
	 **/
	public static String openFileChooser(Component parentComponent, 
			String dialogTitle, String[] extensions) {

		JFileChooser chooser = new JFileChooser();

		chooser.setDialogTitle(dialogTitle);

		// set default directories
		if (previousDirectory == null) {	
			chooser.
			setCurrentDirectory(new File(System.getProperty("user.dir")));
		}
		else {
			chooser.setCurrentDirectory(previousDirectory);
		}

		// set file filter
		if (extensions != null) {
			// The filter only narrows what is shown; the returned name is not checked against the
			// extensions.
			chooser.setFileFilter(new ExtensionFileFilter(extensions));
		}

		// display dialog
		if (chooser.showOpenDialog(parentComponent) == JFileChooser.APPROVE_OPTION){

			// remember current directory
			previousDirectory = chooser.getCurrentDirectory();

			// get file name
			File selectedFile = chooser.getSelectedFile(); 
			String fileName = selectedFile.toURI().toString(); 

			return fileName;
		}

		// cancel or error
		return null;
	}

	/**
	 * Open a multi-file chooser and return an array of the uris of files selected by
	 * user, or null if no file is selected. If array of file extensions is
	 * non-null, then only files with the specified extensions are presented
	 * as choices.
	 *
	 * @param parentComponent used to displayed dialog
	 * @param dialogTitle tile for JFileChooser dialog
	 * @param extensions array of file extensions or null
	 *
	 * @return array of URI strings of files selected by user
	 *
	 **/
	public static String[] openMultiFileChooser(Component parentComponent, 
			String dialogTitle, String[] extensions) {

		JFileChooser chooser = new JFileChooser();

		chooser.setDialogTitle(dialogTitle);

		// multi-file select
		chooser.setMultiSelectionEnabled(true);

		// set default directories
		if (previousDirectory == null) {	
			chooser.
			setCurrentDirectory(new File(System.getProperty("user.dir")));
		}
		else {
			chooser.setCurrentDirectory(previousDirectory);
		}

		// set file filter
		if (extensions != null) {
			chooser.setFileFilter(new ExtensionFileFilter(extensions));
		}

		// display dialog
		if (chooser.showOpenDialog(parentComponent) == JFileChooser.APPROVE_OPTION){

			// remember current directory
			previousDirectory = chooser.getCurrentDirectory();

			// get array of files
			File[] selectedFiles = chooser.getSelectedFiles(); 
			// Approved with nothing selected, this yields an empty array rather than null; null
			// means the dialog was cancelled.
			int sz = selectedFiles.length;

			// create array of file URIs (as Strings)
			String[] uris = new String[sz];
			for (int i = 0; i < sz; i++) {
				uris[i] = selectedFiles[i].toURI().toString();
			}

			return uris;
		}

		// cancel or error
		return null;

	}

	/**
	 * Open a JFileChooser in save mode and returns the file uri selected by user,  
	 * or null if no file is selected.  If the array of file extensions holds
	 * exactly one extension, then the file is constructed with that extension
	 * unless it is already present.
	 * 
	 * <p>Note: If the file name contains the extension, then it is not
	 * appended.
	 *
	 * @param parentComponent used to displayed dialog
	 * @param extensions array of file extensions
	 *
	 * @return URI specifying file selected by user
	 *
	 **/
	public static String saveFileChooser(Component parentComponent, 
			String dialogTitle,	String[] extensions) {

		JFileChooser chooser = new JFileChooser();

		chooser.setDialogTitle(dialogTitle);

		// set default directories
		if (previousDirectory == null) {	
			chooser.
			setCurrentDirectory(new File(System.getProperty("user.dir")));
		}
		else {
			chooser.setCurrentDirectory(previousDirectory);
		}

		// set file filter
		if (extensions != null) {
			chooser.setFileFilter(new ExtensionFileFilter(extensions));
		}

		// display dialog
		if (chooser.showSaveDialog(parentComponent) == JFileChooser.APPROVE_OPTION){

			// remember current directory
			previousDirectory = chooser.getCurrentDirectory();

			// get file name
			File selectedFile = chooser.getSelectedFile(); 
			String fileName = selectedFile.toURI().toString(); 
			// An extension is appended only when exactly one is given; with several, the name is
			// returned as typed.
			if (extensions != null && extensions.length == 1) {
				// The test matches only the end of the string, so "imagepng" counts as ending in
				// "png" and gets nothing appended.
				if (!fileName.endsWith(extensions[0])) {
					if (DEBUG) {
						System.out.println("DEBUG: FileChooserFactory: saveFileChooser: "+
								"append extension \"" + extensions[0] + "\"");
					}
					// Extensions are stored without the dot, so the dot is added here: "scan" with
					// "png" becomes "scan.png".
					fileName = fileName.concat(".");
					fileName = fileName.concat(extensions[0]);
				}
			}
			return fileName;
		}

		// cancel or error
		return null;
	}

	/**
	 * Return the file name from a file uri string.
	 * 
	 * @param uriString the URI specifying the file
	 * 
	 **/
	public static String uriStringToPath(String uriString) {

		// check uriString
		if (uriString == null) {
			// A null string is rejected with an unchecked exception, unlike createFile, which
			// throws FileNotFoundException.
			String err = "ERROR: FileChooserFactory: uriStringToPath: "+
			"uriString is null";
			throw new IllegalArgumentException(err);
		}

		// create URI object
		URI uri = null;
		try {
			uri = new URI(uriString);
		}
		catch (URISyntaxException e) {
			String err = "ERROR: FileChooserFactory: uriStringToPath:\n" + e;
			throw new IllegalArgumentException(err);
		}

		// getPath decodes escapes, so "file:/a%20b/c.png" gives "/a b/c.png".
		return uri.getPath();

	}

	/**
	 * Return a URI string for a local file.  Does not check if file exists.
	 * If the string already is a file or srb URI string, it is returned
	 * unchanged. "Local" refers to local files to distinguish
	 * from files accessed using the SRB file structure.
	 * 
	 * <p>Special Challenges:
	 * 
	 * * Check if the filename is actually a URI string.
	 * 
	 * Windows full path file names are difficult because the syntax
	 * looks like a URI.  For example the following filename is actually a URI:
	 * 
	 * {@code file:/C:/Documents%20and%20Settings/All%20Users/Desktop/data/cube_red.volb}
	 * 
	 * A partial path like the following within a web page URI is difficult
	 * to distinguish:
	 * 
	 * {@code http://location/page/cube_red.volb}
	 * 
	 * @param pathString the path string or the URI string
	 * 
	 * @see File#toURI()
	 * @see File#getPath()
	 * @see java.net.URI
	 * 
	 **/
	public static String localPathToUriString(String pathString) {

		// check pathString
		if (pathString == null) {
			String err = "ERROR: FileChooserFactory: localPathToUriString: "+
			"pathString is null";
			throw new IllegalArgumentException(err);
		}

		if (DEBUG) {
			System.out.println("DEBUG: FileChooserFactory: localPathToUriString: "+
					"pathString: \"" + pathString + "\"");
		}

		// if already a uri string, return it
		if (isUriString(pathString)) {
			if (DEBUG) {
				System.out.println("DEBUG: FileChooserFactory: localPathToUriString: "+
						"uri: \"" + pathString + "\"");
			}

			return pathString;
		}

		// create a typical uri string by using the File.toURI().
		File file = new File(pathString);
		// A relative path is resolved against the working directory, so "data/cube_red.volb"
		// becomes an absolute file URI.
		String uriString = file.toURI().toString();

		return uriString;

	}

	/**
	 * Return true if the string is a file or srb uri.
	 * 
	 * @param uriString the uri string to test
	 * 
	 **/
	private static boolean isUriString(String uriString) {

		// construct uri
		URI uri = null;
		try {
			// A Windows path such as "C:\data" fails to parse because of the backslash and falls
			// back to a local path; "C:/data" parses with scheme "C" and is rejected below.
			uri = new URI(uriString);
		}
		catch (URISyntaxException e) {
			if (DEBUG) {
				System.out.println("DEBUG: FileChooserFactory: isUriString: "+
						"URISyntaxException: " + uriString);
			}
			return false;
		}

		// check scheme
		String scheme = uri.getScheme();
		if (scheme == null) {
			if (DEBUG) {
				System.out.println("DEBUG: FileChooserFactory: isUriString: "+
						"invalid scheme: " + scheme);
			}

			return false;

		}
		// Scheme names are compared case-sensitively, so "FILE:" is not accepted here.
		if (scheme.compareTo("file") == 0) {
			return true;
		}
		if (scheme.compareTo("srb") == 0) {
			return true;
		}
		
		if (DEBUG) {
			System.out.println("DEBUG: FileChooserFactory: isUriString: "+
					"invalid scheme: " + scheme);
		}

		return false;
	}

	/**
	 * Return a new java.io.File object given a URI specifier.
	 * 
	 * @param fileName specifies URI
	 * 
	 **/
	public static File createFile(String fileName) throws FileNotFoundException {

		// check filename
		if (fileName == null) {
			String err = "ERROR: FileChooserFactory: create: "+
			"fileName is null";
			// Null is reported as FileNotFoundException so callers handle it the same way as an
			// unparsable name.
			throw new FileNotFoundException(err);
		}

		// convert pathString to uriString
		String uriString = localPathToUriString(fileName);

		// construct uri
		URI uri = null;
		try {
			uri = new URI(uriString);
		}
		catch (URISyntaxException e) {
			System.out.println("ERROR: FileChooserFactory: create: "+
					"invalid uri string: \"" + uriString + "\"");
			String err = "ERROR: FileChooserFactory: create: "+
			"invalid uri string: \"" + uriString + "\"";
			throw new FileNotFoundException(err);
		}

		// return new java.io.File
		return new File(uri);
	}

	/**
	 * Return true if the file referenced by the URI exists. 
	 * 
	 * @param fileName specifies URI
	 * 
	 **/
	public static boolean fileExists(String fileName) {

		// check filename
		if (fileName == null) {
			System.out.println("ERROR: FileChooserFactory: fileExists: "+
			"fileName is null");
			return false;
		}

		// Every non-null name is handed to SrbFileChooser, whatever its scheme.
		return SrbFileChooser.fileExists(fileName);
	}

	/**
	 * Return the file base name given a URI specifier. Returns the file part 
	 * of the string, starting from the '/' character, up to but not including
	 * the '.' character.
	 * 
	 * @param fileName specifies URI
	 * 
	 **/
	public static String getFileBaseName(String fileName) {

		// check filename
		if (fileName == null) {
			String err = "ERROR: FileChooserFactory: getFileBaseType: "+
			"fileName is null";
			throw new IllegalArgumentException(err);
		}

		// If the name has no '.', or its last '.' comes before the last '/', the end index falls
		// before the start and substring throws.
		String baseFileName = fileName.substring(fileName.lastIndexOf('/')+1,
				fileName.lastIndexOf('.'));

		if (DEBUG) {
			System.out.println("DEBUG: FileChooserFactory: getFileBaseName: \"" +
					baseFileName + "\"" );
		}

		return baseFileName;
	}


	/**
	 * Return the file type given a URI specifier. Returns the suffix part 
	 * of the string, starting from the '.' character, up to end of the string.
	 * 
	 * @param fileName specifies URI
	 * 
	 **/
	public static String getFileSuffix(String fileName) {

		// check filename
		if (fileName == null) {
			String err = "ERROR: FileChooserFactory: getFileSuffix: "+
			"fileName is null";
			throw new IllegalArgumentException(err);
		}

		// With no '.', the index is -1, so the whole string comes back as the suffix; suffixes are
		// returned without the dot.
		String fileSuffix = fileName.substring(fileName.lastIndexOf('.')+1);

		if (DEBUG) {
			System.out.println("DEBUG: FileChooserFactory: getFileSuffix: \"" +
					fileSuffix + "\"" );
		}

		return fileSuffix;
	}
	
	/**
	 * Return number of bytes in file.
	 * 
	 * @param fileName specifies URI
	 * 
	 **/
	public static long getLength(String fileName) {
		// The name may be a plain path or a "file:" URI; length reports 0 for a missing file
		// and for a name of another scheme, such as "srb:".
		try {
			return createFile(fileName).length();
		}
		catch (FileNotFoundException | IllegalArgumentException e) {
			return 0;
		}
	}

	
	/**
	 * Test all routines in this class.
	 **/
	public static void main(String[] args) {

		System.out.println("----------------------------------------");
		System.out.println("TEST: FileChooserFactory: Starting...\n");

		// Debug output is switched on so the helper calls below show their intermediate values.
		DEBUG = true;
		
		String directory = FileChooserFactory.getCurrentDirectory();
		System.out.println("TEST: getCurrentDirectory \"" + directory + "\"");
		
		String filename = "data/cube_red.volb";
		String uriString = FileChooserFactory.localPathToUriString(filename);
		System.out.println("TEST: uriString \"" + uriString + "\"");

		System.out.println("TEST: create local file: \"" + filename + "\"");
		try {
			FileChooserFactory.createFile(filename);
		}
		catch (FileNotFoundException e) {
			System.out.println("ERROR: FileChooserFactory: main: " + e);
			System.exit(1);
		}
		
		boolean bExists = FileChooserFactory.fileExists(filename);
		System.out.println("TEST: fileExists: \"" + filename + "\": " + bExists);

		String baseName = FileChooserFactory.getFileBaseName(filename);
		System.out.println("TEST: getFileBaseName: \"" + baseName + "\"");
		String suffix = FileChooserFactory.getFileSuffix(filename);
		System.out.println("TEST: getFileSuffix: \"" + suffix + "\"");

		System.out.println("TEST: FileChooserFactory: Completed!");
		System.out.println("----------------------------------------");

		System.exit(0);
	}

}
