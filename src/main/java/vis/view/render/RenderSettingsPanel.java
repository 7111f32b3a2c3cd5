/*
 * Builds a form for the renderer settings held in a SettingsModel and moves values between the
 * form and that model. The constructor creates the controls, lays them out on a four-column
 * GridBagLayout and then calls loadFields to copy the model into them. OK and Apply call
 * saveFields, which checks the text fields in a fixed order and writes them to the model. Check
 * boxes and the Browse button write to the model as soon as they are used. Defaults resets the
 * model and reloads the form. Cancel only hides the frame.
 */
package vis.view.render;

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

import vis.util.swing.FileChooserFactory;
import vis.util.swing.ValueTextField;
import vis.view.base.MainData;
import vis.view.base.SettingsModel;

/**
 * The panel of controls used to configure the VOLUMERENDERER.
 */
public class RenderSettingsPanel extends JPanel implements SwingConstants {

    static final long serialVersionUID = 200503311335L;

    /**
     * Reference to the parent frame.
     */
    private RenderSettingsFrame frame;

    /**
     * Reference to the data model.
     */
    private SettingsModel model;

    /**
     * True when the last saveFields call stored every field.
     */
    private boolean fieldsSaved;

    //
    // UI components of this panel
    //
    private JTextField imageResolutionXField;
    private JTextField imageResolutionYField;
    private JTextField alphaBetaDepthField;
    private JTextField rendererExecutableField;
    private JTextField hostMachineField;
    /**
     * The three check boxes are not held until OK or Apply: CheckBoxItemListener writes each
     * toggle to the model at once.
     */
    private JCheckBox useDaemonCheckBox;
    private JCheckBox renderBoundBoxCheckBox;
    private JTextField daemonPortField;
    private JTextField renderPortField;
    private JTextField pesField;
    private JTextField localWorkingDirectoryField;
    private JCheckBox sendRemoteDataCheckBox;
    private JTextField remoteDataDirectoryField;

    //
    // Various layout components
    //
    protected GridBagLayout gbLayout;
    /**
     * One shared constraints object; initialize sets its fill, weightx and insets once, and
     * addComponent overwrites only the grid position and span on each call.
     */
    protected GridBagConstraints gbConstraints;

    /**
     * Constructor of a new RenderSettingsPanel.
     */
    public RenderSettingsPanel(RenderSettingsFrame f, SettingsModel m) {
	// The frame is the parent of every warning dialog, and OK and Cancel hide it.
	this.frame = f;
	this.model = m;

	// Initialize local data models.
	initialize();
	// Must follow initialize, because loadFields calls setText and setSelected on fields that are
	// null until initialize creates them.
	loadFields();
    }

