/*
 * Holds the viewer's display, camera, rendering-server and file-chooser settings, and moves them
 * between memory, a plain-text settings file and several text summaries. A constructor fills every
 * field with defaults through the three initialize methods, and the second constructor then
 * overlays whatever a settings file provides. Some setters pass their value straight on: the axis,
 * headlight, bound-box and depth-cueing setters update the attached ViewPanel, and the URI,
 * password and cache setters update the static defaults of HttpFileChooser and SrbFileChooser.
 * readFile parses each line into fields and only then pushes the chooser settings out through
 * those setters. writeFile produces the same key-value format that readFile reads.
 */
package vis.view.base;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Date;
import java.util.StringTokenizer;

import javax.vecmath.Vector3d;

import vis.util.http.HttpFileChooser;
import vis.util.java3d.ViewPanel;
import vis.util.srb.SrbFileChooser;
import vis.util.swing.FileChooserFactory;

/** SettingsModel loads, saves, and stores IVIEW specific settings. */

public class SettingsModel {
    /**
     * XYZ and ZSTACK are the only valid viewPoint values, because each is also an index into
     * viewPoints: writeFile writes viewPoints[viewPoint], and parseLine maps the names
     * "xyz-isometric" and "z-stack" back to 0 and 1.
     */
    public static final int XYZ = 0;
    public static final int ZSTACK = 1;

    // Settings variables.
    private String viewPoints[] = { "xyz-isometric", "z-stack" };
    private boolean sceneBoundBox;
    /**
     * Scene center and extent are stored as floats, so setSceneCenter and setSceneExtent narrow
     * the double components of a Vector3d, and the getters widen them again.
     */
    private float sceneCenterX, sceneCenterY, sceneCenterZ;
    private float sceneExtentX, sceneExtentY, sceneExtentZ;
    private boolean showAxis; 
    private boolean showHeadlight;
    private int viewPoint;
    /**
     * This field is public, so writing it directly skips the viewPanel update that
     * setShowDepthCueing performs.
     */
    public boolean showDepthCueing;
    private int jitterPercent;
    private String httpUri;
    private String srbUri;
    private String srbPassword;
    private boolean useHttpCache;
    private boolean useSrbCache;
    private String cacheDirectory;
    /**
     * With the defaults from initialize, the camera window is 0.0828 wide (-0.0414 to 0.0414) and
     * 0.0621 tall (-0.03105 to 0.03105), which is a width-to-height ratio of 1.333, or 4:3. These
     * values can change only through a CameraWindow line in a settings file.
     */
    private float windowLeft, windowRight, windowTop, windowBottom;
    /**
     * The clip values have no setters; only initialize and a CameraClipping line in a settings
     * file change them.
     */
    private float clipNear1, clipNear2, clipFar;
    private int imageResolutionX, imageResolutionY;
    private float alphaBetaDepth;
    private boolean renderBoundBox;
    private String rendererExecutable;
    private String hostMachine;
    private boolean useDaemon;
    private int daemonPort;
    private int renderPort;
    private int pes;
    private boolean sendRemoteData;
    private String remoteDataDirectory;
    /**
     * These flags and the volume resolution are static, so every SettingsModel instance shares
     * them. Building a new instance resets them to the defaults in initializeViewerSettings, and
     * readFile on any instance overwrites them for all.
     */
    public static boolean showTexture3D;
    public static boolean showPointCloud;
    public static boolean showSelectionBox;
    public static int volumeResX, volumeResY, volumeResZ;

    /**
     * It stays null until setViewPanel is called; the setters of the view settings then only
     * store the value and print an error.
     */
    private ViewPanel viewPanel;

    /** Create new SettingsModel. */
    public SettingsModel() {
        // Viewer settings are initialized before server settings, but neither reads a value the
        // other sets, so only the presence of all three calls matters here.
        initialize();
        initializeViewerSettings();
        initializeServerSettings();
    }

    /**
     * Create new SettingsModel, initialized by reading the specified 
     * settings file.
     * @param fileName path and name of settings file
     */
    public SettingsModel(String fileName) {
        initialize();
        initializeViewerSettings();
        initializeServerSettings();
        // A missing file is the only failure this constructor handles itself. Any other read error
        // is printed inside readFile, and the fields parsed up to that point keep their values
        // over the defaults.
        try {
            readFile(fileName);
        }
        catch (FileNotFoundException e) {
            // In this case every field keeps the default that the three initialize calls set just
            // above.
            System.out.println("NOTE: Settings file \"" + 
                fileName + "\" does not exist, using default settings.");
        }
    }

    /** Setup window and clip plane values. */
    public void initialize() {
        // These are the only defaults for the camera window and clip planes. initialize does not
        // touch scene, view or server fields, so calling it alone resets just the camera.
        windowLeft = -0.0414f;
        windowRight = 0.0414f;
        windowTop = 0.03105f;
        windowBottom = -0.03105f;
        clipNear1 = 0.1f;
        clipNear2 = 0.2f;
        clipFar = 10.0f;
    }

