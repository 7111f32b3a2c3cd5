package vis.view.volumegui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.FileNotFoundException;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;

import vis.util.swing.FileChooserFactory;
import vis.view.base.ItemListModel;
import vis.view.base.MainData;
import vis.view.filter.InterpolatedColorMap;
import vis.view.filter.InterpolatedColorMapEditor;
import vis.view.filter.MyInterpolatedColorMap;
import vis.view.filter.MyInterpolatedColorMapEditor;
import vis.view.filter.RulerPanel;
import vis.view.filter.TransferFunctionPanel;
import vis.view.volume.Histogram;
import vis.view.volume.PointListModel;
import vis.view.volume.VolumeProperties;
import vis.view.volumeio.VolumeAttributes;

public class ColorMapPanel extends JPanel {
	
    static final long serialVersionUID = 200503311343L;

    /** Creates new form ColorMapPanel */
    public ColorMapPanel() {
        initComponents();
    }

    private void initComponents() {
        // The combo box index selects from this array, so its order must match colorMapSet entry
        // for entry, and USER_DEFINED must stay last because openButtonActionPerformed loads files
        // into the final slot.
        final MyInterpolatedColorMap icmList[] = {

            new MyInterpolatedColorMap(InterpolatedColorMap.RAINBOW),
            new MyInterpolatedColorMap(InterpolatedColorMap.COLD_TO_HOT),
            new MyInterpolatedColorMap(InterpolatedColorMap.BLACK_TO_WHITE),
            new MyInterpolatedColorMap(InterpolatedColorMap.HSB_HUES),
            // below are some scientific visualization color maps
            new MyInterpolatedColorMap(InterpolatedColorMap.TERASHAKE_MAG),
            new MyInterpolatedColorMap(InterpolatedColorMap.USGS_MAG),
            // add more color maps here!
            new MyInterpolatedColorMap(InterpolatedColorMap.USER_DEFINED) // for loading from a user's file
        };
        // this assumes that the icmList has the USER_DEFINED as the last one
        numIcm = icmList.length;
        // This order has to be the same as icmList
        final String[] colorMapSet = {
            "RAINBOW",
            "COLD_TO_HOT",
            "BLACK_TO_WHITE",
            "HSB_HUES",
            "TERASHAKE_MAG",
            "USGS_MAG",
            "USER_DEFINED"
        };
        // create color map editor
        icme = new MyInterpolatedColorMapEditor(icmList[0]);
        // The editor holds a reference back to this panel, so the panel must exist before the
        // editor is used.
        icme.setColorMapPanel(this);

        // Create a combo box for the color map type
        colorMapComboBox = new JComboBox(colorMapSet);
        colorMapComboBox.addActionListener(
                new java.awt.event.ActionListener() {

                    public void actionPerformed(java.awt.event.ActionEvent evt) {
                        // The array is captured by the listener, so every combo box selection
                        // reuses the same color map objects and keeps user edits and loaded files
                        // between selections.
                        colorMapComboBoxActionPerformed(evt, icmList);
                    }
                });

        // Create a combo box for the source index
        sourceIndexComboBox = new JComboBox();
        sourceIndexComboBox.addActionListener(
                new java.awt.event.ActionListener() {

                    public void actionPerformed(java.awt.event.ActionEvent evt) {
                        sourceIndexComboBoxActionPerformed(evt);
                    }
                });

        // set up the component aggregation for panel 1
        JPanel p1 = new JPanel();
        p1.setLayout(new BorderLayout());
        p1.add("Center", icme);

        // create transfer function editor and a ruler
        transferFunctionPanel = new TransferFunctionPanel();
        rulerPanel = new RulerPanel();
        rulerPanel.setLineColor(Color.blue);
        // set up the component aggregation for panel 2
        JPanel p2 = new JPanel();
        p2.setLayout(new BorderLayout());
        p2.add("Center", transferFunctionPanel);
        // The ruler sits south of the transfer function panel inside the same split pane half, so
        // it scrolls and zooms with it.
        p2.add("South", rulerPanel); // ruler panel scrolls with transfer function panel
        // add the two panels to the split pane and put it in a scroll pane
        splitPane = new JSplitPane();
        splitPane.setOrientation(JSplitPane.VERTICAL_SPLIT);
        splitPane.setTopComponent(p1);
        splitPane.setBottomComponent(p2);
        splitPane.setDividerLocation(0.5); // initially set the divider halfway
        scrollPane = new JScrollPane(splitPane);
        // The horizontal scroll bar stays visible so zooming in, which widens the split pane, can
        // be scrolled at once.
        scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);