    /**
     * Initializes and adds the components to a new controller panel.
     */
    private void initialize() {

	//
	// Create the text boxes.
	//
	imageResolutionXField = createTextField("imageResolutionXField", "");
	imageResolutionYField = createTextField("imageResolutionYField", "");
	alphaBetaDepthField = createTextField("alphaBetaDepthField", "");
	rendererExecutableField = 
	    createTextField("rendererExecutableField", "");
	hostMachineField = createTextField("hostMachineField", "");
	// The initial check state comes from the model here, and loadFields sets it again right after.
	useDaemonCheckBox = createCheckBox("useDaemonCheckBox", " Use Daemon", 
					   model.getUseDaemon());
	renderBoundBoxCheckBox =
	    createCheckBox("renderBoundBoxCheckBox", " Bound Box", 
			   model.getRenderBoundBox());
	daemonPortField = createTextField("daemonPortField", "");
	renderPortField = createTextField("renderPortField", "");
	pesField = createTextField("pesField", "");
	localWorkingDirectoryField = 
	    createTextField("localWorkingDirectoryField", "");
	sendRemoteDataCheckBox = createCheckBox("sendRemoteDataCheckBox", " ", 
						model.getSendRemoteData());
	remoteDataDirectoryField = 
	    createTextField("remoteDataDirectoryField", "");

	//
	// Create the buttons.
	//
	JButton browseButton = new JButton("Browse...");
	// The Browse button is placed beside the working-directory field further down.
	browseButton.addActionListener(new BrowseButtonActionListener());

	JPanel buttonPanel = new JPanel();
	JButton okButton = new JButton("OK");
	okButton.addActionListener(new OkButtonActionListener());
	JButton applyButton = new JButton("Apply");
	applyButton.addActionListener(new ApplyButtonActionListener());
	JButton cancelButton = new JButton("Cancel");
	cancelButton.addActionListener(new CancelButtonActionListener());
	JButton defaultsButton = new JButton("Defaults");
	defaultsButton.addActionListener
	    (new DefaultsButtonActionListener());

	//
	// Create various JLabel and JPanel components...
	//
	JLabel invisibleSpacer = new JLabel();
        invisibleSpacer.setPreferredSize( new Dimension( 100, 1 ) );
	// Row index for the grid; each block below adds its row at gridRow and then moves to the next
	// row, so the blocks appear top to bottom in code order.
	int gridRow = 0;

	//
	// Create the layout manager for this JPanel
	//
	gbLayout = new GridBagLayout();
	setLayout( gbLayout );
	gbConstraints = new GridBagConstraints();
	// HORIZONTAL fill with weightx 1.0 stretches every component across its cells and shares extra
	// width among the columns; the insets put 4 pixels above and to the left of each cell.
	gbConstraints.fill = GridBagConstraints.HORIZONTAL;
	gbConstraints.weightx = 1.0;
	gbConstraints.insets = new Insets(4,4,0,0);

	//
	// Use the GridBagLayout to add components to the JPanel.  
	//

	// Spacer row
	addComponent(invisibleSpacer, 0, gridRow, 1, 1);
	addComponent(invisibleSpacer, 1, gridRow, 1, 1);
	addComponent(invisibleSpacer, 2, gridRow, 1, 1);
	addComponent(invisibleSpacer, 3, gridRow, 1, 1);
	gridRow++;

	// Executable name
	addComponent( new JLabel(" Renderer:"), 0, gridRow, 1, 1);
	// Spans three columns (1 to 3), so the field takes the whole width to the right of its label.
	addComponent( rendererExecutableField, 1, gridRow, 3, 1);
	gridRow++;

	// Host Machine
	addComponent( new JLabel(" Host Machine:"), 0, gridRow, 1, 1);
	addComponent( hostMachineField, 1, gridRow, 3, 1);
	gridRow++;

	// Daemon Port and Use Daemon 
	addComponent( new JLabel(" Daemon Port:"), 0, gridRow, 1, 1);
	addComponent( daemonPortField, 1, gridRow, 1, 1);
	// Takes columns 2 and 3, beside the one-column port field.
	addComponent( useDaemonCheckBox, 2, gridRow, 2, 1);
	gridRow++;

	// Render Port
	addComponent( new JLabel(" Render Port:"), 0, gridRow, 1, 1);
	addComponent( renderPortField, 1, gridRow, 1, 1);
	gridRow++;

	// Number of Pes
	addComponent( new JLabel(" Number Pes:"), 0, gridRow, 1, 1);
	addComponent( pesField, 1, gridRow, 1, 1);
	gridRow++;

	// Separator
	addComponent(new JSeparator(), 0, gridRow, 4, 1);
	gridRow++;

	//image resolution
	addComponent(new JLabel(" Image Resolution:"), 0, gridRow, 1, 1);
	addComponent(imageResolutionXField, 1, gridRow, 1, 1);
	addComponent(imageResolutionYField, 2, gridRow, 1, 1);
	gridRow++;

	// alpha-beta depth and render bound box
	addComponent(new JLabel(" Alpha-Beta Depth:"), 0, gridRow, 1, 1);
	addComponent(alphaBetaDepthField, 1, gridRow, 1, 1);
	addComponent(renderBoundBoxCheckBox, 2, gridRow, 2, 1);
	gridRow++;

	// Separator
	addComponent(new JSeparator(), 0, gridRow, 4, 1);
	gridRow++;

	// Working directory
	addComponent(new JLabel(" Working Directory:"), 0, gridRow, 1, 1);
	// Two columns wide (1 and 2), which leaves column 3 for the Browse button.
	addComponent(localWorkingDirectoryField, 1, gridRow, 2, 1);
	addComponent(browseButton, 3, gridRow, 1, 1);
	gridRow++;

	// Separator
	addComponent(new JSeparator(), 0, gridRow, 4, 1);
	gridRow++;

	//
	// Buttons
	//
	addComponent(okButton, 0, gridRow, 1, 1);
	addComponent(applyButton, 1, gridRow, 1, 1);
	addComponent(cancelButton, 2, gridRow, 1, 1);
	addComponent(defaultsButton, 3, gridRow, 1, 1);
	gridRow++;

    } //end initialize()

