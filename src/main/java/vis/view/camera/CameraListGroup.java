/*
 * Mirrors a camera list model as Java 3D scene children, keeping one child per list item at the
 * same index. setModel registers an inner listener on the model. That listener's add and change
 * handlers read the single affected item, wrap it in a detachable branch holding a scaled camera
 * shape, and insert or replace the child, while its remove handler drops children. The display
 * type in force when a child is built decides whether its shape shows a frustum or an orientation
 * marker.
 */
package vis.view.camera;

import javax.media.j3d.BranchGroup;
import javax.media.j3d.Group;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.vecmath.Vector3d;

import vis.view.base.ItemListGroup;
import vis.view.base.ItemListModel;
import vis.view.base.ListItem;
import vis.view.base.MainData;
import vis.view.base.SelectableItem;
import vis.view.base.TransformModel;

public class CameraListGroup extends ItemListGroup {

	/**
	 * Display type values; any value other than FRUSTUM builds the orientation shape.
	 */
	public static final int FRUSTUM = 0;
	public static final int ORIENTATION = 1;

	private int displayType;

	public CameraListGroup() {
		super();

		initialize();
	}

	private void initialize() {
		displayType = FRUSTUM;
	}

	/**
	 * Read only when a child is built, so changing it leaves existing children as they are until
	 * their items are changed or added again.
	 */
	public void setDisplayType(int displayType) {
		this.displayType = displayType;
	}

	public int getDisplayType() {
		return this.displayType;
	}

	/**
	 * Each call registers a fresh listener on the given model; children are built only from events
	 * fired after that.
	 */
	public void setModel(ItemListModel listModel) {
		if (listModel == null) {
			throw new IllegalArgumentException("ERROR: listModel is null");
		}
		this.listModel = listModel;

		this.listModel.addListDataListener(new InnerListDataListener());
	}

	class InnerListDataListener implements ListDataListener {

		public void contentsChanged(ListDataEvent e) {
			int from = e.getIndex0();
			int to = e.getIndex1();

			if (MainData.DEBUG) {
				System.out.println("DEBUG: CameraListGroup: contentsChanged: from: " + from + " to: " + to);
			}

			// Only single-index events are handled; a range such as 2..4 is reported and ignored,
			// so no child changes.
			if (from != to) {
				System.out.println("ERROR: CameraListGroup: contentsChanged: multiple selection not supported");
				return;
			}

			if (listModel == null) {
				System.out.println("ERROR: CameraListGroup: contentsChanged: listModel is null");
				return;
			}
			// The child at this index is replaced by a freshly built branch rather than having its
			// old shape updated.
			ListItem listItem = (ListItem) listModel.getElementAt(from);

			// create Java3D group from new value
			Group group = createGroup(listItem);

			// set at new position
			setChild(group, from);
		}

		public void intervalAdded(ListDataEvent e) {
			int from = e.getIndex0();
			int to = e.getIndex1();

			if (MainData.DEBUG) {
				System.out.println("DEBUG: CameraListGroup: intervalAdded: from: " + from + " to: " + to);
			}

			if (from != to) {
				System.out.println("ERROR: CameraListGroup: intervalAdded: multiple selection not supported");
				return;
			}

			if (listModel == null) {
				System.out.println("ERROR: CameraListGroup: intervalAdded: listModel is null");
				return;
			}
			// The new child goes in at the item's own index so that child order keeps matching
			// list order.
			ListItem listItem = (ListItem) listModel.getElementAt(from);

			// create Java3D group from value
			Group group = createGroup(listItem);

			// insert at new position
			insertChild(group, from);
		}

		/**
		 * Builds the child for one item, which must implement CameraDataModel, SelectableItem and
		 * TransformModel or a cast throws ClassCastException. ALLOW_DETACH lets Java 3D remove or
		 * replace the branch after it is live.
		 */
		private Group createGroup(ListItem listItem) {
			BranchGroup bG = new BranchGroup();
			bG.setCapability(BranchGroup.ALLOW_DETACH);

			CameraGroup cG = new CameraGroup();

			// scale camera
			Vector3d cameraScaleVector = new Vector3d(1.0 / 20.0, 1.0 / 20.0, 1.0 / 20.0);
			// Every camera shape is drawn at one twentieth of its size on all three axes.
			cG.setScale(cameraScaleVector);

			if (displayType == FRUSTUM) {
				cG.createFrustumGroup();
			} else {
				cG.createOrientationGroup();
			}

			// connect interfaces
			cG.setCameraDataModel((CameraDataModel) listItem);
			cG.setSelectableItem((SelectableItem) listItem);
			// The same item object is handed to the shape under three interfaces, and the shape is
			// also passed back to the item through addT3DSender.
			cG.setTransformModel((TransformModel) listItem);
			((TransformModel) listItem).addT3DSender(cG);

			bG.addChild(cG);

			return bG;
		}

		public void intervalRemoved(ListDataEvent e) {
			int from = e.getIndex0();
			int to = e.getIndex1();

			if (MainData.DEBUG) {
				System.out.println("DEBUG: CameraListGroup: intervalRemoved: from: " + from + " to: " + to);
			}

			if (listModel == null) {
				System.out.println("ERROR: CameraListGroup: intervalRemoved: listModel is null");
				return;
			}
			// Removes from the highest index down, so earlier removals never shift indices still
			// to be removed; for 1..3 it removes 3, then 2, then 1. Unlike add and change, ranges
			// are accepted here.
			for (int i = to; i >= from; i--) {
				// remove old child from group
				removeChild(i);
			}
		}
	}

	public static void main(String[] args) {
		System.out.println("----------------------------------------");
		System.out.println("TEST: CameraListGroup: Starting...");

		// Exercises the inherited child operations on plain groups, with no list model attached.
		CameraListGroup group = new CameraListGroup();
		Group g1 = new javax.media.j3d.Group();
		Group g2 = new javax.media.j3d.Group();
		Group g3 = new javax.media.j3d.Group();

		System.out.println("TEST: CameraListGroup.insertChild( )");
		group.insertChild(g1, 0);
		group.insertChild(g2, 1);
		group.insertChild(g3, 2);

		Group g = (Group) group.getChild(1);
		System.out.println("TEST: CameraListGroup.getChild( ) = " + g);

		System.out.println("TEST: CameraListGroup.removeChild( )");
		group.removeChild(2);

		System.out.println("TEST: CameraListGroup group = " + group);

		System.out.println("TEST: CameraListGroup: Completed!");
		System.out.println("----------------------------------------");
	}
}
