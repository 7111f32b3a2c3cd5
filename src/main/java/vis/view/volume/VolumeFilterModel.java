/*
 * Holds the settings of a volume transfer filter on top of the loaded volume data: whether
 * filtering is on, which kind of filter applies, four editable point lists that map source values
 * to red, green, blue and opacity, and the near-count thresholds. The constructors pick defaults
 * from the volume's voxel type and field count, then tie each point list back to this model and
 * have it build its color table. Filter settings travel to and from a plain-text file through
 * readFilterFile, parseLine and writeFilterFile, and parseLine keeps the current destination list
 * in a field between lines. Saving a filtered volume and computing near counts are handed to the
 * format-specific volume file class chosen by fileType. Several setters notify listeners through
 * update.
 */
package vis.view.volume;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Date;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

import javax.swing.JOptionPane;
import javax.vecmath.Point2f;

import vis.util.swing.FileChooserFactory;
import vis.view.base.MainData;
import vis.view.base.SettingsModel;
import vis.view.filter.InterpolatedColorMap;
import vis.view.filter.MyInterpolatedColorMap;
import vis.view.volumeio.HeaderVolumeFile;
import vis.view.volumeio.RawivVolumeFile;
import vis.view.volumeio.SvtMesh;
import vis.view.volumeio.SvtVolumeFile;
import vis.view.volumeio.VoldVolumeFile;
import vis.view.volumeio.VolumeFileFactory;

/**
 * VolumeFilterModel
 */

public class VolumeFilterModel extends VolumeDataModel {
  // filter types
  public static int NUMFILTERS = 4;
  /**
   * Values for filterType; initialize picks RGBAFILTER or COLORMAP, and setFilterType stores
   * whatever int it is given.
   */
  public static final int COLORMAP = 0;
  public static final int RGBAFILTER = 1;
  public static final int NEARCOUNT = 2;

  private boolean filterEnabled;
  private int filterType;
  /**
   * Passed only to the VOLD filter call in saveFilterVolume; the other formats do not receive it.
   */
  private boolean computeIntensity;       // only for VOLD

  /**
   * Per-channel toggles; their setters do not call update, so changing them notifies no listener.
   */
  private boolean redColorOn = true;
  private boolean greenColorOn = true;
  private boolean blueColorOn = true;
  private boolean alphaColorOn = true;

  /**
   * One point list per output channel, in the destIndex order used by parseLine and
   * writeFilterFile: red 0, green 1, blue 2, opacity 3. freeMemory sets all four to null.
   */
  PointListModel redListModel;
  PointListModel greenListModel;
  PointListModel blueListModel;
  PointListModel alphaListModel;
  InterpolatedColorMap interpolatedColorMap;

  private byte redColorTable[];
  private byte greenColorTable[];
  private byte blueColorTable[];
  private byte alphaColorTable[];

  // near count
  private boolean nearCountEnabled;
  /**
   * Near-count toggles; of the near-count flags only nearCountEnabled has a setter that calls
   * update.
   */
  private boolean showVolumeNearCountOn = true;
  private boolean redNearCountOn = false;
  private boolean greenNearCountOn = false;
  private boolean blueNearCountOn = false;
  private boolean redGreenNearCountOn = true;
  private boolean redBlueNearCountOn = false;
  private boolean greenBlueNearCountOn = false;
  /**
   * Initial values are set in initialize (red 0.2, green 0.1, blue 0.98), and each threshold
   * setter calls update.
   */
  private float rThreshold;
  private float gThreshold;
  private float bThreshold;

  // reduce filter fields
  private VoxelData reduceFilterVoxelData;
  /**
   * Parser state for readFilterFile: numPoints holds the count from the last channel header,
   * truncated from a float, and destIndex selects the list that later SourceIndex and Point lines
   * go to.
   */
  private int numPoints;
  private int destIndex;
  /**
   * Cleared after a filter file has been fully read or written.
   */
  private boolean modified;




   /**
    * initialize reads volumeFile, so the volume file must already be set when it runs.
    */
   public VolumeFilterModel() {
     initialize();

  }

   public VolumeFilterModel(String volumeFileName)
     throws FileNotFoundException {
    super(volumeFileName);

    initialize();

  }

