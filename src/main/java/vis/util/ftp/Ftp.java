/*
 * Speaks the FTP protocol over one control socket opened by the constructor, whose greeting must
 * be 220 for isConnected to be set; login and the public commands then go through command, which
 * writes a line and reads one reply, or transfer, which also opens a data connection and collects
 * its lines. All commands share the control reader and writer, so they are synchronized to keep
 * one command's reply from being read by another. Every I/O failure is folded into the returned
 * reply as code 421 instead of being thrown; only login throws.
 */
package vis.util.ftp;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.StringTokenizer;
import java.util.Vector;

/*** public class Ftp ********************************************************
 *
 * An FTP client over plain sockets: one control connection, and a data
 * connection per listing (passive unless FtpConnectionInfo.active). The
 * commands are synchronized since JFileChooser calls them from its loader
 * thread and from the Swing thread. A failed connection gives code 421.
 *
 *****************************************************************************/
public class Ftp
{
  /**
   * When true, the control traffic is echoed to standard output, with the PASS argument masked.
   */
  private static boolean DEBUG = false;

  /**
   * Commands do not consult this flag; a command sent without a connection fails in send and comes
   * back as 421.
   */
  public boolean isConnected = false;

  private FtpConnectionInfo info;
  /**
   * The control connection and its reader and writer are shared by every command for the life of
   * the object.
   */
  private Socket            control;
  private BufferedReader    in;
  private OutputStream      out;
  private String            homeDirectory;

  /*** public Ftp *************************************************************/
  public Ftp(FtpConnectionInfo n_info)
  {
    info = n_info;

    // The host may carry a port, "host:port"; without it the FTP port 21.
    String host = info.useProxy ? info.proxyHost : info.host;
    // With a proxy its own port is used and the host is taken whole; a direct host such as
    // "host:2121" gives host "host" and port 2121.
    int    port = info.useProxy ? info.proxyPort : 21;
    int    colon = host.lastIndexOf(':');
    if ( !info.useProxy && colon >= 0 )
      {
        port = Integer.parseInt(host.substring(colon + 1));
        host = host.substring(0, colon);
      }

    try
      {
        control = new Socket();
        // Both the connect and every later read are bounded by info.timeout milliseconds; a read
        // that times out raises an IOException, which command turns into 421.
        control.connect(new InetSocketAddress(host, port), info.timeout);
        control.setSoTimeout(info.timeout);
        in  = new BufferedReader(new InputStreamReader(control.getInputStream(), "UTF-8"));
        // If the connect fails, out stays null, so every later send throws "not connected".
        out = control.getOutputStream();

        // The greeting is consumed here so that the first command's readReply gets that command's
        // own reply.
        FtpCommandReply reply = readReply(new FtpCommandReply());
        isConnected = (reply.replyCode == 220);
        if ( DEBUG )  System.out.println("DEBUG: Ftp: " + reply);
      }
    catch ( IOException ioe )
      {
        System.out.println("ERROR: Ftp: connect to " + host + ":" + port + ": " + ioe);
        isConnected = false;
      }
  }

  /*** public void login ******************************************************/
  public synchronized void login()
    throws IOException
  {
    // Through a proxy the user names the server it wants: "user@host".
    String user = info.useProxy ? info.user + "@" + info.host : info.user;

    FtpCommandReply reply = command("USER " + user);
    // 331 asks for a password; any other USER reply, such as 230, skips PASS and is judged below.
    if ( reply.replyCode == 331 )
      reply = command("PASS " + info.getPassword());

    // Only the last reply is checked, so a 421 from a failed command also makes the login fail.
    if ( reply.replyCode/100 != 2 )
      throw new IOException("FTP login failed: " + reply);

    // homeDirectory stays null when PWD does not answer 257 with a quoted path.
    homeDirectory = currentDirectory(command("PWD"));
  }

