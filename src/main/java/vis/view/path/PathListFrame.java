package vis.view.path;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.FileNotFoundException;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JSeparator;
import javax.swing.ListSelectionModel;

import vis.util.swing.FileChooserFactory;
import vis.view.base.ItemListModel;
import vis.view.base.MainData;
import vis.view.basegui.ItemListFrame;
import vis.view.camera.CameraListModel;

/**
 * PathListFrame edits and controls the camera model.
 *
 */

public class PathListFrame extends ItemListFrame {
	
	static final long serialVersionUID = 200503311332L;
	// GUI
	private PathListPanel pathListPanel;
	private JCheckBoxMenuItem computeArcLengthCheckBoxMenuItem;
	private JCheckBoxMenuItem j3DInterpolatorCheckBoxMenuItem;
	private JMenuItem closeMenuItem;
	private JMenuItem saveAsMenuItem;
	private JSeparator fileSeparator1;
	private JMenuItem saveMenuItem;
	private JMenuItem generateMenuItem;
	private JMenuItem openMenuItem;
	private JMenuItem newMenuItem;
	private JMenu fileMenu;
	private JCheckBoxMenuItem followCheckBoxMenuItem;
	private JMenu optionsMenu;
	private JMenuBar pathMenuBar;
	// Private Fields
	/** model from Rotation */
	private CameraListModel keyListModel;
	/** filename associated with model */
	private String pathListFileName;

	/**
	 * Constructor for PathListFrame
	 */
	public PathListFrame() {
		super();
		initComponents();
		initialize();
	} // PathListFrame( )


