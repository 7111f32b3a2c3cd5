/*
 * Hosts a VolumeListPanel in a frame that has two menus. The Scene menu covers new, open, save,
 * save-as and close for .st scene files. The Filter menu saves the selected volume's filtered data
 * to a local file, to an HTTP location the user types, or to an SRB path. setModel must supply a
 * VolumeListModel before any menu is used, because the scene handlers cast the inherited listModel
 * to it. The field volumeListFileName is the shared state: null means the scene has no file yet,
 * so save() falls back to Save As. The New, Open and Close handlers test that field after save()
 * to tell a cancelled Save As from a finished save.
 */
package vis.view.volumegui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.FileNotFoundException;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JSeparator;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;

import vis.util.srb.SrbFileChooser;
import vis.util.swing.FileChooserFactory;
import vis.view.base.ItemListModel;
import vis.view.base.MainData;
import vis.view.basegui.ItemListFrame;
import vis.view.volume.VolumeListModel;
import vis.view.volume.VolumeProperties;

/* An ItemListFrame to manage volume objects. */
public class VolumeListFrame extends ItemListFrame {

	static final long serialVersionUID = 200503311344L;

	/**
	 * initComponents must run first because it ends with pack(). initialize then overrides the
	 * packed size and sets the location.
	 */
	public VolumeListFrame() {
		initComponents();
		initialize();
	}

