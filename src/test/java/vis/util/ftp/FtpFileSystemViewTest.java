/*
 * Runs the FTP classes against a real server: a Python pyftpdlib process serving a fresh temporary
 * directory, started once for the whole class. startServer builds the fixture tree and reads the
 * port the server prints, each test logs in through info or connect, and stopServer kills the
 * process and deletes the tree. All tests share that one server and directory, so the mkdir test's
 * changes under box stay for the tests that run after it. The machine needs python3 with pyftpdlib
 * installed.
 */
package vis.util.ftp;

import static org.junit.Assert.*;

import java.awt.Frame;
import java.awt.Window;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.Timer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Runs the FTP chooser's classes against a pyftpdlib server on 127.0.0.1. */
public class FtpFileSystemViewTest
{
  /**
   * Port 0 lets the system pick a free port, printed with flush so the Java side can read it
   * before serve_forever blocks; auth_failed_timeout 0 makes a failed login answer at once.
   */
  static final String SERVER =
    "import sys\n" +
    "from pyftpdlib.authorizers import DummyAuthorizer\n" +
    "from pyftpdlib.handlers import FTPHandler\n" +
    "from pyftpdlib.servers import FTPServer\n" +
    "a = DummyAuthorizer(); a.add_user('user', 'secret', sys.argv[1], perm='elradfmw')\n" +
    "FTPHandler.authorizer = a; FTPHandler.auth_failed_timeout = 0\n" +
    "s = FTPServer(('127.0.0.1', 0), FTPHandler)\n" +
    "print(s.socket.getsockname()[1], flush=True)\n" +
    "s.serve_forever()\n";

  static File    root;
  static Process server;
  static String  host;

  @BeforeClass
  public static void startServer() throws IOException
  {
    // a.txt, "my file.txt", sub/ with one entry, box/ (empty, for mkdir and rename)
    root = Files.createTempDirectory("ftptest").toFile();
    Files.write(new File(root, "a.txt").toPath(), "hello".getBytes());
    Files.write(new File(root, "my file.txt").toPath(), "hi".getBytes());
    new File(root, "sub").mkdir();
    Files.write(new File(root, "sub/inner.dat").toPath(), "abc".getBytes());
    new File(root, "box").mkdir();

    // Uses /usr/bin/python3 when present, otherwise whatever python3 is found on the PATH.
    String python = new File("/usr/bin/python3").exists() ? "/usr/bin/python3" : "python3";
    // The server's stderr is discarded so that pipe never fills up and stalls the server process.
    server = new ProcessBuilder(python, "-c", SERVER, root.getPath())
      .redirectError(ProcessBuilder.Redirect.DISCARD).start();
    // The first stdout line is the port; null means the process ended before printing one.
    String port = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
    assertNotNull("pyftpdlib did not start", port);
    host = "127.0.0.1:" + port.trim();
  }

  @AfterClass
  public static void stopServer() throws IOException
  {
    server.destroy();
    // Reverse path order visits children before their parents, so each directory is already empty
    // when it is deleted.
    Files.walk(root.toPath()).sorted((x, y) -> y.compareTo(x)).forEach(p -> p.toFile().delete());
  }

  static FtpConnectionInfo info(String password)
  {
    FtpConnectionInfo fci = new FtpConnectionInfo();
    fci.host = host;
    fci.user = "user";
    fci.setPassword(password);
    return fci;
  }

  static Ftp connect() throws IOException
  {
    return FtpFileSystemView.init(info("secret"));
  }

  /** name -> size, with "/" after directories */
  static Map<String,Long> listing(File[] files)
  {
    Map<String,Long> m = new TreeMap<String,Long>();
    for ( File f : files )
      m.put(f.getName() + (f.isDirectory() ? "/" : ""), f.isDirectory() ? 0 : f.length());
    return m;
  }

  @Test
  public void loginGivesHomeDirectory() throws IOException
  {
    Ftp ftp = connect();
    assertTrue(ftp.isConnected);
    // The authorizer makes the temporary directory the user's root, so the home directory is "/".
    assertEquals("/", ftp.getHomeDirectory());
    ftp.quit();
  }

