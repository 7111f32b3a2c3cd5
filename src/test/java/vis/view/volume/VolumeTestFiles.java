/*
 * Writes the small big-endian volume files the loader tests read and gives the voxel values they
 * expect. It also reads one voxel back from a loaded model, and clicks through modal dialogs from
 * a background thread. write and voxels fix the layout: x slowest, z fastest, value
 * 10(12x+4y+z)+f.
 */
package vis.view.volume;

import static vis.util.swing.ComponentFinder.find;

import java.awt.Window;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.LinkedList;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import vis.util.vecmath.Tup3i;

/** Small volume files for the tests, and a helper that answers the readers' dialogs. */
public class VolumeTestFiles {

    /** Writes a big-endian file from ints, floats, strings and byte arrays. */
    public static String write(File file, Object... parts) throws IOException {
        DataOutputStream out = new DataOutputStream(new FileOutputStream(file));
        for (Object p : parts) {
            // A plain int argument arrives boxed and goes out as 4 bytes. Floats need a boxed
            // Float or a float[]. A String keeps only the low byte of each char. Anything else
            // must be a byte[] or the cast fails.
            if (p instanceof Integer) out.writeInt((Integer) p);
            else if (p instanceof Float) out.writeFloat((Float) p);
            else if (p instanceof String) out.writeBytes((String) p);
            else if (p instanceof float[]) for (float f : (float[]) p) out.writeFloat(f);
            else out.write((byte[]) p);
        }
        out.close();
        // Returned in URI form, as VolumeProperties and the other helpers take it.
        return file.toURI().toString();
    }

    /** Voxels of a 2 x 3 x 4 volume, x slowest: field f of (x,y,z) is value(x,y,z,f). */
    public static byte[] voxels(int fields) {
        byte[] b = new byte[24 * fields];
        // i runs z fastest: i = 13 gives x = 1, y = 0, z = 1. With four fields the largest value,
        // 233 at (1,2,3) field 3, still fits in an unsigned byte.
        for (int i = 0; i < 24; i++)
            for (int f = 0; f < fields; f++) b[i * fields + f] = (byte) value(i / 12, (i / 4) % 3, i % 4, f);
        return b;
    }

    static int value(int x, int y, int z, int f) {
        return 10 * (x * 12 + y * 4 + z) + f;
    }

    public static String vols(File file) throws IOException {
        return write(file, "#VOLS\n", 2, 3, 4, voxels(1));
    }

    static byte[] voxel(VolumeDataModel model, int x, int y, int z) {
        byte[] v = new byte[model.getVolumeFile().getNumFields()];
        // Reads from the reduced voxel data, so x, y, z are in data resolution, not source
        // resolution.
        model.getVolumeFile().getReduceVoxelData().getVoxel(new Tup3i(x, y, z), v);
        return v;
    }

    /** Answers the next dialogs in turn: a text for an input dialog, then OK. */
    public static Thread answerDialogs(String... answers) {
        final LinkedList<String> queue = new LinkedList<String>(java.util.Arrays.asList(answers));
        Thread t = new Thread() {
            public void run() {
                while (!isInterrupted()) {
                    try {
                        Thread.sleep(50);
                        SwingUtilities.invokeAndWait(new Runnable() {
                            public void run() {
                                for (Window w : Window.getWindows()) {
                                    if (w instanceof JDialog && w.isShowing()) {
                                        JTextField text = find(w, JTextField.class, null);
                                        // Once the queue is empty, every further dialog gets "0".
                                        if (text != null) text.setText(queue.isEmpty() ? "0" : queue.poll());
                                        find(w, AbstractButton.class, "OK").doClick();
                                    }
                                }
                            }
                        });
                    } catch (Exception e) {
                        // An interrupt during the sleep or the event-thread call, or any failure
                        // in the handler, ends the loop. Callers interrupt the thread once the
                        // load has returned.
                        return;
                    }
                }
            }
        };
        // As a daemon, a thread that is never interrupted does not keep the JVM running.
        t.setDaemon(true);
        t.start();
        return t;
    }
}
