package vis.view.camera;

import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

import vis.util.java3d.ShapeFactory;
import vis.view.base.MainData;
import vis.view.base.SelectableGroup;

/**********************************************************
 * An CameraGroup object represents the camera
 * in an image.
 *
 *********************************************************/
public class CameraGroup extends SelectableGroup {

//----------------------------------------------------------
// Constructor Methods
//----------------------------------------------------------
// Constructs a new CameraGroup object.
  public CameraGroup() {
    initialize();
  }

// Initializes fields with reasonable default values.
  private void initialize() {
  }

//----------------------------------------------------------
// Group Methods
//----------------------------------------------------------
// Creates the frustum group.
  public void createFrustumGroup() {
    // The first two numbers are equal and opposite, and so are the next two, so the frustum is
    // centered on the view axis. The ratio 0.0414 / 0.03105 is about 4:3; the last argument gives
    // a depth of 0.1.
    addChild(ShapeFactory.createFrustumGroup
      (-0.0414f, 0.0414f,
       0.03105f,-0.03105f, 0.1f));
  }

// Creates the orientation group.
  public void createOrientationGroup() {
    // Arrows of length 0.05 from the origin, one along -Z and one along +Y, matching the frustum
    // drawn along -Z.
    addChild(ShapeFactory.createOrientationGroup
      (new Point3f(0.0f, 0.0f, 0.0f),
       new Vector3f(0.0f, 0.0f,-0.05f),
       new Vector3f(0.0f, 0.05f, 0.0f)));
  }

//----------------------------------------------------------
// Instance Data Setter and Getter Methods
//----------------------------------------------------------
// Instance Data
  private CameraDataModel cameraDataModel = null;

// Sets the cameraDataModel.
  public void setCameraDataModel
   (CameraDataModel cameraDataModel) {
    if (cameraDataModel == null) {
      throw new IllegalArgumentException(
               "cameraDataModel is null");
    }
    this.cameraDataModel = cameraDataModel;
    // A new listener is added on every call, and the old model keeps its listener. Calling this
    // twice adds two listeners, and both are notified.
    cameraDataModel.addCameraListener
                    (new InnerCameraListener());
  }

// Returns the cameraDataModel.
  public CameraDataModel getCameraDataModel() {
    return cameraDataModel;
  }

//----------------------------------------------------------
// InnerCameraListener Class
//----------------------------------------------------------
// This class provides CameraListener functionality.
  private class InnerCameraListener implements
          CameraListener {

  /** Notification that the contents of a range of
   *  elements in the cameraList have changed. */
    public void contentsChanged
     (CameraEvent cameraEvent) {
      // The source is cast to CameraDataModel, so only that model should fire these events;
      // fireContentsChanged passes its own source argument through.
      CameraDataModel cameraDataModel =
        (CameraDataModel) cameraEvent.getSource();
      if (MainData.DEBUG) {
        System.out.println("DEBUG: CameraGroup: " +
          "contentsChanged: cameraDataModel =  " +
                              cameraDataModel);
      }
      if (MainData.DEBUG) {
        System.out.println("DEBUG: CameraGroup: " +
          "propertyChanged: index0 =  " +
                              cameraEvent.getIndex0());
      }
      if (MainData.DEBUG) {
        System.out.println("DEBUG: CameraGroup: " +
          "propertyChanged: index1 =  " +
                              cameraEvent.getIndex1());
      }
    }

  /** Notification that a CameraDataModel property
   *  has changed. */
    public void propertyChanged
     (CameraEvent cameraEvent) {
      CameraDataModel cameraDataModel =
        (CameraDataModel) cameraEvent.getSource();
      String propertyName =
        cameraEvent.getPropertyName();
      if (MainData.DEBUG) {
        System.out.println("DEBUG: CameraGroup: " +
          "propertyChanged: cameraDataModel =  " +
                              cameraDataModel);
      }
      if (MainData.DEBUG) {
        System.out.println("DEBUG: CameraGroup: " +
          "propertyChanged: propertyName =  " +
                                propertyName);
      }
      // "cameraIndex" is the only name treated as known, though nothing is done for it; any other
      // name only prints an error.
      if (propertyName.equals("cameraIndex")) {
      }
      else {
        System.out.println("ERROR: CameraGroup: " +
          "propertyChanged:" +
         " unknown propertyName =  " + propertyName);
      }
    }
  }
}