  /*** public String getHomeDirectory *****************************************/
  public String getHomeDirectory()
  {
    return( homeDirectory );
  }

  /**
   * The synchronized wrappers each run exactly one exchange; list and nlst also carry the data
   * connection's lines in replyData.
   */
  public synchronized FtpCommandReply cwd(String dir)   { return command("CWD " + dir); }
  public synchronized FtpCommandReply pwd()             { return command("PWD"); }
  public synchronized FtpCommandReply mkd(String dir)   { return command("MKD " + dir); }
  public synchronized FtpCommandReply rnfr(String name) { return command("RNFR " + name); }
  public synchronized FtpCommandReply rnto(String name) { return command("RNTO " + name); }
  public synchronized FtpCommandReply list()            { return transfer("LIST"); }
  public synchronized FtpCommandReply list(String path) { return transfer("LIST " + path); }
  public synchronized FtpCommandReply nlst(String path) { return transfer("NLST " + path); }

  /*** public void quit *******************************************************/
  public synchronized void quit()
  {
    // The QUIT reply is read, or turned into 421, before the socket is closed; a failing close is
    // ignored and the flag is cleared either way.
    command("QUIT");
    try
      {
        control.close();
      }
    catch ( IOException ioe )
      {
      }
    isConnected = false;
  }

  /*** static String currentDirectory *****************************************/
  // The directory quoted in a 257 reply, '257 "/home/u" is current'; a
  // doubled quote inside stands for one.
  static String currentDirectory(FtpCommandReply reply)
  {
    // The reply always holds at least one line here, since readReply adds a line before it sets
    // the code.
    if ( reply.replyCode != 257 )  return null;

    String line  = (String) reply.replyMessage.lastElement();
    int    start = line.indexOf('"') + 1;
    int    end   = line.lastIndexOf('"');
    // start is 0 when there is no quote and end is start minus one when there is only one, so both
    // cases give null.
    if ( start <= 0 || end < start )  return null;

    // For '257 "/a ""b"" c" created' the text between the first and last quote is /a ""b"" c,
    // which becomes /a "b" c.
    return( line.substring(start, end).replace("\"\"", "\"") );
  }

  /*** private FtpCommandReply command ****************************************/
  private FtpCommandReply command(String cmd)
  {
    // Each call gets a fresh reply, so its messages hold only this exchange.
    FtpCommandReply reply = new FtpCommandReply();
    try
      {
        send(cmd);
        readReply(reply);
      }
    catch ( IOException ioe )
      {
        failed(reply, ioe);
      }
    return( reply );
  }

