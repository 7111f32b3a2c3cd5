/*
 * Swing panel for editing the four transfer-function curves (red, green, blue, alpha) of a
 * VolumeProperties object, with Apply, Reset, Open and Save buttons and a compute-intensity check
 * box. setModel must be called to bind a volume: it gives each channel panel its destination index
 * 0 to 3 and that channel's PointListModel. Until then each button handler prints an error and
 * returns, and Open and Save also show a dialog. Apply copies the panels' points into the volume's
 * list models and enables filter type 1. Reset reinitializes those models and their source indices
 * and then rebinds through setModel; Open reads a filter file into the volume and rebinds the four
 * point models.
 */
package vis.view.volumegui;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.io.FileNotFoundException;

import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import vis.util.swing.FileChooserFactory;
import vis.view.base.MainData;
import vis.view.volume.PointListModel;
import vis.view.volume.VolumeProperties;
import vis.view.volumeio.VolumeFile;

/**
 * RgbaFilterPanel consists of four filter panels (red, green, blue, alpha),
 * four buttons and a compute intensity check box.
 */
public class RgbaFilterPanel extends JPanel
{
	static final long serialVersionUID = 200503311344L;
	
    /**
     * One curve panel per channel, stacked top to bottom in red, green, blue, alpha order; alpha
     * is drawn in black.
     */
    private vis.view.filter.SplitTransferFunctionPanel redPointListPanel;
    private vis.view.filter.SplitTransferFunctionPanel greenPointListPanel;
    private vis.view.filter.SplitTransferFunctionPanel bluePointListPanel;
    private vis.view.filter.SplitTransferFunctionPanel alphaPointListPanel;
    private javax.swing.JButton applyButton;
    private javax.swing.JButton resetButton;
    private javax.swing.JButton openButton;
    private javax.swing.JButton saveButton;
    private javax.swing.JPanel buttonPanel;
		/**
		 * Null until setModel; every handler checks it before use.
		 */
		private VolumeProperties volumeProperties;
    
		private JCheckBox intensityCheckBox;
    
    /** Creates a new RgbaFilterPanel */
    public RgbaFilterPanel()
    {
			//auto-generate source code
			initComponents();
    }
    
