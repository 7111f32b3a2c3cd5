package vis.view.render;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JFrame;

import vis.view.base.MainData;
import vis.util.swing.StatusModel;

/**
 * Frame containing the panel used to display status information for the
 * VOLUMERENDERER.
 */
public class StatusFrame extends JFrame {

    static final long serialVersionUID = 200503311335L;

    /**
     * The panel of controls used to display status info for the VOLUMERENDERER
     */
    public StatusPanel panel;

    /**
     * Constructor of a new StatusFrame.
     */
    public StatusFrame( String title, StatusModel model ) {

	super(title);

	panel = new StatusPanel( this, model );
	// The width is MainData.WINWIDTH and the height is fixed at 200; pack() then sizes the frame
	// around it.
	panel.setPreferredSize( new Dimension( MainData.WINWIDTH, 200 ) );
	getContentPane().add( panel, BorderLayout.CENTER );

	pack();
    }

    public void setNewSize( int x, int y ) {
	panel.setPreferredSize( new Dimension( x, y ) );
	pack();
    }

    public void setVisible( boolean bval ) {
	// Refreshes the panel each time the frame is shown, before it becomes visible.
	if (bval) panel.loadFields();
	super.setVisible(bval);
    } //end setVisible()

} //end class StatusFrame
