/*
 * A manual test that connects with the default connection settings and opens a Swing open dialog
 * over the server through FtpFileSystemView. It prints the chosen file, then exits.
 */
package vis.util.ftp;

import java.io.File;
import java.io.IOException;

import javax.swing.JFileChooser;

public class FtpFileChooser
{
  /**
   * main sets this to true at its start, so the messages in the switch print in every run.
   */
  private static boolean DEBUG = false;

  public static void main(String [] arg)
  {
    System.out.println("----------------------------------------");
    System.out.println("TEST: FtpFileChooser: Starting...\n");
    DEBUG = true;

    FtpConnectionInfo info = new FtpConnectionInfo();
    // Connects and logs in with the default FtpConnectionInfo values.
    Ftp ftp = null;
    try {
      ftp = FtpFileSystemView.init(info);
    }
    catch (IOException e) {
      System.out.println("ERROR: FtpFileChooser:\n" + e);
    }

    FtpFileSystemView  ffsv = new FtpFileSystemView(ftp);

    JFileChooser fc = null;

    File selectedFile;

    // If init failed, ftp is null here, and the chooser's first server call throws the
    // NullPointerException caught below; the dialog then counts as failed.
    int opt = JFileChooser.ERROR_OPTION;
    try {
      fc = new JFileChooser(ffsv);
      opt = fc.showOpenDialog(null);
    }
    catch (NullPointerException e) {
      System.out.println("ERROR: FtpFileChooser:\n" + e);
    }

    // Only the approve case reads the selection. fc is set there, because showOpenDialog returned
    // normally.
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
    // The exit is needed because the Swing threads started by the dialog would otherwise keep the
    // JVM running.
    System.exit(0);

  }
}