    /** Setup viewer settings and defaults. */
    public void initializeViewerSettings() {
        // Initially, no data is displayed.
        sceneCenterX = 0.0f;
        sceneCenterY = 0.0f;
        sceneCenterZ = 0.0f;
        // Initially, use unit cube.
        sceneExtentX = 1.0f;
        sceneExtentY = 1.0f;
        sceneExtentZ = 1.0f;
        // Initially, use a reasonable resolution.
        volumeResX = 128;
        volumeResY = 128;
        volumeResZ = 128;
        showAxis = true;
        showHeadlight = true;
        viewPoint = XYZ;
        sceneBoundBox = false;
        showTexture3D = true;
        showPointCloud = false;
        showSelectionBox = true;
        showDepthCueing = false;
        jitterPercent = 0;
        // The setters are used here, not plain assignment, so that the shared HttpFileChooser and
        // SrbFileChooser locations and cache flags match these fields.
        setHttpUri(new String(MainData.HTTPURI));
        setSrbUri(new String(MainData.SRBURI));
        setSrbPassword(new String(MainData.SRBPASSWORD));
        setUseHttpCache(true);
        setUseSrbCache(true);
        // The cache location is the current working directory turned into a URI string by
        // FileChooserFactory, with "cache/" appended; setCacheDirectory hands the result to both
        // file choosers.
        setCacheDirectory(
            FileChooserFactory.localPathToUriString(System.getProperty("user.dir")) +
            "cache/");
    }

    /** Setup server settings and defaults. */
    public void initializeServerSettings() {
        // The image resolution starts at the window size given by MainData, and an ImageResolution
        // line in a settings file can replace it.
        imageResolutionX = MainData.WINWIDTH;
        imageResolutionY = MainData.WINHEIGHT;
        alphaBetaDepth = 0.005f;
        renderBoundBox = false;
        rendererExecutable = "vista";
        // rendererExecutable has just been set to "vista", so this comparison is false and
        // hostMachine takes the second value. Changing the executable assigned above changes which
        // host is chosen.
        if (rendererExecutable.compareTo("galren") == 0) {
            hostMachine = "render1.example";
        }
        else {
            hostMachine = "render2.example";
        }
        useDaemon = true;
        daemonPort = 11101;
        renderPort = 11201;
        pes = 1;
        sendRemoteData = true;
        // sendRemoteData was set true one line earlier, so remoteDataDirectory becomes "data/". No
        // settings-file key reads or writes this directory.
        if (sendRemoteData) {
            remoteDataDirectory = new String("data/");
        }
        else {
            remoteDataDirectory = new String("dataperm/");
        }
    }

    // Settings setters and getters.

    public void setSceneCenter(Vector3d position) {
        // Casting to float drops double precision. For example, 0.1 stored here comes back from
        // getSceneCenter as about 0.10000000149.
        sceneCenterX = (float) position.x;
        sceneCenterY = (float) position.y;
        sceneCenterZ = (float) position.z;
    }

    public Vector3d getSceneCenter() {
        // A new Vector3d is built on each call, so changing the returned vector does not change
        // the model.
        return (new Vector3d(sceneCenterX, sceneCenterY, sceneCenterZ));
    }

    public void setSceneExtent(Vector3d extent) {
        sceneExtentX = (float) extent.x;
        sceneExtentY = (float) extent.y;
        sceneExtentZ = (float) extent.z;
    }

    public Vector3d getSceneExtent() {
        return (new Vector3d(sceneExtentX, sceneExtentY, sceneExtentZ));
    }

    public void setShowAxis(boolean showAxis) {
        // The value is stored before the null check, so it is kept even when no ViewPanel is
        // attached yet. It is not replayed to a ViewPanel that setViewPanel attaches later.
        this.showAxis = showAxis;
        /* Directly modify Java3D here, since can't easily
        /* be automatically monitored by listenerdeck. */
        if (viewPanel == null) {
            System.out.println("ERROR: SettingsModel: setShowAxis: viewPanel is null");
            return;
        }
        viewPanel.setAxisVisible(showAxis);
    }

    public boolean getShowAxis() {
        return showAxis;
    }

    public void setShowHeadlight(boolean showHeadlight) {
        this.showHeadlight = showHeadlight;
        /* Directly modify Java3D here, since can't easily
        /* be automatically monitored by listenerdeck. */
        if (viewPanel == null) {
            System.out.println("ERROR: SettingsModel: setShowHeadlight: viewPanel is null");
            return;
        }
        viewPanel.setHeadlightState(showHeadlight);
    }

    public boolean getShowHeadlight() {
        return showHeadlight;
    }

