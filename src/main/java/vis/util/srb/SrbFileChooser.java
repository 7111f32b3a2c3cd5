/*
 * Static helpers around the Jargon GeneralFile API: they turn plain paths, file URIs and srb URIs
 * into GeneralFile objects, map an SRB file name to a file in a local cache folder, and copy bytes
 * between the two in either direction. The default SRB URI, password and cache settings are static
 * fields shared by the whole process, first taken from MainData or the working folder and changed
 * through the setters. showSaveDialog opens a modal SrbDialog at the default URI and returns the
 * URI chosen there. Failures of file creation and copying all surface as FileNotFoundException.
 */
package vis.util.srb;

import java.awt.Component;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

import edu.sdsc.grid.io.FileFactory;
import edu.sdsc.grid.io.GeneralFile;
import edu.sdsc.grid.io.GeneralRandomAccessFile;

import vis.util.swing.FileChooserFactory;
import vis.view.base.MainData;

//#===========================================================================#
//# SrbFileChooser.java
//# Picks files on the SRB server and copies them to and from a "cache"
//# directory, through the Jargon API.
//#===========================================================================#

public class SrbFileChooser
{
  /**
   * When true, the helpers print their arguments and results to standard output.
   */
  static private boolean  DEBUG = false;

  /**
   * Read by showSaveDialog, and by SRBCopy through getDefaultSrbUri, to place an SRB path on the
   * server.
   */
  static private String   defaultSrbUri = MainData.SRBURI;
  static private String   defaultSrbPassword = MainData.SRBPASSWORD;
  static private boolean  useCache = true;
  /**
   * Held as a file URI string that ends in "/", so that names can simply be appended to it.
   */
  static private String   cacheDirectory =
    FileChooserFactory.localPathToUriString(System.getProperty("user.dir")) + "cache/";

  static public  void     setDefaultSrbUri(String uri)
  {
    // A null argument is reported and ignored, leaving the previous URI in place.
    if (uri == null) {
      System.out.println("ERROR: SrbFileChooser: setDefaultSrbUri: uri is null");
      return;
    }
    defaultSrbUri = uri;
    if (DEBUG) System.out.println("DEBUG: SrbFileChooser: setDefaultSrbUri: \"" + defaultSrbUri + "\"");
  }

  static String getDefaultSrbUri() { return defaultSrbUri; }

  /** The SRB stand-in in stubs/ keeps no accounts, so the password is only held here. */
  static public  void     setDefaultSrbPassword(String password)
  {
    if (password == null) {
      System.out.println("ERROR: SrbFileChooser: setDefaultSrbPassword: password is null");
      return;
    }
    defaultSrbPassword = password;
  }

  static public  boolean  isSrbUriString(String uriString)
  {
    // This is true only for a string that parses as a URI whose scheme is exactly "srb"; a plain
    // path has no scheme and gives false, and so does "SRB:" since the match is case-sensitive.
    if (uriString == null) return false;
    URI uri = null;
    try { uri = new URI(uriString); }
    catch (URISyntaxException e) {
      if (DEBUG) System.out.println("DEBUG: SrbFileChooser: isSrbUriString: URISyntaxException: " + uriString);
      return false;
    }
    return "srb".equals(uri.getScheme());
  }

  static public  void     setUseCache(boolean b) { useCache = b; }
  static public  boolean  getUseCache() { return useCache; }

  /** Takes a path or a file URI of the cache folder; the folder is made if it is not there. */
  static public  void     setCacheDirectory(String cache)
  {
    if (cache == null) {
      System.out.println("ERROR: SrbFileChooser: setCacheDirectory: cache is null");
      return;
    }
    String uriString = FileChooserFactory.localPathToUriString(cache);
    // The trailing slash is added so that srbFileNameToCacheFileName can join the folder and the
    // file name directly.
    if (!uriString.endsWith("/")) uriString = uriString + "/";
    cacheDirectory = uriString;
    if (DEBUG) System.out.println("DEBUG: SrbFileChooser: setCacheDirectory: \"" + cacheDirectory + "\"");

    File dir = new File(FileChooserFactory.uriStringToPath(cacheDirectory));
    // mkdirs returns false both when the folder already exists and when it cannot be made; neither
    // case raises an error.
    if (!(dir.mkdirs())) {
      if (DEBUG) System.out.println("DEBUG: SrbFileChooser: setCacheDirectory: may exist: \"" + dir + "\"");
    }
  }

  static public  String   srbFileNameToCacheFileName(String srbFileName)
                                   throws FileNotFoundException
  {
    if (srbFileName == null)
      throw new FileNotFoundException("ERROR: SrbFileChooser: srbFileNameToCacheFileName: srbFileName is null");

    String name = FileChooserFactory.getFileBaseName(srbFileName);
    String suffix = FileChooserFactory.getFileSuffix(srbFileName);
    // Only the base name and suffix are kept, so the SRB folders are dropped; a base name data
    // with suffix vtk gives cacheDirectory + "data.vtk", and two SRB files of that name in
    // different folders share one cache file.
    String cacheFileName = cacheDirectory + name + "." + suffix;
    if (DEBUG) System.out.println("DEBUG: SrbFileChooser: srbFileNameToCacheFileName: \"" + cacheFileName + "\"");

    return cacheFileName;
  }

