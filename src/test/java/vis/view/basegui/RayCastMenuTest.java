package vis.view.basegui;

import static org.junit.Assert.assertTrue;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class RayCastMenuTest {

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    private ViewerFrame frame;

    @Test
    public void rayCastRendersTheOpenVolumeWithProgressInTheStatusModel() throws Exception {
        // A 4^3 VOLD volume, opaque grey.
        File file = dir.newFile("grey.vold");
        DataOutputStream out = new DataOutputStream(new FileOutputStream(file));
        out.writeBytes("VOLD\n");
        for (int i = 0; i < 3; i++) out.writeInt(4);
        for (int i = 0; i < 3; i++) out.writeFloat(1f);
        for (int i = 0; i < 4*4*4*4; i++) out.write(128);
        out.close();
        File output = new File("output.ppm");
        output.delete();

        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                frame = new ViewerFrame();
                frame.setVisible(true);
                frame.initScene(file.toURI().toString());
            }
        });
        try {
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    ((JMenuItem)frame.renderMenu.getMenuComponent(0)).doClick();
                }
            });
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
