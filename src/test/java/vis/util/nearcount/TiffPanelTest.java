/*
 * Checks TiffPanel.nearCount on small TIFF slices that are written to a temporary folder and read
 * back by file URI. Each test shows the panel in a frame, reads the slices with readImages and
 * counts the 2 x 2 region at (1,1). It then checks the public counts and sums and disposes the
 * frame at the end.
 */
package vis.util.nearcount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;
import javax.swing.JFrame;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TiffPanelTest
{
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private String write(BufferedImage image, String name) throws Exception
    {
        File f = new File(tmp.getRoot(), name);
        assertTrue(ImageIO.write(image, "tiff", f));
        // readImages is given file URIs here, not plain paths.
        return f.toURI().toString();
    }

    /** As in TiffFrame, the panel is on screen before it reads (it draws on its graphics). */
    private static TiffPanel showPanel(JFrame frame)
    {
        TiffPanel panel = new TiffPanel(frame);
        frame.add(panel);
        frame.pack();
        frame.setVisible(true);
        return panel;
    }

    /** Two 4 x 4 slices, region (1,1) 2 x 2; thresholds 128 count only values above them. */
    @Test
    public void nearCountAddsTheRegionOfEverySlice() throws Exception
    {
        BufferedImage a = new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB);
        a.setRGB(1, 1, 0xc8c800);   // red, green; intensity 100
        a.setRGB(2, 1, 0x8000ff);   // red at threshold, blue; intensity 127
        a.setRGB(1, 2, 0x810000);   // red; intensity 64
        a.setRGB(0, 0, 0xffffff);   // outside the region
        BufferedImage b = new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB);
        b.setRGB(1, 1, 0xffffff);   // all three; intensity 255
        b.setRGB(3, 3, 0xff0000);   // outside the region

        JFrame frame = new JFrame();
        TiffPanel panel = showPanel(frame);
        panel.readImages(new String[] { write(a, "a.tif"), write(b, "b.tif") });
        panel.nearCount(1, 1, 2, 2);

        // Two slices of a 2 x 2 region give 8 voxels. Red is above 128 at a(1,1) with 200, a(1,2)
        // with 129 and b(1,1) with 255, while a(2,1) holds exactly 128 and so does not count.
        assertEquals(8, panel.totalCount);
        assertEquals(3, panel.redCount);
        assertEquals(2, panel.greenCount);
        assertEquals(2, panel.blueCount);
        assertEquals(2, panel.redGreenCount);
        assertEquals(1, panel.redBlueCount);
        assertEquals(1, panel.greenBlueCount);
        // redSum adds the intensities of the red voxels, 100 + 64 + 255 = 419. totalSum adds the
        // intensities of every voxel in the region, 419 + 127 = 546.
        assertEquals(419, panel.redSum);
        assertEquals(546, panel.totalSum);
        frame.dispose();
    }

    @Test
    public void nearCountLeavesOutAFileThatFailedToLoad() throws Exception
    {
        BufferedImage a = new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB);
        File bad = tmp.newFile("bad.tif");
        // The file holds plain text, so reading it as a TIFF fails.
        Files.write(bad.toPath(), "not a tiff".getBytes());
        JFrame frame = new JFrame();
        TiffPanel panel = showPanel(frame);
        panel.readImages(new String[] { write(a, "a.tif"), bad.toURI().toString(), write(a, "c.tif") });
        panel.nearCount(1, 1, 2, 2);
        assertEquals(4, panel.totalCount);
        frame.dispose();
    }
}
