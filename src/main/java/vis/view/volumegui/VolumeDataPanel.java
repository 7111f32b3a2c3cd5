/*
 * Shows the resolution, stride, spacing and size values of a VolumeDataModel in a grid of text
 * fields, with one row per quantity and one column per axis, and writes the two editable
 * quantities, voxel spacing and source stride, back to the model. The constructor builds the
 * widgets and then sets value limits on the editable fields. setModel attaches the model and fills
 * every field from it. When the user fires an action in a spacing or stride field, its handler
 * reads all three axis fields of that row, stores the triple in the model, and reloads every field
 * so the read-only rows show what the model now reports. Until setModel is called, the fields hold
 * fixed starting text and the handlers fail on the null model, which they catch and print.
 */
package vis.view.volumegui;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.border.EtchedBorder;
import javax.vecmath.Vector3d;

import vis.util.swing.ValueTextField;
import vis.util.vecmath.Tup3i;
import vis.view.volume.VolumeDataModel;

/**
 * A JPanel that lets the user adjust data settings of a VolumeDataModel.
 * <p>
 * The controls are organized as rows in a GridBag.
 * There are three columns labeled X, Y, and Z for the values along
 * the volume axes.
 * <p>
 * @see vis.view.volume.VolumeDataModel
 */
public class VolumeDataPanel extends JPanel
{
    /**
     * Fixed serialization version for this Swing panel, so streams written with this value keep
     * loading while the serialized fields stay compatible.
     */
    static final long serialVersionUID = 200503311344L;

    /**
     * Every widget below is created in initComponents; the x, y and z prefixes match the grid
     * column each one sits in: 1, 2 and 3.
     */
    private JLabel dataResLabel;
    private JSeparator jSeparator1;
    private JLabel srcResLabel;
    private JLabel srcStrideLabel;
    private JLabel unitSizeLabel;
    private JLabel volumeSizeLabel;
    private JLabel voxelSpacingLabel;
    private ValueTextField xDataResTextField;
    private JLabel xLabel;
    /**
     * A second set of axis headings for the lower block, placed on row 6 below the separator.
     */
    private JLabel xLabel1;
    /**
     * Spacer labels with no text that share the row 1 heading cells and set the minimum width of
     * the value columns.
     */
    private JLabel xPadLabel;
    private ValueTextField xSizeTextField;
    private ValueTextField xSpacingTextField;
    private ValueTextField xSrcResTextField;
    private ValueTextField xSrcStrideTextField;
    private ValueTextField xUnitSizeTextField;
    private ValueTextField yDataResTextField;
    private JLabel yLabel;
    private JLabel yLabel1;
    private JLabel yPadLabel;
    private ValueTextField ySizeTextField;
    private ValueTextField ySpacingTextField;
    private ValueTextField ySrcResTextField;
    private ValueTextField ySrcStrideTextField;
    private ValueTextField yUnitSizeTextField;
    private ValueTextField zDataResTextField;
    private JLabel zLabel;
    private JLabel zLabel1;
    private JLabel zPadLabel;
    private ValueTextField zSizeTextField;
    private ValueTextField zSpacingTextField;
    private ValueTextField zSrcResTextField;
    private ValueTextField zSrcStrideTextField;
    private ValueTextField zUnitSizeTextField;

    //--------
    // FIELDS
    VolumeDataModel dataModel;

    //--------------
    // CONSTRUCTORS
    public VolumeDataPanel()
    {
        // initComponents must run first, because postInit configures spacing and stride fields
        // that only exist once initComponents has created them; swapping the calls would throw on
        // null fields. No model is attached here, so setModel is still needed before the handlers
        // can do anything.
        initComponents();
        postInit();
    }

