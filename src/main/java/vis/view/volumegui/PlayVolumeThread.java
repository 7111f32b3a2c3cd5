package vis.view.volumegui;

import vis.view.base.MainData;
import vis.view.volume.VolumeListModel;
import vis.view.volume.VolumeProperties;

/**
 * This thread shows a list of volumes one by one at a fixed frame rate,
 * hiding the previously shown volume.
 * 
 * This thread stops when it is told or when all the volumes have been shown.
 */
public class PlayVolumeThread extends Thread
{
	/**
	 * Written by the caller through stopRunning() and read by this thread with no synchronization;
	 * the loop checks it only after each one-second sleep, so a stop can take up to a second to be
	 * seen.
	 */
	private boolean stopThread = false;
	private int limit = 100;     //max number of volumes to display
	VolumeListModel volumeListModel;   //list of volumes to display
	public void setListModel(VolumeListModel volumeListModel)
	{
		if (volumeListModel == null)
		{
			throw new IllegalArgumentException(
			"ERROR: PlayVolumeThread: setListModel: volumeListModel is null");
		}
		
		this.volumeListModel = volumeListModel;
	}
	public VolumeListModel getListModel() {return volumeListModel;}
	/**
	 * Static, so the last shown volume is shared by every PlayVolumeThread; a new run hides
	 * whatever the previous run left showing.
	 */
	private static VolumeProperties previousSelectedVolume = null;
    
	/**
	 * Main thread code
	 */
	public void run()
	{
		int index = 0;
		stopThread = false;
		// The incoming value of limit is always replaced by the model size, so it never caps the
		// count; setListModel must be called before start, or this line throws on a null model.
		limit = volumeListModel.size();     //limit the number of volumes
		
		int delay = 1000/1;              //1 frame per second
		
		//must have at least 2 volumes in model
		if (limit < 2)
		{
			System.out.println("ERROR: PlayVolumeThread: run: limit = " + limit);
			return;
		}

		//show volumes
		while (!stopThread)
		{
			//sleep
			try                          {sleep(delay);}
			catch (InterruptedException e) {}
			
			if (MainData.DEBUG)
			{
				System.out.println("DEBUG: PlayVolumeThread: run: index = " + index);
			}
			
			// The first volume is shown only after the first one-second sleep; with 3 volumes the
			// run takes about 3 seconds.
			VolumeProperties vol = (VolumeProperties)volumeListModel.get(index);
			
			if (previousSelectedVolume != null)
			{
				previousSelectedVolume.setShowTexture3D(false);
			}
			
			//select the volume
			vol.setShowTexture3D(true);
			previousSelectedVolume = vol;

			//increment and test for limit
			index++;
			// The loop stops after the last volume, which stays shown; there is no wrap-around.
			if (index >= limit)
			{
				break;	
			}
		}
	}
	
	/**
	 * stop thread
	 */
	public void stopRunning()
	{
		if (MainData.DEBUG)
		{
			System.out.println("DEBUG: PlayVolumeThread: stop");		
		}
		
		stopThread = true;
	}
}

//end of file
