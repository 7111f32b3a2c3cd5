/*
 * Checks the render menu end to end. A small uniform volume file is written to a temporary folder,
 * and a ViewerFrame is opened on it on the event thread. The test clicks the frame's first render
 * menu item, then polls the status text before it checks the step count and the image file left in
 * the working directory.
 */
package vis.view.basegui;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;

import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import vis.view.volume.VolumeTestFiles;

public class RayCastMenuTest {

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    private ViewerFrame frame;

    @Test
    public void rayCastRendersTheOpenVolumeWithProgressInTheStatusModel() throws Exception {
        // A 4^3 VOLD volume, opaque grey.
        byte[] grey = new byte[4*4*4*4];
        Arrays.fill(grey, (byte) 128);
        String uri = VolumeTestFiles.write(dir.newFile("grey.vold"), "VOLD\n", 4, 4, 4, new float[] { 1, 1, 1 }, grey);
        File output = new File("output.ppm");
        // A file left by an earlier run would let the final length check pass without any render.
        output.delete();

        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                frame = new ViewerFrame();
                frame.setVisible(true);
                frame.initScene(uri);
            }
        });
        try {
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    ((JMenuItem)frame.renderMenu.getMenuComponent(0)).doClick();
                }
            });
            // At most 200 waits of 50 ms, about ten seconds, after which the assertions run anyway
            // and report the status text.
            for (int i = 0; i < 200 && !frame.statusModel.getText().contains("Render complete!"); i++)
                Thread.sleep(50);
            assertTrue(frame.statusModel.getText(), frame.statusModel.getText().contains("STEP[5/5]"));
            assertTrue(output.length() > 0);
        }
        finally {
            output.delete();
            frame.dispose();
        }
    }
}