    /**
     * Creates every widget, then places each one with its own GridBagConstraints. Column 0 holds
     * the row captions, and columns 1 to 3 hold the X, Y and Z values. Rows run from 1 at the top
     * to 9 at the bottom, with headings on rows 1 and 6 and the separator on row 5.
     */
    private void initComponents()//GEN-BEGIN:initComponents
      { // <editor-fold defaultstate="collapsed" desc=" Generated Code ">
        this.xLabel = new JLabel();
        this.yLabel = new JLabel();
        this.zLabel = new JLabel();
        this.srcResLabel = new JLabel();
        this.xSrcResTextField = new ValueTextField();
        this.ySrcResTextField = new ValueTextField();
        this.zSrcResTextField = new ValueTextField();
        this.srcStrideLabel = new JLabel();
        this.xSrcStrideTextField = new ValueTextField();
        this.ySrcStrideTextField = new ValueTextField();
        this.zSrcStrideTextField = new ValueTextField();
        this.dataResLabel = new JLabel();
        this.xDataResTextField = new ValueTextField();
        this.yDataResTextField = new ValueTextField();
        this.zDataResTextField = new ValueTextField();
        this.jSeparator1 = new JSeparator();
        this.xLabel1 = new JLabel();
        this.yLabel1 = new JLabel();
        this.zLabel1 = new JLabel();
        this.voxelSpacingLabel = new JLabel();
        this.xSpacingTextField = new ValueTextField();
        this.ySpacingTextField = new ValueTextField();
        this.zSpacingTextField = new ValueTextField();
        this.volumeSizeLabel = new JLabel();
        this.xSizeTextField = new ValueTextField();
        this.ySizeTextField = new ValueTextField();
        this.zSizeTextField = new ValueTextField();
        this.unitSizeLabel = new JLabel();
        this.xUnitSizeTextField = new ValueTextField();
        this.yUnitSizeTextField = new ValueTextField();
        this.zUnitSizeTextField = new ValueTextField();
        this.xPadLabel = new JLabel();
        this.yPadLabel = new JLabel();
        this.zPadLabel = new JLabel();

        // The layout is installed before any add call, because each add passes GridBagConstraints
        // that only this layout interprets.
        this.setLayout(new GridBagLayout());

        this.setBorder(new EtchedBorder());
        // Row 1 holds the column headings for the upper block of source resolution, stride and
        // reduced resolution.
        this.xLabel.setText("X");
          GridBagConstraints gridBagConstraints52 = new GridBagConstraints();
          gridBagConstraints52.gridx = 1;
          gridBagConstraints52.gridy = 1;
          this.add(this.xLabel, gridBagConstraints52);

        this.yLabel.setText("Y");
          GridBagConstraints gridBagConstraints53 = new GridBagConstraints();
          gridBagConstraints53.gridx = 2;
          gridBagConstraints53.gridy = 1;
          this.add(this.yLabel, gridBagConstraints53);

        this.zLabel.setText("Z");
          GridBagConstraints gridBagConstraints54 = new GridBagConstraints();
          gridBagConstraints54.gridx = 3;
          gridBagConstraints54.gridy = 1;
          this.add(this.zLabel, gridBagConstraints54);

        // The caption fills column 0 horizontally and is anchored west, so it stays flush left
        // however wide the widest caption makes the column.
        this.srcResLabel.setText("Volume Resolution");
          GridBagConstraints gridBagConstraints55 = new GridBagConstraints();
          gridBagConstraints55.gridx = 0;
          gridBagConstraints55.gridy = 2;
          gridBagConstraints55.fill = GridBagConstraints.HORIZONTAL;
          gridBagConstraints55.anchor = GridBagConstraints.WEST;
          this.add(this.srcResLabel, gridBagConstraints55);

        // Source resolution is read-only; the listener calls a handler with no body. The text
        // "100" here, like every starting text below, is only shown until setModel runs
        // updateTextFields and overwrites it from the model.
        this.xSrcResTextField.setEditable(false);
        this.xSrcResTextField.setText("100");
        this.xSrcResTextField.addActionListener(new ActionListener() {
          public void actionPerformed(ActionEvent evt) {
            xSrcResTextFieldActionPerformed(evt);
          }
        });

          // fill HORIZONTAL stretches the field to the full column width, which the pad labels
          // hold at 100 pixels or more.
          GridBagConstraints gridBagConstraints56 = new GridBagConstraints();
          gridBagConstraints56.gridx = 1;
          gridBagConstraints56.gridy = 2;
          gridBagConstraints56.fill = GridBagConstraints.HORIZONTAL;
          this.add(this.xSrcResTextField, gridBagConstraints56);

        this.ySrcResTextField.setEditable(false);
        this.ySrcResTextField.setText("100");
        this.ySrcResTextField.addActionListener(new ActionListener() {
          public void actionPerformed(ActionEvent evt) {
            ySrcResTextFieldActionPerformed(evt);
          }
        });

          GridBagConstraints gridBagConstraints57 = new GridBagConstraints();
          gridBagConstraints57.gridx = 2;
          gridBagConstraints57.gridy = 2;
          gridBagConstraints57.fill = GridBagConstraints.HORIZONTAL;
          this.add(this.ySrcResTextField, gridBagConstraints57);

        this.zSrcResTextField.setEditable(false);
        this.zSrcResTextField.setText("100");
        this.zSrcResTextField.addActionListener(new ActionListener() {
          public void actionPerformed(ActionEvent evt) {
            zSrcResTextFieldActionPerformed(evt);
          }
        });

          GridBagConstraints gridBagConstraints58 = new GridBagConstraints();
          gridBagConstraints58.gridx = 3;
          gridBagConstraints58.gridy = 2;
          gridBagConstraints58.fill = GridBagConstraints.HORIZONTAL;
          this.add(this.zSrcResTextField, gridBagConstraints58);

        // The stride row is one of only two editable rows; its three fields each route their
        // action to their own handler, but every one of those handlers writes the whole stride
        // triple.
        this.srcStrideLabel.setText("Skip Voxels");
          GridBagConstraints gridBagConstraints59 = new GridBagConstraints();
          gridBagConstraints59.gridx = 0;
          gridBagConstraints59.gridy = 3;
          gridBagConstraints59.fill = GridBagConstraints.HORIZONTAL;
          gridBagConstraints59.anchor = GridBagConstraints.WEST;
          this.add(this.srcStrideLabel, gridBagConstraints59);

        // A starting stride of 1 sits at the lower end of the 1 to 2048 range that postInit
        // installs.
        this.xSrcStrideTextField.setText("1");
        this.xSrcStrideTextField.addActionListener(new ActionListener() {
          public void actionPerformed(ActionEvent evt) {
            xSrcStrideTextFieldActionPerformed(evt);
          }
        });

          GridBagConstraints gridBagConstraints60 = new GridBagConstraints();
          gridBagConstraints60.gridx = 1;
          gridBagConstraints60.gridy = 3;
          gridBagConstraints60.fill = GridBagConstraints.HORIZONTAL;
          this.add(this.xSrcStrideTextField, gridBagConstraints60);

        this.ySrcStrideTextField.setText("1");
        this.ySrcStrideTextField.addActionListener(new ActionListener() {
          public void actionPerformed(ActionEvent evt) {
            ySrcStrideTextFieldActionPerformed(evt);
          }
        });

          GridBagConstraints gridBagConstraints61 = new GridBagConstraints();
          gridBagConstraints61.gridx = 2;
          gridBagConstraints61.gridy = 3;
          gridBagConstraints61.fill = GridBagConstraints.HORIZONTAL;
          this.add(this.ySrcStrideTextField, gridBagConstraints61);

        this.zSrcStrideTextField.setText("1");
        this.zSrcStrideTextField.addActionListener(new ActionListener() {
          public void actionPerformed(ActionEvent evt) {
            zSrcStrideTextFieldActionPerformed(evt);
          }
        });

          GridBagConstraints gridBagConstraints62 = new GridBagConstraints();
          gridBagConstraints62.gridx = 3;
          gridBagConstraints62.gridy = 3;
          gridBagConstraints62.fill = GridBagConstraints.HORIZONTAL;
          this.add(this.zSrcStrideTextField, gridBagConstraints62);

        // Reduced resolution is read-only like the source resolution row and is filled from
        // getDataRes in updateTextFields.
        this.dataResLabel.setText("Reduced Resolution");
          GridBagConstraints gridBagConstraints63 = new GridBagConstraints();
          gridBagConstraints63.gridx = 0;
          gridBagConstraints63.gridy = 4;
          gridBagConstraints63.fill = GridBagConstraints.HORIZONTAL;
          gridBagConstraints63.anchor = GridBagConstraints.WEST;
          this.add(this.dataResLabel, gridBagConstraints63);

        this.xDataResTextField.setEditable(false);
        this.xDataResTextField.setText("100");
        this.xDataResTextField.addActionListener(new ActionListener() {
          public void actionPerformed(ActionEvent evt) {
            xDataResTextFieldActionPerformed(evt);
          }
        });

          GridBagConstraints gridBagConstraints64 = new GridBagConstraints();
          gridBagConstraints64.gridx = 1;
          gridBagConstraints64.gridy = 4;
          gridBagConstraints64.fill = GridBagConstraints.HORIZONTAL;
          this.add(this.xDataResTextField, gridBagConstraints64);

        this.yDataResTextField.setEditable(false);
        this.yDataResTextField.setText("100");
        this.yDataResTextField.addActionListener(new ActionListener() {
          public void actionPerformed(ActionEvent evt) {
            yDataResTextFieldActionPerformed(evt);
          }
        });

          GridBagConstraints gridBagConstraints65 = new GridBagConstraints();
          gridBagConstraints65.gridx = 2;
          gridBagConstraints65.gridy = 4;
          gridBagConstraints65.fill = GridBagConstraints.HORIZONTAL;
          this.add(this.yDataResTextField, gridBagConstraints65);

        this.zDataResTextField.setEditable(false);
        this.zDataResTextField.setText("100");
        this.zDataResTextField.addActionListener(new ActionListener() {
          public void actionPerformed(ActionEvent evt) {
            zDataResTextFieldActionPerformed(evt);
          }
        });

          GridBagConstraints gridBagConstraints66 = new GridBagConstraints();
          gridBagConstraints66.gridx = 3;
          gridBagConstraints66.gridy = 4;
          gridBagConstraints66.fill = GridBagConstraints.HORIZONTAL;
          this.add(this.zDataResTextField, gridBagConstraints66);

          // The separator spans all four columns (gridwidth 4) and has 10 pixels of inset above
          // and below it, splitting the upper block from the spacing and size block.
          GridBagConstraints gridBagConstraints67 = new GridBagConstraints();
          gridBagConstraints67.gridx = 0;
          gridBagConstraints67.gridy = 5;
          gridBagConstraints67.gridwidth = 4;
          gridBagConstraints67.fill = GridBagConstraints.HORIZONTAL;
          gridBagConstraints67.insets = new Insets(10, 0, 10, 0);
          this.add(this.jSeparator1, gridBagConstraints67);

        // The headings are repeated on row 6 so the lower block has its own column captions under
        // the separator.
        this.xLabel1.setText("X");
          GridBagConstraints gridBagConstraints68 = new GridBagConstraints();
          gridBagConstraints68.gridx = 1;
          gridBagConstraints68.gridy = 6;
          this.add(this.xLabel1, gridBagConstraints68);

        this.yLabel1.setText("Y");
          GridBagConstraints gridBagConstraints69 = new GridBagConstraints();
          gridBagConstraints69.gridx = 2;
          gridBagConstraints69.gridy = 6;
          this.add(this.yLabel1, gridBagConstraints69);

        this.zLabel1.setText("Z");
          GridBagConstraints gridBagConstraints70 = new GridBagConstraints();
          gridBagConstraints70.gridx = 3;
          gridBagConstraints70.gridy = 6;
          this.add(this.zLabel1, gridBagConstraints70);

        // Captions in rows 7 to 9 are anchored west without horizontal fill, unlike the captions
        // in rows 2 to 4.
        this.voxelSpacingLabel.setText("Voxel Spacing");
          GridBagConstraints gridBagConstraints71 = new GridBagConstraints();
          gridBagConstraints71.gridx = 0;
          gridBagConstraints71.gridy = 7;
          gridBagConstraints71.anchor = GridBagConstraints.WEST;
          this.add(this.voxelSpacingLabel, gridBagConstraints71);

        // Spacing fields are editable and start at "0.01", inside the 0 to 1 range that postInit
        // installs.
        this.xSpacingTextField.setText("0.01");
        this.xSpacingTextField.addActionListener(new ActionListener() {
          public void actionPerformed(ActionEvent evt) {
            xSpacingTextFieldActionPerformed(evt);
          }
        });

          GridBagConstraints gridBagConstraints72 = new GridBagConstraints();
          gridBagConstraints72.gridx = 1;
          gridBagConstraints72.gridy = 7;
          gridBagConstraints72.fill = GridBagConstraints.HORIZONTAL;
          this.add(this.xSpacingTextField, gridBagConstraints72);

        this.ySpacingTextField.setText("0.01");
        this.ySpacingTextField.addActionListener(new ActionListener() {
          public void actionPerformed(ActionEvent evt) {
            ySpacingTextFieldActionPerformed(evt);
          }
        });

          GridBagConstraints gridBagConstraints73 = new GridBagConstraints();
          gridBagConstraints73.gridx = 2;
          gridBagConstraints73.gridy = 7;
          gridBagConstraints73.fill = GridBagConstraints.HORIZONTAL;
          this.add(this.ySpacingTextField, gridBagConstraints73);

        this.zSpacingTextField.setText("0.01");
        this.zSpacingTextField.addActionListener(new ActionListener() {
          public void actionPerformed(ActionEvent evt) {
            zSpacingTextFieldActionPerformed(evt);
          }
        });

          GridBagConstraints gridBagConstraints74 = new GridBagConstraints();
          gridBagConstraints74.gridx = 3;
          gridBagConstraints74.gridy = 7;
          gridBagConstraints74.fill = GridBagConstraints.HORIZONTAL;
          this.add(this.zSpacingTextField, gridBagConstraints74);

        // Volume Size and Unit Size rows are read-only, have no action listeners, and change only
        // when updateTextFields runs.
        this.volumeSizeLabel.setText("Volume Size");
          GridBagConstraints gridBagConstraints75 = new GridBagConstraints();
          gridBagConstraints75.gridx = 0;
          gridBagConstraints75.gridy = 8;
          gridBagConstraints75.anchor = GridBagConstraints.WEST;
          this.add(this.volumeSizeLabel, gridBagConstraints75);

        this.xSizeTextField.setEditable(false);
        this.xSizeTextField.setText("1.0");

          GridBagConstraints gridBagConstraints76 = new GridBagConstraints();
          gridBagConstraints76.gridx = 1;
          gridBagConstraints76.gridy = 8;
          gridBagConstraints76.fill = GridBagConstraints.HORIZONTAL;
          this.add(this.xSizeTextField, gridBagConstraints76);

        this.ySizeTextField.setEditable(false);
        this.ySizeTextField.setText("1.0");

          GridBagConstraints gridBagConstraints77 = new GridBagConstraints();
          gridBagConstraints77.gridx = 2;
          gridBagConstraints77.gridy = 8;
          gridBagConstraints77.fill = GridBagConstraints.HORIZONTAL;
          this.add(this.ySizeTextField, gridBagConstraints77);

        this.zSizeTextField.setEditable(false);
        this.zSizeTextField.setText("1.0");

          GridBagConstraints gridBagConstraints78 = new GridBagConstraints();
          gridBagConstraints78.gridx = 3;
          gridBagConstraints78.gridy = 8;
          gridBagConstraints78.fill = GridBagConstraints.HORIZONTAL;
          this.add(this.zSizeTextField, gridBagConstraints78);

        // The Unit Size row is filled from getExtent, not getSize, in updateTextFields.
        this.unitSizeLabel.setText("Unit Size");
          GridBagConstraints gridBagConstraints79 = new GridBagConstraints();
          gridBagConstraints79.gridx = 0;
          gridBagConstraints79.gridy = 9;
          gridBagConstraints79.anchor = GridBagConstraints.WEST;
          this.add(this.unitSizeLabel, gridBagConstraints79);

        this.xUnitSizeTextField.setEditable(false);
        this.xUnitSizeTextField.setText("1.0");

          GridBagConstraints gridBagConstraints80 = new GridBagConstraints();
          gridBagConstraints80.gridx = 1;
          gridBagConstraints80.gridy = 9;
          gridBagConstraints80.fill = GridBagConstraints.HORIZONTAL;
          this.add(this.xUnitSizeTextField, gridBagConstraints80);

        this.yUnitSizeTextField.setEditable(false);
        this.yUnitSizeTextField.setText("1.0");

          GridBagConstraints gridBagConstraints81 = new GridBagConstraints();
          gridBagConstraints81.gridx = 2;
          gridBagConstraints81.gridy = 9;
          gridBagConstraints81.fill = GridBagConstraints.HORIZONTAL;
          this.add(this.yUnitSizeTextField, gridBagConstraints81);

        this.zUnitSizeTextField.setEditable(false);
        this.zUnitSizeTextField.setText("1.0");

          GridBagConstraints gridBagConstraints82 = new GridBagConstraints();
          gridBagConstraints82.gridx = 3;
          gridBagConstraints82.gridy = 9;
          gridBagConstraints82.fill = GridBagConstraints.HORIZONTAL;
          this.add(this.zUnitSizeTextField, gridBagConstraints82);

        // Each pad label is 100 pixels wide and 0 pixels high and is added to the same row 1 cell
        // as an X, Y or Z heading. GridBagLayout lets both share the cell, so the heading stays
        // visible while the column is kept at least 100 pixels wide even when its values are
        // short.
        this.xPadLabel.setMinimumSize(new Dimension(100, 0));
        this.xPadLabel.setPreferredSize(new Dimension(100, 0));
          GridBagConstraints gridBagConstraints83 = new GridBagConstraints();
          gridBagConstraints83.gridx = 1;
          gridBagConstraints83.gridy = 1;
          this.add(this.xPadLabel, gridBagConstraints83);

        this.yPadLabel.setMinimumSize(new Dimension(100, 0));
        this.yPadLabel.setPreferredSize(new Dimension(100, 0));
          GridBagConstraints gridBagConstraints84 = new GridBagConstraints();
          gridBagConstraints84.gridx = 2;
          gridBagConstraints84.gridy = 1;
          this.add(this.yPadLabel, gridBagConstraints84);

        this.zPadLabel.setMinimumSize(new Dimension(100, 0));
        this.zPadLabel.setPreferredSize(new Dimension(100, 0));
          GridBagConstraints gridBagConstraints85 = new GridBagConstraints();
          gridBagConstraints85.gridx = 3;
          gridBagConstraints85.gridy = 1;
          this.add(this.zPadLabel, gridBagConstraints85);

      } // </editor-fold>//GEN-END:initComponents

