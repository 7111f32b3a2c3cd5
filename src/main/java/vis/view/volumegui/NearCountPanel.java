/*
 * Edits the near-count settings of a VolumeProperties model and runs the near-count computation.
 * The widgets sit on a GridBagLayout with one column per colour channel. Each check box handler
 * writes one flag into the model and calls update(). Each slider writes a threshold and copies it
 * into its text field, and each text field writes only the threshold. Until setModel supplies a
 * model, the check box handlers print an error and the threshold handlers return at once. setModel
 * copies the model's flags and thresholds into the widgets. The button opens a separate status
 * frame and appends the text of the computeNearCount result to its status model.
 */
package vis.view.volumegui;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import vis.util.swing.ValueSlider;
import vis.util.swing.ValueTextField;
import vis.view.base.MainData;
import vis.view.render.StatusFrame;
import vis.view.volume.NearCountModel;
import vis.view.volume.VolumeProperties;
import vis.util.swing.StatusModel;

/**
 * NearCountPanel for the NearCount algorithm.
 * 
 */
public class NearCountPanel extends JPanel {

    static final long serialVersionUID = 200603141100L;

    /**
     * Package-private and null until setModel runs; every handler except the button's checks it
     * before use, so it also serves as the switch that setModel clears to silence the slider
     * listeners.
     */
    VolumeProperties    volumeProperties;

    /** The frame that displays the status and messages from 
     * the NearCount algorithm
     */
    private StatusFrame statusFrame;

    /** The model that maintains the status of the NearCount 
     * algorithm.
     */
    private StatusModel statusModel;

    /**
     * Channel widgets come in sets of check box, text field and slider per colour, plus three
     * check boxes for the channel pairs, a show-volume check box, two blank spacer labels and the
     * action button.
     */
    private JCheckBox  blueThresholdCheckBox;
    private ValueSlider blueThresholdSlider;
    private ValueTextField blueThresholdTextField;
    private JCheckBox  greenBlueCheckBox;

    private JCheckBox  greenThresholdCheckBox;
    private ValueSlider greenThresholdSlider;
    private ValueTextField greenThresholdTextField;
    private JButton    nearCountButton;

    private JCheckBox  redBlueCheckBox;
    private JCheckBox  redGreenCheckBox;

    private JCheckBox  redThresholdCheckBox;
    private ValueSlider redThresholdSlider;
    private ValueTextField redThresholdTextField;

    private JCheckBox  showVolumeCheckBox;
    private JLabel     spaceLabel;

    private JLabel     spaceLabel1;
    private JLabel     thresholdLabel;

    /** Construct a new NearCount panel.
     */
    public NearCountPanel() {
        // The widgets must exist before the sliders are set below, and volumeProperties is still
        // null here, so any change events these calls raise reach slider handlers that return at
        // once.
        initComponents();
        redThresholdSlider.set(0f, 1f, 0.5f);
        greenThresholdSlider.set(0f, 1f, 0.5f);
        blueThresholdSlider.set(0f, 1f, 0.5f);

        // Initialize the status model and status frame.
        statusModel = new StatusModel();
        // The status frame shares statusModel, so text appended in the button handler appears in
        // this frame.
        statusFrame = new StatusFrame("Near Count", statusModel);
        // The frame is placed MainData.WINWIDTH plus 20 pixels across and MainData.WINSPACE plus
        // 60 down, and given the same width constant with a height of 400.
        statusFrame.setLocation(MainData.WINWIDTH+20, MainData.WINSPACE+60);
        statusFrame.setNewSize(MainData.WINWIDTH, 400);
    }

