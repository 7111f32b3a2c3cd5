/*
 * Builds a Swing panel for choosing a color map, a simulation and one of its components, then
 * either copying that component's data file for a chosen time step to a local file or posting the
 * color map settings to the server. The constructor first reads a line-oriented key/value list
 * from the code base URL into arrays indexed by simulation and then by component, and only then
 * builds the controls, which read those arrays. Picking a simulation or component copies the
 * matching entry into scalar fields and read-only text fields. Download and Submit take their
 * values from the text fields, and Submit posts them to write.php under the code base.
 */
package vis.view.volumegui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import vis.util.nearcount.PrintfFormat;
import vis.util.srb.SRBCopy;
import vis.util.swing.ValueTextField;
import vis.view.filter.InterpolatedColorMap;
import vis.view.filter.InterpolatedColorMapEditor;

/**
  CustomColorMapPanel lets the user pick a color map, a simulation and a
  component, download the selected data file and submit the color map
  settings to the server.
*/
public class CustomColorMapPanel extends JPanel {
    
  static final long serialVersionUID = 200509011600L;
  /**
   * When true, readFile, parseLine, the download and submit handlers, post and toPostString print
   * tracing lines to standard output.
   */
  static final boolean DEBUG = true;

  /**
   * Used only by post, to build the write.php URL.
   */
  private String codeBase; // the codeBase of the java applet
  private int numSimulations;
  /**
   * Serves as the write cursor while the list is parsed (starting at -1) and afterwards as the
   * index of the selected simulation.
   */
  private int simulationIndex;
  private String[] simulations;

  /**
   * The arrays from here down to startTimeSteps are indexed [simulation][component], and each
   * inner array is sized by that simulation's Components line.
   */
  private int[] numComponents;
  /**
   * Like simulationIndex, this is a parse cursor while reading and then the selected component.
   */
  private int componentIndex;
  private String[][] components;
  private String[][] fileNames;  
  /**
   * The scalars fileName, startFileNumber, totalTimeStep and stepSize hold the selected entry,
   * copied in by updateTextFields; the time-step clamp reads startFileNumber, totalTimeStep and
   * stepSize.
   */
  private String fileName;
  private int[][] startFileNumbers;  
  private int startFileNumber;
  private int[][] totalTimeSteps;
  private int totalTimeStep;
  private int[][] stepSizes;  
  private int stepSize;
  private float[][] stepIntervals;
  private int[][] startTimeSteps;
  private int startTimeStep;

  private InterpolatedColorMapEditor icme;
  private JComboBox colorMapComboBox;
  private JComboBox simulationComboBox;
  private JComboBox componentComboBox;
  private JTextField fileNameTextField;
  private JTextField startFileNumberTextField;
  private JTextField totalTimeStepsTextField;
  private JTextField stepSizeTextField;
  private JTextField stepIntervalTextField;
  private ValueTextField startTimeStepTextField;
  private ValueTextField minValueTextField;
  private ValueTextField maxValueTextField;
  /**
   * minValue and maxValue mirror the Min and Max fields and form the range handed to the color
   * map.
   */
  private float minValue;
  private float maxValue;
  
  protected GridBagLayout gbLayout;
  protected GridBagConstraints gbConstraints;
  
  /**
   * readFile must run before initComponents, because building the combo boxes and text fields
   * indexes the parsed arrays at [0] and [0][0]; codeBase is assigned afterwards because only post
   * reads it.
   */
  public CustomColorMapPanel(String codeBase) {
    readFile(codeBase + "scec_data_list.txt");

    initComponents();
    this.codeBase = codeBase;
  }
  
