package vis.util.ftp;

import java.awt.Frame;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileSystemView;

/*** public class JDirectoryChooser ******************************************
 *
 * Lets the user pick a directory of a file system view in a modal
 * JFileChooser that offers directories only.
 *
 *****************************************************************************/
public class JDirectoryChooser
{
  private String directory = null;

  /*** public JDirectoryChooser ***********************************************/
  public JDirectoryChooser(Frame owner, String startDirectory, FileSystemView view)
  {
    JFileChooser fc = new JFileChooser(view);
    fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
    // The start directory is a path of the given view, not necessarily of the local disk.
    fc.setCurrentDirectory(view.createFileObject(startDirectory));

    // Stays null when the dialog is cancelled.
    if ( fc.showDialog(owner, "Choose") == JFileChooser.APPROVE_OPTION )
      {
        File dir = fc.getSelectedFile();
        // The path is in the view's own syntax; the panel hands it back unchanged.
        directory = dir.getPath();
      }
  }

  /*** public String getDirectory *********************************************/
  public String getDirectory()
  {
    return( directory );
  }
}
