package vis.view.camera;

import javax.swing.event.EventListenerList;
import javax.vecmath.Quat4d;
import javax.vecmath.Vector3d;

import vis.view.base.TransformModel;

/**********************************************************
 * The CameraDataModel class holds the view transform,
 * index, alpha, tension, continuity and bias of a camera.
 *
 *********************************************************/
public class CameraDataModel extends TransformModel
      implements CameraSender {

//----------------------------------------------------------
// Instance Variables (Fields)
//----------------------------------------------------------
// Instance Data
   private Vector3d viewTrans;
   /**
    * Set only through setViewQuaternion, which rejects null; it stays null until that is called,
    * so readers must allow for null.
    */
   private Quat4d   viewQuat;
   private int      index;
   private float    alpha;
   private float    tension;
   private float    continuity;
   private float    bias;

//----------------------------------------------------------
// Constructor Methods
//----------------------------------------------------------
// Constructs a new CameraDataModel object.
  public CameraDataModel() {
     initialize();
  }

// Constructs a new CameraDataModel object with the
// specified values.
// index: camera index
  public CameraDataModel(int index) {
    initialize();
    setIndex(index);
  }

// Initialize fields with reasonable default values.
  private void initialize() {
    // Turned on so the inherited transform keeps its rotation part normalized as it is composed,
    // which keeps rounding from slowly skewing it.
    t3d.setAutoNormalize(true);
    // -1 marks a camera with no index yet; setIndex never accepts a negative value, so -1 can only
    // come from here.
    index = -1;
    alpha = 0.0f;
  }

//----------------------------------------------------------
// Instance Data Setter and Getter Methods
//----------------------------------------------------------
// Sets the camera index.
  public void setIndex(int index) {
    // Negative values are refused here, so once set the index is zero or more and the -1 "unset"
    // marker cannot come back.
    if (index < 0) {
      throw new IllegalArgumentException(
        "ERROR: index is negative");
    }
    this.index = index;
    // The name is kept in step with the index, so changing the index also changes how the camera
    // is named, for example "index: 3".
    setName("index: " + String.valueOf(index));
  }

// Returns the camera index.
  public int getIndex() {
    return index;
  }

// Sets the view translation.
  public void setViewTranslation(Vector3d viewTrans) {
    if (viewTrans == null) {
      throw new IllegalArgumentException(
        "ERROR: trans is null");
    }
    // The reference is stored as given, not copied, so later changes the caller makes to the
    // vector show up here.
    this.viewTrans = viewTrans;
  }

// Returns the view translation.
  public Vector3d getViewTranslation() {
    return viewTrans;
  }

// Sets the view quaternion.
  public void setViewQuaternion(Quat4d viewQuat) {
    if (viewQuat == null) {
      throw new IllegalArgumentException(
        "ERROR: quat is null");
    }
    // The quaternion is stored as given, not copied, so it shares state with the caller.
    this.viewQuat = viewQuat;
  }

// Returns the view quaternion.
  public Quat4d getViewQuaternion() {
    return viewQuat;
  }

// Sets the alpha (must not be negative).
  public void setAlpha(float alpha) {
    // Zero is allowed and there is no upper bound.
    if (alpha < 0.0f) {
      throw new IllegalArgumentException(
        "ERROR: alpha is negative");
    }
    this.alpha = alpha;
  }

// Returns the alpha.
  public float getAlpha() {
    return alpha;
  }

// Sets the tension (-1.0 to 1.0).
  public void setTension(float tension) {
    // Both ends are inclusive, so -1.0 and 1.0 pass; NaN also passes, because every comparison
    // with NaN is false.
    if ((tension < -1.0f) || (tension > 1.0f)) {
      throw new IllegalArgumentException(
        "ERROR: tension out of range");
    }

    this.tension = tension;
  }

// Returns the tension (-1.0 to 1.0).
  public float getTension() {
    return tension;
  }

// Sets the continuity (-1.0 to 1.0).
  public void setContinuity(float continuity) {
    if ((continuity < -1.0f) ||
        (continuity > 1.0f)) {
      throw new IllegalArgumentException(
        "ERROR: continuity out of range");
    }

    this.continuity = continuity;
  }

// Returns the continuity (-1.0 to 1.0).
  public float getContinuity() {
    return continuity;
  }

// Sets the bias (-1.0 to 1.0).
  public void setBias(float bias) {
    if ((bias < -1.0f) || (bias > 1.0f)) {
      throw new IllegalArgumentException(
        "ERROR: bias out of range");
    }

    this.bias = bias;
  }

// Returns the bias (-1.0 to 1.0).
  public float getBias() {
    return bias;
  }

//----------------------------------------------------------
// CameraListener Registry, Notification Methods
//----------------------------------------------------------
/* To create a new CameraListener:
 - make a constructor for the new class
   - it should take a CameraDataModel object
     as a parameter
   - it should call the model's
     addCameraListener() method and pass
     itself as the parameter
 - add the following methods:
      public void contentsChanged(CameraEvent event);
      public void propertyChanged(CameraEvent event);
 - instantiate the new object with a CameraDataModel */

// Listener list
  protected EventListenerList listenerList =
    new EventListenerList();

// Adds the specified cameraListener to this model.
  public void addCameraListener
   (CameraListener cameraListener) {
    listenerList.add(CameraListener.class,
                     cameraListener);
  }

// Removes the specified cameraListener from this model.
  public void removeCameraListener
   (CameraListener cameraListener) {
    listenerList.remove(CameraListener.class,
                        cameraListener);
  }

// Calls contentsChanged() on all listeners registered
// with this model.
  protected void fireContentsChanged
   (Object source, int index0, int index1) {
    // Guaranteed to return a non-null array
    Object[] listeners =
      listenerList.getListenerList();

    // Process the listeners last-to-first
    // Listener list contains pairs of entries:
    //    Class      // class
    //    Listener   // same class as previous entry
    CameraEvent cameraEvent = null;
    // The list holds class and listener pairs, so stepping by 2 from length-2 visits each class
    // entry, and i+1 is its listener. Going last to first means the newest listener is told first.
    for (int i=listeners.length-2; i>=0; i=i-2) {
      if (listeners[i] ==
          CameraListener.class) {
        // A single event is built lazily and shared by all listeners, so no listener may change
        // it.
        if (cameraEvent == null) {
          // Create the event
          // Event object created only if needed
          // Only one Event object created
          cameraEvent = new CameraEvent
           (source, CameraEvent.CONTENTS_CHANGED,
            index0, index1);
        }
        // Notify cameraListener
        ((CameraListener)listeners[i+1]).
          contentsChanged(cameraEvent);
      }
    }
  }

//----------------------------------------------------------
// Test Method
//----------------------------------------------------------
  public static void main(String[] args) {
    System.out.println
      ("----------------------------------------");
    System.out.println
      ("TEST: CameraDataModel: Starting...");

    // Only checks that construction does not throw.
    new CameraDataModel();

    System.out.println
      ("TEST: CameraDataModel: Completed!");
    System.out.println
      ("----------------------------------------");
  }
}
