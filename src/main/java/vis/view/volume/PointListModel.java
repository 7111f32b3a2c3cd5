/*
 * Holds an ordered list of PointListItems that together form a piecewise-linear curve, and turns
 * that curve into a 256-entry byte lookup table. The constructor seeds three points on the
 * diagonal. set replaces all the points and then calls buildColorTable. buildColorTable
 * interpolates linearly between neighbouring points into colorTable and then asks the
 * VolumeFilterModel to update. setVolumeFilterModel must be called first, or setSourceIndex and
 * buildColorTable print an error and do not notify the filter. Only set, add, remove, clear and
 * addElement edit the list; the other inherited mutators are overridden to print an error and do
 * nothing.
 */
package vis.view.volume;

import java.util.LinkedList;
import java.util.ListIterator;

import javax.vecmath.Point2f;

import vis.view.base.ItemListModel;
import vis.view.base.MainData;

/** ***************************************************************
 * PointListModel has a list of points (PointListItems).  The list
 * should have at least two points, corresponding to the endpoints of
 * the source's range, and perhaps one in the middle.  Two or more
 * points can connect to build a standard color (RGBA) table.
 *
 * The colorTable is a byte array and is built as follows.  The point
 * y-values are normalized between 0 and 1 and mapped to 0 to 255.
 */

public class PointListModel extends ItemListModel {
  
  static final long serialVersionUID = 200503311338L;
  
  /**
   * One entry per x-position 0..255. The (byte) cast stores values above 127 as negatives, so
   * readers must treat entries as unsigned, e.g. 200 is stored as -56.
   */
  private byte[] colorTable = new byte[256];
  
  /**
   * Field index within the volume file; setSourceIndex keeps it in 0..numFields-1, and it starts
   * at 0.
   */
  private int sourceIndex;
  
  private boolean interactiveMode;
  
  /**
   * Stays null until setVolumeFilterModel is called; setSourceIndex and buildColorTable check it
   * before notifying.
   */
  VolumeFilterModel volumeFilterModel;
  
  public PointListModel() {
    super();
    sourceIndex = 0;
    interactiveMode = false;
    initialize();
  }
  
  /**
   * Replaces the contents with the points (0,0), (0.5,0.5) and (1,1), a straight ramp. Each item
   * is given this model as its owner. colorTable is not rebuilt here, so on a new model it stays
   * all zeros until buildColorTable runs.
   */
  public void initialize() {
  	PointListItem pointItem1 = new PointListItem(new Point2f(0.0f,0.0f));
    PointListItem pointItem2 = new PointListItem(new Point2f(0.5f,0.5f));
    PointListItem pointItem3 = new PointListItem(new Point2f(1.0f,1.0f));
    pointItem1.setPointListModel(this);
    pointItem2.setPointListModel(this);
    pointItem3.setPointListModel(this);
    super.clear();
    super.addElement(pointItem1);
    super.addElement(pointItem2);
    super.addElement(pointItem3);
  }
  
  /**
   * Replaces the contents with three points that all sit at (0,0). Like initialize, it leaves
   * colorTable untouched until buildColorTable is called.
   */
  public void resetColorTable() {
    PointListItem item1 = new PointListItem(new Point2f(0.0f,0.0f));
    PointListItem item2 = new PointListItem(new Point2f(0.0f,0.0f)); 
    PointListItem item3 = new PointListItem(new Point2f(0.0f,0.0f)); 
    item1.setPointListModel(this);
    item2.setPointListModel(this);
    item3.setPointListModel(this);
    super.clear();
    super.addElement(item1);
    super.addElement(item2);
    super.addElement(item3);
  }
  
  protected void finalize() throws Throwable {
    if (MainData.DEBUG) {
      System.out.println("DEBUG: PointListModel: finalize:");
    }
    freeMemory();
    super.finalize();
  }
  
  /**
   * After this, getColorTable returns null.
   */
  public void freeMemory() {
    if (MainData.DEBUG) {
      System.out.println("DEBUG: PointListModel: freeMemory:");
    }
    colorTable = null;
  }
  
  public int getSourceIndex() {
    return sourceIndex;
  }
  
