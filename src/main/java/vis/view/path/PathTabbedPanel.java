package vis.view.path;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import vis.view.basegui.TransformPanel;
import vis.view.camera.CameraDataModel;
import vis.view.camera.CameraListModel;

/**
 * A panel that groups the camera related panels in a tabbed panel.
 */
public class PathTabbedPanel extends JPanel {
  
  static final long serialVersionUID = 200503311331L;
  
  /**
   * The camera data model.
   */
  CameraDataModel cameraDataModel;

  /**
   * The camera list model.
   */
  CameraListModel cameraListModel;
  
  /**
   * The tabbed pane.
   */
  private JTabbedPane jTabbedPane;
  
  /**
   * The panel containing the controls for camera path play.
   */
  private PathPlayPanel pathPlayPanel;
  
  /**
   * The panel containing the data for all camera path frames.
   */
  private PathFramesPanel pathFramesPanel;

  /**
   * The transform panel.
   */
  private TransformPanel transformPanel;
  
  //==========================================================================
  
  /**
   * Creates new form PathTabbedPanel.
   */
  public PathTabbedPanel() {
    initComponents();
  }
  
  private void initComponents() {
    jTabbedPane = new JTabbedPane();
    pathPlayPanel = new PathPlayPanel();
    pathFramesPanel = new PathFramesPanel();
    transformPanel = new TransformPanel();

    setLayout( new BorderLayout() );
    
    // Tab order decides the tab indices: Play is 0, Frames is 1, Transform is 2.
    jTabbedPane.addTab("Play", pathPlayPanel);
    jTabbedPane.addTab("Frames", pathFramesPanel);
    jTabbedPane.addTab("Transform", transformPanel);
    
    add( jTabbedPane, BorderLayout.CENTER );
  }
  
  //==========================================================================
  
  /**
   * Sets the data model for this panel.
   *
   * @param cameraDataModel the data model for this panel
   */
  public void setDataModel( CameraDataModel cameraDataModel ) {
    // No null check here, so a null data model is passed on to the transform panel as given.
    this.cameraDataModel = cameraDataModel;
    transformPanel.setModel( cameraDataModel );
  }
  
  /**
   * Gets the data model for this panel.
   *
   * @return the data model for this panel
   */
  public CameraDataModel getDataModel() {
    return cameraDataModel;
  }
  
  /**
   * Sets the list model for this panel.
   *
   * @param cameraListModel the list model for this panel
   */
  public void setListModel( CameraListModel cameraListModel ) {
    // The list model is stored here before being handed on, and the play panel throws
    // IllegalArgumentException on null, so a null argument leaves this field null but the frames
    // panel unchanged.
    this.cameraListModel = cameraListModel;
    
    // set the list model for the play panel
    pathPlayPanel.setListModel( cameraListModel );
    
    // set the list model for the frames panel
    pathFramesPanel.setListModel( cameraListModel );
  }
  
  /**
   * Gets the list model for this panel.
   *
   * @return the list model for this panel
   */
  public CameraListModel getListModel() {
    return cameraListModel;
  }
  
}