    /**
     * Utility routine for adding an AWT component to a container
     * using the 'GridBagLayout' GUI manager.
     */
    protected void addComponent( JComponent comp, int gX, int gY, 
				 int gWidth, int gHeight) {

	// Only the position and span change here; the fill, weight and insets from initialize stay in
	// effect for every component.
	gbConstraints.gridx = gX;
	gbConstraints.gridy = gY;
	gbConstraints.gridwidth = gWidth;
	gbConstraints.gridheight = gHeight;
	// GridBagLayout.setConstraints stores a copy of the constraints, so reusing and changing the
	// shared object on the next call does not affect components already added.
	gbLayout.setConstraints(comp, gbConstraints);
	add(comp);
    } //end addComponent()

    /**
     * Utility function for creating a new TextField.
     */
    protected JTextField createTextField( String name, String value ) {
	JTextField textField = new JTextField( value );
	// The name is what the listeners compare against to tell which control raised the event.
	textField.setName( name );
	// Pressing Enter in the field calls TextFieldActionListener; it does not save the value to the
	// model.
	textField.addActionListener(new TextFieldActionListener());
	return textField;
    } //end createTextField()

    /**
     * Utility function for creating a new ValueTextField.
     */
    protected ValueTextField createValueTextField( String name, float value ) {
	ValueTextField valueTextField = new ValueTextField();
	// Named so ValueTextFieldActionListener can tell which field fired.
	valueTextField.setName( name );
	valueTextField.setValue( value );
	valueTextField.addActionListener(new ValueTextFieldActionListener());
	return valueTextField;
    } //end createValueTextField()

    /**
     * Utility function for creating a new CheckBox.
     */
    protected JCheckBox createCheckBox( String name, String string, 
					boolean bval ) {
	JCheckBox checkBox = new JCheckBox(string);
	// setSelected runs before the item listener is added, so this initial state does not reach the
	// model through the listener.
	checkBox.setSelected(bval);
	checkBox.setName( name );
	checkBox.addItemListener( new CheckBoxItemListener() );
	// Gives the check box text the same colour as a default JLabel, so it matches the labels on
	// the form.
	checkBox.setForeground( (new JLabel()).getForeground() );
        Object boxIcon = null;
	return checkBox;
    } //end createCheckBox

