package vis.view.volumegui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import vis.util.srb.SrbFileChooser;
import vis.view.base.MainData;
import vis.view.filter.InterpolatedColorMapEditor;

/** The colour map tool against the web stand-in (stubs/http) and the SRB folder (stubs/srb). */
public class CustomColorMapPanelTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Process php;
    private File served;
    private CustomColorMapPanel panel;

    @Before
    public void startServer() throws Exception {
        served = tmp.newFolder("www");
        for (String name : new String[] { "write.php", "scec_data_list.txt" }) {
            Files.copy(new File("stubs/http", name).toPath(), new File(served, name).toPath(),
                    StandardCopyOption.REPLACE_EXISTING);
        }
        ServerSocket s = new ServerSocket(0);
        int port = s.getLocalPort();
        s.close();
        php = new ProcessBuilder("php", "-S", "127.0.0.1:" + port, "-t", served.getPath())
                .redirectErrorStream(true).redirectOutput(new File(tmp.getRoot(), "php.log")).start();
        for (int i = 0; ; i++) {
            try {
                new Socket("127.0.0.1", port).close();
                break;
            } catch (java.io.IOException e) {
                if (i > 100) throw e;
                Thread.sleep(50);
            }
        }
        System.setProperty("srb.root", new File("stubs/srb").getAbsolutePath());
        SrbFileChooser.setDefaultSrbUri(MainData.SRBURI);
        panel = new CustomColorMapPanel("http://127.0.0.1:" + port + "/");
    }

    @After
    public void stopServer() throws Exception {
        System.clearProperty("srb.root");
        php.destroy();
        php.waitFor();
    }

    private Object field(String name) throws Exception {
        java.lang.reflect.Field f = CustomColorMapPanel.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(panel);
    }

    private void selectVelocity() throws Exception {
        JComboBox simulations = (JComboBox) field("simulationComboBox");
        assertEquals(2, simulations.getItemCount());
        assertEquals("Test", simulations.getSelectedItem());
        simulations.setSelectedIndex(0);
        JComboBox components = (JComboBox) field("componentComboBox");
        assertEquals(2, components.getItemCount());
        assertEquals("displacement", components.getItemAt(1));
        assertEquals("terashake/vel_", ((JTextField) field("fileNameTextField")).getText());
    }

    private String clamp(JTextField step, String text) {
        step.setText(text);
        step.postActionEvent();
        return step.getText();
    }

    @Test
    public void dataListFillsTheChoicesAndSubmitStoresTheMap() throws Exception {
        selectVelocity();
        ((JTextField) field("startTimeStepTextField")).setText("10");
        ((JTextField) field("minValueTextField")).setText("-2.0");
        ((JTextField) field("maxValueTextField")).setText("3.0");
        panel.submitButtonActionPerformed(null);

        String stored = new String(Files.readAllBytes(new File(served, "vel_10.colormap").toPath()));
        assertTrue(stored, stored.contains("fileNumber: 10\n"));
        assertTrue(stored, stored.contains("minValue: -2.0\n"));
        assertTrue(stored, stored.contains("maxValue: 3.0\n"));
        InterpolatedColorMapEditor icme = (InterpolatedColorMapEditor) field("icme");
        assertTrue(stored, stored.contains("colorMap: " + icme.getInterpolatedColorMap().toString().trim()));
    }

    @Test
    public void timeStepIsClampedToTheSimulation() throws Exception {
        selectVelocity();
        JTextField step = (JTextField) field("startTimeStepTextField");
        assertEquals("0", clamp(step, "-5"));
        assertEquals("10", clamp(step, "37"));
        assertEquals("0", clamp(step, "7"));
    }

    @Test
    public void downloadCopiesTheTimeStepFromSrb() throws Exception {
        selectVelocity();
        ((JTextField) field("startTimeStepTextField")).setText("10");
        final File target = new File(tmp.getRoot(), "vel.vols");
        Thread chooser = new Thread() {
            public void run() {
                for (int i = 0; i < 200; i++) {
                    for (Window w : Window.getWindows()) {
                        final JFileChooser fc = w instanceof JDialog && w.isVisible() ? find(w) : null;
                        if (fc != null) {
                            SwingUtilities.invokeLater(new Runnable() {
                                public void run() {
                                    fc.setSelectedFile(target);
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
        chooser.start();
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                panel.downloadButtonActionPerformed(null);
            }
        });
        chooser.join();
        assertArrayEquals(Files.readAllBytes(new File("stubs/srb/home/user.domain/terashake/vel_00010").toPath()),
                Files.readAllBytes(target.toPath()));
    }

    private static JFileChooser find(Component c) {
        if (c instanceof JFileChooser) return (JFileChooser) c;
        if (c instanceof Container) {
            for (Component child : ((Container) c).getComponents()) {
                JFileChooser fc = find(child);
                if (fc != null) return fc;
            }
        }
        return null;
    }
}
