package vis.util.java3d;

import javax.media.j3d.Transform3D;

/**
 * Interface for sending Transform3D frame data
 * to T3DListener instances
 */
public interface T3DSender {
	/**
	 * Sets the transform that is sent on to registered listeners.
	 */
	public void setTransform (Transform3D T3D);
	/**
	 * Writes the current transform into the passed object instead of returning a new one.
	 */
	public void getTransform (Transform3D T3D);
	public void addT3DListener (T3DListener listener);
	public void removeT3DListener (T3DListener listener);

}