        // radio buttons 
        noFilterRadioButton = new JRadioButton("No Filter");
        noFilterRadioButton.addActionListener(
                new java.awt.event.ActionListener() {

                    public void actionPerformed(java.awt.event.ActionEvent evt) {
                        noFilterRadioButtonActionPerformed(evt);
                    }
                });

        colorMapRadioButton = new JRadioButton("Scalar to Color Map");
        colorMapRadioButton.addActionListener(
                new java.awt.event.ActionListener() {

                    public void actionPerformed(java.awt.event.ActionEvent evt) {
                        colorMapRadioButtonActionPerformed(evt);
                    }
                });


        rgbaTFRadioButton = new JRadioButton("RGBA Filter");
        rgbaTFRadioButton.addActionListener(
                new java.awt.event.ActionListener() {

                    public void actionPerformed(java.awt.event.ActionEvent evt) {
                        rgbaTFRadioButtonActionPerformed(evt);
                    }
                });

        nearCountRadioButton = new JRadioButton("Near Count");
        nearCountRadioButton.addActionListener(
                new java.awt.event.ActionListener() {

                    public void actionPerformed(java.awt.event.ActionEvent evt) {
                        nearCountRadioButtonActionPerformed(evt);
                    }
                });


        //Put the radio buttons in a group so that only one can be selected
        ButtonGroup ButtonGroup = new ButtonGroup();
        ButtonGroup.add(noFilterRadioButton);
        ButtonGroup.add(colorMapRadioButton);
        ButtonGroup.add(rgbaTFRadioButton);
        ButtonGroup.add(nearCountRadioButton);

        // Put the radio buttons and the combo boxes in a panel
        JPanel p3 = new JPanel();
        // Four rows of two: each radio button is paired with its combo box, or with an empty label
        // to keep the grid aligned.
        p3.setLayout(new GridLayout(4, 2));
        p3.add(noFilterRadioButton);
        p3.add(sourceIndexComboBox);
        p3.add(colorMapRadioButton);
        p3.add(colorMapComboBox);
        p3.add(rgbaTFRadioButton);
        p3.add(new JLabel(""));
        p3.add(nearCountRadioButton);
        p3.add(new JLabel(""));
        p3.setBorder(BorderFactory.createLineBorder(Color.black));




        // set up button panel
        zoomInButton = new JButton();
        zoomInButton.setText("Zoom In");
        zoomInButton.addActionListener(
                new java.awt.event.ActionListener() {

                    public void actionPerformed(java.awt.event.ActionEvent evt) {
                        zoomInButtonActionPerformed(evt);
                    }
                });

        zoomOutButton = new JButton();
        zoomOutButton.setText("Zoom Out");
        zoomOutButton.addActionListener(
                new java.awt.event.ActionListener() {

                    public void actionPerformed(java.awt.event.ActionEvent evt) {
                        zoomOutButtonActionPerformed(evt);
                    }
                });

        applyButton = new JButton();
        applyButton.setText("Apply");
        applyButton.addActionListener(
                new java.awt.event.ActionListener() {

                    public void actionPerformed(java.awt.event.ActionEvent evt) {
                        applyButtonActionPerformed(evt);
                    }
                });

        resetButton = new JButton();
        resetButton.setText("Reset");
        resetButton.addActionListener(
                new java.awt.event.ActionListener() {

                    public void actionPerformed(java.awt.event.ActionEvent evt) {
                        resetButtonActionPerformed(evt);
                    }
                });

        interactiveCheckBox = new JCheckBox();
        interactiveCheckBox.setText("Interactive");
        interactiveCheckBox.addItemListener(
                new java.awt.event.ItemListener() {

                    public void itemStateChanged(java.awt.event.ItemEvent evt) {
                        interactiveCheckBoxItemStateChanged(evt);
                    }
                });

