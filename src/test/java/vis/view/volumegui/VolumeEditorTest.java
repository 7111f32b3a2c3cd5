/*
 * Opens a VolumeListFrame over a VolumeListModel before each test and disposes it after. It then
 * drives the frame's buttons, menus, panels and file choosers through the EditorKit helpers, using
 * volume files made by VolumeTestFiles. The tests cover scene save and open, colour map and RGBA
 * filter files, knot drags, near counts, time-series play and resolution strides. They also save
 * filtered volumes to local, SRB and HTTP targets, where assertFiltered works out every voxel
 * through the source's tables and compares it with the saved file.
 */
package vis.view.volumegui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static vis.util.swing.ComponentFinder.find;
import static vis.view.volumegui.EditorKit.*;

import java.awt.Component;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.LinkedList;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JRadioButton;
import javax.vecmath.Point2f;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import vis.util.http.HttpFileChooser;
import vis.util.srb.SrbFileChooser;
import vis.util.swing.StatusModel;
import vis.util.swing.ValueTextField;
import vis.util.vecmath.Tup3i;
import vis.view.base.MainData;
import vis.view.base.SettingsModel;
import vis.view.filter.InterpolatedColorMap;
import vis.view.filter.InterpolatedColorMapEditor;
import vis.view.filter.MyInterpolatedColorMap;
import vis.view.volume.NearCountModel;
import vis.view.volume.PointListItem;
import vis.view.volume.PointListModel;
import vis.view.volume.VolumeDataEvent;
import vis.view.volume.VolumeDataListener;
import vis.view.volume.VolumeListModel;
import vis.view.volume.VolumeProperties;
import vis.view.volume.VolumeTestFiles;

/**
 * The tabs and the Scene and Filter menus of the Volume Editor over a volume list; Save Filtered
 * Volume: the saved volume reads back with the filtered values.
 */
public class VolumeEditorTest {
    /**
     * A fresh folder per test for the volumes, scenes and filter files it writes.
     */
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    /**
     * Built in open and used by every helper below, so each test starts with an empty list in a
     * shown frame.
     */
    private VolumeListFrame frame;
    private VolumeListModel model;

    @Before
    public void open() throws Exception {
        edt(() -> {
            model = new VolumeListModel(new SettingsModel());
            frame = new VolumeListFrame();
            frame.setModel(model);
            // Sharing the frame's selection model means select() below, which sets the frame's
            // selection, also selects in the list model.
            model.setSelectionModel(frame.getSelectionModel());
            frame.setVisible(true);
        });
    }

    @After
    public void close() throws Exception {
        // The SRB test sets srb.root; clearing it after every test keeps it from reaching later
        // tests.
        System.clearProperty("srb.root");
        edt(() -> frame.dispose());
    }

    /**
     * The VolumeProperties is built on the calling thread, and only the append runs through edt;
     * the test gets it back to inspect its filter state.
     */
    private VolumeProperties add(String uri) throws Exception {
        VolumeProperties vp = new VolumeProperties(uri);
        edt(() -> model.addElement(vp));
        return vp;
    }

    /**
     * The index is zero-based, in list order.
     */
    private void select(int index) throws Exception {
        edt(() -> frame.getSelectionModel().setSelectionInterval(index, index));
    }

    private void click(String text) throws Exception {
        edt(() -> find(frame, AbstractButton.class, text).doClick());
    }

    /**
     * postActionEvent fires the field's action listeners as Enter would, so the value is
     * committed; setText alone only changes the text.
     */
    private static void enter(ValueTextField field, String text) {
        field.setText(text);
        field.postActionEvent();
    }

    @Test
    public void sceneSavedAsIsOpenedAgain() throws Exception {
        // vold and vols return URI strings of small test volumes, which getLocalFileName is later
        // compared against.
        String a = vold(dir.newFile("a.vold"));
        String b = vols(dir.newFile("b.vols"));
        add(a);
        add(b);
        File scene = new File(dir.getRoot(), "s.st");
        // Clicks the menu item and answers its file chooser with the given file.
        clickChoosing(menuItem(frame.getJMenuBar(), "Save As..."), scene);
        assertTrue(scene.length() > 0);
        // New empties the list, so the size of two below can only come from the opened scene.
        click("New");
        assertEquals(0, model.size());
        clickChoosing(menuItem(frame.getJMenuBar(), "Open Scene File..."), scene);
        assertEquals(2, model.size());
        assertEquals(a, ((VolumeProperties) model.get(0)).getLocalFileName());
        assertEquals(b, ((VolumeProperties) model.get(1)).getLocalFileName());
    }