   /**
    * Sets defaults from the loaded volume: voxel type 4 selects the RGBA filter, and any other
    * type selects the color map.
    */
   private void initialize() {
    filterEnabled = true;
    // voxel type 4 holds RGBA data
    if(volumeFile.getVolumeAttributes().getVoxelType() == 4) {
      filterType = RGBAFILTER;
    }
    else {
      filterType = COLORMAP;
    }

    interpolatedColorMap = new MyInterpolatedColorMap(InterpolatedColorMap.RAINBOW);
    computeIntensity = false;

    redListModel = new PointListModel();
    greenListModel = new PointListModel();
    blueListModel = new PointListModel();
    alphaListModel = new PointListModel();
    // Each list is linked to this model before its first buildColorTable call.
    redListModel.setVolumeFilterModel(this);
    greenListModel.setVolumeFilterModel(this);
    blueListModel.setVolumeFilterModel(this);
    alphaListModel.setVolumeFilterModel(this);
    redListModel.buildColorTable();
    greenListModel.buildColorTable();
    blueListModel.buildColorTable();
    alphaListModel.buildColorTable();
    // With one field, every channel reads field 0. With four fields, channel n reads field n; for
    // example, alpha reads field 3. Any other field count leaves the source indexes as the lists
    // set them.
    if(volumeFile.getNumFields() == 1) {
      redListModel.setSourceIndex(0);
      greenListModel.setSourceIndex(0);
      blueListModel.setSourceIndex(0);
      alphaListModel.setSourceIndex(0);
    }
    else if(volumeFile.getNumFields() == 4) {   // default red=R, green=G, blue=B, alpha=A
      redListModel.setSourceIndex(0);
      greenListModel.setSourceIndex(1);
      blueListModel.setSourceIndex(2);
      alphaListModel.setSourceIndex(3);
    }

    // near count default initial values
    nearCountEnabled = false;
    rThreshold = 0.2f;
    gThreshold = 0.1f;
    bThreshold = 0.98f;

  }

   /**
    * Releases the lists and tables when the object is collected, then runs the superclass
    * finalizer.
    */
   protected void finalize() throws Throwable {
    if(MainData.DEBUG) System.out.println("DEBUG: VolumeFilterModel: finalize:");
    freeMemory();
    super.finalize();
  }

   /**
    * Clears and frees each list, then drops all four lists and color tables. Afterwards the list
    * getters return null, and readFilterFile, writeFilterFile and parseLine would dereference
    * null, so the model must not be used for filtering again.
    */
   public void freeMemory() {
    if(MainData.DEBUG) System.out.println("DEBUG: VolumeFilterModel: freeMemory:");
    redListModel.clear();
    greenListModel.clear();
    blueListModel.clear();
    alphaListModel.clear();
    redListModel.freeMemory();
    greenListModel.freeMemory();
    blueListModel.freeMemory();
    alphaListModel.freeMemory();
    redListModel = null;
    greenListModel = null;
    blueListModel = null;
    alphaListModel = null;

    redColorTable = null;
    greenColorTable = null;
    blueColorTable = null;
    alphaColorTable = null;
  }

  public void setRedColorOn(boolean redColorOn) { this.redColorOn = redColorOn; }
  public boolean getRedColorOn() { return redColorOn; }
  public void setGreenColorOn(boolean greenColorOn) { this.greenColorOn = greenColorOn; }
  public boolean getGreenColorOn() { return greenColorOn; }
  public void setBlueColorOn(boolean blueColorOn) { this.blueColorOn = blueColorOn; }
  public boolean getBlueColorOn() { return blueColorOn; }
  public void setAlphaColorOn(boolean alphaColorOn) { this.alphaColorOn = alphaColorOn; }
  public boolean getAlphaColorOn() { return alphaColorOn; }

   /**
    * The setters for filterEnabled, filterType and computeIntensity store the value and then
    * notify listeners through update.
    */
   public void setFilterEnabled(boolean filterEnabled) {
    this.filterEnabled = filterEnabled;
    update();
  }
   public boolean getFilterEnabled() { return filterEnabled; }

   public void setFilterType(int filterType) {
    this.filterType = filterType;
    update();
  }
   public int getFilterType() { return filterType; }

   public void setComputeIntensity(boolean computeIntensity) {
    this.computeIntensity = computeIntensity;
    update();
  }
   public boolean getComputeIntensity() { return computeIntensity; }