        openButton = new JButton();
        openButton.setText("Open...");
        openButton.addActionListener(
                new java.awt.event.ActionListener() {

                    public void actionPerformed(java.awt.event.ActionEvent evt) {
                        openButtonActionPerformed(evt, icmList);
                    }
                });

        saveButton = new JButton();
        saveButton.setText("Save...");
        saveButton.addActionListener(
                new java.awt.event.ActionListener() {

                    public void actionPerformed(java.awt.event.ActionEvent evt) {
                        saveButtonActionPerformed(evt);
                    }
                });

        // Put the buttons in a panel in a grid layout
        // so that all the buttons are the same size.
        JPanel p4 = new JPanel();
        p4.setLayout(new GridLayout(4, 2));
        p4.add(zoomInButton);
        p4.add(zoomOutButton);
        p4.add(applyButton);
        p4.add(resetButton);
        p4.add(interactiveCheckBox);
        p4.add(new JLabel(""));
        p4.add(openButton);
        p4.add(saveButton);
        p4.setBorder(BorderFactory.createLineBorder(Color.black));


        // Put the Panel of radio buttons and the panel of buttons in one panel
        JPanel p5 = new JPanel();
        p5.setLayout(new FlowLayout());
        p5.add(p3);
        p5.add(p4);

        // set the main panel layout
        setLayout(new BorderLayout());
        add(scrollPane, BorderLayout.CENTER);
        add(p5, BorderLayout.SOUTH);

