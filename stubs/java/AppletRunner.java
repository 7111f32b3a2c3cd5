/*
 * Stand-in for the applet host (a web browser's Java plug-in), which does not exist for Java 17.
 * It runs one applet as a program: the applet gets an AppletStub with the code base and the
 * NAME=VALUE parameters of the command line, is put in a frame and gets init() and start().
 *
 *   AppletRunner APPLET_CLASS CODEBASE [NAME=VALUE ...]
 *
 * CODEBASE is a URL or a local directory. WIDTH and HEIGHT, as in an applet tag, size the frame.
 */

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JFrame;

public class AppletRunner implements AppletStub {

    private URL codeBase;
    private Map<String, String> parameters = new HashMap<String, String>();
    private boolean active = false;

    AppletRunner(String codeBase, String[] args, int first) throws MalformedURLException {
        try {
            this.codeBase = new URL(codeBase);
        }
        catch (MalformedURLException e) {
            this.codeBase = new File(codeBase).toURI().toURL();
        }
        for (int i = first; i < args.length; i++) {
            int eq = args[i].indexOf('=');
            if (eq < 0) {
                throw new IllegalArgumentException("parameter is not NAME=VALUE: " + args[i]);
            }
            // Applet tag parameter names are not case sensitive.
            parameters.put(args[i].substring(0, eq).toUpperCase(), args[i].substring(eq + 1));
        }
    }

    public boolean isActive() {
        return active;
    }

    /**
     * Here the code base; a browser gives the URL of the page holding the applet.
     */
    public URL getDocumentBase() {
        return codeBase;
    }

    public URL getCodeBase() {
        return codeBase;
    }

    public String getParameter(String name) {
        return parameters.get(name.toUpperCase());
    }

    /** There is no browser around the applet, so there is no context. */
    public AppletContext getAppletContext() {
        return null;
    }

    public void appletResize(int width, int height) {
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 2) {
            System.out.println("usage: AppletRunner APPLET_CLASS CODEBASE [NAME=VALUE ...]");
            System.exit(1);
        }
        AppletRunner stub = new AppletRunner(args[1], args, 2);
        Applet applet = (Applet) Class.forName(args[0]).getDeclaredConstructor().newInstance();
        applet.setStub(stub);

        JFrame frame = new JFrame(args[0]);
        // Closing exits without calling stop() and destroy(), unlike a browser leaving the page.
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.getContentPane().add(applet);
        String width = stub.getParameter("WIDTH");
        String height = stub.getParameter("HEIGHT");
        frame.setSize(width == null ? 300 : Integer.parseInt(width),
            height == null ? 200 : Integer.parseInt(height));

        // As in a browser page, the applet area shows first; windows the applet opens come on top.
        frame.setVisible(true);
        applet.init();
        frame.validate();
        stub.active = true;
        applet.start();
    }
}