    /**
     * Passes an offset and an allowed range to each editable spacing and stride field; the
     * read-only fields get neither. It depends on initComponents having already created the
     * fields.
     */
    private void postInit()
    {
        // Install offset and range for controls
        this.xSpacingTextField.setOffset(0.001f);
        this.ySpacingTextField.setOffset(0.001f);
        this.zSpacingTextField.setOffset(0.001f);
        // Spacing limits are 0.0 to 1.0 on every axis, with an offset of 0.001.
        this.xSpacingTextField.setRange(0.0f, 1.0f);
        this.ySpacingTextField.setRange(0.0f, 1.0f);
        this.zSpacingTextField.setRange(0.0f, 1.0f);

        // Stride limits are 1 to 2048 with an offset of 1, so the range handed to each stride
        // field excludes zero.
        this.xSrcStrideTextField.setOffset(1.0f);
        this.ySrcStrideTextField.setOffset(1.0f);
        this.zSrcStrideTextField.setOffset(1.0f);
        this.xSrcStrideTextField.setRange(1.0f, 2048.0f);
        this.ySrcStrideTextField.setRange(1.0f, 2048.0f);
        this.zSrcStrideTextField.setRange(1.0f, 2048.0f);
    }

    //--------------------
    // GUI CODE
    private void xSrcResTextFieldActionPerformed(ActionEvent evt)
    {
    }

