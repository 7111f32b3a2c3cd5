/*
 * Writes a two-volume scene in setUp and reads it back into fresh VolumeListModels. Volume a has a
 * translation and a half turn about y; volume b has only a small turn about x. The tests check the
 * names, translations and rotations, saving and exporting without settings, dropping a volume
 * whose file is gone, and reading a file cut off before a rotation.
 */
package vis.view.volume;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static vis.view.volume.VolumeTestFiles.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.vecmath.AxisAngle4d;
import javax.vecmath.Quat4d;
import javax.vecmath.Vector3d;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import vis.view.base.SettingsModel;

/** Scenes written with writeFile and read back with readFile. */
public class SceneFileTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    /**
     * One SettingsModel is shared by the writing and the reading models.
     */
    private SettingsModel settings;
    private String first, second, scene;

    @Before
    public void twoVolumes() throws Exception {
        settings = new SettingsModel();
        first = vols(dir.newFile("one.vols"));
        second = write(dir.newFile("two.volb"), "#VOLB\n", 2, 3, 4, voxels(4));
        VolumeListModel model = new VolumeListModel(settings);
        VolumeProperties a = new VolumeProperties(first);
        a.setTranslation(new Vector3d(0.5, -2, 3));
        Quat4d half = new Quat4d();
        // A half turn about y is the quaternion (0, 1, 0, 0), because sin(pi/2) = 1 and cos(pi/2)
        // = 0.
        half.set(new AxisAngle4d(0, 1, 0, Math.PI));
        a.setRotation(half);
        VolumeProperties b = new VolumeProperties(second);
        Quat4d small = new Quat4d();
        small.set(new AxisAngle4d(1, 0, 0, 0.25));
        b.setRotation(small);
        model.addElement(a);
        model.addElement(b);
        // Only a path at this point; writeFile creates the file.
        scene = new File(dir.getRoot(), "s.st").getPath();
        model.writeFile(scene);
    }

    /**
     * q and -q are the same rotation, so |dot| is compared with 1 rather than each component; a
     * half turn read back as (0, -1, 0, 0) gives dot -1, which passes.
     */
    private static void assertRotation(Quat4d expected, Quat4d actual) {
        double dot = expected.x * actual.x + expected.y * actual.y + expected.z * actual.z + expected.w * actual.w;
        assertEquals("rotation " + actual, 1.0, Math.abs(dot), 1e-6);
    }

    @Test
    public void sceneReadsBackItsVolumesAndTransforms() throws Exception {
        VolumeListModel model = new VolumeListModel(settings);
        model.readFile(scene);
        assertEquals(2, model.size());
        VolumeProperties a = (VolumeProperties) model.get(0);
        VolumeProperties b = (VolumeProperties) model.get(1);
        assertEquals(first, a.getName());
        assertEquals(second, b.getName());
        assertTrue(a.getTranslation().epsilonEquals(new Vector3d(0.5, -2, 3), 1e-6));
        // b never had a translation set, so it reads back as zero.
        assertTrue(b.getTranslation().epsilonEquals(new Vector3d(0, 0, 0), 1e-6));
        Quat4d half = new Quat4d();
        half.set(new AxisAngle4d(0, 1, 0, Math.PI));
        assertRotation(half, a.getRotation());
        Quat4d small = new Quat4d();
        small.set(new AxisAngle4d(1, 0, 0, 0.25));
        assertRotation(small, b.getRotation());
    }

    @Test
    public void sceneListWithoutSettingsIsSavedAndExported() throws Exception {
        // The no-argument model has no SettingsModel, yet reading, writing and export must still
        // work.
        VolumeListModel model = new VolumeListModel();
        model.readFile(scene);
        String copy = new File(dir.getRoot(), "copy.st").getPath();
        model.writeFile(copy);
        VolumeListModel back = new VolumeListModel(settings);
        back.readFile(copy);
        assertEquals(2, back.size());
        assertTrue(model.toGalrenString().contains("AlphaBetaDepth: 0.005"));
    }

    @Test
    public void missingVolumeInSceneIsSkipped() throws Exception {
        // first holds a file URI string, so it is turned into a URI before it can be deleted as a
        // File.
        new File(new java.net.URI(first)).delete();
        // Answers whatever prompt the missing file raises so that readFile does not block.
        Thread answers = answerDialogs();
        VolumeListModel model = new VolumeListModel(settings);
        model.readFile(scene);
        answers.interrupt();
        assertEquals(1, model.size());
        assertEquals(second, ((VolumeProperties) model.get(0)).getName());
        String again = new File(dir.getRoot(), "again.st").getPath();
        model.writeFile(again);
        // Reading into the same model still gives one volume, so readFile replaces the list rather
        // than appending to it.
        model.readFile(again);
        assertEquals(1, model.size());
    }

    /**
     * The timeout fails the test instead of hanging if reading the cut file never ends.
     */
    @Test(timeout = 20000)
    public void sceneCutOffInsideATransformEndsReading() throws Exception {
        String text = new String(Files.readAllBytes(Paths.get(scene)));
        File cut = dir.newFile("cut.st");
        // Cutting at the first "rotation" leaves the first volume's transform unfinished.
        Files.write(cut.toPath(), text.substring(0, text.indexOf("rotation")).getBytes());
        VolumeListModel model = new VolumeListModel(settings);
        model.readFile(cut.getPath());
        assertEquals(0, model.size());
    }
}