    /**
     * Only XYZ or ZSTACK may be stored here. Any other value makes viewPoints[viewPoint] in
     * writeFile throw ArrayIndexOutOfBoundsException, which that method's IOException handler does
     * not catch.
     */
    public void setViewPoint(int viewPoint) {
        this.viewPoint = viewPoint;
    }

    public int getViewPoint() {
        return viewPoint;
    }

    public void setSceneBoundBox(boolean sceneBoundBox) {
        this.sceneBoundBox = sceneBoundBox;
        if (viewPanel == null) {
            System.out.println("ERROR: SettingsModel: setSceneBoundBox: viewPanel is null");
            return;
        }
        // The box is drawn from the center and extent stored at the time of this call.
        // setSceneCenter and setSceneExtent do not update viewPanel themselves, so they must be
        // called before this setter for a new box to use them.
        viewPanel.setSceneBoundBox(sceneBoundBox, getSceneCenter(), getSceneExtent());
    }

    public boolean getSceneBoundBox() {
        return sceneBoundBox;
    }

    public void setShowTexture3D(boolean showTexture3D) {
        // The class name is used because the field is static: the new value is visible through
        // every instance at once.
        SettingsModel.showTexture3D = showTexture3D;
    }

    public boolean getShowTexture3D() {
        return showTexture3D;
    }

    public void setShowPointCloud(boolean showPointCloud) {
        SettingsModel.showPointCloud = showPointCloud;
    }

    public boolean getShowPointCloud() {
        return showPointCloud;
    }

    public void setShowSelectionBox(boolean showSelectionBox) {
        SettingsModel.showSelectionBox = showSelectionBox;
    }

    public boolean getShowSelectionBox() {
        return showSelectionBox;
    }

    public void setShowDepthCueing(boolean showDepthCueing) {
        this.showDepthCueing = showDepthCueing;
        if (viewPanel == null) {
            System.out.println("ERROR: SettingsModel: setShowDepthCueing: viewPanel is null");
            return;
        }
        viewPanel.setDepthCueing(showDepthCueing);
    }

    public boolean getShowDepthCueing() {
        return showDepthCueing;
    }

    public void setJitterPercent(int jitterPercent) {
        this.jitterPercent = jitterPercent;
    }

    public int getJitterPercent() {
        return jitterPercent;
    }

    public void setVolumeResolutionX(int volumeResX) {
        // The volume resolution is static and shared by all instances, and none of these three
        // setters checks its value against a range.
        SettingsModel.volumeResX = volumeResX;
    }

    public void setVolumeResolutionY(int volumeResY) {
        SettingsModel.volumeResY = volumeResY;
    }

    public void setVolumeResolutionZ(int volumeResZ) {
        SettingsModel.volumeResZ = volumeResZ;
    }

    public int getVolumeResolutionX() {
        return volumeResX;
    }

    public int getVolumeResolutionY() {
        return volumeResY;
    }

    public int getVolumeResolutionZ() {
        return volumeResZ;
    }

    public void setImageResolutionX(int width) {
        imageResolutionX = width;
    }

    public void setImageResolutionY(int height) {
        imageResolutionY = height;
    }

    public int getImageResolutionX() {
        return imageResolutionX;
    }

    public int getImageResolutionY() {
        return imageResolutionY;
    }

    public void setAlphaBetaDepth(float alphaBetaDepth) {
        this.alphaBetaDepth = alphaBetaDepth;
    }

    public float getAlphaBetaDepth() {
        return alphaBetaDepth;
    }

    public void setRenderBoundBox(boolean renderBoundBox) {
        this.renderBoundBox = renderBoundBox;
    }

    public boolean getRenderBoundBox() {
        return renderBoundBox;
    }

    public void setRendererExecutable(String rendererExecutable) {
        this.rendererExecutable = rendererExecutable;
    }

    public String getRendererExecutable() {
        return rendererExecutable;
    }

    public void setHostMachine(String hostMachine) {
        this.hostMachine = hostMachine;
    }

    public String getHostMachine() {
        return hostMachine;
    }

    public void setUseDaemon(boolean useDaemon) {
        this.useDaemon = useDaemon;
    }

    public boolean getUseDaemon() {
        return useDaemon;
    }

    public void setDaemonPort(int daemonPort) {
        this.daemonPort = daemonPort;
    }

    public int getDaemonPort() {
        return daemonPort;
    }

    public void setRenderPort(int renderPort) {
        this.renderPort = renderPort;
    }

    public int getRenderPort() {
        return renderPort;
    }

    public void setPes(int pes) {
        this.pes = pes;
    }

    public int getPes() {
        return pes;
    }

    public void setSendRemoteData(boolean sendRemoteData) {
        this.sendRemoteData = sendRemoteData;
    }

    public boolean getSendRemoteData() {
        return sendRemoteData;
    }

    public void setRemoteDataDirectory(String remoteDataDirectory) {
        this.remoteDataDirectory = remoteDataDirectory;
    }

