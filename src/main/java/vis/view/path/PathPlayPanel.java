/*
 * Builds a Swing control panel for playing a precomputed camera path: a row of transport buttons,
 * a progress bar and text field for alpha, and a loop check box. Pressing Play creates a new
 * AlphaThread and gives it the list model, the text field and the progress bar, after stopping any
 * thread kept from an earlier press. Pause and Stop both call stopRunning on the kept thread. The
 * camera data and list models come in through setters that reject null, and Play hands the thread
 * whatever list model was last stored.
 */
package vis.view.path;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JSeparator;
import javax.swing.JTextField;

import vis.view.base.MainData;
import vis.view.camera.CameraDataModel;
import vis.view.camera.CameraListModel;

/**
 * A panel that controls the precomputed path play.
 */
public class PathPlayPanel extends JPanel {
  
  /**
   * Fixed serialization version for this Swing panel, which is Serializable through JComponent.
   */
  static final long serialVersionUID = 200503311329L;
  
  /**
   * The progress bar for alpha.
   */
  private JProgressBar alphaProgressBar;
  
  /**
   * The text field for alpha.
   */
  private JTextField alphaTextField;
  
  /**
   * The forward button.
   */
  private JButton forwardButton;
  
  /**
   * Horizontal rule between the button row and the alpha row.
   */
  private JSeparator jSeparator1;
  
  /**
   * Horizontal rule between the alpha row and the loop check box.
   */
  private JSeparator jSeparator2;
  
  /**
   * The loop check box.
   */
  private JCheckBox loopCheckBox;
  
  /**
   * The pause button.
   */
  private JButton pauseButton;
  
  /**
   * The play button.
   */
  private JButton playButton;
  
  /**
   * The rewind button.
   */
  private JButton rewindButton;
  
  /**
   * The stop button.
   */
  private JButton stopButton;
  
  /**
   * The camera data model for this panel.
   */
  CameraDataModel cameraDataModel;
  
  /**
   * The list model for this panel.
   */
  CameraListModel cameraListModel;
  
  /**
   * The loop thread driving the animation.
   */
  AlphaThread alphaThread;
  
  //==========================================================================
  
  /**
   * Creates new form PathPlayPanel.
   */
  public PathPlayPanel() {
    // Components must exist before they are configured, so this call comes first.
    initComponents();
    
    // Only the lower bound is set here, and any maximum is left to the thread that drives the bar.
    alphaProgressBar.setMinimum( 0 );
  }
  