   public PointListModel getRedListModel() { return redListModel; }
   public PointListModel getGreenListModel() { return greenListModel; }
   public PointListModel getBlueListModel() { return blueListModel; }
   public PointListModel getAlphaListModel() { return alphaListModel; }

   public void setInterpolatedColorMap(InterpolatedColorMap interpolatedColorMap) {
    this.interpolatedColorMap = interpolatedColorMap;
  }
   public InterpolatedColorMap getInterpolatedColorMap() { return interpolatedColorMap; }

   /**
    * Logs when the field is null but still returns it, so callers must check for null themselves.
    */
   public VoxelData getReduceFilterVoxelData() {
    if(reduceFilterVoxelData == null) {
      System.out.println("ERROR: VolumeFilterModel: getReduceFilterVoxelData: reduceFilterVoxelData is null");
    }
    return reduceFilterVoxelData;
  }

  /**
   * Passes the fixed range 0 to -1 to fireContentsChanged rather than the indexes of a changed
   * item.
   */
  public void update() {
    fireContentsChanged(this, 0, -1);
  }

  /**
  * writes the filtered volume; the target format depends on the source file type
  */
   public void saveFilterVolume(String volumeFileName) {
    // Each branch first checks that the target name matches the format this source can be written
    // as. On a mismatch it shows a dialog and returns without writing.
    if(MainData.DEBUG) System.out.println("DEBUG: VolumeFilterModel: saveFilterVolume: fileName: " + volumeFileName);
    // file types: 2 = SVT, 3 = VOLD, 4 = header, 5 = RAWIV
    if(fileType == 2) {
      if(VolumeFileFactory.getFileType(volumeFileName) != 2) {
        JOptionPane.showMessageDialog(null, "The filtered volume must be saved in SVT format.");
        System.out.println("WARNING: VolumeFilterModel: saveFilterVolume: must be SVT format." + volumeFileName);
        return;
      }
      // If the name has no dot, lastIndexOf gives -1 and the whole name is compared. For
      // "out.volb" the text after the last dot is "volb"; the comparison ignores case, so
      // "OUT.VOLB" also passes.
      int dotPosition = volumeFileName.lastIndexOf('.');
      if(volumeFileName.substring(dotPosition+1).compareToIgnoreCase("volb") != 0) {
        JOptionPane.showMessageDialog(null, "The filtered volume must be saved in (.volb) format.");
        System.out.println("WARNING: VolumeFilterModel: saveFilterVolume: must be (.volb) format." + volumeFileName);
        return;
      }
      SvtMesh svtMesh = ((SvtVolumeFile)volumeFile).getSvtMesh();
      if(svtMesh == null) {
        System.out.println("ERROR: VolumeFilterModel: saveFilterVolume: svtMesh is null");
        return;
      }

      try {
        // RGBA meshes go through filter and scalar-only meshes through filterVOLS; both results
        // are written to the same target name.
        if(svtMesh.hasRGBA()) {
          svtMesh.filter(this).write(volumeFileName);
        }
        else if(svtMesh.hasValue()) {
          svtMesh.filterVOLS(this).write(volumeFileName);
        }
        else {
          System.out.println("ERROR: VolumeFilterModel: saveFilterVolume: svtMesh has no RGBA or scalar fields");
        }
      }
      catch(IllegalArgumentException iae) {
        // An IllegalArgumentException is only logged, while a FileNotFoundException below also
        // shows a dialog to the user.
        System.out.println("ERROR: VolumeFilterModel: saveFilterVolume: exception:\n" + iae);
      }
      catch(FileNotFoundException fnf) {
        System.out.println("ERROR: VolumeFilterModel: saveFilterVolume: \"" + volumeFileName + "\":\n" + fnf);
        JOptionPane.showMessageDialog(null, "Cannot write the filtered volume file \"" + volumeFileName + "\"");
      }
    }
    else if(fileType == 3) {
      if(VolumeFileFactory.getFileType(volumeFileName) != 3) {
        JOptionPane.showMessageDialog(null, "The filtered volume must be saved in VOLD (.vold) format.");
        System.out.println("WARNING: VolumeFilterModel: saveFilterVolume: must be VOLD format." + volumeFileName);
        return;
      }
      ((VoldVolumeFile)volumeFile).filter(this, volumeFileName, computeIntensity);
    }
    else if(fileType == 4) {
      if(VolumeFileFactory.getFileType(volumeFileName) != 4) {
        JOptionPane.showMessageDialog(null, "The filtered volume must be saved in header (.hdr) format.");
        System.out.println("WARNING: VolumeFilterModel: saveFilterVolume: must be header format." + volumeFileName);
        return;
      }
      ((HeaderVolumeFile)volumeFile).filter(this, volumeFileName);
    }
    else if(fileType == 5) {
      // RAWIV sources are saved as SVT with subtype "volb"; unlike the SVT branch, this subtype
      // comparison is case-sensitive.
      if(VolumeFileFactory.getFileType(volumeFileName) != 2 ||
         VolumeFileFactory.getFileSubType(volumeFileName).compareTo("volb") != 0) {
        JOptionPane.showMessageDialog(null, "The filtered volume must be saved in VOLB (.volb) format.");
        System.out.println("WARNING: VolumeFilterModel: saveFilterVolume: must be VOLB format." + volumeFileName);
        return;
      }
      ((RawivVolumeFile)volumeFile).filter(this, volumeFileName);
    }
    else {
      // Any other fileType writes nothing.
      System.out.println("ERROR: VolumeFilterModel: saveFilterVolume: unknown file type: " + fileType);
    }

  }

