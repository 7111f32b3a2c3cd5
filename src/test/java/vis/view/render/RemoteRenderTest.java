/*
 * Runs the three remote renderers, CorbaVistaModel, CorbaCCVModel and GalrenServerModel, against
 * servers started on localhost. setUp picks free ports, starts a thread that keeps closing
 * dialogs, and builds a small 8^3 volume seen from a fixed view. Each test then connects, fires a
 * render and waits on the shared StatusModel for the completion line, then checks the image panel
 * and the output.ppm left in the working directory. A last case checks the log when no server is
 * running.
 */
package vis.view.render;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Dialog;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.Callable;

import javax.media.j3d.Transform3D;
import javax.media.j3d.TransformGroup;
import javax.swing.SwingUtilities;
import javax.vecmath.Vector3d;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import standin.render.CCVStandIn;
import standin.render.DaemonStandIn;
import vis.util.java3d.ViewModel;
import vis.util.swing.ImagePanel;
import vis.util.swing.StatusModel;
import vis.view.base.SettingsModel;
import vis.view.camera.CameraListModel;
import vis.view.volume.VolumeListModel;
import vis.view.volume.VolumeProperties;
import vis.view.volume.VolumeTestFiles;

/**
 * The remote renderers against their stand-in servers on localhost.
 */
public class RemoteRenderTest {

    /**
     * Image size sent to the renderers; assertRendered expects the returned image and the PPM
     * header to carry exactly this size.
     */
    static final int W = 40, H = 30;
    /**
     * Files the renderers read or write in the working directory; deleted in setUp and tearDown so
     * one test never sees another's reference or image.
     */
    static final String[] WORK_FILES = { "VolServer.ref", "volserv.ref", "output.ppm" };

    SettingsModel settings;
    VolumeListModel volumes;
    CameraListModel cameras;
    StatusModel status;
    DaemonStandIn daemon;
    Thread dialogCloser;
    File dir;

    @Before
    public void setUp() throws Exception {
        for (String name : WORK_FILES) new File(name).delete();
        dir = Files.createTempDirectory("remote").toFile();
        settings = new SettingsModel();
        settings.setHostMachine("localhost");
        settings.setImageResolutionX(W);
        settings.setImageResolutionY(H);
        // Both ports are picked at run time through freePort rather than fixed, so tests do not
        // clash with services already listening.
        settings.setDaemonPort(freePort());
        settings.setRenderPort(freePort());

        // The renderers' error paths show message dialogs; close them as they come.
        dialogCloser = new Thread(() -> {
            // Posts a close pass to the event thread every 100 ms until tearDown interrupts it; an
            // interrupt during the sleep ends the thread at once.
            while (!Thread.interrupted()) {
                SwingUtilities.invokeLater(() -> {
                    for (Window w : Window.getWindows()) {
                        if (w instanceof Dialog && w.isShowing()) w.dispose();
                    }
                });
                try { Thread.sleep(100); } catch (InterruptedException e) { return; }
            }
        });
        dialogCloser.start();

        // A bright cube in an empty 8^3 volume, seen from (0,0,2.4).
        File volb = new File(dir, "cube.volb");
        byte[] voxels = new byte[512 * 4];
        for (int i = 0; i < 512; i++) {
            // Index i maps to x = i/64, y = (i/8) mod 8, z = i mod 8, so x varies slowest. For
            // example, i = 146 gives (2, 2, 2), the first voxel inside the cube.
            int x = i / 64, y = i / 8 % 8, z = i % 8;
            // Coordinates 2 to 5 on every axis are set, a 4x4x4 cube of 64 voxels with all four
            // bytes 220.
            if (x > 1 && x < 6 && y > 1 && y < 6 && z > 1 && z < 6) Arrays.fill(voxels, 4 * i, 4 * i + 4, (byte) 220);
        }
        VolumeTestFiles.write(volb, "#VOLB\n", 8, 8, 8, voxels);
        Transform3D view = new Transform3D();
        view.setTranslation(new Vector3d(0, 0, 2.4));
        TransformGroup group = new TransformGroup(view);
        // ALLOW_TRANSFORM_READ lets the view models read this group's transform. Both models share
        // the one group, so volumes and cameras see the same view.
        group.setCapability(TransformGroup.ALLOW_TRANSFORM_READ);
        volumes = new VolumeListModel(settings);
        volumes.setViewModel(new ViewModel(group));
        volumes.addElement(new VolumeProperties(volb.getPath()));
        cameras = new CameraListModel();
        cameras.setViewModel(new ViewModel(group));
        status = new StatusModel();
    }

