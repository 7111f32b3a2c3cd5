package vis.view.volume;

/**
 * This interface is implemented by Senders of VolumeDataEvents
 * to register VolumeDataListeners 
 * to the sender-specific VolumeDataEvent
 */

public interface VolumeDataSender {

    /**
     * Registers the specified VolumeDataListener to receive
     * VolumeDataEvents from this sender.
     *
     * @param l VolumeDataListener the listener to register
     *
     * @see #removeVolumeDataListener
     */
    public void addVolumeDataListener(VolumeDataListener l);

    /**
     * Removes a previously-registered VolumeDataListener.
     * 
     * @param l VolumeDataListener the listener to remove
     *
     * @see #addVolumeDataListener
     */
    public void removeVolumeDataListener(VolumeDataListener l);

}
