/*
 * Edits the display settings of one volume model, and time-series playback for a list of volumes,
 * through a Swing form. The constructor builds the widgets on a GridBagLayout grid and then sets
 * the point-size slider, the plane-count offset and the disabled Play button. Each widget listener
 * forwards to a private handler that writes the new value into the VolumeProperties given to
 * setModel. The VolumeListModel given to setVolumeListModel drives the Time Series box and
 * playback. setModel works the other way, copying the model's values into the widgets, and is
 * expected to be called before the user edits anything.
 */
package vis.view.volumegui;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;

import vis.util.swing.ValueSlider;
import vis.util.swing.ValueTextField;
import vis.view.base.MainData;
import vis.view.volume.VolumeListModel;
import vis.view.volume.VolumeProperties;

public class VolumePropertiesPanel extends JPanel {
    static final long serialVersionUID = 200503311344L;

    // Fields

    /** Reference to volume properties (the model) */
    VolumeProperties volumeProperties;

    /** Reference to the list of volumes */
    private VolumeListModel volumeListModel;
    /**
     * Playback started by the last Play press; null until Play is first pressed, then replaced on
     * every later press.
     */
    private PlayVolumeThread playVolumeThread;

    /** The "histogram" button */
    private JButton histogramButton;

    /** Top separator */
    private JSeparator jSeparator1;

    /** Middle separator */
    private JSeparator jSeparator2;

    /** Separator above the "histogram" button */
    private JSeparator jSeparator3;

    /** Separator above the "remote file name" field */
    private JSeparator jSeparator4;

    /** "Number of Planes" label */
    private JLabel numPlanesLabel;

    /** Number of planes text field */
    private ValueTextField numPlanesTextField;

    /** The "play" button */
    private JButton playButton;

    /** "Point Cloud Volume" check box */
    private JCheckBox pointCloudCheckBox;

    /** Label for the "point size" text field */
    private JLabel pointSizeLabel;

    /** Point Size slider */
    private ValueSlider pointSizeSlider;

    /** Point Size text field */
    private ValueTextField pointSizeTextField;

    /** Label for the "remote file name" field */
    private JLabel remoteFileLabel;

    /** Remote file name field */
    private ValueTextField remoteFileTextField;

    /** "Texture 3D Volume" check box */
    private JCheckBox texture3DCheckBox;

    /** "Time Series" check box */
    private JCheckBox timeSeriesCheckBox;
    