  /**
  * reads the RGBA point lists from a filter file
  */
   public void readFilterFile(String fileName) throws FileNotFoundException {
    // Unlike writeFilterFile, a failure to create or open the file is passed to the caller as a
    // FileNotFoundException.
    if(MainData.DEBUG) System.out.println("DEBUG: VolumeFilterModel: readFilterFile: \"" + fileName + "\"");
    File file = null;
    try {
      file = FileChooserFactory.createFile(fileName);
    }
    catch(FileNotFoundException fnf) {
      System.out.println("ERROR: VolumeFilterModel: readFilterFile: failed creating file:\n" + fnf);
      throw new FileNotFoundException("ERROR: VolumeFilterModel: readFilterFile: failed creating file:\n" + fnf);
    }

    RandomAccessFile randomAccessFile = null;
    try {
      randomAccessFile = new RandomAccessFile(file, "r");
    }
    catch(FileNotFoundException fnf) {
      System.out.println("ERROR: VolumeFilterModel: readFilterFile: failed constructing RandomAccessFile:\n" + fnf);
      throw new FileNotFoundException("ERROR: VolumeFilterModel: readFilterFile: failed constructing RandomAccessFile:\n" + fnf);
    }

    String line;
    try {
      // Reads until end of file or until parseLine returns false. Points parsed before a failing
      // line stay in the lists, and the tables are still rebuilt afterwards.
      while(true) {
        if((line = randomAccessFile.readLine()) == null) break;
        if(!parseLine(line)) break;
      }
      randomAccessFile.close();
    }
    catch(IOException ioe) {
      // On a read error the method returns before rebuilding the color tables and before clearing
      // modified.
      System.out.println("ERROR: VolumeFilterModel: readFilterFile:\n" + ioe);
      return;
    }

    // Color tables are rebuilt once, after all points are loaded, because parseLine only appends
    // points.
    redListModel.buildColorTable();
    greenListModel.buildColorTable();
    blueListModel.buildColorTable();
    alphaListModel.buildColorTable();
    modified = false;
  }

