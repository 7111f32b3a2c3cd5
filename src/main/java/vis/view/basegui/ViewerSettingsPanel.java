/*
 * Builds a Swing form that edits a SettingsModel and writes the user's input back into it.
 * Construction creates the controls from the model and lays them out on a four-column
 * GridBagLayout, then loadFields copies the model's current values into them. Checkboxes and the
 * default-view combo box push each change straight to the model through their listeners, while the
 * text fields are parsed and validated only when saveFields runs from OK or Apply. OK hides the
 * owning frame only if saveFields reached its end, Cancel hides it without reading any text field,
 * and Defaults resets the model and reloads the controls.
 */
package vis.view.basegui;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.vecmath.Vector3d;

import vis.util.swing.FileChooserFactory;
import vis.util.swing.ValueTextField;
import vis.view.base.MainData;
import vis.view.base.SettingsModel;

/**
 * The shared listeners tell controls apart by component name, so each name given to createCheckBox
 * must match a branch in CheckBoxItemListener; an unmatched name only prints an error line and
 * never reaches the model.
 */
public class ViewerSettingsPanel extends javax.swing.JPanel 
                                   implements SwingConstants{

  static final long serialVersionUID = 200503311327L;


  /**
   * Parent for the warning dialogs and the folder chooser, and the window that OK and Cancel hide.
   */
  private ViewerSettingsFrame frame;
  /**
   * Read by loadFields and written by the listeners and saveFields; initialize reads it at once,
   * so it must be non-null when the constructor runs.
   */
  private SettingsModel model;
  private JCheckBox sceneBoundBoxCheckBox;
  private JTextField sceneCenterXField;
  private JTextField sceneCenterYField;
  private JTextField sceneCenterZField;
  private JTextField sceneExtentXField;
  private JTextField sceneExtentYField;
  private JTextField sceneExtentZField;
  private JCheckBox showAxisCheckBox;
  private JCheckBox showHeadlightCheckBox;
  private JComboBox defaultViewComboBox;
  private JCheckBox showPointCloudCheckBox;
  private JCheckBox showSelectionBoxCheckBox;
  private JCheckBox showTexture3DCheckBox;
  private JCheckBox showDepthCueingCheckBox;
  private JTextField volumeResolutionXField;
  private JTextField volumeResolutionYField;
  private JTextField volumeResolutionZField;
  private JTextField httpUriField;
  private JTextField srbUriField;
  private JCheckBox useHttpCacheCheckBox;
  private JCheckBox useSrbCacheCheckBox;
  private JTextField cacheDirectoryField;
  private JButton browseCacheButton;
  /**
   * Set false at the start of every saveFields call and true only after its last step, so OK can
   * tell whether all groups were stored.
   */
  private boolean fieldsSaved;


  /**
   * Shared by addComponent; each call overwrites the grid position and span, while fill, weight
   * and insets keep the values set once in initialize.
   */
  protected GridBagLayout gbLayout;
  protected GridBagConstraints gbConstraints;


  /** Creates the viewer settings panel
   * @param frame frame contaning this panel
   * @param model the settings model which controls this dialog window
   */
  public ViewerSettingsPanel( ViewerSettingsFrame frame, SettingsModel model)
  {
    this.frame = frame;
    this.model = model;

    // initialize must run first, because loadFields dereferences every control field it creates.
    initialize( );
    loadFields( );
  }


  private void initialize( ) 
  {    

    // createCheckBox sets the initial state before it attaches the listener, so building the
    // controls does not call any model setter.
    sceneBoundBoxCheckBox = createCheckBox( "sceneBoundBoxCheckBox", "Show Scene Bounding Box", model.getSceneBoundBox() );
    // Text fields start empty; loadFields fills them from the model right after initialize
    // returns.
    sceneCenterXField = createTextField( "sceneCenterXField", "" );
    sceneCenterYField = createTextField( "sceneCenterYField", "" );
    sceneCenterZField = createTextField( "sceneCenterZField", "" );
    sceneExtentXField = createTextField( "sceneExtentXField", "" );
    sceneExtentYField = createTextField( "sceneExtentYField", "" );
    sceneExtentZField = createTextField( "sceneExtentZField", "" );
    showAxisCheckBox = createCheckBox( "showAxisCheckBox", "Show X-Y-Z Axis", model.getShowAxis() );
    showHeadlightCheckBox = createCheckBox( "showHeadlightCheckBox", "Enable Headlight", model.getShowHeadlight() );

    defaultViewComboBox = new JComboBox( );
    // Read before any item is added: adding the first item to the empty combo box selects index 0
    // and fires the listener registered above, which writes 0 into the model's view point.
    int currentViewPoint = model.getViewPoint( );
    defaultViewComboBox.addActionListener( new ActionListener( ) {
      public void actionPerformed( ActionEvent evt ) {
        defaultViewComboBoxActionPerformed( evt );
      }
    } );
    defaultViewComboBox.addItem( "X-Y-Z Isometric" );
    defaultViewComboBox.addItem( "Z - Stack" );
    // Restores the view point saved above; the selection listener fires again and writes this same
    // index back to the model. Index 0 is the isometric item and 1 the Z-stack item, in the order
    // they were added.
    defaultViewComboBox.setSelectedIndex( currentViewPoint );

    showTexture3DCheckBox = createCheckBox( "showTexture3DCheckBox", "Texture 3D Volume Display", model.getShowTexture3D() );
    showPointCloudCheckBox = createCheckBox( "showPointCloudCheckBox", "Point Cloud Volume Display", model.getShowPointCloud() );
    showSelectionBoxCheckBox = createCheckBox( "showSelectionBoxCheckBox", "Show Selection Boxes", model.getShowSelectionBox() );
    showDepthCueingCheckBox = createCheckBox( "showDepthCueingCheckBox", "Enable Depth Cueing", model.getShowDepthCueing() );

    volumeResolutionXField = createTextField( "volumeResolutionXField", "" );
    volumeResolutionYField = createTextField( "volumeResolutionYField", "" );
    volumeResolutionZField = createTextField( "volumeResolutionZField", "" );

    httpUriField = createTextField( "httpUriField", "" );
    srbUriField = createTextField( "srbUriField", "" );
    useHttpCacheCheckBox = createCheckBox( "useHttpCacheCheckBox", "Cache HTTP Files", model.getUseHttpCache() );
    useSrbCacheCheckBox = createCheckBox( "useSrbCacheCheckBox", "Cache SRB Files", model.getUseSrbCache() );
    cacheDirectoryField = createTextField( "cacheDirectoryField", "" );
    JPanel dummyFileTextPanel = new JPanel( );
    browseCacheButton = new JButton( "Browse..." );
    browseCacheButton.addActionListener( new BrowseButtonActionListener( ) );

    JButton okButton = new JButton( "OK" );
    okButton.addActionListener( new OkButtonActionListener( ) );
    JButton applyButton = new JButton( "Apply" );
    applyButton.addActionListener( new ApplyButtonActionListener( ) );
    JButton cancelButton = new JButton( "Cancel" );
    cancelButton.addActionListener( new CancelButtonActionListener( ) );
    JButton defaultsButton = new JButton( "Defaults" );
    defaultsButton.addActionListener( new DefaultsButtonActionListener( ) );

    JLabel dummyLabel = new JLabel( );
    // A label 100 pixels wide and 1 pixel high serves as a near-invisible spacer in the top grid
    // row.
    dummyLabel.setPreferredSize(  new Dimension( 100, 1 ) );


    //------- Main Panel Manager -----------------------------------------
    gbLayout = new GridBagLayout( );
    this.setLayout( gbLayout );
    gbConstraints = new GridBagConstraints( );
    // With HORIZONTAL fill and weightx 1 on every cell, extra width is shared among the columns
    // and each component stretches to fill its cell; the insets put 4 pixels above and to the left
    // of each one.
    gbConstraints.fill = GridBagConstraints.HORIZONTAL;
    gbConstraints.weightx = 1;
    gbConstraints.insets = new Insets(4,4,0,0);

    //------- Construct the panel ----------------------------------------------

    int y = 0;
    addComponent( dummyLabel, 0, y, 1, 1 );
    addComponent( dummyLabel, 1, y, 1, 1 );
    addComponent( dummyLabel, 2, y, 1, 1 );
    addComponent( dummyLabel, 3, y, 1, 1 );
    y++;
    // Rows are numbered by y as they are added, so inserting a row in the middle only needs a new
    // block with its own y++.
    addComponent( new JLabel( " Viewer Settings:"), 0, y, 2, 1 );
    addComponent( showAxisCheckBox, 2, y, 1, 1 );
    addComponent( showHeadlightCheckBox, 3, y, 1, 1 );
    y++;

    addComponent( new JLabel( " Default View:"), 1, y, 1, 1 );
    addComponent( defaultViewComboBox, 2, y, 1, 1 );
    y++;
 
    // Separators span all four columns (gridx 0, width 4) to divide the form into groups.
    addComponent( new JSeparator( ), 0, y, 4, 1 ); 
    y++;

    addComponent( new JLabel( " Max Volume Res:" ), 0, y, 1, 1 );
    addComponent( volumeResolutionXField, 1, y, 1, 1 );
    addComponent( volumeResolutionYField, 2, y, 1, 1 );
    addComponent( volumeResolutionZField, 3, y, 1, 1 );
    y++;

    addComponent( new JSeparator( ), 0, y, 4, 1 ); 
    y++;

    addComponent( new JLabel( " HTTP Path:"), 0, y, 1, 1 );
    // The path fields start at column 1 and span the remaining three columns, to the right edge of
    // the grid.
    addComponent( httpUriField, 1, y, 3, 1 );
    y++;
    addComponent( new JLabel( " SRB Path:"), 0, y, 1, 1 );
    addComponent( srbUriField, 1, y, 3, 1 );
    y++;

    addComponent( useHttpCacheCheckBox, 0, y, 1, 1 );
    y++;
    addComponent( useSrbCacheCheckBox, 0, y, 1, 1 );
    y++;
    addComponent( new JLabel( " Cache Directory:"), 0, y, 1, 1 );
    // The cache directory field takes columns 1 and 2, leaving column 3 for the Browse button on
    // the same row.
    addComponent( cacheDirectoryField, 1, y, 2, 1 );
    addComponent( browseCacheButton, 3, y, 1, 1 );
    y++;

    addComponent( new JSeparator( ), 0, y, 4, 1 ); 
    y++;

    addComponent( new JLabel( " Default Volume Display:"), 0, y, 4, 1 );
    y++;
    addComponent( showTexture3DCheckBox, 0, y, 2, 1 );
    addComponent( showDepthCueingCheckBox, 2, y, 2, 1 );
    y++;
    addComponent( showPointCloudCheckBox, 0, y, 2, 1 );	
    y++;
    addComponent( showSelectionBoxCheckBox, 0, y, 2, 1 );	
    y++;

    addComponent( new JSeparator( ), 0, y, 4, 1 );		// separator above buttons
    y++;

    // One button per column in the last row, so the four buttons share the width equally.
    addComponent( okButton, 0, y, 1, 1 );
    addComponent( applyButton, 1, y, 1, 1 );
    addComponent( cancelButton, 2, y, 1, 1 );
    addComponent( defaultsButton, 3, y, 1, 1 );
    y++;

  }



  /**
   * Places one component at a grid cell with the given spans. GridBagLayout copies the constraints
   * it is given, so reusing the one shared object for every call does not change components added
   * earlier.
   */
  protected void addComponent( JComponent component, int gridx, int gridy, int gridwidth, int gridheight ) 
  {
    gbConstraints.gridx = gridx;
    gbConstraints.gridy = gridy;
    gbConstraints.gridwidth = gridwidth;
    gbConstraints.gridheight = gridheight;
    gbLayout.setConstraints( component, gbConstraints );
    add( component );
  }



  /**
   * Every field made here is named for lookup in TextFieldActionListener, which handles the Enter
   * key; values are not read from these fields until saveFields runs.
   */
  protected JTextField createTextField( String name, String value )
  {
    JTextField textField = new JTextField( value );
    textField.setName( name );
    textField.addActionListener( new TextFieldActionListener( ) );
    return textField;
  }



  /**
   * Variant for ValueTextField controls that starts from a float value and routes Enter to
   * ValueTextFieldActionListener.
   */
  protected ValueTextField createValueTextField( String name, float value )
  {
    ValueTextField textField = new ValueTextField( );
    textField.setName( name );
    textField.setValue( value );
    textField.addActionListener( new ValueTextFieldActionListener( ) );
    return textField;
  }


  //-----------------------------------------------------------------------------------------------

  protected JCheckBox createCheckBox( String name, String text, boolean value )
  {
    JCheckBox checkBox = new JCheckBox( text );
    checkBox.setSelected( value );
    checkBox.setName( name );
    checkBox.addItemListener( new CheckBoxItemListener( ) );
    // Copies the foreground colour of a fresh JLabel, so checkbox text matches label text under
    // the current look and feel.
    checkBox.setForeground( new JLabel( ).getForeground( ) );
    return checkBox;
  }


  //-----------------------------------------------------------------------------------------------

  public void loadFields( )
  {
    // Overwrites every control with the model's values. A checkbox or combo box whose state
    // changes here fires its listener, which writes that same value back into the model.
    if ( MainData.DEBUG ) System.out.println( "DEBUG: ViewerSettingsPanel: loadFields( )" );

    boolean sceneBoundBox = model.getSceneBoundBox( );
    sceneBoundBoxCheckBox.setSelected( sceneBoundBox );

    Vector3d sceneCenter = model.getSceneCenter( );
    sceneCenterXField.setText( String.valueOf( sceneCenter.x ) );
    sceneCenterYField.setText( String.valueOf( sceneCenter.y ) );
    sceneCenterZField.setText( String.valueOf( sceneCenter.z ) );
    Vector3d sceneExtent = model.getSceneExtent( );
    sceneExtentXField.setText( String.valueOf( sceneExtent.x ) );
    sceneExtentYField.setText( String.valueOf( sceneExtent.y ) );
    sceneExtentZField.setText( String.valueOf( sceneExtent.z ) );
    boolean showAxis = model.getShowAxis( );
    showAxisCheckBox.setSelected( showAxis );
    boolean showHeadlight = model.getShowHeadlight( );
    showHeadlightCheckBox.setSelected( showHeadlight );

    // Assumes getViewPoint returns 0 or 1, the only indices the combo box holds.
    defaultViewComboBox.setSelectedIndex( model.getViewPoint( ) );

    boolean showTexture3D = model.getShowTexture3D( );
    showTexture3DCheckBox.setSelected( showTexture3D );
    boolean showPointCloud = model.getShowPointCloud( );
    showPointCloudCheckBox.setSelected( showPointCloud );
    boolean showSelectionBox = model.getShowSelectionBox( );
    showSelectionBoxCheckBox.setSelected( showSelectionBox );
    boolean showDepthCueing = model.getShowDepthCueing( );
    showDepthCueingCheckBox.setSelected( showDepthCueing );

    volumeResolutionXField.setText( String.valueOf( model.getVolumeResolutionX( ) ) );
    volumeResolutionYField.setText( String.valueOf( model.getVolumeResolutionY( ) ) );
    volumeResolutionZField.setText( String.valueOf( model.getVolumeResolutionZ( ) ) );

    httpUriField.setText( String.valueOf( model.getHttpUri( ) ) );
    srbUriField.setText( String.valueOf( model.getSrbUri( ) ) );
    boolean useHttpCache = model.getUseHttpCache( );
    useHttpCacheCheckBox.setSelected( useHttpCache );
    boolean useSrbCache = model.getUseSrbCache( );
    useSrbCacheCheckBox.setSelected( useSrbCache );
    cacheDirectoryField.setText( String.valueOf( model.getCacheDirectory( ) ) );
    // Cache directory editing and the Browse button follow only the SRB cache flag, and only when
    // this method runs; toggling that checkbox later updates the model but not these two controls.
    cacheDirectoryField.setEditable( useSrbCache );
    browseCacheButton.setEnabled( useSrbCache );

  }


  /**
   * Commits the text fields in groups: scene center, then scene extent, then volume resolution,
   * then the three strings. Each group is checked before it is stored, and the first failing group
   * shows a warning and returns, so groups before it stay stored in the model while later ones are
   * not touched.
   */
  private void saveFields( )
  { 
    if ( MainData.DEBUG ) System.out.println( "DEBUG: ViewerSettingsPanel: saveFields( )" );
    // Cleared first so that any early return below leaves it false and OK keeps the frame open.
    fieldsSaved = false;

    try {
      Vector3d sceneCenter = new Vector3d( );
      // The text is parsed as float and widened into the vector's double fields; text that is
      // empty or not a number throws NumberFormatException and leads to the warning below.
      sceneCenter.x = Float.parseFloat( sceneCenterXField.getText( ) );
      sceneCenter.y = Float.parseFloat( sceneCenterYField.getText( ) );
      sceneCenter.z = Float.parseFloat( sceneCenterZField.getText( ) );
      model.setSceneCenter( sceneCenter );
    }
    catch ( NumberFormatException e ) {
      JOptionPane.showMessageDialog( frame, "WARNING: The scene center values must be floating point." );
      return;
    }

    try {
      Vector3d sceneExtent = new Vector3d( );
      sceneExtent.x = Float.parseFloat( sceneExtentXField.getText( ) );
      sceneExtent.y = Float.parseFloat( sceneExtentYField.getText( ) );
      sceneExtent.z = Float.parseFloat( sceneExtentZField.getText( ) );
      // Every extent component must be above zero: with X, Y and Z set to 2.0, 0 and 1.5, Y fails
      // this check, a warning is shown and the method returns with the new center already stored
      // but the extent unchanged.
      if ( sceneExtent.x <= 0.0f || sceneExtent.y <= 0.0f || sceneExtent.z <= 0.0f ) {
        JOptionPane.showMessageDialog( frame, "WARNING: The scene extent values must be positive floating point." );
        return;
      }
      model.setSceneExtent( sceneExtent );
    }
    catch ( NumberFormatException e ) {
      JOptionPane.showMessageDialog( frame, "WARNING: The scene extent values must be positive integers." );
      return;
    }

    try {
      // Integer.parseInt accepts only whole numbers, so text such as 128.0 or 64 followed by a
      // space throws and leads to the same warning as a zero or negative value.
      int volumeResolutionX = Integer.parseInt( volumeResolutionXField.getText( ) );
      int volumeResolutionY = Integer.parseInt( volumeResolutionYField.getText( ) );
      int volumeResolutionZ = Integer.parseInt( volumeResolutionZField.getText( ) );
      if ( volumeResolutionX <= 0 || volumeResolutionY <= 0 || volumeResolutionZ <= 0 ) {
        JOptionPane.showMessageDialog( frame, "WARNING: The volume resolution values must be positive integers." );
        return;
      }
      // The three resolution setters run only after all three values parsed and passed the range
      // check, so the model never receives part of a resolution triple.
      model.setVolumeResolutionX( volumeResolutionX );
      model.setVolumeResolutionY( volumeResolutionY );
      model.setVolumeResolutionZ( volumeResolutionZ );
    }
    catch ( NumberFormatException e ) {
      JOptionPane.showMessageDialog( frame, "WARNING: The volume resolution values must be positive integers." );
      return;
    }

    // The path and cache-directory strings are stored as typed, without any check, and only after
    // all three numeric groups succeeded.
    String httpUri = httpUriField.getText( );
    model.setHttpUri( httpUri );
    String srbUri = srbUriField.getText( );
    model.setSrbUri( srbUri );
    String cacheDirectory = cacheDirectoryField.getText( );
    model.setCacheDirectory( cacheDirectory );
    // Reached only when no group returned early; OkButtonActionListener reads this flag right
    // after the call.
    fieldsSaved = true;

  }


  //-----------------------------------------------------------------------------------------------

  class TextFieldActionListener implements ActionListener {
    public TextFieldActionListener( ) { }
    /**
     * Handles Enter in a plain text field by looking up its component name. Only the name
     * sampleField is matched; any other name prints an error line, and no text field change
     * reaches the model here.
     */
    public void actionPerformed( ActionEvent evt ) {
      JTextField source = (JTextField)evt.getSource( );
      String name = source.getName( );
      if ( MainData.DEBUG ) System.out.println( "DEBUG: TextField selected: " + name );
      if ( name.compareTo( "sampleField" ) == 0 ) {
        String string = source.getText( );
      }
      else
        System.out.println( "ERROR: TextFieldActionListener: Unknown textfield name: " + name );
    }
  }


  //-----------------------------------------------------------------------------------------------

  class ValueTextFieldActionListener implements ActionListener {
    public ValueTextFieldActionListener( ) { }
    public void actionPerformed( ActionEvent evt ) {
      // When the field is named sampleField, the three volume resolution fields are validated and
      // stored with the same rules saveFields uses; any other name prints an error line.
      String name = ((ValueTextField)evt.getSource( )).getName( );
      if ( name.compareTo( "sampleField" ) == 0 ) {

        try {
          int volumeResolutionX = Integer.parseInt( volumeResolutionXField.getText( ) );
          int volumeResolutionY = Integer.parseInt( volumeResolutionYField.getText( ) );
          int volumeResolutionZ = Integer.parseInt( volumeResolutionZField.getText( ) );
          if ( volumeResolutionX <= 0 || volumeResolutionY <= 0 || volumeResolutionZ <= 0 ) {
            JOptionPane.showMessageDialog( frame, "WARNING: The volume resolution values must be positive integers." );
            return;
          }
          model.setVolumeResolutionX( volumeResolutionX );
          model.setVolumeResolutionY( volumeResolutionY );
          model.setVolumeResolutionZ( volumeResolutionZ );
        }
        catch ( NumberFormatException e ) {
          JOptionPane.showMessageDialog( frame, "WARNING: The volume resolution values must be positive integers." );
        }
      }
      else
        System.out.println( "ERROR: ValueTextFieldActionListener: Unknown textfield name: " + name );
    }
  }
   
  //-----------------------------------------------------------------------------------------------

  class CheckBoxItemListener implements ItemListener {
    /**
     * Applies each toggle to the model immediately, without waiting for Apply or OK, by matching
     * the checkbox name to its setter. Cancel only hides the frame, so toggles made before it stay
     * in the model.
     */
    public void itemStateChanged( ItemEvent evt ) {
      JCheckBox source = ( JCheckBox )evt.getSource( );
      String name = source.getName( );
      boolean value = false;
      // SELECTED maps to true and DESELECTED to false.
      if ( evt.getStateChange( ) == ItemEvent.SELECTED )
        value = true;
      if ( name.compareTo( "sceneBoundBoxCheckBox" ) == 0 ) {
        if ( MainData.DEBUG ) System.out.println( "DEBUG: sceneBoundBoxCheckBox: " + value );
        model.setSceneBoundBox( value );
      }
      else if ( name.compareTo( "showAxisCheckBox" ) == 0 ) {
        if ( MainData.DEBUG ) System.out.println( "DEBUG: showAxisCheckBox: " + value );
        model.setShowAxis( value );
      }
      else if ( name.compareTo( "showHeadlightCheckBox" ) == 0 ) {
        if ( MainData.DEBUG ) System.out.println( "DEBUG: showHeadlightCheckBox: " + value );
        model.setShowHeadlight( value );
      }
      else if ( name.compareTo( "showTexture3DCheckBox" ) == 0 ) {
        if ( MainData.DEBUG ) System.out.println( "DEBUG: showTexture3DCheckBox: " + value );
        model.setShowTexture3D( value );
      }
      else if ( name.compareTo( "showPointCloudCheckBox" ) == 0 ) {
        if ( MainData.DEBUG ) System.out.println( "DEBUG: showPointCloudCheckBox: " + value );
        model.setShowPointCloud( value );
      }
      else if ( name.compareTo( "showSelectionBoxCheckBox" ) == 0 ) {
        if ( MainData.DEBUG ) System.out.println( "DEBUG: showSelectionBoxCheckBox: " + value );
        model.setShowSelectionBox( value );
      }
      else if ( name.compareTo( "showDepthCueingCheckBox" ) == 0 ) {
        if ( MainData.DEBUG ) System.out.println( "DEBUG: showDepthCueingCheckBox: " + value );
        model.setShowDepthCueing( value );
      }
      else if ( name.compareTo( "useHttpCacheCheckBox" ) == 0 ) {
        if ( MainData.DEBUG ) System.out.println( "DEBUG: useHttpCacheCheckBox: " + value );
        model.setUseHttpCache( value );
      }
      else if ( name.compareTo( "useSrbCacheCheckBox" ) == 0 ) {
        if ( MainData.DEBUG ) System.out.println( "DEBUG: useSrbCacheCheckBox: " + value );
        model.setUseSrbCache( value );
      }
      else
        System.out.println( "ERROR: CheckBoxItemListener: Unknown checkbox name: " + name );
    }
  }

  //-----------------------------------------------------------------------------------------------

  private void defaultViewComboBoxActionPerformed( ActionEvent evt ) {
    // getSelectedIndex gives -1 when nothing is selected, and that case is ignored rather than
    // passed to the model.
    int selected = ( ( JComboBox )evt.getSource( ) ).getSelectedIndex( );
    if ( selected < 0 )
      return;
    if ( model == null ) {	  
      System.out.println( "ERROR: ViewerSettingsPanel: defaultViewComboBoxActionPerformed: model is null" );
      return;
    }
    model.setViewPoint( selected );
  }



  class BrowseButtonActionListener implements ActionListener {
    public BrowseButtonActionListener( ) { }
    public void actionPerformed( ActionEvent evt ) {
      // Opens a folder chooser with the frame as parent; a null result leaves both the model and
      // the field as they were. A chosen folder goes to the model at once, and later saveFields
      // stores the field text, which by then holds the same path.
      String workingDirectory = FileChooserFactory.openFolderChooser( frame, "Working Directory" );
      if ( workingDirectory != null ) {
        model.setCacheDirectory( workingDirectory );
        cacheDirectoryField.setText( workingDirectory );
      }
    }
  }

  //-----------------------------------------------------------------------------------------------

  class OkButtonActionListener implements ActionListener {
    public OkButtonActionListener( ) { }
    public void actionPerformed( ActionEvent evt ) {
      // The frame is hidden after saveFields returns, only if every group passed validation.
      saveFields( );
      if ( fieldsSaved )
        frame.setVisible( false );
    }
  }

  class ApplyButtonActionListener implements ActionListener {
    public ApplyButtonActionListener( ) { }
    public void actionPerformed( ActionEvent evt ) {
      // Stores the text fields but keeps the frame open whether or not validation passed; a
      // failing group has already shown its warning.
      saveFields( );
    }
  }

  class CancelButtonActionListener implements ActionListener {
    public CancelButtonActionListener( ) { }
    public void actionPerformed( ActionEvent evt ) {
      // Hides the frame without calling saveFields, so edited text is neither stored nor reset;
      // the next loadFields call reloads the fields from the model.
      frame.setVisible( false );
    }
  }

  class DefaultsButtonActionListener implements ActionListener {
    public DefaultsButtonActionListener( ) { }
    public void actionPerformed( ActionEvent evt ) {
      // Resets the model through its two initializers in this order, then loadFields copies the
      // resulting values into every control; text typed into the fields beforehand is replaced,
      // not saved.
      model.initialize( );
      model.initializeViewerSettings( );
      loadFields( );
    }
  }

  //-----------------------------------------------------------------------------------------------

} // end class