    /**
     * Creates new VolumePropertiesPanel
     */
    public VolumePropertiesPanel() {
        // Must run first, because the three statements below dereference fields that
        // initComponents creates and would throw NullPointerException if it had not run.
        initComponents();

        // Point Size = 0.01 to 1.0
        pointSizeSlider.set(0.01f, 1.0f, 0.1f);

        // Number of Planes, offset by 1
        numPlanesTextField.setOffset(1.0f);

        // Nothing to play yet
        playButton.setEnabled(false);
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {
        // A new constraints object is made before each add, so fill, insets, gridwidth and anchor
        // set for one component fall back to their defaults for the next one.
        GridBagConstraints gridBagConstraints;

        texture3DCheckBox = new JCheckBox();
        numPlanesLabel = new JLabel();
        numPlanesTextField = new ValueTextField();
        jSeparator1 = new JSeparator();
        pointCloudCheckBox = new JCheckBox();
        pointSizeLabel = new JLabel();
        pointSizeTextField = new ValueTextField();
        pointSizeSlider = new ValueSlider();
        jSeparator2 = new JSeparator();
        timeSeriesCheckBox = new JCheckBox();
        playButton = new JButton();
        jSeparator3 = new JSeparator();
        histogramButton = new JButton();
        jSeparator4 = new JSeparator();
        remoteFileLabel = new JLabel();
        remoteFileTextField = new ValueTextField();

        // Column 0 holds the check boxes and buttons, and columns 1–2 hold label and field pairs.
        // Rows run 0 to 11, with full-width separators on rows 2, 6, 8 and 10.
        setLayout(new GridBagLayout());

        texture3DCheckBox.setText("Texture 3D Volume");
        texture3DCheckBox.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                texture3DCheckBoxItemStateChanged(evt);
            }
        });

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        add(texture3DCheckBox, gridBagConstraints);

        numPlanesLabel.setText("Number of Planes");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        add(numPlanesLabel, gridBagConstraints);

        // Placeholder shown until setModel writes the model's plane count.
        numPlanesTextField.setText("256");
        numPlanesTextField
                .addActionListener(new java.awt.event.ActionListener() {
                    public void actionPerformed(java.awt.event.ActionEvent evt) {
                        numPlanesTextFieldActionPerformed(evt);
                    }
                });

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        add(numPlanesTextField, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        // Spanning four columns makes the separator stretch across the whole grid. The 10-pixel
        // top and bottom insets space the groups apart.
        gridBagConstraints.gridwidth = 4;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(10, 0, 10, 0);
        add(jSeparator1, gridBagConstraints);

        pointCloudCheckBox.setText("Point Cloud Volume");
        pointCloudCheckBox.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                pointCloudCheckBoxItemStateChanged(evt);
            }
        });

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        add(pointCloudCheckBox, gridBagConstraints);

        pointSizeLabel.setText("Point Size");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 4;
        add(pointSizeLabel, gridBagConstraints);

        // Placeholder shown until setModel writes the model's point size.
        pointSizeTextField.setText("1.0");
        pointSizeTextField
                .addActionListener(new java.awt.event.ActionListener() {
                    public void actionPerformed(java.awt.event.ActionEvent evt) {
                        pointSizeTextFieldActionPerformed(evt);
                    }
                });

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        add(pointSizeTextField, gridBagConstraints);

        pointSizeSlider.setBorder(null);
        pointSizeSlider.addChangeListener(new javax.swing.event.ChangeListener() {
            public void stateChanged(javax.swing.event.ChangeEvent evt) {
                pointSizeSliderStateChanged(evt);
            }
        });

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 5;
        add(pointSizeSlider, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 6;
        gridBagConstraints.gridwidth = 4;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(10, 0, 10, 0);
        add(jSeparator2, gridBagConstraints);

        timeSeriesCheckBox.setText("Time Series");
        timeSeriesCheckBox
                .addItemListener(new java.awt.event.ItemListener() {
                    public void itemStateChanged(java.awt.event.ItemEvent evt) {
                        timeSeriesCheckBoxItemStateChanged(evt);
                    }
                });

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 7;
        // WEST keeps the check box left-aligned in column 0 instead of centred.
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        add(timeSeriesCheckBox, gridBagConstraints);

        playButton.setText("Play >");
        playButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                playButtonActionPerformed(evt);
            }
        });

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 7;
        add(playButton, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 8;
        gridBagConstraints.gridwidth = 4;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(10, 0, 10, 0);
        add(jSeparator3, gridBagConstraints);

        histogramButton.setText("Histogram...");
        histogramButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                histogramButtonActionPerformed(evt);
            }
        });

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 9;
        add(histogramButton, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 10;
        gridBagConstraints.gridwidth = 4;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(10, 0, 10, 0);
        add(jSeparator4, gridBagConstraints);

        remoteFileLabel.setText("Remote File Name");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 11;
        add(remoteFileLabel, gridBagConstraints);

        // Placeholder shown until setModel replaces it with the model's remote file name.
        remoteFileTextField.setText("data/");
        remoteFileTextField
                .addActionListener(new java.awt.event.ActionListener() {
                    public void actionPerformed(java.awt.event.ActionEvent evt) {
                        remoteFileTextFieldActionPerformed(evt);
                    }
                });

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 11;
        // Spans columns 1 and 2, so the field lines up with the label and field pairs above it.
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        add(remoteFileTextField, gridBagConstraints);

    }

    /**
     * Remote file name action event
     * @param evt the action event
     */
    private void remoteFileTextFieldActionPerformed(ActionEvent evt) {
        JTextField source = (JTextField) evt.getSource();
        String text = source.getText();
        // Before setModel has been called there is no model to receive the text, so the edit is
        // reported and dropped.
        if (volumeProperties == null) {
            System.out.println("ERROR: VolumePropertiesPanel: "
                    + "remoteFileTextFieldActionPerformed: volumeProperties "
                    + "is null");
            return;
        }
        // The text is passed as typed, with no parsing or checking here.
        volumeProperties.setRemoteFileName(text);
    }

    /**
     * Play button pressed
     * @param evt the action event
     */
    private void playButtonActionPerformed(ActionEvent evt) {
        // Each press stops any earlier playback, then starts a fresh one in its place.
        if (playVolumeThread != null)
            playVolumeThread.stopRunning();
        // A fresh PlayVolumeThread object is created for every press instead of restarting the old
        // one.
        playVolumeThread = new PlayVolumeThread();
        // Play is enabled only at the setEnabled call in the Time Series handler, and that call is
        // reached only after the null check on volumeListModel. So this handler normally receives
        // a non-null list model.
        playVolumeThread.setListModel(volumeListModel);
        playVolumeThread.start();
    }

    /**
     * Time series check box selection
     * @param evt the item event
     */
    private void timeSeriesCheckBoxItemStateChanged(ItemEvent evt) {
        // Item events come as SELECTED or DESELECTED; anything other than SELECTED counts as
        // unchecked.
        boolean selected = (evt.getStateChange() == ItemEvent.SELECTED);
        if (MainData.DEBUG) {
            System.out.println("DEBUG: VolumePropertiesPanel: timeSeriesCheckBox"
                    + ": selected = " + selected);
        }
        // Without a list model the box can change visually while nothing else changes, and Play
        // stays in whatever state it had.
        if (volumeListModel == null) {
            System.out.println("ERROR: VolumePropertiesPanel: "
                    + "timeSeriesCheckBoxItemStateChanged: volumeListModel "
                    + "is null");
            return;
        }
        volumeListModel.setTimeSeries(selected);
        // Play is usable only while time-series mode is on. Unchecking disables the button but
        // does not stop a playback already started.
        playButton.setEnabled(selected);
        // Only checking the box touches the volumes. Unchecking leaves their texture flags as they
        // are, and flags cleared earlier are not restored.
        if (selected) {
            // Time series mode: turn off the 3D texture on every volume
            int count = volumeListModel.size();
            for (int i = 0; i < count; ++i) {
                // The cast assumes every list entry is a VolumeProperties, and any other type
                // throws ClassCastException. For example, with three volumes where only the first
                // and third show textures, both of those are set to false and the second is left
                // alone.
                VolumeProperties vp = (VolumeProperties) volumeListModel.get(i);
                // Testing first means the setter is called only on volumes whose flag actually
                // changes.
                if (vp.getShowTexture3D()) {
                    vp.setShowTexture3D(false);
                }
            }
        }
    }

    /**
     * Show histogram
     * @param evt the action event
     */
    private void histogramButtonActionPerformed(ActionEvent evt) {
        // Without a model there is no histogram to show, so the press is reported and ignored.
        if (volumeProperties == null) {
            System.out.println("ERROR: VolumePropertiesPanel: "
                    + "histogramButtonActionPerformed: volumeProperties "
                    + "is null");
            return;
        }
        // Show the histogram
        HistogramFrame histFrame = new HistogramFrame();
        histFrame.setHistogram(volumeProperties.getHistogram());
        histFrame.setSize(400, 400);
        histFrame.setVisible(true);
    }

    /**
     * Show 3D texture check box item state changed
     * @param evt the item event
     */
    private void texture3DCheckBoxItemStateChanged(ItemEvent evt) {
        boolean selected = (evt.getStateChange() == ItemEvent.SELECTED);
        if (MainData.DEBUG) {
            System.out.println("DEBUG: VolumePropertiesPanel: texture3DCheckBox"
                    + ": selected = " + selected);
        }
        // The box can be clicked before setModel, in which case the new state is reported and not
        // stored.
        if (volumeProperties == null) {
            System.out.println("ERROR: VolumePropertiesPanel: "
                    + "texture3DCheckBoxItemStateChanged: volumeProperties is "
                    + "null");
            return;
        }
        volumeProperties.setShowTexture3D(selected);
    }

    /**
     * Number of planes text field
     * @param evt the action event
     */
    private void numPlanesTextFieldActionPerformed(ActionEvent evt) {
        ValueTextField source = (ValueTextField) evt.getSource();
        try {
            // Both a failed integer read and a null model, which throws NullPointerException on
            // the next line, land in the catch below. The bad value is only printed and is not
            // written to the model.
            int numPlanes = source.getInt();
            volumeProperties.setNumPlanes(numPlanes);
        } catch (Exception ex) {
            System.out.println("ERROR: VolumePropertiesPanel: "
                    + "numPlanesTextFieldActionPerformed: exception: " + ex);
        }

    }

    /**
     * Show point cloud check box item state changed
     * @param evt the item event
     */
    private void pointCloudCheckBoxItemStateChanged(ItemEvent evt) {
        boolean selected = (evt.getStateChange() == ItemEvent.SELECTED);
        if (MainData.DEBUG) {
            System.out.println("DEBUG: VolumePropertiesPanel: pointCloudCheckBox"
                    + ": selected = " + selected);
        }
        // Same guard as the texture box: a click before setModel is reported and discarded.
        if (volumeProperties == null) {
            System.out.println("ERROR: VolumePropertiesPanel: "
                    + "pointCloudCheckBoxItemStateChanged: volumeProperties is "
                    + "null");
            return;
        }
        volumeProperties.setShowPointCloud(selected);
    }

    /**
     * Point size slider
     * @param evt the change event
     */
    private void pointSizeSliderStateChanged(ChangeEvent evt) {
        // Unlike the other handlers this returns without printing, so slider changes made before a
        // model is attached are ignored silently.
        if (volumeProperties == null) {
            // No model set yet
            return;
        }

        // Update the volume property from the slider
        ValueSlider source = (ValueSlider) evt.getSource();
        // The slider's float value is written to the model and then mirrored into the text field,
        // keeping both in step when the slider moves.
        float pointSize = source.getFloat();
        volumeProperties.setPointSize(pointSize);

        // Update the value in the text field
        pointSizeTextField.setValue(pointSize);
    }

    /**
     * Point size text field
     * @param evt the action event
     */
    private void pointSizeTextFieldActionPerformed(ActionEvent evt) {
        ValueTextField source = (ValueTextField) evt.getSource();
        try {
            // Entering a value here updates only the model and does not move the slider. A failed
            // read or a null model is caught and printed, leaving the model unchanged.
            float pointSize = source.getFloat();
            volumeProperties.setPointSize(pointSize);
        } catch (Exception ex) {
            System.out.println("ERROR: VolumePropertiesPanel: "
                    + "pointSizeTextFieldActionPerformed: exception: " + ex);
        }
    }

    /**
     * Set the model (volume properties)
     * @param m the volume properties
     */
    public void setModel(VolumeProperties m) {
        // Stored before the widgets are updated, so any item listener fired by the setSelected
        // calls below writes into this model, not the previous one. A null m is stored and then
        // throws NullPointerException on the next line.
        volumeProperties = m;
        boolean b = m.getShowPointCloud();
        pointCloudCheckBox.setSelected(b);
        float f = m.getPointSize();
        pointSizeTextField.setValue(f);
        b = m.getShowTexture3D();
        texture3DCheckBox.setSelected(b);
        int numPlanes = m.getNumPlanes();
        numPlanesTextField.setValue(numPlanes);
        // The remote file name is copied as plain text. The slider is not set here; only the
        // point-size text field receives the model's size.
        remoteFileTextField.setText(m.getRemoteFileName());
    }

    /**
     * Set the reference to the list model
     * @param v the volume list model
     */
    public void setVolumeListModel(VolumeListModel v) {
        // Only stored here. Play and the texture reset take effect the next time the Time Series
        // box changes.
        volumeListModel = v;
    }

}
