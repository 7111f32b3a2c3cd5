/*
 * Swing panel whose centre holds the image panel taken from a CorbaCCVModel at construction, so
 * images rendered into that panel appear here.
 */
package vis.view.render;

import java.awt.BorderLayout;

import javax.swing.JPanel;

public class CorbaCCVPanel extends JPanel {

	static final long	serialVersionUID =  200503311336L;

    private CorbaCCVFrame frame;
    private CorbaCCVModel model;

    public CorbaCCVPanel(
        CorbaCCVFrame frame,
        CorbaCCVModel model
    ) {
        
        this.frame	= frame;
    	this.model	= model;

        setLayout( new BorderLayout( ) );

		add( model.getImagePanel( ), BorderLayout.CENTER );
    }
}