    public String getRemoteDataDirectory() {
        return remoteDataDirectory;
    }

    public void setLocalWorkingDirectory(String directory) {
        // The working directory is not kept in a field; FileChooserFactory holds it, and writeFile
        // asks it for the current value.
        FileChooserFactory.setCurrentDirectory(directory);
    }

    public String getLocalWorkingDirectory() {
        return FileChooserFactory.getCurrentDirectory();
    }

    public void setHttpUri(String httpUri) {
        this.httpUri = httpUri;
        HttpFileChooser.setDefaultHttpUri(httpUri);
    }

    public String getHttpUri() {
        return httpUri;
    }

    public void setSrbUri(String srbUri) {
        this.srbUri = srbUri;
        SrbFileChooser.setDefaultSrbUri(srbUri);
    }

    public String getSrbUri() {
        return srbUri;
    }

    public void setSrbPassword(String srbPassword) {
        this.srbPassword = srbPassword;
        SrbFileChooser.setDefaultSrbPassword(srbPassword);
    }

    public String getSrbPassword() {
        return srbPassword;
    }

    public void setUseHttpCache(boolean useHttpCache) {
        this.useHttpCache = useHttpCache;
        HttpFileChooser.setUseCache(useHttpCache);
    }

    public boolean getUseHttpCache() {
        return useHttpCache;
    }

    public void setUseSrbCache(boolean useSrbCache) {
        this.useSrbCache = useSrbCache;
        SrbFileChooser.setUseCache(useSrbCache);
    }

    public boolean getUseSrbCache() {
        return useSrbCache;
    }

    public void setCacheDirectory(String cacheDirectory) {
        // The field keeps its own String copy, while both choosers receive the argument itself.
        this.cacheDirectory = new String(cacheDirectory);
        HttpFileChooser.setCacheDirectory(cacheDirectory);
        SrbFileChooser.setCacheDirectory(cacheDirectory);
    }

    public String getCacheDirectory() {
        return cacheDirectory;
    }

    public float getWindowLeft() {
        return windowLeft;
    }

    public float getWindowRight() {
        return windowRight;
    }

    public float getWindowTop() {
        return windowTop;
    }

    public float getWindowBottom() {
        return windowBottom;
    }

    public float getNear1() {
        return clipNear1;
    }

    public float getNear2() {
        return clipNear2;
    }

    public float getFar() {
        return clipFar;
    }

    /**
     * The view setters above forward their values only while this reference is non-null.
     */
    public void setViewPanel(ViewPanel viewPanel) {
        this.viewPanel = viewPanel;
    }

    public ViewPanel getViewPanel() {
        return viewPanel;
    }

    // File I/O related methods.

    /**
     * Read SettingsModel from file.
     * @param fileName path and name of settings file to read
     * @throws FileNotFoundException if specified file can't be found
     * @see #writeFile
     */
    public void readFile(String fileName) throws FileNotFoundException {

        // MainData.DEBUG switches on the trace output in this method and in the string builders
        // below.
        if (MainData.DEBUG) {
            System.out.println("DEBUG: SettingsModel: readFile: \"" + fileName + "\"");
        }

        // Create new file instance.
        File settingsFile = null;
        try {
            // The original exception's text is carried into the new FileNotFoundException, so the
            // constructor that catches it can print a note and fall back to the defaults.
            settingsFile = FileChooserFactory.createFile(fileName);
        }
        catch (FileNotFoundException e) {
            throw new FileNotFoundException("ERROR: SettingsModel: readFile: " +
                "failed creating file: " + e);
        }

        // Create new random access file for reading.
        RandomAccessFile raFile = null;
        try {
            // The file is opened read-only. RandomAccessFile.readLine reads one byte per
            // character, so the file is treated as single-byte text.
            raFile = new RandomAccessFile(settingsFile, "r");
        }
        catch (FileNotFoundException e) {
            throw new FileNotFoundException("ERROR: SettingsModel: readFile: " +
                "failed constructing RandomAccessFile" + e);
        }

        // Read in all lines of the file.
        while (true) {
            String line;
            try {
                // readLine returns null at end of file, which ends the loop normally. An
                // IOException also ends the loop, and the settings parsed before it are kept.
                line = raFile.readLine();
                if (line == null) {
                    break;
                }
            }
            catch (IOException e) {
                System.out.println("ERROR: SettingsModel: readFile: " + e);
                break;
            }
            // The first line that parseLine rejects stops reading the rest of the file. Lines
            // before it keep their effect and lines after it are never seen, so a bad number
            // partway through leaves the settings half loaded.
            if (!parseLine(line)) {
                break;
            }
        }
        
        // Close file.
        try {
            raFile.close();
        }
        catch (IOException e) {
            System.out.println("ERROR: SettingsModel: readFile: " + e);
        }

        // Hand the locations and cache flags read on to the file choosers.
        setHttpUri(httpUri);
        // These setters run even when parsing stopped early, so the choosers receive the mix of
        // defaults and file values that the fields hold at this point.
        setSrbUri(srbUri);
        setSrbPassword(srbPassword);
        setUseHttpCache(useHttpCache);
        setUseSrbCache(useSrbCache);
        setCacheDirectory(cacheDirectory);

        // The view flags read from the file, such as ShowAxis, Headlight, SceneBoundBox and
        // ShowDepthCueing, are only stored in fields; nothing here passes them to viewPanel.
        return;
    }

