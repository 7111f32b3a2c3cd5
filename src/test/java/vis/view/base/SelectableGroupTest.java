/*
 * Checks how SelectableGroup follows a TransformModel, keeping its own scale without sending
 * transforms back, and how it adds and removes its selection box.
 */
package vis.view.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.media.j3d.BranchGroup;
import javax.media.j3d.Transform3D;
import javax.vecmath.Vector3d;

import org.junit.Test;

import vis.util.java3d.T3DListener;

public class SelectableGroupTest {

    @Test
    public void followsModelWithItsScaleKept() {
        SelectableGroup group = new SelectableGroup();
        group.setScale(new Vector3d(0.05, 0.05, 0.05));
        TransformModel model = new TransformModel();
        // The group is given the model and also registered with it, and both links are made before
        // any change.
        group.setTransformModel(model);
        model.addT3DSender(group);
        final int[] dispatched = { 0 };
        group.addT3DListener(new T3DListener() {
            @Override
            public void transformDispatched(Transform3D t3d) {
                dispatched[0]++;
            }
        });

        // After this change the group's transform is the model transform multiplied on the right
        // by the group's own 0.05 scale.
        model.setTranslation(new Vector3d(1.0, 2.0, 3.0));

        Transform3D expected = model.getTransform();
        Transform3D scale = new Transform3D();
        scale.setScale(0.05);
        expected.mul(scale);
        Transform3D actual = new Transform3D();
        group.getTransform(actual);
        assertTrue(expected.epsilonEquals(actual, 1e-12));
        // The group does not send back what it was given.
        assertEquals(0, dispatched[0]);
    }

    @Test
    public void selectionBoxIsChildZeroWhileSelected() {
        // showSelectionBox is static, so the setting stays in force for later tests in the same
        // JVM.
        SettingsModel.showSelectionBox = true;
        SelectableGroup group = new SelectableGroup();
        BranchGroup drawn = new BranchGroup();
        group.addChild(drawn);
        SelectableItem item = new SelectableItem();
        group.setSelectableItem(item);
        assertFalse(group.boxVisible);

        // Selecting puts the box in at child 0 and pushes the drawn branch to index 1. Deselecting
        // removes the box again.
        item.setSelected(true);
        assertTrue(group.boxVisible);
        assertEquals(2, group.numChildren());
        assertEquals(drawn, group.getChild(1));

        item.setSelected(false);
        assertFalse(group.boxVisible);
        assertEquals(1, group.numChildren());
        assertEquals(drawn, group.getChild(0));
    }
}
