/*
 * Builds a two-column form of five labeled value fields, one row each for a camera's index, alpha,
 * tension, continuity and bias, and writes each edited value into a CameraDataModel. setDataModel
 * attaches the model and copies its current values into the fields. After that, an action event on
 * a field runs its handler, which reads the field as an int or float and passes it to the matching
 * model setter. Until setDataModel has been called, the handlers have no model to write to; the
 * resulting exception is caught, so edits have no effect. Unparsable or out-of-range input is
 * dropped the same way.
 */
package vis.view.camera;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JLabel;
import javax.swing.JPanel;

import vis.util.swing.ValueTextField;

/**********************************************************
 * The CameraDataPanel class edits the values of a
 * CameraDataModel.
 *
 *********************************************************/
public class CameraDataPanel extends JPanel {
  /**
   * Fixed version identifier for Java serialization, which JPanel supports.
   */
  static final long serialVersionUID = 200503311244L;

//----------------------------------------------------------
// Model Fields
//----------------------------------------------------------
  CameraDataModel cameraDataModel;

//----------------------------------------------------------
// Component Fields
//----------------------------------------------------------
   private JLabel      cameraIndexLabel;
   /**
    * Each label sits in column 0 and its field in column 1 of the same grid row, in the order
    * declared here.
    */
   private ValueTextField indexTextField;
   private JLabel      alphaLabel;
   private ValueTextField alphaTextField;
   private JLabel      tensionLabel;
   private ValueTextField tensionTextField;
   private JLabel      continuityLabel;
   private ValueTextField continuityTextField;
   private JLabel      biasLabel;
   private ValueTextField biasTextField;

//----------------------------------------------------------
// Constructor Methods
//----------------------------------------------------------
  public CameraDataPanel() {
    // Initialize the components
    initComponents();

    // Field initialization
    indexTextField.setOffset(1.0f);
  }

//----------------------------------------------------------
// Layout Method
//----------------------------------------------------------
  private void initComponents() {
    // Instantiate the components
    cameraIndexLabel = new JLabel();
    indexTextField = new ValueTextField();
    alphaLabel = new JLabel();
    alphaTextField = new ValueTextField();
    tensionLabel = new JLabel();
    tensionTextField = new ValueTextField();
    continuityLabel = new JLabel();
    continuityTextField = new ValueTextField();
    biasLabel = new JLabel();
    biasTextField = new ValueTextField();

    // Layout the components
    this.setLayout(new GridBagLayout());

    // Rows 0 to 4 hold index, alpha, tension, continuity and bias. Labels are anchored WEST and
    // stretched horizontally so they stay left-aligned in column 0.
    cameraIndexLabel.setText("Camera Index");
    GridBagConstraints gridBagConstraints;
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.fill =
      GridBagConstraints.HORIZONTAL;
    gridBagConstraints.anchor =
      GridBagConstraints.WEST;
    this.add(cameraIndexLabel,
             gridBagConstraints);

    // This placeholder text shows until setDataModel passes the model's index to setValue.
    indexTextField.setText
      ("indexTextField");
    indexTextField.addActionListener
       (new ActionListener() {
      public void actionPerformed
       (ActionEvent evt) {
        indexTextFieldActionPerformed(evt);
      }});
    // A fresh GridBagConstraints for each component keeps the previous label's WEST anchor and
    // fill from carrying over to the next component.
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 1;
    gridBagConstraints.gridy = 0;
    // Unlike the other fields, the index field gets no preferred size and instead fills its cell
    // horizontally.
    gridBagConstraints.fill =
      GridBagConstraints.HORIZONTAL;
    this.add(indexTextField,
             gridBagConstraints);

    alphaLabel.setText("Alpha");
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 1;
    gridBagConstraints.fill =
      GridBagConstraints.HORIZONTAL;
    gridBagConstraints.anchor =
      GridBagConstraints.WEST;
    this.add(alphaLabel,
             gridBagConstraints);

    // The float fields get a fixed 100 by 21 preferred size and no fill, so they keep that width
    // rather than stretching across column 1.
    alphaTextField.setPreferredSize
      (new Dimension(100, 21));
    alphaTextField.addActionListener
       (new ActionListener() {
      public void actionPerformed
       (ActionEvent evt) {
        alphaTextFieldActionPerformed(evt);
      }});
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 1;
    gridBagConstraints.gridy = 1;
    this.add(alphaTextField,
             gridBagConstraints);

    tensionLabel.setText("Tension");
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 2;
    gridBagConstraints.fill =
      GridBagConstraints.HORIZONTAL;
    gridBagConstraints.anchor =
      GridBagConstraints.WEST;
    this.add(tensionLabel,
             gridBagConstraints);

    tensionTextField.setPreferredSize
      (new Dimension(100, 21));
    tensionTextField.addActionListener
       (new ActionListener() {
      public void actionPerformed
       (ActionEvent evt) {
        tensionTextFieldActionPerformed(evt);
      }});
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 1;
    gridBagConstraints.gridy = 2;
    this.add(tensionTextField,
             gridBagConstraints);

    continuityLabel.setText("Continuity");
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 3;
    gridBagConstraints.fill =
      GridBagConstraints.HORIZONTAL;
    gridBagConstraints.anchor =
      GridBagConstraints.WEST;
    this.add(continuityLabel,
             gridBagConstraints);

    continuityTextField.setPreferredSize
      (new Dimension(100, 21));
    continuityTextField.addActionListener
       (new ActionListener() {
      public void actionPerformed
       (ActionEvent evt) {
        continuityTextFieldActionPerformed(evt);
      }});
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 1;
    gridBagConstraints.gridy = 3;
    this.add(continuityTextField,
             gridBagConstraints);

    biasLabel.setText("Bias");
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 4;
    gridBagConstraints.fill =
      GridBagConstraints.HORIZONTAL;
    gridBagConstraints.anchor =
      GridBagConstraints.WEST;
    this.add(biasLabel,
             gridBagConstraints);

    biasTextField.setPreferredSize
      (new Dimension(100, 21));
    biasTextField.addActionListener
       (new ActionListener() {
      public void actionPerformed
       (ActionEvent evt) {
        biasTextFieldActionPerformed(evt);
      }});
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 1;
    gridBagConstraints.gridy = 4;
    this.add(biasTextField,
             gridBagConstraints);
  }

//----------------------------------------------------------
// Action Methods
//----------------------------------------------------------
  private void indexTextFieldActionPerformed
   (ActionEvent evt) {
    // The source is cast to ValueTextField, so this handler works only when registered on a
    // ValueTextField.
    ValueTextField vtf =
      (ValueTextField) evt.getSource();

    // Set the model's index value to the
    // value in the corresponding text field
    try {
      // A parse failure here, or setIndex rejecting a negative value, is caught below and the
      // model keeps its old index. The field is not reset, so it can show a value the model does
      // not hold.
      int index = vtf.getInt();
      cameraDataModel.setIndex(index);
    }
    catch (Exception e) {}
  }

