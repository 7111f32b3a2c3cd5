package vis.util.java3d;

import javax.media.j3d.Transform3D;

/**
 * Listener for Transform3D frame data dispatched by a T3DSender.
 */
public class T3DListener {

	/**
 	* Takes in a Transform3D instance and prints it to standard error
 	*/
	public void transformDispatched(Transform3D T3D) {
		// Only logs the transform to standard error; subclasses can override this to act on each
		// frame.
		System.err.println("T3DListener::transformDispatched " + T3D);
	}
}
