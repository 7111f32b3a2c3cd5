/*
 * Shows the model's image panel in a window with a File menu to clear, open and save the image.
 * The constructor wraps the model in a GalrenServerPanel, sizes it from the settings model's image
 * resolution, adds the menu and packs. setVisible resizes and repacks again, so a resolution
 * changed after construction is used the next time the window is shown. The handlers go through
 * openAs, save and saveAs, which share imageFileName: it is set after a successful choice, cleared
 * by New, and a null value makes Save ask for a file.
 */
package vis.view.render;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.event.ActionEvent;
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

public class GalrenServerFrame extends JFrame
{
  /** Serialization ID. */
  static final long serialVersionUID = 200503311333L;

  /**
   * Holds the model's image panel; its preferred size follows the settings resolution at each
   * setVisible call.
   */
  private GalrenServerPanel panel;
  private GalrenServerModel model;
  /**
   * Last opened or saved path, or null before any file and after New; null sends Save to the Save
   * As dialog.
   */
  private String imageFileName;

  public GalrenServerFrame(String name, GalrenServerModel newModel)
  {
    super(name);

    model = newModel;

    panel = new GalrenServerPanel(this, model);
    // Together with pack, this makes the image area match the resolution; for example, 800 by 600
    // gives an 800 by 600 content panel below the menu bar.
    panel.setPreferredSize(new Dimension(model.settingsModel.getImageResolutionX(), model.settingsModel.getImageResolutionY()));

    getContentPane().add(panel, BorderLayout.CENTER);

    createMenu();

    // Must follow createMenu so that the packed size also counts the menu bar.
    pack();

    // Puts the window just right of the main window, offset by a 20 pixel gap, 10 pixels below the
    // top.
    setLocation(MainData.WINWIDTH + 20, 10);

  }

  /**
   * Also called by Close with false, so hiding resizes too; when showing, the new size is set
   * before the window appears.
   */
  public void setVisible(boolean value)
  {
    // Update the panel relative to new resolution values before show()'ing
    panel.setPreferredSize(new Dimension(model.settingsModel.getImageResolutionX(), model.settingsModel.getImageResolutionY()));
    pack();

    super.setVisible(value);
  }

  /**
   * Builds the single File menu; each item's listener forwards to its own private handler method.
   */
  private void createMenu()
  {
    JMenuItem newMenuItem = new JMenuItem();
    JMenuItem openMenuItem = new JMenuItem();
    JMenuItem saveMenuItem = new JMenuItem();
    JMenuItem saveAsMenuItem = new JMenuItem();
    JSeparator fileMenuSeparator = new JSeparator();
    JMenuItem closeMenuItem = new JMenuItem();

    newMenuItem.setText("New");
    newMenuItem.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent ev) {
        newMenuItemActionPerformed(ev);
      }
    });
   
    openMenuItem.setText("Open...");
    openMenuItem.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent ev) {
        openMenuItemActionPerformed(ev);
      }
    });

    saveMenuItem.setText("Save");
    saveMenuItem.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent ev) {
        saveMenuItemActionPerformed(ev);
      }
    });

    saveAsMenuItem.setText("Save As...");
    saveAsMenuItem.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent ev) {
        saveAsMenuItemActionPerformed(ev);
      }
    });

    closeMenuItem.setText("Close");
    closeMenuItem.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent ev) {
        closeMenuItemActionPerformed(ev);
      }
    });

    // Items appear in the order they are added, with a separator before Close.
    JMenu fileMenu = new JMenu();
    fileMenu.setText("File");
    fileMenu.add(newMenuItem);
    fileMenu.add(openMenuItem);
    fileMenu.add(saveMenuItem);
    fileMenu.add(saveAsMenuItem);
    fileMenu.add(fileMenuSeparator);
    fileMenu.add(closeMenuItem);

    JMenuBar menuBar = new JMenuBar();    
    menuBar.add(fileMenu);   

    setJMenuBar(menuBar);
  }

  private void newMenuItemActionPerformed(ActionEvent ev)
  {
    // Clears the image and forgets the file name, so a later Save asks for a new file.
    model.clearImage();
    imageFileName = null;
  }

  private void openMenuItemActionPerformed(ActionEvent ev)
  {
    openAs();
  }

  private void saveMenuItemActionPerformed(ActionEvent ev)
  {
    save();
  }

  private void saveAsMenuItemActionPerformed(ActionEvent ev)
  {
    saveAs();
  }

  private void closeMenuItemActionPerformed(ActionEvent ev)
  {
    // Hides through the overridden setVisible without disposing, so the frame can be shown again
    // with the same model.
    setVisible(false);
  }

  private void openAs()
  {
    // Offers only the image file types ImagePanel reports; cancelling returns null.
    String openFileName = FileChooserFactory.openFileChooser(this, "Open Image File", ImagePanel.getImageFileTypes());

    FileDialog dialog = null;
    
    if(openFileName == null)
    {
        return;
    }

    // The name is stored only after the read call, so Save then writes back to the opened file.
    model.readImageFromFile(openFileName);
    imageFileName = openFileName;
  }

  /**
   * Writes straight to the remembered file; if none is remembered, Save As asks for one.
   */
  private void save()
  {
    if(imageFileName == null)
    {
      saveAs();
    }
    else
    {
      model.writeImageToFile(imageFileName);
    }
  }

  private void saveAs()
  {
    String saveFileName = FileChooserFactory.saveFileChooser(this, "Save Image File", ImagePanel.getImageFileTypes());

    FileDialog dialog = null;
    
    // On cancel, nothing is written and the previous file name is kept.
    if(saveFileName == null)
    {
        return;
    }

    model.writeImageToFile(saveFileName);
    // Storing the chosen name makes the next plain Save overwrite this file without prompting.
    imageFileName = saveFileName;
  }

  /**
   * Manual test launcher: the Completed message prints once the window is shown, and closing the
   * window exits the process.
   */
  public static void main(String[] args)
  {
    System.out.println("----------------------------------------");
    System.out.println("TEST: GalrenServerFrame: Starting...");

    GalrenServerModel model = new GalrenServerModel(new SettingsModel());
    GalrenServerFrame frame = new GalrenServerFrame("GalrenServerFrame", model);

    frame.addWindowListener(new WindowAdapter()
    {
      public void windowClosing(WindowEvent ev)
      {
        System.exit(0);
      }
    });

    frame.setVisible(true);

    System.out.println("TEST: GalrenServerFrame: Completed!");
    System.out.println("----------------------------------------");
  }
}