    private void initComponents()
    {
			// The panels start with no model; destination indices, volume and point models arrive
			// only in setModel.
			redPointListPanel = new vis.view.filter.SplitTransferFunctionPanel();
			greenPointListPanel = new vis.view.filter.SplitTransferFunctionPanel();
			bluePointListPanel = new vis.view.filter.SplitTransferFunctionPanel();
			alphaPointListPanel = new vis.view.filter.SplitTransferFunctionPanel();
      redPointListPanel.setLineColor(java.awt.Color.red);
      greenPointListPanel.setLineColor(java.awt.Color.green);
      bluePointListPanel.setLineColor(java.awt.Color.blue);
      alphaPointListPanel.setLineColor(java.awt.Color.black);
			intensityCheckBox = new javax.swing.JCheckBox();
      intensityCheckBox.setText("Compute Intensity");
      // The listener is attached here, so the setSelected call at the end of setModel can also
      // reach the handler.
      intensityCheckBox.addItemListener(new java.awt.event.ItemListener() {
				public void itemStateChanged(java.awt.event.ItemEvent evt) {
					intensityCheckBoxItemStateChanged(evt);
				}
      });
		
			applyButton = new javax.swing.JButton();
			applyButton.setText("Apply");
			applyButton.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent evt) {
					applyButtonActionPerformed(evt);
				}
			});
			
			resetButton = new javax.swing.JButton();
			resetButton.setText("Reset");
			resetButton.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent evt) {
					resetButtonActionPerformed(evt);
				}
			});
			
			openButton = new javax.swing.JButton();
			openButton.setText("Open...");
			openButton.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent evt) {
					openButtonActionPerformed(evt);
				}
			});
			
			saveButton = new javax.swing.JButton();
			saveButton.setText("Save...");
			saveButton.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent evt) {
					saveButtonActionPerformed(evt);
				}
			});
			
			////
			////four split transfer function panels container
			////
			JPanel splitPropertiesPanel = new JPanel();
			// GridLayout(4, 1) gives each channel panel an equal share of the height.
			splitPropertiesPanel.setLayout(new GridLayout(4, 1));
			splitPropertiesPanel.add(redPointListPanel);
			splitPropertiesPanel.add(greenPointListPanel);
			splitPropertiesPanel.add(bluePointListPanel);
			splitPropertiesPanel.add(alphaPointListPanel);
			
			////
			////buttons panel
			////
			JPanel buttonPanel = new JPanel();
			buttonPanel.add(applyButton);
			buttonPanel.add(resetButton);
			buttonPanel.add(openButton);
			buttonPanel.add(saveButton);
			buttonPanel.add(intensityCheckBox);

 			////
			//// our layout
			////
			this.setLayout(new BorderLayout());
			// The curves take all remaining space, and the buttons stay in a strip along the
			// bottom.
			this.add(splitPropertiesPanel, BorderLayout.CENTER);
			this.add(buttonPanel, BorderLayout.SOUTH);
    }
    
	/**
	 * Apply the new color map to the current volume.
	 */
  private void applyButtonActionPerformed(ActionEvent evt)
  {
		if (volumeProperties == null)
		{
			System.out.println("ERROR: RgbaFilterPanel: applyButtonActionPerformed: volumeProperties is null");
			return;
		}
    
		//turn on
    volumeProperties.setFilterEnabled(true);
		
		//custom filter type
		volumeProperties.setFilterType(1);
    
    //update the volumeProperties models from the splitTransferFunctionPanel models
    volumeProperties.getRedListModel().set(redPointListPanel.getPoints());
    // Curve edits reach the volume only through this copy, so edits that were never applied are
    // discarded when Reset or Open rebinds the panels.
    volumeProperties.getGreenListModel().set(greenPointListPanel.getPoints());
    volumeProperties.getBlueListModel().set(bluePointListPanel.getPoints());
    volumeProperties.getAlphaListModel().set(alphaPointListPanel.getPoints());
  }
  
	protected void resetButtonActionPerformed(ActionEvent evt)
  {
		if (volumeProperties == null)
		{
			System.out.println("ERROR: RgbaFilterPanel: resetButtonActionPerformed: volumeProperties is null");
			return;
		}
    
    //reset points
    PointListModel redPointListModel = volumeProperties.getRedListModel();
    redPointListModel.initialize();
    // Rebuilt after initialize so the color table matches the reset points rather than the old
    // ones.
    redPointListModel.buildColorTable();
    
    PointListModel greenPointListModel = volumeProperties.getGreenListModel();
    greenPointListModel.initialize();
    greenPointListModel.buildColorTable();
    
    PointListModel bluePointListModel = volumeProperties.getBlueListModel();
    bluePointListModel.initialize();
    bluePointListModel.buildColorTable();
    
    PointListModel alphaPointListModel = volumeProperties.getAlphaListModel();
    alphaPointListModel.initialize();
    alphaPointListModel.buildColorTable();
		
		//reset source indices
		VolumeFile volFile = volumeProperties.getVolumeFile();
		
		// A one-field volume maps all four channels to field 0; a four-field volume maps channel i
		// to field i (red 0, green 1, blue 2, alpha 3); any other field count leaves whatever
		// indices initialize set.
		if (volFile.getNumFields() == 1)
		{
      redPointListModel.setSourceIndex(0);
      greenPointListModel.setSourceIndex(0);
      bluePointListModel.setSourceIndex(0);
      alphaPointListModel.setSourceIndex(0);		
		}
		else if (volFile.getNumFields() == 4)
		{
      redPointListModel.setSourceIndex(0);
      greenPointListModel.setSourceIndex(1);
      bluePointListModel.setSourceIndex(2);
      alphaPointListModel.setSourceIndex(3);		
		}
    
		//put the panels in sync with the reset point list models
    setModel(volumeProperties);
  }
  
 	protected void openButtonActionPerformed(ActionEvent evt)
  {
		if (volumeProperties == null)
		{
			System.out.println("ERROR: RgbaFilterPanel: openButtonActionPerformed: volumeProperties is null");
			// The user also gets a dialog here, since the console message alone would go unseen.
			JOptionPane.showMessageDialog(this,
				"Cannot open an RGBA filter file. " +
				"Must load a volume file first.");
			return;
		}
		
		//select file to open.
		String[] colorExtensions = {"rgb"};
		// Offers only files with the "rgb" extension; a null result means the user cancelled.
		String volumeFileName =
			FileChooserFactory.openFileChooser(this, "Open RGBA Filter File", colorExtensions);
		
		//open canceled by user, quit
		if (volumeFileName == null) {return;}
    
    //open file
    try
    {
      // Only FileNotFoundException is caught; in that case the panels keep their current curves.
      volumeProperties.readFilterFile(volumeFileName);
    }
    catch (FileNotFoundException e)
    {
      System.out.println("ERROR: RgbaFilterPanel: openButtonActionPerformed:\n" + e);
      return;
    }
    
    //get points from new volume
    PointListModel redPointListModel = volumeProperties.getRedListModel();
    PointListModel greenPointListModel = volumeProperties.getGreenListModel();
    PointListModel bluePointListModel = volumeProperties.getBlueListModel();
    PointListModel alphaPointListModel = volumeProperties.getAlphaListModel();
    
    //update display
    redPointListPanel.setModel(redPointListModel);
    // Only the point models are rebound here; destination indices, the panels' volume and the
    // intensity check box keep the values from the last setModel.
    greenPointListPanel.setModel(greenPointListModel);
    bluePointListPanel.setModel(bluePointListModel);
    alphaPointListPanel.setModel(alphaPointListModel);
  }
  
 	protected void saveButtonActionPerformed(ActionEvent evt)
  {
		if (volumeProperties == null)
		{
			System.out.println("ERROR: RgbaFilterPanel: saveButtonActionPerformed: volumeProperties is null");
			JOptionPane.showMessageDialog(this,
				"Cannot save a RGBA filter file. " +
				"Must load a volume file first.");
			return;
		}
		
		//select file to save.
		String[] colorExtensions = {"rgb"};
		// A null name means the user cancelled, and nothing is written.
		String volumeFileName =
			FileChooserFactory.saveFileChooser(this, "Save", colorExtensions);
		
		//save canceled by user, quit
		if (volumeFileName == null) {return;}
    
    //write filter file
		volumeProperties.writeFilterFile(volumeFileName);
	}
  
	private void intensityCheckBoxItemStateChanged(ItemEvent event)
  {
    // Any state change other than SELECTED, that is deselection, turns intensity computation off.
    boolean selected = (event.getStateChange() == ItemEvent.SELECTED);
    
		if (MainData.DEBUG) System.out.println("DEBUG: ColorMapPanel: intensityCheckBox: selected = " + selected);
    
		// With no volume bound, toggling only changes the box, and the next setModel overwrites it
		// from the volume.
		if (volumeProperties == null) {return;}
		
		//update volumeProperties
		volumeProperties.setComputeIntensity(selected);
  }


	public void setModel(VolumeProperties volProps)
	{
		//volumeProperties must not be null
		if (volProps == null)
		{
			// A null argument throws here, while the button handlers print and return.
			throw new IllegalArgumentException(
			"ERROR: RgbaFilterPanel: resetButtonActionPerformed: volumeProperties is null");
		}
		
		// Stored before the check box is set at the end, because that can fire the item handler,
		// which writes to this object.
		this.volumeProperties = volProps;

		//must do this in each panel because
		//we don't know when setModel() will be called
		redPointListPanel.setDestIndex(0);
		// Destination indices 0 to 3 follow the red, green, blue, alpha order of the list-model
		// getters below.
		greenPointListPanel.setDestIndex(1);
		bluePointListPanel.setDestIndex(2);
		alphaPointListPanel.setDestIndex(3);
		// All four panels share the one VolumeProperties object.
		redPointListPanel.setVolumeProperties(volProps);
		greenPointListPanel.setVolumeProperties(volProps);
		bluePointListPanel.setVolumeProperties(volProps);
		alphaPointListPanel.setVolumeProperties(volProps);
		
		//need current volume's point list models
		PointListModel redPointListModel = volProps.getRedListModel();
		PointListModel greenPointListModel = volProps.getGreenListModel();
		PointListModel bluePointListModel = volProps.getBlueListModel();
		PointListModel alphaPointListModel = volProps.getAlphaListModel();
		
		//set the panels to the lists
		redPointListPanel.setModel(redPointListModel);
		// Each panel now edits the volume's own list model for its channel.
		greenPointListPanel.setModel(greenPointListModel);
		bluePointListPanel.setModel(bluePointListModel);
		alphaPointListPanel.setModel(alphaPointListModel);
	
		// setSelected fires an item event only when the state changes, and the handler then writes
		// back the same value it just read.
		intensityCheckBox.setSelected(volProps.getComputeIntensity());
	}
}

//end of file