  /**
   * Reads the list line by line and hands each line to parseLine, stopping at the first line it
   * rejects. Any exception, such as a bad URL, a failed connection, or an out-of-range index
   * thrown while parsing, is caught here and printed. The arrays keep whatever was filled in
   * before that point.
   */
  private void readFile(String fileName) {
    try {      
      URL url = new URL(fileName);
      if(DEBUG) System.out.println("DEBUG: CustomColorMapPanel: readFile: url: " + url);
      URLConnection urlConn = url.openConnection();
      urlConn.setDoInput(true);
      urlConn.setDoOutput(true); 
      urlConn.setUseCaches(false);
      urlConn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
      BufferedReader reader = new BufferedReader(new InputStreamReader(urlConn.getInputStream()));

      if(DEBUG) System.out.println("DEBUG: CustomColorMapPanel: readFile: urlConn.getInputStream:");
      String line;
      while(null != (line = reader.readLine())) {
        if(DEBUG) System.out.println(" " + line);
        // A false return ends the read, so lines after a malformed one are ignored.
        if(! parseLine(line)) break;
      }
      reader.close();
    } catch (Exception exception) {
      System.out.println("ERROR: CustomeColorMapPanel: readFile: exception: " + exception);
    }
    
    if(DEBUG) System.out.println("DEBUG: CustomColorMapPanel: readFile: done reading.");
  }
  
  /**
   * Parses one "Key: value" line and returns false to stop reading. Keys must come in the order
   * Simulations, then for each simulation a Simulation line and a Components line, then for each
   * component a Component line followed by its fields. Blank lines and lines starting with # are
   * skipped and return true.
   */
  private boolean parseLine(String line) {
    if(line.compareTo("") == 0) {
      return true;
    }
    if(line.startsWith("#")) {
      return true;
    }
    // The colon is one of the delimiters, so "StepSize: 20" gives the key "StepSize" and the value
    // "20". Only the first token after the key is kept, so a value containing spaces is cut at the
    // first space.
    StringTokenizer tokenizer = new StringTokenizer(line," \t\n\r\f:");
    String key = null;
    String value = null;
    try {
      key = tokenizer.nextToken();
      value = tokenizer.nextToken();
    } catch (NoSuchElementException exception) {
      System.out.println("ERROR: CustomColorMapPanel: parseLine:\n" + exception);
      return false;
    }

    try {
      if(key.compareTo("Simulations") == 0) {
        // Counts go through Float.parseFloat and a cast, so "3" and "3.0" both give 3, and "3.7"
        // is truncated to 3.
        numSimulations = (int)Float.parseFloat(value);
        if(DEBUG) System.out.println("DEBUG: CustomColorMapPanel: parseLine: numSimulations = " + numSimulations);
        // Set to -1 so that the first Simulation line increments it to index 0.
        simulationIndex = -1;
        simulations = new String[numSimulations];
        numComponents = new int[numSimulations];
        components = new String[numSimulations][];
        fileNames = new String[numSimulations][];
        startFileNumbers = new int[numSimulations][];
        totalTimeSteps = new int[numSimulations][];
        stepSizes = new int[numSimulations][];
        stepIntervals = new float[numSimulations][];
        startTimeSteps = new int[numSimulations][];
      } else if(key.compareTo("Simulation") == 0) {
        if(simulations == null) {
          System.err.println("ERROR: CustomColorMapPanel: parseLine: simulations is null");       
          return false;
        }
        // Each Simulation line fills the next slot. More Simulation lines than the declared count
        // throw ArrayIndexOutOfBoundsException, which is caught only in readFile.
        simulationIndex++;
        simulations[simulationIndex] = value;

      } else if(key.compareTo("Components") == 0) {
        // This applies to the most recent Simulation line. Coming before any Simulation line, the
        // index is still -1 and the store throws.
        numComponents[simulationIndex] = (int)Float.parseFloat(value);
        int num = numComponents[simulationIndex];
        if(DEBUG) System.out.println("DEBUG: CustomColorMapPanel: parseLine: numComponents[" + simulationIndex + "] = " + num);
        // Reset so that this simulation's first Component line lands at index 0.
        componentIndex = -1;
        components[simulationIndex] = new String[num];
        fileNames[simulationIndex] = new String[num];
        startFileNumbers[simulationIndex] = new int[num];
        totalTimeSteps[simulationIndex] = new int[num];
        stepSizes[simulationIndex] = new int[num];
        stepIntervals[simulationIndex] = new float[num];
        startTimeSteps[simulationIndex] = new int[num];

      } else if(key.compareTo("Component") == 0) {
        if(components == null) {
          System.err.println("ERROR: CustomColorMapPanel: parseLine: components is null");            
          return false;
        }
        componentIndex++;
        components[simulationIndex][componentIndex] = value;
        
      } else if(key.compareTo("FileName") == 0) {
        // This key and the per-component keys below it write to the most recently declared
        // Component of the current simulation.
        fileNames[simulationIndex][componentIndex] = value;
      } else if(key.compareTo("StartFileNumber") == 0) {
        startFileNumbers[simulationIndex][componentIndex] = (int)Float.parseFloat(value);
      } else if(key.compareTo("TotalTimeSteps") == 0) {
        totalTimeSteps[simulationIndex][componentIndex] = (int)Float.parseFloat(value);
      } else if(key.compareTo("StepSize") == 0) {
        stepSizes[simulationIndex][componentIndex] = (int)Float.parseFloat(value);
      } else if(key.compareTo("StepInterval") == 0) {
        stepIntervals[simulationIndex][componentIndex] = Float.parseFloat(value);
      } else if(key.compareTo("StartTimeStep") == 0) {
        startTimeSteps[simulationIndex][componentIndex] = (int)Float.parseFloat(value);
      } else {
        System.err.println("ERROR: CustomColorMapPanel: parseLine: malformed line: " + line);
        System.err.println("       variable: \"" + key + "\"");
      }
    } catch (NumberFormatException exception) {
      System.err.println("ERROR: CustomColorMapPanel: parseLine:\n" + exception);
      return false;
    } catch (NoSuchElementException exception) {
      System.out.println("ERROR: CustomColorMapPanel: parseLine:\n" + exception);
      return false;
    }
    return true;
  }


