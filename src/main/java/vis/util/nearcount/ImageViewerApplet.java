/*
 * Starts an ImageViewer2 window from an applet's parameters. It first checks that the JAI class
 * can be loaded, and if not it shows a dialog, hides the applet and stops. The PATTERN, START and
 * END parameters get built-in defaults when absent. Non-integer START or END values are logged and
 * end the start-up. Otherwise the numbered names feed ImageViewer2, which opens its own frame.
 */
package vis.util.nearcount;

import java.io.IOException;

import javax.swing.JApplet;
import javax.swing.JOptionPane;

/**
*	Image Viewer Applet
*
*/

public class ImageViewerApplet extends JApplet {

	static final long serialVersionUID = 200605231300L;

	public void init() {

		try{
			// Loading the class by name turns a missing JAI library into a ClassNotFoundException
			// here, before any JAI codec class is used.
			Class.forName ("javax.media.jai.JAI");

		}catch (ClassNotFoundException e){
			JOptionPane.showMessageDialog(null, "You need to install JAI: http://java.sun.com/products/java-media/jai/" );
			setVisible(false);
			return;
		}

		//	applet parameters
		String param0 = getParameter("PATTERN");
		String param1 = getParameter("START"); //zstart
		String param2 = getParameter("END"); //zend

		if(param0 == null){
			param0 = "http://imagedata.example/data/7114-19-igfr-rh-er-1Z%02d.tif";
			System.out.println("WARNING: ImageViewerApplet: PATTERN parameter is not set. Set it to: "+param0);
		}

		if(param1 == null){
			param1 = "4";
			System.out.println("WARNING: ImageViewerApplet: START parameter is not set. Set it to: "+param1);
		}

		if(param2 == null){
			param2 = "21";
			System.out.println("WARNING: ImageViewerApplet: END parameter is not set. Set it to: "+param2);
		}

		// convert to integer
		int start, end;

		try{
			// Either value failing to parse ends init without creating a viewer; the range is not
			// checked, so an END below START is passed on as is.
			start = Integer.parseInt(param1);
			end = Integer.parseInt(param2);

		}catch(NumberFormatException e){
			System.out.println("ERROR: ImageViewerApplet: START or END parameter is not an integer value");
			return;
		}

		//	test files
		String[] fileNames = ImageViewer2.getFileNames(param0, start, end);

		ImageViewer2 imageViewer = null;

		try{
			imageViewer = new ImageViewer2(fileNames);
			imageViewer.pack();

		}catch(IOException e){
			System.out.println("ERROR: ImageViewerApplet:\n"+e);
		}

	}
}
