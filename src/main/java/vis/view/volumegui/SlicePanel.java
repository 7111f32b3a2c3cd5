/*
 * Swing panel that shows and edits the slice settings of an attached VolumeProperties model:
 * visibility of the X, Y and Z cut planes, their positions, and whether the volume itself is
 * shown. Each control's listener forwards to a private handler, and that handler writes the new
 * value into the model. Until setModel stores a model, every handler returns early, so controls
 * can be moved but nothing is recorded. setModel then copies the model's state into the check
 * boxes and text fields. A slider change is also echoed into its text field, while a text entry
 * updates only the model.
 */
package vis.view.volumegui;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import vis.util.swing.ValueSlider;
import vis.util.swing.ValueTextField;
import vis.view.base.MainData;
import vis.view.volume.VolumeProperties;

//#############################################################################################
/** 
*  Panel containing GUI controls for slices.<br><br>
* 
*  Volume Viewer 2
*/
//#############################################################################################

public class SlicePanel extends JPanel
{
	
//=============================================================================================
// DATA
//=============================================================================================

	static final long serialVersionUID = 200506071500L;

	/**
	 * The three slice check boxes drive the X, Y and Z cut-plane visibility flags of the model,
	 * and each starts selected.
	 */
	private JCheckBox sliceXCheckBox;
	private JCheckBox sliceYCheckBox;
	private JCheckBox sliceZCheckBox;
	private JLabel sliceLabel;
	/**
	 * Text fields and sliders are paired per axis, with X in grid column 1, Y in column 2 and Z in
	 * column 3, under the matching check box.
	 */
	private ValueTextField xTransTextField;
	private ValueTextField yTransTextField;
	private ValueTextField zTransTextField;
	private ValueSlider xTransSlider;
	private ValueSlider yTransSlider;
	private ValueSlider zTransSlider;
	/**
	 * Holds a single blank so that row 3 stays empty between the sliders and the Show Volume box.
	 */
	private JLabel spaceLabel;
	private JCheckBox showVolumeCheckBox;

	// computer graphics components
	VolumeProperties volumeProperties;

//=============================================================================================
// CONSTRUCTORS
//=============================================================================================

	public SlicePanel ()
	{
		// The components must be created first: every control field is null until initComponents
		// assigns it, and the slider calls below would fail without them.
		initComponents ();

		// Each slider gets the same three values, -0.5, 0.5 and 0.0. The change listeners are
		// already registered at this point but no model is attached. Any change event fired here
		// stops at the handler's null check, so neither the model nor the text field changes.
		xTransSlider.set (-0.5f, 0.5f, 0.0f);
		yTransSlider.set (-0.5f, 0.5f, 0.0f);
		zTransSlider.set (-0.5f, 0.5f, 0.0f);
	}

	//-----------------------------------------------
	// INIT COMPONENTS
	//-----------------------------------------------