    @After
    public void tearDown() throws Exception {
        // The dialog thread is stopped first; only some tests start a daemon, hence the null
        // check.
        dialogCloser.interrupt();
        if (daemon != null) daemon.stop();
        for (String name : WORK_FILES) new File(name).delete();
        for (File f : dir.listFiles()) f.delete();
        dir.delete();
    }

    /**
     * Asks the OS for an ephemeral port p and closes it, then returns p only if p+1 can also be
     * bound; otherwise it tries another port.
     */
    static int freePort() throws IOException {
        // Galren also takes the port above.
        for (;;) {
            ServerSocket s = new ServerSocket(0);
            int port = s.getLocalPort();
            s.close();
            try {
                new ServerSocket(port + 1).close();
                return port;
            } catch (IOException busy) {
            }
        }
    }

    /** Waits for the render thread's last status line and checks the image it shows. */
    void assertRendered(ImagePanel panel) throws Exception {
        // Polls up to 200 times at 100 ms, about twenty seconds, then asserts anyway so a hung
        // render fails with the status text as its message.
        for (int i = 0; i < 200 && !status.getText().contains("Render complete!"); i++) {
            Thread.sleep(100);
        }
        assertTrue(status.getText(), status.getText().contains("Render complete!"));
        BufferedImage image = panel.getImage();
        assertEquals(W, image.getWidth());
        assertEquals(H, image.getHeight());
        int lit = 0;
        for (int y = 0; y < H; y++) {
            for (int x = 0; x < W; x++) {
                // Alpha bits are masked off, so a pixel counts as lit when any colour channel is
                // non-zero.
                if ((image.getRGB(x, y) & 0xffffff) != 0) lit++;
            }
        }
        assertTrue("all background", lit > 0);
        // The top-left corner must keep a black background while the cube lights some pixel
        // elsewhere.
        assertEquals(0, image.getRGB(0, 0) & 0xffffff);
        String ppm = new String(Files.readAllBytes(new File("output.ppm").toPath()));
        // output.ppm must be a plain-text PPM whose header gives the same width and height and 255
        // as the maximum value.
        assertTrue(ppm.startsWith("P3\n" + W + " " + H + "\n255\n"));
    }

    /** The first render sends the volume; the second finds the server holding it. */
    void assertSendsOnceAndRendersTwice(Callable<Boolean> fire, ImagePanel panel) throws Exception {
        assertTrue(fire.call());
        assertRendered(panel);
        assertTrue(status.getText().contains("Sending volume[1/1]"));
        // Clearing the status between renders means the Skipping line checked below can only come
        // from the second render.
        status.clear();
        assertTrue(fire.call());
        assertRendered(panel);
        assertTrue(status.getText().contains("Skipping volume[1/1]"));
    }

    @Test
    public void vistaThroughDaemonUploadsRendersAndDisconnects() throws Exception {
        // Stored in the field so tearDown stops it even when an assertion fails.
        daemon = DaemonStandIn.start("localhost", settings.getDaemonPort());
        // A longer old reference must not leave its tail behind the daemon's.
        FileWriter old = new FileWriter("VolServer.ref");
        for (int i = 0; i < 100; i++) old.write("IOR:0123456789abcdef0123456789abcdef");
        old.close();

        CorbaVistaModel model = new CorbaVistaModel(settings);
        assertTrue(model.connectToServer());
        assertSendsOnceAndRendersTwice(() -> model.fireServer(volumes, cameras, status), model.getImagePanel());
        assertTrue(model.disconnectFromServer());
    }

