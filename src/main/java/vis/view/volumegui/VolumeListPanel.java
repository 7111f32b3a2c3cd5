package vis.view.volumegui;

import java.awt.event.ActionEvent;
import java.io.FileNotFoundException;

import vis.util.swing.FileChooserFactory;
import vis.view.base.ItemListModel;
import vis.view.base.ListItem;
import vis.view.base.MainData;
import vis.view.basegui.ItemListPanel;
import vis.view.volume.VolumeListModel;
import vis.view.volume.VolumeProperties;

/** An ItemListPanel to manage volume objects. */
public class VolumeListPanel extends ItemListPanel {

	static final long serialVersionUID = 200503311344L;

	// VARIABLE DECLARATION
	private VolumeTabbedPanel volumeTabbedPanel;

	// The most previous selected volume is stored. (Based on time series volumes) 
	private VolumeProperties previousSelectedVolume = null;
	
	/** Creates new form VolumeListPanel */
	public VolumeListPanel() {
		// Builds the inherited split pane first, then puts the volume tabs on its right side.
		initialize();
	}

	/** Utility method to initialize the object. */
	protected void initialize() {
		super.initialize();
		volumeTabbedPanel = new VolumeTabbedPanel();
		splitPane.setRightComponent(volumeTabbedPanel);
	}

	/** Utility method to select a list item.
	 * @param index the index of the item
	 */
	protected void selectListItem(int index) {
		if (listModel == null) {
			System.out
					.println("ERROR: VolumeListPanel: selectListItem: listModel is null");
			return;
		}
		VolumeProperties volumeProperties = (VolumeProperties) listModel
				.get(index);
		listModel.setSelectedIndex(index);
		volumeTabbedPanel.setModel(volumeProperties);
		if (((VolumeListModel) listModel).isTimeSeries()) {
			if (previousSelectedVolume != null) {
				previousSelectedVolume.setShowTexture3D(false);
			}
			volumeProperties.setShowTexture3D(true);
		}
		previousSelectedVolume = volumeProperties;
	}

	/** Utility method to create a list item.
	 * @return a ListItem object
	 */
	protected ListItem createListItem() {
		String[] extensionArray = { "hdr", "rawiv", "msh", "volb", "volc",
				"vold", "vols" };
		String filename = FileChooserFactory.openFileChooser(this,
				"Open",
				extensionArray);
		// A cancelled chooser, or a file that cannot be opened, yields null, and no item is added.
		if (filename == null)
			return null;
		VolumeProperties volumeProperties = null;
		try {
			volumeProperties = new VolumeProperties(filename);
		} catch (FileNotFoundException e) {
			System.out.println("ERROR: VolumeListPanel: createListItem: " + e);
			return null;
		}
		return volumeProperties;
	}

	/** Utility method to handle removing a list item. */
	protected void removeButtonActionPerformed(java.awt.event.ActionEvent evt) {
		if (listModel == null) {
			System.out
					.println("ERROR: VolumeListPanel: removeButtonActionPerformed: listModel is null");
			return;
		}
		int index = list.getSelectedIndex();
		if (MainData.DEBUG)
			System.out
					.println("DEBUG: VolumeListPanel: removeButtonActionPerformed: index = "
							+ index);
		// -1 means nothing is selected.
		if (index == -1)
			return;
		VolumeProperties volumeProperties = (VolumeProperties) listModel
				.getElementAt(index);
		try {
			volumeProperties.finalize();
		} catch (Throwable e) {
			System.out
					.println("ERROR: VolumeListPanel: removeButtonActionPerformed: "
							+ e);
		}
		super.removeButtonActionPerformed(evt);
	}

	/**
	 * Rejects null. The same model is cast to VolumeListModel for the tabbed panel, so only a
	 * VolumeListModel is accepted here.
	 */
	public void setModel(ItemListModel listModel) {
		if (listModel == null)
			throw new IllegalArgumentException(
					"ERROR: ERROR: VolumeListPanel: setModel: listModel is null");
		super.setModel(listModel);
		volumeTabbedPanel.setVolumeListModel((VolumeListModel) listModel);
	}

}