	private void initComponents ()
	{
		sliceXCheckBox = new JCheckBox ();
		sliceYCheckBox = new JCheckBox ();
		sliceZCheckBox = new JCheckBox ();
		sliceLabel = new JLabel ();
		xTransTextField = new ValueTextField ();
		yTransTextField = new ValueTextField ();
		zTransTextField = new ValueTextField ();
		xTransSlider = new ValueSlider ();
		yTransSlider = new ValueSlider ();
		zTransSlider = new ValueSlider ();
		spaceLabel = new JLabel ();
		showVolumeCheckBox = new JCheckBox ();

		// Grid layout: row 0 has the X, Y and Z boxes in columns 1 to 3. Row 1 has the Slice label
		// in column 0 and the three text fields. Row 2 has the sliders, row 3 the spacer, and row
		// 4 the Show Volume box in column 1.
		setLayout (new GridBagLayout ());
		GridBagConstraints gridBagConstraints;

		//---------------------------------------

		sliceXCheckBox.setSelected (true);
		sliceXCheckBox.setText ("X");
		// The box is selected before this listener is attached, so that initial state never
		// reaches the handler. Only later changes reach it, including those made by setModel.
		sliceXCheckBox.addItemListener (new ItemListener ()
		                                {
			public void itemStateChanged (ItemEvent evt)
			{
				// The anonymous listener only forwards the event, which keeps the handler logic
				// out of the layout code.
				sliceXCheckBoxItemStateChanged (evt);
			}
		});
		// A fresh constraints object for each component stops fill and anchor values from carrying
		// over from the previous add call.
		gridBagConstraints = new GridBagConstraints ();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 0;
		add (sliceXCheckBox, gridBagConstraints);

		//---------------------------------------

		sliceYCheckBox.setSelected (true);
		sliceYCheckBox.setText ("Y");
		sliceYCheckBox.addItemListener (new ItemListener ()
		                                {
			public void itemStateChanged (ItemEvent evt)
			{
				sliceYCheckBoxItemStateChanged (evt);
			}
		});
		gridBagConstraints = new GridBagConstraints ();
		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 0;
		add (sliceYCheckBox, gridBagConstraints);

		//---------------------------------------

		sliceZCheckBox.setSelected (true);
		sliceZCheckBox.setText ("Z");
		sliceZCheckBox.addItemListener (new ItemListener ()
		                                {
			public void itemStateChanged (ItemEvent evt)
			{
				sliceZCheckBoxItemStateChanged (evt);
			}
		});
		gridBagConstraints = new GridBagConstraints ();
		gridBagConstraints.gridx = 3;
		gridBagConstraints.gridy = 0;
		add (sliceZCheckBox, gridBagConstraints);

		//---------------------------------------

		sliceLabel.setText ("Slice");
		gridBagConstraints = new GridBagConstraints ();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		// HORIZONTAL fill and a WEST anchor make the label span column 0 and sit at its left edge.
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		add (sliceLabel, gridBagConstraints);

		//---------------------------------------

		xTransTextField.addActionListener (new ActionListener ()
		                                   {
			public void actionPerformed (ActionEvent evt)
			{
				xTransTextFieldActionPerformed (evt);
			}
		});
		gridBagConstraints = new GridBagConstraints ();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		add (xTransTextField, gridBagConstraints);

		//---------------------------------------

		yTransTextField.addActionListener (new ActionListener ()
		                                   {
			public void actionPerformed (ActionEvent evt)
			{
				yTransTextFieldActionPerformed (evt);
			}
		});
		gridBagConstraints = new GridBagConstraints ();
		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		add (yTransTextField, gridBagConstraints);

		//---------------------------------------

		zTransTextField.addActionListener (new ActionListener ()
		                                   {
			public void actionPerformed (ActionEvent evt)
			{
				zTransTextFieldActionPerformed (evt);
			}
		});
		gridBagConstraints = new GridBagConstraints ();
		gridBagConstraints.gridx = 3;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		add (zTransTextField, gridBagConstraints);

		//---------------------------------------

		xTransSlider.setBorder (null);
		xTransSlider.addChangeListener (new ChangeListener ()
		                                {
			public void stateChanged (ChangeEvent evt)
			{
				xTransSliderStateChanged (evt);
			}
		});
		gridBagConstraints = new GridBagConstraints ();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		add (xTransSlider, gridBagConstraints);

		//---------------------------------------

		yTransSlider.setBorder (null);
		yTransSlider.addChangeListener (new ChangeListener ()
		                                {
			public void stateChanged (ChangeEvent evt)
			{
				yTransSliderStateChanged (evt);
			}
		});
		gridBagConstraints = new GridBagConstraints ();
		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		add (yTransSlider, gridBagConstraints);

		//---------------------------------------

		zTransSlider.setBorder (null);
		zTransSlider.addChangeListener (new ChangeListener ()
		                                {
			public void stateChanged (ChangeEvent evt)
			{
				zTransSliderStateChanged (evt);
			}
		});
		gridBagConstraints = new GridBagConstraints ();
		gridBagConstraints.gridx = 3;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		add (zTransSlider, gridBagConstraints);

		//---------------------------------------

		spaceLabel.setText (" ");
		gridBagConstraints = new GridBagConstraints ();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 3;
		add (spaceLabel, gridBagConstraints);

		//---------------------------------------

		showVolumeCheckBox.setSelected (true);
		showVolumeCheckBox.setText ("Show Volume");
		showVolumeCheckBox.addItemListener (new ItemListener ()
		                                    {
			public void itemStateChanged (ItemEvent evt)
			{
				showVolumeCheckBoxItemStateChanged (evt);
			}
		});
		gridBagConstraints = new GridBagConstraints ();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 4;
		add (showVolumeCheckBox, gridBagConstraints);

	} // end initComponents ()

//=============================================================================================
// ACTION LISTENER callback methods
//=============================================================================================

