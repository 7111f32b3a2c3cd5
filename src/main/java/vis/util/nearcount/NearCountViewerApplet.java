/*
 * Starts a NearCountViewer from applet parameters, after checking that the JAI class can be
 * loaded. Ten parameters are read: the file-name pattern with start and end numbers, the pixel
 * spacing, three color thresholds and three window sizes. Each missing value gets a default (4 to
 * 21, spacing 0.1, thresholds 40, window 4). Values are parsed in groups, and any parse failure
 * logs a message and returns before a viewer exists. The viewer's model then receives the spacing,
 * thresholds and window size before its text fields are refreshed and the frame is packed.
 */
package vis.util.nearcount;

import java.io.IOException;

import javax.swing.JApplet;
import javax.swing.JOptionPane;

/**
*	NearCountViewer Applet
*
*/

public class NearCountViewerApplet extends JApplet {

	static final long serialVersionUID = 200606161300L;

	public void init() {

		try{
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
		String param3 = getParameter("SPACING"); //pixel spacing
		String param4 = getParameter("RTHRESHOLD"); //rgb threshold
		String param5 = getParameter("GTHRESHOLD"); //rgb threshold
		String param6 = getParameter("BTHRESHOLD"); //rgb threshold
		String param7 = getParameter("WINDOWWIDTH"); //window size
		String param8 = getParameter("WINDOWHEIGHT"); //window size
		String param9 = getParameter("WINDOWDEPTH"); //window size

		if(param0 == null){
			param0 = "http://imagedata.example/data/7114-19-igfr-rh-er-1Z%02d.tif";
			System.out.println("WARNING: NearCountViewerApplet: PATTERN parameter is not set. Set it to: "+param0);
		}

		if(param1 == null){
			param1 = "4";
			System.out.println("WARNING: NearCountViewerApplet: START parameter is not set. Set it to: "+param1);
		}

		if(param2 == null){
			param2 = "21";
			System.out.println("WARNING: NearCountViewerApplet: END parameter is not set. Set it to: "+param2);
		}

		if(param3 == null){
			param3 = "0.1";
			System.out.println("WARNING: NearCountViewerApplet: SPACING parameter is not set. Set it to: "+param3);
		}

		// Each missing threshold gets its own default, so a page that sets only RTHRESHOLD to 60
		// runs with (60, 40, 40). The warning prints all three values.
		if((param4 == null)||(param5 == null)||(param6 == null)){

			if(param4 == null) param4 = "40";
			if(param5 == null) param5 = "40";
			if(param6 == null) param6 = "40";
			System.out.println("WARNING: NearCountViewerApplet: RGB THRESHOLD parameters are not set. Set them to:( "+param4+", "+param5+", "+param6+" )");
		}

		// The window sizes follow the same rule: only the missing ones are set to 4.
		if((param7 == null)||(param8 == null)||(param9 == null)){

			if(param7 == null) param7 = "4";
			if(param8 == null) param8 = "4";
			if(param9 == null) param9 = "4";
			System.out.println("WARNING: NearCountViewerApplet: XYZ WIN parameters are not set. Set them to:( "+param7+", "+param8+", "+param9+" )");
		}

		// convert to integer
		int start, end;
		float spacing;
		int rThreshold, gThreshold, bThreshold;
		int winX, winY, winZ;

		// The parse groups run in order, so one bad value stops init there and the later groups
		// are not checked.
		try{
			start = Integer.parseInt(param1);
			end = Integer.parseInt(param2);
		}catch(NumberFormatException e){
			System.out.println("ERROR: NearCountViewerApplet: START or END parameter is not an integer value");
			return;
		}

		try{
			spacing = Float.parseFloat(param3);
		}catch(NumberFormatException e){
			System.out.println("ERROR: NearCountViewerApplet: SPACING parameter is not a floating point value");
			return;
		}

		try{
			rThreshold = Integer.parseInt(param4);
			gThreshold = Integer.parseInt(param5);
			bThreshold = Integer.parseInt(param6);
		}catch(NumberFormatException e){
			System.out.println("ERROR: NearCountViewerApplet: RTHRESHOLD, GTHRESHOLD or BTHRESHOLD parameter is not an integer value");
			return;
		}

		try{
			winX = Integer.parseInt(param7);
			winY = Integer.parseInt(param8);
			winZ = Integer.parseInt(param9);
		}catch(NumberFormatException e){
			System.out.println("ERROR: NearCountViewerApplet: WINDOWWIDTH, WINDOWHEIGHT or WINDOWDEPTH parameter is not an integer value");
			return;
		}

		//	test files
		String[] fileNames = NearCountViewer.getFileNames(param0, start, end);

		NearCountViewer imageViewer = null;

		try{
			imageViewer = new NearCountViewer(fileNames);

			// The model is configured before updateTextFields, so the fields show these parameter
			// values rather than the model's own defaults.
			NearCountModel model = imageViewer.getModel();
			model.setPixelSpacing(spacing);
			model.setRGBThreshold(rThreshold,gThreshold,bThreshold);
			model.setWindowSize(winX, winY, winZ);

			imageViewer.updateTextFields();
			imageViewer.pack();

		}catch(IOException e){
			System.out.println("ERROR: NearCountViewerApplet:\n"+e);
		}

	}
}
