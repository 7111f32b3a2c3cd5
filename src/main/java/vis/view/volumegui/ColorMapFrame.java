package vis.view.volumegui;

import java.awt.BorderLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;

public class ColorMapFrame extends JFrame {

    static final long serialVersionUID = 200509011530L;

    static final int width = 600;
    static final int height = 250;
    
	private CustomColorMapPanel colorMapPanel;

	/** Creates new form ColorMapFrame */
	public ColorMapFrame() {
            // Without a code base argument the frame falls back to a fixed base URL.
            this("http://colormaps.example/applet/");
	}

	/** Creates the frame with the given base URL (ending in "/") as the panel's code base. */
	public ColorMapFrame(String codeBase) {
            initialize(codeBase);
	}

        private void initialize(String codeBase) {
            colorMapPanel = new CustomColorMapPanel(codeBase);
            getContentPane().add(colorMapPanel, BorderLayout.CENTER);
            pack();
        }
        
	/**
	 * @param args the command line arguments
	 */
	public static void main(String[] args) {
		ColorMapFrame frame = args.length == 1 ? new ColorMapFrame(args[0]) : new ColorMapFrame();
		frame.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				System.exit(0);
			}
		});
		frame.setSize(width,height);
		frame.setVisible(true);
		final int numArgs = args.length;
		// One argument is the code base; any more prints a usage line, but the frame is already
		// visible by then.
		switch (numArgs) {
			case 1:
				// Fall through
			case 0:
				break;
			default:
				System.out.println("ERROR: ColorMapFrame: main: usage: ColorMapFrame [url]: " + args.length);
		}
	}
    
}