	private void showVolumeCheckBoxItemStateChanged (ItemEvent evt)
	{
		// The event reports SELECTED or DESELECTED, and comparing against SELECTED turns that into
		// the boolean stored in the model.
		boolean selected = (evt.getStateChange () == ItemEvent.SELECTED);
		if (MainData.DEBUG)
			System.out.println ("DEBUG: SlicePanel: showVolumeCheckBoxItemStateChanged: selected = " + selected);

		// The check box handlers print an error and return when no model is attached, whereas the
		// slider and text field handlers return silently.
		if (volumeProperties == null)
		{
			System.out.println ("ERROR: VolumePropertiesPanel: showVolumeCheckBoxItemStateChanged: volumeProperties is null");
			return;
		}

		volumeProperties.setShowVolume (selected);

	} // end showVolumeCheckBoxItemStateChanged ()

	/**
	 * Same pattern as the Show Volume handler, but it writes the Z cut-plane visibility flag. The
	 * Y and X handlers below differ only in the axis they set.
	 */
	private void sliceZCheckBoxItemStateChanged (ItemEvent evt)
	{
		boolean selected = (evt.getStateChange () == ItemEvent.SELECTED);
		if (MainData.DEBUG)
			System.out.println ("DEBUG: SlicePanel: sliceZCheckBoxItemStateChanged: selected = " + selected);

		if (volumeProperties == null)
		{
			System.out.println ("ERROR: VolumePropertiesPanel: sliceZCheckBoxItemStateChanged: volumeProperties is null");
			return;
		}

		volumeProperties.setShowCutPlaneZ (selected);

	} // end sliceZCheckBoxItemStateChanged ()

	private void sliceYCheckBoxItemStateChanged (ItemEvent evt)
	{
		boolean selected = (evt.getStateChange () == ItemEvent.SELECTED);
		if (MainData.DEBUG)
			System.out.println ("DEBUG: SlicePanel: sliceYCheckBoxItemStateChanged: selected = " + selected);

		if (volumeProperties == null)
		{
			System.out.println ("ERROR: VolumePropertiesPanel: sliceYCheckBoxItemStateChanged: volumeProperties is null");
			return;
		}

		volumeProperties.setShowCutPlaneY (selected);

	} // end sliceYCheckBoxItemStateChanged ()

	private void sliceXCheckBoxItemStateChanged (ItemEvent evt)
	{
		boolean selected = (evt.getStateChange () == ItemEvent.SELECTED);
		if (MainData.DEBUG)
			System.out.println ("DEBUG: SlicePanel: sliceXCheckBoxItemStateChanged: selected = " + selected);

		if (volumeProperties == null)
		{
			System.out.println ("ERROR: VolumePropertiesPanel: sliceXCheckBoxItemStateChanged: volumeProperties is null");
			return;
		}

		volumeProperties.setShowCutPlaneX (selected);

	} // end sliceXCheckBoxItemStateChanged ()

	/**
	 * Reads the float from the slider that fired the event and stores it as the X cut-plane
	 * position. It then echoes the value into the X text field so both controls show the same
	 * number; for example, a slider value of 0.25 leads to setCutPlaneX(0.25) and a text field
	 * showing 0.25.
	 */
	private void xTransSliderStateChanged (ChangeEvent evt)
	{
		// Without a model nothing is written, so the text field is not updated either.
		if (volumeProperties == null) return;

		ValueSlider vs = (ValueSlider) evt.getSource ();
		float value = vs.getFloat ();

		// The model is written before the text field, so the model holds the new position even if
		// updating the field fails.
		volumeProperties.setCutPlaneX (value);
		xTransTextField.setValue (value);

	} // end xTransSliderStateChanged ()

