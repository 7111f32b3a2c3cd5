/*
 * Builds a form that edits a ControlModel: a ValueTextField for the float, a check box for the
 * boolean, and OK, Apply, Cancel and Defaults buttons. A check-box change goes to the model at
 * once through its item listener, and pressing Enter in the value field also commits the value.
 * Otherwise the typed value reaches the model only through saveFields, on OK or Apply. loadFields
 * copies the model back into the widgets; it runs at construction, after Defaults resets the
 * model, and whenever the frame is shown. The listeners route events by component name, so the
 * names given at creation must match the strings they compare.
 */
package vis.util.swing;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class ControlPanel extends JPanel implements SwingConstants
{
static final long serialVersionUID = 200503311322L;

private boolean DEBUG = false;

/**
 * Used as the parent of the message dialogs and as the window that OK and Cancel hide.
 */
private ControlFrame frame;

private ControlModel model;

private ValueTextField sampleField;
private JCheckBox sampleCheckBox;

//  Layout variables
protected GridBagLayout gbLayout;
protected GridBagConstraints gbConstraints;

public ControlPanel(
	)
{
}

public ControlPanel(
	ControlFrame f,
	ControlModel m )
{
	frame = f;
	model = m;

	// The widgets have to exist before loadFields writes the model's values into them.
	initialize( );

	loadFields( );
}

private void initialize(
	)
{
	// Initialize UI elements

	sampleField = createValueTextField( "sampleField", 0.0f );
	// The field starts at 0.0 and gets the model's value from loadFields, while the check box
	// takes its state from the model directly.
	sampleCheckBox = createCheckBox( "sampleCheckBox", " Check Me", model.getSampleState( ) );

	JButton btnOK = new JButton( "OK" );
	btnOK.addActionListener( new OkButtonActionListener( ) );

	JButton btnApply = new JButton( "Apply" );
	btnApply.addActionListener( new ApplyButtonActionListener( ) );

	JButton btnCancel = new JButton( "Cancel" );
	btnCancel.addActionListener( new CancelButtonActionListener( ) );

	JButton btnDefaults = new JButton( "Defaults" );
	btnDefaults.addActionListener( new DefaultsButtonActionListener( ) );

	//  Create resize block
	JLabel large = new JLabel( );
	large.setPreferredSize( new Dimension( 100, 1 ) );

	//  Assign layout manager
	gbLayout = new GridBagLayout( );
	setLayout( gbLayout );

	//  Initialize constraints
	gbConstraints = new GridBagConstraints( );
	gbConstraints.fill = GridBagConstraints.HORIZONTAL;
	gbConstraints.weightx = 1.0;
	// Every component gets HORIZONTAL fill, equal horizontal weight and 4-pixel top and left
	// insets.
	gbConstraints.insets = new Insets( 4, 4, 0, 0 );

	// Row 0 holds the label and a field spanning columns 1 to 3, row 1 the check box across two
	// columns, row 2 a full-width separator, and row 3 one button per column.
	int i = 0;

	addComponent( new JLabel( " Sample Label:" ), 0, i, 1, 1 );
	addComponent( sampleField, 1, i, 3, 1 );
	++i;

	addComponent( sampleCheckBox, 0, i, 2, 1 );
	++i;

	addComponent( new JSeparator( ), 0, i, 4, 1 );
	++i;

	addComponent( btnOK, 0, i, 1, 1 );
	addComponent( btnApply, 1, i, 1, 1 );
	addComponent( btnCancel, 2, i, 1, 1 );
	addComponent( btnDefaults, 3, i, 1, 1 );
	++i;
}

/** Helper method for adding component. */

protected void addComponent(
	JComponent component,
	int x,
	int y,
	int w,
	int h )
{
	gbConstraints.gridx = x;
	gbConstraints.gridy = y;
	gbConstraints.gridwidth = w;
	gbConstraints.gridheight = h;
	// GridBagLayout keeps its own copy of the constraints, so the shared gbConstraints can be
	// changed for the next component.
	gbLayout.setConstraints( component, gbConstraints );
	add( component );
}

protected JTextField createTextField(
	String name,
	String text )
{
	JTextField tf = new JTextField( text );
	tf.setName( name );

	// The listener routes events by getName, so the name set above decides how the field's text is
	// handled.
	tf.addActionListener( new TextFieldActionListener( ) );

	return tf;
}

protected ValueTextField createValueTextField(
	String name,
	float value )
{
	ValueTextField tf = new ValueTextField( );
	tf.setName( name );
	tf.setValue( value );
	// Pressing Enter in the field fires this listener, which commits the value without OK or
	// Apply.
	tf.addActionListener( new ValueTextFieldActionListener( ) );

	return tf;
}

protected JCheckBox createCheckBox(
	String name,
	String label,
	boolean state )
{
	JCheckBox cb = new JCheckBox( label );
	// The state is set before the listener is attached, so this initial value does not trigger a
	// write back to the model.
	cb.setSelected( state );
	cb.setName( name );
	cb.addItemListener( new CheckBoxItemListener( ) );

	JLabel label2 = new JLabel( );
	// The check box takes its text colour from a fresh JLabel, so it matches the colour of plain
	// labels.
	cb.setForeground( label2.getForeground( ) );

	label2 = null;

	return cb;
}

class TextFieldActionListener implements ActionListener
{
	public TextFieldActionListener(
		)
	{
	}

	public void actionPerformed(
		ActionEvent e)
	{
		// Get name of text field

		JTextField tf = (JTextField) e.getSource( );
		String name = tf.getName( );

		if ( DEBUG )
			System.out.println( "DEBUG: TextField selected: " + name );

		if ( name.compareTo( "sampleField" ) == 0 )
		{
			try
			{
				// A parse failure shows a warning and leaves the model's value unchanged.
				float n = Float.parseFloat( tf.getText( ) );

				if ( DEBUG )
					System.out.println( "DEBUG: sampleField: " + n );

				model.setSampleValue( n );
			}
			catch ( NumberFormatException err )
			{
				JOptionPane.showMessageDialog( frame,
					"WARNING: The sample value must be a positive floating-point number." );
			}
		}
		else
		{
			System.out.println( "ERROR: TextFieldActionListener: Unknown textfield name: " + name );
		}
	}
}

class ValueTextFieldActionListener implements ActionListener
{
	public ValueTextFieldActionListener(
		)
	{
	}

	public void actionPerformed(
		ActionEvent e)
	{
		// Get name of text field

		ValueTextField tf = (ValueTextField) e.getSource( );
		String name = tf.getName( );

		if ( name.compareTo( "sampleField" ) == 0 )
		{
			try
			{
				// Any exception from getFloat is caught below and shown in a dialog, and the model
				// keeps its previous value.
				float n = tf.getFloat( );

				if ( DEBUG )
					System.out.println( "DEBUG: sampleField: " + n );

				model.setSampleValue( n );
			}
			catch ( Exception err )
			{
				JOptionPane.showMessageDialog( frame,
					"ERROR: ValueTextFieldActionListener: actionPerformed:\n" + err );
			}
		}
		else
		{
			System.out.println( "ERROR: ValueTextFieldActionListener: Unknown textfield name: " + name );
		}
	}
}

class CheckBoxItemListener implements ItemListener
{
	public void itemStateChanged(
		ItemEvent e)
	{
		JCheckBox cb = (JCheckBox) e.getSource( );
		String name = cb.getName( );
		int state = e.getStateChange( );
		boolean state2 = false;

		// Only SELECTED maps to true; DESELECTED leaves state2 false.
		if ( state == ItemEvent.SELECTED )
		{
			state2 = true;
		}

		if ( name.compareTo( "sampleCheckBox" ) == 0 )
		{
			if ( DEBUG )
				System.out.println( "DEBUG: sampleCheckBox: " + state2 );

			// The model is written immediately, so closing the form with Cancel does not undo a
			// check-box change.
			model.setSampleState( state2 );
		}
		else
		{
			System.out.println( "ERROR: CheckBoxItemListener: Unknown checkbox name: " + name );
		}
	}
}

public void loadFields(
	)
{
	if ( DEBUG )
		System.out.println( "DEBUG: ControlPanel: loadFields( )" );

	// setSelected can fire CheckBoxItemListener, which writes the same state back to the model.
	sampleField.setValue( model.getSampleValue( ) );
	sampleCheckBox.setSelected( model.getSampleState( ) );
}

private void saveFields(
	)
{
	if ( DEBUG )
		System.out.println( "DEBUG: ControlPanel: saveFields( )" );

	try
	{
		float n = sampleField.getFloat( );

		if ( DEBUG )
			System.out.println( "DEBUG: sampleField: " + n );

		// Only the float is copied here, because the check box already keeps the model current.
		model.setSampleValue( n );
	}
	catch ( Exception err )
	{
		// On failure the error is shown and the model keeps its old value.
		JOptionPane.showMessageDialog( frame, "ERROR: saveFields: sampleField:\n" + err );
	}
}

class OkButtonActionListener implements ActionListener
{
	public OkButtonActionListener(
		)
	{
	}

	public void actionPerformed(
		ActionEvent e)
	{
		// Commits the field before the frame hides; the next showing reloads the widgets from the
		// model.
		saveFields( );

		frame.setVisible( false );
	}
}

class ApplyButtonActionListener implements ActionListener
{
	public ApplyButtonActionListener(
		)
	{
	}

	public void actionPerformed(
		ActionEvent e)
	{
		// Commits the field and leaves the frame open.
		saveFields( );
	}
}

class CancelButtonActionListener implements ActionListener
{
	public CancelButtonActionListener(
		)
	{
	}

	public void actionPerformed(
		ActionEvent e)
	{
		// Hides without saving the field; ControlFrame.setVisible reloads it from the model on the
		// next showing.
		frame.setVisible( false );
	}
}

class DefaultsButtonActionListener implements ActionListener
{
	public DefaultsButtonActionListener(
		)
	{
	}

	public void actionPerformed(
		ActionEvent e)
	{
		// Resets the model to 1.0 and true, then copies those values into the widgets.
		model.initialize( );

		loadFields( );
	}
}
}
