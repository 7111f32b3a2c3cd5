/*
 * Holds the camera image size and view window, the near and far clipping distances and the camera
 * transform, starting at identity.
 */
package vis.view.render;

import javax.vecmath.Matrix4d;

final class Screen {
    int xres = 400;
    int yres = 400;
    float xmin = -.0450f;
    float xmax =  .0450f;
    float ymin = -.0450f;
    float ymax =  .0450f;
    /**
     * Field initializers run in order, so these start at 0.09 from the window above;
     * setCameraWindow recomputes them.
     */
    float wxrange = xmax-xmin;
    float wyrange = ymax-ymin;
    int xpixels=xres-1;
    int ypixels=yres-1;
    float near = 0.1f;
    float far = 5.0f;
    Matrix4d xform;

    public Screen() {
	xform = new Matrix4d();
	xform.setIdentity();
    }
}