    @Test
    public void selectingAScalarVolumeLeavesTheRgbaVolumesSourceAlone() throws Exception {
        VolumeProperties rgba = add(vold(dir.newFile("a.vold")));
        add(vols(dir.newFile("b.vols")));
        select(0);
        // A .vold volume's opacity list reads source 3; selecting the other volume must leave that
        // unchanged.
        assertEquals(3, rgba.getAlphaListModel().getSourceIndex());
        select(1);
        assertEquals(3, rgba.getAlphaListModel().getSourceIndex());
    }

    @Test
    public void colorMapFileKeepsKnotsOpacityPointsAndSourceIndex() throws Exception {
        VolumeProperties vp = add(vold(dir.newFile("a.vold")));
        select(0);
        // A null text finds the first ColorMapPanel; field then reads the panel's named private
        // members.
        ColorMapPanel panel = find(frame, ColorMapPanel.class, null);
        JComboBox source = field(panel, "sourceIndexComboBox");
        JComboBox maps = field(panel, "colorMapComboBox");
        LinkedList<Point2f> points = new LinkedList<Point2f>();
        points.add(new Point2f(0.0f, 0.2f));
        points.add(new Point2f(0.6f, 0.9f));
        points.add(new Point2f(1.0f, 0.4f));
        edt(() -> {
            // Map, source and opacity points are set together, then saved to m.cmp.
            maps.setSelectedItem("COLD_TO_HOT");
            source.setSelectedIndex(1);
            vp.getAlphaListModel().set(points);
        });
        File cmp = new File(dir.getRoot(), "m.cmp");
        clickChoosing(find(panel, AbstractButton.class, "Save..."), cmp);

        edt(() -> {
            // Every saved setting is changed before the open, so the assertions show the file
            // restored them.
            source.setSelectedIndex(2);
            find(panel, AbstractButton.class, "Reset").doClick();
        });
        clickChoosing(find(panel, AbstractButton.class, "Open..."), cmp);
        // The opened map reports USER_DEFINED, but its three knots hold the COLD_TO_HOT values,
        // each checked as four floats.
        assertEquals("USER_DEFINED", maps.getSelectedItem());
        InterpolatedColorMap icm = vp.getInterpolatedColorMap();
        assertEquals(3, icm.getNumKnots());
        float[][] knots = new float[3][4];
        icm.getKnots(knots);
        for (int k = 0; k < 3; k++)
            for (int j = 0; j < 4; j++) assertEquals(InterpolatedColorMap.COLD_TO_HOT[k][j], knots[k][j], 1e-6f);
        PointListModel alpha = vp.getAlphaListModel();
        assertEquals(1, alpha.getSourceIndex());
        assertEquals(3, alpha.size());
        for (int i = 0; i < 3; i++) assertEquals(points.get(i), ((PointListItem) alpha.get(i)).getPoint());
    }

    @Test
    public void knotDragRecoloursTheVolumeAtOnceOnlyWhenInteractive() throws Exception {
        VolumeProperties vp = add(vols(dir.newFile("b.vols")));
        select(0);
        ColorMapPanel panel = find(frame, ColorMapPanel.class, null);
        InterpolatedColorMapEditor icme = field(panel, "icme");
        // A one-slot array lets the listener count contentsChanged calls made while knots move.
        int[] pushes = { 0 };
        edt(() -> {
            find(panel, JRadioButton.class, "Scalar to Color Map").doClick();
            ((JComboBox) field(panel, "colorMapComboBox")).setSelectedItem("HSB_HUES");
            vp.addVolumeDataListener(new VolumeDataListener() {
                public void contentsChanged(VolumeDataEvent e) {
                    pushes[0]++;
                }

                public void propertyChanged(VolumeDataEvent e) {
                }
            });
        });
        InterpolatedColorMap icm = vp.getInterpolatedColorMap();
        // Knot 1's start is kept so the finally block can put it back even if an assertion fails.
        float start = icm.getKnotLocation(1);
        int w = icme.getWidth();
        try {
            // The drag starts at knot 1's pixel x and ends at a quarter of the width; with w = 400
            // and start 0.5 it goes from 200 to 100.
            edt(() -> drag(icme, (int) (start * w), w / 4));
            assertEquals(0.25f, icm.getKnotLocation(1), 0.01f);
            // The knot moved, but without Interactive the volume got no contentsChanged.
            assertEquals(0, pushes[0]);
            edt(() -> {
                // With Interactive on, a second drag to a fifth of the width must push new
                // contents at once.
                find(panel, AbstractButton.class, "Interactive").doClick();
                drag(icme, w / 4, w / 5);
            });
            assertEquals(0.2f, icm.getKnotLocation(1), 0.01f);
            assertTrue(pushes[0] > 0);
        }
        finally {
            icm.setKnotLocation(1, start);
        }
    }

