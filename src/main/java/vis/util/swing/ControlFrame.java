/*
 * Wraps a ControlPanel that edits a ControlModel in a packed frame placed at (10, 10). Showing the
 * frame first reloads the panel's fields from the model, so values typed but not applied during
 * the previous showing are dropped. main is a standalone demo that exits on window close.
 */
package vis.util.swing;

import java.awt.BorderLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;

public class ControlFrame extends JFrame
{
static final long serialVersionUID = 200503311324L;

private ControlModel model;

private ControlPanel panel;

public ControlFrame(
	String title )
{
	super( title );
}

public ControlFrame(
	String title,
	ControlModel model )
{
	super( title );

	this.model = model;

	// The panel has to exist before initialize, which adds it to the content pane and sizes the
	// frame around it.
	panel = new ControlPanel( this, model );

	initialize( );

	setLocation( 10, 10 );
}

private void initialize(
	)
{
	// add control panel
	getContentPane( ).add( panel, BorderLayout.NORTH );

	// pack
	pack( );
}

public void setVisible(
	boolean beVisible )
{
	if ( beVisible )
	{
		// Reloading before super.setVisible means the fields already hold the model's values when
		// the frame appears.
		panel.loadFields( );
	}

	super.setVisible( beVisible );
}

public static void main(
	String[ ] args )
{
	System.out.println( "----------------------------------------" );
	System.out.println( "TEST: ControlFrame: Starting..." );

	ControlModel model = new ControlModel( );

	ControlFrame controlFrame = new ControlFrame( "Control Frame", model );

	controlFrame.addWindowListener( new WindowAdapter( )
	{
		public void windowClosing(
			WindowEvent e)
		{
			System.exit( 0 );
		}
	} );

	controlFrame.setVisible( true );

	System.out.println( "TEST: ControlFrame: Completed!" );
	System.out.println( "----------------------------------------" );
}
}
