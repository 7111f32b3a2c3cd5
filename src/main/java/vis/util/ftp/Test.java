/*
 * A manual test that connects and logs in step by step rather than through init. It opens a
 * JDirectoryChooser over the server starting at "/dev", prints the chosen directory if any, then
 * quits the session and exits.
 */
package vis.util.ftp;

import java.io.IOException;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

public class Test
{
  public static void main(String [] arg)
  {
    Object ret = null;

    FtpConnectionInfo fci = new FtpConnectionInfo();
    System.out.println("DEBUG: FtpFileChooser: fci: " + fci);

    Ftp ftp = new Ftp(fci);

    if ( !ftp.isConnected )
      {
        JOptionPane.showMessageDialog(null,"Resources.LABEL_ERR_FTP_CONNECT",
                                      "Resources.TITLE_ERROR",JOptionPane.ERROR_MESSAGE);
        return;
      }

    FtpFileSystemView ffsv;
    try
      {
        ftp.login();
        // The view is built only after a successful login. The catch returns, so ffsv is
        // definitely assigned below.
        ffsv = new FtpFileSystemView(ftp);
      }
    catch (IOException ioe)
      {
        JOptionPane.showMessageDialog(null,"Resources.LABEL_ERR_FTP_LOGIN+e",
                                      "Resources.TITLE_ERROR",JOptionPane.ERROR_MESSAGE);
        return;
      }

    JDirectoryChooser jdc = new JDirectoryChooser(new JFrame(),"/dev",ffsv);

    if ( jdc.getDirectory() != null )
      {
        System.out.println("DEBUG: Test: " + jdc.getDirectory());
      }

    // Ends the FTP session before System.exit stops the JVM and the Swing threads the dialogs
    // started.
    ftp.quit();
    ftp = null;
    ret = null;
    fci = null;

    System.out.println("DEBUG: Test: done");
    System.exit(0);
  }
}