  /**
   * A negative index throws. An index at or past numFields, or a missing filter model, only prints
   * an error and leaves sourceIndex unchanged. Only an accepted index triggers
   * volumeFilterModel.update().
   */
  public void setSourceIndex(int index) {
    if (index < 0) {
      throw new IllegalArgumentException("ERROR: PointListModel: setSourceIndex: index = "+index);
    }
    if (volumeFilterModel == null) {
      System.out.println("ERROR: PointListModel: setSourceIndex: volumeFilterModel is null");
      return;
    }
    // With 3 fields, for example, the valid indices are 0, 1 and 2.
    int numFields = volumeFilterModel.getVolumeFile().getNumFields();
    if (index >= numFields) {
      System.out.println("ERROR: PointListModel: setSourceIndex: index: "+index+" >= "+"numFields: "+numFields);
      return;
    }
    sourceIndex = index;
    volumeFilterModel.update();
  }
  
  public void setInteractiveMode(boolean mode) {
    interactiveMode = mode;
  }
  
  public boolean getInteractiveMode() {
    return interactiveMode;
  }
  
  public void setVolumeFilterModel(VolumeFilterModel model) {
    if (model == null) {
      throw new IllegalArgumentException("ERROR: volumeFilterModel is null");
    }
    volumeFilterModel = model;
  }
  
  /**
   * destIndex 0 to 3 chooses the Red, Green, Blue or Opacity header. Any other value prints an
   * error and writes no header, only the point lines. For example, index 3 on the default model
   * gives "OpacityPoints: 3", "SourceIndex: 0", then "Point: 0.0 0.0" and so on.
   */
  public String toString(int destIndex) {
    String str = new String();
    int listSize = size();
    
    System.out.println("destIndex = "+destIndex);
    
    switch (destIndex) {
      case 0:
        str = str.concat("RedPoints: "+String.valueOf(listSize)+"\n");
        str = str.concat("SourceIndex: "+String.valueOf(sourceIndex)+"\n");
        break;
      case 1:
        str = str.concat("GreenPoints: "+String.valueOf(listSize)+"\n");
        str = str.concat("SourceIndex: "+String.valueOf(sourceIndex)+"\n");
        break;
      case 2:
        str = str.concat("BluePoints: "+String.valueOf(listSize)+"\n");
        str = str.concat("SourceIndex: "+String.valueOf(sourceIndex)+"\n");
        break;
      case 3:
        str = str.concat("OpacityPoints: "+String.valueOf(listSize)+"\n");
        str = str.concat("SourceIndex: "+String.valueOf(sourceIndex)+"\n");
        break;
      default:
        System.out.println("ERROR: PointListModel: toString: unknown destIndex: "+destIndex);
    }
    
    for (int i = 0; i < listSize; i++) {
      Point2f point = ((PointListItem)get(i)).getPoint();
      str = str.concat("Point: "+String.valueOf(point.x)+" "+String.valueOf(point.y)+"\n");
    }
    return str;
  }
  
  /**
   * Expects the points sorted by x within [0,1]. Each neighbouring pair maps its x values to table
   * indices by truncating x*255, then fills that inclusive range with a linear ramp between the
   * two y values scaled to 0..255. Endpoints shared by two segments are written twice, and the
   * later segment wins. Entries that no segment covers keep their earlier values. A pair whose
   * second x is lower fills nothing.
   */
  public void buildColorTable() {
    int comIndex1, comIndex2;
    
    float xRange, yRange, yOffset;
    int destX;
    
    int listSize = size();
    
    for (int i = 1; i < listSize; i++) {
      Point2f point1 = ((PointListItem)get(i-1)).getPoint();
      Point2f point2 = ((PointListItem)get(i)).getPoint();
      
      // Default points: the first segment spans indices 0 to (int)127.5 = 127, and the second
      // spans 127 to 255.
      comIndex1 = (int)(point1.x*255.0f);
      comIndex2 = (int)(point2.x*255.0f);
      
      xRange = comIndex2-comIndex1;
      yRange = (point2.y-point1.y)*255.0f;
      yOffset = point1.y*255.0f;
      
      for (int index = comIndex1; index <= comIndex2; index++) {
        // Second default segment: xRange 128, yRange 127.5, yOffset 127.5. Index 127 gives 127,
        // and index 255 gives 128/128*127.5+127.5 = 255, stored as byte -1.
        destX = (int)((index-comIndex1)/xRange*yRange+yOffset);
        colorTable[index] = (byte)(destX);
      }
    }
    
    // The table is already filled at this point, so only the notification is skipped when there is
    // no filter model.
    if (volumeFilterModel == null) {
      System.out.println("ERROR: PointListModel: buildColorTable: volumeFilterModel is null");
      return;
    }
    volumeFilterModel.update();
  }
  