    /** Parse single line of input file. 
      * Return true on success and false on parsing error. */
    private boolean parseLine(String line) {

        // Comment line, just ignore.
        if (line.startsWith("#")) {
            // Only a '#' in the first column marks a comment. An indented "  # x" is tokenized
            // instead and then rejected as an unknown key with a warning.
            return true;
        }

        // Blank line, just ignore.
        if (line.equals("")) {
            // Only a truly empty line is skipped here. A line of blanks has zero tokens and gets
            // the malformed-line warning below, but still returns true.
            return true;
        }

        // Tokenize each line.
        StringTokenizer strTok = new StringTokenizer(line, " \t\n\r\f");
        // Every key needs at least one value, so a line with fewer than two tokens, such as
        // "ShowAxis:" alone, is skipped with a warning rather than stopping the read.
        if (strTok.countTokens() < 2) {
            System.out.println("WARNING: SettingsModel: parseLine: " +
                "Ignoring malformed line: " + line);
            return true;
        }
        // The key must include its trailing colon to match. For single-value keys, any tokens
        // after the value are ignored.
        String key = strTok.nextToken();
        String value = strTok.nextToken();

        // Determine key, and parse accordingly.
        try {
            // Keys that take several values read the extra numbers with nextToken. If too few
            // numbers are present, nextToken throws NoSuchElementException; the catch below
            // handles only NumberFormatException, so that exception leaves readFile.
            if (key.compareTo("SceneCenter:") == 0) {
                sceneCenterX = Float.parseFloat(value);
                sceneCenterY = Float.parseFloat(strTok.nextToken());
                sceneCenterZ = Float.parseFloat(strTok.nextToken());
            }
            else if (key.compareTo("SceneExtent:") == 0) {
                sceneExtentX = Float.parseFloat(value);
                sceneExtentY = Float.parseFloat(strTok.nextToken());
                sceneExtentZ = Float.parseFloat(strTok.nextToken());
            }
            else if (key.compareTo("ShowAxis:") == 0) {
                // Any value other than "true", ignoring case, turns the flag off. So "yes" or "1"
                // give false, and there is no error for them.
                showAxis = (value.equalsIgnoreCase("true") ? true : false);
            }
            else if (key.compareTo("Headlight:") == 0) {
                showHeadlight = (value.equalsIgnoreCase("true") ? true : false);
            }
            else if (key.compareTo("ViewPoint:") == 0) {
                // The names are matched without regard to case. An unknown name prints an error
                // and leaves viewPoint unchanged, but the line still counts as parsed, so reading
                // continues.
                if (value.equalsIgnoreCase(viewPoints[0])) {
                    viewPoint = XYZ;
                }
                else if (value.equalsIgnoreCase(viewPoints[1])) {
                    viewPoint = ZSTACK;
                }
                else {
                    System.out.println("ERROR: SettingsModel: parseLine: " +
                        "ViewPoint: " + value);
                }
            }
            else if (key.compareTo("SceneBoundBox:") == 0) {
                sceneBoundBox = (value.equalsIgnoreCase("true") ? true : false);
            }
            else if (key.compareTo("ShowTexture3D:") == 0) {
                showTexture3D = (value.equalsIgnoreCase("true") ? 
                    true : false);
            }
            else if (key.compareTo("ShowPointCloud:") == 0) {
                showPointCloud = (value.equalsIgnoreCase("true") ? true : false);
            }
            else if (key.compareTo("ShowSelectionBox:") == 0) {
                showSelectionBox = (value.equalsIgnoreCase("true") ? 
                    true : false);
            }
            else if (key.compareTo("ShowDepthCueing:") == 0) {
                showDepthCueing = (value.equalsIgnoreCase("true") ? true : false);
            }
            else if (key.compareTo("JitterPercent:") == 0) {
                // The value is parsed as a float and then truncated toward zero, so "12.7" gives
                // 12 and "-0.5" gives 0.
                jitterPercent = (int)Float.parseFloat(value);
            }
            else if (key.compareTo("ImageResolution:") == 0) {
                imageResolutionX = Integer.parseInt(value);
                // The width and the height must both be integers: "640.0" throws
                // NumberFormatException and stops the read.
                imageResolutionY = Integer.parseInt(strTok.nextToken());
            }
            else if (key.compareTo("AlphaBetaDepth:") == 0) {
                alphaBetaDepth = Float.parseFloat(value);
            }
            else if (key.compareTo("RenderBoundBox:") == 0) {
                renderBoundBox = (value.equalsIgnoreCase("true") ? true : false);
            }
            else if (key.compareTo("RendererExecutable:") == 0) {
                rendererExecutable = value;
            }
            else if (key.compareTo("HostMachine:") == 0) {
                hostMachine = value;
            }
            else if (key.compareTo("UseDaemon:") == 0) {
                useDaemon = (value.equalsIgnoreCase("true") ? true : false);
            }
            else if (key.compareTo("DaemonPort:") == 0) {
                daemonPort = Integer.parseInt(value);
            }
            else if (key.compareTo("RenderPort:") == 0) {
                renderPort = Integer.parseInt(value);
            }
            else if (key.compareTo("LocalWorkingDirectory:") == 0) {
                // This key is applied to FileChooserFactory right away instead of being stored in
                // a field.
                FileChooserFactory.setCurrentDirectory(value);
            }
            else if (key.compareTo("HttpUri:") == 0) {
                httpUri = value;
            }
            else if (key.compareTo("SrbUri:") == 0) {
                srbUri = value;
            }
            else if (key.compareTo("SrbPassword:") == 0) {
                srbPassword = value;
            }
            else if (key.compareTo("UseHttpCache:") == 0) {
                useHttpCache = (value.equalsIgnoreCase("true") ? true : false);
            }
            else if (key.compareTo("UseSrbCache:") == 0) {
                useSrbCache = (value.equalsIgnoreCase("true") ? true : false);
            }
            else if (key.compareTo("CacheDirectory:") == 0) {
                cacheDirectory = value;
            }
            else if (key.compareTo("CameraWindow:") == 0) {
                // The four camera window values are read in the order left, right, top, bottom,
                // which is the order writeFile uses.
                windowLeft = Float.parseFloat(value);
                windowRight = Float.parseFloat(strTok.nextToken());
                windowTop = Float.parseFloat(strTok.nextToken());
                windowBottom = Float.parseFloat(strTok.nextToken());
            }
            else if (key.compareTo("CameraClipping:") == 0) {
                clipNear1 = Float.parseFloat(value);
                clipNear2 = Float.parseFloat(strTok.nextToken());
                clipFar = Float.parseFloat(strTok.nextToken());
            }
            else if (key.compareTo("VolumeResolution:") == 0) {
                volumeResX = Integer.parseInt(value);
                volumeResY = Integer.parseInt(strTok.nextToken());
                volumeResZ = Integer.parseInt(strTok.nextToken());
            }
            else {
                // Unknown keys only produce this warning. Reading goes on because the method still
                // returns true.
                System.out.println("WARNING: SettingsModel: parseLine: "
                    + "Ignoring malformed line: " + line);
            }
        }
        catch (NumberFormatException e) {
            // Only number-format errors return false and so stop readFile. Any field assigned
            // earlier on the same line, such as sceneCenterX when the Y value is bad, keeps its
            // new value.
            System.out.println("ERROR: SettingsModel: parseLine: " + e);
            return false;
        }
        return true;
    }

