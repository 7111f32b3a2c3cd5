/*
 * Renders small RGBA test volumes with VolumeRayCaster and checks single pixels of the 32x32 RGB
 * result. box fills axis-aligned blocks of a 9^3 volume, and pixel reads one RGB triple. render
 * sets the volume across the unit cube centred at the origin, adds a grey-blue background and by
 * default puts the camera at (0,0,3). The cases cover thread count, trilinear sampling, image
 * orientation, depth order from front and back, partial opacity and the far clipping plane.
 */
package vis.view.render;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import javax.vecmath.Color3f;
import javax.vecmath.Matrix4d;
import javax.vecmath.Vector3d;

import org.junit.Test;

import vis.util.vecmath.Tup3i;
import vis.view.volume.VoxelData;

public class VolumeRayCasterTest {

    static final int N = 9, W = 32, H = 32;
    /**
     * The background (0.2, 0.4, 0.6) in bytes: 0.2 × 255 = 51, 0.4 × 255 = 102, 0.6 × 255 = 153.
     */
    static final int[] BG = {51, 102, 153};

    /** A 9^3 RGBA volume, empty but for the voxels in [x0,x1] x [y0,y1] x [z0,z1]. */
    static VoxelData box(VoxelData data, int x0, int x1, int y0, int y1, int z0, int z1, byte[] rgba) {
        // A null data starts a new empty volume, while passing an earlier result adds a second
        // block to it; all bounds are inclusive.
        if (data == null) data = new VoxelData(new Tup3i(N, N, N), 4);
        for (int x = x0; x <= x1; x++)
            for (int y = y0; y <= y1; y++)
                for (int z = z0; z <= z1; z++)
                    data.setVoxel(data.getIndex(new Tup3i(x, y, z)), rgba);
        return data;
    }

    /** Renders with the camera at (0,0,3) looking down -Z unless a matrix is given. */
    static byte[] render(VoxelData data, int threads, boolean triLerp, Matrix4d camera, float far) {
        VolumeRayCaster rc = new VolumeRayCaster(data);
        // The 9 voxels per side span -0.5 to 0.5, so each voxel is 1/9 wide.
        rc.setVolumeExtents(-.5f, .5f, -.5f, .5f, -.5f, .5f);
        rc.setCameraResolution(W, H);
        rc.setABDepth(0.01f);
        // Near plane 0.1; the far plane comes from the caller, and
        // farPlaneBeforeVolumeLeavesBackground sets it short of the volume.
        rc.setCameraClipping(0.1f, far);
        rc.setBackgroundColor(new Color3f(0.2f, 0.4f, 0.6f));
        rc.setNumThreads(threads);
        rc.setTriLerp(triLerp);
        if (camera == null) {
            camera = new Matrix4d();
            camera.setIdentity();
            camera.setTranslation(new Vector3d(0, 0, 3));
        }
        rc.setCameraMatrix(camera);
        byte[] buf = new byte[W*H*3];
        rc.render(buf);
        return buf;
    }

    static int[] pixel(byte[] buf, int x, int y) {
        // Row-major with 3 bytes per pixel: pixel (16, 16) starts at (16*32 + 16)*3 = 1584. The &
        // 0xff turns signed bytes into 0..255.
        int o = (y*W + x)*3;
        return new int[] {buf[o] & 0xff, buf[o+1] & 0xff, buf[o+2] & 0xff};
    }

    /**
     * Fully opaque orange-red; 200 and 255 need casts because they exceed the byte range.
     */
    static final byte[] CUBE = {(byte)200, 50, 20, (byte)255};

    @Test
    public void cubeInEmptyBoxSameWithOneAndTwoThreads() {
        VoxelData data = box(null, 3, 5, 3, 5, 3, 5, CUBE);
        byte[] one = render(data, 1, false, null, 10f);
        // Voxels 3 to 5 are the middle of 9, so the centre ray hits the opaque cube and returns
        // its colour unchanged.
        assertArrayEquals(new int[] {200, 50, 20}, pixel(one, W/2, H/2));
        assertArrayEquals(BG, pixel(one, 0, 0));
        assertArrayEquals(BG, pixel(one, W-1, H-1));
        // Splitting the work over two threads must give a byte-identical image.
        assertArrayEquals(one, render(data, 2, false, null, 10f));
    }

    @Test
    public void triLerpKeepsCubeColourAtCentre() {
        byte[] buf = render(box(null, 3, 5, 3, 5, 3, 5, CUBE), 1, true, null, 10f);
        assertArrayEquals(new int[] {200, 50, 20}, pixel(buf, W/2, H/2));
        assertArrayEquals(BG, pixel(buf, 0, H-1));
    }

    @Test
    public void topRowIsWorldUp() {
        // Only the upper part of the volume (+y) is filled.
        byte[] buf = render(box(null, 0, 8, 6, 8, 0, 8, CUBE), 1, false, null, 10f);
        // Four rows above the centre the ray hits the filled top, and four rows below it misses,
        // so row 0 of the buffer is the world's top.
        assertArrayEquals(new int[] {200, 50, 20}, pixel(buf, W/2, H/2 - 4));
        assertArrayEquals(BG, pixel(buf, W/2, H/2 + 4));
    }

    @Test
    public void frontSlabHidesBackSlabFromEitherSide() {
        VoxelData data = box(null, 0, 8, 0, 8, 6, 8, new byte[] {(byte)255, 0, 0, (byte)255});
        box(data, 0, 8, 0, 8, 0, 2, new byte[] {0, 0, (byte)255, (byte)255});
        assertArrayEquals(new int[] {255, 0, 0}, pixel(render(data, 1, false, null, 10f), W/2, H/2));
        // Turned half way round about Y and moved to z = -3: looks down +Z.
        Matrix4d back = new Matrix4d();
        back.rotY(Math.PI);
        back.setTranslation(new Vector3d(0, 0, -3));
        assertArrayEquals(new int[] {0, 0, 255}, pixel(render(data, 1, false, back, 10f), W/2, H/2));
    }

    @Test
    public void halfTransparentVoxelsBlendOverBackground() {
        // Every voxel of the whole volume is white with alpha 2 of 255.
        byte[] buf = render(box(null, 0, 8, 0, 8, 0, 8, new byte[] {(byte)255, (byte)255, (byte)255, 2}), 1, false, null, 10f);
        int[] centre = pixel(buf, W/2, H/2);
        // About 100 samples of opacity 2/255 cover more than half of the background, never all.
        for (int c = 0; c < 3; c++) {
            // For red, with background 51, that means a value from 154 to 254.
            assertEquals(true, centre[c] > (BG[c] + 255)/2 && centre[c] < 255);
        }
    }

    @Test
    public void farPlaneBeforeVolumeLeavesBackground() {
        // The camera is 3 from the origin and the volume's front face is at z = 0.5, 2.5 away, so
        // a far plane of 2.4 ends each ray before it.
        byte[] buf = render(box(null, 0, 8, 0, 8, 0, 8, CUBE), 1, false, null, 2.4f);
        assertArrayEquals(BG, pixel(buf, W/2, H/2));
    }
}
