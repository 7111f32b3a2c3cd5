package vis.view.render;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import vis.util.swing.StatusModel;

/**
 * The panel of controls used to display status info for the VOLUMERENDERER.
 */
public class StatusPanel  extends JPanel {

    static final long serialVersionUID = 200503311335L;

    /**
     * Reference to the parent frame.
     */
    private StatusFrame frame;

    /**
     * Reference to the data model.
     */
    private StatusModel model;

    /**
     * Constructor of a new StatusPanel.
     */
    public StatusPanel(StatusFrame f, StatusModel m ) {

	this.frame = f;
	this.model = m;

	// The text area comes from the model, so text written to it elsewhere appears here, and Clear
	// empties the model's own area.
	JScrollPane js = new JScrollPane( m.getTextArea() );

	JButton closeButton = new JButton("Close");
	closeButton.addActionListener(new CloseButtonActionListener(this));

	JButton clearButton = new JButton("Clear");
	clearButton.addActionListener(new ClearButtonActionListener(this));

	// The grid has three columns but holds only two buttons, so the third cell stays empty.
	JPanel buttonPanel = new JPanel( new GridLayout(1,3) );
	buttonPanel.add( closeButton );
	buttonPanel.add( clearButton  );

	setLayout( new BorderLayout() );
	add( js, BorderLayout.CENTER );
	add( buttonPanel, BorderLayout.SOUTH );

	loadFields();
    } //end Constructor


    /**
     * Updates the status panel.
     */
    public void loadFields() {
    }

    /**
     * Action listener for the "Close" button.
     */
    class CloseButtonActionListener implements ActionListener  {

	private StatusPanel panel;

	public CloseButtonActionListener(StatusPanel p) { 
	    panel = p;
	}

	public void actionPerformed(ActionEvent event) {
	    // Hides the frame only; the model and its text keep their contents.
	    panel.frame.setVisible( false );
	}
    } //end class CloseButtonActionListener()

    /**
     * Action listener for the "Clear" button.
     */
    class ClearButtonActionListener implements ActionListener  {

	private StatusPanel panel;

	public ClearButtonActionListener( StatusPanel p) { 
	    panel = p;
	}

	public void actionPerformed(ActionEvent event) {
	    // setText(null) empties the text area of the shared model.
	    model.getTextArea().setText( null );
	}
    } //end class ClearButtonActionListener()

} //end class StatusPanel
