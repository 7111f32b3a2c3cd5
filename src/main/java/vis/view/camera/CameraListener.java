package vis.view.camera;

import java.util.EventListener;

/**
 * Listener for changes to a camera list or its properties.
 */
public interface CameraListener extends EventListener {
	/**
	 * Indicates that the list has changed.
	 */
	void contentsChanged(CameraEvent e);

	void propertyChanged(CameraEvent e);
}
