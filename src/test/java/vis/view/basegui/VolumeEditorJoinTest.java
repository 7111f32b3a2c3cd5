/*
 * Checks that the volume editor opened from the main window works on the same volume list and
 * scene as that window. A ViewerFrame is built on the event thread, and its Volume Editor... menu
 * item opens a VolumeListFrame. The editor's + button loads a volume file, which must then appear
 * in the frame's volumeListModel and as one child of the VolumeListGroup under the view's root.
 * Switching the colour panel to a scalar colour map recolours the filtered voxel data, and the -
 * button empties both the list and the group.
 */
package vis.view.basegui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static vis.util.swing.ComponentFinder.find;
import static vis.view.volumegui.EditorKit.*;

import java.awt.Window;
import java.io.File;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JRadioButton;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import vis.util.vecmath.Tup3i;
import vis.view.filter.InterpolatedColorMap;
import vis.view.filter.MyInterpolatedColorMap;
import vis.view.volume.VolumeListGroup;
import vis.view.volume.VolumeProperties;
import vis.view.volumegui.ColorMapPanel;
import vis.view.volumegui.VolumeListFrame;

/** Window > Volume Editor... edits the volumes of the main window's view. */
public class VolumeEditorJoinTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    private ViewerFrame frame;
    private VolumeListFrame editor;

    @Test
    public void editorAddsColoursAndRemovesAVolumeOfTheView() throws Exception {
        File volume = new File(dir.getRoot(), "s.vols");
        vols(volume);
        edt(() -> {
            frame = new ViewerFrame();
            menuItem(frame.getJMenuBar(), "Volume Editor...").doClick();
            // The menu action hands no window back, so the editor is found among all windows by
            // type and showing state, inside the same event-thread task.
            for (Window w : Window.getWindows())
                if (w instanceof VolumeListFrame && w.isShowing()) editor = (VolumeListFrame) w;
        });
        try {
            assertNotNull(editor);
            clickChoosing(find(editor, AbstractButton.class, "+"), volume);
            assertEquals(1, frame.volumeListModel.size());
            VolumeListGroup group = null;
            // The root holds other children too, so the VolumeListGroup is found by type; if
            // several match, the last one is kept.
            for (int i = 0; i < frame.viewPanel.getRootGroup().numChildren(); i++)
                if (frame.viewPanel.getRootGroup().getChild(i) instanceof VolumeListGroup)
                    group = (VolumeListGroup) frame.viewPanel.getRootGroup().getChild(i);
            assertEquals(1, group.numChildren());

            // Scalar to Color Map with COLD_TO_HOT: the drawn voxel of value 50 takes its colour
            final VolumeProperties vp = (VolumeProperties) frame.volumeListModel.get(0);
            final ColorMapPanel panel = find(editor, ColorMapPanel.class, null);
            // The radio button and the combo box change run in one event-thread task. The expected
            // table is then built separately and compared with what the filter wrote.
            edt(() -> {
                find(panel, JRadioButton.class, "Scalar to Color Map").doClick();
                ((JComboBox) field(panel, "colorMapComboBox")).setSelectedItem("COLD_TO_HOT");
            });
            MyInterpolatedColorMap expected = new MyInterpolatedColorMap(InterpolatedColorMap.COLD_TO_HOT);
            expected.buildColorTable();
            byte[] rgba = new byte[4];
            // Only the first three bytes of the voxel and of table row 50 are compared; alpha is
            // left out.
            vp.getVolumeFile().getFilterVoxelData().getVoxel(new Tup3i(0, 1, 1), rgba);
            byte[] rgb = { rgba[0], rgba[1], rgba[2] };
            byte[] table = expected.getColorTable()[50];
            assertArrayEquals(new byte[] { table[0], table[1], table[2] }, rgb);

            // The group is the same object found earlier, so its zero count shows the scene itself
            // lost the volume, not just the list.
            edt(() -> find(editor, AbstractButton.class, "-").doClick());
            assertEquals(0, frame.volumeListModel.size());
            assertEquals(0, group.numChildren());
        }
        finally {
            // Cleanup runs on the event thread; editor stays null if the menu item never opened a
            // window.
            edt(() -> {
                if (editor != null) editor.dispose();
                frame.dispose();
            });
        }
    }
}
