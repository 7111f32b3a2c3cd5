package vis.view.volumegui;

import java.awt.BorderLayout;

import javax.swing.JApplet;

public class ColorMapApplet extends JApplet  {
    static final long serialVersionUID = 200509061300L;
    /**
     * Creates a new instance of ColorMapApplet
     */
    public ColorMapApplet() {
    }
    public void init() {
 
         // Get the URL of the applet's code base.
 
        String documentURL = this.getCodeBase().toString();
        // The code base URL is handed to the panel as its document URL, so the applet and the
        // frame build the same panel with different base addresses.
        CustomColorMapPanel colorMapPanel = new CustomColorMapPanel(documentURL);
        getContentPane().add(colorMapPanel, BorderLayout.CENTER);
    }
}
