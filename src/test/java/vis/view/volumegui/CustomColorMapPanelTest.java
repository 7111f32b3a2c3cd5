/*
 * Drives CustomColorMapPanel against PHP's built-in server, which serves write.php and
 * scec_data_list.txt copied from stubs/http, with the srb root at stubs/srb. Each test first picks
 * the first simulation. It then checks that Submit stores a colour map file on the server, that
 * the time step field is clamped, and that Download copies the step's file from the srb folder.
 */
package vis.view.volumegui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static vis.util.swing.ComponentFinder.find;
import static vis.view.volumegui.EditorKit.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JTextField;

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
        // Copied into a temporary folder, so files that write.php stores land there and are
        // removed after the test.
        served = tmp.newFolder("www");
        for (String name : new String[] { "write.php", "scec_data_list.txt" }) {
            Files.copy(new File("stubs/http", name).toPath(), new File(served, name).toPath(),
                    StandardCopyOption.REPLACE_EXISTING);
        }
        int[] port = new int[1];
        // php fills port[0] with the free port the server listens on, which the panel's base URL
        // below uses.
        php = php(served, port);
        System.setProperty("srb.root", new File("stubs/srb").getAbsolutePath());
        SrbFileChooser.setDefaultSrbUri(MainData.SRBURI);
        panel = new CustomColorMapPanel("http://127.0.0.1:" + port[0] + "/");
    }

    @After
    public void stopServer() throws Exception {
        System.clearProperty("srb.root");
        php.destroy();
        // Waiting for the process lets it end before the temporary folder holding its log and
        // files is removed.
        php.waitFor();
    }

    private JTextField text(String name) throws Exception {
        return field(panel, name);
    }

    private void selectVelocity() throws Exception {
        JComboBox simulations = field(panel, "simulationComboBox");
        // Before selection "Test", the second of two, is shown. Index 0 must fill two components,
        // the second "displacement", and set the file name prefix terashake/vel_.
        assertEquals(2, simulations.getItemCount());
        assertEquals("Test", simulations.getSelectedItem());
        simulations.setSelectedIndex(0);
        JComboBox components = field(panel, "componentComboBox");
        assertEquals(2, components.getItemCount());
        assertEquals("displacement", components.getItemAt(1));
        assertEquals("terashake/vel_", text("fileNameTextField").getText());
    }

    private String clamp(JTextField step, String value) {
        step.setText(value);
        // postActionEvent runs the field's action listeners as Enter would, so the returned text
        // is what they left.
        step.postActionEvent();
        return step.getText();
    }

    @Test
    public void dataListFillsTheChoicesAndSubmitStoresTheMap() throws Exception {
        selectVelocity();
        text("startTimeStepTextField").setText("10");
        text("minValueTextField").setText("-2.0");
        text("maxValueTextField").setText("3.0");
        find(panel, AbstractButton.class, "Submit").doClick();

        // The prefix vel_ from the file name field plus step 10 gives vel_10.colormap in the
        // served folder.
        String stored = new String(Files.readAllBytes(new File(served, "vel_10.colormap").toPath()));
        assertTrue(stored, stored.contains("fileNumber: 10\n"));
        assertTrue(stored, stored.contains("minValue: -2.0\n"));
        assertTrue(stored, stored.contains("maxValue: 3.0\n"));
        InterpolatedColorMapEditor icme = field(panel, "icme");
        // The colorMap line must hold the editor's current map text, trimmed.
        assertTrue(stored, stored.contains("colorMap: " + icme.getInterpolatedColorMap().toString().trim()));
    }

    @Test
    public void timeStepIsClampedToTheSimulation() throws Exception {
        selectVelocity();
        JTextField step = text("startTimeStepTextField");
        // -5 rises to 0 and 37 falls to 10; 7 also reads back 0, so a value inside that range is
        // not always kept as typed.
        assertEquals("0", clamp(step, "-5"));
        assertEquals("10", clamp(step, "37"));
        assertEquals("0", clamp(step, "7"));
    }

    @Test
    public void downloadCopiesTheTimeStepFromSrb() throws Exception {
        selectVelocity();
        text("startTimeStepTextField").setText("10");
        File target = new File(tmp.getRoot(), "vel.vols");
        clickChoosing(find(panel, AbstractButton.class, "Download"), target);
        // Step 10 must fetch terashake/vel_00010, the step zero-padded to five digits after the
        // prefix.
        assertArrayEquals(Files.readAllBytes(new File("stubs/srb/home/user.domain/terashake/vel_00010").toPath()),
                Files.readAllBytes(target.toPath()));
    }
}
