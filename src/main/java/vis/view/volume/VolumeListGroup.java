/*
 * Keeps the children of a Java 3D group in step with an ItemListModel. setModel registers an inner
 * ListDataListener. For each added list index it builds one detachable BranchGroup holding three
 * detachable sub-branches, a SelectableGroup, a Texture3DVolumeGroup and a PointCloudGroup, all
 * from the same item, and inserts it at that index; removed indices delete the matching children.
 * A single-index contents change marks that item selected. Every item must be castable to
 * SelectableItem, TransformModel and VolumeProperties, because the builders cast it to each.
 */
package vis.view.volume;

import javax.media.j3d.BranchGroup;
import javax.media.j3d.Group;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

import vis.view.base.ItemListGroup;
import vis.view.base.ItemListModel;
import vis.view.base.ListItem;
import vis.view.base.MainData;
import vis.view.base.SelectableGroup;
import vis.view.base.SelectableItem;
import vis.view.base.TransformModel;

public class VolumeListGroup extends ItemListGroup {

	public VolumeListGroup() {
		super();
		initialize();
	}

	private void initialize() {

	}

	/**
	 * Rejects null and stores the model for the handlers. Each call adds a new listener and
	 * removes none, so call it once per model: a second call on the same model would build every
	 * added item twice.
	 */
	@Override
	public void setModel(ItemListModel listModel) {
		if (listModel == null) {
			throw new IllegalArgumentException("listModel is null");
		}

		this.listModel = listModel;
		listModel.addListDataListener(new InnerListDataListener());
	}

	class InnerListDataListener implements ListDataListener {

		public void contentsChanged(ListDataEvent e) {
			System.out.println("******************* NEVER GET HERE ********************");
			int from = e.getIndex0();
			int to = e.getIndex1();
			if (MainData.DEBUG) {
				System.out.println("DEBUG: VolumeListGroup: contentsChanged: from: " + from + " to: " + to);
			}

			// Only single-index events are handled: index0 = index1 = 2 selects item 2, while a
			// range such as 1 to 3 is reported and ignored.
			if (from != to) {
				System.out.println("ERROR: VolumeListGroup: contentsChanged: " + "multiple selection not supported");
				return;
			}

			if (listModel == null) {
				System.out.println("ERROR: VolumeListGroup: contentsChanged: " + "listModel is null");
				return;
			}

			int idx = from;
			ListItem item_i = (ListItem) listModel.getElementAt(idx);
			((SelectableItem) item_i).setSelected(true);
		}

		public void intervalAdded(ListDataEvent e) {
			int from = e.getIndex0();
			int to = e.getIndex1();
			if (MainData.DEBUG) {
				System.out.println("DEBUG: VolumeListGroup: intervalAdded: from: " + from + " to: " + to);
			}

			if (listModel == null) {
				System.out.println("ERROR: VolumeListGroup: intervalAdded: " + "listModel is null");
				return;
			}

			// Ascending order keeps child indices equal to list indices: for an added range 1 to
			// 2, the wrapper for item 1 goes in at child 1, then the one for item 2 at child 2,
			// after it.
			for (int idx = from; idx <= to; idx++) {
				ListItem item_i = (ListItem) listModel.getElementAt(idx);
				BranchGroup bg_i = new BranchGroup();
				// Every BranchGroup here gets ALLOW_DETACH so it can be detached and removed
				// after the scene graph is live.
				bg_i.setCapability(BranchGroup.ALLOW_DETACH);
				// Child order inside each wrapper is fixed: 0 selection and transform, 1 texture
				// volume, 2 point cloud.
				bg_i.addChild(createSelectableGroup(item_i));
				bg_i.addChild(createTexture3DVolumeGroup(item_i));
				bg_i.addChild(createPointCloudGroup(item_i));
				insertChild(bg_i, idx);
			}
		}

