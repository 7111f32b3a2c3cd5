/*
 * Shows a path's timing as two editable fields, frames per second and number of seconds, plus a
 * read-only total frame count, laid out in a two-column grid. Pressing Enter in either editable
 * field clamps the value at zero and writes it into the CameraListModel. The handler then reads
 * the model's frame total back into the frames field. Until setListModel is called, both handlers
 * return without doing anything. The CameraDataModel is only stored and returned here.
 */
package vis.view.path;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;

import vis.util.swing.ValueTextField;
import vis.view.camera.CameraDataModel;
import vis.view.camera.CameraListModel;

/**
 * PathFramesPanel displays time information about a Path.
 *
 */

public class PathFramesPanel extends JPanel {
	
	static final long serialVersionUID = 200503311331L;
	// GUI
	private JLabel fpsLabel;
	private ValueTextField fpsTextField;
	private JLabel framesLabel;
	private ValueTextField framesTextField;
	private JSeparator jSeparator1;
	private JLabel secondsLabel;
	private ValueTextField secondsTextField;
	
   // Private Fields
	CameraDataModel cameraDataModel; 
	/**
	 * Stays null until setListModel is called, and each edit handler checks it first.
	 */
	CameraListModel cameraListModel;
	
	
   /**
	 * Creates new PathFramesPanel
	 */
	public PathFramesPanel() {
		super();
		initComponents();
		// Offset and range are set after initComponents because the fields do not exist before it
		// runs.
		fpsTextField.setOffset(1.0f);
		fpsTextField.setRange(0.0f,10000.0f);
		secondsTextField.setOffset(1.0f);
		secondsTextField.setRange(0.0f,10000.0f);
	} // PathFramesPanel( )


