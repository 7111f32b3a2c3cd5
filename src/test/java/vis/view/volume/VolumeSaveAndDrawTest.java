package vis.view.volume;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static vis.view.volume.VolumeTestFiles.*;

import java.io.File;

import javax.media.j3d.Group;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import vis.view.base.SelectableGroup;
import vis.view.base.SettingsModel;
import vis.view.filter.MyInterpolatedColorMap;

/** A filtered header volume saved and read back, and the groups drawn for a volume. */
public class VolumeSaveAndDrawTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    @BeforeClass
    public static void settings() {
        new SettingsModel();
    }

    @Test
    public void filteredHeaderVolumeReadsBackTheFilteredValues() throws Exception {
        String data = write(dir.newFile("h.raw"), voxels(1));
        String uri = write(dir.newFile("h.hdr"), "Datafile: " + data + "\nResolution: 2 3 4\n"
            + "VoxelType: SCALAR\nFieldType: BYTE\nSkipBytes: 0\n");
        VolumeProperties vp = new VolumeProperties(uri);
        String out = new File(dir.getRoot(), "f.hdr").toURI().toString();
        vp.saveFilterVolume(out);

        byte[][] colors = ((MyInterpolatedColorMap) vp.getInterpolatedColorMap()).getColorTable();
        byte[] alphas = vp.getAlphaListModel().getColorTable();
        VolumeProperties filtered = new VolumeProperties(out);
        assertEquals(4, filtered.getVolumeFile().getNumFields());
        for (int x = 0; x < 2; x++)
            for (int y = 0; y < 3; y++)
                for (int z = 0; z < 4; z++) {
                    int v = value(x, y, z, 0);
                    byte[] rgba = voxel(filtered, x, y, z);
                    for (int f = 0; f < 3; f++) assertEquals(colors[v][f], rgba[f]);
                    assertEquals(alphas[v], rgba[3]);
                }
    }

    @Test
    public void volumeListGroupHoldsTheGroupsOfAnAddedVolume() throws Exception {
        VolumeListModel model = new VolumeListModel(new SettingsModel());
        VolumeListGroup group = new VolumeListGroup();
        group.setModel(model);
        model.addElement(new VolumeProperties(vols(dir.newFile("s.vols"))));
        assertEquals(1, group.numChildren());
        Group volume = (Group) group.getChild(0);
        assertEquals(3, volume.numChildren());
        assertTrue(((Group) volume.getChild(0)).getChild(0) instanceof SelectableGroup);
        assertTrue(((Group) volume.getChild(1)).getChild(0) instanceof Texture3DVolumeGroup);
        assertTrue(((Group) volume.getChild(2)).getChild(0) instanceof PointCloudGroup);
    }
}
