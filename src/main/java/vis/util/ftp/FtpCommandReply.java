package vis.util.ftp;

import java.util.Vector;

/*** public class FtpCommandReply ********************************************
 *
 * The server's answer to one FTP command: the code of its last control line,
 * all control lines, and the lines a data connection brought (null when the
 * command made no transfer).
 *
 *****************************************************************************/
public class FtpCommandReply
{
  /**
   * 0 until a line is read; with several replies read onto it, the last one's code wins.
   */
  public int    replyCode;
  /**
   * For a transfer this holds the PORT or PASV reply, the 1xx and the closing reply, in order.
   */
  public Vector replyMessage = new Vector();
  public Vector replyData;

  /*** public String toString *************************************************/
  public String toString()
  {
    StringBuffer buf = new StringBuffer();

    for ( int i = 0; i < replyMessage.size(); i++ )
      buf.append(replyMessage.elementAt(i)).append('\n');

    if ( replyData != null )
      buf.append("(" + replyData.size() + " data lines)\n");

    return( buf.toString() );
  }
}
