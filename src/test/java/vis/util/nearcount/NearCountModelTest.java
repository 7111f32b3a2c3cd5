/*
 * Writes a small three-slice RGB TIFF stack to a temporary folder and checks NearCountModel's
 * per-channel totals, near counts and overlap counts. It also checks the mask images the model
 * writes and its refusal of a region that leaves the image. Each test loads the stack with
 * loadImages and then calls nearcount with thresholds of 40 and a 2 x 2 x 2 window. Results are
 * read from the model's public fields and from getOutputString. In the refusal test a background
 * thread answers the dialog that comes up, so the call can return.
 */
package vis.util.nearcount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static vis.util.swing.ComponentFinder.find;

import java.awt.Window;
import java.awt.image.BufferedImage;
import java.awt.image.RenderedImage;
import java.io.File;
import java.util.ArrayList;

import javax.imageio.ImageIO;
import javax.swing.JDialog;
import javax.swing.JOptionPane;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class NearCountModelTest
{
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private NearCountModel model = new NearCountModel();

    @After
    public void closeViewer()
    {
        // imageViewer is disposed after each test whenever one was opened, so no window outlives
        // its test.
        if (model.imageViewer != null) model.imageViewer.dispose();
    }

    /** Sets channel c (0 red, 1 green, 2 blue) of one voxel. */
    private static void put(BufferedImage[] s, int x, int y, int z, int c, int v)
    {
        int rgb = s[z].getRGB(x, y) & 0xffffff;
        // A c of 0, 1 or 2 gives a shift of 16, 8 or 0. For green (c 1) the mask clears bits 8 to
        // 15 before v is placed there, so the other two channels are kept and v must lie in
        // 0..255.
        int shift = 16 - 8 * c;
        s[z].setRGB(x, y, (rgb & ~(0xff << shift)) | (v << shift));
    }

    /**
     * An 8 x 6 x 3 stack; the crop is (1,1) to (6,4), window 2 x 2 x 2 looks at x-1..x+1,
     * y-1..y+1, z-1..z+1. Voxels on the crop's last column (x 6) and last row (y 4) must count.
     */
    private String[] writeStack() throws Exception
    {
        BufferedImage[] s = new BufferedImage[3];
        for (int z = 0; z < 3; z++) s[z] = new BufferedImage(8, 6, BufferedImage.TYPE_INT_RGB);
        put(s, 2, 2, 0, 0, 200); put(s, 2, 2, 0, 1, 200);   // red on green: near and overlap
        put(s, 5, 2, 0, 2, 200);                             // blue, green near at (6,2,1)
        put(s, 4, 3, 0, 0, 40);  put(s, 4, 3, 0, 1, 200);   // red at threshold: not red
        put(s, 7, 5, 0, 0, 200); put(s, 7, 5, 0, 1, 200);   // outside the crop
        put(s, 6, 4, 1, 0, 200); put(s, 5, 3, 1, 1, 200);   // red at the last corner, green near
        put(s, 6, 2, 1, 2, 200); put(s, 6, 2, 1, 1, 200);   // blue on green, last column
        put(s, 3, 1, 1, 1, 200); put(s, 3, 1, 2, 0, 200);   // red with green one slice below
        put(s, 1, 4, 2, 2, 200);                             // blue on the last row, alone
        for (int z = 0; z < 3; z++)
        {
            // The names s00.tif, s01.tif and s02.tif match the pattern given to getFileNames with
            // first index 0 and last index 2.
            File f = new File(tmp.getRoot(), String.format("s%02d.tif", z));
            // ImageIO.write returns false when no TIFF writer is found, and without this check the
            // missing files would go unnoticed.
            assertTrue(ImageIO.write(s[z], "tiff", f));
        }
        return NearCountViewer.getFileNames(tmp.getRoot() + "/s%02d.tif", 0, 2);
    }

    @Test
    public void countsNearOverlapAndTotalsOverTheInclusiveCrop() throws Exception
    {
        ArrayList<RenderedImage> images = model.loadImages(writeStack());
        assertEquals(3, images.size());
        // Red must exceed 40. It counts at (2,2,0), (6,4,1) and (3,1,2), since (4,3,0) holds
        // exactly 40 and (7,5,0) lies outside the crop. Each red voxel has green within one voxel,
        // so all 3 are near, and only (2,2,0) has green on the same voxel. Blue at (5,2,0) and
        // (6,2,1) has green in reach, but blue at (1,4,2) does not.
        model.nearcount(images, 40, 40, 40, 2, 2, 2, 6, 4, 1, 1, false, null);

        assertEquals(3, model.redTotalCount);
        // Green in the crop is at (2,2,0), (4,3,0), (5,3,1), (6,2,1) and (3,1,1). The threshold
        // applies per channel, so green at (4,3,0) counts even though its red does not.
        assertEquals(5, model.greenTotalCount);
        assertEquals(3, model.blueTotalCount);
        assertEquals(3, model.redNearCount);
        assertEquals(2, model.blueNearCount);
        assertEquals(1, model.redOverlapCount);
        assertEquals(1, model.blueOverlapCount);
        assertTrue(model.getOutputString().contains("Crop region size      6 x 4 x 3"));
    }

    @Test
    public void writtenMaskKeepsOnlyTheNearVoxelsInTheCrop() throws Exception
    {
        ArrayList<RenderedImage> images = model.loadImages(writeStack());
        String prefix = new File(tmp.getRoot(), "mask_").getPath();
        // The mask files are named by the prefix plus a two-digit slice index, read back below as
        // 00 to 02.
        model.nearcount(images, 40, 40, 40, 2, 2, 2, 1, 1, 6, 4, true, prefix);

        BufferedImage m0 = ImageIO.read(new File(prefix + "00.tif"));
        BufferedImage m1 = ImageIO.read(new File(prefix + "01.tif"));
        BufferedImage m2 = ImageIO.read(new File(prefix + "02.tif"));
        // 0xc8 is the 200 written by put, and (2,2,0) keeps both its red and its green.
        assertEquals(0xc8c800, m0.getRGB(2, 2) & 0xffffff);
        assertEquals(0x0000c8, m0.getRGB(5, 2) & 0xffffff);
        assertEquals(0x00c800, m0.getRGB(4, 3) & 0xffffff);   // red under threshold
        assertEquals(0x000000, m0.getRGB(7, 5) & 0xffffff);   // outside the crop
        assertEquals(0xc80000, m1.getRGB(6, 4) & 0xffffff);
        assertEquals(0x00c8c8, m1.getRGB(6, 2) & 0xffffff);
        // Red at (3,1,2) stays even though its green neighbour is on slice 1. Blue at (1,4,2),
        // with no green within one voxel, is cleared.
        assertEquals(0xc80000, m2.getRGB(3, 1) & 0xffffff);
        assertEquals(0x000000, m2.getRGB(1, 4) & 0xffffff);
    }

    @Test
    public void regionReachingOutsideTheImageIsRefused() throws Exception
    {
        ArrayList<RenderedImage> images = model.loadImages(writeStack());
        // The one-element array lets the anonymous thread hand the message text back to the test.
        final String[] message = new String[1];
        Thread closer = new Thread()
        {
            public void run()
            {
                // Polls every 50 ms until a showing dialog holding a JOptionPane is found.
                // Disposing that dialog lets the nearcount call on the test thread go on.
                while (message[0] == null)
                {
                    for (Window w : Window.getWindows())
                    {
                        if (w instanceof JDialog && w.isShowing())
                        {
                            JOptionPane pane = find(w, JOptionPane.class, null);
                            if (pane == null) continue;
                            message[0] = String.valueOf(pane.getMessage());
                            w.dispose();
                        }
                    }
                    try { Thread.sleep(50); } catch (InterruptedException e) { return; }
                }
            }
        };
        // As a daemon, the poller cannot keep the JVM alive if no dialog ever appears, and join
        // waits for it for at most 5 seconds.
        closer.setDaemon(true);
        closer.start();
        // Of these region values only 8 reaches past the slices, whose columns run from 0 to 7.
        model.nearcount(images, 40, 40, 40, 2, 2, 2, 1, 1, 8, 4, false, null);
        closer.join(5000);

        assertTrue(message[0], message[0].contains("outside the image"));
        // A refused region leaves no output string behind.
        assertNull(model.getOutputString());
    }
}
