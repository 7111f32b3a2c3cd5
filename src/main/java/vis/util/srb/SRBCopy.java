package vis.util.srb;

import java.io.File;
import java.io.IOException;

/**
 * Copies one SRB file, given as a path below the default SRB URI, to a local file.
 */
public class SRBCopy
{
  private String srbPath;
  private File destination;

  public SRBCopy(String srbPath, File destination)
  {
    this.srbPath = srbPath;
    this.destination = destination;
  }

  /** Returns the URI of the local copy. */
  public String copy() throws IOException
  {
    String srbFileName = SrbFileChooser.getDefaultSrbUri();
    String path = srbPath;
    while (srbFileName.endsWith("/") && path.startsWith("/")) path = path.substring(1);
    srbFileName = srbFileName + path;

    // An existing destination file is replaced by the copy.
    String localFileName = destination.toURI().toString();
    SrbFileChooser.copy(SrbFileChooser.createGeneralFile(srbFileName),
                        SrbFileChooser.createGeneralFile(localFileName));
    return localFileName;
  }
}