    private void ySrcResTextFieldActionPerformed(ActionEvent evt)
    {
    }

    private void zSrcResTextFieldActionPerformed(ActionEvent evt)
    {
    }

    private void xSpacingTextFieldActionPerformed(ActionEvent evt)
    {
        // Reads all three spacing fields whichever one fired, so a new Y value typed earlier is
        // stored when the action fires in the X field.
        ValueTextField source = (ValueTextField)evt.getSource() ;
        try
          {
            // Before setModel the model is null and this call throws a NullPointerException, which
            // the catch below prints; the fields keep their text.
            Vector3d   spacing = this.dataModel.getSpacing();
            spacing.x = this.xSpacingTextField.getFloat();
            spacing.y = this.ySpacingTextField.getFloat();
            spacing.z = this.zSpacingTextField.getFloat();
            // The three values from the fields are stored through setSpacing. The refresh that
            // follows reloads every row, so the size and unit size rows show whatever the model
            // reports after the change.
            this.dataModel.setSpacing(spacing);
          this.updateTextFields();
          }
        catch (Exception e)
          {
          // Any failure, from a null model, a field read or the model itself, is only printed to
          // standard output. If it comes before setSpacing, the model is not updated and the
          // fields are not refreshed.
          System.out.println(
          "ERROR: VolumeDataPanel: xSpacingTextFieldActionPerformed: exception:\n" +
          e
          );
          }
    }