    /**
     * Write SettingsModel to file.
     * @param fileName path and name of settings file to write
     * @see #readFile
     */
    public void writeFile(String fileName) {

        if (MainData.DEBUG) {
            System.out.println("DEBUG: SettingsModel: writeFile: \"" + fileName + "\"");
        }

        // Create new file instance.
        File settingsFile = null;
        try {
            // Unlike readFile, every failure here is printed and ends the method quietly, so a
            // caller cannot tell whether the file was written.
            settingsFile = FileChooserFactory.createFile(fileName);
        }
        catch (FileNotFoundException e) {
            System.out.println("ERROR: SettingsModel: writeFile: failed creating file: " + e);
            return;
        }

        // Create new RandomAccessFile for reading and writing.
        RandomAccessFile raFile = null;
        try {
            // Mode "rw" opens an existing file without emptying it. That is why, after the last
            // line is written, the length is cut back to the file pointer: when a 2000-byte old
            // file is overwritten with 1500 bytes, the trailing 500 bytes would otherwise remain
            // as leftover lines.
            raFile = new RandomAccessFile(settingsFile, "rw");
        }
        catch (FileNotFoundException e) {
            System.out.println("ERROR: SettingsModel: writeFile: " +
                "failed constructing RandomAccessFile" + e);
            return;
        }

        // Write settings file.
        try {
            // Write header.
            Date today = new Date();
            // The header lines start with '#', so readFile skips them on the way back in.
            // writeBytes keeps only the low byte of each character.
            raFile.writeBytes("# " + MainData.application + " " +
                MainData.version + " settings file" + "\n");
            raFile.writeBytes("#   Date:  " + today.toString() + "\n");
            raFile.writeBytes("#   User:  " + System.getProperty("user.name") + "\n");
            today = null;

            // Write settings.
            raFile.writeBytes("SceneCenter: " + String.valueOf(sceneCenterX) +
                " " + String.valueOf(sceneCenterY) + " " +
                String.valueOf(sceneCenterZ) + "\n");
            raFile.writeBytes("SceneExtent: " + String.valueOf(sceneExtentX) +
                " " + String.valueOf(sceneExtentY) + " " +
                String.valueOf(sceneExtentZ) + "\n");
            raFile.writeBytes("VolumeResolution: " + String.valueOf(volumeResX) +
                " " + String.valueOf(volumeResY) + " " +
                String.valueOf(volumeResZ) + "\n");
            // Booleans are written as lowercase "true" or "false", which parseLine reads back with
            // equalsIgnoreCase.
            raFile.writeBytes("ShowAxis: " + (showAxis ? "true" : "false") + "\n");
            raFile.writeBytes("Headlight: " + (showHeadlight ? "true" : "false") + "\n");
            raFile.writeBytes("ViewPoint: " + viewPoints[viewPoint] + "\n");
            raFile.writeBytes("SceneBoundBox: " + (sceneBoundBox ? "true" : "false") + "\n");
            raFile.writeBytes("ShowTexture3D: " + (showTexture3D ? "true" : "false") + "\n");
            raFile.writeBytes("ShowPointCloud: " + (showPointCloud ? "true" : "false") + "\n");
            raFile.writeBytes("ShowSelectionBox: " + (showSelectionBox ? "true" : "false") + "\n");
            raFile.writeBytes("ShowDepthCueing: " + (showDepthCueing ? "true" : "false") + "\n");
            raFile.writeBytes("JitterPercent: " + String.valueOf(jitterPercent) + "\n");
            raFile.writeBytes("ImageResolution: " + String.valueOf(imageResolutionX) +
                " " + String.valueOf(imageResolutionY) + "\n");
            raFile.writeBytes("AlphaBetaDepth: " + String.valueOf(alphaBetaDepth) + "\n");
            raFile.writeBytes("RenderBoundBox: " + (renderBoundBox ? "true" : "false") + "\n");
            raFile.writeBytes("RendererExecutable: " + rendererExecutable + "\n");
            raFile.writeBytes("HostMachine: " + hostMachine + "\n");
            raFile.writeBytes("UseDaemon: " + (useDaemon ? "true" : "false") + "\n");
            raFile.writeBytes("DaemonPort: " + String.valueOf(daemonPort) + "\n");
            raFile.writeBytes("RenderPort: " + String.valueOf(renderPort) + "\n");
            // The working directory is written from FileChooserFactory's current value, not from a
            // field, to match how parseLine restores it.
            raFile.writeBytes("LocalWorkingDirectory: " + FileChooserFactory.getCurrentDirectory() + "\n");
            raFile.writeBytes("HttpUri: " + httpUri + "\n");
            raFile.writeBytes("SrbUri: " + srbUri + "\n");
            // Every line written here has a key that parseLine recognizes, so a file written by
            // writeFile reads back without unknown-key warnings. A null string field is written as
            // the text "null".
            raFile.writeBytes("SrbPassword: " + srbPassword + "\n");
            raFile.writeBytes("UseHttpCache: " + (useHttpCache ? "true" : "false") + "\n");
            raFile.writeBytes("UseSrbCache: " + (useSrbCache ? "true" : "false") + "\n");
            raFile.writeBytes("CacheDirectory: " + cacheDirectory + "\n");
            raFile.writeBytes("CameraWindow: " + String.valueOf(windowLeft) + " " +
                String.valueOf(windowRight) + " " + String.valueOf(windowTop) + " " +
                String.valueOf(windowBottom) + "\n");
            raFile.writeBytes("CameraClipping: " + String.valueOf(clipNear1) + " " +
                String.valueOf(clipNear2) + " " + String.valueOf(clipFar) + "\n");

            // Truncate file.
            raFile.setLength(raFile.getFilePointer());

            // Close file.
            raFile.close();

        }
        catch (IOException e) {
            System.out.println("ERROR: SettingsModel: writeFile: " + e);
        }
        
        return;
    }