    /**
     * Sends a button-1 press then a drag at y = 5 with no release; dispatchEvent hands each event
     * to the component's listeners before returning.
     */
    private static void drag(Component c, int from, int to) {
        c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON1_DOWN_MASK, from, 5, 1, false,
            MouseEvent.BUTTON1));
        c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_DRAGGED, 0, InputEvent.BUTTON1_DOWN_MASK, to, 5, 1, false,
            MouseEvent.BUTTON1));
    }

    @Test
    public void rgbaApplyWithNoFilterTurnsTheRgbaFilterOn() throws Exception {
        VolumeProperties vp = add(vold(dir.newFile("a.vold")));
        select(0);
        // The filter is switched off first, so the enabled flag after Apply comes from Apply
        // alone.
        click("No Filter");
        assertFalse(vp.getFilterEnabled());
        edt(() -> find(find(frame, RgbaFilterPanel.class, null), AbstractButton.class, "Apply").doClick());
        assertTrue(vp.getFilterEnabled());
        // Apply also sets the filter type to 1.
        assertEquals(1, vp.getFilterType());
    }

    @Test
    public void rgbaFilterFileKeepsPointsAndSources() throws Exception {
        VolumeProperties vp = add(vold(dir.newFile("a.vold")));
        select(0);
        RgbaFilterPanel panel = find(frame, RgbaFilterPanel.class, null);
        LinkedList<Point2f> points = new LinkedList<Point2f>();
        points.add(new Point2f(0.0f, 1.0f));
        points.add(new Point2f(1.0f, 0.0f));
        edt(() -> {
            // Green gets a falling two-point list and source 0, then these are saved to f.rgb.
            vp.getGreenListModel().set(points);
            vp.getGreenListModel().setSourceIndex(0);
        });
        File rgb = new File(dir.getRoot(), "f.rgb");
        clickChoosing(find(panel, AbstractButton.class, "Save..."), rgb);
        // Reset gives green three points and source 1, unlike the saved list, so the open below
        // must restore it.
        edt(() -> find(panel, AbstractButton.class, "Reset").doClick());
        assertEquals(1, vp.getGreenListModel().getSourceIndex());
        assertEquals(3, vp.getGreenListModel().size());

        clickChoosing(find(panel, AbstractButton.class, "Open..."), rgb);
        PointListModel green = vp.getGreenListModel();
        assertEquals(0, green.getSourceIndex());
        assertEquals(2, green.size());
        assertEquals(points.get(1), ((PointListItem) green.get(1)).getPoint());
        // The point (0, 1) maps input 0 to full output, 255, which is the byte -1.
        assertEquals(-1, green.getColorTable()[0]);
        // Opening the green list leaves alpha on source 3 and red with its three points.
        assertEquals(3, vp.getAlphaListModel().getSourceIndex());
        assertEquals(3, vp.getRedListModel().size());
    }

    @Test
    public void nearCountOfAVoldVolumeReportsTheHandCounts() throws Exception {
        add(vold(dir.newFile("a.vold")));
        select(0);
        NearCountPanel panel = find(frame, NearCountPanel.class, null);
        edt(() -> {
            find(frame, JRadioButton.class, "Near Count").doClick();
            enter(field(panel, "redThresholdTextField"), "0.5");
            enter(field(panel, "greenThresholdTextField"), "0.8");
            enter(field(panel, "blueThresholdTextField"), "0.2");
            find(panel, AbstractButton.class, "Near Count...").doClick();
        });
        // voxel i has red 10i, green 10i+1, blue 10i+2; the thresholds are 127, 204 and 51
        String report = ((StatusModel) field(panel, "statusModel")).getText();
        // With voxels i = 0..23, red passes for i >= 13 (11 voxels), green for i >= 21 (3) and
        // blue for i >= 5 (19). Because green's set lies within red's and red's within blue's,
        // each pair count equals the smaller set.
        assertTrue(report, report.contains("Total     \t24\t"));
        assertTrue(report, report.contains("Red       \t11\t"));
        assertTrue(report, report.contains("Green     \t3\t"));
        assertTrue(report, report.contains("Blue      \t19\t"));
        assertTrue(report, report.contains("Red/Green \t3\t"));
        assertTrue(report, report.contains("Red/Blue  \t11\t"));
        assertTrue(report, report.contains("Green/Blue\t3\t"));
    }

    @Test
    public void nearCountOfAHeaderVolumeSumsTheAlphaOfTheNearVoxels() throws Exception {
        String data = write(dir.newFile("h.raw"), voxels(4));
        VolumeProperties vp = new VolumeProperties(write(dir.newFile("h.hdr"), "Datafile: " + data
            + "\nResolution: 2 3 4\nVoxelType: RGBA\nFieldType: BYTE\nByteOrder: MSB\nSkipBytes: 0\n"));
        vp.setFilterType(2);
        vp.setRedThreshold(0.5f);
        vp.setGreenThreshold(0.8f);
        vp.setBlueThreshold(0.2f);
        // Computed straight from the properties, with no frame involved.
        NearCountModel counts = vp.computeNearCount();
        // voxel i has alpha 10i+3; red passes for i >= 13, green for i >= 21, blue for i >= 5
        assertEquals(11, counts.redCount);
        // The sums are alpha / 255 over the passing voxels. For red, the indices 13..23 add to
        // 198, giving (10*198 + 3*11)/255. For green, 21..23 add to 66. For blue, 5..23 add to
        // 266.
        assertEquals((10 * 198 + 3 * 11) / 255f, counts.redSum, 1e-4);
        assertEquals((10 * 66 + 3 * 3) / 255f, counts.greenSum, 1e-4);
        assertEquals((10 * 266 + 3 * 19) / 255f, counts.blueSum, 1e-4);
        // The pass sets are nested, so each pair sum equals the sum of the smaller set.
        assertEquals(counts.greenSum, counts.redGreenSum, 1e-4);
        assertEquals(counts.redSum, counts.redBlueSum, 1e-4);
        assertEquals(counts.greenSum, counts.greenBlueSum, 1e-4);
        assertEquals(counts.blueSum, counts.totalSum, 1e-4);
    }

    @Test
    public void timeSeriesPlayShowsTheVolumesInTurn() throws Exception {
        VolumeProperties a = add(vols(dir.newFile("a.vols")));
        VolumeProperties b = add(vols(dir.newFile("b.vols")));
        select(0);
        // Time Series hides the texture of both volumes; after Play, the samples at 1.5 s and 2.5
        // s should show a first and then b.
        edt(() -> find(frame, AbstractButton.class, "Time Series").doClick());
        assertFalse(a.getShowTexture3D());
        assertFalse(b.getShowTexture3D());
        click("Play >");
        Thread.sleep(1500);
        assertTrue(a.getShowTexture3D());
        Thread.sleep(1000);
        assertFalse(a.getShowTexture3D());
        assertTrue(b.getShowTexture3D());
    }

    @Test
    public void resolutionTabStrideReReadsTheVolume() throws Exception {
        VolumeProperties vp = add(vols(dir.newFile("b.vols")));
        select(0);
        VolumeDataPanel panel = find(frame, VolumeDataPanel.class, null);
        edt(() -> {
            ((ValueTextField) field(panel, "ySrcStrideTextField")).setText("3");
            enter(field(panel, "zSrcStrideTextField"), "2");
        });
        assertEquals(new Tup3i(2, 1, 2), vp.getDataRes());
        byte[] v = new byte[1];
        vp.getVolumeFile().getReduceVoxelData().getVoxel(new Tup3i(1, 0, 1), v);
        assertEquals(10 * (12 + 2), v[0] & 0xff);
        // The panel's z data resolution field is updated to match the re-read volume.
        assertEquals("2", ((ValueTextField) field(panel, "zDataResTextField")).getText());
    }

    /**
     * Each voxel of the saved volume is the source voxel through the filter's tables: the colour
     * map and the opacity list for a scalar source, else the four lists (SVT always).
     */
    static void assertFiltered(VolumeProperties source, String saved, boolean lists) throws Exception {
        // The saved file is read back as a volume and must keep the source resolution with four
        // fields.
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
                    // n is the last field index; Math.min lets a one-field source feed its single
                    // value to all four lists.
                    int n = src.length - 1;
                    if (lists)
                        expected = new byte[] { source.getRedListModel().getColorTable()[src[0] & 0xff],
                            source.getGreenListModel().getColorTable()[src[Math.min(1, n)] & 0xff],
                            source.getBlueListModel().getColorTable()[src[Math.min(2, n)] & 0xff],
                            source.getAlphaListModel().getColorTable()[src[Math.min(3, n)] & 0xff] };
                    else {
                        // A scalar source without lists takes its colour from the colour map's
                        // table row for the voxel value, and its alpha from the opacity list's
                        // table.
                        byte[] c = colors[src[0] & 0xff];
                        expected = new byte[] { c[0], c[1], c[2], source.getAlphaListModel().getColorTable()[src[0] & 0xff] };
                    }
                    assertArrayEquals("voxel " + x + " " + y + " " + z, expected, rgba);
                }
    }

    @Test
    public void filteredVoldFromTheMenuReadsBackFiltered() throws Exception {
        VolumeProperties vp = add(vold(dir.newFile("a.vold")));
        select(0);
        LinkedList<Point2f> falling = new LinkedList<Point2f>();
        falling.add(new Point2f(0.0f, 1.0f));
        falling.add(new Point2f(1.0f, 0.0f));
        edt(() -> vp.getRedListModel().set(falling));
        File out = new File(dir.getRoot(), "f.vold");
        clickChoosing(menuItem(frame.getJMenuBar(), "Save Filtered Volume without Compute Intensity..."), out);
        // The menu saves through a file chooser, so the result is checked against its file URI.
        assertFiltered(vp, out.toURI().toString(), true);
    }

    @Test
    public void filteredVolsIsSavedAsVolb() throws Exception {
        VolumeProperties vp = add(vols(dir.newFile("b.vols")));
        select(0);
        String out = new File(dir.getRoot(), "f.volb").toURI().toString();
        // Called directly, with no chooser, to save a .vols source to a .volb target.
        vp.saveFilterVolume(out);
        assertFiltered(vp, out, true);
    }

    @Test
    public void filteredRawivIsSavedAsVolb() throws Exception {
        float[] v = new float[24];
        for (int i = 0; i < 24; i++) v[i] = i * 4;
        String uri = write(dir.newFile("r.rawiv"), new float[6], 24, 6, 2, 3, 4, new float[] { 0, 0, 0, 1, 1, 1 }, v);
        // Loading the float volume raises prompts, so the answerer runs across add, which is where
        // they appear.
        Thread answers = VolumeTestFiles.answerDialogs("0", "92");
        VolumeProperties vp = add(uri);
        answers.interrupt();
        select(0);
        String out = new File(dir.getRoot(), "f.volb").toURI().toString();
        vp.saveFilterVolume(out);
        // false: this source is checked through the colour map and the opacity list.
        assertFiltered(vp, out, false);
    }

    @Test
    public void filteredVolumeSavedToSrbLandsInTheSrbFolder() throws Exception {
        File root = dir.newFolder("srb");
        // Saving to the SRBURI prefix must land the file in this home folder under srb.root.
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
        // Starts a local PHP server over www running the upload stub, and the server's port is
        // stored in port[0].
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
            // The uploaded .volb must match the cached copy byte for byte.
            assertArrayEquals(Files.readAllBytes(new File(dir.getRoot(), "hcache/f.volb").toPath()),
                Files.readAllBytes(new File(www, "f.volb").toPath()));
        }
        finally {
            // The default URI and the server are restored and stopped even when an assertion
            // fails.
            HttpFileChooser.setDefaultHttpUri(MainData.HTTPURI);
            php.destroy();
            php.waitFor();
        }
    }

    @Test
    public void filteredHeaderVolumeReadsBackTheFilteredValues() throws Exception {
        String data = write(dir.newFile("h.raw"), voxels(1));
        VolumeProperties vp = new VolumeProperties(write(dir.newFile("h.hdr"), "Datafile: " + data
            + "\nResolution: 2 3 4\nVoxelType: SCALAR\nFieldType: BYTE\nSkipBytes: 0\n"));
        String out = new File(dir.getRoot(), "f.hdr").toURI().toString();
        // A one-field scalar header volume saves through the colour map path, checked with lists
        // false.
        vp.saveFilterVolume(out);
        assertFiltered(vp, out, false);
    }
}
