/*
 * Swing panel that shows a camera in two tabs, a properties panel and a transform panel, and fills
 * its whole area through the BorderLayout center. A model handed to setDataModel is kept and
 * passed to both tabs, so both work on the same camera data.
 */
package vis.view.camera;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import vis.view.basegui.TransformPanel;

/*
   General camera information.
*/

public class CameraTabbedPanel extends JPanel {

    static final long serialVersionUID = 200503311251L;

    CameraDataModel cameraDataModel;

    private CameraDataPanel cameraDataPanel;
    private JTabbedPane     jTabbedPane;
    private TransformPanel  transformPanel;

    public CameraTabbedPanel() {
        super();
        initComponents();
    }

    private void initComponents() {
        jTabbedPane     = new JTabbedPane();
        cameraDataPanel = new CameraDataPanel();
        transformPanel  = new TransformPanel();
        setLayout(new BorderLayout());
        jTabbedPane.addTab("Properties", null, cameraDataPanel, "");
        jTabbedPane.addTab("Transform" , null, transformPanel , "");
        add(jTabbedPane, BorderLayout.CENTER);
    }

    /**
     * Until this is called, the stored model is null and getDataModel returns null.
     */
    public void setDataModel(CameraDataModel cameraDataModel) {
        this.cameraDataModel = cameraDataModel;
        transformPanel .setModel(cameraDataModel);
        cameraDataPanel.setDataModel(cameraDataModel );
    }

    public CameraDataModel getDataModel() {
        return cameraDataModel;
    }

}