    /**
     * Transfers data from the model to the local data elements.
     */
    public void loadFields() {

	if (MainData.DEBUG)
	    System.out.println("DEBUG: RenderSettingsPanel: loadFields( )");

	// Numbers are turned into text with String.valueOf; for example, a depth of 0.5f shows as
	// "0.5".
	imageResolutionXField.setText( 
	     String.valueOf(model.getImageResolutionX()) );

	imageResolutionYField.setText(
	     String.valueOf(model.getImageResolutionY()) );

	alphaBetaDepthField.setText(
	     String.valueOf(model.getAlphaBetaDepth()) );

	rendererExecutableField.setText(
	     model.getRendererExecutable() );

	hostMachineField.setText(
	     model.getHostMachine() );

	daemonPortField.setText( 
	     String.valueOf(model.getDaemonPort()) );

	renderPortField.setText( 
	     String.valueOf(model.getRenderPort()) );

	pesField.setText( 
	     String.valueOf(model.getPes()) );

	localWorkingDirectoryField.setText(
	     model.getLocalWorkingDirectory() );

	// setSelected fires an ItemEvent only when the state actually changes, and then the listener
	// writes the same model value back, so reloading cannot change the model.
	boolean bval = model.getUseDaemon();
	useDaemonCheckBox.setSelected(bval);

	bval = model.getRenderBoundBox();
	renderBoundBoxCheckBox.setSelected(bval);

	bval = model.getSendRemoteData();
	sendRemoteDataCheckBox.setSelected(bval);

	remoteDataDirectoryField.setText(
	     model.getRemoteDataDirectory() );
    } //end loadFields() 

    /**
     * Validates the fields and saves them to the model, stopping at the
     * first invalid value.
     */
    private void saveFields() {
	// Cleared first, so every early return below leaves it false, and OK keeps the frame open.
	fieldsSaved = false;

	if (MainData.DEBUG) 
	    System.out.println("DEBUG: RenderSettingsPanel: saveFields( )"); 

	//
	// Check for values inside valid ranges
	//
	try {
	    // parseInt throws NumberFormatException on empty, non-numeric or out-of-int text, such as
	    // "" or "3000000000", which falls into the catch below.
	    int resX = Integer.parseInt( imageResolutionXField.getText() );
	    int resY = Integer.parseInt( imageResolutionYField.getText() );
	    // Zero counts as invalid; for example, "0" by "480" brings up the warning and stops the
	    // save.
	    if ( (resX <= 0) || (resY <= 0) ) {
		JOptionPane.showMessageDialog
		    (frame, "WARNING: The image resolution values "+
		     "must be positive integers.");
		return;
	    }
	    else {
		// Both values are written only after both have passed, so a bad Y also leaves X unchanged
		// in the model.
		model.setImageResolutionX( resX );
		model.setImageResolutionY( resY );
	    }
	}
	catch (NumberFormatException nfe) {
	    JOptionPane.showMessageDialog
		(frame, "WARNING: The image resolution values must be "+
		 "positive integers.");
	    return;
	}

	try {
	    // Double.parseDouble accepts forms such as "2", "0.25" or "1e-3".
	    double depth = 
		Double.parseDouble( alphaBetaDepthField.getText() );
	    if ( (depth <= 0.0) ) {
		JOptionPane.showMessageDialog
		    (frame, "WARNING: The alpha-beta depth must "+
		     "be a positive floating-point number.");
		return;
	    }
	    else {

		// Narrowed to float for the model; 0.1 becomes 0.1f.
		model.setAlphaBetaDepth( (float)depth );
	    }
	}
	catch (NumberFormatException nfe) {
	    JOptionPane.showMessageDialog
		(frame, "WARNING: The alpha-beta depth must "+
		 "be a positive floating-point number.");
	    return;
	}

	// These four strings are stored without checks, and before the port and pes checks, so if a
	// later check fails they and the values above are already in the model.
	model.setRendererExecutable(rendererExecutableField.getText());
	model.setHostMachine(hostMachineField.getText());
	model.setLocalWorkingDirectory(localWorkingDirectoryField.getText());
	model.setRemoteDataDirectory(remoteDataDirectoryField.getText());

	try {
	    int daemonPort = Integer.parseInt( daemonPortField.getText() );
	    int renderPort = Integer.parseInt( renderPortField.getText() );
	    // Accepts only 1024 and above; for example, 80 warns, while 5000 and 5001 are both stored.
	    if ( (daemonPort < 1024) || (renderPort < 1024) ) {
		JOptionPane.showMessageDialog
		    (frame, "WARNING: The port number must be "+
		     "a positive integer greater than or equal to 1024.");
		return;
	    }
	    else {
		model.setDaemonPort( daemonPort );
		model.setRenderPort( renderPort );
	    }
	}
	catch (NumberFormatException nfe) {
	    JOptionPane.showMessageDialog
		(frame, "WARNING: The port number must be "+
		 "a positive integer greater than or equal to 1024.");
	    return;
	}

	try {
	    int pes = Integer.parseInt( pesField.getText() );
	    // Accepts 1 through 1024 inclusive; 0 and 1025 both bring up the warning.
	    if ( (pes < 1) || (pes > 1024) ) {
		JOptionPane.showMessageDialog
		    (frame, "WARNING: The number of pes must be "+
		     "a positive integer less than or equal to 1024.");
		return;
	    }
	    else {
		model.setPes( pes );
	    }
	}
	catch (NumberFormatException nfe) {
	    JOptionPane.showMessageDialog
		(frame, "WARNING: The number of pes must be "+
		 "a positive integer less than or equal to 1024.");
	    return;
	}

	// Reached only when every check above has passed.
	fieldsSaved = true;
    } //end saveFields() 

