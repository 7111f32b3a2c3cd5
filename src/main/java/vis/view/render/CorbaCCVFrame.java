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

/**
 * A frame displaying CCV data using CORBA.
 */
public class CorbaCCVFrame extends JFrame {
  
  static final long serialVersionUID = 200503311336L;
  
  private CorbaCCVPanel panel;
  
  /**
   * A model of the CCV data, to be displayed in the CORBA panel.
   */
  private CorbaCCVModel model;
  
  /**
   * A filename used when saving to file.
   */
  private String imageFileName;
  
  //==========================================================================
  
  /**
   * Creates a new CorbaCCVFrame with the specified name and data model.
   *
   * @param name the name of the frame
   * @param model the data model of this frame
   */
  public CorbaCCVFrame( String name, CorbaCCVModel model ) {
    super( name );
    
    this.model = model;
    
    // The panel is built with this frame and the model; the model must already be assigned because
    // the preferred size below reads its settings.
    panel = new CorbaCCVPanel( this, model );
    
    // The preferred size comes from the image resolution in the settings, so pack sizes the window
    // to fit the image at one pixel per image pixel.
    panel.setPreferredSize(
        new Dimension(
        model.settingsModel.getImageResolutionX(),
        model.settingsModel.getImageResolutionY()
    ) );
    
    getContentPane().add( panel, BorderLayout.CENTER );
    
    // Create the menu bar.
    createMenu();
    
    pack();
    
    // relocate
    setLocation( MainData.WINWIDTH + 20, 10 );
  }
  
  //==========================================================================
  
  /**
   * Sets the visibility of this window.
   */
  @Override
  public void setVisible( boolean visible ) {
    // The resolution may have changed since construction, so the size is read again and the frame
    // repacked every time visibility changes, including when it is hidden.
    panel.setPreferredSize(
        new Dimension(
        model.settingsModel.getImageResolutionX(),
        model.settingsModel.getImageResolutionY()
    ) );
    
    pack();
    
    super.setVisible( visible );
  }
  
  private void createMenu() {
    
    // Declare local variables.
    JMenuItem newItem = new JMenuItem();
    JMenuItem openItem = new JMenuItem();
    JMenuItem saveItem = new JMenuItem();
    JMenuItem saveAsItem = new JMenuItem();
    JSeparator separator1 = new JSeparator();
    JMenuItem closeItem = new JMenuItem();
    
    newItem.setText( "New" );
    newItem.addActionListener(
        new ActionListener() {
      public void actionPerformed( ActionEvent evt ) {
        newMenuItemActionPerformed( evt );
      }
    } );

    openItem.setText( "Open..." );
    openItem.addActionListener(
        new ActionListener() {
      public void actionPerformed( ActionEvent evt ) {
        openMenuItemActionPerformed( evt );
      }
    } );

    saveItem.setText( "Save" );
    saveItem.addActionListener(
        new ActionListener() {
      public void actionPerformed( ActionEvent evt ) {
        saveMenuItemActionPerformed( evt );
      }
    } );
    
    saveAsItem.setText( "Save As..." );
    saveAsItem.addActionListener(
        new ActionListener() {
      public void actionPerformed( ActionEvent evt ) {
        saveAsMenuItemActionPerformed( evt );
      }
    } );
    
    closeItem.setText( "Close" );
    closeItem.addActionListener(
        new ActionListener() {
      public void actionPerformed( ActionEvent evt ) {
        closeMenuItemActionPerformed( evt );
      }
    } );

    JMenu fileMenu = new JMenu();
    fileMenu.setText( "File" );
    fileMenu.add( newItem );
    fileMenu.add( openItem );
    fileMenu.add( saveItem );
    fileMenu.add( saveAsItem );
    fileMenu.add( separator1 );
    fileMenu.add( closeItem );

    JMenuBar menuBar = new JMenuBar();
    menuBar.add( fileMenu );
    
    setJMenuBar( menuBar );
  }
  
  //==========================================================================
  
  private void newMenuItemActionPerformed( ActionEvent evt ) {
    model.clearImage();
    imageFileName = null;
  }
  
  private void openMenuItemActionPerformed( ActionEvent evt ) {
    openAs();
  }
  
  private void saveMenuItemActionPerformed( ActionEvent evt ) {
    save();
  }
  
  private void saveAsMenuItemActionPerformed( ActionEvent evt ) {
    saveAs();
  }
  
  private void closeMenuItemActionPerformed( ActionEvent evt ) {
    // NOTE Instead exit, this frame is just hidden.
    setVisible( false );
  }
  
  //==========================================================================
  
  /**
   * Reads the image data from file into this model.
   */
  private void openAs() {
    
    String tempFileName = FileChooserFactory.openFileChooser(
        this, "Open Image File", ImagePanel.getImageFileTypes()
    );
    if( tempFileName == null ) {
      // user cancelled
      return;
    }
    
    // The filename is recorded only after the read call returns, so a later Save writes back to
    // the file that was opened.
    model.readImageFromFile( tempFileName );
    imageFileName = tempFileName;
  }
  
  /**
   * Writes the image data from this model to file.
   */
  private void save() {
    
    // With no file opened or saved yet, save falls back to the chooser; after that it overwrites
    // the last chosen file without asking.
    if( imageFileName == null ) {
      // no previous filename
      saveAs();
    } else {
      model.writeImageToFile( imageFileName );
    }
  }

  /**
   * Writes the image data from this model to file.
   */
  private void saveAs() {
    
    String tempFileName = FileChooserFactory.saveFileChooser(
        this, "Save Image File", ImagePanel.getImageFileTypes()
    );
    if( tempFileName == null ) {
      // user cancelled
      return;
    }
    
    // The name is stored only after writing, and a cancelled chooser returns earlier, so a cancel
    // keeps the previous filename.
    model.writeImageToFile( tempFileName );
    imageFileName = tempFileName;
  }
  
  //==========================================================================
  
  /**
   * Tests this frame.
   *
   * @param args command line arguments
   */
  public static void main( String[] args ) {
    
    System.out.println( "----------------------------------------" );
    System.out.println( "TEST: CorbaCCVFrame: Starting..." );
    
    CorbaCCVModel model = new CorbaCCVModel( new SettingsModel() );
    
    CorbaCCVFrame frame = new CorbaCCVFrame( "CorbaCCVFrame", model );
    
    // Only this test exits the JVM on close; the Close menu item merely hides the frame.
    frame.addWindowListener( new WindowAdapter() {
      @Override
      public void windowClosing( WindowEvent evt ) {
        System.exit( 0 );
      }
    } );
    
    frame.setVisible( true );
    
    System.out.println( "TEST: CorbaCCVFrame: Completed!" );
    System.out.println( "----------------------------------------" );
  }
  
}
