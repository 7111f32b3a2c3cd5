/*
 * Shows a tabbed editor for one volume's filter: a Filter tab with an enable checkbox and a save
 * button, then Red, Green, Blue and Alpha tabs that each hold a PointListPanel. setModel has to be
 * called before the checkbox is toggled, because the checkbox handler writes straight to the
 * stored VolumeProperties. setModel also connects each colour channel's PointListModel to its
 * panel. The save button writes the filtered volume only when a model is set and its filter is
 * enabled.
 */
package vis.view.volumegui;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import vis.util.swing.FileChooserFactory;
import vis.view.base.MainData;
import vis.view.volume.PointListModel;
import vis.view.volume.VolumeProperties;

public class VolumeFilterPanel extends JPanel {

	static final long serialVersionUID = 200503311345L;

	/**
	 * The model being edited. It stays null until setModel runs, and both event handlers read it.
	 */
	VolumeProperties volumeProperties;

	/** Creates new form VolumeFilterPanel */
	public VolumeFilterPanel() {
		initComponents();
	}

	private void initComponents() {//GEN-BEGIN:initComponents
		jTabbedPane = new JTabbedPane();
		propertiesPanel = new JPanel();
		filterCheckBox = new JCheckBox();
		saveVolumeButton = new JButton();
		redPointListPanel = new PointListPanel();
		greenPointListPanel = new PointListPanel();
		bluePointListPanel = new PointListPanel();
		alphaPointListPanel = new PointListPanel();

		setLayout(new BorderLayout());

		propertiesPanel.setLayout(new GridBagLayout());

		filterCheckBox.setText("Enable Filter");
		filterCheckBox.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent evt) {
				filterCheckBoxItemStateChanged(evt);
			}
		});
		// The GridBag cells put the checkbox at row 0 and the save button at row 1, both in column
		// 0, so they stack vertically.
		GridBagConstraints gridBagContraints0 = new GridBagConstraints();
		gridBagContraints0.gridx = 0;
		gridBagContraints0.gridy = 0;
		propertiesPanel.add(filterCheckBox, gridBagContraints0);

		saveVolumeButton.setText("Save Volume...");
		saveVolumeButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				saveVolumeButtonActionPerformed(evt);
			}
		});
		GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.gridy = 1;
		propertiesPanel.add(saveVolumeButton, gridBagConstraints1);

		// The order of adding tabs fixes their indexes: Filter is 0, then Red, Green, Blue and
		// Alpha are 1 to 4.
		jTabbedPane.addTab("Filter", propertiesPanel);
		jTabbedPane.addTab("Red", redPointListPanel);
		jTabbedPane.addTab("Green", greenPointListPanel);
		jTabbedPane.addTab("Blue", bluePointListPanel);
		jTabbedPane.addTab("Alpha", alphaPointListPanel);

		add(jTabbedPane, BorderLayout.CENTER);
	}//GEN-END:initComponents

	/**
	 * Each check prints a message and returns before any chooser opens, so nothing is saved unless
	 * a model is set and its filter is enabled.
	 */
	private void saveVolumeButtonActionPerformed(ActionEvent evt) {
		if (volumeProperties == null) {
			System.out.println("ERROR: volumeProperties is null");
			return;
		}
		if (!volumeProperties.getFilterEnabled()) {
			System.out.println("ERROR: getFilterEnabled is false");
			return;
		}
		// The chooser offers these volume formats. A null filename ends the handler without
		// saving.
		String[] extensionArray = { "hdr", "rawiv", "msh", "volb", "volc",
				"vold", "vols" };
		String filename = FileChooserFactory.saveFileChooser(
				this,
				"Save",
				extensionArray);
		if (filename == null) {
			return;
		}
		volumeProperties.saveFilterVolume(filename);
	}

	private void filterCheckBoxItemStateChanged(ItemEvent event) {
		// SELECTED maps to true and DESELECTED to false, and that value is pushed to the model as
		// it is.
		boolean b = (event.getStateChange() == ItemEvent.SELECTED);
		if (MainData.DEBUG)
			System.out
					.println("DEBUG: VolumeFilterPanel: filterCheckBox: selected = "
							+ b);
		volumeProperties.setFilterEnabled(b);
	}

	/**
	 * This throws on null, then stores the model before the last step. setSelected fires this
	 * panel's item listener when the checkbox state changes, and that listener writes back through
	 * volumeProperties, so the field must already point at the new model.
	 */
	public void setModel(VolumeProperties data) {
		if (data == null)
			throw new IllegalArgumentException("ERROR: volumeProperties is null");
		this.volumeProperties = data;
		PointListModel redModel = data.getRedListModel();
		PointListModel greenModel = data.getGreenListModel();
		PointListModel blueModel = data.getBlueListModel();
		PointListModel alphaModel = data.getAlphaListModel();
		// Each channel's list panel shows its model. Selection index 0 is set on each model only
		// after that model holds its panel's selection model.
		redPointListPanel.setModel(redModel);
		greenPointListPanel.setModel(greenModel);
		bluePointListPanel.setModel(blueModel);
		alphaPointListPanel.setModel(alphaModel);
		redModel.setSelectionModel(redPointListPanel.getSelectionModel());
		greenModel.setSelectionModel(greenPointListPanel.getSelectionModel());
		blueModel.setSelectionModel(bluePointListPanel.getSelectionModel());
		alphaModel.setSelectionModel(alphaPointListPanel.getSelectionModel());
		redModel.setSelectionIndex(0);
		greenModel.setSelectionIndex(0);
		blueModel.setSelectionIndex(0);
		alphaModel.setSelectionIndex(0);
		filterCheckBox.setSelected(data.getFilterEnabled());
	}

	//// Variable Declarations
	private JPanel propertiesPanel;

	private JCheckBox filterCheckBox;

	private PointListPanel redPointListPanel;

	private PointListPanel greenPointListPanel;

	private PointListPanel bluePointListPanel;

	private PointListPanel alphaPointListPanel;

	private JButton saveVolumeButton;

	private JTabbedPane jTabbedPane;
	
}