    /**
     * Action Listener for the RenderSettingsPanel TextFields.
     */
    class TextFieldActionListener implements ActionListener  {
	public TextFieldActionListener() {}
	public void actionPerformed(ActionEvent event) {

	    // The cast holds because this listener is attached only by createTextField.
	    JTextField tf = (JTextField)event.getSource();
	    String name = tf.getName();
	    if (MainData.DEBUG) 
		System.out.println("DEBUG: TextField selected: "+name);
	    // Matches only the image-resolution X field by name; Enter in any other text field prints
	    // an error line. Neither case writes to the model.
	    if ( name.compareTo("imageResolutionXField") == 0 ) {
		String value = tf.getText();
	    }
	    else System.out.println
		     ("ERROR: TextFieldActionListener: Unknown textfield name: "
		      +name);
	}
    } //end class TextFieldActionListener


    /**
     * Action Listener for the RenderSettingsPanel ValueTextFields.
     */
    class ValueTextFieldActionListener implements ActionListener  {
	public ValueTextFieldActionListener() {}
	public void actionPerformed(ActionEvent event) {
	    // The cast holds because this listener is attached only by createValueTextField.
	    ValueTextField tf = (ValueTextField)event.getSource();
	    String name = tf.getName();
	    // For a field named "sampleField", the X and Y resolution text is checked and stored with
	    // the same rules and messages as in saveFields.
	    if ( name.compareTo("sampleField" )  == 0 ) {
		try {
		    int resX = Integer
			.parseInt( imageResolutionXField.getText() );
		    int resY = Integer
			.parseInt( imageResolutionYField.getText() );
		    if ( (resX <= 0) || (resY <= 0) ) {
			JOptionPane.showMessageDialog
			    (frame, "WARNING: The image resolution values "+
			     "must be positive integers.");
			return;
		    }
		    else {
			model.setImageResolutionX( resX );
			model.setImageResolutionY( resY );
		    }
		}
		catch (NumberFormatException nfe) {
		    JOptionPane.showMessageDialog
			(frame, "WARNING: The image resolution values must be "+
			 "positive integers.");
		    return;
		}
	    }
	    else System.out.println
		     ("ERROR: ValueTextFieldActionListener: Unknown textfield name: "
		      +name);
	}
    } //end class ValueTextFieldActionListener


