/*
 * Frames a TiffPanel at a preferred 768 by 768 pixels and turns a numbered file-name pattern into
 * a list of names for the panel to read. readImages fills the pattern with each number from startZ
 * to endZ inclusive, using String.format, and hands the array to the panel. createMenu builds a
 * File menu whose Close item hides the frame. main opens the frame and reads a two-file series.
 */
package vis.util.nearcount;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JSeparator;

public class TiffFrame extends JFrame {

	static final long serialVersionUID = 200604211300L;

	private TiffPanel panel = null;

	//----------------------------------------
	// Constructor Method
	//----------------------------------------
	public TiffFrame(String title) {

		super(title);

		// The panel receives this frame as its owner when it is constructed.
		panel = new TiffPanel(this);
		panel.setPreferredSize(new Dimension(768,768));

		this.getContentPane().add(panel, BorderLayout.CENTER);
		pack();
	}
	//----------------------------------------
	// Show frame
	//----------------------------------------
	public void setVisible(boolean b){
		super.setVisible(b);
	}

	//----------------------------------------
	// Read Images Method
	//----------------------------------------
	public void readImages(String pattern, int startZ, int endZ){

		// Example: pattern "img%02d.tif" with startZ 4 and endZ 5 gives n = 2 and the names
		// img04.tif and img05.tif. An endZ below startZ - 1 makes n negative, and the allocation
		// throws NegativeArraySizeException.
		int n = endZ - startZ +1;
		String[] fileNames = new String[n];

		System.out.println("TiffFrame: readImages: "+pattern+", "+startZ+", "+endZ);

		for(int i=0; i<n; i++){
			fileNames[i] = String.format(pattern,i+startZ);
			System.out.println("DEBUG: TiffFrame: readImages: fileNames["+i+"] = "+fileNames[i]);
		}

		// Reading is delegated entirely to the panel; this frame keeps no list of names or images
		// itself.
		panel.readImages(fileNames);
	}

	//----------------------------------------
	// Create Menu
	//----------------------------------------
	private void createMenu(){
		JMenuItem openMenuItem = new JMenuItem();
		JSeparator separator1 = new JSeparator();
		JMenuItem closeMenuItem = new JMenuItem();

		openMenuItem.setText("Open...");
		openMenuItem.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent evt) {
				openMenuItemActionPerformed(evt);
			}
		});

		closeMenuItem.setText("Close");
		closeMenuItem.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent evt) {
				closeMenuItemActionPerformed(evt);
			}
		});

		JMenu fileMenu = new JMenu();
		fileMenu.setText("File");
		fileMenu.add(openMenuItem);
		// The separator sits between Open and Close in the File menu.
		fileMenu.add(separator1);
		fileMenu.add(closeMenuItem);

		JMenuBar menuBar = new JMenuBar();

		menuBar.add(fileMenu);

		setJMenuBar(menuBar);

	}

	//	open menu
	private void openMenuItemActionPerformed(ActionEvent evt) {

	}


	//	close menu
	private void closeMenuItemActionPerformed(ActionEvent evt) {
		// Close only hides the frame. The JVM exits only through a windowClosing listener, like
		// the one main adds.
		this.setVisible(false);
	}


	//----------------------------------------
	// main method test
	//----------------------------------------
	public static void main(String[] args) {

		System.out.println("----------------------------------------");
		System.out.println("TEST: TiffFrame: Starting...\n");

		TiffFrame frame = new TiffFrame("Tiff Image Viewer");
		frame.setLocation(20,20);

		frame.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent evt) {
				System.exit(0);
			}
		});

		// The frame is shown before reading starts, so the panel is visible while the two images
		// are loaded.
		frame.setVisible(true);
		frame.readImages("http://imagedata.example/data/7114-19-igfr-rh-er-1Z%02d.tif",4,5);

		System.out.println("TEST: TiffFrame: Completed!");
		System.out.println("----------------------------------------");
	}
}
