package vis.view.base;

/** MainData holds the application wide constants and defaults. */

public class MainData {
    /** Set this to true to enable debugging output. */
    public static boolean DEBUG = false;

    /** Name and version written into file headers and sent to render servers. */
    public static String application = "Volume Viewer";
    public static String version = "1.0";

    /** Size of the main 3D canvas and the default render image size. */
    public static int WINWIDTH = 800;
    /**
     * Not final. A value read once and kept will miss a later change.
     */
    public static int WINHEIGHT = 600;

    /** Gap between windows placed beside or below the main window. */
    public static int WINSPACE = 30;

    /** Default remote locations; SettingsModel replaces them from the settings file. */
    public static String HTTPURI = "http://localhost:8080/";
    public static String SRBURI = "srb://user.domain@localhost:5544/home/user.domain/";
    public static String SRBPASSWORD = "";
}
