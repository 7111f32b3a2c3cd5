/*
 * Abstract scene-graph group that mirrors a VolumeDataModel. setVolumeDataModel stores the model
 * and registers an inner listener that forwards its events to the two abstract hooks, so
 * subclasses react to content and property changes without implementing VolumeDataListener
 * publicly. Subclasses build their children in createGroup, and destroyGroup removes them again.
 * The model must be set before destroyGroup runs, or destroyGroup only prints an error.
 */
package vis.view.volume;

import javax.media.j3d.BranchGroup;

import vis.view.base.SelectableGroup;

public abstract class VolumeDataGroup extends SelectableGroup {
    
    protected VolumeDataModel volumeDataModel = null;

    public VolumeDataGroup() {
        initialize();
    }

    private void initialize() {
       
    }
    
    /**
     * Subclasses add the child BranchGroups here; destroyGroup later casts each removed child to
     * BranchGroup.
     */
    protected abstract void createGroup();

    protected void destroyGroup() {
        if (volumeDataModel == null) {
            System.out.println(
              "ERROR: VolumeDataGroup: destroyGroup: volumeDataModel is null");
            return;
        }      
        VolumeProperties volumeProperties = (VolumeProperties)volumeDataModel;
        int start = 0;
        // When boxVisible is set, child 0 is kept and only the children above it are removed.
        if (boxVisible) start = 1;  // don't remove box
        // Children are removed from the last index down, so each removal leaves the lower indices
        // still valid.
        for (int i = numChildren() - 1; i >= start; i--) {
            BranchGroup bg = (BranchGroup)getChild(i);
            removeChild(i);
            Object userData = null;
        }
    }
                

    /** 
     * Set data model -- also sets up listener.
    */
    public void setVolumeDataModel(VolumeDataModel volumeDataModel) {
        if (volumeDataModel == null) { 
            throw new IllegalArgumentException(
              "ERROR: volumeDataModel is null");
        }
        this.volumeDataModel = volumeDataModel;
        // Each call registers a new listener; a model set earlier keeps the listener it already
        // had.
        volumeDataModel.addVolumeDataListener(
          new InnerVolumeDataListener());
    }
      
    protected abstract void volumeDataListenerContentsChanged(VolumeDataEvent volumeDataEvent); 

    protected abstract void volumeDataListenerPropertyChanged(VolumeDataEvent volumeDataEvent); 
 
    /** 
     * Return data model.
     */
    public VolumeDataModel getVolumeDataModel() {
        return volumeDataModel;
    }

    // NOTE: separate inner for listener specialization
    private class InnerVolumeDataListener implements VolumeDataListener {
        public void contentsChanged(VolumeDataEvent volumeDataEvent) {
            volumeDataListenerContentsChanged(volumeDataEvent);
        }
        public void propertyChanged(VolumeDataEvent volumeDataEvent) {
            volumeDataListenerPropertyChanged(volumeDataEvent);
        }
    }
  
}
