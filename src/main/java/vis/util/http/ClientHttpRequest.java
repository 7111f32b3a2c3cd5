package vis.util.http;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;

//#===========================================================================#
//# ClientHttpRequest.java
//# Posts files as a multipart/form-data request over a URLConnection. The
//# response is left on the connection for the caller to read.
//#===========================================================================#

public class ClientHttpRequest
{
  private URLConnection connection;
  private OutputStream  os = null;
  /**
   * Base 36 of nanoTime makes the boundary vary per request; it must not occur inside any file's
   * bytes.
   */
  private String        boundary = "---------------------------" + Long.toString(System.nanoTime(), 36);

  public ClientHttpRequest(URLConnection connection) throws IOException
  {
    this.connection = connection;
    // The header is set before anything is written, since opening the output stream connects and
    // headers can then no longer change.
    connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
  }

  private void write(String s) throws IOException
  {
    // Opened at the first write; the caller must already have enabled output on the connection.
    if (os == null) os = connection.getOutputStream();
    // Part headers go out as ISO-8859-1, so a name outside Latin-1 turns into '?'.
    os.write(s.getBytes("ISO-8859-1"));
  }

  /** Adds a file part; its file name is the file's base name and suffix. */
  public void setParameter(String name, File file) throws IOException
  {
    write("--" + boundary + "\r\n");
    write("Content-Disposition: form-data; name=\"" + name + "\"; filename=\"" + file.getName() + "\"\r\n");
    write("Content-Type: application/octet-stream\r\n\r\n");
    InputStream in = new FileInputStream(file);
    try {
      byte buf[] = new byte[65536];
      int length = 0;
      while ((length = in.read(buf)) > 0) {
        // os is open here because the boundary line above was written first.
        os.write(buf, 0, length);
      }
    }
    finally {
      in.close();
    }
    // The CRLF ends the part before the next boundary line.
    write("\r\n");
  }

  /** Writes the closing boundary and closes the request body. */
  public void post() throws IOException
  {
    write("--" + boundary + "--\r\n");
    // Closing the stream ends the body; the response can be read only after this.
    os.close();
  }
}
