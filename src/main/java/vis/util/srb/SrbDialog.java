package vis.util.srb;

import java.awt.Component;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

/**
 * Modal dialog holding an SrbPanel at the given URI. The panel hides the dialog on OK or Cancel;
 * closing the window counts as Cancel.
 */
public class SrbDialog extends JDialog
{
static final long serialVersionUID = 200503311336L;

private SrbPanel srbPanel;

/**
 * Set only by windowClosing and never reset, so after one close the dialog always returns null.
 */
private boolean closed = false;

public SrbDialog(
	Component parent,
	String title,
	String uriString )
	throws IOException, SecurityException
{
	// Modal, so setVisible(true) blocks until the panel or a close hides the dialog.
	super( JOptionPane.getFrameForComponent( parent ), title, true );

	srbPanel = new SrbPanel( this, uriString );
	getContentPane( ).add( srbPanel );

	// Hiding rather than disposing keeps the panel readable after the dialog closes.
	setDefaultCloseOperation( HIDE_ON_CLOSE );
	addWindowListener(
		new WindowAdapter( )
		{
			public void windowClosing(
				WindowEvent e )
			{
				closed = true;
			}
		} );

	pack( );
	setLocationRelativeTo( parent );
}

/** Returns the chosen file's URI, or null after Cancel or closing the window. */
public String getSelectedFileName( )
{
	if ( closed )
	{
		return null;
	}

	return srbPanel.getSelectedFileName( );
}

}