    /** Get String representation of SettingsModel. */
    @Override
    public String toString() {
        if (MainData.DEBUG) {
            System.out.println("DEBUG: SettingsModel: toString:");
        }

        String string = new String();
        // This summary leaves out the display flags and the view point, but includes
        // RemoteDataDirectory, which is not a key that parseLine accepts. Its output is therefore
        // not a settings file that readFile can fully load.
        string = string.concat("SceneCenter: " + String.valueOf(sceneCenterX) +
            " " + String.valueOf(sceneCenterY) + " " +
            String.valueOf(sceneCenterZ) + "\n");
        string = string.concat("SceneExtent: " + String.valueOf(sceneExtentX) +
            " " + String.valueOf(sceneExtentY) + " " +
            String.valueOf(sceneExtentZ) + "\n");
        string = string.concat("VolumeResolution: " + String.valueOf(volumeResX) +
            " " + String.valueOf(volumeResY) + " " +
            String.valueOf(volumeResZ) + "\n");
        string = string.concat("ImageResolution: " +
            String.valueOf(imageResolutionX) + " " +
            String.valueOf(imageResolutionY) + "\n");
        string = string.concat("AlphaBetaDepth: " + String.valueOf(alphaBetaDepth) + "\n");
        string = string.concat("RendererExecutable: " + rendererExecutable + "\n");
        string = string.concat("HostMachine: " + hostMachine + "\n");
        string = string.concat("UseDaemon: " + (useDaemon ? "true" : "false") + "\n");
        string = string.concat("DaemonPort: " + String.valueOf(daemonPort) + "\n");
        string = string.concat("RenderPort: " + String.valueOf(renderPort) + "\n");
        string = string.concat("RemoteDataDirectory: " + remoteDataDirectory + "\n");
        string = string.concat("HttpUri: " + httpUri + "\n");
        string = string.concat("SrbUri: " + srbUri + "\n");
        string = string.concat("SrbPassword: " + srbPassword + "\n");
        string = string.concat("UseHttpCache: " + (useHttpCache ? "true" : "false") + "\n");
        string = string.concat("UseSrbCache: " + (useSrbCache ? "true" : "false") + "\n");
        string = string.concat("CacheDirectory: " + cacheDirectory + "\n");
        string = string.concat("CameraWindow: " + String.valueOf(windowLeft) +
            " " + String.valueOf(windowRight) + " " +
            String.valueOf(windowTop) + " " +
            String.valueOf(windowBottom) + "\n");
        string = string.concat("CameraClipping: " + String.valueOf(clipNear1) +
            " " + String.valueOf(clipNear2) + " " + String.valueOf(clipFar) + "\n");

        return string;
    }

