/*
 * Holds the settings for one FTP connection: server, login, proxy, transfer mode, start directory
 * and timeout. All fields have defaults and all but the password are public; the password is
 * reached only through getPassword and setPassword.
 */
package vis.util.ftp;

import javax.swing.JOptionPane;
import javax.swing.JPasswordField;

public class FtpConnectionInfo
{
  // The system property vis.ftp.host points this at another server, with a port as "host:port".
  public String host = System.getProperty("vis.ftp.host", "ftp.server.example");
  public String user = "anonymous";
  private String password = "user@server.example";
  public boolean useProxy = false;
  public boolean askPassword = false;
  public boolean active = false;
  public String proxyHost = null;
  public int proxyPort = 1025;
  public String startDirectory = "/usr";
  public int timeout = 20000;

  /**
   * Prints each setting on its own line. The password appears only as "****" or "null", so the
   * text can be logged.
   */
  public String toString()
  {
    return "host = "           + host           + "\n" +
           "user = "           + user           + "\n" +
           "password = "       + (password == null ? "null" : "****") + "\n" +
           "useProxy = "       + useProxy       + "\n" +
           "askPassword = "    + askPassword    + "\n" +
           "active = "         + active         + "\n" +
           "proxyHost = "      + proxyHost      + "\n" +
           "proxyPort = "      + proxyPort      + "\n" +
           "startDirectory = " + startDirectory + "\n" +
           "timeout = "        + timeout;
  }

  public String getPassword()
  {
    // Opens a modal OK/Cancel prompt titled ':' plus the user name and returns what was typed. The
    // dialog's result is not read, and the stored password is neither used nor updated.
    if ( askPassword )
      {
        JPasswordField pwBox = null;
        JOptionPane.showConfirmDialog(null,pwBox=new JPasswordField(),
                           ':'+user,JOptionPane.OK_CANCEL_OPTION,JOptionPane.QUESTION_MESSAGE);

        String pw = new String(pwBox.getPassword());
        return pw;
      }

    return password;
  }

  public void setPassword(String pw)
  {
    password = pw;
  }
}
