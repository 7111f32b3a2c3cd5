package vis.view.camera;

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

/**********************************************************
 * The CameraListFrame class edits a list of cameras.
 *
 *********************************************************/
public class CameraListFrame extends ItemListFrame {
  static final long serialVersionUID = 200503311245L;

//----------------------------------------------------------
// Component Fields
//----------------------------------------------------------
   private CameraListPanel cameraListPanel;
   private JMenuBar   cameraMenuBar;
   private JMenu       fileMenu;
   private JMenuItem      newMenuItem;
   private JMenuItem      openMenuItem;
   private JMenuItem      saveMenuItem;
   private JMenuItem      saveAsMenuItem;
   private JSeparator fileSeparator1;
   private JMenuItem      closeMenuItem;
   private JMenu       optionsMenu;
   private JCheckBoxMenuItem followCheckBoxMenuItem;
   private JCheckBoxMenuItem computeAlphaCheckBoxMenuItem;

//----------------------------------------------------------
// Constructor Methods
//----------------------------------------------------------
  public CameraListFrame() {
    initComponents();
    initialize();
  }

//----------------------------------------------------------
// Layout Method
//----------------------------------------------------------
  private void initComponents() {
    // Instantiate the components
    cameraListPanel = new CameraListPanel();
    cameraMenuBar = new JMenuBar();
    fileMenu = new JMenu();
    newMenuItem = new JMenuItem();
    openMenuItem = new JMenuItem();
    saveMenuItem = new JMenuItem();
    saveAsMenuItem = new JMenuItem();
    fileSeparator1 = new JSeparator();
    closeMenuItem = new JMenuItem();
    optionsMenu = new JMenu();
    followCheckBoxMenuItem = new JCheckBoxMenuItem();
    computeAlphaCheckBoxMenuItem = new JCheckBoxMenuItem();

    fileMenu.setText("File");
    newMenuItem.setText("New");
    newMenuItem.addActionListener
       (new ActionListener() {
      public void actionPerformed
       (ActionEvent evte) {
        newMenuItemActionPerformed(evte);
      }});
    fileMenu.add(newMenuItem);

    openMenuItem.setText("Open...");
    openMenuItem.addActionListener
       (new ActionListener() {
      public void actionPerformed
       (ActionEvent evte) {
        openMenuItemActionPerformed(evte);
      }});
    fileMenu.add(openMenuItem);

    saveMenuItem.setText("Save");
    saveMenuItem.addActionListener
       (new ActionListener() {
      public void actionPerformed
       (ActionEvent evte) {
        saveMenuItemActionPerformed(evte);
      }});
    fileMenu.add(saveMenuItem);

    saveAsMenuItem.setText("Save As...");
    saveAsMenuItem.addActionListener
       (new ActionListener() {
      public void actionPerformed
       (ActionEvent evte) {
        saveAsMenuItemActionPerformed(evte);
      }});
    fileMenu.add(saveAsMenuItem);

    fileMenu.add(fileSeparator1);
    closeMenuItem.setText("Close");
    closeMenuItem.addActionListener
       (new ActionListener() {
      public void actionPerformed
       (ActionEvent evte) {
        closeMenuItemActionPerformed(evte);
      }});
    fileMenu.add(closeMenuItem);

    cameraMenuBar.add(fileMenu);

    optionsMenu.setText("Options");
    followCheckBoxMenuItem.setText("Follow Camera");
    followCheckBoxMenuItem.addItemListener
       (new ItemListener() {
      public void itemStateChanged
       (ItemEvent evti) {
        followCheckBoxMenuItemItemStateChanged(evti);
      }});
    optionsMenu.add(followCheckBoxMenuItem);

    computeAlphaCheckBoxMenuItem.
      setSelected(true);
    computeAlphaCheckBoxMenuItem.
      setText("Compute Alpha");
    computeAlphaCheckBoxMenuItem.addItemListener
       (new ItemListener() {
      public void itemStateChanged
       (ItemEvent evti) {
        computeAlphaCheckBoxMenuItemItemStateChanged(evti);
      }});
    optionsMenu.add(computeAlphaCheckBoxMenuItem);

    cameraMenuBar.add(optionsMenu);

    // Layout the components
    setTitle("Camera Editor");
    getContentPane().add(
       cameraListPanel, BorderLayout.CENTER);
    pack();
  }

//----------------------------------------------------------
// Action Methods
//----------------------------------------------------------
/* Action method for the computeAlpha
   JCheckBoxMenuItem on the optionsMenu.
   Traps itemEvents passed to it by the
   system and passes this information to the
   model.
   Parameter evti: the evt passed to the
   method by the system */
  private void computeAlphaCheckBoxMenuItemItemStateChanged
   (ItemEvent evti) {
    // True only for a SELECTED change, so a DESELECTED event switches computing off.
    boolean computeAlpha =
      evti.getStateChange() ==
      ItemEvent.SELECTED;
    if (MainData.DEBUG) {
      System.out.println
        ("DEBUG: CameraListFrame: " +
         "computeAlphaCheckBox: " +
         "selected = " + computeAlpha);
    }
    ((CameraListModel)listModel).
            setComputeAlpha(computeAlpha);
    // Turning the option on recomputes right away; turning it off leaves the alpha values already
    // computed.
    if (computeAlpha) {
      ((CameraListModel)listModel).computeAlpha();
    }
  }

/* Helper method that clears out the current CameralistModel
  and tidies up.
*/
  private void clear () {
    listModel.clear();
    cameraListFileName = null;
    setTitle("Camera Editor: (new)");

    if (MainData.DEBUG) {
      System.out.println
        ("DEBUG: CameraListFrame: " +
         "Garbage collecting...");
    }
    // Finalization is run before the collection so that objects released by clear are finalized in
    // the same pass.
    System.runFinalization();
    System.gc();
    if (MainData.DEBUG) {
      System.out.println
        ("DEBUG: CameraListFrame: " +
         "Garbage collecting: Done.");
    }
  }

/* Helper method that opens a file chooser and
    sets the model and its corresponding panel to
    the data in a new cameraList file, or does
    nothing if no file was chosen.
*/
private void openAs () {
    String fileName = FileChooserFactory.
        openFileChooser(this, "Open Camera File",
          new String [] {"cam"});

    // A null name means the chooser was cancelled, and the open is then a no-op.
    if (fileName != null) {
    try {
        ((CameraListModel) listModel).
            readFile(fileName);
        // The file name and title are updated only after readFile returns, so a missing file
        // leaves the previous name in use.
        cameraListFileName = fileName;
        setTitle("Camera Editor: \""+ fileName +"\"");
      } catch (FileNotFoundException e) {
        System.out.println("ERROR: CameraListFrame: " +
          "openAs( ): File not found: " + fileName);
      }
    }
}

/* Helper method that runs when saving a file.
  If the cameraListFileName is null, this method
  calls saveAs();
*/
private void save () {
  // With no file name yet, Save acts as Save As; if that chooser is cancelled nothing is written.
  if (cameraListFileName == null) {
    saveAs();
  }
  else {
    ((CameraListModel) listModel).
          writeFile(cameraListFileName);
  }
}

/*Helper method that allows the user to select a
  file name and location for saving to.
 */
private void saveAs () {
    String fileName = FileChooserFactory.
        saveFileChooser(this, "Save Camera File",
          new String [] {"cam"});

    if (fileName != null) {
      ((CameraListModel) listModel).
            writeFile(fileName);
      cameraListFileName = fileName;
    }
}

/* Hides the frame, first offering to save an
   unsaved camera list. */
private void saveThenExit(){
  if(((CameraListModel)listModel).isModified()){
     // Cancel or closing the dialog matches no case, so the frame stays open and the list is kept.
     switch (JOptionPane.showConfirmDialog(this,
          new String[] {
            "The existing camera list is not saved." ,
            "Save the camera list before quitting?"},
        "Save Before Quitting?", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE)) {
          case JOptionPane.YES_OPTION:
            // save() may open a chooser; if the user cancels it, no file name is set and the
            // frame stays open with the list kept.
            save();
            if (cameraListFileName != null) {
              clear();
              setVisible(false);
            }
            break;
          case JOptionPane.NO_OPTION:
            clear();
            setVisible(false);
            break;
        }
    }else {
      clear();
      setVisible(false);
    }
  }

/*Action to allow shutdown of the camera options panel */
private void closeMenuItemActionPerformed
         (ActionEvent evte) {
    saveThenExit();
}

/*Action method for the New menu item.
  If the list has been modified by the user this method gives
  them a chance to change their mind.
*/
private void newMenuItemActionPerformed
         (ActionEvent evte) {
  if(((CameraListModel)listModel).isModified()){
     switch (JOptionPane.showConfirmDialog(this,
          new String[] {
            "The existing camera list is not saved." ,
            "Save the camera list first?"},
        "Save Before New?", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE)) {
          case JOptionPane.YES_OPTION:
            // As on close, a cancelled Save As keeps the list.
            save();
            if (cameraListFileName != null) {
              clear();
            }
            break;
          case JOptionPane.NO_OPTION:
            clear();
            break;
        }
  }else{
      clear();
    }
}

/* Action method for the Open menu item.
   Offers to save an unsaved list before opening. */
private void openMenuItemActionPerformed
         (ActionEvent evte) {
  if(((CameraListModel)listModel).isModified()){
    switch (JOptionPane.showConfirmDialog(this,
         new String[] {
           "The existing camera list is not saved." ,
           "Save the camera list first?"},
       "Save Before Open?",
       JOptionPane.YES_NO_CANCEL_OPTION,
       JOptionPane.WARNING_MESSAGE)) {
         case JOptionPane.YES_OPTION:
           // As on new, a cancelled Save As keeps the list and opens nothing.
           save();
           if (cameraListFileName != null) {
             openAs();
           }
           break;
         case JOptionPane.NO_OPTION:
           openAs();
           break;
       }
  }else {
      openAs();
    }
}

/* Action method for the Save menu item.
   Saves only if the list has been modified. */
private void saveMenuItemActionPerformed
         (ActionEvent evte) {
    // An unmodified list is not written, even if its file has since changed on disk.
    if(((CameraListModel)listModel).isModified()){
      save();
    }
  }


/* Action method for the Save As menu item. */
private void saveAsMenuItemActionPerformed
         (ActionEvent evte) {
    saveAs();
  }


/* Action method for the followCheckBoxMenuItem
   on the optionsMenu.
   Traps itemEvents passed to it by the
   system and passes this information to the
   panel.
   Parameter evti: the evt passed to the
   method by the system */
  private void followCheckBoxMenuItemItemStateChanged
   (ItemEvent evti) {
    boolean selected =
      evti.getStateChange() ==
      ItemEvent.SELECTED;
    if (MainData.DEBUG) {
      System.out.println
        ("DEBUG: CameraListFrame: " +
         "followCheckBox: " +
         "selected = " + selected);
    }
    cameraListPanel.setFollowCamera(selected);
  }

//----------------------------------------------------------
// Instance Data Setter and Getter Methods
//----------------------------------------------------------
// Instance Data
  private String cameraListFileName;

//----------------------------------------------------------
// Initialization Method
//----------------------------------------------------------
  private void initialize() {
    // Default settings
    setJMenuBar(cameraMenuBar);

    // Set the initial window location
    setLocation(MainData.WINWIDTH + 20, 250);

    // Set the window size to preferred size
    pack();
  }

//----------------------------------------------------------
// Model Setter and Getter Methods
//----------------------------------------------------------
/** Sets the model for this list. */
   @Override
   public void setModel(ItemListModel listModel) {
     this.listModel = listModel;
     CameraListModel cameraListModel =
         (CameraListModel) listModel;
     cameraListPanel.setModel(cameraListModel);
     // Each new model is forced into compute-alpha mode, and the checkbox is synced from the
     // model, which turns the option back on.
     cameraListModel.setComputeAlpha(true);
     // setSelected on a menu item fires an itemStateChanged event, so this may run computeAlpha
     // again through the handler.
     computeAlphaCheckBoxMenuItem.setSelected(
         cameraListModel.getComputeAlpha());
   }

//----------------------------------------------------------
// ListSelectionModel Getter Methods
//----------------------------------------------------------
/** Returns the ListSelectionModel for this list.*/
   @Override
   public ListSelectionModel getSelectionModel() {
     return cameraListPanel.getSelectionModel();
   }

//----------------------------------------------------------
// Test Method
//----------------------------------------------------------
  public static void main(String[] args) {
    System.out.println
      ("----------------------------------------");
    System.out.println
      ("TEST: CameraListFrame: " +
       "Starting...");

    CameraListModel cameraListModel =
        new CameraListModel();
    CameraListFrame cameraListFrame =
        new CameraListFrame();
    cameraListFrame.addWindowListener
            (new WindowAdapter() {
            @Override
            public void windowClosing
             (WindowEvent e) {
              System.exit(0);
    }});

    cameraListFrame.
       setModel(cameraListModel);
    cameraListFrame.setVisible(true);

    System.out.println
      ("TEST: CameraListFrame: " +
       "Completed!");
    System.out.println
      ("----------------------------------------");
  }
}
