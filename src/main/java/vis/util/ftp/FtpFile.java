/*
 * Represents a path on an FTP server as a java.io.File, so Swing's file chooser can browse the
 * server. Each instance keeps the shared Ftp connection and its own path string. The overridden
 * getters read that path and ask the server, not the local disk. The type flags are filled lazily:
 * either a parsed LIST line sets them, or the first isDirectory, isFile, equals, isAbsolute or
 * isHidden call runs exists(), which probes with NLST, PWD and CWD and then sets checked.
 * listFiles, exists, mkdir and renameTo all change the connection's working directory, so calls
 * sharing one connection depend on the order they run in.
 */
package vis.util.ftp;

import java.io.File;
import java.io.FilenameFilter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.StringTokenizer;
import java.util.Vector;

/*** public class FtpFile extends File ***************************************/
public class FtpFile extends File
{
static final long serialVersionUID = 200503311052L;
  /*** public FtpFile ********************************************************/
  public FtpFile(Ftp n_ftp,String n_path)
  {
    // The File superclass keeps this first path. The path field below can later grow through
    // parseListLine or the three-argument constructor, and the overridden getters, toString
    // included, read only the field.
    super(n_path);
    ftp = n_ftp;
    path = n_path;
  }

  /*** public FtpFile ********************************************************/
  public FtpFile(Ftp n_ftp,String n_path,String n_name)
  {
    // Joins directory and name with exactly one '/'. ("/usr/", "lib") and ("/usr", "lib") both
    // give "/usr/lib", and an empty directory gives "/lib".
    this(n_ftp, n_path);
    // n_path = target Directory
    if ((path.length() > 0) && 
        (path.charAt(path.length() - 1) == ftpseparator)) {
      path = path + n_name;
    }
    else {
      path = path + ftpseparator+n_name;
    }            
  }

  /*** public boolean parseListLine ******************************************/
  public boolean parseListLine(String line)
  {
        // Expects a Unix-style LIST line split on spaces: mode, link count, owner, group, size,
        // three date tokens, then the name (the rest of the line).
        StringTokenizer tok = new StringTokenizer(line," ");
        System.out.println("DEBUG: FtpFile: parseListLine: line: \""+line+"\"");
        if ( tok.hasMoreTokens() )
          {
            // mode/permissions
            String tmp = tok.nextToken();

            // Needs at least the type character and the owner's read and write characters.
            // "drwxr-xr-x" gives a directory that is readable and writable.
            if ( tmp.length() < 3 ) return false;

            isdirectory = tmp.charAt(0) == 'd';
            canread     = tmp.charAt(1) == 'r';
            canwrite    = tmp.charAt(2) == 'w';

            if ( tok.hasMoreTokens() )
              {
                // Skips the link count.
                tok.nextToken();

                if ( tok.hasMoreTokens() )
                  {
                    // owner, group
                    tok.nextToken();
                    // Skips the group.
                    if ( tok.hasMoreTokens() ) tok.nextToken();

                    if ( tok.hasMoreTokens() )
                      {
                        //length
                        try
                          {
                            // A size that is not a number leaves length as it was, 0 for a new
                            // object, and parsing goes on.
                            length = Long.parseLong(tok.nextToken());
                          }
                        catch ( NumberFormatException nfe )
                          {
                          }

                        // The three date tokens, such as "Mar 31 2005" or "Mar 31 10:52", are
                        // joined into tmp, and the name then overwrites it.
                        if ( tok.hasMoreTokens() )
                          {
                            // date time
                            tmp  = tok.nextToken();

                            if ( tok.hasMoreTokens() )
                              {
                                tmp += " " + tok.nextToken();

                                if ( tok.hasMoreTokens() )
                                  {
                                    tmp += " " + tok.nextToken();

                                    // nextToken("") returns the rest of the line, spaces included,
                                    // and substring(1) drops the one space before the name. So "
                                    // my file.txt" gives "my file.txt", and names with inner
                                    // spaces stay whole.
                                    if ( tok.hasMoreTokens() )
                                      {
                                        //filename
                                        tmp = tok.nextToken("").substring(1);

                                        // Returning false for the . and .. entries keeps them out
                                        // of listings.
                                        if ( !tmp.equals(".") && !tmp.equals("..") )
                                          {
                                            // Appends the name to whatever path the object already
                                            // holds. The result is only the entry's full path if
                                            // the object still holds the bare directory.
                                            if ((path.length() > 0) && 
                                                (path.charAt(path.length() - 1) == ftpseparator)) {
                                              path = path + tmp;
                                            }
                                            else {
                                              path = path + ftpseparator+tmp;
                                            }            
                                    
                                            // Setting checked keeps the getters from running
                                            // exists() for this entry.
                                            checked = true;
                                            return true;
                                          }
                                      }
                                  }
                              }
                          }
                      }
                  }
              }
          }
    // A line with too few tokens ends here, such as a listing's "total 12" header, whose second
    // token is the last.
    return false;
  }
 