  /**
   * Lays out five rows in a GridBagLayout: buttons in columns 0 to 4 of row 0, a separator in row
   * 1, the progress bar and alpha field in row 2, a separator in row 3 and the loop box in row 4.
   */
  private void initComponents() {
    playButton        = new JButton();
    pauseButton       = new JButton();
    stopButton        = new JButton();
    rewindButton      = new JButton();
    forwardButton     = new JButton();
    jSeparator1       = new JSeparator();
    alphaProgressBar  = new JProgressBar();
    alphaTextField    = new JTextField();
    jSeparator2       = new JSeparator();
    loopCheckBox      = new JCheckBox();
    // A new constraints object is made for each component, so gridwidth, fill and insets set for
    // one component never carry over to the next.
    GridBagConstraints gridBagConstraints;
    
    setLayout( new GridBagLayout() );
    
    playButton.setText("Play >");
    playButton.addActionListener( new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        playButtonActionPerformed(evt);
      }
    } );
    
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 0;
    
    add(playButton, gridBagConstraints);
    pauseButton.setText("Pause ' '");
    pauseButton.addActionListener( new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        pauseButtonActionPerformed(evt);
      }
    } );
    
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 1;
    gridBagConstraints.gridy = 0;
    
    add(pauseButton, gridBagConstraints);
    stopButton.setText("Stop []");
    stopButton.addActionListener( new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        stopButtonActionPerformed(evt);
      }
    } );
    
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 2;
    gridBagConstraints.gridy = 0;
    
    add(stopButton, gridBagConstraints);
    rewindButton.setText("Rew <<");
    rewindButton.addActionListener( new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        rewindButtonActionPerformed(evt);
      }
    } );
    
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 3;
    gridBagConstraints.gridy = 0;
    
    add(rewindButton, gridBagConstraints);
    forwardButton.setText("FF >>");
    forwardButton.addActionListener( new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        forwardButtonActionPerformed(evt);
      }
    } );
    
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 4;
    gridBagConstraints.gridy = 0;
    
    add(forwardButton, gridBagConstraints);
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 1;
    // A width of six columns lets the separator run under the whole button row, which uses columns
    // 0 to 4.
    gridBagConstraints.gridwidth = 6;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints.insets = new Insets(2, 2, 2, 2);
    
    add(jSeparator1, gridBagConstraints);
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 2;
    // The bar spans columns 0 to 3, leaving column 4 for the alpha text field beside it.
    gridBagConstraints.gridwidth = 4;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    
    add(alphaProgressBar, gridBagConstraints);
    // The initial text is the literal field name and stays until something writes a value into the
    // field.
    alphaTextField.setText("alphaTextField");
    // A fixed preferred size of 50 by 20 pixels keeps the field narrow, so the progress bar takes
    // the rest of the row.
    alphaTextField.setPreferredSize(new Dimension(50, 20));
    alphaTextField.addActionListener( new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        alphaTextFieldActionPerformed(evt);
      }
    } );
    
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 4;
    gridBagConstraints.gridy = 2;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    
    add(alphaTextField, gridBagConstraints);
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 3;
    gridBagConstraints.gridwidth = 6;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints.insets = new Insets(2, 2, 2, 2);
    
    add(jSeparator2, gridBagConstraints);
    loopCheckBox.setText("Loop");
    loopCheckBox.addActionListener( new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        loopCheckBoxActionPerformed(evt);
      }
    } );
    
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 4;
    
    add(loopCheckBox, gridBagConstraints);    
  }
  
  /**
   * Each press stops any earlier AlphaThread, then creates and starts a fresh one in its place.
   */
  private void playButtonActionPerformed(ActionEvent evt) {
    // Debug tracing is controlled by the shared MainData.DEBUG flag.
    if( MainData.DEBUG ) {
      System.out.println( "DEBUG: PathPlayPanel: play" );
    }
    
    // The null check is needed only before the first press, because after that the field always
    // holds the last thread started.
    if( alphaThread != null ) {
      alphaThread.stopRunning();
    }
    
    // A thread object can be started only once in Java, so each press needs a new instance rather
    // than a restart of the old one.
    alphaThread = new AlphaThread();
    // All three collaborators are set before start, so the thread has them from its first step.
    // The list model is whatever setListModel last stored, or null if it was never called.
    alphaThread.setListModel( cameraListModel );
    alphaThread.setTextField( alphaTextField );
    alphaThread.setProgressBar( alphaProgressBar );
    
    alphaThread.start();
  }
  
  /**
   * Only stops the kept thread and keeps the reference to it. Pressing Play again begins with a
   * new thread instead of resuming this one.
   */
  private void pauseButtonActionPerformed(ActionEvent evt) {
    if( MainData.DEBUG ) {
      System.out.println( "DEBUG: PathPlayPanel: pause" );
    }
    
    // nothing to pause before play was pressed
    if( alphaThread != null ) {
      alphaThread.stopRunning();
    }
  }
  
  /**
   * Calls the same stopRunning as Pause, and the reference to the thread is kept, so a later Play
   * stops it again before replacing it.
   */
  private void stopButtonActionPerformed(ActionEvent evt) {
    if( MainData.DEBUG ) {
      System.out.println( "DEBUG: PathPlayPanel: stop" );
    }
    
    // nothing to stop before play was pressed
    if( alphaThread != null ) {
      alphaThread.stopRunning();
    }
  }
  
  private void rewindButtonActionPerformed(ActionEvent evt) {
  }
  
  private void forwardButtonActionPerformed(ActionEvent evt) {
  }
  
  private void alphaTextFieldActionPerformed(ActionEvent evt) {
  }
  
  private void loopCheckBoxActionPerformed(ActionEvent evt) {
  }
  
  //==========================================================================
  
  /**
   * Sets the data model for this panel.
   *
   * @param cameraDataModel the data model for this panel
   */
  public void setDataModel( CameraDataModel cameraDataModel ) {
    // Null is rejected with IllegalArgumentException, so getDataModel returns null only before the
    // first successful call.
    if( cameraDataModel == null ) {
      throw new IllegalArgumentException( "ERROR: cameraDataModel is null" );
    }
    
    this.cameraDataModel = cameraDataModel;
  }
  
  /**
   * Gets the data model for this panel.
   *
   * @return the data model for this panel
   */
  public CameraDataModel getDataModel() {
    return cameraDataModel;
  }

  /**
   * Sets the list model for this panel.
   *
   * @param cameraListModel the list model for this panel
   */
  public void setListModel( CameraListModel cameraListModel ) {
    // Null is rejected here, but a Play press before any call still passes the null field to the
    // new thread.
    if( cameraListModel == null ) {
      throw new IllegalArgumentException( "ERROR: cameraListModel is null" );
    }
    
    this.cameraListModel = cameraListModel;
  }
  
  /**
   * Gets the list model for this panel.
   *
   * @return the list model for this panel
   */
  public CameraListModel getListModel() {
    return cameraListModel;
  }
  
}