	private void initComponents() {//GEN-BEGIN:initComponents
		pathMenuBar = new JMenuBar();
		fileMenu = new JMenu();
		newMenuItem = new JMenuItem();
		generateMenuItem = new JMenuItem();
		openMenuItem = new JMenuItem();
		saveMenuItem = new JMenuItem();
		saveAsMenuItem = new JMenuItem();
		fileSeparator1 = new JSeparator();
		closeMenuItem = new JMenuItem();
		optionsMenu = new JMenu();
		followCheckBoxMenuItem = new JCheckBoxMenuItem();
		computeArcLengthCheckBoxMenuItem = new JCheckBoxMenuItem();
		j3DInterpolatorCheckBoxMenuItem = new JCheckBoxMenuItem();
		pathListPanel = new PathListPanel();

		fileMenu.setText("File");
			newMenuItem.setText("New");
			newMenuItem.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					newMenuItemActionPerformed(evt);
				}
			});
			fileMenu.add(newMenuItem);
		
			generateMenuItem.setText("Generate Path");
			generateMenuItem.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					generateMenuItemActionPerformed(evt);
				}
			});
			fileMenu.add(generateMenuItem);
		
			openMenuItem.setText("Open...");
			openMenuItem.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					openMenuItemActionPerformed(evt);
				}
			});
			fileMenu.add(openMenuItem);
		
			saveMenuItem.setText("Save");
			saveMenuItem.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					saveMenuItemActionPerformed(evt);
				}
			});
			fileMenu.add(saveMenuItem);
		
			saveAsMenuItem.setText("Save As...");
			saveAsMenuItem.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					saveAsMenuItemActionPerformed(evt);
				}
			});
			fileMenu.add(saveAsMenuItem);
		
			fileMenu.add(fileSeparator1);
		
			closeMenuItem.setText("Close");
			closeMenuItem.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					closeMenuItemActionPerformed(evt);
				}
			});
			fileMenu.add(closeMenuItem);
		
		pathMenuBar.add(fileMenu);

		optionsMenu.setText("Options");
			followCheckBoxMenuItem.setText("Follow Path");
			followCheckBoxMenuItem.addItemListener(new ItemListener() {
				public void itemStateChanged(ItemEvent evt) {
					followCheckBoxMenuItemItemStateChanged(evt);
				}
			});
			optionsMenu.add(followCheckBoxMenuItem);
		
			computeArcLengthCheckBoxMenuItem.setText("Compute Arc Length");
			computeArcLengthCheckBoxMenuItem.addItemListener(new ItemListener() {
				public void itemStateChanged(ItemEvent evt) {
					computeArcLengthCheckBoxMenuItemItemStateChanged(evt);
				}
			});
			optionsMenu.add(computeArcLengthCheckBoxMenuItem);
		
			j3DInterpolatorCheckBoxMenuItem.setText("J3D Interpolator");
			j3DInterpolatorCheckBoxMenuItem.addItemListener(new ItemListener() {
				public void itemStateChanged(ItemEvent evt) {
					j3DInterpolatorCheckBoxMenuItemItemStateChanged(evt);
				}
			});
			optionsMenu.add(j3DInterpolatorCheckBoxMenuItem);
		
		pathMenuBar.add(optionsMenu);

		setTitle("Path Editor");
		getContentPane().add(pathListPanel, BorderLayout.CENTER);
		pack();
	}//GEN-END:initComponents


	private void j3DInterpolatorCheckBoxMenuItemItemStateChanged(ItemEvent evt) {//GEN-FIRST:event_j3DInterpolatorCheckBoxMenuItemItemStateChanged
		// Get check box state.
		boolean selected = (evt.getStateChange() == ItemEvent.SELECTED);
		if(MainData.DEBUG) System.out.println("DEBUG: PathListFrame: " +
			"j3DInterpolatorCheckBox: selected = " + selected);
		((CameraListModel)listModel).setJ3DInterpolator(selected);
	}//GEN-LAST:event_j3DInterpolatorCheckBoxMenuItemItemStateChanged


	private void computeArcLengthCheckBoxMenuItemItemStateChanged(ItemEvent evt) {//GEN-FIRST:event_computeArcLengthCheckBoxMenuItemItemStateChanged
		// Get check box state.
		boolean selected = (evt.getStateChange() == ItemEvent.SELECTED);
		if(MainData.DEBUG) System.out.println("DEBUG: PathListFrame: " +
			"computeArcLengthCheckBox: selected = " + selected);
		((CameraListModel)listModel).setComputeArcLength(selected);
	}//GEN-LAST:event_computeArcLengthCheckBoxMenuItemItemStateChanged


	/**
	 * Fills the current list model with a path built from the key cameras; at least two keys are
	 * required.
	 */
	private void generateMenuItemActionPerformed(ActionEvent evt) {//GEN-FIRST:event_generateMenuItemActionPerformed
		// Check fields.
		if(keyListModel == null) {
			System.out.println("ERROR: keyListModel is null");
			return;
		}
		if(listModel == null) {
			System.out.println("ERROR: listModel is null");
			return;
		}
		// A path needs a start and an end camera, so fewer than two keys does nothing beyond
		// printing an error.
		if(keyListModel.size() < 2) {
			System.out.println("ERROR: The CameraListModel must contain at least 2 cameras.");
			return;
		}
		// Generate path of CameraDataModels.
		Interpolator interpolator = new Interpolator();
		interpolator.generatePath(keyListModel, (CameraListModel)listModel);
		// Set initial camera.
		listModel.setSelectionIndex(0);
	}//GEN-LAST:event_generateMenuItemActionPerformed


	/**
	 * Clears all resources and resets title.
	 */
	private void clear() {
		// Clear model.
		listModel.clear();
		pathListFileName = null;
		// Reset frame title.
		setTitle("Path Editor: (new)");
		// Garbage collect.
		if(MainData.DEBUG) System.out.println("DEBUG: PathListFrame: " +
			"Garbage collecting...");
		// Runs finalization and collection after clearing so memory from a large path is reclaimed
		// promptly.
		System.runFinalization();
		System.gc();
		if(MainData.DEBUG) System.out.println("DEBUG: PathListFrame: " +
			"Garbage collecting: Done.");
	} // clear( )


	/**
	 * Opens a new file.
	 */
	private void openAs() {
		// Choose path list file.
		String filename = FileChooserFactory.openFileChooser(this,
			"Open Path File", new String[] { "cam" });
		if(filename == null) {
			return;
		}
		// Open path list file.
		try {
			((CameraListModel)listModel).readFile(filename);
			pathListFileName = filename;
			setTitle("Path Editor: \"" + filename + "\"");
		} catch(FileNotFoundException e) {
			System.out.println("ERROR: PathListFrame: openAs( ): " +
				"File not found: " + filename);
		} // try/catch
	} // openAs( )


	/**
	 * Saves to existing file or Saves As new file.
	 */
	private void save() {
		// Check for existing file.
		if(pathListFileName == null) {
			// With no filename yet, Save behaves as Save As and asks for one.
			saveAs();
		} else {
			((CameraListModel)listModel).writeFile(pathListFileName);
		} // if/then/else
	} // save( )


	/**
	 * Saves as new file.
	 */
	private void saveAs() {
		// Choose path list file.
		String filename = FileChooserFactory.saveFileChooser(this,
			"Save Path File", new String[] { "cam" });
		// A cancelled chooser returns null; the stored filename is then kept.
		if(filename == null) {
			return;
		}
		// Save file.
		((CameraListModel)listModel).writeFile(filename);
		pathListFileName = filename;
	} // saveAs( )


	/**
	 * Saves the path list file as necessary, or Exits.
	 */
	private void saveThenExit() {
		int action = 0;
		String[] msg = { "",
			"Save the path list before quitting?" };
		// Check if file has been modified.
		if(((CameraListModel)listModel).isModified()) {
			// File is modified.
			msg[0] = "The existing path list is not saved.";
			// CANCEL or closing the dialog matches neither case, so the frame stays open with its
			// data intact.
			action = JOptionPane.showConfirmDialog(this, msg, "Save Before Quitting?",
				JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE);
			switch(action) {
			case JOptionPane.YES_OPTION:
				// The model is cleared only once it has a filename; a cancelled Save As keeps it.
				save();
				if(pathListFileName == null) {
					break;
				}
				clear();
				setVisible(false);
				break;
			case JOptionPane.NO_OPTION:
				clear();
				setVisible(false);
				break;
			} // switch
		} else {
			// File is not modified.
			clear();
			setVisible(false);
		} // if/then/else
	} // saveThenExit( )


	private void newMenuItemActionPerformed(ActionEvent evt) {//GEN-FIRST:event_newMenuItemActionPerformed
		int action = 0;
		String[] msg = { "",
			"Save the path list first?" };
		// Check if file has been modified.
		if(((CameraListModel)listModel).isModified()) {
			// File is modified.
			msg[0] = "The existing path list is not saved.";
			action = JOptionPane.showConfirmDialog(this, msg, "Save Before New?",
				JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE);
			switch(action) {
			case JOptionPane.YES_OPTION:
				// With no case for CANCEL, choosing it keeps the current path list.
				save();
				if(pathListFileName == null) {
					break;
				}
				clear();
				break;
			case JOptionPane.NO_OPTION:
				clear();
				break;
			} // switch
		} else {
			// File is not modified.
			clear();
		} // if/then/else
	}//GEN-LAST:event_newMenuItemActionPerformed


	private void openMenuItemActionPerformed(ActionEvent evt) {//GEN-FIRST:event_openMenuItemActionPerformed
		int action = 0;
		String[] msg = { "",
			"Save the path list first?" };
		// Check if file has been modified.
		if(((CameraListModel)listModel).isModified()) {
			// File is modified.
			msg[0] = "The existing path list is not saved.";
			action = JOptionPane.showConfirmDialog(this, msg, "Save Before Open?",
				JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE);
			switch(action) {
			case JOptionPane.YES_OPTION:
				save();
				// openAs replaces the model only when a file is chosen and read; cancelling keeps
				// the current list, and so does a cancelled Save As.
				if(pathListFileName == null) {
					break;
				}
				openAs();
				break;
			case JOptionPane.NO_OPTION:
				openAs();
				break;
			} // switch
		} else {
			// File is not modified.
			openAs();
		} // if/then/else
	}//GEN-LAST:event_openMenuItemActionPerformed


	private void saveMenuItemActionPerformed(ActionEvent evt) {//GEN-FIRST:event_saveMenuItemActionPerformed
		// Save does nothing when the model is unchanged, even if there is no filename yet.
		if(((CameraListModel)listModel).isModified()) {
			save();
		}
	}//GEN-LAST:event_saveMenuItemActionPerformed


	private void saveAsMenuItemActionPerformed(ActionEvent evt) {//GEN-FIRST:event_saveAsMenuItemActionPerformed
		saveAs();
	}//GEN-LAST:event_saveAsMenuItemActionPerformed


	private void closeMenuItemActionPerformed(ActionEvent evt) {//GEN-FIRST:event_closeMenuItemActionPerformed
		saveThenExit();
	}//GEN-LAST:event_closeMenuItemActionPerformed


	private void followCheckBoxMenuItemItemStateChanged(ItemEvent evt) {//GEN-FIRST:event_followCheckBoxMenuItemItemStateChanged
		// Get check box state.
		boolean selected = (evt.getStateChange() == ItemEvent.SELECTED);
		if(MainData.DEBUG) System.out.println("DEBUG: PathListFrame: " +
			"followCheckBox: selected = " + selected);
		pathListPanel.setFollowCamera(selected);
	}//GEN-LAST:event_followCheckBoxMenuItemItemStateChanged


	private void initialize() {
		setJMenuBar(pathMenuBar);
		// Puts the frame to the right of the main window, which is MainData.WINWIDTH wide, with a
		// 20-pixel gap.
		setLocation(MainData.WINWIDTH + 20, 500);
		pack();
	} // initialize( )


	/**
	 * Sets the CameraListModel from Rotation.
	 */
	public void setKeyListModel(CameraListModel keyListModel) {
		// Save parameters.
		this.keyListModel = keyListModel;
	} // setKeyListModel( )


	/**
	 * Sets the CameraListModel for this frame.
	 */
	public void setModel(ItemListModel listModel) {
		// Save parameters.
		this.listModel = listModel;
		// Set related GUIs.
		CameraListModel cameraListModel = (CameraListModel)listModel;
		// The panel receives the model first; the check boxes are then set from the model's flags,
		// which fires their listeners and writes the same values back.
		pathListPanel.setModel(cameraListModel);
		computeArcLengthCheckBoxMenuItem.setSelected(cameraListModel.getComputeArcLength());
		j3DInterpolatorCheckBoxMenuItem.setSelected(cameraListModel.getJ3DInterpolator());
	} // setModel( )


	/**
	 * Returns the selection model.
	 */
	public ListSelectionModel getSelectionModel() {
		return pathListPanel.getSelectionModel();
	} // getSelectionModel( )


	/* Main routine for testing PathListFrame */
	public static void main(String[] args) {
		System.out.println("----------------------------------------");
		System.out.println("TEST: PathListFrame: Starting...");
		// test PathListFrame
		CameraListModel pathListModel = new CameraListModel();
		PathListFrame pathListFrame = new PathListFrame();
		// close the frame
		pathListFrame.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				System.exit(0);
			} // windowClosing( )
		} // WindowAdapter
		); // addWindowListener
		pathListFrame.setModel(pathListModel);
		pathListFrame.setVisible(true);
		System.out.println("TEST: PathListFrame: Completed!");
		System.out.println("----------------------------------------");
	} // main( )


} // class PathListFrame
