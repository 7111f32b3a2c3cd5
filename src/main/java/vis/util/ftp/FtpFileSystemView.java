/*
 * Adapts a logged-in FTP connection to Swing's FileSystemView, so a JFileChooser can browse the
 * server. Every File it creates is an FtpFile sharing the one Ftp connection, and a plain File
 * argument is rewrapped by its path. Listing, parent lookup, root, hidden and traversable tests go
 * to FtpFile, while drive, type, icon, parent-check and child queries fall through to the base
 * class. The static init opens and logs in the connection that the constructor then takes, so init
 * runs first; the view keeps no state but that connection.
 */
package vis.util.ftp;

import java.io.File;
import java.io.IOException;

import javax.swing.Icon;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileSystemView;

/*** FtpFileSystemView *
 *
 *********************************************************************/

public class FtpFileSystemView
  extends FileSystemView
{
  /**
   * On by default, so the queries print a trace; isParent and getChild print whatever its value.
   */
  private static boolean DEBUG = true;
  private Ftp ftp;

  public FtpFileSystemView(Ftp ftp)
  {
    this.ftp = ftp;
  }

  public File getHomeDirectory()
  {
    FtpFile homeDir = null;

    // Home and default directory both resolve to the path the connection reports as home.
    homeDir = new FtpFile(ftp,ftp.getHomeDirectory());
    if ( DEBUG )  System.out.println("FtpFileSystemView: getHomeDirectory: \"" + homeDir + "\"");

    return( homeDir );
  }

  /**
   * Returns the default directory of the file system.
   */
  public File getDefaultDirectory()
  {
    FtpFile defaultDir = null;

    defaultDir = new FtpFile(ftp,ftp.getHomeDirectory());
    if ( DEBUG )  System.out.println("FtpFileSystemView: getDefaultDirectory: \"" + defaultDir + "\"");

    return( defaultDir );
  }

  /**
   * Returns a File object constructed in dir from the given
   * filename.
   */
  public File createFileObject(File parentDir, String filename)
  {
    FtpFile newFile = null;

    // Both branches read the parent's path and join filename to it with one '/' through the
    // three-argument constructor.
    if ( parentDir instanceof FtpFile )
      {
        newFile = new FtpFile(ftp,((FtpFile) parentDir).getPath(),filename);
      }
    else
      {
        newFile = new FtpFile(ftp,parentDir.getPath(),filename);
      }

    if ( DEBUG )  System.out.println("FtpFileSystemView: createFileObject( " + parentDir + ", " + filename + " ): -> " + newFile );

    return( newFile );
  }

  /**
   * Returns a File object constructed from the given
   * filename.
   */
  public File createFileObject(String path)
  {
    FtpFile newFile = null;

    // The path is taken as given, and nothing contacts the server until a flag is read.
    newFile = new FtpFile(ftp,path);
    if ( DEBUG )  System.out.println("FtpFileSystemView: createFileObject( " + path + " ): -> " + newFile );
    
    return( newFile );
  }

  /**
   * Returns the files of the FTP directory dir.
   */
  public File[] getFiles(File dir, boolean useFileHiding) {
    // useFileHiding is not consulted, and FtpFile reports no entry hidden. Listing moves the
    // server's working directory into dir.
    File cd = dir;
    File[] files = null;
    if ( cd instanceof FtpFile ) {
      files = ((FtpFile) cd).listFiles();
    }
    else {
      cd = new FtpFile(ftp,cd.getPath());
      files = ((FtpFile) cd).listFiles();
    }

    if ( DEBUG ) {
      System.out.println("FtpFileSystemView: getFiles( \"" + cd + "\" ): ");

      // files is never null here, because listFiles always returns an array.
      for (int i=0;i<files.length;i++) {
        System.out.println("\"" + files[i] + "\"");
      }
    }

    return files;
  }

  /*** public File getParentDirectory **********************************
   *
   *****************************************************/
  public File getParentDirectory(File dir)
  {
    FtpFile parDir = null;
    String tmp = null;

    try
      {
        // getParent may resolve a relative path through PWD. A NullPointerException from it, as
        // with a null connection, leaves parDir null, the same result as the root's null parent.
        tmp = dir.getParent();
      }
    catch (NullPointerException opps)
      {
        parDir = null;
      }

    if (tmp != null)
      {
        parDir = new FtpFile(ftp,tmp);
      }

    if (DEBUG)  System.out.println("FtpFileSystemView: getParentDirectory( " + dir + " ): \"" + parDir + "\"");

    return( parDir );
  }

  /**
   * Creates the root of the FTP file system.
   */
  protected File createFileSystemRoot(File f)
  {
    FtpFile ret = null;

    // Always "/", whatever File is passed.
    ret = new FtpFile(ftp,"/");
    if ( DEBUG )  System.out.println("DEBUG: FtpFileSystemView: createFileSystemRoot( \"" + f + "\") -> " + ret);
    
    return( ret );
  }

  /**
   * Returns whether a file is a root.
   */
  public boolean isRoot(File file)
  {
    boolean ret = false;

    // "/" qualifies, because its getParent is null and its getName is "".
    if ( file instanceof FtpFile &&
         file.getParent() == null &&
         file.getName().length() == 0 )
      {
        ret = true;
      }

    if ( DEBUG )  System.out.println("FtpFileSystemView: isRoot( \"" + file + "\" ): ->" + ret );

    return(ret);
  }

  /**
   * Returns whether a file is a file system.  
   */
  public boolean isFileSystem(File f)
  {
    boolean ret;
    ret = super.isFileSystem(f);
    if ( DEBUG )  System.out.println("DEBUG: FtpFileSystemView: isFileSystem( \"" + f + "\") -> " + ret);
    return( ret );
  }

  /**
   * Returns whether a file is a drive.
   */
  public boolean isDrive(File file)
  {
    boolean ret;
    
    ret = super.isDrive(file);
    if ( DEBUG )  System.out.println("DEBUG: FtpFileSystemView: isDrive( \"" + file + "\") -> " + ret);
    return( ret );
  }

  /**
   * Returns whether a file is a file system root.
   */
  public boolean isFileSystemRoot(File dir)
  {
    boolean ret;
    
    ret = super.isFileSystemRoot(dir);
    if ( DEBUG )  System.out.println("DEBUG: FtpFileSystemView: isFileSystemRoot( \"" + dir + "\") -> " + ret);
    return( ret );
  }

  /**
   * Returns whether a file is hidden.
   */
  public boolean isHiddenFile(File dir)
  {
    boolean hidden = false;

    if ( dir instanceof FtpFile )
      {
        hidden = ((FtpFile) dir).isHidden();
      }

    if ( DEBUG )  System.out.println("FtpFileSystemView: isHiddenFile( " + dir + " ): -> " + hidden );

    return( hidden );
  }

  /**
   * Convenience method for FileView objects: directories are
   * traversable.
   */
  public Boolean isTraversable(File aFile)
  {
    Boolean ret = null;
    Boolean isDir = null;

    if ( aFile instanceof FtpFile )
      {
        // Asking the FtpFile may probe the server the first time. Any other File counts as not
        // traversable.
        isDir = new Boolean(((FtpFile) aFile).isDirectory());
        if ( DEBUG )  System.out.println("DEBUG: FtpFileSystemView: isTraversable: isFtpFile: TRUE: isDir: " + isDir);
      }
    else
      {
        System.out.println("ERROR: FtpFileSystemView: isTraversable: Not FtpFile: " + aFile);
        isDir = new Boolean(false);
      }

    if ( DEBUG )  System.out.println("DEBUG: FtpFileSystemView: isTraversable( \"" + aFile + "\" ): -> " + isDir );

    ret = isDir;

    return(ret);
  }

  /**
   * Returns file.getPath().
   */
  public String getSystemDisplayName(File f)
  {
    // The chooser shows the full server path rather than only the last name.
    String ret = f.getPath();

    if ( DEBUG )  System.out.println("DEBUG: FtpFileSystemView: getSystemDisplayName( \"" + f.getPath() + "\" ) -> \"" + ret + "\"");
    
    return( ret );
  }

  /**
   * Returns the type description of the default file system view.
   */
  public String getSystemTypeDescription(File f)
  {
    String ret;
    
    ret = super.getSystemTypeDescription(f);
    if ( DEBUG )  System.out.println("DEBUG: FtpFileSystemView: getSystemTypeDescription( \"" + f.getPath() + "\" ) -> \"" + ret + "\"");
    return( ret );
  }

  /**
   * Returns a small icon for a File.
   */
  public Icon getSystemIcon(File f)
  {
    Icon ret;
    
    ret = super.getSystemIcon(f);

    return( ret );
  }

  /**
   * Tells whether or not the specified parent is really the parent of a file.
   */
  public boolean isParent(File folder, File file)
  {
    boolean ret;

    ret = super.isParent(folder,file);
    System.out.println("DEBUG: FtpFileSystemView: isParent( \"" + folder + "\", \"" + file + "\" ) -> " + ret);
    
    return( ret );
  }

  /**
   * Returns the child file of parent. Pathname should be valid. 
   */
  public File getChild(File parent, String pathname)
  {
    File ret;

    ret = super.getChild(parent,pathname);
    System.out.println("DEBUG: FtpFileSystemView: getChild( \"" + parent + "\", \"" + pathname + "\" ) -> " + ret.getPath());
    
    return( ret );
  }

  /**
   * Creates a new folder.
   */
  public File createNewFolder(File parent)
    throws IOException
  {
    File newDir = null;
    // Always tries the fixed name NewFolder. A parent of "/usr" gives "/usr/NewFolder", and a
    // parent of "/" gives "//NewFolder", whose parent and name still come out as "/" and
    // "NewFolder". When the server rejects the creation, null is returned, not an exception.
    FtpFile ftpFile = new FtpFile(ftp,parent.getPath()+FtpFile.ftpseparator+"NewFolder");

    if ( ftpFile.mkdir() )
      newDir = (File) ftpFile;

    return( newDir );
  }

  /** public static Ftp init *********************************************
   *
   *****************************************************/
  public static Ftp init(FtpConnectionInfo fci)
    throws IOException
  {
    Ftp ftp;
    
    ftp = new Ftp(fci);

    // A false isConnected after construction is treated as a failed connection: an error dialog,
    // then an IOException.
    if ( !ftp.isConnected )
      {
	JOptionPane.showMessageDialog(null,"Resources.LABEL_ERR_FTP_CONNECT",
				      "Resources.TITLE_ERROR",JOptionPane.ERROR_MESSAGE);
	throw new IOException("Couldn't open FTP connection for HTML file");
      }
    
    try
      {
	// A failed login shows a dialog and rethrows the same exception, so callers can still see why.
	ftp.login();
      }
    catch (IOException ioe)
      {
	JOptionPane.showMessageDialog(null,"Resources.LABEL_ERR_FTP_LOGIN+'\n'+ioe",
				      "Resources.TITLE_ERROR",JOptionPane.ERROR_MESSAGE);
	throw ioe;
      }
    
    // Start directory, ending in a separator
    String ftpDesiredDir;
    ftpDesiredDir = null;

    // With no desired directory the home directory is used, and an empty one becomes "/";
    // "/home/u" becomes "/home/u/".
    if ( ftpDesiredDir == null || ftpDesiredDir.length() == 0 )
      ftpDesiredDir = ftp.getHomeDirectory();

    if ( ftpDesiredDir.length() == 0 )
      ftpDesiredDir = "/";
    else if ( ftpDesiredDir.charAt(ftpDesiredDir.length() - 1) != FtpFile.ftpseparator )
      ftpDesiredDir += FtpFile.ftpseparator;

    return( ftp );
  }

  /**
   * The same manual test as FtpFileChooser.main, but it also prints the connection settings first,
   * with the password masked by toString.
   */
  public static void main(String [] arg)
  {
    System.out.println("----------------------------------------");
    System.out.println("TEST: FtpFileChooser: Starting...\n");
    DEBUG = true;

    FtpConnectionInfo fci = new FtpConnectionInfo();
    System.out.println("DEBUG: FtpFileChooser: fci: " + fci);

    Ftp ftp = null;
    try {
      ftp = init(fci);
    }
    catch (IOException e) {
      System.out.println("ERROR: FtpFileSystemView:\n" + e);
    }

    FtpFileSystemView  ffsv = new FtpFileSystemView(ftp);

    JFileChooser fc = null;

    File selectedFile;

    // ERROR_OPTION stays the result when building or showing the chooser throws
    // NullPointerException, as it does when the connection is null.
    int opt = JFileChooser.ERROR_OPTION;
    try {
      fc = new JFileChooser(ffsv);
      opt = fc.showOpenDialog(null);
    }
    catch (NullPointerException e) {
      System.out.println("ERROR: FtpFileSystemView:\n" + e);
    }

    switch( opt )
      {
      case JFileChooser.ERROR_OPTION:
        if ( DEBUG )  System.out.println("DEBUG: FtpFileChooser: APPROVE_OPTION:");
        break;

      case JFileChooser.APPROVE_OPTION:
        if ( DEBUG )  System.out.println("DEBUG: FtpFileChooser: APPROVE_OPTION:");
        selectedFile = fc.getSelectedFile();
        if ( DEBUG )  System.out.println("DEBUG: FtpFileChooser: selected: \"" + selectedFile + "\"");

        break;
      
      case JFileChooser.CANCEL_OPTION:
        if ( DEBUG )  System.out.println("DEBUG: FtpFileChooser: CANCEL_OPTION:");
        break;

      default:
        break;
      }

    System.out.println("TEST: FtpFileChooser: Completed!");
    System.out.println("----------------------------------------");
    System.exit(0);

  }
}
