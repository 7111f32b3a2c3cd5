/*
 * Lets CameraListener objects register and unregister for camera events.
 */
package vis.view.camera;

public interface CameraSender {
	void addCameraListener(CameraListener l);

	void removeCameraListener(CameraListener l);
}
