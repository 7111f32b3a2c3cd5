/*
 * Keeps process-wide static settings for an HTTP base URI, an upload endpoint derived from it and
 * a local cache directory, and maps remote file names onto cache file names. setCacheDirectory has
 * to run before any name mapping, because httpFileNameToCacheFileName joins the directory string
 * directly onto the file name. copyCacheToHttpFile also needs setDefaultHttpUri first. It posts
 * the cached copy as a multipart field to the upload endpoint and echoes the server's reply to
 * standard output. copyHttpFiletoCache streams the remote file into the cache path in 1024-byte
 * blocks through FileIO.
 */
package vis.util.http;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;

import vis.util.swing.FileChooserFactory;
import vis.util.tools.FileIO;

//#===========================================================================#
//# HttpFileChooser.java
//# A dummy class for downloading files from HTTP to a "cache" directory.
//#===========================================================================#

public class HttpFileChooser
{
  /**
   * Not final, so main can switch tracing on at run time; it gates every DEBUG line printed by
   * this class.
   */
  static private boolean  DEBUG = true;

  static private String   defaultHttpUri = null;
  static private String   uploadUrl = null;
  static private boolean  useCache = true;
  static private String   cacheDirectory = null;

  static public  void     setDefaultHttpUri(String uri)
  {
    if (uri == null) {
      System.out.println("ERROR: HttpFileChooser: setDefaultHttpUri: uri is null");
      return;
    }
    defaultHttpUri = uri;
    if (DEBUG) System.out.println("DEBUG: HttpFileChooser: setDefaultHttpUri: \"" + defaultHttpUri + "\"");
    // The endpoint is built by plain concatenation, so the base URI should end with a slash.
    // Otherwise "upload.php" is glued onto the last path segment.
    uploadUrl = defaultHttpUri + "upload.php";
  }   

  /**
   * Returns true only when the scheme is exactly "http", since compareTo is case-sensitive.
   * "HTTP", "https", "file", "srb", strings with no scheme and strings that fail to parse all give
   * false.
   */
  static public  boolean  isHttpUriString(String uriString)
  {
    URI uri = null;
    try { uri = new URI(uriString); }
    catch (URISyntaxException e) {
      if (DEBUG) System.out.println("DEBUG: HttpFileChooser: isUriString: URISyntaxException: " + uriString);
      return false;
    } 
    String scheme =  uri.getScheme();
    if (scheme == null) {
      if (DEBUG) System.out.println("DEBUG: HttpFileChooser: isUriString: invalid scheme: " + scheme);
      return false;
    }

    // The "file" and "srb" branches return the same false as the fallthrough; they only skip the
    // debug message.
    if (scheme.compareTo("file") == 0) return false;
    else if (scheme.compareTo("http") == 0) return true;
    else if (scheme.compareTo("srb") == 0) return false;

    if (DEBUG) System.out.println("DEBUG: HttpFileChooser: isUriString: invalid scheme: " + scheme);
    return false;
  }

  static public  void     setUseCache(boolean b) { useCache = b; }
  static public  boolean  getUseCache() { return useCache; }

  static public  void     setCacheDirectory(String cache)
  {
    if (cache == null) {
      System.out.println("ERROR: HttpFileChooser: setCacheDirectory: cache is null");
      return;
    }
    cacheDirectory = cache;
    if (DEBUG) System.out.println("DEBUG: HttpFileChooser: setCacheDirectory: \"" + cacheDirectory + "\"");

    // The cache setting is a URI string, so it is converted to a local path before the directory
    // is created.
    String pathname = FileChooserFactory.uriStringToPath(cache);
    File dir = new File(pathname);
    try {
      // mkdir creates only the last path level. It returns false both when the directory already
      // exists and when a parent is missing, and that result is only traced, never treated as an
      // error.
      if (!(dir.mkdir())) {  
      if (DEBUG) System.out.println("DEBUG: HttpFileChooser: setCacheDirectory: may exist: \"" + pathname + "\"");  
      }
    }
    catch (java.lang.Exception e) {
      System.out.println("ERROR: HttpFileChooser: setCacheDirectory: mkdir failed:\n" + e);
      // cacheDirectory was already assigned above, so it keeps the new value even when directory
      // creation throws.
      return;
    }
  }
 