	private void initComponents() {//GEN-BEGIN:initComponents
		volumeListPanel = new VolumeListPanel();
		jMenuBar = new JMenuBar();
		fileMenu = new JMenu();
		newMenuItem = new JMenuItem();
		openMenuItem = new JMenuItem();
		saveMenuItem = new JMenuItem();
		saveAsMenuItem = new JMenuItem();
		fileSeparator1 = new JSeparator();
		closeMenuItem = new JMenuItem();
		filterMenu = new JMenu();
		saveFilterVolumeMenuItem = new JMenuItem();
		saveFilterVolumeComputeIntensityMenuItem = new JMenuItem();
		saveFilterHttpVolumeMenuItem = new JMenuItem();
		saveFilterSrbVolumeMenuItem = new JMenuItem();

		setTitle("Volume Scene Editor (new scene)");
		getContentPane().add(volumeListPanel, BorderLayout.CENTER);

		fileMenu.setText("Scene");
		// The accelerators are Ctrl+N, Ctrl+O, Ctrl+S and Ctrl+A for New, Open, Save and Save As;
		// Close has none.
		newMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_N,
				InputEvent.CTRL_MASK));
		newMenuItem.setText("New");
		newMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				newMenuItemActionPerformed(evt);
			}
		});
		fileMenu.add(newMenuItem);
		openMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_O,
				InputEvent.CTRL_MASK));
		openMenuItem.setText("Open Scene File...");
		openMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				openMenuItemActionPerformed(evt);
			}
		});
		fileMenu.add(openMenuItem);
		saveMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S,
				InputEvent.CTRL_MASK));
		saveMenuItem.setText("Save");
		saveMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				saveMenuItemActionPerformed(evt);
			}
		});
		fileMenu.add(saveMenuItem);
		saveAsMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_A,
				InputEvent.CTRL_MASK));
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
		jMenuBar.add(fileMenu);
		filterMenu.setText("Filter");
		// The two local-file Filter items differ only in forcing the compute-intensity flag off or
		// on during the write. The HTTP and SRB items leave the flag as it is.
		saveFilterVolumeMenuItem
				.setText("Save Filtered Volume without Compute Intensity...");
		saveFilterVolumeMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				saveFilterVolumeMenuItemActionPerformed(evt);
			}
		});
		filterMenu.add(saveFilterVolumeMenuItem);
		saveFilterVolumeComputeIntensityMenuItem
				.setText("Save Filtered Volume with Compute Intensity...");
		saveFilterVolumeComputeIntensityMenuItem
				.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent evt) {
						saveFilterVolumeComputeIntensityMenuItemActionPerformed(evt);
					}
				});
		filterMenu.add(saveFilterVolumeComputeIntensityMenuItem);
		saveFilterHttpVolumeMenuItem
				.setText("Save Filtered Volume to HTTP...");
		saveFilterHttpVolumeMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				saveFilterHttpVolumeMenuItemActionPerformed(evt);
			}
		});
		filterMenu.add(saveFilterHttpVolumeMenuItem);
		saveFilterSrbVolumeMenuItem.setText("Save Filtered Volume to SRB...");
		saveFilterSrbVolumeMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				saveFilterSrbVolumeMenuItemActionPerformed(evt);
			}
		});
		filterMenu.add(saveFilterSrbVolumeMenuItem);
		jMenuBar.add(filterMenu);
		setJMenuBar(jMenuBar);

		pack();
	}//GEN-END:initComponents

	/**
	 * This needs a selected volume whose filter is enabled; otherwise it prints an error and
	 * returns. The dialog is prefilled with MainData.HTTPURI, and the string typed in it goes to
	 * saveFilterVolume as the file name without change. Cancel gives null, and nothing is saved.
	 */
	private void saveFilterHttpVolumeMenuItemActionPerformed(ActionEvent evt) {
		VolumeProperties volumeProperties = getSelectedVolumeModel();
		if (volumeProperties == null) {
			System.out
					.println("ERROR: VolumeListFrame: saveFilterHttpVolumeMenuItemActionPerformed: volumeProperties is null");
			return;
		}
		if (!volumeProperties.getFilterEnabled()) {
			System.out
					.println("ERROR: gVolumeListFrame: saveFilterHttpVolumeMenuItemActionPerformed: etFilterEnabled is false");
			return;
		}
		String filename = JOptionPane.showInputDialog(
				"Save HTTP file:",
				MainData.HTTPURI);
		if (filename == null) {
			return;
		}
		volumeProperties.saveFilterVolume(filename);
	}
	
	/**
	 * The checks are the same as in the HTTP handler. The path comes from SrbFileChooser with the
	 * volume extensions and a null second argument, and a null result saves nothing.
	 */
	private void saveFilterSrbVolumeMenuItemActionPerformed(ActionEvent evt) {
		VolumeProperties volumeProperties = getSelectedVolumeModel();
		if (volumeProperties == null) {
			System.out
					.println("ERROR: VolumeListFrame: saveFilterSrbVolumeMenuItemActionPerformed: volumeProperties is null");
			return;
		}
		if (!volumeProperties.getFilterEnabled()) {
			System.out
					.println("ERROR: gVolumeListFrame: saveFilterSrbVolumeMenuItemActionPerformed: etFilterEnabled is false");
			return;
		}
		String[] extensionArray = { "hdr", "rawiv", "msh", "volb", "volc",
				"vold", "vols" };
		String filename = SrbFileChooser.showSaveDialog(
				this,
				null,
				extensionArray);
		if (filename == null) {
			return;
		}
		volumeProperties.saveFilterVolume(filename);
	}
	
	/**
	 * For a modified scene, Yes saves and then clears only if a file name is now set. No clears
	 * without saving. Cancel, or closing the dialog, does nothing. An unmodified scene is cleared
	 * at once.
	 */
	private void newMenuItemActionPerformed(ActionEvent evt) {
		if (((VolumeListModel) listModel).isModified()) {
			switch (JOptionPane.showConfirmDialog(
					this,
					new String[] { "The existing scene is not saved.",
							"Save the scene first?" },
					"Save Before New?",
					JOptionPane.YES_NO_CANCEL_OPTION,
					JOptionPane.WARNING_MESSAGE)) {
			case JOptionPane.YES_OPTION:
				save();
				// save() leaves volumeListFileName null only when there was no file name and the
				// Save As chooser was cancelled. The New, Open and Close flows all use this check
				// to keep the scene.
				if (volumeListFileName == null)
					break;
				clear();
				break;
			case JOptionPane.NO_OPTION:
				clear();
				break;
			default:
				break;
			}
		} else {
			clear();
		}
	}

	/**
	 * The No branch, and the unmodified case, clear the current scene before reading another. The
	 * Yes branch saves and then opens without an explicit clear; a cancelled Save As opens nothing.
	 */
	private void openMenuItemActionPerformed(ActionEvent evt) {
		if (((VolumeListModel) listModel).isModified()) {
			switch (JOptionPane.showConfirmDialog(
					this,
					new String[] { "The existing scene is not saved.",
							"Save the scene first?" },
					"Save Before Open?",
					JOptionPane.YES_NO_CANCEL_OPTION,
					JOptionPane.WARNING_MESSAGE)) {
			case JOptionPane.YES_OPTION:
				save();
				if (volumeListFileName == null)
					break;
				openAs();
				break;
			case JOptionPane.NO_OPTION:
				clear();
				openAs();
				break;
			default:
				break;
			}
		} else {
			clear();
			openAs();
		}
	}

	/**
	 * Save does nothing on an unmodified scene, even one that was never saved, whereas Save As
	 * always opens the chooser.
	 */
	private void saveMenuItemActionPerformed(ActionEvent evt) {
		if (((VolumeListModel) listModel).isModified()) {
			save();
		}
	}

	private void saveAsMenuItemActionPerformed(ActionEvent evt) {
		saveAs();
	}
	
	/**
	 * Closing never ends the process; at most the frame is hidden and the scene cleared.
	 */
	private void closeMenuItemActionPerformed(ActionEvent evt) {
		saveThenExit();
	}
	
	/** ActionEvent listener method for the menuitem "Filter/Save Filtered Volume without Compute Intensity...". */
	private void saveFilterVolumeMenuItemActionPerformed(ActionEvent evt) {
		VolumeProperties volumeProperties = getSelectedVolumeModel();
		if (volumeProperties == null) {
			System.out
					.println("ERROR: VolumeListFrame: saveFilterVolumeMenuItemActionPerformed: volumeProperties is null");
			return;
		}
		if (!volumeProperties.getFilterEnabled()) {
			System.out
					.println("ERROR: olumeListFrame: saveFilterVolumeMenuItemActionPerformed: getFilterEnabled is false");
			return;
		}
		String[] extensionArray = { "hdr", "rawiv", "msh", "volb", "volc",
				"vold", "vols" };
		String filename = FileChooserFactory.saveFileChooser(
				this,
				"Save",
				extensionArray);
		if (filename == null) {
			return;
		}
		// Worked example: if the flag was true, it is set false, the volume is written, then the
		// flag is set back to true. If it was false, it is set false, the volume is written, and
		// the flag stays false. Either way it is off only for this write.
		boolean currentStatus = volumeProperties.getComputeIntensity();
		volumeProperties.setComputeIntensity(false);
		volumeProperties.saveFilterVolume(filename);
		if (currentStatus) {
			volumeProperties.setComputeIntensity(true);
		}
	}

	/** ActionEvent listener method for the menuitem "Filter/Save Filtered Volume with Compute Intensity...". */
	private void saveFilterVolumeComputeIntensityMenuItemActionPerformed(
			ActionEvent evt) {
		VolumeProperties volumeProperties = getSelectedVolumeModel();
		if (volumeProperties == null) {
			System.out
					.println("ERROR: VolumeListFrame: saveFilterVolumeComputeIntensityMenuItemActionPerformed: volumeProperties is null");
			return;
		}
		if (!volumeProperties.getFilterEnabled()) {
			System.out
					.println("ERROR: olumeListFrame: saveFilterVolumeComputeIntensityMenuItemActionPerformed: getFilterEnabled is false");
			return;
		}
		String[] extensionArray = { "hdr", "rawiv", "msh", "volb", "volc",
				"vold", "vols" };
		String filename = FileChooserFactory.saveFileChooser(
				this,
				"Save",
				extensionArray);
		if (filename == null) {
			return;
		}
		// This mirrors the other handler. The flag is forced true for the write and reset to false
		// afterward only if it was false before, so its earlier value survives in both cases.
		boolean currentStatus = volumeProperties.getComputeIntensity();
		volumeProperties.setComputeIntensity(true);
		volumeProperties.saveFilterVolume(filename);
		if (!currentStatus) {
			volumeProperties.setComputeIntensity(false);
		}
	}

	private void initialize() {
		// The frame goes at x 10, below the main window's height plus 60 pixels plus
		// MainData.WINSPACE. For example, WINHEIGHT 500 and WINSPACE 10 give y 570.
		this
				.setLocation(
						10,
						MainData.WINHEIGHT + 60
								+ MainData.WINSPACE);
		// The fixed 900 by 420 size replaces the size that pack() computed in initComponents.
		Dimension size = new Dimension();
		this.getSize(size);
		size.height = 420;
		size.width = 900;
		setSize(size);
	}

	@Override
	public void setModel(ItemListModel listModel) {
		// listModel is the inherited field that every handler reads. The panel gets the same
		// model, so the list and the menus act on one scene.
		this.listModel = listModel;
		volumeListPanel.setModel(listModel);
	}
	
	@Override
	public ListSelectionModel getSelectionModel() {
		// The selection belongs to the panel's list, so callers see the same selection the user
		// makes there.
		return volumeListPanel.getSelectionModel();
	}
	
	/**
	 * Returns null, after printing why, in three cases: no model is set, nothing is selected
	 * (negative index), or the selected entry is null. Otherwise it casts the entry to
	 * VolumeProperties. Every Filter handler stops on these same three cases.
	 */
	private VolumeProperties getSelectedVolumeModel() {
		if (MainData.DEBUG)
			System.out
					.println("DEBUG: VolumeListFrame: getSelectedVolumeModel:");
		if (listModel == null) {
			System.out
					.println("ERROR: VolumeListFrame: getSelectedVolumeModel: listModel is null");
			return null;
		}
		int index = listModel.getSelectedIndex();
		if (index < 0) {
			System.out
					.println("ERROR: VolumeListFrame: getSelectedVolumeModel: index = "
							+ index);
			return null;
		}
		VolumeProperties volumeProperties = (VolumeProperties) listModel
				.get(index);
		if (volumeProperties == null) {
			System.out
					.println("ERROR: VolumeListFrame: getSelectedVolumeModel: volumeProperties is null");
			return null;
		}
		return volumeProperties;
	}

	/**
	 * Resetting volumeListFileName sends the next save through Save As. The finalization and
	 * collection requests run only after the list is cleared, when it no longer holds the removed
	 * volumes.
	 */
	private void clear() {
		((VolumeListModel) listModel).clear();
		volumeListFileName = null;
		setTitle("Volume Scene Editor: (new scene)");
		if (MainData.DEBUG)
			System.out
					.println("DEBUG: ViewerFrame: Garbage collecting: In progress...");
		System.runFinalization();
		System.gc();
		if (MainData.DEBUG)
			System.out
					.println("DEBUG: ViewerFrame: Garbage collecting: Done.");
	}

	/** Loads a volume scene file. */
	private void openAs() {
		// Only .st scene files are offered. On success the file name and the title are updated. If
		// the file is missing, the user is told, and both keep their earlier values; after clear()
		// those are null and the new-scene title.
		String extensionArray[] = { "st" };
		String filename = FileChooserFactory.openFileChooser(this,
				"Open Scene File",
				extensionArray);
		if (filename == null) {
			return;
		}
		try {
			((VolumeListModel) listModel).readFile(filename);
			volumeListFileName = filename;
			setTitle("Volume Scene Editor: \"" + filename + "\"");
		} catch (FileNotFoundException e) {
			System.out.println("ERROR: VolumeListModel: readFile: \""
					+ filename + "\":\n" + e);
			JOptionPane.showMessageDialog(this,
					"Cannot find scene graph file: \""
							+ filename + "\"");
		}
	}

	/**
	 * With no file name yet, this prompts through saveAs, which can leave the name null if
	 * cancelled. Otherwise it overwrites the current file without a prompt.
	 */
	private void save() {
		if (volumeListFileName == null) {
			saveAs();
		} else {
			((VolumeListModel) listModel).writeFile(volumeListFileName);
		}
	}

	/**
	 * A cancelled chooser returns before writing, so volumeListFileName keeps its old value.
	 */
	private void saveAs() {
		String extensionArray[] = { "st" };
		String filename = FileChooserFactory.saveFileChooser(this,
				"Save Scene File",
				extensionArray);
		if (filename == null) {
			return;
		}
		((VolumeListModel) listModel).writeFile(filename);
		volumeListFileName = filename;
	}

	/**
	 * Cancel leaves the scene and the frame open, and so does a cancelled Save As after Yes. Yes and
	 * No otherwise clear the scene and hide the frame rather than disposing it.
	 */
	private void saveThenExit() {
		if (((VolumeListModel) listModel).isModified()) {
			switch (JOptionPane.showConfirmDialog(
					this,
					new String[] { "The existing scene is not saved.",
							"Save the scene before quitting?" },
					"Save Before Quitting?",
					JOptionPane.YES_NO_CANCEL_OPTION,
					JOptionPane.WARNING_MESSAGE)) {
			case JOptionPane.YES_OPTION:
				save();
				if (volumeListFileName == null)
					break;
				clear();
				setVisible(false);
				break;
			case JOptionPane.NO_OPTION:
				clear();
				setVisible(false);
				break;
			default:
				break;
			}
		} else {
			clear();
			setVisible(false);
		}
	}

	/**
	 * @param args the command line arguments
	 */
	public static void main(String args[]) {
		// This standalone test builds an empty VolumeListModel and attaches it to a new frame. It
		// exits the JVM on window close, because the Close menu item only hides the frame.
		System.out.println("----------------------------------------");
		System.out.println("TEST: VolumeListFrame: Starting...");
		VolumeListModel volumeListModel = new VolumeListModel();
		VolumeListFrame volumeListFrame = new VolumeListFrame();
		volumeListFrame.setModel(volumeListModel);
		volumeListFrame.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				System.exit(0);
			}
		});
		volumeListFrame.setVisible(true);
		System.out.println("TEST: VolumeListFrame: Completed!");
		System.out.println("----------------------------------------");
	}

	// Variables declaration - do not modify//GEN-BEGIN:variables
	private JMenuItem closeMenuItem;

	private JMenu fileMenu;

	private JSeparator fileSeparator1;

	private JMenu filterMenu;

	private JMenuBar jMenuBar;

	private JMenuItem newMenuItem;

	private JMenuItem openMenuItem;

	private JMenuItem saveAsMenuItem;

	private JMenuItem saveFilterHttpVolumeMenuItem;
	
	private JMenuItem saveFilterSrbVolumeMenuItem;

	private JMenuItem saveFilterVolumeMenuItem;

	private JMenuItem saveFilterVolumeComputeIntensityMenuItem;

	private JMenuItem saveMenuItem;
	
	private VolumeListPanel volumeListPanel;

	/**
	 * Path of the scene file last opened or saved. It is null for a new or cleared scene.
	 */
	private String volumeListFileName;

}
