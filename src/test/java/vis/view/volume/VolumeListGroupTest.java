/*
 * Checks the Java 3D groups built for volumes. An added volume becomes one child of
 * VolumeListGroup, holding in order a selectable group, a 3D texture group and a point cloud
 * group. A 3D texture group shown again after being hidden must have slice geometry.
 */
package vis.view.volume;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static vis.view.volume.VolumeTestFiles.vols;

import javax.media.j3d.Group;
import javax.media.j3d.Shape3D;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import vis.view.base.SelectableGroup;
import vis.view.base.SettingsModel;

/** The groups drawn for a volume. */
public class VolumeListGroupTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    @Test
    public void volumeListGroupHoldsTheGroupsOfAnAddedVolume() throws Exception {
        VolumeListModel model = new VolumeListModel(new SettingsModel());
        VolumeListGroup group = new VolumeListGroup();
        group.setModel(model);
        model.addElement(new VolumeProperties(vols(dir.newFile("s.vols"))));
        // One volume added after setModel gives exactly one child, so the group follows additions
        // to the model.
        assertEquals(1, group.numChildren());
        Group volume = (Group) group.getChild(0);
        assertEquals(3, volume.numChildren());
        // Each of the three children is checked one level down, through its own first child, and
        // in this order.
        assertTrue(((Group) volume.getChild(0)).getChild(0) instanceof SelectableGroup);
        assertTrue(((Group) volume.getChild(1)).getChild(0) instanceof Texture3DVolumeGroup);
        assertTrue(((Group) volume.getChild(2)).getChild(0) instanceof PointCloudGroup);
    }

    @Test
    public void textureShownAgainGetsItsSlices() throws Exception {
        // Constructed only for what building it does, since the result is not kept.
        new SettingsModel();
        VolumeProperties volume = new VolumeProperties(vols(dir.newFile("t.vols")));
        Texture3DVolumeGroup group = new Texture3DVolumeGroup();
        group.setVolumeProperties(volume);
        volume.setShowVolume(false);
        volume.setShowTexture3D(false);
        volume.setShowTexture3D(true);
        // The slice group is taken as the last child once the texture is hidden and shown again;
        // its first shape must then carry geometry.
        Group slices = (Group) group.getChild(group.numChildren() - 1);
        assertNotNull(((Shape3D) slices.getChild(0)).getGeometry());
    }
}