  /*** public boolean equals *************************************************/
  public boolean equals(Object obj)
  {
    // Probes the server only to fill the flags; the comparison itself uses the path string, and a
    // null obj is not equal.
    if ( !checked ) exists();
    return obj != null && path.equals(obj.toString());
  }

  /*** public boolean isDirectory ********************************************/
  public boolean isDirectory()
  {
    // The first call can cost several server commands through exists(). After that the cached flag
    // is returned.
    if ( !checked ) exists();
    return isdirectory;
  }

  /*** public boolean isFile **************************************************/
  public boolean isFile()
  {
    if ( !checked ) exists();
    return isfile;
  }

  /*** public boolean isAbsolute **********************************************/
  public boolean isAbsolute()
  {
    if ( !checked ) exists();
    // Absolute means the path starts with '/'. The probe above only fills the cached flags.
    return (path.length() > 0 && path.charAt(0) == ftpseparator);
  }

  /*** public boolean isHidden ************************************************/
  public boolean isHidden()
  {
    if ( !checked ) exists();
    // Every entry is reported visible, dot files included.
    return(false);
  }

  /*** public long lastModified ***********************************************/
  public long lastModified()
  {
    return( modified );
  }

  /*** public long length *****************************************************/
  public long length()
  {
    // Size from the last parsed LIST line, 0 for an object never parsed.
    return( length );
  }

  /*** public String[] list ***************************************************/
  public String[] list()
  {
    return list(null);
  }

  /*** public String[] list ***************************************************/
  public String[] list(FilenameFilter filter)
  {
    String[] tmpArr;
    Vector   tmpVec;

    tmpVec   = new Vector();

    {
      // Passes the path to list rather than changing directory first as listFiles does. The filter
      // gets this directory and each bare name.
      FtpCommandReply reply = ftp.list(path);

      if ( reply.replyData != null )
        {
          // One object is reused for every line, so its path grows with each parsed name. getName
          // reads only the last segment, so the names collected still come out right.
          FtpFile file = new FtpFile(ftp,path);
          for ( int i = 0; i < reply.replyData.size(); i++ )
            {
              String currentLine = (String) reply.replyData.elementAt(i);
              if ( file.parseListLine(currentLine) )
                if ( filter==null || filter.accept(this,file.getName()) )
                  tmpVec.addElement(file.getName());
            }
        }
    }

    // A failed or empty listing gives an empty array, never null.
    tmpArr = new String[tmpVec.size()];
    tmpVec.copyInto(tmpArr);

    return( tmpArr );
  }

  /*** public File[] listFiles ************************************************/
  public File[] listFiles()
  {
    // The cast selects the overload below, which takes the nested FileFilter interface.
    return listFiles((FileFilter) null);
  }