    public String toGalrenString(String volumePath) {
        if (MainData.DEBUG) {
            System.out.println("DEBUG: SettingsModel: toGalrenString:");
        }

        String string = new String();
        // The center and extent are written under the Volume names here, and CompositeQuality is
        // always 1.0. volumePath is copied in as given, so null becomes "VolumePath: null".
        string = string.concat("VolumeCenter: " + String.valueOf(sceneCenterX) +
            " " + String.valueOf(sceneCenterY) + " " +
            String.valueOf(sceneCenterZ) + "\n");
        string = string.concat("VolumeExtent: " + String.valueOf(sceneExtentX) +
            " " + String.valueOf(sceneExtentY) + " " +
            String.valueOf(sceneExtentZ) + "\n");
        string = string.concat("CompositeQuality: 1.0\n");
        string = string.concat("AlphaBetaDepth: " + String.valueOf(alphaBetaDepth) + "\n");
        string = string.concat("VolumePath: " + volumePath + "\n");

        return string;
    }

    public String toVistaString(String volumePath) {
        if (MainData.DEBUG) {
            System.out.println("DEBUG: SettingsModel: toVistaString:");
        }

        String string = new String();
        // This builds exactly the same text as toGalrenString for the same volumePath.
        string = string.concat("VolumeCenter: " + String.valueOf(sceneCenterX) +
            " " + String.valueOf(sceneCenterY) + " " +
            String.valueOf(sceneCenterZ) + "\n");
        string = string.concat("VolumeExtent: " + String.valueOf(sceneExtentX) +
            " " + String.valueOf(sceneExtentY) + " " +
            String.valueOf(sceneExtentZ) + "\n");
        string = string.concat("CompositeQuality: 1.0\n");
        string = string.concat("AlphaBetaDepth: " + String.valueOf(alphaBetaDepth) + "\n");
        string = string.concat("VolumePath: " + volumePath + "\n");

        return string;
    }

    public String toVsgString() {
        if (MainData.DEBUG) {
            System.out.println("DEBUG: SettingsModel: toVsgString:");
        }

        String string = new String();
        // This summary has no VolumePath line, but unlike the two builders above it adds the image
        // resolution. CompositeQuality is again fixed at 1.0.
        string = string.concat("SceneCenter: " + String.valueOf(sceneCenterX) +
            " " + String.valueOf(sceneCenterY) + " " +
            String.valueOf(sceneCenterZ) + "\n");
        string = string.concat("SceneExtent: " + String.valueOf(sceneExtentX) +
            " " + String.valueOf(sceneExtentY) + " " +
            String.valueOf(sceneExtentZ) + "\n");
        string = string.concat("ImageResolution: " + String.valueOf(imageResolutionX) +
            " " + String.valueOf(imageResolutionY) + "\n");
        string = string.concat("AlphaBetaDepth: " + String.valueOf(alphaBetaDepth) + "\n");
        string = string.concat("CompositeQuality: 1.0\n");

        return string;
    }
}
