/*
 * Holds a scene's volume items as a list model and mirrors every permitted change into a
 * SceneListData. Each change goes to the mirror first, with the same index and object, and then to
 * the inherited list, so both keep one order. Vector-style mutators that would skip the mirror
 * only print an error and change nothing. readFile clears, loads through sceneListData and selects
 * item 0 if anything arrived; writeFile, isModified and toGalrenString delegate to it. Items
 * leaving through remove or clear have their filter disabled first.
 */
package vis.view.volume;

import java.io.FileNotFoundException;

import vis.view.base.ItemListModel;
import vis.view.base.MainData;
import vis.view.base.SettingsModel;

public class VolumeListModel extends ItemListModel {
	static final long serialVersionUID = 200503311300L;

	/**
	 * Set by both constructors with a reference to this model.
	 */
	SceneListData sceneListData;
	
	private boolean isTimeSeries;
	
	public VolumeListModel() {
		super();
		initialize();
		sceneListData = new SceneListData(this);

		isTimeSeries = false;
	}

	/**
	 * isTimeSeries keeps the Java default false here.
	 */
	public VolumeListModel(SettingsModel settingsModel) {
		super();
		initialize();
		sceneListData = new SceneListData(settingsModel, this);
	}

	private void initialize() {

	}

	@Override
	protected void finalize() throws Throwable {
		if (MainData.DEBUG) {
			System.out.println("DEBUG: VolumeListModel: finalize:");
		}
		clear();
		super.finalize();
	}

	public void setTimeSeries(boolean isTimeSeries) {
		this.isTimeSeries = isTimeSeries;
	}
	
	public boolean isTimeSeries() {
		return isTimeSeries;
	}
	
	/**
	 * Clearing first drops the previous items, with their filters disabled, before the file is
	 * read. A missing file is rethrown with the path prepended to the cause's text.
	 */
	public void readFile(String pathName) throws FileNotFoundException {
		clear();
		try {
			sceneListData.readFile(pathName);
		} catch (FileNotFoundException e) {
			throw new FileNotFoundException("ERROR: VolumeListModel: readFile: \"" + pathName + "\":\n" + e);
		}
		if (size() > 0) {
			setSelectionIndex(0);
		}
	}

	public void writeFile(String pathName) {
		sceneListData.writeFile(pathName);
	}

	public boolean isModified() {
		return sceneListData.isModified();
	}
	
	public String toGalrenString() {
		if (sceneListData == null) {
			return null;
		} else {
			return sceneListData.toGalrenString();
		}
	}
	
	//----------------------------------------------------------
	// java.util.Vector / javax.swing.DefaultListModel methods:
	//----------------------------------------------------------
	public void setSize(int newSize) {
		// NOTE: not supported because sceneListData is not notified
		System.out.println("ERROR: VolumeListModel: setSize: not supported");
	}

	public void setElementAt(Object obj, int index) {
		// NOTE: not supported because sceneListData is not notified
		System.out.println("ERROR: VolumeListModel: setElementAt: not supported, use set.");
	}

	public void removeElementAt(int index) {
		// NOTE: not supported because sceneListData is not notified
		System.out.println("ERROR: VolumeListModel: removeElementAt: not supported, use remove.");
	}

	public void insertElementAt(Object obj, int index) {
		// NOTE: not supported because sceneListData is not notified
		System.out.println("ERROR: VolumeListModel: insertElementAt: not supported, use add.");
	}

	/**
	 * The object must be a VolumeDataModel; a wrong type throws ClassCastException before either
	 * list changes.
	 */
	public void addElement(Object obj) {
		sceneListData.addElement((VolumeDataModel) obj);
		super.addElement(obj);
	}

	public boolean removeElement(Object obj) {
		// NOTE: not supported because sceneListData is not notified
		System.out.println("ERROR: VolumeListModel: removeElement: not supported, use remove.");
		return false;
	}

	public void removeAllElements() {
		// NOTE: not supported because sceneListData is not notified
		System.out.println("ERROR: VolumeListModel: removeAllElements: not supported, use clear.");
	}

	public Object set(int index, Object element) {
		sceneListData.set(index, (VolumeDataModel) element);
		return super.set(index, element);
	}

	public void add(int index, Object element) {
		sceneListData.add(index, (VolumeDataModel) element);
		super.add(index, element);
	}

	/**
	 * Disables the item's filter before dropping it from the mirror and then the list; the item
	 * must be a VolumeProperties.
	 */
	public Object remove(int index) {
		VolumeProperties vp = (VolumeProperties)getElementAt(index);
		vp.setFilterEnabled(false);
		
		sceneListData.remove(index);
		return super.remove(index);
	}

	/**
	 * Disables every item's filter, then empties the mirror and then the list; on an empty list
	 * the loop does nothing.
	 */
	public void clear() {
		int size = getSize();
		for (int i=0; i < size; i++) {
			VolumeProperties vp = (VolumeProperties)get(i);
			vp.setFilterEnabled(false);
		}
		
		sceneListData.clear();
		super.clear();
	}

	public void removeRange(int fromIndex, int toIndex) {
		// NOTE: not supported because sceneListData is not notified
		System.out.println("ERROR: VolumeListModel: removeRange: not supported.");
	}
	//----------------------------------------------------------

	public static void main(String[] args) {
		// Turns on debug output, reads one scene file and writes it back out. A missing input only
		// prints a stack trace, and writeFile still runs.
		System.out.println("----------------------------------------");
		System.out.println("TEST: VolumeListModel: Starting...");

		MainData.DEBUG = true;
		VolumeListModel model = new VolumeListModel();
		try {
			model.readFile("C:/data/CubeVis/cubes.st");
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		model.writeFile("C:/data/CubeVis/test.st");

		System.out.println("TEST: VolumeListModel: Completed!");
		System.out.println("----------------------------------------");
	}
}