  /*** public File[] listFiles ************************************************/
  public File[] listFiles(FileFilter filter)
  {
    File[] tmpArr;
    Vector tmpVec;

    tmpVec = new Vector();

    {
      // Leaves the server's working directory at this path, and later relative commands on the
      // same connection run from there.
      ftp.cwd(path);
      FtpCommandReply reply = ftp.list();

      if ( reply.replyData != null )
        {
          System.out.println("DEBUG: FtpFile: listFiles: path: \""+path+"\"");
          for ( int i = 0; i < reply.replyData.size(); i++ )
            {
              String currentLine = (String) reply.replyData.elementAt(i);
              // A new object for each line, because parseListLine appends the name to the path it
              // starts with.
              FtpFile file = new FtpFile(ftp,path);
              if ( file.parseListLine(currentLine) )
                {
                  if ( filter == null || filter.accept(file) ) {
                    tmpVec.addElement(file);
                    System.out.println("\""+file.getPath()+"\"");
                  }
                }
            }
        }
    }

    tmpArr = new File[tmpVec.size()];
    tmpVec.copyInto(tmpArr);

    return( tmpArr );
  }

  /*** public String getPath **************************************************/
  public String getPath()
  {
    return( path );
  }

  /*** public File getCanonicalFile ******************************************/
  public File getCanonicalFile()
  {
    // JFileChooser normalizes a double-clicked entry through this; a plain File would be looked
    // for on the local disk.
    return( this );
  }

  /*** public String getCanonicalPath *****************************************/
  public String getCanonicalPath()
  {
    // The same as getAbsolutePath, so no normalising of "." or ".." takes place.
    return( getAbsolutePath() );
  }

  /*** public String getAbsolutePath ******************************************/
  public String getAbsolutePath()
  {
    // A relative path is resolved against the directory in a single-line PWD reply. For the reply
    // 257 "/home/u" and the path "a", the second token loses its quotes and "/home/u/a" is
    // returned. Any other reply leaves the path unchanged.
    if ( !isAbsolute() )
      {
        FtpCommandReply reply = ftp.pwd();
        if ( reply.replyMessage != null && reply.replyMessage.size() == 1 )
          {
            StringTokenizer tok = new StringTokenizer((String) reply.replyMessage.elementAt(0), " ");

            if ( tok.hasMoreTokens() )
              {
                tok.nextToken(); // should be "257"
                if ( tok.hasMoreTokens() )
                  {
                    String currentDir = tok.nextToken();
                    currentDir = currentDir.substring(1,currentDir.length() - 1);
                    currentDir += ftpseparator + path;
                    return( currentDir );
                  }
              }
          }
      }

    return( path );
  }

  /*** public String getName **************************************************/
  public String getName()
  {
    // Takes the last segment, splitting on both '/' and '\'. "/usr/lib" gives "lib", while "/" and
    // a Windows-style "C:" both give "".
    String name = null;
    StringTokenizer tok = new StringTokenizer(path, PATHDELIMS);

    while ( tok.hasMoreTokens() )
      name = tok.nextToken();

    if ( name == null || (name.length() > 1 && name.charAt(1) == ':') )
      name = "";

    return(name);
  }

  /*** public String getParent ************************************************/
  public String getParent()
  {
    // Builds the parent from every segment but the last, each with a leading '/'. "/usr/lib" gives
    // "/usr", and "/usr" gives "" and then "/" because the path is absolute. "/" has no segments
    // and gives null, which the view's isRoot relies on.
    String parent = null;
    String tmp = null;
    StringTokenizer tok = new StringTokenizer(getAbsolutePath(), PATHDELIMS);

    while ( tok.hasMoreTokens() )
      {
        if ( parent == null ) parent = "";
        else parent += tmp;
        tmp = ftpseparator + tok.nextToken();
      }

    if ( parent != null && parent.length() == 0 )
      {
        if ( isAbsolute() )
          parent = parent + ftpseparator;
      }

    return( parent );
  }

