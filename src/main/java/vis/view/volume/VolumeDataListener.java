/*
 * Callbacks for volume data changes, one for contents and one for a named property.
 */
package vis.view.volume;

import java.util.EventListener;

/**
 * Volume Data Listener 
*/

public interface VolumeDataListener extends EventListener {
    public void contentsChanged(VolumeDataEvent volumeDataEvent);
    public void propertyChanged(VolumeDataEvent volumeDataEvent);
}
