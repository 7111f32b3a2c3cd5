/*
 * Launches the near-count viewer from the command line and sets its model's pixel spacing. With no
 * arguments it opens an empty viewer. Three arguments give pattern, start and end; a fourth adds
 * the spacing, which otherwise defaults to 0.1. Any other count falls back to a built-in numbered
 * series from 4 to 21. Arguments that do not parse print an error and stop before a window is
 * made.
 */
package vis.util.nearcount;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;

public class NearCountViewerApp {

	//----------------------------------------
	// Constructor Method
	//----------------------------------------
	public NearCountViewerApp() {
	}

	//----------------------------------------
	// main method
	//----------------------------------------
	public static void main(String[] args) {

		System.out.println("DEBUG: NearCountViewerApp: Starting...\n");

		String[] fileNames = null;
		float spacing = 0.1f;

		int alength = args.length;

		if(alength == 0){
			// A null list makes the viewer start with no images.
			fileNames = null;

		}else if(alength == 3){

			String pattern = args[0];

			try{
				int start = Integer.parseInt(args[1]);
				int end = Integer.parseInt(args[2]);

				fileNames = NearCountViewer.getFileNames(pattern, start,end);

			}catch(NumberFormatException e){
			   System.out.println("ERROR: NearCountViewerApp: invalid parameter.\n" +e);
			   return;
			}

		}else if(alength == 4){

			String pattern = args[0];

			try{
				int start = Integer.parseInt(args[1]);
				int end = Integer.parseInt(args[2]);
				spacing = Float.parseFloat(args[3]);

				fileNames = NearCountViewer.getFileNames(pattern, start,end);

			}catch(NumberFormatException e){
			   System.out.println("ERROR: NearCountViewerApp: invalid parameter.\n" +e);
			   return;
			}

		}else{
			//	test files
			fileNames = NearCountViewer.getFileNames("http://imagedata.example/data/7114-19-igfr-rh-er-1Z%02d.tif",4,21);
		}

		try{
			NearCountViewer viewer = null;

			if(fileNames == null){
				viewer = new NearCountViewer();
			}else{
				viewer = new NearCountViewer(fileNames);
			}

			NearCountModel model = viewer.getModel();

			System.out.println("DEBUG: NearCountViewerApp: setPixelSpacing: "+spacing);
			// The spacing is set on the model after the viewer exists, and updateTextFields is
			// then called so the displayed fields reflect the model's values.
			model.setPixelSpacing(spacing);

			viewer.addWindowListener(new WindowAdapter(){
				public void windowClosing(WindowEvent evt){
					System.exit(0);
				}
			});

			viewer.updateTextFields(); // set default paramters to text boxes

			viewer.pack();
			viewer.setVisible(true);

		}catch(IOException e){
			System.out.println("ERROR: NearCountViewerApp: main:\n"+e);
		}

	}
}