		/**
		 * Wraps the item's SelectableGroup in its own detachable BranchGroup. The item must be a
		 * SelectableItem and a TransformModel, or the casts throw ClassCastException.
		 */
		private Group createSelectableGroup(ListItem item) {
			BranchGroup bg = new BranchGroup();
			bg.setCapability(BranchGroup.ALLOW_DETACH);
			SelectableGroup sg_i = new SelectableGroup();
			// NOTE: pass out (SelectableItem)this.item
			sg_i.setSelectableItem((SelectableItem) item);
			// NOTE: pass out (TransformModel)this.item
			sg_i.setTransformModel((TransformModel) item);
			// NOTE: add listener to TransformModel
			((TransformModel) item).addT3DSender(sg_i);
			bg.addChild(sg_i);
			return bg;
		}

		/**
		 * Same pattern as createSelectableGroup, but the PointCloudGroup also needs the item as
		 * VolumeProperties.
		 */
		private Group createPointCloudGroup(ListItem item) {
			BranchGroup bg = new BranchGroup();
			bg.setCapability(BranchGroup.ALLOW_DETACH);
			// create PointCloudGroup
			PointCloudGroup pg_i = new PointCloudGroup();
			// NOTE: pass out (VolumeProperties)this.item
			pg_i.setVolumeProperties((VolumeProperties) item);
			// NOTE: pass out (TransformModel)this.item
			pg_i.setTransformModel((TransformModel) item);
			// NOTE: add listener to TransformModel
			((TransformModel) item).addT3DSender(pg_i);
			bg.addChild(pg_i);
			return bg;
		}

		private Group createTexture3DVolumeGroup(ListItem item) {
			BranchGroup bg = new BranchGroup();
			bg.setCapability(BranchGroup.ALLOW_DETACH);
			// create Texture3DVolumeGroup
			Texture3DVolumeGroup tg_i = new Texture3DVolumeGroup();
			// NOTE: pass out (VolumeProperties)this.item
			tg_i.setVolumeProperties((VolumeProperties) item);
			// NOTE: pass out (TransformModel)this.item
			tg_i.setTransformModel((TransformModel) item);
			// NOTE: add listener to TransformModel
			((TransformModel) item).addT3DSender(tg_i);
			bg.addChild(tg_i);
			return bg;
		}

		public void intervalRemoved(ListDataEvent e) {
			int from = e.getIndex0();
			int to = e.getIndex1();
			if (MainData.DEBUG) {
				System.out.println("DEBUG: VolumeListGroup: intervalRemoved: from: " + from + " to: " + to);
			}

			if (listModel == null) {
				System.out.println("ERROR: VolumeListGroup: intervalRemoved: " + "listModel is null");
				return;
			}

			// Removes from the highest index down so earlier removals don't shift the rest: for 1
			// to 2, child 2 goes first, then child 1. Ascending order would remove child 1 and
			// then what had been child 3.
			for (int i = to; i >= from; i--) {
				removeChild(i);
			}
		}
	}

	/**
	 * Exercises insertChild, getChild and removeChild on plain Groups with no model attached;
	 * after removing index 2, only g1 and g2 remain.
	 */
	public static void main(String[] args) {
		System.out.println("----------------------------------------");
		System.out.println("TEST: VolumeListGroup: Starting...");

		VolumeListGroup vg = new VolumeListGroup();
		Group g1 = new Group();
		Group g2 = new Group();
		Group g3 = new Group();

		System.out.println("TEST: VolumeListGroup.insertChild( )");
		vg.insertChild(g1, 0);
		vg.insertChild(g2, 1);
		vg.insertChild(g3, 2);

		Group g2_ = (Group) vg.getChild(1);
		System.out.println("TEST: VolumeListGroup.getChild( ) = " + g2_);

		System.out.println("TEST: VolumeListGroup.removeChild( )");
		vg.removeChild(2);

		System.out.println("TEST: VolumeListGroup group = " + vg);

		System.out.println("TEST: VolumeListGroup: Completed!");
		System.out.println("----------------------------------------");
	}
}