    private void ySpacingTextFieldActionPerformed(ActionEvent evt)
    {
        // Same flow as the X spacing handler: all three spacing fields are read and stored as one
        // triple, then every row is reloaded.
        ValueTextField source = (ValueTextField)evt.getSource() ;
        try
          {
            Vector3d spacing = this.dataModel.getSpacing();
            spacing.x = this.xSpacingTextField.getFloat();
            spacing.y = this.ySpacingTextField.getFloat();
            spacing.z = this.zSpacingTextField.getFloat();
            this.dataModel.setSpacing(spacing);
            this.updateTextFields();
          }
        catch (Exception e)
          {
          System.out.println(
          "ERROR: VolumeDataPanel: ySpacingTextFieldActionPerformed: exception:\n" +
          e
          );
          }
    }

    private void zSpacingTextFieldActionPerformed(ActionEvent evt)
    {
        // Same flow as the X spacing handler; which axis fired does not change what is stored.
        ValueTextField source = (ValueTextField)evt.getSource() ;
        try
          {
            Vector3d   spacing = this.dataModel.getSpacing();
            spacing.x = this.xSpacingTextField.getFloat();
            spacing.y = this.ySpacingTextField.getFloat();
            spacing.z = this.zSpacingTextField.getFloat();
            this.dataModel.setSpacing(spacing);
            this.updateTextFields();
          }
        catch (Exception e)
          {
          System.out.println(
          "ERROR: VolumeDataPanel: zSpacingTextFieldActionPerformed: exception:\n" +
          e
          );
          }
    }