	/**
	 * Same as the X slider handler, but it writes the Y cut-plane position and mirrors the value
	 * into the Y text field.
	 */
	private void yTransSliderStateChanged (ChangeEvent evt)
	{
		if (volumeProperties == null) return;

		ValueSlider vs = (ValueSlider) evt.getSource ();
		float value = vs.getFloat ();

		volumeProperties.setCutPlaneY (value);
		yTransTextField.setValue (value);

	} // end yTransSliderStateChanged ()

	/**
	 * Same as the X slider handler, but it writes the Z cut-plane position and mirrors the value
	 * into the Z text field.
	 */
	private void zTransSliderStateChanged (ChangeEvent evt)
	{
		if (volumeProperties == null) return;

		ValueSlider vs = (ValueSlider) evt.getSource ();
		float value = vs.getFloat ();

		volumeProperties.setCutPlaneZ (value);
		zTransTextField.setValue (value);

	} // end zTransSliderStateChanged ()

	/**
	 * Parses the X text field's entry with getFloat and stores it as the X cut-plane position. The
	 * slider is not moved, so the slider and the field can show different values until the slider
	 * changes again.
	 */
	private void xTransTextFieldActionPerformed (ActionEvent evt)
	{
		if (volumeProperties == null) return;

		ValueTextField vtf = (ValueTextField) evt.getSource ();
		// Any exception from parsing or from the model setter is printed and swallowed, and the
		// model keeps its previous X position.
		try
		{
			float value = vtf.getFloat ();
			volumeProperties.setCutPlaneX (value);
		}
		catch (Exception ex)
		{
			System.out.println ("ERROR: SlicePanel: xTransTextFieldActionPerformed:\n" + ex);
		}

	} // xTransTextFieldActionPerformed ()

	/**
	 * Same as the X text field handler, but it parses the Y field and sets the Y cut-plane
	 * position.
	 */
	private void yTransTextFieldActionPerformed (ActionEvent evt)
	{
		if (volumeProperties == null) return;

		ValueTextField vtf = (ValueTextField) evt.getSource ();
		try
		{
			float value = vtf.getFloat ();
			volumeProperties.setCutPlaneY (value);
		}
		catch (Exception ex)
		{
			System.out.println ("ERROR: SlicePanel: yTransTextFieldActionPerformed:\n" + ex);
		}

	} // yTransTextFieldActionPerformed ()

	/**
	 * Same as the X text field handler, but it parses the Z field and sets the Z cut-plane
	 * position.
	 */
	private void zTransTextFieldActionPerformed (ActionEvent evt)
	{
		if (volumeProperties == null) return;

		ValueTextField vtf = (ValueTextField) evt.getSource ();
		try
		{
			float value = vtf.getFloat ();
			volumeProperties.setCutPlaneZ (value);
		}
		catch (Exception ex)
		{
			System.out.println ("ERROR: SlicePanel: zTransTextFieldActionPerformed:\n" + ex);
		}

	} // end zTransTextFieldActionPerformed ()

//=============================================================================================
// OTHER METHODS
//=============================================================================================

	public void setModel (VolumeProperties volumeProperties)
	{
		// The model is stored before the check boxes are set. setSelected fires an item event only
		// when a box's state changes, and the handler then writes that same value back into this
		// model instead of stopping at its null check. A null argument is stored and then causes a
		// NullPointerException at the first getter call.
		this.volumeProperties = volumeProperties;

		// If the model already matches a box's current state, no item event fires and the model is
		// left untouched.
		showVolumeCheckBox.setSelected (volumeProperties.getShowVolume ());

		sliceXCheckBox.setSelected (volumeProperties.getShowCutPlaneX ());
		sliceYCheckBox.setSelected (volumeProperties.getShowCutPlaneY ());
		sliceZCheckBox.setSelected (volumeProperties.getShowCutPlaneZ ());

		//---------------------------------------

		float cutPlaneX = volumeProperties.getCutPlaneX ();
		// The three cut-plane positions are read before any of them is written to a field, and
		// they go into the text fields only; the sliders are not changed by this method.
		float cutPlaneY = volumeProperties.getCutPlaneY ();
		float cutPlaneZ = volumeProperties.getCutPlaneZ ();

		xTransTextField.setValue (cutPlaneX);
		yTransTextField.setValue (cutPlaneY);
		zTransTextField.setValue (cutPlaneZ);

	} // end setModel ()

} // end class SlicePanel

//#############################################################################################
