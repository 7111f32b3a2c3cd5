package vis.view.render;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

/**
 * One worker of the VolumeRayCaster: casts the rays of every nthreads-th image row, starting at
 * its own index, and writes their colours into the shared buffer as row-major RGB, top row first.
 */
final class RenderThread implements Runnable {

    private VolumeRayCaster rc;
    private byte[] buf;
    private int index;

    public RenderThread(VolumeRayCaster rc, byte[] buf, int index) {
	this.rc = rc;
	this.buf = buf;
	this.index = index;
    }

    public void run() {
	Screen s = rc.s;
	Renderable mtr = rc.mtr;
	MeshSample ms = new MeshSample();
	// Four output components: opacity-weighted r, g, b and alpha.
	ms.num_out_comps = 4;
	ms.out_compT = new float[ms.num_out_comps];
	// Scratch arrays are made once per thread and reused for every ray.
	byte[] voxel = new byte[4];
	float[] sample = new float[4];

	// Camera position and the ray direction per unit of camera depth, both in world space.
	Point3d eye = new Point3d(0, 0, 0);
	// The camera origin is moved into world space.
	s.xform.transform(eye);
	Vector3d dir = new Vector3d();

	// Rows are interleaved between threads; with 4 threads, thread 1 renders rows 1, 5, 9 and so
	// on. Each thread writes only its own rows of buf.
	for (int py = index; py < s.yres; py += rc.nthreads) {
	    // Rows run from ymax on the top row to ymin on the bottom row, columns from xmin to xmax.
	    float wy = s.ymax - py*s.wyrange/s.ypixels;
	    for (int px = 0; px < s.xres; px++) {
		float wx = s.xmin + px*s.wxrange/s.xpixels;
		// A point on the near plane divided by near gives a ray of depth 1, so t along dir is the
		// camera depth. Transforming a Vector3d ignores translation.
		dir.set(wx/s.near, wy/s.near, -1.0);
		s.xform.transform(dir);
		castRay(s, mtr, ms, eye, dir, voxel, sample);
		float[] c = ms.out_compT;
		// The background shows through by the opacity still left.
		float rest = 1.0f - c[3];
		// 3 bytes per pixel. For example, with xres 640, pixel (2, 1) starts at (640 + 2) * 3 =
		// 1926.
		int offset = (py*s.xres + px)*3;
		buf[offset]   = toByte(c[0] + rest*mtr.background.x);
		buf[offset+1] = toByte(c[1] + rest*mtr.background.y);
		buf[offset+2] = toByte(c[2] + rest*mtr.background.z);
	    }
	}
    }

    /**
     * Clips the ray eye + t*dir to the volume box and to [near, far] (t is the camera depth) and
     * composites its samples front to back into ms.out_compT (opacity-weighted r, g, b, alpha).
     */
    private void castRay(Screen s, Renderable mtr, MeshSample ms, Point3d eye, Vector3d dir,
			 byte[] voxel, float[] sample) {
	float[] c = ms.out_compT;
	// This is reset for each ray, so a ray that misses the box returns fully transparent and only
	// the background shows.
	c[0] = c[1] = c[2] = c[3] = 0.0f;

	ms.tnear = s.near;
	ms.tfar = s.far;
	if (!clip(eye.x, dir.x, mtr.l.x, mtr.u.x, ms) ||
	    !clip(eye.y, dir.y, mtr.l.y, mtr.u.y, ms) ||
	    !clip(eye.z, dir.z, mtr.l.z, mtr.u.z, ms))
	    return;

	// Samples lie ABdepth apart along the ray, at whole multiples of the step so that
	// neighbouring rays sample in step.
	ms.Tstep = (float)(mtr.ABdepth/dir.length());
	// For example, with Tstep 0.5, tnear 1.2 and tfar 3.1: t_beg 3, t_end 6, and 4 samples at 1.5,
	// 2.0, 2.5 and 3.0. When no multiple fits, Nsamples is 0 or less and no sample is taken.
	ms.t_beg = (int)Math.ceil(ms.tnear/ms.Tstep);
	ms.t_end = (int)Math.floor(ms.tfar/ms.Tstep);
	ms.Nsamples = ms.t_end - ms.t_beg + 1;
	ms.Tstart = ms.t_beg*ms.Tstep;

	for (int k = 0; k < ms.Nsamples; k++) {
	    float t = ms.Tstart + k*ms.Tstep;
	    float fx = (float)((eye.x + t*dir.x - mtr.l.x)*mtr.VxScale);
	    float fy = (float)((eye.y + t*dir.y - mtr.l.y)*mtr.VyScale);
	    float fz = (float)((eye.z + t*dir.z - mtr.l.z)*mtr.VzScale);
	    if (rc.tri_lerp) trilinear(mtr, fx, fy, fz, voxel, sample);
	    else nearest(mtr, fx, fy, fz, voxel, sample);
	    float rest = 1.0f - c[3];
	    c[0] += rest*sample[0];
	    c[1] += rest*sample[1];
	    c[2] += rest*sample[2];
	    c[3] += rest*sample[3];
	    // The ray stops once it is opaque, because further samples would add nothing.
	    if (c[3] >= 1.0f) break;
	}
    }