    @Test
    public void ccvLoadsTheVolumeAndRendersFromViewParam() throws Exception {
        // The server loads the volume by its remote name, below its data folder.
        File remote = new File(dir, ((VolumeProperties) volumes.get(0)).getRemoteFileName());
        // Parent folders of the remote name are created before the copy.
        remote.getParentFile().mkdirs();
        Files.copy(new File(dir, "cube.volb").toPath(), remote.toPath());
        CCVStandIn server = CCVStandIn.start("localhost", dir.getPath(), "volserv.ref");
        PrintStream console = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // System.out is captured so the check after the finally can search the model's printed
        // output for a failure line.
        System.setOut(new PrintStream(printed, true));
        try {
            CorbaCCVModel model = new CorbaCCVModel(settings);
            assertTrue(model.connectToServer());
            assertTrue(model.fireServer(volumes, cameras, status));
            assertRendered(model.getImagePanel());
        } finally {
            System.setOut(console);
            server.stop();
        }
        // Checked only after System.out is restored, so the captured text is shown as the message
        // on failure.
        assertFalse(printed.toString(), printed.toString().contains("returned failed"));
    }

    @Test
    public void galrenThroughDaemonUploadsVolbRendersAndDisconnects() throws Exception {
        daemon = DaemonStandIn.start("localhost", settings.getDaemonPort());
        settings.setRendererExecutable("galren");
        GalrenServerModel model = new GalrenServerModel(settings);
        assertTrue(model.connectToServer());
        assertSendsOnceAndRendersTwice(() -> model.fireServer(volumes, cameras, status), model.getImagePanel());
        assertTrue(model.disconnectFromServer());
    }

    @Test
    public void galrenIsSentTheExtentTheVolumeIsDrawnAt() throws Exception {
        File volb = new File(dir, "long.volb");
        VolumeTestFiles.write(volb, "#VOLB\n", 8, 4, 4, new byte[8 * 4 * 4 * 4]);
        VolumeListModel list = new VolumeListModel(settings);
        list.addElement(new VolumeProperties(volb.getPath()));
        // The expected extent 1 0.5 0.5 follows the 8:4:4 shape, with the 8-voxel side at 1.
        assertTrue(list.toGalrenString(), list.toGalrenString().contains("VolumeExtent: 1 0.5 0.5\n"));
    }

    @Test
    public void serversNotRunningFailWithoutCrash() throws Exception {
        PrintStream console = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            // The first attempt fails in pingDaemon, as the log check shows. After
            // setUseDaemon(false) the next one reaches ORB.string_to_object instead.
            assertFalse(new CorbaVistaModel(settings).connectToServer());
            settings.setUseDaemon(false);
            assertFalse(new CorbaVistaModel(settings).connectToServer());
            assertFalse(new CorbaCCVModel(settings).connectToServer());
            GalrenServerModel galren = new GalrenServerModel(settings);
            assertFalse(galren.connectToServer());
            // Without a connection, Galren must return false from fire and disconnect rather than
            // throw.
            assertFalse(galren.fireServer(volumes, cameras, status));
            assertFalse(galren.disconnectFromServer());
        } finally {
            System.setOut(console);
        }
        String log = printed.toString();
        // Each failure line starts with ERROR and names the class and method; the four lines match
        // the four failed connects above.
        assertTrue(log, log.contains("ERROR: CorbaVistaModel: pingDaemon: No server listening"));
        assertTrue(log, log.contains("ERROR: CorbaVistaModel: connectToServer: ORB.string_to_object"));
        assertTrue(log, log.contains("ERROR: CorbaCCVModel: connectToServer: Cannot connect"));
        assertTrue(log, log.contains("ERROR: GalrenServerModel: connectToServer: No render server listening"));
    }
}