    private void xSrcStrideTextFieldActionPerformed(ActionEvent evt)
    {
        // The stride handlers read the fields with getInt into the integer Tup3i, unlike the
        // spacing handlers, which read floats into a Vector3d.
        ValueTextField source = (ValueTextField)evt.getSource();
        try
          {
            // As with spacing, this throws on a null model before setModel, and the catch below
            // prints the exception.
            Tup3i  sourceStride = this.dataModel.getSourceStride();
            sourceStride.x = this.xSrcStrideTextField.getInt();
            sourceStride.y = this.ySrcStrideTextField.getInt();
            sourceStride.z = this.zSrcStrideTextField.getInt();
            // Example: with the fields showing 2, 2 and 1, the model receives a stride of (2, 2,
            // 1) whichever field fired. The refresh then shows the resolution rows as the model
            // reports them for that stride.
            this.dataModel.setSourceStride(sourceStride);
            this.updateTextFields();
          }
        catch (Exception e)
          {
          System.out.println(
          "ERROR: VolumeDataPanel: xSrcStrideTextFieldActionPerformed: exception:\n" +
          e
          );
          }
    }

    private void ySrcStrideTextFieldActionPerformed(ActionEvent evt)
    {
        // Same flow as the X stride handler: all three stride fields are read and stored together.
        ValueTextField source = (ValueTextField)evt.getSource();
        try
          {
            Tup3i  sourceStride = this.dataModel.getSourceStride();
            sourceStride.x = this.xSrcStrideTextField.getInt();
            sourceStride.y = this.ySrcStrideTextField.getInt();
            sourceStride.z = this.zSrcStrideTextField.getInt();
            this.dataModel.setSourceStride(sourceStride);
            this.updateTextFields();
          }
        catch (Exception e)
          {
          System.out.println(
          "ERROR: VolumeDataPanel: ySrcStrideTextFieldActionPerformed: exception:\n" +
          e
          );
          }
    }

