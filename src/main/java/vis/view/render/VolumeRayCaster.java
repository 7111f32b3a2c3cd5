/*
 * Renders a volume by ray casting, using the voxel data passed to the constructor. The setters
 * write camera values into a Screen and volume values into a Renderable. render starts nthreads
 * RenderThread workers, each given this caster, the shared output buffer and its index. It then
 * waits for every worker to finish.
 */
package vis.view.render;

import javax.vecmath.Color3f;
import javax.vecmath.Matrix4d;

import vis.view.volume.VoxelData;

// Render a volume using raycasting

/**
 * The VolumeRayCaster class is an interactive raycaster for volume data.
 */
public final class VolumeRayCaster {

    //
    // Data elements.
    //
    public VoxelData voxelData;
    Screen s;
    Renderable mtr;
    int nthreads = 1;
    boolean tri_lerp = false;

    //
    // Class methods.
    //
    public final void setTriLerp(boolean tl) { tri_lerp = tl; }
    public final void setNumThreads(int nt) { nthreads = nt; }
    public final void setCameraMatrix(Matrix4d xformMat) { 
	// The matrix reference is stored as is, so later changes to that matrix by the caller reach
	// the screen.
	s.xform=xformMat; 
    }
    public final void setCameraClipping(float znear, float zfar) {
	s.near=znear;
	s.far=zfar;
    }
    public final void setCameraWindow(float xmn, float xmx, 
				      float ymn, float ymx) {
	s.xmin = xmn;
	s.xmax = xmx;
	s.wxrange = s.xmax - s.xmin;
	s.ymin = ymn;
	s.ymax = ymx;
	s.wyrange = s.ymax - s.ymin;
    }
    public final void setVolumeExtents(float minX, float maxX,
				       float minY, float maxY, 
				       float minZ, float maxZ) {
	mtr.l.x=minX;
	mtr.l.y=minY;
	mtr.l.z=minZ;
	mtr.u.x=maxX;
	mtr.u.y=maxY;
	mtr.u.z=maxZ;
	mtr.vxrange = (mtr.u.x-mtr.l.x)*(1.000001f);
	mtr.vyrange = (mtr.u.y-mtr.l.y)*(1.000001f);
	mtr.vzrange = (mtr.u.z-mtr.l.z)*(1.000001f);
	// VxScale, VyScale and VzScale stay 0 until this method runs; for example, xres 128 over
	// -0.5..0.5 gives about 126.99987.
	mtr.VxScale = (mtr.xres-1)/mtr.vxrange;
	mtr.VyScale = (mtr.yres-1)/mtr.vyrange;
	mtr.VzScale = (mtr.zres-1)/mtr.vzrange;
    }
    public final void setBackgroundColor(Color3f value) {
	mtr.background = value;
    }
    public final void setCameraResolution(int width, int height) {
	s.xres=width;
	s.yres=height;
	// Kept one less than the resolution; for example, a width of 400 gives xpixels 399.
	s.xpixels=s.xres-1;
	s.ypixels=s.yres-1;
    }
    public final void setABDepth(float value) {
	mtr.ABdepth = value;
    }

    //
    // Constructor.
    //
    public VolumeRayCaster(VoxelData vdata) {
	voxelData = vdata;
	mtr = new Renderable(voxelData);
	s = new Screen();
    }

    //
    // Main render call to render the final image.
    //
    public final void render(byte[] buf) {

	// A count of 0 starts no threads, and render returns at once; a negative count makes these
	// array allocations throw NegativeArraySizeException.
	RenderThread[] RTobjs = new RenderThread[nthreads];
	Thread[] ts = new Thread[nthreads];

	for (int i = 0; i < nthreads; i++) {
	    // Every worker shares the same buffer and is told apart only by its index i.
	    RTobjs[i] = new RenderThread(this, buf, i);
	    ts[i] = new Thread(RTobjs[i]);
	    ts[i].start();
        }
	for (int i = 0; i < nthreads; i++) {
	    // join blocks until that worker ends; an exception is printed and the loop goes on to the
	    // remaining threads.
	    try { ts[i].join(); } 
	    catch (Exception e) { e.printStackTrace(); }
	    ts[i] = null; 
	    RTobjs[i] = null;
	}
	ts = null; // objects will be garbage collected
	RTobjs = null;
    }

}
