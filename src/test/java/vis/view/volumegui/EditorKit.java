/*
 * Shares VolumeTestFiles' writers with the Volume Editor tests and adds Swing helpers. They read
 * private fields by reflection, run code on the event thread and rethrow its own exceptions, and
 * click a button whose file chooser a second thread answers. One starts PHP's built-in server on a
 * free port. clickChoosing relies on edt, and php hands the port back through a one-element array.
 */
package vis.view.volumegui;

import static vis.util.swing.ComponentFinder.find;

import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.net.Socket;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JMenuBar;
import javax.swing.SwingUtilities;

import vis.view.volume.VolumeTestFiles;

/** Volume files and Swing helpers for the Volume Editor tests. */
public class EditorKit {

    public static String write(File file, Object... parts) throws IOException {
        return VolumeTestFiles.write(file, parts);
    }

    /** Voxels of a 2 x 3 x 4 volume, x slowest: field f of voxel i is 10 i + f. */
    public static byte[] voxels(int fields) {
        return VolumeTestFiles.voxels(fields);
    }

    public static String vold(File file) throws IOException {
        // After the VOLD header come the resolution 2 3 4, three floats of 1 and four fields per
        // voxel.
        return write(file, "VOLD\n", 2, 3, 4, new float[] { 1, 1, 1 }, voxels(4));
    }

    public static String vols(File file) throws IOException {
        return VolumeTestFiles.vols(file);
    }

    public static AbstractButton menuItem(JMenuBar bar, String text) {
        return find(bar, AbstractButton.class, text);
    }

    @SuppressWarnings("unchecked")
    public static <T> T field(Object o, String name) throws Exception {
        // getDeclaredField looks only at o's own class, so a field inherited from a superclass
        // throws NoSuchFieldException.
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        // The cast is unchecked, so a wrong T fails with ClassCastException where the caller
        // assigns the result.
        return (T) f.get(o);
    }

    public interface Job {
        void run() throws Exception;
    }

    /** Runs the job on the event thread and rethrows what it throws. */
    public static void edt(final Job job) throws Exception {
        final Exception[] failure = new Exception[1];
        final Error[] error = new Error[1];
        // invokeAndWait would wrap the job's exception in InvocationTargetException; catching it
        // inside keeps the original type for the caller. edt must not be called on the event
        // thread itself, where invokeAndWait throws an Error.
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                try {
                    job.run();
                } catch (Exception e) {
                    failure[0] = e;
                } catch (Error e) {
                    error[0] = e;
                }
            }
        });
        // An Error from the job is rethrown ahead of any Exception.
        if (error[0] != null) throw error[0];
        if (failure[0] != null) throw failure[0];
    }

    /** Clicks the button on the event thread and answers the file chooser it opens with file. */
    public static void clickChoosing(final AbstractButton button, final File file) throws Exception {
        Thread chooser = new Thread() {
            public void run() {
                // Looks up to 200 times, 50 ms apart, about ten seconds in all, for a visible
                // dialog holding a file chooser.
                for (int i = 0; i < 200; i++) {
                    for (Window w : Window.getWindows()) {
                        final JFileChooser fc = w instanceof JDialog && w.isVisible()
                                ? find(w, JFileChooser.class, null) : null;
                        if (fc != null) {
                            // The event thread is busy inside the modal chooser opened by doClick.
                            // The queued Runnable runs from that dialog's own event loop and
                            // closes it.
                            SwingUtilities.invokeLater(new Runnable() {
                                public void run() {
                                    fc.setSelectedFile(file);
                                    fc.approveSelection();
                                }
                            });
                            return;
                        }
                    }
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        };
        // Started before the click, because doClick does not return until the chooser it opens has
        // been answered.
        chooser.start();
        edt(new Job() {
            public void run() {
                button.doClick();
            }
        });
        // Joining ensures the chooser thread has finished before the caller checks the chosen
        // file.
        chooser.join();
    }

    /**
     * Starts PHP's built-in server on 127.0.0.1 over www (with the router, if given) and waits
     * until it answers; returns the server, whose base URL is http://127.0.0.1:port[0]/.
     */
    public static Process php(File www, int[] port, String... router) throws Exception {
        // Port 0 lets the system pick a free port; the socket is closed so PHP can bind that port.
        ServerSocket s = new ServerSocket(0);
        port[0] = s.getLocalPort();
        s.close();
        ProcessBuilder pb = new ProcessBuilder("php", "-S", "127.0.0.1:" + port[0], "-t", www.getPath());
        for (String r : router) pb.command().add(new File(r).getAbsolutePath());
        // Server output and errors go to php.log beside www, outside the served folder.
        Process php = pb.redirectErrorStream(true).redirectOutput(new File(www.getParentFile(), "php.log")).start();
        for (int i = 0; ; i++) {
            try {
                new Socket("127.0.0.1", port[0]).close();
                return php;
            } catch (IOException e) {
                // Connects until the server answers. The failure at i = 101, the 102nd attempt, is
                // thrown, after about five seconds of 50 ms waits.
                if (i > 100) throw e;
                Thread.sleep(50);
            }
        }
    }
}