  /**
  * parse filter file
  */
  private boolean parseLine(String line) {
    // Returns true to keep reading and false to stop readFilterFile. Blank lines and lines
    // starting with '#', including the header that writeFilterFile emits, are skipped.
    if(line.compareTo("") == 0) return true;
    if(line.startsWith("#")) return true;

    // The colon is also a delimiter, so "RedPoints: 3" yields label "RedPoints" and value "3". A
    // line with a single token stops the read.
    StringTokenizer tokenizer = new StringTokenizer(line, " \t\n\r\f:");
    String label = null;
    String value = null;
  
    try {
      label = tokenizer.nextToken();
      value = tokenizer.nextToken();
    }
    catch(NoSuchElementException nsee) {
      System.out.println("ERROR: VolumeFilterModel: parseLine:\n" + nsee);
      return false;
    }
  
    try {
      // A channel header parses its count as a float and truncates it, so "3.9" gives 3. It then
      // selects the destination list and clears it, so the points that follow replace the list
      // rather than extend it.
      if(label.compareTo("RedPoints") == 0) {
        numPoints = (int)Float.parseFloat(value);
        if(MainData.DEBUG) System.out.println("DEBUG: VolumeFilterModel: parseLine: numPoints = " + numPoints);
        destIndex = 0;
        redListModel.clear();
        return true;
      }
      else if(label.compareTo("GreenPoints") == 0) {
        numPoints = (int)Float.parseFloat(value);
        if(MainData.DEBUG) System.out.println("DEBUG: VolumeFilterModel: parseLine: numPoints = " + numPoints);
        destIndex = 1;
        greenListModel.clear();
        return true;
      }
      else if(label.compareTo("BluePoints") == 0) {
        numPoints = (int)Float.parseFloat(value);
        if(MainData.DEBUG) System.out.println("DEBUG: VolumeFilterModel: parseLine: numPoints = " + numPoints);
        destIndex = 2;
        blueListModel.clear();
        return true;
      }
      else if(label.compareTo("OpacityPoints") == 0) {
        numPoints = (int)Float.parseFloat(value);
        if(MainData.DEBUG) System.out.println("DEBUG: VolumeFilterModel: parseLine: numPoints = " + numPoints);
        destIndex = 3;
        alphaListModel.clear();
        return true;
      }
      else if(label.compareTo("SourceIndex") == 0) {
        // SourceIndex applies to the list chosen by the most recent header; like the count, it is
        // truncated from a float.
        int index = (int)Float.parseFloat(value);
        if(MainData.DEBUG) System.out.println("DEBUG: VolumeFilterModel: parseLine: sourceIndex = " + index);
	PointListModel pointListModel = null;
        switch(destIndex) 
        {
          case 0:
	    pointListModel = getRedListModel();
	    break;
          case 1:
	    pointListModel = getGreenListModel();
	    break;
          case 2:
	    pointListModel = getBlueListModel();
	    break;
          case 3:
	    pointListModel = getAlphaListModel();
	    break;
          default:
            System.out.println("ERROR: VolumeFilterModel: parseLine: unknown destIndex: " + destIndex);
        }
        if(pointListModel == null)
        {
          System.out.println("ERROR: VolumeFilterModel: parseLine: pointListModel is null");
	  return false;
        }
        else
        {
          pointListModel.setSourceIndex(index);
        }

        return true;
      }
      else if(label.compareTo("Point") != 0) {
        System.err.println("ERROR: VolumeFilterModel: parseLine: malformed line: " + line);
        System.err.println("       variable: \"" + label + "\"");
        return true;
      }
  
      float x;
      float y;
      PointListModel pointListModel = null;
      // destIndex persists in the field between lines and between reads. A Point line before any
      // header therefore goes to red on a new model, but to the last header's list after an
      // earlier read.
      switch(destIndex) 
      {
        case 0:
	  pointListModel = getRedListModel();
	  break;
        case 1:
	  pointListModel = getGreenListModel();
	  break;
        case 2:
	  pointListModel = getBlueListModel();
	  break;
        case 3:
	  pointListModel = getAlphaListModel();
	  break;
        default:
          System.out.println("ERROR: VolumeFilterModel: parseLine: unknown destIndex: " + destIndex);
      }
      if(pointListModel != null)
      {
        // "Point: 0.5 0.25" appends x 0.5 and y 0.25 to the current list. A missing y token raises
        // NoSuchElementException and stops the read.
        x = Float.parseFloat(value);
        value = tokenizer.nextToken();
        y = Float.parseFloat(value);
        pointListModel.addElement(new PointListItem(new Point2f(x, y)));
      }
      else
      {
        System.out.println("ERROR: VolumeFilterModel: parseLine: pointListModel is null");
	return false;
      }
    }
    catch(NumberFormatException nfe) {
      // A malformed number stops reading at this line.
      System.err.println("ERROR: VolumeFilterModel: parseLine:\n" + nfe);
      return false;
    }
    catch(NoSuchElementException nsee) {
      System.out.println("ERROR: VolumeFilterModel: parseLine:\n" + nsee);
      return false;
    }
  
    return true;
  }