	private void initComponents() {//GEN-BEGIN:initComponents
		fpsLabel = new JLabel();
		fpsTextField = new ValueTextField();
		secondsLabel = new JLabel();
		secondsTextField = new ValueTextField();
		jSeparator1 = new JSeparator();
		framesLabel = new JLabel();
		framesTextField = new ValueTextField();

		// Labels go in column 0 and fields in column 1. Rows run fps (0), seconds (1), a separator
		// spanning both columns (2) and frames (3).
		setLayout(new GridBagLayout());

			fpsLabel.setText("Frames per second");
			GridBagConstraints gridBagConstraints23 = new GridBagConstraints();
			gridBagConstraints23.gridx = 0;
			gridBagConstraints23.gridy = 0;
			gridBagConstraints23.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints23.anchor = GridBagConstraints.WEST;
			add(fpsLabel, gridBagConstraints23);
		
			// The placeholder text stays until setListModel writes the model's values.
			fpsTextField.setText("fpsTextField");
			fpsTextField.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					fpsTextFieldActionPerformed(evt);
				}
			});
			
			GridBagConstraints gridBagConstraints22 = new GridBagConstraints();
			gridBagConstraints22.gridx = 1;
			gridBagConstraints22.gridy = 0;
			gridBagConstraints22.fill = GridBagConstraints.HORIZONTAL;
			add(fpsTextField, gridBagConstraints22);
		
			secondsLabel.setText("Number of seconds");
			GridBagConstraints gridBagConstraints21 = new GridBagConstraints();
			gridBagConstraints21.gridx = 0;
			gridBagConstraints21.gridy = 1;
			gridBagConstraints21.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints21.anchor = GridBagConstraints.WEST;
			add(secondsLabel, gridBagConstraints21);
		
			secondsTextField.setText("secondsTextField");
			secondsTextField.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					secondsTextFieldActionPerformed(evt);
				}
			});
			GridBagConstraints gridBagConstraints31 = new GridBagConstraints();
			gridBagConstraints31.gridx = 1;
			gridBagConstraints31.gridy = 1;
			gridBagConstraints31.fill = GridBagConstraints.HORIZONTAL;
			add(secondsTextField, gridBagConstraints31);
		
			GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
			gridBagConstraints1.gridx = 0;
			gridBagConstraints1.gridy = 2;
			gridBagConstraints1.gridwidth = 2;
			gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
			add(jSeparator1, gridBagConstraints1);
			
			framesLabel.setText("Number of frames");
			GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
			gridBagConstraints2.gridx = 0;
			gridBagConstraints2.gridy = 3;
			gridBagConstraints2.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints2.anchor = GridBagConstraints.WEST;
			add(framesLabel, gridBagConstraints2);
			
			// Read-only because the frame count is derived by the model from fps and seconds.
			framesTextField.setEditable(false);
			framesTextField.setText("framesTextField");
			framesTextField.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					framesTextFieldActionPerformed(evt);
				}
			});
			GridBagConstraints gridBagConstraints5 = new GridBagConstraints();
			gridBagConstraints5.gridx = 1;
			gridBagConstraints5.gridy = 3;
			gridBagConstraints5.fill = GridBagConstraints.HORIZONTAL;
			add(framesTextField, gridBagConstraints5);
			
	}//GEN-END:initComponents


	private void fpsTextFieldActionPerformed(ActionEvent evt) {//GEN-FIRST:event_fpsTextFieldActionPerformed
		if(cameraListModel == null)
			return;
		// The source is always fpsTextField, because only that field's listener calls this
		// handler.
		ValueTextField valueTextField = (ValueTextField)evt.getSource();
		try {
			// Set value in range.
			int value = valueTextField.getInt();
			// Only the lower bound is enforced here. For example, an input of -5 becomes 0, and
			// the field is rewritten to show 0.
			if(value < 0) {
				value = 0;
				valueTextField.setValue(value);
			}
			// Set new frames per second.
			cameraListModel.setFramesPerSecond(value);
			// Get resulting frames total.
			value = cameraListModel.getNumFrames();
			// The total is read back from the model rather than computed here, so the display
			// follows the model's own rule.
			framesTextField.setValue(value);
		} catch(Exception e) {
			// Any exception ends the handler quietly and leaves the frames field unchanged. If
			// setFramesPerSecond already succeeded, the model has changed even though the display
			// has not.
			return;
		} // try/catch
	}//GEN-LAST:event_fpsTextFieldActionPerformed


	/**
	 * Mirrors the fps handler, but sets the number of seconds instead.
	 */
	private void secondsTextFieldActionPerformed(ActionEvent evt) {//GEN-FIRST:event_secondsTextFieldActionPerformed
		if(cameraListModel == null)
			return;
		ValueTextField valueTextField = (ValueTextField)evt.getSource();
		try {
			// Set value in range.
			int value = valueTextField.getInt();
			if(value < 0) {
				value = 0;
				valueTextField.setValue(value);
			}
			// Set new num seconds.
			cameraListModel.setNumSeconds(value);
			// Get resulting frames total.
			value = cameraListModel.getNumFrames();
			framesTextField.setValue(value);
		} catch(Exception e) {
			return;
		} // try/catch
	}//GEN-LAST:event_secondsTextFieldActionPerformed


	/**
	 * Does nothing, because the frame count is only ever derived, never entered.
	 */
	private void framesTextFieldActionPerformed(ActionEvent evt) {//GEN-FIRST:event_framesTextFieldActionPerformed
	}//GEN-LAST:event_framesTextFieldActionPerformed


	/**
	 * Sets CameraDataModel.
	 */
	public void setDataModel(CameraDataModel cameraDataModel) {
		// Null is rejected, so the stored data model is non-null once this method has run.
		if(cameraDataModel == null)
			throw new IllegalArgumentException("ERROR: cameraDataModel is null");
		// Save parameters.
		this.cameraDataModel = cameraDataModel;
	} // setDataModel( )


	/**
	 * Gets CameraDataModel.
	 */
	public CameraDataModel getDataModel() {
		return cameraDataModel;
	} // getDataModel( )


	/**
	 * Sets CameraListModel.
	 */
	public void setListModel(CameraListModel cameraListModel) {
		// Null is rejected before any field changes. After that, all three fields are filled from
		// the model so the display starts in sync with it.
		if(cameraListModel == null)
			throw new IllegalArgumentException("ERROR: cameraListModel is null");
		// Save parameters.
		this.cameraListModel = cameraListModel;
		// Set GUIs.
		fpsTextField.setValue(cameraListModel.getFramesPerSecond());
		secondsTextField.setValue(cameraListModel.getNumSeconds());
		// Taken from the model's own total, not recomputed from the two values above.
		framesTextField.setValue(cameraListModel.getNumFrames());
	} // setListModel( )


	/**
	 * Gets CameraListModel.
	 */
	public CameraListModel getListModel() {
		return cameraListModel;
	} // getListModel( )


} // class PathFramesPanel
