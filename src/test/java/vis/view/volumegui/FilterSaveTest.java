package vis.view.volumegui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static vis.view.volumegui.EditorKit.*;

import java.io.File;
import java.nio.file.Files;
import java.util.LinkedList;

import javax.vecmath.Point2f;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import vis.util.http.HttpFileChooser;
import vis.util.srb.SrbFileChooser;
import vis.util.vecmath.Tup3i;
import vis.view.base.MainData;
import vis.view.base.SettingsModel;
import vis.view.filter.MyInterpolatedColorMap;
import vis.view.volume.VolumeListModel;
import vis.view.volume.VolumeProperties;
import vis.view.volume.VolumeTestFiles;

/** Filter > Save Filtered Volume: the saved volume reads back with the filtered values. */
public class FilterSaveTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    private VolumeListFrame frame;
    private VolumeListModel model;

    @Before
    public void open() throws Exception {
        edt(() -> {
            model = new VolumeListModel(new SettingsModel());
            frame = new VolumeListFrame();
            frame.setModel(model);
            model.setSelectionModel(frame.getSelectionModel());
        });
    }

    @After
    public void close() throws Exception {
        System.clearProperty("srb.root");
        edt(() -> frame.dispose());
    }

    private VolumeProperties select(VolumeProperties vp) throws Exception {
        edt(() -> {
            model.addElement(vp);
            frame.getSelectionModel().setSelectionInterval(0, 0);
        });
        return vp;
    }

    /**
     * Each voxel of the saved volume is the source voxel through the filter's tables: the colour
     * map and the opacity list for a scalar source, else the four lists (SVT always).
     */
    private static void assertFiltered(VolumeProperties source, String saved, boolean lists) throws Exception {
        VolumeProperties out = new VolumeProperties(saved);
        Tup3i res = source.getSourceRes();
        assertEquals(res, out.getSourceRes());
        assertEquals(4, out.getVolumeFile().getNumFields());
        byte[] src = new byte[source.getVolumeFile().getNumFields()];
        byte[] rgba = new byte[4];
        byte[][] colors = ((MyInterpolatedColorMap) source.getInterpolatedColorMap()).getColorTable();
        for (int x = 0; x < res.x; x++)
            for (int y = 0; y < res.y; y++)
                for (int z = 0; z < res.z; z++) {
                    source.getVolumeFile().getReduceVoxelData().getVoxel(new Tup3i(x, y, z), src);
                    out.getVolumeFile().getReduceVoxelData().getVoxel(new Tup3i(x, y, z), rgba);
                    byte[] expected;
                    int n = src.length - 1;
                    if (lists)
                        expected = new byte[] { source.getRedListModel().getColorTable()[src[0] & 0xff],
                            source.getGreenListModel().getColorTable()[src[Math.min(1, n)] & 0xff],
                            source.getBlueListModel().getColorTable()[src[Math.min(2, n)] & 0xff],
                            source.getAlphaListModel().getColorTable()[src[Math.min(3, n)] & 0xff] };
                    else {
                        byte[] c = colors[src[0] & 0xff];
                        expected = new byte[] { c[0], c[1], c[2], source.getAlphaListModel().getColorTable()[src[0] & 0xff] };
                    }
                    assertArrayEquals("voxel " + x + " " + y + " " + z, expected, rgba);
                }
    }

    @Test
    public void filteredVoldFromTheMenuReadsBackFiltered() throws Exception {
        VolumeProperties vp = select(new VolumeProperties(vold(dir.newFile("a.vold"))));
        LinkedList<Point2f> falling = new LinkedList<Point2f>();
        falling.add(new Point2f(0.0f, 1.0f));
        falling.add(new Point2f(1.0f, 0.0f));
        edt(() -> vp.getRedListModel().set(falling));
        File out = new File(dir.getRoot(), "f.vold");
        clickChoosing(menuItem(frame.getJMenuBar(), "Save Filtered Volume without Compute Intensity..."), out);
        assertFiltered(vp, out.toURI().toString(), true);
    }

    @Test
    public void filteredVolsIsSavedAsVolb() throws Exception {
        VolumeProperties vp = select(new VolumeProperties(vols(dir.newFile("b.vols"))));
        String out = new File(dir.getRoot(), "f.volb").toURI().toString();
        vp.saveFilterVolume(out);
        assertFiltered(vp, out, true);
    }

    @Test
    public void filteredRawivIsSavedAsVolb() throws Exception {
        float[] v = new float[24];
        for (int i = 0; i < 24; i++) v[i] = i * 4;
        String uri = write(dir.newFile("r.rawiv"), new float[6], 24, 6, 2, 3, 4, new float[] { 0, 0, 0, 1, 1, 1 }, v);
        Thread answers = VolumeTestFiles.answerDialogs("0", "92");
        VolumeProperties vp = new VolumeProperties(uri);
        answers.interrupt();
        select(vp);
        String out = new File(dir.getRoot(), "f.volb").toURI().toString();
        vp.saveFilterVolume(out);
        assertFiltered(vp, out, false);
    }

    @Test
    public void filteredVolumeSavedToSrbLandsInTheSrbFolder() throws Exception {
        File root = dir.newFolder("srb");
        File home = new File(root, "home/user.domain");
        home.mkdirs();
        System.setProperty("srb.root", root.getPath());
        SrbFileChooser.setCacheDirectory(dir.newFolder("cache").getPath());
        VolumeProperties vold = new VolumeProperties(vold(dir.newFile("a.vold")));
        vold.saveFilterVolume(MainData.SRBURI + "f.vold");
        assertFiltered(vold, new File(home, "f.vold").toURI().toString(), true);
        VolumeProperties vols = new VolumeProperties(vols(dir.newFile("b.vols")));
        vols.saveFilterVolume(MainData.SRBURI + "f.volb");
        assertFiltered(vols, new File(home, "f.volb").toURI().toString(), true);
    }

    @Test
    public void filteredVolumeSavedToHttpIsUploaded() throws Exception {
        File www = dir.newFolder("www");
        int[] port = new int[1];
        Process php = php(www, port, "stubs/http/upload.php");
        try {
            String base = "http://127.0.0.1:" + port[0] + "/";
            HttpFileChooser.setDefaultHttpUri(base);
            HttpFileChooser.setCacheDirectory(dir.newFolder("hcache").toURI().toString());
            VolumeProperties vp = new VolumeProperties(vold(dir.newFile("a.vold")));
            vp.saveFilterVolume(base + "f.vold");
            assertFiltered(vp, new File(www, "f.vold").toURI().toString(), true);
            vp = new VolumeProperties(vols(dir.newFile("b.vols")));
            vp.saveFilterVolume(base + "f.volb");
            assertArrayEquals(Files.readAllBytes(new File(dir.getRoot(), "hcache/f.volb").toPath()),
                Files.readAllBytes(new File(www, "f.volb").toPath()));
        }
        finally {
            HttpFileChooser.setDefaultHttpUri(MainData.HTTPURI);
            php.destroy();
            php.waitFor();
        }
    }
}
