package vis.view.render;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import javax.media.j3d.Transform3D;
import javax.media.j3d.TransformGroup;
import javax.vecmath.Vector3d;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import vis.util.java3d.ViewModel;
import vis.util.swing.StatusModel;
import vis.view.base.SettingsModel;
import vis.view.volume.VolumeListModel;
import vis.view.volume.VolumeProperties;
import vis.view.volume.VolumeTestFiles;

/** The ray caster's output.ppm bytes, and its image saved as jpg and opened again. */
public class VolumeRenderModelTest {

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    /**
     * The ray caster writes output.ppm in the working directory, so the test reads it from there
     * rather than from the temporary folder.
     */
    private final File output = new File("output.ppm");

    @After
    public void removeOutput() {
        // Removes the file from the working directory so it never outlasts the test.
        output.delete();
    }

    @Test
    public void outputPpmHoldsTheImageAndJpgSavesAndOpensIt() throws Exception {
        SettingsModel settings = new SettingsModel();
        settings.setImageResolutionX(40);
        settings.setImageResolutionY(30);

        // A 4^3 VOLD volume, opaque white everywhere.
        byte[] white = new byte[4*4*4*4];
        // Four bytes per voxel, all 255, so every field is at its full value.
        Arrays.fill(white, (byte) 255);
        String uri = VolumeTestFiles.write(dir.newFile("cube.vold"), "VOLD\n", 4, 4, 4, new float[] { 1, 1, 1 }, white);

        VolumeListModel volumes = new VolumeListModel(settings);
        VolumeProperties volume = new VolumeProperties(uri);
        // Unfiltered: the render takes the voxels as read (a filtered copy exists once drawn).
        volume.setFilterEnabled(false);
        volumes.addElement(volume);
        // The view three units back on +Z, looking at the volume.
        Transform3D view = new Transform3D();
        view.setTranslation(new Vector3d(0, 0, 3));
        volumes.setViewModel(new ViewModel(new TransformGroup(view)));

        StatusModel status = new StatusModel();
        // Deleted before rendering so the bytes read below can only come from this render.
        output.delete();
        VolumeRenderModel model = new VolumeRenderModel(settings);
        assertTrue(model.fireServer(volumes, status));
        // Waits at most 200 x 50 ms = 10 s and stops as soon as the status reports completion.
        for (int i = 0; i < 200 && !status.getText().contains("Render complete!"); i++) Thread.sleep(50);

        byte[] ppm = Files.readAllBytes(output.toPath());
        String header = "P6\n40 30\n255\n";
        assertEquals(header, new String(ppm, 0, header.length(), "US-ASCII"));
        // P6 holds three bytes per pixel: 40*30*3 = 3600 bytes after the 13-byte header.
        assertEquals(header.length() + 40*30*3, ppm.length);
        // Background (black) at the corner, the white volume in the middle.
        assertEquals(0, ppm[header.length()]);
        // Pixel (20, 15) is (15*40 + 20)*3 = 1860 bytes past the header; Java's signed byte reads
        // 255 as -1.
        assertEquals(-1, ppm[header.length() + (15*40 + 20)*3]);

        // Save As jpg and Open it again, as the render window's File menu does.
        String jpg = new File(dir.getRoot(), "render.jpg").getPath();
        model.writeImageToFile(jpg);
        model.clearImage();
        model.readImageFromFile(jpg);
        assertEquals(30, model.getImagePanel().getImage().getHeight());
        // The low byte of getRGB is blue; jpg is lossy, so the check is only "above 0xf0", not
        // 0xff.
        assertTrue((model.getImagePanel().getImage().getRGB(20, 15) & 0xff) > 0xf0);
    }
}