  /**
   * Builds the controls from the parsed arrays. At least one simulation with at least one
   * component must have been read, or the indexing at [0] and [0][0] throws.
   */
  private void initComponents() {
    
    // The order of this array must match the name array below, because the combo box's selected
    // index is used directly as an index into icm. These instances are reused on every switch, so
    // each map keeps its own object.
    InterpolatedColorMap [] icm = {new InterpolatedColorMap(InterpolatedColorMap.TERASHAKE),
                                   new InterpolatedColorMap(InterpolatedColorMap.TERASHAKE_MAG),
                                   new InterpolatedColorMap(InterpolatedColorMap.USGS_MAG),
				   new InterpolatedColorMap(InterpolatedColorMap.RAINBOW),
				   new InterpolatedColorMap(InterpolatedColorMap.COLD_TO_HOT),
                                   new InterpolatedColorMap(InterpolatedColorMap.BLACK_TO_WHITE),
                                   new InterpolatedColorMap(InterpolatedColorMap.HSB_HUES),
				   new InterpolatedColorMap(InterpolatedColorMap.USER_DEFINED)};
    String [] name = {"TERASHAKE",
                      "TERASHAKE_MAG",
                      "USGS_MAG",
                      "RAINBOW",
                      "COLD_TO_HOT",
                      "BLACK_TO_WHITE",
                      "HSB_HUES",
                      "USER_DEFINED"};

    // The editor starts on icm[0], which matches the combo box's initial selection at index 0.
    icme = new InterpolatedColorMapEditor(icm[0]);

    colorMapComboBox = new JComboBox(name);
    // Listener.
    colorMapComboBox.addActionListener(new ActionListener() { 
      public void actionPerformed(ActionEvent evt) {
        colorMapComboBoxActionPerformed(evt, icm);
      }
    });
    
    // The combo boxes show the parsed names directly. The component list starts with simulation 0
    // and is rebuilt whenever the simulation changes.
    simulationComboBox = new JComboBox(simulations);
    // Listener.
    simulationComboBox.addActionListener(new ActionListener() { 
      public void actionPerformed(ActionEvent evt) {
        simulationComboBoxActionPerformed(evt);
      }
    });

    componentComboBox = new JComboBox(components[0]);
    // Listener.
    componentComboBox.addActionListener(new ActionListener() { 
      public void actionPerformed(ActionEvent evt) {
        componentComboBoxActionPerformed(evt);
      }
    });


    JPanel icmePanel = new JPanel();
    icmePanel.setLayout(new BorderLayout());
    icmePanel.add("Center", icme);

    fileNameTextField = new JTextField();
    fileNameTextField.setEditable(false);
    // The text fields start on simulation 0 and component 0, and they are overwritten when the
    // last simulation is selected further down.
    fileNameTextField.setText(fileNames[0][0]);

    startFileNumberTextField = new JTextField();
    startFileNumberTextField.setPreferredSize(new Dimension(50,21));
    startFileNumberTextField.setEditable(false);
    startFileNumberTextField.setText(Integer.toString(startFileNumbers[0][0]));

    totalTimeStepsTextField = new JTextField();
    totalTimeStepsTextField.setPreferredSize(new Dimension(50,21));
    totalTimeStepsTextField.setEditable(false);
    totalTimeStepsTextField.setText(Integer.toString(totalTimeSteps[0][0]));

    stepSizeTextField = new JTextField();
    stepSizeTextField.setPreferredSize(new Dimension(50,21));
    stepSizeTextField.setEditable(false);
    stepSizeTextField.setText(Integer.toString(stepSizes[0][0]));

    stepIntervalTextField = new JTextField();
    stepIntervalTextField.setPreferredSize(new Dimension(50,21));
    stepIntervalTextField.setEditable(false);
    stepIntervalTextField.setText(Float.toString(stepIntervals[0][0]));

    // Unlike the other detail fields, this one is editable. Pressing Enter in it runs the clamp in
    // startTimeStepTextFieldActionPerformed.
    startTimeStepTextField = new ValueTextField();
    startTimeStepTextField.setText(Integer.toString(startTimeSteps[0][0]));
    startTimeStepTextField.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        startTimeStepTextFieldActionPerformed(evt);
      }
    });  // end of addActionListener

    minValueTextField = new ValueTextField();
    // The starting range of -0.5 to 0.5 is the same range colorMapComboBoxActionPerformed sets for
    // index 0, the map selected at start.
    minValue = (float)-0.5;
    minValueTextField.setText("-0.5");
    minValueTextField.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        minValueTextFieldActionPerformed(evt);
      }
    });  // end of addActionListener

    maxValueTextField = new ValueTextField();
    maxValue = (float)0.5;
    maxValueTextField.setText("0.5");
    maxValueTextField.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        maxValueTextFieldActionPerformed(evt);
      }
    });  // end of addActionListener

    InterpolatedColorMap icmi = icme.getInterpolatedColorMap();
    // If the editor has no map, the method returns here, and the buttons and layout below are
    // never built.
    if(icmi == null) {
      System.out.println("ERROR: CustomColorMapPanel: initComponents: icmi is null");
      return;
    }
    icmi.setRange(minValue,maxValue);
    icme.repaint();

    // Selecting the last simulation runs simulationComboBoxActionPerformed through the listener
    // above. That rebuilds the component list and text fields, so the panel opens on the last
    // simulation listed.
    simulationComboBox.setSelectedIndex(numSimulations-1);


    JButton downloadButton = new JButton();
    downloadButton.setText("Download");
    downloadButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        downloadButtonActionPerformed(evt);
      }
    });

    JButton submitButton = new JButton();
    submitButton.setText("Submit");
    submitButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        submitButtonActionPerformed(evt);
      }
    });

    JPanel controlPanel1 = new JPanel();
    controlPanel1.add(new JLabel("Color Map:"));
    controlPanel1.add(colorMapComboBox);
    controlPanel1.add(new JLabel("Simulation:"));
    controlPanel1.add(simulationComboBox);
    controlPanel1.add(new JLabel("Component:"));
    controlPanel1.add(componentComboBox);

    JPanel controlPanel2 = new JPanel();
    controlPanel2.add(new JLabel("File Name:"));
    controlPanel2.add(fileNameTextField);

    JPanel controlPanel3 = new JPanel();
    controlPanel3.add(downloadButton);
    controlPanel3.add(new JLabel("    "));
    controlPanel3.add(new JLabel("Start:"));
    controlPanel3.add(startFileNumberTextField);
    controlPanel3.add(new JLabel("Total:"));
    controlPanel3.add(totalTimeStepsTextField);
    controlPanel3.add(new JLabel("Step Size:"));
    controlPanel3.add(stepSizeTextField);
    controlPanel3.add(new JLabel("Step Int:"));
    controlPanel3.add(stepIntervalTextField);

    JPanel controlPanel4 = new JPanel();
    controlPanel4.add(new JLabel("Pick Time Step:"));
    controlPanel4.add(startTimeStepTextField);
    controlPanel4.add(new JLabel("Min:"));
    controlPanel4.add(minValueTextField);
    controlPanel4.add(new JLabel("Max:"));
    controlPanel4.add(maxValueTextField);
    controlPanel4.add(new JLabel("m/s    "));
    controlPanel4.add(new JLabel("            "));
    controlPanel4.add(submitButton);
    
    // The four control rows, which hold the selectors, the file name, the download row and the
    // time-step/range/submit row, are stacked as equal-height grid rows under the editor.
    JPanel controlPanel = new JPanel();
    controlPanel.setLayout(new GridLayout(4,1));
    controlPanel.add(controlPanel1);
    controlPanel.add(controlPanel2);
    controlPanel.add(controlPanel3);
    controlPanel.add(controlPanel4);

    gbLayout = new GridBagLayout();
    JPanel generalPanel = new JPanel();
    generalPanel.setLayout(gbLayout);
    gbConstraints = new GridBagConstraints();
    gbConstraints.fill = GridBagConstraints.HORIZONTAL;
    gbConstraints.weightx = 1.0;
    gbConstraints.insets = new Insets(4,4,0,0);

    int y = 0;

    setLayout(new BorderLayout());
    add(icmePanel,"Center");
    add(controlPanel,"South");
    
  }

  /**
   * Places a component at grid cell (x, y) with the given span, using the shared gbConstraints.
   * The fill, weight and insets set in initComponents carry over to every call, and gbLayout and
   * gbConstraints must already exist.
   */
  protected void addComponent(JPanel generalPanel, JComponent component, int x, int y, int width, int height) {
    gbConstraints.gridx = x;
    gbConstraints.gridy = y;
    gbConstraints.gridwidth = width;
    gbConstraints.gridheight = height;
    gbLayout.setConstraints(component, gbConstraints);
    generalPanel.add(component);
  }

  /**
   * Switches the editor to the chosen map and resets the range. Index 0 gets -0.5 to 0.5 and every
   * other index gets 0.0 to 1.0, and both the fields and the text boxes are updated, so the
   * displayed range always matches what is applied.
   */
  private void colorMapComboBoxActionPerformed(ActionEvent evt, InterpolatedColorMap[] icm) {
    int colorMapIndex = ((JComboBox)evt.getSource()).getSelectedIndex();
    // A combo box with no selection reports -1, which is ignored here along with any index past
    // the map array.
    if(colorMapIndex < 0 || colorMapIndex >= icm.length) { return; }
    if( icme == null ) {
      System.out.println("ERROR: CustomColorMapPanel: colorMapComboBoxActionPerformed: icme is null");
      return;
    }
    icme.setInterpolatedColorMap( icm[colorMapIndex] );

    if(colorMapIndex == 0) {
      minValue = (float)-0.5;
      minValueTextField.setText("-0.5");
      maxValue = (float)0.5;
      maxValueTextField.setText("0.5");
      if(DEBUG) System.out.println("DEBUG: CustomColorMapPanel: colorMapComboBoxActionPerformed: range = (" +
                                    minValue + "," + maxValue + ")");
    }
    else {
      minValue = (float)0.0;
      minValueTextField.setText("0.0");
      maxValue = (float)1.0;
      maxValueTextField.setText("1.0");
    }

    // The range is set on the map the editor now holds, so the new map takes the reset range
    // rather than the one it had before.
    InterpolatedColorMap icmi = icme.getInterpolatedColorMap();
    if(icmi == null) {
      System.out.println("ERROR: CustomColorMapPanel: colorMapComboBoxActionPerformed: icmi is null");
      return;
    }
    icmi.setRange(minValue,maxValue);
    icme.repaint();
  }  // end of colorMapComboBoxActionPerformed()

  private void simulationComboBoxActionPerformed(ActionEvent evt) {
    // Rebuilds the component list for the chosen simulation. The selected simulation must have at
    // least one component, because updateTextFields reads component 0.
    simulationIndex = ((JComboBox)evt.getSource()).getSelectedIndex();


    // removeAllItems and addItem fire the component combo box's listener. The flag makes
    // componentComboBoxActionPerformed ignore those events, so componentIndex is not set to -1 or
    // to a value from halfway through the rebuild.
    modifyingComponentComboBox = true;
    componentComboBox.removeAllItems();

    int numComps = numComponents[simulationIndex];
    for(int i=0; i<numComps; i++) {
      componentComboBox.addItem(components[simulationIndex][i]);
    }
    modifyingComponentComboBox = false;
    // Adding the first item to an empty combo box selects it, so index 0 matches what the box
    // shows.
    componentIndex = 0;

    updateTextFields();
    
  }

  /**
   * Set only while simulationComboBoxActionPerformed refills the component list.
   */
  private boolean modifyingComponentComboBox = false;
  private void componentComboBoxActionPerformed(ActionEvent evt) {
    if(modifyingComponentComboBox) {
      return;
    }

    componentIndex = ((JComboBox)evt.getSource()).getSelectedIndex();

    updateTextFields();
  }
  
  /**
   * Copies the entry at [simulationIndex][componentIndex] into the scalar fields and text boxes.
   * Both indexes must be valid. The step interval and start time step are only displayed; they are
   * not stored in fields here.
   */
  private void updateTextFields() {
    System.out.println("DEBUG: CustomColorMapPanel: updateTextFields: simulationIndex = " + simulationIndex);
    System.out.println("DEBUG: CustomColorMapPanel: updateTextFields: componentIndex  = " + componentIndex);

    fileName = fileNames[simulationIndex][componentIndex];
    fileNameTextField.setText(fileName);
    startFileNumber = startFileNumbers[simulationIndex][componentIndex];
    totalTimeStep = totalTimeSteps[simulationIndex][componentIndex];
    stepSize = stepSizes[simulationIndex][componentIndex];
    startFileNumberTextField.setText(Integer.toString(startFileNumber));
    totalTimeStepsTextField.setText(Integer.toString(totalTimeStep));
    stepSizeTextField.setText(Integer.toString(stepSize));
    stepIntervalTextField.setText(Float.toString(stepIntervals[simulationIndex][componentIndex]));
    startTimeStepTextField.setText(Integer.toString(startTimeSteps[simulationIndex][componentIndex]));
    
  }

  /**
   * As a worked case with startFileNumber 100, totalTimeStep 2000 and stepSize 50: entering 75
   * gives 100, entering 2500 gives 2000, and entering 1234 gives 1234 - 34 = 1200. The clamped
   * value is stored in startTimeStep and written back into the field.
   */
  private void startTimeStepTextFieldActionPerformed(ActionEvent evt) {
    /**
       We clamp the time step between the start file number and the
       total number of time steps, and otherwise round it down to a
       multiple of the step size.
    */
    
    ValueTextField sourceTF = (ValueTextField)evt.getSource();
    try {
      startTimeStep = startTimeStepTextField.getInt();
      if(startTimeStep < startFileNumber) {
        startTimeStep = startFileNumber;
      }
      else if(startTimeStep >= totalTimeStep) {
        startTimeStep = totalTimeStep;
      }
      else {
        // A stepSize of 0 makes this throw ArithmeticException, which the catch below reports, and
        // the text box keeps what the user typed.
        int r = startTimeStep%stepSize;
        startTimeStep = startTimeStep - r;
      }
      sourceTF.setText(Integer.toString(startTimeStep));
		} catch (Exception exception) {
			System.out.println("ERROR: VolumeDataPanel: startTimeStepTextFieldActionPerformed: exception:\n" +
                         exception );
		}
  }

  /**
   * Both fields are read, so pressing Enter in either one applies the current pair. If the second
   * read fails, minValue keeps its new value but the range is not applied.
   */
  private void minValueTextFieldActionPerformed(ActionEvent evt) {
    ValueTextField sourceTF = (ValueTextField)evt.getSource();
    try {
      minValue = minValueTextField.getFloat();
      maxValue = maxValueTextField.getFloat();
      InterpolatedColorMap icm = icme.getInterpolatedColorMap();
      if(icm == null) {
        System.out.println("ERROR: CustomColorMapPanel: minValueTextFieldActionPerformed: icm is null");
        return;
      }
      icm.setRange(minValue,maxValue);
      icme.repaint();
		} catch (Exception exception) {
			System.out.println("ERROR: VolumeDataPanel: minValueTextFieldActionPerformed: exception:\n" +
                         exception );
		}
  }

  /**
   * Works the same way as the min handler, reading both fields so the pair stays consistent.
   */
  private void maxValueTextFieldActionPerformed(ActionEvent evt) {
    ValueTextField sourceTF = (ValueTextField)evt.getSource();
    try {
      minValue = minValueTextField.getFloat();
      maxValue = maxValueTextField.getFloat();
      InterpolatedColorMap icm = icme.getInterpolatedColorMap();
      if(icm == null) {
        System.out.println("ERROR: CustomColorMapPanel: maxValueTextFieldActionPerformed: icm is null");
        return;
      }
      icm.setRange(minValue,maxValue);
      icme.repaint();
		} catch (Exception exception) {
			System.out.println("ERROR: VolumeDataPanel: maxValueTextFieldActionPerformed: exception:\n" +
                         exception );
		}
  }
  
  /**
   * Asks for a destination file and copies the source named by the file name plus the time step to
   * it. Cancelling the dialog returns without copying.
   */
  protected void downloadButtonActionPerformed(ActionEvent evt) {
    if(DEBUG) {
      System.out.println("DEBUG: CustomColorMapPanel: downloadButtonActionPerformed: Begin...");
    }
    JFileChooser chooser = new JFileChooser();
    chooser.setDialogTitle("Save As");
    chooser.setCurrentDirectory(new File(System.getProperty("user.dir")));
    int returnValue = chooser.showSaveDialog(CustomColorMapPanel.this);
    File outputFile = null;
		if (returnValue == JFileChooser.APPROVE_OPTION) {
      outputFile = chooser.getSelectedFile();
		}
    if(outputFile == null) {
      return;
    }

    String source = fileNameTextField.getText();
    // This local copy shadows the startTimeStep field and is read straight from the text box. If
    // parsing fails, it stays 0 and the download still goes ahead with step 0.
    int startTimeStep = 0;
    try {
      startTimeStep = startTimeStepTextField.getInt();
    } catch (Exception exception) {
			System.out.println("ERROR: CustomColorMapPanel: downloadButtonActionPerformed: exception:\n" +
                          exception );
    }
    
    // The step is appended with the pattern %05d, which zero-pads to five digits. For example, a
    // file name of "vel" with step 120 gives "vel00120".
    String sourceFormat = source+"%05d";
    String sourceName = new PrintfFormat(sourceFormat).sprintf(startTimeStep);
    if(DEBUG) System.out.println("DEBUG: CustomColorMapPanel: downloadButtonActionPerformed: source = " + sourceName);
    
    try {
      SRBCopy copy = new SRBCopy(sourceName,outputFile);
      // The result of copy() is only printed, and an IOException is reported without stopping the
      // panel.
      System.out.println(copy.copy());
    }
    catch (IOException e) {
      System.out.println("ERROR: CustomColorMapPanel: downloadButtonActionPerformed:\n"+ e );
    }

    if(DEBUG) {
      System.out.println("DEBUG: CustomColorMapPanel: downloadButtonActionPerformed: Done.");
    }
    return;
    
  }
  
  /**
   * Refreshes the file name, time step and range from the text boxes, applies the range to the
   * map, and posts the settings. post runs even if parsing fails, sending whatever values were
   * read before the failure together with the older ones.
   */
  protected void submitButtonActionPerformed(ActionEvent evt) {
    if(DEBUG) System.out.println("DEBUG: CustomColorMapPanel: submitButtonActionPerformed: begin...");

    InterpolatedColorMap icm = icme.getInterpolatedColorMap();
    if(icm == null) {
      System.out.println("ERROR: CustomColorMapPanel: submitButtonActionPerformed: icm is null");
      return;
    }

    // The file name comes from the text box rather than the fileName field, so it always matches
    // what the panel shows.
    fileName = fileNameTextField.getText();
    try {
      startTimeStep = startTimeStepTextField.getInt();
      minValue = minValueTextField.getFloat();
      maxValue = maxValueTextField.getFloat();
      icm.setRange(minValue,maxValue);
      icme.repaint();
    } catch (Exception exception) {
			System.out.println("ERROR: CustomColorMapPanel: submitButtonActionPerformed: exception:\n" +
                          exception);
    }

    post();
  }

  /**
   * Sends toPostString as a form-encoded body to write.php under the code base and reads the whole
   * reply. The reply is echoed only when DEBUG is on. All failures are caught and printed.
   */
  private void post() {
    if(DEBUG) System.out.println("DEBUG: CustomColorMapPanel: post: string:\n" + toPostString());
    try {      
      // post can be reached only after the constructor has finished, but the check keeps a null
      // code base from producing a bad URL.
      if(codeBase == null) {
        System.out.println("ERROR: CustomColorMapPanel: post: codeBase is null");
        return;        
      }
      URL url = new URL(codeBase+"write.php");
      if(DEBUG) System.out.println("DEBUG: CustomColorMapPanel: post: url: " + url);
      URLConnection urlConn = url.openConnection();
      urlConn.setDoInput(true);
      // With an HTTP URL, writing to the output stream makes this a POST request.
      urlConn.setDoOutput(true); 
      urlConn.setUseCaches(false);
      urlConn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

      DataOutputStream printout = new DataOutputStream(urlConn.getOutputStream()); 
      printout.writeBytes(toPostString());  
      printout.flush();
      printout.close();
    
      // The request completes and the server's reply is produced only once the input stream is
      // requested, so this read is needed even when nothing is printed.
      BufferedReader reader = new BufferedReader(new InputStreamReader(urlConn.getInputStream()));

      if(DEBUG) System.out.println("DEBUG: CustomColorMapPanel: post: urlConn.getInputStream:");
      String line;
      while(null != (line = reader.readLine())) {
        if(DEBUG) System.out.println(" " + line);
      }
      reader.close();
    } catch (Exception exception) {
      System.out.println("ERROR: CustomeColorMapPanel: post: exception: " + exception);
    }
    if(DEBUG) System.out.println("DEBUG: CustomColorMapPanel: post: done writing.");
  }
  
  /**
   * Builds the body as name=value pairs joined by "+&". For example:
   * "fileName=vel+&fileNumber=1200+&minValue=-0.5+&maxValue=0.5+&colorMap=" followed by the map's
   * toString. Values are inserted as they are.
   */
  private String toPostString() {
    if(DEBUG) System.out.println("DEBUG: CustomColorMapPanel: toPostString: Starting...");
    
    String postString = new String();
    postString = postString.concat("fileName=" + fileName);
    postString = postString.concat("+&fileNumber=" + startTimeStep);
    postString = postString.concat("+&minValue=" + minValue);
    postString = postString.concat("+&maxValue=" + maxValue);
    InterpolatedColorMap icm = icme.getInterpolatedColorMap();
    // Without a map, the string is returned without the colorMap pair, and the post still goes
    // out.
    if(icm == null) {
      System.out.println("ERROR: CustomColorMapPanel: toPostString: icm is null");
      return postString;
    }
    postString = postString.concat("+&colorMap=" + icm.toString());

    return postString;
  }
}
