/*
 * Checks SettingsModel's settings file. A file written and then read back through the file-name
 * constructor gives the same values. A number that does not parse stops reading at that line,
 * while unknown keys, comments and blank lines are passed over.
 */
package vis.view.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import vis.util.http.HttpFileChooser;

public class SettingsModelTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Writes the text as US-ASCII into a new file in the temporary folder and returns its path.
     */
    private String write(String name, String text) throws Exception {
        File file = folder.newFile(name);
        Files.write(file.toPath(), text.getBytes("US-ASCII"));
        return file.getPath();
    }

    @Test
    public void writeFileIsReadBack() throws Exception {
        SettingsModel model = new SettingsModel();
        model.setShowAxis(false);
        model.setViewPoint(SettingsModel.ZSTACK);
        model.setImageResolutionX(640);
        model.setDaemonPort(4242);
        model.setHostMachine("localhost");
        model.setHttpUri("http://127.0.0.1:9/data/");
        String cache = folder.newFolder("cache").toURI().toString();
        model.setCacheDirectory(cache);
        String fileName = new File(folder.getRoot(), "out.set").getPath();
        model.writeFile(fileName);

        // Reading the file also sets HttpFileChooser's static cache directory, which stays set
        // after this test.
        SettingsModel read = new SettingsModel(fileName);
        assertFalse(read.getShowAxis());
        // Headlight was never set, so it comes back with its default, true.
        assertTrue(read.getShowHeadlight());
        assertEquals(SettingsModel.ZSTACK, read.getViewPoint());
        assertEquals(640, read.getImageResolutionX());
        assertEquals(4242, read.getDaemonPort());
        assertEquals("localhost", read.getHostMachine());
        assertEquals("http://127.0.0.1:9/data/", read.getHttpUri());
        assertEquals(cache, read.getCacheDirectory());
        assertEquals(model.toString(), read.toString());
        // The cache directory read is handed on to the HTTP file chooser.
        assertEquals(cache + "cube.rawiv",
            HttpFileChooser.httpFileNameToCacheFileName("http://127.0.0.1:9/data/cube.rawiv"));
    }

    @Test
    public void badNumberStopsReading() throws Exception {
        String fileName = write("bad.set",
            "ShowAxis: false\nDaemonPort: eleven\nHeadlight: false\n");
        SettingsModel model = new SettingsModel(fileName);
        assertFalse(model.getShowAxis());
        // DaemonPort keeps 11101, the value left when its line fails to parse.
        assertEquals(11101, model.getDaemonPort());
        assertTrue(model.getShowHeadlight());
    }

    @Test
    public void unknownKeyDoesNotStopReading() throws Exception {
        String fileName = write("unknown.set",
            "# comment\nNoSuchKey: 1\nShowAxis: false\n\nRenderPort: 5\n");
        SettingsModel model = new SettingsModel(fileName);
        assertFalse(model.getShowAxis());
        assertEquals(5, model.getRenderPort());
    }
}
