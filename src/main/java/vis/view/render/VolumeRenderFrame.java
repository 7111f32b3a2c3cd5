/*
 * Shows a volume-rendered image in a window with a File menu that creates, opens, saves and closes
 * the image. The frame builds a VolumeRenderPanel around the shared VolumeRenderModel and sizes it
 * from the model's settings resolution. Each menu item is routed to the model's clear, read or
 * write call. The imageFileName field remembers the file last opened or saved, so Save can write
 * back to it without asking, and New forgets it.
 */
package vis.view.render;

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

import vis.util.swing.FileChooserFactory;
import vis.util.swing.ImagePanel;
import vis.view.base.MainData;
import vis.view.base.SettingsModel;

public class VolumeRenderFrame extends JFrame {
	
	static final long serialVersionUID = 200503311334L;
	private VolumeRenderPanel panel;
	private VolumeRenderModel model;
	/**
	 * Path of the image last opened or saved; null means Save must ask for a name first.
	 */
	private String imageFileName;
	
	public VolumeRenderFrame(String title, VolumeRenderModel model) {
		
		super(title);
		
		this.model = model;
		
		panel = new VolumeRenderPanel(this, model);
				
		// The preferred size comes from the settings resolution, so pack() sizes the window to the
		// rendered image.
		panel.setPreferredSize(new Dimension(model.settingsModel.getImageResolutionX(), model.settingsModel.getImageResolutionY()));		
		getContentPane().add(panel, BorderLayout.CENTER);
		
		// Setup control menu
		createMenu();

		pack();
		
		// Offsets the frame 20 pixels past MainData.WINWIDTH horizontally and 10 pixels down from
		// the top.
		setLocation(MainData.WINWIDTH + 20, 10);
		
	}
	
	/**
	 * Re-reads the resolution and repacks on every show or hide, because settings may have changed
	 * while the frame was hidden; the same instance is reused, since Close only hides it.
	 */
	public void setVisible(boolean visible) {
		
		// Properties may have changed since last time window was displayed
		panel.setPreferredSize(new Dimension(model.settingsModel.getImageResolutionX(), model.settingsModel.getImageResolutionY()));		
		pack();

		super.setVisible(visible);
		
	}
	
	private void createMenu() {
	
		JMenuItem newItem = new JMenuItem();
		JMenuItem openItem = new JMenuItem();
		JMenuItem saveItem = new JMenuItem();
		JMenuItem saveAsItem = new JMenuItem();
		JSeparator jSeparator1 = new JSeparator();
		JMenuItem closeItem = new JMenuItem();
		
		newItem.setText("New");
		newItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				newMenuItemActionPerformed(event);
			}
		});
		openItem.setText("Open...");
		openItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				openMenuItemActionPerformed(event);
			}
		});
		saveItem.setText("Save");
		saveItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				saveMenuItemActionPerformed(event);
			}
		});
		saveAsItem.setText("Save As...");
		saveAsItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				saveAsMenuItemActionPerformed(event);
			}
		});
		closeItem.setText("Close");
		closeItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				closeMenuItemActionPerformed(event);
			}
		});
		
		JMenu fileMenu = new JMenu();
		fileMenu.setText("File");
		fileMenu.add(newItem);
		fileMenu.add(openItem);
		fileMenu.add(saveItem);
		fileMenu.add(saveAsItem);
		fileMenu.add(jSeparator1);
		fileMenu.add(closeItem);
		
		JMenuBar menuBar = new JMenuBar();
		menuBar.add(fileMenu);
		
		setJMenuBar(menuBar);
	
	}
	
	/**
	 * Clears the model's image and drops the remembered file name, so the next Save behaves like
	 * Save As.
	 */
	private void newMenuItemActionPerformed(ActionEvent event) {
		
		model.clearImage();
		imageFileName = null;
	}
	
	private void openMenuItemActionPerformed(ActionEvent event) {
		
		openAs();
		
	}
	
	private void saveMenuItemActionPerformed(ActionEvent event) {
		
		save();
		
	}
	
	private void saveAsMenuItemActionPerformed(ActionEvent event) {
		
		saveAs();
		
	}

	private void closeMenuItemActionPerformed(ActionEvent event) {
		
		this.setVisible(false);
		
	}
	
	private void openAs() {
		String fileName = FileChooserFactory.openFileChooser(this, "Open Image File", ImagePanel.getImageFileTypes());
		Object object = null;
		// On a null name from the chooser nothing is read and the remembered file name is kept.
		if (fileName == null) return; 
		model.readImageFromFile(fileName);
		imageFileName = fileName;		
	}
	
	private void save() {
		// With no remembered name, Save falls through to the chooser; otherwise it overwrites the
		// last file without asking.
		if (imageFileName == null) { 
			saveAs();
		}
		else {
			model.writeImageToFile(imageFileName);
		}
	}
	
	private void saveAs() {
		String fileName = FileChooserFactory.saveFileChooser(this, "Save Image File", ImagePanel.getImageFileTypes());
		Object object = null;
		if (fileName == null) return; 
		model.writeImageToFile(fileName);
		// Recorded after the write call, so a later Save targets this file.
		imageFileName = fileName;
	}
	
	
	/**
	 * Stand-alone check that builds the frame over a fresh SettingsModel and exits the JVM when
	 * the window is closed, since Close from the menu would only hide it.
	 */
	public static void main(String[] args) {

		System.out.println("----------------------------------------");
		System.out.println("TEST: VolumeRenderFrame: Starting...");
		
		VolumeRenderModel model = new VolumeRenderModel(new SettingsModel()); 
		VolumeRenderFrame frame = new VolumeRenderFrame("VolumeRenderFrame", model);
		frame.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent event) {
				System.exit(0);
			}
		});
		frame.setVisible(true);

		System.out.println("TEST: VolumeRenderFrame: Completed!");
		System.out.println("----------------------------------------");
		
	}


}