    /**
     * Builds every widget first, then gives each one its text, initial state and listener and adds
     * it with its own GridBagConstraints; each listener only forwards the event to the matching
     * private handler below.
     */
    private void initComponents() {//{{{
        redThresholdCheckBox = new JCheckBox();
        greenThresholdCheckBox = new JCheckBox();
        blueThresholdCheckBox = new JCheckBox();
        thresholdLabel = new JLabel();
        redThresholdTextField = new ValueTextField();
        greenThresholdTextField = new ValueTextField();
        blueThresholdTextField = new ValueTextField();
        redThresholdSlider = new ValueSlider();
        greenThresholdSlider = new ValueSlider();
        blueThresholdSlider = new ValueSlider();
        spaceLabel = new JLabel();
        redGreenCheckBox = new JCheckBox();
        redBlueCheckBox = new JCheckBox();
        greenBlueCheckBox = new JCheckBox();
        showVolumeCheckBox = new JCheckBox();
        spaceLabel1 = new JLabel();
        nearCountButton = new JButton();

        // Grid layout: column 0 holds the Threshold label, columns 1 to 3 hold red, green and
        // blue; rows 0 to 2 hold check boxes, text fields and sliders, row 3 a spacer, row 4 the
        // pair check boxes, row 5 show volume, row 6 a spacer, row 7 the button.
        setLayout(new java.awt.GridBagLayout());

        // All check boxes start selected; setModel later replaces these states with the model's
        // own flags.
        redThresholdCheckBox.setSelected(true);
        redThresholdCheckBox.setText("Red");
        // An item listener fires only when the selection state actually changes, so this runs both
        // for user clicks and for setSelected calls in setModel that flip the box.
        redThresholdCheckBox.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                redThresholdCheckBoxItemStateChanged(evt);
            }
        });

        // Row 0, column 1: the red check box sits above the red text field and red slider in the
        // same column.
        java.awt.GridBagConstraints gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.gridy = 0;
        add(redThresholdCheckBox, gridBagConstraints1);

        greenThresholdCheckBox.setSelected(true);
        greenThresholdCheckBox.setText("Green");
        greenThresholdCheckBox.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                greenThresholdCheckBoxItemStateChanged(evt);
            }
        });

        java.awt.GridBagConstraints gridBagConstraints2 = new java.awt.GridBagConstraints();
        gridBagConstraints2.gridx = 2;
        gridBagConstraints2.gridy = 0;
        add(greenThresholdCheckBox, gridBagConstraints2);

        blueThresholdCheckBox.setSelected(true);
        blueThresholdCheckBox.setText("Blue");
        blueThresholdCheckBox.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                blueThresholdCheckBoxItemStateChanged(evt);
            }
        });

        java.awt.GridBagConstraints gridBagConstraints3 = new java.awt.GridBagConstraints();
        gridBagConstraints3.gridx = 3;
        gridBagConstraints3.gridy = 0;
        add(blueThresholdCheckBox, gridBagConstraints3);

        thresholdLabel.setText("Threshold");
        // The label fills its cell horizontally and hugs the west edge, the only widget in column
        // 0.
        java.awt.GridBagConstraints gridBagConstraints4 = new java.awt.GridBagConstraints();
        gridBagConstraints4.gridx = 0;
        gridBagConstraints4.gridy = 1;
        gridBagConstraints4.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints4.anchor = java.awt.GridBagConstraints.WEST;
        add(thresholdLabel, gridBagConstraints4);

        // An action event comes when the user presses Enter in the field, not on every keystroke,
        // so a threshold typed here reaches the model only then.
        redThresholdTextField.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                redThresholdTextFieldActionPerformed(evt);
            }
        });

        java.awt.GridBagConstraints gridBagConstraints5 = new java.awt.GridBagConstraints();
        gridBagConstraints5.gridx = 1;
        gridBagConstraints5.gridy = 1;
        gridBagConstraints5.fill = java.awt.GridBagConstraints.HORIZONTAL;
        add(redThresholdTextField, gridBagConstraints5);

        greenThresholdTextField.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                greenThresholdTextFieldActionPerformed(evt);
            }
        });

        java.awt.GridBagConstraints gridBagConstraints6 = new java.awt.GridBagConstraints();
        gridBagConstraints6.gridx = 2;
        gridBagConstraints6.gridy = 1;
        gridBagConstraints6.fill = java.awt.GridBagConstraints.HORIZONTAL;
        add(greenThresholdTextField, gridBagConstraints6);

        blueThresholdTextField.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                blueThresholdTextFieldActionPerformed(evt);
            }
        });

        java.awt.GridBagConstraints gridBagConstraints7 = new java.awt.GridBagConstraints();
        gridBagConstraints7.gridx = 3;
        gridBagConstraints7.gridy = 1;
        gridBagConstraints7.fill = java.awt.GridBagConstraints.HORIZONTAL;
        add(blueThresholdTextField, gridBagConstraints7);

        // Removing the border keeps the slider's cell compact next to the text field above it.
        redThresholdSlider.setBorder(null);
        redThresholdSlider.addChangeListener(new javax.swing.event.ChangeListener() {
            public void stateChanged(javax.swing.event.ChangeEvent evt) {
                redThresholdSliderStateChanged(evt);
            }
        });

        java.awt.GridBagConstraints gridBagConstraints8 = new java.awt.GridBagConstraints();
        gridBagConstraints8.gridx = 1;
        gridBagConstraints8.gridy = 2;
        gridBagConstraints8.fill = java.awt.GridBagConstraints.HORIZONTAL;
        add(redThresholdSlider, gridBagConstraints8);

        greenThresholdSlider.setBorder(null);
        greenThresholdSlider.addChangeListener(new javax.swing.event.ChangeListener() {
            public void stateChanged(javax.swing.event.ChangeEvent evt) {
                greenThresholdSliderStateChanged(evt);
            }
        });

        java.awt.GridBagConstraints gridBagConstraints9 = new java.awt.GridBagConstraints();
        gridBagConstraints9.gridx = 2;
        gridBagConstraints9.gridy = 2;
        gridBagConstraints9.fill = java.awt.GridBagConstraints.HORIZONTAL;
        add(greenThresholdSlider, gridBagConstraints9);

        blueThresholdSlider.setBorder(null);
        blueThresholdSlider.addChangeListener(new javax.swing.event.ChangeListener() {
            public void stateChanged(javax.swing.event.ChangeEvent evt) {
                blueThresholdSliderStateChanged(evt);
            }
        });

        java.awt.GridBagConstraints gridBagConstraints10 = new java.awt.GridBagConstraints();
        gridBagConstraints10.gridx = 3;
        gridBagConstraints10.gridy = 2;
        gridBagConstraints10.fill = java.awt.GridBagConstraints.HORIZONTAL;
        add(blueThresholdSlider, gridBagConstraints10);

        // A single space gives the label height, so row 3 leaves a blank gap between the sliders
        // and the pair check boxes.
        spaceLabel.setText(" ");
        java.awt.GridBagConstraints gridBagConstraints11 = new java.awt.GridBagConstraints();
        gridBagConstraints11.gridx = 1;
        gridBagConstraints11.gridy = 3;
        add(spaceLabel, gridBagConstraints11);

        // The pair check boxes share row 4 under columns 1 to 3; only this first one is anchored
        // west.
        redGreenCheckBox.setSelected(true);
        redGreenCheckBox.setText("Red / Green");
        redGreenCheckBox.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                redGreenCheckBoxItemStateChanged(evt);
            }
        });

        java.awt.GridBagConstraints gridBagConstraints12 = new java.awt.GridBagConstraints();
        gridBagConstraints12.gridx = 1;
        gridBagConstraints12.gridy = 4;
        gridBagConstraints12.anchor = java.awt.GridBagConstraints.WEST;
        add(redGreenCheckBox, gridBagConstraints12);

        redBlueCheckBox.setSelected(true);
        redBlueCheckBox.setText("Red / Blue");
        redBlueCheckBox.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                redBlueCheckBoxItemStateChanged(evt);
            }
        });

        java.awt.GridBagConstraints gridBagConstraints13 = new java.awt.GridBagConstraints();
        gridBagConstraints13.gridx = 2;
        gridBagConstraints13.gridy = 4;
        add(redBlueCheckBox, gridBagConstraints13);

        greenBlueCheckBox.setSelected(true);
        greenBlueCheckBox.setText("Green / Blue");
        greenBlueCheckBox.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                greenBlueCheckBoxItemStateChanged(evt);
            }
        });

        java.awt.GridBagConstraints gridBagConstraints14 = new java.awt.GridBagConstraints();
        gridBagConstraints14.gridx = 3;
        gridBagConstraints14.gridy = 4;
        add(greenBlueCheckBox, gridBagConstraints14);

        // Show Volume starts selected and, unlike the other check boxes, is not refreshed from the
        // model in setModel.
        showVolumeCheckBox.setSelected(true);
        showVolumeCheckBox.setText("Show Volume");
        showVolumeCheckBox.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                showVolumeCheckBoxItemStateChanged(evt);
            }
        });

        java.awt.GridBagConstraints gridBagConstraints15 = new java.awt.GridBagConstraints();
        gridBagConstraints15.gridx = 1;
        gridBagConstraints15.gridy = 5;
        gridBagConstraints15.anchor = java.awt.GridBagConstraints.WEST;
        add(showVolumeCheckBox, gridBagConstraints15);

        spaceLabel1.setText(" ");
        java.awt.GridBagConstraints gridBagConstraints16 = new java.awt.GridBagConstraints();
        gridBagConstraints16.gridx = 1;
        gridBagConstraints16.gridy = 6;
        add(spaceLabel1, gridBagConstraints16);

        // Row 7, column 1, below the second spacer row, the last widget in the grid.
        nearCountButton.setText("Near Count...");
        nearCountButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                nearCountButtonActionPerformed(evt);
            }
        });

        java.awt.GridBagConstraints gridBagConstraints17 = new java.awt.GridBagConstraints();
        gridBagConstraints17.gridx = 1;
        gridBagConstraints17.gridy = 7;
        add(nearCountButton, gridBagConstraints17);

    }//}}}

    /**
     * Turns the model's show-volume near-count flag on or off and asks the model to refresh.
     */
    private void showVolumeCheckBoxItemStateChanged(ItemEvent evt)
    {//{{{
        // Any change other than SELECTED, such as DESELECTED, yields false.
        boolean value = evt.getStateChange() == ItemEvent.SELECTED;
        if (MainData.DEBUG)
            System.out.println("DEBUG: NearCountPanel: "+
                "showVolumeCheckBoxItemStateChanged: "+
                "selected = "+value);
        // With no model yet the click is only reported on standard output, and the box keeps its
        // new state while the model is untouched.
        if (volumeProperties == null) {
            System.out.println("ERROR: VolumePropertiesPanel: "+
                "showVolumeCheckBoxItemStateChanged: "+
                "volumeProperties is null");
            return;
        }
        volumeProperties.setShowVolumeNearCountOn(value);
        // update() follows the setter, so each toggle gives one refresh carrying the new flag.
        volumeProperties.update();
    }//}}}

    /**
     * Opens the status window and appends the near-count result to it; volumeProperties is used
     * without a null check, so setModel must have been called before the button is pressed.
     */
    private void nearCountButtonActionPerformed(ActionEvent evt)
    {//{{{
        // The frame is made visible before the computation, so it is open even when the result
        // turns out to be null.
        statusFrame.setVisible(true);
        // Runs synchronously on the event thread; the panel stays unresponsive until
        // computeNearCount returns.
        NearCountModel result = volumeProperties.computeNearCount();
        // On a null result only an error line is printed to standard output; nothing is appended
        // to the status frame.
        if (result == null) {
            System.out.println("ERROR: NearCountPanel: "+
                "nearCountButtonActionPerformed failed");
            return;
        }
        // Each press adds another result text to the model, so earlier results stay in the frame.
        statusModel.append(result.toString());
    }//}}}

    /**
     * Same pattern as the show-volume handler, driving the green/blue pair flag.
     */
    private void greenBlueCheckBoxItemStateChanged(ItemEvent evt)
    {//{{{
        boolean value = evt.getStateChange() == ItemEvent.SELECTED;
        if (MainData.DEBUG)
            System.out.println("DEBUG: NearCountPanel: "+
                "greenBlueCheckBoxItemStateChanged: "+
                "selected = "+value);
        if (volumeProperties == null) {
            System.out.println("ERROR: VolumePropertiesPanel: "+
                "greenBlueCheckBoxItemStateChanged: "+
                "volumeProperties is null");
            return;
        }
        volumeProperties.setGreenBlueNearCountOn(value);
        volumeProperties.update();
    }//}}}

    /**
     * Same pattern, driving the red/blue pair flag.
     */
    private void redBlueCheckBoxItemStateChanged(ItemEvent evt)
    {//{{{
        boolean value = evt.getStateChange() == ItemEvent.SELECTED;
        if (MainData.DEBUG)
            System.out.println("DEBUG: NearCountPanel: "+
                "redBlueCheckBoxItemStateChanged: "+
                "selected = "+value);
        if (volumeProperties == null) {
            System.out.println("ERROR: VolumePropertiesPanel: "+
                "redBlueCheckBoxItemStateChanged: "+
                "volumeProperties is null");
            return;
        }
        volumeProperties.setRedBlueNearCountOn(value);
        volumeProperties.update();
    }//}}}

    /**
     * Same pattern, driving the red/green pair flag.
     */
    private void redGreenCheckBoxItemStateChanged(ItemEvent evt)
    {//{{{
        boolean value = evt.getStateChange() == ItemEvent.SELECTED;
        if (MainData.DEBUG)
            System.out.println("DEBUG: NearCountPanel: "+
                "redGreenCheckBoxItemStateChanged: "+
                "selected = "+value);
        if (volumeProperties == null) {
            System.out.println("ERROR: VolumePropertiesPanel: "+
                "redGreenCheckBoxItemStateChanged: "+
                "volumeProperties is null");
            return;
        }
        volumeProperties.setRedGreenNearCountOn(value);
        volumeProperties.update();
    }//}}}

    /**
     * Same pattern, driving the blue single-channel flag.
     */
    private void blueThresholdCheckBoxItemStateChanged(ItemEvent evt)
    {//{{{
        boolean value = evt.getStateChange() == ItemEvent.SELECTED;
        if (MainData.DEBUG)
            System.out.println("DEBUG: NearCountPanel: "+
                "blueThresholdCheckBoxItemStateChanged: "+
                "selected = "+value);
        if (volumeProperties == null) {
            System.out.println("ERROR: VolumePropertiesPanel: "+
                "blueThresholdCheckBoxItemStateChanged: "+
                "volumeProperties is null");
            return;
        }
        volumeProperties.setBlueNearCountOn(value);
        volumeProperties.update();
    }//}}}

    /**
     * Same pattern, driving the green single-channel flag.
     */
    private void greenThresholdCheckBoxItemStateChanged(ItemEvent evt)
    {//{{{
        boolean value = evt.getStateChange() == ItemEvent.SELECTED;
        if (MainData.DEBUG)
            System.out.println("DEBUG: NearCountPanel: "+
                "greenThresholdCheckBoxItemStateChanged: "+
                "selected = "+value);
        if (volumeProperties == null) {
            System.out.println("ERROR: VolumePropertiesPanel: "+
                "greenThresholdCheckBoxItemStateChanged: "+
                "volumeProperties is null");
            return;
        }
        volumeProperties.setGreenNearCountOn(value);
        volumeProperties.update();
    }//}}}

    /**
     * Same pattern, driving the red single-channel flag.
     */
    private void redThresholdCheckBoxItemStateChanged(ItemEvent evt)
    {//{{{
        boolean value = evt.getStateChange() == ItemEvent.SELECTED;
        if (MainData.DEBUG)
            System.out.println("DEBUG: NearCountPanel: "+
                "redThresholdCheckBoxItemStateChanged: "+
                "selected = "+value);
        if (volumeProperties == null) {
            System.out.println("ERROR: VolumePropertiesPanel: "+
                "redThresholdCheckBoxItemStateChanged: "+
                "volumeProperties is null");
            return;
        }
        volumeProperties.setRedNearCountOn(value);
        volumeProperties.update();
    }//}}}

    /**
     * Copies the red slider's value into the model and into the red text field, keeping the two
     * views in step.
     */
    private void redThresholdSliderStateChanged(ChangeEvent evt)
    {//{{{
        // Returns without a message and without touching the text field, which setModel relies on
        // while it positions the sliders with the model cleared.
        if (volumeProperties == null)
            return;
        ValueSlider source = (ValueSlider) evt.getSource();
        float value = source.getFloat();
        // Only the threshold is stored; update() is not called here, unlike in the check box
        // handlers.
        volumeProperties.setRedThreshold(value);
        // The link runs from slider to text field only; the text field handlers do not move the
        // slider.
        redThresholdTextField.setValue(value);
    }//}}}

    private void greenThresholdSliderStateChanged(ChangeEvent evt)
    {//{{{
        if (volumeProperties == null)
            return;
        ValueSlider source = (ValueSlider) evt.getSource();
        float value = source.getFloat();
        volumeProperties.setGreenThreshold(value);
        greenThresholdTextField.setValue(value);
    }//}}}

    private void blueThresholdSliderStateChanged(ChangeEvent evt)
    {//{{{
        if (volumeProperties == null)
            return;
        ValueSlider source = (ValueSlider) evt.getSource();
        float value = source.getFloat();
        volumeProperties.setBlueThreshold(value);
        blueThresholdTextField.setValue(value);
    }//}}}

    /**
     * Stores the number typed into the red field as the red threshold when Enter is pressed.
     */
    private void redThresholdTextFieldActionPerformed(ActionEvent evt)
    {//{{{
        if (volumeProperties == null)
            return;
        ValueTextField source = (ValueTextField) evt.getSource();
        // If the text cannot be read as a float, the exception is printed and the model keeps its
        // previous threshold while the field keeps the typed text.
        try {
            float value = source.getFloat();
            // No range check is made here, so a typed value outside what the slider shows still
            // reaches the model, and update() is not called.
            volumeProperties.setRedThreshold(value);
        } catch (Exception ex) {
            System.out.println("ERROR: NearCountPanel: "+
                "redThresholdTextFieldActionPerformed:\n"+ex);
        }
    }//}}}

    /**
     * Same as the red field handler, for the green threshold.
     */
    private void greenThresholdTextFieldActionPerformed(ActionEvent evt)
    {//{{{
        if (volumeProperties == null)
            return;
        ValueTextField source = (ValueTextField) evt.getSource();
        try {
            float value = source.getFloat();
            volumeProperties.setGreenThreshold(value);
        } catch (Exception ex) {
            System.out.println("ERROR: NearCountPanel: "+
                "greenThresholdTextFieldActionPerformed:\n"+ex);
        }
    }//}}}

    /**
     * Same as the red field handler, for the blue threshold.
     */
    private void blueThresholdTextFieldActionPerformed(ActionEvent evt)
    {//{{{
        if (volumeProperties == null)
            return;
        ValueTextField source = (ValueTextField) evt.getSource();
        try {
            float value = source.getFloat();
            volumeProperties.setBlueThreshold(value);
        } catch (Exception ex) {
            System.out.println("ERROR: NearCountPanel: "+
                "blueThresholdTextFieldActionPerformed:\n"+ex);
        }
    }//}}}

    /** Set the volume properties
     */
    public void setModel(VolumeProperties volumeProperties)
    {//{{{
        // The model must be non-null: its getters are called right after it is stored, so a null
        // argument fails there with the field already set to null.
        this.volumeProperties = volumeProperties;
        // The model is already stored, so each setSelected that flips a box fires its item
        // handler, which writes the same flag back and calls update(); a box that already matches
        // fires nothing.
        redThresholdCheckBox.setSelected(
                volumeProperties.getRedNearCountOn());
        greenThresholdCheckBox.setSelected(
                volumeProperties.getGreenNearCountOn());
        blueThresholdCheckBox.setSelected(
                volumeProperties.getBlueNearCountOn());
        redGreenCheckBox.setSelected(
                volumeProperties.getRedGreenNearCountOn());
        redBlueCheckBox.setSelected(
                volumeProperties.getRedBlueNearCountOn());
        greenBlueCheckBox.setSelected(
                volumeProperties.getGreenBlueNearCountOn());

        // The sliders and the text fields are both filled from the model's thresholds.
        float value = volumeProperties.getRedThreshold();
        // All three thresholds are read before the field is cleared, because the model cannot be
        // reached through the field in the next steps.
        float value1 = volumeProperties.getGreenThreshold();
        float value2 = volumeProperties.getBlueThreshold();
        // No model while the sliders move, so their listeners do not write the rounded values back.
        this.volumeProperties = null;
        // Each listener sees a null model and returns, so neither the model nor the text fields
        // change during these calls.
        redThresholdSlider.set(0f, 1f, value);
        greenThresholdSlider.set(0f, 1f, value1);
        blueThresholdSlider.set(0f, 1f, value2);
        // The model is restored before the text fields are filled, so later user input in any
        // widget reaches it again.
        this.volumeProperties = volumeProperties;
        // The fields get the exact values read from the model, not values read back from the
        // sliders.
        redThresholdTextField.setValue(value);
        greenThresholdTextField.setValue(value1);
        blueThresholdTextField.setValue(value2);
    }//}}}

}
