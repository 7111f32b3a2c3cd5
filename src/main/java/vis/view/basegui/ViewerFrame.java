package vis.view.basegui;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.FileNotFoundException;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.ToolTipManager;

import vis.util.java3d.ViewPanel;
import vis.util.swing.FileChooserFactory;
import vis.util.swing.StatusModel;
import vis.view.base.MainData;
import vis.view.base.SettingsModel;
import vis.view.camera.CameraListFrame;
import vis.view.camera.CameraListGroup;
import vis.view.camera.CameraListModel;
import vis.view.path.PathListFrame;
import vis.view.render.CorbaCCVFrame;
import vis.view.render.CorbaCCVModel;
import vis.view.render.CorbaVistaFrame;
import vis.view.render.CorbaVistaModel;
import vis.view.render.GalrenServerFrame;
import vis.view.render.GalrenServerModel;
import vis.view.render.RenderSettingsFrame;
import vis.view.render.StatusFrame;
import vis.view.render.VolumeRenderFrame;
import vis.view.render.VolumeRenderModel;
import vis.view.volume.VolumeListGroup;
import vis.view.volume.VolumeListModel;
import vis.view.volume.VolumeProperties;
import vis.view.volumeio.VolumeFileFactory;
import vis.view.volumegui.VolumeListFrame;

/**
 * ViewerFrame is the main window: the 3D view with the File menu (settings files, exit) and the
 * Window menu that opens the editor windows.
 */
public class ViewerFrame extends JFrame {

    static final long serialVersionUID = 200503311300L;

    /** Settings file read at start from the working directory. */
    public static final String SETTINGS_FILE = "viewer.set";
    private static final String[] SETTINGS_EXTENSIONS = { "set" };

    protected SettingsModel settings;
    protected ViewPanel viewPanel;

    /** The volumes drawn in the view. */
    protected VolumeListModel volumeListModel;

    protected JMenuBar menuBar;
    protected JMenu fileMenu;
    protected JMenuItem exitMenuItem;
    protected JMenu windowMenu;

    private ViewerSettingsFrame viewerSettingsFrame = null;

    /** Key cameras of the Camera Editor and the generated path of the Path Editor. */
    protected CameraListModel keyCameraListModel;
    protected CameraListModel pathCameraListModel;
    private CameraListFrame cameraListFrame = null;
    private PathListFrame pathListFrame = null;
    private VolumeListFrame volumeListFrame = null;

    /** The status lines of renders and near counts, shown by Window > Status... */
    protected StatusModel statusModel;
    private StatusFrame statusFrame = null;
    private RenderSettingsFrame renderSettingsFrame = null;
    /** Render menu: the local ray caster and the remote renderers. */
    protected JMenu renderMenu;
    private VolumeRenderModel volumeRenderModel = null;
    private VolumeRenderFrame volumeRenderFrame = null;
    /** The remote renderers, made on first use over the shared settings. */
    private CorbaVistaModel corbaVistaModel = null;
    private CorbaVistaFrame corbaVistaFrame = null;
    private CorbaCCVModel corbaCCVModel = null;
    private CorbaCCVFrame corbaCCVFrame = null;
    private GalrenServerModel galrenServerModel = null;
    private GalrenServerFrame galrenServerFrame = null;

    /** Create new ViewerFrame, reading the settings file of the working directory. */
    public ViewerFrame() {
        // The title is the application name and version from MainData.
        super(MainData.application + " " + MainData.version);

        // Menus and tool tips must be heavyweight to show over the Java3D canvas.
        JPopupMenu.setDefaultLightWeightPopupEnabled(false);
        ToolTipManager.sharedInstance().setLightWeightPopupEnabled(false);

        viewPanel = new ViewPanel();
        getContentPane().add(viewPanel, BorderLayout.CENTER);

        // The settings come before the view settings, the volumes and the cameras, since all of
        // them read them.
        settings = new SettingsModel(SETTINGS_FILE);
        // applyViewSettings hands values on through the settings model, so the view panel has to
        // be known to it first.
        settings.setViewPanel(viewPanel);
        applyViewSettings();
        // Volumes and cameras are added under the view's root group, so the view panel must
        // already exist.
        initVolumes();
        initCameras();

        // One status model serves the Status window and every renderer's fireServer call.
        statusModel = new StatusModel();

        initMenus();
        // Exit starts disabled and closing only hides the window; main turns both on. This needs
        // exitMenuItem, so it follows initMenus.
        enableExit(false);
        pack();
        // Set to the top left so the Status window can be placed below it at MainData.WINHEIGHT +
        // 60.
        setLocation(0, 0);
    }