  @Test
  public void wrongPasswordFailsLogin()
  {
    Ftp ftp = new Ftp(info("wrong"));
    // Constructing Ftp already opens the connection; login is a separate step that must throw on a
    // wrong password.
    assertTrue(ftp.isConnected);
    try
      {
        ftp.login();
        fail("login with a wrong password succeeded");
      }
    catch ( IOException expected )
      {
      }
    ftp.quit();
  }

  @Test
  public void listsFolderWithNamesSizesAndKinds() throws IOException
  {
    FtpFileSystemView view = new FtpFileSystemView(connect());
    Map<String,Long> m = listing(view.getFiles(view.getHomeDirectory(), true));
    // Sizes are the byte counts written in startServer: "hello" is 5 and "hi" is 2.
    assertEquals(Long.valueOf(5), m.get("a.txt"));
    assertEquals(Long.valueOf(2), m.get("my file.txt"));
    assertTrue(m.containsKey("sub/"));
    assertTrue(m.containsKey("box/"));
    // Exactly the four fixture entries, so nothing else such as . or .. may appear in the listing.
    assertEquals(4, m.size());
  }

  @Test
  public void chooserEntersSubfolder() throws IOException
  {
    FtpFileSystemView view = new FtpFileSystemView(connect());
    JFileChooser fc = new JFileChooser(view);
    File sub = null, file = null;
    for ( File f : view.getFiles(fc.getCurrentDirectory(), true) )
      {
        if ( f.getName().equals("sub") )    sub = f;
        if ( f.getName().equals("a.txt") )  file = f;
      }
    assertTrue(fc.isTraversable(sub));
    assertFalse(fc.isTraversable(file));

    // as on a double click: the entry passes through getCanonicalFile
    fc.setCurrentDirectory(sub.getCanonicalFile());
    assertEquals("/sub", fc.getCurrentDirectory().getPath());
    assertEquals("{inner.dat=3}", listing(view.getFiles(fc.getCurrentDirectory(), true)).toString());
  }

  @Test
  public void existsTellsFilesFoldersAndMissingNames() throws IOException
  {
    Ftp ftp = connect();
    FtpFileSystemView view = new FtpFileSystemView(ftp);
    // Moving to /box first lets the last assertion show that exists() restored the directory it
    // started in.
    ftp.cwd("/box");

    File file = view.createFileObject("/a.txt");
    assertTrue(file.exists());
    assertTrue(file.isFile());
    assertFalse(file.isDirectory());

    File oneEntry = view.createFileObject("/sub");
    assertTrue(oneEntry.exists());
    assertTrue(oneEntry.isDirectory());
    assertFalse(oneEntry.isFile());

    assertFalse(view.createFileObject("/nothing").exists());
    // exists() went back to the directory it started in
    assertEquals("/box", Ftp.currentDirectory(ftp.pwd()));
  }

  @Test
  public void mkdirAndRenameThroughFtpFile() throws IOException
  {
    Ftp ftp = connect();
    assertTrue(new FtpFile(ftp, "/box", "made").mkdir());
    assertTrue(new File(root, "box/made").isDirectory());

    assertTrue(new FtpFile(ftp, "/box/made").renameTo(new FtpFile(ftp, "/box/renamed")));
    assertTrue(new File(root, "box/renamed").isDirectory());
    assertFalse(new File(root, "box/made").exists());

    // Fails because the parent directory /nothing does not exist.
    assertFalse(new FtpFile(ftp, "/nothing/x").mkdir());
  }

  /**
   * The timeout ends the test if the modal chooser is never closed.
   */
  @Test(timeout = 30000)
  public void directoryChooserReturnsChosenFolder() throws IOException
  {
    FtpFileSystemView view = new FtpFileSystemView(connect());
    // picks "sub" once the modal chooser is up
    Timer t = new Timer(200, e -> {
        for ( Window w : Window.getWindows() )
          if ( w.isShowing() && w instanceof JDialog )
            {
              JFileChooser fc = (JFileChooser) ((JDialog) w).getContentPane().getComponent(0);
              fc.setSelectedFile(view.createFileObject("/sub"));
              fc.approveSelection();
              ((Timer) e.getSource()).stop();
            }
      });
    t.start();
    // The constructor returns only after the dialog closes, which the Timer brings about by
    // approving "/sub".
    JDirectoryChooser jdc = new JDirectoryChooser(new Frame(), "/", view);
    assertEquals("/sub", jdc.getDirectory());
  }
}