  /** Copies the SRB file to the cache and returns the cache file name. */
  static public  String   copySrbFileToCache(String srbFileName) throws FileNotFoundException
  {
    String cacheFileName = srbFileNameToCacheFileName(srbFileName);
    // Copying runs from the server to the cache; copyCacheToSrbFile below runs the other way over
    // the same pair of names.
    copy(createGeneralFile(srbFileName), createGeneralFile(cacheFileName));
    return cacheFileName;
  }

  /** Copies the cache file of the SRB file to the SRB server and returns the cache file name. */
  static public  String   copyCacheToSrbFile(String srbFileName) throws FileNotFoundException
  {
    String cacheFileName = srbFileNameToCacheFileName(srbFileName);
    copy(createGeneralFile(cacheFileName), createGeneralFile(srbFileName));
    return cacheFileName;
  }

  /** Copies one file to another through the Jargon API, replacing the destination. */
  static void copy(GeneralFile source, GeneralFile destination) throws FileNotFoundException
  {
    if (DEBUG) System.out.println("DEBUG: SrbFileChooser: copy: \"" + source + "\" to \"" + destination + "\"");
    GeneralRandomAccessFile in = null;
    GeneralRandomAccessFile out = null;
    try {
      in = FileFactory.newRandomAccessFile(source, "r");
      // The destination is removed first, so the result holds only the source's bytes instead of
      // writing over an existing, possibly longer file.
      if (destination.exists()) destination.delete();
      out = FileFactory.newRandomAccessFile(destination, "rw");
      byte buf[] = new byte[65536];
      int length = 0;
      // The loop stops when read returns zero or -1.
      while ((length = in.read(buf)) > 0) {
        out.write(buf, 0, length);
      }
      in.close();
      out.close();
    }
    catch (FileNotFoundException e) {
      // FileNotFoundException is a subclass of IOException, so it is caught first and passed on
      // unchanged; any other I/O error is wrapped with the source name, leaving callers one
      // checked type to handle.
      throw e;
    }
    catch (IOException e) {
      throw new FileNotFoundException("ERROR: SrbFileChooser: copy: \"" + source + "\":\n" + e);
    }
  }

  /** Takes a plain path, a file URI or an srb URI. */
  static public  GeneralFile  createGeneralFile(String fileName) throws FileNotFoundException
  {
    if (fileName == null)
      throw new FileNotFoundException("ERROR: SrbFileChooser: createGeneralFile: fileName is null");

    // Plain paths are turned into file URIs first, so all three kinds of name reach FileFactory as
    // URIs.
    String uriString = FileChooserFactory.localPathToUriString(fileName);
    try {
      return FileFactory.newFile(new URI(uriString));
    }
    catch (URISyntaxException e) {
      throw new FileNotFoundException("ERROR: SrbFileChooser: createGeneralFile: invalid uri: \"" + uriString + "\"");
    }
    catch (IOException e) {
      throw new FileNotFoundException("ERROR: SrbFileChooser: createGeneralFile: \"" + uriString + "\":\n" + e);
    }
    catch (SecurityException e) {
      throw new FileNotFoundException("ERROR: SrbFileChooser: createGeneralFile: \"" + uriString + "\":\n" + e);
    }
  }

  static public  boolean  fileExists(String fileName)
  {
    // Any failure, including a null name, a bad URI or a server that cannot be reached, gives
    // false, so false does not tell a missing file from an unreachable one.
    try { return createGeneralFile(fileName).exists(); }
    catch (Exception e) {
      if (DEBUG) System.out.println("DEBUG: SrbFileChooser: fileExists: " + e);
      return false;
    }
  }

  /** Shows a modal SrbDialog at the default SRB URI; returns the chosen srb URI, or null on Cancel. */
  static public  String   showSaveDialog(Component parent, String title, String[] extensions)
  {
    SrbDialog dialog = null;
    // A dialog that cannot be built is reported and gives null, the same result as Cancel.
    try { dialog = new SrbDialog(parent, title, defaultSrbUri); }
    catch (IOException e) {
      System.out.println("ERROR: SrbFileChooser: showSaveDialog: " + e);
      return null;
    }
    catch (SecurityException e) {
      System.out.println("ERROR: SrbFileChooser: showSaveDialog: " + e);
      return null;
    }
    // Because the dialog is modal, this call blocks until the panel hides the dialog or the window
    // is closed; the choice is read before dispose.
    dialog.setVisible(true);
    String fileName = dialog.getSelectedFileName();
    dialog.dispose();
    return fileName;
  }
}