    private void initMenus() {
        menuBar = new JMenuBar();

        fileMenu = new JMenu("File");
        JMenuItem openSettingsMenuItem = new JMenuItem("Open Settings...");
        openSettingsMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                openSettingsMenuItemActionPerformed(evt);
            }
        });
        fileMenu.add(openSettingsMenuItem);
        JMenuItem saveSettingsMenuItem = new JMenuItem("Save Settings...");
        saveSettingsMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                saveSettingsMenuItemActionPerformed(evt);
            }
        });
        fileMenu.add(saveSettingsMenuItem);
        fileMenu.addSeparator();
        exitMenuItem = new JMenuItem("Exit");
        exitMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                System.exit(0);
            }
        });
        fileMenu.add(exitMenuItem);
        menuBar.add(fileMenu);

        windowMenu = new JMenu("Window");
        JMenuItem viewerSettingsMenuItem = new JMenuItem("Viewer Settings...");
        viewerSettingsMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                // Each editor window is made on first use and kept, so reopening it shows the same
                // window.
                if (viewerSettingsFrame == null) {
                    viewerSettingsFrame = new ViewerSettingsFrame("Viewer Settings", settings);
                }
                viewerSettingsFrame.setVisible(true);
            }
        });
        windowMenu.add(viewerSettingsMenuItem);
        JMenuItem renderSettingsMenuItem = new JMenuItem("Render Settings...");
        renderSettingsMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                if (renderSettingsFrame == null) {
                    renderSettingsFrame = new RenderSettingsFrame("Render Settings", settings);
                }
                renderSettingsFrame.setVisible(true);
            }
        });
        windowMenu.add(renderSettingsMenuItem);
        JMenuItem statusMenuItem = new JMenuItem("Status...");
        statusMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                showStatusFrame();
            }
        });
        windowMenu.add(statusMenuItem);
        JMenuItem cameraEditorMenuItem = new JMenuItem("Camera Editor...");
        cameraEditorMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                showCameraListFrame();
            }
        });
        windowMenu.add(cameraEditorMenuItem);
        JMenuItem pathEditorMenuItem = new JMenuItem("Path Editor...");
        pathEditorMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                showPathListFrame();
            }
        });
        windowMenu.add(pathEditorMenuItem);
        JMenuItem volumeEditorMenuItem = new JMenuItem("Volume Editor...");
        volumeEditorMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                showVolumeListFrame();
            }
        });
        windowMenu.add(volumeEditorMenuItem);
        menuBar.add(windowMenu);

        renderMenu = new JMenu("Render");
        JMenuItem rayCastMenuItem = new JMenuItem("Ray Cast");
        rayCastMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                rayCastMenuItemActionPerformed(evt);
            }
        });
        renderMenu.add(rayCastMenuItem);
        // addRenderMenu adds into renderMenu, so renderMenu must be made first. The remote
        // renderers come after Ray Cast.
        initRemoteRenderMenus();
        menuBar.add(renderMenu);

        setJMenuBar(menuBar);
    }

    /**
     * Makes the volume list over the view's ViewModel and draws it under the view's root; the
     * group builds from the list's add events, so it comes before anything is loaded.
     */
    private void initVolumes() {
        volumeListModel = new VolumeListModel(settings);
        volumeListModel.setViewModel(viewPanel.getViewModel());
        VolumeListGroup volumeListGroup = new VolumeListGroup();
        volumeListGroup.setModel(volumeListModel);
        viewPanel.getRootGroup().addChild(volumeListGroup);
    }

    /**
     * Makes the key and path camera lists over the view's ViewModel and draws them under the
     * view's root, the keys as frustums and the path as orientation markers; the groups build
     * from the lists' add events, so they come before anything is loaded.
     */
    private void initCameras() {
        keyCameraListModel = new CameraListModel();
        keyCameraListModel.setViewModel(viewPanel.getViewModel());
        pathCameraListModel = new CameraListModel();
        pathCameraListModel.setViewModel(viewPanel.getViewModel());

        CameraListGroup keyGroup = new CameraListGroup();
        keyGroup.setDisplayType(CameraListGroup.FRUSTUM);
        keyGroup.setModel(keyCameraListModel);
        viewPanel.getRootGroup().addChild(keyGroup);
        CameraListGroup pathGroup = new CameraListGroup();
        pathGroup.setDisplayType(CameraListGroup.ORIENTATION);
        pathGroup.setModel(pathCameraListModel);
        viewPanel.getRootGroup().addChild(pathGroup);
    }

    /** Shows the Camera Editor of the key cameras. */
    protected void showCameraListFrame() {
        if (cameraListFrame == null) {
            cameraListFrame = new CameraListFrame();
            cameraListFrame.setModel(keyCameraListModel);
            // Wired once, on first open; the model keeps this frame's selection model from then
            // on.
            keyCameraListModel.setSelectionModel(cameraListFrame.getSelectionModel());
        }
        cameraListFrame.setVisible(true);
    }

    /** Shows the Path Editor, which generates the path from the key cameras. */
    protected void showPathListFrame() {
        if (pathListFrame == null) {
            pathListFrame = new PathListFrame();
            // The path list is generated from the key cameras, so both lists are handed over.
            pathListFrame.setKeyListModel(keyCameraListModel);
            pathListFrame.setModel(pathCameraListModel);
            pathCameraListModel.setSelectionModel(pathListFrame.getSelectionModel());
        }
        pathListFrame.setVisible(true);
    }

    /** Shows the Volume Editor of the volumes drawn in the view. */
    protected void showVolumeListFrame() {
        if (volumeListFrame == null) {
            volumeListFrame = new VolumeListFrame();
            volumeListFrame.setModel(volumeListModel);
            volumeListModel.setSelectionModel(volumeListFrame.getSelectionModel());
        }
        volumeListFrame.setVisible(true);
    }

    /** Shows the status window of the shared StatusModel. */
    protected void showStatusFrame() {
        if (statusFrame == null) {
            statusFrame = new StatusFrame("Status", statusModel);
            // Below the main window, clear of the render and render settings windows.
            statusFrame.setLocation(0, MainData.WINHEIGHT + 60);
        }
        statusFrame.setVisible(true);
    }

    /** Renders the first volume with the local ray caster into the render window. */
    private void rayCastMenuItemActionPerformed(ActionEvent evt) {
        // The model and the frame are made together, so testing the frame is enough.
        if (volumeRenderFrame == null) {
            volumeRenderModel = new VolumeRenderModel(settings);
            volumeRenderFrame = new VolumeRenderFrame("Ray Cast", volumeRenderModel);
        }
        volumeRenderFrame.setVisible(true);
        // The status window is shown before the render starts so its lines are in view.
        showStatusFrame();
        volumeRenderModel.fireServer(volumeListModel, statusModel);
    }

    /**
     * Render > Vista, CCV and Galren: Connect, Render (the first volume, seen from the view, in
     * the renderer's window) and, for Vista and Galren, Disconnect.
     */
    private void initRemoteRenderMenus() {
        // Connect makes the model if needed, so Connect and Render may be used in either order.
        addRenderMenu("Vista", () -> getCorbaVistaModel().connectToServer(), () -> {
            if (corbaVistaFrame == null) {
                corbaVistaFrame = new CorbaVistaFrame("Vista", getCorbaVistaModel());
            }
            corbaVistaFrame.setVisible(true);
            showStatusFrame();
            // The field is set by now: the frame, made here or earlier, was built through
            // getCorbaVistaModel().
            corbaVistaModel.fireServer(volumeListModel, keyCameraListModel, statusModel);
        }, () -> getCorbaVistaModel().disconnectFromServer());
        addRenderMenu("CCV", () -> getCorbaCCVModel().connectToServer(), () -> {
            if (corbaCCVFrame == null) {
                corbaCCVFrame = new CorbaCCVFrame("CCV", getCorbaCCVModel());
            }
            corbaCCVFrame.setVisible(true);
            showStatusFrame();
            corbaCCVModel.fireServer(volumeListModel, keyCameraListModel, statusModel);
        }, null);
        addRenderMenu("Galren", () -> getGalrenServerModel().connectToServer(), () -> {
            if (galrenServerFrame == null) {
                galrenServerFrame = new GalrenServerFrame("Galren", getGalrenServerModel());
            }
            galrenServerFrame.setVisible(true);
            showStatusFrame();
            galrenServerModel.fireServer(volumeListModel, keyCameraListModel, statusModel);
        }, () -> getGalrenServerModel().disconnectFromServer());
    }

    /** Adds a renderer's submenu to the Render menu, without Disconnect when disconnect is null. */
    private void addRenderMenu(String name, Runnable connect, Runnable render, Runnable disconnect) {
        JMenu menu = new JMenu(name);
        // texts[i] labels jobs[i]; a null job leaves its item out.
        String[] texts = { "Connect", "Render", "Disconnect" };
        Runnable[] jobs = { connect, render, disconnect };
        for (int i = 0; i < jobs.length; i++) {
            if (jobs[i] != null) {
                // Copied to a local because the lambda cannot capture jobs[i] while i changes.
                Runnable job = jobs[i];
                JMenuItem item = new JMenuItem(texts[i]);
                item.addActionListener(evt -> job.run());
                menu.add(item);
            }
        }
        renderMenu.add(menu);
    }

    /**
     * The model is made on first use over the shared settings, and the same instance is returned
     * after that.
     */
    private CorbaVistaModel getCorbaVistaModel() {
        if (corbaVistaModel == null) {
            corbaVistaModel = new CorbaVistaModel(settings);
        }
        return corbaVistaModel;
    }

    private CorbaCCVModel getCorbaCCVModel() {
        if (corbaCCVModel == null) {
            corbaCCVModel = new CorbaCCVModel(settings);
        }
        return corbaCCVModel;
    }

    private GalrenServerModel getGalrenServerModel() {
        if (galrenServerModel == null) {
            galrenServerModel = new GalrenServerModel(settings);
        }
        return galrenServerModel;
    }

    /** Hands the stored view settings on to the view. */
    private void applyViewSettings() {
        // Each setter is called with its own current value so the value reaches the view panel.
        settings.setShowAxis(settings.getShowAxis());
        settings.setShowHeadlight(settings.getShowHeadlight());
        settings.setSceneBoundBox(settings.getSceneBoundBox());
        settings.setShowDepthCueing(settings.getShowDepthCueing());
        viewPanel.setViewPoint(settings.getViewPoint());
    }

    private void openSettingsMenuItemActionPerformed(ActionEvent evt) {
        String fileName = FileChooserFactory.openFileChooser(this, "Open Settings",
            SETTINGS_EXTENSIONS);
        // A null name means the chooser was cancelled.
        if (fileName == null) {
            return;
        }
        try {
            settings.readFile(fileName);
        }
        catch (FileNotFoundException e) {
            // Nothing is applied when the file cannot be opened. The error is only printed.
            System.out.println("ERROR: ViewerFrame: openSettingsMenuItemActionPerformed: " + e);
            return;
        }
        applyViewSettings();
        // Only a settings window that is already open is shown again; a closed one stays closed.
        if (viewerSettingsFrame != null && viewerSettingsFrame.isVisible()) {
            viewerSettingsFrame.setVisible(true);
        }
    }

    private void saveSettingsMenuItemActionPerformed(ActionEvent evt) {
        String fileName = FileChooserFactory.saveFileChooser(this, "Save Settings",
            SETTINGS_EXTENSIONS);
        if (fileName != null) {
            settings.writeFile(fileName);
        }
    }

    /**
     * Opens a scene (a ".st" name) or a single volume (any other name) in the view.
     * @param name path or URI of the scene or volume file
     */
    public void initScene(String name) {
        try {
            // A scene file replaces the list through readFile; any other name is added as a single
            // volume.
            if (VolumeFileFactory.getFileType(name) == VolumeFileFactory.SCENE) {
                volumeListModel.readFile(name);
            }
            else {
                volumeListModel.addElement(new VolumeProperties(name));
            }
        }
        catch (FileNotFoundException e) {
            // A missing file is printed, not thrown, and the view keeps what it already had.
            System.out.println("ERROR: ViewerFrame: initScene: \"" + name + "\":\n" + e);
        }
    }

    /** Enables File > Exit and ending the program when the window is closed. */
    public void enableExit(boolean enable) {
        exitMenuItem.setEnabled(enable);
        // When disabled, closing only hides the window and the program keeps running.
        setDefaultCloseOperation(enable ? JFrame.EXIT_ON_CLOSE : JFrame.HIDE_ON_CLOSE);
    }

    /**
     * The program's start: opens the main window, and the volume or scene named by args[0] if
     * given.
     */
    public static void main(String[] args) {
        System.out.println("----------------------------------------");
        System.out.println("TEST: ViewerFrame: Starting...");

        ViewerFrame frame = new ViewerFrame();
        // The window is shown before Exit is enabled and before the scene is loaded.
        frame.setVisible(true);
        frame.enableExit(true);
        if (args.length > 0) {
            frame.initScene(args[0]);
        }

        System.out.println("TEST: ViewerFrame: Completed!");
        System.out.println("----------------------------------------");
    }
}