        // Set the initial size for the ruler
        Dimension dim = p2.getSize();
        // p2 has not been laid out yet, so its width here may be zero; only the 20 pixel height is
        // meant to take effect.
        dim.height = 20; // ruler opening only 20 pixels
        rulerPanel.setPreferredSize(dim);
    }

    /**
     * Protected factory so a subclass can supply its own listener for a color map choice.
     */
    protected ColorMapActionListener createColorMapActionListener(InterpolatedColorMapEditor icme, MyInterpolatedColorMap icm) {
        return new ColorMapActionListener(icme, icm);
    }

    /**
     * Applies one fixed color map to the editor and, once a volume is loaded, to the volume
     * properties.
     */
    private class ColorMapActionListener implements ActionListener {

        InterpolatedColorMapEditor icme = null;
        MyInterpolatedColorMap icm = null;

        public ColorMapActionListener(InterpolatedColorMapEditor icme, MyInterpolatedColorMap icm) {
            this.icm = icm;
            this.icme = icme;
        }

        public void actionPerformed(ActionEvent e) {
            // The editor is updated first, so the editor still shows the map even when no volume
            // is loaded.
            icme.setInterpolatedColorMap(icm);
            if (volumeProperties == null) {
                System.out.println("ERROR: ColorMapPanel: ColorMapActionListener: volumeProperties is null");
                return;
            }
            volumeProperties.setInterpolatedColorMap(icm);
            volumeProperties.update();
        }
    }

    private void colorMapComboBoxActionPerformed(java.awt.event.ActionEvent evt, MyInterpolatedColorMap icmList[]) {
        JComboBox varCBox = (JComboBox) evt.getSource();
        // get the index that is selected
        int index = varCBox.getSelectedIndex();
        // An index of -1 arrives when the combo box has no selection; it and any out of range
        // index are ignored.
        if (index < 0 || index >= icmList.length) {
            return;
        }
        if (icme == null) {
            System.out.println("ERROR: ColorMapPanel: colorMapComboBoxActionPerformed: icme is null");
            return;
        }
        icme.setInterpolatedColorMap(icmList[index]);
        if (volumeProperties == null) {
            System.out.println("ERROR: ColorMapPanel: colorMapComboBoxActionPerformed: volumeProperties is null");
            return;
        }
        volumeProperties.setInterpolatedColorMap(icmList[index]);
        // Does changeing the color map update the list model?  Or does the list model have to be recreated?
        // For now, assume that it does.
        icmList[index].setVolumeFilterModel(volumeProperties);
        volumeProperties.update();
    }

    private void sourceIndexComboBoxActionPerformed(java.awt.event.ActionEvent evt) {
        JComboBox sourceCBox = (JComboBox) evt.getSource();
        // get the source index that is selected
        int index = sourceCBox.getSelectedIndex();
        if (index < 0) {
            return;
        }
        // Set the source index of the list model
        if (volumeProperties == null) {
            System.out.println("ERROR: ColorMapPanel: sourceIndexComboBoxActionPerformed: volumeProperties is null");
            return;
        }
        int numFields = volumeProperties.getVolumeFile().getNumFields();
        // The source index must be below the field count of the loaded volume file, for example
        // index 3 with 3 fields is rejected.
        if (index >= numFields) {
            System.out.println("ERROR: ColorMapPanel: sourceIndexComboBoxActionPerformed: index: " + index
                    + " >= numFields: " + numFields);
            return;
        }
        if (listModel == null) {
            return;
        }
        ((PointListModel) listModel).setSourceIndex(index);
    }

    private void noFilterRadioButtonActionPerformed(java.awt.event.ActionEvent evt) {
        // disable the sourceIndexComboBox
        sourceIndexComboBox.setEnabled(false);
        // disable the colorMapComboBox
        colorMapComboBox.setEnabled(false);
        // disable the interactive check box
        interactiveCheckBox.setEnabled(false);
        // Check the volume properties
        if (volumeProperties == null) {
            System.out.println("ERROR: ColorMapPanel: noFilterRadioButtonActionPerformed: volumeProperties is null");
            return;
        }
        // disable the filter
        volumeProperties.setFilterEnabled(false);
        // Filter type 0 is also the color map type; here only the disabled flag separates no
        // filter from color map.
        volumeProperties.setFilterType(0);
    }

    private void colorMapRadioButtonActionPerformed(java.awt.event.ActionEvent evt) {
        // enable the sourceIndexComboBox
        sourceIndexComboBox.setEnabled(true);
        // enable the colorMapComboBox
        colorMapComboBox.setEnabled(true);
        // enable the interactive check box
        interactiveCheckBox.setEnabled(true);
        // Check the volume properties
        if (volumeProperties == null) {
            System.out.println("ERROR: ColorMapPanel: colorMapRadioButtonActionPerformed: volumeProperties is null");
            return;
        }
        // enable the filter
        volumeProperties.setFilterEnabled(true);
        // Filter type 0 selects the scalar to color map filter; setModel maps 0, 1 and 2 back to
        // these radio buttons.
        volumeProperties.setFilterType(0);
    }

    private void rgbaTFRadioButtonActionPerformed(java.awt.event.ActionEvent evt) {
        // disable the sourceIndexComboBox
        sourceIndexComboBox.setEnabled(false);
        // disable the colorMapComboBox
        colorMapComboBox.setEnabled(false);
        // disable the interactive check box
        interactiveCheckBox.setEnabled(false);
        // Check the volume properties
        if (volumeProperties == null) {
            System.out.println("ERROR: ColorMapPanel: rgbaTFRadioButtonActionPerformed: volumeProperties is null");
            return;
        }
        // enable the filter
        volumeProperties.setFilterEnabled(true);
        volumeProperties.setFilterType(1);
        // enable the interactive check box
        interactiveCheckBox.setEnabled(true);
    }

    private void nearCountRadioButtonActionPerformed(java.awt.event.ActionEvent evt) {
        // disable the sourceIndexComboBox
        sourceIndexComboBox.setEnabled(false);
        // disable the colorMapComboBox
        colorMapComboBox.setEnabled(false);
        // disable the interactive check box
        interactiveCheckBox.setEnabled(false);
        // Check the volume properties
        if (volumeProperties == null) {
            System.out.println("ERROR: ColorMapPanel: nearCountRadioButtonActionPerformed: volumeProperties is null");
            return;
        }
        // enable the filter
        volumeProperties.setFilterEnabled(true);
        volumeProperties.setFilterType(2);
        // enable the interactive check box
        interactiveCheckBox.setEnabled(true);
    }

    private void interactiveCheckBoxItemStateChanged(java.awt.event.ItemEvent evt) {
        // Set the interactive mode of the list model
        boolean selected = evt.getStateChange() == ItemEvent.SELECTED;
        if (MainData.DEBUG) {
            System.out.println("DEBUG: ColorMapPanel: interactiveCheckBox: selected = " + selected);
        }
        if (listModel == null) {
            if (MainData.DEBUG) {
                System.out.println("DEBUG: ColorMapPanel: interactiveCheckBoxItemStateChanged: listModel is null");
            }
            return;
        }
        // Set the list model to interactive
        ((PointListModel) listModel).setInteractiveMode(selected);
        // Set the colormap editor to the same mode
        if (icme == null) {
            System.out.println("ERROR: ColorMapPanel: interactiveCheckBoxItemStateChanged: icme is null");
            return;
        }
        icme.setInteractiveMode(selected);
        // Set the rgba list models to the same mode
        volumeProperties.getRedListModel().setInteractiveMode(selected);
        volumeProperties.getGreenListModel().setInteractiveMode(selected);
        volumeProperties.getBlueListModel().setInteractiveMode(selected);
        volumeProperties.getAlphaListModel().setInteractiveMode(selected);
    }

    protected void zoomInButtonActionPerformed(java.awt.event.ActionEvent evt) {
        Dimension sPaneDim = splitPane.getSize();
        Dimension scPaneDim = scrollPane.getSize();
        Dimension dim = splitPane.getPreferredSize();
        // Zooming stops once the preferred width exceeds 1024 times the scroll pane width, for
        // example 600 pixels allows up to 614400.
        int MAX_VISIBLE = 1024; // maximum zoom relative to the scroll pane width
        if (dim.width > scPaneDim.width*MAX_VISIBLE) {
            return; // limit the number of pixels visible
        }
        
        // Before the first zoom the preferred width can be below the real width, so doubling
        // starts from the shown width, for example 600 becomes 1200.
        if (dim.width < sPaneDim.width) {
            dim.width = sPaneDim.width;
        }
        
        // double the preferred size
        dim.width *= 2;
        // Ticks double with the width so their pixel spacing on the ruler stays the same.
        rulerPanel.setNumTicks(rulerPanel.getNumTicks() * 2);
        splitPane.setPreferredSize(dim);
        splitPane.revalidate();
        splitPane.repaint();
        scrollPane.revalidate();
    }

    protected void zoomOutButtonActionPerformed(java.awt.event.ActionEvent evt) {
        Dimension scPaneDim = scrollPane.getSize();
        Dimension dim = splitPane.getPreferredSize();
        // Zooming out stops once the preferred width is below the scroll pane, so it cannot shrink
        // much past the visible area.
        if (dim.width < scPaneDim.width) {
            return; // make sure the panel is larger than the scroll pane
        }
        // Integer halving; 1201 becomes 600, and ticks halve the same way, so an odd tick count
        // loses one.
        dim.width /= 2;
        rulerPanel.setNumTicks(rulerPanel.getNumTicks() / 2);
        splitPane.setPreferredSize(dim);
        splitPane.revalidate();
        splitPane.repaint();
        scrollPane.revalidate();
    }

    protected void applyButtonActionPerformed(java.awt.event.ActionEvent evt) {
        // Rebuild the color or alpha table
        if (listModel == null) {
            System.out.println("ERROR: ColorMapPanel: applyButtonActionPerformed: listModel is null");
            return;
        }
        ((PointListModel) listModel).buildColorTable();
        // redraw the component
        transferFunctionPanel.setPointListModel((PointListModel) listModel);
    }

    /**
     * Public twin of the Apply button handler, so other code can rebuild the table without a
     * button event.
     */
    public void apply() {
        // Rebuild the color or alpha table
        if (listModel == null) {
            System.out.println("ERROR: ColorMapPanel: apply: listModel is null");
            return;
        }
        ((PointListModel) listModel).buildColorTable();
        // redraw the component
        transferFunctionPanel.setPointListModel((PointListModel) listModel);
    }
    protected void resetButtonActionPerformed(java.awt.event.ActionEvent evt) {
        // Reset the list model
        if (listModel == null) {
            System.out.println("ERROR: ColorMapPanel: resetButtonActionPerformed: listModel is null");
            return;
        }
        ((PointListModel) listModel).initialize();
        ((PointListModel) listModel).buildColorTable();
        // redraw the component
        transferFunctionPanel.setPointListModel((PointListModel) listModel);
    }

    protected void openButtonActionPerformed(java.awt.event.ActionEvent evt, MyInterpolatedColorMap[] icmList) {
        // Read a color map file into the USER_DEFINED color map
        final int index = icmList.length - 1; // last index
        MyInterpolatedColorMap currentIcm = icmList[index];
        if (currentIcm == null) {
            System.out.println("ERROR: ColorMapPanel: openButtonActionPerformed: currentIcm is null");
            return;
        }
        if (volumeProperties == null) {
            System.out.println("ERROR: ColorMapPanel: openButtonActionPerformed: volumeProperties is null");
            // Loading needs a volume first, so the user is told instead of only seeing a console
            // message.
            JOptionPane.showMessageDialog(this, "Cannot open a color map file. Must load a volume file first.");
            return;
        }
        // Use a file chooser to get the file name
        String filter[] = {"cmp"};
        String filename = FileChooserFactory.openFileChooser(this, "Open Color Map File", filter);
        if (filename == null) {
            return;
        }
        // The map needs the volume filter model first, for the file's opacity points and source
        // index.
        currentIcm.setVolumeFilterModel(volumeProperties);
        try {
            currentIcm.readFile(filename);
        } catch (FileNotFoundException e) {
            System.out.println("ERROR: ColorMapPanel: openButtonActionPerformed:\n" + e);
            return;
        }
        // Assume that the USER_DEFINED option is always at the end of the list
        colorMapComboBox.setSelectedIndex(index);
    }

    protected void saveButtonActionPerformed(java.awt.event.ActionEvent evt) {
        // Get the current color map
        MyInterpolatedColorMap icm = (MyInterpolatedColorMap) icme.getInterpolatedColorMap();
        if (icm == null) {
            System.out.println("ERROR: ColorMapPanel: saveButtonActionPerformed: icm is null");
            return;
        }
        if (listModel == null) {
            System.out.println("ERROR: ColorMapPanel: saveButtonActionPerformed: listModel is null");
            JOptionPane.showMessageDialog(this, "Cannot save a color map file. Must load a volume file first.");
            return;
        }
        // Use a file chooser to get the file name
        String filter[] = {"cmp"};
        String filename = FileChooserFactory.saveFileChooser(this, "Save", filter);
        if (filename == null) {
            return;
        }
        // The file gets both the color map and the current point list, so the transfer function
        // points are saved too.
        icm.writeFile(filename, (PointListModel) listModel);
    }

    /**
     * Binds the panel to a loaded volume: syncs filter buttons, ruler range, source choices, list
     * model and histogram; a null argument throws.
     */
    public void setModel(VolumeProperties volumeProperties) {
        if (volumeProperties == null) {
            throw new IllegalArgumentException("ERROR: ColorMapPanel: setModel: volumeProperties is null");
        }
        // set the volume properties
        this.volumeProperties = volumeProperties;

        // Set the filter button to the correct filter
        if (volumeProperties.getFilterEnabled()) {
            int filterType = volumeProperties.getFilterType();
            if (filterType == 0) {
                colorMapRadioButton.setSelected(true);
            } else if (filterType == 1) {
                rgbaTFRadioButton.setSelected(true);
            } else if (filterType == 2) {
                nearCountRadioButton.setSelected(true);
            } else {
                System.out.println("ERROR: ColorMapPanel: setModel: unknown filterType: " + filterType);
                // An unknown filter type returns early, leaving the ruler, source list and list
                // model still set for the old volume.
                return;
            }
        } else {
            noFilterRadioButton.setSelected(true);
        }

        // Initialize the selected color map
        volumeProperties.setInterpolatedColorMap(icme.getInterpolatedColorMap());

        // Initialize the range of the ruler panel
        VolumeAttributes volumeAttributes = volumeProperties.getVolumeFile().getVolumeAttributes();
        rulerPanel.setRange(volumeAttributes.getMinVal(), volumeAttributes.getMaxVal());
        rulerPanel.repaint(); // repaint the gui

        // Update the source combo box for the point list model
        // The original volume attributes file has this information.
        int voxelType = volumeAttributes.getVoxelType();

        // Set the list model to the current one before the source combo box is refilled, since
        // the combo box's listener sets the source index of the current list model.
        PointListModel alphaListModel = volumeProperties.getAlphaListModel();
        // The alpha list model is always made current, whatever the voxel type.
        setListModel(alphaListModel);

        // Remove the old items from the source combo box
        sourceIndexComboBox.removeAllItems();

        // add items from the volume attributes file
        int index = -1;
        // Voxel type 1 is one scalar, 3 is RGB, 4 is RGBA and 6 uses the field count as choices;
        // any other type returns before the source index is set.
        if (voxelType == 1) {
            // Monochrome volume data
            sourceIndexComboBox.addItem("Scalar");
            index = 0;
        } else if (voxelType == 3) {
            // RGB volume data
            sourceIndexComboBox.addItem("Red");
            sourceIndexComboBox.addItem("Green");
            sourceIndexComboBox.addItem("Blue");
            // RGB and RGBA start on their last channel, Blue at index 2 and Alpha at index 3;
            // scalar and field data start at index 0.
            index = 2;
        } else if (voxelType == 4) {
            // RGBA volume data
            sourceIndexComboBox.addItem("Red");
            sourceIndexComboBox.addItem("Green");
            sourceIndexComboBox.addItem("Blue");
            sourceIndexComboBox.addItem("Alpha");
            index = 3;
        } else if (voxelType == 6) {
            // Use the number of fields as the source choices
            int numFields = volumeProperties.getVolumeFile().getNumFields();
            for (int i = 0; i < numFields; i++) {
                sourceIndexComboBox.addItem(String.valueOf(i));
            }
            // With zero fields the box is empty, and selecting index 0 on it throws.
            index = 0;
        } else {
            // Voxel type is unknown
            System.out.println("ERROR: ColorMapPanel: setModel: unknown voxelType = " + voxelType);
            return;
        }

        // Select the initial item in the list
        sourceIndexComboBox.setSelectedIndex(index);

        // set the current source index of the list model
        alphaListModel.setSourceIndex(index);

        // Set the model for the icme
        icme.setVolumeFilterModel(volumeProperties);

        // By default set interactive mode to false
        icme.setInteractiveMode(false);

        // Set the histogram for the transfer function panel
        Histogram histogram = volumeProperties.getHistogram();
        // With no histogram the transfer function panel keeps whatever histogram it had before.
        if (histogram != null) {
            transferFunctionPanel.setHistogram(histogram);
        }
    }

    /**
     * A null list model throws; otherwise the transfer function panel and the interactive check
     * box follow the new model.
     */
    public void setListModel(ItemListModel listModel) {
        if (listModel == null) {
            throw new IllegalArgumentException("ERROR: ColorMapPanel: setModel: listModel is null");
        }
        this.listModel = listModel;

        // Initialize the transfer function model
        transferFunctionPanel.setPointListModel((PointListModel) listModel);

        // Update the interactive check box to match the model
        boolean interactive = ((PointListModel) listModel).getInteractiveMode();
        // Changing the selection fires the item listener, which pushes the same mode to the editor
        // and the RGBA list models.
        interactiveCheckBox.setSelected(interactive);
    }
    private VolumeProperties volumeProperties;
    // GUI components defined here
    private JSplitPane splitPane;
    private JScrollPane scrollPane;
    private MyInterpolatedColorMapEditor icme;
    private TransferFunctionPanel transferFunctionPanel;
    private RulerPanel rulerPanel;
    private JRadioButton noFilterRadioButton;
    private JRadioButton colorMapRadioButton;
    private JRadioButton rgbaTFRadioButton;
    private JRadioButton nearCountRadioButton;
    private JComboBox sourceIndexComboBox;
    private JComboBox colorMapComboBox;
    private JPanel buttonPanel;
    private JCheckBox interactiveCheckBox;
    private JButton zoomInButton;
    private JButton zoomOutButton;
    private JButton applyButton;
    private JButton resetButton;
    private JButton openButton;
    private JButton saveButton;
    // The currently selected point list model
    protected ItemListModel listModel;
    private int numIcm;
}
