package vis.view.camera;

import java.util.EventObject;

/**********************************************************
 * A CameraEvent describes changes to a CameraDataModel.
 * A CameraEvent is used to notify interested
 * parties that a model object has changed in some way.
 *********************************************************/
public class CameraEvent extends
       EventObject {
  static final long serialVersionUID = 200503311239L;

//----------------------------------------------------------
// Instance Variables (Fields)
//----------------------------------------------------------
// Indicates the type of event.
  private int type;

// Set of integers that identify which elements of
// the list have been changed by the event.
  private int index0 = -1;
  /**
   * Both stay -1 for property events, which is how a listener can tell that no range applies.
   */
  private int index1 = -1;

// Name of the changed property.
  private String propertyName = null;

//----------------------------------------------------------
// Constant Fields
//----------------------------------------------------------
 /** Indicates that the contents of a range of
  *  elements have been modified. */
   public final static int CONTENTS_CHANGED = 0;

 /** Indicates that a property has changed. */
   public final static int PROPERTY_CHANGED = 1;

//----------------------------------------------------------
// Constructor Methods
//----------------------------------------------------------
  public CameraEvent(Object source, int type,
                     int index0, int index1) {
    super(source);

    // This constructor is only for range events; property events must use the name constructor, so
    // the type and the filled fields always match.
    if (type != CONTENTS_CHANGED) {
      throw new IllegalArgumentException("ERROR: " +
        "type not CameraEvent.CONTENTS_CHANGED");
    }
    this.type = type;
    this.index0 = index0;
    this.index1 = index1;
  }

// Constructs a CameraEvent object.
  public CameraEvent(Object source, int type,
                     String propertyName) {
    super(source);

    // Property events carry a name and no range, so the indexes keep their -1 defaults.
    if (type != PROPERTY_CHANGED) {
      throw new IllegalArgumentException("ERROR: " +
        "type not CameraEvent.PROPERTY_CHANGED");
    }
    // A null name is refused so listeners can call equals on it, as CameraGroup does, without a
    // check.
    if (propertyName == null) {
      throw new IllegalArgumentException("ERROR: " +
        "propertyName is null");
    }
    this.type = type;
    this.propertyName = propertyName;
  }

//----------------------------------------------------------
// Instance Data Getter Methods
//----------------------------------------------------------
/*----------------------------------------------------------
 * Returns the event type:
 *    CONTENTS_CHANGED
 *    PROPERTY_CHANGED
 *
 *  @return type
 *---------------------------------------------------------*/
   public int getType() {
     return type;
   }

/*----------------------------------------------------------
 * Returns the camera index.
 *
 *  @return index0
 *---------------------------------------------------------*/
   public int getIndex0() {
     return index0;
   }

/*----------------------------------------------------------
 * Returns the camera index.
 *
 *  @return index1
 *---------------------------------------------------------*/
   public int getIndex1() {
     return index1;
   }

/*----------------------------------------------------------
 * Returns the property name.
 *
 *  @return property name
 *---------------------------------------------------------*/
   public String getPropertyName() {
     return propertyName;
   }
}
