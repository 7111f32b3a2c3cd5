package vis.view.base;

import javax.media.j3d.BranchGroup;
import javax.media.j3d.Group;

/**
 * ItemListGroup is the Java3D branch showing an ItemListModel; subclasses keep one child per list
 * item and may read, write and extend the children while the branch is live.
 */
public class ItemListGroup extends BranchGroup {

    protected ItemListModel listModel = null;

    /** Create new, empty ItemListGroup. */
    public ItemListGroup() {
        super();
        // Capabilities must be set before the branch is live or compiled. They allow detaching it
        // and changing its children while shown.
        setCapability(BranchGroup.ALLOW_DETACH);
        setCapability(Group.ALLOW_CHILDREN_READ);
        setCapability(Group.ALLOW_CHILDREN_WRITE);
        setCapability(Group.ALLOW_CHILDREN_EXTEND);
    }

    public void setModel(ItemListModel listModel) {
        this.listModel = listModel;
    }
}