  private void alphaTextFieldActionPerformed
   (ActionEvent evt) {
    ValueTextField vtf =
      (ValueTextField) evt.getSource();

    // Set the model's alpha value to the
    // value in the corresponding text field
    try {
      // setAlpha rejects negatives: typing -0.5 makes it throw, the empty catch drops the
      // exception, and alpha stays as before.
      float alpha = vtf.getFloat();
      cameraDataModel.setAlpha(alpha);
    }
    catch (Exception e) {}
  }

  private void tensionTextFieldActionPerformed
   (ActionEvent evt) {
    ValueTextField vtf =
      (ValueTextField) evt.getSource();

    // Set the model's tension value to the
    // value in the corresponding text field
    try {
      // Tension must lie in -1.0 to 1.0. Entering 1.5 makes setTension throw, the exception is
      // ignored, and the earlier tension stays in the model.
      float tension = vtf.getFloat();
      cameraDataModel.setTension(tension);
    }
    catch (Exception e) {}
  }

  private void continuityTextFieldActionPerformed
   (ActionEvent evt) {
    ValueTextField vtf =
      (ValueTextField) evt.getSource();

    // Set the model's continuity value to the
    // value in the corresponding text field
    try {
      float continuity = vtf.getFloat();
      // The same -1.0 to 1.0 range applies here; a value outside it leaves continuity unchanged.
      cameraDataModel.setContinuity(continuity);
    }
    catch (Exception e) {}
  }

  private void biasTextFieldActionPerformed
   (ActionEvent evt) {
    ValueTextField vtf =
      (ValueTextField) evt.getSource();

    // Set the model's bias value to the
    // value in the corresponding text field
    try {
      float bias = vtf.getFloat();
      // Bias also has to be within -1.0 to 1.0; anything outside that, or unparsable text, changes
      // nothing.
      cameraDataModel.setBias(bias);
    }
    catch (Exception e) {}
  }

//----------------------------------------------------------
// Model Setter and Getter Methods
//----------------------------------------------------------
  public void setDataModel
   (CameraDataModel cameraDataModel) {
    // The null check runs before any assignment, so a rejected call leaves the previous model and
    // field contents in place.
    if (cameraDataModel == null) {
      throw new IllegalArgumentException(
        "ERROR: cameraDataModel is null");
    }
    // The model must be stored before the fields are loaded, so that the handlers write to this
    // model from then on.
    this.cameraDataModel = cameraDataModel;

    // Initialize the text fields
    indexTextField.setValue(
      cameraDataModel.getIndex());
    // Along with the index above, each field is loaded from the model's getter. For a model from
    // the no-argument constructor, index is -1 and alpha, tension, continuity and bias are 0.
    alphaTextField.setValue(
      cameraDataModel.getAlpha());
    tensionTextField.setValue(
      cameraDataModel.getTension());
    continuityTextField.setValue(
      cameraDataModel.getContinuity());
    biasTextField.setValue(
      cameraDataModel.getBias());
  }

  /**
   * Returns the model last passed to setDataModel, or null if none has been set.
   */
  public CameraDataModel getDataModel() {
    return cameraDataModel;
  }
}