  /*** public boolean exists **************************************************/
  public boolean exists()
  {
    // An NLST listing of one entry is read as a file and of several as a directory.
    FtpCommandReply reply = ftp.nlst(path);

    // A null reply body counts as zero entries. So a missing path and an empty directory both
    // start out as neither a file nor a directory.
    int size = (reply.replyData == null ? 0 : reply.replyData.size());
    isdirectory = (size > 1);
    isfile = (size == 1);
    if ( size <= 1 )
      {
        // One entry may also be a directory holding one, and none an empty directory or a missing
        // path, so the code tries to enter the path as a directory and then returns to the
        // directory PWD reported.
        reply = ftp.pwd();

        // Takes any 2xx PWD reply that arrives as one message line; otherwise the NLST result
        // stands.
        if ( reply.replyCode/100 == 2 && reply.replyMessage != null && reply.replyMessage.size() == 1 )
          {
            StringTokenizer tok = new StringTokenizer((String) reply.replyMessage.elementAt(0), " ");

            if ( tok.hasMoreTokens() )
              {
                tok.nextToken(); // should be "257"
                if ( tok.hasMoreTokens() )
                  {
                    // Skips the space before the opening quote, then reads up to the closing one.
                    tok.nextToken("\"");
                    String currentPath = tok.nextToken();
                    // a path that can be entered is a directory; go back afterwards
                    if ( ftp.cwd(path).replyCode/100 == 2 )
                      {
                        isdirectory = true;
                        isfile = false;
                        // Returns to the directory saved from PWD, so this probe does not move the
                        // working directory.
                        ftp.cwd(currentPath);
                      }
                  }
              }
          }
      }

    // Set even when nothing was found, so a missing path is not probed again and stays neither a
    // file nor a directory.
    checked = true;
    return( isdirectory || isfile );
  }

  /*** public boolean canRead *************************************************/
  public boolean canRead()
  {
    return( canread );
  }

  /*** public boolean canWrite ************************************************/
  public boolean canWrite()
  {
    return( canwrite );
  }

  /*** public int hashCode ****************************************************/
  public int hashCode()
  {
    // Built only from the path, as equals is, so equal objects hash alike.
    return( path.hashCode() ^ 0x12D591 );
  }

  /*** public boolean mkdir ***************************************************/
  public boolean mkdir()
  {
    FtpCommandReply reply;

    // Enters the parent and creates the last segment there, which leaves the working directory at
    // the parent. A reply code of 400 or above counts as failure; for "/x" the parent is "/".
    reply = ftp.cwd(getParent());

    if ( reply.replyCode/100 >= 4 )
      return false;
    else
      {
        reply = ftp.mkd(getName());
        System.err.println(""+reply);
        if ( reply.replyCode/100 >= 4 )
          return false;
        else
          return true;
      }
  }

  /*** public boolean renameTo ************************************************/
  public boolean renameTo(File file)
  {
    FtpCommandReply reply;

    // Renames inside this file's parent directory. Only the target's name is sent, so its own
    // directory is not used, and each of the three steps stops on a 4xx or 5xx reply.
    reply = ftp.cwd(getParent());

    if ( reply.replyCode/100 >= 4 )
      return false;
    else
      {
        reply = ftp.rnfr(getName());

        if ( reply.replyCode/100 >= 4 )
          return false;
        else
          {
            reply = ftp.rnto(file.getName());
            System.err.println(""+reply);
            if ( reply.replyCode/100 >= 4 )
              return false;
            else
              return true;
          }
      }
  }

  static final DateFormat dateformat = new SimpleDateFormat("MMM dd yyyy");

  /**
   * Names are split on both slash kinds, but paths are built only with '/'.
   */
  static final String PATHDELIMS = "/\\";
  public static final char ftpseparator = '/';

  private Ftp     ftp;
  /**
   * False until exists() or a parsed LIST line has filled the flags below.
   */
  private boolean checked;
  private boolean isdirectory;
  private boolean isfile;
  private boolean canread;
  /**
   * canread and canwrite are set only by parseListLine and stay false otherwise.
   */
  private boolean canwrite;
  /**
   * The path used for every server command. It can differ from the path the File superclass holds.
   */
  private String  path;
  private long    length;
  private long    modified;

  /**
   * A filter over File objects for listFiles. It is a separate type from java.io.FileFilter.
   */
  interface FileFilter {
    boolean accept(File file);
  }

}