    private void zSrcStrideTextFieldActionPerformed(ActionEvent evt)
    {
        // Same flow as the X stride handler; the Z field's action writes the full triple.
        ValueTextField source = (ValueTextField)evt.getSource();
        try
          {
            Tup3i  sourceStride = this.dataModel.getSourceStride();
            sourceStride.x = this.xSrcStrideTextField.getInt();
            sourceStride.y = this.ySrcStrideTextField.getInt();
            sourceStride.z = this.zSrcStrideTextField.getInt();
            this.dataModel.setSourceStride(sourceStride);
            this.updateTextFields();
          }
        catch (Exception e)
          {
          System.out.println(
          "ERROR: VolumeDataPanel: zSrcStrideTextFieldActionPerformed: exception:\n" +
          e
          );
          }
    }

    private void xDataResTextFieldActionPerformed(ActionEvent evt)
    {
    }

    private void yDataResTextFieldActionPerformed(ActionEvent evt)
    {
    }

    private void zDataResTextFieldActionPerformed(ActionEvent evt)
    {
    }

    // --------------------------
    // PUBLIC METHODS
    public void setModel(VolumeDataModel dataModel)
    {
        // The model is stored before the refresh, because updateTextFields reads from this field.
        // Passing null makes the refresh throw, and the exception is caught and printed, leaving
        // the fields unchanged.
        this.dataModel = dataModel;
        this.updateTextFields();
    }

