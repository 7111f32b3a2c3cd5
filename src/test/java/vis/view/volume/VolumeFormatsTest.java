/*
 * Loads small volume files through VolumeProperties and checks their resolutions and chosen voxels
 * against VolumeTestFiles.value, which gives field f of (x,y,z) as 10(12x+4y+z)+f. The files are
 * VOLD, VOLS, VOLB, a text header with a raw data file, and RAWIV, read locally and by srb URI.
 * Tests that lower the data resolution set static SettingsModel fields, then build a new
 * SettingsModel in finally, the same step @BeforeClass takes before any test.
 */
package vis.view.volume;

import static org.junit.Assert.assertEquals;
import static vis.view.volume.VolumeTestFiles.*;

import java.io.File;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import vis.util.srb.SrbFileChooser;
import vis.util.vecmath.Tup3i;
import vis.view.base.SettingsModel;

/** One load per volume format through VolumeProperties. */
public class VolumeFormatsTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    @BeforeClass
    public static void settings() {
        new SettingsModel();
    }

    /**
     * The field count must match first; each field is then compared unsigned, since values above
     * 127 come back as negative bytes (230 reads as -26).
     */
    private static void assertVoxel(VolumeDataModel model, int x, int y, int z, int... expected) {
        byte[] v = voxel(model, x, y, z);
        assertEquals(expected.length, v.length);
        for (int f = 0; f < v.length; f++) assertEquals("field " + f, expected[f], v[f] & 0xff);
    }

    @Test
    public void readsVold() throws Exception {
        String uri = write(dir.newFile("a.vold"), "VOLD\n", 2, 3, 4, new float[] { 2, 3, 4 }, voxels(4));
        VolumeProperties vp = new VolumeProperties(uri);
        assertEquals(new Tup3i(2, 3, 4), vp.getSourceRes());
        // (1,2,3) is 10*(12+8+3) = 230, plus the field index.
        assertVoxel(vp, 1, 2, 3, 230, 231, 232, 233);
        assertVoxel(vp, 0, 1, 0, 40, 41, 42, 43);
    }

    @Test
    public void readsVoldWithStrideThatLeavesARemainder() throws Exception {
        SettingsModel.volumeResY = 2;
        SettingsModel.volumeResZ = 2;
        try {
            String uri = write(dir.newFile("c.vold"), "VOLD\n", 2, 3, 4, new float[] { 2, 3, 4 }, voxels(4));
            VolumeProperties vp = new VolumeProperties(uri);
            assertEquals(new Tup3i(2, 2, 2), vp.getDataRes());
            // Y 3 and Z 4 both come down to 2. The expected 220 is source voxel (1,2,2), so data
            // index 1 in y and in z reads source index 2.
            assertVoxel(vp, 1, 1, 1, 220, 221, 222, 223);
        } finally {
            new SettingsModel();
        }
    }

    @Test
    public void readsHeaderWithSkipBytes() throws Exception {
        String data = write(dir.newFile("h.raw"), "xyz", voxels(1));
        // The three bytes "xyz" written ahead of the voxels are what SkipBytes: 3 must step over.
        String uri = write(dir.newFile("h.hdr"), "# test\nDatafile: " + data + "\nResolution: 2 3 4\n"
            + "VoxelType: SCALAR\nFieldType: BYTE\nByteOrder: MSB\nSkipBytes: 3\n");
        VolumeProperties vp = new VolumeProperties(uri);
        assertEquals(new Tup3i(2, 3, 4), vp.getSourceRes());
        assertVoxel(vp, 0, 0, 0, 0);
        // The first voxel reads 0 rather than a byte of "xyz" only when the skip is applied;
        // (1,2,1) is 10*(12+8+1) = 210.
        assertVoxel(vp, 1, 2, 1, 210);
    }

    @Test
    public void readsRawivAfterAskingMinAndMax() throws Exception {
        // i, j, k = 2, 3, 4 become x, y, z = 4, 3, 2; the voxels rise along the file.
        float[] v = new float[24];
        for (int i = 0; i < 24; i++) v[i] = i * 4;
        String uri = write(dir.newFile("r.rawiv"), new float[6], 24, 6, 2, 3, 4, new float[] { 0, 0, 0, 1, 1, 1 }, v);
        // 0 and 92 are the smallest and largest of v, so the byte scaling maps 0 to 0 and 92 to
        // 255.
        Thread answers = answerDialogs("0", "92");
        VolumeProperties vp = new VolumeProperties(uri);
        answers.interrupt();
        assertEquals(new Tup3i(4, 3, 2), vp.getSourceRes());
        assertVoxel(vp, 0, 0, 0, 0);
        assertVoxel(vp, 3, 2, 1, 255);
        // With x,y,z = 4,3,2, the file element is z + 2y + 6x. So (1,0,1) is element 7, value 28,
        // and 28*255/92 + 0.5 = 78.1 gives 78; (3,2,1) is element 23, value 92.
        assertVoxel(vp, 1, 0, 1, (int) (7 * 4 * 255 / 92f + 0.5f));
    }

    @Test
    public void readsVols() throws Exception {
        VolumeProperties vp = new VolumeProperties(vols(dir.newFile("s.vols")));
        assertEquals(new Tup3i(2, 3, 4), vp.getSourceRes());
        // (1,1,2) is 10*(12+4+2) = 180.
        assertVoxel(vp, 1, 1, 2, 180);
    }

    @Test
    public void readsVolb() throws Exception {
        // Unlike VOLD, no floats follow the resolution here; (1,0,3) is 10*(12+3) = 150, plus the
        // field.
        String uri = write(dir.newFile("b.volb"), "#VOLB\n", 2, 3, 4, voxels(4));
        VolumeProperties vp = new VolumeProperties(uri);
        assertEquals(new Tup3i(2, 3, 4), vp.getSourceRes());
        assertVoxel(vp, 1, 0, 3, 150, 151, 152, 153);
    }

    @Test
    public void readsVolsWithStrideBelowTheDefaultResolution() throws Exception {
        SettingsModel.volumeResX = 1;
        SettingsModel.volumeResZ = 2;
        try {
            VolumeProperties vp = new VolumeProperties(vols(dir.newFile("t.vols")));
            assertEquals(new Tup3i(1, 3, 2), vp.getDataRes());
            // X 2 comes down to 1 and Z 4 to 2; 100 is source voxel (0,2,2), so data z 1 reads
            // source z 2.
            assertVoxel(vp, 0, 2, 1, 100);
        }
        finally {
            new SettingsModel();
        }
    }

    @Test
    public void readsSvtAndVoldBySrbName() throws Exception {
        File root = dir.newFolder("srb");
        File home = new File(root, "home/user.domain");
        home.mkdirs();
        vols(new File(home, "s.vols"));
        write(new File(home, "a.vold"), "VOLD\n", 2, 3, 4, new float[] { 2, 3, 4 }, voxels(4));
        // The files sit under root at home/user.domain, the same path the srb URIs below name.
        System.setProperty("srb.root", root.getPath());
        SrbFileChooser.setCacheDirectory(dir.newFolder("cache").getPath());
        try {
            String srb = "srb://user.domain@localhost:5544/home/user.domain/";
            assertVoxel(new VolumeProperties(srb + "s.vols"), 1, 1, 2, 180);
            assertVoxel(new VolumeProperties(srb + "a.vold"), 1, 2, 3, 230, 231, 232, 233);
        }
        finally {
            // The property is cleared in finally so later tests do not see this root.
            System.clearProperty("srb.root");
            new SettingsModel();
        }
    }
}