  /*** private FtpCommandReply transfer ***************************************/
  // Sends a command whose answer comes over a data connection, and reads
  // that connection's lines into replyData.
  private FtpCommandReply transfer(String cmd)
  {
    FtpCommandReply reply = new FtpCommandReply();
    Socket          data = null;
    ServerSocket    listen = null;

    try
      {
        if ( info.active )
          {
            // The listener is bound to the local address of the control connection, with port 0 so
            // the system picks a free port and a backlog of one.
            InetAddress local = control.getLocalAddress();
            listen = new ServerSocket(0, 1, local);
            listen.setSoTimeout(info.timeout);
            int p = listen.getLocalPort();
            // The port is split into high and low bytes: 50000 gives 195 and 80, since 195*256+80
            // = 50000.
            send("PORT " + local.getHostAddress().replace('.', ',') + "," + (p >> 8) + "," + (p & 255));
            // Returning from inside the try still runs the finally block, which closes the
            // listener.
            if ( readReply(reply).replyCode/100 != 2 )  return( reply );
          }
        else
          {
            send("PASV");
            if ( readReply(reply).replyCode != 227 )  return( reply );

            // 227 Entering Passive Mode (h1,h2,h3,h4,p1,p2)
            String line = (String) reply.replyMessage.lastElement();
            StringTokenizer tok = new StringTokenizer(line.substring(line.indexOf('(') + 1), ",)");
            String host = tok.nextToken() + "." + tok.nextToken() + "." + tok.nextToken() + "." + tok.nextToken();
            int    port = Integer.parseInt(tok.nextToken().trim()) * 256 + Integer.parseInt(tok.nextToken().trim());
            data = new Socket();
            // In passive mode the data connection is opened before the command is sent.
            data.connect(new InetSocketAddress(host, port), info.timeout);
          }

        send(cmd);
        // A preliminary 1xx reply, such as 150, means the data follows; any other reply, such as
        // 550, is returned with replyData still null.
        if ( readReply(reply).replyCode/100 != 1 )  return( reply );

        // In active mode the server connects only after the command, and accept waits at most the
        // listener's timeout.
        if ( listen != null )
          data = listen.accept();
        data.setSoTimeout(info.timeout);

        BufferedReader din = new BufferedReader(new InputStreamReader(data.getInputStream(), "UTF-8"));
        reply.replyData = new Vector();
        String line;
        // The listing ends when the server closes the data connection.
        while ( (line = din.readLine()) != null )
          reply.replyData.addElement(line);
        // Closing the data socket before the final reply is read; the finally block closes it
        // again, which has no effect on a closed socket.
        data.close();

        // The completion reply, such as 226, is appended and its code replaces the 1xx code.
        readReply(reply);
      }
    catch ( IOException ioe )
      {
        failed(reply, ioe);
      }
    finally
      {
        try
          {
            if ( data != null )    data.close();
            if ( listen != null )  listen.close();
          }
        catch ( IOException ioe )
          {
          }
      }

    return( reply );
  }

  /*** private void send ******************************************************/
  private void send(String cmd)
    throws IOException
  {
    if ( DEBUG )  System.out.println("DEBUG: Ftp: > " + (cmd.startsWith("PASS ") ? "PASS ****" : cmd));
    if ( out == null )  throw new IOException("not connected");
    // FTP commands end with CR LF.
    out.write((cmd + "\r\n").getBytes("UTF-8"));
    out.flush();
  }

  /*** private FtpCommandReply readReply **************************************/
  // Reads one reply, "123 text" or the lines from "123-text" to "123 text",
  // onto the given reply's messages; its code becomes replyCode.
  private FtpCommandReply readReply(FtpCommandReply reply)
    throws IOException
  {
    String line = in.readLine();
    // A closed stream or a line too short to hold a code fails the whole command as 421.
    if ( line == null || line.length() < 3 )
      throw new IOException("connection closed: " + line);
    reply.replyMessage.addElement(line);

    if ( line.length() > 3 && line.charAt(3) == '-' )
      {
        // For "230-Welcome" the reply runs up to the first line starting with "230 ", so lines
        // such as "230-more" in between are kept as text.
        String end = line.substring(0, 3) + " ";
        do
          {
            line = in.readLine();
            if ( line == null )  throw new IOException("connection closed");
            reply.replyMessage.addElement(line);
          }
        while ( !line.startsWith(end) );
      }

    try
      {
        // The code comes from the last line read, which for a multi-line reply is the closing one.
        reply.replyCode = Integer.parseInt(line.substring(0, 3));
      }
    catch ( NumberFormatException nfe )
      {
        throw new IOException("bad reply: " + line);
      }
    if ( DEBUG )  System.out.println("DEBUG: Ftp: < " + line);

    return( reply );
  }

  /*** private void failed ****************************************************/
  private void failed(FtpCommandReply reply, IOException ioe)
  {
    System.out.println("ERROR: Ftp: " + ioe);
    // 421 is FTP's "service not available" code, so callers that test codes treat any local
    // failure like a lost connection.
    reply.replyCode = 421;
    reply.replyMessage.addElement("421 " + ioe);
    // Lines already read from a data connection are dropped, so a failed listing never returns
    // partial data.
    reply.replyData = null;
  }
}