    /**
     * Narrows [ms.tnear, ms.tfar] to the part of the ray inside one slab of the box; false when
     * nothing is left.
     */
    private static boolean clip(double o, double d, float lo, float hi, MeshSample ms) {
	// A ray parallel to the slab keeps its interval if it starts inside the slab and misses
	// otherwise.
	if (d == 0.0) return (o >= lo && o <= hi);
	double t0 = (lo - o)/d;
	double t1 = (hi - o)/d;
	// A negative direction enters at hi, so the two ends are swapped.
	if (t0 > t1) { double t = t0; t0 = t1; t1 = t; }
	if (t0 > ms.tnear) ms.tnear = (float)t0;
	if (t1 < ms.tfar) ms.tfar = (float)t1;
	return (ms.tnear <= ms.tfar);
    }

    /**
     * Fills sample with the opacity-weighted colour and the opacity of the nearest voxel.
     */
    private void nearest(Renderable mtr, float fx, float fy, float fz,
			 byte[] voxel, float[] sample) {
	int ix = clamp((int)(fx + 0.5f), mtr.xres);
	int iy = clamp((int)(fy + 0.5f), mtr.yres);
	int iz = clamp((int)(fz + 0.5f), mtr.zres);
	readVoxel(mtr, ix, iy, iz, voxel);
	// alpha2f turns a byte into a float. The colour is weighted by opacity to match the
	// front-to-back sum.
	float a = (voxel[3] & 0xff)*mtr.alpha2f;
	sample[0] = a*(voxel[0] & 0xff)*mtr.alpha2f;
	sample[1] = a*(voxel[1] & 0xff)*mtr.alpha2f;
	sample[2] = a*(voxel[2] & 0xff)*mtr.alpha2f;
	sample[3] = a;
    }

    /**
     * Fills sample with the opacity-weighted colour and the opacity interpolated from the eight
     * voxels around the point.
     */
    private void trilinear(Renderable mtr, float fx, float fy, float fz,
			   byte[] voxel, float[] sample) {
	int x0 = clamp((int)fx, mtr.xres);
	int y0 = clamp((int)fy, mtr.yres);
	int z0 = clamp((int)fz, mtr.zres);
	// The fractions are held in [0, 1] so points past an edge take the edge voxel's value.
	float dx = Math.max(0.0f, Math.min(1.0f, fx - x0));
	float dy = Math.max(0.0f, Math.min(1.0f, fy - y0));
	float dz = Math.max(0.0f, Math.min(1.0f, fz - z0));
	sample[0] = sample[1] = sample[2] = sample[3] = 0.0f;
	for (int corner = 0; corner < 8; corner++) {
	    // Bit 2 of corner picks x0 or x0+1, bit 1 picks y, and bit 0 picks z.
	    int cx = corner >> 2, cy = (corner >> 1) & 1, cz = corner & 1;
	    float w = (cx == 1 ? dx : 1 - dx)*(cy == 1 ? dy : 1 - dy)*(cz == 1 ? dz : 1 - dz);
	    // Zero-weight corners are skipped without reading a voxel.
	    if (w == 0.0f) continue;
	    readVoxel(mtr, clamp(x0 + cx, mtr.xres), clamp(y0 + cy, mtr.yres),
		      clamp(z0 + cz, mtr.zres), voxel);
	    float a = (voxel[3] & 0xff)*mtr.alpha2f;
	    sample[0] += w*a*(voxel[0] & 0xff)*mtr.alpha2f;
	    sample[1] += w*a*(voxel[1] & 0xff)*mtr.alpha2f;
	    sample[2] += w*a*(voxel[2] & 0xff)*mtr.alpha2f;
	    sample[3] += w*a;
	}
    }

    /**
     * Reads one voxel as RGBA; the VoxelData index is a byte offset, x slowest and z fastest.
     */
    private void readVoxel(Renderable mtr, int ix, int iy, int iz, byte[] voxel) {
	int index = (ix*mtr.zyres + iy*mtr.zres + iz)*rc.voxelData.getNumFields();
	rc.voxelData.getRGBAVoxel(index, voxel);
    }

    private static int clamp(int i, int res) {
	// The index is held to [0, res - 1], so samples outside the grid take the nearest edge voxel.
	return (i < 0 ? 0 : (i >= res ? res - 1 : i));
    }

    private static byte toByte(float value) {
	// The value is rounded and saturated; for example, 1.2 gives 306, which becomes 255.
	int i = (int)(value*255.0f + 0.5f);
	return (byte)(i > 255 ? 255 : (i < 0 ? 0 : i));
    }
}