  /**
  * writes the RGBA point lists to a filter file
  */
   public void writeFilterFile(String fileName) {
    // Failures are logged and the method returns without throwing, leaving modified unchanged.
    if(MainData.DEBUG) System.out.println("DEBUG: VolumeFilterModel: writeFilterFile: \"" + fileName + "\"");
    File file = null;
    try {
      file = FileChooserFactory.createFile(fileName);
    }
    catch(FileNotFoundException fnf) {
      System.out.println("ERROR: VolumeFilterModel: writeFilterFile failed creating file: " + fnf);
      return;
    }

    RandomAccessFile randomAccessFile = null;
    try {
      randomAccessFile = new RandomAccessFile(file, "rw");
    }
    catch(FileNotFoundException fnf) {
      System.out.println("ERROR: VolumeFilterModel: writeFilterFile failed constructing RandomAccessFile:\n" + fnf);
      return;
    }
  
    try {
    Date d = new Date();
    // The header lines start with '#', so parseLine skips them when the file is read back.
    randomAccessFile.writeBytes("# Example Lab MeshViewer-Vista RGBA filter file\n");
    randomAccessFile.writeBytes("#   Date:  " + d.toString() + "\n");
    randomAccessFile.writeBytes("#   User:  " + System.getProperty("user.name") + "\n");
  
    // This local destIndex shadows the parser field, so writing leaves the parse state untouched.
    // Index n writes channel n in the same red, green, blue, opacity order that parseLine uses.
    for(int destIndex=0;destIndex<4;destIndex++) {
      PointListModel pointListModel = null;
      switch(destIndex) 
      {
        case 0:
	  pointListModel = getRedListModel();
	  break;
        case 1:
	  pointListModel = getGreenListModel();
	  break;
        case 2:
	  pointListModel = getBlueListModel();
	  break;
        case 3:
	  pointListModel = getAlphaListModel();
	  break;
        default:
          System.out.println("ERROR: VolumeFilterModel: writeFilterFile: unknown destIndex: " + destIndex);
      }
      if(pointListModel == null)
      {
        System.out.println("ERROR: VolumeFilterModel: writeFilterFile: pointListModel is null");
	return;
      }
      else
      {
        // Each list formats its own text, given its channel index.
        randomAccessFile.writeBytes(pointListModel.toString(destIndex));
      }
    }
  
    // Mode "rw" keeps an existing file's bytes, so the file is cut at the current position to drop
    // any leftover text from a longer earlier file.
    randomAccessFile.setLength(randomAccessFile.getFilePointer());
    randomAccessFile.close();
    }
    catch(IOException ioe) {
      System.out.println("ERROR: VolumeFilterModel: writeFilterFile:\n" + ioe);
      return;
    }
    modified = false;
  }

  /**
  * notifies the volume data listeners of a property change
  */
   protected void firePropertyChanged(Object source, String property) {
    // The listener array stores class and listener in pairs, so the loop steps by two from the
    // last pair back, notifying listeners in reverse order of registration. One event is created
    // on the first matching listener and shared by all of them.
    Object[] listeners = listenerList.getListenerList();
    VolumeDataEvent volumeDataEvent=null;
    for (int i = listeners.length-2; i>=0; i-=2) {
      if (listeners[i]==VolumeDataListener.class) {
        if (volumeDataEvent== null) {
          volumeDataEvent = new VolumeDataEvent(source,
                1,
                property);
        }
        ((VolumeDataListener)listeners[i+1]).propertyChanged(volumeDataEvent);
      }
    }
  }

