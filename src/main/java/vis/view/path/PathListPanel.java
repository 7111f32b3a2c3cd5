package vis.view.path;

import vis.util.java3d.ViewModel;
import vis.view.base.ListItem;
import vis.view.basegui.ItemListPanel;
import vis.view.camera.CameraDataModel;
import vis.view.camera.CameraListModel;

/**
 * PathListPanel controls and edits a CameraListModel.
 *
 */

public class PathListPanel extends ItemListPanel {
	
	static final long serialVersionUID = 200503311330L;
	// GUI
	private PathTabbedPanel pathTabbedPanel;
	// Private Fields
	/** flag to control periodically setting location & orientation */
	private boolean enableFollow;
	/** flag for auto-following camera Translation & Rotation */
	private boolean followCamera;
	/** model from Java3D */
	private ViewModel viewModel;


	/**
	 * Constructor for PathListPanel
	 */
	public PathListPanel() {
		super();
		initialize();
	} // PathListPanel( )


	/**
	 * Initialize fields and GUIs.
	 */
	protected void initialize() {
		super.initialize();
		pathTabbedPanel = new PathTabbedPanel();
		splitPane.setRightComponent(pathTabbedPanel);
		followCamera = false;
	} // initialize( )


	/**
	 * Sets the CameraListModel for this panel.
	 */
	public void setModel(CameraListModel cameraListModel) {
		// Save model to parent.
		super.setModel(cameraListModel);
		// Get associated camera view model.
		viewModel = cameraListModel.getViewModel();
		// A missing view model is only reported; follow and create then skip view access because
		// they check it.
		if(viewModel == null)
			System.out.println("ERROR: PathListPanel: setModel: viewModel is null");
		// Set related GUIs.
		pathTabbedPanel.setListModel(cameraListModel);
	} // setModel( )


	/**
	 * Set behavior of automatically following cameras.
	 */
	public void setFollowCamera(boolean followCamera) {
		this.followCamera = followCamera;
	} // setFollowCamera( )


	/**
	 * Get behavior of automatically following cameras.
	 */
	public boolean getFollowCamera() {
		return followCamera;
	} // getFollowCamera( )


	/**
	 * Override selectListItem generic method to provide specific functionality.
	 */
	protected void selectListItem(int selectionIndex) {
		if(listModel == null) {
			System.out.println("ERROR: PathListPanel: selectListItem: listModel is null");
			return;
		}
		// Get new CameraDataModel.
		CameraDataModel cameraDataModel = (CameraDataModel)listModel.get(selectionIndex);
		// Set CameraDataModel for GUI.
		pathTabbedPanel.setDataModel(cameraDataModel);
		// Check behavior.
		if(followCamera && enableFollow) {
			// Check fields.
			if(viewModel != null) {
				// Set camera location & orientation.
				viewModel.set(cameraDataModel.getTranslation(),cameraDataModel.getRotation());
			}
		}
		// Enable following.
		enableFollow = true;
	} // selectListItem( )


	/**
	 * Override createListItem generic method to provide specific functionality.
	 */
	protected ListItem createListItem() {
		if(listModel == null) {
			System.out.println("ERROR: PathListPanel: createListItem: listModel is null");
			return null;
		}
		// Check fields.
		if(viewModel == null) {
			System.out.println("ERROR: PathListPanel: createListItem: viewModel is null");
			return null;
		}
		// Create a new CameraDataModel at the current camera location & orientation.
		CameraDataModel cameraDataModel = new CameraDataModel();
		cameraDataModel.setTension(((CameraListModel)listModel).getTension());
		cameraDataModel.setContinuity(((CameraListModel)listModel).getContinuity());
		cameraDataModel.setBias(((CameraListModel)listModel).getBias());
		cameraDataModel.setTranslation(viewModel.getTranslation());
		cameraDataModel.setRotation(viewModel.getRotation());
		// Reset enableFollow so that the first copy is not too abrupt.
		enableFollow = false;
		return cameraDataModel;
	} // createListItem( )


} // class PathListPanel