  /**
   * Returns null, after printing an error, if the name is null or no upload endpoint is set. On
   * success it returns the local cache name, not a remote one.
   */
  static public  String   copyCacheToHttpFile(String httpFileName) throws java.io.IOException
  {
    String cacheFileName = null;
    try { cacheFileName = httpFileNameToCacheFileName(httpFileName); }
    catch (java.io.FileNotFoundException e) {
      System.out.println("ERROR: HttpFileChooser: copyCacheToHttpFile: httpFileNameToCacheFileName: ");
      return null;
    }
    if (uploadUrl == null) {
      System.out.println("ERROR: HttpFileChooser: copyCacheToHttpFile: uploadUrl is null");
      return null;
    }

    URLConnection  con = new URL(uploadUrl).openConnection();
    // Input and output are both enabled so that the request body can be written and the server
    // reply read on the same connection.
    con.setDoInput(true);
    con.setDoOutput(true);
    ClientHttpRequest  req = new ClientHttpRequest(con);
    String param = "userfile";
    String pathname = FileChooserFactory.uriStringToPath(cacheFileName);
    File value = new File(pathname);
    // The cache file is sent as the multipart field "userfile".
    req.setParameter(param,value);
    req.post();
    // Reading the reply to its end completes the exchange; each line is printed as received.
    BufferedReader rd = new BufferedReader(new InputStreamReader(con.getInputStream()));
    String line;
    while ((line = rd.readLine()) != null) {
      System.out.println(line);
    }
    rd.close();

    return cacheFileName;
  }

  static public  String   copyHttpFiletoCache(String httpFileName) throws java.io.IOException
  {
    String cacheFileName = null;
    try { cacheFileName = httpFileNameToCacheFileName(httpFileName); }
    catch (java.io.FileNotFoundException e) {
      System.out.println("ERROR: HttpFileChooser: copyHttpFiletoCache: httpFileNameToCacheFileName: ");
      return null;
    }
    if (uploadUrl == null) {
      System.out.println("ERROR: HttpFileChooser: copyHttpFiletoCache: uploadUrl is null");
      return null;
    }

    FileIO httpFile = new FileIO(httpFileName);
    FileIO cacheFile = new FileIO(cacheFileName);

    int bufSize = 1024;
    byte buf[]=new byte[bufSize];
    int length = 0;

    // The loop stops when read returns zero or less. Each block is written with the count actually
    // read, so a final partial block is not padded.
    while ((length = httpFile.read(buf,0,bufSize)) > 0) {
      cacheFile.write(buf,0,length);
    }
    httpFile.close();
    cacheFile.close();

    return cacheFileName;
  }

  /**
   * The result is cacheDirectory, then the base name, then a dot and the suffix. For example, base
   * "cube_red_2" with suffix "volb" under "file:/C:/data/cache/" gives
   * "file:/C:/data/cache/cube_red_2.volb".
   */
  static public  String   httpFileNameToCacheFileName(String httpFileName) 
                                   throws java.io.FileNotFoundException
  {
    if (httpFileName == null) 
      throw new java.io.FileNotFoundException("ERROR: HttpFileChooser: httpFileNameToCacheFileName: httpFileName is null");

    if (DEBUG) System.out.println("DEBUG: HttpFileChooser: httpFileNameToCacheFileName: httpFileName: \"" + httpFileName + "\"");
 
    String name = FileChooserFactory.getFileBaseName(httpFileName);
    String suffix = FileChooserFactory.getFileSuffix(httpFileName); 
    // A null suffix or directory is only reported. Concatenation then embeds the text "null" in
    // the name rather than failing.
    if (suffix == null) System.out.println("ERROR: HttpFileChooser: httpFileNameToCacheFileName: suffix is null");
    if (cacheDirectory == null) System.out.println("ERROR: HttpFileChooser: httpFileNameToCacheFileName: cacheDirectory is null");
 
    String cacheFileName = cacheDirectory + name + "." + suffix;
    if (DEBUG) System.out.println("DEBUG: HttpFileChooser: httpFileNameToCacheFileName: cacheFileName: \"" + cacheFileName + "\"");

    return cacheFileName;
  }

  /**
   * Sets the cache directory, maps a sample name and then attempts an upload. No default URI is
   * set here, so the upload step prints its error and yields null.
   */
  static public  void   main(String a[])
  /* test this class */
  {
    java.lang.System.out.println("----------------------------------------");
    java.lang.System.out.println("TEST: HttpFileChooser: Starting...\n");

    DEBUG = true;
    String httpFileName = "http://files.example/data/cube_red_2.volb";
    System.out.println("TEST: httpFileName: \"" + httpFileName + "\"");
    
    String cache = "file:/C:/data/cache/";
    setCacheDirectory(cache);

    String cacheFileName = null;
    try { cacheFileName = httpFileNameToCacheFileName(httpFileName); }
    catch (java.io.FileNotFoundException e) {
      System.out.println("ERROR: HttpFileChooser: main: httpFileNameToCacheFileName:\n" + e);
      // Exits with status 1 on either failure and with 0 after completion.
      java.lang.System.exit(1);
    }
    System.out.println("TEST: cacheFileName: \"" + cacheFileName + "\"");

    try { cacheFileName = copyCacheToHttpFile(httpFileName); }
    catch (java.io.IOException e) {
      System.out.println("ERROR: HttpFileChooser: main: copyCacheToHttpFile:\n" + e);
      java.lang.System.exit(1);
    }
    System.out.println("TEST: cacheFileName: \"" + cacheFileName + "\"");

    java.lang.System.out.println("TEST: HttpFileChooser: Completed!");
    java.lang.System.out.println("----------------------------------------");
    java.lang.System.exit(0);
  }
}
