/*
 * Lists cameras with a tabbed editor on the right that shows the selected camera. New cameras copy
 * the current view's pose and the list's spline settings. When following is on, selecting a camera
 * moves the view to that camera's pose, except for the one selection right after a camera is
 * created.
 */
package vis.view.camera;

import vis.util.java3d.ViewModel;
import vis.view.base.ListItem;
import vis.view.basegui.ItemListPanel;

public class CameraListPanel extends ItemListPanel {
	static final long serialVersionUID = 200503311250L;

	private CameraTabbedPanel cameraTabbedPanel;

	private ViewModel viewModel;

	private boolean followCamera;

	private boolean enableFollow;

	public CameraListPanel() {
		super();

		initialize();
	}

	protected void initialize() {
		super.initialize();

		// create camera tabbed panel
		cameraTabbedPanel = new CameraTabbedPanel();
		splitPane.setRightComponent(cameraTabbedPanel);

		followCamera = false;
	}

	public void setModel(CameraListModel model) {
		super.setModel(model);

		// The view model comes from the list model; without it createListItem returns null and
		// following does nothing.
		this.viewModel = model.getViewModel();
		if (this.viewModel == null) {
			System.out.println("ERROR: CameraListPanel: setModel: viewModel is null");
		}
	}

	public void setFollowCamera(boolean followCamera) {
		this.followCamera = followCamera;
	}

	public boolean getFollowCamera() {
		return this.followCamera;
	}

	protected void selectListItem(int index) {
		if (listModel == null) {
			System.out.println("ERROR: CameraListPanel: selectListItem: listModel is null");
			return;
		}
		CameraDataModel cameraDataModel = (CameraDataModel) listModel.get(index);

		cameraTabbedPanel.setDataModel(cameraDataModel);

		// enableFollow is false only after createListItem, so that one selection leaves the view
		// where it is before it is set true again.
		if (followCamera && enableFollow) {
			if (viewModel != null) {
				viewModel.set(cameraDataModel.getTranslation(), cameraDataModel.getRotation());
			}
		}
		enableFollow = true;
	}

	protected ListItem createListItem() {
		if (listModel == null) {
			System.out.println("ERROR: CameraListPanel: createListItem: listModel is null");
			return null;
		}

		if (viewModel == null) {
			System.out.println("ERROR: CameraListPanel: createListItem: viewModel is null");
			return null;
		}
		CameraDataModel cameraDataModel = new CameraDataModel();
		cameraDataModel.setTension(((CameraListModel) listModel).getTension());
		cameraDataModel.setContinuity(((CameraListModel) listModel).getContinuity());
		cameraDataModel.setBias(((CameraListModel) listModel).getBias());
		cameraDataModel.setTranslation(viewModel.getTranslation());
		cameraDataModel.setRotation(viewModel.getRotation());

		this.enableFollow = false;
		return cameraDataModel;
	}
}
