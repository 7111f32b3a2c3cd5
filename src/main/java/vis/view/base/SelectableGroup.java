package vis.view.base;

import java.util.Vector;

import javax.media.j3d.Group;
import javax.media.j3d.Transform3D;
import javax.media.j3d.TransformGroup;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.vecmath.Color3f;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3d;
import javax.vecmath.Vector3f;

import vis.util.java3d.ShapeFactory;
import vis.util.java3d.T3DListener;
import vis.util.java3d.T3DSender;

/**
 * SelectableGroup is a transform group that follows a TransformModel and, while its
 * SelectableItem is selected (and SettingsModel.showSelectionBox is set), shows a selection box
 * around the unit cube as child 0. A scale set with setScale applies to the drawn children on top
 * of every transform.
 */
public class SelectableGroup extends TransformGroup implements T3DSender {

    protected TransformModel transformModel = null;
    protected SelectableItem selectableItem = null;
    /** True while the selection box is child 0. */
    protected boolean boxVisible = false;

    private Transform3D scaleTransform = new Transform3D();
    private Transform3D modelTransform = new Transform3D();
    private Vector<T3DListener> t3dListeners = new Vector<T3DListener>();

    /** Create new SelectableGroup with the identity transform. */
    public SelectableGroup() {
        super();
        // Writing the transform and changing children while live need these capabilities, which
        // must be set before the group goes live.
        setCapability(TransformGroup.ALLOW_TRANSFORM_READ);
        setCapability(TransformGroup.ALLOW_TRANSFORM_WRITE);
        setCapability(Group.ALLOW_CHILDREN_READ);
        setCapability(Group.ALLOW_CHILDREN_WRITE);
        setCapability(Group.ALLOW_CHILDREN_EXTEND);
    }

    /**
     * Sets the transform of the group, followed by its scale. It does not dispatch to the
     * listeners, so a model following this group and this group following the model do not loop.
     */
    public void setTransform(Transform3D t3d) {
        modelTransform.set(t3d);
        applyTransform();
    }

    /** Sets the scale of the drawn children, kept under every later transform. */
    public void setScale(Vector3d scale) {
        scaleTransform.setIdentity();
        scaleTransform.setScale(scale);
        applyTransform();
    }

    private void applyTransform() {
        Transform3D t3d = new Transform3D(modelTransform);
        // Model transform times scale, so the scale acts first in local space. With scale (2,1,1)
        // and translation (5,0,0), the point (1,0,0) lands at (7,0,0).
        t3d.mul(scaleTransform);
        super.setTransform(t3d);
    }

    /** Applies the model's transform now and follows each transform it dispatches. */
    public void setTransformModel(TransformModel transformModel) {
        if (transformModel == null) {
            throw new IllegalArgumentException("transformModel is null");
        }
        // Each call adds one more listener, and a model set earlier keeps driving this group.
        this.transformModel = transformModel;
        // Taken over at once, before any dispatch arrives.
        setTransform(transformModel.getTransform());

        transformModel.addT3DListener(new T3DListener() {
            @Override
            public void transformDispatched(Transform3D t3d) {
                setTransform(t3d);
                if (MainData.DEBUG) {
                    System.out.println("DEBUG: SelectableGroup: Received t3d = " + t3d);
                }
            }
        });
    }

    /** Shows the selection box whenever the item is selected. */
    public void setSelectableItem(SelectableItem selectableItem) {
        if (selectableItem == null) {
            throw new IllegalArgumentException("selectableItem is null");
        }
        this.selectableItem = selectableItem;
        selectableItem.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                updateBox();
            }
        });
        updateBox();
    }

    /** Inserts or removes the box as child 0 to match the item's selected state. */
    private void updateBox() {
        // showSelectionBox is read only here, so a change to it shows at the next selection
        // change.
        boolean show = selectableItem.isSelected() && SettingsModel.showSelectionBox;
        // boxVisible keeps the box from being inserted twice and keeps child 0 from being removed
        // when it is not the box.
        if (show && !boxVisible) {
            // While shown the box is child 0, so the other children sit one index higher. The box
            // is scaled along with them.
            insertChild(ShapeFactory.createBoxGroup(new Point3f(0.0f, 0.0f, 0.0f),
                new Vector3f(1.0f, 1.0f, 1.0f), new Color3f(1.0f, 1.0f, 0.0f)), 0);
            boxVisible = true;
        }
        else if (!show && boxVisible) {
            removeChild(0);
            boxVisible = false;
        }
    }

    // T3DListener registry.

    public void addT3DListener(T3DListener listener) {
        t3dListeners.add(listener);
    }

    public void removeT3DListener(T3DListener listener) {
        t3dListeners.remove(listener);
    }
}
