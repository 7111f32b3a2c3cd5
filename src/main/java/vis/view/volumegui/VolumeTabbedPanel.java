package vis.view.volumegui;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import vis.view.basegui.TransformPanel;
import vis.view.volume.VolumeListModel;
import vis.view.volume.VolumeProperties;

/**
 * Tabbed container that passes one VolumeProperties model to each of its sub-panels.
 */
public class VolumeTabbedPanel extends JPanel {
    static final long serialVersionUID = 200503311342L;

    // Fields

    /** Reference to volume properties (the model) */
    private VolumeProperties volumeProperties;

    private JTabbedPane jTabbedPane;
    private ColorMapPanel colorMapPanel;
    private RgbaFilterPanel rgbaFilterPanel;
    private NearCountPanel nearCountPanel;
    private SlicePanel slicePanel;
    private VolumePropertiesPanel volumePropertiesPanel;
    private VolumeDataPanel volumeDataPanel;
    private TransformPanel transformPanel;

    /** Creates new VolumeTabbedPanel */
    public VolumeTabbedPanel() {
        initComponents();
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {
        jTabbedPane = new JTabbedPane();
        colorMapPanel = new ColorMapPanel();
        rgbaFilterPanel = new RgbaFilterPanel();
        nearCountPanel = new NearCountPanel();
        slicePanel = new SlicePanel();
        volumePropertiesPanel = new VolumePropertiesPanel();
        volumeDataPanel = new VolumeDataPanel();
        transformPanel = new TransformPanel();

        setLayout(new BorderLayout());

        jTabbedPane.addTab("Color Map", colorMapPanel);
        jTabbedPane.addTab("RGBA Filter", rgbaFilterPanel);
        jTabbedPane.addTab("Near Count", nearCountPanel);
        // Tabs from here on are added with no icon and an empty tooltip; the tab order here sets
        // the index of each tab.
        jTabbedPane.addTab("Slice", null, slicePanel, "");
        jTabbedPane.addTab("Display", null, volumePropertiesPanel, "");
        jTabbedPane.addTab("Resolution", null, volumeDataPanel, "");
        jTabbedPane.addTab("Transform", null, transformPanel, "");

        add(jTabbedPane, BorderLayout.CENTER);

    }

    // Other methods

    /**
     * Set the model (volume properties)
     * @param m the volume properties
     */
    public void setModel(VolumeProperties m) {
        // The same model object is shared by all the tabs below, so a change made in one tab is
        // seen by the others through that model.
        volumeProperties = m;

        // Color Map panel
        colorMapPanel.setModel(m);

        // RGBA Filter Panel
        rgbaFilterPanel.setModel(m);

        // Near Count Panel
        nearCountPanel.setModel(m);

        // Slice panel
        slicePanel.setModel(m);

        // Volume Properties panel
        volumePropertiesPanel.setModel(m);

        // Volume Data panel
        volumeDataPanel.setModel(m);

        // Transform panel
        transformPanel.setModel(m);
    }

    /**
     * Set the reference to the list model
     * @param v the volume list model
     */
    public void setVolumeListModel(VolumeListModel v) {
        // Only the Display tab uses the list model, for time series mode and playback; without
        // this call that tab's time series box only logs an error.
        volumePropertiesPanel.setVolumeListModel(v);
    }
}