    // ---------------------
    // HELPER ROUTINES
    private void updateTextFields()
    {
        // One try block covers all six rows, so a failure partway through leaves the rows above it
        // refreshed and the rows below it showing their old text.
        try
          {
            // Resolutions and stride are integer triples passed straight to setValue; spacing,
            // size and extent are double triples cast to float first.
            Tup3i      sourceRes  = this.dataModel.getSourceRes();
            this.xSrcResTextField.setValue(sourceRes.x);
            this.ySrcResTextField.setValue(sourceRes.y);
            this.zSrcResTextField.setValue(sourceRes.z);

            // The stride row is refreshed as well, so text typed into a stride field is replaced
            // by the value the model holds after setSourceStride.
            Tup3i      sourceStride  = this.dataModel.getSourceStride();
            this.xSrcStrideTextField.setValue(sourceStride.x);
            this.ySrcStrideTextField.setValue(sourceStride.y);
            this.zSrcStrideTextField.setValue(sourceStride.z);

            Tup3i      dataRes  = this.dataModel.getDataRes();
            this.xDataResTextField.setValue(dataRes.x);
            this.yDataResTextField.setValue(dataRes.y);
            this.zDataResTextField.setValue(dataRes.z);

            Vector3d   spacing  = this.dataModel.getSpacing();
            // The cast drops precision beyond float; a spacing of 0.01 held as a double is shown
            // as the nearest float value.
            this.xSpacingTextField.setValue((float)(spacing.x));
            this.ySpacingTextField.setValue((float)(spacing.y));
            this.zSpacingTextField.setValue((float)(spacing.z));

            Vector3d   size  = this.dataModel.getSize();
            this.xSizeTextField.setValue((float)(size.x));
            this.ySizeTextField.setValue((float)(size.y));
            this.zSizeTextField.setValue((float)(size.z));

            // Extent fills the row captioned Unit Size, while getSize above fills the row
            // captioned Volume Size.
            Vector3d   extent  = this.dataModel.getExtent();
            this.xUnitSizeTextField.setValue((float)(extent.x));
            this.yUnitSizeTextField.setValue((float)(extent.y));
            this.zUnitSizeTextField.setValue((float)(extent.z));
          }
        catch (Exception e)
          {
          // Refresh failures are printed to standard output and not rethrown, so setModel and the
          // action handlers return normally.
          System.out.println(
          "ERROR: VolumeDataPanel: updateTextFields: exception:\n" +
          e
          );
          }
    }
}
