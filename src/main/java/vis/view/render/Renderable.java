/*
 * Holds the voxel resolution of a volume and the world-space box it fills, from corner l to corner
 * u, with the box ranges and the factors that scale world coordinates to voxel indices.
 */
package vis.view.render;

import javax.vecmath.Color3f;
import javax.vecmath.Point3f;

import vis.util.vecmath.Tup3i;
import vis.view.volume.VoxelData;

final class Renderable {
    
    int xres, yres, zres;
    int zyres;
    float alpha2f;
    float ABdepth;

    Point3f l = new Point3f(-.5f, -.5f, -.5f);
    Point3f u = new Point3f( .5f,  .5f,  .5f);
    /**
     * The 1.000001 factor makes the range a little larger, so a point on the upper face scales to
     * just under res-1; for example, xres 256 over a range of 1 gives 254.99975 instead of 255.
     */
    float vxrange = (u.x-l.x)*(1.000001f);
    float vyrange = (u.y-l.y)*(1.000001f);
    float vzrange = (u.z-l.z)*(1.000001f);
    float VxScale, VyScale, VzScale;
    Color3f background = new Color3f();

    public Renderable(VoxelData vdata) {
	// get resolution of volume data
	Tup3i res = vdata.getRes();
	xres = res.x;
	yres = res.y;
	zres = res.z;
	// For example, 64 by 64 gives 4096.
	zyres = zres*yres;
	
	getVolumeInfo();
    }
    
    public final void getVolumeInfo() {
	// 1/255 scales a value in 0..255 into 0..1.
	alpha2f = 1.0f/255.f;
    }

}