  public byte[] getColorTable() {
    return colorTable;
  }
  
  /**
   * index must be between 1 and size-1. The new point is the average of its two neighbours and is
   * inserted between them, e.g. (0,0) and (0.5,0.5) give (0.25,0.25). The table is not rebuilt.
   */
  public void addPoint(int index) {
    PointListItem prevItem = (PointListItem)get(index-1);
    PointListItem nextItem = (PointListItem)get(index);
    PointListItem newItem;
    Point2f prevPoint = prevItem.getPoint();
    Point2f nextPoint = nextItem.getPoint();
    Point2f midPoint = new Point2f();
    midPoint.x = (prevPoint.x+nextPoint.x)/2.0f;
    midPoint.y = (prevPoint.y+nextPoint.y)/2.0f;
    newItem = new PointListItem(midPoint);
    newItem.setPointListModel(this);
    add(index,newItem);
  }
  
  /**
   * Every element must be a Point2f, or the cast throws after the list has already been cleared.
   * An empty list leaves the model empty; buildColorTable then writes nothing but still notifies
   * the filter.
   */
  public void set(LinkedList pointList) {
    if (pointList == null) {
      throw new IllegalArgumentException("ERROR: list is null");
    }
    
    if (MainData.DEBUG) {
      System.out.println("DEBUG: PointListModel: set:");
    }
    
    super.clear();
    
    ListIterator listIterator = pointList.listIterator();
    Point2f point;
    while (listIterator.hasNext()) {
      point = (Point2f)listIterator.next();
      if (MainData.DEBUG) {
        System.out.println("DEBUG: PointListModel: point: "+point);
      }
      super.addElement(new PointListItem(point));
    }
    buildColorTable();
  }
  
  /**
   * These overrides block the Vector-style mutators. Only the list-style calls below them,
   * together with addElement, change the contents.
   */
  public void setSize(int newSize) {
    System.out.println("ERROR: PointListModel: setSize: not supported");
  }
  public void setElementAt(Object element, int index) {
    System.out.println("ERROR: PointListModel: setElementAt: not supported, use set.");
  }
  public void removeElementAt(int index) {
    System.out.println("ERROR: PointListModel: removeElementAt: not supported, use remove.");
  }
  public void insertElementAt(Object element, int index) {
    System.out.println("ERROR: PointListModel: insertElementAt: not supported, use add.");
  }
  public void addElement(Object element) {
    super.addElement(element);
  }
  public boolean removeElement(Object element) {
    System.out.println("ERROR: PointListModel: removeElement: not supported, use remove.");
    return false;
  }
  public void removeAllElements() {
    System.out.println("ERROR: PointListModel: removeAllElements: not supported, use clear.");
  }
  
  public Object set(int index, Object element) {
    return super.set(index,element);
  }
  
  public void add(int index, Object element) {
    super.add(index,element);
  }
  
  public Object remove(int index) {
    return super.remove(index);
  }
  
  public void clear() {
    super.clear();
  }
  
  public void removeRange(int fromIndex, int toIndex) {
    System.out.println("ERROR: PointListModel: removeRange: not supported.");
  }
  
  
  /***************
   *                 Main method for class unit testing.
   ***************/
  public static void main (String[] arg) {
    System.out.println ("----------------------------------------");
    System.out.println ( "TEST: PointListModel: Starting...");
    
    // Constructing the model runs initialize with no filter model attached.
    PointListModel model = new PointListModel();
    
    System.out.println ( "TEST: PointListModel: Completed!");
    System.out.println ( "----------------------------------------");
  }
}
