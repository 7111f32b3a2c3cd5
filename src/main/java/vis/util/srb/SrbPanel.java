/*
 * Builds a panel for picking one file from a remote collection. It shows the given URI read-only,
 * a JargonTree rooted at the GeneralFile that FileFactory opens for that URI, a field that echoes
 * the current pick, and OK and Cancel buttons. A single click on a tree row stores that node in
 * selectedGeneralFile. OK hides the owning dialog and keeps the pick, while Cancel clears it
 * first. Callers read the result through getSelectedGeneralFile or getSelectedFileName once the
 * dialog is hidden.
 */
package vis.util.srb;

import edu.sdsc.grid.gui.JargonTree;
import edu.sdsc.grid.io.FileFactory;
import edu.sdsc.grid.io.GeneralFile;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.tree.TreePath;

public class SrbPanel extends JPanel implements SwingConstants
{
static final long serialVersionUID = 200503311335L;


// VARIABLE DEFINITIONS

private SrbDialog dialog = null;

/**
 * Holds the URI string the panel was built from; it is made non-editable, so it only displays.
 */
private JTextField srbUriField;
private JTextField selectedFileField;

private JargonTree jargonTree;

/**
 * Stays null until a row is clicked, and Cancel sets it back to null; both getters read this
 * field.
 */
private GeneralFile selectedGeneralFile;

//  Layout variables
protected GridBagLayout gbLayout;
/**
 * Shared by every addComponent call: fill, weight and insets are set once in initialize, and each
 * call overwrites only the grid position and span.
 */
protected GridBagConstraints gbConstraints;

// END: VARIABLE DEFINITIONS


// METHOD DEFINITIONS

public SrbPanel(
	SrbDialog d,
	String uriString )
	throws IOException, SecurityException
{
	// Stored before initialize because the OK and Cancel listeners created there hide this dialog.
	this.dialog = d;

	initialize( uriString );
}

private void initialize(
	String uriString )
	throws IOException, SecurityException
{
	// initialize UI elements

	srbUriField = createTextField( "srbUriField", "" );
	srbUriField.setText( uriString );
	// Only the tree can change the selection, so the URI shown here cannot drift from the tree's
	// root.
	srbUriField.setEditable( false );

	selectedGeneralFile = null;
	selectedFileField = createTextField( "selectedFileField", "" );
	selectedFileField.setText( "" );

	// use JargonTree to represent a srb collection

	GeneralFile currentDir = null;

	Object unused = null;

	URI uri = null;

	try
	{
		// Parsing happens first so that a malformed string is reported before any connection is
		// attempted.
		uri = new URI( uriString );
		unused = null;
	}
	catch ( URISyntaxException e )
	{
		System.out.println( "ERROR: SrbPanel: initialize: URISyntaxException: " + e );
		return;
	}

	try
	{
		// FileFactory picks the GeneralFile implementation from the URI scheme, and a
		// SecurityException raised while connecting is rethrown below with the URI context.
		currentDir = FileFactory.newFile( uri );
	}
	catch ( SecurityException e )
	{
		System.out.println( "ERROR: SrbPanel: initialize: cannot connect to uri:\n" + uri );
		throw new SecurityException( "ERROR: SrbPanel: initialize: cannot connect to uri:\n" + e );
	}

	try
	{
		jargonTree = new JargonTree( currentDir );
	}
	catch ( IOException e )
	{
		System.out.println( "ERROR: SrbPanel: initialize: newJargonTree: IOException: " + e );
		return;
	}

	// use JargonTree to select a single srb file

	MouseAdapter ma =
		new MouseAdapter( )
		{
			public void mousePressed(
				MouseEvent e)
			{
				// getRowForLocation returns -1 when the press is not on a row, so the check below
				// ignores clicks on empty tree space.
				int selRow = jargonTree.getRowForLocation( e.getX( ), e.getY( ) );
				TreePath selPath = jargonTree.getPathForLocation( e.getX( ), e.getY( ) );

				if ( selRow != -1 )
				{
					// Only a single press updates the selection; a double press is deliberately
					// left without an action.
					if ( e.getClickCount( ) == 1 )
					{
						handleSingleClick( selRow, selPath );
					}
					else if ( e.getClickCount( ) == 2 )
					{
						// not supported
					}
				}
			}
		};
	jargonTree.addMouseListener( ma );

	JScrollPane jargonTreeScrollPane = new JScrollPane( jargonTree );
	JPanel jp = new JPanel( );

	// set up OK/Cancel buttons and listeners

	JButton okButton = new JButton( "OK" );
	okButton.addActionListener( new OkButtonActionListener( ) );

	JButton cancelButton = new JButton( "Cancel" );
	cancelButton.addActionListener( new CancelButtonActionListener( ) );

	//  Create resize block
	JLabel large = new JLabel( );
	// This empty 100 by 1 label is the resize block placed along row 0.
	large.setPreferredSize( new Dimension( 100, 1 ) );

	//  Assign layout manager
	gbLayout = new GridBagLayout( );
	setLayout( gbLayout );

	//  Initialize constraints
	gbConstraints = new GridBagConstraints( );
	gbConstraints.fill = GridBagConstraints.HORIZONTAL;
	// With weightx 1.0 on every cell, extra width is shared evenly among the columns, and
	// HORIZONTAL fill stretches each component across its cell.
	gbConstraints.weightx = 1.0;
	gbConstraints.insets = new Insets( 4, 4, 0, 0 );

	// i is the current grid row, advanced after each row: 0 resize block, 1 URI, 2 separator, 3
	// tree, 4 separator, 5 selected file, 6 separator, 7 buttons.
	int i = 0;

	//  Add resize block
	addComponent( large, 0, i, 1, 1 );
	addComponent( large, 1, i, 1, 1 );
	addComponent( large, 2, i, 1, 1 );
	addComponent( large, 3, i, 1, 1 );
	++i;

	// A width of 4 spans all four columns, so full-width rows line up under the resize block.
	addComponent( srbUriField, 0, i, 4, 1 );
	++i;

	addComponent( new JSeparator( ), 0, i, 4, 1 );
	++i;

	addComponent( jargonTreeScrollPane, 0, i, 4, 1 );
	++i;

	addComponent( new JSeparator( ), 0, i, 4, 1 );
	++i;

	addComponent( selectedFileField, 0, i, 4, 1 );
	++i;

	addComponent( new JSeparator( ), 0, i, 4, 1 );
	++i;

	// OK and Cancel take the first two of the four columns in the last row.
	addComponent( okButton, 0, i, 1, 1 );
	addComponent( cancelButton, 1, i, 1, 1 );
}

private void handleSingleClick(
	int selRow,
	TreePath selPath )
{
	// selRow and selPath are not used; the file comes from the tree's own last selected node,
	// which is cast on the expectation that the tree's nodes are GeneralFile objects.
	selectedGeneralFile = (GeneralFile) jargonTree.getLastSelectedPathComponent( );

	selectedFileField.setText( selectedGeneralFile.toString( ) );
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
	// GridBagLayout stores a copy of the constraints, so reusing and changing the single
	// gbConstraints object for the next component does not affect this one.
	gbLayout.setConstraints( component, gbConstraints );
	add( component );
}

protected JTextField createTextField(
	String name,
	String text )
{
	JTextField tf = new JTextField( text );
	tf.setName( name );

	return tf;
}

public GeneralFile getSelectedGeneralFile( )
{
	return selectedGeneralFile;
}

public String getSelectedFileName( )
{
	// Returns null when nothing has been picked or after Cancel, and otherwise returns the same
	// text that is shown in selectedFileField.
	if ( selectedGeneralFile == null )
	{
		return null;
	}

	return selectedGeneralFile.toString( );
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
		// Only hides the dialog; selectedGeneralFile keeps the last clicked file for the caller.
		dialog.setVisible( false );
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
		// Cleared before hiding, so a caller that reads the selection after the dialog closes sees
		// null.
		selectedGeneralFile = null;

		dialog.setVisible( false );
	}
}

// END: METHOD DEFINITIONS

}