    /**
     * Item Listener for RenderSettingsPanel CheckBoxes.
     */
    class CheckBoxItemListener implements ItemListener {
	public void itemStateChanged(ItemEvent event ) {
	    JCheckBox cb = (JCheckBox)event.getSource();
	    String name = cb.getName();
	    boolean value = false;
	    // The value comes from the event's state change, not by reading the box, so SELECTED gives
	    // true and DESELECTED gives false.
	    if ( event.getStateChange() == ItemEvent.SELECTED ) value = true;
	    if ( name.compareTo("sendRemoteDataCheckBox") == 0) {
		if (MainData.DEBUG) System.out.println
		    ("DEBUG: sendRemoteDataCheckBox: "+value);
		// Written at once, so hiding the frame with Cancel does not undo a toggle.
		model.setSendRemoteData( value );
	    }
	    else if ( name.compareTo("useDaemonCheckBox") == 0) {
		if (MainData.DEBUG) System.out.println
		    ("DEBUG: useDaemonCheckBox: "+value);
		model.setUseDaemon( value );
	    }
	    else if ( name.compareTo("renderBoundBoxCheckBox") == 0) {
		if (MainData.DEBUG) System.out.println
		    ("DEBUG: renderBoundBoxCheckBox: "+value);
		model.setRenderBoundBox( value );
	    }
	    else System.out.println
		     ("ERROR: CheckBoxItemListener: Unknown checkbox name: "
		      +name);
	} // end itemStateChanged()

    } //end class CheckBoxItemListener

    /**
     * Action Listener for the "Browse" JButton.
     */
    class BrowseButtonActionListener implements ActionListener  {
	public BrowseButtonActionListener() {}
	public void actionPerformed(ActionEvent event) {
	    // These extensions are handed to the file chooser together with the dialog title.
	    String[] extensions = {"hdr","rawiv","msh","volb","volc","vold","vols"};
	    String textEntered = FileChooserFactory.openFileChooser
		(frame, "Working Directory", extensions);
	    Object textField = null;
	    // A null result is taken to mean nothing was chosen, and it leaves both the model and the
	    // field unchanged.
	    if (textEntered!=null) {
		// The model is updated at once, without waiting for OK or Apply.
		model.setLocalWorkingDirectory(textEntered);
		localWorkingDirectoryField.setText(textEntered);
	    }
	}
    } //end class BrowseButtonActionListener

    /**
     * Action Listener for the "OK" JButton.
     */
    class OkButtonActionListener implements ActionListener  {
	public OkButtonActionListener() {}
	public void actionPerformed(ActionEvent event) {
	    // The frame is hidden only when saveFields stored every field; after a warning it stays
	    // open so the value can be corrected.
	    saveFields();
	    if (fieldsSaved) frame.setVisible(false);
	}
    } //end class OkButtonActionListener


    /**
     * Action Listener for the "Apply" JButton.
     */
    class ApplyButtonActionListener implements ActionListener  {
	public ApplyButtonActionListener() {}
	public void actionPerformed(ActionEvent event) {
	    // The frame stays open whether the save succeeded or stopped at a warning.
	    saveFields();
	}
    } //end class ApplyButtonActionListener


    /**
     * Action Listener for the "Cancel" JButton.
     */
    class CancelButtonActionListener implements ActionListener  {
	public CancelButtonActionListener() {}
	public void actionPerformed(ActionEvent event) {
	    // Hides without calling saveFields, so text edits do not reach the model; check-box and
	    // Browse changes are already in it.
	    frame.setVisible(false);
	}
    } //end class CancelButtonActionListener

    /**
     * Action Listener for the "defaults" JButton.
     */
    class DefaultsButtonActionListener implements ActionListener  {
	public DefaultsButtonActionListener() {}
	public void actionPerformed(ActionEvent event) {
	    // The model is reset first, and loadFields then shows the reset values; in the other
	    // order, the form would show the old values.
	    model.initialize();
	    model.initializeServerSettings();
	    loadFields();
	}
    } //end class DefaultsButtonActionListener


} //end class RenderSettingsPanel