  /**
  * near count methods
  */
   public void setNearCountEnabled(boolean nearCountEnabled) { this.nearCountEnabled = nearCountEnabled; update(); }
   public boolean getNearCountEnabled() { return nearCountEnabled; }
   public void setShowVolumeNearCountOn(boolean showVolumeNearCountOn) { this.showVolumeNearCountOn = showVolumeNearCountOn; }
   public boolean getShowVolumeNearCountOn() { return showVolumeNearCountOn; }
   public void setRedNearCountOn(boolean redNearCountOn) { this.redNearCountOn = redNearCountOn; }
   public boolean getRedNearCountOn() { return redNearCountOn; }
   public void setGreenNearCountOn(boolean greenNearCountOn) { this.greenNearCountOn = greenNearCountOn; }
   public boolean getGreenNearCountOn() { return greenNearCountOn; }
   public void setBlueNearCountOn(boolean blueNearCountOn) { this.blueNearCountOn = blueNearCountOn; }
   public boolean getBlueNearCountOn() { return blueNearCountOn; }
   public void setRedGreenNearCountOn(boolean redGreenNearCountOn) { this.redGreenNearCountOn = redGreenNearCountOn; }
   public boolean getRedGreenNearCountOn() { return redGreenNearCountOn; }
   public void setRedBlueNearCountOn(boolean redBlueNearCountOn) { this.redBlueNearCountOn = redBlueNearCountOn; }
   public boolean getRedBlueNearCountOn() { return redBlueNearCountOn; }
   public void setGreenBlueNearCountOn(boolean greenBlueNearCountOn) { this.greenBlueNearCountOn = greenBlueNearCountOn; }
   public boolean getGreenBlueNearCountOn() { return greenBlueNearCountOn; }
   public void setRedThreshold(float rThreshold) { this.rThreshold = rThreshold; update(); }
   public float getRedThreshold() { return rThreshold; }
   public void setGreenThreshold(float gThreshold) { this.gThreshold = gThreshold; update(); }
   public float getGreenThreshold() { return gThreshold; }
   public void setBlueThreshold(float bThreshold) { this.bThreshold = bThreshold; update(); }
   public float getBlueThreshold() { return bThreshold; }
   
   /**
    * Near counts are computed only for VOLD (type 3) and header (type 4) sources. Every other
    * fileType, and any failed computation, returns null, so callers must check the result.
    */
   public NearCountModel computeNearCount() {
    // file types: 2 = SVT, 3 = VOLD, 4 = header, 5 = RAWIV
    if(fileType == 2) {
      System.out.println("WARNING: VolumeFilterModel: computeNearCount: SVT not supported.");
      return null;
    }
    else if(fileType == 3) {
      NearCountModel nearCountModel = ((VoldVolumeFile)volumeFile).computeNearCount(this);
      if(nearCountModel == null) {
        System.out.println("ERROR: VolumeFilterModel: computeNearCount failed nearCountModel is null");
        return null;
      }
      return nearCountModel;
    }
    else if(fileType == 4) {
      NearCountModel nearCountModel = ((HeaderVolumeFile)volumeFile).computeNearCount(this);
      if(nearCountModel == null) {
        System.out.println("ERROR: VolumeFilterModel: computeNearCount failed nearCountModel is null");
        return null;
      }
      return nearCountModel;
    }
    else if(fileType == 5) {
      System.out.println("WARNING: VolumeFilterModel: computeNearCount: RAWIV not supported.");
      return null;
    }
    else {
      System.out.println("ERROR: VolumeFilterModel: computeNearCount: unknown file type: " + fileType);
      return null;
    }
  }

   /**
    * Manual test: turns on debug output, sets a 16-cubed volume resolution, loads a volume and
    * edits one of its point lists.
    */
   public static void main(String[] args) {
    System.out.println("----------------------------------------");
    System.out.println("TEST: VolumeFilterModel: Starting...");

    MainData.DEBUG = true;

    /**
    * set application data fields
    */
    SettingsModel.volumeResX = 16;
    SettingsModel.volumeResY = 16;
    SettingsModel.volumeResZ = 16;

    /**
    * import volume and test the red filter list
    */
    try {

      // import volume file
      String fileName = "file:/C:/data/CubeVis/cube_red.volb";

      VolumeFilterModel volumeFilterModel = new VolumeFilterModel(fileName);
        
      // Despite its name, this variable refers to the red list.
      PointListModel opacityListModel = volumeFilterModel.getRedListModel();
  
      opacityListModel.addPoint(1);
      opacityListModel.addPoint(3);
      opacityListModel.remove(1);
      opacityListModel.remove(2);

    }
    catch(FileNotFoundException fnf) {
      // A missing volume file is only reported, and the test still prints its completion lines.
      System.out.println("DEBUG: VolumeFilterModel: Ignore exception:");
    }
    
    System.out.println("TEST: VolumeFilterModel: Completed!");
    System.out.println("----------------------------------------");

    // Ends the JVM explicitly so the program stops even if non-daemon threads are still running.
    System.exit(0);

  }
  
}
